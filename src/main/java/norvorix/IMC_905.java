/*
 * Builds a year-by-year benefit table for one policy and merges it into a map shared with other
 * plan calculators, keyed by calendar year. calculatePlan and calculateSpecificPlan copy the
 * policy inputs from BIMData into fields. They then walk policy years from the first year through
 * one year past the term. For each year they either add this policy's risk cover, premium, loan
 * and surrender figures to an existing PreviewModel or create and store a new one. The private
 * helpers share mutable fields such as RiskCover, surrenderValue and previewModel, so they must be
 * called in year order within one walk.
 */
package norvorix;

import android.content.Context;

import com.velberio.bliss_norvorix.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import util.CustomMath;
import util.DBAdapter;

public class IMC_905 implements IMC{
    /**
     * Running risk cover kept between calls of getRiskCoverNormal; in years 2 to 5 under a non-BO1
     * option each value builds on the previous one, and the year-1 call resets it at the start of
     * every walk.
     */
    private int RiskCover = 0;
    private int modeFactor = 1;
    private int age, term, sumAssured;
    private int bonus, ppt, rcaPPT, fpYear;
    private int fab, encashmentYear, riskCoverNormal;
    private float tax;
    /**
     * incrementTerm is the share of the term progress bar that one policy year advances; progress
     * and mainProgress are read later by a posted Runnable.
     */
    private double progress, mainProgress, incrementTerm;
    private double surrenderValue, ammountReceived;
    private String FABColumn;
    private List<String> columnNames;
    private PreviewModel previewModel;
    private DBAdapter adapter;
    private BIMData bimData;
    private ArrayList<Integer> yearList;
    private Map<Integer, PreviewModel> linkedMap;
    private Context context;
    private String dbPath, mode;
    /**
     * Checked before each loop pass and again after the loop, where it decides whether a term-end
     * amount received is booked.
     */
    private boolean isStopped;

