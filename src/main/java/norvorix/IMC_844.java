/*
 * Projects one insurance plan year by year into a shared map from calendar year to PreviewModel
 * rows, using policy figures read from BIMData and rate factors looked up through DBAdapter. Each
 * of the three calculate methods runs the same yearly loop over term plus settlement years. It
 * either creates the row for that calendar year or adds this plan's figures onto a row that an
 * earlier plan left in the map. The private helpers derive cover, premium, surrender, loan and
 * maturity amounts per policy year, and they share state through fields such as surrenderValue and
 * mat_amnt. Two of the loops also push progress to the MainActivity or BlissPlan screens, and
 * stopCalculating ends any loop at its next year boundary.
 */
package norvorix;

import android.content.Context;

import com.velberio.bliss_norvorix.MainActivity;
import com.velberio.bliss_norvorix.blissPlans.BlissPlan;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import util.CustomMath;
import util.DBAdapter;

public class IMC_844 implements IMC {
	private PreviewModel previewModel;
	private DBAdapter adapter;
	private Context context;
	private String dbPath, FABColumn;
	private BIMData bimData;
	private List<String> columnNames;
	private ArrayList<Integer> yearList;
	/**
	 * surrenderValue is written as a side effect of getLoanValue and read by the loop straight
	 * after that call, so it always holds the value for the year just processed.
	 */
	private double advModeFactor = 1, advTFactor = 1, surrenderValue;

	/**
	 * rcaPPT is the number of policy years that carry the accidental benefit, encashmentYear is
	 * the first policy year with a nonzero surrender value, and mat_amnt carries the unpaid
	 * maturity balance from one settlement year to the next.
	 */
	private int riskCoverNormal, modeFactor = 1,
			ppt, mat_amnt, age, plan = 0, encashmentYear, rcaPPT, term, fpYear,
			setlmntYr = 1, fab, sumAssured, bonus;
	/**
	 * setlmnt_amnt is the yearly instalment as a double, recomputed in every loop year once a
	 * settlement period applies.
	 */
	private double setlmnt_amnt;

	/**
	 * isStopped is never cleared, so once stopCalculating has run, every later calculate call on
	 * this instance breaks out before its first year.
	 */
	private boolean isStopped;
	private double incrementTerm, progress, mainProgress;

	/**
	 * linkedMap is shared with the caller and keyed by calendar year; rows already in it are added
	 * to rather than replaced, which is how several plans sum into one projection.
	 */
	private Map<Integer, PreviewModel> linkedMap;

	public IMC_844(Context context, String dbPath, BIMData bimData,
			Map<Integer, PreviewModel> linkedMap) {
		this.context = context;
		this.dbPath = dbPath;
		this.bimData = bimData;
		this.linkedMap = linkedMap;
	}

