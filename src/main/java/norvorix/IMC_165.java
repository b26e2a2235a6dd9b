/*
 * Projects a year-by-year benefit table for one insurance plan into a calendar-year map that other
 * plans also write to. calculatePlan reads its inputs from BIMData, then for each plan year from
 * the first premium year through the term works out premium, normal annual premium, risk cover,
 * surrender, loan and maturity values. It adds them to the PreviewModel already stored for that
 * year, or creates one. Surrender and loyalty values come from rate tables read through DBAdapter.
 * The helpers share state through fields, so the order of calls inside the loop matters, and
 * stopCalculating can end the loop between years.
 */
package norvorix;

import android.content.Context;

import com.velberio.bliss_norvorix.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import util.CustomMath;
import util.DBAdapter;

public class IMC_165 implements IMC {

	private Context context;
	private String dbPath;
	/**
	 * Volatile because stopCalculating may set it from another thread while the year loop polls
	 * it.
	 */
	private volatile boolean isStopped;
	private BIMData bimData;
	/**
	 * Keyed by calendar year (fpYear + plan year); entries found here are summed into rather than
	 * replaced, so several plans can build one combined table.
	 */
	private Map<Integer, PreviewModel> linkedMap;

	// input data
	private int age;
	private int plan;
	private int fpYear; // first premium year
	private int term;
	/**
	 * rcaPPT is a copy of ppt and limits the years in which the accidental death sum is added to
	 * risk cover.
	 */
	private int ppt, rcaPPT;
	private int bonus;
	private int fab;
	private int sumAssured;
	private double LoyalityPercent;
	private double LoyalityAddition;
	private int LoyalityBenefit;
	private float tax;

	private String FABColumn;
	private double surrenderValue;
	private double incrementTerm;
	private double progress, mainProgress;

	/**
	 * init advanced premium variables
	 */
	private double advModeFactor = 1, advTFactor = 1;
	private int modeFactor = 1;
	private double newSumAssured = 0, newSumAssured1 = 0;

	/**
	 * Current year's model; getTaxSaved and getNetPremium read it, so it must be assigned before
	 * they are called.
	 */
	private PreviewModel previewModel;
	private int riskCoverNormal, premium, taxSaved, netPremium, loanValue,
			amountReceived;

	private int nap = 0;
	private List<String> columnNames;
	private int encashmentYear;
	private ArrayList<Integer> yearList;

	private DBAdapter adapter;

	public IMC_165(Context context, String dbPath, BIMData bimData, Map<Integer, PreviewModel> linkedMap) {
		this.context = context;
		this.dbPath = dbPath;
		this.bimData = bimData;
		this.linkedMap = linkedMap;
	}

