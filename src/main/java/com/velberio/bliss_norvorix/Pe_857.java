/*
 * Collects the inputs for the plan 857 annuity form (age, purchase price, annuity option, basis,
 * deferment term and joint-life age) and turns them into yearly, half-yearly, quarterly and
 * monthly annuity amounts. Each spinner selection can reshape the other lists and stores age,
 * partner age or term on the shared PlanModel, while PlanValidator checks age and purchase price
 * through that same model. calculation857 reads per-mode rates from the database, and the four
 * pension methods apply them to the purchase price, appending results to the static modePremium
 * list. The back button returns a filled BIMData to the calling activity through setResult. The
 * preview button hands a one-item premium list to WSTask, which prepares and starts the next
 * screen off the main thread.
 */
package com.velberio.bliss_norvorix;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import default_values.DefaultValues;
import default_values.ValuesPlan_14;

import norvorix.BIMData;
import norvorix.IdeaMixCalculator;
import norvorix.IdeaMixModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import fenbetec.PlanModel;
import fenbetec.PlanValidator;
import fenbetec.PremiumCalculator;

import util.CustomAlert;
import util.DBAdapter;
import util.DateCalc;
import util.Utilities;

/**
 * Serves as the listener for its own spinners, buttons, touch, focus and editor events, and tells
 * the sources apart by comparing view ids.
 */
public class Pe_857 extends Activity implements View.OnFocusChangeListener, AdapterView.OnItemSelectedListener, View.OnTouchListener, View.OnClickListener, TextView.OnEditorActionListener {
	
	
	private DefaultValues defVal;
	private PlanValidator validator;
	private PlanModel planModel;
	private PremiumCalculator premiumCalculator;
	private EditText txtPreBudget, etTax;
	private Button btnBack, btnPreview;
	private Spinner spinnerAge, spinnerAnnuityOption, spinnerAnnuityMode, spinnerPensionOption, annBasedOnSpinner, spinnerJointAge, spinnerDefTerm;
	private ArrayAdapter<String> adapterAge;
	private LinearLayout linLayoutDefTerm,linLayoutJointAge,linLayoutTax;
	/**
	 * Written only by validateAnnuity, which sets it false only when all four mode amounts fall
	 * below their minimums.
	 */
	private Boolean isAnnuityValid = true;
	private Context context;
	/**
	 * Static so the static WSTask can show and dismiss it; onDestroy dismisses it and sets it to
	 * null.
	 */
	private static ProgressDialog myPd_ring;
	private WSTask wsTask;
	private String dbPath;
	private Bundle bundle;
	/**
	 * Shared by the age, joint-age and deferment-term lists; each rebuild replaces both this array
	 * and adapterAge, so adapterAge always refers to whichever list was built last.
	 */
	private String[] arrAge;
	private ImageView img_info;
	private int spinnerPos;
	/**
	 * Bounds for the age list and for the date-of-birth checks in onClick; the annuity option and
	 * basis handlers overwrite maxAge with 85 or 79.
	 */
	private int minAge, maxAge;
	/**
	 * Set only when the budget field gains focus; goBack and getPreview call clearFocus on it.
	 */
	private View focusedView;
	private DateCalc dateCalc;
	private EditText txtDate;
	private DBAdapter myAdapter;
	/**
	 * Static so WSTask can pass it on; each calculation857 appends six strings in order: yearly,
	 * half-yearly, quarterly, then the monthly amount three times. getPreview replaces it with an
	 * empty list before calculating.
	 */
	private static ArrayList<String> modePremium;
	private ArrayList<BIMData> premiumData;
	/**
	 * Written by calculation857 and read by initBundle; an empty string means the value does not
	 * apply and becomes 0 there.
	 */
	private String defTerm = "", jointLifeAge = "";
	
	private int plan;
	/**
	 * Last purchase price the validator accepted; -1 until the first success.
	 */
	private long oldSumAssured  = -1;

	/**
	 * Long.MIN_VALUE marks the text as not yet parsed; getPreBudget fills it and MyTextWatcher
	 * resets it after every edit.
	 */
	private long PreBudget = Long.MIN_VALUE;
	/**
	 * Mode amounts from the pension methods; validateAnnuity may reset some to 0.
	 */
	private Double yrlyPremium =0.0, halfYrlyPremium =0.0, quaterlyPermium =0.0, monthlyPremium =0.0;
	/**
	 * Rates per thousand of purchase price, set by getPenRates_857 and read by the pension
	 * methods.
	 */
	private Double yrate =0.0, hrate =0.0, qrate =0.0, mrate =0.0;
	private static ArrayList<String> myPlanArray, myPlanNoArray;
	protected boolean isSumInitlized;
	private static IdeaMixCalculator calculator;
	private ImageButton dateBtn;
	private int year, month, day;
	static final int DATE_DIALOG_ID = 0;
	/**
	 * Holds the last rate read, so a lookup that throws returns the previous rate
	 * (Double.MIN_VALUE before any success).
	 */
	private double factor = Double.MIN_VALUE;
	
	TextView plan_tv;
	
