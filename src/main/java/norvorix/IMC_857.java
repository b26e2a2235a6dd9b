/*
 * Builds a year-by-year annuity projection for one plan and merges it into a shared map keyed by
 * calendar year. Each PreviewModel entry in that map holds age, premium, amount received, risk
 * covers, loan and surrender values. calculatePlan and calculateSpecificPlan read their inputs
 * from the BIMData, then walk from the start age to age 100, adding this plan's figures to an
 * existing entry or creating a new one. calculateBlissPlan instead treats amounts already in the
 * map as purchase money. Pension amounts come from DBAdapter rate lookups scaled by the per-mode
 * pension functions. Helpers share many fields, such as purchasePrice, Pension and surrenderValue,
 * so the order of calls within each year matters.
 */
package norvorix;

import android.content.Context;

import com.velberio.bliss_norvorix.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import util.CustomMath;
import util.DBAdapter;

public class IMC_857 implements IMC{

	/**
	 * Input record for this plan. calculateBlissPlan also writes annuity mode and option values
	 * back into it, because every helper reads those settings from here.
	 */
	private BIMData bimData;
	private PreviewModel previewModel;
	/**
	 * Set by stopCalculating and tested in every loop condition, so a calculation stops before its
	 * next year starts.
	 */
	private boolean isStopped;
	private int age;
	private int plan;
	private float tax;
	private int term;
	private int ppt;
	private int fab;
	private int sumAssured;
	private int bonus;
	/**
	 * Filled only by calculateBlissPlan from IMC_Model. Each entry's term marks the year offset at
	 * which its money starts buying a pension.
	 */
	private ArrayList<BIMData> bimDataList;
	/**
	 * Calendar year of the first row. Row i is stored under the key fpYear + i, with age + i as
	 * its age.
	 */
	private int fpYear;
	private DBAdapter adapter;
	private List<String> columnNames;
	/**
	 * Written as a side effect of getLoanValue and read by the loop straight afterwards, so
	 * getLoanValue must run before the surrender value is stored.
	 */
	private double surrenderValue;
	private int deferredTerm;
	/**
	 * Built only when advance premium years are set, the mode is not Single and the continuation
	 * flag is on.
	 */
	private ArrayList<Integer> yearList;
	private int riskCoverNormal;
	/**
	 * Share of the term progress bar for each year. The first 10 percent is already shown before
	 * the loop starts.
	 */
	private double incrementTerm;
	private double progress;
	private double mainProgress;
	private int jointLifeAge;
	private int rcaPPT;
	/**
	 * Shared pension state. Each of getAmountRecieved, getAnnuityRecieved and
	 * getPensionAmountRecieved resets purchasePrice to the rounded sumAssured; the risk-cover and
	 * surrender code then reads it.
	 */
	double purchasePrice=0,PensionRate=0,Pension=0,PensionAnnuity=0;
	/**
	 * Stays 0 until the first increasing-pension year in getPensionAmountRecieved. After that it
	 * is non-zero, and later years compound the pension by 3 percent.
	 */
	int p=0;
	/**
	 * Running total of full-year pensions over every list entry whose term has been reached.
	 * Pension_amnt_first holds the matching first-year totals.
	 */
	double Pension_amnt=0;
	double Pension_amnt_first=0;
	double pensionWithIncrement=0;
	double commutationAmmount=0;
	double commutationRate=0;
	/**
	 * Set from the annuity option text in calculateBlissPlan to "0" through "9". "5" and "9"
	 * enable pension risk cover, "6" enables 3 percent compounding, and "0" and "5" change the
	 * payout in the row for age 100.
	 */
	String annutityIndex="";
	/**
	 * Cached on the first deferred risk-cover call. 0.0 means the rate has not been fetched yet.
	 */
	double monthlyAnnuityRate=0.0;

	private String annutityOption = "";
	private String annutityMode = "";
	private String annutityOptionBasedOn = "";
	private int purchase_prc = 0;
	/**
	 * getSurrenderValue returns 0 for policy years below this value. It stays 0, so every year
	 * qualifies, unless calculateBlissPlan sets it to 2.
	 */
	private int encashmentYear = 0;
	private int modeFactor = 1;

	private Context context;
	private String dbPath ;	
	/**
	 * Map owned by the caller and shared across plans. This class reads existing entries, adds to
	 * them, and inserts missing years.
	 */
	private Map<Integer, PreviewModel> linkedMap;

	/**
	 * Both factors stay 1.0 unless advance premium years are given for a mode other than Single.
	 */
	private double advModeFactor=1.0;
	/**
	 * Grows by sumAssured each time a year passes a list entry's term. It is never reset, so it
	 * carries over between calls on the same instance.
	 */
	private double pension_risk=0.0;
	private double pension_riskcover_sum=0.0;
	private double advTFactor=1.0;

	/**
	 * Deferred risk cover from the previous year. Each year after deferment reduces it by that
	 * year's amount received.
	 */
	private double lastRiskCoverValue=0.0;

	/**
	 * Only stores its collaborators. No figures exist until one of the calculate methods runs.
	 */
	public IMC_857(Context context, String dbPath,BIMData bimData, 
			Map<Integer, PreviewModel> linkedMap) {
		this.context = context;
		this.dbPath = dbPath;
		this.bimData = bimData;
		this.linkedMap = linkedMap;
	}

