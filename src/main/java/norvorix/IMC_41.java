/*
 * Builds a year-by-year projection for one plan and merges it into a map keyed by calendar year
 * that may already hold figures from other plans, reporting progress to the main activity as it
 * runs. calculatePlan reads its inputs from BIMData and looks up advance-premium factors and bonus
 * and FAB rates in the database. For each policy year it computes premium, normal annual premium,
 * risk cover, accidental cover, loan value and surrender value, then either stores them in a new
 * PreviewModel or adds them to the one already in the map. stopCalculating sets a volatile flag
 * that the loop checks each year, so another thread can end the run early.
 */
package norvorix;

import android.content.Context;

import com.velberio.bliss_norvorix.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import util.CustomMath;
import util.DBAdapter;

public class IMC_41 implements IMC {

	private int age;
	private int ppt,rcaPPT;
	private int encashmentYear;
	private int bonus;
	private int fpYear;
	private int term;
	private int dabYear;
	private int fab;
	private int sumAssured;
	private float tax;
	private double advModeFactor=1.0;
	private double advTFactor=1.0;
	private int modeFactor=1;
	private Context context;
	private String dbPath;
	private DBAdapter adapter;
	private Map<Integer, PreviewModel> linkedMap;
	private PreviewModel previewModel;
	private double surrenderValue;
	private int riskCoverNormal;
	private ArrayList<Integer> yearList;
	private BIMData bimData;
	private double incrementTerm;
	private double progress;
	private double mainProgress;
	private List<String> columnNames;
	private String FABColumn;
	/**
	 * Volatile so that a write from stopCalculating on another thread is seen by the loop
	 * condition in calculatePlan.
	 */
	private volatile boolean isStopped;
	
	public IMC_41(final Context context,String dbPath,BIMData bimData ,Map<Integer, PreviewModel> linkedMap) {
		this.context=context;
		this.dbPath=dbPath;
		this.bimData=bimData;
		this.linkedMap = linkedMap;
	}

	
	public List<String> getColumnNames() {
		return null;
	}

