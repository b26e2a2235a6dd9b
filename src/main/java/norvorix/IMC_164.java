/*
 * Builds a year-by-year benefit illustration for one plan and merges it into a shared map of
 * PreviewModel rows keyed by calendar year. Each calculation method first copies its inputs from
 * BIMData into fields. It then walks the years from the first premium year through the year of
 * maturity, inclusive. For each year it either creates a row or adds this plan's figures onto a
 * row that other plans already filled. The private helpers read those fields, and the previewModel
 * field is the row the helpers act on. calculatePlan also posts progress to MainActivity's bars
 * and texts.
 */
package norvorix;

import android.content.Context;

import com.velberio.bliss_norvorix.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import util.CustomMath;
import util.DBAdapter;

public class IMC_164 implements IMC {

    /**
     * Only obtained when advance premium years are set and the mode is not Single, so it stays
     * null otherwise.
     */
    private DBAdapter adapter;
    private Context context;
    private String dbPath;
    private BIMData bimData;
    /**
     * Shared with the caller and other plan calculators; an existing entry for a year is summed
     * into rather than replaced.
     */
    private Map<Integer, PreviewModel> linkedMap;

    private int age, sumAssured, term, fab, ppt,
            rcaPPT, fpYear, plan, riskCoverNormal, modeFactor = 1, encashmentYear, bonus;
    private float tax;
    /**
     * Written by getLoanValue as a side effect and read right after when the row's surrender value
     * is set, so that call must come first.
     */
    private double surrenderValue, incrementTerm;

    /**
     * progress runs from 10 to 100 for this plan's term; mainProgress maps it onto the overall bar
     * for all plans.
     */
    private double progress, mainProgress;
    private double advModeFactor = 1, advTFactor = 1;

    private ArrayList<Integer> yearList;
    /**
     * Set by stopCalculating and never cleared, so once stopped this instance skips remaining
     * years and the maturity amount.
     */
    private boolean isStopped;

    private List<String> columnNames;

    /**
     * Holds the band name chosen from sumAssured by getFABCount.
     */
    private String FABColumn;

    private PreviewModel previewModel;

    public IMC_164(Context context, String dbPath, BIMData bimData, Map<Integer, PreviewModel> linkedMap) {
        this.context = context;
        this.dbPath = dbPath;
        this.bimData = bimData;
        this.linkedMap = linkedMap;
    }

