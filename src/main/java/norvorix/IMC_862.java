/*
 * Builds a year-by-year annuity projection and writes each year's risk cover, premium, amount
 * received, loan value and surrender value into a shared map of PreviewModel entries keyed by
 * calendar year. calculatePlan, calculateSpecificPlan and calculateBlissPlan each walk from the
 * start year until the insured age reaches 100. When a year already has an entry they add to it;
 * otherwise they create and store a new one. Payout amounts come from a rate looked up through
 * DBAdapter, which ypension, hpension, qpension or mpension then turn into a yearly sum for the
 * payment mode. Fields such as purchasePrice, surrenderValue, Pension, Pension_amnt and
 * previewModel carry values from one helper call to the next, so the helpers must run in the order
 * the loops call them.
 */
package norvorix;

import android.content.Context;

import com.velberio.bliss_norvorix.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import util.CustomMath;
import util.DBAdapter;

public class IMC_862 implements IMC {
    /**
     * Assigned only in calculatePlan, and only when advance premium years apply.
     */
    private DBAdapter adapter;
    private Context context;
    private String dbPath;
    private BIMData bimData;
    private ArrayList<BIMData> bimDataList;
    private Map<Integer, PreviewModel> linkedMap;
    private PreviewModel previewModel;
    private double progress;
    private double mainProgress;
    /**
     * Volatile so that a write by stopCalculating on another thread is seen by a running loop,
     * which checks it before each year.
     */
    private volatile boolean isStopped;
    private double incrementTerm;
    /**
     * Copied from bimData at the start of the calculate methods; age bounds every year loop, which
     * runs 101 - age times.
     */
    private int age, plan, ppt, rcaPPT, fpYear, fab, riskCoverNormal, sumAssured, bonus, term, jointLifeAge, deferredTerm;
    /**
     * Written as a side effect of getLoanValue and read by the loop right after it, so
     * getLoanValue must be called before setSurrenderValue in each year.
     */
    private double surrenderValue;
    /**
     * purchasePrice is reset from sumAssured by getAmountRecieved, getAnnuityRecieved and
     * getPensionAmountRecieved, and getSurrenderValue reads whichever value was set last.
     */
    double purchasePrice = 0, PensionRate = 0, Pension = 0, PensionAnnuity = 0;
    /**
     * Used by getPensionAmountRecieved for the increasing option: while it is 0 the next payment
     * seeds pensionWithIncrement, and after that each payment grows from the previous one.
     */
    int p = 0;
    /**
     * Pension_amnt and Pension_amnt_first are running totals: each time a year equals a list
     * entry's term, that entry's pension is added, and nothing in this class resets them.
     */
    double Pension_amnt = 0, Pension_amnt_first = 0, pensionWithIncrement = 0, commutationAmmount = 0, commutationRate = 0;
    /**
     * Set by calculateBlissPlan to a digit string from "0" to "9" chosen from the option text;
     * "0", "5", "6" and "9" change payouts and risk cover.
     */
    String annutityIndex = "";
    double monthlyAnnuityRate = 0;
    private String annutityOption = "", annutityMode = "", annutityOptionBasedOn = "";
    private int purchase_prc = 0, encashmentYear = 0;
    /**
     * pension_risk grows in getRiskCoverNormalPension as list entries mature; advModeFactor and
     * advTFactor keep 1 unless calculatePlan reads them from the database.
     */
    private double advModeFactor = 1.0, pension_risk = 0.0, pension_riskcover_sum = 0.0, advTFactor = 1, lastRiskCoverValue = 0;
    /**
     * Filled only when advance premium continuation is set in calculatePlan.
     */
    private ArrayList<Integer> yearList;
    /**
     * flag counts how many list entries have matured in getPensionAmountRecieved; flag - 1 then
     * indexes the last matured entry.
     */
    private int modeFactor = 1, flag = 0, preLoanAmount = 0;
    private float tax;
    private List<String> columnNames;

    /**
     * linkedMap is shared with the caller and changed in place, so values from earlier
     * calculations on the same map are added to rather than replaced.
     */
    public IMC_862(Context context, String dbPath, BIMData bimData, Map<Integer, PreviewModel> linkedMap) {
        this.context = context;
        this.dbPath = dbPath;
        this.bimData = bimData;
        this.linkedMap = linkedMap;
    }

    /**
     * Takes no action; the annuity work is done by the overload without arguments.
     */
    @Override
    public void calculateBlissPlan(String blissType) {

    }

