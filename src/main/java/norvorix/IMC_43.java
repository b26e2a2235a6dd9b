/*
 * Builds a year-by-year projection for one plan and merges it into a map keyed by calendar year,
 * where other calculators may already have written entries for the same years. calculatePlan reads
 * its inputs from BIMData, then walks each policy year from the first premium year. For each year
 * it computes premium, annual premium, risk covers, loan and surrender values through the private
 * helpers, and either adds them to an existing PreviewModel or creates a new one. Progress goes to
 * MainActivity's bars and labels after every year, and stopCalculating ends the loop early and
 * skips the final entry.
 */
package norvorix;

import android.content.Context;

import com.velberio.bliss_norvorix.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import util.CustomMath;
import util.DBAdapter;

public class IMC_43 implements IMC {

    private Context context;
    private String dbPath;

    private BIMData bimData;
    private PreviewModel previewModel;
    /**
     * Shared with the caller; keys are calendar years, and a value may already hold sums from
     * other plans before this one adds to it.
     */
    private Map<Integer,PreviewModel> linkedMap;
    private List<String> columnNames;

    /**
     * Set by stopCalculating and read at every loop test in calculatePlan; volatile so a stop
     * issued from another thread is seen.
     */
    private volatile boolean isStopped;
    private int age, term, bonus, sumAssured, fab, riskCoverNormal;
    private int fpYear, rcaPPT;
    private int ppt;
    private int modeFactor = 1;
    private float tax;
    private double surrenderValue;
    private String FABColumn;

    /**
     * Starts at 1.0, but once getPremium replaces it from the adapter, the new value stays for
     * every later year of the same run.
     */
    private double advModeFactor = 1.0;
    private double advTFactor = 1.0;
    private ArrayList<Integer> yearList;

    private double progress, incrementTerm;
    private double mainProgress;

    private DBAdapter adapter;

    public IMC_43(Context context, String dbPath, BIMData bimData, Map<Integer, PreviewModel> linkedMap) {
        this.context = context;
        this.dbPath = dbPath;
        this.bimData = bimData;
        this.linkedMap = linkedMap;
    }

