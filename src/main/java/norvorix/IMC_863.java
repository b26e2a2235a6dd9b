/*
 * Builds a year-by-year projection for one plan into a caller-supplied map keyed by calendar year,
 * using inputs read from a BIMData object. Each calculate method loads those inputs into fields,
 * then walks policy offsets from zero to term plus settlement years. For each year it either
 * creates a PreviewModel and stores it, or adds this plan's figures onto the model already there,
 * so several plans can share one timeline. Helpers work through shared fields: getLoanValue sets
 * surrenderValue for the loop to read next, and mat_amnt carries the unpaid maturity balance from
 * one settlement row to the next. stopCalculating sets a volatile flag that each loop checks
 * before starting a year.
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
 * Per-run values live in fields that every calculate method reloads from bimData at its start, so
 * the private helpers give meaningful results only when called from inside one of those loops.
 */
public class IMC_863 implements IMC {
	private BIMData bimData;
	private int age, plan, term, bonus, encashmentYear, fpYear, ppt, fab, sumAssured, riskCoverNormal, mat_amnt,
			rcaPPT, modeFactor, setlmntYr = 1;
	/**
	 * One settlement instalment: the maturity amount times the looked-up settlement factor,
	 * divided by 1000.
	 */
	private double setlmnt_amnt;
	private String FABColumn;
	private DBAdapter adapter;
	private ArrayList<Integer> yearList;
	private List<String> columnNames;
	private double advModeFactor = 1, advTFactor = 1;
	private Context context;
	private PreviewModel previewModel;
	/**
	 * Owned by the caller and mutated in place; entries may already hold totals from other plans,
	 * which is why the loops add to existing values instead of overwriting them.
	 */
	private Map<Integer, PreviewModel> linkedMap;
	/**
	 * Running total of interim payouts; getAmountRecieved adds to it, and no method here resets
	 * it, so it keeps growing across calls and runs.
	 */
	private int amountReceived = 0;
	private int x = 0;
	/**
	 * Written by stopCalculating, possibly from another thread, and read once per loop year;
	 * volatile makes the write visible to the looping thread.
	 */
	private volatile boolean isStopped;
	/**
	 * progress and mainProgress are fields rather than locals because the Runnable posted to the
	 * UI handler reads them when it runs, not when it is posted.
	 */
	private double incrementTerm, progress, mainProgress;
	/**
	 * Set as a side effect of getLoanValue and read by the loop right after, so the loan call must
	 * come before the surrender value is stored.
	 */
	private double surrenderValue;
	private float tax;
	private String dbPath;

	public IMC_863(Context context, String dbPath, BIMData data,
			Map<Integer, PreviewModel> linkedMap) {
		this.context = context;
		this.dbPath = dbPath;
		this.bimData = data;
		this.linkedMap = linkedMap;
		// Until a calculate method reads the real mode factor, premiums are multiplied by 1.
		modeFactor = 1;
	}

