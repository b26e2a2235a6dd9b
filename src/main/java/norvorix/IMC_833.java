/*
 * Builds a year-by-year policy illustration by filling PreviewModel rows in a map keyed by
 * calendar year. Each calculate method copies its inputs from BIMData into fields, then runs one
 * pass per year from the first-premium year for term plus settlement years. For each year it
 * either adds this plan's figures onto a row already in linkedMap or creates and stores a new row.
 * Private helpers compute premiums, covers, loan, surrender and received amounts, some with
 * factors looked up through DBAdapter, and progress goes to the MainActivity or BlissPlan widgets.
 * Helpers share state through fields, so their call order within a year matters.
 */
package norvorix;

import android.content.Context;
import android.util.Log;

import com.velberio.bliss_norvorix.MainActivity;
import com.velberio.bliss_norvorix.blissPlans.BlissPlan;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import util.CustomMath;
import util.DBAdapter;

/**
 * Calculator that keeps its working values in fields. Every calculate method reloads them from
 * bimData before its loop, so one instance can be run again with new input.
 */
public class IMC_833 implements IMC {
    private int age;
    private int ppt;
    private int term;
    private int bonus;
    private int rcaPPT;
    /**
     * Normal risk cover for the current year. It is set at the start of each year and then passed
     * to getRiskCoverAccidential.
     */
    private int riskCoverNormal;
    private double incrementTerm;
    private double progress;
    private double mainProgress;
    /**
     * Written as a side effect of getLoanValue and read right after it, when the row's surrender
     * value is stored.
     */
    private double surrenderValue;
    /**
     * Maturity amount captured when the loop index equals term. When settlement runs over several
     * years, each later year subtracts its rounded instalment from it.
     */
    private int mat_amnt;
    private int fab;
    /**
     * Calendar year of the first premium. Row keys and row years are fpYear plus the loop index.
     */
    private int fpYear;
    private int sumAssured;
    private double setlmnt_amnt;
    private DBAdapter adapter;
    private String dbPath;
    /**
     * Column name chosen by getFABCount. getRiskCoverNormal1 uses it as the table column for its
     * FAB lookup.
     */
    private String FABColumn;
    /**
     * First policy index with a non-zero surrender value. Each calculate method sets it to 2.
     */
    private int encashmentYear;
    private Context context;
    private BIMData bimData;

    /**
     * Map shared with the caller and keyed by calendar year. Rows that earlier calculations left
     * here are added to rather than replaced.
     */
    private Map<Integer, PreviewModel> linkedMap;
    private PreviewModel previewModel;
    private  List<String> columnNames;
    private ArrayList<Integer> yearList;
    private double advModeFactor = 1;
    private double advTFactor = 1;
    private int modeFactor=1;
    /**
     * Checked only at the top of each yearly pass, so the year in progress still finishes.
     */
    private boolean isStopped;

    private int plan = 0;
    /**
     * Number of settlement years. The loop runs term + setlmntYr passes, and values above 1 switch
     * to instalment payouts.
     */
    private int setlmntYr = 1;

    /**
     * Only stores the collaborators. Nothing is computed until a calculate method runs.
     */
    public IMC_833(Context context, String dbPath , BIMData bimData, Map<Integer, PreviewModel> linkedMap ){
        this.context = context;
        this.dbPath = dbPath;
        this.bimData = bimData;
        this.linkedMap = linkedMap;
    }

