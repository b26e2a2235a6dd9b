/*
 * Builds a year-by-year benefit illustration for one plan and merges it into a map, keyed by
 * calendar year, that other plan calculators also fill. calculatePlan reads inputs from BIMData
 * and, for advance premiums, loads factors through DBAdapter. It then walks the policy years from
 * the first premium year and adds risk cover, premiums, maturity amount and surrender value into
 * each year's PreviewModel. The helpers read fields set at the start of calculatePlan, so they
 * only make sense after that. Progress goes to MainActivity after each year, and stopCalculating
 * can end the loop from another thread.
 */
package norvorix;

import android.content.Context;

import com.velberio.bliss_norvorix.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import util.CustomMath;
import util.DBAdapter;

public class IMC_807 implements IMC {
	
	private Context context;
	
	private String dbPath;
	
	private BIMData bimData;
	
	/**
	 * Entries are created here for new years and added onto for years another plan already filled.
	 */
	private Map<Integer,PreviewModel> linkedMap;
	
	private DBAdapter adapter;
		
	private int modeFactor, age, plan, fpYear, ppt, term, sumAssured, riskCoverNormal, 
			encashmentYear, rcaPPT;	
	
	private String FABColumn;
	
	private ArrayList<Integer> yearList;
	
	private double surrenderValue;
	
	/**
	 * Stay at 1 unless calculatePlan loads them; getPremium may replace advModeFactor, and the new
	 * value carries into later years.
	 */
	private double advModeFactor = 1, advTFactor = 1;
	
	/**
	 * Volatile so a stop request from another thread is seen by the loop.
	 */
	private volatile boolean isStopped;
		
	private List<String> columnNames;
	
	public IMC_807(Context context, String dbPath, BIMData bimData,
					Map<Integer,PreviewModel> linkedMap) {
		this.context = context;
		this.dbPath = dbPath;
		this.bimData = bimData;
		this.linkedMap = linkedMap;
	}

