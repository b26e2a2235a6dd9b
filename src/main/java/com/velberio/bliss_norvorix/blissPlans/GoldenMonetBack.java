/*
 * Collects a proposer's name, birth date, start date, age, term and sum assured, checks the age
 * and sum-assured limits for the chosen term, then runs a background task that builds a plan
 * model, default values, a validator and a premium calculator over the rate tables. The task fills
 * one BIMData record from those objects and appends it to a list that is handed to the BlissValue
 * holder. The record is then returned to the calling activity in the result intent and the screen
 * finishes. The plan, term and ppt fields must be set before the plan model is built, because
 * every later step reads them back through the getters.
 */
package com.velberio.bliss_norvorix.blissPlans;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.velberio.bliss_norvorix.BlissValue;
import com.velberio.bliss_norvorix.R;

import default_values.DefaultValues;
import default_values.ValuesPlan_14;

import norvorix.BIMData;
import norvorix.IdeaMixCalculator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import fenbetec.PlanModel;
import fenbetec.PlanValidator;
import fenbetec.PremiumCalculator;

import util.CustomMath;
import util.DateCalc;

public class GoldenMonetBack extends Activity implements View.OnFocusChangeListener, View.OnClickListener {
	private BlissValue blissvalue;
	private TextView plan_tv, budget_txtv;
	private View focusedView;
	private LinearLayout term_ly;
	private Bundle bundle;
	private ArrayList<BIMData> bimDataList;
	private DateCalc dateCalc;
	/**
	 * calculator is static, so it would be shared by every instance of this activity rather than
	 * by one screen.
	 */
	private static IdeaMixCalculator calculator;

	// Proposer Details
	private EditText txtName,txtDob,txtDoc;
	private ImageButton dateBtn_dob,dateBtn_doc;
	private EditText sumAssured_et;
	private Spinner spinnerPresentAge,termSpinner;
	private Button btnBack;
	private double bonusrate, fabrate;
	private long sumAssured = Long.MIN_VALUE;
	private double years = 1;
	/**
	 * Stored unchanged into each record by initBundle, so every record carries a mode factor of 1.
	 */
	private int modeFactor = 1 ;
	private ProgressDialog myPd_ring;


	/**
	 * Shared by both date listeners and getCurrentDate; each of them overwrites these with the
	 * last date it handled, so they do not keep the birth date apart from the start date.
	 */
	private int year;
	private int month;
	private int day;
	private int spinnerPos;
	private ArrayAdapter<String> ageAdapter;

	/**
	 * These ids must match the case labels in onCreateDialog, which is what showDialog ends up
	 * calling to build the picker.
	 */
	private static final int DATE_DIALOG_ID = 0;
	private static final int DATE_DIALOG_ID_DOC = 1;

	private PlanModel planModel;
	private DefaultValues defVal_14;
	private PlanValidator validator;
	private PremiumCalculator premiumCalculator;
	private BIMData bimData;
	private int plan,term,ppt;
	private String planName;

	//Database Connection For Rates
	String BPTableName = "RATES_MB";
	String CIRTableName ="CIR_NEW";
	String TRTableName = "NEWTR";
	String PWBTableName = "CRITICAL_PWB";
	String riderDefTableName = "SLRIDERMAS";
	String planDefTableName = "PLANS";
	String sumRebateTableName = "REBATE";

