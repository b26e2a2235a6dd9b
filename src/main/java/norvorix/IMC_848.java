/*
 * Projects an insurance plan year by year into a shared map of PreviewModel rows keyed by calendar
 * year, adding its figures onto rows that other plans already put there. Each calculate method
 * copies the plan inputs from BIMData into fields, then loops over the term plus the settlement
 * years, filling risk cover, premiums, loan and surrender values, and payouts for each year. The
 * helpers share state through fields: getLoanValue stores the surrender value read later in the
 * same year, getRiskCoverNormal keeps the last mid-term cover for later years, and the maturity
 * total is carried across settlement years. Two of the loops also post progress to a screen, and
 * stopCalculating ends any loop at the start of its next year.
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
 * Every calculate method reads its inputs into the same fields and reuses them across loop years,
 * so calls on one instance depend on running one at a time.
 */
public class IMC_848 implements IMC{
	private Context context;
	private BIMData bimData;
	private int age;
	private int plan;
	private int term;
	/**
	 * Maturity total set at the loop index equal to the term, then reduced by each settlement
	 * instalment; a positive remainder is added to the death covers.
	 */
	private int mat_amnt;
	private int fab;
	private int ppt;
	private int riskCoverNormal;
	private int fpYear;
	/**
	 * Percentage points per year for the term progress bar: the bar starts at 10 and gains 90/term
	 * per year, so it reaches 100 after term years; a term of 20 adds 4.5 per year.
	 */
	private double incrementTerm;
	private double progress;
	private String FABColumn;
	private DBAdapter adapter;
	private List<String> columnNames;
	private PreviewModel previewModel;
	/**
	 * Rows shared with the caller and other plans, keyed by calendar year; an existing row is
	 * added to rather than replaced.
	 */
	private Map<Integer, PreviewModel> linkedMap;
	private int modeFactor = 1;
	private String dbPath;
	/**
	 * Each loop checks this only at the start of a year, so a year already begun is completed.
	 */
	private boolean isStopped;
	private double mainProgress;
	private int bonus, encashmentYear;

	/**
	 * Written by getLoanValue as a side effect and read right after it when the row's surrender
	 * value is set, so that call must come first in each year.
	 */
	private double surrenderValue;
	private int sumAssured;
	private double setlmnt_amnt;
	private int setlmntYr = 1;
	private ArrayList<Integer> yearList;
	/**
	 * Cover from the last year that went through the middle branch of getRiskCoverNormal; later
	 * premium years build on it. It starts at 0.
	 */
	private int lastRiskCover,rcaPPT;

	/**
	 * Keeps references only; nothing is read from BIMData until a calculate method runs, and the
	 * map passed in is changed in place.
	 */
	public IMC_848(Context context, String dbPath, BIMData bimData,
			Map<Integer, PreviewModel> linkedMap) {
		super();
		this.context = context;
		this.dbPath = dbPath;
		this.bimData = bimData;
		this.linkedMap = linkedMap;
	}

