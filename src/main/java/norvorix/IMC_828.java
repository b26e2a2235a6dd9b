/*
 * Projects one plan year by year from the policy data in bimData, from the start year until age
 * 100, and merges each year's figures into the shared linkedMap keyed by calendar year.
 * calculatePlan and calculateSpecificPlan run the same loop, but only calculatePlan reports
 * progress to MainActivity. Both load every field from bimData first, so the helper methods depend
 * on that order. They also set previewModel to the current row before getNetAmountRecieved reads
 * it. stopCalculating sets a flag that each loop pass checks, so it ends the run after the current
 * year.
 */
package norvorix;

import android.content.Context;

import com.velberio.bliss_norvorix.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import util.CustomMath;
import util.DBAdapter;

public class IMC_828 implements IMC{

	private Context context;
	private Map<Integer, PreviewModel> linkedMap;
	/**
	 * These are per-run values copied from bimData at the start of each calculate method; the
	 * helpers read them instead of taking them as parameters.
	 */
	private int age, term, ppt, bonus, plan, riskCoverNormal, sumAssured,fab,modeFactor=1, fpYear, encashmentYear, rcaPPT;
	
	private  float tax; 
	private  double surrenderValue;
	/**
	 * Pension is a field, not a local, so a year that skips the pension formula returns whatever
	 * the last computed value was.
	 */
	double purchasePrice=0, PensionRate=0, Pension=0, commutationAmmount=0, commutationRate=0; 
	private BIMData bimData;
	private PreviewModel previewModel;
    private ArrayList<Integer> yearList;
    private List<String> columnNames;
    private boolean isStopped;
    private String dbPath;
    private DBAdapter adapter;
    private double incrementTerm, progress, mainProgress;
	
