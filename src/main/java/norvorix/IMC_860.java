/*
 * Builds a year-by-year projection for one plan and writes it into a map of PreviewModel rows
 * keyed by calendar year, which other plans may already have filled. Each calculate method reads
 * its inputs from BIMData into fields, then loops from the first premium year through the term
 * plus the settlement years. For each year it either creates a row or adds onto the existing one:
 * risk covers, premiums, loan and surrender values, and amounts received. Helper methods share
 * state through fields: getLoanValue sets surrenderValue, getNetAmountRecieved works on the
 * previewModel field, and mat_amnt carries the unpaid maturity balance across settlement years. A
 * volatile flag lets another thread end the loop between years.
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
 * Class that implements IMC
 * Plans code:
 * 860
 */
public class IMC_860 implements IMC {
    private List<String> columnNames;
    /**
     * Volatile, so a stopCalculating call from another thread is seen by the running loop at the
     * start of its next year.
     */
    private volatile boolean isStopped;
    /**
     * Keyed by calendar year and supplied by the caller; rows already present are summed into, not
     * replaced.
     */
    private Map<Integer,PreviewModel> linkedMap;
    private BIMData bimData;
    private DBAdapter adapter;
    private Context context;
    private String dbPath;
    private ArrayList<Integer> yearList;

    /**
     * modeFactor and setlmntYr start at 1, but every calculate method overwrites them from bimData
     * before the loop reads them; mat_amnt keeps the remaining maturity balance from one loop pass
     * to the next.
     */
    private int age,ppt,bonus,fpYear,term,mat_amnt,riskCoverNormal,
            modeFactor = 1,plan = 0,lastRiskCover,rcaPPT,encashmentYear,
            fab,sumAssured,setlmntYr = 1;
    /**
     * surrenderValue is written by getLoanValue and read right after it in the same year, so it
     * only ever holds the current year's value.
     */
    private double surrenderValue,setlmnt_amnt,progress,incrementTerm,mainProgress;
    private String FABColumn;
    /**
     * The row being worked on; getNetAmountRecieved reads and writes this field, not a parameter.
     */
    private PreviewModel previewModel;

    /**
     * Only stores its arguments; no figures are computed until one of the calculate methods runs.
     */
    public IMC_860(Context context, String dbPath, BIMData imcData,Map<Integer,PreviewModel> linkedMap){
        this.context = context;
        this.dbPath = dbPath;
        this.bimData = imcData;
        this.linkedMap = linkedMap;
    }