	@Override
	public void calculatePlan() {

		// gather input data ...
		age = bimData.getAge();
		plan = bimData.getPlan();
		bonus = bimData.getBonus();
		ppt = bimData.getPpt();
		rcaPPT = ppt;
		encashmentYear = 1;

		LoyalityPercent = bimData.getLoyalityPercentage();
		LoyalityBenefit = bimData.getLoyalityBenefit();
		LoyalityAddition = bimData.getLoyality();

		modeFactor = bimData.getModeFactor();

		fpYear = bimData.getYear(bimData.getDate());

		term = bimData.getTerm();

		MainActivity.setTermText(plan + "", "0", 1 + "/" + term);

		fab = bimData.getFab();
		sumAssured = bimData.getSumAssured();
		tax = BIMData.getTax() / 100.0F;

		FABColumn = getFABCount();

		// Advanced (high) premium factors are loaded only for non-single modes.
		boolean isSingle = (bimData.getMode().equalsIgnoreCase("Single")) ? true
				: false;

		if (bimData.getAdvPreYr() > 0) { // High premium plan setup
			if (!isSingle) {
				adapter = DBAdapter.getAdapter(context, dbPath);

				advModeFactor = adapter.getAdvModeFactor(
						bimData.getMode(), bimData.getAdvPreCount() + "");
				advTFactor = adapter.getAdvTFactor(bimData.getMode(),
						12 + "");

				if (bimData.isAdvPreContinuation()) {
					// With continuation, only the years in this list are charged a premium by
					// getPremium.
					yearList = getPremiumYears(
							bimData.getAdvPreYr(),
							bimData.getAdvPreCount(),
							bimData.getPpt(),
							fpYear);
				}
			}
		}

		MainActivity.setTermText(plan + "", "10", 1 + "/" + term);

		// Years fill 90% of the term bar after the first 10%, e.g. term 15 gives 6 points per
		// year.
		incrementTerm = (double) 90 / (double) term;
		progress = 0;
		// Runs term + 1 times so the maturity year fpYear + term also gets an entry.
		for (int ter = 0; ter < term + 1; ter++) {
			if (!isStopped) {
				previewModel = new PreviewModel();

				if (this.linkedMap.get(fpYear + ter) != null) {
					previewModel = this.linkedMap.get(fpYear + ter);
					riskCoverNormal = getRiskCoverNormal(ter + 1, plan);
					premium = getPremium(fpYear + ter, ter + 1);
					nap = getNormalAnnualPremium(ter + 1);
					previewModel
							.setRiskCoverNormal(previewModel
									.getRiskCoverNormal() + riskCoverNormal);
					previewModel
							.setRiskCoverAccidential(previewModel
									.getRiskCoverAccidential()
									+ getRiskCoverAccidential(riskCoverNormal, ter + 1));
					previewModel.setNormalAnnualPremium(previewModel
							.getNormalAnnualPremium() + nap);
					previewModel
							.setPremium(previewModel.getPremium() + premium);
					previewModel.setTaxSaved(getTaxSaved(ter + 1));
					previewModel.setNetPremium(getNetPremium(ter + 1));
					previewModel.setLoanValue(previewModel.getLoanValue()
							+ getLoanValue(ter));

					surrenderValue = getSurrenderValue(ter);
					previewModel.setAmountRecieved(previewModel
							.getAmountRecieved() + getAmountRecieved(ter));

					previewModel
							.setSurrenderValue((int) CustomMath.round(previewModel.getSurrenderValue()+surrenderValue,0));

				} else {

					previewModel = new PreviewModel();
					previewModel.setAge(age + ter);
					previewModel.setYear(fpYear + ter);

					this.linkedMap.put(fpYear + ter, previewModel);

					riskCoverNormal = getRiskCoverNormal(ter + 1, plan);
					premium = getPremium(fpYear + ter, ter + 1);
					nap = getNormalAnnualPremium(ter + 1);

					previewModel.setRiskCoverNormal(riskCoverNormal);
					previewModel.setRiskCoverAccidential(getRiskCoverAccidential(
							previewModel.getRiskCoverNormal(), ter + 1));
					previewModel.setNormalAnnualPremium(nap);
					previewModel.setPremium(premium);
					previewModel.setTaxSaved(getTaxSaved(ter + 1));
					previewModel.setNetPremium(getNetPremium(ter + 1));
					previewModel.setLoanValue(getLoanValue(ter));

					surrenderValue = getSurrenderValue(ter);

					previewModel
							.setSurrenderValue((int) CustomMath.round(surrenderValue,0));
					previewModel.setAmountRecieved(getAmountRecieved(ter));
				}

				// Capped at term so the extra maturity iteration still shows 100.
				progress = 10 + incrementTerm * Math.min(ter + 1, term);
				// Maps this plan's 0–100 progress onto its share (incrementPlan) of the overall
				// plan bar.
				mainProgress = MainActivity.progressStatusPlan + (IdeaMixCalculator.incrementPlan
						* progress / 100.0);
				// View updates are posted to the handler; the Runnable reads the fields when it
				// runs, so it may show a later year's value.
				MainActivity.progressBarHandler.post(new Runnable() {

					@Override
					public void run() {
						MainActivity.progressBarTerm.setProgress((int) progress);
						MainActivity.progressBarPlan.setProgress((int) mainProgress);
					}

				});
				MainActivity.setTermText(plan + "",
						(int) progress + "", Math.min(ter + 1, term) + "/" + term);
				MainActivity.setPlanText((int) mainProgress + "",
						IdeaMixCalculator.calculatedPlans + "/"
								+ BIMData.getTotalPlans());

			} else {
				break;
			}
		}

		// Skipped after a stop; otherwise leaves previewModel on the final-year entry.
		if (!isStopped) {

			if (this.linkedMap.get(fpYear + term) == null) {
				previewModel = new PreviewModel();
				this.linkedMap.put(fpYear + term, previewModel);
			} else {
				previewModel = this.linkedMap.get(fpYear + term);
			}
		}

	}

