/*
 * Builds a year-by-year benefit projection for plans 184 and 185 into a shared map keyed by
 * calendar year, adding onto rows that already exist there or creating new rows. calculatePlan
 * reads its inputs from BIMData, loads advance-premium factors from the database when an advance
 * year is set, then walks term+7 policy years to compute risk cover, premium, payouts and
 * surrender value, posting progress to the UI. The helpers share instance fields, so calculatePlan
 * must set them first. Some fields change during the loop: bonus can be zeroed and adv_mode_factor
 * overwritten, and later years see those values. stopCalculating ends the loop early.
 */
package norvorix;

import android.content.Context;

import com.velberio.bliss_norvorix.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import util.CustomMath;
import util.DBAdapter;

public class IMC_184 implements IMC {
	private Context context = null;
	private BIMData bimData = null;
	private DBAdapter adapter = null;
	private PreviewModel previewModel = null;
	private String dbPath;
	private String FABColumn;
	private int age;
	private int plan;

	private int modeFactor = 1;
	private int term,fpYear;
	private int yearOfEncash;
	private int fab;
	private int bonus;
	private  int sumAssured;
	private float tax;
	private double adv_mode_factor=1;
	private double adv_t_factor=1;
	private double newSumAssured = 0;
	private double newSumAssured1 = 0;
	private int riskCoverNormal;
	private double incrementTerm;
	private double progress;
	private double mainProgress;
	private int rcaPPT;
    private int ppt;
    private int riskCover;
    private int amountReceived = 0;
	/**
	 * Volatile so a stop request made on another thread is seen by the loop.
	 */
	private volatile boolean isStopped;
	private double Prem_val=0;
	private List<String> columnNames;
	private double surrenderValue;

	private ArrayList<Integer> yearList;
	private Map<Integer, PreviewModel> linkedMap = null;

	/**
	 * The linkedMap passed in is written to directly, so rows from several plans accumulate in one
	 * map.
	 */
	public IMC_184(Context context, String dbPath, BIMData bimData, Map<Integer, PreviewModel> linkedMap) {
		this.context = context;
		this.dbPath = dbPath;
		this.bimData = bimData;
		this.linkedMap = linkedMap;
	}

