/*
 * Screen that turns a proposer's age, a child's current and marriage ages and an entered amount
 * into one quote for plan 933, packed into a BIMData and returned to the calling activity.
 * Choosing the proposer or child age rebuilds the marriage-age spinner. Pressing btnBack checks
 * the amount, then WSCalculate runs CalculatePlans off the UI thread and goBack on completion.
 * CalculatePlans sets the term, ppt, bonus and fab fields that initBundle later reads, so the two
 * must run in that order. The date listeners and getCurrentDate share the year, month and day
 * fields.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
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

import fenbetec.GetMaturity;
import fenbetec.PlanModel;
import fenbetec.PlanValidator;
import fenbetec.PremiumCalculator;

import util.CustomMath;
import util.DateCalc;

public class Kanyadan extends Activity implements View.OnFocusChangeListener, View.OnClickListener, AdapterView.OnItemSelectedListener {

	private EditText txtDob;
	private ImageButton dateBtn_dob;
	private EditText txtDoc;
	private ImageButton dateBtn_doc;
	private EditText txtName, prem_budget_et;
	private TextView  plan_tv;
	private CheckBox cb_dab_rider, cb_term_rider;
	private Spinner childAgeSpinner;
	private Spinner childMarriageAgeSpinner;
	private Spinner spinnerPresentAge;
	private BIMData bimData;
	private BlissValue blissvalue;
	private ArrayList<BIMData> bimDataList;
	private static IdeaMixCalculator calculator;
	private PremiumCalculator premiumCalculator;
	private DateCalc dateCalc;
	private ProgressDialog myPd_ring;
	/**
	 * Last spinner position found for the age computed from the date of birth.
	 */
	private int spinnerPos;
	private ArrayAdapter<String> ageAdapter, propserAgeAdapter;
	private Button btnBack;
	private PlanValidator validator;
	private DefaultValues defVal_14;
	String dbPath;
	String BPTableName = "RATES_ENDW";
	String  CIRTableName = "CIR_NEW";
	String  TRTableName = "TR833";
	String PWBTableName = "CRITICAL_PWB";
	String riderDefTableName = "SLRIDERMAS";
	String planDefTableName = "PLANS";
	 String sumRebateTableName = "REBATE";
	private View focusedView;
	private String planName;
	private int plan, term, ppt, bonusrate, fabrate;
	/**
	 * Getter returns Long.MIN_VALUE until setSumAssured is called; CalculatePlans keeps its result
	 * in a local and in planModel, not here.
	 */
	private long sumAssured = Long.MIN_VALUE;
	private double years=1;
	/**
	 * Stays 1 here and is copied into each BIMData by initBundle.
	 */
	private int modeFactor=1;
	private static final int DATE_DIALOG_ID = 0;
	private static final int DATE_DIALOG_ID_DOC = 1;
	/**
	 * Overwritten by getCurrentDate and by both date listeners, so each holds whichever date was
	 * set last.
	 */
	private int year;
	private int month;
	private int day;
	private PlanModel planModel;
	private Bundle bundle;
	private GetMaturity getmaturity;
	private TextView budget_tv;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_marriage_planner);

		// Shared by PlanModel, ValuesPlan_14 and GetMaturity so they all read the same database
		// folder.
		dbPath = "/data/data/" + this.getPackageName()
				+ "/databases/";

		bimDataList = new ArrayList<BIMData>();
		blissvalue = new BlissValue();
		dateCalc = new DateCalc();
		// Views must be found before addListeners attaches handlers to them.
		initFields();
		addListeners();
	}

	private void initFields() {
		btnBack = (Button) findViewById(R.id.button1);

		plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
		
		planName = "Kanyadaan";
		
		plan_tv.setText(planName);

		txtName = (EditText) findViewById(R.id.name_etxt);
		txtDob = (EditText) findViewById(R.id.dob_eTxt);
		dateBtn_dob = (ImageButton) findViewById(R.id.datePic);
		txtDoc = (EditText) findViewById(R.id.doc_eTxt);
		dateBtn_doc = (ImageButton) findViewById(R.id.doc_datePic);
		// Commencement date defaults to today in dd/MM/yy form.
		txtDoc.setText(getCurrentDate());

		prem_budget_et = (EditText) findViewById(R.id.annual_budget_etxt);

		cb_dab_rider = (CheckBox) findViewById(R.id.cb_dab_rider);
		cb_term_rider = (CheckBox) findViewById(R.id.cb_term_rider);

		spinnerPresentAge = (Spinner) findViewById(R.id.age_spinner);
		childAgeSpinner =  (Spinner)findViewById(R.id.child_age_spinner);
		childMarriageAgeSpinner =  (Spinner)findViewById(R.id.child_marriage_age_spinner);

		// Proposer ages 18 to 50 (33 entries) and child ages 0 to 18; the marriage-age spinner is
		// filled only when onItemSelected fires.
		addItemsOnProSpinner(spinnerPresentAge, 18, 50);
		addItemsOnSpinner(childAgeSpinner,0, 18);
		
	}

	/**
	 * Fills a spinner with the inclusive range min..max as strings, e.g. 13..38 gives 26 items.
	 * Each call replaces ageAdapter, so the field holds the adapter of the last spinner filled.
	 */
	private void addItemsOnSpinner(Spinner spn, int min, int max) {
		List<String> list = new ArrayList<String>();
		
		for(int i=min; i<=max; i++){
			list.add(String.valueOf(i));
		}

		ageAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		ageAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spn.setAdapter(ageAdapter);
	}
	

	/**
	 * Kept in its own field because getProperAgeDob looks up positions by string in this adapter.
	 */
	private void addItemsOnProSpinner(Spinner spn, int min, int max) {
		List<String> list = new ArrayList<String>();
		
		for(int i=min; i<=max; i++){
			list.add(String.valueOf(i));
		}

		propserAgeAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		propserAgeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spn.setAdapter(propserAgeAdapter);
	}

	private void addListeners() {
		txtDob.setOnFocusChangeListener(this);
		dateBtn_dob.setOnClickListener(this);
		txtDoc.setOnFocusChangeListener(this);
		dateBtn_doc.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		// The marriage-age spinner gets no listener; its selection is read only when the plan is
		// calculated.
		childAgeSpinner.setOnItemSelectedListener(this);
		spinnerPresentAge.setOnItemSelectedListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == dateBtn_dob.getId()) {
			showDialog(DATE_DIALOG_ID);

		} else if (v.getId() == dateBtn_doc.getId()) {
			showDialog(DATE_DIALOG_ID_DOC);

		} else if (v.getId() == btnBack.getId()) {
			
			// An empty field gives 0 and so fails the check; text Long.parseLong cannot read
			// throws instead.
			long budget =  getAnnualBudget();
			
			if(budget>=150000)
			{
				// A fresh task each press, since an AsyncTask instance can execute only once.
				new WSCalculate().execute();
			}
			else{
				Toast.makeText(getApplicationContext(),
						"Minimum marriage cost is 150000 for this plan!", 0).show();	
			}
			
		}

	}

	private int getAge() {
		return Integer.parseInt(spinnerPresentAge.getSelectedItem().toString());

	}

	
	/**
	 * Runs on the background thread. The term is marriage age minus child age and the ppt is three
	 * less, e.g. child 5 and marriage 25 give term 20 and ppt 17. Because the marriage spinner
	 * starts at child age + 13, the term is at least 13 and the ppt at least 10.
	 */
	private void CalculatePlans() {
		
		setPlan(933);
		int term = getChildMarriageAge() - getChildAge();
		setTerm(term);
		setPpt(getTerm() - 3);
		
		 // PlanModel is built first because the defaults, validator and premium calculator all
		 // take it.
		 planModel = new PlanModel(BPTableName, CIRTableName,
				TRTableName, PWBTableName, riderDefTableName, planDefTableName, sumRebateTableName,
				dbPath, getPlan());		
		 defVal_14 = new ValuesPlan_14(
				getApplicationContext(), dbPath, planModel);

		validator = new PlanValidator(this.getApplicationContext(),
				planModel, defVal_14);

		premiumCalculator = new PremiumCalculator(
				getApplicationContext(), defVal_14, planModel, validator);
		getmaturity = new GetMaturity(getApplicationContext(),
				dbPath);

		planModel.setPlanNo(String.valueOf(getPlan()));
		planModel.setAge(getAge());
		planModel.setMode(getMode());
		planModel.setTerm(getTerm());
		planModel.setPpt(getPpt());
		planModel.setTakenDABRider("ADDB");
		
		// Bonus is always refreshed; FAB only for terms of 15 or more, so a 13-year term keeps the
		// previous fab value at this point.
		setBonusValue();
		if(term >= 15){
			setFABValue();
		}
		
		// Sum assured is derived from the entered amount, term, bonus and fab, then raised to the
		// plan minimum if at or below it.
		long	sumAssured = getmaturity.getSumFromMaturity(getPlan(), getAnnualBudget(), getTerm(), getBonus(), getFab());
				
	if(sumAssured <= defVal_14.getSumAssuredMin())
		sumAssured = defVal_14.getSumAssuredMin();
		
	planModel.setSumAssured(sumAssured);
	
	
		// DAB rider sum is the sum assured capped at getDABMax; unchecked means 0.
		if(cb_dab_rider.isChecked()){
			if(sumAssured > defVal_14.getDABMax(sumAssured))
				planModel.setSumDAB(defVal_14.getDABMax(sumAssured));
			else
				planModel.setSumDAB(sumAssured);
		}
		else
			planModel.setSumDAB(0L);
		
		// Term-rider sum follows the same cap rule with getTRMax.
		if(cb_term_rider.isChecked()){
			if(sumAssured > defVal_14.getTRMax(sumAssured))
				planModel.setSumTR(defVal_14.getTRMax(sumAssured));
			else
				planModel.setSumTR(sumAssured);
		}
		else
			planModel.setSumTR(0L);
		
		planModel.setFABColumn(sumAssured);
	

		
		// These values, read after the sum assured is stored on planModel, are the ones initBundle
		// copies into BIMData.
		defVal_14.resetFab();
		defVal_14.resetBonus();

		
		setBonus(defVal_14.getBonus());
		setFab(defVal_14.getFab());
		
		bimData = new BIMData();
		// Calculator is reset before initBundle reads any premium from it.
		premiumCalculator.resetPremiumCalc();
		initBundle(bimData, 1);
		
		// onPostExecute returns only when the list holds exactly one entry, so a second
		// calculation in the same screen adds an entry without returning.
		bimDataList.add(bimData);
		blissvalue.setBimvalue(bimDataList);	
		
	}

	/**
	 * Returns the last BIMData under key "bim" inside an extra named "bundle", with result code
	 * RESULT_CANCELED.
	 */
	private void goBack() {

		Intent i = new Intent();
		Bundle bundle = new Bundle();

		bundle.putSerializable("bim", bimData);

		i.putExtra("bundle", bundle);

		setResult(RESULT_CANCELED, i);

		// Finish the activity
		finish();
	}

	/**
	 * CIR sum is zeroed before any premium is read. Premium reads are interleaved with resets, and
	 * this order is kept: basic and rider, reset, total, reset, then second and later-year
	 * premium.
	 */
	private void initBundle(BIMData b, int stlmntYr) {
		
		planModel.setSumCIR(0L);
		
		b.setName(getName());
		b.setStrDate(getDateOfCom());		
		b.setPlanName(planName);
		b.setAge(getAge());
		b.setPlan(getPlan());
		b.setTerm(getTerm());
		b.setPpt(getPpt());
		b.setMode(getMode());
		// Cast to int, so sums above Integer.MAX_VALUE do not keep their value.
		b.setSumAssured((int) planModel.getSumAssured());
		b.setBasicPremium(premiumCalculator.getBasicPremium());
		// Rider premium combines the rider and RWB premiums and is rounded to a whole number.
		b.setRiderPremium((int) Math.round(premiumCalculator
				.getRiderPremium()+premiumCalculator.getPremiumRWB()));
				
		premiumCalculator.resetPremiumCalculator();
		b.setTotalPremium(premiumCalculator.getTotalPremium());
		premiumCalculator.resetPremiumCalculator();
		b.setSecondPremium(premiumCalculator.getSubYearPremium());
		b.setSubYearPremium(premiumCalculator.getSubYearPremium());
		b.setStlmntYr(stlmntYr);
		b.setBonus(getBonus());
		b.setFab(getFab());
		b.setSumDAB((int)planModel.getSumDAB());
		b.setSumTR((int)planModel.getSumTR());
		// setTax is static, so the value applies to every BIMData.
		BIMData.setTax(getTax());
		b.setModeFactor(modeFactor);
	
			b.setDabPremium((int)CustomMath.round(premiumCalculator
					.getPremiumDAB(),0));
			b.setCirPremium((int)CustomMath.round(premiumCalculator
					.getPremiumCIR(),0));
			b.setTrPremium((int)CustomMath.round(premiumCalculator
					.getPremiumTermRider(),0));
		
	}

	/*
	 * Get Name
	 */
	private String getName() {
		// Returns an empty string when the field has no text.
		String name = "";
		if (txtName.getText() != null)
			name = txtName.getText().toString();

		return name;
	}

	/*
	 * Calender showing
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		// Both pickers open at today's date whatever the fields hold; unknown ids get null.
		switch (id) {

		case DATE_DIALOG_ID:

			// set date picker as current date

			Calendar c_dob = Calendar.getInstance();
			int yearq = c_dob.get(Calendar.YEAR);
			int monthq = c_dob.get(Calendar.MONTH);
			int dayq = c_dob.get(Calendar.DAY_OF_MONTH);
			return new DatePickerDialog(this, datePickerListener, yearq, monthq,
					dayq);

		case DATE_DIALOG_ID_DOC:

			// set date picker as current date

			Calendar c_doc = Calendar.getInstance();
			int yearoc = c_doc.get(Calendar.YEAR);
			int monthoc = c_doc.get(Calendar.MONTH);
			int dayoc = c_doc.get(Calendar.DAY_OF_MONTH);
			return new DatePickerDialog(this, datePickerListener_doc, yearoc,
					monthoc, dayoc);

		}
		return null;

	}

	/**
	 * Writes the date of birth as dd/MM/yyyy, then moves the age spinner to match.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		// when dialog box is closed, below method will be called.
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {

			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;

			
			String  strYear = String.valueOf(year);
			String  strMonth = String.valueOf(month+1);
			String  strDay = String.valueOf(day);
			
			// The picker month is zero-based, so month < 9 means months 1 to 9 need padding, e.g.
			// 2 becomes "03".
			if(month < 9)
				strMonth = "0"+strMonth;
			
			if(day < 10)
				strDay = "0"+strDay;

			txtDob.setText(strDay+"/"+strMonth+"/"+strYear);
			getProperAgeDob();

		}
	};

	private DatePickerDialog.OnDateSetListener datePickerListener_doc = new DatePickerDialog.OnDateSetListener() {

		// when dialog box is closed, below method will be called.
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {

			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;

			String  strYear = String.valueOf(year);
			String  strMonth = String.valueOf(month+1);
			String  strDay = String.valueOf(day);
			
			if(month < 9)
				strMonth = "0"+strMonth;
			
			if(day < 10)
				strDay = "0"+strDay;

			// Unlike the date of birth, the commencement date keeps only the last two digits of
			// the year, matching getCurrentDate.
			txtDoc.setText(strDay+"/"+strMonth+"/"+strYear.substring(2,4));
		}
	};

	/*
	 * Round off to nearest five thousand
	 */
	public Double RoundMe5000(double value){
		
		// Rounds to the nearest 5000, with ties going down: 12400 becomes 10000, 12500 becomes
		// 10000, and 12600 becomes 15000.
		double remainder = value % 5000;
		
		if(remainder <= 2500){
			value = value - (remainder);
		}else {
			value = value + (5000 - remainder);
		}
		return value;
		
	}
	/*
	 * Getter Methods
	 */
	private String getDateOfBirth() {
		String date = "";
		date = txtDob.getText().toString();
		return date;
	}

	private String getDateOfCom() {
		String date = "";
		date = txtDoc.getText().toString();
		return date;
	}

	/**
	 * Blank or whitespace-only text counts as 0.
	 */
	private long getAnnualBudget() {
		if(prem_budget_et.getText().toString().trim().isEmpty())
			return 0;
		
		return Long.parseLong(prem_budget_et.getText().toString());
	}

	/**
	 * Age comes from DateCalc for plan 933. Out-of-range ages only raise a warning; getPosition
	 * yields -1 for ages not in the 18..50 list.
	 */
	private void getProperAgeDob() {

		String age = dateCalc.getCurrentAge(933, getDateOfBirth());
		if (Integer.parseInt(age) < 18 || Integer.parseInt(age) > 50) {
			Toast.makeText(
					getApplicationContext(),
					"Please select age between " + String.valueOf(18) + " to "
							+ String.valueOf(50), 0).show();
		}

		spinnerPos = propserAgeAdapter.getPosition(age);
		spinnerPresentAge.setSelection(spinnerPos);

	}

	/**
	 * Besides returning today as dd/MM/yy, this also overwrites the year, month and day fields.
	 */
	public String getCurrentDate() {

		/* Calender Initialization */
		String date = "";

		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);

		String  strYear = String.valueOf(year);
		String  strMonth = String.valueOf(month+1);
		String  strDay = String.valueOf(day);


		if (month < 9) strMonth = "0"+strMonth;
		if ( day < 10) strDay = "0"+strDay;

	    date = strDay+"/"+strMonth+"/"+strYear.substring(2,4);

		return date;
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

	public void setSumAssured(long sumAssured) {
		this.sumAssured = sumAssured;
	}

	public int getFab() {
		return fabrate;
	}

	public void setFab(int fab) {
		this.fabrate = fab;
	}

	public int getBonus() {
		return bonusrate;
	}

	public void setBonus(int bonus) {
		this.bonusrate = bonus;
	}
	private void setBonusValue() {
		

		defVal_14.resetBonus();
		setBonus(defVal_14.getBonus());
		
	}

	private void setFABValue() {
		
		defVal_14.resetFab();
		setFab(defVal_14.getFab());

	}
	/**
	 * Shows a non-cancelable progress dialog, calculates in the background, then dismisses it and
	 * returns the result.
	 */
	private class WSCalculate extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myPd_ring = ProgressDialog.show(Kanyadan.this, "Please wait",
					"Calculation is in process...", true);
			myPd_ring.setCancelable(false);
			myPd_ring.setInverseBackgroundForced(true);
			 
			// Fixing the orientation stops a rotation from recreating the activity while the task
			// and dialog refer to it.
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

			if (bimDataList.size() == 1) {
				
				goBack();
				Toast.makeText(getApplicationContext(),
						"Plan Added Sucessfully", 0).show();
			}
		}

	}
	
	private int getChildAge(){
		return Integer.parseInt(childAgeSpinner.getSelectedItem().toString());
	}
	
	
	private int getChildMarriageAge(){
		return Integer.parseInt(childMarriageAgeSpinner.getSelectedItem().toString());
	}
	@Override
	public void onItemSelected(AdapterView<?> spinner, View view, int arg2,
			long arg3) {
		
		// Marriage ages run from child + 13 to the smaller of child + 25 and child + (65 −
		// proposer age). For example, proposer 40 and child 5 give 18..30. Since the proposer is
		// at most 50, the upper bound is at least child + 15, so the range is never empty.
		// Rebuilding the spinner resets its selection.
		if(spinner.getId() == childAgeSpinner.getId() || spinner.getId() == spinnerPresentAge.getId()){
			int childAge = getChildAge();
			int pptterm = (65-getAge());			
		
			addItemsOnSpinner(childMarriageAgeSpinner, childAge+13, (pptterm+childAge>childAge+25 ?childAge+25: pptterm+childAge));
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	/**
	 * Mode is always yearly for this plan.
	 */
	public String getMode() {
		return "Yearly";
	}
	
	public int getTax() {
		return 10;
	}


	/**
	 * Registered on both date fields but takes no action.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		
	}

}
