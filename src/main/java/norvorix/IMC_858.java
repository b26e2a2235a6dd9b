/*
 * Builds a year-by-year annuity projection and writes it into a shared map of PreviewModel rows
 * keyed by calendar year. When a row for a year already exists, values are added to it; otherwise
 * a new row is created. calculatePlan and calculateSpecificPlan project this plan on its own sum
 * assured, and calculatePlan also reports progress to MainActivity. calculateBlissPlan treats the
 * amount already received in each row as a purchase price from earlier plans in an IMC_Model list,
 * and turns it into pension income. Rates come from DBAdapter tables and are scaled per instalment
 * mode. Many instance fields carry state between helper calls, so the order of calls inside each
 * loop matters.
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
 * An instance never resets its accumulating fields (Pension_amnt, Pension_amnt_first, flag, p,
 * pension_risk, lastRiskCoverValue, preLoanAmount, monthlyAnnuityRate). Reusing the same instance
 * for a second calculation therefore starts from the values left by the first one.
 */
public class IMC_858 implements IMC {

    private List<String> columnNames;
    private ArrayList<BIMData> bimDataList;
    /**
     * Copied from bimData at the start of each calculate method. Helpers read these fields, not
     * bimData directly.
     */
    private int age, plan, term, bonus, ppt, sumAssured, fab, rcaPPT, jointLifeAge;
    private Context context;
    private BIMData bimData;
    /**
     * incrementTerm is the share of the term progress bar added per policy year. progress is
     * written on the worker loop and read by the posted UI runnable. mainProgress is computed
     * inside that runnable.
     */
    private double incrementTerm, progress, mainProgress;
    /**
     * Set by stopCalculating. Each loop checks it only at the top of an iteration, so the row
     * being filled is always finished before the loop exits.
     */
    private boolean isStopped;
    private PreviewModel previewModel;
    /**
     * Keyed by calendar year (fpYear + index). The map is supplied by the caller and may already
     * hold rows from other calculators, whose values this class adds to or reads as purchase
     * prices.
     */
    private Map<Integer, PreviewModel> linkedMap;
    /**
     * Shared between helpers. purchasePrice is rewritten by getAmountRecieved, getAnnuityRecieved
     * and getPensionAmountRecieved, and is then read by getRiskCoverNormal and getSurrenderValue
     * within the same loop iteration.
     */
    double purchasePrice = 0, PensionRate = 0, Pension = 0, PensionAnnuity = 0;
    /**
     * Counts increasing-annuity years already paid in getPensionAmountRecieved. When it is 0, the
     * base pension is captured; after that, each call grows the pension by 3%.
     */
    int p = 0;
    /**
     * Pension_amnt and Pension_amnt_first are running totals summed over every purchase reached in
     * calculateBlissPlan. pensionWithIncrement holds the last increased pension.
     */
    double Pension_amnt = 0, Pension_amnt_first = 0, pensionWithIncrement = 0, commutationAmmount = 0, commutationRate = 0;
    /**
     * Set to "0" through "9" in calculateBlissPlan from the chosen annuity option; other methods
     * test it for specific options.
     */
    String annutityIndex = "";
    /**
     * A value of 0 means not fetched yet; getRiskCoverNormal loads it once on first use in the
     * deferred case.
     */
    double monthlyAnnuityRate = 0;
    private String annutityOption = "", annutityMode = "", annutityOptionBasedOn = "";
    /**
     * encashmentYear is the first policy year in which getSurrenderValue gives a non-zero result.
     * It stays 0 unless calculateBlissPlan sets it to 2.
     */
    private int fpYear, riskCoverNormal, deferredTerm, encashmentYear = 0, purchase_prc = 0;
    /**
     * Filled only when advance premium continuation applies in calculatePlan.
     */
    private ArrayList<Integer> yearList;
    private String dbPath;
    private DBAdapter adapter;
    private float tax;
    /**
     * advModeFactor and advTFactor default to 1 and are replaced from the database only for
     * advance premiums. surrenderValue is written by getLoanValue and read right after it by the
     * caller. lastRiskCoverValue carries the deferred risk cover from one year into the next.
     */
    private double advModeFactor = 1, pension_risk = 0, pension_riskcover_sum = 0, advTFactor = 1, surrenderValue, lastRiskCoverValue = 0;
    /**
     * flag counts purchase years reached in getPensionAmountRecieved and is used as an index into
     * bimDataList. preLoanAmount caches the yearly pension for the loan cap, where 0 means not
     * computed yet.
     */
    private int modeFactor = 1, flag = 0, preLoanAmount = 0;


    /**
     * Only stores its arguments. All database access and map writes happen later, in the calculate
     * methods.
     */
    public IMC_858(Context context, String dbPath, BIMData bimData, Map<Integer, PreviewModel> linkedMap) {
        this.context = context;
        this.dbPath = dbPath;
        this.bimData = bimData;
        this.linkedMap = linkedMap;
    }


