/*
 * Builds a year-by-year benefit projection for one plan and merges it into a caller-supplied map
 * of PreviewModel rows keyed by calendar year. Each calendar year's row is either created and
 * filled, or, if another plan already made one for that year, added to field by field. The
 * calculate methods read every input from BIMData into fields, then loop over the term plus the
 * settlement years. In that loop, the private helpers compute risk cover, premiums, loan,
 * surrender and maturity amounts. Several helpers write shared fields (previewModel,
 * surrenderValue, nap, mat_amnt), so the order of calls inside each year matters. stopCalculating
 * sets a flag that ends the loop early, and calculatePlan also posts progress to MainActivity.
 */
package norvorix;

import android.content.Context;

import com.velberio.bliss_norvorix.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import util.CustomMath;
import util.DBAdapter;

public class IMC_853 implements IMC{
	private Context context;
	private String dbPath;
	private List<String> columnNames;
	private BIMData bimData;
	/**
	 * Shared output keyed by calendar year (fpYear + i), so rows for the same year from several
	 * plans are summed into one PreviewModel.
	 */
	private Map<Integer, PreviewModel> linkedMap;
	/**
	 * Row for the year being processed; getNetAmountRecieved reads it, so it must be assigned
	 * before that call.
	 */
	private PreviewModel previewModel;
	/**
	 * mat_amnt carries the remaining maturity amount across iterations once settlement instalments
	 * start; nap and encashmentYear are rewritten by the calculate methods and helpers.
	 */
	private int modeFactor = 1, plan=0, nap=0,
			setlmntYr = 1, bonus,
			ppt, fab, age, sumAssured,
			fpYear, term, riskCover, riskCoverNormal,
			amountReceived, encashmentYear, rcaPPT, mat_amnt;
	private double setlmnt_amnt, surrenderValue;
	private ArrayList<Integer> yearList;
	private DBAdapter adapter;
	private String FABColumn;
	private double incrementTerm, progress, mainProgress;
	/**
	 * Volatile because stopCalculating may be called from another thread while the loop runs.
	 */
	private volatile boolean isStopped;

	public IMC_853(Context context, String dbPath, BIMData bimData, Map<Integer, PreviewModel> linkedMap) {
		this.context = context;
		this.dbPath = dbPath;
		this.bimData = bimData;
		this.linkedMap = linkedMap;
	}

