/*
 * Projects a year-by-year illustration for one policy plan from the BIMData inputs and merges it
 * into a caller-supplied map keyed by calendar year. calculatePlan copies the inputs into fields
 * and loads advance-premium factors from the database when needed. It then walks each year from
 * the first premium year through the term, computing risk cover, premiums, periodic payouts, loan
 * and surrender values, and adds them to any row already in the map so several plans sum into one
 * projection. The helper methods share state through fields (riskCoverNormal, x, amountReceived,
 * surrenderValue, advModeFactor), so they must be called in the loop's order. Progress goes to
 * MainActivity's bars after each year, and stopCalculating ends the loop early.
 */
package norvorix;

import android.content.Context;

import com.velberio.bliss_norvorix.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import util.CustomMath;
import util.DBAdapter;

public class IMC_192 implements IMC {

    private Context context;
    private String dbPath;
    private BIMData bimData;
    private PreviewModel previewModel;
    private DBAdapter adapter;
    private boolean isStopped;
    private double progress, mainProgress, incrementTerm;


    private double advModeFactor=1;
    private double advTFactor=1;
    private int modeFactor=1;
    private int plan = 0;
    private int sumAssured;
    private double surrenderValue;
    private int amountReceived=0;
    private int x=0,age,ppt,rcaPPT;
    private float tax;
    private String FABColumn;
    private List<String> columnNames;
    private int fab,fpYear;
    private Map<Integer,PreviewModel> linkedMap;
    private int bonus,riskCoverNormal,term,encashmentYear;
    private ArrayList<Integer> yearList;

    /**
     * Keeps the reference to linkedMap and writes into it in place, so the caller reads the
     * results from its own map after calculatePlan returns.
     */
    public IMC_192(Context context, String dbPath, BIMData bimData, Map<Integer, PreviewModel> linkedMap) {
        this.context=context;
        this.dbPath=dbPath;
        this.bimData=bimData;
        this.linkedMap=linkedMap;
    }

