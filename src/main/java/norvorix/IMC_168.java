/*
 * Builds a year-by-year benefit table for one plan. calculatePlan reads its inputs from BIMData,
 * then for each policy index from zero to the term it fills in, or adds to, the PreviewModel
 * stored in the shared map under that calendar year. The private helpers compute each year's risk
 * covers, premiums, loan value, surrender value and amount received, and some of them read rate
 * tables through DBAdapter. The helpers hand results to each other through fields, so the call
 * order inside the loop matters. Progress goes to MainActivity after each year, and
 * stopCalculating can end the loop early.
 */
package norvorix;

import android.content.Context;

import com.velberio.bliss_norvorix.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import util.CustomMath;
import util.DBAdapter;

public class IMC_168 implements IMC
{
	// Private variables
	
	private Context context;
	private String dbPath;
	/**
	 * Both default to 1 so the advance-premium formulas multiply neutrally unless calculatePlan
	 * loads table factors; getPremium may overwrite advModeFactor for a shorter remaining count,
	 * and the new value persists for later years.
	 */
	private double advModeFactor = 1, advTFactor = 1;
	/**
	 * The field x holds the maturity value that getAmountRecieved computes on each call and reads
	 * on the next; amountReceived accumulates the partial payouts it subtracts.
	 */
	private int  modeFactor = 1, amountReceived = 0, x = 0, plan, term, riskCoverNormal, rcaPPT, age, fab, sumAssured, ppt, encashmentYear, fpYear, bonus;
	/**
	 * Keyed by calendar year and shared with other plan calculators, so a year already present
	 * gets this plan's values added to it.
	 */
	private Map<Integer,PreviewModel> linkedMap;
	/**
	 * fabValue is set by getRiskCoverNormal and later read by getAmountRecieved; surrenderValue is
	 * set by getLoanValue and then stored by calculatePlan.
	 */
	private double fabValue, incrementTerm, progress, mainProgress, surrenderValue;
	private DBAdapter adapter;
	private BIMData bimData;
	private ArrayList<Integer> yearList;
	private PreviewModel previewModel;
	private String FABColumn;
	private float tax;
	/**
	 * Volatile so a stop requested from another thread is seen at the next loop check.
	 */
	private volatile boolean isStopped;


	/* Public constructor
	 * It takes all individual values and Map object as input parameters
	 * and initializes private variables (fields) of this class
	 * 
	 * @param 		context - Context
	 * @param 		dbPath - Database path of the application
	 * @param 		bimData - Premium values
	 * @param 		linkedMap - Map object for displaying each year details
	 */
	
	public IMC_168(Context context, String dbPath, BIMData bimData, Map<Integer,PreviewModel> linkedMap)
	{
		this.context = context;
		this.dbPath = dbPath;
		this.bimData = bimData;
		this.linkedMap = linkedMap;
	}
	
	// Interface methods
	
	// It overrides the abstract methods of interface

	@Override
	public void calculateBlissPlan() {
	}

	@Override
	public void calculateBlissPlan(String blissType) {
	}

	@Override
	public void calculateSpecificPlan() {
	}

	@Override
	public void calculateCrorpatiPlan() {
	}
	
