/*
 * Computes insurance premiums for the plan held in a PlanModel, combining table factors read
 * through DBAdapter with mode and sum rebates, rider premiums, extras and tax rates from
 * DefaultValues. getTotalPremium builds the first-year figure from getBasicPremium, the rider
 * premiums, the age extra, the PWB rider and the policy duty, while getSubYearPremium builds the
 * subsequent-year figure from the matching second-year methods. The choice of tax rate in the age
 * extra, duty and rider methods depends on the shared yearValue field; getSubYearPremium switches
 * it to 1 and resetPremiumCalc sets it back to 0, so the first-year total should be taken first or
 * the calculator reset in between. Several fields hold the last table factor, the database adapter
 * and cached rider results, using Double.MIN_VALUE as the "not yet computed" marker that the reset
 * methods restore for most of them.
 */
package fenbetec;

import android.content.Context;

import default_values.DefaultValues;

import fenbetec.riders.RiderCIR;
import fenbetec.riders.RiderDAB;
import fenbetec.riders.RiderPWB;
import fenbetec.riders.RiderTermRider;

import util.CustomMath;
import util.DBAdapter;

/**
 * Each instance keeps per-calculation state next to the PlanModel it was given, so one instance
 * serves one plan calculation at a time and needs a reset before it is reused.
 */
public class PremiumCalculator {

    /**
     * Adapter from the most recent DBAdapter.getAdapter call; getPremiumDAB hands this field to
     * RiderDAB without fetching one itself, so it relies on an earlier lookup such as getBPFactor
     * having set it.
     */
    private DBAdapter myAdapter;
    /**
     * Last factor read by getBPFactor or getDAB_Special; both write it, so a failed lookup in
     * either returns the previous value, or Double.MIN_VALUE after a reset.
     */
    private double factor = Double.MIN_VALUE;
    /**
     * Subsequent-year factor, read from the database only while it still holds Double.MIN_VALUE;
     * neither reset method touches it, so it is kept for the life of the instance.
     */
    private double secondfactor = Double.MIN_VALUE;
    /**
     * Sum of the DAB, CIR and term rider premiums from the latest getRiderPremium or
     * getSubYearRiderPremium call; those methods recompute it on each call instead of reading it
     * back.
     */
    private double riderPremium = Double.MIN_VALUE;
    /**
     * Cached PWB rider premium before tax, shared by getPremiumRWB and getPremiumRWBSecond;
     * whichever runs first computes it and the other reuses it, applying only its own tax rate.
     */
    private double riderPWBPremium = Double.MIN_VALUE;
    /**
     * Sum-rebated basic premium times mode years, before tax and before the plan 149 deduction;
     * written by getSumRebate and getSumRebateSecond and read as the PWB base for a group of
     * plans.
     */
    private double PremiumWithoutTax = Double.MIN_VALUE;

    private Context context;
    private DefaultValues defVals;
    private PlanModel planModel;
    private PlanValidator validator;
    /**
     * 0 selects the first-year tax rate getServiceTax()[0]; any other value selects
     * getServiceTax()[1] in the age extra, policy duty and rider methods.
     */
    int yearValue = 0;


    public PremiumCalculator(Context c, DefaultValues defVals, PlanModel planModel, PlanValidator validator) {
        // Starts with the cache markers in place so the first lookups go to the database.
        resetPremiumCalculator();
        context = c;
        this.defVals = defVals;
        this.planModel = planModel;
        this.validator = validator;
    }

    /**
     * This function returns the given premium (or factor) with the modal rebate
     * of the given mode applied
     *
     * @param mode
     * @param premium
     * @return double
     */
    public double getModeRebate(String mode, double premium) {
        // rebate is a fraction added on top of the premium; a mode that matches none of the
        // branches leaves it at 0 and the premium comes back unchanged.
        double rebate = 0.0;
        if (mode.equalsIgnoreCase("Yearly")) {
            // Yearly takes index 0 of the default mode rebate array for every plan.
            rebate = defVals.getModeRebate()[0];
        } else if (mode.equalsIgnoreCase("Half Yearly")) {
            // Half yearly uses fixed fractions for a few plans and index 1 of the defaults for all
            // others.
            if (planModel.getPlanNo().equalsIgnoreCase("822") || planModel.getPlanNo().equals("823") || planModel.getPlanNo().equalsIgnoreCase("905")
                    || planModel.getPlanNo().equals("853")
            )
                rebate = 0.02;
            else if (planModel.getPlanNo().equals("861"))
                rebate = 0.015;
            else
                rebate = defVals.getModeRebate()[1];
        } else if (mode.equalsIgnoreCase("Quarterly")) {
            // Quarterly has no default entry: plans other than 853 and 861 get no rebate at all.
            if (planModel.getPlanNo().equals("853"))
                rebate = 0.03;
            else if (planModel.getPlanNo().equals("861"))
                rebate = 0.025;
            else
                rebate = 0;
        } else if (mode.equalsIgnoreCase("Monthly")) {
            // Monthly falls back to index 3 of the defaults for plans other than 853 and 861.
            if (planModel.getPlanNo().equals("853"))
                rebate = 0.035;
            else if (planModel.getPlanNo().equals("861"))
                rebate = 0.03;
            else
                rebate = defVals.getModeRebate()[3];
        } else if (mode.equalsIgnoreCase("Monthly (ECS)")) {
            // no rebate for monthly ECS
            rebate = 0;
        } else if (mode.equalsIgnoreCase("SSS")) {
            rebate = 0;
        } else if (mode.equalsIgnoreCase("Single")) {
            rebate = 0;
        }

        // Example: premium 1000 with rebate 0.02 gives 1000 + 20 = 1020; a negative entry in the
        // defaults lowers the premium the same way.
        return (premium + (rebate * premium));
    }

