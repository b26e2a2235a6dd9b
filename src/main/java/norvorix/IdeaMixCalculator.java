/*
 * Runs a batch of plan calculations over a list of BIMData entries. For each entry it picks a
 * calculator class by the entry's numeric plan code and hands it the context, the database path,
 * the entry and the shared map of PreviewModel results. Each public calculate method has two
 * phases: a loop that sends list entries to calculators, then a pass over every PreviewModel in
 * the map that works out tax saved and net premium from its premium, BIMData's tax rate and
 * BIMData's tax limit. calculate and calculateBlissPlan report progress to MainActivity or
 * BlissPlan, giving 90 percent of the bar to the plan loop and 10 percent to the tax pass.
 * stopCalculation halts the running calculator and makes any plan loop exit before its next entry.
 */
package norvorix;

import android.content.Context;

import com.velberio.bliss_norvorix.MainActivity;
import com.velberio.bliss_norvorix.blissPlans.BlissPlan;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import util.CustomMath;

/**
 * One instance holds the inputs for a run and the calculator currently working. The static
 * counters are shared by every instance and can be read from other classes while a run is in
 * progress.
 */
public class IdeaMixCalculator {

    /**
     * Entry currently being dispatched. After the plan loop it still holds the last list entry
     * visited, selected or not, and the tax pass reads its plan code from there.
     */
    private BIMData bimData;
    private Context context;
    private String dbPath;
    private ArrayList<BIMData> bimDataList;
    /**
     * Map of PreviewModel results taken from the IdeaMixModel. It is passed to every calculator,
     * and the tax pass later calls setters on each of its values.
     */
    private Map<Integer, PreviewModel> linkedMap;
    /**
     * Kept in a field, not a local, so that stopCalculation can reach whichever calculator is
     * running at that moment.
     */
    private IMC imc;
    /**
     * Static, so a new run or a new constructor call resets them for every instance. currentPlan
     * holds the plan code of the entry being calculated, and calculatedPlans counts entries handed
     * to the dispatch so far.
     */
    public static int currentPlan, calculatedPlans;
    /**
     * Percentage of the progress bar each list position is worth during the plan loop.
     */
    public static double incrementPlan;
    /**
     * Read by the Runnables posted to the progress handler at the moment they run, not when they
     * are posted. A bar update can therefore show a later value than the one current when it was
     * queued.
     */
    private double progress = 0;
    /**
     * Volatile, so a stop request written from another thread is seen by the running loop at its
     * next check.
     */
    private volatile boolean isStopped;

    /**
     * ideaMixModel must not be null, since its map is fetched here. The map itself is kept by
     * reference and is not copied. Resetting the static calculatedPlans also clears the count seen
     * through any other instance.
     */
    public IdeaMixCalculator(Context Context, String dbPath, ArrayList<BIMData> bimDataList, IdeaMixModel ideaMixModel) {
        this.context = Context;
        this.dbPath = dbPath;
        this.bimDataList = bimDataList;
        this.linkedMap = ideaMixModel.getLinkedMap();
        calculatedPlans = 0;
    }

