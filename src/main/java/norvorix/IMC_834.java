/*
 * Builds a year-by-year benefit illustration for one policy plan from the inputs in bimData,
 * writing one PreviewModel per calendar year into the shared linkedMap. calculatePlan and
 * calculateSpecificPlan first copy the plan inputs into fields. They then walk the policy years
 * from the first premium year, and each year's risk covers, premiums, loan and surrender values
 * and payouts either fill a new row or are added onto a row another plan already stored under that
 * calendar year. Survival payments build up in amountReceived so the maturity payout can subtract
 * them, and surrenderValue is a field that getLoanValue sets and the loop reads right after.
 * Settlement factors, FAB values and surrender factors come from DBAdapter; calculatePlan also
 * reports progress to MainActivity, and stopCalculating ends either loop before its next year.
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
 * Of the IMC methods, only calculatePlan, calculateSpecificPlan and stopCalculating do work here;
 * the other interface methods are empty or return null.
 */
public class IMC_834 implements IMC {

    private DBAdapter adapter;
    /**
     * surrenderValue holds the value last computed through getLoanValue. progress and mainProgress
     * are read by the runnable posted to the UI handler, which is why they are fields rather than
     * locals.
     */
    private double surrenderValue, incrementTerm, progress, mainProgress;
    /**
     * setlmntYr is added to term to give the number of loop years. mat_amnt carries the unpaid
     * maturity balance from one settlement year into the next.
     */
    private int age, setlmntYr = 1, plan, ppt, bonus, rcaPPT, fab, fpYear, modeFactor = 1, term, riskCoverNormal, encashmentYear, sumAssured, mat_amnt;
    private String FABColumn;
    private double setlmnt_amnt;

    private Context context;
    /**
     * Volatile so that a stopCalculating call from another thread is seen by the loop condition.
     */
    private volatile boolean isStopped;
    /**
     * Shared with other plan calculators and keyed by calendar year; rows already present are
     * added to, not replaced.
     */
    private Map<Integer, PreviewModel> linkedMap;
    private PreviewModel previewModel;
    private List<String> columnNames;

    private double advModeFactor = 1.0;
    private double advTFactor = 1.0;

    private ArrayList<Integer> yearList;
    /**
     * Running total of survival payments from getAmountRecieved, subtracted from the maturity
     * amount when i equals term.
     */
    private int amountReceived = 0;
    private int x = 0;

    private BIMData bimData;
    private String dbPath;

    /**
     * Only stores its arguments; the plan inputs are read from bimData when a calculate method
     * runs.
     */
    public IMC_834(Context context, String dbPath, BIMData bimData, Map<Integer, PreviewModel> linkedMap) {
        this.context = context;
        this.dbPath = dbPath;
        this.bimData = bimData;
        this.linkedMap = linkedMap;
    }

