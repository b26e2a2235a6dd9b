/*
 * Projects one policy's figures for each calendar year, starting at the start year and running for
 * term + 1 years, and adds them into the shared linkedMap, which is keyed by calendar year, so
 * several plans' figures for the same year are summed in one PreviewModel. calculatePlan and
 * calculateSpecificPlan read all inputs from BIMData. For each year they then ask the private
 * helpers for cover, premium, loan, surrender and received amounts, and finish with
 * getNetAmountRecieved, which reads the shared previewModel field. Pension is carried from one
 * year to the next, so years must be processed in order. calculatePlan also reports progress to
 * MainActivity, and stopCalculating ends either loop before its next year.
 */
package norvorix;

import android.content.Context;

import com.velberio.bliss_norvorix.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import util.CustomMath;
import util.DBAdapter;

public class IMC_856 implements IMC {

    double purchasePrice = 0;
    double PensionRate = 0.00d;
    /**
     * Yearly pension, set by getAmountRecieved from year 2 on and kept between calls. Year 1
     * reports whatever it already held (0 on a new instance), and the final year adds the last
     * computed value to the sum assured.
     */
    double Pension = 0.00d;

    double commutationAmmount = 0.00d;
    double commutationRate = 0.00d;

    private BIMData bimData;
    private Context context;
    private List<String> columnNames;
    private ArrayList<Integer> yearList;
    private int plan = 0, age, bonus, ppt, rcaPPT, term, fab, sumAssured, fpYear;
    private int encashmentYear;
    private float tax;
    private int modeFactor = 1;
    private boolean isStopped;
    private String annuityMode;

    /**
     * The caller's map, filled here with one PreviewModel per calendar year, either by creating
     * the model or by adding to one already there.
     */
    private Map<Integer, PreviewModel> linkedMap;
    /**
     * The model for the year being filled. getNetAmountRecieved works on this field, so it must be
     * set before that call.
     */
    private PreviewModel previewModel;

    private double progress;
    private double mainProgress;
    /**
     * Progress points per year: 10 points are set before the loop and the other 90 are spread over
     * term years.
     */
    private double incrementTerm;

    private DBAdapter adapter;
    private String dbPath;
    private int riskCoverNormal;

