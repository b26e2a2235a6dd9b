/*
 * Builds a year-by-year illustration for plans 809 and 813 into a map keyed by calendar year,
 * adding onto any entry already in the map for a year. calculatePlan copies the inputs from
 * BIMData into fields, then walks policy years 0 to term, filling normal and accidental cover,
 * premiums, loan and surrender values while posting progress to MainActivity's bars and texts. It
 * ends by booking the maturity amount at year fpYear + term. Helpers share state through fields:
 * getLoanValue sets surrenderValue before the loop reads it, and getRiskCoverNormal1 sets sum and
 * servicetax for later calls. stopCalculating may run on another thread to end the loop early.
 */
package norvorix;

import android.content.Context;

import com.velberio.bliss_norvorix.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import util.CustomMath;
import util.DBAdapter;

public class IMC_809 implements IMC {

	/**
	 * Shared with the caller; entries already present are added to, not replaced.
	 */
	private Map<Integer, PreviewModel> linkedMap;

	private DBAdapter adapter;

	private String FABColumn;
	private int term;
	private int age;
	private int plan;
	private int rcaPPT;
	private int bonus;
	private float tax;
	private int sumAssured;
	private double incrementTerm;
	private double progress;
	private int ppt;
	private double surrenderValue;
	/**
	 * Both advance factors stay 1 unless an advance premium is set for a mode other than Single;
	 * getPremium may overwrite advModeFactor for a shortened advance run, and that value persists
	 * into later years.
	 */
	private double advModeFactor = 1;
	private double advTFactor = 1;
	private double mainProgress;
	private int modeFactor = 1;
	private int fpYear;
	private int encashmentYear;
	private int riskCoverNormal;
	private int fab;
	private int amountReceived = 0;
	private ArrayList<Integer> yearList;
	private PreviewModel previewModel;
	private List<String> columnNames;
	/**
	 * Volatile so that a stopCalculating call from another thread is seen by the loop condition in
	 * calculatePlan.
	 */
	private volatile boolean isStopped;

	private BIMData bimData;

	private String dbPath;

	private Context context;

	/**
	 * getRiskCoverNormal1 sets sum in policy years 1 to 5 and reuses it as the base for later
	 * years; servicetax is also read in getSurrenderValue, so for plan 809 it stays 0 there.
	 */
	private double sum = 0;
	private double servicetax = 0;
	private int loyality = 0;

	public IMC_809(Context context, String dbPath, BIMData data,
			Map<Integer, PreviewModel> dataLinkedMap) {
		this.context = context;
		this.dbPath = dbPath;
		this.bimData = data;
		this.linkedMap = dataLinkedMap;
	}

