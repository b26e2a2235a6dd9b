/*
 * Builds a year-by-year benefit illustration for one insurance plan and writes it into a shared
 * map keyed by calendar year, adding onto any row already there. calculatePlan reads the inputs
 * from BIMData and loads advance-premium factors when an advance premium applies. It then loops
 * over the policy years from 0 to term, calls the cover, premium, loan and payout helpers for
 * each, and reports progress to MainActivity. The helpers share state through fields: getLoanValue
 * stores the surrender value the row then uses, and getAmountRecieved reads the previous year's
 * cover from x, so the calls must keep the loop's order. stopCalculating can end the loop early
 * from another thread.
 */
package norvorix;

import android.content.Context;

import com.velberio.bliss_norvorix.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import util.CustomMath;
import util.DBAdapter;

public class IMC_75 implements IMC {

	private DBAdapter adapter;
	/**
	 * x holds the risk cover from the previous loop iteration; getAmountRecieved reads it before
	 * overwriting it.
	 */
	private int age, plan, term, sumAssured, ppt, fab,rcaPPT, bonus, fpYear, encashmentYear,x=0;
	private float tax;
	private double surrenderValue;
	/**
	 * amountReceived totals the survival payments already made so the maturity payout can subtract
	 * them; riskCoverNormal is set for the current year before getAmountRecieved runs.
	 */
	private int amountReceived=0, riskCoverNormal;
	private String FABColumn, dbPath;
	private Context context;
	/**
	 * Both factors stay 1 unless an advance premium is set up, so premiums multiplied by them are
	 * otherwise unchanged.
	 */
	private double advModeFactor = 1, advTFactor = 1;
	private int modeFactor = 1;
	private List<String> columnNames;

	private PreviewModel previewModel;
	private double progress, incrementTerm, mainProgress;
	/**
	 * Volatile because stopCalculating is called from a different thread than the one running the
	 * loop.
	 */
	private volatile boolean isStopped;

	private ArrayList<Integer> yearList;
    /**
     * Rows are keyed by calendar year and shared with other plans, so values already present are
     * added to rather than replaced.
     */
    private Map<Integer, PreviewModel> linkedMap;
	private  BIMData bimData;

	public IMC_75(Context context, String dbPath, BIMData bimData, Map<Integer, PreviewModel> linkedMap) {
		this.context = context;
		this.dbPath = dbPath;
		this.bimData = bimData;
		this.linkedMap = linkedMap;
	}

