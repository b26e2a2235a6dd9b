/*
 * Works out the CIR rider premium as sum assured times a table factor per thousand. For a fixed
 * list of plan numbers the factor is looked up by plan and gender; for other plans it comes from a
 * table keyed by age, term and premium paying term. The factor is then adjusted by the CIR mode
 * rebates. It is computed once per instance and cached.
 */
package fenbetec.riders;

import android.content.Context;

import default_values.DefaultValues;

import fenbetec.PlanModel;

import util.CustomMath;
import util.DBAdapter;

public class RiderCIR
{
    private String strAge, strTerm, strPPT, mode, dbPath, table;
    private long sum;
    private double factor = Double.MIN_VALUE;
    private Context context;
    private DefaultValues defaultValues;
    private PlanModel planModel;

    public RiderCIR(Context context, int age, int term, int ppt, long sum, String mode, String path,
                    DefaultValues defaultValues, String table,PlanModel planModel) {
        this.context = context;
        this.sum = sum;
        this.strAge = String.valueOf(age);
        this.strTerm = String.valueOf(term);
        this.strPPT = String.valueOf(ppt);
        this.mode = mode;
        this.dbPath = path;
        this.defaultValues = defaultValues;
        this.table = table;
        this.planModel=planModel;
    }

    private double getPremiumFactor() {
        // The mode rebate sits inside this block so that repeated getPremium calls never apply it
        // twice.
        if (this.factor == Double.MIN_VALUE) {
            try {
                DBAdapter myAdapter = DBAdapter.getAdapter(context, dbPath);

                if(planModel.getPlanNo().equalsIgnoreCase("814") || planModel.getPlanNo().equalsIgnoreCase("815")  || planModel.getPlanNo().equalsIgnoreCase("820") || planModel.getPlanNo().equalsIgnoreCase("821") || planModel.getPlanNo().equalsIgnoreCase("830")
                        || planModel.getPlanNo().equalsIgnoreCase("836")  || planModel.getPlanNo().equalsIgnoreCase("838") || planModel.getPlanNo().equalsIgnoreCase("845") || planModel.getPlanNo().equalsIgnoreCase("914")
                        || planModel.getPlanNo().equalsIgnoreCase("915")  || planModel.getPlanNo().equalsIgnoreCase("920") || planModel.getPlanNo().equalsIgnoreCase("921") || planModel.getPlanNo().equalsIgnoreCase("933")
                        || planModel.getPlanNo().equalsIgnoreCase("936")  || planModel.getPlanNo().equalsIgnoreCase("945") || planModel.getPlanNo().equalsIgnoreCase("947") || planModel.getPlanNo().equalsIgnoreCase("948")
                        || planModel.getPlanNo().equalsIgnoreCase("860")  || planModel.getPlanNo().equalsIgnoreCase("863"))
                {
                    // These plans use a lookup that also takes the plan number and a gender code.
                    double tempFactor = myAdapter.getCirFactor(table,planModel.getPlanNo(),strAge,strTerm,strPPT,getGender(planModel.getGender()));
                    factor=tempFactor;

                }
                else
                {
                    double tempFactor = myAdapter.getCIRFactor(strAge, strTerm, strPPT, table);
                    factor=tempFactor;
                }

            } catch (Exception e) {
                // If the lookup throws, factor keeps its sentinel value and the mode adjustment
                // below is still applied to it.
                e.printStackTrace();
            }

            // Plan 192 keeps the raw factor for Yearly. Half Yearly and Monthly use entries 1 and
            // 3. Every other mode leaves the factor unchanged.
            if (mode.equalsIgnoreCase("Yearly")) {

                if((planModel.getPlanNo().equalsIgnoreCase("192")))
                {
                    factor = factor;
                }
                else
                {
                    factor = factor + factor * defaultValues.getModeRebateCIR()[0];
                }

            } else if (mode.equalsIgnoreCase("Half Yearly"))
                factor = factor + factor * defaultValues.getModeRebateCIR()[1];
            else if (mode.equalsIgnoreCase("Monthly"))
                factor = factor + factor * defaultValues.getModeRebateCIR()[3];

        }
        return factor;
    }

    private String getGender(String strGen){
        String str = "F";
        // The match is case-insensitive. Any other value gives F. A null gender throws, and
        // getPremiumFactor's catch handles it.
        if(strGen.equalsIgnoreCase("Male")){
            str = "M";
        }
        return str;
    }

    public int getPremium() {
        // Example: a sum of 500000 and a factor of 2.4 give 500000 × 2.4 / 1000 = 1200, which is
        // then rounded by CustomMath.round with 0 and cast to int.
        return (int) CustomMath.round((sum * getPremiumFactor()) / 1000, 0);
    }
}