	public void calculatePlan() {
		age = bimData.getAge();
		plan = bimData.getPlan();
		bonus = bimData.getBonus();
		ppt = bimData.getPpt();
		rcaPPT = ppt;
		// Surrender value stays zero for loop offsets 0 and 1; from offset 2 onwards
		// getSurrenderValue reads it from the database.
		encashmentYear = 2;
		setlmntYr = bimData.getStlmntYr();
		modeFactor = bimData.getModeFactor();
		fpYear = bimData.getYear(bimData.getDate());
		term = bimData.getTerm();
		MainActivity.setTermText(String.valueOf(plan), "0", "1" + "/" + term);
		fab = bimData.getFab();
		sumAssured = bimData.getSumAssured();
		FABColumn = getFABCount();

		MainActivity.setTermText(String.valueOf(plan), "10", "1" + "/" + term);
		// The term bar runs from 10 to 100 over the term. For example, term 20 gives 4.5 per year,
		// so year 1 shows 14.5 and year 20 shows 100.
		incrementTerm = 90.0 / term;
		progress = 0;
		// i is a zero-based offset: calendar year is fpYear+i and policy year is i+1. With term 20
		// and setlmntYr 1 this runs i=0..20, and i=20 is the maturity row.
		for (int i = 0; i < (term + setlmntYr); i++) {
			if (!isStopped) {
				previewModel = new PreviewModel();
				// An existing entry means another plan already filled this year, so every figure
				// below is added to what is there.
				if (linkedMap.get(fpYear + i) != null) {
					previewModel = linkedMap.get(fpYear + i);
					riskCoverNormal = getRiskCoverNormal(i + 1, plan);
					int rca = getRiskCoverAccidential(riskCoverNormal, i + 1);

					int premium = getPremium(fpYear + i, i + 1);

					int normal = getNormalAnnualPremium(i + 1);
					previewModel.setRiskCoverNormal(previewModel
							.getRiskCoverNormal() + riskCoverNormal);
					previewModel.setRiskCoverAccidential(previewModel
							.getRiskCoverAccidential() + rca);
					previewModel.setNormalAnnualPremium(previewModel
							.getNormalAnnualPremium() + normal);
					previewModel
							.setPremium(previewModel.getPremium() + premium);
					previewModel.setLoanValue(previewModel.getLoanValue()
							+ getLoanValue(i));
					previewModel.setSurrenderValue((int) CustomMath.round(
							previewModel.getSurrenderValue() + surrenderValue,
							0));
					// At i == term the policy year is term+1, so the normal cover is already zero.
					// getAmountRecieved(term) returns sum assured plus guaranteed bonus, which
					// becomes the balance still to be paid.
					if (i == term) {
						mat_amnt = getAmountRecieved(i);
					}
					if (setlmntYr > 1) {
						// The instalment is recomputed every row, including rows before term. For
						// example, a maturity of 175000 and a factor of 250 give 43750.
						setlmnt_amnt = ((getAmountRecieved(term) * getSetlmentFactor()) / 1000);
						// Each settlement row deducts one rounded instalment from mat_amnt. For
						// example, 175000 falls to 131250 and then 87500, and any positive
						// remainder is added to both covers for that row.
						if (i >= term) {
							mat_amnt = mat_amnt
									- (int) (Math.round(setlmnt_amnt));
							if (mat_amnt > 0) {
								previewModel
										.setRiskCoverNormal(previewModel
												.getRiskCoverNormal()
												+ mat_amnt);
								previewModel
										.setRiskCoverAccidential(previewModel
												.getRiskCoverAccidential()
												+ mat_amnt);
							}
							previewModel
									.setAmountRecieved(previewModel
											.getAmountRecieved()
											+ (int) (Math.round(setlmnt_amnt)));
						} else {
							// Before maturity only interim payouts apply, and those are nonzero
							// only at the offsets that getAmountRecieved lists.
							previewModel
									.setAmountRecieved(previewModel
											.getAmountRecieved()
											+ getAmountRecieved(i));
						}
					} else {
						previewModel.setAmountRecieved(previewModel
								.getAmountRecieved() + getAmountRecieved(i));
					}
					// Acts on the previewModel field, so it has to run after the model for this
					// year is fully updated.
					getNetAmountRecieved();
				} else {
					previewModel = new PreviewModel();
					previewModel.setAge(age + i);
					previewModel.setYear((fpYear + i));
					// The model is stored before it is filled; because the same object is then
					// mutated, the map entry sees every later setter.
					linkedMap.put(fpYear + i, previewModel);
					riskCoverNormal = getRiskCoverNormal(i + 1, plan);
					int rca = getRiskCoverAccidential(riskCoverNormal, i + 1);
					int premium = getPremium(fpYear + i, i + 1);
					int normal = getNormalAnnualPremium(i + 1);
					previewModel.setRiskCoverNormal(riskCoverNormal);
					previewModel.setRiskCoverAccidential(rca);
					previewModel.setNormalAnnualPremium(normal);
					previewModel.setPremium(premium);
					previewModel.setLoanValue(getLoanValue(i));
					previewModel.setSurrenderValue((int) CustomMath.round(
							surrenderValue, 0));
					if (i == term) {
						mat_amnt = getAmountRecieved(i);
					}
					if (setlmntYr > 1) {
						setlmnt_amnt = ((getAmountRecieved(term) * getSetlmentFactor()) / 1000);
						if (i >= term) {
							mat_amnt = mat_amnt
									- (int) (Math.round(setlmnt_amnt));
							if (mat_amnt > 0) {
								previewModel.setRiskCoverNormal(mat_amnt);
								previewModel.setRiskCoverAccidential(mat_amnt);
							}
							previewModel.setAmountRecieved((int) (Math
									.round(setlmnt_amnt)));
						} else {
							previewModel
									.setAmountRecieved(getAmountRecieved(i));
						}
					} else {
						previewModel.setAmountRecieved(getAmountRecieved(i));
					}
					getNetAmountRecieved();
				}
				// Progress is reported only for premium-term rows; settlement rows past term leave
				// the bars unchanged.
				if (i < term) {
					progress = (incrementTerm * (i + 1)) + 10;
					// The plan bar advances from its stored base by this plan's share, scaled by
					// the term progress percentage.
					mainProgress = MainActivity.progressStatusPlan
							+ (IdeaMixCalculator.incrementPlan
									* progress / 100);
					MainActivity.progressBarHandler.post(new Runnable() {
						public void run() {
							MainActivity.progressBarTerm
									.setProgress((int) progress);
							MainActivity.progressBarPlan
									.setProgress((int) mainProgress);
						}
					});
					MainActivity.setTermText(String.valueOf(plan),
							String.valueOf((int) progress),
							(i + 1) + "/" + term);
					MainActivity.setPlanText(String.valueOf((int) mainProgress), IdeaMixCalculator.calculatedPlans+"/"+BIMData.getTotalPlans());
				}
			} else {
				// Stopping leaves the rows already written in linkedMap, so the map can hold a
				// partial projection.
				break;
			}
		}
	}

