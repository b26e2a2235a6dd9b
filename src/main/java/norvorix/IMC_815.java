/*
 * Projects, year by year, the cash flows of one insurance plan and adds them into a shared map of
 * PreviewModel rows keyed by calendar year. Each calculate method reads its inputs from BIMData,
 * then loops from the entry age up to age 100, either creating a row or adding into one already
 * there, so several plans can be summed per year. Private helpers derive risk cover, premiums,
 * loan and surrender values, and maturity or settlement payouts, partly from DBAdapter factor
 * tables. calculatePlan and calculateBlissPlan also report progress to MainActivity or BlissPlan,
 * and stopCalculating ends any running loop at its next year.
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
 * This class represents IMC Plan : 815
 * and implementation related calculations.
 *
 */

public class IMC_815 implements IMC{

    /**
     * Passed with dbPath to DBAdapter.getAdapter for each factor lookup.
     */
    private Context context;
    private String dbPath;
    /**
     * Source of all plan inputs; the calculate methods copy them into the fields below before
     * looping.
     */
    private BIMData bimData;
    /**
     * Row currently being filled; getNetAmountRecieved works on this field, so it must point at
     * the current year's row when that method is called.
     */
    private PreviewModel previewModel;
    private DBAdapter adapter;
    private List<String> columnNames;
    private ArrayList<Integer> yearList;
    /**
     * Shared across plans and keyed by calendar year, so an existing entry means another plan
     * already wrote that year and this plan's values are added on top.
     */
    private  Map<Integer, PreviewModel> linkedMap;

    //declaring variables
    private int plan;
    private int age;
    private int bonus;
    private int ppt;
    private int term;
    private int fab;
    private int sumAssured;
    /**
     * FAB table column chosen from the sum assured band by getFABCount; used in the database FAB
     * lookup for policy years 15 and later.
     */
    private String FABColumn;
    //extra variables
    private int encashmentYear;
    private int modeFactor;
    /**
     * Copy of ppt used by getRiskCoverAccidential to end the accidental extra after the premium
     * paying term.
     */
    private int rcaPPT;
    /**
     * Calendar year of the plan's start date; row keys are fpYear plus the loop index.
     */
    private int fpYear;
    /**
     * Written by getLoanValue as a side effect and read right after it when the row's surrender
     * value is set.
     */
    private double surrenderValue;
    /**
     * Set by stopCalculating; every loop checks it once per year and returns when it is true.
     */
    private boolean isStopped;
    /**
     * Term progress percent, 10 to 100; read by the posted Runnable when it runs on the handler's
     * thread.
     */
    private double progress;
    private double incrementTerm;
    private double mainProgress;
    private int riskCoverNormal;
    /**
     * Remaining maturity amount; set at the maturity row and reduced by each settlement
     * installment.
     */
    private int mat_amnt;
    /**
     * One settlement installment: the maturity amount times the yearly settlement factor per 1000.
     */
    private double setlmnt_amnt;
    private int setlmntYr;


    /**
     * Only stores its arguments; every calculated value is filled in by the calculate methods.
     */
    public IMC_815(Context context, String dbPath, BIMData bimData, Map<Integer, PreviewModel> linkedMap){
        this.context = context;
        this.dbPath = dbPath;
        this.bimData = bimData;
        this.linkedMap = linkedMap;
    }

    @Override
    public List<String> getColumnNames(){
        return null;
    }

