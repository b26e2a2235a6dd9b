/*
 * Collects the inputs for plan 914 (age, term, premium-paying term, mode, sum and rider amounts),
 * checks them through PlanValidator against the shared PlanModel, and either returns a BIMData
 * result to the caller or opens a premium preview. Spinner callbacks and focus and text events
 * push values into planModel. Text edits clear validation flags, and losing focus re-runs
 * validation and records the last accepted values in the old* fields. The sum field is read as a
 * sum, a premium or a maturity amount, depending on the sum-option spinner, and
 * CalculateSumAssured turns it into the sumAssured field before goBack or getPreview read it. For
 * a preview, premiums are computed for six mode names, then a WSTask runs IdeaMixCalculator off
 * the UI thread and either starts IdeaMixActivity or shows an alert.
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
import java.util.List;

import fenbetec.GetMaturity;
import fenbetec.MedicalReq;
import fenbetec.PlanModel;
import fenbetec.PlanValidator;
import fenbetec.PremiumCalculator;

import util.CustomAlert;
import util.CustomMath;
import util.DateCalc;
import util.Utilities;

/**
 * The activity is the listener for its own widgets, so each callback tells the widgets apart by
 * comparing view ids.
 */
public class En_914 extends Activity implements View.OnFocusChangeListener,
		AdapterView.OnItemSelectedListener, View.OnTouchListener, View.OnClickListener,
		TextView.OnEditorActionListener {
	private ImageView img_info;
	private ImageButton dateBtn;
	private EditText txtName, txtDate, txtSumAssured, txtSumDAB, txtSumTR,
			txtSumCIR, txtBonus, txtFab;
	private Spinner spinnerAge, spinnerPWB, spinnerMode, spinnerTerm, spinnerPPT, spinnerPolicyDuty;
	private Spinner spinnerCirGender;
	private Spinner spinnerAgeExtra, spinnerProAge, spinnerStlmnt, spinnerSumOption;
	private Spinner rider_option_spinner;
	private LinearLayout policyDuty_ll, linLayoutTax;
	private TextView dab_txtV, sumHead_tv;
	/**
	 * plan is fixed to 914 in onCreate and is passed to PlanModel, the medical and maturity
	 * lookups, and the info screens; spinnerPos is the age index chosen from the date picker.
	 */
	private int spinnerPos, plan;
	private PlanModel planModel;
	/**
	 * minAge and maxAge bound the age spinner and the date-of-birth check; year, month and day
	 * hold the last date picked.
	 */
	private int minAge, maxAge, year, month, day;
	private String mode;
	private String[] arrAge;
	private ArrayAdapter<String> adapterAge;
	/**
	 * Passed to showDialog and matched in onCreateDialog to build the date picker.
	 */
	static final int DATE_DIALOG_ID = 0;
	private Button btnBack, btnPreview;
	/**
	 * Set to true on every edit of the sum field.
	 */
	protected boolean isSumInitlized;
	/**
	 * The last of the four amount fields to gain focus; goBack and getPreview clear its focus
	 * first so that its focus-loss validation runs before the model is read.
	 */
	private View focusedView;
	/**
	 * Shown in WSTask.onPreExecute and dismissed in onPostExecute.
	 */
	private static ProgressDialog myPd_ring;
	/**
	 * Totals returned by getPremiumByMode while getpremium walks through the modes.
	 */
	private int yearly_pre=0, halfyearly_pre=0, quarterly_pre=0, monthly_pre=0, sss_pre=0;
	private TextView plan_tv;
	private EditText etTax;
	/**
	 * Premium strings with service tax, in the order Yearly, Half Yearly, Quarterly, Monthly,
	 * Monthly ECS, SSS; static so the static WSTask can put it into the bundle.
	 */
	private static ArrayList<String> modePremium;
	/**
	 * Holds the single BIMData built by getPreview; read by calculatePreviewData and
	 * getTotalPlanDetails.
	 */
	private ArrayList<BIMData> premiumData;
	private  static IdeaMixCalculator calculator;
	
	// variables || objects to core classes
	private PlanValidator validator;
	private PremiumCalculator premiumCalculator;
	private MedicalReq medical_req;
	/**
	 * Set by getMedicalReq before each preview and sent to the next screen under "medical".
	 */
	private static String medical_reqired;
	private DateCalc dateCalc;
	private DefaultValues defVal_14;
	private GetMaturity maturity; 
	private Bundle bundle;
	/**
	 * Each list holds one entry for this plan and is sent to IdeaMixActivity as "planlist" and
	 * "planNolist".
	 */
	private static ArrayList<String> myPlanArray, myPlanNoArray;
	
	// default variables
	private long oldSumAssured = -1;
	/**
	 * term is the current term spinner value; oldTerm is the last term seen in the term callback.
	 */
	private int oldTerm = -1, term = 0;
	/**
	 * Last rider amounts that passed validation, updated by validateDAB, validateTR and
	 * validateCIR.
	 */
	private long oldSumDab = -1, oldSumTR = -1, oldSumCIR = -1;
	/**
	 * Last mode name handed to setModeYears, so repeated selections skip the recomputation.
	 */
	private String oldMode = "";
	/**
	 * The converted sum used for validation and results; each edit of the sum field resets it, and
	 * CalculateSumAssured stores the value actually used.
	 */
	private long sumAssured = Long.MIN_VALUE;
	/**
	 * years is the fraction of a year per instalment and modeFactor is the number of instalments
	 * per year, both set by setModeYears.
	 */
	private double years = 1.0;
	private int modeFactor = 1;

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form);
		// Extras from the caller; later read for "PLAN_SPECIFIC", "PLAN_ADDED", "AGE" and "NAME".
		bundle = getIntent().getBundleExtra("bundle");
		plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
		plan_tv.setText("914 (New Endowment Plan)");

		plan = 914;
		myPlanArray = new ArrayList<String>();
		myPlanNoArray = new ArrayList<String>();
		myPlanArray.add("914 (New Endowment Plan)");
		myPlanNoArray.add("914");
		
		// Database directory derived from the package name and shared by PlanModel, ValuesPlan_14
		// and GetMaturity.
		String path = "/data/data/" + getPackageName() + "/databases/";
		planModel = new PlanModel("RATES_ENDW", "CIR_NEW",
				"NEWTR", "CRITICAL_PWB", "SLRIDERMAS", "PLANS", "REBATE",
				path, plan);
		// Construction order matters: the defaults need planModel, the validator needs both, and
		// the premium calculator needs all three.
		defVal_14 = new ValuesPlan_14(getApplicationContext(), path,
				planModel);

		validator = new PlanValidator(getApplicationContext(), planModel,
				defVal_14);
		premiumCalculator = new PremiumCalculator(getApplicationContext(),
				defVal_14, planModel, validator);
	
		dateCalc = new DateCalc();
		medical_req = new MedicalReq();
		maturity = new GetMaturity(getApplicationContext(), path);
		
		// Must run before initFields, because the age adapter is built from arrAge.
		initArrays();
		initFields();

		// Listeners are attached only after initFields has looked up every widget. Once laid out,
		// each spinner with an adapter reports its first selection, and the age callback is what
		// first fills the term spinner.
		addListeners();
		
		// Runs after the listeners are attached, so a preset age goes through the normal age
		// callback.
		enableDisabeAge(bundle);
		enableDisableButton(bundle);
	}

	/**
	 * When the caller sets PLAN_SPECIFIC, Back is hidden and Preview and the tax row are shown;
	 * otherwise the layout's defaults stay.
	 */
	private void enableDisableButton(Bundle bundle) {
		boolean previewEnable = bundle.getBoolean("PLAN_SPECIFIC");
		if(previewEnable) {
			btnBack.setVisibility(View.GONE);
			btnPreview.setVisibility(View.VISIBLE);
			linLayoutTax.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * With PLAN_ADDED, age and name come from the bundle and both fields are locked; any failure
	 * while presetting them is only printed, and the fields are still locked.
	 */
	private void enableDisabeAge(Bundle bundle) {
		boolean isFetched=bundle.getBoolean("PLAN_ADDED");
		if(isFetched){
			try{
			int age=bundle.getInt("AGE");
			int agePos=((ArrayAdapter<String>)spinnerAge.getAdapter()).getPosition(String.valueOf(age));
			spinnerAge.setSelection(agePos);
			txtName.setText(bundle.getString("NAME"));
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		spinnerAge.setEnabled(!isFetched);
		txtName.setEnabled(!isFetched);
		txtName.setFocusable(!isFetched);
		txtName.setFocusableInTouchMode(!isFetched);
	}

	/**
	 * Builds one string per whole age from minAge to maxAge inclusive; for example, a range of 18
	 * to 20 gives "18", "19", "20".
	 */
	private void initArrays() {
		minAge = defVal_14.getAgeMin();
		maxAge = defVal_14.getAgeMax();
		arrAge = new String[maxAge - minAge + 1];
		for (int i = minAge, j = 0; i <= maxAge; i++, j++) {
			arrAge[j] = String.valueOf(i);
		}
	}

	/**
	 * Looks up the widgets, shows the rider and gender rows this plan uses, and sets defaults: tax
	 * 30, bonus and FAB "0". The term and PPT spinners get their adapters later, from the age and
	 * term callbacks.
	 */
	private void initFields() {
		img_info = (ImageView) findViewById(R.id.info_imageView);
		spinnerAge = (Spinner) findViewById(R.id.age_spinner);
		spinnerAgeExtra = (Spinner) findViewById(R.id.age_ex_spinner);
		spinnerProAge = (Spinner) findViewById(R.id.pro_age_spinner);
		spinnerTerm = (Spinner) findViewById(R.id.term_spinner);
		spinnerPPT = (Spinner) findViewById(R.id.ppt_spinner);
		spinnerMode = (Spinner) findViewById(R.id.mode_spinner);
		spinnerPWB = (Spinner) findViewById(R.id.pwb_cir_spinner);
		spinnerPWB.setVisibility(View.VISIBLE);
		spinnerCirGender = (Spinner) findViewById(R.id.cir_gender_spinner);
		spinnerCirGender.setVisibility(View.VISIBLE);
		findViewById(R.id.gender_ll).setVisibility(View.VISIBLE);
		findViewById(R.id.ad_db_ll).setVisibility(View.VISIBLE);

		rider_option_spinner = (Spinner) findViewById(R.id.rider_option_spinner);
		dab_txtV = (TextView) findViewById(R.id.dab_txtV);
		
		// for PWB Rider
		findViewById(R.id.pro_age_txtV).setVisibility(View.VISIBLE);
		spinnerProAge.setVisibility(View.VISIBLE);
		spinnerStlmnt = (Spinner) findViewById(R.id.stlmnt_spinner);
		spinnerSumOption = (Spinner) findViewById(R.id.sumOption_spinner);
		sumHead_tv = (TextView) findViewById(R.id.sum_txtv);
		
		spinnerPolicyDuty = (Spinner) findViewById(R.id.policyDuty_spinner);
		// Stays disabled until enableDisableDAB enables it along with the DAB amount field.
		spinnerPolicyDuty.setEnabled(false);
		
		policyDuty_ll = (LinearLayout) findViewById(R.id.policyDuty_ll);
		policyDuty_ll.setVisibility(View.VISIBLE);

		adapterAge = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrAge);
		adapterAge
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		ArrayAdapter<String> adapterMode = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, defVal_14.getPlanModes());
		adapterMode
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerAge.setAdapter(adapterAge);
		spinnerMode.setAdapter(adapterMode);
		// Proposer ages come from a fixed 18 to 55 list rather than from the plan defaults.
		addItemsOnProAgeSpinner(spinnerProAge);
		
		txtName = (EditText) findViewById(R.id.name_etxt);
		txtSumAssured = (EditText) findViewById(R.id.sum_etxt);
		txtDate = (EditText) findViewById(R.id.dob_eTxt);
		dateBtn = (ImageButton) findViewById(R.id.datePic);
		
		linLayoutTax = (LinearLayout)findViewById(R.id.tax_ll);
		etTax = (EditText)findViewById(R.id.tax_edit_text);
		etTax.setText(String.valueOf(30));
		
		txtSumDAB = (EditText) findViewById(R.id.dab_etxt);
		txtSumDAB.setTextColor(Color.BLACK);
		txtSumCIR = (EditText) findViewById(R.id.cir_etxt);
		txtSumCIR.setTextColor(Color.BLACK);
		txtSumTR = (EditText) findViewById(R.id.tr_etxt);
		txtSumTR.setTextColor(Color.BLACK);
		txtBonus = (EditText) findViewById(R.id.bonus_etxt);
		txtBonus.setText("0");
		txtFab = (EditText) findViewById(R.id.fab_etxt);
		txtFab.setText("0");
		btnBack = (Button) findViewById(R.id.button1);
		btnPreview = (Button) findViewById(R.id.preview_btn);
	}

	/**
	 * The text watchers only clear validation flags, and validation itself happens on focus loss.
	 * The PPT, gender and policy-duty spinners have no item listener and are read only when
	 * needed.
	 */
	private void addListeners() {
		txtSumAssured.addTextChangedListener(new MyTextWatcher(txtSumAssured));
		txtSumDAB.addTextChangedListener(new MyTextWatcher(txtSumDAB));
		txtSumTR.addTextChangedListener(new MyTextWatcher(txtSumTR));
		txtSumCIR.addTextChangedListener(new MyTextWatcher(txtSumCIR));

		// spinner listeners
		spinnerTerm.setOnItemSelectedListener(this);
		spinnerMode.setOnItemSelectedListener(this);
		spinnerPWB.setOnItemSelectedListener(this);
		spinnerAge.setOnItemSelectedListener(this);
		spinnerAgeExtra.setOnItemSelectedListener(this);
		spinnerStlmnt.setOnItemSelectedListener(this);
		spinnerSumOption.setOnItemSelectedListener(this);
		rider_option_spinner.setOnItemSelectedListener(this);
		spinnerProAge.setOnItemSelectedListener(this);

		txtSumAssured.setOnFocusChangeListener(this);
		txtSumDAB.setOnFocusChangeListener(this);
		txtSumTR.setOnFocusChangeListener(this);
		txtSumCIR.setOnFocusChangeListener(this);
		img_info.setOnClickListener(this);
		txtDate.setOnFocusChangeListener(this);
		dateBtn.setOnClickListener(this);
		
		// button listeners
		btnBack.setOnClickListener(this);
		btnPreview.setOnClickListener(this);

		// Touch listeners only recolour the buttons; the click listener does the work.
		btnBack.setOnTouchListener(this);
		btnPreview.setOnTouchListener(this);
	}

	/**
	 * Pushes the remaining spinner values into planModel, then returns a result only when all four
	 * validation flags are true and the sum is not zero. If any flag is false, nothing happens
	 * here, because the failed blur handler has already moved focus back to the field.
	 */
	private void goBack() {
		if (focusedView != null) {
			focusedView.clearFocus();
		}
		planModel.setPpt(getPpt());
		planModel.setPolicyDuty(getPolicyDuty());
		planModel.setAgeExtra(getExtraAge());
		planModel.setParentAge(getPAge());
		Intent intent = new Intent();
		Bundle bun = new Bundle();
		BIMData bim = new BIMData();
		if (planModel.isSAValidated()) {
			if (planModel.isDABValidated()) {
				if (planModel.isTRValidated()) {
					if (planModel.isCIRValidated()) {
						planModel.setSumDAB(getDABSum());
						planModel.setSumCIR(getCIRSum());
						planModel.setSumTR(getTRSum());
						planModel.setGender(getGender());
						planModel.setTakenDABRider(getDabRiderOption());
						if(getSumAssured() != 0) {
							// set CIR
							if(getCIRSum() < defVal_14.getCIRMin()) {
								premiumCalculator.resetPremiumCalculator();
							}
						initBundle(bim);
						bun.putSerializable("bim", bim);
						intent.putExtra("bundle", bun);
						// The result goes back as RESULT_CANCELED, with the BIMData under "bim"
						// inside the "bundle" extra.
						setResult(RESULT_CANCELED, intent);
						finish();
						} else {
							Toast.makeText(getApplicationContext(), "Sum Assured Value Should Not be Zero.", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		}
	}

	private void getPreview() {
		System.gc();
		if (focusedView != null) {
			focusedView.clearFocus();
		}
		// The mode years and mode are set from the spinner before the reset, so the premiums that
		// initBundle reads use the selected mode.
		setModeYears();
		planModel.setMode(getMode());
		premiumCalculator.resetPremiumCalc();
		planModel.setPpt(getPpt());
		planModel.setAgeExtra(getExtraAge());
		planModel.setParentAge(getPAge());
		planModel.setPolicyDuty(getPolicyDuty());
		planModel.setTakenDABRider(getDabRiderOption());
		
		// get medic_req
		getMedicalReq();
		BIMData bim = new BIMData();
		if (planModel.isSAValidated()) {
			if (planModel.isDABValidated()) {
				if (planModel.isTRValidated()) {
					if (planModel.isCIRValidated()) {
						planModel.setSumDAB(getDABSum());
						planModel.setSumCIR(getCIRSum());
						planModel.setSumTR(getTRSum());
						planModel.setGender(getGender());
						if(getSumAssured() != 0) {
						initBundle(bim);
						// Rebuilds modePremium after initBundle. This leaves planModel set to the
						// last mode computed, not to the spinner's mode.
						getModeWisePremium();
						// A static limit on BIMData, shared by every instance.
						BIMData.setTaxLimit(45000);
						premiumData = new ArrayList<BIMData>();
						premiumData.add(bim);
						// asyncTask				
						WSTask ws = new WSTask();
						// The task must be attached before execute, because onPreExecute uses the
						// activity to show the progress dialog.
						ws.attach(this);  
						ws.execute(new Void[]{});
						} else {
							Toast.makeText(getApplicationContext(), "Sum Assured Value Should Not be Zero.", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		}
	}

	/**
	 * Copies the form values and the calculator's current outputs into bim, so planModel must
	 * already hold the validated values. The age is stored both as age and as child age.
	 */
	private void initBundle(BIMData bim) {
		bim.setName(getName());
		bim.setStrDate(getDate());
		bim.setAge(getAge());
		bim.setPlan(getPlan());
		bim.setTerm(getTerm());
		bim.setPpt(getPpt());
		bim.setMode(getMode());
		bim.setChildAge(getAge());
		bim.setParentAge(getPAge());
		bim.setDAB_TYPE(getDabRiderOption());
		// The long sum is narrowed to int for BIMData.
		bim.setSumAssured((int) getSumAssured());
		bim.setBasicPremium(premiumCalculator.getBasicPremium());
		// The rider total is the rider premium plus getPremiumRWB, rounded; for example, 120.4 +
		// 30.3 = 150.7 becomes 151.
		bim.setRiderPremium((int) (Math.round(premiumCalculator.getRiderPremium()+premiumCalculator.getPremiumRWB())));
		bim.setTotalPremium(premiumCalculator.getTotalPremium());
		bim.setSecondPremium(premiumCalculator.getSubYearPremium());
		bim.setSubYearPremium(premiumCalculator.getSubYearPremium());
		bim.setBonus(getBonus());
		bim.setFab(getFAB());
		bim.setStlmntYr(getStlmntYr());
		bim.setSumDAB((int) planModel.getSumDAB());
		bim.setSumTR((int) planModel.getSumTR());
		bim.setSumCIR((int) planModel.getSumCIR());
		bim.setPwbTaken(planModel.isChkPWBSelected());
		bim.setYieldOption(getYieldOption());
		bim.setServiceTax(defVal_14.getServiceTax());
		// The tax rate from the tax field is set statically on BIMData, not on this instance.
		BIMData.setTax(getTax());
		bim.setModeFactor(modeFactor);
		// rider premium individually
		bim.setDabPremium((int) CustomMath.round(premiumCalculator.getPremiumDAB(), 0));
		bim.setCirPremium((int) CustomMath.round((premiumCalculator.getPremiumCIR()), 0));
		bim.setTrPremium((int) CustomMath.round((premiumCalculator.getPremiumTermRider()), 0));
		
		// Kept after all the premium reads above, because it switches planModel through every mode
		// and resets the calculator.
		getModeWisePremium();
		bim.setModeWisePremium(modePremium);
	}

	/**
	 * defVal_14 recomputes the PPT choices from the model's current state; the term callback sets
	 * the term just before calling this.
	 */
	private void initPPTSpinner() {
		defVal_14.setPpt();
		String[] ppt = defVal_14.getPpt();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, ppt);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPPT.setAdapter(adapter);
	}

	/**
	 * planModel receives the current mode before defVal_14 recomputes the terms. Replacing the
	 * adapter leads to a term callback, which in turn fills the PPT spinner.
	 */
	private void initTermSpinner() {
		planModel.setMode(getMode());
		defVal_14.setTerms();
		String[] terms = defVal_14.getTerms();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, terms);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTerm.setAdapter(adapter);
	}
	
	/**
	 * The age is passed twice, and the TR amount is included with the sum. A result of length 0 or
	 * 1 is replaced with "N/A".
	 */
	private void getMedicalReq() {
		medical_reqired = medical_req.MedicalRequirements(plan, String.valueOf(getSumAssured()), 
				String.valueOf(getTRSum()), String.valueOf(getAge()), String.valueOf(getAge()));		
		if(medical_reqired.length() <= 1) {
			medical_reqired = "N/A";
		}
	}
		
	/**
	 * Maps the spinner's mode to its share of a year and its instalments per year; for example,
	 * Quarterly gives 0.25 and 4. An unmatched name keeps the previous values, but the model is
	 * still updated with them.
	 */
	private void setModeYears() {
		String modeName = spinnerMode.getSelectedItem().toString();
		if (modeName.equalsIgnoreCase("Yearly")) {
			years = 1.0;
			modeFactor = 1;
		} else if (modeName.equalsIgnoreCase("Half Yearly")) {
			years = 0.5;
			modeFactor = 2;
		} else if (modeName.equalsIgnoreCase("Quarterly")) {
			years = 0.25;
			modeFactor = 4;
		} else if (modeName.equalsIgnoreCase("Monthly")) {
			years = 1 / 12.0;
			modeFactor = 12;
		} else if (modeName.equalsIgnoreCase("Monthly ECS")) {
			years = 1 / 12.0;
			modeFactor = 12;
		} else if (modeName.equalsIgnoreCase("SSS")) {
			years = 1 / 12.0;
			modeFactor = 12;
		}
		planModel.setModeYears(years);
	}

	/**
	 * Disabling also removes focusability, so a locked field cannot take focus and start its blur
	 * validation.
	 */
	private void enableDisableCIR(boolean flag) {
		txtSumCIR.setEnabled(flag);
		txtSumCIR.setFocusable(flag);
		txtSumCIR.setFocusableInTouchMode(flag);
	}

	private void enableDisableTR(boolean flag) {
		txtSumTR.setEnabled(flag);
		txtSumTR.setFocusable(flag);
		txtSumTR.setFocusableInTouchMode(flag);
	}

	/**
	 * The policy-duty spinner is enabled and disabled together with the DAB amount.
	 */
	private void enableDisableDAB(boolean flag) {
		txtSumDAB.setEnabled(flag);
		txtSumDAB.setFocusable(flag);
		txtSumDAB.setFocusableInTouchMode(flag);
		spinnerPolicyDuty.setEnabled(flag);
	}

	/**
	 * Today's date as day/month/year without zero padding; for example, the 5th of the third month
	 * gives "5/3/" followed by the year. The date picker text, by contrast, is zero-padded.
	 */
	public String getDate() {
		Calendar c = GregorianCalendar.getInstance();
		String strDate = "" + c.get(Calendar.DATE) + "/"
				+ (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR);
		return strDate;
	}

	/**
	 * Validates only when the sum differs from the last accepted one and a term is already chosen.
	 * When the sum is unchanged, it simply re-marks the sum as valid, since the text watcher
	 * cleared the flag.
	 */
	private void validateSumAssured() {
		long sum = getSumAssured();
		if (oldSumAssured != sum && spinnerTerm.getSelectedItem() != null) {
			validator.validateSumAssured(sum);
			if (planModel.isSAValidated()) {
				// disable TR when the sum is below the TR minimum
				if(getSumAssured() < defVal_14.getTRMin()) {
					enableDisableTR(false);
				} 
				// The rider fields follow the enable flags that the validator just set in
				// planModel.
				enableDisableDAB(planModel.isEnableDAB());
				enableDisableTR(planModel.isEnableTR());
				enableDisableCIR(planModel.isEnableCIR());
				// The FAB column is set for the new sum before setFABValue reads the FAB default.
				planModel.setFABColumn(sum);
				// A newly accepted sum marks all three rider amounts as valid again.
				planModel.setDABValidated(true);
				planModel.setTRValidated(true);
				planModel.setCIRValidated(true);
				setFABValue();
				oldSumAssured = sum;
			} else {
				// post delays the focus request until the current focus change has finished, so
				// focus returns to the rejected field.
				txtSumAssured.post(new Runnable() {
					@Override
					public void run() {
						txtSumAssured.requestFocus();
					}
				});
			}
		} else if (oldSumAssured == sum) {
			planModel.setSAValidated(true);
		}
	}

	/**
	 * Recomputed on each term change and shown in the bonus field.
	 */
	private void setBonusValue() {
		defVal_14.resetBonus();
		int bonus = defVal_14.getBonus();
		txtBonus.setText(String.valueOf(bonus));
	}
	
	private void setFABValue() {
		defVal_14.resetFab();
		int fabVal = defVal_14.getFab();
		txtFab.setText(String.valueOf(fabVal));
	}

	/**
	 * Lets the validator process the new age, then sets each rider field's enabled state from
	 * planModel's enable flags.
	 */
	private void validateAge() {
		validator.validateAge(getAge());
		enableDisableDAB(planModel.isEnableDAB());
		boolean flag = planModel.isDABValidated();
		planModel.setDABValidated(flag);

		flag = planModel.isTRValidated();
		enableDisableTR(planModel.isEnableTR());
		planModel.setTRValidated(flag);
	
		flag = planModel.isCIRValidated();
		enableDisableCIR(planModel.isEnableCIR());
		planModel.setCIRValidated(flag);
	}

	/**
	 * On failure, focus is posted back to the CIR field; on success, the amount is recorded as the
	 * last accepted CIR.
	 */
	private void validateCIR() {
		long sum = getCIRSum();
		validator.validateCIR(sum);
		if (!planModel.isCIRValidated()) {
			txtSumCIR.post(new Runnable() {
				@Override
				public void run() {
					txtSumCIR.requestFocus();					
				}
			});
		} else {
			if (oldSumCIR != sum && planModel.isCIRValidated()) {
				oldSumCIR = sum;
			} 
		} 
	}
	
	/**
	 * Same flow as validateCIR, for the DAB amount.
	 */
	private void validateDAB() {
		long sum = getDABSum();
		validator.validateDAB(sum);
		if (!planModel.isDABValidated()) {
			txtSumDAB.post(new Runnable() {
				@Override
				public void run() {
					txtSumDAB.requestFocus();
				}
			});
		} else {
			if (oldSumDab != sum  && planModel.isDABValidated()) {
				oldSumDab = sum;
			}
		}
		
	}
	
	/**
	 * Same flow as validateCIR, for the TR amount.
	 */
	private void validateTR() {
		long sum = getTRSum();
		validator.validateTR(sum);
		if (!planModel.isTRValidated()) {
			txtSumTR.post(new Runnable() {
				@Override
				public void run() {
					txtSumTR.requestFocus();
				}
			});
		} else {
			if (oldSumTR != sum  && planModel.isTRValidated()) {
				oldSumTR = sum;
			}
		}
	}
	
	public int getPlan() {
		return this.plan;
	}

	public String getMode() {
		return spinnerMode.getSelectedItem().toString();
	}
	
	private String getGender() {
		return spinnerCirGender.getSelectedItem().toString();
	}
	
	/**
	 * An empty or non-numeric tax field gives 0.
	 */
	public int getTax() {
		int tax = 0;
		try {
			tax = Integer.parseInt(etTax.getText().toString());
		} catch (NumberFormatException e) {
		}
		return tax;
	}
	
	/**
	 * Parses the selected age string; the spinner only holds whole-number strings from arrAge.
	 */
	public int getAge() {
		return Integer.parseInt(spinnerAge.getSelectedItem().toString()); 
	}
	
	public int getPAge() {
		return Integer.parseInt(spinnerProAge.getSelectedItem().toString());
	}

	public String getExtraAge() {
		return spinnerAgeExtra.getSelectedItem().toString();
	}
	
	private String getName() {
		return txtName.getText() != null ? txtName.getText().toString() : "";
	}
	
	public String getPolicyDuty() {
		return spinnerPolicyDuty.getSelectedItem().toString();
	}
	
	private String getDabRiderOption() {
		return rider_option_spinner.getSelectedItem().toString();
	}

	/**
	 * Looks up the yield spinner on each call, because it is not kept in a field.
	 */
	private String getYieldOption() {
		Spinner spinner = (Spinner) findViewById(R.id.yield_spinner);
		return spinner.getSelectedItem().toString();
	}

	/**
	 * An empty or unparseable bonus gives 0; the same rule holds for FAB and the three rider
	 * amounts below.
	 */
	private int getBonus() {
		int bonus = 0;
		try {
			bonus = Integer.parseInt(txtBonus.getText().toString());
		} catch (Exception e) {
			;
		}
		return bonus;
	}
	
	private int getFAB() {
		int fab = 0;
		try {
			fab = Integer.parseInt(txtFab.getText().toString());
		} catch (Exception e) {
			;
		}
		return fab;
	}

	private long getDABSum() {
		long dab = 0;
		try {
			dab = Long.parseLong(txtSumDAB.getText().toString());
		} catch (Exception e) {
			;
		}
		return dab;
	}
	
	private long getTRSum() {
		long tr = 0;
		try {
			tr = Long.parseLong(txtSumTR.getText().toString());
		} catch (Exception e) {
			;
		}
		return tr;
	}

	private long getCIRSum() {
		long cir = 0;
		try {
			cir = Long.parseLong(txtSumCIR.getText().toString());
		} catch (Exception e) {
			;
		}
		return cir;
	}

	private int getPpt() {
		return Integer.parseInt(spinnerPPT.getSelectedItem().toString());
	}

	private int getTerm() {
		return Integer.parseInt(spinnerTerm.getSelectedItem().toString());
	}

	private int getStlmntYr() {
		return Integer.parseInt(spinnerStlmnt.getSelectedItem().toString());
	}
	
	private void setDABValue(String sum) {
		txtSumDAB.setText(sum);
	}

	private void setTRValue(String sum) {
		txtSumTR.setText(sum);
	}
	
	private void setCIRValue(String sum) {
		txtSumCIR.setText(sum);
	}	


	// dynamic event calls
	class MyTextWatcher implements TextWatcher {
		/**
		 * The field this watcher is attached to; afterTextChanged branches on its id.
		 */
		private View view;

		public MyTextWatcher(View view) {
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

		/**
		 * Any edit to the sum field clears its validation. A rider field clears its own flag
		 * unless its text is exactly "0", so the "0" that the term callback writes into an
		 * inapplicable rider does not make that rider invalid.
		 */
		@Override
		public void afterTextChanged(Editable s) {
			if (view.getId() == txtSumAssured.getId()) {
				planModel.setSAValidated(false);
				
				// The converted sum is reset on each keystroke and is recomputed by
				// CalculateSumAssured when the field loses focus.
				sumAssured = Long.MIN_VALUE;
				isSumInitlized = true;
				if(getSumAssured() >= defVal_14.getSumAssuredMin()) {				
				validateSumAssured();	
				}				
			} else if (view.getId() == txtSumDAB.getId()) {
				if (!(txtSumDAB.getText().toString().equals("0")))
					planModel.setDABValidated(false);
			} else if (view.getId() == txtSumTR.getId()) {
				if (!(txtSumTR.getText().toString().equals("0")))
					planModel.setTRValidated(false);
			} else if (view.getId() == txtSumCIR.getId()) {
				if (!(txtSumCIR.getText().toString().equals("0"))) {
					planModel.setCIRValidated(false);
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_plan_details, menu);
		return true;
	}
	
	/**
	 * Plan details opens PlanDetailActivity with the plan number as a string; the home button
	 * behaves like Back.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.plan_details:
			Intent intent = new Intent(getBaseContext(), PlanDetailActivity.class);
			Bundle b = new Bundle();
			b.putString("plan", String.valueOf(plan));
			intent.putExtras(b);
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

	// button and ClickListener
	public void onClick(View v) {
		// Back and Preview first check the date-of-birth text against the age range. If the sum is
		// not yet validated, it is converted and validated before goBack or getPreview runs.
		if (v.getId() == btnBack.getId()) {
			if(Utilities.isDateValidate(plan, getDateOfBirth(), minAge, maxAge)) {
			if(planModel.isSAValidated()) {
				goBack();
			} else {
				CalculateSumAssured();
				goBack();
			}
			} else {
				Toast.makeText(getApplicationContext(), "Please select age between "+String.valueOf(minAge)+" to "+String.valueOf(maxAge), Toast.LENGTH_SHORT).show();
			}			
		} else if (v.getId() == img_info.getId()) {
			Intent intent = new Intent(getBaseContext(), PlanInfoDetails.class);
			Bundle bundle = new Bundle();
			bundle.putString("plan", String.valueOf(plan));
			intent.putExtras(bundle);
			startActivity(intent);			
		} else if (v.getId() == btnPreview.getId()) {
			if(Utilities.isDateValidate(plan, getDateOfBirth(), minAge, maxAge)) {
				if(planModel.isSAValidated()) {
					getPreview();
				} else {
					CalculateSumAssured();
					getPreview();
				}
				} else {
					Toast.makeText(getApplicationContext(), "Please select age between "+String.valueOf(minAge)+" to "+String.valueOf(maxAge), Toast.LENGTH_SHORT).show();
				}
		} else if(v.getId() == dateBtn.getId()) {
			// Uses the activity's managed dialog, which onCreateDialog builds.
			showDialog(DATE_DIALOG_ID);
		}
	}

	/**
	 * Buttons turn red while pressed and black on release; returning false lets the click still be
	 * delivered.
	 */
	public boolean onTouch(View v, MotionEvent event) {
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

	// spinner listener
	public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
		// Each spinner has its own branch, chosen by comparing the parent's id.
		if (parent.getId() == spinnerMode.getId()) {
			mode = getMode();
			planModel.setMode(mode);		
			// The mode years are recomputed only when the mode changed and a term exists.
			if (oldMode != mode && spinnerTerm.getSelectedItem() != null) {
				setModeYears();
				oldMode = mode;
			}
		} else if (parent.getId() == spinnerTerm.getId()) {
			// A new term refreshes the PPT list, bonus and FAB, then decides whether TR and CIR
			// apply; a rider that does not apply is set to "0" and locked.
			term = getTerm();
			planModel.setTerm(term);
			initPPTSpinner();
			setBonusValue();
			setFABValue();						
			if (validator.isTRApplicable()) {
				enableDisableTR(true);
				// Clearing focus from the sum field starts its blur handler, which converts and
				// validates the sum again.
				txtSumAssured.clearFocus();
			} else {
				txtSumTR.setText("0");
				enableDisableTR(false);
			}
			if (validator.isCIRApplicable()) {
				enableDisableCIR(true);
			} else {
				txtSumCIR.setText("0");
				enableDisableCIR(false);
			}
					
			if (oldTerm != term) {
				oldTerm = term;
			}
		} else if (parent.getId() == spinnerPWB.getId()) {
			// Selecting "YES" in any letter case marks PWB as chosen.
			boolean flag = spinnerPWB.getSelectedItem().toString().equalsIgnoreCase("YES");
			planModel.setChkPWBSelected(flag);
		} else if (parent.getId() == spinnerAge.getId()) {
			// A new age is validated, then rebuilds the term list and rider options and shows or
			// hides the proposer age. The new term adapter then starts the term branch.
			planModel.setAge(getAge());  
			validateAge();
			initTermSpinner();
			addItemsToRiderSpinner(rider_option_spinner);
			updatePwbRider();
		} else if (parent.getId() == rider_option_spinner.getId()) {
			planModel.setTakenDABRider(getDabRiderOption());
			// The rider amount label follows the chosen rider option.
			if(getDabRiderOption().equalsIgnoreCase("DAB")) {
				dab_txtV.setText("DAB");
			} else {
				dab_txtV.setText("AD & DB");
			}
		} else if(parent.getId() == spinnerSumOption.getId()) {
			setSumOption();
		}
	}
	
	
	/**
	 * Below 18, the proposer age and the PWB choice are available; from 18 up they are hidden or
	 * disabled, and PWB returns to its first entry.
	 */
	private void updatePwbRider() {
		if (getAge() < 18) {
			findViewById(R.id.pro_age_txtV).setVisibility(View.VISIBLE);
			spinnerProAge.setVisibility(View.VISIBLE);
			spinnerPWB.setEnabled(true);
		} else {
			findViewById(R.id.pro_age_txtV).setVisibility(View.GONE);
			spinnerProAge.setVisibility(View.GONE);
			spinnerPWB.setEnabled(false);
			spinnerPWB.setSelection(0);
		}
	}
	
	/**
	 * Fills the given spinner with the 38 ages from 18 to 55.
	 */
	private void addItemsOnProAgeSpinner(Spinner spinner) {
		List<String> list = new ArrayList<String>();
		for (int i = 18; i <= 55; i++) {
			list.add(String.valueOf(i));
		}
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);
	}

	
	/**
	 * Above 55, only "DAB" is offered; otherwise "AD & DB" comes first. Setting a new adapter
	 * selects the first item, which updates the label through the rider branch.
	 */
	private void addItemsToRiderSpinner(Spinner spinner) {
		List<String> list = new ArrayList<String>();
		if(planModel.getAge() > 55) {
			list.add("DAB");
		} else {
			list.add("AD & DB");
			list.add("DAB");
		}
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
	        		android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
	}
	

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	/**
	 * Losing focus validates the field: the sum field goes through CalculateSumAssured and the
	 * riders through their validators. Gaining focus records focusedView and, when the rider is
	 * valid, rewrites the field from the model's stored amount.
	 */
	public void onFocusChange(View v, boolean flag) {
		if (v.getId() == txtSumAssured.getId()) {
			if (!flag) {
				CalculateSumAssured();
			} else {
				if (flag) {
					focusedView = txtSumAssured;
				}
			}
		} else if (v.getId() == txtSumDAB.getId()) {
			if (!flag) {
				validateDAB();
			} else {
				if (flag){
					if (planModel.isDABValidated()) {
						setDABValue(String.valueOf(planModel.getSumDAB())); 
					} 
					focusedView = txtSumDAB;
				}
			}
		} else if (v.getId() == txtSumTR.getId()) {
			if (!flag) {
				validateTR();
			} else {
				if (flag) {
					if (planModel.isTRValidated()) {
						setTRValue(String.valueOf(planModel.getSumTR()));
					} 
					focusedView = txtSumTR;
				}
			}
		} else if (v.getId() == txtSumCIR.getId()) {
			if (!flag) {
				validateCIR();
			} else {
				if (flag) {
					if (planModel.isCIRValidated()) {
						setCIRValue(String.valueOf(planModel.getSumCIR()));
						planModel.setCIRValidated(true);
					} 
					focusedView = txtSumCIR;
				}
			}
		}
	}

	private String getSumOptionValue() {
		return spinnerSumOption.getSelectedItem().toString();
	}
	
	/**
	 * Sets the header to match the chosen interpretation and clears the field. Clearing starts the
	 * watcher, which sets sumAssured to Long.MIN_VALUE, and setSumAssured(0) then overrides that.
	 */
	private void setSumOption() {
		if(getSumOptionValue().contains("Sum")) {
			sumHead_tv.setText(getResources().getString(R.string.sum_assured));
		} 
		else if(getSumOptionValue().contains("Premium")) {
			sumHead_tv.setText(getResources().getString(R.string.premium));
		} 
		else if(getSumOptionValue().contains("Maturity")) {
			sumHead_tv.setText(getResources().getString(R.string.maturity_amnt));
		}
		txtSumAssured.setText("");
		setSumAssured(0);
	}
	
	private long getSumAssured() {
		return sumAssured;
	}

	private void setSumAssured(long sumAssured) {
		this.sumAssured = sumAssured;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}
	
	/**
	 * Returns the raw number typed in the sum field, or 0 if it cannot be parsed.
	 */
	private long getEnteredSum() {
		long entered_sAmnt = 0;
		try {
				entered_sAmnt = Long.parseLong(txtSumAssured.getText().toString());
		} catch(Exception ex) {
			;
		}
		return entered_sAmnt;
	}
	
	/**
	 * Converts the typed number into sumAssured according to the sum option, then validates it. If
	 * no option matches, sumAssured is left unchanged, but the FAB is still refreshed.
	 */
	private void CalculateSumAssured() {		
		if(getSumOptionValue().contains("Sum")) {
			setSumAssured(getEnteredSum());
			validateSumAssured();
		} 
		else if(getSumOptionValue().contains("Premium")) {

			// "All" matches no entry in setModeYears, so the reverse calculation uses Yearly in
			// that case.
			if(getMode().equalsIgnoreCase("All")) {
				setModeYears("Yearly");
				planModel.setMode("Yearly");
			} else {
				setModeYears(getMode());
				planModel.setMode(getMode());
			}
			planModel.setPpt(getPpt());			
			// The entered premium is annualised; for example, 2500 in Quarterly mode times
			// modeFactor 4 gives 10000.
			planModel.setEntered_sum((getEnteredSum() * modeFactor));
			Long rsum = premiumCalculator.calculateReverseSum();
			// A reverse sum at or below the plan minimum is raised to the minimum; for example, if
			// the minimum were 100000, a result of 80000 would become 100000.
			rsum = rsum <= defVal_14.getSumAssuredMin() ? defVal_14.getSumAssuredMin() : rsum;
			setSumAssured(rsum);
			validateSumAssured();
		} else if (getSumOptionValue().contains("Maturity")) {
			// Derives the sum from the entered maturity amount using the term and the current
			// bonus and FAB values, then applies the same minimum.
			long rMAmnt = maturity.getSumFromMaturity(plan, getEnteredSum(), getTerm(), getBonus(), getFAB());
			rMAmnt = rMAmnt <= defVal_14.getSumAssuredMin() ? defVal_14.getSumAssuredMin() : rMAmnt;
			setSumAssured(rMAmnt);
			validateSumAssured();
		}
		// The FAB column and value follow whichever sum was just stored.
		planModel.setFABColumn(getSumAssured());
		setFABValue();
	}
	
	public ArrayList<BIMData> getPremiumData() {
		return this.premiumData;
	}
	
		/**
		 * Builds one 18-column row for each BIMData marked as preview-selected. Column 0 is its
		 * 1-based position, column 4 is "term/ppt" (for example "20/15"), and column 17 is the
		 * second service-tax entry. Any exception ends the loop and returns the rows built so far.
		 */
		private ArrayList<String[]> getTotalPlanDetails() {
			ArrayList<String[]> total = new ArrayList<String[]>();
			int totalSize = 18;
			String[] eachPlan = null;
			try{
			for(int inc=0; inc < premiumData.size(); inc++) {
				if(premiumData.get(inc).isPreviewSelected()) {
					eachPlan = new String[totalSize];
					eachPlan[0] = String.valueOf(inc+1);
					eachPlan[1] = String.valueOf(premiumData.get(inc).getStrDate());
					eachPlan[2] = String.valueOf(premiumData.get(inc).getAge());
					eachPlan[3] = String.valueOf(premiumData.get(inc).getPlan());
					eachPlan[4] = String.valueOf(premiumData.get(inc).getTerm())+ "/" +String.valueOf(premiumData.get(inc).getPpt());
					eachPlan[5] = String.valueOf(premiumData.get(inc).getMode());
					eachPlan[6] = String.valueOf(premiumData.get(inc).getSumAssured());
					eachPlan[7] = String.valueOf(premiumData.get(inc).getBasicPremium());
					eachPlan[8] = String.valueOf(premiumData.get(inc).getRiderPremium());
					eachPlan[9] = String.valueOf(premiumData.get(inc).getTotalPremium());
					eachPlan[10] = String.valueOf(premiumData.get(inc).getSumDAB());
					eachPlan[11] = String.valueOf(premiumData.get(inc).getSumTR());
					eachPlan[12] = String.valueOf(premiumData.get(inc).getSecondPremium());
					eachPlan[13] = String.valueOf(premiumData.get(inc).getJointLifeAge());     
					eachPlan[14] = String.valueOf(premiumData.get(inc).isPwbTaken());					
					eachPlan[15] = String.valueOf(premiumData.get(inc).getSumCIR());
					eachPlan[16] = String.valueOf(premiumData.get(inc).getYieldOption());
					eachPlan[17] = String.valueOf(premiumData.get(inc).getServiceTax()[1]);					
					total.add(eachPlan);
				}
			}
			}catch(Exception ex) {}
			return total;
		}
	
	private String getDateOfBirth() {
		return txtDate.getText().toString();
	}
	
	/**
	 * The picker opens at today's date; any other id gives no dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			return new DatePickerDialog(this, datePickerListener, year,
					month, day);
		}
		return null;
	}
	
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		// when dialog box is closed, below method will be called.
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			// The picked date is also stored in the activity's year, month and day fields.
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;
			
			String _year = String.valueOf(year);
			String _month = String.valueOf(month + 1);
			String _day = String.valueOf(day);
			
			// The month is 0-based, so indices below 9 (up to September) get a leading zero: index
			// 2 and day 7 give "07/03/" followed by the year.
			_month = month < 9 ? "0" + _month : _month;
			_day  = day < 10 ? "0" + _day : _day;
			txtDate.setText(_day + "/" + _month + "/" + _year);
			
			// Selecting the matching age then starts the age callback.
			getProperAge();
		}
	};
	
	/**
	 * DateCalc computes the age from the date-of-birth text. An out-of-range age shows a toast,
	 * but the spinner selection is still attempted with the adapter's position for that string.
	 */
	private void getProperAge() {
		String age = dateCalc.getCurrentAge(plan, getDateOfBirth());
		if(Integer.parseInt(age) < minAge || Integer.parseInt(age) > maxAge) {
			Toast.makeText(getApplicationContext(), "Please select age between "+String.valueOf(minAge)+" to "+String.valueOf(maxAge), Toast.LENGTH_SHORT).show();
		}
		
		spinnerPos = adapterAge.getPosition(age);
		spinnerAge.setSelection(spinnerPos);
	}
	
	/**
	 * A static nested class, so it holds the activity only through attach. It reads the activity's
	 * static fields modePremium, medical_reqired and the plan lists when building the extras.
	 */
	public static class WSTask extends AsyncTask<Void, Integer, Void> {
		
		private En_914 activity = null;
		private boolean isFinished;		
		private String exception = null;
		private Intent intent = null;
		
		public void attach(En_914 activity) {  
			this.activity = activity ;
		}
		
		public void detach() {  
			this.activity = null ;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myPd_ring = ProgressDialog.show(activity, "Please wait",
					"Calculation in Process....", true);
			myPd_ring.setCancelable(true);
			myPd_ring.setInverseBackgroundForced(true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The target intent is created in the background, and calculatePreviewData adds the
			// model to it.
			intent  = new Intent(activity, IdeaMixActivity.class);
			exception = calculatePreviewData(activity, intent);
			Bundle bun = new Bundle();
			bun.putStringArrayList("planlist", myPlanArray);
			bun.putStringArrayList("planNolist", myPlanNoArray);
			bun.putStringArrayList("modePrem", modePremium);
			bun.putString("medical", medical_reqired);
			bun.putString("agntCpy", "true");			
			// The plan detail rows are computed from the activity's premiumData.
			this.intent.putExtra("plansDetails", activity.getTotalPlanDetails());
			this.intent.putExtra("bundle", bun);			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// On completion, the dialog is dismissed, then either the error message is shown as an
			// alert or IdeaMixActivity is started.
			isFinished = true;
			myPd_ring.dismiss();
			if(exception != null) {
				CustomAlert.getAlert(exception, activity);
			} else {
				activity.startActivity(intent);
			}
		}
		
		public boolean isFinished() {
			return this.isFinished;
		}
		
		public void setFinished() {
			this.isFinished = true;
		}

	}
	
	/**
	 * Returns null on success and otherwise a message to show. It uses the name and age of the
	 * first BIMData and succeeds only when calculateSpecificPlan returns a positive value, in
	 * which case it stores the model under "model" in the "bun" extra.
	 */
	private static String calculatePreviewData(En_914 context, Intent intent) {
		if(!context.getPremiumData().isEmpty()) {
				Bundle bun = new Bundle();
				IdeaMixModel calcModel = new IdeaMixModel(context.getPremiumData().get(0).getName(), context.getPremiumData().get(0).getAge());
				String path = "/data/data/" + context.getPackageName() + "/databases/";
				calculator = new IdeaMixCalculator(context.getApplicationContext(), path, context.getPremiumData(), calcModel);
				if(calculator.calculateSpecificPlan() > 0) {
					bun.putSerializable("model", calcModel);
					intent.putExtra("bun", bun);
					return null;
				} else {
					return "Please Correct your Values.";
				}
		} else {
			return "Please Fill Full Details for Plan Presentation!";
		}
	}
	
	/**
	 * Starts a new list and resets the calculator so the first mode is computed from scratch.
	 */
	private void getModeWisePremium() {
		modePremium = new ArrayList<String>();
		premiumCalculator.resetPremiumCalc();
		getpremium();
	}

	/**
	 * Computes the total for each of the six mode names in a fixed order and adds service tax
	 * using entry 0 of the service-tax values. Resetting between modes keeps one mode's result
	 * from carrying into the next.
	 */
	public void getpremium() { 		
				// yearly
				yearly_pre =  getPremiumByMode("Yearly");
				modePremium.add(Utilities.getPremiumWithST(yearly_pre, defVal_14.getServiceTax()[0]));
				
				premiumCalculator.resetPremiumCalc();
				// halfyearly 
				halfyearly_pre = getPremiumByMode("Half Yearly");
				modePremium.add(Utilities.getPremiumWithST(halfyearly_pre, defVal_14.getServiceTax()[0]));
				
				premiumCalculator.resetPremiumCalc();
				// quarterly
				quarterly_pre = getPremiumByMode("Quarterly");
				modePremium.add(Utilities.getPremiumWithST(quarterly_pre, defVal_14.getServiceTax()[0]));
				
				premiumCalculator.resetPremiumCalc();
				// monthly
				monthly_pre = getPremiumByMode("Monthly");
				modePremium.add(Utilities.getPremiumWithST(monthly_pre, defVal_14.getServiceTax()[0]));
				
				premiumCalculator.resetPremiumCalc();
				// monthly ecs
				sss_pre = getPremiumByMode("Monthly ECS");
				modePremium.add(Utilities.getPremiumWithST(sss_pre, defVal_14.getServiceTax()[0]));
				
				premiumCalculator.resetPremiumCalc();
				// sss
				sss_pre = getPremiumByMode("SSS");
				modePremium.add(Utilities.getPremiumWithST(sss_pre, defVal_14.getServiceTax()[0]));
				
				premiumCalculator.resetPremiumCalc();
	}
	
	/**
	 * Points planModel at the given mode, updates the mode years only when the name differs from
	 * the last one used, and returns the calculator's total for that mode.
	 */
	private int getPremiumByMode(String modeName) { 
		planModel.setMode(modeName);
		if (oldMode != modeName) {
			setModeYears(modeName);
			oldMode = modeName;
		}
		return premiumCalculator.getTotalPremium();
	}
	
	/**
	 * The same table as setModeYears(), for a given name instead of the spinner. A name it does
	 * not match, such as "All", keeps the previous years and factor.
	 */
	private void setModeYears(String modeName) {
		if (modeName.equalsIgnoreCase("Yearly")) {
			years = 1.0;
			modeFactor = 1;
		} else if (modeName.equalsIgnoreCase("Half Yearly")) {
			years = 0.5;
			modeFactor = 2;
		} else if (modeName.equalsIgnoreCase("Quarterly")) {
			years = 0.25;
			modeFactor = 4;
		} else if (modeName.equalsIgnoreCase("Monthly")) {
			years = 1 / 12.0;
			modeFactor = 12;
		} else if (modeName.equalsIgnoreCase("Monthly ECS")) {
			years = 1 / 12.0;
			modeFactor = 12;
		} else if (modeName.equalsIgnoreCase("SSS")) {
			years = 1 / 12.0;
			modeFactor = 12;
		}
		planModel.setModeYears(years);
	}

	
}