	/**
	 * Queries the database on every call, using the configured settlement year and the fixed key
	 * "Yearly".
	 */
	private double getSetlmentFactor() {
		adapter = DBAdapter.getAdapter(context, dbPath);
		return adapter.getSettlementFactor(
				String.valueOf(bimData.getStlmntYr()), "Yearly");
	}
	
	/**
	 * The bands are contiguous across all int values. For example, 50000 maps to FAB2, 50001 to
	 * FAB3, and anything up to 25000, negatives included, maps to FAB1.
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
	 * i is the 1-based policy year. The base is 1.25 times sum assured; outside single mode, 7
	 * times the total premium is used instead when that is larger. A per-thousand accrual and
	 * getSumTR are then added.
	 */
	private int getRiskCoverNormal(int i, int plan) {
		double rca;
		double SA = 0;
		double SAdiv1000 = sumAssured / 1000.00;
		if (bimData.getMode().equalsIgnoreCase("Single")) {
			SA = sumAssured * 1.25;
		} else {
			if (sumAssured * (1.25) > bimData.getTotalPremium() * 7) {
				SA = sumAssured * 1.25;
			} else {
				SA = bimData.getTotalPremium() * 7;
			}
		}
		rca = SA;
		if (i < (term + 1)) {
			if (i <= 21 && i > 5) {
				// The bands join without a jump. For example, with sum assured 100000 (SAdiv1000 =
				// 100), year 10 adds 25000, year 21 adds 80000, year 25 adds 102000 and year 35
				// adds 159000; years 1 to 5 and years after 41 add nothing.
				rca = 50 * (i - 5) * SAdiv1000;
			} else if (i <= 31 && i > 21) {
				rca = 800 * SAdiv1000 + 55 * (i - 21) * SAdiv1000;
			} else if (i <= 41 && i > 31) {
				rca = 800 * SAdiv1000 + 550 * SAdiv1000 + 60 * (i - 31)
						* SAdiv1000;
			} else {
				rca = 0;
			}
			rca = SA + rca + bimData.getSumTR();
		} else {
			rca = 0;
		}
		return (int) CustomMath.round(rca, 0);
	}

