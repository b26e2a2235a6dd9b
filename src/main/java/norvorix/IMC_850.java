/*
 * Builds a year-by-year annuity illustration into a caller-owned map keyed by calendar year: rows
 * that already exist get this plan's amounts added, and missing rows are created. calculatePlan
 * and calculateSpecificPlan copy inputs from BIMData into fields, then step from the entry age up
 * to age 100, computing risk cover, a first-year single premium, the annuity paid, the loan value
 * and the surrender value. calculateBlissPlan instead treats each year's amount already in the map
 * as a purchase price and turns it into pension. Rates and surrender factors come from DBAdapter
 * lookups keyed by age, option letter, base "I" or "D", deferred term, joint-life age and mode
 * code. Helpers share mutable fields such as surrenderValue, purchasePrice and Pension, so the
 * order of calls inside each loop step matters.
 */
package norvorix;

import android.content.Context;

import com.velberio.bliss_norvorix.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import util.CustomMath;
import util.DBAdapter;

/**
 * Instances carry running totals (pension_risk, p, flag, Pension_amnt, Pension_amnt_first,
 * preLoanAmount) that no shown method resets, so a second calculation on the same instance
 * continues from the first one's values.
 */
public class IMC_850 implements IMC {
    private List<String> columnNames;
    private DBAdapter adapter;
    private Context context;
    private String dbPath;
    private BIMData bimData;
    private float tax;
    private int age;
    private int bonus;
    private int ppt;
    private int rcaPPT;
    private int term;
    private int fab;
    private int plan;
    /**
     * Switch for the increasing option "6": 0 until getPensionAmountRecieved records the base
     * pension, then each later call adds 3%.
     */
    int p = 0;
    /**
     * purchasePrice is set from sumAssured by the amount, annuity and pension helpers, and is
     * later read by the surrender formula and by the deferred risk-cover floor of 110%.
     */
    double purchasePrice = 0.0, PensionRate = 0.0, Pension = 0, PensionAnnuity = 0;
    private int sumAssured;
    private int deferredTerm;
    private int jointLifeAge;
    private int fpYear;
    private int modeFactor = 1;
    private String annutityOption = "";
    private String annutityMode = "";
    private String annutityOptionBasedOn = "";
    /**
     * Per-thousand deferred rate loaded on first use; a stored 0 means it has not been loaded, so
     * a rate that really is 0 is looked up again on every call.
     */
    private double monthlyAnnuityRate = 0.0;
    /**
     * Shared with the caller and changed in place, so several plans accumulate into the same
     * yearly rows.
     */
    private Map<Integer, PreviewModel> linkedMap;
    private PreviewModel previewModel;
    private int purchase_prc = 0;
    /**
     * Written by getLoanValue and read by the loop straight afterwards, so in every step the loan
     * call must come before setSurrenderValue.
     */
    private double surrenderValue;
    private double progress;
    private double mainProgress;
    /**
     * Share of the 90% of the term bar left after setup that each policy year adds; a term of 20
     * gives 4.5 per year.
     */
    private double incrementTerm;
    private int riskCoverNormal;
    /**
     * Set by stopCalculating and tested at the top of every loop step in the calculate methods;
     * nothing here sets it back to false.
     */
    private boolean isStopped;
    /**
     * First policy year that has a surrender value; the default 0 allows every year, and
     * calculateBlissPlan sets it to 2, which leaves year 1 at zero.
     */
    private int encashmentYear = 0;
    /**
     * Sums over every earlier plan that has vested so far: first-period pensions in
     * Pension_amnt_first and full-year pensions in Pension_amnt.
     */
    double Pension_amnt = 0, Pension_amnt_first = 0, pensionWithIncrement = 0,
            commutationAmmount = 0, commutationRate = 0;
    /**
     * Digit "0" to "9" chosen by calculateBlissPlan from the option text; "5" and "9" carry
     * purchase-price risk cover, and "6" is the 3% increasing option.
     */
    String annutityIndex = "";
    private ArrayList<Integer> yearList;
    private double advModeFactor = 1.0;
    /**
     * Running risk cover for plan 850; sumAssured is added each time a policy year reaches an
     * earlier plan's term plus one.
     */
    private double pension_risk = 0.0;
    private double pension_riskcover_sum = 0;
    private double advTFactor = 1.0;
    /**
     * Earlier plans supplied by IMC_Model; their terms and ages decide when their proceeds start a
     * pension.
     */
    private ArrayList<BIMData> bimDataList;
    /**
     * Deferred risk cover carried into the next year, so after deferment each year's cover is the
     * previous cover less that year's payout.
     */
    private double lastRiskCoverValue = 0.0;
    /**
     * Count of earlier plans that have vested; flag - 1 indexes the last one, which decides
     * whether a year is still inside the vesting window.
     */
    private int flag = 0;
    /**
     * Yearly pension cached for the deferred loan cap; 0 means it has not been computed yet.
     */
    private int preLoanAmount = 0;

    /**
     * Stores the references only; no calculation runs until one of the calculate methods is
     * called.
     */
    public IMC_850(Context context, String dbPath, BIMData bimData, Map<Integer, PreviewModel> linkedMap) {
        this.context = context;
        this.dbPath = dbPath;
        this.bimData = bimData;
        this.linkedMap = linkedMap;
    }