	String dbPath;
	
	
	//Entry Method
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_bima_shree);
		// Points at the app's private databases directory; PlanModel and ValuesPlan_14 both
		// receive this path.
		dbPath = "/data/data/" + getPackageName() + "/databases/";
		bimDataList = new ArrayList<>();
		blissvalue = new BlissValue();
		dateCalc = new DateCalc();
		initFields();
		addListeners();
	}

	private void initFields() {
		plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
		plan_tv.setText("Golden Money Back");

		budget_txtv = (TextView) findViewById(R.id.budget_txtv);
		budget_txtv.setText("Sum Assured");
		planName = "Golden Money Back";

		term_ly = (LinearLayout) findViewById(R.id.term_ly);
		term_ly.setVisibility(View.VISIBLE);

		txtName = (EditText) findViewById(R.id.name_etxt);
		txtDob = (EditText) findViewById(R.id.dob_eTxt);
		dateBtn_dob = (ImageButton) findViewById(R.id.datePic);
		txtDoc= (EditText) findViewById(R.id.doc_eTxt);
		dateBtn_doc = (ImageButton) findViewById(R.id.doc_datePic);
		// Defaults the date of commencement to today, in the same dd/MM/yyyy form the pickers
		// write.
		txtDoc.setText(getCurrentDate());
		
		sumAssured_et = (EditText) findViewById(R.id.annual_budget_etxt);
		spinnerPresentAge = (Spinner) findViewById(R.id.age_spinner);
		// The age spinner only offers 25 to 50, and getProperAgeDob looks up positions by these
		// same strings.
		addItemsOnAgeSpinner(spinnerPresentAge);

		// No adapter is set here; getProperTerm relies on the spinner's entries parsing as whole
		// numbers such as 20 or 25.
		termSpinner = (Spinner) findViewById(R.id.term_spinner);
		
		btnBack = (Button) findViewById(R.id.button1);

	}

	/**
	 * Builds the string list "25" to "50" inclusive, 26 entries, and keeps the adapter in a field
	 * so getProperAgeDob can find an age's position in it.
	 */
	private void addItemsOnAgeSpinner(Spinner spinner) {
		List<String> list = new ArrayList<String>();
		for (int i=25;i<=50;i++) {
			list.add(String.valueOf(i));
		}
		ageAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, list);
		ageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(ageAdapter);
	}

	private void addListeners() {
		txtDob.setOnFocusChangeListener(this);
		dateBtn_dob.setOnClickListener(this);

		txtDoc.setOnFocusChangeListener(this);
		dateBtn_doc.setOnClickListener(this);
		
		btnBack.setOnClickListener(this);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
	}

	/**
	 * Dispatches by view id; the two date buttons open their pickers, and the back button
	 * validates the inputs and, if they pass, starts the calculation.
	 */
	@Override
	public void onClick(View view) {
		if (view.getId() == dateBtn_dob.getId()) {
			showDialog(DATE_DIALOG_ID);
		} else if (view.getId() == dateBtn_doc.getId()) {
			showDialog(DATE_DIALOG_ID_DOC);	
		} else if (view.getId() == btnBack.getId()) {
			
			// Checks run top to bottom and the first failing one shows its message and stops. For
			// example, age 48 with term 25 fails the 45-year check, and term 20 with 400000 typed
			// fails the 500000 minimum. A term other than 20 or 25 skips every term-specific
			// check.
			if(getAge()<25){
				 Toast.makeText(getApplicationContext(), "Minimum age for this plan is 25 years !",Toast.LENGTH_SHORT).show();
			}else if(getAge()>50 && getProperTerm()==20){
				 Toast.makeText(getApplicationContext(), "Maximum age for this plan is 50 years !",Toast.LENGTH_SHORT).show();
			}else if(getAge()>45 && getProperTerm()==25){
				 Toast.makeText(getApplicationContext(), "Maximum age for this plan is 45 years !",Toast.LENGTH_SHORT).show();
			}else if(getAnnualBudget()<500000 && getProperTerm()==20){
				 Toast.makeText(getApplicationContext(), "Minimum Sum Assured for this plan is 500000 !",Toast.LENGTH_SHORT).show();
			}else if(getAnnualBudget()<700000 && getProperTerm()==25){
				 Toast.makeText(getApplicationContext(), "Minimum Sum Assured for this plan is 700000 !",Toast.LENGTH_SHORT).show();
			}else{
				new WSCalculate().execute();
			}
		} 
	}
	/**
	 * Parses the selected spinner text; the spinner must have a selection, or getSelectedItem
	 * gives nothing to parse.
	 */
	private int getAge() {
		return Integer.parseInt(spinnerPresentAge.getSelectedItem().toString());
	}
	private int getProperTerm(){
		return Integer.parseInt(termSpinner.getSelectedItem().toString());
	}
	
	/**
	 * Runs on the background thread of WSCalculate. A term of 20 maps to plan 920 with 15 paying
	 * years, and any other term maps to plan 921 with 20 paying years.
	 */
	private void CalculatePlans() {
		int age=getAge();
		if(getProperTerm()==20){
			setPlan(920);
			setTerm(getProperTerm());	
			setPpt(15);
		}
		else{
			setPlan(921);
			setTerm(getProperTerm());	
			setPpt(20);
		}
		
		double selected_premium=0;
		for(int k=0;k<1;k++){
			if(k==0){
				planModel = new PlanModel(BPTableName, CIRTableName,
						TRTableName, PWBTableName, riderDefTableName,
						planDefTableName, sumRebateTableName, dbPath,getPlan());
				defVal_14 = new ValuesPlan_14(getApplicationContext(),dbPath, planModel);
				validator = new PlanValidator(getApplicationContext(),planModel, defVal_14);
				premiumCalculator = new PremiumCalculator(getApplicationContext(), defVal_14, planModel, validator);

				// The plan model is filled before the calculator is asked for factors, since the
				// calculator was constructed around this same model.
				planModel.setPlanNo(String.valueOf(getPlan()));
				planModel.setAge(getAge());
				planModel.setMode(getMode());
				planModel.setTerm(getTerm());
				planModel.setPpt(getPpt());
				planModel.setTakenDABRider("ADDB");

				premiumCalculator.getBPFactor(String.valueOf(plan),String.valueOf(getAge()), String.valueOf(getTerm()),String.valueOf(getPpt()), getMode(), "");

				// sum assured
				planModel.setSumAssured((long) getAnnualBudget());
				planModel.setSumDAB((long) getAnnualBudget());
				planModel.setFABColumn((long) getAnnualBudget());

				// to reset the fab and bonus value to blank
				defVal_14.resetFab();
				defVal_14.resetBonus();

				// The bonus and FAB rates are copied into this activity's fields here because
				// initBundle reads them through getBonus and getFab.
				setBonus(defVal_14.getBonus());
				setFab(defVal_14.getFab());

				bimData = new BIMData();
				// The calculator is reset before initBundle reads its premium getters, so the
				// record is filled after the reset.
				premiumCalculator.resetPremiumCalc();
				initBundle(bimData, 1);

				// The list is never cleared, so each successful calculation on the same screen
				// adds one more record to the list passed to BlissValue.
				bimDataList.add(bimData);
				blissvalue.setBimvalue(bimDataList);
				
			}else if(k==1){
				setPlan(914);
				if(age>42){
					 selected_premium=getAnnualBudget()/100*(double)76;
					  setTerm(25);
					  setPpt(25);
				 }
				 else if(age<=40){
					  selected_premium=getAnnualBudget()/100*(double)77;
					  setTerm(25);
					  setPpt(25);
				 }

				planModel = new PlanModel("RATES_ENDW", CIRTableName,
											TRTableName, PWBTableName, riderDefTableName,
											planDefTableName, sumRebateTableName, dbPath,getPlan());
				defVal_14 = new ValuesPlan_14(getApplicationContext(),dbPath, planModel);
				validator = new PlanValidator(getApplicationContext(),planModel, defVal_14);
				premiumCalculator = new PremiumCalculator(getApplicationContext(), defVal_14, planModel, validator);

				planModel.setPlanNo(String.valueOf(getPlan()));
				planModel.setAge(getAge());
				planModel.setMode(getMode());
				planModel.setTerm(getTerm());
				planModel.setPpt(getPpt());
				planModel.setTakenDABRider("ADDB");

				double bpfactor=premiumCalculator.getBPFactor(String.valueOf(plan), String.valueOf(getAge()), String.valueOf(getTerm()),
															String.valueOf(getPpt()), getMode(), "");
				
				double sumAssured=(RoundMe5000((selected_premium*1000/bpfactor))-5000);
				double cal_premium=0;

				do {
					sumAssured=sumAssured+5000;
					if(sumAssured<defVal_14.getSumAssuredMin())
					{
						sumAssured=defVal_14.getSumAssuredMin();
					}
					planModel.setSumAssured((long)sumAssured);

					// Sum Rebate Rate
					double sum_rebate = 0;
					if (defVal_14.getSumRebate() > 0) {
						sum_rebate = (sumAssured / 1000)* defVal_14.getSumRebate();
					}
					double basicInPremium = (sumAssured / 1000) * bpfactor;
					cal_premium=Math.round(basicInPremium - (basicInPremium+(sumAssured / 1000)-sum_rebate));
					cal_premium+=(defVal_14.getServiceTax()[0]*cal_premium);
					cal_premium=Math.round(cal_premium);
				} while (cal_premium>=selected_premium);

				// sum assured
				planModel.setSumAssured((long)sumAssured);
				planModel.setSumDAB((long)sumAssured);
				planModel.setFABColumn((long)sumAssured);

				// to reset the fab and bonus value to blank
				defVal_14.resetFab();
				defVal_14.resetBonus();

				setBonus(defVal_14.getBonus());
				setFab(defVal_14.getFab());

				bimData = new BIMData();
				premiumCalculator.resetPremiumCalc();
				initBundle(bimData, 1);

				bimDataList.add(bimData);
				blissvalue.setBimvalue(bimDataList);
			}
		}
		
	}

	/**
	 * Wraps the last built record under the key "bim" inside a bundle stored as the extra
	 * "bundle", sets the result code RESULT_CANCELED and closes the screen.
	 */
	private void goBack() {
		Intent in = new Intent();
		Bundle bun = new Bundle();
		bun.putSerializable("bim", bimData);
		in.putExtra("bundle", bun);
		setResult(RESULT_CANCELED, in);
		finish();
	};
	/**
	 * Copies the proposer inputs, the plan fields and the calculator's premiums into obj. The yr
	 * argument becomes the settlement year; the only shown call passes 1.
	 */
	private void initBundle(BIMData obj, int yr) {

		// clear sums of CIR & TR
		planModel.setSumCIR(0); planModel.setSumTR(0);

		obj.setName(getName());
		obj.setStrDate(getDateOfCom());
		obj.setPlanName(planName);

		obj.setAge(getAge());
		obj.setPlan(getPlan());
		obj.setTerm(getTerm());
		obj.setPpt(getPpt());
		obj.setMode(getMode());
		obj.setDAB_TYPE("ADDB");
		// The long sum assured is narrowed to int, which wraps around for values above
		// Integer.MAX_VALUE.
		obj.setSumAssured((int) planModel.getSumAssured());
		obj.setBasicPremium(premiumCalculator.getBasicPremium());

		// The rider premium is the ordinary rider premium plus the RWB premium, rounded to the
		// nearest whole number; 120.4 plus 30.3 gives 151.
		obj.setRiderPremium((int)Math.round(premiumCalculator.getRiderPremium()
				+ premiumCalculator.getPremiumRWB()));

		obj.setTotalPremium(premiumCalculator.getTotalPremium());

		// The second premium and the subsequent-year premium both take the same calculator value.
		obj.setSecondPremium(premiumCalculator.getSubYearPremium());
		obj.setSubYearPremium(premiumCalculator.getSubYearPremium());

		obj.setStlmntYr(yr);
		obj.setBonus((int) getBonus());
		obj.setFab((int) getFab());
		obj.setSumDAB((int) planModel.getSumDAB());
		obj.setSumTR((int) planModel.getSumTR());

		// setTax is called on the class, so the tax value of 10 applies through BIMData itself and
		// not only to this record.
		BIMData.setTax(getTax());
		obj.setModeFactor(modeFactor);
		obj.setDabPremium((int) CustomMath.round(premiumCalculator.getPremiumDAB(), 0));
		obj.setCirPremium((int) CustomMath.round(premiumCalculator.getPremiumCIR(), 0));
		obj.setTrPremium((int) CustomMath.round(premiumCalculator.getPremiumTermRider(), 0));

	}

	/**
	 * Returns an empty string when the field has no text object, so the record never gets a null
	 * name.
	 */
	private String getName() {
		return (this.txtName.getText() != null)? this.txtName.getText().toString() : "";
	}

	


	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			final Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			return new DatePickerDialog(this, datePickerListener, year, month,
					day);
		case DATE_DIALOG_ID_DOC:
			final Calendar calendar1 = Calendar.getInstance();
			int year1 = calendar1.get(Calendar.YEAR);
			int month1 = calendar1.get(Calendar.MONTH);
			int day1 = calendar1.get(Calendar.DAY_OF_MONTH);
			return new DatePickerDialog(this, datePickerListener_doc, year1,
					month1, day1);
		}
		return null;
	}
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		// when dialog box is closed, below method will be called.
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			// The picker's month is zero-based, so one is added for display. The month < 9 test
			// pads months 0 to 8, which show as 01 to 09; for example, 2 March becomes 02/03
			// followed by the year.
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;

			// set selected date into textview
			String yearStr = String.valueOf(year);
			String monthStr = String.valueOf(month + 1);
			String dayStr = String.valueOf(day);

			if (month < 9) {
				monthStr = '0' + monthStr;
			}

			if (day < 10) {
				dayStr = '0' + dayStr;
			}
			txtDob.setText(
					new StringBuilder().append(dayStr).append("/").append(monthStr)
					.append("/").append(yearStr));

			// Each chosen birth date immediately recomputes the age and moves the age spinner to
			// it.
			getProperAgeDob();
		}
	};
	/**
	 * Rounds x to the nearest multiple of 5000, and an exact 2500 remainder rounds down. For 12400
	 * the remainder is 2400, giving 10000; for 12600 the remainder is 2600, so 2400 is added,
	 * giving 15000.
	 */
	public Double RoundMe5000(double x) {
		double num =0,ni=0;
		num= x%5000;
		if(num<=2500) { ni = x-num; }
		else{num = 5000-num; ni = x+num;}
		return ni;
	}
	/**
	 * Formats the chosen start date the same way as the birth-date listener, but does not touch
	 * the age spinner.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener_doc = new DatePickerDialog.OnDateSetListener() {

		// when dialog box is closed, below method will be called.
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;

			// set selected date into textview
			String yearStr = String.valueOf(year);
			String monthStr = String.valueOf(month + 1);
			String dayStr = String.valueOf(day);

			if (month < 9) {
				monthStr = '0' + monthStr;
			}

			if (day < 10) {
				dayStr = '0' + dayStr;
			}
			txtDoc.setText(
					new StringBuilder().append(dayStr).append("/").append(monthStr)
					.append("/").append(yearStr));

		}
	};

	private String getDateOfBirth() {
		return this.txtDob.getText().toString();
	}

	private String getDateOfCom() {
		return this.txtDoc.getText().toString();
	}

	/**
	 * An empty or blank field counts as 0, which then fails the minimum sum-assured checks. Text
	 * that is not a number makes Double.parseDouble throw NumberFormatException.
	 */
	private double getAnnualBudget() {
		String strSa = sumAssured_et.getText().toString().trim();

		if (strSa.isEmpty()) {
			return 0;
		} else {
			return ((Double.parseDouble(strSa)));
		}
	}

	/**
	 * An age outside 25 to 50 only shows a warning; the spinner is still moved.
	 * ArrayAdapter.getPosition returns -1 for an age string that is not in the list.
	 */
	private void getProperAgeDob() {
		String currentAge=dateCalc.getCurrentAge(920, getDateOfBirth());
		if (Integer.parseInt(currentAge) < 25 || Integer.parseInt(currentAge) > 50) {
			Toast.makeText(getApplicationContext(),
					"Please select age between "+ String.valueOf(25) + " to " + String.valueOf(50),Toast.LENGTH_SHORT).show();
		}

		spinnerPos = ageAdapter.getPosition(currentAge);
		spinnerPresentAge.setSelection(spinnerPos);
	}

	/**
	 * Also overwrites the shared year, month and day fields as a side effect. It returns the date
	 * as dd/MM/yyyy with the same zero padding as the pickers.
	 */
	public String getCurrentDate() {

		Calendar c = Calendar.getInstance();

		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);

		String yearStr = String.valueOf(year);
		String monthStr = String.valueOf(month+1);
		String dayStr = String.valueOf(day);

		if(month<9){ monthStr='0'+monthStr;	}

		if(day<10){	dayStr='0'+dayStr; }
		return new StringBuilder().append(dayStr).append("/").append(monthStr)
				.append("/").append(yearStr).toString();
	}
	

	public int getPlan() {
		return plan;
	}

	public void setPlan(int plan) {
		this.plan = plan;
	}

	public int getTerm() {
		return term;
	}

	public void setTerm(int term) {
		this.term = term;
	}

	public int getPpt() {
		return ppt;
	}

	public void setPpt(int ppt) {
		this.ppt = ppt;
	}

	public long getSumAssured() {
		return sumAssured;
	}

	public void setSumAssured(long S_A) {
		this.sumAssured = S_A;
	}

	public double getFab() {
		return fabrate;
	}

	public void setFab(double fab2) {
		this.fabrate = fab2;
	}

	public double getBonus() {
		return bonusrate;
	}

	public void setBonus(double bonus) {
		this.bonusrate = bonus;
	}

	/**
	 * The mode is fixed at yearly for every calculation on this screen.
	 */
	public String getMode() {
		return "Yearly";
	}

	public int getTax() {
		return 10;
	}
	
	
	/**
	 * Shows a blocking progress dialog, runs CalculatePlans off the UI thread, then returns the
	 * result to the caller.
	 */
	private class WSCalculate extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled, so the user cannot go back while the plan objects
			// are still being built.
			myPd_ring = ProgressDialog.show(GoldenMonetBack.this, "Please wait","Calculation is in process...", true);
			myPd_ring.setCancelable(false);
			myPd_ring.setInverseBackgroundForced(true);
			// NOSENSOR stops sensor-driven rotation while the calculation runs, so the screen
			// keeps its current orientation.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		}

		@Override
		protected Void doInBackground(Void... params) {
			CalculatePlans();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			myPd_ring.dismiss();
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
			// The screen only closes with a result when at least one record has been built. The
			// success message is shown in either case.
			if (bimDataList.size() > 0) {
				goBack();
			}
			Toast.makeText(getApplicationContext(), "Plan Added Successfully",Toast.LENGTH_SHORT).show();	
		}
	}
}