	/**
	 * Adds getSumDAB while the policy year is within rcaPPT, which is ppt for type "DAB" and term
	 * otherwise. A positive getDabAgeMax also requires age+i to stay within it.
	 */
	private int getRiskCoverAccidential(int rca, int i) {
		if (bimData.getDAB_TYPE().equalsIgnoreCase("DAB")) {
			rcaPPT = ppt;
		} else {
			rcaPPT = term;
		}
		if (bimData.getDabAgeMax() > 0) {
			if ((age + i) <= bimData.getDabAgeMax() && i <= rcaPPT) {
				rca = rca + bimData.getSumDAB();
			}
		} else {
			if (i <= rcaPPT) {
				rca = rca + bimData.getSumDAB();
			}
		}
		return rca;
	}

	/**
	 * The first year uses the total premium and later years the second premium, with zero after
	 * ppt. Past the age limit, or past 70 when none is set, the premium becomes total minus the
	 * DAB premium. For example, age 65 with no limit switches at policy year 6, since 71 > 70.
	 */
	private int getNormalAnnualPremium(int i) {
		int norml = 0;
		if (i <= ppt) {
			if (i > 1) {
				norml = bimData.getSecondPremium();
			} else {
				norml = bimData.getTotalPremium();
			}
			if (bimData.getDabAgeMax() > 0) {
				if ((i + age) > bimData.getDabAgeMax()) {
					norml = bimData.getTotalPremium() - bimData.getDabPremium();
				}
			} else {
				if ((age + i) > 70) {
					norml = bimData.getTotalPremium() - bimData.getDabPremium();
				}
			}
		} else {
			norml = 0;
		}
		norml = norml * modeFactor;
		return norml;
	}

	/**
	 * Uses the same rule as getNormalAnnualPremium and is driven only by the 1-based year i, so
	 * both columns match for this plan.
	 */
	private int getPremium(int policyYear, int i) {
		int premium = 0;
		if (i <= ppt) {
			if (i > 1) {
				premium = bimData.getSecondPremium();
			} else {
				premium = bimData.getTotalPremium();
			}
			if (bimData.getDabAgeMax() > 0) {
				if ((i + age) > bimData.getDabAgeMax()) {
					premium = bimData.getTotalPremium() - bimData.getDabPremium();
				}
			} else {
				if ((age + i) > 70) {
					premium = bimData.getTotalPremium() - bimData.getDabPremium();
				}
			}
		} else {
			premium = 0;
		}
		premium = premium * modeFactor;
		return premium;
	}

	/**
	 * Lists calendar years from fpyear to fpyear+ppt, jumping ahead by advPreCount once past
	 * advPreYr. For example, fpyear 2020, ppt 3, advPreYr 2021 and count 2 give [2020, 2021,
	 * 2023], because i becomes 2023 and the loop then exits at 2024.
	 */
	private ArrayList<Integer> getPremiumYears(int advPreYr, int advPreCount, int ppt,
			int fpyear) {
		ArrayList<Integer> years = new ArrayList<Integer>();
		for (int i = fpyear; i <= (fpyear + ppt); i++) {
			if (i < advPreYr) {
				years.add(i);
			} else if (i == advPreYr) {
				years.add(i);
			} else {
				i = i + advPreCount - 1;
				years.add(i);
			}
		}
		return years;
	}