	@Override
	public void calculatePlan() {
		/* Data Init */
		age = bimData.getAge();
		plan = bimData.getPlan();
		bonus = bimData.getBonus();
		ppt = rcaPPT = bimData.getPpt();
		// Single-premium policies acquire a surrender value from index 0, others from index 2 (see
		// getSurrenderValue).
		if (bimData.getPolicyOption().equalsIgnoreCase("Single Premium Option")) {
			encashmentYear = 0;
		} else {
			encashmentYear = 2;
		}
		
		setlmntYr = bimData.getStlmntYr();
		modeFactor = bimData.getModeFactor();
		fpYear = bimData.getYear(bimData.getDate());
		term = bimData.getTerm();
		// Term progress text shows 0 before setup and 10 after it; the loop fills the remaining
		// 90.
		MainActivity.setTermText(String.valueOf(plan), "0", "1/" + String.valueOf(term));
		this.fab = bimData.getFab();
		this.sumAssured = bimData.getSumAssured();
		FABColumn = this.getFABCount();

		MainActivity.setTermText(String.valueOf(plan), "10", "1/" + String.valueOf(term));

		// Per-year share of the remaining 90 percent, e.g. term 20 gives 4.5 per year.
		incrementTerm = 90.0 / term;

		progress= 0;

		// Runs term + setlmntYr iterations so that rows after maturity receive settlement
		// instalments; i is a 0-based index, while the helpers that take i + 1 use a 1-based
		// policy year.
		for (int i = 0; i < term+setlmntYr; i++) {
			if (isStopped) {
				break;
			}
			// The first branch creates and fills a new row, then breaks out so that existingRow
			// runs only when the year already has a row.
			yearRow: {

				previewModel = new PreviewModel();
				if (linkedMap.get(fpYear + i) == null) {

					previewModel.setAge(age + i);
					previewModel.setYear(fpYear + i);
					linkedMap.put(fpYear + i, previewModel);

					riskCoverNormal = this.getRiskCoverNormal(i + 1, plan); // base
																			// rc
					int premium = this.getPremium(fpYear + i, i + 1);
					nap = this.getNormalAnnualPremium(i + 1);
					previewModel.setRiskCoverNormal(riskCoverNormal);
					previewModel
							.setRiskCoverAccidential(this.getRiskCoverAccidential(
									riskCoverNormal, i + 1));
					previewModel.setNormalAnnualPremium(nap);
					previewModel.setPremium(premium);
					previewModel.setLoanValue(this.getLoanValue(i));
					surrenderValue = this.getSurrenderValue(i);
					previewModel.setSurrenderValue((int) CustomMath.round(surrenderValue, 0));
					
					 // getAmountRecieved is nonzero only at index term, so mat_amnt holds sum
					 // assured plus loyalty from the maturity iteration onward.
					 if (i ==term){
						 mat_amnt = getAmountRecieved(i);
					 }
						// With settlement, the maturity amount is paid in instalments of
						// amountAtTerm × factor / 1000. For example, 150000 with factor 250 gives
						// 37500 per year; after the first instalment, 112500 remains and is shown
						// as risk cover while positive.
						if (setlmntYr > 1) {
							setlmnt_amnt = (this.getAmountRecieved(term)
									* this.getSetlmentFactor() / 1000);
							if (i >= term) {
								mat_amnt = mat_amnt- (int) Math.round(setlmnt_amnt);
								if (mat_amnt > 0) {
									previewModel.setRiskCoverNormal(mat_amnt);
								}
								previewModel.setAmountRecieved((int) Math.round(setlmnt_amnt));
							} else {
								previewModel
										.setAmountRecieved(getAmountRecieved(i));
							}
						} else {
							previewModel
									.setAmountRecieved(getAmountRecieved(i));
						}
					this.getNetAmountRecieved();
					break yearRow;
				}
				// The year already has a row from an earlier plan, so each amount is added to the
				// stored value instead of replacing it.
				existingRow: {

					previewModel = linkedMap.get(fpYear + i);

					riskCoverNormal = this.getRiskCoverNormal(i + 1, plan); // base
																			// rc
					int premium = this.getPremium(fpYear + i, i + 1);
					nap = this.getNormalAnnualPremium(i + 1);
					previewModel.setRiskCoverNormal(previewModel
							.getRiskCoverNormal() + riskCoverNormal);
					previewModel
							.setRiskCoverAccidential(previewModel
									.getRiskCoverAccidential()
									+ this.getRiskCoverAccidential(
											riskCoverNormal, i + 1));
					previewModel
							.setNormalAnnualPremium(previewModel
									.getNormalAnnualPremium() + nap);
					previewModel.setPremium(previewModel.getPremium() + premium);
					previewModel.setLoanValue(previewModel.getLoanValue()
							+ this.getLoanValue(i));
					surrenderValue = this.getSurrenderValue(i);
					previewModel.setSurrenderValue((int) CustomMath.round(previewModel
							.getSurrenderValue() + this.surrenderValue, 0));
					
					 if (i ==term){
						 mat_amnt = getAmountRecieved(i);
					 }
					 
						if (setlmntYr > 1) {
							setlmnt_amnt = (this.getAmountRecieved(term)
									* this.getSetlmentFactor() / 1000);
							if (i >= term) {
								mat_amnt = mat_amnt- (int) Math.round(setlmnt_amnt);
								if (mat_amnt > 0) {
									previewModel.setRiskCoverNormal(previewModel
											.getRiskCoverNormal() + mat_amnt);
								}
								previewModel.setAmountRecieved(previewModel
										.getAmountRecieved()
										+ (int) Math.round(setlmnt_amnt));
							} else {
								previewModel.setAmountRecieved(previewModel
										.getAmountRecieved() + getAmountRecieved(i));
							}
						} else {
							previewModel.setAmountRecieved(previewModel
									.getAmountRecieved() + getAmountRecieved(i));
						}
					this.getNetAmountRecieved();

				}
			}

			// Capped at 100 because the loop also runs the settlement years. For example, term 20
			// at i = 1 gives 4.5 × 2 + 10 = 19.
			progress = Math.min(incrementTerm * (i + 1) + 10, 100);
			final double termProgress = progress;
			// Scales this plan's progress into its share (incrementPlan) of overall progress on
			// top of the plans already finished.
			mainProgress = MainActivity.progressStatusPlan + IdeaMixCalculator.incrementPlan * termProgress / 100;
			final double planProgress = mainProgress;
			// The Runnable uses the values captured at posting time.
			MainActivity.progressBarHandler.post(new Runnable() {
				@Override
				public void run() {
					MainActivity.progressBarTerm.setProgress((int) termProgress);
					MainActivity.progressBarPlan.setProgress((int) planProgress);
				}
			});

			MainActivity.setTermText(String.valueOf(plan), String.valueOf((int) progress), (i + 1) + "/" + String.valueOf(term));
			MainActivity.setPlanText(String.valueOf((int) mainProgress), IdeaMixCalculator.calculatedPlans+"/"+ BIMData.getTotalPlans());
		}

	
	}