    @Override
    public void calculatePlan(){
        //initializing variables
        age = bimData.getAge();
        plan = bimData.getPlan();
        bonus = bimData.getBonus();
        ppt = bimData.getPpt();
        rcaPPT = bimData.getPpt();
        setlmntYr = bimData.getStlmntYr();
        // One row per age up to 100 inclusive; for age 35 the loop runs 66 times, with the last
        // row at age 100.
        int dataLimit = 101 - age;
        encashmentYear = 2;    //default value
        modeFactor = bimData.getModeFactor();
        fpYear = bimData.getYear(bimData.getDate());
        term = bimData.getTerm();
        // Shows 0 percent before any lookups, then 10 percent once the FAB column is chosen; the
        // loop spreads the remaining 90 over the term.
        MainActivity.setTermText(String.valueOf(plan), String.valueOf(0), "1/"+term);
        fab = bimData.getFab();
        sumAssured = bimData.getSumAssured();
        // Must follow the sumAssured assignment, since the column is chosen from the sum assured
        // band.
        FABColumn = getFABCount();
        MainActivity.setTermText(String.valueOf(plan), String.valueOf(10), "1/"+term);
        // For term 18 each policy year adds 5 percent, so progress goes 15, 20 and so on up to
        // 100.
        incrementTerm = 90.0/term; //90 is the constant value for calculating percentage of progress bar.
        //10 is the constant value defined above
        progress = 0;
        //actual calculation will begin from here.
        for(int year = 0; year < dataLimit; year++){
            if (!isStopped){
                // Replaced in both branches below; the branch depends on whether another plan
                // already made this calendar year's row.
                previewModel = new PreviewModel();
                if(linkedMap.get(fpYear + year) != null){

                    // Existing row: every value below is added to what the earlier plan stored
                    // rather than replacing it.
                    previewModel = linkedMap.get(fpYear + year);
                    //getting risk cover normal
                    riskCoverNormal = getRiskCoverNormal(year + 1, plan);
                    int premium = getPremium(fpYear + year, year + 1);
                    int NAP = getNormalAnnualPremium(year + 1);

                    previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + riskCoverNormal);
                    previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + getRiskCoverAccidential(riskCoverNormal, year + 1));
                    previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium() + NAP);
                    previewModel.setPremium(previewModel.getPremium() + premium);
                    // getLoanValue also updates the surrenderValue field, so it must run before
                    // the next line reads that field.
                    previewModel.setLoanValue(previewModel.getLoanValue() + getLoanValue(year));
                    previewModel.setSurrenderValue((int) CustomMath.round(previewModel.getSurrenderValue() + surrenderValue, 0));
                    //maturity amount at end of term
                    if (year == term) {
                        mat_amnt = getAmountRecieved(year);
                    }
                    //annual settlement case
                    if (setlmntYr > 1) {
                        // Computed every year in this branch, but only used inside the settlement
                        // window checked next.
                        setlmnt_amnt = getAmountRecieved(term) * getSetlmentFactor() / 1000.0;
                        // Settlement window: setlmntYr rows starting at index term; for term 20
                        // and 5 installments, indices 20 to 24.
                        if (year >= term && year < term + setlmntYr) {
                            // On the first window row mat_amnt was just set above, so the first
                            // installment is subtracted in the same year. Example: 500000 with
                            // factor 210 gives 105000 per year, leaving 395000.
                            mat_amnt = mat_amnt - (int) Math.round(setlmnt_amnt);
                            // While a balance remains, it is added as extra risk cover to both the
                            // normal and accidental totals.
                            if (mat_amnt > 0) {
                                int rc_normal = mat_amnt;
                                previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + rc_normal);
                                previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + rc_normal);
                            }
                            previewModel.setAmountRecieved(previewModel.getAmountRecieved() + (int) Math.round(setlmnt_amnt));
                        } else {
                            previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved(year));
                        }
                    } else {
                        previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved(year));
                    }

                    // Derives net amount and own premium from the row's totals, which here include
                    // earlier plans' values.
                    getNetAmountRecieved();
                }
                else {
                    previewModel = new PreviewModel();
                    previewModel.setAge(age + year);
                    previewModel.setYear(fpYear + year);
                    // The map holds this object, so the values set below reach the map without
                    // another put.
                    linkedMap.put(fpYear + year, previewModel);
                    //getting risk cover normal
                    riskCoverNormal = getRiskCoverNormal(year+1, plan);
                    int premium = getPremium(fpYear + year, year+1);
                    int NAP = getNormalAnnualPremium(year+1);
                    previewModel.setRiskCoverNormal(riskCoverNormal);
                    // Passes the row's risk cover, which at this point equals this plan's
                    // riskCoverNormal.
                    previewModel.setRiskCoverAccidential(getRiskCoverAccidential(previewModel.getRiskCoverNormal(), year+1));
                    previewModel.setNormalAnnualPremium(NAP);
                    previewModel.setPremium(premium);
                    previewModel.setLoanValue(getLoanValue(year));
                    previewModel.setSurrenderValue((int) CustomMath.round(surrenderValue, 0));

                    //maturity amount at end of term
                    if (year == term) {
                        mat_amnt = getAmountRecieved(year);
                    }
                    //annual settlement case
                    if (setlmntYr > 1) {
                        if (year >= term && year < setlmntYr + term) {
                            // Unlike the existing-row branch, the installment is only computed
                            // inside the settlement window.
                            setlmnt_amnt = getAmountRecieved(term) * getSetlmentFactor() / 1000.0;
                            mat_amnt = mat_amnt - (int) Math.round(setlmnt_amnt);
                            if (mat_amnt > 0) {
                                // Adds the remaining balance to this year's risk cover; accidental
                                // cover is then set equal to this sum, without the accidental
                                // extra.
                                int rc_normal = mat_amnt + previewModel.getRiskCoverNormal();
                                previewModel.setRiskCoverNormal(rc_normal);
                                previewModel.setRiskCoverAccidential(rc_normal);
                            }
                            // Inside the window the row receives only the installment, not the
                            // lump sum from getAmountRecieved.
                            previewModel.setAmountRecieved((int) Math.round(setlmnt_amnt));
                        } else {
                            previewModel.setAmountRecieved(getAmountRecieved(year));
                        }
                    } else {
                        previewModel.setAmountRecieved(getAmountRecieved(year));
                    }

                    getNetAmountRecieved();
                }

                // Caps at term so progress stays at 100 for the years after maturity. Example:
                // term 20, index 4 gives 10 + 4.5 * 5 = 32.5, shown as 32.
                progress = 10 + incrementTerm * Math.min(year+1, term);
                // Adds this plan's share, incrementPlan scaled by term progress, to the overall
                // progress already reached.
                mainProgress = MainActivity.progressStatusPlan + IdeaMixCalculator.incrementPlan * progress / 100;
                // Progress bars are updated through the handler; the Runnable reads the progress
                // fields when it runs, not when it is posted.
                MainActivity.progressBarHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.progressBarTerm.setProgress((int) progress);
                        MainActivity.progressBarPlan.setProgress((int)mainProgress);
                    }
                });
                MainActivity.setTermText(String.valueOf(plan), String.valueOf((int) progress), Math.min(year + 1, term) + "/" + term);
                // Overall text shows the done count of plans against the total number of plans in
                // BIMData.
                MainActivity.setPlanText(String.valueOf((int) mainProgress), IdeaMixCalculator.calculatedPlans + "/" + BIMData.getTotalPlans());
            }
            else
                return;
        }
    }

    /**
     * Same yearly projection as calculatePlan, but term and plan progress go to the BlissPlan
     * screen.
     */
    @Override
    public void calculateBlissPlan(){
        //initializing variables
        age = bimData.getAge();
        plan = bimData.getPlan();
        bonus = bimData.getBonus();
        ppt = bimData.getPpt();
        rcaPPT = bimData.getPpt();
        setlmntYr = bimData.getStlmntYr();
        int dataLimit = 101 - age;
        encashmentYear = 2;    //default value
        modeFactor = bimData.getModeFactor();
        fpYear = bimData.getYear(bimData.getDate());
        term = bimData.getTerm();
        BlissPlan.setTermText(String.valueOf(plan), String.valueOf(0), "1/"+term);
        fab = bimData.getFab();
        sumAssured = bimData.getSumAssured();
        FABColumn = getFABCount();
        BlissPlan.setTermText(String.valueOf(plan), String.valueOf(10), "1/"+term);
        incrementTerm = 90.0/term; //90 is the constant value for calculating percentage of progress bar.
        //10 is the constant value defined above
        progress = 0;
        //actual calculation will begin from here.
        for(int year = 0; year < dataLimit; year++){
            if (!isStopped){
                previewModel = new PreviewModel();
                // Same accumulate-or-create split as in calculatePlan, keyed by calendar year.
                if(linkedMap.get(fpYear + year) != null){

                    previewModel = linkedMap.get(fpYear + year);
                    //getting risk cover normal
                    riskCoverNormal = getRiskCoverNormal(year + 1, plan);
                    int premium = getPremium(fpYear + year, year + 1);
                    int NAP = getNormalAnnualPremium(year + 1);

                    previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + riskCoverNormal);
                    previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + getRiskCoverAccidential(riskCoverNormal, year + 1));
                    previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium() + NAP);
                    previewModel.setPremium(previewModel.getPremium() + premium);
                    previewModel.setLoanValue(previewModel.getLoanValue() + getLoanValue(year));
                    previewModel.setSurrenderValue((int) CustomMath.round(previewModel.getSurrenderValue() + surrenderValue, 0));
                    //maturity amount at end of term
                    if (year == term) {
                        mat_amnt = getAmountRecieved(year);
                    }
                    //annual settlement case
                    if (setlmntYr > 1) {
                        // As in calculatePlan, the installment is computed every year in the
                        // existing-row branch.
                        setlmnt_amnt = getAmountRecieved(term) * getSetlmentFactor() / 1000.0;
                        if (year >= term && year < term + setlmntYr) {
                            mat_amnt = mat_amnt - (int) Math.round(setlmnt_amnt);
                            if (mat_amnt > 0) {
                                int rc_normal = mat_amnt;
                                previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + rc_normal);
                                previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + rc_normal);
                            }
                            previewModel.setAmountRecieved(previewModel.getAmountRecieved() + (int) Math.round(setlmnt_amnt));
                        } else {
                            previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved(year));
                        }
                    }
                    else {
                        previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved(year));
                    }

                    // Net amount uses the summed row, including values from earlier plans for this
                    // calendar year.
                    getNetAmountRecieved();
                }
                else {
                    previewModel = new PreviewModel();
                    previewModel.setAge(age + year);
                    previewModel.setYear(fpYear + year);
                    // Stored before filling so later plans for the same calendar year find and add
                    // into this row.
                    linkedMap.put(fpYear + year, previewModel);
                    //getting risk cover normal
                    riskCoverNormal = getRiskCoverNormal(year+1, plan);
                    int premium = getPremium(fpYear + year, year+1);
                    int NAP = getNormalAnnualPremium(year+1);
                    previewModel.setRiskCoverNormal(riskCoverNormal);
                    previewModel.setRiskCoverAccidential(getRiskCoverAccidential(previewModel.getRiskCoverNormal(), year+1));
                    previewModel.setNormalAnnualPremium(NAP);
                    previewModel.setPremium(premium);
                    previewModel.setLoanValue(getLoanValue(year));
                    previewModel.setSurrenderValue((int) CustomMath.round(surrenderValue, 0));

                    //maturity amount at end of term
                    if (year == term) {
                        mat_amnt = getAmountRecieved(year);
                    }
                    //annual settlement case
                    if (setlmntYr > 1) {
                        if (year >= term && year < setlmntYr + term) {
                            // The settlement factor is read from the database on each call, so
                            // each window year makes one more lookup.
                            setlmnt_amnt = getAmountRecieved(term) * getSetlmentFactor() / 1000.0;
                            mat_amnt = mat_amnt - (int) Math.round(setlmnt_amnt);
                            if (mat_amnt > 0) {
                                int rc_normal = mat_amnt + previewModel.getRiskCoverNormal();
                                previewModel.setRiskCoverNormal(rc_normal);
                                previewModel.setRiskCoverAccidential(rc_normal);
                            }
                            previewModel.setAmountRecieved((int) Math.round(setlmnt_amnt));
                        } else {
                            previewModel.setAmountRecieved(getAmountRecieved(year));
                        }
                    } else {
                        previewModel.setAmountRecieved(getAmountRecieved(year));
                    }

                    getNetAmountRecieved();
                }

                // Same capped progress formula as calculatePlan: 10 plus 90/term per year.
                progress = 10 + incrementTerm * Math.min(year+1, term);
                // Overall progress is based on BlissPlan.progressStatusPlan instead of
                // MainActivity's value.
                mainProgress = BlissPlan.progressStatusPlan + IdeaMixCalculator.incrementPlan * progress / 100;
                BlissPlan.progressBarHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        BlissPlan.progressBarTerm.setProgress((int) progress);
                        BlissPlan.progressBarPlan.setProgress((int)mainProgress);
                    }
                });
                BlissPlan.setTermText(String.valueOf(plan), String.valueOf((int) progress), Math.min(year + 1, term) + "/" + term);
                BlissPlan.setPlanText(String.valueOf((int) mainProgress), IdeaMixCalculator.calculatedPlans + "/" + BIMData.getTotalPlans());
            }
            else
                return;
        }
    }

    /**
     * Fills the same yearly rows without any progress reporting and without computing net amount
     * or own premium.
     */
    @Override
    public void calculateSpecificPlan(){
        //initializing variables
        age = bimData.getAge();
        plan = bimData.getPlan();
        bonus = bimData.getBonus();
        ppt = bimData.getPpt();
        rcaPPT = bimData.getPpt();
        setlmntYr = bimData.getStlmntYr();
        // Covers ages from the entry age up to 100, as in the other calculate methods.
        int dataLimit = 101 - age;
        encashmentYear = 2;    //default value
        modeFactor = bimData.getModeFactor();
        fpYear = bimData.getYear(bimData.getDate());
        term = bimData.getTerm();
        fab = bimData.getFab();
        sumAssured = bimData.getSumAssured();
        FABColumn = getFABCount();
        //actual calculation will begin from here.
        for(int year = 0; year < dataLimit; year++){
            if (!isStopped){
                previewModel = new PreviewModel();
                // Existing rows are added into, so running this after another plan sums both plans
                // per calendar year.
                if(linkedMap.get(fpYear + year) != null){

                    previewModel = linkedMap.get(fpYear + year);
                    //getting risk cover normal
                    riskCoverNormal = getRiskCoverNormal(year + 1, plan);
                    int premium = getPremium(fpYear + year, year + 1);
                    int NAP = getNormalAnnualPremium(year + 1);

                    previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + riskCoverNormal);
                    previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + getRiskCoverAccidential(riskCoverNormal, year + 1));
                    previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium() + NAP);
                    previewModel.setPremium(previewModel.getPremium() + premium);
                    previewModel.setLoanValue(previewModel.getLoanValue() + getLoanValue(year));
                    previewModel.setSurrenderValue((int) CustomMath.round(previewModel.getSurrenderValue() + surrenderValue, 0));
                    //maturity amount at end of term
                    if (year == term) {
                        mat_amnt = getAmountRecieved(year);
                    }
                    //annual settlement case
                    if (setlmntYr > 1) {
                        // Installment amount from maturity times the settlement factor per 1000,
                        // computed every year here.
                        setlmnt_amnt = getAmountRecieved(term) * getSetlmentFactor() / 1000.0;
                        if (year >= term && year < term + setlmntYr) {
                            mat_amnt = mat_amnt - (int) Math.round(setlmnt_amnt);
                            if (mat_amnt > 0) {
                                int rc_normal = mat_amnt;
                                previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + rc_normal);
                                previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + rc_normal);
                            }
                            previewModel.setAmountRecieved(previewModel.getAmountRecieved() + (int) Math.round(setlmnt_amnt));
                        } else {
                            previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved(year));
                        }
                    }
                    else {
                        previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved(year));
                    }
                }
                else {
                    previewModel = new PreviewModel();
                    previewModel.setAge(age + year);
                    previewModel.setYear(fpYear + year);
                    // The map entry is the same object filled below, so no second put is needed.
                    linkedMap.put(fpYear + year, previewModel);
                    //getting risk cover normal
                    riskCoverNormal = getRiskCoverNormal(year+1, plan);
                    int premium = getPremium(fpYear + year, year+1);
                    int NAP = getNormalAnnualPremium(year+1);
                    previewModel.setRiskCoverNormal(riskCoverNormal);
                    previewModel.setRiskCoverAccidential(getRiskCoverAccidential(previewModel.getRiskCoverNormal(), year+1));
                    previewModel.setNormalAnnualPremium(NAP);
                    previewModel.setPremium(premium);
                    previewModel.setLoanValue(getLoanValue(year));
                    previewModel.setSurrenderValue((int) CustomMath.round(surrenderValue, 0));

                    //maturity amount at end of term
                    if (year == term) {
                        mat_amnt = getAmountRecieved(year);
                    }
                    //annual settlement case
                    if (setlmntYr > 1) {
                        if (year >= term && year < setlmntYr + term) {
                            // Outside the window the row falls back to getAmountRecieved, which is
                            // nonzero only at maturity or age 100.
                            setlmnt_amnt = getAmountRecieved(term) * getSetlmentFactor() / 1000.0;
                            mat_amnt = mat_amnt - (int) Math.round(setlmnt_amnt);
                            if (mat_amnt > 0) {
                                int rc_normal = mat_amnt + previewModel.getRiskCoverNormal();
                                previewModel.setRiskCoverNormal(rc_normal);
                                previewModel.setRiskCoverAccidential(rc_normal);
                            }
                            previewModel.setAmountRecieved((int) Math.round(setlmnt_amnt));
                        } else {
                            previewModel.setAmountRecieved(getAmountRecieved(year));
                        }
                    } else {
                        previewModel.setAmountRecieved(getAmountRecieved(year));
                    }
                }
            }
            else
                return;
        }
    }

    /**
     * Opens the adapter and looks up the factor for the number of settlement years in the Yearly
     * mode; the callers divide it by 1000.
     */
    private double getSetlmentFactor(){
        adapter = DBAdapter.getAdapter(context, dbPath);
        return adapter.getSettlementFactor(String.valueOf(bimData.getStlmntYr()), "Yearly");
    }
    /**
     * Bands: up to 25000 gives FAB1, 25001 to 50000 FAB2, 50001 to 199999 FAB3, and 200000 or more
     * FAB4. Also stores the result in FABColumn.
     */
    private String getFABCount(){
        if(sumAssured <= 25000)
            FABColumn = "FAB1";
        else if(sumAssured >= 25001 && sumAssured <= 50000)
            FABColumn = "FAB2";
        else if(sumAssured >= 50001 && sumAssured <= 199999)
            FABColumn = "FAB3";
        else if(sumAssured >= 200000)
            FABColumn = "FAB4";

        return FABColumn;
    }
    /**
     * Risk cover for a 1-based policy year: the larger of 1.25 times sum assured or 10 times total
     * premium, plus accrued bonus, FAB and sumTR. Example: SA 100000, premium 5000, bonus 40, year
     * 10 gives 125000 + 40000 + sumTR.
     */
    private int getRiskCoverNormal(int year, int plan){
        double fab_value = 0.0;
        double basicRiskCover = 0;
        if((1.25 * sumAssured) > (bimData.getTotalPremium()*10))
            basicRiskCover = 1.25*sumAssured;
        else
            basicRiskCover = bimData.getTotalPremium()*10;

        // Zero for the row at attained age 100, which is index 100 - age of the loop.
        if(year - 1 + age == 100)
            return 0;
        else if (year > term)
            return sumAssured;
        else if(year == term){
            // At maturity FAB comes from the fab input instead of the table; e.g. SA 200000 with
            // fab 30 gives 6000.
            fab_value = (sumAssured / 1000.0)*fab;
            return (int) CustomMath.round(basicRiskCover + (double) sumAssured*bonus/1000.0*year + fab_value + bimData.getSumTR(), 0);
        }
        else if(year < 15)
            fab_value = 0;
        else{
            adapter = DBAdapter.getAdapter(context, dbPath);
            // FAB per 1000 of sum assured, read for this plan, year and band column; FABColumn
            // must already be set.
            int fab = adapter.getFABValue(String.valueOf(bimData.getPlan()), String.valueOf(year),FABColumn);
            fab_value = (sumAssured / 1000.0)*fab;
        }
        return (int)CustomMath.round(basicRiskCover + (double) sumAssured*bonus/1000.0*year + fab_value + bimData.getSumTR(), 0);
    }
    /**
     * Same steps as getRiskCoverNormal, but the base is the plain sum assured, giving the amount
     * paid at maturity.
     */
    private int getRiskCoverNormal_maturity(int year, int plan){
        double fab_value = 0.0;
        if(year - 1 + age == 100)
            return 0;
        else if (year > term)
            return sumAssured;
        else if(year == term){
            fab_value = (sumAssured / 1000.0)*fab;
            return (int) CustomMath.round(sumAssured + (double) sumAssured*bonus/1000.0*year + fab_value + bimData.getSumTR(), 0);
        }
        else if(year < 15)
            fab_value = 0;
        else{
            adapter = DBAdapter.getAdapter(context, dbPath);
            int fab = adapter.getFABValue(String.valueOf(bimData.getPlan()), String.valueOf(year),FABColumn);
            fab_value = (sumAssured / 1000.0)*fab;
        }
        return (int) CustomMath.round(sumAssured + (double) sumAssured*bonus/1000.0*year + fab_value + bimData.getSumTR(),0);
    }
    private int getRiskCoverAccidential(int riskCoverNormal, int year){
        // Accidental extra is the sum assured, capped at 10,000,000.
        int rca = (sumAssured > 10000000) ? 10000000 : sumAssured;
        // without a DAB age limit, accidental cover ends after the premium paying term
        if(bimData.getDabAgeMax() <= 0 && year > this.rcaPPT)
            return riskCoverNormal;
        return riskCoverNormal + rca;
    }
    /**
     * Year 1 uses the total premium and later years the sub-year premium, up to ppt; beyond ppt it
     * returns 0.
     */
    private int getNormalAnnualPremium(int year){
        int annualPremium = 0;
        if(year <= ppt){
            if (year > 1) {
                annualPremium = bimData.getSubYearPremium();
            } else {
                annualPremium = bimData.getTotalPremium();
            }
            // Once age plus policy year passes the DAB age limit, or 70 when no limit is set, the
            // DAB premium is removed from the total premium.
            if(bimData.getDabAgeMax() > 0) {
                if (year + age > bimData.getDabAgeMax()) {
                    annualPremium = bimData.getTotalPremium() - bimData.getDabPremium();
                }
            }
            else{
                if (year + age > 70) {
                    annualPremium = bimData.getTotalPremium() - bimData.getDabPremium();
                }
            }
            return annualPremium;
        }
        return 0;
    }
    /**
     * Same year and age rules as getNormalAnnualPremium, scaled by modeFactor; when no DAB limit
     * is set, the rider premium is taken off the current premium after age 70.
     */
    private int getPremium(int planYear,int year){
        int premium = 0;
        if(year <= ppt){
            if (year > 1) {
                premium = bimData.getSubYearPremium();
            } else{
                premium = bimData.getTotalPremium();
            }
            if (bimData.getDabAgeMax() > 0) {
                if (year + age > bimData.getDabAgeMax()) {
                    premium = bimData.getTotalPremium() - bimData.getDabPremium();
                }
            } else {
                if (year + age > 70) {
                    premium = premium - bimData.getRiderPremium();
                }
            }
        }
        // Zero after ppt, since premium stays 0 when year exceeds ppt.
        return premium * modeFactor;
    }
    /**
     * Collects calendar years from fpYear to fpYear + ppt; after advPreYr the index jumps by
     * advPreCount - 1 each time, so one entry stands for a block of advance-paid years.
     */
    private ArrayList<Integer> getPremiumYears(int advPreYr, int advPreCount, int ppt, int fpYear){
        ArrayList<Integer> premiumYearset = new ArrayList<>();
        for(int i = fpYear; i<=fpYear+ppt; i++) {
            if (i < advPreYr) {
                premiumYearset.add(i);
            } else if (i == advPreYr) {
                premiumYearset.add(i);
            }else {
                i = i + advPreCount - 1;
                premiumYearset.add(i);
            }
        }
        return premiumYearset;
    }
    /**
     * Lump sum for an index: the maturity cover minus sumTR when the index equals the term, the
     * sum assured when age plus index is 100, and 0 otherwise.
     */
    private int getAmountRecieved(int year){
        if(bimData.getTerm() == year) {
            return getRiskCoverNormal_maturity(year, plan) - bimData.getSumTR();
        }
        else if(year + age == 100){
            return sumAssured;
        }
        else
            return 0;
    }
    /**
     * Splits the row's received amount against its premium. Example: received 500000 and premium
     * 20000 give net 480000 and own premium 0; with nothing received, the whole premium is own
     * premium.
     */
    private void getNetAmountRecieved(){
        if(previewModel.getAmountRecieved() > 0){
            int netAmount = previewModel.getAmountRecieved() - previewModel.getPremium();
            if(netAmount >  0) {
                previewModel.setPremiumOwn(0);
                previewModel.setNetAmountRecieved(netAmount);
            }
            else{
                // When the premium exceeds the payout, the shortfall is recorded as own premium.
                previewModel.setPremiumOwn(Math.abs(netAmount));
                previewModel.setNetAmountRecieved(0);
            }
        }
        else{
            previewModel.setPremiumOwn(previewModel.getPremium());
            previewModel.setNetAmountRecieved(0);
        }
    }
    /**
     * Loan is 90 percent of the surrender value, rounded; e.g. 10000 gives 9000. Stores the
     * surrender value in the field for the caller.
     */
    private int getLoanValue(int year){
        surrenderValue = getSurrenderValue(year);
        return (int) CustomMath.round(surrenderValue * 90 / 100d, 0);
    }
    private double getSurrenderValue(int year){
        double surrenderValue = 0;

        // Between encashmentYear and ppt the value is the paid-up share of sum assured plus bonus,
        // times the SV factor in percent.
        if(year >= encashmentYear && year < ppt){
            double sumAssured1 = sumAssured;
            // Always equals year here, since this branch only runs for year below ppt.
            double r = year <= ppt ? year : ppt;
            double t = ppt;
            double Fy = 0;
            // Integer arithmetic: sumAssured * bonus is divided by 1000 as a whole number before
            // the year multiplier, so any fraction is dropped.
            double sa2 = sumAssured * bonus / 1000 * year;
            Fy = DBAdapter.getAdapter(context, dbPath).getSurrenderFactor(year, ppt,"SV");
            surrenderValue = (sumAssured1 * r / t + sa2) * Fy / 100;
        }
        else if(year >= ppt){
            int xPlusT = bimData.getAge() + year;
            double Fy = DBAdapter.getAdapter(context,dbPath).getSurrenderFactor149("d06","SurVal2a",xPlusT);
            surrenderValue = sumAssured * Fy / 100;
        }
        else
            surrenderValue = 0;
        return surrenderValue;
    }
    /**
     * Only sets the flag; a running loop stops at the start of its next year and leaves the rows
     * already written in linkedMap.
     */
    @Override
    public void stopCalculating(){
        isStopped = true;
    }

    @Override
    public void calculateBlissPlan(String blissType){
    }

    @Override
    public void calculateCrorpatiPlan(){
    }
}
