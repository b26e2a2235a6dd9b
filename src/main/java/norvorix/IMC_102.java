/*
 * Builds a year-by-year policy illustration from the inputs held in BIMData and merges it into
 * linkedMap, a map shared with other calculators and keyed by calendar year. calculatePlan reads
 * the inputs and, when an advance premium applies, loads its factors from the database. It then
 * walks each policy year, computing risk cover, premiums, loan value and surrender value, and adds
 * them to an existing PreviewModel or to a new one. Some helpers pass results back through fields:
 * getRiskCoverNormal sets riskCoverNormal and getLoanValue sets surrenderValue, and callers read
 * those fields afterwards. Progress is posted to MainActivity's bars, and stopCalculating ends the
 * loop early.
 */
package norvorix;

import android.content.Context;

import com.velberio.bliss_norvorix.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import util.CustomMath;
import util.DBAdapter;

public class IMC_102 implements IMC {

    /**
     * Inputs copied from bimData at the start of calculatePlan; fpYear is the calendar year of the
     * first premium, and encashmentYear is the earliest zero-based year index that earns a
     * surrender value.
     */
    private int age, fpYear, term, sumAssured, fab, ppt, encashmentYear;
    /**
     * surrenderValue holds the last result of getSurrenderValue, which getLoanValue stores for
     * calculatePlan to read right after.
     */
    private double incrementTerm, progress, mainProgress, surrenderValue;
    /**
     * Volatile so that a stop request from another thread is seen by the loop in calculatePlan.
     */
    private volatile boolean isStopped;

    private String dbPath, FABColumn;
    /**
     * riskCoverNormal keeps the most recent risk cover, so after the loop it holds the figure for
     * the final year, which getAmountRecieved uses.
     */
    private int bonus, rcaPPT, modeFactor = 1, riskCoverNormal;

    /**
     * Both stay at 1 unless an advance premium applies, so the advance branches of getPremium need
     * calculatePlan to load them first.
     */
    private double advModeFactor = 1, advTFactor = 1;

    private DBAdapter adapter;
    private BIMData bimData;
    /**
     * Shared with other calculators; values already present for a year are added to rather than
     * replaced.
     */
    private Map<Integer, PreviewModel> linkedMap;
    private Context context;
    private PreviewModel previewModel;

    private List<String> columnNames;
    /**
     * Calendar years on which a premium falls due when advance payments continue, built by
     * getPremiumYears.
     */
    private ArrayList<Integer> yearList;

    public IMC_102(Context context, String dbPath, BIMData bimData, Map<Integer, PreviewModel> linkedMap) {
        this.context = context;
        this.dbPath = dbPath;
        this.bimData = bimData;
        this.linkedMap = linkedMap;
    }

    @Override
    public void calculatePlan() {

        age = bimData.getChildAge();

        int plan = bimData.getPlan();

        bonus = bimData.getBonus();
        ppt = bimData.getPpt();
        rcaPPT = ppt;
        encashmentYear = 2;

        modeFactor = bimData.getModeFactor();

        fpYear = bimData.getYear(bimData.getDate());

        term = bimData.getTerm();

        MainActivity.setTermText(String.valueOf(plan), "0", "1/" + term);
        fab = bimData.getFab();
        sumAssured = bimData.getSumAssured();
        FABColumn = getFABCount();

        boolean isSingleMode = bimData.getMode().equalsIgnoreCase("Single");

        // Advance factors and the DBAdapter are loaded only for non-single modes, and yearList
        // only when advance payments continue.
        if (bimData.getAdvPreYr() > 0 && !isSingleMode) {

            adapter = DBAdapter.getAdapter(context, dbPath);

            advModeFactor = adapter.getAdvModeFactor(bimData.getMode(), String.valueOf(bimData.getAdvPreCount()));

            advTFactor = adapter.getAdvTFactor(bimData.getMode(), String.valueOf(12));
            if (bimData.isAdvPreContinuation()) {

                yearList = getPremiumYears(bimData.getAdvPreYr(), bimData.getAdvPreCount(), bimData.getPpt(), fpYear);
            }
        }

        MainActivity.setTermText(String.valueOf(plan), "10", "1/" + term);
        // The first 10 percent of the term bar is used by setup; the loop spreads the other 90
        // over the years, e.g. term 15 gives 6 per year.
        incrementTerm = (double) 90 / term;
        progress = 0;

        for (int i = 0; i < term; i++) {

            if (isStopped)
                break;

            previewModel = new PreviewModel();

            if (linkedMap.get(fpYear + i) != null) {

                previewModel = linkedMap.get(fpYear + i);

                // Both branches pass the one-based policy year i + 1 to the premium and cover
                // helpers but the zero-based i to getLoanValue.
                riskCoverNormal = getRiskCoverNormal(i + 1, plan);
                int premium = getPremium(fpYear + i, i + 1);
                int normalAnnualPremium = getNormalAnnualPremium(i + 1);

                previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + riskCoverNormal);
                previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential()
                        + getRiskCoverAccidential(riskCoverNormal, i + 1));
                previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium() + normalAnnualPremium);
                previewModel.setPremium(previewModel.getPremium() + premium);

