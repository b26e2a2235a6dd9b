/*
 * Projects a money-back policy year by year into a map of calendar year to PreviewModel that
 * several plans share, so each row sums every plan's figures for that year. calculatePlan and
 * calculateSpecificPlan read their inputs from BIMData, then for each policy year compute risk
 * cover, accidental cover, premium, loan and surrender value and payouts through the private
 * helpers, adding onto an existing row or creating one; only calculatePlan reports progress to
 * MainActivity. Both runs share mutable fields such as previewModel, surrenderValue and mat_amnt,
 * so the helpers must be called in the order the loops use. stopCalculating ends either loop
 * before its next year.
 */
package norvorix;

import android.content.Context;

import com.velberio.bliss_norvorix.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import util.CustomMath;
import util.DBAdapter;

public class IMC_841 implements IMC {
    /**
     * Row for the year being processed; getNetAmountRecieved reads and writes this field, so it
     * must point at the current year's row before that call.
     */
    private PreviewModel previewModel;
    /**
     * Last value from getSurrenderValue; getLoanValue also refreshes it, and calculateSpecificPlan
     * reads it right after getLoanValue instead of calling getSurrenderValue again.
     */
    private double surrenderValue;
    private int age;
    private int plan;
    private int bonus;
    private int ppt;
    private int fpYear;
    private int fab;
    /**
     * First year index with a non-zero surrender value; both loops set it to 2 before running.
     */
    private int encashmentYear;
    private int rcaPPT;
    private int sumAssured;
    private int riskCover;
    private double advModeFactor = 1, advTFactor = 1;
    private int modeFactor = 1;
    private int riskCoverNormal;
    private double newSumAssured = 0, newSumAssured1 = 0;
    private int term ;
    /**
     * Maturity amount still unpaid during settlement years; set at year index term and reduced by
     * one installment in each settlement year.
     */
    private int mat_amnt;
    private double setlmnt_amnt;
    private float tax;
    private Context context;
    private ArrayList<Integer> yearList;
    /**
     * Running total of money-back payouts added by getAmountRecieved; nothing in this class resets
     * it between runs.
     */
    private int amountReceived = 0;
    /**
     * Shared across plans and keyed by calendar year, that is fpYear plus the year index.
     */
    private Map<Integer,PreviewModel> linkedMap;
    private int setlmntYr=1;
    private String dbPath;
    private List<String> columnNames;
    private BIMData bimData;
    private String FABColumn;
    private double progress;
    private double mainProgress;
    private double incrementTerm;
    /**
     * Set by stopCalculating and checked at the top of each loop year; nothing in this class
     * clears it.
     */
    private boolean isStopped;
    private DBAdapter adapter;