	/**
	 * Same projection and merge as calculatePlan, without any progress reporting to MainActivity.
	 */
	@Override
	public void calculateSpecificPlan() {
		//init
		age = bimData.getAge();
		plan = bimData.getPlan();
		bonus = bimData.getBonus();
		ppt = rcaPPT = bimData.getPpt();

		if (bimData.getPolicyOption().equalsIgnoreCase("Single Premium Option")) {
			encashmentYear = 0;
		} else {
			encashmentYear = 2;
		}
		
		setlmntYr = bimData.getStlmntYr();
		modeFactor = bimData.getModeFactor();
		fpYear = bimData.getYear(bimData.getDate());
		term = bimData.getTerm();
		this.fab = bimData.getFab();
		this.sumAssured = bimData.getSumAssured();
		FABColumn = this.getFABCount();

		for (int i = 0; i < term+setlmntYr; i++) {
			if (isStopped) {
				break;
			}
			yearRow: {

				previewModel = new PreviewModel();
				if (linkedMap.get(fpYear + i) == null) {

					previewModel.setAge(age + i);
					previewModel.setYear(fpYear + i);
					linkedMap.put(fpYear + i, previewModel);

					riskCoverNormal = this.getRiskCoverNormal(i + 1, plan); // base
																			// rc
					int premium = this.getPremium(fpYear + i, i + 1);
					nap = this.getNormalAnnualPremium(i + 1);
					previewModel.setRiskCoverNormal(riskCoverNormal);
					previewModel
							.setRiskCoverAccidential(this.getRiskCoverAccidential(
									riskCoverNormal, i + 1));
					previewModel.setNormalAnnualPremium(nap);
					previewModel.setPremium(premium);
					previewModel.setLoanValue(this.getLoanValue(i));
					surrenderValue = this.getSurrenderValue(i);
					previewModel.setSurrenderValue((int) CustomMath.round(surrenderValue,
							0));

					 if (i ==term){
						 mat_amnt = getAmountRecieved(i);
					 }
						if (setlmntYr > 1) {
							setlmnt_amnt = (this.getAmountRecieved(term)
									* this.getSetlmentFactor() / 1000);
							if (i >= term) {
								mat_amnt = mat_amnt- (int) Math.round(setlmnt_amnt);
								if (mat_amnt > 0) {
									previewModel.setRiskCoverNormal(mat_amnt);
								}
								previewModel.setAmountRecieved((int) Math.round(setlmnt_amnt));
							} else {
								previewModel
										.setAmountRecieved(getAmountRecieved(i));
							}
						} else {
							previewModel
									.setAmountRecieved(getAmountRecieved(i));
						}

					
					
					this.getNetAmountRecieved();
					break yearRow;
				}
				existingRow: {

					previewModel = linkedMap.get(fpYear + i);

					riskCoverNormal = this.getRiskCoverNormal(i + 1, plan); // base
																			// rc
					int premium = this.getPremium(fpYear + i, i + 1);
					nap = this.getNormalAnnualPremium(i + 1);
					previewModel.setRiskCoverNormal(previewModel
							.getRiskCoverNormal() + riskCoverNormal);
					previewModel
							.setRiskCoverAccidential(previewModel
									.getRiskCoverAccidential()
									+ this.getRiskCoverAccidential(
											riskCoverNormal, i + 1));
					previewModel
							.setNormalAnnualPremium(previewModel
									.getNormalAnnualPremium() + nap);
					previewModel.setPremium(previewModel.getPremium() + premium);
					previewModel.setLoanValue(previewModel.getLoanValue()
							+ this.getLoanValue(i));
					surrenderValue = this.getSurrenderValue(i);
					previewModel.setSurrenderValue((int) CustomMath.round(previewModel
							.getSurrenderValue() + this.surrenderValue, 0));

					 if (i ==term){
						 mat_amnt = getAmountRecieved(i);
					 }
					 
						if (setlmntYr > 1) {
							setlmnt_amnt = (this.getAmountRecieved(term)
									* this.getSetlmentFactor() / 1000);
							if (i >= term) {
								mat_amnt = mat_amnt- (int) Math.round(setlmnt_amnt);
								if (mat_amnt > 0) {
									previewModel.setRiskCoverNormal(previewModel
											.getRiskCoverNormal() + mat_amnt);
								}

								previewModel.setAmountRecieved(previewModel
										.getAmountRecieved()
										+ (int) Math.round(setlmnt_amnt));
							} else {
								previewModel.setAmountRecieved(previewModel
										.getAmountRecieved() + getAmountRecieved(i));
							}
						} else {
							previewModel.setAmountRecieved(previewModel
									.getAmountRecieved() + getAmountRecieved(i));
						}
					
					this.getNetAmountRecieved();

				}

			}
		}
	}