    /**
     * The map is kept by reference, so every calculator built with the same map adds its figures
     * into the same yearly rows.
     */
    public IMC_905(Context context, String dbPath, BIMData bimData,
                   Map<Integer, PreviewModel> linkedMap) {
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
        rcaPPT = ppt;
        encashmentYear = 1;
        // For plan 8, accidental cover runs to age 70 instead of over the premium paying term; for
        // example, age 30 gives rcaPPT 40.
        if (plan == 8) {
            rcaPPT = 70 - age;
        }
        modeFactor = bimData.getModeFactor();
        fpYear = bimData.getYear(bimData.getDate());
        term = bimData.getTerm();
        MainActivity.setTermText(String.valueOf(plan), "0", "1/" + term);
        mode = bimData.getMode();
        fab = bimData.getFab();
        sumAssured = bimData.getSumAssured();
        tax = ((float) BIMData.getTax()) / 100;
        // This needs sumAssured, so it must stay after the line that reads the sum assured.
        FABColumn = this.getFABCount();

        MainActivity.setTermText(String.valueOf(plan), "10", "1/" + term);

        // The term progress runs from 10 to 100 over the policy years.
        incrementTerm = ((double) 90 / term);
        progress = 0;
        // The index runs from 0 to term, one pass more than the term; in that last pass the risk
        // cover is 0, and premiums are 0 for any year beyond ppt.
        for (int index = 0; index < term + 1 && !isStopped; index++) {

            previewModel = new PreviewModel();
            // Another plan has already filled this calendar year, so each figure is added to what
            // is there, and the row's age and year are left unchanged.
            if (linkedMap.get(fpYear + index) != null) {
                previewModel = linkedMap.get(fpYear + index);

                riskCoverNormal = getRiskCoverNormal(index + 1, plan);
                int premium = getPremium(fpYear + index, index + 1);
                int normalAnnualPremium = getNormalAnnualPremium(index + 1);

                previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + riskCoverNormal);
                previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential()
                        + getRiskCoverAccidential(riskCoverNormal, index + 1));
                previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium()
                        + normalAnnualPremium);
                previewModel.setPremium(previewModel.getPremium() + premium);
                previewModel.setLoanValue(previewModel.getLoanValue() + getLoanValue(index));
                // surrenderValue is the field that getLoanValue sets on the line above, so the
                // loan call must run first.
                previewModel.setSurrenderValue((int) CustomMath.round(previewModel.getSurrenderValue() + surrenderValue, 0));
                // This works on the field previewModel, so it must come after the row and its
                // premium are set.
                getNetAmountRecieved();

            } else {
                previewModel = new PreviewModel();

                previewModel.setAge(age + index);
                previewModel.setYear(fpYear + index);
                // The row is stored before it is filled; it is the same object, so the later
                // setters show in the map.
                linkedMap.put(fpYear + index, previewModel);

                riskCoverNormal = getRiskCoverNormal(index + 1, plan);
                int premium = getPremium(fpYear + index, index + 1);
                int normalAnnualPremium = getNormalAnnualPremium(index + 1);

                previewModel.setRiskCoverNormal(riskCoverNormal);
                // The row is new here, so its normal cover equals riskCoverNormal.
                previewModel.setRiskCoverAccidential(getRiskCoverAccidential(previewModel.getRiskCoverNormal(), index + 1));
                previewModel.setNormalAnnualPremium(normalAnnualPremium);
                previewModel.setPremium(premium);
                previewModel.setLoanValue(getLoanValue(index));
                previewModel.setSurrenderValue((int) CustomMath.round(surrenderValue, 0));
                getNetAmountRecieved();
            }
            // For a term of 20 the step is 4.5, so index 0 gives 14.5 and index 19 gives 100; the
            // extra pass at index 20 is clamped to 20 years and also gives 100.
            progress = 10 + incrementTerm * Math.min(index + 1, term);
            // The overall bar adds to its base this plan's share, IdeaMixCalculator.incrementPlan,
            // scaled by how far the term has got.
            mainProgress = MainActivity.progressStatusPlan + (IdeaMixCalculator.incrementPlan * (progress) / 100);
            // The bar updates go through progressBarHandler; the Runnable reads the fields when it
            // runs, not when it is posted.
            MainActivity.progressBarHandler.post(new Runnable() {
                @Override
                public void run() {
                    MainActivity.progressBarTerm.setProgress((int) progress);
                    MainActivity.progressBarPlan.setProgress((int) mainProgress);

                }
            });
            MainActivity.setTermText(String.valueOf(plan), String.valueOf((int) progress),
                    Math.min(index + 1, term) + "/" + term);
            MainActivity.setPlanText(String.valueOf((int) mainProgress),
                    IdeaMixCalculator.calculatedPlans + "/" + BIMData.getTotalPlans());
        }

        // After a stopped walk, this plan's amount received is put on the row at the term-end
        // year: a new row is created, or the amount is added to an existing one.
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
    public void calculateSpecificPlan() {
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
        tax = ((float) BIMData.getTax()) / 100;
        FABColumn = this.getFABCount();
        for (int index = 0; index < term + 1 && !isStopped; index++) {
            previewModel = new PreviewModel();
            if (linkedMap.get(fpYear + index) != null) {
                previewModel = linkedMap.get(fpYear + index);

                riskCoverNormal = getRiskCoverNormal(index + 1, plan);
                int premium = getPremium(fpYear + index, index + 1);
                int normalAnnualPremium = getNormalAnnualPremium(index + 1);
                previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + riskCoverNormal);
                previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential()
                        + getRiskCoverAccidential(riskCoverNormal, index + 1));
                previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium()
                        + normalAnnualPremium);
                previewModel.setPremium(previewModel.getPremium() + premium);
                previewModel.setLoanValue(previewModel.getLoanValue() + getLoanValue(index));
                previewModel.setSurrenderValue((int) CustomMath.round(previewModel.getSurrenderValue() + surrenderValue, 0));
                getNetAmountRecieved();

            } else {
                previewModel = new PreviewModel();

                previewModel.setAge(age + index);
                previewModel.setYear(fpYear + index);
                linkedMap.put(fpYear + index, previewModel);

                riskCoverNormal = getRiskCoverNormal(index + 1, plan);
                int premium = getPremium(fpYear + index, index + 1);
                int normalAnnualPremium = getNormalAnnualPremium(index + 1);

                previewModel.setRiskCoverNormal(riskCoverNormal);
                previewModel.setRiskCoverAccidential(getRiskCoverAccidential(previewModel.getRiskCoverNormal(), index + 1));
                previewModel.setNormalAnnualPremium(normalAnnualPremium);
                previewModel.setPremium(premium);
                previewModel.setLoanValue(getLoanValue(index));
                previewModel.setSurrenderValue((int) CustomMath.round(surrenderValue, 0));
                getNetAmountRecieved();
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
    public void calculateBlissPlan() {

    }

    @Override
    public void calculateCrorpatiPlan() {

    }

    @Override
    public void stopCalculating() {

    }

    @Override
    public void calculateBlissPlan(String blissType) {

    }

    /**
     * Sets the field and returns the band: 25000 gives FAB1, 25001 gives FAB2, 150000 gives FAB3
     * and 200000 gives FAB4; the bounds leave no integer out.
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

    /*
    @param year
    @return
    The function returns Risk Cover Amount for the input year.
    */
    private int getRiskCoverNormal(int year, int plan) {

        // With a sum assured of 100000 and a non-BO1 option, the cover runs 100000, 110000,
        // 120000, 130000 and 140000 in years 1 to 5, then holds at 140000; BO1 keeps it flat, and
        // years past the term give 0.
        if (year > term) {
            RiskCover = 0;
        } else if (year <= term) {
            if (bimData.getBenefitOption().equalsIgnoreCase("BO1")) {
                RiskCover = sumAssured;

            } else if (year == 1) {
                RiskCover = sumAssured;

            } else if (year > 1 && year <= 5) {
                // Integer arithmetic truncates the 10 percent, and sumAssured * 10 overflows above
                // about 214 million.
                RiskCover = RiskCover + ((sumAssured * 10) / 100);

            } else {
                RiskCover = RiskCover;

            }
        }

        return RiskCover;
    }

    /**
     * sumDAB is added only while the year is within rcaPPT and, when getDabAgeMax is positive,
     * while age + year stays at or below it; for example, age 40 with a maximum of 60 gets DAB in
     * year 20 but not in year 21.
     */
    private int getRiskCoverAccidential(int normalRiskCover, int year) {

        if (bimData.getDabAgeMax() > 0) {
            if (age + year <= bimData.getDabAgeMax()) {
                if (year <= rcaPPT) {

                    normalRiskCover += bimData.getSumDAB();
                }
            }
        } else {
            if (year <= rcaPPT) {

                normalRiskCover += bimData.getSumDAB();
            }
        }
        return normalRiskCover;
    }

    /**
     * The first year uses the total premium and later years the sub-year premium, 0 past ppt, all
     * multiplied by modeFactor.
     */
    private int getNormalAnnualPremium(int year) {
        int premium = 0;
        if (year > 1) {
            premium = bimData.getSubYearPremium();
        } else {
            premium = bimData.getTotalPremium();
        }

        if (year > ppt) {
            premium = 0;
        }
        return premium * modeFactor;
    }

    /**
     * For the same policy year this gives the same figure as getNormalAnnualPremium; the calendar
     * year argument does not enter the result.
     */
    private int getPremium(int year, int policyYear) {

        int premium = 0;
        if (policyYear <= ppt) {
            if (policyYear > 1) {
                premium = bimData.getSubYearPremium();

            } else {
                premium = bimData.getTotalPremium();

            }
        } else {
            premium = 0;

        }
        return premium * modeFactor;
    }

    /**
     * With 5000 received against an 8000 premium, premiumOwn is 3000 and net is 0; with 10000
     * received, net is 2000 and premiumOwn is 0; when nothing is received, the whole premium is
     * own.
     */
    private void getNetAmountRecieved() {

        if (previewModel.getAmountRecieved() > 0) {

            int netNr = previewModel.getAmountRecieved() - previewModel.getPremium();

            if (netNr > 0) {
                previewModel.setPremiumOwn(0);
                previewModel.setNetAmountRecieved(netNr);

            } else {

                previewModel.setPremiumOwn(Math.abs(netNr));
                previewModel.setNetAmountRecieved(0);
            }
        } else {
            previewModel.setPremiumOwn(previewModel.getPremium());
            previewModel.setNetAmountRecieved(0);
        }
    }

    /**
     * Sets surrenderValue to 0 as a side effect, which the callers then add to the row; it returns
     * 0 for every year.
     */
    private int getLoanValue(int year) {
        surrenderValue = 0.0;
        return 0;
    }

    /**
     * Returns 0 for every year, so the term-end amount received adds nothing.
     */
    private int getAmountRecieved(int year) {
        return 0;
    }

    /**
     * Returns null rather than a list, so callers must handle a null result.
     */
    @Override
    public List<String> getColumnNames() {

        return null;
    }
}
