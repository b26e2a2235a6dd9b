/*
 * Builds a year-by-year projection for one plan and merges it into a caller-supplied map keyed by
 * calendar year, adding its figures onto any entry already stored there. calculatePlan reads the
 * inputs from BIMData and, when an advance premium applies, loads factors through DBAdapter. It
 * then walks each policy year, computing risk cover, accidental cover, premiums, loan and
 * surrender values, and posts progress to MainActivity. After the loop, an amount-received entry
 * is written one year past the last policy year, unless stopCalculating has set the stop flag. The
 * remaining interface methods are empty or return null.
 */
package norvorix;

import android.content.Context;

import com.velberio.bliss_norvorix.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import util.CustomMath;
import util.DBAdapter;

public class IMC_167 implements IMC {

    private Context context;
    private String dbPath;
    /**
     * Checked at the start of every policy year. Once true, the loop breaks and the final
     * amount-received entry is skipped, but years already merged stay in the map.
     */
    private boolean isStopped = false;
    /**
     * Shared across plans. An entry is created only when its year is absent; otherwise this plan's
     * values are added to what is already there.
     */
    private Map<Integer, PreviewModel> linkedMap;

    private BIMData bimData;

    private PreviewModel previewModel;

    private int age;
    private int bonus;
    private int ppt;
    private int sumAssured;
    private int fab;
    private float tax;
    private int plan, term;
    private int encashmentYear;
    private int modeFactor = 1;
    private double incrementTerm;
    private double progress, mainProgress;

    private String FABColumn;// FAB1, FAB2, FAB3, FAB4

    private List<String> columnNames;

    //    RiskCover
    private int riskCoverNormal;

    /**
     * Set as a side effect of getLoanValue and read right after it in calculatePlan, so that call
     * must come first.
     */
    private double surrenderValue;

    //    Advance Premium Variables
    private ArrayList<Integer> yearList;
    /**
     * Calendar year of the first premium; map keys and the advance-premium comparisons use fpYear
     * plus the zero-based year index.
     */
    private int fpYear;

    /**
     * These stay at 1 unless calculatePlan loads them for a non-Single advance premium. getPremium
     * may overwrite advModeFactor for a shortened advance count, and the new value persists into
     * later years.
     */
    private double advModeFactor = 1, advTFactor = 1;
    private DBAdapter adapter;

    /**
     * Limits the policy years in which the accidental sum is added to the cover.
     */
    private int rcaPPT;

