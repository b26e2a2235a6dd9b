/*
 * Projects a unit-linked policy year by year into a shared map of preview rows keyed by calendar
 * year, adding this plan's figures to any row already there or creating a new one.
 * calculateSpecificPlan first copies the inputs from bimData into fields, and the private helpers
 * then read those fields, so it must run before any helper. For each year it derives the NAV, the
 * risk covers, premiums, loan value, encashment value and amount received. Fund value is the units
 * bought each year, basic premium less charges divided by that year's NAV, summed and priced at a
 * given NAV. Charges come from fixed rates plus mortality and settlement factors read from the
 * database.
 */
package norvorix;

import android.content.Context;

import java.util.List;
import java.util.Map;

import util.CustomMath;
import util.DBAdapter;

/**
 * Keeps all per-run inputs and running totals in instance fields, so one instance handles one
 * calculation at a time.
 */
public class IMC_835 implements IMC {

    /**
     * Row currently being filled; getNetAmountRecieved works on this field, so it must point at
     * the current year's row before that call.
     */
    private PreviewModel previewModel;

    private Context context;
    private DBAdapter adapter;
    private BIMData bimData;
    /**
     * Keyed by calendar year (fpYear + offset); rows already present get this plan's values added
     * to theirs, so several plans can be summed into one map.
     */
    private Map<Integer, PreviewModel> linkedMap;

    /**
     * Stays 1 here; both premium methods multiply their result by it.
     */
    private int modeFactor = 1;
    private int plan = 0;
    private int riskCoverNormal;
    /**
     * setlmntYr starts at 1 so that, without settlement, the loop runs term + 1 years; values
     * above 1 switch on settlement payouts.
     */
    private int age, ppt, term, setlmntYr = 1, fpYear, bonus;
    /**
     * Policy years up to this value report zero encashment value.
     */
    private int encashmentYear;

    /**
     * mat_amnt is set in the maturity year and then reduced by each settlement instalment; any
     * positive remainder is added to the risk covers.
     */
    private int sumAssured, mat_amnt;
    private String FABColumn;
    private double previous_nav = 0.0;
    /**
     * Set only by stopCalculating and checked before each loop pass; nothing here resets it, so a
     * stopped instance ends every later run at once.
     */
    private boolean isStopped;

    private double setlmnt_amnt;
    private String dbPath;
    private int rcaPPT;

    private double surrenderValue;
    private int fab;

    /**
     * Only stores its arguments; no database access or calculation happens until
     * calculateSpecificPlan is called.
     */
    public IMC_835(Context context, String dbPath, BIMData bimData, Map<Integer, PreviewModel> linkedMap) {
        this.context = context;
        this.dbPath = dbPath;
        this.bimData = bimData;
        this.linkedMap = linkedMap;

    }

    @Override
    public void calculatePlan() {

    }

    @Override
    public void calculateSpecificPlan() {

        int i;

        age = bimData.getAge();
        plan = bimData.getPlan();
        bonus = bimData.getBonus();

        ppt = bimData.getPpt();
        rcaPPT = ppt;
        term = bimData.getTerm();
        setlmntYr = bimData.getStlmntYr();

        encashmentYear = 5;

        fpYear = bimData.getYear(bimData.getDate());

        fab = bimData.getFab();

        sumAssured = bimData.getSumAssured();
        // Needs sumAssured from the previous line, because the band is chosen from that field.
        FABColumn = getFABCount();

        // i is the zero-based offset from the first year and i + 1 is the policy year; with term
        // 10 and setlmntYr 1 it runs i = 0..10, and the row at i = 10 receives the maturity
        // amount.
        for (i = 0; i < term + setlmntYr && !isStopped; i++) {
            previewModel = new PreviewModel();

            // Existing row: every figure is added to the value already stored instead of replacing
            // it.
            if (linkedMap.get(i + fpYear) != null) {
                previewModel = linkedMap.get(i + fpYear);

                double nav_Value = getNAV_Value(i + 1);   // NAV_Value
                riskCoverNormal = getRiskCoverNormal(i + 1, plan, nav_Value);

                int premium = getPremium(i + fpYear, i + 1);
                int normalAnnualPremium = getNormalAnnualPremium(i + 1);

                previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + riskCoverNormal);
                previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + getRiskCoverAccidential(riskCoverNormal, i + 1));
                previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium() + normalAnnualPremium);
                previewModel.setPremium(previewModel.getPremium() + premium);

