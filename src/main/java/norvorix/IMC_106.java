/*
 * Projects an endowment-style policy year by year into a shared table of PreviewModel rows keyed
 * by calendar year, covering risk cover, accidental cover, premiums, loan value, surrender value
 * and survival payouts. calculatePlan drives the whole run: it reads the inputs from BIMData,
 * walks each policy year, calls the private helpers in a fixed order and either creates a row or
 * adds to one already in the map. Several helpers share state through fields: getLoanValue leaves
 * surrenderValue behind for the caller, the payout methods keep a running amountReceived, and
 * getPremium may overwrite advModeFactor. Progress is reported through MainActivity as each year
 * finishes, and stopCalculating ends the loop early.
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
 * The plan number (106, 107 or 108) picks which survival-payout schedule calculatePlan uses.
 */
public class IMC_106 implements IMC{

    private Context context;
    private String dbPath;
    private PreviewModel previewModel;
    private BIMData bimData;

    /**
     * Both factors stay at 1 unless an advance premium applies, so they leave plain premiums
     * unchanged; getPremium can overwrite advModeFactor for a shorter final advance block, and the
     * new value carries into later years.
     */
    private double advModeFactor=1, advTFactor=1;
    /**
     * amountReceived is the running total of survival payouts, shared by all three payout methods
     * and reset to the maturity payout in the term year.
     */
    private int plan, sumAssured, term, ppt, bonus, fpYear, age, riskCoverNormal, encashmentYear, rcaPPT, modeFactor=1, fab, amountReceived=0;
    /**
     * Premium for the year getPremium is working on, before modeFactor is applied.
     */
    private int tPremium=0;

    private boolean isStopped;
    private String FABColumn;
    /**
     * Calendar years that carry a premium under continued advance payment; it is built only when
     * advance continuation is on.
     */
    private ArrayList<Integer> yearList;
    /**
     * Set as a side effect of getLoanValue and read by calculatePlan right after, so loan must be
     * computed before surrender is stored.
     */
    private double surrenderValue;
    /**
     * incrementTerm is the percent gained per policy year, and progress is the term bar value from
     * 10 to 100.
     */
    private double progress, incrementTerm;
    private double mainProgress;
    private List<String> columnNames;
    /**
     * Rows are keyed by calendar year; rows already present are added to, so several calculations
     * can sum into one table.
     */
    private Map<Integer, PreviewModel>linkedMap;

    /**
     * The map is kept by reference, and calculatePlan writes its rows straight into it.
     */
    public IMC_106(Context c, String path, BIMData bd, Map<Integer, PreviewModel>map) {
        this.context = c;
        this.dbPath = path;
        this.bimData = bd;
        linkedMap=map;
    }

