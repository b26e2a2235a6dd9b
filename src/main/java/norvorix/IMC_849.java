/*
 * Projects a unit-linked policy year by year into a shared map of PreviewModel rows keyed by
 * calendar year. calculateSpecificPlan reads the inputs from BIMData, gets a mortality rate from
 * the database, then for each policy year calls the NAV, charge, risk-cover, premium, encashment
 * and payout helpers in a fixed order. These helpers pass state through fields: PreviousNavRate
 * carries the last in-term NAV and AllUnitOnAccount the units left after charges. If a row for a
 * year already exists, this plan's figures are added to it, otherwise a new row is created.
 * stopCalculating ends the loop between years.
 */
package norvorix;

import android.content.Context;

import java.util.List;
import java.util.Map;

import util.CustomMath;
import util.DBAdapter;

public class IMC_849 implements IMC {

    private Context context;
    private String dbPath;
    private BIMData bimData;
    /**
     * Rows keyed by calendar year (fpYear + i), supplied by the caller and filled in place, so
     * rows written by earlier calculations are summed with this plan's values.
     */
    private Map<Integer, PreviewModel> linkedMap;
    /**
     * Row for the year being processed; getNetAmountRecieved reads and writes this field rather
     * than taking a parameter.
     */
    private PreviewModel previewModel;
    /**
     * Set by stopCalculating and checked only in the loop condition, so the year in progress is
     * always finished.
     */
    private boolean isStopped;
    private int encashmentYear;

    private DBAdapter adapter;

    private String FABColumn;
    private int age;
    private int plan;
    private int ppt;
    private int term;
    private int bonus;
    private int setlmntYr = 1;
    private int fpYear;
    private int sumAssured;
    private int fab;

    private int rcaPPT;
    private int modeFactor = 1;

    // IMC_849
    private double MortalityCharges;
    private double LCValue;
    /**
     * NAV of the latest in-term year; getNAV_Value leaves it unchanged after the term, so the
     * maturity payout uses the final-year NAV.
     */
    private double PreviousNavRate = 0;
    /**
     * Share of the basic premium bought as units in year 1; the rest, 3.3%, is reported as a
     * charge.
     */
    private double AllocationRate = 0.967;
    private double PACCharge = 0;
    private double UnitOnAccount = 0;
    /**
     * Units held after the current year's charges; carried from year to year, and read by the risk
     * cover, fund value and payout helpers.
     */
    private double AllUnitOnAccount = 0;
    private double CurrentUnits = 0;

    private double setlmnt_amnt; //settlement amount
    /**
     * Maturity amount set in the pass where i equals term, then reduced by each settlement
     * instalment.
     */
    private int mat_amnt; //payable at the end of term
    /**
     * Only stores the references; all calculation state is filled in by calculateSpecificPlan.
     */
    public IMC_849(Context context, String dbPath, BIMData bimData, Map<Integer, PreviewModel> linkedMap) {
        this.context = context;
        this.dbPath = dbPath;
        this.bimData = bimData;
        this.linkedMap = linkedMap;
    }

    /**
     * No-op in this class, like the other empty interface methods; only calculateSpecificPlan
     * produces rows.
     */
    @Override
    public void calculateBlissPlan() {

    }

    @Override
    public void calculateBlissPlan(String blissType) {

    }

    @Override
    public void calculateCrorpatiPlan() {

    }

