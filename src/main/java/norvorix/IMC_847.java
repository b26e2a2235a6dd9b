/*
 * Builds a year-by-year policy illustration for one plan and merges it into a shared map of
 * PreviewModel rows keyed by calendar year. Each calculate method copies its inputs from BIMData
 * into fields and picks the benefit band. It then walks from the first policy year through the
 * term plus the settlement years, adding risk cover, premiums, loan and surrender values, and
 * payouts to that year's row, creating the row if it is absent. The helpers read and write shared
 * fields (surrenderValue, lastRiskCover, previewModel), so the calls within a year must keep their
 * order. Two of the loops report progress to screen classes, and a stop flag ends any loop early.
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

public class IMC_847 implements IMC {

	private List<String> columnNames;
	private Map<Integer, PreviewModel> linkedMap;
	private PreviewModel previewModel;
	/**
	 * Written by the loop thread and read inside the posted Runnables when they run, so a Runnable
	 * shows the latest value rather than the value at the time it was posted.
	 */
	private double progress, mainProgress;
	/**
	 * Set by stopCalculating and checked at the start of every year, so the year in progress
	 * finishes before the loop exits.
	 */
	private boolean isStopped;
	private double incrementTerm;
	private int term;
	/**
	 * rcaPPT mirrors ppt and bounds the accidental cover; stlmntYr is the number of years after
	 * the term over which the maturity is paid in parts.
	 */
	private int age, plan, ppt, rcaPPT, bonus, stlmntYr, modeFactor;
	/**
	 * Policy index from which surrender value is nonzero; every calculate method sets it to 1, so
	 * index 0 yields no surrender or loan value.
	 */
	private int encashmentYear;

	private String FABColumn;
	private int fab;

	private Context context;
	private String dbPath;
	private DBAdapter adapter;
	private int fpYear;
	private BIMData bimData;
	private int sumAssured;
	/**
	 * Cover of the most recent year in the middle band of getRiskCoverNormal; later years build on
	 * it, so years must be computed in ascending order.
	 */
	private int riskCoverNormal;
	private int lastRiskCover;
	/**
	 * Side output of getLoanValue, read right after that call to fill the row's surrender value.
	 */
	private double surrenderValue;
	private double setlmnt_amnt;
	/**
	 * Maturity amount still unpaid during the settlement years; set at index term and reduced by
	 * each settlement payment.
	 */
	private int mat_amnt;

	/**
	 * Keeps the year map by reference, so rows added here are seen by the caller and by other
	 * plans that fill the same map. modeFactor, plan and stlmntYr get defaults that each calculate
	 * method replaces from bimData.
	 */
	public IMC_847(Context ctx, String dbPath, BIMData bimData, Map<Integer, PreviewModel> map) {
		this.context = ctx;
		this.dbPath = dbPath;
		this.bimData = bimData;
		modeFactor = 1;
		this.linkedMap = map;
		plan = 0;
		stlmntYr = 1;
	}

	@Override
	public void calculatePlan() {
		this.age = bimData.getAge();
		this.plan = bimData.getPlan();
		this.bonus = bimData.getBonus();
		this.ppt = bimData.getPpt();
		rcaPPT = ppt;
		this.stlmntYr = bimData.getStlmntYr();
		encashmentYear = 1;
		this.modeFactor = bimData.getModeFactor();
		this.fpYear = bimData.getYear(bimData.getDate());
		this.term = bimData.getTerm();
		// Reports 0 percent before setup; the next report shows 10 once the benefit band is
		// chosen, and the loop then spans the remaining 90.
		MainActivity.setTermText(String.valueOf(plan), String.valueOf("0"), "1/" + term);
		fab = bimData.getFab();
		sumAssured = bimData.getSumAssured();

		FABColumn = getFABCount();
		MainActivity.setTermText(String.valueOf(plan), String.valueOf("10"), "1/" + term);
		// Each policy year adds 90/term percent; for example, term 20 gives 4.5, so index 19
		// reaches 100, and the settlement years push the value past 100.
		incrementTerm = 90.0 / term;
		progress = 0;
		// Index i is zero-based: the year-numbered helpers get i + 1, while getAmountRecieved and
		// getLoanValue get i itself, so index term is the first year after the term ends.
		for (int i = 0; i < term + stlmntYr; i++) {
			if (isStopped) {
				break;
			}
			previewModel = new PreviewModel();

			// A row already present for this calendar year holds another plan's figures, so this
			// branch adds to each total instead of replacing it.
			if (linkedMap.get(fpYear + i) != null) {
				previewModel = linkedMap.get(fpYear + i);
				riskCoverNormal = getRiskCoverNormal(i + 1, plan);

				int premium = getPremium(fpYear + i, i + 1);
				int nap = getNormalAnnualPremium(i + 1);

				previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + riskCoverNormal);
				previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + getRiskCoverAccidential(riskCoverNormal, i + 1));
				previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium() + nap);
				previewModel.setPremium(previewModel.getPremium() + premium);

				// getLoanValue must run before the surrender value is read, because it refreshes
				// the surrenderValue field as a side effect.
				previewModel.setLoanValue(previewModel.getLoanValue() + getLoanValue(i));
				previewModel.setSurrenderValue((int) CustomMath.round(previewModel.getSurrenderValue() + surrenderValue, 0));

				// Captures the full maturity amount at the first index past the term, before the
				// settlement block below subtracts from it in the same iteration.
				if (i == term) {
					mat_amnt = getAmountRecieved(i);
				}

				// With more than one settlement year, each year in the window pays the maturity
				// times a per-thousand factor. For example, maturity 200000 with factor 210 pays
				// 42000 and leaves 158000, which is added to both covers as the unpaid balance.
				if (stlmntYr > 1) {
					if (i >= term && i < stlmntYr + term) {
						double amount = getAmountRecieved(term) * getSetlmentFactor() / 1000;
						setlmnt_amnt = amount;
						mat_amnt -= (int) Math.round(amount);
						if (mat_amnt > 0) {
							int i1 = mat_amnt;
							previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + i1);
							previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + i1);
						}
						previewModel.setAmountRecieved(previewModel.getAmountRecieved() + (int) Math.round(setlmnt_amnt));
					} else {
						previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved(i));
					}
				} else {
					previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved(i));
				}

				// Recomputes the net amount or own contribution from the row's combined totals, so
				// plans merged into one row net against each other.
				getNetAmountRecieved();
			} else {
				// No row exists yet: age and calendar year are set once, and the row is stored
				// before its values are filled; the map holds the same object, so the later
				// setters still reach it.
				previewModel = new PreviewModel();
				previewModel.setAge(age + i);
				previewModel.setYear(fpYear + i);
				linkedMap.put(fpYear + i, previewModel);
				riskCoverNormal = getRiskCoverNormal(i + 1, plan);

				int premium = getPremium(fpYear + i, i + 1);
				int nap = getNormalAnnualPremium(i + 1);

				previewModel.setRiskCoverNormal(riskCoverNormal);
				previewModel.setRiskCoverAccidential(getRiskCoverAccidential(previewModel.getRiskCoverNormal(), i + 1));
				previewModel.setNormalAnnualPremium(nap);
				previewModel.setPremium(premium);

				previewModel.setLoanValue(getLoanValue(i));
				previewModel.setSurrenderValue((int) CustomMath.round(surrenderValue, 0));

				if (i == term) {
					mat_amnt = getAmountRecieved(i);
				}

				if (stlmntYr > 1) {
					if (i >= term && i < stlmntYr + term) {
						double amount = getAmountRecieved(term) * getSetlmentFactor() / 1000;
						setlmnt_amnt = amount;
						mat_amnt -= (int) Math.round(amount);
						if (mat_amnt > 0) {
							// getRiskCoverNormal returns 0 past the term, so both covers become
							// the unpaid maturity balance alone; this replaces the accidental
							// cover computed above.
							int i1 = previewModel.getRiskCoverNormal() + mat_amnt;
							previewModel.setRiskCoverNormal(i1);
							previewModel.setRiskCoverAccidential(i1);
						}
						previewModel.setAmountRecieved((int) Math.round(setlmnt_amnt));
					} else {
						previewModel.setAmountRecieved(getAmountRecieved(i));
					}
				} else {
					previewModel.setAmountRecieved(getAmountRecieved(i));
				}

				getNetAmountRecieved();
			}

			progress = (incrementTerm * (i + 1)) + 10;

			// Posts the bar updates through the handler; plan-level progress adds this plan's
			// share, incrementPlan scaled by its term progress, to the progress already recorded
			// for earlier plans.
			MainActivity.progressBarHandler.post(new Runnable() {
				@Override
				public void run() {
					MainActivity.progressBarTerm.setProgress((int) progress);
					mainProgress = MainActivity.progressStatusPlan + (IdeaMixCalculator.incrementPlan * progress / 100);
					MainActivity.progressBarPlan.setProgress((int) mainProgress);
				}
			});

			MainActivity.setTermText(String.valueOf(plan), String.valueOf((int) progress), (i + 1) + "/" + term);
			MainActivity.setPlanText(String.valueOf((int) mainProgress), IdeaMixCalculator.calculatedPlans + "/" + BIMData.getTotalPlans());
		}
	}

	@Override
	public void calculateBlissPlan(String blissType) {

	}

	/**
	 * Same yearly walk as calculatePlan, reporting progress through BlissPlan instead. In the
	 * merged-row branch the settlement amount is computed every year when stlmntYr > 1, but it is
	 * applied only inside the settlement window.
	 */
	@Override
	public void calculateBlissPlan() {
		this.age = bimData.getAge();
		this.plan = bimData.getPlan();
		this.bonus = bimData.getBonus();
		this.ppt = bimData.getPpt();
		rcaPPT = ppt;
		this.stlmntYr = bimData.getStlmntYr();
		encashmentYear = 1;
		this.modeFactor = bimData.getModeFactor();
		this.fpYear = bimData.getYear(bimData.getDate());
		this.term = bimData.getTerm();
		BlissPlan.setTermText(String.valueOf(plan), String.valueOf("0"), "1/" + term);
		fab = bimData.getFab();
		sumAssured = bimData.getSumAssured();

		FABColumn = getFABCount();
		BlissPlan.setTermText(String.valueOf(plan), String.valueOf("10"), "1/" + term);
		incrementTerm = 90.0 / term;
		progress = 0;
		for (int i = 0; i < term + stlmntYr; i++) {
			if (isStopped) {
				break;
			}
			previewModel = new PreviewModel();

			if (linkedMap.get(fpYear + i) != null) {
				previewModel = linkedMap.get(fpYear + i);
				riskCoverNormal = getRiskCoverNormal(i + 1, plan);

				int premium = getPremium(fpYear + i, i + 1);
				int nap = getNormalAnnualPremium(i + 1);

				previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + riskCoverNormal);
				previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + getRiskCoverAccidential(riskCoverNormal, i + 1));
				previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium() + nap);
				previewModel.setPremium(previewModel.getPremium() + premium);

				previewModel.setLoanValue(previewModel.getLoanValue() + getLoanValue(i));
				previewModel.setSurrenderValue((int) CustomMath.round(previewModel.getSurrenderValue() + surrenderValue, 0));

				if (i == term) {
					mat_amnt = getAmountRecieved(i);
				}

				if (stlmntYr > 1) {
					double amount = getAmountRecieved(term) * getSetlmentFactor() / 1000;
					setlmnt_amnt = amount;
					if (i >= term && i < term + stlmntYr) {
						mat_amnt -= (int) Math.round(amount);
						if (mat_amnt > 0) {
							int i1 = mat_amnt;
							previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + i1);
							previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + i1);
						}
						previewModel.setAmountRecieved(previewModel.getAmountRecieved() + (int) Math.round(setlmnt_amnt));
					} else {
						previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved(i));
					}
				} else {
					previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved(i));
				}

				getNetAmountRecieved();
			} else {
				previewModel = new PreviewModel();
				previewModel.setAge(age + i);
				previewModel.setYear(fpYear + i);
				linkedMap.put(fpYear + i, previewModel);
				riskCoverNormal = getRiskCoverNormal(i + 1, plan);

				int premium = getPremium(fpYear + i, i + 1);
				int nap = getNormalAnnualPremium(i + 1);

				previewModel.setRiskCoverNormal(riskCoverNormal);
				previewModel.setRiskCoverAccidential(getRiskCoverAccidential(previewModel.getRiskCoverNormal(), i + 1));
				previewModel.setNormalAnnualPremium(nap);
				previewModel.setPremium(premium);

				previewModel.setLoanValue(getLoanValue(i));
				previewModel.setSurrenderValue((int) CustomMath.round(surrenderValue, 0));

				if (i == term) {
					mat_amnt = getAmountRecieved(i);
				}

				if (stlmntYr > 1) {
					if (i >= term && i < stlmntYr + term) {
						double amount = getAmountRecieved(term) * getSetlmentFactor() / 1000;
						setlmnt_amnt = amount;
						mat_amnt -= (int) Math.round(amount);
						if (mat_amnt > 0) {
							int i1 = previewModel.getRiskCoverNormal() + mat_amnt;
							previewModel.setRiskCoverNormal(i1);
							previewModel.setRiskCoverAccidential(i1);
						}
						previewModel.setAmountRecieved((int) Math.round(setlmnt_amnt));
					} else {
						previewModel.setAmountRecieved(getAmountRecieved(i));
					}
				} else {
					previewModel.setAmountRecieved(getAmountRecieved(i));
				}

				getNetAmountRecieved();
			}

			progress = (incrementTerm * (i + 1)) + 10;

			BlissPlan.progressBarHandler.post(new Runnable() {
				@Override
				public void run() {
					BlissPlan.progressBarTerm.setProgress((int) progress);
					mainProgress = BlissPlan.progressStatusPlan + (IdeaMixCalculator.incrementPlan * progress / 100);
					BlissPlan.progressBarPlan.setProgress((int) mainProgress);
				}
			});

			BlissPlan.setTermText(String.valueOf(plan), String.valueOf((int) progress), (i + 1) + "/" + term);
			BlissPlan.setPlanText(String.valueOf((int) mainProgress), IdeaMixCalculator.calculatedPlans + "/" + BIMData.getTotalPlans());
		}
	}

	/**
	 * Same yearly walk with no progress reporting and no call to getNetAmountRecieved, so net
	 * amount and own premium on the rows are left as they were.
	 */
	@Override
	public void calculateSpecificPlan() {
		this.age = bimData.getAge();
		this.plan = bimData.getPlan();
		this.bonus = bimData.getBonus();
		this.ppt = bimData.getPpt();
		rcaPPT = ppt;
		this.stlmntYr = bimData.getStlmntYr();
		encashmentYear = 1;
		this.modeFactor = bimData.getModeFactor();
		this.fpYear = bimData.getYear(bimData.getDate());
		this.term = bimData.getTerm();
		fab = bimData.getFab();
		sumAssured = bimData.getSumAssured();

		FABColumn = getFABCount();
		for (int i = 0; i < term + stlmntYr; i++) {
			if (isStopped) {
				break;
			}
			previewModel = new PreviewModel();

			if (linkedMap.get(fpYear + i) != null) {
				previewModel = linkedMap.get(fpYear + i);
				riskCoverNormal = getRiskCoverNormal(i + 1, plan);

				int premium = getPremium(fpYear + i, i + 1);
				int nap = getNormalAnnualPremium(i + 1);

				previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + riskCoverNormal);
				previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + getRiskCoverAccidential(riskCoverNormal, i + 1));
				previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium() + nap);
				previewModel.setPremium(previewModel.getPremium() + premium);

				previewModel.setLoanValue(previewModel.getLoanValue() + getLoanValue(i));
				previewModel.setSurrenderValue((int) CustomMath.round(previewModel.getSurrenderValue() + surrenderValue, 0));

				if (i == term) {
					mat_amnt = getAmountRecieved(i);
				}

				if (stlmntYr > 1) {
					double amount = getAmountRecieved(term) * getSetlmentFactor() / 1000;
					setlmnt_amnt = amount;
					if (i >= term && i < term + stlmntYr) {
						mat_amnt -= (int) Math.round(amount);
						if (mat_amnt > 0) {
							int i1 = mat_amnt;
							previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + i1);
							previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + i1);
						}
						previewModel.setAmountRecieved(previewModel.getAmountRecieved() + (int) Math.round(setlmnt_amnt));
					} else {
						previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved(i));
					}
				} else {
					previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved(i));
				}
			} else {
				previewModel = new PreviewModel();
				previewModel.setAge(age + i);
				previewModel.setYear(fpYear + i);
				linkedMap.put(fpYear + i, previewModel);
				riskCoverNormal = getRiskCoverNormal(i + 1, plan);

				int premium = getPremium(fpYear + i, i + 1);
				int nap = getNormalAnnualPremium(i + 1);

				previewModel.setRiskCoverNormal(riskCoverNormal);
				previewModel.setRiskCoverAccidential(getRiskCoverAccidential(previewModel.getRiskCoverNormal(), i + 1));
				previewModel.setNormalAnnualPremium(nap);
				previewModel.setPremium(premium);

				previewModel.setLoanValue(getLoanValue(i));
				previewModel.setSurrenderValue((int) CustomMath.round(surrenderValue, 0));

				if (i == term) {
					mat_amnt = getAmountRecieved(i);
				}

				if (stlmntYr > 1) {
					if (i >= term && i < stlmntYr + term) {
						double amount = getAmountRecieved(term) * getSetlmentFactor() / 1000;
						setlmnt_amnt = amount;
						mat_amnt -= (int) Math.round(amount);
						if (mat_amnt > 0) {
							int i1 = previewModel.getRiskCoverNormal() + mat_amnt;
							previewModel.setRiskCoverNormal(i1);
							previewModel.setRiskCoverAccidential(i1);
						}
						previewModel.setAmountRecieved((int) Math.round(setlmnt_amnt));
					} else {
						previewModel.setAmountRecieved(getAmountRecieved(i));
					}
				} else {
					previewModel.setAmountRecieved(getAmountRecieved(i));
				}
			}
		}
	}

	/**
	 * Looks up the per-thousand settlement factor for the configured number of settlement years in
	 * yearly mode, fetching the adapter on every call.
	 */
	private double getSetlmentFactor() {
		adapter = DBAdapter.getAdapter(context, dbPath);
		return adapter.getSettlementFactor(String.valueOf(bimData.getStlmntYr()), "Yearly");
	}

	/**
	 * Maps the sum assured to a band column. The ranges meet exactly (50000 gives FAB2, 50001
	 * gives FAB3), so every int value picks one band.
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
	 * Death cover for a 1-based policy year. Years 1 to 5 give 1.25 times the sum assured plus 50
	 * per thousand per year; for example, 100000 in year 3 gives 125000 + 100*3*50 = 140000. Years
	 * 6 to ppt-1 add loyalty per thousand plus 55 per thousand for each year past 5, and store the
	 * result. From ppt to the term, the stored value gains one more 55 per thousand. Past the
	 * term, cover is 0.
	 */
	private int getRiskCoverNormal(int year, int plan) {
		double rca = 0.0;
		double rcaCurrent = 0.0;
		double rcaLoyality = bimData.getLoyality() * sumAssured / 1000.0;

		// sumAssured / 1000 is integer division, so any part below a whole thousand is dropped;
		// for example, 150500 counts as 150.
		rca = sumAssured / 1000 * year * 50;
		rcaCurrent = sumAssured / 1000 * 5 * 50 + sumAssured / 1000 * (year - 5) * 55;

		if (year <= term) {
			if (year <= 5) {
				return (int) (1.25 * sumAssured + rca);
			} else if (year > 5 && year < bimData.getPpt()) {
				rca = 1.25 * sumAssured + rcaLoyality + rcaCurrent;
				lastRiskCover = (int) rca;
				return lastRiskCover;
			} else {
				rca = sumAssured / 1000 * 55;
				return lastRiskCover + (int) rca;
			}
		} else {
			return 0;
		}
	}

	/**
	 * Adds the sum assured, capped at 10,000,000, when the insured is at least 18 and the rider
	 * applies. For a rider type other than DAB with a positive DAB sum, that means up to age 70
	 * and within the term. Otherwise it means within rcaPPT with a positive DAB sum; the ternary's
	 * test is the whole type-and-sum condition.
	 */
	private int getRiskCoverAccidential(int rca, int years) {
		int i = sumAssured;
		if (i > 10000000) {
			i = 10000000;
		}
		if (age >= 18 && (!bimData.getDAB_TYPE().equalsIgnoreCase("DAB") && bimData.getSumDAB() > 0 ? (age + years <= 70 && years <= bimData.getTerm()) : (years <= rcaPPT && bimData.getSumDAB() > 0))) {
			return rca + i;
		}
		return rca;
	}

	/**
	 * Year is 1-based, and past ppt the result is 0. Year 1 uses the total premium and later years
	 * the sub-year premium. Once age plus year passes the DAB age limit, or 70 when no limit is
	 * set, the total premium less the DAB premium is used in any year.
	 */
	private int getNormalAnnualPremium(int year) {
		int normal_annual_premium = 0;
		if (year <= ppt) {
			if (year > 1) {
				normal_annual_premium = bimData.getSubYearPremium();
			} else {
				normal_annual_premium = bimData.getTotalPremium();
			}

			if (bimData.getDabAgeMax() > 0) {
				if (year + age <= bimData.getDabAgeMax()) {
					return normal_annual_premium;
				} else {
					normal_annual_premium = bimData.getTotalPremium() - bimData.getDabPremium();
				}
			} else {
				if (age + year <= 70) {
					return normal_annual_premium;
				} else {
					normal_annual_premium = bimData.getTotalPremium() - bimData.getDabPremium();
				}
			}
		}
		return normal_annual_premium;
	}

	/**
	 * Like getNormalAnnualPremium, except that with no DAB limit set, the rider premium is removed
	 * past age 70 instead of the DAB premium. The result is scaled by modeFactor.
	 */
	private int getPremium(int year, int years) {
		int premium = 0;

		if (years <= ppt) {
			if (years > 1) {
				premium = bimData.getSubYearPremium();
			} else {
				premium = bimData.getTotalPremium();
			}

			if (bimData.getDabAgeMax() > 0) {
				if (years + age > bimData.getDabAgeMax()) {
					premium = bimData.getTotalPremium() - bimData.getDabPremium();
				}
			} else if (age + years > 70) {
				premium = premium - bimData.getRiderPremium();
			}
		}

		return premium * modeFactor;
	}

	/**
	 * Lists premium years from fpYear through fpYear + ppt, one by one up to advPreYr, then in
	 * blocks of advPreCount, recording each block's last year. For example, fpYear 2020, ppt 5,
	 * advPreYr 2022 and count 2 give 2020, 2021, 2022, 2024, 2026, so the last entry can pass
	 * fpYear + ppt.
	 */
	private ArrayList<Integer> getPremiumYears(int advPreYr, int advPreCount, int ppt, int fpYear) {
		ArrayList<Integer> yearList = new ArrayList<Integer>();
		for (int i = fpYear; i <= fpYear + ppt; i++) {
			if (i < advPreYr) {
				yearList.add(i);
			} else if (i == advPreYr) {
				yearList.add(i);
			} else {
				int check = i + advPreCount - 1;
				yearList.add(check);
				// Moves i to the block's last year; the loop increment then steps to the next
				// block's first year.
				i = i + advPreCount - 1;
			}
		}
		return yearList;
	}

	/**
	 * Takes the loop's zero-based index. At index term it returns the maturity: getMatSum plus
	 * loyalty per thousand plus the same 50 and 55 per thousand additions used for risk cover,
	 * counted up to ppt. For terms 14, 16, 18 and 20 it pays a share of the sum assured four and
	 * two years before the term; for example, term 14 with 100000 pays 30000 at indexes 10 and 12.
	 * Other indexes and terms give 0.
	 */
	private int getAmountRecieved(int year) {
		int amountRecieved = 0;

		if (bimData.getTerm() == year) {
			double rcaLoyality = bimData.getLoyality() * sumAssured / 1000.0;
			double rcaCurrent = 0.0;

			rcaCurrent = sumAssured / 1000 * 5 * 50 + sumAssured / 1000 * (bimData.getPpt() - 5) * 55;

			amountRecieved = (int) (getMatSum() + rcaLoyality + rcaCurrent);
		} else {
			if (bimData.getTerm() == 14) {
				if (year == 10 || year == 12) {
					amountRecieved = (int) (sumAssured * 30.0 / 100.0);
				}
			} else if (bimData.getTerm() == 16) {
				if (year == 12 || year == 14) {
					amountRecieved = (int) (sumAssured * 35.0 / 100.0);
				}
			} else if (bimData.getTerm() == 18) {
				if (year == 14 || year == 16) {
					amountRecieved = (int) (sumAssured * 40.0 / 100.0);
				}
			} else if (bimData.getTerm() == 20) {
				if (year == 16 || year == 18) {
					amountRecieved = (int) (sumAssured * 45.0 / 100.0);
				}
			}
		}

		return amountRecieved;
	}

	/**
	 * The maturity share of the sum assured falls as the term grows: 40, 30 and 20 percent for
	 * terms 14, 16 and 18, and 10 percent for any other term.
	 */
	private int getMatSum() {
		int maturitySum = 0;

		if (bimData.getTerm() == 14) {
			maturitySum = (int) (sumAssured * (40.0 / 100));
		} else if (bimData.getTerm() == 16) {
			maturitySum = (int) (sumAssured * (30.0 / 100));
		} else if (bimData.getTerm() == 18) {
			maturitySum = (int) (sumAssured * (20.0 / 100));
		} else {
			maturitySum = (int) (sumAssured * (10.0 / 100));
		}

		return maturitySum;
	}

	/**
	 * Works on the previewModel field, so it must run after that field points at the row just
	 * filled. For example, amount 30000 and premium 20000 give net 10000 and own 0; amount 10000
	 * gives own 10000 and net 0; with no amount, the whole premium is own.
	 */
	private void getNetAmountRecieved() {
		if (previewModel.getAmountRecieved() > 0) {
			int nar = previewModel.getAmountRecieved() - previewModel.getPremium();
			if (nar > 0) {
				previewModel.setPremiumOwn(0);
				previewModel.setNetAmountRecieved(nar);
			} else {
				previewModel.setPremiumOwn(Math.abs(nar));
				previewModel.setNetAmountRecieved(0);
			}
		} else {
			previewModel.setPremiumOwn(previewModel.getPremium());
			previewModel.setNetAmountRecieved(0);
		}
	}

	/**
	 * Loan value is 90 percent of the surrender value; for example, 16800 gives 15120. The
	 * surrender value is also left in its field for the caller.
	 */
	private int getLoanValue(int year) {
		int loanValue = 0;

		surrenderValue = getSurrenderValue(year);

		loanValue = (int) CustomMath.round(surrenderValue / 100 * 90, 0);
		return loanValue;
	}

	/**
	 * Index 0 is below encashmentYear and yields 0, and index 1 uses 50 per thousand of the sum
	 * assured. Later indexes take the paid-up part of the sum assured, capped at ppt years, plus
	 * accrued bonus per thousand, times a percentage from the surrender table. For example,
	 * 100000, ppt 10, index 4, bonus 40 and factor 30 give (40000 + 16000) * 30 / 100 = 16800.
	 */
	private double getSurrenderValue(int year) {
		double surrernerValue = 0.00;

		if (year >= encashmentYear) {
			if (year == 1) {
				surrernerValue = sumAssured * 50 / 1000 * year;
			} else {
				double paidUpSum = (double) sumAssured * (year > ppt ? ppt : year) / (ppt * 1.0);
				double surrenderValuePercent = DBAdapter.getAdapter(context, dbPath).getSurrenderFactor(year, term, "SV");
				double bonusFactor = (sumAssured * bonus / 1000) * year;
				surrernerValue = ((paidUpSum + bonusFactor) * surrenderValuePercent) / 100.0;
			}
		}

		return surrernerValue;
	}

	@Override
	public List<String> getColumnNames() {
		return columnNames;
	}

	/**
	 * Only sets the flag; the running loop notices it at its next year, and the rows filled so far
	 * stay in the map.
	 */
	@Override
	public void stopCalculating() {
		isStopped = true;
	}

	@Override
	public void calculateCrorpatiPlan() {

	}
}
