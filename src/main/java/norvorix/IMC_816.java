/*
 * Builds a year-by-year benefit illustration for one plan and merges it into a shared map keyed by
 * calendar year, where each PreviewModel entry adds up risk cover, premiums, loan and surrender
 * values and payouts. calculatePlan and calculateSpecificPlan both run from the first premium year
 * through the term plus the settlement years. calculatePlan also looks up advance-premium factors
 * from the database and posts progress to MainActivity's bars and labels. Each year's figures come
 * from private helpers that read BIMData and, for surrender and settlement factors, DBAdapter
 * tables. The loop and the helpers share fields such as previewModel, nap, surrenderValue and
 * mat_amnt, so a helper gives the right answer only once the loop has set previewModel for that
 * year.
 */
package norvorix;

import android.content.Context;

import com.velberio.bliss_norvorix.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import util.CustomMath;
import util.DBAdapter;

public class IMC_816 implements IMC {
    private DBAdapter adapter;
    private Context context;
    private List<String> columnNames;
    /**
     * Share of the 90 remaining progress points given to each policy year; calculatePlan sets it
     * to 90 / term.
     */
    private double incrementTerm;
    /**
     * Filled only when an advance-premium year is set, the mode is not Single and continuation is
     * on.
     */
    private ArrayList<Integer> yearList;
    private BIMData bimData;
    private int fab, term, sumAssured, riskCover, ppt, rcaPPT, bonus, plan, age, fpYear, amountReceived,
            encashmentYear, mat_amnt;
    /**
     * Overwritten by every getSurrenderValue call, including the one inside getLoanValue, so it
     * holds the result of the most recent call.
     */
    private double surrenderValue;
    private String FABColumn, dbPath;
    private int nap, modeFactor;
    private double advModeFactor, advTFactor;
    private int riskCoverNormal;
    private double progress, mainProgress;
    private PreviewModel previewModel;
    /**
     * Set by stopCalculating; once true, each remaining loop iteration is skipped, although the
     * loop still counts to its end.
     */
    private boolean isStopped;
    /**
     * Keyed by calendar year and held by the caller, so the figures of several plans add into the
     * same entries.
     */
    private Map<Integer, PreviewModel> linkedMap;
    private double newSumAssured, newSumAssured1;
    /**
     * One settlement-year instalment: the maturity amount times the settlement factor per
     * thousand.
     */
    private double setlmnt_amnt;
    private float tax;
    /**
     * Number of settlement years; the loops run term + setlmntYr times, so a value of 1 still
     * covers one year after the term, at index term.
     */
    private int setlmntYr;

    /**
     * Only stores references and sets neutral factors of 1; plan figures are read from bimData
     * when a calculate method runs, so bimData must be filled before that call.
     */
    public IMC_816(Context context, String dbPath, BIMData bimData, Map<Integer, PreviewModel> linkedMap) {
        this.context = context;
        this.dbPath = dbPath;
        this.bimData = bimData;
        this.linkedMap = linkedMap;
        advModeFactor = 1;
        advTFactor = 1;
        modeFactor = 1;
        newSumAssured = 0;
        newSumAssured1 = 0;
        plan = 0;
        nap = 0;
        setlmntYr = 1;
    }