	/**
	 * Fetches the yearly settlement factor for the configured settlement year; the result is
	 * divided by 1000 by callers, so it is a per-mille rate.
	 */
	private double getSetlmentFactor() {
		adapter = DBAdapter.getAdapter(context, dbPath);
		return adapter.getSettlementFactor(String.valueOf(bimData.getStlmntYr()),
				"Yearly");
	}

	/**
	 * Removes the 1.045 loading from the basic premium and truncates before multiplying. For
	 * example, 10450 becomes 10000 and then 100000 in a normal year. For entry ages under 8, the
	 * early years use one times this premium: year 1 at age 7, and years 1 and 2 at other ages.
	 * From term + 1 onward, the result is 0.
	 */
	private int getRiskCoverNormal(int currYear, int plan) {
		int riskCover;
		double basicPremium = ((double)bimData.getBasicPremium())/1.045;
		bimData.getDeathSumAssured();

		if (age < 8) {
			if (currYear == 1 && age == 7) {
				riskCover = (int) (basicPremium);
			} else if (currYear == 2 && age != 7) {
				riskCover = (int) (basicPremium);
			} else if (currYear == 1 && age != 7) {
				riskCover = (int) (basicPremium);
			} else if (currYear >= term + 1) {
				riskCover = 0;
			} else {
				riskCover = (int) (basicPremium) * 10;
			}
		} else {
			if (currYear >= term + 1) {
				riskCover = 0;
			} else {
				riskCover = (int) (basicPremium) * 10;
			}
		}

		return riskCover;
	}

	/**
	 * Adds the DAB sum to the base cover throughout the term. After the term, it adds the sum only
	 * while currYear is within rcaPPT, and also within the DAB maximum age when one is set.
	 */
	private int getRiskCoverAccidential(int rc, int currYear) {
		if (bimData.getDabAgeMax() > 0) {
			if (currYear <= term) {
				rc += bimData.getSumDAB();
			} else {
				if ((age + currYear <= bimData.getDabAgeMax())
						&& currYear <= rcaPPT) {
					rc += bimData.getSumDAB();
				}
			}
		} else {
			if (currYear <= term) {
				rc += bimData.getSumDAB();
			} else {
				if (currYear <= rcaPPT) {
					rc += bimData.getSumDAB();
				}
			}
		}
		return rc;
	}

	/**
	 * Within the paying term, the premium is the total premium, less the DAB premium once age +
	 * currYear passes the DAB maximum age (70 when none is set). The result is also stored in the
	 * nap field, then multiplied by modeFactor.
	 */
	private int getNormalAnnualPremium(int currYear) {
		nap = 0;
		if (currYear <= ppt) {
			int val = bimData.getTotalPremium();
			if (bimData.getDabAgeMax() > 0) {
				if (currYear + age > bimData.getDabAgeMax()) {
					val = bimData.getTotalPremium()
							- bimData.getDabPremium();

				}
			} else {
				if ((currYear + age) > 70) {
					val = bimData.getTotalPremium()
							- bimData.getDabPremium();

				}
			}
			
			nap = val;
		}

		return nap * modeFactor;
	}

