/*
 * Builds a year-by-year projection of one insurance plan (risk cover, accidental cover, premiums,
 * loan and surrender values, maturity amount) and merges it into a caller-supplied map keyed by
 * calendar year. If a year already has a row, each value is added to it, so several plans can
 * build one combined schedule. calculatePlan reads every input from BIMData, loads advance-premium
 * factors from the database when needed, then runs one loop pass per policy year. In each pass
 * getLoanValue must run before the surrender value is stored, because it leaves that value in a
 * field. The loop reports progress to MainActivity and checks a volatile flag that stopCalculating
 * sets.
 */
package norvorix;

import android.content.Context;

import com.velberio.bliss_norvorix.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import util.CustomMath;
import util.DBAdapter;

public class IMC_89 implements IMC {

    /**
     * Shared with the caller, who sees every row added or changed here; keys are calendar years,
     * from fpYear through fpYear + term.
     */
    private Map<Integer, PreviewModel> linkedMap;
    private BIMData bimData;
    private PreviewModel previewModel;
    /**
     * Assigned only when an advance premium year is set and the mode is not Single; getPremium
     * uses it only in its advance-premium branches.
     */
    private DBAdapter adapter;

    private Context context;
    private String dbPath;

    private double advModeFactor;        // Factor used in advanced premium calculation
    private double advTFactor;           // T factor used in advanced premium calculation


    private int age;                // Age of insured
    private int ppt;                // Premium paying term
    private int rcaPPT;
    private int modeFactor;         // Factor based on Premium payment mode
    /**
     * Set to 2 in calculatePlan, so the surrender and loan values are zero in policy year 1.
     */
    private int encashmentYear ;
    private int fpYear;             // Year of calculation started (First premium year)
    private int bonus;              // Bonus rate
    private int term;               // Probable term of plan
    private int sumAssured;         // Sum assured
    private int fab;                // Fab value
    private int riskCoverNormal;    // Risk cover normal (excluding accidental)
    /**
     * Written by getLoanValue and read right after it in calculatePlan, so it holds the value for
     * the current year.
     */
    private double surrenderValue;
    private double incrementTerm;         // Increment in progressbar per loop
    private double progress;              // Calculation progress
    private double mainProgress;
    /**
     * Volatile so that a stopCalculating call from another thread is seen by the loop's next
     * check.
     */
    private volatile boolean isStopped;

    private String FABColumn;

    /**
     * Built only for advance payment with continuation, which is the only branch of getPremium
     * that reads it.
     */
    private ArrayList<Integer> yearList;
    private List<String> columnNames;


    public List<String> getColumnNames() {
        return columnNames;
    }

    /**
     * All three factors start at 1, so premiums are scaled only when calculatePlan loads other
     * values.
     */
    public IMC_89(Context context, String dbPath, BIMData bimData, Map<Integer, PreviewModel> map) {
        advModeFactor = 1;
        advTFactor = 1;
        modeFactor = 1;
        this.context  = context;
        this.dbPath = dbPath;
        this.bimData = bimData;
        linkedMap = map;
    }

    @Override
    public void calculateBlissPlan() {

    }

    public void calculateBlissPlan(String blissType) {

    }