	/**
	 * Must be called after bimData is filled, because every field it uses is reloaded from bimData
	 * at the start and no earlier value survives except mat_amnt and isStopped.
	 */
	@Override
	public void calculatePlan() {

		
		age = bimData.getAge();
		plan = bimData.getPlan();
		bonus = bimData.getBonus();
		ppt = bimData.getPpt();
		rcaPPT = ppt;
		term = bimData.getTerm();
		setlmntYr = bimData.getStlmntYr();
		MainActivity.setTermText(String.valueOf(plan), "0", "1/" + term);
		// Plan 162 has a surrender value from policy year 1; every other plan only from year 2, as
		// getSurrenderValue checks against this field.
		if(plan == 162)
			encashmentYear = 1;
		else encashmentYear = 2;

		// For plan 8 the accidental benefit runs until age 70 instead of ppt, so age 35 gives
		// rcaPPT 35.
		if (plan == 8)
			rcaPPT = (70 - age);

		modeFactor = bimData.getModeFactor();
		fpYear = bimData.getYear(bimData.getDate());
		fab = bimData.getFab();
		sumAssured = bimData.getSumAssured();
		FABColumn = getFABCount();

		MainActivity.setTermText(String.valueOf(plan), "10", "1/" + term);
		// Term progress starts at 10 and gains 90/term per year, so with a term of 18 each year
		// adds 5 and year 18 reaches 100; settlement years push it past 100.
		incrementTerm = 90.00 / (double) term;
		progress = 0.0;

		// Iterations beyond term are the payout years: with setlmntYr 1 only index term runs,
		// which is where the lump sum lands, and with setlmntYr 4 indexes term to term+3 pay four
		// instalments.
		for (int i = 0; i < term + setlmntYr; i++) {
			if (isStopped)
				break;

			this.previewModel = new PreviewModel();
			// An existing row for this calendar year belongs to another plan, so every figure is
			// added onto what it already holds instead of overwriting it.
			if (linkedMap.get(fpYear + i) != null) {
				this.previewModel = linkedMap.get(fpYear + i);
				riskCoverNormal = getRiskCoverNormal(i + 1, plan);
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
				// getLoanValue has to run before the surrender line below, because it is what
				// refreshes the surrenderValue field that line reads.
				previewModel.setLoanValue(previewModel.getLoanValue()
						+ getLoanValue(i));
				previewModel.setSurrenderValue((int) CustomMath
						.round(
								(previewModel.getSurrenderValue() + surrenderValue),
								0));

				// At index term, getAmountRecieved returns the year-term cover minus getSumTR,
				// which becomes the full maturity balance before any instalment is taken.
				if (i == term) {
					mat_amnt = getAmountRecieved(i);
				}

				// Settlement option chosen
				if (setlmntYr > 1) {

					// Yearly settlement instalment of the maturity amount
					setlmnt_amnt = ((double) getAmountRecieved(term)
							* (double) getSetlmentFactor() / 1000.0);

					// Example with a maturity of 100000 and a factor of 250: the instalment is
					// 25000, so the balance goes to 75000, 50000, 25000 and 0 over four settlement
					// years.
					if (i >= term) {
						int temp = (int) Math.round(setlmnt_amnt);

						mat_amnt -= temp;

						// The unpaid balance is still reported as cover in that year; once it
						// reaches 0 nothing is added.
						if (mat_amnt > 0) {
							previewModel.setRiskCoverNormal(previewModel
									.getRiskCoverNormal() + mat_amnt);

							previewModel.setRiskCoverAccidential(previewModel
									.getRiskCoverAccidential() + mat_amnt);
						}
						previewModel.setAmountRecieved(previewModel
								.getAmountRecieved()
								+ (int) Math.round(setlmnt_amnt));
					}

				} else {
					// Without settlement, getAmountRecieved is nonzero only when i equals term, so
					// the whole maturity lands in one row.
					previewModel.setAmountRecieved(previewModel
							.getAmountRecieved() + getAmountRecieved(i));
				}

				// The net figure is worked out from the merged row's totals, so it reflects every
				// plan that has added into this year.
				getNetAmountRecieved();

			} else {

				this.previewModel = new PreviewModel();
				this.previewModel.setAge(age + i);
				this.previewModel.setYear(fpYear + i);
				// The row is put into the map before it is filled; the setters below change that
				// same object, so the map sees the final values.
				linkedMap.put((fpYear + i), this.previewModel);

				riskCoverNormal = getRiskCoverNormal(i + 1, plan);
				int premium = getPremium(fpYear + i, i + 1);
				int normalAnnualPremium = getNormalAnnualPremium(i + 1);

				previewModel.setRiskCoverNormal(riskCoverNormal);
				previewModel.setRiskCoverAccidential(getRiskCoverAccidential(
						riskCoverNormal, i + 1));
				previewModel.setNormalAnnualPremium(normalAnnualPremium);
				previewModel.setPremium(premium);
				previewModel.setLoanValue(getLoanValue(i));
				previewModel
						.setSurrenderValue((int) CustomMath.round(
								surrenderValue, 0));

				if (i == term) {
					mat_amnt = getAmountRecieved(i);
				}

				// Settlement option chosen
				if (setlmntYr > 1) {

					// Yearly settlement instalment of the maturity amount
					setlmnt_amnt = ((double) getAmountRecieved(term)
							* (double) getSetlmentFactor() / 1000.0);

					if (i >= term) {
						int temp = (int) Math.round(setlmnt_amnt);

						mat_amnt -= temp;

						if (mat_amnt > 0) {
							previewModel.setRiskCoverNormal(mat_amnt);

							previewModel.setRiskCoverAccidential(mat_amnt);
						}
						previewModel.setAmountRecieved((int) Math
								.round(setlmnt_amnt));
					}

				} else {
					previewModel.setAmountRecieved(getAmountRecieved(i));
				}

				getNetAmountRecieved();
			}

			// Worked from the year index each time, not accumulated, so a skipped year cannot
			// drift the value.
			progress = 10 + incrementTerm * (i + 1);
			// The posted runnable reads the progress field when it runs on the handler's thread,
			// not the value held when it was posted.
			MainActivity.progressBarHandler.post(new Runnable() {
				@Override
				public void run() {
					MainActivity.progressBarTerm.setProgress((int) progress);
				}
			});

			// Scales this plan's 0 to 100 progress into its share of the overall bar: with
			// progressStatusPlan 40, incrementPlan 20 and progress 55, the bar shows 51.
			mainProgress = MainActivity.progressStatusPlan + (IdeaMixCalculator.incrementPlan * progress / 100.0);
			MainActivity.progressBarPlan.setProgress((int) mainProgress);
			
			MainActivity.setTermText(String.valueOf(plan),
					String.valueOf((int) progress), (i + 1) + "/" + term);
			MainActivity.setPlanText(
					String.valueOf((int) mainProgress),
					IdeaMixCalculator.calculatedPlans + "/"
							+ BIMData.getTotalPlans());
		}
	}


