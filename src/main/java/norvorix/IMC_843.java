/*
 * Builds a year-by-year benefit illustration for one plan from BIMData inputs and merges it into a
 * map of preview rows keyed by calendar year. Each calculate method copies the inputs into fields,
 * then walks from the first premium year through the term plus the settlement years, computing
 * premium, normal and accident cover, loan and surrender value, and the maturity or settlement
 * payout. A year that another plan already filled is added to, not replaced, so plans sum into one
 * table. Helpers share state through fields: getLoanValue sets surrenderValue, and
 * getNetAmountRecieved updates whichever row previewModel holds.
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

public class IMC_843 implements IMC {
    private BIMData bimData;
    /**
     * Rows keyed by calendar year (first premium year plus the loop index); the reference passed
     * in is stored, so rows added here appear in the caller's map and values from earlier plans
     * are summed with this plan's.
     */
    private Map<Integer, PreviewModel> linkedMap;
    private String dbPath;
    private Context context;

    private DBAdapter adapter;
    /**
     * The row being filled in the current loop year; getNetAmountRecieved reads and writes this
     * field, so it must point at the current row before that call.
     */
    private PreviewModel previewModel;

    private List<String> columnNames;
    /**
     * Last policy year in which the accident rider sum is added to cover; equals ppt except for
     * plan 8 in calculatePlan, where it becomes 70 minus age.
     */
    private int rcaPPT;
    private int ppt;
    private int age;
    private int bonus;
    private int fpYear;
    private int plan = 0;
    private int term;
    private int riskCoverNormal;
    private int fab;
    private int sumAssured;
    private int modeFactor=1;
    /**
     * First loop index with a non-zero surrender value: 1 for plan 162 in calculatePlan, otherwise
     * 2.
     */
    private int encashmentYear;
    private int setlmntYr=1;
    /**
     * Maturity amount still unpaid during settlement years; set at the term index and reduced by
     * each yearly instalment.
     */
    private int mat_amnt;
    private double setlmnt_amnt;

    private double advModeFactor = 1;
    private double advTFactor = 1;
    private String FABColumn;
    /**
     * Set by stopCalculating and checked only at the top of each loop year; nothing in this class
     * clears it, so a stopped instance stops again at once on a later call.
     */
    private boolean isStopped;
    /**
     * 0 before the first year, then 10 to 100; the posted Runnable reads this field when it runs,
     * which can be a later value than when it was posted.
     */
    private double progress;
    private double mainProgress;

    private ArrayList<Integer> yearList;

    /**
     * Surrender value of the current year, written as a side effect of getLoanValue and then
     * copied into the row, so getLoanValue must run first.
     */
    private double surrenderValue;
    private double incrementTerm;


    /**
     * Only stores the arguments; plan inputs are read from bimData when a calculate method runs.
     */
    public IMC_843(Context context, String dbPath, BIMData bimData, Map<Integer, PreviewModel> linkedMap) {
        this.context = context;
        this.dbPath = dbPath;
        this.bimData = bimData;
        this.linkedMap = linkedMap;
    }


    @Override
    public void calculatePlan() {
        // Inputs are copied into fields first because the helpers below mostly read the fields,
        // not bimData, for age, ppt, term, bonus and sum assured.
        age = bimData.getAge();
        plan = bimData.getPlan();
        bonus = bimData.getBonus();
        ppt = bimData.getPpt();
        rcaPPT = ppt;
        term = bimData.getTerm();
        setlmntYr = bimData.getStlmntYr();

        MainActivity.setTermText(String.valueOf(plan), "0", "1/" + term);
        // Plan 162 gets surrender value from loop index 1; other plans from index 2 (see
        // getSurrenderValue).
        if (plan == 162) {
            encashmentYear = 1;
        } else {
            encashmentYear = 2;
        }
        // For plan 8 the accident rider lasts to age 70 whatever the premium term: with age 35,
        // rcaPPT is 35 years.
        if (plan == 8) {
            rcaPPT = 70 - age;
        }
        modeFactor = bimData.getModeFactor();
        fpYear = bimData.getYear(bimData.getDate());
        fab = bimData.getFab();
        sumAssured = bimData.getSumAssured();
        // Chosen by sum assured band; sumAssured must be set before this call because getFABCount
        // reads the field.
        FABColumn = getFABCount();
        MainActivity.setTermText(String.valueOf(plan), "10", "1/" + term);
        // Spreads 90 percent of the term bar over the term years; for term 20 each year adds 4.5.
        incrementTerm = 90.0 / term;
        progress = 0;
        int i = 0;
        // Loop index i is the policy year minus one and runs term plus setlmntYr times: term 20
        // with setlmntYr 1 gives indexes 0 to 20, the last being the payout row at index term.
        while (i < term + setlmntYr) {
            if (isStopped) {
                break;
            }
            previewModel = new PreviewModel();
            // The year already has a row from another plan, so each value is added to the stored
            // one instead of replacing it.
            if (linkedMap.get(fpYear + i) != null) {
                previewModel = linkedMap.get(fpYear + i);
                riskCoverNormal = getRiskCoverNormal(i + 1, plan);
                int premium = getPremium(fpYear + i, i + 1);
                int normalAnnualPremium = getNormalAnnualPremium(i + 1);
                previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + riskCoverNormal);
                previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + getRiskCoverAccidential(riskCoverNormal, i + 1));
                previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium() + normalAnnualPremium);
                previewModel.setPremium(previewModel.getPremium() + premium);
                // getLoanValue also refreshes the surrenderValue field read on the next line; with
                // these two lines swapped the previous year's surrender value would be added.
                previewModel.setLoanValue(previewModel.getLoanValue() + getLoanValue(i));
                previewModel.setSurrenderValue((int) CustomMath.round(previewModel.getSurrenderValue() + surrenderValue, 0));
                // At index term the full maturity amount is captured; the settlement branch below
                // pays it down in instalments.
                if (i == term) {
                    mat_amnt = getAmountRecieved(i);
                }
                // With settlement years the maturity is paid in yearly parts, each the maturity
                // amount times the settlement factor over 1000: 100000 with a factor of 250 pays
                // 25000 a year from index term onward, leaving 75000, 50000 and 25000 as remaining
                // cover.
                if (setlmntYr > 1) {
                    double amtRcvdMat = getAmountRecieved(term);
                    double setlmntFactor = getSetlmentFactor();
                    setlmnt_amnt = (amtRcvdMat * setlmntFactor) / 1000.0;
                    if (i >= term) {

                        mat_amnt = mat_amnt - (int) Math.round(setlmnt_amnt);


                        // Only a positive remainder is added to both covers; once it reaches zero
                        // or below, the row keeps whatever cover it already had.
                        if (mat_amnt > 0) {
                            previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + mat_amnt);
                            previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + mat_amnt);
                        }

                        previewModel.setAmountRecieved(previewModel.getAmountRecieved() + (int) Math.round(setlmnt_amnt));
                    }
                } else {
                    // Without settlement years the whole maturity lands in one row, because
                    // getAmountRecieved is non-zero only when i equals the term.
                    previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved(i));
                }
                // Recomputes net amount and own premium from the row's totals, including values
                // added by earlier plans.
                getNetAmountRecieved();
            } else {
                // First plan to reach this year: the row is created with age and calendar year and
                // stored, and the values below are set rather than added.
                previewModel = new PreviewModel();
                previewModel.setAge((age + i));
                previewModel.setYear(fpYear + i);
                // Adding Year so as to identify at same position if the list is already present
                linkedMap.put(fpYear + i, previewModel);
                riskCoverNormal = getRiskCoverNormal(i + 1, plan);
                int totalPremium = getPremium(fpYear + i, i + 1);
                int annualPremium = getNormalAnnualPremium(i + 1);
                previewModel.setRiskCoverNormal(riskCoverNormal);
                previewModel.setRiskCoverAccidential(getRiskCoverAccidential(riskCoverNormal, i + 1));
                previewModel.setNormalAnnualPremium(annualPremium);
                previewModel.setPremium(totalPremium);
                previewModel.setLoanValue(getLoanValue(i));
                previewModel.setSurrenderValue((int) CustomMath.round(surrenderValue, 0));
                if (i == term) {
                    mat_amnt = getAmountRecieved(i);
                }
                if (setlmntYr > 1) {
                    double amtRcvdMat = getAmountRecieved(term);
                    double setlmntFactor = getSetlmentFactor();
                    setlmnt_amnt = (amtRcvdMat * setlmntFactor) / 1000.0;
                    if (i >= term) {
                        mat_amnt = mat_amnt - (int) Math.round(setlmnt_amnt);
                        if (mat_amnt > 0) {
                            previewModel.setRiskCoverNormal(mat_amnt);
                            previewModel.setRiskCoverAccidential(mat_amnt);
                        }
                        previewModel.setAmountRecieved((int) Math.round(setlmnt_amnt));
                    }
                } else {
                    previewModel.setAmountRecieved(getAmountRecieved(i));
                }
                getNetAmountRecieved();
            }
            // i is incremented here, so the bar shows completed years: with term 20 the first year
            // gives 4.5 plus 10, that is 14.5; settlement years past the term stay capped at 100.
            progress = Math.min(incrementTerm * ++i, 90.0) + 10;
            MainActivity.progressBarHandler.post(new Runnable() {
                @Override
                public void run() {
                    MainActivity.progressBarTerm.setProgress((int) progress);
                }
            });
            // Overall progress is the progress already reached by earlier plans plus this plan's
            // share scaled by term progress: with progressStatusPlan 40, incrementPlan 20 and term
            // progress 50 it gives 50.
            mainProgress = MainActivity.progressStatusPlan + (((IdeaMixCalculator.incrementPlan * progress) / 100));
            MainActivity.progressBarPlan.setProgress((int) mainProgress);
            MainActivity.setTermText(String.valueOf(plan), String.valueOf((int) progress), i + "/" + term);
            MainActivity.setPlanText(String.valueOf((int) mainProgress), IdeaMixCalculator.calculatedPlans + "/" + BIMData.getTotalPlans());
        }
    }

    @Override
    public void calculateBlissPlan() {
        // Same per-year calculation as calculatePlan, but progress goes to the BlissPlan screen,
        // encashment always starts at index 2 and rcaPPT always stays equal to ppt.
        age = bimData.getAge();
        plan = bimData.getPlan();
        bonus = bimData.getBonus();
        ppt = bimData.getPpt();
        rcaPPT = ppt;
        term = bimData.getTerm();
        setlmntYr = bimData.getStlmntYr();

        BlissPlan.setTermText(String.valueOf(plan), "0", "1/" + term);

        encashmentYear = 2;

        modeFactor = bimData.getModeFactor();
        fpYear = bimData.getYear(bimData.getDate());
        fab = bimData.getFab();
        sumAssured = bimData.getSumAssured();
        FABColumn = getFABCount();
        BlissPlan.setTermText(String.valueOf(plan), "10", "1/" + term);
        incrementTerm = 90.0 / term;
        progress = 0;
        int i = 0;
        while (i < term + setlmntYr) {
            if (isStopped) {
                break;
            }
            previewModel = new PreviewModel();
            if (linkedMap.get(fpYear + i) != null) {
                previewModel = linkedMap.get(fpYear + i);
                riskCoverNormal = getRiskCoverNormal(i + 1, plan);
                int premium = getPremium(fpYear + i, i + 1);
                int normalAnnualPremium = getNormalAnnualPremium(i + 1);
                previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + riskCoverNormal);
                previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + getRiskCoverAccidential(riskCoverNormal, i + 1));
                previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium() + normalAnnualPremium);
                previewModel.setPremium(previewModel.getPremium() + premium);
                previewModel.setLoanValue(previewModel.getLoanValue() + getLoanValue(i));
                previewModel.setSurrenderValue((int) CustomMath.round(previewModel.getSurrenderValue() + surrenderValue, 0));
                if (i == term) {
                    mat_amnt = getAmountRecieved(i);
                }
                if (setlmntYr > 1) {
                    double amtRcvdMat = getAmountRecieved(term);
                    double setlmntFactor = getSetlmentFactor();
                    setlmnt_amnt = (amtRcvdMat * setlmntFactor) / 1000.0;
                    if (i >= term) {

                        mat_amnt = mat_amnt - (int) Math.round(setlmnt_amnt);


                        if (mat_amnt > 0) {
                            previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + mat_amnt);
                            previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + mat_amnt);
                        }

                        previewModel.setAmountRecieved(previewModel.getAmountRecieved() + (int) Math.round(setlmnt_amnt));
                    }
                } else {
                    previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved(i));
                }
                getNetAmountRecieved();
            } else {
                previewModel = new PreviewModel();
                previewModel.setAge((age + i));
                previewModel.setYear(fpYear + i);
                // Adding Year so as to identify at same position if the list is already present
                linkedMap.put(fpYear + i, previewModel);
                riskCoverNormal = getRiskCoverNormal(i + 1, plan);
                int totalPremium = getPremium(fpYear + i, i + 1);
                int annualPremium = getNormalAnnualPremium(i + 1);
                previewModel.setRiskCoverNormal(riskCoverNormal);
                previewModel.setRiskCoverAccidential(getRiskCoverAccidential(riskCoverNormal, i + 1));
                previewModel.setNormalAnnualPremium(annualPremium);
                previewModel.setPremium(totalPremium);
                previewModel.setLoanValue(getLoanValue(i));
                // The surrenderValue field used here was just set by getLoanValue on the line
                // above.
                previewModel.setSurrenderValue((int) CustomMath.round(surrenderValue, 0));

                if (i == term) {
                    mat_amnt = getAmountRecieved(i);
                }
                if (setlmntYr > 1) {
                    double amtRcvdMat = getAmountRecieved(term);
                    double setlmntFactor = getSetlmentFactor();
                    setlmnt_amnt = (amtRcvdMat * setlmntFactor) / 1000.0;
                    if (i >= term) {
                        mat_amnt = mat_amnt - (int) Math.round(setlmnt_amnt);
                        if (mat_amnt > 0) {
                            previewModel.setRiskCoverNormal(mat_amnt);
                            previewModel.setRiskCoverAccidential(mat_amnt);
                        }
                        previewModel.setAmountRecieved((int) Math.round(setlmnt_amnt));
                    }
                } else {
                    previewModel.setAmountRecieved(getAmountRecieved(i));
                }
                getNetAmountRecieved();
            }

            progress = Math.min(incrementTerm * ++i, 90.0) + 10;
            BlissPlan.progressBarHandler.post(new Runnable() {
                @Override
                public void run() {
                    BlissPlan.progressBarTerm.setProgress((int) progress);
                }

            });
            mainProgress = BlissPlan.progressStatusPlan + (((IdeaMixCalculator.incrementPlan * progress) / 100));
            BlissPlan.progressBarPlan.setProgress((int) mainProgress);
            BlissPlan.setTermText(String.valueOf(plan), String.valueOf((int) progress), i + "/" + term);
            BlissPlan.setPlanText(String.valueOf((int) mainProgress), IdeaMixCalculator.calculatedPlans + "/" + BIMData.getTotalPlans());
        }
    }

    @Override
    public void calculateCrorpatiPlan() {

    }

    @Override
    public void calculateBlissPlan(String blissType) {

    }

    /**
     * Picks the FAB column that matches the sum assured band.
     *
     * @return the FAB column name.
     */
    private String getFABCount() {
        // Bands are contiguous over int values, so one branch always assigns: up to 25000
        // (including zero and negatives) gives FAB1, 25001 to 50000 FAB2, 50001 to 199999 FAB3,
        // 200000 and up FAB4; the field is also assigned as a side effect.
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

    private int getRiskCoverNormal(int i, int plan) {
        int riskCoverNormal;
        // i is the 1-based policy year; any year past the term has no death cover, which is why
        // settlement-year rows get cover only from the remaining maturity amount.
        if (i < term + 1) {
            if (i <= 5) {
                riskCoverNormal = sumAssured;
            } else {
                double sum = sumAssured;
                double sumAssured = this.sumAssured;
                double Lcomp = bimData.getLoyality();
                // From year 6 the loyalty addition per thousand of sum assured is added and
                // truncated to int: sum assured 100000 with loyalty 50 gives 105000.
                riskCoverNormal = (int) (sum + ((sumAssured * Lcomp) / 1000.00));
            }
        } else {
            riskCoverNormal = 0;
        }
        return riskCoverNormal;

    }

    private int getRiskCoverAccidential(int riskCoverNormal, int i) {
        int Sum_DAB;
        // The rider sum is added while the year is within rcaPPT and, when a maximum rider age is
        // set, the insured's age that year does not exceed it: age 30, maximum 70 and rcaPPT 45
        // stop the rider after year 40.
        if (bimData.getDabAgeMax() > 0) {
            if ((age + i) <= bimData.getDabAgeMax() && i <= rcaPPT) {
                Sum_DAB = bimData.getSumDAB();
                riskCoverNormal = riskCoverNormal + Sum_DAB;
            }
        } else {
            if (i <= rcaPPT) {
                Sum_DAB = bimData.getSumDAB();
                riskCoverNormal = riskCoverNormal + Sum_DAB;
            }
        }
        return riskCoverNormal;
    }

    private int getNormalAnnualPremium(int currentYear) {
        int res = 0;
        if (currentYear <= ppt) {
            // Plans 843 and 943 charge the second-year premium from year 2; every plan charges the
            // total premium in year 1.
            if (((plan == 843) && (currentYear > 1)) || ((plan == 943) && (currentYear > 1))) {
                res = bimData.getSecondPremium();
            } else {
                res = bimData.getTotalPremium();
            }
            // Once the insured is past the rider age limit (the set maximum, or 70 when none is
            // set) the premium becomes the total less the rider premium, replacing even the
            // second-year premium chosen above.
            if (bimData.getDabAgeMax() > 0) {
                if ((currentYear + age) > bimData.getDabAgeMax()) {
                    res = bimData.getTotalPremium() - bimData.getDabPremium();
                }
            } else {
                if ((age + currentYear) > 70) {
                    res = bimData.getTotalPremium() - bimData.getDabPremium();
                }
            }
        }
        // Years past ppt give 0; the result is scaled by the integer mode factor.
        return res * modeFactor;
    }

    private int getPremium(int year, int currentYear) {
        int res = 0;
        // Applies the same rule as getNormalAnnualPremium, so the premium and normal annual
        // premium columns get the same value for a given year.
        if (currentYear <= ppt) {
            if (((plan == 843) && (currentYear > 1)) || ((plan == 943) && (currentYear > 1))) {
                res = bimData.getSecondPremium();
            } else {
                res = bimData.getTotalPremium();
            }
            if (bimData.getDabAgeMax() > 0) {
                if ((currentYear + age) > bimData.getDabAgeMax()) {
                    res = bimData.getTotalPremium() - bimData.getDabPremium();
                }
            } else {
                if ((age + currentYear) > 70) {
                    res = bimData.getTotalPremium() - bimData.getDabPremium();
                }
            }
        }
        return res * modeFactor;
    }

    private ArrayList<Integer> getPremiumYears(int advPreYr, int advPreCount,
                                               int ppt, int year) {

        ArrayList<Integer> years = new ArrayList<>();
        int premTillYear = year + ppt;
        int fpYear = year;
        for (int i = fpYear; i <= premTillYear; i++) {
            if (i < advPreYr) {
                years.add(i);
            } else if (i == advPreYr) {
                years.add(i);
            } else {
                i = (i + advPreCount - 1);
                years.add(i);
            }
        }
        return years;
    }

    private int getAmountRecieved(int i) {
        int amountRecieved;
        if (plan == 133) {
            // Pays only when i equals the term: that year's cover less the SumTR amount; any other
            // index returns 0. Callers pass the 0-based loop index, so with term 20 the payout
            // lands on index 20, the row for policy year 21.
            if (bimData.getTerm() == i) {
                amountRecieved = (getRiskCoverNormal(i, plan) - bimData.getSumTR());
            } else {
                amountRecieved = 0;
            }
        } else {
            if (bimData.getTerm() == i) {
                amountRecieved = (getRiskCoverNormal(i, plan) - bimData.getSumTR());
            } else {
                amountRecieved = 0;
            }
        }
        return amountRecieved;
    }// Method To find the Amount Received.

    private void getNetAmountRecieved() {
        // Rows with a payout get net equal to payout minus premium when positive, else the
        // shortfall goes to premiumOwn: payout 150000 against premium 10000 gives net 140000 and
        // premiumOwn 0. Rows without a payout report the full premium as premiumOwn.
        if (previewModel.getAmountRecieved() > 0) {
            int diff = previewModel.getAmountRecieved() - previewModel.getPremium();
            if ((diff) > 0) {
                previewModel.setPremiumOwn(0);
                previewModel.setNetAmountRecieved(diff);
            } else {
                previewModel.setPremiumOwn(Math.abs(diff));
                previewModel.setNetAmountRecieved(0);
            }
        } else {
            previewModel.setPremiumOwn(previewModel.getPremium());
            previewModel.setNetAmountRecieved(0);
        }
    }

    private int getLoanValue(int i) {
        int ln_val = 0;
        // Plan 814 lends a share of surrender value that falls with the term: up to 23 years 90
        // percent, 24 to 27 80, 28 to 31 70, 32 to 35 60, and a term above 35 leaves the loan at
        // 0. Surrender value 20000 with term 25 gives 16000.
        if (plan == 814) {
            surrenderValue = getSurrenderValue(i);
            if (term <= 23) {
                ln_val = (int) CustomMath.round(surrenderValue * 90 / 100, 0);
            } else if (term >= 24 && term <= 27) {
                ln_val = (int) CustomMath.round(surrenderValue * 80 / 100, 0);
            } else if (term >= 28 && term <= 31) {
                ln_val = (int) CustomMath.round(surrenderValue * 70 / 100, 0);
            } else if (term >= 32 && term <= 35) {
                ln_val = (int) CustomMath.round(surrenderValue * 60 / 100, 0);
            }
        } else {
            // Every other plan lends 90 percent; surrender value is computed in both branches
            // because the loop reads the field afterward.
            surrenderValue = getSurrenderValue(i);
            ln_val = (int) CustomMath.round(surrenderValue * 90 / 100, 0);
        }
        return ln_val;
    }

    private double getSurrenderValue(int i) {
        double surmdrVal;
        // i here is the 0-based loop index, unlike the 1-based year used for cover and premium;
        // indexes below encashmentYear give 0.
        if (i >= encashmentYear) {
            // Paid-up value is sum assured times years paid, capped at ppt, divided by ppt, in
            // double arithmetic.
            double sumBeenPaid = (double) sumAssured * (i <= ppt ? i : ppt);
            sumBeenPaid = sumBeenPaid / ppt;
            double rate = 0.0;
            DBAdapter adapter = DBAdapter.getAdapter(context, dbPath);
            if (bimData.getPlan() == 2 || bimData.getPlan() == 5 || bimData.getPlan() == 8) {
                // Plans 2, 5 and 8 read the rate from the SVW table by attained age and by years
                // paid capped at 6; plan 162 looks it up by term and other plans by ppt.
                rate = adapter.getSurrenderFactor("select RATE from SVW where age = ? and ppt = ?", new String[]{String.valueOf(age + i), String.valueOf(i < 7 ? i : 6)});
                // The bonus part uses int arithmetic, so the division by 1000 truncates before
                // multiplying by i: sum assured 100000, bonus 45 and i 3 add 13500.
                sumBeenPaid = sumBeenPaid + (sumAssured * bonus / 1000 * i);
            } else {
                if (bimData.getPlan() == 162) {
                    rate = adapter.getSurrenderFactor(i, term, "SV");
                    sumBeenPaid = sumBeenPaid + (sumAssured * bonus / 1000 * i);
                } else {
                    rate = adapter.getSurrenderFactor(i, ppt, "SV");
                    sumBeenPaid = sumBeenPaid + (sumAssured * bonus / 1000 * i);
                }
            }
            // Rate is a percentage: with sum assured 100000, ppt 20 and i 3, paid-up 15000 plus
            // bonus 13500 is 28500, and a rate of 30 gives 8550.
            surmdrVal = sumBeenPaid * rate / 100;
        } else {
            surmdrVal = 0;
        }
        return surmdrVal;
    }

    private double getSetlmentFactor() {
        // Looks up the factor for the settlement year count in yearly mode; callers divide it by
        // 1000, so it is per thousand of the maturity amount. The adapter is kept in the field.
        int setlmntYr = bimData.getStlmntYr();
        adapter = DBAdapter.getAdapter(context, dbPath);
        return adapter.getSettlementFactor(String.valueOf(setlmntYr), "Yearly");
    }

    @Override
    public void calculateSpecificPlan() {
        // Same per-year calculation as calculateBlissPlan, with no progress bar or screen text
        // updates.
        age = bimData.getAge();
        plan = bimData.getPlan();
        bonus = bimData.getBonus();
        ppt = bimData.getPpt();
        rcaPPT = ppt;
        term = bimData.getTerm();
        setlmntYr = bimData.getStlmntYr();
        encashmentYear = 2;
        modeFactor = bimData.getModeFactor();
        fpYear = bimData.getYear(bimData.getDate());
        fab = bimData.getFab();
        sumAssured = bimData.getSumAssured();
        FABColumn = getFABCount();
        for (int i = 0; i < term + setlmntYr; i++) {
            if (isStopped) {
                break;
            }
            previewModel = new PreviewModel();
            if (linkedMap.get(fpYear + i) != null) {
                previewModel = linkedMap.get(fpYear + i);
                riskCoverNormal = getRiskCoverNormal(i + 1, plan);
                int premium = getPremium(fpYear + i, i + 1);
                int normalAnnualPremium = getNormalAnnualPremium(i + 1);
                previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + riskCoverNormal);
                previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + getRiskCoverAccidential(riskCoverNormal, i + 1));
                previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium() + normalAnnualPremium);
                previewModel.setPremium(previewModel.getPremium() + premium);
                previewModel.setLoanValue(previewModel.getLoanValue() + getLoanValue(i));
                previewModel.setSurrenderValue((int) CustomMath.round(previewModel.getSurrenderValue() + surrenderValue, 0));
                if (i == term) {
                    mat_amnt = getAmountRecieved(i);
                }
                if (setlmntYr > 1) {
                    double amtRcvdMat = getAmountRecieved(term);
                    double setlmntFactor = getSetlmentFactor();
                    setlmnt_amnt = (amtRcvdMat * setlmntFactor) / 1000.0;
                    if (i >= term) {

                        mat_amnt = mat_amnt - (int) Math.round(setlmnt_amnt);


                        if (mat_amnt > 0) {
                            previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + mat_amnt);
                            previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + mat_amnt);
                        }

                        previewModel.setAmountRecieved(previewModel.getAmountRecieved() + (int) Math.round(setlmnt_amnt));
                    }
                } else {
                    previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved(i));
                }
                getNetAmountRecieved();
            } else {
                previewModel = new PreviewModel();
                previewModel.setAge((age + i));
                previewModel.setYear(fpYear + i);
                // Adding Year so as to identify at same position if the list is already present
                linkedMap.put(fpYear + i, previewModel);
                riskCoverNormal = getRiskCoverNormal(i + 1, plan);
                int totalPremium = getPremium(fpYear + i, i + 1);
                int annualPremium = getNormalAnnualPremium(i + 1);
                previewModel.setRiskCoverNormal(riskCoverNormal);
                previewModel.setRiskCoverAccidential(getRiskCoverAccidential(riskCoverNormal, i + 1));
                previewModel.setNormalAnnualPremium(annualPremium);
                previewModel.setPremium(totalPremium);
                previewModel.setLoanValue(getLoanValue(i));
                previewModel.setSurrenderValue((int) CustomMath.round(surrenderValue, 0));
                if (i == term) {
                    mat_amnt = getAmountRecieved(i);
                }
                if (setlmntYr > 1) {
                    double amtRcvdMat = getAmountRecieved(term);
                    double setlmntFactor = getSetlmentFactor();
                    setlmnt_amnt = (amtRcvdMat * setlmntFactor) / 1000.0;
                    if (i >= term) {
                        mat_amnt = mat_amnt - (int) Math.round(setlmnt_amnt);
                        if (mat_amnt > 0) {
                            previewModel.setRiskCoverNormal(mat_amnt);
                            previewModel.setRiskCoverAccidential(mat_amnt);
                        }
                        previewModel.setAmountRecieved((int) Math.round(setlmnt_amnt));
                    }
                } else {
                    previewModel.setAmountRecieved(getAmountRecieved(i));
                }
                getNetAmountRecieved();
            }
        }
    }



    @Override
    public void stopCalculating() {
        // Loops see the flag only between years, so the year in progress still finishes and its
        // row stays in the map.
        isStopped = true;
    }

    @Override
    public List<String> getColumnNames() {
        return null;
    }


}
