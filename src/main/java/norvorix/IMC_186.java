/*
 * Builds a year-by-year projection for one insurance plan into a shared map keyed by calendar
 * year, adding onto any entries already there. calculatePlan reads its inputs from BIMData and,
 * when an advance-premium year is set, loads advance factors from the database. It then walks
 * policy years from 0 to term in order, computing risk cover, premiums, loan and surrender values,
 * and reports progress to MainActivity through its handler. Several results pass between methods
 * in fields, such as the running riskCover and the surrenderValue set by getLoanValue, so the call
 * order matters. stopCalculating sets a volatile flag that ends the loop and skips the final
 * amount received.
 */
package norvorix;

import android.content.Context;

import com.velberio.bliss_norvorix.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import util.CustomMath;
import util.DBAdapter;

public class IMC_186 implements IMC {
	private Map<Integer, PreviewModel> linkedMap;
	private BIMData bimData;
	private Context context;
	private PreviewModel previewModel;
	/**
	 * riskCover is a running total that getRiskCoverNormal builds on from one call to the next, so
	 * it depends on years being processed from year 1 upward.
	 */
	private int age, ppt, modeFactor = 1, fpYear, term, riskCover, riskCoverNormal, encashmentYear, bonus, 
			rcaPPT, sumAssured, fab;
	private float tax;
	/**
	 * surrenderValue is written by getSurrenderValue, which runs inside getLoanValue, and is read
	 * back by calculatePlan afterwards.
	 */
	private double surrenderValue, mainProgress, incrementTerm, ammountReceived;
	private double advModeFactor = 1,advTFactor = 1;
	private String mode, FABColumn;
	private String dbPath;
	private DBAdapter adapter;
	/**
	 * Volatile because stopCalculating may be called from a different thread than the one running
	 * calculatePlan.
	 */
	private volatile boolean isStopped;
	private ArrayList<Integer> yearList;
	private List<String> columnNames;
	private double progress;
	
	public IMC_186(Context context, String dbPath, BIMData bimData, Map<Integer, PreviewModel> linkedMap) {
		this.context = context;
		this.dbPath = dbPath;
		this.bimData = bimData;
		this.linkedMap = linkedMap;
	}
	