	/**
	 * Does nothing for this plan; the no-argument overload below holds the bliss calculation.
	 */
	@Override
	public void calculateBlissPlan(String blissType) {
	}
	
	/**
	 * Same yearly loop as calculatePlan, but progress goes to the BlissPlan screen, encashmentYear
	 * is always 2 and plan 8 keeps rcaPPT equal to ppt.
	 */
	@Override
	public void calculateBlissPlan() {
		
		age = bimData.getAge();
		plan = bimData.getPlan();
		bonus = bimData.getBonus();
		ppt = bimData.getPpt();
		rcaPPT = ppt;
		term = bimData.getTerm();
		setlmntYr = bimData.getStlmntYr();
		BlissPlan.setTermText(String.valueOf(plan), "0", "1/" + term);
		encashmentYear = 2;
		
		modeFactor = bimData.getModeFactor();
		fpYear = bimData.getYear(bimData.getDate());
		fab = bimData.getFab();
		sumAssured = bimData.getSumAssured();
		FABColumn = getFABCount();
		
		BlissPlan.setTermText(String.valueOf(plan), "10", "1/" + term);
		incrementTerm = 90.00 / (double) term;
		progress = 0.0;
		
		for(int i = 0; i < term + setlmntYr; i++){
			if (isStopped)
				break;
			
			this.previewModel = new PreviewModel();
			if (linkedMap.get(fpYear + i) != null) {
				this.previewModel = linkedMap.get(fpYear + i);
				riskCoverNormal = getRiskCoverNormal(i + 1, plan);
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
				previewModel.setLoanValue(previewModel.getLoanValue()
						+ getLoanValue(i));
				previewModel.setSurrenderValue((int) CustomMath
						.round(
								(previewModel.getSurrenderValue() + surrenderValue),
								0));

				if (i == term) {
					mat_amnt = getAmountRecieved(i);
				}

				// Settlement option chosen
				if (setlmntYr > 1) {

					// Yearly settlement instalment of the maturity amount
					setlmnt_amnt = ((double) getAmountRecieved(term)
							* (double) getSetlmentFactor() / 1000.0);

					if (i >= term) {
						int temp = (int) Math.round(setlmnt_amnt);

						mat_amnt -= temp;

						if (mat_amnt > 0) {
							previewModel.setRiskCoverNormal(previewModel
									.getRiskCoverNormal() + mat_amnt);

							previewModel.setRiskCoverAccidential(previewModel
									.getRiskCoverAccidential() + mat_amnt);
						}
						previewModel.setAmountRecieved(previewModel
								.getAmountRecieved()
								+ (int) Math.round(setlmnt_amnt));
					}

				} else {
					previewModel.setAmountRecieved(previewModel
							.getAmountRecieved() + getAmountRecieved(i));
				}

				getNetAmountRecieved();

			} else {

				this.previewModel = new PreviewModel();
				this.previewModel.setAge(age + i);
				this.previewModel.setYear(fpYear + i);
				linkedMap.put((fpYear + i), this.previewModel);

				riskCoverNormal = getRiskCoverNormal(i + 1, plan);
				int premium = getPremium(fpYear + i, i + 1);
				int normalAnnualPremium = getNormalAnnualPremium(i + 1);

				previewModel.setRiskCoverNormal(riskCoverNormal);
				previewModel.setRiskCoverAccidential(getRiskCoverAccidential(
						riskCoverNormal, i + 1));
				previewModel.setNormalAnnualPremium(normalAnnualPremium);
				previewModel.setPremium(premium);
				previewModel.setLoanValue(getLoanValue(i));
				previewModel
						.setSurrenderValue((int) CustomMath.round(
								surrenderValue, 0));

				if (i == term) {
					mat_amnt = getAmountRecieved(i);
				}

				// Settlement option chosen
				if (setlmntYr > 1) {

					// Yearly settlement instalment of the maturity amount
					setlmnt_amnt = ((double) getAmountRecieved(term)
							* (double) getSetlmentFactor() / 1000.0);

					if (i >= term) {
						int temp = (int) Math.round(setlmnt_amnt);

						mat_amnt -= temp;

						if (mat_amnt > 0) {
							previewModel.setRiskCoverNormal(mat_amnt);

							previewModel.setRiskCoverAccidential(mat_amnt);
						}
						previewModel.setAmountRecieved((int) Math
								.round(setlmnt_amnt));
					}

				} else {
					previewModel.setAmountRecieved(getAmountRecieved(i));
				}

				getNetAmountRecieved();
			}

			progress = 10 + incrementTerm * (i + 1);
			BlissPlan.progressBarHandler.post(new Runnable() {
				@Override
				public void run() {
					BlissPlan.progressBarTerm.setProgress((int) progress);
				}
			});

			mainProgress = BlissPlan.progressStatusPlan + (IdeaMixCalculator.incrementPlan * progress / 100.0);
			BlissPlan.progressBarPlan.setProgress((int) mainProgress);
			
			BlissPlan.setTermText(String.valueOf(plan),
					String.valueOf((int) progress), (i + 1) + "/" + term);
			BlissPlan.setPlanText(
					String.valueOf((int) mainProgress),
					IdeaMixCalculator.calculatedPlans + "/"
							+ BIMData.getTotalPlans());
		}
		
	}
	
