/*
 * Projects a year-by-year schedule for one policy and merges it into a caller-owned map of
 * PreviewModel rows keyed by calendar year. Both calculate methods first copy the inputs from
 * BIMData into fields. They then walk from the first premium year through the term plus the
 * settlement years, filling or adding to each row's risk covers, premiums, loan and surrender
 * values and amount received. Surrender and settlement factors come from DBAdapter lookups. The
 * row being filled sits in the previewModel field, which getNetAmountRecieved reads, so that field
 * must be set before the call; stopCalculating ends either loop at the next year.
 */
package norvorix;

import android.content.Context;

import com.velberio.bliss_norvorix.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import util.CustomMath;
import util.DBAdapter;

public class IMC_861 implements IMC {
	private BIMData bimData;
	/**
	 * modeFactor multiplies every premium figure, and fpYear is the calendar year of the first
	 * premium, which is added to the loop index to form the map key.
	 */
	private int age, plan, ppt, nap, modeFactor = 1, fpYear, term, fab, sumAssured;
	/**
	 * mat_amnt carries over between loop passes: the maturity pass sets it to the full maturity
	 * amount, and each settlement pass then lowers it by one instalment. setlmntYr sets how many
	 * passes follow the term years.
	 */
	private int riskCover, riskCoverNormal, rcaPPT, amountReceived,bonus , encashmentYear, mat_amnt, setlmntYr = 1;
	private double surrenderValue, setlmnt_amnt;
	private PreviewModel previewModel;
	private String FABColumn;
	private DBAdapter adapter;
	/**
	 * Rows can already hold figures from other plans. When a year is present, this class adds its
	 * values to that row instead of replacing them, so several policies sum into one yearly row.
	 */
	private Map<Integer, PreviewModel> linkedMap;
	private ArrayList<Integer> yearList;
	private String dbPath;
	private Context context;
	private List<String> columnNames;
	private double incrementTerm;
	private double progress, mainProgress;
	/**
	 * Declared volatile so that a stop requested from another thread is seen by the running loop.
	 * Nothing here clears the flag, so a stopped instance computes no rows on later calls.
	 */
	private volatile boolean isStopped;

	public IMC_861(Context context, String dbPath, BIMData bimData,
			Map<Integer, PreviewModel> linkedMap) {
		this.context = context;
		this.dbPath = dbPath;
		this.bimData = bimData;
		this.linkedMap = linkedMap;
	}

