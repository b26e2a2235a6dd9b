/*
 * Builds a year-by-year benefit table for one plan inside a map keyed by calendar year, adding its
 * figures to any entry another plan already put there. calculatePlan first copies its inputs from
 * BIMData into fields. When an advance-premium year is set and the mode is not Single, it also
 * loads advance factors from the database. It then runs from policy year 0 to term, and for each
 * year computes cover, premium, loan, surrender and payout values while posting progress to
 * MainActivity. The helpers read and overwrite shared fields such as nap, surrenderValue and
 * advModeFactor, so they depend on calculatePlan setting age, ppt, term, sumAssured and modeFactor
 * first.
 */
package norvorix;

import android.content.Context;

import com.velberio.bliss_norvorix.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import util.CustomMath;
import util.DBAdapter;

public class IMC_175 implements IMC {
    private int fab;
    private int sumAssured;
    private DBAdapter adapter;
    private List<String> columnNames;
    private String FABColumn;
    private double mainProgress;
    private double progress;
    private int ppt;
    private int term;
    private int rcaPPT;
    private int age;
    private float tax;
    private BIMData bimData;
    private Map<Integer, PreviewModel> linkedMap;
    private double advModeFactor = 1;
    private double advTFactor = 1.0;
    private int modeFactor = 1;
    private double newSumAssured1 = 0.0;
    private int fpYear;
    private Context context;
    /**
     * Volatile so that a true written by stopCalculating on another thread is seen by the loop's
     * next condition check.
     */
    private volatile boolean isStopped;
    private String dbPath;
    private int bonus;
    private PreviewModel previewModel;
    private int riskCover;
    private int riskCoverNormal;
    private double newSumAssured = 0.0;
    /**
     * Filled only when advance premium is set with continuation. getPremium reads it only on that
     * same path.
     */
    private ArrayList<Integer> yearList;
    private int encashmentYear;
    private int amountReceived;
    private double surrenderValue;
    private double incrementTerm;
    private int nap = 0;
    private int plan = 0;


    public IMC_175(Context context, String dbPath, BIMData bimData, Map<Integer, PreviewModel> linkedMap) {
        this.context = context;
        this.dbPath = dbPath;
        this.bimData = bimData;
        this.linkedMap = linkedMap;
    }

