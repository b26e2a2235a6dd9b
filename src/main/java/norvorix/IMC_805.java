/*
 * Builds a year-by-year illustration for one plan and merges it into a map keyed by calendar year
 * that other plans may already have filled. calculatePlan reads its inputs from bimData and sets
 * the mode factor. It loads advance-premium factors when needed, then walks term+1 years, either
 * adding each year's cover, premiums, loan and surrender values to an existing PreviewModel or
 * creating a new one. getRiskCoverNormal keeps a running fund in value, valueL and Percent, so it
 * must run once per year in ascending order before getLoanValue, getSurrenderValue and
 * getAmountRecieved read that fund. Progress is posted to MainActivity, and stopCalculating ends
 * the loop between years.
 */
package norvorix;

import android.content.Context;

import com.velberio.bliss_norvorix.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import util.CustomMath;
import util.DBAdapter;

public class IMC_805 implements IMC
{

	private int age;
	private int rcaPPT;
	private int ppt;
	private int bonus;
	private int encashmentYear;
	private String Mode;
	private int Plan;
	private int fpYear;
	private int fab;
	private int sumAssured;
	private double Premium1 = 0;
	private float tax;
	private String FABColumn;
	/**
	 * Basic premium scaled to a yearly amount; it keeps its previous value when the mode matches
	 * none of the four strings below.
	 */
	private int Premium;
	/**
	 * Both advance factors stay at 1 unless an advance-premium year is set and the mode is not
	 * Single.
	 */
	private double advModeFactor = 1;
	private double advTFactor = 1;
	private int modeFactor = 1;
	private double progress;
	private double mainProgress;
	private double incrementTerm;

	private BIMData bimData;
	private DBAdapter adapter;		
	private Context context;
	private Map<Integer,PreviewModel> linkedMap;

	private int riskCoverNormal;
	private double surrenderValue;
	private int plan = 0;
	private int term;
	/**
	 * Percent, value and valueL carry the fund from one year's getRiskCoverNormal call to the next
	 * and are read by the loan, surrender and maturity helpers.
	 */
	private double Percent = 0;
	private double value = 0;
	private double valueL = 0;
	private double LC_val = 0;
	private List<String> columnNames;

	private PreviewModel previewModel; 
	private ArrayList<Integer> yearList;
	/**
	 * Volatile so that a stop set from another thread is seen by the year loop.
	 */
	private volatile boolean isStopped;
	private String dbPath;
	
	public IMC_805(Context con,String dbPath,BIMData bimData,Map<Integer,PreviewModel> linkedMap)
	{
		this.context=con;
		this.dbPath=dbPath;
		this.bimData=bimData;
		this.linkedMap=linkedMap;

	}

