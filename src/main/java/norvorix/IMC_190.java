/*
 * Builds a year-by-year projection for one plan into a map keyed by calendar year, owned by the
 * caller, and adds into any row already there so several plans can sum into the same years. Each
 * calculate method copies its inputs from BIMData into fields and picks a FAB column by sum
 * assured. When advance premiums apply, it loads the advance factors from the database. It then
 * loops over term+1 years, filling risk cover, premiums, loan and surrender values. The helpers
 * read and write these shared fields, so their call order within a year matters.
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

public class IMC_190 implements IMC {

	private Context context;
	private String FABColumn, dbPath, mode;
	private List<String> columnNames;
	private DBAdapter adapter;
	private BIMData bim_data;
	private boolean isStopped;
	/**
	 * Shared per-run state, set at the start of each calculate method and read by the helpers;
	 * rcaPPT is the last policy year that still carries accidental cover.
	 */
	private int sumAssured, age, term, ppt, modeFactor, fpYear, fab, encashmentYear, bonus,
			riskCover, riskCoverNormal, rcaPPT;
	private float tax;
	private Map<Integer, PreviewModel> linkedMap;
	private PreviewModel previewModel;
	/**
	 * progress is this plan's percentage, from 0 to 100; mainProgress is the overall percentage
	 * across all plans.
	 */
	private double progress, mainProgress,increment,incrementTerm;
	/**
	 * Multipliers for advance premiums. They start at 1.0 and are replaced only when an advance
	 * year is set, so they have no effect until then.
	 */
	private double advTFactor, advModeFactor;
	/**
	 * surrenderValue is written by getLoanValue and then read by the caller in the same year, so
	 * it only ever holds the current year's value.
	 */
	private double amountReceived;
	private double surrenderValue;
	/**
	 * Calendar years in which a premium falls due under advance continuation; filled only in that
	 * case and read only by getPremium.
	 */
	private ArrayList<Integer> yearList;

	/**
	 * The map is kept by reference, not copied, so rows added here are visible to the caller and
	 * to other plans that share it.
	 */
	public IMC_190(Context applicationContext, String path, BIMData data,Map<Integer, PreviewModel> map) {
		advTFactor = advModeFactor = 1.0f;
		modeFactor = 1;
		
		context = applicationContext;
		dbPath = path;
		bim_data=data;
		linkedMap=map;
	}

	@Override
	public List<String> getColumnNames() {
		// Returns null instead of a list, so callers must handle that.
		return null;
	}

	@Override
	public void calculatePlan() {
		
		age=bim_data.getAge();
		int type_plan=bim_data.getPlan();
		bonus=bim_data.getBonus();
		ppt=bim_data.getPpt();
		rcaPPT=ppt;
		encashmentYear=1;
		// Plan type 8 keeps accidental cover until age 70 instead of for the premium term, e.g.
		// age 30 gives rcaPPT 40.
		if(type_plan==8)
			rcaPPT=70-age;
		modeFactor=bim_data.getModeFactor();
		// fpYear is the first premium year and the base key for every row; row count maps to key
		// fpYear+count.
		fpYear=bim_data.getYear(bim_data.getDate());
		term=bim_data.getTerm();
		MainActivity.setTermText(String.valueOf(type_plan), String.valueOf(0), 1+"/"+term);
		mode=bim_data.getMode();
		fab=bim_data.getFab();
		sumAssured=bim_data.getSumAssured();
		// Converts a percentage to a fraction, e.g. 18 becomes 0.18.
		tax=BIMData.getTax()/100.0f;
		FABColumn=getFABCount();
		
		boolean is_single=bim_data.getMode().equalsIgnoreCase("Single");
		// The adapter is created only here, and getPremium uses it in later years, so these
		// factors must be loaded before the loop. Single-premium plans skip advance handling
		// entirely.
		if(bim_data.getAdvPreYr()>0 && !is_single)
		{
			adapter=DBAdapter.getAdapter(context, dbPath);
			advModeFactor=adapter.getAdvModeFactor(bim_data.getMode(), String.valueOf(bim_data.getAdvPreCount()));
			advTFactor=adapter.getAdvTFactor(bim_data.getMode(),String.valueOf(12));
	    	if(bim_data.isAdvPreContinuation())
	    		yearList=getPremiumYears(bim_data.getAdvPreYr(), bim_data.getAdvPreCount(), bim_data.getPpt(), fpYear);
		}
		
		MainActivity.setTermText(String.valueOf(type_plan), String.valueOf(10), 1+"/"+term);
		increment=90.0;
		// The first 10% is reported before the loop, and the remaining 90% is spread over the
		// term, e.g. term 20 gives 4.5 per year.
		incrementTerm=increment/term;
		progress=0.0;
		
		// Runs term+1 times. In the last pass currentYear is term+1, so normal risk cover, premium
		// and normal annual premium all come out as 0 for that row.
		for(int count=0;count<(term+1);count++)
		{
			if(isStopped)
			{
				break;
			}
			previewModel=new PreviewModel();
			// An existing row belongs to another plan in the same year, so each value is added to
			// it rather than replacing it.
			if(linkedMap.get(fpYear+count)!=null)
			{
				previewModel=linkedMap.get(fpYear+count);
				
				riskCoverNormal=getRiskCoverNormal(count+1,type_plan);
				int premium=getPremium(fpYear+count,count+1);
				int normalAnnualPremium=getNormalAnnualPremium(count+1);
				
				previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal()+riskCoverNormal);
				previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential()+getRiskCoverAccidential(riskCoverNormal,count+1));
				previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium()+normalAnnualPremium);
				previewModel.setPremium(previewModel.getPremium()+premium);
				// getLoanValue sets the surrenderValue field, so it must run before the next line
				// reads that field.
				previewModel.setLoanValue(previewModel.getLoanValue()+getLoanValue(count));
				previewModel.setSurrenderValue((int) CustomMath.round(previewModel.getSurrenderValue()+surrenderValue,0));
				// Works on the previewModel field, so it must come after that field points at this
				// year's row.
				getNetAmountRecieved();
			}
			else
			{
				// A fresh row also needs age and year, and it is put into the map before it is
				// filled so later plans find it.
				previewModel=new PreviewModel();
				previewModel.setAge(age+count);
				previewModel.setYear(fpYear+count);
				linkedMap.put(fpYear+count, previewModel);
				
				riskCoverNormal=getRiskCoverNormal(count+1,type_plan);
				int premium=getPremium(fpYear+count,count+1);
				int normalAnnualPremium=getNormalAnnualPremium(count+1);
				previewModel.setRiskCoverNormal(riskCoverNormal);
				previewModel.setRiskCoverAccidential(getRiskCoverAccidential(previewModel.getRiskCoverNormal(),count+1));
				previewModel.setNormalAnnualPremium(normalAnnualPremium);
				previewModel.setPremium(premium);
				previewModel.setLoanValue(getLoanValue(count));
				previewModel.setSurrenderValue((int) CustomMath.round(surrenderValue,0));
				getNetAmountRecieved();
			}
			
			// e.g. with term 20, count 0 gives 10+4.5 = 14.5, and the final pass (count 20) gives
			// 104.5.
			progress=10+(incrementTerm*(count+1));
			// Scales this plan's progress into its share of the overall bar, starting from what
			// earlier plans have already reached.
			mainProgress=MainActivity.progressStatusPlan+(IdeaMixCalculator.incrementPlan*progress/100.0);
			// The Runnable can only capture final locals, so the doubles are truncated into final
			// ints here.
			final int termProgress=(int)progress;
			final int planProgress=(int)mainProgress;
			
			// The bars are set inside a Runnable posted to the handler, so the update runs on that
			// handler's thread and not on the calculating thread.
			MainActivity.progressBarHandler.post(new Runnable() {
				
				@Override
				public void run() {
					MainActivity.progressBarTerm.setProgress(termProgress);
					MainActivity.progressBarPlan.setProgress(planProgress);
				}
			});
			MainActivity.setTermText(String.valueOf(type_plan), String.valueOf((int)(progress)),(count+1)+"/"+term);
			MainActivity.setPlanText(String.valueOf((int)mainProgress),IdeaMixCalculator.calculatedPlans+"/"+BIMData.getTotalPlans());
		}
		
		// Only after an interrupted run does the term-year row get its amount received, adding to
		// any row already there.
		if(isStopped)
		{
			if(linkedMap.get(fpYear+term)==null)
			{	
				previewModel=new PreviewModel();
				linkedMap.put(fpYear+term, previewModel);
				previewModel.setAmountRecieved(getAmountRecieved(term));
			}
			else
			{
				previewModel=linkedMap.get(fpYear+term);
				previewModel.setAmountRecieved(previewModel.getAmountRecieved()+getAmountRecieved(term));
			}
		
		}
	}
	
	/**
	 * The same year loop as calculatePlan, but it reports progress through BlissPlan and has no
	 * plan-type-8 rule, so rcaPPT stays equal to ppt.
	 */
	@Override
	public void calculateCrorpatiPlan() {
		
		age=bim_data.getAge();
		int type_plan=bim_data.getPlan();
		bonus=bim_data.getBonus();
		ppt=bim_data.getPpt();
		rcaPPT=ppt;
		encashmentYear=1;
		modeFactor=bim_data.getModeFactor();
		fpYear=bim_data.getYear(bim_data.getDate());
		term=bim_data.getTerm();
		BlissPlan.setTermText(String.valueOf(type_plan), String.valueOf(0), 1+"/"+term);
		mode=bim_data.getMode();
		fab=bim_data.getFab();
		sumAssured=bim_data.getSumAssured();
		tax=BIMData.getTax()/100.0f;
		FABColumn=getFABCount();
		
		boolean is_single=bim_data.getMode().equalsIgnoreCase("Single");
		if(bim_data.getAdvPreYr()>0 && !is_single)
		{
			adapter=DBAdapter.getAdapter(context, dbPath);
			advModeFactor=adapter.getAdvModeFactor(bim_data.getMode(), String.valueOf(bim_data.getAdvPreCount()));
			advTFactor=adapter.getAdvTFactor(bim_data.getMode(),String.valueOf(12));
	    	if(bim_data.isAdvPreContinuation())
	    		yearList=getPremiumYears(bim_data.getAdvPreYr(), bim_data.getAdvPreCount(), bim_data.getPpt(), fpYear);
		}
		
		BlissPlan.setTermText(String.valueOf(type_plan), String.valueOf(10), 1+"/"+term);
		increment=90.0;
		incrementTerm=increment/term;
		progress=0.0;
		
		for(int count=0;count<(term+1);count++)
		{
			if(isStopped)
			{
				break;
			}
			previewModel=new PreviewModel();
			if(linkedMap.get(fpYear+count)!=null)
			{
				previewModel=linkedMap.get(fpYear+count);
				
				riskCoverNormal=getRiskCoverNormal(count+1,type_plan);
				int premium=getPremium(fpYear+count,count+1);
				int normalAnnualPremium=getNormalAnnualPremium(count+1);
				
				previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal()+riskCoverNormal);
				previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential()+getRiskCoverAccidential(riskCoverNormal,count+1));
				previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium()+normalAnnualPremium);
				previewModel.setPremium(previewModel.getPremium()+premium);
				previewModel.setLoanValue(previewModel.getLoanValue()+getLoanValue(count));
				previewModel.setSurrenderValue((int) CustomMath.round(previewModel.getSurrenderValue()+surrenderValue,0));
				getNetAmountRecieved();
			}
			else
			{
				previewModel=new PreviewModel();
				previewModel.setAge(age+count);
				previewModel.setYear(fpYear+count);
				linkedMap.put(fpYear+count, previewModel);
				
				riskCoverNormal=getRiskCoverNormal(count+1,type_plan);
				int premium=getPremium(fpYear+count,count+1);
				int normalAnnualPremium=getNormalAnnualPremium(count+1);
				previewModel.setRiskCoverNormal(riskCoverNormal);
				previewModel.setRiskCoverAccidential(getRiskCoverAccidential(previewModel.getRiskCoverNormal(),count+1));
				previewModel.setNormalAnnualPremium(normalAnnualPremium);
				previewModel.setPremium(premium);
				previewModel.setLoanValue(getLoanValue(count));
				previewModel.setSurrenderValue((int) CustomMath.round(surrenderValue,0));
				getNetAmountRecieved();
			}
			
			progress=10+(incrementTerm*(count+1));
			mainProgress=BlissPlan.progressStatusPlan+(IdeaMixCalculator.incrementPlan*progress/100.0);
			final int termProgress=(int)progress;
			final int planProgress=(int)mainProgress;
			
			BlissPlan.progressBarHandler.post(new Runnable() {
				
				@Override
				public void run() {
					BlissPlan.progressBarTerm.setProgress(termProgress);
					BlissPlan.progressBarPlan.setProgress(planProgress);
				}
			});
			BlissPlan.setTermText(String.valueOf(type_plan), String.valueOf((int)(progress)),(count+1)+"/"+term);
			BlissPlan.setPlanText(String.valueOf((int)mainProgress),IdeaMixCalculator.calculatedPlans+"/"+BIMData.getTotalPlans());
		}
		
		if(isStopped)
		{
			if(linkedMap.get(fpYear+term)==null)
			{	
				previewModel=new PreviewModel();
				linkedMap.put(fpYear+term, previewModel);
				previewModel.setAmountRecieved(getAmountRecieved(term));
			}
			else
			{
				previewModel=linkedMap.get(fpYear+term);
				previewModel.setAmountRecieved(previewModel.getAmountRecieved()+getAmountRecieved(term));
			}
		
		}
	}
	
	@Override
	public void calculateBlissPlan() {
		
		
		
	}
	
	@Override
	public void calculateBlissPlan(String blissType) {
		
		
		
	}
	
	/**
	 * The same year loop with no progress reporting and no database lookups, so the advance
	 * factors keep whatever values the fields hold from construction or an earlier run.
	 */
	@Override
	public void calculateSpecificPlan() {
		
		
		
		age=bim_data.getAge();
		int type_plan=bim_data.getPlan();
		bonus=bim_data.getBonus();
		ppt=bim_data.getPpt();
		rcaPPT=ppt;
		encashmentYear=1;
		modeFactor=bim_data.getModeFactor();
		fpYear=bim_data.getYear(bim_data.getDate());
		term=bim_data.getTerm();
		mode=bim_data.getMode();
		fab=bim_data.getFab();
		sumAssured=bim_data.getSumAssured();
		tax=BIMData.getTax()/100.0f;
		FABColumn=getFABCount();
		
		for(int count=0;count<(term+1);count++)
		{
			if(isStopped)
			{
				break;
			}
			previewModel=new PreviewModel();
			if(linkedMap.get(fpYear+count)!=null)
			{
				previewModel=linkedMap.get(fpYear+count);
				
				riskCoverNormal=getRiskCoverNormal(count+1,type_plan);
				int premium=getPremium(fpYear+count,count+1);
				int normalAnnualPremium=getNormalAnnualPremium(count+1);
				
				previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal()+riskCoverNormal);
				previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential()+getRiskCoverAccidential(riskCoverNormal,count+1));
				previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium()+normalAnnualPremium);
				previewModel.setPremium(previewModel.getPremium()+premium);
				previewModel.setLoanValue(previewModel.getLoanValue()+getLoanValue(count));
				previewModel.setSurrenderValue((int) CustomMath.round(previewModel.getSurrenderValue()+surrenderValue,0));
				getNetAmountRecieved();
			}
			else
			{
				previewModel=new PreviewModel();
				previewModel.setAge(age+count);
				previewModel.setYear(fpYear+count);
				linkedMap.put(fpYear+count, previewModel);
				
				riskCoverNormal=getRiskCoverNormal(count+1,type_plan);
				int premium=getPremium(fpYear+count,count+1);
				int normalAnnualPremium=getNormalAnnualPremium(count+1);
				previewModel.setRiskCoverNormal(riskCoverNormal);
				previewModel.setRiskCoverAccidential(getRiskCoverAccidential(previewModel.getRiskCoverNormal(),count+1));
				previewModel.setNormalAnnualPremium(normalAnnualPremium);
				previewModel.setPremium(premium);
				previewModel.setLoanValue(getLoanValue(count));
				previewModel.setSurrenderValue((int) CustomMath.round(surrenderValue,0));
				getNetAmountRecieved();
			}	
		}
		
		if(isStopped)
		{
			if(linkedMap.get(fpYear+term)==null)
			{	
				previewModel=new PreviewModel();
				linkedMap.put(fpYear+term, previewModel);
				previewModel.setAmountRecieved(getAmountRecieved(term));
			}
			else
			{
				previewModel=linkedMap.get(fpYear+term);
				previewModel.setAmountRecieved(previewModel.getAmountRecieved()+getAmountRecieved(term));
			}
		
		}
		
	
		
	}

	@Override
	public void stopCalculating() {
	}
	
	/**
	 * Sets the FABColumn field as well as returning it. Every int falls into exactly one band,
	 * e.g. 100000 gives FAB3 and 25000 gives FAB1.
	 */
	private String getFABCount()
	{
		if(sumAssured<=25000)
			FABColumn="FAB1";
		else if(sumAssured>=25001 && sumAssured<=50000)
			FABColumn="FAB2";
		else if(sumAssured>=50001 && sumAssured<=199999)
			FABColumn="FAB3";
		else if(sumAssured>=200000)
			FABColumn="FAB4";
		return FABColumn;
	}

	/**
	 * Full sum assured for policy years 1 to term, and 0 after that.
	 */
	private int getRiskCoverNormal(int currentYear,int plan_type) {
		
		if (currentYear <= term)
			return sumAssured;
		else
			return 0;
	}

	/**
	 * Adds the DAB sum on top of the normal cover while the policy year is within rcaPPT. When a
	 * maximum DAB age is set, the age must also not pass it, e.g. age 40 with max 70 covers year
	 * 30 but not year 31.
	 */
	private int getRiskCoverAccidential(int rca, int currentYear) {
		
		if(bim_data.getDabAgeMax()>0)
		{
			if (age+currentYear<=bim_data.getDabAgeMax() && currentYear <= rcaPPT)
				rca += bim_data.getSumDAB();
		}
		else
		{
			if (currentYear <= rcaPPT)
				rca += bim_data.getSumDAB();
		}
		return rca;
	}
	
	/**
	 * Starts at 0, so years after the term, and advance-covered years that match no branch, return
	 * 0.
	 */
	private int getPremium(int currentFPYear,int currentYear) {

		int premium=0;
		if (currentYear <=term) {
			int totalPremium=bim_data.getTotalPremium();

			if(bim_data.getDabAgeMax()>0)
			{
				if (currentYear+age> bim_data.getDabAgeMax())
					totalPremium = bim_data.getTotalPremium()-bim_data.getDabPremium();
			}
			else
			{
				// With no maximum DAB age configured, the DAB premium is dropped once the age
				// passes 70.
				if (age + currentYear > 70)
					totalPremium = bim_data.getTotalPremium()-bim_data.getDabPremium();
			}
			if(bim_data.getAdvPreYr()>0 && !mode.equalsIgnoreCase("Single"))
			{
				int advFPYear=bim_data.getAdvPreYr();
				int adv_yrs=bim_data.getAdvPreCount();
				if(bim_data.isAdvPreContinuation())
				{	
					// Under continuation, only years listed by getPremiumYears charge a premium;
					// all other years stay at 0.
					if(yearList.contains(currentFPYear))
					{	
						if(currentFPYear<advFPYear)
							premium=bim_data.getTotalPremium();
						else if(currentFPYear==advFPYear)
						{
							// The advance year pays the normal premium plus the advance amount,
							// e.g. 1000 with factors 2.5 and 1.0 gives 1000+2500 = 3500.
							premium=(int) CustomMath.round(totalPremium+(totalPremium*advModeFactor*advTFactor),0);
						}
						else if(currentFPYear>advFPYear)
						{
						// e.g. with fpYear 2020 and ppt 10 the last paying year is 2029; in 2026
						// with 5 advance years, 2031 is not before 2029, so only 3 years are
						// taken. The reloaded factor stays in the field for later years.
						int temp_adv_yr=(currentFPYear+adv_yrs)<(fpYear+ppt-1)?adv_yrs:((fpYear+ppt-1)-currentFPYear);   // fewer advance years when the premium paying term ends sooner
							if(temp_adv_yr<adv_yrs)
								advModeFactor=adapter.getAdvModeFactor(bim_data.getMode(), String.valueOf(temp_adv_yr));
							premium=(int) CustomMath.round(totalPremium*advModeFactor*advTFactor,0);
						}
					}	
				}		
				else
				{
					// Without continuation, years from advFPYear+1 through advFPYear+adv_yrs match
					// no branch and stay at 0, because the advance payment covers them.
					if(currentFPYear<advFPYear)
						premium=bim_data.getTotalPremium();
					else if(currentFPYear==advFPYear)
					{
						int temp_adv_yr=(currentFPYear+adv_yrs)<(fpYear+ppt-1)?adv_yrs:((fpYear+ppt-1)-currentFPYear);   // fewer advance years when the premium paying term ends sooner
						if(temp_adv_yr<adv_yrs)
							advModeFactor=adapter.getAdvModeFactor(bim_data.getMode(), String.valueOf(temp_adv_yr));
						premium=(int) CustomMath.round(totalPremium+(totalPremium*advModeFactor*advTFactor),0);
					}
					else if(currentFPYear>(advFPYear+adv_yrs))
						premium=totalPremium;
				}
			}
			else
				premium=totalPremium;
		}
		
		// Converts the yearly figure to the chosen payment mode; a zero premium stays zero.
		premium*=modeFactor;
		return premium;
	}
	
	/**
	 * The plain premium without DAB removal or advance adjustments, used for comparison, and zero
	 * after the term.
	 */
	private int getNormalAnnualPremium(int currentYear) {
		
		int normalAnnualPremium = bim_data.getTotalPremium();
		if(currentYear > term)
			normalAnnualPremium = 0;
		
		return normalAnnualPremium*modeFactor;
	}
	
	private int getAmountRecieved(int currentYear) {
		
		// Always 0, so the amount received comes only from values already in the row.
		return 0;
	}
	
	/**
	 * e.g. 5000 received against a 3000 premium gives net 2000 and own 0; 2000 received gives own
	 * 1000 and net 0. With nothing received, the whole premium is own.
	 */
	private void getNetAmountRecieved() {
		
		if(previewModel.getAmountRecieved()>0)
		{
			int net_amount=previewModel.getAmountRecieved() - previewModel.getPremium();
			if(net_amount>0)
			{
				previewModel.setPremiumOwn(0);
				previewModel.setNetAmountRecieved(net_amount);
			}
			else
			{
				previewModel.setPremiumOwn(Math.abs(net_amount));
				previewModel.setNetAmountRecieved(0);
			}
		}
		else
		{
			previewModel.setPremiumOwn(previewModel.getPremium());
			previewModel.setNetAmountRecieved(0);
		}
	}
	
	private double getSurrenderValue(int currentYear){
		
		// Always 0.0, so loan and surrender values come out as 0.
		return 0.0;
	}
	
	/**
	 * Loan is 90% of surrender, e.g. 10000 gives 9000. It also stores the surrender value in the
	 * field for the caller.
	 */
	private int getLoanValue(int currentYear) {
		
		surrenderValue = getSurrenderValue(currentYear);
		return (int)CustomMath.round(surrenderValue*90/100,0);
	}
	
	/**
	 * e.g. fp 2020, ppt 10, advance year 2023, count 3: years 2020 to 2023 are added, then each
	 * step jumps ahead, adding 2026, 2029 and 2032. The loop bound is checked before each jump, so
	 * the last year added can lie past fp_year+ppt.
	 */
	private ArrayList<Integer> getPremiumYears(int adv_yr,int adv_count,int ppt,int fp_year)
	{
		ArrayList<Integer> list=new ArrayList<Integer>();
		
		for(int count=fp_year;count<=(fp_year+ppt);count++)
		{	
		if(count<adv_yr)
			list.add(count);
		else if(count==adv_yr)
			list.add(count);
		else
		{
			// skip the years already covered by the advance premium
			count=count+adv_count-1;
			list.add(count);
		}
		}
		
		return list;
	}

}
