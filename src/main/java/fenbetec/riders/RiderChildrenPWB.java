/*
 * Works out the premium waiver rider premium for plans that RiderPWB routes here. The parent's age
 * is banded, a rate is looked up by plan, child age, parent age band and term, and a plan-group
 * and mode formula turns the rate into a premium on the given sum. Plan numbers fall into four
 * groups, each with its own term and loading rules. Any exception during the calculation yields 0.
 */
package fenbetec.riders;

import android.content.Context;

import util.DBAdapter;

public class RiderChildrenPWB
{
    private Context context;
    private double factor = Double.MIN_VALUE;
    private DBAdapter myAdapter;
    /**
     * getPremium overwrites this value with the caller's path before any rate lookup.
     */
    private String dbPath = "/data/data/com.velberio.bliss_norvorix/databases/";

    public RiderChildrenPWB() {
    }

    public double getPremium(String planNo, int age, int parentAge, int ppt, double sum, String mode,String path) {
        // Must be set before getPwbRates runs, because that method opens the adapter at this path.
        this.dbPath = path;
        try {
            String strParAge = "", strAge = "", strChTerm = "";

            // Ages 20 to 50 are rounded down to the first age of their five-year band, so 33
            // becomes 31. A parent age of 0, or any age outside these bands, is passed through as
            // it is.
            if (parentAge == 0) {
                strParAge = String.valueOf(parentAge);
            } else if (parentAge >= 20 && parentAge <= 25) {
                parentAge = 20;
                strParAge = String.valueOf(parentAge);
            } else if (parentAge >= 26 && parentAge <= 30) {
                parentAge = 26;
                strParAge = String.valueOf(parentAge);
            } else if (parentAge >= 31 && parentAge <= 35) {
                parentAge = 31;
                strParAge = String.valueOf(parentAge);
            } else if (parentAge >= 36 && parentAge <= 40) {
                parentAge = 36;
                strParAge = String.valueOf(parentAge);
            } else if (parentAge >= 41 && parentAge <= 45) {
                parentAge = 41;
                strParAge = String.valueOf(parentAge);
            } else if (parentAge >= 46 && parentAge <= 50) {
                parentAge = 46;
                strParAge = String.valueOf(parentAge);
            } else {
                strParAge = String.valueOf(parentAge);
            }
            // The term is capped both by the years until the child turns 25 and by the premium
            // paying term. Example: age 8 with ppt 20 gives min(17, 20) = 17. Only the first two
            // plan groups use it.
            int term = Math.min(25 - age, ppt);
            double premium = 0;

            if (planNo.equals("184") || planNo.equals("185") || planNo.equals("832") || planNo.equals("834") || planNo.equals("848")
                    || planNo.equals("914") || planNo.equals("932") || planNo.equals("934") || planNo.equals("936") || planNo.equals("947")
                    || planNo.equals("948")) {
                strChTerm = String.valueOf(term);
                strAge = String.valueOf(age);
                double factor = getPwbRates(planNo, strAge, strParAge, strChTerm);
                // Yearly and Half Yearly take a 2% and a 1% discount on the rate. Example: sum
                // 10000 with factor 5 gives round(10000 × 104.9 / 100 - 10000) = 490 for Yearly
                // and 495 for Half Yearly. The other paying modes give 500 and Single gives 0. A
                // mode string not listed here leaves the premium at 0.
                double termPremium = factor * 98 / 100 + 100;
                double halfYearlyPremium = factor * 99 / 100 + 100;
                if (mode.equalsIgnoreCase("YEARLY")) {
                    premium = Math.round(sum * termPremium / 100 - sum);
                } else if (mode.equalsIgnoreCase("HALF YEARLY")) {
                    premium = Math.round(sum * halfYearlyPremium / 100 - sum);
                } else if (mode.equalsIgnoreCase("QUARTERLY")) {
                    premium = Math.round(sum * factor / 100);
                } else if (mode.equalsIgnoreCase("MONTHLY")) {
                    premium = Math.round(sum * factor / 100);
                } else if (mode.equalsIgnoreCase("MONTHLY ECS")) {
                    premium = Math.round(sum * factor / 100);
                } else if (mode.equalsIgnoreCase("SSS")) {
                    premium = Math.round(sum * factor / 100);
                } else if (mode.equalsIgnoreCase("SINGLE")) {
                    premium = 0f;
                }
            } else if (planNo.equals("178")  || planNo.equals("845")  || planNo.equals("945") ) {
                strChTerm = String.valueOf(term);
                strAge = String.valueOf(age);
                double factor = getPwbRates(planNo, strAge, strParAge, strChTerm);
                double termPremium = factor * 98 / 100 + 100;
                double halfYearlyPremium = factor * 99 / 100 + 100;
                if (mode.equalsIgnoreCase("YEARLY")) {
                    premium = Math.round(sum * termPremium / 100 - sum);
                } else if (mode.equalsIgnoreCase("HALF YEARLY")) {
                    premium = Math.round(sum * halfYearlyPremium / 100 - sum);
                } else if (mode.equalsIgnoreCase("QUARTERLY")) {
                    // sum × (factor + 100) / 100 - sum works out to sum × factor / 100, but
                    // rounding is applied only after the subtraction.
                    premium = Math.round(sum * (factor + 100) / 100 - sum);
                } else if (mode.equalsIgnoreCase("MONTHLY")) {
                    premium = Math.round(sum * (factor + 100) / 100 - sum);
                } else if (mode.equalsIgnoreCase("MONTHLY ECS")) {
                    premium = Math.round(sum * (factor + 100) / 100 - sum);
                } else if (mode.equalsIgnoreCase("SSS")) {
                    premium = Math.round(sum * (factor + 100) / 100 - sum);
                } else if (mode.equalsIgnoreCase("SINGLE")) {
                    premium = 0f;
                }
            } else if (planNo.equals("159")) {
                strAge = String.valueOf(age);
                // rates for this plan are looked up without a child term
                double factor = getPwbRates(planNo, strAge, strParAge, "");
                double termPremium = factor * 98 / 100 + 100;
                double halfYearlyPremium = factor * 99 / 100 + 100;
                // Monthly on this plan adds a 5% loading. Example: factor 5 and sum 10000 give
                // round(10000 × 105.25 / 100 - 10000) = 525.
                double monthlyPremium = factor * 105 / 100 + 100;
                if (mode.equalsIgnoreCase("YEARLY")) {
                    premium = Math.round(sum * termPremium / 100 - sum);
                } else if (mode.equalsIgnoreCase("HALF YEARLY")) {
                    premium = Math.round(sum * halfYearlyPremium / 100 - sum);
                } else if (mode.equalsIgnoreCase("QUARTERLY")) {
                    premium = Math.round(sum * (factor + 100) / 100 - sum);
                } else if (mode.equalsIgnoreCase("MONTHLY")) {
                    premium = Math.round(monthlyPremium * sum / 100 - sum);
                } else if (mode.equalsIgnoreCase("MONTHLY ECS")) {
                    premium = Math.round(sum * (factor + 100) / 100 - sum);
                } else if (mode.equalsIgnoreCase("SSS")) {
                    premium = Math.round(sum * (factor + 100) / 100 - sum);
                } else if (mode.equalsIgnoreCase("SINGLE")) {
                    premium = 0f;
                }
            } else {
                // In this group the child term is counted to age 21 for plans 41 and 50 and to age
                // 18 otherwise, instead of using the capped term above. Example: age 6 gives 15 or
                // 12.
                if (planNo.equals("41") || planNo.equals("50")) {
                    strChTerm = String.valueOf(21 - age);
                } else {
                    strChTerm = String.valueOf(18 - age);
                }

                strAge = String.valueOf(age);

                double factor = getPwbRates(planNo, strAge, strParAge, strChTerm);

                if (planNo.equals("41") || planNo.equals("50"))
                {
                    // Yearly takes a 3% discount and Half Yearly a 1.5% discount. Example: factor
                    // 5 and sum 10000 give 485 and 493. SSS and Single give 0.
                    double termPremium = factor * 97 / 100;
                    double halfYearlyPremium = factor * 98.5 / 100;
                    if (mode.equalsIgnoreCase("YEARLY")) {
                        premium = Math.round(sum * termPremium / 100);
                    } else if (mode.equalsIgnoreCase("HALF YEARLY")) {
                        premium = Math.round(sum * halfYearlyPremium / 100);
                    } else if (mode.equalsIgnoreCase("QUARTERLY")) {
                        premium = Math.round(sum * factor / 100);
                    } else if (mode.equalsIgnoreCase("MONTHLY")) {
                        premium = Math.round(sum * factor / 100);
                    } else if (mode.equalsIgnoreCase("MONTHLY ECS")) {
                        premium = Math.round(sum * factor / 100);
                    } else if (mode.equalsIgnoreCase("SSS")) {
                        premium = 0f;
                    } else if (mode.equalsIgnoreCase("SINGLE")) {
                        premium = 0f;
                    }
                } else if (planNo.equals("102")) {
                    double termPremium = factor * 97 / 100;
                    double halfYearlyPremium = factor * 98.5 / 100;
                    if (mode.equalsIgnoreCase("YEARLY")) {
                        premium = Math.round(sum * termPremium / 100);
                    } else if (mode.equalsIgnoreCase("HALF YEARLY")) {
                        premium = Math.round(sum * halfYearlyPremium / 100);
                    } else if (mode.equalsIgnoreCase("QUARTERLY")) {
                        premium = Math.round(sum * factor / 100);
                    } else if (mode.equalsIgnoreCase("MONTHLY")) {
                        premium = Math.round(sum * factor / 100);
                    } else if (mode.equalsIgnoreCase("MONTHLY ECS")) {
                        premium = Math.round(sum * factor / 100);
                    } else if (mode.equalsIgnoreCase("SSS")) {
                        premium = 0f;
                    } else if (mode.equalsIgnoreCase("SINGLE")) {
                        premium = 0f;
                    }
                } else {
                    // Every paying mode except SSS and Single uses the full rate with no discount.
                    if (mode.equalsIgnoreCase("YEARLY")) {
                        premium = Math.round(sum * factor / 100);
                    } else if (mode.equalsIgnoreCase("HALF YEARLY")) {
                        premium = Math.round(factor * sum / 100);
                    } else if (mode.equalsIgnoreCase("QUARTERLY")) {
                        premium = Math.round(sum * factor / 100);
                    } else if (mode.equalsIgnoreCase("MONTHLY")) {
                        premium = Math.round(sum * factor / 100);
                    } else if (mode.equalsIgnoreCase("MONTHLY ECS")) {
                        premium = Math.round(sum * factor / 100);
                    } else if (mode.equalsIgnoreCase("SSS")) {
                        premium = 0f;
                    } else if (mode.equalsIgnoreCase("SINGLE")) {
                        premium = 0f;
                    }
                }

            }

            // Math.round returns a whole number, so the premium returned is always integral even
            // though its type is double.
            return premium;
        } catch (Exception e) {
            return 0;
        }

    }

    /**
     * The result is also stored in the factor field. If the lookup throws, the last stored factor
     * is returned instead, which starts at Double.MIN_VALUE.
     */
    public double getPwbRates(String planNo, String age, String parentAge, String term) {
        try {
            myAdapter = DBAdapter.getAdapter(context, dbPath);
            factor = myAdapter.getPwbFactor(planNo, age, parentAge, term);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return factor;
    }
}
