/*
 * Form screen that collects inputs for a single fixed plan and turns them into premium figures.
 * Spinners and edit fields feed a shared PlanModel, and PlanValidator and PremiumCalculator read
 * that model, with validation flags on the model deciding whether the user may leave. The age
 * spinner drives the term spinner, and the term spinner drives the PPT spinner, bonus, FAB and
 * rider availability. Back returns a filled BIMData to the caller. Preview builds a one-entry
 * premium list and runs WSTask, which computes the presentation off the UI thread and opens
 * IdeaMixActivity. Several static fields carry data from the activity into that task.
 */
package com.velberio.bliss_norvorix;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import fenbetec.GetMaturity;
import fenbetec.MedicalReq;
import fenbetec.PlanModel;
import fenbetec.PlanValidator;
import fenbetec.PremiumCalculator;

import util.CustomAlert;
import util.CustomMath;
import util.DateCalc;
import util.Utilities;

public class En_827 extends Activity implements View.OnFocusChangeListener, AdapterView.OnItemSelectedListener, View.OnTouchListener, View.OnClickListener, TextView.OnEditorActionListener {

	/**
	 * Fixed to 827 in onCreate and passed to every lookup (validator tables, medical requirements,
	 * maturity, date checks).
	 */
	private int plan;
	
	private TextView plan_tv, sumHead_tv;
	private EditText txtName, txtSumAssured, loyality, txtSumDAB, txtSumTR, txtSumCIR, txtDate, txtBonus, txtFab, etTax;
	private ImageView img_info;
	
	private Spinner spinnerAge, spinnerAgeExtra, spinnerTerm, spinnerPPT, spinnerMode, spinnerPWB, spinnerStlmnt, spinnerPolicyDuty, spinnerSumOption;
	private Button btnBack, btnPreview;
	
	private GetMaturity maturity;
	
	private LinearLayout policyDuty_ll, linlayoutTax;
	private Bundle bundle;	
	private ImageButton dateBtn;
	private ArrayAdapter<String> adapterAge;
	
	/**
	 * Edit field that last gained focus; goBack and getPreview clear its focus so its focus-loss
	 * validation runs before the flags are read.
	 */
	private View focusedView ;
	private String mode;
	private String[] arrAge; 
	
	private int maxAge;
	private int minAge;
	
	/**
	 * Last sum assured that passed validation; -1 means none yet, so the first real value always
	 * goes through the validator.
	 */
	private long oldSumAssured = -1;
	
	/**
	 * Static so the static WSTask can show and dismiss it without holding its own reference.
	 */
	private static ProgressDialog myPd_ring;
	
	private int oldTerm = -1, term = 0;
	/**
	 * Rebuilt by calculatePreviewData for each preview run on the background thread.
	 */
	private static IdeaMixCalculator calculator;
	
	private DateCalc dateCalc;
	private MedicalReq medical_req;
	/**
	 * Written by getMedicalReq on the UI thread before the task starts, then read in
	 * doInBackground.
	 */
	private static String medical_reqired;
	private int spinnerPos;	
	
	private long oldSumDab = -1;
	private long oldSumTR = -1;
	private long oldSumCIR = -1;
	
	/**
	 * Static lists read by WSTask: plan labels, plan numbers, and the six mode-wise premiums built
	 * by getpremium.
	 */
	private static ArrayList<String> modePremium, myPlanArray, myPlanNoArray;
	
	private ArrayList<BIMData> premiumData;
	
	private int year;
	private int month;
	private int day;
	