	@Override
	public void calculatePlan() {

		this.age = bimData.getAge();
		this.plan = bimData.getPlan();
		this.bonus = bimData.getBonus();
		this.ppt = bimData.getPpt();
		this.rcaPPT = this.ppt;
		this.encashmentYear = 1;
		this.modeFactor = bimData.getModeFactor();
		this.fpYear = bimData.getYear(bimData.getDate());
		this.term = bimData.getTerm();
		this.loyality = (int) bimData.getLoyality();

		MainActivity.setTermText(String.valueOf(this.plan), "0", "1/"+ this.term);

		this.fab = bimData.getFab();
		this.sumAssured = bimData.getSumAssured();
		tax = BIMData.getTax() / 100.0F;

		FABColumn = getFABCount();

		boolean isSingle = bimData.getMode().equalsIgnoreCase("Single");

		// Advance factors load only for a positive advance year outside Single mode; yearList is
		// built only for continuation, the only getPremium branch that reads it.
		if (bimData.getAdvPreYr() > 0 && !isSingle) {

			adapter = DBAdapter.getAdapter(context, dbPath);

			this.advModeFactor = adapter.getAdvModeFactor(bimData.getMode(), String.valueOf(bimData.getAdvPreCount()));
			this.advTFactor = adapter.getAdvTFactor(bimData.getMode(),String.valueOf(12));

			if (bimData.isAdvPreContinuation()) {
				yearList = getPremiumYears(bimData.getAdvPreYr(),
						bimData.getAdvPreCount(), bimData.getPpt(), fpYear);
			}
		}

		MainActivity.setTermText(String.valueOf(this.plan), "10", "1/"+ this.term);
		// Term progress starts at 10 and the remaining 90 is spread over the term; with term 10
		// each year adds 9, reaching 100 at i = 9 and staying there for the extra pass i = 10.
		this.incrementTerm = (double) 90 / term;
		this.progress = 0;

		// Runs term + 1 times: i is the zero-based index for loan and surrender values, while i +
		// 1 is the policy year for cover and premiums.
		for (int i = 0; i < term + 1 && !isStopped; i++) {

			previewModel = new PreviewModel();

			int normalAnnualPremium = 0, premium = 0;

			if (linkedMap.get(fpYear + i) != null) {
				previewModel = linkedMap.get(fpYear + i);

				// For a plan other than 809 or 813, riskCoverNormal keeps its value from the
				// previous year.
				if (this.plan == 809) {
					riskCoverNormal = getRiskCoverNormal(i + 1, this.plan);
				} else if (this.plan == 813) {
					riskCoverNormal = getRiskCoverNormal1(i + 1, this.plan);
				}

				premium = getPremium(fpYear + i, i + 1);
				normalAnnualPremium = getNormalAnnualPremium(i + 1);

				previewModel.setRiskCoverNormal(previewModel
						.getRiskCoverNormal() + riskCoverNormal);
				previewModel.setRiskCoverAccidential(previewModel
						.getRiskCoverAccidential()
						+ getRiskCoverAccidential(riskCoverNormal, i + 1));
				previewModel.setNormalAnnualPremium(previewModel
						.getNormalAnnualPremium() + normalAnnualPremium);
				previewModel.setPremium(previewModel.getPremium() + premium);
				// getLoanValue stores the surrender value in the surrenderValue field, so it must
				// run before the next statement reads that field.
				previewModel.setLoanValue(previewModel.getLoanValue()
						+ getLoanValue(i));
				previewModel.setSurrenderValue((int) CustomMath.round(
						previewModel.getSurrenderValue() + surrenderValue, 0));

			} else {

				previewModel = new PreviewModel();
				previewModel.setAge(age + i);
				previewModel.setYear(fpYear + i);
				linkedMap.put(fpYear + i, previewModel);

				if (this.plan == 809) {
					riskCoverNormal = getRiskCoverNormal(i + 1, this.plan);
				} else if (this.plan == 813) {
					riskCoverNormal = getRiskCoverNormal1(i + 1, this.plan);
				}

				premium = getPremium(fpYear + i, i + 1);
				normalAnnualPremium = getNormalAnnualPremium(i + 1);

				previewModel.setRiskCoverNormal(riskCoverNormal);
				previewModel.setRiskCoverAccidential(getRiskCoverAccidential(
						previewModel.getRiskCoverNormal(), i + 1));
				previewModel.setNormalAnnualPremium(normalAnnualPremium);
				previewModel.setPremium(premium);
				previewModel.setLoanValue(getLoanValue(i));
				previewModel.setSurrenderValue((int) CustomMath.round(
						surrenderValue, 0));
			}

			progress = 10 + (incrementTerm * Math.min(i + 1, this.term));
			mainProgress = MainActivity.progressStatusPlan
					+ IdeaMixCalculator.incrementPlan * progress / 100.0;

			MainActivity.progressBarHandler.post(new Runnable() {
				@Override
				public void run() {
					MainActivity.progressBarTerm.setProgress((int) progress);
					MainActivity.progressBarPlan.setProgress((int) mainProgress);
				}
			});

			MainActivity.setTermText(String.valueOf(this.plan), String.valueOf((int) progress), Math.min(i+1, this.term) + "/"+ this.term);

			MainActivity.setPlanText(String.valueOf((int) mainProgress),
					IdeaMixCalculator.calculatedPlans + "/" + BIMData.getTotalPlans());
		}

		// If the loop was stopped before reaching the last year, the maturity entry is created
		// here.
		if (linkedMap.get(fpYear + term) == null) {
			previewModel = new PreviewModel();
			linkedMap.put(fpYear + term, previewModel);
			previewModel.setAmountRecieved(getAmountRecieved(term));
		} else {
			previewModel = linkedMap.get(fpYear + term);
			previewModel.setAmountRecieved(previewModel.getAmountRecieved()
					+ getAmountRecieved(term));
		}

	}