    @Override
    public void calculatePlan() {
        //fetch data from data model
        age = bimData.getAge();
        plan = bimData.getPlan();
        bonus = bimData.getBonus();
        ppt = bimData.getPpt();
        rcaPPT = ppt;
        setlmntYr = bimData.getStlmntYr();
        encashmentYear = 1;
        modeFactor = bimData.getModeFactor();
        fpYear = bimData.getYear(bimData.getDate());
        term = bimData.getTerm();
        // Term progress is shown as 0 first, then as 10 once the inputs and FAB column are set;
        // the loop then fills the remaining 90.
        MainActivity.setTermText(String.valueOf(plan),String.valueOf("0"),1+"/"+term);
        fab = bimData.getFab();
        sumAssured = bimData.getSumAssured();
        FABColumn = getFABCount();
        MainActivity.setTermText(String.valueOf(plan),String.valueOf("10"),1+"/"+term);
        // Spreads 90 points over the term, so a term of 20 gives 4.5 per policy year.
        incrementTerm = 90/(double)term;
        progress = 0;
        int i=0;

        // Runs term + setlmntYr times. With setlmntYr 1 the last pass is i == term, the maturity
        // row; with 5 the passes from term to term+4 are the payout rows.
        while ((i < term+setlmntYr) && !isStopped) {
            previewModel = new PreviewModel();
            // No row for this calendar year yet, so a new one is created and stored before it is
            // filled.
            if (linkedMap.get(fpYear+i) == null) {
                previewModel.setAge(age+i);
                previewModel.setYear(fpYear+i);
                linkedMap.put((fpYear + i), previewModel);

                // The helpers take a 1-based policy year (i+1), and beyond the term or the paying
                // term they return 0, so settlement rows carry no base cover or premium.
                riskCoverNormal = getRiskCoverNormal(i+1,plan);
                int premium = getPremium(fpYear+i,i+1);
                int napremium = getNormalAnnualPremium(i+1);
                previewModel.setRiskCoverNormal(riskCoverNormal);
                previewModel.setRiskCoverAccidential(getRiskCoverAccidential(previewModel.getRiskCoverNormal(), i + 1));
                previewModel.setNormalAnnualPremium(napremium);
                previewModel.setPremium(premium);
                // getLoanValue must run before setSurrenderValue, because it is what sets the
                // surrenderValue field read on the next line.
                previewModel.setLoanValue(getLoanValue(i));
                previewModel.setSurrenderValue((int) CustomMath.round(surrenderValue, 0));
                // The full maturity amount is fixed in the term year; settlement years then pay it
                // down in installments.
                if (i == term) {
                    mat_amnt = getAmountRecieved(i);
                }
                if (setlmntYr > 1) {
                    if (i >= term && (i < (term+setlmntYr))) {
                        // Each installment is the maturity amount times the settlement factor over
                        // 1000, so a maturity of 200000 and a factor of 210 give 42000.
                        setlmnt_amnt = ((getAmountRecieved(term) * getSetlmentFactor()) / 1000);
                        // The balance drops by one installment per settlement year, including the
                        // term year itself: 200000 goes to 158000, 116000, 74000, 32000 and then
                        // -10000 over five years.
                        mat_amnt = mat_amnt - (int) (Math.round(setlmnt_amnt));
                        // Only a positive unpaid balance is added to both covers, so the final
                        // year above, with -10000, adds nothing.
                        if (mat_amnt > 0) {
                            int riskCover = previewModel.getRiskCoverNormal() + mat_amnt;
                            previewModel.setRiskCoverNormal(riskCover);
                            previewModel.setRiskCoverAccidential(riskCover);
                        }
                        previewModel.setAmountRecieved((int) (Math.round(setlmnt_amnt)));

                    }else {
                        previewModel.setAmountRecieved(getAmountRecieved(i));
                    }
                }else {
                    previewModel.setAmountRecieved(getAmountRecieved(i));
                }

                // Recomputed from this row's amount received and premium, so it must come after
                // both are set.
                getNetAmountRecieved();
            }else {
                // Another plan already wrote this year, so each value computed below is added to
                // the stored totals.
                previewModel = linkedMap.get(fpYear+i);
                riskCoverNormal = getRiskCoverNormal(i+1,plan);
                int premium = getPremium(fpYear+i,i+1);
                int napremium = getNormalAnnualPremium(i+1);
                // The accidental cover is computed from this plan's own normal cover and not from
                // the summed total, so the other plans' amounts are not counted twice.
                previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + riskCoverNormal);
                previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + getRiskCoverAccidential(riskCoverNormal,i+1));
                previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium() + napremium);
                previewModel.setPremium(previewModel.getPremium() + premium);
                previewModel.setLoanValue(previewModel.getLoanValue() + getLoanValue(i));
                previewModel.setSurrenderValue((int) CustomMath.round((previewModel.getSurrenderValue() + surrenderValue), 0));