	@Override
	public void calculatePlan() {

		age = bimData.getChildAge();
		plan = bimData.getPlan();
		bonus=bimData.getBonus();

		// ppt bounds premium years; rcaPPT bounds the years that get accidental cover.
		ppt = rcaPPT=bimData.getPpt();
		// Year indices are zero-based, so surrender value starts at the third policy year.
		yearOfEncash = 2;
		modeFactor = bimData.getModeFactor();
		fpYear = bimData.getYear(bimData.getDate());
		term = bimData.getTerm();
		MainActivity.setTermText(String.valueOf(plan), "0", "1/" + term);
		fab = bimData.getFab();
		sumAssured = bimData.getSumAssured();
		// The tax percentage becomes a fraction, for example 18 gives 0.18.
		tax = BIMData.getTax() / 100.0F;
		FABColumn = getFABCount();

		//Top-up
		boolean isSingle = bimData.getMode().equalsIgnoreCase("Single") ? true : false;
		// The adapter and the advance factors are assigned only in this branch.
		if (bimData.getAdvPreYr() > 0 && !isSingle) {

            adapter = DBAdapter.getAdapter(context, dbPath);
            adv_mode_factor=adapter.getAdvModeFactor(bimData.getMode(), String.valueOf(bimData.getAdvPreCount()));
            adv_t_factor=adapter.getAdvTFactor(bimData.getMode(), String.valueOf(12));

            if (bimData.isAdvPreContinuation()) {
				// yearList is built only for continuation, and getPremium reads it only in that
				// case.
				yearList = getPremiumYears(bimData.getAdvPreYr(), bimData.getAdvPreCount(), bimData.getPpt(),fpYear );
			}

		}

		//Top-up End
		MainActivity.setTermText(String.valueOf(plan), "10", "1/" + term);
		// The first 10 percent of the term bar is fixed and the other 90 is split across the term,
		// for example term 20 gives 4.5 per year.
		incrementTerm = 90 / (double) term;
		progress = 0;
		// The loop runs seven years past the term, so payout and surrender rows are produced after
		// the premium years.
		for (int year = 0; year < (term+7); year++) {
			if (isStopped)
				break;

			previewModel = new PreviewModel();
			// If another plan already wrote this calendar year, its values are added to that row;
			// otherwise a new row with age and year is stored.
			if (linkedMap.get(fpYear+year)!=null) {

				previewModel=linkedMap.get(fpYear+year);
				int policyYear = year+1;
				riskCoverNormal=getRiskCoverNormal(policyYear,plan);
				int premium = getPremium(fpYear+year, policyYear);
				int normalAnnualPremium=getNormalAnnualPremium(policyYear);

				previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + riskCoverNormal);
				previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + getRiskCoverAccidential(riskCoverNormal, policyYear));
				previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium() + normalAnnualPremium);
				previewModel.setPremium(previewModel.getPremium() + premium);
				previewModel.setLoanValue(previewModel.getLoanValue()+getLoanValue(year));
				surrenderValue = getSurrenderValue(year);
				previewModel.setAmountRecieved(previewModel.getAmountRecieved()+getAmountRecieved(year));
				previewModel.setSurrenderValue((int) CustomMath.round(previewModel.getSurrenderValue() + surrenderValue, 0));

			} else {
				previewModel = new PreviewModel();
				previewModel.setAge(age + year);
				previewModel.setYear(fpYear + year);

				linkedMap.put(fpYear+year, previewModel);
				int policyYear = year+1;
				riskCoverNormal=getRiskCoverNormal(policyYear,plan);
				int premium = getPremium(fpYear+year, policyYear);
				int normalAnnualPremium=getNormalAnnualPremium(policyYear);

				previewModel.setRiskCoverNormal(riskCoverNormal);
				previewModel.setRiskCoverAccidential(getRiskCoverAccidential(previewModel.getRiskCoverNormal(), policyYear));
				previewModel.setNormalAnnualPremium(normalAnnualPremium);
				previewModel.setPremium(premium);
				previewModel.setAmountRecieved(getAmountRecieved(year));
				previewModel.setLoanValue(getLoanValue(year));
				surrenderValue = getSurrenderValue(year);
				previewModel.setSurrenderValue( (int) CustomMath.round(surrenderValue, 0));
			}

			// Capping at term holds the bar at 100 for the extra years, for example term 20, year
			// 25 gives 4.5*20+10.
			progress = incrementTerm * (double) Math.min(year + 1, term) + 10;
			mainProgress = MainActivity.progressStatusPlan + ((IdeaMixCalculator.incrementPlan * progress) / 100);
			// The runnable reads the progress fields when it runs, not when it is posted.
			MainActivity.progressBarHandler.post(new Runnable() {

				@Override
				public void run() {

					MainActivity.progressBarTerm.setProgress((int) progress);

					MainActivity.progressBarPlan.setProgress((int) mainProgress);
				}
			});

			MainActivity.setTermText(String.valueOf(plan), String.valueOf((int) progress),
					Math.min(year + 1, term) + "/" + term);

			MainActivity.setPlanText(String.valueOf((int) mainProgress), IdeaMixCalculator.calculatedPlans
					+ "/" + BIMData.getTotalPlans());
			
		}
	}

	/**
	 * Sum assured bands map to columns, for example 100000 falls in 50001 to 199999 and gives
	 * FAB3. The field is also assigned here.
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
	private int getRiskCoverNormal(int policyYear,int plan){
		double riskCover=0,bonusRiskCover=0,fabRiskCover=0;
		int mT = 0;
		// A child aged 3 or less gets 5-age early years, for example age 1 gives 4; older children
		// get 2.
		mT = age + 2<= 5 ? 5 - age : 2;


		// In the early years for a child under 12, cover comes from the premium: basic premium
		// times policyYear, compounded by 3 percent once per year. For example 10000 in year 2
		// gives 20000, then 20600, then 21218.
		if (age < 12 && policyYear <= mT) {

				Prem_val = bimData.getBasicPremium() * policyYear;
				for (int j = 1; j <= policyYear; j++) {
					Prem_val = Prem_val + (Prem_val * 3) / 100;
				}
				riskCover = CustomMath.round(Prem_val, 0);

		} else {


			// bonus is a field, so once zeroed it stays zero for every later year of this run.
			if (plan == 184) {
				if (policyYear > (term - 5)) {
					bonus = 0;
				}
			} else if (plan == 185) {
				if (policyYear > (term)) {
					bonus = 0;
				}
			}

			// Bonus is per thousand per year, for example SA 100000, bonus 50, year 10 gives
			// 150000. The long cast keeps the product from overflowing int.
			bonusRiskCover = CustomMath.round(sumAssured + ((long) sumAssured * bonus * policyYear) / 1000, 0);
			if(policyYear >= 15 && policyYear <= term){
				// FAB is per thousand of sum assured and applies from year 15 through the term.
				// The division is integer division.
				fabRiskCover = (fab * sumAssured) / 1000;

			}
		}
		double totalRisCover=riskCover+bonusRiskCover+fabRiskCover;
		totalRisCover=CustomMath.round(totalRisCover,0);
		return (int) totalRisCover;
	}

	/**
	 * The DAB sum is added while within the premium term and, when a maximum DAB age is set, while
	 * age+year stays within it.
	 */
	private int getRiskCoverAccidential(int riskCoverNormal, int year) {
		if (bimData.getDabAgeMax() > 0) {
			if ((age + year) <= bimData.getDabAgeMax() && year <= rcaPPT) {
				riskCoverNormal = riskCoverNormal + bimData.getSumDAB();
			}
		} else {
			if (year <= rcaPPT) {
				riskCoverNormal = riskCoverNormal + bimData.getSumDAB();
			}
		}
		return riskCoverNormal;
	}
	/**
	 * Premium years only. The DAB premium is dropped once age+year passes the DAB maximum age, or
	 * 70 when none is set, and the result is scaled by modeFactor.
	 */
	private int getNormalAnnualPremium(int year) {
		int annualPremium = 0;
		if (year <= ppt) {
			annualPremium = bimData.getTotalPremium();
			if (bimData.getDabAgeMax() > 0) {
				if ((year + age) > bimData.getDabAgeMax()) {
					annualPremium = bimData.getTotalPremium() - bimData.getDabPremium();
				}
			} else {
				if ((age + year) > 70) {
					annualPremium = bimData.getTotalPremium() - bimData.getDabPremium();
				}

			}
		}
		return annualPremium * modeFactor;
	}
	private int getPremium(int calanderYear, int year) {

		if (year <= ppt) {
			int premium = bimData.getTotalPremium();
			if (bimData.getDabAgeMax() > 0) {
				if ((year + age) > bimData.getDabAgeMax()) {
					premium = bimData.getTotalPremium() - bimData.getDabPremium();
				}
			} else {
				if ((age + year) > 70) {
					premium = bimData.getTotalPremium() - bimData.getDabPremium();
				}

			}

			// With an advance year set, the premium is rebuilt from the rules below instead of the
			// base amount.
			if (bimData.getAdvPreYr() > 0) {

				int adv_pre_yr = bimData.getAdvPreYr();
				int adv_pre_count = bimData.getAdvPreCount();

				int calculatedYear = (calanderYear);

				// Years not matched by the advance premium rules below pay nothing
				int basePremium = premium;
				premium = 0;

				if (bimData.isAdvPreContinuation()) {

					if (yearList.contains(calculatedYear)) {
						// Years before the advance year pay the full total premium, without the
						// DAB age reduction.
						if (calculatedYear < adv_pre_yr) {

							premium = bimData.getTotalPremium();

						} else if (calculatedYear == adv_pre_yr) {

							// In the advance year the payment is the base plus a top-up of base
							// times the mode and term factors.
							double topup_amt = (basePremium * adv_mode_factor);
							double addTopUpSA = (topup_amt * adv_t_factor);
							premium = (int) CustomMath.round(basePremium + addTopUpSA, 0);

						} else if (calculatedYear > adv_pre_yr ) {

							// The remaining count is capped at the years left to the last premium
							// year. For example, fpYear 2020 and ppt 10 end in 2029, so year 2027
							// with count 5 gives 2.
							if ((calculatedYear + adv_pre_count) < ((fpYear + ppt) - 1)) {
								calculatedYear = adv_pre_count;

							} else {
								calculatedYear = ((fpYear + ppt) - 1) - calculatedYear;

							}
							// The mode factor is reloaded only when fewer than the full count
							// remain, and the new value persists for later calls.
							if (calculatedYear < adv_pre_count)
								adv_mode_factor = adapter.getAdvModeFactor(bimData.getMode(), String.valueOf(calculatedYear));
							premium = (int) CustomMath.round(basePremium * adv_mode_factor * adv_t_factor, 0);
						}
					}
				} else {
					// Without continuation, years after the advance year up to adv_pre_yr+count
					// keep premium 0, and later years pay the base.
					if (calculatedYear < adv_pre_yr) {

						premium = bimData.getTotalPremium();

					} else if (calculatedYear == adv_pre_yr) {
						if ((calculatedYear + adv_pre_count) < ((fpYear + ppt) - 1)) {
							calculatedYear = adv_pre_count;

						} else {
							calculatedYear = ((fpYear + ppt) - 1) - calculatedYear;

						}
						if (calculatedYear < adv_pre_count)
							adv_mode_factor = adapter.getAdvModeFactor(bimData.getMode(), String.valueOf(calculatedYear));
						double topup_amt = basePremium * adv_mode_factor;
						double addTopUpSA = topup_amt * adv_t_factor;
						premium = (int) CustomMath.round(basePremium + addTopUpSA, 0);
					} else if (calculatedYear > (adv_pre_yr + adv_pre_count)) {
						premium = basePremium;
					}

				}

			}
			return premium * modeFactor;
		}
		// Years past the premium term pay nothing.
		return 0;
	}

	// Calendar years in which a premium is due; after the advance year, each entry skips the prepaid years
	private ArrayList<Integer> getPremiumYears(int adv_pre_yr,int adv_pre_count,int ppt, int fpYear) {
		// For example, fpYear 2020, ppt 10, advance 2022 and count 3 give 2020, 2021, 2022, 2025,
		// 2028 and 2031.
		ArrayList<Integer> yearList = new ArrayList<Integer>();

		for (int k = fpYear; k <= (fpYear+ppt); k++) {

			if (k < adv_pre_yr) {
				yearList.add(k);
			} else if(k == adv_pre_yr) {
				yearList.add(k);
			}
			else {
				k=k+adv_pre_count-1;
				yearList.add(k);
			}
		}
		return yearList;
	}

	/**
	 * Payouts depend on term-(year-6). A value of 11 is year term-5, 7 to 10 are years term-4 to
	 * term-1, and 6 is year term. The percentage products use integer division.
	 */
	private int getAmountRecieved(int year) {
		int divYear = 0;
		double yearValue=0.0;
		if (plan == 184) {
			divYear = year - 6;

			if ((term - divYear) == 11) {
				// Plan 184 pays 30 percent plus the bonus accrued over term-5 years at term-5, 15
				// percent yearly after that, and 15 percent plus FAB at term.
				yearValue = CustomMath.round(((sumAssured * 30) / 100)
						+ (((sumAssured * bimData.getBonus()) / 1000) * (term - 5)), 0);
			}else if (((term - divYear) >6) &&  ((term - divYear)  <11)) {

				yearValue = CustomMath.round((15 * sumAssured) / 100, 0);
			} else if ((term - divYear) == 6) {
				yearValue = CustomMath.round(((15 * sumAssured) / 100) + ((fab * sumAssured) / 1000), 0);
			}
		} else if (plan == 185) {
			divYear = year - 6;

			if ((term - divYear) == 11) {
				yearValue = CustomMath.round((25 * sumAssured) / 100, 0);
			}else if (((term - divYear) >6) &&  ((term - divYear)  <11))  {

				yearValue = CustomMath.round((10 * sumAssured) / 100, 0);
			} else if ((term - divYear) == 6) {

				// Plan 185 pays 25 percent, then 10 percent yearly, then 50 percent plus bonus
				// over the full term and FAB at maturity.
				yearValue = CustomMath.round(((50 * sumAssured) / 100) + (((sumAssured) / 1000) * (bimData.getBonus()) * term)
						+ ((fab * sumAssured) / 1000), 0);
			}
		}
		return (int) yearValue;
	}

	/**
	 * Surrender value applies only from yearOfEncash up to term-1, otherwise 0. It is the paid
	 * share of sum assured plus accrued bonus, times a percentage factor looked up by year and
	 * term+6.
	 */
	private double getSurrenderValue(int year) {
		surrenderValue = 0;
		if (year >= yearOfEncash && year < term) {
			double tot_amt = 0.0;
			double total = 0.0;
			int pptValue = 0;
			pptValue = (year <= ppt ? year : ppt);
			// For example, ppt 10 and year 4 give 40 percent of sum assured plus four years of
			// bonus.
			tot_amt = ((sumAssured * (double) pptValue / ppt) + ((sumAssured * bimData.getBonus()) / 1000) * year);

			double sv_factor = 0;
			String coulmnName = "SV";
			sv_factor = DBAdapter.getAdapter(context, dbPath).getSurrenderFactor(year, (term+6), coulmnName);
			total = CustomMath.round(((tot_amt * sv_factor) / 100), 0);
			surrenderValue=total;
		}
		return surrenderValue;
	}

	/**
	 * The flag is checked at the top of each loop pass; rows already written stay in the map.
	 */
	@Override
	public void stopCalculating() {
		isStopped = true;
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
	public void calculateSpecificPlan() {
	}

	@Override
	public List<String> getColumnNames() {
		return null;
	}
	/**
	 * Loan value is always 0 for this plan.
	 */
	private int getLoanValue(int year) {
		int loanValue=0;
		return loanValue;
	}
}
