/*
 * Builds a year-by-year benefit and premium projection for one plan and merges it into a map of
 * PreviewModel rows keyed by calendar year, shared with the caller. calculatePlan reads the inputs
 * from BIMData, sets the encashment year and accident-cover cutoff by plan code, and loads
 * advance-premium factors from the database when an advance year is set. It then loops from the
 * first policy year until the insured reaches age 100 or stopCalculating is called, filling each
 * row from the private helpers. Progress bars and texts in MainActivity are updated after each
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

public class IMC_149 implements IMC {

	private PreviewModel previewModel;
	private List<String> columnNames;
	private BIMData bimData;
	private int plan = 0;
	private int age, term, fab, bonus, sumAssured;
	private int ppt, modeFactor =1 , riskCoverNormal, rcaPPT;
	private int fpYear;
	private int encashmentYear;
	private String FABColumn,dbPath;
	private double progress, mainProgress,  surrenderValue;
	private DBAdapter adapter;
	private double incrementTerm;
	/**
	 * Written by stopCalculating, possibly from another thread, and read once per loop pass in
	 * calculatePlan.
	 */
	private volatile boolean isStopped = false;
	private Context context;
	/**
	 * Rows already in the map are added to rather than replaced, so several plans can sum into one
	 * table.
	 */
	private Map<Integer, PreviewModel> linkedMap;
	/**
	 * Both default to 1 and are only reloaded when an advance premium year is set.
	 */
	private double advModeFactor = 1, advTFactor = 1;
	/**
	 * Built only for advance continuation; getPremium reads it only in that branch.
	 */
	private ArrayList<Integer> yearList; 

	public IMC_149(Context context, String dbPath, BIMData bimData, Map<Integer, PreviewModel> linkedMap) {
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
		
		// Defaults to the premium term; plan 8 overrides it below.
		rcaPPT = bimData.getPpt();
		
		// policy runs up to age 100
		 int RCATerm = (100 - age) + 1;
		 
			// Plan 162 allows surrender from year 1; plan 8 also limits accident cover, e.g. age
			// 30 gives rcaPPT 40.
			switch (plan) {
			case 162:
					encashmentYear = 1;
			
				break;
			case 8:
				encashmentYear = 2;
				rcaPPT = 70-age;
			
				break;
			default:
				encashmentYear = 2;
			
				break;
			}
	   
		 modeFactor = bimData.getModeFactor();
		fpYear = bimData.getYear(bimData.getDate());
		term = bimData.getTerm();
		MainActivity.setTermText(String.valueOf(plan), "0", 1 + "/" + term);

		fab = bimData.getFab();
		sumAssured = bimData.getSumAssured();

		FABColumn = getFABCount();
		
		// Advance-premium factors are loaded only for non-single modes.
		boolean isSinglePay = bimData.getMode().equalsIgnoreCase("Single");
		
		if (bimData.getAdvPreYr() >0 && !isSinglePay) {
			adapter = DBAdapter.getAdapter(context, dbPath);
			advModeFactor = adapter.getAdvModeFactor(bimData.getMode(), String.valueOf(bimData.getAdvPreCount()));
			advTFactor = adapter.getAdvTFactor(bimData.getMode(), String.valueOf(12));
		
			if(bimData.isAdvPreContinuation())
			{
			yearList = getPremiumYears(bimData.getAdvPreYr(),bimData.getAdvPreCount(), bimData.getPpt(), fpYear);
			
			}
		}

		MainActivity.setTermText(String.valueOf(plan), "10", 1 + "/" + term);

		// After setup the term bar stands at 10, and the remaining 90 is spread over the term;
		// term 20 gives 4.5 per year, and years past the term stay at 100.
		incrementTerm = (double) 90 / (double) term;
		progress = 0;
		for (int i = 0; i < RCATerm && !isStopped; i++) {

			previewModel = new PreviewModel();
			// An existing row means another plan already filled this year, so each value is added
			// to it.
			if (linkedMap.get(fpYear + i) != null) {

				previewModel = linkedMap.get(fpYear + i);
				riskCoverNormal = getRiskCoverNormal(i + 1, plan);
				int premium = getPremium(fpYear + i, i + 1);
				int normalAnnualPrem = getNormalAnnualPremium(i + 1);
				previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + riskCoverNormal);
				previewModel.setRiskCoverAccidential(
						previewModel.getRiskCoverAccidential() + getRiskCoverAccidential(riskCoverNormal, i+1));
				previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium() + normalAnnualPrem);
				previewModel.setPremium(previewModel.getPremium() + premium);
				// getLoanValue also stores the surrender value in a field, so it must run before
				// the surrender value is written on the next step.
				previewModel.setLoanValue(previewModel.getLoanValue() + getLoanValue(i));
				
				previewModel.setSurrenderValue((int) CustomMath.round(previewModel.getSurrenderValue()+surrenderValue, 0));

				previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved(i));

			} else {

				// The row is put into the map before it is filled; the later setters change the
				// same object.
				previewModel = new PreviewModel();
				previewModel.setAge(((i) + age));
				previewModel.setYear(fpYear + ((i)));
				linkedMap.put(fpYear + ((i)), previewModel);
				riskCoverNormal = getRiskCoverNormal(i + 1, plan);
				int premium = getPremium(fpYear + i, i + 1);
				int normalAnnualPrem = getNormalAnnualPremium(i + 1);
				previewModel.setRiskCoverNormal(riskCoverNormal);
				previewModel.setRiskCoverAccidential(getRiskCoverAccidential(previewModel.getRiskCoverNormal(), i+1));
				previewModel.setNormalAnnualPremium(normalAnnualPrem);
				previewModel.setPremium(premium);
				previewModel.setLoanValue(getLoanValue(i));
				previewModel.setSurrenderValue((int) CustomMath.round(surrenderValue, 0));
				previewModel.setAmountRecieved(getAmountRecieved(i));

			}
			progress = (10 + (incrementTerm * Math.min(i + 1, term)));
			mainProgress = MainActivity.progressStatusPlan
					+ (((IdeaMixCalculator.incrementPlan * progress) / 100));

			// The progress bars are updated through the handler, while the text setters below are
			// called directly from this loop.
			MainActivity.progressBarHandler.post(new Runnable() {
				public void run() {
					MainActivity.progressBarTerm.setProgress((int) progress);
					MainActivity.progressBarPlan.setProgress((int) mainProgress);
				}
			});

			MainActivity.setTermText(String.valueOf(plan), String.valueOf((int) progress), Math.min(i + 1, term) + "/" + term);

			MainActivity.setPlanText(String.valueOf((int) mainProgress),
					IdeaMixCalculator.calculatedPlans + "/" + BIMData.getTotalPlans());
		}
	}

	private String getFABCount() {

		// Bands the sum assured into a table column, e.g. 60000 gives FAB3.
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

	private int getRiskCoverNormal(int policyYear, int plan) {

		// Cover drops to 0 in the year the insured reaches age 100.
		if(((policyYear-1)+age)==100)
		{
			return 0;
		}
		
		// After the term only the sum assured is covered.
		if (policyYear > term) {
			return sumAssured;
		}

		double fxbtemp = 0;
		// At the term the FAB rate comes from BIMData; from year 15 up to the term it is read from
		// the table for this plan and year.
		if (policyYear == term) {
			fxbtemp = (sumAssured / 1000.0) * fab;
		}

		else if (policyYear >= 15) {
			adapter = DBAdapter.getAdapter(context, dbPath);
			
			int fabValue = adapter.getFABValue(String.valueOf(bimData.getPlan()), String.valueOf(policyYear), FABColumn);
			fxbtemp = (sumAssured / 1000.0) * fabValue;
		}

		// Adds the sum assured, the bonus per thousand for each year, the FAB part and the sum TR;
		// e.g. sum assured 100000, bonus 50, year 10, FAB part 0 gives 150000 plus the sum TR.
		fxbtemp = (double) sumAssured + (((double) sumAssured * (double) bonus) / 1000.00) * policyYear
				+ fxbtemp+bimData.getSumTR();

		return (int) CustomMath.round(fxbtemp, 0);
	}

	// adds the sum assured, capped at 500000, to the given risk cover
	private int getRiskCoverAccidential(int riskCoverNormal, int policyYear) {

		int cappedSumAssured = sumAssured;
		
		if(cappedSumAssured >500000){
			cappedSumAssured = 500000;
		}
		
		// With a DAB maximum age the capped sum is always added; otherwise it stops after rcaPPT
		// once age plus year reaches 72, e.g. age 40, rcaPPT 20, year 32 adds nothing.
		if (bimData.getDabAgeMax() > 0) {
			riskCoverNormal = riskCoverNormal + cappedSumAssured;
		} else {
			
			if (policyYear > rcaPPT && policyYear + age >= 72) {
				return riskCoverNormal;
			} else {
				riskCoverNormal = riskCoverNormal + cappedSumAssured;
				return riskCoverNormal;
			}
			
		}
		return riskCoverNormal;

	}

	private int getNormalAnnualPremium(int policyYear) {
		int normalAnnualPremium = 0;
		// Zero after the premium term; within it the DAB premium is dropped once the age passes
		// the DAB maximum age, or 70 when none is set.
		if (policyYear <= ppt) {
			
			if (bimData.getDabAgeMax() > 0) {
				
				if (policyYear + age <= bimData.getDabAgeMax()) {
					normalAnnualPremium = bimData.getTotalPremium();

				} else {
					normalAnnualPremium = bimData.getTotalPremium() - bimData.getDabPremium();
				}
			} else {
				if (age + policyYear <= 70) {
					normalAnnualPremium = bimData.getTotalPremium();
				} else {
					normalAnnualPremium = bimData.getTotalPremium() - bimData.getDabPremium();
				}
			}

		} else {
			normalAnnualPremium = 0;
		}
		return normalAnnualPremium;
	}

	/**
	 * Called with the calendar year and the one-based policy year; the advance rules compare the
	 * calendar year with the advance year.
	 */
	private int getPremium(int year, int policyYear) {
		int premium = 0;
		if (policyYear <= ppt) {
			if (bimData.getDabAgeMax() > 0) {
				
				if (policyYear + age <= bimData.getDabAgeMax()) {
					premium = bimData.getTotalPremium();
				} else {
					premium = bimData.getTotalPremium() - bimData.getDabPremium(); 
				}
			} else {
				if (age + policyYear <= 70) {
					premium = bimData.getTotalPremium();
				} else {
					premium = bimData.getTotalPremium() - bimData.getDabPremium();
				}
			}

			if (bimData.getAdvPreYr() > 0) {

				int advPreYr = bimData.getAdvPreYr();
				int advPreYrCount = bimData.getAdvPreCount();
				if (bimData.isAdvPreContinuation()) {
					// With continuation, years not in yearList get no premium.
					if (yearList.contains(year)) {
					if(year < advPreYr)
					{
						premium = bimData.getTotalPremium();
					}
					else if(year == advPreYr)
					{
						// In the advance year, the normal premium plus the advance part is
						// charged.
						premium = (int) CustomMath
								.round((premium + advModeFactor * premium * advTFactor), 0);
						
					}
					
					else if (year > advPreYr) {
	
						int lastPreYear = fpYear + ppt;
						int yearCounter = 0;
						int advPremCount = advPreYrCount;
						// Advance years are capped by the years left; e.g. first year 2020, ppt
						// 10, year 2027, count 5 gives 2030 - 1 - 2027 = 2.
						if (advPreYrCount + year < lastPreYear - 1) {
							yearCounter = advPreYrCount;
						} else {
							yearCounter = lastPreYear - 1 - year;
						}
						if (yearCounter < advPremCount) {
							// This overwrites the shared field, so later years use this factor
							// until it is reloaded.
							advModeFactor = adapter.getAdvModeFactor(bimData.getMode(), String.valueOf(yearCounter));
						}
						premium = (int) CustomMath
								.round((premium * advModeFactor * advTFactor), 0);
					}
					
				} else {
					premium = 0;
				}
				}

				else {

					if (year < advPreYr) {

						// Before the advance year the full premium is charged, including the DAB
						// part.
						premium = bimData.getTotalPremium();
					} else if (year == advPreYr) {
						int lastPreYear = fpYear + ppt;
						int yearCounter = 0;
						int advPremCount = advPreYrCount;
						if (advPreYrCount + year < lastPreYear - 1) {
							yearCounter = advPreYrCount;
						} else {
							yearCounter = lastPreYear - 1 - year;
						}
						if (yearCounter < advPremCount) {
							advModeFactor = adapter.getAdvModeFactor(bimData.getMode(), String.valueOf(yearCounter));
						}
						premium = (int) CustomMath
								.round((premium + advModeFactor * premium * advTFactor), 0);
					} else if (year <= advPreYr + advPreYrCount) {
						// already paid in advance
						premium = 0;
					} 
				}
			}
		}
		// The mode factor scales every case, including zero.
		premium = (premium * modeFactor);
		return premium;
	}

	// years in which a premium is due; an advance payment covers the following years
	private ArrayList<Integer> getPremiumYears(int advPreYr, int advPreYrCount, int ppt, int fpYear2) {
			ArrayList<Integer> yearList = new ArrayList<Integer>();
			// Runs over the calendar years fpYear2 to fpYear2 + ppt, both included.
			for(int i = fpYear2;i <= (fpYear2+ppt);i ++)
			{
				if(i < advPreYr)
				{
					yearList.add(i);
				}
				else if(i == advPreYr)
				{
					yearList.add(i);
					
				}
				else 
				{
					// After the advance year, i jumps by the count less one and the loop adds one,
					// so years are added a count apart; e.g. years 2020 to 2030, advance year
					// 2023, count 3 gives 2020 to 2023, 2026, 2029 and 2032.
					i=(i+advPreYrCount-1);
					yearList.add(i);
				}
			}
			return yearList;
		}
	
	

	private int getAmountRecieved(int policyYear) {

		// calculatePlan passes the zero-based loop index here; at the term this returns the normal
		// cover less the sum TR.
		if (bimData.getTerm() == policyYear) {
			return getRiskCoverNormal(policyYear, plan)-bimData.getSumTR();
		} else if ((policyYear + age) == 100) {
			return sumAssured;
		} else {
			return 0;
		}

	}

	private int getLoanValue(int policyYean) {
		// Stores the surrender value in the field that calculatePlan writes to the row after this
		// call.
		surrenderValue = getSurrenderValue(policyYean);
		// The loan value is 90 percent of the surrender value, e.g. 45000 gives 40500.
		return (int) CustomMath.round((surrenderValue * 90) / 100, 0);
	}

	private double getSurrenderValue(int policyYear) {
		double result = 0;

		// Below the encashment year the result stays 0.
		if (policyYear >= encashmentYear && policyYear < ppt) {
			double sumAssuredToPay = sumAssured;
			double yearsPaid, pptYears;
			double policyYeartemp = policyYear <= ppt?policyYear:ppt;
			yearsPaid = policyYeartemp;
			pptYears = ppt;

			// Paid-up part of the sum assured, e.g. 100000 over ppt 20 at year 5 gives 25000.
			double sumAssuredFactor = sumAssuredToPay * yearsPaid / pptYears;

			double surrenderFactor = DBAdapter.getAdapter(context, dbPath).getSurrenderFactor(policyYear, ppt, "SV");

			// Integer division: bonus 40 on 100000 gives 4000 per year, 20000 at year 5.
			double bonusValue = ((double) ((sumAssured * bonus / 1000) * policyYear));

			result = ((sumAssuredFactor + bonusValue) * surrenderFactor) / 100;
		} else if ((policyYear >= ppt)) {
			DBAdapter adapter = DBAdapter.getAdapter(context, dbPath);
			// From the premium term on, the factor is looked up by attained age.
			int intColumnValue = bimData.getAge() + policyYear;
			double surrenderValuefactor = adapter.getSurrenderFactor149("d06", "SurVal2a", intColumnValue);
			result = (sumAssured * surrenderValuefactor) / 100;
		}

		return result;
	}

	@Override
	public void stopCalculating() {
		// The loop stops before its next year, and rows already written stay in the map.
		isStopped = true;
	}

	@Override
	public List<String> getColumnNames() {
		return null;
	}

	@Override
	public void calculateSpecificPlan() {
		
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


}