	/**
	 * Year 1 uses the total premium and later years the sub-year premium. Past the DAB age limit,
	 * either one is replaced by total minus DAB premium. Outside the paying term, the result is 0,
	 * and it is scaled by modeFactor.
	 */
	private int getPremium(int year, int currYear) {
		int premium;
		if (currYear <= ppt) {
			premium = (currYear > 1 ? bimData.getSubYearPremium() : bimData
					.getTotalPremium());
			if (bimData.getDabAgeMax() > 0) {
				if (currYear + age > bimData.getDabAgeMax()) {
					premium = bimData.getTotalPremium()
							- bimData.getDabPremium();

				}
			} else {
				if ((currYear + age) > 70) {
					premium = bimData.getTotalPremium()
							- bimData.getDabPremium();

				}
			}
		} else {
			premium = 0;
		}
		return premium * modeFactor;
	}

	/**
	 * Returns sum assured plus loyalty only when the index equals the term, and 0 for every other
	 * index.
	 */
	private int getAmountRecieved(int year) {
		int receivedAmount = 0;
		if (bimData.getTerm() == year) {
			receivedAmount = bimData.getSumAssured() + this.getTotalLoyality();
		}
		return receivedAmount;
	}

	private int getTotalLoyality() {
		// Loyalty is a per-mille rate on the sum assured. For example, rate 50 on 200000 gives
		// 10000.
		int totalLoyality = (int) ((double)bimData.getLoyality()*(double)bimData.getSumAssured()/1000);
		return totalLoyality;
	}

	/**
	 * Splits the current row into net payout and out-of-pocket premium. For example, 110000
	 * received against a 10000 premium gives net 100000 and own premium 0, while 5000 against
	 * 10000 gives own premium 5000. With nothing received, the whole premium is out of pocket.
	 */
	private void getNetAmountRecieved() {
		if (previewModel.getAmountRecieved() > 0) {
		int	val = previewModel.getAmountRecieved() - previewModel
					.getPremium();
			if (val > 0) {
				previewModel.setPremiumOwn(0);
				previewModel.setNetAmountRecieved(val);
			} else {
				val=Math.abs(val);
				previewModel.setPremiumOwn(val);
				previewModel.setNetAmountRecieved(0);
			}
		} else {
			previewModel.setPremiumOwn(previewModel
					.getPremium());
			previewModel.setNetAmountRecieved(0);
		}
	}

	/**
	 * The loan value is 80 percent of the surrender value, for example 1000 gives 800. It also
	 * overwrites the surrenderValue field as a side effect.
	 */
	private int getLoanValue(int year) {
		surrenderValue = getSurrenderValue(year);
		return (int) CustomMath.round(((surrenderValue * 80) / 100),0);
	}

	private double getSurrenderValue(int year) {

		surrenderValue = 0;
		 double basicPremium = ((double)bimData.getBasicPremium())/1.045;
		// Before encashmentYear, the surrender value stays 0.
		if (year >= encashmentYear) {
			// Single premium: 70 percent of the unloaded basic premium at index 0, 90 percent for
			// indexes 1 to term − 1, and 0 from the term onward.
			if (bimData.getPolicyOption().equalsIgnoreCase("Single Premium Option")) {
				if (year == 0) {
					surrenderValue = (70 * basicPremium)/100;
				}
				if (year > 0 && year < bimData.getTerm()) {
					surrenderValue = (90 * basicPremium)/100;
				}
			} else {
				// sv
				double surrenderFactor = DBAdapter.getAdapter(context, dbPath).getSurrenderFactor(year, term, "SV");
				// This is paid-up sum assured plus accrued bonus, times the factor. The bonus part
				// uses integer arithmetic. For example, sum assured 100000, ppt 10, year 4 and
				// bonus 40 give 40000 + 16000 = 56000, and a factor of 30 then yields 16800.
				surrenderValue = ((double) sumAssured * Math.min(year, ppt)
						/ ppt + sumAssured * bonus / 1000 * year) * surrenderFactor / 100;
			}
		}

		return surrenderValue;
	}

	/**
	 * The flag is checked only at the start of each year, so the current row finishes and rows
	 * already written stay in linkedMap.
	 */
	@Override
	public void stopCalculating() {
		isStopped = true;
	}
	
	
	private String getFABCount() {
		return "";
	}

	@Override
	public void calculateBlissPlan() {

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