	@Override
	public void calculatePlan() {
		
		age = bimData.getAge();
		plan = bimData.getPlan();
		ppt = bimData.getPpt();
		rcaPPT = ppt;
		encashmentYear = 2;
		modeFactor = bimData.getModeFactor();		
		fpYear = bimData.getYear(bimData.getDate());		
		term = bimData.getTerm();
		MainActivity.setTermText(String.valueOf(plan), "0", "1/" + String.valueOf(term));
		
		sumAssured = bimData.getSumAssured();
		FABColumn = getFABCount();
		
		// Advance factors are loaded only for non-single modes; otherwise both stay at 1.
		boolean isSinglePrem = bimData.getMode().equalsIgnoreCase("Single");
		if (bimData.getAdvPreYr() > 0 && !isSinglePrem) {			
			adapter = DBAdapter.getAdapter(context, dbPath);			
			advModeFactor = adapter.getAdvModeFactor(bimData.getMode(), String.valueOf(bimData.getAdvPreCount()));
			advTFactor = adapter.getAdvTFactor(bimData.getMode(), String.valueOf(12));
			if (bimData.isAdvPreContinuation()) {
				yearList = getPremiumYears(bimData.getAdvPreYr(), bimData.getAdvPreCount(), bimData.getPpt(),
						fpYear);
			}
		}
		
		MainActivity.setTermText(String.valueOf(plan), "10", "1/" + String.valueOf(term));
		// The term bar reserves 10 for setup and spreads 90 over the term; with term 15 each year
		// adds 6.
		double incrementTerm = (90d / term);
		progress = 0.0;
		
		// Runs term + 1 times, so the last pass (policy year term + 1) carries the maturity amount
		// and zero risk cover.
		for (int i = 0; i < term + 1; i++) {
			
			if (isStopped) { break; }			
			
			previewModel = new PreviewModel();
			
			// This calendar year already exists, so each value is added to it; age and year stay
			// as first set.
			if (linkedMap.get((fpYear + i)) != null) {
				previewModel = linkedMap.get(fpYear + i);
				final int year = i + 1;
				riskCoverNormal = getRiskCoverNormal(year, plan);
				int premium = getPremium((fpYear + i), year);
				int normalAnnualPremium = getNormalAnnualPremium(year);
				previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + riskCoverNormal);
				previewModel.setRiskCoverAccidential(
						previewModel.getRiskCoverAccidential() + getRiskCoverAccidential(riskCoverNormal, year));
				previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium() + normalAnnualPremium);
				previewModel.setPremium(previewModel.getPremium() + premium);
				previewModel.setLoanValue(previewModel.getLoanValue() + getLoanValue(i));
				surrenderValue = getSurrenderValue(i);
				previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved(i));
				// Rounds the summed surrender value, not this plan's share alone.
				previewModel.setSurrenderValue(
						(int)CustomMath.round((previewModel.getSurrenderValue() + surrenderValue), 0));
			}else{
				previewModel = new PreviewModel();
				previewModel.setAge(age + i);
				previewModel.setYear(fpYear + i);
				linkedMap.put((fpYear + i), previewModel);
				final int year = i + 1;
				riskCoverNormal = getRiskCoverNormal(year, plan);
				int premium = getPremium((fpYear + i), year);
				int normalAnnualPremium = getNormalAnnualPremium(year);
				previewModel.setRiskCoverNormal(riskCoverNormal);
				previewModel.setRiskCoverAccidential(getRiskCoverAccidential(previewModel.getRiskCoverNormal(), year));
				previewModel.setNormalAnnualPremium(normalAnnualPremium);
				previewModel.setPremium(premium);
				previewModel.setAmountRecieved(getAmountRecieved(i));
				previewModel.setLoanValue(getLoanValue(i));
				surrenderValue = getSurrenderValue(i);
				previewModel.setSurrenderValue((int)CustomMath.round(surrenderValue, 0));
			}
			
			// Math.min caps the extra pass at term: with term 15, i 15 gives 10 + 6 * 15 = 100.
			progress = 10 + ((incrementTerm * (double) Math.min(i + 1, term)));
			mainProgress = MainActivity.progressStatusPlan + 
					(IdeaMixCalculator.incrementPlan * (progress) / 100);
			
			// The runnable reads progress and mainProgress when it runs, not when it is posted.
			MainActivity.progressBarHandler.post(new Runnable() {
				
				@Override
				public void run() {
					MainActivity.progressBarTerm.setProgress((int)progress);
					MainActivity.progressBarPlan.setProgress((int)mainProgress);					
				}
			});
			
			MainActivity.setTermText(String.valueOf(plan), String.valueOf((int)progress), 
					Math.min(i + 1, term) + "/" + term);
			MainActivity.setPlanText(String.valueOf((int)mainProgress),
					IdeaMixCalculator.calculatedPlans + "/" + BIMData.getTotalPlans());	
		}
	}
	
	/**
	 * Up to 25000 is FAB1, 25001 to 50000 FAB2, 50001 to 199999 FAB3, 200000 and up FAB4, so every
	 * int lands in one band.
	 */
	private String getFABCount() {
		
		if (sumAssured <= 25000) {
			FABColumn = "FAB1";
		}else if (sumAssured >= 25001 && sumAssured <= 50000){
			FABColumn = "FAB2";
		}else if (sumAssured >= 50001 && sumAssured <= 199999){
			FABColumn = "FAB3";
		}else if (sumAssured >= 200000){
			FABColumn = "FAB4";
		}
		
		return FABColumn;
	}
			
	/**
	 * Sum assured for policy years 1 to term, 0 on the extra pass.
	 */
	private int getRiskCoverNormal(int year, int plan) {
		
		int temp = 0;
		
		if (year <= term) {
			temp = sumAssured;
		}
		
		return temp;
	}

	/**
	 * Single-pay (ppt 1) adds no accident benefit. Otherwise sumDAB is added while year is within
	 * ppt and, if a DAB age limit is set, age + year stays within it; age 30, limit 70, ppt 12,
	 * year 5 gets sum assured plus sumDAB.
	 */
	private int getRiskCoverAccidential(int riskCoverNormal, int year) {
		
		int temp = riskCoverNormal;
		
		if (ppt == 1) {
			return riskCoverNormal;
		}
		
		if (bimData.getDabAgeMax() > 0) {
			if ((age + year) <= bimData.getDabAgeMax() && year <= rcaPPT) {
				temp = riskCoverNormal + bimData.getSumDAB();
			}
		}else{
			if (year <= rcaPPT) {
				temp = riskCoverNormal + bimData.getSumDAB();
			}
		}
		
		return temp;
	}
	
	/**
	 * Total premium within ppt, less the DAB premium once age + year passes the DAB age limit, or
	 * 70 when none is set, times modeFactor; 0 after ppt.
	 */
	private int getNormalAnnualPremium(int year){
		
		int temp = 0;
		
		if (year <= ppt) {
			temp = bimData.getTotalPremium();
			if (bimData.getDabAgeMax() > 0) {
				if ((year + age) > bimData.getDabAgeMax()) {
					temp = bimData.getTotalPremium() - bimData.getDabPremium();
				}
			}else{
				if ((age + year) > 70) {
					temp = bimData.getTotalPremium() - bimData.getDabPremium();
				}
			}
		}
		
		temp = temp * modeFactor;		

		return temp;
	}
	
	/**
	 * refYr is a calendar year, year a 1-based policy year; the same DAB-adjusted premium is then
	 * reshaped by any advance schedule.
	 */
	private int getPremium(final int refYr, final int year) {
		
		int temp = 0;
		
		if (year <= ppt) {
			int totalPremium = bimData.getTotalPremium();
			if (bimData.getDabAgeMax() > 0) {
				if ((year + age) > bimData.getDabAgeMax()) {
					totalPremium = bimData.getTotalPremium() - bimData.getDabPremium();
				}
			}else{
				if ((age + year) > 70) {
					totalPremium = bimData.getTotalPremium() - bimData.getDabPremium();
				}
			}
			
			if (bimData.getAdvPreYr() > 0) {
				int advPreYr = bimData.getAdvPreYr();
				int advPreCount = bimData.getAdvPreCount();
				// Years not matched below keep a premium of 0
				if (bimData.isAdvPreContinuation()) {
					if (yearList.contains(refYr)) {
						// Years before the advance year pay the total premium without the DAB
						// deduction.
						if (refYr < advPreYr) {
							temp = bimData.getTotalPremium();
						}else if (refYr == advPreYr) {
							temp = (int)CustomMath.round((totalPremium + ((totalPremium*advModeFactor)*advTFactor)), 0);						
						}else if (refYr > advPreYr) {
							int factorMode = 0;
							// The block shrinks if it would pass the last premium year fpYear +
							// ppt - 1: with fpYear 2020, ppt 10, count 3, refYr 2025 keeps 3 and
							// refYr 2027 gets 2029 - 2027 = 2.
							if ((refYr + advPreCount) < (fpYear + ppt - 1)) {
								factorMode = advPreCount;
							}else {
								factorMode = (fpYear + ppt - 1) - refYr;
							}
							
							if (factorMode < advPreCount) {
								advModeFactor = adapter.getAdvModeFactor(bimData.getMode(), String.valueOf(factorMode));
							}
							temp = (int)CustomMath.round(((totalPremium*advModeFactor)*advTFactor), 0);
						}
					}				
				}else{				
					if (refYr < advPreYr) {
						temp = bimData.getTotalPremium();
					}else if (refYr == advPreYr) {						
						int factorMode = 0;
						if ((refYr + advPreCount) < (fpYear + ppt - 1)) {
							factorMode = advPreCount;
						}else {
							factorMode = (fpYear + ppt - 1) - refYr;
						}
						
						if (factorMode < advPreCount) {
							advModeFactor = adapter.getAdvModeFactor(bimData.getMode(), String.valueOf(factorMode));
						}
						temp = (int)CustomMath.round((totalPremium + (((totalPremium)*advModeFactor)*advTFactor)), 0);
					}else if(refYr > (advPreYr+advPreCount) && refYr > (advPreYr+advPreCount)){
						temp = totalPremium;
					}
				}
			}else{
				temp = totalPremium;
			}
		}
		
		temp = temp * modeFactor;
		
		return temp;
	}
	
	/**
	 * Each year up to advYr, then one every advCount years; the jump is added before the bound
	 * check, so fpYear 2020, ppt 10, advYr 2022, advCount 3 gives 2020, 2021, 2022, 2025, 2028,
	 * 2031.
	 */
	private ArrayList<Integer> getPremiumYears(int advYr, int advCount, int ppt, int fpYear) {
		
		ArrayList<Integer> temp = new ArrayList<Integer>();
		
		for (int i = fpYear; i <= (fpYear+ppt); i++) {
			if (i < advYr) {
				temp.add(i);
			}else if (i == advYr) {
				temp.add(i);
			}else{
				i = i + advCount - 1;
				temp.add(i);
			}
		}
		
		return temp;
	}

	/**
	 * year is the 0-based index, so only the extra pass pays; sumAssured / 1000 is integer
	 * division: 100000 with loyalty 50 gives 105000.
	 */
	private int getAmountRecieved(int year){
		
		int temp = 0;
		if (year == term) {
			temp = (int)CustomMath.round(sumAssured + 
					(bimData.getLoyality() * (sumAssured / 1000)), 0);
		}
		
		return temp;
	}
	
	/**
	 * year is the 0-based index. Single-pay gets 90% of basic premium from index 1; others get
	 * basic times modeFactor times index times 0.3 from index 2, so basic 10000, index 3 gives
	 * 9000; 0 from index term.
	 */
	private double getSurrenderValue(int year){

		surrenderValue = 0.0;
		
		double factor;
		if (ppt == 1) {
			encashmentYear = 1;
			factor = 0.9;
		}else {
			encashmentYear = 2;
			factor = 0.3;
		}
			
		if (year >= encashmentYear) {
			if (year < term) {
				if (ppt == 1) {
					surrenderValue = CustomMath.round((bimData.getBasicPremium() * factor), 0);
				}else {
					surrenderValue = CustomMath.round((((bimData.getBasicPremium() * modeFactor) * year) * factor), 0);
				}
			}
		}
				
		return surrenderValue;
	}
	
	/**
	 * Always 0, so loan values add nothing.
	 */
	private int getLoanValue(int year){
		
		double loanValue = 0.0;
						
		return (int)loanValue;
	}
		
	private PreviewModel previewModel;
	
	private double progress, mainProgress;
	
	@Override
	public List<String> getColumnNames() {
		return columnNames;
	}

	@Override
	public void calculateSpecificPlan() {
		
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

	@Override
	public void stopCalculating() {
		// The loop checks this only at the start of each year.
		isStopped = true;
	}
}