    @Override
    public void calculatePlan() {

        // Every helper below reads these fields, so this block must run before the loop.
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
        MainActivity.setTermText(String.valueOf(plan), "0", "1/" + term);
        fab = bimData.getFab();
        sumAssured = bimData.getSumAssured();
        // FABColumn depends on sumAssured, so it is computed only after sumAssured is set.
        FABColumn = getFABCount();
        MainActivity.setTermText(String.valueOf(plan), "10", "1/" + term);
        // term progress runs from 10 to 100 over the policy years
        incrementTerm = (double) 90 / term;
        // With term 20 each year adds 4.5, so progress is 14.5 after the first year and 100 after
        // the twentieth.
        progress = (double) 0;
        // i is the zero-based policy year, the row key is fpYear + i and helpers get year i + 1.
        // With setlmntYr 1 the last pass has i equal to term, the maturity year; a larger
        // setlmntYr adds settlement years after it.
        for (int i = 0; i < term + setlmntYr && !isStopped; i++) {
            previewModel = new PreviewModel();
            // A calendar year not yet in the map gets a fresh row with age and year set; otherwise
            // the branch below adds into the existing row.
            if (linkedMap.get(fpYear + i) == null) {
                previewModel = new PreviewModel();
                previewModel.setAge(age + i);
                previewModel.setYear(fpYear + i);
                linkedMap.put(fpYear + i, previewModel);
                riskCoverNormal = getRiskCoverNormal(i + 1, plan);
                int riskCoverAccidential = getRiskCoverAccidential(riskCoverNormal, i + 1);
                int premium = getPremium(fpYear + i, i + 1);
                int normalAnnualPremium = getNormalAnnualPremium(i + 1);
                previewModel.setRiskCoverNormal(riskCoverNormal);
                previewModel.setRiskCoverAccidential(riskCoverAccidential);
                previewModel.setNormalAnnualPremium(normalAnnualPremium);
                previewModel.setPremium(premium);
                // getLoanValue also stores this year's surrender value in the field, so it must
                // run before the next line reads surrenderValue.
                previewModel.setLoanValue(getLoanValue(i));
                previewModel.setSurrenderValue((int) CustomMath.round(surrenderValue, 0));
                // In the maturity year the payout is the maturity amount less all earlier survival
                // payments, and it seeds mat_amnt for the settlement years.
                if (i == term) {
                    mat_amnt = getAmountRecieved(i);
                }
                if (setlmntYr > 1) {
                    // Each settlement installment is the net maturity payout times the table
                    // factor per thousand; for example, 200000 with a factor of 250 gives 50000 a
                    // year.
                    setlmnt_amnt = ((double) getAmountRecieved(term) * getSetlmentFactor()) / 1000;
                    if (i >= term) {
                        // From the maturity year on, each installment is taken off the balance.
                        // With 200000 and 50000 installments, the cover shown is 150000, then
                        // 100000, then 50000. A balance of zero or less keeps the covers from the
                        // helpers, which are 0 after the term.
                        mat_amnt = mat_amnt - (int) Math.round(setlmnt_amnt);
                        if (mat_amnt > 0) {
                            previewModel.setRiskCoverNormal(mat_amnt);
                            previewModel.setRiskCoverAccidential(mat_amnt);
                        }
                        // In settlement years the row shows only the installment, not the lump
                        // sum.
                        previewModel.setAmountRecieved((int) Math.round(setlmnt_amnt));
                    } else {
                        previewModel.setAmountRecieved(getAmountRecieved(i));
                    }
                } else {
                    // Without settlement years, getAmountRecieved gives the survival payment
                    // before the term and the net maturity payout when i equals term.
                    previewModel.setAmountRecieved(getAmountRecieved(i));
                }
                // Must follow the premium and amount-received setters, because it splits those two
                // values into the net payout and the premium paid from own funds.
                getNetAmountRecieved();
            } else {
                previewModel = linkedMap.get(fpYear + i);

                riskCoverNormal = getRiskCoverNormal(i + 1, plan);
                int riskCoverAccidential = getRiskCoverAccidential(riskCoverNormal, i + 1);
                int premium = getPremium(fpYear + i, i + 1);
                int normalAnnualPremium = getNormalAnnualPremium(i + 1);

                // the year already holds values from another plan, so add to them
                previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + riskCoverNormal);
                previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + riskCoverAccidential);
                previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium() + normalAnnualPremium);
                previewModel.setPremium(previewModel.getPremium() + premium);
                previewModel.setLoanValue(previewModel.getLoanValue() + getLoanValue(i));
                // surrenderValue here is the field that getLoanValue set on the line above.
                previewModel.setSurrenderValue((int) CustomMath.round(previewModel.getSurrenderValue() + surrenderValue, 0));
                if (i == term) {
                    mat_amnt = getAmountRecieved(i);
                }
                if (setlmntYr > 1) {
                    setlmnt_amnt = ((double) getAmountRecieved(term) * getSetlmentFactor()) / 1000;

                    if (i >= term) {
                        mat_amnt = mat_amnt - (int) Math.round(setlmnt_amnt);
                        if (mat_amnt > 0) {
                            previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + mat_amnt);
                            previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + mat_amnt);
                        }
                        // The installment adds to any payout the other plan placed in this year.
                        previewModel.setAmountRecieved((int) (previewModel.getAmountRecieved() + Math.round(setlmnt_amnt)));
                    } else {
                        previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved(i));
                    }
                } else {
                    previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved(i));
                }
                getNetAmountRecieved();
            }


            progress = (incrementTerm * (i + 1)) + (double) 10;
            // The bars update on the handler's thread. The runnable reads progress when it runs,
            // so it sees the field's value at that moment, not necessarily the value of the year
            // that posted it.
            MainActivity.progressBarHandler.post(new Runnable() {
                @Override
                public void run() {
                    MainActivity.progressBarTerm.setProgress((int) progress);
                    // plan progress: overall progress so far plus this plan's share of the term progress
                    mainProgress = MainActivity.progressStatusPlan + IdeaMixCalculator.incrementPlan * progress / (double) 100;
                    MainActivity.progressBarPlan.setProgress((int) mainProgress);
                }
            });

            // mainProgress is written only inside the posted runnable, so the plan text shows
            // whatever value that runnable last stored.
            MainActivity.setTermText(String.valueOf(plan), String.valueOf((int) progress), (i + 1) + "/" + term);
            MainActivity.setPlanText(
                    String.valueOf((int) mainProgress),
                    IdeaMixCalculator.calculatedPlans + "/" + BIMData.getTotalPlans()
            );
        }
    }

    /**
     * Looks up the factor by the settlement-year count and the yearly mode; adapter is fetched
     * again on every lookup.
     */
    private double getSetlmentFactor() {
        adapter = DBAdapter.getAdapter(context, dbPath);
        return adapter.getSettlementFactor(String.valueOf(bimData.getStlmntYr()), "Yearly");
    }

    /**
     * Does nothing in this class; the same holds for the two methods below.
     */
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
     * Picks the FAB table column by sumAssured band and also stores it in FABColumn. For example,
     * 30000 gives FAB2 and 200000 gives FAB4. The bands cover every int value, so a column is
     * always chosen.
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
     * Returns the death cover for the 1-based policy year, or 0 after the term. Otherwise it is
     * 1.25 times sumAssured plus the bonus per thousand times the year, plus the FAB cover and the
     * TR sum. For example, SA 100000, bonus 40, year 5, no FAB and no TR gives 125000 + 20000 =
     * 145000. For an entry age under 8, the early years return the basic premium instead.
     */
    private int getRiskCoverNormal(int year, int plan) {
        int riskCoverNormal;
        double fabCover;
        // The basic premium is divided by 1.0309 before it is used as cover.
        double basicPremium = (double) bimData.getBasicPremium() / 1.0309;
        if (year >= term + 1) {
            return 0;
        } else {
            // Under age 8, year 1 always returns the adjusted basic premium and year 2 returns
            // double it unless the age is 7; all other years fall through to the FAB logic.
            if (age < 8) {


                if (year == 1 && age == 7) {
                    return (int) basicPremium;
                } else if (year == 2 && age != 7) {
                    // The int cast binds before the multiplication, so the truncated premium is
                    // doubled.
                    return (int) basicPremium * 2;
                } else if (year == 1 && age != 7) {
                    return (int) basicPremium;


                } else if (year == term) {
                    // In the final year the FAB rate comes from bimData per thousand of
                    // sumAssured; from year 15 until then it comes from the plan's FAB table in
                    // the sumAssured column; before year 15 it is 0.
                    fabCover = (double) sumAssured / 1000 * fab;
                } else {
                    if (year >= 15) {
                        adapter = DBAdapter.getAdapter(context, dbPath);
                        int fabValue = adapter.getFABValue(String.valueOf(bimData.getPlan()), String.valueOf(year), FABColumn);
                        fabCover = (double) sumAssured / 1000 * fabValue;
                    } else {
                        fabCover = 0;
                    }
                }


            } else {
                if (year == term) {
                    fabCover = (double) sumAssured / 1000 * fab;
                } else {
                    if (year >= 15) {
                        adapter = DBAdapter.getAdapter(context, dbPath);
                        int fabValue = adapter.getFABValue(String.valueOf(bimData.getPlan()), String.valueOf(year), FABColumn);
                        fabCover = (double) sumAssured / 1000 * fabValue;
                    } else {
                        fabCover = 0;
                    }
                }
            }

//            riskCoverNormal = 1.25 * SA + (SA * BONUS * PY / 1000) + FAB cover + TR SA

            riskCoverNormal = (int) CustomMath.round(sumAssured * 1.25 + ((((double) sumAssured * bonus / 1000) * (double) year) + fabCover) + bimData.getSumTR(), 0);
        }
        return riskCoverNormal;
    }

    /**
     * Uses the same formula as getRiskCoverNormal, but with no zero after the term and no
     * basic-premium years; for an entry age under 8, FAB counts only in the final year, not from
     * year 15.
     */
    private int getRiskCoverNormalForMaturity(int year, int plan) {
        int riskCoverNormal;
        double fabCover;
        if (age < 8) {
            if (year == term) {
                fabCover = (double) sumAssured / 1000 * fab;
            } else {
                fabCover = 0;
            }
        } else {
            if (year == term) {
                fabCover = (double) sumAssured / 1000 * fab;
            } else {
                if (year >= 15) {
                    adapter = DBAdapter.getAdapter(context, dbPath);
                    int fabValue = adapter.getFABValue(String.valueOf(bimData.getPlan()), String.valueOf(year), FABColumn);
                    fabCover = (double) sumAssured / 1000 * fabValue;
                } else {
                    fabCover = 0;
                }
            }
        }

//            riskCoverNormal = 1.25 * SA + (SA * BONUS * PY / 1000) + FAB cover + TR SA

        riskCoverNormal = (int) CustomMath.round(sumAssured * 1.25 + ((((double) sumAssured * bonus / 1000) * (double) year) + fabCover) + bimData.getSumTR(), 0);
        return riskCoverNormal;
    }

    /**
     * Adds sumDAB to the given normal cover. With age 50, a DAB maximum of 70 and term 25, year 20
     * (age 70) adds it, but year 21 does not, even though it is within the term.
     */
    private int getRiskCoverAccidential(int riskCoverNormal, int year) {

        // DAB cover is added while the policy runs and, if set, until the DAB maximum age
        if (bimData.getDabAgeMax() > 0) {
            if (age + year <= bimData.getDabAgeMax() && year <= term) {

                riskCoverNormal += bimData.getSumDAB();

            }
        } else {
            if (year <= term) {
                riskCoverNormal += bimData.getSumDAB();
            }
        }
        return riskCoverNormal;
    }

    /**
     * Gives the premium for the policy year, or 0 after ppt. The listed plans pay getSecondPremium
     * from year 2. Once age + year passes the DAB maximum (or 70 when none is set), the premium
     * becomes the total less the DAB premium, replacing the second premium. The result is scaled
     * by modeFactor.
     */
    private int getNormalAnnualPremium(int year) {
        int premium = 0;
        if (year <= ppt) {
            if (plan == 821 && year > 1 || plan == 832 && year > 1 || plan == 834 && year > 1 || plan == 921 && year > 1 || plan == 932 && year > 1 || plan == 934 && year > 1) {
                premium = bimData.getSecondPremium();
            } else {
                premium = bimData.getTotalPremium();
            }
            if (bimData.getDabAgeMax() > 0) {
                if (year + age > bimData.getDabAgeMax()) {
                    premium = bimData.getTotalPremium() - bimData.getDabPremium();
                }
            } else {
                // With age 45 and no DAB maximum, year 26 is the first with age + year over 70.
                if (age + year > 70) {
                    premium = bimData.getTotalPremium() - bimData.getDabPremium();
                }
            }
        }
        return premium * modeFactor;
    }

    /**
     * Computes the same amount as getNormalAnnualPremium, by the same steps.
     */
    private int getPremium(int fpYear, int year) {
        int premium = 0;
        if (year <= ppt) {
            if (plan == 821 && year > 1 || plan == 832 && year > 1 || plan == 834 && year > 1 || plan == 921 && year > 1 || plan == 932 && year > 1 || plan == 934 && year > 1) {
                premium = bimData.getSecondPremium();
            } else {
                premium = bimData.getTotalPremium();
            }
            if (bimData.getDabAgeMax() > 0) {
                if (year + age > bimData.getDabAgeMax()) {
                    premium = bimData.getTotalPremium() - bimData.getDabPremium();
                }
            } else {
                if (age + year > 70) {
                    premium = bimData.getTotalPremium() - bimData.getDabPremium();
                }
            }
        }
        return premium * modeFactor;
    }

    /**
     * Years before advPreYr and advPreYr itself are listed one by one; after that the index
     * jumps so entries are advPreCount apart. With fpYear 2020, advPreYr 2022, advPreCount 5 and ppt 10
     * the list is 2020, 2021, 2022, 2027, 2032, so the last entry can pass fpYear + ppt.
     */
    private ArrayList<Integer> getPremiumYears(int advPreYr, int advPreCount, int ppt, int fpYear) {
        ArrayList<Integer> yearList = new ArrayList<>();
        for (int i = fpYear; i <= fpYear + ppt; i++) {
            if (i < advPreYr) {
                yearList.add(i);
            } else if (i == advPreYr) {
                yearList.add(i);
            } else {
                i = (i + advPreCount - 1);
                yearList.add(i);
            }
        }
        return yearList;
    }

    /**
     * Returns the payout for zero-based year i. Before the term, once i reaches 20 minus the child
     * age, sbIndex values 1 to 4 pay 0, 5, 10 or 15 percent of sumAssured, and any other index
     * pays nothing. When i equals term, the payout is sumAssured plus the bonus for i years plus
     * the FAB cover, less earlier payments. All other years return 0.
     */
    private int getAmountRecieved(int i) {
        int amountRecieved = 0;
        String sb = bimData.getSbIndex();
        // With a child age of 5, survival payments start at i 15; SA 100000 with index 3 then pays
        // 10000 a year.
        if ((i < term) && (i >= 20 - bimData.getChildAge())) {
            if (sb.equalsIgnoreCase("1")) {
                amountRecieved = (int) ((double) sumAssured * 0);
                // Only these pre-term branches add to the running total, so the calls with i equal
                // to term made in every settlement year leave it unchanged.
                this.amountReceived += amountRecieved;
            } else if (sb.equalsIgnoreCase("2")) {
                amountRecieved = (int) ((double) sumAssured * 0.05);
                this.amountReceived += amountRecieved;

            } else if (sb.equalsIgnoreCase("3")) {
                amountRecieved = (int) ((double) sumAssured * .10);
                this.amountReceived += amountRecieved;

            } else if (sb.equalsIgnoreCase("4")) {
                amountRecieved = (int) ((double) sumAssured * .15);
                this.amountReceived += amountRecieved;
            }
        } else if (i == term) {
            // For example, SA 100000, bonus 40, term 20 and fab 50 give 100000 + 80000 + 5000 =
            // 185000, less earlier payments.
            amountRecieved = (int) CustomMath.round((sumAssured + (((double) sumAssured * bonus / 1000) * (double) i) + (((double) sumAssured / 1000 * fab))), 0) - this.amountReceived;
        }
        return amountRecieved;
    }


    /**
     * Works on the current row, so in the merge branch it uses the combined totals. A payout of
     * 5000 against a premium of 8000 gives premiumOwn 3000 and net 0; with no payout, the whole
     * premium is own.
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
     * As a side effect, stores the year's surrender value in the surrenderValue field, which
     * callers read next. Returns 90 percent of it rounded, so 56000 gives 50400.
     */
    private int getLoanValue(int i) {
        surrenderValue = getSurrenderValue(i);
        return (int) CustomMath.round((surrenderValue * 90) / 100, 0);
    }

    private double getSurrenderValue(int i) {
        double surrenderValue = 0.0;
        // Before the encashment year of 2 the surrender value stays 0.
        if (i >= encashmentYear) {
            adapter = DBAdapter.getAdapter(context, dbPath);

            // Takes the min(i, ppt) / ppt share of sumAssured, so with ppt 10 and i 4 it is 40
            // percent.
            surrenderValue = ((((double) sumAssured * (i <= ppt ? i : ppt) / ppt)));
            // The bands use i + 1, the policy year. Years 6 to 10 deduct 15 percent, 11 to 15
            // deduct 30, 16 to 20 deduct 45, and later years deduct 60.
            if (i + 1 > 20) {
                surrenderValue = surrenderValue - (double) ((sumAssured * 60) / 100);
            } else if (i + 1 > 15) {
                surrenderValue = surrenderValue - (double) ((sumAssured * 45) / 100);
            } else if (i + 1 > 10) {
                surrenderValue = surrenderValue - (double) ((sumAssured * 30) / 100);
            } else if (i + 1 > 5) {
                surrenderValue = surrenderValue - (double) ((sumAssured * 15) / 100);
            }
            // The bonus per thousand uses integer division before it is multiplied by i, and the
            // total is scaled by the table percentage for i and term. For example, SA 100000,
            // bonus 40, i 4 gives 40000 + 16000 = 56000 times factor / 100.
            surrenderValue = (surrenderValue + ((sumAssured * bonus / 1000) * i)) * adapter.getSurrenderFactor(i, term, "SV") / 100;
        }
        return surrenderValue;
    }

    @Override
    public void stopCalculating() {
        // Only sets the flag; a running loop stops at its next condition check and keeps the rows
        // already written.
        isStopped = true;
    }

    @Override
    public List<String> getColumnNames() {
        // Returns null instead of a list, so no column names come from this class.
        return null;
    }

    /**
     * Runs the same year loop as calculatePlan, including adding into existing rows and the
     * settlement years, but without progress bars or status text.
     */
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
        FABColumn = getFABCount();

        for (int i = 0; i < term + setlmntYr && !isStopped; i++) {
            previewModel = new PreviewModel();
            if (linkedMap.get(fpYear + i) == null) {
                previewModel = new PreviewModel();
                previewModel.setAge(age + i);
                previewModel.setYear(fpYear + i);
                linkedMap.put(fpYear + i, previewModel);
                riskCoverNormal = getRiskCoverNormal(i + 1, plan);
                int riskCoverAccidential = getRiskCoverAccidential(riskCoverNormal, i + 1);
                int premium = getPremium(fpYear + i, i + 1);
                int normalAnnualPremium = getNormalAnnualPremium(i + 1);
                previewModel.setRiskCoverNormal(riskCoverNormal);
                previewModel.setRiskCoverAccidential(riskCoverAccidential);
                previewModel.setNormalAnnualPremium(normalAnnualPremium);
                previewModel.setPremium(premium);
                // Must stay before the next line, which reads the surrenderValue field set by this
                // call.
                previewModel.setLoanValue(getLoanValue(i));
                previewModel.setSurrenderValue((int) CustomMath.round(surrenderValue, 0));
                if (i == term) {
                    mat_amnt = getAmountRecieved(i);
                }
                if (setlmntYr > 1) {
                    // The installment is the net maturity payout times the settlement factor per
                    // thousand, recomputed in every year of the loop.
                    setlmnt_amnt = ((double) getAmountRecieved(term) * getSetlmentFactor()) / 1000;
                    if (i >= term) {
                        mat_amnt = mat_amnt - (int) Math.round(setlmnt_amnt);
                        if (mat_amnt > 0) {
                            previewModel.setRiskCoverNormal(mat_amnt);
                            previewModel.setRiskCoverAccidential(mat_amnt);
                        }
                        previewModel.setAmountRecieved((int) Math.round(setlmnt_amnt));
                    } else {
                        previewModel.setAmountRecieved(getAmountRecieved(i));
                    }
                } else {
                    previewModel.setAmountRecieved(getAmountRecieved(i));
                }
                getNetAmountRecieved();
            } else {
                previewModel = linkedMap.get(fpYear + i);
                riskCoverNormal = getRiskCoverNormal(i + 1, plan);
                int riskCoverAccidential = getRiskCoverAccidential(riskCoverNormal, i + 1);
                int premium = getPremium(fpYear + i, i + 1);
                int normalAnnualPremium = getNormalAnnualPremium(i + 1);
                previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + riskCoverNormal);
                previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + riskCoverAccidential);
                previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium() + normalAnnualPremium);
                previewModel.setPremium(previewModel.getPremium() + premium);
                previewModel.setLoanValue(previewModel.getLoanValue() + getLoanValue(i));
                previewModel.setSurrenderValue((int) CustomMath.round(previewModel.getSurrenderValue() + surrenderValue, 0));
                if (i == term) {
                    mat_amnt = getAmountRecieved(i);
                }
                if (setlmntYr > 1) {
                    setlmnt_amnt = ((double) getAmountRecieved(term) * getSetlmentFactor()) / 1000;
                    if (i >= term) {
                        mat_amnt = mat_amnt - (int) Math.round(setlmnt_amnt);
                        if (mat_amnt > 0) {
                            previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + mat_amnt);
                            previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + mat_amnt);
                        }
                        previewModel.setAmountRecieved((int) (previewModel.getAmountRecieved() + Math.round(setlmnt_amnt)));
                    } else {
                        previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved(i));
                    }
                } else {
                    previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved(i));
                }
                getNetAmountRecieved();
            }

        }

    }
}