    /**
     * Runs the full illustration with progress reporting: the term bar reaches 10% after setup and
     * grows by incrementTerm each year up to 100%.
     */
    @Override
    public void calculatePlan() {
        age = bimData.getAge();
        plan = bimData.getPlan();
        bonus = bimData.getBonus();
        commutationRate = bimData.getCommutation_amnt();
        ppt = bimData.getPpt();
        rcaPPT = ppt;
        annutityMode = bimData.getAnnuity_mode();
        annutityOption = bimData.getAnnuity_option();
        annutityOptionBasedOn = bimData.getAnnuity_option_based_on();
        deferredTerm = bimData.getDeferredTerm();
        jointLifeAge = bimData.getJointLifeAge();
        modeFactor = bimData.getModeFactor();
        // First calendar year of the policy; row keys are fpYear + i.
        fpYear = bimData.getYear(bimData.getDate());
        term = bimData.getTerm();
        MainActivity.setTermText(String.valueOf(plan), "0", "1/" + term);
        fab = bimData.getFab();
        sumAssured = bimData.getSumAssured();
        boolean isSingle = bimData.getMode().equalsIgnoreCase("Single");
        // Advance-premium factors are loaded only when advance years are given and the mode is not
        // "Single"; the year list is built only when continuation is also flagged.
        if (bimData.getAdvPreYr() > 0 && !isSingle) {
            adapter = DBAdapter.getAdapter(context, dbPath);
            advModeFactor = adapter.getAdvModeFactor(bimData.getMode(), String.valueOf(bimData.getAdvPreCount()));
            advTFactor = adapter.getAdvTFactor(bimData.getMode(), String.valueOf(12));
            if (bimData.isAdvPreContinuation()) {
                yearList = getPremiumYears(bimData.getAdvPreYr(), bimData.getAdvPreCount(), bimData.getPpt(), fpYear);
            }
        }
        MainActivity.setTermText(String.valueOf(plan), "10", "1/" + term);
        incrementTerm = 90.0 / term;
        progress = 0;
        // i runs from 0 to 100 - age inclusive, so entry age 60 gives 41 rows covering ages 60 to
        // 100; i + 1 is passed where a helper expects the policy year.
        for (int i = 0; i <= 100 - age; i++) {
            if (isStopped) {
                break;
            }
            previewModel = new PreviewModel();
            // An existing row belongs to plans calculated earlier, so this plan's figures are
            // added to its totals rather than replacing them.
            if (linkedMap.get(fpYear + i) != null) {
                previewModel = linkedMap.get(fpYear + i);
                // riskCoverNormal is kept in the field because the accidental-cover call on the
                // next lines takes it as input.
                riskCoverNormal = getRiskCoverNormal(i + 1, plan);
                int premium = getPremium(fpYear + i, i + 1);
                int normalAnnualPremium = getNormalAnnualPremium(i + 1);
                previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + riskCoverNormal);
                previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + getRiskCoverAccidential(riskCoverNormal, i + 1));
                previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium() + normalAnnualPremium);
                previewModel.setPremium(previewModel.getPremium() + premium);
                // getAmountRecieved(i) sets purchasePrice and Pension, which getLoanValue's
                // surrender calculation then reads.
                previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved(i));
                // getLoanValue also refreshes the surrenderValue field, which the next line adds
                // to the row.
                previewModel.setLoanValue(previewModel.getLoanValue() + getLoanValue(i + 1));
                previewModel.setSurrenderValue((int) CustomMath.round(previewModel.getSurrenderValue() + surrenderValue, 0));
                // Works on the previewModel field, so it must run after the row's premium and
                // amount received are final.
                getNetAmountRecieved();
            } else {
                previewModel = new PreviewModel();
                previewModel.setAge(age + i);
                previewModel.setYear(fpYear + i);
                // The row goes into the map before it is filled; because the map holds the same
                // object, the setters below still reach it.
                linkedMap.put(fpYear + i, previewModel);
                riskCoverNormal = getRiskCoverNormal(i + 1, plan);
                int premium = getPremium(fpYear + i, i + 1);
                int normalAnnualPremium = getNormalAnnualPremium(i + 1);
                previewModel.setRiskCoverNormal(riskCoverNormal);
                previewModel.setRiskCoverAccidential(getRiskCoverAccidential(previewModel.getRiskCoverNormal(), i + 1));
                previewModel.setNormalAnnualPremium(normalAnnualPremium);
                previewModel.setPremium(premium);
                previewModel.setAmountRecieved(getAmountRecieved(i));
                previewModel.setLoanValue(getLoanValue(i + 1));
                previewModel.setSurrenderValue((int) CustomMath.round(surrenderValue, 0));
                getNetAmountRecieved();
            }
            // After year i + 1 the term bar is min(incrementTerm × (i + 1), 90) + 10; with a term
            // of 20, i = 4 gives 22.5 + 10 = 32.5, and years past the term stay at 100.
            progress = Math.min(incrementTerm * (i + 1), 90.0) + 10.0;
            // Widget updates go through progressBarHandler; the Runnable reads the progress field
            // when it runs, not when it is posted.
            MainActivity.progressBarHandler.post(new Runnable() {
                @Override
                public void run() {
                    MainActivity.progressBarTerm.setProgress((int)progress);
                    // Plan-bar value is the progress already made on earlier plans plus this
                    // plan's share incrementPlan, scaled by this plan's percentage.
                    mainProgress = MainActivity.progressStatusPlan + ((IdeaMixCalculator.incrementPlan*progress)/100.0);
                    MainActivity.progressBarPlan.setProgress((int)mainProgress);
                }
            });
            // The year counter is capped at term, because the loop runs to age 100, which can pass
            // the term.
            MainActivity.setTermText(String.valueOf(plan), String.valueOf((int)progress), Math.min(i + 1, term) + "/" + term);
            // mainProgress is assigned inside the posted Runnable, so this text shows whatever
            // value the most recent Runnable to run has stored.
            MainActivity.setPlanText(String.valueOf((int)mainProgress), IdeaMixCalculator.calculatedPlans + "/" + BIMData.getTotalPlans());
        }
    }

    /**
     * Same yearly accumulation as calculatePlan, but it skips the advance-premium lookups and
     * posts no progress to the UI.
     */
    @Override
    public void calculateSpecificPlan() {
        age = bimData.getAge();
        plan = bimData.getPlan();
        bonus = bimData.getBonus();
        commutationRate = bimData.getCommutation_amnt();
        ppt = bimData.getPpt();
        rcaPPT = ppt;
        annutityMode = bimData.getAnnuity_mode();
        annutityOption = bimData.getAnnuity_option();
        annutityOptionBasedOn = bimData.getAnnuity_option_based_on();
        deferredTerm = bimData.getDeferredTerm();
        jointLifeAge = bimData.getJointLifeAge();
        modeFactor = bimData.getModeFactor();
        fpYear = bimData.getYear(bimData.getDate());
        term = bimData.getTerm();
        fab = bimData.getFab();
        sumAssured = bimData.getSumAssured();
        // Same bounds as in calculatePlan: one row per age from the entry age to 100.
        for (int i = 0; i <= 100 - age; i++) {
            if(isStopped){
                break;
            }
            previewModel = new PreviewModel();
            if (linkedMap.get(fpYear + i) != null) {
                previewModel = linkedMap.get(fpYear + i);
                riskCoverNormal = getRiskCoverNormal(i + 1, plan);
                int premium = getPremium(fpYear + i, i + 1);
                int normalAnnualPremium = getNormalAnnualPremium(i + 1);
                previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + riskCoverNormal);
                previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + getRiskCoverAccidential(riskCoverNormal, i + 1));
                previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium() + normalAnnualPremium);
                previewModel.setPremium(previewModel.getPremium() + premium);
                previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved(i));
                previewModel.setLoanValue(previewModel.getLoanValue() + getLoanValue(i + 1));
                previewModel.setSurrenderValue((int) CustomMath.round(previewModel.getSurrenderValue() + surrenderValue, 0));
                getNetAmountRecieved();
            } else {
                previewModel = new PreviewModel();
                previewModel.setAge(age + i);
                previewModel.setYear(fpYear + i);
                linkedMap.put(fpYear + i, previewModel);
                riskCoverNormal = getRiskCoverNormal(i + 1, plan);
                int premium = getPremium(fpYear + i, i + 1);
                int normalAnnualPremium = getNormalAnnualPremium(i + 1);
                previewModel.setRiskCoverNormal(riskCoverNormal);
                previewModel.setRiskCoverAccidential(getRiskCoverAccidential(previewModel.getRiskCoverNormal(), i + 1));
                previewModel.setNormalAnnualPremium(normalAnnualPremium);
                previewModel.setPremium(premium);
                previewModel.setAmountRecieved(getAmountRecieved(i));
                previewModel.setLoanValue(getLoanValue(i + 1));
                previewModel.setSurrenderValue((int) CustomMath.round(surrenderValue, 0));
                getNetAmountRecieved();
            }
        }
    }


    /**
     * Body is empty, so this plan adds nothing to the map for that calculation.
     */
    @Override
    public void calculateCrorpatiPlan() {
    }

    /**
     * Turns the payouts that earlier plans put into the map into plan-850 pension; encashmentYear
     * 2 keeps the first policy year without surrender value.
     */
    @Override
    public void calculateBlissPlan() {
        age = bimData.getAge();
        plan = 850;
        encashmentYear =2 ;
        IMC_Model imcModel = new IMC_Model();
        annutityOption = imcModel.getAnnuityOption() ;
        bimDataList = imcModel.getBimDataList();
        annutityMode = imcModel.getAnnuityMode();
        // The mode and an "Immediate" option are written back into bimData, because the
        // pension-rate helpers read the option from there, not from these fields.
        bimData.setAnnuity_mode(annutityMode);
        bimData.setAnnuity_option("Immediate");
        // Option text selects a letter prefix and index; "5 Year" uses startsWith, so "15 Year" is
        // not taken as B. If nothing matches, annutityIndex and the prefix keep their earlier
        // values.
        if (annutityOption.contains("Life Time")) {
            bimData.setAnnuity_option_based_on("A -");
            annutityIndex = "0";
        } else if (annutityOption.startsWith("5 Year")) {
            bimData.setAnnuity_option_based_on("B -");
            annutityIndex = "1";
        } else if (annutityOption.contains("10 Year")) {
            bimData.setAnnuity_option_based_on("C -");
            annutityIndex = "2";
        } else if (annutityOption.contains("15 Year")) {
            bimData.setAnnuity_option_based_on("D -");
            annutityIndex = "3";
        } else if (annutityOption.contains("20 Year")) {
            bimData.setAnnuity_option_based_on("E -");
            annutityIndex = "4";
        } else if (annutityOption.contains("Returns of Purchase Price")) {
            bimData.setAnnuity_option_based_on("F -");
            annutityIndex = "5";
        } else if (annutityOption.contains("Increasing at 3%")) {
            bimData.setAnnuity_option_based_on("G -");
            annutityIndex = "6";
        } else if (annutityOption.equals("Joint Life 50%")) {
            bimData.setAnnuity_option_based_on("H -");
            annutityIndex = "7";
        } else if (annutityOption.equals("Joint Life 100%")) {
            bimData.setAnnuity_option_based_on("I -");
            annutityIndex = "8";
        } else if (annutityOption.equals("Joint Life with Purchase Price")) {
            bimData.setAnnuity_option_based_on("J -");
            annutityIndex = "9";
        }
        modeFactor = 1;
        fpYear = bimData.getYear(bimData.getDate());
        for (int i = 0; i <= 100 - age; i++) {
            if (isStopped) {
                break;
            }
            previewModel = new PreviewModel();
            if (linkedMap.get(fpYear + i) != null) {
                previewModel = linkedMap.get(fpYear + i);
                // That year's payout from earlier plans becomes sumAssured, which the pension
                // helpers then use as the purchase price.
                sumAssured = previewModel.getAmountRecieved();
                // Only the first earlier plan is checked: for plan 915 the purchase price is
                // stored only in the year equal to its term, and for any other plan it is stored
                // every year.
                if(i==bimDataList.get(0).getTerm() && bimDataList.get(0).getPlan() == 915){
                    previewModel.setPuchasePrice(sumAssured);
                }else if(bimDataList.get(0).getPlan() != 915){
                    previewModel.setPuchasePrice(sumAssured);
                }

                // Risk cover is computed first, because getRiskCoverNormalPension adds the current
                // sumAssured before the amount received is overwritten below.
                riskCoverNormal = getRiskCoverNormalPension(i + 1);
                // Branch order decides the outcome: the final year under option "5" and years
                // inside the first plan's term for plans 820 or 821 add pension to the existing
                // payout. From age 30 onward the payout is replaced by pension, and before 30 it
                // is left unchanged.
                if (i == 100 - age && annutityIndex.equals("5")) {
                    previewModel.setAmountRecieved(getPensionAmountRecieved(i) + previewModel.getAmountRecieved());
                }else if(i<bimDataList.get(0).getTerm() && bimDataList.get(0).getPlan() == 820) {
                    previewModel.setAmountRecieved(getPensionAmountRecieved(i) + previewModel.getAmountRecieved());
                }else if(i<bimDataList.get(0).getTerm() && bimDataList.get(0).getPlan() == 821){
                    previewModel.setAmountRecieved(getPensionAmountRecieved(i) + previewModel.getAmountRecieved());
                }else if ((age + i) >= 30) {
                    previewModel.setAmountRecieved(getPensionAmountRecieved(i));

                } else {
                    previewModel.setAmountRecieved(previewModel.getAmountRecieved());
                }
                previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + riskCoverNormal);
                previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + getRiskCoverAccidential(riskCoverNormal, i + 1));
                // Plan 850 carries no premium here, so the existing premium figures are written
                // back as they were.
                previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium());
                previewModel.setPremium(previewModel.getPremium());
                previewModel.setLoanValue(previewModel.getLoanValue() + getLoanValue(i + 1));
                previewModel.setSurrenderValue((int) CustomMath.round(previewModel.getSurrenderValue() + surrenderValue, 0));
                getNetAmountRecieved();
            } else {
                // Years with no earlier row get pension only, with both premium fields set to
                // zero.
                previewModel = new PreviewModel();
                previewModel.setAge(age + i);
                previewModel.setYear(fpYear + i);
                linkedMap.put(fpYear + i, previewModel);
                riskCoverNormal = getRiskCoverNormalPension(i + 1);
                previewModel.setRiskCoverNormal(riskCoverNormal);
                previewModel.setRiskCoverAccidential(getRiskCoverAccidential(previewModel.getRiskCoverNormal(), i + 1));
                previewModel.setNormalAnnualPremium(0);
                previewModel.setPremium(0);
                previewModel.setAmountRecieved(getPensionAmountRecieved(i));
                previewModel.setLoanValue(getLoanValue(i + 1));
                previewModel.setSurrenderValue((int) CustomMath.round(surrenderValue, 0));
                getNetAmountRecieved();
            }
        }
    }

    @Override
    public void calculateBlissPlan(String blissType) {
    }

    /**
     * Returns null, so callers receive no column list from this class.
     */
    @Override
    public List<String> getColumnNames() {
        return null;
    }

    /**
     * i is the policy year, and years past age 100 give 0. Immediate cover equals sumAssured only
     * for the F and J options. Deferred cover grows by (sumAssured/1000) × rate × i; for 100000 at
     * rate 6 in year 3 that is 100000 + 100 × 6 × 3 = 101800. The integer division drops any
     * remainder below 1000.
     */
    private int getRiskCoverNormal(int i, int plan) {
        double riskCoverNormal = 0.0;
        int age_final = 100 - age;
        if (i <= age_final) {
            if (bimData.getAnnuity_option().contains("Immediate")) {
                if (bimData.getAnnuity_option_based_on().contains("F - Immediate Annuity")||bimData.getAnnuity_option_based_on().contains("J - Joint Life")) {
                    riskCoverNormal =sumAssured;
                }
            } else if (bimData.getAnnuity_option().contains("Deferred")) {
                if (monthlyAnnuityRate == 0) {
                    monthlyAnnuityRate = getMonthlyAnnuityRate(String.valueOf(age), "MLY");
                }
                if (i <= deferredTerm) {
                    // lastRiskCoverValue keeps this value so the first year after deferment can
                    // start from it.
                    riskCoverNormal = ((double) sumAssured + ((sumAssured / 1000) * monthlyAnnuityRate * (double) i));
                    lastRiskCoverValue = riskCoverNormal;
                } else {
                    // Calls getAmountRecieved, which also overwrites Pension and purchasePrice.
                    // Cover is floored at 110% of purchasePrice, and when the floor applies the
                    // carried value is not lowered.
                    riskCoverNormal = lastRiskCoverValue - getAmountRecieved(i);
                    if ((purchasePrice * 1.1) < riskCoverNormal) {
                        lastRiskCoverValue = riskCoverNormal;
                    } else {
                        riskCoverNormal = purchasePrice * 1.1;
                    }
                }
            }
        }
        return (int) riskCoverNormal;
    }

    /**
     * Each earlier plan whose term + 1 equals policy year i adds the current sumAssured to
     * pension_risk. With terms 10 and 15 and sums 200000 and 300000, cover is 200000 from year 11
     * and 500000 from year 16. Only options "5" and "9" report it.
     */
    private int getRiskCoverNormalPension(int i) {
        double riskcover = 0.0;

        for (int j=0;j<bimDataList.size();j++) {
            if(i == bimDataList.get(j).getTerm()+1){
                pension_risk = pension_risk+sumAssured;
            }
        }

        if (annutityIndex.equals("5") || annutityIndex.equals("9")) {
            if (i <= 100 - age) {
                riskcover = pension_risk;
            } else {
                riskcover = 0.0;
            }
        } else {
            riskcover = 0.0;
        }

        return (int) riskcover;
    }

    /**
     * i is the 0-based year index. While flag is 0, get(flag - 1) throws, the empty catch swallows
     * it and the loop moves to the next plan, so 0 comes back until some plan vests. After that
     * the first plan returns from inside the loop.
     */
    private int getPensionAmountRecieved(int i) {

        double pension_amnt = 0;
        for(int j=0;j<bimDataList.size();j++){
            int year = bimDataList.get(j).getTerm();
            int pensionFirstYear = bimDataList.get(j).getAge() + bimDataList.get(j).getTerm()+1;
            // On a plan's vesting year its purchase price, taken from sumAssured, is priced at its
            // attained age (plan age + term), and both first-period and full-year pensions join
            // the running totals.
            if( i== year){
                purchasePrice = CustomMath.round(sumAssured,0);
                String insAge = String.valueOf(bimDataList.get(j).getAge() + year);
                String mode = annutityMode;
                Pension = calculatePensionFirst(purchasePrice, insAge,mode);
                Pension_amnt_first =Pension_amnt_first +Pension;

                Pension = calculatePensionNext(purchasePrice, insAge,mode);
                Pension_amnt = Pension_amnt + Pension;
                flag = flag+1;
            }
            try {
                if( i== year){
                    return (int) Pension_amnt_first;
                }else if (i<bimDataList.get(flag-1).getTerm()+1){
                    return (int)pension_amnt;
                }else{
                    // Age at the first pension, capped at 85 when the entry age is above 85
                    int pension_year_first = pensionFirstYear;
                    if(age > 85){
                        pension_year_first = 85;
                    }
                    // Pension applies when the first pension age is between 30 and 85
                    if(pension_year_first >=30 && pension_year_first <= 85){
                        // In the final year (age 100), option "5" returns the purchase price,
                        // option "0" returns the pension plus sumAssured, and other non-increasing
                        // options return 0.
                        if( i ==  100-age && !annutityIndex.equals("6")){
                            if(annutityIndex.equals("5")){
                                pension_amnt = purchasePrice;
                            }else if(annutityIndex.equals("0")){
                                pension_amnt = (Pension_amnt + (CustomMath.round(sumAssured,0) ));
                            }else{
                                pension_amnt = 0;
                            }
                        }else{
                            // Increasing option: the first call stores the accumulated yearly
                            // pension as the base, and each later call adds 3%, so 10000 becomes
                            // 10300 and then 10609.
                            if(annutityIndex.equals("6")){
                                if (p == 0) {
                                    pension_amnt = Pension_amnt;
                                    pensionWithIncrement = pension_amnt;
                                    p = p + 1;
                                } else {
                                    pensionWithIncrement = pensionWithIncrement + (3 * pensionWithIncrement / 100);
                                    pension_amnt = pensionWithIncrement;
                                }
                            }else{
                                pension_amnt = Pension_amnt;
                            }
                        }

                    }else{
                        // First pension ages outside 30 to 85 pay the purchase price instead of
                        // pension.
                        pension_amnt = purchasePrice;
                    }
                }
            }catch (Exception e){
            }
        }
        return (int) pension_amnt;
    }

    /**
     * Premium is paid only in policy year 1 as a single basic premium; every later year gives 0.
     */
    private int getNormalAnnualPremium(int i) {
        int annualPremium = 0;
        if (i == 1) {
            annualPremium = bimData.getBasicPremium();
        }
        return annualPremium;
    }

    /**
     * The result depends only on the policy year j; the calendar year i does not affect it.
     */
    private int getPremium(int i, int j) {
        int premium = 0;
        if (j == 1) {
            premium = bimData.getBasicPremium();
        }
        return premium;
    }

    /**
     * Lists the premium years from fpYear to fpYear + ppt; after advPreYr the year jumps ahead by
     * advPreCount - 1 before it is added. Starting at F with ppt 5, advPreYr F+1 and advPreCount 3
     * gives F, F+1, F+4, F+7.
     */
    private ArrayList<Integer> getPremiumYears(int advPreYr, int advPreCount, int ppt, int fpYear) {
        ArrayList<Integer> yearList = new ArrayList<Integer>();
        int tPPT = fpYear + ppt;
        int tYear = fpYear;
        while (tYear <= tPPT) {
            if (tYear < advPreYr) {
                yearList.add(tYear);
            } else if (tYear == advPreYr) {
                yearList.add(tYear);
            } else {
                tYear = (tYear + advPreCount) - 1;
                yearList.add(tYear);
            }
            tYear = tYear + 1;
        }
        return yearList;
    }

    /**
     * i is a 0-based year index. Yearly mode pays nothing in year 0. The pension is computed only
     * at i == 0 (first period) and i == 1 (full year); later years reuse the Pension field, so
     * calls must arrive in year order.
     */
    private int getAmountRecieved(int i) {
        String mode;
        int p = 0;
        double payout;
        mode = bimData.getAnnuity_mode();

        if (i < 1 && mode.equalsIgnoreCase("Yearly")) {
            p = 0;
            return p;
        } else {
            String ins_age = String.valueOf(age);
            payout = sumAssured;
            payout = CustomMath.round(payout, 0);
            purchasePrice = payout;
            if (i == 0) {
                Pension = calculatePensionFirst(payout, ins_age, mode);
            } else if (i == 1) {
                Pension = calculatePensionNext(payout, ins_age, mode);
            }
            // Option G raises Pension by 3% on every call; 10000 becomes 10300 and then 10609
            // across successive years.
            if (bimData.getAnnuity_option_based_on().contains("G - Immediate Annuity")) {
                Pension = Pension + (3 * Pension / 100);
            } else if (bimData.getAnnuity_option_based_on().contains("F - Immediate Annuity")||bimData.getAnnuity_option_based_on().contains("J - Joint Life")) {
                if (i == 100 - age) {
                    return (int) payout;
                } else {
                    return (int) Pension;
                }
            } else if(bimData.getAnnuity_option().contains("Deferred")){
                // During deferment nothing is paid, except that non-yearly modes pay the
                // first-period pension in the last deferment year. After deferment the Pension
                // field is paid, and the final year pays 110% of the purchase price.
                if(i <= deferredTerm){
                    if(i == deferredTerm && !mode.equals("Yearly")){
                        return calculatePensionFirst(purchasePrice, ins_age, mode);
                    }else{
                        return 0;
                    }
                }else{
                    if(i == 100 - age){
                        return (int) (purchasePrice * 1.1);
                    }else{
                        return (int) Pension;
                    }
                }
            }
            p = (int) Pension;
        }
        return p;
    }

    /**
     * Same base pension as getAmountRecieved without the option adjustments. It keeps its own
     * PensionAnnuity so the Pension field is untouched, but it still sets purchasePrice.
     */
    private int getAnnuityRecieved(int i) {
        String mode;
        int p = 0;
        double payout;
        mode = bimData.getAnnuity_mode();

        if (i < 1 && mode.equalsIgnoreCase("Yearly")) {
            p = 0;
            return p;
        } else {
            String ins_age = String.valueOf(age);
            payout = sumAssured;
            payout = CustomMath.round(payout, 0);
            purchasePrice = payout;
            if (i == 0) {
                PensionAnnuity = calculatePensionFirst(payout, ins_age, mode);
            } else if (i == 1) {
                PensionAnnuity = calculatePensionNext(payout, ins_age, mode);
            }
            p = (int) PensionAnnuity;
        }

        return p;
    }

    /**
     * The yearly rate is always fetched. For non-yearly modes on the deferred base "D", the mode's
     * table value is a percentage of the yearly rate: yearly 60 with mode value 98 gives 58.8.
     * Otherwise the mode's own rate is used.
     */
    public double getPenRates_850(String ins_age, String option, String base, String term, String jointLifeAge, String mode) {
        double tempFactor = 0.0;
        double acutalFactor = 0.0;
        try {
            tempFactor = getPensionRates(ins_age, option, base, term, jointLifeAge, "YLY");
            if (mode.equalsIgnoreCase("YLY")) {
                acutalFactor = tempFactor;
            } else {
                acutalFactor = getPensionRates(ins_age, option, base, term, jointLifeAge, mode);
            }
            if (!mode.equalsIgnoreCase("YLY") && base.equalsIgnoreCase("D")) {
                tempFactor = tempFactor * acutalFactor / 100;
            } else {
                tempFactor = acutalFactor;
            }
        } catch (Exception e) {
        }
        return tempFactor;
    }

    /**
     * A single lookup; on failure the stack trace is printed and 0 is returned, which later gives
     * a zero pension.
     */
    public double getPensionRates(String ins_age, String option, String base, String term, String jointLifeAge, String mode) {
        DBAdapter db = null;
        double k = 0.0;
        try {
            db = DBAdapter.getAdapter(context, dbPath);
            k = db.getPensionFactor850(ins_age, option, base, term, jointLifeAge, mode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return k;
    }

    /**
     * Maps the mode name to a rate code, with unknown modes giving an empty code. Immediate
     * options take their letter from the prefix and pass a joint-life age only for the joint
     * options. Deferred options use A for single life and B otherwise. The first period pays 1
     * half-yearly, 3 quarterly or 11 monthly instalments.
     */
    private int calculatePensionFirst(double payout, String ins_age, String mode) {
        int resPension = 0;
        String rateMode;
        if (mode.equals("Yearly")) {
            rateMode = "YLY";
        } else if (mode.equals("Half-Yearly")) {
            rateMode = "HLY";
        } else if (mode.equals("Quarterly")) {
            rateMode = "QLY";
        } else if (mode.equals("Monthly")) {
            rateMode = "MLY";
        } else {
            rateMode = "";
        }
        if (bimData.getAnnuity_option().contains("Immediate")) {
            if(!bimData.getAnnuity_option_based_on().contains("H - Joint Life")
                    && !bimData.getAnnuity_option_based_on().contains("I - Joint Life") && !bimData.getAnnuity_option_based_on().contains("J - Joint Life")){
                PensionRate = getPenRates_850(ins_age, getOptionValue(bimData.getAnnuity_option_based_on()), "I","","",rateMode);
            }else{
                PensionRate = getPenRates_850(ins_age, getOptionValue(bimData.getAnnuity_option_based_on()), "I","", String.valueOf(bimData.getJointLifeAge()),rateMode);
            }
        } else if (bimData.getAnnuity_option().contains("Deferred")) {
            if (bimData.getAnnuity_option_based_on().contains("Single Life")) {
                PensionRate = getPenRates_850(ins_age, "A","D",String.valueOf(bimData.getDeferredTerm()),"0",rateMode);
            } else {
                PensionRate = getPenRates_850(ins_age,"B","D",String.valueOf(bimData.getDeferredTerm()),String.valueOf(bimData.getJointLifeAge()),rateMode);
            }
        }

        // No first-year payout for the yearly mode
        if (mode.equals("Half-Yearly")) {
            resPension = (int) hpension(payout, PensionRate, 1);
        } else if (mode.equals("Quarterly")) {
            resPension = (int) qpension(payout, PensionRate, 1);
        } else if (mode.equals("Monthly")) {
            resPension = (int) mpension(payout, PensionRate, 1);
        }

        return resPension;
    }

    /**
     * Uses the same rate selection as calculatePensionFirst, but returns a full year: the yearly
     * amount, or 2, 4 or 12 instalments.
     */
    private int calculatePensionNext(double payout, String ins_age, String mode) {
        int resPension = 0;
        String rateMode;
        if (mode.equals("Yearly")) {
            rateMode = "YLY";
        } else if (mode.equals("Half-Yearly")) {
            rateMode = "HLY";
        } else if (mode.equals("Quarterly")) {
            rateMode = "QLY";
        } else if (mode.equals("Monthly")) {
            rateMode = "MLY";
        } else {
            rateMode = "";
        }
        if (bimData.getAnnuity_option().contains("Immediate")) {
            if(!bimData.getAnnuity_option_based_on().contains("H - Joint Life")
                    && !bimData.getAnnuity_option_based_on().contains("I - Joint Life") && !bimData.getAnnuity_option_based_on().contains("J - Joint Life")){
                PensionRate = getPenRates_850(ins_age, getOptionValue(bimData.getAnnuity_option_based_on()), "I","","",rateMode);
            }else{
                PensionRate = getPenRates_850(ins_age, getOptionValue(bimData.getAnnuity_option_based_on()), "I","", String.valueOf(bimData.getJointLifeAge()),rateMode);
            }
        } else if (bimData.getAnnuity_option().contains("Deferred")) {
            if (bimData.getAnnuity_option_based_on().contains("Single Life")) {
                PensionRate = getPenRates_850(ins_age, "A","D",String.valueOf(bimData.getDeferredTerm()),"0",rateMode);
            } else {
                PensionRate = getPenRates_850(ins_age,"B","D",String.valueOf(bimData.getDeferredTerm()),String.valueOf(bimData.getJointLifeAge()),rateMode);
            }
        }

        if (mode.equals("Yearly")) {
            resPension = (int) ypension(payout, PensionRate);
        } else if (mode.equals("Half-Yearly")) {
            resPension = (int) hpension(payout, PensionRate, 2);
        } else if (mode.equals("Quarterly")) {
            resPension = (int) qpension(payout, PensionRate, 2);
        } else if (mode.equals("Monthly")) {
            resPension = (int) mpension(payout, PensionRate, 2);
        }

        return resPension;
    }

    /**
     * Gives a rate only for deferred options and 0 otherwise; getRiskCoverNormal adds it per
     * thousand of sumAssured per deferment year.
     */
    private double getMonthlyAnnuityRate(String ins_age, String mode) {
        double resPension = 0.0;
        if(bimData.getAnnuity_option().contains("Deferred")){
            if (bimData.getAnnuity_option_based_on().contains("Single Life")) {
                resPension = getPenRates_850(ins_age, "A","D",String.valueOf(bimData.getDeferredTerm()),"0",mode);
            } else {
                resPension = getPenRates_850(ins_age,"B","D",String.valueOf(bimData.getDeferredTerm()),String.valueOf(bimData.getJointLifeAge()),mode);
            }
        }
        return resPension;
    }

    /**
     * Base pension is rate per thousand, plus an allowance per thousand that grows with
     * purchase-price band; amounts below 500000 get none. With 1000000 at rate 60, the result is
     * 60000 + 2100 = 62100.
     */
    public double ypension(double pm, double rate) {
        double tp = 0;
        try {
            if (pm >= 500000 && pm <= 999999) {
                tp = ((Math.round(rate * pm / 1000)) + (Math.round((pm / 1000) * 1.5)));
            } else if (pm >= 1000000 && pm <= 2499999) {
                tp = ((Math.round(rate * pm / 1000)) + (Math.round((pm / 1000) * 2.1)));
            } else if (pm >= 2500000 && pm <= 4999999) {
                tp = ((Math.round(rate * pm / 1000)) + (Math.round((pm / 1000) * 2.45)));
            } else if (pm >= 5000000 && pm <= 9999999) {
                tp = ((Math.round(rate * pm / 1000)) + (Math.round((pm / 1000) * 2.6)));
            } else if (pm >= 10000000) {
                tp = ((Math.round(rate * pm / 1000)) + (Math.round((pm / 1000) * 2.7)));
            } else {
                tp = (Math.round((pm) * rate / 1000));
            }
        } catch (Exception e) {
        }
        return tp;
    }

    /**
     * One instalment is half the yearly base plus a halved band allowance; cnt 1 returns one
     * instalment and any other value doubles it. With 1000000 at rate 30, that is 15000 + 1000 =
     * 16000 per instalment, or 32000.
     */
    public double hpension(double pm, double rate, int cnt) {
        double tpension = 0;
        double bpension = 0;
        try {
            bpension = Math.round(((pm * rate) / 1000) / 2);
            if (pm >= 500000 && pm <= 999999) {
                tpension = bpension + (Math.round((pm / 1000) / 2 * 1.4));
            } else if (pm >= 1000000 && pm <= 2499999) {
                tpension = bpension + (Math.round((pm / 1000) / 2 * 2.0));
            } else if (pm >= 2500000 && pm <= 4999999) {
                tpension = bpension + (Math.round((pm / 1000) / 2 * 2.35));
            } else if (pm >= 5000000 && pm <= 9999999) {
                tpension = bpension + (Math.round((pm / 1000) / 2 * 2.5));
            } else if (pm >= 10000000) {
                tpension = bpension + (Math.round((pm / 1000) / 2 * 2.6));
            } else {
                tpension = bpension;
            }
        } catch (Exception e) {
            e.getMessage();
        }
        if (cnt != 1) {
            tpension = tpension * 2;
        }

        return tpension;
    }

    /**
     * One instalment is a quarter of the yearly base plus a quartered band allowance; cnt 1
     * returns three instalments and any other value returns four.
     */
    public double qpension(double pm, double rate, int cnt) {
        double tpension = 0;
        double bpension = 0;
        try {
            bpension = Math.round(((pm * rate) / 1000) / 4);
            if (pm >= 500000 && pm <= 999999) {
                tpension = bpension + (Math.round((pm / 1000) / 4 * 1.35));
            } else if (pm >= 1000000 && pm <= 2499999) {
                tpension = bpension + (Math.round((pm / 1000) / 4 * 1.95));
            } else if (pm >= 2500000 && pm <= 4999999) {
                tpension = bpension + (Math.round((pm / 1000) / 4 * 2.30));
            } else if (pm >= 5000000 && pm <= 9999999) {
                tpension = bpension + (Math.round((pm / 1000) / 4 * 2.45));
            } else if (pm >= 10000000) {
                tpension = bpension + (Math.round((pm / 1000) / 4 * 2.55));
            } else {
                tpension = bpension;
            }
        } catch (Exception e) {
            e.getMessage();
        }
        if (cnt == 1) {
            tpension = 3 * tpension;
        } else {
            tpension = 4 * tpension;
        }
        return tpension;
    }

    /**
     * One instalment is a twelfth of the yearly base plus a twelfth of the band allowance; cnt 1
     * returns eleven instalments and any other value returns twelve.
     */
    public double mpension(double pm, double rate, int cnt) {
        double tpension = 0;
        double bpension = 0;
        try {
            bpension = Math.round(((pm * rate) / 1000) / 12);
            if (pm >= 500000 && pm <= 999999) {
                tpension = bpension + (Math.round((pm / 1000) / 12 * 1.30));
            } else if (pm >= 1000000 && pm <= 2499999) {
                tpension = bpension + (Math.round((pm / 1000) / 12 * 1.90));
            } else if (pm >= 2500000 && pm <= 4999999) {
                tpension = bpension + (Math.round((pm / 1000) / 12 * 2.35));
            } else if (pm >= 5000000 && pm <= 9999999) {
                tpension = bpension + (Math.round((pm / 1000) / 12 * 2.25));
            } else if (pm >= 10000000) {
                tpension = bpension + (Math.round((pm / 1000) / 12 * 2.40));
            } else {
                tpension = bpension;
            }
        } catch (Exception e) {
            e.getMessage();
        }
        if (cnt == 1) {
            tpension = 11 * tpension;
        } else {
            tpension = 12 * tpension;
        }
        return tpension;
    }

    /**
     * Accepts a full description, a letter prefix or a short label; short labels use equals, so
     * "15 Year" maps to D rather than B. Any text that matches nothing returns "A".
     */
    public String getOptionValue(String annutityOption) {
        if(annutityOption.contains("A - Immediate Annuity for life.")
                || annutityOption.contains("A -")
                || annutityOption.equals("Life Time")){
            return "A";
        }else if(annutityOption.contains("B - Immediate Annuity with guaranteed period of 5 years and life thereafter.")
                || annutityOption.contains("B -")
                || annutityOption.equals("5 Year")){
            return "B";
        }else if(annutityOption.contains("C - Immediate Annuity with guaranteed period of 10 years and life thereafter.")
                || annutityOption.contains("C -")
                || annutityOption.equals("10 Year")){
            return "C";
        }else if(annutityOption.contains("D - Immediate Annuity with guaranteed period of 15 years and life thereafter.")
                || annutityOption.contains("D -")
                || annutityOption.equals("15 Year")){
            return "D";
        }else if(annutityOption.contains("E - Immediate Annuity with guaranteed period of 20 years and life thereafter.")
                || annutityOption.contains("E -")
                || annutityOption.equals("20 Year")){
            return "E";
        }else if(annutityOption.contains("F - Immediate Annuity for life with return of Purchase Price.")
                || annutityOption.contains("F -")
                || annutityOption.equals("Returns of Purchase Price")){
            return "F";
        }else if(annutityOption.contains("G - Immediate Annuity")
                || annutityOption.contains("G -")
                || annutityOption.equals("Increasing at 3%")){
            return "G";
        }else if(annutityOption.contains("H - Joint Life Immediate Annuity")
                || annutityOption.contains("H -")
                || annutityOption.equals("Joint Life 50%")){
            return "H";
        }else if(annutityOption.contains("I - Joint Life Immediate")
                || annutityOption.contains("I -")
                || annutityOption.equals("Joint Life 100%")){
            return "I";
        }else if(annutityOption.contains("J - Joint Life Immediate")
                || annutityOption.contains("J -")
                || annutityOption.equals("Joint Life with Purchase Price")){
            return "J";
        }else {
            return "A";
        }
    }

    /**
     * Splits the current row's payout minus premium. A payout of 5000 against a premium of 100000
     * records 95000 as own premium and 0 net. A zero payout records the whole premium as own.
     */
    private void getNetAmountRecieved() {
        if (previewModel.getAmountRecieved() > 0) {
            int netAmount = previewModel.getAmountRecieved() - previewModel.getPremium();
            if (netAmount > 0) {
                previewModel.setPremiumOwn(0);
                previewModel.setNetAmountRecieved(netAmount);
            } else {
                previewModel.setPremiumOwn(Math.abs(netAmount));
                previewModel.setNetAmountRecieved(0);
            }
        } else {
            previewModel.setPremiumOwn(previewModel.getPremium());
            previewModel.setNetAmountRecieved(0);
        }
    }

    /**
     * Also stores the surrender value in the field for the caller. Immediate options have one only
     * for F and J, deferred options always do, and years past age 100 give 0. Other options leave
     * the previous value. Year 1 gives no loan; later years lend 80% of the surrender value.
     */
    private int getLoanValue(int i) {

        if (i <= 100 - age) {
            if (bimData.getAnnuity_option().contains("Immediate")) {
                if (bimData.getAnnuity_option_based_on().contains("F - Immediate Annuity")||bimData.getAnnuity_option_based_on().contains("J - Joint Life")) {
                    surrenderValue = getSurrenderValue(i);
                } else {
                    surrenderValue = 0.0;
                }
            } else if (bimData.getAnnuity_option().contains("Deferred")) {
                surrenderValue = getSurrenderValue(i);
            }
        } else {
            surrenderValue = 0.0;
        }
        if (i == 1) {
            return 0;
        } else {
            int loan = (int) CustomMath.round((surrenderValue / 100) * 80, 0);
            if (bimData.getAnnuity_option().contains("Deferred")) {
                // The deferred loan is capped so that 9.5% of it does not exceed half the yearly
                // pension. A yearly pension of 9000 caps the loan at round(4500 × 100 / 9.5) =
                // 47368; the halving is integer division.
                if (preLoanAmount == 0) {
                    preLoanAmount = calculatePensionNext(sumAssured, String.valueOf(age), "Yearly");
                }
                if (((double) loan * 0.095) > (double) (preLoanAmount / 2)) {
                    loan = (int) (Math.round((double) (preLoanAmount / 2) * 100 / 9.5));
                }
            }
            return loan;
        }
    }

    /**
     * Returns 0 before encashmentYear. getAnnuityRecieved runs first because it sets
     * purchasePrice, which the formulas read.
     */
    private double getSurrenderValue(int i) {
        double surrenderValue = 0.0;
        DBAdapter db = DBAdapter.getAdapter(context, dbPath);
        double f1;
        double f2;
        double f3;
        int annuityRecieved = 0;
        if (i >= encashmentYear) {
            annuityRecieved = getAnnuityRecieved(i);
            if (!bimData.getAnnuity_option().contains("Immediate")) {
                // During deferment, F1 and F2 are keyed to the vesting age and F3 to the remaining
                // deferment years, so year 1 of a 10-year deferment uses 10.
                if (i <= deferredTerm) {
                    f1 = db.getSurrenderFactor_850(age + deferredTerm, "SurrenderFactor_850", "F1");
                    f2 = db.getSurrenderFactor_850(age + deferredTerm, "SurrenderFactor_850", "F2");
                    f3 = db.getSurrenderFactor_850_F3(deferredTerm - i + 1, "SurrenderFactor_850", "F3");
                    surrenderValue = ((f1 * annuityRecieved) + (f2 * 1.1 * purchasePrice)) * f3 / 100;
                    return surrenderValue;
                } else {
                    // After deferment, and for immediate options, factors are keyed to the
                    // attained age at the start of year i, capped at 118, and the year's annuity
                    // is deducted. F1 5, F2 0.9, annuity 6000 and a purchase price of 100000 give
                    // 30000 + 99000 - 6000 = 123000.
                    f1 = db.getSurrenderFactor_850(Math.min(age + i - 1, 118), "SurrenderFactor_850", "F1");
                    f2 = db.getSurrenderFactor_850(Math.min(age + i - 1, 118), "SurrenderFactor_850", "F2");
                    surrenderValue = ((f1 * annuityRecieved) + (f2 * 1.1 * purchasePrice) - annuityRecieved);
                    return surrenderValue;
                }
            } else {
                f1 = db.getSurrenderFactor_850(Math.min(age + i - 1, 118), "SurrenderFactor_850", "F1");
                f2 = db.getSurrenderFactor_850(Math.min(age + i - 1, 118), "SurrenderFactor_850", "F2");
                surrenderValue = ((f1 * annuityRecieved) + (f2 * 1.1 * purchasePrice) - annuityRecieved);
                return surrenderValue;

            }
        } else {
            return surrenderValue;
        }
    }

    /**
     * Stops every calculate loop at the start of its next year; the year in progress finishes, and
     * the flag stays set for the life of the instance.
     */
    @Override
    public void stopCalculating() {
        this.isStopped = true;
    }

    /**
     * Returns 0 whatever the arguments, so accidental cover adds nothing to any row.
     */
    private int getRiskCoverAccidential(int riskCoverNormal, int i) {
        return 0;
    }
}
