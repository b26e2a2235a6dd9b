/*
 * Builds a year-by-year illustration for one plan and merges it into a map of rows keyed by
 * calendar year, which other calculators may also fill. calculatePlan and calculateSpecificPlan
 * both copy inputs from BIMData into fields, then walk from the first policy year through the
 * settlement years. For each year they either add this plan's figures onto an existing row or
 * create and insert a new row. The private helpers read those fields, so the inputs must be loaded
 * before the loop. Only calculatePlan posts progress to MainActivity, and stopCalculating can halt
 * either loop from another thread.
 */
package norvorix;

import android.content.Context;

import com.velberio.bliss_norvorix.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import util.CustomMath;
import util.DBAdapter;

public class IMC_826 implements IMC {
    
    private Context context;
    private String dbPath;
    private BIMData bimData;
    /**
     * Rows keyed by calendar year; the caller's map is written into directly, so values from
     * several plans in the same year are summed into one PreviewModel.
     */
    private Map<Integer,PreviewModel> linkedMap;
    /**
     * Row currently being filled; getNetAmountRecieved reads and writes this field, so it must
     * point at the current year's row before that call.
     */
    private PreviewModel previewModel;
    /**
     * Volatile so a stopCalculating call from another thread is seen by the running loop on its
     * next iteration.
     */
    private volatile boolean isStopped;
    private double progress;
    private double mainProgress;
    /**
     * Share of the 90 progress points given to each policy year, on top of the 10 used by the
     * setup steps.
     */
    private double incrementTerm;
    private int modeFactor = 1;
    private int age;
    private int fpYear;
    private int term;
    private int plan = 0;
    private int nap = 0;
    private int riskCoverNormal;
    private int riskCover;
    private int bonus;
    private int fab;
    private int rcaPPT;
    private int ppt;
    private int sumAssured=0;
    private int encashmentYear;
    private String FABColumn;
    private double setlmnt_amnt=0;
    private List<String> columnNames;
    private DBAdapter adapter;
    /**
     * Overwritten both by getLoanValue and by the loop, so it only holds the value for the year
     * most recently processed.
     */
    private double surrenderValue;
    private int setlmntYr = 1;
    /**
     * Remaining maturity balance carried across loop iterations; it is set at index term and
     * reduced by each settlement instalment after that.
     */
    private int mat_amnt=0;
    private ArrayList<Integer> yearList;
    private int amountReceived;

    public IMC_826(Context context,String dbPath, BIMData bimData, Map<Integer,PreviewModel> linkedMap)
    {
        this.context = context;
        this.dbPath = dbPath;
        this.bimData = bimData;
        this.linkedMap = linkedMap;
    }

