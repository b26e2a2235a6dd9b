/*
 * Builds a year-by-year benefit illustration for an annuity plan by filling a shared map from
 * calendar year to PreviewModel rows, from the year of bimData's date up to the year the entrant
 * reaches age 100. Each calculate method reads its inputs and turns the annuity option text into
 * an index "0" to "9" for the pension-factor lookup. It then, for every year, either creates a row
 * or adds its own values onto a row another calculator already placed there. Premium is charged
 * only in policy year 1, and pensions come from a database factor per 1000 of purchase price plus
 * an add-on that grows with the price band. Fields such as Pension, Pension_amnt, flag and the
 * risk-cover totals carry over from one year to the next, so results depend on the helpers being
 * called in ascending year order on one instance.
 */
package norvorix;

import android.content.Context;

import com.velberio.bliss_norvorix.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import util.CustomMath;
import util.DBAdapter;

/**
 * Every helper below reads instance fields that a calculate method sets first, so calling a helper
 * on its own sees whatever the last calculation left behind, or the field defaults.
 */
public class IMC_189 implements IMC {
	
	/**
	 * Compared with equals, so the match against the ten option labels is exact and
	 * case-sensitive.
	 */
	String annutityOption = "";//AnnutityOption
	/**
	 * Only the calculateBlissPlan and calculateCrorpatiPlan paths set this from IMC_Model;
	 * getAmountRecieved reads the mode from bimData instead.
	 */
	String annutityMode = "";
	/**
	 * Rounded copy of sumAssured, overwritten by several helpers; getAmountRecieved also returns
	 * it when the running age is below 30.
	 */
	double purchasePrice = 0;
	/**
	 * Holds the factor from the last getPensionFactor call; every pension formula multiplies the
	 * price by it and divides by 1000.
	 */
	double PensionRate = 0;
	/**
	 * Carries the pension between years in getAmountRecieved: index 0 and 1 set it, and later
	 * years reuse it or grow it by 3% for option "6".
	 */
	double Pension = 0;
	/**
	 * Together with incrementIndex, makes option "6" growth in getPensionAmountRecieved happen
	 * once per year even though its loop over bimDataList can reach that branch several times for
	 * the same index.
	 */
	int incrementCount = 0;
	private int incrementIndex = -1;
	/**
	 * Running total of calculatePensionNext results; nothing in this class resets it, so it keeps
	 * growing across years and list entries.
	 */
	double Pension_amnt = 0;
	/**
	 * Running total of first-period pensions, returned in the year an entry's term ends.
	 */
	double Pension_amnt_first = 0;
	/**
	 * Option "6" pension, grown by 3% each new year without rounding.
	 */
	double pensionWithIncrement = 0;
	double commutationAmmount = 0;
	double commutationRate = 0;
	/**
	 * Stays at its previous value, initially "", when the option text matches none of the labels.
	 */
	String annutityIndex = "";
	private int purchase_prc = 0;

	// ** ADVANCE PREMIUM VARIABLES **//
	private double advModeFactor = 1;
	/**
	 * Grows by sumAssured in the year after each list entry's term ends; getRiskCoverNormalPension
	 * reports it as the cover.
	 */
	private double pension_risk = 0.0;
	/**
	 * Accumulated by get_GMB_RiskCoverNormalPension and used as the final-year purchase price in
	 * get_GMB_PensionAmountRecieved.
	 */
	private double pension_riskcover_sum = 0.0;
	/**
	 * Looked up with a fixed count of "12" in calculatePlan.
	 */
	private double advTFactor = 1;
	private int modeFactor = 1;
	// ** *** *** *** *** *** *** *** *** *** *** *** **
	private Map<Integer, PreviewModel> linkedMap;
	private Context context;
	private String dbPath;
	private int age;
	private int plan = 0;
	private int encashmentYear;
	private int bonus;
	private int rcaPPT;
	private int ppt;
	private int fpYear;
	private float tax;
	private double surrenderValue;
	private int fab;
	private int riskCoverNormal;
	private int sumAssured;
	private double incrementTerm;
	/**
	 * Term progress from 10 to 100, read later by the Runnable posted to the UI handler.
	 */
	private double progress;
	private DBAdapter adapter;
	private int term;
	/**
	 * Current year's row; getNetAmountRecieved works on this field, so it must point at the filled
	 * row before that call.
	 */
	private PreviewModel previewModel;
	private String FABColumn;
	/**
	 * Counts calculatePensionNext calls; getPensionAmountRecieved uses flag - 1 as an index into
	 * bimDataList.
	 */
	private int flag = 0;
	/**
	 * Checked at the start of every year in each calculate loop.
	 */
	private boolean isStopped;
	private BIMData bimData;
	/**
	 * Entries supply term, age and plan; the pension helpers read each entry's term and age to
	 * decide when its pension starts.
	 */
	private ArrayList<BIMData> bimDataList;
	private ArrayList<Integer> yearList;
	/**
	 * Written by the posted Runnable on the handler's thread and read by setPlanText on the
	 * calculating thread.
	 */
	private double mainProgress;

	/**
	 * Stores references only; no calculation runs until a calculate method is called.
	 */
	public IMC_189(Context context, String dbPath, BIMData bimData,
			Map<Integer, PreviewModel> linkedMap) {
		this.context = context;
		this.dbPath = dbPath;
		this.bimData = bimData;
		this.linkedMap = linkedMap;
	}

