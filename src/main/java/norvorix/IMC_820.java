/*
 * Projects one plan year by year and merges its figures into a caller-supplied map of PreviewModel
 * rows keyed by calendar year, so several plans can be summed into one preview. Each calculate
 * method reloads its inputs from bimData into fields, then walks from the first premium year
 * through the policy term plus the settlement years. A year whose row already exists gets this
 * plan's values added to it; a missing row is created with age and year, stored, then filled. The
 * helpers read fields set at the start of a run and several write fields back (surrenderValue,
 * rcaPPT, mat_amnt, amountReceived), so the call order inside each year matters. calculatePlan
 * reports progress to MainActivity, calculateBlissPlan and calculateCrorpatiPlan report it to
 * BlissPlan, and stopCalculating ends any run before its next year.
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

/**
 * Inputs and intermediate results live in fields shared by the helper methods rather than in
 * locals; each calculate method overwrites the inputs at its start, so one instance computes one
 * run at a time.
 */
public class IMC_820 implements IMC {

    private Context context;
    private DBAdapter adapter;

    private BIMData bimData;
    private PreviewModel previewModel;
    private String FABColumn;
    private double advModeFactor = 1;
    private double advTFactor = 1;
    /**
     * Multiplier applied to every premium returned by getPremium and getNormalAnnualPremium; it
     * comes from bimData at the start of each run.
     */
    private int modeFactor = 1;

    /**
     * Set by stopCalculating and checked at the top of each loop year; nothing in this class
     * clears it, so once set, any later run on this instance stops before its first year.
     */
    private boolean isStopped;
    /**
     * Set only by calculateSpecificPlan, as the percentage from BIMData divided by 100, so 18
     * becomes 0.18.
     */
    private float tax;

    private ArrayList<Integer> yearList;
    private int age;
    private int bonus;
    private int rcaPPT;
    private int ppt;
    private int fpYear;
    private int plan;
    private int term;
    private int fab;
    /**
     * progress is this plan's bar value from 10 to 100, mainProgress the overall bar value, and
     * incrementTerm the share of the last 90 points for one policy year.
     */
    private double progress, mainProgress, incrementTerm;
    private String dbPath;
    /**
     * First zero-based year index with a non-zero surrender value; every run sets it to 2, so
     * indices 0 and 1 always give a surrender value and a loan value of 0.
     */
    private int encashmentYear;
    /**
     * Written by getLoanValue and read on the very next step of the loop to fill the row, so the
     * two calls must stay in that order.
     */
    private double surrenderValue;
    /**
     * Running total of the survival benefits returned by getAmountRecieved; it is not reset when a
     * new run starts.
     */
    private int amountReceived = 0;
    /**
     * mat_amnt holds the maturity amount still unpaid during the settlement years; x receives a
     * copy of riskCoverNormal on every getAmountRecieved call.
     */
    private int sumAssured, riskCoverNormal, mat_amnt, x = 0;
    private int setlmntYr = 1;
    /**
     * One settlement installment, as an unrounded double; it is rounded each time it is written to
     * a row.
     */
    private double setlmnt_amnt;

    /**
     * Owned by the caller and keyed by calendar year; rows put here are the same objects the loop
     * keeps filling, so the caller sees every later update.
     */
    private Map<Integer, PreviewModel> linkedMap;

    /**
     * Only stores the references; no values are read from bimData until a calculate method runs.
     */
    public IMC_820(Context context, String dbPath, BIMData bimData, Map<Integer, PreviewModel> linkedMap) {
        this.context = context;
        this.dbPath = dbPath;
        this.bimData = bimData;
        this.linkedMap = linkedMap;
    }

    @Override
    public void calculateBlissPlan(String blissType) {

    }