    public IMC_167(Context context, String dbPath, BIMData bimData, Map<Integer, PreviewModel> linkedMap) {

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
        ppt = bimData.getPpt();
        rcaPPT = ppt;
        // Surrender value stays zero below this index; because getLoanValue receives the
        // zero-based index, the first two projected years carry no surrender or loan value.
        encashmentYear = 2;
        modeFactor = bimData.getModeFactor();
        fpYear = bimData.getYear(bimData.getDate());
        term = bimData.getTerm();

        MainActivity.setTermText(String.valueOf(plan), "0", "1/" + term);

        fab = bimData.getFab();
        sumAssured = bimData.getSumAssured();
        // The tax percentage becomes a fraction, for example 18 becomes 0.18.
        tax = (float) (BIMData.getTax() / 100.0f);

        FABColumn = getFABCount();
        boolean isSingleMode = bimData.getMode().equalsIgnoreCase("Single");

        // adapter is only assigned here, and getPremium's later factor lookups rely on it.
        // yearList is built only for continuation mode, which is the only branch that reads it.
        if (bimData.getAdvPreYr() > 0 && !isSingleMode) {
            adapter = DBAdapter.getAdapter(context, dbPath);
            advModeFactor = adapter.getAdvModeFactor(bimData.getMode(), String.valueOf(bimData.getAdvPreCount()));
            advTFactor = adapter.getAdvTFactor(bimData.getMode(), String.valueOf(12));
            if (bimData.isAdvPreContinuation()) {
                yearList = getPremiumYears(bimData.getAdvPreYr(), bimData.getAdvPreCount(), bimData.getPpt(), fpYear);
            }
        }

        MainActivity.setTermText(String.valueOf(plan), "10", "1/" + term);
        // The term bar starts at 10 and gains 90/term per year, so it reaches 100 after the last
        // year; with term 20 each year adds 4.5, and year 1 shows 14.
        incrementTerm = 90.0 / term;
        progress = 0;

        int i;
        // Declared outside the loop because its final value, term after a full run, keys the
        // amount-received entry below.
        for (i = 0; i < term; i++) {

            if (isStopped) {
                break;
            }

            previewModel = new PreviewModel();

            if (linkedMap.get(fpYear + i) == null) {////For New Entry
                previewModel = new PreviewModel();
                previewModel.setAge(age + i);
                previewModel.setYear(fpYear + i);
                linkedMap.put(fpYear + i, previewModel);

                int currentYear = i + 1;
                // Kept in a field because getAmountRecieved reuses the last year's value for plans
                // other than 133.
                this.riskCoverNormal = getRiskCoverNormal(currentYear, plan);
                int premium = getPremium((fpYear + i), currentYear);
                int normalAnnualPremium = getNormalAnnualPremium(currentYear);

                previewModel.setRiskCoverNormal(riskCoverNormal);
                // Accidental cover is built on top of this year's normal cover.
                previewModel.setRiskCoverAccidential(getRiskCoverAccidential(previewModel.getRiskCoverNormal(), currentYear));
                previewModel.setNormalAnnualPremium(normalAnnualPremium);
                previewModel.setPremium(premium);
                previewModel.setLoanValue(getLoanValue(i));
                previewModel.setSurrenderValue((int) CustomMath.round(surrenderValue, 0));

            } else {////For Existing Entry
                previewModel = new PreviewModel();
                previewModel = linkedMap.get(fpYear + i);
                int currentYear = i + 1;

                this.riskCoverNormal = getRiskCoverNormal(currentYear, plan);
                int premium = getPremium((fpYear + i), currentYear);
                int normalAnnualPremium = getNormalAnnualPremium(currentYear);

                // Each figure is added to what earlier plans stored for the same year; the
                // surrender value is rounded after summing.
                previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + riskCoverNormal);
                previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + getRiskCoverAccidential(riskCoverNormal, currentYear));
                previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium() + normalAnnualPremium);
                previewModel.setPremium(previewModel.getPremium() + premium);
                previewModel.setLoanValue(previewModel.getLoanValue() + getLoanValue(i));
                previewModel.setSurrenderValue((int) CustomMath.round(previewModel.getSurrenderValue() + surrenderValue, 0));
            }

            progress = 10 + (incrementTerm * (i + 1));
            // The runnable reads progress when it runs, not when posted. mainProgress is written
            // only inside it, so the plan text on the next lines shows whatever the latest
            // completed run left.
            MainActivity.progressBarHandler.post(new Runnable() {
                @Override
                public void run() {
                    MainActivity.progressBarTerm.setProgress((int) progress);

                    mainProgress = MainActivity.progressStatusPlan + (IdeaMixCalculator.incrementPlan * (progress) / 100);
                    MainActivity.progressBarPlan.setProgress((int) mainProgress);
                }
            });
            MainActivity.setTermText(String.valueOf(plan), String.valueOf((int) progress), (i + 1) + "/" + term);
            MainActivity.setPlanText(String.valueOf((int) mainProgress), IdeaMixCalculator.calculatedPlans + "/" + BIMData.getTotalPlans());
        }//till plan ends
        if (isStopped) {//To Ignore Current Plan's Data If Stopped
        } else {

            // After a full run i equals term, so this entry sits one year past the last projected
            // year. A newly created entry there gets no age or year set.
            if (linkedMap.get(fpYear + i) == null) {////For New Entry
                previewModel = new PreviewModel();
                linkedMap.put(fpYear + i, previewModel);
                previewModel.setAmountRecieved(getAmountRecieved(i));
            } else {////For Existing Entry
                previewModel = new PreviewModel();
                previewModel = linkedMap.get(fpYear + i);
                previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved(i));

            }
        }
    }

