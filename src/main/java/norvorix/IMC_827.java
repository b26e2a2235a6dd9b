/*
 * Builds a year-by-year projection for one policy from BIMData and writes it into the caller's
 * linkedMap, keyed by calendar year from the first premium year. calculatePlan, calculateBlissPlan
 * and calculateSpecificPlan each copy the inputs into fields, then run term plus settlement-year
 * rows: each row either creates a PreviewModel or adds this policy's premiums, risk covers, loan
 * and surrender values and amounts received onto a row already in the map. Helpers share state
 * through fields: getLoanValue stores surrenderValue, which the loop reads next, and
 * getNetAmountRecieved works on the current previewModel. The first two also report progress to
 * the MainActivity or BlissPlan screens, and stopCalculating ends a running loop before its next
 * row.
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

/**
 * Holds one policy's inputs in fields filled at the start of each calculate method, so helpers
 * read them without parameters and give meaningful results only after that set-up.
 */
public class IMC_827 implements IMC {
	private Context context;
	private String dbPath;
	private DBAdapter adapter;

	private BIMData bimData;
	private List<String> columnNames;
	/**
	 * Rows keyed by calendar year, passed in by the caller; a year already present is added to
	 * rather than replaced, so several plans can sum into one table.
	 */
	private Map<Integer, PreviewModel> linkedMap;
	/**
	 * Row being built in the current loop pass; getNetAmountRecieved reads and writes it.
	 */
	private PreviewModel previewModel;
	private String FABColumn;

	/**
	 * volatile so a stop set from another thread is seen by the check at the top of each row.
	 */
	private volatile boolean isStopped;
	private double progress, incrementTerm, mainProgress;

	/**
	 * ppt and rcaPPT start equal; rcaPPT limits the years that get the DAB sum, and calculatePlan
	 * resets it for plan 8.
	 */
	private int age, term, ppt, sumAssured, fab, fpYear, rcaPPT, bonus;
	private int modeFactor = 1, plan;
	private int riskCoverNormal;
	/**
	 * Written by getLoanValue as a side effect and read by the loop right after.
	 */
	private double surrenderValue;
	private double advModeFactor = 1.0;
	private double advTFactor = 1.0;

	/**
	 * Maturity amount still owed, set at row i == term and reduced by each settlement payment.
	 */
	private int mat_amnt;
	private double setlmnt_amnt;
	/**
	 * Number of extra rows after the term; the constructor's 1 holds until a calculate method
	 * reads BIMData.
	 */
	private int setlmntYr;
	/**
	 * First year index with a non-zero surrender value.
	 */
	private int encashmentYear;

	private ArrayList<Integer> yearList;

	/**
	 * Stores the collaborators only; age, term and the other inputs stay unset until a calculate
	 * method copies them from bimData.
	 */
	public IMC_827(Context context, String dbPath, BIMData bimData,
			Map<Integer, PreviewModel> linkedMap) {
		plan = 0;
		setlmntYr = 1;
		this.context = context;
		this.dbPath = dbPath;
		this.bimData = bimData;
		this.linkedMap = linkedMap;
	}

