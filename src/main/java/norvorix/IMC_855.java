/*
 * Builds a year-by-year benefit illustration for one policy from the inputs in BIMData and merges
 * it into a map keyed by calendar year that other calculators share. calculatePlan and
 * calculateSpecificPlan both copy the inputs into fields, then walk from the first premium year to
 * one year past the term, either creating a PreviewModel for that year or adding this policy's
 * figures to the one already there. Per-year figures come from private helpers that read those
 * fields. The normal risk cover helper carries its running value between calls, so years must be
 * handled in order from year one. calculatePlan also reports term and overall progress to
 * MainActivity, and a separate helper derives a surrender value from database factors or, for
 * single premium, from the basic premium.
 */
package norvorix;

import android.content.Context;

import com.velberio.bliss_norvorix.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import fenbetec.PlanModel;

import util.CustomMath;
import util.DBAdapter;

/*
 * GET ONLY CALCULATION FOR PLAN 855
 */

public class IMC_855 implements IMC {
    private Context context;      //application context
    private String dbPath;        //database path
    private BIMData bimData;      //bim data
    /**
     * Shared result map keyed by calendar year, such as fpYear + i; this class adds new years and
     * adds its amounts to years that other plans have already filled.
     */
    private Map<Integer, PreviewModel> linkedMap;
    private PreviewModel previewModel;      // data to MainActivity
    private DBAdapter adapter;              //database adapter
    private ArrayList<Integer> yearList;
    /**
     * rcaPPT is the number of policy years that get the accidental benefit; it equals ppt unless
     * plan 8 sets it to 70 - age.
     */
    private int age, bonus, ppt, rcaPPT, fab, encashmentYear;     //age, bonus, premium paying term
    private String mode, FABColumn;     //Payment mode, FAB column
    private int sumAssured, fpYear, term;   //sum assured, first premium Year, term
    private float tax;
    /**
     * Reset to 0 by getLoanValue, which runs just before each year stores it, so the stored
     * surrender value is always 0 in the year loops.
     */
    private double surrenderValue;
    /**
     * Running cover value that getRiskCoverNormal keeps between calls; the yearly 10% increases
     * build on the value left by the previous year.
     */
    private int RiskCover = 0;
    private int riskCoverNormal;
    private double incrementTerm, progress, mainProgress;
    /**
     * Checked before every loop pass; when set, the loops end early and the year at fpYear + term
     * gets the amount-received step.
     */
    private boolean isStopped;

    /**
     * Multiplier applied to every premium figure, read from the input on each calculation.
     */
    private int modeFactor = 1;

    private List<String> columnNames;

    /*
     * constructor to get context and database path
     * parameter : context, dbPath, bimData, linkedMap
     */
    public IMC_855(Context context, String dbPath, BIMData bimData, Map<Integer, PreviewModel> linkedMap) {
        this.context = context;
        this.dbPath = dbPath;
        this.bimData = bimData;
        this.linkedMap = linkedMap;

        //get instance of database
        adapter = DBAdapter.getAdapter(context, dbPath);
    }



