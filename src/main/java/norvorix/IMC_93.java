/*
 * Projects one plan's yearly figures into a map of PreviewModel rows keyed by calendar year,
 * adding to any row already in the map for that year. calculatePlan reads the inputs from BIMData
 * and looks up advance-premium factors. It then computes cover, premium, loan, surrender value and
 * payouts for each policy year through the private helpers, posting progress to MainActivity as it
 * goes. The helpers share state through fields: getRiskCoverNormal leaves riskCoverNormal for
 * getAmountRecieved, and getLoanValue leaves surrenderValue for the row, so their call order
 * inside the loop matters. stopCalculating sets a flag that turns the remaining loop passes into
 * no-ops.
 */
package norvorix;

import android.content.Context;

import com.velberio.bliss_norvorix.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import util.CustomMath;
import util.DBAdapter;

public class IMC_93 implements IMC {
	private Context context;
	private BIMData bimData;
	private DBAdapter adapter;
	/**
	 * Rows keyed by calendar year (fpYear + index); the caller's map is written in place, so
	 * values from several calculations add up in one row.
	 */
	private Map<Integer, PreviewModel> linkedMap;
	private int age, plan, ppt, fpYear, term, sumAssured;
	private String dbPath, FABColumn;
	private int rcaPPT, riskCoverNormal, bonus, fab;
	/**
	 * Set by getLoanValue for the current year and read right after to fill the row's surrender
	 * value.
	 */
	private double surrenderValue;
	/**
	 * Advance-premium multipliers. Both stay 1 unless an advance year is set and the mode is not
	 * Single, and getPremium may replace advModeFactor when fewer advance years remain.
	 */
	private double advModeFactor = 1, advTFactor = 1;
	/**
	 * amountReceived is the running total of five-yearly payouts, subtracted again at maturity.
	 */
	private int encashmentYear, modeFactor = 1, amountReceived = 0;
	private ArrayList<Integer> yearList;
	private double progress, mainProgress, incrementTerm;
	/**
	 * Normal cover saved by the previous getAmountRecieved call, read at the term year.
	 */
	private int x = 0;
	private PreviewModel previewModel;
	private List<String> columnNames;
	/**
	 * volatile so a stop request from another thread is seen by the loop.
	 */
	private volatile boolean isStopped;