//IDEA MIX CONTROLLED METHODS

    private String getFABCount() {
        // The bands cover every int value; for example 100000 falls in FAB3.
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

    /**
     * Cover is sum assured plus a per-year addition, bonus beyond year 5, a maturity addition in
     * the final year and the rider sum. With sumAssured 100000, bonus 40 and year 3, this gives
     * 100000 + 15000 = 115000 plus sumTR. Year 8 gives 100000 + 25000 + 12000 = 137000 plus sumTR.
     */
    private int getRiskCoverNormal(int currentYear, int currentPlan) {

        long SBR;
        if (currentYear < 5) {
            // Long integer arithmetic: the multiplication happens before the division.
            SBR = ((long) sumAssured * 50 * currentYear) / 1000;
        } else {
            SBR = ((long) sumAssured * 250) / 1000;
        }

        long SRB;
        if (currentYear > 5) {
            SRB = ((long) sumAssured * bonus * (currentYear - 5)) / 1000;
        } else {
            SRB = 0;
        }

        double maturityRisk;
        if (currentYear == term) {
            // The maturity addition is fab per thousand of sum assured, for example 100000 / 1000
            // × fab.
            maturityRisk = (sumAssured / 1000.0) * fab;
        } else {
            maturityRisk = 0;
        }
        return (int) CustomMath.round(sumAssured + SBR + SRB + maturityRisk + bimData.getSumTR(), 0);
    }

    /**
     * Adds the DAB sum within the premium-paying years. When a positive DAB age limit exists, the
     * attained age (age + year) must also not exceed it.
     */
    private int getRiskCoverAccidential(int riskCoverAccidential, int currentYear) {
        if (bimData.getDabAgeMax() > 0) {
            if ((age + currentYear) <= bimData.getDabAgeMax() && currentYear <= rcaPPT) {
                riskCoverAccidential += bimData.getSumDAB();
            }
        } else if (currentYear <= rcaPPT) {
            riskCoverAccidential += bimData.getSumDAB();
        }

        return riskCoverAccidential;
    }

    /**
     * The premium is zero after ppt years. The DAB part is dropped once attained age passes
     * dabAgeMax, or 70 when no limit is set; age 40 drops it from year 31 (71 > 70). The result is
     * scaled by modeFactor.
     */
    private int getNormalAnnualPremium(int currentYear) {
        int premium = 0;

        if (currentYear <= ppt) {
            premium = bimData.getTotalPremium();
            if (bimData.getDabAgeMax() > 0) {
                if ((age + currentYear) > bimData.getDabAgeMax()) {
                    premium = bimData.getTotalPremium() - bimData.getDabPremium();
                }
            } else if ((age + currentYear) > 70) {
                premium = bimData.getTotalPremium() - bimData.getDabPremium();
            }
        }
        return premium * modeFactor;
    }

    /**
     * currentYear is a calendar year and is compared with advPreYr; calculatedYear is the
     * one-based policy year used for the ppt and age checks.
     */
    private int getPremium(int currentYear, int calculatedYear) {
        int premium = 0;
        int advPremium;

        if (calculatedYear <= ppt) {
            premium = bimData.getTotalPremium();
            if (bimData.getDabAgeMax() > 0) {
                if ((age + calculatedYear) > bimData.getDabAgeMax()) {
                    premium = bimData.getTotalPremium() - bimData.getDabPremium();
                }
            } else if ((age + calculatedYear) > 70) {
                premium = bimData.getTotalPremium() - bimData.getDabPremium();
            }
            //ADVANCE
            if (bimData.getAdvPreYr() > 0) {
                int advPreYr = bimData.getAdvPreYr();
                int advPreCount = bimData.getAdvPreCount();

                if (bimData.isAdvPreContinuation()) {
                    // In continuation mode, only years listed by getPremiumYears pay; every other
                    // year is zero.
                    if (yearList.contains(currentYear)) {
                        if (currentYear < advPreYr) {
                            premium = bimData.getTotalPremium();
                        } else if (currentYear == advPreYr) {
                            advPremium = (int) CustomMath.round(premium + (premium * advModeFactor * advTFactor), 0);
                            premium = advPremium;
                        } else if (currentYear > advPreYr) {
                            int advApplicableYear;

                            // Near the end of the paying term the advance count shrinks. With
                            // fpYear 2020, ppt 10 and count 5, year 2027 gives 2029 − 2027 = 2,
                            // and the mode factor is re-read for 2.
                            if ((currentYear + advPreCount) < (fpYear + ppt - 1)) {
                                advApplicableYear = advPreCount;
                            } else {
                                advApplicableYear = (fpYear + ppt - 1) - (currentYear);
                            }

                            if (advApplicableYear < advPreCount) {
                                advModeFactor = adapter.getAdvModeFactor(bimData.getMode(), String.valueOf(advApplicableYear));
                            }
                            //APM, AFTER THE ADVANCED PREMIUM YEARS
                            advPremium = (int) CustomMath.round(premium * advModeFactor * advTFactor, 0);
                            premium = advPremium;
                        }
                    } else {
                        // years already covered by an advance payment
                        premium = 0;
                    }
                } else {
                    // Without continuation, one advance payment covers the following advPreCount
                    // years.
                    if (currentYear < advPreYr) {
                        premium = bimData.getTotalPremium();
                    } else if (currentYear == advPreYr) {
                        int advApplicableYear;

                        if ((currentYear + advPreCount) < (fpYear + ppt - 1)) {
                            advApplicableYear = advPreCount;
                        } else {
                            advApplicableYear = (fpYear + ppt - 1) - (currentYear);
                        }

                        if (advApplicableYear < advPreCount) {
                            advModeFactor = adapter.getAdvModeFactor(bimData.getMode(), String.valueOf(advApplicableYear));
                        }
                        advPremium = (int) CustomMath.round(premium + (premium * advModeFactor * advTFactor), 0);
                        premium = advPremium;
                    } else if (currentYear > (advPreYr + advPreCount)) {
                        if (currentYear > (advPreYr + advPreCount)) {
                            //NORMAL, AFTER THE ADVANCED PREMIUM YEARS
                            premium = premium;
                        }
                    } else {
                        // years already covered by an advance payment
                        premium = 0;
                    }
                }
            }
        }
        return premium * modeFactor;
    }

    /**
     * Lists the calendar years in which a premium is due. Years up to advPreYr are all listed;
     * after that the loop jumps by advPreCount. For fpYear 2020, ppt 10, advPreYr 2022 and count
     * 3, the list is 2020, 2021, 2022, 2025, 2028, 2031.
     */
    private ArrayList<Integer> getPremiumYears(int advPreYr, int advPreCount, int ppt, int fpYear) {

        ArrayList<Integer> yearArrayList = new ArrayList<>();
        int currentYear;

        for (int i = fpYear; i <= fpYear + ppt; i++) {

            currentYear = i;

            if (currentYear < advPreYr) {
                yearArrayList.add(i);
            } else if (currentYear == advPreYr) {
                yearArrayList.add(i);
            } else {
                currentYear = currentYear + advPreCount - 1;
                i = currentYear;
                yearArrayList.add(i);
            }
        }
        return yearArrayList;
    }

    /**
     * Called with the index that ends the loop. The rider sum is removed because risk cover
     * includes it; for any other index this returns 0.
     */
    private int getAmountRecieved(int currentYear) {

        if (plan == 133) {
            if (bimData.getTerm() == currentYear) {
                return (getRiskCoverNormal(currentYear, plan) - bimData.getSumTR());
            }

        } else {
            if (bimData.getTerm() == currentYear) {
                return riskCoverNormal - bimData.getSumTR();
            }

        }
        return 0;
    }

    /**
     * Loan is 90% of the surrender value, so 50000 gives 45000. Plan 136 gives no loan but still
     * refreshes surrenderValue.
     */
    private int getLoanValue(int currentYear) {

        if (plan == 136) {
            surrenderValue = getSurrenderValue(currentYear);
            return 0;
        } else {
            surrenderValue = getSurrenderValue(currentYear);
            return (int) CustomMath.round(surrenderValue * 90.0 / 100.0, 0);
        }//if_else ends
    }

    /**
     * value1 scales the sum assured by the share of ppt paid, and value2 accrues bonus in int
     * arithmetic, truncating before the multiply. With 100000, ppt 10, year 4, bonus 40 and factor
     * 30: (40000 + 16000) × 30 / 100 = 16800.
     */
    private double getSurrenderValue(int currentYear) {
        double surrenderValue = 0;
        if (currentYear >= encashmentYear) {

            double value1, value2;
            value1 = (double) sumAssured * (currentYear <= ppt ? currentYear : ppt);
            value1 = value1 / ppt;

            DBAdapter dbAdapter = DBAdapter.getAdapter(context, dbPath);
            double surrenderFactor;

            if (bimData.getPlan() == 2 || bimData.getPlan() == 5 || bimData.getPlan() == 8)//SVW
            {
                // For plans 2, 5 and 8, the rate is looked up by attained age and by years paid,
                // capped at 6.
                int ppt_svw = (currentYear < 7) ? currentYear : 6;//max_ppt = 6;
                surrenderFactor = dbAdapter.getSurrenderFactor("select RATE from SVW where age = ? and ppt = ?", new String[]{String.valueOf(age + currentYear), String.valueOf(ppt_svw)});
                value2 = sumAssured * bonus / 1000 * currentYear;
            } else if (bimData.getPlan() == 162)
            {
                surrenderFactor = dbAdapter.getSurrenderFactor(currentYear, term, "SV");
                value2 = sumAssured * bonus / 1000 * currentYear;
            } else {
                surrenderFactor = dbAdapter.getSurrenderFactor(currentYear, term, "SV");
                value2 = sumAssured * bonus / 1000 * currentYear;
            }
            surrenderValue = (value1 + value2) * surrenderFactor / 100;
        }
        return surrenderValue;
    }

//	END: IDEA MIX CONTROLLED METHODS

    @Override
    public void stopCalculating() {
        isStopped = true;
    }

    @Override
    public void calculateCrorpatiPlan() {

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

}