    @Override
    public void calculatePlan() {

        age = bimData.getAge();
        plan = bimData.getPlan();
        bonus = bimData.getBonus();
        ppt = rcaPPT = bimData.getPpt();
        encashmentYear = 2;
        modeFactor = bimData.getModeFactor();
        fpYear = bimData.getYear(bimData.getDate());
        term = bimData.getTerm();
        MainActivity.setTermText(String.valueOf(plan), "0", 1 + "/" + term);
        fab = bimData.getFab();
        sumAssured = bimData.getSumAssured();
        // Converts a percentage to a fraction, e.g. a tax of 5 becomes 0.05.
        tax = (float) BIMData.getTax() / 100;

        FABColumn = getFABCount();
        boolean isSinglePay = bimData.getMode().equalsIgnoreCase("Single");

        // Advance-premium factors are looked up only when an advance year is given and premiums
        // are not paid once; otherwise both factors keep their default of 1.
        if (bimData.getAdvPreYr() > 0 && !isSinglePay) {
            adapter = DBAdapter.getAdapter(context, dbPath);
            advModeFactor = adapter.getAdvModeFactor(bimData.getMode(), String.valueOf(bimData.getAdvPreCount()));
            advTFactor = adapter.getAdvTFactor(bimData.getMode(), String.valueOf(12));
            if (bimData.isAdvPreContinuation()) {
                // The year list is only built when the advance premium continues, using the first
                // premium year and PPT as bounds.
                yearList = getPremiumYears(bimData.getAdvPreYr(), bimData.getAdvPreCount(), bimData.getPpt(), fpYear);
            }
        }

        MainActivity.setTermText(String.valueOf(plan), "10", 1 + "/" + term);
        // Spreads 90 points of progress over the term, on top of the 10 already reported; e.g. a
        // term of 10 gives 9 points per year.
        incrementTerm = (double) 90 / term;
        progress = 0;
        // Runs term + 1 times so the row for fpYear + term, the year of maturity, is also
        // produced.
        for (int term_inc = 0; term_inc < term + 1; term_inc++) {
            if (isStopped) {
                break;
            }

            previewModel = new PreviewModel();
            // A row already present for this year came from another plan, so every figure below is
            // added to the stored value instead of set.
            if (linkedMap.get(fpYear + term_inc) != null) {
                previewModel = linkedMap.get(fpYear + term_inc);

                riskCoverNormal = getRiskCoverNormal(term_inc + 1, plan);
                int premium = getPremium(fpYear + term_inc, term_inc + 1);
                int normalAnnualPremium = getNormalAnnualPremium(term_inc + 1);

                previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + riskCoverNormal);
                previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() +
                        getRiskCoverAccidential(riskCoverNormal, term_inc + 1));
                previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium() + normalAnnualPremium);
                previewModel.setPremium(previewModel.getPremium() + premium);
                // getLoanValue also updates the surrenderValue field, which the next line reads.
                previewModel.setLoanValue(previewModel.getLoanValue() + getLoanValue(term_inc));
                previewModel.setSurrenderValue((int) CustomMath.round(previewModel.getSurrenderValue() + surrenderValue, 0));
                // Reads previewModel, so it must run after the row has been selected and its
                // premium set.
                getNetAmountRecieved();
            } else {
                previewModel = new PreviewModel();

                previewModel.setAge(age + term_inc);
                previewModel.setYear(fpYear + term_inc);
                // The new row is put in the map before it is filled, so later plans find it and
                // add to it.
                linkedMap.put(fpYear + term_inc, previewModel);

                riskCoverNormal = getRiskCoverNormal(term_inc + 1, plan);
                int premium = getPremium(fpYear + term_inc, term_inc + 1);
                int normalAnnualPremium = getNormalAnnualPremium(term_inc + 1);

                previewModel.setRiskCoverNormal(riskCoverNormal);
                previewModel.setRiskCoverAccidential(getRiskCoverAccidential(
                        previewModel.getRiskCoverNormal(), term_inc + 1));
                previewModel.setNormalAnnualPremium(normalAnnualPremium);
                previewModel.setPremium(premium);
                previewModel.setLoanValue(getLoanValue(term_inc));
                previewModel.setSurrenderValue((int) CustomMath.round(surrenderValue, 0));
                getNetAmountRecieved();
            }

            // Capping at term keeps the extra maturity iteration at 100; with term 10 the last two
            // iterations both give 9 * 10 + 10 = 100.
            progress = incrementTerm * Math.min(term_inc + 1, term) + 10;
            mainProgress = MainActivity.progressStatusPlan + (IdeaMixCalculator.incrementPlan * progress / 100);

            // The runnable reads the progress fields when it runs, not when posted, so it may show
            // a later year's value.
            MainActivity.progressBarHandler.post(new Runnable() {

                @Override
                public void run() {
                    MainActivity.progressBarTerm.setProgress((int) progress);
                    MainActivity.progressBarPlan.setProgress((int) mainProgress);

                }
            });

            MainActivity.setTermText(String.valueOf(plan), String.valueOf((int) progress), Math.min(term_inc + 1, term) + "/" + term);
            MainActivity.setPlanText(String.valueOf((int) mainProgress), IdeaMixCalculator.calculatedPlans + "/" + BIMData.getTotalPlans());
        }

        // The maturity amount is recorded only if the loop was not stopped, added to any amount
        // other plans already put in that year's row.
        if (!isStopped) {
            if (linkedMap.get(fpYear + term) == null) {
                previewModel = new PreviewModel();
                linkedMap.put(fpYear + term, previewModel);

                previewModel.setAmountRecieved(getAmountRecieved(term));
            } else {
                previewModel = linkedMap.get(fpYear + term);
                previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved(term));
            }
        }
    }

    @Override
    public void calculateSpecificPlan() {
        age = bimData.getAge();
        plan = bimData.getPlan();
        bonus = bimData.getBonus();
        ppt = rcaPPT = bimData.getPpt();
        encashmentYear = 2;
        modeFactor = bimData.getModeFactor();
        fpYear = bimData.getYear(bimData.getDate());
        term = bimData.getTerm();
        fab = bimData.getFab();
        sumAssured = bimData.getSumAssured();
        tax = (float) BIMData.getTax() / 100;

        FABColumn = getFABCount();
        for (int term_inc = 0; term_inc < term + 1; term_inc++) {
            if (isStopped) {
                break;
            }

            previewModel = new PreviewModel();
            if (linkedMap.get(fpYear + term_inc) != null) {
                previewModel = linkedMap.get(fpYear + term_inc);

                riskCoverNormal = getRiskCoverNormal(term_inc + 1, plan);
                int premium = getPremium(fpYear + term_inc, term_inc + 1);
                int normalAnnualPremium = getNormalAnnualPremium(term_inc + 1);

                previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + riskCoverNormal);
                previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() +
                        getRiskCoverAccidential(riskCoverNormal, term_inc + 1));
                previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium() + normalAnnualPremium);
                previewModel.setPremium(previewModel.getPremium() + premium);
                previewModel.setLoanValue(previewModel.getLoanValue() + getLoanValue(term_inc));
                previewModel.setSurrenderValue((int) CustomMath.round(previewModel.getSurrenderValue() + surrenderValue, 0));
                getNetAmountRecieved();
            } else {
                previewModel = new PreviewModel();

                previewModel.setAge(age + term_inc);
                previewModel.setYear(fpYear + term_inc);
                linkedMap.put(fpYear + term_inc, previewModel);

                riskCoverNormal = getRiskCoverNormal(term_inc + 1, plan);
                int premium = getPremium(fpYear + term_inc, term_inc + 1);
                int normalAnnualPremium = getNormalAnnualPremium(term_inc + 1);

                previewModel.setRiskCoverNormal(riskCoverNormal);
                previewModel.setRiskCoverAccidential(getRiskCoverAccidential(
                        previewModel.getRiskCoverNormal(), term_inc + 1));
                previewModel.setNormalAnnualPremium(normalAnnualPremium);
                previewModel.setPremium(premium);
                previewModel.setLoanValue(getLoanValue(term_inc));
                previewModel.setSurrenderValue((int) CustomMath.round(surrenderValue, 0));
                getNetAmountRecieved();
            }

            // Only updates the field; nothing here posts it to the progress bars.
            progress = incrementTerm * (term_inc + 1) + 10;
        }

        if (!isStopped) {
            if (linkedMap.get(fpYear + term) == null) {
                previewModel = new PreviewModel();
                linkedMap.put(fpYear + term, previewModel);

                previewModel.setAmountRecieved(getAmountRecieved(term));
            } else {
                previewModel = linkedMap.get(fpYear + term);
                previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved(term));
            }
        }

    }

    @Override
    public void calculateBlissPlan() {

    }

    @Override
    public void calculateBlissPlan(String blissType) {

    }

    @Override
    public void calculateCrorpatiPlan() {

    }

    private String getFABCount() {
        // Picks a band by sum assured; e.g. 30000 falls in 25001..50000 and gives FAB2, and any
        // value up to 25000, including zero or negative, gives FAB1.
        if (sumAssured <= 25000) {
            FABColumn = "FAB1";
        } else if (sumAssured >= 25001 && sumAssured <= 50000) {
            FABColumn = "FAB2";
        } else if (sumAssured >= 50001 && sumAssured <= 199999) {
            FABColumn = "FAB3";
        } else if (sumAssured >= 200000) {
            FABColumn = "FAB4";
        }
        return FABColumn;
    }

    private int getRiskCoverNormal(int currentYear, int plan) {
        int sa = 0;
        // Cover is the full sum assured for policy years 1..term and zero for the extra maturity
        // iteration.
        if (currentYear <= term) {
            sa = sumAssured;
        }

        return sa;
    }

    private int getRiskCoverAccidential(int rcNormal, int inc_term) {
        // With an age limit, the DAB sum is added while age plus policy year stays within it and
        // within the PPT; e.g. age 50 and limit 60 adds it through year 10 but not year 11.
        // Without a limit only the PPT applies.
        if ((bimData.getDabAgeMax()) > 0) {
            if (age + inc_term <= bimData.getDabAgeMax() && inc_term <= rcaPPT) {
                rcNormal += bimData.getSumDAB();
            }
        } else {
            if (inc_term <= rcaPPT) {
                rcNormal += bimData.getSumDAB();
            }
        }

        return rcNormal;
    }

    private int getNormalAnnualPremium(int term_inc) {
        int nap = 0;
        // No premium is due after the PPT. Inside it, the DAB premium is dropped once age plus
        // policy year passes the DAB age limit, or passes 70 when no limit is set; e.g. age 40 in
        // year 31 gives 71, so the DAB part is removed.
        if (term_inc <= ppt) {
            nap = bimData.getTotalPremium();
            if ((bimData.getDabAgeMax()) > 0) {
                if ((term_inc + age) > bimData.getDabAgeMax()) {
                    nap = bimData.getTotalPremium() - bimData.getDabPremium();
                }
            } else {
                if ((age + term_inc) > 70) {
                    nap = bimData.getTotalPremium() - bimData.getDabPremium();
                }
            }
        }
        // Scales the per-mode premium by the mode factor taken from BIMData.
        return nap * modeFactor;
    }

    private int getPremium(int currentYear, int term_inc) {
        int premium = 0;
        if (term_inc <= ppt) {
            premium = bimData.getTotalPremium();
            if ((bimData.getDabAgeMax()) > 0) {
                if ((term_inc + age) > bimData.getDabAgeMax()) {
                    premium = bimData.getTotalPremium() - bimData.getDabPremium();
                }
            } else {
                if ((age + term_inc) > 70) {
                    premium = bimData.getTotalPremium() - bimData.getDabPremium();
                }
            }
        }
        // Computed the same way as getNormalAnnualPremium, giving the premium figure stored on the
        // row.
        return premium * modeFactor;
    }

    /**
     * Lists the years premiums fall in; e.g. fpYear 2020, ppt 5, advPreYr 2022, advPreCount 3
     * gives 2020, 2021, 2022, then jumps to 2025, and the loop ends after that since 2026 passes
     * 2025.
     */
    private ArrayList<Integer> getPremiumYears(int advPreYr, int advPreCount, int ppt, int fpYear) {
        ArrayList<Integer> list = new ArrayList<>();
        int i;

        for (i = fpYear; i <= fpYear + ppt; i++) {
            if (i < advPreYr) {
                list.add(i);
            } else if (i == advPreYr) {
                list.add(i);
            } else {
                // years after the advance-premium year jump ahead by the advance count
                i = i + advPreCount - 1;
                list.add(i);
            }
        }
        return list;
    }

    private void getNetAmountRecieved() {
        // Splits the year's cash into what is received net and what is still paid out of pocket;
        // e.g. 500 received against an 800 premium gives premiumOwn 300 and net 0.
        if (previewModel.getAmountRecieved() > 0) {
            int values = previewModel.getAmountRecieved() - previewModel.getPremium();
            if (values > 0) {
                previewModel.setPremiumOwn(0);
                previewModel.setNetAmountRecieved(values);
            } else {
                previewModel.setPremiumOwn(Math.abs(values));
                previewModel.setNetAmountRecieved(0);
            }
        } else {
            // With nothing received, the whole premium counts as paid by the holder.
            previewModel.setPremiumOwn(previewModel.getPremium());
            previewModel.setNetAmountRecieved(0);
        }
    }

    /**
     * The loan value is 90% of the surrender value, rounded to a whole number; e.g. a surrender
     * value of 1000 gives 900.
     */
    private int getLoanValue(int term_inc) {
        int value = 0;
        surrenderValue = getSurrenderValue(term_inc);
        value = (int) CustomMath.round(surrenderValue * 90 / 100, 0);
        return value;
    }

    private double getSurrenderValue(int term_inc) {
        double sv = 0.0;

        return sv;
    }

    private int getAmountRecieved(int term_inc) {
        int value = 0;

        return value;
    }

    @Override
    public void stopCalculating() {
        // Only raises the flag; the loops check it at the start of each year, so the current year
        // still finishes.
        isStopped = true;
    }

    @Override
    public List<String> getColumnNames() {
        return null;
    }
}