	public void calculatePlan() 
	{
		this.age = bimData.getAge();
		this.plan = bimData.getPlan();
		this.bonus = bimData.getBonus();
		this.ppt = bimData.getPpt();
		this.rcaPPT = this.ppt;
		this.encashmentYear = 2;
		this.Plan = bimData.getPlan();
		this.modeFactor =bimData.getModeFactor();
		this.Mode =bimData.getMode();
		this.fpYear = bimData.getYear(bimData.getDate());
		this.term = bimData.getTerm();
		MainActivity.setTermText(String.valueOf(this.plan),"0",1+"/"+term);
		this.fab = bimData.getFab();
		this.sumAssured = bimData.getSumAssured();
		this.tax = BIMData.getTax() / 100.0F;
		this.FABColumn = getFABCount();
		// Example: halfYearly with a basic premium of 5000 gives modeFactor 2 and Premium 10000;
		// any other mode keeps the mode factor read from bimData.
		if(Mode.equals("Yearly"))
		{
			Premium =  bimData.getBasicPremium();
			this.modeFactor = 1;
			
		}
		else if(Mode.equals("halfYearly"))
		{
			this.modeFactor = 2;
			Premium =  (bimData.getBasicPremium()*2);
		}
		else if(Mode.equals("Quarterly"))
		{
			this.modeFactor = 4;
			Premium =  (bimData.getBasicPremium()*4);
		}
		else if(Mode.equals("Monthly(Ecs)"))
		{
			this.modeFactor = 12;
			Premium =  (bimData.getBasicPremium()*12);
		}
		boolean single=bimData.getMode().equalsIgnoreCase("Single");
		if(bimData.getAdvPreYr()>0 && !single)
		{
			adapter = DBAdapter.getAdapter(context, dbPath);
			advModeFactor = adapter.getAdvModeFactor(bimData
					.getMode(), String.valueOf(bimData
							.getAdvPreCount()));
			advTFactor = adapter.getAdvTFactor(bimData
					.getMode(), String.valueOf(12));
			// yearList is built only for continuation, and getPremium reads it only on that path.
			if(bimData.isAdvPreContinuation())
				yearList=getPremiumYears(bimData.getAdvPreYr(),bimData.getAdvPreCount(),bimData.getPpt(),fpYear);
			
		}

		MainActivity.setTermText(String.valueOf(this.plan),"10",1+"/"+term);
		// The first 10 percent covers setup and the other 90 is spread over the term; with term 20
		// each year adds 4.5, reaching 100.
		incrementTerm = (90/(double)this.term);
		progress=0;
		// i runs from 0 to term inclusive and yearNo is i+1; Math.min keeps the shown counter at
		// term on the last pass.
		for(int i=0;i<this.term+1&&!isStopped;i++)
		{
			previewModel=new PreviewModel();
			// An existing entry holds another plan's figures for this year, so values are added to
			// it and its age and year are left as they are.
			if(linkedMap.get(fpYear+i)!=null)
			{
				previewModel=linkedMap.get(fpYear+i);
				riskCoverNormal=getRiskCoverNormal(i+1, plan);

				int premium=getPremium((fpYear+i),i+1);

				int Annualpremium = getNormalAnnualPremium(i+1);
				previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal()+riskCoverNormal);
				previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential()+getRiskCoverAccidential(riskCoverNormal, i+1));
				previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium()+Annualpremium);
				previewModel.setPremium(previewModel.getPremium()+premium);
				previewModel.setLoanValue(previewModel.getLoanValue()+getLoanValue(i));
				previewModel.setSurrenderValue((int)CustomMath.round(previewModel.getSurrenderValue()+surrenderValue, 0));
			}

			else
			{
				previewModel=new PreviewModel();	
				previewModel.setAge(age+i);
				previewModel.setYear(fpYear+i);
				linkedMap.put(fpYear+i, previewModel);
				riskCoverNormal=getRiskCoverNormal(i+1, plan);

				int premium=getPremium((fpYear+i),i+1);

				int Annualpremium = getNormalAnnualPremium(i+1);
				previewModel.setRiskCoverNormal(riskCoverNormal);
				previewModel.setRiskCoverAccidential(getRiskCoverAccidential(previewModel.getRiskCoverNormal(), i+1));
				previewModel.setNormalAnnualPremium(Annualpremium);
				previewModel.setPremium(premium);
				previewModel.setLoanValue(getLoanValue(i));
				previewModel.setSurrenderValue((int)CustomMath.round(surrenderValue, 0));
			}
			progress=10+((incrementTerm*Math.min(i+1, this.term)));
			mainProgress = MainActivity.progressStatusPlan  + (IdeaMixCalculator.incrementPlan * progress/100);
			// The runnable reads progress and mainProgress when it runs, so it may show a later
			// year's values.
			MainActivity.progressBarHandler.post(new Runnable() 
			{
	            public void run() 
	            {
	            	MainActivity.progressBarTerm.setProgress((int)progress);
					MainActivity.progressBarPlan.setProgress((int)mainProgress);
	            }
	        });
			MainActivity.setTermText(String.valueOf(plan),String.valueOf((int)progress),Math.min(i+1, this.term)+"/"+this.term);
			MainActivity.setPlanText(String.valueOf((int)mainProgress),IdeaMixCalculator.calculatedPlans+"/"+BIMData.getTotalPlans());
		}//end of loop
		// The maturity amount goes into the entry at fpYear+term, and only when the run was not
		// stopped.
		if(!isStopped)
		{
				if(linkedMap.get(fpYear+this.term)==null)
				{
					previewModel=new PreviewModel();
					linkedMap.put(fpYear+this.term, previewModel);
					previewModel.setAmountRecieved(getAmountRecieved(this.term));
				}
				else
				{
					previewModel=linkedMap.get(fpYear+this.term);
					previewModel.setAmountRecieved(previewModel.getAmountRecieved()+getAmountRecieved(this.term));
				}
		}
	}

	/**
	 * Picks the column by sum-assured band, e.g. 60000 gives FAB3; the bands cover every int
	 * value.
	 */
	private String getFABCount() 
	{
		if (sumAssured <= 25000) 
		{
			FABColumn = "FAB1";
		} 
		else if (sumAssured >= 25001 && sumAssured <= 50000) 
		{
			FABColumn = "FAB2";
		} 
		else if (sumAssured >= 50001 && sumAssured <= 199999) 
		{
			FABColumn = "FAB3";
		} 
		else if (sumAssured >= 200000) 
		{
			FABColumn = "FAB4";
		}
		return FABColumn;
	}

	private int getRiskCoverNormal(int j , int riskCoverTerm)
	{
		double sumAssured= 0;
		String RC = "";
		double lsaPer=1.05;
		double pPT=0;
		int riskCoverNormal=0;

		// j becomes the 0-based policy year.
		j=j-1;
		sumAssured =  bimData.getSumAssured();

		// The allocation row is Reg1 for the first year, Reg23 for years two and three, and RegSub
		// after that.
		if (j==0) 
		{
			RC = "Reg1";
		} 
		else if (j==1 || j==2) 
		{
			RC = "Reg23";
		} 
		else if (j>2)
		{
			RC = "RegSub";
		}
		// Example: basic premium 10000 and j 2 give 30000 paid and a floor of 31500, so a sum
		// assured of 25000 is raised to 31500.
		pPT = bimData.getBasicPremium()*(j+1);
		lsaPer = CustomMath.round(1.05*pPT,0);

		// the cover is at least 105% of the premiums paid so far
		if(sumAssured <= lsaPer)
		{
			sumAssured = lsaPer;
		}

		adapter = DBAdapter.getAdapter(context, dbPath);
		Premium1 = Premium;
		
		 double per1=0;
		 
		 int planValue=this.Plan;
		 
		 // Only plans 805 and 806 are computed; any other plan returns 0 and leaves the fund
		 // unchanged.
		 if(planValue==805 ||planValue==806)
		 {	
			 per1 = adapter.getAllocation(RC, "Allocation_"+riskCoverTerm, "0");

			 // The mortality charge is a per-thousand rate at attained age times sum assured; the
			 // expense charge is 10 percent of it times 1.03.
			 LC_val =  (adapter.getExpense("Expense_"+riskCoverTerm,String.valueOf(bimData.getAge()+j)) * sumAssured) / 1000;

			 double LC_ExpCharge = LC_val * (1.03 * 0.10);

			  // With pptUpto below 2 the mortality charge is dropped in every year and the expense
			  // charge is kept only in the first year.
			  if(bimData.getPptUpto() < 2)
			  {
				  if(j>0)
				  {
					  LC_ExpCharge=0;
				  }
				  LC_val=0;
			  }
			  else if(bimData.getPptUpto()>=2 && (j) > bimData.getPptUpto()-1)
			  {
				  LC_ExpCharge=0;
				  LC_val=0;
			  }

			 double deduction=0;

			 // Charges and the unallocated part of the premium come off only within the term and
			 // the paying years.
			 if((j)<term && (j)<bimData.getPptUpto())
			 {
				 deduction=LC_val+LC_ExpCharge+Premium1*(1-per1);
			 }

			 Premium1= Premium1-deduction;
			 
			 if(bimData.getPptUpto()>= 2&& (j)<term)
			 {
				if(j<=bimData.getPptUpto())
				{
					double additionalbonus = (bimData.getAdditionalBonus()/100);
 					Percent =  additionalbonus + 0.06;
				}
				else
				{
					Percent = 0.05;
				}
					// Example: net premium 9000, previous fund 20000 and Percent 0.08 give 9000 +
					// 20000 + 1600 = 30600.
					if((j) == 0)
					{
						value = Premium1;
						valueL = value;
					}
					else
					{
						value = (Premium1 + valueL + CustomMath.round(valueL*Percent, 0));
						valueL  = value;
					}

    					double SA = 0;

					// While premiums are due the cover is sum assured plus fund; after that it is
					// the fund alone.
					if((j)<=bimData.getPptUpto()-1)
					{
						SA =  sumAssured + valueL;
						riskCoverNormal = (int)CustomMath.round(SA + 0,0);
					}
					else
					{
						SA = valueL;
						riskCoverNormal = (int)CustomMath.round(SA + 0,0);
					}
				}
				else if(bimData.getPptUpto() < 2&& (j)<=term)
				{

					if((j) == 0)
					{
						riskCoverNormal = (int)CustomMath.round((Premium + sumAssured),0);
						value = Premium;
						valueL = Premium;
						riskCoverNormal = (int)CustomMath.round(riskCoverNormal+0,0);
					}

					else if((j)==bimData.getPptUpto())
					{
						this.value = (Premium + valueL + Math.round((this.valueL*((bimData.getAdditionalBonus()/100)+0.06))));
						valueL = this.value;
						riskCoverNormal = (int)CustomMath.round(Math.round(valueL)+0.0,0);
					}

					else
					{
						this.value = CustomMath.round(Premium + valueL + Math.round((valueL*0.05)), 0);
						valueL = this.value;
						riskCoverNormal = (int)CustomMath.round(Math.round(valueL)+0.0,0);
					}
}
		}
		return riskCoverNormal;
	}


	/**
	 * Adds the DAB sum within the first rcaPPT years, and when a DAB age limit is set, only while
	 * age plus yearNo stays within it.
	 */
	private int getRiskCoverAccidential(int rcAN,int yearNo)
	{
		if(bimData.getDabAgeMax()>0)
		{
			if((age+yearNo)<=bimData.getDabAgeMax())
			{
				if(yearNo<=rcaPPT)
					rcAN+=bimData.getSumDAB();
			}
		}
		else
		{
			if(yearNo<=rcaPPT)
				rcAN+=bimData.getSumDAB();
		}
		return rcAN;
	}

	/**
	 * Zero after the premium-paying term; otherwise the basic premium times the mode factor.
	 */
	private int getNormalAnnualPremium(int yearNo)
	{
		int totalPremium = 0;
		if(yearNo<=ppt)
			totalPremium=bimData.getBasicPremium();
		return totalPremium*modeFactor;
	}


	/**
	 * Returns zero after ppt, otherwise times modeFactor. The DAB premium is removed past the DAB
	 * age limit, or past 70 when no limit is set.
	 */
	private int getPremium(int calendarYear,int yearNo)
	{
		int premium = 0;
		if(yearNo<=ppt)
		{
			int totalPremium=bimData.getTotalPremium();
			if(bimData.getDabAgeMax()>0)
			{
				if((yearNo+age)>bimData.getDabAgeMax())
					totalPremium=bimData.getTotalPremium()-bimData.getDabPremium();
			}
			else
			{
				if((yearNo+age)>70)
					totalPremium=bimData.getTotalPremium()-bimData.getDabPremium();
			}
			if(bimData.getAdvPreYr()>0)
			{
				int advPremiumYr=0;
				int advPremiumCnt=0;
				advPremiumYr=bimData.getAdvPreYr();
				advPremiumCnt=bimData.getAdvPreCount();
				if(!bimData.isAdvPreContinuation())
				{
					if(calendarYear<advPremiumYr)
						premium=bimData.getTotalPremium();
					else if(calendarYear==advPremiumYr)
					{
						// The count is cut to the paying years left. With ppt 10 and the advance
						// in policy year 8, a count of 3 becomes 2, and the factor is read again
						// for 2.
						int advancePremiumCount = (calendarYear+advPremiumCnt<fpYear+ppt-1)?advPremiumCnt:fpYear+ppt-1-calendarYear;
						if(advancePremiumCount<advPremiumCnt)
						{
							advModeFactor=adapter.getAdvModeFactor(bimData
									.getMode(), String.valueOf(advancePremiumCount));	
						}
						premium=(int)CustomMath.round(totalPremium+(totalPremium*advModeFactor)*advTFactor, 0);
					}
					else if(calendarYear>advPremiumYr)
					{
						if(calendarYear>advPremiumYr+advPremiumCnt)
						{
							premium=totalPremium;
						}
					}
				}
				else
				{
					// with continuation only the listed years carry a premium
					if(yearList.contains(calendarYear))
					{
						if(calendarYear<advPremiumYr)
							premium=bimData.getTotalPremium();
						else if(calendarYear == advPremiumYr)
						{
							premium=(int)CustomMath.round(totalPremium+(totalPremium*advModeFactor)*advTFactor, 0);
						}
						else if(calendarYear>advPremiumYr)
						{
							int advancePremiumCount = (calendarYear+advPremiumCnt<fpYear+ppt-1)?advPremiumCnt:fpYear+ppt-1-calendarYear;
							if(advancePremiumCount<advPremiumCnt)
							{
								advModeFactor=adapter.getAdvModeFactor(bimData.getMode(), String.valueOf(advancePremiumCount));
					
							}
							
							premium=(int)CustomMath.round((totalPremium*advModeFactor)*advTFactor, 0);
						}	
					}
				}
			}
			else
			{
				premium=totalPremium;
			}
		}
		return premium*modeFactor;
	}

	/**
	 * Years up to the advance year are listed; each later step jumps advPreCount-1 ahead. First
	 * year 1, advance year 3, count 3 and ppt 10 give 1, 2, 3, 6, 9, 12.
	 */
	private ArrayList<Integer> getPremiumYears(int advPreYr,
			int advPreCount, int ppt,int fpYear) {
		ArrayList<Integer> advanceYears = new ArrayList<Integer>();
		for (int i = fpYear; i <= fpYear+ppt; i++) {
			if (i < advPreYr) {
				advanceYears.add(i);
			}
			else if (i == advPreYr) {
				advanceYears.add(i);
			} else {
				i = (i + advPreCount) - 1;
				advanceYears.add(i);
			}
		}
		return advanceYears;
	}
	
	/**
	 * At the term the fund grows once more by Percent and is truncated, e.g. 100000 at 0.08 gives
	 * 108000.
	 */
	private int getAmountRecieved(int yrNo)
	{
		if(bimData.getTerm()==yrNo)
			return (int)(valueL+(Percent*valueL));
		else
			return 0;
	}

	/**
	 * From the second year within the term, when pptUpto is at least 2, the loan is 60 percent of
	 * the fund, or zero below 1000. It also stores the surrender value that calculatePlan reads.
	 */
	private int getLoanValue(int i)
	{
		int loanVal=0;
		double loanD=0;
		double sV=0;
		if(bimData.getPptUpto()>=2&&i<term)
		{
			if(i>0)
			{
				loanD=Math.round((valueL *0.6));
				if(loanD<1000)
				{
					loanD=0;
				}
				loanVal=0+(int)loanD;
			}
		}
		
		sV=getSurrenderValue(i);
		surrenderValue=0+sV;
		return loanVal;
	}

	/**
	 * Equals the fund from the fourth policy year within the term, when pptUpto is at least 2.
	 */
	private double getSurrenderValue(int yr)
	{
		double sVal=0;
		if(bimData.getPptUpto()>=2&&yr<term)
		{
			if(yr>2)
			{
				sVal=0+valueL;
			}	
		}
		return sVal;
	}
	
	@Override
	public List<String> getColumnNames() 
	{
		return columnNames;
	}
	
	@Override
	public void stopCalculating() 
	{
		isStopped=true;
		
	}

	/**
	 * These plan variants do nothing in this class.
	 */
	@Override
	public void calculateBlissPlan(String blissType) {
		
	}

	@Override
	public void calculateBlissPlan() {
		
	}

	@Override
	public void calculateCrorpatiPlan() {
		
	}

	@Override
	public void calculateSpecificPlan() {
		
	}

}