	/**
	 * Full calculation with progress reporting: reads bimData, prepares advance-premium data, then
	 * fills one row per year with cover, premium and pension, updating the term and plan progress
	 * bars after each year.
	 */
	@Override
	public void calculatePlan() {
		age = bimData.getAge();
		plan = bimData.getPlan();
		bonus = bimData.getBonus();
		ppt = bimData.getPpt();
		// Accidental cover is limited to the premium-paying term.
		rcaPPT = ppt;
		encashmentYear = 2;
		annutityOption = bimData.getAnnuity_option();
		commutationRate = bimData.getCommutation_amnt();
		

		// Maps the option label to the factor-table index; for example "Increasing at 3%" gives
		// "6", which later switches on the yearly 3% growth.
		if (annutityOption.equals("Life Time")) {
			annutityIndex = "0";
		} else if (annutityOption.equals("5 Year")) {
			annutityIndex = "1";
		} else if (annutityOption.equals("10 Year")) {
			annutityIndex = "2";
		} else if (annutityOption.equals("15 Year")) {
			annutityIndex = "3";
		} else if (annutityOption.equals("20 Year")) {
			annutityIndex = "4";
		} else if (annutityOption.equals("Returns of Purchase Price")) {
			annutityIndex = "5";
		} else if (annutityOption.equals("Increasing at 3%")) {
			annutityIndex = "6";
		} else if (annutityOption.equals("Joint Life 50%")) {
			annutityIndex = "7";
		} else if (annutityOption.equals("Joint Life 100%")) {
			annutityIndex = "8";
		} else if (annutityOption.equals("Joint Life with Purchase Price")) {
			annutityIndex = "9";
		}

		modeFactor = bimData.getModeFactor();
		// Calendar year of the first row; row i is keyed fpYear + i.
		fpYear = bimData.getYear(bimData.getDate());
		term = bimData.getTerm();
		MainActivity.setTermText(String.valueOf(plan), "0", "1/" + term);
		
		fab = bimData.getFab();
		sumAssured = bimData.getSumAssured();
		// getFABCount sets FABColumn itself and returns it, so this assignment stores the same
		// value again.
		FABColumn = getFABCount();
		
		// Advance-premium factors are fetched only when an advance year is given and the mode is
		// not "Single", compared case-insensitively.
		if (bimData.getAdvPreYr() > 0) {
			if(!bimData.getMode().equalsIgnoreCase("Single")){
			adapter = DBAdapter.getAdapter(context, dbPath);
			advModeFactor = adapter.getAdvModeFactor(bimData.getMode(),
					String.valueOf(bimData.getAdvPreCount()));
			advTFactor = adapter
					.getAdvTFactor(bimData.getMode(), String.valueOf(12));

			if (bimData.isAdvPreContinuation()) {
				// The year list is built only when advance premiums continue.
				yearList = getPremiumYears(bimData.getAdvPreYr(), bimData.getAdvPreCount(), bimData.getPpt(), fpYear);
			}
			}
		}

		MainActivity.setTermText(String.valueOf(plan), "10", "1/" + term);

		// Setup reports 10, then each row adds 90 / the number of rows, so the term bar reaches 100
		// after the last row.
		incrementTerm = 90d / (100 - age + 1);
		progress = 0;
		// Runs 101 - age times; for age 60 that is indexes 0 to 40, years fpYear to fpYear + 40,
		// and incrementTerm = 90 / 41, about 2.195 per row.
		for (int index = 0; index <= 100 - age; index++) {
			// Returning here leaves the rows filled so far in the map.
			if (isStopped)
				return;
			
			previewModel = new PreviewModel();
			// A new year gets a row that is put into the map before filling; the same object is
			// then updated, so the map sees every later setter.
			if (linkedMap.get(fpYear + index) == null) {
				previewModel = new PreviewModel();
				previewModel.setAge(age + index);
				previewModel.setYear(fpYear + index);
				linkedMap.put(fpYear + index, previewModel);

				// Cover and premium helpers take the 1-based policy year, while getLoanValue and
				// getAmountRecieved take the 0-based index.
				riskCoverNormal = getRiskCoverNormal(index + 1, plan);
				int premium = getPremium(fpYear + index, index + 1);
				int normalPremium = getNormalAnnualPremium(index + 1);

				previewModel.setRiskCoverNormal(riskCoverNormal);
					previewModel
							.setRiskCoverAccidential(getRiskCoverAccidential(previewModel
									.getRiskCoverNormal(), index + 1));	
				previewModel.setNormalAnnualPremium(normalPremium);
				previewModel.setPremium(premium);
				previewModel.setLoanValue(getLoanValue(index));
				previewModel.setSurrenderValue((int) CustomMath.round(
						surrenderValue, 0));
				// Must follow setPremium, because getNetAmountRecieved compares this amount with
				// the row's premium.
				previewModel.setAmountRecieved(getAmountRecieved(index));
				getNetAmountRecieved();

			} else {
				
				// Existing row: this plan's values are added to what other calculators already put
				// there.
				previewModel = linkedMap.get(fpYear + index);
				
				riskCoverNormal = getRiskCoverNormal(index + 1, plan);
				int premium = getPremium(fpYear + index, index + 1);
				int normalPremium = getNormalAnnualPremium(index + 1);

				previewModel.setRiskCoverNormal(previewModel
						.getRiskCoverNormal()
						+ riskCoverNormal);
					// The accidental cover is built from this plan's own normal cover, not the
					// summed row value, and then added.
					previewModel
							.setRiskCoverAccidential(previewModel
									.getRiskCoverAccidential()
									+ getRiskCoverAccidential(
											riskCoverNormal, index + 1));
				previewModel.setNormalAnnualPremium(previewModel
						.getNormalAnnualPremium()
						+ normalPremium);
				previewModel.setPremium(previewModel.getPremium() + premium);

				previewModel.setLoanValue(previewModel.getLoanValue()
						+ getLoanValue(index));
			
				// Unlike the summed columns, the amount received replaces whatever the row held.
				previewModel.setAmountRecieved(getAmountRecieved(index));
				
				previewModel.setSurrenderValue((int) CustomMath.round(
						previewModel.getSurrenderValue() + surrenderValue, 0));

				getNetAmountRecieved();
			}
			
			// For age 60, index 0 gives 10 + 2.195 = 12.195 and index 40 gives 10 + 90 = 100.
			progress = 10 + incrementTerm * (index + 1);

			// The Runnable reads progress when it runs, not when it is posted, so it may see a
			// later year's value.
			MainActivity.progressBarHandler.post(new Runnable() {

				public void run() {
					MainActivity.progressBarTerm.setProgress((int) progress);
					// Plan progress is the plan bar's base plus this plan's share scaled by term
					// progress; for a share of 20 and progress 50, it adds 10.
					mainProgress = MainActivity.progressStatusPlan + 
						IdeaMixCalculator.incrementPlan * progress / 100;
					
					MainActivity.progressBarPlan.setProgress((int) mainProgress);
				}
			});
			
			MainActivity.setTermText(String.valueOf(plan),
					String.valueOf((int) progress), (index + 1) + "/" + term);
			
			// Shows mainProgress as last written by a Runnable, which may lag this year's
			// progress.
			MainActivity.setPlanText(String.valueOf((int) mainProgress), IdeaMixCalculator.calculatedPlans
					+ "/" + BIMData.getTotalPlans());
			
			
			
		}
	}

	/**
	 * Same per-year filling as calculatePlan, without the advance-premium setup or any progress
	 * reporting.
	 */
	@Override
	public void calculateSpecificPlan() {
		age = bimData.getAge();
		plan = bimData.getPlan();
		bonus = bimData.getBonus();
		ppt = bimData.getPpt();
		rcaPPT = ppt;
		encashmentYear = 2;
		annutityOption = bimData.getAnnuity_option();
		commutationRate = bimData.getCommutation_amnt();
		
		if (annutityOption.equals("Life Time")) {
			annutityIndex = "0";
		} else if (annutityOption.equals("5 Year")) {
			annutityIndex = "1";
		} else if (annutityOption.equals("10 Year")) {
			annutityIndex = "2";
		} else if (annutityOption.equals("15 Year")) {
			annutityIndex = "3";
		} else if (annutityOption.equals("20 Year")) {
			annutityIndex = "4";
		} else if (annutityOption.equals("Returns of Purchase Price")) {
			annutityIndex = "5";
		} else if (annutityOption.equals("Increasing at 3%")) {
			annutityIndex = "6";
		} else if (annutityOption.equals("Joint Life 50%")) {
			annutityIndex = "7";
		} else if (annutityOption.equals("Joint Life 100%")) {
			annutityIndex = "8";
		} else if (annutityOption.equals("Joint Life with Purchase Price")) {
			annutityIndex = "9";
		}

		modeFactor = bimData.getModeFactor();
		fpYear = bimData.getYear(bimData.getDate());
		term = bimData.getTerm();
		
		fab = bimData.getFab();
		sumAssured = bimData.getSumAssured();
		FABColumn = getFABCount();

		// Same 101 - age rows as calculatePlan; the row-creation and accumulation rules are
		// identical.
		for (int index = 0; index <= 100 - age; index++) {
			if (isStopped)
				return;
			
			previewModel = new PreviewModel();
			if (linkedMap.get(fpYear + index) == null) {
				previewModel = new PreviewModel();
				previewModel.setAge(age + index);
				previewModel.setYear(fpYear + index);
				linkedMap.put(fpYear + index, previewModel);

				riskCoverNormal = getRiskCoverNormal(index + 1, plan);
				int premium = getPremium(fpYear + index, index + 1);
				int normalPremium = getNormalAnnualPremium(index + 1);

				previewModel.setRiskCoverNormal(riskCoverNormal);
				previewModel
						.setRiskCoverAccidential(getRiskCoverAccidential(
								previewModel.getRiskCoverNormal(), index + 1));
				previewModel.setNormalAnnualPremium(normalPremium);
				previewModel.setPremium(premium);
				previewModel.setLoanValue(getLoanValue(index));
				previewModel.setSurrenderValue((int) CustomMath.round(
						surrenderValue, 0));
				previewModel.setAmountRecieved(getAmountRecieved(index));
				getNetAmountRecieved();

			} else {
				
				previewModel = linkedMap.get(fpYear + index);

				riskCoverNormal = getRiskCoverNormal(index + 1, plan);
				int premium = getPremium(fpYear + index, index + 1);
				int normalPremium = getNormalAnnualPremium(index + 1);

				previewModel.setRiskCoverNormal(previewModel
						.getRiskCoverNormal()
						+ riskCoverNormal);
				previewModel
						.setRiskCoverAccidential(previewModel
								.getRiskCoverAccidential()
								+ getRiskCoverAccidential(riskCoverNormal,
										index + 1));
				previewModel.setNormalAnnualPremium(previewModel
						.getNormalAnnualPremium()
						+ normalPremium);
				previewModel.setPremium(previewModel.getPremium() + premium);

				previewModel.setLoanValue(previewModel.getLoanValue()
						+ getLoanValue(index));
			
				previewModel.setAmountRecieved(getAmountRecieved(index));

				previewModel.setSurrenderValue((int) CustomMath.round(
						previewModel.getSurrenderValue() + surrenderValue, 0));
				getNetAmountRecieved();
			}
			
		}
	}

