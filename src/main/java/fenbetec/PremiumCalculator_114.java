/*
 * Prices a policy by adding three premiums taken from a shared plan model: a basic premium, a
 * rider premium and a premium waiver premium. The basic premium comes from a table factor per
 * thousand of sum assured, adjusted by mode and by sum-assured rebates. The rider premium is the
 * sum of the DAB, CIR and term rider premiums. The waiver premium is priced on basic plus rider
 * premium. Results are cached in fields until resetPremiumCalculator runs. The CIR step sets a
 * flag on the plan model that the waiver step then reads, so rider premium must be computed before
 * the waiver premium.
 */
package fenbetec;

import android.content.Context;

import default_values.DefaultValues;

import fenbetec.riders.RiderCIR;
import fenbetec.riders.RiderDAB;
import fenbetec.riders.RiderPWB;
import fenbetec.riders.RiderTermRider;

import util.DBAdapter;

public class PremiumCalculator_114
{
    private Context context;
    private DefaultValues defVals;
    private PlanModel planModel;
    private PlanValidator validator;
    private DBAdapter myAdapter;
    /**
     * Double.MIN_VALUE marks a value as not yet computed; each getter checks for it before doing a
     * lookup and stores its result afterwards.
     */
    private double factor = Double.MIN_VALUE, riderPremium = Double.MIN_VALUE, riderPWBPremium = Double.MIN_VALUE;

    /**
     * Clears all cached values first, so the first getter calls on a new instance always go to the
     * database.
     */
    public PremiumCalculator_114(Context context, DefaultValues defVals, PlanModel planModel, PlanValidator validator) {
        resetPremiumCalculator();
        this.context = context;
        this.defVals = defVals;
        this.planModel = planModel;
        this.validator = validator;
    }

    /**
     * The order of evaluation matters: getRiderPremium runs getPremiumCIR, which sets the plan
     * model's CIR flag that getPremiumRWB checks. The cast to int drops the fractional part of the
     * waiver premium.
     */
    public int getTotalPremium() {
        return (int) (getBasicPremium() + getRiderPremium() + getPremiumRWB());
    }