	/**
	 * Same yearly loop again with no progress reporting, encashmentYear fixed at 2 and no plan 8
	 * adjustment of rcaPPT.
	 */
	@Override
	public void calculateSpecificPlan() {
		age = bimData.getAge();
		plan = bimData.getPlan();
		bonus = bimData.getBonus();
		ppt = bimData.getPpt();
		rcaPPT = ppt;
		term = bimData.getTerm();
		setlmntYr = bimData.getStlmntYr();
		encashmentYear = 2;
		
		modeFactor = bimData.getModeFactor();
		fpYear = bimData.getYear(bimData.getDate());
		fab = bimData.getFab();
		sumAssured = bimData.getSumAssured();
		FABColumn = getFABCount();
		
		for(int i = 0; i < term + setlmntYr; i++){
			if (isStopped)
				break;
			
			this.previewModel = new PreviewModel();
			if (linkedMap.get(fpYear + i) != null) {
				this.previewModel = linkedMap.get(fpYear + i);
				riskCoverNormal = getRiskCoverNormal(i + 1, plan);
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
				previewModel.setLoanValue(previewModel.getLoanValue()
						+ getLoanValue(i));
				previewModel.setSurrenderValue((int) CustomMath
						.round(
								(previewModel.getSurrenderValue() + surrenderValue),
								0));

				if (i == term) {
					mat_amnt = getAmountRecieved(i);
				}

				// Settlement option chosen
				if (setlmntYr > 1) {

					// Yearly settlement instalment of the maturity amount
					setlmnt_amnt = ((double) getAmountRecieved(term)
							* (double) getSetlmentFactor() / 1000.0);

					if (i >= term) {
						int temp = (int) Math.round(setlmnt_amnt);

						mat_amnt -= temp;

						if (mat_amnt > 0) {
							previewModel.setRiskCoverNormal(previewModel
									.getRiskCoverNormal() + mat_amnt);

							previewModel.setRiskCoverAccidential(previewModel
									.getRiskCoverAccidential() + mat_amnt);
						}
						previewModel.setAmountRecieved(previewModel
								.getAmountRecieved()
								+ (int) Math.round(setlmnt_amnt));
					}

				} else {
					previewModel.setAmountRecieved(previewModel
							.getAmountRecieved() + getAmountRecieved(i));
				}

				getNetAmountRecieved();

			} else {

				this.previewModel = new PreviewModel();
				this.previewModel.setAge(age + i);
				this.previewModel.setYear(fpYear + i);
				linkedMap.put((fpYear + i), this.previewModel);

				riskCoverNormal = getRiskCoverNormal(i + 1, plan);
				int premium = getPremium(fpYear + i, i + 1);
				int normalAnnualPremium = getNormalAnnualPremium(i + 1);

				previewModel.setRiskCoverNormal(riskCoverNormal);
				previewModel.setRiskCoverAccidential(getRiskCoverAccidential(
						riskCoverNormal, i + 1));
				previewModel.setNormalAnnualPremium(normalAnnualPremium);
				previewModel.setPremium(premium);
				previewModel.setLoanValue(getLoanValue(i));
				previewModel
						.setSurrenderValue((int) CustomMath.round(
								surrenderValue, 0));

				if (i == term) {
					mat_amnt = getAmountRecieved(i);
				}

				// Settlement option chosen
				if (setlmntYr > 1) {

					// Yearly settlement instalment of the maturity amount
					setlmnt_amnt = ((double) getAmountRecieved(term)
							* (double) getSetlmentFactor() / 1000.0);

					if (i >= term) {
						int temp = (int) Math.round(setlmnt_amnt);

						mat_amnt -= temp;

						if (mat_amnt > 0) {
							previewModel.setRiskCoverNormal(mat_amnt);

							previewModel.setRiskCoverAccidential(mat_amnt);
						}
						previewModel.setAmountRecieved((int) Math
								.round(setlmnt_amnt));
					}

				} else {
					previewModel.setAmountRecieved(getAmountRecieved(i));
				}

				getNetAmountRecieved();
			}
		}
	}

