/*
 * Builds a year-by-year projection for one policy and merges it into a shared map of PreviewModel
 * rows keyed by calendar year, so several plans can add into the same rows. Each calculate method
 * first copies the policy inputs from BIMData into fields. It then walks policy years 0 to term,
 * and for each year derives normal and accidental risk cover, premiums, a surrender value and the
 * premium paid against the amount received. calculatePlan also reports progress to MainActivity's
 * bars and labels. The helpers read those fields and the current previewModel, so they only give
 * meaningful results after the setup at the top of a calculate method.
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
 * Keeps the inputs of the current calculate call in fields so the private helpers can share them
 * without parameters; linkedMap is the caller's map reference, so rows written here are visible to
 * the caller.
 */
public class IMC_859 implements IMC {

    private BIMData bimData;
    private Context context;
    private int fpYear, age, fab, term, bonus, sumAssured, riskCoverNormal, ppt;
    private float tax;
    private String mode, FABColumn;
    private boolean isStopped;

    private Map<Integer, PreviewModel> linkedMap;
    private PreviewModel previewModel;
    /**
     * surrenderValue is set as a side effect of getLoanValue and read right after by the loop for
     * the same year, so getLoanValue must be called before the surrender value is stored.
     */
    private double ammountReceived, progress, incrementTerm, mainProgress, surrenderValue;

    private ArrayList<Integer> yearList;
    private List<String> columnNames;

    private DBAdapter adapter;
    private int encashmentYear;
    /**
     * Holds the last value computed by getRiskCoverNormal.
     */
    private int RiskCover = 0;
    private String dbPath;
    private int riskCover;
    private int rcaPPT;
    /**
     * Multiplies every premium returned by getPremium and getNormalAnnualPremium; it is 1 until a
     * calculate method reads it from bimData.
     */
    private int modeFactor = 1;

    public IMC_859(Context context, String dbPath, BIMData bimData, Map<Integer, PreviewModel> linkedMap) {
        this.context = context;
        this.dbPath = dbPath;
        this.bimData = bimData;
        this.linkedMap = linkedMap;
        adapter = DBAdapter.getAdapter(context, dbPath);
    }

    @Override
    public void calculatePlan() {
        age = bimData.getAge();
        int plan = bimData.getPlan();
        bonus = bimData.getBonus();
        ppt = bimData.getPpt();
        // rcaPPT is the number of policy years that get accidental cover; by default it matches
        // the premium paying term.
        rcaPPT = ppt;

        encashmentYear = 1;

        // Example: age 30 gives rcaPPT 40, so accidental cover is added through policy year 40.
        if (plan == 8) //accidental cover for plan 8 runs up to age 70
            rcaPPT = 70 - age;

        modeFactor = bimData.getModeFactor();
        // fpYear is the calendar year of the first policy year; every row key below is fpYear plus
        // the year offset.
        fpYear = bimData.getYear(bimData.getDate());
        term = bimData.getTerm();
        MainActivity.setTermText(String.valueOf(plan), "0", "1/" + term);
        mode = bimData.getMode();
        fab = bimData.getFab();
        sumAssured = bimData.getSumAssured();
        // The tax percentage becomes a fraction, e.g. 18 becomes 0.18.
        tax = BIMData.getTax() / 100.0F;
        FABColumn = getFABCount();
        MainActivity.setTermText(String.valueOf(plan), "10", "1/" + term);


        // The term bar reserves its first 10 points for setup and shares the other 90 across the
        // years, e.g. term 20 gives 4.5 points per year.
        incrementTerm = (double) 90 / (double) term;
        progress = 0;

        // The loop runs term + 1 times, so it also writes policy year term + 1, where
        // getRiskCoverNormal returns 0 and premiums are 0 whenever ppt is at most term.
        for (int i = 0; i < (term + 1); i++) {

            if (!isStopped) {

                previewModel = new PreviewModel();
                // A row that another plan already created is added to, so each row holds totals
                // over all plans; the surrender value is rounded only after the sum.
                if (linkedMap.get(fpYear + i) != null) {
                    previewModel = linkedMap.get(fpYear + i);

                    riskCoverNormal = getRiskCoverNormal(i + 1, plan);

                    int premium = getPremium(fpYear + i, i + 1);
                    int normalAnnualpremium = getNormalAnnualPremium(i + 1);

                    previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + riskCoverNormal);
                    previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + getRiskCoverAccidential(riskCoverNormal, i + 1));
                    previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium() + normalAnnualpremium);
                    previewModel.setPremium(previewModel.getPremium() + premium);
                    previewModel.setLoanValue(previewModel.getLoanValue() + getLoanValue(i + 1));
                    previewModel.setSurrenderValue((int) CustomMath.round(previewModel.getSurrenderValue() + surrenderValue, 0));
                    // getNetAmountRecieved works on the previewModel field and on the row's
                    // current premium total, so it runs after premium has been added.
                    getNetAmountRecieved();
                } else {
                    previewModel = new PreviewModel();
                    previewModel.setAge(age + i);
                    previewModel.setYear(fpYear + i);
                    // The new row is put into the map before it is filled, so later plans find it
                    // and add to it.
                    linkedMap.put(fpYear + i, previewModel);

                    riskCoverNormal = getRiskCoverNormal(i + 1, plan);

                    int premium = getPremium(fpYear + i, i + 1);
                    int normalAnnualpremium = getNormalAnnualPremium(i + 1);

                    previewModel.setRiskCoverNormal(riskCoverNormal);
                    previewModel.setRiskCoverAccidential(getRiskCoverAccidential(previewModel.getRiskCoverNormal(), i + 1));
                    previewModel.setNormalAnnualPremium(normalAnnualpremium);
                    previewModel.setPremium(premium);
                    previewModel.setLoanValue(getLoanValue(i + 1));
                    previewModel.setSurrenderValue((int) CustomMath.round(surrenderValue, 0));
                    getNetAmountRecieved();
                }