	/**
	 * Bands the sum assured: up to 25000 is FAB1, 25001–50000 FAB2, 50001–199999 FAB3, 200000 and
	 * above FAB4; e.g. 60000 gives FAB3.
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

	private int getRiskCoverNormal(int yr, int plan) {
		double loyality;
		double normalAnnualPremium, rca, sumTR;

		// Base cover is 250 times the premium plus 12 times the premium per completed year, e.g.
		// premium 1000 in year 3 gives 250000 + 24000 = 274000.
		normalAnnualPremium = bimData.getMPremium() * 25 * 10
				+ (bimData.getMPremium() * (yr - 1) * 12);

		// Loyalty counts only from year 10; past the term (the extra maturity iteration) cover is
		// 0.
		if (yr <= 9)
			loyality = 0;

		else if (yr <= term) {
			loyality = getLoyality(yr, LoyalityBenefit);
		} else
			return 0;

		rca = normalAnnualPremium + loyality;

		sumTR = (double) bimData.getSumTR();
		rca = rca + sumTR;

		return (int) rca;
	}

	private int getRiskCoverAccidential(int normalRca, int yr) {

		int dab;

		if (bimData.getDabAgeMax() > 0) {
			// When a maximum DAB age is set, the DAB sum applies only while age + year stays
			// within it; otherwise only the premium-paying term limits it.
			if ((age + yr) <= bimData.getDabAgeMax() && yr <= rcaPPT) {
				dab = bimData.getSumDAB();
				normalRca += dab;
			}
		} else {
			if (yr <= rcaPPT) {
				dab = bimData.getSumDAB();
				normalRca += dab;
			}
		}

		return normalRca;

	}

	private int getNormalAnnualPremium(int yr) {
		int totalPremium = 0, dab = 0;
		// Resets the shared field so years past ppt return 0.
		nap = 0;
		if (yr <= ppt) {
			totalPremium = bimData.getTotalPremium();

			// the DAB premium is dropped once the age limit is passed
			if (bimData.getDabAgeMax() > 0) {
				if ((yr + age) > bimData.getDabAgeMax()) {
					dab = bimData.getDabPremium();
					totalPremium -= dab;
				}
			} else {
				// Without a configured limit, 70 is the age after which the DAB premium is
				// dropped, e.g. age 65 in year 6 gives 71 and removes it.
				if ((age + yr) > 70) {
					dab = bimData.getDabPremium();
					totalPremium -= dab;
				}
			}
			nap = totalPremium;
		}

		return nap * this.modeFactor;
	}

	private int getPremium(int actualYr, int planYr) {
		int yr = planYr, premium = 0;
		int totalPremium = 0, dab = 0;
		int advPreYr = 0, advPreCount = 0;

		if (yr <= ppt) {

			totalPremium = bimData.getTotalPremium();

			// the DAB premium is dropped once the age limit is passed
			if (bimData.getDabAgeMax() > 0) {
				if ((yr + age) > bimData.getDabAgeMax()) {
					dab = bimData.getDabPremium();
					totalPremium -= dab;
				}
			} else {
				if ((age + yr) > 70) {
					dab = bimData.getDabPremium();
					totalPremium -= dab;
				}
			}

			// Years not covered by a branch below keep premium 0.
			if (bimData.getAdvPreYr() > 0) {
				advPreYr = bimData.getAdvPreYr();
				advPreCount = bimData.getAdvPreCount();

				if (bimData.isAdvPreContinuation()) {
					// Years missing from yearList stay at 0 because they were prepaid.
					if (yearList.contains(actualYr)) {
						if (actualYr < advPreYr) {
							premium = bimData.getTotalPremium();
						} else if (actualYr == advPreYr) {
							premium = (int) CustomMath
									.round(((totalPremium) + (totalPremium
											* advModeFactor * advTFactor)), 0);
						} else { // yr > advPreYr
							// Shortens the prepaid count so it does not run past the last premium
							// year fpYear + ppt - 1, and reloads the mode factor for the shorter
							// count; this overwrites the shared advModeFactor for later years.
							if (advPreCount + actualYr >= fpYear + ppt - 1) {
								advPreCount = fpYear + ppt - 1 - actualYr;
							}

							if (advPreCount < bimData.getAdvPreCount()) {
								advModeFactor = adapter
										.getAdvModeFactor(bimData.getMode(), advPreCount + "");
							}

							premium = (int) CustomMath
									.round((((totalPremium) * advModeFactor * advTFactor)), 0);
						}
					}
				} else {
					// Without continuation, the advance year pays the normal premium plus the
					// prepaid amount, years up to advPreYr + advPreCount pay nothing, and later
					// years pay normally.
					if (actualYr < advPreYr) {
						premium = bimData.getTotalPremium();
					} else if (actualYr == advPreYr) { // current year
						if (advPreCount + actualYr >= fpYear + ppt - 1) {
							advPreCount = fpYear + ppt - 1 - actualYr;
						}

						if (advPreCount < bimData.getAdvPreCount()) {
							advModeFactor = adapter
									.getAdvModeFactor(bimData.getMode(), advPreCount + "");
						}

						premium = (int) CustomMath
								.round(((totalPremium) + (totalPremium
										* advModeFactor * advTFactor)), 0);
					} else if (actualYr > advPreYr
							&& actualYr > advPreYr + advPreCount) {
						// next year after high premium plan
						premium = totalPremium;
					}
				}
			} else {
				premium = totalPremium;
			}
		}

		return premium * this.modeFactor;
	}

	/**
	 * Lists the years in which a premium is charged: every year up to advPreYr, then one every
	 * advPreCount years by jumping the loop index; e.g. fpYear 2020, ppt 10, advPreYr 2022, count
	 * 3 gives 2020, 2021, 2022, 2025, 2028, 2031.
	 */
	private ArrayList<Integer> getPremiumYears(int advPreYr, int advPreCount,
			int ppt, int fpYear) {
		ArrayList<Integer> advPremiumYears = new ArrayList<Integer>();
		for (int i = fpYear; i <= fpYear + ppt; i++) {
			if (i < advPreYr) {
				advPremiumYears.add(i);
			} else if (i == advPreYr) {
				advPremiumYears.add(i);
			} else {
				i = i + advPreCount - 1;
				advPremiumYears.add(i);
			}
		}

		return advPremiumYears;
	}

