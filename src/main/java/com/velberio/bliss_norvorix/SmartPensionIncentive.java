package com.velberio.bliss_norvorix;

/**
 * Incentive rate looked up by sum assured slab and plan option group.
 */
public class SmartPensionIncentive {

    /**
     * Returns the incentive rate for the slab containing the sum assured and the group of the plan option.
     * @param SumAssured The Sum Assured amount
     * @param PlanOption The selected plan option (C1, C2, H1, H2, I1, I2, A, B1-B4, D, E1-E5, F, G1, G2, J)
     * @return The incentive rate, or 0 if no slab or option group matches
     */
    public static double GetIncentive(double SumAssured, String PlanOption) {

        // Slabs: min sum assured, max sum assured, rate for C/H/I options, rate for the other options
        double[][] PensionSlabData = {
                {500_000,     999_999,     1.4,            2.3},
                {1_000_000,     2_499_999,      1.8,            3.1},
                {2_500_000,   9_999_999,   2.1,    3.6},
                {10_000_000,  Double.MAX_VALUE,  2.3,  3.8}
        };

        // Slabs are checked in order with inclusive bounds; below 500,000 nothing matches and 0 is
        // returned. Example: 1,500,000 gives 1.8 for H1 and 3.1 for B2.
        for (double[] slab : PensionSlabData) {
            double minSA = slab[0];
            double maxSA = slab[1];

            if (SumAssured >= minSA && SumAssured <= maxSA) {
                // C/H/I options take the first rate and the listed others take the second.
                String[] Sp = new String[]{"C1", "C2", "H1","H2","I1","I2"};
                if (IsOptionInGroup(PlanOption,Sp)){
                    return slab[2];
                } else {
                    String[] All = new String[]{"A", "B1", "B2", "B3","B4","D","E1","E2","E3","E4","E5","F","G1","G2","J"};
                    if (IsOptionInGroup(PlanOption,All)) {
                        return slab[3];
                    }
                }
            }
        }

        return 0.0; // Return 0 if no matching slab found
    }

    private static boolean IsOptionInGroup(String PlanOption, String[] Group) {
        for (String option : Group) {
            // Matching ignores case; a null or unlisted option matches no group and ends with 0.
            if (option.equalsIgnoreCase(PlanOption)) {
                return true;
            }
        }
        return false;
    }
}