    /**
     * Stores the caller's map reference, so every year written here is visible to the caller.
     */
    public IMC_856(Context context, String dbPath, BIMData bimData, Map<Integer, PreviewModel> linkedMap) {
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
        commutationRate = bimData.getCommutation_amnt();
        ppt = bimData.getPpt();
        rcaPPT = ppt;
        encashmentYear = 2;
        annuityMode = bimData.getAnnuity_mode();
        modeFactor = bimData.getModeFactor();
        fpYear = bimData.getYear(bimData.getDate());
        term = bimData.getTerm();
        MainActivity.setTermText(String.valueOf(plan), "0", "1/" + term);

        fab = bimData.getFab();
        sumAssured = bimData.getSumAssured();

        // The term text moves from 0 to 10 percent while inputs are read, and loop progress starts
        // from that 10.
        MainActivity.setTermText(String.valueOf(plan), "10", "1/" + term);

        incrementTerm = (90.00 / (double) (term));
        progress = 0.00;

        // Runs term + 1 times, so the helpers see year numbers 1 to term + 1. The last one is the
        // maturity year handled in getAmountRecieved.
        for (int iterator = 0; iterator <= term; iterator++) {
            // Checked once per year. After stopCalculating the method returns, and the years
            // already written stay in linkedMap.
            if (!isStopped) {
                previewModel = new PreviewModel();

                // A model already exists for this calendar year, so each figure is added to it
                // rather than replacing it. Age and year keep the values set when the model was
                // created.
                if (linkedMap.get(fpYear + iterator) != null) {

                    previewModel = linkedMap.get(fpYear + iterator);

                    riskCoverNormal = getRiskCoverNormal((iterator + 1), plan);
                    int premium = getPremium((fpYear + iterator), (iterator + 1));
                    int normalAnnualPremium = getNormalAnnualPremium(iterator + 1);

                    previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal()
                            + (riskCoverNormal));

                    previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential()
                            + getRiskCoverAccidential(riskCoverNormal, (iterator + 1)));

                    previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium()
                            + (normalAnnualPremium));

                    previewModel.setPremium(previewModel.getPremium()
                            + (premium));

                    previewModel.setLoanValue(previewModel.getLoanValue()
                            + getLoanValue(iterator + 1));

                    previewModel.setAmountRecieved(previewModel.getAmountRecieved()
                            + getAmountRecieved(iterator + 1));

                    // Both parts are ints, so the rounding to 0 places only matters for the double
                    // returned by CustomMath.round.
                    previewModel.setSurrenderValue((int) CustomMath.round((previewModel.getSurrenderValue()
                            + getSurrenderValue(iterator + 1)), 0));

                    // Called after the sums are updated, so the net amount and own premium come
                    // from the year's combined totals.
                    getNetAmountRecieved();

                } else {
                    // First entry for this year: the model goes into the map before it is filled.
                    previewModel = new PreviewModel();
                    previewModel.setAge(age + iterator);
                    previewModel.setYear(fpYear + iterator);
                    linkedMap.put(fpYear + iterator, previewModel);

                    riskCoverNormal = getRiskCoverNormal((iterator + 1), plan);
                    int premium = getPremium((fpYear + iterator), (iterator + 1));
                    int normalAnnualPremium = getNormalAnnualPremium(iterator + 1);

                    previewModel.setRiskCoverNormal(riskCoverNormal);
                    previewModel.setRiskCoverAccidential(getRiskCoverAccidential(previewModel.getRiskCoverNormal(), (iterator + 1)));

                    previewModel.setNormalAnnualPremium(normalAnnualPremium);

                    previewModel.setPremium(premium);

                    previewModel.setLoanValue(getLoanValue(iterator + 1));

                    previewModel.setSurrenderValue(getSurrenderValue(iterator + 1));

                    previewModel.setAmountRecieved(getAmountRecieved(iterator + 1));

                    getNetAmountRecieved();
                }

                // With term 10 the increment is 9, so years 1 to 10 show 19 to 100, and the extra
                // year gives 109, which is capped at 100. A term of 0 makes the increment
                // infinite, and the cap turns that into 100 as well.
                progress = Math.min(((incrementTerm * (double) (iterator + 1)) + 10), 100.00);

                MainActivity.progressBarHandler
                        .post(new Runnable() {
                            @Override
                            public void run() {
                                MainActivity.progressBarTerm.setProgress((int) progress);
                                // The plan bar adds this plan's share, incrementPlan, scaled by
                                // the term percentage, on top of progressStatusPlan.
                                mainProgress = (MainActivity.progressStatusPlan + (IdeaMixCalculator.incrementPlan
                                        * progress) / 100);
                                MainActivity.progressBarPlan.setProgress((int) mainProgress);
                            }
                        });

                // Math.min keeps the counter at term/term during the extra final year.
                MainActivity.setTermText(
                        String.valueOf(plan),
                        String.valueOf((int) progress),
                        Math.min(iterator + 1, term) + "/" + term);