    /**
     * Runs the year walk and reports progress to MainActivity after each year; the first 10
     * percent of term progress covers setup, and the remaining 90 percent is spread over the
     * policy term.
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
        fpYear = bimData.getYear(bimData.getDate());
        term = bimData.getTerm();
        MainActivity.setTermText(String.valueOf(plan), "0", "1/"+term);
        fab = bimData.getFab();
        sumAssured = bimData.getSumAssured();

        // A single-premium plan never reads advance-premium factors, even if an advance year is
        // set.
        boolean isSinglePremium = bimData.getMode().equalsIgnoreCase("Single");

        // Factors come from the database only when advPreYr is positive; otherwise advModeFactor
        // and advTFactor stay at their defaults of 1.
        if (bimData.getAdvPreYr() > 0  && !isSinglePremium){

            adapter = DBAdapter.getAdapter(context, dbPath);
            advModeFactor = adapter.getAdvModeFactor(bimData.getMode(), String.valueOf(bimData.getAdvPreCount()));
            advTFactor = adapter.getAdvTFactor(bimData.getMode(), String.valueOf(12));

            if(bimData.isAdvPreContinuation()) {
                yearList = getPremiumYears(bimData.getAdvPreYr(), bimData.getAdvPreCount(), bimData.getPpt(), fpYear);
            }
        }

        MainActivity.setTermText(String.valueOf(plan), "10", "1/"+term);
        // Example: term 15 gives 6 per year, so progress is 10 + 6 * min(i, 15), which reaches 100
        // after year 15 and stays there for the later years up to age 100.
        incrementTerm = 90d / term;
        progress = 0;
        int i = 0;

        // Example: age 60 gives 41 passes, covering years fpYear to fpYear + 40; progress advances
        // through i at the end of each pass rather than in this header.
        while (i<=100-age && !isStopped)
        {
            previewModel = new PreviewModel();
            // An entry that already exists for this year gets this plan's values added to its own.
            if (linkedMap.get(fpYear+i)!=null)
            {
                previewModel = linkedMap.get(fpYear+i);
                riskCoverNormal = getRiskCoverNormal(i+1, plan);
                // getPremium and getNormalAnnualPremium take the 1-based policy year, while
                // getAmountRecieved below takes the 0-based i.
                int premium = getPremium(fpYear+i, i + 1);
                int normalAnnualPremium = getNormalAnnualPremium(i + 1);
                previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + riskCoverNormal);
                previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + getRiskCoverAccidential(riskCoverNormal, i + 1));
                previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium() + normalAnnualPremium);
                previewModel.setPremium(previewModel.getPremium() + premium);
                previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved(i));
                // getLoanValue also sets surrenderValue, which the next line adds to the entry.
                previewModel.setLoanValue(previewModel.getLoanValue() + getLoanValue(i + 1));
                previewModel.setSurrenderValue((int) CustomMath.round(previewModel.getSurrenderValue() + surrenderValue, 0));
                // getNetAmountRecieved works on the field previewModel, so the field must already
                // point at this year's entry.
                getNetAmountRecieved();
            }
            else
            {
                // The entry is put in the map before it is filled; the map holds the same object,
                // so the setters below update the stored entry.
                previewModel = new PreviewModel();
                previewModel.setAge(age+i);
                previewModel.setYear(fpYear + i);
                linkedMap.put(fpYear+i, previewModel);
                riskCoverNormal = getRiskCoverNormal(i+1, plan);
                int premium = getPremium(fpYear+i, i + 1);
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

            // ++i moves the loop to the next year, and the progress uses the new count capped at
            // term.
            progress = 10.0 + incrementTerm*Math.min(++i, term);
            // Example: progressStatusPlan 20, incrementPlan 10 and progress 70 give a plan bar
            // value of 27.
            mainProgress = MainActivity.progressStatusPlan + (IdeaMixCalculator.incrementPlan*progress/100);

            // The runnable reads the progress and mainProgress fields when the handler runs it,
            // not when it is posted.
            MainActivity.progressBarHandler.post(new Runnable() {
                @Override
                public void run()
                {
                    MainActivity.progressBarTerm.setProgress((int) progress);
                    MainActivity.progressBarPlan.setProgress((int) mainProgress);
                }
            });
            // The term text stops at term/term once i passes the term.
            MainActivity.setTermText(String.valueOf(plan), String.valueOf((int)progress), Math.min(i, term)+"/"+term);
            MainActivity.setPlanText(String.valueOf((int)mainProgress), IdeaMixCalculator.calculatedPlans+"/"+BIMData.getTotalPlans());
        }
    }

    /**
     * Runs the same year walk as calculatePlan, but skips the advance-premium lookup and all
     * progress reporting.
     */
    @Override
    public void calculateSpecificPlan()
    {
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

        for (int i=0; i<=100-age && !isStopped; i++)
        {
            previewModel = new PreviewModel();
            if (linkedMap.get(fpYear+i)!=null)
            {
                previewModel = linkedMap.get(fpYear+i);
                riskCoverNormal = getRiskCoverNormal(i+1, plan);
                int premium = getPremium(fpYear+i, i + 1);
                int normalAnnualPremium = getNormalAnnualPremium(i + 1);
                previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + riskCoverNormal);
                previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + getRiskCoverAccidential(riskCoverNormal, i + 1));
                previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium() + normalAnnualPremium);
                previewModel.setPremium(previewModel.getPremium() + premium);
                previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved(i));
                previewModel.setLoanValue(previewModel.getLoanValue() + getLoanValue(i + 1));
                previewModel.setSurrenderValue((int) CustomMath.round(previewModel.getSurrenderValue() + surrenderValue, 0));
                getNetAmountRecieved();
            }
            else
            {
                previewModel = new PreviewModel();
                previewModel.setAge(age+i);
                previewModel.setYear(fpYear+i);
                linkedMap.put(fpYear+i, previewModel);
                riskCoverNormal = getRiskCoverNormal(i+1, plan);
                int premium = getPremium(fpYear+i, i + 1);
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
     * Builds annuity rows on top of the map's existing entries: the amount already received in a
     * year becomes this plan's sumAssured, which is the base for the purchase price and the
     * pension. Payouts start when a year equals the term of an entry in the bimDataList from
     * IMC_Model.
     */
    @Override
    public void calculateBlissPlan()
    {
        age = bimData.getAge();
        // encashmentYear 0 means getSurrenderValue takes its 95 percent branch for every year from
        // 1 on.
        plan = 862;
        encashmentYear = 0;
        IMC_Model model = new IMC_Model();
        annutityOption = model.getAnnuityOption();
        bimDataList = model.getBimDataList();
        annutityMode = model.getAnnuityMode();
        bimData.setAnnuity_mode(annutityMode);
        // The option is always set to immediate, while the option letter comes from the text
        // matched below.
        bimData.setAnnuity_option("Immediate");

        // map the chosen annuity option to its option letter and index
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
            // If no text matches, annutityIndex and the based-on value keep whatever they held
            // before.
            annutityIndex = "9";
        }

        modeFactor = 1;
        fpYear = bimData.getYear(bimData.getDate());

        for (int i=0; i<=100-age && !isStopped; i++)
        {
            previewModel = new PreviewModel();
            if (linkedMap.get(fpYear+i)!=null)
            {
                previewModel = linkedMap.get(fpYear+i);
                // The amount received that earlier calculations wrote for this year becomes the
                // purchase base here, so the map must already hold those results for payouts to be
                // non-zero.
                sumAssured = previewModel.getAmountRecieved();
                // For plan 915 the purchase price is recorded only in the year equal to the first
                // list entry's term; for any other plan it is recorded every year.
                if (i == bimDataList.get(0).getTerm() && bimDataList.get(0).getPlan() == 915) {
                    previewModel.setPuchasePrice(sumAssured);
                } else if (bimDataList.get(0).getPlan() != 915) {
                    previewModel.setPuchasePrice(sumAssured);
                }
                riskCoverNormal = getRiskCoverNormalPension(i + 1);
                // Order matters: the final year under option "5" adds to the amount already there,
                // plans 820 and 821 add before the first entry's term, ages 30 and up replace the
                // amount, and younger ages keep it.
                if (i == 100 - age && annutityIndex.equals("5")) {
                    previewModel.setAmountRecieved(getPensionAmountRecieved(i) + previewModel.getAmountRecieved());
                } else if (i < bimDataList.get(0).getTerm() && bimDataList.get(0).getPlan() == 820) {
                    previewModel.setAmountRecieved(getPensionAmountRecieved(i) + previewModel.getAmountRecieved());
                } else if (i < bimDataList.get(0).getTerm() && bimDataList.get(0).getPlan() == 821) {
                    previewModel.setAmountRecieved(getPensionAmountRecieved(i) + previewModel.getAmountRecieved());
                } else if (age + i >= 30) {
                    previewModel.setAmountRecieved(getPensionAmountRecieved(i));
                } else {
                    previewModel.setAmountRecieved(previewModel.getAmountRecieved());
                }
                previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + riskCoverNormal);
                previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + getRiskCoverAccidential(riskCoverNormal, i + 1));
                // Premiums are left as they were; this plan adds no premium to a year that already
                // exists.
                previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium());
                previewModel.setPremium(previewModel.getPremium());
                previewModel.setLoanValue(previewModel.getLoanValue() + getLoanValue(i + 1));
                previewModel.setSurrenderValue((int) CustomMath.round(previewModel.getSurrenderValue() + surrenderValue, 0));
                getNetAmountRecieved();
            }
            else
            {
                // sumAssured is set only in the branch above, so a year without an entry still
                // uses the value from the last year that had one.
                previewModel = new PreviewModel();
                previewModel.setAge(age+i);
                previewModel.setYear(fpYear+i);
                linkedMap.put(fpYear+i, previewModel);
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

    /**
     * Returns sumAssured for policy years 1 to 101 - age and 0 after that.
     */
    private int getRiskCoverNormal(int i, int plan)
    {
        double riskCoverNormal = 0;
        if (i<=100-age)
        {
            riskCoverNormal = sumAssured;
        }
        return (int) riskCoverNormal;
    }

    /**
     * Each time policy year i equals a list entry's term + 1, sumAssured is added to the running
     * pension_risk. Only options "5" and "9" report that cover; the others give 0. Example:
     * entries with terms 5 and 10 raise the cover in years 6 and 11.
     */
    private int getRiskCoverNormalPension(int i) {
        for (int j = 0; j < bimDataList.size(); j++) {
            if (i == bimDataList.get(j).getTerm() + 1) {
                pension_risk += sumAssured;
            }
        }

        if (annutityIndex.equals("5") || annutityIndex.equals("9")) {
            if (i <= 100 - age) {
                return (int) pension_risk;
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * Walks every list entry for year i. An entry whose term equals i is priced at the age it
     * reaches that year, its first-year instalment total is returned, and flag moves on. Otherwise
     * the amount depends on the option and on the age at which the pension starts, and the value
     * from the last entry checked is returned.
     */
    private int getPensionAmountRecieved(int i) {

        double amntrecieved = 0;
        for (int j = 0; j < bimDataList.size(); j++) {

            BIMData data = bimDataList.get(j);
            int term = data.getTerm();
            int pensionFirstYear = data.getAge() + data.getTerm() + 1;

            if (i == term) {
                // The rate is looked up at the entry's age plus its term, as a string.
                purchasePrice = CustomMath.round(sumAssured, 0);
                String str = String.valueOf(data.getAge() + term);
                Pension_amnt_first += calculatePensionFirst(purchasePrice, str, annutityMode);
                Pension = calculatePensionNext(purchasePrice, str, annutityMode);
                Pension_amnt += Pension;
                flag++;
            }


            // an index error here (no term reached yet) is ignored and the loop goes on
            try {
                if (i == term) {
                    amntrecieved = Pension_amnt;
                    return (int) Pension_amnt_first;
                }

                // Until year i passes the last matured entry's term, the amount set so far is
                // returned.
                if (i < bimDataList.get(flag - 1).getTerm() + 1) {
                    return (int) amntrecieved;
                }

                // Above age 85, pensionFirstYear is pinned to 85 so the annuity branch below still
                // applies.
                if (age > 85) {
                    pensionFirstYear = 85;
                }

                // Example: data age 40 and term 15 give pensionFirstYear 56, inside 30..85, so the
                // annuity branch is used. Outside that range the purchase price is paid instead.
                if (pensionFirstYear <= 85 && pensionFirstYear >= 30) {
                    // In the final year, option "5" returns the purchase price, option "0" returns
                    // the pension plus sumAssured, and the remaining options other than "6" pay 0.
                    if (i == 100 - age && !annutityIndex.equals("6")) {
                        if (annutityIndex.equals("5")) {
                            amntrecieved = purchasePrice;
                        } else if (annutityIndex.equals("0")) {
                            amntrecieved = Pension_amnt + CustomMath.round(sumAssured, 0);
                        } else {
                            amntrecieved = 0;
                        }
                    } else if (annutityIndex.equals("6")) {
                        // Example: a base of 10000 gives 10000, then 10300, then 10609, growing 3
                        // percent on each later pass through this branch.
                        if (p == 0) {
                            amntrecieved = Pension_amnt;
                            pensionWithIncrement = amntrecieved;
                            p++;
                        } else {
                            pensionWithIncrement = pensionWithIncrement + 0.03 * pensionWithIncrement;
                            amntrecieved = pensionWithIncrement;
                        }

                    } else {
                        amntrecieved = Pension_amnt;
                    }
                } else {
                    // When the start age is outside 30 to 85, the purchase price is paid instead
                    // of a pension.
                    amntrecieved = purchasePrice;
                }

            } catch (Exception e) {
            }

        }

        return (int) amntrecieved;
    }

    /**
     * Accident cover equals normal cover; the year is not used.
     */
    private int getRiskCoverAccidential(int riskCoverNormal, int i)
    {
        return riskCoverNormal;
    }

    /**
     * Only policy year 1 carries a premium, which makes the basic premium a single payment.
     */
    private int getNormalAnnualPremium(int i)
    {
        if (i == 1)
        {
            return bimData.getBasicPremium();
        }
        return 0;
    }

    /**
     * Only policy year 1 returns the basic premium; later years return 0 whatever the calendar
     * year.
     */
    private int getPremium(int fpYear, int i)
    {
        if (i == 1)
        {
            return bimData.getBasicPremium();
        }
        return 0;
    }

    /**
     * Years up to advPreYr are listed one by one. After it, i jumps by advPreCount - 1 and the
     * loop adds 1. Example: fpYear 10, ppt 5, advPreYr 11 and advPreCount 3 give 10, 11, 14, 17, so
     * the last entry can pass fpYear + ppt.
     */
    private ArrayList<Integer> getPremiumYears(int advPreYr, int advPreCount ,int ppt, int fpYear) {
        ArrayList<Integer> years = new ArrayList<>();
        // The bound includes fpYear + ppt; example: fpYear 10, ppt 5 and advPreYr 20 list 10 to
        // 15, which is six years.
        for (int i = fpYear; i <= fpYear + ppt; i++) {
            if (i < advPreYr) {
                years.add(i);
            } else if (i == advPreYr) {
                years.add(i);
            } else {
                i = i + advPreCount - 1;
                years.add(i);
            }
        }

        return years;
    }

    private int getAmountRecieved(int year)
    {
        String mode = bimData.getAnnuity_mode();
        // In yearly mode the first year pays nothing, because the first instalment falls due after
        // a full year.
        if(year < 1 && mode.equalsIgnoreCase("Yearly"))
            return 0;

        // The rate is looked up at the entry age for every year, not at age plus year.
        String str = String.valueOf(age);
        purchasePrice = CustomMath.round(sumAssured, 0);

        // Year 0 gives the first-year instalments and year 1 the full year; from year 2 on, the
        // Pension field left by the previous call is reused, so calls must come in increasing year
        // order.
        if (year==0) {
            Pension = calculatePensionFirst(purchasePrice, str, mode);
        }
        else if (year==1) {
            Pension = calculatePensionNext(purchasePrice, str, mode);
        }
        else if (year==100-age) {
            return (int) (purchasePrice);
        }

        if (bimData.getAnnuity_option_based_on().contains("G - Immediate Annuity"))
        {
            // Pension is a field, so the 3 percent compounds on each call: 10000 from year 1
            // becomes 10300, then 10609 in year 2.
            Pension = (Pension + (Pension * 3) / 100);
        }
        else if (bimData.getAnnuity_option_based_on().contains("F - Immediate Annuity") ||
                bimData.getAnnuity_option_based_on().contains("J - Joint Life") || bimData.getAnnuity_option_based_on().contains("Option II - Joint Life")) {
            if (year==100-age) {
                return (int) purchasePrice;
            }
        }
        else if(bimData.getAnnuity_option().contains("Deferred")) {

            // Example: deferredTerm 5 pays 0 in years 0 to 3 and the first-year instalments in
            // year 4; from year 5 the pension held in Pension is paid.
            if(year<deferredTerm) {
                if(year+1==deferredTerm)
                    return calculatePensionFirst(purchasePrice,str,mode);
                else
                    return 0;
            } else if(year==100-age) {
                return (int) (purchasePrice*1.1);
            }
        }
        return (int) Pension;
    }

    /**
     * Works like getAmountRecieved without option adjustments: year 0 gives the first-year
     * instalments and every later year the full year. It feeds the loan calculation.
     */
    private int getAnnuityRecieved(int year)
    {
        String mode = bimData.getAnnuity_mode();
        if(year < 1 && mode.equalsIgnoreCase("Yearly"))
            return 0;

        String str = String.valueOf(age);
        purchasePrice = CustomMath.round(sumAssured, 0);

        if (year==0) {
            PensionAnnuity = calculatePensionFirst(purchasePrice, str, mode);
        }
        else {
            PensionAnnuity = calculatePensionNext(purchasePrice, str, mode);
        }
        return (int) PensionAnnuity;
    }

    /*
     * Looks up the pension rate for the given mode; returns 0 on failure.
     */
    public double getPenRates_862(String age, String opNo, String jointLifeAge, String mode) {
        double rate = 0;
        try {
            // When mode is not YLY, the yearly rate is overwritten by the mode's own lookup, so
            // the yearly value is returned only for YLY.
            rate = getPensionRates(age, opNo, jointLifeAge, "YLY");
            if (!mode.equalsIgnoreCase("YLY")) {
                rate = getPensionRates(age, opNo, jointLifeAge, mode);
            }
        } catch (Exception exp) {
            rate = 0;
        }

        return rate;
    }

    /**
     * Database errors are printed and give a rate of 0, which makes every pension derived from it
     * 0 before the band additions.
     */
    public double getPensionRates( String age , String opNo , String jointLifeAge , String mode){
        double rate = 0 ;
        try{
            rate = DBAdapter.getAdapter(context, dbPath).getPensionFactor862(age , opNo , jointLifeAge , mode);
        }catch (Exception exp){
            exp.printStackTrace();
        }
        return rate ;
    }

    /**
     * Gets the first year's payout: the mode name is mapped to its rate code, joint-life options
     * also pass the second life's age, and the mode helpers are called with flag 1 so the first
     * year holds one instalment fewer than a full year.
     */
    private int calculatePensionFirst( double purchasePrice , String str ,String mode){
        String modeName = "";
        if(mode.equals("Yearly")){
            modeName = "YLY" ;
        }
        else if(mode.equals("Half-Yearly")){
            modeName = "HLY" ;
        }
        else if(mode.equals("Quarterly")){
            modeName = "QLY" ;
        }
        else if(mode.equals("Monthly")){
            modeName = "MLY" ;
        }

        if (bimData.getAnnuity_option_based_on().contains("H - Joint Life") || bimData.getAnnuity_option_based_on().contains("I - Joint Life")
                || bimData.getAnnuity_option_based_on().contains("J - Joint Life") || bimData.getAnnuity_option_based_on().contains("Option II - Joint Life")) {
            PensionRate = getPenRates_862(str, getOptionValue(bimData.getAnnuity_option_based_on()), String.valueOf(bimData.getJointLifeAge()), modeName);
        } else {
            PensionRate = getPenRates_862(str, getOptionValue(bimData.getAnnuity_option_based_on()), "", modeName);

        }

        // the first yearly instalment pays nothing
        double amount = 0;
        if (mode.equals("Half-Yearly")) {
            // Example: flag 1 gives 1 half-yearly, 3 quarterly or 11 monthly instalments, against
            // 2, 4 or 12 in a full year.
            amount = hpension(purchasePrice, PensionRate / 400, 1);
        } else if (mode.equals("Quarterly")) {
            amount = qpension(purchasePrice, PensionRate / 400, 1);
        } else if (mode.equals("Monthly")) {
            amount = mpension(purchasePrice, PensionRate / 400, 1);
        }

        return (int) amount;
    }

    /**
     * Gets a full year's payout with the same rate lookup as calculatePensionFirst; yearly mode
     * uses ypension, and the other modes use flag 2 for a full count of instalments.
     */
    private int calculatePensionNext(double purchasePrice , String str ,String mode){
        String modeName = "";
        if(mode.equals("Yearly")){
            modeName = "YLY" ;
        }
        else if(mode.equals("Half-Yearly")){
            modeName = "HLY" ;
        }
        else if(mode.equals("Quarterly")){
            modeName = "QLY" ;
        }
        else if(mode.equals("Monthly")){
            modeName = "MLY" ;
        }

        if (bimData.getAnnuity_option_based_on().contains("H - Joint Life") || bimData.getAnnuity_option_based_on().contains("I - Joint Life")
                || bimData.getAnnuity_option_based_on().contains("J - Joint Life") || bimData.getAnnuity_option_based_on().contains("Option II - Joint Life")) {
            PensionRate = getPenRates_862(str, getOptionValue(bimData.getAnnuity_option_based_on()), String.valueOf(bimData.getJointLifeAge()), modeName);
        } else {
            PensionRate = getPenRates_862(str, getOptionValue(bimData.getAnnuity_option_based_on()), "", modeName);

        }
        double amount = 0;
        if (mode.equals("Yearly")) {
            amount= ypension(purchasePrice, PensionRate / 400);


        } else if (mode.equals("Half-Yearly")) {
            amount = hpension(purchasePrice, PensionRate / 400, 2);
        } else if (mode.equals("Quarterly")) {
            amount = qpension(purchasePrice, PensionRate / 400, 2);
        } else if (mode.equals("Monthly")) {
            amount = mpension(purchasePrice, PensionRate / 400, 2);
        }

        return (int)amount;
    }

    /**
     * Example: a 800000 and c 2 give round(1600) + round(800 * 0.8) = 1600 + 640 = 2240; below
     * 500000 only the first term applies.
     */
    public double ypension(double a, double c) {


        double pen = 0;

        try {

            if (a >= 500000 && a <= 999999) {
                pen = (Math.round(a * c / 1000) + Math.round((a / 1000) * .8));
            } else if (a >= 1000000 && a <= 2499999) {
                pen = (Math.round(a * c / 1000) + Math.round((a / 1000) * 1.45));
            } else if (a >= 2500000) {
                pen = (Math.round(a * c / 1000) + Math.round((a / 1000) * 1.8));
            } else {
                pen = (Math.round(a * c / 1000));
            }

        } catch (Exception ex) {
        }
        return pen;
    }

    /**
     * Gets one half-yearly instalment as the rate part plus half the band addition. Example: p
     * 1000000 and a 2 give 2000 + round(500 * 1.4) = 2700, returned as 2700 for flag 1 and 5400
     * otherwise.
     */
    public double hpension(double p, double a, int flag) {

        double c = 0;
        double pen = 0;

        try {
            if (p >= 500000 && p <= 999999) {
                c = (Math.round((a * p) / 1000)) + ((Math.round((p / 1000) / 2 * .75)));
            } else if (p >= 1000000 && p <= 2499999) {

                c = (Math.round((a * p) / 1000)) + ((Math.round((p / 1000) / 2 * 1.4)));
            } else if (p >= 2500000) {

                c = (Math.round((a * p) / 1000)) + ((Math.round((p / 1000) / 2 * 1.75)));
            } else {
                c = (Math.round((a * p) / 1000));
            }
        } catch (Exception e) {
            e.getMessage();
        }

        if (flag == 1) {
            pen = c;
        } else {
            pen = c * 2;
        }

        return pen;
    }

    /**
     * Example: p 2500000 and a 2 give 5000 + round(625 * 1.7) = 5000 + 1063 = 6063 per instalment,
     * so 18189 for flag 1 and 24252 otherwise.
     */
    public double qpension(double p, double a, int flag) {
        double c = 0;
        double pen = 0;
        try {
            if (p >= 500000 && p <= 999999) {

                c = (Math.round((a * p) / 1000)) + ((Math.round((p / 1000) / 4 * .7)));
            } else if (p >= 1000000 && p <= 2499999) {
                c = (Math.round((a * p) / 1000)) + ((Math.round((p / 1000) / 4 * 1.35)));
            } else if (p >= 2500000) {
                c = (Math.round((a * p) / 1000)) + ((Math.round((p / 1000) / 4 * 1.7)));
            } else {
                c = (Math.round((a * p) / 1000));
            }
        } catch (Exception e) {
            e.getMessage();
        }
        if (flag == 1) {
            pen = c * 3;
        } else {
            pen = c * 4;
        }
        return pen;
    }

    /**
     * Example: p 600000 and a 2 give 1200 + round(50 * 0.65) = 1200 + 33 = 1233 per instalment, so
     * 13563 for flag 1 and 14796 otherwise.
     */
    public double mpension(double p, double a, int flag) {
        double pen = 0;
        double c = 0;
        try {
            if (p >= 500000 && p <= 999999) {

                c = (Math.round((a * p) / 1000)) + ((Math.round((p / 1000) / 12 * .65)));
            } else if (p >= 1000000 && p <= 2499999) {
                c = (Math.round((a * p) / 1000)) + ((Math.round((p / 1000) / 12 * 1.3)));
            } else if (p >= 2500000) {
                c = (Math.round((a * p) / 1000)) + ((Math.round((p / 1000) / 12 * 1.65)));
            } else {
                c = (Math.round((a * p) / 1000));
            }
        } catch (Exception e) {
            e.getMessage();
        }
        if (flag == 1) {
            pen = c * 11;
        } else {
            pen = c * 12;
        }
        return pen;

    }

    /**
     * Accepts the full option text, the letter prefix or the short label, and returns a letter;
     * checks run from A to J, and any text that matches none gives "A".
     */
    public String getOptionValue(String option) {
        String optionNumber = "";
        if (option.contains("A - Immediate Annuity for life.") || option.contains("A -")
                || option.equals("Life Time")) {
            optionNumber = "A";
        } else if (option.contains("B - Immediate Annuity with guaranteed period of 5 years and life thereafter.")
                || option.contains("B -") || option.equals("5 Year")) {
            optionNumber = "B";
        } else if (option.contains("C - Immediate Annuity with guaranteed period of 10 years and life thereafter.")
                || option.contains("C -") || option.equals("10 Year")) {
            optionNumber = "C";
        } else if (option.contains("D - Immediate Annuity with guaranteed period of 15 years and life thereafter.")
                || option.contains("D -") || option.equals("15 Year")) {
            optionNumber = "D";
        } else if (option.contains("E - Immediate Annuity with guaranteed period of 20 years and life thereafter.")
                || option.contains("E -") || option.equals("20 Year")) {
            optionNumber = "E";
        } else if (option.contains("F - Immediate Annuity for life with return of Purchase Price.")
                || option.contains("F -") || option.equals("Returns of Purchase Price")
                || option.contains("Option I - Life annuity")) {
            optionNumber = "F";
        } else if (option.contains("G - Immediate Annuity") || option.contains("G -")
                || option.equals("Increasing at 3%")) {
            optionNumber = "G";
        } else if (option.contains("H - Joint Life Immediate Annuity") || option.contains("H -")
                || option.equals("Joint Life 50%")) {
            optionNumber = "H";
        } else if (option.contains("I - Joint Life Immediate") || option.startsWith("I -")
                || option.equals("Joint Life 100%")) {
            optionNumber = "I";
        } else if (option.contains("J - Joint Life Immediate") || option.contains("J -")
                || option.equals("Joint Life with Purchase Price") || option.contains("Option II - Joint Life")) {
            optionNumber = "J";
        } else {
            optionNumber = "A";
        }
        return optionNumber;
    }

    /**
     * Splits the year into money out and money in. Example: received 12000 and premium 100000 give
     * a premiumOwn of 88000 and a net of 0; if nothing is received, the whole premium is own
     * money.
     */
    private void getNetAmountRecieved()
    {
        if (previewModel.getAmountRecieved()>0)
        {
            int netAmountRcvd = previewModel.getAmountRecieved() - previewModel.getPremium();
            if (netAmountRcvd>0)
            {
                previewModel.setPremiumOwn(0);
                previewModel.setNetAmountRecieved(netAmountRcvd);
            }
            else
            {
                previewModel.setPremiumOwn(Math.abs(netAmountRcvd));
                previewModel.setNetAmountRecieved(0);
            }
        }
        else
        {
            previewModel.setPremiumOwn(previewModel.getPremium());
            previewModel.setNetAmountRecieved(0);
        }
    }

    /**
     * Sets surrenderValue as a side effect, then returns the smaller of 5.26315 times the annuity
     * for the previous year index and 80 percent of surrenderValue.
     */
    private int getLoanValue(int i){


        if(i<=100-age){
            // Only years up to 100 - age have a surrender value; later years have 0.
            surrenderValue = getSurrenderValue(i);
        }
        else {
            surrenderValue = 0 ;
        }

        // getSurrenderValue runs first and uses the purchasePrice left by earlier calls, and
        // getAnnuityRecieved then resets purchasePrice from sumAssured.
        double annuity = getAnnuityRecieved(i-1);

        double k = annuity * 5.26315 ;
        int loan1 = (int)Math.round(k);

        double k1 = surrenderValue * 0.8 ;
        int loan2  = (int) Math.round(k1) ;

        // Example: an annuity of 6000 gives 31579 and a surrender value of 95000 gives 76000, so
        // the loan is 31579.
        return Math.min(loan1 , loan2) ;
    }


    /**
     * When year is at least encashmentYear, returns 95 percent of purchasePrice (200000 gives
     * 190000); otherwise returns the field's previous value.
     */
    private double getSurrenderValue(int year) {

        if (year >= encashmentYear) {
            surrenderValue = purchasePrice * 0.95d;
        }
        return surrenderValue;
    }
    /**
     * Loops exit at their next check, and the entries already written stay in the map.
     */
    @Override
    public void stopCalculating()
    {
        isStopped = true;
    }
    @Override
    public List<String> getColumnNames() {
        return null;
    }
    /**
     * Takes no action for this plan.
     */
    @Override
    public void calculateCrorpatiPlan() {

    }
}
