/*
 * Builds a year-by-year projection of cover, premiums, payouts, loan and surrender values for one
 * plan, using inputs from BIMData and factor tables read through DBAdapter. The rows go into a
 * shared map keyed by calendar year. calculatePlan first copies its inputs into fields and, for
 * advance payment, loads mode factors and a list of paying years. It then loops over the years,
 * and every helper reads those fields, so the helpers only give sensible results inside that call.
 * If an earlier run already put a row for a year in the map, this plan's amounts are added to it.
 * Progress goes to MainActivity's bars and labels, stopCalculating ends the loop at the next year,
 * and the other IMC methods do nothing.
 */
package norvorix;

import android.content.Context;

import com.velberio.bliss_norvorix.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import util.CustomMath;
import util.DBAdapter;

public class IMC_178 implements IMC {

	private List<String> columnNames;
	private boolean isStopped;
	private Context context;
	private DBAdapter adapter;
	private String dbPath;
	private BIMData bimData;
	private PreviewModel previewModel;

	/**
	 * age holds the child age from bimData, while rows and the age-100 checks use
	 * bimData.getAge(); year counters in helpers are 1-based for cover and premium but 0-based for
	 * payouts and surrender.
	 */
	private int plan = 0, age, term, rcaPPT, ppt, sumAssured, bonus, fpYear, fab, amountReceived = 0,
			riskCoverNormal, encashmentYear;
	private double Prem_val = 0, Loyality = 0, incrementTerm, progress, mainProgress;

	private int riskCover;
	private Map<Integer, PreviewModel> linkedMap;
	private float tax;
	private double surrenderValue;
	private int modeFactor = 1;
	private String FABColumn;

	/**
	 * Both stay 1 unless calculatePlan loads advance-payment factors; getPremium may later
	 * overwrite advModeFactor, and the new value then carries over to later years.
	 */
	private double advModeFactor = 1, advTFactor = 1;

	private ArrayList<Integer> yearList;

	public IMC_178(Context context, String dbPath, BIMData bimData, Map<Integer, PreviewModel> linkedMap) {
		this.context = context;
		this.dbPath = dbPath;
		this.bimData = bimData;
		this.linkedMap = linkedMap;
	}

	public List<String> getColumnNames() {
		return columnNames;
	}

