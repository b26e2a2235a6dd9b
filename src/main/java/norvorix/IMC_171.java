/*
 * Projects one policy's year-by-year figures and adds them into a map of preview rows keyed by
 * calendar year, which the caller supplies so several plans can be summed. calculatePlan reads the
 * inputs from bimData. When an advance premium applies to a non-single mode, it also loads advance
 * factors from the database. For each policy year it then computes risk cover, accidental cover,
 * premiums, loan and surrender value, and either adds them to an existing row or creates one. The
 * helpers keep running state in fields, so they must be called once per policy year in order from
 * 1. Progress goes to MainActivity after each year, and stopCalculating ends the loop early.
 */
package norvorix;

import android.content.Context;

import com.velberio.bliss_norvorix.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import util.CustomMath;
import util.DBAdapter;

public class IMC_171 implements IMC
{
	private Context context;
	private String dbPath;
	private BIMData bimData;
	private DBAdapter adapter;
	private Map<Integer, PreviewModel> linkedMap;
	private PreviewModel previewModel;
	private ArrayList<Integer> yearList;

	private List<String> columnNames;
	private int plan=0;
	private int age;
	private int fpYear;
	private int bonus;
	private int sumAssured;
	private int ppt, rcaPPT, term, modeFactor=1,encashmentYear;
	private int riskCoverNormal;

	private float tax;
	private double incrementTerm;
	private double progress;
	private double mainProgress;
	private double advModeFactor=1;
	private double advTFactor = 1;
	/**
	 * Volatile because stopCalculating can be called from another thread than the one running the
	 * loop in calculatePlan.
	 */
	private volatile boolean isStopped;
	
    private int fab;
	private String FABColumn;
	/**
	 * Compounded sum assured carried from one policy year to the next; newSumAssured feeds the
	 * risk cover, and newSumAssured1 is a separate chain for the surrender value so the two
	 * callers do not disturb each other.
	 */
	private double newSumAssured=0;
	private double newSumAssured1=0;
	private double surrenderValue;

	public IMC_171(Context context, String dbPath, BIMData bimData, Map<Integer, PreviewModel> linkedMap)
	{
		this.context = context;
		this.dbPath = dbPath;
		this.bimData = bimData;
		this.linkedMap = linkedMap;
	}