	private int getTaxSaved(int yr) {
		// Within the paying term tax saved is tax rate times this year's normal annual premium;
		// afterwards the model's existing value is kept.
		if (yr <= ppt) {
			taxSaved = (int) CustomMath.round(
					(previewModel.getNormalAnnualPremium() * tax), 0);
		} else {
			taxSaved = previewModel.getTaxSaved();
		}

		return taxSaved;
	}

	private int getNetPremium(int yr) {

		if (yr <= ppt) {
			netPremium = previewModel.getNormalAnnualPremium()
					- previewModel.getTaxSaved();
		} else {
			netPremium = previewModel.getNetPremium();
		}

		return netPremium;
	}

	private int getAmountRecieved(int yr) {
		// Pays out only in the final plan year, equal to the surrender value computed for the year
		// before it.
		if (yr == term)
			amountReceived = (int) getSurrenderValue(term - 1);
		else
			amountReceived = 0;

		return amountReceived;
	}

	private int getLoanValue(int yr) {
		surrenderValue = getSurrenderValue(yr);
		// Loan is 90% of surrender value, e.g. 50000 gives 45000; also leaves surrenderValue set
		// as a side effect.
		loanValue = (int) CustomMath.round((surrenderValue * 90.0) / 100.0, 0);

		return loanValue;
	}