	public IMC_93(Context context, String dbPath, BIMData bimData,
			Map<Integer, PreviewModel> linkedMap) {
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
		rcaPPT = ppt;
		// Surrender value stays zero for loop indexes below this, that is, the first two rows.
		encashmentYear = 2;
		modeFactor = bimData.getModeFactor();
		fpYear = bimData.getYear(bimData.getDate());
		term = bimData.getTerm();
		MainActivity.setTermText(String.valueOf(plan), "0", 1 + "/" + term);
		fab = bimData.getFab();
		sumAssured = bimData.getSumAssured();
		// Must follow the sumAssured read, since the column is chosen from it.
		FABColumn = getFABCount();
		// ----------Advance premium related---------------------------
		boolean isSingle = false;
		if (bimData.getMode().equalsIgnoreCase("Single")) {
			isSingle = true;
		}
		// yearList is built only for continuation; single-premium or no advance year keeps both
		// factors at 1.
		if (bimData.getAdvPreYr() > 0 && !isSingle) { // For advance premium
			adapter = DBAdapter.getAdapter(context, dbPath);
			advModeFactor = adapter.getAdvModeFactor(bimData.getMode(),
					String.valueOf(bimData.getAdvPreCount()));
			advTFactor = adapter.getAdvTFactor(bimData.getMode(),
					String.valueOf(12));
			if (bimData.isAdvPreContinuation()) {
				yearList = getPremiumYears(bimData.getAdvPreYr(),
						bimData.getAdvPreCount(), bimData.getPpt(), fpYear);// For
																				// advance
																				// premium
			}
		}
		MainActivity.setTermText(String.valueOf(plan), "10", 1 + "/" + term);
		// Setup counts as 10 percent and the loop fills 10 to 100 in equal steps. With term 20
		// each year adds 4.5, so index 0 shows 14.5 and index 19 reaches 100; Math.min holds the
		// extra row at 100.
		incrementTerm = ((double) (100 - 10) / (double) (term));
		progress = 0;
		// Runs term + 1 times: indexes 0 to term-1 are policy years 1 to term, and the last pass
		// is the row after maturity, where cover is 0 and the maturity amount is paid.
		for (int i = 0; i < term + 1; i++) {
			if (!isStopped) {
				previewModel = new PreviewModel();
				int premiumTemp = 0, normalAnnualPremiumTemp = 0;
				// A row already present for this calendar year gets each value added to it instead
				// of replaced.
				if (linkedMap.get(fpYear + i) != null) {
					previewModel = linkedMap.get(fpYear + i);
					// Computed first because getRiskCoverAccidential and getAmountRecieved use the
					// riskCoverNormal field it sets.
					riskCoverNormal = getRiskCoverNormal(i + 1, plan);
					premiumTemp = getPremium(fpYear + i, i + 1);
					normalAnnualPremiumTemp = getNormalAnnualPremium(i + 1);

					previewModel.setRiskCoverNormal(previewModel
							.getRiskCoverNormal() + riskCoverNormal);
					previewModel
							.setRiskCoverAccidential(previewModel
									.getRiskCoverAccidential()
									+ getRiskCoverAccidential(
											riskCoverNormal, i + 1));
					previewModel.setNormalAnnualPremium(previewModel
							.getNormalAnnualPremium()
							+ normalAnnualPremiumTemp);
					previewModel.setPremium(previewModel.getPremium()
							+ premiumTemp);
					// getLoanValue must run before the surrender-value line, which reads the field
					// it updates; loan, surrender and payout take the zero-based i while cover and
					// premium take i + 1.
					previewModel.setLoanValue(previewModel.getLoanValue()
							+ getLoanValue(i));
					previewModel
							.setSurrenderValue((int) CustomMath
									.round(previewModel.getSurrenderValue()
											+ surrenderValue, 0));
					previewModel.setAmountRecieved(previewModel
							.getAmountRecieved() + getAmountRecieved(i));
				} else {
					previewModel = new PreviewModel();
					previewModel.setAge(age + i);
					previewModel.setYear(fpYear + i);
					// Stored in the map before filling; the same object is then filled in.
					linkedMap.put(fpYear + i, previewModel);
					riskCoverNormal = getRiskCoverNormal(i + 1, plan);
					premiumTemp = getPremium(fpYear + i, i + 1);
					normalAnnualPremiumTemp = getNormalAnnualPremium(i + 1);
					previewModel.setRiskCoverNormal(riskCoverNormal);
					previewModel
							.setRiskCoverAccidential(getRiskCoverAccidential(
									previewModel.getRiskCoverNormal(), i + 1));
					previewModel.setNormalAnnualPremium(normalAnnualPremiumTemp);
					previewModel.setPremium(premiumTemp);
					previewModel.setLoanValue(getLoanValue(i));
					previewModel.setSurrenderValue((int) CustomMath.round(
							surrenderValue, 0));
					previewModel.setAmountRecieved(getAmountRecieved(i));
				}
				progress = (incrementTerm * Math.min(i + 1, term)) + 10;
				mainProgress = MainActivity.progressStatusPlan
						+ (IdeaMixCalculator.incrementPlan * progress / 100);
				// The Runnable reads the progress fields when it runs on the handler's thread, so
				// it can show a later value than the one computed here.
				MainActivity.progressBarHandler.post(new Runnable() {
					public void run() {
						MainActivity.progressBarTerm.setProgress((int) progress);
						MainActivity.progressBarPlan
								.setProgress((int) mainProgress);
					}
				});
				MainActivity.setTermText(String.valueOf(plan),
						String.valueOf((int) progress), Math.min(i + 1, term) + "/" + term);
				MainActivity.setPlanText(String.valueOf((int) mainProgress),
						IdeaMixCalculator.calculatedPlans + "/"
								+ BIMData.getTotalPlans());
			}			
		}

	}

	/**
	 * Picks the FAB table column by sum-assured band; every int falls in one band, e.g. 100000
	 * gives FAB3.
	 */
	private String getFABCount() {
		if (sumAssured <= 25000)
			FABColumn = "FAB1";
		else if (sumAssured >= 25001 && sumAssured <= 50000)
			FABColumn = "FAB2";
		else if (sumAssured >= 50001 && sumAssured <= 199999)
			FABColumn = "FAB3";
		else if (sumAssured >= 200000)
			FABColumn = "FAB4";
		return FABColumn;
	}