    public double getBPFactor(String age, String dAge, String term, String mode) {
        // The table factor is looked up once and cached, but the mode rebate is applied on every
        // call. If the lookup throws, the sentinel value is passed on unchanged.
        if (factor == Double.MIN_VALUE) {
            try {
                // The adapter is kept in a field because getPremiumDAB passes it to RiderDAB, so a
                // basic-premium lookup must have run before DAB is priced.
                myAdapter = DBAdapter.getAdapter(context, planModel.getDbPath());
                double tempFactor = myAdapter.getBasicPremiumFactor_114(age, dAge, term, planModel.getBPTableName());
                factor = tempFactor;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return getModeRebate(mode, factor);
    }

    public int getBasicPremium() {
        String age = Integer.toString(planModel.getAge());
        String dAge = Integer.toString(planModel.getdAge());
        String term = Integer.toString(planModel.getTerm());
        String mode = planModel.getMode();

        // Example: a factor of 45.2 on a sum assured of 200000 gives round(45.2 × 200000 / 1000) =
        // 9040 before the sum rebate. Any sum below the minimum gives 0.
        if (planModel.getSumAssured() >= defVals.getSumAssuredMin())
            return getSumRebate((int) Math.round(getBPFactor(age, dAge, term, mode) * planModel.getSumAssured() / 1000));
        else
            return 0;
    }

    /**
     * Yearly, Half Yearly and Monthly use entries 0, 1 and 3 of the mode rebate array. Every other
     * mode, and any unknown mode, returns the factor unchanged. Example: a factor of 50 with an
     * entry of -0.02 gives 49.
     */
    public double getModeRebate(String strMode, double factor) {
        double premium = 0;
        if (strMode.equalsIgnoreCase("Yearly"))
            premium = factor + factor * defVals.getModeRebate()[0];
        else if (strMode.equalsIgnoreCase("Half Yearly"))
            premium = factor + factor * defVals.getModeRebate()[1];
        else if (strMode.equalsIgnoreCase("Quarterly")) {
            premium = factor;
        } else if (strMode.equalsIgnoreCase("Monthly"))
            premium = factor + factor * defVals.getModeRebate()[3];
        else if (strMode.equalsIgnoreCase("Monthly (ECS)"))
            premium = factor;
        else if (strMode.equalsIgnoreCase("SSS"))
            premium = factor;
        else if (strMode.equalsIgnoreCase("Single"))
            premium = factor;
        else
            premium = factor;

        return premium;
    }

    public int getSumRebate(int premium) {
        long sumAssured = planModel.getSumAssured();
        double spRebate = 0;

        // Rebate bands: 100005 and above, and 50000 to 100000, use the rate times the sum assured.
        // 100001 to 100004, and anything below 50000, get no rebate.
        if (sumAssured >= 100005)
            spRebate = sumAssured * defVals.getSumRebate();
        else if (sumAssured >= 100001 && sumAssured <= 100004)
            spRebate = 0.0;
        else if (sumAssured <= 100000 && sumAssured >= 50000)
            spRebate = sumAssured * defVals.getSumRebate();
        // For example, premium 9040, sum 200000, rate 0.002 and 1 mode year give (9040 - 400) * 1 =
        // 8640.
        return (int) Math.round((premium - spRebate) * planModel.getModeYears());
    }

    public int getRiderPremium() {
        if (planModel.getSumAssured() >= defVals.getSumAssuredMin()) {
            // Caching also means the CIR flag is set only on the first computation after a reset.
            if (riderPremium == Double.MIN_VALUE) {
                riderPremium = getPremiumDAB() + getPremiumCIR() + getPremiumTermRider();
            }
            return (int) Math.round(riderPremium);
        } else
            return 0;
    }

    public double getPremiumDAB() {
        double premium = 0;

        if (validator.isDABApplicable()) {
            long sumDAB = planModel.getSumDAB();
            int term = planModel.getTerm();
            int ppt = planModel.getPpt();

            if (sumDAB > 0 && term > 0 && ppt > 0) {
                // The DAB rider gets whatever adapter the last basic-premium lookup opened.
                premium = new RiderDAB(planModel.getAge(), sumDAB, term, ppt, planModel.getPlanNo(), myAdapter).getPremium();
            }
        }
        // Each rider premium is scaled by the mode years, just as getSumRebate scales the basic
        // premium.
        return premium * planModel.getModeYears();
    }

    public double getPremiumCIR() {
        double premium = 0;

        if (validator.isCIRApplicable()) {
            long sumCIR = planModel.getSumCIR();
            int term = planModel.getTerm();
            int ppt = planModel.getPpt();
            int age = planModel.getAge();
            String mode = planModel.getMode();

            if (sumCIR > 0 && term > 0 && ppt > 0) {
                String path = planModel.getDbPath();
                premium = new RiderCIR(context, age, term, ppt, sumCIR, mode, path,
                        defVals, planModel.getCIRTableName(),planModel).getPremium();
                // A CIR premium of zero clears the flag, which turns off the waiver premium in
                // getPremiumRWB.
                planModel.setCIR(premium > 0);
            }
        }
        return premium * planModel.getModeYears();
    }

    public double getPremiumRWB() {
        double premium = 0;
        // if CIR is selected and PWB is selected
        if (planModel.isCIR() && planModel.isChkPWBSelected()) {

            if (riderPWBPremium == Double.MIN_VALUE) {
                int term = planModel.getTerm();
                int ppt = planModel.getPpt();
                int age = planModel.getAge();
                // The waiver is priced on basic plus rider premium, both already scaled by mode
                // years, so this result is not scaled again. The constant 2 is passed as
                // RiderPWB's rebate mode.
                int basicPremium = getBasicPremium() + getRiderPremium();
                String dbPath = planModel.getDbPath();
                premium = new RiderPWB(context, age, term, ppt, basicPremium, dbPath, planModel, 2).getPremium();
                riderPWBPremium = premium;
            }
            premium = riderPWBPremium;
        }
        return premium;
    }

    public double getPremiumTermRider() {
        double premium = 0;

        if (validator.isTRApplicable()) {
            long sumTR = planModel.getSumTR();
            int term = planModel.getTerm();
            int ppt = planModel.getPpt();
            int age = planModel.getAge();
            if (sumTR > 0 && term > 0 && ppt > 0) {
                String dbPath = planModel.getDbPath();
                premium = new RiderTermRider(context, defVals, planModel, age, sumTR, term, ppt,
                        dbPath, planModel.getTRTableName()).getPremium();
            }
        }
        return premium * planModel.getModeYears();
    }

    /**
     * Must be called after the plan model changes, or the getters keep returning the old factor
     * and premiums.
     */
    public void resetPremiumCalculator() {
        factor = Double.MIN_VALUE;
        riderPremium = Double.MIN_VALUE;
        riderPWBPremium = Double.MIN_VALUE;
    }
}
