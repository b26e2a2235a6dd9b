/*
 * Builds a fixed incentive table keyed by deferment period and sum-assured band, and looks up the
 * rate for a given pair. The constructor fills IncentivesList with five Incentives entries, each
 * holding four SumAmount bands. FindJeevanShantiIncentives scans them in order and returns the
 * first band whose inclusive range contains the amount.
 */
package com.velberio.bliss_norvorix;

import java.util.ArrayList;

public class JeevanShantiIncentives {

      /*----------------------*
        | Initialize Objects |
        *---------------------*/

    public static class SumAmount {
        public double MinAmount;
        public double MaxAmount;
        public double IncentiveValues;
    }

    public static class Incentives {
        public int Deferement;
        public ArrayList<SumAmount> Sums;
    }

    public ArrayList<Incentives> IncentivesList = new ArrayList<>();

      /*----------------------------------*
        | Get Jeevan Shanti Incentives Plan |
        *----------------------------------*/

    public JeevanShantiIncentives() {

        // Rows are deferment periods 1 to 5. Columns are the bands 500000–999999, 1000000–2499999
        // and 2500000–999999999.
        double[][] Incents = {
                {
                        2.9, 3.9, 4.15
                },{
                        3.3, 4.3, 4.55
                },{
                        3.7, 4.7, 4.95
                },{
                        4.1, 5.1, 5.35
                },{
                        4.5, 5.5, 5.75
                }
        };

        // i runs 0 to 4, giving Deferement 1 to 5. The bound must match the row count of Incents.
        for (int i = 0; i<=4; i++){

            //*-- MAIN OBJECT --*\\
            Incentives Incent = new Incentives();
            Incent.Deferement = i+1;

            //*-- SUM ASSURED AMOUNT --*\\
            Incent.Sums = new ArrayList<>();

            SumAmount Sums = new SumAmount();

                Sums.MinAmount = 500000;
                Sums.MaxAmount = 999999;
                Sums.IncentiveValues = Incents[i][0];

            Incent.Sums.add(Sums);

            //*-- SUM ASSURED AMOUNT --*\\
            SumAmount Sum1 = new SumAmount();

                Sum1.MinAmount = 1000000;
                Sum1.MaxAmount = 2499999;
                Sum1.IncentiveValues = Incents[i][1];

            Incent.Sums.add(Sum1);

            //*-- SUM ASSURED AMOUNT --*\\
            SumAmount Sum2 = new SumAmount();

                Sum2.MinAmount = 2500000;
                Sum2.MaxAmount = 999999999;
                Sum2.IncentiveValues = Incents[i][2];

            Incent.Sums.add(Sum2);

            //*-- SUM ASSURED AMOUNT --*\\
            SumAmount Sum3 = new SumAmount();

                // Amounts below 500000 always get 0.0 for every deferment.
                Sum3.MinAmount = 0;
                Sum3.MaxAmount = 499999;
                Sum3.IncentiveValues = 0.0;

            Incent.Sums.add(Sum3);

            IncentivesList.add(Incent);
        }

    }

    /**
     * For example, Defermemt 3 with SumAssured 1500000 matches row index 2, second band, and
     * returns 4.7. An unknown deferment, an amount above 999999999, or a fractional amount between
     * bands such as 999999.5 matches nothing and returns 0.
     */
    public double FindJeevanShantiIncentives(int Defermemt, double SumAssured){
        for(Incentives incentive : IncentivesList){
            if(incentive.Deferement == Defermemt){
                for(SumAmount sum : incentive.Sums)
                    if((SumAssured >= sum.MinAmount) && (SumAssured <= sum.MaxAmount)){
                        return sum.IncentiveValues;
                    }
            }
        }
        return 0;
    }

}
