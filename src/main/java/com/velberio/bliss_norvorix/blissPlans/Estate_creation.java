/*
 * An Android screen that collects a name, a date of birth or a present age, and a commencement
 * date, then builds one fixed insurance quote and hands it back to the calling activity. onCreate
 * prepares the database path, the result list, the result holder and the date helper, then finds
 * the views and attaches listeners. Pressing the button stored as btnBack runs WSCalculate, whose
 * background step CalculatePlans fixes the plan inputs, builds the model, value, validator and
 * premium objects in dependency order, and fills a BIMData. onPostExecute then returns that
 * BIMData through goBack. The year, month and day fields are shared scratch state written by both
 * date listeners and by getCurrentDate.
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

public class Estate_creation extends Activity implements View.OnFocusChangeListener, View.OnClickListener {

	/**
	 * Both date fields hold text as dd/MM/yyyy; txtDoc starts with today's date and each field is
	 * overwritten by its own picker listener.
	 */
	private EditText txtName, txtDob, txtDoc;
	private TextView plan_tv;
	private ImageButton dateBtn_dob, dateBtn_doc;
	private View focusedView;
	// dialog ids for date of birth and date of commencement
	private static final int DATE_DIALOG_ID = 0;
	private static final int DATE_DIALOG_ID_DOC = 1;
	/**
	 * Holds the last date written by either picker or by getCurrentDate; month is zero-based, as
	 * Calendar and DatePicker give it.
	 */
	private int year;
	private int month;
	private int day;
	private int plan;
	private int term;
	private int ppt;
	
	/**
	 * Holds Long.MIN_VALUE until CalculatePlans sets it to 10,000,000.
	 */
	private long sumAssured = Long.MIN_VALUE;
	
	private double bonusrate, fabrate;
	
	/**
	 * Table names passed unchanged into the PlanModel constructor.
	 */
	String CIRTableName = "CIR_NEW";
	String TRTableName = "NEWTR";
	String PWBTableName = "CRITICAL_PWB";
	String riderDefTableName = "SLRIDERMAS";
	String planDefTableName = "PLANS";
	String sumRebateTableName = "REBATE";

	private Bundle bundle;
	
	private BlissValue blissvalue;
	
	private ArrayList<BIMData> bimDataList;
	private BIMData bimData;
	private Spinner spinnerPresentAge;
	private int spinnerPos;
	private ArrayAdapter<String> ageAdapter;
	private Button btnBack;
	private PlanModel planModel;
	String dbPath;
	private DefaultValues defVal_14;
	private PlanValidator validator;
	private PremiumCalculator premiumCalculator;
	private String planName;
	private static IdeaMixCalculator calculator;
	private double years = 1;
	private int modeFactor = 1;
	private DateCalc dateCalc;
	private ProgressDialog myPd_ring;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crorepati_plan);
		
		 // Built from the package name, so a package "a.b" gives "/data/data/a.b/databases/";
		 // PlanModel and ValuesPlan_14 both receive this path.
		 dbPath = "/data/data/"+ getPackageName() +"/databases/";
		 bimDataList = new ArrayList<BIMData>();
		 blissvalue = new BlissValue();
		 dateCalc = new DateCalc();
		 
		// initFields must run before addListeners, because the listeners are attached to views
		// that initFields looks up.
		initFields();		
		
		addListeners();
	}
	
	private void initFields()
	{
		// UI Elements
		plan_tv = (TextView)findViewById(R.id.plan_no_txtv);
		planName = "Estate Creation Plan";
		plan_tv.setText("Estate Creation Plan");
		
		txtName = (EditText)findViewById(R.id.name_etxt);
		txtDob = (EditText)findViewById(R.id.dob_eTxt);
		dateBtn_dob = (ImageButton)findViewById(R.id.datePic);
		
		txtDoc = (EditText)findViewById(R.id.doc_eTxt);
		dateBtn_doc = (ImageButton)findViewById(R.id.doc_datePic);
		// getCurrentDate also overwrites the shared year, month and day fields.
		txtDoc.setText(getCurrentDate());
		spinnerPresentAge = (Spinner) findViewById(R.id.age_spinner);
		addItemsOnAgeSpinner(spinnerPresentAge);

		btnBack = (Button)findViewById(R.id.button1);

	}

	/**
	 * Fills the spinner with the 38 strings "18" through "55", so position 0 is age 18;
	 * getProperAgeDob later finds positions by these same strings.
	 */
	private void addItemsOnAgeSpinner(Spinner spinner) {
		List<String> list = new ArrayList<String>();
		for (int i=18; i <= 55; i++)
			list.add(String.valueOf(i));
		ageAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		ageAdapter
		.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(ageAdapter);

	}

	// Called from OnCreate Method

	private void addListeners() {

		txtDob.setOnFocusChangeListener(this);
		dateBtn_dob.setOnClickListener(this);
		
		txtDoc.setOnFocusChangeListener(this);
		dateBtn_doc.setOnClickListener(this);
		btnBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// Dispatches by view id: the two image buttons open their date dialogs, and btnBack starts
		// the calculation rather than leaving directly.
		if (v.getId() == dateBtn_dob.getId())
			showDialog(DATE_DIALOG_ID);
		else if (v.getId() == dateBtn_doc.getId())
			showDialog(DATE_DIALOG_ID_DOC);
		else if (v.getId() == btnBack.getId())
			new WSCalculate().execute();

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
	}
	private int getAge(){
		// Every spinner item is a numeric string, so parseInt gets a value from 18 to 55.
		String presentAge = spinnerPresentAge.getSelectedItem().toString();
		return Integer.parseInt(presentAge);
	}

	/**
	 * Runs on the worker thread from WSCalculate.doInBackground. The setters must come first
	 * because the PlanModel constructor takes getPlan(), and ValuesPlan_14 must exist before the
	 * validator and calculator, which both take it.
	 */
	private void CalculatePlans() {
		getAge();
		setPlan(915);
		setTerm(21);
		setPpt(21);
		setSumAssured(10000000);
		
		planModel = new PlanModel("RATES_ENDW", CIRTableName, TRTableName, PWBTableName, riderDefTableName, planDefTableName, sumRebateTableName, dbPath, getPlan());
		defVal_14 = new ValuesPlan_14(getApplicationContext(), dbPath, planModel);
		validator = new PlanValidator(getApplicationContext(), planModel, defVal_14);
		premiumCalculator = new PremiumCalculator(getApplicationContext(), defVal_14, planModel, validator);
		
		planModel.setPlanNo(String.valueOf(getPlan()));  	    		// set selected plan 
		planModel.setAge(getAge());		         // set selected age
		planModel.setMode(getMode()); 			// set payment mode
		planModel.setTerm(getTerm()); 				// set selected term
		planModel.setPpt(getPpt());
		planModel.setSumAssured(getSumAssured());
		planModel.setFABColumn(getSumAssured());

		planModel.setTakenDABRider("ADDB");
		
		// Both values are reset before they are read, so the bonus and FAB rates copied into the
		// fields come from the model just configured.
		defVal_14.resetFab();
		defVal_14.resetBonus();
		setBonus(defVal_14.getBonus());
		setFab(defVal_14.getFab());

		// accident benefit sum is capped at 50 lakh
		double sumForDab = getSumAssured() > 5000000 ? 5000000 : getSumAssured();
		planModel.setSumDAB((long)sumForDab);
		
		bimData = new BIMData();
		// Reset before initBundle, which reads every premium figure from the calculator.
		premiumCalculator.resetPremiumCalc();
		initBundle(bimData);
		// Each run appends a new entry, so repeated presses grow the list; blissvalue receives the
		// whole list each time.
		bimDataList.add(bimData);
		blissvalue.setBimvalue(bimDataList);
	}

	/**
	 * Wraps the latest BIMData under the key "bim" in a Bundle placed in the extra "bundle", sets
	 * RESULT_CANCELED as the result code, and closes the screen.
	 */
	private void goBack()
	{
		Intent intent=new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("bim", bimData);
		intent.putExtra("bundle", bundle);
		setResult(RESULT_CANCELED, intent);
		finish();
	}


	private void initBundle(BIMData bimData)
	{
		// The CIR and TR sums are set to zero before anything is copied, so the sumTR copied below
		// is 0.
		planModel.setSumCIR(0);
		planModel.setSumTR(0);

		bimData.setName(getName());		      // set user name to bundle
		bimData.setStrDate(getDateOfCom());
		bimData.setAge(getAge()); 			// set age
		bimData.setPlanName(planName);
		bimData.setPlan(getPlan());		  // set selected plan
		bimData.setTerm(getTerm());				// set term
		bimData.setPpt(getPpt());			// set ppt
		bimData.setMode(getMode());		// set payment mode
		// The long sum is cast to int; 10,000,000 fits within the int range.
		bimData.setSumAssured((int)getSumAssured());    // set sum assured
		bimData.setBasicPremium(premiumCalculator.getBasicPremium());
		// The rider premium is the ordinary rider premium plus the RWB premium, rounded to the
		// nearest whole number.
		bimData.setRiderPremium((int)Math.round(premiumCalculator.getRiderPremium()+premiumCalculator.getPremiumRWB()));
		bimData.setTotalPremium(premiumCalculator.getTotalPremium());
		bimData.setSecondPremium(premiumCalculator.getSubYearPremium());
		bimData.setSubYearPremium(premiumCalculator.getSubYearPremium());
		bimData.setAdvPreContinuation(planModel.isAdvPreContinuation());
		bimData.setAdvPreYr(planModel.getAdvPreYear());
		bimData.setAdvPreCount(planModel.getAdvPreCount());
		bimData.setStlmntYr(1);
		bimData.setBonus((int)getBonus());
		bimData.setFab((int)getFab());
		bimData.setSumDAB((int)planModel.getSumDAB());
		bimData.setSumTR((int)planModel.getSumTR());
		// setTax is called on the class, so the value 10 is shared rather than stored in this one
		// instance.
		BIMData.setTax(getTax());
		bimData.setModeFactor(modeFactor);
		// Each rider premium is rounded to zero decimal places by CustomMath and then cast to int.
		bimData.setDabPremium((int)CustomMath.round(premiumCalculator.getPremiumDAB(), 0));
		bimData.setCirPremium((int)CustomMath.round(premiumCalculator.getPremiumCIR(), 0));
		bimData.setTrPremium((int)CustomMath.round(premiumCalculator.getPremiumTermRider(), 0));
	}
	
	private String getName(){
		String userName = "";

		// If the text is null the name stays an empty string.
		if( txtName.getText() != null){
			userName = txtName.getText().toString();
		}

		return userName;

	}



	/* Date pickers for date of birth and date of commencement */

	@Override
	protected Dialog onCreateDialog(int id) {
		
		Calendar cal;
		// Called through showDialog; both ids open a picker set to today, and any other id gives
		// null.
		switch (id) {

		case DATE_DIALOG_ID:
			//set the current date as the default date on the picker
			cal = Calendar.getInstance();
			return new DatePickerDialog(this, datePickerListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
			
			
		case DATE_DIALOG_ID_DOC:
			//set the current date as the default date on the picker
			cal = Calendar.getInstance();
			return new DatePickerDialog(this, datePickerListener_doc, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

		}

		return null;

	}

	//	Date picker for date of birth

	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		// when dialog box is closed, below method will be called.
		@Override
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
			// Writes into the shared fields, so a later getCurrentDate or commencement pick
			// replaces these values.
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;

			String temp_Year = String.valueOf(year);
			String temp_month = String.valueOf(month + 1);
			String temp_day = String.valueOf(day);

			// Zero-pads because month is zero-based: a pick of year 1990, month 2, day 5 shows as
			// "05/03/1990".
			if (month < 9)
				temp_month = "0" + temp_month;
			if (day < 10)
				temp_day = "0" + temp_day;

			txtDob.setText(temp_day + "/" + temp_month + "/" + temp_Year);

			// Keeps the age spinner in step with the date just typed into txtDob.
			getProperAgeDob();

		}


	};



	//Date picker for date of Commencement

	private DatePickerDialog.OnDateSetListener datePickerListener_doc = new DatePickerDialog.OnDateSetListener() {

		// when dialog box is closed, below method will be called.
		@Override
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;

			String temp_Year = String.valueOf(year);
			String temp_month = String.valueOf(month + 1);
			String temp_day = String.valueOf(day);

			if (month < 9)
				temp_month = "0" + temp_month;
			if (day < 10)
				temp_day = "0" + temp_day;

			txtDoc.setText(temp_day + "/" + temp_month + "/" + temp_Year);

		}


	};

	private String getDateOfBirth(){

		return txtDob.getText().toString();

	}
	
	private String getDateOfCom(){

		return txtDoc.getText().toString();

	}

	
	private void getProperAgeDob(){

		String dob = getDateOfBirth(); 
		// Passes the constant 914 and the displayed dob text, and receives the age back as a
		// string.
		String age = dateCalc.getCurrentAge( 914 , dob);
		
		// An age out of range only shows a warning; the spinner lookup below still runs.
		if(Integer.parseInt(age) < 18 || Integer.parseInt(age) > 55)
		{
			String str = "Please select age between "+String.valueOf(18)+" to "+String.valueOf(55);
			Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
		}

		// ArrayAdapter.getPosition gives -1 when the age string is not one of the listed items.
		spinnerPos = ageAdapter.getPosition(age);
		spinnerPresentAge.setSelection(spinnerPos);
	}
	
	/**
	 * Besides returning the date text, this writes today's date into the shared year, month and
	 * day fields.
	 */
	public String getCurrentDate(){
		// Get current date as dd/MM/yyyy

		Calendar cal = Calendar.getInstance();

		year = cal.get(Calendar.YEAR);
		month = cal.get(Calendar.MONTH);
		day = cal.get(Calendar.DAY_OF_MONTH);

		String temp_Year = String.valueOf(year);
		String temp_month = String.valueOf(month + 1);
		String temp_day = String.valueOf(day);

		if (month < 9)
			temp_month = "0" + temp_month;
		if (day < 10)
			temp_day = "0" + temp_day;

		return temp_day + "/" + temp_month + "/" + temp_Year;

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
	
	public double getFab() {
		return fabrate;
	}

	public void setFab(double fabrate) {
		this.fabrate = fabrate;
	}

	public double getBonus() {
		return bonusrate;
	}

	public void setBonus(double bonusrate) {
		this.bonusrate = bonusrate;
	}
	
	/**
	 * Mode and tax are fixed values: "Yearly" and 10.
	 */
	public String getMode(){
		return "Yearly";
	}

	public int getTax(){
		return 10;
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread, and doInBackground runs on a worker
	 * thread between them.
	 */
	private class WSCalculate extends AsyncTask<Void, Void, Void>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is indeterminate and cannot be cancelled, so the user waits for the whole
			// calculation.
			myPd_ring = ProgressDialog.show(Estate_creation.this, "Please wait", "Calculation is in process...", true);
			myPd_ring.setCancelable(false);
			myPd_ring.setInverseBackgroundForced(true);
            //Disable rotation until operation is in progress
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
			// CalculatePlans always appends one entry, so after a completed run the list is
			// non-empty and goBack runs.
			if(bimDataList.size() > 0)
			{
				goBack();
			}
				Toast.makeText(getApplicationContext(), "Plan Added Successfully", 0).show();
		}
		
	}
}