	/**
	 * Calculates Financial data for different Plans and Terms
	 * 
	 */
	@Override
	public void calculatePlan() {
		age = this.bimData.getAge();
		plan = this.bimData.getPlan();
		bonus=this.bimData.getBonus();
		rcaPPT = ppt = this.bimData.getPpt();
		// getSurrenderValue compares this threshold with its zero-based year index. Single premium
		// policies can therefore surrender from index 0, and all other options only from index 2.
		if(this.bimData.getPolicyOption().contains("Single Premium Option")){
			encashmentYear = 0;
		}else{
			encashmentYear = 2;
		}
		setlmntYr = this.bimData.getStlmntYr();
		modeFactor = this.bimData.getModeFactor();
		fpYear = this.bimData.getYear(bimData.getDate());
		term = this.bimData.getTerm();

		MainActivity.setTermText(String.valueOf(plan), "0", "1/" + term);
		fab = this.bimData.getFab();
		sumAssured = this.bimData.getSumAssured();
		FABColumn = getFABCount();
		
		MainActivity.setTermText(String.valueOf(plan), "10", "1/" + term);

		// The term bar already shows 10 after setup, and the remaining 90 is spread over the term
		// years. For example, a term of 20 adds 4.5 per year.
		incrementTerm=  90/(double) term;
		progress = 0;
	
		// The loop runs term + setlmntYr passes, so setlmntYr 1 gives indices 0..term. Cover and
		// premium helpers get the one-based year i+1, while loan, surrender and amount received
		// get i. This puts the maturity amount in the pass where i equals term, whose normal cover
		// year (term+1) is already past the term.
		for (int i = 0; i < term + setlmntYr; i++) {
			if(isStopped)
				break;
			
			previewModel = new PreviewModel();
			if (linkedMap.get(fpYear + i) != null) {
				previewModel = linkedMap.get(fpYear + i);
				riskCoverNormal = getRiskCoverNormal(i + 1, plan);
				int premium = getPremium(fpYear + i, i + 1);
				nap = getNormalAnnualPremium(i + 1);
				previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + riskCoverNormal);
				previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + getRiskCoverAccidential(riskCoverNormal, i+1));
				previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium() + nap);
				previewModel.setPremium(previewModel.getPremium() + premium);
				previewModel.setLoanValue(previewModel.getLoanValue() + getLoanValue(i));
				surrenderValue = getSurrenderValue(i);
				previewModel.setSurrenderValue((int) CustomMath.round(previewModel.getSurrenderValue() + surrenderValue, 0));
				// Only the maturity pass sets mat_amnt. When setlmntYr is above 1, the same pass
				// at once takes the first instalment off it.
				if(i==term)
					mat_amnt = getAmountRecieved(i);
				// Settlement example: a maturity amount of 105000 with a factor of 250 gives an
				// instalment of 26250. The maturity pass then shows 26250 received, and 78750 is
				// still added to normal cover. Each later pass shows 26250 and lowers the balance
				// again, adding cover only while the balance stays positive.
				if(setlmntYr >1){
					setlmnt_amnt = (getAmountRecieved(term)*getSetlmentFactor())/1000;
					if(i>=term){
						 mat_amnt = mat_amnt-(int) Math.round(setlmnt_amnt);
						if(mat_amnt>0)
							previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + mat_amnt);			
						previewModel.setAmountRecieved(previewModel.getAmountRecieved() + (int) Math.round(setlmnt_amnt)); 
					}else{
						previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved(i));
					}

				}else{
					previewModel.setAmountRecieved(previewModel.getAmountRecieved()	+ getAmountRecieved(i));
				}
				// This call must follow the premium and amount setters, because it derives its
				// results from the row's accumulated totals.
				getNetAmountRecieved();

			} else {
				// The new row goes into the map before its figures are set. The setters below fill
				// that same object.
				previewModel = new PreviewModel();
				previewModel.setAge(age + i);
				previewModel.setYear(fpYear + i);
				linkedMap.put(fpYear + i, previewModel);
				riskCoverNormal = getRiskCoverNormal(i + 1, plan);
				int premium = getPremium(fpYear + i, i + 1);
				nap = getNormalAnnualPremium(i + 1);
                previewModel.setRiskCoverNormal(riskCoverNormal);
                previewModel.setRiskCoverAccidential(getRiskCoverAccidential(riskCoverNormal, i+1));
                previewModel.setNormalAnnualPremium(nap);
				previewModel.setPremium(premium);
				previewModel.setLoanValue(getLoanValue(i));
				surrenderValue = getSurrenderValue(i);
				previewModel.setSurrenderValue((int) CustomMath.round( surrenderValue, 0));
				if(i==term)
					mat_amnt = getAmountRecieved(i);
				if(setlmntYr >1){
					setlmnt_amnt = (getAmountRecieved(term)*getSetlmentFactor())/1000;
					if(i>=term){
						mat_amnt = mat_amnt-(int) Math.round(setlmnt_amnt);
						if(mat_amnt>0)
							previewModel.setRiskCoverNormal(mat_amnt);
						previewModel.setAmountRecieved((int) Math.round(setlmnt_amnt)); 
					}else{
						previewModel.setAmountRecieved(getAmountRecieved(i));
					}

				}else{
					previewModel.setAmountRecieved(getAmountRecieved(i));
				}
				getNetAmountRecieved();
			}
			
			// Math.min holds the term bar at 100 through the settlement passes. With a term of 20,
			// the third pass gives 4.5*3+10 = 23.5, shown as 23.
			progress = (incrementTerm * Math.min(i+1, term)) + 10;
			mainProgress = MainActivity.progressStatusPlan
					+ ( (IdeaMixCalculator.incrementPlan * progress) / 100);
			// The runnable reads progress and mainProgress when it runs, not when it is posted, so
			// it can display values from a later pass.
			MainActivity.progressBarHandler.post(new Runnable() {
				
				@Override
				public void run() {
					MainActivity.progressBarTerm.setProgress((int) progress);
					
					MainActivity.progressBarPlan.setProgress((int) mainProgress);
				}
			});			
			MainActivity.setTermText(String.valueOf(plan),
					String.valueOf((int)progress), Math.min(i+1, term) + "/" + term);
			MainActivity.setPlanText(String.valueOf((int)mainProgress), IdeaMixCalculator.calculatedPlans + "/" + BIMData.getTotalPlans());
		}
	}

	@Override
	public void calculateSpecificPlan() {
		// Follows the same steps as calculatePlan but sends no progress to MainActivity.
		age = this.bimData.getAge();
		plan = this.bimData.getPlan();
		bonus=this.bimData.getBonus();
		rcaPPT = ppt = this.bimData.getPpt();
		if(this.bimData.getPolicyOption().contains("Single Premium Option")){
			encashmentYear = 0;
		}else{
			encashmentYear = 2;
		}
		setlmntYr = this.bimData.getStlmntYr();
		modeFactor = this.bimData.getModeFactor();
		fpYear = this.bimData.getYear(bimData.getDate());
		term = this.bimData.getTerm();
		fab = this.bimData.getFab();
		sumAssured = this.bimData.getSumAssured();
		FABColumn = getFABCount();

		for (int i = 0; i < term + setlmntYr; i++) {
			if(isStopped)
				break;
			
			previewModel = new PreviewModel();

			if (linkedMap.get(fpYear + i) != null) {
				previewModel = linkedMap.get(fpYear + i);
				riskCoverNormal = getRiskCoverNormal(i + 1, plan);
				int premium = getPremium(fpYear + i, i + 1);
				nap = getNormalAnnualPremium(i + 1);
				previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + riskCoverNormal);
				previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + getRiskCoverAccidential(riskCoverNormal, i+1));
				previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium() + nap);
				previewModel.setPremium(previewModel.getPremium() + premium);
				previewModel.setLoanValue(previewModel.getLoanValue() + getLoanValue(i));
				surrenderValue = getSurrenderValue(i);
				previewModel.setSurrenderValue((int) CustomMath.round(previewModel.getSurrenderValue() + surrenderValue, 0));
				if(i==term)
					mat_amnt = getAmountRecieved(i);
				if(setlmntYr >1){
					setlmnt_amnt = (getAmountRecieved(term)*getSetlmentFactor())/1000;
					if(i>=term){
						 mat_amnt = mat_amnt-(int) Math.round(setlmnt_amnt);
						if(mat_amnt>0)
							previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + mat_amnt);			
						previewModel.setAmountRecieved(previewModel.getAmountRecieved() + (int) Math.round(setlmnt_amnt)); 
					}else{
						previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved(i));
					}

				}else{
					previewModel.setAmountRecieved(previewModel.getAmountRecieved()	+ getAmountRecieved(i));
				}
				getNetAmountRecieved();

			} else {
				previewModel = new PreviewModel();
				previewModel.setAge(age + i);
				previewModel.setYear(fpYear + i);
				linkedMap.put(fpYear + i, previewModel);
				riskCoverNormal = getRiskCoverNormal(i + 1, plan);
				int premium = getPremium(fpYear + i, i + 1);
				nap = getNormalAnnualPremium(i + 1);
                previewModel.setRiskCoverNormal(riskCoverNormal);
                previewModel.setRiskCoverAccidential(getRiskCoverAccidential(riskCoverNormal, i+1));
                previewModel.setNormalAnnualPremium(nap);
				previewModel.setPremium(premium);
				previewModel.setLoanValue(getLoanValue(i));
				surrenderValue = getSurrenderValue(i);
				previewModel.setSurrenderValue((int) CustomMath.round( surrenderValue, 0));
				if(i==term)
					mat_amnt = getAmountRecieved(i);
				if(setlmntYr >1){
					setlmnt_amnt = (getAmountRecieved(term)*getSetlmentFactor())/1000;
					if(i>=term){
						mat_amnt = mat_amnt-(int) Math.round(setlmnt_amnt);
						if(mat_amnt>0)
							previewModel.setRiskCoverNormal(mat_amnt);
						previewModel.setAmountRecieved((int) Math.round(setlmnt_amnt)); 
					}else{
						previewModel.setAmountRecieved(getAmountRecieved(i));
					}

				}else{
					previewModel.setAmountRecieved(getAmountRecieved(i));
				}
				getNetAmountRecieved();
			}

		}

	}

	private String getFABCount() {
		String fabCount = "";

		return fabCount;
	}

	/**
	 * Takes the one-based policy year as i. The second parameter is not read. The result is 0 for
	 * any year past the term.
	 */
	private int getRiskCoverNormal(int i, int j) {
		int riskCover = 0;
		double sumAssuredCscEms,deathSumAssured,totalLoyality;
		sumAssuredCscEms = (bimData.getBasicPremium())/1.045;
		deathSumAssured = bimData.getDeathSumAssured();
		// For entry ages under 8, year 1 covers the basic premium divided by 1.045, and year 2
		// covers twice that unless the age is 7. With a basic premium of 10450 and age 5, year 2
		// gives 20000. From year 6 to the term, loyalty is added to the death sum assured.
		if(age<8){
			if(i==1)
				riskCover = (int) (sumAssuredCscEms);
			else if(i==2 && age!=7)
				riskCover = (int) (sumAssuredCscEms) * 2;
			else
			{
				if(i<term+1 && i>5)
				{
					totalLoyality = getTotalLoyality();
					riskCover = (int) (deathSumAssured + totalLoyality);
				}
				else if(i<term+1)
				{
					riskCover=(int) (deathSumAssured);
				}
			}			
		}
		else
		{
			if(i<term+1 && i>5)
			{
				totalLoyality = getTotalLoyality();
				riskCover = (int) (deathSumAssured + totalLoyality);
			}
			else if(i<term+1)
			{
				riskCover = (int) (deathSumAssured);
			}
		}
		return riskCover;
	}
	/**
	 * Adds the DAB sum to cover for every year up to the term. After the term, it adds it only
	 * while the year is within rcaPPT, and only while age plus year stays within the DAB age limit
	 * when one is set. Otherwise only the basic cover is returned.
	 */
	private int getRiskCoverAccidential(int basicSumAssured,int i) {
		int riskCoverAccidential=0;
		if(bimData.getDabAgeMax()>0){
		if(i<=term){
			riskCoverAccidential = (int) (basicSumAssured + bimData.getSumDAB()); // considering DAB_As
		}else if((age + i) <=bimData.getDabAgeMax() && i<=rcaPPT){
			riskCoverAccidential = (int) (basicSumAssured + bimData.getSumDAB()); // considering DAB_As
		}else{
			riskCoverAccidential = basicSumAssured;
		}
		}else{
			if(i<=term){
				riskCoverAccidential = (int) (basicSumAssured + bimData.getSumDAB()); // considering DAB_As
			}else if(i<=rcaPPT){
				riskCoverAccidential = (int) (basicSumAssured + bimData.getSumDAB()); // considering DAB_As
			}else{
				riskCoverAccidential = basicSumAssured;
			}
		}
		return riskCoverAccidential;
	}
	/**
	 * Also resets the nap field as a side effect. Premium years drop the DAB premium once age plus
	 * year passes the DAB age limit, or passes 70 when no positive limit is set. For example, age
	 * 65 in year 6 gives 71, so the DAB premium is dropped.
	 */
	private int getNormalAnnualPremium(int i) {
		nap = 0;
		if (i <= ppt) {
			nap = bimData.getTotalPremium();
			if(bimData.getDabAgeMax()>0){
		
			if((i + age)>bimData.getDabAgeMax())
				nap = bimData.getTotalPremium()-bimData.getDabPremium();
			}else{
				if((i + age)>70)
					nap = bimData.getTotalPremium()-bimData.getDabPremium();
			}
		}
		return nap*modeFactor;
	}

	/**
	 * The year parameter is not read. Year 1 charges the total premium and later years the
	 * sub-year premium, but past the DAB age limit both become the total premium minus the DAB
	 * premium.
	 */
	private int getPremium(int year, int i) {
		int premium = 0;
		if (i <= ppt) {
			premium = (i > 1 ? bimData.getSubYearPremium() : bimData
					.getTotalPremium());
			
			if(bimData.getDabAgeMax()>0){
				
				if((i + age)>bimData.getDabAgeMax())
					premium = bimData.getTotalPremium()-bimData.getDabPremium();
				}else{
					if((i + age)>70)
						premium = bimData.getTotalPremium()-bimData.getDabPremium();
				}
		}
		return premium*modeFactor;
	}

	/**
	 * 
	 * @param i
	 *            policy year
	 * @return Amount Recieved after maturity/
	 */
	
	private int getAmountRecieved(int i) {
		// Nonzero only in the maturity pass, where it pays the sum assured plus total loyalty.
		int amountReceived = 0;
		if (bimData.getTerm() == i) {
			// If Maturity Year
			amountReceived = bimData.getSumAssured() + getTotalLoyality();
		}		
		return amountReceived;
	}
	/**
	 * 
	 * @return Total loyality to be added
	 */
	private int getTotalLoyality() {
		int loyality = 0;
		// Loyalty is a rate per 1000 of the sum assured. For example, 50 on 100000 gives 5000.
		loyality = (int) ((bimData.getLoyality() * bimData.getSumAssured())/1000);
		return loyality;
	}
	/**
	 * Calculates Net Amount Recieved and Premium own by the Policy Owner.
	 * 
	 */
	private void getNetAmountRecieved() {
		// If an amount is received, a positive difference from the premium becomes the net amount,
		// and a zero or negative one becomes premium owned. Rows with nothing received show the
		// whole premium as owned.
		if(previewModel.getAmountRecieved()>0){
			int npv = previewModel.getAmountRecieved() - previewModel.getPremium();
			if(npv>0){
				previewModel.setPremiumOwn(0);
				previewModel.setNetAmountRecieved(npv);
			}else{
				previewModel.setPremiumOwn(Math.abs(npv));
				previewModel.setNetAmountRecieved(0);
			}
		}else{
			previewModel.setPremiumOwn(previewModel.getPremium());
			previewModel.setNetAmountRecieved(0);
		}

	}

	/**
	 * Calculates Loan
	 * 
	 * @param i
	 *            Policy Year
	 */
	private int getLoanValue(int i) {
		int loanValue = 0;
		// The loan is 80% of the surrender value, rounded. The call also overwrites the
		// surrenderValue field.
		surrenderValue = getSurrenderValue(i);
		loanValue = (int) CustomMath.round((surrenderValue * 80) / 100, 0);
		return loanValue;
		
	}

	private double getSurrenderValue(int i) {
		surrenderValue = 0;
		double sumAssuredCscEms = (bimData.getBasicPremium())/1.045;
		// The single premium option pays 70% of the premium-based sum at index 0 and 90% between
		// index 1 and the term. Other options use the paid share of the sum assured plus accrued
		// bonus, scaled by the SV factor percentage for this index and term.
		if (i >= encashmentYear) {
			if(bimData.getPolicyOption().contains("Single Premium Option")){
				if (i > 0 && i < bimData.getTerm()){
					surrenderValue = (sumAssuredCscEms * 90) / 100;
				}
				if (i == 0){
					surrenderValue = (sumAssuredCscEms *70) / 100;
				}
			}else{
			int paidYears = i <= ppt ? i : ppt;
			// Integer arithmetic drops fractions at the division by 1000. For example, a sum
			// assured of 100000, bonus 40, ppt 10 and index 3 give 12000 bonus plus 30000 paid
			// share, so 42000; a factor of 30 then yields 12600.
			int sumOfBonus = sumAssured * bonus/1000 * i;
			surrenderValue = (((double) sumAssured * paidYears)/ppt) + sumOfBonus;
				DBAdapter adapter = DBAdapter.getAdapter(context, dbPath);
				double surrenderPer = adapter.getSurrenderFactor(i, term, "SV");				
				surrenderValue = (surrenderValue * surrenderPer) / 100;// Surrender factor
			}
		}else{ 
			surrenderValue = 0;
		}
		return surrenderValue;
	}

	@Override
	public List<String> getColumnNames() {
		return columnNames;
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

	private double getSetlmentFactor() {
		double setlmentvalue = 0;
		// Settle Factor will be taken in the DB as settle_yr and mode.
		adapter = DBAdapter.getAdapter(context, dbPath);
		// The factor is looked up by settlement year with the Yearly mode, and calculatePlan
		// divides it by 1000.
		setlmentvalue = adapter.getSettlementFactor(String.valueOf(bimData.getStlmntYr()), "Yearly");

		return setlmentvalue;
	}

	@Override
	public void stopCalculating() {
		// The running loop sees this flag at the start of its next year. Rows already written stay
		// in the map.
		isStopped = true;
	}

}