                // Math.min keeps the extra last year at 100, e.g. term 20 and i = 20 gives 4.5 *
                // 20 + 10 = 100.
                progress = incrementTerm * Math.min(i + 1, term) + 10;
                // Overall progress starts from the progress already recorded for finished plans
                // and adds this plan's share (incrementPlan) scaled by the term percentage.
                mainProgress = MainActivity.progressStatusPlan + (IdeaMixCalculator.incrementPlan * progress / 100);
                final double termProgress = progress;
                final double planProgress = mainProgress;
                // The runnable uses the values captured when it is posted.
                MainActivity.progressBarHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.progressBarTerm.setProgress((int) termProgress);


                        MainActivity.progressBarPlan.setProgress((int) planProgress);

                    }
                });

                MainActivity.setTermText(String.valueOf(plan), String.valueOf((int) progress), Math.min(i + 1, term) + "/" + term);
                MainActivity.setPlanText(String.valueOf((int) mainProgress), IdeaMixCalculator.calculatedPlans + "/" + BIMData.getTotalPlans());


            } else {
                break;
            }
        }

        // On stop, the amount received is added to the row at fpYear + term, and that row is
        // created first if no plan has written it yet.
        if (isStopped) {

            if (linkedMap.get(fpYear + term) == null) {

                previewModel = new PreviewModel();
                linkedMap.put(fpYear + term, previewModel);
                previewModel.setAmountRecieved(getAmountRecieved(term));

            } else {

                previewModel = linkedMap.get(fpYear + term);
                previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved(term));

            }
        }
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
    public void calculateSpecificPlan() {
        // Does the same per-year arithmetic as calculatePlan but without the plan 8 change to
        // rcaPPT and without any progress or label updates.
        age = bimData.getAge();
        int plan = bimData.getPlan();
        bonus = bimData.getBonus();
        ppt = bimData.getPpt();
        rcaPPT = ppt;
        encashmentYear = 1;
        modeFactor = bimData.getModeFactor();
        fpYear = bimData.getYear(bimData.getDate());
        term = bimData.getTerm();
        mode = bimData.getMode();
        fab = bimData.getFab();
        sumAssured = bimData.getSumAssured();
        tax = BIMData.getTax() / 100.0F;
        FABColumn = getFABCount();

        for (int i = 0; i < (term + 1); i++) {
            if (!isStopped) {

                previewModel = new PreviewModel();
                if (linkedMap.get(fpYear + i) != null) {
                    previewModel = linkedMap.get(fpYear + i);

                    riskCoverNormal = getRiskCoverNormal(i + 1, plan);

                    int premium = getPremium(fpYear + i, i + 1);
                    int normalAnnualpremium = getNormalAnnualPremium(i + 1);

                    previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + riskCoverNormal);
                    previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + getRiskCoverAccidential(riskCoverNormal, i + 1));
                    previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium() + normalAnnualpremium);
                    previewModel.setPremium(previewModel.getPremium() + premium);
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
                    int normalAnnualpremium = getNormalAnnualPremium(i + 1);

                    previewModel.setRiskCoverNormal(riskCoverNormal);
                    previewModel.setRiskCoverAccidential(getRiskCoverAccidential(previewModel.getRiskCoverNormal(),i+1));
                    previewModel.setNormalAnnualPremium(normalAnnualpremium);
                    previewModel.setPremium(premium);
                    previewModel.setLoanValue(getLoanValue(i + 1));
                    previewModel.setSurrenderValue((int) CustomMath.round(surrenderValue, 0));
                    getNetAmountRecieved();
                }

            } else {
                break;
            }
        }

        if (isStopped) {

            if (linkedMap.get(fpYear + term) == null) {

                previewModel = new PreviewModel();
                linkedMap.put(fpYear + term, previewModel);
                previewModel.setAmountRecieved(getAmountRecieved(term));

            } else {

                previewModel = linkedMap.get(fpYear + term);
                previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved(term));

            }
        }
    }

    @Override
    public void stopCalculating() {
    }

    /**
     * Picks the FAB column from sumAssured bands that together cover every int value, e.g. 50000
     * gives FAB2 and 200000 gives FAB4; it also stores the result in the field.
     */
    private String getFABCount() {

        if (sumAssured <= 25000)
            FABColumn = "FAB1";

        else if (sumAssured >= 25001 && sumAssured <= 50000)
            FABColumn = "FAB2";

        else if (sumAssured >= 50001 && sumAssured <= 199999)
            FABColumn = "FAB3";

        else if (sumAssured >= 200000)
            FABColumn = "FAB4";

        return FABColumn;
    }

    /**
     * For Regular or Limited options, b is the basic premium divided by 1.045, and the cover is
     * the larger of sumAssured and year * b * 1.05 when sumAssured exceeds 10b, and otherwise the
     * larger of year * b * 1.05 and 10b. For other options the cover is the larger of sumAssured
     * and 1.25 times the basic premium. Years past the term get 0. Example: basic 10450 gives b =
     * 10000, and sumAssured 50000 is not above 100000, so year 3 gets max(31500, 100000) = 100000,
     * truncated by the int cast.
     */
    private int getRiskCoverNormal(int year, int plan) {

        if (year <= term) {
            if (bimData.getPolicyOption().contains("Regular") || bimData.getPolicyOption().contains("Limited")) {

                double b = (double) bimData.getBasicPremium() / 1.045;
                if (sumAssured > (10 * b)) {
                    RiskCover = (int) (sumAssured > ((double) year * b * 1.05) ? sumAssured : ((double) year * b * 1.05));
                } else {

                    RiskCover = (int) (((double) year * b * 1.05) > (10 * b) ? ((double) year * b * 1.05) : (10 * b));

                }

            } else if (sumAssured > (1.25 * bimData.getBasicPremium()))
                RiskCover = sumAssured;
            else
                RiskCover = (int) (1.25 * bimData.getBasicPremium());

        } else {
            RiskCover = 0;
        }

        return RiskCover;
    }

    /**
     * Adds the DAB sum while the policy year is within rcaPPT and, when a maximum DAB age is set,
     * while age + year stays at or below it. Example: age 30, max age 70 and rcaPPT 40 include
     * year 40 (age 70) but exclude year 41.
     */
    private int getRiskCoverAccidential(int riskcoverNormal,int year) {

        if (bimData.getDabAgeMax() > 0) {

            if ((age + year) <= bimData.getDabAgeMax() && year <= rcaPPT)
                riskcoverNormal = riskcoverNormal + bimData.getSumDAB();
            else
                riskcoverNormal = riskcoverNormal + 0;

        } else {

            if (year <= rcaPPT)
                riskcoverNormal = riskcoverNormal + bimData.getSumDAB();
            else
                riskcoverNormal = riskcoverNormal + 0;

        }
        return riskcoverNormal;
    }

    /**
     * Uses the total premium in year 1 and the sub-year premium afterwards, gives 0 after ppt,
     * then applies modeFactor.
     */
    private int getNormalAnnualPremium(int year) {

        int subAnnualPremium = 0;
        if (year > 1)
            subAnnualPremium = bimData.getSubYearPremium();
        else
            subAnnualPremium = bimData.getTotalPremium();

        int annualCalculatedPremium = 0;

        if (year <= ppt)
            annualCalculatedPremium = subAnnualPremium;
        else
            annualCalculatedPremium = 0;

        return annualCalculatedPremium * modeFactor;

    }

    /**
     * Gets its result the same way as getNormalAnnualPremium, keyed on dur_year.
     */
    private int getPremium(int year, int dur_year) {

        int subPremium = 0;
        if (dur_year > 1)
            subPremium = bimData.getSubYearPremium();
        else
            subPremium = bimData.getTotalPremium();

        int calculatedPremium = 0;
        if (dur_year <= ppt)
            calculatedPremium = subPremium;
        else
            calculatedPremium = 0;

        return calculatedPremium * modeFactor;


    }

    /**
     * When the row has a positive amount received, the premium is subtracted from it, and either
     * the net amount or the shortfall as premium owned is stored. Example: received 5000 and
     * premium 8000 give premiumOwn 3000 and net 0. Otherwise the whole premium counts as premium
     * owned.
     */
    private void getNetAmountRecieved() {

        if (previewModel.getAmountRecieved() > 0) {

            int netAmountRecieved = previewModel.getAmountRecieved() - previewModel.getPremium();
            if (netAmountRecieved > 0) {
                previewModel.setPremiumOwn(0);
                previewModel.setNetAmountRecieved(netAmountRecieved);
            } else {
                previewModel.setPremiumOwn(Math.abs(netAmountRecieved));
                previewModel.setNetAmountRecieved(0);
            }
        } else {
            previewModel.setPremiumOwn(previewModel.getPremium());
            previewModel.setNetAmountRecieved(0);
        }

    }

    /**
     * Stores the year's surrender value in the field for the caller and returns 0, so the loan
     * value column only ever has 0 added.
     */
    private int getLoanValue(int year) {

        surrenderValue = 0;
        surrenderValue = getSurrenderValue(year);

        return 0;
    }

    /**
     * In Single mode, the basic premium is divided by 1.18 and scaled by the remaining share of
     * the term times 0.7. Example: basic 118000 gives 100000, and term 10, year 4 give round(0.6 *
     * 0.7 * 100000) = 42000. Limited options also multiply by the year, so the same inputs give
     * 168000, and they return 0 in years 1 and 2. Both return 0 from the term year on, and every
     * other option gets 0.
     */
    private double getSurrenderValue(int year) {

        double surrenderValue = 0;

        if (bimData.getMode().equalsIgnoreCase("Single")) {
            double basic = bimData.getBasicPremium();
            basic = basic / 1.18;
            if (year >= term)
                surrenderValue = 0;
            else
                surrenderValue = (double) Math.round(((float) (term - year) / term) * 0.7 * basic);
        } else {
            if (bimData.getPolicyOption().contains("Limited")) {
                double basic = bimData.getBasicPremium();
                basic = basic / 1.18;

                if (year == 1 || year == 2)
                    surrenderValue = 0;
                else if (year >= term)
                    surrenderValue = 0;
                else
                    surrenderValue = (double) Math.round(((float) (term - year) / term) * 0.7 * basic * year);

            }
        }
        return surrenderValue;
    }

    /**
     * Returns 0 for every year, so the amount added on stop is 0.
     */
    private int getAmountRecieved(int year) {
        return 0;
    }

    @Override
    public List<String> getColumnNames() {
        return null;
    }
}
