/*
 * Projects a unit-linked policy year by year into a shared map of PreviewModel rows keyed by
 * calendar year. calculateSpecificPlan reads its inputs from bimData and a mortality rate from the
 * database. For each policy year up to the term plus the settlement years, it then computes the
 * NAV, charges, risk covers, premiums, encashment value and amounts received. A row already in
 * linkedMap gets these values added to its totals; a missing row is created, stored and filled.
 * getChargesDeducted carries unit and charge fields from one year to the next, so years must be
 * processed in order starting from year one.
 */
package norvorix;

import android.content.Context;

import java.util.List;
import java.util.Map;

import util.CustomMath;
import util.DBAdapter;

public class IMC_852 implements IMC
{
	private PreviewModel previewModel;
	/**
	 * modeFactor stays 1, so premiums pass through unscaled; mat_amnt keeps the maturity balance
	 * across loop iterations while settlement instalments are subtracted from it.
	 */
	private int age = 0, plan=0, sumAssured, term, bonus, fab, ppt, setlmntYr=1, modeFactor=1, encashmentYear, rcaPPT, fpYear, mat_amnt;
	private DBAdapter adapter;
	private String FABColumn, dbPath;
	private BIMData bimData;
	private Map<Integer, PreviewModel> linkedMap;
	private Context context;
	/**
	 * AllocationRate 0.967 means 96.7% of the basic premium buys units; the unit and charge fields
	 * are overwritten by each getChargesDeducted call and read by the next one.
	 */
	private double setlmnt_amnt, PreviousNavRate=0, AllocationRate=0.967,PACCharge=0,UnitOnAccount=0,AllUnitOnAccount=0,CurrentUnits=0,LCValue,MortalityCharges,surrenderValue;
	/**
	 * Set by stopCalculating and tested before every loop iteration; it is never reset, so later
	 * calls skip the yearly loop entirely.
	 */
	private boolean isStopped;

	public IMC_852(Context context, String dbPath, BIMData bimData, Map<Integer, PreviewModel> linkedMap)
	{
		this.context = context;
		this.dbPath = dbPath;
		this.bimData 	= bimData;
		this.linkedMap = linkedMap;
	}
	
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
	public void calculatePlan() {
		
	}

	@Override
	public List<String> getColumnNames() 
	{
		return null;
	}
	
	@Override
	public void calculateSpecificPlan()
	{
		age             = bimData.getAge();
		plan            = bimData.getPlan();
		bonus			= bimData.getBonus();
		rcaPPT 			= ppt			= bimData.getPpt();
		term 			= bimData.getTerm();
		setlmntYr		= bimData.getStlmntYr();
		encashmentYear 	= 5;
		fpYear			= bimData.getYear(bimData.getDate());
		fab 			= bimData.getFab();
		sumAssured		= bimData.getSumAssured();
		// Must follow the sumAssured assignment, since the band is chosen from it.
		FABColumn 		= getFABCount();
		
		// For example, sumAssured 100000 and a rate of 2.5 give an LCValue of 250 per year.
		MortalityCharges = getMortalityCharge(age);
		// Life cover charge per 1000 of sum assured
		LCValue = (double)sumAssured * MortalityCharges / 1000;
		
		
		// i is zero-based, the policy year is i+1 and the calendar year is fpYear+i; with term 10
		// and setlmntYr 1 there are 11 iterations, and i==10 is the maturity year.
		for(int i=0; i < (term+setlmntYr) && !isStopped; i++)
		{
			// Rows already present, such as those from another plan, are summed into rather than
			// replaced.
			if(linkedMap.get(fpYear+i) != null)
			{
				previewModel    = new PreviewModel();
				previewModel	= linkedMap.get(fpYear+i);
				
				double calculatedNAV = getNAV_Value(i+1);
				previewModel.setNavValue(previewModel.getNavValue()+calculatedNAV);
				previewModel.setChargesDeducted(previewModel.getChargesDeducted() + getChargesDeducted(i+1,calculatedNAV));
				
				int riskCoverNormal=getRiskCoverNormal(i+1,plan,calculatedNAV);
				int calculatedPremium=getPremium(i+fpYear,i+1);
				int calculatedNAP=getNormalAnnualPremium(i+1);
				
				previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal()+riskCoverNormal);
				previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential()+getRiskCoverAccidential(riskCoverNormal,i+1));
				previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium()+calculatedNAP);
				previewModel.setPremium(previewModel.getPremium() + calculatedPremium);		
				
				previewModel.setLoanValue(previewModel.getLoanValue());
				