    @Override
    public void calculatePlan() {

        // All inputs are copied into fields here because the helpers read them from fields rather
        // than taking them as parameters.
        this.age = bimData.getAge();
        this.plan = bimData.getPlan();
        this.ppt = bimData.getPpt();
        this.bonus = bimData.getBonus();
        // Starting value only; getRiskCoverAccidential overwrites rcaPPT on each call from the DAB
        // type.
        this.rcaPPT = this.ppt;
        this.encashmentYear = 2;
        this.setlmntYr = bimData.getStlmntYr();
        this.modeFactor = bimData.getModeFactor();
        // Calendar year of the first premium; each row key is fpYear plus the zero-based year
        // index.
        this.fpYear = bimData.getYear(bimData.getDate());
        this.term = bimData.getTerm();
        MainActivity.setTermText(String.valueOf(plan), "0", "1/" + term);
        this.fab = bimData.getFab();
        this.sumAssured = bimData.getSumAssured();
        // Must run after sumAssured is set, because the FAB band is chosen from the sum assured.
        this.FABColumn = getFABCount();

        // The term bar starts at 10 after setup, leaving 90 points for the policy years.
        MainActivity.setTermText(String.valueOf(plan), "10", "1/" + term);
        // With a term of 20 each year adds 4.5 points, so index 0 shows 14.5 and index 19 shows
        // 100.
        incrementTerm = 90.0 / term;
        progress = 0;
        // Runs term + setlmntYr times, indices 0 to term + setlmntYr - 1; with setlmntYr of 1 the
        // last index equals term, the year that carries the maturity amount.
        for (int year = 0; year < (term + setlmntYr); year++) {

            // Checked only at the top of a year, so a stop request lets the current year finish
            // writing its row.
            if (isStopped) {
                break;
            }
            previewModel = new PreviewModel();

            // Another plan already wrote this calendar year, so every value below is added to the
            // existing totals instead of replacing them.
            if (linkedMap.get(fpYear + year) != null) {
                previewModel = linkedMap.get(fpYear + year);

                // Risk cover takes the one-based policy year, while amounts, loan and surrender
                // values below take the zero-based index; riskCoverNormal is kept in a field
                // because getAmountRecieved copies it into x.
                riskCoverNormal = getRiskCoverNormal(year + 1, plan);
                int premium = getPremium(fpYear + year, year + 1);
                int premium_normal_annual = getNormalAnnualPremium(year + 1);

                previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + riskCoverNormal);
                previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + getRiskCoverAccidential(riskCoverNormal, year + 1));
                previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium() + premium_normal_annual);
                previewModel.setPremium(previewModel.getPremium() + premium);
                // getLoanValue also stores the surrender value in the field read on the next line,
                // so it must run first.
                previewModel.setLoanValue(previewModel.getLoanValue() + getLoanValue(year));
                previewModel.setSurrenderValue((int) CustomMath.round(previewModel.getSurrenderValue() + surrenderValue, 0));

                // Captures the full maturity amount at index term, before the settlement step
                // below starts reducing it.
                if (year == term) {
                    mat_amnt = getAmountRecieved(year);
                }

