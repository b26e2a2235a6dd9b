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
 * Builds the yearly preview rows for one plan from the values in BIMData. It merges them into a
 * map keyed by calendar year that other plans also write to.
 */
public class IMC_832 implements IMC {

    private int age, plan, term, sumAssured, bonus, ppt, fpYear, modeFactor = 1, fab, rcaPPT, encashmentYear,
            riskCoverNormal, mat_amnt;
    private String FABColumn;
    private boolean isStopped;
    private int amountReceived = 0,x = 0;
    private ArrayList<Integer> yearList;
    private double progress, mainProgress, incrementTerm, setlmnt_amnt;
    private PreviewModel previewModel;
    private Context context;
    private DBAdapter adapter;
    private BIMData bimData;
    private String dbPath;
    private Map<Integer, PreviewModel> linkedMap;
    private double advModeFactor = 1.00;
    private double advTFactor = 1.00;
    private List<String> columnNames;
    private double surrenderValue;
    private int setlmntYr = 1;

    /**
     * This class writes into linkedMap; rows the map already holds are added to, not replaced.
     */
    public IMC_832(Context context, String dbPath, BIMData bimData, Map<Integer, PreviewModel> linkedMap) {
        this.context = context;
        this.dbPath = dbPath;
        this.bimData = bimData;
        this.linkedMap = linkedMap;
    }

