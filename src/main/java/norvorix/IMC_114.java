/*
 * Builds a year-by-year projection for one plan and writes it into the shared linkedMap, keyed by
 * calendar year. calculatePlan reads the inputs from bimData and makes one row for each age from
 * the child's age up to 99. If another plan already placed a row for that year, the figures are
 * added to it; otherwise a new row is created. Each year's figures come from getRiskCoverNormal,
 * getRiskCoverAccidential, getNormalAnnualPremium and getPremium, which read factor tables through
 * DBAdapter. Fields carry state between these calls, such as the previous year's cover and an
 * advance mode factor that getPremium can replace. Progress goes to MainActivity's bars after each
 * row.
 */
package norvorix;

import android.content.Context;

import com.velberio.bliss_norvorix.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import util.CustomMath;
import util.DBAdapter;

public class IMC_114 implements IMC {

    /**
     * modeFactor and fab start at 1 and 0, but calculatePlan overwrites them, and
     * getRiskCoverNormal overwrites fab again for each policy year.
     */
    private int age, term, plan, ppt, sumAssured, modeFactor = 1, fpYear, fab;
    private BIMData bimData;
    private Context context;
    private String dbPath;
    private double surrenderValue;
    private double progress, incrementTerm, mainProgress;
    private boolean isStopped;
    private Map<Integer, PreviewModel> linkedMap;
    private PreviewModel previewModel;
    private DBAdapter adapter;
    private List<String> columnNames;
    private String FABColumn;
    /**
     * Both advance factors stay at 1 unless an advance premium year is set and the mode is not
     * Single.
     */
    private double advModeFactor = 1;
    private double advTFactor = 1;
    /**
     * riskCoverNormal holds the cover from the last loop iteration, and getRiskCoverNormal returns
     * it unchanged once the age limit is passed; rcaPPT copies ppt and caps the accidental cover.
     */
    private int riskCoverNormal, rcaPPT;
    private ArrayList<Integer> yearList;

    private double annutyNormal = 0, annutyAccidental = 0;
    private double Amount = 0;

    /**
     * linkedMap is kept by reference and calculatePlan writes into it, so rows from earlier plans
     * in the same map are summed with this plan's.
     */
    public IMC_114(Context context, String dbPath, BIMData bimData, Map<Integer, PreviewModel> linkedMap) {
        this.context = context;
        this.dbPath = dbPath;
        this.bimData = bimData;
        this.linkedMap = linkedMap;
    }