	/**
	 * i is the zero-based loop offset. With term 20 and sum assured 100000, offsets 10 and 15 each
	 * pay 10000, and offset 20 pays 100000 plus a 75000 guaranteed bonus. Terms other than 20, 30
	 * and 40 pay only at maturity.
	 */
	private int getAmountRecieved(int i) {
		// 10,15 = 10% of SA
		// 15,20,25 = 15% of SA
		// 20,25,30,35 = 20% of SA
		int amount = 0;
		if (bimData.getTerm() == i) {
			amount = sumAssured + getGuarnteedBonus();
		} else if (bimData.getTerm() == 20) {
			if (i == 10 || i == 15) {
				amount = (int) ((10.0 * sumAssured) / 100);
				amountReceived += amount;
			}

		} else if (bimData.getTerm() == 30) {
			if (i == 15 || i == 20 || i == 25) {
				amount = (int) ((15.0 * sumAssured) / 100);
				amountReceived += amount;
			}
		} else if (bimData.getTerm() == 40) {
			if (i == 20 || i == 25 || i == 30 || i == 35) {
				amount = (int) ((20.0 * sumAssured) / 100);
				amountReceived += amount;
			}
		}
		// Copies the cover last stored by the loop; it runs on every call, whatever the branch
		// taken.
		x = riskCoverNormal;
		return amount;
	}

	/**
	 * Sums per-thousand rates by term. For example, term 40 with sum assured 100000 gives
	 * 75000+55000+60000 = 190000, while terms other than 20, 30 and 40 give 0.
	 */
	private int getGuarnteedBonus() {
		double guarnteed = 0;
		double SAdiv1000 = sumAssured / 1000.00;
		double a = 0, b = 0, c = 0;
		if (bimData.getTerm() == 20) {
			a = 750 * SAdiv1000;
		} else if (bimData.getTerm() == 30) {
			a = 750 * SAdiv1000;
			b = 550 * SAdiv1000;
		} else if (bimData.getTerm() == 40) {
			a = 750 * SAdiv1000;
			b = 550 * SAdiv1000;
			c = 600 * SAdiv1000;
		}
		guarnteed = a + b + c;
		return (int) Math.round(guarnteed);
	}

	/**
	 * Works on the row totals, which may include other plans. For example, received 10000 against
	 * premium 12000 gives premiumOwn 2000 and net 0; a row with nothing received sets premiumOwn
	 * to the full premium.
	 */
	private void getNetAmountRecieved() {
		if (previewModel.getAmountRecieved() > 0) {
			int netAmntRecvd = previewModel.getAmountRecieved()
					- previewModel.getPremium();
			if (netAmntRecvd > 0) {
				previewModel.setPremiumOwn(0);
				previewModel.setNetAmountRecieved(netAmntRecvd);
			} else {
				previewModel.setPremiumOwn(Math.abs(netAmntRecvd));
				previewModel.setNetAmountRecieved(0);
			}
		} else {
			previewModel.setPremiumOwn(previewModel.getPremium());
			previewModel.setNetAmountRecieved(0);
		}
	}

	/**
	 * For example, a surrender value of 40000 gives a loan of 30000 in single mode and 36000
	 * otherwise.
	 */
	private int getLoanValue(int i) {
		int loan = 0;
		surrenderValue = getSurrenderValue(i);
		if (bimData.getMode().equalsIgnoreCase("Single")) {
			loan = (int) CustomMath.round((surrenderValue * 75) / 100, 0);
		} else {
			loan = (int) CustomMath.round((surrenderValue * 90) / 100, 0);
		}
		return loan;
	}