    public void calculatePlan() {
        // ppt is always the entered ppt; rcaPPT is the ppt used for the accidental cover check
        // and is limited to age 70 for plan 8
        int planId = bimData.getPlan();
        age = bimData.getAge();
        ppt = bimData.getPpt();
        rcaPPT = ppt;
        bonus = bimData.getBonus();
        // Plan 8 limits accidental cover to age 70; for example, age 45 gives an rcaPPT of 25.
        if (planId == 8) {
            rcaPPT = 70 - age;
        }
        encashmentYear = 2;
        modeFactor = bimData.getModeFactor();
        fpYear = bimData.getYear(bimData.getDate());
        term = bimData.getTerm();
        MainActivity.setTermText(String.valueOf(planId), "0", "1/" + term);
        fab = bimData.getFab();
        sumAssured = bimData.getSumAssured();
        // The band is chosen from twice the sum assured; for example, 30000 becomes 60000, which
        // selects FAB3.
        FABColumn = getFABCount(sumAssured * 2);
        Boolean isSingle = bimData.getMode().equalsIgnoreCase("Single");

        if (bimData.getAdvPreYr() > 0 && !isSingle) {
            adapter = DBAdapter.getAdapter(context, dbPath);
            advModeFactor = adapter.getAdvModeFactor(bimData.getMode(), String.valueOf(bimData.getAdvPreCount()));
            // The T factor is always looked up with a count of 12, whatever the advance count is.
            advTFactor = adapter.getAdvTFactor(bimData.getMode(), String.valueOf(12));
            if (bimData.isAdvPreContinuation())
                yearList = getPremiumYears(bimData.getAdvPreYr(), bimData.getAdvPreCount(), bimData.getPpt(), fpYear);
        }

        MainActivity.setTermText(String.valueOf(planId), "10", "1/" + term);
        // The loop fills progress from 10 to 100; a term of 20 adds 4.5 per year.
        incrementTerm = 90d / term;
        progress = 0;
        for (int i = 0;
             i < term && !isStopped;
             i++) {

            previewModel = new PreviewModel();

            // A year with no row gets a new one; otherwise this plan's values are added onto the
            // existing row.
            if (linkedMap.get(fpYear + i) == null) {
                previewModel = new PreviewModel();

                riskCoverNormal = getRiskCoverNormal(i + 1, planId);
                int currentPremium = getPremium(fpYear + i, i + 1);
                int normalAnnualPremium = getNormalAnnualPremium(i + 1);

                previewModel.setAge(age + i);
                previewModel.setYear(fpYear + i);

                // The row is stored before its setters run; the map holds this same object, so the
                // values set afterwards still appear in it.
                linkedMap.put(fpYear + i, previewModel);

                previewModel.setRiskCoverNormal(riskCoverNormal);
                previewModel.setRiskCoverAccidential(getRiskCoverAccidential(previewModel.getRiskCoverNormal(), i + 1));
                previewModel.setNormalAnnualPremium(normalAnnualPremium);
                previewModel.setPremium(currentPremium);
                // getLoanValue stores the surrender value in a field as a side effect, so it must
                // run before the surrender value is set.
                previewModel.setLoanValue(getLoanValue(i));
                previewModel.setSurrenderValue((int) CustomMath.round(surrenderValue, 0));
            }
            else {
                previewModel = linkedMap.get(fpYear + i);

                riskCoverNormal = getRiskCoverNormal(i + 1, planId);
                int currentPremium = getPremium(fpYear + i, i + 1);
                int normalAnnualPremium = getNormalAnnualPremium(i + 1);

                previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + riskCoverNormal);
                // The accidental cover is derived from this plan's own normal cover, not from the
                // summed total in the row.
                previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + getRiskCoverAccidential(riskCoverNormal, i + 1));

                previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium() + normalAnnualPremium);
                previewModel.setPremium(previewModel.getPremium() + currentPremium);
                previewModel.setLoanValue(previewModel.getLoanValue() + getLoanValue(i));
                previewModel.setSurrenderValue((int) CustomMath.round(previewModel.getSurrenderValue() + surrenderValue, 0));

            }

            // For a term of 20, the first pass (i = 0) gives 10 + 4.5 = 14.5.
            progress = 10 + incrementTerm * (i + 1);
            mainProgress = MainActivity.progressStatusPlan + IdeaMixCalculator.incrementPlan * progress / 100;// adding up the finished progress value to show on plan progressbar

            // The runnable reads the progress fields when it runs, not when it is posted, so it
            // may show a later value.
            MainActivity.progressBarHandler.post(new Runnable() {
                public void run() {
                    MainActivity.progressBarTerm.setProgress((int) progress);
                    MainActivity.progressBarPlan.setProgress((int) mainProgress);
                }
            });
            MainActivity.setTermText(String.valueOf(planId), String.valueOf((int) progress), (i + 1) + "/" + term);

            MainActivity.setPlanText(String.valueOf((int)mainProgress), (IdeaMixCalculator.calculatedPlans) + "/" + BIMData.getTotalPlans());

        }

        if (!isStopped) {
            // The maturity amount goes into the year after the last policy year; it is skipped if
            // the run was stopped.
            if (linkedMap.get(fpYear + term) == null) {// maturity year entry
                previewModel = new PreviewModel();
                linkedMap.put(fpYear + term, previewModel);

                previewModel.setAmountRecieved(getAmountRecieved(term));
            }
            else {
                previewModel = linkedMap.get(fpYear + term);
                previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved(term));
            }
        }
    }

    /**
     * The four ranges have no gaps, so every int gets a label; the result is also stored in
     * FABColumn.
     */
    private String getFABCount(int sumAssured) {
        if (sumAssured <= 25000) FABColumn = "FAB1";
        else if (sumAssured >= 25001 && sumAssured <= 50000) FABColumn = "FAB2";
        else if (sumAssured >= 50001 && sumAssured <= 199999) FABColumn = "FAB3";
        else if (sumAssured >= 200000) FABColumn = "FAB4";

        return FABColumn;
    }

    private int getRiskCoverNormal(int loopPoint, int planId) {
        // The sum assured, plus a bonus per 1000 that builds up each year, plus the term rider
        // sum; for example, 100000 at bonus 40 in year 3 gives 112000 plus getSumTR.
        return (int) CustomMath.round(sumAssured + ((double) sumAssured * bonus / 1000 * loopPoint) + bimData.getSumTR(), 0);
    }

    /**
     * The DAB sum is added while the year is within rcaPPT and, when a DAB age limit is set, while
     * attained age stays within it.
     */
    private int getRiskCoverAccidential(int currentRiskCoverNormal, int loopPoint) {

        if (bimData.getDabAgeMax() > 0) {
            if ((age + loopPoint) <= bimData.getDabAgeMax() && loopPoint <= rcaPPT)
                return bimData.getSumDAB() + currentRiskCoverNormal;
            else
                return currentRiskCoverNormal;

        }
        else if (loopPoint <= rcaPPT) {
            return bimData.getSumDAB() + currentRiskCoverNormal;
        }
        else {
            return currentRiskCoverNormal;
        }
    }

    /**
     * Within the ppt, the DAB premium is dropped once attained age passes the DAB limit, or passes
     * 70 when no limit is set; after the ppt the result is 0.
     */
    private int getNormalAnnualPremium(int loopPoint) {
        if (loopPoint <= ppt) {
            int premium = bimData.getTotalPremium();
            if (bimData.getDabAgeMax() > 0) {
                if (age + loopPoint > bimData.getDabAgeMax()) {
                    premium = bimData.getTotalPremium() - bimData.getDabPremium();
                }
            }
            else if (age + loopPoint > 70) {
                premium = bimData.getTotalPremium() - bimData.getDabPremium();
            }
            return premium * modeFactor;
        }
        else return 0;
    }

    /**
     * Starts from the same base as getNormalAnnualPremium, then adjusts by calendar year when an
     * advance premium applies. The advance year pays its own premium plus the advance block. For
     * example, with fpYear 2020 and ppt 10 the last year is 2029; an advance count of 5 in 2027 is
     * cut to 2.
     */
    private int getPremium(int year, int loopPoint) {
        int premium = 0;
        if (loopPoint <= ppt) {
            premium = bimData.getTotalPremium();
            if (bimData.getDabAgeMax() > 0) {
                if (age + loopPoint > bimData.getDabAgeMax()) {
                    premium = bimData.getTotalPremium() - bimData.getDabPremium();
                }
            }
            else if (age + loopPoint > 70) {
                premium = bimData.getTotalPremium() - bimData.getDabPremium();
            }

            if (bimData.getAdvPreYr() > 0) {
                int advYear = bimData.getAdvPreYr();
                int advCount = bimData.getAdvPreCount();
                if (bimData.isAdvPreContinuation()) {

                    // years covered by an advance payment carry no premium
                    if (!yearList.contains(year)) return 0;

                    // Years before the advance year pay the full total premium, without the DAB
                    // deduction made above.
                    if (year < advYear) premium = bimData.getTotalPremium();
                    else if (year == advYear) {
                        premium = (int) CustomMath.round((premium + premium * advModeFactor * advTFactor), 0);
                    } else if (year > advYear) {
                        if ((advCount + year) >= (fpYear + ppt - 1)) advCount = (fpYear + ppt - 1 - year);
                        if (advCount < bimData.getAdvPreCount())
                            advModeFactor = adapter.getAdvModeFactor(bimData.getMode(), String.valueOf(advCount));
                        premium = (int) CustomMath.round((premium * advModeFactor * advTFactor), 0);
                    }
                } else {

                    if (year < advYear) premium = bimData.getTotalPremium();
                    else if (year == advYear) {

                        if ((advCount + year) >= (fpYear + ppt - 1)) advCount = (fpYear + ppt - 1 - year);
                        if (advCount < bimData.getAdvPreCount())
                            advModeFactor = adapter.getAdvModeFactor(bimData.getMode(), String.valueOf(advCount));
                        premium = (int) CustomMath.round((premium + premium * advModeFactor * advTFactor), 0);
                    } else if (year <= (advYear + advCount)) premium = 0;
                }

            }
        }
        return premium * modeFactor;
    }

    /**
     * Example: advYear 2023, advCount 3, fpYear 2020, ppt 10 gives 2020–2023, then 2026, 2029 and
     * 2032, since each jump moves i and the loop adds one more.
     */
    private ArrayList<Integer> getPremiumYears(int advYear, int advCount, int ppt, int fpYear) {
        ArrayList<Integer> years = new ArrayList<Integer>();
        for (int i = fpYear; i <= (fpYear + ppt); i++) {
            if (i < advYear) {
                years.add(i);
            }
            else if (i == advYear) {
                years.add(i);
            }
            else {
                // skip the years paid by the advance
                i = i + advCount - 1;
                years.add(i);
            }
        }
        return years;
    }

    /**
     * The sum assured, plus the bonus for the full term, plus FAB per 1000; this is nonzero only
     * when loopPoint equals the plan term.
     */
    private int getAmountRecieved(int loopPoint) {
        if (bimData.getTerm() == loopPoint)
            return (int) CustomMath.round(sumAssured + ((double) sumAssured * bonus / 1000 * term) + ((double) sumAssured * fab / 1000), 0);
        else return 0;
    }

    /**
     * The loan value is 90% of the surrender value, rounded.
     */
    private int getLoanValue(int loopPoint) {
        surrenderValue = getSurrenderValue(loopPoint);
        return (int) CustomMath.round(90 * surrenderValue / 100, 0);
    }

    private double getSurrenderValue(int loopPoint) {
        if (loopPoint >= encashmentYear) {
            // The paid-up share of the sum assured, with years capped at the ppt; for example,
            // 100000 with ppt 20 in year 5 gives 25000.
            double bSv = ((double) sumAssured * (loopPoint > ppt ? ppt : loopPoint) / ppt);
            double spFactor = 0;

            // Local adapter, fetched on every call; it hides the field of the same name.
            DBAdapter adapter = DBAdapter.getAdapter(context, dbPath);
            if (!(bimData.getPlan() == 2 || bimData.getPlan() == 5 || bimData.getPlan() == 8)) {
                spFactor = adapter.getSurrenderFactor(loopPoint, ppt, "SV");
                // sumAssured * bonus / 1000 is integer arithmetic, so the bonus per year is
                // truncated before it is multiplied by the year count.
                double bonusFactor = (sumAssured * bonus / 1000) * loopPoint;
                return (bSv + bonusFactor) * spFactor / 100;
            } else {
                // Plans 2, 5 and 8 read the SVW rate by attained age and by years paid, capped at
                // 6.
                int limit = (loopPoint <= 6) ? loopPoint : 6;
                spFactor = adapter.getSurrenderFactor("select RATE from SVW where age = ? and ppt = ?",
                        new String[]{String.valueOf(age + loopPoint), String.valueOf(limit),});
                double bonusFactor = (sumAssured * bonus / 1000) * loopPoint;
                return (bSv + bonusFactor) * spFactor / 100;
            }
        }
        else {
            return 0;
        }
    }

    @Override
    public void calculateCrorpatiPlan() {

    }

    @Override
    public void calculateSpecificPlan() {

    }

    @Override
    public void stopCalculating() {
        // The loop stops at its next check and the maturity row is skipped; rows already written
        // stay in the map.
        isStopped = true;
    }
}