    @Override
    public void calculatePlan() {

        age = bimData.getChildAge();
        plan = bimData.getPlan();
        ppt = bimData.getPpt();
        rcaPPT = ppt;
        modeFactor = bimData.getModeFactor();
        fpYear = bimData.getYear(bimData.getDate());
        term = bimData.getTerm();
        MainActivity.setTermText(String.valueOf(plan), "0", "1/" + (100 - age));
        fab = bimData.getFab();
        sumAssured = bimData.getSumAssured();

        // FABColumn has to be set here, before the loop, because getRiskCoverNormal passes it to
        // the FAB lookup for every year.
        FABColumn = getFABCount();

        boolean isSingle = false;
        if (bimData.getMode().equalsIgnoreCase("Single")) isSingle = true;
        // getPremium later calls adapter.getAdvModeFactor, and only this branch assigns adapter.
        if (bimData.getAdvPreYr() > 0 && !isSingle) {
            adapter = DBAdapter.getAdapter(context, dbPath);
            advModeFactor = adapter.getAdvModeFactor(bimData.getMode(), String.valueOf(bimData.getAdvPreCount()));
            // The term factor is always looked up with a count of 12, whatever the advance count
            // is.
            advTFactor = adapter.getAdvTFactor(bimData.getMode(), String.valueOf(12));
            // getPremium reads yearList in its continuation branch, so the list is built here from
            // the same advance settings.
            if (bimData.isAdvPreContinuation())
                yearList = getPremiumYears(bimData.getAdvPreYr(), bimData.getAdvPreCount(), bimData.getPpt(), fpYear);
        }

        MainActivity.setTermText(String.valueOf(plan), "10", "1/" + (100 - age));
        // The cast keeps the fraction: age 10 gives 1 per row, so progress runs from 10 to 100
        // over the rows written.
        incrementTerm = (double) 90 / (100 - age);
        progress = 0;
        for (int i = 0; i < (100 - age); i++) {
            if (isStopped) break;

            previewModel = new PreviewModel();

            // An existing row keeps its age and year, and every figure is added to what it already
            // holds.
            if (linkedMap.get(fpYear + i) != null) {

                previewModel = linkedMap.get(fpYear + i);
                riskCoverNormal = getRiskCoverNormal(i + 1, plan);
                annutyNormal = getAnnuty(i + 1);
                int premium = getPremium(fpYear + i, (i + 1));
                int premiumNormal = getNormalAnnualPremium(i + 1);

                previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + riskCoverNormal);
                // The accidental cover is built from this year's normal cover alone and then added
                // to the row's running accidental total, so the two totals stay separate.
                previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + getRiskCoverAccidential(riskCoverNormal, (i + 1)));
                previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium() + premiumNormal);
                previewModel.setPremium(previewModel.getPremium() + premium);
                previewModel.setLoanValue(previewModel.getLoanValue() + getLoanValue(i));
                previewModel.setSurrenderValue((int) CustomMath.round(previewModel.getSurrenderValue() + surrenderValue, 0));
                previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved(i));

            } else {
                previewModel = new PreviewModel();
                previewModel.setAge(age + i);
                previewModel.setYear(fpYear + i);
                // The new row is put into the map before it is filled, and the setters below
                // change that same object.
                linkedMap.put(fpYear + i, previewModel);

                riskCoverNormal = getRiskCoverNormal(i + 1, plan);
                annutyNormal = getAnnuty(i + 1);
                int premium = getPremium(fpYear + i, (i + 1));
                int premiumNormal = getNormalAnnualPremium(i + 1);

                previewModel.setRiskCoverNormal(riskCoverNormal);
                previewModel.setRiskCoverAccidential(getRiskCoverAccidential(previewModel.getRiskCoverNormal(), (i + 1)));
                previewModel.setNormalAnnualPremium(premiumNormal);
                previewModel.setPremium(premium);
                previewModel.setLoanValue(getLoanValue(i));
                previewModel.setSurrenderValue((int) CustomMath.round(surrenderValue, 0));
                previewModel.setAmountRecieved(getAmountRecieved(i));
            }

            // With age 10, incrementTerm is 1, so the first row gives 11 and the ninetieth gives
            // 100.
            progress = ((incrementTerm) * (i + 1)) + 10;
            // The plan bar moves from progressStatusPlan by incrementPlan times the term
            // percentage: at progress 100 the full increment is added.
            mainProgress = MainActivity.progressStatusPlan + ((IdeaMixCalculator.incrementPlan * progress) / 100);
            // The Runnable reads the progress fields when the handler runs it, so it may show
            // values from a later iteration than the one that posted it.
            MainActivity.progressBarHandler.post(new Runnable() {

                @Override
                public void run() {
                    MainActivity.progressBarTerm.setProgress((int) progress);
                    MainActivity.progressBarPlan.setProgress((int) mainProgress);
                }
            });
            MainActivity.setTermText(String.valueOf(plan), String.valueOf((int) progress), (i + 1) + "/" + (100 - age));
            MainActivity.setPlanText(String.valueOf((int) mainProgress), IdeaMixCalculator.calculatedPlans + "/" + BIMData.getTotalPlans());
        }
    }

    private String getFABCount() {

        // The bands meet at their ends, so every int sum assured maps to a column: for example,
        // 60000 falls in FAB3 and exactly 25000 in FAB1.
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

    private int getRiskCoverNormal(int year, int plan) {
        int riskCoverNormal;
        Amount = sumAssured + ((sumAssured / 1000) * 100 * (year - 1));
        fab = DBAdapter.getAdapter(context, dbPath).getFABValue(String.valueOf(plan), String.valueOf(year), FABColumn);
        Amount = Amount * 0.20;

        // From year 17, the FAB value is added per thousand: Amount 24000 with fab 50 gives 24000
        // + 24 * 50 = 25200.
        if (year > 16) {
            // past age 66 the previous year's cover is kept
            if ((year + age) > 66) {
                // Past age 66 no new cover is computed. The loop calls this in year order, so the
                // field still holds the previous year's cover.
                return this.riskCoverNormal;
            }
            riskCoverNormal = (int) CustomMath.round(Amount + (Amount / 1000) * fab, 0);
        } else {
            riskCoverNormal = (int) CustomMath.round(Amount, 0);
        }

        return riskCoverNormal;
    }

    private int getRiskCoverAccidential(int riskCoverNormal, int year) {
        // A positive DAB age limit adds 20% of the DAB sum only while the insured's age is within
        // the limit and the year is within the premium term. Otherwise it is added for every year
        // up to the term.
        if (bimData.getDabAgeMax() > 0) {
            if ((age + year) <= bimData.getDabAgeMax() && year <= rcaPPT) {
                // The cast truncates, so any fraction of the added DAB amount is dropped.
                riskCoverNormal = (int) ((double) riskCoverNormal + (bimData.getSumDAB() * 0.20));
            }
        } else {
            if (year <= term) {
                riskCoverNormal = (int) ((double) riskCoverNormal + (bimData.getSumDAB() * 0.20));
            }
        }

        return riskCoverNormal;
    }

    private int getAnnuty(int year) {
        String mode = "";
        double modeCount = 0;

        // The mode string selects the table column letter and the number of payments per year, and
        // the result is divided by that number.
        if (bimData.getMode().equals("YEARLY")) {
            mode = "Y";
            modeCount = 1;
        } else if (bimData.getMode().equals("HALF YEARLY")) {
            mode = "H";
            modeCount = 2;
        } else if (bimData.getMode().equals("QUARTERLY")) {
            mode = "Q";
            modeCount = 4;
        } else if (bimData.getMode().equals("MONTHLY")) {
            mode = "M";
            modeCount = 12;
        }

        // The annuity factor is looked up by bimData.getAge(), not by the child age that drives
        // the loop.
        double val = DBAdapter.getAdapter(context, dbPath).getAnnuty114(String.valueOf(bimData.getAge()), mode);

        // Using the field riskCoverNormal, which calculatePlan has just set for this year, 24000 *
        // 4 / 1000 is integer arithmetic and gives 96 before the table value is applied.
        annutyNormal = CustomMath.round((riskCoverNormal * 4 / 1000) * val / modeCount, 0);
        annutyAccidental = CustomMath.round((riskCoverNormal * 4 / 1000) * val / modeCount, 0);

        return (int) annutyNormal;
    }

    private int getNormalAnnualPremium(int year) {
        int premiumNormal = 0;
        // Past the premium term the result is 0. Within it, the DAB premium is dropped once the
        // age passes the DAB limit, or passes 70 when no limit is set.
        if (year <= ppt) {
            premiumNormal = bimData.getTotalPremium();
            if (bimData.getDabAgeMax() > 0) {
                if ((year + age) > bimData.getDabAgeMax())
                    premiumNormal = premiumNormal - bimData.getDabPremium();
            } else {
                if (age + year > 70)
                    premiumNormal = premiumNormal - bimData.getDabPremium();
            }
        }
        premiumNormal = premiumNormal * modeFactor;
        return premiumNormal;
    }

    /**
     * year is a calendar year compared with the advance year and yearList; policyYear is the
     * one-based year compared with ppt and the age limits.
     */
    private int getPremium(int year, int policyYear) {
        int premium = 0;

        if (policyYear <= ppt) {
            premium = bimData.getTotalPremium();
        } else {
            return premium;
        }

        if (bimData.getDabAgeMax() > 0) {
            if ((policyYear + age) > bimData.getDabAgeMax())
                premium = bimData.getTotalPremium() - bimData.getDabPremium();
        } else {
            if (age + policyYear > 70)
                premium = bimData.getTotalPremium() - bimData.getDabPremium();
        }

        if (bimData.getAdvPreYr() > 0) {
            int advPreYear = bimData.getAdvPreYr();
            int advPreCount = bimData.getAdvPreCount();

            if (bimData.isAdvPreContinuation()) {
                // With continuation, calendar years missing from yearList pay nothing, because the
                // advance already covered them.
                if (!yearList.contains(year)) {
                    premium = 0;
                } else if (year < advPreYear) {
                    premium = bimData.getTotalPremium();
                } else if (year == advPreYear) {
                    premium = (int) CustomMath.round(premium + (premium * advModeFactor * advTFactor), 0);
                } else if (year > advPreYear) {
                    // Near the end of the term the advance count shrinks. With fpYear 2020 and ppt
                    // 10, the last year is 2029, so year 2027 with count 3 gets 2029 - 2027 = 2.
                    int currentAdvPreCount = ((year + advPreCount) < (fpYear + ppt - 1)) ? advPreCount : (fpYear + ppt - 1 - year);
                    if (currentAdvPreCount < advPreCount) {
                        // This replaces the field, so the shorter count's factor also applies to
                        // later years until it is replaced again.
                        advModeFactor = adapter.getAdvModeFactor(bimData.getMode(), String.valueOf(currentAdvPreCount));
                    }
                    premium = (int) CustomMath.round((premium * advModeFactor * advTFactor), 0);
                }
            } else {
                if (year < advPreYear) {
                    premium = bimData.getTotalPremium();
                } else if (year == advPreYear) {
                    int currentAdvPreCount = ((year + advPreCount) < (fpYear + ppt - 1)) ? advPreCount : (fpYear + ppt - 1 - year);
                    if (currentAdvPreCount < advPreCount) {
                        advModeFactor = adapter.getAdvModeFactor(bimData.getMode(), String.valueOf(currentAdvPreCount));
                    }
                    // In the advance year, the year's own premium is paid plus the advance for the
                    // following years.
                    premium = (int) CustomMath.round(premium + (premium * advModeFactor * advTFactor), 0);
                } else if (year <= (advPreYear + advPreCount)) {
                    // years covered by the advance payment are not charged
                    premium = 0;
                }
            }
        }
        // Both the normal and advance paths end here, so modeFactor scales each result, including
        // the advance amounts.
        premium = premium * modeFactor;
        return premium;
    }

    private ArrayList<Integer> getPremiumYears(int advPreYear, int advPreCount, int ppt, int fpYear) {
        ArrayList<Integer> premiumYearList = new ArrayList<Integer>();
        // Walks ppt + 1 calendar years inclusive, and after advPreYear each entry jumps
        // advPreCount years. With fpYear 2020, ppt 10, advPreYear 2023 and advPreCount 3 the
        // list is 2020 to 2023, then 2026, 2029, 2032. advPreCount must be at least 1: with 0, i
        // never gets past advPreYear and the loop does not end.
        for (int i = fpYear; i <= fpYear + ppt; i++) {
            // Years up to advPreYear are added one by one; after that the loop counter is moved on
            // by advPreCount - 1 before each add.
            if (i < advPreYear) {
                premiumYearList.add(i);
            } else if (i == advPreYear) {
                premiumYearList.add(i);
            } else {
                i += (advPreCount - 1);
                premiumYearList.add(i);
            }
        }
        return premiumYearList;
    }

    private int getAmountRecieved(int year) {
        return 0;
    }

    private int getLoanValue(int year) {
        return 0;
    }

    @Override
    public void stopCalculating() {
        // calculatePlan checks this flag at the top of each iteration, so the current row is
        // finished before the loop stops.
        this.isStopped = true;
    }

    @Override
    public List<String> getColumnNames() {
        return null;
    }

    @Override
    public void calculateSpecificPlan() {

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

}