	static final int DATE_DIALOG_ID = 0;
	/**
	 * Mode last applied to years/modeFactor; getPremiumByMode compares against it before
	 * recomputing.
	 */
	private String oldMode = "";
	protected boolean isSumInitlized;
	private PlanModel planModel;
	private DefaultValues defVal;
	private PlanValidator validator;
	private PremiumCalculator premiumCalculator;
	/**
	 * Sum assured after conversion by CalculateSumAssured; Long.MIN_VALUE marks that the text
	 * changed and no converted value exists yet.
	 */
	private long sumAssured = Long.MIN_VALUE;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loyality_form);
		
		// The caller must pass a Bundle under "bundle"; its PLAN_ADDED, AGE, NAME and
		// PLAN_SPECIFIC entries are read further down in onCreate.
		bundle = getIntent().getBundleExtra("bundle");	//	getData from the main screen

		plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
		
		plan_tv.setText("827 (Jeevan Rakshak)");
		plan = 827;
		
		myPlanArray = new ArrayList<String>(); myPlanNoArray = new ArrayList<String>();
		
		myPlanArray.add("827 (Jeevan Rakshak)");	myPlanNoArray.add("827");
		
		// Tables are opened from the app's private databases folder; the same path is built again
		// in calculatePreviewData.
		String databasePath = "/data/data/" + getPackageName() + "/databases/";
		
		String ratetable = "RATES_ENDW";	// RATE TABLE
		String lcTable = "CRITICAL";
		String trTable = "TR";				//	Term Rider Table
		String cirTable = "CRITICAL_PWB";
		String dabTable = "SLRIDERMAS";
		String planTable = "PLANS";			//	Table that contains planwise specifications
		String loyalityTable = "REBATE";		//	Loyality rebate table
		
		//	PLAN MODEL INITIALIZATION
		planModel = new PlanModel(ratetable, lcTable, trTable, cirTable, dabTable, planTable, loyalityTable, databasePath, plan);
		
		// VALUES PLAN INITIALIZATION
		defVal = new ValuesPlan_14(getApplicationContext(), databasePath, planModel) ;
		
		// PLAN VALIDATOR INITIALIZATION
		validator = new PlanValidator(getApplicationContext(), planModel, defVal);
		
		// PREMIUM CALCULATOR INITIALIZATION
		premiumCalculator = new PremiumCalculator(getApplicationContext(), defVal, planModel, validator);
		
		dateCalc = new DateCalc();
		
		medical_req = new MedicalReq();
		
		maturity = new GetMaturity(getApplicationContext(), databasePath);
		
		// Must run before initFields, because the age adapter is built from arrAge.
		initArrays();
		
		initFields();	// init fields
		
		addListeners();
		
		// Runs after listeners are attached, so preselecting the age from the bundle goes through
		// the age branch of onItemSelected.
		enableDisabeAge(bundle);	// enable /disable age according to the bundle
		
		enableDisableButton(bundle);	// enable/ disable button accordingly
		
	}

	/**
	 * Fills arrAge with every age from min to max inclusive, as strings. For example, min 18 and
	 * max 60 give 43 entries, "18" to "60".
	 */
	private void initArrays()
	{
		minAge = defVal.getAgeMin() ;
		maxAge = defVal.getAgeMax() ;
		arrAge = new String[maxAge-minAge+1];
		for(int rc = minAge, rowCt = 0; rc<=maxAge; rc++, rowCt++)	// arrAge[]
		{
		    arrAge[rowCt] = String.valueOf(rc);
		}
		
	}
	
	/**
	 * Looks up the views and sets their defaults. Term and PPT get no adapter here; they are
	 * filled later from the age and term selections.
	 */
	private void initFields()
	{
		// method to initialize fields
		
		img_info = (ImageView) findViewById(R.id.info_imageView);
		
		// spinner initialization
		spinnerAge = (Spinner)findViewById(R.id.age_spinner);
		spinnerAgeExtra = (Spinner) findViewById(R.id.age_ex_spinner);
		spinnerTerm = (Spinner)findViewById(R.id.term_spinner);
		spinnerPPT = (Spinner)findViewById(R.id.ppt_spinner);
		spinnerMode = (Spinner)findViewById(R.id.mode_spinner);
		spinnerPWB = (Spinner)findViewById(R.id.pwb_cir_spinner);
		spinnerStlmnt = (Spinner) findViewById(R.id.stlmnt_spinner);
		spinnerSumOption = (Spinner) findViewById(R.id.sumOption_spinner);
		
		spinnerPolicyDuty = (Spinner) findViewById(R.id.policyDuty_spinner);
		// The policy-duty choice stays locked until enableDisableDAB enables it together with the
		// DAB field.
		spinnerPolicyDuty.setEnabled(false);
		
		policyDuty_ll = (LinearLayout) findViewById(R.id.policyDuty_ll);
		policyDuty_ll.setVisibility(LinearLayout.VISIBLE);	

		sumHead_tv = (TextView) findViewById(R.id.sum_txtv);
		
		adapterAge = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrAge);
		adapterAge.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		
		//  ArrayList<String> : Modes
		ArrayAdapter<String> adapterMode = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, defVal.getPlanModes());
		adapterMode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);		
		
		//  Set the adapters according to the declared arrays
		spinnerAge.setAdapter(adapterAge);
		spinnerMode.setAdapter(adapterMode);
		
		// edit text initialization
		txtName = (EditText)findViewById(R.id.name_etxt);
		txtSumAssured = (EditText)findViewById(R.id.sum_etxt);

		txtDate = (EditText)findViewById(R.id.dob_eTxt);
		dateBtn = (ImageButton) findViewById(R.id.datePic);
		
		linlayoutTax = (LinearLayout) findViewById(R.id.tax_ll);
		
		etTax = (EditText) findViewById(R.id.tax_edit_text);
		// Default tax rate shown in the tax field, which is visible only on plan-specific screens.
		etTax.setText(String.valueOf(30));
		
		loyality = (EditText) findViewById(R.id.Loyality_etxt);
		loyality.setTextColor(Color.BLACK);	loyality.setText("0");	//	Default value
		
		txtSumDAB = (EditText)findViewById(R.id.dab_etxt);
		txtSumDAB.setTextColor(Color.BLACK);	txtSumDAB.setText("0");	//	Default value
		
		txtSumCIR = (EditText)findViewById(R.id.cir_etxt);
		txtSumCIR.setTextColor(Color.BLACK);
		txtSumTR = (EditText)findViewById(R.id.tr_etxt);
		txtSumTR.setTextColor(Color.BLACK);

		txtBonus = (EditText) findViewById(R.id.bonus_etxt); txtBonus.setText("0");	// Default value
		txtFab = (EditText) findViewById(R.id.fab_etxt);	txtFab.setText("0");	// Default value

		// button in
		btnBack 	= (Button) findViewById(R.id.button1);
		btnPreview = (Button) findViewById(R.id.preview_btn);

	}
	
	/**
	 * One handler object serves all spinners, focus changes, clicks and touches; each callback
	 * tells the views apart by id.
	 */
	private void addListeners() {
		//TextWatcher
		txtSumAssured.addTextChangedListener(new MyTextWatcher(txtSumAssured));
		txtSumDAB.addTextChangedListener(new MyTextWatcher(txtSumDAB));
		txtSumTR.addTextChangedListener(new MyTextWatcher(txtSumTR));
		txtSumCIR.addTextChangedListener(new MyTextWatcher(txtSumCIR));
		
		// spinner listener section:
		spinnerTerm.setOnItemSelectedListener(this);
		spinnerMode.setOnItemSelectedListener(this);
		spinnerPWB.setOnItemSelectedListener(this);
		spinnerAge.setOnItemSelectedListener(this);
		spinnerStlmnt.setOnItemSelectedListener(this);
		spinnerSumOption.setOnItemSelectedListener(this);
		
		// focus change listener section:
		txtSumAssured.setOnFocusChangeListener(this);
		txtSumDAB.setOnFocusChangeListener(this);
		txtSumTR.setOnFocusChangeListener(this);
		txtSumCIR.setOnFocusChangeListener(this);
		img_info.setOnClickListener(this);
		
		// Listener for DOB/Age
		txtDate.setOnFocusChangeListener(this);
		dateBtn.setOnClickListener(this);
		
		//Listener for button
		btnBack.setOnClickListener(this);
		btnPreview.setOnClickListener(this);
		
		btnBack.setOnTouchListener(this);
		btnPreview.setOnTouchListener(this);
		
	}
	
	/**
	 * Marks a field's stored value as unvalidated as soon as its text is edited, so goBack and
	 * getPreview cannot use a stale value.
	 */
	class MyTextWatcher implements TextWatcher
	{
		private View view;
		public MyTextWatcher(View view) { this.view = view; }
		@Override
		public void afterTextChanged(Editable s) {
			// Editing the sum box drops the converted sum and the SA flag. The new value is
			// converted only by CalculateSumAssured, on focus loss or on Back/Preview.
			if(view.getId() == txtSumAssured.getId())
			{
				planModel.setSAValidated(false);
				sumAssured = Long.MIN_VALUE;
				isSumInitlized = true;
				if(getSumAssured() >= defVal.getSumAssuredMin()){
					validateSumAssured();
				}
			}
			else if(view.getId() == txtSumDAB.getId())
			{
				// A rider text of exactly "0" keeps its current flag, so clearing a rider to zero
				// does not block leaving the screen.
				if(!txtSumDAB.getText().toString().equals("0")){
					planModel.setDABValidated(false);
				}
			}
			else if(view.getId() == txtSumTR.getId())
			{
				if(!txtSumTR.getText().toString().equals("0"))
				{
					planModel.setTRValidated(false);
				}
			}
			else if(view.getId() == txtSumCIR.getId())
			{
				if(!txtSumCIR.getText().toString().equals("0"))
				{
					planModel.setCIRValidated(false);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}
	
	
	// method to go to the main screen
	private void goBack()
	{
		
		// Clearing focus first fires onFocusChange for the edited field, so its validation updates
		// the flags read below.
		if(focusedView != null) focusedView.clearFocus();
		
		planModel.setPpt(getPpt());
		planModel.setAgeExtra(getExtraAge());
		planModel.setPolicyDuty(getPolicyDuty());
		
		Intent returnIntent = new Intent();
		Bundle bundle = new Bundle();
		
		BIMData bimData = new BIMData();
		
		// If any flag is still false nothing happens, and the screen stays open with the field
		// that failed holding focus.
		if(planModel.isSAValidated() && planModel.isDABValidated() && planModel.isTRValidated() && planModel.isCIRValidated())
		{
			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());
			if(getSumAssured() != 0)
			{
				
				// A CIR sum below its minimum resets the calculator's state before premiums are
				// copied into bimData.
				if(getCIRSum() < defVal.getCIRMin())
				{
					premiumCalculator.resetPremiumCalculator();
				}
				initBundle(bimData);
				
				bundle.putSerializable("bim", bimData);
				returnIntent.putExtra("bundle", bundle);
				// The caller receives the BIMData under "bim" inside a Bundle stored as extra
				// "bundle".
				this.setResult(RESULT_CANCELED, returnIntent);
				
				finish();
			}
			else{
				Toast.makeText(getApplicationContext(), "Sum Assured Value Should Not be Zero.", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	// method to go to ge tPreview
		private void getPreview()
		{
			if(focusedView != null) focusedView.clearFocus();
			
			// Applies the spinner's mode to years and modeFactor before the calculator is reset
			// and read.
			setModeYears();
			
			planModel.setMode(getMode());
			premiumCalculator.resetPremiumCalc();
			planModel.setPpt(getPpt());
			planModel.setAgeExtra(getExtraAge());
			planModel.setPolicyDuty(getPolicyDuty());
			
			BIMData bimData = new BIMData();
			
			getMedicalReq();
			
			if(planModel.isSAValidated() && planModel.isDABValidated() && planModel.isTRValidated() && planModel.isCIRValidated())
			{
			
				planModel.setSumDAB(getDABSum());
				planModel.setSumCIR(getCIRSum());
				planModel.setSumTR(getTRSum());
				
				if(getSumAssured() != 0)
				{
				
					initBundle(bimData);
					
					// Rebuilds the static modePremium list just before the task starts, because
					// doInBackground reads it.
					getModeWisePremium();
					
					BIMData.setTaxLimit(45000);
					
					// The preview always carries exactly one BIMData, the one for this plan.
					premiumData = new ArrayList<BIMData>();
					premiumData.add(bimData);
					
					WSTask conTask = new WSTask();
					conTask.attach(this);
					conTask.execute();
				}
				else{
					Toast.makeText(getApplicationContext(), "Sum Assured Value Should Not be Zero.", Toast.LENGTH_SHORT).show();
				}
			}
		}
	
	/**
	 * Copies inputs and calculator results into bimData. The calculator must already match the
	 * current model, because its getters are read directly.
	 */
	private void initBundle(BIMData bimData)
	{
		bimData.setName(getName());
		bimData.setStrDate(getDate());
		bimData.setLoyality(getLoyality());
		bimData.setAge(getAge());
		bimData.setPlan(getPlan());
		bimData.setTerm(getTerm());
		bimData.setPpt(getPpt());
        bimData.setMode(getMode());
        bimData.setSumAssured((int)getSumAssured());
        
		bimData.setBasicPremium(premiumCalculator.getBasicPremium());
		// Rider premium is the rider total plus the RWB premium, rounded: for example, 1234.4 +
		// 100.3 = 1334.7, which is stored as 1335.
		bimData.setRiderPremium((int)Math.round(premiumCalculator.getRiderPremium() + premiumCalculator.getPremiumRWB()));
		bimData.setTotalPremium(premiumCalculator.getTotalPremium());
		bimData.setSecondPremium(premiumCalculator.getSubYearPremium());
		bimData.setSubYearPremium(premiumCalculator.getSubYearPremium());
		
		bimData.setAdvPreContinuation(planModel.isAdvPreContinuation());
		bimData.setAdvPreYr(planModel.getAdvPreYear());
		bimData.setAdvPreCount(planModel.getAdvPreCount());
			
		bimData.setBonus(getBonus());
		bimData.setFab(getFAB());
		bimData.setStlmntYr(getStlmntYr());
		
		bimData.setSumDAB((int)planModel.getSumDAB());
		bimData.setSumTR((int)planModel.getSumTR());
		BIMData.setTax(getTax());
		
		// modeFactor must be copied before getModeWisePremium below, which steps through every
		// mode and leaves modeFactor at 12 (SSS last).
		bimData.setModeFactor(modeFactor);
		
		// Premium Section : Rider Wise
		bimData.setDabPremium((int)CustomMath.round(premiumCalculator.getPremiumDAB(), 0));
		bimData.setCirPremium((int)CustomMath.round(premiumCalculator.getPremiumCIR(), 0)); 	  
		bimData.setTrPremium((int)CustomMath.round(premiumCalculator.getPremiumTermRider(), 0)); 
		
		
		// Mode Premium Data
		getModeWisePremium();
		bimData.setModeWisePremium(modePremium);
		
	}
	
	private void getMedicalReq()
	{
		// The age is passed in two argument positions. Any result of one character or less is
		// shown as "N/A".
		medical_reqired = medical_req.MedicalRequirements(plan, String.valueOf(getSumAssured()), String.valueOf(getTRSum()), String.valueOf(getAge()), String.valueOf(getAge()));
		if(medical_reqired.length() <= 1)
		{
			medical_reqired = "N/A";
		}
		
	}
	
	// method to init ppt spinner
	private void initPPTSpinner()
	{
		// PPT Section
		defVal.setPpt();
	    String [] pptArray = defVal.getPpt();
		
		ArrayAdapter<String> adapterPPT = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, pptArray);
		adapterPPT.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);		
		spinnerPPT.setAdapter(adapterPPT); 
	}
	
	// method to init term spinner
	private void initTermSpinner()
	{
		// Term Section
		
		planModel.setMode(getMode());
		
		defVal.setTerms();
		String [] termsArray = defVal.getTerms();
		
		ArrayAdapter<String> adapterTerm = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, termsArray);
		adapterTerm.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);		
		// A new adapter makes the spinner report a selection, which runs the term branch and
		// refreshes PPT, bonus, FAB and riders.
		spinnerTerm.setAdapter(adapterTerm); 
	}
	
	/**
	 * Length of one payment period in years and payments per year, kept as a pair. For example,
	 * Quarterly gives 0.25 and 4.
	 */
	private double years = 1;
	private int modeFactor = 1;

	/* Setting Mode Factors And Years*/
	private void setModeYears()
	{
		// Unknown mode text, such as "All", leaves years and modeFactor unchanged; they are still
		// pushed to planModel.
		String currMode = spinnerMode.getSelectedItem().toString();
		if(currMode.equalsIgnoreCase("Yearly"))
		{
			years = 1;
			modeFactor = 1;
		}
		else if(currMode.equalsIgnoreCase("Half Yearly"))
		{
			years = 0.5;
			modeFactor = 2;
		}
		else if(currMode.equalsIgnoreCase("Quarterly"))
		{
			years = 0.25; 
			modeFactor = 4;
		}
		else if(currMode.equalsIgnoreCase("Monthly"))
		{
			years = 1/12.0;
			modeFactor = 12;
		}
		else if(currMode.equalsIgnoreCase("Monthly ECS"))
		{
			years = 1/12.0;
			modeFactor = 12;
		}
		else if(currMode.equalsIgnoreCase("SSS"))
		{
			years = 1/12.0;
			modeFactor = 12;
		}
		
		planModel.setModeYears(years);
	}
	
	// method to enable or disable age depending on whether the plan is added or not
	private void enableDisabeAge(Bundle bundle)
	{
		boolean boolPlanAdded;
		
		// When the plan was added from the main screen, age and name are copied from the bundle
		// and locked.
		boolPlanAdded = bundle.getBoolean("PLAN_ADDED");
		
		if(boolPlanAdded)
		{	
			try{
			
				ArrayAdapter<String> spinnerArrayAdapter = (ArrayAdapter<String>) spinnerAge.getAdapter(); 
				// Looks the age up by its text; an age outside arrAge gives position -1.
				int spinnerPosition = spinnerArrayAdapter.getPosition(String.valueOf(bundle.getInt("AGE"))); 
				spinnerAge.setSelection(spinnerPosition);
				txtName.setText(bundle.getString("NAME"));
				
			}catch(Exception ex){ex.printStackTrace();}
		}
		
		spinnerAge.setEnabled(!boolPlanAdded);
		txtName.setEnabled(!boolPlanAdded);
		txtName.setFocusable(!boolPlanAdded);
		txtName.setFocusableInTouchMode(!boolPlanAdded);
			
	}
	
	private void enableDisableButton(Bundle bundle)
	{
		// Plan-specific screens hide Back and show Preview plus the tax field; otherwise the
		// layout's defaults stay.
		boolean isPlanSpecific = bundle.getBoolean("PLAN_SPECIFIC");
		
		if(isPlanSpecific)
		{
			btnBack.setVisibility(Button.GONE);
			btnPreview.setVisibility(Button.VISIBLE);
			linlayoutTax.setVisibility(LinearLayout.VISIBLE);
		}
	}
	
	// method to disable/enable CIR
	private void enableDisableCIR(boolean enable)
	{
		txtSumCIR.setEnabled(enable);
		txtSumCIR.setFocusable(enable);
		txtSumCIR.setFocusableInTouchMode(enable);
	}
	
	// method to disable/enable TR
	private void enableDisableTR(boolean enable)
	{
		txtSumTR.setEnabled(enable);
		txtSumTR.setFocusable(enable);
		txtSumTR.setFocusableInTouchMode(enable);
	}
	
	// method to disable/enable DAB
	private void enableDisableDAB(boolean enable)
	{
		txtSumDAB.setEnabled(enable);
		txtSumDAB.setFocusable(enable);
		txtSumDAB.setFocusableInTouchMode(enable);
		
		spinnerPolicyDuty.setEnabled(enable);
	}
	
	// method to return the current date as day/month/year
	public String getDate()
	{
		// Today's date without zero padding. For example, the 5th of March gives "5/3/" followed
		// by the year.
		Calendar datetime = GregorianCalendar.getInstance();
		
		String date = datetime.get(Calendar.DATE) + "/" 
		+ (datetime.get(Calendar.MONTH) + 1) + "/" + datetime.get(Calendar.YEAR);
		
		return date;
	}
	
	// method to validate SumAssured
	private void validateSumAssured()
	{
		// The stored converted sum is used, not the raw text, so this depends on
		// CalculateSumAssured having run.
		long sumAssured = getSumAssured();

		// The validator needs a selected term, so nothing is checked before the term spinner has a
		// selection.
		if(oldSumAssured != sumAssured && spinnerTerm.getSelectedItem() != null)
		{
			validator.validateSumAssured(sumAssured);
			
			if(!planModel.isSAValidated())
			{
				// Posted so the focus request runs after the current focus change has finished.
				txtSumAssured.post(new Runnable() { @Override public void run() { txtSumAssured.requestFocus(); } });
			}
			
			else{
				
				// TR is turned off below the TR minimum before the model's own enable flags are
				// applied.
				if(getSumAssured() < defVal.getTRMin()){enableDisableTR(false);}
				
				enableDisableDAB(planModel.isEnableDAB());
				enableDisableTR(planModel.isEnableTR());
				enableDisableCIR(planModel.isEnableCIR());
					
				planModel.setFABColumn(sumAssured);
				
				// After a sum assured passes, all three rider flags are set true so the riders do
				// not block leaving the screen.
				planModel.setDABValidated(true);
				planModel.setTRValidated(true);
				planModel.setCIRValidated(true);
				
				setFABValue();
				oldSumAssured = sumAssured;
				
			}	
		}
		
		else if(oldSumAssured == sumAssured){
			planModel.setSAValidated(true);
		}
	}
	
	private void setBonusValue()
	{
		defVal.resetBonus();
		int bonus = defVal.getBonus();
		txtBonus.setText(String.valueOf(bonus));
	}
	
	private void setFABValue()
	{
		defVal.resetFab();
		int fab = defVal.getFab();
		
		txtFab.setText(String.valueOf(fab));
	}
	
	// method to validate the age
	private void validateAge()
	{
		validator.validateAge(getAge());
			
		enableDisableDAB(planModel.isEnableDAB());
		// Writes the DAB flag back unchanged after enableDisableDAB.
		planModel.setDABValidated(planModel.isDABValidated());
		
		// keep the validation state read before the field is enabled/disabled
		boolean trValidated = planModel.isTRValidated();
		enableDisableTR(planModel.isEnableTR());
		planModel.setTRValidated(trValidated);
		
		boolean cirValidated = planModel.isCIRValidated();
		enableDisableCIR(planModel.isEnableCIR());
		planModel.setCIRValidated(cirValidated);
		
	}
	
	// method to validate CIR
	private void validateCIR()
	{
		long cirValue = getCIRSum();
		
		validator.validateCIR(cirValue);
		
		if(!planModel.isCIRValidated())
		{
			txtSumCIR.post(new Runnable() { @Override public void run() { txtSumCIR.requestFocus(); } });
		}
		
		else if(oldSumCIR != cirValue && planModel.isCIRValidated())
		{
			oldSumCIR = cirValue;
		}
		
		// A zero CIR sum moves the PWB spinner back to its first entry, since PWB is only kept
		// alongside a CIR sum.
		if(cirValue == 0)
		{
			spinnerPWB.setSelection(0);
		}
	}
	
	// method to validate DAB
	private void validateDAB()
	{
		
		long dabValue = getDABSum();
		
		validator.validateDAB(dabValue);
		
		if(!planModel.isDABValidated())
		{
			txtSumDAB.post(new Runnable() { @Override public void run() { txtSumDAB.requestFocus(); } });
		}
		
		else if(oldSumDab != dabValue && planModel.isDABValidated())
		{
			oldSumDab = dabValue;
		}
	}
	
	private void validateTR()
	{
		long trValue = getTRSum();
		
		validator.validateTR(trValue);
		
		if(!planModel.isTRValidated())
		{
			txtSumTR.post(new Runnable() { @Override public void run() { txtSumTR.requestFocus(); } });
		}
		
		else if(oldSumTR != trValue && planModel.isTRValidated())
		{
			oldSumTR = trValue;
		}
	}
	
	// method to return the current plan
	public int getPlan()
	{
		return this.plan;
	}
	
	// method to return the current Extra age
	public String getExtraAge()
	{
		// The extra-age spinner has no adapter set in this class, so it relies on entries set in
		// the layout.
		return spinnerAgeExtra.getSelectedItem().toString();
	}
	
	
	public String getMode()
	{
		return spinnerMode.getSelectedItem().toString();
	}
	
	
	/**
	 * Like the other readers, tax text that is not an integer gives 0.
	 */
	public int getTax()
	{
		int tax = 0;
		try {
			tax = Integer.parseInt(etTax.getText().toString());
		} catch (NumberFormatException e) {
		}
		return tax;
	}
	
	// method to return the current age
	public int getAge()
	{
		// Spinner entries come from arrAge, so the text always parses as an integer.
		return Integer.valueOf(spinnerAge.getSelectedItem().toString());	
	}
	
	
	// get name
	private String getName(){
		if(txtName.getText() != null){
			return txtName.getText().toString();
		}
		return "";
	}
	
	// get loyality
	private int getLoyality()
	{
		// Reads the same view as the loyality field through a new lookup; text that is not a
		// number gives 0.
		EditText etLoyality 	= (EditText) findViewById(R.id.Loyality_etxt);
		int loyality = 0;
		try{
			loyality	= Integer.valueOf(etLoyality.getText().toString());
		}
		catch(Exception ex){}
			
		return loyality;
	}
	
	// get Bonus
	private int getBonus()
	{
		int bonus = 0;
		try{ bonus	= Integer.valueOf(txtBonus.getText().toString());	} catch(Exception ex){}
			
		return bonus;
	}
	
	// get Fab
	private int getFAB()
	{
		int fab = 0;
		try{ fab	= Integer.valueOf(txtFab.getText().toString()); } catch(Exception ex){}
			
		return fab;
	}
	
	// method to return the current DABSum
	private long getDABSum()
	{
		long sumAssured = 0;
		
		try{
			// Empty or non-numeric text falls back to 0, so an empty rider field counts as no
			// rider.
			sumAssured = Long.valueOf(txtSumDAB.getText().toString());
		}
		catch(Exception ex){}
		
		return sumAssured;
	}

	
	
	// method to return the current TRSum
	private long getTRSum()
	{
		long sumTR = 0;
		
		try{
			sumTR = Long.valueOf(txtSumTR.getText().toString());
		}
		catch(Exception ex){}
		
		return sumTR;
	}

	// method to return the current CIRSum
	private long getCIRSum()
	{
		long sumCIR = 0;
		
		try{
			sumCIR = Long.valueOf(txtSumCIR.getText().toString());
		}
		catch(Exception ex){}
		
		return sumCIR;
	}
	
	public String getPolicyDuty()
	{	
		return spinnerPolicyDuty.getSelectedItem().toString(); 
	}
	
	// method to return the current ppt
	private int getPpt()
	{
		// Needs the PPT spinner to have been filled from a term selection; otherwise
		// getSelectedItem is null.
		return Integer.valueOf(spinnerPPT.getSelectedItem().toString());
	}
	
	private int getTerm()
	{
		return Integer.valueOf(spinnerTerm.getSelectedItem().toString());
	}
	
	// method to return the current settlement year
	private int getStlmntYr()
	{
		return Integer.valueOf(spinnerStlmnt.getSelectedItem().toString());
	}
	
	// method to show the DAB sum
	private void setDABValue(String sumNew)
	{
		txtSumDAB.setText(sumNew);
	}
	
	// method to show the TR sum
	private void setTRValue(String sumNew)
	{
		txtSumTR.setText(sumNew);
	}

	// method to show the CIR sum
	private void setCIRValue(String sumNew)
	{
		txtSumCIR.setText(sumNew);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_plan_details, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.plan_details:
				// Opens the plan detail screen with the plan number as text, "827".
				Intent info_acitvity = new Intent(this.getBaseContext(), com.velberio.bliss_norvorix.PlanDetailActivity.class);
				Bundle b = new Bundle();
				b.putString("plan", String.valueOf(plan));	          
				info_acitvity.putExtras(b);
				
				startActivity(info_acitvity);
	            break;
			
			case android.R.id.home:
			    // app icon in action bar clicked; goto parent activity.
			    this.onBackPressed();
			    break;
	        }
		return super.onOptionsItemSelected(item);
	}

	
	@Override
	public void onClick(View v) {
		
		if(v.getId() == btnBack.getId()) {
			// validate the age before calculation if all are properly validated then go back
			if(Utilities.isDateValidate(plan, getDateOfBirth(), minAge, maxAge))
				
			{
				
				// If the sum has not passed yet, it is converted and validated now; goBack then
				// leaves only if every flag holds.
				if(planModel.isSAValidated()) {
					goBack();
				}
				
				else
				{
					CalculateSumAssured();
					goBack();
				}
			}
			
			else
			{
				Toast.makeText(getApplicationContext(), "Please select age between " + String.valueOf(minAge) + " to " + String.valueOf(maxAge), Toast.LENGTH_SHORT).show();
			}
		}
		
		else if(v.getId() == img_info.getId())
		{
			Intent info_acitvity = new Intent(this.getBaseContext(), com.velberio.bliss_norvorix.PlanInfoDetails.class);
			Bundle b = new Bundle();
			b.putString("plan", String.valueOf(plan));	          
			info_acitvity.putExtras(b);		
			
			startActivity(info_acitvity);
		}
		
		else if(v.getId() == btnPreview.getId())
		{
			// validate the age before calculation if all are properly validated then show preview
			if(Utilities.isDateValidate(plan, getDateOfBirth(), minAge, maxAge))
				
			{
				if(planModel.isSAValidated())
				{
					getPreview();
				}
				else
				{	CalculateSumAssured();
					getPreview();
				}
			}
			else
			{
				Toast.makeText(getApplicationContext(), "Please select age between " + String.valueOf(minAge) + " to " + String.valueOf(maxAge), Toast.LENGTH_SHORT).show();
			}
		}
		else if(v.getId() == dateBtn.getId())
		{
			showDialog(DATE_DIALOG_ID);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		if(v.getId() == btnBack.getId())
		{
			if(event.getAction()==MotionEvent.ACTION_DOWN)
			{
				btnBack.setTextColor(Color.RED);
			}
			else if(event.getAction()==MotionEvent.ACTION_UP)
			{
				btnBack.setTextColor(Color.BLACK);
			}
		}
		else if(v.getId() == btnPreview.getId())
		{
			if(event.getAction()==MotionEvent.ACTION_DOWN)
			{
				btnPreview.setTextColor(Color.RED);
			}
			else if(event.getAction()==MotionEvent.ACTION_UP)
			{
				btnPreview.setTextColor(Color.BLACK);
			}
		}
		
		// Returning false lets the click still reach onClick; this handler only recolors the text
		// while pressed.
		return false;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		
		if(parent.getId() == spinnerMode.getId())
		{
			// The mode is pushed to planModel at once; years and modeFactor are updated only once
			// a term has been selected.
			mode = getMode();
			planModel.setMode(mode);
			
			if(oldMode != mode && spinnerTerm.getSelectedItem() != null)
			{
				setModeYears();
				oldMode = mode;
			}
		}
		
		else if(parent.getId() == spinnerTerm.getId())
		{
			term = getTerm();
			planModel.setTerm(term);
			// A term change rebuilds the PPT choices and refreshes the bonus and FAB defaults for
			// that term.
			initPPTSpinner();
			setBonusValue();
			setFABValue();
			if(validator.isTRApplicable()){
				enableDisableTR(true);
				txtSumAssured.clearFocus();
			}else{
				// When a rider does not apply to the term, its sum is forced to "0" and the field
				// is locked.
				txtSumTR.setText("0");
				enableDisableTR(false);
			}
			if(validator.isCIRApplicable()){
				enableDisableCIR(true);
			}else{
				txtSumCIR.setText("0");
				enableDisableCIR(false);
			}
			if(oldTerm != term)
			{
				oldTerm = term;
			}
		}
		else if(parent.getId() == spinnerPWB.getId())
		{
			boolean chkPWB = false;
			
			// YES is kept only when a CIR sum exists; with a zero CIR the spinner moves back to
			// its first entry, and the model flag stays false.
			if(spinnerPWB.getSelectedItem().toString().equalsIgnoreCase("YES"))
			{
				if(getCIRSum() == 0)
				{
					spinnerPWB.setSelection(0);
				}
				else
				{
					chkPWB = true;
				}
			}
			planModel.setChkPWBSelected(chkPWB);
		}
		else if(parent.getId() == spinnerAge.getId()){
			// The age chain: set the age, re-check rider eligibility, then rebuild terms, which
			// cascades to PPT.
			planModel.setAge(getAge());
			validateAge();
			initTermSpinner();
		}
		else if(parent.getId() == spinnerSumOption.getId())
		{
			setSumOption();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {	
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		
		if(view.getId() == txtSumAssured.getId()){
			if(hasFocus){
				focusedView =  txtSumAssured;
			}
			else if(!hasFocus){
				// Focus leaving the sum box is the main point where the typed text is converted to
				// a sum assured and validated.
				CalculateSumAssured();
			}
		}
		else if(view.getId() == txtSumDAB.getId()){
			if(hasFocus){
				// On focus the rider box is rewritten with the model's stored sum once that sum
				// has passed.
				if(planModel.isDABValidated()){setDABValue(String.valueOf(planModel.getSumDAB()));}
				
				focusedView =  txtSumDAB;
			}
			else if(!hasFocus){
				
				validateDAB();
			}
		}
		else if(view.getId() == txtSumTR.getId()){
			if(hasFocus){
				if(planModel.isTRValidated()){setTRValue(String.valueOf(planModel.getSumTR()));}
				focusedView =  txtSumTR;
			}
			else if(!hasFocus){
				validateTR();
			}
		}
		else if(view.getId() == txtSumCIR.getId()){
			if(hasFocus){
				if(planModel.isCIRValidated()){setCIRValue(String.valueOf(planModel.getSumCIR())); }
				focusedView =  txtSumCIR;
			}
			else if(!hasFocus){
				validateCIR();
			}
		}
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}
	
	private String getSumOptionValue()
	{
		return spinnerSumOption.getSelectedItem().toString();
	}
	
	private void setSumOption()
	{
		// Matches by substring, checked in this order: "Sum", then "Premium", then "Maturity".
		if(getSumOptionValue().contains("Sum")){
			sumHead_tv.setText(getResources().getString(R.string.sum_assured));
		}
		else if(getSumOptionValue().contains("Premium")){
			sumHead_tv.setText(getResources().getString(R.string.premium));
		}
		else if(getSumOptionValue().contains("Maturity")){
			sumHead_tv.setText(getResources().getString(R.string.maturity_amnt));
		}
		
		// Clearing the text fires MyTextWatcher, which sets the sum to Long.MIN_VALUE; the next
		// line then sets it to 0.
		txtSumAssured.setText("");
		setSumAssured(0);
	}
	
	private long getSumAssured()
	{
		return sumAssured;
	}
	
	private long getEnteredSum()
	{
		long enteredSum = 0;
		
		try{
			enteredSum = Long.valueOf(txtSumAssured.getText().toString());
		}
		catch(Exception ex){}
		
		return enteredSum;
	}
	
	/**
	 * Turns the typed value into a sum assured for the chosen option, validates it, then refreshes
	 * the FAB column and value.
	 */
	private void CalculateSumAssured()
	{
		if(getSumOptionValue().contains("Sum"))
		{
			setSumAssured(getEnteredSum());
			validateSumAssured();
		}
		else if(getSumOptionValue().contains("Premium"))
		{
			// Mode "All" is worked as Yearly for the reverse calculation.
			if(getMode().equalsIgnoreCase("All")){
				setModeYears("Yearly");
				planModel.setMode("Yearly");
			}else{
				setModeYears(getMode());
				planModel.setMode(getMode());
			}
			
			planModel.setPpt(getPpt());
			// The typed premium is scaled to a yearly amount. For example, a quarterly premium of
			// 2500 × 4 gives 10000.
			planModel.setEntered_sum(getEnteredSum() * modeFactor);
			
			
			Long temp = premiumCalculator.calculateReverseSum();
			// Results at or below the plan minimum are raised to the minimum. For example, with a
			// minimum of 100000, 80000 becomes 100000.
			temp = (temp <= defVal.getSumAssuredMin()) ? defVal.getSumAssuredMin() : temp;
			setSumAssured(temp);
			validateSumAssured();
		}
		else if(getSumOptionValue().contains("Maturity"))
		{
			
			// Reverse-derives a sum assured from a target maturity amount using the term, bonus
			// and FAB currently shown.
			long temp = maturity.getSumFromMaturity(plan, getEnteredSum(), getTerm(), getBonus(), getFAB());
			
			temp = (temp <= defVal.getSumAssuredMin()) ? defVal.getSumAssuredMin() : temp;
			setSumAssured(temp);
			
			validateSumAssured();
		}
		
		// Runs for every option, so the FAB shown always matches the latest converted sum.
		planModel.setFABColumn(getSumAssured());
		
		setFABValue();
	}
	
	private void setSumAssured(long sum)
	{
		sumAssured = sum;
	}

	
	// -------------------------------------------- //
	// AsyncTask, attached to the activity 			//
	// -------------------------------------------- //
	// AsyncTask added to show the progress Dialog meanwhile the work is being done
		public static class WSTask extends AsyncTask<Void, Integer, Void>
		{
		
			private En_827 activity = null;
			private boolean isFinished;
			private String exception = null;	
			private Intent intent = null;
			
			public void attach(En_827 activity) {
				this.activity = activity;
			}
			
			public void detach() {
				activity = null;
			}
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Showing the dialog needs the attached activity, so attach must happen first.
				myPd_ring = ProgressDialog.show(activity, "Please wait", "Calculation in Process....", true);
				myPd_ring.setCancelable(true);
				myPd_ring.setInverseBackgroundForced(true);
			}	

			@Override
			protected Void doInBackground(Void... params) {
					
				
				intent = new Intent(activity, IdeaMixActivity.class);
				// Returns null on success or a message; the message is shown in onPostExecute
				// instead of opening the screen.
				exception = calculatePreviewData(activity, intent);
				Bundle bun = new Bundle();
				bun.putStringArrayList("planlist", myPlanArray);
				bun.putStringArrayList("planNolist", myPlanNoArray);
				// Reads the static lists and medical text filled on the UI thread by getPreview
				// before the task started.
				bun.putStringArrayList("modePrem", modePremium);
				
				bun.putString("medical", medical_reqired);
				bun.putString("agntCpy", "true");
				
				intent.putExtra("plansDetails", activity.getTotalPlanDetails());
				intent.putExtra("bundle", bun);
				
			    return null;
			}
	
			@Override
			protected void onPostExecute(Void unused) {
				super.onPostExecute(unused);	
				
				isFinished = true;
				myPd_ring.dismiss();
				if(exception != null)
				{
					CustomAlert.getAlert(exception, activity);
				}
				else
				{
					// On success the Intent built in doInBackground is started from the attached
					// activity.
					activity.startActivity(intent);
				}
			}
			
	
			public boolean isFinished() {
				return(isFinished);
			}
			
		public void setFinished() {
				isFinished = true;
			}
			
		}
		
		private static String calculatePreviewData(En_827 activity, Intent intent) {
			// An empty premium list gives the "Please Fill Full Details" message; the list is
			// filled in getPreview before the task starts.
			if(!activity.getPremiumData().isEmpty())
			{
				Bundle bundle = new Bundle();
				
				/*Get the clients age and name and init the IdeamixModel*/
				IdeaMixModel model = new IdeaMixModel(activity.getPremiumData().get(0).getName(), activity.getPremiumData().get(0).getAge());
				
				String databasePath = "/data/data/" + activity.getPackageName() + "/databases/";
				
				
				calculator = new IdeaMixCalculator(activity.getApplicationContext(), databasePath, activity.getPremiumData(), model);
				// A result above zero counts as success, and the model is passed on under "model"
				// inside extra "bun".
				if(calculator.calculateSpecificPlan() > 0)
				{
					bundle.putSerializable("model", model);		
					intent.putExtra("bun", bundle);	
					
					return null;
				}
				else{
					return "Please Correct your Values.";
				}
			}
			else{
				return "Please Fill Full Details for Plan Presentation!";
			}
		}
		
		public ArrayList<BIMData> getPremiumData() {
			return premiumData;
		}
		
		/**
		 * One row of 13 strings per entry marked for preview. The first is a 1-based index, and
		 * term/PPT are joined, for example "20/15".
		 */
		private ArrayList<String[]> getTotalPlanDetails()
		{
			ArrayList<String[]> arrDate = new ArrayList<String[]>();
			
			try{
				for(int count = 0; count < premiumData.size(); count++)
				{
					if(premiumData.get(count).isPreviewSelected())
					{
						String[] data = new String[]{	String.valueOf(count+1), 								
														String.valueOf(premiumData.get(count).getStrDate()),
														String.valueOf(premiumData.get(count).getAge()), 															
														String.valueOf(premiumData.get(count).getPlan()),
														String.valueOf(premiumData.get(count).getTerm() + "/" + premiumData.get(count).getPpt()), 
														String.valueOf(premiumData.get(count).getMode()),
														String.valueOf(premiumData.get(count).getSumAssured()),
														String.valueOf(premiumData.get(count).getBasicPremium()),
														String.valueOf(premiumData.get(count).getRiderPremium()),
														String.valueOf(premiumData.get(count).getTotalPremium()),
														String.valueOf(premiumData.get(count).getSumDAB()),
														String.valueOf(premiumData.get(count).getSumTR()),
														String.valueOf(premiumData.get(count).getSecondPremium()),
												};
								
						arrDate.add(data);	
					}
				}
			}catch(Exception ex){}
			
			return arrDate;
		}
		
		private String getDateOfBirth()
		{
			return txtDate.getText().toString();
		}
		
		// method to get the DOB and using system calendar pop up
		@Override
		  protected Dialog onCreateDialog(int id) {
			// Only DATE_DIALOG_ID makes a dialog; it opens at today's date. Any other id gives
			// null.
			switch (id) {
		    case DATE_DIALOG_ID:
		    	// The dialog starts at the current date
		    	Calendar cal = Calendar.getInstance();
		    	
		    	int year_a = cal.get(Calendar.YEAR);
		    	int month_a = cal.get(Calendar.MONTH);
		    	int day_a = cal.get(Calendar.DAY_OF_MONTH);
		    	
		    	return new DatePickerDialog(this, datePickerListener, year_a, month_a, day_a);
		    }
		    return null;
		 }
		
		// pick the date from the system calendar
		private DatePickerDialog.OnDateSetListener datePickerListener = 
				new DatePickerDialog.OnDateSetListener() {
		 @Override
		 public void onDateSet(DatePicker view, int selectedYear,
		   int selectedMonth, int selectedDay) {
			 
				year  = selectedYear;
				month = selectedMonth;
				day   = selectedDay;
				
				String sYear = String.valueOf(year);
				String sMonth = String.valueOf(month + 1);
				String sDay = String.valueOf(day);
				
				// The picker's month is 0-based, so month < 9 means a shown month below 10. For
				// example, month 2 and day 5 give "05/03/" followed by the year.
				if(month < 9) 	sMonth  = "0"  + (month+1);
				if(day   < 10) 	sDay	 = "0"  + day;
				
				txtDate.setText(sDay  + "/" + sMonth + "/" + sYear );
				
				// Moves the age spinner to the age derived from the new date, which runs the age
				// chain.
				getProperAge();
			}
		};
		
		// method to select the age matching the inserted date
		private void getProperAge()
		{
			// An age outside the range shows a toast but is still looked up; a missing age gives
			// adapter position -1.
			String age = dateCalc.getCurrentAge(plan, getDateOfBirth());
			
			if(	Integer.parseInt(age) < minAge || Integer.parseInt(age) > maxAge){
				Toast.makeText(getApplicationContext(), "Please select age between " + String.valueOf(minAge) + " to " + String.valueOf(maxAge), Toast.LENGTH_SHORT).show();
			}
			spinnerPos = adapterAge.getPosition(age);
			spinnerAge.setSelection(spinnerPos);

		}
		
		// method to get the different premiums according to the mode
		private void getModeWisePremium()
		{
			// Builds a new list each time rather than clearing the old one, since doInBackground
			// may hold a reference to it.
			modePremium = new ArrayList<String>();
			premiumCalculator.resetPremiumCalc();
			getpremium();
			
		}
		
		private int sss_pre=0, monthly_pre=0, quarterly_pre=0, halfyearly_pre=0, yearly_pre=0;
		/**
		 * Adds six entries in a fixed order: Yearly, Half Yearly, Quarterly, Monthly, Monthly ECS,
		 * SSS. Each includes the first service-tax rate, and the calculator is reset between
		 * modes.
		 */
		public void getpremium() {
			
			yearly_pre = getPremiumByMode("Yearly");
			modePremium.add(Utilities.getPremiumWithST(yearly_pre, defVal.getServiceTax()[0]));
			premiumCalculator.resetPremiumCalc();
			
			halfyearly_pre = getPremiumByMode("Half Yearly");
			modePremium.add(Utilities.getPremiumWithST(halfyearly_pre, defVal.getServiceTax()[0]));
			premiumCalculator.resetPremiumCalc();
			
			quarterly_pre = getPremiumByMode("Quarterly");
			modePremium.add(Utilities.getPremiumWithST(quarterly_pre, defVal.getServiceTax()[0]));
			premiumCalculator.resetPremiumCalc();
			
			monthly_pre = getPremiumByMode("Monthly");
			modePremium.add(Utilities.getPremiumWithST(monthly_pre, defVal.getServiceTax()[0]));
			premiumCalculator.resetPremiumCalc();
			sss_pre = getPremiumByMode("Monthly ECS");
			modePremium.add(Utilities.getPremiumWithST(sss_pre, defVal.getServiceTax()[0]));
			premiumCalculator.resetPremiumCalc();
			sss_pre = getPremiumByMode("SSS");
			modePremium.add(Utilities.getPremiumWithST(sss_pre, defVal.getServiceTax()[0]));
			premiumCalculator.resetPremiumCalc();
			
		}
		
		private int getPremiumByMode(String mode){
			
			int totalPremium = 0;
			
			// The mode is set on the model before the total is read, so the calculator prices this
			// mode.
			planModel.setMode(mode);
			
			// Years and modeFactor are recomputed only when oldMode does not match, and oldMode
			// then records this mode.
			if(oldMode != mode)
			{
				setModeYears(mode);
				oldMode = mode;
			}
			
			totalPremium = premiumCalculator.getTotalPremium();
			
			return totalPremium;
		} 
		
		/**
		 * Same table as the no-argument version, but it takes the mode as a parameter instead of
		 * reading the spinner, so the premium loop can price modes that are not selected.
		 */
		private void setModeYears(String Mode)
		{
			
			if(Mode.equalsIgnoreCase("Yearly"))
			{
				years = 1;
				modeFactor = 1;
			}
			else if(Mode.equalsIgnoreCase("Half Yearly"))
			{
				years = 0.5;
				modeFactor = 2;
			}
			else if(Mode.equalsIgnoreCase("Quarterly"))
			{
				years = 0.25; 
				modeFactor = 4;
			}
			else if(Mode.equalsIgnoreCase("Monthly"))
			{
				years = 1/12.0;
				modeFactor = 12;
			}
			else if(Mode.equalsIgnoreCase("Monthly ECS"))
			{
				years = 1/12.0;
				modeFactor = 12;
			}
			else if(Mode.equalsIgnoreCase("SSS"))
			{
				years = 1/12.0;
				modeFactor = 12;
			}
			
			planModel.setModeYears(years);
		}
}
