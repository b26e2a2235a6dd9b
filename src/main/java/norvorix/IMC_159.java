/*
 * Projects one policy plan year by year and merges the figures into a shared map keyed by calendar
 * year. calculatePlan reads the inputs from bimData and prepares the advance-premium factors and
 * year list. It then loops over policy years 0 through term, filling a PreviewModel per year with
 * cover, premium, payout, loan and surrender values. A year that already has a map entry gets
 * these values added to it instead of replaced. Progress goes to MainActivity's bars through its
 * handler, and stopCalculating ends the loop early through a volatile flag.
 */
package norvorix;

import android.content.Context;

import com.velberio.bliss_norvorix.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import util.CustomMath;
import util.DBAdapter;

public class IMC_159 implements IMC
{
	/**
	 * Written by stopCalculating, possibly from another thread, and checked by the loop condition
	 * before every policy year.
	 */
	private volatile boolean isStopped;
	private Context context;
	private BIMData bimData;	
	private DBAdapter adapter;
	/**
	 * Supplied by the caller and keyed by calendar year (fpYear plus offset), so entries written
	 * here can already hold figures from other plans.
	 */
	private Map<Integer, PreviewModel> linkedMap;
	private PreviewModel previewModel;
	private double advModeFactor=1.00, progress, mainProgress, incrementTerm, surrenderValue, advTFactor=1.00;
	private ArrayList<Integer> yearList;
	/**
	 * amountReceived is a running total kept across getAmountRecieved calls, so the maturity
	 * payout can subtract the staged payouts already made.
	 */
	private int ppt, fab, bonus, fpYear, modeFactor=1, plan=0, sumAssured, term, riskCoverNormal, rcaPPT, age, encashmentYear, amountReceived=0;
	private double Prem_val=0.00;
	private String FABColumn, dbPath;
	private List<String> columnNames;
	
	public IMC_159(Context context, String dbPath,BIMData bimData, Map<Integer, PreviewModel> map)
	{
		this.context=context;
		this.dbPath=dbPath;
		this.bimData=bimData;
		this.linkedMap=map;
	}
	
