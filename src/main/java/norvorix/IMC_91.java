/*
 * Builds a year-by-year projection for one policy plan and merges it into a map keyed by calendar
 * year that other plans may also fill. calculatePlan reads all inputs from bimData and loads
 * advance-premium factors when needed. It then walks each policy year, computing risk cover,
 * premiums, loan and surrender values, and creates or adds to that year's PreviewModel. Finally it
 * records the maturity amount at fpYear + term. Some helpers pass results through fields:
 * getLoanValue leaves surrenderValue, and the loop leaves riskCoverNormal for getAmountRecieved.
 * stopCalculating can end the loop early from another thread.
 */
package norvorix;

import android.content.Context;

import com.velberio.bliss_norvorix.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import util.CustomMath;
import util.DBAdapter;

public class IMC_91 implements IMC {
    private double advModeFactor = 1;
    private double advTFactor = 1;
    private int modeFactor = 1;
    private int age;
    /**
     * Volatile so that a stopCalculating call on another thread is seen by the running loop at its
     * next iteration check.
     */
    private volatile boolean isStopped;
    private Context context;
    private String dbPath;
    private BIMData bimData;
    private DBAdapter adapter;
    /**
     * Shared with the caller and other plan calculators; this class adds to existing entries
     * rather than replacing them.
     */
    private Map<Integer, PreviewModel> linkedMap;
    private List<String> columnNames;
    private int ppt;
    private PreviewModel previewModel;
    private ArrayList<Integer> yearList;
    private int bonus;
    private int fpYear;
    private int riskCoverNormal;
    private int fab;
    private int sumAssured;
    private String FABColumn;
    private int term;
    private double incrementTerm;
    private double progress;
    private double mainProgress;
    private int encashmentYear;
    private double surrenderValue;

    /**
     * Only stores references; nothing is read from bimData until calculatePlan runs.
     */
    public IMC_91(Context context, String dbPath, BIMData bimData, Map<Integer, PreviewModel> linkedMap) {
        this.context = context;
        this.dbPath = dbPath;
        this.bimData = bimData;
        this.linkedMap = linkedMap;
    }