    /**
     * Sends every preview-selected entry to its calculator, then fills tax saved and net premium
     * on each PreviewModel, updating MainActivity's progress text and bar throughout. The return
     * value is the number of selected entries reached before the end of the list or a stop. That
     * count includes entries whose plan code matches no branch.
     */
    public int calculate() {
        int totalPlans = BIMData.getTotalPlans();
        currentPlan = 0;
        calculatedPlans = 0;
        // plan calculation fills the first 90% of the progress bar, tax calculation the remaining 10%
        incrementPlan = 90D / totalPlans;
        progress = 0;
        // Shows the first plan as "1/total" before any calculation starts, so the counter is never
        // shown as 0 of total.
        MainActivity.setPlanText("0", "1/" + String.valueOf(totalPlans));
        for (int i = 0; i < bimDataList.size(); i++) {
            // The stop flag is checked only between entries. A calculator already running is
            // halted through stopCalculating instead, and the tax pass below still runs after the
            // break.
            if (isStopped) {
                break;
            }
            bimData = bimDataList.get(i);
            int plan = bimData.getPlan();
            // Unselected entries are skipped without updating the bar, but the index still
            // advances. The next selected entry therefore jumps the bar by more than one
            // increment.
            if (bimData.isPreviewSelected()) {
                calculatedPlans++;
                currentPlan = plan;
                // The plan name and number are pushed to the screen before the calculator runs, so
                // the user sees which plan is being worked on.
                MainActivity.setCommonText(bimData.getPlanName());
                MainActivity.setPlanNo(currentPlan);
                // Every branch builds a new calculator with the same four arguments and stores it
                // in imc before calling calculatePlan, so stopCalculation can always reach the one
                // that is running. Several codes share a class, here 41 and 50.
                if (plan == 41 || plan == 50) {
                    imc = new IMC_41(context, dbPath, bimData, linkedMap);
                    imc.calculatePlan();
                } else if (plan == 43) {
                    imc = new IMC_43(context, dbPath, bimData, linkedMap);
                    imc.calculatePlan();
                } else if (plan == 14 || plan == 48 || plan == 5 || plan == 2 || plan == 8 || plan == 133 || plan == 136 || plan == 162 || plan == 814 || plan == 914 || plan == 830 || plan == 836 || plan == 936 || plan == 838 || plan == 951) {
                    imc = new IMC_14(context, dbPath, bimData, linkedMap);
                    imc.calculatePlan();
                } else if (plan == 832 || plan == 932) {
                    imc = new IMC_832(context, dbPath, bimData, linkedMap);
                    imc.calculatePlan();
                } else if (plan == 833 || plan == 933) {
                    imc = new IMC_833(context, dbPath, bimData, linkedMap);
                    imc.calculatePlan();
                } else if (plan == 834 || plan == 934) {
                    imc = new IMC_834(context, dbPath, bimData, linkedMap);
                    imc.calculatePlan();
                } else if (plan == 88) {
                    imc = new IMC_88(context, dbPath, bimData, linkedMap);
                    imc.calculatePlan();
                } else if (plan == 89) {
                    imc = new IMC_89(context, dbPath, bimData, linkedMap);
                    imc.calculatePlan();
                } else if (plan == 90) {
                    imc = new IMC_90(context, dbPath, bimData, linkedMap);
                    imc.calculatePlan();
                } else if (plan == 91) {
                    imc = new IMC_91(context, dbPath, bimData, linkedMap);
                    imc.calculatePlan();
                } else if (plan == 93) {
                    imc = new IMC_93(context, dbPath, bimData, linkedMap);
                    imc.calculatePlan();
                } else if (plan == 102) {
                    imc = new IMC_102(context, dbPath, bimData, linkedMap);
                    imc.calculatePlan();
                } else if (plan == 103) {
                    imc = new IMC_103(context, dbPath, bimData, linkedMap);
                    imc.calculatePlan();
                } else if (plan == 106 || plan == 107 || plan == 108) {
                    imc = new IMC_106(context, dbPath, bimData, linkedMap);
                    imc.calculatePlan();
                } else if (plan == 114) {
                    imc = new IMC_114(context, dbPath, bimData, linkedMap);
                    imc.calculatePlan();
                } else if (plan == 149) {
                    imc = new IMC_149(context, dbPath, bimData, linkedMap);
                    imc.calculatePlan();
                } else if (plan == 815 || plan == 915) {
                    imc = new IMC_815(context, dbPath, bimData, linkedMap);
                    imc.calculatePlan();
                } else if (plan == 159) {
                    imc = new IMC_159(context, dbPath, bimData, linkedMap);
                    imc.calculatePlan();
                } else if (plan == 164 || plan == 822) {
                    imc = new IMC_164(context, dbPath, bimData, linkedMap);
                    imc.calculatePlan();
                } else if (plan == 165) {
                    imc = new IMC_165(context, dbPath, bimData, linkedMap);
                    imc.calculatePlan();
                } else if (plan == 167) {
                    imc = new IMC_167(context, dbPath, bimData, linkedMap);
                    imc.calculatePlan();
                } else if (plan == 168) {
                    imc = new IMC_168(context, dbPath, bimData, linkedMap);
                    imc.calculatePlan();
                } else if (plan == 171) {
                    imc = new IMC_171(context, dbPath, bimData, linkedMap);
                    imc.calculatePlan();
                } else if (plan == 175) {
                    imc = new IMC_175(context, dbPath, bimData, linkedMap);
                    imc.calculatePlan();
                } else if (plan == 816 || plan == 916) {
                    imc = new IMC_816(context, dbPath, bimData, linkedMap);
                    imc.calculatePlan();
                } else if (plan == 826 || plan == 831 || plan == 837 || plan == 846 || plan == 946) {
                    imc = new IMC_826(context, dbPath, bimData, linkedMap);
                    imc.calculatePlan();
                } else if (plan == 853) {
                    imc = new IMC_853(context, dbPath, bimData, linkedMap);
                    imc.calculatePlan();
                } else if (plan == 861) {
                    imc = new IMC_861(context, dbPath, bimData, linkedMap);
                    imc.calculatePlan();
                } else if (plan == 178) {
                    imc = new IMC_178(context, dbPath, bimData, linkedMap);
                    imc.calculatePlan();
                } else if (plan == 845 || plan == 945) {
                    imc = new IMC_845(context, dbPath, bimData, linkedMap);
                    imc.calculatePlan();
                } else if (plan == 847 || plan == 947) {
                    imc = new IMC_847(context, dbPath, bimData, linkedMap);
                    imc.calculatePlan();
                } else if (plan == 848 || plan == 948) {
                    imc = new IMC_848(context, dbPath, bimData, linkedMap);
                    imc.calculatePlan();
                } else if (plan == 860) {
                    imc = new IMC_860(context, dbPath, bimData, linkedMap);
                    imc.calculatePlan();
                } else if (plan == 179) {
                    imc = new IMC_179(context, dbPath, bimData, linkedMap);
                    imc.calculatePlan();
                } else if (plan == 841) {
                    imc = new IMC_841(context, dbPath, bimData, linkedMap);
                    imc.calculatePlan();
                } else if (plan != 184 && plan != 185) {
                    if (plan == 186) {
                        imc = new IMC_186(context, dbPath, bimData, linkedMap);
                        imc.calculatePlan();
                } else if (plan == 189) {
                    imc = new IMC_189(context, dbPath, bimData, linkedMap);
                    imc.calculatePlan();
                } else if (plan == 850) {
                        imc = new IMC_850(context, dbPath, bimData, linkedMap);
                    imc.calculatePlan();
                } else if (plan == 858) {
                        imc = new IMC_858(context, dbPath, bimData, linkedMap);
                    imc.calculatePlan();
                } else if (plan == 857) {
                        imc = new IMC_857(context, dbPath, bimData, linkedMap);
                    imc.calculatePlan();
                } else if (plan == 862) {
                        imc = new IMC_862(context, dbPath, bimData, linkedMap);
                    imc.calculatePlan();
                } else if (plan == 828) {
                        imc = new IMC_828(context, dbPath, bimData, linkedMap);
                    imc.calculatePlan();
                } else if (plan != 190 && plan != 823) {
                    if (plan == 855) {
                            imc = new IMC_855(context, dbPath, bimData, linkedMap);
                        imc.calculatePlan();
                    } else if (plan == 859) {
                            imc = new IMC_859(context, dbPath, bimData, linkedMap);
                        imc.calculatePlan();
                    } else if (plan == 75) {
                            imc = new IMC_75(context, dbPath, bimData, linkedMap);
                        imc.calculatePlan();
                    } else if (plan == 863) {
                            imc = new IMC_863(context, dbPath, bimData, linkedMap);
                        imc.calculatePlan();
                    } else if (plan != 820 && plan != 920) {
                        // 821 and 921 fail this test and go to the else that builds IMC_821.
                        if (plan != 821 && plan != 921) {
                            // A selected entry whose code matches none of the branches in this
                            // chain runs no calculator. It has already been counted, and the bar
                            // still advances for it below.
                            if (plan == 192) {
                                imc = new IMC_192(context, dbPath, bimData, linkedMap);
                                imc.calculatePlan();
                            } else if (plan == 805 || plan == 806) {
                                imc = new IMC_805(context, dbPath, bimData, linkedMap);
                                imc.calculatePlan();
                            } else if (plan == 807) {
                                imc = new IMC_807(context, dbPath, bimData, linkedMap);
                                imc.calculatePlan();
                            } else if (plan == 809 || plan == 813) {
                                imc = new IMC_809(context, dbPath, bimData, linkedMap);
                                imc.calculatePlan();
                            } else if (plan == 812 || plan == 818) {
                                imc = new IMC_812(context, dbPath, bimData, linkedMap);
                                imc.calculatePlan();
                            } else if (plan == 817 || plan == 917) {
                                imc = new IMC_817(context, dbPath, bimData, linkedMap);
                                imc.calculatePlan();
                            } else if (plan == 827) {
                                imc = new IMC_827(context, dbPath, bimData, linkedMap);
                                imc.calculatePlan();
                            } else if (plan == 856) {
                                imc = new IMC_856(context, dbPath, bimData, linkedMap);
                                imc.calculatePlan();
                            } else if (plan == 905) {
                                imc = new IMC_905(context, dbPath, bimData, linkedMap);
                                imc.calculatePlan();
                            } else if (plan == 843 || plan == 943) {
                                imc = new IMC_843(context, dbPath, bimData, linkedMap);
                                imc.calculatePlan();
                            } else if (plan == 844 || plan == 944) {
                                imc = new IMC_844(context, dbPath, bimData, linkedMap);
                                imc.calculatePlan();
                            }
                        } else {
                            imc = new IMC_821(context, dbPath, bimData, linkedMap);
                            imc.calculatePlan();
                        }
                    } else {
                        imc = new IMC_820(context, dbPath, bimData, linkedMap);
                        imc.calculatePlan();
                    }
                } else {
                        imc = new IMC_190(context, dbPath, bimData, linkedMap);
                    imc.calculatePlan();
                }
            } else {
                        imc = new IMC_184(context, dbPath, bimData, linkedMap);
                imc.calculatePlan();
            }
                // Based on the list index, not on how many plans were calculated. With
                // incrementPlan 22.5 and the entry at index 2, progress becomes 67.5, and the bar
                // and text show 67 after the int cast.
                progress = incrementPlan * (i + 1);
                // Bar updates go through the handler, while the text and status below are set
                // directly from this thread.
                MainActivity.progressBarHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.progressBarPlan.setProgress((int) progress);
                    }
                });
                MainActivity.setPlanText(String.valueOf((int) progress), calculatedPlans + "/" + String.valueOf(totalPlans));
                // progressStatusPlan is the truncated value, the same number shown in the text.
                MainActivity.progressStatusPlan = (int) progress;
            }
        }
        // Tax pass: every PreviewModel in the map is processed, whether or not the entry that
        // produced it was selected, and after a stop as well.
        Iterator<Integer> iterator = linkedMap.keySet().iterator();
        // The last 10 percent is split evenly over the map. For 5 previews inc is 2, so the bar
        // reads 92, 94, 96, 98 and 100. An empty map makes inc infinite, but the loop body never
        // runs then.
        double taxSaved, inc = 10D / linkedMap.size();
        int i = 1;
        while (iterator.hasNext()) {
            // Keys come from the map's own key set, so each lookup returns a value.
            PreviewModel previewModel = linkedMap.get(iterator.next());
            double progress1 = (double) 90;
            double d4 = (double) i;
            Double.isNaN(d4);
            // i starts at 1, so the first preview already moves the bar past 90 and the last one
            // lands on exactly 100.
            progress = progress1 + inc * d4;
            // Normal annual premium is the default base for the tax figure.
            int premium = previewModel.getNormalAnnualPremium();
            // Uses the plan code of the last list entry visited, so this single test decides the
            // premium source for every preview in the map. For codes 815 and 915 getPremium
            // replaces the normal annual premium.
            if (bimData.getPlan() == 815 || bimData.getPlan() == 915) {
                premium = previewModel.getPremium();
                // Tax saved is premium times tax rate divided by 100, capped at the tax limit.
                // With premium 10000, tax 10 and limit 2000 it is 1000. With premium 50000 the
                // product 5000 exceeds 2000, so the limit 2000 is used.
                if ((((double) premium) * BIMData.getTax()) / 100 <= ((double) BIMData.getTaxLimit())) {
                    double prem = premium;
                    Double.isNaN(prem);
                    Double d = prem * BIMData.getTax();
                    Double.isNaN(prem);
                    taxSaved = d / 100.0;
                } else {
                    taxSaved = (double) BIMData.getTaxLimit();
                }
                // The same rounded and int-cast value is stored as tax saved and subtracted from
                // the premium, so net premium plus tax saved always equals the premium used.
                taxSaved = CustomMath.round(taxSaved, 0);
                previewModel.setTaxSaved((int) taxSaved);
                // Continuing the example: premium 50000 with the cap of 2000 gives a net premium
                // of 48000.
                previewModel.setNetPremium(premium - (int) taxSaved);
            } else {
                if ((((double) premium) * BIMData.getTax()) / 100 <= ((double) BIMData.getTaxLimit())) {
                    double prem = premium;
                    Double.isNaN(prem);
                    Double d = prem * BIMData.getTax();
                    Double.isNaN(prem);
                    taxSaved = d / 100.0;
                } else {
                    taxSaved = (double) BIMData.getTaxLimit();
                }
                taxSaved = CustomMath.round(taxSaved, 0);
                previewModel.setTaxSaved((int) taxSaved);
                previewModel.setNetPremium(premium - (int) taxSaved);
            }
            // One bar and text update per preview.
            MainActivity.progressBarHandler.post(new Runnable() {
                @Override
                public void run() {
                    MainActivity.progressBarPlan.setProgress((int) progress);
                }
            });
            MainActivity.setPlanText(String.valueOf((int) progress), calculatedPlans + "/" + String.valueOf(totalPlans));
            MainActivity.progressStatusPlan = (int) progress;
            i++;
        }
        // Sets the bar and text to 100 even when the run was stopped early.
        MainActivity.progressBarHandler.post(new Runnable() {
            @Override
            public void run() {
                MainActivity.progressBarPlan.setProgress(100);
            }
        });
        MainActivity.setPlanText(String.valueOf(100), calculatedPlans + "/" + String.valueOf(totalPlans));
        // The same value stays readable through the static field after return.
        return calculatedPlans;
    }

    /**
     * Same two-phase flow as calculate, but it reports to BlissPlan and chooses both the
     * calculator and its entry method by appName as well as by plan code. appName must not be null
     * because equals is called on it. For each app value only a listed subset of plan codes runs a
     * calculator, while every selected entry is still counted and advances the bar.
     */
    public int calculateBlissPlan(String appName) {
        int totalPlans = BIMData.getTotalPlans();
        currentPlan = 0;
        calculatedPlans = 0;
        incrementPlan = 90D / totalPlans;
        progress = 0;
        // Starts BlissPlan's counter at "1/total", as calculate does for MainActivity.
        BlissPlan.setPlanText("0", "1/" + String.valueOf(totalPlans));
        for (int i = 0; i < bimDataList.size(); i++) {
            // The stop flag is checked between entries only, as in calculate.
            if (isStopped) {
                break;
            }
            bimData = bimDataList.get(i);
            int plan = bimData.getPlan();
            if (bimData.isPreviewSelected()) {
                calculatedPlans++;
                currentPlan = plan;
                BlissPlan.setCommonText(bimData.getPlanName());
                BlissPlan.setPlanNo(currentPlan);
                // App "3" uses calculateCrorpatiPlan for both of its plans: IMC_14 for 814/914 and
                // IMC_190 for 823.
                if (appName.equals("3")) {
                    if (plan == 814 || plan == 914) {
                        imc = new IMC_14(context, dbPath, bimData, linkedMap);
                        imc.calculateCrorpatiPlan();
                    } else if (plan == 823) {
                        imc = new IMC_190(context, dbPath, bimData, linkedMap);
                        imc.calculateCrorpatiPlan();
                    }
                } else if (appName.equals("4")) {
                    if (plan == 814 || plan == 914) {
                        imc = new IMC_14(context, dbPath, bimData, linkedMap);
                        imc.calculateBlissPlan();
                    }
                } else if (appName.equals("6")) {
                    if (plan == 814 || plan == 914) {
                        imc = new IMC_14(context, dbPath, bimData, linkedMap);
                        imc.calculateBlissPlan();
                    } else if (plan == 820 || plan == 920) {
                        imc = new IMC_820(context, dbPath, bimData, linkedMap);
                        imc.calculateCrorpatiPlan();
                    }
                } else if (appName.equals("11")) {
                    if (plan == 832 || plan == 932) {
                        imc = new IMC_832(context, dbPath, bimData, linkedMap);
                        imc.calculateBlissPlan("HappyFamily");
                    } else if (plan == 833 || plan == 933) {
                        imc = new IMC_833(context, dbPath, bimData, linkedMap);
                        imc.calculateBlissPlan("HappyFamily");
                    }
                } else {
                    // Any other appName, including unrecognised ones, uses this wider default
                    // table with calculateBlissPlan.
                    if (plan == 814 || plan == 914) {
                        imc = new IMC_14(context, dbPath, bimData, linkedMap);
                        imc.calculateBlissPlan();
                    } else if (plan == 815 || plan == 915) {
                        imc = new IMC_815(context, dbPath, bimData, linkedMap);
                        imc.calculateBlissPlan();
                    } else if (plan == 189) {
                        imc = new IMC_189(context, dbPath, bimData, linkedMap);
                        imc.calculateBlissPlan();
                    } else if (plan == 850) {
                        imc = new IMC_850(context, dbPath, bimData, linkedMap);
                        imc.calculateBlissPlan();
                    } else if (plan == 858) {
                        imc = new IMC_858(context, dbPath, bimData, linkedMap);
                        imc.calculateBlissPlan();
                    } else if (plan == 857) {
                        imc = new IMC_857(context, dbPath, bimData, linkedMap);
                        imc.calculateBlissPlan();
                    } else if (plan == 862) {
                        imc = new IMC_862(context, dbPath, bimData, linkedMap);
                        imc.calculateBlissPlan();
                    } else if (plan == 818) {
                        imc = new IMC_812(context, dbPath, bimData, linkedMap);
                        imc.calculateBlissPlan();
                    } else if (plan == 820 || plan == 920) {
                        imc = new IMC_820(context, dbPath, bimData, linkedMap);
                        imc.calculateBlissPlan();
                    } else if (plan == 821 || plan == 921) {
                        imc = new IMC_821(context, dbPath, bimData, linkedMap);
                        imc.calculateBlissPlan();
                    } else if (plan == 832 || plan == 932) {
                        imc = new IMC_832(context, dbPath, bimData, linkedMap);
                        imc.calculateBlissPlan();
                    } else if (plan == 833 || plan == 933) {
                        imc = new IMC_833(context, dbPath, bimData, linkedMap);
                        imc.calculateBlissPlan();
                    } else if (plan == 836 || plan == 936) {
                        imc = new IMC_14(context, dbPath, bimData, linkedMap);
                        imc.calculateBlissPlan();
                    }
                }

                // Index-based progress, as in calculate.
                progress = incrementPlan * (i + 1);
                BlissPlan.progressBarHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        BlissPlan.progressBarPlan.setProgress((int) progress);
                    }
                });
                BlissPlan.setPlanText(String.valueOf((int) progress), calculatedPlans + "/" + String.valueOf(totalPlans));
                BlissPlan.progressStatusPlan = (int) progress;
            }
        }
        // Tax pass identical to calculate's except that progress goes to BlissPlan. It depends on
        // bimData as left by the loop in the same way.
        Iterator<Integer> iterator = linkedMap.keySet().iterator();
        double taxSaved, inc = 10D / linkedMap.size();
        int i = 1;
        while (iterator.hasNext()) {
            PreviewModel previewModel = linkedMap.get(iterator.next());
            double progress1 = (double) 90;
            double d4 = (double) i;
            Double.isNaN(d4);
            progress = progress1 + inc * d4;
            int premium = previewModel.getNormalAnnualPremium();
            if (bimData.getPlan() == 815 || bimData.getPlan() == 915) {
                premium = previewModel.getPremium();
                if ((((double) premium) * BIMData.getTax()) / 100 <= ((double) BIMData.getTaxLimit())) {
                    double prem = premium;
                    Double.isNaN(prem);
                    Double d = prem * BIMData.getTax();
                    Double.isNaN(prem);
                    taxSaved = d / 100.0;
                } else {
                    taxSaved = (double) BIMData.getTaxLimit();
                }
                taxSaved = CustomMath.round(taxSaved, 0);
                previewModel.setTaxSaved((int) taxSaved);
                previewModel.setNetPremium(premium - (int) taxSaved);
            } else {
                if ((((double) premium) * BIMData.getTax()) / 100 <= ((double) BIMData.getTaxLimit())) {
                    double prem = premium;
                    Double.isNaN(prem);
                    Double d = prem * BIMData.getTax();
                    Double.isNaN(prem);
                    taxSaved = d / 100.0;
                } else {
                    taxSaved = (double) BIMData.getTaxLimit();
                }
                taxSaved = CustomMath.round(taxSaved, 0);
                previewModel.setTaxSaved((int) taxSaved);
                previewModel.setNetPremium(premium - (int) taxSaved);
            }
            BlissPlan.progressBarHandler.post(new Runnable() {
                @Override
                public void run() {
                    BlissPlan.progressBarPlan.setProgress((int) progress);
                }
            });
            // One BlissPlan text and status update per preview.
            BlissPlan.setPlanText(String.valueOf((int) progress), calculatedPlans + "/" + String.valueOf(totalPlans));
            BlissPlan.progressStatusPlan = (int) progress;
            i++;
        }
        // The bar is forced to 100 whether or not the loop was stopped.
        BlissPlan.progressBarHandler.post(new Runnable() {
            @Override
            public void run() {
                BlissPlan.progressBarPlan.setProgress(100);
            }
        });
        BlissPlan.setPlanText(String.valueOf(100), calculatedPlans + "/" + String.valueOf(totalPlans));
        return calculatedPlans;
    }

    /**
     * Sends every entry in the list, selected or not, to its calculateSpecificPlan method, then
     * fills tax fields on each preview. Nothing is posted to any progress bar or text. The return
     * value is the number of entries reached before the end of the list or a stop, including those
     * with no matching branch.
     */
    public int calculateSpecificPlan() {
        calculatedPlans = 0;
        // calculatedPlans restarts at 0, but currentPlan, incrementPlan and progress are not reset
        // here.
        for (int i = 0; i < bimDataList.size(); i++) {
            // Checked only between entries, as in the other loops.
            if (isStopped) {
                break;
            }
            bimData = bimDataList.get(i);
            int plan = bimData.getPlan();
            if (bimData != null) {
                calculatedPlans++;
                // Only seven codes go to IMC_14 here, fewer than in calculate.
                if (plan == 814 || plan == 914 || plan == 830 || plan == 836 || plan == 936 || plan == 838 || plan == 951) {
                    imc = new IMC_14(context, dbPath, bimData, linkedMap);
                    imc.calculateSpecificPlan();
                } else if (plan == 832 || plan == 932) {
                    imc = new IMC_832(context, dbPath, bimData, linkedMap);
                    imc.calculateSpecificPlan();
                } else if (plan == 833 || plan == 933) {
                    imc = new IMC_833(context, dbPath, bimData, linkedMap);
                    imc.calculateSpecificPlan();
                } else if (plan == 834 || plan == 934) {
                    imc = new IMC_834(context, dbPath, bimData, linkedMap);
                    imc.calculateSpecificPlan();
                } else if (plan == 815 || plan == 915) {
                    imc = new IMC_815(context, dbPath, bimData, linkedMap);
                    imc.calculateSpecificPlan();
                } else if (plan == 822) {
                    imc = new IMC_164(context, dbPath, bimData, linkedMap);
                    imc.calculateSpecificPlan();
                } else if (plan == 816 || plan == 916) {
                    imc = new IMC_816(context, dbPath, bimData, linkedMap);
                    imc.calculateSpecificPlan();
                } else if (plan == 826 || plan == 831 || plan == 837 || plan == 846 || plan == 946) {
                    imc = new IMC_826(context, dbPath, bimData, linkedMap);
                    imc.calculateSpecificPlan();
                } else if (plan == 853) {
                    imc = new IMC_853(context, dbPath, bimData, linkedMap);
                    imc.calculateSpecificPlan();
                } else if (plan == 861) {
                    imc = new IMC_861(context, dbPath, bimData, linkedMap);
                    imc.calculateSpecificPlan();
                } else if (plan == 189) {
                    imc = new IMC_189(context, dbPath, bimData, linkedMap);
                    imc.calculateSpecificPlan();
                } else if (plan == 850) {
                    imc = new IMC_850(context, dbPath, bimData, linkedMap);
                    imc.calculateSpecificPlan();
                } else if (plan == 858) {
                    imc = new IMC_858(context, dbPath, bimData, linkedMap);
                    imc.calculateSpecificPlan();
                } else if (plan == 857) {
                    imc = new IMC_857(context, dbPath, bimData, linkedMap);
                    imc.calculateSpecificPlan();
                } else if (plan == 862) {
                    imc = new IMC_862(context, dbPath, bimData, linkedMap);
                    imc.calculateSpecificPlan();
                } else if (plan == 823) {
                    imc = new IMC_190(context, dbPath, bimData, linkedMap);
                    imc.calculateSpecificPlan();
                } else if (plan == 855) {
                    imc = new IMC_855(context, dbPath, bimData, linkedMap);
                    imc.calculateSpecificPlan();
                } else if (plan == 859) {
                    imc = new IMC_859(context, dbPath, bimData, linkedMap);
                    imc.calculateSpecificPlan();
                } else if (plan == 820 || plan == 920) {
                    imc = new IMC_820(context, dbPath, bimData, linkedMap);
                    imc.calculateSpecificPlan();
                } else if (plan == 863) {
                    imc = new IMC_863(context, dbPath, bimData, linkedMap);
                    imc.calculateSpecificPlan();
                } else if (plan == 821 || plan == 921) {
                    imc = new IMC_821(context, dbPath, bimData, linkedMap);
                    imc.calculateSpecificPlan();
                } else if (plan == 818) {
                    imc = new IMC_812(context, dbPath, bimData, linkedMap);
                    imc.calculateSpecificPlan();
                } else if (plan == 817 || plan == 917) {
                    imc = new IMC_817(context, dbPath, bimData, linkedMap);
                    imc.calculateSpecificPlan();
                } else if (plan == 827) {
                    imc = new IMC_827(context, dbPath, bimData, linkedMap);
                    imc.calculateSpecificPlan();
                } else if (plan == 828) {
                    imc = new IMC_828(context, dbPath, bimData, linkedMap);
                    imc.calculateSpecificPlan();
                } else if (plan == 835 || plan == 935) {
                    imc = new IMC_835(context, dbPath, bimData, linkedMap);
                    imc.calculateSpecificPlan();
                } else if (plan == 849) {
                    imc = new IMC_849(context, dbPath, bimData, linkedMap);
                    imc.calculateSpecificPlan();
                }
                else if (plan == 852) {
                    imc = new IMC_852(context, dbPath, bimData, linkedMap);
                    imc.calculateSpecificPlan();
                } else if (plan == 841) {
                    imc = new IMC_841(context, dbPath, bimData, linkedMap);
                    imc.calculateSpecificPlan();
                } else if (plan == 856) {
                    imc = new IMC_856(context, dbPath, bimData, linkedMap);
                    imc.calculateSpecificPlan();
                } else if (plan == 843 || plan == 943) {
                    imc = new IMC_843(context, dbPath, bimData, linkedMap);
                    imc.calculateSpecificPlan();
                } else if (plan == 844 || plan == 944) {
                    imc = new IMC_844(context, dbPath, bimData, linkedMap);
                    imc.calculateSpecificPlan();
                } else if (plan == 845 || plan == 945) {
                    imc = new IMC_845(context, dbPath, bimData, linkedMap);
                    imc.calculateSpecificPlan();
                } else if (plan == 847 || plan == 947) {
                    imc = new IMC_847(context, dbPath, bimData, linkedMap);
                    imc.calculateSpecificPlan();
                } else if (plan == 848 || plan == 948) {
                    imc = new IMC_848(context, dbPath, bimData, linkedMap);
                    imc.calculateSpecificPlan();
                } else if (plan == 860) {
                    imc = new IMC_860(context, dbPath, bimData, linkedMap);
                    imc.calculateSpecificPlan();
                }
            }
        }
        // The progress value is still computed per preview below, but this method posts no bar or
        // text update.
        Iterator<Integer> iterator = linkedMap.keySet().iterator();
        // As in calculate, inc only matters when the map has entries.
        double taxSaved, inc = 10D / linkedMap.size();
        int i = 1;
        while (iterator.hasNext()) {
            PreviewModel previewModel = linkedMap.get(iterator.next());
            double progress1 = (double) 90;
            double d4 = (double) i;
            Double.isNaN(d4);
            progress = progress1 + inc * d4;
            int premium = previewModel.getNormalAnnualPremium();
            // For these six codes, read from the last list entry visited, every preview gets zero
            // tax saved and a net premium equal to its normal annual premium. Codes grouped with
            // 826 elsewhere, such as 831 and 846, are not included and take the capped tax path.
            if (bimData.getPlan() == 817 || bimData.getPlan() == 816 || bimData.getPlan() == 917 || bimData.getPlan() == 916 || bimData.getPlan() == 826 || bimData.getPlan() == 858) {
                premium += 0;
                previewModel.setTaxSaved(0);
                previewModel.setNetPremium(premium);
            } else if (bimData.getPlan() == 815 || bimData.getPlan() == 915) {
                // 815 and 915 switch to getPremium before applying the same capped formula.
                premium = previewModel.getPremium();
                if ((((double) premium) * BIMData.getTax()) / 100 <= ((double) BIMData.getTaxLimit())) {
                    double prem = premium;
                    Double.isNaN(prem);
                    Double d = prem * BIMData.getTax();
                    Double.isNaN(prem);
                    taxSaved = d / 100.0;
                } else {
                    taxSaved = (double) BIMData.getTaxLimit();
                }
                taxSaved = CustomMath.round(taxSaved, 0);
                previewModel.setTaxSaved((int) taxSaved);
                previewModel.setNetPremium(premium - (int) taxSaved);
            } else {
                // Default path: capped tax on the normal annual premium, as in calculate.
                if ((((double) premium) * BIMData.getTax()) / 100 <= ((double) BIMData.getTaxLimit())) {
                    double prem = premium;
                    Double.isNaN(prem);
                    Double d = prem * BIMData.getTax();
                    Double.isNaN(prem);
                    taxSaved = d / 100.0;
                } else {
                    taxSaved = (double) BIMData.getTaxLimit();
                }
                taxSaved = CustomMath.round(taxSaved, 0);
                previewModel.setTaxSaved((int) taxSaved);
                previewModel.setNetPremium(premium - (int) taxSaved);
            }
            i++;
        }
        // The static calculatedPlans holds the same count after return.
        return calculatedPlans;
    }

    /**
     * Calculates only the first list entry, and only if it is preview-selected, then applies the
     * capped tax formula to every preview in the map. The list must contain at least one entry, or
     * get(0) throws. It returns nothing, reports no progress, does not touch calculatedPlans and
     * never checks the stop flag.
     */
    public void calculatePensionPlan(String appName) {
        IMC_Model imc_model = new IMC_Model();
        int premium;
        // Assigning the field keeps bimData consistent with what the other methods leave behind.
        bimData = bimDataList.get(0);
        // App "5" runs IMC_189 through calculateCrorpatiPlan. Any other appName runs IMC_857
        // through calculateBlissPlan, and appName must not be null.
        if (appName.equals("5")) {
            if (bimData.isPreviewSelected()) {
                imc = new IMC_189(context, dbPath, bimData, linkedMap);
                imc_model.setBimDataList(bimDataList);
                imc.calculateCrorpatiPlan();
            }
        } else {
            if (bimData.isPreviewSelected()) {
                imc = new IMC_857(context, dbPath, bimData, linkedMap);
                imc_model.setBimDataList(bimDataList);
                imc.calculateBlissPlan();
            }
        }
        // No plan-specific branch here: every preview uses its normal annual premium. Premium
        // 10000 at tax 10 with limit 2000 gives tax saved 1000 and net premium 9000.
        Iterator<Integer> iterator = linkedMap.keySet().iterator();
        while (iterator.hasNext()) {
            double taxSaved;
            PreviewModel previewModel = linkedMap.get(iterator.next());
            premium = previewModel.getNormalAnnualPremium();
            if ((((double) premium) * BIMData.getTax()) / 100 <= ((double) BIMData.getTaxLimit())) {
                double prem = premium;
                Double.isNaN(prem);
                Double d = prem * BIMData.getTax();
                Double.isNaN(prem);
                taxSaved = d / 100.0;
            } else {
                taxSaved = (double) BIMData.getTaxLimit();
            }
            taxSaved = CustomMath.round(taxSaved, 0);
            previewModel.setTaxSaved((int) taxSaved);
            previewModel.setNetPremium(premium - (int) taxSaved);
        }
    }

    /**
     * Stops the calculator held in imc and marks this instance stopped, so any plan loop in
     * progress exits before its next entry. A calculator started after this call but before the
     * loop reads the flag is not reached through imc.
     */
    public void stopCalculation() {
        // imc is null if no calculator has been created yet. The flag is still set below in that
        // case.
        if (imc != null) {
            imc.stopCalculating();
        }
        // Nothing clears this flag, so any later plan loop on this instance breaks before its
        // first entry, and only the tax pass runs.
        isStopped = true;
    }
}