	/**
	 * Normal cover is sum assured, plus bonus per thousand of sum assured for each year, plus a
	 * FAB amount, plus the TR sum. The FAB part uses the fab input at the term year, zero before
	 * year 15 and a table value otherwise. The term check comes first, so a term under 15 still
	 * gets it. Example: sum assured 100000, bonus 40, year 5 gives 100000 + 4000 × 5 = 120000 plus
	 * the TR sum.
	 */
	private int getRiskCoverNormal(int policyYear, int plan) {
		if (policyYear == (term + 1))
			return 0;
		double fabCover = 0;
		if (policyYear == term)
			fabCover = ((double) sumAssured / 1000) * (double) fab;
		else if (policyYear < 15)
			fabCover = 0;
		else {
			adapter = DBAdapter.getAdapter(context, dbPath);
			int fabValue = adapter.getFABValue(
					String.valueOf(bimData.getPlan()),
					String.valueOf(policyYear), FABColumn);
			fabCover = ((double) sumAssured / 1000) * (double) fabValue;

		}
		double riskCoverNormal = sumAssured
				+ (sumAssured * (double) bonus / 1000) * policyYear
				+ fabCover + bimData.getSumTR();
		return (int) CustomMath.round(riskCoverNormal, 0);
	}

	/**
	 * Adds the DAB sum while the policy year is within rcaPPT and, if a DAB maximum age is set,
	 * age + policy year has not passed it. Example: age 30, maximum 70, year 10 gives 40 ≤ 70, so
	 * the sum is added.
	 */
	private int getRiskCoverAccidential(int riskCoverNormal, int policyYear) {
		int riskCoverAccidential = 0;
		if (bimData.getDabAgeMax() > 0) {
			if (policyYear + age <= bimData.getDabAgeMax()
					&& policyYear <= rcaPPT)
				riskCoverAccidential = riskCoverNormal + bimData.getSumDAB();
			else
				riskCoverAccidential = riskCoverNormal;
		} else {
			if (policyYear <= rcaPPT) {
				riskCoverAccidential = riskCoverNormal + bimData.getSumDAB();
			} else
				riskCoverAccidential = riskCoverNormal;
		}
		return riskCoverAccidential;
	}

	/**
	 * Full yearly premium, less the DAB premium once age + policy year exceeds the DAB maximum age
	 * (70 when none is set); zero after ppt, then scaled by modeFactor, with no advance-payment
	 * changes.
	 */
	private int getNormalAnnualPremium(int policyYear) {
		int normalAnnualPremium = 0;
		if (policyYear <= ppt) {
			normalAnnualPremium = bimData.getTotalPremium();
			if (bimData.getDabAgeMax() > 0) {
				if (policyYear + age > bimData.getDabAgeMax())
					normalAnnualPremium = bimData.getTotalPremium()
							- bimData.getDabPremium();
			} else if (policyYear + age > 70) {
				normalAnnualPremium = bimData.getTotalPremium()
						- bimData.getDabPremium();
			}
		}
		normalAnnualPremium = normalAnnualPremium * modeFactor;
		return normalAnnualPremium;
	}

	/**
	 * Premium charged in calendar year `year`: the same base as getNormalAnnualPremium, then
	 * reshaped for advance payment. In the advance year it is the current premium plus premium ×
	 * advModeFactor × advTFactor.
	 */
	private int getPremium(int year, int policyYear) {
		int premium = 0;
		if (policyYear <= ppt) {
			premium = bimData.getTotalPremium();
			if (bimData.getDabAgeMax() > 0) {
				if (policyYear + age > bimData.getDabAgeMax())
					premium = bimData.getTotalPremium()
							- bimData.getDabPremium();
			} else if (policyYear + age > 70) {
				premium = bimData.getTotalPremium() - bimData.getDabPremium();
			}
			if (bimData.getAdvPreYr() > 0) {
				int advYear = bimData.getAdvPreYr();
				int advCount = bimData.getAdvPreCount();
				if (bimData.isAdvPreContinuation()) { // for continuation
					// Years missing from yearList fall inside an advance block and pay nothing.
					if (yearList.contains(year)) {
						if (year < advYear)
							premium = bimData.getTotalPremium();
						else if (year == advYear)
							premium = (int) CustomMath.round(premium
									+ (advModeFactor * premium) * advTFactor, 0);
						else if (year > advYear) {
							// Later listed years each pay a block. remainingCount shrinks near the
							// last premium year (fpYear + ppt - 1), and advModeFactor is then
							// re-read for the shorter count, a change kept for later years.
							int currentPPTYear, remainingCount;// Does not takes
																// less than
																// given year
																// count
							currentPPTYear = fpYear + ppt - 1;
							if (((year + advCount) < currentPPTYear))
								remainingCount = advCount;
							else
								remainingCount = (currentPPTYear) - year;
							if (remainingCount < advCount) {
								advModeFactor = adapter.getAdvModeFactor(
										bimData.getMode(),
										String.valueOf(remainingCount));
							}
							premium = (int) CustomMath.round((premium
									* advModeFactor * advTFactor), 0);
						}
					} else {
						// years already covered by an advance payment
						premium = 0;
					}
				} else { // For non-continiung
					// With a single advance, take fpYear 1, ppt 15, advance year 6 and count 3.
					// The last premium year is 15, 6 + 3 < 15 keeps the count at 3, years 7 to 9
					// pay 0 and year 10 onward pay normally. With advance year 13 the count drops
					// to 15 - 13 = 2.
					if (year < advYear) {
						premium = bimData.getTotalPremium();
					} else if (year == advYear) {
						int currentPPTYear, remainingCount;// Does not takes
															// less than given
															// year count
						currentPPTYear = fpYear + ppt - 1;
						if (((year + advCount) < currentPPTYear))
							remainingCount = advCount;
						else
							remainingCount = (currentPPTYear) - year;
						if (remainingCount < advCount) {
							advModeFactor = adapter.getAdvModeFactor(
									bimData.getMode(),
									String.valueOf(remainingCount));
						}
						premium = (int) CustomMath.round(premium
								+ (advModeFactor * premium) * advTFactor, 0);
					} else if (year <= (advYear + advCount)) {
						// years already covered by the advance payment
						premium = 0;
					}
				}
			}
		}
		// The mode factor applies after the advance adjustment, in every branch.
		premium = premium * modeFactor;
		return premium;
	}

