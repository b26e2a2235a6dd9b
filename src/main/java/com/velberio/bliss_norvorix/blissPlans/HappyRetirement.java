/*
 * Turns a desired yearly income, an optional inflation rate and a range of income-start ages into
 * a policy quotation for each term in that range. Picking an age fills the from-age spinner with
 * that age plus each allowed term. Picking a from-age fills the to-age spinner and loads the bonus
 * and FAB rates. Leaving the income field checks the income against the maturity of the minimum
 * sum assured. The button starts a background task that searches sum assured values in steps of
 * 5000 for each term, using PlanModel, the plan defaults and PremiumCalculator, which are all
 * built around the same PlanModel. It then packs the premiums into BIMData records, which are
 * collected in a list handed to BlissValue.
 */
package com.velberio.bliss_norvorix.blissPlans;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.velberio.bliss_norvorix.BlissValue;
import com.velberio.bliss_norvorix.R;

import default_values.DefaultValues;
import default_values.ValuesPlan_14;

import norvorix.BIMData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import fenbetec.PlanModel;
import fenbetec.PlanValidator;
import fenbetec.PremiumCalculator;

import util.CustomAlert;
import util.CustomMath;

public class HappyRetirement extends Activity implements View.OnFocusChangeListener, AdapterView.OnItemSelectedListener, View.OnClickListener, View.OnTouchListener {
	private Bundle bundle;
	private ProgressDialog myPd_ring;
	private PlanModel planModel;
	private DefaultValues defVal_14;
	private PlanValidator validator;
	private PremiumCalculator premiumCalculator;
	private ArrayList<BIMData> bimDataList;
	private BIMData bimData;
	private BlissValue blissvalue;
	private Spinner spinnerAge, spinnerFromAge, spinnerToAge;
	private EditText txtName, txtDesireIncome , txtInflation;
	private Button btnBack;
	private TextView plan_tv;

	protected boolean isSumInitlized;

	private int term = 0;
	/**
	 * Long.MIN_VALUE marks these as not yet set: sumAssured gets the final value of the last term
	 * processed, minSumAssured is refreshed on each income check, and desiredIncome is refreshed
	 * on every parse of the income field.
	 */
	private long sumAssured = Long.MIN_VALUE;
	private long minSumAssured = Long.MIN_VALUE;
	private long desiredIncome = Long.MIN_VALUE;

	private String[] arrAge, frmAge, toAge;

	private String planName, mode;
	private int plan;