                // getLoanValue must run before surrenderValue is read on the next line, because it
                // is the call that refreshes that field.
                previewModel.setLoanValue(previewModel.getLoanValue() + getLoanValue(i));
                previewModel.setSurrenderValue((int) CustomMath
                        .round(previewModel.getSurrenderValue() + surrenderValue, 0));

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
                previewModel.setLoanValue(getLoanValue(i));
                previewModel.setSurrenderValue((int) CustomMath.round(surrenderValue, 0));
            }

            progress = 10 + (incrementTerm * ((double) i + 1));
            mainProgress = MainActivity.progressStatusPlan
                    + (IdeaMixCalculator.incrementPlan * progress / 100);

            // The posted task reads the progress fields when it runs, so it shows whichever values
            // are current at that moment.
            MainActivity.progressBarHandler.post(new Runnable() {
                public void run() {
                    MainActivity.progressBarTerm.setProgress((int) progress);

                    MainActivity.progressBarPlan.setProgress((int) mainProgress);
                }
            });

            MainActivity.setTermText(String.valueOf(plan), String.valueOf((int) progress), (i + 1) + "/" + term);
            MainActivity.setPlanText(String.valueOf((int) mainProgress),
                    IdeaMixCalculator.calculatedPlans + "/" + BIMData.getTotalPlans());
        }

        // The maturity amount goes to the year after the last policy year, and only when the run
        // was not stopped.
        if (!isStopped) {

            if (linkedMap.get(fpYear + term) == null) {

                previewModel = new PreviewModel();

                linkedMap.put(fpYear + term, previewModel);

                int amountRecieved = getAmountRecieved(term);

                previewModel.setAmountRecieved(amountRecieved);

            } else {

                previewModel = linkedMap.get(fpYear + term);

                int amountRecieved = getAmountRecieved(term);

                previewModel.setAmountRecieved(previewModel.getAmountRecieved() + amountRecieved);
            }
        }
    }

    /**
     * Picks the FAB rate column from sumAssured bands; e.g. 100000 falls in 50001 to 199999 and
     * gives FAB3.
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
     * Years 1 to 6 return year times that year's premium. Otherwise the sum assured plus accrued
     * bonus is used, plus a FAB term for the final year, or a table FAB charge from year 15 on,
     * plus the term rider sum. Because the year == term test comes first, a term under 15 still
     * gets fabV at maturity.
     */
    private int getRiskCoverNormal(int year, int plan) {

        double fabCharge = 0, fabV = 0;

        if (year < 7) {

            riskCoverNormal = year * getPremium(fpYear + year, year);

            return riskCoverNormal;

        } else if (year == term) {

            fabV = ((double) sumAssured / 1000) * (double) fab;

        } else if (year < 15) {

            fabCharge = 0;

        } else {

            adapter = DBAdapter.getAdapter(context, dbPath);

            fabCharge = (double) adapter.getFABValue(String.valueOf(bimData.getPlan()), String.valueOf(year), FABColumn)
                    * ((double) (sumAssured) / 1000);
        }

        // E.g. sumAssured 100000, bonus 40, year 10, below 15 and not the last year: 100000 +
        // 100000 * 40 / 1000 * 10 = 140000, plus getSumTR().
        riskCoverNormal = (int) CustomMath
                .round((sumAssured + (((double) sumAssured * bonus) / 1000 * year) + fabCharge + fabV
                        + bimData.getSumTR()), 0);

        return riskCoverNormal;
    }

    /**
     * Adds the DAB sum while the year is within the premium paying term and, when getDabAgeMax()
     * is positive, while age + year stays within that limit.
     */
    private int getRiskCoverAccidential(int rCN, int year) {

        int riskCoverAccidential = rCN;

        if (bimData.getDabAgeMax() > 0) {

            if (age + year <= bimData.getDabAgeMax() && year <= rcaPPT)
                riskCoverAccidential = rCN + bimData.getSumDAB();

        } else {

            if (year <= rcaPPT)
                riskCoverAccidential = rCN + bimData.getSumDAB();
        }

        return riskCoverAccidential;
    }

    /**
     * Within the premium term, this is the total premium less the DAB premium once age + year
     * passes the DAB age limit, or 70 when no limit is set. After the term it is 0, and the result
     * is scaled by modeFactor.
     */
    private int getNormalAnnualPremium(int year) {

        int premium;

        if (year <= ppt) {

            premium = bimData.getTotalPremium();

            if (bimData.getDabAgeMax() > 0) {

                if (year + age > bimData.getDabAgeMax())
                    premium = bimData.getTotalPremium() - bimData.getDabPremium();

            } else {
                if (age + year > 70)
                    premium = bimData.getTotalPremium() - bimData.getDabPremium();
            }

        } else {

            premium = 0;
        }

        return premium * modeFactor;
    }

    private int getPremium(int calendarYear, int cYear) {

        int premium;
        double total;

        if (cYear <= ppt) {

            premium = bimData.getTotalPremium();

            if (bimData.getDabAgeMax() > 0) {

                if (cYear + age > bimData.getDabAgeMax())
                    premium = bimData.getTotalPremium() - bimData.getDabPremium();

            } else {
                if (age + cYear > 70)
                    premium = bimData.getTotalPremium() - bimData.getDabPremium();
            }

        } else {

            return 0;
        }

        // From here the base premium is replaced according to the advance schedule; yearList and
        // adapter are assumed set by calculatePlan.
        if (bimData.getAdvPreYr() > 0) {

            int startAdvPreYr = bimData.getAdvPreYr();
            int advPreCount = bimData.getAdvPreCount();

            if (bimData.isAdvPreContinuation()) {

                if (yearList.contains(calendarYear)) {

                    if (calendarYear < startAdvPreYr) {

                        total = (double) bimData.getTotalPremium();

                    } else if (calendarYear == startAdvPreYr) {

                        // The start year pays its own premium plus an advance block: premium *
                        // advModeFactor * advTFactor.
                        total = premium + (premium * advModeFactor * advTFactor);
                        total = CustomMath.round(total, 0);

                    } else if (calendarYear > startAdvPreYr) {

                        int countAdvPreYr;

                        // The advance block is cut short near the last premium year, fpYear + ppt
                        // - 1, and its mode factor is fetched again for the shorter count.
                        if ((calendarYear + advPreCount) < (fpYear + ppt - 1))
                            countAdvPreYr = advPreCount;
                        else
                            countAdvPreYr = ((fpYear + ppt - 1) - calendarYear);

                        if (countAdvPreYr < advPreCount)
                            advModeFactor = adapter.getAdvModeFactor(bimData.getMode(), String.valueOf(countAdvPreYr));

                        total = (premium * advModeFactor * advTFactor);
                        total = CustomMath.round(total, 0);

                    } else {

                        total = premium;
                    }

                } else {

                    // years already covered by an advance payment carry no premium
                    total = 0;
                }
            } else {

                // Without continuation, the start year pays the whole block and later years pay
                // nothing until they are past startAdvPreYr + advPreCount.
                if (calendarYear < startAdvPreYr) {

                    total = (double) bimData.getTotalPremium();

                } else if (calendarYear == startAdvPreYr) {

                    int countAdvPreYr;

                    if ((calendarYear + advPreCount) < (fpYear + ppt - 1))
                        countAdvPreYr = advPreCount;
                    else
                        countAdvPreYr = ((fpYear + ppt - 1) - calendarYear);

                    if (countAdvPreYr < advPreCount)
                        advModeFactor = adapter.getAdvModeFactor(bimData.getMode(), String.valueOf(countAdvPreYr));

                    total = premium + (premium * advModeFactor * advTFactor);
                    total = CustomMath.round(total, 0);

                } else {

                    // years within the advance period carry no premium
                    if (calendarYear > startAdvPreYr + advPreCount)
                        total = premium;
                    else
                        total = 0;
                }
            }

        } else {

            total = premium;
        }

        // The cast truncates total before the multiplication by modeFactor.
        return (int) total * modeFactor;
    }

    /**
     * Every year up to and including the start year is listed; after it, the loop jumps
     * advPreCount - 1 years and lists the year it lands on. E.g. fpYear 2020, ppt 10, start 2022,
     * count 3 gives 2020, 2021, 2022, 2025, 2028, 2031.
     */
    private ArrayList<Integer> getPremiumYears(int startAdvPreYr, int advPreCount, int ppt, int fpYear) {

        ArrayList<Integer> yearList = new ArrayList<>();

        int endYear = fpYear + ppt;

        for (int i = fpYear; i <= endYear; i++) {

            if (i < startAdvPreYr) {

                yearList.add(i);

            } else if (i == startAdvPreYr) {

                yearList.add(i);

            } else {

                i = i + advPreCount - 1;

                yearList.add(i);
            }
        }

        return yearList;
    }

    /**
     * Depends on riskCoverNormal still holding the value from the final loop year, less the term
     * rider sum.
     */
    private int getAmountRecieved(int year) {

        int amountRecieved = 0;

        if (bimData.getTerm() == year) {

            amountRecieved = riskCoverNormal - bimData.getSumTR();

        } else {

            amountRecieved = 0;
        }

        return amountRecieved;
    }

    /**
     * The loan is 90 percent of the surrender value, rounded; e.g. 50000 gives 45000.
     */
    private int getLoanValue(int year) {

        double loanValue;

        surrenderValue = getSurrenderValue(year);

        loanValue = (surrenderValue * 90) / 100;

        loanValue = CustomMath.round(loanValue, 0);

        return (int) loanValue;
    }

    /**
     * year is the zero-based loop index. The paid-up sum, sumAssured * min(year, ppt) / ppt, plus
     * accrued bonus is scaled by a percentage rate from the database; plans 2, 5 and 8 look the
     * rate up by attained age and min(year, 6).
     */
    private double getSurrenderValue(int year) {

        double sV = 0;

        if (year >= encashmentYear) {

            sV = (double) sumAssured * ((year <= ppt) ? year : ppt) / (double) ppt;

            double baV;
            double bonusA;

            DBAdapter adapter = DBAdapter.getAdapter(context, dbPath);

            if (bimData.getPlan() == 2 || bimData.getPlan() == 5 || bimData.getPlan() == 8) {

                int yearInMinAge = year < 7 ? year : 6;

                bonusA = adapter.getSurrenderFactor("select RATE from SVW where age = ? and ppt = ?",
                        new String[]{String.valueOf(age + year), String.valueOf(yearInMinAge)});

                // Integer arithmetic; e.g. 100000 * 40 / 1000 * 4 = 16000. With ppt 10 and year 4,
                // sV is 40000, so a rate of 30 gives 16800.
                baV = sumAssured * bonus / 1000 * year;

            } else {

                bonusA = adapter.getSurrenderFactor(year, ppt, "SV");

                baV = sumAssured * bonus / 1000 * year;
            }

            sV = (sV + baV) * bonusA / 100;
        }

        return sV;
    }

    /**
     * Only sets the flag; calculatePlan checks it at the start of each year, so entries already
     * written to linkedMap stay there.
     */
    @Override
    public void stopCalculating() {
        isStopped = true;
    }

    /**
     * These interface methods do nothing for this calculator.
     */
    @Override
    public void calculateBlissPlan() {
    }

    @Override
    public void calculateCrorpatiPlan() {
    }

    @Override
    public void calculateBlissPlan(String blissType) {
    }

    @Override
    public void calculateSpecificPlan() {
    }

    @Override
    public List<String> getColumnNames() {
        return null;
    }
}
