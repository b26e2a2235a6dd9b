/*
 * Builds a year-by-year benefit illustration for one insurance plan into a map shared by plan
 * calculators and keyed by calendar year, adding onto rows that earlier calculations have already
 * filled. Each calculate method copies its inputs from BIMData into fields. It then loops over
 * term plus settlement years, working out premium, risk cover, accidental cover, loan and
 * surrender value, and maturity or settlement amounts through private helpers, several of which
 * read rate tables through DBAdapter. The helpers share state through fields: getLoanValue stores
 * the surrenderValue that its caller reads next, getRiskCoverAccidential may rewrite rcaPPT, and
 * getNetAmountRecieved works on the loop's current previewModel. The variants differ in which
 * screen's progress bars they update: MainActivity, BlissPlan or none.
 */
package norvorix;

import android.content.Context;

import com.velberio.bliss_norvorix.MainActivity;
import com.velberio.bliss_norvorix.blissPlans.BlissPlan;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import util.CustomMath;
import util.DBAdapter;

/**
 * Holds the state of one plan calculation in fields that each calculate method overwrites, so two
 * calculations running at once on one instance would share them.
 */
public class IMC_14 implements IMC{
    /**
     * Inputs copied from BIMData when a calculation starts. mat_amnt carries the part of the
     * maturity amount still unpaid from one settlement year to the next, and rcaPPT is the year
     * limit for accidental cover.
     */
    private int age,plan,bonus,ppt,term,setlmntYr=1,fpYear,sumAssured,fab,encashmentYear,riskCoverNormal,rcaPPT,mat_amnt;
    /**
     * getLoanValue writes surrenderValue and its caller reads it in the same year. progress runs
     * from 0 to 100 for this plan, mainProgress maps it onto the overall bar, and setlmnt_amnt is
     * one settlement instalment.
     */
    private double advModeFactor=1,advTFactor=1,surrenderValue,progress,incrementTerm,mainProgress,setlmnt_amnt;
    private ArrayList<Integer> yearList;
    private int modeFactor=1;
    private PreviewModel previewModel;
    private String FABColumn;
    private List<String> columnNames;
    private BIMData bimData;
    private DBAdapter adapter;
    /**
     * Rows shared across plan calculators and keyed by calendar year. A row that is already
     * present gets this plan's figures added to it, and a missing row is created and stored.
     */
    private Map<Integer,PreviewModel> linkedMap;
    /**
     * Volatile, so the loop condition sees a call to stopCalculating made from another thread the
     * next time it is checked.
     */
    private volatile boolean isStopped;
    private Context context;
    private String dbPath;
    /**
     * Only stores its arguments and reads no input until a calculate method runs. The map is kept
     * by reference, so every row written here is visible to the caller.
     */
    public IMC_14(Context context, String dbPath, BIMData data, Map<Integer,PreviewModel> map){
        this.context=context;
        this.dbPath=dbPath;
        this.bimData=data;
        this.linkedMap=map;
    }
    /**
     * Runs the calculation on the MainActivity screen. It loads inputs and looks up
     * advance-premium factors when an advance year is set for a non-single mode. It then fills one
     * row per year from the first premium year through term plus settlement years, reporting
     * progress after every row.
     */
    @Override
    public void calculatePlan() {

        this.age=bimData.getAge();
        plan= bimData.getPlan();
        bonus=bimData.getBonus();
        ppt=rcaPPT=bimData.getPpt();
        term=bimData.getTerm();
        setlmntYr=bimData.getStlmntYr();

        // Shows 0 percent and year 1 of the term before any lookup runs.
        MainActivity.setTermText(String.valueOf(plan),"0","1/"+ term);
        // Surrender value is 0 for loop indexes below this, so plan 162 gets a value from index 1
        // and every other plan from index 2.
        encashmentYear=plan==162?1:2;
        // For plan 8, accidental cover runs until age 70 rather than to the end of the premium
        // term. Example: age 30 gives rcaPPT 40.
        rcaPPT=plan==8?70-age:rcaPPT;

        modeFactor=bimData.getModeFactor();

        // Calendar year of the start date. fpYear+i is the map key for loop index i.
        fpYear=bimData.getYear(bimData.getDate());
        fab= bimData.getFab();
        sumAssured= bimData.getSumAssured();
        // Must be set before the loop, because getRiskCoverNormal and getRiskCoverNormal1 pass it
        // as the column for FAB table lookups.
        FABColumn=getFABCount();
        boolean isSingle=bimData.getMode().equalsIgnoreCase("Single");

        // Single-premium mode skips these lookups and leaves both factors at 1.
        if(bimData.getAdvPreYr()>0 && !isSingle){
            adapter=DBAdapter.getAdapter(context,dbPath);
            advModeFactor=adapter.getAdvModeFactor(bimData.getMode(), String.valueOf(bimData.getAdvPreCount()));
            advTFactor=adapter.getAdvTFactor(bimData.getMode(),String.valueOf(12));
            if(bimData.isAdvPreContinuation()){
                yearList =getPremiumYears(bimData.getAdvPreYr(),bimData.getAdvPreCount(),bimData.getPpt(),fpYear);
            }
        }
        // Moves the term bar to 10 percent once setup is done, and the loop fills in the remaining
        // 90.
        MainActivity.setTermText(String.valueOf(plan),"10","1/"+ term);
        incrementTerm=90.0/term;
        progress=0.0;

        // Runs term+setlmntYr times. Index i is policy year i+1 and calendar year fpYear+i.
        // Example: term 20 with setlmntYr 1 gives 21 rows, the last at i equal to term, which is
        // where getAmountRecieved pays out.
        for(int i = 0; i< term +setlmntYr && !isStopped; i++){

            previewModel=new PreviewModel();

            // Another plan has already produced a row for this year, so each figure below is added
            // to what the row holds.
            if(linkedMap.get(fpYear+i)!=null){
                previewModel=linkedMap.get(fpYear+i);
                riskCoverNormal=getRiskCoverNormal(i+1,plan);
                int premiun=getPremium(fpYear+i,i+1);
                int nap=getNormalAnnualPremium(i+1);
                previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal()+riskCoverNormal);
                previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential()+getRiskCoverAccidential(riskCoverNormal,i+1));
                previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium()+nap);
                previewModel.setPremium(previewModel.getPremium()+premiun);
                // getLoanValue must run before the next line, because it stores this year's
                // surrender value in the surrenderValue field that the next line adds.
                previewModel.setLoanValue(previewModel.getLoanValue()+getLoanValue(i));
                previewModel.setSurrenderValue((int) CustomMath.round(previewModel.getSurrenderValue()+surrenderValue,0));
                // getAmountRecieved returns a non-zero lump sum only when its argument equals the
                // term. So mat_amnt is captured once, at i equal to term, and each later
                // instalment then reduces it.
                if(i== term){
                    mat_amnt =getAmountRecieved(i);
                }
                // When settlement spans more than one year, the lump sum is paid in instalments of
                // getAmountRecieved(term) times the settlement factor per thousand. Example: lump
                // sum 200000 and factor 250 give instalments of 50000. At i equal to term,
                // mat_amnt falls to 150000, which is added to both covers while 50000 is recorded
                // as received; the next year leaves 100000.
                if (setlmntYr >1){
                    setlmnt_amnt=(getAmountRecieved(term)*getSetlmentFactor())/1000;
                    if (i >= term){
                        mat_amnt = (mat_amnt-(int) Math.round(setlmnt_amnt));
                        if (mat_amnt > 0) {
                            previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + mat_amnt);
                            previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + mat_amnt);
                        }
                        previewModel.setAmountRecieved(previewModel.getAmountRecieved()+ (int) Math.round(setlmnt_amnt));
                    }
                }
                else {
                    // Single-year settlement: the lump sum lands in the row where i equals term,
                    // and every other row adds 0.
                    previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved(i));
                }
                // Must run after amount received and premium are set, since it reads both back
                // from previewModel to split the row into net receipt and own outlay.
                getNetAmountRecieved();
            }
            else {
                // The new row goes into the map before its figures are set. The setters below
                // still reach it because the map holds the same object.
                previewModel=new PreviewModel();
                previewModel.setAge(age+i);
                previewModel.setYear(fpYear+i);
                linkedMap.put(fpYear+i,previewModel);
                // Plan 133 takes its cover from getRiskCoverNormal1 only when the row is new. A
                // row merged in the branch above uses getRiskCoverNormal.
                if (plan == 133) {
                    riskCoverNormal=getRiskCoverNormal1(i+1,plan);
                }
                else {
                    riskCoverNormal=getRiskCoverNormal(i+1,plan);
                }
                int premiun=getPremium(fpYear+i,i+1);
                int nap=getNormalAnnualPremium(i+1);
                previewModel.setRiskCoverNormal(riskCoverNormal);
                previewModel.setRiskCoverAccidential(getRiskCoverAccidential(riskCoverNormal,i+1));
                previewModel.setNormalAnnualPremium(nap);
                previewModel.setPremium(premiun);
                previewModel.setLoanValue(getLoanValue(i));
                previewModel.setSurrenderValue((int) CustomMath.round(surrenderValue,0));
                if(i== term){
                    mat_amnt =getAmountRecieved(i);
                }
                if (setlmntYr >1){
                    setlmnt_amnt=(getAmountRecieved(term)*getSetlmentFactor())/1000;
                    if (i >= term){
                        mat_amnt = mat_amnt-(int) Math.round(setlmnt_amnt);
                        if (mat_amnt > 0) {
                            // In a new row, the remaining maturity amount replaces both covers set
                            // above instead of being added to them.
                            previewModel.setRiskCoverNormal(mat_amnt);
                            previewModel.setRiskCoverAccidential(mat_amnt);
                        }
                        previewModel.setAmountRecieved((int) Math.round(setlmnt_amnt));
                    }
                }
                else {
                    previewModel.setAmountRecieved(getAmountRecieved(i));
                }
                getNetAmountRecieved();
            }

            // The first 10 percent is spent before the loop and the remaining 90 is split evenly
            // over the term. Example: term 20 adds 4.5 per year and reaches 100 after year 20;
            // settlement years stay at 100.
            progress=incrementTerm*Math.min(i+1, term)+10;

            // The Runnable reads the progress field when it runs on the handler's thread, so it
            // shows whatever value the field holds at that moment, which may be a later year's
            // value.
            MainActivity.progressBarHandler.post(new Runnable() {
                @Override
                public void run() {
                    MainActivity.progressBarTerm.setProgress((int) progress);
                }
            });

            // Scales this plan's 0 to 100 progress into its share of the overall bar. Example:
            // progressStatusPlan 40, incrementPlan 20 and progress 55 give 40 + 11 = 51.
            mainProgress=MainActivity.progressStatusPlan +((IdeaMixCalculator.incrementPlan*progress)/100);
            MainActivity.progressBarPlan.setProgress((int) mainProgress);
            // The year count is capped at the term, so settlement rows keep showing term/term.
            MainActivity.setTermText(String.valueOf(plan),String.valueOf((int) progress),Math.min(i+1, term)+"/"+ term);
            MainActivity.setPlanText(String.valueOf((int) mainProgress),IdeaMixCalculator.calculatedPlans+"/"+ BIMData.getTotalPlans());
        }
    }

    /**
     * Same yearly loop as calculatePlan, but it reports to the BlissPlan screen and fixes the
     * encashment year at 2. It also skips the advance-premium lookups and the plan 8 age limit on
     * accidental cover, and uses getRiskCoverNormal for every plan.
     */
    @Override
    public void calculateCrorpatiPlan() {
        this.age=bimData.getAge();
        plan= bimData.getPlan();
        bonus=bimData.getBonus();
        ppt=rcaPPT=bimData.getPpt();
        term=bimData.getTerm();
        setlmntYr=bimData.getStlmntYr();

        BlissPlan.setTermText(String.valueOf(plan),"0","1/"+ term);
        encashmentYear=2;

        modeFactor=bimData.getModeFactor();

        fpYear=bimData.getYear(bimData.getDate());
        fab= bimData.getFab();
        sumAssured= bimData.getSumAssured();
        FABColumn=getFABCount();
        BlissPlan.setTermText(String.valueOf(plan),"10","1/"+ term);
        incrementTerm=90.0/term;
        progress=0.0;

        // Rows are merged into or added to linkedMap with the same ordering rules as
        // calculatePlan: getLoanValue before the surrender value, and amounts before
        // getNetAmountRecieved.
        for(int i = 0; i< term +setlmntYr && !isStopped; i++){

            previewModel=new PreviewModel();

            if(linkedMap.get(fpYear+i)!=null){
                previewModel=linkedMap.get(fpYear+i);
                riskCoverNormal=getRiskCoverNormal(i+1,plan);
                int premiun=getPremium(fpYear+i,i+1);
                int nap=getNormalAnnualPremium(i+1);
                previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal()+riskCoverNormal);
                previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential()+getRiskCoverAccidential(riskCoverNormal,i+1));
                previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium()+nap);
                previewModel.setPremium(previewModel.getPremium()+premiun);
                // As in calculatePlan, this call sets the surrenderValue field that the next line
                // reads.
                previewModel.setLoanValue(previewModel.getLoanValue()+getLoanValue(i));
                previewModel.setSurrenderValue((int) CustomMath.round(previewModel.getSurrenderValue()+surrenderValue,0));
                if(i== term){
                    mat_amnt =getAmountRecieved(i);
                }
                if (setlmntYr >1){
                    setlmnt_amnt=(getAmountRecieved(term)*getSetlmentFactor())/1000;
                    if (i >= term){
                        mat_amnt = (mat_amnt-(int) Math.round(setlmnt_amnt));
                        if (mat_amnt > 0) {
                            previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + mat_amnt);
                            previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + mat_amnt);
                        }
                        previewModel.setAmountRecieved(previewModel.getAmountRecieved()+ (int) Math.round(setlmnt_amnt));
                    }
                }
                else {
                    previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved(i));
                }
                getNetAmountRecieved();
            }
            else {
                previewModel=new PreviewModel();
                previewModel.setAge(age+i);
                previewModel.setYear(fpYear+i);
                linkedMap.put(fpYear+i,previewModel);
                riskCoverNormal=getRiskCoverNormal(i+1,plan);
                int premiun=getPremium(fpYear+i,i+1);
                int nap=getNormalAnnualPremium(i+1);
                previewModel.setRiskCoverNormal(riskCoverNormal);
                previewModel.setRiskCoverAccidential(getRiskCoverAccidential(riskCoverNormal,i+1));
                previewModel.setNormalAnnualPremium(nap);
                previewModel.setPremium(premiun);
                previewModel.setLoanValue(getLoanValue(i));
                previewModel.setSurrenderValue((int) CustomMath.round(surrenderValue,0));
                if(i== term){
                    mat_amnt =getAmountRecieved(i);
                }
                if (setlmntYr >1){
                    setlmnt_amnt=(getAmountRecieved(term)*getSetlmentFactor())/1000;
                    if (i >= term){
                        mat_amnt = mat_amnt-(int) Math.round(setlmnt_amnt);
                        if (mat_amnt > 0) {
                            previewModel.setRiskCoverNormal(mat_amnt);
                            previewModel.setRiskCoverAccidential(mat_amnt);
                        }
                        previewModel.setAmountRecieved((int) Math.round(setlmnt_amnt));
                    }
                }
                else {
                    previewModel.setAmountRecieved(getAmountRecieved(i));
                }
                getNetAmountRecieved();
            }

            progress=incrementTerm*Math.min(i+1, term)+10;

            // As above, the progress field is read when the posted Runnable runs, not when it is
            // posted.
            BlissPlan.progressBarHandler.post(new Runnable() {
                @Override
                public void run() {
                    BlissPlan.progressBarTerm.setProgress((int) progress);
                }
            });

            mainProgress=BlissPlan.progressStatusPlan +((IdeaMixCalculator.incrementPlan*progress)/100);
            BlissPlan.progressBarPlan.setProgress((int) mainProgress);
            BlissPlan.setTermText(String.valueOf(plan),String.valueOf((int) progress),Math.min(i+1, term)+"/"+ term);
            BlissPlan.setPlanText(String.valueOf((int) mainProgress),IdeaMixCalculator.calculatedPlans+"/"+ BIMData.getTotalPlans());
        }
    }

    /**
     * Same steps and screen updates as calculateCrorpatiPlan: encashment year 2, no
     * advance-premium lookups, and getRiskCoverNormal for every plan.
     */
    @Override
    public void calculateBlissPlan() {
        this.age=bimData.getAge();
        plan= bimData.getPlan();
        bonus=bimData.getBonus();
        ppt=rcaPPT=bimData.getPpt();
        term=bimData.getTerm();
        setlmntYr=bimData.getStlmntYr();

        BlissPlan.setTermText(String.valueOf(plan),"0","1/"+ term);
        encashmentYear=2;

        modeFactor=bimData.getModeFactor();

        fpYear=bimData.getYear(bimData.getDate());
        fab= bimData.getFab();
        sumAssured= bimData.getSumAssured();
        FABColumn=getFABCount();
        BlissPlan.setTermText(String.valueOf(plan),"10","1/"+ term);
        incrementTerm=90.0/term;
        progress=0.0;

        for(int i = 0; i< term +setlmntYr && !isStopped; i++){

            previewModel=new PreviewModel();

            if(linkedMap.get(fpYear+i)!=null){
                previewModel=linkedMap.get(fpYear+i);
                riskCoverNormal=getRiskCoverNormal(i+1,plan);
                int premiun=getPremium(fpYear+i,i+1);
                int nap=getNormalAnnualPremium(i+1);
                previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal()+riskCoverNormal);
                previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential()+getRiskCoverAccidential(riskCoverNormal,i+1));
                previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium()+nap);
                previewModel.setPremium(previewModel.getPremium()+premiun);
                // Sets surrenderValue, which the next line adds to the row.
                previewModel.setLoanValue(previewModel.getLoanValue()+getLoanValue(i));
                previewModel.setSurrenderValue((int) CustomMath.round(previewModel.getSurrenderValue()+surrenderValue,0));
                if(i== term){
                    mat_amnt =getAmountRecieved(i);
                }
                if (setlmntYr >1){
                    setlmnt_amnt=(getAmountRecieved(term)*getSetlmentFactor())/1000;
                    if (i >= term){
                        mat_amnt = (mat_amnt-(int) Math.round(setlmnt_amnt));
                        if (mat_amnt > 0) {
                            previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + mat_amnt);
                            previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + mat_amnt);
                        }
                        previewModel.setAmountRecieved(previewModel.getAmountRecieved()+ (int) Math.round(setlmnt_amnt));
                    }
                }
                else {
                    previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved(i));
                }
                getNetAmountRecieved();
            }
            else {
                previewModel=new PreviewModel();
                previewModel.setAge(age+i);
                previewModel.setYear(fpYear+i);
                linkedMap.put(fpYear+i,previewModel);
                riskCoverNormal=getRiskCoverNormal(i+1,plan);
                int premiun=getPremium(fpYear+i,i+1);
                int nap=getNormalAnnualPremium(i+1);
                previewModel.setRiskCoverNormal(riskCoverNormal);
                previewModel.setRiskCoverAccidential(getRiskCoverAccidential(riskCoverNormal,i+1));
                previewModel.setNormalAnnualPremium(nap);
                previewModel.setPremium(premiun);
                previewModel.setLoanValue(getLoanValue(i));
                previewModel.setSurrenderValue((int) CustomMath.round(surrenderValue,0));
                if(i== term){
                    mat_amnt =getAmountRecieved(i);
                }
                if (setlmntYr >1){
                    setlmnt_amnt=(getAmountRecieved(term)*getSetlmentFactor())/1000;
                    if (i >= term){
                        mat_amnt = mat_amnt-(int) Math.round(setlmnt_amnt);
                        if (mat_amnt > 0) {
                            previewModel.setRiskCoverNormal(mat_amnt);
                            previewModel.setRiskCoverAccidential(mat_amnt);
                        }
                        previewModel.setAmountRecieved((int) Math.round(setlmnt_amnt));
                    }
                }
                else {
                    previewModel.setAmountRecieved(getAmountRecieved(i));
                }
                getNetAmountRecieved();
            }

            progress=incrementTerm*Math.min(i+1, term)+10;

            BlissPlan.progressBarHandler.post(new Runnable() {
                @Override
                public void run() {
                    BlissPlan.progressBarTerm.setProgress((int) progress);
                }
            });

            mainProgress=BlissPlan.progressStatusPlan +((IdeaMixCalculator.incrementPlan*progress)/100);
            BlissPlan.progressBarPlan.setProgress((int) mainProgress);
            BlissPlan.setTermText(String.valueOf(plan),String.valueOf((int) progress),Math.min(i+1, term)+"/"+ term);
            BlissPlan.setPlanText(String.valueOf((int) mainProgress),IdeaMixCalculator.calculatedPlans+"/"+ BIMData.getTotalPlans());
        }

    }

    @Override
    public void calculateBlissPlan(String blissType) {

    }

    /**
     * Same yearly loop with no progress bars or screen text. Unlike calculatePlan, plan 133 gets
     * getRiskCoverNormal1 only when merging into an existing row, while new rows use
     * getRiskCoverNormal.
     */
    @Override
    public void calculateSpecificPlan() {
        this.age=bimData.getAge();
        plan= bimData.getPlan();
        bonus=bimData.getBonus();
        ppt=rcaPPT=bimData.getPpt();
        term=bimData.getTerm();
        setlmntYr=bimData.getStlmntYr();

        encashmentYear=2;

        modeFactor=bimData.getModeFactor();

        fpYear=bimData.getYear(bimData.getDate());
        fab= bimData.getFab();
        sumAssured= bimData.getSumAssured();
        FABColumn=getFABCount();

        // Ends early if stopCalculating is called, and rows filled before that stay in linkedMap.
        for(int i = 0; i< term +setlmntYr && !isStopped; i++) {
            previewModel = new PreviewModel();
            if (linkedMap.get(fpYear + i) != null) {
                previewModel = linkedMap.get(fpYear + i);
                if (plan == 133) {
                    riskCoverNormal=getRiskCoverNormal1(i+1,plan);
                }
                else {
                    riskCoverNormal=getRiskCoverNormal(i+1,plan);
                }
                int premiun=getPremium(fpYear+i,i+1);
                int nap=getNormalAnnualPremium(i+1);
                previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal()+riskCoverNormal);
                previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential()+getRiskCoverAccidential(riskCoverNormal,i+1));
                previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium()+nap);
                previewModel.setPremium(previewModel.getPremium()+premiun);
                // getLoanValue also sets the surrenderValue that the next line reads.
                previewModel.setLoanValue(previewModel.getLoanValue()+getLoanValue(i));
                previewModel.setSurrenderValue((int) CustomMath.round(previewModel.getSurrenderValue()+surrenderValue,0));
                if(i== term){
                    mat_amnt =getAmountRecieved(i);
                }
                if (setlmntYr >1){
                    setlmnt_amnt=(getAmountRecieved(term)*getSetlmentFactor())/1000;
                    if (i >= term){
                        mat_amnt = (mat_amnt-(int) Math.round(setlmnt_amnt));
                        if (mat_amnt > 0) {
                            previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + mat_amnt);
                            previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + mat_amnt);
                        }
                        previewModel.setAmountRecieved(previewModel.getAmountRecieved()+ (int) Math.round(setlmnt_amnt));
                    }
                }
                else {
                    previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved(i));
                }
                getNetAmountRecieved();
            }
            else {
                previewModel=new PreviewModel();
                previewModel.setAge(age+i);
                previewModel.setYear(fpYear+i);
                linkedMap.put(fpYear+i,previewModel);
                riskCoverNormal=getRiskCoverNormal(i+1,plan);
                int premiun=getPremium(fpYear+i,i+1);
                int nap=getNormalAnnualPremium(i+1);
                previewModel.setRiskCoverNormal(riskCoverNormal);
                previewModel.setRiskCoverAccidential(getRiskCoverAccidential(riskCoverNormal,i+1));
                previewModel.setNormalAnnualPremium(nap);
                previewModel.setPremium(premiun);
                previewModel.setLoanValue(getLoanValue(i));
                previewModel.setSurrenderValue((int) CustomMath.round(surrenderValue,0));
                if(i== term){
                    mat_amnt =getAmountRecieved(i);
                }
                if (setlmntYr >1){
                    // The instalment is recomputed each year from the same term lump sum and
                    // settlement factor, so every settlement row gets the same amount.
                    setlmnt_amnt=(getAmountRecieved(term)*getSetlmentFactor())/1000;
                    if (i >= term){
                        mat_amnt = mat_amnt-(int) Math.round(setlmnt_amnt);
                        if (mat_amnt > 0) {
                            previewModel.setRiskCoverNormal(mat_amnt);
                            previewModel.setRiskCoverAccidential(mat_amnt);
                        }
                        previewModel.setAmountRecieved((int) Math.round(setlmnt_amnt));
                    }
                }
                else {
                    previewModel.setAmountRecieved(getAmountRecieved(i));
                }
                getNetAmountRecieved();
            }
        }
    }

    /**
     * Looks up the settlement factor, applied per thousand of the lump sum by its callers, for the
     * policy's settlement years at yearly frequency. Each call fetches the adapter and queries
     * again.
     */
    private double getSetlmentFactor() {
        adapter=DBAdapter.getAdapter(context,dbPath);
        double setlmentFactor =adapter.getSettlementFactor(String.valueOf(bimData.getStlmntYr()),"Yearly");

        return setlmentFactor;
    }

    /**
     * Picks the FAB table column from the sum assured band and also stores it in FABColumn.
     * Example: 30000 falls in 25001 to 50000 and gives FAB2, while 200000 gives FAB4.
     */
    private String getFABCount() {
        if(sumAssured<=25000){FABColumn="FAB1";}
        else if(sumAssured>=25001 && sumAssured<=50000){FABColumn="FAB2";}
        else if(sumAssured>=50001 && sumAssured<=199999){FABColumn="FAB3";}
        else if(sumAssured>=200000){FABColumn="FAB4";}

        return FABColumn;
    }

    /**
     * Cover for policy year n: a plan-specific basic cover plus bonus accrued for n years, a FAB
     * amount and the getSumTR sum, rounded to whole units, or 0 after the term. Example for a plan
     * other than 830 and 838: sum assured 100000, bonus 40, n 5, no FAB and no TR sum give 100000
     * + 100 x 40 x 5 = 120000.
     */
    private int getRiskCoverNormal(int n, int plan) {
        double dValue=sumAssured;
        double fabAmount=0;
        double basicRiskCover;

        // Plan 830 covers the greater of 1.25 times sum assured and 10 times the total premium.
        // Example: 100000 with premium 15000 compares 125000 against 150000 and takes 150000.
        if(plan==830){
            double dCheck= sumAssured;
            if ((dCheck * 1.25)>(bimData.getTotalPremium() *10))
                dCheck= sumAssured * 1.25;
            else
            dCheck=(bimData.getTotalPremium() *10);

            basicRiskCover=dCheck;


        }
        else if(plan==838){
            // Plan 838 steps the cover up every five years: years 1 to 5 at sum assured, 6 to 10
            // at 1.25 times, 11 to 15 at 1.5 times, 16 to 20 at double, and 0 from year 21.
            if(n < 6){
                basicRiskCover= sumAssured;

            }
            else if (n > 5 && n < 11){
                basicRiskCover = (dValue * 1.25);
            }
            else if (n > 10 && n < 16){
                basicRiskCover = (dValue * 1.5);
            }
            else if (n > 15 && n < 21){
                basicRiskCover = (dValue * 2);
            }
            else {
                basicRiskCover=0;
            }

        }
        else {
            basicRiskCover= sumAssured ;
        }

        // FAB counts only up to the term. In year n equal to the term it is fab per thousand of
        // sum assured. From year 15 before that it comes from the FAB table for plan, year and
        // band column, and earlier years get none.
        if(n < (term+1)) {
            if(n==term){
                fabAmount= (dValue/1000)*fab;
            }
            else if(n>=15) {
                adapter=DBAdapter.getAdapter(context,dbPath);
                int FABB = adapter.getFABValue(String.valueOf(bimData.getPlan()), String.valueOf(n), FABColumn);
                fabAmount= (dValue/1000)*FABB;

            }

            // Bonus per thousand grows linearly with the year: 40 per thousand on 100000 adds 4000
            // for each year.
            double rca=(basicRiskCover+(((dValue*bonus)/1000)*n)+ fabAmount +bimData.getSumTR());
            return (int) CustomMath.round(rca, 0);
        }
        else {
            // Years after the term carry no cover from this plan.
            return 0;
        }
    }

    /**
     * Cover used for plan 133: three times sum assured plus bonus accrued for n years, the FAB
     * amount and the getSumTR sum, with no cutoff after the term. Example: sum assured 100000,
     * bonus 45, year 10 (before FAB applies) and no TR sum give 300000 + 45000 = 345000.
     */
    private int getRiskCoverNormal1(int n, int plan) {
        double dValue=0;
        double fabAmount;

        if(n==term){
            dValue =sumAssured;
            fabAmount= (dValue/1000)*fab;
        }
        else if(n>=15) {
            adapter=DBAdapter.getAdapter(context,dbPath);
            int FABB = adapter.getFABValue(String.valueOf(bimData.getPlan()), String.valueOf(n), FABColumn);
            dValue = sumAssured;
            fabAmount= (dValue/1000)*FABB;
        }
        else {
            fabAmount =0;
        }

        // dValue is reset here, so the branches above use it only to size the FAB amount.
        dValue=(double) (sumAssured*3);
        double rca=(dValue +((((double) sumAssured *bonus)/1000.0)*n)+ fabAmount +bimData.getSumTR());
        return (int) CustomMath.round(rca, 0);
    }
    /**
     * Adds the accidental benefit sum to the normal cover rca while year n is inside the plan's
     * accidental window, and returns rca unchanged once it is outside. With a maximum accidental
     * age set, age+n must not exceed it. Without one the limits are year-based, and plan 914 also
     * caps at age 70.
     */
    private int getRiskCoverAccidential(int rca, int n) {
        int rcaRate=0;
        // Example: age 30 with a maximum of 70 still gets the benefit at n 40, age 70, but not at
        // n 41.
        if(bimData.getDabAgeMax()>0){
            if (plan==936){
                // For plan 936 the year limit is the premium term for type DAB and the policy term
                // otherwise. This overwrites the rcaPPT field set by the calculate method.
                rcaPPT=bimData.getDAB_TYPE().equalsIgnoreCase("DAB")?this.ppt:term;
                if(age+n<=bimData.getDabAgeMax() && n<=rcaPPT){
                    rcaRate=bimData.getSumDAB(); }
                else {return rca;}
            }
            else if(plan==830 || plan==836){
                // Plans 830 and 836 check only the age limit and have no year limit.
                if(age+n<=bimData.getDabAgeMax()){ rcaRate=bimData.getSumDAB(); }
                else{return rca;}
            }
            else{
                if(age+n<=bimData.getDabAgeMax() && n<=rcaPPT){ rcaRate=bimData.getSumDAB(); }
                else {return rca;}
            }
        }
        else {
            // With no maximum accidental age, plans 830, 836 and 838 give the benefit through the
            // policy term.
            if (plan == 830 || plan == 836 || plan == 838) {
                if (n <= term) {
                    rcaRate = bimData.getSumDAB();
                } else {
                    return rca;
                }
            } else if (plan == 936) {
                rcaPPT=bimData.getDAB_TYPE().equalsIgnoreCase("DAB")?this.ppt:term;
                if (n <= rcaPPT) {
                    rcaRate = bimData.getSumDAB();
                } else {
                    return rca;
                }
            } else if (plan == 914) {
                // Plan 914 checks the age at the start of year n, age+n-1, against 70. Example:
                // age 35 qualifies up to n 36 if rcaPPT allows it.
                if (n <= rcaPPT && (age+n-1)<=70) {
                    rcaRate = bimData.getSumDAB();
                } else {
                    return rca;
                }
            } else {
                if (n <= rcaPPT) {
                    rcaRate = bimData.getSumDAB();
                } else {
                    return rca;
                }
            }
        }

        return rca + rcaRate;
    }

    /**
     * Annual premium for year n, multiplied by modeFactor. It is the total premium in year 1, the
     * second premium from year 2 for plans 814, 914, 830, 836, 936, 838 and 951, and 0 after the
     * premium term.
     */
    private int getNormalAnnualPremium(int n) {
        int nap;
        if(n<=ppt){
            nap=plan==814 && n>1 || plan==914 && n>1 || plan==830 && n>1 || plan==836 && n>1 || plan==936 && n>1 || plan==838 && n>1 || plan==951 && n>1?
                    bimData.getSecondPremium():bimData.getTotalPremium();
            // Once age+n passes the accidental age limit, or 70 when none is set, the premium
            // drops to total premium less the accidental premium. Example: age 65 with no limit
            // pays the reduced figure from n 6, age 71.
            if(bimData.getDabAgeMax()>0){
                nap=(n+age<=bimData.getDabAgeMax())?nap:bimData.getTotalPremium()-bimData.getDabPremium();
            }
            else {
                nap=(n+age<=70)?nap:bimData.getTotalPremium()-bimData.getDabPremium();
            }
        }
        else
            nap=0;


        return (nap*modeFactor);
    }

    /**
     * Computes the same yearly premium as getNormalAnnualPremium, including the mode factor and
     * the reduction past the accidental age limit. Each row stores both values.
     */
    private int getPremium(int i,int n) {
        int premium;
        if(n<=ppt){
            premium=plan==814 && n>1 || plan==914 && n>1 || plan==830 && n>1 || plan==836 && n>1 || plan==936 && n>1 || plan==838 && n>1 || plan==951 && n>1?
                    bimData.getSecondPremium():bimData.getTotalPremium();
            if(bimData.getDabAgeMax()>0){
                premium=(n+age<=bimData.getDabAgeMax())?premium:bimData.getTotalPremium()-bimData.getDabPremium();
            }
            else {
                premium=(n+age<=70)?premium:bimData.getTotalPremium()-bimData.getDabPremium();
            }
        }
        else{
            premium=0;
        }

        return (premium*modeFactor);
    }


    /**
     * Example: with fpYear Y, ppt 5, advance year Y+2 and count 3, the loop adds Y, Y+1 and Y+2.
     * It then moves Y+3 to Y+5 and Y+6 to Y+8, and stops because Y+9 passes Y+5, giving Y, Y+1,
     * Y+2, Y+5 and Y+8.
     */
    private ArrayList<Integer> getPremiumYears(int advPreYr, int advPreCount, int ppt, int fpYear) {
        ArrayList<Integer> list=new ArrayList<>();
        // years after the advance premium year jump ahead by the advance premium count
        for (int n=fpYear;n<=fpYear+ppt;n++){
            if(n<advPreYr){
                list.add(n);
            }
            else if(n==advPreYr){
                list.add(n);
            }
            else {
                n=n+advPreCount-1;
                list.add(n);
            }
        }
        return list;
    }

    /**
     * Lump sum paid only when n equals the term, and 0 for every other n. Plan 133 and the default
     * case pay the year's normal cover less the getSumTR sum. Plans 830, 836 and 838 pay sum
     * assured plus bonus for the full term plus FAB, and 951 pays sum assured plus the loyalty
     * amount.
     */
    private int getAmountRecieved(int n) {
        int amountRecieved=0;

        if(plan==133){
            amountRecieved=bimData.getTerm()==n?getRiskCoverNormal(n,plan)-bimData.getSumTR():0;
            return amountRecieved;
        }
        else if (plan == 830 || plan == 836 || plan == 838) {
            if(bimData.getTerm() == n){
                // sumAssured/1000 is integer division, so 250500 counts as 250 thousands. Example:
                // 250000, bonus 40, term 20 and fab 50 give 250000 + 200000 + 12500 = 462500.
                amountRecieved=sumAssured+((bonus *term *(sumAssured /1000))+(fab*(sumAssured /1000)));
                return amountRecieved;
            }
            else {
                return 0;
            }
        }
        else if (plan == 951) {
            return bimData.getTerm()==n?bimData.getSumAssured()+getTotalLoyality():0;
        }
        else {
            // getRiskCoverNormal adds the getSumTR sum, so subtracting it leaves only this plan's
            // cover for the term year.
            amountRecieved= bimData.getTerm()==n?getRiskCoverNormal(n,plan)-bimData.getSumTR():0;
            return amountRecieved;
        }

    }

    /**
     * Loyalty rate per thousand applied to sum assured, cut to a whole number by the cast.
     * Example: rate 300 on 100000 gives 30000.
     */
    private int getTotalLoyality() {
        return (int) ((bimData.getLoyality()*bimData.getSumAssured())/1000);
    }

    /**
     * Splits the current row's accumulated totals into net amount received and premium paid from
     * the policyholder's own pocket. Example: received 50000 against premium 12000 gives net 38000
     * and own 0, received 5000 gives net 0 and own 7000, and nothing received makes own equal the
     * premium.
     */
    private void getNetAmountRecieved() {
        if(previewModel.getAmountRecieved()>0){
            int total=previewModel.getAmountRecieved();
            int premium=previewModel.getPremium();
            // A zero difference falls to the else branch and gives net 0 and own 0.
            if((total-premium)>0){
                previewModel.setPremiumOwn(0);
                previewModel.setNetAmountRecieved(total-premium);
            }
            else {
                int temp=total-premium;
                previewModel.setPremiumOwn(Math.abs(temp));
                previewModel.setNetAmountRecieved(0);
            }
        }
        else {
            previewModel.setPremiumOwn(previewModel.getPremium());
            previewModel.setNetAmountRecieved(0);
        }
    }

    /**
     * Returns the loan for index n as a share of the surrender value, and also stores that
     * surrender value in the surrenderValue field for the caller. Plans 814, 914, 830, 836, 936,
     * 838 and 951 lend by term band: 90 percent up to term 23, 80 to 27, 70 to 31 and 60 to 35,
     * and longer terms leave the loan at 0. Other plans lend 90 percent. Example: surrender value
     * 50000 at term 25 gives 40000.
     */
    private int getLoanValue(int n)
    {
        int loanValue=0;


        if(plan==814 || plan==914 || plan==830 || plan==836 || plan==936 || plan==838 || plan==951){
            surrenderValue=getSurrenderValue(n);
            if(term <=23){	loanValue=(int) CustomMath.round((double)(90 * surrenderValue)/100,0);	}
            else if(term >=24 && term <=27){		loanValue=(int) CustomMath.round((double)(80 * surrenderValue)/100,0);	}
            else if(term >=28 && term <=31){		loanValue=(int) CustomMath.round((double)(70 * surrenderValue)/100,0);	}
            else if(term >=32 && term <=35){		loanValue=(int) CustomMath.round((double)(60 * surrenderValue)/100,0);	}
        }
        else {
            surrenderValue=getSurrenderValue(n);
            loanValue=(int) CustomMath.round((double)(90 * surrenderValue)/100,0);
        }

        return loanValue;
    }

    /**
     * Surrender value for the zero-based loop index i passed through getLoanValue. It is 0 before
     * the encashment year. Otherwise it is the paid-up sum plus accrued bonus, times a table
     * factor in percent, where the paid-up sum is sum assured times years paid (capped at ppt)
     * over ppt.
     */
    private double getSurrenderValue(int i) {
        double surrenderValue;

        if(plan==830 || plan==836|| plan==936|| plan==838){
            if(i<encashmentYear){return 0;}

            // Example: sum assured 100000, ppt 20, i 5, bonus 40 and factor 30 give gsv 25000,
            // bonus 20000, and (25000 + 20000) x 30 / 100 = 13500.
            double gsv=((double) sumAssured *(i<=ppt?i:ppt))/(double)ppt;
            DBAdapter dbAdapter=DBAdapter.getAdapter(context,dbPath);
            // Plans 830, 836, 936 and 838 look up the factor by year and policy term.
            double factor=dbAdapter.getSurrenderFactor(i,term,"SV");
            // sumAssured*this.bonus/1000 is integer arithmetic, so any remainder below one unit is
            // dropped before multiplying by the years.
            double bonus=((sumAssured*this.bonus)/1000)*i;
            surrenderValue=(gsv+bonus)*factor/100;
            return surrenderValue;
        }
        else {
            if(i<encashmentYear){return 0;}

            double gsv=((double) sumAssured*(i<=ppt?i:ppt))/(double)ppt;
            DBAdapter dbAdapter=DBAdapter.getAdapter(context,dbPath);

            // plans 2, 5 and 8 take their SV factor from the SVW table
            double factor;
            if(bimData.getPlan()==2 || bimData.getPlan()==5 || bimData.getPlan()==8 ) {

                // This local ppt shadows the field only for the SVW query; gsv above already used
                // the field.
                int ppt;
                // The SVW key caps premium years at 6 and uses the current age, age+i. Example:
                // age 30 with i 9 queries age 39 and ppt 6.
                if(i < 7) { ppt = i; }
                else { ppt = 6; }

                String query = "select RATE from SVW where age = ? and ppt = ?";

                int sCurrAgeValue = i+age;
                String[] selectionArgs = new String[]{String.valueOf(sCurrAgeValue), String.valueOf(ppt)};

                factor = dbAdapter.getSurrenderFactor(query, selectionArgs);

                double bonus = ((sumAssured * this.bonus) / 1000) * i;
                surrenderValue = (gsv + bonus) * factor / 100;
            }
            else if(bimData.getPlan()==162){

                // Plan 162 keys its factor on the policy term, and the plans in the branch below
                // key it on the premium term.
                factor=dbAdapter.getSurrenderFactor(i,term,"SV");

                double bonus=((sumAssured*this.bonus)/1000)*i;
                surrenderValue=(gsv+bonus)*factor/100;

            }
            else{

                factor=dbAdapter.getSurrenderFactor(i,ppt,"SV");

                double bonus=((sumAssured*this.bonus)/1000)*i;
                surrenderValue=(gsv+bonus)*factor/100;
            }

            return surrenderValue;
        }
    }

    /**
     * Sets the flag that every calculate loop checks before each year. The year in progress still
     * finishes, and its row stays in linkedMap.
     */
    @Override
    public void stopCalculating() {
        isStopped=true;
    }

    @Override
    public List<String> getColumnNames() {
        return null;
    }
}