	/**
	 * Fills linkedMap and reports progress to MainActivity. The field order matters: getFABCount
	 * reads sumAssured, and the loop helpers read every field set here.
	 */
	@Override
	public void calculatePlan() {
		this.age = bimData.getAge();
		this.plan = bimData.getPlan();
		this.bonus = bimData.getBonus();
		this.rcaPPT = this.ppt = bimData.getPpt();
		this.term = bimData.getTerm();
		this.setlmntYr = bimData.getStlmntYr();
		MainActivity.setTermText(String.valueOf(plan), "0", "1/" + term);
		// For loan setting
		if (plan == 162)
			this.encashmentYear = 1;
		else
			this.encashmentYear = 2;

		// For plan 8 the DAB years run to age 70: age 30 gives rcaPPT 40, so year 40 (age 70)
		// still adds the DAB sum and year 41 does not.
		if (this.plan == 8)
			this.rcaPPT = 70 - this.age;

		this.modeFactor = bimData.getModeFactor();
		// First premium year; row i maps to calendar year fpYear + i.
		this.fpYear = bimData.getYear(bimData.getDate());
		this.fab = bimData.getFab();
		this.sumAssured = bimData.getSumAssured();
		this.FABColumn = getFABCount();

		// progress counts
		MainActivity.setTermText(String.valueOf(plan), "10", "1/" + term);
		// Terms take 90% of the bar after a 10% start. With term 20 each row adds 4.5, and rows
		// past the term stay at 100. The division is in double, so term 0 gives Infinity, not an
		// exception.
		incrementTerm = (double) 90 / term;
		progress = 0;

		// term + setlmntYr rows: with term 20 and setlmntYr 5, i runs 0 to 24. Rows i < term are
		// policy years i + 1. From i == term on, getRiskCoverNormal(i + 1) gives 0 and only
		// maturity and settlement values remain. If setlmntYr is 0, row i == term is never reached
		// and no maturity amount is set.
		for (int i = 0; i < (term + setlmntYr); i++) {
			if (isStopped)
				break;
			previewModel = new PreviewModel();
			// A row for this year exists from an earlier plan, so each value below is added to
			// what it holds; premium and amount received become totals, which getNetAmountRecieved
			// then nets.
			if (linkedMap.get(fpYear + i) != null) {
				// retrieve data from previous plan
				previewModel = linkedMap.get(fpYear + i);

				riskCoverNormal = getRiskCoverNormal(i + 1, this.plan);
				int premium = getPremium(fpYear + i, i + 1);
				int normalPremium = getNormalAnnualPremium(i + 1);

				previewModel.setRiskCoverNormal(previewModel
						.getRiskCoverNormal() + riskCoverNormal);
				previewModel.setRiskCoverAccidential(previewModel
						.getRiskCoverAccidential()
						+ this.getRiskCoverAccidential(riskCoverNormal, i + 1));
				previewModel.setNormalAnnualPremium(previewModel
						.getNormalAnnualPremium() + normalPremium);
				previewModel.setPremium(previewModel.getPremium() + premium);
				// getLoanValue must run before the next statement, because it stores this row's
				// surrender value in the field that setSurrenderValue reads. It gets the
				// zero-based i, while risk cover and premium get the policy year i + 1.
				previewModel.setLoanValue(previewModel.getLoanValue()
						+ getLoanValue(i));
				previewModel
						.setSurrenderValue((int) CustomMath
								.round(previewModel.getSurrenderValue()
										+ surrenderValue, 0));

				// TR and settlement implementation
				if (i == term)
					mat_amnt = getAmountRecieved(i);

				// With more than one settlement year, the maturity is paid in parts from row term
				// on. Example: getAmountRecieved(term) of 120000 and a factor of 250 give 30000 a
				// row. At i == term mat_amnt drops from 120000 to 90000, 90000 is added to both
				// risk covers and 30000 to amount received; the next row leaves 60000.
				if (setlmntYr > 1) {
					setlmnt_amnt = ((double) getAmountRecieved(term) * getSetlmentFactor() / 1000.);
					if (i >= term) {
						mat_amnt -= (int) Math.round(setlmnt_amnt);

						if (mat_amnt > 0) {
							previewModel.setRiskCoverNormal(previewModel
									.getRiskCoverNormal() + mat_amnt);
							previewModel.setRiskCoverAccidential(previewModel
									.getRiskCoverAccidential() + mat_amnt);
						}

						previewModel
								.setAmountRecieved(previewModel
										.getAmountRecieved()
										+ (int) Math.round(setlmnt_amnt));
					}

				} else {
					// Without settlement, getAmountRecieved is non-zero only when i equals term,
					// so the whole maturity lands in that one row.
					previewModel.setAmountRecieved(previewModel
							.getAmountRecieved() + getAmountRecieved(i));
				}

				// Must follow the amount-received update, since it nets that value against the
				// row's premium.
				getNetAmountRecieved();

			} else {
				previewModel = new PreviewModel();
				// preset data
				previewModel.setAge(age + i);
				previewModel.setYear(fpYear + i);
				// Put in the map before filling; the same object is changed below, so the stored
				// row ends up complete.
				linkedMap.put(fpYear + i, previewModel);

				riskCoverNormal = getRiskCoverNormal(i + 1, this.plan);
				int premium = getPremium(fpYear + i, i + 1);
				int normalPremium = getNormalAnnualPremium(i + 1);
				previewModel.setRiskCoverNormal(riskCoverNormal);
				previewModel
						.setRiskCoverAccidential(getRiskCoverAccidential(
								riskCoverNormal, i + 1));
				previewModel.setNormalAnnualPremium(normalPremium);
				previewModel.setPremium(premium);
				previewModel.setLoanValue(getLoanValue(i));
				previewModel.setSurrenderValue((int) CustomMath.round(
						surrenderValue, 0));

				// TR and settlement implementation
				if (i == term)
					mat_amnt = getAmountRecieved(i);

				if (setlmntYr > 1) {
					setlmnt_amnt = ((double) getAmountRecieved(term) * getSetlmentFactor() / 1000.);
					if (i >= term) {
						mat_amnt -= (int) Math.round(setlmnt_amnt);
						if (mat_amnt > 0) {
							// The row is new here, so the remaining maturity replaces the risk
							// covers instead of adding to them.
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

			// update progress bar
			progress = 10 + (incrementTerm * Math.min(i + 1, term));
			// The Runnable reads the progress field when it runs, not when posted, so it may show
			// a later row's value.
			MainActivity.progressBarHandler.post(new Runnable() {
				@Override
				public void run() {
					MainActivity.progressBarTerm.setProgress((int) progress);
				}
			});

			// update plan status
			mainProgress = MainActivity.progressStatusPlan
					+ ((IdeaMixCalculator.incrementPlan * progress) / 100);

			// mainProgress places this plan's 0 to 100 within its share of the overall bar:
			// progressStatusPlan 40, incrementPlan 20 and progress 55 give 40 + 11 = 51.
			MainActivity.progressBarPlan.setProgress((int) mainProgress);
			MainActivity.setTermText(String.valueOf(plan), String.valueOf((int) progress),
					Math.min(i + 1, term) + "/" + term);
			MainActivity.setPlanText(String.valueOf((int) mainProgress),
					IdeaMixCalculator.calculatedPlans + "/"
							+ BIMData.getTotalPlans());

		}

	}

	/**
	 * Same row loop as calculatePlan, but it reports to BlissPlan instead of MainActivity.
	 * encashmentYear is always 2 here, and plan 8 keeps rcaPPT equal to ppt.
	 */
	@Override
	public void calculateBlissPlan() {
		this.age = bimData.getAge();
		this.plan = bimData.getPlan();
		this.bonus = bimData.getBonus();
		this.rcaPPT = this.ppt = bimData.getPpt();
		this.term = bimData.getTerm();
		this.setlmntYr = bimData.getStlmntYr();
		BlissPlan.setTermText(String.valueOf(plan), "0", "1/" + term);
		this.encashmentYear = 2;

		this.modeFactor = bimData.getModeFactor();
		this.fpYear = bimData.getYear(bimData.getDate());
		this.fab = bimData.getFab();
		this.sumAssured = bimData.getSumAssured();
		this.FABColumn = getFABCount();

		// progress counts
		BlissPlan.setTermText(String.valueOf(plan), "10", "1/" + term);
		// As in calculatePlan: 10, plus 90/term per row, held at 100 after the term.
		incrementTerm = (double) 90 / term;
		progress = 0;

		for (int i = 0; i < (term + setlmntYr); i++) {
			if (isStopped)
				break;
			previewModel = new PreviewModel();
			if (linkedMap.get(fpYear + i) != null) {
				// retrieve data from previous plan
				previewModel = linkedMap.get(fpYear + i);

				riskCoverNormal = getRiskCoverNormal(i + 1, this.plan);
				int premium = getPremium(fpYear + i, i + 1);
				int normalPremium = getNormalAnnualPremium(i + 1);

				previewModel.setRiskCoverNormal(previewModel
						.getRiskCoverNormal() + riskCoverNormal);
				previewModel.setRiskCoverAccidential(previewModel
						.getRiskCoverAccidential()
						+ this.getRiskCoverAccidential(riskCoverNormal, i + 1));
				previewModel.setNormalAnnualPremium(previewModel
						.getNormalAnnualPremium() + normalPremium);
				previewModel.setPremium(previewModel.getPremium() + premium);
				previewModel.setLoanValue(previewModel.getLoanValue()
						+ getLoanValue(i));
				previewModel
						.setSurrenderValue((int) CustomMath
								.round(previewModel.getSurrenderValue()
										+ surrenderValue, 0));

				// TR and settlement implementation
				if (i == term)
					mat_amnt = getAmountRecieved(i);

				if (setlmntYr > 1) {
					setlmnt_amnt = ((double) getAmountRecieved(term) * getSetlmentFactor() / 1000.);
					if (i >= term) {
						mat_amnt -= (int) Math.round(setlmnt_amnt);

						if (mat_amnt > 0) {
							previewModel.setRiskCoverNormal(previewModel
									.getRiskCoverNormal() + mat_amnt);
							previewModel.setRiskCoverAccidential(previewModel
									.getRiskCoverAccidential() + mat_amnt);
						}

						previewModel
								.setAmountRecieved(previewModel
										.getAmountRecieved()
										+ (int) Math.round(setlmnt_amnt));
					}

				} else {
					previewModel.setAmountRecieved(previewModel
							.getAmountRecieved() + getAmountRecieved(i));
				}

				getNetAmountRecieved();

			} else {
				previewModel = new PreviewModel();
				// preset data
				previewModel.setAge(age + i);
				previewModel.setYear(fpYear + i);
				linkedMap.put(fpYear + i, previewModel);

				riskCoverNormal = getRiskCoverNormal(i + 1, this.plan);
				int premium = getPremium(fpYear + i, i + 1);
				int normalPremium = getNormalAnnualPremium(i + 1);
				previewModel.setRiskCoverNormal(riskCoverNormal);
				previewModel
						.setRiskCoverAccidential(getRiskCoverAccidential(
								riskCoverNormal, i + 1));
				previewModel.setNormalAnnualPremium(normalPremium);
				previewModel.setPremium(premium);
				previewModel.setLoanValue(getLoanValue(i));
				previewModel.setSurrenderValue((int) CustomMath.round(
						surrenderValue, 0));

				// TR and settlement implementation
				if (i == term)
					mat_amnt = getAmountRecieved(i);

				if (setlmntYr > 1) {
					setlmnt_amnt = ((double) getAmountRecieved(term) * getSetlmentFactor() / 1000.);
					if (i >= term) {
						mat_amnt -= (int) Math.round(setlmnt_amnt);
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

			// update progress bar
			progress = 10 + (incrementTerm * Math.min(i + 1, term));
			BlissPlan.progressBarHandler.post(new Runnable() {
				@Override
				public void run() {
					BlissPlan.progressBarTerm.setProgress((int) progress);
				}
			});

			// update plan status
			mainProgress = BlissPlan.progressStatusPlan
					+ ((IdeaMixCalculator.incrementPlan * progress) / 100);

			BlissPlan.progressBarPlan.setProgress((int) mainProgress);
			BlissPlan.setTermText(String.valueOf(plan),
					String.valueOf((int) progress), Math.min(i + 1, term) + "/" + term);
			BlissPlan.setPlanText(String.valueOf((int) mainProgress),
					IdeaMixCalculator.calculatedPlans + "/"
							+ BIMData.getTotalPlans());

		}

	}

	@Override
	public void calculateCrorpatiPlan() {
	}

	/**
	 * Same row loop as calculatePlan with encashmentYear 2, no plan 8 rcaPPT change and no
	 * progress or text updates.
	 */
	@Override
	public void calculateSpecificPlan() {

		this.age = bimData.getAge();
		this.plan = bimData.getPlan();

		this.bonus = bimData.getBonus();
		this.rcaPPT = this.ppt = bimData.getPpt();
		this.term = bimData.getTerm();
		this.setlmntYr = bimData.getStlmntYr();

		this.encashmentYear = 2;

		this.modeFactor = bimData.getModeFactor();
		this.fpYear = bimData.getYear(bimData.getDate());
		this.fab = bimData.getFab();
		this.sumAssured = bimData.getSumAssured();
		this.FABColumn = getFABCount();

		for (int i = 0; i < (term + setlmntYr); i++) {
			
			if (isStopped)
				break;
			
			previewModel = new PreviewModel();
			if (linkedMap.get(fpYear + i) != null) {
				// retrieve data from previous plan
				previewModel = linkedMap.get(fpYear + i);

				riskCoverNormal = getRiskCoverNormal(i + 1, this.plan);
				int premium = getPremium(fpYear + i, i + 1);
				int normalPremium = getNormalAnnualPremium(i + 1);

				previewModel.setRiskCoverNormal(previewModel
						.getRiskCoverNormal() + riskCoverNormal);
				previewModel.setRiskCoverAccidential(previewModel
						.getRiskCoverAccidential()
						+ this.getRiskCoverAccidential(riskCoverNormal, i + 1));
				previewModel.setNormalAnnualPremium(previewModel
						.getNormalAnnualPremium() + normalPremium);
				previewModel.setPremium(previewModel.getPremium() + premium);
				previewModel.setLoanValue(previewModel.getLoanValue()
						+ getLoanValue(i));
				previewModel
						.setSurrenderValue((int) CustomMath
								.round(previewModel.getSurrenderValue()
										+ surrenderValue, 0));

				// TR and settlement implementation
				if (i == term)
					mat_amnt = getAmountRecieved(i);

				if (setlmntYr > 1) {
					setlmnt_amnt = ((double) getAmountRecieved(term) * getSetlmentFactor() / 1000.);
					if (i >= term) {
						mat_amnt -= (int) Math.round(setlmnt_amnt);

						if (mat_amnt > 0) {
							previewModel.setRiskCoverNormal(previewModel
									.getRiskCoverNormal() + mat_amnt);
							previewModel.setRiskCoverAccidential(previewModel
									.getRiskCoverAccidential() + mat_amnt);
						}

						previewModel
								.setAmountRecieved(previewModel
										.getAmountRecieved()
										+ (int) Math.round(setlmnt_amnt));
					}

				} else {
					previewModel.setAmountRecieved(previewModel
							.getAmountRecieved() + getAmountRecieved(i));
				}

				getNetAmountRecieved();

			} else {
				previewModel = new PreviewModel();
				// preset data
				previewModel.setAge(age + i);
				previewModel.setYear(fpYear + i);
				linkedMap.put(fpYear + i, previewModel);

				riskCoverNormal = getRiskCoverNormal(i + 1, this.plan);
				int premium = getPremium(fpYear + i, i + 1);
				int normalPremium = getNormalAnnualPremium(i + 1);
				previewModel.setRiskCoverNormal(riskCoverNormal);
				previewModel
						.setRiskCoverAccidential(getRiskCoverAccidential(
								riskCoverNormal, i + 1));
				previewModel.setNormalAnnualPremium(normalPremium);
				previewModel.setPremium(premium);
				previewModel.setLoanValue(getLoanValue(i));
				previewModel.setSurrenderValue((int) CustomMath.round(
						surrenderValue, 0));

				// TR and settlement implementation
				if (i == term)
					mat_amnt = getAmountRecieved(i);

				if (setlmntYr > 1) {
					setlmnt_amnt = ((double) getAmountRecieved(term) * getSetlmentFactor() / 1000.);
					if (i >= term) {
						mat_amnt -= (int) Math.round(setlmnt_amnt);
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
	 * Looks up the factor for bimData's settlement year count with mode Yearly; the loop applies
	 * it per 1000 of the maturity amount. It runs once per row whenever setlmntYr > 1, including
	 * rows before the term.
	 */
	private double getSetlmentFactor() {
		adapter = DBAdapter.getAdapter(context, dbPath);
		return adapter.getSettlementFactor(
				String.valueOf(bimData.getStlmntYr()), "Yearly");
	}

	@Override
	public List<String> getColumnNames() {
		return this.columnNames;
	}

	/**
	 * Buckets sumAssured into a FAB column and also stores it in the field: 25000 gives FAB1,
	 * 60000 FAB3, 200000 FAB4. The ranges meet with no gap for int values, so one branch always
	 * matches.
	 */
	private String getFABCount() {
		if (this.sumAssured <= 25000)
			this.FABColumn = "FAB1";
		else if (this.sumAssured >= 25001 && this.sumAssured <= 50000)
			this.FABColumn = "FAB2";
		else if (this.sumAssured >= 50001 && this.sumAssured <= 199999)
			this.FABColumn = "FAB3";
		else if (this.sumAssured >= 200000)
			this.FABColumn = "FAB4";

		return this.FABColumn;
	}

	/**
	 * year is the policy year from 1; plan is not read. Up to year 5 the cover is sumAssured; from
	 * year 6 to term it adds loyalty per 1000, truncated, so 100000 with loyalty 40 gives 104000.
	 * Past the term it is 0.
	 */
	private int getRiskCoverNormal(int year, int plan) {
		if (year < term + 1) {
			if (year <= 5)
				return sumAssured;
			else
				return (int) (sumAssured + ((double) sumAssured * bimData
						.getLoyality()) / 1000.);
		} else
			return 0;
	}

	/**
	 * Adds the DAB sum to riskCover while year <= rcaPPT and, when getDabAgeMax is positive, age +
	 * year is also at most that maximum; otherwise it returns riskCover unchanged.
	 */
	private int getRiskCoverAccidential(int riskCover, int year) {
		if (bimData.getDabAgeMax() > 0) {
			if ((age + year) <= bimData.getDabAgeMax()
					&& year <= rcaPPT)
				return riskCover + bimData.getSumDAB();

			else
				return riskCover;
		} else {
			if (year <= rcaPPT)
				return riskCover + bimData.getSumDAB();
			else
				return riskCover;
		}
	}

	/**
	 * Premium for policy year year, or 0 after ppt. Plan 827 uses the second premium from year 2.
	 * Once age + year passes getDabAgeMax, or 70 when that is not positive, the premium becomes
	 * total less the DAB premium, replacing the second premium too: total 12000, DAB 500, age 66,
	 * year 5 gives 11500. The result is scaled by modeFactor.
	 */
	private int getNormalAnnualPremium(int year) {
		int premium = 0;

		if (year <= this.ppt) {
			if (plan == 827 && year > 1)
				premium = bimData.getSecondPremium();
			else
				premium = bimData.getTotalPremium();

			if (bimData.getDabAgeMax() > 0) {
				if ((year + age) > bimData.getDabAgeMax())
					premium = bimData.getTotalPremium()
							- bimData.getDabPremium();
			} else {
				if ((year + age) > 70)
					premium = bimData.getTotalPremium()
							- bimData.getDabPremium();
			}

		} else
			premium = 0;

		premium *= modeFactor;

		return premium;
	}

	/**
	 * Same rules as getNormalAnnualPremium, applied to policyYear; the calendar year argument is
	 * not read, so both give equal values for a row.
	 */
	private int getPremium(int year, int policyYear) {

		int premium = 0;

		if (policyYear <= this.ppt) {
			if (plan == 827 && policyYear > 1)
				premium = bimData.getSecondPremium();
			else
				premium = bimData.getTotalPremium();

			if (bimData.getDabAgeMax() > 0) {
				if ((policyYear + age) > bimData.getDabAgeMax())
					premium = bimData.getTotalPremium()
							- bimData.getDabPremium();
			} else {
				if ((policyYear + age) > 70)
					premium = bimData.getTotalPremium()
							- bimData.getDabPremium();
			}

		} else
			premium = 0;

		premium *= modeFactor;

		return premium;

	}

	/**
	 * Lists premium years from fpYear to fpYear + ppt: each year up to advPreYr, then every
	 * advPreCount-th year, since the body adds advPreCount - 1 and the loop adds 1. fpYear 2010,
	 * ppt 5, advPreYr 2012 and advPreCount 3 give 2010, 2011, 2012, 2015. A jump can pass fpYear +
	 * ppt: with ppt 6 the list ends with 2018.
	 */
	private ArrayList<Integer> getPremiumYears(int advPreYr, int advPreCount,
			int ppt, int fpYear) {

		ArrayList<Integer> yearList = new ArrayList<Integer>();

		for (int i = fpYear; i <= (fpYear + ppt); i++) {
			if (i < advPreYr)
				yearList.add(i);
			else if (i == advPreYr)
				yearList.add(i);
			else {
				i += advPreCount - 1;
				yearList.add(i);
			}
		}

		return yearList;
	}

	/**
	 * Plan 133 and other plans take the same path. At a year equal to the term it returns that
	 * year's risk cover minus the TR sum, e.g. 104000 - 20000 = 84000; every other year gives 0.
	 */
	private int getAmountRecieved(int year) {

		if (plan == 133) {
			if (bimData.getTerm() == year)
				return getRiskCoverNormal(year, plan) - bimData.getSumTR();
			else
				return 0;

		} else {
			if (bimData.getTerm() == year)
				return getRiskCoverNormal(year, plan) - bimData.getSumTR();
			else
				return 0;
		}

	}

	/**
	 * Works on the previewModel field. With an amount received, the part above the premium is the
	 * net and premiumOwn is 0, while a shortfall goes to premiumOwn: 30000 received on a 12000
	 * premium gives net 18000, and 5000 on 12000 gives premiumOwn 7000. With nothing received,
	 * premiumOwn is the full premium.
	 */
	private void getNetAmountRecieved() {
		if (previewModel.getAmountRecieved() > 0) {
			int netAmount = previewModel.getAmountRecieved()
					- previewModel.getPremium();
			if (netAmount > 0) {
				previewModel.setPremiumOwn(0);
				previewModel.setNetAmountRecieved(netAmount);
			} else {
				previewModel.setPremiumOwn(Math.abs(netAmount));
				previewModel.setNetAmountRecieved(0);
			}
		} else {
			previewModel.setPremiumOwn(previewModel.getPremium());
			previewModel.setNetAmountRecieved(0);
		}
	}

	/**
	 * Sets the surrenderValue field first on every path, then lends a share of it. Plan 814 lowers
	 * the share as the term grows: 90% up to 23, 80% for 24 to 27, 70% for 28 to 31, 60% for 32 to
	 * 35, and no loan beyond 35. So 50000 at term 25 gives 40000. Other plans lend 90%.
	 */
	private int getLoanValue(int year) {
		int loanValue = 0;
		double sv;
		if (plan == 814) {
			surrenderValue = getSurrenderValue(year);
			if (term <= 23)
				sv = CustomMath.round(
						(surrenderValue * 90) / (double) 100, 0);
			else if (term >= 24 && term <= 27)
				sv = CustomMath.round(
						(surrenderValue * 80) / (double) 100, 0);
			else if (term >= 28 && term <= 31)
				sv = CustomMath.round(
						(surrenderValue * 70) / (double) 100, 0);
			else if (term >= 32 && term <= 35)
				sv = CustomMath.round(
						(surrenderValue * 60) / (double) 100, 0);
			else
				return loanValue;
		} else {
			surrenderValue = getSurrenderValue(year);
			sv = CustomMath.round(
					(surrenderValue * 90) / (double) 100, 0);
		}

		loanValue = (int) sv;
		return loanValue;

	}

	/**
	 * year is the zero-based row index, and years below encashmentYear get 0. premiumCalc is the
	 * paid share of sumAssured: 100000 with ppt 20 at year 5 gives 25000. The bonus part is
	 * computed in int before the cast, so /1000 truncates: bonus 45 gives 4500 * 5 = 22500. The
	 * result is (premiumCalc + bonus part) * factor / 100, e.g. factor 30 gives 14250.
	 */
	private double getSurrenderValue(int year) {
		double surrenderValue;
		if (year >= encashmentYear) {

			double premiumCalc = (double) sumAssured * (year <= ppt ? year
					: ppt) / (double) ppt;

			DBAdapter adapter = DBAdapter.getAdapter(context, dbPath);
			double surrenderValueFactor;

			if (bimData.getPlan() == 2 || bimData.getPlan() == 5
					|| bimData.getPlan() == 8) {

				// Plans 2, 5 and 8 read the factor by attained age and a year capped at 6.
				surrenderValueFactor = adapter
						.getSurrenderFactor(
								"select RATE from SVW where age = ? and ppt = ?",
								new String[] { String.valueOf(age + year),
										String.valueOf(year < 7 ? year : 6) });
				double loyaltyReversionaryBonus = (double) (sumAssured * bonus / 1000 * year);
				surrenderValue = (premiumCalc + loyaltyReversionaryBonus)
						* surrenderValueFactor / 100;

			} else if (bimData.getPlan() == 162) {

				// Plan 162 keys its factor on term; the else branch below keys on ppt.
				surrenderValueFactor = adapter.getSurrenderFactor(year,
						this.term, "SV");
				
				double loyaltyReversionaryBonus = (double) (sumAssured * bonus / 1000 * year);
				surrenderValue = (premiumCalc + loyaltyReversionaryBonus)
						* surrenderValueFactor / 100;
			}

			else {
				surrenderValueFactor = adapter.getSurrenderFactor(year,
						this.ppt, "SV");
				double loyaltyReversionaryBonus = (double) (sumAssured * bonus / 1000 * year);
				surrenderValue = (premiumCalc + loyaltyReversionaryBonus)
						* surrenderValueFactor / 100;
			}

		} else {
			surrenderValue = 0;
		}

		return surrenderValue;

	}

	/**
	 * Sets the flag checked at the top of each row, so the row in progress finishes first. Nothing
	 * in this class clears it, so later calculate calls stop at their first row.
	 */
	@Override
	public void stopCalculating() {
		isStopped = true;
	}

	@Override
	public void calculateBlissPlan(String blissType) {
		
	}

}
