/*
 * Builds a year-by-year projection for one policy from the values in bimData and merges it into
 * the shared linkedMap, keyed by calendar year. If another calculation has already filled a year,
 * the new figures are added to that entry. calculatePlan loads the inputs into fields and fetches
 * factors through DBAdapter. It then works through each policy year, computing risk covers,
 * premiums, loan value and surrender value, and posts progress to MainActivity. After the loop it
 * books the amount received unless stopCalculating has set the stop flag.
 */
package norvorix;

import android.content.Context;

import com.velberio.bliss_norvorix.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import util.CustomMath;
import util.DBAdapter;

public class IMC_90 implements IMC {

	/**
	 * riskCover keeps the value from the last loop year so that getAmountRecieved can read it
	 * after the loop; modeFactor multiplies every premium result.
	 */
	private int age, term, fpYear, sumAssured, ppt, bonus,
	riskCoverNormal, riskCover, modeFactor = 1,
			encashmentYear;
	/**
	 * surrenderValue is set as a side effect of getLoanValue and read right after it in the same
	 * iteration.
	 */
	private double progress, mainProgress, incrementTerm,
			surrenderValue;
	/**
	 * Volatile so that a stop requested from another thread is seen at the top of the next loop
	 * iteration.
	 */
	private volatile boolean isStopped;
	private Context context;
	private String dbPath, FABColumn;
	private BIMData bimData;
	private PreviewModel previewModel;
	private Map<Integer, PreviewModel> linkedMap;
	private DBAdapter adapter;
	private double advModeFactor = 1;
	/**
	 * Equal to ppt except for plan 8, and caps the years in which getRiskCoverAccidential adds
	 * getSumDAB.
	 */
	private int rcaPPT;
	private double advTFactor = 1;
	private List<String> columnNames;
	/**
	 * Built only for advance continuation; getPremium reads it only in that case.
	 */
	private ArrayList<Integer> yearList;

	public IMC_90(Context context, String dbPath, BIMData bimData,
			Map<Integer, PreviewModel> linkedMap) {
		this.context = context;
		this.dbPath = dbPath;
		this.bimData = bimData;
		this.linkedMap = linkedMap;
	}

	@Override
	public List<String> getColumnNames() {
		return null;
	}

