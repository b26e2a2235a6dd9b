/*
 * Builds a year-by-year premium, risk-cover, loan and surrender projection for one policy and adds
 * it into a shared map of rows keyed by calendar year. calculatePlan reads every input from
 * BIMData and fixes the rate-table column and any advance-premium factors. It then walks each
 * policy year, calling the per-year helpers and either summing into an existing row or creating
 * one, and updates the progress bars and texts on MainActivity. getLoanValue stores the surrender
 * value in a field that calculatePlan reads next, so those two calls must stay in that order. A
 * stop request ends the loop early and skips the maturity amount.
 */
package norvorix;

import android.content.Context;

import com.velberio.bliss_norvorix.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import util.CustomMath;
import util.DBAdapter;

public class IMC_88 implements IMC{
    private DBAdapter adapter;
    private Context context;
    private String dbPath;
    private BIMData bimData;

    private int sumAssured;
    private int bonus;
    private int age;
    private int ppt;
    /**
     * Years in which the accidental cover is added; equals ppt except for plan 8, where it runs
     * until age 70.
     */
    private int rcaPPT;
    private int term;
    /**
     * First zero-based year index from which getSurrenderValue returns a non-zero value.
     */
    private int encashmentYear ;
    private int fab;
    private float tax;
    /**
     * Rate-table column chosen once per run from twice the sum assured and reused by every later
     * FAB lookup.
     */
    private String FABColumn;

    private double progress;
    /**
     * Volatile so that a stopCalculating call from another thread is seen by the running loop.
     */
    private volatile boolean isStopped;
    private double incrementTerm;
    private double mainProgress;

    /**
     * Multiplier for the advance-premium block; getPremium may overwrite it with a factor for
     * fewer years, and later years then keep that new value.
     */
    private double advModeFactor = 1;
    private int fpYear;
    private double advTFactor = 1;
    private List<String> columnNames;
    /**
     * Rows supplied by the caller and keyed by calendar year; a row may already hold values, which
     * are added to rather than replaced.
     */
    private Map<Integer,PreviewModel> linkedMap;
    private PreviewModel previewModel;
    /**
     * Last surrender value computed by getLoanValue, read right afterwards when the row is filled.
     */
    private double surrenderValue;
    private ArrayList<Integer> yearList;
    /**
     * Risk cover of the latest year processed; after the loop it holds the final year's cover,
     * which getAmountRecieved uses.
     */
    private int riskCoverNormal;
    /**
     * Every premium figure is multiplied by this, so both premium helpers return mode-adjusted
     * amounts.
     */
    private int modeFactor = 1;

    public IMC_88(Context context, String dbPath, BIMData bimData,
                  Map<Integer,PreviewModel> linkedMap){
        this.context=context;
        this.dbPath=dbPath;
        this.bimData=bimData;
        this.linkedMap=linkedMap;
    }

    @Override
    public void calculatePlan() {
        int plan;
        age = bimData.getAge();
        plan = bimData.getPlan();

        bonus = bimData.getBonus();

        // Both start from the premium-paying term, and only plan 8 changes rcaPPT on the next step
        // (age 30 gives 40).
        rcaPPT = ppt = bimData.getPpt();
        encashmentYear=2;


        if(plan==8) rcaPPT=70-age;

        modeFactor = bimData.getModeFactor();

        //getting fpYear
        fpYear = bimData.getYear(bimData.getDate());

        term = bimData.getTerm();
        MainActivity.setTermText(String.valueOf(plan),"0","1/"+term);

        fab = bimData.getFab();
        sumAssured = bimData.getSumAssured();

        // Turns a percentage into a fraction, for example 12.5 into 0.125; the float literal keeps
        // the division from truncating.
        tax=BIMData.getTax()/100.0F;

        // Twice the sum assured picks the band, so a sum assured of 30000 is looked up as 60000
        // and falls in FAB3.
        FABColumn = getFABCount(sumAssured*2);

        boolean isSingle = bimData.getMode().equalsIgnoreCase("Single") ? true : false;

        // Advance-premium factors are loaded only for non-single modes; otherwise both factors
        // stay at 1. The mode factor is looked up for advPreCount, while the other factor uses a
        // fixed count of 12.
        if(bimData.getAdvPreYr() > 0 && !isSingle){

            adapter = DBAdapter.getAdapter(context,dbPath);

            advModeFactor = adapter.getAdvModeFactor(bimData.getMode(),String.valueOf(bimData.getAdvPreCount()));
            advTFactor = adapter.getAdvTFactor(bimData.getMode(),String.valueOf(12));

            if(bimData.isAdvPreContinuation()){
                yearList = getPremiumYears(bimData.getAdvPreYr(), bimData.getAdvPreCount(),bimData.getPpt(),fpYear);
            }
        }

        MainActivity.setTermText(String.valueOf(plan),"10","1/"+term);
        // The loop fills the 10 to 100 range of the term bar; a 10-year term moves it 9 points per
        // year, ending at 100.
        incrementTerm = 90.0/term;
        progress = 0;


        for(int i=0; i<term; i++){
            if(isStopped)
                break;


            //Calculate for each year
            previewModel = new PreviewModel();

            // The calendar year already has a row, so each figure is added to the existing value
            // instead of being set.
            if(linkedMap.get(fpYear+i)!=null){

                previewModel = linkedMap.get(fpYear+i);

                riskCoverNormal = getRiskCoverNormal(i+1,plan);
                int premium = getPremium(fpYear + i, i + 1);
                int normalAnnualPremium = getNormalAnnualPremium(i + 1);

                previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + riskCoverNormal);
                previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + getRiskCoverAccidential(riskCoverNormal, i + 1));

                previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium() + normalAnnualPremium);
                previewModel.setPremium(previewModel.getPremium() + premium);
                // getLoanValue must run before the next line because it refreshes the
                // surrenderValue field that line adds.
                previewModel.setLoanValue(previewModel.getLoanValue() + getLoanValue(i));