				//Encashment Value|SurrenderValue
				previewModel.setSurrenderValue((int) CustomMath.round(previewModel.getSurrenderValue()+getEncashmentValue(i+1,calculatedNAV), 0));
				
				//Amount Received
				
				if(i==term)
					mat_amnt=getAmountRecieved(i,calculatedNAV);
				
				// With settlement years, maturity is paid in instalments of the fund at term times
				// the factor per 1000; e.g. 100000 and factor 250 pay 25000 a year, and the
				// balance still unpaid is added to both risk covers.
				if(setlmntYr>1)
				{
					setlmnt_amnt = ((double)getAmountRecieved(term,calculatedNAV) * getSettlementFactor()) / 1000;
					
					if(i>=term)
					{
						mat_amnt-=(int)Math.round(setlmnt_amnt);
						
						if(mat_amnt>0)
						{
							previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal()+mat_amnt);
							previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential()+mat_amnt);
						}
						
						previewModel.setAmountRecieved(previewModel.getAmountRecieved() + (int) Math.round(setlmnt_amnt));
					}
				}
				else	
					previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved(i,calculatedNAV));
					
				// Runs after the amount received is set, because it reads that value from the
				// current row.
				getNetAmountRecieved();
			}	
			else
			{
				// A new row is registered in linkedMap before it is filled, so the same object is
				// updated in place.
				previewModel 		= new PreviewModel();
				previewModel.setAge(age + i);
				previewModel.setYear(fpYear+i);
				linkedMap.put(fpYear + i, previewModel);
				
				double calculatedNAV = getNAV_Value((i+1));
				previewModel.setNavValue(calculatedNAV);
				previewModel.setChargesDeducted(getChargesDeducted(i+1,calculatedNAV));
				
				
				//RCA, Premium, Annual Premium
				int riskCoverNormal=getRiskCoverNormal(i+1,plan,calculatedNAV);
				int calculatedPremium=getPremium(i+fpYear,i+1);
				int calculatedNAP=getNormalAnnualPremium(i+1);
				
				previewModel.setRiskCoverNormal(riskCoverNormal);
				previewModel.setRiskCoverAccidential(getRiskCoverAccidential(riskCoverNormal,i+1));
				previewModel.setNormalAnnualPremium(calculatedNAP);
				previewModel.setPremium(calculatedPremium);
				
				
				previewModel.setLoanValue(0);
				//Encashment Value|SurrenderValue
				previewModel.setSurrenderValue((int) CustomMath.round(getEncashmentValue(i+1,calculatedNAV), 0));
				
				//Amount Received
				if(i==term)
					mat_amnt=getAmountRecieved(i,calculatedNAV);
				
				if(setlmntYr>1)
				{
					setlmnt_amnt = ((double)getAmountRecieved(term,calculatedNAV) * getSettlementFactor()) / 1000;
					
					
					if(i>=term)
					{
						mat_amnt-=(int)Math.round(setlmnt_amnt);
						
						if(mat_amnt>0)
						{
							previewModel.setRiskCoverNormal(mat_amnt);
							previewModel.setRiskCoverAccidential(mat_amnt);
						}
						previewModel.setAmountRecieved((int) Math.round(setlmnt_amnt));
					}
				}
				else	
					previewModel.setAmountRecieved(getAmountRecieved(i,calculatedNAV));
				
				
				//Net Amount Received
				getNetAmountRecieved();
			}
		}
	}
	
	//************UNITS STARTS**********************************************************************************************
	
	
	private double getSettlementFactor()
	{
		adapter = DBAdapter.getAdapter(context, dbPath);
		return adapter.getSettlementFactor(String.valueOf(bimData.getStlmntYr()), "Yearly");
	}
	private double getMortalityCharge(int age)
	{
		adapter = DBAdapter.getAdapter(context, dbPath);
		return adapter.getMortalityCharge( String.valueOf(age));
	}
	
	/**
	 * Maps the sum assured to a band name; e.g. 30000 falls in FAB2 and 200000 in FAB4.
	 */
	private String getFABCount()
	{
		if(sumAssured<=25000)
			FABColumn="FAB1";
		else if (sumAssured>=25001 && sumAssured<=50000)
			FABColumn="FAB2";
		else if (sumAssured>=50001 && sumAssured<=199999)
			FABColumn="FAB3";
		else if (sumAssured>=200000)
			FABColumn="FAB4";

		return FABColumn;
	}
	/**
	 * Gives zero after the term; otherwise it returns the larger of a premium multiple and the
	 * fund value. For ages under 8, early years use the premium less charges. Over 55 the multiple
	 * is 7x the total premium, else 10x; e.g. a total premium of 12000 at age 30 gives 120000.
	 */
	private int getRiskCoverNormal(int i, int plan, double calculatedNAV)
	{
		double rpNormal=0;
		int sb;
		double fundValue;
		long basicPremium=bimData.getBasicPremium();
		
		if(i>=(term+1))
			return 0;
		else
		{
			double chargesDeducted = getTotalCharges(i);
			
			if(age<8)
			{
				if(i==1 && age==7)
					rpNormal=(basicPremium-chargesDeducted);
				else if(i==2 && age!=7)
					rpNormal=((2*(basicPremium))-chargesDeducted);
				else if(i==1 && age!=7)
					rpNormal=(basicPremium-chargesDeducted);
				else
					rpNormal=((bimData.getTotalPremium() * 10));
			}
			else if(age>55)
				rpNormal=bimData.getTotalPremium()*7;
			else
				rpNormal=((bimData.getTotalPremium() * 10));
			
			// The multiple is truncated to int before it is compared with the fund value.
			sb=(int)rpNormal;
			fundValue=getFundValue(i,calculatedNAV);
			
			rpNormal=(sb>fundValue)?sb:fundValue;
			
			return (int)rpNormal;
		}
	}
	/**
	 * The DAB sum is added only when it is positive, the age is over 18 and the year is within the
	 * term.
	 */
	private int getRiskCoverAccidential(int rcn, int i)
	{
		if(bimData.getSumDAB()>0 && bimData.getAge()>18)
			if(i<=term)
				rcn=rcn+bimData.getSumDAB();
		return rcn;
	}
	/**
	 * Within ppt, year 1 uses the total premium and later years the second premium. Once age+year
	 * passes the DAB maximum age, or 70 when none is set, the DAB premium is dropped; e.g. age 65
	 * in year 6 gives 71 > 70. Years after ppt give 0.
	 */
	private int getNormalAnnualPremium(int i)
	{
		int premium=0;
		if(i<=ppt)
			{
			premium=(i>1)?bimData.getSecondPremium():bimData.getTotalPremium();
			if(bimData.getDabAgeMax()>0)
				{
					if((i+age)>bimData.getDabAgeMax())
						premium=bimData.getTotalPremium()-bimData.getDabPremium();
				}
			else if((i+age)>70)
				premium=bimData.getTotalPremium()-bimData.getDabPremium();
		}
		return (premium*modeFactor);
	}
	private int getPremium(int fpYear, int i)
	{
		int premium=0;
		if(i<=ppt)
			{
			premium=(i>1)?bimData.getSecondPremium():bimData.getTotalPremium();
			if(bimData.getDabAgeMax()>0)
				{
					if((i+age)>bimData.getDabAgeMax())
						premium=bimData.getTotalPremium()-bimData.getDabPremium();
				}
			else if((i+age)>70)
				premium=bimData.getTotalPremium()-bimData.getDabPremium();
			
		}
		return (premium*modeFactor);
	}	
	/**
	 * The caller passes the zero-based i, so year==term is policy year term+1, and the fund is
	 * valued at year+1.
	 */
	private int getAmountRecieved(int year,double calculatedNAV)
	{
		int fundValue=0;
		if(bimData.getTerm()==year)
			fundValue=(int)(getFundValue(year+1,calculatedNAV));
		return fundValue;
	}
	private void getNetAmountRecieved()
	{
		
		// A positive amount becomes the net amount with no own premium; otherwise the whole
		// premium counts as paid by the holder.
		if(previewModel.getAmountRecieved()>0)
		{
			int amount= previewModel.getAmountRecieved();
			if(amount>0)
			{
				previewModel.setPremiumOwn(0);
				previewModel.setNetAmountRecieved(amount);
			}
			else
			{
				previewModel.setPremiumOwn(Math.abs(amount));
				previewModel.setNetAmountRecieved(0);
			}
		}
		else 
			{
				previewModel.setPremiumOwn(previewModel.getPremium());
				previewModel.setNetAmountRecieved(0);
			}
	}
	/**
	 * NAV compounds from the initial price; initial 10 with 8% growth gives 10, 10.8 and 11.664
	 * for years 1 to 3.
	 */
	private double getNAV_Value(int yrNo)
	{
		double initialNAVPrice = 0.0;
		for(int i = 0; i < yrNo; i++)
		{
			if (i==0)
				initialNAVPrice=bimData.getInitial_NAV();
			else
				initialNAVPrice += ((bimData.getGrowth_NAV() * initialNAVPrice) / 100.00);
		}
		return initialNAVPrice;
	}

	/**
	 * Charges are the monthly admin charge times 12 plus life cover, with 18% added on both; year
	 * 1 also adds the unallocated 3.3% of premium. For example, LCValue 250 and basic premium
	 * 12000 give (1200+250)*1.18 + 396 = 2107.
	 */
	private double getChargesDeducted(int year,double calculatedNAV)
	{
		long basicPremium=bimData.getBasicPremium();
		double result=0.0;
		if (year<(term+1)) {

			if (year == 1) {
				PACCharge = 100 * 12;
				UnitOnAccount = 0;
			} else if (year == 2) {
				PACCharge = 70 * 12;
				UnitOnAccount = AllUnitOnAccount;
			} else if (year < 6) {
				PACCharge = Math.pow(1.03, year) * 70 * 12;
				UnitOnAccount = AllUnitOnAccount;
			} else {
				PACCharge = Math.pow(1.03, year) * 52.17 * 12;
				UnitOnAccount = AllUnitOnAccount;
			}

			result = (PACCharge + LCValue + (PACCharge + LCValue) * 18 / 100);

			CurrentUnits = (((basicPremium * AllocationRate) - result) / calculatedNAV);



            if (year == 1) {
                result = (result + (1 - AllocationRate) * basicPremium);
            }

            double NAVDeducted = 0;
            // From year 2, charges are taken as units at the current NAV and no newly bought units
            // are recorded.
            if (year > 1) {
                NAVDeducted = result / calculatedNAV;
                CurrentUnits = 0.0;
            }

            AllUnitOnAccount = UnitOnAccount +CurrentUnits - NAVDeducted;

		}
		return result;
	}
	
	/**
	 * Allocation charge is 7.5% in year 1, 5% in years 2 to 4 and 3% after, using integer division
	 * after year 1, so 12345 at 5% gives 617. Mortality comes from the database for ages of 7 or
	 * more, and DAB costs 0.4 per 1000. The total is raised by 14%.
	 */
	private double getTotalCharges(int year)
	{
		double xs,lc,dab;
		long basicPremium=bimData.getBasicPremium(),sum=bimData.getSumAssured();
		double result=0;
		
		if(year==1)
			xs	=	(7.5 * (double)basicPremium)/100.00;
		else
			xs	= (2<=year && year<=4) ? (5 * (long)basicPremium)/100 : (3 * (long)basicPremium)/100;
		
		if(bimData.getAge()>=7)
		{
			lc	=	((double)sum * (double)((DBAdapter.getAdapter(context,dbPath)).getMortalCharges(String.valueOf(bimData.getPlan()), String.valueOf(bimData.getAge()))))/1000;
		}
		else
			lc=0;
		
		if (bimData.getDabPremium()>0 && bimData.getAge()>=18) {
			dab=(1D*sum*0.4)/1000;
		}else
			dab=0;
			
		//Monthly PAC charge of the given year
				double calculatedCharge=0;
				// Monthly admin charge runs 100, 70, 72.1, 74.263, 76.49, then resets to 52.17 in
				// year 6 and grows 3% a year after that.
				for(int j=1;j<=year;j++)
				{
					if(j==1)
						calculatedCharge=100;
					else if(j==2)
						calculatedCharge=70;
					else if(j==3)
						calculatedCharge=70*1.03;
					else if(j==4||j==5)
						calculatedCharge=calculatedCharge*1.03;
					else if(j==6)
						calculatedCharge=52.17;
					else
						calculatedCharge=calculatedCharge*1.03;
				}
				
		result=xs+lc+dab+(calculatedCharge*(double)12);
		result=result+0.14*result;
		return result;
	}
	/**
	 * Each year's premium less total charges buys units at that year's NAV; the summed units are
	 * valued at the NAV passed in.
	 */
	private double getFundValue(int yrNo, double calculatedNAV)
	{
		double result=0.00;
		long inBasicPremium=0;
		
		inBasicPremium=bimData.getBasicPremium();
		
		for(int i = 1; i <= yrNo; i++)
			result+=(inBasicPremium-(double)getTotalCharges(i))/getNAV_Value(i);
		
		return (result*calculatedNAV);
	}
	/**
	 * Only years after encashmentYear (5) have a value, and the year after the term is excluded.
	 */
	private double getEncashmentValue(int year,double calculatedNAV)
	{
		double result = 0.00;
		
		if (year > encashmentYear && (bimData.getTerm()+1)!=year)
		{
			result = getFundValue(year,calculatedNAV);
		}			
		return result;
	}	
	@Override
	public void stopCalculating() {
		isStopped = true;
	}
	
	
}
