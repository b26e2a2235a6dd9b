/*
 * Computes the premium of a term rider for plan numbers 159, 162 and 171 from a rate per thousand
 * of cover. getSpecialTermRider puts the parent age into a band and asks termriderrates for the
 * rate through DBAdapter. It then scales the rate by the cover and divides the yearly figure by
 * the number of instalments for the payment mode. termriderrates keeps its last rate in the factor
 * field. Every getSpecialTermRider call overwrites dbPath before the lookup reads it.
 */
package fenbetec.riders;

import android.content.Context;

import util.DBAdapter;

public class RiderSpecialTR {
    /**
     * Starts at Double.MIN_VALUE and holds the last rate read, so a lookup that throws makes
     * termriderrates return whatever is left here.
     */
    private double factor = Double.MIN_VALUE;
    private DBAdapter myAdapter;
    private Context context;
    private String dbPath = "/data/data/com.velberio.bliss_norvorix/databases/";

    /**
     * Returns the premium for one instalment in whole units. It returns 0 for any other plan
     * number, for a mode it does not list, or when pricing raises any exception, such as a null
     * mode. Modes are matched case-sensitively against the upper-case names.
     */
    public double getSpecialTermRider(int plan_no,
                                      int age, int parent_age, int term,
                                      int ppt, double sum_assured,
                                      String mode, String dbpath) {
        dbPath = dbpath;
        // Reduces a parent age from 20 to 50 to the first age of its band: 20 to 25 gives 20, then
        // five-year bands start at 26, so 38 gives 36. Ages outside 20 to 50, and 0, pass through
        // unchanged, so the starting value of 31 is always replaced.
        int mage = 31;
        if (parent_age != 0) {
            if (parent_age >= 20 && parent_age <= 25) {
                mage = 20;
            } else if (parent_age >= 26 && parent_age <= 30) {
                mage = 26;
            } else if (parent_age >= 31 && parent_age <= 35) {
                mage = 31;
            } else if (parent_age >= 36 && parent_age <= 40) {
                mage = 36;
            } else if (parent_age >= 41 && parent_age <= 45) {
                mage = 41;
            } else if (parent_age >= 46 && parent_age <= 50) {
                mage = 46;
            } else mage = parent_age;
        } else {
            mage = parent_age;
        }
        double premium = 0;
        if (plan_no == 159) {

            try {
                double a = termriderrates(
                        String.valueOf(plan_no),
                        String.valueOf(age), String.valueOf(mage),
                        String.valueOf(term), String.valueOf(ppt));
                // plan 159 is rated on a fixed sum assured of 20000
                premium = (long) Math.round((a * 20000) / 1000);
                // sum_assured plays no part for this plan. Rounding follows each division: a rate
                // of 4.5 gives 90 yearly, 45 half yearly, 22.5 rounded to 23 quarterly and 7.5
                // rounded to 8 monthly.
                if (mode.equals("YEARLY")) {

                } else if (mode.equals("HALF YEARLY")) {
                    premium = (double) premium / (double) 2;
                    premium = (long) Math.round(premium);
                } else if (mode.equals("QUARTERLY")) {
                    premium = (double) premium / (double) 4;
                    premium = (long) Math.round(premium);
                } else if (mode.equals("MONTHLY")) {
                    premium = (double) premium / (double) 12;
                    premium = (long) Math.round(premium);
                } else if (mode.equals("MONTHLY ECS")) {
                    premium = (double) premium / (double) 12;
                    premium = (long) Math.round(premium);
                } else if (mode.equals("SSS")) {
                    premium = (double) premium / (double) 12;
                    premium = (long) Math.round(premium);
                } else {
                    // SINGLE and unknown modes give no premium
                    premium = 0;
                }
            } catch (Exception e) {
                premium = 0;
            }

        } else if (plan_no == 162) {

            try {
                double a = termriderrates(
                        String.valueOf(plan_no),
                        String.valueOf(age), String.valueOf(mage),
                        String.valueOf(term), String.valueOf(ppt));
                // Here the cover is the caller's sum_assured: 250000 at a rate of 3.2 gives 800
                // yearly, or 66.67 rounded to 67 monthly.
                premium = (long) Math.round((sum_assured * a) / 1000);
                if (mode.equals("YEARLY")) {

                } else if (mode.equals("HALF YEARLY")) {
                    premium = (double) premium / (double) 2;
                    premium = (long) Math.round(premium);
                } else if (mode.equals("QUARTERLY")) {
                    premium = (double) premium / (double) 4;
                    premium = (long) Math.round(premium);
                } else if (mode.equals("MONTHLY")) {
                    premium = (double) premium / (double) 12;
                    premium = (long) Math.round(premium);
                } else if (mode.equals("MONTHLY ECS")) {
                    premium = (double) premium / (double) 12;
                    premium = (long) Math.round(premium);
                } else if (mode.equals("SSS")) {
                    premium = (double) premium / (double) 12;
                    premium = (long) Math.round(premium);
                } else if (mode.equals("SINGLE")) {

                } else {
                    // Only a mode outside the seven named above gives 0 here; SINGLE keeps the
                    // full amount, unlike plan 159.
                    premium = 0;
                }
            } catch (Exception e) {
                premium = 0;
            }

        } else if (plan_no == 171) {

            try {
                double a = termriderrates(
                        String.valueOf(plan_no),
                        String.valueOf(age), String.valueOf(mage),
                        String.valueOf(term), String.valueOf(ppt));
                // The yearly figure is computed first and then discarded unless the mode is
                // SINGLE.
                premium = (long) Math.round((sum_assured * a) / 1000);
                // plan 171 only has a single premium
                if (!mode.equals("SINGLE")) {
                    premium = 0;
                }
            } catch (Exception e) {
                premium = 0;
            }

        } else {

        }


        return premium;
    }

    /**
     * Looks up the rate in the database at dbPath for the plan, insured age, banded parent age,
     * term and premium paying term, all passed as strings. Errors are printed and not rethrown, so
     * a caller cannot tell a failed lookup from a stored rate.
     */
    public double termriderrates(String plan_no, String age, String page,
                                 String term, String ppt) {

        try {
            // The adapter is fetched on every call from the current dbPath, so it uses the path
            // the latest getSpecialTermRider call set.
            myAdapter = DBAdapter.getAdapter(context, dbPath);
            factor = myAdapter.getTermRider(plan_no, age, page, term, ppt);
        } catch (Exception e) {

            e.printStackTrace();
        }

        return factor;
    }
}