                // Loan value here is the NAV for the year, truncated to int and accumulated.
                previewModel.setLoanValue((int) (previewModel.getLoanValue() + nav_Value));

                // This branch adds the encashment value, which is zero in the first five policy years.
                previewModel.setSurrenderValue((int) CustomMath.round(previewModel.getSurrenderValue() + getEncashmentValue(i + 1, nav_Value),0));

                // getAmountRecieved is non-zero only when its year equals the term, so this
                // captures the fund value after term + 1 years of units.
                if (i == term) {
                    mat_amnt = getAmountRecieved(i, nav_Value);
                }

                // Each instalment is the maturity fund value times the database factor over 1000;
                // e.g. 100000 with factor 250 pays 25000 a year from i = term onward, the maturity
                // year included.
                if (setlmntYr > 1) {
                    setlmnt_amnt = (getAmountRecieved(term, nav_Value) * getSetlmentFactor() / 1000);
                    if (i >= term) {
                        mat_amnt = mat_amnt - (int) Math.round(setlmnt_amnt);
                        if (mat_amnt > 0) {
                            previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + mat_amnt);
                            previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + mat_amnt);
                        }

                        previewModel.setAmountRecieved(previewModel.getAmountRecieved() + (int) Math.round(setlmnt_amnt));
                    }
                } else {
                    // Without settlement the full maturity fund value lands only in the row where
                    // i equals term.
                    previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved(i, nav_Value));
                }

                getNetAmountRecieved();
            } else {
                // The new row is put in the map before it is filled; the later setters change the
                // same object.
                previewModel = new PreviewModel();

                previewModel.setAge(age + i);
                previewModel.setYear(fpYear + i);

                linkedMap.put(i + fpYear, previewModel);

                double nav_Value = getNAV_Value(i + 1);   // NAV_Value
                riskCoverNormal = getRiskCoverNormal(i + 1, plan, nav_Value);

                int premium = getPremium(i + fpYear, i + 1);
                int normalAnnualPremium = getNormalAnnualPremium(i + 1);

                previewModel.setRiskCoverNormal(riskCoverNormal);
                previewModel.setRiskCoverAccidential(getRiskCoverAccidential(riskCoverNormal, i + 1));
                previewModel.setNormalAnnualPremium(normalAnnualPremium);
                previewModel.setPremium(premium);

                previewModel.setLoanValue((int) nav_Value);

                double encashmentValue = getEncashmentValue(i + 1, nav_Value);
                previewModel.setSurrenderValue((int) CustomMath.round(encashmentValue, 0));

                if (i == term) {
                    mat_amnt = getAmountRecieved(i, nav_Value);
                }

                if (setlmntYr > 1) {
                    setlmnt_amnt = (getAmountRecieved(term, nav_Value) * getSetlmentFactor() / 1000);
                    if (i >= term) {
                        mat_amnt = mat_amnt - (int) Math.round(setlmnt_amnt);
                        if (mat_amnt > 0) {
                            previewModel.setRiskCoverNormal(mat_amnt);
                            previewModel.setRiskCoverAccidential(mat_amnt);
                        }

                        previewModel.setAmountRecieved((int) Math.round(setlmnt_amnt));
                    }
                } else {
                    previewModel.setAmountRecieved(getAmountRecieved(i, nav_Value));
                }

                getNetAmountRecieved();
            }
        }
    }

    /**
     * Looks up the factor by the settlement years as text and "Yearly", fetching the adapter on
     * each call and keeping it in the adapter field.
     */
    private double getSetlmentFactor() {
        adapter = DBAdapter.getAdapter(context, dbPath);
        return adapter.getSettlementFactor(String.valueOf(bimData.getStlmntYr()), "Yearly");
    }

    @Override
    public List<String> getColumnNames() {
        return null;
    }

    /**
     * Bands: up to 25000 gives FAB1, 25001 to 50000 FAB2, 50001 to 199999 FAB3, 200000 and above
     * FAB4; every int falls in one band, and the field is set as well as returned.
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

    /**
     * After the term the cover is zero. Within it the base is ten times the total premium, except
     * that under age 8 year 1 uses premium less charges and, for ages other than 7, year 2 uses
     * twice the premium less charges. The larger of base and fund value is returned; e.g. a total
     * premium of 12000 gives 120000 against a fund of 90000, so 120000.
     */
    private int getRiskCoverNormal(int year, int plan, double nav_value) {
        double riskCoverNormal = 0;
        double amountRecieved = 0;

        double premium = bimData.getBasicPremium();

        if (year >= term + 1)    // after the term, RCN becomes zero
            riskCoverNormal = 0;
        else {
            double totalCharges = getTotalCharges(year);
            if (age < 8) { // for age(7-)

                if ((year == 1) && (age == 7)) {
                    riskCoverNormal = (int) (premium - totalCharges);
                } else if ((year == 2) && (age != 7)) {
                    riskCoverNormal = (int) ((premium * 2) - totalCharges);
                } else if ((year == 1) && (age != 7)) {
                    riskCoverNormal = (int) (premium - totalCharges);
                } else {
                    riskCoverNormal = bimData.getTotalPremium() * 10;
                }
            } else {
                riskCoverNormal = bimData.getTotalPremium() * 10;
            }
            amountRecieved = getFundValue(year, nav_value);
            riskCoverNormal = riskCoverNormal > amountRecieved ? riskCoverNormal : amountRecieved;
        }

        return (int) riskCoverNormal;
    }

    /**
     * Adds the DAB sum only when it is positive, the age is over 18 and the year is within the
     * term; otherwise the cover equals the normal cover.
     */
    private int getRiskCoverAccidential(int riskCoverNormal, int year) {
        int riskCoverAccidential = 0;

        if (bimData.getSumDAB() > 0 && bimData.getAge() > 18) {
            if (year <= term)
                riskCoverAccidential = riskCoverNormal + bimData.getSumDAB();
            else
                riskCoverAccidential = riskCoverNormal;
        } else
            riskCoverAccidential = riskCoverNormal;

        return riskCoverAccidential;
    }

    /**
     * Within rcaPPT, plan 835 uses the second premium after year 1. Once the attained age passes
     * the DAB maximum, or 70 when no maximum is set, the DAB premium is removed from the total,
     * overriding the second premium. E.g. age 60 in year 11 gives 71 > 70, so total less DAB.
     * Beyond rcaPPT the premium is 0.
     */
    private int getNormalAnnualPremium(int year) {
        int dabPremium = 0;
        int premium = 0;

        if (year <= rcaPPT) {

            if (plan == 835 && year > 1) {
                premium = bimData.getSecondPremium();
            } else {
                premium = bimData.getTotalPremium();
            }

            if (bimData.getDabAgeMax() > 0) {
                if (year + age > bimData.getDabAgeMax()) {
                    premium = bimData.getTotalPremium() - bimData.getDabPremium();
                }
            } else {
                if (age + year > 70) {
                    premium = bimData.getTotalPremium() - bimData.getDabPremium();
                }
            }
        } else {
            premium = dabPremium;
        }
        return premium * modeFactor;
    }

    /**
     * Same rules as getNormalAnnualPremium but bounded by ppt instead of rcaPPT.
     */
    private int getPremium(int calenderYear, int year) {
        int dabPremium = 0;
        int premium = 0;

        if (year <= ppt) {

            if (plan == 835 && year > 1) {
                premium = bimData.getSecondPremium();
            } else {
                premium = bimData.getTotalPremium();
            }

            if (bimData.getDabAgeMax() > 0) {
                if (year + age > bimData.getDabAgeMax()) {
                    premium = bimData.getTotalPremium() - bimData.getDabPremium();
                }
            } else {
                if (age + year > 70) {
                    premium = bimData.getTotalPremium() - bimData.getDabPremium();
                }
            }
        } else {
            premium = dabPremium;
        }

        return premium * modeFactor;
    }

    /**
     * For term 10, year 10 returns the fund value over 11 years of units; any other year returns
     * 0.
     */
    private int getAmountRecieved(int year, double nav_value) {
        int amountRecieved = 0;

        if (bimData.getTerm() == (year)) {
            amountRecieved = (int) getFundValue(year + 1, nav_value);
        }

        return amountRecieved;
    }

    /**
     * A positive amount received gives premiumOwn 0 and sets net to that amount; otherwise
     * premiumOwn takes the row's premium and net is 0.
     */
    private void getNetAmountRecieved() {
        int netAmountRecieved = 0;
        int temp = 0;
        if (previewModel.getAmountRecieved() > 0) {
            temp = previewModel.getAmountRecieved();
        }

        if (temp > 0) {
            previewModel.setPremiumOwn(0);
            netAmountRecieved = temp;
            previewModel.setNetAmountRecieved(netAmountRecieved);
        } else {
            temp = previewModel.getPremium();
            previewModel.setPremiumOwn(temp);
            netAmountRecieved = 0;
            previewModel.setNetAmountRecieved(netAmountRecieved);
        }
    }

    /**
     * Year 1 is the initial NAV and each later year compounds the growth percentage; e.g. initial
     * 10 at growth 8 gives 10, 10.8 and 11.664 for years 1 to 3. A year of 0 or less returns 0.
     */
    private double getNAV_Value(int year) {
        int i;
        double nav_Value = 0;

        for (i = 0; i < year; i++) {
            if (i == 0) {
                nav_Value = bimData.getInitial_NAV();
            } else {
                nav_Value = nav_Value + (nav_Value * bimData.getGrowth_NAV()) / 100;
            }
        }

        return nav_Value;
    }

    /**
     * Sums allocation, mortality, rider and twelve months of admin charge for the year, then adds
     * 14% tax; e.g. year 1 with basic premium 10000 and no mortality or rider gives 750 + 1200 =
     * 1950, plus 273, so 2223.
     */
    private double getTotalCharges(int year) {
        double totalCharge = 0.0;
        double mortilityCharge = 0.0, riderCharge = 0.0, policyAdminCharge = 0.0, serviceTax = 0.0;
        double allocationCharge = 0.0;
        long basicPremium = bimData.getBasicPremium();
        long sumAssured = bimData.getSumAssured();

        // Allocation is 7.5% of basic premium in year 1, 5% in years 2 to 4 and 3% afterwards.
        if (year == 1) {
            allocationCharge = ((7.5 * (double)basicPremium) / 100);
        } else if (year == 2 || year == 3 || year == 4) {
            allocationCharge = (basicPremium * 5) / 100;
        } else {
            allocationCharge = (basicPremium * 3) / 100;
        }

        // Mortality is the database rate per 1000 of sum assured, looked up by entry age and
        // charged only from age 7.
        if (bimData.getAge() >= 7) {
            double mortility = DBAdapter.getAdapter(context, dbPath).getMortalRate(String.valueOf(bimData.getAge()));
            mortilityCharge = (sumAssured * mortility) / 1000;
        }

        if (bimData.getDabPremium() > 0 && bimData.getAge() >= 18) {
            riderCharge = (sumAssured * 0.4) / 1000;
        }

        // Replays the monthly admin charge from year 1: 100, 70, 72.1, then 3% more each year,
        // except year 6, which is reset to 52.17 before the growth continues.
        for (int i = 1; i <= year; i++) {
            if (i == 1)
                policyAdminCharge = 100.00;
            else if (i == 2)
                policyAdminCharge = 70.00;
            else if (i == 3)
                policyAdminCharge = 72.10000000000001;
            else if (i == 6)
                policyAdminCharge = 52.17;
            else
                policyAdminCharge = policyAdminCharge * 1.03;
        }

        totalCharge = allocationCharge + mortilityCharge + riderCharge + (policyAdminCharge * 12);

        serviceTax = totalCharge * (14.00 / 100.00);
        totalCharge += serviceTax;

        return totalCharge;
    }

    /**
     * Recomputes charges and NAV for every earlier year on each call, so cost grows with the year
     * and each pass reads the mortality rate from the database again.
     */
    private double getFundValue(int year, double nav_Value) {
        int i;
        double amount = 0.0;

        for (i = 1; i <= year; i++) {
            double bPremium = bimData.getBasicPremium();
            double totalCharge = getTotalCharges(i);
            double nav = getNAV_Value(i);

            double netPremium = bPremium - totalCharge;
            double allocationUnits = netPremium / nav;

            amount += allocationUnits;
        }
        return amount * nav_Value;
    }

    /**
     * Zero up to encashmentYear, then the full fund value priced at the given NAV.
     */
    private double getEncashmentValue(int i, double nav_Value) {
        double encashmentValue = 0.0;

        if (i <= encashmentYear) {
            encashmentValue = 0.00;
        } else {
            encashmentValue = getFundValue(i, nav_Value);
        }

        return encashmentValue;
    }

    /**
     * Takes effect at the next loop check in calculateSpecificPlan; the row in progress is still
     * finished.
     */
    @Override
    public void stopCalculating() {
        isStopped = true;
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

}
