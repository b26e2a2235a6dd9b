/*
 * Builds a year-by-year benefit illustration for one policy from the inputs in BIMData, and merges
 * the result into a map of preview rows keyed by calendar year. calculatePlan and
 * calculateSpecificPlan run the same loop over the term plus the settlement years; only
 * calculatePlan also drives the progress bars and texts in MainActivity. On each pass, helper
 * methods compute risk cover, accident cover, premium, loan value, surrender value and amount
 * received, reading FAB, surrender and settlement factors from the database through DBAdapter.
 * Several fields carry state between calls: getLoanValue leaves surrenderValue for its caller,
 * previewModel names the row that getNetAmountRecieved works on, and mat_amnt carries the unpaid
 * maturity balance across settlement years. stopCalculating sets a flag that both loops test
 * before each year.
 */
package norvorix;

import android.content.Context;

import com.velberio.bliss_norvorix.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import util.CustomMath;
import util.DBAdapter;

public class IMC_817 implements IMC
{
    private Context context;
    private String dbPath;
    private DBAdapter adapter;
    private BIMData bimData;
    /**
     * Each calculate method reloads these from bimData before its loop runs. mat_amnt is the
     * maturity balance still unpaid while settlement instalments are drawn. riskCoverNormal keeps
     * the current year's value so that accident cover can be built on it.
     */
    private int plan, age, ppt, term, sumAssured, fpYear, setlmntYr = 1, fab, bonus,mat_amnt,riskCoverNormal,rcaPPT;
    int premium, nap;
    private double setlmnt_amnt;
    private int encashmentYear;
    private String FABColumn;
    private double advModeFactor = 1, advTFactor = 1, surrenderValue;
    private int modeFactor = 1;
    /**
     * Rows are keyed by calendar year. When a year already has a row, its figures are added onto
     * that row rather than replacing it, so several calculations can sum into one map.
     */
    private Map<Integer,PreviewModel> linkedMap;
    private PreviewModel previewModel;
    private List<String> columnNames;
    private double progress, incrementTerm, mainProgress;
    /**
     * Written by stopCalculating and read in each loop test; volatile makes a write from another
     * thread visible to the running loop.
     */
    private volatile boolean isStopped;
    private ArrayList <Integer> yearList ;

    /**
     * Only keeps references; nothing is read from bimData until a calculate method runs.
     */
    public IMC_817(Context context, String dbPath, BIMData bimData, Map<Integer,PreviewModel> linkedMap){
        this.context =  context;
        this.dbPath = dbPath;
        this.bimData = bimData;
        this.linkedMap = linkedMap;

    }
    @Override
    public void calculatePlan() {
        age = +this.bimData.getAge();
        plan = +this.bimData.getPlan();
        bonus = this.bimData.getBonus();
        ppt=rcaPPT = this.bimData.getPpt();
        term = this.bimData.getTerm();
        setlmntYr = this.bimData.getStlmntYr();
        MainActivity.setTermText(String.valueOf(plan),"0","1/"+term);
        encashmentYear = 1;
        modeFactor = this.bimData.getModeFactor();
        fpYear = this.bimData.getYear(this.bimData.getDate());
        fab = this.bimData.getFab();
        sumAssured = this.bimData.getSumAssured();
        // getFABCount reads sumAssured, so it must come after sumAssured is loaded on the line
        // above.
        FABColumn = getFABCount();

        // The term bar starts at 10 once the inputs are loaded; the loop spreads the remaining 90
        // over the term years.
        MainActivity.setTermText(String.valueOf(plan),"10","1/"+term);

        incrementTerm = 90.0/term;
        progress = 0;
        // i counts years from 0. Risk cover, premium and accident cover take the 1-based policy
        // year i+1, while loan, surrender and amount received take i. The loop runs term+setlmntYr
        // times, so with setlmntYr 1 the last pass, where i equals term, is the year the maturity
        // amount appears.
        for(int i=0;i<(term+setlmntYr) && !isStopped;i++){
            previewModel = new PreviewModel();
            // A row for this calendar year already exists, so each figure below is added to the
            // stored one.
            if(linkedMap.get(fpYear+i) != null){

                previewModel = linkedMap.get(fpYear+i);

                riskCoverNormal = getRiskCoverNormal(i+1,plan);
                int premium = getPremium(fpYear+i,i+1);
                int nap = getNormalAnnualPremium(i+1);

                previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal()+riskCoverNormal);
                previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential()+ getRiskCoverAccidential(riskCoverNormal,i+1));
                previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium()+nap);
                previewModel.setPremium(previewModel.getPremium()+premium);
                // getLoanValue must run before the next line, because it stores this year's
                // surrender value in the surrenderValue field that the next line reads.
                previewModel.setLoanValue(previewModel.getLoanValue()+getLoanValue(i));
                previewModel.setSurrenderValue((int)CustomMath.round(previewModel.getSurrenderValue()+surrenderValue,0));