    @Override
    public void calculatePlan() {
        age = bimData.getAge();
        plan = bimData.getPlan();
        bonus = bimData.getBonus();
        ppt = bimData.getPpt();
        // Accidental cover is granted for the same number of years as premiums are paid.
        rcaPPT = ppt;
        encashmentYear = 1;
        modeFactor = bimData.getModeFactor();
        fpYear = bimData.getYear(bimData.getDate());
        term = bimData.getTerm();
        MainActivity.setTermText(String.valueOf(plan), "0", "1/" + term);
        fab = bimData.getFab();
        sumAssured = bimData.getSumAssured();
        // Converts a percentage to a fraction, for example 18 becomes 0.18.
        tax = BIMData.getTax() / 100.0F;
        FABColumn = getFABCount();
        boolean isSingle = bimData.getMode().equalsIgnoreCase("Single");

        // This is the only place adapter is assigned. The factor branches in getPremium call
        // adapter, so they rely on this condition having been true.
        if (bimData.getAdvPreYr() > 0 && !isSingle) {
            adapter = DBAdapter.getAdapter(context, dbPath);
            advModeFactor = adapter.getAdvModeFactor(bimData.getMode(), String.valueOf(bimData.getAdvPreCount()));
            advTFactor = adapter.getAdvTFactor(bimData.getMode(), String.valueOf(12));
            if (bimData.isAdvPreContinuation()) {
                yearList = getPremiumYears(bimData.getAdvPreYr(), bimData.getAdvPreCount(), bimData.getPpt(), fpYear);
            }
        }
        MainActivity.setTermText(String.valueOf(plan), "10", "1/" + term);
        // Spreads 90 progress points over the term, so the term bar runs from 10 to 100. For
        // example, a term of 20 gives 4.5 points per year.
        incrementTerm = (double) 90 / term;
        progress = 0;
        // Runs term + 1 times, covering calendar years fpYear to fpYear + term. The cover and
        // premium helpers get i + 1, while loan, surrender and payout get i.
        for (int i = 0; i < term + 1 && !isStopped; i++) {
            previewModel = new PreviewModel();
            // The existing entry keeps the age and year set by whichever plan created it; only the
            // money values are added.
            if (linkedMap.get(fpYear + i) != null) {
                // Year already present: add this plan's values to the existing entry
                previewModel = linkedMap.get(fpYear + i);
                riskCoverNormal = getRiskCoverNormal(i + 1, plan);
                int premium = getPremium(fpYear + i, i + 1);
                nap = getNormalAnnualPremium(i + 1);
                previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + riskCoverNormal);
                previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + getRiskCoverAccidential(riskCoverNormal, i + 1));
                previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium() + nap);
                previewModel.setPremium(previewModel.getPremium() + premium);
                previewModel.setLoanValue(previewModel.getLoanValue() + getLoanValue(i));
                surrenderValue = getSurrenderValue(i);
                previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved(i));
                // Rounds the combined surrender value, not just this plan's share.
                previewModel.setSurrenderValue((int) CustomMath.round(previewModel.getSurrenderValue() + surrenderValue, 0));
            } else {
                previewModel = new PreviewModel();
                previewModel.setAge(age + i);
                previewModel.setYear(fpYear + i);
                // The map holds this object, so the setters below change the stored entry
                // directly.
                linkedMap.put(fpYear + i, previewModel);
                riskCoverNormal = getRiskCoverNormal(i + 1, plan);
                int premium = getPremium(fpYear + i, i + 1);
                nap = getNormalAnnualPremium(i + 1);
                previewModel.setRiskCoverNormal(riskCoverNormal);
                previewModel.setRiskCoverAccidential(getRiskCoverAccidential(previewModel.getRiskCoverNormal(), i + 1));
                previewModel.setNormalAnnualPremium(nap);
                previewModel.setPremium(premium);
                previewModel.setLoanValue(getLoanValue(i));
                surrenderValue = getSurrenderValue(i);
                previewModel.setSurrenderValue((int) CustomMath.round(surrenderValue, 0));
                previewModel.setAmountRecieved(getAmountRecieved(i));
            }
            // Math.min caps the final pass at term. With term 10 and i = 10, progress is 9 × 10 +
            // 10 = 100.
            progress = (incrementTerm * Math.min(i + 1, term)) + 10;
            mainProgress = MainActivity.progressStatusPlan + ((IdeaMixCalculator.incrementPlan * progress) / 100);
            // Bar updates are posted to the handler instead of being set directly from this loop.
            MainActivity.progressBarHandler.post(new Runnable() {
                @Override
                public void run() {
                    MainActivity.progressBarTerm.setProgress((int) progress);
                    MainActivity.progressBarPlan.setProgress((int) mainProgress);
                }
            });
            MainActivity.setTermText(String.valueOf(plan), String.valueOf((int) progress), Math.min(i + 1, term) + "/" + term);
            MainActivity.setPlanText(String.valueOf((int) mainProgress), IdeaMixCalculator.calculatedPlans + "/" + BIMData.getTotalPlans());
        }
        // After a full loop, the last pass has already stored the entry for fpYear + term, so this
        // normally just fetches it.
        if (!isStopped) {
            if (linkedMap.get(fpYear + term) == null) {
                previewModel = new PreviewModel();
                linkedMap.put(fpYear + term, previewModel);
            } else {
                previewModel = linkedMap.get(fpYear + term);
            }
        }
    }


    @Override
    public void calculateBlissPlan(String blissType) {

    }

    @Override
    public void calculateBlissPlan() {

    }

    @Override
    public void calculateCrorpatiPlan() {
        
    }

    @Override
    public void stopCalculating() {
        isStopped = true;
    }

    @Override
    public List<String> getColumnNames() {
        return null;
    }

    @Override
    public void calculateSpecificPlan() {

    }


    /**
     * Picks a column band from sumAssured. For example, 30000 gives FAB2, 199999 gives FAB3 and
     * 200000 gives FAB4. The four ranges together cover every int value.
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
     * Cover equals sumAssured for policy years 1 to term. The loop's last pass sends term + 1,
     * which returns 0.
     */
    private int getRiskCoverNormal(int policyYear, int planCode) {
        if (policyYear < term + 1) {
            return sumAssured;
        } else {
            return 0;
        }
    }

    /**
     * Adds the DAB sum while the year is within rcaPPT and, when a DAB age limit is set, the
     * attained age is within it. For example, with age 40, limit 70 and rcaPPT 20, year 20 (age
     * 60) gets it but year 21 does not.
     */
    private int getRiskCoverAccidential(int riskCoverforRCA, int policyYear) {

        if (bimData.getDabAgeMax() > 0) {
            if (age + policyYear <= bimData.getDabAgeMax() && policyYear <= rcaPPT) {
                riskCoverforRCA += bimData.getSumDAB();
            }
        } else {
            if (policyYear <= rcaPPT) {
                riskCoverforRCA += bimData.getSumDAB();
            }
        }

        return riskCoverforRCA;
    }

    /**
     * Returns 0 after ppt. Otherwise it returns the total premium, less the DAB premium once
     * attained age passes the DAB limit (or 70 when no limit is set), times modeFactor. It also
     * leaves the unmultiplied value in the nap field.
     */
    private int getNormalAnnualPremium(int policyYear) {
        nap = 0;
        if (policyYear <= ppt) {
            int premium;
            premium = bimData.getTotalPremium();
            if (bimData.getDabAgeMax() > 0) {
                if (policyYear + age > bimData.getDabAgeMax()) {
                    premium = (bimData.getTotalPremium() - bimData.getDabPremium());
                }
            } else {
                if (age + policyYear > 70) {
                    premium = bimData.getTotalPremium() - bimData.getDabPremium();
                }
            }
            nap = premium;
        }
        return nap * modeFactor;
    }

    /**
     * year is a calendar year compared with advPreYr, while policyYear only gates ppt and the DAB
     * age test. Before advPreYr the full total premium is charged, without the DAB reduction. At
     * advPreYr the year's premium plus an advance part is charged.
     */
    private int getPremium(int year, int policyYear) {
        int premium = 0;
        if (policyYear <= ppt) {
            int totalPremium = bimData.getTotalPremium();
            if (bimData.getDabAgeMax() > 0) {
                if (policyYear + age > bimData.getDabAgeMax()) {
                    totalPremium = (bimData.getTotalPremium() - bimData.getDabPremium());
                }
            } else {
                if (age + policyYear > 70) {
                    totalPremium = (bimData.getTotalPremium() - bimData.getDabPremium());
                }
            }
            if (bimData.getAdvPreYr() > 0) {
                int advPreYr = bimData.getAdvPreYr();
                int advPreCount = bimData.getAdvPreCount();
                if (bimData.isAdvPreContinuation()) {

                    // With continuation, only years in yearList pay anything; all other years stay
                    // 0.
                    if (yearList.contains(year)) {

                        if (year < advPreYr) {
                            premium = bimData.getTotalPremium();

                        } else if (year == advPreYr) {

                            premium = (int) CustomMath.round(totalPremium + (advModeFactor * totalPremium * advTFactor), 0);

                        } else if (year > advPreYr) {
                            int factorCount;
                            // Shrinks the factor count when the advance would pass the last
                            // premium year. For example, with fpYear 2020 and ppt 10 the last year
                            // is 2029; year 2027 with a count of 5 reaches 2032, so factorCount
                            // becomes 2.
                            if ((advPreCount + year) < fpYear + ppt - 1) {
                                factorCount = advPreCount;
                            } else {
                                factorCount = (fpYear + ppt - 1) - year;
                            }
                            if (factorCount < advPreCount) {
                                // Overwrites the shared factor, so later years keep using the
                                // reduced value.
                                advModeFactor = adapter.getAdvModeFactor(bimData.getMode(), String.valueOf(factorCount));
                            }
                            premium = (int) CustomMath.round((totalPremium * advModeFactor * advTFactor), 0);
                        }
                    }
                } else {
                    if (year < advPreYr) {
                        premium = bimData.getTotalPremium();
                    } else if (year == advPreYr) {

                        int factorCount;
                        if ((advPreCount + year) < fpYear + ppt - 1) {
                            factorCount = advPreCount;
                        } else {
                            factorCount = (fpYear + ppt - 1) - year;
                        }
                        if (factorCount < advPreCount) {
                            advModeFactor = adapter.getAdvModeFactor(bimData.getMode(), String.valueOf(factorCount));
                        }
                        premium = (int) CustomMath.round(totalPremium + (advModeFactor * totalPremium * advTFactor), 0);
                    } else if (year > advPreYr && (year > (advPreYr + advPreCount))) {
                        premium = totalPremium;
                    }
                }
            } else {
                premium = totalPremium;
            }
        }

        premium = premium * modeFactor;
        return premium;
    }

    /**
     * Lists the calendar years in which a premium falls due. Past advPreYr it jumps ahead by
     * advPreCount each time. For example, fpYear 2020, advPreYr 2022, count 3 and ppt 10 give
     * 2020, 2021, 2022, 2025, 2028 and 2031.
     */
    private ArrayList<Integer> getPremiumYears(int advPreYr, int advPreCount, int ppt, int fpYear) {
        ArrayList<Integer> yearList = new ArrayList<>();
        for (int i = fpYear; i <= fpYear + ppt; i++) {

            if (i < advPreYr) {
                yearList.add(i);
            } else if (i == advPreYr) {
                yearList.add(i);
            } else {
                i = i + (advPreCount - 1);
                yearList.add(i);
            }
        }
        return yearList;
    }

    /**
     * Receives a zero-based index from the loop. At index term it pays one mode-scaled annual
     * premium plus sumAssured × loyalty / 1000, minus SumTR. At every third index before that it
     * pays 15% of sumAssured, for example 15000 on 100000.
     */
    private int getAmountRecieved(int policyYear) {

        int amountRecieved = 0;
        if (bimData.getTerm() == policyYear) {

            double normalPremium = getNormalAnnualPremium(1);
            double value = (normalPremium) + ((double) sumAssured * bimData.getLoyality() / 1000) - bimData.getSumTR();
            amountRecieved = (int) value;

        } else if (policyYear % 3 == 0 && policyYear > 2 && policyYear < bimData.getTerm()) {
            amountRecieved = (int) Math.round(sumAssured * (0.15));
        }

        return amountRecieved;
    }

    /**
     * Pays 90% of the surrender value. It also overwrites the shared surrenderValue field as a
     * side effect.
     */
    private int getLoanValue(int policyYear) {
        int loanValue;

        surrenderValue = getSurrenderValue(policyYear);

        loanValue = (int) CustomMath.round(surrenderValue * 90 / 100, 0);

        return loanValue;
    }

    private double getSurrenderValue(int i) {

        surrenderValue = 0.0;
        if (i == 0) {
            // Integer arithmetic runs before the result is widened to double. For example, 12345 ×
            // 70 / 100 gives 8641.
            surrenderValue = getNormalAnnualPremium(1) * 70 / 100;
        }
        if (i > 0) {
            double sv;
            // From index 1 onward, the surrender value is the first-year premium times a factor
            // read from the SV_175 table for that index.
            sv = DBAdapter.getAdapter(context, dbPath).getPaidUpValue175(String.valueOf(i), "SV_175");
            surrenderValue = getNormalAnnualPremium(1) * sv;
        }
        return surrenderValue;

    }

}