	/**
	 * Premium years are capped at ppt. Sum assured times that, divided by ppt, is reduced by 20,
	 * 40 or 60 percent of sum assured once i+1 passes 5, 10 or 15. Bonus per thousand times i is
	 * added, and the total is scaled by the table factor.
	 */
	private double getSurrenderValue(int i) {
		double surrndrValue = 0;
		if (i >= encashmentYear) {
			DBAdapter adapter = DBAdapter.getAdapter(context, dbPath);
			double premiumYears = 0;
			// For example, sum assured 100000, ppt 10, i=12 and bonus 40 give 100000-40000+48000 =
			// 108000 before the factor; the int products here truncate.
			if (ppt < i) {
				premiumYears = ppt;
			} else {
				premiumYears = i;
			}
			double finalPremium = (sumAssured * premiumYears)
					/ ppt;
			if ((i + 1) > 15) {
				finalPremium = finalPremium - (sumAssured * 60) / 100;
			} else if ((i + 1) > 10) {
				finalPremium = finalPremium - (sumAssured * 40) / 100;
			} else if ((i + 1) > 5) {
				finalPremium = finalPremium - (sumAssured * 20) / 100;
			}
			// The factor is looked up by offset i and term under the key "SV", and the result is
			// divided by 100.
			double svFactor = adapter.getSurrenderFactor(i, term,
					"SV");
			double bonus_ = 0;
			double vestedBonus = 0;
			bonus_ = (((sumAssured * bonus) / 1000) * (i));
			vestedBonus = bonus_;
			surrndrValue = (finalPremium + vestedBonus) * svFactor / 100;
		}
		return surrndrValue;
	}

	/**
	 * Follows calculatePlan step for step, but reports progress to the BlissPlan widgets instead
	 * of MainActivity.
	 */
	@Override
	public void calculateBlissPlan() {
		age = bimData.getAge();
		plan = bimData.getPlan();
		bonus = bimData.getBonus();
		ppt = bimData.getPpt();
		rcaPPT = ppt;
		encashmentYear = 2;
		setlmntYr = bimData.getStlmntYr();
		modeFactor = bimData.getModeFactor();
		fpYear = bimData.getYear(bimData.getDate());
		term = bimData.getTerm();
		BlissPlan.setTermText(String.valueOf(plan), "0", "1" + "/" + term);
		fab = bimData.getFab();
		sumAssured = bimData.getSumAssured();
		FABColumn = getFABCount();

		BlissPlan.setTermText(String.valueOf(plan), "10", "1" + "/" + term);
		incrementTerm = 90.0 / term;
		progress = 0;
		// The same zero-based offsets apply, with term+setlmntYr rows in total and i == term as
		// the maturity row.
		for (int i = 0; i < (term + setlmntYr); i++) {
			if (!isStopped) {
				previewModel = new PreviewModel();
				if (linkedMap.get(fpYear + i) != null) {
					previewModel = linkedMap.get(fpYear + i);
					riskCoverNormal = getRiskCoverNormal(i + 1, plan);
					int rca = getRiskCoverAccidential(riskCoverNormal, i + 1);
					int premium = getPremium(fpYear + i, i + 1);
					int normal = getNormalAnnualPremium(i + 1);
					previewModel.setRiskCoverNormal(previewModel
							.getRiskCoverNormal() + riskCoverNormal);
					previewModel.setRiskCoverAccidential(previewModel
							.getRiskCoverAccidential() + rca);
					previewModel.setNormalAnnualPremium(previewModel
							.getNormalAnnualPremium() + normal);
					previewModel
							.setPremium(previewModel.getPremium() + premium);
					previewModel.setLoanValue(previewModel.getLoanValue()
							+ getLoanValue(i));
					previewModel.setSurrenderValue((int) CustomMath.round(
							previewModel.getSurrenderValue() + surrenderValue,
							0));
					if (i == term) {
						mat_amnt = getAmountRecieved(i);
					}
					if (setlmntYr > 1) {
						setlmnt_amnt = ((getAmountRecieved(term) * getSetlmentFactor()) / 1000);
						if (i >= term) {
							mat_amnt = mat_amnt
									- (int) (Math.round(setlmnt_amnt));
							if (mat_amnt > 0) {
								previewModel
										.setRiskCoverNormal(previewModel
												.getRiskCoverNormal()
												+ mat_amnt);
								previewModel
										.setRiskCoverAccidential(previewModel
												.getRiskCoverAccidential()
												+ mat_amnt);
							}
							previewModel
									.setAmountRecieved(previewModel
											.getAmountRecieved()
											+ (int) (Math.round(setlmnt_amnt)));
						} else {
							previewModel
									.setAmountRecieved(previewModel
											.getAmountRecieved()
											+ getAmountRecieved(i));
						}
					} else {
						previewModel.setAmountRecieved(previewModel
								.getAmountRecieved() + getAmountRecieved(i));
					}
					getNetAmountRecieved();
				} else {
					previewModel = new PreviewModel();
					previewModel.setAge(age + i);
					previewModel.setYear((fpYear + i));
					linkedMap.put(fpYear + i, previewModel);
					riskCoverNormal = getRiskCoverNormal(i + 1, plan);
					int rca = getRiskCoverAccidential(riskCoverNormal, i + 1);
					int premium = getPremium(fpYear + i, i + 1);
					int normal = getNormalAnnualPremium(i + 1);
					previewModel.setRiskCoverNormal(riskCoverNormal);
					previewModel.setRiskCoverAccidential(rca);
					previewModel.setNormalAnnualPremium(normal);
					previewModel.setPremium(premium);
					previewModel.setLoanValue(getLoanValue(i));
					previewModel.setSurrenderValue((int) CustomMath.round(
							surrenderValue, 0));
					if (i == term) {
						mat_amnt = getAmountRecieved(i);
					}
					if (setlmntYr > 1) {
						setlmnt_amnt = ((getAmountRecieved(term) * getSetlmentFactor()) / 1000);
						if (i >= term) {
							mat_amnt = mat_amnt
									- (int) (Math.round(setlmnt_amnt));
							if (mat_amnt > 0) {
								previewModel.setRiskCoverNormal(mat_amnt);
								previewModel.setRiskCoverAccidential(mat_amnt);
							}
							previewModel.setAmountRecieved((int) (Math
									.round(setlmnt_amnt)));
						} else {
							previewModel
									.setAmountRecieved(getAmountRecieved(i));
						}
					} else {
						previewModel.setAmountRecieved(getAmountRecieved(i));
					}
					getNetAmountRecieved();
				}
				if (i < term) {
					progress = (incrementTerm * (i + 1)) + 10;
					mainProgress = BlissPlan.progressStatusPlan
							+ (IdeaMixCalculator.incrementPlan
									* progress / 100);
					// The runnable reads the progress fields when it executes, so it may display
					// values from a later year.
					BlissPlan.progressBarHandler.post(new Runnable() {
						public void run() {
							BlissPlan.progressBarTerm
									.setProgress((int) progress);
							BlissPlan.progressBarPlan
									.setProgress((int) mainProgress);
						}
					});
					BlissPlan.setTermText(String.valueOf(plan),
							String.valueOf((int) progress),
							(i + 1) + "/" + term);
					BlissPlan.setPlanText(String.valueOf((int) mainProgress), IdeaMixCalculator.calculatedPlans+"/"+BIMData.getTotalPlans());
				}
			} else {
				break;
			}
		}
	}