                if (i == term) {
                    mat_amnt = getAmountRecieved(i);
                }
                if (setlmntYr > 1) {
                    // Computed for every year here, but used only in settlement years; before the
                    // term nothing is added to the amount received, which matches the 0 that
                    // getAmountRecieved gives there.
                    setlmnt_amnt = ((getAmountRecieved(term) * getSetlmentFactor()) / 1000);
                    if (i >= term && (i < (term+setlmntYr))) {
                        mat_amnt = mat_amnt - (int) (Math.round(setlmnt_amnt));
                        if (mat_amnt > 0) {
                            // Only the unpaid balance is added, because this plan's base cover was
                            // already added above.
                            int riskCover = mat_amnt;
                            previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + riskCover);
                            previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + riskCover);
                        }
                        previewModel.setAmountRecieved(previewModel.getAmountRecieved() + (int) (Math.round(setlmnt_amnt)));

                    }
                }else {
                    previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved(i));
                }

                // Runs on the merged row, so net amount and premiumOwn reflect the totals of all
                // plans in that year.
                getNetAmountRecieved();
            }
            // Capped at the term, so progress climbs from 10 to 100 and stays at 100 through
            // settlement years; term 20 gives 14.5 after the first year.
            progress = incrementTerm*Math.min(i+1, term) + 10;
            // Maps this plan's 0 to 100 onto its share incrementPlan of the overall bar, starting
            // from progressStatusPlan.
            mainProgress = MainActivity.progressStatusPlan + (IdeaMixCalculator.incrementPlan * progress)/100;
            // The bars are updated by posting to progressBarHandler instead of being set directly
            // from the calculating thread.
            MainActivity.progressBarHandler.post(new Runnable() {
                @Override
                public void run() {
                    MainActivity.progressBarTerm.setProgress((int) progress);
                    MainActivity.progressBarPlan.setProgress((int)mainProgress);
                }
            });
            // The year counter is also capped at the term, so settlement years still show
            // term/term.
            MainActivity.setTermText(String.valueOf(plan),String.valueOf((int) (progress)),Math.min(i+1, term)+"/"+term);
            MainActivity.setPlanText(String.valueOf((int)mainProgress), IdeaMixCalculator.calculatedPlans+"/"+ BIMData.getTotalPlans());
            i++;
        }
    }

    @Override
    public void calculateBlissPlan() {
        //fetch data from data model
        age = bimData.getAge();
        plan = bimData.getPlan();
        bonus = bimData.getBonus();
        ppt = bimData.getPpt();
        rcaPPT = ppt;
        setlmntYr = bimData.getStlmntYr();
        encashmentYear = 1;
        modeFactor = bimData.getModeFactor();
        fpYear = bimData.getYear(bimData.getDate());
        term = bimData.getTerm();
        BlissPlan.setTermText(String.valueOf(plan),String.valueOf("0"),1+"/"+term);
        fab = bimData.getFab();
        sumAssured = bimData.getSumAssured();
        FABColumn = getFABCount();
        BlissPlan.setTermText(String.valueOf(plan),String.valueOf("10"),1+"/"+term);
        // Same 10 + 90/term progress scale as calculatePlan.
        incrementTerm = 90/(double)term;
        progress = 0;
        int i=0;

        while ((i < term+setlmntYr) && !isStopped) {
            previewModel = new PreviewModel();
            if (linkedMap.get(fpYear+i) == null) {
                previewModel.setAge(age+i);
                previewModel.setYear(fpYear+i);
                linkedMap.put((fpYear + i), previewModel);

                riskCoverNormal = getRiskCoverNormal(i+1,plan);
                int premium = getPremium(fpYear+i,i+1);
                int napremium = getNormalAnnualPremium(i+1);
                previewModel.setRiskCoverNormal(riskCoverNormal);
                previewModel.setRiskCoverAccidential(getRiskCoverAccidential(previewModel.getRiskCoverNormal(), i + 1));
                previewModel.setNormalAnnualPremium(napremium);
                previewModel.setPremium(premium);
                previewModel.setLoanValue(getLoanValue(i));
                previewModel.setSurrenderValue((int) CustomMath.round(surrenderValue, 0));
                if (i == term) {
                    mat_amnt = getAmountRecieved(i);
                }
                if (setlmntYr > 1) {
                    if (i >= term && (i < (term+setlmntYr))) {
                        setlmnt_amnt = ((getAmountRecieved(term) * getSetlmentFactor()) / 1000);
                        mat_amnt = mat_amnt - (int) (Math.round(setlmnt_amnt));
                        if (mat_amnt > 0) {
                            int riskCover = previewModel.getRiskCoverNormal() + mat_amnt;
                            previewModel.setRiskCoverNormal(riskCover);
                            previewModel.setRiskCoverAccidential(riskCover);
                        }
                        previewModel.setAmountRecieved((int) (Math.round(setlmnt_amnt)));

                    }else {
                        previewModel.setAmountRecieved(getAmountRecieved(i));
                    }
                }else {
                    previewModel.setAmountRecieved(getAmountRecieved(i));
                }

                getNetAmountRecieved();
            }else {
                previewModel = linkedMap.get(fpYear+i);
                riskCoverNormal = getRiskCoverNormal(i+1,plan);
                int premium = getPremium(fpYear+i,i+1);
                int napremium = getNormalAnnualPremium(i+1);
                previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + riskCoverNormal);
                previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + getRiskCoverAccidential(riskCoverNormal,i+1));
                previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium() + napremium);
                previewModel.setPremium(previewModel.getPremium() + premium);
                previewModel.setLoanValue(previewModel.getLoanValue() + getLoanValue(i));
                previewModel.setSurrenderValue((int) CustomMath.round((previewModel.getSurrenderValue() + surrenderValue), 0));

                if (i == term) {
                    mat_amnt = getAmountRecieved(i);
                }
                if (setlmntYr > 1) {
                    setlmnt_amnt = ((getAmountRecieved(term) * getSetlmentFactor()) / 1000);
                    if (i >= term && (i < (term+setlmntYr))) {
                        mat_amnt = mat_amnt - (int) (Math.round(setlmnt_amnt));
                        if (mat_amnt > 0) {
                            int riskCover = mat_amnt;
                            previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + riskCover);
                            previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + riskCover);
                        }
                        previewModel.setAmountRecieved(previewModel.getAmountRecieved() + (int) (Math.round(setlmnt_amnt)));

                    }
                }else {
                    previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved(i));
                }

                getNetAmountRecieved();
            }
            progress = incrementTerm*Math.min(i+1, term) + 10;
            mainProgress = BlissPlan.progressStatusPlan + (IdeaMixCalculator.incrementPlan * progress)/100;
            BlissPlan.progressBarHandler.post(new Runnable() {
                @Override
                public void run() {
                    BlissPlan.progressBarTerm.setProgress((int) progress);
                    BlissPlan.progressBarPlan.setProgress((int)mainProgress);
                }
            });
            BlissPlan.setTermText(String.valueOf(plan),String.valueOf((int) (progress)),Math.min(i+1, term)+"/"+term);
            BlissPlan.setPlanText(String.valueOf((int)mainProgress), IdeaMixCalculator.calculatedPlans+"/"+ BIMData.getTotalPlans());
            i++;
        }
    }

    @Override
    public void calculateBlissPlan(String blissType) {

    }

    @Override
    public void calculateCrorpatiPlan() {

    }

    @Override
    public void calculateSpecificPlan() {
        //fetch data from data model
        age = bimData.getAge();
        plan = bimData.getPlan();
        bonus = bimData.getBonus();
        ppt = bimData.getPpt();
        rcaPPT = ppt;
        setlmntYr = bimData.getStlmntYr();
        encashmentYear = 1;
        modeFactor = bimData.getModeFactor();
        fpYear = bimData.getYear(bimData.getDate());
        term = bimData.getTerm();
        fab = bimData.getFab();
        sumAssured = bimData.getSumAssured();
        FABColumn = getFABCount();

        int i=0;
        // Same loop bounds and stop check as calculatePlan: term + setlmntYr passes.
        while ((i < term+setlmntYr) && !isStopped) {
            previewModel = new PreviewModel();
            if (linkedMap.get(fpYear+i) == null) {
                previewModel.setAge(age+i);
                previewModel.setYear(fpYear+i);
                linkedMap.put((fpYear+i),previewModel);

                riskCoverNormal = getRiskCoverNormal(i+1,plan);
                int premium = getPremium(fpYear+i,i+1);
                int napremium = getNormalAnnualPremium(i+1);
                previewModel.setRiskCoverNormal(riskCoverNormal);
                previewModel.setRiskCoverAccidential(getRiskCoverAccidential(previewModel.getRiskCoverNormal(),i+1));
                previewModel.setNormalAnnualPremium(napremium);
                previewModel.setPremium(premium);
                previewModel.setLoanValue(getLoanValue(i));
                previewModel.setSurrenderValue((int) CustomMath.round(surrenderValue,0));
                if (i == term) {
                    mat_amnt = getAmountRecieved(i);
                }
                if (setlmntYr > 1) {
                    if(i >= term && (i < (term+setlmntYr))){
                        setlmnt_amnt = ((getAmountRecieved(term)*getSetlmentFactor())/1000);
                        mat_amnt = mat_amnt - (int)(Math.round(setlmnt_amnt));
                        if (mat_amnt > 0) {
                            int riskCover = previewModel.getRiskCoverNormal() + mat_amnt;
                            previewModel.setRiskCoverNormal(riskCover);
                            previewModel.setRiskCoverAccidential(riskCover);
                        }
                        previewModel.setAmountRecieved((int)(Math.round(setlmnt_amnt)));

                    }else {
                        previewModel.setAmountRecieved(getAmountRecieved(i));
                    }
                }else {
                    previewModel.setAmountRecieved(getAmountRecieved(i));
                }

            }else {
                previewModel = linkedMap.get(fpYear+i);
                riskCoverNormal = getRiskCoverNormal(i+1,plan);
                int premium = getPremium(fpYear+i,i+1);
                int napremium = getNormalAnnualPremium(i+1);
                previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + riskCoverNormal);
                previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + getRiskCoverAccidential(riskCoverNormal,i+1));
                previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium() + napremium);
                previewModel.setPremium(previewModel.getPremium() + premium);
                previewModel.setLoanValue(previewModel.getLoanValue() + getLoanValue(i));
                previewModel.setSurrenderValue((int) CustomMath.round((previewModel.getSurrenderValue() + surrenderValue),0));

                if (i == term) {
                    mat_amnt = getAmountRecieved(i);
                }
                if (setlmntYr > 1) {
                    setlmnt_amnt = ((getAmountRecieved(term)*getSetlmentFactor())/1000);
                    if(i >= term && (i < (term+setlmntYr))){
                        mat_amnt = mat_amnt - (int)(Math.round(setlmnt_amnt));
                        if (mat_amnt > 0) {
                            int riskCover = mat_amnt;
                            previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + riskCover);
                            previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + riskCover);
                        }
                        previewModel.setAmountRecieved(previewModel.getAmountRecieved() + (int)(Math.round(setlmnt_amnt)));

                    }
                }else {
                    previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved(i));
                }

            }
            i++;
        }
    }

    /**
     * Fetches the adapter again on every call and looks up the factor by the settlement-year count
     * as a string and the "Yearly" mode.
     */
    private double getSetlmentFactor(){
        adapter = DBAdapter.getAdapter(context,dbPath);
        return adapter.getSettlementFactor(String.valueOf(bimData.getStlmntYr()),"Yearly");
    }

    /**
     * Splits the whole int range into four bands, so one column is always chosen; for example
     * 150000 gives FAB3 and 200000 gives FAB4.
     */
    private String getFABCount(){
        if (sumAssured<=25000){
            FABColumn = "FAB1";
        } else if (sumAssured>=25001 && sumAssured<=50000){
            FABColumn = "FAB2";
        }else if (sumAssured>=50001 && sumAssured<=199999){
            FABColumn = "FAB3";
        }else if (sumAssured>=200000){
            FABColumn = "FAB4";
        }
        return FABColumn;
    }

    private int getRiskCoverNormal(int year, int plan){
        // sumAssured/1000 is integer division, so 125500 counts as 125; with sumAssured 100000 in
        // year 3 this gives 100*3*50 = 15000.
        double calcNumber = (((sumAssured/1000)*year)*50);
        // The basic premium divided by 1.045; seven times this is compared with 1.25 times the sum
        // assured.
        double tempPP = (bimData.getBasicPremium()/1.045);
        if (year<= term){
            // Under age 8 the cover is the plain premium base in year 1 and double it in year 2;
            // the full formula starts in year 3.
            if (age<8){
                if(year == 1){
                    riskCoverNormal = (int) (tempPP);
                }else if(year == 2) {
                    riskCoverNormal = (int) (tempPP) * 2;
                }else {
                    if ((tempPP*7) > (sumAssured*1.25)) {
                        if (year >= 3) {
                            riskCoverNormal = (int) ((tempPP * 7) + calcNumber + bimData.getSumTR());
                        }
                    }else {
                        riskCoverNormal = (int) ((sumAssured*1.25) + calcNumber + bimData.getSumTR());
                    }
                }
            }
            else {
                // The larger of seven times the premium base and 1.25 times the sum assured is
                // used: a base of 20000 gives 140000, which beats 125000 for a sum assured of
                // 100000, plus calcNumber and getSumTR.
                if ((tempPP * 7) > (sumAssured *1.25)) {
                    riskCoverNormal = (int) ((tempPP*7) + calcNumber + bimData.getSumTR());
                } else {
                    riskCoverNormal = (int) ((sumAssured*1.25) + calcNumber + bimData.getSumTR());
                }
            }
            // Also stores the value in the riskCoverNormal field; after the term the method
            // returns 0 without touching the field.
            return riskCoverNormal;
        }else {
            return 0;
        }
    }

    /**
     * Returns the normal cover unchanged under age 18, or when neither rider branch applies in a
     * given year.
     */
    private int getRiskCoverAccidential(int riskCoverNormal, int year){
        int riskCoverATemp = riskCoverNormal;
        // accidental cover is capped at 1 crore
        int cappedSumAssured = sumAssured;
        if (cappedSumAssured > 10000000){
            cappedSumAssured = 10000000;
        }
        if (age>=18){
            // With DAB type or no DAB sum, the capped sum assured is added only while the DAB sum
            // is positive and the year is within rcaPPT, so a zero DAB sum never adds it.
            if(bimData.getDAB_TYPE().equalsIgnoreCase("DAB") || bimData.getSumDAB() <= 0){
                if(year <= rcaPPT && bimData.getSumDAB() > 0) {
                    riskCoverATemp = riskCoverNormal + cappedSumAssured ;
                }
            }else {
                // Other rider types add the capped sum assured only while age plus policy year is
                // at most 70 and the year is within the term; age 60 stops after year 10.
                if (age + year <= 70) {
                    if (year <= bimData.getTerm())
                        riskCoverATemp = riskCoverNormal + cappedSumAssured;
                }
            }
        }
        return riskCoverATemp;
    }

    /**
     * Gives the year's total premium in year 1 and the later-year premium afterwards, and 0 after
     * the paying term.
     */
    private int getNormalAnnualPremium(int year) {
        int riderPremium = 0;
        int premiumWithoutRider = 0;
        if (year<=ppt){
            if (year > 1){
                riderPremium = bimData.getSubYearPremium();
            }else {
                riderPremium = bimData.getTotalPremium();
            }
            // A positive getDabAgeMax sets the age limit; otherwise 70 is used. Past the limit the
            // DAB premium is taken off the total premium, so at age 60 with no limit, year 11 pays
            // total minus DAB.
            if(bimData.getDabAgeMax() > 0) {
                if (year + age <= bimData.getDabAgeMax() ) {
                    premiumWithoutRider = riderPremium;
                } else
                    premiumWithoutRider = bimData.getTotalPremium() - bimData.getDabPremium();
            }else {
                if ((year + age)<=70)
                    premiumWithoutRider = riderPremium;
                else
                    premiumWithoutRider = bimData.getTotalPremium() - bimData.getDabPremium();
            }

        }
        return premiumWithoutRider;
    }

    /**
     * Follows getNormalAnnualPremium, but past age 70 with no DAB age limit it subtracts
     * getRiderPremium from the year's premium, and it scales the result by modeFactor.
     */
    private int getPremium(int fpYear,int year){
        int riderPremium = 0;
        int premiumWithoutRider = 0;
        if (year<=ppt){
            if (year > 1){
                riderPremium = bimData.getSubYearPremium();
            }else {
                riderPremium = bimData.getTotalPremium();
            }
            if(bimData.getDabAgeMax() > 0) {
                if (year + age <= bimData.getDabAgeMax() ) {
                    premiumWithoutRider = riderPremium;
                } else
                    premiumWithoutRider = bimData.getTotalPremium() - bimData.getDabPremium();
            }else {
                if ((year + age)<=70)
                    premiumWithoutRider = riderPremium;
                else
                    premiumWithoutRider = riderPremium - bimData.getRiderPremium();
            }
            return premiumWithoutRider*modeFactor;
        }
        else {
            return 0;
        }
    }

    /**
     * The range fpYear to fpYear+ppt is inclusive, so up to ppt+1 years are checked before
     * advPreYr sets in.
     */
    private ArrayList<Integer> getPremiumYears(int advPreYr, int advPreCount, int ppt, int fpYear){
        ArrayList<Integer> premiumYear = new ArrayList<>();
        // The loop counter is moved inside the loop. Past advPreYr it jumps by advPreCount, so
        // advPreYr 5, advPreCount 5, fpYear 1 and ppt 7 give 1 to 5, then 10.
        for (int i=fpYear;i<=(fpYear+ppt);i++){
            if (i < advPreYr){
                premiumYear.add(i);
            }else if(i == advPreYr){
                premiumYear.add(i);
            }else {
                i = (i+advPreCount)-1;
                premiumYear.add(i);
            }
        }
        return premiumYear;
    }

    /**
     * Pays only in the term year: sumAssured plus (sumAssured/1000)*50*term, so 100000 over 20
     * years gives 100000 + 100000 = 200000.
     */
    private int getAmountRecieved(int i){
        if (bimData.getTerm() == i){
                double calcNumber = (((sumAssured/1000)*50)*bimData.getTerm());
                return (int) (sumAssured+calcNumber);
        }else{
            return 0;
        }
    }

    /**
     * Picks a share of the sum assured by term: 40% for 14, 30% for 16, 20% for 18, else 10%, so
     * 100000 at term 16 gives 30000.
     */
    private int getMatSum(){
        if (bimData.getTerm()==14){
            return (int)(sumAssured*0.4);
        }else if (bimData.getTerm()==16){
            return (int)(sumAssured*0.3);
        }else if (bimData.getTerm()==18){
            return (int)(sumAssured*0.2);
        }else {
            return (int)(sumAssured*0.1);
        }
    }

    /**
     * If money is received, any excess over the premium is the net amount; otherwise the shortfall
     * is what the holder pays. Receiving 42000 with premium 0 nets 42000; receiving 10000 against
     * 15000 sets premiumOwn to 5000.
     */
    private void getNetAmountRecieved(){
        if (previewModel.getAmountRecieved() > 0){
            int temp = previewModel.getAmountRecieved() - previewModel.getPremium();
            if (temp > 0){
                previewModel.setPremiumOwn(0);
                previewModel.setNetAmountRecieved(temp);
            }else {
                previewModel.setPremiumOwn(Math.abs(temp));
                previewModel.setNetAmountRecieved(0);
            }
        }else {
            previewModel.setPremiumOwn(previewModel.getPremium());
            previewModel.setNetAmountRecieved(0);
        }
    }

    /**
     * Stores the surrender value in its field as a side effect and returns 90% of it, rounded;
     * 50000 gives 45000.
     */
    private int getLoanValue(int year){
        surrenderValue = getSurrenderValue(year);
        return (int) CustomMath.round(surrenderValue/100*90,0);
    }

    /**
     * Takes the zero-based loop index, so with encashmentYear 1 the first row always has surrender
     * value 0.
     */
    private double getSurrenderValue(int i){
        if (i>=encashmentYear){
            adapter = DBAdapter.getAdapter(context,dbPath);
            double paidYears;
            // Years paid stop growing once the paying term is reached.
            if (i<=ppt){
                paidYears = i;
            }else {
                paidYears = ppt;
            }
            double sv = adapter.getSurrenderFactor(i,term,"SV");
            // With bonus 50 and sumAssured 100000 the addition is 5000 a year, so 20000 by year 4.
            double guranteedAddition = (((sumAssured*bonus)/1000)*i);
            // Paid-up share plus additions, times the table factor in percent: 100000*4/20 + 20000
            // = 40000, and a factor of 30 gives 12000.
            return (((((double) sumAssured*paidYears)/ppt) + guranteedAddition)*sv)/100;
        } else {
            return 0;
        }


    }

    @Override
    public void stopCalculating() {
        this.isStopped = true;
    }

    @Override
    public List<String> getColumnNames() {
        return columnNames;
    }
}
