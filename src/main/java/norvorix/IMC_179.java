/*
 * Builds a year-by-year benefit preview for one policy plan and merges it into a map shared with
 * the caller, keyed by calendar year. calculatePlan first copies the inputs from BIMData into
 * fields, then loops over the term plus ten more years. Each year it works out risk cover,
 * accidental cover, premium, payouts, loan value and surrender value, and writes them to that
 * year's row. If a row already exists, these values are added to its existing figures. The helper
 * methods share fields such as surrenderValue, riskCover, advModeFactor and the payout total, so
 * they depend on calculatePlan having set these first and on years being visited in ascending
 * order. Progress bars and status text in MainActivity are updated after every year, and
 * stopCalculating can end the loop early from another thread.
 */
package norvorix;

import android.content.Context;

import com.velberio.bliss_norvorix.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import util.CustomMath;
import util.DBAdapter;

public class IMC_179 implements IMC
{
    /**
     * Rows are keyed by calendar year (fpYear + offset). New rows are inserted here, while
     * existing rows, for example from another plan or the database, have this plan's figures added
     * to them.
     */
    private Map<Integer, PreviewModel> linkedMap;
    private int age;
    private int plan = 0;
    private int term;
    private int fpYear;
    private int bonus;
    private int fab;
    private int ppt;
    private int rcaPPT;
    private int modeFactor = 1;
    /**
     * Running sum of the periodic payouts returned by getAmountRecieved, which is subtracted from
     * the maturity amount. calculatePlan does not reset it.
     */
    private int amountReceived = 0;
    private double surrenderValue;
    private int encashmentYear;
    private double progress;
    private double mainProgress;
    private double incrementTerm;
    private String FABColumn;
    private List<String> columnNames;
    /**
     * Volatile so that a stopCalculating call from another thread is seen by the loop condition in
     * calculatePlan.
     */
    private volatile boolean isStopped;
    /**
     * Built only when an advance-premium year is set, the mode is not Single and advance
     * continuation is on.
     */
    private ArrayList<Integer> yearList;
    private int riskCoverNormal;
    private double newSumAssured = 0.0;
    private double newSumAssured1 = 0.0;
    /**
     * Both advance factors default to 1.0 and are loaded from the database in calculatePlan.
     * getPremium may later replace advModeFactor for a shortened advance count, and the new value
     * then holds for all later years.
     */
    private double advModeFactor = 1.0;
    private double advTFactor = 1.0;
    private int riskCover;
    private int sumAssured;
    private BIMData bimData;
    private float tax;
    private String dbPath;
    private DBAdapter adapter;
    private Context context;
    private PreviewModel previewModel;

    public IMC_179(Context context, String dbPath, BIMData bimData, Map<Integer, PreviewModel> linkedMap)
    {
        this.context = context;
        this.dbPath = dbPath;
        this.bimData = bimData;
        this.linkedMap = linkedMap;
    }