	/**
	 * This method will start the calculation of plan
	 * It displays yearly values and also shares the values for further processing
	 */
	public void calculatePlan()
	{
		age = bimData.getAge();
		plan = bimData.getPlan();
		bonus = bimData.getBonus();
		ppt = bimData.getPpt();
		rcaPPT = ppt;
		encashmentYear = 2;
		modeFactor = bimData.getModeFactor();
		fpYear = bimData.getYear(bimData.getDate());
		term = bimData.getTerm();
		MainActivity.setTermText(String.valueOf(plan), "0", "1/" + term);
		fab = bimData.getFab();
		sumAssured = bimData.getSumAssured();
		// Stored as a fraction, so a percentage of 18 becomes 0.18.
		tax = BIMData.getTax() / 100.0f;
		FABColumn = getFABCount();
		boolean single = bimData.getMode().equalsIgnoreCase("Single");

		// Advance-premium factors are loaded only when an advance year is set and the mode is not
		// single; otherwise both factors stay at 1.
		if(bimData.getAdvPreYr() > 0 && !single)
		{
			adapter = DBAdapter.getAdapter(context, dbPath);
			advModeFactor = adapter.getAdvModeFactor(bimData.getMode(), String.valueOf(bimData.getAdvPreCount()));
			advTFactor = adapter.getAdvTFactor(bimData.getMode(), String.valueOf(12));

			if (bimData.isAdvPreContinuation())
				yearList = getPremiumYears(bimData.getAdvPreYr(), bimData.getAdvPreCount(), bimData.getPpt(), fpYear);

		}


		MainActivity.setTermText(String.valueOf(plan), "10", "1/" + term);

		incrementTerm = (double)90/term;
		progress = 0;

		// The loop runs term + 1 times, for indexes 0 to term, and its local x shadows the field x
		// used by getAmountRecieved. Years already filled stay in the map if a stop breaks the
		// loop.
		for(int x = 0; x < term + 1; x++)
		{
			if(isStopped)
			{
				break;
			}

			previewModel = new PreviewModel();
			if(linkedMap.get(fpYear + x) != null)
			{
				// Year already present: add this plan's values to the existing ones
				previewModel = linkedMap.get(fpYear + x);
				
				int year = x + 1;
				// getRiskCoverNormal must run before getAmountRecieved, because it sets the
				// fabValue that the maturity amount uses.
				riskCoverNormal = getRiskCoverNormal(year, plan);
				int premium = getPremium(fpYear + x, year);
				int normalPrem = getNormalAnnualPremium(year);
				previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + riskCoverNormal);
				previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + getRiskCoverAccidential(riskCoverNormal, year));
				previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium() + normalPrem);
				previewModel.setPremium(previewModel.getPremium() + premium);
				previewModel.setLoanValue(previewModel.getLoanValue() + getLoanValue(x));
				// getLoanValue on the line above has just refreshed the surrenderValue field, so
				// this sum uses the current year's value.
				previewModel.setSurrenderValue((int)CustomMath.round(previewModel.getSurrenderValue() + surrenderValue,0));
				previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved(x));
			}
			else
			{
				previewModel = new PreviewModel();
				previewModel.setAge(age + x);
				previewModel.setYear(fpYear + x);
				// The model goes into the map before its values are set; the setters below change
				// that same object, so the map entry gets them too.
				linkedMap.put(fpYear + x, previewModel); // Stores in MAP object
				
				int year = x + 1;
				riskCoverNormal = getRiskCoverNormal(year, plan);
				int premium = getPremium(fpYear + x, year);
				int normalPrem = getNormalAnnualPremium(year);
				previewModel.setRiskCoverNormal(riskCoverNormal);

				previewModel.setRiskCoverAccidential(getRiskCoverAccidential(previewModel.getRiskCoverNormal(), year));
				previewModel.setNormalAnnualPremium(normalPrem);
				previewModel.setPremium(premium);
				previewModel.setLoanValue(getLoanValue(x));
				previewModel.setSurrenderValue((int) CustomMath.round(surrenderValue, 0));
				previewModel.setAmountRecieved(getAmountRecieved(x));
			}

			// Capping at term keeps progress within 10 to 100. With a term of 20, each year adds
			// 4.5, so index 0 gives 14.5 and indexes 19 and 20 both give 100.
			progress = incrementTerm * Math.min(x+1, term) + 10;
			mainProgress = (MainActivity.progressStatusPlan + (IdeaMixCalculator.incrementPlan * progress/100));
			
			// The Runnable reads the progress fields when it runs on the handler, not when it is
			// posted, so it shows whatever values they hold at that moment.
			MainActivity.progressBarHandler.post(new Runnable() 
			{
                public void run() 
                {	
                	MainActivity.progressBarTerm.setProgress((int)progress);
    				MainActivity.progressBarPlan.setProgress((int)mainProgress);
                }
			});
			
			MainActivity.setTermText(String.valueOf(plan), String.valueOf((int)progress), Math.min(x+1, term)+ "/" + term);
			MainActivity.setPlanText(String.valueOf((int)mainProgress), IdeaMixCalculator.calculatedPlans + "/" + BIMData.getTotalPlans());
		}
	}

	private String getFABCount()
	{
		// If the sumAssured falls under certain range, set the FAB value and return the same
		if (sumAssured <= 25000)
			FABColumn = "FAB1";
		else if (sumAssured >= 25001 && sumAssured <= 50000)
			FABColumn = "FAB2";
		else if (sumAssured >= 50001 && sumAssured <= 199999)
			FABColumn = "FAB3";
		else if (sumAssured >= 200000)
			FABColumn = "FAB4";

		return FABColumn; // returning the selected FAB column
	}

	private int getRiskCoverNormal(int year, int plan)
	{
		// Reset on each call, so fabValue is non-zero only for years 15 to term, and the maturity
		// amount sees only the last such year's value.
		fabValue = 0;

		if (year < 15)
			return sumAssured + bimData.getSumTR();
		else if (year >= 15 && year <= term)
		{

			adapter = DBAdapter.getAdapter(context, dbPath);
			int value = adapter.getFABValue(String.valueOf(bimData.getPlan()), String.valueOf(year), FABColumn);
			// The table value is per thousand of sum assured: a sum of 100000 with a value of 50
			// gives 100 × 50 = 5000 added to the cover.
			fabValue = (double) sumAssured / 1000 * value; // calculating the value
		}
		else if (year > term)
			return 0;

		return (int) CustomMath.round((sumAssured + fabValue + bimData.getSumTR()), 0);
	}

	private int getRiskCoverAccidential(int value, int policyYear)
	{
        if(bimData.getDabAgeMax() > 0)
        {
			// With a maximum age set, the DAB sum is added only while the attained age stays
			// within that maximum and the year is within the premium-paying term; otherwise it is
			// added through the term.
			if((age + policyYear) > bimData.getDabAgeMax() || policyYear > rcaPPT)
			{
				return value;
			}

			value += bimData.getSumDAB();
        }
        else
        {
			if (policyYear > term)
			{
				return value;
			}

			value += bimData.getSumDAB();
        }
        return value;
	}

	// calculate normal annual premium
	private int getNormalAnnualPremium(int year)
	{
		int normalPrem = 0;
		// Years after the premium-paying term give zero. Inside it, the DAB premium is dropped
		// once the attained age passes the maximum, or 70 if none is set; for example, age 50 in
		// year 21 drops it.
		if(year <= ppt)
		{
			normalPrem = bimData.getTotalPremium();
			if(bimData.getDabAgeMax() > 0)
			{
				if((year +  age) > bimData.getDabAgeMax())
				{
					normalPrem = bimData.getTotalPremium() - bimData.getDabPremium();
				}
			}
			else
			{
				if((year + age) > 70)
				{
					normalPrem = bimData.getTotalPremium() - bimData.getDabPremium();
				}
			}
		}
		normalPrem = normalPrem * modeFactor;
		return normalPrem;
	}

	// calculate premium
	private int getPremium(int appYear, int year)
	{
		int premium = 0;
		if(year <= ppt)
		{
			int totalPremium = bimData.getTotalPremium();
			if(bimData.getDabAgeMax() > 0)
			{
				if((year +  age) > bimData.getDabAgeMax())
				{
					totalPremium = bimData.getTotalPremium() - bimData.getDabPremium();
				}
			}
			else
			{
				if((year + age) > 70)
				{
					totalPremium = bimData.getTotalPremium() - bimData.getDabPremium();
				}
			}
			
			if(bimData.getAdvPreYr() > 0)
			{
				int advPreYear = bimData.getAdvPreYr();
				int advPreCount = bimData.getAdvPreCount();

				if(bimData.isAdvPreContinuation())
				{
					// With continuation, only years in yearList pay. The advance year pays its own
					// premium plus the advance block. Later listed years pay only the block, sized
					// to the years left before the premium-paying term ends.
					if(yearList.contains(appYear))
					{
						if(appYear < advPreYear)
						{
							premium = bimData.getTotalPremium();
						}
						else if(appYear == advPreYear)
						{
							premium = (int)CustomMath.round(totalPremium + (totalPremium * advModeFactor * advTFactor), 0);
						}
						else if(appYear > advPreYear)
						{
							int count = 0;
							// The advance count is cut back near the end of the premium-paying
							// term, and the mode factor is reloaded for that shorter count.
							if((appYear + advPreCount) < (fpYear + ppt - 1))
								count = advPreCount;
							else
								count = fpYear + ppt -1 - appYear;

							if(count < advPreCount)
								advModeFactor = adapter.getAdvModeFactor(bimData.getMode(), String.valueOf(count));

							premium = (int) CustomMath.round(totalPremium * advModeFactor * advTFactor, 0);
						}
					}
				}
				else
				{
					if(appYear < advPreYear)
					{
						premium = bimData.getTotalPremium();
					}
					else if(appYear == advPreYear)
					{
						int count = 0;
						if((appYear + advPreCount) < (fpYear + ppt - 1))
							count = advPreCount;
						else
							count = fpYear + ppt -1 - appYear;

						if(count < advPreCount)
							advModeFactor = adapter.getAdvModeFactor(bimData.getMode(), String.valueOf(count));

						premium = (int)CustomMath.round(totalPremium + (totalPremium * advModeFactor * advTFactor), 0);
					}
					else if(appYear > (advPreYear + advPreCount - 1))
					{
						if(appYear > (advPreYear + advPreCount))
						{
							premium = totalPremium;
						}
					}
				}
			}
			else
			{
				premium = totalPremium;
			}
		}
		
		premium = premium * modeFactor;
		return premium;
	}

	/**
	 * Method to get yearList
	 * If Advance Premium is being opted, consider contingency
	 * @param advanceYear - start year of advance premium
	 * @param advanceCount - number of years paying advance premium
	 * @param premPayTerm - PPT being opted by customer
	 * @param issueYear - issue year from the date provided by the user
	 * @return list of years
	 */
	private ArrayList<Integer> getPremiumYears(int advanceYear, int advanceCount, int premPayTerm, int issueYear)
	{
		ArrayList<Integer> list = new ArrayList<Integer>();
		// The bound is checked before the jump, so the last year can pass it. For issue year 1, a
		// term of 10, an advance year of 3 and a count of 3, the list is 1, 2, 3, 6, 9, 12.
		for (int e = issueYear; e <= issueYear + premPayTerm; e++)
		{
			if (e < advanceYear)
				list.add(e);
			else if (e == advanceYear)
				list.add(e);
			else if (e > advanceYear)
			{
				// Skip the years covered by the advance premium
				e = e + advanceCount - 1;
				list.add(e);
			}
		}
		return list;
	}

	// calculate amount recieved
	private int getAmountRecieved(int policyYear)
	{
		int amount = 0;
		// Indexes term − 3 to term − 1 each pay 20% of the sum assured, and index term pays the
		// rest of x. With a sum of 100000, a term of 20 and a bonus of 40, x = 180000 plus the FAB
		// value, three payouts of 20000 are made, and the final amount is x − 60000.
		if(bimData.getTerm() == policyYear)
		{
			amount = x - amountReceived;
		}
		else if(policyYear >= bimData.getTerm() - 3)
		{
			double sa = (double)sumAssured;
			amount = (int)Math.round(sa * 0.2);
			amountReceived += amount;
		}
		// The long cast keeps sumAssured × bonus × term from overflowing int before the division.
		x =(int)(sumAssured + fabValue + (((long) sumAssured * bonus * term)/1000.0));
		return amount;
	}

	// calculate loan value
	private int getLoanValue(int policyYear)
	{
		surrenderValue = getSurrenderValue(policyYear);
		// The loan is 90% of surrender value; for example, 10000 gives 9000.
		return (int)CustomMath.round(((surrenderValue * 90) / 100), 0);
	}

	// calculate surrender value
	private double getSurrenderValue(int year)
	{
		double surrenderValue = 0.00;
		// Indexes below encashmentYear, which is 2, give zero.
		if(year >= encashmentYear)
		{
			DBAdapter adapter = DBAdapter.getAdapter(context, dbPath);
			// The paid share is capped at the premium-paying term, and the bonus term uses integer
			// division. With a sum of 100000, a term of 10, a year of 5 and a bonus of 40, the sum
			// is 50000 + 4000 × 5 = 70000 before the factor.
			double sum = (double) sumAssured * (year > ppt ? ppt : year) / ppt + (sumAssured * bonus / 1000 * year);
			surrenderValue = (sum * adapter.getSurrenderFactor(year, term, "SV")) / 100;
		}
		return surrenderValue;
	}

	/**
	 * This method will stop processing if Stop button is pressed
	 */
	public void stopCalculating()
	{
		// Only sets the flag; the loop stops at the start of its next year.
		isStopped = true;
	}

	@Override
	public List<String> getColumnNames() {
		return null;
	}
}