                previewModel.setSurrenderValue((int)CustomMath.round(previewModel.getSurrenderValue() + surrenderValue,0));

            } else {
                previewModel = new PreviewModel();
                previewModel.setAge(age + i );
                previewModel.setYear(fpYear + i);
                linkedMap.put(fpYear+i,previewModel);

                riskCoverNormal = getRiskCoverNormal(i+1, plan);
                int premium = getPremium(fpYear + i, i + 1);
                int normalAnnualPremium = getNormalAnnualPremium(i + 1);

                previewModel.setRiskCoverNormal(riskCoverNormal);
                previewModel.setRiskCoverAccidential(getRiskCoverAccidential(previewModel.getRiskCoverNormal(), i + 1));

                previewModel.setNormalAnnualPremium(normalAnnualPremium);
                previewModel.setPremium(premium);
                // Same order as above: the loan value call sets surrenderValue before it is
                // stored.
                previewModel.setLoanValue(getLoanValue(i));

                previewModel.setSurrenderValue((int)CustomMath.round(surrenderValue,0));

            }

            progress = 10 + (incrementTerm * (i + 1));
            // Scales this plan's term progress into its share, incrementPlan, of the overall plan
            // bar, starting from progressStatusPlan.
            mainProgress = MainActivity.progressStatusPlan + ((IdeaMixCalculator.incrementPlan * progress)/100.0);

            // The bars are set inside a Runnable posted to progressBarHandler, so they change on
            // that handler's thread. The Runnable reads the fields when it runs, not when it is
            // posted.
            MainActivity.progressBarHandler.post(new Runnable() {
                @Override
                public void run() {
                    MainActivity.progressBarTerm.setProgress((int)progress);

                    MainActivity.progressBarPlan.setProgress((int)mainProgress);
                }
            });

            MainActivity.setTermText(String.valueOf(plan),String.valueOf((int)progress),(i+1)+"/"+term);
            MainActivity.setPlanText(String.valueOf((int)mainProgress), IdeaMixCalculator.calculatedPlans+"/"+BIMData.getTotalPlans());

        }//end of for loop


        // The maturity amount goes in the row one year after the last policy year, and only when
        // the loop completed. Example: sum assured 100000, bonus 40, term 10, no FAB or term-rider
        // sum: final cover 240000, amount received 140000.
        if(!isStopped){
            if(linkedMap.get(fpYear+term)==null){
                previewModel = new PreviewModel();
                linkedMap.put(fpYear+term,previewModel);
                previewModel.setAmountRecieved(getAmountRecieved(term));
            }
            else {
                previewModel = linkedMap.get(fpYear + term);
                previewModel.setAmountRecieved(previewModel.getAmountRecieved()+getAmountRecieved(term));
            }
        }
    }

    //picks the FAB column of the rate table for the given amount
    private String getFABCount(int sumAssured){
        // Each band gets its own column; the method also writes the FABColumn field, not just
        // returning it.
        if(sumAssured<=25000)
            FABColumn = "FAB1";
        else if(sumAssured>=25001 && sumAssured<=50000)
            FABColumn = "FAB2";
        else if(sumAssured>=50001 && sumAssured<=199999)
            FABColumn = "FAB3";
        else if(sumAssured>=200000)
            FABColumn = "FAB4";


        return FABColumn;
    }

    /**
     * Cover is twice the sum assured plus a bonus of bonus per thousand of the sum assured for
     * each year, plus the rider sum from getSumTR. From year 15 it adds a FAB amount per thousand
     * of twice the sum assured; for a sum assured of 100000 and a FAB value of 5 that is 1000. The
     * plan argument is not read; the table lookup uses bimData.getPlan().
     */
    private int getRiskCoverNormal(int i, int plan){

        double additionalRisk = 0;

        if (i >= 15) {
            adapter = DBAdapter.getAdapter(context, dbPath);

            int fabValue = adapter.getFABValue(String.valueOf(bimData.getPlan()), String.valueOf(i), FABColumn);

            additionalRisk = sumAssured * 2.0 / 1000.0 * fabValue;
        }

        return (int) CustomMath.round((sumAssured*2) + ((sumAssured * (double) bonus) / 1000.0 * i) + additionalRisk + bimData.getSumTR(),0);

    }

    /**
     * The accidental sum is added only while the year is within rcaPPT. When a DAB age limit is
     * set, the age plus the year must also be within it.
     */
    private int getRiskCoverAccidential(int riskCoverNormal, int i) {

        int riskCoverAccidential = riskCoverNormal;

        if(bimData.getDabAgeMax()>0){
            if(i+age<=bimData.getDabAgeMax() && i<=rcaPPT){
                riskCoverAccidential += bimData.getSumDAB();
            }
        }else if (i<=rcaPPT){
            riskCoverAccidential += bimData.getSumDAB();
        }

        return riskCoverAccidential;

    }

    /**
     * Zero after the paying term. Within it the DAB premium is dropped once the age plus the year
     * passes the DAB age limit, or passes 70 when no limit is set.
     */
    private int getNormalAnnualPremium(int i) {

        int normalAnnualPremium = 0;

        if (i<=ppt) {
            normalAnnualPremium = bimData.getTotalPremium();

            if(bimData.getDabAgeMax()>0){
                if(i+age>bimData.getDabAgeMax()){
                    normalAnnualPremium = bimData.getTotalPremium() - bimData.getDabPremium();
                }
            }else if (i + age > 70) {
                normalAnnualPremium = bimData.getTotalPremium() - bimData.getDabPremium();
            }
        }


        return normalAnnualPremium*modeFactor;
    }

    /**
     * Without an advance premium this is the normal premium. With one, the advance year pays its
     * own premium plus the advance block. In the plain case the years after it pay 0 up to and
     * including advPreYr plus advPreCount, then the normal premium again. In continuation mode
     * only years listed by getPremiumYears pay, and each later listed year pays a full advance
     * block.
     */
    private int getPremium(int year, int i){

        int premium = 0;
        double d;

        if (i<=ppt) {

            int totalPremium = bimData.getTotalPremium();

            if(bimData.getDabAgeMax()>0){
                if(i+age>bimData.getDabAgeMax()){
                    totalPremium = bimData.getTotalPremium() - bimData.getDabPremium();
                }
            }else if (i + age > 70) {
                totalPremium = bimData.getTotalPremium() - bimData.getDabPremium();
            }

            if(bimData.getAdvPreYr()>0){

                int advPreYr = bimData.getAdvPreYr();
                int advPreCount = bimData.getAdvPreCount();

                if(bimData.isAdvPreContinuation()){

                    if(yearList.contains(year)){
                        if(year < advPreYr){
                            premium = bimData.getTotalPremium();
                        }
                        else if(year == advPreYr){
                            d = totalPremium;
                            premium = (int) CustomMath.round((d + (d * advModeFactor * advTFactor)),0);

                        }else if(year > advPreYr){
                            int yr;
                            // Shortens the advance block so it cannot pass the last paying year.
                            // With fpYear Y, ppt 10 and advPreYr Y+7 with count 5, the end is Y+9,
                            // so yr is 2 and a 2-year factor is fetched.
                            if((year + advPreCount) < (fpYear + ppt - 1)){
                                yr = advPreCount;
                            }
                            else{
                                //if advPreCount exceeds end year i.e., fpYear + ppt -1. eg, 2034 + 15 -1 = 2048 and 2048 - year(2047) = 1
                                yr= (fpYear + ppt - 1) - year;
                            }
                            //get factor only if yr is less than original value, else the last calculated factor will be used.
                            if(yr < advPreCount) {

                                advModeFactor = adapter.getAdvModeFactor(bimData.getMode(), String.valueOf(yr));
                            }

                            d = totalPremium;
                            premium = (int) CustomMath.round((d * advModeFactor * advTFactor),0);
                        }
                    }

                }else{
                    if(year < advPreYr){
                        premium = bimData.getTotalPremium();
                    }
                    else if(year == advPreYr){

                        int yr;
                        // Same capping as in the continuation branch, applied only in the single
                        // advance year.
                        if((year + advPreCount) < (fpYear + ppt - 1)){
                            yr = advPreCount;
                        }
                        else{
                            //if advPreCount exceeds end year i.e., fpYear + ppt -1. eg, 2034 + 15 -1 = 2048 and 2048 - year(2047) = 1
                            yr= (fpYear + ppt - 1) - year;
                        }
                        //get factor only if yr is less than original value, else the last calculated factor will be used.
                        if(yr < advPreCount) {

                            advModeFactor = adapter.getAdvModeFactor(bimData.getMode(), String.valueOf(yr));
                        }

                        d = totalPremium;
                        premium = (int) CustomMath.round((d + (d * advModeFactor * advTFactor)),0);

                    }else if((year > advPreYr) && (year > advPreYr + advPreCount)){
                        //years after the advance period pay the regular premium
                        premium = totalPremium;
                    }
                }
            }else{
                premium = totalPremium;
            }
        }

        return premium*modeFactor;
    }

    /**
     * Lists the years in which a payment falls, jumping ahead by advPreCount after the advance
     * year. With fpYear F, ppt 10, advPreYr F+2 and count 3, the list is F, F+1, F+2, F+5, F+8 and
     * F+11. The loop limit is checked before each jump, so the last entry can pass fpYear+ppt.
     */
    private  ArrayList<Integer> getPremiumYears(int advPreYr, int advPreCount, int ppt, int fpYear){

        ArrayList<Integer> yearsList = new ArrayList<>();

        for(int i=fpYear; i<=(fpYear + ppt); i++){
            if(i<advPreYr)
                yearsList.add(i);
            else if(i == advPreYr)
                yearsList.add(i);
            //skip the years covered by the advance premium
            else {
                i = i+advPreCount-1;
                yearsList.add(i);
            }
        }

        return yearsList;
    }

    /**
     * Non-zero only for the final term year: final cover less the rider sum and the sum assured.
     */
    private int getAmountRecieved(int i){
        int amountRecieved = 0;

        if(bimData.getTerm() == i){
            amountRecieved = riskCoverNormal - (bimData.getSumTR()) - sumAssured;

        }
        return amountRecieved;
    }

    /**
     * Receives the zero-based loop index, stores the surrender value as a side effect, and returns
     * 90 percent of it.
     */
    private int getLoanValue(int i){
        return (int) CustomMath.round((this.surrenderValue=getSurrenderValue(i))*90/100,0);
    }

    /**
     * The paid-up value grows with the years paid up to ppt. Plans 2, 5 and 8 read SVW by attained
     * age and a duration capped at 6; the rest read the SV table. For sum assured 100000, ppt 10,
     * i 4, bonus 40 and factor 50: (40000 + 16000) x 50 / 100 = 28000.
     */
    private double getSurrenderValue(int i){
        double surrenderValue=0;

        if(i>=encashmentYear){

            double paidUpValue = (double) sumAssured * (i <= ppt ? i : ppt) / ppt;

            DBAdapter adapter = DBAdapter.getAdapter(context,dbPath);
            double surrenderFactor;

            if(bimData.getPlan()!=2 && bimData.getPlan()!=5 && bimData.getPlan()!=8){
                surrenderFactor = adapter.getSurrenderFactor(i, ppt, "SV");
            } else {
                surrenderFactor = adapter.getSurrenderFactor("select RATE from SVW where age = ? and ppt = ?",
                        new String[]{String.valueOf(age+i),String.valueOf(i < 7 ? i : 6)});
            }

            // Integer arithmetic, so sumAssured*bonus/1000 drops any fraction before it is
            // multiplied by i.
            double bonusValue = sumAssured*bonus/1000*i;

            surrenderValue = (paidUpValue + bonusValue) * surrenderFactor / 100.0;
        }

        return surrenderValue;
    }

    @Override
    public void calculateSpecificPlan(){

    }
    @Override
    public void calculateBlissPlan() {

    }

    @Override
    public void calculateBlissPlan(String blissType) {

    }


    @Override
    public void calculateCrorpatiPlan() {

    }

    @Override
    public List<String> getColumnNames() {
        return null;
    }

    /**
     * Only raises the flag; the loop notices it at the start of its next year.
     */
    @Override
    public void stopCalculating() {
        isStopped=true;
    }
}