    /**
     * Runs the full projection: it reads inputs, sets up any advance-premium factors, fills one
     * row per policy year, then adds the maturity payout at fpYear + term unless stopped.
     */
    @Override
    public void calculatePlan() {
        age = bimData.getAge();
        plan = bimData.getPlan();
        bonus = bimData.getBonus();
        ppt = rcaPPT = bimData.getPpt();
        // Surrender value, and so loan value, is zero for year indices 0 and 1.
        encashmentYear =2;
        modeFactor = bimData.getModeFactor();
        // First premium year as a calendar year; row keys are fpYear + i.
        fpYear = bimData.getYear(bimData.getDate());
        term = bimData.getTerm();

        MainActivity.setTermText(String.valueOf(plan), "0", "1/" + term);

        fab = bimData.getFab();
        sumAssured = bimData.getSumAssured();
        // Initial band from the sum assured; getRiskCoverNormal1 later reassigns this field for
        // years of 15 and above.
        FABColumn = getFABCount(sumAssured);
        boolean forSingle = bimData.getMode().equalsIgnoreCase("Single");
        // Advance premium setup is skipped for single-premium mode, which leaves both advance
        // factors at 1.
        if (bimData.getAdvPreYr() > 0 && !forSingle) {
            DBAdapter adapter = DBAdapter.getAdapter(context, dbPath);
            advModeFactor = adapter.getAdvModeFactor(bimData.getMode(),
                    String.valueOf(bimData.getAdvPreCount()));
            advTFactor = adapter.getAdvTFactor(bimData.getMode(), String.valueOf(12));
            if(bimData.isAdvPreContinuation())
                yearList = getPremiumYears(bimData.getAdvPreYr(), bimData.getAdvPreCount(), bimData.getPpt(), fpYear);

        }
        MainActivity.setTermText(String.valueOf(plan), "10", "1/" + term);
        // 10% is taken by the setup, and the remaining 90% is split over the term; for a term of
        // 18, each year adds 5%.
        incrementTerm=100-10;
        incrementTerm=incrementTerm/term;
        progress=0;
        // Policy year index i is zero-based, so risk cover and premium get i + 1, while loan,
        // surrender and payouts get i.
        for (int i=0; i<term && !isStopped; i++) {

            previewModel = new PreviewModel();

            if (linkedMap.get(fpYear + i) != null) {
                previewModel = linkedMap.get(fpYear + i);

                // Risk cover must be computed before the payout methods run, because
                // getRiskCoverNormal1 updates FABColumn, which getRiskCoverNormal reads.
                riskCoverNormal = getRiskCoverNormal1(i + 1, plan);
                int premium = getPremium(fpYear + i, i + 1);
                int normalAnnualPremium = getNormalAnnualPremium(i + 1);

                previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + riskCoverNormal);
                previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + getRiskCoverAccidential(riskCoverNormal, i + 1));
                previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium() + normalAnnualPremium);
                previewModel.setPremium(previewModel.getPremium() + premium);
                // getLoanValue refreshes surrenderValue, so this call has to stay before the next
                // line.
                previewModel.setLoanValue(previewModel.getLoanValue() + getLoanValue(i));
                previewModel.setSurrenderValue((int) CustomMath.round((previewModel.getSurrenderValue() + surrenderValue), 0));