    /**
     * Full calculation with progress reporting: reads the inputs, fills one map entry per year
     * from fpYear to fpYear + term, and posts both progress bars after each year.
     */
    @Override
    public void calculatePlan() {
        this.age = bimData.getAge();
        int plan = bimData.getPlan();
        bonus = bimData.getBonus();

        //calculate for plan - 855
        this.rcaPPT = this.ppt = bimData.getPpt();      //as [rcaPPT = ppt]
        this.encashmentYear = 1;

        // For plan 8 the accidental benefit lasts until age 70, so at age 35 rcaPPT becomes 35
        // policy years.
        if (plan == 8) {
            this.rcaPPT = 70 - age;     //as [70 - age]
        }

        this.modeFactor = bimData.getModeFactor();   //get modefactor to from input

        this.fpYear = bimData.getYear(bimData.getDate());     //fp Year from start date
        this.term = bimData.getTerm();      //term

        MainActivity.setTermText(String.valueOf(plan), "0", "1/" + term);


        this.mode = bimData.getMode();      //get the mode from input
        this.fab = bimData.getFab();        //fab

        this.sumAssured = bimData.getSumAssured();      //sum assured

        // The tax input is divided by 100 as a float, so 18 becomes 0.18.
        this.tax = (float) BIMData.getTax() / 100;           //service tax

        // Must run after sumAssured is set, because the FAB tier is chosen from it.
        this.FABColumn = getFABCount();         //get the count FAB from input


        MainActivity.setTermText(String.valueOf(plan), "10", "1/" + term);
        // The term's progress runs from 10 to 100. For term 20 each year adds 4.5, and after pass
        // i + 1 the value is 10 + 4.5 * min(i + 1, term), so the extra pass stays at 100. Term 0
        // gives an infinite step, because this is floating-point division.
        this.incrementTerm = (double) 90 / term;
        progress = 0;

        // The loop runs term + 1 times; the last pass is policy year term + 1, where risk cover
        // and premiums fall to 0 unless ppt is larger than term.
        for (int i = 0; i < term + 1 && !isStopped; i++) {
            previewModel = new PreviewModel();
            // An existing entry keeps its age and year, and this policy's cover, premiums, loan
            // and surrender values are added to its totals; a new entry is stamped with age + i
            // and the year first.
            if (linkedMap.get(fpYear + i) != null) {
                previewModel = linkedMap.get(fpYear + i);

                // Risk cover must be computed before the accidental cover, which is built on it,
                // and before getLoanValue runs later in the same pass.
                riskCoverNormal = getRiskCoverNormal(i + 1, plan);
                int prem = getPremium(fpYear + i, i + 1);
                int annuPremium = getNormalAnnualPremium(i + 1);

                previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + riskCoverNormal);
                previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + getRiskCoverAccidential(riskCoverNormal, i + 1));
                previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium() + annuPremium);
                previewModel.setPremium(previewModel.getPremium() + prem);
                // getLoanValue also zeroes surrenderValue, so the surrender value stored on the
                // next line uses that zero.
                previewModel.setLoanValue(previewModel.getLoanValue() + getLoanValue(i));
                previewModel.setSurrenderValue((int) CustomMath.round(previewModel.getSurrenderValue() + surrenderValue, 0));
                // Runs after the premium is set, because it splits the stored premium against the
                // amount received in the same entry.
                getNetAmountRecieved();
            } else {
                previewModel = new PreviewModel();
                previewModel.setAge(age + i);
                previewModel.setYear(fpYear + i);
                linkedMap.put(fpYear + i, previewModel);

                riskCoverNormal = getRiskCoverNormal(i + 1, plan);
                int prem = getPremium(fpYear + i, i + 1);
                int annuPremium = getNormalAnnualPremium(i + 1);

                previewModel.setRiskCoverNormal(riskCoverNormal);
                // Reads the risk cover just stored on the new entry, which equals riskCoverNormal
                // because nothing was there before.
                previewModel.setRiskCoverAccidential(getRiskCoverAccidential(previewModel.getRiskCoverNormal(), i + 1));
                previewModel.setNormalAnnualPremium(annuPremium);
                previewModel.setPremium(prem);
                previewModel.setLoanValue(getLoanValue(i));
                previewModel.setSurrenderValue((int) CustomMath.round(surrenderValue, 0));
                getNetAmountRecieved();
            }

            progress = (incrementTerm * Math.min(i + 1, term)) + 10;
            // Maps this term's 10 to 100 progress onto the plan's share of the overall bar; with
            // progressStatusPlan 20, incrementPlan 25 and progress 55 it gives 20 + 13.75 = 33.75.
            mainProgress = MainActivity.progressStatusPlan + ((IdeaMixCalculator.incrementPlan * progress) / 100);
            // Copied into final locals so the Runnable can capture them; the Runnable applies them
            // later on the handler's thread.
            final double termProgress = progress;
            final double planProgress = mainProgress;
            MainActivity.progressBarHandler.post(new Runnable() {
                @Override
                public void run() {
                    MainActivity.progressBarTerm.setProgress((int) termProgress);
                    MainActivity.progressBarPlan.setProgress((int) planProgress);
                }
            });

            // Capping the year count at term makes the extra pass show term/term rather than term
            // + 1.
            MainActivity.setTermText(String.valueOf(plan), String.valueOf((int) progress), Math.min(i + 1, term) + "/" + term);
            MainActivity.setPlanText(String.valueOf((int) mainProgress), IdeaMixCalculator.calculatedPlans + "/" + BIMData.getTotalPlans());
        }



        // After an early stop, the amount received is added to the entry at fpYear + term, and
        // that entry is created if it is missing.
        if(isStopped){
            if (linkedMap.get(fpYear + term) == null) {
                previewModel = new PreviewModel();
                linkedMap.put(fpYear + term, previewModel);
                previewModel.setAmountRecieved(getAmountRecieved(term));
            } else {
                previewModel = linkedMap.get(fpYear + term);
                previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved(term));
            }
        }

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


    /*
     * 855
     * calculate the plan for specific ppt and term
     */
    @Override
    public void calculateSpecificPlan() {
        // Same year loop as calculatePlan, but without the plan 8 limit on rcaPPT and without any
        // progress updates.
        this.age = bimData.getAge();
        int plan = bimData.getPlan();
        bonus = bimData.getBonus();

        //calculate for plan - 855
        this.rcaPPT = this.ppt = bimData.getPpt();      //as [rcaPPT = ppt]
        this.encashmentYear = 1;

        this.modeFactor = bimData.getModeFactor();   //get modefactor to from input

        this.fpYear = bimData.getYear(bimData.getDate());     //fp Year from start date
        this.term = bimData.getTerm();      //term


        this.mode = bimData.getMode();      //get the mode from input
        this.fab = bimData.getFab();        //fab

        this.sumAssured = bimData.getSumAssured();      //sum assured

        this.tax = (float) BIMData.getTax() / 100;           //service tax

        this.FABColumn = getFABCount();         //get the count FAB from input


        for (int i = 0; i < term + 1 && !isStopped; i++) {
            previewModel = new PreviewModel();
            if (linkedMap.get(fpYear + i) != null) {
                previewModel = linkedMap.get(fpYear + i);

                riskCoverNormal = getRiskCoverNormal(i + 1, plan);
                int prem = getPremium(fpYear + i, i + 1);
                int annuPremium = getNormalAnnualPremium(i + 1);

                previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + riskCoverNormal);
                previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + getRiskCoverAccidential(riskCoverNormal, i + 1));
                previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium() + annuPremium);
                previewModel.setPremium(previewModel.getPremium() + prem);
                previewModel.setLoanValue(previewModel.getLoanValue() + getLoanValue(i));
                previewModel.setSurrenderValue((int) CustomMath.round(previewModel.getSurrenderValue() + surrenderValue, 0));
                getNetAmountRecieved();
            } else {
                previewModel = new PreviewModel();
                previewModel.setAge(age + i);
                previewModel.setYear(fpYear + i);
                linkedMap.put(fpYear + i, previewModel);

                riskCoverNormal = getRiskCoverNormal(i + 1, plan);
                int prem = getPremium(fpYear + i, i + 1);
                int annuPremium = getNormalAnnualPremium(i + 1);

                previewModel.setRiskCoverNormal(riskCoverNormal);
                previewModel.setRiskCoverAccidential(getRiskCoverAccidential(previewModel.getRiskCoverNormal(), i + 1));
                previewModel.setNormalAnnualPremium(annuPremium);
                previewModel.setPremium(prem);
                previewModel.setLoanValue(getLoanValue(i));
                previewModel.setSurrenderValue((int) CustomMath.round(surrenderValue, 0));
                getNetAmountRecieved();
            }
        }



        if(isStopped){
            if (linkedMap.get(fpYear + term) == null) {
                previewModel = new PreviewModel();
                linkedMap.put(fpYear + term, previewModel);
                previewModel.setAmountRecieved(getAmountRecieved(term));
            } else {
                previewModel = linkedMap.get(fpYear + term);
                previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved(term));
            }
        }
    }


    @Override
    public void stopCalculating() {

    }

    /**
     * Returns null, so callers get no column list from this class.
     */
    @Override
    public List<String> getColumnNames() {
        return null;
    }


	/*
	 * get the FAB column for the sum assured
	 */

    private String getFABCount() {
        // Covers every int: up to 25000 is FAB1, 25001 to 50000 FAB2, 50001 to 199999 FAB3 and
        // 200000 or more FAB4; the tier is also written to FABColumn.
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

    /*
     * get risk cover
     */
    private int getRiskCoverNormal(int i, int plan) {
        // Policy years past the term get 0, and this also resets the running RiskCover.
        if (i <= term) {
            // Benefit option L keeps the cover flat at the sum assured for every policy year
            // within the term.
            if(bimData.getBenefitOption().equalsIgnoreCase("L")) {
                RiskCover = sumAssured;

            } else {
                if (i <= 5) {
                    RiskCover = sumAssured;
                } else if (i <= 15) {
                    // Adds 10% of the sum assured per year from year 6, capped at double. For
                    // 100000, year 6 gives 110000 and year 15 reaches 200000. The 10% uses integer
                    // division, so 25005 adds 2500.
                    RiskCover = RiskCover + ((sumAssured * 10) / 100);
                    if (RiskCover >= (2 * sumAssured)) {
                        RiskCover = (2 * sumAssured);
                    }
                } else {
                    // After year 15 the cover stays at the value reached in year 15.
                    RiskCover = RiskCover;
                }
            }
        } else {
            RiskCover = 0;
        }
        return RiskCover;
    }

    /*
     * get accidental risk cover
     */
    private int getRiskCoverAccidential(int riskCoverNormal2, int i) {
        int riskCoverAccidential;
        // A positive DAB age limit also stops the extra cover once age + i passes it; otherwise
        // only the rcaPPT year limit applies. At age 30 with a limit of 60 and rcaPPT 40, year 31
        // gets no sumDAB.
        if (bimData.getDabAgeMax() > 0) {
            if (age + i <= bimData.getDabAgeMax() && i <= rcaPPT) {
                riskCoverAccidential = riskCoverNormal2 + bimData.getSumDAB();
            } else {
                riskCoverAccidential = riskCoverNormal2;
            }
        } else {
            if (i <= rcaPPT) {
                riskCoverAccidential = riskCoverNormal2 + bimData.getSumDAB();
            } else {
                riskCoverAccidential = riskCoverNormal2;
            }
        }
        return riskCoverAccidential;
    }

    /*
     * get the annual premium
     */
    private int getNormalAnnualPremium(int i) {
        int annualPremium;
        // Year 1 uses the total premium and later years the sub-year premium; past ppt the premium
        // is 0, and the result is scaled by modeFactor.
        if (i > 1) {
            annualPremium = bimData.getSubYearPremium();
        } else {
            annualPremium = bimData.getTotalPremium();
        }

        if (i > ppt) {
            annualPremium = 0;
        }
        annualPremium = annualPremium * modeFactor;
        return annualPremium;

    }

    private int getPremium(int year, int i) {
        int premium;

        // Same rule as getNormalAnnualPremium: the total premium in year 1, the sub-year premium
        // up to ppt, 0 after that, then multiplied by modeFactor.
        if (i <= ppt) {
            if (i > 1) {
                premium = bimData.getSubYearPremium();
            } else {
                premium = bimData.getTotalPremium();
            }
        } else {
            premium = 0;
        }
        premium = premium * modeFactor;
        return premium;

    }

    /*
     * get the net amount of premium
     */
    private void getNetAmountRecieved() {
        // A positive amount received is set against the premium. Receiving 5000 against a premium
        // of 3000 gives a net amount of 2000 and nothing paid from own funds, while receiving 2000
        // gives 1000 paid from own funds.
        if (previewModel.getAmountRecieved() > 0) {
            int difference = previewModel.getAmountRecieved() - previewModel.getPremium();
            if (difference > 0) {
                previewModel.setPremiumOwn(0);
                previewModel.setNetAmountRecieved(difference);
            } else {
                previewModel.setPremiumOwn(Math.abs(difference));
                previewModel.setNetAmountRecieved(0);
            }
        } else {
            // With nothing received, the whole premium is paid from own funds.
            previewModel.setPremiumOwn(previewModel.getPremium());
            previewModel.setNetAmountRecieved(0);
        }
    }

    /*
     * no loan value for this plan; also resets the surrender value
     */
    private int getLoanValue(int i) {
        surrenderValue = 0;
        return 0;
    }

    /*
     * get the amount of received
     */
    private int getAmountRecieved(int i) {
        return 0;
    }

    /*
     * calculate surrender value every year
     */
    private double getSurrenderValue(int x) {

        double sumRebate;
        double basicPremiumYearly;
        int term = this.term;


        // Any mode other than Single uses database coefficients, and a term equal to ppt gives 0
        // for every year.
        if (!bimData.getMode().equalsIgnoreCase("Single")) {
            if (term == ppt) {
                return 0;
            }
            sumRebate = bimData.getSumRebate();
            double dibfactor;

            // The factor is 0 in year 1 when ppt is under 10, and in years 1 and 2 otherwise. It
            // rises to 0.65 by year 9, 0.7 by year 14 and 0.75 after that.
            if (ppt < 10 ? x <= 1 : x <= 2) {
                dibfactor = 0;
            } else if (x <= 9) {
                dibfactor = 0.65;
            } else if (x <= 14) {
                dibfactor = 0.7;
            } else {
                dibfactor = 0.75;
            }
            PlanModel planModel = bimData.getPlanModel();

            double mainCoeff = adapter.read855FactorFromDB(planModel);
            double sameTermCoeff = adapter.read855FactorFromDBSameTerm(planModel);

            double powPremium, powanyOtherYear;
            // Within ppt the value grows with the year: the coefficient difference times x. Past
            // the term it is 0.
            if(x <= ppt) {
                powPremium = (mainCoeff - sameTermCoeff);
                powPremium *= (x);

                powanyOtherYear = 0;
            } else if (x > term) {
                return 0;

            } else {
                powPremium = 0;
                powanyOtherYear = (mainCoeff - sameTermCoeff);
                powanyOtherYear *=(ppt);
                // After ppt the value shrinks in a straight line to the term. With ppt 10, term 20
                // and x 15 it is the difference times 10 times 5/10.
                powanyOtherYear *=((float)(term - x) / (term - ppt));
            }
            // sumAssured / 1000 is integer division before the float cast, so 2500 counts as 2;
            // the rebate is a percentage taken off the result.
            return Math.round(((100 - sumRebate) / (double) 100) * dibfactor * (powPremium + powanyOtherYear) * (float)(sumAssured / 1000));
        } else {
            basicPremiumYearly = bimData.getBasicPremium();
            // For Single mode the basic premium is divided by 1.18 before the year factors are
            // applied.
            basicPremiumYearly = basicPremiumYearly / 1.18;
            if (x == 0) {
                return 0;
            } else if (x == 1) {
                // Years 1 to 3 use 0.75, 0.8 and 0.85, and later years 0.9, each times (term - x)
                // / term. With term 10, x 2 and a basic premium of 11800 this gives 0.8 × 0.8 ×
                // 10000 = 6400.
                return Math.round((((float) (term - x) / term) * (0.75f)) * basicPremiumYearly);
            } else if (x == 2) {
                return Math.round((((float) (term - x) / term) * (0.8f)) * basicPremiumYearly);
            } else if (x == 3) {
                return Math.round((((float) (term - x) / term) * (0.85f)) * basicPremiumYearly);
            } else if (x >= term) {
                return 0;
            } else {
                return Math.round((((float) (term - x) / term) * (0.9f)) * basicPremiumYearly);
            }
        }
    }
}