	/**
	 * Pension calculation for plan 189 fed by IMC_Model: the list entries' terms decide when
	 * pensions start, and a row's existing amount received becomes the purchase price.
	 */
	@Override
	public void calculateBlissPlan() {
		age = bimData.getAge();
		plan = 189;
		encashmentYear = 2;
		
		
		// The option, mode and entry list all come from a new IMC_Model, not from bimData.
		IMC_Model model = new IMC_Model();
		annutityOption = model.getAnnuityOption();
		bimDataList = model.getBimDataList();
		annutityMode = model.getAnnuityMode();

		if (annutityOption.equals("Life Time")) {
			annutityIndex = "0";
		} else if (annutityOption.equals("5 Year")) {
			annutityIndex = "1";
		} else if (annutityOption.equals("10 Year")) {
			annutityIndex = "2";
		} else if (annutityOption.equals("15 Year")) {
			annutityIndex = "3";
		} else if (annutityOption.equals("20 Year")) {
			annutityIndex = "4";
		} else if (annutityOption.equals("Returns of Purchase Price")) {
			annutityIndex = "5";
		} else if (annutityOption.equals("Increasing at 3%")) {
			annutityIndex = "6";
		} else if (annutityOption.equals("Joint Life 50%")) {
			annutityIndex = "7";
		} else if (annutityOption.equals("Joint Life 100%")) {
			annutityIndex = "8";
		} else if (annutityOption.equals("Joint Life with Purchase Price")) {
			annutityIndex = "9";
		}

		// Mode factor is fixed at 1 for this path.
		modeFactor = 1;
		fpYear = bimData.getYear(bimData.getDate());

		for (int index = 0; index <= 100 - age; index++) {
			if (isStopped)
				return;
			
			previewModel = new PreviewModel();
			if (linkedMap.get(fpYear + index) == null) {

				// The whole calculation ends at the first year with no existing row whose age is
				// under 30; for age 25 with an empty map it returns at once with no rows.
				if (age + index < 30)
					return;
				previewModel = new PreviewModel();
				previewModel.setAge(age + index);
				previewModel.setYear(fpYear + index);
				linkedMap.put(fpYear + index, previewModel);
				riskCoverNormal = getRiskCoverNormalPension(index + 1);

				previewModel.setRiskCoverNormal(riskCoverNormal);
				previewModel
						.setRiskCoverAccidential(getRiskCoverAccidential(
								previewModel.getRiskCoverNormal(), index + 1));
				// Index 0 makes both premium helpers return 0, so this path adds no premium.
				previewModel.setNormalAnnualPremium(getNormalAnnualPremium(0));
				previewModel.setPremium(getPremium(0, 0));
				previewModel.setLoanValue(getLoanValue(index));
				previewModel.setSurrenderValue((int) CustomMath
						.round(surrenderValue, 0));
				previewModel.setAmountRecieved(getPensionAmountRecieved(index));
				getNetAmountRecieved();

			} else {
				previewModel = linkedMap.get(fpYear + index);
				// The amount another plan left in this year's row becomes sumAssured, which the
				// pension helpers round into the purchase price.
				sumAssured = previewModel.getAmountRecieved();

				// For plan 815 as the first entry, the purchase price is recorded only in the year
				// equal to its term; for any other first-entry plan it is recorded every year.
				if ((index == bimDataList.get(0).getTerm())&&(bimDataList.get(0).getPlan()==815)) {
					previewModel.setPuchasePrice(sumAssured);
				} else if (bimDataList.get(0).getPlan()!=815) {
					previewModel.setPuchasePrice(sumAssured);
				}

				riskCoverNormal = getRiskCoverNormalPension(index + 1);
				// Order of cases: final year with option "5" adds the pension to the existing
				// amount; plans 820 and 821 add it before their term; otherwise from age 30 it
				// replaces the amount, and below 30 the amount is kept.
				if ((index == 100 - age) && (annutityIndex.equals("5"))) {
					previewModel
							.setAmountRecieved(getPensionAmountRecieved(index)
									+ previewModel.getAmountRecieved());
				} else if ((index < bimDataList.get(0).getTerm())
						&& (bimDataList.get(0).getPlan() == 820)) {
					previewModel
							.setAmountRecieved(getPensionAmountRecieved(index)
									+ previewModel.getAmountRecieved());
				} else if ((index < bimDataList.get(0).getTerm())
						&& (bimDataList.get(0).getPlan() == 821)) {
					previewModel
							.setAmountRecieved(getPensionAmountRecieved(index)
									+ previewModel.getAmountRecieved());
				} else if (age + index >= 30) {
					previewModel
							.setAmountRecieved(getPensionAmountRecieved(index));
				} else {
					previewModel.setAmountRecieved(previewModel
							.getAmountRecieved());
				}

				previewModel.setRiskCoverNormal(previewModel
						.getRiskCoverNormal()
						+ riskCoverNormal);
				previewModel
						.setRiskCoverAccidential(previewModel
								.getRiskCoverAccidential()
								+ getRiskCoverAccidential(riskCoverNormal,
										index + 1));
				// Premium, normal premium and loan values are rewritten unchanged; only cover and
				// amount received change for existing rows.
				previewModel.setNormalAnnualPremium(previewModel
						.getNormalAnnualPremium());
				previewModel.setPremium(previewModel.getPremium());
				previewModel.setLoanValue(previewModel.getLoanValue());
				previewModel.setSurrenderValue((int) CustomMath
						.round(previewModel.getSurrenderValue(), 0));

				getNetAmountRecieved();
			}
			
		}
	}
	