	/**
	 * Full projection with progress reporting. For each year the order is fixed: risk cover
	 * (which, for deferred options, also calls getAmountRecieved), premium, amount received, then
	 * loan value (which sets surrenderValue), surrender value, and finally the net split.
	 */
	@Override
	public void calculatePlan() {
		age = bimData.getAge();
		plan = bimData.getPlan();
		bonus = bimData.getBonus();
		commutationRate=bimData.getCommutation_amnt();
		rcaPPT = ppt = bimData.getPpt();
		annutityMode = bimData.getAnnuity_mode();
		annutityOption = bimData.getAnnuity_option();
		annutityOptionBasedOn = bimData.getAnnuity_option_based_on();
		deferredTerm = bimData.getDeferredTerm();
		jointLifeAge = bimData.getJointLifeAge();
		modeFactor=bimData.getModeFactor();
		fpYear = bimData.getYear(bimData.getDate());		
		term = bimData.getTerm();

		// The status text starts at 0 percent for year 1 of the term.
		MainActivity.setTermText(String.valueOf(plan), "0", "1/" + term);
		fab = bimData.getFab();
		sumAssured = bimData.getSumAssured();

		// advance premium factors
		boolean isSingle = bimData.getMode().equalsIgnoreCase("Single");
		// Advance premium factors are looked up only when advance years exist and the mode is not
		// Single. The adapter is kept in the adapter field.
		if (bimData.getAdvPreYr() > 0 && !isSingle) {
			adapter = DBAdapter.getAdapter(context, dbPath);
			advModeFactor = adapter.getAdvModeFactor(bimData.getMode(), String.valueOf(bimData.getAdvPreCount()));
			advTFactor = adapter.getAdvTFactor(bimData.getMode(), String.valueOf(12));

			if(bimData.isAdvPreContinuation()){
				yearList = getPremiumYears(bimData.getAdvPreYr(), bimData.getAdvPreCount(), 
						bimData.getPpt(), fpYear);	
			}
		}

		// 10 percent is shown before the yearly loop. The loop spreads the remaining 90 across the
		// term.
		MainActivity.setTermText(String.valueOf(plan), "10", "1/" 
				+ term);
		// For example, a term of 20 gives 4.5 per year, so after the 10th year the progress reads
		// 10 + 45 = 55.
		incrementTerm = 90.0 / term; //90 , as 10 % done earlier
		progress = 0;
		// i is the 0-based year offset, and the last row is age 100. For example, a start age of
		// 60 produces 41 rows (i = 0 to 40).
		for (int i = 0; i <= 100 - age && !isStopped; i++) {

			previewModel = new PreviewModel();

			// A year already present from another plan gets this plan's figures added to its own.
			// Age and year are set only when an entry is created.
			if (linkedMap.get(fpYear + i) != null) {
				previewModel = linkedMap.get(fpYear + i);

				// Risk cover is computed first. For deferred options it calls getAmountRecieved(i
				// + 1), which overwrites Pension and purchasePrice before getAmountRecieved(i)
				// runs below.
				riskCoverNormal = getRiskCoverNormal(i + 1, plan);//RISK COVER NORMAL
				int premium = getPremium(fpYear + i, i + 1);

				int annualPremuim = getNormalAnnualPremium(i + 1);
				previewModel.setRiskCoverNormal
				(previewModel.getRiskCoverNormal() + riskCoverNormal);
				previewModel.setRiskCoverAccidential
				(previewModel.getRiskCoverAccidential() + getRiskCoverAccidential(riskCoverNormal, i + 1));
				previewModel.setNormalAnnualPremium
				(previewModel.getNormalAnnualPremium() + annualPremuim);
				previewModel.setPremium(previewModel.getPremium() + premium);
				previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved(i));
				// getLoanValue recomputes surrenderValue, which is added on the next statement.
				previewModel.setLoanValue(previewModel.getLoanValue() + getLoanValue(i + 1));
				previewModel.setSurrenderValue
				((int) CustomMath.round(previewModel.getSurrenderValue() + surrenderValue, 0));
				// Reads the totals just stored on previewModel, so it has to come last.
				getNetAmountRecieved();
			} else {

				previewModel = new PreviewModel();
				previewModel.setAge(age + i);
				previewModel.setYear(fpYear + i);
				linkedMap.put(fpYear + i, previewModel);

				riskCoverNormal = getRiskCoverNormal(i + 1, plan);									//RISK COVER NORMAL;
				int premium = getPremium(fpYear + i, i + 1);

				int annualPremuim = getNormalAnnualPremium(i + 1);
				previewModel.setRiskCoverNormal(riskCoverNormal);
				previewModel.setRiskCoverAccidential(getRiskCoverAccidential
						(previewModel.getRiskCoverNormal(), i + 1));
				previewModel.setNormalAnnualPremium(annualPremuim);
				previewModel.setPremium(premium);
				previewModel.setAmountRecieved(getAmountRecieved(i));
				previewModel.setLoanValue(getLoanValue(i + 1));
				previewModel.setSurrenderValue((int) CustomMath.round(surrenderValue, 0));
				getNetAmountRecieved();
			}
			// Capped at 100, because rounding of incrementTerm can push the sum slightly past the
			// end.
			progress = Math.min((incrementTerm * (i + 1))+(10), 100.0);
			// Bar updates are posted to MainActivity.progressBarHandler, so they run on that
			// handler's thread. They read the progress field when they run, not when they were
			// posted.
			MainActivity.progressBarHandler.post(new Runnable() {
				@Override
				public void run() {
					MainActivity.progressBarTerm.setProgress((int)progress);

					// This plan's percentage is scaled into its slice of the overall bar. For
					// example, with progressStatusPlan 40, incrementPlan 20 and progress 50, the
					// result is 40 + 10 = 50.
					mainProgress = MainActivity.progressStatusPlan 
							+ ((IdeaMixCalculator.incrementPlan * progress) / 100);
					MainActivity.progressBarPlan.setProgress((int)mainProgress);
				}
			});
			MainActivity.setTermText(String.valueOf(plan), String.valueOf
			((int)progress), (i + 1) + "/" + term);
			// mainProgress is assigned only inside the posted Runnable, so this text shows
			// whatever value the last executed Runnable stored.
			MainActivity.setPlanText(String.valueOf((int)mainProgress), IdeaMixCalculator.calculatedPlans 
					+ "/" + BIMData.getTotalPlans());
		}
	}

	/**
	 * Same yearly merge as calculatePlan, but without advance premium setup or progress reporting.
	 */
	@Override
	public void calculateSpecificPlan() {
		age = bimData.getAge();
		plan = bimData.getPlan();
		bonus = bimData.getBonus();
		commutationRate=bimData.getCommutation_amnt();
		rcaPPT = ppt = bimData.getPpt();
		annutityMode = bimData.getAnnuity_mode();
		annutityOption = bimData.getAnnuity_option();
		annutityOptionBasedOn = bimData.getAnnuity_option_based_on();
		deferredTerm = bimData.getDeferredTerm();
		jointLifeAge = bimData.getJointLifeAge();
		modeFactor=bimData.getModeFactor();
		fpYear = bimData.getYear(bimData.getDate());		
		term = bimData.getTerm();

		fab = bimData.getFab();
		sumAssured = bimData.getSumAssured();


		for (int i = 0; i <= 100 - age && !isStopped; i++) {

			previewModel = new PreviewModel();

			// An existing year is added to, while a missing year gets a new entry with its age and
			// year set.
			if (linkedMap.get(fpYear + i) != null) {
				previewModel = linkedMap.get(fpYear + i);


				riskCoverNormal = getRiskCoverNormal(i + 1, plan);//RISK COVER NORMAL
				int premium = getPremium(fpYear + i, i + 1);

				int annualPremuim = getNormalAnnualPremium(i + 1);
				previewModel.setRiskCoverNormal
				(previewModel.getRiskCoverNormal() + riskCoverNormal);
				previewModel.setRiskCoverAccidential
				(previewModel.getRiskCoverAccidential() + getRiskCoverAccidential(riskCoverNormal, i + 1));
				previewModel.setNormalAnnualPremium
				(previewModel.getNormalAnnualPremium() + annualPremuim);
				previewModel.setPremium(previewModel.getPremium() + premium);
				previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved(i));
				previewModel.setLoanValue(previewModel.getLoanValue() + getLoanValue(i + 1));
				previewModel.setSurrenderValue
				((int) CustomMath.round(previewModel.getSurrenderValue() + surrenderValue, 0));
				getNetAmountRecieved();
			} else {

				previewModel = new PreviewModel();
				previewModel.setAge(age + i);
				previewModel.setYear(fpYear + i);
				linkedMap.put(fpYear + i, previewModel);


				riskCoverNormal = getRiskCoverNormal(i + 1, plan);//RISK COVER NORMAL;
				int premium = getPremium(fpYear + i, i + 1);

				int annualPremuim = getNormalAnnualPremium(i + 1);
				previewModel.setRiskCoverNormal(riskCoverNormal);
				previewModel.setRiskCoverAccidential(getRiskCoverAccidential
						(previewModel.getRiskCoverNormal(), i + 1));
				previewModel.setNormalAnnualPremium(annualPremuim);
				previewModel.setPremium(premium);
				previewModel.setAmountRecieved(getAmountRecieved(i));
				previewModel.setLoanValue(getLoanValue(i + 1));
				previewModel.setSurrenderValue((int) CustomMath.round(surrenderValue, 0));
				getNetAmountRecieved();
			}


		}


	}
	/**
	 * Does nothing for this plan, so the map is left unchanged.
	 */
	@Override
	public void calculateCrorpatiPlan() {

	}

	/**
	 * Builds a pension projection funded by amounts already recorded in the map. It maps
	 * IMC_Model's option text to a letter code on bimData and to annutityIndex, then fills each
	 * year with pension payouts, pension risk cover and loan and surrender values.
	 */
	@Override
	public void calculateBlissPlan() {

		age = bimData.getAge();
		// encashmentYear 2 means surrender values start from policy year 2 on this path.
		plan = 857;
		encashmentYear=2;

		IMC_Model imc_model = new IMC_Model();
		annutityOption = imc_model.getAnnuityOption();
		bimDataList = imc_model.getBimDataList();
		annutityMode = imc_model.getAnnuityMode();
		// Mode and option are written into bimData because the rate helpers read them from there,
		// not from these fields.
		bimData.setAnnuity_mode(annutityMode);
		bimData.setAnnuity_option("Immediate");
		//setAnnuity Option Based On-------------------------------
		if(annutityOption.contains("Life Time")){
			bimData.setAnnuity_option_based_on("A -");
			annutityIndex="0";
		}else if(annutityOption.startsWith("5 Year")){
			bimData.setAnnuity_option_based_on("B -");
			annutityIndex="1";
		}else if(annutityOption.contains("10 Year")){
			bimData.setAnnuity_option_based_on("C -");
			annutityIndex="2";

		}else if(annutityOption.contains("15 Year")){
			bimData.setAnnuity_option_based_on("D -");
			annutityIndex="3";

		}else if(annutityOption.contains("20 Year")){
			bimData.setAnnuity_option_based_on("E -");
			annutityIndex="4";

		}else if(annutityOption.contains("Returns of Purchase Price")){
			bimData.setAnnuity_option_based_on("F -");
			annutityIndex="5";

		}else if(annutityOption.contains("Increasing at 3%")){
			bimData.setAnnuity_option_based_on("G -");
			annutityIndex="6";

		}else if(annutityOption.equals("Joint Life 50%")){
			bimData.setAnnuity_option_based_on("H -");
			annutityIndex="7";
		}else if(annutityOption.equals("Joint Life 100%")){
			bimData.setAnnuity_option_based_on("I -");
			annutityIndex="8";
		}else if(annutityOption.equals("Joint Life with Purchase Price")){
			bimData.setAnnuity_option_based_on("J -");
			annutityIndex="9";
		}
		//----------------------------------------

		modeFactor=1;
		// Every year offset below is measured from this calendar year.
		fpYear = bimData.getYear(bimData.getDate());		

		for (int i = 0; i <= 100 - age && !isStopped; i++) {
			previewModel = new PreviewModel();

			if (linkedMap.get(fpYear + i) != null) {
				previewModel = linkedMap.get(fpYear + i);

				// The amount already recorded for this year becomes sumAssured, which the pension
				// helpers round into purchasePrice.
				sumAssured = previewModel.getAmountRecieved();
				// When the first list entry's plan is 915, the purchase price is recorded only in
				// the year equal to that entry's term. For any other plan it is recorded in every
				// existing year.
				if(i == bimDataList.get(0).getTerm() && bimDataList.get(0).getPlan() == 915) {
					previewModel.setPuchasePrice(sumAssured);
				}else if(bimDataList.get(0).getPlan() != 915) {
					previewModel.setPuchasePrice(sumAssured);
				}
				// This call also accumulates pension_risk, so it must run exactly once per year.
				riskCoverNormal = getRiskCoverNormalPension(i + 1);//RISK COVER NORMAL

				// Branches in order: the age-100 row with option "5" adds the pension to the
				// existing amount. Years before the first entry's term for plan 820 or 821 also
				// add. From attained age 30 the pension replaces the amount. Otherwise the amount
				// is kept.
				if(i == 100 - age && annutityIndex.equals("5"))
					previewModel.setAmountRecieved(getPensionAmountRecieved(i)+previewModel.getAmountRecieved());

				else if(i < bimDataList.get(0).getTerm() && bimDataList.get(0).getPlan() == 820)
					previewModel.setAmountRecieved(getPensionAmountRecieved(i)+previewModel.getAmountRecieved());

				else if(i < bimDataList.get(0).getTerm() && bimDataList.get(0).getPlan() == 821)
					previewModel.setAmountRecieved(getPensionAmountRecieved(i)+previewModel.getAmountRecieved());

				else if(age + i >= 30 )
					previewModel.setAmountRecieved(getPensionAmountRecieved(i));
				else
					previewModel.setAmountRecieved(previewModel.getAmountRecieved());

				previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + riskCoverNormal);
				previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + getRiskCoverAccidential(riskCoverNormal, i + 1));
				// Premium figures are left as they were, because this path charges no premium of
				// its own.
				previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium());
				previewModel.setPremium(previewModel.getPremium());

				previewModel.setLoanValue(previewModel.getLoanValue() + getLoanValue(i + 1));
				previewModel.setSurrenderValue((int)CustomMath.round(previewModel.getSurrenderValue() + surrenderValue, 0));

				getNetAmountRecieved();
			} else {
				// Years created here carry no premium, so the net split treats the whole pension
				// as received.
				previewModel = new PreviewModel();
				previewModel.setAge(age + i);
				previewModel.setYear(fpYear + i);
				linkedMap.put(fpYear + i, previewModel);


				riskCoverNormal = getRiskCoverNormalPension(i + 1);//RISK COVER NORMAL;
				previewModel.setRiskCoverNormal(riskCoverNormal);
				previewModel.setRiskCoverAccidential(getRiskCoverAccidential(previewModel.getRiskCoverNormal(), i + 1));
				previewModel.setNormalAnnualPremium(0);
				previewModel.setPremium(0);
				previewModel.setAmountRecieved(getPensionAmountRecieved(i));
				previewModel.setLoanValue(getLoanValue(i + 1));
				previewModel.setSurrenderValue((int) CustomMath.round(surrenderValue, 0));
				getNetAmountRecieved();
			}
		}
	}

	/**
	 * Death cover for 1-based policy year count, or 0 after the age-100 row. Immediate options pay
	 * sumAssured only for F and J, and 0 otherwise. Deferred options pay sumAssured plus accrued
	 * rate per thousand during deferment. After deferment the previous cover drops by that year's
	 * amount received, never below 110 percent of purchasePrice.
	 */
	private int getRiskCoverNormal(int count, int plan) {
		double risk=0;
		int age1=100 - age;
		if(count <= age1){
			if(bimData.getAnnuity_option().contains("Immediate")){
				if(bimData.getAnnuity_option_based_on().contains("F - Immediate Annuity")||
						bimData.getAnnuity_option_based_on().contains("J - Joint Life")){
					risk=sumAssured ;
				}else{
					risk=0;
				}


			}else if(bimData.getAnnuity_option().contains("Deferred")) {

				// The rate is fetched once, for monthly frequency at the entry age, and reused for
				// every later year.
				if(monthlyAnnuityRate==0.0)
					monthlyAnnuityRate=getMonthlyAnnuityRate(String.valueOf(age),"MLY");
				if (count <= deferredTerm) {
					// The integer division drops anything under 1000. For example, sumAssured
					// 500500 with rate 6.0 in year 3 gives 500500 + 500 × 6 × 3 = 509500.
					risk=sumAssured+((double)(sumAssured / 1000) * monthlyAnnuityRate * (double)count);
					lastRiskCoverValue=risk;
				}else{

					// getAmountRecieved here also resets purchasePrice to the rounded sumAssured
					// before the floor comparison.
					risk=lastRiskCoverValue-getAmountRecieved(count);
					if (purchasePrice*1.1 < risk) {
						lastRiskCoverValue=risk;
					} else{
						// Floor example: with purchasePrice 500000, cover never falls below
						// 550000. lastRiskCoverValue keeps its old value once the floor applies.
						risk=purchasePrice*1.1;
					}
				}
			}
		} 
		return (int) risk;
	}

	/**
	 * pension_risk grows by sumAssured in the year just after each list entry's term. For example,
	 * terms 10 and 15 add at counts 11 and 16. Cover is returned only for options "5" and "9", and
	 * only up to the age-100 row.
	 */
	private int getRiskCoverNormalPension(int count) {
		int pension_amnt=0;

		for (int j = 0; j < bimDataList.size(); j++) {
			if (count == bimDataList.get(j).getTerm()+1) {
				pension_risk+=sumAssured;
			}
		}

		if(annutityIndex.equals("5")||annutityIndex.equals("9")){
			if(count <= 100 - age){
				pension_amnt=(int) pension_risk;
			} 
		}

		return pension_amnt;
	}

	/**
	 * Pension paid in year offset i, built from the list entries. When i equals an entry's term,
	 * it prices that purchase at the entry's age plus term, adds to the first-year and full-year
	 * totals, increments flag, and returns the first-year total. Later years pay the full-year
	 * total, subject to the end-age, final-row and 3 percent rules. Years before any term pay 0.
	 */
	private int getPensionAmountRecieved(int i) {
		double pension_amnt=0;
		for (int j = 0; j < bimDataList.size(); j++) {

			BIMData bimData=bimDataList.get(j);
			int term=bimData.getTerm();
			// Age one year past the entry's term, used below to choose between the pension and a
			// purchase-price payout.
			int bimPolicyEndAge=bimData.getAge()+bimData.getTerm()+1;

			if((i == term)) {
				purchasePrice=CustomMath.round(sumAssured, 0);
				double Pension_first= calculatePensionFirst(purchasePrice,String.valueOf(bimData.getAge()+term),annutityMode);
				Pension_amnt_first=Pension_amnt_first+ Pension_first;

				Pension= calculatePensionNext(purchasePrice,String.valueOf(bimData.getAge()+term),annutityMode);
				Pension_amnt=Pension_amnt+Pension;

				flag++;
			}

			try{
				//---------------------CALCULATION PENSION AMOUNT
				if(i == term){
					pension_amnt=Pension_amnt;
					return (int) Pension_amnt_first;
				}else if( i < bimDataList.get(flag-1).getTerm() + 1){
					return (int) pension_amnt;
				}else{

					// Entry ages above 85 are treated as 85, which keeps them inside the 30 to 85
					// range tested below.
					if(age>85){
						bimPolicyEndAge=85;
					}
					if(bimPolicyEndAge >= 30 && bimPolicyEndAge <= 85){

						// In the age-100 row, option "5" returns the purchase price, option "0"
						// returns the purchase price plus the pension, and every other option
						// except "6" returns 0.
						if(i == 100 - age && !annutityIndex.equals("6")){
							if(annutityIndex.equals("5"))
								pension_amnt=purchasePrice;
							else if(annutityIndex.equals("0"))
								pension_amnt=CustomMath.round(sumAssured, 0) + Pension_amnt;
							else
								pension_amnt=0;
						}
						else if(annutityIndex.equals("6")){
							// Compounds once per call, so it must be called once per year. For
							// example, 60000 becomes 61800 and then 63654.
							if(p==0){
								pension_amnt=Pension_amnt;
								pensionWithIncrement=pension_amnt;
								p++;
							}else{
								pensionWithIncrement=pensionWithIncrement+(0.03*pensionWithIncrement);
								pension_amnt=pensionWithIncrement;
							}
						} else
							pension_amnt=Pension_amnt;
					} else 					
						pension_amnt=purchasePrice;
				} 
			}catch(Exception e){

			}
			//---------------------------------------------------------------		
		}				
		return (int) pension_amnt;
	}

	/**
	 * The basic premium is charged only in policy year 1, and later years return 0.
	 */
	private int getNormalAnnualPremium(int count) {
		int premium = 0;
		if (count == 1) {
			premium += bimData.getBasicPremium();
		}

		return premium;
	}

	/**
	 * Same rule as getNormalAnnualPremium: the premium is taken only when count is 1, whatever the
	 * year.
	 */
	private int getPremium(int year, int count) {

		int premium = 0;
		if (count == 1) {
			premium += bimData.getBasicPremium();
		}

		return premium;
	}

	/**
	 * Lists premium years starting at calendar year i. Years up to yr are added one by one, and
	 * after yr each added year jumps count - 1 ahead. For example, i=2020, yr=2022, count=3, ppt=5
	 * gives 2020, 2021, 2022, 2025. A jumped year can exceed i + ppt.
	 */
	private ArrayList<Integer> getPremiumYears(int yr, int count, int ppt, int i) {

		ArrayList<Integer> premiumYear = new ArrayList<>();
		for (int j = i; j <= i + ppt; j++) {
			if (j < yr) {
				premiumYear.add(j);
			} else if (j == yr) {
				premiumYear.add(j);
			} else {
				j += count - 1;
				premiumYear.add(j);
			}
		}
		return premiumYear;
	}

	/**
	 * Number of list entries whose term year has been processed. It is never reset, and
	 * getPensionAmountRecieved indexes bimDataList with flag - 1.
	 */
	private int flag=0;
	/**
	 * Amount received in 0-based year i. Yearly mode pays nothing in year 0. Year 0 prices a
	 * partial first year and year 1 a full year, and later years reuse whatever value the Pension
	 * field holds. Option adjustments then apply: G adds 3 percent, deferred options pay nothing
	 * until deferment ends, and final-row rules apply.
	 */
	private int getAmountRecieved(int i) {

		String mode = bimData.getAnnuity_mode();

		if(i < 1 && mode.equalsIgnoreCase("Yearly")){
			return((int)0.0);
		}

		//---------------------------------------------
		String age = String.valueOf(this.age);

		// Resets the shared purchasePrice that risk cover and surrender calculations read
		// afterwards.
		purchasePrice=CustomMath.round(sumAssured, 0);

		if(i == 0){
			Pension= calculatePensionFirst(purchasePrice,age,mode);
		}else if(i == 1){
			Pension= calculatePensionNext(purchasePrice,age,mode);
		}


		if(bimData.getAnnuity_option_based_on().contains("G - Immediate Annuity")) {
			// Pension is a field, so the 3 percent compounds on every call. For example, 10000
			// becomes 10300 and then 10609.
			Pension=Pension+(3.0 * Pension / 100.0);
		}else if(!bimData.getAnnuity_option_based_on().contains("F - Immediate Annuity")&& !bimData.getAnnuity_option_based_on().contains("J - Joint Life")){
			if(bimData.getAnnuity_option().contains("Deferred")){
				if(i < deferredTerm){
					// Only the last deferred year pays, and it pays the first-year amount. Earlier
					// deferred years pay 0.
					if((i + 1) == deferredTerm){
						return calculatePensionFirst(purchasePrice,age,mode);
					}else{
						return 0;
					}
				}else if(i == 100 - this.age){
					// The age-100 row of a deferred plan returns 110 percent of the purchase
					// price.
					return ((int)(purchasePrice*1.1));
				}
			}
			
		}else{
			// For F and J options the age-100 row returns the purchase price.
			if(i == 100 - this.age){
				return ((int)(purchasePrice));
			}	
		}


		return (int) Pension;
	}

	/**
	 * Same pricing as getAmountRecieved without the option adjustments. It stores into
	 * PensionAnnuity, so surrender calculations leave Pension untouched.
	 */
	private int getAnnuityRecieved(int i) {

		String mode = bimData.getAnnuity_mode();

		if(i < 1 && mode.equalsIgnoreCase("Yearly")){
			return((int)0.0);
		}

		//---------------------------------------------
		String age = String.valueOf(this.age);

		purchasePrice=CustomMath.round(sumAssured, 0);

		if(i == 0){
			PensionAnnuity= calculatePensionFirst(purchasePrice,age,mode);
		}else if(i == 1){
			PensionAnnuity= calculatePensionNext(purchasePrice,age,mode);
		}
		return (int) PensionAnnuity;
	}

	/**
	 * The yearly rate is always fetched. For another frequency that frequency's rate is used, and
	 * for deferred code "D" it is treated as a percentage of the yearly rate. For example, yearly
	 * 60 and monthly 8.5 give 5.1. Any exception leaves the value reached so far.
	 */
	public double getPenRates_850(String age,String opt,String PenCode,String deferredTerm,String jointLifeAge,String freq){
		double penRate_yearly=0.0;
		double penRate_temp=0.0;
		double PenRate=0.0;
		try{
			penRate_yearly=getPensionRates(age,opt,PenCode,deferredTerm,jointLifeAge,"YLY");

			if(freq.equalsIgnoreCase("YLY")){
				PenRate=penRate_yearly;
			}else{
				penRate_temp=getPensionRates(age,opt,PenCode,deferredTerm,jointLifeAge,freq);
				PenRate=penRate_temp;
			}

			if(!freq.equalsIgnoreCase("YLY") && PenCode.equalsIgnoreCase("D"))
			{
				PenRate=((penRate_yearly*PenRate)/100.0);
			}

		}catch(Exception e){

		}
		return PenRate;
	}

	/**
	 * Maps YLY, HLY, QLY and MLY to Y, H, Q and M. Any other frequency returns 0.0.
	 */
	public double getPenRates_857_Hij(String iage,String oPtvalue ,String jPAge,String freq){
		double penRate_857=0.0;
		try{
			if(freq.equalsIgnoreCase("YLY")){
				penRate_857=getPensionRatesHij(iage,oPtvalue,jPAge,"Y");
			}else if(freq.equalsIgnoreCase("HLY")){
				penRate_857=getPensionRatesHij(iage,oPtvalue,jPAge,"H");
			}else if(freq.equalsIgnoreCase("QLY")){
				penRate_857=getPensionRatesHij(iage,oPtvalue,jPAge,"Q");
			}else if(freq.equalsIgnoreCase("MLY")){
				penRate_857=getPensionRatesHij(iage,oPtvalue,jPAge,"M");
			}

		}catch(Exception e){

		}
		return penRate_857;
	}

	/**
	 * Passes the joint age prefixed with "R". A lookup failure prints the stack trace and returns
	 * 0.0.
	 */
	public double getPensionRatesHij(String Iage,String ptionValue,String JPreferAge,String FrequenceyValue) {
		double data=0.0;
		try{
			data= (DBAdapter.getAdapter(context, dbPath)).getPensionFactor857Hij(Iage, ptionValue, "R"+JPreferAge, FrequenceyValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * A lookup failure prints the stack trace and returns 0.0.
	 */
	public double getPensionRates(String iage,String ptionValue,String pensionCode,String deferredTerm,String JPreferAge ,String FrequenceyValue) {
		double data=0.0;
		try{
			data=(DBAdapter.getAdapter(context, dbPath)).getPensionFactor857(iage, ptionValue, JPreferAge, FrequenceyValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * First-year pension. It picks a rate for the mode and option, then pays only the instalments
	 * that fall in year 1: none for Yearly, 1 of 2 half-yearly, 3 of 4 quarterly, 11 of 12
	 * monthly. An unrecognised mode yields 0. The PensionRate field is overwritten.
	 */
	private int calculatePensionFirst( double Premium,String age,String AnnutityMode){

		String FrequenceyValue="";
		String pensionCode="";
		String opt;
		String jointAge;
		String deferredTerm;

		if(AnnutityMode.equals("Yearly")){
			FrequenceyValue="YLY";

		}else if(AnnutityMode.equals("Half-Yearly")){
			FrequenceyValue="HLY";

		} else if(AnnutityMode.equals("Quarterly")){
			FrequenceyValue="QLY";

		} else if(AnnutityMode.equals("Monthly")){
			FrequenceyValue="MLY";

		}
		if(bimData.getAnnuity_option().contains("Immediate")){		
			pensionCode="I";
			if(bimData.getAnnuity_option_based_on().contains("H - Joint Life")||bimData.getAnnuity_option_based_on().contains("I - Joint Life")||bimData.getAnnuity_option_based_on().contains("J - Joint Life")){
				PensionRate=getPenRates_850(age, getOptionValue(bimData.getAnnuity_option_based_on()),pensionCode, "", String.valueOf(bimData.getJointLifeAge()), FrequenceyValue);
			}
			else{	
				PensionRate=getPenRates_850(age, getOptionValue(bimData.getAnnuity_option_based_on()),pensionCode, "", "", FrequenceyValue);
			}

		}else if(bimData.getAnnuity_option().contains("Deferred")){
			pensionCode="D";
			if(bimData.getAnnuity_option_based_on().contains("Single Life")){
				deferredTerm=String.valueOf(bimData.getDeferredTerm());
				jointAge="0";
				opt="A";
				PensionRate=getPenRates_850(age, opt,pensionCode, deferredTerm, jointAge, FrequenceyValue);
			}
			else{
				opt="B";
				jointAge=String.valueOf(bimData.getJointLifeAge());
				deferredTerm=String.valueOf(bimData.getDeferredTerm());
				PensionRate=getPenRates_850(age, opt,pensionCode, deferredTerm, jointAge, FrequenceyValue);
			}	
		}
		double Pension=0.0;
		if(AnnutityMode.equals("Yearly")){
			// no yearly instalment in the first year
			Pension=0.0;
		}else if(AnnutityMode.equals("Half-Yearly")){
			Pension=hpension(Premium,PensionRate,1);
		}else if(AnnutityMode.equals("Quarterly")){
			Pension=qpension(Premium,PensionRate,1);
		}else if(AnnutityMode.equals("Monthly")){
			Pension=mpension(Premium,PensionRate,1);
		}
		return (int) Pension;
	}




	/**
	 * Full-year pension. It selects the rate exactly as calculatePensionFirst does, but counts
	 * every instalment of the year.
	 */
	private int calculatePensionNext( double Premium,String age,String AnnutityMode){

		String FrequenceyValue="";
		String pensionCode="";
		String opt;
		String jointAge;
		String deferredTerm;


		if(AnnutityMode.equals("Yearly")){
			FrequenceyValue="YLY";

		}else if(AnnutityMode.equals("Half-Yearly")){
			FrequenceyValue="HLY";

		} else if(AnnutityMode.equals("Quarterly")){
			FrequenceyValue="QLY";

		} else if(AnnutityMode.equals("Monthly")){
			FrequenceyValue="MLY";

		}
		if(bimData.getAnnuity_option().contains("Immediate")){		
			pensionCode="I";
			if(bimData.getAnnuity_option_based_on().contains("H - Joint Life")||bimData.getAnnuity_option_based_on().contains("I - Joint Life") || bimData.getAnnuity_option_based_on().contains("J - Joint Life")){
				PensionRate=getPenRates_850(age, getOptionValue(bimData.getAnnuity_option_based_on()),pensionCode, "", String.valueOf(bimData.getJointLifeAge()), FrequenceyValue);
			}
			else{	
				PensionRate=getPenRates_850(age, getOptionValue(bimData.getAnnuity_option_based_on()),pensionCode, "", "", FrequenceyValue);
			}

		}else if(bimData.getAnnuity_option().contains("Deferred")){
			pensionCode="D";
			if(bimData.getAnnuity_option_based_on().contains("Single Life")){
				deferredTerm=String.valueOf(bimData.getDeferredTerm());
				jointAge="0";
				opt="A";
				PensionRate=getPenRates_850(age, opt,pensionCode, deferredTerm, jointAge, FrequenceyValue);
			}
			else{
				opt="B";
				jointAge=String.valueOf(bimData.getJointLifeAge());
				deferredTerm=String.valueOf(bimData.getDeferredTerm());
				PensionRate=getPenRates_850(age, opt,pensionCode, deferredTerm, jointAge, FrequenceyValue);
			}	
		}
		double Pension=0.0;

		if(AnnutityMode.equals("Yearly")){
			Pension=ypension(Premium,PensionRate);
		}else if(AnnutityMode.equals("Half-Yearly")){
			Pension=hpension(Premium,PensionRate,2);
		}else if(AnnutityMode.equals("Quarterly")){
			Pension=qpension(Premium,PensionRate,2);
		}else if(AnnutityMode.equals("Monthly")){
			Pension=mpension(Premium,PensionRate,2);
		}
		return (int) Pension;
	}


	/**
	 * Rate for deferred options only. Any other option returns 0.0.
	 */
	private double getMonthlyAnnuityRate(String age,String FrequenceyValue){

		String pensionCode="";
		String opt;
		String jointAge;
		String deferredTerm;
		double rate=0.0;

		if(bimData.getAnnuity_option().contains("Deferred")){
			pensionCode="D";
			if(bimData.getAnnuity_option_based_on().contains("Single Life")){
				deferredTerm=String.valueOf(bimData.getDeferredTerm());
				jointAge="0";
				opt="A";
				rate=getPenRates_850(age, opt,pensionCode, deferredTerm, jointAge, FrequenceyValue);
			}
			else{
				opt="B";
				jointAge=String.valueOf(bimData.getJointLifeAge());
				deferredTerm=String.valueOf(bimData.getDeferredTerm());
				rate=getPenRates_850(age, opt,pensionCode, deferredTerm, jointAge, FrequenceyValue);
			}	
		}

		return rate;

	}

	/**
	 * Annual pension is the rate per 1000 times the purchase value, rounded, plus a per-1000 extra
	 * that rises with the purchase band. For example, 1200000 at rate 60 gives 72000 + round(1200
	 * × 1.85) = 74220. Values below 500000 get no extra.
	 */
	public  double ypension(double pur_val,double Rate_pension){
		long pension=0;
		long mac_pension=0;
		try{
			if(pur_val>=500000 && pur_val<=999999){
				pension=Math.round((Rate_pension*pur_val)/1000);
				mac_pension=Math.round((pur_val/1000)*1.25);
				return pension + mac_pension;
			}		
			else if(pur_val>=1000000 && pur_val<=2499999){
				pension=Math.round((Rate_pension*pur_val)/1000);
				mac_pension=Math.round((pur_val/1000)*1.85);
				return pension + mac_pension;
			}
			else if(pur_val>=2500000 && pur_val<=4999999){
				pension=Math.round((Rate_pension*pur_val)/1000);
				mac_pension=Math.round((pur_val/1000)*2.2);
				return pension + mac_pension;
			}
			else if(pur_val>=5000000&&pur_val<=9999999){
				pension=Math.round((Rate_pension*pur_val)/1000);
				mac_pension=Math.round((pur_val/1000)*2.35);
				return pension + mac_pension;
			}
			else if(pur_val>=10000000){
				pension=Math.round((Rate_pension*pur_val)/1000);
				mac_pension=Math.round((pur_val/1000)*2.45);
				return pension + mac_pension;
			}
			else{
				return Math.round((Rate_pension*pur_val)/1000);
			}
		}
		catch(Exception e){

		}
		return 0;
	}


	/**
	 * One half-yearly instalment is half the annual amount plus a banded extra. pension_value 1
	 * returns one instalment and any other value returns two. For example, 600000 at rate 60 gives
	 * 18000 + 345 = 18345, or 36690 for a full year.
	 */
	public  double hpension(double pur_h_val,double Rate_pension,int pension_value) {
		long hpension=0;
		long mac_pension=0;
		double pension=0.0;
		try{
			if(pur_h_val>=500000 && pur_h_val<=999999){
				hpension=Math.round(((Rate_pension*pur_h_val)/1000)/2);
				mac_pension=Math.round(((pur_h_val/1000)/2)*1.15);
				pension = hpension + mac_pension;
			}
			else if(pur_h_val>=1000000 && pur_h_val<=2499999){
				hpension=Math.round(((Rate_pension*pur_h_val)/1000)/2);
				mac_pension=Math.round(((pur_h_val/1000)/2)*1.75);
				pension = hpension + mac_pension;
			}
			else if(pur_h_val>=2500000 && pur_h_val<=4999999){
				hpension=Math.round(((Rate_pension*pur_h_val)/1000)/2);
				mac_pension=Math.round(((pur_h_val/1000)/2)*2.1);
				pension = hpension + mac_pension;
			}
			else if(pur_h_val>=5000000&&pur_h_val<=9999999){
				hpension=Math.round(((Rate_pension*pur_h_val)/1000)/2);
				mac_pension=Math.round(((pur_h_val/1000)/2)*2.25);
				pension = hpension + mac_pension;
			}
			else if(pur_h_val>=10000000){
				hpension=Math.round(((Rate_pension*pur_h_val)/1000)/2);
				mac_pension=Math.round(((pur_h_val/1000)/2)*2.35);
				pension = hpension + mac_pension;
			}
			else{
				pension = Math.round(((Rate_pension*pur_h_val)/1000)/2);
			}
		}
		catch(Exception e){
			e.getMessage();
		}

		if(pension_value == 1){
			return pension;
		}else{
			return pension*2;
		}
	}


	/**
	 * One quarterly instalment is a quarter of the annual amount plus a banded extra.
	 * pension_value 1 returns three instalments and any other value returns four.
	 */
	public  double qpension(double pur_h_val,double Rate_pension,int pension_value) {
		long qpension=0;
		long mac_pension=0;
		double pension=0.0;
		try{
			if(pur_h_val>=500000 && pur_h_val<=999999){
				qpension=Math.round(((Rate_pension*pur_h_val)/1000)/4);
				mac_pension=Math.round(((pur_h_val/1000)/4)*1.10);
				pension = qpension + mac_pension;
			}
			else if(pur_h_val>=1000000&&pur_h_val<=2499999){
				qpension=Math.round(((Rate_pension*pur_h_val)/1000)/4);
				mac_pension=Math.round(((pur_h_val/1000)/4)*1.70);
				pension = qpension + mac_pension;
			}
			else if(pur_h_val>=2500000 && pur_h_val<=4999999){
				qpension=Math.round(((Rate_pension*pur_h_val)/1000)/4);
				mac_pension=Math.round(((pur_h_val/1000)/4)*2.05);
				pension = qpension + mac_pension;
			}
			else if(pur_h_val>=5000000&&pur_h_val<=9999999){
				qpension=Math.round(((Rate_pension*pur_h_val)/1000)/4);
				mac_pension=Math.round(((pur_h_val/1000)/4)*2.2);
				pension = qpension + mac_pension;
			}
			else if(pur_h_val>=10000000){
				qpension=Math.round(((Rate_pension*pur_h_val)/1000)/4);
				mac_pension=Math.round(((pur_h_val/1000)/4)*2.3);
				pension = qpension + mac_pension;
			}
			else{
				pension = Math.round(((Rate_pension*pur_h_val)/1000)/4);
			}
		}
		catch(Exception e){
			e.getMessage();
		}

		if(pension_value == 1){
			return 3 * pension;
		}else{
			return 4 * pension;
		}
	}


	/**
	 * One monthly instalment is a twelfth of the annual amount plus a banded extra. pension_value
	 * 1 returns eleven instalments and any other value returns twelve.
	 */
	public  double mpension(double pur_h_val,double Rate_pension,int pension_value) {
		long mpension=0;
		long mac_pension=0;
		double pension=0.0;
		try{
			if(pur_h_val>=500000&&pur_h_val<=999999){
				mpension=Math.round(((Rate_pension*pur_h_val)/1000)/12);
				mac_pension=Math.round(((pur_h_val/1000)/12)*1.05);
				pension = mpension + mac_pension;
			}
			else if(pur_h_val>=1000000 && pur_h_val<=2499999){
				mpension=Math.round(((Rate_pension*pur_h_val)/1000)/12);
				mac_pension=Math.round(((pur_h_val/1000)/12)*1.65);
				pension = mpension + mac_pension;
			}
			else if(pur_h_val>=2500000 && pur_h_val<=4999999){
				mpension=Math.round(((Rate_pension*pur_h_val)/1000)/12);
				mac_pension=Math.round(((pur_h_val/1000)/12)*2.0);
				pension = mpension + mac_pension;

			}
			else if(pur_h_val>=5000000&&pur_h_val<=9999999){
				mpension=Math.round(((Rate_pension*pur_h_val)/1000)/12);
				mac_pension=Math.round(((pur_h_val/1000)/12)*2.15);
				pension = mpension + mac_pension;
			}
			else if(pur_h_val>=10000000){
				mpension=Math.round(((Rate_pension*pur_h_val)/1000)/12);
				mac_pension=Math.round(((pur_h_val/1000)/12)*2.25);
				pension = mpension + mac_pension;
			}
			else{
				pension = Math.round(((Rate_pension*pur_h_val)/1000)/12);
			}
		}
		catch(Exception e){
			e.getMessage();
		}
		if(pension_value == 1){
			return 11 * pension;
		}else{
			return 12 * pension;
		}
	}


	/**
	 * Matches the full option text, its "X -" prefix or the short label to one letter. Tests run
	 * from A to J, and anything unmatched falls back to "A".
	 */
	public  String getOptionValue(String option) {
		String opt;
		if(option.contains("A - Immediate Annuity for life.") || option.contains("A -") || option.equals("Life Time")){
			opt="A";
		}else if(option.contains("B - Immediate Annuity with guaranteed period of 5 years and life thereafter.") || option.contains("B -") || option.equals("5 Year")){
			opt="B";
		}else if(option.contains("C - Immediate Annuity with guaranteed period of 10 years and life thereafter.") || option.contains("C -") || option.equals("10 Year")){
			opt="C";
		}else if(option.contains("D - Immediate Annuity with guaranteed period of 15 years and life thereafter.") || option.contains("D -") || option.equals("15 Year")){
			opt="D";
		}else if(option.contains("E - Immediate Annuity with guaranteed period of 20 years and life thereafter.") || option.contains("E -") || option.equals("20 Year")){
			opt="E";
		}else if(option.contains("F - Immediate Annuity for life with return of Purchase Price.") || option.contains("F -") || option.equals("Returns of Purchase Price")){
			opt="F";
		}else if(option.contains("G - Immediate Annuity") || option.contains("G -") || option.equals("Increasing at 3%")){
			opt="G";
		}else if(option.contains("H - Joint Life Immediate Annuity") || option.contains("H -") || option.equals("Joint Life 50%")){
			opt="H";
		}else if(option.contains("I - Joint Life Immediate") || option.contains("I -") || option.equals("Joint Life 100%")){
			opt="I";
		}else if(option.contains("J - Joint Life Immediate") || option.contains("J -") || option.equals("Joint Life with Purchase Price")){
			opt="J";
		}
		else{
			opt="A";
		}
		return opt;
	}

	/**
	 * Splits the current row. When the amount received exceeds the premium, the surplus is net and
	 * own outlay is 0. Otherwise the shortfall is own outlay. For example, received 30000 against
	 * premium 100000 gives own 70000 and net 0. With nothing received, the whole premium is own
	 * outlay.
	 */
	private void getNetAmountRecieved() {

		if (previewModel.getAmountRecieved() > 0) {

			int netAmountRecieved = previewModel.getAmountRecieved() - previewModel.getPremium();

			if (netAmountRecieved > 0) {

				previewModel.setPremiumOwn(0);
				previewModel.setNetAmountRecieved(netAmountRecieved);
			} else {
				previewModel.setPremiumOwn(Math.abs(netAmountRecieved));
				previewModel.setNetAmountRecieved(0);
			}
		} else {
			previewModel.setPremiumOwn(previewModel.getPremium());
			previewModel.setNetAmountRecieved(0);
		}
	}


	/**
	 * Recomputes the shared surrenderValue for 1-based year i, then returns 80 percent of it as
	 * the loan, or 0 in year 1. When the option is neither Immediate nor Deferred within range,
	 * surrenderValue keeps its previous value.
	 */
	private int getLoanValue(int i) {

		int age1=100 - age;
		if(i <= age1){
			if(bimData.getAnnuity_option().contains("Immediate")){
				
				if(bimData.getAnnuity_option_based_on().contains("F - Immediate Annuity")|| bimData.getAnnuity_option_based_on().contains("J - Joint Life")){
					surrenderValue=getSurrenderValue(i);

				}else{
					surrenderValue=0;
				}
			}else if(bimData.getAnnuity_option().contains("Deferred")) {
				surrenderValue=getSurrenderValue(i);		
			}
		}else{
			surrenderValue=0;
		}
		if (i == 1) {
			return 0;
		} else {
			// For example, a surrender value of 1000000 gives a loan of 800000.
			int loanValue = (int) CustomMath.round((surrenderValue / 100) * 80, 0);

			// For deferred options, the loan is capped so 9.5 percent interest stays within half a
			// yearly pension. With preLoanAmount 60000, 800000 × 0.095 = 76000 exceeds 30000, so
			// the loan becomes round(30000 × 100 / 9.5) = 315789. preLoanAmount / 2 uses integer
			// division.
			if(bimData.getAnnuity_option().contains("Deferred")){
				double laonRate=(loanValue*0.095);
				if(preLoanAmount==0){
					preLoanAmount= calculatePensionNext(sumAssured,String.valueOf(age),"Yearly");
				}
				if(laonRate>(preLoanAmount/2)){
					loanValue=(int) Math.round((preLoanAmount/2)*100.0/9.5);
				}
			}

			return loanValue;
		}
	}
	/**
	 * Yearly pension cached on first use by getLoanValue. 0 means it has not been computed yet.
	 */
	private int preLoanAmount=0;	
	/**
	 * Surrender value for 1-based year i, or 0 before encashmentYear. getAnnuityRecieved runs
	 * first and sets purchasePrice. Immediate options and years after deferment use factors F1 and
	 * F2 at attained age, capped at 118. For example, age 60 in year 5 looks up 64. Years within
	 * deferment use factors at the age when deferment ends, scaled by F3 for the remaining
	 * deferred years and divided by 100.
	 */
	private double getSurrenderValue(int i) {

		DBAdapter adapter = DBAdapter.getAdapter(context, dbPath);

		double Surrender_Value = 0.0;
		if(i >= encashmentYear){
			int annuity_Recived = getAnnuityRecieved(i);
			if(bimData.getAnnuity_option().contains("Immediate")){
				int t = Math.min(age + (i - 1), 118);
				double dval1=adapter.getSurrenderFactor_850(t, "SurrenderFactor_850", "F1");
				double dval2=adapter.getSurrenderFactor_850(t, "SurrenderFactor_850", "F2");
				double dval3=annuity_Recived;
				Surrender_Value = (dval1 * dval3) + (dval2 * 1.10 * purchasePrice);
				Surrender_Value = Surrender_Value - dval3;
			}else{
				if(i <= deferredTerm){

					double dval1=adapter.getSurrenderFactor_850(age + deferredTerm, "SurrenderFactor_850", "F1");
					double dval2=adapter.getSurrenderFactor_850(age + deferredTerm, "SurrenderFactor_850", "F2");
					double dval3=adapter.getSurrenderFactor_850_F3(deferredTerm-i+1, "SurrenderFactor_850", "F3");
					Surrender_Value = (((dval1 * annuity_Recived )+(dval2 * 1.10 * purchasePrice)) * dval3);
					Surrender_Value = Surrender_Value/100;

				}else{
					int t = Math.min(age + (i - 1), 118);
					double dval1=adapter.getSurrenderFactor_850(t, "SurrenderFactor_850", "F1");
					double dval2=adapter.getSurrenderFactor_850(t, "SurrenderFactor_850", "F2");
					double dval3=annuity_Recived;
					Surrender_Value = (dval1 * dval3) + (dval2 * 1.10 * purchasePrice);
					Surrender_Value = Surrender_Value - dval3;
				}
			}
		}else{
			Surrender_Value = 0;
		}
		return Surrender_Value;
	}

	/**
	 * Only raises the flag. A running loop finishes its current year before it stops.
	 */
	@Override
	public void stopCalculating() {
		isStopped = true;
	}

	/**
	 * Returns null, so callers must handle the absence of column names.
	 */
	@Override
	public List<String> getColumnNames() {

		return null;
	}

	//For Accident
	private int getRiskCoverAccidential(int sumAssured, int count) {


		// Accidental cover is the normal cover passed in, unchanged.
		int premium = 0;
		premium=sumAssured;

		return premium;
	}


	/**
	 * Does nothing with the given type, so the map is left unchanged.
	 */
	@Override
	public void calculateBlissPlan(String blissType) {
		
	}


}