	@Override
	public void calculatePlan() 
	{
		age = bimData.getAge();
		plan = bimData.getPlan();
		bonus = bimData.getBonus();
		ppt = bimData.getPpt();
		// Limits the policy years in which accidental cover adds the DAB sum.
		rcaPPT = ppt;
		// Surrender and loan values stay zero until the zero-based loop index reaches this year.
		encashmentYear = 2;
		modeFactor = bimData.getModeFactor();		
		fpYear = bimData.getYear(bimData.getDate());		
		
		term = bimData.getTerm();
		MainActivity.setTermText(String.valueOf(plan), "0", "1/"+term);
    	fab= bimData.getFab();
		sumAssured = bimData.getSumAssured();
    	FABColumn = getFABCount();    	    
    	
    	// Advance-premium factors are loaded only for non-single modes with an advance year set;
    	// otherwise both factors keep their default 1.00.
    	boolean isSinglePay = (bimData.getMode().equalsIgnoreCase("Single")) ? true : false;
    	if(bimData.getAdvPreYr() > 0 && !isSinglePay)
    	{
    		adapter = DBAdapter.getAdapter(context, dbPath);
    		advModeFactor = adapter.getAdvModeFactor(bimData.getMode(), String.valueOf(bimData.getAdvPreCount()));
    		advTFactor = adapter.getAdvTFactor(bimData.getMode(), String.valueOf(12));
    		
    		if(bimData.isAdvPreContinuation())
    		{
    			yearList = getPremiumYears(bimData.getAdvPreYr(), bimData.getAdvPreCount(), bimData.getPpt(), fpYear);
    		}
    		
    	}
    	MainActivity.setTermText(String.valueOf(plan), "10", "1/"+term);

    	// After setup the term bar is at 10, and the remaining 90 is spread evenly over the years;
    	// term 20 gives 4.5 per year.
    	incrementTerm = 90.0/term;
		progress = 0;
    	// Runs term+1 times (i = 0..term); at i = term, getRiskCoverNormal(term+1) returns 0 and
    	// Math.min caps the progress shown.
    	for(int i = 0; i < (term+1) && !isStopped; i++)
    	{
    		previewModel=new PreviewModel();
    		
    		/*Updating RC-NORMAL Accrued of Each Policy Year*/
    		if(linkedMap.get(fpYear+i)!=null)
    		{
    			// Existing entry for this calendar year: its age and year are kept and each amount
    			// is added to the stored one.
    			previewModel=linkedMap.get(fpYear+i);
    			riskCoverNormal=getRiskCoverNormal(i+1, plan);
    			int premium = getPremium(fpYear+i, i+1);
    			int normalPremium = getNormalAnnualPremium(i+1);
    			
    			previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal()+riskCoverNormal);
    			previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential()+
    					getRiskCoverAccidential(riskCoverNormal, i+1));
    			previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium()+normalPremium);
    			previewModel.setPremium(previewModel.getPremium()+premium);
    			previewModel.setLoanValue(previewModel.getLoanValue()+getLoanValue(i));
    			surrenderValue=getSurrenderValue(i);
    			previewModel.setAmountRecieved(previewModel.getAmountRecieved()+getAmountRecieved(i));
    			previewModel.setSurrenderValue(previewModel.getSurrenderValue()+(int)CustomMath.round(surrenderValue, 0));
    		}
    		/*Filling Values for Each Policy Year*/
    		else
    		{
				previewModel=new PreviewModel();
				previewModel.setAge(age+i);
				previewModel.setYear(fpYear+i);
				
				linkedMap.put(fpYear+i, previewModel);
				riskCoverNormal=getRiskCoverNormal(i+1, plan);
				int premium = getPremium(fpYear+i, i+1);
				int normalPremium = getNormalAnnualPremium(i+1);

    			previewModel.setRiskCoverNormal(riskCoverNormal);
    			previewModel.setRiskCoverAccidential(getRiskCoverAccidential(previewModel.getRiskCoverNormal(),i+1));    			
    			previewModel.setNormalAnnualPremium(normalPremium);
    			previewModel.setPremium(premium);
    			previewModel.setAmountRecieved(getAmountRecieved(i));
    			previewModel.setLoanValue(getLoanValue(i));
    			surrenderValue=getSurrenderValue(i);
    			previewModel.setSurrenderValue((int)CustomMath.round(surrenderValue, 0));
    		}
			// Example: term 20, i = 4 gives 4.5*5+10 = 32.5.
			progress = incrementTerm*Math.min(i+1, term)+10;
			mainProgress=MainActivity.progressStatusPlan+((IdeaMixCalculator.incrementPlan*progress)/100.00);

        	// The runnable reads the progress fields when it runs, so it may show values from a
        	// later iteration.
        	MainActivity.progressBarHandler.post(new Runnable() 
        	{
                public void run() 
                {
        		MainActivity.progressBarTerm.setProgress((int)progress);
                MainActivity.progressBarPlan.setProgress((int)mainProgress);
                }
        	});

        	MainActivity.setTermText(String.valueOf(plan), String.valueOf((int)progress), Math.min(i+1, term)+"/"+term);
        	MainActivity.setPlanText(String.valueOf((int)mainProgress), IdeaMixCalculator.calculatedPlans+"/"+BIMData.getTotalPlans());
    	}
	}
	
	
	@Override
	public void stopCalculating() 
	{
		isStopped=true;
	}

	/**
	 * The bands cover every int value, for example 50000 gives FAB2, 150000 FAB3 and 200000 FAB4;
	 * the result is also left in FABColumn.
	 */
	private String getFABCount()
	{
		if(sumAssured <= 25000)
			FABColumn = "FAB1";
		else if(sumAssured >= 25001 && sumAssured <= 50000)
			FABColumn = "FAB2";
		else if(sumAssured >= 50001 && sumAssured <= 199999)
			FABColumn = "FAB3";
		else if(sumAssured >= 200000)
			FABColumn = "FAB4";
		return FABColumn;
	}
	
	private int getRiskCoverNormal(int policyYear, int plan)
	{
		double riskCoverNormal=0.00;
		double rcnaPart=0.00;
		double normalPart=0.00;
		double fabPart=0.00;
		// Early child years: for age 5 or under the limit is 7-age (age 3 gives years 1..4); for
		// ages 6 to 11 it is 2 years.
		if(this.age < 12 && policyYear <= ((this.age+2 <= 7) ? 7-this.age : 2))
		{
			Prem_val = bimData.getBasicPremium()*policyYear;
			
			/*Getting Loyality Rate*/
			double rcnaRate = DBAdapter.getAdapter(context, dbPath).getLoyality159(String.valueOf(this.term), String.valueOf(policyYear));
			// sumAssured/1000 is integer division, so 12500 counts as 12 thousands.
			rcnaPart = CustomMath.round(rcnaRate*(this.sumAssured/1000), 0);
			riskCoverNormal = CustomMath.round(Prem_val+rcnaPart, 0);
		}
		else if(policyYear <= term)
		{
		    /*Getting Loyality*/
			double val=DBAdapter.getAdapter(context, dbPath).getLoyality159(String.valueOf(this.term), String.valueOf(policyYear));
			rcnaPart = CustomMath.round(val*(this.sumAssured/1000), 0);
			    				    		
		    /*Getting Normal*/
			normalPart = this.sumAssured;
			
			/*Getting Bonus*/
			double bonusRate = (this.bonus*(policyYear)*this.sumAssured)/1000;
			
			/*Sum the Loyality,Normal,Bonus*/
			riskCoverNormal = CustomMath.round(normalPart+rcnaPart+bonusRate, 0);
			// The FAB amount joins only from policy year 15 up to the term and is added after
			// rounding on the final line.
			if(policyYear >= 15 && policyYear <= term)
			    /*Getting FAB*/
				fabPart = fab*this.sumAssured/1000;
		}
		else if(policyYear > term)
		{
			return 0;
		}
		
		return (int)CustomMath.round(riskCoverNormal+fabPart,0);
	}

	/**
	 * Starts from the normal cover and adds the DAB sum within the premium-paying years and, when
	 * a DAB age limit is set, only while age plus policy year stays within it.
	 */
	private int getRiskCoverAccidential(int normalRiskCover, int policyYear)
	{
		double riskcoverAccidential=normalRiskCover;
		if(bimData.getDabAgeMax() > 0)
		{
			/*CONDITION FOR DAB 1-GROUP*/
			if((policyYear+age <= bimData.getDabAgeMax()) && (policyYear <= rcaPPT))
			{
				riskcoverAccidential += bimData.getSumDAB(); 
			}
		}
		else
		{
			/*CONDITION FOR DAB 2-GROUP*/
			if(policyYear <= rcaPPT)
			{
				riskcoverAccidential += bimData.getSumDAB(); 
			}
		}
		return (int)riskcoverAccidential;
	}
	    
	/**
	 * Total premium during the paying years, less the DAB premium once age plus policy year passes
	 * the DAB limit (70 when none is given); zero after ppt, then scaled by modeFactor.
	 */
	private int getNormalAnnualPremium(int policyYear)
	{
		double normalAnnualPremium=0;
	    if(policyYear <= ppt)
	    {
	    	normalAnnualPremium = bimData.getTotalPremium();		
	    	if(bimData.getDabAgeMax() > 0)
	    	{
	    		if((policyYear+this.age) > bimData.getDabAgeMax())
	    			normalAnnualPremium = normalAnnualPremium-bimData.getDabPremium();
	    	}
	    	else
	    	{
	    		if((policyYear+this.age) > 70)
	    			normalAnnualPremium = normalAnnualPremium-bimData.getDabPremium();
	    	}
	    }
	    normalAnnualPremium  = normalAnnualPremium*modeFactor;
		return (int)normalAnnualPremium;
	}
	
	/**
	 * Applies the same DAB reduction as getNormalAnnualPremium, then the advance-premium rules; it
	 * depends on adapter and yearList prepared in calculatePlan.
	 */
	private int getPremium(int year, int policyYear)
	{
		double premium=0;
	    if(policyYear <= ppt)
	    {
	    double totalPremium = bimData.getTotalPremium();		
	    	if(bimData.getDabAgeMax() > 0)
	    	{
	    		if((policyYear+this.age) > bimData.getDabAgeMax())
	    			totalPremium = totalPremium-bimData.getDabPremium();
	    	}
	    	else
	    	{
	    		if((policyYear+this.age) > 70)
	    			totalPremium = totalPremium-bimData.getDabPremium();
	    	}
	    	
	    	if(bimData.getAdvPreYr() > 0)
	    	{
	    		int advPreYr = bimData.getAdvPreYr();
	    		int advTenure = bimData.getAdvPreCount();
	    		
	    		if(bimData.isAdvPreContinuation())
	    		{
	    			// With continuation, only years in yearList pay; the others stay 0.
	    			if(yearList.contains(year))
	    			{
	    				if(year < advPreYr)
	    					premium = bimData.getTotalPremium();
	    				else if(year == advPreYr)
	    					premium = (int)CustomMath.round(totalPremium+(totalPremium*advModeFactor*advTFactor), 0);
	    				else if(year > advPreYr)
	    				{
	    					int endYear = fpYear+ppt-1;
	    					
	    					// Tenure shrinks near the end: fpYear 2020, ppt 10 gives endYear 2029,
	    					// and advTenure 3 at year 2027 gives 2030 < 2029 false, so tenure 2.
	    					int tenure = (year+advTenure < endYear) ? advTenure : endYear - year;
	    					// The reloaded factor stays in advModeFactor for every later call.
	    					if(tenure < advTenure)
	    						advModeFactor = adapter.getAdvModeFactor(bimData.getMode(), String.valueOf(tenure));
	    					
	    					premium = (int)CustomMath.round(totalPremium*advModeFactor*advTFactor, 0);
	    					
	    				}

	    			}
	    		}
	    		else
	    		{
	    			// Without continuation, years after advPreYr up to advPreYr+advTenure stay 0,
	    			// since they are covered by the advance paid in advPreYr.
	    			if(year < advPreYr)
	    				premium = bimData.getTotalPremium();
	    			else if(year == advPreYr)
	    			{
	    					int endYear = fpYear+ppt-1;
	    					
	    					int tenure = (year+advTenure < endYear) ? advTenure : endYear - year;
	    			
	    					if(tenure < advTenure)
	    						advModeFactor = adapter.getAdvModeFactor(bimData.getMode(), String.valueOf(tenure));
	    					premium = (int)CustomMath.round(totalPremium+(totalPremium*advModeFactor*advTFactor), 0);
	    			}
	    			else if(year > advPreYr+advTenure && (year > advPreYr+advTenure))
	    				premium = totalPremium;
	    		}
	    	}
	    	else
	    	{
	    		premium = totalPremium;
	    	}
	    }
	    premium  = premium*modeFactor;
		return (int)premium;
	}
	
	/**
	 * Getting Each Year List
	 */
	private ArrayList<Integer> getPremiumYears(int advPreYr, int advPreCount, int ppt, int fpYear)
	{
		// Every year up to advPreYr is listed, then one year per advance block: fpYear 2020,
		// advPreYr 2022, count 3, ppt 10 gives 2020, 2021, 2022, 2025, 2028, 2031.
		ArrayList<Integer> yearList = new ArrayList<Integer>();
		for(int i = fpYear ; i <=(fpYear+ppt); i++)
		{
			if(i < advPreYr)
			{
				yearList.add(i);
			}
			else if( i == advPreYr)
			{
				yearList.add(i);
			}
			else
			{
				// Moving i forward skips the years covered by one advance payment; the loop's i++
				// then starts the next block.
				i = (i+advPreCount-1);
				yearList.add(i);
			}
		}
		
		return yearList;
	}
	
	/**
	 * Called with the zero-based index. It pays 20% of the sum assured when child age plus index
	 * is 18 or 20, and 30% at 22 or 24, adding each payment to amountReceived. At index term it
	 * pays the term's normal cover minus those payouts, for example cover minus 100000 after all
	 * four on a 100000 sum.
	 */
	private int getAmountRecieved(int policyYear)
	{
		double totalReceived = 0;
		if(bimData.getChildAge()+policyYear  == 18 || bimData.getChildAge()+policyYear  == 20)
		{
			totalReceived = (int)(sumAssured*0.2);
			this.amountReceived = (int)(this.amountReceived+totalReceived);
		}
		else if(bimData.getChildAge()+policyYear  == 22 || bimData.getChildAge()+policyYear  == 24)
		{
			totalReceived = (int)(sumAssured*0.3);
			this.amountReceived = (int)(this.amountReceived+totalReceived);
		}		
		else if(policyYear == term)
		{
			totalReceived = getRiskCoverNormal(term, plan)-this.amountReceived;
		}
			
		return (int)totalReceived;
	}

	private int getLoanValue(int policyYear)
	{
	    double loanValue = 0;
	    // Loan value is 90% of the surrender value for the same year, truncated to int.
	    loanValue = getSurrenderValue(policyYear)*.90;
		return (int)loanValue;
	}
	
	/**
	 * Between encashmentYear and term, a paid-up value (sumAssured scaled by years paid over ppt,
	 * plus accrued bonus) is multiplied by the table's SV percentage. Example: 100000, ppt 10,
	 * year 5, bonus 40 gives 70000, and a factor of 30 gives 21000.
	 */
	private double getSurrenderValue(int policyYear)
	{	
		surrenderValue = 0;
		if(policyYear >= encashmentYear && policyYear < term)
		{
			double val1 = (double)sumAssured*(double)(policyYear <= ppt ? policyYear : ppt)/(double)ppt+(sumAssured*bimData.getBonus()/1000*(policyYear));
			double val2 = DBAdapter.getAdapter(context, dbPath).getSurrenderFactor(policyYear, term, "SV");
			surrenderValue = CustomMath.round(val1*val2/100.00, 0);
		}
		return surrenderValue;
	}

	@Override
	public void calculateCrorpatiPlan() {
		
	}

	@Override
	public void calculateBlissPlan() {
		
	}

	@Override
	public void calculateBlissPlan(String blissType) {
		
	}

	/**
	 * Returns null; no column list is built here.
	 */
	@Override
	public List<String> getColumnNames() {
		return null;
	}

	@Override
	public void calculateSpecificPlan() {
		
	}
	
}
