/*
 * Projects a year-by-year benefit illustration for one policy plan and merges it into a map shared
 * with other plans, keyed by calendar year. calculatePlan reads its inputs from BIMData, loads
 * advance-premium factors from the database when needed, then walks each policy year. For each
 * year it computes risk cover, premiums, loan and surrender values and payouts, and either adds
 * them to an existing PreviewModel or inserts a new one. Helpers share state through fields:
 * getLoanValue stores the surrender value that calculatePlan reads next, and getAmountRecieved
 * keeps a running total that the maturity payout subtracts, so years must be processed in
 * ascending order.
 */
package norvorix;

import android.content.Context;

import com.velberio.bliss_norvorix.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import util.CustomMath;
import util.DBAdapter;

public class IMC_103 implements IMC {

    private Context context;
    private String dbPath;
    private DBAdapter adapter;

    /**
     * Multiplier for the advance-premium part of a payment, 1 until calculatePlan loads it from
     * the database; getPremium may replace it with a factor for a shorter advance count.
     */
    private double advModeFactor = 1;
    private double advTFactor = 1;
    private int modeFactor = 1;
    private ArrayList<Integer> yearList;
    private BIMData aBIMData;
    /**
     * Shared with other plan calculators and keyed by calendar year, so values for a year that
     * already exists are added to that year's totals rather than replacing them.
     */
    private Map<Integer, PreviewModel> linkedMap;
    private int age, ppt, fpYear, rcaPPT;
    /**
     * amountReceived accumulates the 25% payouts of the last three years before maturity;
     * getAmountRecieved subtracts it from the maturity amount, so it must start at 0 for each
     * calculation.
     */
    private int riskCover = 0, riskCoverNormal, bonus, amountReceived = 0;
    private String FABColumn;
    /**
     * surrenderValue is written by getLoanValue and read by calculatePlan right after, so it
     * always holds the value for the year most recently passed to getLoanValue.
     */
    private double surrenderValue, progress, incrementTerm, mainProgress;
    private int encashmentYear;
    private PreviewModel previewModel;
    private int fab, sumAssured, term;
    private List<String> columnNames;
    /**
     * Volatile so a stop request from another thread is seen by the running loop without locking.
     */
    private volatile boolean isStopped;

    /**
     * Only stores references; nothing is calculated until calculatePlan runs, and results are
     * written into the given linkedMap.
     */
    public IMC_103(Context context, String dbPath, BIMData aBIMData, Map<Integer, PreviewModel> linkedMap) {
        this.context = context;
        this.dbPath = dbPath;
        this.aBIMData = aBIMData;
        this.linkedMap = linkedMap;
    }