    @Override
    public void calculatePlan() {
        age = bimData.getChildAge();
        int plan = bimData.getPlan();
        bonus = bimData.getBonus();
        ppt = bimData.getPpt();
        rcaPPT = ppt;
        modeFactor = bimData.getModeFactor();
        // Calendar year of the start date; loop year i is stored under fpYear + i.
        fpYear = bimData.getYear(bimData.getDate());
        term = bimData.getTerm();

        MainActivity.setTermText(String.valueOf(plan), "0", "1/"+term);

        fab = bimData.getFab();
        sumAssured = bimData.getSumAssured();
        // Percentage turned into a fraction, e.g. 18 becomes 0.18.
        tax = BIMData.getTax()/100.0F;

        if(bimData.getMode().equalsIgnoreCase("Single")) {
        }

        MainActivity.setTermText(String.valueOf(plan), "10", "1/"+term);
        // Splits the remaining 90 points of term progress across the years, e.g. term 10 gives 9
        // per year.
        incrementTerm = 90 / (double) term;
        progress = 0;
        for(int i=0; i<term && !isStopped; i++) {
            previewModel = new PreviewModel();
            // An entry for this calendar year already exists, so this plan's figures are added to
            // it; its age and year stay as its creator set them.
            if(linkedMap.get(fpYear+i) != null) {
                this.previewModel = linkedMap.get(fpYear+i);
                int premium = getPremium(fpYear+i, i + 1);
                int normalAnnualPremium = getNormalAnnualPremium(i + 1);
                riskCoverNormal = getRiskCoverNormal(i + 1, premium);
                previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal()+riskCoverNormal);
                previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential()+getRiskCoverAccidential(riskCoverNormal, i + 1));
                previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium()+normalAnnualPremium);
                previewModel.setPremium(previewModel.getPremium()+premium);
                previewModel.setLoanValue(previewModel.getLoanValue()+getLoanValue(i));
                // The summed surrender value is rounded to a whole number before being stored as
                // int.
                previewModel.setSurrenderValue((int) CustomMath.round(previewModel.getSurrenderValue()+surrenderValue, 0));
            } else {
                // First plan to reach this year creates the entry and fills in the insured age for
                // that year.
                previewModel = new PreviewModel();
                linkedMap.put(fpYear+i, previewModel);
                previewModel.setAge(age+i);
                previewModel.setYear(fpYear+i);
                int premium = getPremium(fpYear+i, i+1);
                int normalAnnualPremium = getNormalAnnualPremium(i+1);
                riskCoverNormal = getRiskCoverNormal(i+1, premium);
                previewModel.setRiskCoverNormal(riskCoverNormal);
                previewModel.setRiskCoverAccidential(getRiskCoverAccidential(previewModel.getRiskCoverNormal(), i + 1));
                previewModel.setNormalAnnualPremium(normalAnnualPremium);
                previewModel.setPremium(premium);
                previewModel.setLoanValue(getLoanValue(i));
                previewModel.setSurrenderValue((int) CustomMath.round(surrenderValue, 0));
            }
            // Runs from 10 to 100; with term 10, year 1 gives 19 and year 10 gives 100.
            progress = incrementTerm * (i + 1) + 10;
            // Maps this plan's 0 to 100 progress onto its share of the overall bar, starting at
            // progressStatusPlan.
            mainProgress = MainActivity.progressStatusPlan+ IdeaMixCalculator.incrementPlan* progress / 100;
            // The Runnable reads the progress fields when it runs on the handler's thread, so it
            // may show values from a later year.
            MainActivity.progressBarHandler.post(new Runnable() {
                @Override
                public void run() {
                    MainActivity.progressBarTerm.setProgress((int) progress);
                    MainActivity.progressBarPlan.setProgress((int) mainProgress);
                }
            });
            MainActivity.setTermText(String.valueOf(plan), String.valueOf((int)progress), (i+1)+"/"+term);
            MainActivity.setPlanText(String.valueOf((int) mainProgress), IdeaMixCalculator.calculatedPlans +"/"+ BIMData.getTotalPlans());
        }
        // The amount received is booked one year past the last loop year, at fpYear + term, and
        // only when the run was not stopped.
        if(!isStopped){
            if(linkedMap.get(fpYear+term) == null) {
                previewModel = new PreviewModel();
                linkedMap.put(fpYear+term, previewModel);
                previewModel.setAmountRecieved(getAmountRecieved(term));
            } else {
                previewModel = linkedMap.get(fpYear+term);
                previewModel.setAmountRecieved(previewModel.getAmountRecieved()+getAmountRecieved(term));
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

    @Override
    public void calculateSpecificPlan() {

    }

    @Override
    public List<String> getColumnNames() {
        return null;
    }

    @Override
    public void stopCalculating() {
        isStopped = true;
    }

    // <editor-fold defaultstate="collapsed" desc="AMOUNT OF SA">
    ////////////////////////////////////////FORMULA FOR AMOUNT OF SA//////////////////////////////////////////////////////////////
    private int getRiskCoverNormal(int year, int premium){
        // Both cover figures equal sumAssured whatever the year or premium passed in.
        return sumAssured;
    }

    private int getRiskCoverAccidential(int riskCover,int year){
        return sumAssured;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="ANNUAL PREMIUM">
    ////////////////////////////////////////FORMULA FOR ANNUAL PREMIUM//////////////////////////////////////////////////////////////
    private int getNormalAnnualPremium(int year) {
        // Premium is charged only while year is within the paying term; later years return 0.
        if (year <= ppt) {
            int premium = bimData.getTotalPremium();
            if (bimData.getDabAgeMax() > 0) {
                // The DAB part is dropped once the insured passes the cap, e.g. age 60 in year 11
                // gives 71, which exceeds the default cap of 70.
                if ((year + age) > bimData.getDabAgeMax())
                    premium = bimData.getTotalPremium() - bimData.getDabPremium();
            } else {
                if ((year + age) > 70)
                    premium = bimData.getTotalPremium() - bimData.getDabPremium();
            }
            // Scaled by the payment mode multiplier taken from BIMData.
            return premium * modeFactor;
        } else
            return 0;
    }

    /**
     * _year is the calendar year, used for the advance-premium rules; year is the 1-based policy
     * year, used for the paying-term and age checks.
     */
    private int getPremium(int _year, int year) {
        if (year <= ppt) {
            int premium;
            premium = bimData.getTotalPremium();
            if (bimData.getDabAgeMax() > 0){
                if ((year + age) > bimData.getDabAgeMax())
                    premium = bimData.getTotalPremium() - bimData.getDabPremium();
            } else {
                if ((year + age) > 70)
                    premium = bimData.getTotalPremium() - bimData.getDabPremium();
            }
            // Advance premium applies only when an advance year is set; otherwise the DAB-adjusted
            // premium is used unchanged.
            if(bimData.getAdvPreYr() > 0) {
                int advPreYr = bimData.getAdvPreYr();
                int advPreCount = bimData.getAdvPreCount();
                if (bimData.isAdvPreContinuation()) {
                    // In continuation mode, calendar years missing from yearList pay nothing.
                    if (yearList.contains(_year)) {
                        if (_year < advPreYr) {
                            // Years before the advance year use the full total premium, so no DAB
                            // reduction applies here.
                            premium = bimData.getTotalPremium();
                        } else if (_year == advPreYr) {
                            premium = (int) CustomMath.round(premium + premium*advModeFactor*advTFactor, 0);
                        } else if (_year > advPreYr) {
                            int advPreCount1;
                            // Limits the advance count to the years left before the last premium
                            // year, e.g. fpYear 2020, ppt 10 and advance year 2026 with count 5
                            // gives 3.
                            if ((_year + advPreCount) < (fpYear + ppt - 1))
                                advPreCount1 = advPreCount;
                            else
                                advPreCount1 = (fpYear + ppt - 1) - _year;
                            // A shorter count needs its own factor, looked up by mode and count,
                            // and it replaces advModeFactor for the rest of the run.
                            if (advPreCount1 < advPreCount)
                                advModeFactor = adapter.getAdvModeFactor(bimData.getMode(), String.valueOf(advPreCount1));
                            // In continuation years the premium is replaced by the advance amount
                            // alone, not added to the regular premium.
                            premium = (int) CustomMath.round(premium * advModeFactor *advTFactor, 0);
                        }
                    } else {
                        premium = 0;
                    }
                } else {
                    if (_year < advPreYr) {
                        premium = bimData.getTotalPremium();
                    } else if (_year == advPreYr) {
                        int advPreCount1;
                        if ((_year + advPreCount) < (fpYear + ppt - 1))
                            advPreCount1 = advPreCount;
                        else
                            advPreCount1 = (fpYear + ppt - 1) - _year;
                        if (advPreCount1 < advPreCount)
                            advModeFactor = adapter.getAdvModeFactor(bimData.getMode(), String.valueOf(advPreCount1));
                        // The advance year pays its own premium plus the advance lump for the
                        // following years.
                        premium = (int) CustomMath.round(premium + premium*advModeFactor*advTFactor, 0);
                    } else if (_year > advPreYr && _year <= advPreYr+advPreCount) {
                        premium = 0;
                    }
                }
            }
            // The mode multiplier applies after every advance adjustment, including to zero.
            return premium * modeFactor;
        } else
            return 0;
    }
    // </editor-fold>

    private int getAmountRecieved(int year){
        return 0;
    }

    private int getLoanValue(int year) {
        return 0;
    }

    private double getSurrenderValue(int year) {
        return 0;
    }
}