                // getAmountRecieved is non-zero only when its argument equals the term, so
                // mat_amnt holds the full maturity amount from this pass on.
                if((i) == term){
                    mat_amnt = getAmountRecieved(i);
                }


                // With a settlement option, the maturity amount is paid in instalments starting at
                // the pass where i equals term. Each instalment is the maturity amount times the
                // yearly factor per thousand; for example, 500000 with a factor of 220 gives
                // 110000.
                if(setlmntYr>1){
                    setlmnt_amnt = getAmountRecieved(term)*getSetlmentFactor()/1000;
                    // From the maturity year on, each instalment is deducted from the balance, the
                    // unpaid part is added to the risk cover, and the instalment becomes the
                    // amount received. Continuing the example, the first pass leaves 390000 of
                    // extra cover.
                    if((i)>= term) {
                        mat_amnt = mat_amnt-(int)Math.round(setlmnt_amnt);
                        if(mat_amnt>0)
                            previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() +mat_amnt);
                        previewModel.setAmountRecieved(previewModel.getAmountRecieved()+(int)Math.round(setlmnt_amnt));
                    } else {
                        previewModel.setAmountRecieved(previewModel.getAmountRecieved()+getAmountRecieved(i));
                    }
                }else {
                    previewModel.setAmountRecieved(previewModel.getAmountRecieved()+getAmountRecieved(i));
                }
                // Works on the previewModel field, so it must follow the assignment of this year's
                // row and the setting of its premium and amount received.
                getNetAmountRecieved();

            } else {
                // No row exists yet, so a new one is created with age and calendar year and put
                // into the map before it is filled. Tax saved starts at 0 and net premium equals
                // the premium.
                previewModel = new PreviewModel();

                previewModel.setAge(age+i);
                previewModel.setYear(fpYear+i);
                linkedMap.put(fpYear+i,previewModel);

                riskCoverNormal = getRiskCoverNormal(i+1,plan);
                premium = getPremium(fpYear+i,i+1);
                nap = getNormalAnnualPremium(i+1);

                previewModel.setRiskCoverNormal(riskCoverNormal);
                previewModel.setRiskCoverAccidential(getRiskCoverAccidential(riskCoverNormal,i+1));
                previewModel.setNormalAnnualPremium(nap);
                previewModel.setPremium(premium);
                previewModel.setTaxSaved(0);
                previewModel.setNetPremium(premium);
                previewModel.setLoanValue(getLoanValue(i));
                previewModel.setSurrenderValue((int)CustomMath.round(surrenderValue,0));

                if((i) == term){
                    mat_amnt = getAmountRecieved(i);
                }


                if(setlmntYr>1){
                    setlmnt_amnt = getAmountRecieved(term)*getSetlmentFactor()/1000;
                    if((i)>= term) {
                        mat_amnt = mat_amnt-(int)Math.round(setlmnt_amnt);
                        if(mat_amnt>0)
                            previewModel.setRiskCoverNormal(mat_amnt);
                        previewModel.setAmountRecieved((int)Math.round(setlmnt_amnt));
                    } else {
                        previewModel.setAmountRecieved(getAmountRecieved(i));
                    }
                }else {
                    previewModel.setAmountRecieved(getAmountRecieved(i));
                }
                getNetAmountRecieved();

            }



            // Example: a term of 20 gives a step of 4.5, so progress is 14.5 after the first year
            // and stays at 100 from year 20 on, including the settlement years.
            progress = (10+(incrementTerm*Math.min(i+1, term)));
            // The Runnable reads the progress field only when it runs, so it may already see a
            // later year's value.
            MainActivity.progressBarHandler.post(new Runnable() {
                @Override
                public void run() {
                    MainActivity.progressBarTerm.setProgress((int)progress);
                }
            });
            // Overall progress moves by this plan's share, incrementPlan, scaled by the term
            // percentage; a start of 40, a share of 20 and progress 50 give 50.
            mainProgress = (MainActivity.progressStatusPlan + (IdeaMixCalculator.incrementPlan*progress/100));

            MainActivity.progressBarPlan.setProgress((int)mainProgress);
            MainActivity.setTermText(String.valueOf(plan),String.valueOf((int)progress),Math.min(i+1, term)+"/"+term);
            MainActivity.setPlanText(String.valueOf((int)mainProgress),IdeaMixCalculator.calculatedPlans+"/"+BIMData.getTotalPlans());
        }

    }



    @Override
    public void calculateBlissPlan() {

    }

    @Override
    public void calculateCrorpatiPlan(){

    }

    @Override
    public void calculateBlissPlan(String blissType) {

    }
    /**
     * Runs the same year loop and row merging as calculatePlan, without any progress bar or text
     * updates.
     */
    @Override
    public void calculateSpecificPlan() {
        age = +this.bimData.getAge();
        plan = +this.bimData.getPlan();
        bonus = this.bimData.getBonus();
        ppt=rcaPPT = this.bimData.getPpt();
        term = this.bimData.getTerm();
        setlmntYr = this.bimData.getStlmntYr();
        encashmentYear = 1;
        modeFactor = this.bimData.getModeFactor();
        fpYear = this.bimData.getYear(this.bimData.getDate());
        fab = this.bimData.getFab();
        sumAssured = this.bimData.getSumAssured();
        FABColumn = getFABCount();

        for(int i=0;i<(term+setlmntYr) && !isStopped;i++){
            previewModel = new PreviewModel();


            if(linkedMap.get(fpYear+i) != null){

                previewModel = linkedMap.get(fpYear+i);

                riskCoverNormal = getRiskCoverNormal(i+1,plan);
                int premium = getPremium(fpYear+i,i+1);
                int nap = getNormalAnnualPremium(i+1);

                previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal()+riskCoverNormal);
                previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential()+ getRiskCoverAccidential(riskCoverNormal,i+1));
                previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium()+nap);
                previewModel.setPremium(previewModel.getPremium()+premium);
                previewModel.setLoanValue(previewModel.getLoanValue()+getLoanValue(i));
                previewModel.setSurrenderValue((int)CustomMath.round(previewModel.getSurrenderValue()+surrenderValue,0));

                if((i) == term){
                    mat_amnt = getAmountRecieved(i);
                }


                if(setlmntYr>1){
                    setlmnt_amnt = getAmountRecieved(term)*getSetlmentFactor()/1000;
                    if((i)>= term) {
                        mat_amnt = mat_amnt-(int)Math.round(setlmnt_amnt);
                        if(mat_amnt>0)
                            previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() +mat_amnt);
                        previewModel.setAmountRecieved(previewModel.getAmountRecieved()+(int)Math.round(setlmnt_amnt));
                    } else {
                        previewModel.setAmountRecieved(previewModel.getAmountRecieved()+getAmountRecieved(i));
                    }
                }else {
                    previewModel.setAmountRecieved(previewModel.getAmountRecieved()+getAmountRecieved(i));
                }
                getNetAmountRecieved();

            } else {
                previewModel = new PreviewModel();

                previewModel.setAge(age+i);
                previewModel.setYear(fpYear+i);
                linkedMap.put(fpYear+i,previewModel);

                riskCoverNormal = getRiskCoverNormal(i+1,plan);
                premium = getPremium(fpYear+i,i+1);
                nap = getNormalAnnualPremium(i+1);

                previewModel.setRiskCoverNormal(riskCoverNormal);
                previewModel.setRiskCoverAccidential(getRiskCoverAccidential(riskCoverNormal,i+1));
                previewModel.setNormalAnnualPremium(nap);
                previewModel.setPremium(premium);
                previewModel.setTaxSaved(0);
                previewModel.setNetPremium(premium);
                previewModel.setLoanValue(getLoanValue(i));
                previewModel.setSurrenderValue((int)CustomMath.round(surrenderValue,0));

                if((i) == term){
                    mat_amnt = getAmountRecieved(i);
                }


                if(setlmntYr>1){
                    setlmnt_amnt = getAmountRecieved(term)*getSetlmentFactor()/1000;
                    if((i)>= term) {
                        mat_amnt = mat_amnt-(int)Math.round(setlmnt_amnt);
                        if(mat_amnt>0)
                            previewModel.setRiskCoverNormal(mat_amnt);
                        previewModel.setAmountRecieved((int)Math.round(setlmnt_amnt));
                    } else {
                        previewModel.setAmountRecieved(getAmountRecieved(i));
                    }
                }else {
                    previewModel.setAmountRecieved(getAmountRecieved(i));
                }
                getNetAmountRecieved();

            }
        }

    }


    /**
     * Looks up the factor for the settlement year count in the Yearly column. Callers divide it by
     * 1000, so it applies per thousand of the maturity amount. It is fetched again on every pass
     * of the loop.
     */
    private double getSetlmentFactor() {
        adapter = DBAdapter.getAdapter(context,dbPath);
        return adapter.getSettlementFactor(String.valueOf(bimData.getStlmntYr()),"Yearly");
    }

    /**
     * Picks the FAB rate column by sum-assured band, and the bands cover every int: up to 25000,
     * 25001 to 50000, 50001 to 199999, and 200000 or more. For example, 100000 gives FAB3. The
     * method also sets the field itself.
     */
    private String getFABCount() {
        if(sumAssured <= 25000){
            FABColumn = "FAB1";
        } else if(sumAssured >= 25001 && sumAssured <= 50000){
            FABColumn = "FAB2";
        } else if(sumAssured >= 50001 && sumAssured <= 199999){
            FABColumn="FAB3";
        } else if(sumAssured >= 200000){
            FABColumn = "FAB4";
        }
        return FABColumn;
    }

    /**
     * i is the 1-based policy year, and years after the term return no cover.
     */
    private int getRiskCoverNormal(int i, int plan) {
        if (i >= term+1){
            return 0;
        }
        double riskCover, fab_rc;
        // For ages under 8, the first policy year returns the sub-year premium instead of a
        // computed cover, and so does the second year unless the age is 7.
        if(age < 8) {
            if (i == 1 && age == 7) {
                return bimData.getSubYearPremium();
            }
            if ((i == 1) || (i == 2 && age != 7)) {
                return bimData.getSubYearPremium();
            } else if (i == term) {
                fab_rc = (sumAssured / 1000.0) * fab;
            } else if (i < 15) {
                fab_rc = 0;
            } else {
                // Years from 15 up to the term minus 1 read a per-thousand FAB rate for the plan,
                // the policy year and the sum-assured band column.
                int fabRate;
                adapter = DBAdapter.getAdapter(context,dbPath);
                fabRate = adapter.getFABValue(String.valueOf(bimData.getPlan()),String.valueOf(i),FABColumn);
                fab_rc = (sumAssured / 1000.0) * fabRate;
            }
        } else {
            if(i == term){
                fab_rc = (sumAssured / 1000.0) * fab;
            }else if(i < 15){
                fab_rc = 0;
            }else {
                int fabRate;
                adapter = DBAdapter.getAdapter(context,dbPath);
                fabRate = adapter.getFABValue(String.valueOf(bimData.getPlan()),String.valueOf(i),FABColumn);
                fab_rc = (sumAssured / 1000.0) * fabRate;
            }
        }

        // Example: sumAssured 100000, bonus 40 and year 10, below 15 and not the term, give 100000
        // + 4000*10 = 140000, plus sumTR.
        riskCover = sumAssured+(((double)sumAssured*bonus/1000)*i)+fab_rc+bimData.getSumTR();
        return (int)CustomMath.round(riskCover,0);
    }
    private int getRiskCoverNormal1(int i, int plan) {
        double riskCover, fab_rc;
        if(i == term){
            fab_rc = (sumAssured / 1000.0) * fab;
        }else if(i < 15){
            fab_rc = 0;
        }else {
            int fabRate;
            adapter = DBAdapter.getAdapter(context,dbPath);
            fabRate = adapter.getFABValue(String.valueOf(bimData.getPlan()),String.valueOf(i),FABColumn);
            fab_rc = (sumAssured / 1000.0) * fabRate;
        }
        riskCover = (3*sumAssured)+(((double)sumAssured*bonus/1000)*i)+fab_rc+bimData.getSumTR();
        return (int)CustomMath.round(riskCover,0);
    }

    /**
     * Accident cover adds the DAB sum and sumTR to normal cover while the year is within the term
     * and, when a DAB maximum age is set, while age plus year does not exceed it. Otherwise it
     * equals normal cover. Example: age 50 with a maximum of 70 gives only normal cover from year
     * 21, since 50 + 21 = 71.
     */
    private int getRiskCoverAccidential(int riskCoverNormal, int i) {
        if(bimData.getDabAgeMax() > 0){
            if (((age+i) > bimData.getDabAgeMax()) || (i > term)){
                return riskCoverNormal;
            }else {
                return (riskCoverNormal+bimData.getSumDAB())+bimData.getSumTR();
            }
        }else {
            if (i > term){
                return riskCoverNormal;
            }else {
                return (riskCoverNormal+bimData.getSumDAB())+bimData.getSumTR();
            }
        }
    }
    /**
     * Premium is due only in the first ppt policy years and is zero after that. Once age plus year
     * passes the DAB maximum age, or 70 when no maximum is set, the DAB premium is dropped; age
     * 60, ppt 15 and no maximum drop it from year 11. The result is scaled by modeFactor.
     */
    private int getNormalAnnualPremium(int i) {
        int nap=0;
        if (i <= ppt){
            nap = bimData.getTotalPremium();
            if(bimData.getDabAgeMax() > 0){
                if (((age+i) > bimData.getDabAgeMax())){
                    nap = bimData.getTotalPremium() - bimData.getDabPremium();
                }
            }else {
                if ((age+i) > 70){
                    nap = bimData.getTotalPremium() - bimData.getDabPremium();
                }
            }
        }
        return nap*modeFactor;
    }

    /**
     * Same rule and result as getNormalAnnualPremium.
     */
    private int getPremium(int fpYear, int i) {
        int premium=0;
        if (i <= ppt){
            premium = bimData.getTotalPremium();
            if(bimData.getDabAgeMax() > 0){
                if (((age+i) > bimData.getDabAgeMax())){
                    premium = bimData.getTotalPremium() - bimData.getDabPremium();
                }
            }else {
                if ((age+i) > 70){
                    premium = bimData.getTotalPremium() - bimData.getDabPremium();
                }
            }
        }
        return premium*modeFactor;
    }

    /**
     * Pays only when i equals the term: the risk cover for that policy year, including the final
     * additional bonus, less the sumTR that getRiskCoverNormal adds.
     */
    private int getAmountRecieved(int i) {
        int amtRecieved=0;
        if(bimData.getTerm() ==  i)
            amtRecieved  = getRiskCoverNormal(i,plan)-bimData.getSumTR();
        return amtRecieved;
    }

    /**
     * Netting uses the row's totals, which in a merged row include other calculations. Example: an
     * amount of 50000 against a premium of 60000 gives 10000 paid by the holder and a net of 0.
     * With no amount received, the whole premium counts as paid by the holder.
     */
    private void getNetAmountRecieved() {

        if(previewModel.getAmountRecieved()>0) {
            int net_ar = previewModel.getAmountRecieved() - previewModel.getPremium();
            if (net_ar > 0) {
                previewModel.setPremiumOwn(0);
                previewModel.setNetAmountRecieved(net_ar);
            } else {
                previewModel.setPremiumOwn(Math.abs(net_ar));
                previewModel.setNetAmountRecieved(0);
            }
        }else {
            previewModel.setPremiumOwn(previewModel.getPremium());
            previewModel.setNetAmountRecieved(0);
        }


    }
    /**
     * Loan percentages of surrender value by year, one table per term band; year index i uses
     * entry i-1.
     */
    private Integer[] LoanRates1 = {55,60,65,75,80,90,90,90,90,90,90,90} ;
    private Integer[] LoanRates2= {40,45,50,55,60,65,75,80,90,90,90,90};
    private Integer[] LoanRates3 = {30,30,35,40,45,50,55,60,65,75,80,90};
    /**
     * i is the 0-based year index. The next line also stores the surrender value in the field the
     * caller reads, so it runs even when the loan is 0. Example: a term of 18 uses the second
     * table, where i 3 takes 50%, so a surrender value of 20000 gives 10000. From i 12 on, every
     * band gives 90%.
     */
    private int getLoanValue(int i) {
        double loanValue;
        surrenderValue = getSurrenderValue(i);
        if(term <=15){
            if(i == 0)
                return 0;
            if((i>0) && (i<LoanRates1.length))
                loanValue = CustomMath.round((surrenderValue *LoanRates1[i-1])/100,0);
            else
                loanValue = CustomMath.round((surrenderValue *90)/100,0);
        }else if((term >15) && (term <=20)){

            if(i == 0)
                return 0;
            if(i<LoanRates2.length)
                loanValue = CustomMath.round((surrenderValue*LoanRates2[i-1])/100,0);
            else
                loanValue = CustomMath.round((surrenderValue *90)/100,0);
        }else if(term >20){
            if(i == 0)
                return 0;
            if((i>0) && (i<LoanRates3.length))
                loanValue = CustomMath.round((surrenderValue *LoanRates3[i-1])/100,0);
            else
                loanValue = CustomMath.round((surrenderValue *90)/100,0);
        }else {
            return 0;
        }

        return (int)loanValue;
    }


    /**
     * Year 0 starts from 70% of the sub-year premium and later years from 90%, rounded. A GSVBonus
     * factor, looked up by ppt plus i and by term, is applied as a percentage to the bonus accrued
     * over i+1 years. sumAssured*bonus/1000 is int arithmetic, so it is truncated before the cast;
     * 10500 at 45 gives 472.
     */
    private double getSurrenderValue(int i) {
        double factorValue, surrenderValue;
        if(i == 0){
            factorValue = Math.round((bimData.getSubYearPremium() * 0.7));
        }else {
            factorValue = Math.round((bimData.getSubYearPremium() * 0.9));
        }


        double surrFactor = DBAdapter.getAdapter(context,dbPath).getSurrenderFactor((ppt+i),term,"GSVBonus");
        surrenderValue = factorValue+(double)((sumAssured*bonus/1000)*(i+1))*surrFactor/100;

        return surrenderValue;
    }
    @Override
    public List<String> getColumnNames() {
        return null;
    }

    /**
     * Takes effect at the next loop test, after the current year's row has been written. Rows
     * already written stay in linkedMap, and the flag is never cleared in this class.
     */
    @Override
    public void stopCalculating() {
        isStopped = true;
    }
}
