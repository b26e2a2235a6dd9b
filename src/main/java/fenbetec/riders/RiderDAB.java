/*
 * Works out the DAB rider premium as sum assured times a factor per thousand. The factor is looked
 * up by term and premium paying term only for plan 168; every other plan uses a factor of 1.
 */
package fenbetec.riders;

import util.DBAdapter;

public class RiderDAB
{
    private long sum;
    private DBAdapter myAdapter;
    private int planNumber = 0;
    String term, ppt;

    public RiderDAB(int age, long sum, int term, int ppt, String planNo, DBAdapter dbAdapter) {
        this.sum = sum;
        // The plan number must be numeric, or the constructor throws NumberFormatException.
        this.planNumber = Integer.parseInt(planNo);
        this.myAdapter = dbAdapter;
        this.term = String.valueOf(term);
        this.ppt = String.valueOf(ppt);
    }

    public double getPremiumFactor() {
        double factor = 1;
        if (planNumber == 168) {
            factor = Double.valueOf(this.myAdapter.getDAB168(this.term, this.ppt));
        }
        return factor;
    }

    public double getPremium() {
        // Example: a non-168 plan with a sum of 100000 gives 100000 × 1 / 1000 = 100.
        return sum * (getPremiumFactor() / 1000);
    }
}