	@Override
	public void calculatePlan() {
		age = bimData.getAge();
		int plan = bimData.getPlan(); 
		bonus = bimData.getBonus();
		ppt = bimData.getPpt();
		encashmentYear = 1;
		rcaPPT = ppt;
		// For plan 8 the accidental-cover period runs to age 70, so at age 30 rcaPPT is 40 instead
		// of the paying term.
		if(plan == 8) {
			rcaPPT = 70 - age;
		}
		modeFactor = bimData.getModeFactor();
		fpYear = bimData.getYear(bimData.getDate());
		term = bimData.getTerm();
		MainActivity.setTermText(String.valueOf(plan), "" + 0, "" + 1 + "/" + term);
		mode = bimData.getMode();
		fab = bimData.getFab();
		sumAssured = bimData.getSumAssured();
		// Converts a percentage to a fraction, so 18 becomes 0.18.
		tax = BIMData.getTax() / 100.0F;
		FABColumn = getFABCount();
		boolean isSingle = bimData.getMode().equalsIgnoreCase("Single");
		
		// The adapter and the advance factors are set only here, and yearList only when
		// continuation is on. getPremium relies on them in the same cases.
		if(bimData.getAdvPreYr() > 0 && !isSingle){
			adapter = DBAdapter.getAdapter(context, dbPath);
			advModeFactor = adapter.getAdvModeFactor(bimData.getMode(), String.valueOf(bimData.getAdvPreCount()));
			advTFactor = adapter.getAdvTFactor(bimData.getMode(), String.valueOf(12));
			if(bimData.isAdvPreContinuation()){
				yearList = getPremiumYears(bimData.getAdvPreYr(), bimData.getAdvPreCount(), bimData.getPpt(), fpYear);
			}
		}
		
		MainActivity.setTermText(String.valueOf(plan), "" + 10, "" + 1 + "/" + term);
		// Term progress spans 10 to 100. For a term of 20 each year adds 4.5, so year 20 reaches
		// 100.
		incrementTerm = (double) 90 / term;
		progress = 0;
		for(int year = 0; year < term + 1 && !isStopped; year++) {
			previewModel = new PreviewModel();
			// An existing entry for this calendar year comes from another plan, so this plan's
			// values are added onto it instead of replacing it.
			if(linkedMap.get(fpYear+year) != null) {
				previewModel = linkedMap.get(fpYear+year);
				// RiskCover Normal
				riskCoverNormal = getRiskCoverNormal(year+1, plan);
				// Premium
				int premium = getPremium(fpYear+year, year+1);
				// Normal Annual Premium
				int normalAnnualPremium = getNormalAnnualPremium(year+1);
				
//				Accumulate the values
				previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + riskCoverNormal);
				previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + getRiskCoverAccidential(riskCoverNormal, year+1));
				previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium() + normalAnnualPremium);
				previewModel.setPremium(previewModel.getPremium() + premium);
				// getLoanValue must run before the next line because it refreshes the
				// surrenderValue field that the next line reads.
				previewModel.setLoanValue(previewModel.getLoanValue() + getLoanValue(year));
				previewModel.setSurrenderValue((int) CustomMath.round(previewModel.getSurrenderValue() + surrenderValue,0));
			} else {
				previewModel = new PreviewModel();
				previewModel.setAge(age+year);
				previewModel.setYear(fpYear+year);
				linkedMap.put(fpYear+year, previewModel);
				// RiskCover Normal 
				riskCoverNormal = getRiskCoverNormal(year+1, plan);
				// Premium
				int premium = getPremium(fpYear+year, year+1);
				// Normal Annual Premium
				int normalAnnualPremium = getNormalAnnualPremium(year+1);
				
				previewModel.setRiskCoverNormal(riskCoverNormal);
				previewModel.setRiskCoverAccidential(getRiskCoverAccidential(previewModel.getRiskCoverNormal(), year+1));
				previewModel.setNormalAnnualPremium(normalAnnualPremium);
				previewModel.setPremium(premium);
				previewModel.setLoanValue(getLoanValue(year));
				previewModel.setSurrenderValue((int) CustomMath.round(surrenderValue,0));
			}
			progress = incrementTerm * (double)year + 10;
			// Plan-level progress adds this plan's share, scaled by term progress, onto the
			// progress already reached.
			mainProgress = MainActivity.progressStatusPlan + IdeaMixCalculator.incrementPlan * progress / 100.0;
			// The runnable reads progress when it runs on the handler thread.
			MainActivity.progressBarHandler.post(new Runnable() {
				@Override
				public void run() {
					MainActivity.progressBarTerm.setProgress((int) progress);
					MainActivity.progressBarPlan.setProgress((int) mainProgress);
				}
			});
			MainActivity.setTermText(String.valueOf(plan), "" + (int) progress , "" + (year+1) + "/" + term);
			MainActivity.setPlanText(String.valueOf((int) mainProgress), IdeaMixCalculator.calculatedPlans + "/" + BIMData.getTotalPlans());
		}
		// Amount Recieved
		if(!isStopped) {
			// The maturity amount is booked in the calendar year the term ends, and it is added to
			// any amount already stored there.
			if(linkedMap.get(fpYear+term) == null) {
				previewModel = new PreviewModel();
				linkedMap.put(fpYear+term, previewModel);
				previewModel.setAmountRecieved(getAmountRecieved(term));
			} else {
				previewModel = linkedMap.get(fpYear+term);
				previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved(term));
			}
		}
	}
	
	/**
	 * Maps sum assured to a band name and also stores it in the field. For example, 25000 gives
	 * FAB1 and 60000 gives FAB3.
	 */
	private String getFABCount() {
		if(sumAssured <= 25000) {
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
	 * Method to find the cumulative normal risk cover for a policy year,
	 * adding the bonus on the premiums paid so far.
	 * @param year
	 * @param plan
	 * @return riskcover
	 */
	private int getRiskCoverNormal(int year, int plan) {
		// In year 1 the bonus is taken on the first premium alone. With sumAssured 100000, premium
		// 5000 and bonus 40, the cover is 100000 + 200 = 100200.
		if(year == 1) {
			riskCover = (int) CustomMath.round(sumAssured + (double) bimData.getTotalPremium() * bonus / 1000, 0);
		} else if(year > 1 && year <= ppt) {
			// Adds the bonus on all premiums paid so far. With a second premium of 4800 in year 2,
			// it adds (5000 + 4800) × 40 / 1000 = 392, giving 100592.
			riskCover = (int) CustomMath.round(riskCover + ((double) bimData.getTotalPremium() + (bimData.getSecondPremium() * (year-1))) * bonus / 1000, 0);
		} else if(year > ppt && year <= term) {
			// After the paying term the premiums paid stop growing, so each year adds the same
			// bonus amount.
			riskCover = (int) CustomMath.round(riskCover + ((double) bimData.getTotalPremium() + (bimData.getSecondPremium() * (ppt-1))) * bonus / 1000, 0);
		} else {
			// Years past term return 0 without changing riskCover. calculatePlan asks for year
			// term+1 on its last pass.
			return 0;
		}
		return riskCover;
	}
	
	private int getRiskCoverAccidential(int riskCoverNormal, int year) {
		int riskCoverAcc;
		// The DAB sum is added only within rcaPPT and, when a DAB maximum age is set, only while
		// age plus year stays within it.
		if(bimData.getDabAgeMax() > 0) {
			if(age + year <= bimData.getDabAgeMax()) {
				if(year <= rcaPPT) {
					riskCoverAcc = riskCoverNormal + bimData.getSumDAB();
				} else {
					riskCoverAcc = riskCoverNormal;
				}
			} else {
				riskCoverAcc = riskCoverNormal;
			}
		} else {
			if(year <= rcaPPT) {
				riskCoverAcc = riskCoverNormal + bimData.getSumDAB();
			} else {
				riskCoverAcc = riskCoverNormal;
			}
		}
		return riskCoverAcc;
	}
	
	private int getNormalAnnualPremium(int year) {
		int subsPremium = 0;
		if(year == 1) {
			subsPremium = bimData.getTotalPremium();
		} else if(year > 1 && year <= ppt) {
			subsPremium = bimData.getSecondPremium();
		} else if(year > ppt) {
			subsPremium = 0;
		}
		
		// Once the holder passes the DAB age limit, or 70 when no limit is set, the premium
		// becomes the total less the DAB premium. This applies even after the paying term.
		if(bimData.getDabAgeMax() > 0) {
			if(year + age <= bimData.getDabAgeMax()) {
				
			} else {
				subsPremium = bimData.getTotalPremium() - bimData.getDabPremium();
			}
		} else {
			if(age + year <= 70) {
			} else {
				subsPremium = bimData.getTotalPremium() - bimData.getDabPremium();
			}
		}
		subsPremium = subsPremium * modeFactor;
		return subsPremium;
	}

	private int getPremium(int year, int yr) {
		int premium = 0;
		if(yr == 1) {
			premium = bimData.getTotalPremium();
		} else if (yr > 1 && yr <= ppt) {
			premium = bimData.getSecondPremium();
		} else
			premium = 0;
		if(bimData.getDabAgeMax() > 0) {
			if(yr + age <= bimData.getDabAgeMax()) {
				
			} else {
				premium = bimData.getTotalPremium() - bimData.getDabPremium();
			}
		} else {
			if(age + yr <= 70) {
			} else {
				premium = bimData.getTotalPremium() - bimData.getDabPremium();
			}
		}
		// With an advance year set, years inside the advance window carry 0, and the advance year
		// pays its own premium plus an advance of premium × advModeFactor × advTFactor.
		if(bimData.getAdvPreYr() > 0){
			int advPreYr = bimData.getAdvPreYr();
			int advPreCount = bimData.getAdvPreCount();
			// Years not matched below (covered by an advance payment) carry no premium
			int advPremium = 0;
			if(bimData.isAdvPreContinuation()){
				if (yearList.contains(year)) {
					if (year < advPreYr) {
						advPremium = bimData.getTotalPremium();
					} else if (year == advPreYr) {
						advPremium = (int) CustomMath.round((premium + premium * advModeFactor * advTFactor), 0);
					} else if (year > advPreYr) {
						int n = advPreCount;
						// Shortens the advance so it does not run past the last paying year. With
						// fpYear 2020, ppt 10, year 2027 and count 5, n becomes 2020 + 10 - 1 -
						// 2027 = 2.
						if (year + advPreCount >= ((fpYear + ppt) - 1)) {
							n = fpYear + ppt - 1 - year;
						}
						if (n < advPreCount) {
							// This overwrites the advModeFactor field, so the reduced factor stays
							// in effect for later years.
							advModeFactor = adapter.getAdvModeFactor(bimData.getMode(), String.valueOf(n));
						}
						advPremium = (int) CustomMath.round((premium * advModeFactor * advTFactor), 0);
					}
				}
			} else {
				if(year < advPreYr) {
					advPremium = bimData.getTotalPremium();
				} else if(year == advPreYr){
					int n = advPreCount;
					if(year + advPreCount >= ((fpYear + ppt) - 1)) {
						n = fpYear + ppt - 1 - year;
					}
					if(n < advPreCount) {
						advModeFactor = adapter.getAdvModeFactor(bimData.getMode(), String.valueOf(n));
					}
					advPremium = (int) CustomMath.round((premium + premium * advModeFactor * advTFactor), 0);
				} else if(year > advPreYr + advPreCount){
					advPremium = premium;
				}
			}
			premium = advPremium;
		}
		return premium * modeFactor;
	}
	
	private ArrayList<Integer> getPremiumYears(int advPreYear, int advPreCount, int ppt, int fpYear) {
		ArrayList<Integer> yearList = new ArrayList<Integer>();
		// Years up to advPreYear are listed one by one, after which the loop jumps by advPreCount.
		// With fpYear 2020, advPreYear 2022, count 3 and ppt 10, the list is 2020, 2021, 2022,
		// 2025, 2028, 2031.
		for (int year = fpYear; year <= fpYear + ppt; year++) {
			if(year < advPreYear) {
				yearList.add(year);
			} else if (year == advPreYear) {
				yearList.add(year);
			} else {
				year = year + advPreCount - 1;
				yearList.add(year);
			}
		}
		return yearList;
	}
	
	/**
	 * Method to find the Total Payment Recieved
	 * @return total payment recvd
	 */
	private int getAmountRecieved(int term) {
		int months = 0;
		// Any mode other than YEARLY or HALF YEARLY leaves months at 0, which makes the amount 0.
		if(mode.equals("YEARLY")) {
			months = 1;
		} else if (mode.equals("HALF YEARLY")) {
			months = 2;
		}
		double firstPremium = bimData.getTotalPremium() * months;
		double secondPremium = (bimData.getSecondPremium() * months) * months;
		ammountReceived = firstPremium + (secondPremium * (ppt - 1));
		// Each year's premium earns bonus for the years left in the term. For YEARLY with premiums
		// 5000 and 4800, ppt 2, term 10 and bonus 40, the total is 9800 + 2000 + 1728 = 13528.
		for(int year = 1; year < ppt + 1; year++) {
			if(year == 1) {
				ammountReceived = ammountReceived + (firstPremium / 1000 * bonus * term);
			} else {
				ammountReceived = ammountReceived + (secondPremium / 1000 * bonus * (term-year+1));
			}
		}
		return (int) ammountReceived;
	}
	
	/**
	 * Method to find the Loan Value 90% of Surrender Value
	 * 
	 * @param year
	 * @return loan value
	 */
	private int getLoanValue(int year) {
		double surrenderValue = getSurrenderValue(year);
		// The loan value is 90% of surrender value, so 1000 gives 900.
		surrenderValue = (surrenderValue * 90 / 100);
		return (int) CustomMath.round(surrenderValue,0);
	}
	
	/**
	 * Method to find the Surrender Value
	 * 
	 * @param year
	 * @return surrender value
	 */
	private double getSurrenderValue(int year) {
		
		surrenderValue = 0;
		
		// n is the year while below ppt and ppt once past it. When the year equals ppt, n is 0.
		int n = year < ppt ? year : year > ppt ? ppt : 0;
		
		if(year >= encashmentYear && year < term) {
			// The surrender value is the accumulated bonus, taken from the riskCoverNormal field
			// last set in calculatePlan, plus 30% of premiums counted through n.
			surrenderValue = CustomMath.round(riskCoverNormal - sumAssured + (bimData.getTotalPremium() + bimData.getSecondPremium() * n) * 0.3,0);
		} else if(year > term) {
			surrenderValue = 0;
		} else {
			// Year 0, which is before encashmentYear, and the term year itself both give 0.
			return 0;
		}
		return surrenderValue;
	}
	
	@Override
	public void stopCalculating() {
		isStopped = true;
	}
	@Override
	public void calculateSpecificPlan() {
		
	}
	/**
	 * Returns null, so callers get no column names from this plan.
	 */
	@Override
	public List<String> getColumnNames() {
		return null;
	}
	/**
	 * These plan variants do nothing in this class.
	 */
	@Override
	public void calculateCrorpatiPlan() {
		
	}
	@Override
	public void calculateBlissPlan(String blissType) {
		
	}
	@Override
	public void calculateBlissPlan() {
		
	}
	
}
