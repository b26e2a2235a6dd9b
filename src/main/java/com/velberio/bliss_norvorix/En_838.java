/*
 * Runs a form for plan 838. The user enters age or date of birth, term, PPT, premium mode, rider
 * sums and one sum, which can be typed as a sum assured, a premium or a maturity amount. Field
 * listeners pass each value to PlanValidator, which writes enable and validation flags onto the
 * PlanModel that DefaultValues and PremiumCalculator also read. Back returns the collected BIMData
 * to the caller. Preview runs WSTask, which calculates with IdeaMixCalculator and opens
 * IdeaMixActivity. The sum must be resolved into the sumAssured field before either path runs.
 * Static fields carry the plan lists, mode premiums and medical text to the background task.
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

public class En_838 extends Activity implements  View.OnFocusChangeListener, AdapterView.OnItemSelectedListener,View.OnTouchListener, TextView.OnEditorActionListener, View.OnClickListener {
	//variables declaration section
	private EditText txtName, txtSumAssured, txtDate, txtSumDAB, txtSumTR, txtSumCIR, txtBonus, txtFab, etTax;
	private TextView plan_tv, sumHead_tv, genderHead_tv;
	private Spinner spinnerAge, spinnerAgeExtra, spinnerTerm, spinnerPPT, spinnerMode, spinnerPolicyDuty, spinnerPWB, spinnerCirGender, spinnerStlmnt, spinnerSumOption;
	private ImageButton dateBtn;
	private LinearLayout policyDuty_ll, linlayoutTax;

	private Button btnBack,btnPreview;
	/**
	 * Static so that the static WSTask and calculatePreviewData can read them; each onCreate
	 * replaces the plan lists and each premium run replaces modePremium.
	 */
	private static IdeaMixCalculator calculator;
	private static ArrayList<String> myPlanArray, myPlanNoArray, modePremium;
	private static String medical_reqired;
	/**
	 * Shared by WSTask, which shows it, and onDestroy, which dismisses it and sets it back to
	 * null.
	 */
	private static ProgressDialog myPd_ring=null;
	/**
	 * Kept so onDestroy can cancel a preview calculation that is still running.
	 */
	private WSTask wsTask;

	private ArrayAdapter<String> adapterAge;
	private String[] arrAge;

	private DateCalc dateCalc;
	private MedicalReq medical_req;
	/**
	 * modeFactor is the number of payments per year set by setModeYears; CalculateSumAssured
	 * multiplies an entered premium by it, e.g. a Quarterly premium of 2500 becomes 2500 × 4 =
	 * 10000 per year.
	 */
	private int minAge, maxAge, spinnerPos, yearly_pre = 0, halfyearly_pre = 0, quarterly_pre = 0, monthly_pre = 0,sss_pre = 0, term = 0,modeFactor = 1, plan;
	/**
	 * The old values of -1 mean nothing has been accepted yet. sumAssured holds Long.MIN_VALUE
	 * from each edit of the sum text until CalculateSumAssured resolves it.
	 */
	private long oldSumAssured = -1, oldSumDab = -1, oldSumTR = -1, oldSumCIR = -1, sumAssured = Long.MIN_VALUE;
	private int oldTerm = -1;
	/**
	 * Fraction of a year covered by one instalment, handed to the plan model by setModeYears.
	 */
	private double years = 1;
	/**
	 * Last mode applied through setModeYears, so an unchanged mode skips recomputing the year
	 * fraction.
	 */
	private String oldMode = "", mode;
	private View focusedView;
	private PlanValidator validator;
	private PlanModel planModel;
	private DefaultValues defVal;
	private PremiumCalculator premiumCalculator;
	private Bundle bundle;
	private GetMaturity maturity;
	protected boolean isSumInitlized;
	private ArrayList<BIMData> premiumData;
	private ImageView img_info;

	/**
	 * Passed to showDialog from the date button and matched in onCreateDialog.
	 */
	static final int DATE_DIALOG_ID = 0;

	/**
	 * Last picked date; month is zero-based as the picker reports it.
	 */
	private int year, month, day;
	// the callback received when the user "sets" the date in the
	// dialog
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;
			// The picker month is zero-based, so 1 is added; month < 9 means the shown month is
			// below 10. For example, day 5 and month index 2 give "05/03/" followed by the year.
			String str_year = String.valueOf(year);
			String mon = String.valueOf(month+1);
			String date = String.valueOf(day);	

			if(month < 9){
				mon = "0" + mon;
			}
			if(day < 10){
				date = "0" + date;
			}

			// set selected date into textview
			txtDate.setText(date  + "/"
					+ mon + "/" + str_year);
			// Turns the new date of birth into an age and selects it on the age spinner, which
			// fires the age branch of onItemSelected.
			getProperAge();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form);

		// The caller must supply this bundle; enableDisabeAge and enableDisableButton read it with
		// no null check.
		bundle = getIntent().getBundleExtra("bundle");

		plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
		plan_tv.setText("838 (Jeevan Pragati)");
		plan = 838;

		myPlanArray = new ArrayList<String>();
		myPlanNoArray = new ArrayList<String>();
		myPlanArray.add("838 (Jeevan Pragati)");
		myPlanNoArray.add("838");


		// Database folder built from the package name and shared by PlanModel, ValuesPlan_14,
		// GetMaturity and, later, IdeaMixCalculator.
		String path = "/data/data/" +getPackageName() + "/databases/";
		// The same planModel goes to defVal, validator and premiumCalculator, so a flag or value
		// set through one is seen by the others.
		planModel = new PlanModel("RATES_ENDW","CIR_NEW","NEWTR","CRITICAL_PWB","SLRIDERMAS","PLANS","REBATE",path, plan);
		defVal = new ValuesPlan_14(getApplicationContext(),path, planModel);

		validator = new PlanValidator(getApplicationContext(),planModel, defVal);
		premiumCalculator = new PremiumCalculator(getApplicationContext(),defVal,planModel,validator);
		dateCalc = new DateCalc();
		medical_req = new MedicalReq();
		maturity = new GetMaturity(getApplicationContext(),path);
		// initArrays must run before initFields because the age adapter is built from arrAge, and
		// listeners are attached only once every view has been found.
		initArrays();
		initFields();
		addListeners();

		enableDisabeAge(bundle);
		enableDisableButton(bundle);
	}

	/**
	 * Builds the age strings from minAge to maxAge inclusive, length maxAge - minAge + 1; e.g. 18
	 * to 60 gives 43 entries, "18" through "60".
	 */
	private void initArrays() {
		minAge = defVal.getAgeMin();
		maxAge = defVal.getAgeMax();
		int j = 0;
		arrAge = new String[maxAge-minAge+1];
		for (int i = minAge; i <= maxAge; i++) {
			arrAge[j] = String.valueOf(i);
			j++;
		}
	}

	private void initFields() {


		img_info = (ImageView) findViewById(R.id.info_imageView);
		spinnerAge = (Spinner) findViewById(R.id.age_spinner);
		spinnerAgeExtra = (Spinner) findViewById(R.id.age_ex_spinner);
		spinnerTerm = (Spinner) findViewById(R.id.term_spinner);
		spinnerPPT = (Spinner) findViewById(R.id.ppt_spinner);
		spinnerMode = (Spinner) findViewById(R.id.mode_spinner);
		spinnerPWB = (Spinner) findViewById(R.id.pwb_cir_spinner); 
		// The PWB spinner is hidden, but its row heading is reused as the gender label for the CIR
		// gender spinner shown instead.
		spinnerPWB.setVisibility(View.GONE);

		spinnerCirGender = (Spinner) findViewById(R.id.cir_gender_spinner);
		spinnerCirGender.setVisibility(View.VISIBLE);
		genderHead_tv = (TextView) findViewById(R.id.pwb_txtV);
		genderHead_tv.setText(getString(R.string.gender));
		
		spinnerStlmnt = (Spinner) findViewById(R.id.stlmnt_spinner);

		spinnerSumOption = (Spinner) findViewById(R.id.sumOption_spinner);
		sumHead_tv = (TextView) findViewById(R.id.sum_txtv);
		spinnerPolicyDuty = (Spinner) findViewById(R.id.policyDuty_spinner);
		// Starts disabled; enableDisableDAB enables it together with the DAB field.
		spinnerPolicyDuty.setEnabled(false);
		policyDuty_ll = (LinearLayout)findViewById(R.id.policyDuty_ll);
		policyDuty_ll.setVisibility(View.VISIBLE);


		adapterAge = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrAge);
		adapterAge
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Mode names come from defVal; setModeYears matches these texts, such as "Yearly", to set
		// the factor.
		ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, defVal.getPlanModes());
		modeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerAge.setAdapter(adapterAge);
		spinnerMode.setAdapter(modeAdapter);

		txtName = (EditText) findViewById(R.id.name_etxt);
		txtSumAssured = (EditText) findViewById(R.id.sum_etxt);
		txtDate = (EditText) findViewById(R.id.dob_eTxt);
		dateBtn = (ImageButton) findViewById(R.id.datePic);

		linlayoutTax =(LinearLayout)findViewById(R.id.tax_ll);
		etTax = (EditText)findViewById(R.id.tax_edit_text);

		// Default tax value, read back through getTax when the bundle data is built.
		etTax.setText(String.valueOf(30));

		txtSumDAB = (EditText) findViewById(R.id.dab_etxt);
		txtSumDAB.setTextColor(Color.BLACK);
		txtSumCIR = (EditText) findViewById(R.id.cir_etxt);
		txtSumCIR.setTextColor(Color.BLACK);
		txtSumTR = (EditText) findViewById(R.id.tr_etxt);
		txtSumTR.setTextColor(Color.BLACK);
		txtBonus = (EditText) findViewById(R.id.bonus_etxt);
		// Bonus and FAB show "0" until a term is selected and setBonusValue and setFABValue fill
		// them.
		txtBonus.setText("0");
		txtFab = (EditText) findViewById(R.id.fab_etxt);
		txtFab.setText("0");


		btnBack = (Button) findViewById(R.id.button1);
		btnPreview=(Button) findViewById(R.id.preview_btn);
	}

	private void addListeners() {
		// The watchers clear a field's validation flag on every edit; the focus listeners run
		// validation when the field loses focus.
		txtSumAssured.addTextChangedListener(new MyTextWatcher(txtSumAssured));
		txtSumDAB.addTextChangedListener(new MyTextWatcher(txtSumDAB));
		txtSumTR.addTextChangedListener(new MyTextWatcher(txtSumTR));
		txtSumCIR.addTextChangedListener(new MyTextWatcher(txtSumCIR));

		// One onItemSelected serves all six spinners and dispatches on the parent's id. The PPT,
		// extra-age, gender and policy-duty spinners get no listener; their values are read only
		// when Back or Preview runs.
		spinnerTerm.setOnItemSelectedListener(this);
		spinnerMode.setOnItemSelectedListener(this);
		spinnerPWB.setOnItemSelectedListener(this);
		spinnerAge.setOnItemSelectedListener(this);
		spinnerStlmnt.setOnItemSelectedListener(this);
		spinnerSumOption.setOnItemSelectedListener(this);


		txtSumAssured.setOnFocusChangeListener(this);
		txtSumDAB.setOnFocusChangeListener(this);
		txtSumTR.setOnFocusChangeListener(this);
		txtSumCIR.setOnFocusChangeListener(this);


		img_info.setOnClickListener(this);
		txtDate.setOnFocusChangeListener(this);
		dateBtn.setOnClickListener(this);

		btnBack.setOnClickListener(this);
		btnPreview.setOnClickListener(this);

		// Touch handling only recolours the button text and returns false, so the click still
		// reaches onClick.
		btnBack.setOnTouchListener(this);
		btnPreview.setOnTouchListener(this);
	}


	private void goBack() {

		// Clearing focus fires onFocusChange for the field being edited, so its value is validated
		// before the flags below are checked.
		if(focusedView != null){
			focusedView.clearFocus();
		}

		planModel.setPpt(getPpt());
		planModel.setAgeExtra(getExtraAge());
		planModel.setPolicyDuty(getPolicyDuty());


		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		BIMData data = new BIMData();

		getMedicalReq();
			
		// If any of the four flags is false, the screen stays open with no result set.
		if(!planModel.isSAValidated() || !planModel.isDABValidated() || !planModel.isTRValidated() || !planModel.isCIRValidated()){
			return;
		}else{
			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());
			planModel.setGender(getGender());
		}

		
		// Tests the resolved sumAssured field, not the typed text.
		if(getSumAssured() == 0){
			Toast.makeText(getApplicationContext(), "Sum Assured Value Should Not be Zero.", Toast.LENGTH_SHORT).show();
			return;
		}

		// A CIR sum below the plan minimum resets the calculator before its premiums are copied by
		// initBundle.
		if(getCIRSum() < defVal.getCIRMin()){
			premiumCalculator.resetPremiumCalculator();
		}

		initBundle(data);

		bundle.putSerializable("bim", data);
		intent.putExtra("bundle", bundle);
		// The data goes back under "bim" inside "bundle", with a RESULT_CANCELED code.
		setResult(RESULT_CANCELED, intent);
		finish();
	}



	private void getPreview() {

		System.gc();

		if(focusedView != null){
			focusedView.clearFocus();
		}

		// Sets modeFactor for the selected mode before initBundle stores it in the data.
		setModeYears();

		planModel.setMode(getMode());
		premiumCalculator.resetPremiumCalc();

		planModel.setPpt(getPpt());
		planModel.setAgeExtra(getExtraAge());
		planModel.setPolicyDuty(getPolicyDuty());

		getMedicalReq();

		BIMData data = new BIMData();


		if(!planModel.isSAValidated() || !planModel.isDABValidated() || !planModel.isTRValidated() || !planModel.isCIRValidated()){
			return;
		}else{
			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());
			planModel.setGender(getGender());
		}

		if(getSumAssured() == 0){
			Toast.makeText(getApplicationContext(), "Sum Assured Value Should Not be Zero.", Toast.LENGTH_SHORT).show();
			return;
		}

		initBundle(data);
		getModeWisePremium();

		// Static setter on BIMData, so the limit applies to every BIMData instance.
		BIMData.setTaxLimit(45000);

		// A one-entry list read by the background task through getPremiumData.
		premiumData = new ArrayList<BIMData>();
		premiumData.add(data);

		// The task is attached to this activity and kept in wsTask so onDestroy can cancel it.
		WSTask task = new WSTask();
		task.attach(this);
		wsTask = task;
		task.execute();
	}

	private void initBundle(BIMData data) {
		data.setName(getName());
		data.setStrDate(getDate());
		data.setAge(getAge());
		data.setPlan(getPlan());
		data.setTerm(getTerm());
		data.setPpt(getPpt());
		data.setMode(getMode());
		// The long sum assured is narrowed to int for BIMData.
		data.setSumAssured((int) getSumAssured());
		data.setBasicPremium(premiumCalculator.getBasicPremium());
		// The rider premium is the sum of the rider and RWB premiums, rounded to the nearest whole
		// number.
		data.setRiderPremium((int) Math.round(premiumCalculator.getRiderPremium() + premiumCalculator.getPremiumRWB()));
		data.setTotalPremium((premiumCalculator.getTotalPremium()));
		data.setSecondPremium(premiumCalculator.getSubYearPremium());
		data.setSubYearPremium(premiumCalculator.getSubYearPremium());
		data.setAdvPreContinuation(planModel.isAdvPreContinuation());
		data.setAdvPreYr(planModel.getAdvPreYear());
		data.setAdvPreCount(planModel.getAdvPreCount());		
		data.setBonus(getBonus());
		data.setFab(getFAB());
		data.setStlmntYr(getStlmntYr());
		data.setSumDAB((int)planModel.getSumDAB());
		data.setSumTR((int)planModel.getSumTR());
		
		// Also a static setter, shared by all BIMData instances.
		BIMData.setTax(getTax());
		
		data.setModeFactor(modeFactor);
		data.setDabPremium((int)CustomMath.round(premiumCalculator.getPremiumDAB(),0));
		data.setCirPremium((int)CustomMath.round(premiumCalculator.getPremiumCIR(),0));
		data.setTrPremium((int)CustomMath.round(premiumCalculator.getPremiumTermRider(),0));
		
		//initialise Mode wise Premium List
		getModeWisePremium();
		data.setModeWisePremium(modePremium);
	}

	private void initPPTSpinner(){
		// defVal builds the PPT choices from the model state; onItemSelected sets the term just
		// before calling this.
		defVal.setPpt();		
		String[] ppt = defVal.getPpt();

		ArrayAdapter<String> adapterPPT = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, ppt);
		adapterPPT.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPPT.setAdapter(adapterPPT);

	}

	private void initTermSpinner(){
		// The mode is put on the model before defVal computes the terms. Setting a new adapter
		// changes the term selection, and the term handler then rebuilds PPT, bonus and FAB.
		planModel.setMode(getMode());
		defVal.setTerms();
		String[] terms = defVal.getTerms();

		ArrayAdapter<String> adapterTerm = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, terms);
		adapterTerm.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTerm.setAdapter(adapterTerm);
	}

	private void getMedicalReq()
	{
		// Sends 1.5 times the sum assured, truncated to int, with the TR sum and the age passed
		// twice; e.g. a sum of 200000 is sent as "300000".
		medical_reqired = medical_req.MedicalRequirements(plan, String.valueOf((int)(1.5*getSumAssured())),
				String.valueOf(getTRSum()), String.valueOf(getAge()), String.valueOf(getAge()));

		// A result of zero or one character is replaced by "N/A". The text is kept statically for
		// WSTask.
		if(medical_reqired.length() <= 1){
			medical_reqired = "N/A";
		}
	}

	/**
	 * Reads the mode from the spinner. A name that matches no branch leaves years and modeFactor
	 * at their previous values. 0.0833… is a twelfth of a year, matching modeFactor 12.
	 */
	private void setModeYears(){
		String modeName = spinnerMode.getSelectedItem().toString();
		if (modeName.equalsIgnoreCase("Yearly")) {
			years = 1;
			modeFactor = 1;
		} else if (modeName.equalsIgnoreCase("Half Yearly")) {
			years = 0.5;
			modeFactor = 2;
		} else if (modeName.equalsIgnoreCase("Quarterly")) {
			years = 0.25;
			modeFactor = 4;
		} else if (modeName.equalsIgnoreCase("Monthly")) {
			years = 0.08333333333333333;
			modeFactor = 12;
		}else if (modeName.equalsIgnoreCase("Monthly ECS")){
			years = 0.08333333333333333;
			modeFactor = 12;
		}else if(modeName.equalsIgnoreCase("SSS")){
			years = 0.08333333333333333;
			modeFactor = 12;
		}
		planModel.setModeYears(years);
	}

	@SuppressWarnings("unchecked")
	private void enableDisabeAge(Bundle bundle){

		// When the caller marks the plan as added, age and name are prefilled from the bundle and
		// locked; an exception while prefilling leaves the defaults in place.
		boolean planAdded = bundle.getBoolean("PLAN_ADDED");
		if(planAdded){
			try{

				int age = bundle.getInt("AGE");
				ArrayAdapter<String> adapter = (ArrayAdapter<String>) spinnerAge.getAdapter();
				int intSpinnerPos = adapter.getPosition(String.valueOf(age));
				spinnerAge.setSelection(intSpinnerPos);
			
				String name = bundle.getString("NAME");
				txtName.setText(name);

			}catch(Exception e){
				e.printStackTrace();
			}
		}

		spinnerAge.setEnabled(!planAdded);
		txtName.setEnabled(!planAdded);

		txtName.setFocusable(!planAdded);
		txtName.setFocusableInTouchMode(!planAdded);

	}

	private void enableDisableButton(Bundle bundle){
		
		// Reads the activity's bundle field rather than the parameter. PLAN_SPECIFIC hides Back
		// and shows Preview and the tax row; otherwise the layout's visibility stands.
		if (this.bundle.getBoolean("PLAN_SPECIFIC")) {

			btnBack.setVisibility(View.GONE);
			btnPreview.setVisibility(View.VISIBLE);
			linlayoutTax.setVisibility(View.VISIBLE);
		}
	}

	private void enableDisableCIR(boolean isEnable) {

		// Focusability is switched together with enabled, so a disabled field cannot take focus
		// and never runs its focus-loss validation.
		txtSumCIR.setEnabled(isEnable);
		txtSumCIR.setFocusable(isEnable);
		txtSumCIR.setFocusableInTouchMode(isEnable);
	}

	private void enableDisableTR(boolean isEnable) {
		txtSumTR.setEnabled(isEnable);
		txtSumTR.setFocusable(isEnable);
		txtSumTR.setFocusableInTouchMode(isEnable);
	}

	private void enableDisableDAB(boolean isEnable) {
		txtSumDAB.setEnabled(isEnable);	
		txtSumDAB.setFocusable(isEnable);
		txtSumDAB.setFocusableInTouchMode(isEnable);
		spinnerPolicyDuty.setEnabled(isEnable);
	}

	/**
	 * @return today's date in format d/M/yyyy
	 */
	public String getDate() {

		// Today's date without zero padding, e.g. day 5 of month 3 gives "5/3/" followed by the
		// year; it is not the date of birth.
		Calendar cal = GregorianCalendar.getInstance();
		String strDate = cal.get(Calendar.DATE) + "/"
				+ (cal.get(Calendar.MONTH) + 1) + "/"
				+ cal.get(Calendar.YEAR);
		return strDate;
	}

	private void validateSumAssured(){

		long sumAssuredEntered = getSumAssured();

		// Revalidates only when the value differs from the last accepted one and a term is
		// selected, since the validator needs the term.
		if(oldSumAssured != sumAssuredEntered && spinnerTerm.getSelectedItem() != null){
			validator.validateSumAssured(sumAssuredEntered);
			
			if(!planModel.isSAValidated()){
				// Posting delays the focus request until the current focus change has finished;
				// oldSumAssured stays unchanged so the next attempt validates again.
				txtSumAssured.post(new Runnable() {               
					@Override
					public void run() {
						txtSumAssured.requestFocus();

					}
				});
				return;
			}else{
				// Sums below defVal's TR minimum disable TR before the model's enable flags are
				// applied.
				if(getSumAssured() < defVal.getTRMin()){
					enableDisableTR(false);
				}
				
				enableDisableDAB(planModel.isEnableDAB());
				enableDisableTR(planModel.isEnableTR());
				enableDisableCIR(planModel.isEnableCIR());
				
				
				// A newly accepted sum assured validates the enabled rider fields holding a sum again,
				// sets the other rider flags to valid and refreshes FAB, because FAB depends on the sum.
				planModel.setFABColumn(sumAssuredEntered);
				validator.recheckRiders(txtSumDAB.isEnabled() ? getDABSum() : 0,
						txtSumTR.isEnabled() ? getTRSum() : 0, txtSumCIR.isEnabled() ? getCIRSum() : 0);
				setFABValue();
				oldSumAssured = sumAssuredEntered;
			}
		}else if(oldSumAssured == sumAssuredEntered){
			planModel.setSAValidated(true);
		}
	}

	private void setBonusValue(){
		defVal.resetBonus();
		int bonusValue = defVal.getBonus();
		txtBonus.setText(String.valueOf(bonusValue));
	}


	private void setFABValue(){
		defVal.resetFab();
		int fabValue = defVal.getFab();
		txtFab.setText(String.valueOf(fabValue));
	}

	private void validateAge(){
		// The validator updates the model's enable and validation flags for the new age. Each
		// rider's flag is read before its field is toggled and written back afterwards.
		validator.validateAge(getAge());

		enableDisableDAB(planModel.isEnableDAB());
		boolean isValid = planModel.isDABValidated();
		planModel.setDABValidated(isValid);

		isValid = planModel.isTRValidated();
		enableDisableTR(planModel.isEnableTR());
		planModel.setTRValidated(isValid);

		isValid = planModel.isCIRValidated();
		enableDisableCIR(planModel.isEnableCIR());
		planModel.setCIRValidated(isValid);
	}

	private void validateCIR(){
		long sumCIR = getCIRSum();
		validator.validateCIR(sumCIR);

		// On failure, focus is queued back to the CIR field; oldSumCIR records only accepted
		// values.
		if(!planModel.isCIRValidated()){
			txtSumCIR.post(new Runnable() {           
				@Override
				public void run() {
					txtSumCIR.requestFocus();
				}
			});
		}else if(oldSumCIR != sumCIR){
			if(planModel.isCIRValidated()){
				oldSumCIR = sumCIR;
			}
		}

		// A zero CIR sum sets the PWB spinner back to its first item.
		if(sumCIR == 0){
			spinnerPWB.setSelection(0);
		}
	}

	private void validateDAB(){
		long sumDAB = getDABSum();
		validator.validateDAB(sumDAB);

		// Same pattern as validateCIR: on failure, focus is queued back to the field and the
		// method returns; oldSumDab changes only on success.
		if(!planModel.isDABValidated()){
			txtSumDAB.post(new Runnable() {               
				@Override
				public void run() {
					txtSumDAB.requestFocus();
				}
			});
			return;
		}else if(oldSumDab !=sumDAB){
			if(planModel.isDABValidated()){
				oldSumDab = sumDAB;
			}
		}
	}

	private void validateTR(){
		long sumTR = getTRSum();
		validator.validateTR(sumTR);

		// On failure, focus is queued back to the TR field; oldSumTR records only accepted values.
		if(!planModel.isTRValidated()){
			txtSumTR.post(new Runnable() {               
				@Override
				public void run() {
					txtSumTR.requestFocus();
				}
			});
			return;
		}else if(oldSumTR != sumTR){
			if(planModel.isTRValidated()){
				oldSumTR = sumTR;
			}
		}
	}

	/**
	 * @return plan no.
	 */
	public int getPlan() {
		return plan;
	}


	/**
	 * @return selected premium mode
	 */
	public String getMode() {
		return spinnerMode.getSelectedItem().toString();
	}

	/**
	 * @return gender
	 */
	private String getGender(){
		return spinnerCirGender.getSelectedItem().toString();
	}

	
	public int getTax(){
		// Like the sum getters, empty or non-numeric text counts as 0.
		int tax = 0;
		try{
			tax = Integer.parseInt(etTax.getText().toString());
		}catch(NumberFormatException e){
		}
		return tax;
	}
	
	/**
	 * @return age selected
	 */
	public int getAge() {
		// The spinner holds only the numeric strings from arrAge, so parsing succeeds when an item
		// is selected.
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}

	public String getExtraAge() {
		return spinnerAgeExtra.getSelectedItem().toString();
	}

	/**
	 * @return name
	 */
	private String getName() {
		return (txtName.getText()!=null)?txtName.getText().toString():"";
	}

	/**
	 *
	 * @return bonus
	 */
	private int getBonus() {
		int bonus = 0;
		try {
			bonus = Integer.parseInt(txtBonus.getText().toString());
		} catch (Exception e) {
			bonus = 0;
		}
		return bonus;
	}

	/**
	 *
	 * @return FAB
	 */
	private int getFAB() {
		int fab = 0;
		try {
			fab = Integer.parseInt(txtFab.getText().toString());
		} catch (Exception e) {
			fab = 0;
		}
		return fab;
	}

	/**
	 * @return sumDAB
	 */
	private long getDABSum() {
		long lngSumDab = 0;
		try {
			// Empty or non-numeric text, such as "12,000", gives 0; the TR and CIR getters below
			// work the same way.
			lngSumDab = Long.parseLong(txtSumDAB.getText().toString());
		} catch (Exception e) {
			lngSumDab = 0;
		}

		return lngSumDab;
	}

	/**
	 * @return sumTR
	 */
	private long getTRSum() {
		long lngSumTR = 0;
		try {
			lngSumTR = Long.parseLong(txtSumTR.getText().toString());
		} catch (Exception e) {
			lngSumTR = 0;
		}

		return lngSumTR;
	}

	/**
	 * @return sumCIR
	 */
	private long getCIRSum() {
		long lngSumCIR = 0;
		try {
			lngSumCIR = Long.parseLong(txtSumCIR.getText().toString());
		} catch (Exception e) {
			lngSumCIR = 0;
		}
		return lngSumCIR;
	}


	public String getPolicyDuty(){
		return spinnerPolicyDuty.getSelectedItem().toString();
	}


	private int getPpt(){
		return Integer.parseInt(spinnerPPT.getSelectedItem().toString());
	}

	/**
	 * @return policy terms offered by User/Agent
	 */
	private int getTerm() {
		return Integer.parseInt(spinnerTerm.getSelectedItem().toString());
	}

	/**
	 * @return settlement year
	 */
	private int getStlmntYr() {
		return Integer.parseInt(spinnerStlmnt.getSelectedItem().toString());
	}


	private void setDABValue(String strValue){
		txtSumDAB.setText(strValue);
	}

	private void setTRValue(String strValue){
		txtSumTR.setText(strValue);
	}

	private void setCIRValue(String strValue){
		txtSumCIR.setText(strValue);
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
		// Opens the plan detail screen with the plan number as the string "838".
		case R.id.plan_details:
			Intent intent = new Intent(getBaseContext(),PlanDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("plan", String.valueOf(plan));
			intent.putExtras(bundle);
			startActivity(intent);
			break;

		// The home button behaves like the back key.
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return super.onOptionsItemSelected(item);

	}

	@Override
	public void onClick(View v) {
		if(v.getId() == btnBack.getId()){
			// Back and Preview first check the date of birth against the age range. If the sum is
			// not yet validated, CalculateSumAssured resolves it from the chosen sum option before
			// the action runs, and goBack and getPreview check the flags again.
			if(!Utilities.isDateValidate(plan, getDateOfBirth(), minAge, maxAge)){
				Toast.makeText(getApplicationContext(), "Please select age between "+String.valueOf(minAge) + " to "+ String.valueOf(maxAge), Toast.LENGTH_SHORT).show();
			}else{
				if(planModel.isSAValidated()){
					goBack();
				}
				else{
					CalculateSumAssured();
					goBack();
				}
			}		
		}
		else if(v.getId() == img_info.getId()){
			Intent intent = new Intent(getBaseContext(),PlanInfoDetails.class);
			Bundle bundle = new Bundle();
			bundle.putString("plan", String.valueOf(plan));
			intent.putExtras(bundle);
			startActivity(intent);
		}
		else if(v.getId() == btnPreview.getId()){
			if(!Utilities.isDateValidate(plan, getDateOfBirth(), minAge, maxAge)){
				Toast.makeText(getApplicationContext(), "Please select age between "+String.valueOf(minAge) + " to "+ String.valueOf(maxAge), Toast.LENGTH_SHORT).show();
			}else{
				if(planModel.isSAValidated()){
					getPreview();
				}else{
					CalculateSumAssured();
					getPreview();
				}
			}	
		}
		else if(v.getId() == dateBtn.getId()){
			// Opens the dialog built in onCreateDialog for this id.
			showDialog(DATE_DIALOG_ID);
		}
	}

	@Override
	public boolean onTouch(View v,MotionEvent event) {
		if(v.getId() == btnBack.getId()){
			// The text is red while pressed and black on release; returning false lets the click
			// through.
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				btnBack.setTextColor(Color.RED);
			}else if(event.getAction() == MotionEvent.ACTION_UP){
				btnBack.setTextColor(Color.BLACK);
			}
			return false;
		}
		else if(v.getId() == btnPreview.getId()){
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				btnPreview.setTextColor(Color.RED);
			}else if(event.getAction() == MotionEvent.ACTION_UP){
				btnPreview.setTextColor(Color.BLACK);
			}
			return false;
		}
		return false;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
		if(parent.getId() == spinnerMode.getId()){
			mode = getMode();
			planModel.setMode(mode);
			// Years and factor are updated only once a term is selected.
			if((oldMode != mode) && (spinnerTerm.getSelectedItem() != null)){
				setModeYears();
				oldMode = mode;
			}
		}
		else if(parent.getId() == spinnerTerm.getId()){
			term = getTerm();
			planModel.setTerm(term);
			// Rebuilds PPT, bonus and FAB for the new term.
			initPPTSpinner();
			setBonusValue();
			setFABValue();

			if(validator.isTRApplicable()){
				enableDisableTR(true);
				txtSumAssured.clearFocus();
			}else{
				// "0" is written before the field is disabled; the watcher does not clear a rider
				// flag for "0", so an unavailable rider does not block Back or Preview.
				txtSumTR.setText("0");
				enableDisableTR(false);
			}

			if(validator.isCIRApplicable()){
				enableDisableCIR(true);
			}else{
				txtSumCIR.setText("0");
				enableDisableCIR(false);
			}

			if(oldTerm !=term){
				oldTerm = term;
			}
		}
		else if(parent.getId() == spinnerPWB.getId()){
			
			boolean isChecked = false;
			// "YES" is kept only with a nonzero CIR sum; otherwise the spinner snaps back to its
			// first item and the flag stays false.
			if(spinnerPWB.getSelectedItem().toString().equalsIgnoreCase("YES")){
				if(getCIRSum() == 0){
					spinnerPWB.setSelection(0);
				}else{
					isChecked = true;
				}
			}
			
			planModel.setChkPWBSelected(isChecked);
		}
		else if(parent.getId() == spinnerAge.getId()){
			// The age is set on the model first, because validateAge and the term list read it
			// from there.
			planModel.setAge(getAge());
			validateAge();
			initTermSpinner();
		}
		else if(parent.getId() == spinnerSumOption.getId()){
			setSumOption();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(v.getId() == txtSumAssured.getId()){
			// Leaving the sum field resolves and validates the sum; focusedView lets goBack and
			// getPreview force this by clearing focus.
			if (!hasFocus) {
				CalculateSumAssured();
			} else if(hasFocus){
				focusedView = txtSumAssured;
			}
		}
		else if(v.getId() == txtSumDAB.getId()){
			if (!hasFocus) {
				validateDAB();
			} else if(hasFocus){
				// A valid rider field is refilled with the model's value on focus. Setting the
				// text fires the watcher, which clears the flag for non-"0" text until validateDAB
				// runs on focus loss.
				if(planModel.isDABValidated()){
					setDABValue(String.valueOf(planModel.getSumDAB()));
				}
				focusedView = txtSumDAB;
			}
		}
		else if(v.getId() == txtSumTR.getId()){
			if (!hasFocus) {
				validateTR();
			} else if(hasFocus){
				if(planModel.isTRValidated()){
					setTRValue(String.valueOf(planModel.getSumTR()));
				}
				focusedView = txtSumTR;
			}
		}
		else if(v.getId() == txtSumCIR.getId()){
			if (!hasFocus) {
				validateCIR();
			} else if(hasFocus){
				if(planModel.isCIRValidated()){
					setCIRValue(String.valueOf(planModel.getSumCIR()));
					// Restores the flag that the watcher cleared when the text was set just above.
					planModel.setCIRValidated(true);
				}
				focusedView = txtSumCIR;
			}
		}
	}



	private String getSumOptionValue(){
		return spinnerSumOption.getSelectedItem().toString();
	}

	private void setSumOption(){

		// Options are matched by substring in the order Sum, Premium, Maturity, and the first
		// match sets the heading.
		if(getSumOptionValue().contains("Sum")){
			sumHead_tv.setText(getResources().getString(R.string.sum_assured));
		}else if(getSumOptionValue().contains("Premium")){
			sumHead_tv.setText(getResources().getString(R.string.premium));
		}else if(getSumOptionValue().contains("Maturity")){
			sumHead_tv.setText(getResources().getString(R.string.maturity_amnt));
		}

		// Clearing the text fires the watcher, which sets sumAssured to Long.MIN_VALUE; the next
		// line then sets it to 0.
		txtSumAssured.setText("");
		setSumAssured(0);

	}



	/**
	 * Returns the resolved sum, not the typed text; getEnteredSum reads the text.
	 */
	private long getSumAssured(){
		return sumAssured;
	}

	private long getEnteredSum(){

		long enteredSum = 0;

		try{
			enteredSum = Long.parseLong(txtSumAssured.getText().toString());
		}catch(Exception ex){
			enteredSum = 0;
		}

		return enteredSum;
	}




	private void CalculateSumAssured() {

		long sumAssuredEntered = 0;

		if (getSumOptionValue().contains("Sum")) {
			sumAssuredEntered = getEnteredSum();
			setSumAssured(sumAssuredEntered);
			validateSumAssured();

		} else if (getSumOptionValue().contains("Premium")) {

			// "All" is priced as Yearly. The entered premium times modeFactor gives the yearly
			// premium for the reverse calculation, e.g. Half Yearly 6000 × 2 = 12000.
			if (getMode().equalsIgnoreCase("All")) {
				setModeYears("Yearly");
				planModel.setMode("Yearly");
			} else {
				setModeYears(getMode());
				planModel.setMode(getMode());
			}
			planModel.setPpt(getPpt());
			planModel.setEntered_sum(getEnteredSum() * modeFactor);
			long calculatedSumAssured = premiumCalculator.calculateReverseSum();

			// A calculated sum at or below the plan minimum is raised to that minimum.
			if (calculatedSumAssured <= defVal.getSumAssuredMin()) {
				calculatedSumAssured = defVal.getSumAssuredMin();
			}
			setSumAssured(calculatedSumAssured);
			validateSumAssured();

		} else if (getSumOptionValue().contains("Maturity")) {

			// GetMaturity works back from the maturity amount using the term, bonus and FAB.
			long calcSumAssured = maturity.getSumFromMaturity(plan, getEnteredSum(), getTerm(), getBonus(), getFAB());

			if (calcSumAssured <= defVal.getSumAssuredMin()) {
				calcSumAssured = defVal.getSumAssuredMin();
			}

			setSumAssured(calcSumAssured);
			validateSumAssured();
		}

		// FAB depends on the sum, so it is refreshed after any of the three branches. If no option
		// matches, the sum is left as it was.
		planModel.setFABColumn(getSumAssured());
		setFABValue();
	}

	private void setSumAssured(long sumInsured) {
		this.sumAssured = sumInsured;
	}

	/**
	 * Static nested class, so it reaches the activity only through attach and can drop it with
	 * detach.
	 */
	public static class WSTask extends AsyncTask<Void, Integer, Void> {
		private En_838 activity = null;
		private String exception=null;
		private Intent intent=null;
		private boolean isFinished;

		public void attach(En_838 activity) {
			this.activity = activity;
		}

		public void detach() {
			this.activity = null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog goes into the static myPd_ring so onDestroy can dismiss it.
			myPd_ring = ProgressDialog.show(activity, "Please wait", "Calculation in Process....",true);
			myPd_ring.setCancelable(true);
			myPd_ring.setInverseBackgroundForced(true);
		}

		@Override
		protected Void doInBackground(Void... params) {

			intent = new Intent(activity, IdeaMixActivity.class);


			// Returns null on success or a message to show. The extras below are added even on
			// failure, but the intent is only started when there is no message.
			exception=calculatePreviewData(activity,intent);
			Bundle b_listPlans = new Bundle();
			b_listPlans.putStringArrayList("planlist", myPlanArray);
			b_listPlans.putStringArrayList("planNolist", myPlanNoArray);
			b_listPlans.putStringArrayList("modePrem", modePremium);
			b_listPlans.putString("medical", medical_reqired);
			b_listPlans.putString("agntCpy", "true");
			intent.putExtra("plansDetails", activity.getTotalPlanDetails());
			intent.putExtra("bundle", b_listPlans);


			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			isFinished=true;
			// Runs on the UI thread: shows the message as an alert, or starts IdeaMixActivity with
			// the prepared intent.
			myPd_ring.dismiss();

			if (exception!=null) {
				CustomAlert.getAlert(exception, activity);
			} else {
				activity.startActivity(intent);

			}



		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Dropping the activity reference keeps a cancelled task from holding a destroyed
			// screen.
			detach();
		}

		public boolean isFinished() {
			return isFinished;
		}

		public void setFinished() {
			this.isFinished = true;
		}

	}

	@Override
	protected void onDestroy() {
		if(wsTask != null){
			// cancel(false) lets a running background step finish, but onCancelled runs in place
			// of onPostExecute.
			wsTask.cancel(false);
		}
		if(myPd_ring != null && myPd_ring.isShowing()){
			myPd_ring.dismiss();
		}
		myPd_ring = null;
		super.onDestroy();
	}

	class MyTextWatcher implements TextWatcher{

		private View view;

		public MyTextWatcher(View view){
			this.view = view;
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			// Any edit of the sum text marks the sum as unvalidated and unresolved, so Back and
			// Preview must resolve it again.
			if(view.getId() == txtSumAssured.getId()){
				planModel.setSAValidated(false);
				sumAssured = Long.MIN_VALUE;
				isSumInitlized = true;

				if(getSumAssured() >= defVal.getSumAssuredMin()){
					validateSumAssured();
				}
			}
			else if(view.getId() == txtSumDAB.getId()){
				// Only text other than "0" clears a rider's flag, so rider fields set to "0" by
				// the term handler keep their state.
				if(!txtSumDAB.getText().toString().equals("0")){
					planModel.setDABValidated(false);
				}
			}
			else if(view.getId() == txtSumTR.getId()){
				if(!txtSumTR.getText().toString().equals("0")){
					planModel.setTRValidated(false);
				}
			}else if(view.getId() == txtSumCIR.getId()){
				if(!txtSumCIR.getText().toString().equals("0")){
					planModel.setCIRValidated(false);
				}
			}
		}
	}

	/**
	 * @return ArrayList of BIMData
	 */
	public ArrayList<BIMData> getPremiumData() {
		return premiumData;
	}

	private static String calculatePreviewData(final En_838 act,Intent intent) {

		// Runs on the background thread. An empty list gives the fill-details message.
		if (act.getPremiumData().isEmpty()) {
			return "Please Fill Full Details for Plan Presentation!";
		}

		Bundle bundleModel = new Bundle();

		// The model is named after the first entry's name and age; a positive result from
		// calculateSpecificPlan counts as success, and the model is passed under "model" in the
		// "bun" extra.
		IdeaMixModel model = new IdeaMixModel(act.getPremiumData().get(0)
				.getName(), act.getPremiumData().get(0).getAge());
		String path = "/data/data/" + act.getPackageName() + "/databases/";
		calculator = new IdeaMixCalculator(act.getApplicationContext(), path, act.getPremiumData(),model);

		if(calculator.calculateSpecificPlan() > 0){
			bundleModel.putSerializable("model", model);
			intent.putExtra("bun", bundleModel);
		}else{
			return "Please Correct your Values.";
		}
		return null;

	}

	/**
	 * @return plan details
	 */
	private ArrayList<String[]> getTotalPlanDetails() {

		ArrayList<String[]> planDetails = new ArrayList<String[]>();
		try {
			for (int i = 0; i < premiumData.size(); i++) {				
				// One row per entry marked for preview: 1-based index, date, age, plan, "term/ppt"
				// (e.g. "20/12"), mode, sums, premiums, DAB and TR sums and the second premium. On
				// an exception, the rows built so far are returned.
				if (premiumData.get(i).isPreviewSelected()) {
					planDetails
					.add(new String[] {
							String.valueOf(i + 1),
							String.valueOf(premiumData.get(i)
									.getStrDate()),
									String.valueOf(premiumData.get(i).getAge()),
									String.valueOf(premiumData.get(i).getPlan()),
									String.valueOf(premiumData.get(i).getTerm()) + "/"
											+ String.valueOf(premiumData.get(i).getPpt()),
											String.valueOf(premiumData.get(i).getMode()),
											String.valueOf(premiumData.get(i)
													.getSumAssured()),
													String.valueOf(premiumData.get(i)
															.getBasicPremium()),
															String.valueOf(premiumData.get(i)
																	.getRiderPremium()),
																	String.valueOf(premiumData.get(i)
																			.getTotalPremium()),
																			String.valueOf(premiumData.get(i)
																					.getSumDAB()),
																					String.valueOf(premiumData.get(i)
																							.getSumTR()),
																							String.valueOf(premiumData.get(i)
																									.getSecondPremium())});

				}
			}
		} catch (Exception ex) {
		}
		return planDetails;
	}

	private String getDateOfBirth() {
		return txtDate.getText().toString();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			// set date picker as current date
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);

			return new DatePickerDialog(this, datePickerListener, year, month,day);

		}
		return null;
	}

	private void getProperAge(){

		String strAge = dateCalc.getCurrentAge(plan, getDateOfBirth());

		// An age out of range shows a message, but the age spinner is still moved to the matching
		// position.
		if(Integer.parseInt(strAge) < minAge || Integer.parseInt(strAge) > maxAge){
			Toast.makeText(getApplicationContext(), "Please select age between "+String.valueOf(minAge) + " to "+ String.valueOf(maxAge), Toast.LENGTH_SHORT).show();
		}

		spinnerPos = adapterAge.getPosition(strAge);
		spinnerAge.setSelection(spinnerPos);
	}


	/**
	 * Builds the mode wise premium list: yearly, half yearly, quarterly,
	 * monthly, monthly ECS and SSS premiums including service tax.
	 */

	private void getModeWisePremium(){

		// defining new mode wise premium list
		modePremium = new ArrayList<String>();
		// The calculator is reset before each mode so no earlier result carries over into the next
		// figure.
		premiumCalculator.resetPremiumCalc();

		//add premium in mode wise premium list
		getpremium();

	}

	public void getpremium(){

		// Six entries in the fixed order Yearly, Half Yearly, Quarterly, Monthly, Monthly ECS,
		// SSS, each with the first service tax rate applied; readers of modePremium rely on this
		// order.
		yearly_pre = getPremiumByMode("Yearly");
		modePremium.add(Utilities.getPremiumWithST(yearly_pre,defVal.getServiceTax()[0])); 
		premiumCalculator.resetPremiumCalc();

		halfyearly_pre = getPremiumByMode("Half Yearly");
		modePremium.add(Utilities.getPremiumWithST(halfyearly_pre,defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();

		quarterly_pre = getPremiumByMode("Quarterly");
		modePremium.add(Utilities.getPremiumWithST(quarterly_pre,defVal.getServiceTax()[0])); 
		premiumCalculator.resetPremiumCalc();

		monthly_pre = getPremiumByMode("Monthly");
		modePremium.add(Utilities.getPremiumWithST(monthly_pre,defVal.getServiceTax()[0])); 
		premiumCalculator.resetPremiumCalc();

		sss_pre = getPremiumByMode("Monthly ECS");
		modePremium.add(Utilities.getPremiumWithST(sss_pre,defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();
		
		sss_pre = getPremiumByMode("SSS");
		modePremium.add(Utilities.getPremiumWithST(sss_pre,defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();
	}


	/**
	 * Switches the plan model to the given mode and returns its total premium.
	 */
	private int getPremiumByMode(String mode) {

		planModel.setMode(mode);
		// Years and factor are recomputed only when the mode differs from the one last applied.
		if (oldMode != mode) {
			setModeYears(mode);
			oldMode = mode;
		}

		return premiumCalculator.getTotalPremium();
	}

	/**
	 * Sets the mode year fraction and mode factor for the given mode name.
	 *
	 * @param modeName premium mode
	 */
	private void setModeYears(String modeName) {

		if (modeName.equalsIgnoreCase("Yearly")) {
			years = 1;
			modeFactor = 1;
		} else if (modeName.equalsIgnoreCase("Half Yearly")) {
			years = 0.5;
			modeFactor = 2;
		} else if (modeName.equalsIgnoreCase("Quarterly")) {
			years = 0.25;
			modeFactor = 4;
		} else if (modeName.equalsIgnoreCase("Monthly")) {
			years = 0.08333333333333333;
			modeFactor = 12;
		} else if (modeName.equalsIgnoreCase("Monthly ECS")) {
			years = 0.08333333333333333;
			modeFactor = 12;
		}else if (modeName.equalsIgnoreCase("SSS")) {
			years = 0.08333333333333333;
			modeFactor = 12;
		}
		planModel.setModeYears(years);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returning false lets the default editor action run.
		return false;
	}

	
}