    /**
     * Must run in one pass on a fresh instance, because the unit and NAV fields start at zero and
     * are never reset here.
     */
    @Override
    public void calculateSpecificPlan() {

        age = bimData.getAge();
        plan = bimData.getPlan();
        bonus = bimData.getBonus();
        ppt = bimData.getPpt();
        rcaPPT = ppt;
        term = bimData.getTerm();
        setlmntYr = bimData.getStlmntYr();
        encashmentYear=5;
        fpYear = bimData.getYear(bimData.getDate());
        fab = bimData.getFab();
        sumAssured = bimData.getSumAssured();
        // sumAssured must be assigned before this call, because getFABCount picks the band from
        // it.
        FABColumn = getFABCount(); // FAB Count

        // IMC_849
        MortalityCharges = getMortalityCharge(age);
        // Mortality rate is per 1000 of sum assured, e.g. rate 1.5 with sum assured 100000 gives
        // 150 a year.
        LCValue = ((MortalityCharges * sumAssured) / 1000.0);

        // Each pass is one policy year, with i + 1 as the 1-based year. Within a pass the helpers
        // share field state, so the call order matters: getNAV_Value sets PreviousNavRate, then
        // getChargesDeducted updates AllUnitOnAccount, and getRiskCoverNormal, the encashment
        // value and the amount-received logic read those values. The loop also ends early between
        // years once stopCalculating sets isStopped, and entries already written stay in linkedMap.
        for (int i = 0; i < term + setlmntYr && !isStopped; i++) {

            // An existing row keeps its age and year; only the money columns get this plan's
            // amounts added.
            if (linkedMap.get((fpYear + i)) != null) {                // update/edit data to linked hash map
                previewModel = new PreviewModel();
                previewModel = linkedMap.get((fpYear + i));
                // set NAV value
                double navValue = getNAV_Value(i + 1);
                // getNAV_Value must run before getChargesDeducted, which divides by this NAV to
                // turn charges into units.
                previewModel.setNavValue(previewModel.getNavValue() + navValue);
                //set Charges Deducted
                previewModel.setChargesDeducted(previewModel.getChargesDeducted() + getChargesDeducted(i + 1, navValue));
                // set risk cover normal
                int riskCoverNormal = getRiskCoverNormal(i + 1, navValue);
                int premium = getPremium(fpYear + i, i + 1);
                int normalAnnualPremium = getNormalAnnualPremium(i + 1);
                previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + riskCoverNormal);
                previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + getRiskCoverAccidential(riskCoverNormal, i + 1));
                previewModel.setNormalAnnualPremium((normalAnnualPremium + previewModel.getNormalAnnualPremium()));
                previewModel.setPremium((premium + previewModel.getPremium()));
                //set loan value
                previewModel.setLoanValue(previewModel.getLoanValue());
                //set Encashment value
                double EncashmentVal = previewModel.getSurrenderValue() + getEncashmentValue(i + 1, navValue);
                // Adds the existing surrender value before rounding to whole units.
                previewModel.setSurrenderValue((int) CustomMath.round(EncashmentVal, 0));

                //4. Set Amount Recieved
                if (i == term) {
                    // i equals term in the first pass after the term, when year i + 1 is term + 1
                    // and charges and NAV are already zero.
                    mat_amnt = getAmountRecieved(i, navValue);
                }
                // With a settlement period, the maturity amount is paid in instalments instead of
                // in one sum.
                if (setlmntYr > 1)              //If settlementYr > 1
                {
                    //Calc  settlemt amount
                    int total_amount = getAmountRecieved(term, navValue);
                    // Factor is per 1000, so 100000 with factor 250 gives an instalment of 25000.
                    double factor = getSettlementFactor();
                    setlmnt_amnt = total_amount * factor / 1000.0;

                    if (i >= term) {
                        // Continuing that example, after the first instalment mat_amnt is 75000,
                        // which is shown as the remaining risk cover.
                        if ((mat_amnt -= (int) Math.round(setlmnt_amnt)) > 0) {
                            //risk cover
                            previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + mat_amnt);
                            previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + mat_amnt);
                        }
                        previewModel.setAmountRecieved(previewModel.getAmountRecieved() + (int) Math.round(setlmnt_amnt));
                    }

                } else {
                    // Without settlement, only the term pass gets a non-zero amount, the fund
                    // value at maturity.
                    previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved(i, navValue));
                }
                //5. Net amount Recieved
                getNetAmountRecieved();
            } else {

                // Rows are created only here, in year order, with the age advancing one per year.
                previewModel = new PreviewModel();              // add new data to preview model linked hash map
                previewModel.setAge(age + i);
                previewModel.setYear((fpYear + i));
                linkedMap.put(fpYear + i, previewModel);

                double navValue = getNAV_Value(i + 1);
                previewModel.setNavValue(navValue);
                previewModel.setChargesDeducted(getChargesDeducted(i + 1, navValue));
                int riskCoverNormal = getRiskCoverNormal(i + 1, navValue);
                int premium = getPremium(fpYear + i, i + 1);
                int normalAnnualPremium = getNormalAnnualPremium(i + 1);
                previewModel.setRiskCoverNormal(riskCoverNormal);
                previewModel.setRiskCoverAccidential(getRiskCoverAccidential(riskCoverNormal, i + 1));

                previewModel.setNormalAnnualPremium((normalAnnualPremium));
                previewModel.setPremium(premium);
                previewModel.setLoanValue(0);
                double encashmentValue = getEncashmentValue(i + 1, navValue);
                previewModel.setSurrenderValue((int) CustomMath.round(encashmentValue, 0));
                //4. Set Amount Recieved
                if (i == term) {
                    // Same maturity and settlement logic as the update branch, but values are set
                    // rather than added.
                    mat_amnt = getAmountRecieved(i, navValue);
                }
                if (setlmntYr > 1)              //If settlementYr > 1
                {
                    //Calc  settlemt amount
                    int total_amount = getAmountRecieved(term, navValue);
                    double factor = getSettlementFactor();

                    setlmnt_amnt = total_amount * factor / 1000.0;

                    if (i >= term) {
                        if ((mat_amnt -= (int) Math.round(setlmnt_amnt)) > 0) {
                            previewModel.setRiskCoverNormal(mat_amnt);
                            previewModel.setRiskCoverAccidential(mat_amnt);
                        }
                        // Before the term, rows in this branch keep the model's default amount
                        // received.
                        previewModel.setAmountRecieved((int) Math.round(setlmnt_amnt));
                    }
                } else {
                    previewModel.setAmountRecieved(getAmountRecieved(i, navValue));
                }
                //5. Net amount Recieved
                getNetAmountRecieved();
            }
        }
    }

    /**
     * Looks up by the settlement period in years and the fixed mode "Yearly"; the result is used
     * as a per-1000 factor.
     */
    private double getSettlementFactor() {
        adapter = DBAdapter.getAdapter(context, dbPath);
        return adapter.getSettlementFactor(String.valueOf(bimData.getStlmntYr()), "Yearly");
    }


    /**
     * Rate is looked up by the age as text and applies per 1000 of sum assured.
     */
    private double getMortalityCharge(int age) {
        adapter = DBAdapter.getAdapter(context, dbPath);
        return adapter.getMortalityCharge(String.valueOf(age));
    }

    @Override
    public void calculatePlan() {

    }

    @Override
    public List<String> getColumnNames() {
        // Returns null; this class provides no column list.
        return null;
    }

    /**
     * Bands: up to 25000 gives FAB1, 25001 to 50000 FAB2, 50001 to 199999 FAB3, 200000 and over
     * FAB4.
     */
    private String getFABCount() {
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
    //8. risk cover Normal

    /**
     * @param year       current year, starts from 1,2,3,4,5,6,7,8,9,10,11,12....
     * @param navVal     nav for current year(payoutYear)
     * @return risk cover normal for the current year
     */
    private int getRiskCoverNormal(int year, double navVal) {
        double return_val = 0;
        double value = 0;
        int risk_cover = 0;

        value = bimData.getBasicPremium();

        // After the term the risk cover is 0.
        if ((year - 1) < term) {

            // Years 1 to 3 cover sum assured plus the term-rider sum, whatever the fund holds.
            if ((year - 1) < 3)
                risk_cover = bimData.getSumAssured() + bimData.getSumTR();
            else {
                // Adds a percentage of the basic premium in years 6, 10, 15, 20 and 25; e.g. basic
                // premium 20000 in year 6 adds 600.
                if ((year - 1) == 5)
                    return_val = value * 3.0 / 100.0;
                else if ((year - 1) == 9)
                    return_val = value * 4.0 / 100.0;
                else if ((year - 1) == 14)
                    return_val = value * 5.0 / 100.0;
                else if ((year - 1) == 19)
                    return_val = value * 6.0 / 100.0;
                else if ((year - 1) == 24)
                    return_val = value * 7.0 / 100.0;
                // Reads AllUnitOnAccount after getChargesDeducted has taken this year's charges,
                // so call order in the loop matters.
                risk_cover = (int) ((AllUnitOnAccount * navVal) + bimData.getSumTR() + return_val);
            }
            // Sum assured is the floor for in-term cover.
            if (bimData.getSumAssured() > risk_cover)
                risk_cover = bimData.getSumAssured();
        }
        return risk_cover;
    }

    /**
     * @param riskCoverNormal risk cover normal for the current year
     * @param yr        current year, starts from 1
     * @return risk cover accidential for the current year
     */
    private int getRiskCoverAccidential(int riskCoverNormal, int yr) {
        int ret = 0;
        // The death-benefit sum is added only in-term, and only when the BIMData age is over 18.
        if (bimData.getSumDAB() > 0 && bimData.getAge() > 18 && yr <= term)
            ret = riskCoverNormal + bimData.getSumDAB();
        else
            ret = riskCoverNormal;

        return ret;
    }


    private int getNormalAnnualPremium(int year) {
        int premium = 0;
        // After the premium paying term the premium is 0.
        if (year <= ppt) {
            if (year > 1) {
                premium = bimData.getSecondPremium();
            } else {
                premium = bimData.getTotalPremium();
            }

            // Once age plus year passes the maximum age, or 70 when no maximum is set, the premium
            // becomes total premium minus the death-benefit premium, in later years as well as
            // year 1.
            if (bimData.getDabAgeMax() > 0) {
                if (year + age > bimData.getDabAgeMax())
                    premium = bimData.getTotalPremium() - bimData.getDabPremium();
            } else if (age + year > 70)
                premium = bimData.getTotalPremium() - bimData.getDabPremium();
        }

        return premium * modeFactor;
    }


    /**
     * Same rule as getNormalAnnualPremium, keyed by the policy year yr.
     */
    private int getPremium(int year, int yr) {
        int premium = 0;
        if (yr <= ppt) {
            if (yr > 1) {
                premium = bimData.getSecondPremium();
            } else {
                premium = bimData.getTotalPremium();
            }

            if (bimData.getDabAgeMax() > 0) {
                if (yr + age > bimData.getDabAgeMax())
                    premium = bimData.getTotalPremium() - bimData.getDabPremium();
            } else if (age + yr > 70)
                premium = bimData.getTotalPremium() - bimData.getDabPremium();
        }

        return premium * modeFactor;
    }

    /**
     * @param year :             year to check against the term
     * @param CurrFundVal :      current nav value
     * @return :            Amount to be received by customer
     */
    private int getAmountRecieved(int year, double CurrFundVal) {
        // Callers pass the 0-based index, so this matches in the pass after the term; the result
        // is units times the last in-term NAV.
        if (bimData.getTerm() == year) {
            return (int) (AllUnitOnAccount * PreviousNavRate);
        } else
            return 0;
    }

    private void getNetAmountRecieved() {
        int amount;
        // A positive amount received clears the premium owed; otherwise the row shows this year's
        // premium as the holder's outlay.
        if (previewModel.getAmountRecieved() > 0) {
            amount = previewModel.getAmountRecieved();
            if (amount > 0) {
                previewModel.setPremiumOwn(0);
                previewModel.setNetAmountRecieved(amount);
            } else {
                previewModel.setPremiumOwn(Math.abs(amount));
                previewModel.setNetAmountRecieved(0);
            }
        } else {
            previewModel.setPremiumOwn(previewModel.getPremium());
            previewModel.setNetAmountRecieved(0);
        }
    }

    //IMC849 Methods
    private double getNAV_Value(int year) {

        int nYear = year;
        double navVal = 0;
        // Years after the term get NAV 0, and PreviousNavRate keeps its last in-term value.
        if (nYear < term + 1) {
            double nav_temp = 0.0;
            // Compounds from scratch each call: year n equals the initial NAV times (1 +
            // growth/100) to the power n - 1, e.g. 10 at 8% gives 11.664 in year 3.
            for (int n = 0; n < nYear; n++) {
                if (n == 0)
                    nav_temp = bimData.getInitial_NAV();
                else
                    nav_temp += (nav_temp * bimData.getGrowth_NAV() / 100);
            }
            navVal = nav_temp;
            PreviousNavRate = navVal;
        }
        return navVal;
    }

    private double getChargesDeducted(int year, double navVal) {
        int duration = year;     //duration = year
        long basicPremium = bimData.getBasicPremium();
        double totalCharges = 0.0;
        // After the term no charges are taken and the unit balance is unchanged.
        if ((duration - 1) < term) {
            // Year 1 starts from zero units and a policy charge of 1200.
            if ((duration - 1) == 0) {
                PACCharge = 1200;
                UnitOnAccount = 0;
            } else {
                if ((duration - 1) == 1) {
                    PACCharge = 840;
                } else if ((duration - 1) < 5) {
                    // Years 3 to 5 charge 70 a month grown 3% a year; e.g. year 3 gives 70 ×
                    // 1.0609 × 12 ≈ 891.16.
                    PACCharge = ((70 * Math.pow(1.03, (duration - 1))) * 12);
                } else {
                    PACCharge = ((52.17 * Math.pow(1.03, (duration - 1))) * 12);
                }
                UnitOnAccount = AllUnitOnAccount;
            }
            // Policy and mortality charges plus 18% on top.
            totalCharges = (PACCharge + LCValue) + ((PACCharge + LCValue) * 18.0 / 100.0);
            // units bought from the allocated premium net of charges
            CurrentUnits = ((basicPremium * AllocationRate) - totalCharges) / navVal;
            // Year 1 also reports the unallocated premium; e.g. basic 20000 and LC 150 give 1593 +
            // 660 = 2253 charged, with (19340 − 1593)/NAV units bought.
            if (duration - 1 == 0) {
                totalCharges += (1 - AllocationRate) * basicPremium;
            }
            double CurrentYearUnits = 0.0;
            if ((duration - 1) > 0) {
                // After year 1 no new units are bought; the charges cancel their worth in units at
                // this year's NAV.
                CurrentUnits = 0;
                CurrentYearUnits = totalCharges / navVal;
            }
            // New balance equals the carried units, plus year-1 purchases, minus cancelled units.
            AllUnitOnAccount = UnitOnAccount + CurrentUnits - CurrentYearUnits;
        } else {

            totalCharges = 0.0;
        }
        return totalCharges;
    }

    private double getFundValue(int year, double CurrentNavVal) {
        double fundValue = 0;
        // getChargesDeducted has already taken this year's charges from AllUnitOnAccount.
        double currentUnit = AllUnitOnAccount;
        // Fund value equals units held times the given NAV.
        fundValue = currentUnit * (CurrentNavVal);
        return fundValue;
    }

    private double getEncashmentValue(int year, double CurrentNavVal) {
        // Encashment is 0 for years 1 to encashmentYear (5) and for year term + 1. Beyond the
        // term, getNAV_Value returns 0, so later settlement years also give 0.
        if ((year > encashmentYear) && ((bimData.getTerm() + 1) != year)) {
            double encahmentVal= getFundValue(year, CurrentNavVal);
            return encahmentVal ;
        } else {
            return 0;
        }
    }

    @Override
    public void stopCalculating() {
        // Only sets the flag; the loop stops before the next policy year.
        isStopped = true;
    }

}
