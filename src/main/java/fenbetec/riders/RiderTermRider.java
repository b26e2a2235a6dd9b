/*
 * Prices a term rider from a rate per thousand that is read once through DBAdapter and cached in
 * factor. getPremium sends plan 159 to RiderSpecialTR. For every other plan it returns sum times
 * the mode-adjusted rate over 1000. getPremium1 uses a second table query with no mode adjustment.
 * The mode and plan number come from the PlanModel; age, cover, term, ppt, table name and database
 * path are fixed at construction.
 */
package fenbetec.riders;

import android.content.Context;

import default_values.DefaultValues;

import fenbetec.PlanModel;

import util.DBAdapter;

public class RiderTermRider {
    private PlanModel planModel;
    private DefaultValues defVals;
    private Context context;
    private int age, term, ppt;
    private long sum;
    private String dbPath;
    /**
     * Double.MIN_VALUE marks the rate as not loaded. getPremiumFactor and getPremiumFactor1 both
     * fill and read this one field, so whichever runs first sets the value the other returns.
     */
    private double factor = Double.MIN_VALUE;
    private String table;

    public RiderTermRider(Context context, DefaultValues defVals, PlanModel planModel,
                          int age, long sum, int term, int ppt, String dbPath, String plan_no) {
        this.context = context;
        this.age = age;
        this.sum = sum;
        this.term = term;
        this.dbPath = dbPath;
        this.ppt = ppt;
        this.table = plan_no;
        this.defVals = defVals;
        this.planModel = planModel;
    }

    /**
     * Returns the cached rate with the mode rebate applied on each call; the rebate is never
     * stored back into factor. If the query throws, factor stays unloaded and the next call tries
     * again.
     */
    public double getPremiumFactor() {
        if (factor == Double.MIN_VALUE)
            try {

                factor = DBAdapter.getAdapter(context, dbPath).getTermRiderFactor(
                        String.valueOf(age), String.valueOf(term),
                        String.valueOf(ppt), table);

            } catch (Exception e) {

                e.printStackTrace();
            }
        return getModeRebate(factor);

    }

    /**
     * Sum times the unadjusted rate over 1000, rounded: 100000 at 4.8 gives 480.
     */
    public int getPremium1() {
        double sum1 = (double) sum;
        return (int) Math.round((sum1 *
                getPremiumFactor1()) / 1000);
    }

    private double getPremiumFactor1() {
        if (factor == Double.MIN_VALUE)
            try {

                factor = DBAdapter.getAdapter(context, dbPath).getTermRiderFactor1(
                        String.valueOf(age), String.valueOf(term), table);
            } catch (Exception e) {

                e.printStackTrace();
            }
        return factor;
    }

    /**
     * The plan number must parse as an integer, or NumberFormatException escapes. Plan 159 passes
     * the model's age, parent age and mode, with this rider's term, ppt, sum and path. Other plans
     * use the rebated rate, so 200000 at 5.1 gives 1020. The long result is narrowed to int.
     */
    public int getPremium() {
        long premium = 0;
        int plan_no = Integer.parseInt(planModel.getPlanNo());
        if (plan_no == (159)) {
            RiderSpecialTR st = new RiderSpecialTR();
            premium = Math.round(st.getSpecialTermRider(
                    plan_no, planModel.getAge(),
                    planModel.getParentAge(), term, ppt, sum,
                    planModel.getMode(), dbPath));
        } else {
            double sum1 = (double) sum;
            premium = Math.round((sum1 * getPremiumFactor()) / 1000);
        }
        return (int) premium;
    }

    /**
     * Raises the value by the DefaultValues rebate share for its mode: index 0 for yearly, 1 for
     * half yearly, 3 for monthly. Plans 822 and 823 add a fixed 2 percent for half yearly, so 5.0
     * becomes 5.1. Quarterly, Monthly ECS, SSS, Single and unknown modes return the value
     * unchanged. Mode matching ignores case.
     */
    public double getModeRebate(double premium) {
        String plan_no = planModel.getPlanNo();
        String mode = planModel.getMode();

        if (mode.equalsIgnoreCase("Yearly")) {
            premium = premium + (defVals.getModeRebate()[0] * premium);
        } else if (mode.equalsIgnoreCase("Half Yearly")) {
            if (plan_no.equals("822") || plan_no.equals("823"))
                premium = premium + (premium * 0.02);
            else
                premium = premium + (defVals.getModeRebate()[1] * premium);
        } else if (mode.equalsIgnoreCase("Quarterly")) {
        } else if (mode.equalsIgnoreCase("Monthly")) {
            premium = premium + (defVals.getModeRebate()[3] * premium);
        } else if (mode.equalsIgnoreCase("Monthly ECS")) {
        } else if (mode.equalsIgnoreCase("SSS")) {
        } else if (mode.equalsIgnoreCase("Single")) {
        }
        return premium;
    }

}