	/**
	 * On Create
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Builds the rule objects in dependency order, fills the age list, finds the views, wires
		// the listeners, then applies the launch flags from the "bundle" extra.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_850);
		plan = 857;
		
		plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
		plan_tv.setText("857 (Jeevan Akshay-VII)");
		
		bundle = getIntent().getBundleExtra("bundle");
		myPlanArray = new ArrayList<String>();
		myPlanNoArray = new ArrayList<String>();
		myPlanArray.add("857 (Jeevan Akshay-VII)");
		myPlanNoArray.add("857");

		dbPath = "/data/data/" + this.getPackageName() + "/databases/";
		// PlanModel gets table names, the database path and the plan number; the default values,
		// validator and premium calculator each take what was built before them, so this order
		// must be kept.
		planModel = new PlanModel("PENRATE_857", "CRITICAL", "TR", "CRITICAL_PWB", "SLRIDERMAS", "PLANS", "REBATE", dbPath, plan);
		defVal = new ValuesPlan_14(getApplicationContext(),dbPath,planModel);	
		validator = new PlanValidator(getApplicationContext(),planModel,defVal);
		premiumCalculator = new PremiumCalculator(getApplicationContext(), defVal, planModel,validator);
		dateCalc = new DateCalc();
		
		// Any exception during setup is only printed and the activity carries on, leaving later
		// views unassigned.
		try {
			initArrays();
			initFields();
			addListeners();
		} catch (Exception e) {
			e.printStackTrace();
		}
		enableDisableButton(bundle);
	}
	
	/**
	 * Init Arrays
	 */
	private void initArrays() {
		// For a minimum of 40 and a maximum of 85, the array gets 46 labels, "40" through "85".
		minAge = defVal.getAgeMin();
		maxAge = defVal.getAgeMax();
		arrAge = new String[maxAge - minAge + 1];
		int start = minAge;
		for (int i = 0; i < arrAge.length; i++) {
			arrAge[i] = String.valueOf(start);
			start++;
		}
	}