    /**
     * This function applies the sum assured rebate (and for plan 149 the high sum
     * assured deduction) to the given premium and adds first year tax
     *
     * @param premium
     * @return int
     */
    public int getSumRebate(int premium) {
        long sumassured = planModel.getSumAssured();
        int term = planModel.getTerm();
        double rebatedPremium;
        // For plans 175, 816 and 916 the rebate scales with the premium (premium × sum rebate ×
        // 10); for the rest it scales with the sum assured. Example: premium 5000, sum assured
        // 100000, sum rebate 0.002 gives 5000 − 200 = 4800, then times the mode years.
        if (planModel.getPlanNo().equalsIgnoreCase("175") || planModel.getPlanNo().equalsIgnoreCase("816") || planModel.getPlanNo().equalsIgnoreCase("916")) {
            rebatedPremium = (premium -
                    (premium * defVals.getSumRebate() * 10)) * planModel.getModeYears();
        } else {
            rebatedPremium = (premium -
                    (sumassured * defVals.getSumRebate())) * planModel.getModeYears();
        }
        // Stored before the plan 149 deduction and before tax, for use as the PWB rider base in
        // getPremiumRWB.
        PremiumWithoutTax = rebatedPremium;

        if (planModel.getPlanNo().equalsIgnoreCase("149")) {
            if ((sumassured + 0) > 500000) {
                // Only the part of the sum assured above 500000 counts, in whole thousands; the
                // integer division drops any remainder.
                long sumdiff = (sumassured - 500000L) / 1000L;
                double deduction = 0;
                // The rate per thousand falls as the term grows, and terms below 5 leave the
                // deduction at 0. Example: sum assured 700000, term 12 gives sumdiff 200 and
                // deduction 200 × 1.50 = 300 per mode year.
                if (term >= 5 && term <= 9)
                    deduction = sumdiff * 2.25;
                else if (term >= 10 && term <= 14)
                    deduction = sumdiff * 1.50;
                else if (term >= 15 && term <= 19)
                    deduction = sumdiff * 1.25;
                else if (term >= 20 && term <= 24)
                    deduction = sumdiff * 1.15;
                else if (term >= 25)
                    deduction = sumdiff * 1;
                // The int cast truncates toward zero, so any fraction left after the deduction is
                // dropped.
                rebatedPremium = (int) (rebatedPremium - (deduction * planModel.getModeYears()));
            }
        }

        // In Single mode the result goes through addServiceTax, so the returned basic premium also
        // contains the rider and PWB premiums and the single-premium plan adjustments.
        if (planModel.getMode().equalsIgnoreCase("SINGLE")) {
            return addServiceTax(rebatedPremium);
        }
        // Other modes add the first-year tax rate and round to the nearest whole number.
        return (int) Math.round(rebatedPremium + (defVals.getServiceTax()[0] * rebatedPremium));
    }

    /**
     * This function applies the sum assured rebate (and for plan 149 the high sum
     * assured deduction) to the given premium and adds subsequent year tax
     *
     * @param premium
     * @return int
     */
    public int getSumRebateSecond(int premium) {
        // Repeats getSumRebate step for step, so it also overwrites PremiumWithoutTax; after it
        // runs, that field holds the value built from the subsequent-year premium passed in.
        long sumassured = planModel.getSumAssured();
        int term = planModel.getTerm();
        double rebatedPremium;
        if (planModel.getPlanNo().equalsIgnoreCase("175") || planModel.getPlanNo().equalsIgnoreCase("816") || planModel.getPlanNo().equalsIgnoreCase("916")) {
            rebatedPremium = (premium -
                    (premium * defVals.getSumRebate() * 10)) * planModel.getModeYears();
        } else {
            rebatedPremium = (premium -
                    (sumassured * defVals.getSumRebate())) * planModel.getModeYears();
        }
        PremiumWithoutTax = rebatedPremium;

        if (planModel.getPlanNo().equalsIgnoreCase("149")) {
            if ((sumassured + 0) > 500000) {
                long sumdiff = (sumassured - 500000L) / 1000L;
                double deduction = 0;
                if (term >= 5 && term <= 9)
                    deduction = sumdiff * 2.25;
                else if (term >= 10 && term <= 14)
                    deduction = sumdiff * 1.50;
                else if (term >= 15 && term <= 19)
                    deduction = sumdiff * 1.25;
                else if (term >= 20 && term <= 24)
                    deduction = sumdiff * 1.15;
                else if (term >= 25)
                    deduction = sumdiff * 1;
                rebatedPremium = (int) (rebatedPremium - (deduction * planModel.getModeYears()));
            }
        }

        if (planModel.getMode().equalsIgnoreCase("SINGLE")) {
            return addServiceTax(rebatedPremium);
        }
        // Subsequent-year tax rate, index 1, is the only difference from getSumRebate outside
        // Single mode.
        return (int) Math.round(rebatedPremium + (defVals.getServiceTax()[1] * rebatedPremium));
    }

    /**
     * This function applies the sum assured rebate to the given premium
     * without adding tax
     *
     * @param premium
     * @return double
     */
    private double getSumRebateWithoutTax(int premium) {
        long sumassured = planModel.getSumAssured();
        double rebate = 0.0;
        // Uses contains, so any plan string holding 816 or 916 takes the premium-proportional
        // rebate; unlike getSumRebate, plan 175 is not in this group.
        if (planModel.getPlanNo().contains("816") || planModel.getPlanNo().contains("916")) {
            rebate = premium * defVals.getSumRebate() * 10;
        } else {
            rebate = sumassured * defVals.getSumRebate();
        }
        // Scaled by mode years only; no tax, rounding or plan 149 deduction is applied here.
        return (premium - rebate) * planModel.getModeYears();
    }

    /**
     * This function returns factor of basic plan with mode rebate applied
     * @param planNo
     * @param age
     * @param term
     * @param ppt
     * @param mode
     * @param sbIndex
     * @return double
     */
    public double getBPFactor(String planNo, String age, String term, String ppt, String mode, String sbIndex) {
        try {
            // The adapter is fetched for the plan's database on every call and kept in myAdapter,
            // where the DAB rider later picks it up.
            myAdapter = DBAdapter.getAdapter(context, planModel.getDbPath());
            // Plans 905 and 855 have their own readers that take the whole PlanModel; all other
            // plans are looked up by age, term, ppt, table name and sbIndex.
            if (planNo.equalsIgnoreCase("905")) {

                factor = myAdapter.read905FactorFromDB(planModel);
            } else if (planNo.equalsIgnoreCase("855")) {
                factor = myAdapter.read855FactorFromDB(planModel);
            } else {
                factor = myAdapter.getBasicPremiumFactor(
                        planNo, age, term, ppt, planModel.getBPTableName(),
                        sbIndex);
            }
        } catch (Exception e) {
            // On failure the shared factor keeps its earlier value, which still gets the mode
            // rebate and is returned.
            e.printStackTrace();
        }

        // The mode rebate is applied to the factor per thousand, before any multiplication by the
        // sum assured.
        return getModeRebate(mode, factor);
    }