	/**
	 * get the plan details
	 */
	@Override
	public void calculatePlan() {

		{
			this.age = bimData.getAge();
			this.plan = bimData.getPlan();
			bonus = bimData.getBonus();
			this.rcaPPT = this.ppt = bimData.getPpt();
			// Surrender value stays zero for loop counts below 2.
			this.encashmentYear = 2;
			this.modeFactor = bimData.getModeFactor();
			this.fpYear = bimData.getYear(bimData.getDate());
			this.term = bimData.getTerm();

			MainActivity.setTermText(String.valueOf(plan), "0", "1/" + term);

			this.fab = bimData.getFab();

			this.sumAssured = bimData.getSumAssured();
			this.tax = BIMData.getTax() / 100.0F;

			// Must run after sumAssured is set, since the band depends on it.
			FABColumn = getFABCount();

			boolean single = bimData.getMode().equalsIgnoreCase("Single");
			/*
			 * advance premium
			 */

			if (bimData.getAdvPreYr() > 0 && !single) {
				// getPremium later reuses this adapter to reload advModeFactor when the advance
				// count has to be shortened.
				adapter = DBAdapter.getAdapter(context, dbPath);
				advModeFactor = adapter.getAdvModeFactor(bimData.getMode(),
						String.valueOf(bimData.getAdvPreCount()));
				// The T factor is looked up with a fixed count of 12, whatever the advance count
				// is.
				advTFactor = adapter.getAdvTFactor(bimData.getMode(), String.valueOf(12));
				if (bimData.isAdvPreContinuation()) {
					// With continuation, only the years in this list are charged a premium; see
					// getPremiumYears.
					yearList = getPremiumYears(bimData.getAdvPreYr(), bimData.getAdvPreCount(), bimData.getPpt(), fpYear);
				}
			}

			/*
			 * main plan calculation
			 */

			MainActivity.setTermText(String.valueOf(plan), "10", "1/" + term);
			// Term progress runs from 10 to 100: the first 10 is set above, and the other 90 is
			// split evenly over the term, e.g. term 20 gives 4.5 per year.
			incrementTerm = (double) 90 / (double)term;
			progress = 0;

			/*
			 * create objects for risk cover and premiums to create row items
			 */

			for (int i = 0; i < term + 1; i++) {

				// Checked at the start of every year, so rows already written to linkedMap remain
				// when the loop stops.
				if (isStopped) {
					return;
				}
				previewModel = new PreviewModel();

				// The loop runs term + 1 times, so the year after maturity also gets a row; fpYear
				// + i is the calendar year and i + 1 is the policy year passed to the helpers.
				if (linkedMap.get(fpYear + i) != null) {

					/**
					 * update the modal using the get and set methods
					 */
					previewModel = linkedMap.get(fpYear + i);
					// Must come before getAmountRecieved, which saves this value in x for the next
					// year.
					riskCoverNormal = getRiskCoverNormal(i + 1, plan);

					int premium;
					int normalAnnualPremium;
					premium = getPremium(fpYear + i, i + 1);
					normalAnnualPremium = getNormalAnnualPremium(i + 1);

					previewModel.setRiskCoverNormal(previewModel.getRiskCoverNormal() + riskCoverNormal);
					previewModel.setRiskCoverAccidential(previewModel.getRiskCoverAccidential() + getRiskCoverAccidential(riskCoverNormal, i + 1));
					previewModel.setNormalAnnualPremium(previewModel.getNormalAnnualPremium() + normalAnnualPremium);
					previewModel.setPremium(previewModel.getPremium() + premium);
					// getLoanValue also refreshes the surrenderValue field read on the next line,
					// so it has to run first.
					previewModel.setLoanValue(previewModel.getLoanValue() + getLoanValue(i));
					previewModel.setSurrenderValue((int)CustomMath.round(previewModel.getSurrenderValue() + surrenderValue, 0));
					previewModel.setAmountRecieved(previewModel.getAmountRecieved() + getAmountRecieved(i));

				} else {

					/**
					 *  Initialize the modal 	to calculate new details
					 */

					previewModel = new PreviewModel();

					previewModel.setAge(age + i);
					previewModel.setYear(fpYear + i);

					// Stored before it is filled in; the same object is updated below, so the map
					// entry gets the values.
					linkedMap.put(fpYear + i, previewModel);

					riskCoverNormal = getRiskCoverNormal(i + 1, plan);
					int premium = getPremium(fpYear + i, i + 1);
					int normalAnnualPremium = getNormalAnnualPremium(i + 1);

					previewModel.setRiskCoverNormal(riskCoverNormal);
					// Reads back the cover just set, so accidental cover is built on this year's
					// normal cover.
					previewModel.setRiskCoverAccidential(getRiskCoverAccidential(previewModel.getRiskCoverNormal(), i + 1));
					previewModel.setNormalAnnualPremium(normalAnnualPremium);
					previewModel.setPremium(premium);
					previewModel.setLoanValue(getLoanValue(i));
					previewModel.setSurrenderValue((int)CustomMath.round(surrenderValue, 0));
					previewModel.setAmountRecieved(getAmountRecieved(i));
				}

				// No progress is posted for the extra post-term row.
				if (i < term) {
					progress = (incrementTerm * (i + 1)) + 10;
					// Maps this plan's 0-100 term progress onto its incrementPlan share of the
					// overall bar.
					mainProgress = MainActivity.progressStatusPlan + (IdeaMixCalculator.incrementPlan * progress / 100);

					// The Runnable reads the progress fields when the handler runs it, not when it
					// is posted, so it shows whatever values they hold at that time.
					MainActivity.progressBarHandler.post(new Runnable() {
						@Override
						public void run() {

							MainActivity.progressBarTerm.setProgress((int) progress);

							MainActivity.progressBarPlan.setProgress((int) mainProgress);
						}
					});

					MainActivity.setTermText(String.valueOf(plan),
							String.valueOf((int) progress), (i + 1) + "/" + term);

					MainActivity.setPlanText(String.valueOf((int) mainProgress),
							IdeaMixCalculator.calculatedPlans + "/" + BIMData.getTotalPlans());
				}
			}
		}
	}