    @Override
    public void calculatePlan() {
        age = bimData.getAge();
        int plan = bimData.getPlan();
        bonus = bimData.getBonus();
        ppt = bimData.getPpt();
        encashmentYear = 2;
        modeFactor = bimData.getModeFactor();
        fpYear = bimData.getYear(bimData.getDate());
        term = bimData.getTerm();
        MainActivity.setTermText(String.valueOf(plan), "0", "1/" + term);
        fab = bimData.getFab();
        sumAssured = bimData.getSumAssured();
        // The FAB column depends on sumAssured, so it must be chosen after sumAssured is read.
        FABColumn = getFABCount();
        boolean isSingle = bimData.getMode().equalsIgnoreCase("Single");
        // Advance-premium factors are loaded only when an advance year is set and the mode is not
        // Single; otherwise both factors stay 1.
        if (bimData.getAdvPreYr() > 0 && !isSingle) { //advance premium
            adapter = DBAdapter.getAdapter(context, dbPath);
            advModeFactor = adapter.getAdvModeFactor(bimData.getMode(), String.valueOf(bimData.getAdvPreCount()));
            advTFactor = adapter.getAdvTFactor(bimData.getMode(), String.valueOf(12));
            if (bimData.isAdvPreContinuation()) {
                // yearList is built only for the continuation case, and getPremium reads it only
                // in that same case.
                yearList = getPremiumYears(bimData.getAdvPreYr(), bimData.getAdvPreCount(), bimData.getPpt(), fpYear);
            }
        }
        MainActivity.setTermText(String.valueOf(plan), String.valueOf(10), "1/" + term);
        // Spreads 90 percent of the bar over the term after a fixed 10 percent for setup, e.g.
        // term 20 gives 4.5 per year, ending at 10 + 90 = 100.
        incrementTerm = 90.0 / (double) term;
        progress = 0; //initial progress
        for (int i = 0; i < term && !isStopped; i++) {
            previewModel = new PreviewModel();
            // An entry for this year may already hold another plan's figures, so values are added
            // onto it; age and year keep what the first plan set.
            if (linkedMap.get(fpYear + i) != null) { //if exists for same year
                previewModel = linkedMap.get(fpYear + i);
                riskCoverNormal = getRiskCoverNormal(i + 1, plan);
                int premium = getPremium(fpYear + i, i + 1); //premium
                int normalPremium = getNormalAnnualPremium(i + 1);
                previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + riskCoverNormal);
                previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + getRiskCoverAccidential(riskCoverNormal, i + 1));
                previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium() + normalPremium);
                previewModel.setPremium(previewModel.getPremium() + premium);
                // getLoanValue also stores surrenderValue, which is why it runs before the next
                // line reads that field.
                previewModel.setLoanValue(previewModel.getLoanValue() + getLoanValue(i));
                previewModel.setSurrenderValue((int) CustomMath.round((double) previewModel.getSurrenderValue() + surrenderValue, 0));
            } else { //if not exists for same year
                previewModel = new PreviewModel();
                previewModel.setAge(age + i);
                previewModel.setYear(fpYear + i);
                linkedMap.put(fpYear + i, previewModel);
                riskCoverNormal = getRiskCoverNormal(i + 1, plan);
                int premium = getPremium(fpYear + i, i + 1); //premium
                int normalPremium = getNormalAnnualPremium(i + 1);
                previewModel.setRiskCoverNormal(riskCoverNormal);
                previewModel.setRiskCoverAccidential(getRiskCoverAccidential(previewModel.getRiskCoverNormal(), i + 1));
                previewModel.setNormalAnnualPremium(normalPremium);
                previewModel.setPremium(premium);
                previewModel.setLoanValue(getLoanValue(i));
                previewModel.setSurrenderValue((int) CustomMath.round(surrenderValue, 0));
            }
            //update progress bars
            progress = incrementTerm * (i + 1) + 10;
            // Adds this plan's share of the overall bar, scaled by how far through its term this
            // plan is, to the overall progress reached before it.
            mainProgress = MainActivity.progressStatusPlan + (IdeaMixCalculator.incrementPlan * progress / 100.0);
            // The Runnable reads the progress fields when it runs on the handler's thread, so it
            // may show a value from a later iteration.
            MainActivity.progressBarHandler.post(new Runnable() {
                @Override
                public void run() {
                    MainActivity.progressBarTerm.setProgress((int) progress);
                    MainActivity.progressBarPlan.setProgress((int) mainProgress);
                }
            });
            MainActivity.setTermText(String.valueOf(plan), String.valueOf((int) progress), (i + 1) + "/" + term);
            MainActivity.setPlanText(String.valueOf((int) mainProgress), IdeaMixCalculator.calculatedPlans + "/" + BIMData.getTotalPlans());
        }
        // The maturity amount is written only when the loop finished, using riskCoverNormal left
        // by the last year.
        if (!isStopped) { //if execution not stopped
            if (linkedMap.get(fpYear + term) == null) { //if FP year entry is not made already
                previewModel = new PreviewModel();
                linkedMap.put(fpYear + term, previewModel);
                // The maturity row sits one year past the last policy year, at fpYear + term.
                previewModel.setAmountRecieved(getAmountRecieved(term));
            } else { //if FP year entry is already made
                previewModel = linkedMap.get(fpYear + term);
                previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved(term));
            }
        }
    }

    @Override
    public void calculateBlissPlan() {

    }

    @Override
    public void calculateCrorpatiPlan() {

    }

    @Override
    public void calculateBlissPlan(String blissType) {

    }

    @Override
    public List<String> getColumnNames() {
        return null;
    }

    @Override
    public void calculateSpecificPlan() {

    }

    @Override
    public void stopCalculating() {
        isStopped = true;
    }

    /**
     * The ranges cover every int, e.g. sumAssured 100000 selects FAB3; the result is also stored
     * in the field.
     */
    private String getFABCount() {
        if (sumAssured <= 25000)
            FABColumn = "FAB1";
        else if (sumAssured >= 25001 && sumAssured <= 50000)
            FABColumn = "FAB2";
        else if (sumAssured >= 50001 && sumAssured <= 199999)
            FABColumn = "FAB3";
        else if (sumAssured >= 200000)
            FABColumn = "FAB4";
        return FABColumn;
    }

    /**
     * Returns sum assured plus accrued bonus per thousand for each year, plus any FAB amount and
     * sumTR. For example, sumAssured 100000, bonus 50, year 3 and sumTR 0 give 100000 + 5000 * 3 =
     * 115000. Plan 41 never gets a FAB amount.
     */
    private int getRiskCoverNormal(int year, int plan) {
        double fabAmount = 0;
        if (plan != 41) {
            // The final year uses the fab rate from bimData; years 15 and later look up a rate
            // from the table column chosen by getFABCount.
            if (year == term) {
                fabAmount = (sumAssured / 1000.0) * fab;
            } else if (year < 15) {
                fabAmount = 0;
            } else {
                int fabValue = 0;
                adapter = DBAdapter.getAdapter(context, dbPath);
                fabValue = adapter.getFABValue(String.valueOf(bimData.getPlan()), String.valueOf(year), FABColumn);
                fabAmount = (sumAssured / 1000.0) * fabValue;
            }
        }
        return (int) CustomMath.round(sumAssured + ((double) sumAssured * bonus / 1000.0) * year + fabAmount + bimData.getSumTR(), 0);
    }

    /**
     * Accidental cover is the normal cover with one more sumAssured added.
     */
    private int getRiskCoverAccidential(int riskCoverNormal, int yearCount) {
        return riskCoverNormal + sumAssured;
    }

    /**
     * Within the paying term, the DAB premium is removed once age plus year passes the DAB age
     * limit, or 70 when no limit is set. After ppt the result is 0.
     */
    private int getNormalAnnualPremium(int year) {
        int premium = 0;
        if (year <= ppt) {
            premium = bimData.getTotalPremium();
            if (bimData.getDabAgeMax() > 0) { //if DAB has age limit
                if ((year + age) > bimData.getDabAgeMax()) //if crossing limit
                    premium = bimData.getTotalPremium() - bimData.getDabPremium();
            } else { //if DAB has no age limit
                if ((year + age) > 70) { //if crossed 70 limit
                    premium = bimData.getTotalPremium() - bimData.getDabPremium();
                }
            }
        }
        return premium * modeFactor;
    }

    /**
     * year is the calendar year and previewYear the 1-based policy year; the DAB reduction works
     * as in getNormalAnnualPremium.
     */
    private int getPremium(int year, int previewYear) {
        int premium = 0;
        if (previewYear <= ppt) {
            int totalPremium = bimData.getTotalPremium();
            if (bimData.getDabAgeMax() > 0) { //if DAB has age limit
                if ((previewYear + age) > bimData.getDabAgeMax()) //if crossing limit
                    totalPremium = bimData.getTotalPremium() - bimData.getDabPremium();
            } else { //if DAB has no age limit
                if ((previewYear + age) > 70) { //if crossed 70 limit
                    totalPremium = bimData.getTotalPremium() - bimData.getDabPremium();
                }
            }
            if (bimData.getAdvPreYr() > 0) { //if any advanced premium
                int advPreYr = bimData.getAdvPreYr();
                int advPreCount = bimData.getAdvPreCount();
                if (bimData.isAdvPreContinuation()) { //advance premium-continuation
                    // Years missing from yearList fall inside an advance-paid span and keep
                    // premium 0.
                    if (yearList.contains(year)) {
                        if (year < advPreYr)
                            premium = bimData.getTotalPremium();
                        else if (year == advPreYr)
                            premium = (int) CustomMath.round((double) totalPremium + (double) totalPremium * advModeFactor * advTFactor, 0);
                        else if (year > advPreYr) {
                            int premCount = 0;
                            // premCount is the number of instalments still due, capped at the last
                            // paying year fpYear + ppt - 1. For example, fpYear 2020, ppt 10 and
                            // year 2027 with a count of 3 gives 2029 - 2027 = 2.
                            if ((year + advPreCount) < (fpYear + ppt - 1))
                                premCount = advPreCount;
                            else premCount = (fpYear + ppt - 1) - year;
                            if (premCount < advPreCount) {
                                // The refreshed factor stays in the field and is used for every
                                // later year too.
                                advModeFactor = adapter.getAdvModeFactor(bimData.getMode(), String.valueOf(premCount));
                            }
                            premium = (int) CustomMath.round((double) totalPremium * advModeFactor * advTFactor, 0);
                        }
                    }
                } else { //advance premium-no continuation
                    if (year < advPreYr)
                        premium = bimData.getTotalPremium();
                    else if (year == advPreYr) {
                        int premCount = 0;
                        if ((year + advPreCount) < (fpYear + ppt - 1))
                            premCount = advPreCount;
                        else premCount = (fpYear + ppt - 1) - year;
                        if (premCount < advPreCount) {
                            advModeFactor = adapter.getAdvModeFactor(bimData.getMode(), String.valueOf(premCount));
                        }
                        premium = (int) CustomMath.round((double) totalPremium + (double) totalPremium * advModeFactor * advTFactor, 0);
                    } else if (year > (advPreYr + advPreCount)) {
                        if (year > (advPreYr + advPreCount)) {
                            premium = totalPremium;
                        }
                    }
                }
            } else {
                premium = totalPremium;
            }
        }
        return premium * modeFactor;
    }

    /**
     * Lists the years in which a payment falls, skipping years covered by each advance. For
     * example, currYear 2020, ppt 5, advYear 2022 and advCount 3 give 2020, 2021, 2022 and 2025,
     * after which the loop passes currYear + ppt.
     */
    private ArrayList<Integer> getPremiumYears(int advYear, int advCount, int ppt, int currYear) {
        ArrayList<Integer> yearList = new ArrayList<Integer>();
        int year = 0;
        for (int i = currYear; i <= currYear + ppt; i++) {
            year = i;
            if (year < advYear) {
                yearList.add(year);
            } else if (year == advYear) {
                yearList.add(year);
            } else { //jump ahead by the advance premium count
                year = year + advCount;
                year--;
                // Moving the loop variable makes the next iteration start after the covered years.
                i = year;
                yearList.add(year);
            }
        }
        return yearList;
    }

    private int getAmountRecieved(int term) {
        int amt = 0;
        // Only the full policy term yields an amount. sumTR is subtracted because
        // getRiskCoverNormal added it into riskCoverNormal.
        if (bimData.getTerm() == term) { //Final year
            amt = riskCoverNormal - bimData.getSumTR();
        }
        return amt;
    }

    /**
     * year here is 0-based, unlike the other helpers. The loan is 90 percent of the surrender
     * value, which is kept in the field for the caller.
     */
    private int getLoanValue(int year) {
        surrenderValue = getSurrenderValue(year);
        return (int) CustomMath.round(((surrenderValue * 90.0) / 100.0), 0);
    }

    private double getSurrenderValue(int year) {
        double sv = 0;
        // No surrender value before encashmentYear, so the first two loop years give 0.
        if (year >= encashmentYear) {
            double amount = 0;
            // Paid-up share of sum assured, capped at ppt. For example, sumAssured 100000, ppt 10
            // and year 4 give 40000.
            amount = ((double) sumAssured * ((year <= ppt) ? year : ppt)) / (double) ppt;
            DBAdapter adapter = DBAdapter.getAdapter(context, dbPath);
            double SVFactor = 0;
            if (bimData.getPlan() == 2 || bimData.getPlan() == 5 || bimData.getPlan() == 8) {
                int newYear = 0;
                // For these plans the table's ppt key is the year, capped at 6, and the age key is
                // the current age age + year.
                newYear = (year < 7) ? year : 6;
                SVFactor = adapter.getSurrenderFactor("select RATE from SVW where age = ? and ppt = ?",
                        new String[]{String.valueOf(age + year), String.valueOf(newYear)});
                double bonusValue = (sumAssured * bonus / 1000) * year;
                sv = (amount + bonusValue) * SVFactor / 100;
            } else {
                SVFactor = adapter.getSurrenderFactor(year, ppt, "SV");
                double bonusValue = (sumAssured * bonus / 1000) * year;
                sv = (amount + bonusValue) * SVFactor / 100;
            }
        }
        return sv;
    }
}
