/*
 * Projects one plan year by year into a shared map keyed by calendar year, filling a PreviewModel
 * row per year with normal and accidental risk cover, premiums, surrender value, annuity payouts
 * and the net of payouts against premiums. calculatePlan and calculateSpecificPlan read their
 * inputs from BIMData into fields and then loop from the first policy year up to age 100; a year
 * already in the map has this plan's figures added to it, otherwise a new row is created and
 * stored. The helpers pass results through fields: getRiskCoverNormal saves the cover at the term
 * year in lastriskcover, which getAmountRecieved uses as the purchase price, getLoanValue sets
 * surrenderValue for the caller to read, and Pension carries from one year's call to the next.
 * calculatePlan also reports progress to MainActivity, and stopCalculating sets a flag checked at
 * the start of each year.
 */
package norvorix;

import android.content.Context;

import com.velberio.bliss_norvorix.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import util.CustomMath;
import util.DBAdapter;

public class IMC_812 implements IMC{
    private BIMData bimData;
    /**
     * Output map shared with the caller, keyed by calendar year; rows already present are added to
     * rather than replaced, so several plans can be summed into one projection.
     */
    private Map<Integer,PreviewModel> linkedMap;
    private Context context;
    private String dbPath;
    private int age,sumAssured,term,ppt,rcaPPT,riskCoverNormal,fpYear,plan,bonus,encashmentYear,modeFactor;
    private DBAdapter adapter;
    private PreviewModel previewModel;
    /**
     * progress is the term bar value from 10 to 100; it is a field because the posted Runnable
     * reads it.
     */
    private double incrementTerm,progress;
    /**
     * Multipliers for advance premiums; they stay 1.0 unless calculatePlan loads them, and
     * getPremium can overwrite advModeFactor with a factor for fewer instalments, which then holds
     * for later years too.
     */
    private double advModeFactor = 1.0;
    private double advTFactor = 1.0;
    private String FABColumn,annutityOption;
    private ArrayList<Integer> yearList;
    /**
     * Volatile so a stop request from another thread is seen by the running loop.
     */
    private volatile boolean isStopped;
    //annuity calculations
    private double purchasePrice=0.0,PensionRate=0.0,Pension=0.0,commutationAmmount=0.0,commutationRate =0.0;
    /**
     * Set only when the year after the term is processed and kept for the following years, where
     * the value "6" turns on the yearly 3% growth.
     */
    private String annutityIndex="";
    /**
     * fabValue is reloaded for each policy year before the risk cover is computed; lastriskcover
     * is the cover at the term year and becomes the annuity purchase price.
     */
    double fabValue=0, lastriskcover=0;
    public IMC_812(Context context, String databasePath, BIMData data, Map<Integer,PreviewModel> model){
        this.context=context;
        this.dbPath=databasePath;
        bimData=data;
        this.linkedMap=model;
    }

    @Override
    public void calculateBlissPlan() {

    }

    @Override
    public void calculateBlissPlan(String blissType) {

    }