    /**
     * This function returns factor of basic plan without mode rebate
     * @param planNo
     * @param age
     * @param term
     * @param ppt
     * @param mode
     * @param sbIndex
     * @return double
     */

    public double getBPFactorOnly(String planNo, String age, String term, String ppt, String mode, String sbIndex) {
        // Local variable, so the shared factor field is left as it is; returns 0.0 when the lookup
        // fails, and has none of the plan 905/855 special readers.
        double factor = 0.0;
        try {
            myAdapter = DBAdapter.getAdapter(context, planModel.getDbPath());
            factor = myAdapter.getBasicPremiumFactor(planNo, age, term, ppt,
                    planModel.getBPTableName(), sbIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return factor;
    }

    /**
     * This function returns the subsequent year factor of basic plan with mode rebate applied
     *
     * @param planNo
     * @param age
     * @param term
     * @param ppt
     * @param mode
     * @return double
     */
    public double getSecondBPFactor(String planNo, String age, String term, String ppt, String mode, String sbIndex) {
        // Later calls reuse the stored value even when the arguments differ, since nothing shown
        // restores this field to the marker.
        if (secondfactor == Double.MIN_VALUE) {
            try {
                myAdapter = DBAdapter.getAdapter(context, planModel.getDbPath());
                secondfactor = myAdapter.getSecondPremiumFactor(planNo, age, term, ppt,
                        planModel.getBPTableName(), sbIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The mode rebate is applied on each call, so the same stored factor can serve different
        // modes.
        return getModeRebate(mode, secondfactor);
    }

    /**
     * This function returns basic premium for given plan
     *
     * @return int
     */
    public int getBasicPremium() {
        String age = String.valueOf(planModel.getAge());
        String term = String.valueOf(planModel.getTerm());
        String ppt = String.valueOf(planModel.getPpt());
        String mode = planModel.getMode();
        String planNo = planModel.getPlanNo();
        String sbIndex = planModel.getSbIndex();
        // Plan 8 looks up its factor with term 0 regardless of the model's term.
        if (planNo.equals("8")) {
            term = "0";
        }
        int premium = 0;
        // Below the minimum sum assured no factor is read and 0 is returned.
        if (planModel.getSumAssured() >= defVals.getSumAssuredMin()) {
            if (planNo.equalsIgnoreCase("855")) {
                double factor = getBPFactor(planNo, age, term, ppt, mode, sbIndex);
                // Plan 855 takes the sum rebate off the factor itself. Example: factor 50, sum
                // rebate 0.001 gives 50 − 0.5 = 49.5; half yearly then adds 2% for 50.49, and a
                // sum assured of 200000 gives round(50.49 × 200) = 10098 before mode years.
                double sumfactor = factor * defVals.getSumRebate() * 10;

                factor = (factor - sumfactor);
                // This 2% comes on top of the half-yearly mode rebate already applied inside
                // getBPFactor.
                if (mode.equalsIgnoreCase("half yearly"))
                    factor = factor + (2.0 * factor / 100.0);
                premium = (int) Math.round(factor * planModel.getSumAssured() / 1000.0);
                premium = (int) Math.round(premium * planModel.getModeYears());
                // Single mode goes through addServiceTax, which also adds the rider and PWB
                // premiums; other modes get first-year tax only.
                if (planModel.getMode().equalsIgnoreCase("SINGLE")) {
                    premium = addServiceTax(premium);
                } else {
                    premium = (int) Math.round(premium +
                            (premium * defVals.getServiceTax()[0]));
                }

            } else {
                double factor = getBPFactor(planNo, age, term, ppt, mode, sbIndex);
                // The factor × thousands product is truncated to int, not rounded, before
                // getSumRebate applies the rebate, mode years and tax and records
                // PremiumWithoutTax. Example: factor 45.6 and sum assured 250000 give 11400.
                premium = getSumRebate((int) (factor
                        * planModel.getSumAssured() / 1000.0f));
            }
        } else {
            premium = 0;
        }

        return premium;
    }


    /**
     * This function returns the sum assured for the entered premium
     *
     * @return long
     */
    public long calculateReverseSum() {
        long sumAssured = 0L;
        String age = String.valueOf(planModel.getAge());
        String term = String.valueOf(planModel.getTerm());
        String ppt = String.valueOf(planModel.getPpt());
        String mode = planModel.getMode();
        String planNo = planModel.getPlanNo();
        String sbIndex = planModel.getSbIndex();

        // Any non-negative entered amount is converted, including 0; a negative one leaves the
        // result at 0.
        if (planModel.getEntered_sum() >= 0) {

            if (planNo.equalsIgnoreCase("822") || planNo.equalsIgnoreCase("823") || planNo.equalsIgnoreCase("836") || planNo.equalsIgnoreCase("936")) {
                // Inverts premium = factor × sum / 1000 as sum = entered × 1000 / factor, where
                // the factor already carries the mode rebate; the raw sum then goes to the
                // CustomMath rounding helper chosen by plan group. Example: entered 5000 with
                // factor 50 gives 100000 before rounding.
                sumAssured = CustomMath.RoundMe100000((planModel.getEntered_sum() * 1000L) / (getBPFactor(planNo, age, term, ppt, mode, sbIndex)));

            } else if (planNo.equalsIgnoreCase("846") || planNo.equalsIgnoreCase("946")
                    || planNo.equalsIgnoreCase("853")) {

                sumAssured = CustomMath.RoundMe20000((planModel.getEntered_sum() * 1000L) / (getBPFactor(planNo, age, term, ppt, mode, sbIndex)));

            } else if (planNo.equalsIgnoreCase("845") || planNo.equalsIgnoreCase("945")
                    || planNo.equalsIgnoreCase("860") || planNo.equalsIgnoreCase("861")) {

                sumAssured = CustomMath.RoundMe25000((planModel.getEntered_sum() * 1000L) / (getBPFactor(planNo, age, term, ppt, mode, sbIndex)));

            } else if (planNo.equalsIgnoreCase("847") || planNo.equalsIgnoreCase("848") || planNo.equalsIgnoreCase("947")
                    || planNo.equalsIgnoreCase("948")) {

                sumAssured = CustomMath.RoundMe50000((planModel.getEntered_sum() * 1000L) / (getBPFactor(planNo, age, term, ppt, mode, sbIndex)));

            } else {
                sumAssured = CustomMath.RoundMe5000((planModel.getEntered_sum() * 1000L) / (getBPFactor(planNo, age, term, ppt, mode, sbIndex)));
            }
        }
        return sumAssured;
    }

    /**
     * This function returns the subsequent year basic premium for given plan
     *
     * @return double
     */
    public double getSecondPremium() {

        String age = String.valueOf(planModel.getAge());
        String term = String.valueOf(planModel.getTerm());
        String ppt = String.valueOf(planModel.getPpt());
        String mode = planModel.getMode();
        String planNo = planModel.getPlanNo();
        String sbIndex = planModel.getSbIndex();
        // Kept as a double; several branches below return fractional values, unlike
        // getBasicPremium.
        double premium = 0.0f;
        long sumassured = planModel.getSumAssured();
        if (planModel.getSumAssured() >= defVals.getSumAssuredMin()) {
            // Plans 807 and 812 use the first-year factor with mode rebate and no sum rebate,
            // round the premium, then add subsequent-year tax without rounding again.
            if (planModel.getPlanNo().equalsIgnoreCase("807") || planModel.getPlanNo().equalsIgnoreCase("812")) {
                double factor = getBPFactor(planNo, age, term, ppt, mode, sbIndex);
                premium = (int) Math.round(factor * planModel.getSumAssured() / 1000.0);
                premium = premium + (premium * defVals.getServiceTax()[1]);
            } else if (planModel.getPlanNo().equalsIgnoreCase("855")) {
                // Plan 855 reuses the first-year basic premium, so it is taxed at the first-year
                // rate or passed through addServiceTax in Single mode.
                premium = getBasicPremium();
            } else if (planModel.getPlanNo().equalsIgnoreCase("817") || planModel.getPlanNo().equalsIgnoreCase("816") ||
                    planModel.getPlanNo().equalsIgnoreCase("826") || planModel.getPlanNo().equalsIgnoreCase("831") ||
                    planModel.getPlanNo().equalsIgnoreCase("837") || planModel.getPlanNo().equalsIgnoreCase("917") ||
                    planModel.getPlanNo().equalsIgnoreCase("916")) {

                // This group gets the sum rebate and mode years through getSumRebateWithoutTax and
                // no tax at all.
                double factor = getBPFactor(planNo, age, term, ppt, mode, sbIndex);
                int premium1 = (int) Math.round(factor * planModel.getSumAssured() / 1000.0);
                premium = getSumRebateWithoutTax(premium1);

            } else if (planModel.getPlanNo().equalsIgnoreCase("814") || planModel.getPlanNo().equalsIgnoreCase("815") ||
                    planModel.getPlanNo().equalsIgnoreCase("914") || planModel.getPlanNo().equalsIgnoreCase("915")) {

                int basicPremium = (int) Math.round(getBPFactor(planNo, age, term, ppt, mode, sbIndex) * planModel.getSumAssured() / 1000.0);
                // Sum rebate taken from the sum assured inline, then mode years, then
                // subsequent-year tax, with no rounding after the first step.
                premium = basicPremium - (sumassured * defVals.getSumRebate());
                premium = (premium) * planModel.getModeYears();
                premium = premium + (premium * defVals.getServiceTax()[1]);
            } else {

                // Remaining plans use the subsequent-year factor and getSumRebateSecond, which in
                // Single mode also brings in riders via addServiceTax.
                double factor = getSecondBPFactor(planNo, age, term, ppt, mode, sbIndex);
                premium = getSumRebateSecond((int) Math
                        .round(factor * planModel.getSumAssured() / 1000.0));

            }
        } else {
            premium = 0;
        }

        return premium;
    }

    /**
     * This function returns the total premium including riders,
     * with plan specific adjustments for single mode
     *
     * @param premium
     * @return
     */
    public int addServiceTax(double premium) {
        // tax keeps the incoming premium before riders are added; several Single branches below
        // work from it instead of the rider-inclusive figure.
        double tax = premium;
        String mode = planModel.getMode();
        String planNo = planModel.getPlanNo();
        int age = planModel.getAge();
        // Adds rider and PWB premiums and truncates to a whole number; getPremiumRWB may itself
        // call getBasicPremium when its cache is empty.
        premium = (int) (premium + getRiderPremium() + getPremiumRWB());
        int newServiceTax = 0;
        String sum = String.valueOf(planModel.getSumAssured());
        // Default result is the rider-inclusive premium unchanged, for non-Single modes and for
        // Single plans not listed below.
        newServiceTax = (int) premium;
        if (mode.equalsIgnoreCase("Single")) {
            if (planNo.equals("48") || planNo.equals("102")
                    || planNo.equals("159") || planNo.equals("162")
                    || planNo.equals("168") || planNo.equals("169")) {
                // For these plans an insured aged 18 or more pays 0.001 of the sum assured on top;
                // e.g. sum 200000 adds 200.
                if (age >= 18) {
                    newServiceTax = (int) Math.round(premium + (Double.parseDouble(sum) * 0.001));
                }
            } else if (planNo.equalsIgnoreCase("171")) {
                // Between 50000 and 100000 the deduction is 1% of the excess over 50000, taken
                // from a fresh getBasicPremium; above 100000 it is 500 plus 1.5% of the pre-rider
                // excess over 100000 (tax 200000 gives 500 + 1500 = 2000), with riders added back;
                // amounts up to 50000 reach the last branch and return unchanged.
                if (premium > 50000 && premium <= 100000) {
                    newServiceTax = (int) Math.round(getBasicPremium() - ((tax - 50000) * 1 / 100) + getRiderPremium()
                            + getPremiumRWB());

                } else if (premium > 100000) {
                    newServiceTax = (int) Math.round(tax - (500 + (tax - 100000) * 1.5f / 100) + getRiderPremium()
                            + getPremiumRWB());
                } else if (premium <= 100000) {
                    return (int) premium;
                }

            } else if (planNo.equals("190")) {
                double riderPremium = 0.0;
                // A sum assured of 10,000,000 or more has 0.25 per thousand taken off; e.g.
                // 20,000,000 removes 5000.
                if (Double.parseDouble(sum) >= 10000000)
                    riderPremium = Double.parseDouble(sum) / 1000.0f * 0.25f;
                newServiceTax = (int) Math.round(premium - riderPremium);

            } else if (planNo.equals("807") || planNo.equals("809")
                    || planNo.equals("812") || planNo.equals("813")
                    || planNo.equals("816") || planNo.equals("817") || planNo.equals("916")
                    || planNo.equals("917")
                    || planNo.equals("818") || planNo.equals("826")
                    || planNo.equals("831") || planNo.equals("837") ||
                    planNo.equals("846") || planNo.equals("853") || planNo.equals("861") || planNo.equals("863")) {

                // For this group the pre-rider premium is taxed at the first-year rate, so the
                // rider and PWB premiums added above are not part of the result.
                newServiceTax = (int) Math
                        .round(tax + (tax * defVals.getServiceTax()[0]));

            }
            // Only Single mode replaces the rider-inclusive figure.
            premium = newServiceTax;
        }
        return (int) premium;
    }

    /**
     * This function returns age extra premium for the given plan
     *
     * @return int
     * in the table, column names should have name(**Age_extra**)
     */
    public int getAgeExtraPremium() {
        String age = String.valueOf(planModel.getAge());
        String term = String.valueOf(planModel.getTerm());
        String ppt = String.valueOf(planModel.getPpt());
        double ageExFactor = 0.0;
        String planNo = planModel.getPlanNo();
        String mode = planModel.getMode();
        String policyDuty = planModel.getAgeExtra();

        // The extra applies only when the age extra string contains YES, matched case-sensitively.
        if (policyDuty != null && (policyDuty.contains("YES"))) {
            try {
                // Plan 818 has separate age extra rows for single and other modes, keyed 818SP and
                // 818AP.
                if (planNo.contains("818")) {

                    if (mode.contains("Single")) {
                        planNo = "818SP";
                    } else {
                        planNo = "818AP";
                    }
                }

                // These plans look the age extra up with term set to ppt, or ppt set to term, so
                // both key columns carry the same value.
                if (planNo.contains("820") || planNo.contains("920") || planNo.contains("863")) {
                    term = ppt;
                }

                if (planNo.contains("817") || planNo.contains("917")) {
                    ppt = term;
                }

                if (planNo.contains("833") || planNo.contains("933")) {
                    ppt = term;
                }

                myAdapter = DBAdapter.getAdapter(context, planModel.getDbPath());
                ageExFactor = myAdapter.readAgeExBPFactor(planNo, age, term, ppt,
                        "Age_extra");
                // Factors below 1.5 per thousand are raised to 1.5, including a zero read from the
                // table.
                if (ageExFactor < 1.5) {
                    // minimum age extra factor
                    ageExFactor = 1.5;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failed lookup gives a zero factor, so the age extra is 0 even though YES was
                // chosen.
                ageExFactor = 0.0;
            }

            int premium = 0;
            if (planModel.getSumAssured() >= defVals.getSumAssuredMin()) {
                // Example: factor 1.5, sum assured 200000 and one mode year give 1.5 × 200 = 300
                // before tax.
                premium = (int) Math.round((ageExFactor * planModel.getSumAssured() / 1000.0f) * planModel.getModeYears());

                // yearValue picks the first-year or subsequent-year tax rate.
                if (yearValue == 0) {
                    premium = (int) Math.round(premium + (premium * defVals.getServiceTax()[0]));
                } else {
                    premium = (int) Math.round(premium + (premium * defVals.getServiceTax()[1]));
                }
            }
            return premium;
        }
        return 0;
    }

    /**
     * This function returns policy duty premium for the given plan
     *
     * @return int
     */
    public int getPolicyDutyPremium() {
        String policyDuty = planModel.getPolicyDuty();
        long sumAssured = planModel.getSumAssured();
        double modeYear = planModel.getModeYears();
        int premium = 0;

        if (policyDuty != null && (policyDuty.contains("YES"))) {
            try {
                // The duty is 50 per 100000 of sum assured, capped at a sum of 5,000,000: e.g.
                // 2,000,000 with one mode year gives 100,000,000 / 100000 = 1000, and any larger
                // sum gives 2500. The int cast comes before the integer division, so fractions are
                // dropped at both steps.
                if (sumAssured > 5000000L) {
                    // duty is capped at the duty of this sum assured limit
                    premium = (int) ((50 * 5000000L) * modeYear) / 100000;
                } else {
                    premium = (int) ((50 * sumAssured) * modeYear) / 100000;
                }

                // Same tax selection by yearValue as the age extra.
                if (yearValue == 0) {
                    premium = (int) Math.round(premium + (premium * defVals.getServiceTax()[0]));
                } else {
                    premium = (int) Math.round(premium + (premium * defVals.getServiceTax()[1]));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return premium;
    }

    /**
     * Sums the three riders, each already multiplied by mode years and taxed by yearValue; below
     * the minimum sum assured no rider is priced.
     */
    public double getRiderPremium() {
        if (planModel.getSumAssured() >= defVals.getSumAssuredMin()) {
            riderPremium = (getPremiumDAB() + getPremiumCIR() + getPremiumTermRider());

            return riderPremium;
        } else {
            return 0.0;
        }
    }

    /**
     * Same sum as getRiderPremium; the subsequent-year rate comes only from yearValue, which
     * getSubYearPremium sets to 1 before calling it.
     */
    public double getSubYearRiderPremium() {
        if (planModel.getSumAssured() >= defVals.getSumAssuredMin()) {
            riderPremium = (getPremiumDAB() + getPremiumCIR() + getPremiumTermRider());

            return riderPremium;
        } else {
            return 0.0;
        }
    }

    public double getPremiumDAB() {
        double premium = 0.0;


        // The validator decides applicability; a zero DAB sum, term or ppt also yields 0.
        if (validator.isDABApplicable()) {
            long sumDAB = planModel.getSumDAB();

            int term = planModel.getTerm();
            int ppt = planModel.getPpt();

            String planNo = planModel.getPlanNo();
            if (sumDAB > 0 && term > 0 && ppt > 0) {

                // RiderDAB receives the shared myAdapter, as left by the last database lookup.
                RiderDAB rider = new RiderDAB(planModel.getAge(), sumDAB,
                        term, ppt, planModel.getPlanNo(), myAdapter);


                // Plan 89 doubles the standard rider premium; the branches below halve it, scale
                // it, or replace it with a table rate per thousand of the DAB sum via
                // getDAB_Special.
                if (planModel.getPlanNo().equalsIgnoreCase("89")) {
                    premium = rider.getPremium() * 2;
                } else {

                    if (planModel.getPlanNo().equals("833")) {
                        // Plan 833 reads its rate under the key DAB plus the plan number. Example:
                        // rate 1.2 with DAB sum 100000 gives 120.
                        premium = getDAB_Special("DAB" + planNo, String.valueOf(term), String.valueOf(ppt));
                        premium = (sumDAB * premium / 1000.0f);

                    } else if (planModel.getPlanNo().equalsIgnoreCase("807") || planModel.getPlanNo().equalsIgnoreCase("827")
                            || planModel.getPlanNo().equalsIgnoreCase("843") || planModel.getPlanNo().equalsIgnoreCase("844")
                            || planModel.getPlanNo().equalsIgnoreCase("943") || planModel.getPlanNo().equalsIgnoreCase("944")
                    ) {
                        premium = rider.getPremium();
                        premium = premium / 2.0f;
                    } else if (planModel.getPlanNo().equalsIgnoreCase("845") || planModel.getPlanNo().equalsIgnoreCase("945")) {
                        // For these plans the taken rider name chooses between the halved standard
                        // DAB premium and the plan's own table.
                        if (planModel.getTakenDABRider().equalsIgnoreCase("DAB")) {
                            premium = rider.getPremium();
                            premium = premium / 2.0f;
                        } else {
                            // The table term is the years left to age 70; e.g. age 40 looks up
                            // term 30.
                            premium = getDAB_Special("ADDB_845", String.valueOf(70 - planModel.getAge()), String.valueOf(ppt));
                            premium = (sumDAB * premium / 1000.0f);
                        }
                    } else if (planModel.getPlanNo().equalsIgnoreCase("847") || planModel.getPlanNo().equalsIgnoreCase("848") ||
                            planModel.getPlanNo().equalsIgnoreCase("947") || planModel.getPlanNo().equalsIgnoreCase("948")) {

                        if (planModel.getTakenDABRider().equalsIgnoreCase("DAB")) {
                            premium = rider.getPremium();
                            premium = premium / 2.0f;
                        } else {
                            premium = getDAB_Special("ADDB_847", String.valueOf(term), String.valueOf(ppt));
                            premium = (sumDAB * premium / 1000.0f);
                        }
                    } else if (planModel.getPlanNo().equalsIgnoreCase("860")) {
                        if (planModel.getTakenDABRider().equalsIgnoreCase("DAB")) {
                            premium = rider.getPremium();
                            premium = premium / 2.0f;
                        } else {
                            premium = getDAB_Special("ADDB_860", String.valueOf(term), String.valueOf(ppt));
                            premium = (sumDAB * premium / 1000.0f);
                        }
                    } else if (planNo.equals("853")) {
                        // Full term for the Single Premium Option or for ages up to 60; otherwise
                        // the years left to age 70.
                        if (planModel.getPolicyOption().equalsIgnoreCase("Single Premium Option") || (planModel.getAge()) <= 60) {
                            premium = getDAB_Special("DAB_853", String.valueOf(term), String.valueOf(ppt));
                            premium = (sumDAB * premium / 1000.0f);
                        } else {
                            premium = getDAB_Special("DAB_853", String.valueOf(70 - planModel.getAge()), String.valueOf(ppt));
                            premium = (sumDAB * premium / 1000.0f);
                        }
                    } else if (planNo.equals("861")) {
                        premium = getDAB_Special("ADDB_861", String.valueOf(term), String.valueOf(ppt));
                        premium = (sumDAB * premium / 1000.0f);
                    } else if (planNo.equals("916")) {
                        premium = getDAB_Special("ADDB_916", String.valueOf(term), String.valueOf(ppt));
                        premium = (sumDAB * premium / 1000.0f);
                    } else if (planNo.equals("917")) {
                        // The term is capped at the years left to age 70; e.g. age 45 with term 30
                        // looks up term 25.
                        int yearsTo70 = 70 - planModel.getAge();
                        if (term > yearsTo70) {
                            term = yearsTo70;
                        }
                        premium = getDAB_Special("DAB917", String.valueOf(term), String.valueOf(ppt));
                        premium = (sumDAB * premium / 1000.0f);
                    } else if (planNo.equals("933")) {

                        if (planModel.getTakenDABRider().equalsIgnoreCase("DAB")) {
                            premium = rider.getPremium();
                            premium = premium / 2.0f;
                        } else {
                            // Plan 933's other option reads the table stored under key DAB833.
                            premium = getDAB_Special("DAB833", String.valueOf(term), String.valueOf(ppt));
                            premium = (sumDAB * premium / 1000.0f);
                        }
                    } else if (planNo.equals("914") || planNo.equals("915") || planNo.equals("951")) {
                        // Both options use the standard rider premium; only the DAB option halves
                        // it.
                        if (planModel.getTakenDABRider().equalsIgnoreCase("DAB")) {
                            premium = rider.getPremium();
                            premium = premium / 2.0f;
                        } else {
                            premium = rider.getPremium();
                        }
                    } else if (planNo.equals("836") || planNo.equals("936")) {
                        if (planModel.getTakenDABRider().equalsIgnoreCase("DAB")) {
                            premium = rider.getPremium();
                            premium = premium / 2.0f;
                        } else {
                            // Here the table value multiplies the standard rider premium rather
                            // than the DAB sum per thousand, and the rider term is limited as
                            // shown below.
                            int term1 = 0;

                            // rider term is limited to age 70
                            if (term <= (70 - planModel.getAge())) {
                                term1 = term;
                            } else {
                                term1 = 70 - planModel.getAge();
                            }

                            premium = getDAB_Special("ADDB_936", String.valueOf(term1), String.valueOf(ppt));
                            premium = (premium * rider.getPremium());
                        }
                    } else if (planNo.equals("830")) {
                        // The multiplier depends on term and ppt; terms other than 12, 16 and 21
                        // leave the premium at 0.
                        if (term == 12) {
                            if (ppt == 8)
                                premium = rider.getPremium() * 1.40;
                            else
                                premium = rider.getPremium() * 1.25;
                        } else if (term == 16) {
                            if (ppt == 8)
                                premium = rider.getPremium() * 1.65;
                            else
                                premium = rider.getPremium() * 1.50;
                        } else if (term == 21) {
                            if (ppt == 8)
                                premium = rider.getPremium() * 1.95;
                            else
                                premium = rider.getPremium() * 1.80;
                        }
                    } else if (planNo.equals("863")) {
                        if (planModel.getTakenDABRider().equalsIgnoreCase("DAB")) {
                            premium = rider.getPremium();
                            premium = premium / 2.0f;
                        } else {
                            // Only three term and ppt pairs have a multiplier; any other pair
                            // leaves the premium at 0.
                            if (term == 20 && ppt == 10) {
                                premium = rider.getPremium() * 1.60;
                            } else if (term == 30 && ppt == 15) {
                                premium = rider.getPremium() * 1.45;
                            } else if (term == 40 && ppt == 20) {
                                premium = rider.getPremium() * 1.35;
                            }
                        }

                    } else if (planNo.equals("920")) {

                        if (planModel.getTakenDABRider().equalsIgnoreCase("DAB")) {
                            premium = rider.getPremium();
                            premium = premium / 2.0f;
                        } else {

                            premium = rider.getPremium() * 1.20;

                        }
                    } else if (planNo.equals("921")) {
                        if (planModel.getTakenDABRider().equalsIgnoreCase("DAB")) {
                            premium = rider.getPremium();
                            premium = premium / 2.0f;
                        } else {
                            premium = rider.getPremium() * 1.15;
                        }
                    } else if (planModel.getPlanNo().equalsIgnoreCase("855")) {
                        premium = rider.getPremium();
                        premium = premium / 2.0f;
                    } else if (planModel.getPlanNo().equalsIgnoreCase("846")) {
                        // Plan 846 multiplies the standard rider premium by 9.1.
                        premium = rider.getPremium() * 9.1;
                    } else if (planNo.equals("841")) {
                        // Terms 16 and 20 get 1.40 times the standard premium, all other terms
                        // 1.35.
                        if (term == 16 || term == 20) {
                            premium = rider.getPremium() * 1.40;
                        } else {
                            premium = rider.getPremium() * 1.35;
                        }
                    } else {
                        premium = rider.getPremium();
                    }


                }
            } else {
                premium = 0.0;
            }
        } else {
            premium = 0.0;
        }

        // Every branch, including the zero ones, is scaled by mode years and taxed at the rate
        // yearValue selects.
        premium = premium * planModel.getModeYears();
        premium = premium + (premium * (yearValue == 0 ? defVals.getServiceTax()[0] : defVals.getServiceTax()[1]));
        return premium;
    }

    /**
     * Writes the shared factor field, so it replaces the basic plan factor last read by
     * getBPFactor; when the lookup fails the previous factor is returned.
     */
    public double getDAB_Special(String element, String term, String ppt) {
        try {
            myAdapter = DBAdapter.getAdapter(context, planModel.getDbPath());
            factor = myAdapter.getDAB_special(element, term, ppt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return factor;
    }

    public double getPremiumCIR() {
        double premium = 0.0;
        boolean isApplicable = validator.isCIRApplicable();
        if (isApplicable) {
            long sumCIR = planModel.getSumCIR();
            int term = planModel.getTerm();
            int ppt = planModel.getPpt();
            int age = planModel.getAge();
            String mode = planModel.getMode();
            if (sumCIR > 0 && term > 0 && ppt > 0) {
                String path = planModel.getDbPath();

                RiderCIR rider = new RiderCIR(context, age, term, ppt, sumCIR,
                        mode, path, defVals, planModel.getCIRTableName(), planModel);
                premium = rider.getPremium();

                // Records on the plan model whether a positive CIR premium came out.
                planModel.setCIR(premium > 0.0);
            }

        }

        // Mode years and the yearValue tax rate apply here, also when the rider was not applicable
        // and the premium is 0.
        premium = premium * planModel.getModeYears();
        premium = premium + (premium * (yearValue == 0 ? defVals.getServiceTax()[0] : defVals.getServiceTax()[1]));
        return premium;

    }

    public double getPremiumTermRider() {
        double premium = 0.0;

        int term = planModel.getTerm();
        int ppt = planModel.getPpt();
        int age = planModel.getAge();
        String mode = planModel.getMode();
        String planNo = planModel.getPlanNo();
        boolean isApplicable = validator.isTRApplicable();

        if (isApplicable) {
            long sumTR = planModel.getSumTR();
            if (sumTR > 0 && term > 0 && ppt > 0) {

                String path = planModel.getDbPath();

                RiderTermRider rider = new RiderTermRider(context, defVals,
                        planModel, age, sumTR,
                        term, ppt, path, planModel.getTRTableName());
                // Plan 171 prices the term rider with getPremium1 instead of getPremium.
                if (planNo.equals("171")) {
                    premium = rider.getPremium1();
                } else {
                    premium = rider.getPremium();
                }

            }
        } else {

            // Plan 165 gets a term rider even when the validator reports it not applicable, as
            // long as sum, term and ppt are positive.
            if (planModel.getPlanNo().equals("165")) {
                long sumTR = planModel.getSumTR();
                if (sumTR > 0 && term > 0 && ppt > 0) {

                    String path = planModel.getDbPath();

                    RiderTermRider rider = new RiderTermRider(context, defVals,
                            planModel, age, sumTR,
                            term, ppt, path, planModel.getTRTableName());
                    premium = rider.getPremium();
                }
            }

        }

        // Mode years and the yearValue tax rate apply as for the other riders.
        premium = premium * planModel.getModeYears();

        premium = premium + (premium * (yearValue == 0 ? defVals.getServiceTax()[0] : defVals.getServiceTax()[1]));
        return premium;

    }

    public double getPremiumRWB() {
        double premium = 0.0;
        if (planModel.isChkPWBSelected()) {
            premium = riderPWBPremium;
            // Computed only while the cache holds the marker; otherwise the cached pre-tax value
            // is reused.
            if (riderPWBPremium == Double.MIN_VALUE) {
                int term = planModel.getTerm();
                int ppt = planModel.getPpt();
                int parentAge = 0;
                // For these plans the PWB rider is priced on the parent's age instead of the
                // insured's.
                if (planModel.getPlanNo().equals("178") || planModel.getPlanNo().equals("845") || planModel.getPlanNo().equals("832") ||
                        planModel.getPlanNo().equals("834") || planModel.getPlanNo().equals("848") || planModel.getPlanNo().equals("914") ||
                        planModel.getPlanNo().equals("932") || planModel.getPlanNo().equals("934") || planModel.getPlanNo().equals("936") ||
                        planModel.getPlanNo().equals("945") || planModel.getPlanNo().equals("947") || planModel.getPlanNo().equals("948") ||
                        planModel.getPlanNo().equals("860"))
                    parentAge = planModel.getParentAge();
                else
                    parentAge = planModel.getAge();

                // Calling getBasicPremium here also runs getSumRebate for plans other than 855,
                // which refreshes PremiumWithoutTax before it is read below.
                double basicPremium = getBasicPremium();
                double totalRiderPremium = getRiderPremium();
                int bpWithoutTax = 0;
                // For these plans the base is the untaxed sum-rebated basic premium; for the rest
                // it is the taxed basic premium plus the taxed riders, truncated to int.
                if (planModel.getPlanNo().equals("832") || planModel.getPlanNo().equals("834") || planModel.getPlanNo().equals("848") || planModel.getPlanNo().equals("914") ||
                        planModel.getPlanNo().equals("932") || planModel.getPlanNo().equals("934") || planModel.getPlanNo().equals("936") ||
                        planModel.getPlanNo().equals("945") || planModel.getPlanNo().equals("947") || planModel.getPlanNo().equals("948") ||
                        planModel.getPlanNo().equals("860"))
                    bpWithoutTax = (int) PremiumWithoutTax;
                else
                    bpWithoutTax = (int) (basicPremium + totalRiderPremium);


                String path = planModel.getDbPath();
                RiderPWB rider = new RiderPWB(context, parentAge, term, ppt, bpWithoutTax, path, planModel, 2);
                premium = rider.getPremium();
                // Cached before tax so getPremiumRWBSecond can reuse it with its own rate.
                riderPWBPremium = premium;
            }

        }
        // Always the first-year tax rate, whatever yearValue holds.
        premium = premium + (premium * defVals.getServiceTax()[0]);
        return premium;

    }


    /**
     * Same pricing as getPremiumRWB and the same cache, so after a first-year call the rider is
     * not priced again; only the subsequent-year tax differs.
     */
    public double getPremiumRWBSecond() {
        double premium = 0.0;
        if (planModel.isChkPWBSelected()) {
            premium = riderPWBPremium;
            if (riderPWBPremium == Double.MIN_VALUE) {
                int term = planModel.getTerm();
                int ppt = planModel.getPpt();
                int parentAge = 0;
                if (planModel.getPlanNo().equals("178") || planModel.getPlanNo().equals("845") || planModel.getPlanNo().equals("832") ||
                        planModel.getPlanNo().equals("834") || planModel.getPlanNo().equals("848") || planModel.getPlanNo().equals("914") ||
                        planModel.getPlanNo().equals("932") || planModel.getPlanNo().equals("934") || planModel.getPlanNo().equals("936") ||
                        planModel.getPlanNo().equals("945") || planModel.getPlanNo().equals("947") || planModel.getPlanNo().equals("948") ||
                        planModel.getPlanNo().equals("860"))
                    parentAge = planModel.getParentAge();
                else
                    parentAge = planModel.getAge();

                double basicPremium = getBasicPremium();
                double totalRiderPremium = getRiderPremium();
                int bpWithoutTax = 0;
                if (planModel.getPlanNo().equals("832") || planModel.getPlanNo().equals("834") || planModel.getPlanNo().equals("848") || planModel.getPlanNo().equals("914") ||
                        planModel.getPlanNo().equals("932") || planModel.getPlanNo().equals("934") || planModel.getPlanNo().equals("936") ||
                        planModel.getPlanNo().equals("945") || planModel.getPlanNo().equals("947") || planModel.getPlanNo().equals("948") ||
                        planModel.getPlanNo().equals("860"))
                    bpWithoutTax = (int) PremiumWithoutTax;
                else
                    bpWithoutTax = (int) (basicPremium + totalRiderPremium);

                String path = planModel.getDbPath();
                RiderPWB rider = new RiderPWB(context, parentAge, term, ppt, bpWithoutTax, path, planModel, 2);
                premium = rider.getPremium();
                riderPWBPremium = premium;
            }

        }
        // Always the subsequent-year tax rate, whatever yearValue holds.
        premium = premium + (premium * defVals.getServiceTax()[1]);
        return premium;

    }

    public int getSubYearPremium() {
        // Set first so the rider, age extra and duty methods below use the subsequent-year rate;
        // it stays 1 afterwards, so a later getTotalPremium also uses that rate until
        // resetPremiumCalc runs.
        yearValue = 1;
        double sub_year_premium = 0.0;
        // Terms are evaluated left to right, so getSecondPremium runs before the riders and may
        // fill myAdapter and PremiumWithoutTax that they read.
        sub_year_premium = (getSecondPremium() + getSubYearRiderPremium() + getAgeExtraPremium() + getPremiumRWBSecond() + getPolicyDutyPremium());
        return (int) Math.round(sub_year_premium);
    }

    public int getTotalPremium() {
        int totalPremium = 0;
        // Expects yearValue 0; in Single mode getBasicPremium's value comes from addServiceTax,
        // which already folds in getRiderPremium and getPremiumRWB, and the terms are summed
        // before one final rounding.
        totalPremium = (int) Math.round(getBasicPremium() + getRiderPremium()
                + getAgeExtraPremium() + getPremiumRWB() + getPolicyDutyPremium());
        return totalPremium;

    }

    /**
     * Restores the cache markers but leaves yearValue, secondfactor and PremiumWithoutTax as they
     * are.
     */
    public void resetPremiumCalculator() {
        factor = Double.MIN_VALUE;
        riderPremium = Double.MIN_VALUE;
        riderPWBPremium = Double.MIN_VALUE;
    }

    public void resetPremiumCalc() {
        // Unlike resetPremiumCalculator it also returns to first-year tax, so the next
        // getTotalPremium is taxed at index 0.
        yearValue = 0;
        factor = Double.MIN_VALUE;
        riderPremium = Double.MIN_VALUE;
        riderPWBPremium = Double.MIN_VALUE;
    }
}