	private View focusedView;
	/**
	 * These describe the last mode passed to setModeYears: the fraction of a year per instalment
	 * and the instalments per year, for example 0.25 and 4 for Quarterly.
	 */
	private double years = 1;
	private int modeFactor =1 ;
	/**
	 * The mode last priced by getPremiumByMode, so that setModeYears runs only when the mode
	 * changes.
	 */
	private String oldMode = "";
	private int yearly_pre = 0,halfyearly_pre = 0, quarterly_pre = 0, monthly_pre = 0, sss_pre = 0;
	/**
	 * Static, so every instance shares it; getModeWisePremium replaces it with a new list for each
	 * record.
	 */
	private static ArrayList<String> modePremium;
	/**
	 * Per-1000 bonus and FAB rates, loaded when a from-age is chosen; only the income check reads
	 * them.
	 */
	private int BonusValue, FABValue;
	/**
	 * Set in the calculation's catch block, cleared in onPreExecute before each run, and read in
	 * onPostExecute.
	 */
	private boolean calcFailed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.happy_retirement);
		// The launching intent must carry a bundle under "bundle" holding "plan_no"; if the bundle
		// is absent, getInt throws here.
		bundle = getIntent().getBundleExtra("bundle");
		plan = bundle.getInt("plan_no");
		plan_tv = (TextView) findViewById(R.id.plan_no_txtv);


		// Only plan 914 gets a display name; any other plan number leaves planName null.
		if (plan == 914) {
			planName = "Happy Retirement";
		}
		plan_tv.setText(planName);

		String dbPath = "/data/data/" + getPackageName() + "/databases/";

		// initialize plan model with respective tables
		planModel = new PlanModel("RATES_ENDW", "CIR_NEW", "NEWTR",
				"CRITICAL_PWB", "SLRIDERMAS", "PLANS", "REBATE", dbPath, plan);
		// Construction order matters: the defaults take the model, the validator takes both, and
		// the calculator takes all three, so every later read and write goes through one
		// PlanModel.
		defVal_14 = new ValuesPlan_14(getApplicationContext(), dbPath,planModel);
		validator = new PlanValidator(getApplicationContext(), planModel, defVal_14);
		premiumCalculator = new PremiumCalculator(getApplicationContext(), defVal_14, planModel, validator);
		bimDataList = new ArrayList<BIMData>();
		blissvalue = new BlissValue();

		// arrAge must exist before initFields builds the age adapter, and the views must exist
		// before addListeners attaches to them.
		initArrays();
		initFields();
		addListeners();
	}
	
	/**
	 * One text entry per whole year from the minimum to the maximum age inclusive; limits of 18
	 * and 20 give "18", "19", "20".
	 */
	private void initArrays() {

		int minAge = defVal_14.getAgeMin();
		int maxAge = defVal_14.getAgeMax();

		arrAge = new String[maxAge - minAge + 1];
		int size = 0;
		for (int i = minAge; i <= maxAge; i++) {
			arrAge[size++] = String.valueOf(i);
		}

	}

	private void initFields() {

		spinnerAge = (Spinner) findViewById(R.id.pro_age_spinner);
		spinnerFromAge = (Spinner) findViewById(R.id.fromage_spinner);
		spinnerToAge = (Spinner) findViewById(R.id.toage_spinner);

		ArrayAdapter<String> aaAge = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, arrAge);
		aaAge.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		ArrayAdapter<String> aaMode = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, defVal_14.getPlanModes());
		aaMode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerAge.setAdapter(aaAge);

		txtName = (EditText) findViewById(R.id.name_etxt);
		txtDesireIncome = (EditText) findViewById(R.id.desireIncome_etxt);
		txtInflation = (EditText) findViewById(R.id.inflationRate_etxt);
		txtInflation.setTextColor(Color.BLACK);
		btnBack = (Button) findViewById(R.id.button1);
	}

	/**
	 * Only the age and from-age spinners get selection callbacks; the to-age spinner is read
	 * directly when calculating.
	 */
	private void addListeners() {
		spinnerFromAge.setOnItemSelectedListener(this);
		spinnerAge.setOnItemSelectedListener(this);
		

		txtDesireIncome.setOnFocusChangeListener(this);
		txtInflation.setOnFocusChangeListener(this);
		btnBack.setOnClickListener(this);
		btnBack.setOnTouchListener(this);
	}

	/**
	 * Sizes the to-age list from the index of the chosen from-age in frmAge, matched by substring
	 * so that the last matching entry wins. It then fills the list with consecutive ages above the
	 * from-age. For frmAge "40", "45", "50" and from-age 45, index 1 gives a length of 3-1-1 = 1,
	 * so the only entry is "46".
	 */
	private void initToAgeSpinner() {

		for (int i = 0; i < frmAge.length; i++) {
			if (frmAge[i].contains(String.valueOf(getFromAge()))) {
				toAge = new String[frmAge.length - i - 1];
			}

		}

		for (int i = 0; i < toAge.length; i++) {
			toAge[i] = String.valueOf(getFromAge() + i + 1);
		}

		ArrayAdapter<String> aaToAge = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, toAge);
		aaToAge.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerToAge.setAdapter(aaToAge);

	}

	/**
	 * Each allowed term plus the chosen age becomes an income-start age: age 30 with terms "10"
	 * and "15" gives "40" and "45". The model's mode is set before the defaults rebuild and return
	 * their term list.
	 */
	private void initFromAgeSpinner() {

		planModel.setMode(getMode());

		defVal_14.setTerms();
		String[] arr = defVal_14.getTerms();
		frmAge = new String[arr.length];

		for (int i = 0; i < arr.length; i++) {
			frmAge[i] = String.valueOf(Integer.parseInt(arr[i]) + getAge());
		}

		ArrayAdapter<String> aaFromAge = new ArrayAdapter<String>(this,	android.R.layout.simple_spinner_item, frmAge);
		aaFromAge.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerFromAge.setAdapter(aaFromAge);

	}
	
	/**
	 * Day/month/two-digit year with no zero padding; one is added to MONTH because Calendar months
	 * count from zero, and substring(2,4) keeps the last two digits of a four-digit year.
	 */
	public String getDate(){
		Calendar calendar = GregorianCalendar.getInstance();
		
		String date = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH))+"/";
		date += String.valueOf(calendar.get(Calendar.MONTH)+1)+"/";
		date += String.valueOf(calendar.get(Calendar.YEAR)).substring(2,4);
		
		return date;
	}

	private void validateAge() {
		validator.validateAge(getAge());

		boolean isValidated = planModel.isDABValidated();
		planModel.setDABValidated(isValidated);
	}

	/**
	 * Replaces an income below the maturity of the minimum sum assured, using the term and rates
	 * already loaded. With a minimum of 100000, term 10, bonus 50 and FAB 20, the maturity is
	 * 100000 + 100*10*50 + 100*20 = 152000, so an entry of 150000 becomes 152000.
	 */
	private void validateDesiredIncome() {

		minSumAssured = getMinSumAssured();
		if (getDesiredIncome() < getTotalMaturity((int) minSumAssured)) {

			// The alert, the text change and the focus moves are posted so they run after the
			// current focus callback returns; focus ends on the inflation field.
			txtDesireIncome.post(new Runnable() {
				@Override
				public void run() {
					txtDesireIncome.requestFocus();
					CustomAlert.getAlert("Minimum Desired income should be"
							+ String.valueOf(getTotalMaturity((int) minSumAssured)) +" !", HappyRetirement.this);

					txtDesireIncome.setText(String.valueOf(getTotalMaturity((int) minSumAssured)));
					txtInflation.requestFocus();

				}
			});
		}

	}

	/**
	 * Integer arithmetic: the sum assured is cut to whole thousands first, so 123456 counts as 123
	 * thousands.
	 */
	private int getTotalBonus(int sumAssured) {
		return ((sumAssured / 1000) * getTerm()) * BonusValue;
	}

	private int getTotalFab(int sumAssured) {
		return ((sumAssured / 1000) * FABValue);
	}

	private int getTotalMaturity(int minSumAssured) {
		return (getTotalBonus(minSumAssured) + minSumAssured
				+ getTotalFab(minSumAssured));
	}

	private long getMinSumAssured() {
		return defVal_14.getSumAssuredMin();
	}
	/**
	 * The bonus is reset on the defaults and then read, the same pair of calls the calculation
	 * makes before each bonus lookup.
	 */
	private void setBonusValue() {
		defVal_14.resetBonus();
		BonusValue = defVal_14.getBonus();
	}

	private void setFABValue() {
		defVal_14.resetFab();
		FABValue = defVal_14.getFab();
	}
	
	public int getPlan() {
		return this.plan;
	}

	/**
	 * Returns an empty name if the field has no text.
	 */
	private String getName() {
		String name = "";

		if (txtName.getText() != null)
			name = txtName.getText().toString();

		return name;
	}

	public int getAge() {
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}

	private void setSumAssured(long sumAssured) {
		this.sumAssured = sumAssured;
	}

	/**
	 * Empty text, non-numeric text or a value out of long range all yield 0, which onClick treats
	 * as invalid input.
	 */
	private long getDesiredIncome() {

		try {
			desiredIncome = Long.parseLong(txtDesireIncome.getText().toString());
		} catch (Exception ex) {
			desiredIncome = 0;
		}

		return desiredIncome;
	}

	/**
	 * Unparseable text yields 0, and the calculation treats 0 as "no inflation".
	 */
	private double getInflationRate() {
		double inflation = 0;
		try {
			inflation = Double.parseDouble(txtInflation.getText().toString());
		} catch (Exception e) {
			inflation = 0;
		}

		return inflation;
	}
	
	
	/**
	 * Years from the chosen age to the first income age: age 30 and from-age 45 give 15.
	 */
	private int getTerm() {
		
		return getFromAge() - getAge();
	}

	private int getToAge() {
		return Integer.parseInt(spinnerToAge.getSelectedItem().toString());
	}
	

	private int getFromAge() {
		return Integer.parseInt(spinnerFromAge.getSelectedItem().toString());
	}

	/**
	 * One term per income-start age from from-age to to-age inclusive: age 30, from 45 to 48 gives
	 * 15, 16, 17, 18.
	 */
	private int[] getTermArray() {
		int toage = getToAge();
		int frmage = getFromAge();
		int size = toage - frmage + 1;

		int[] term = new int[size];

		int temp = getFromAge() - getAge();
		for (int i = 0; i < term.length; i++) {
			term[i] = temp + i;
		}

		return term;
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == btnBack.getId()) {
			// The to-age spinner has no adapter until a from-age has been chosen, so a null
			// selection means the age chain is incomplete.
			if (getDesiredIncome() > 0 && spinnerToAge.getSelectedItem() != null) {
				
				new WSCalculate().execute();
				
			} else {
				Toast.makeText(getApplicationContext(), "Please Enter Correct Details !", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position,long id) {

        // Changing the age rebuilds the from-age list. When that spinner reports its selection,
        // the second branch rebuilds the to-age list and reloads the rates.
        if(parent.getId() == spinnerAge.getId()){
            planModel.setAge(getAge());
			validateAge();
            initFromAgeSpinner();


            this.mode = getMode();
            planModel.setMode(mode);
            
        }else if(parent.getId() == spinnerFromAge.getId()){
            term = getTerm();
            // The term must be on the model before the bonus and FAB rates are read for it.
            planModel.setTerm(term);
            initToAgeSpinner();
            setBonusValue();
            setFABValue();
            
        }
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		// ------------- Desired Income
		if (v.getId() == txtDesireIncome.getId()) {

			// Leaving the income field validates it; entering it records the view for goBack to
			// clear.
			if (!hasFocus) {
				validateDesiredIncome();

			} else if (hasFocus) {
				focusedView = txtDesireIncome;
			}

		} else if (v.getId() == txtInflation.getId()) {

			if (hasFocus) {

				if (hasFocus) {
					focusedView = txtInflation;
				}
			}
		}
	}

	/**
	 * Runs on the background thread. For each term, a first bisection finds a sum assured whose
	 * maturity meets that year's income, and the premium on it sets a higher target maturity. A
	 * second bisection then finds the sum assured for that target, and a record is built. An
	 * exception stops the remaining terms and only sets calcFailed; records already added stay in
	 * the list.
	 */
	public void calculatepersonalpensionplan(final String planNo, final int age, final int[] inputarray, final int terms, final double minSAInput, final double desi_income, final double Input_inflationrate){
		try{
			double totalmaturity_low = 0;
			double totalmaturity_high = 0;
			double totalmaturity_actual = 0;
			double sumassured_low = 0;
			double sumassured_high = 0;
			int novalindata = 0;
			double sumassured_mid = 0;
			double tax_val = 0.00;
			double sumassured_actual = 0.00;
			double target_maturity = 0.00;
			double Input_years = 0;
			// write for term
			double temp_desiincome;

			for (int i = 0; i < inputarray.length; i++) {
				temp_desiincome = 0;

				// set desired income
				if(Input_inflationrate != 0.00){
					// Year i's income carries i years of compounding, so the first term uses the
					// income as entered.
					temp_desiincome += getinflatedamount(desi_income, i, Input_inflationrate);
				}else{
					temp_desiincome += desi_income;
				}

				// upper bound of the search, never below the minimum sum assured
				sumassured_high = RoundMe5000((temp_desiincome < minSAInput) ? minSAInput : temp_desiincome);

				Input_years = terms;

				if(inputarray[i] <= Input_years){
					Input_years -= inputarray[i];
				}

				// The search starts from the minimum sum assured, so no result falls below it.
				sumassured_low = minSAInput;

				totalmaturity_low = 0;
				totalmaturity_actual = 0;
				totalmaturity_high = 0;
				// novalindata counts passes: only the first prices low, mid and high, and later
				// passes reprice mid alone, reusing bound maturities carried over by the
				// comparison.
				novalindata = 0;

				// search the sum assured whose maturity matches the desired income
				while(true){

					// When the bounds are one step apart, the higher one is taken, so the chosen
					// maturity reaches the income rather than falling short.
					if(sumassured_high - sumassured_low == 5000){
						sumassured_low = sumassured_high;
						break;
					}

					// Midpoint to the nearest 5000: 100000 and 300000 give 200000, while 100000
					// and 115000 give 107500, whose remainder of 2500 rounds down to 105000.
					sumassured_mid = RoundMe5000(Math.round((sumassured_high + sumassured_low)/2.0));

					for (int j = 0; j <= 2; j++) {
						if(novalindata != 0){
							sumassured_actual = sumassured_mid;
						}
						else{

							if (j == 0) {
								sumassured_actual = sumassured_low;
							}
							else if (j == 1) {
								sumassured_actual = sumassured_mid;
							}
							else if (j == 2) {
								sumassured_actual = sumassured_high;
							}

						}

						// The model must hold this candidate's term and sum assured before the
						// defaults are reset, so the bonus and FAB read next belong to it.
						planModel.setTerm(inputarray[i]);
						planModel.setSumAssured((long)sumassured_actual);
						planModel.setFABColumn((long)sumassured_actual);
						planModel.setTakenDABRider("ADDB");
						defVal_14.resetBonus();
						defVal_14.resetFab();
						double bonus =  defVal_14.getBonus();
						int fab =  defVal_14.getFab();

						// Maturity is the sum assured plus bonus per 1000 per year plus FAB per
						// 1000: 200000 over 15 years at bonus 40 and FAB 25 gives 200000 + 120000
						// + 5000 = 325000.
						double actual_fund_val = (double) fab * (sumassured_actual / 1000);
						double maturity_val = sumassured_actual + (((sumassured_actual / 1000) * inputarray[i]) * bonus);
						actual_fund_val += 0.00;
						maturity_val += actual_fund_val;

						if(novalindata == 0){
							if (j == 0) {
								totalmaturity_low = Math.round(maturity_val);
							}
							else if (j == 1) {
								totalmaturity_actual = Math.round(maturity_val);
							}
							else if (j == 2) {
								totalmaturity_high = Math.round(maturity_val);
							}

						}
						else{
							totalmaturity_actual = Math.round(maturity_val);
						}
					}

					novalindata++;

					//comparision start;
					if(temp_desiincome >= totalmaturity_low && temp_desiincome <= totalmaturity_actual ){
						totalmaturity_high = totalmaturity_actual;
						sumassured_high = sumassured_mid;
						continue;

					}else if(temp_desiincome >= totalmaturity_actual && temp_desiincome <= totalmaturity_high){
						totalmaturity_low = totalmaturity_actual;
						sumassured_low = sumassured_mid;
						continue;
					}else {
						break;
					}
				}

				//comparision End;

				planModel.setTerm(inputarray[i]);
				planModel.setPpt(inputarray[i]);
				planModel.setSumAssured((long)sumassured_low);
				premiumCalculator.resetPremiumCalc();

				//calculation start

				double basic_premium = premiumCalculator.getBasicPremium();
				// Adds 1 per 1000 of sum assured for the DAB part, counting at most 5,000,000, the
				// same cap used later for the DAB sum.
				double sumdab_premium = ((sumassured_low > 5000000) ? (5000000 / 1000) : (sumassured_low / 1000));
				basic_premium += sumdab_premium;

				// Returns the premium less 30% of it, with that deduction capped at 30000.
				tax_val = TAX_val(30, 30000, basic_premium);

				// income after tax over the remaining years, rounded up to 500
				target_maturity = (getinflatedamount(desi_income, i, Input_inflationrate)) + (tax_val * (inputarray.length - i));
				// With 4 terms, i = 0 adds the net premium four times and the last term adds it
				// once; an income of 110250 plus 4 × 35000 = 250250 rounds up to 250500.
				target_maturity = RoundMeU500(target_maturity);
				// The second search runs from the first result up to the target.
				sumassured_high = target_maturity;

				totalmaturity_low = 0;
				totalmaturity_actual = 0;
				totalmaturity_high = 0;
				novalindata = 0;

				// Here midpoints round up to a multiple of 5000, and the loop stops when the
				// bounds are one step apart, leaving the higher bound as the result.
				while(sumassured_high - sumassured_low != 5000){
					sumassured_mid = RoundMeU5000(Math.round((sumassured_high + sumassured_low)/2.0));

					for (int j = 0; j <= 2; j++) {
						if(novalindata != 0)
						sumassured_actual =sumassured_mid;
						else{

							if (j == 0) {
								sumassured_actual = sumassured_low;
							}
							else if (j == 1) {
								sumassured_actual = sumassured_mid;
							}
							else if (j == 2) {
								sumassured_actual = sumassured_high;
							}

						}

						planModel.setTerm(inputarray[i]);
						planModel.setSumAssured((long)sumassured_actual);
						planModel.setFABColumn((long)sumassured_actual);

						defVal_14.resetFab();
						defVal_14.resetBonus();

						double bonus =  defVal_14.getBonus();
						int fab =  defVal_14.getFab();

						double actual_fund_val = (double) fab * (sumassured_actual / 1000);
						double maturity_val = sumassured_actual + (((sumassured_actual / 1000) * inputarray[i]) * bonus);
						actual_fund_val +=  0.00;
						maturity_val += actual_fund_val;

						if(novalindata == 0){
							if (j == 0) {
								totalmaturity_low = Math.round(maturity_val);
							}
							else if (j == 1) {
								totalmaturity_actual = Math.round(maturity_val);
							}
							else if (j == 2) {
								totalmaturity_high = Math.round(maturity_val);
							}

						}
						else{
							totalmaturity_actual = Math.round(maturity_val);
						}
					}

					novalindata++;

					if(target_maturity >= totalmaturity_low && target_maturity <= totalmaturity_actual ){
						sumassured_high = sumassured_mid;
						totalmaturity_high = totalmaturity_actual;
						continue;

					}else if(target_maturity >= totalmaturity_actual && target_maturity <= totalmaturity_high){
						sumassured_low = sumassured_mid;
						totalmaturity_low = totalmaturity_actual;
						continue;
					}else{
						// A target outside both halves collapses the result to the lower bound.
						sumassured_high = sumassured_low;
						break;
					}
				}

				// The final sum assured, term, premium term and a DAB sum capped at 5,000,000 must
				// be on the model before initBundle reads them.
				setSumAssured((long)sumassured_high);
				planModel.setTerm(inputarray[i]);
				planModel.setPpt(inputarray[i]);
				planModel.setSumAssured((long)sumassured_high);
				planModel.setSumDAB((long)((sumassured_high > 5000000) ? 5000000 : sumassured_high));
				planModel.setTakenDABRider("ADDB");

				// bimDataList is created only in onCreate and is not cleared here, so each run
				// appends after earlier runs' records.
				bimData = new BIMData();
				premiumCalculator.resetPremiumCalc();
				//calculation end

				initBundle(bimData, inputarray[i]);
				bimDataList.add(bimData);
				blissvalue.setBimvalue(bimDataList);
			}

		}catch(Exception e){
			e.getMessage();
			calcFailed = true;
		}
	}

	//Method To Go Back
	private void goBack() {
		focusedView.clearFocus();
		// Hands back only the last record built, under "bim" inside a bundle named "bundle", with
		// RESULT_CANCELED as the code.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("bim", bimData);
		intent.putExtra("bundle", bundle);
		setResult(Activity.RESULT_CANCELED, intent);
		finish();
	}

	/**
	 * Fills the record from whatever the model, the calculator and the defaults currently hold, so
	 * the caller must have set the term and sum assured first. The premium term is recorded equal
	 * to the term.
	 */
	private void initBundle(BIMData bimData, int term) {
		premiumCalculator.resetPremiumCalc();

		planModel.setMode(getMode());
		planModel.setTakenDABRider("ADDB");
		// Yearly is restored because getModeWisePremium for the previous record left the model on
		// SSS.
		setModeYears(getMode());

		bimData.setName(getName());	
		bimData.setStrDate(getDate());
		bimData.setAge(getAge());
		bimData.setPlan(getPlan());
		bimData.setPlanName(planName);

		bimData.setTerm(term);
		bimData.setPpt(term);

		bimData.setMode(getMode());
		bimData.setSumAssured((int) planModel.getSumAssured());

		bimData.setBasicPremium(premiumCalculator.getBasicPremium());
		bimData.setRiderPremium((int) Math.round(premiumCalculator.getRiderPremium() + premiumCalculator.getPremiumRWB()));
		bimData.setTotalPremium(premiumCalculator.getTotalPremium());
		bimData.setSecondPremium(premiumCalculator.getSubYearPremium());
		bimData.setSubYearPremium(premiumCalculator.getSubYearPremium());

		bimData.setStlmntYr(1);

		bimData.setAdvPreContinuation(planModel.isAdvPreContinuation());
		bimData.setAdvPreYr(planModel.getAdvPreYear());
		bimData.setAdvPreCount(planModel.getAdvPreCount());

		bimData.setBonus(defVal_14.getBonus());
		bimData.setFab(defVal_14.getFab());
	
		bimData.setSumDAB((int) planModel.getSumDAB());
		bimData.setSumTR((int) planModel.getSumTR());
		bimData.setModeFactor(modeFactor);
		bimData.setDabPremium((int) CustomMath.round(premiumCalculator.getPremiumDAB(), 0));
		bimData.setCirPremium((int) CustomMath.round(premiumCalculator.getPremiumCIR(), 0));
		bimData.setTrPremium((int) CustomMath.round(premiumCalculator.getPremiumTermRider(), 0));

		// Called last, since it switches the model through all six modes; every value above is
		// read under Yearly.
		getModeWisePremium();
		bimData.setModeWisePremium(modePremium);

	}

	/**
	 * Compounds the value at inflrate percent for n years and rounds it: 100000 at 5% for 2 years
	 * gives 110250, and n = 0 returns the value itself.
	 */
	public Double getinflatedamount(final double value , int n , double inflrate){
		inflrate = (1 + (inflrate/100));
		double amount = 0.00;
		try {
			amount = Math.round(value * Math.pow(inflrate, n));
		} catch (Exception e) {
			e.getMessage();
			amount = 0.00;
		}
		return amount;
	}
	/**
	 * Rounds to the nearest 5000, with ties going down: 12400 and 12500 give 10000, while 12600
	 * gives 15000.
	 */
	public Double RoundMe5000(final double dSA)
	{
		double dBalance;
		dBalance = 0;
		dBalance = (dSA % 5000);
		if (dBalance <= 2500)
			dBalance = (dSA - dBalance);
		else
			dBalance = (dSA + (5000 - dBalance));
		return dBalance;
	}
	/**
	 * Rounds up to a multiple of 5000: 12400 gives 15000, and 10000 stays 10000.
	 */
	public Double RoundMeU5000(final double dSA)
	{
		double dBalance;
		dBalance = 0;
		dBalance = (dSA % 5000);
		if (dBalance == 0)
			dBalance = dSA;
		else
			dBalance = (dSA + (5000 - dBalance));
		return dBalance;
	}
	public Double RoundMeU500(final double dSA)
	{
		//Rounds off to next higher multiple of 500
		double dBalance;
		// For example, 1200 gives 1500 and 1500 stays 1500.
		dBalance = 0;
		dBalance = (dSA % 500);
		if (dBalance == 0)
			dBalance = dSA;
		else
			dBalance = (dSA + (500 - dBalance));
		return dBalance;
	}
	/**
	 * Returns dSA less tax percent of it, with the deduction capped at Ceiling: 50000 at 30% gives
	 * 35000, and 200000 gives 170000 because 60000 exceeds the 30000 cap.
	 */
	public Double TAX_val(final double tax , double Ceiling, final double dSA)
	{
		double dCalcVal = 0.00;
		double dReturnVal = 0.00;
		dCalcVal = ((tax * dSA) / 100);
		if (dCalcVal > Ceiling)
			dReturnVal = Math.round(dSA - Ceiling);
		else
			dReturnVal = Math.round(dSA - dCalcVal);
		return dReturnVal;
	}
	@Override
	public boolean onTouch(final View v, final MotionEvent event) {

		if (v.getId() == btnBack.getId()) {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				btnBack.setTextColor(Color.RED);

			} else if (event.getAction() == MotionEvent.ACTION_UP) {

				btnBack.setTextColor(Color.BLACK);
			}
		}
		// Returning false leaves the touch unconsumed, so the click listener still fires.
		return false;
	}

	public String getMode() {
		// The quotation mode is fixed at Yearly; the other modes are priced only in getpremium.
		return "Yearly";
	}
	public int getTax(){
		return 10;
	}
	private void getModeWisePremium() {
		modePremium = new ArrayList<String>();
		premiumCalculator.resetPremiumCalc();
		getpremium();
	}
	/**
	 * Six entries in the order Yearly, Half Yearly, Quarterly, Monthly, Monthly ECS, SSS. The
	 * calculator is reset after each so that the next mode is priced afresh.
	 */
	public void getpremium() {
		yearly_pre = getPremiumByMode("Yearly");
		modePremium.add(String.valueOf(yearly_pre));
		premiumCalculator.resetPremiumCalc();

		halfyearly_pre = getPremiumByMode("Half Yearly");
		modePremium.add(String.valueOf(halfyearly_pre));
		premiumCalculator.resetPremiumCalc();

		quarterly_pre = getPremiumByMode("Quarterly");
		modePremium.add(String.valueOf(quarterly_pre));
		premiumCalculator.resetPremiumCalc();

		monthly_pre = getPremiumByMode("Monthly");
		modePremium.add(String.valueOf(monthly_pre));
		premiumCalculator.resetPremiumCalc();

		sss_pre = getPremiumByMode("Monthly ECS");
		modePremium.add(String.valueOf(sss_pre));
		premiumCalculator.resetPremiumCalc();

		sss_pre = getPremiumByMode("SSS");
		modePremium.add(String.valueOf(sss_pre));
		premiumCalculator.resetPremiumCalc();
	}

	private int getPremiumByMode(final String mode) {

		planModel.setMode(mode);

		// Compared by reference; getpremium passes the same literal constants each time, so equal
		// modes are the same object.
		if (oldMode != mode) {
			setModeYears(mode);
			oldMode = mode;
		}

		return premiumCalculator.getTotalPremium();

	}
	/**
	 * Sets the instalment fraction and count for the model. An unrecognised mode keeps the
	 * previous values but still writes them to the model.
	 */
	private void setModeYears(final String modelmode) {

		if (modelmode.equalsIgnoreCase("Yearly")) {
			years = 1;
			modeFactor=1;
		} else if (modelmode.equalsIgnoreCase("Half Yearly")) {
			years = 0.5;
			modeFactor=2;
		} else if (modelmode.equalsIgnoreCase("Quarterly")) {
			years = 0.25;
			modeFactor=4;
		} else if (modelmode.equalsIgnoreCase("Monthly")) {
			years = (double) 1 / 12;
			modeFactor=12;
		} else if (modelmode.equalsIgnoreCase("Monthly ECS")) {
			years = (double) 1 / 12;
			modeFactor=12;
		} else if (modelmode.equalsIgnoreCase("SSS")) {
			years = (double) 1 / 12;
			modeFactor=12;
		}

		planModel.setModeYears(years);

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}



	private class WSCalculate extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be dismissed by the user, and orientation is fixed away from the
			// sensor while the task runs.
			myPd_ring = ProgressDialog.show(HappyRetirement.this, "Please wait","Calculation is in process...", true);
			myPd_ring.setCancelable(false);
			calcFailed = false;
			myPd_ring.setInverseBackgroundForced(true);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

		}

		@Override
		protected Void doInBackground(Void... params) {
			// The spinner and field values are read once, at the start of the background work.
			calculatepersonalpensionplan(String.valueOf(plan) , getAge(), getTermArray(), getTerm(), defVal_14.getSumAssuredMin(), getDesiredIncome(), getInflationRate());
			return null;
		}

		@Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            myPd_ring.dismiss();
            // Orientation stays at NOSENSOR after the task as well.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
            if (calcFailed) {
                Toast.makeText(getApplicationContext(), "Calculation failed !", Toast.LENGTH_SHORT).show();
                return;
            }
            // The screen closes only when more than one term was produced. When the calculation
            // succeeds, the toast is shown either way.
            if (bimDataList.size()>1) {
    			goBack();
    		}
            Toast.makeText(getApplicationContext(), "Plan Added Sucessfully", Toast.LENGTH_SHORT).show();
        }
		
	}


}