	/**
	 * Looks up the yearly settlement factor for bimData's settlement years; the caller divides the
	 * result by 1000, so it is a rate per thousand of the maturity amount.
	 */
	private double getSetlmentFactor() {
		adapter = DBAdapter.getAdapter(context, dbPath);
		return adapter.getSettlementFactor(
				String.valueOf(bimData.getStlmntYr()), "Yearly");
	}

	/**
	 * Maps sumAssured to one of four column names by band: up to 25000 gives FAB1, 25001 to 50000
	 * FAB2, 50001 to 199999 FAB3 and 200000 or more FAB4, so every int value falls in a band. It
	 * also stores the result in FABColumn.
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
	 * Gives the base death cover for a policy year from 1 to term and 0 after term, which is why
	 * payout years carry cover only from the settlement balance.
	 */
	private int getRiskCoverNormal(int policyYear, int plan) {

		if (policyYear < term + 1) {

			int RCN = 0;
			double result;
			if (policyYear <= 5) {
				RCN = sumAssured;
			} else {

				// From year 6 the loyalty rate per thousand is added and the result truncated:
				// sumAssured 100000 with loyalty 50 gives 105000.
				result = (double) sumAssured
						+ ((double) sumAssured * (double) bimData.getLoyality() / 1000.0);
				RCN = (int) result;
			}

			return RCN;
		}

		else {
			return 0;
		}
	}

	/**
	 * Adds getSumDAB on top of the given cover while policyYear is within rcaPPT; when a positive
	 * getDabAgeMax is set, the age reached must also not exceed it, so age 30 with a maximum of 70
	 * loses the benefit in policy year 41.
	 */
	private int getRiskCoverAccidential(int riskCoverNormal, int policyYear) {

		if (bimData.getDabAgeMax() > 0) {
			if ((age + policyYear) <= bimData.getDabAgeMax()
					&& policyYear <= rcaPPT) {
				return riskCoverNormal = riskCoverNormal
						+ bimData.getSumDAB();
			}

		} else {
			if (policyYear <= rcaPPT) {
				return riskCoverNormal = riskCoverNormal
						+ bimData.getSumDAB();
			}
		}

		return riskCoverNormal;
	}

