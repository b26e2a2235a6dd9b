/*
 * Projects a policy year by year into a shared map of PreviewModel rows keyed by calendar year, so
 * that several plans can add into the same rows. Each calculate method copies its inputs from
 * BIMData into fields. It then walks from the entry age up to age 100, one row per year (101 - age
 * rows, for example 71 rows for entry age 30), and fills the premium, risk cover, loan, surrender
 * and amount-received figures from the private helpers. The helpers share state through fields:
 * getPremium must run first each year because it resets sumAssured, getLoanValue leaves the year's
 * surrender value in a field, and the settlement logic carries the remaining maturity balance in
 * mat_amnt from year to year. stopCalculating sets a flag that each loop checks before it starts a
 * year.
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

public class IMC_845 implements IMC {

    private int sumAssured;
    private int age;
    /**
     * Plan number as read from BIMData, shown in the progress text.
     */
    private int plan;
    private int bonus;
    private int ppt;
    /**
     * Copy of ppt; getRiskCoverAccidential gives accidental cover only while the policy year is
     * below it.
     */
    private int rcaPPT;
    private int term;
    /**
     * FAB amount per 1000 of sum assured, used at the term year by getRiskCoverNormal_maturity.
     */
    private int fab;
    /**
     * Zero-based loop year from which getSurrenderValue returns a non-zero value before ppt; every
     * calculate method sets it to 2.
     */
    private int encashmentYear;
    private int fpYear;     // First Premium year
    /**
     * Normal risk cover of the current loop year, reused as the base of that year's accidental
     * cover.
     */
    private int riskCoverNormal;
    /**
     * Remaining maturity amount, set when the loop reaches the term year and reduced by each
     * settlement payout after it, so it keeps its value between iterations and between runs.
     */
    private int mat_amnt;
    /**
     * Yearly settlement payout, equal to the maturity amount times the settlement factor per 1000.
     */
    private double setlmnt_amnt;
    /**
     * Values above 1 switch the maturity payment to yearly settlement payouts.
     */
    private int setlmntYr = 1; //set to 1 by default
    private DBAdapter adapter;
    private PreviewModel previewModel;
    /**
     * Surrender value of the current year, written by getLoanValue and then copied into the row,
     * so getLoanValue must run before the row's surrender value is set.
     */
    private double surrenderValue;
    /**
     * Multiplier applied to every premium, taken from BIMData at the start of each run.
     */
    private int modeFactor = 1;
    private BIMData bimData;
    private Context context;
    /**
     * Rows keyed by calendar year and shared with the caller; this class adds to existing rows and
     * inserts missing ones.
     */
    private Map<Integer, PreviewModel> linkedMap;
    private String dbPath;
    /**
     * Overall progress across plans, written inside the runnable posted to the progress handler.
     */
    private double mainProgress;
    private double progress;
    /**
     * Percentage points added per policy year: the first 10 points are reported before the loop
     * and the remaining 90 are spread over the term.
     */
    private double incrementTerm;
    /**
     * Column name chosen by getFABCount from the sum assured band and passed to every FAB table
     * lookup.
     */
    private String FABColumn;
    /**
     * Set by stopCalculating; nothing here clears it, so once it is set every later run on this
     * instance stops before its first year.
     */
    private boolean isStopped;
    private ArrayList<Integer> yearList;
    private List<String> columnNames;

    /**
     * Bonus for the pptUpto paying years, stored by getRiskCoverNormal in a gap year between
     * pptUpto and ppt and reused for the years after ppt.
     */
    double prevBonus = 0;
    private double advModeFactor = 1.0d, advTFactor = 1.0d;

    /**
     * Stores the collaborators only; all policy inputs are read from bimData when a calculate
     * method runs, so changes made to bimData before that call take effect.
     */
    public IMC_845(Context context, String dbPath, BIMData bimData, Map<Integer, PreviewModel> linkedMap) {
        this.context = context;
        this.dbPath = dbPath;
        this.bimData = bimData;
        this.linkedMap = linkedMap;
    }

    @Override
    public void calculateBlissPlan(String blissType) {

    }

    /**
     * Fills or extends one row per policy year and reports progress to MainActivity after each
     * year. Within a year getPremium is called before the risk cover is computed, so the cover
     * uses that year's sum assured.
     */
    @Override
    public void calculatePlan() {

        age = bimData.getAge();
        plan = bimData.getPlan();
        bonus = bimData.getBonus();
        ppt = bimData.getPpt();
        rcaPPT = ppt;
        setlmntYr = bimData.getStlmntYr();
        // The loop runs while i < 101 - age, so the last row is for age 100; for entry age 30 that
        // is i = 0 to 70.
        int maxYear = 101 - age;
        encashmentYear = 2;
        modeFactor = bimData.getModeFactor();
        // Calendar year of the first premium; row keys are fpYear + i.
        fpYear =bimData.getYear(bimData.getDate());
        term = bimData.getTerm();
        // 10% method Started for each plan
        MainActivity.setTermText(String.valueOf(plan), "0", "1/" + term);
        fab = bimData.getFab();
        sumAssured = bimData.getSumAssured();
        // Must follow the sumAssured assignment above, because the band is chosen from the full
        // sum assured before any reduction by updateSumAssured.
        FABColumn = getFABCount();
        MainActivity.setTermText(String.valueOf(plan), "10", "1/" + term);
        // Example: term 20 gives 4.5 points per year, so progress reaches 100 when i + 1 equals
        // the term. A term of 0 gives infinity here rather than an exception, because the division
        // is done in double.
        incrementTerm = 90D / term;
        progress = 0;

        // Calculation
        for (int i = 0; i < maxYear; ) {
            // Checked once per year; rows already written or added to stay in the map when the
            // loop stops.
            if (isStopped) break;
            previewModel = new PreviewModel();

            // If the year already exists, add to its values, else create it
            PreviewModel model = linkedMap.get(fpYear + i);

            // Another plan already wrote this calendar year, so each figure below is added to the
            // stored value instead of replacing it.
            if (model != null) {
                previewModel = linkedMap.get(fpYear + i);

                // The loop index i is zero-based. Premium, normal premium and risk cover take the
                // one-based policy year, while loan value and amount received take i itself.
                int currentYear = i + 1;

                // Premium
                int premium = getPremium(fpYear + i, i + 1);

                /**
                 * Normal Annual premium and
                 * Premium paying term
                 */
                int normalAnnualPremium = getNormalAnnualPremium(currentYear);

                /**
                 * Risk Cover Normal
                 */
                riskCoverNormal = getRiskCoverNormal(currentYear, plan);
                // riskCoverNormal holds only this plan's cover, and it is also the base for this
                // plan's accidental cover below.
                previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + riskCoverNormal);

                /**
                 * Risk Cover Accidential
                 */
                previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() +
                        getRiskCoverAccidential(riskCoverNormal, currentYear));

                /**
                 * Normal Annual Premium
                 */
                previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium() + normalAnnualPremium);

                /**
                 * Premium
                 */
                previewModel.setPremium(previewModel.getPremium() + premium);

                /**
                 * Loan Value
                 */
                previewModel.setLoanValue(previewModel.getLoanValue() + getLoanValue(i));

                /**
                 * Surrender Value
                 */
                previewModel.setSurrenderValue((int) CustomMath.round(previewModel.getSurrenderValue() + surrenderValue, 0));

                /**
                 * Amount Received
                 */
                // Update If Settlement Year Available
                if (i == term) {
                    // mat_amnt is set only when i equals the term; before that it keeps whatever
                    // an earlier run left in it.
                    mat_amnt = getAmountReceived(i);
                }

                // A settlement period longer than one year spreads the maturity amount over
                // setlmntYr yearly payouts instead of a single payment.
                if (setlmntYr > 1) {
                    // The yearly payout is the maturity amount times the factor per 1000; a
                    // maturity amount of 100000 with a factor of 220 gives 22000 a year. In this
                    // branch it is recalculated, with a database lookup, every year.
                    setlmnt_amnt = getAmountReceived(term) * getSetlmentFactor() / 1000;
                    // Window of setlmntYr years starting at the term; with term 20 and setlmntYr 5
                    // it covers i = 20 to 24.
                    if (i >= term && i < term + setlmntYr) {
                        // Each payout shrinks the balance still owed: in the example above, 100000
                        // becomes 78000 after the first payout of 22000.
                        mat_amnt = mat_amnt - (int)Math.round(setlmnt_amnt);
                        // While a balance remains it is added to both covers for the year; once it
                        // reaches zero or below, no extra cover is added.
                        if (mat_amnt > 0) {
                            //add additional risk cover
                            int addlRiskCover = mat_amnt;
                            previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + addlRiskCover);
                            previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + addlRiskCover);
                        }
                        // Inside the window the row receives the settlement payout in place of
                        // getAmountReceived.
                        previewModel.setAmountRecieved(previewModel.getAmountRecieved() + (int)Math.round(setlmnt_amnt));
                    }
                    else
                        previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountReceived(i));
                }
                else {
                    // Single-payment case: the term year gets the full risk cover and years from
                    // ppt on get 8 % of the sum assured, both through getAmountReceived.
                    previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountReceived(i));
                }
                /**
                 * Net Amount Received
                 */
                getNetAmountReceived();

            // Year not calculated yet: create it
            } else {
                // A new row gets its age and year once; rows already in the map keep the age and
                // year of whoever created them.
                previewModel = new PreviewModel();
                previewModel.setAge(age + i);
                previewModel.setYear(fpYear + i);
                // Inserted before the figures are filled in; the same object is changed
                // afterwards, so the map entry holds the final values.
                linkedMap.put(fpYear + i, previewModel);

                // Premium
                int premium = getPremium(fpYear + i, i + 1);

                /**
                 * Normal Annual premium and
                 * Premium paying term
                 */
                int normalAnnualPremium = getNormalAnnualPremium(i + 1);

                /**
                 * Risk Cover Normal
                 */
                riskCoverNormal = getRiskCoverNormal(i + 1, plan);
                previewModel.setRiskCoverNormal(riskCoverNormal);

                /**
                 * Risk Cover Accidential
                 */
                previewModel.setRiskCoverAccidential(getRiskCoverAccidential(previewModel.getRiskCoverNormal(), i + 1));

                /**
                 * Normal Annual Premium
                 */
                previewModel.setNormalAnnualPremium(normalAnnualPremium);

                /**
                 * Premium
                 */
                previewModel.setPremium(premium);

                /**
                 * Loan Value
                 */
                previewModel.setLoanValue(getLoanValue(i));

                /**
                 * Surrender Value
                 */
                previewModel.setSurrenderValue((int) CustomMath.round(surrenderValue, 0));

                /**
                 * Amount Received
                 */
                if (i == term) {
                    mat_amnt = getAmountReceived(i);
                }
                if (setlmntYr > 1) {
                    if (i >= term && i < term + setlmntYr) {
                        // Unlike the existing-row branch, the payout is looked up only inside the
                        // window.
                        setlmnt_amnt = getAmountReceived(term) * getSetlmentFactor() / 1000;
                        mat_amnt = mat_amnt - (int)Math.round(setlmnt_amnt);
                        if (mat_amnt > 0) {
                            //add additional risk cover
                            int addlRiskCover = mat_amnt + previewModel.getRiskCoverNormal();
                            // This is the balance plus this year's normal cover, and it replaces
                            // both covers, so the accidental cover set above is overwritten with
                            // the same value as the normal cover.
                            previewModel.setRiskCoverNormal(addlRiskCover);
                            previewModel.setRiskCoverAccidential(addlRiskCover);
                        }
                        // Set rather than added, since this row was created in this iteration.
                        previewModel.setAmountRecieved((int)Math.round(setlmnt_amnt));
                    }
                    else
                        previewModel.setAmountRecieved(getAmountReceived(i));
                }
                else {
                    previewModel.setAmountRecieved(getAmountReceived(i));
                }
                /**
                 * Net Amount Received
                 */
                getNetAmountReceived();
            }
            // Example: with term 20 and i = 0 this gives 14.5.
            progress = 10.0 + incrementTerm * (i + 1); // Add 10% of Term Already calculated
            /* Main Progress Bar Calculation On display of Plan*/
            MainActivity.progressBarHandler.post(() -> {
                // The runnable runs later on the handler's thread and reads the progress field at
                // that time, which may already hold a later year's value.
                MainActivity.progressBarTerm.setProgress((int) progress); // Set Progress on per term
                // Overall progress is the progress earlier plans already reached plus this plan's
                // share, scaled by its own percentage.
                mainProgress = MainActivity.progressStatusPlan + (IdeaMixCalculator.incrementPlan * progress / 100);
                MainActivity.progressBarPlan.setProgress((int) mainProgress);
            });
            MainActivity.setTermText(String.valueOf(plan), String.valueOf((int) progress), (i + 1) + "/" + term);
            // Reads mainProgress as last written by a runnable that has already run; the runnable
            // just posted may not have run yet.
            MainActivity.setPlanText(String.valueOf((int) mainProgress), IdeaMixCalculator.calculatedPlans + "/" + BIMData.getTotalPlans());

            ++i;
        }
    }

    /**
     * Runs the same year-by-year calculation as calculatePlan but reports progress through
     * BlissPlan instead of MainActivity. A change to the row logic must be made here, in
     * calculatePlan and in calculateSpecificPlan to keep their results consistent.
     */
    @Override
    public void calculateBlissPlan() {

        age = bimData.getAge();
        plan = bimData.getPlan();
        bonus = bimData.getBonus();
        ppt = bimData.getPpt();
        rcaPPT = ppt;
        setlmntYr = bimData.getStlmntYr();
        int maxYear = 101 - age;
        encashmentYear = 2;
        modeFactor = bimData.getModeFactor();
        fpYear = bimData.getYear(bimData.getDate());
        term = bimData.getTerm();
        // 10% method Started for each plan
        BlissPlan.setTermText(String.valueOf(plan), "0", "1/" + term);
        fab = bimData.getFab();
        sumAssured = bimData.getSumAssured();
        // Must follow the sumAssured assignment, as in calculatePlan.
        FABColumn = getFABCount();
        BlissPlan.setTermText(String.valueOf(plan), "10", "1/" + term);
        incrementTerm = 90D / term;
        progress = 0;

        // Calculation
        for (int i = 0; i < maxYear; ) {
            if (isStopped) break;
            previewModel = new PreviewModel();

            // If the year already exists, add to its values, else create it
            PreviewModel model = linkedMap.get(fpYear + i);

            // Existing row: every figure is added to what other plans stored for this calendar
            // year.
            if (model != null) {
                previewModel = linkedMap.get(fpYear + i);

                int currentYear = i + 1;

                // Premium
                int premium = getPremium(fpYear + i, i + 1);

                /**
                 * Normal Annual premium and
                 * Premium paying term
                 */
                int normalAnnualPremium = getNormalAnnualPremium(currentYear);

                /**
                 * Risk Cover Normal
                 */
                riskCoverNormal = getRiskCoverNormal(currentYear, plan);
                previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + riskCoverNormal);

                /**
                 * Risk Cover Accidential
                 */
                previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() +
                        getRiskCoverAccidential(riskCoverNormal, currentYear));

                /**
                 * Normal Annual Premium
                 */
                previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium() + normalAnnualPremium);

                /**
                 * Premium
                 */
                previewModel.setPremium(previewModel.getPremium() + premium);

                /**
                 * Loan Value
                 */
                previewModel.setLoanValue(previewModel.getLoanValue() + getLoanValue(i));

                /**
                 * Surrender Value
                 */
                previewModel.setSurrenderValue((int) CustomMath.round(previewModel.getSurrenderValue() + surrenderValue, 0));

                /**
                 * Amount Received
                 */
                // Update If Settlement Year Available
                if (i == term) {
                    mat_amnt = getAmountReceived(i);
                }

                if (setlmntYr > 1) {
                    setlmnt_amnt = getAmountReceived(term) * getSetlmentFactor() / 1000;
                    // Same settlement window as in calculatePlan: setlmntYr years starting at the
                    // term.
                    if (i >= term && i < term + setlmntYr) {
                        mat_amnt = mat_amnt - (int)Math.round(setlmnt_amnt);
                        if (mat_amnt > 0) {
                            //add additional risk cover
                            int addlRiskCover = mat_amnt;
                            previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + addlRiskCover);
                            previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + addlRiskCover);
                        }
                        previewModel.setAmountRecieved(previewModel.getAmountRecieved() + (int)Math.round(setlmnt_amnt));
                    }
                    else
                        previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountReceived(i));
                }
                else {
                    previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountReceived(i));
                }
                /**
                 * Net Amount Received
                 */
                getNetAmountReceived();

            // Year not calculated yet: create it
            } else {
                previewModel = new PreviewModel();
                previewModel.setAge(age + i);
                previewModel.setYear(fpYear + i);
                linkedMap.put(fpYear + i, previewModel);

                // Premium
                int premium = getPremium(fpYear + i, i + 1);

                /**
                 * Normal Annual premium and
                 * Premium paying term
                 */
                int normalAnnualPremium = getNormalAnnualPremium(i + 1);

                /**
                 * Risk Cover Normal
                 */
                riskCoverNormal = getRiskCoverNormal(i + 1, plan);
                previewModel.setRiskCoverNormal(riskCoverNormal);

                /**
                 * Risk Cover Accidential
                 */
                previewModel.setRiskCoverAccidential(getRiskCoverAccidential(previewModel.getRiskCoverNormal(), i + 1));

                /**
                 * Normal Annual Premium
                 */
                previewModel.setNormalAnnualPremium(normalAnnualPremium);

                /**
                 * Premium
                 */
                previewModel.setPremium(premium);

                /**
                 * Loan Value
                 */
                previewModel.setLoanValue(getLoanValue(i));

                /**
                 * Surrender Value
                 */
                previewModel.setSurrenderValue((int) CustomMath.round(surrenderValue, 0));

                /**
                 * Amount Received
                 */
                if (i == term) {
                    mat_amnt = getAmountReceived(i);
                }
                if (setlmntYr > 1) {
                    if (i >= term && i < term + setlmntYr) {
                        setlmnt_amnt = getAmountReceived(term) * getSetlmentFactor() / 1000;
                        mat_amnt = mat_amnt - (int)Math.round(setlmnt_amnt);
                        if (mat_amnt > 0) {
                            //add additional risk cover
                            int addlRiskCover = mat_amnt + previewModel.getRiskCoverNormal();
                            previewModel.setRiskCoverNormal(addlRiskCover);
                            previewModel.setRiskCoverAccidential(addlRiskCover);
                        }
                        previewModel.setAmountRecieved((int)Math.round(setlmnt_amnt));
                    }
                    else
                        previewModel.setAmountRecieved(getAmountReceived(i));
                }
                else {
                    previewModel.setAmountRecieved(getAmountReceived(i));
                }
                /**
                 * Net Amount Received
                 */
                getNetAmountReceived();
            }
            // Same progress formula as in calculatePlan, reported through BlissPlan.
            progress = 10.0 + incrementTerm * (i + 1); // Add 10% of Term Already calculated
            /* Main Progress Bar Calculation On display of Plan*/
            BlissPlan.progressBarHandler.post(() -> {
                BlissPlan.progressBarTerm.setProgress((int) progress); // Set Progress on per term
                mainProgress = BlissPlan.progressStatusPlan + (IdeaMixCalculator.incrementPlan * progress / 100);
                BlissPlan.progressBarPlan.setProgress((int) mainProgress);
            });
            BlissPlan.setTermText(String.valueOf(plan), String.valueOf((int) progress), (i + 1) + "/" + term);
            BlissPlan.setPlanText(String.valueOf((int) mainProgress), IdeaMixCalculator.calculatedPlans + "/" + BIMData.getTotalPlans());

            ++i;
        }
    }

    /**
     * Looks up the settlement factor for the configured number of settlement years with the
     * "Yearly" frequency; callers use it as an amount per 1000 of the maturity amount. Each call
     * fetches the adapter again through DBAdapter.getAdapter.
     */
    private double getSetlmentFactor() {
        adapter = DBAdapter.getAdapter(context, dbPath);
        return adapter.getSettlementFactor(String.valueOf(bimData.getStlmntYr()), "Yearly");
    }

    @Override
    public void calculateCrorpatiPlan() {

    }

    /**
     * Builds the same rows as calculatePlan with no progress reporting and without the net amount
     * step, so this method never touches premiumOwn or netAmountRecieved.
     */
    @Override
    public void calculateSpecificPlan() {

        age = bimData.getAge();
        plan = bimData.getPlan();
        bonus = bimData.getBonus();
        ppt = bimData.getPpt();
        rcaPPT = ppt;
        setlmntYr = bimData.getStlmntYr();
        int maxYear = 101 - age;
        encashmentYear = 2;
        modeFactor = bimData.getModeFactor();
        fpYear = bimData.getYear(bimData.getDate());
        term = bimData.getTerm();
        fab = bimData.getFab();
        sumAssured = bimData.getSumAssured();
        // Must follow the sumAssured assignment so the band comes from the full sum assured.
        FABColumn = getFABCount();

        // Calculation
        for (int i = 0; i < maxYear; ++i) {
            if (isStopped) break;
            previewModel = new PreviewModel();

            // If the year already exists, add to its values, else create it
            PreviewModel model = linkedMap.get(fpYear + i);

            // Existing row: figures are added to those stored by earlier plans for this calendar
            // year.
            if (model != null) {
                previewModel = linkedMap.get(fpYear + i);

                int currentYear = i + 1;

                // Premium
                int premium = getPremium(fpYear + i, i + 1);

                /**
                 * Normal Annual premium and
                 * Premium paying term
                 */
                int normalAnnualPremium = getNormalAnnualPremium(currentYear);

                /**
                 * Risk Cover Normal
                 */
                riskCoverNormal = getRiskCoverNormal(currentYear, plan);
                previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + riskCoverNormal);

                /**
                 * Risk Cover Accidential
                 */
                previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() +
                        getRiskCoverAccidential(riskCoverNormal, currentYear));

                /**
                 * Normal Annual Premium
                 */
                previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium() + normalAnnualPremium);

                /**
                 * Premium
                 */
                previewModel.setPremium(previewModel.getPremium() + premium);

                /**
                 * Loan Value
                 */
                previewModel.setLoanValue(previewModel.getLoanValue() + getLoanValue(i));

                /**
                 * Surrender Value
                 */
                previewModel.setSurrenderValue((int) CustomMath.round(previewModel.getSurrenderValue() + surrenderValue, 0));

                /**
                 * Amount Received
                 */
                // Update If Settlement Year Available
                if (i == term) {
                    mat_amnt = getAmountReceived(i);
                }
                if (setlmntYr > 1) {
                    setlmnt_amnt = getAmountReceived(term) * getSetlmentFactor() / 1000;
                    if (i >= term && i < term + setlmntYr) {
                        mat_amnt = mat_amnt - (int)Math.round(setlmnt_amnt);
                        if (mat_amnt > 0) {
                            //add additional risk cover
                            int addlRiskCover = mat_amnt;
                            previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + addlRiskCover);
                            previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + addlRiskCover);
                        }
                        previewModel.setAmountRecieved(previewModel.getAmountRecieved() + (int)Math.round(setlmnt_amnt));
                    }
                    else
                        previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountReceived(i));
                }
                else {
                    previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountReceived(i));
                }

            // Year not calculated yet: create it
            } else {
                previewModel = new PreviewModel();
                previewModel.setAge(age + i);
                previewModel.setYear(fpYear + i);
                // Inserted into the shared map before being filled, like in the other calculate
                // methods.
                linkedMap.put(fpYear + i, previewModel);

                // Premium
                int premium = getPremium(fpYear + i, i + 1);

                /**
                 * Normal Annual premium and
                 * Premium paying term
                 */
                int normalAnnualPremium = getNormalAnnualPremium(i + 1);

                /**
                 * Risk Cover Normal
                 */
                riskCoverNormal = getRiskCoverNormal(i + 1, plan);
                previewModel.setRiskCoverNormal(riskCoverNormal);

                /**
                 * Risk Cover Accidential
                 */
                previewModel.setRiskCoverAccidential(getRiskCoverAccidential(previewModel.getRiskCoverNormal(), i + 1));

                /**
                 * Normal Annual Premium
                 */
                previewModel.setNormalAnnualPremium(normalAnnualPremium);

                /**
                 * Premium
                 */
                previewModel.setPremium(premium);

                /**
                 * Loan Value
                 */
                previewModel.setLoanValue(getLoanValue(i));

                /**
                 * Surrender Value
                 */
                previewModel.setSurrenderValue((int) CustomMath.round(surrenderValue, 0));

                /**
                 * Amount Received
                 */
                if (i == term) {
                    mat_amnt = getAmountReceived(i);
                }
                if (setlmntYr > 1) {
                    if (i >= term && i < term + setlmntYr) {
                        setlmnt_amnt = getAmountReceived(term) * getSetlmentFactor() / 1000;
                        mat_amnt = mat_amnt - (int)Math.round(setlmnt_amnt);
                        if (mat_amnt > 0) {
                            //add additional risk cover
                            int addlRiskCover = mat_amnt + previewModel.getRiskCoverNormal();
                            previewModel.setRiskCoverNormal(addlRiskCover);
                            previewModel.setRiskCoverAccidential(addlRiskCover);
                        }
                        previewModel.setAmountRecieved((int)Math.round(setlmnt_amnt));
                    }
                    else
                        previewModel.setAmountRecieved(getAmountReceived(i));
                }
                else {
                    previewModel.setAmountRecieved(getAmountReceived(i));
                }
            }
        }
    }

    @Override
    public List<String> getColumnNames() {
        return null;
    }

    /**
     * Picks the FAB column by sum assured band: up to 25000 gives FAB1, 25001 to 50000 gives FAB2,
     * 50001 to 199999 gives FAB3, and 200000 and above gives FAB4. Because sumAssured is an int
     * the bands leave no gap, so a column is always chosen; 100000 gives FAB3.
     */
    private String getFABCount() {
        if (sumAssured <= 25000) {
            FABColumn = "FAB1";
        } else if (sumAssured >= 25001 && sumAssured <= 50000) {
            FABColumn = "FAB2";
        } else if (sumAssured >= 50001 && sumAssured <= 199999) {
            FABColumn = "FAB3";
        } else if (sumAssured >= 200000) {
            FABColumn = "FAB4";
        }
        return FABColumn;
    }

    /**
     * Normal risk cover for a one-based policy year, taken from the first matching case: age 100
     * gives 0; young entry ages use a cover computed from the basic premium; full paying plans and
     * years within pptUpto use sum assured plus bonus and FAB value; later years of a limited
     * paying plan use the reduced sum bs. It reads sumAssured as last set by getPremium.
     */
    private int getRiskCoverNormal(int currentYear, int plan) {
        int riskCover = 0;
        // tr is added unchanged in most formulas below.
        double tr = bimData.getSumTR();

        // Compute Sum Assured from the basic premium
        double sumAssuredComputed = bimData.getBasicPremium()/1.045d;

        // Sum assured reduced in proportion pptUpto / ppt
        double lp =bimData.getPptUpto();
        double lpt = ppt;
        // Example: pptUpto 10, ppt 20 and sum assured 100000 give bs = 50000.
        double bs = (lp/lpt) *bimData.getSumAssured();
        // Rate per 1000 per year from getLoyality(), applied to the years after ppt.
        double ba = bimData.getLoyality();

        // Attained age is age + currentYear - 1, so for entry age 30 the cover is 0 in policy year
        // 71.
        if (currentYear + age - 1 == 100) {// Next Ensuing Year Age = 100 Yrs is excluded
            riskCover = 0;

            // Entry age 7: 1st year cover is the computed sum assured
        } else if (currentYear == 1 && age == 7) {
            // Example: a basic premium of 10450 gives 10000.
            riskCover = (int) sumAssuredComputed;
        }
        // Entry age below 7: 2nd year cover is twice the computed sum assured
        else if(currentYear == 2 && age != 7 && age < 8){
            // The cast applies before the doubling, so the computed value is truncated first and
            // then doubled. For entry age 7 the second year skips this case and falls through to
            // the later ones.
            riskCover = (int) sumAssuredComputed * 2;
        }
        else if(currentYear == 1 && age < 8){

            // Entry age below 7: 1st year cover is the computed sum assured
            riskCover = (int) sumAssuredComputed;
        }
        else if (ppt == bimData.getPptUpto()){
            // Full paying plan within ppt: the bonus accrues for each year so far. Example: sum
            // assured 100000, bonus 40, year 5, with tr and FAB value 0, gives 100000 + 20000 =
            // 120000.
            if(currentYear <= ppt){
                adapter = DBAdapter.getAdapter(context, dbPath);
                int fabValue = adapter.getFABValue(String.valueOf(bimData.getPlan()), String.valueOf(currentYear), FABColumn);
                riskCover = (int) CustomMath.round(sumAssured + tr + ((double) sumAssured * bonus / 1000 * currentYear) + (((double) sumAssured / 1000) * (double) fabValue), 0);
            }
            else {
                adapter = DBAdapter.getAdapter(context, dbPath);
                int fabValue = adapter.getFABValue(String.valueOf(bimData.getPlan()), String.valueOf(currentYear), FABColumn);
                // After ppt the bonus stops at ppt years, and the getLoyality() rate accrues for
                // each year beyond ppt instead.
                riskCover = (int) CustomMath.round(sumAssured + tr + ((double) sumAssured * bonus / 1000 * ppt) + (sumAssured * ba / 1000 * (currentYear - ppt)) + (((double) sumAssured / 1000) * (double) fabValue), 0);
            }

        }
        else if (currentYear <= bimData.getPptUpto()) {
            // Within the limited premium paying years
            adapter = DBAdapter.getAdapter(context, dbPath);
            int fabValue = adapter.getFABValue(String.valueOf(bimData.getPlan()), String.valueOf(currentYear), FABColumn);
            // Same formula as the full paying case, used while the year is within pptUpto.
            riskCover = (int) CustomMath.round(sumAssured + tr + ((double) sumAssured * bonus / 1000 * currentYear) + (((double) sumAssured / 1000) * (double) fabValue), 0);
        }
        else {
            if (currentYear <= ppt) {
                adapter = DBAdapter.getAdapter(context, dbPath);

                // Bonus for the pptUpto paying years only; with the figures above it is 100000 *
                // 40 / 1000 * 10 = 40000.
                prevBonus = ((double) bimData.getSumAssured() * bonus / 1000 * bimData.getPptUpto());

                // In the gap years the cover is the reduced sum plus that bonus, with no FAB value
                // and no tr.
                riskCover = (int) CustomMath.round((bs + prevBonus),0);
            }
            else{
                adapter = DBAdapter.getAdapter(context, dbPath);
                // Looks up the FAB value one year earlier than the other cases do.
                int fabValue = adapter.getFABValue(String.valueOf(bimData.getPlan()), String.valueOf(currentYear - 1), FABColumn);
                // Relies on prevBonus from an earlier gap-year call; it holds whatever the last
                // such call stored, or 0 if none was made on this instance.
                riskCover = (int) CustomMath.round((tr + bs + ((bs * ba /1000) * (currentYear-1)) + bs /1000 * fabValue + prevBonus), 0);
            }
        }

        return riskCover;
    }

    /**
     * Cover at maturity: 0 at age 100, the plain sum assured after the term, and otherwise sum
     * assured plus bonus for all ppt years plus a FAB amount. The FAB amount comes from the fab
     * field at the term, from the table for years 15 and later, and is 0 before year 15.
     */
    private int getRiskCoverNormal_maturity(int currentYear, int plan){

        if (currentYear  - 1 + age == 100) {// Ensuing Year Age = 100 Yrs is excluded
            return 0;
        }
        if (currentYear > term) {
            return sumAssured;
        }

        double fabAmount;
        if (currentYear == term) {
            fabAmount = (double) sumAssured / 1000 * fab;
        }
        else if (currentYear >= 15) {
            adapter = DBAdapter.getAdapter(context, dbPath);
            int fabValue = adapter.getFABValue(String.valueOf(bimData.getPlan()), String.valueOf(currentYear), FABColumn);
            fabAmount = (double) fabValue * ((double) sumAssured / 1000);
        }
        else {
            fabAmount = 0;
        }

        // Example: sum assured 100000, bonus 40, ppt 15 and year 10 give 100000 + 60000 + 0 =
        // 160000.
        return (int) CustomMath.round((sumAssured + ((double) sumAssured * bonus / 1000 * ppt) + fabAmount), 0);
    }

    /**
     * Adds the capped sum to the normal cover when the entry age is at least 18 and the year
     * qualifies; otherwise it returns the normal cover unchanged.
     */
    private int getRiskCoverAccidential(int riskCoverNormal, int currentYear) {
        int riskCover = riskCoverNormal;

        // DAB/ADB sum is capped at 10000000
        int sumDab = sumAssured > 10000000 ? 10000000 : sumAssured;

        // Eligibility depends on the entry age, not the attained age.
        if (age >= 18) {
            // Not in the years between pptUpto and ppt
            boolean outsideGap = currentYear <= bimData.getPptUpto() || currentYear > ppt;
            boolean covered;
            // For a type other than DAB with a sum set, the attained age must also be 70 or below;
            // for entry age 30 that means policy years up to 41.
            if (!bimData.getDAB_TYPE().equalsIgnoreCase("DAB") && bimData.getSumDAB() > 0) {
                // Other than DAB: covered up to age 70
                covered = outsideGap && ((bimData.getPptUpto() == ppt && age + currentYear - 1 <= 70)
                        || (currentYear < rcaPPT && age + currentYear - 1 <= 70));
            } else {
                // For the DAB type, or when no sum is set, cover ends before year rcaPPT, so with
                // ppt 20 the last covered year is 19.
                covered = outsideGap && currentYear < rcaPPT && bimData.getSumDAB() > 0;
            }
            if (covered) {
                riskCover += sumDab;
            }
        }

        return riskCover;
    }

    /**
     * Premium shown for a one-based policy year, paid until the shorter of pptUpto and ppt and 0
     * after that. The first year uses the total premium and later years the subsequent-year
     * premium. Once age + year passes getDabAgeMax(), or 70 when that is 0 or less, the DAB
     * premium is removed from the total premium; for example, entry age 60 in year 11 gives 71,
     * which is above 70.
     */
    private int getNormalAnnualPremium(int currentYear) {

        int normalAnnualPremium = 0;
        int value = bimData.getPptUpto() < ppt ? bimData.getPptUpto() : ppt;
        if (currentYear <= value) {
            normalAnnualPremium = (currentYear > 1) ? (bimData.getSubYearPremium()) : (bimData.getTotalPremium());
            if (bimData.getDabAgeMax() > 0) {
                if (currentYear + age > bimData.getDabAgeMax()) {
                    normalAnnualPremium = bimData.getTotalPremium() - bimData.getDabPremium();
                }
            } else {
                if (currentYear + age > 70) {
                    normalAnnualPremium = bimData.getTotalPremium() - bimData.getDabPremium();
                }

            }
        }
        // A zero premium stays zero after the mode factor.
        return normalAnnualPremium * modeFactor;
    }

    /**
     * Also sets sumAssured for policyYear as a side effect, and the calling loop relies on that.
     */
    private int getPremium(int year, int policyYear) {

        // Differs from getNormalAnnualPremium only in the case without a DAB age limit, where the
        // rider premium is subtracted from this year's premium instead of the DAB premium from the
        // total.
        updateSumAssured(policyYear);
        int premium = 0;
        // Premium is paid only up to the shorter paying period; later years give 0.
        int value = bimData.getPptUpto() < ppt ? bimData.getPptUpto() : ppt;
        if (policyYear <= value) {
            premium = (policyYear > 1) ? (bimData.getSubYearPremium()) : (bimData.getTotalPremium());
            if (bimData.getDabAgeMax() > 0) {
                if (policyYear + age > bimData.getDabAgeMax()) {
                    premium = bimData.getTotalPremium() - bimData.getDabPremium();
                }
            } else {
                if (policyYear + age > 70) {
                    premium = premium - bimData.getRiderPremium();
                }

            }
        }

        premium = premium * modeFactor;

        return premium;
    }

    /**
     * Keeps the full sum assured during the paying years and reduces it in proportion pptUpto /
     * ppt afterwards, truncating to int. Example: sum assured 100000, pptUpto 10 and ppt 20 give
     * 50000 from year 11 on; when pptUpto equals ppt it stays unchanged.
     */
    private void updateSumAssured(int currentYear) {
        if (currentYear > ( bimData.getPptUpto() < ppt ? bimData.getPptUpto() : ppt)) {
            double lp = bimData.getPptUpto();
            double lpt = (double)ppt;
            double sumAssuredD = bimData.getSumAssured();
            sumAssured = (int) ((lp / lpt) * sumAssuredD); // SA x (Lp/Lpt)
        }
        else {
            sumAssured = bimData.getSumAssured(); // SA
        }
    }

    /**
     * Lists the years from fpYear on: each year up to advPreYr, then advPreCount years apart,
     * because the jump plus the loop increment advance by advPreCount. Example: fpYear 2020, ppt
     * 5, advPreYr 2022 and advPreCount 3 give 2020, 2021, 2022, 2025. The bound is checked before
     * the jump, so the last year added can lie beyond fpYear + ppt; advPreCount must be at least 1
     * for the loop to move forward.
     */
    private ArrayList<Integer> getPremiumYears(int advPreYr, int advPreCount, int ppt, int fpYear) {
        ArrayList<Integer> years = new ArrayList<>();

        for (int i = fpYear; i <= fpYear + ppt; i++) {
            if (i < advPreYr) {
                years.add(i);
            } else if (i == advPreYr) {
                years.add(i);
            } else {
                // Skip ahead by the advance premium gap
                i = i + advPreCount - 1;
                years.add(i);
            }
        }
        return years;
    }

    /**
     * Takes the zero-based year. It returns 0 before encashmentYear and in the term year, a
     * factor-based value while the year is below ppt, and 90 % of a cover-like amount after ppt.
     */
    private double getSurrenderValue(int year) {
        double surrenderValue = 0;

        int currentYear = year + 1;
        //return surrender values till PPT
        if (year >= encashmentYear && year < ppt) {
            // lp equals year in this branch, because year is below ppt.
            double bs = sumAssured, lp = Math.min(year, ppt), lpt = ppt;
            double sMt = DBAdapter.getAdapter(context, dbPath).getSurrenderFactor(year, ppt,"SV");
            double bonusAmount = sumAssured * bonus / 1000 * year;
            // Example: sum assured 100000, ppt 20, year 5, bonus 40 and factor 30 give (25000 +
            // 20000) * 30 / 100 = 13500.
            surrenderValue = ((bs * lp / lpt + bonusAmount) * sMt) / 100;
        }

        // After Ppt
        else if (year >= ppt && bimData.getTerm() != year) {
            adapter = DBAdapter.getAdapter(context, dbPath);
            // After ppt the one-based year is used both for the FAB lookup and for the loyalty
            // accrual.
            int fabValue = adapter.getFABValue(String.valueOf(bimData.getPlan()), String.valueOf(currentYear), FABColumn);
            // The amount is rounded to an int and divided by 100 in integer arithmetic before
            // being multiplied by 90, so any remainder below 100 is dropped: 123456 becomes 1234 *
            // 90 = 111060.
            double surrenderAmount = (int) CustomMath.round((int) CustomMath.round(sumAssured + (sumAssured * (double) bimData.getLoyality() / 1000 * currentYear) + (((double) sumAssured / 1000) * (double) fabValue), 0) / 100 * 90, 0);
            surrenderValue = (int)CustomMath.round(surrenderAmount,0);
        }

        return surrenderValue;
    }

    /**
     * Also stores the year's surrender value in the surrenderValue field, which the calling loop
     * copies into the row after this call.
     */
    private int getLoanValue(int year) {
        int loanValue = 0;
        surrenderValue = getSurrenderValue(year);
        // Before ppt, or without surrender value: 90 % of the surrender value
        if (year < bimData.getPpt() || surrenderValue == 0) {
            loanValue = (int) CustomMath.round(surrenderValue / 100 * 90, 0);
        } else
            loanValue = (int) ((double) sumAssured * 8 / 100 * 5); // five times 8 % of sum assured
        return loanValue;
    }

    /**
     * Takes the zero-based year. The term year pays the normal risk cover for the policy year
     * equal to the term, years from ppt on pay 8 % of the current sum assured (8000 for 100000),
     * and earlier years pay 0. The term check comes first, so the term year does not also get the
     * 8 %.
     */
    private int getAmountReceived(int year) {
        int amountReceived = 0;
        if (bimData.getTerm() == year) {
            // Maturity year: full risk cover
            amountReceived = getRiskCoverNormal(year, plan);
        } else if (year >= bimData.getPpt()) {
            // 8 % of sum assured each year after ppt
            amountReceived = (int) ((double) sumAssured * 8 / 100);
        }
        return amountReceived;
    }

    /**
     * Works on the previewModel field, so for a shared row it compares the combined amount and
     * premium of all plans written to it. A positive surplus goes to netAmountRecieved; otherwise
     * the shortfall goes to premiumOwn, so 8000 received against a 10000 premium gives premiumOwn
     * 2000. With nothing received, the whole premium is premiumOwn.
     */
    private void getNetAmountReceived() {

        if (previewModel.getAmountRecieved() > 0) {
            // Not Less than Zero Positive Value As Required
            int netAmountReceived = previewModel.getAmountRecieved() - previewModel.getPremium();
            // Positive NetAmountReceived
            if (netAmountReceived > 0) {
                previewModel.setPremiumOwn(0);
                previewModel.setNetAmountRecieved(netAmountReceived);
            }
            else {
                previewModel.setPremiumOwn(Math.abs(netAmountReceived));
                previewModel.setNetAmountRecieved(0);
            }
        } else {
            previewModel.setPremiumOwn(previewModel.getPremium());
            previewModel.setNetAmountRecieved(0);
        }
    }

    /**
     * Stop Calculation
     */

    @Override
    public void stopCalculating() {
        // Only sets the flag; a running loop notices it at the start of its next year.
        isStopped = true;
    }
}