	/**
	 * Like calculateBlissPlan but with the GMB helpers: pensions accumulate every year up to the
	 * first entry's term, and no purchase price is recorded on rows.
	 */
	@Override
	public void calculateCrorpatiPlan() {
		age = bimData.getAge();
		plan = 189;
		encashmentYear = 2;

		IMC_Model model = new IMC_Model();
		annutityOption = model.getAnnuityOption();
		annutityMode = model.getAnnuityMode();
		bimDataList = model.getBimDataList();
		

		if (annutityOption.equals("Life Time")) {
			annutityIndex = "0";
		} else if (annutityOption.equals("5 Year")) {
			annutityIndex = "1";
		} else if (annutityOption.equals("10 Year")) {
			annutityIndex = "2";
		} else if (annutityOption.equals("15 Year")) {
			annutityIndex = "3";
		} else if (annutityOption.equals("20 Year")) {
			annutityIndex = "4";
		} else if (annutityOption.equals("Returns of Purchase Price")) {
			annutityIndex = "5";
		} else if (annutityOption.equals("Increasing at 3%")) {
			annutityIndex = "6";
		} else if (annutityOption.equals("Joint Life 50%")) {
			annutityIndex = "7";
		} else if (annutityOption.equals("Joint Life 100%")) {
			annutityIndex = "8";
		} else if (annutityOption.equals("Joint Life with Purchase Price")) {
			annutityIndex = "9";
		}

		modeFactor = 1;
		fpYear = bimData.getYear(bimData.getDate());

		for (int index = 0; index <= 100 - age; index++) {
			if (isStopped)
				return;
			
			previewModel = new PreviewModel();
			if (linkedMap.get(fpYear + index) == null) {
				if (age + index < 30)
					return;
				previewModel = new PreviewModel();
				previewModel.setAge(age + index);
				previewModel.setYear(fpYear + index);
				linkedMap.put(fpYear + index, previewModel);
				// Set before the risk cover, so in the final year the amount sees
				// pension_riskcover_sum before get_GMB_RiskCoverNormalPension resets it at index +
				// 1 = 101 - age.
				previewModel.setAmountRecieved(get_GMB_PensionAmountRecieved(index));
				riskCoverNormal = get_GMB_RiskCoverNormalPension(index + 1);

				previewModel.setRiskCoverNormal(riskCoverNormal);
				previewModel
						.setRiskCoverAccidential(getRiskCoverAccidential(
								previewModel.getRiskCoverNormal(), index + 1));
				previewModel.setNormalAnnualPremium(getNormalAnnualPremium(0));
				previewModel.setPremium(getPremium(0, 0));
				previewModel.setLoanValue(getLoanValue(index));
				previewModel.setSurrenderValue((int) CustomMath
						.round(surrenderValue, 0));
				
				getNetAmountRecieved();

			} else {
				
				previewModel = linkedMap.get(fpYear + index);
				// The row's current amount received becomes sumAssured for the GMB helpers.
				sumAssured = previewModel.getAmountRecieved();
				// From age 30 the GMB pension replaces the row's amount; below 30 it is kept.
				if (age + index >= 30) {
					previewModel.setAmountRecieved(get_GMB_PensionAmountRecieved(index));
					
				} else {
					previewModel.setAmountRecieved(previewModel
							.getAmountRecieved());
				}
				// The helper returns a running total, and that total is added onto the row's
				// existing cover.
				riskCoverNormal = get_GMB_RiskCoverNormalPension(index + 1);
				previewModel.setRiskCoverNormal(riskCoverNormal
						+ previewModel.getRiskCoverNormal());
				previewModel.setRiskCoverAccidential(previewModel
						.getRiskCoverAccidential()
						+ getRiskCoverAccidential(riskCoverNormal, index + 1));
				previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium());
				previewModel.setPremium(previewModel.getPremium());
				previewModel.setLoanValue(previewModel.getLoanValue());
				previewModel.setSurrenderValue((int) CustomMath.round(previewModel.getSurrenderValue(), 0));
				getNetAmountRecieved();
			}
		}
	}	

	/**
	 * Bands by sumAssured: up to 25000 is FAB1, 25001 to 50000 FAB2, 50001 to 199999 FAB3, 200000
	 * and above FAB4; for example 100000 gives FAB3, and since sumAssured is an int every value
	 * lands in one band.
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
	 * Cover equals sumAssured only for options "5" and "9" and only while index is at most 100 -
	 * age; the plan argument is not read. For age 60, 1-based years 1 to 40 get cover and the
	 * final row, passed 41, gets 0.
	 */
	private int getRiskCoverNormal(int index, int plan) {

		double risk_coverNormal = 0;
		if (annutityIndex.equals("5") || annutityIndex.equals("9")) {
			if (index <= 100 - age) {
				risk_coverNormal = sumAssured;
			}
		}

		return (int) risk_coverNormal;
	}	

	/**
	 * Adds getSumDAB while the policy year is within rcaPPT and, when a maximum age is set, while
	 * age + index does not pass it. For age 40, rcaPPT 40 and maximum 70, years 1 to 30 get the
	 * extra.
	 */
	private int getRiskCoverAccidential(int riskCoverNormal, int index) {
		if (bimData.getDabAgeMax() > 0) {
			if (((age + index) <= bimData.getDabAgeMax())
					&& (index <= rcaPPT)) {
				riskCoverNormal += bimData.getSumDAB();
			}
		} else {
			if (index <= rcaPPT) {
				riskCoverNormal += bimData.getSumDAB();
			}
		}

		return riskCoverNormal;
	}

	/**
	 * Returns the basic premium for policy year 1 and 0 otherwise, so the premium is a single
	 * payment.
	 */
	private int getNormalAnnualPremium(int index) {
		if (index == 1) {
			return bimData.getBasicPremium();
		} else
			return 0;
	}

	/**
	 * The year argument is not read; the result matches getNormalAnnualPremium.
	 */
	private int getPremium(int year, int index) {

		if (index == 1) {
			return bimData.getBasicPremium();
		} else
			return 0;
	}

	

	/**
	 * Walks calendar years from year to year + ppt; once past advanceYear, each step jumps ahead
	 * by premiumCount - 1 and adds the jumped value. For year 2020, ppt 5, advanceYear 2021 and
	 * count 3 the list is 2020, 2021, 2024, 2027, so entries can pass the end year.
	 */
	private ArrayList<Integer> getPremiumYears(int advanceYear,
			int premiumCount, int ppt, int year) {

		int terminatedYear = year + ppt;
		ArrayList<Integer> yearList = new ArrayList<Integer>();

		for (int ctr = year; ctr <= terminatedYear; ctr++) {

			if (ctr < advanceYear) {
				yearList.add(ctr);
			} else if (ctr == advanceYear) {
				yearList.add(ctr);
			} else {
				yearList.add(ctr += premiumCount - 1);
			}
		}
		return yearList;
	}	
	

	/**
	 * Pension for 0-based index: 0 for index 0 in yearly mode, a first-period pension at index 0,
	 * a full-year pension at index 1, then the stored Pension (grown 3% for option "6"). The final
	 * row pays sumAssured for option "5", else 0; entry ages under 29 return the purchase price
	 * instead.
	 */
	private int getAmountRecieved(int index) {
		// Running age is one more than the entry age
		int runningAge = age + 1;
		String annuityMode = bimData.getAnnuity_mode();
		if ((index < 1) && (annuityMode.equalsIgnoreCase("Yearly"))) {
			return 0;
		}

		// Running ages above 85 are checked as running age 85
		if (runningAge > 85) {
			runningAge = 85;
		}
		// The factor is looked up by entry age, not running age.
		String age = String.valueOf(this.age);
		purchasePrice = CustomMath.round(sumAssured, 0);

		
			// Because of the cap above, only the lower bound can fail, which happens when the
			// entry age is below 29.
			if (runningAge >= 30 && runningAge <= 85) {
				if (index == (100 - this.age)) {
					if (annutityIndex.equals("5"))
						return sumAssured;
					else
						return 0;
				}

				// First period: half-yearly pays one instalment, quarterly three and monthly
				// eleven, each being round(price * factor / 1000 / n) plus round(price / 1000 / n
				// * band rate).
				if (index == 0) {

					String mode = "";
					if (annuityMode.equals("Yearly")) {
						mode = "YLY";
					} else if (annuityMode.equals("Half-Yearly")) {
						mode = "HLY";
					} else if (annuityMode.equals("Quarterly")) {
						mode = "QLY";
					}else if (annuityMode.equals("Monthly")) {
						mode = "MLY";
					}
					
					// A mode text outside the four labels gives mode "" and skips every formula,
					// so Pension keeps its previous value.
					PensionRate = DBAdapter.getAdapter(context, dbPath).getPensionFactor(age, annutityIndex,
							mode);
					// **FORMULA FOR FIRST PENSION AMMOUNT ** //

					if (annuityMode.equals("Yearly")) {
						
							Pension = 0;
						
							
					}else if (annuityMode.equals("Half-Yearly")) {
						
						// With price 600000 and a factor of 60, half-yearly gives round(18000) +
						// round(300 * 3.7) = 18000 + 1110 = 19110. A price of exactly 499999 fails
						// this strict bound and every later band, so it takes the plain factor
						// branch.
						if (purchasePrice >= 250000 && purchasePrice < 499999) {
							
							Pension = (CustomMath.round(
									purchasePrice * PensionRate / 1000 / 2, 0))
									+ (CustomMath.round((purchasePrice / 1000) / 2
											* 3.45, 0)); 
						}else if (purchasePrice >= 500000 && purchasePrice <= 749999) {
							
							Pension = (CustomMath.round(
									purchasePrice * PensionRate / 1000 / 2, 0))
									+ (CustomMath.round((purchasePrice / 1000) / 2
											* 3.7, 0)); 
						}else if (purchasePrice >= 750000 && purchasePrice <= 999999) {
							
							Pension = (CustomMath.round(
									purchasePrice * PensionRate / 1000 / 2, 0))
									+ (CustomMath.round((purchasePrice / 1000) / 2
											* 4, 0)); 
						}else if (purchasePrice >= 1000000 ) {
				
							Pension = (CustomMath.round(
									purchasePrice * PensionRate / 1000 / 2, 0))
									+ (CustomMath.round((purchasePrice / 1000) / 2
											* 4.05, 0)); 
						} 
						else {
							
							Pension = (CustomMath.round(purchasePrice
									* PensionRate / 1000 / 2, 0));
								
						}
						  
					}else if(annuityMode.equals("Quarterly")) {
							
						if (purchasePrice >= 250000 && purchasePrice < 499999) {
								
								Pension = (CustomMath.round(purchasePrice * PensionRate / 1000 / 4, 0) + CustomMath.round((purchasePrice / 1000) / 4 * 3.35, 0))*3.0; 
							}else if (purchasePrice >= 500000 && purchasePrice <= 749999) {
								
								Pension = (CustomMath.round(purchasePrice * PensionRate / 1000 / 4, 0) + CustomMath.round((purchasePrice / 1000) / 4 * 3.6, 0))*3.0; 
							}else if (purchasePrice >= 750000 && purchasePrice <= 999999) {
								
								Pension = (CustomMath.round(purchasePrice * PensionRate / 1000 / 4, 0) + CustomMath.round((purchasePrice / 1000) / 4 * 3.9, 0))*3.0; 
							}else if (purchasePrice >= 1000000 ) {
					
								Pension = (CustomMath.round(purchasePrice * PensionRate / 1000 / 4, 0) + CustomMath.round((purchasePrice / 1000) / 4 * 3.95, 0))*3.0; 
							} 
							else {	
								Pension = (CustomMath.round(purchasePrice * PensionRate / 1000 / 4, 0))*3.0;
							}
														
				}else if(annuityMode.equals("Monthly")) {
					
					if (purchasePrice >= 250000 && purchasePrice < 499999) {
						
							Pension = (CustomMath.round(purchasePrice * PensionRate / 1000 / 12, 0) + CustomMath.round((purchasePrice / 1000) / 12 * 2.9, 0))* 11.0; 
						}else if (purchasePrice >= 500000 && purchasePrice <= 749999) {
							
							Pension = (CustomMath.round(purchasePrice * PensionRate / 1000 / 12, 0) + CustomMath.round((purchasePrice / 1000) / 12 * 3.5, 0))* 11.0; 
						}else if (purchasePrice >= 750000 && purchasePrice <= 999999) {
							
							Pension = (CustomMath.round(purchasePrice * PensionRate / 1000 / 12, 0) + CustomMath.round((purchasePrice / 1000) / 12 * 3.8, 0))* 11.0; 
						}else if (purchasePrice >= 1000000 ) {
							
							Pension = (CustomMath.round(purchasePrice * PensionRate / 1000 / 12, 0) + CustomMath.round((purchasePrice / 1000) / 12 * 3.9, 0))* 11.0; 
						} 
						else {	
							Pension = (CustomMath.round(purchasePrice * PensionRate / 1000 / 12, 0))* 11.0;
						}
											
			}
					
				return (int) Pension;

			} else if (index == 1) {

				String mode = "";
				if (annuityMode.equals("Yearly")) {
					mode = "YLY";
				} else if (annuityMode.equals("Half-Yearly")) {
					mode = "HLY";
				} else if (annuityMode.equals("Quarterly")) {
					mode = "QLY";
				}else if (annuityMode.equals("Monthly")) {
					mode = "MLY";
				}
				
				// Full year: yearly uses the whole price with no division, the other modes take
				// one instalment and multiply by 2, 4 or 12.
				PensionRate = DBAdapter.getAdapter(context, dbPath)
				.getPensionFactor(age, annutityIndex, mode);

				if (annuityMode.equals("Yearly")) {

						if (purchasePrice >= 250000 && purchasePrice <= 499999) {
							
							// For price 300000 and a factor of 60: round(18000) + round(300 *
							// 3.75) = 18000 + 1125 = 19125.
							Pension = (CustomMath.round(purchasePrice
									* PensionRate / 1000, 0))
									+ (CustomMath.round((purchasePrice / 1000)
											* 3.75, 0));
							
							
						}else if (purchasePrice >= 500000 && purchasePrice <= 749999) {
							
							Pension = (CustomMath.round(purchasePrice
									* PensionRate / 1000, 0))
									+ (CustomMath.round((purchasePrice / 1000)
											* 4, 0));
														
						}else if (purchasePrice >= 750000 && purchasePrice <= 999999) {
							
							Pension = (CustomMath.round(purchasePrice
									* PensionRate / 1000, 0))
									+ (CustomMath.round((purchasePrice / 1000)
											* 4.3, 0));
														
						}else if (purchasePrice >= 1000000 ) {
							
							Pension = (CustomMath.round(purchasePrice
									* PensionRate / 1000, 0))
									+ (CustomMath.round((purchasePrice / 1000)
											* 4.35, 0));
													
					} else {

							Pension = (CustomMath.round(purchasePrice
									* PensionRate / 1000, 0));
							
						}  
					
				} else if(annuityMode.equals("Half-Yearly")) {
					
					if (purchasePrice >= 250000 && purchasePrice < 499999) {
						
						Pension = (CustomMath.round(purchasePrice * PensionRate / 1000 / 2, 0) + CustomMath.round((purchasePrice / 1000) / 2 * 3.45, 0))* 2.0; 
					}else if (purchasePrice >= 500000 && purchasePrice <= 749999) {
						
						Pension = (CustomMath.round(purchasePrice * PensionRate / 1000 / 2, 0) + CustomMath.round((purchasePrice / 1000) / 2 * 3.7, 0))* 2.0; 
					}else if (purchasePrice >= 750000 && purchasePrice <= 999999) {
						
						Pension = (CustomMath.round(purchasePrice * PensionRate / 1000 / 2, 0) + CustomMath.round((purchasePrice / 1000) / 2 * 4.0, 0))* 2.0; 
					}else if (purchasePrice >= 1000000 ) {
						
						Pension = (CustomMath.round(purchasePrice * PensionRate / 1000 / 2, 0) + CustomMath.round((purchasePrice / 1000) / 2 * 4.05, 0))* 2.0; 
					} 
					else {	
						Pension = (CustomMath.round(purchasePrice * PensionRate / 1000 / 2, 0))* 2.0;
					}
										
		}else if(annuityMode.equals("Quarterly")) {
			
			if (purchasePrice >= 250000 && purchasePrice < 499999) {
					
					Pension = (CustomMath.round(purchasePrice * PensionRate / 1000 / 4, 0) + CustomMath.round((purchasePrice / 1000) / 4 * 3.35, 0))* 4.0; 
				}else if (purchasePrice >= 500000 && purchasePrice <= 749999) {
					
					Pension = (CustomMath.round(purchasePrice * PensionRate / 1000 / 4, 0) + CustomMath.round((purchasePrice / 1000) / 4 * 3.6, 0))* 4.0; 
				}else if (purchasePrice >= 750000 && purchasePrice <= 999999) {
					
					Pension = (CustomMath.round(purchasePrice * PensionRate / 1000 / 4, 0) + CustomMath.round((purchasePrice / 1000) / 4 * 3.9, 0))* 4.0; 
				}else if (purchasePrice >= 1000000 ) {
		
					Pension = (CustomMath.round(purchasePrice * PensionRate / 1000 / 4, 0) + CustomMath.round((purchasePrice / 1000) / 4 * 3.95, 0))* 4.0; 
				} 
				else {	
					Pension = (CustomMath.round(purchasePrice * PensionRate / 1000 / 4, 0))* 4.0;
				}
												
}else if(annuityMode.equals("Monthly")) {
	
	if (purchasePrice >= 250000 && purchasePrice < 499999) {
		
			Pension = (CustomMath.round(purchasePrice * PensionRate / 1000 / 12, 0) + CustomMath.round((purchasePrice / 1000) / 12 * 2.9, 0))*12.0; 
		}else if (purchasePrice >= 500000 && purchasePrice <= 749999) {
			
			Pension = (CustomMath.round(purchasePrice * PensionRate / 1000 / 12, 0) + CustomMath.round((purchasePrice / 1000) / 12 * 3.5, 0))*12.0; 
		}else if (purchasePrice >= 750000 && purchasePrice <= 999999) {
			
			Pension = (CustomMath.round(purchasePrice * PensionRate / 1000 / 12, 0) + CustomMath.round((purchasePrice / 1000) / 12 * 3.8, 0))*12.0; 
		}else if (purchasePrice >= 1000000 ) {
			
			Pension = (CustomMath.round(purchasePrice * PensionRate / 1000 / 12, 0) + CustomMath.round((purchasePrice / 1000) / 12 * 3.9, 0))*12.0; 
		} 
		else {	
			Pension = (CustomMath.round(purchasePrice * PensionRate / 1000 / 12, 0))*12.0;
		}
								
}

				return (int) Pension;
			} else {

				// From index 2 on, only option "6" changes Pension: 19125 grows by 573.75 and
				// rounds to 19699. These years rely on index 1 having already run on this
				// instance.
				if (annutityIndex.equals("6")) {
					Pension += Pension * 0.03;
					Pension = CustomMath.round(Pension, 0);

				}

				return (int) Pension;
			}
			}

		// Reached when the running age is below 30; the purchase price is returned as the amount.
		return (int) purchasePrice;
	}