	/**
	 * Bands by sum assured; for example 100000 falls in FAB3 and 200000 in FAB4.
	 */
	private String getFABCount() {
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

	/**
	 * Plan 809 cover is the sum assured in every policy year except term + 1, the final loop pass,
	 * where it is 0.
	 */
	private int getRiskCoverNormal(int i, int plan) {
		int result = 0;

		if (i == term + 1) {
			result = 0;
		} else {
			result = (int) CustomMath.round(sumAssured, 0);
		}

		return result;
	}

	/**
	 * Plan 813 cover: in years 1 to 5 it is ten times the total premium net of service tax, for
	 * example 11000 with service tax 0.1 gives 100000; this value stays in sum for the later
	 * years.
	 */
	private int getRiskCoverNormal1(int i, int plan) {
		this.servicetax = bimData.getServiceTax()[0];
		double result = 0;

		if (i == term + 1) {
			result = 0;
		} else if (i <= 5) {

			double tPremium = bimData.getTotalPremium();

			// ten times the premium net of service tax
			sum = tPremium / (1 + servicetax);
			sum = CustomMath.round(sum, 0) * 10;
			result = CustomMath.round(sum, 0);

		} else if (i > 5) {

			// For years 6 to 10 a share of loyality is taken, then scaled by sumAssured / 1000 and
			// added to sum; with loyality 100 and sumAssured 100000, year 6 adds 2100 and year 10
			// adds 10000. Years after 10 leave just sum.
			if (i == 6) {
				result = CustomMath.round(((double) (21 * loyality) / 100), 0);
			} else if (i == 7) {
				result = CustomMath.round(((double) (29 * loyality) / 100), 0);
			} else if (i == 8) {
				result = CustomMath.round(((double) (38 * loyality) / 100), 0);
			} else if (i == 9) {
				result = CustomMath.round(((double) (50 * loyality) / 100), 0);
			} else if (i == 10) {
				result = loyality;
			}

			result = CustomMath.round(sum
					+ (result * (double) sumAssured / 1000), 0);
		}
		return (int) result;
	}

	/**
	 * sumDAB is added to riskCoverNormal while the policy year is
	 * within rcaPPT and, when a maximum is given, the attained age is at most dabAgeMax.
	 */
	private int getRiskCoverAccidential(int riskCoverNormal, int year) {
		int result = riskCoverNormal;
		if (bimData.getDabAgeMax() > 0) {
			if (this.age + year <= bimData.getDabAgeMax()) {
				if (year <= rcaPPT) {
					result = riskCoverNormal + bimData.getSumDAB();
				}
			}
		} else {
			if (year <= rcaPPT) {
				result = riskCoverNormal + bimData.getSumDAB();
			}
		}
		return result;
	}

	/**
	 * Within the paying term, the DAB premium is dropped once attained age passes dabAgeMax, or 70
	 * when no maximum is given; for example age 65 with no maximum drops it from year 6 on. Years
	 * after ppt give 0.
	 */
	private int getNormalAnnualPremium(int i) {
		int result = 0;

		if (i <= ppt) {
			result = bimData.getTotalPremium();
			if (bimData.getDabAgeMax() > 0) {
				if (i + age > bimData.getDabAgeMax()) {
					result = bimData.getTotalPremium()
							- bimData.getDabPremium();
				}
			} else {
				if (i + age > 70) {
					result = bimData.getTotalPremium()
							- bimData.getDabPremium();
				}
			}
		}

		result *= modeFactor;
		return result;
	}

	private int getPremium(int year, int i) {

		int result = 0;

		if (i <= ppt) {
			result = bimData.getTotalPremium();

			if (bimData.getDabAgeMax() > 0) {
				if (i + age > bimData.getDabAgeMax()) {
					result = bimData.getTotalPremium()
							- bimData.getDabPremium();
				}
			} else {
				if (i + age > 70) {
					result = bimData.getTotalPremium()
							- bimData.getDabPremium();
				}
			}

			// advance premium: years covered by an advance payment pay nothing
			if (bimData.getAdvPreYr() > 0) {
				int advYear = bimData.getAdvPreYr();
				int advPre = bimData.getAdvPreCount();
				// With continuation, only years in yearList pay: years before the advance year pay
				// the full total, the advance year pays the premium plus the advance lump, and
				// later listed years pay a scaled advance block.
				if (bimData.isAdvPreContinuation()) {
					if (yearList.contains(year)) {
						if (year < advYear) {
							result = bimData.getTotalPremium();
						} else if (year == advYear) {
							result = (int) CustomMath.round(result + result
									* advModeFactor * advTFactor, 0);
						} else if (year > advYear) {
							// The advance run is clipped to the last paying year fpYear + ppt - 1;
							// with fpYear 2020, ppt 10, a year of 2027 and advPre 5, advPre
							// becomes 2, so the factor for count 2 is reloaded.
							if (year + advPre < fpYear + ppt - 1)
								;
							else {
								advPre = (fpYear + ppt - 1) - year;
							}
							if (advPre < bimData.getAdvPreCount()) {
								advModeFactor = adapter.getAdvModeFactor(bimData.getMode(), String.valueOf(advPre));
							}
							result = (int) CustomMath.round(result * advModeFactor * advTFactor, 0);
						}
					} else {
						result = 0;
					}
				} else {
					if (year < advYear) {
						result = bimData.getTotalPremium();
					} else if (year == advYear) {
						if (year + advPre < fpYear + ppt - 1)
							;
						else {
							advPre = (fpYear + ppt - 1) - year;
						}

						if (advPre < bimData.getAdvPreCount()) {
							advModeFactor = adapter.getAdvModeFactor(
									bimData.getMode(), String.valueOf(advPre));
						}

						result = (int) CustomMath.round(result + result * advModeFactor * advTFactor, 0);
					} else if (year > (advYear) + advPre) {
						if (year > advYear + advPre) {
							result = result;
						}
					} else {
						result = 0;
					}
				}
			}
		}

		result *= modeFactor;

		return result;
	}

	/**
	 * Keeps each year up to advYear, then jumps advPre years per entry; fpYear 2020, ppt 5,
	 * advYear 2021, advPre 3 gives 2020, 2021, 2024, 2027, so the last entry can pass fpYear +
	 * ppt.
	 */
	private ArrayList<Integer> getPremiumYears(int advYear, int advPre,
			int ppt, int fpYear) {
		ArrayList<Integer> listYears = new ArrayList<Integer>();

		for (int yearCount = fpYear; yearCount <= (fpYear + ppt); yearCount++) {
			if (yearCount < advYear) {
				listYears.add(yearCount);
			} else if (yearCount == advYear) {
				listYears.add(yearCount);
			} else {

				yearCount = (yearCount + advPre) - 1;
				listYears.add(yearCount);

			}
		}

		return listYears;
	}

	private int getAmountRecieved(int year) {

		int result = 0;

		// Only the term year pays: with sumAssured 100000 and loyality 40, 100000 + 4000 = 104000.
		if (bimData.getTerm() == year) {
			result = sumAssured + loyality * sumAssured / 1000;
		}

		return result;
	}

	/**
	 * Loan is 60 percent of the surrender value for plan 813 and 70 percent otherwise; a surrender
	 * value of 10000 gives 6000 or 7000.
	 */
	private int getLoanValue(int year) {
		double result = getSurrenderValue(year);
		
		surrenderValue = result;

		if (plan == 813) {
			result = CustomMath.round((result * 60) / 100, 0);
		} else {
			result = CustomMath.round((result * 70) / 100, 0);
		}

		return (int) result;
	}

	private double getSurrenderValue(int year) {

		double result = 0;
		int lastYear;

		// Plan 813 allows surrender from index 0 to term - 1; other plans use encashmentYear 1,
		// set in calculatePlan, up to term. Outside that range the value is 0.
		if (plan == 813) {
			encashmentYear = 0;
			lastYear = term - 1;
		} else {
			lastYear = term;
		}
		
		double surrenderFactor;
		double value1, value2;

		if (year >= encashmentYear && year <= lastYear) {

			DBAdapter adapter = DBAdapter.getAdapter(context, dbPath);

			// Index 0 uses a 0.7 premium share and the factor row for 0.5; later years use 0.9 and
			// the row for the year.
			if (year == 0) {
				result = 0.7;
				surrenderFactor = adapter.getSurrenderFactor809(String.valueOf(0.5));
			} else {
				result = (double) 0.9;
				surrenderFactor = adapter.getSurrenderFactor809(String.valueOf(year));
			}

			// The surrender value is the larger of the factor applied to sum assured net of rider
			// premium and the premium share net of service tax and rider premium.
			value1 = CustomMath.round(surrenderFactor
					* (sumAssured - bimData.getRiderPremium()) / 100, 0);
			value2 = CustomMath.round((result * ((bimData.getTotalPremium() / (1 + servicetax)) - bimData
							.getRiderPremium())), 0);

			
			if(value1 > value2){
				result = value1;
			}else{
				result = value2;
			}
		}
		
		// In the last year the value becomes loyality percent of itself; 50000 with loyality 40
		// gives 20000.
		if (year == lastYear) { // for bonus
			result = CustomMath.round((loyality * result) / 100, 0);
		}
		
		surrenderValue = result;
		return result;
	}

	/**
	 * The loop in calculatePlan checks this flag before each year; the maturity amount is still
	 * booked after it stops.
	 */
	@Override
	public void stopCalculating() {
		isStopped = true;
	}

	@Override
	public void calculateSpecificPlan() {

	}

	@Override
	public List<String> getColumnNames() {
		return null;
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

}