	@Override
	public void calculatePlan() {

		age = bimData.getAge();
		int plan = bimData.getPlan();
		bonus = bimData.getBonus();
		rcaPPT = ppt = bimData.getPpt();
		// Surrender value stays 0 while the zero-based loop index is below 2, so the first two
		// years have none.
		encashmentYear = 2;

		// For example, age 30 gives rcaPPT = 40.
		if(plan == 8){
			rcaPPT = 70 - age;
		}

		modeFactor = bimData.getModeFactor();

		fpYear = bimData.getYear(bimData.getDate());

		term = bimData.getTerm();

		MainActivity.setTermText(String.valueOf(plan), "0", 1 + "/" + term);

		sumAssured = bimData.getSumAssured();

		FABColumn = getFABCount();

		boolean isSingle = bimData.getMode().equalsIgnoreCase("Single");
		// Advance factors are loaded only for a positive advance year and a mode other than
		// Single; otherwise both factors stay 1.
		if (bimData.getAdvPreYr() > 0 && !isSingle) {
			adapter = DBAdapter.getAdapter(context, dbPath);
			advModeFactor = adapter.getAdvModeFactor(bimData.getMode(),
					String.valueOf(bimData.getAdvPreCount()));
			advTFactor = adapter.getAdvTFactor(bimData.getMode(),
					String.valueOf(12));
			if (bimData.isAdvPreContinuation()) {
				yearList = getPremiumYears(bimData.getAdvPreYr(),
						bimData.getAdvPreCount(), bimData.getPpt(), fpYear);
			}
		}

		MainActivity.setTermText(String.valueOf(plan), "10", 1 + "/" + term);
		// The term bar runs from 10 to 100; with term 20 each year adds 4.5, reaching 10 + 90 =
		// 100 after the last year.
		incrementTerm = 90 / (double) term;
		progress = 0;

		for (int i = 0; i < term; i++) {

			if (isStopped) {
				break;
			}

			previewModel = new PreviewModel();

			// An existing entry for the year is summed into; otherwise a new entry gets its age
			// and year and is stored before its values are set.
			if (linkedMap.get(fpYear + i) != null) {
				previewModel = linkedMap.get(fpYear + i);
				// riskCoverNormal holds only getSumTR, while riskCover carries the full cover that
				// is used at maturity.
				riskCoverNormal = getRiskCoverNormal1(i + 1, plan);
				riskCover = getRiskCoverNormal(i + 1, plan);
				int premium = getPremium(fpYear + i, i + 1);
				int normalAnnualPremium = getNormalAnnualPremium(i + 1);
				previewModel.setRiskCoverNormal(previewModel
						.getRiskCoverNormal() + riskCoverNormal);
				previewModel.setRiskCoverAccidential(previewModel
						.getRiskCoverAccidential()
						+ getRiskCoverAccidential(riskCoverNormal, i + 1));
				previewModel.setNormalAnnualPremium(previewModel
						.getNormalAnnualPremium() + normalAnnualPremium);
				previewModel.setPremium(previewModel.getPremium() + premium);
				// getLoanValue must run before the surrender value is stored, because it refreshes
				// the surrenderValue field for this year.
				previewModel.setLoanValue(previewModel.getLoanValue()
						+ getLoanValue(i));
				previewModel.setSurrenderValue((int) CustomMath.round(
						previewModel.getSurrenderValue() + surrenderValue, 0));
			} else {

				previewModel = new PreviewModel();
				previewModel.setAge(age + i);
				previewModel.setYear(fpYear + i);
				linkedMap.put(fpYear + i, previewModel);
				riskCoverNormal = getRiskCoverNormal1(i + 1, plan);
				riskCover = getRiskCoverNormal(i + 1, plan);
				int premium = getPremium(fpYear + i, i + 1);
				int normalAnnualPremium = getNormalAnnualPremium(i + 1);
				previewModel.setRiskCoverNormal(riskCoverNormal);
				previewModel.setRiskCoverAccidential(getRiskCoverAccidential(
						previewModel.getRiskCoverNormal(), i + 1));
				previewModel.setNormalAnnualPremium(normalAnnualPremium);
				previewModel.setPremium(premium);
				previewModel.setLoanValue(getLoanValue(i));
				previewModel.setSurrenderValue((int) CustomMath.round(
						surrenderValue, 0));
			}

			progress = 10 + incrementTerm * (i + 1);
			// Overall progress is progressStatusPlan plus this plan's share, incrementPlan *
			// progress / 100.
			mainProgress = MainActivity.progressStatusPlan
					+ IdeaMixCalculator.incrementPlan * progress / 100;
			// The Runnable reads the fields when it runs, so it may show values from a later
			// iteration.
			MainActivity.progressBarHandler.post(new Runnable() {

				@Override
				public void run() {
					MainActivity.progressBarTerm.setProgress((int) progress);
					MainActivity.progressBarPlan.setProgress((int) mainProgress);

				}
			});

			MainActivity
					.setTermText(String.valueOf(plan),
							String.valueOf((int) progress), i + 1 + "/" + term);
			MainActivity
					.setPlanText(
							String.valueOf((int) mainProgress),
							IdeaMixCalculator.calculatedPlans + "/"
									+ BIMData.getTotalPlans());
		}

		// The amount is booked one year past the last loop year, using the riskCover computed for
		// n = term.
		if (!isStopped) {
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

	}

	/**
	 * The bands are contiguous for int values, for example 100000 gives FAB3; the result is also
	 * kept in FABColumn.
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
	 * Example: sumAssured 100000, bonus 40, n 10 gives 100000 + 40000 plus getSumTR. The table
	 * value is added only from year 15 and is looked up by bimData.getPlan().
	 */
	private int getRiskCoverNormal(int n, int plan) {
		double fab = 0;
		if (n >= 15) {
			adapter = DBAdapter.getAdapter(context, dbPath);
			int fabValue = adapter.getFABValue(String.valueOf(bimData.getPlan()), String.valueOf(n),
					FABColumn);
			fab = ((double) sumAssured / 1000) * fabValue;
		}
		return (int) CustomMath.round((sumAssured
				+ ((double) sumAssured * bonus / 1000 * n) + fab
				+ bimData.getSumTR()), 0);
	}

	/**
	 * The result depends only on getSumTR.
	 */
	private int getRiskCoverNormal1(int i, int plan) {
		return (int) CustomMath.round(
				0
						+ bimData.getSumTR(), 0);
	}

	/**
	 * Example: age 30, max age 60, rcaPPT 20. At i = 20 the age is 50, so getSumDAB is added; at i
	 * = 21 the year exceeds rcaPPT, so it is not.
	 */
	private int getRiskCoverAccidential(int riskCoverNormal, int i) {
		if(bimData.getDabAgeMax() > 0){
			if (age + i <= bimData.getDabAgeMax() && i <= rcaPPT) {
				return riskCoverNormal + bimData.getSumDAB();
			} else {
				return riskCoverNormal;
			}
		} else {
			if (i <= rcaPPT) {
				return riskCoverNormal + bimData.getSumDAB();
			} else {
				return riskCoverNormal;
			}
		}
	}

	/**
	 * Zero after ppt. The getDabPremium part is dropped once age + i exceeds getDabAgeMax, or 70
	 * when no maximum is set.
	 */
	private int getNormalAnnualPremium(int i) {
		int annualPremium = 0;
		if (i <= ppt) {
			annualPremium = bimData.getTotalPremium();
			if(bimData.getDabAgeMax() > 0){
				if(i + age > bimData.getDabAgeMax()){
					annualPremium = bimData.getTotalPremium() - bimData.getDabPremium();
				} else {
					annualPremium = bimData.getTotalPremium();
				}
			} else {
				if(i + age > 70){
					annualPremium = bimData.getTotalPremium() - bimData.getDabPremium();
				} else {
					annualPremium = bimData.getTotalPremium();
				}
			}
		}
		return annualPremium * modeFactor;
	}

	private int getPremium(int year, int i) {
		int premiumValue = 0;
		if (i <= ppt) {
			int totalPremium = bimData.getTotalPremium();
			if(bimData.getDabAgeMax() > 0){
				if(i + age > bimData.getDabAgeMax()){
					totalPremium = bimData.getTotalPremium() - bimData.getDabPremium();
				} else {
					totalPremium = bimData.getTotalPremium();
				}
			} else {
				if(i + age > 70){
					totalPremium = bimData.getTotalPremium() - bimData.getDabPremium();
				} else {
					totalPremium = bimData.getTotalPremium();
				}
			}
			// Years before yr pay normally. Year yr pays the regular premium plus the advance.
			// Later years pay only if they are in yearList (continuation) or come after yr +
			// advPreCount.
			if (bimData.getAdvPreYr() > 0) {
				int yr = bimData.getAdvPreYr();
				int advPreCount = bimData.getAdvPreCount();
				if (bimData.isAdvPreContinuation()) {
					// years not in the list are covered by an advance payment
					if (yearList.contains(year)) {
						if (year < yr)
							premiumValue = bimData.getTotalPremium();
						else if (year == yr) {
							premiumValue = (int) CustomMath.round(
									totalPremium + totalPremium * advModeFactor
											* advTFactor, 0);
						} else if (year > yr) {
							int yearDiff = 0;
							// Clips the advance count to the years left before fpYear + ppt - 1.
							// Example: fpYear 2020, ppt 10, year 2027, count 5 gives yearDiff 2.
							// The reloaded advModeFactor stays in the field for later calls.
							if (year + advPreCount < fpYear + ppt - 1) {
								yearDiff = advPreCount;
							} else {
								yearDiff = fpYear + ppt - 1 - year;
							}
							if (yearDiff < advPreCount) {
								advModeFactor = adapter
										.getAdvModeFactor(bimData.getMode(),
												String.valueOf(yearDiff));
							}
							premiumValue = (int) CustomMath.round(
									totalPremium * advModeFactor * advTFactor,
									0);
						}
					}
				} else {
					if (year < yr)
						premiumValue = bimData.getTotalPremium();
					else if (year == yr) {
						int yearDiff = 0;
						if (year + advPreCount < fpYear + ppt - 1) {
							yearDiff = advPreCount;
						} else {
							yearDiff = fpYear + ppt - 1 - year;
						}
						if (yearDiff < advPreCount) {
							advModeFactor = adapter.getAdvModeFactor(
									bimData.getMode(), String.valueOf(yearDiff));
						}
						premiumValue = (int) CustomMath.round(
								totalPremium + totalPremium * advModeFactor
										* advTFactor, 0);
					} else if (year > yr + advPreCount) {
						// years up to yr + advPreCount were paid in advance
						premiumValue = totalPremium;
					}
				}
			} else {
				premiumValue = totalPremium;
			}
		}
		return premiumValue * modeFactor;
	}

	/**
	 * Example: fpYear 2020, ppt 5, advPreYr 2022, count 3 gives [2020, 2021, 2022, 2025].
	 */
	private ArrayList<Integer> getPremiumYears(int advPreYr, int advPreCount,
			int ppt, int fpYear) {

		ArrayList<Integer> yearList = new ArrayList<Integer>();

		for (int i = fpYear; i <= fpYear + ppt; i++) {
			if (i < advPreYr) {
				yearList.add(i);
			} else if (i == advPreYr) {
				yearList.add(i);
			} else {
				// skip the years covered by one advance payment
				i = i + advPreCount - 1;
				yearList.add(i);
			}
		}
		return yearList;
	}

	/**
	 * calculatePlan passes the term read from bimData, so the check holds there; getSumTR is
	 * removed from the final cover.
	 */
	private int getAmountRecieved(int term) {
		int amount = 0;
		if (bimData.getTerm() == term) {
			amount = riskCover - bimData.getSumTR();
		}
		return amount;
	}

	/**
	 * Example: a surrender value of 12345.6 gives 11111.04, rounded to 11111.
	 */
	private int getLoanValue(int i) {
		surrenderValue = getSurrenderValue(i);
		return (int) CustomMath.round((surrenderValue * 90) / 100, 0);
	}

	/**
	 * Called with the zero-based loop index. basicValue scales sumAssured by min(i, ppt)/ppt, for
	 * example 100000 * 4/10 = 40000.
	 */
	private double getSurrenderValue(int i) {
		double surrenderValue = 0, surrenderValuePercent = 0;
		if (i >= encashmentYear) {

			double basicValue = (double) sumAssured
					* (double) (i <= ppt ? i : ppt) / (double) (ppt);
			DBAdapter adapter = DBAdapter.getAdapter(context, dbPath);
			double bonusValue = 0;

			// For plans 2, 5 and 8 the rate comes from SVW by age + i, with a local ppt capped at
			// 6. bonusValue uses int arithmetic, so the division by 1000 truncates.
			if (bimData.getPlan() == 2 || bimData.getPlan() == 5 || bimData.getPlan() == 8) {
				int ppt = 0;
				if (i < 7) {
					ppt = i;
				} else {
					ppt = 6;
				}
				surrenderValuePercent = adapter.getSurrenderFactor(
						"select RATE from SVW where age = ? and ppt = ?",
						new String[] { String.valueOf(age + i),
								String.valueOf(ppt) });
				bonusValue = sumAssured * bonus / 1000 * i;
			} else {
				surrenderValuePercent = adapter.getSurrenderFactor(i, ppt,
						"SV");
				bonusValue = sumAssured * bonus / 1000 * i;
			}

			surrenderValue = (basicValue + bonusValue) * surrenderValuePercent
					/ 100;

		}
		return surrenderValue;
	}

	@Override
	public void calculateSpecificPlan() {
		
	}

	@Override
	public void calculateBlissPlan() {
		
	}

	@Override
	public void stopCalculating() {
		isStopped = true;
	}

	@Override
	public void calculateBlissPlan(String blissType) {

	}

	@Override
	public void calculateCrorpatiPlan() {

	}

}