	public IMC_828(final Context context, String dbPath, final BIMData bimData, final Map<Integer, PreviewModel> linkedMap)
	{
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
		modeFactor = bimData.getModeFactor();
		fpYear = bimData.getYear(bimData.getDate());
		term = bimData.getTerm();
        MainActivity.setTermText(String.valueOf(plan),"0", "1"+"/"+term);
		fab = bimData.getFab();
		sumAssured = bimData.getSumAssured();

        // This second update moves the term display to 10, which is where the loop's progress
        // formula starts.
        MainActivity.setTermText(String.valueOf(plan),"10", "1"+"/"+term);

        //Method to calculate term dynamically
        incrementTerm = (double) 90 / term;
        progress = 0;

		// The loop runs for 101-age rows, with i inclusive up to 100-age; at age 60 that covers
		// fpYear through fpYear+40, and the last row is age 100.
		for(int i = 0; i <= 100-age && !isStopped; i++)
		{
            previewModel = new PreviewModel();
            // When another plan has already filled this calendar year, this plan's figures are
            // added to that row's totals. The surrender value is rounded only after the sum.
            if(linkedMap.get(fpYear+i) != null)
			{
                previewModel = linkedMap.get(fpYear+i);
                riskCoverNormal = getRiskCoverNormal(i+1, plan);
                int premiumPaid = getPremium(fpYear+i, i+1);
                int normalAnnualPremium = getNormalAnnualPremium(i+1);

                previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal()+riskCoverNormal);
                previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential()+getRiskCoverAccidential(riskCoverNormal, i+1));
                previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium()+normalAnnualPremium);
                previewModel.setPremium(previewModel.getPremium() + premiumPaid);
                previewModel.setLoanValue(previewModel.getLoanValue()+getLoanValue(i+1));
			    previewModel.setAmountRecieved(previewModel.getAmountRecieved()+getAmountRecieved(i + 1));
                previewModel.setSurrenderValue((int) CustomMath.round(previewModel.getSurrenderValue()+getSurrenderValue(i+1),0));
                // This runs after the row's totals are updated, so net amount and own premium
                // reflect every plan merged into the year so far.
                getNetAmountRecieved();
			}
			else{

                previewModel = new PreviewModel();
                previewModel.setAge(age+i);
                previewModel.setYear(fpYear+i);
                // The new row goes into the map before it is filled; the setters below change the
                // same object, so the stored entry gets the values.
                linkedMap.put(fpYear+i, previewModel);

                riskCoverNormal = getRiskCoverNormal(i+1, plan);
                int premiumPaid = getPremium(fpYear+i, i+1);
                int normalAnnualPremium = getNormalAnnualPremium(i+1);

                previewModel.setRiskCoverNormal(riskCoverNormal);
                previewModel.setRiskCoverAccidential(getRiskCoverAccidential(previewModel.getRiskCoverNormal(), i+1));
                previewModel.setNormalAnnualPremium(normalAnnualPremium);
                previewModel.setPremium(premiumPaid);
                previewModel.setLoanValue(getLoanValue(i+1));
                previewModel.setSurrenderValue(getSurrenderValue(i + 1));
                previewModel.setAmountRecieved(getAmountRecieved(i+1));
                getNetAmountRecieved();
            }

            //Method to calculate term dynamically
            progress = 10+(Math.min(i+1, term)*incrementTerm);

            // The Runnable uses values captured for this row when it runs on the handler thread.
            mainProgress = MainActivity.progressStatusPlan+((IdeaMixCalculator.incrementPlan*progress)/100);
            final double termProgress = progress;
            final double planProgress = mainProgress;
            MainActivity.progressBarHandler.post(new Runnable() {
                public void run() {
                    MainActivity.progressBarTerm.setProgress((int) termProgress);
                    MainActivity.progressBarPlan.setProgress((int) planProgress);
                }
            });
            MainActivity.setTermText(String.valueOf(plan),String.valueOf((int) progress), String.valueOf(Math.min(i+1, term) + "/" + term));
            MainActivity.setPlanText(String.valueOf((int) mainProgress), String.valueOf(IdeaMixCalculator.calculatedPlans) + "/" + BIMData.getTotalPlans());
		}
		
	}

    @Override
    public void calculateBlissPlan() {

    }

    @Override
    public void calculateBlissPlan(String blissType) {

    }

    @Override
    public void calculateSpecificPlan() {
        // This path repeats calculatePlan's setup and loop without any progress reporting.
        age = bimData.getAge();
        plan = bimData.getPlan();
        bonus = bimData.getBonus();
        commutationRate = bimData.getCommutation_amnt();
        ppt = bimData.getPpt();
        rcaPPT = ppt;
        encashmentYear = 2;
        modeFactor = bimData.getModeFactor();
        fpYear = bimData.getYear(bimData.getDate());
        term = bimData.getTerm();
        fab = bimData.getFab();
        sumAssured = bimData.getSumAssured();

        for(int i = 0; i <= 100-age && !isStopped; i++)
        {
            previewModel = new PreviewModel();

            if(linkedMap.get(fpYear+i) != null)
            {
                previewModel = linkedMap.get(fpYear+i);
                riskCoverNormal = getRiskCoverNormal(i+1, plan);
                int premiumPaid = getPremium(fpYear+i, i+1);
                int normalAnnualPremium = getNormalAnnualPremium(i+1);

                previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal()+riskCoverNormal);
                previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential()+getRiskCoverAccidential(riskCoverNormal, i + 1));
                previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium()+normalAnnualPremium);
                previewModel.setPremium(previewModel.getPremium() + premiumPaid);
                previewModel.setLoanValue(previewModel.getLoanValue()+getLoanValue(i+1));
                previewModel.setAmountRecieved(previewModel.getAmountRecieved()+getAmountRecieved(i + 1));
                previewModel.setSurrenderValue((int) CustomMath.round(previewModel.getSurrenderValue()+getSurrenderValue(i+1),0));
                getNetAmountRecieved();
            }
            else{

                previewModel = new PreviewModel();
                previewModel.setAge(age+i);
                previewModel.setYear(fpYear+i);
                linkedMap.put(fpYear+i, previewModel);

                riskCoverNormal = getRiskCoverNormal(i+1, plan);
                int premiumPaid = getPremium(fpYear+i, i+1);
                int normalAnnualPremium = getNormalAnnualPremium(i+1);

                previewModel.setRiskCoverNormal(riskCoverNormal);
                previewModel.setRiskCoverAccidential(getRiskCoverAccidential(previewModel.getRiskCoverNormal(), i+1));
                previewModel.setNormalAnnualPremium(normalAnnualPremium);
                previewModel.setPremium(premiumPaid);
                previewModel.setLoanValue(getLoanValue(i+1));
                previewModel.setSurrenderValue(getSurrenderValue(i + 1));
                previewModel.setAmountRecieved(getAmountRecieved(i+1));
                getNetAmountRecieved();
            }
        }


    }

    @Override
    public void calculateCrorpatiPlan() {

    }

	/**
	 * Accidental cover equals the normal cover passed in, so it is also 0 in the final row.
	 */
	private int getRiskCoverAccidential(int riskCoverNormal2, int year) {
		return riskCoverNormal2;
	}

	/**
	 * Cover is the sum assured every year except the row where age+year is 101, which is the last
	 * loop row at age 100.
	 */
	private int getRiskCoverNormal(int year, int plan) {	
		return (year+age) == 101 ? 0 : sumAssured;
	}	

	private int getNormalAnnualPremium(int year) {
		return(year==1? bimData.getBasicPremium():0);		
	}

	/**
	 * A premium is charged only in policy year 1, and it is the basic premium; every later year
	 * contributes 0.
	 */
	private int getPremium(int year2, int year) {
        return year==1? bimData.getBasicPremium():0;
	}

	private int getAmountRecieved(int year) {
		// In the final row at age 100, the sum assured is paid out instead of a pension.
		if (age+year == 101) {
			return sumAssured;
		}
		purchasePrice = CustomMath.round(sumAssured, 0);
		// Year 1 skips the formula and returns the stored Pension, which is 0 on a fresh instance.
		// With a sum assured of 100000 a later year gives 9380.69, rounded to 9381; with 50000 the
		// result is 4690, below 6000, so it becomes 0.
		if (year > 1) {
			// Pension at 93.8069 per thousand, only paid within the allowed range
			Pension = (int) Math.round(purchasePrice*93.8069/1000);
			if (Pension < 6000 || Pension > 60000) {
				Pension = 0;
			}
		}
		return (int) Pension;
	}

	private void getNetAmountRecieved() {
		// Net is received minus premium. For example, 9381 received with 0 premium gives a net of
		// 9381 and own premium 0. A year with nothing received puts the whole premium under own
		// premium.
		if (previewModel.getAmountRecieved() > 0) {
			int netAmountReceived = previewModel.getAmountRecieved() - previewModel.getPremium();
			if (netAmountReceived > 0) {
				previewModel.setPremiumOwn(0);
				previewModel.setNetAmountRecieved(netAmountReceived);
			} else {
				previewModel.setPremiumOwn(Math.abs(netAmountReceived));
				previewModel.setNetAmountRecieved(0);
			}
		} else {
			previewModel.setPremiumOwn(previewModel.getPremium());
			previewModel.setNetAmountRecieved(0);
		}

	}

	private int getLoanValue(int year) {
		// A loan of 75 percent of the sum assured is available from year 4 on; for example, 100000
		// gives 75000. It drops to 0 in the final row.
		int loanValue = (year > 3) ?(sumAssured*75/100): 0;
		return (year+age) != 101 ? loanValue : 0;
	}
	private int getSurrenderValue(int year) {
		// From year 16 on, the surrender value equals the full sum assured. Before that, and in
		// the final row, it is 0.
		int surrValue = (year > 15) ?(sumAssured): 0;
		return (year+age) != 101 ? surrValue : 0;
	}


	@Override
	public void stopCalculating() {
		// The flag is only read in the loop condition, so the year in progress still finishes and
		// stays in linkedMap.
		isStopped = true;
	}

	@Override
	public List<String> getColumnNames() {
		return null;
	}
}