	/**
	 * Yearly premium for the policy year, 0 after ppt; plans 844 and 944 switch to
	 * getSecondPremium from year 2.
	 */
	private int getNormalAnnualPremium(int policyYear) {
		int result = 0;

		if (policyYear <= ppt) {
			if ((plan == 844 && policyYear > 1) || (plan == 944 && policyYear > 1)) {
				result = bimData.getSecondPremium();
			} else
				result = bimData.getTotalPremium();

			// Once age plus policy year passes the DAB age limit, or 70 when no limit is set, the
			// premium becomes getTotalPremium minus getDabPremium, and this replaces the second
			// premium for plans 844 and 944 as well.
			if (bimData.getDabAgeMax() > 0) {
				if ((age + policyYear) > bimData.getDabAgeMax()) {
					result = bimData.getTotalPremium()
							- bimData.getDabPremium();
				}
			} else if ((age + policyYear) > 70)
				result = bimData.getTotalPremium()
						- bimData.getDabPremium();

		} else {
			result = 0;
		}

		// modeFactor is taken from bimData and multiplies the yearly figure after all the choices
		// above.
		return result * modeFactor;
	}

	/**
	 * Follows the same rules as getNormalAnnualPremium and gives the same value for the same
	 * policyYear; calenderYear does not enter the result.
	 */
	private int getPremium(int calenderYear, int policyYear) {
		int result = 0;

		if (policyYear <= ppt) {
			if ((plan == 844 && policyYear > 1) || (plan == 944 && policyYear > 1)) {
				result = bimData.getSecondPremium();
			} else
				result = bimData.getTotalPremium();

			if (bimData.getDabAgeMax() > 0) {
				if ((age + policyYear) > bimData.getDabAgeMax()) {
					result = bimData.getTotalPremium()
							- bimData.getDabPremium();
				}
			} else if ((age + policyYear) > 70)
				result = bimData.getTotalPremium()
						- bimData.getDabPremium();

		} else {
			result = 0;
		}

		return result * modeFactor;
	}

	/**
	 * Collects premium years from start up to start + repetitions. Years past
	 * yearsOfPremium jump ahead by the given interval.
	 */
	private ArrayList<Integer> getPremiumYears(int yearsOfPremium,
			int intervals, int repetitions, int start) {

		ArrayList<Integer> arrList = new ArrayList<Integer>();

		// The bound counts the jumped years, so yearsOfPremium 3, intervals 5, repetitions 6 and
		// start 1 give 1, 2, 3 and 8, then i becomes 9 and passes 7. intervals must be at least 1,
		// or i stops moving forward.
		for (int i = start; i <= (start + repetitions); i++) {

			if (i < yearsOfPremium) {
				arrList.add(i);
			} else if (i == yearsOfPremium) {
				arrList.add(i);
			} else {
				i = i + intervals - 1;
				arrList.add(i);
			}
		}

		return arrList;
	}

	/**
	 * Pays the year-term cover minus getSumTR only when policyYear equals bimData's term and 0 in
	 * every other year; plan 133 takes the same path as the rest.
	 */
	private int getAmountRecieved(int policyYear) {
		if (plan == 133) {
			if (bimData.getTerm() == policyYear)
				return getRiskCoverNormal(policyYear, plan)
						- bimData.getSumTR();
			else
				return 0;

		} else {
			if (bimData.getTerm() == policyYear)
				return getRiskCoverNormal(policyYear, plan)
						- bimData.getSumTR();
			else
				return 0;
		}
	}

	/**
	 * Splits the row into cash received after premium and premium paid from the holder's own
	 * pocket: received 50000 against premium 20000 gives net 30000, received 10000 gives
	 * premiumOwn 10000, and with nothing received the whole premium is own.
	 */
	private void getNetAmountRecieved() {
		if (previewModel.getAmountRecieved() > 0) {
			int temp = previewModel.getAmountRecieved()
					- previewModel.getPremium();

			if (temp > 0) {
				previewModel.setPremiumOwn(0);
				previewModel.setNetAmountRecieved(temp);
			} else {
				previewModel.setPremiumOwn(Math.abs(temp));
				previewModel.setNetAmountRecieved(0);
			}
		} else {
			previewModel.setPremiumOwn(previewModel.getPremium());
			previewModel.setNetAmountRecieved(0);
		}
	}