    @Override
    public void calculatePlan() {
        //initialize all required fields here.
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
        MainActivity.setTermText(String.valueOf(plan), "0", 1 + "/" + term);
        fab = bimData.getFab();
        sumAssured = bimData.getSumAssured();
        FABColumn = getFABCount();
        MainActivity.setTermText(String.valueOf(plan), String.valueOf(10), 1 + "/" + term);
        // Setup fills the first 10% of the term bar, and the other 90 is spread over the term.
        // Example: a term of 20 gives 4.5 a year, so after year 10 the bar reads 55.
        incrementTerm = 90 / (double) term;
        progress = 0.00;
        //initialization ends

        //calculation of internal data begins, according to definitions in each class

        for (int i = 0; i < term + setlmntYr; i++) {
            // Checked once per year, so stopCalculating ends the loop after the current year. Rows
            // already written stay in linkedMap.
            if (isStopped)
                break;
            previewModel = new PreviewModel();
            // Rows are keyed by calendar year and shared with other plans. An existing row gets
            // this plan's values added to what it already holds. A missing row is created and
            // filled with this plan's values alone.
            if (linkedMap.get(fpYear + i) != null) {
                previewModel = linkedMap.get(fpYear + i);
                // Cover and premiums take the policy year i + 1. Loan value, surrender value and
                // amount received take the zero-based i.
                riskCoverNormal = getRiskCoverNormal(i+1, plan);
                int premium = getPremium(fpYear + i,i+1);                                          //gets premium
                int normalAnnualPremium = getNormalAnnualPremium(i+1);
                previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + riskCoverNormal); //sets RCN
                previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + getRiskCoverAccidential(riskCoverNormal,i+1));//sets RCA
                previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium() + normalAnnualPremium);
                previewModel.setPremium(previewModel.getPremium() + premium);
                // getLoanValue also stores this year's surrender value in the surrenderValue
                // field. It must run before the next line writes surrenderValue, or the row would
                // get the previous year's figure.
                previewModel.setLoanValue(previewModel.getLoanValue() + getLoanValue(i));
                previewModel.setSurrenderValue((int) CustomMath.round(previewModel.getSurrenderValue() + surrenderValue, 0));
                //checking for maturity amount
                if (i == term) {
                    // The maturity balance is set only at the term index; the settlement years
                    // after it draw it down.
                    mat_amnt =  + getAmountRecieved(i);
                }
                // With more than one settlement year the maturity amount is paid in yearly parts.
                // Each part is the term-year amount times the settlement factor, divided by 1000.
                // Example: 400000 with a factor of 250 gives 100000 a year.
                if (setlmntYr > 1) {
                    // need to calculate amount for settlement year in this year
                    // once done, reduce that amount from mat_amnt if further mat_amnt remains then add to RC

                    setlmnt_amnt = ((getAmountRecieved(term) * getSetlmentFactor()) / 1000);
                    // From the term index on, each part is taken off the maturity balance. While
                    // some balance is left, it is added to both risk covers of the row.
                    if (i >= term) {
                        // need to calculate amount for settlement year in this year
                        // once done, reduce that amount from mat_amnt if further mat_amnt remains then add to RC
                        mat_amnt = mat_amnt - (int) Math.round(setlmnt_amnt);
                        // A balance of zero or less adds nothing to the covers, but the part is
                        // still recorded as received.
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
                // Must come after setPremium and setAmountRecieved, since it reads both from the
                // current previewModel.
                getNetAmountRecieved();

            } else {
                previewModel = new PreviewModel();
                previewModel.setAge(age + i);
                previewModel.setYear(fpYear + i);
                linkedMap.put(fpYear + i, previewModel);
                //setting data into the objects
                //logic for riskCoverIndexed, calls getter
                riskCoverNormal = getRiskCoverNormal(i+1,plan);
                int premium = getPremium(fpYear + i,i+1);
                int normalAnnualPremium = getNormalAnnualPremium(i+1);
                //sets Risk Cover Normal
                previewModel.setRiskCoverNormal(riskCoverNormal);
                //sets RCA i.e. = RCN + DAB
                previewModel.setRiskCoverAccidential(getRiskCoverAccidential(previewModel.getRiskCoverNormal(),i+1));
                previewModel.setNormalAnnualPremium(normalAnnualPremium);
                previewModel.setPremium(premium);
                // Same order as in the shared-row branch: getLoanValue refreshes surrenderValue,
                // and the next line writes it.
                previewModel.setLoanValue(getLoanValue(i));
                previewModel.setSurrenderValue((int) CustomMath.round(surrenderValue, 0));
                //checking for maturity amount
                if (i == term) {
                    mat_amnt =  + getAmountRecieved(i);
                }
                if (setlmntYr > 1) {
                    // need to calculate amount for settlement year in this year
                    // once done, reduce that amount from mat_amnt if further mat_amnt remains then add to RC

                    setlmnt_amnt = ((getAmountRecieved(term) * getSetlmentFactor()) / 1000);
                    if (i >= term) {
                        // need to calculate amount for settlement year in this year
                        // once done, reduce that amount from mat_amnt if further mat_amnt remains then add to RC
                        mat_amnt = mat_amnt - (int) Math.round(setlmnt_amnt);
                        if (mat_amnt > 0) {
                            // In a new row the remaining balance replaces the risk covers instead
                            // of adding to them, since the row holds only this plan.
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
            }
            progress = incrementTerm * Math.min(i + 1, term) + 10;
            // The runnable uses copies of this year's values taken here, so the bars and the
            // texts show the same figures.
            final double termProgress = progress;
            mainProgress = MainActivity.progressStatusPlan + ((IdeaMixCalculator.incrementPlan * progress) / 100);
            final double planProgress = mainProgress;
            MainActivity.progressBarHandler.post(new Runnable() {
                @Override
                public void run() {
                    MainActivity.progressBarTerm.setProgress((int) termProgress);
                    MainActivity.progressBarPlan.setProgress((int) planProgress);
                }
            });

            MainActivity.setTermText(String.valueOf(plan), String.valueOf((int) progress), Math.min(i + 1, term) + "/" + term);
            MainActivity.setPlanText(String.valueOf((int) mainProgress), IdeaMixCalculator.calculatedPlans + "/" + BIMData.getTotalPlans());
        }
        //calculation ends here
    }

    /**
     * Same year loop as calculatePlan, without any progress bar or text updates.
     */
    @Override
    public void calculateSpecificPlan() {
        //initialize all required fields here.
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

        for (int i = 0; i < term + setlmntYr; i++) {
            if (isStopped)
                break;
            previewModel = new PreviewModel();
            if (linkedMap.get(fpYear + i) != null) {
                previewModel = linkedMap.get(fpYear + i);
                riskCoverNormal = getRiskCoverNormal(i+1, plan);
                int premium = getPremium(fpYear + i,i+1);                                          //gets premium
                int normalAnnualPremium = getNormalAnnualPremium(i+1);
                previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + riskCoverNormal); //sets RCN
                previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + getRiskCoverAccidential(riskCoverNormal,i+1));//sets RCA
                previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium() + normalAnnualPremium);
                previewModel.setPremium(previewModel.getPremium() + premium);
                previewModel.setLoanValue(previewModel.getLoanValue() + getLoanValue(i));
                previewModel.setSurrenderValue((int) CustomMath.round(previewModel.getSurrenderValue() + surrenderValue, 0));
                //checking for maturity amount
                if (i == term) {
                    mat_amnt =  + getAmountRecieved(i);
                }
                if (setlmntYr > 1) {
                    // need to calculate amount for settlement year in this year
                    // once done, reduce that amount from mat_amnt if further mat_amnt remains then add to RC

                    setlmnt_amnt = ((getAmountRecieved(term) * getSetlmentFactor()) / 1000);
                    if (i >= term) {
                        // need to calculate amount for settlement year in this year
                        // once done, reduce that amount from mat_amnt if further mat_amnt remains then add to RC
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

            } else {
                previewModel = new PreviewModel();
                previewModel.setAge(age + i);
                previewModel.setYear(fpYear + i);
                linkedMap.put(fpYear + i, previewModel);
                //setting data into the objects
                //logic for riskCoverIndexed, calls getter
                riskCoverNormal = getRiskCoverNormal(i+1,plan);
                int premium = getPremium(fpYear + i,i+1);
                int normalAnnualPremium = getNormalAnnualPremium(i+1);
                //sets Risk Cover Normal
                previewModel.setRiskCoverNormal(riskCoverNormal);
                //sets RCA i.e. = RCN + DAB
                previewModel.setRiskCoverAccidential(getRiskCoverAccidential(previewModel.getRiskCoverNormal(),i+1));
                previewModel.setNormalAnnualPremium(normalAnnualPremium);
                previewModel.setPremium(premium);
                previewModel.setLoanValue(getLoanValue(i));
                previewModel.setSurrenderValue((int) CustomMath.round(surrenderValue, 0));
                //checking for maturity amount
                if (i == term) {
                    mat_amnt =  + getAmountRecieved(i);
                }
                if (setlmntYr > 1) {
                    // need to calculate amount for settlement year in this year
                    // once done, reduce that amount from mat_amnt if further mat_amnt remains then add to RC

                    setlmnt_amnt = ((getAmountRecieved(term) * getSetlmentFactor()) / 1000);
                    if (i >= term) {
                        // need to calculate amount for settlement year in this year
                        // once done, reduce that amount from mat_amnt if further mat_amnt remains then add to RC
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
            }
        }
        //calculation ends here
    }

    /**
     * Same year loop as calculateBlissPlan(), with progress shown through BlissPlan.
     */
    @Override
    public void calculateBlissPlan(String blissType) {
        //initialize all required fields here.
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
        BlissPlan.setTermText(String.valueOf(plan), "0", 1 + "/" + term);
        fab = bimData.getFab();
        sumAssured = bimData.getSumAssured();
        FABColumn = getFABCount();
        BlissPlan.setTermText(String.valueOf(plan), String.valueOf(10), 1 + "/" + term);
        incrementTerm = 90 / (double) term;
        progress = 0.00;
        //initialization ends

        //calculation of internal data begins, according to definitions in each class

        for (int i = 0; i < term + setlmntYr; i++) {
            if (isStopped)
                break;
            previewModel = new PreviewModel();
            if (linkedMap.get(fpYear + i) != null) {
                previewModel = linkedMap.get(fpYear + i);
                //setting data into the objects
                //logic for riskCoverIndexed, calls getter
                riskCoverNormal = getRiskCoverNormal(i+1, plan);

                int premium = getPremium(fpYear + i,i+1);                                          //gets premium
                int normalAnnualPremium = getNormalAnnualPremium(i+1);
                //sets RCA i.e. = RCN + DAB
                previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + getRiskCoverAccidential(riskCoverNormal,i+1));//Risk Cover Accidental
                // For a shared row, the accidental cover field sums all plans, while this second
                // field holds this plan's figure alone. This variant leaves the row's normal risk
                // cover unchanged.
                previewModel.setRiskCoverAccidential2(getRiskCoverAccidential(riskCoverNormal, i+1));
                previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium() + normalAnnualPremium);
                previewModel.setPremium(previewModel.getPremium() + premium);
                previewModel.setLoanValue(previewModel.getLoanValue() + getLoanValue(i));
                previewModel.setSurrenderValue((int) CustomMath.round(previewModel.getSurrenderValue() + surrenderValue, 0));
                //checking for maturity amount
                if (i == term) {
                    mat_amnt =  + getAmountRecieved(i);
                }
                if (setlmntYr > 1) {
                    // need to calculate amount for settlement year in this year
                    // once done, reduce that amount from mat_amnt if further mat_amnt remains then add to RC

                    setlmnt_amnt = ((getAmountRecieved(term) * getSetlmentFactor()) / 1000);
                    if (i >= term) {
                        // need to calculate amount for settlement year in this year
                        // once done, reduce that amount from mat_amnt if further mat_amnt remains then add to RC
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

            } else {
                previewModel = new PreviewModel();
                previewModel.setAge(age + i);
                previewModel.setYear(fpYear + i);
                linkedMap.put(fpYear + i, previewModel);
                //setting data into the objects
                //logic for riskCoverIndexed, calls getter
                riskCoverNormal = getRiskCoverNormal(i+1, plan);
                int premium = getPremium(fpYear + i,i+1);
                int normalAnnualPremium = getNormalAnnualPremium(i+1);
                //sets Risk Cover Normal
                previewModel.setRiskCoverNormal(riskCoverNormal);
                //sets RCA i.e. = RCN + DAB
                previewModel.setRiskCoverAccidential(getRiskCoverAccidential(previewModel.getRiskCoverNormal(),i+1));//Risk Cover Accidental
                previewModel.setNormalAnnualPremium(normalAnnualPremium);
                previewModel.setPremium(premium);
                previewModel.setLoanValue(getLoanValue(i));
                previewModel.setSurrenderValue((int) CustomMath.round(surrenderValue, 0));
                //checking for maturity amount
                if (i == term) {
                    mat_amnt =  + getAmountRecieved(i);
                }
                if (setlmntYr > 1) {
                    // need to calculate amount for settlement year in this year
                    // once done, reduce that amount from mat_amnt if further mat_amnt remains then add to RC

                    setlmnt_amnt = ((getAmountRecieved(term) * getSetlmentFactor()) / 1000);
                    if (i >= term) {
                        // need to calculate amount for settlement year in this year
                        // once done, reduce that amount from mat_amnt if further mat_amnt remains then add to RC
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
            }
            progress = incrementTerm * Math.min(i + 1, term) + 10;
            final double termProgress = progress;
            mainProgress = BlissPlan.progressStatusPlan + ((IdeaMixCalculator.incrementPlan * progress) / 100);
            final double planProgress = mainProgress;
            BlissPlan.progressBarHandler.post(new Runnable() {
                public void run() {
                    BlissPlan.progressBarTerm.setProgress((int) termProgress);
                    BlissPlan.progressBarPlan.setProgress((int) planProgress);
                }
            });
            BlissPlan.setTermText(String.valueOf(plan), String.valueOf((int) progress), Math.min(i + 1, term) + "/" + term);
            BlissPlan.setPlanText(String.valueOf((int) mainProgress), IdeaMixCalculator.calculatedPlans + "/" + BIMData.getTotalPlans());
        }
        //calculation ends here
    }

    /**
     * Same year loop as calculatePlan, with progress shown through BlissPlan's views.
     */
    @Override
    public void calculateBlissPlan() {
        //initialize all required fields here.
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
        BlissPlan.setTermText(String.valueOf(plan), "0", 1 + "/" + term);
        fab = bimData.getFab();
        sumAssured = bimData.getSumAssured();
        FABColumn = getFABCount();
        BlissPlan.setTermText(String.valueOf(plan), String.valueOf(10), 1 + "/" + term);
        incrementTerm = 90 / (double) term;
        progress = 0.00;
        //initialization ends

        //calculation of internal data begins, according to definitions in each class

        for (int i = 0; i < term + setlmntYr; i++) {
            if (isStopped)
                break;
            previewModel = new PreviewModel();
            if (linkedMap.get(fpYear + i) != null) {
                previewModel = linkedMap.get(fpYear + i);
                //setting data into the objects
                //logic for riskCoverIndexed, calls getter
                riskCoverNormal = getRiskCoverNormal(i+1, plan);

                int premium = getPremium(fpYear + i,i+1);                                          //gets premium
                int normalAnnualPremium = getNormalAnnualPremium(i+1);
                //sets Risk Cover Normal
                previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal()+riskCoverNormal);
                //sets RCA i.e. = RCN + DAB
                previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + getRiskCoverAccidential(riskCoverNormal,i+1));//Risk Cover Accidental
                previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium() + normalAnnualPremium);
                previewModel.setPremium(previewModel.getPremium() + premium);
                previewModel.setLoanValue(previewModel.getLoanValue() + getLoanValue(i));
                previewModel.setSurrenderValue((int) CustomMath.round(previewModel.getSurrenderValue() + surrenderValue, 0));
                //checking for maturity amount
                if (i == term) {
                    mat_amnt =  + getAmountRecieved(i);
                }
                if (setlmntYr > 1) {
                    // need to calculate amount for settlement year in this year
                    // once done, reduce that amount from mat_amnt if further mat_amnt remains then add to RC

                    setlmnt_amnt = ((getAmountRecieved(term) * getSetlmentFactor()) / 1000);
                    if (i >= term) {
                        // need to calculate amount for settlement year in this year
                        // once done, reduce that amount from mat_amnt if further mat_amnt remains then add to RC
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

            } else {
                previewModel = new PreviewModel();
                previewModel.setAge(age + i);
                previewModel.setYear(fpYear + i);
                linkedMap.put(fpYear + i, previewModel);
                //setting data into the objects
                //logic for riskCoverIndexed, calls getter
                riskCoverNormal = getRiskCoverNormal(i+1, plan);
                int premium = getPremium(fpYear + i,i+1);
                int normalAnnualPremium = getNormalAnnualPremium(i+1);
                //sets Risk Cover Normal
                previewModel.setRiskCoverNormal(riskCoverNormal);
                //sets RCA i.e. = RCN + DAB
                previewModel.setRiskCoverAccidential(getRiskCoverAccidential(previewModel.getRiskCoverNormal(),i+1));//Risk Cover Accidental
                previewModel.setNormalAnnualPremium(normalAnnualPremium);
                previewModel.setPremium(premium);
                previewModel.setLoanValue(getLoanValue(i));
                previewModel.setSurrenderValue((int) CustomMath.round(surrenderValue, 0));
                //checking for maturity amount
                if (i == term) {
                    mat_amnt =  + getAmountRecieved(i);
                }
                if (setlmntYr > 1) {
                    // need to calculate amount for settlement year in this year
                    // once done, reduce that amount from mat_amnt if further mat_amnt remains then add to RC

                    setlmnt_amnt = ((getAmountRecieved(term) * getSetlmentFactor()) / 1000);
                    if (i >= term) {
                        // need to calculate amount for settlement year in this year
                        // once done, reduce that amount from mat_amnt if further mat_amnt remains then add to RC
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
            }
            progress = incrementTerm * Math.min(i + 1, term) + 10;
            final double termProgress = progress;
            mainProgress = BlissPlan.progressStatusPlan + ((IdeaMixCalculator.incrementPlan * progress) / 100);
            final double planProgress = mainProgress;
            BlissPlan.progressBarHandler.post(new Runnable() {
                public void run() {
                    BlissPlan.progressBarTerm.setProgress((int) termProgress);
                    BlissPlan.progressBarPlan.setProgress((int) planProgress);
                }
            });
            BlissPlan.setTermText(String.valueOf(plan), String.valueOf((int) progress), Math.min(i + 1, term) + "/" + term);
            BlissPlan.setPlanText(String.valueOf((int) mainProgress), IdeaMixCalculator.calculatedPlans + "/" + BIMData.getTotalPlans());
        }
        //calculation ends here
    }

    /**
     * Returns a factor per 1000 of the maturity amount. It is looked up by the number of
     * settlement years, for the yearly mode.
     */
    private double getSetlmentFactor() {
        adapter = DBAdapter.getAdapter(context, dbPath);
        return adapter.getSettlementFactor(String.valueOf(bimData.getStlmntYr()), "Yearly");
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

    /**
     * The bands cover every int value, so a column is always chosen. Example: 50000 maps to FAB2
     * and 200000 to FAB4.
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
     * Returns 0 for any year past the term. Otherwise cover is the sum assured, plus sum assured ×
     * bonus / 1000 for each year, plus the FAB part, plus the sum TR. Example: sum assured 100000,
     * bonus 40, year 10, no FAB part: 100000 + 4000 × 10 = 140000, plus the sum TR.
     */
    private int getRiskCoverNormal(int year, int plan) {
        double basPremium = bimData.getBasicPremium();
        // Example: a basic premium of 10309 gives 10000 here.
        double basPremExPolFee = basPremium / 1.0309;
        double riskCoverIndexed = 0;
        double fabCover = 0;
        if (year >= term + 1) {
            return 0;
        }

        // Age 7 returns the premium only in year 1; younger ages return it in years 1 and 2. The
        // cast applies before the doubling, so 10000.6 gives 20000.
        if (age < 8) {
            // early years of a child policy cover only the premiums paid so far
            if (year == 1 && age == 7)
                return (int) basPremExPolFee;
            else if (year == 2 && age != 7)
                return (int) basPremExPolFee * 2;
            else if (year == 1 && age != 7)
                return (int) basPremExPolFee;
            else {
                // The FAB part uses the fab value at the term year and is zero before year 15.
                // Between those it comes from the table column chosen by sum assured.
                if (year == term) {
                    fabCover = sumAssured / 1000.0 * fab;
                } else if (year < 15) {
                    fabCover = 0;
                } else {
                    adapter = DBAdapter.getAdapter(context, dbPath);
                    int benefit = adapter.getFABValue(String.valueOf(bimData.getPlan()), String.valueOf(year), FABColumn);
                    fabCover = sumAssured / 1000.0 * benefit;
                }
            }
        } else {
            if (year == term) {
                fabCover = sumAssured / 1000.0 * fab;
            } else if (year < 15) {
                fabCover = 0;
            } else {
                adapter = DBAdapter.getAdapter(context, dbPath);
                int benefit = adapter.getFABValue(String.valueOf(bimData.getPlan()), String.valueOf(year), FABColumn);
                fabCover = sumAssured / 1000.0 * benefit;
            }
        }
        // Dividing by 1000.0 keeps the bonus part in double. The total is rounded to a whole
        // number on return.
        riskCoverIndexed = sumAssured + ((double) sumAssured * bonus) / 1000.0 * year + fabCover + bimData.getSumTR();

        return (int) CustomMath.round(riskCoverIndexed, 0);
    }

    /**
     * The DAB sum is added only up to the term. When a maximum DAB age is set, it is added only
     * while age plus year stays within that age.
     */
    private int getRiskCoverAccidential(int currRiskCoverNormal,int year) {
        int riskCoverAccidential = currRiskCoverNormal;
        if (bimData.getDabAgeMax() > 0 ? age+year  <= bimData.getDabAgeMax() && year <= term : year  <= term) {
            riskCoverAccidential = riskCoverAccidential + bimData.getSumDAB();
        }

        return riskCoverAccidential;
    }

    /**
     * Returns 0 after the premium paying term. For plans 821, 832, 921 and 932 the second premium
     * applies from year 2. Once age plus year passes the DAB age limit, or 70 when none is set,
     * the premium becomes the total premium less the DAB premium. The result is scaled by the mode
     * factor.
     */
    private int getNormalAnnualPremium(int year) {
        int normPrem = 0;
        if (year <= ppt) {
            normPrem = (plan == 821 && year > 1) || (plan == 832 && year > 1) || (plan == 921 && year > 1) || (plan == 932 && year > 1) ?
                    bimData.getSecondPremium() : bimData.getTotalPremium();
            if (bimData.getDabAgeMax() > 0 ? year + age > bimData.getDabAgeMax() : year + age > 70) {
                normPrem = bimData.getTotalPremium() - bimData.getDabPremium();
            }
        }
        normPrem = modeFactor * normPrem;

        return normPrem;
    }

    /**
     * Same rules as getNormalAnnualPremium, keyed on the policy year.
     */
    private int getPremium(int year,int policyYear) {
        int normPrem = 0;
            if (policyYear <= ppt) {
                normPrem = (plan == 821 && policyYear > 1) || (plan == 832 && policyYear > 1) || (plan == 921 && policyYear > 1) || (plan == 932 && policyYear > 1) ?
                        bimData.getSecondPremium() : bimData.getTotalPremium();
                if (bimData.getDabAgeMax() > 0 ? policyYear + age > bimData.getDabAgeMax() : policyYear + age > 70) {
                    normPrem = bimData.getTotalPremium() - bimData.getDabPremium();
                }
            }


            normPrem = modeFactor * normPrem;

        return normPrem;
    }

    private ArrayList<Integer> getPremiumYears(int advPreYr, int advPreCount, int ppt, int fpYear) {
        ArrayList<Integer> yearList = new ArrayList<>();
        for (int year = fpYear; year <= fpYear + ppt; year++) {
            if (year < advPreYr) {
                yearList.add(year);
            } else {
                if (year == advPreYr) {
                    yearList.add(year);
                } else {
                    year = year + advPreCount - 1;
                    yearList.add(year);
                }
            }
        }
        return yearList;
    }

    /**
     * Takes the zero-based loop index. Each call where the child's age comes to 18, 20 or 22 pays
     * 20% of the sum assured and adds it to the amountReceived total. That total only grows within
     * this object. Example: a sum assured of 100000 pays 20000 at each of those ages.
     */
    private int getAmountRecieved(int year) {
        int amountRecieved = 0;
        if (bimData.getChildAge() + year == 18 || bimData.getChildAge() + year == 20 || bimData.getChildAge() + year == 22) {
            amountRecieved = (int) (sumAssured * 0.20);
            this.amountReceived += amountRecieved;
        } else if (year == (term + 0)) {
            // At the term year the payout is the term year's normal risk cover less everything
            // already paid out. Example: 160000 less three payouts of 20000 leaves 100000.
            return getRiskCoverNormal(term, plan) - this.amountReceived;
        }
        return amountRecieved;
    }

    /**
     * Net received is the amount received less the premium, floored at 0, and any shortfall is
     * stored as premium own. Example: 20000 received against a 25000 premium gives net 0 and own
     * 5000. With nothing received, the whole premium is own.
     */
    private void getNetAmountRecieved() {
        if (previewModel.getAmountRecieved() > 0) {
            previewModel.setNetAmountRecieved(previewModel.getAmountRecieved() - previewModel.getPremium());
            if (previewModel.getNetAmountRecieved() > 0) {
                previewModel.setPremiumOwn(0);
            } else {
                previewModel.setPremiumOwn(Math.abs(previewModel.getNetAmountRecieved()));
                previewModel.setNetAmountRecieved(0);
            }
        } else {
            previewModel.setPremiumOwn(previewModel.getPremium());
            previewModel.setNetAmountRecieved(0);
        }
    }

    /**
     * Loan value is 90% of the surrender value; for example, 50000 gives 45000. This call also
     * stores the surrender value in the field for the caller to write.
     */
    private int getLoanValue(int currentYear) {
        surrenderValue = getSurrenderValue(currentYear);
        return (int) CustomMath.round((surrenderValue * 90) / 100, 0);
    }

    /**
     * Returns 0 before the encashment year, which is 2. The paid share of the sum assured grows
     * each year up to ppt. It is then reduced by a deduction that steps with year + 1.
     */
    private double getSurrenderValue(int currentYear) {
        double paidPremiums = 0;
        if (currentYear >= encashmentYear) {
            DBAdapter adapter = DBAdapter.getAdapter(context, dbPath);
            paidPremiums = ((double) sumAssured * (currentYear <= ppt ? currentYear : ppt)) / (double) ppt;
            // The deduction is 15% of the sum assured once year + 1 passes 5, then 30% past 10,
            // 45% past 15 and 60% past 20.
            if (currentYear + 1 > 20) {
                paidPremiums = paidPremiums - (sumAssured * 60) / 100;
            } else if (currentYear + 1 > 15) {
                paidPremiums = paidPremiums - (sumAssured * 45) / 100;
            } else if (currentYear + 1 > 10) {
                paidPremiums = paidPremiums - (sumAssured * 30) / 100;
            } else if (currentYear + 1 > 5) {
                paidPremiums = paidPremiums - (sumAssured * 15) / 100;
            }
            double surrenderValueFactor = adapter.getSurrenderFactor(currentYear, term, "SV");
            // Integer division truncates the bonus term. Example: sum assured 100000, ppt 20, year
            // 12 gives paid 60000 less 30000 = 30000. The bonus adds 4000 × 12 for a total of
            // 78000, which is then scaled by the table factor per 100.
            double surrenderValue = paidPremiums + ((sumAssured * bonus) / 1000) * currentYear;
            return (surrenderValue * surrenderValueFactor) / 100;
        }
        return 0.00;
    }
}