    /**
     * Needs getTerm() to be non-zero, since the term is the divisor for the progress step.
     */
    @Override
    public void calculatePlan() {
        age = bimData.getAge();
        plan = bimData.getPlan();
        bonus = bimData.getBonus();
        commutationRate =  bimData.getCommutation_amnt();
        // The same premium paying term bounds both premiums and the extra accidental cover.
        ppt = rcaPPT = bimData.getPpt();
        // Surrender value is zero before this year index.
        encashmentYear = 2;
        annutityOption = bimData.getAnnuity_option();
        modeFactor =  bimData.getModeFactor();
        fpYear = bimData.getYear(bimData.getDate());
        term = bimData.getTerm();
        MainActivity.setTermText(String.valueOf(plan), "0", "1/"+term);
        sumAssured = bimData.getSumAssured();
        FABColumn= getFABCount();
        boolean singleMode = bimData.getMode().equalsIgnoreCase("Single");
        // Advance premium factors, and the year list used in continuation mode, are loaded only
        // when an advance year is given and the mode is not single.
        if(bimData.getAdvPreYr()>0 && !singleMode){
            adapter = DBAdapter.getAdapter(context, dbPath);
            advModeFactor = adapter.getAdvModeFactor(bimData.getMode(),String.valueOf(bimData.getAdvPreCount()));
            advTFactor = adapter.getAdvTFactor(bimData.getMode(), String.valueOf(12));
            if(bimData.isAdvPreContinuation())
                yearList = getPremiumYears(bimData.getAdvPreYr(), bimData.getAdvPreCount(), bimData.getPpt(), fpYear);
        }
        MainActivity.setTermText(String.valueOf(plan), "10", "1/"+term);
        // Spreads the remaining 90 points of the term bar over the term; with a term of 15 each
        // year adds 6, so year 3 shows 3*6+10 = 28.
        incrementTerm = (double)90/term;
        progress = 0;
        // Runs through age 100 inclusive; with age 40 that is 61 rows, calendar years fpYear to
        // fpYear+60.
        for(int i=0; i<=(100-age); i++){
            if(isStopped)
                break;
            previewModel = new PreviewModel();
            // Loaded before getRiskCoverNormal because the cover for years 6 to term adds fabValue
            // per thousand of sum assured.
            fabValue  = DBAdapter.getAdapter(context,dbPath).getFinalBonus(String.valueOf((i+1)),String.valueOf(sumAssured));
            // Existing row: this plan's figures are added to the totals already in it.
            if(linkedMap.get(fpYear+i)!=null){
                previewModel = linkedMap.get(fpYear+i);
                riskCoverNormal =  getRiskCoverNormal(i+1,plan);
                int premium  = getPremium(fpYear+i,i+1);
                int norPremium = getNormalAnnualPremium(i+1);
                previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal()+riskCoverNormal);
                previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + getRiskCoverAccidential(riskCoverNormal,i+1));
                previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium()+norPremium);
                previewModel.setPremium(previewModel.getPremium()+premium);
                // getLoanValue must run before the surrender value is read below, because it is
                // what sets surrenderValue for this year.
                previewModel.setLoanValue(previewModel.getLoanValue()+getLoanValue(i));
                previewModel.setAmountRecieved(previewModel.getAmountRecieved()+getAmountRecieved(i));
                previewModel.setSurrenderValue((int) CustomMath.round(previewModel.getSurrenderValue()+surrenderValue,0));
                // Works on the row's accumulated totals, so the net figure covers every plan
                // summed into this year.
                getNetAmountRecieved();
            }else {
                previewModel = new PreviewModel();
                previewModel.setAge(age+i);
                previewModel.setYear(fpYear + i);
                // The row is put into the map before it is filled; the setters below change the
                // same object.
                linkedMap.put(fpYear + i, previewModel);
                riskCoverNormal = getRiskCoverNormal(i + 1,plan);
                int premium = getPremium(fpYear + i, (i + 1));
                int norPremium = getNormalAnnualPremium(i + 1);
                previewModel.setRiskCoverNormal(riskCoverNormal);
                previewModel.setRiskCoverAccidential(getRiskCoverAccidential(previewModel.getRiskCoverNormal(), (i + 1)));
                previewModel.setNormalAnnualPremium(norPremium);
                previewModel.setPremium(premium);
                previewModel.setLoanValue(getLoanValue(i));
                previewModel.setSurrenderValue((int) CustomMath.round(surrenderValue, 0));
                previewModel.setAmountRecieved(getAmountRecieved(i));
                getNetAmountRecieved();
            }
            // Capped at the term so the term bar stays at 100 during the years after the term.
            progress = (incrementTerm *Math.min(i+1, term))+10;
            mainProgress = (MainActivity.progressStatusPlan)+((IdeaMixCalculator.incrementPlan*progress)/100);
            // The Runnable runs later on the handler's thread and reads progress and mainProgress
            // then, so it may show values from a later iteration.
            MainActivity.progressBarHandler.post(new Runnable() {
                @Override
                public void run() {
                    //Update Progress Bar in Main screen
                    MainActivity.progressBarTerm.setProgress((int)progress);
                    MainActivity.progressBarPlan.setProgress((int)mainProgress);
                }
            });
            MainActivity.setTermText(String.valueOf(plan), String.valueOf((int) progress),Math.min(i+1, term)+"/"+term);
            MainActivity.setPlanText(String.valueOf((int)mainProgress), IdeaMixCalculator.calculatedPlans+"/"+BIMData.getTotalPlans());
        }
    }
    /**
     * A field rather than a local so the anonymous Runnable can read it.
     */
    private double mainProgress;
    /**
     * Same yearly loop as calculatePlan but without progress updates and without loading the
     * advance premium factors or year list.
     */
    @Override
    public void calculateSpecificPlan() {
        age = bimData.getAge();
        plan = bimData.getPlan();
        bonus = bimData.getBonus();
        commutationRate =  bimData.getCommutation_amnt();
        ppt = rcaPPT = bimData.getPpt();
        encashmentYear = 2;
        annutityOption = bimData.getAnnuity_option();
        modeFactor =  bimData.getModeFactor();
        fpYear = bimData.getYear(bimData.getDate());
        term = bimData.getTerm();
        sumAssured = bimData.getSumAssured();
        FABColumn= getFABCount();
        for(int i=0; i<=(100-age); i++) {
            if (isStopped)
                break;
            previewModel = new PreviewModel();
            fabValue = DBAdapter.getAdapter(context, dbPath).getFinalBonus(String.valueOf((i + 1)), String.valueOf(sumAssured));
            if (linkedMap.get(fpYear + i) != null) {
                previewModel = linkedMap.get(fpYear + i);
                riskCoverNormal = getRiskCoverNormal(i + 1,plan);
                int premium = getPremium(fpYear + i, i + 1);
                int norPremium = getNormalAnnualPremium(i + 1);
                previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + riskCoverNormal);
                previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + getRiskCoverAccidential(riskCoverNormal, (i + 1)));
                previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium() + norPremium);
                previewModel.setPremium(previewModel.getPremium() + premium);
                previewModel.setLoanValue(previewModel.getLoanValue() + getLoanValue(i));
                previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved(i));
                previewModel.setSurrenderValue((int) CustomMath.round(previewModel.getSurrenderValue() + surrenderValue, 0));
                getNetAmountRecieved();
            } else {
                previewModel = new PreviewModel();
                previewModel.setAge(age + i);
                previewModel.setYear(fpYear + i);
                linkedMap.put(fpYear + i, previewModel);
                riskCoverNormal = getRiskCoverNormal(i + 1,plan);
                int premium = getPremium(fpYear + i, (i + 1));
                int norPremium = getNormalAnnualPremium(i + 1);
                previewModel.setRiskCoverNormal(riskCoverNormal);
                previewModel.setRiskCoverAccidential(getRiskCoverAccidential(previewModel.getRiskCoverNormal(), (i + 1)));
                previewModel.setNormalAnnualPremium(norPremium);
                previewModel.setPremium(premium);
                previewModel.setLoanValue(getLoanValue(i));
                previewModel.setSurrenderValue((int) CustomMath.round(surrenderValue, 0));
                previewModel.setAmountRecieved(getAmountRecieved(i));
                getNetAmountRecieved();
            }

        }

    }

    @Override
    public List<String> getColumnNames() {
        return null;
    }

    @Override
    public void calculateCrorpatiPlan() {

    }

    /**
     * Chooses the band by sum assured, for example 100000 gives "FAB3" and 250000 gives "FAB4";
     * the result is stored in FABColumn as well as returned.
     */
    private String getFABCount(){
        if(sumAssured<=25000){
            FABColumn="FAB1";
        }else if(sumAssured>=25001 && sumAssured<=50000){
            FABColumn="FAB2";
        }else if(sumAssured>=50001 && sumAssured<=199999){
            FABColumn="FAB3";
        }else if(sumAssured>=200000){
            FABColumn="FAB4";
        }
        return FABColumn;
    }

    /**
     * year is the policy year counting from 1; the result is rounded to a whole amount.
     */
    private int getRiskCoverNormal(int year,int plan){
        double riskCoverNormal = 0;
        if(year<=5){
            // Int arithmetic: 5% of the sum assured per year, so sum assured 100000 in year 3
            // gives 100000 + 15000 = 115000.
            riskCoverNormal=sumAssured+((year*50*sumAssured)/1000);
            riskCoverNormal =CustomMath.round(riskCoverNormal,0);
        }else if(year>5 && year<=term){
            // sumAssured/1000 is integer division; 250 per thousand covers the first 5 years, then
            // bonus per thousand for each later year plus fabValue per thousand, so 100000 with
            // bonus 40 in year 10 and fabValue 0 gives 100000 + 25000 + 20000 = 145000.
            riskCoverNormal = sumAssured+(((sumAssured/1000)*50*5)+(((sumAssured/1000)*bonus)*(year-5))+((sumAssured/1000)*fabValue));
            riskCoverNormal = CustomMath.round(riskCoverNormal,0);
        }else if(year>term){
            // After the term only this option keeps cover: the purchase price without fabValue,
            // less the commutation percentage, so 165000 with a rate of 25 gives 165000 - 41250 =
            // 123750; other options give 0.
            if(annutityOption.equals("Returns of Purchase Price")){
                riskCoverNormal = sumAssured+(((sumAssured/1000)*50*5)+(((sumAssured/1000)*bonus)*(term-5)));
                purchasePrice = CustomMath.round(riskCoverNormal,0);
                commutationAmmount = CustomMath.round(commutationRate * purchasePrice / 100,0);
                riskCoverNormal = purchasePrice - commutationAmmount;
            }
        }else{
            riskCoverNormal=0;
        }
        // Saved for getAmountRecieved, which reads it in the following iterations as the purchase
        // price.
        if(year==term){
            lastriskcover = riskCoverNormal;
        }
        return (int)CustomMath.round(riskCoverNormal,0);
    }

    /**
     * The riskCoverNormal parameter is reused as the result; the base cover is held in
     * riskCoverAcc.
     */
    private int getRiskCoverAccidential(int riskCoverNormal,int year){
        int dabAge,riskCoverAcc;
        riskCoverAcc = riskCoverNormal;
        riskCoverNormal=0;
        // With a maximum age set, the DAB sum is added only while age+year stays within it and the
        // year is within the premium term; age 30, maximum 70 and term 20 add it in year 10 but
        // not in year 21.
        if(bimData.getDabAgeMax()>0){
            dabAge = bimData.getDabAgeMax();
            if((age+year)<=dabAge){
                if(year<=rcaPPT){
                    riskCoverNormal=riskCoverAcc+bimData.getSumDAB();
                }else{
                    riskCoverNormal=riskCoverAcc;
                }
            }else{
                riskCoverNormal=riskCoverAcc;
            }
        }else{
            if(year<=rcaPPT){
                riskCoverNormal=riskCoverAcc+bimData.getSumDAB();
            }else{
                riskCoverNormal=riskCoverAcc;
            }
        }
        return riskCoverNormal;
    }

    /**
     * Same premium rules as getPremium without the advance premium changes; year 1 pays the total
     * premium, later years the sub-year premium, and years past ppt pay 0.
     */
    private int getNormalAnnualPremium(int year){
        int riderPremium=0,premium=0;
        if(year<=ppt){
            if(year>1){
                premium=bimData.getSubYearPremium();
            }else{
                premium=bimData.getTotalPremium();
            }
            // Once age+year passes the DAB maximum age, or 70 when none is set, the premium
            // becomes the total premium less the DAB premium.
            if(bimData.getDabAgeMax()>0){
                if((age+year)>bimData.getDabAgeMax()){
                    riderPremium = bimData.getDabPremium();
                    premium = bimData.getTotalPremium()-riderPremium;
                }
            }else{
                if((age+year)>70){
                    riderPremium = bimData.getDabPremium();
                    premium = bimData.getTotalPremium()-riderPremium;
                }
            }
        }else{
            premium=0;
        }
        // The int mode factor multiplies the premium for every year, including the zero years.
        premium = premium*(modeFactor);

        return premium;
    }

    /**
     * year is the calendar year, used for the advance premium schedule; orgYear is the policy year
     * from 1, used for the premium term and age checks.
     */
    private int getPremium(int year,int orgYear){
        int riderPremium=0,premium=0;
        if(orgYear<=ppt){
            if(orgYear>1) {
                premium = bimData.getSubYearPremium();
            }else{
                premium = bimData.getTotalPremium();
            }
            if(bimData.getDabAgeMax()>0){
                if((age+orgYear)>bimData.getDabAgeMax()){
                    riderPremium = bimData.getDabPremium();
                    premium = bimData.getTotalPremium()-riderPremium;
                }
            }else{
                if((age+orgYear)>70){
                    riderPremium = bimData.getDabPremium();
                    premium = bimData.getTotalPremium()-riderPremium;
                }
            }
            // Uses the adapter field for reduced factors, and in continuation mode yearList, both
            // of which only calculatePlan loads.
            if(bimData.getAdvPreYr()>0){
                // advance premium: years not covered below pay nothing
                int subYearPremium = premium;
                premium=0;
                int ry = bimData.getAdvPreYr();
                int rc = bimData.getAdvPreCount();
                if(bimData.isAdvPreContinuation()){
                    // Continuation mode: only calendar years in yearList pay; years before the
                    // advance year pay the total premium, the advance year pays one premium plus
                    // the advance block, and each later listed year pays a block alone.
                    if(yearList.contains(year)){
                        if(year<ry){
                            premium = bimData.getTotalPremium();
                        }
                        else if(year==ry){
                            premium = (int) CustomMath.round(subYearPremium + (advModeFactor * subYearPremium * advTFactor),0);
                        }
                        else if(year>ry){
                            // Shortens the block near the end of the premium term; with fpYear
                            // 2020 and ppt 10 the last paying year is 2029, so a block of 3
                            // starting in 2027 is cut to 2029 - 2027 = 2.
                            int tempCount = rc;
                            if(year+rc>=fpYear+ppt-1){
                                tempCount=fpYear+ppt-1-year;
                            }
                            if(tempCount<rc){
                                // Replaces the field, so the reduced factor stays in use for any
                                // later block.
                                double tempmodeFactor = adapter.getAdvModeFactor(bimData.getMode(),String.valueOf(tempCount));
                                advModeFactor = tempmodeFactor;
                            }
                            premium = (int) CustomMath.round((subYearPremium * advModeFactor * advTFactor),0);
                        }

                    }
                }else{
                    // One-off mode: years before the advance year pay the total premium, the
                    // advance year pays a premium plus a block of rc instalments, and years after
                    // that pay the sub-year premium.
                    if(year<ry){
                        premium = bimData.getTotalPremium();
                    } else if(year==ry) {
                        int tempCount = rc;
                        if(year+rc>=fpYear+ppt-1){
                            tempCount=fpYear+ppt-1-year;
                        }
                        if(tempCount<rc){
                            double tempmodeFactor = adapter.getAdvModeFactor(bimData.getMode(),String.valueOf(tempCount));
                            advModeFactor = tempmodeFactor;
                        }
                        premium = (int) CustomMath.round(subYearPremium + (advModeFactor * subYearPremium * advTFactor),0);
                    }else if(year>(ry+rc)){
                        premium = subYearPremium;
                    }

                }
            }
        }else{
            premium=0;
        }
        premium = premium*(modeFactor);

        return premium;
    }

    /**
     * Lists calendar years from fpYear to fpYear+ppt: every year up to ry, then one year per block
     * of rc; fpYear 2020, ry 2022, rc 3 and ppt 10 give 2020, 2021, 2022, 2025, 2028, 2031.
     */
    private ArrayList<Integer> getPremiumYears(int ry,int rc,int ppt, int fpYear) {
        ArrayList<Integer> yearList = new ArrayList<>();
        for(int i=fpYear;i<=fpYear+ppt;i++){
            if(i<ry){
                yearList.add(i);
            }
            else if(i==ry){
                yearList.add(i);
            }else{
                // Jumps rc-1 years and the loop's increment adds one more, so listed years after
                // ry are rc apart; the last jump can pass fpYear+ppt.
                i=i+rc-1;
                yearList.add(i);
            }

        }
        return yearList;
    }

    /**
     * year here is the zero-based loop index, while the risk cover uses index+1, so lastriskcover
     * has been saved one iteration before year reaches the term.
     */
    private int getAmountRecieved(int year){
        int ammountRecieved = 0;
        int term = this.term;
        // Annuity entry age is the age one year after the term, unless the starting age is above
        // 85, in which case 85 is used.
        int snd_fpYear =age+term+1;
        if(year<term){
            ammountRecieved = 0;
        }else {
            String annutityAge;
            if (age > 85) {
                annutityAge = String.valueOf(85);
            } else {
                annutityAge = String.valueOf(snd_fpYear);
            }
            String annutityRate = "PENRATE810";
            String annutityMode = bimData.getAnnuity_mode();
            // Reset from lastriskcover on every call, so the deduction below is applied to the
            // term cover each time.
            purchasePrice = lastriskcover;
            commutationAmmount = CustomMath.round(commutationRate * purchasePrice / 100, 0);
            // Inside this age range the term year pays the commuted lump sum and later years pay a
            // pension; outside it every year from the term on pays the full purchase price.
            if (((this.term+this.age) >= 30) && ((this.term+this.age) <= 85)) {

                if (year ==this.term) {
                    ammountRecieved = (int) commutationAmmount;
                } else if (year == this.term + 1) {
                    // With a cover of 165000 and a rate of 25, the term year paid 41250 and 123750
                    // is left to buy the pension.
                    purchasePrice = purchasePrice - commutationAmmount;
                    if (annutityOption.equals("Life Time")) {
                        annutityIndex = "0";
                    } else if (annutityOption.equals("5 Year")) {
                        annutityIndex = "1";
                    } else if (annutityOption.equals("10 Year")) {
                        annutityIndex = "2";
                    } else if (annutityOption.equals("15 Year")) {
                        annutityIndex = "3";
                    } else if (annutityOption.equals("20 Year")) {
                        annutityIndex = "4";
                    } else if (annutityOption.equals("Returns of Purchase Price")) {
                        annutityIndex = "5";
                    } else if (annutityOption.equals("Increasing at 3%")) {
                        annutityIndex = "6";
                    } else if (annutityOption.equals("Joint Life 50%")) {
                        annutityIndex = "7";
                    } else if (annutityOption.equals("Joint Life 100%")) {
                        annutityIndex = "8";
                    } else if (annutityOption.equals("Joint Life with Purchase Price")) {
                        annutityIndex = "9";
                    }

                    String rateMode = "";
                    if (annutityMode.equals("Yearly")) {
                        rateMode = "YLY";
                    } else if (annutityMode.equals("Half-Yearly")) {
                        rateMode = "HLY";
                    } else if (annutityMode.equals("Quarterly")) {
                        rateMode = "QLY";
                    } else if (annutityMode.equals("Monthly")) {
                        rateMode = "MLY";
                    }

                    // The rate is per thousand of purchase price, looked up by mode code, entry
                    // age, rate table name and option index.
                    PensionRate = DBAdapter.getAdapter(context, dbPath).getPensionFactor812(rateMode, annutityAge, annutityRate, annutityIndex);

                    // Higher purchase prices add an extra amount per thousand; yearly, 200000 at a
                    // rate of 60 gives 12000 + 600 = 12600.
                    if (annutityMode.equals("Yearly")) {
                        if (purchasePrice >= 150000 && purchasePrice < 300000) {
                            Pension = CustomMath.round((purchasePrice * PensionRate / 1000), 0) + CustomMath.round(((purchasePrice / 1000) * 3), 0);
                        } else if (purchasePrice >= 300000 && purchasePrice < 500000) {
                            Pension = CustomMath.round((purchasePrice * PensionRate / 1000), 0) + CustomMath.round(((purchasePrice / 1000) * 3.75), 0);
                        } else if (purchasePrice >= 500000) {
                            Pension = CustomMath.round((purchasePrice * PensionRate / 1000), 0) + CustomMath.round(((purchasePrice / 1000) * 4), 0);
                        } else {
                            Pension = CustomMath.round((purchasePrice * PensionRate / 1000), 0);
                        }
                    } else if (annutityMode.equals("Half-Yearly")) {
                        if (purchasePrice >= 150000 && purchasePrice < 300000) {
                            // For modes paid more than once a year each instalment is rounded on
                            // its own and then multiplied back; monthly, 200000 at a rate of 60
                            // gives (1000 + 33) * 12 = 12396.
                            Pension = (CustomMath.round((((purchasePrice * PensionRate / 1000) / 2)), 0) + CustomMath.round(((((purchasePrice / 1000) / 2) * 2.5)), 0)) * 2;
                        } else if (purchasePrice >= 300000 && purchasePrice < 500000) {
                            Pension = (CustomMath.round((((purchasePrice * PensionRate / 1000) / 2)), 0) + CustomMath.round(((((purchasePrice / 1000) / 2) * 3.5)), 0)) * 2;
                        } else if (purchasePrice >= 500000) {
                            Pension = (CustomMath.round((((purchasePrice * PensionRate / 1000) / 2)), 0) + CustomMath.round(((((purchasePrice / 1000) / 2) * 3.75)), 0)) * 2;
                        } else {
                            Pension = CustomMath.round((((purchasePrice * PensionRate / 1000) / 2)), 0) * 2;
                        }
                    } else if (annutityMode.equals("Quarterly")) {
                        if (purchasePrice >= 150000 && purchasePrice < 300000) {
                            Pension = (CustomMath.round((((purchasePrice * PensionRate / 1000) / 4)), 0) + CustomMath.round(((((purchasePrice / 1000) / 4) * 2.5)), 0)) * 4;
                        } else if (purchasePrice >= 300000 && purchasePrice < 500000) {
                            Pension = (CustomMath.round((((purchasePrice * PensionRate / 1000) / 4)), 0) + CustomMath.round(((((purchasePrice / 1000) / 4) * 3.5)), 0)) * 4;
                        } else if (purchasePrice >= 500000) {
                            Pension = (CustomMath.round((((purchasePrice * PensionRate / 1000) / 4)), 0) + CustomMath.round(((((purchasePrice / 1000) / 4) * 3.75)), 0)) * 4;
                        } else {
                            Pension = (CustomMath.round((((purchasePrice * PensionRate / 1000) / 4)), 0)) * 4;
                        }
                    } else if (annutityMode.equals("Monthly")) {
                        if (purchasePrice >= 150000 && purchasePrice < 300000) {
                            Pension = (CustomMath.round((((purchasePrice * PensionRate / 1000) / 12)), 0) + CustomMath.round(((((purchasePrice / 1000) / 12) * 2)), 0)) * 12;
                        } else if (purchasePrice >= 300000 && purchasePrice < 500000) {
                            Pension = (CustomMath.round((((purchasePrice * PensionRate / 1000) / 12)), 0) + CustomMath.round(((((purchasePrice / 1000) / 12) * 3.25)), 0)) * 12;
                        } else if (purchasePrice >= 500000) {
                            Pension = (CustomMath.round((((purchasePrice * PensionRate / 1000) / 12)), 0) + CustomMath.round(((((purchasePrice / 1000) / 12) * 3.5)), 0)) * 12;
                        } else {
                            Pension = (CustomMath.round((((purchasePrice * PensionRate / 1000) / 12)), 0)) * 12;
                        }
                    }
                    ammountRecieved = (int) Pension;
                } else {
                    // Increments only the local copy of term; years reaching here are already past
                    // term+1, so they take the later branch and pay the carried Pension.
                    if (year <= ++term) {
                        ammountRecieved = 0;
                    } else if (year > term) {
                        // increasing annuity grows by 3% every following year
                        if (annutityIndex.equals("6")) {
                            // Pension is a field, so growth compounds over calls: 10000 becomes
                            // 10300, then 10609.
                            Pension = CustomMath.round(Pension + (0.03 * Pension), 0);
                        }
                        ammountRecieved = (int) Pension;
                    }
                }
            } else {
                // Pays lastriskcover in full for every year from the term on.
                ammountRecieved = (int) purchasePrice;
            }
        }
        return ammountRecieved;
    }


    /**
     * Works on the current previewModel field, so it must run after that row's premium and amount
     * received are set.
     */
    private void getNetAmountRecieved(){
        // Received 12600 against premium 5000 nets 7600; received 3000 against 5000 leaves 2000 as
        // premium paid from own pocket.
        if(previewModel.getAmountRecieved()>0){
            int netAmountRecieved = previewModel.getAmountRecieved() - previewModel.getPremium();
            if(netAmountRecieved>0){
                previewModel.setPremiumOwn(0);
                previewModel.setNetAmountRecieved(netAmountRecieved);
            }else{
                // A payout equal to the premium gives 0 for both figures.
                previewModel.setPremiumOwn(Math.abs(netAmountRecieved));
                previewModel.setNetAmountRecieved(0);
            }
        }else{
            // With no payout the whole premium counts as paid from own pocket.
            previewModel.setPremiumOwn(previewModel.getPremium());
            previewModel.setNetAmountRecieved(0);
        }
    }


    /**
     * Set by getSurrenderValue through getLoanValue and read by the caller just after for the row.
     */
    private double surrenderValue;

    /**
     * Returns 0 for every year; its effect is to compute surrenderValue for this year index.
     */
    private int getLoanValue(int year){
        int loanvalue=0;
        surrenderValue = getSurrenderValue(year);
        return loanvalue;
    }

    /**
     * Non-zero only for indexes from encashmentYear up to term-1; the sum assured is scaled by
     * premium years paid over ppt, bonus accrued is added, and the total is taken at the table
     * factor percent.
     */
    private double getSurrenderValue(int year){
        surrenderValue=0.0;
        if(year>=encashmentYear && year<term){
            double fSumAssured = sumAssured;
            double fTerm;
            if(year<=ppt){
                fTerm = year;
            }else{
                fTerm = ppt;
            }
            double fPPT = ppt;
            DBAdapter adapter  = DBAdapter.getAdapter(context,dbPath);

            int ind= year;
            double surrenderFactor = 0;
            surrenderFactor = adapter.getSurrenderFactor(ind, term, "SV");

            // sumAssured*bonus is int and divided as int before the year multiplier; 100000 with
            // bonus 40 at index 4 gives 4000*4 = 16000, so with ppt 10 the value is 40000 + 16000
            // = 56000, and a factor of 30 leaves 16800.
            double BB = (sumAssured*bonus/1000)*year;
            surrenderValue =(fSumAssured*fTerm/fPPT+BB);
            surrenderValue = (surrenderValue*surrenderFactor)/100;
        }
        return CustomMath.round(surrenderValue,0);
    }


    /**
     * The loops check the flag at the start of each year, so the current year's row is finished
     * first; nothing shown clears it, so later runs stop at once.
     */
    @Override
    public void stopCalculating() {
        isStopped = true;
    }
}