//	**** GMB ****//
	private int getRiskCoverNormalPension(int index) {

		for (int ctr = 0; ctr < bimDataList.size(); ctr++) {

			if ((index) == (bimDataList.get(ctr).getTerm() + 1)) {
				pension_risk += sumAssured;
			}
		}

		double risk_coverNormal = 0;
		if (annutityIndex.equals("5") || annutityIndex.equals("9")) {
			if (index <= 100 - age) {
				risk_coverNormal = pension_risk;
			}
		}

		return (int) risk_coverNormal;
	}
	
	/**
	 * For each list entry, the year its term ends adds that entry's first-period and full-year
	 * pensions to the running totals and returns the first-period total. Earlier years return 0;
	 * later years return the full-year total, the option "6" grown total, or the final-year
	 * payout. The value from the last entry examined is returned.
	 */
	private int getPensionAmountRecieved(int index){
		double pensionAmount = 0;

				for (int ctr = 0; ctr < bimDataList.size(); ctr++) {

					int policyTerm = bimDataList.get(ctr).getTerm();
					int runningAge = bimDataList.get(ctr).getAge()
							+ bimDataList.get(ctr).getTerm() + 1;

					// The pension age string is the entry's age plus its term, so the factor
					// reflects the age at which payments begin.
					if (index == policyTerm) {
						// Purchase Price
						purchasePrice = CustomMath.round(sumAssured, 0);
						String pensionAge = String.valueOf(bimDataList.get(ctr).getAge()
								+ policyTerm);

						double pensionfirst = calculatePensionFirst(purchasePrice,pensionAge,annutityMode);
						 Pension_amnt_first =Pension_amnt_first + pensionfirst;
						 
						
						 double pensionnext = calculatePensionNext(purchasePrice,pensionAge,annutityMode);
							Pension = pensionnext;
							Pension_amnt =Pension_amnt + pensionnext;
							flag = flag + 1;
					}

					try {
						if (index == policyTerm) {
							return (int) Pension_amnt_first;
						}
						// While flag is 0, get(-1) throws, the empty catch absorbs it and the loop
						// moves on, leaving 0 for the year.
						if (index < (bimDataList.get(flag - 1).getTerm() + 1)) {
							return (int) pensionAmount;
						}

						// Entry ages above 85 are checked as running age 85
						if (age > 85) {
							runningAge = 85;
						}

						if (runningAge >= 30 && runningAge <= 85) {

							// Final year for options other than "6": option "5" returns the
							// purchase price, option "0" returns it plus the pension total, others
							// return 0.
							if (index == 100 - age && !annutityIndex.equals("6")) {

								if (annutityIndex.equals("5"))
									pensionAmount = purchasePrice;
								else if (annutityIndex.equals("0"))
									pensionAmount = CustomMath.round(sumAssured, 0) + Pension_amnt;
								else
									pensionAmount = 0;

							} else if (annutityIndex.equals("6")) {

								// Option "6": the first pension year takes the total, and each
								// later year grows it by 3% without rounding.
								if (incrementCount == 0) {

									pensionAmount = Pension_amnt;
									pensionWithIncrement = pensionAmount;
									incrementCount++;
									incrementIndex = index;

								} else {
									if (incrementIndex != index) {
										pensionWithIncrement = pensionWithIncrement
												+ (0.03 * pensionWithIncrement);
										incrementIndex = index;
									}
									pensionAmount = pensionWithIncrement;
								}
							} else {
								pensionAmount = Pension_amnt;
							}
						}

						// Outside the pension ages the purchase price is returned
						else {
							pensionAmount = purchasePrice;
						}

					} catch (Exception e) {

					}

				}return (int) pensionAmount;
	}

	/**
	 * For options "5" and "9", adds sumAssured every year while it is positive and the 1-based
	 * year is within the first entry's term + 1, then resets to 0 in the final row. With
	 * sumAssured 100000, three such years give 300000. Other options return the field unchanged.
	 */
	private int get_GMB_RiskCoverNormalPension(int index) {

		if (annutityIndex.equals("5") || annutityIndex.equals("9")) {
			if (sumAssured > 0 && index <= bimDataList.get(0).getTerm() + 1) {
				pension_riskcover_sum += sumAssured;
			} else if (index == 100-age + 1) {
				pension_riskcover_sum = 0;
			}			
		}
		return (int) pension_riskcover_sum;
	}

	/**
	 * For each entry, every year up to its term adds a full-year pension to Pension_amnt, so with
	 * one entry and pension P the total at index 3 is 4P. After the term, the running total is
	 * paid; the final row pays 0, or for option "5" the accumulated risk-cover sum.
	 */
	private int get_GMB_PensionAmountRecieved(int index) {

		double pensionAmount = 0;
				
				for (int ctr = 0; ctr < bimDataList.size(); ctr++) {

					int policyTerm = bimDataList.get(ctr).getTerm();
					int runningAge = bimDataList.get(ctr).getAge()
							+ bimDataList.get(ctr).getTerm() + 1;

					// Reset from sumAssured on every entry, then replaced by the risk-cover sum in
					// the final row when that row is past the entry's term.
					purchasePrice = CustomMath.round(sumAssured, 0);
					if (index <= policyTerm) {
						String pensionAge = String.valueOf(policyTerm
								+ bimDataList.get(ctr).getAge());

						
						double pensionnext = calculatePensionNext(purchasePrice,pensionAge,annutityMode);
						Pension = pensionnext;
						Pension_amnt =Pension_amnt + pensionnext;
						flag = flag + 1;

					} else if (index == 100 - this.age) {
						purchasePrice = CustomMath.round(pension_riskcover_sum, 0);
					}

					try {

						// Entry ages above 85 are checked as running age 85
						if (age > 85) {
							runningAge = 85;
						}

						if (runningAge >= 30 && runningAge <= 85) {

							if (index == 100 - age) {

								pensionAmount = 0;

								if (annutityIndex.equals("5"))
									pensionAmount = purchasePrice;

							} else {
								pensionAmount = Pension_amnt;
							}

						} else { // ELSE RETURNS PURCHASE PRICE
							pensionAmount = purchasePrice;
						}

					} catch (Exception e) {
					}

				}return (int) pensionAmount;
		
	}
	
	/**
	 * Same first-period formulas as getAmountRecieved at index 0, but with the given age and mode;
	 * it updates PensionRate and returns 0 for yearly mode or for an unknown mode.
	 */
	private int calculatePensionFirst(double purchasePrice, String age,String annuityMode) {
		
		String mode = "";									
		double Pension_ano = 0;
		
		if (annuityMode.equals("Yearly")) {
			mode = "YLY";
		} else if (annuityMode.equals("Half-Yearly")) {
			mode = "HLY";
		} else if (annuityMode.equals("Quarterly")) {
			mode = "QLY";
		}else if (annuityMode.equals("Monthly")) {
			mode = "MLY";
		}
		
		PensionRate = DBAdapter.getAdapter(context, dbPath).getPensionFactor(age, annutityIndex,
				mode);
		// **FORMULA FOR FIRST PENSION AMMOUNT ** //

		if (annuityMode.equals("Yearly")) {
			
				Pension_ano = 0;
									
		}else if (annuityMode.equals("Half-Yearly")) {
			
			if (purchasePrice >= 250000 && purchasePrice < 499999) {
				
				Pension_ano = (CustomMath.round(
						purchasePrice * PensionRate / 1000 / 2, 0))
						+ (CustomMath.round((purchasePrice / 1000) / 2
								* 3.45, 0)); 
			}else if (purchasePrice >= 500000 && purchasePrice <= 749999) {
				
				Pension_ano = (CustomMath.round(
						purchasePrice * PensionRate / 1000 / 2, 0))
						+ (CustomMath.round((purchasePrice / 1000) / 2
								* 3.7, 0)); 
			}else if (purchasePrice >= 750000 && purchasePrice <= 999999) {
				
				Pension_ano = (CustomMath.round(
						purchasePrice * PensionRate / 1000 / 2, 0))
						+ (CustomMath.round((purchasePrice / 1000) / 2
								* 4, 0)); 
			}else if (purchasePrice >= 1000000 ) {
	
				Pension_ano = (CustomMath.round(
						purchasePrice * PensionRate / 1000 / 2, 0))
						+ (CustomMath.round((purchasePrice / 1000) / 2
								* 4.05, 0)); 
			} 
			else {
				
				Pension_ano = (CustomMath.round(purchasePrice
						* PensionRate / 1000 / 2, 0));
					
			}
			  
		}else if(annuityMode.equals("Quarterly")) {
				
			if (purchasePrice >= 250000 && purchasePrice < 499999) {
					
					Pension_ano = (CustomMath.round(purchasePrice * PensionRate / 1000 / 4, 0) + CustomMath.round((purchasePrice / 1000) / 4 * 3.35, 0))*3.0; 
				}else if (purchasePrice >= 500000 && purchasePrice <= 749999) {
					
					Pension_ano = (CustomMath.round(purchasePrice * PensionRate / 1000 / 4, 0) + CustomMath.round((purchasePrice / 1000) / 4 * 3.6, 0))*3.0; 
				}else if (purchasePrice >= 750000 && purchasePrice <= 999999) {
					
					Pension_ano = (CustomMath.round(purchasePrice * PensionRate / 1000 / 4, 0) + CustomMath.round((purchasePrice / 1000) / 4 * 3.9, 0))*3.0; 
				}else if (purchasePrice >= 1000000 ) {
		
					Pension_ano = (CustomMath.round(purchasePrice * PensionRate / 1000 / 4, 0) + CustomMath.round((purchasePrice / 1000) / 4 * 3.95, 0))*3.0; 
				} 
				else {	
					Pension_ano = (CustomMath.round(purchasePrice * PensionRate / 1000 / 4, 0))*3.0;
				}
												
}else if(annuityMode.equals("Monthly")) {
	
	if (purchasePrice >= 250000 && purchasePrice < 499999) {
		
			Pension_ano = (CustomMath.round(purchasePrice * PensionRate / 1000 / 12, 0) + CustomMath.round((purchasePrice / 1000) / 12 * 2.9, 0))* 11.0; 
		}else if (purchasePrice >= 500000 && purchasePrice <= 749999) {
			
			Pension_ano = (CustomMath.round(purchasePrice * PensionRate / 1000 / 12, 0) + CustomMath.round((purchasePrice / 1000) / 12 * 3.5, 0))* 11.0; 
		}else if (purchasePrice >= 750000 && purchasePrice <= 999999) {
			
			Pension_ano = (CustomMath.round(purchasePrice * PensionRate / 1000 / 12, 0) + CustomMath.round((purchasePrice / 1000) / 12 * 3.8, 0))* 11.0; 
		}else if (purchasePrice >= 1000000 ) {
			
			Pension_ano = (CustomMath.round(purchasePrice * PensionRate / 1000 / 12, 0) + CustomMath.round((purchasePrice / 1000) / 12 * 3.9, 0))* 11.0; 
		} 
		else {	
			Pension_ano = (CustomMath.round(purchasePrice * PensionRate / 1000 / 12, 0))* 11.0;
		}
							
}

		return (int) Pension_ano;
		
	}
	
	/**
	 * Same full-year formulas as getAmountRecieved at index 1; an unknown mode leaves the result
	 * at 0. The yearly first band uses <= 499999 while the other modes use < 499999.
	 */
	private int calculatePensionNext(double purchasePrice, String age,String annuityMode) {
				
		String mode = "";									
		double Pension_ano = 0;
		
		if (annuityMode.equals("Yearly")) {
			mode = "YLY";
		} else if (annuityMode.equals("Half-Yearly")) {
			mode = "HLY";
		} else if (annuityMode.equals("Quarterly")) {
			mode = "QLY";
		}else if (annuityMode.equals("Monthly")) {
			mode = "MLY";
		}
		
		PensionRate = DBAdapter.getAdapter(context, dbPath)
		.getPensionFactor(age, annutityIndex, mode);

		if (annuityMode.equals("Yearly")) {

				if (purchasePrice >= 250000 && purchasePrice <= 499999) {
					
					Pension_ano = (CustomMath.round(purchasePrice
							* PensionRate / 1000, 0))
							+ (CustomMath.round((purchasePrice / 1000)
									* 3.75, 0));
					
					
				}else if (purchasePrice >= 500000 && purchasePrice <= 749999) {
					
					Pension_ano = (CustomMath.round(purchasePrice
							* PensionRate / 1000, 0))
							+ (CustomMath.round((purchasePrice / 1000)
									* 4, 0));
												
				}else if (purchasePrice >= 750000 && purchasePrice <= 999999) {
					
					Pension_ano = (CustomMath.round(purchasePrice
							* PensionRate / 1000, 0))
							+ (CustomMath.round((purchasePrice / 1000)
									* 4.3, 0));
												
				}else if (purchasePrice >= 1000000 ) {
					
					Pension_ano = (CustomMath.round(purchasePrice
							* PensionRate / 1000, 0))
							+ (CustomMath.round((purchasePrice / 1000)
									* 4.35, 0));
											
			} else {

					Pension_ano = (CustomMath.round(purchasePrice
							* PensionRate / 1000, 0));
					
				}  
			
		} else if(annuityMode.equals("Half-Yearly")) {
			
			if (purchasePrice >= 250000 && purchasePrice < 499999) {
				
				Pension_ano = (CustomMath.round(purchasePrice * PensionRate / 1000 / 2, 0) + CustomMath.round((purchasePrice / 1000) / 2 * 3.45, 0))* 2.0; 
			}else if (purchasePrice >= 500000 && purchasePrice <= 749999) {
				
				Pension_ano = (CustomMath.round(purchasePrice * PensionRate / 1000 / 2, 0) + CustomMath.round((purchasePrice / 1000) / 2 * 3.7, 0))* 2.0; 
			}else if (purchasePrice >= 750000 && purchasePrice <= 999999) {
				
				Pension_ano = (CustomMath.round(purchasePrice * PensionRate / 1000 / 2, 0) + CustomMath.round((purchasePrice / 1000) / 2 * 4.0, 0))* 2.0; 
			}else if (purchasePrice >= 1000000 ) {
				
				Pension_ano = (CustomMath.round(purchasePrice * PensionRate / 1000 / 2, 0) + CustomMath.round((purchasePrice / 1000) / 2 * 4.05, 0))* 2.0; 
			} 
			else {	
				Pension_ano = (CustomMath.round(purchasePrice * PensionRate / 1000 / 2, 0))* 2.0;
			}
								
}else if(annuityMode.equals("Quarterly")) {
	
	if (purchasePrice >= 250000 && purchasePrice < 499999) {
			
			Pension_ano = (CustomMath.round(purchasePrice * PensionRate / 1000 / 4, 0) + CustomMath.round((purchasePrice / 1000) / 4 * 3.35, 0))* 4.0; 
		}else if (purchasePrice >= 500000 && purchasePrice <= 749999) {
			
			Pension_ano = (CustomMath.round(purchasePrice * PensionRate / 1000 / 4, 0) + CustomMath.round((purchasePrice / 1000) / 4 * 3.6, 0))* 4.0; 
		}else if (purchasePrice >= 750000 && purchasePrice <= 999999) {
			
			Pension_ano = (CustomMath.round(purchasePrice * PensionRate / 1000 / 4, 0) + CustomMath.round((purchasePrice / 1000) / 4 * 3.9, 0))* 4.0; 
		}else if (purchasePrice >= 1000000 ) {

			Pension_ano = (CustomMath.round(purchasePrice * PensionRate / 1000 / 4, 0) + CustomMath.round((purchasePrice / 1000) / 4 * 3.95, 0))* 4.0; 
		} 
		else {	
			Pension_ano = (CustomMath.round(purchasePrice * PensionRate / 1000 / 4, 0))* 4.0;
		}
										
}else if(annuityMode.equals("Monthly")) {

if (purchasePrice >= 250000 && purchasePrice < 499999) {

Pension_ano = (CustomMath.round(purchasePrice * PensionRate / 1000 / 12, 0) + CustomMath.round((purchasePrice / 1000) / 12 * 2.9, 0))*12.0; 
}else if (purchasePrice >= 500000 && purchasePrice <= 749999) {

Pension_ano = (CustomMath.round(purchasePrice * PensionRate / 1000 / 12, 0) + CustomMath.round((purchasePrice / 1000) / 12 * 3.5, 0))*12.0; 
}else if (purchasePrice >= 750000 && purchasePrice <= 999999) {

Pension_ano = (CustomMath.round(purchasePrice * PensionRate / 1000 / 12, 0) + CustomMath.round((purchasePrice / 1000) / 12 * 3.8, 0))*12.0; 
}else if (purchasePrice >= 1000000 ) {

Pension_ano = (CustomMath.round(purchasePrice * PensionRate / 1000 / 12, 0) + CustomMath.round((purchasePrice / 1000) / 12 * 3.9, 0))*12.0; 
} 
else {	
Pension_ano = (CustomMath.round(purchasePrice * PensionRate / 1000 / 12, 0))*12.0;
}
					
}
		return (int) Pension_ano;		
		
	}	

	

	/**
	 * Gives 0 for every year, so the loan values added to rows stay zero.
	 */
	private int getLoanValue(int index) {

		return 0;
	}

	/**
	 * Works on the row totals, including values from other plans. For an amount of 19125 and a
	 * premium of 500000, net is -480875, so premiumOwn becomes 480875 and net 0; with no amount
	 * received, the whole premium counts as premiumOwn.
	 */
	private void getNetAmountRecieved() {
		
		if (previewModel.getAmountRecieved() > 0) {
			
			int net = previewModel.getAmountRecieved()
					- previewModel.getPremium();

			if (net > 0) {
				previewModel.setPremiumOwn(0);
				previewModel.setNetAmountRecieved(net);
			} else {
				previewModel.setPremiumOwn(Math.abs(net));
				previewModel.setNetAmountRecieved(0);
			}
		} else {
			previewModel.setPremiumOwn(previewModel.getPremium());
			previewModel.setNetAmountRecieved(0);
		}
	}

	/**
	 * The running loop returns at the start of its next year; nothing here sets the flag back, so
	 * later calculate calls on this instance return at once.
	 */
	public void stopCalculating() {
		isStopped = true;
	}

	

	@Override
	public List<String> getColumnNames() {
		// Callers get null, not a list, from this class.
		return null;
	}

	/**
	 * The blissType argument is ignored and no rows are produced.
	 */
	@Override
	public void calculateBlissPlan(String blissType) {
	
	}
}