                // A settlement period of more than one year pays the maturity amount in
                // installments instead of in one sum.
                if (setlmntYr > 1) {
                    // The settlement factor is applied per thousand of the maturity amount: a
                    // maturity of 500000 with a factor of 250 gives an installment of 125000.
                    double d = getAmountRecieved(term) * getSetlmentFactor() / 1000;
                    setlmnt_amnt = d;
                    if (year >= term) {
                        // At index term, 500000 minus 125000 leaves 375000, then 250000, 125000
                        // and 0 in the following years; the unpaid balance is added to both risk
                        // covers while it stays positive.
                        mat_amnt -= (int) Math.round(d);
                        if (mat_amnt > 0) {
                            previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + mat_amnt);
                            previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + mat_amnt);
                        }
                        // From index term on, the row receives the installment rather than the
                        // lump sum that getAmountRecieved would return.
                        previewModel.setAmountRecieved(previewModel.getAmountRecieved() + (int) Math.round(setlmnt_amnt));
                    } else {
                        previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved(year));
                    }
                } else {
                    previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved(year));
                }
                // Works on the previewModel field, so the net figures come from the row totals
                // that include every plan merged into it.
                getNetAmountRecieved();

            } else {
                // No row exists yet for this calendar year, so one is created with age and year
                // and put into the map before its values are set.
                previewModel = new PreviewModel();
                previewModel.setAge(age + year);
                previewModel.setYear(fpYear + year);
                linkedMap.put(fpYear + year, previewModel);

                riskCoverNormal = getRiskCoverNormal(year + 1, plan);
                int premium = getPremium(fpYear + year, year + 1);
                int premium_normal_annual = getNormalAnnualPremium(year + 1);

                previewModel.setRiskCoverNormal(riskCoverNormal);
                previewModel.setRiskCoverAccidential(getRiskCoverAccidential(previewModel.getRiskCoverNormal(), year + 1));
                previewModel.setNormalAnnualPremium(premium_normal_annual);
                previewModel.setPremium(premium);
                previewModel.setLoanValue(getLoanValue(year));
                previewModel.setSurrenderValue((int) CustomMath.round(this.surrenderValue, 0));

                if (year == term) {
                    mat_amnt = getAmountRecieved(year);
                }

                if (setlmntYr > 1) {
                    double d = getAmountRecieved(term) * getSetlmentFactor() / 1000;
                    setlmnt_amnt = d;
                    if (year >= term) {
                        mat_amnt -= (int) Math.round(d);
                        if (mat_amnt > 0) {
                            previewModel.setRiskCoverNormal(mat_amnt);
                            previewModel.setRiskCoverAccidential(mat_amnt);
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

            // Settlement years after the term do not move the bars, because progress already
            // reaches 100 at index term - 1.
            if (year < (term)) {
                progress = incrementTerm * (year + 1) + 10;
                // This plan's progress is scaled by its share of the overall bar, incrementPlan,
                // and added to the overall value reached before this plan.
                mainProgress = MainActivity.progressStatusPlan + ((IdeaMixCalculator.incrementPlan * progress) / 100);
                // The runnable reads the progress fields when it runs on the handler's thread, so
                // it shows their values at that moment, not at the moment of posting.
                MainActivity.progressBarHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.progressBarTerm.setProgress((int) progress);
                        MainActivity.progressBarPlan.setProgress((int) mainProgress);
                    }
                });
                MainActivity.setTermText(String.valueOf(plan), String.valueOf((int) progress), (year + 1) + "/" + term);
                MainActivity.setPlanText(String.valueOf((int) mainProgress), IdeaMixCalculator.calculatedPlans + "/" + BIMData.getTotalPlans());
            }
        }
    }

    /**
     * Each call gets an adapter and queries the yearly factor for the current settlement period
     * again; the loop calls it in every year while setlmntYr is above 1.
     */
    private double getSetlmentFactor() {

        adapter = DBAdapter.getAdapter(context, dbPath);
        return adapter.getSettlementFactor(String.valueOf(bimData.getStlmntYr()), "Yearly");
    }

    /**
     * Same yearly projection and merge as calculatePlan, but with no progress reporting, and it
     * also loads the tax rate.
     */
    @Override
    public void calculateSpecificPlan() {
        this.age = bimData.getAge();
        this.plan = bimData.getPlan();
        this.ppt = bimData.getPpt();
        this.bonus = bimData.getBonus();
        this.rcaPPT = this.ppt;
        this.encashmentYear = 2;
        this.setlmntYr = bimData.getStlmntYr();
        this.modeFactor = bimData.getModeFactor();
        this.fpYear = bimData.getYear(bimData.getDate());
        this.term = bimData.getTerm();
        this.fab = bimData.getFab();
        this.sumAssured = bimData.getSumAssured();
        // Integer percentage converted to a fraction; the float literal keeps the division from
        // truncating.
        this.tax = BIMData.getTax() / 100.0F;
        this.FABColumn = getFABCount();

        // Loops over the same term + setlmntYr indices as calculatePlan, with the same stop check
        // and row merge.
        for (int year = 0; year < (term + setlmntYr); year++) {

            if (isStopped) {
                break;
            }

            previewModel = new PreviewModel();

            if (linkedMap.get(fpYear + year) != null) {
                previewModel = linkedMap.get(fpYear + year);

                riskCoverNormal = getRiskCoverNormal(year + 1, plan);
                int premium = getPremium(fpYear + year, year + 1);
                int premium_normal_annual = getNormalAnnualPremium(year + 1);

                previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + riskCoverNormal);
                previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + getRiskCoverAccidential(riskCoverNormal, year + 1));
                previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium() + premium_normal_annual);
                previewModel.setPremium(previewModel.getPremium() + premium);
                previewModel.setLoanValue(previewModel.getLoanValue() + getLoanValue(year));
                previewModel.setSurrenderValue((int) CustomMath.round(previewModel.getSurrenderValue() + surrenderValue, 0));

                if (year == term) {
                    mat_amnt = getAmountRecieved(year);
                }

                if (setlmntYr > 1) {
                    double d = getAmountRecieved(term) * getSetlmentFactor() / 1000;
                    setlmnt_amnt = d;
                    if (year >= term) {
                        mat_amnt -= (int) Math.round(d);
                        if (mat_amnt > 0) {
                            previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + mat_amnt);
                            previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + mat_amnt);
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
                int premium_normal_annual = getNormalAnnualPremium(year + 1);

                previewModel.setRiskCoverNormal(riskCoverNormal);
                previewModel.setRiskCoverAccidential(getRiskCoverAccidential(previewModel.getRiskCoverNormal(), year + 1));
                previewModel.setNormalAnnualPremium(premium_normal_annual);
                previewModel.setPremium(premium);
                previewModel.setLoanValue(getLoanValue(year));
                previewModel.setSurrenderValue((int) CustomMath.round(this.surrenderValue, 0));

                if (year == term) {
                    mat_amnt = getAmountRecieved(year);
                }

                if (setlmntYr > 1) {
                    double d = getAmountRecieved(term) * getSetlmentFactor() / 1000;
                    setlmnt_amnt = d;
                    if (year >= term) {
                        mat_amnt -= (int) Math.round(d);
                        if (mat_amnt > 0) {
                            previewModel.setRiskCoverNormal(mat_amnt);
                            previewModel.setRiskCoverAccidential(mat_amnt);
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
        }
    }

    /**
     * Same projection as calculatePlan, but the term and plan progress goes to BlissPlan instead
     * of MainActivity.
     */
    @Override
    public void calculateBlissPlan() {
        this.age = bimData.getAge();
        this.plan = bimData.getPlan();
        this.ppt = bimData.getPpt();
        this.bonus = bimData.getBonus();
        this.rcaPPT = this.ppt;
        this.encashmentYear = 2;
        this.setlmntYr = bimData.getStlmntYr();
        this.modeFactor = bimData.getModeFactor();
        this.fpYear = bimData.getYear(bimData.getDate());
        this.term = bimData.getTerm();
        BlissPlan.setTermText(String.valueOf(plan), "0", "1/" + term);
        this.fab = bimData.getFab();
        this.sumAssured = bimData.getSumAssured();
        this.FABColumn = getFABCount();

        BlissPlan.setTermText(String.valueOf(plan), "10", "1/" + term);
        // Same 90-point split as calculatePlan; a term of 0 would make the increment infinite.
        incrementTerm = 90.0 / term;
        progress = 0;
        for (int year = 0; year < (term + setlmntYr); year++) {

            if (isStopped) {
                break;
            }

            previewModel = new PreviewModel();

            if (linkedMap.get(fpYear + year) != null) {
                previewModel = linkedMap.get(fpYear + year);

                riskCoverNormal = getRiskCoverNormal(year + 1, plan);
                int premium = getPremium(fpYear + year, year + 1);
                int premium_normal_annual = getNormalAnnualPremium(year + 1);

                previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + riskCoverNormal);
                previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + getRiskCoverAccidential(riskCoverNormal, year + 1));
                previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium() + premium_normal_annual);
                previewModel.setPremium(previewModel.getPremium() + premium);
                previewModel.setLoanValue(previewModel.getLoanValue() + getLoanValue(year));
                previewModel.setSurrenderValue((int) CustomMath.round(previewModel.getSurrenderValue() + surrenderValue, 0));

                if (year == term) {
                    mat_amnt = getAmountRecieved(year);
                }

                if (setlmntYr > 1) {
                    double d = getAmountRecieved(term) * getSetlmentFactor() / 1000;
                    setlmnt_amnt = d;
                    if (year >= term) {
                        mat_amnt -= (int) Math.round(d);
                        if (mat_amnt > 0) {
                            previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + mat_amnt);
                            previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + mat_amnt);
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
                int premium_normal_annual = getNormalAnnualPremium(year + 1);

                previewModel.setRiskCoverNormal(riskCoverNormal);
                previewModel.setRiskCoverAccidential(getRiskCoverAccidential(previewModel.getRiskCoverNormal(), year + 1));
                previewModel.setNormalAnnualPremium(premium_normal_annual);
                previewModel.setPremium(premium);
                previewModel.setLoanValue(getLoanValue(year));
                previewModel.setSurrenderValue((int) CustomMath.round(this.surrenderValue, 0));

                if (year == term) {
                    mat_amnt = getAmountRecieved(year);
                }

                if (setlmntYr > 1) {
                    double d = getAmountRecieved(term) * getSetlmentFactor() / 1000;
                    setlmnt_amnt = d;
                    if (year >= term) {
                        mat_amnt -= (int) Math.round(d);
                        if (mat_amnt > 0) {
                            previewModel.setRiskCoverNormal(mat_amnt);
                            previewModel.setRiskCoverAccidential(mat_amnt);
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

            if (year < (term)) {
                progress = incrementTerm * (year + 1) + 10;
                mainProgress = BlissPlan.progressStatusPlan + ((IdeaMixCalculator.incrementPlan * progress) / 100);
                BlissPlan.progressBarHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        BlissPlan.progressBarTerm.setProgress((int) progress);
                        BlissPlan.progressBarPlan.setProgress((int) mainProgress);
                    }
                });
                BlissPlan.setTermText(String.valueOf(plan), String.valueOf((int) progress), (year + 1) + "/" + term);
                BlissPlan.setPlanText(String.valueOf((int) mainProgress), IdeaMixCalculator.calculatedPlans + "/" + BIMData.getTotalPlans());
            }
        }
    }

    /**
     * Projection with the yearly survival benefits of getAmountRecievedBlissPLan and with no
     * settlement installments; the loop still runs setlmntYr years past the term, where risk cover
     * and premiums come out as 0.
     */
    @Override
    public void calculateCrorpatiPlan() {
        this.age = bimData.getAge();
        this.plan = bimData.getPlan();
        this.ppt = bimData.getPpt();
        this.bonus = bimData.getBonus();
        this.rcaPPT = this.ppt;
        this.encashmentYear = 2;
        this.setlmntYr = bimData.getStlmntYr();
        this.modeFactor = bimData.getModeFactor();
        this.fpYear = bimData.getYear(bimData.getDate());
        this.term = bimData.getTerm();
        BlissPlan.setTermText(String.valueOf(plan), "0", "1/" + term);
        this.fab = bimData.getFab();
        this.sumAssured = bimData.getSumAssured();
        this.FABColumn = getFABCount();

        BlissPlan.setTermText(String.valueOf(plan), "10", "1/" + term);
        incrementTerm = 90.0 / term;
        progress = 0;
        for (int year = 0; year < (term + setlmntYr); year++) {

            if (isStopped) {
                break;
            }

            previewModel = new PreviewModel();

            if (linkedMap.get(fpYear + year) != null) {
                previewModel = linkedMap.get(fpYear + year);

                riskCoverNormal = getRiskCoverNormal(year + 1, plan);
                int premium = getPremium(fpYear + year, year + 1);
                int premium_normal_annual = getNormalAnnualPremium(year + 1);

                previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + riskCoverNormal);
                previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + getRiskCoverAccidential(riskCoverNormal, year + 1));
                previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium() + premium_normal_annual);
                previewModel.setPremium(previewModel.getPremium() + premium);
                previewModel.setLoanValue(previewModel.getLoanValue() + getLoanValue(year));
                previewModel.setSurrenderValue((int) CustomMath.round(previewModel.getSurrenderValue() + surrenderValue, 0));
                // Replaces the settlement and maturity branch of the other runs: the received
                // amount is whatever getAmountRecievedBlissPLan returns for the zero-based index.
                previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecievedBlissPLan(year));
                getNetAmountRecieved();

            } else {
                previewModel = new PreviewModel();
                previewModel.setAge(age + year);
                previewModel.setYear(fpYear + year);
                linkedMap.put(fpYear + year, previewModel);

                riskCoverNormal = getRiskCoverNormal(year + 1, plan);
                int premium = getPremium(fpYear + year, year + 1);
                int premium_normal_annual = getNormalAnnualPremium(year + 1);

                previewModel.setRiskCoverNormal(riskCoverNormal);
                previewModel.setRiskCoverAccidential(getRiskCoverAccidential(previewModel.getRiskCoverNormal(), year + 1));
                previewModel.setNormalAnnualPremium(premium_normal_annual);
                previewModel.setPremium(premium);
                previewModel.setLoanValue(getLoanValue(year));
                previewModel.setSurrenderValue((int) CustomMath.round(this.surrenderValue, 0));
                previewModel.setAmountRecieved(getAmountRecievedBlissPLan(year));

                getNetAmountRecieved();
            }

            if (year < (term)) {
                progress = incrementTerm * (year + 1) + 10;
                mainProgress = BlissPlan.progressStatusPlan + ((IdeaMixCalculator.incrementPlan * progress) / 100);
                BlissPlan.progressBarHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        BlissPlan.progressBarTerm.setProgress((int) progress);
                        BlissPlan.progressBarPlan.setProgress((int) mainProgress);
                    }
                });
                BlissPlan.setTermText(String.valueOf(plan), String.valueOf((int) progress), (year + 1) + "/" + term);
                BlissPlan.setPlanText(String.valueOf((int) mainProgress), IdeaMixCalculator.calculatedPlans + "/" + BIMData.getTotalPlans());
            }
        }
    }

    @Override
    public List<String> getColumnNames() {
        return null;
    }

    /**
     * Picks the FAB column from the sum assured band and stores it in the field as well as
     * returning it: 25000 gives FAB1, 40000 FAB2, 100000 FAB3 and 250000 FAB4.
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
     * Adds the base cover, the bonus accrued so far, an FAB part and the term rider sum, then
     * rounds to a whole number.
     */
    private int getRiskCoverNormal(int policyYear, int plan) {
        /*
         * Risk cover = greater of (1.25 times sum assured, 10 times premium)
         *      + accrued bonus + final addition + term rider sum.
         * No cover after the policy term.
         * */

        double fcp = sumAssured * 1.25 > (bimData.getTotalPremium() * 10) ?
                sumAssured * 1.25 : (bimData.getTotalPremium() * 10);

        // Past the term the cover is 0, which the settlement years then raise by the unpaid
        // maturity balance.
        if (policyYear >= term + 1) {
            return 0;
        }

        double fPart;
        // In the last policy year the FAB part comes from the fab rate per thousand, not from the
        // table.
        if (policyYear == term) {
            fPart = fab * (sumAssured / 1000.0);
        } else if (policyYear >= 15) {
            adapter = DBAdapter.getAdapter(context, dbPath);
            int fabValue = adapter.getFABValue(String.valueOf(bimData.getPlan()), String.valueOf(policyYear), FABColumn);
            fPart = (sumAssured / 1000.0) * fabValue;
        } else {
            fPart = 0;
        }

        // With a sum assured of 100000, a total premium of 5000, a bonus of 40 and policy year 3:
        // 125000 + 4000 * 3 + 0 + term rider sum, which is 137000 plus the rider sum.
        return (int) CustomMath.round((fcp + ((double) sumAssured * bonus / 1000.0) * policyYear + fPart + bimData.getSumTR()), 0);
    }

    /**
     * Returns the normal cover plus the DAB sum while the DAB benefit applies, otherwise the
     * normal cover unchanged.
     */
    private int getRiskCoverAccidential(int rca, int policyYear) {

        // The DAB type must not be null; type DAB limits the benefit to the premium paying term,
        // any other type extends it to the full term.
        rcaPPT = bimData.getDAB_TYPE().equalsIgnoreCase("DAB") ? ppt : term;

        // A positive DAB maximum age also ends the benefit once age plus policy year exceeds it;
        // with no maximum only the year limit applies.
        if (bimData.getDabAgeMax() > 0) {
            if ((age + policyYear) <= bimData.getDabAgeMax()) {
                if (policyYear <= rcaPPT) {
                    rca += bimData.getSumDAB();
                }
            }
        } else {
            if (policyYear <= rcaPPT) {
                rca += bimData.getSumDAB();
            }
        }
        return rca;
    }

    /**
     * Premium due in a policy year, multiplied by the mode factor; 0 once the year is past the
     * premium paying term.
     */
    private int getNormalAnnualPremium(int policyYear) {
        int nap = 0;

        if (policyYear <= ppt) {
            // For plans 820 and 920 every year after the first uses the second premium; other
            // plans use the total premium in each year.
            nap = ((plan == 820 && policyYear > 1) || (plan == 920 && policyYear > 1)) ? bimData.getSecondPremium() : bimData.getTotalPremium();
            // Once age plus policy year exceeds the DAB maximum age, or 70 when none is set, the
            // DAB premium is dropped from the total premium; this replaces the second premium too.
            if (bimData.getDabAgeMax() > 0) {
                if ((policyYear + age) > bimData.getDabAgeMax()) {
                    nap = (bimData.getTotalPremium() - bimData.getDabPremium());
                }
            } else {
                if ((policyYear + age) > 70) {
                    nap = (bimData.getTotalPremium() - bimData.getDabPremium());
                }
            }
        }
        return nap * modeFactor;
    }

    /**
     * Same rules as getNormalAnnualPremium: second or total premium within the paying term, less
     * the DAB premium past the age limit, times the mode factor.
     */
    private int getPremium(int calender_year, int policyYear) {

        int p = 0;

        if (policyYear <= ppt) {

            p = ((plan == 820 && policyYear > 1) || (plan == 920 && policyYear > 1)) ? bimData.getSecondPremium() : bimData.getTotalPremium();

            if (bimData.getDabAgeMax() > 0) {
                if ((policyYear + age) > bimData.getDabAgeMax()) {
                    p = (bimData.getTotalPremium() - bimData.getDabPremium());
                }
            } else {
                if ((policyYear + age) > 70) {
                    p = (bimData.getTotalPremium() - bimData.getDabPremium());
                }
            }
        }
        return p * modeFactor;
    }

    private ArrayList<Integer> getPremiumYears(int ppt, int increment, int term, int fpYear) {
        ArrayList<Integer> yearList = new ArrayList<>();

        for (int i = fpYear; i <= fpYear + term; i++) {
            if (i < ppt) {
                yearList.add(i);
            } else if (i == ppt) {
                yearList.add(i);
            } else {
                // past the paying term the loop skips ahead by the increment
                i += (increment - 1);
                yearList.add(i);
            }
        }
        return yearList;
    }

    /**
     * Returns 0 in years with neither a maturity nor a survival benefit; every call also copies
     * riskCoverNormal into x.
     */
    private int getAmountRecieved(int policyYear) {

        /*
         * Maturity amount in the final policy year; survival benefit of 20% of
         * the sum assured every fifth year before maturity.
         * */

        int am = 0;

        if (bimData.getTerm() == policyYear) {

            // sumAssured / 1000 is integer division: a sum assured of 100000 with a bonus of 40, a
            // term of 20 and fab 50 gives 40000 + 80000 + 5000 = 125000.
            am = (sumAssured / 1000) * 10 * 40 + bonus * this.term * (sumAssured / 1000) + (fab * (sumAssured / 1000));

        }

        // For a sum assured of 100000, years 5, 10 and 15 of a 20-year term each return 20000, and
        // each is added to amountReceived; the final year itself is left to the maturity branch
        // above.
        if (policyYear % 5 == 0 && policyYear > 0 && policyYear < bimData.getTerm()) {
            am = (int) Math.round(sumAssured * 0.2);
            amountReceived = amountReceived + am;
        }
        x = riskCoverNormal;

        return am;
    }

    /**
     * The two benefit ranges below do not overlap the maturity year, so the result is either a
     * maturity amount, a benefit or 0.
     */
    private int getAmountRecievedBlissPLan(int policyYear) {

        /*
         * Maturity amount in the final policy year; yearly survival benefits
         * from the fifth to the sixteenth policy year.
         * */

        int am = 0;

        if (bimData.getTerm() == policyYear) {

            am = (sumAssured / 1000) * 10 * 40 + bonus * this.term * (sumAssured / 1000) + (fab * (sumAssured / 1000));

        }


        // For a sum assured of 100000, years 5 to 14 each pay 4000 and years 15 and 16 pay 10000,
        // only while the year is still before the term.
        if (policyYear > 4 && policyYear < bimData.getTerm()) {
            if (policyYear >= 5 && policyYear < 15) {
                am = (int) (Math.round((sumAssured * 0.2) / 5));
            } else if (policyYear >= 15 && policyYear <= 16) {
                am = (int) (Math.round((sumAssured * 0.2) / 2));
            }
        }
        return am;
    }


    /**
     * Splits the row into money received and premium paid out of pocket, using the row totals of
     * every merged plan.
     */
    private void getNetAmountRecieved() {
        int net_received;

        // A receipt of 20000 against a premium of 5000 gives a net of 15000 and no own premium;
        // 3000 against 5000 gives a net of 0 and an own premium of 2000.
        if (previewModel.getAmountRecieved() > 0) {
            net_received = previewModel.getAmountRecieved() - previewModel.getPremium();
            if (net_received > 0) {
                previewModel.setPremiumOwn(0);
                previewModel.setNetAmountRecieved(net_received);
            } else {
                previewModel.setPremiumOwn(Math.abs(net_received));
                previewModel.setNetAmountRecieved(0);
            }
        } else {
            previewModel.setPremiumOwn(previewModel.getPremium());
            previewModel.setNetAmountRecieved(0);
        }
    }

    /**
     * The loan value is 90 percent of the surrender value, rounded; the surrender value is also
     * stored in the field for the caller to put in the row.
     */
    private int getLoanValue(int year) {
        surrenderValue = getSurrenderValue(year);
        return (int) CustomMath.round((surrenderValue * 90.0 / 100.0), 0);
    }

    /**
     * Returns 0 for indices before encashmentYear; from then on it uses the surrender factor from
     * the database as a percentage.
     */
    private double getSurrenderValue(int policyYear) {
        // Surrender value = ((sum assured * premiums paid / premiums payable) - adjustment + accrued bonus)
        // times the surrender factor percentage
        double sv = 0, ntp;

        if (policyYear >= encashmentYear) {
            DBAdapter adapter = DBAdapter.getAdapter(context, dbPath);
            // Premiums counted as paid stop growing at the paying term, so the share is capped at
            // the full sum assured; ppt must not be 0.
            sv = ((double) sumAssured * (policyYear <= ppt ? policyYear : ppt)) / ((double) ppt);
            // adjustment value
            int ajst = 0;
            // The deduction is 60 percent of the sum assured from year 15, 40 percent from year 10
            // and 20 percent from year 5, with nothing deducted before year 5.
            if (policyYear + 1 > 15) {
                ajst = (sumAssured * 60) / 100;
                sv -= ajst;
            } else if (policyYear + 1 > 10) {
                ajst = (sumAssured * 40) / 100;
                sv -= ajst;
            } else if (policyYear + 1 > 5) {
                ajst = (sumAssured * 20) / 100;
                sv -= ajst;
            }

            // get surrender value factor
            ntp = adapter.getSurrenderFactor(policyYear, term, "SV");

            // get bonus of sum assured
            double bonusSA = (double) (sumAssured * bonus / 1000 * policyYear);

            // For a sum assured of 100000, a paying term of 20, year 6, a bonus of 40 and a factor
            // of 30: (30000 - 20000 + 24000) * 30 / 100 = 10200.
            sv = ((sv + bonusSA) * ntp) / 100.0;
        }
        return sv;
    }

    /**
     * Only raises the flag; a run in progress stops at the start of its next year.
     */
    @Override
    public void stopCalculating() {
        isStopped = true;
    }
}