    /*
     * Description: 	calculate plan
     */
    @Override
    public void calculatePlan() {
        age = aBIMData.getAge();
        int plan = aBIMData.getPlan();
        bonus = aBIMData.getBonus();
        ppt = aBIMData.getPpt();
        rcaPPT = ppt;
        encashmentYear = 2;

        modeFactor = aBIMData.getModeFactor();
        // First policy year as a calendar year; each policy year i (0-based) maps to key fpYear +
        // i in linkedMap.
        fpYear = aBIMData.getYear(aBIMData.getDate());
        term = aBIMData.getTerm();
        MainActivity.setTermText(String.valueOf(plan), String.valueOf(0), "1" + "/" + term);

        fab = aBIMData.getFab();
        sumAssured = aBIMData.getSumAssured();
        // Must run after sumAssured is set, because the FAB column is chosen by the sum assured
        // band.
        FABColumn = getFABCount();
        boolean isSingle = false;

        String mode = aBIMData.getMode();
        if (mode.equalsIgnoreCase("Single"))
            isSingle = true;

        // Advance premiums are skipped for single-premium mode; getPremium later reuses the
        // adapter opened here when it looks up a factor for a shorter advance count.
        if (aBIMData.getAdvPreYr() > 0 && !isSingle) {
            adapter = DBAdapter.getAdapter(context, dbPath);
            advModeFactor = adapter.getAdvModeFactor(aBIMData.getMode(),
                    String.valueOf(aBIMData.getAdvPreCount()));
            advTFactor = adapter.getAdvTFactor(aBIMData.getMode(), String.valueOf(12));

            if (aBIMData.isAdvPreContinuation()) {
                yearList = getPremiumYears(aBIMData.getAdvPreYr(), aBIMData.getAdvPreCount(),
                        aBIMData.getPpt(), fpYear);
            }
        }

        // progress bar
        MainActivity.setTermText(String.valueOf(plan), String.valueOf(10), "1" + "/" + term);
        // The term loop fills the progress range from 10 to 100, for example term 20 gives 4.5 per
        // year, so progress is 14.5 after year 1 and 100 after year 20.
        incrementTerm = 90.0d / ((double) term);
        progress = 0.0d;

        // Loop index i is 0-based; the helpers taking policy year receive i + 1, while
        // getLoanValue and getAmountRecieved receive i.
        for (int i = 0; i < term && !isStopped; i++) {
            previewModel = new PreviewModel();

            if (linkedMap.get(fpYear + i) != null) {
                // update values if corresponding value is present
                previewModel = linkedMap.get(fpYear + i);

                // Calls happen in this order because getLoanValue sets the surrenderValue field
                // that the surrender value line below reads.
                riskCoverNormal = getRiskCoverNormal1(i + 1, plan);
                int premium = getPremium(fpYear + i, i + 1);
                int noramlAnnualPremium = getNormalAnnualPremium(i + 1);

                previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + riskCoverNormal);

                previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential()
                        + getRiskCoverAccidential(riskCoverNormal, i + 1));
                previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium() + noramlAnnualPremium);
                previewModel.setPremium(previewModel.getPremium() + premium);
                previewModel.setLoanValue(previewModel.getLoanValue() + getLoanValue(i));
                // Existing and new surrender values are summed before rounding, so the rounded
                // total can differ from adding two separately rounded values.
                previewModel.setSurrenderValue(
                        (int) CustomMath.round(previewModel.getSurrenderValue() + surrenderValue, 0));
                previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved(i));
            } else {
                // insert values
                previewModel = new PreviewModel();
                previewModel.setAge(age + i);
                previewModel.setYear(fpYear + i);

                linkedMap.put(fpYear + i, previewModel);

                riskCoverNormal = getRiskCoverNormal1(i + 1, plan);
                int premium = getPremium(fpYear + i, i + 1);
                int noramlAnnualPremium = getNormalAnnualPremium(i + 1);

                previewModel.setRiskCoverNormal(riskCoverNormal);
                previewModel.setRiskCoverAccidential(getRiskCoverAccidential(previewModel.getRiskCoverNormal(), i + 1));
                previewModel.setNormalAnnualPremium(noramlAnnualPremium);
                previewModel.setPremium(premium);
                previewModel.setLoanValue(getLoanValue(i));
                previewModel.setSurrenderValue((int) CustomMath.round(surrenderValue, 0));
                previewModel.setAmountRecieved(getAmountRecieved(i));
            }

            // progress bar updation
            progress = 10 + (incrementTerm * (i + 1));
            // Scales this plan's progress into its share of the overall plan bar, adding
            // incrementPlan * progress / 100 to the progress already reached by earlier plans.
            mainProgress = MainActivity.progressStatusPlan + (IdeaMixCalculator.incrementPlan * progress / 100);
            // The runnable reads the progress fields when the handler runs, so it shows whatever
            // values are current at that moment.
            MainActivity.progressBarHandler.post(new Runnable() {
                public void run() {
                    MainActivity.progressBarTerm.setProgress((int) progress);
                    MainActivity.progressBarPlan.setProgress((int) mainProgress);
                }
            });

            // textview updation
            MainActivity.setTermText(String.valueOf(plan), String.valueOf((int) progress), (i + 1) + "/" + term);
            MainActivity.setPlanText(String.valueOf((int) mainProgress),
                    IdeaMixCalculator.calculatedPlans + "/" + BIMData.getTotalPlans());
        }

        // last year amount recieved
        if (!isStopped) {
            // The maturity payout for year term goes into the calendar year after the last policy
            // year, merged like the yearly rows.
            if (linkedMap.get(fpYear + term) == null) {
                previewModel = new PreviewModel();
                linkedMap.put(fpYear + term, previewModel);
                previewModel.setAmountRecieved(getAmountRecieved(term));
            } else {
                previewModel = linkedMap.get(fpYear + term);
                previewModel.setAmountRecieved(
                        previewModel.getAmountRecieved() + getAmountRecieved(term));
            }
        }
    }

    @Override
    public void stopCalculating() {
        // Checked by the year loop and by the maturity step, so both stop once this is set.
        isStopped = true;
    }

    @Override
    public void calculateSpecificPlan() {

    }

    @Override
    public void calculateBlissPlan() {

    }

    @Override
    public void calculateBlissPlan(String blissType) {

    }

    @Override
    public List<String> getColumnNames() {
        return null;
    }

    @Override
    public void calculateCrorpatiPlan() {
    }

    /*
     * Description: 	calculate FAB
     */
    private String getFABCount() {
        // Picks the database column for FAB rates by sum assured band, for example 100000 falls in
        // 50001 to 199999 and gives FAB3.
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

    /*
     * Description: 	calculate RiskCover Normal
     */
    private int getRiskCoverNormal(int i, int plan) {
        int result = 0;

        double fabAmount = 0.0d;
        // In the final year the FAB rate comes from BIMData; earlier years below 15 get none, and
        // years 15 and up read a per-year rate for this plan and FAB column.
        if (i == term) {
            fabAmount = (sumAssured / 1000.0d) * fab;
        } else {
            if (i < 15) {
                fabAmount = 0;
            } else {
                int fabValue = 0;

                adapter = DBAdapter.getAdapter(context, dbPath);
                fabValue = adapter.getFABValue(String.valueOf(aBIMData.getPlan()), String.valueOf(i), FABColumn);

                fabAmount = (sumAssured / 1000.0d) * (fabValue);
            }
        }

        // Cover is sum assured plus accrued bonus per 1000 for i years plus FAB plus the term
        // rider sum; for example 100000 with bonus 50 in year 10, no FAB and no rider gives 100000
        // + 5000 * 10 = 150000.
        result = (int) CustomMath.round(sumAssured
                + ((double) sumAssured * bonus / 1000) * i
                + fabAmount
                + aBIMData.getSumTR(), 0);

        return result;
    }

    /*
     * Description: 	calculate RiskCover Normal
     */
    private int getRiskCoverNormal1(int i, int plan) {
        int result = 0;

        double fabAmount = 0.0d;
        if (i == term) {
            fabAmount = (sumAssured / 1000.0d) * fab;
        } else {
            if (i < 15) {
                fabAmount = 0;
            } else {
                int fabValue = 0;

                adapter = DBAdapter.getAdapter(context, dbPath);
                fabValue = adapter.getFABValue(String.valueOf(aBIMData.getPlan()), String.valueOf(i), FABColumn);

                fabAmount = (sumAssured / 1000.0d) * (fabValue);
            }
        }

        result = (int) CustomMath.round(sumAssured
                + (sumAssured * 0 / 1000) * i
                + fabAmount
                + aBIMData.getSumTR(), 0);

        return result;
    }

    /*
     * Description: 	calculate RiskCover Accidential
     */
    private int getRiskCoverAccidential(int riskCoverNormal, int i) {
        // The accidental sum is added only during the premium paying term and, when a DAB maximum
        // age is set, only while age + i stays within it.
        if (aBIMData.getDabAgeMax() > 0) {
            if (age + i <= aBIMData.getDabAgeMax()) {
                if (i <= rcaPPT) {
                    riskCoverNormal += aBIMData.getSumDAB();
                }
            }
        } else {
            if (i <= rcaPPT) {
                riskCoverNormal += aBIMData.getSumDAB();
            }
        }

        return riskCoverNormal;
    }

    /*
     * Description: 	calculate Normal Annual premium
     */
    private int getNormalAnnualPremium(int i) {
        int result = 0;
        // Beyond the premium paying term the premium is 0; within it the DAB premium is dropped
        // once attained age passes the DAB maximum, or 70 when no maximum is set, for example age
        // 60 in year 11 reaches 71.
        if (i <= ppt) {
            result = aBIMData.getTotalPremium();

            if (aBIMData.getDabAgeMax() > 0) {
                if (i + age > aBIMData.getDabAgeMax()) {
                    result = aBIMData.getTotalPremium() - aBIMData.getDabPremium();
                }
            } else {
                if (age + i > 70)
                    result = aBIMData.getTotalPremium() - aBIMData.getDabPremium();
            }
        }

        result *= modeFactor;

        return result;
    }

    /*
     * Description: 	calculate premium
     */
    private int getPremium(int validYr, int i) {
        int result = 0;

        if (i <= ppt) {
            int totalPremium = aBIMData.getTotalPremium();

            if (aBIMData.getDabAgeMax() > 0) {
                if (i + age > aBIMData.getDabAgeMax()) {
                    totalPremium = aBIMData.getTotalPremium() - aBIMData.getDabPremium();
                }
            } else {
                if (age + i > 70)
                    totalPremium = aBIMData.getTotalPremium() - aBIMData.getDabPremium();
            }

            if (aBIMData.getAdvPreYr() > 0) {
                int advPreYr = aBIMData.getAdvPreYr();
                int advPreCount = aBIMData.getAdvPreCount();
                if (aBIMData.isAdvPreContinuation()) {
                    // With continuation, only years in yearList are charged; the advance year pays
                    // its own premium plus the advance part, and later listed years pay a fresh
                    // advance block.
                    if (yearList.contains(validYr)) {
                        if (validYr < advPreYr) {
                            result = aBIMData.getTotalPremium();
                        } else if (validYr == advPreYr) {
                            result = (int) CustomMath.round(totalPremium +
                                    (totalPremium * advModeFactor * advTFactor), 0);
                        } else if (validYr > advPreYr) {
                            int count = 0;

                            // fpYear + ppt - 1 is the last premium year, so the count is cut to
                            // the years left; for example fpYear 2020, ppt 10, validYr 2027 and
                            // count 5 give 2029 - 2027 = 2.
                            if (advPreCount + validYr < fpYear + ppt - 1) {
                                count = advPreCount;
                            } else {
                                count = fpYear + ppt - 1 - validYr;
                            }

                            if (count < advPreCount)
                                advModeFactor = adapter.getAdvModeFactor(aBIMData.getMode(), String.valueOf(count));

                            result = (int) CustomMath.round(totalPremium * advModeFactor * advTFactor, 0);
                        }
                    }
                } else {
                    if (validYr < advPreYr) {
                        result = aBIMData.getTotalPremium();
                    } else if (validYr == advPreYr) {
                        int count = 0;

                        if (advPreCount + validYr < fpYear + ppt - 1) {
                            count = advPreCount;
                        } else {
                            count = fpYear + ppt - 1 - validYr;
                        }

                        if (count < advPreCount)
                            advModeFactor = adapter.getAdvModeFactor(aBIMData.getMode(), String.valueOf(count));

                        result = (int) CustomMath.round(totalPremium +
                                (totalPremium * advModeFactor * advTFactor), 0);
                    } else if (validYr > advPreYr + advPreCount) {
                        // years covered by the advance payment stay at 0
                        result = totalPremium;
                    }
                }
            } else {
                result = totalPremium;
            }
        } else {
            result = 0;
        }

        result *= modeFactor;

        return result;
    }

    /*
     * Description: 	fetch recurring years
     */
    private ArrayList<Integer> getPremiumYears(int advPreYr, int advPreCount, int ppt, int startYear) {
        ArrayList<Integer> list = new ArrayList<Integer>();

        // The loop index jumps by the advance count after the advance year; for example start
        // 2020, ppt 4, advance year 2021 and count 2 add 2020, 2021, then 2023 and 2025, and the
        // loop stops at 2026.
        for (int i = startYear; i <= startYear + ppt; i++) {
            if (i < advPreYr) {
                list.add(i);
            } else if (i == advPreYr) {
                list.add(i);
            } else {
                i = i + advPreCount - 1;
                list.add(i);
            }
        }

        return list;
    }

    /*
     * Description: 	calculate Amount Recieved
     */
    private int getAmountRecieved(int i) {
        int returnValue = 0;

        // Risk cover here includes bonus, unlike the risk cover shown in each row, and feeds only
        // the maturity amount below.
        riskCover = getRiskCoverNormal(i, aBIMData.getPlan());

        // In the three years before maturity each pays 25% of sum assured; for example term 20 and
        // sum assured 100000 pay 25000 in years 17, 18 and 19, and year 20 pays the bonus cover
        // minus the rider sum and the 75000 already paid.
        if (i > aBIMData.getTerm() - 4 && i < aBIMData.getTerm()) {
            returnValue = (int) Math.round(sumAssured * 0.25);
            amountReceived += returnValue;
        } else {
            if (aBIMData.getTerm() == i) {
                returnValue = riskCover - aBIMData.getSumTR() - amountReceived;
            } else {
                returnValue = 0;
            }
        }

        return returnValue;
    }

    /*
     * Description: 	calculate Loan Value
     */
    private int getLoanValue(int i) {
        int loanValue = 0;

        surrenderValue = getSurrenderValue(i);

        // Loan value is 90% of the surrender value, for example 18000 gives 16200.
        loanValue = (int) CustomMath.round(surrenderValue * 90 / 100, 0);

        return loanValue;
    }

    /*
     * Description: 	calculate Surrender Value
     */
    private double getSurrenderValue(int i) {
        double result = 0;

        // Surrender value is 0 before year 2; from then on it is the paid-up share of sum assured
        // plus accrued bonus, times a database rate in percent.
        if (i >= encashmentYear) {
            // Paid-up share caps at the premium term, for example sum assured 100000, ppt 10 and
            // year 4 give 40000, and with bonus 50 tempSum adds 20000, so a rate of 30 yields
            // 18000.
            double deathBenefitSum = (double) sumAssured * (i > ppt ? ppt : i) / ppt;
            double tempSum = sumAssured * bonus / 1000 * i;
            double tempSetValue = 0;

            DBAdapter dbAdapter = DBAdapter.getAdapter(context, dbPath);

            // check plan
            if (aBIMData.getPlan() == 2 || aBIMData.getPlan() == 5 || aBIMData.getPlan() == 8) {
                // For plans 2, 5 and 8 the rate is looked up by attained age and year, with the
                // year capped at 6; other plans look it up by year and premium term.
                int yearPPt = i < 7 ? i : 6;
                tempSetValue = dbAdapter.getSurrenderFactor("select RATE from SVW "
                        + "where age = ? and ppt = ?", new String[]{String.valueOf(age + i), String.valueOf(yearPPt)});
                result = (deathBenefitSum + tempSum) * tempSetValue / 100.0d;
            } else {
                tempSetValue = dbAdapter.getSurrenderFactor(i, ppt, "SV");
                result = (deathBenefitSum + tempSum) * tempSetValue / 100.0d;
            }
        }

        return result;
    }

}