	/**
	 * Refreshes surrenderValue for index i and lends a share of it: plan 814 lends 90, 80, 70 or
	 * 60 percent by term band, so a surrender value of 50000 with term 25 gives 40000, and a term
	 * above 35 gives 0. Every other plan lends 90 percent.
	 */
	private int getLoanValue(int i) {
		int loanValue = 0;

		if (plan == 814) {

			surrenderValue = getSurrenderValue(i);
			if (term <= 23)
				loanValue = (int) CustomMath.round(
						(surrenderValue * 90.00 / 100.0), 0);
			else if (term >= 24 && term <= 27)
				loanValue = (int) CustomMath.round(
						(surrenderValue * 80.00 / 100.0), 0);
			else if (term >= 28 && term <= 31)
				loanValue = (int) CustomMath.round(
						(surrenderValue * 70.00 / 100.0), 0);
			else if (term >= 32 && term <= 35)
				loanValue = (int) CustomMath.round(
						(surrenderValue * 60.00 / 100.0), 0);

		} else {

			surrenderValue = getSurrenderValue(i);
			loanValue = (int) CustomMath.round(
					(surrenderValue * 90.00 / 100.0), 0);
		}

		return loanValue;
	}

	/**
	 * Returns 0 before encashmentYear; otherwise it adds the paid-up sum and the accrued bonus,
	 * then applies the surrender factor as a percentage.
	 */
	private double getSurrenderValue(int policyYear) {

		double SV = 0.0;

		if (policyYear >= encashmentYear) {

			// Paid-up share of the sum assured, capped at ppt years: 100000 with ppt 20 gives
			// 25000 in year 5 and 100000 from year 20 on.
			double result = (double) sumAssured
					* (double) (policyYear <= ppt ? policyYear : ppt)
					/ (double) ppt;

			double surrenderFactor = 0.0;

			DBAdapter adapter = DBAdapter.getAdapter(context, dbPath);
			if (bimData.getPlan() == 2 || bimData.getPlan() == 5
					|| bimData.getPlan() == 8) {
				String query = "select RATE from SVW where age = ?"
						+ " and ppt = ?";
				// The SVW table is read at the age reached, with its ppt column capped at 6 for
				// policy years 7 and later.
				if (policyYear < 7)
					surrenderFactor = adapter.getSurrenderFactor(query,
							new String[]{String.valueOf(age + policyYear),
									String.valueOf(policyYear)});
				else
					surrenderFactor = adapter.getSurrenderFactor(query,
							new String[]{String.valueOf(age + policyYear),
									String.valueOf(6)});

				// Bonus part is computed in whole numbers
				double surrenderBonus = sumAssured * bonus / 1000
						* policyYear;
				// Example: sumAssured 100000, ppt 20, year 5 and bonus 40 give 25000 plus 4000
				// times 5, so 45000, and a factor of 30 makes 13500. With sumAssured 1500 and
				// bonus 45, the integer step keeps 67 per year rather than 67.5.
				SV = (result + surrenderBonus) * surrenderFactor / 100;

			} else {
				// Plan 162 looks its factor up by term, while the remaining plans use ppt as the
				// second key.
				if (bimData.getPlan() == 162) {
					surrenderFactor = adapter.getSurrenderFactor(policyYear,
							term, "SV");
					double surrenderBonus = sumAssured * bonus / 1000
							* policyYear;
					SV = (result + surrenderBonus) * surrenderFactor / 100;
				} else {
					surrenderFactor = adapter.getSurrenderFactor(policyYear,
							ppt, "SV");
					double surrenderBonus = sumAssured * bonus / 1000
							* policyYear;
					SV = (result + surrenderBonus) * surrenderFactor / 100;
				}
			}

		}
		return SV;
	}

	/**
	 * Takes effect only at the top of the next loop year, so a year already being worked finishes
	 * and stays in the map.
	 */
	@Override
	public void stopCalculating() {
		this.isStopped = true;
	}

	@Override
	public List<String> getColumnNames() {
		return null;
	}

	@Override
	public void calculateCrorpatiPlan() {
		
	}
}