    @Override
    public void calculatePlan() {
        // Inputs are copied into fields first because the helpers read term, ppt, age, sumAssured
        // and modeFactor from fields rather than from bimData.
        age = bimData.getAge();
        plan = bimData.getPlan();
        bonus = bimData.getBonus();
        ppt = bimData.getPpt();
        rcaPPT = ppt;
        encashmentYear = 1;
        setlmntYr = bimData.getStlmntYr();
        modeFactor = bimData.getModeFactor();
        fpYear = bimData.getYear(bimData.getDate());
        term = bimData.getTerm();
        MainActivity.setTermText(String.valueOf(plan), "0", "1/" + term);
        fab = bimData.getFab();
        sumAssured = bimData.getSumAssured();
        // Turns the tax percentage into a fraction, e.g. 18 becomes 0.18.
        tax = BIMData.getTax() / 100.0F;
        FABColumn = getFABCount();
        boolean isSinglePremium = bimData.getMode().equalsIgnoreCase("Single");
        // Advance-premium factors are looked up only when an advance year is set and the mode is
        // not Single; otherwise both keep their earlier values, 1 from the constructor.
        if (bimData.getAdvPreYr() > 0 && !isSinglePremium) {
            adapter = DBAdapter.getAdapter(context, dbPath);
            advModeFactor = adapter.getAdvModeFactor(bimData.getMode(), String.valueOf(bimData.getAdvPreCount()));
            // The transformation factor is always looked up for a count of 12, whatever the
            // advance count.
            advTFactor = adapter.getAdvTFactor(bimData.getMode(), String.valueOf(12));
            if (bimData.isAdvPreContinuation()) {
                yearList = getPremiumYears(bimData.getAdvPreYr(), bimData.getAdvPreCount(),
                        bimData.getPpt(), fpYear);
            }
        }
        MainActivity.setTermText(String.valueOf(plan), "10", "1/" + term);
        // Progress 10 is already reported, so the remaining 90 is spread over the term, e.g. term
        // 20 gives 4.5 per year.
        incrementTerm = (double) 90 / term;
        progress = 0;
        // year is a 0-based offset from the first premium year; the cover and premium helpers get
        // year + 1 as a 1-based policy year, while the loan, surrender and payout helpers get the
        // 0-based index.
        for (int year = 0; year < term + setlmntYr; year++) {
            if (!isStopped) {
                previewModel = new PreviewModel();
                // An existing entry means another plan has already filled this calendar year, so
                // this plan's figures are added onto its totals.
                if (linkedMap.get(fpYear + year) != null) {
                    previewModel = linkedMap.get(fpYear + year);
                    riskCoverNormal = getRiskCoverNormal(year + 1, plan);
                    int premium = getPremium(fpYear + year, year + 1);
                    nap = getNormalAnnualPremium(year + 1);
                    previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + riskCoverNormal);
                    previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential()
                            + getRiskCoverAccidential(riskCoverNormal, year + 1));
                    previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium() + nap);
                    previewModel.setPremium(previewModel.getPremium() + premium);
                    previewModel.setLoanValue(previewModel.getLoanValue() + getLoanValue(year));
                    surrenderValue = getSurrenderValue(year);
                    previewModel.setSurrenderValue((int) CustomMath.round(
                            previewModel.getSurrenderValue() + surrenderValue, 0));
                    // At index term the maturity amount is captured, and the settlement branch
                    // then pays it down over the following years.
                    if (year == term) {
                        mat_amnt = getAmountRecieved(year);
                    }
                    // With more than one settlement year, each year from index term pays
                    // setlmnt_amnt, and the unpaid balance shows as risk cover while positive;
                    // e.g. maturity 100000 with factor 350 pays 35000 a year, leaving 65000, then
                    // 30000, then a negative balance that adds no cover.
                    if (setlmntYr > 1) {
                        // Worked out on every iteration, with a database lookup each time, but
                        // used only from index term on.
                        setlmnt_amnt = ((double) getAmountRecieved(term) * getSetlmentFactor()) / 1000;
                        if (year >= term) {
                            mat_amnt = mat_amnt - (int) Math.round(setlmnt_amnt);
                            if (mat_amnt > 0) {
                                previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + mat_amnt);
                            }
                            previewModel.setAmountRecieved(previewModel.getAmountRecieved() + (int) Math.round(setlmnt_amnt));
                        } else {
                            previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved(year));
                        }
                    } else {
                        previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved(year));
                    }
                    // Must follow the payout update, because the net figures are read back from
                    // previewModel's totals.
                    getNetAmountRecieved();
                } else {
                    // A new entry gets its age and calendar year once and goes into the map before
                    // it is filled, so plans calculated later find it and add to it.
                    previewModel = new PreviewModel();
                    previewModel.setAge(age + year);
                    previewModel.setYear(fpYear + year);
                    linkedMap.put(fpYear + year, previewModel);
                    riskCoverNormal = getRiskCoverNormal(year + 1, plan);
                    int premium = getPremium(fpYear + year, year + 1);
                    nap = getNormalAnnualPremium(year + 1);
                    previewModel.setRiskCoverNormal(riskCoverNormal);
                    previewModel.setRiskCoverAccidential(getRiskCoverAccidential(riskCoverNormal, year + 1));
                    previewModel.setNormalAnnualPremium(nap);
                    previewModel.setPremium(premium);
                    previewModel.setLoanValue(getLoanValue(year));
                    surrenderValue = getSurrenderValue(year);
                    previewModel.setSurrenderValue((int) CustomMath.round(surrenderValue, 0));
                    if (year == term) {
                        mat_amnt = getAmountRecieved(year);
                    }
                    if (setlmntYr > 1) {
                        setlmnt_amnt = ((double) getAmountRecieved(term) * getSetlmentFactor()) / 1000;
                        if (year >= term) {
                            mat_amnt = mat_amnt - (int) Math.round(setlmnt_amnt);
                            if (mat_amnt > 0) {
                                previewModel.setRiskCoverNormal(mat_amnt);
                            }
                            previewModel.setAmountRecieved((int) Math.round(setlmnt_amnt));
                        } else {
                            previewModel.setAmountRecieved(getAmountRecieved(year));
                        }
                    } else {
                        previewModel.setAmountRecieved(getAmountRecieved(year));
                    }
                    getNetAmountRecieved();
                }
                // In the settlement years after the term, progress stays at 100, e.g. term 20 at
                // year index 20 gives 10 + 4.5 × 20 = 100.
                progress = 10 + (incrementTerm * Math.min(year + 1, term));
                // The overall bar advances from this plan's starting point by its share
                // incrementPlan, scaled by the term progress percentage.
                mainProgress = MainActivity.progressStatusPlan
                        + (double) IdeaMixCalculator.incrementPlan * progress / 100;
                // The Runnable reads the progress fields when it runs, not when it is posted, so
                // the bars may show a later year's values.
                MainActivity.progressBarHandler.post(new Runnable() {
                    public void run() {
                        MainActivity.progressBarTerm.setProgress((int) progress);
                        MainActivity.progressBarPlan.setProgress((int) mainProgress);
                    }
                });
                MainActivity.setTermText(String.valueOf(plan), String.valueOf((int) progress),
                        Math.min(year + 1, term) + "/" + term);
                MainActivity.setPlanText(String.valueOf((int) mainProgress),
                        IdeaMixCalculator.calculatedPlans + "/" + BIMData.getTotalPlans());
            }
        }
    }

    /**
     * Same per-year merge into linkedMap as calculatePlan, but without the tax fraction, the
     * advance-premium lookups or any progress updates.
     */
    @Override
    public void calculateSpecificPlan() {
        age = bimData.getAge();
        plan = bimData.getPlan();
        bonus = bimData.getBonus();
        ppt = bimData.getPpt();
        rcaPPT = ppt;
        encashmentYear = 1;
        setlmntYr = bimData.getStlmntYr();
        modeFactor = bimData.getModeFactor();
        fpYear = bimData.getYear(bimData.getDate());
        term = bimData.getTerm();
        fab = bimData.getFab();
        sumAssured = bimData.getSumAssured();
        FABColumn = getFABCount();

        for (int year = 0; year < term + setlmntYr; year++) {
            if (!isStopped) {
                previewModel = new PreviewModel();
                if (linkedMap.get(fpYear + year) != null) {
                    previewModel = linkedMap.get(fpYear + year);
                    riskCoverNormal = getRiskCoverNormal(year + 1, plan);
                    int premium = getPremium(fpYear + year, year + 1);
                    nap = getNormalAnnualPremium(year + 1);
                    previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + riskCoverNormal);
                    previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential()
                            + getRiskCoverAccidential(riskCoverNormal, year + 1));
                    previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium() + nap);
                    previewModel.setPremium(previewModel.getPremium() + premium);
                    previewModel.setLoanValue(previewModel.getLoanValue() + getLoanValue(year));
                    surrenderValue = getSurrenderValue(year);
                    previewModel.setSurrenderValue((int) CustomMath.round(
                            previewModel.getSurrenderValue() + surrenderValue, 0));
                    if (year == term) {
                        mat_amnt = getAmountRecieved(year);
                    }
                    if (setlmntYr > 1) {
                        setlmnt_amnt = ((double) getAmountRecieved(term) * getSetlmentFactor()) / 1000;
                        if (year >= term) {
                            mat_amnt = mat_amnt - (int) Math.round(setlmnt_amnt);
                            if (mat_amnt > 0) {
                                previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + mat_amnt);
                            }
                            previewModel.setAmountRecieved(previewModel.getAmountRecieved() + (int) Math.round(setlmnt_amnt));
                        } else {
                            previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved(year));
                        }
                    } else {
                        previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved(year));
                    }
                    getNetAmountRecieved();
                } else {
                    previewModel = new PreviewModel();
                    previewModel.setAge(age + year);
                    previewModel.setYear(fpYear + year);
                    linkedMap.put(fpYear + year, previewModel);
                    riskCoverNormal = getRiskCoverNormal(year + 1, plan);
                    int premium = getPremium(fpYear + year, year + 1);
                    nap = getNormalAnnualPremium(year + 1);
                    previewModel.setRiskCoverNormal(riskCoverNormal);
                    previewModel.setRiskCoverAccidential(getRiskCoverAccidential(riskCoverNormal, year + 1));
                    previewModel.setNormalAnnualPremium(nap);
                    previewModel.setPremium(premium);
                    previewModel.setLoanValue(getLoanValue(year));
                    surrenderValue = getSurrenderValue(year);
                    previewModel.setSurrenderValue((int) CustomMath.round(surrenderValue, 0));
                    if (year == term) {
                        mat_amnt = getAmountRecieved(year);
                    }
                    if (setlmntYr > 1) {
                        setlmnt_amnt = ((double) getAmountRecieved(term) * getSetlmentFactor()) / 1000;
                        if (year >= term) {
                            mat_amnt = mat_amnt - (int) Math.round(setlmnt_amnt);
                            if (mat_amnt > 0) {
                                previewModel.setRiskCoverNormal(mat_amnt);
                            }
                            previewModel.setAmountRecieved((int) Math.round(setlmnt_amnt));
                        } else {
                            previewModel.setAmountRecieved(getAmountRecieved(year));
                        }
                    } else {
                        previewModel.setAmountRecieved(getAmountRecieved(year));
                    }
                    getNetAmountRecieved();
                }// END if-else
            } // END if
        } // END for
    }

    /**
     * Reads the settlement factor per thousand for the configured number of settlement years at
     * the "Yearly" frequency, taking the count from bimData rather than the setlmntYr field.
     */
    private double getSetlmentFactor() {
        adapter = DBAdapter.getAdapter(context, dbPath);
        return adapter.getSettlementFactor(String.valueOf(bimData.getStlmntYr()), "Yearly");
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

    /**
     * Only sets the flag; a running loop checks it at the start of each year.
     */
    @Override
    public void stopCalculating() {
        isStopped = true;

    }

    @Override
    public List<String> getColumnNames() {
        return null;
    }

    /**
     * Brackets by sum assured: up to 25000 gives FAB1, 25001–50000 FAB2, 50001–199999 FAB3 and
     * 200000 or more FAB4, e.g. 100000 gives FAB3; because sumAssured is an int, every value falls
     * into one bracket.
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
     * For 1-based policy years up to the term, cover is the sum assured plus the term-rider sum;
     * in settlement years after the term it is 0.
     */
    private int getRiskCoverNormal(int year, int plan) {
        int riskCover = 0;
        if (year < term + 1) {
            riskCover = sumAssured + bimData.getSumTR();
        }
        return riskCover;
    }

    /**
     * Adds the DAB sum only within the term and, when a DAB maximum age is set, only while the
     * attained age age + year is at most that age; e.g. age 30 with a maximum of 70 adds it
     * through policy year 40.
     */
    private int getRiskCoverAccidential(int riskCoverNormal, int year) {
        int riskCover = riskCoverNormal;
        if (bimData.getDabAgeMax() > 0) {
            if (age + year <= bimData.getDabAgeMax() && year <= term) {
                riskCover = riskCover + bimData.getSumDAB();
            }
        } else {
            if (year <= term) {
                riskCover = riskCover + bimData.getSumDAB();
            }
        }
        return riskCover;
    }

    /**
     * Pays the total premium up to the paying term and drops the DAB premium once the attained age
     * passes the DAB maximum, or 70 if none is set; e.g. age 60 drops it from policy year 11. The
     * result is multiplied by modeFactor and is 0 after the paying term.
     */
    private int getNormalAnnualPremium(int year) {
        nap = 0;
        if (year <= ppt) {
            nap = bimData.getTotalPremium();
            if (bimData.getDabAgeMax() > 0) {
                if (year + age > bimData.getDabAgeMax()) {
                    nap = bimData.getTotalPremium() - bimData.getDabPremium();
                }
            } else {
                if (age + year > 70) {
                    nap = bimData.getTotalPremium() - bimData.getDabPremium();
                }
            }
        } else {
            nap = 0;
        }
        nap = nap * modeFactor;
        return nap;
    }

    /**
     * Applies the same rule as getNormalAnnualPremium, but without writing the nap field; the
     * result depends only on policyYear.
     */
    private int getPremium(int year, int policyYear) {
        int premium = 0;
        if (policyYear <= ppt) {
            premium = bimData.getTotalPremium();
            if (bimData.getDabAgeMax() > 0) {
                if (policyYear + age > bimData.getDabAgeMax()) {
                    premium = bimData.getTotalPremium() - bimData.getDabPremium();
                }
            } else {
                if (age + policyYear > 70) {
                    premium = bimData.getTotalPremium() - bimData.getDabPremium();
                }
            }
        }
        premium = premium * modeFactor;
        return premium;

    }

    /**
     * Lists calendar years from fpYear to fpYear + ppt, keeping years up to the advance year as
     * they are and then jumping advPreCount years per step, because the loop index itself is
     * advanced; e.g. fpYear 2010, ppt 5, advance year 2012 and count 3 give 2010, 2011, 2012,
     * 2015.
     */
    private ArrayList<Integer> getPremiumYears(int year, int advPreCount, int ppt, int fpYear) {
        ArrayList<Integer> list = new ArrayList<Integer>();
        for (int i = fpYear; i <= fpYear + ppt; i++) {
            if (i < year) {
                list.add(i);
            } else if (i == year) {
                list.add(i);
            } else {
                i = i + advPreCount - 1;
                list.add(i);
            }
        }
        return list;
    }

    /**
     * At index term it returns the maturity amount: the sub-year premium plus the loyalty rate per
     * thousand of sum assured, e.g. loyalty 50 on 100000 adds 5000. Before the term it pays 15% at
     * indices 3, 6, 9 and so on, e.g. 15000 on 100000; this uses bimData's term rather than the
     * field.
     */
    private int getAmountRecieved(int year) {
        int yearPremium = bimData.getSubYearPremium();
        if (bimData.getTerm() == year) {
            return (int) ((double) yearPremium + ((double) bimData.getLoyality() * sumAssured) / 1000d);
        } else {
            // every third year before maturity pays 15% of the sum assured
            if (year % 3 == 0 && year > 2 && year < bimData.getTerm()) {
                return (int) Math.round(sumAssured * 0.15);
            } else {
                return 0;
            }
        }
    }

    /**
     * Nets the year's payout against the year's premium: a surplus becomes the net amount with no
     * premium from own pocket, a shortfall becomes the premium paid from own pocket, and with no
     * payout the whole premium counts as own. It works on the entry's combined totals across
     * plans.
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
     * Loan value is 60% of the surrender value from index 1 on, e.g. a surrender value of 10000
     * gives 6000, and 0 in the first year; the call also overwrites the surrenderValue field.
     */
    private int getLoanValue(int year) {
        surrenderValue = getSurrenderValue(year);
        if (year != 0) {
            double loanValue = (surrenderValue * 60) / 100;
            return (int) CustomMath.round(loanValue, 0);
        }
        return 0;
    }

    /**
     * At index 0 it is 70% of the sub-year premium, worked out in int arithmetic so it truncates,
     * e.g. 999 gives 699. From index 1 it is the sub-year premium times the factor for that index
     * from the SV_816 table.
     */
    private double getSurrenderValue(int year) {
        surrenderValue = 0;
        int yearPremium = bimData.getSubYearPremium();
        if (year == 0) {
            surrenderValue = (yearPremium * 70) / 100;
        }
        if (year > 0) {
            double paidUpFactor = DBAdapter.getAdapter(context, dbPath).getPaidUpValue175(String.valueOf(year), "SV_816");
            surrenderValue = yearPremium * paidUpFactor;
        }
        return surrenderValue;
    }

}