	@Override
	public void calculatePlan()
	{
		age = bimData.getAge();
		plan = bimData.getPlan();
		bonus = bimData.getBonus();
		// rcaPPT is the premium-paying term used when deciding whether accidental cover still
		// applies.
		rcaPPT=ppt = bimData.getPpt();
		encashmentYear=1;
		modeFactor = bimData.getModeFactor();
		fpYear = bimData.getYear(bimData.getDate());
		term = bimData.getTerm();
		MainActivity.setTermText(String.valueOf(plan), "0", "1/"+term);

		fab = bimData.getFab();
		sumAssured = bimData.getSumAssured();
		tax = BIMData.getTax()/100f;
		FABColumn=getFABCount();
		boolean isSingle = bimData.getMode().equalsIgnoreCase("Single");
		// The adapter and both advance factors are set only here, and getPremium relies on them
		// whenever an advance premium year is given.
		if(bimData.getAdvPreYr()>0 && (!isSingle))
		{
			adapter = DBAdapter.getAdapter(context, dbPath);

			advModeFactor=adapter.getAdvModeFactor(bimData.getMode(),String.valueOf(bimData.getAdvPreCount()));
			advTFactor = adapter.getAdvTFactor(bimData.getMode(), String.valueOf(12));
			if(bimData.isAdvPreContinuation())
			{
				// Built only for continuation, where getPremium charges a year only if it is in
				// this list.
				yearList = getPremiumYears(bimData.getAdvPreYr(),bimData.getAdvPreCount(),bimData.getPpt(), fpYear);
			}
	
		}

		MainActivity.setTermText(String.valueOf(plan),"10", "1/"+term);
		// Splits the remaining 90 points of term progress evenly over the years, so the last year
		// brings progress to 100.
		incrementTerm = 90/(double)term;
		progress = 0;
		// isStopped is checked before each year, so a stop takes effect between years and never in
		// the middle of one.
		for(int i=0; i<term && (!isStopped); i++)
		{
			previewModel = new PreviewModel();
			// Rows are keyed by calendar year, so an existing row came from another plan and each
			// value is added to it rather than replacing it.
			if(linkedMap.get(fpYear+i)!=null)
			{
				previewModel=linkedMap.get(fpYear+i);
				riskCoverNormal = getRiskCoverNormal(i+1,plan);
				int premium = getPremium(fpYear+i,i+1);
				int annualPremium = getNormalAnnualPremium(i+1);
				previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal()+riskCoverNormal);
				previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential()+ getRiskCoverAccidential(riskCoverNormal,i+1));
				previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium() + annualPremium);
				previewModel.setPremium(previewModel.getPremium() + premium);
				previewModel.setLoanValue(previewModel.getLoanValue() + getLoanValue(i));
				surrenderValue = getSurrenderValue(i+1);
				previewModel.setSurrenderValue((int)CustomMath.round(previewModel.getSurrenderValue()+surrenderValue, 0));
			}
			else
			{
				// No row yet for this calendar year, so one is created with the insured's age in
				// that year and stored before it is filled.
				previewModel = new PreviewModel();
				previewModel.setAge(age+i);
				previewModel.setYear(fpYear+i);
				linkedMap.put(fpYear+i, previewModel);

				riskCoverNormal = getRiskCoverNormal(i+1, plan);
				int premium = getPremium(fpYear+i,i+1);
				int annualPremium = getNormalAnnualPremium(i+1);
				previewModel.setRiskCoverNormal(riskCoverNormal);
				previewModel.setRiskCoverAccidential(getRiskCoverAccidential(previewModel.getRiskCoverNormal(),i+1));
				previewModel.setNormalAnnualPremium(annualPremium);
				previewModel.setPremium(premium);
				previewModel.setLoanValue(getLoanValue(i));
				surrenderValue = getSurrenderValue(i+1);
				previewModel.setSurrenderValue((int) (CustomMath.round(surrenderValue,0)));
				
			}
			// the first 10% of the term progress is taken by the setup above
			progress = 10 + (incrementTerm*(i+1));
			// Scales this term's progress by the share of the whole run given to one plan, and
			// adds it to the progress of plans already done.
			mainProgress = (MainActivity.progressStatusPlan + (((IdeaMixCalculator.incrementPlan*progress)/100)));
			// The bars are set inside the posted runnable on the handler's thread; it reads the
			// progress fields when it runs, so it shows their values at that moment.
			MainActivity.progressBarHandler.post(new Runnable() {

				@Override
				public void run()
				{
					MainActivity.progressBarTerm.setProgress((int) progress);
					MainActivity.progressBarPlan.setProgress((int) mainProgress);
				}
			});
			MainActivity.setTermText(String.valueOf(plan), String.valueOf((int)progress), (i+1)+"/"+term);
			MainActivity.setPlanText(String.valueOf((int)mainProgress), IdeaMixCalculator.calculatedPlans+"/"+BIMData.getTotalPlans());
			
		}

		// Skipped after a stop, so a cancelled run adds no maturity amount; the maturity row sits
		// one year after the last policy year.
		if(!isStopped)
		{
		if(linkedMap.get(fpYear+term)==null)
		{
			previewModel = new PreviewModel();
			linkedMap.put(fpYear+term, previewModel);
			previewModel.setAmountRecieved(getAmountRecieved(term));
		}
		else
		{
			previewModel = linkedMap.get(fpYear+term);
			previewModel.setAmountRecieved(previewModel.getAmountRecieved()+getAmountRecieved(term));
		}
		}
		
		
	}
	
	/**
	 * Picks the band by sum assured: up to 25000 is FAB1, 25001 to 50000 is FAB2, 50001 to 199999
	 * is FAB3 and 200000 or more is FAB4, so every int value falls in exactly one band.
	 */
	private String getFABCount()
	{
		if(sumAssured<=25000)
		{
			FABColumn="FAB1";
		}
		else if(sumAssured>=25001 && sumAssured<=50000)
		{
			FABColumn="FAB2";
		}
		else if(sumAssured>=50001 && sumAssured<=199999)
		{
			FABColumn="FAB3";
		}
		else if(sumAssured>=200000)
		{
			FABColumn="FAB4";
		}
		return FABColumn;
	}
	

	/**
	 * Grows the sum assured by a loyalty rate per thousand, 50 for a five-year term and 55
	 * otherwise, compounding on the previous year's value, then adds getSumTR; a policy year below
	 * 1 gives 0.
	 */
	private int getRiskCoverNormal(int policyYear,int plan)
	 {
		    int loyality;
			if(term==5)
			{
				loyality=50;
			}
			else
			{
				loyality=55;
			}
	
	        if(policyYear==1)
	        {
	            // The first growth uses int division: 100000 at rate 55 gives 100000 + 5500 =
	            // 105500.
	            newSumAssured = CustomMath.round(sumAssured+((sumAssured*loyality/1000)*policyYear),0);
	            return (int) CustomMath.round(newSumAssured+bimData.getSumTR(),0);
	        }
	        else if(policyYear>1)
	        {
	            // Later years compound in double arithmetic: 105500 * 55 / 1000 = 5802.5 is added
	            // and the sum rounded, so a year must not be skipped.
	            newSumAssured = CustomMath.round(newSumAssured+((newSumAssured*loyality)/1000),0);
	            return (int) CustomMath.round(newSumAssured+bimData.getSumTR(),0);
	        }
	        return 0;
	    }
	/**
	 * Same compounding as getRiskCoverNormal without getSumTR; policy year 0 returns 0 and leaves
	 * newSumAssured1 untouched, which lets surrender for year 1 start the chain.
	 */
	private int getNewSumAssured(int policyYear,int plan)
	{
		int loyality;
		if(term==5)
		{
			loyality=50;
		}
		else
		{
			loyality=55;
		}
        if(policyYear==1)
        {
            newSumAssured1 = CustomMath.round(sumAssured+((sumAssured*loyality/1000)*policyYear),0);
            return (int) CustomMath.round(newSumAssured1,0);
        }
        else if(policyYear>1)
        {
            newSumAssured1 = CustomMath.round(newSumAssured1+((newSumAssured1*loyality)/1000),0);
            return (int) CustomMath.round(newSumAssured1,0);
        }
		return 0;
	}
	/**
	 * Adds the DAB sum while the policy year is within rcaPPT; when a DAB age limit is set, the
	 * insured's age in that year must also be at most that limit.
	 */
	private int getRiskCoverAccidential(int cover, int policyYear)
	{
		if(bimData.getDabAgeMax()>0)
		{
		if((policyYear+age)<=bimData.getDabAgeMax() && policyYear <= rcaPPT)
		{
			cover += bimData.getSumDAB();
		}
		}
		else if(policyYear <= rcaPPT)
		{
			cover += bimData.getSumDAB();
		}
		return cover;
	}

	/**
	 * Within the paying term the total premium is used, minus the DAB premium once age plus policy
	 * year passes the DAB age limit, or passes 70 when no limit is set; after the term it is 0,
	 * and the result is scaled by modeFactor.
	 */
	private int getNormalAnnualPremium(int policyYear) 
	{
		int premium = 0;
		if(policyYear<=ppt)
		{

			premium  = bimData.getTotalPremium();
			if(bimData.getDabAgeMax()>0)
			{
			if(policyYear+age > bimData.getDabAgeMax())
			{
				premium = bimData.getTotalPremium();
				premium = premium - bimData.getDabPremium();
			}
			}
			else
			{
				if(age+policyYear>70)
				{
			    	 premium = bimData.getTotalPremium()-bimData.getDabPremium();
				}
			}
			
		}
		return premium*modeFactor;
	}

	private int getPremium(int currentYear, int policyYear)
	{
		int premium = 0;
		if(policyYear<=ppt)
		{
			premium  = bimData.getTotalPremium();
			if(bimData.getDabAgeMax()>0)
			{
			if(policyYear+age>bimData.getDabAgeMax())
			{
				premium  = bimData.getTotalPremium();
				premium = premium - bimData.getDabPremium();
			}
			}
			else
			{
				if(age+policyYear>70)
				{
			    	 premium = bimData.getTotalPremium()-bimData.getDabPremium();
				}
			}
			// From here the advance premium year is a calendar year compared against currentYear,
			// and getAdvPreCount is the number of instalments paid ahead.
			if(bimData.getAdvPreYr()>0)
			{
				int year = bimData.getAdvPreYr();
				int year1 = bimData.getAdvPreCount();
				if(bimData.isAdvPreContinuation())
				{
					// Years not in the list are covered by an earlier advance payment, so they
					// carry no premium.
					if(yearList.contains(currentYear))
					{
						if(currentYear<year)
						{
							premium = bimData.getTotalPremium();
						}
						else if(currentYear==year)
						{
							premium=(int) CustomMath.round(premium+(premium*advModeFactor*advTFactor),0);
						}
						else if(currentYear>year)
						{
							// Limits the advance count to the premium years left; with fpYear
							// 2020, ppt 10 and an advance in 2027 for 5 instalments, 2027 + 5 is
							// not below 2029, so only 2 are left.
							int cYear = year1;
							if((currentYear+year1)<(fpYear+ppt-1))
							{
								cYear = year1;
							}
							else
							{
								cYear = fpYear+ppt-1-currentYear;
							}
							// A shorter count looks up its own factor and stores it in
							// advModeFactor, so later years reuse that factor.
							if(cYear<year1)
							{
								advModeFactor = adapter.getAdvModeFactor(bimData.getMode(), String.valueOf(
										cYear));

								premium = (int) CustomMath.round(premium*advModeFactor*advTFactor,0);
							}
							else
							{
							premium = (int) CustomMath.round(premium*advModeFactor*advTFactor,0);
							}
						}
					}
					else
					{
						premium = 0;
					}
					
				}
				else
				{
					// Without continuation the advance year pays the regular premium plus the
					// advance, years up to advance year plus count pay nothing, and later years
					// pay the regular premium again.
					if(currentYear<year)
					{
						premium = bimData.getTotalPremium();
					}
					else if(currentYear==year)
					{
						int cYear = year1;
						if((currentYear+year1)<(fpYear+ppt-1))
						{
							cYear = year1;
						}
						else
						{
							cYear = fpYear+ppt-1-currentYear;
						}
						if(cYear<year1)
						{
							advModeFactor = adapter.getAdvModeFactor(bimData.getMode(), String.valueOf(
									cYear));

							premium = (int) CustomMath.round(premium+(premium*advModeFactor*advTFactor),0);
						}
						else
						{
						premium = (int) CustomMath.round(premium+(premium*advModeFactor*advTFactor),0);
						}
					}
					else if(currentYear>(year+year1))
					{
						// the regular premium is due again after the advance period
					}
					else if(currentYear>year)
					{
						premium = 0;
					}
				}
			}
		}
		else
		{
			premium = 0;
		}
		return premium*modeFactor;
	}
	
	/**
	 * Lists the calendar years from fpYear to fpYear + ppt in which a premium falls due: each year
	 * up to the advance year, then one year in every year1.
	 */
	private ArrayList<Integer> getPremiumYears(int year,int year1,int ppt,int fpYear)
	{
		ArrayList<Integer> yearList = new ArrayList<Integer>();
		for(int i=fpYear; i<=(fpYear+ppt);i++)
		{
			if(i<year)
			{
		     yearList.add(i);
			}
			else if(i==year)
			{
				yearList.add(i);
			}
			else
			{
				// Jumps over the years the advance covers; with fpYear 2020, ppt 10, advance year
				// 2022 and year1 3 the list is 2020, 2021, 2022, 2025, 2028, 2031, as the bound is
				// checked before the jump.
				i = i+year1-1;
				yearList.add(i);
			}
		}
		return yearList;
	}
	
	/**
	 * Relies on riskCoverNormal still holding the final policy year's cover, so it must run after
	 * the yearly loop.
	 */
	private int getAmountRecieved(int policyYear)
	{
		if(bimData.getTerm()==policyYear)
		{
			// Takes getSumTR back out of the cover, since getRiskCoverNormal added it, and adds
			// the loyalty rate per thousand of the sum assured.
			return (int) (riskCoverNormal+((bimData.getLoyality()*sumAssured)/1000.0) - bimData.getSumTR());
		}
		return 0;
	}

	/**
	 * Applies a percentage to the compounded sum assured of the previous year. In policy year 1
	 * nothing is computed and the field's current value is returned, which is 0 on a new instance.
	 */
	private double getSurrenderValue(int policyYear)
	{
		double surrValue = getNewSumAssured(policyYear-1,plan);
		if(policyYear>encashmentYear)
		{
				    if(term==5)
				  	{
				   		if(policyYear==2)
					  	{
					    	// A five-year term pays 90.5, 92.5, 95 and 97.5 percent for years 2 to
					    	// 5, and nothing later.
					    	surrValue = CustomMath.round(surrValue*9050/10000,0);
					  	}
				  		else if(policyYear==3)
					  	{
					  		surrValue = CustomMath.round(surrValue*9250/10000,0);
					  	}
				  		else if(policyYear==4)
					  	{
					  		surrValue = CustomMath.round(surrValue*9500/10000,0);
					  	}
				  		else if(policyYear==5)
					  	{
					  		surrValue = CustomMath.round(surrValue*9750/10000,0);
					  	}
				  		else
						{
					  		surrValue = 0;
						}
				   	 surrenderValue = surrValue;
				  	}
				    else
				    {
				  		if(policyYear==2)
					  	{
					    	// Other terms run from 81 percent in year 2 up to 97.5 percent in year
					    	// 10, and pay nothing after that.
					    	surrValue = CustomMath.round(surrValue*8100/10000,0);
					  	}
				  		else if(policyYear==3)
					  	{
					  		surrValue = CustomMath.round(surrValue*8300/10000,0);
					  	}
				  		else if(policyYear==4)
					  	{
					  		surrValue = CustomMath.round(surrValue*8500/10000,0);
					  	}
				  		else if(policyYear==5)
					  	{
					  		surrValue = CustomMath.round(surrValue*8700/10000,0);
					  	}
				  		else if(policyYear==6)
					  	{
					  		surrValue = CustomMath.round(surrValue*8900/10000,0);
					  	}
				  		else if(policyYear==7)
					  	{
					  		surrValue = CustomMath.round(surrValue*9100/10000,0);
					  	}
				  		else if(policyYear==8)
					  	{
					  		surrValue = CustomMath.round(surrValue*9300/10000,0);
					  	}
				  		else if(policyYear==9)
					  	{
					  		surrValue = CustomMath.round(surrValue*9500/10000,0);
					  	}
				  		else if(policyYear==10)
					  	{
					  		surrValue = CustomMath.round(surrValue*9750/10000,0);
					  	}
				  		else
						{
					  		surrValue = 0;
						}
				   	 surrenderValue = surrValue;
				  	}
		}
		return surrenderValue;
	}
	@Override
	public void calculateCrorpatiPlan()
	{
	}

	@Override
	public void calculateBlissPlan(String blissType)
	{

	}
	
	@Override
	public void calculateBlissPlan()
	{

	}
	
	@Override
	public void calculateSpecificPlan()
	{
		
	}

	@Override
	public List<String> getColumnNames()
	{
		return columnNames;
	}
	@Override
	public void stopCalculating()
	{
		// Only sets the flag; the loop in calculatePlan sees it before its next year.
		isStopped = true;
	}
	
	private int getLoanValue(int i) 
	{
		return 0;
	}

}