	private double getSurrenderValue(int yr) {

		DBAdapter adapter = DBAdapter.getAdapter(context, dbPath);
		double result = 0, basicPercentage, basicSumAssured, loy, basicFactor = 0;

		// Table value for the following year and entry age, scaled by premium / 100; e.g. premium
		// 1000 and table value 500 give 5000.
		basicSumAssured = adapter.getSum165(yr + 1, age);
		basicPercentage = bimData.getMPremium() / 100;
		basicFactor = basicPercentage * basicSumAssured;

		// Years 0 and 1 fall through to 0; year 2 pays 80%, year 3 90%, years 4–8 100%, adding
		// loyalty only when the addition rate is 7.75.
		if (yr == 2) {
			if (LoyalityAddition == 7.75)
				result = CustomMath.round((basicFactor * 0.8)
						+ getLoyality(yr, 1), 0);
			else
				result = basicFactor * 0.8;

			result = CustomMath.round(result, 0);
		} else if (yr == 3) {
			if (LoyalityAddition == 7.75)
				result = CustomMath.round((basicFactor * 0.9)
						+ getLoyality(yr, 1), 0);
			else
				result = basicFactor * 0.9;

			result = CustomMath.round(result, 0);
		} else if (yr >= 4 && yr < 9) {
			if (LoyalityAddition == 7.75)
				result = CustomMath.round(basicFactor + getLoyality(yr, 1), 0);
			else
				result = basicFactor;

			result = CustomMath.round(result, 0);
		} else if (yr >= 9 && yr < term) {

			basicSumAssured = adapter.getSum165(yr + 1, age);

			basicPercentage = bimData.getMPremium() / 100;
			basicFactor = basicSumAssured * basicPercentage;
			loy = getLoyality(yr + 1, LoyalityBenefit);
			result = basicFactor + loy;
			result = CustomMath.round(result, 0);
		} else {
			result = 0;
		}

		return result;
	}

	public double getLoyality(int yr, int loyBenefit) {
		double loyality, additionalValue, rate, loyalityPercent = LoyalityPercent;

		loyality = 0;
		DBAdapter adapter = DBAdapter.getAdapter(context, dbPath);

		// Terms under 10 earn no loyalty.
		if (term >= 10) {
			if (loyBenefit == 0) {
				// Rates are truncated to whole percents; an addition rate other than 6.0, 7.75 or
				// 10.0 yields 0.
				if (LoyalityAddition == 6.0) {
					rate = adapter.getLoyality165(yr, "LoyaRate1");
					rate = (int) rate;
					loyality = (bimData.getMPremium() * rate) / 100;
					loyality = CustomMath.round(loyality, 0);
				} else if (LoyalityAddition == 7.75) {
					rate = adapter.getLoyality165(yr, "LoyaRate1");
					rate = (int) rate;
					additionalValue = adapter.getLoyality165(yr, "LoyaRate2");
					additionalValue = (int) additionalValue;
					rate = rate + additionalValue;
					// Sums both table rates, divides by 16 and scales by 7.75, e.g. 8 and 24 give
					// 2 × 7.75 = 15.5% of the premium.
					rate = rate / 16;
					loyality = rate * 7.75;
					loyality = (bimData.getMPremium() * loyality) / 100;
					loyality = CustomMath.round(loyality, 0);
				} else if (LoyalityAddition == 10.0) {
					loyality = adapter.getLoyality165(yr, "LoyaRate2");
					loyality = (int) loyality;
					loyality = (bimData.getMPremium() * loyality) / 100;
					loyality = CustomMath.round(loyality, 0);
				}
			} else {
				double loyaltyPercentage = LoyalityAddition;
				// In the compounding branch 7.75 is rounded to a whole percent.
				loyaltyPercentage = (loyaltyPercentage == 7.75) ? CustomMath.round(
						loyaltyPercentage, 0) : loyaltyPercentage;

				// compound the yearly loyalty share, then take out the plain contributions
				for (int i = 0; i < yr; i++) {
					double temp1 = (bimData.getBasicPremium() * this.modeFactor) * (loyalityPercent / 100);
					double temp2 = temp1;
					temp2 = temp2 + loyality;
					loyality = ((loyaltyPercentage / 100) * temp2) + temp2;
				}
				loyality = loyality - (bimData.getBasicPremium() * this.modeFactor
						* (loyalityPercent / 100) * (yr + 1));
				loyality = CustomMath.round(loyality, 0);
			}
		}

		return loyality;
	}

	@Override
	public void stopCalculating() {
		this.isStopped = true;
	}

	@Override
	public List<String> getColumnNames() {
		return null;
	}

	@Override
	public void calculateBlissPlan() {
		
	}

	@Override
	public void calculateCrorpatiPlan() {
		
	}

	@Override
	public void calculateBlissPlan(String blissType) {
		
	}

	@Override
	public void calculateSpecificPlan() {
		
	}

}