    /**
     * Projects this plan from its own BIMData and reports progress. The term bar starts at 0,
     * jumps to 10 after setup, and then gains incrementTerm per row.
     */
    @Override
    public void calculatePlan() {
        age = bimData.getAge();
        plan = bimData.getPlan();
        bonus = bimData.getBonus();
        commutationRate = bimData.getCommutation_amnt();
        ppt = bimData.getPpt();
        // rcaPPT takes the same premium paying term as ppt.
        rcaPPT = bimData.getPpt();

        annutityMode = bimData.getAnnuity_mode();
        annutityOption = bimData.getAnnuity_option();
        annutityOptionBasedOn = bimData.getAnnuity_option_based_on();
        deferredTerm = bimData.getDeferredTerm();
        jointLifeAge = bimData.getJointLifeAge();
        modeFactor = bimData.getModeFactor();
        // fpYear is the calendar year of the policy date. Row i goes under key fpYear + i.
        fpYear = bimData.getYear(bimData.getDate());
        term = bimData.getTerm();

        MainActivity.setTermText(String.valueOf(plan), "0", "1" + "/" + term);
        fab = bimData.getFab();
        sumAssured = bimData.getSumAssured();

        // Advance premium factors are looked up only for non-single modes with an advance premium
        // year set. The term factor is always read for a count of 12.
        boolean singlePremium = this.bimData.getMode().equalsIgnoreCase("Single");
        if (this.bimData.getAdvPreYr() > 0 && !singlePremium) {
            adapter = DBAdapter.getAdapter(context, dbPath);
            advModeFactor = adapter.getAdvModeFactor(this.bimData.getMode(), String.valueOf(this.bimData.getAdvPreCount()));
            advTFactor = adapter.getAdvTFactor(this.bimData.getMode(), String.valueOf(12));
            if (this.bimData.isAdvPreContinuation()) {
                // The premium year list is built from the first policy year through fpYear + ppt.
                yearList = getPremiumYears(this.bimData.getAdvPreYr(), this.bimData.getAdvPreCount(), this.bimData.getPpt(), fpYear);
            }
        }

        MainActivity.setTermText(String.valueOf(plan), "10", "1" + "/" + term);

        // Spreads 90 points over the term on top of the initial 10. For example, with term 15 each
        // row adds 6, so row 1 shows 16 and row 15 shows 100.
        incrementTerm = 90d / (double) term;
        progress = 0;
        // One row per age from entry age to 100 inclusive. For example, age 60 gives 41 rows,
        // indices 0 to 40, and policyYear is index + 1.
        for (int i = 0; i <= 100 - age; i++) {

            if (isStopped) {
                break;
            }


            previewModel = new PreviewModel();
            // An existing row already holds other plans' figures, so every value of this plan is
            // added to the current one rather than replacing it.
            if (linkedMap.get(fpYear + i) != null) {

                previewModel = linkedMap.get(fpYear + i);
                int policyYear = i + 1;
                // Risk cover is computed first because getRiskCoverAccidential takes it as input.
                riskCoverNormal = getRiskCoverNormal(policyYear, plan);
                int premium = getPremium(fpYear + i, policyYear);
                int normalAnnualPremium = getNormalAnnualPremium(policyYear);
                previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + riskCoverNormal);
                previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + getRiskCoverAccidential(riskCoverNormal, policyYear));
                previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium() + normalAnnualPremium);
                previewModel.setPremium(previewModel.getPremium() + premium);
                // getAmountRecieved is passed the zero-based index, not policyYear. Index 0 yields
                // the first-year instalment and index 1 the full-year pension.
                previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved(i));
                // getLoanValue must run before the next line because it sets the surrenderValue
                // field that the next line adds.
                previewModel.setLoanValue(previewModel.getLoanValue() + getLoanValue(policyYear));
                previewModel.setSurrenderValue((int) CustomMath.round(previewModel.getSurrenderValue() + surrenderValue, 0));
                // Works on the previewModel field, so it needs previewModel to point at this
                // year's row first.
                getNetAmountRecieved();

            } else {

                // The row is put into the map before it is filled. Since the map holds this same
                // object, the setters below are seen through the map.
                previewModel = new PreviewModel();
                previewModel.setAge(age + i);
                previewModel.setYear(fpYear + i);
                linkedMap.put(fpYear + i, previewModel);
                int policyYear = i + 1;
                riskCoverNormal = getRiskCoverNormal(policyYear, plan);
                int premium = getPremium(fpYear + i, policyYear);
                int normalAnnualPremium = getNormalAnnualPremium(policyYear);

                previewModel.setRiskCoverNormal(riskCoverNormal);
                previewModel.setRiskCoverAccidential(getRiskCoverAccidential(previewModel.getRiskCoverNormal(), policyYear));
                previewModel.setNormalAnnualPremium(normalAnnualPremium);
                previewModel.setPremium(premium);
                previewModel.setAmountRecieved(getAmountRecieved(i));
                previewModel.setLoanValue(getLoanValue(policyYear));
                previewModel.setSurrenderValue((int) CustomMath.round(surrenderValue, 0));
                getNetAmountRecieved();

            }
            // Uses i + 1 so that the last term row reaches 10 + 90 = 100.
            progress = incrementTerm * (i + 1) + 10;

            // The runnable reads the progress field when it runs on the handler's thread, so it
            // may see a later value than the one set for this row.
            MainActivity.progressBarHandler.post(new Runnable() {
                @Override
                public void run() {

                    MainActivity.progressBarTerm.setProgress((int) progress);
                    // The overall bar is the plan status plus this plan's share scaled by term
                    // percent. For example, a status of 20, an incrementPlan of 10 and a progress
                    // of 50 give 25.
                    mainProgress = MainActivity.progressStatusPlan + ((IdeaMixCalculator.incrementPlan * progress) / 100);
                    MainActivity.progressBarPlan.setProgress((int) mainProgress);
                }
            });
            MainActivity.setTermText(String.valueOf(plan), String.valueOf((int) progress), (i + 1) + "/" + term);
            MainActivity.setPlanText(String.valueOf((int) mainProgress), IdeaMixCalculator.calculatedPlans + "/" + BIMData.getTotalPlans());
        }
    }

    /**
     * No-op for this calculator.
     */
    @Override
    public void calculateCrorpatiPlan() {

    }

    /**
     * Same projection as calculatePlan but without advance premium setup and without any progress
     * reporting.
     */
    @Override
    public void calculateSpecificPlan() {

        {
            age = bimData.getAge();
            plan = bimData.getPlan();
            bonus = bimData.getBonus();
            commutationRate = bimData.getCommutation_amnt();
            ppt = bimData.getPpt();
            rcaPPT = bimData.getPpt();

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

        }
        // Rows span entry age to 100, merging into existing map rows exactly as calculatePlan
        // does.
        for (int i = 0; i <= 100 - age; i++) {

            if (isStopped) {
                break;
            }


            previewModel = new PreviewModel();
            if (linkedMap.get(fpYear + i) != null) {

                previewModel = linkedMap.get(fpYear + i);
                int policyYear = i + 1;
                riskCoverNormal = getRiskCoverNormal(policyYear, plan);
                int premium = getPremium(fpYear + i, policyYear);
                int normalAnnualPremium = getNormalAnnualPremium(policyYear);
                previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + riskCoverNormal);
                previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + getRiskCoverAccidential(riskCoverNormal, policyYear));
                previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium() + normalAnnualPremium);
                previewModel.setPremium(previewModel.getPremium() + premium);
                previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved(i));
                previewModel.setLoanValue(previewModel.getLoanValue() + getLoanValue(policyYear));
                previewModel.setSurrenderValue((int) CustomMath.round(previewModel.getSurrenderValue() + surrenderValue, 0));
                getNetAmountRecieved();

            } else {

                previewModel = new PreviewModel();
                previewModel.setAge(age + i);
                previewModel.setYear(fpYear + i);
                linkedMap.put(fpYear + i, previewModel);
                int policyYear = i + 1;
                riskCoverNormal = getRiskCoverNormal(policyYear, plan);
                int premium = getPremium(fpYear + i, policyYear);
                int normalAnnualPremium = getNormalAnnualPremium(policyYear);

                previewModel.setRiskCoverNormal(riskCoverNormal);
                previewModel.setRiskCoverAccidential(getRiskCoverAccidential(previewModel.getRiskCoverNormal(), policyYear));
                previewModel.setNormalAnnualPremium(normalAnnualPremium);
                previewModel.setPremium(premium);
                previewModel.setAmountRecieved(getAmountRecieved(i));
                previewModel.setLoanValue(getLoanValue(policyYear));
                previewModel.setSurrenderValue((int) CustomMath.round(surrenderValue, 0));
                getNetAmountRecieved();

            }
        }
    }

    /**
     * Converts amounts already in the map, from the plans in IMC_Model's list, into an immediate
     * annuity under plan 858. It adds pension income, pension risk cover and loan value to each
     * row, and adds no premium.
     */
    @Override
    public void calculateBlissPlan() {
        age = bimData.getAge();
        plan = 858;
        // With 2, getSurrenderValue gives 0 in policy year 1 and starts from policy year 2.
        encashmentYear = 2; // running year for encashment

        // The option, plan list and mode all come from a new IMC_Model; bimData is then updated so
        // the shared helpers see them.
        IMC_Model imcModel = new IMC_Model();
        annutityOption = imcModel.getAnnuityOption();
        bimDataList = imcModel.getBimDataList();
        annutityMode = imcModel.getAnnuityMode();
        bimData.setAnnuity_mode(annutityMode);
        // Forcing "Immediate" makes every Deferred branch in the helpers inapplicable for this
        // run.
        bimData.setAnnuity_option("Immediate");

        // The tests are order-sensitive. "5 Year" uses startsWith because contains("5 Year") would
        // also match "15 Year". The "X -" prefixes written here are what getOptionValue matches on
        // to pick the rate letter.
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

        // Mode factor is fixed at 1 for this annuity.
        modeFactor = 1;
        fpYear = bimData.getYear(bimData.getDate());

        // Rows run from entry age to 100. Index i is compared to the first listed plan's term to
        // find its completion year.
        for (int i = 0; i <= 100 - age; i++) {

            if (isStopped) {
                break;
            }

            previewModel = new PreviewModel();
            if (linkedMap.get(fpYear + i) != null) {
                previewModel = linkedMap.get(fpYear + i);


                //Check to get Purchase Price as amount received of the year of completion of selected plan
                sumAssured = previewModel.getAmountRecieved();
                // sumAssured has just been set to the amount already received in this row. For
                // plan 915 it is recorded as purchase price only in its term year; for other plans
                // it is recorded every year.
                if ((i == bimDataList.get(0).getTerm())
                        && bimDataList.get(0).getPlan() == 915) {
                    previewModel.setPuchasePrice(sumAssured);
                } else if (bimDataList.get(0).getPlan() != 915) {
                    previewModel.setPuchasePrice(sumAssured);
                }

                int policyYear = i + 1;
                // Adds sumAssured into the cumulative pension_risk in each year just after a
                // listed plan's term.
                riskCoverNormal = getRiskCoverNormalPension(policyYear);

                // Chooses how pension combines with the existing amount. On the last row for
                // return of purchase price, and during plan 820 or 821 terms, pension is added.
                // Before age 30 the amount is left as it is. Otherwise pension replaces the
                // amount.
                if ((i == 100 - age) && annutityIndex.equals("5"))
                    previewModel.setAmountRecieved(previewModel.getAmountRecieved() +
                            getPensionAmountRecieved(i));
                else if (i < bimDataList.get(0).getTerm() && bimDataList.get(0).getPlan() == 820)
                    previewModel.setAmountRecieved(previewModel.getAmountRecieved() +
                            getPensionAmountRecieved(i));
                else if (i < bimDataList.get(0).getTerm() && bimDataList.get(0).getPlan() == 821)
                    previewModel.setAmountRecieved(previewModel.getAmountRecieved() +
                            getPensionAmountRecieved(i));
                else if (age + i < 30) {
                    // Under age 30 the earlier plans' amount stays untouched.
                    previewModel.setAmountRecieved(previewModel.getAmountRecieved());
                } else
                    previewModel.setAmountRecieved(getPensionAmountRecieved(i));

                previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + riskCoverNormal);
                previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + getRiskCoverAccidential(riskCoverNormal, policyYear));
                // Nothing is added to premium or normal premium, because this annuity is bought
                // from proceeds rather than paid for.
                previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium() + 0);
                previewModel.setPremium(previewModel.getPremium() + 0);
                previewModel.setLoanValue(previewModel.getLoanValue() + getLoanValue(policyYear));
                previewModel.setSurrenderValue((int) CustomMath.round(previewModel.getSurrenderValue() + surrenderValue, 0));
                getNetAmountRecieved();

            } else {

                // With no existing row, there is no earlier purchase amount; sumAssured keeps its
                // previous value.
                previewModel = new PreviewModel();
                previewModel.setAge(age + i);
                previewModel.setYear(fpYear + i);
                linkedMap.put(fpYear + i, previewModel);

                int policyYear = i + 1;
                riskCoverNormal = getRiskCoverNormalPension(policyYear);

                previewModel.setRiskCoverNormal(riskCoverNormal);
                previewModel.setRiskCoverAccidential(getRiskCoverAccidential(previewModel.getRiskCoverNormal(), policyYear));
                previewModel.setNormalAnnualPremium(0);
                previewModel.setPremium(0);
                previewModel.setAmountRecieved(getPensionAmountRecieved(i));
                previewModel.setLoanValue(getLoanValue(policyYear));
                previewModel.setSurrenderValue((int) CustomMath.round(surrenderValue, 0));
                getNetAmountRecieved();

            }
        }
    }

    /**
     * No-op for this calculator.
     */
    @Override
    public void calculateBlissPlan(String blissType) {

    }


    /**
     * Returns null rather than an empty list, so callers must handle null.
     */
    @Override
    public List<String> getColumnNames() {
        return null;
    }

    /**
     * Single premium: the basic premium counts only in policy year 1, and every later year gives
     * 0.
     */
    private int getNormalAnnualPremium(int policyYear) {
        int normalAnnualPremium = 0;
        if (policyYear == 1) {
            normalAnnualPremium = bimData.getBasicPremium();
        }
        return normalAnnualPremium;
    }

    /**
     * Lists premium years one by one up to the advance premium year, then jumps advPreCount years
     * each step. For example, year 2020, ppt 3, advPreYr 2021 and count 3 give 2020, 2021, 2024,
     * after which the loop passes 2023 and stops.
     */
    private ArrayList<Integer> getPremiumYears(int advPreYr, int advPreCount, int ppt, int year) {
        ArrayList<Integer> premiumYears = new ArrayList<>();
        for (int i = year; i <= year + ppt; i++) {
            if (i < advPreYr) {
                premiumYears.add(i);
            } else if (i == advPreYr) {
                premiumYears.add(i);
            } else {
                i = i + advPreCount - 1;
                premiumYears.add(i);
            }
        }
        return premiumYears;
    }

    /**
     * Gives 0 for years past age 100 and for immediate options other than return of purchase
     * price.
     */
    private int getRiskCoverNormal(int policyYear, int plan) {
        double riskCover = 0;
        if (policyYear <= 100 - age) {
            if (bimData.getAnnuity_option().contains("Immediate")) {
                if (bimData.getAnnuity_option_based_on().contains("F - Immediate Annuity")
                        || bimData.getAnnuity_option_based_on().contains("J - Joint Life")) {
                    riskCover = sumAssured;
                }
            } else if (bimData.getAnnuity_option().contains("Deferred")) {
                // Fetched once at entry age in monthly mode and reused for every deferred year.
                if (monthlyAnnuityRate == 0)
                    monthlyAnnuityRate = getMonthlyAnnuityRate(String.valueOf(age), "MLY");

                if (policyYear <= deferredTerm) {
                    // During deferment the cover grows by the rate per thousand each year. For
                    // example, 100000 at rate 5 in year 3 gives 100000 + 100 × 5 × 3 = 101500.
                    // sumAssured / 1000 is integer division, so 100500 also counts as 100.
                    riskCover = sumAssured + ((sumAssured / 1000) * monthlyAnnuityRate * policyYear);
                    lastRiskCoverValue = riskCover;
                } else {
                    // After deferment the cover falls by each year's payout but never below 105%
                    // of purchasePrice. The floor is not stored into lastRiskCoverValue.
                    riskCover = (lastRiskCoverValue - getAmountRecieved(policyYear));
                    if ((purchasePrice * 1.05) < riskCover) {
                        lastRiskCoverValue = riskCover;
                    } else {
                        riskCover = purchasePrice * 1.05;
                    }
                }

            }
        }
        return (int) riskCover;
    }

    /**
     * pension_risk is cumulative across calls. Each listed plan whose term + 1 equals policyYear
     * adds sumAssured once.
     */
    private int getRiskCoverNormalPension(int policyYear) {
        {
            for (int m = 0; m < bimDataList.size(); m++) {
                if (policyYear == bimDataList.get(m).getTerm() + 1) {
                    pension_risk = pension_risk + sumAssured;
                }
            }
        }

        // Only return-of-purchase-price options ("5" single, "9" joint) carry this cover, and only
        // up to age 100.
        if (annutityIndex.equals("5") || annutityIndex.equals("9")) {
            if (policyYear <= 100 - age)
                return (int) pension_risk;
            else return 0;
        } else return 0;
    }

    /**
     * Callers pass the zero-based row index. For each listed plan, the index equal to its term is
     * its purchase year, and the pension bought then is added to the running totals.
     */
    private int getPensionAmountRecieved(int policyYear) {

        double riskCover = 0;

        for (int m = 0; m < bimDataList.size(); m++) {

            BIMData bimData = bimDataList.get(m);

            int purchaseYear = bimData.getTerm();
            // purchaseAge is the plan's entry age plus term plus 1. It is checked against the
            // 30–85 band below.
            int purchaseAge = bimData.getAge() + bimData.getTerm() + 1;


            // The pension rate uses age at purchase (entry age + term). The first-year and
            // full-year amounts are both accumulated, and flag records that one more purchase has
            // happened.
            if (policyYear == purchaseYear) {
                purchasePrice = CustomMath.round(sumAssured, 0);
                Pension_amnt_first = Pension_amnt_first
                        + calculatePensionFirst(purchasePrice, String.valueOf(bimData.getAge() + purchaseYear), annutityMode);
                Pension = calculatePensionNext(purchasePrice, String.valueOf(bimData.getAge() + purchaseYear), annutityMode);
                Pension_amnt = Pension_amnt + Pension;
                flag = flag + 1;
            }

            // Before any purchase, flag is 0, so get(flag - 1) throws and the catch leaves
            // riskCover as it was for that plan.
            try {
                // Returns the first-year total at once, ending the loop over the remaining plans.
                if (policyYear == purchaseYear) {
                    return (int) Pension_amnt_first;
                } else if (policyYear < bimDataList.get(flag - 1).getTerm() + 1) {
                    return (int) riskCover;
                } else {
                    // Entry ages above 85 are treated as purchase age 85.
                    if (age > 85) purchaseAge = 85;

                    // Purchase ages outside 30 to 85 pay back the purchase price in place of a
                    // pension.
                    if (purchaseAge < 30 || purchaseAge > 85) {
                        riskCover = purchasePrice;
                    } else if (policyYear == 100 - age && !annutityIndex.equals("6")) {
                        if (annutityIndex.equals("5"))
                            riskCover = purchasePrice;
                        else if (annutityIndex.equals("0"))
                            riskCover = Pension_amnt + CustomMath.round(sumAssured, 0);
                        else
                            riskCover = 0;
                    } else {
                        if (annutityIndex.equals("6")) {
                            // Increasing option: the first call takes the total pension, and each
                            // later call adds 3%. For example, 10000 becomes 10300 and then 10609.
                            if (p == 0) {
                                pensionWithIncrement = Pension_amnt;
                                riskCover = pensionWithIncrement;
                                p = p + 1;
                            } else {
                                riskCover = pensionWithIncrement + (0.03 * pensionWithIncrement);
                                pensionWithIncrement = riskCover;
                            }
                        } else {
                            riskCover = Pension_amnt;
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
        // Returns the value from the last plan in the list, or 0 when the list is empty.
        return (int) riskCover;
    }

    /**
     * Accidental cover is always 0 for this plan; both arguments are ignored.
     */
    private int getRiskCoverAccidential(int rca, int policyYear) {
        return 0;
    }

    /**
     * Only policy year 1 carries a premium, equal to the basic premium.
     */
    private int getPremium(int year, int policyYear) {
        int premium = 0;
        if (policyYear == 1) {
            premium = bimData.getBasicPremium();
        }
        return premium;
    }

    /**
     * Callers pass the zero-based row index. Index 0 computes the first-year instalment and index
     * 1 the full-year pension. Later indices reuse the Pension field unchanged, except for the
     * adjustments below.
     */
    private int getAmountRecieved(int policyYear) {

        String annuityMode = bimData.getAnnuity_mode();

        // Yearly annuities pay nothing in row 0, since the first yearly payment falls in the next
        // row.
        if (policyYear < 1 && annuityMode.equalsIgnoreCase("Yearly")) {
            return 0;
        }

        int purchaseAge = age;

        // Also sets the shared purchasePrice that getRiskCoverNormal uses for its 105% floor.
        purchasePrice = CustomMath.round(sumAssured, 0);
        if (policyYear == 0) {
            Pension = calculatePensionFirst(purchasePrice, String.valueOf(purchaseAge), annuityMode);
        } else if (policyYear == 1) {
            Pension = calculatePensionNext(purchasePrice, String.valueOf(purchaseAge), annuityMode);
        }

        // Adds 3% to the Pension field itself, so the increase compounds across rows. For example,
        // 10000 becomes 10300 at index 1 and 10609 at index 2.
        if (bimData.getAnnuity_option_based_on().contains("G - Immediate Annuity")) {
            Pension = Pension + ((3 * Pension) / 100);
        } else if (bimData.getAnnuity_option_based_on().contains("F - Immediate Annuity")
                || bimData.getAnnuity_option_based_on().contains("J - Joint Life")) {
            // On the age-100 row, return of purchase price options pay back the whole price.
            if (policyYear == 100 - age) {
                return (int) purchasePrice;
            }
        } else if (bimData.getAnnuity_option().contains("Deferred")) {
            // During deferment nothing is paid, except that non-yearly modes pay the first-year
            // instalment on the last deferred index. The age-100 row returns 105% of
            // purchasePrice.
            if (policyYear <= deferredTerm) {
                if (policyYear == deferredTerm && !annuityMode.equals("Yearly")) {
                    return calculatePensionFirst(purchasePrice, String.valueOf(purchaseAge), annuityMode);
                }
                return 0;
            } else if (policyYear == 100 - age) {
                return (int) (purchasePrice * 1.05);
            }
        }
        return (int) Pension;
    }

    /**
     * Like getAmountRecieved but with no option adjustments, using its own PensionAnnuity field.
     * It feeds getSurrenderValue.
     */
    private int getAnnuityRecieved(int policyYear) {
        int riskCover = 0;

        String annuityMode = bimData.getAnnuity_mode();

        if (policyYear < 1 && annuityMode.equalsIgnoreCase("Yearly")) {
            return 0;
        }

        // Also resets the shared purchasePrice, which getSurrenderValue reads right after this
        // call.
        purchasePrice = CustomMath.round(sumAssured, 0);

        if (policyYear == 0) {
            PensionAnnuity = calculatePensionFirst(purchasePrice, String.valueOf(age), annuityMode);
        } else if (policyYear == 1) {
            PensionAnnuity = calculatePensionNext(purchasePrice, String.valueOf(age), annuityMode);
        }

        riskCover = (int) PensionAnnuity;
        return riskCover;
    }

    /**
     * Always reads the yearly rate first, then the rate for the requested mode when that mode is
     * not YLY. Any exception yields 0. The base argument is not passed on.
     */
    public double getPenRates_850(String age, String option, String base, String dTerm, String jointLifeAge, String type) {

        double rate;
        try {

            double yearlyRate = getPensionRates(age, option, base, dTerm, jointLifeAge, "YLY");
            if (!type.equalsIgnoreCase("YLY")) {
                rate = getPensionRates(age, option, base, dTerm, jointLifeAge, type);
            } else {
                rate = yearlyRate;
            }
        } catch (Exception ex) {
            rate = 0;
        }
        return rate;
    }

    /**
     * Failures are printed and give a rate of 0, which makes the pension computed from it 0.
     */
    public double getPensionRates(String age, String option, String base, String dTerm, String jointLifeAge, String mode) {
        double PensionRate = 0;
        try {
            DBAdapter adapter = DBAdapter.getAdapter(context, dbPath);
            PensionRate = adapter.getPensionFactor858(age, option, dTerm, jointLifeAge, mode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return PensionRate;
    }

    /**
     * Gives the first-year amount in a non-yearly mode (1 half-yearly, 3 quarterly or 11 monthly
     * instalments), or 0 for yearly. The display mode is first mapped to its rate-table code.
     */
    private int calculatePensionFirst(double amtRecieved, String purchaseAge, String annuityMode) {
        int riskCover = 0;
        String mode = "";

        if (annuityMode.equals("Yearly")) {
            mode = "YLY";
        } else if (annuityMode.equals("Half-Yearly")) {
            mode = "HLY";
        } else if (annuityMode.equals("Quarterly")) {
            mode = "QLY";
        } else if (annuityMode.equals("Monthly")) {
            mode = "MLY";
        }


        if (bimData.getAnnuity_option().contains("Immediate")) {
            if (bimData.getAnnuity_option_based_on().contains("H - Joint Life") ||
                    bimData.getAnnuity_option_based_on().contains("I - Joint Life") ||
                    bimData.getAnnuity_option_based_on().contains("J - Joint Life")) {
                PensionRate = getPenRates_850(purchaseAge, getOptionValue(bimData.getAnnuity_option_based_on()), "I",
                        "", String.valueOf(bimData.getJointLifeAge()), mode);
            } else {
                PensionRate = getPenRates_850(purchaseAge, getOptionValue(bimData.getAnnuity_option_based_on()), "I",
                        "", "", mode);
            }
        } else if (bimData.getAnnuity_option().contains("Deferred")) {
            // Deferred annuities use letter S or J by whether the option text mentions Single
            // Life, together with the deferred term.
            if (bimData.getAnnuity_option_based_on().contains("Single Life")) {
                PensionRate = getPenRates_850(purchaseAge, "S", "D", String.valueOf(bimData.getDeferredTerm()), "", mode);
            } else {
                PensionRate = getPenRates_850(purchaseAge, "J", "D", String.valueOf(bimData.getDeferredTerm()),
                        String.valueOf(bimData.getJointLifeAge()), mode);
            }
        }

        // Any other mode string leaves riskCover at 0.
        if (annuityMode.equals("Yearly")) {
            riskCover = 0;
        } else if (annuityMode.equals("Half-Yearly")) {
            riskCover = (int) hpension(amtRecieved, PensionRate, 1);
        } else if (annuityMode.equals("Quarterly")) {
            riskCover = (int) qpension(amtRecieved, PensionRate, 1);
        } else if (annuityMode.equals("Monthly")) {
            riskCover = (int) mpension(amtRecieved, PensionRate, 1);
        }
        return (int) riskCover;
    }

    /**
     * Gives the full-year amount for any mode, using the same rate lookup as
     * calculatePensionFirst.
     */
    private int calculatePensionNext(double amtRecieved, String purchaseAge, String annuityMode) {
        int riskCover = 0;
        String mode = "";

        if (annuityMode.equals("Yearly")) {
            mode = "YLY";
        } else if (annuityMode.equals("Half-Yearly")) {
            mode = "HLY";
        } else if (annuityMode.equals("Quarterly")) {
            mode = "QLY";
        } else if (annuityMode.equals("Monthly")) {
            mode = "MLY";
        }


        if (bimData.getAnnuity_option().contains("Immediate")) {
            if (bimData.getAnnuity_option_based_on().contains("H - Joint Life") ||
                    bimData.getAnnuity_option_based_on().contains("I - Joint Life") ||
                    bimData.getAnnuity_option_based_on().contains("J - Joint Life")) {
                PensionRate = getPenRates_850(purchaseAge, getOptionValue(bimData.getAnnuity_option_based_on()), "I",
                        "", String.valueOf(bimData.getJointLifeAge()), mode);
            } else {
                PensionRate = getPenRates_850(purchaseAge, getOptionValue(bimData.getAnnuity_option_based_on()), "I",
                        "", "", mode);
            }
        } else if (bimData.getAnnuity_option().contains("Deferred")) {
            if (bimData.getAnnuity_option_based_on().contains("Single Life")) {
                PensionRate = getPenRates_850(purchaseAge, "S", "D", String.valueOf(bimData.getDeferredTerm()), "", mode);
            } else {
                PensionRate = getPenRates_850(purchaseAge, "J", "D", String.valueOf(bimData.getDeferredTerm()),
                        String.valueOf(bimData.getJointLifeAge()), mode);
            }
        }

        // Passing 2 makes each mode return a full year, so the mode helpers agree on an annual
        // total apart from rounding.
        if (annuityMode.equals("Yearly")) {
            riskCover = (int) ypension(amtRecieved, PensionRate);
        } else if (annuityMode.equals("Half-Yearly")) {
            riskCover = (int) hpension(amtRecieved, PensionRate, 2);
        } else if (annuityMode.equals("Quarterly")) {
            riskCover = (int) qpension(amtRecieved, PensionRate, 2);
        } else if (annuityMode.equals("Monthly")) {
            riskCover = (int) mpension(amtRecieved, PensionRate, 2);
        }
        return (int) riskCover;
    }

    /**
     * Returns 0 unless the option is Deferred.
     */
    private double getMonthlyAnnuityRate(String purchaseAge, String mode) {
        double PensionRate = 0;
        if (bimData.getAnnuity_option().contains("Deferred")) {
            if (bimData.getAnnuity_option_based_on().contains("Single Life")) {
                PensionRate = getPenRates_850(purchaseAge, "S", "D", String.valueOf(bimData.getDeferredTerm()), "", mode);
            } else {
                PensionRate = getPenRates_850(purchaseAge, "J", "D", String.valueOf(bimData.getDeferredTerm()),
                        String.valueOf(bimData.getJointLifeAge()), mode);
            }
        }
        return PensionRate;
    }

    /**
     * Yearly pension is the price times the rate per thousand, plus an addition per thousand that
     * grows with price band. Prices below 500000 get no addition. For example, 1,200,000 at rate
     * 60 gives 72000 + round(1200 × 2.1) = 74520.
     */
    public double ypension(double purchasePrice, double rate) {
        try {

            long result = Math.round(((purchasePrice * rate) / 1000));
            long xResult = 0;
            if (purchasePrice >= 500000 && purchasePrice <= 999999) {
                xResult = Math.round(purchasePrice / 1000 * 1.5);
            } else if (purchasePrice >= 1000000 && purchasePrice <= 2499999) {
                xResult = Math.round(purchasePrice / 1000 * 2.1);
            } else if (purchasePrice >= 2500000 && purchasePrice <= 4999999) {
                xResult = Math.round(purchasePrice / 1000 * 2.45);
            } else if (purchasePrice >= 5000000 && purchasePrice <= 9999999) {
                xResult = Math.round(purchasePrice / 1000 * 2.60);
            } else if (purchasePrice >= 10000000) {
                xResult = Math.round(purchasePrice / 1000 * 2.7);
            }
            result = xResult + result;
            return result;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * One half-year instalment is half the yearly base plus half the band addition. inst 1 returns
     * one instalment and anything else returns two. For example, 1,200,000 at rate 60 gives 36000
     * + 1260 = 37260, doubled to 74520.
     */
    public double hpension(double purchasePrice, double rate, int inst) {
        double instalment = 0;
        try {

            long result = Math.round((((purchasePrice * rate) / 1000) / 2));
            long xResult = 0;

            if (purchasePrice >= 500000 && purchasePrice <= 999999) {
                xResult = Math.round(purchasePrice / 1000 / 2 * 1.5);

            } else if (purchasePrice >= 1000000 && purchasePrice <= 2499999) {
                xResult = Math.round(purchasePrice / 1000 / 2 * 2.1);

            } else if (purchasePrice >= 2500000 && purchasePrice <= 4999999) {
                xResult = Math.round(purchasePrice / 1000 / 2 * 2.45);

            } else if (purchasePrice >= 5000000 && purchasePrice <= 9999999) {
                xResult = Math.round(purchasePrice / 1000 / 2 * 2.60);

            } else if (purchasePrice >= 10000000) {
                xResult = Math.round(purchasePrice / 1000 / 2 * 2.7);

            }
            instalment = result + xResult;
        } catch (Exception e) {
            e.getMessage();
        }

        if (inst == 1) {

            return (instalment);
        }
        return (instalment * 2);

    }

    /**
     * One quarter instalment is built the same way. inst 1 returns three instalments, because the
     * first year pays three, and otherwise four. For example, 1,200,000 at rate 60 gives 18000 +
     * 630 = 18630, so ×3 = 55890 and ×4 = 74520.
     */
    public double qpension(double purchasePrice, double rate, int inst) {
        double instalment = 0;
        try {

            long result = Math.round((((purchasePrice * rate) / 1000) / 4));
            long xResult = 0;

            if (purchasePrice >= 500000 && purchasePrice <= 999999) {
                xResult = Math.round(purchasePrice / 1000 / 4 * 1.5);
            } else if (purchasePrice >= 1000000 && purchasePrice <= 2499999) {
                xResult = Math.round(purchasePrice / 1000 / 4 * 2.1);
            } else if (purchasePrice >= 2500000 && purchasePrice <= 4999999) {
                xResult = Math.round(purchasePrice / 1000 / 4 * 2.45);
            } else if (purchasePrice >= 5000000 && purchasePrice <= 9999999) {
                xResult = Math.round(purchasePrice / 1000 / 4 * 2.60);

            } else if (purchasePrice >= 10000000) {
                xResult = Math.round(purchasePrice / 1000 / 4 * 2.7);

            }
            instalment = result + xResult;
        } catch (Exception e) {
            e.getMessage();
        }

        if (inst == 1) {

            return (instalment * 3);

        }
        return (instalment * 4);

    }

    /**
     * One monthly instalment is built the same way. inst 1 returns eleven, otherwise twelve. For
     * example, 1,200,000 at rate 60 gives 6000 + 210 = 6210, so ×11 = 68310 and ×12 = 74520.
     */
    public double mpension(double purchasePrice, double rate, int inst) {
        double instalment = 0;
        try {

            long result = Math.round((((purchasePrice * rate) / 1000) / 12));
            long xResult = 0;

            if (purchasePrice >= 500000 && purchasePrice <= 999999) {
                xResult = Math.round(purchasePrice / 1000 / 12 * 1.5);

            } else if (purchasePrice >= 1000000 && purchasePrice <= 2499999) {
                xResult = Math.round(purchasePrice / 1000 / 12 * 2.1);

            } else if (purchasePrice >= 2500000 && purchasePrice <= 4999999) {
                xResult = Math.round(purchasePrice / 1000 / 12 * 2.45);

            } else if (purchasePrice >= 5000000 && purchasePrice <= 9999999) {
                xResult = Math.round(purchasePrice / 1000 / 12 * 2.60);

            } else if (purchasePrice >= 10000000) {
                xResult = Math.round(purchasePrice / 1000 / 12 * 2.7);

            }
            instalment = result + xResult;
        } catch (Exception e) {
            e.getMessage();
        }

        if (inst == 1) {
            return (instalment * 11);
        }
        return (instalment * 12);
    }

    /**
     * Maps a full option label, an "X -" prefix or a short option name to its rate-table letter.
     * The first matching test wins, and unmatched text defaults to "A".
     */
    public String getOptionValue(String annutityOptionBasedOn) {
        String str = "A";
        if (annutityOptionBasedOn.contains("A - Immediate Annuity for life.") || annutityOptionBasedOn.contains("A -")
                || annutityOptionBasedOn.equals("Life Time")) {
            str = "A";
        } else if (annutityOptionBasedOn.contains("B - Immediate Annuity with guaranteed period of 5 years and life thereafter.") ||
                annutityOptionBasedOn.contains("B -") || annutityOptionBasedOn.equals("5 Year")) {
            str = "B";
        } else if (annutityOptionBasedOn.contains("C - Immediate Annuity with guaranteed period of 10 years and life thereafter.") ||
                annutityOptionBasedOn.contains("C -") || annutityOptionBasedOn.equals("10 Year")) {
            str = "C";
        } else if (annutityOptionBasedOn.contains("D - Immediate Annuity with guaranteed period of 15 years and life thereafter.") ||
                annutityOptionBasedOn.contains("D -") || annutityOptionBasedOn.equals("15 Year")) {
            str = "D";
        } else if (annutityOptionBasedOn.contains("E - Immediate Annuity with guaranteed period of 20 years and life thereafter.") ||
                annutityOptionBasedOn.contains("E -") || annutityOptionBasedOn.equals("20 Year")) {
            str = "E";
        } else if (annutityOptionBasedOn.contains("F - Immediate Annuity for life with return of Purchase Price.") ||
                annutityOptionBasedOn.contains("F -") || annutityOptionBasedOn.equals("Returns of Purchase Price")) {
            str = "F";
        } else if (annutityOptionBasedOn.contains("G - Immediate Annuity") ||
                annutityOptionBasedOn.contains("G -") || annutityOptionBasedOn.equals("Increasing at 3%")) {
            str = "G";
        } else if (annutityOptionBasedOn.contains("H - Joint Life Immediate Annuity") ||
                annutityOptionBasedOn.contains("H -") || annutityOptionBasedOn.equals("Joint Life 50%")) {
            str = "H";
        } else if (annutityOptionBasedOn.contains("I - Joint Life Immediate") ||
                annutityOptionBasedOn.contains("I -") || annutityOptionBasedOn.equals("Joint Life 100%")) {
            str = "I";
        } else if (annutityOptionBasedOn.contains("J - Joint Life Immediate") ||
                annutityOptionBasedOn.contains("J -") || annutityOptionBasedOn.equals("Joint Life with Purchase Price")) {
            str = "J";
        }
        return str;
    }

    /**
     * Splits the row into net received and premium paid by the holder. For example, received 5000
     * against premium 2000 gives net 3000 and own 0. Received 1000 against premium 3000 gives own
     * 2000 and net 0. Nothing received makes own equal the premium.
     */
    private void getNetAmountRecieved() {
        int premiumAmountRecieved;
        if (previewModel.getAmountRecieved() > 0) {
            premiumAmountRecieved = previewModel.getAmountRecieved() - previewModel.getPremium();
            if (premiumAmountRecieved > 0) {
                previewModel.setPremiumOwn(0);
                previewModel.setNetAmountRecieved(premiumAmountRecieved);
            } else {
                previewModel.setPremiumOwn(Math.abs(premiumAmountRecieved));
                previewModel.setNetAmountRecieved(0);
            }
        } else {
            previewModel.setPremiumOwn(previewModel.getPremium());
            previewModel.setNetAmountRecieved(0);
        }

    }

    /**
     * As a side effect it sets the surrenderValue field that callers add to the row. Immediate
     * options other than return of purchase price, and years past age 100, set it to 0. The loan
     * itself is 0 in policy year 1.
     */
    private int getLoanValue(int policyYear) {
        if (policyYear <= 100 - age) {
            if (bimData.getAnnuity_option().contains("Immediate")) {
                if (bimData.getAnnuity_option_based_on().contains("F - Immediate Annuity")
                        || bimData.getAnnuity_option_based_on().contains("J - Joint Life")) {
                    surrenderValue = getSurrenderValue(policyYear);
                } else {
                    surrenderValue = 0;
                }
            } else if (bimData.getAnnuity_option().contains("Deferred")) {
                surrenderValue = getSurrenderValue(policyYear);
            }
        } else {
            surrenderValue = 0;
        }

        if (policyYear == 1) {
            return 0;
        } else {
            // The loan is 80% of the surrender value, rounded. For example, 50000 gives 40000.
            int value = (int) CustomMath.round((surrenderValue / 100 * 80), 0);
            if (bimData.getAnnuity_option().contains("Deferred")) {
                // For deferred annuities the loan is capped so that 9.5% of it does not exceed
                // half the yearly pension. For example, a pension of 10000 gives half 5000, which
                // caps the loan at round(100 × 5000 / 9.5) = 52632. preLoanAmount / 2 is integer
                // division.
                double loanPercentage = value * 0.095;
                if (preLoanAmount == 0) {
                    preLoanAmount = calculatePensionNext(sumAssured, String.valueOf(age), "Yearly");
                }
                double halfOfPurchasePrice = preLoanAmount / 2;
                if (loanPercentage > halfOfPurchasePrice) {
                    value = (int) Math.round(100 * halfOfPurchasePrice / 9.5);
                }
            }
            return value;
        }
    }

    /**
     * Gives 0 before encashmentYear. From then on it combines the row's annuity with 105% of
     * purchasePrice using factors from the SurrenderFactor_850 table.
     */
    private double getSurrenderValue(int policyYear) {

        DBAdapter adapter = DBAdapter.getAdapter(context, dbPath);
        double fValue1;
        double fValue2;
        if (policyYear >= encashmentYear) {
            // This call also resets purchasePrice from sumAssured, so the f2 terms below use that
            // fresh value.
            double surrenderValue = getAnnuityRecieved(policyYear);
            // During deferment, F1 and F2 come from the vesting age and F3 from the deferred years
            // left, and the result is ((F1 × annuity + F2 × 1.05 × price) × F3) / 100.
            if (!bimData.getAnnuity_option().contains("Immediate") && policyYear <= deferredTerm) {
                fValue1 = adapter.getSurrenderFactor_850(age + deferredTerm, "SurrenderFactor_850", "F1");
                fValue2 = adapter.getSurrenderFactor_850(age + deferredTerm, "SurrenderFactor_850", "F2");
                double fValue3 = adapter.getSurrenderFactor_850_F3(deferredTerm - policyYear + 1, "SurrenderFactor_850", "F3");
                double f1 = fValue1 * surrenderValue;
                double f2 = fValue2 * 1.05 * purchasePrice;
                return (((f1 + f2) * fValue3) / 100);
            } else {
                // The factor age is capped at 118. The result subtracts the annuity from the
                // weighted sum.
                int value = Math.min(age + policyYear - 1, 118);
                fValue1 = adapter.getSurrenderFactor_850(value, "SurrenderFactor_850", "F1");
                fValue2 = adapter.getSurrenderFactor_850(value, "SurrenderFactor_850", "F2");
                double f1 = fValue1 * surrenderValue;
                double f2 = fValue2 * 1.05 * purchasePrice;
                return (f1 + f2) - surrenderValue;
            }
        }
        return 0;
    }

    /**
     * Only raises the flag; a running loop stops at its next iteration check.
     */
    @Override
    public void stopCalculating() {
        isStopped = true;
    }


}