	@Override
	public void calculatePlan() {

		age = bimData.getChildAge();
		plan = bimData.getPlan();
		bonus = (bimData.getBonus());
		ppt = bimData.getPpt();
		rcaPPT = ppt;
		encashmentYear = 2;
		int yearStep = 1;
		// One row per year until age 100 is reached; for example, child age 5 gives years 0 to 95,
		// which is 96 rows.
		int dataLimit = 101 - age;
		Loyality = bimData.getLoyality();

		modeFactor = bimData.getModeFactor();

		fpYear = bimData.getYear(bimData.getDate());

		term = bimData.getTerm();
		MainActivity.setTermText(String.valueOf(plan), "0", "1/" + term);

		fab = bimData.getFab();
		sumAssured = bimData.getSumAssured();

		// Converts a percentage to a fraction, for example 18 becomes 0.18.
		tax = BIMData.getTax() / 100.0F;
		FABColumn = getFABCount();

		boolean isSingle = bimData.getMode().equalsIgnoreCase("Single");

		// for advance payment case
		if (bimData.getAdvPreYr() > 0 && !isSingle) {
			adapter = DBAdapter.getAdapter(context, dbPath);
			// The mode factor is looked up by the number of advance years, and the T factor by the
			// fixed key "12".
			advModeFactor = adapter.getAdvModeFactor(bimData.getMode(), String.valueOf(bimData.getAdvPreCount()));
			advTFactor = adapter.getAdvTFactor(bimData.getMode(), String.valueOf(12));
			if (bimData.isAdvPreContinuation()) {
				// yearList is built only for continuation, and getPremium reads it only in that
				// case.
				yearList = getPremiumYears(bimData.getAdvPreYr(), bimData.getAdvPreCount(), bimData.getPpt(), fpYear);
			}
		}

		// Matches the 10 percent set aside for setup in the term progress formula below.
		MainActivity.setTermText(String.valueOf(plan), "10", "1/" + term);

		// Setup counts as 10%, and the remaining 90 is spread over the term. With term 20, each
		// year adds 4.5, reaching 100 at year 20. Later years stay at 100.
		incrementTerm = 90 / (double) term;
		progress = 0;

		for (int year = 0; year < dataLimit; year += yearStep) {

			// stopCalculating sets this flag, so a stopped run leaves the map filled only up to
			// the last finished year.
			if (isStopped)
				break;

			previewModel = new PreviewModel();

			// The first plan to reach a calendar year creates the row and sets its age and year. A
			// later plan finds the row and adds its own figures to what is already there.
			if (linkedMap.get(fpYear + year) == null) {

				previewModel = new PreviewModel();
				previewModel.setAge(bimData.getAge() + year);
				previewModel.setYear(fpYear + year);
				linkedMap.put(fpYear + year, previewModel);

				riskCoverNormal = getRiskCoverNormal(year + 1, plan);
				int premium = getPremium(fpYear + year, year + 1);
				int normalAnnualPremium = getNormalAnnualPremium(year + 1);

				previewModel.setRiskCoverNormal(riskCoverNormal);
				// The accident cover is built on top of the normal cover that was just set, which
				// is still this plan's value alone at this point.
				previewModel.setRiskCoverAccidential(getRiskCoverAccidential(previewModel.getRiskCoverNormal(), year + 1));
				previewModel.setNormalAnnualPremium(normalAnnualPremium);
				previewModel.setPremium(premium);
				previewModel.setAmountRecieved(getAmountRecieved(year));
				previewModel.setLoanValue(getLoanValue(year));

				surrenderValue = getSurrenderValue(year);
				previewModel.setSurrenderValue((int) CustomMath.round(surrenderValue, 0));

			} else {

				previewModel = linkedMap.get(fpYear + year);

				riskCoverNormal = getRiskCoverNormal(year + 1, plan);
				int premium = getPremium(fpYear + year, year + 1);
				int normalAnnualPremium = getNormalAnnualPremium(year + 1);

				previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + riskCoverNormal);
				previewModel.setRiskCoverAccidential(
						previewModel.getRiskCoverAccidential() + getRiskCoverAccidential(riskCoverNormal, year + 1));
				previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium() + normalAnnualPremium);
				previewModel.setPremium(previewModel.getPremium() + premium);
				previewModel.setLoanValue(previewModel.getLoanValue() + getLoanValue(year));

				surrenderValue = getSurrenderValue(year);
				previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved(year));
				previewModel.setSurrenderValue(
						(int) CustomMath.round((previewModel.getSurrenderValue() + surrenderValue), 0));

			}

			progress = incrementTerm * Math.min(year + 1, term) + 10;
			mainProgress = MainActivity.progressStatusPlan
					+ ((IdeaMixCalculator.incrementPlan * progress) / 100);
			// The anonymous Runnable needs effectively final values. The copies also hold this
			// year's numbers even if the loop has moved on before the handler runs it.
			final double termProgress = progress;
			final double planProgress = mainProgress;
			MainActivity.progressBarHandler.post(new Runnable() {
				public void run() {
					MainActivity.progressBarTerm.setProgress((int) termProgress);
					MainActivity.progressBarPlan.setProgress((int) planProgress);
				}
			});

			MainActivity.setTermText(String.valueOf(plan), String.valueOf((int) progress), Math.min(year + 1, term) + "/" + term);
			MainActivity.setPlanText(String.valueOf((int) mainProgress),
					IdeaMixCalculator.calculatedPlans + "/" + BIMData.getTotalPlans());
		}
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

	/**
	 * Sorts the sum assured into four bands, for example 30000 gives FAB2 and 200000 gives FAB4;
	 * the result is also kept in the FABColumn field.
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

	private int getRiskCoverNormal(int year, int plan) {

		double totalRiskCover = 0;
		int premPayingSA = 0, minorPayYear = (7 - age);
		int a = age;

		// For age 3 this gives 4 years, since 3+2 is not over 7; from age 6 up, where age+2 is
		// over 7, it gives 2.
		minorPayYear = a + 2 > 7 ? 2 : (7 - age);
		totalRiskCover = 0;

		// For a young child in the first years, cover is the premiums paid so far; for example, a
		// basic premium of 10000 in year 2 gives 20000.
		if (age < 12 && year <= minorPayYear) {
			Prem_val = (double) (bimData.getBasicPremium() * year);
			DBAdapter.getAdapter(context, dbPath);
			totalRiskCover += Prem_val;
			totalRiskCover = CustomMath.round(totalRiskCover, 0);
		} else if (year <= term) {

			DBAdapter.getAdapter(context, dbPath);
			premPayingSA = sumAssured;
			totalRiskCover += premPayingSA;
			// This is integer arithmetic and truncates. For example, year 3, bonus 40 and SA 100000
			// add 12000.
			totalRiskCover += (year * bonus * (long) sumAssured) / 1000;
			totalRiskCover = CustomMath.round(totalRiskCover, 0);
			// FAB is added from the 15th year up to the term
			if (year >= 15 && year <= term) {

				double dFAB = (double) 0;
				// Integer division, for example fab 50 and sum assured 200000 add 10000.
				dFAB = (long) fab * sumAssured / 1000;
				totalRiskCover += dFAB;
				totalRiskCover = CustomMath.round(totalRiskCover, 0);

			}
		} else if (year > term && year <= 100 && (year - 1 + bimData.getAge()) != 100) {
			totalRiskCover += sumAssured;
		}

		totalRiskCover = CustomMath.round(totalRiskCover, 0);

		return (int) totalRiskCover;
	}

	/**
	 * Adds the DAB sum only within the first rcaPPT years and, when a DAB age limit is set, only
	 * while age+year stays within it.
	 */
	private int getRiskCoverAccidential(int normalRiskCover, int year) {

		int totalRiskCover = 0;
		int totalSumDAB = 0;

		totalRiskCover = normalRiskCover;

		if (bimData.getDabAgeMax() > 0) {

			if (age + year <= bimData.getDabAgeMax() && year <= rcaPPT) {

				totalSumDAB = bimData.getSumDAB();
				totalRiskCover += totalSumDAB;

			}

		} else if (year <= rcaPPT) {

			totalSumDAB = bimData.getSumDAB();
			totalRiskCover += totalSumDAB;

		}

		return totalRiskCover;

	}

	private int getNormalAnnualPremium(int year) {

		int annualPremium = 0;

		if (year <= ppt) {

			annualPremium = bimData.getTotalPremium();

			// The DAB premium is dropped once age+year passes the DAB age limit, or passes 70 when
			// no limit is set.
			if (bimData.getDabAgeMax() > 0) {

				if (year + age <= bimData.getDabAgeMax())
					annualPremium = bimData.getTotalPremium();
				else
					annualPremium = bimData.getTotalPremium() - bimData.getDabPremium();

			} else if (age + year <= 70) {

				annualPremium = bimData.getTotalPremium();

			} else
				annualPremium = bimData.getTotalPremium() - bimData.getDabPremium();
		} else
			annualPremium = 0;

		annualPremium *= modeFactor;
		return annualPremium;

	}

	/**
	 * year is the calendar year, which the advance rules compare with advPreYr, and i is the
	 * 1-based policy year. The advance branches use the adapter, and with continuation also
	 * yearList, both set up in calculatePlan.
	 */
	private int getPremium(int year, int i) {

		int annualPremium = 0, premiumPayingYear = 0;

		if (i <= ppt) {

			annualPremium = bimData.getTotalPremium();

			if (bimData.getDabAgeMax() > 0) {

				if (i + age <= bimData.getDabAgeMax())
					annualPremium = bimData.getTotalPremium();
				else
					annualPremium = bimData.getTotalPremium() - bimData.getDabPremium();

			} else if (age + i <= 70) {

				annualPremium = bimData.getTotalPremium();

			} else
				annualPremium = bimData.getTotalPremium() - bimData.getDabPremium();

			if (bimData.getAdvPreYr() > 0) {
				premiumPayingYear = bimData.getAdvPreYr();
				int yearCount = bimData.getAdvPreCount();
				if (bimData.isAdvPreContinuation()) {
					if (yearList.contains(year)) {
						if (year < premiumPayingYear) {
							annualPremium = bimData.getTotalPremium();
						} else if (year == premiumPayingYear) {
							// The year of the advance payment charges its own premium plus the
							// advance lump, which is the premium times the mode and T factors.
							annualPremium = (int) CustomMath
									.round(annualPremium + (annualPremium * advModeFactor * advTFactor), 0);
						} else if (year > premiumPayingYear) {
							int factorYear = 0;
							// If fewer advance years remain before the last paying year, the
							// factor is fetched again for that smaller count. For example, fpYear
							// 2020, ppt 10 and yearCount 3 give 2 for year 2027.
							if (yearCount + year < fpYear + ppt - 1)
								factorYear = yearCount;
							else
								factorYear = ppt + fpYear - 1 - year;

							if (factorYear < yearCount)
								advModeFactor = adapter.getAdvModeFactor(bimData.getMode(), String.valueOf(factorYear));

							annualPremium = (int) CustomMath
									.round(annualPremium * advModeFactor * advTFactor, 0);

						} else
							annualPremium = 0;
					} else
						annualPremium = 0;
				} else if (year < premiumPayingYear) {
					// Before the advance year the full total premium is charged, including the DAB
					// part.
					annualPremium = bimData.getTotalPremium();
				} else if (year == premiumPayingYear) {
					int factorYear = 0;
					if (yearCount + year < fpYear + ppt - 1)
						factorYear = yearCount;
					else
						factorYear = ppt + fpYear - 1 - year;

					if (factorYear < yearCount)
						advModeFactor = adapter.getAdvModeFactor(bimData.getMode(), String.valueOf(factorYear));

					annualPremium = (int) CustomMath.round(annualPremium + (annualPremium * advModeFactor * advTFactor),
							0);
				} else if (year > (premiumPayingYear + yearCount)) {
					if (year > (premiumPayingYear + yearCount) && (year) > (premiumPayingYear + yearCount)) {
						// regular premium after the advance years
					} else
						annualPremium = 0;
				} else
					annualPremium = 0;
			}

		} else
			annualPremium = 0;

		annualPremium = annualPremium * modeFactor;

		return annualPremium;

	}

	/**
	 * Lists every year up to the advance year, then one year per advance block. For example,
	 * fpYear 2020, ppt 10, advance year 2023 and count 3 give 2020 to 2023, then 2026, 2029 and
	 * 2032.
	 */
	private ArrayList<Integer> getPremiumYears(int premiumPayingYear, int yearCount, int ppt, int fpYear) {
		ArrayList<Integer> yearList = new ArrayList<Integer>();
		for (int year = fpYear; year <= fpYear + ppt; year++) {
			if (year < premiumPayingYear)
				yearList.add(year);
			else if (year == premiumPayingYear)
				yearList.add(year);
			else {
				year = year + yearCount - 1;
				yearList.add(year);
			}
		}

		return yearList;
	}

	private int getAmountRecieved(int year) {

		double amountRecieved = 0.0;

		// With sum assured 100000, bonus 40 and term 20, the maturity payout is 80000. Each later
		// year then pays 5.5 percent, which is 5500.
		if (year == term) {

			amountRecieved = CustomMath.round((((long) sumAssured * bonus * term) / 1000), 0);

		} else if (year > term && year < 100) {

			amountRecieved = CustomMath.round(((sumAssured * 5.5) / 100), 0);

		}

		// This replaces any payout worked out above. For example, a loyalty of 300 gives 100000 +
		// 30000 = 130000.
		if (year + bimData.getAge() == 100) {

			// for loyalty amount
			amountRecieved = sumAssured + Loyality * sumAssured / 1000;

			amountRecieved = CustomMath.round(amountRecieved, 0);
		}

		return (int) amountRecieved;
	}

	private int getLoanValue(int year) {

		double loanValue = 0;
		// This recomputes the surrender value, which also overwrites the surrenderValue field, and
		// truncates 90 percent of it to an int.
		loanValue = getSurrenderValue(year) * 0.90;
		return (int) loanValue;
	}

	/**
	 * Writes the surrenderValue field as well as returning the value, so callers read the value
	 * from the last call.
	 */
	private double getSurrenderValue(int year) {

		surrenderValue = 0;

		if (year >= encashmentYear && year < term) {

			double premiumCount, rop;
			if (year <= ppt)
				premiumCount = (double) year;
			else
				premiumCount = (double) ppt;

			// The paid-up sum plus bonus to date, for example sum assured 100000, ppt 10, year 4
			// and bonus 40 give 40000 + 16000 = 56000.
			double sa = (double) sumAssured * premiumCount / ppt
					+ (double) (sumAssured * bimData.getBonus() / 1000 * year);

			// The factor is a percentage read from the SV table for this year and term, so a
			// factor of 30 turns 56000 into 16800.
			rop = DBAdapter.getAdapter(context, dbPath).getSurrenderFactor(year, term, "SV");
			surrenderValue = CustomMath.round(sa * rop / 100, 0);

		} else if (year > encashmentYear && year >= term && year < 100) {
			// surrender value is 90% of sum assured
			if (year + bimData.getAge() == 100) {
				surrenderValue = 0;
			} else {

				surrenderValue = sumAssured;
				surrenderValue = CustomMath.round(surrenderValue * 0.90, 0);
			}
		}

		return surrenderValue;

	}

	@Override
	public void stopCalculating() {
		isStopped = true;
	}
}