	/**
	 * Runs the same per-year computation with no progress reporting, and also reads tax as a
	 * fraction; for example, getTax() of 18 gives 0.18.
	 */
	@Override
	public void calculateSpecificPlan() {
		age = bimData.getAge();
		plan = bimData.getPlan();
		bonus = bimData.getBonus();
		ppt = bimData.getPpt();
		rcaPPT = ppt;
		encashmentYear = 2;
		setlmntYr = bimData.getStlmntYr();
		modeFactor = bimData.getModeFactor();
		fpYear = bimData.getYear(bimData.getDate());
		term = bimData.getTerm();
		fab = bimData.getFab();
		sumAssured = bimData.getSumAssured();
		tax = (float) (BIMData.getTax()) / 100 ;
		FABColumn = getFABCount();

		// Without UI calls, this loop's only outputs are the entries it writes to linkedMap.
		for (int i = 0; i < (term + setlmntYr); i++) {
			if (!isStopped) {
				previewModel = new PreviewModel();
				if (linkedMap.get(fpYear + i) != null) {
					previewModel = linkedMap.get(fpYear + i);
					riskCoverNormal = getRiskCoverNormal(i + 1, plan);
					int rca = getRiskCoverAccidential(riskCoverNormal, i + 1);
					int premium = getPremium(fpYear + i, i + 1);
					int normal = getNormalAnnualPremium(i + 1);
					previewModel.setRiskCoverNormal(previewModel
							.getRiskCoverNormal() + riskCoverNormal);
					previewModel.setRiskCoverAccidential(previewModel
							.getRiskCoverAccidential() + rca);
					previewModel.setNormalAnnualPremium(previewModel
							.getNormalAnnualPremium() + normal);
					previewModel
							.setPremium(previewModel.getPremium() + premium);
					previewModel.setLoanValue(previewModel.getLoanValue()
							+ getLoanValue(i));
					previewModel.setSurrenderValue((int) CustomMath.round(
							previewModel.getSurrenderValue() + surrenderValue,
							0));
					if (i == term) {
						mat_amnt = getAmountRecieved(i);
					}
					if (setlmntYr > 1) {
						setlmnt_amnt = ((getAmountRecieved(term) * getSetlmentFactor()) / 1000);
						if (i >= term) {
							mat_amnt = mat_amnt
									- (int) (Math.round(setlmnt_amnt));
							if (mat_amnt > 0) {
								previewModel
										.setRiskCoverNormal(previewModel
												.getRiskCoverNormal()
												+ mat_amnt);
								previewModel
										.setRiskCoverAccidential(previewModel
												.getRiskCoverAccidential()
												+ mat_amnt);
							}
							previewModel
									.setAmountRecieved(previewModel
											.getAmountRecieved()
											+ (int) (Math.round(setlmnt_amnt)));
						} else {
							previewModel
									.setAmountRecieved(previewModel
											.getAmountRecieved()
											+ getAmountRecieved(i));
						}
					} else {
						previewModel.setAmountRecieved(previewModel
								.getAmountRecieved() + getAmountRecieved(i));
					}
					getNetAmountRecieved();
				} else {
					previewModel = new PreviewModel();
					previewModel.setAge(age + i);
					previewModel.setYear((fpYear + i));
					linkedMap.put(fpYear + i, previewModel);
					riskCoverNormal = getRiskCoverNormal(i + 1, plan);
					int rca = getRiskCoverAccidential(riskCoverNormal, i + 1);
					int premium = getPremium(fpYear + i, i + 1);
					int normal = getNormalAnnualPremium(i + 1);
					previewModel.setRiskCoverNormal(riskCoverNormal);
					previewModel.setRiskCoverAccidential(rca);
					previewModel.setNormalAnnualPremium(normal);
					previewModel.setPremium(premium);
					previewModel.setLoanValue(getLoanValue(i));
					previewModel.setSurrenderValue((int) CustomMath.round(
							surrenderValue, 0));
					if (i == term) {
						mat_amnt = getAmountRecieved(i);
					}
					if (setlmntYr > 1) {
						setlmnt_amnt = ((getAmountRecieved(term) * getSetlmentFactor()) / 1000);
						if (i >= term) {
							mat_amnt = mat_amnt
									- (int) (Math.round(setlmnt_amnt));
							if (mat_amnt > 0) {
								previewModel.setRiskCoverNormal(mat_amnt);
								previewModel.setRiskCoverAccidential(mat_amnt);
							}
							previewModel.setAmountRecieved((int) (Math
									.round(setlmnt_amnt)));
						} else {
							previewModel
									.setAmountRecieved(getAmountRecieved(i));
						}
					} else {
						previewModel.setAmountRecieved(getAmountRecieved(i));
					}
					getNetAmountRecieved();
				}
			} else {
				break;
			}
		}

	}

	/**
	 * The current year finishes before the flag is seen; the flag is never cleared here, so later
	 * calculate calls on this instance stop at their first year.
	 */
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

	@Override
	public List<String> getColumnNames() {
		return null;
	}
}