    @Override
    public void calculatePlan()
    {
        // Every helper below reads age, ppt, rcaPPT, term and modeFactor from fields, so these
        // assignments must all come before the loop.
        age = bimData.getAge();
        plan = bimData.getPlan();
        bonus = bimData.getBonus();
        ppt = bimData.getPpt();
        rcaPPT = ppt;
        encashmentYear = 1;
        setlmntYr = bimData.getStlmntYr();
        modeFactor = bimData.getModeFactor();
        fpYear = bimData.getYear(bimData.getDate());
        term = bimData.getTerm();
        MainActivity.setTermText(String.valueOf(plan),"0","1/"+term);
        fab = bimData.getFab();
        sumAssured = bimData.getSumAssured();
        FABColumn = getFABCount();
        MainActivity.setTermText(String.valueOf(plan),"10","1/"+term);
        // With a term of 12, each year adds 7.5, so the term bar reaches 100 after year 12.
        incrementTerm = 90.0/term;
        progress = 0;

        // Runs for term+setlmntYr rows. Index i is zero-based, so with term 12 and setlmntYr 1 it
        // produces 13 rows, and row 12, the one after the last policy year, is where
        // getAmountRecieved pays maturity.
        for(int i=0 ; i < term+setlmntYr ; i++)
        {
            // Once stopped, the remaining iterations still run but do nothing, so rows for later
            // years are neither created nor updated.
            if(!isStopped)
            {
                previewModel = new PreviewModel();
                // A row already exists for this calendar year, so every value is added onto its
                // totals instead of replacing them.
                if(linkedMap.get(fpYear+i)!=null)
                {
                    previewModel = linkedMap.get(fpYear + i);
                    riskCoverNormal = getRiskCoverNormal(i+1, plan);
                    int premium = getPremium(fpYear + i,i+1);
                    nap = getNormalAnnualPremium(i+1);
                    previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + riskCoverNormal);
                    // In this merge path the normal cover is passed to the accidental calculation
                    // for every plan. The new-row path below does that only for plans 846 and 946.
                    previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + getRiskCoverAccidential(riskCoverNormal, i+1));
                    previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium() + nap);
                    previewModel.setPremium(previewModel.getPremium() + premium);
                    previewModel.setLoanValue(previewModel.getLoanValue() + getLoanValue(i));
                    surrenderValue = getSurrenderValue(i);
                    previewModel.setSurrenderValue((int) CustomMath.round(previewModel.getSurrenderValue() + surrenderValue,0));
                    // The full maturity amount is captured at index term before the settlement
                    // block runs, so the first instalment is already subtracted in that same
                    // iteration.
                    if(i == term) {
                        mat_amnt = getAmountRecieved(i);
                    }
                    if(setlmntYr > 1)
                    {
                        // Example: maturity 140000 and settlement factor 250 give 140000*250/1000
                        // = 35000 per year. At index term, mat_amnt drops to 105000, which is
                        // added to normal cover while 35000 is paid out.
                        setlmnt_amnt = (((double)getAmountRecieved(term) * getSetlmentFactor()) / 1000);
                        if(i >= term)
                        {
                            mat_amnt -= (int) Math.round(setlmnt_amnt);
                            if(mat_amnt > 0){
                                previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + mat_amnt);
                            }
                            previewModel.setAmountRecieved(previewModel.getAmountRecieved()+ (int) Math.round(setlmnt_amnt));
                        }
                        else
                        {
                            previewModel.setAmountRecieved(previewModel.getAmountRecieved()+getAmountRecieved(i));
                        }
                    }
                    else
                    {
                        previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved(i));
                    }
                    // Must run after the amount received is updated, because it derives the net
                    // amount and own premium from the row's summed totals.
                    getNetAmountRecieved();
                }
                else
                {
                    // First plan to reach this calendar year: the row is inserted into the map
                    // before it is filled, so it holds the same object that the setters below
                    // change.
                    previewModel = new PreviewModel();
                    previewModel.setAge(age+i);
                    previewModel.setYear(fpYear+i);
                    linkedMap.put(fpYear+i,previewModel);
                    riskCoverNormal = getRiskCoverNormal(i+1, plan);
                    int premium = getPremium(fpYear+i,i+1);
                    nap = getNormalAnnualPremium(i+1);
                    previewModel.setRiskCoverNormal(riskCoverNormal);
                    // For plans 846 and 946 the accidental cover includes the normal cover; for
                    // other plans it is only the DAB part, or zero.
                    if(plan == 846 || plan == 946) {
                        previewModel.setRiskCoverAccidential(getRiskCoverAccidential(riskCoverNormal, i+1));
                    }else{
                        previewModel.setRiskCoverAccidential(getRiskCoverAccidential(0, i+1));
                    }
                    previewModel.setNormalAnnualPremium(nap);
                    previewModel.setPremium(premium);
                    previewModel.setLoanValue(getLoanValue(i));
                    surrenderValue = getSurrenderValue(i);
                    previewModel.setSurrenderValue((int) CustomMath.round(surrenderValue,0));
                    if(i == term) {
                        mat_amnt = getAmountRecieved(i);
                    }
                    if(setlmntYr > 1)
                    {
                        setlmnt_amnt = (((double)getAmountRecieved(term) * getSetlmentFactor()) / 1000);
                        if(i >= term)
                        {
                            mat_amnt -= (int) Math.round(setlmnt_amnt);
                            if(mat_amnt > 0){
                                previewModel.setRiskCoverNormal(mat_amnt);
                            }
                            previewModel.setAmountRecieved((int) Math.round(setlmnt_amnt));
                        }
                        else
                        {
                            previewModel.setAmountRecieved(getAmountRecieved(i));
                        }
                    }
                    else
                    {
                        previewModel.setAmountRecieved(getAmountRecieved(i));
                    }
                    getNetAmountRecieved();
                }

                // Capped at term so the settlement rows after maturity keep the bar at 100. For
                // example, with term 12 and i=3, this gives 7.5*4+10 = 40.
                progress = (incrementTerm * Math.min(i+1, term))+10;
                mainProgress = MainActivity.progressStatusPlan + ((IdeaMixCalculator.incrementPlan * progress) / 100);

                // The Runnable reads the progress fields when it runs on the handler's thread, not
                // when it is posted, so it may show values from a later iteration.
                MainActivity.progressBarHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.progressBarTerm.setProgress((int) progress);
                        MainActivity.progressBarPlan.setProgress((int) mainProgress);
                    }
                });
                MainActivity.setTermText(String.valueOf(plan),String.valueOf((int) progress),Math.min(i+1, term)+"/"+term);
                MainActivity.setPlanText(String.valueOf((int) mainProgress),(IdeaMixCalculator.calculatedPlans)+"/"+BIMData.getTotalPlans());
            }
        }
    }

    /**
     * Fetches the adapter on every call. The loops call this once per row whenever setlmntYr is
     * above 1, each time querying the yearly factor for the configured settlement year.
     */
    private double getSetlmentFactor()
    {
        adapter = DBAdapter.getAdapter(context,dbPath);
        return adapter.getSettlementFactor(String.valueOf(bimData.getStlmntYr()),"Yearly");
    }

    /**
     * Takes a one-based policy year. Plans 831, 837, 846 and 946 with age under 8 pay one
     * subYearPremium in years 1 and 2. Otherwise years 1 to 5 pay ten times subYearPremium, and
     * later years also add the loyalty. For example, 50000 + 100000*40/1000 gives 54000. Years
     * past the term return 0.
     */
    private int getRiskCoverNormal(int i, int plan)
    {
        int subYearPremimum = bimData.getSubYearPremium();
        if(i < term+1) {
            if(bimData.getPlan() == 831 || bimData.getPlan() == 837 || bimData.getPlan() == 846 || bimData.getPlan() == 946) {
                if (bimData.getAge() < 8) {
                    if (i <= 2) {
                        return subYearPremimum;
                    }
                } else {
                    if (i <= 5) {
                        return subYearPremimum * 10;
                    }
                }
            } else {
                if (i <= 5) {
                    return subYearPremimum * 10;
                }
            }
            // later years add the loyalty on the sum assured
            return (int) (subYearPremimum * 10 + ((double) bimData.getSumAssured() * bimData.getLoyality()) / 1000);
        }
        else
        {
            return 0;
        }
    }

    /**
     * Adds the DAB sum to the given cover. Plans 846 and 946 get it on every year within the term.
     * Other plans lose it once the year passes the premium-paying term, or, when a maximum DAB age
     * is set, once age plus year exceeds that age.
     */
    private int getRiskCoverAccidential(int cover, int i)
    {
        int rca = 0;
        if(bimData.getDabAgeMax() > 0) {
            if((bimData.getPlan() == 846 && i <= term) || (bimData.getPlan() == 946 && i <= term)) {
                rca = (cover+bimData.getSumDAB());
            }else{
                if((age + i) > bimData.getDabAgeMax() || i > rcaPPT)
                {
                    rca = cover;
                }else{
                    rca = (cover+bimData.getSumDAB());
                }
            }
        }else {
            if((bimData.getPlan() == 846 && i <= term) || (bimData.getPlan() == 946 && i <= term)) {
                rca = (cover+bimData.getSumDAB());
            }else{
                if (i > rcaPPT)
                {
                    rca = cover;
                }else{
                    rca = (cover+bimData.getSumDAB());
                }
            }
        }
        return rca;
    }

    /**
     * Full premium for years up to the premium-paying term, minus the DAB premium once age plus
     * year passes the maximum DAB age (or 70 when none is set), scaled by modeFactor. For example,
     * age 40 in year 31 gives 71, which is over 70, so the DAB premium is dropped. Years past the
     * premium-paying term give 0.
     */
    private int getNormalAnnualPremium(int i)
    {
        nap = 0;
        if(i <= ppt)
        {
            nap = bimData.getTotalPremium();
            if(bimData.getDabAgeMax() > 0){
                if((age+i) > bimData.getDabAgeMax())
                {
                    nap = bimData.getTotalPremium()-bimData.getDabPremium();
                }
            }else{
                if((age+i) > 70)
                {
                    nap = bimData.getTotalPremium()-bimData.getDabPremium();
                }
            }
        }
        return (nap*modeFactor);
    }

    /**
     * Uses the same rule as getNormalAnnualPremium, but keeps its result in a local variable
     * instead of the nap field.
     */
    private int getPremium(int fpyear, int i)
    {
        int premium = 0;
        if(i <= ppt)
        {
            premium = bimData.getTotalPremium();
            if(bimData.getDabAgeMax() > 0){
                if((age+i) > bimData.getDabAgeMax())
                {
                    premium = bimData.getTotalPremium()-bimData.getDabPremium();
                }
            }else{
                if((age+i) > 70)
                {
                    premium = bimData.getTotalPremium()-bimData.getDabPremium();
                }
            }
        }
        return (premium*modeFactor);
    }

    /**
     * Only the index equal to the term pays anything: the sum assured plus the total loyalty.
     * Because callers pass the zero-based loop index, this lands on the row after the last policy
     * year.
     */
    private int getAmountRecieved(int i)
    {
        return bimData.getTerm()==i?bimData.getSumAssured()+getTotalLoyality():0 ;
    }

    /**
     * With a loyalty of 40 and a sum assured of 100000, this gives 4000.
     */
    private int getTotalLoyality()
    {
        return (int) ((bimData.getLoyality() * bimData.getSumAssured()) / 1000);
    }

    /**
     * When money is received, a positive balance goes to net amount and a shortfall goes to own
     * premium. For example, 140000 received with no premium gives a net of 140000. With nothing
     * received, the whole premium counts as own premium, for example 12000.
     */
    private void getNetAmountRecieved()
    {
        if(this.previewModel.getAmountRecieved() > 0)
        {
            int netAmt = this.previewModel.getAmountRecieved() - this.previewModel.getPremium();
            if(netAmt > 0)
            {
                this.previewModel.setPremiumOwn(0);
                this.previewModel.setNetAmountRecieved(netAmt);
            }
            else
            {
                this.previewModel.setPremiumOwn(Math.abs(netAmt));
                this.previewModel.setNetAmountRecieved(0);
            }
        }
        else
        {
            this.previewModel.setPremiumOwn(previewModel.getPremium());
            this.previewModel.setNetAmountRecieved(0);
        }
    }

    /**
     * Works from the zero-based row index. The first row lends 50% of surrender value only for
     * plans 831, 837, 846 and 946; rows 1 to 2 lend 50%, rows 3 to 5 lend 60%, rows 6 to 8 lend
     * 70%, and rows 9 to 11 lend 90%. Later rows give 0. For example, row 3 with a surrender value
     * of 4500 gives 2700.
     */
    private int getLoanValue(int i)
    {
        int loanValue = 0;
        surrenderValue = getSurrenderValue(i);
        switch (i) {
            case 0:
                if(bimData.getPlan() == 831 || bimData.getPlan() == 837 || bimData.getPlan() == 846 || bimData.getPlan() == 946) {
                    loanValue = (int) CustomMath.round(((surrenderValue * 50) / 100), 0);
                }
                break;

            case 1:loanValue = (int) CustomMath.round(((surrenderValue * 50)/100),0);
                break;

            case 2:loanValue = (int) CustomMath.round(((surrenderValue * 50)/100),0);
                break;

            case 3:loanValue = (int) CustomMath.round(((surrenderValue * 60)/100),0);
                break;

            case 4:loanValue = (int) CustomMath.round(((surrenderValue * 60)/100),0);
                break;

            case 5:loanValue = (int) CustomMath.round(((surrenderValue * 60)/100),0);
                break;

            case 6:loanValue = (int) CustomMath.round(((surrenderValue * 70)/100),0);
                break;

            case 7:loanValue = (int) CustomMath.round(((surrenderValue * 70)/100),0);
                break;

            case 8:loanValue = (int) CustomMath.round(((surrenderValue * 70)/100),0);
                break;

            case 9:loanValue = (int) CustomMath.round(((surrenderValue * 90)/100),0);
                break;

            case 10:loanValue = (int) CustomMath.round(((surrenderValue * 90)/100),0);
                break;

            case 11:loanValue = (int) CustomMath.round(((surrenderValue * 90)/100),0);
                break;
        }
        return loanValue;
    }

    /**
     * The integer division runs before the value becomes a double, so fractions are truncated. For
     * example, 5000 gives 3500 on the first row and 4500 on later rows within the term, while 333
     * gives 233. Rows from the term onward give 0.
     */
    private double getSurrenderValue(int i)
    {
        double surrenderValue = 0;
        int subYearPremimum = bimData.getSubYearPremium();
        if(i == 0) {
            surrenderValue = (subYearPremimum * 70) / 100;
        }
        if(i > 0 && i < bimData.getTerm()) {
            surrenderValue = (subYearPremimum * 90) / 100;
        }
        return surrenderValue;
    }

    @Override
    public void stopCalculating()
    {
        // Only sets the flag; a loop already running finishes its current year before the check
        // skips the rest.
        isStopped = true;
    }

    @Override
    public List<String> getColumnNames() {
        return null;
    }

    private String getFABCount()
    {
        return "";
    }

    /**
     * Follows the same per-year steps as calculatePlan on the same fields, but without any
     * progress bar or text updates.
     */
    @Override
    public void calculateSpecificPlan()
    {
        age = bimData.getAge();
        plan = bimData.getPlan();
        bonus = bimData.getBonus();
        ppt = bimData.getPpt();
        rcaPPT = ppt;
        encashmentYear = 1;
        setlmntYr = bimData.getStlmntYr();
        modeFactor = bimData.getModeFactor();
        fpYear = bimData.getYear(bimData.getDate());
        term = bimData.getTerm();
        fab = bimData.getFab();
        sumAssured = bimData.getSumAssured();
        FABColumn = getFABCount();

        for(int i=0 ; i < term+setlmntYr ; i++)
        {
            if(!isStopped)
            {
                previewModel = new PreviewModel();
                if(linkedMap.get(fpYear+i)!=null)
                {
                    previewModel = linkedMap.get(fpYear + i);
                    riskCoverNormal = getRiskCoverNormal(i+1, plan);
                    int premium = getPremium(fpYear + i,i+1);
                    nap = getNormalAnnualPremium(i+1);
                    previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + riskCoverNormal);
                    previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + getRiskCoverAccidential(riskCoverNormal, i+1));
                    previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium() + nap);
                    previewModel.setPremium(previewModel.getPremium() + premium);
                    previewModel.setLoanValue(previewModel.getLoanValue() + getLoanValue(i));
                    surrenderValue = getSurrenderValue(i);
                    previewModel.setSurrenderValue((int) CustomMath.round(previewModel.getSurrenderValue() + surrenderValue,0));
                    if(i == term) {
                        // As in calculatePlan, the maturity amount is captured before the
                        // settlement block subtracts the first instalment at this same index.
                        mat_amnt = getAmountRecieved(i);
                    }
                    if(setlmntYr > 1)
                    {
                        setlmnt_amnt = (((double)getAmountRecieved(term) * getSetlmentFactor()) / 1000);
                        if(i >= term)
                        {
                            mat_amnt -= (int) Math.round(setlmnt_amnt);
                            if(mat_amnt > 0){
                                previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + mat_amnt);
                            }
                            previewModel.setAmountRecieved(previewModel.getAmountRecieved()+ (int) Math.round(setlmnt_amnt));
                        }
                        else
                        {
                            previewModel.setAmountRecieved(previewModel.getAmountRecieved()+getAmountRecieved(i));
                        }
                    }
                    else
                    {
                        previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved(i));
                    }
                    getNetAmountRecieved();
                }
                else
                {
                    // Inserts the new row into the shared map before filling it, so later plans
                    // for this year add onto these values.
                    previewModel = new PreviewModel();
                    previewModel.setAge(age+i);
                    previewModel.setYear(fpYear+i);
                    linkedMap.put(fpYear+i,previewModel);
                    riskCoverNormal = getRiskCoverNormal(i+1, plan);
                    int premium = getPremium(fpYear+i,i+1);
                    nap = getNormalAnnualPremium(i+1);
                    previewModel.setRiskCoverNormal(riskCoverNormal);
                    if(plan == 846 || plan == 946) {
                        previewModel.setRiskCoverAccidential(getRiskCoverAccidential(riskCoverNormal, i+1));
                    }else{
                        previewModel.setRiskCoverAccidential(getRiskCoverAccidential(0, i+1));
                    }
                    previewModel.setNormalAnnualPremium(nap);
                    previewModel.setPremium(premium);
                    previewModel.setLoanValue(getLoanValue(i));
                    surrenderValue = getSurrenderValue(i);
                    previewModel.setSurrenderValue((int) CustomMath.round(surrenderValue,0));
                    if(i == term) {
                        mat_amnt = getAmountRecieved(i);
                    }
                    if(setlmntYr > 1)
                    {
                        setlmnt_amnt = (((double)getAmountRecieved(term) * getSetlmentFactor()) / 1000);
                        if(i >= term)
                        {
                            mat_amnt -= (int) Math.round(setlmnt_amnt);
                            if(mat_amnt > 0){
                                previewModel.setRiskCoverNormal(mat_amnt);
                            }
                            previewModel.setAmountRecieved((int) Math.round(setlmnt_amnt));
                        }
                        else
                        {
                            previewModel.setAmountRecieved(getAmountRecieved(i));
                        }
                    }
                    else
                    {
                        previewModel.setAmountRecieved(getAmountRecieved(i));
                    }
                    // Called last, so the net amount and own premium reflect this year's premium
                    // and amount received.
                    getNetAmountRecieved();
                }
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
}