	public void calculatePlan() {
		age=bimData.getChildAge();
		int plan=bimData.getPlan();
		bonus=bimData.getBonus();
		ppt=bimData.getPpt();
		rcaPPT=ppt;
		// With this set to 1, getSurrenderValue gives 0 for policy year 1 and a value from year 2
		// onward.
		encashmentYear=1;
		if(plan==41){
			dabYear=21;
		}else{
			dabYear=18;
		}
		modeFactor=bimData.getModeFactor();
		fpYear=bimData.getYear(bimData.getDate());
		term=bimData.getTerm();
		MainActivity.setTermText(String.valueOf(plan) ,"0", "1/"+String.valueOf(term));
		
		fab=bimData.getFab();

		sumAssured = bimData.getSumAssured();
		// Converts the percentage to a fraction, e.g. 12.5 becomes 0.125.
		tax = BIMData.getTax()/100.0F;
			
		boolean isSingleInstallment=bimData.getMode().equalsIgnoreCase("Single");
	
		// Advance factors are loaded only for a non-Single mode with advance years set; otherwise
		// both stay 1.0 and yearList stays unset.
		if(bimData.getAdvPreYr()>0)
			if(!isSingleInstallment){
				adapter=DBAdapter.getAdapter(context, dbPath);
				advModeFactor=adapter.getAdvModeFactor(bimData.getMode(), String.valueOf(bimData.getAdvPreCount()));
				advTFactor=adapter.getAdvTFactor(bimData.getMode(), String.valueOf(12));
				if(bimData.isAdvPreContinuation()){
					yearList=getPremiumYears(bimData.getAdvPreYr(), bimData.getAdvPreCount(), bimData.getPpt(), fpYear);
				}
			}
		MainActivity.setTermText(String.valueOf(plan) ,"10", "1/"+String.valueOf(term));

		// Spreads the remaining 90 points of term progress over the years, e.g. term 15 gives 6
		// per year, reaching 100 after year 15.
		incrementTerm=90D/(double)term;
		progress=0;
		
		for( int i=0;i<term && !isStopped;i++){
			previewModel=new PreviewModel();

			// When another plan already filled this year, the values below are added to it rather
			// than replacing it, so the map holds totals.
			if(linkedMap.get(fpYear+i)==null)
			{
				previewModel=new PreviewModel();
				linkedMap.put(fpYear+i,previewModel);
				previewModel.setAge(bimData.getParentAge() +i);
				previewModel.setYear(fpYear+i);
				// getPremium takes the calendar year and the 1-based policy year.
				final int premium=getPremium(fpYear+i,i+1);
				final int normalAnnualPremium=getNormalAnnualPremium(i+1);
				riskCoverNormal=getRiskCoverNormal(i+1,premium);
				previewModel.setRiskCoverNormal(riskCoverNormal);
				previewModel.setRiskCoverAccidential(getRiskCoverAccidential(previewModel.getRiskCoverNormal(),i+1));
				previewModel.setNormalAnnualPremium(normalAnnualPremium);
				previewModel.setPremium(premium);
				// getLoanValue must run before the next line because it updates the surrenderValue
				// field that the next line reads.
				previewModel.setLoanValue(getLoanValue(i));
				previewModel.setSurrenderValue((int)CustomMath.round(surrenderValue, 0));
			}
			else
			{
				previewModel=new PreviewModel();
				previewModel=linkedMap.get(fpYear+i);
				final int premium=getPremium(fpYear+i,i+1);
				final int normalAnnualPremium=getNormalAnnualPremium(i+1);
				riskCoverNormal=getRiskCoverNormal(i+1,premium);
				previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal()+riskCoverNormal);
				previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential()+getRiskCoverAccidential(riskCoverNormal,i+1));
				previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium()+normalAnnualPremium);
				previewModel.setPremium(previewModel.getPremium()+premium);
				previewModel.setLoanValue(previewModel.getLoanValue()+getLoanValue(i));
				previewModel.setSurrenderValue((int) CustomMath.round(previewModel.getSurrenderValue()+surrenderValue, 0));
				

			}

			progress = 10 + (incrementTerm*(i+1));
			// Scales this plan's 0–100 progress by the per-plan share and adds it to the progress
			// already reached by earlier plans.
			mainProgress=MainActivity.progressStatusPlan+(double)(IdeaMixCalculator.incrementPlan*progress)/100;
			// The runnable reads the fields when it runs on the handler's thread, so it may show
			// values from a later year.
			MainActivity.progressBarHandler.post(new Runnable() {
				public void run() {
					MainActivity.progressBarTerm.setProgress((int) progress);
					MainActivity.progressBarPlan.setProgress((int) mainProgress);
				}
			});

			MainActivity.setTermText(String.valueOf(plan),String.valueOf((int)progress) ,(i+1)+ "/"+String.valueOf(term));
			MainActivity.setPlanText(String.valueOf((int)mainProgress), IdeaMixCalculator.calculatedPlans +"/"+ BIMData.getTotalPlans());
			
		}
		// Skipped after a stop; the amount goes in the year after the last loop year and uses
		// riskCoverNormal from the final iteration.
		if(!isStopped)
		if(linkedMap.get(fpYear+term)==null)
		{
			previewModel=new PreviewModel();
			linkedMap.put(fpYear+term,previewModel);

			previewModel.setAmountRecieved(getAmountRecieved(term));
		}
		else
		{
			previewModel=linkedMap.get(fpYear+term);
			previewModel.setAmountRecieved(previewModel.getAmountRecieved()+getAmountRecieved(term));

		}
	
		
	}	

	
	/**
	 * Bands: up to 25000 is FAB1, 25001–50000 FAB2, 50001–199999 FAB3, and 200000 up FAB4, so
	 * every int falls in exactly one band; e.g. 60000 gives FAB3.
	 */
	private String getFABCount(int sumAssured){
		if(sumAssured<=25000)
			FABColumn="FAB1";
		else if(sumAssured>=25001 && sumAssured<=50000 )
			FABColumn="FAB2";
		else if(sumAssured>=50001 && sumAssured<=199999)
			FABColumn="FAB3";			
		else if(sumAssured>=200000)
			FABColumn="FAB4";
		
		return FABColumn;
	}
	
	private int getRiskCoverNormal(int year,int premium){
		int bonusAmount = 0;
		double returnAmount =0;
		double fabAmount=0;
		int sumReturned=0;
		String bonusColumn="";
		int fabFactor=0;
		
		// Once the child's age plus the year passes 18, cover is sum assured plus bonus; before
		// that it is the basic premium times the years paid.
		if(age+year>18){
			int term=this.term;
			// Bonus column from the term: over 20 is b21, 16–20 b16, 11–15 b11, under 11 b1.
			if(term>20)
				bonusColumn="b21";
			else if(term>= 16 && term<=20)
				bonusColumn="b16";
			else if(term>= 11 && term<=15)
				bonusColumn="b11";
			else if(term<11)
				bonusColumn="b1";

			adapter=DBAdapter.getAdapter(context, dbPath);
			bonus=(int)adapter.getBonus(bonusColumn, "31-Mar-12");
			// Bonus counts years past age 18, e.g. age 5 in year 15 gives 2. sumAssured/1000 is
			// integer division, so 125500 gives 125.
			bonusAmount=bonus*(age+(year-18));
			sumReturned=sumAssured;
			returnAmount=(bonusAmount*(sumAssured/1000));
		}
		else{
			sumReturned=bimData.getBasicPremium()*year;
		}
		// FAB is added only from year 17 through the term, as a factor per 1000 of the returned
		// sum.
		if(year>16 && year<=term){
			adapter=DBAdapter.getAdapter(context, dbPath);
			FABColumn=getFABCount(sumReturned);
			fabFactor=adapter.getFABValue(String.valueOf(bimData.getPlan()), String.valueOf(year), FABColumn);
			fabAmount=(((double)sumReturned/(double)1000)*(double)fabFactor);
		}
		return (int)CustomMath.round(sumReturned+returnAmount+fabAmount, 0);
	}
	
	/**
	 * Adds the DAB sum while within the premium term and, if a maximum DAB age is set, while age
	 * plus year stays within it.
	 */
	private int getRiskCoverAccidential(int riskCoverNormal,int year){
		if(bimData.getDabAgeMax()>0){
			if(age+year<=bimData.getDabAgeMax())
				if(year<=rcaPPT)
					riskCoverNormal+=bimData.getSumDAB();
		}else
			if(year<=rcaPPT)
				riskCoverNormal+=bimData.getSumDAB();
			
		return riskCoverNormal;
	}
	
	/**
	 * The DAB premium is dropped past dabAgeMax, or past 70 when none is set; after the premium
	 * term the result is 0.
	 */
	private int getNormalAnnualPremium(int year){
		int normalAnnualPremium =0;
		if(year<=ppt){
			normalAnnualPremium = bimData.getTotalPremium();
			if(bimData.getDabAgeMax()>0){
				if(year+age>bimData.getDabAgeMax())
					normalAnnualPremium = bimData.getTotalPremium() - bimData.getDabPremium();
			}
			else{
				if(age+year>70)
					normalAnnualPremium = bimData.getTotalPremium() - bimData.getDabPremium();
			}
		}
		return normalAnnualPremium*modeFactor;
	}
	
	/**
	 * Here term is the 1-based policy year and year is the calendar year.
	 */
	private int getPremium(int year,int term){
		int premium=0;
		
		if(term<=ppt)
		{
			int totalPremium=bimData.getTotalPremium();
			if(bimData.getDabAgeMax()>0){
				if(term+age>bimData.getDabAgeMax()){
					totalPremium = bimData.getTotalPremium() - bimData.getDabPremium();
					
				}
			}else if(age+term>70){
				totalPremium = bimData.getTotalPremium() - bimData.getDabPremium();
			}
			if(bimData.getAdvPreYr()>0){
				int advYear=bimData.getAdvPreYr();
				int advTerm=bimData.getAdvPreCount();
				if(bimData.isAdvPreContinuation()){
					// In continuation mode only years in yearList get a premium; all others return
					// 0.
					if(yearList.contains(year))
					{
						if(year<advYear)
							premium=bimData.getTotalPremium();
						else if(year==advYear){
							// The advance year pays its own premium plus the advance, e.g. 1000
							// with factors 2.0 and 1.0 gives 3000.
							premium=(int)CustomMath.round((totalPremium+(double)totalPremium*advModeFactor*advTFactor), 0);
						}else if(year>advYear)
					{
						int difference1;
						// Caps the advance count at the years left before fpYear+ppt-1; a smaller
						// count refetches the mode factor, which then stays in the field for later
						// calls.
						if(year+advTerm<fpYear+ppt-1)
							difference1=advTerm;
						else
							difference1=fpYear+ppt-1-year;
						
						if(difference1<advTerm){
							advModeFactor=adapter.getAdvModeFactor(bimData.getMode(),String.valueOf(difference1));
						}
						premium=(int)CustomMath.round((totalPremium*advModeFactor*advTFactor), 0);
					}
						
					}
				}
				else
				{
					if(year<advYear){
						premium=bimData.getTotalPremium();
					}
					else if(year==advYear){
						int difference1=0;
						if(year+advTerm<fpYear+ppt-1)
							difference1=advTerm;
						else
							difference1=fpYear+ppt-year-1;

						if(difference1<advTerm){
							advModeFactor=adapter.getAdvModeFactor(bimData.getMode(), String.valueOf(difference1));
						}
						premium=(int)CustomMath.round((totalPremium+(double)totalPremium*advModeFactor*advTFactor), 0);
					}
					else if(year>(advYear+advTerm)){
						premium=totalPremium;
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
	 * Lists each year up to yr, then jumps ty years at a time: from 10 with yr 12, ty 3, ppt 6,
	 * the list is 10, 11, 12, 15, 18.
	 */
	private ArrayList<Integer> getPremiumYears(int yr,int ty,int ppt,int currentYear){
		ArrayList<Integer> yearlist=new ArrayList<Integer>();
		for(int i=currentYear;i<=currentYear+ppt;i++)
		{
			if(i<yr)
				yearlist.add(i);
			else if(i==yr)
				yearlist.add(i);
			else
			{
				i+=ty-1;
				yearlist.add(i);
			}
		}
		return yearlist;
	}

	private int getAmountRecieved(int term){

		if(bimData.getTerm()==term) 
			return riskCoverNormal - bimData.getSumTR();
		else 
			return 0;
	}
	private int getLoanValue(int year){
		int loanValue=0;
		surrenderValue=getSurrenderValue(year+1);
		// Loan value is 90% of the surrender value, rounded up to a multiple of 250.
		loanValue=(int)Round250((int)CustomMath.round((surrenderValue*90)/100D, 0));
		return loanValue;

	}
	private double getSurrenderValue(int year){
		double surrenderValue=0.0;
		// After the encashment year, surrender value is 90% of total premium times the year, e.g.
		// 10000 in year 3 gives 27000.
		if(year>encashmentYear){	
			surrenderValue=bimData.getTotalPremium()*year;
			surrenderValue=surrenderValue*0.9;
		}
		return surrenderValue;

	}
	/**
	 * Rounds up to the next multiple of 250: 1010 gives 1250, while 1000 stays 1000.
	 */
	private double Round250(int number)
	{
		int temp=number%250;

		if(temp==0)
			return number;
		else
		{
			double i=250D-temp;
			return (int)(number+i);
		}

	}
	/**
	 * These plan entry points do nothing here; only calculatePlan computes values.
	 */
	public void calculateBlissPlan(String blissType){}
	public void calculateSpecificPlan(){}
	public void calculateBlissPlan(){}
	public void calculateCrorpatiPlan(){}
	
	public void stopCalculating(){
		isStopped=true;
	}
}