    @Override
    public void calculatePlan()
    {
        age = bimData.getAge();
        plan = bimData.getPlan();
        bonus = bimData.getBonus();

        ppt = bimData.getPpt();
        // Copy of ppt that limits how many policy years include the accidental death sum.
        rcaPPT = ppt;
        // Surrender and loan values stay zero for loop indexes 0 and 1, that is, the first two
        // policy years.
        encashmentYear = 2;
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

        // Advance-premium factors are looked up only when an advance year is given and premiums
        // are not paid in a single sum.
        if (bimData.getAdvPreYr() > 0 && !isSingle)
        {
            adapter = DBAdapter.getAdapter(context, dbPath);

            advModeFactor = adapter.getAdvModeFactor(bimData.getMode(), String.valueOf(bimData.getAdvPreCount()));
            advTFactor = adapter.getAdvTFactor(bimData.getMode(), String.valueOf(12));

            if (bimData.isAdvPreContinuation())
                yearList = getPremiumYears(bimData.getAdvPreYr(), bimData.getAdvPreCount(), bimData.getPpt(), fpYear);
        }

        MainActivity.setTermText(String.valueOf(plan), "10", "1/" + term);
        // The term bar starts at 10 and spreads the remaining 90 evenly over the term years, for
        // example a term of 15 gives 6 per year.
        incrementTerm = (double) 90 / term;
        progress = 0.0;

        // Runs ten years past the term; those extra years have half the sum assured as cover and
        // no premium, surrender value or payout. The stop flag is checked before each year, so the
        // year in progress always completes.
        for (int i = 0; i < term + 10 && !isStopped; i++)
        {
            previewModel = new PreviewModel();

            //If policy map already contains values of preview which were retrieved from DB then below condition works.
            if (linkedMap.get(fpYear + i) != null)
            {
                // Reuses the stored row, keeping its age and year. Every figure below is added to
                // what the row already holds rather than replacing it.
                previewModel = linkedMap.get(fpYear + i);

                // Normal cover is computed first because the accidental cover is built on it.
                riskCoverNormal = getRiskCoverNormal(i + 1, plan);
                int premium = getPremium(fpYear + i, i + 1);
                int normalPremium = getNormalAnnualPremium(i + 1);

                previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + riskCoverNormal);
                previewModel.setRiskCoverAccidential((previewModel.getRiskCoverAccidential() +
                        getRiskCoverAccidential(riskCoverNormal, i + 1)));
                previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium() + normalPremium);
                previewModel.setPremium(previewModel.getPremium() + premium);
                // getLoanValue calls getSurrenderValue itself, which overwrites the surrenderValue
                // field; the next step computes it again for the row.
                previewModel.setLoanValue(previewModel.getLoanValue() + getLoanValue(i));

                surrenderValue = getSurrenderValue(i);

                previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved(i));