	/**
	 * Init Fields
	 */
	private void initFields() {
		img_info = (ImageView) findViewById(R.id.info_imageView);
		
		spinnerAge = (Spinner) findViewById(R.id.age_spinner);
		spinnerAnnuityOption = (Spinner) findViewById(R.id.ann_opt_spinner);
		addAnnuityOptionSpinner(getResources().getStringArray(R.array.annuity_option_857));
		spinnerAnnuityMode = (Spinner) findViewById(R.id.ann_mod_spinner);
		linLayoutDefTerm = (LinearLayout) findViewById(R.id.def_term_ll);
		linLayoutJointAge = (LinearLayout) findViewById(R.id.join_life_age_ll);
		spinnerJointAge = (Spinner) findViewById(R.id.join_life_age_spinner);

		spinnerDefTerm = (Spinner) findViewById(R.id.def_term_spinner);
		annBasedOnSpinner = (Spinner) findViewById(R.id.ann_based_on_spinner);
		spinnerPensionOption = (Spinner) findViewById(R.id.pensionOption_spinner);
		adapterAge = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrAge);
		adapterAge.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerAge.setAdapter(adapterAge);
		txtPreBudget = (EditText) findViewById(R.id.pre_bud_etxt);
		linLayoutTax = (LinearLayout) findViewById(R.id.tax_ll);
		etTax = (EditText) findViewById(R.id.tax_edit_text);
		// Default tax figure shown in the field and later read by getTax.
		etTax.setText(String.valueOf(30));
		txtDate = (EditText) findViewById(R.id.dob_eTxt);
		dateBtn = (ImageButton) findViewById(R.id.datePic);
		btnBack = (Button) findViewById(R.id.button1);
		btnPreview = (Button) findViewById(R.id.preview_btn);
	}
	
	/**
	 * Add Listeners
	 */
	private void addListeners() {
		// Every edit to the budget drops the cached amount and its validation, so the next read
		// parses the text again.
		txtPreBudget.addTextChangedListener(new MyTextWatcher(txtPreBudget));
		spinnerAge.setOnItemSelectedListener(this);
		spinnerAnnuityOption.setOnItemSelectedListener(this);
		spinnerAnnuityMode.setOnItemSelectedListener(this);
		annBasedOnSpinner.setOnItemSelectedListener(this);
		spinnerDefTerm.setOnItemSelectedListener(this);
		spinnerJointAge.setOnItemSelectedListener(this);
		img_info.setOnClickListener(this);
		txtPreBudget.setOnFocusChangeListener(this);
		txtDate.setOnFocusChangeListener(this);
		dateBtn.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnPreview.setOnClickListener(this);
		btnBack.setOnTouchListener(this);
		btnPreview.setOnTouchListener(this);
	}
	
	/**
	 * Go Back
	 */
	private void goBack() {
		// Clearing focus makes the budget field lose focus, which runs validatePreBudget through
		// onFocusChange before the validation flags are checked below.
		focusedView.clearFocus();

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		
		BIMData data = new BIMData();

		// The amounts must be computed before validateAnnuity, which reads and may zero them.
		calculation857(getPreBudget());
		
		validateAnnuity();
		
		// If any check fails, the screen stays open; the validator or validateAnnuity is left to
		// report the problem.
		if(planModel.isSAValidated() && planModel.isDABValidated() && planModel.isTRValidated() && planModel.isCIRValidated() && isAnnuityValid) {
		
			if(getPreBudget() != 0) {
				initBundle(data);
				bundle.putSerializable("bim", data);
				intent.putExtra("bundle", bundle);
				// The filled BIMData travels under "bim" inside the "bundle" extra, returned with
				// RESULT_CANCELED.
				setResult(RESULT_CANCELED, intent);
				finish();
			}
			else {
				Toast.makeText(getApplicationContext(), "Sum Assured Value Should Not be Zero.", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Get Preview
	 */
	private void getPreview() {
		focusedView.clearFocus();
		
		new Intent();
		new Bundle();
		
		BIMData data = new BIMData();

		// Starts from an empty modePremium so the list holds only this calculation's six entries.
		getModeWisePremium();
		validateAnnuity();
		
		if(planModel.isSAValidated() && planModel.isDABValidated() && planModel.isTRValidated() && planModel.isCIRValidated() && isAnnuityValid) {
			if(getPreBudget() != 0) {
				initBundle(data);
				// Sets the static tax limit on BIMData before the data is handed to the preview
				// calculation.
				BIMData.setTaxLimit(45000);
				premiumData = new ArrayList<BIMData>();
				premiumData.add(data);
				// Attaching comes before execute because onPreExecute needs the activity for the
				// dialog; the task is kept so onDestroy can cancel it.
				WSTask myTask = new WSTask();
				myTask.attach(this);
				wsTask = myTask;
				myTask.execute();	
			}
			else {
				Toast.makeText(getApplicationContext(), "Sum Assured Value Should Not be Zero.", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private void getModeWisePremium() {
		
		modePremium = new ArrayList<String>();
		calculation857(getPreBudget());
	}

	/**
	 * Init Bundle
	 */
	private void initBundle(BIMData data) {
		// Must follow calculation857, because defTerm and jointLifeAge come from it. Term and
		// deferred term both receive the deferment, and an empty value gives 0. Total and basic
		// premium both hold getPremium, and the mode is fixed as "Single".
		data.setStrDate(getDate());
		data.setName(getName());
		data.setAnnuity_mode(getAnnuityMode());
		data.setAnnuity_option(getAnnuityOption());
		data.setTerm(getDefTerm().isEmpty() ? 0 : Integer.parseInt(getDefTerm()));
		data.setDeferredTerm(getDefTerm().isEmpty() ? 0 :Integer.parseInt(getDefTerm()));
		data.setJointLifeAge(!getJointLifeAge().isEmpty() ? Integer.parseInt(getJointLifeAge()) : 0);
		data.setAnnuity_option_based_on(getAnnuityBasedOnOption());
		// Parses the raw field text as an int, which throws for non-numeric text or amounts above
		// the int range; callers reach this only after getPreBudget returned a non-zero value.
		data.setSumAssured(Integer.parseInt(txtPreBudget.getText().toString()));
		data.setTotalPremium(getPremium());
		BIMData.setTax(getTax());
		data.setYieldOption(getYieldOption());
		data.setServiceTax(defVal.getServiceTax());
		data.setAge(getAge());
		data.setPlan(getPlan());
		data.setMode("Single");
		data.setBasicPremium(getPremium());
	}
	
	
	private String getYieldOption() {
		// Looks the yield spinner up on every call instead of keeping a field.
		Spinner spn = (Spinner) findViewById(R.id.yield_spinner);
		return spn.getSelectedItem().toString();
	}
	
	public String getDate() {
		// Gives today's date as day/month/year; the month gets 1 added because Calendar months
		// start at 0, and single-digit parts are not zero-padded, unlike the date-of-birth text.
		Calendar calendar = GregorianCalendar.getInstance();
		int day = calendar.get(Calendar.DATE);
		int month = calendar.get(Calendar.MONTH) + 1;
		int year = calendar.get(Calendar.YEAR);

		String strDate = day + "/" + month + "/" + year;
		return strDate;
	}

	/**
	 * Get Premium
	 */
	private int getPremium() {
		// Adds the first service-tax entry as a fraction of the budget, then truncates to int. For
		// example, a budget of 200000 with an entry of 0.02 gives 204000.
		return (int) (getPreBudget() + (getPreBudget() * defVal.getServiceTax()[0]));
	}

	@Override
	public void onClick(View v) {
		// Back and preview both need a date of birth within minAge to maxAge and a positive cached
		// budget before doing anything further.
		if (v.getId() == btnBack.getId()) {
			if (Utilities.isDateValidate(plan, getDateOfBirth(), minAge, maxAge)) {
			if(getPreBudget() > 0)
				goBack();
			else
				Toast.makeText(getApplicationContext(), "Please Enter Correct Details !", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getApplicationContext(), "Please select age between " + String.valueOf(minAge) + " to " + String.valueOf(maxAge),
					Toast.LENGTH_SHORT).show();
		}
		} else if (v.getId() == img_info.getId()) {
			Intent intent = new Intent(getBaseContext(), PlanInfoDetails.class);
			Bundle bundle = new Bundle();
			bundle.putString("plan", String.valueOf(plan));
			intent.putExtras(bundle);
			startActivity(intent);
		} else if (v.getId() == btnPreview.getId()) {
			if (Utilities.isDateValidate(plan, getDateOfBirth(), minAge, maxAge)){
				if(getPreBudget() > 0)
					getPreview();
				else
					Toast.makeText(getApplicationContext(), "Please Enter Correct Details !", Toast.LENGTH_SHORT).show();
			}
			else {
				Toast.makeText(getApplicationContext(), "Please select age between " + String.valueOf(minAge) + " to " + String.valueOf(maxAge),
						Toast.LENGTH_SHORT).show();
			}
		} else if (v.getId() == dateBtn.getId()) {
			// The dialog itself is built in onCreateDialog.
			showDialog(DATE_DIALOG_ID);
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Turns the button text red while pressed and black on release; returning false lets the
		// click still reach onClick.
		if (v.getId() == btnBack.getId()) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				btnBack.setTextColor(Color.RED);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				btnBack.setTextColor(Color.BLACK);
			}
		} else if (v.getId() == btnPreview.getId()) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				btnPreview.setTextColor(Color.RED);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				btnPreview.setTextColor(Color.BLACK);
			}
		}

		return false;
	}
	
	/**
	 * Zeroes any mode amount below its minimum (12000, 6000, 3000, 1000). Only all four being zero
	 * marks the annuity invalid. Otherwise just the first zeroed mode, checked yearly first, is
	 * reported, and the annuity stays valid. For example, yearly 11000 with the other modes above
	 * their minimums becomes 0 and triggers the yearly warning only.
	 */
	private void validateAnnuity() {

		// Reset on each call so a previous failure does not stick.
		isAnnuityValid = true;
		
		if(yrlyPremium < 12000) {
			yrlyPremium = 0.0;
		}
		if(halfYrlyPremium < 6000) {
			halfYrlyPremium = 0.0;
		}
		if(quaterlyPermium < 3000) {
			quaterlyPermium = 0.0;
		}
		if(monthlyPremium < 1000) {
			monthlyPremium = 0.0;
		}
		if(yrlyPremium == 0.0 && halfYrlyPremium == 0.0 && quaterlyPermium == 0.0 && monthlyPremium == 0.0) {
			isAnnuityValid = false;
			Toast.makeText(getApplicationContext(), "Minimum annuity should be\n12000 yearly, 6000 half-yearly, 3000 quarterly & 1000 monthly.\n\n" +
					"So please increase purchase price to get annuity on each mode.", Toast.LENGTH_LONG).show();
		}
		else if(yrlyPremium == 0.0){
			Toast.makeText(getApplicationContext(), "Minimum annuity should be 12000 yearly.\nPlease increase purchase price.", Toast.LENGTH_LONG).show();
			
		}else if(halfYrlyPremium == 0.0){
			Toast.makeText(getApplicationContext(), "Minimum annuity should be 6000 half-yearly.\nPlease increase purchase price.", Toast.LENGTH_LONG).show();
			
		}else if(quaterlyPermium == 0.0){
			Toast.makeText(getApplicationContext(), "Minimum annuity should be 3000 quarterly.\nPlease increase purchase price.", Toast.LENGTH_LONG).show();
			
		}else if(monthlyPremium == 0.0){
			Toast.makeText(getApplicationContext(), "Minimum annuity should be 1000 monthly.\nPlease increase purchase price.", Toast.LENGTH_LONG).show();
			
		}
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Age changes update the model and revalidate the age.
		if (parent.getId() == spinnerAge.getId()) {
			planModel.setAge(getAge());
			validateAge();
			// Under deferment the term range depends on age, so the term list is rebuilt.
			if(getAnnuityOption().contains("Deferred Annuity")) {
				initArraysDefTerm();
			}
		}else if (parent.getId() == annBasedOnSpinner.getId()) {
			if(getAnnuityBasedOnOption().contains("H - Joint Life") || getAnnuityBasedOnOption().contains("I - Joint Life") || getAnnuityBasedOnOption().contains("J - Joint Life")) {
				linLayoutDefTerm.setVisibility(View.GONE);
				linLayoutJointAge.setVisibility(View.VISIBLE);
				maxAge = 85;
				initArraysJointAge(maxAge);
			}	
			else if(getAnnuityBasedOnOption().contains("B - Deferred Annuity For Joint Life")) {
				linLayoutJointAge.setVisibility(View.VISIBLE);
				maxAge=79;
				initArraysJointAge(maxAge);
			}
			else {
				linLayoutJointAge.setVisibility(View.GONE);
			}
			
		}else if (parent.getId() == spinnerAnnuityOption.getId()) {
			// Immediate annuity hides both extra rows, allows ages up to 85 and loads the
			// immediate basis list. Deferred annuity shows the term row, caps age at 79, loads the
			// deferred basis list and builds the term list.
			if(getAnnuityOption().contains("Immediate Annuity")) {
				linLayoutDefTerm.setVisibility(View.GONE);
				linLayoutJointAge.setVisibility(View.GONE);
				maxAge = 85;
				initArraysAge(maxAge);
				addAnnuityBasedOptionIntoSpinner(getResources().getStringArray(R.array.annuity_option_850_a));
			} else if(getAnnuityOption().contains("Deferred Annuity")){
				linLayoutDefTerm.setVisibility(View.VISIBLE);
				linLayoutJointAge.setVisibility(View.GONE);
				maxAge = 79;
				initArraysAge(maxAge);
				addAnnuityBasedOptionIntoSpinner(getResources().getStringArray(R.array.annuity_option_850_b));
				initArraysDefTerm();
			} 
		} else if(parent.getId() == spinnerJointAge.getId()){
			// Partner age and term go straight onto the model for validation and rating.
			planModel.setPartner_age(getJointAge());
		}  else if(parent.getId() == spinnerDefTerm.getId()){
			planModel.setTerm(getDeferredTerm());
		} 

	}

	/**
	 * Rebuilds the age list for a new maximum and keeps the model's age inside it. For example,
	 * age 82 when switching to deferred (maximum 79) becomes 79 in both the model and the spinner;
	 * an age still in range is simply reselected.
	 */
	private void initArraysAge(int maxVal) {
		minAge = defVal.getAgeMin();
		maxAge = maxVal;
		arrAge = new String[maxAge - minAge + 1];
		int start = minAge;
		for (int i = 0; i < arrAge.length; i++) {
			arrAge[i] = String.valueOf(start);
			start++;
		}
		adapterAge = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrAge);
		adapterAge.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerAge.setAdapter(adapterAge);
		if(planModel.getAge() > maxAge) {
			planModel.setAge(maxAge);
			spinnerAge.setSelection(adapterAge.getPosition(String.valueOf(maxAge)));
		}else {
			spinnerAge.setSelection(adapterAge.getPosition(String.valueOf(planModel.getAge())));
		}
		
	}
	
	/**
	 * Also overwrites minAge and maxAge and the shared arrAge and adapterAge, but leaves the
	 * joint-age selection to the new adapter's first item.
	 */
	private void initArraysJointAge(int maxVal) {
		minAge = defVal.getAgeMin();
		maxAge = maxVal;
		arrAge = new String[maxAge - minAge + 1];
		int start = minAge;
		for (int i = 0; i < arrAge.length; i++) {
			arrAge[i] = String.valueOf(start);
			start++;
		}
		adapterAge = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrAge);
		adapterAge.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerJointAge.setAdapter(adapterAge);
	}
	
	/**
	 * Above age 60 the longest term is 80 minus age, otherwise 20. For example, age 70 gives terms
	 * 1 to 10, and age 55 gives 1 to 20. With deferred ages capped at 79 by initArraysAge, at
	 * least one term is offered.
	 */
	private void initArraysDefTerm() {
		int maxDefTerm,start;
		if(planModel.getAge() > 60){
			maxDefTerm = 80 - planModel.getAge();
		}else{
			maxDefTerm = 20;
		}
		start = 1;
		arrAge = new String[maxDefTerm - start + 1];
		for (int i = 0; i < arrAge.length; i++) {
			arrAge[i] = String.valueOf(start);
			start++;
		}
		adapterAge = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrAge);
		adapterAge.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerDefTerm.setAdapter(adapterAge);
	}

	private void addAnnuityBasedOptionIntoSpinner(String[] annBasedOnOption) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, annBasedOnOption);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		annBasedOnSpinner.setAdapter(adapter);
	}

	private void addAnnuityOptionSpinner(String[] annuityOption) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, annuityOption);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerAnnuityOption.setAdapter(adapter);
	}

	/**
	 * get Option Value
	 */
	public String getOptionValue(String annuityOption) {
		
		if(annuityOption.contains("A - Immediate Annuity for life.")) {
			return "A";
		}
		else if(annuityOption.contains("B - Immediate Annuity with guaranteed period of 5 years and life thereafter.")) {
			return "B";
		}
		else if(annuityOption.contains("C - Immediate Annuity with guaranteed period of 10 years and life thereafter.")) {
			return "C";
		}
		else if(annuityOption.contains("D - Immediate Annuity with guaranteed period of 15 years and life thereafter.")) {
			return "D";
		}
		else if(annuityOption.contains("E - Immediate Annuity with guaranteed period of 20 years and life thereafter.")) {
			return "E";
		}
		else if(annuityOption.contains("F - Immediate Annuity for life with return of Purchase Price.")) {
			return "F";
		}
		else if(annuityOption.contains("G - Immediate Annuity")) {
			return "G";
		}
		else if(annuityOption.contains("H - Joint Life Immediate Annuity")) {
			return "H";
		}
		else if(annuityOption.contains("I - Joint Life Immediate")) {
			return "I";
		}
		else if(annuityOption.contains("J - Joint Life Immediate")) {
			return "J";
		}
		return "A";
	}

	

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v.getId() == txtPreBudget.getId()) {
			if (!hasFocus && planModel.isAgeValidated()) {
				validatePreBudget();
			}else if(hasFocus){
				focusedView = txtPreBudget;
			}
		}
	}

	/**
	 * Create Menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_plan_details, menu);
		return true;
	}

	/**
	 * On Menu Item Selected
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Plan details opens a screen for this plan number, and the home button behaves as back.
		// The superclass is called for every item.
		switch (item.getItemId()) {
		case R.id.plan_details:
			Intent intent = new Intent(getBaseContext(), PlanDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("plan", String.valueOf(plan));
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		
		case android.R.id.home:
			  onBackPressed();  
			  break;
			
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	
	public ArrayList<BIMData> getPremiumData() {
		return premiumData;
	}

	/**
	 * Get Total Plan Details: one row of display values per plan selected for preview
	 */
	private ArrayList<String[]> getTotalPlanDetails() {
		ArrayList<String[]> list = new ArrayList<String[]>();
		try {
			for (int i = 0; i < premiumData.size(); i++) {
				BIMData data = premiumData.get(i);
				if (data.isPreviewSelected()) {
					list.add(new String[] { String.valueOf(i + 1), String.valueOf(data.getStrDate()),
							String.valueOf(data.getAge()), String.valueOf(data.getPlan()),
							String.valueOf(data.getTerm()) + "/" + String.valueOf(data.getPpt()),
							String.valueOf(data.getMode()), String.valueOf(data.getSumAssured()),
							String.valueOf(data.getBasicPremium()), String.valueOf(data.getRiderPremium()),
							String.valueOf(data.getTotalPremium()), String.valueOf(data.getSumDAB()),
							String.valueOf(data.getSumTR()), String.valueOf(data.getSecondPremium()),
							String.valueOf(data.getJointLifeAge()), String.valueOf(data.isPwbTaken()),
							String.valueOf(data.getSumCIR()), String.valueOf(data.getYieldOption()),
							String.valueOf(data.getServiceTax()[1]) });
				}
			}
		} catch (Exception e) {
		}
		return list;
	}

	/**
	 * Runs on WSTask's background thread. It returns null on success, after storing the calculated
	 * model under "bun" in the intent, or a message to show otherwise. Success means
	 * calculateSpecificPlan returned a positive value; the model is named and aged from the first
	 * premium entry.
	 */
	private static String calculatePreviewData(Pe_857 activity, Intent intent) {

		if (!activity.getPremiumData().isEmpty()) {
			
			Bundle bundle = new Bundle();
			
			IdeaMixModel model = new IdeaMixModel(activity.getPremiumData().get(0).getName(), activity.getPremiumData().get(0).getAge());
			String dbPath = "/data/data/" + activity.getPackageName() + "/databases/";
			
			calculator = new IdeaMixCalculator(activity.getApplicationContext(), dbPath, activity.getPremiumData(), model);
			
			if(calculator.calculateSpecificPlan() > 0){
				bundle.putSerializable("model", model);
				intent.putExtra("bun", bundle);
			}
			else{
				return "Please Correct your Values.";
			}
		} else {
			return "Please Fill Full Details for Plan Presentation!";
		}

		return null;
	}
	
	@Override
	protected void onDestroy() {
		// cancel(false) lets a running doInBackground finish, but onCancelled then runs instead of
		// onPostExecute and detaches the activity. The dialog is dismissed so it does not outlive
		// the activity's window.
		if (wsTask != null) {
			wsTask.cancel(false);
		}
		if (myPd_ring != null && myPd_ring.isShowing()) {
			myPd_ring.dismiss();
		}
		myPd_ring = null;
		super.onDestroy();
	}

	/**
	 * Static nested task that reaches the activity only through attach and detach. It shows the
	 * progress dialog, builds the preview intent in the background, then either shows the error
	 * message or starts the preview screen.
	 */
	public static class WSTask extends AsyncTask<Void, Integer, Void> {

		private Pe_857 activity = null;
		private boolean isFinished;
		private String exception = null;
		private Intent intent = null;
		
		public WSTask() {
			activity = null;
			exception = null;
			intent = null;
		}

		public void attach(Pe_857 activity) {
			this.activity = activity;
		}
		
		public void detach() {
			this.activity = null;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Uses the attached activity as the dialog's context, so attach must come before
			// execute.
			myPd_ring = ProgressDialog.show(activity, "Please wait", "Calculation in Process....", true);
			myPd_ring.setCancelable(true);
			myPd_ring.setInverseBackgroundForced(true);
		}

		@Override
		protected Void doInBackground(Void... params) {

			// The intent is created here so calculatePreviewData can add the model to it; a null
			// return means no error.
			intent = new Intent(activity, IdeaMixActivity.class);
			exception = calculatePreviewData(activity, intent);
			
			Bundle bundle = new Bundle();
	          
	          // Passes the plan name and number lists, the mode amounts from modePremium and a
	          // fixed "agntCpy" flag.
	          bundle.putStringArrayList("planlist", myPlanArray);
	          bundle.putStringArrayList("planNolist", myPlanNoArray);
	          bundle.putStringArrayList("modePrem", modePremium);
	          bundle.putString("agntCpy", "true");

			// These extras are added even when an error message came back; the intent is only
			// started when there was none.
			intent.putExtra("plansDetails", activity.getTotalPlanDetails());
			intent.putExtra("planInfo", (Serializable) activity.getPremiumData().get(0));
			intent.putExtra("bundle", bundle);
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			this.isFinished = true;
			// Dismisses the dialog first, then shows the message as an alert or starts the preview
			// screen.
			myPd_ring.dismiss();
			if (exception != null)
				CustomAlert.getAlert(exception, activity);
			else
				activity.startActivity(intent);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Drops the activity reference once the task is cancelled.
			detach();
		}

		public boolean isFinished() {
			return isFinished;
		}

		public void setFinished() {
			this.isFinished = true;
		}
		
	}
	
	/**
	 * MyTextWatcher
	 */
	class MyTextWatcher implements TextWatcher {

		private View view;

		public MyTextWatcher(View view) {
			this.view = view;
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (view.getId() == txtPreBudget.getId()) {
				planModel.setSAValidated(false);
				PreBudget = Long.MIN_VALUE;
				isSumInitlized = true;
			}
		}
	}
	
	/**
	 * Validate Pre Budget
	 */
	private void validatePreBudget() {
		// Reads the cached or freshly parsed amount, which is 0 for unparseable text.
		long sumAssured = getPreBudget();
		
		// Revalidates only when the amount changed or is marked invalid. oldSumAssured is updated
		// only on success, so a rejected amount is checked again next time. Its start value of -1
		// makes the first check run for any non-negative amount.
		if(oldSumAssured != sumAssured || !planModel.isSAValidated()){
			validator.validateSumAssured(sumAssured);
			if(!planModel.isSAValidated()){
				txtPreBudget.post(new Runnable() { public void run() {txtPreBudget.requestFocus(); }});
			}else{
				oldSumAssured = sumAssured;				
			}
		}
	}
	
	/**
	 * Validate Age
	 */
	private void validateAge() {
		// The validator records its result on the shared model, which onFocusChange later checks.
		validator.validateAge(getAge());
	}
	
	public int getPlan() {
		return plan;
	}
	public String getAnnuityOption() {
		// These getters read the current spinner labels; the int versions parse them and assume a
		// numeric item is selected.
		return spinnerAnnuityOption.getSelectedItem().toString();
	}
	public String getAnnuityMode() {
		return spinnerAnnuityMode.getSelectedItem().toString();
	}
	public String getAnnuityBasedOnOption() {
		return annBasedOnSpinner.getSelectedItem().toString();
	}
	public int getJointAge() {
		return Integer.parseInt(spinnerJointAge.getSelectedItem().toString());
	}
	public int getDeferredTerm() {
		return Integer.parseInt(spinnerDefTerm.getSelectedItem().toString());
	}
	
	public int getAge() {
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}

	/**
	 * Get Name
	 */
    private String getName(){
        // Reads the name field on each call; null text gives an empty name.
        EditText editText = (EditText)findViewById(R.id.name_etxt);
        if(editText.getText()!=null){
            return editText.getText().toString();
        }else{
            return "";
        }
    }

    /**
     * Get Tax
     */    
    public int getTax() {
    	// Empty or non-numeric tax text gives 0.
    	int tax = 0;
    	try {
    		tax = Integer.parseInt(etTax.getText().toString());
    	} catch (NumberFormatException e) {
    	}
    	return tax;
    }
    
	private void enableDisableButton(Bundle bundle) {
		// Only a true "PLAN_SPECIFIC" flag changes the layout: back is hidden, and preview and the
		// tax row are shown.
		if (bundle.getBoolean("PLAN_SPECIFIC")) {
			btnBack.setVisibility(View.GONE);
			btnPreview.setVisibility(View.VISIBLE);
			linLayoutTax.setVisibility(View.VISIBLE);
		}
	}

	private long getPreBudget() {
		// Parses the budget text once and reuses the value until the next edit resets it. For
		// example, "250000" is parsed once and then returned from the cache. Empty or non-numeric
		// text caches 0, which onClick rejects.
		if(PreBudget == Long.MIN_VALUE){
			try {
				PreBudget = Long.parseLong(txtPreBudget.getText().toString());
			} catch (Exception e) {
				PreBudget = 0;
			}
		}
		return PreBudget;
	}
	
	/**
	 * On Nothing Selected
	 */
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returning false leaves editor actions to default handling.
		return false;
	}
	/**
	 * On Create Dialog 
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Only DATE_DIALOG_ID gets a dialog, opened at today's date; any other id returns null.
		switch (id) {
		case DATE_DIALOG_ID:
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			return new DatePickerDialog(this, datePickerListener, year, month, day);
		}
		return null;
	}

	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
			// The picker month starts at 0, so it is shown plus one and both parts are
			// zero-padded. For example, day 5 with month index 2 gives "05/03/" followed by the
			// year. The age list is then resynced from this text.
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;
			String sYear = String.valueOf(year);
			String sMonth = String.valueOf(month + 1);
			String sDay = String.valueOf(day);
			if (month < 9)
				sMonth = "0" + sMonth;
			if (day < 10)
				sDay = "0" + sDay;
			txtDate.setText(sDay + "/" + sMonth + "/" + sYear);
			getProperAge();
		}
	};
	
	/**
	 * Get Date Of Birth
	 */
	private String getDateOfBirth() {
		return txtDate.getText().toString();
	}
	
	/**
	 * Get Proper Age
	 */
	private void getProperAge() {
		// Computes age from the date-of-birth text. An out-of-range age only warns and is still
		// looked up; selection uses adapterAge, which is whichever list was rebuilt last.
		String age = dateCalc.getCurrentAge(plan, getDateOfBirth());
		if (Integer.parseInt(age) < minAge || Integer.parseInt(age) > maxAge)
			Toast.makeText(getApplicationContext(), "Please select age between " + String.valueOf(minAge) + " to " + String.valueOf(maxAge),
					Toast.LENGTH_SHORT).show();
		spinnerPos = adapterAge.getPosition(age);
		spinnerAge.setSelection(spinnerPos);
	}
		
	public void calculation857(double purchasePrice) {
		
		// Chooses rate arguments from option and basis. Immediate joint bases pass the joint age,
		// other immediate bases pass none, and deferred single life uses option "A" while other
		// deferred bases use "B", with the term and joint age. Any other option leaves the rates
		// from the previous call in place.
		if (getAnnuityOption().contains("Immediate")) {
            if(getAnnuityBasedOnOption().contains("H - Joint Life") || getAnnuityBasedOnOption().contains("I - Joint Life") || getAnnuityBasedOnOption().contains("J - Joint Life")) {
            	getPenRates_857(String.valueOf(getAge()), getOptionValue(getAnnuityBasedOnOption()), "I", "", String.valueOf(getJointAge()));
            	setDefTerm("");
            	setJointLifeAge(String.valueOf(getJointAge()));
			} else {
				getPenRates_857(String.valueOf(getAge()), getOptionValue(getAnnuityBasedOnOption()), "I", "", "");
				setDefTerm("");
				setJointLifeAge("");
			}
        } else if (getAnnuityOption().contains("Deferred")) {
			if (getAnnuityBasedOnOption().contains("Single Life")) {
				getPenRates_857(String.valueOf(getAge()), "A", "D", String.valueOf(getDeferredTerm()), "0");
				setDefTerm(String.valueOf(getDeferredTerm()));
				setJointLifeAge("");
			} else {
				getPenRates_857(String.valueOf(getAge()), "B", "D", String.valueOf(getDeferredTerm()), String.valueOf(getJointAge()));
				setDefTerm(String.valueOf(getDeferredTerm()));
				setJointLifeAge(String.valueOf(getJointAge()));
			}
		}
		
		// The four modes run in this order, so modePremium gets yearly, half-yearly, quarterly,
		// then monthly entries.
		ypension(purchasePrice);
		hpension(purchasePrice);
		qpension(purchasePrice);
		mpension(purchasePrice);
	}
	
	/**
	 * get Yearly Pension Amount: rated pension plus a purchase price band addition, each rounded
	 */
	public void ypension(double PP){
		double value;
		 
		try {
			if(PP >= 500000 && PP <= 999999){
				value = Math.round((PP*yrate)/1000) + Math.round(PP/1000 *1.25);
				yrlyPremium = (double) (Math.round(value));
			}else if (PP >= 1000000 && PP <= 2499999){
				value = Math.round((PP*yrate)/1000) + Math.round(PP/1000 *1.85);
				yrlyPremium = (double) (Math.round(value));
			}else if (PP >= 2500000 && PP <= 4999999){
				value = Math.round((PP*yrate)/1000) + Math.round(PP/1000 *2.2);
				yrlyPremium = (double) (Math.round(value));
			}else if (PP >= 5000000 && PP <= 9999999){
				value = Math.round((PP*yrate)/1000) + Math.round(PP/1000 *2.35);
				yrlyPremium = (double) (Math.round(value));
			}else if (PP >= 10000000){
				value = Math.round((PP*yrate)/1000) + Math.round(PP/1000 *2.45);
				yrlyPremium = (double) (Math.round(value));
			}else
				yrlyPremium =  (double) Math.round(((PP*yrate)/1000));
			
			 modePremium.add(String.valueOf(yrlyPremium));
			 
			 
		} catch (Exception e) {
		
		}
	}
	
	/**
	 * Works like the yearly calculation, but halves the rated amount and uses smaller band
	 * factors. For example, 600000 at a rate of 80 gives 24000 plus round(300 times 1.15), which
	 * is 24345.
	 */
	public void hpension(double PP){
		double value;
		try {
			if(PP >= 500000 && PP <= 999999){
				value=Math.round(((PP*hrate)/1000)/2) + Math.round((PP/1000)/2 *1.15);
				halfYrlyPremium =  (double) Math.round(value);
				
			}else if (PP >= 1000000 && PP <= 2499999){
				value=Math.round(((PP*hrate)/1000)/2) + Math.round((PP/1000)/2 *1.75);
				halfYrlyPremium =  (double) Math.round(value);
				
			}else if (PP >= 2500000 && PP <= 4999999){
				value= Math.round(((PP*hrate)/1000)/2) + Math.round((PP/1000)/2 *2.1);
				halfYrlyPremium =  (double) Math.round(value);
				
			}else if (PP >= 5000000 && PP <= 9999999){
				value=Math.round(((PP*hrate)/1000)/2) + Math.round((PP/1000)/2 *2.25);
				halfYrlyPremium =  (double) Math.round(value);
				
			}else if (PP >= 10000000){
				value=Math.round(((PP*hrate)/1000)/2) + Math.round((PP/1000)/2 *2.35);
				halfYrlyPremium =  (double) Math.round(value);
				
			}else
				halfYrlyPremium =  (double) Math.round((((PP*hrate)/1000)/2));
			
			modePremium.add(String.valueOf(halfYrlyPremium));
			
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Quarters the rated amount and the per-thousand base before the band factor is applied. For
	 * example, 600000 at a rate of 80 gives 12000 plus round(150 times 1.1), which is 12165.
	 */
	public void qpension(double PP){
		double value;
		try {
			
			if(PP >= 500000 && PP <= 999999){
				value=Math.round(((PP*qrate)/1000)/4) + Math.round((PP/1000)/4 *1.1);
				quaterlyPermium = (double) (Math.round(value));
			}else if (PP >= 1000000 && PP <= 2499999){
				value=Math.round(((PP*qrate)/1000)/4) + Math.round((PP/1000)/4 *1.7);
				quaterlyPermium =  (double) Math.round(value);
			}else if (PP >= 2500000 && PP <= 4999999){
				value=Math.round(((PP*qrate)/1000)/4) + Math.round((PP/1000)/4 *2.05);
				quaterlyPermium =  (double) Math.round(value);
			}else if (PP >= 5000000 && PP <= 9999999){
				value=Math.round(((PP*qrate)/1000)/4) + Math.round((PP/1000)/4 *2.2);
				quaterlyPermium =  (double) Math.round(value);
			}else if (PP >= 10000000){
				value=Math.round(((PP*qrate)/1000)/4) + Math.round((PP/1000)/4 *2.3);
				quaterlyPermium =  (double) Math.round(value);
			}else
				quaterlyPermium =  (double) Math.round((((PP*qrate)/1000)/4));
			
			modePremium.add(String.valueOf(quaterlyPermium));
			
		} catch (Exception e) {
			e.getMessage();
		}
	}
	
	/**
	 * Divides by 12 and appends the monthly amount three times, so a full calculation leaves six
	 * entries. For example, 600000 at a rate of 80 gives 4000 plus round(50 times 1.05), which is
	 * 4053.
	 */
	public void mpension(double PP){
		double value;
		try {
			
			if(PP >= 500000 && PP <= 999999){
				value=Math.round(((PP*mrate)/1000)/12) + Math.round((PP/1000)/12 *1.05);
				monthlyPremium =  (double) Math.round(value);
			}else if (PP >= 1000000 && PP <= 2499999){
				value=Math.round(((PP*mrate)/1000)/12) + Math.round((PP/1000)/12 *1.65);
				monthlyPremium =  (double) Math.round(value);
			}else if (PP >= 2500000 && PP <= 4999999){
				value=Math.round(((PP*mrate)/1000)/12) + Math.round((PP/1000)/12 *2.0);
				monthlyPremium =  (double) Math.round(value);
			}else if (PP >= 5000000 && PP <= 9999999){
				value=Math.round(((PP*mrate)/1000)/12) + Math.round((PP/1000)/12 *2.15);
				monthlyPremium =  (double) Math.round(value);
			}else if (PP >= 10000000){
				value=Math.round(((PP*mrate)/1000)/12) + Math.round((PP/1000)/12 *2.25);
				monthlyPremium =  (double) Math.round(value);
			}else
				monthlyPremium =  (double) Math.round((((PP*mrate)/1000)/12));
			
			modePremium.add(String.valueOf(monthlyPremium));
			modePremium.add(String.valueOf(monthlyPremium));
			modePremium.add(String.valueOf(monthlyPremium));
			
		} catch (Exception e) {
		}
	}
	
	public void getPenRates_857(String age, String option, String bef, String period, String jointlifeAge){
		
		// Reads one rate per mode code (YLY, HLY, QLY, MLY). An exception stops the sequence,
		// leaving the later rates at their previous values.
		try {
			yrate = getPensionRates(age, option, bef, period, jointlifeAge, "YLY");
			hrate = getPensionRates(age, option, bef, period, jointlifeAge, "HLY");
			qrate = getPensionRates(age, option, bef, period, jointlifeAge, "QLY");
			mrate = getPensionRates(age, option, bef, period, jointlifeAge, "MLY");
			
			// deferred rates for other modes are stored as a percentage of the yearly rate
			if(bef.equalsIgnoreCase("D")) {
				// For example, a yearly rate of 80 and a stored half-yearly entry of 49 give a
				// half-yearly rate of 39.2.
				hrate = ((yrate*hrate)/100);
				qrate = ((yrate*qrate)/100);
				mrate = ((yrate*mrate)/100);
			}
		} catch (Exception e) {
			
		}
	}
	
	public void getPenRates_857_Hij(String age, String option, String jointlifeAge){
		
		// Same pattern as getPenRates_857, but with one-letter mode codes and the joint-life
		// lookup.
		yrate = getPensionRatesHij(age, option, jointlifeAge, "Y");
		hrate = getPensionRatesHij(age, option, jointlifeAge, "H");
		qrate = getPensionRatesHij(age, option, jointlifeAge, "Q");
		mrate = getPensionRatesHij(age, option, jointlifeAge, "M");
		
	}
	
	public double getPensionRatesHij(String age, String option, String jointlifeAge, String type){
		
		try {
			myAdapter = DBAdapter.getAdapter(context, dbPath);
			// The joint age goes to the lookup prefixed with "R".
			factor = myAdapter.getPensionFactor857Hij(age, option, "R" +jointlifeAge, type);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return factor;
	}
	
	public double getPensionRates(String age, String option, String bef, String period, String jointlifeAge, String type){
		
		try {
			myAdapter = DBAdapter.getAdapter(context, dbPath);
			// Only age, option, joint age and mode type are passed to the lookup; the annuity type
			// and deferment period arguments are not used here.
			factor = myAdapter.getPensionFactor857(age, option, jointlifeAge, type);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return factor;
	}
	public String getDefTerm() {
		return defTerm;
	}

	public void setDefTerm(String defTerm) {
		this.defTerm = defTerm;
	}

	public String getJointLifeAge() {
		return jointLifeAge;
	}

	public void setJointLifeAge(String jointLifeAge) {
		this.jointLifeAge = jointLifeAge;
	}
}
