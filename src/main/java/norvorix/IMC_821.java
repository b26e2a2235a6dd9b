/*
 * Builds a year-by-year projection for one insurance plan from the inputs in BIMData, storing the
 * results in linkedMap keyed by calendar year. The three calculate methods share instance fields
 * and run the same steps. They read the inputs, pick the FAB column, then loop over term plus
 * settlement years. Each year they fill a PreviewModel with risk covers, premiums, loan and
 * surrender values, the amount received and the net figures. When the map already has an entry for
 * a year, the values are added to it, so several plans can total into one map. calculatePlan and
 * calculateBlissPlan also post progress to their screen, while calculateSpecificPlan does not.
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

public class IMC_821 implements IMC {

    /**
     * Used only for DBAdapter.getAdapter when factor tables are read.
     */
    private Context context;
    private BIMData bimData;
    private String dbPath;
    /**
     * Shared with the caller and possibly other calculators; entries are created here when missing
     * and otherwise accumulated into.
     */
    private Map<Integer, PreviewModel> linkedMap;
    /**
     * The current year's model; getNetAmountRecieved reads this field, so it must be assigned
     * before that call.
     */
    private PreviewModel previewModel;

    private List<String> columnNames;
    private int plan, age, term, ppt, sumAssured, fab, modeFactor, bonus;
    /**
     * mat_amnt holds the maturity amount, then serves as the balance still unpaid during
     * settlement years.
     */
    private int mat_amnt, rcaPPT;

    /**
     * Per-year settlement payout: maturity amount times the settlement factor divided by 1000.
     */
    private double setlmnt_amnt;

    /**
     * progress runs from 10 to 100 over the term; incrementTerm is the share of the last 90 points
     * that one year adds.
     */
    private double progress, mainProgress, incrementTerm;
    /**
     * Set as a side effect of getLoanValue and read right after it, when the model's surrender
     * value is set.
     */
    private double surrenderValue;
    /**
     * fpYear is the calendar year of the first premium; encashmentYear is the first policy year
     * with a surrender value.
     */
    private int fpYear, riskCoverNormal, encashmentYear,
            setlmntYr;
    /**
     * Checked before each loop iteration; set by stopCalculating and not cleared anywhere in this
     * class.
     */
    private boolean isStopped;
    private DBAdapter adapter;
    private String FABColumn;
    /**
     * Both factors default to 1.0 and are replaced only when calculatePlan finds advance premium
     * payments.
     */
    private double advModeFactor = 1.0;
    private double advTFactor = 1.0;
    private ArrayList<Integer> yearList;
    private int amountReceived = 0;
    private int x = 0;

    /**
     * Keeps the inputs only; all numeric fields except the defaults below are loaded by the
     * calculate methods.
     */
    public IMC_821(Context context, String dbPath, BIMData bimData, Map<Integer, PreviewModel> linkedMap) {
        this.context = context;
        this.dbPath = dbPath;
        this.bimData = bimData;
        this.linkedMap = linkedMap;
        // Defaults of one settlement year and a mode factor of 1 until a calculate method reads
        // the real values.
        this.setlmntYr = 1;
        this.modeFactor = 1;
    }

    @Override
    public void calculateBlissPlan(String blissType) {

    }

    @Override
    public void calculatePlan() {

        age = bimData.getAge();
        plan = bimData.getPlan();
        bonus = bimData.getBonus();
        ppt = bimData.getPpt();
        rcaPPT = ppt;
        encashmentYear = 2;
        setlmntYr = bimData.getStlmntYr();
        modeFactor = bimData.getModeFactor();
        // The first premium year comes from the policy date, and each loop index i maps to
        // calendar year fpYear + i.
        fpYear = bimData.getYear(bimData.getDate());
        term = bimData.getTerm();
        MainActivity.setTermText(String.valueOf(plan), "0", "1/" + term);
        fab = bimData.getFab();
        sumAssured = bimData.getSumAssured();

        // Must run after sumAssured is read, since the band is chosen from it.
        FABColumn = getFABCount();
        // Advance premium factors are looked up only for regular-pay modes; the "Single" mode
        // skips them.
        boolean isPayFull = bimData.getMode().equalsIgnoreCase("Single") ? true : false;
        if (bimData.getAdvPreYr() > 0 && !isPayFull) {
            adapter = DBAdapter.getAdapter(context, dbPath);
            advModeFactor = adapter.getAdvModeFactor(bimData.getMode(), String.valueOf(bimData.getAdvPreCount()));
            advTFactor = adapter.getAdvTFactor(bimData.getMode(), String.valueOf(12));

            if (bimData.isAdvPreContinuation()) {
                // Example: advance year 2022, count 3, ppt 5, fpYear 2020 gives the premium years
                // 2020, 2021, 2022 and 2025.
                yearList = getPremiumYears(bimData.getAdvPreYr(), bimData.getAdvPreCount(), bimData.getPpt(), fpYear);
            }
        }

        // Setup counts as the first 10 percent of the per-term progress; the loop covers the
        // remaining 90.
        MainActivity.setTermText(String.valueOf(plan), "10", "1/" + term);
        incrementTerm = 90D / term;
        progress = 0;

        // The loop runs term + setlmntYr times, so with the default of 1 the index reaches i ==
        // term once, for the maturity year.
        for (int i = 0; i < (term + setlmntYr) && !isStopped; i++) {
            previewModel = new PreviewModel();
            // An existing entry means an earlier plan already filled this calendar year, so this
            // branch adds to its values and leaves age and year as they are.
            if (linkedMap.get(fpYear + i) != null) {
                previewModel = linkedMap.get(fpYear + i);

                // Policy years are 1-based for cover and premiums, while loan, surrender and
                // amount-received helpers take the 0-based index i.
                int year = i + 1;
                riskCoverNormal = getRiskCoverNormal(year, plan);
                int premium = getPremium(fpYear + i, year);
                int npremium = getNormalAnnualPremium(year);

                previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + riskCoverNormal);
                previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + getRiskCoverAccidential(riskCoverNormal, (year)));
                previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium() + npremium);

                previewModel.setPremium(previewModel.getPremium() + premium);

                // getLoanValue stores the surrender value in the field, so this call must precede
                // the next line that reads it.
                previewModel.setLoanValue(previewModel.getLoanValue() + getLoanValue(i));

                previewModel.setSurrenderValue((int) CustomMath.round(previewModel.getSurrenderValue() + surrenderValue, 0));


                // When i equals term the full maturity amount is stored, and the settlement branch
                // below then draws it down.
                if ((i) == term) {
                    mat_amnt = (int) getAmountRecieved(i);
                }

                // With more than one settlement year, the maturity amount is paid in yearly parts
                // from i == term onwards instead of at once.
                if (setlmntYr > 1) {
                    double amnt = getAmountRecieved(term);
                    double sfactor = getSetlmentFactor();
                    // Example: maturity 125000 and a factor of 260 give 32500 for each settlement
                    // year.
                    setlmnt_amnt = (amnt * sfactor) / 1000;
                    if (i >= term) {
                        // The balance left after this year's payout; while it is positive it is
                        // added to both covers for that year.
                        mat_amnt -= (int) Math.round(setlmnt_amnt);
                        if (mat_amnt > 0) {
                            previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + mat_amnt);
                            previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + mat_amnt);
                        }

                        previewModel.setAmountRecieved((int) (previewModel.getAmountRecieved() + (int) Math.round(setlmnt_amnt)));
                    } else {
                        double amount = getAmountRecieved(i);
                        previewModel.setAmountRecieved((int) (previewModel.getAmountRecieved() + amount));
                    }
                } else {
                    double amount = getAmountRecieved(i);
                    previewModel.setAmountRecieved((int) (previewModel.getAmountRecieved() + amount));
                }

                // Must come after the amount received and premium are set, because it derives the
                // net and own-pocket figures from them.
                getNetAmountRecieved();

            } else {
                // A new calendar year: the model is created with age and year and put into the map
                // before it is filled, so later plans find and add to it.
                previewModel = new PreviewModel();
                previewModel.setAge(age + (i));
                previewModel.setYear(fpYear + i);
                linkedMap.put(fpYear + i, previewModel);

                int year = i + 1;
                riskCoverNormal = getRiskCoverNormal(year, plan);
                int premium = getPremium(fpYear + i, year);
                int npremium = getNormalAnnualPremium(year);

                // In this branch each value is set directly rather than added, since the model
                // starts empty.
                previewModel.setRiskCoverNormal(riskCoverNormal);
                previewModel.setRiskCoverAccidential(getRiskCoverAccidential(previewModel.getRiskCoverNormal(), (year)));
                previewModel.setNormalAnnualPremium(npremium);
                previewModel.setPremium(premium);

                previewModel.setLoanValue(getLoanValue(i));

                previewModel.setSurrenderValue((int) CustomMath.round(surrenderValue, 0));


                if ((i) == term) {
                    mat_amnt = (int) getAmountRecieved(i);
                }

                if (setlmntYr > 1) {
                    double amnt = getAmountRecieved(term);
                    double sfactor = getSetlmentFactor();
                    setlmnt_amnt = (amnt * sfactor) / 1000;
                    if (i >= term) {
                        mat_amnt -= (int) Math.round(setlmnt_amnt);
                        if (mat_amnt > 0) {
                            // Here the remaining settlement balance replaces the covers instead of
                            // being added to them.
                            previewModel.setRiskCoverNormal(mat_amnt);
                            previewModel.setRiskCoverAccidential(mat_amnt);
                        }

                        previewModel.setAmountRecieved((int) Math.round(setlmnt_amnt));
                    } else {
                        double amount = getAmountRecieved(i);
                        previewModel.setAmountRecieved((int) amount);
                    }
                } else {
                    double amount = getAmountRecieved(i);
                    previewModel.setAmountRecieved((int) amount);
                }

                getNetAmountRecieved();
            }
            // Example: term 20 gives 10 + 4.5 * (i + 1), so progress reaches 100 when i + 1 equals
            // term.
            progress = (incrementTerm * (i + 1)) + 10;

            // The UI update is posted to the handler, and the runnable reads the progress field
            // when it runs, not when it is posted.
            MainActivity.progressBarHandler.post(new Runnable() {
                @Override
                public void run() {
                    MainActivity.progressBarTerm.setProgress((int) progress);
                    // The overall bar moves by this plan's share of the total, scaled by the
                    // per-term progress.
                    mainProgress = (MainActivity.progressStatusPlan + ((IdeaMixCalculator.incrementPlan * progress) / 100));
                    MainActivity.progressBarPlan.setProgress((int) mainProgress);

                }
            });

            MainActivity.setTermText(String.valueOf(plan), String.valueOf((int) progress), (i + 1) + "/" + term);
            MainActivity.setPlanText(String.valueOf((int) mainProgress), IdeaMixCalculator.calculatedPlans + "/" + BIMData.getTotalPlans());

        }
    }

    @Override
    public void calculateBlissPlan() {

        age = bimData.getAge();
        plan = bimData.getPlan();
        bonus = bimData.getBonus();
        ppt = bimData.getPpt();
        rcaPPT = ppt;
        encashmentYear = 2;
        setlmntYr = bimData.getStlmntYr();
        modeFactor = bimData.getModeFactor();
        fpYear = bimData.getYear(bimData.getDate());
        term = bimData.getTerm();
        BlissPlan.setTermText(String.valueOf(plan), "0", "1/" + term);
        fab = bimData.getFab();
        sumAssured = bimData.getSumAssured();

        // Depends on sumAssured, which must be set just above.
        FABColumn = getFABCount();

        BlissPlan.setTermText(String.valueOf(plan), "10", "1/" + term);
        incrementTerm = 90D / term;
        progress = 0;

        // Iterations are term + setlmntYr, and i == term is the maturity year when setlmntYr is at
        // least 1.
        for (int i = 0; i < (term + setlmntYr) && !isStopped; i++) {
            previewModel = new PreviewModel();
            if (linkedMap.get(fpYear + i) != null) {
                previewModel = linkedMap.get(fpYear + i);

                int year = i + 1;
                riskCoverNormal = getRiskCoverNormal(year, plan);
                int premium = getPremium(fpYear + i, year);
                int npremium = getNormalAnnualPremium(year);

                previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + riskCoverNormal);
                previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + getRiskCoverAccidential(riskCoverNormal, (year)));
                previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium() + npremium);

                previewModel.setPremium(previewModel.getPremium() + premium);

                // Sets the surrenderValue field that the next statement reads.
                previewModel.setLoanValue(previewModel.getLoanValue() + getLoanValue(i));

                previewModel.setSurrenderValue((int) CustomMath.round(previewModel.getSurrenderValue() + surrenderValue, 0));


                if ((i) == term) {
                    mat_amnt = (int) getAmountRecieved(i);
                }

                // Settlement years spread the maturity amount using the settlement factor per
                // 1000.
                if (setlmntYr > 1) {
                    double amnt = getAmountRecieved(term);
                    double sfactor = getSetlmentFactor();
                    setlmnt_amnt = (amnt * sfactor) / 1000;
                    if (i >= term) {
                        mat_amnt -= (int) Math.round(setlmnt_amnt);
                        if (mat_amnt > 0) {
                            previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + mat_amnt);
                            previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + mat_amnt);
                        }

                        previewModel.setAmountRecieved((int) (previewModel.getAmountRecieved() + (int) Math.round(setlmnt_amnt)));
                    } else {
                        double amount = getAmountRecieved(i);
                        previewModel.setAmountRecieved((int) (previewModel.getAmountRecieved() + amount));
                    }
                } else {
                    double amount = getAmountRecieved(i);
                    previewModel.setAmountRecieved((int) (previewModel.getAmountRecieved() + amount));
                }

                // Uses the previewModel field, so it must follow the assignment in this branch.
                getNetAmountRecieved();

            } else {
                // Creates and registers the entry for this calendar year before filling it.
                previewModel = new PreviewModel();
                previewModel.setAge(age + (i));
                previewModel.setYear(fpYear + i);
                linkedMap.put(fpYear + i, previewModel);

                int year = i + 1;
                riskCoverNormal = getRiskCoverNormal(year, plan);
                int premium = getPremium(fpYear + i, year);
                int npremium = getNormalAnnualPremium(year);

                previewModel.setRiskCoverNormal(riskCoverNormal);
                previewModel.setRiskCoverAccidential(getRiskCoverAccidential(previewModel.getRiskCoverNormal(), (year)));
                previewModel.setNormalAnnualPremium(npremium);
                previewModel.setPremium(premium);

                previewModel.setLoanValue(getLoanValue(i));

                previewModel.setSurrenderValue((int) CustomMath.round(surrenderValue, 0));


                if ((i) == term) {
                    mat_amnt = (int) getAmountRecieved(i);
                }

                if (setlmntYr > 1) {
                    double amnt = getAmountRecieved(term);
                    double sfactor = getSetlmentFactor();
                    setlmnt_amnt = (amnt * sfactor) / 1000;
                    if (i >= term) {
                        // The running balance of the maturity amount after this year's payout.
                        mat_amnt -= (int) Math.round(setlmnt_amnt);
                        if (mat_amnt > 0) {
                            previewModel.setRiskCoverNormal(mat_amnt);
                            previewModel.setRiskCoverAccidential(mat_amnt);
                        }

                        previewModel.setAmountRecieved((int) Math.round(setlmnt_amnt));
                    } else {
                        double amount = getAmountRecieved(i);
                        previewModel.setAmountRecieved((int) amount);
                    }
                } else {
                    double amount = getAmountRecieved(i);
                    previewModel.setAmountRecieved((int) amount);
                }

                getNetAmountRecieved();
            }
            // Progress runs from 10 at the start to 100 after term years.
            progress = (incrementTerm * (i + 1)) + 10;

            // Runs on the handler's thread, reading the fields at that time.
            BlissPlan.progressBarHandler.post(new Runnable() {
                @Override
                public void run() {
                    BlissPlan.progressBarTerm.setProgress((int) progress);
                    mainProgress = (BlissPlan.progressStatusPlan + ((IdeaMixCalculator.incrementPlan * progress) / 100));
                    BlissPlan.progressBarPlan.setProgress((int) mainProgress);

                }
            });

            BlissPlan.setTermText(String.valueOf(plan), String.valueOf((int) progress), (i + 1) + "/" + term);
            BlissPlan.setPlanText(String.valueOf((int) mainProgress), IdeaMixCalculator.calculatedPlans + "/" + BIMData.getTotalPlans());

        }
    }

    @Override
    public void calculateCrorpatiPlan() {

    }

    @Override
    public void calculateSpecificPlan() {
        age = bimData.getAge();
        plan = bimData.getPlan();
        bonus = bimData.getBonus();
        ppt = bimData.getPpt();
        rcaPPT = ppt;
        encashmentYear = 2;
        setlmntYr = bimData.getStlmntYr();
        modeFactor = bimData.getModeFactor();
        fpYear = bimData.getYear(bimData.getDate());
        term = bimData.getTerm();
        fab = bimData.getFab();
        sumAssured = bimData.getSumAssured();

        // The FAB column must be fixed before getRiskCoverNormal reads FAB values for year 15 and
        // later.
        FABColumn = getFABCount();

        for (int i = 0; i < (term + setlmntYr) && !isStopped; i++) {
            previewModel = new PreviewModel();
            // An existing calendar-year entry is added to; otherwise a new one is created further
            // down.
            if (linkedMap.get(fpYear + i) != null) {
                previewModel = linkedMap.get(fpYear + i);

                int year = i + 1;
                riskCoverNormal = getRiskCoverNormal(year, plan);
                int premium = getPremium(fpYear + i, year);
                int npremium = getNormalAnnualPremium(year);

                previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + riskCoverNormal);
                previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + getRiskCoverAccidential(riskCoverNormal, (year)));
                previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium() + npremium);

                previewModel.setPremium(previewModel.getPremium() + premium);

                // getLoanValue also refreshes the surrenderValue field used on the next line.
                previewModel.setLoanValue(previewModel.getLoanValue() + getLoanValue(i));

                previewModel.setSurrenderValue((int) CustomMath.round(previewModel.getSurrenderValue() + surrenderValue, 0));


                if ((i) == term) {
                    mat_amnt = (int) getAmountRecieved(i);
                }

                // Only more than one settlement year triggers the staged payout; otherwise each
                // year's amount is taken as computed.
                if (setlmntYr > 1) {
                    double amnt = getAmountRecieved(term);
                    double sfactor = getSetlmentFactor();
                    setlmnt_amnt = (amnt * sfactor) / 1000;
                    if (i >= term) {
                        mat_amnt -= (int) Math.round(setlmnt_amnt);
                        if (mat_amnt > 0) {
                            previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + mat_amnt);
                            previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + mat_amnt);
                        }

                        previewModel.setAmountRecieved((int) (previewModel.getAmountRecieved() + (int) Math.round(setlmnt_amnt)));
                    } else {
                        double amount = getAmountRecieved(i);
                        previewModel.setAmountRecieved((int) (previewModel.getAmountRecieved() + amount));
                    }
                } else {
                    double amount = getAmountRecieved(i);
                    previewModel.setAmountRecieved((int) (previewModel.getAmountRecieved() + amount));
                }

                getNetAmountRecieved();

            } else {
                // A fresh model with the insured's age in that year, registered in the shared map.
                previewModel = new PreviewModel();
                previewModel.setAge(age + (i));
                previewModel.setYear(fpYear + i);
                linkedMap.put(fpYear + i, previewModel);

                int year = i + 1;
                riskCoverNormal = getRiskCoverNormal(year, plan);
                int premium = getPremium(fpYear + i, year);
                int npremium = getNormalAnnualPremium(year);

                previewModel.setRiskCoverNormal(riskCoverNormal);
                previewModel.setRiskCoverAccidential(getRiskCoverAccidential(previewModel.getRiskCoverNormal(), (year)));
                previewModel.setNormalAnnualPremium(npremium);
                previewModel.setPremium(premium);

                previewModel.setLoanValue(getLoanValue(i));

                previewModel.setSurrenderValue((int) CustomMath.round(surrenderValue, 0));


                // Stores the maturity amount that the settlement years then reduce.
                if ((i) == term) {
                    mat_amnt = (int) getAmountRecieved(i);
                }

                if (setlmntYr > 1) {
                    double amnt = getAmountRecieved(term);
                    double sfactor = getSetlmentFactor();
                    setlmnt_amnt = (amnt * sfactor) / 1000;
                    if (i >= term) {
                        mat_amnt -= (int) Math.round(setlmnt_amnt);
                        if (mat_amnt > 0) {
                            previewModel.setRiskCoverNormal(mat_amnt);
                            previewModel.setRiskCoverAccidential(mat_amnt);
                        }

                        previewModel.setAmountRecieved((int) Math.round(setlmnt_amnt));
                    } else {
                        double amount = getAmountRecieved(i);
                        previewModel.setAmountRecieved((int) amount);
                    }
                } else {
                    double amount = getAmountRecieved(i);
                    previewModel.setAmountRecieved((int) amount);
                }

                getNetAmountRecieved();
            }

        }
    }

    private double getSetlmentFactor() {
        // Reads the factor for the settlement year count with the fixed "Yearly" mode; callers
        // divide the product by 1000.
        adapter = DBAdapter.getAdapter(context, dbPath);
        return adapter.getSettlementFactor(String.valueOf(bimData.getStlmntYr()), "Yearly");
    }

    // Picks the FAB table column according to the sum assured band.
    private String getFABCount() {
        // Example: 30000 falls into FAB2, 199999 into FAB3 and 200000 into FAB4; the bands cover
        // every int value.
        if (sumAssured <= 25000) {
            FABColumn = "FAB1";
        } else if (sumAssured >= 25001 && sumAssured <= 50000)
            FABColumn = "FAB2";
        else if (sumAssured >= 50001 && sumAssured <= 199999) {
            FABColumn = "FAB3";
        } else if (sumAssured >= 200000) {
            FABColumn = "FAB4";
        }
        return FABColumn;
    }

    /**
     * Sums a base cover, the FAB amount and the accrued bonus, plus getSumTR(); years after the
     * term return 0.
     */
    private int getRiskCoverNormal(int year, int plan) {
        int result = 0;
        if(year >= term + 1){
            return 0;
        }
        double profitBonus = 0.0d, extraPorBonus = 0.0d, sumFAB = 0.0d, extraCover = 0.0d;
        // The base is the larger of 1.25 times the sum assured and ten total premiums: 100000
        // assured with a 8000 premium gives 125000.
        double s = (sumAssured * 1.25d > (bimData.getTotalPremium() * 10)) ? sumAssured * 1.25d : bimData.getTotalPremium() * 10;

        // In the term year the FAB rate comes from bimData; from year 15 it is read from the table
        // column; earlier years have no FAB.
        if (year == term) {
            sumFAB = (sumAssured / 1000D) * fab;
        } else {
            if (year >= 15) {
                adapter = DBAdapter.getAdapter(context, dbPath);
                int FABVal = adapter.getFABValue(String.valueOf(bimData.getPlan()), String.valueOf(year), FABColumn);
                sumFAB = (sumAssured / 1000D) * FABVal;
            }
        }
        // Bonus per 1000 of sum assured for each year so far: 100000 assured, bonus 40, year 3
        // gives 12000.
        profitBonus = ((double) sumAssured * bonus / 1000D) * year;

        extraPorBonus = sumFAB + profitBonus;
        extraCover = extraPorBonus;
        extraCover += bimData.getSumTR();
        result = (int) CustomMath.round((s + extraCover), 0);

        return result;
    }

    /**
     * Adds the DAB sum to the normal cover while the year is within the DAB period and, if a
     * maximum age is set, within that age.
     */
    private int getRiskCoverAccidential(int risk_cover, int year) {
        int result = 0;
        // With type "DAB" the period is the premium paying term, otherwise the full term.
        rcaPPT = (bimData.getDAB_TYPE().equalsIgnoreCase("DAB")) ? ppt : term;
        if (bimData.getDabAgeMax() > 0) {
            // Example: age 40, max age 60, ppt 15, year 10 gives 50 within 60 and year within 15,
            // so the DAB sum is added.
            if ((age + (year)) <= bimData.getDabAgeMax() && year <= rcaPPT)
                result = risk_cover + bimData.getSumDAB();
            else
                result = risk_cover;

        } else {
            if (year <= rcaPPT)
                result = risk_cover + bimData.getSumDAB();
            else
                result = risk_cover;
        }

        return result;

    }

    /**
     * Gives 0 after the premium paying term; the mode factor is applied to every year, including
     * the zero years.
     */
    private int getNormalAnnualPremium(int year) {
        int npremium = 0;

        if (year <= ppt) {
            // Plans 821 and 921 use the second premium from year 2; any other case uses the total
            // premium.
            npremium = (plan == 821 && year > 1) || (plan == 921 && year > 1) ? bimData.getSecondPremium() : bimData.getTotalPremium();
            if (bimData.getDabAgeMax() > 0) {
                // Past the DAB age limit the DAB premium is dropped; this overrides the
                // second-premium choice above.
                if ((year + age) > bimData.getDabAgeMax()) {
                    npremium = bimData.getTotalPremium() - bimData.getDabPremium();
                }
            } else {
                // With no DAB age limit set, 70 is used: age 60 in year 11 gives 71, so the DAB
                // premium is left out.
                if ((age + (year)) > 70) {
                    npremium = bimData.getTotalPremium() - bimData.getDabPremium();
                }
            }

        }

        npremium *= modeFactor;

        return npremium;
    }

    /**
     * Gets the premium the same way as getNormalAnnualPremium; the fpYear argument is not read in
     * the body.
     */
    private int getPremium(int fpYear, int year) {
        int premium = 0;

        if (year <= ppt) {
            premium = (plan == 821 && year > 1) || (plan == 921 && year > 1) ? bimData.getSecondPremium() : bimData.getTotalPremium();
            if (bimData.getDabAgeMax() > 0) {
                if ((year + age) > bimData.getDabAgeMax()) {
                    premium = bimData.getTotalPremium() - bimData.getDabPremium();
                }
            } else {
                if ((age + (year)) > 70) {
                    premium = bimData.getTotalPremium() - bimData.getDabPremium();
                }
            }

        }

        premium *= modeFactor;
        return premium;
    }

    /**
     * Lists calendar years with a premium due; years after the advance payment year jump by the
     * advance count.
     */
    private ArrayList<Integer> getPremiumYears(int firstPremiumPaidYear, int advPrePayCount, int ppt, int fpYear) {
        ArrayList<Integer> arrayList = new ArrayList<>();
        for (int i = fpYear; i <= (fpYear + ppt); i++) {
            if (i < firstPremiumPaidYear) {
                arrayList.add(i);
            } else if (i == firstPremiumPaidYear) {
                arrayList.add(i);
            } else {
                // Moving the index forward skips the years that the advance payment covers; the
                // loop's i++ then moves on from the year that was added.
                i = i + advPrePayCount - 1;
                arrayList.add(i);
            }
        }

        return arrayList;
    }

    /**
     * Called with the 0-based index; at the term it returns the maturity amount, and in other
     * fifth years a survival benefit.
     */
    private long getAmountRecieved(int year) {

        long amount = 0;

        int sumAssured = bimData.getSumAssured();

        if (bimData.getTerm() == year) {
            // Integer division, so any sum assured below a whole 1000 is dropped from the maturity
            // calculation.
            int s = sumAssured / 1000;
            amount = (long) (s * 40 * 10);

            // Example: 100000 assured, bonus 40, term 20, fab 50: s = 100, giving 40000 + 80000 +
            // 5000 = 125000.
            amount = amount + ((bonus * term) * s) + (s * fab);
        } else {
            // Survival benefit every fifth year before maturity
            if ((year % 5) == 0 && year > 0 && (year) < bimData.getTerm()) {
                // Example: 100000 assured gives 15000 in each fifth year before the term, added to
                // amountReceived on every call.
                amount = (int) Math.round(sumAssured * 0.15d);
                amountReceived += amount;
            }
        }
        x = riskCoverNormal;
        return amount;
    }

    /**
     * Splits the year into money received beyond the premium, or premium paid from the holder's
     * own pocket.
     */
    private void getNetAmountRecieved() {

        if (previewModel.getAmountRecieved() > 0) {
            // Example: receiving 15000 against a premium of 8000 gives a net of 7000; receiving
            // 5000 leaves 3000 owed by the holder.
            int x = previewModel.getAmountRecieved() - previewModel.getPremium();
            if (x > 0) {
                previewModel.setPremiumOwn(0);
                previewModel.setNetAmountRecieved(x);
            } else {
                previewModel.setPremiumOwn(Math.abs(x));
                previewModel.setNetAmountRecieved(0);
            }
        } else {
            // With nothing received, the whole premium counts as paid by the holder.
            previewModel.setPremiumOwn(previewModel.getPremium());
            previewModel.setNetAmountRecieved(0);
        }

    }

    @Override
    public void stopCalculating() {
        isStopped = true;
    }

    @Override
    public List<String> getColumnNames() {
        return null;
    }

    /**
     * Ninety percent of the surrender value, rounded: a surrender value of 50000 gives 45000.
     */
    private int getLoanValue(int year) {
        // Kept in the field so the calculate methods can record the same surrender value without
        // computing it again.
        surrenderValue = getSurrenderValue(year);
        double lv = surrenderValue * 90 / 100D;
        return (int) CustomMath.round(lv, 0);

    }

    /**
     * Zero before encashmentYear; after that, paid-up share of the sum assured minus survival
     * benefits, plus bonus, times a table percentage.
     */
    private double getSurrenderValue(int year) {

        double surrenderValue = 0;
        double pre_covered = 0;
        int term = this.term;
        // Years 0 and 1 return 0, since the encashment year is set to 2.
        if (year >= encashmentYear) {
            DBAdapter adapter = DBAdapter.getAdapter(context, dbPath);
            double sv;

            // The share grows with the years paid and is capped at the full sum assured once the
            // year passes ppt.
            if (year <= ppt)
                sv = (double) sumAssured * (year) / ppt;
            else
                sv = (double) sumAssured * ppt / ppt;

            // Deduct the survival benefits already paid out
            if ((year + 1) > 5 && (year + 1) <= 10) {
                // Integer arithmetic, so the 15, 30, 45 and 60 percent deductions are rounded down
                // to whole units.
                pre_covered = (sumAssured * 15 / 100);
                sv -= pre_covered;
            } else if ((year + 1) > 10 && (year + 1) <= 15) {
                pre_covered = (sumAssured * 30 / 100);
                sv -= pre_covered;
            } else if ((year + 1) > 15 && (year + 1) <= 20) {
                pre_covered = (sumAssured * 45 / 100);
                sv -= pre_covered;
            } else if ((year + 1) > 20) {
                pre_covered = (sumAssured * 60 / 100);
                sv -= pre_covered;
            }

            // The factor is a percentage looked up by year and term, applied after the bonus is
            // added.
            double factor = adapter.getSurrenderFactor(year, term, "SV");
            // Example: 100000 assured, ppt 10, bonus 40, year 6: 60000 - 15000 + 24000 = 69000, so
            // a factor of 30 gives 20700.
            double bonus = ((sumAssured * this.bonus) / 1000) * year;
            sv = sv + bonus;
            sv = (sv * factor) / 100;

            surrenderValue = sv;
        }
        return surrenderValue;
    }


}