                // Only one payout schedule is applied per plan; other plan numbers add nothing.
                if (plan == 106)
                    previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved(i));
                else if (plan == 107)
                    previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved1(i));
                else if (plan == 108)
                    previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved2(i));

            } else {
                // A new row gets age and year only here; rows that already exist keep the age and
                // year they were given earlier.
                previewModel = new PreviewModel();
                previewModel.setAge(age + i);
                previewModel.setYear(fpYear + i);
                linkedMap.put(fpYear + i, previewModel);

                riskCoverNormal = getRiskCoverNormal1(i + 1, plan);
                int premium = getPremium(fpYear + i, i + 1);
                int normalAnnualPremium = getNormalAnnualPremium( i + 1);

                previewModel.setRiskCoverNormal(riskCoverNormal);
                previewModel.setRiskCoverAccidential(getRiskCoverAccidential(previewModel.getRiskCoverNormal(), i + 1));
                previewModel.setNormalAnnualPremium(normalAnnualPremium);
                previewModel.setPremium(premium);
                previewModel.setLoanValue(getLoanValue(i));
                previewModel.setSurrenderValue((int) CustomMath.round((surrenderValue), 0));

                if (plan == 106)
                    previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved(i));
                if (plan == 107)
                    previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved1(i));
                if (plan == 108)
                    previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved2(i));

            }
            // After year 3 of an 18-year term, progress is 5 × 3 + 10 = 25, and the last year
            // always reaches 100.
            progress=incrementTerm*(i+1) + 10;
            mainProgress=MainActivity.progressStatusPlan + ((IdeaMixCalculator.incrementPlan)*progress)/100;
            // The Runnable can only capture effectively final locals, so the values are copied
            // first.
            final int termProgress=(int)progress;
            final int planProgress=(int)mainProgress;
            MainActivity.progressBarHandler.post(new Runnable() {
                @Override
                public void run() {
                    MainActivity.progressBarTerm.setProgress(termProgress);
                    MainActivity.progressBarPlan.setProgress(planProgress);
                }
            });
            MainActivity.setTermText(String.valueOf(plan), String.valueOf((int)progress), (i + 1) + "/" + term);
            MainActivity.setPlanText(String.valueOf((int)mainProgress), IdeaMixCalculator.calculatedPlans+"/"+BIMData.getTotalPlans());
        }
        // The maturity payout falls one year past the last loop row and is always computed by
        // getAmountRecieved with index term.
        if(!isStopped){
            if (linkedMap.get(fpYear + term) == null) {
                previewModel = new PreviewModel();
                linkedMap.put(fpYear + term, previewModel);
                previewModel.setAmountRecieved(getAmountRecieved(term));
            }
            else {
                previewModel = linkedMap.get(fpYear + term);
                previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved(term));
            }
        }
    }

    /**
     * Bands: up to 25000 is FAB1, 25001 to 50000 is FAB2, 50001 to 199999 is FAB3, and 200000 or
     * more is FAB4; for example, 100000 gives FAB3. The method also stores the result in the
     * FABColumn field.
     */
    private String getFABCount(int sumAssured) {
        int l=25000, u=50000, u1=199999;
        if(sumAssured<=l)
            FABColumn="FAB1";
        else if(sumAssured>=l+1 && sumAssured<=u)
            FABColumn="FAB2";
        else if(sumAssured>=u+1 && sumAssured<=u1)
            FABColumn="FAB3";
        else if(sumAssured>=u1+1)
            FABColumn="FAB4";
        return FABColumn;
    }

    /**
     * Death cover on the unstepped sum assured; the plan argument is not used, and the table
     * lookup uses bimData's plan.
     */
    private int getRiskCoverNormal(int i, int plan) {
        double riskCover=0;
        if(i==term){
            riskCover= ((double) sumAssured / 1000) * fab;
        }
        else if(i<15){
            riskCover=0;
        }
        else {
            DBAdapter adapter = DBAdapter.getAdapter(context, dbPath);
            int value = adapter.getFABValue(String.valueOf(bimData.getPlan()), String.valueOf(i), FABColumn);
            riskCover = ((double) sumAssured / 1000) * value;
        }
        // With sum assured 100000, bonus 50 and i = 4: 100000 + 5000 × 4 = 120000, plus the
        // term-rider sum.
        riskCover=sumAssured+(((double) sumAssured*bonus)/1000d)*i+riskCover+bimData.getSumTR();
        riskCover=CustomMath.round(riskCover, 0);
        return (int) riskCover;
    }

    /**
     * Cover steps up every five years: ×1.5 for years 6–10, ×2 for 11–15, ×2.5 for 16–20 and ×3
     * for 21–25; years 1–5 and those past 25 keep the base amount.
     */
    private int getRiskCoverNormal1(int i, int plan) {
        int riskCover = bimData.getSumAssured();

        if (i > 5 && i <= 10)
            riskCover = (int) (riskCover * 1.5);
        else if (i > 10 && i <= 15)
            riskCover = 2 * riskCover;
        else if (i > 15 && i <= 20)
            riskCover = (int) (riskCover * 2.5);
        else if (i > 20 && i <= 25)
            riskCover = 3 * riskCover;

        double finalRiskCover = 0;
        // The fab rate on the unstepped sum assured applies only in a term year below 15, and
        // years from 15 on use the table instead.
        if (i == term && i<15) {
            finalRiskCover = ((double) sumAssured / 1000) * fab;
        }
        else if (i >= 15) {
            // The band is chosen from the stepped cover, and the same call overwrites the
            // FABColumn field.
            String fabColumn = getFABCount(riskCover);
            DBAdapter adapter = DBAdapter.getAdapter(context, dbPath);
            int value = adapter.getFABValue(String.valueOf(bimData.getPlan()), String.valueOf(i), fabColumn);
            finalRiskCover = ((double) riskCover / 1000) * value;
        }
        // Bonus accrues on the unstepped sum assured; for example, 100000 at year 8 with bonus 50
        // gives 150000 + 40000 = 190000, plus the rider sum.
        finalRiskCover = riskCover + (((double) sumAssured * bonus) / 1000d) * i + finalRiskCover + bimData.getSumTR();
        finalRiskCover = CustomMath.round(finalRiskCover, 0);
        return (int) finalRiskCover;
    }

    /**
     * The DAB sum is added only within the premium-paying years and, when a DAB age limit is set,
     * only while age + i stays within it.
     */
    private int getRiskCoverAccidential(int NRC, int i) {
        if(bimData.getDabAgeMax()>0){
            if(age+i<=bimData.getDabAgeMax()&& i<=rcaPPT){
                return NRC+bimData.getSumDAB();
            }
        }else {
            if(i<=rcaPPT){
                return NRC+bimData.getSumDAB();
            }
        }
        return NRC;

    }

    /**
     * Annual premium within the PPT, less the DAB premium once age + i passes the DAB age limit,
     * or 70 when no limit is set; for example, age 65 in year 6 gives 71, so DAB is dropped. It is
     * zero after the PPT.
     */
    private int getNormalAnnualPremium(int i) {
        int nap=0;
        if(i<=ppt){
            nap=bimData.getTotalPremium();
            if(bimData.getDabAgeMax()>0){
                if(i+age>bimData.getDabAgeMax()){
                    nap = bimData.getTotalPremium()-bimData.getDabPremium();
                }
            }
            else
            {
                if(age+i>70){
                    nap = bimData.getTotalPremium()-bimData.getDabPremium();
                }
            }
        }

        return nap*modeFactor;
    }

    /**
     * The fpYear parameter is the calendar year being priced and hides the field; this.fpYear is
     * still the first premium year.
     */
    private int getPremium(int fpYear, int i) {
        int Premium=0;
        if(i<=ppt){
            tPremium=bimData.getTotalPremium();
            if(bimData.getDabAgeMax()>0){
                if(i+age>bimData.getDabAgeMax()){
                    tPremium = bimData.getTotalPremium()-bimData.getDabPremium();
                }
            }
            else
            {
                if(age+i>70){
                    tPremium = bimData.getTotalPremium()-bimData.getDabPremium();
                }
            }
        }else return 0;
        // advPreYr is compared with calendar years, so it is the year advance payment starts.
        if(bimData.getAdvPreYr() >0) {
            int frmYr = bimData.getAdvPreYr();
            int advanceCount = bimData.getAdvPreCount();
            if(bimData.isAdvPreContinuation()) {
                // With continuation, only years in yearList pay; any other year yields zero.
                if (yearList.contains(fpYear)) {
                    if (fpYear < frmYr) {
                        Premium = bimData.getTotalPremium();
                    } else if (fpYear == frmYr) {
                        Premium = (int) CustomMath.round((tPremium + (tPremium * advModeFactor * advTFactor)), 0);
                    } else if (fpYear > frmYr) {
                        int x;
                        // x is the number of advance years still left before the last premium
                        // year; with first year 2020, PPT 10 and year 2027 with count 3, 2030 is
                        // not below 2029, so x = 2.
                        if (fpYear + advanceCount < (this.fpYear + ppt - 1)) {
                            x = advanceCount;
                        } else {
                            x = (this.fpYear + ppt - 1) - fpYear;
                        }
                        if (x<advanceCount){
                            advModeFactor = DBAdapter.getAdapter(context, dbPath).getAdvModeFactor(bimData.getMode(), String.valueOf(x));
                        }
                        Premium = (int) CustomMath.round((tPremium * advModeFactor * advTFactor), 0);
                    }
                }
            }
            else {
                // Without continuation, the current premium plus one advance block is paid once,
                // the covered years pay zero, and normal premiums resume after frmYr +
                // advanceCount.
                if (fpYear < frmYr) {
                    Premium = bimData.getTotalPremium();
                } else if (fpYear == frmYr) {
                    int x;
                    if (fpYear + advanceCount < (this.fpYear + ppt - 1)) {
                        x = advanceCount;
                    } else {
                        x = (this.fpYear + ppt - 1) - fpYear;

                    }
                    if (x<advanceCount){
                        advModeFactor = DBAdapter.getAdapter(context, dbPath).getAdvModeFactor(bimData.getMode(), String.valueOf(x));
                    }
                    Premium = (int) CustomMath.round((tPremium + (tPremium * advModeFactor * advTFactor)), 0);
                } else if (fpYear > (frmYr + advanceCount)) {
                    Premium = tPremium;
                }
            }
        } else {
            Premium = tPremium;
        }
        return Premium*modeFactor;
    }
    /**
     * For first year 2020, PPT 10, start 2023 and count 3, the list is 2020–2023, 2026, 2029 and
     * 2032; each year after the start jumps ahead by the block length.
     */
    private ArrayList<Integer> getPremiumYears(int fromYear, int advancePreCount, int ppt, int fpYear) {
        ArrayList<Integer> years = new ArrayList<>();
        for (int i = fpYear; i <= fpYear + ppt; i++) {
            if (i < fromYear) { // i starts from the first premium year (fpYear)
                years.add(i);
            }else if(i==fromYear){
                years.add(i);
            }else {
                // skip the years covered by the advance premium
                i=i+advancePreCount-1;
                years.add(i);
            }
        }
        return years;
    }

    /**
     * Plan 106 schedule: 30% of sum assured every fourth year below term − 3, 40% at term − 3, and
     * at term the remaining death-cover value net of the rider and earlier payouts. For a 20-year
     * term and 100000, the payouts are 30000 at 4, 8, 12 and 16, then 40000 at 17.
     */
    private int getAmountRecieved(int i) {
        int amountForYear=0;
        int riskCoverNormal = getRiskCoverNormal(i, plan);

        if(i!=0 && i%4==0 && i<bimData.getTerm()-3) {
            amountForYear = (int) Math.round((sumAssured * (0.3)));
            amountReceived = amountReceived + amountForYear;
        }
        else if(i==bimData.getTerm()-3){
            amountForYear = (int) Math.round((double) sumAssured * 0.4);
            amountReceived = amountReceived + amountForYear;
        }else if(bimData.getTerm()==i){
            amountForYear = riskCoverNormal - bimData.getSumTR()-amountReceived;
            amountReceived=amountForYear;
        }
        return amountForYear;
    }

    /**
     * Plan 107 schedule: 25% of sum assured every fourth year before the term, with the balance at
     * term.
     */
    private int getAmountRecieved1(int i) {
        int amountForYear=0;
        int riskCoverNormal = getRiskCoverNormal(i, plan);

        if(i!=0 && i%4==0 && i<bimData.getTerm()) {
            amountForYear = (int) Math.round((sumAssured * (0.25)));
            amountReceived = amountReceived + amountForYear;
        }
        else if(bimData.getTerm()==i){
            amountForYear = riskCoverNormal - bimData.getSumTR()-amountReceived;
            amountReceived=amountForYear;
        }
        return amountForYear;
    }

    /**
     * Plan 108 schedule: 20% every fourth year below term − 12, plus 20% in years above 12
     * divisible by 3 below term − 6. For term 25, that is years 4, 8, 12, 15 and 18.
     */
    private int getAmountRecieved2(int i) {
        int amountYear=0;

        int  riskCoverNormal = getRiskCoverNormal(i, plan);
        if(i!=0 && i%4==0 && i<(bimData.getTerm()-12)) {
            amountYear =(int) Math.round((sumAssured * (0.2)));
            amountReceived = amountReceived + amountYear;
        }
        if(i>12 && i%3==0 && i <(bimData.getTerm()-6)) {
            amountYear = (int) Math.round((sumAssured * (0.2)));
            amountReceived = amountReceived + amountYear;
        }
        else if(bimData.getTerm()==i){
            amountYear = riskCoverNormal - bimData.getSumTR()-amountReceived;
            amountReceived=amountYear;
        }
        return amountYear;
    }

    /**
     * Loan is 90% of surrender value, so a surrender value of 50000 gives 45000.
     */
    private int getLoanValue(int i) {
        surrenderValue = getSurrenderValue(i);
        double loan=(surrenderValue*90)/100;
        loan=CustomMath.round(loan, 0);
        return (int)loan;
    }

    /**
     * (SA × paidUp / 1000 + SA × bonus / 1000 × i) × factor / 100; with SA 100000, paidUp 300,
     * bonus 50, i = 5 and factor 40, this gives (30000 + 25000) × 0.4 = 22000.
     */
    private double getSurrenderValue(int i) {
        double surrenderValue = 0.0D;
        if (i >= encashmentYear) {
            DBAdapter adapter = DBAdapter.getAdapter(context, dbPath);
            int paidUp = adapter.getPaidUpValue(String.valueOf(plan), String.valueOf(i));
            surrenderValue = (((double) sumAssured * paidUp / 1000) +
                    ((double) sumAssured * bonus / 1000 * i))
                    * adapter.getSurrenderFactor(i, term, "SV") / 100;
        }
        return surrenderValue;
    }

    /**
     * Only calculatePlan does work here; the other calculate entry points are empty.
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

    @Override
    public void calculateSpecificPlan() {

    }

    /**
     * The year loop checks this flag before each year, and the maturity step is skipped once it is
     * set.
     */
    @Override
    public void stopCalculating() {
        isStopped=true;
    }

    /**
     * Always returns null; this class supplies no column list.
     */
    @Override
    public List<String> getColumnNames() {
        return null;
    }
}