                previewModel.setSurrenderValue((int) CustomMath.round(previewModel.getSurrenderValue() + surrenderValue, 0));
                //If policy map doesn't contain values of preview which were retrieved from DB then below condition works i.e. we added previews of "bimData" into linkedmap
                // We are adding newly created previews into linkedMap.

            } else
            {
                // The row is put into the map before it is filled in. Because the map holds this
                // same object, the setters below still update the stored row.
                previewModel = new PreviewModel();
                previewModel.setAge(age + i);
                previewModel.setYear(fpYear + i);

                linkedMap.put(fpYear + i, previewModel);

                riskCoverNormal = getRiskCoverNormal(i + 1, plan);
                int premium = getPremium(fpYear + i, i + 1);
                int normalPremium = getNormalAnnualPremium(i + 1);

                previewModel.setRiskCoverNormal(riskCoverNormal);
                previewModel.setRiskCoverAccidential(getRiskCoverAccidential(previewModel.getRiskCoverNormal(), i + 1));
                previewModel.setNormalAnnualPremium(normalPremium);
                previewModel.setPremium(premium);
                previewModel.setAmountRecieved(getAmountRecieved(i));
                previewModel.setLoanValue(getLoanValue(i));
                surrenderValue = getSurrenderValue(i);

                previewModel.setSurrenderValue((int) CustomMath.round(surrenderValue, 0));
            }

            // Term progress is 10 + incrementTerm × min(i+1, term). For example, term 15 and i = 4
            // give 10 + 6 × 5 = 40. It stays at 100 during the ten extra years.
            progress = ((incrementTerm * Math.min(i + 1, term)) + 10);
            // Places this plan's term progress inside its share of the overall bar: the current
            // plan offset plus incrementPlan scaled by progress as a percentage.
            mainProgress = MainActivity.progressStatusPlan + (IdeaMixCalculator.incrementPlan * progress / 100.0);
            // The posted task reads progress and mainProgress when it runs, so it shows the
            // latest value rather than the one at posting.
            MainActivity.progressBarHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    MainActivity.progressBarTerm.setProgress((int) progress);
                    MainActivity.progressBarPlan.setProgress((int) mainProgress);
                }
            });
            MainActivity.setTermText(String.valueOf(plan), String.valueOf((int) progress), Math.min(i + 1, term) + "/" + term);
            MainActivity.setPlanText(String.valueOf((int) mainProgress),
                    String.valueOf(IdeaMixCalculator.calculatedPlans) + "/" + BIMData.getTotalPlans());
        }
    }

    /**
     * This method returns the FAB Column names on the basis of the sum assured
     * @return fabColumn
     */
    private String getFABCount() {
        // Every int value falls into exactly one band: up to 25000 is FAB1, 25001–50000 is FAB2,
        // 50001–199999 is FAB3, and 200000 or more is FAB4. For example, 100000 gives FAB3. The
        // result is also stored in the field.
        if (sumAssured <= 25000){
            FABColumn = "FAB1";
        } else if (sumAssured >= 25001 && sumAssured <= 50000){
            FABColumn = "FAB2";
        } else if (sumAssured >= 50001 && sumAssured <= 199999){
            FABColumn = "FAB3";
        } else if (sumAssured >= 200000){
            FABColumn = "FAB4";
        }
        return FABColumn;
    }

    /**
     * This method is used to return the new sum assured after repeatedly adding the bonus for the previous success-ing year
     *
     * @param riskCoverYear
     */
    private int getRiskCoverNormal(int riskCoverYear,int plan)
    {
        // Within the term, cover is the sum assured plus the bonus per thousand for each elapsed
        // year plus sumTR. For example, 100000 with bonus 40 in year 3 and sumTR 0 gives 100000 +
        // 12000 = 112000. After the term, the result is 100000 / 2 = 50000.
        if (riskCoverYear <= term)
        {
            int sum = sumAssured;
            return (int) CustomMath.round((sum + ((double) sum * bonus / 1000.0 * riskCoverYear) + bimData.getSumTR()), 0);
        } else
        {
            return (sumAssured / 2);
        }
    }

    /**
     * This method is used to return the risk cover including the accidental death benefit
     *
     * @param riskCoverNormal Normal risk cover of the year
     * @param riskCoverYear Is year for which Risk Cover is calculated
     * @return Accidential Death Benefits
     */
    private int getRiskCoverAccidential(int riskCoverNormal, int riskCoverYear)
    {
        // The DAB sum is added only during the first rcaPPT years and, when an age limit is set,
        // only while age plus year stays within that limit. For example, age 30, limit 70 and ppt
        // 12: year 5 adds it, year 13 does not. The result is also left in the riskCover field.
        if (bimData.getDabAgeMax() > 0)
        {
            if ((age + riskCoverYear) <= bimData.getDabAgeMax() && riskCoverYear <= rcaPPT)
            {
                riskCover = riskCoverNormal + bimData.getSumDAB();
            } else if (riskCoverYear > rcaPPT)
            {
                riskCover = riskCoverNormal;
            } else
            {
                riskCover = riskCoverNormal;
            }
        } else
        {
            if (riskCoverYear <= rcaPPT)
            {
                riskCover = riskCoverNormal + bimData.getSumDAB();
            } else
            {
                riskCover = riskCoverNormal;
            }
        }
        return riskCover;
    }

    /**
     * This method is used to return the premium which has been paid by the user for year provided
     *
     * @param yearNumber
     */
    private int getNormalAnnualPremium(int yearNumber)
    {
        int tempPremium = 0;
        // Premium is zero after the paying term. The DAB premium is dropped once age plus year
        // passes the DAB age limit, or 70 when no limit is set. For example, age 55 with no limit
        // drops it in year 16. The result is scaled by modeFactor.
        if (yearNumber <= ppt)
        {
            tempPremium = bimData.getTotalPremium();

            if (bimData.getDabAgeMax() > 0)
            {
                if ((yearNumber + age) > bimData.getDabAgeMax())
                {
                    tempPremium =  bimData.getTotalPremium() - bimData.getDabPremium();
                }
            }
            else{
                if((age + yearNumber) > 70){
                    tempPremium = bimData.getTotalPremium() - bimData.getDabPremium();
                }
            }
        }
        return (tempPremium * modeFactor);
    }

    /**
     * This method is used to return the premium which has been paid by the user for year provided
     *
     * @param premiumYear
     * @param riskCoverYear
     */
    private int getPremium(int premiumYear, int riskCoverYear)
    {
        // Starts from the same base premium as getNormalAnnualPremium, then applies the
        // advance-premium rules. Years that fit no branch keep a payable premium of 0.
        int tempPremium = 0;
        int payablePremium = 0;
        if (riskCoverYear <= ppt)
        {
            tempPremium = bimData.getTotalPremium();

            if (bimData.getDabAgeMax() > 0)
            {
                if ((riskCoverYear + age) > bimData.getDabAgeMax())
                {
                    tempPremium = bimData.getTotalPremium() - bimData.getDabPremium();
                }
            }
            else{
                if((age + riskCoverYear) > 70){
                    tempPremium = bimData.getTotalPremium() - bimData.getDabPremium();
                }
            }

            if (bimData.getAdvPreYr() > 0)
            {
                int advYear = bimData.getAdvPreYr();
                int advCount = bimData.getAdvPreCount();

                if (bimData.isAdvPreContinuation())
                {
                    // With continuation, only years listed in yearList carry a premium, and all
                    // other years yield 0.
                    if (yearList.contains(premiumYear))
                    {
                        if (premiumYear < advYear)
                        {
                            payablePremium = bimData.getTotalPremium();
                        } else if (premiumYear == advYear)
                        {
                            // The advance year pays its own premium plus the advance portion. For
                            // example, base 10000 with factors 3.8 and 1.0 gives 10000 + 38000 =
                            // 48000.
                            payablePremium = (int) CustomMath.round(tempPremium + (tempPremium * advModeFactor * advTFactor), 0);
                        } else if (premiumYear > advYear)
                        {
                            int advanceCount;
                            // Caps the advance count at the years left before the final paying
                            // year fpYear + ppt − 1. For example, fpYear 2020 and ppt 12 give 2031
                            // as the last year, so premiumYear 2029 with advCount 4 becomes 2, and
                            // the factor is reloaded for 2.
                            if (premiumYear + advCount < fpYear + ppt - 1)
                            {
                                advanceCount = advCount;
                            } else
                            {
                                advanceCount = fpYear + ppt - 1 - premiumYear;
                            }
                            if (advanceCount < advCount)
                            {
                                advModeFactor = adapter
                                        .getAdvModeFactor(bimData.getMode(),
                                                String.valueOf(advanceCount));
                            }
                            payablePremium = (int) CustomMath.round((tempPremium * advModeFactor * advTFactor), 0);
                        }
                    }
                } else
                {

                    // Without continuation, years from advYear + 1 through advYear + advCount pay
                    // nothing because the advance covers them. Later years pay the base premium.
                    if (premiumYear < advYear)
                    {
                        payablePremium = bimData.getTotalPremium();
                    } else if (premiumYear == advYear)
                    {
                        int advanceCount;
                        if (premiumYear + advCount < fpYear + ppt - 1)
                        {
                            advanceCount = advCount;
                        } else
                        {
                            advanceCount = fpYear + ppt - 1 - premiumYear;
                        }
                        if (advanceCount < advCount)
                        {
                            advModeFactor = adapter.getAdvModeFactor(bimData.getMode(), String.valueOf(advanceCount));
                        }
                        payablePremium = (int) CustomMath.round(tempPremium + (tempPremium * advModeFactor * advTFactor), 0);
                    } else if (premiumYear > (advYear + advCount))
                    {
                        if (premiumYear > (advYear + advCount))
                        {
                            // normal premium
                            payablePremium = tempPremium;
                        }
                    }
                }
            } else
            {
                // With no advance year set, the base premium is paid as is.
                payablePremium = tempPremium;
            }
        }

        return payablePremium * modeFactor;
    }

    /**
     * @return List of Years on which premium is paid
     */
    private ArrayList<Integer> getPremiumYears(int advYear, int advCount, int ppt, int fpYear)
    {
        // Lists every year up to and including advYear, then every advCount-th year after it. For
        // example, fpYear 2020, advYear 2022, advCount 3 and ppt 10 give 2020, 2021, 2022, 2025,
        // 2028 and 2031.
        ArrayList<Integer> list = new ArrayList<Integer>();
        for (int i = fpYear; i <= fpYear + ppt; i++)
        {
            if (i < advYear)
            {
                list.add(i);
            } else if (i == advYear)
            {
                list.add(i);
            } else
            {
                // Moving the loop variable forward skips the years the advance has already
                // covered; the loop's own increment adds the last step.
                i = (i + advCount) - 1;
                list.add(i);
            }
        }
        return list;
    }

    /**
     * This method is used to return the maturity amount to be paid to the client.
     */
    private int getAmountRecieved(int index){
        double amountReceived = 0;
        double loyaltyAddition = bimData.getLoyality();
        // A maturity total is computed only for ppt 12, 16 or 20. It is the premium without DAB
        // and sumTR over ppt years, plus bonus, plus loyalty per thousand of sum assured. Any
        // other ppt leaves it at 0.
        if (ppt == 12) {
            // amount payable = total premium without DAB - sumTR * ppt + applicable bonus + loyalty addition
            int premium = ((bimData.getTotalPremium()-bimData.getDabPremium()) * ppt)- bimData.getSumTR()*ppt - sumAssured*0 + ((bonus/1000) * sumAssured  * ppt);
            amountReceived = CustomMath.round( premium + ( loyaltyAddition * sumAssured / 1000), 0);

        } else if (ppt == 16) {
            int premium = (((bimData.getTotalPremium()-bimData.getDabPremium()) * ppt)- (bimData.getSumTR()*ppt)- sumAssured*0) + ((bonus/1000) * (sumAssured * ppt));
            amountReceived = (double)premium + (loyaltyAddition * sumAssured / 1000);
            amountReceived = CustomMath.round(amountReceived, 0);
        } else if (ppt == 20) {
            int premium = (((bimData.getTotalPremium()-bimData.getDabPremium()) * ppt)- (bimData.getSumTR()*ppt)- sumAssured*0) + ((bonus/1000) * (sumAssured * ppt));
            amountReceived = (double)premium + (loyaltyAddition * sumAssured / 1000);
            amountReceived = CustomMath.round(amountReceived, 0);
        }

        // At maturity, the payouts already made are taken off the total, so they are not paid
        // twice.
        if (bimData.getTerm() == index) {
            return (int) (amountReceived-this.amountReceived);
        }
        else if(index % 4 == 0 && index > 0 && index < bimData.getTerm()) {
            long lngAmtRecd;
            int amount = 0;
            if (ppt == 20) {
                lngAmtRecd = Math.round(sumAssured * 0.10);
            } else {
                lngAmtRecd = Math.round(sumAssured * 0.15);
            }
            amount = (int) lngAmtRecd;

            this.amountReceived += amount;
            return amount;
        } else {
            return 0;
        }
    }

    /**
     * @param index
     * @return Loan amount for each year starting from 3rd year
     */
    private int getLoanValue(int index){
        // The loan value is 90% of the surrender value, rounded. The call also overwrites the
        // shared surrenderValue field.
        surrenderValue = getSurrenderValue(index);
        return (int)CustomMath.round(surrenderValue*90/100, 0);
    }

    /**
     * @param index
     * @return Surrender value for each year starting from 3rd year
     */
    private double getSurrenderValue(int index){

        // Zero before index 2 and from the term onward. Otherwise the paid share of the sum
        // assured plus accrued bonus is scaled by a database factor. For example, 100000, ppt 12,
        // index 6, bonus 40 and factor 50 give (50000 + 24000) × 0.5 = 37000.
        surrenderValue = 0;
        if(index >= encashmentYear && index < term)
        {
            double svS1 = sumAssured;
            double svT = index <= ppt ? index : ppt;
            double svX = ppt;
            DBAdapter dbAdapter = DBAdapter.getAdapter(context,dbPath);
            // The factor is looked up by policy index and term + 5 under the "SV" key.
            double svFAC = dbAdapter.getSurrenderFactor(index,term+5,"SV");
            surrenderValue = CustomMath.round((((svS1 * svT / svX) + (sumAssured*bonus/1000*index)) * svFAC / 100), 0);
        }
        return surrenderValue;
    }

    /**
     * Stops the calculation loop
     */
    public void stopCalculating(){
        // Rows already written to linkedMap stay there after the loop stops.
        this.isStopped = true;
    }

    /**
     * This calculator does its work only in calculatePlan; the other calculation entry points do
     * nothing.
     */
    @Override
    public void calculateSpecificPlan() {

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

    @Override
    public List<String> getColumnNames()
    {
        // No column names are supplied by this calculator, so the result is null.
        return null;
    }
}