	/* for fab column count */
	private String getFABCount() {

		// Bands by sum assured, e.g. 100000 falls in FAB3 and 25000 in FAB1; the band names the
		// table column read in getRiskCoverNormal.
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

	/* for risk cover normal */
	private int getRiskCoverNormal(int i, int plan) {
		double fabCover;

		// the year after the last term year has no risk cover
		if (i == term + 1) {
			return 0;

		} else if (i == term) {

			// The term year is checked before the i < 15 case, so the final bonus from fab applies
			// even when the term is shorter than 15.
			fabCover = fab * ((double) sumAssured / 1000);

		} else if (i < 15) {

			fabCover = 0;

		} else {

			// From policy year 15 up to the year before the term, the per-thousand rate comes from
			// the table for the plan, year and band column.
			adapter = DBAdapter.getAdapter(context, dbPath);
			int fabValue = adapter.getFABValue(String.valueOf(bimData.getPlan()),
					String.valueOf(i), FABColumn);
			fabCover = fabValue * ((double) sumAssured / 1000);

		}

		// Bonus accrues per thousand times the year, not compounded: sum assured 100000, bonus 48,
		// year 5, before year 15 gives 100000 + 4800 * 5 = 124000 plus sumTR.
		return (int)CustomMath.round((sumAssured + (sumAssured * (double)bonus / 1000)
				* i + fabCover + bimData.getSumTR()), 0);

	}// getRiskCoverNormal

	/* for accidental risk cover */
	private int getRiskCoverAccidential(int normalRC, int year) {
		// if dab age max is >0 then risk for dab is included only if dab
		// max age>=age of the year and ppt>= the current year
		// else risk for dab is included only if ppt>= the current year
		if (bimData.getDabAgeMax() > 0) {
			// Age here is entry age plus policy year, e.g. entry age 30 in year 5 gives 35.
			if ((this.age + year) <= bimData.getDabAgeMax()
					&& year <= this.rcaPPT) {
				return normalRC + bimData.getSumDAB();
			} else {
				return normalRC;
			}// else
		} else {
			if (year <= this.rcaPPT) {
				return normalRC + bimData.getSumDAB();
			} else {
				return normalRC;
			}// else
		}// else
	}// getRiskCoverAccidential

	/* for normal annual premium */
	private int getNormalAnnualPremium(int i) {
		int normalPremium;
		// Past the premium paying term nothing is due; otherwise the DAB part is dropped once
		// entry age plus year exceeds dabAgeMax, or 70 when no maximum is set.
		if (i > this.ppt) {
			normalPremium = 0;
		} else {

			normalPremium = bimData.getTotalPremium();
			if (bimData.getDabAgeMax() > 0) {
				if (((i + this.age) > bimData.getDabAgeMax())) {
					normalPremium = bimData.getTotalPremium()
							- bimData.getDabPremium();
				}
			} else {
				if (((i + this.age) > 70)) {
					normalPremium = bimData.getTotalPremium()
							- bimData.getDabPremium();
				}

			}

		}// else

		return ((normalPremium * modeFactor));

	}

	/* for premium */
	private int getPremium(int year, int i) {
		// Starts from the same base premium as getNormalAnnualPremium, then adjusts it for an
		// advance premium; year is the calendar year and i is the policy year.
		int premium = 0, normalPremium;
		// premium = total premium when i <= ppt else 0
		if (i > this.ppt)
			premium = 0;
		else {
			/* for normal premiumm */
			normalPremium = bimData.getTotalPremium();
			// if dab age max is >0 then premium due for dab is included only if
			// dab max age>=age of the year
			// else premium due for dab is included only up to age 70
			if (bimData.getDabAgeMax() > 0) {
				if (((i + this.age) > bimData.getDabAgeMax())) {
					normalPremium = bimData.getTotalPremium()
							- bimData.getDabPremium();
				}
			} else {
				if (((i + this.age) > 70)) {
					normalPremium = bimData.getTotalPremium()
							- bimData.getDabPremium();
				}

			}


            /*for advance premium*/
			if(bimData.getAdvPreYr()>0){

				int advYear = bimData.getAdvPreYr();
				int advCount = bimData.getAdvPreCount();

				if(bimData.isAdvPreContinuation()){

					// Years missing from yearList fall inside an advance block and are charged
					// nothing.
					if(yearList.contains(year)){

						if( year < advYear){

							// Before the advance year the full total premium is charged, DAB part
							// included.
							premium = bimData.getTotalPremium();

						} else if(year == advYear){

							// The advance year charges the regular premium plus the advance for
							// the following years.
							premium = (int)CustomMath.round(normalPremium + normalPremium * advModeFactor * advTFactor, 0);

						} else if(year> advYear) {

							// Clips the count so the advance does not pass the last premium year,
							// fpYear + ppt - 1: with fpYear 2020, ppt 10, year 2025 and count 6,
							// 2031 is not below 2029, so the count becomes 4.
							if ((year + advCount) < ((fpYear + ppt) - 1)){
								advCount = advCount;
							} else {
								advCount =(fpYear + ppt) -1 - year;
							}

							if (advCount < bimData.getAdvPreCount()){
								// This overwrites the advModeFactor field, so later years also use
								// the shortened-count factor.
								advModeFactor = adapter.getAdvModeFactor(bimData.getMode(), String.valueOf(advCount));
							}
							premium = (int) CustomMath.round(normalPremium * advModeFactor * advTFactor, 0);
						}

					} else {
						premium = 0;
					}

				} else {

					// Without continuation there is one advance block after advYear, and then
					// normal premiums resume.
					if( year < advYear){

						premium = bimData.getTotalPremium();

					} else if(year==advYear){

						// check year

						if((year + advCount) < ((fpYear + ppt) - 1)){

							advCount = advCount;

						} else {

							advCount =(fpYear + ppt) -1 - year;
						}

						if (advCount<bimData.getAdvPreCount()){
							advModeFactor = adapter.getAdvModeFactor(bimData.getMode(), String.valueOf(advCount));
						}
						premium = (int) CustomMath.round(normalPremium + normalPremium * advModeFactor * advTFactor, 0);

					} else {

						// Years covered by the advance paid in advYear cost nothing.
						if (year <= (advYear + advCount)) {
							premium = 0;

						} else if( year>(advYear + advCount))   {

							premium = normalPremium;
						}
					}

				}

			} else {
				premium = normalPremium;
			}

		}// else

		// Every branch is scaled by modeFactor here.
		return premium * modeFactor;

	}// getPremium

	/**
	 * Walks the calendar years from fpYear to fpYear + ppt and keeps each one up to advYear, then
	 * steps advCount years at a time. With fpYear 2020, ppt 10, advYear 2022 and count 3 it gives
	 * 2020, 2021, 2022, 2025, 2028, 2031; the last step can pass the end year.
	 */
	private ArrayList<Integer> getPremiumYears(int advYear, int advCount, int ppt, int fpYear) {

		ArrayList<Integer> premiumYears = new ArrayList<>();

		for(int i= fpYear; i<=(fpYear + ppt); i++){

			if (  i < advYear) {

				premiumYears.add(i);
			} else if (  i == advYear) {

				premiumYears.add(i);


			} else {
				// skip the years covered by the advance premium
				i = i + advCount - 1;
				// This jump plus the loop's i++ lands on the next block start, advCount years on.
				premiumYears.add(i);
			}
		}
		return premiumYears;
	}

	/* for amount recieved */
	private int getAmountRecieved(int count) {

		int amountRecieved = 0;
		/* for maturity */
		if (bimData.getTerm() == count) {
			// At maturity, pays the prior year's cover held in x, which includes the final bonus,
			// minus sumTR and the survival payments already made.
			amountRecieved = x - bimData.getSumTR() - this.amountReceived;
		} else if ((count % 5) == 0 && count > 0 && count < bimData.getTerm()) {
			// Every fifth count before the term pays 20% of sum assured, e.g. 20000 on 100000 at
			// counts 5, 10 and so on.
			amountRecieved = (int) Math.round((double) sumAssured * 0.2);

			this.amountReceived += amountRecieved;
		} else {

			amountRecieved = 0;
		}

		// Saved after use so the next call sees this year's cover.
		x = riskCoverNormal;

		return amountRecieved;

	}// getAmountRecieved

	/* for loan value */
	private int getLoanValue(int year) {
		double loanValue;
		// Side effect: stores the surrender value in the field that calculatePlan writes to the
		// row.
		surrenderValue = getSurrenderValue(year);// SV
		// Loan is 90% of the surrender value, e.g. 50000 gives 45000.
		loanValue = ((surrenderValue * 90) / 100);
		return (int)CustomMath.round(loanValue, 0);
	}

	/**
	 * get surrender value
	 */
	private double getSurrenderValue(int count) {
		double surrenderValue = 0;

		// count is the 0-based loop index, so the first two rows have no surrender value.
		if (count >= encashmentYear) {

			// get paid up value
			DBAdapter adapter = DBAdapter.getAdapter(context, dbPath);
			int paidupValueDABRS = adapter.getPaidUpValue(
					String.valueOf(plan), String.valueOf(count));

			double sumAssuredAmount = sumAssured;
			double PDV = sumAssuredAmount * (double) paidupValueDABRS / 1000;

			// //////for Sv value

			double svFactor = adapter.getSurrenderFactor(count, ppt, "SV");

			// sumAssured * bonus / 1000 is integer division, so the yearly bonus is truncated
			// before it is multiplied by count; 100000 and 48 give 4800 per year.
			double sumAssuredAndB = PDV + (sumAssured * bonus / 1000 * count);

			// svFactor is applied as a percentage.
			surrenderValue = (sumAssuredAndB * svFactor / 100);

		}

		return surrenderValue;
	}

	@Override
	public void stopCalculating() {
		// Read at the start of each loop year in calculatePlan.
		this.isStopped = true;

	}

	/**
	 * Left empty; this class does its work only in calculatePlan.
	 */
	@Override
	public void calculateBlissPlan() {

	}

	@Override
	public void calculateCrorpatiPlan() {

	}

	@Override
	public void calculateSpecificPlan() {

	}

	@Override
	public List<String> getColumnNames() {
		return null;
	}

    @Override
    public void calculateBlissPlan(String blissType) {

    }
}