	/**
	 * Fills rows for loop index i from 0 to term + setlmntYr - 1, at calendar year fpYear + i and
	 * policy year i + 1, and reports progress to MainActivity. Premiums and risk cover use policy
	 * year i + 1, while surrender, loan and payouts use the index i itself, so the maturity lands
	 * in the row at index term. Example: term 14 with setlmntYr 1 gives 15 rows, the last holding
	 * the maturity.
	 */
	@Override
	public void calculatePlan() {
		age = bimData.getAge();
		plan = bimData.getPlan();
		bonus = bimData.getBonus();
		rcaPPT = ppt = bimData.getPpt();
		setlmntYr = bimData.getStlmntYr(); 
		encashmentYear = 1;
		modeFactor = bimData.getModeFactor();
		fpYear = bimData.getYear(bimData.getDate());
		term = bimData.getTerm();
		MainActivity.setTermText(String.valueOf(plan),"0","1/"+term);
		fab = bimData.getFab();
		sumAssured = bimData.getSumAssured();
		// Runs after sumAssured is read, since the band is chosen from it.
		FABColumn = getFABCount();
		MainActivity.setTermText(String.valueOf(plan),"10","1/"+term);
		incrementTerm = 90.0/term;
		progress = 0;
		for (int i = 0; i < term + setlmntYr; i++) {
			// Checked before any work for the year, so a stop leaves earlier rows complete and
			// later years untouched.
			if(isStopped)
			{
				break;
			}
			previewModel = new PreviewModel();
			// A row already present for this calendar year holds another plan's figures, so each
			// value here is added onto it; otherwise a fresh row is built below.
			if(linkedMap.get(fpYear + i) != null)
			{
				previewModel = linkedMap.get(fpYear + i);
				riskCoverNormal = getRiskCoverNormal(i + 1, plan);
				int premium_rca = getPremium(fpYear + i, i + 1);
				int normalAnnualPremium = getNormalAnnualPremium(i + 1);
				// The accidental cover is based on this plan's own normal cover, not on the row's
				// combined total.
				previewModel
						.setRiskCoverNormal(previewModel.getRiskCoverNormal() + riskCoverNormal);
				previewModel.setRiskCoverAccidential(previewModel
						.getRiskCoverAccidential() + getRiskCoverAccidential(riskCoverNormal, i + 1));
				previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium() +
						normalAnnualPremium);
				previewModel.setPremium(previewModel.getPremium()
						+ premium_rca);
				// getLoanValue also stores this year's surrender value in the surrenderValue
				// field, so it has to run before the surrender value line below.
				previewModel.setLoanValue(previewModel.getLoanValue()
						+ getLoanValue(i));
				previewModel.setSurrenderValue((int)CustomMath.round
						(previewModel.getSurrenderValue() + surrenderValue, 0));
				
				// At index term getAmountRecieved returns the full maturity; it is kept in
				// mat_amnt so the settlement years can pay it out in parts.
				if(i == term)
    			{
    				mat_amnt = getAmountRecieved(i);
    			}
				if(setlmntYr >1)
				{
					// The instalment is the maturity for the term times the settlement factor per
					// thousand; a maturity of 100000 with a factor of 250 pays 25000 a year.
					setlmnt_amnt = getAmountRecieved(term)*getSetlmentFactor()/1000;
	    			if(i >= term && i < term + setlmntYr)
	    			{
	    				// At index term the first instalment comes straight off the full maturity,
	    				// so with the numbers above the balance goes 75000, 50000 and so on.
	    				mat_amnt = mat_amnt - (int) Math.round(setlmnt_amnt);
	    				// Only a positive balance is added to both covers; once the instalments
	    				// use it up, nothing is added.
	    				if(mat_amnt > 0)
	    				{
	    					int riskCoverValue = mat_amnt;
	    					previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal()
	    							+ riskCoverValue);
	    					previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential()
	    							+ riskCoverValue);
	    				}
	    				// In settlement years the row receives the rounded instalment instead of
	    				// the maturity or a money-back amount.
	    				previewModel.setAmountRecieved(previewModel.getAmountRecieved()
	    						+(int) Math.round(setlmnt_amnt));
	    			}else
	    			{
	    				// Outside the window this still gives the money-back amounts at the fixed
	    				// indices for terms 14 to 20, and 0 in other years.
	    				previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved(i));
	    			}
				}else
				{
					// With at most one settlement year, the full maturity is paid in the row at
					// index term.
					previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved(i));
				}
				// Net amounts compare the row's combined received total with its combined premium,
				// so they cover every plan added to the row so far.
				getNetAmountRecieved();
			}else
			{
				previewModel = new PreviewModel();
				previewModel.setAge(age + i);
				previewModel.setYear(fpYear + i);
				// The row is put in the map before it is filled, so later plans find it under the
				// same calendar year.
				linkedMap.put(fpYear + i, previewModel);
				riskCoverNormal = getRiskCoverNormal(i + 1, plan);
				int premium_rca = getPremium(fpYear + i, i + 1);
				int normalAnnualPremium = getNormalAnnualPremium(i + 1);
				previewModel.setRiskCoverNormal(riskCoverNormal);
				previewModel.setRiskCoverAccidential(
						getRiskCoverAccidential(previewModel.getRiskCoverNormal(), i + 1));
				previewModel.setNormalAnnualPremium(normalAnnualPremium);
				previewModel.setPremium(premium_rca);
				// Same order rule as above: getLoanValue sets surrenderValue for the next line.
				previewModel.setLoanValue(getLoanValue(i));
				previewModel.setSurrenderValue((int) CustomMath.round(surrenderValue, 0));
				
				if(i == term)
    			{
    				mat_amnt = getAmountRecieved(i);
    			}
				if(setlmntYr >1)
				{
					if(i >= term && i < term + setlmntYr)
	    			{
						setlmnt_amnt = getAmountRecieved(term)*getSetlmentFactor()/1000;
		    				mat_amnt = mat_amnt - (int) Math.round(setlmnt_amnt);
		    				if(mat_amnt > 0)
		    				{
		    					// getRiskCoverNormal returns 0 for policy years past the term, so
		    					// inside the window the balance alone becomes both covers.
		    					int riskCoverValue = mat_amnt + previewModel.getRiskCoverNormal();
		    					previewModel.setRiskCoverNormal(riskCoverValue);
		    					previewModel.setRiskCoverAccidential(riskCoverValue);
		    				}
		    				previewModel.setAmountRecieved((int) Math.round(setlmnt_amnt));
	    			}else 
	    			{
	    				previewModel.setAmountRecieved(getAmountRecieved(i));
	    			}
				}else
				{
					previewModel.setAmountRecieved(getAmountRecieved(i));
				}
				getNetAmountRecieved();
			}
			// With term 20 this is 14.5 after index 0 and 100 after index 19.
			progress = incrementTerm * (i + 1) + 10;
			// The runnable reads the progress field when it runs on the handler's thread, not when
			// posted, so it can show a later year's value; mainProgress is the plan's base
			// progress plus this plan's share scaled by progress/100.
			MainActivity.progressBarHandler.post(new Runnable(){
				@Override
				public void run() {
					MainActivity.progressBarTerm.setProgress((int)progress);
					mainProgress = MainActivity.progressStatusPlan
							+ (IdeaMixCalculator.incrementPlan * progress)
							/ 100;
					MainActivity.progressBarPlan.setProgress((int)mainProgress);
				}
			});
			MainActivity.setTermText(String.valueOf(plan),String.valueOf((int)progress),(i+1)+"/"+term);
			// mainProgress is only updated inside the posted runnable, so the text can show a
			// value from an earlier year.
			MainActivity.setPlanText(String.valueOf((int)mainProgress),IdeaMixCalculator.calculatedPlans+"/"+BIMData.getTotalPlans());
		}
	}
	
	/**
	 * Same yearly projection as calculatePlan, step for step, but it reports progress to the
	 * BlissPlan screen instead of MainActivity.
	 */
	@Override
	public void calculateBlissPlan()
	{
		age = bimData.getAge();
		plan = bimData.getPlan();
		bonus = bimData.getBonus();
		rcaPPT = ppt = bimData.getPpt();
		setlmntYr = bimData.getStlmntYr(); 
		encashmentYear = 1;
		modeFactor = bimData.getModeFactor();
		fpYear = bimData.getYear(bimData.getDate());
		term = bimData.getTerm();
		BlissPlan.setTermText(String.valueOf(plan),"0","1/"+term);
		fab = bimData.getFab();
		sumAssured = bimData.getSumAssured();
		FABColumn = getFABCount();
		BlissPlan.setTermText(String.valueOf(plan),"10","1/"+term);
		incrementTerm = 90.0/term;
		progress = 0;
		for (int i = 0; i < term + setlmntYr; i++) {
			if(isStopped)
			{
				break;
			}
			previewModel = new PreviewModel();
			if(linkedMap.get(fpYear + i) != null)
			{
				previewModel = linkedMap.get(fpYear + i);
				riskCoverNormal = getRiskCoverNormal(i + 1, plan);
				int premium_rca = getPremium(fpYear + i, i + 1);
				int normalAnnualPremium = getNormalAnnualPremium(i + 1);
				previewModel
						.setRiskCoverNormal(previewModel.getRiskCoverNormal() + riskCoverNormal);
				previewModel.setRiskCoverAccidential(previewModel
						.getRiskCoverAccidential() + getRiskCoverAccidential(riskCoverNormal, i + 1));
				previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium() +
						normalAnnualPremium);
				previewModel.setPremium(previewModel.getPremium()
						+ premium_rca);
				previewModel.setLoanValue(previewModel.getLoanValue()
						+ getLoanValue(i));
				previewModel.setSurrenderValue((int)CustomMath.round
						(previewModel.getSurrenderValue() + surrenderValue, 0));
				
				if(i == term)
    			{
    				mat_amnt = getAmountRecieved(i);
    			}
				if(setlmntYr >1)
				{
					setlmnt_amnt = getAmountRecieved(term)*getSetlmentFactor()/1000;
	    			if(i >= term && i < term + setlmntYr)
	    			{
	    				mat_amnt = mat_amnt - (int) Math.round(setlmnt_amnt);
	    				if(mat_amnt > 0)
	    				{
	    					int riskCoverValue = mat_amnt;
	    					previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal()
	    							+ riskCoverValue);
	    					previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential()
	    							+ riskCoverValue);
	    				}
	    				previewModel.setAmountRecieved(previewModel.getAmountRecieved()
	    						+(int) Math.round(setlmnt_amnt));
	    			}else
	    			{
	    				previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved(i));
	    			}
				}else
				{
					previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved(i));
				}
				getNetAmountRecieved();
			}else
			{
				previewModel = new PreviewModel();
				previewModel.setAge(age + i);
				previewModel.setYear(fpYear + i);
				linkedMap.put(fpYear + i, previewModel);
				riskCoverNormal = getRiskCoverNormal(i + 1, plan);
				int premium_rca = getPremium(fpYear + i, i + 1);
				int normalAnnualPremium = getNormalAnnualPremium(i + 1);
				previewModel.setRiskCoverNormal(riskCoverNormal);
				previewModel.setRiskCoverAccidential(
						getRiskCoverAccidential(previewModel.getRiskCoverNormal(), i + 1));
				previewModel.setNormalAnnualPremium(normalAnnualPremium);
				previewModel.setPremium(premium_rca);
				previewModel.setLoanValue(getLoanValue(i));
				previewModel.setSurrenderValue((int) CustomMath.round(surrenderValue, 0));
				
				if(i == term)
    			{
    				mat_amnt = getAmountRecieved(i);
    			}
				if(setlmntYr >1)
				{
					if(i >= term && i < term + setlmntYr)
	    			{
						setlmnt_amnt = getAmountRecieved(term)*getSetlmentFactor()/1000;
		    				mat_amnt = mat_amnt - (int) Math.round(setlmnt_amnt);
		    				if(mat_amnt > 0)
		    				{
		    					int riskCoverValue = mat_amnt + previewModel.getRiskCoverNormal();
		    					previewModel.setRiskCoverNormal(riskCoverValue);
		    					previewModel.setRiskCoverAccidential(riskCoverValue);
		    				}
		    				previewModel.setAmountRecieved((int) Math.round(setlmnt_amnt));
	    			}else 
	    			{
	    				previewModel.setAmountRecieved(getAmountRecieved(i));
	    			}
				}else
				{
					previewModel.setAmountRecieved(getAmountRecieved(i));
				}
				getNetAmountRecieved();
			}
			progress = incrementTerm * (i + 1) + 10;
			BlissPlan.progressBarHandler.post(new Runnable(){
				@Override
				public void run() {
					BlissPlan.progressBarTerm.setProgress((int)progress);
					mainProgress = BlissPlan.progressStatusPlan
							+ (IdeaMixCalculator.incrementPlan * progress)
							/ 100;
					BlissPlan.progressBarPlan.setProgress((int)mainProgress);
				}
			});
			BlissPlan.setTermText(String.valueOf(plan),String.valueOf((int)progress),(i+1)+"/"+term);
			BlissPlan.setPlanText(String.valueOf((int)mainProgress),IdeaMixCalculator.calculatedPlans+"/"+BIMData.getTotalPlans());
		}
	
	}
	
	@Override
	public void calculateBlissPlan(String blissType) 
	{

	}
	
	@Override
	public void calculateCrorpatiPlan()
	{

	}
	
	/**
	 * Same yearly projection without progress reporting and without the net amount and own premium
	 * step, so new rows built here leave those fields unset.
	 */
	@Override
	public void calculateSpecificPlan()
	{
		age = bimData.getAge();
		plan = bimData.getPlan();
		bonus = bimData.getBonus();
		rcaPPT = ppt = bimData.getPpt();
		setlmntYr = bimData.getStlmntYr(); 
		encashmentYear = 1;
		modeFactor = bimData.getModeFactor();
		fpYear = bimData.getYear(bimData.getDate());
		term = bimData.getTerm();
		fab = bimData.getFab();
		sumAssured = bimData.getSumAssured();
		FABColumn = getFABCount();
		for (int i = 0; i < term + setlmntYr; i++) {
			if(isStopped)
			{
				break;
			}
			previewModel = new PreviewModel();
			if(linkedMap.get(fpYear + i) != null)
			{
				previewModel = linkedMap.get(fpYear + i);
				riskCoverNormal = getRiskCoverNormal(i + 1, plan);
				int premium_rca = getPremium(fpYear + i, i + 1);
				int normalAnnualPremium = getNormalAnnualPremium(i + 1);
				previewModel
						.setRiskCoverNormal(previewModel.getRiskCoverNormal() + riskCoverNormal);
				previewModel.setRiskCoverAccidential(previewModel
						.getRiskCoverAccidential() + getRiskCoverAccidential(riskCoverNormal, i + 1));
				previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium() +
						normalAnnualPremium);
				previewModel.setPremium(previewModel.getPremium()
						+ premium_rca);
				previewModel.setLoanValue(previewModel.getLoanValue()
						+ getLoanValue(i));
				previewModel.setSurrenderValue((int)CustomMath.round
						(previewModel.getSurrenderValue() + surrenderValue, 0));
				
				if(i == term)
    			{
    				mat_amnt = getAmountRecieved(i);
    			}
				if(setlmntYr >1)
				{
					setlmnt_amnt = getAmountRecieved(term)*getSetlmentFactor()/1000;
	    			if(i >= term && i < term + setlmntYr)
	    			{
	    				mat_amnt = mat_amnt - (int) Math.round(setlmnt_amnt);
	    				if(mat_amnt > 0)
	    				{
	    					int riskCoverValue = mat_amnt;
	    					previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal()
	    							+ riskCoverValue);
	    					previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential()
	    							+ riskCoverValue);
	    				}
	    				previewModel.setAmountRecieved(previewModel.getAmountRecieved()
	    						+(int) Math.round(setlmnt_amnt));
	    			}else
	    			{
	    				previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved(i));
	    			}
				}else
				{
					previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved(i));
				}
			}else
			{
				previewModel = new PreviewModel();
				previewModel.setAge(age + i);
				previewModel.setYear(fpYear + i);
				linkedMap.put(fpYear + i, previewModel);
				riskCoverNormal = getRiskCoverNormal(i + 1, plan);
				int premium_rca = getPremium(fpYear + i, i + 1);
				int normalAnnualPremium = getNormalAnnualPremium(i + 1);
				previewModel.setRiskCoverNormal(riskCoverNormal);
				previewModel.setRiskCoverAccidential(
						getRiskCoverAccidential(previewModel.getRiskCoverNormal(), i + 1));
				previewModel.setNormalAnnualPremium(normalAnnualPremium);
				previewModel.setPremium(premium_rca);
				previewModel.setLoanValue(getLoanValue(i));
				previewModel.setSurrenderValue((int) CustomMath.round(surrenderValue, 0));
				
				if(i == term)
    			{
    				mat_amnt = getAmountRecieved(i);
    			}
				if(setlmntYr >1)
				{
					if(i >= term && i < term + setlmntYr)
	    			{
						setlmnt_amnt = getAmountRecieved(term)*getSetlmentFactor()/1000;
		    				mat_amnt = mat_amnt - (int) Math.round(setlmnt_amnt);
		    				if(mat_amnt > 0)
		    				{
		    					int riskCoverValue = mat_amnt + previewModel.getRiskCoverNormal();
		    					previewModel.setRiskCoverNormal(riskCoverValue);
		    					previewModel.setRiskCoverAccidential(riskCoverValue);
		    				}
		    				previewModel.setAmountRecieved((int) Math.round(setlmnt_amnt));
	    			}else 
	    			{
	    				previewModel.setAmountRecieved(getAmountRecieved(i));
	    			}
				}else
				{
					previewModel.setAmountRecieved(getAmountRecieved(i));
				}
			}
		}
	}
	
	/**
	 * Looks up the yearly settlement factor for the number of settlement years, passed as text;
	 * the adapter is fetched on each call and kept in the adapter field.
	 */
	private double getSetlmentFactor()
	{
		adapter = DBAdapter.getAdapter(context, dbPath);
		String year = String.valueOf(bimData.getStlmntYr());
		return adapter.getSettlementFactor(year, "Yearly");
	}
	
	@Override
	public List<String> getColumnNames()
	{
		return null;
	}
	
	/**
	 * Picks one of four bands by sum assured: up to 25000 is FAB1, 25001 to 50000 FAB2, 50001 to
	 * 199999 FAB3, and 200000 or more FAB4. The bands meet with no gap for whole numbers, so every
	 * int value gets a band.
	 */
	private String getFABCount()
	{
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
	 * Three cases by policy year, each adding 125% of the sum assured and the rider sum from
	 * BIMData. sumAssured/1000 is whole-number division, so 125500 counts as 125 thousands.
	 * Example with 100000 and ppt 10: year 3 gives 125000 + 15000; year 6 gives 125000 + loyalty +
	 * 25000 + 5500; years 10 to the term reuse year 9's result plus 5500. Past the term it returns
	 * 0.
	 */
	private int getRiskCoverNormal(int year_pr, int plan) {
		//*****************RISK COVER FOR NORMAL DEATH IN ANY CASE *************************//
		double LI = bimData.getLoyality();
		double loyalty = (LI * sumAssured)/1000;
		double normal = (sumAssured/1000)*year_pr*50;
		double normal_Bonus = ((sumAssured/1000)*5*50) + 
				((sumAssured/1000)*(year_pr - 5)*55);
		if(year_pr <= term) {
			int risk = 0;
			if(year_pr <= 5)
			{
				risk = (int)((1.25*sumAssured) + normal + bimData.getSumTR());
				return risk;
			}
			else if(year_pr > 5 && year_pr < bimData.getPpt())
			{
				// Stored so the years from ppt onward can build on it.
				risk = (int)((1.25*sumAssured) + loyalty + normal_Bonus + bimData.getSumTR());
				lastRiskCover = risk;
				return risk;
			}else
			{
				// lastRiskCover is not updated here, so every year from ppt to the term gets the
				// same value; when no year reached the middle branch, as with a ppt of 6 or less,
				// it is the starting 0 or a value left from an earlier call.
				return lastRiskCover + ((sumAssured/1000) * 55) + bimData.getSumTR();
			}

		} else {
			return 0;
		}
	}
	
	/**
	 * Adds an accident sum, the sum assured capped at 10,000,000, to the given normal cover, only
	 * when age is 18 or more and BIMData's DAB sum is positive. For type "DAB" it lasts through
	 * the premium-paying years; any other type keeps it while age plus policy year is at most 70
	 * and within the term, so age 30 is covered through year 40 if the term allows.
	 */
	private int getRiskCoverAccidential(int normalDeath, int year_pr) {
		//*****************RISK COVER FOR ACCIDENTIAL DEATH IN ANY CASE *************************//
		int DAB_base = 0;
		int DABSum = (sumAssured > 10000000)? 10000000 : sumAssured;
		if (age >= 18)
		{
			if(bimData.getDAB_TYPE().equalsIgnoreCase("DAB") || bimData.getSumDAB() <=0)
			{
				if(year_pr <= rcaPPT && bimData.getSumDAB() > 0)
				{
					DAB_base = DABSum;
				}
			}else
			{
				if(age + year_pr <= 70 && year_pr <= bimData.getTerm()&& bimData.getSumDAB() > 0)
				{
					DAB_base = DABSum;
				}
			}
		}
		int riskCoverAccidental = 0;
		riskCoverAccidental = normalDeath + DAB_base;
		return riskCoverAccidental;
		
	}
	
/**
 * Premium for a policy year before the mode factor: total premium in year 1, the subsequent-year
 * premium after, and 0 past ppt. Once age plus year passes BIMData's DAB age limit, or 70 when
 * that limit is not positive, it becomes total premium minus the DAB premium, even after year 1.
 * Example: age 60 with no limit gives total minus DAB premium from year 11.
 */
private int getNormalAnnualPremium(int year_pr) {
		
	    int premium = 0;
		if (year_pr <= ppt) {
			if(year_pr > 1)
			{
				premium = bimData.getSubYearPremium();
			}else
			{
				premium = bimData.getTotalPremium();
			}
			
			if(bimData.getDabAgeMax() > 0)
			{
				if(year_pr + age <= bimData.getDabAgeMax())
				{
					return premium;
				}else
				{
					premium = bimData.getTotalPremium() - bimData.getDabPremium();
				}
			}else
			{
				if(age + year_pr <= 70) {
					return premium;
				} else { // deducting DAB Premium if age is more than 70 years
					premium = bimData.getTotalPremium() - bimData.getDabPremium();
				}
			}
			

		}
		return premium;
	}

	
	/**
	 * Same year selection as getNormalAnnualPremium, then multiplied by modeFactor. With no DAB
	 * age limit, years past age 70 subtract the rider premium from the current premium; a
	 * subsequent-year premium of 10000, rider 500 and mode factor 2 give 19000.
	 */
	private int getPremium(int year, int year_pr) {
		
		int premium = 0;
		if (year_pr <= ppt) {
			if(year_pr > 1)
			{
				premium = bimData.getSubYearPremium();
			}else
			{
				premium = bimData.getTotalPremium();
			}
			
			if(bimData.getDabAgeMax() > 0)
			{
				if(year_pr + age > bimData.getDabAgeMax())
				{
					premium = bimData.getTotalPremium() - bimData.getDabPremium();
				}
			}else
			{
				if(age + year_pr > 70) { // deducting RIDER Premium if age is more than 70 years
					premium = premium - bimData.getRiderPremium();
				} 
			}
			
		} else {
			premium = 0;
		}
		return premium * modeFactor;
	}
	
	private ArrayList<Integer> getPremiumYears(int advPreYr,int advPreCount,int ppt,int fpYear)
	{
		ArrayList<Integer> yearList = new ArrayList<Integer>();
		for (int j = fpYear; j <= fpYear+ppt; j++)
		{
			if(j < advPreYr)
			{
				yearList.add(j);
			}else if(j == advPreYr)
			{
				yearList.add(j);
			}else
			{
				j = (j + advPreCount) - 1;
				yearList.add(j);
			}
		}
		return yearList;
	}
	
	/**
	 * Called with the loop index, so index term gets the maturity: the term's maturity share plus
	 * loyalty per thousand plus the bonus for ppt years. Terms 14 to 20 also pay two money-back
	 * shares four and two years before the term, making 100% with the maturity share. Example:
	 * term 14, 100000, ppt 10: indices 10 and 12 pay 30000 each, and index 14 pays 40000 + 25000 +
	 * 27500 + loyalty. Other years return 0.
	 */
	private int getAmountRecieved(int year_pr) {
		if (bimData.getTerm() == year_pr) {
			// loyalty factor
			double LI = bimData.getLoyality();
			double loyalty = (sumAssured * LI)/1000;
			double normal_Bonus = ((sumAssured/1000)*5*50) + 
					((sumAssured/1000)*(bimData.getPpt() - 5)*55);
			return (int) (getMatSum() + loyalty + normal_Bonus);

		} else if (bimData.getTerm() == 14 && (year_pr == 10 || year_pr == 12)) {
			return (int) (sumAssured * 30.0 / 100.0);
		} else if (bimData.getTerm() == 16 && (year_pr == 12 || year_pr == 14)) {
			return (int) (sumAssured * 35.0 / 100.0);
		} else if (bimData.getTerm() == 18 && (year_pr == 14 || year_pr == 16)) {
			return (int) (sumAssured * 40.0 / 100.0);
		} else if (bimData.getTerm() == 20 && (year_pr == 16 || year_pr == 18)) {
			return (int) (sumAssured * 45.0 / 100.0);
		} else {
			return 0;
		}
	}

	/**
	 * Maturity share of the sum assured: 40%, 30%, 20% for terms 14, 16, 18, and 10% for any other
	 * term, truncated to int.
	 */
	private int getMatSum() {
		if(bimData.getTerm() == 14)
		{
			return (int) (sumAssured * 0.4);
		}else if(bimData.getTerm() == 16)
		{
			return (int) (sumAssured * 0.3);
		}else if(bimData.getTerm() == 18)
		{
			return (int) (sumAssured * 0.2);
		}else
		{
			return (int) (sumAssured * 0.1);
		}
	}
	
	/**
	 * Works on the previewModel field, so it must follow the row's amount and premium updates for
	 * the same year. If the amount received exceeds the premium, the difference is the net amount;
	 * otherwise the shortfall is the own premium and net is 0. Received 30000 against 12000 gives
	 * net 18000; received 5000 gives own premium 7000.
	 */
	private void getNetAmountRecieved() {
		if (previewModel.getAmountRecieved() > 0) {
			int premiumOwn_temp;
			premiumOwn_temp = previewModel.getAmountRecieved() - previewModel.getPremium();
			if (premiumOwn_temp > 0) {
				previewModel.setPremiumOwn(0);
				previewModel.setNetAmountRecieved(previewModel.getAmountRecieved() - previewModel.getPremium());
			} else {
				previewModel.setPremiumOwn(Math.abs(premiumOwn_temp));
				previewModel.setNetAmountRecieved(0);
			}
		} else {
			previewModel.setPremiumOwn(previewModel.getPremium());
			previewModel.setNetAmountRecieved(0);
		}

	}
	
	/**
	 * Gets value of Loan taken as per number of years elapsed.
	 */
	private int getLoanValue(int year) {
		// Also saves the surrender value in the field read right after this call; the loan is 90%
		// of it, rounded to a whole number, so 45000 gives 40500.
		double SurrenderValue = getSurrenderValue(year);
		surrenderValue = SurrenderValue;
		double loanValue = SurrenderValue / 100.0 * 90.0;
		double loanValue_mod = CustomMath.round(loanValue, 0);
		return (int) loanValue_mod;
	}
	
	/** Gets Surrender Value of the policy taken by the Insurance holder.
	 */
	private double getSurrenderValue(int year) {
		double SV = 0d;
		// Index 0 is below the encashment year of 1, so the first row always gets 0 surrender and
		// loan.
		if (year >= encashmentYear) {
			// Share of the sum assured for the years paid, capped at ppt; with 100000, ppt 10 and
			// index 3 it is 30000.
			double unitSum = (double) sumAssured * (double) (year <= ppt ? year : ppt) / (double) ppt;
			// Evaluated in int arithmetic: sumAssured times bonus is divided by 1000 and truncated
			// before multiplying by the year, so 100000 with bonus 50 at index 3 gives 15000.
			double runningBonus = sumAssured * bonus / 1000 * year;
			double value_of_surrender = DBAdapter.getAdapter(context, dbPath).getSurrenderFactor(year, term, "SV");
			// The table factor for this year and term is applied as a percentage, so 45000 with a
			// factor of 30 gives 13500.
			SV = (unitSum + runningBonus) * value_of_surrender / 100.0;
		}
		return SV;
	}
	
	@Override
	public void stopCalculating()
	{
		// Only sets the flag; nothing here clears it, so later calculate calls on this object stop
		// at their first year.
		isStopped = true;
	}

}
