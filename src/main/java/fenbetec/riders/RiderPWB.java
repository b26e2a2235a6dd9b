/*
 * Works out the premium waiver rider premium on a given premium base. A fixed list of plan numbers
 * is handed to RiderChildrenPWB. Every other plan uses a table rate per hundred, reduced by the
 * plan model's mode factor percentage, and that rate is looked up once and cached.
 */
package fenbetec.riders;

import android.content.Context;

import fenbetec.PlanModel;

import util.DBAdapter;

public class RiderPWB
{
    private int sum, ppt;
    private String dbPath, strAge, strTerm, table;
    private PlanModel planModel;
    private int modeRebate;
    private double factor = Double.MIN_VALUE;
    private Context context;

    public RiderPWB(Context context, int age, int term, int ppt, int sum, String path, PlanModel planModel, int rebateMode) {
        this.context = context;
        this.sum = sum;
        this.ppt = ppt;
        this.strAge = String.valueOf(age);
        this.strTerm = String.valueOf(term);
        this.dbPath = path;
        this.table = planModel.getPWBTableName();
        this.planModel = planModel;
        this.modeRebate = rebateMode;
    }

    private double getPremiumFactor() {
        if (factor == Double.MIN_VALUE) {
            try {
                // Plan 860 uses its own lookup that needs no table name. Every other plan reads
                // the table named by the plan model.
                DBAdapter myAdapter = DBAdapter.getAdapter(context, dbPath);
                int planNo=Integer.parseInt(planModel.getPlanNo());
                if(planNo==860)
                {
                    double tempFactor = myAdapter.getPWBFactorForBimaJyoti(strAge, strTerm, String.valueOf(ppt));
                    factor=tempFactor;
                }
                else{
                    double tempFactor = myAdapter.getPWBFactor(strAge, strTerm, String.valueOf(ppt), table);
                    factor=tempFactor;
                }
             // Example: a rate of 4 with a mode factor of 2 becomes 4 - 4 × 2 / 100 = 3.92.
             factor = factor - factor * planModel.getModeFactors() / 100;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return factor;
    }

    public int getPremium() {

        long premium;

        int planNo=Integer.parseInt(planModel.getPlanNo());

        if (planNo == 41||planNo == 50||planNo == 159||planNo == 178||planNo == 184||planNo == 185||planNo==102||planNo==832|| planNo == 834||planNo == 848|| planNo == 914|| planNo == 932|| planNo == 934|| planNo == 936|| planNo == 945||planNo == 947||planNo == 948)
        {
            // For these plans the parent age and mode come from the plan model, and the premium
            // base and ppt come from this instance.
            premium =Math.round(new RiderChildrenPWB().getPremium(String.valueOf(planNo),planModel.getAge(),planModel.getParentAge(),ppt,sum,planModel.getMode(),dbPath));
        }
        else{
            // Example: a base of 20000 and a rate of 3.92 give round(20000 × 3.92 / 100) = 784.
            premium = Math.round(sum * getPremiumFactor() / 100);
        }


        return (int) premium;
    }


}