    @Override
    public void calculatePlan() {

        // common fields
        age=bimData.getAge();
        plan=bimData.getPlan();
        bonus = bimData.getBonus();
        ppt=rcaPPT=bimData.getPpt();
        encashmentYear = plan==162? 1 : 2;
        // For plan 8, accidental cover runs until age 70 rather than for the premium term; for
        // example, age 30 gives rcaPPT 40.
        rcaPPT = plan==8? (70-age) : rcaPPT;
        modeFactor=bimData.getModeFactor();
        fpYear=bimData.getYear(bimData.getDate());
        term=bimData.getTerm();
        MainActivity.setTermText(String.valueOf(plan), "0", "1/"+ term);
        fab = bimData.getFab();
        sumAssured=bimData.getSumAssured();
        // Tax arrives as a percentage, so 18 becomes 0.18.
        tax = BIMData.getTax()/100f;
        // sumAssured must already be set here, since the FAB band is chosen from it.
        FABColumn = getFABCount();

        // ADV PRE
        boolean isSingle=bimData.getMode().equalsIgnoreCase("Single");
        // Advance-premium factors are loaded only for non-single modes with an advance year;
        // getPremium relies on the adapter, advModeFactor, advTFactor and yearList set here.
        if(bimData.getAdvPreYr()>0 && !isSingle){
            adapter=DBAdapter.getAdapter(context,dbPath);
            advModeFactor=adapter.getAdvModeFactor(bimData.getMode(),String.valueOf(bimData.getAdvPreCount()));
            advTFactor=adapter.getAdvTFactor(bimData.getMode(), String.valueOf(12));

            // ADV prem continuation
            if(bimData.isAdvPreContinuation()){
                yearList=getPremiumYears(bimData.getAdvPreYr(),bimData.getAdvPreCount(),bimData.getPpt(),fpYear);
            }
        }

        /**
         *   ACTUAL CALCULATION
         */

        // progress bar
        MainActivity.setTermText(String.valueOf(plan), "10", "1/"+ term);
        // The term bar starts at 10 and the remaining 90 points are split evenly across the policy
        // years; for example, term 20 gives 4.5 per year.
        incrementTerm = (90d / term);
        progress=0;

        // Runs term+1 times, covering years fpYear to fpYear+term, so the year after the last
        // policy year gets a row carrying the maturity payout; isStopped is rechecked on each
        // pass.
        for (int i=0;i<term+1 && !isStopped;i++){

            previewModel = new PreviewModel();
            if (linkedMap.get(fpYear + i)!=null) {
                //update afterwards
                previewModel = linkedMap.get(fpYear + i);

                // riskCoverNormal is kept in a field because getAmountRecieved copies it into x
                // for the next year's maturity calculation.
                riskCoverNormal  = getRiskCoverNormal(i + 1,plan);
                int premium = getPremium(fpYear + i, i + 1);
                int normalPremium = getNormalAnnualPremium(i + 1);

                previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + riskCoverNormal);
                previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + getRiskCoverAccidential(riskCoverNormal,i+1));
                previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium() + normalPremium);
                previewModel.setPremium(previewModel.getPremium() + premium);
                previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved(i));
                // getLoanValue must run before the next line, because it refreshes the
                // surrenderValue field that the row then reads.
                previewModel.setLoanValue((previewModel.getLoanValue()) + getLoanValue(i));
                previewModel.setSurrenderValue((int) CustomMath.round(previewModel.getSurrenderValue() + surrenderValue, 0));


            } else {
                //  changes to  preview model
                previewModel = new PreviewModel();
                previewModel.setAge(age + i);
                previewModel.setYear(fpYear + i);
                // The row is put into the map before its values are filled; this works because the
                // map holds the same object that is updated below.
                linkedMap.put(fpYear + i, previewModel);

                riskCoverNormal  = getRiskCoverNormal(i + 1,plan);
                int premium = getPremium(fpYear + i, (i + 1));
                int normalPremium = getNormalAnnualPremium(i + 1);

                previewModel.setRiskCoverNormal(riskCoverNormal);
                previewModel.setRiskCoverAccidential(getRiskCoverAccidential(previewModel.getRiskCoverNormal(),i+1));
                previewModel.setNormalAnnualPremium(normalPremium);
                previewModel.setPremium(premium);
                // As above, the loan is computed first so that surrenderValue is current for the
                // following line.
                previewModel.setLoanValue(getLoanValue(i));
                previewModel.setSurrenderValue((int) CustomMath.round(surrenderValue,0));
                previewModel.setAmountRecieved(getAmountRecieved(i));

            }

            // min caps the extra final year at 100; with term 20, both i=19 and i=20 give
            // 10+4.5*20=100.
            progress = incrementTerm * Math.min(i + 1, term) + 10;
            mainProgress = MainActivity.progressStatusPlan +
                    ((IdeaMixCalculator.incrementPlan * progress) / 100);
            final int termProgress = (int) progress;
            final int planProgress = (int) mainProgress;
            // The bars are set through the handler's post, so the UI change runs on the handler's
            // thread while this loop continues.
            MainActivity.progressBarHandler.post(new Runnable() {
                @Override
                public void run() {
                    MainActivity.progressBarTerm.setProgress(termProgress);
                    MainActivity.progressBarPlan.setProgress(planProgress);
                }
            });
            MainActivity.setTermText(String.valueOf(plan), String.valueOf(termProgress), Math.min(i + 1, term) + "/" + term);
            MainActivity.setPlanText(String.valueOf((int) mainProgress), IdeaMixCalculator.calculatedPlans + "/"+ BIMData.getTotalPlans());
        }
    }
    /**
     * Chooses the band by sum assured: up to 25000 gives FAB1, up to 50000 FAB2, up to 199999
     * FAB3, and 200000 or more FAB4, so 60000 gives FAB3; the result is also stored in FABColumn.
     */
    private String getFABCount() {
        if (sumAssured<=25000) FABColumn="FAB1";
        else if(sumAssured>=25001 && sumAssured<=50000) FABColumn="FAB2";
        else if(sumAssured>=50001 && sumAssured<=199999) FABColumn="FAB3";
        else if(sumAssured>=200000) FABColumn="FAB4";
        return FABColumn;
    }
    /**
     * Cover grows by bonus per thousand of sum assured for each year, plus getSumTR. For example,
     * sum assured 100000, bonus 45 and year 3 give 100000+4500*3=113500 plus the TR sum; years
     * past the term give 0.
     */
    private int getRiskCoverNormal(int currentTerm,int plan) {
        return currentTerm<=term? (int) CustomMath.round(sumAssured+
                ((((double) sumAssured * bonus) / 1000d) * currentTerm)+
                0.0+ bimData.getSumTR(),0):0;
    }
    /**
     * Adds getSumDAB only while the year is within rcaPPT and, when a DAB maximum age is set,
     * while age plus year does not exceed it; otherwise RCN is returned unchanged.
     */
    private int getRiskCoverAccidential(int RCN, int currentTerm) {
        if (bimData.getDabAgeMax()>0){
            if (age+ currentTerm>bimData.getDabAgeMax() || currentTerm>rcaPPT) {
                return RCN;
            }else return RCN+ bimData.getSumDAB();
        }else if(currentTerm>rcaPPT) {
            return RCN;
        }else return RCN+ bimData.getSumDAB();
    }
    /**
     * Within ppt the full premium is due, less the DAB premium once age plus year passes the DAB
     * maximum age, or 70 when none is set; after ppt the result is 0. The amount is scaled by
     * modeFactor.
     */
    private int getNormalAnnualPremium(int currentTerm) {
        int result=0;
        if(currentTerm<=ppt) {
            result=bimData.getTotalPremium();
            if(bimData.getDabAgeMax()>0){
                if(currentTerm+age > bimData.getDabAgeMax())
                    result= bimData.getTotalPremium() - bimData.getDabPremium();
            }else if(age + currentTerm>70) result= bimData.getTotalPremium() - bimData.getDabPremium();
        }
        return result * modeFactor;
    }
    /**
     * Without continuation, years before advPreYear pay the full total premium and advPreYear pays
     * its premium plus the advance. Years up to advPreYear+advPreCount then pay 0, and later years
     * pay the normal premium. With continuation, only the years in yearList are charged, each
     * later one as an advance block.
     */
    private int getPremium(int currentYear, int currentTerm) {
        int result=0;
        if (currentTerm<=ppt){
            int premium=bimData.getTotalPremium();
            if (bimData.getDabAgeMax()>0){
                if (currentTerm+age >bimData.getDabAgeMax()) premium = bimData.getTotalPremium() - bimData.getDabPremium();
            }else if(age + currentTerm>70) premium= bimData.getTotalPremium() - bimData.getDabPremium();

            if(bimData.getAdvPreYr()>0) {
                int advPreYear = bimData.getAdvPreYr();
                int advPreCount = bimData.getAdvPreCount();
                if (bimData.isAdvPreContinuation()) {
                    if(yearList.contains(currentYear)){
                        if ((currentYear) < advPreYear) {
                            //actual
                            result = bimData.getTotalPremium();
                        } else if (currentYear == advPreYear) {
                            //premium + (advModeFactor * premium *advTFactor)
                            result = (int) CustomMath.round(premium +((advModeFactor * premium) * advTFactor), 0);
                        } else if (currentYear > advPreYear) {
                            // The block is shortened when it would reach the last premium year.
                            // For example, with fpYear 2020, ppt 10, advPreYear 2025 and count 5,
                            // 2030 is not below 2029, so the count becomes 2029-2025=4.
                            int effectiveCount=((currentYear+ advPreCount) < (fpYear+ppt -1))? advPreCount:(fpYear+ppt -1 - currentYear);
                            if(effectiveCount<advPreCount) {
                                // This overwrites the field, so later years keep using the factor
                                // for the shorter block.
                                advModeFactor = adapter.getAdvModeFactor(bimData.getMode(), String.valueOf(effectiveCount));
                            }
                            result = (int) CustomMath.round(((premium * advModeFactor) * advTFactor), 0);
                        }
                    }
                }else{
                    if((currentYear) < advPreYear){
                        //actual
                        result = bimData.getTotalPremium();
                    }else if (currentYear == advPreYear){
                        int effectiveCount=((currentYear+ advPreCount) < (fpYear+ppt -1))? advPreCount:(fpYear+ppt -1 - currentYear);
                        if(effectiveCount<advPreCount) {
                            advModeFactor = adapter.getAdvModeFactor(bimData.getMode(), String.valueOf(effectiveCount));
                        }
                        //premium + (advModeFactor * premium *advTFactor)
                        result = (int) CustomMath.round(premium +((advModeFactor *premium) * advTFactor), 0);
                    }else if(currentYear > advPreYear+ advPreCount){
                        result = premium;
                    }
                }
            } else {
                result = premium;
            }
        }
        return result * modeFactor;
    }
    /**
     * Lists the years that carry a payment under continued advance payment: every year up to
     * advPreYr, then one per block of advPreCount. Bumping i inside the loop skips the prepaid
     * years; for example, fpYear 2020, ppt 5, advPreYr 2021 and count 2 give 2020, 2021, 2023 and
     * 2025.
     */
    private ArrayList<Integer> getPremiumYears(int advPreYr, int advPreCount, int ppt, int fpYear) {
        ArrayList<Integer> years=new ArrayList<>();
        for (int i=fpYear;i<=fpYear+ppt;i++){
            if(i< advPreYr)
                years.add(i);
            else if (i==advPreYr) {
                years.add(i);
            }else {
                i+= advPreCount-1;
                years.add(i);
            }
        }
        return  years;
    }
    /**
     * Every fifth year before the term pays 20% of sum assured and adds it to amountReceived. In
     * the term year the payout is x less the TR sum and all earlier payouts; for example, sum
     * assured 100000 over term 20 pays 60000 across years 5, 10 and 15, which is then deducted at
     * maturity.
     */
    private int getAmountRecieved(int currentTerm) {
        int result=0;
        if(bimData.getTerm()==currentTerm){
            result= this.x - bimData.getSumTR()- amountReceived;
        } else if (currentTerm % 5 == 0 && currentTerm>0 && currentTerm<bimData.getTerm()) {
            result = (int) Math.round(sumAssured * 0.2);
            amountReceived += result;
        }
        // x is set after the check, so in the term year it still holds the prior year's cover,
        // because that year's own riskCoverNormal is 0.
        x=riskCoverNormal;
        return result;
    }
    /**
     * Refreshes the surrenderValue field as a side effect. Plan 136 gets no loan, while other
     * plans get 90% of the surrender value, so 50000 gives 45000.
     */
    private int getLoanValue(int currentYear) {
        if(plan==136){
            surrenderValue=getSurrenderValue(currentYear);
            return 0;
        }
        return (int) CustomMath.round(((surrenderValue=getSurrenderValue(currentYear)) * 90.0) / 100.0,0);
    }
    /**
     * Returns 0, so this plan adds nothing to surrender or loan values.
     */
    private double getSurrenderValue(int currentYear) {
        return 0;
    }
    @Override
    public void stopCalculating() {
        // The calculatePlan loop checks this flag before each year, so the year in progress
        // finishes before the loop stops.
        isStopped = true;
    }
    @Override
    public void calculateSpecificPlan() {

    }
    @Override
    public void calculateBlissPlan() {

    }
    @Override
    public void calculateCrorpatiPlan() {

    }
    @Override
    public void calculateBlissPlan(String blissType) {

    }
    @Override
    public List<String> getColumnNames() {
        // Returns null; columnNames is never assigned in this class.
        return null;
    }
}