	/**
	 * Lists the years a premium falls due under repeated advance payment: each year up to the
	 * advance year, then one year every advanceCount. With fpYear 1, ppt 10, advance year 3 and
	 * count 3 the list is 1, 2, 3, 6, 9, 12; the last jump can pass fpYear + ppt.
	 */
	private ArrayList<Integer> getPremiumYears(int advanceYear,
			int advanceCount, int ppt, int fpYear) {
		ArrayList<Integer> yearList = new ArrayList<Integer>();
		for (int i = fpYear; i <= (fpYear + ppt); i++) {
			if (i < advanceYear) {
				yearList.add(i);
			} else if (i == advanceYear)
				yearList.add(i);
			else {
				i = i + advanceCount - 1;
				yearList.add(i);
			}
		}
		return yearList;
	}

	/**
	 * Pays 15% of sum assured at every fifth index below the term and adds it to amountReceived.
	 * At the term index it pays the cover saved by the previous call (policy year term) minus the
	 * TR sum and the payouts so far. Example: sum assured 100000, term 20 pays 15000 at 5, 10 and
	 * 15, so 45000 is subtracted at maturity.
	 */
	private int getAmountRecieved(int policyYear) {
		int annualAnnuity = 0;
		if (bimData.getTerm() == policyYear) {
			annualAnnuity = x - bimData.getSumTR() - amountReceived;
		} else if ((policyYear % 5) == 0
				&& (policyYear) > 0 && policyYear < bimData.getTerm()) {
			annualAnnuity = (int) Math.round(sumAssured * 0.15);
			amountReceived = amountReceived + annualAnnuity;
		} else {
			annualAnnuity = 0;
		}
		// Saved after use so the next call sees this year's cover.
		x = riskCoverNormal;
		return annualAnnuity;
	}

	/**
	 * Loan is 90% of the surrender value, rounded (10000 gives 9000), and the surrender value is
	 * left in the field for calculatePlan.
	 */
	private int getLoanValue(int policyYear) {
		int loanValue;
		surrenderValue = getSurrenderValue(policyYear);
		loanValue = (int) CustomMath.round(surrenderValue * 90 / 100, 0);
		return loanValue;
	}

	/**
	 * Zero below encashmentYear. Otherwise it is (paid-up sum + bonus to date) × table surrender
	 * factor / 100, where the paid-up sum is the table value per thousand of sum assured.
	 */
	private double getSurrenderValue(int policyYear) {
		double surrenderValue = 0;
		if (policyYear >= encashmentYear) {
			DBAdapter adapter = DBAdapter.getAdapter(context, dbPath);
			int paidUpValue = adapter.getPaidUpValue(String.valueOf(plan),
					String.valueOf(policyYear));
			double paidUpSumAssured = (double) paidUpValue
					* (double) sumAssured / 1000;
			double surrenderFactor = adapter.getSurrenderFactor(policyYear,
					ppt, "SV");
			// Done in int arithmetic before widening, so sumAssured × bonus / 1000 drops its
			// fraction.
			double totalBonus = sumAssured * bonus / 1000 * policyYear;
			surrenderValue = ((paidUpSumAssured + totalBonus) * surrenderFactor) / 100;
		}
		return surrenderValue;
	}

	@Override
	public List<String> getColumnNames() {
		return null;
	}

	@Override
	public void stopCalculating() {
		// Only stops further loop passes; rows already written stay in the map.
		isStopped = true;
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
	public void calculateSpecificPlan() {
		
	}
}