    /**
     * Keeps the map by reference, so rows added by the loops are visible to the caller and to
     * other plans using the same map.
     */
    public IMC_841(Context context, String dbPath, BIMData bimData, Map<Integer, PreviewModel> linkedMap){
        this.context=context;
        this.dbPath=dbPath;
        this.bimData=bimData;
        this.linkedMap=linkedMap;
    }
    /**
     * Runs the full projection and drives the term and plan progress bars. Year indices 0 to
     * term+setlmntYr+term/2-1 are covered; with term 20 and one settlement year that is 31 rows.
     * Risk cover and premium helpers get the 1-based year i+1, while loan, surrender and payout
     * helpers get the 0-based i.
     */
    @Override
    public void calculatePlan() {
        age=bimData.getAge();
        plan=bimData.getPlan();
        bonus=bimData.getBonus();
        ppt=bimData.getPpt();
        rcaPPT=ppt;
        encashmentYear=2;
        setlmntYr=bimData.getStlmntYr();
        modeFactor=bimData.getModeFactor();
        fpYear=bimData.getYear(bimData.getDate());
        term=bimData.getTerm();
        MainActivity.setTermText(String.valueOf(plan),"0","1/"+term);
        fab=bimData.getFab();
        sumAssured=bimData.getSumAssured();
        FABColumn=getFABCount();
        MainActivity.setTermText(String.valueOf(plan),"10","1/"+term);
        // Spreads 90 points over the term on top of the 10 already shown; with term 20 each year
        // adds 4.5, so year index 19 reaches 100.
        incrementTerm=(double) 90/term;
        progress=0;
        for ( int i = 0; i < (term+setlmntYr+term/2); i++) {
            if(isStopped)
                break;
            previewModel=new PreviewModel();
            // Existing row: every figure is added to what earlier plans stored for that year.
            if(linkedMap.get(fpYear+i)!=null) {
                // Year already filled by another plan: add this plan's values on top
                previewModel = linkedMap.get(fpYear+i);
                riskCoverNormal = getRiskCoverNormal(i + 1, plan);
                int premium = getPremium(fpYear+i, i + 1);
                int normalAnnualPremium = getNormalAnnualPremium(i + 1);
                previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + riskCoverNormal);
                previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + getRiskCoverAccidential(riskCoverNormal, i + 1));
                previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium() + normalAnnualPremium);
                previewModel.setPremium(previewModel.getPremium() + premium);
                previewModel.setLoanValue(previewModel.getLoanValue() + getLoanValue(i));
                surrenderValue=getSurrenderValue(i);
                previewModel.setSurrenderValue((int)CustomMath.round(previewModel.getSurrenderValue()+surrenderValue,0));
                // Remembers the full maturity amount so the following settlement years can pay it
                // down.
                if (i == term) {
                    mat_amnt = getAmountRecieved(i);
                }
                if (setlmntYr > 1) {
                    // The installment is the maturity amount times a per-thousand factor; with
                    // maturity 40000 and a factor of 250 it is 10000.
                    double settlement = (double)getAmountRecieved(term) * getSetlmentFactor() / 1000;
                    setlmnt_amnt = settlement;
                    // From year index term for setlmntYr years the installment is paid and the
                    // unpaid remainder becomes the cover. Tracing 40000 and 10000 over four years,
                    // mat_amnt goes 30000, 20000, 10000, 0; in the last year the cover set earlier
                    // stays because the remainder is not positive.
                    if (i >= term && i < (term + setlmntYr)) {
                        mat_amnt = mat_amnt - (int) Math.round(settlement);
                        if (mat_amnt > 0) {
                            previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + mat_amnt);
                            previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + mat_amnt);
                        }
                        previewModel.setAmountRecieved(previewModel.getAmountRecieved() + (int) Math.round(setlmnt_amnt));
                    } else {
                        previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved(i));
                    }
                } else {
                    previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved(i));
                }
                // Must follow the amount and premium updates, since it derives net amount and own
                // premium from the row's totals.
                getNetAmountRecieved();
            }else{
                // First plan to reach this year creates the row, stamps age and calendar year, and
                // registers it in the shared map before filling it.
                previewModel = new PreviewModel();
                previewModel.setAge(age+i);
                previewModel.setYear(fpYear+i);
                linkedMap.put(fpYear+i,previewModel);
                riskCoverNormal = getRiskCoverNormal(i + 1, plan);
                int premium = getPremium(fpYear+i, i + 1);
                int normalAnnualPremium = getNormalAnnualPremium(i + 1);
                previewModel.setRiskCoverNormal(riskCoverNormal);
                previewModel.setRiskCoverAccidential(getRiskCoverAccidential(previewModel.getRiskCoverNormal(), i + 1));
                previewModel.setNormalAnnualPremium(normalAnnualPremium);
                previewModel.setPremium(premium);
                previewModel.setLoanValue(getLoanValue(i));
                surrenderValue=getSurrenderValue(i);
                previewModel.setSurrenderValue((int)CustomMath.round(surrenderValue,0));

                if (i == term) {
                    mat_amnt = getAmountRecieved(i);
                }
                if (setlmntYr > 1) {
                    double settlement = (double)getAmountRecieved(term) * getSetlmentFactor() / 1000;
                    setlmnt_amnt = settlement;
                    if (i >= term && i < (term + setlmntYr)) {
                        mat_amnt = mat_amnt - (int) Math.round(settlement);
                        if (mat_amnt > 0) {
                            previewModel.setRiskCoverNormal(mat_amnt);
                            previewModel.setRiskCoverAccidential(mat_amnt);
                        }
                        previewModel.setAmountRecieved((int) Math.round(setlmnt_amnt));
                    } else {
                        previewModel.setAmountRecieved(getAmountRecieved(i));
                    }
                } else {
                    previewModel.setAmountRecieved(getAmountRecieved(i));
                }
                getNetAmountRecieved();
            }
            // Progress is reported only for the term years, not for the settlement and later rows.
            if (i<term){
                progress = ((incrementTerm * (i + 1)) + 10);
                // The plan bar moves within this plan's share, incrementPlan, starting from
                // progressStatusPlan.
                mainProgress = (MainActivity.progressStatusPlan + ((IdeaMixCalculator.incrementPlan * progress) / 100));
                // The runnable uses copies taken when it is posted, so it shows this year's values.
                final double termProgress = progress;
                final double planProgress = mainProgress;
                MainActivity.progressBarHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.progressBarTerm.setProgress((int)termProgress);
                        MainActivity.progressBarPlan.setProgress((int) (planProgress));
                    }
                });
                MainActivity.setTermText(String.valueOf(plan), String.valueOf((int) progress), (i + 1) + "/" + term);
                MainActivity.setPlanText(String.valueOf((int) mainProgress), IdeaMixCalculator.calculatedPlans + "/" + BIMData.getTotalPlans());
            }
        }
    }

    /**
     * Same projection as calculatePlan without any progress reporting; it also reads the tax rate
     * as a fraction.
     */
    @Override
    public void calculateSpecificPlan() {
        age=bimData.getAge();
        plan=bimData.getPlan();
        bonus=bimData.getBonus();
        ppt=bimData.getPpt();
        rcaPPT=ppt;
        encashmentYear=2;
        setlmntYr=bimData.getStlmntYr();
        modeFactor=bimData.getModeFactor();
        fpYear=bimData.getYear(bimData.getDate());
        term=bimData.getTerm();
        fab=bimData.getFab();
        sumAssured=bimData.getSumAssured();
        tax=(float)BIMData.getTax()/100;
        FABColumn=getFABCount();
        for ( int i = 0; i < (term+setlmntYr+term/2); i++) {
            if(isStopped)
                break;
            previewModel=new PreviewModel();
            if(linkedMap.get(fpYear+i)!=null){
                previewModel=linkedMap.get(fpYear+i);
                riskCoverNormal=getRiskCoverNormal(i+1,plan);
                int premium=getPremium(fpYear+i,i+1);
                int normalAnnualPremium=getNormalAnnualPremium(i+1);
                previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal()+riskCoverNormal);
                previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential()+getRiskCoverAccidential(riskCoverNormal,i+1));
                previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium()+normalAnnualPremium);
                previewModel.setPremium(previewModel.getPremium()+premium);
                previewModel.setLoanValue(previewModel.getLoanValue()+getLoanValue(i));
                // Uses the surrenderValue field that getLoanValue(i) refreshed on the line above;
                // moving the loan line after this one would add the previous year's value.
                previewModel.setSurrenderValue((int)CustomMath.round(previewModel.getSurrenderValue()+surrenderValue,0));
                if(i==term){
                    mat_amnt=getAmountRecieved(i);
                }
                if(setlmntYr>1){
                    double settlement=(double)getAmountRecieved(term)*getSetlmentFactor()/1000;
                    setlmnt_amnt=settlement;
                    if(i>=term && i<(term+setlmntYr)){
                        mat_amnt=mat_amnt-(int)Math.round(settlement);
                        if(mat_amnt>0){
                            previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal()+mat_amnt);
                            previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential()+mat_amnt);
                        }
                        previewModel.setAmountRecieved(previewModel.getAmountRecieved()+(int)Math.round(setlmnt_amnt));
                    }else{
                        previewModel.setAmountRecieved(previewModel.getAmountRecieved()+getAmountRecieved(i));
                    }
                }else{
                    previewModel.setAmountRecieved(previewModel.getAmountRecieved()+getAmountRecieved(i));
                }
                getNetAmountRecieved();
            }else{
                previewModel = new PreviewModel();
                previewModel.setAge(age+i);
                previewModel.setYear(fpYear+i);
                linkedMap.put(fpYear+i,previewModel);
                riskCoverNormal = getRiskCoverNormal(i + 1, plan);
                int premium = getPremium(fpYear+i, i + 1);
                int normalAnnualPremium = getNormalAnnualPremium(i + 1);
                previewModel.setRiskCoverNormal(riskCoverNormal);
                previewModel.setRiskCoverAccidential(getRiskCoverAccidential(previewModel.getRiskCoverNormal(), i + 1));
                previewModel.setNormalAnnualPremium(normalAnnualPremium);
                previewModel.setPremium(premium);
                previewModel.setLoanValue(getLoanValue(i));
                // Same dependency on the preceding getLoanValue call as in the existing-row
                // branch.
                previewModel.setSurrenderValue((int)CustomMath.round(surrenderValue,0));
                if(i==term){
                    mat_amnt=getAmountRecieved(i);
                }
                if(setlmntYr>1){
                    double settlement=(double)getAmountRecieved(term)*getSetlmentFactor()/1000;
                    setlmnt_amnt=settlement;
                    if(i>=term && i<(term+setlmntYr)){
                        mat_amnt=mat_amnt-(int)Math.round(settlement);
                        if(mat_amnt>0){
                            previewModel.setRiskCoverNormal(mat_amnt);
                            previewModel.setRiskCoverAccidential(mat_amnt);
                        }
                        previewModel.setAmountRecieved((int)Math.round(setlmnt_amnt));
                    }else{
                        previewModel.setAmountRecieved(getAmountRecieved(i));
                    }
                }else{
                    previewModel.setAmountRecieved(getAmountRecieved(i));
                }
                getNetAmountRecieved();
            }
        }
    }

    /**
     * Looks up the factor by the configured settlement years and the Yearly mode; the loops call
     * it every year when settlement applies, and the adapter is kept in a field.
     */
    private double getSetlmentFactor(){
        adapter=DBAdapter.getAdapter(context,dbPath);
        return adapter.getSettlementFactor(String.valueOf(bimData.getStlmntYr()),"Yearly");
    }

    /**
     * These plan variants have no body here, so calling them leaves linkedMap unchanged.
     */
    @Override
    public void calculateBlissPlan() {

    }

    @Override
    public void calculateBlissPlan(String blissType) {

    }
    @Override
    public void calculateCrorpatiPlan() {

    }

    /**
     * Returns null, so callers get no column names from this plan.
     */
    @Override
    public List<String> getColumnNames() {
        return null;
    }

    /**
     * Picks a FAB column from sumAssured bands that together cover every int value, e.g. 50000
     * gives FAB2 and 50001 gives FAB3; the result is also stored in FABColumn.
     */
    private String getFABCount(){
        if(sumAssured<=25000)
            FABColumn="FAB1";
        else if(sumAssured>=25001 && sumAssured<=50000)
            FABColumn="FAB2";
        else if(sumAssured>=50001 && sumAssured<=199999)
            FABColumn="FAB3";
        else if(sumAssured>=200000)
            FABColumn="FAB4";
        return FABColumn;
    }

    /**
     * i is the 1-based policy year; plan is not read. Within the term the cover is sum assured
     * plus bonus per thousand for each year plus sumTR, and from year 6 also loyalty per thousand:
     * 100000, bonus 40, year 6, loyalty 20, sumTR 0 gives 100000+24000+2000 = 126000. After the
     * term it is half the sum assured by integer division.
     */
    private int getRiskCoverNormal(int i, int plan){
        int riskCover=0;
        if(i<=term){
            if(i>5){
                riskCover= (int)CustomMath.round((double)sumAssured+((double)sumAssured*(double)bonus/1000)*(i)+(double)bimData.getSumTR()+(double)sumAssured*(double)bimData.getLoyality()/1000,0);
            }else{
                riskCover=(int)CustomMath.round((double)sumAssured+((double)sumAssured*(double)bonus/1000)*(i)+(double)bimData.getSumTR(),0);
            }
        }else{
            riskCover=sumAssured/2;
        }
        return riskCover;
    }

    /**
     * Adds the DAB sum only within the term and, when a DAB age limit is set, only while age+i
     * stays within it; otherwise accidental cover equals normal cover.
     */
    private int getRiskCoverAccidential(int riskCoverNormal, int i){
        int rca=0;
        if(bimData.getDabAgeMax()>0){
            if((age+i) <= bimData.getDabAgeMax() && i<=term) {
                rca=riskCoverNormal+bimData.getSumDAB();
            }else{
                rca=riskCoverNormal;
            }
        }else {
            if (i <= term) {
                rca = riskCoverNormal + bimData.getSumDAB();
            } else {
                rca = riskCoverNormal;
            }
        }
        return rca;
    }

    /**
     * Premium for 1-based year i: total premium in year 1, second premium later, zero after ppt.
     * Once age+i passes the DAB age limit, or 70 when none is set, it becomes total minus DAB
     * premium, replacing the second premium; age 66 in year 5 gives 71. The result is scaled by
     * modeFactor.
     */
    private int getNormalAnnualPremium(int i){
        int premium=0;
        if (i<=ppt) {
            if (i > 1) {
                premium = bimData.getSecondPremium();
            } else {
                premium = bimData.getTotalPremium();
            }
            if(bimData.getDabAgeMax()>0){
                if ((i+age) > bimData.getDabAgeMax()) {
                    premium = bimData.getTotalPremium() - bimData.getDabPremium();
                }
            }else{
                if ((age + i) > 70) {
                    premium = bimData.getTotalPremium() - bimData.getDabPremium();
                }
            }
        }else{
            premium = 0;
        }
        return premium*modeFactor;
    }

    /**
     * Same computation as getNormalAnnualPremium; the year argument is not read.
     */
    private int getPremium(int year, int i){
        int premium=0;
        if (i<=ppt) {
            if (i > 1) {
                premium = bimData.getSecondPremium();
            } else {
                premium = bimData.getTotalPremium();
            }
            if(bimData.getDabAgeMax()>0){
                if ((i+age) > bimData.getDabAgeMax()) {
                    premium = bimData.getTotalPremium() - bimData.getDabPremium();
                }
            }else{
                if ((age + i) > 70) {
                    premium = bimData.getTotalPremium() - bimData.getDabPremium();
                }
            }
        }else{
            premium = 0;
        }
        return premium*modeFactor;
    }

    /**
     * Lists years from fpYear through fpYear+ppt; past advPreYr the counter jumps by advPreCount-1
     * before each add, and the jumped value is added even if it passes the bound. With fpYear 10,
     * ppt 5, advPreYr 12 and count 3 it yields 10, 11, 12, 15.
     */
    private ArrayList<Integer> getPremiumYears(int advPreYr, int advPreCount, int ppt, int fpYear){
        ArrayList<Integer> yearList=new ArrayList<>();
        for(int i=fpYear; i<=(fpYear+ppt); i++){
            if(i<advPreYr){
                yearList.add(i);
            }else if(i==advPreYr){
                yearList.add(i);
            }else{
                i=i+advPreCount-1;
                yearList.add(i);
            }
        }
        return yearList;
    }

    /**
     * i is the 0-based year index compared with the policy term. Maturity is a share of sum
     * assured, 0.55 for term 16 and 0.4 for 20 and 24, plus loyalty per thousand; any other term
     * gives 0. For 100000, term 20 and loyalty 50 that is 40000+5000 = 45000.
     */
    private int getAmountRecieved(int i){
        double loyality=bimData.getLoyality();
        double amount = 0;
        if(term==16){
            amount=CustomMath.round((double)sumAssured*0.55+(loyality*sumAssured)/1000,0);
        }else if(term==20){
            amount=CustomMath.round((double)sumAssured*0.4+(loyality*sumAssured)/1000,0);
        }else if(term==24){
            amount=CustomMath.round((double)sumAssured*0.4+(loyality*sumAssured)/1000,0);
        }
        if(bimData.getTerm()==i){
            return (int)amount;
        }
        // Money-back payout every fourth year before maturity
        else if((i%4)==0 && i>0 && i<bimData.getTerm()){
            // Term 24 pays 0.12 of sum assured and other terms 0.15; with 100000 and term 20,
            // indices 4, 8, 12 and 16 each pay 15000, and each payout is added to amountReceived.
            long returnedAmount=0;
            if(term==24){
                returnedAmount= Math.round(sumAssured*0.12);
            }else{
                returnedAmount= Math.round(sumAssured*0.15);
            }
            amountReceived=amountReceived+(int)returnedAmount;
            return (int)returnedAmount;
        }
        return 0;
    }

    /**
     * Works on the current previewModel row, which may hold several plans' totals. A positive
     * payout minus premium becomes the net amount; a shortfall becomes own premium, so payout
     * 15000 against premium 20000 gives own 5000 and net 0. With no payout the whole premium is
     * own premium.
     */
    private void getNetAmountRecieved(){
        if(previewModel.getAmountRecieved()>0) {
            int netAmountRecieved=previewModel.getAmountRecieved()-previewModel.getPremium();
            if(netAmountRecieved>0) {
                previewModel.setPremiumOwn(0);
                previewModel.setNetAmountRecieved(netAmountRecieved);
            }else {
                previewModel.setPremiumOwn(Math.abs(netAmountRecieved));
                previewModel.setNetAmountRecieved(0);
            }
        }else{
            previewModel.setPremiumOwn(previewModel.getPremium());
            previewModel.setNetAmountRecieved(0);
        }
    }

    /**
     * Loan value is 90% of the surrender value and leaves that surrender value in the field for
     * the caller; a surrender value of 16800 gives 15120.
     */
    private int getLoanValue(int i){
        surrenderValue = getSurrenderValue(i);
        return (int)CustomMath.round(surrenderValue * 90 / 100,0);
    }
    /**
     * Non-zero only for indices from encashmentYear up to term-1. Premium years counted are capped
     * at ppt, and the factor comes from the database keyed by i and term+5. The bonus part uses
     * int arithmetic, so sumAssured*bonus/1000 drops fractions. Example: 100000, ppt 10, i 4,
     * bonus 40, factor 30 gives (40000+16000)*30/100 = 16800.
     */
    private double getSurrenderValue(int i){
        surrenderValue = 0;
        if(i>=encashmentYear && i<term){
            double svPPTYears=(ppt>=(i))?(i):(ppt);
            double gsvFactor = DBAdapter.getAdapter(context, dbPath).getSurrenderFactor((i), (term + 5), "SV");
            surrenderValue = CustomMath.round(((sumAssured * svPPTYears) / ppt + (sumAssured * bonus / 1000) * (i)) * (gsvFactor) / 100, 0);
        }
        return surrenderValue;
    }

    /**
     * Only sets the flag; a year already in progress still completes and keeps its rows in
     * linkedMap.
     */
    @Override
    public void stopCalculating() {
        isStopped=true;
    }


}