    /**
     * Calculates the illustration while reporting progress to MainActivity. Plan 8 narrows the
     * accidental-cover years, and plan 133 uses the alternative risk-cover formula.
     */
    @Override
    public void calculatePlan() {

        this.age = bimData.getAge();
        this.plan = bimData.getPlan();
        this.bonus = bimData.getBonus();
        // rcaPPT starts equal to ppt. getRiskCoverAccidential uses it as its year limit for plans
        // outside its named cases.
        this.ppt = this.rcaPPT = bimData.getPpt();
        this.term = bimData.getTerm();
        this.setlmntYr = bimData.getStlmntYr();
        MainActivity.setTermText(String.valueOf(this.plan),"0","1/"+this.term);

        encashmentYear=2;
        // For plan 8 the accidental-cover limit becomes an age cap. For example, age 30 gives
        // rcaPPT 40, so the sum from getSumDAB is added up to policy year 40.
        if(plan==8){
            this.rcaPPT=70-age;
        }
        this.modeFactor=bimData.getModeFactor();
        this.fpYear = bimData.getYear(bimData.getDate());
        this.fab = bimData.getFab();
        this.sumAssured = bimData.getSumAssured();

        // Must run after sumAssured is set on the line above, because the column choice depends on
        // it.
        this.FABColumn=getFABCount();
        MainActivity.setTermText(String.valueOf(this.plan),"10","1/"+this.term);

        // Setup counts as the first 10 percent, and the rest is spread over term years. For
        // example, term 20 gives 4.5 per year.
        this.incrementTerm = (90.0/term);//10 is initial
        progress = 0;
        int i = 0;

        // Loop index i is zero-based. Helpers receive i+1 as the policy year, except getLoanValue
        // and getAmountRecieved, which receive i itself.
        while (i < term+setlmntYr && isStopped==false) {
            previewModel = new PreviewModel();

            // An existing row means another plan already covered this calendar year. Each figure
            // below is therefore summed with the value already stored.
            if(linkedMap.get(fpYear+i) != null){
                previewModel = linkedMap.get(fpYear+i);
                if(plan==133){
                    this.riskCoverNormal = getRiskCoverNormal1(i+1, plan);
                }else {
                    this.riskCoverNormal = getRiskCoverNormal(i+1, plan);
                }
                int premium = getPremium(fpYear+i,i+1);
                int normalAnnualPremium = getNormalAnnualPremium(i+1);

                previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal()+riskCoverNormal);
                previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + getRiskCoverAccidential(riskCoverNormal,i+1));
                previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium()+normalAnnualPremium);
                previewModel.setPremium(previewModel.getPremium()+premium);
                // getLoanValue refreshes the surrenderValue field, so it must run before the
                // surrender value is stored on the next line.
                previewModel.setLoanValue(previewModel.getLoanValue()+getLoanValue(i));
                previewModel.setSurrenderValue((int)CustomMath.round(previewModel.getSurrenderValue() + surrenderValue, 0));
                // getAmountRecieved is non-zero only at index term, so mat_amnt holds the full
                // maturity from that pass onward.
                if(i == term){
                    mat_amnt = getAmountRecieved(i);
                }
                // With several settlement years, each instalment is the maturity times the
                // settlement factor per thousand. For example, 200000 with factor 250 pays 50000 a
                // year from index term. Any balance still positive after an instalment is added to
                // both cover columns.
                if(setlmntYr>1){
                    double settlement;
                    settlement = getAmountRecieved(term);
                    setlmnt_amnt = ((settlement * getSetlmentFactor()) / 1000);
                    if (i>=term){
                        mat_amnt-= (int)Math.round(setlmnt_amnt);
                        if (mat_amnt > 0){

                            previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal()+mat_amnt);
                            previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential()+mat_amnt);
                        }
                        previewModel.setAmountRecieved(previewModel.getAmountRecieved() + (int)Math.round(setlmnt_amnt));
                    }
                }else {
                    // With a single settlement year, the whole maturity amount is paid in the row
                    // at index term.
                    previewModel.setAmountRecieved(previewModel.getAmountRecieved()+getAmountRecieved(i));
                }
                // Works on the previewModel field, which must point at this year's row when
                // called.
                getNetAmountRecieved();
            }else {
                previewModel = new PreviewModel();
                previewModel.setAge(age + i);
                previewModel.setYear(fpYear + i);
                // The row is stored before it is filled. The map holds the same object, so the
                // setters below still reach it.
                linkedMap.put(fpYear+i ,previewModel);
                if(plan==133){
                    this.riskCoverNormal = getRiskCoverNormal1(i+1, plan);
                }else {
                    this.riskCoverNormal = getRiskCoverNormal(i+1, plan);
                }
                int premium = getPremium(fpYear+i, i + 1);
                int normalAnnualPremium = getNormalAnnualPremium(i + 1);

                previewModel.setRiskCoverNormal(riskCoverNormal);
                previewModel.setRiskCoverAccidential(getRiskCoverAccidential(riskCoverNormal ,i+1));
                previewModel.setNormalAnnualPremium(normalAnnualPremium);
                previewModel.setPremium(premium);
                previewModel.setLoanValue(getLoanValue(i));
                previewModel.setSurrenderValue((int) CustomMath.round(surrenderValue, 0));
                if(i == term){
                    mat_amnt = getAmountRecieved(i);
                }
                if(setlmntYr>1){
                    double settlement;
                    settlement = getAmountRecieved(term);
                    setlmnt_amnt = ((settlement * getSetlmentFactor()) / 1000);
                    if (i>=term){
                        mat_amnt-= (int)Math.round(setlmnt_amnt);
                        if (mat_amnt > 0){
                            previewModel.setRiskCoverNormal(mat_amnt);
                            previewModel.setRiskCoverAccidential(mat_amnt);
                        }
                        previewModel.setAmountRecieved((int)Math.round(setlmnt_amnt));
                    }
                }else {
                    previewModel.setAmountRecieved(getAmountRecieved(i));
                }
                getNetAmountRecieved();
            }

            // The term bar update is posted to the handler, and the Runnable reads the progress
            // field when it runs rather than when it is posted. The plan bar is set directly,
            // scaled by incrementPlan: for example, status 20, increment 10 and progress 55 give
            // 25.5, shown as 25.
            progress = 10 + (incrementTerm * (i+1));
            MainActivity.progressBarHandler.post(new Runnable() {
                @Override
                public void run() {
                    MainActivity.progressBarTerm.setProgress((int) progress);
                }
            });
            mainProgress = MainActivity.progressStatusPlan + (IdeaMixCalculator.incrementPlan*progress)/100.0;
            MainActivity.progressBarPlan.setProgress((int)mainProgress);
            i++;

            // Runs after i++, so the text shows the number of years already done.
            MainActivity.setTermText(String.valueOf(this.plan),String.valueOf((int)progress),i+"/"+this.term);
            MainActivity.setPlanText(String.valueOf((int) mainProgress),IdeaMixCalculator.calculatedPlans+"/"+BIMData.getTotalPlans());

        }
    }
    //for Bliss plan
    @Override
    public void calculateBlissPlan(String blissType) {

        // Same yearly pass as calculatePlan, with progress shown on BlissPlan. It has no plan-8
        // limit and no plan-133 branch. On an existing row, the normal cover becomes the row's
        // accidental figure plus this plan's accidental cover, and the accidental column is reset
        // to 0.
        this.age = bimData.getAge();
        this.plan = bimData.getPlan();
        this.bonus = bimData.getBonus();
        this.ppt = this.rcaPPT = bimData.getPpt();
        this.term = bimData.getTerm();
        this.setlmntYr = bimData.getStlmntYr();
        BlissPlan.setTermText(String.valueOf(this.plan),"0","1/"+this.term);

        encashmentYear=2;
        this.modeFactor=bimData.getModeFactor();
        this.fpYear = bimData.getYear(bimData.getDate());
        this.fab = bimData.getFab();
        this.sumAssured = bimData.getSumAssured();

        this.FABColumn=getFABCount();
        BlissPlan.setTermText(String.valueOf(this.plan),"10","1/"+this.term);

        this.incrementTerm = (90.0/term);//10 is initial
        progress = 0;
        int i = 0;

        while (i < term+setlmntYr && isStopped==false) {
            previewModel = new PreviewModel();

            if(linkedMap.get(fpYear+i) != null){
                previewModel = linkedMap.get(fpYear+i);
                this.riskCoverNormal = getRiskCoverNormal(i+1, plan);
                int premium = getPremium(fpYear+i,i+1);
                int normalAnnualPremium = getNormalAnnualPremium(i+1);

                previewModel.setRiskCoverNormal(previewModel.getRiskCoverAccidential()+getRiskCoverAccidential(riskCoverNormal,i+1));
                previewModel.setRiskCoverAccidential(0);
                previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium()+normalAnnualPremium);
                previewModel.setPremium(previewModel.getPremium()+premium);
                previewModel.setLoanValue(previewModel.getLoanValue()+getLoanValue(i));
                previewModel.setSurrenderValue((int)CustomMath.round(previewModel.getSurrenderValue() + surrenderValue, 0));
                if(i == term){
                    mat_amnt = getAmountRecieved(i);
                }
                if(setlmntYr>1){
                    double settlement;
                    settlement = getAmountRecieved(term);
                    setlmnt_amnt = ((settlement * getSetlmentFactor()) / 1000);
                    if (i>=term){
                        mat_amnt-= (int)Math.round(setlmnt_amnt);
                        if (mat_amnt > 0){

                            previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal()+mat_amnt);
                            previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential()+mat_amnt);
                        }
                        previewModel.setAmountRecieved(previewModel.getAmountRecieved() + (int)Math.round(setlmnt_amnt));
                    }
                }else {
                    previewModel.setAmountRecieved(previewModel.getAmountRecieved()+getAmountRecieved(i));
                }
                getNetAmountRecieved();
            }else {
                previewModel = new PreviewModel();
                previewModel.setYear(fpYear + i);
                linkedMap.put(fpYear+i ,previewModel);
                this.riskCoverNormal = getRiskCoverNormal(i+1, plan);
                int premium = getPremium(fpYear+i, i + 1);
                int normalAnnualPremium = getNormalAnnualPremium(i + 1);

                previewModel.setAge(getRiskCoverAccidential(riskCoverNormal ,i+1));
                previewModel.setNormalAnnualPremium(normalAnnualPremium);
                previewModel.setPremium(premium);
                previewModel.setLoanValue(getLoanValue(i));
                previewModel.setSurrenderValue((int) CustomMath.round(surrenderValue, 0));
                if(i == term){
                    mat_amnt = getAmountRecieved(i);
                }
                if(setlmntYr>1){
                    double settlement;
                    settlement = getAmountRecieved(term);
                    setlmnt_amnt = ((settlement * getSetlmentFactor()) / 1000);
                    if (i>=term){
                        mat_amnt-= (int)Math.round(setlmnt_amnt);
                        if (mat_amnt > 0){
                            previewModel.setRiskCoverNormal(mat_amnt);
                            previewModel.setRiskCoverAccidential(mat_amnt);
                        }
                        previewModel.setAmountRecieved((int)Math.round(setlmnt_amnt));
                    }
                }else {
                    previewModel.setAmountRecieved(getAmountRecieved(i));
                }
                getNetAmountRecieved();
            }

            progress = 10 + (incrementTerm * (i+1));
            BlissPlan.progressBarHandler.post(new Runnable() {
                @Override
                public void run() {
                    BlissPlan.progressBarTerm.setProgress((int) progress);
                }
            });
            mainProgress = BlissPlan.progressStatusPlan + (IdeaMixCalculator.incrementPlan*progress)/100.0;
            BlissPlan.progressBarPlan.setProgress((int)mainProgress);
            i++;

            BlissPlan.setTermText(String.valueOf(this.plan),String.valueOf((int)progress),i+"/"+this.term);
            BlissPlan.setPlanText(String.valueOf((int) mainProgress),IdeaMixCalculator.calculatedPlans+"/"+BIMData.getTotalPlans());

        }
    }
    /**
     * Variant for BlissPlan without the type argument. Rows are built like calculatePlan, but risk
     * cover always comes from getRiskCoverNormal and rcaPPT stays equal to ppt.
     */
    @Override
    public void calculateBlissPlan() {

        this.age = bimData.getAge();
        this.plan = bimData.getPlan();
        this.bonus = bimData.getBonus();
        this.ppt = this.rcaPPT = bimData.getPpt();
        this.term = bimData.getTerm();
        this.setlmntYr = bimData.getStlmntYr();
        BlissPlan.setTermText(String.valueOf(this.plan),"0","1/"+this.term);

        encashmentYear=2;
        this.modeFactor=bimData.getModeFactor();
        this.fpYear = bimData.getYear(bimData.getDate());
        this.fab = bimData.getFab();
        this.sumAssured = bimData.getSumAssured();

        this.FABColumn=getFABCount();
        BlissPlan.setTermText(String.valueOf(this.plan),"10","1/"+this.term);

        this.incrementTerm = (90.0/term);//10 is initial
        progress = 0;
        int i = 0;

        while (i < term+setlmntYr && isStopped==false) {
            previewModel = new PreviewModel();

            if(linkedMap.get(fpYear+i) != null){
                previewModel = linkedMap.get(fpYear+i);
                this.riskCoverNormal = getRiskCoverNormal(i+1, plan);
                int premium = getPremium(fpYear+i,i+1);
                int normalAnnualPremium = getNormalAnnualPremium(i+1);

                previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal()+riskCoverNormal);
                previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + getRiskCoverAccidential(riskCoverNormal,i+1));
                previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium()+normalAnnualPremium);
                previewModel.setPremium(previewModel.getPremium()+premium);
                previewModel.setLoanValue(previewModel.getLoanValue()+getLoanValue(i));
                previewModel.setSurrenderValue((int)CustomMath.round(previewModel.getSurrenderValue() + surrenderValue, 0));
                if(i == term){
                    mat_amnt = getAmountRecieved(i);
                }
                if(setlmntYr>1){
                    double settlement;
                    settlement = getAmountRecieved(term);
                    setlmnt_amnt = ((settlement * getSetlmentFactor()) / 1000);
                    if (i>=term){
                        mat_amnt-= (int)Math.round(setlmnt_amnt);
                        if (mat_amnt > 0){

                            previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal()+mat_amnt);
                            previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential()+mat_amnt);
                        }
                        previewModel.setAmountRecieved(previewModel.getAmountRecieved() + (int)Math.round(setlmnt_amnt));
                    }
                }else {
                    previewModel.setAmountRecieved(previewModel.getAmountRecieved()+getAmountRecieved(i));
                }
                getNetAmountRecieved();
            }else {
                previewModel = new PreviewModel();
                previewModel.setAge(age + i);
                previewModel.setYear(fpYear + i);
                linkedMap.put(fpYear+i ,previewModel);
                this.riskCoverNormal = getRiskCoverNormal(i+1, plan);
                int premium = getPremium(fpYear+i, i + 1);
                int normalAnnualPremium = getNormalAnnualPremium(i + 1);

                previewModel.setRiskCoverNormal(riskCoverNormal);
                previewModel.setRiskCoverAccidential(getRiskCoverAccidential(riskCoverNormal ,i+1));
                previewModel.setNormalAnnualPremium(normalAnnualPremium);
                previewModel.setPremium(premium);
                previewModel.setLoanValue(getLoanValue(i));
                previewModel.setSurrenderValue((int) CustomMath.round(surrenderValue, 0));
                if(i == term){
                    mat_amnt = getAmountRecieved(i);
                }
                if(setlmntYr>1){
                    double settlement;
                    settlement = getAmountRecieved(term);
                    setlmnt_amnt = ((settlement * getSetlmentFactor()) / 1000);
                    if (i>=term){
                        mat_amnt-= (int)Math.round(setlmnt_amnt);
                        if (mat_amnt > 0){
                            previewModel.setRiskCoverNormal(mat_amnt);
                            previewModel.setRiskCoverAccidential(mat_amnt);
                        }
                        previewModel.setAmountRecieved((int)Math.round(setlmnt_amnt));
                    }
                }else {
                    previewModel.setAmountRecieved(getAmountRecieved(i));
                }
                getNetAmountRecieved();
            }

            progress = 10 + (incrementTerm * (i+1));
            BlissPlan.progressBarHandler.post(new Runnable() {
                @Override
                public void run() {
                    BlissPlan.progressBarTerm.setProgress((int) progress);
                }
            });
            mainProgress = BlissPlan.progressStatusPlan + (IdeaMixCalculator.incrementPlan*progress)/100.0;
            BlissPlan.progressBarPlan.setProgress((int)mainProgress);
            i++;

            BlissPlan.setTermText(String.valueOf(this.plan),String.valueOf((int)progress),i+"/"+this.term);
            BlissPlan.setPlanText(String.valueOf((int) mainProgress),IdeaMixCalculator.calculatedPlans+"/"+BIMData.getTotalPlans());

        }
    }

    @Override
    public void calculateCrorpatiPlan(){



    }
    /**
     * Runs the same accumulation with no progress reporting, for a single plan. Plan 133 switches
     * to getRiskCoverNormal1 only when the year's row already exists.
     */
    @Override
    public void calculateSpecificPlan() {
        this.age = bimData.getAge();
        this.plan = bimData.getPlan();
        this.bonus = bimData.getBonus();
        this.ppt = this.rcaPPT = bimData.getPpt();
        this.term = bimData.getTerm();
        this.setlmntYr = bimData.getStlmntYr();

        encashmentYear=2;
        this.modeFactor=bimData.getModeFactor();
        this.fpYear = bimData.getYear(bimData.getDate());
        this.fab = bimData.getFab();
        this.sumAssured = bimData.getSumAssured();

        this.FABColumn=getFABCount();
        int i = 0;

        while (i < term+setlmntYr && isStopped==false) {
            previewModel = new PreviewModel();

            if(linkedMap.get(fpYear+i) != null){
                previewModel = linkedMap.get(fpYear+i);
                if(plan==133){
                    this.riskCoverNormal = getRiskCoverNormal1(i+1, plan);
                }else {
                    this.riskCoverNormal = getRiskCoverNormal(i+1, plan);
                }
                int premium = getPremium(fpYear+i,i+1);
                int normalAnnualPremium = getNormalAnnualPremium(i+1);

                previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal()+riskCoverNormal);
                previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + getRiskCoverAccidential(riskCoverNormal,i+1));
                previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium()+normalAnnualPremium);
                previewModel.setPremium(previewModel.getPremium()+premium);
                previewModel.setLoanValue(previewModel.getLoanValue()+getLoanValue(i));
                previewModel.setSurrenderValue((int)CustomMath.round(previewModel.getSurrenderValue() + surrenderValue, 0));
                if(i == term){
                    mat_amnt = getAmountRecieved(i);
                }
                if(setlmntYr>1){
                    double settlement;
                    settlement = getAmountRecieved(term);
                    setlmnt_amnt = ((settlement * getSetlmentFactor()) / 1000);
                    if (i>=term){
                        mat_amnt-= (int)Math.round(setlmnt_amnt);
                        if (mat_amnt > 0){

                            previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal()+mat_amnt);
                            previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential()+mat_amnt);
                        }
                        previewModel.setAmountRecieved(previewModel.getAmountRecieved() + (int)Math.round(setlmnt_amnt));
                    }
                }else {
                    previewModel.setAmountRecieved(previewModel.getAmountRecieved()+getAmountRecieved(i));
                }
                getNetAmountRecieved();
            }else {
                previewModel = new PreviewModel();
                previewModel.setAge(age + i);
                previewModel.setYear(fpYear + i);
                linkedMap.put(fpYear+i ,previewModel);
                this.riskCoverNormal = getRiskCoverNormal(i+1, this.plan);
                int premium = getPremium(fpYear+i, i + 1);
                int normalAnnualPremium = getNormalAnnualPremium(i + 1);

                previewModel.setRiskCoverNormal(riskCoverNormal);
                previewModel.setRiskCoverAccidential(getRiskCoverAccidential(riskCoverNormal ,i+1));
                previewModel.setNormalAnnualPremium(normalAnnualPremium);
                previewModel.setPremium(premium);
                previewModel.setLoanValue(getLoanValue(i));
                previewModel.setSurrenderValue((int) CustomMath.round(surrenderValue, 0));
                if(i == term){
                    mat_amnt = getAmountRecieved(i);
                }
                if(setlmntYr>1){
                    double settlement;
                    settlement = getAmountRecieved(term);
                    setlmnt_amnt = ((settlement * getSetlmentFactor()) / 1000);
                    if (i>=term){
                        mat_amnt-= (int)Math.round(setlmnt_amnt);
                        if (mat_amnt > 0){
                            previewModel.setRiskCoverNormal(mat_amnt);
                            previewModel.setRiskCoverAccidential(mat_amnt);
                        }
                        previewModel.setAmountRecieved((int)Math.round(setlmnt_amnt));
                    }
                }else {
                    previewModel.setAmountRecieved(getAmountRecieved(i));
                }
                getNetAmountRecieved();
            }

            i++;


        }
    }

    /**
     * Gets the adapter again on each call. It reads the yearly factor for the settlement-year
     * count from bimData, and callers treat the result as per thousand.
     */
    private double getSetlmentFactor() {
        adapter = DBAdapter.getAdapter(context,dbPath);
        return this.adapter.getSettlementFactor(String.valueOf(this.bimData.getStlmntYr()),"Yearly");
    }

    /*
    *  For IMC plan
    * Maps the sum assured to the FAB column name used in the database
    * */
    private String getFABCount() {
        // Bands are inclusive. For example, 25000 maps to FAB1, 50001 to FAB3 and 200000 to FAB4.
        // The result is also written to the FABColumn field.
        if (sumAssured <= 25000) {
            FABColumn = "FAB1";
        } else if (sumAssured >= 25001 && sumAssured <= 50000) {
            FABColumn = "FAB2";
        } else if (sumAssured >= 50001 && sumAssured <= 199999) {
            FABColumn = "FAB3";
        } else if (sumAssured >= 200000) {
            FABColumn = "FAB4";
        }
        return FABColumn;
    }

    private int getRiskCoverNormal(int currentYear, int plan) {
        // Multiplied and divided in int before widening, so 12345 gives 123450/100 = 1234. The
        // rider sum from getSumTR is then added for years up to term, and later years return 0.
        double sumAssured = ((10 * this.sumAssured) / 100);
        if(currentYear < term+1) {
            return (int) CustomMath.round(sumAssured + 0 + bimData.getSumTR(), 0);
        }else {
            return 0;
        }
    }

    /**
     * Cover for plan 133: three times the sum assured, plus accrued bonus, plus the FAB share,
     * plus the rider sum.
     */
    private int getRiskCoverNormal1(int currentYear, int plan) {
            // FAB share: fixed at term end, none before year 15, from the table otherwise
            double intSA;
            if(currentYear == term){
                intSA = ((sumAssured / 1000.0) * fab);
            }else if(currentYear < 15){
                intSA = 0;
            }else{
                adapter = DBAdapter.getAdapter(context,dbPath);
                int fabValue = adapter.getFABValue(String.valueOf(bimData.getPlan()), String.valueOf(currentYear), FABColumn);
                intSA = ((sumAssured / 1000.0) * fabValue);
            }
            // Bonus accrues per thousand per year. For example, 100000 with bonus 40 in year 10
            // gives 40000.
            double bASA = (double) sumAssured * bonus / 1000.0 * currentYear;
            // The int cast applies only to sumAssured * 3. The other terms keep their fractions
            // until the final rounding.
            double netRCA = (int) (sumAssured * 3) + bASA + intSA + bimData.getSumTR();
            return (int) CustomMath.round(netRCA, 0);

    }



    /**
     * Adds the sum from getSumDAB to the given cover when the year qualifies, and otherwise
     * returns it unchanged. It relies on age, plan, term and rcaPPT already being set. For
     * example, age 30 with an age cap of 70 and term 25 on plan 933 adds it through year 25 but
     * not in year 26.
     */
    private int getRiskCoverAccidential(int RCA,int year){
        if(bimData.getDabAgeMax() > 0){
            if(plan == 933){
                if(age+year <=bimData.getDabAgeMax() && year <=term ){
                    RCA=RCA+bimData.getSumDAB();
                }
            }else if(plan==830){
                if(age+year <=bimData.getDabAgeMax() ){
                    RCA=RCA+bimData.getSumDAB();
                }
            }else{
                if(age+year <=bimData.getDabAgeMax() && year <=rcaPPT ){
                    RCA=RCA+bimData.getSumDAB();
                }
            }
        }else{
            // With no age cap, only the year limit applies. That limit is term for plans 933, 830
            // and 833, and rcaPPT for all others.
            if(plan == 933 || plan==830 || plan==833){
                if (year <=term ){
                    RCA=RCA+bimData.getSumDAB();
                }
            }else {
                if (year <=rcaPPT ){
                    RCA=RCA+bimData.getSumDAB();
                }
            }
        }
        return RCA;
    }

    /*
    *  Yearly premium for the given policy year, multiplied by the mode factor
    */
    private int getNormalAnnualPremium(int currentYear) {
        // Premium is charged only within ppt, and 0 is returned afterwards. Plans 833 and 933
        // switch to the second premium from year 2.
        int annualPremium=0;
        int premium = 0;
        if(currentYear<=ppt){
            if((this.plan==833 && currentYear>1) || (this.plan==933 && currentYear>1)){
                premium=bimData.getSecondPremium();
            }else{
                premium=bimData.getTotalPremium();
            }
            /* Drop the accidental premium once the age limit is passed */
            if(bimData.getDabAgeMax() > 0){
                if(currentYear+age <= bimData.getDabAgeMax()){
                    annualPremium =  (premium);
                }else{
                    annualPremium =  (bimData.getTotalPremium()-bimData.getDabPremium());
                }
            }else{
                if(age+currentYear <=70){
                    annualPremium =  (premium);
                }else{
                    annualPremium =  (bimData.getTotalPremium()-bimData.getDabPremium());
                }
            }

        }
        // The mode factor is applied last, so a zero premium stays zero.
        return annualPremium * this.modeFactor;
    }

    /*
    *  To get Actual premium with applying mode factor
    */
    private int getPremium(int fpYear,int currentYear) {
        // Produces the same figure as getNormalAnnualPremium for the same policy year. The
        // calendar-year argument does not change the result.
        int premium = 0;
        int annualPremium=0;
        if(currentYear<=ppt){
            if((this.plan==833 && currentYear>1) || (this.plan==933 && currentYear>1)){
                premium=bimData.getSecondPremium();
            }else{
                premium=bimData.getTotalPremium();
            }
            /* Drop the accidental premium once the age limit is passed */

            if(bimData.getDabAgeMax() > 0){
                if(currentYear+age <= bimData.getDabAgeMax()){
                    annualPremium =  premium;
                }else{
                    annualPremium =  (bimData.getTotalPremium()-bimData.getDabPremium());
                }
            }else{
                if(age+currentYear <=70){
                    annualPremium =  premium;
                }else{
                    annualPremium =  (bimData.getTotalPremium()-bimData.getDabPremium());
                }
            }

        }

        return annualPremium * this.modeFactor;
    }

    /*
        *  For IMC plan
        * Builds the list of premium years, stepping by option once PPT is passed
        * */
    private ArrayList<Integer> getPremiumYears(int PPT, int option, int theCount, int fpYear) {

        // Example: fpYear 1, PPT 3, option 2 and theCount 6 give [1, 2, 3, 5, 7]. Past PPT the
        // index jumps by option - 1 before adding, and the loop's own increment makes the step
        // option. The last year added can therefore exceed fpYear + theCount.
        ArrayList<Integer> yearList = new ArrayList<>();

        for (int i = fpYear; i <= fpYear + theCount; i++) {
            if (i < PPT) {
                yearList.add(i);
            } else if (i == PPT) {
                yearList.add(i);
            } else {
                i = (i + (option - 1));
                yearList.add(i);
            }

        }

        return yearList;
    }

    /**
     * Non-zero only when the argument equals the term from bimData. The formula chosen depends on
     * the plan.
     */
    private int getAmountRecieved(int year) {
        if (this.plan==133){
            if(bimData.getTerm() ==year){
                // At year equal to term, getRiskCoverNormal gives 10 percent of the sum assured
                // plus the rider sum, so subtracting the rider sum leaves the 10 percent.
                return getRiskCoverNormal(year,this.plan) - bimData.getSumTR();
            }else{
                return 0;
            }
        }else if(this.plan==830){
            if(bimData.getTerm() ==year){
                // Sum assured plus bonus over the full term plus FAB, both per thousand.
                // sumAssured / 1000 truncates in int. For example, 100000 with bonus 40, term 20
                // and fab 50 gives 100000 + 80000 + 5000 = 185000.
                return sumAssured+((sumAssured / 1000) * bonus * term) + ((sumAssured / 1000) * fab);
            }else{
                return 0;
            }
        }else if(this.plan == 833 || this.plan == 933){
            if(bimData.getTerm() ==year){
                return sumAssured+((sumAssured / 1000) * bonus * term) + ((sumAssured / 1000) * fab);
            }else{
                return 0;
            }
        }else{
            if(bimData.getTerm() ==year){
                return getRiskCoverNormal(year,this.plan) - bimData.getSumTR();
            }else{
                return 0;
            }
        }

    }

    /**
     * Compares the row's accumulated amount received with its accumulated premium. Received 185000
     * against premium 10000 gives net 175000 and own 0. Received 5000 gives own 5000 and net 0. An
     * exact match goes to the else branch with own 0.
     */
    private void getNetAmountRecieved(){
        if(previewModel.getAmountRecieved() > 0){
            int diff = previewModel.getAmountRecieved()-previewModel.getPremium();
            if(diff>0){
                previewModel.setPremiumOwn(0);
                previewModel.setNetAmountRecieved(diff);
            }else{
                previewModel.setPremiumOwn(Math.abs(diff));
                previewModel.setNetAmountRecieved(0);
            }

        }else{
            // With nothing received, the whole premium counts as the policyholder's own outlay.
            previewModel.setPremiumOwn(previewModel.getPremium());
            previewModel.setNetAmountRecieved(0);
        }
    }

    /**
     * Always sets the surrenderValue field first. It then returns a rounded share of it chosen by
     * term band: for example, 50000 with term 25 gives 40000. For plans 814 and 914, terms above
     * 35 leave the result at 0, while plans 833 and 933 use 60 percent above 31.
     */
    private int getLoanValue(int i) {
        int loanValue=0;
        double temploanValue=0;
        if(plan == 814 || plan== 914 ) {
            this.surrenderValue=getSurrenderValue(i);
            if(this.term<=23){
                temploanValue = (int) CustomMath.round(((this.surrenderValue * 90) / 100),0);
            }else if((this.term>=24) && (this.term<=27)){
                temploanValue = (int) CustomMath.round((( this.surrenderValue* 80) / 100),0);
            }else if((this.term>=28) && (this.term<=31)){
                temploanValue = (int) CustomMath.round((( this.surrenderValue* 70) / 100),0);
            }else if((this.term>=32) && (this.term<=35)){
                temploanValue = (int) CustomMath.round((( this.surrenderValue* 60) / 100),0);
            }
        }else if(plan == 833 || plan== 933 ) {
            this.surrenderValue=getSurrenderValue(i);
            Log.d("getLoanValue", "" + this.term);
            Log.d("surrenderValue", "" + this.surrenderValue);
            if(this.term<=23){
                temploanValue = (int) CustomMath.round((( this.surrenderValue * 90) / 100),0);
            }else if((this.term>=24) && (this.term<=27)){
                temploanValue = (int) CustomMath.round((( this.surrenderValue* 80) / 100),0);
            }else if((this.term>=28) && (this.term<=31)){
                temploanValue = (int) CustomMath.round((( this.surrenderValue* 70) / 100),0);
            }else{
                temploanValue = (int) CustomMath.round((( this.surrenderValue* 60) / 100),0);
            }

        }else{
            // Plans outside the named cases lend 90 percent whatever the term.
            this.surrenderValue=getSurrenderValue(i);
            temploanValue = (int) CustomMath.round(((this.surrenderValue * 90) / 100),0);
        }

        return (int)temploanValue;
    }

    /**
     * Receives the zero-based loop index as the year, so indexes below encashmentYear return 0.
     * The value is the paid-up share plus bonus, times a factor in percent. For example, sum
     * 100000, ppt 20, year 5, bonus 40 and factor 30 give (25000 + 20000) * 30 / 100 = 13500.
     */
    private double getSurrenderValue(int i) {
        int year = i;
        if(plan==830){
            if(year >= encashmentYear){
                // Paid-up share grows with years paid and stops at ppt. For example, with ppt 20,
                // year 25 counts as 20/20.
                double temp1 = (double)(sumAssured)*(year<=ppt?year:ppt)/(ppt);
                double svFactor = DBAdapter.getAdapter(context,dbPath).getSurrenderFactor(year, term, "SV");
                // Computed in int before widening, so the bonus per year is truncated.
                double temp2 = (sumAssured*bonus/1000)*year;
                return (temp1+temp2)*svFactor/100;
            }
        }else{
            if(year >= encashmentYear){
                double temp1 = (double)(sumAssured)*(year<=ppt?year:ppt)/(ppt);
                double temp2;
                double svFactor;
                DBAdapter adapter = DBAdapter.getAdapter(context,dbPath);
                // Plans 2, 5 and 8 read the factor by attained age, with the year capped at 6.
                // Plans 162, 833 and 933 look it up by year and term. Any other plan uses year and
                // ppt.
                if(bimData.getPlan() == 2 || bimData.getPlan() == 5 || bimData.getPlan() == 8){
                    // Year 7 and beyond all look up the row for 6.
                    svFactor =  adapter.getSurrenderFactor("select RATE from SVW where age = ? and ppt = ?",new String[]{String.valueOf(age+year),String.valueOf((year<7?year:6))});
                    temp2 = (sumAssured*bonus/1000)*year;
                    return (temp1+temp2)*svFactor/100;
                }else if(bimData.getPlan() == 162){
                    svFactor = adapter.getSurrenderFactor(year, term, "SV");
                    temp2 = (sumAssured*bonus/1000)*year;
                    return (temp1+temp2)*svFactor/100;
                }else if(bimData.getPlan() == 833 || bimData.getPlan() == 933){
                    svFactor = adapter.getSurrenderFactor(year, term, "SV");
                    temp2 = (sumAssured*bonus/1000)*year;
                    return (temp1+temp2)*svFactor/100;
                }else{
                    svFactor = adapter.getSurrenderFactor(year, ppt, "SV");
                    temp2 = (sumAssured*bonus/1000)*year;
                    return (temp1+temp2)*svFactor/100;
                }
            }
        }
        return 0;
    }

    @Override
    public List<String> getColumnNames() {
        return null;
    }

    /**
     * Only sets the flag. A running loop stops before its next year, so rows already written stay
     * in linkedMap.
     */
    @Override
    public void stopCalculating(){
        this.isStopped = true;
    }

}