                // mainProgress is assigned inside the posted Runnable, so this call may still read
                // the value from an earlier post.
                MainActivity.setPlanText(String.valueOf((int) mainProgress),
                        IdeaMixCalculator.calculatedPlans + "/"
                                + BIMData.getTotalPlans());
            } else
                return;
        }
    }

    /**
     * Same inputs, year loop and merge into linkedMap as calculatePlan, but with no progress bar
     * or text updates.
     */
    @Override
    public void calculateSpecificPlan() {
        age = bimData.getAge();
        plan = bimData.getPlan();
        bonus = bimData.getBonus();

        commutationRate = bimData.getCommutation_amnt();
        ppt = bimData.getPpt();
        rcaPPT = ppt;
        encashmentYear = 2;
        annuityMode = bimData.getAnnuity_mode();
        modeFactor = bimData.getModeFactor();
        fpYear = bimData.getYear(bimData.getDate());
        term = bimData.getTerm();

        fab = bimData.getFab();
        sumAssured = bimData.getSumAssured();

        for (int iterator = 0; iterator <= term; iterator++) {
            if (!isStopped) {
                previewModel = new PreviewModel();

                if (linkedMap.get(fpYear + iterator) != null) {
                    previewModel = linkedMap.get(fpYear + iterator);

                    riskCoverNormal = getRiskCoverNormal((iterator + 1), plan);
                    int premium = getPremium((fpYear + iterator), (iterator + 1));
                    int normalAnnualPremium = getNormalAnnualPremium(iterator + 1);

                    previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal()
                            + (riskCoverNormal));

                    previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential()
                            + getRiskCoverAccidential(riskCoverNormal, (iterator + 1)));

                    previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium()
                            + (normalAnnualPremium));

                    previewModel.setPremium(previewModel.getPremium()
                            + (premium));

                    previewModel.setLoanValue(previewModel.getLoanValue()
                            + getLoanValue(iterator + 1));

                    previewModel.setAmountRecieved(previewModel.getAmountRecieved()
                            + getAmountRecieved(iterator + 1));

                    previewModel.setSurrenderValue((int) CustomMath.round((previewModel.getSurrenderValue()
                            + getSurrenderValue(iterator + 1)), 0));

                    getNetAmountRecieved();

                } else {
                    previewModel = new PreviewModel();
                    previewModel.setAge(age + iterator);
                    previewModel.setYear(fpYear + iterator);
                    linkedMap.put(fpYear + iterator, previewModel);

                    riskCoverNormal = getRiskCoverNormal((iterator + 1), plan);
                    int premium = getPremium((fpYear + iterator), (iterator + 1));
                    int normalAnnualPremium = getNormalAnnualPremium(iterator + 1);

                    previewModel.setRiskCoverNormal(riskCoverNormal);
                    previewModel.setRiskCoverAccidential(getRiskCoverAccidential(previewModel.getRiskCoverNormal(), (iterator + 1)));

                    previewModel.setNormalAnnualPremium(normalAnnualPremium);

                    previewModel.setPremium(premium);

                    previewModel.setLoanValue(getLoanValue(iterator + 1));

                    previewModel.setSurrenderValue(getSurrenderValue(iterator + 1));

                    previewModel.setAmountRecieved(getAmountRecieved(iterator + 1));

                    getNetAmountRecieved();
                }
            } else
                return;
        }
    }

    @Override
    public void calculateCrorpatiPlan() {

    }

    @Override
    public void calculateBlissPlan() {

    }

    @Override
    public void calculateBlissPlan(String blissType) {

    }

    /**
     * Returns null, so callers get no column list from this calculator.
     */
    @Override
    public List<String> getColumnNames() {
        return null;
    }

    /**
     * Cover is the full sum assured every year except the year the insured reaches age 101, when
     * it is 0. For example, age 30 gives 0 at year 71.
     */
    private int getRiskCoverNormal(int iterator, int plan) {

        return (int) (((age + iterator) == 101) ? 0 : sumAssured);
    }

    /**
     * The basic premium counts only in year 1; every later year adds 0.
     */
    private int getNormalAnnualPremium(int iterator) {
        return (iterator == 1) ? bimData.getBasicPremium() : 0;
    }

    /**
     * The same single first-year premium as getNormalAnnualPremium; the year argument does not
     * change the result.
     */
    private int getPremium(int y, int iterator) {
        double premium =  (iterator == 1) ? bimData.getBasicPremium() : 0;

        return (int) premium;
    }



    private int getAmountRecieved(int iterator) {
        double amnt = 0.00;

        // The maturity year pays the sum assured plus the Pension left from the previous year. For
        // example, 1,000,000 with a yearly Pension of 76,600 gives 1,076,600.
        if (iterator == term + 1)
            amnt = ((double) sumAssured + Pension);

        else {
            purchasePrice = CustomMath.round(sumAssured, 0);

            // Year 1 computes nothing and returns the Pension already held.
            if (iterator > 1) {
                // Pension keeps the yearly amount; the limits apply to a single instalment
                if(annuityMode.equals("Yearly")){
                    // The rate is per thousand of purchase price: 1,000,000 * 76.6 / 1000 =
                    // 76,600, which lies inside 12,000 to 111,000 and is kept. "Yearly" is matched
                    // case-sensitively while the other modes ignore case, and an unmatched mode
                    // leaves Pension unchanged.
                    Pension = (int) (Math.round((purchasePrice * 76.6) / (double) 1000));
                    if (Pension < 12000 || Pension > 111000)
                        Pension = 0;
                }else if(annuityMode.equalsIgnoreCase("Half-Yearly")){

                    // 1,000,000 at 75.2 gives 75,200 a year, and the half-yearly instalment of
                    // 37,600 lies inside 6,000 to 55,500.
                    Pension = (int) (Math.round((purchasePrice * 75.2) / (double) 1000));
                    double instalment = (int) (Pension / 2);
                    if (instalment < 6000 || instalment > 55500)
                        Pension = 0;
                }else if(annuityMode.equalsIgnoreCase("Quarterly")){

                    Pension = (int) (Math.round((purchasePrice * 74.5) / (double) 1000));
                    // 1,000,000 at 74.5 gives 74,500, and the quarterly instalment of 18,625 lies
                    // inside 3,000 to 27,750.
                    double instalment = (int) (Pension / 4);
                    if (instalment < 3000 || instalment > 27750)
                        Pension = 0;
                }else if(annuityMode.equalsIgnoreCase("Monthly")){

                    Pension = (int) (Math.round((purchasePrice * 74) / (double) 1000));
                    // 74,000 / 12 truncates to 6,166, inside 1,000 to 9,250. An instalment out of
                    // range sets the whole yearly Pension to 0.
                    double instalment = (int) (Pension / 12);
                    if (instalment < 1000 || instalment > 9250)
                        Pension = 0;
                }
            }
            amnt = Pension;
        }
        return (int) amnt;
    }

    /**
     * Splits the year's combined received amount against its premium. Received 76,600 with premium
     * 0 gives a net of 76,600 and own premium 0, while received 0 with premium 500,000 gives own
     * premium 500,000. A difference of exactly 0 takes the inner else branch and stores 0 in both.
     */
    private void getNetAmountRecieved() {
        if (previewModel.getAmountRecieved() > 0) {
            int netAmnt = previewModel.getAmountRecieved()
                    - previewModel.getPremium();

            if (netAmnt > 0) {
                previewModel.setPremiumOwn(0);
                previewModel.setNetAmountRecieved(netAmnt);
            } else {
                previewModel.setPremiumOwn(Math.abs(netAmnt));
                previewModel.setNetAmountRecieved(0);
            }
        } else {
            previewModel.setPremiumOwn(previewModel.getPremium());
            previewModel.setNetAmountRecieved(0);
        }
    }

    private int getLoanValue(int iterator) {

        int loanValue = 0;
        // From year 4 the loan value is 75% of the sum assured (1,000,000 gives 750,000). It is
        // computed in int, so it is exact only while sumAssured * 75 fits in an int.
        if (iterator > 3)
            loanValue = ((sumAssured * 75) / 100);
        // Age 101 sets the loan value to 0, matching the risk cover for that year.
        if ((age + iterator) == 101)
            loanValue = 0;

        return loanValue;
    }

    private int getSurrenderValue(int iterator) {
        // 98% of the sum assured in every year, year 1 included; for example, 1,000,000 gives
        // 980,000. sumAssured * 98 must fit in an int.
        int surrenderValue = ((sumAssured * 98) / 100);
        return surrenderValue;
    }


    /**
     * Sets the flag checked at the start of each year in both loops. Nothing clears it, so later
     * calculations on this instance return without filling any year.
     */
    @Override
    public void stopCalculating() {
        isStopped = true;
    }

    /**
     * Accidental cover equals the normal cover passed in, so it is also 0 at age 101.
     */
    private int getRiskCoverAccidential(
            int riskCoverNormal, int iterator) {

        return riskCoverNormal;
    }

}
