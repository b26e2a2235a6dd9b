/*
 * Drives an input form for one plan. It loads age, mode, term and PPT choices from a DefaultValues
 * built on a shared PlanModel, checks the sum assured and the DAB, TR and CIR rider sums through a
 * PlanValidator, and prices them with a PremiumCalculator. Spinner selections, focus changes and
 * text watchers all write into that one PlanModel, and its validated flags gate both ways out of
 * the form. The back button packs a BIMData into the activity result and finishes. The preview
 * button fills the same BIMData, then a WSTask runs the IdeaMixCalculator off the UI thread and
 * opens IdeaMixActivity with the results.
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
import android.widget.CheckBox;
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
 * The suppression covers the deprecated showDialog and onCreateDialog pair used for the date
 * picker. The class is its own listener for focus, selection, touch, click and editor events, so
 * each callback branches on the id of the view that fired it.
 */
@SuppressWarnings("deprecation")
public class Mb_863 extends Activity implements View.OnFocusChangeListener, AdapterView.OnItemSelectedListener, View.OnTouchListener, View.OnClickListener, TextView.OnEditorActionListener {
	private Spinner spinnerSumOption;
	private Spinner spinnerPPT;
	private EditText txtName;
	private EditText txtSumAssured;
	private EditText txtDate;
	private Spinner spinnerStlmnt;
	private Spinner spinnerAge;
	private Spinner spinnerAgeExtra;
	private Spinner spinnerPreCount;
	private Spinner spinnerAPYear;
	private LinearLayout policyDuty_ll, linLayoutTax;
	private Spinner spinnerPolicyDuty;
	private EditText txtSumDAB;
	private EditText txtSumCIR;
	private Spinner spinnerCirGender;

	private EditText txtSumTR;
	private EditText txtBonus;
	private EditText txtFab;
	private Spinner spinnerMode;
	private Spinner spinnerPWB;
	private ImageButton dateBtn;
	private TextView plan_tv;
	private Button btnBack;
	private ImageView img_info;
	private Button btnPreview;

	private Bundle bundle;

	/**
	 * plan is fixed in onCreate. minAge and maxAge bound both the age spinner entries and the
	 * date-of-birth check run before either exit.
	 */
	private int plan, minAge, maxAge;
	private Spinner spinnerTerm;
	private ArrayAdapter<String> adapterAge;
	private DateCalc dateCalc;

	/**
	 * Last sum or rider field that gained focus. Both exits call clearFocus on it first, so its
	 * focus-loss validation runs before the validated flags are read.
	 */
	private View focusedView;

	private Spinner rider_option_spinner;
	/**
	 * The last date picked; month is zero-based, as DatePicker reports it, and the padding test in
	 * datePickerListener depends on that.
	 */
	private int year;
	private int month;
	private int day;
	private String mode;
	private String[] arrAge;
	/**
	 * Last mode, sum and term seen. The empty string and -1 mean none seen yet, so a first real
	 * value counts as a change.
	 */
	private String oldMode = "";
	private long oldSumAssured = -1L;
	private int oldTerm = -1;
	private CheckBox chkContinuation;
	private TextView dab_txtV;
	private TextView sumHead_tv;

	private int term = 0;
	/**
	 * Last rider sums that passed validation, starting at -1 for none.
	 */
	private long oldSumDab = -1;
	private long oldSumTR = -1;
	private long oldSumCIR = -1;

	private PremiumCalculator premiumCalculator;
	protected boolean isSumInitlized;
	private DefaultValues defVal;
	private PlanValidator validator;
	private EditText etTax;

	private MedicalReq medical_req;
	/**
	 * Static so the static WSTask can read it. Each preview overwrites it, so it only holds the
	 * latest form's value.
	 */
	private static String medical_reqired;

	private PlanModel planModel;
	private GetMaturity maturity;
	private static IdeaMixCalculator calculator;
	private ArrayList<BIMData> premiumData;

	/**
	 * Six premiums with service tax added, in the order Yearly, Half Yearly, Quarterly, Monthly,
	 * Monthly ECS and SSS. getModeWisePremium rebuilds the list, and the preview passes it on as
	 * "modePrem".
	 */
	private static ArrayList<String> modePremium;
	/**
	 * One-entry lists naming this plan, filled in onCreate and passed to the preview as "planlist"
	 * and "planNolist".
	 */
	private static ArrayList<String> myPlanNoArray;
	private static ArrayList<String> myPlanArray;

	private int yearly_pre = 0;
	private int halfyearly_pre = 0;
	private int quarterly_pre = 0;
	private int monthly_pre = 0;
	/**
	 * Holds the Monthly ECS premium at first and is then overwritten with the SSS premium.
	 */
	private int sss_pre = 0;

	/**
	 * Position of the age picked from the date of birth; it is -1 when that age is not in the
	 * spinner list.
	 */
	private int spinnerPos;

	/* Table name for main plan */
	private final String TABLE_PLAN = "PLANS";

	/* Table for rates */
	private final String TABLE_RATES = "RATES_863";

	/* Rider table for cir and tr */
	private final String TABLE_CIR = "CIR_863";
	private final String TABLE_TR = "TR_863";

	private final String TABLE_RIDER = "CRITICAL_PWB";
	private final String TABLE_RIDER_A = "SLRIDERMAS";
	
	/* Table for rebate */
	private final String TABLE_REBATE = "REBATE";

	/**
	 * Fraction of a year per instalment and instalments per year for the current mode. For
	 * example, Quarterly gives 0.25 and 4. The defaults are the Yearly values.
	 */
	private double years = 1.0;
	private int modeFactor = 1;

	/**
	 * Builds the model objects, then the views, then the listeners, and applies the caller's flags
	 * last. The caller must pass a Bundle extra named "bundle", because both enable methods read
	 * from it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form);
		
		/* Reading and Setting Values from the previous Activity */
		bundle = this.getIntent().getBundleExtra("bundle");

		plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
		plan_tv.setText("863 (Dhan Rekha)");
		plan = 863;
		

		myPlanArray = new ArrayList<String>();
		myPlanNoArray = new ArrayList<String>();
		myPlanArray.add("863 (Dhan Rekha)");
		myPlanNoArray.add("863");

		/* Database path */
		String databasePath = "/data/data/" + getPackageName() + "/databases/";

		// PlanModel is built first because DefaultValues, PlanValidator and PremiumCalculator all
		// take it. They get this same instance, so flags the validator sets are seen by the
		// calculator and by this form.
		planModel = new PlanModel(TABLE_RATES, TABLE_CIR, TABLE_TR, TABLE_RIDER, TABLE_RIDER_A, TABLE_PLAN, TABLE_REBATE, databasePath, plan);

		/* DefValue */
		defVal = new ValuesPlan_14(getApplicationContext(), databasePath, planModel);

		/* Validator */
		validator = new PlanValidator(getApplicationContext(), planModel, defVal);

		/* Premium Calculator */
		premiumCalculator = new PremiumCalculator(getApplicationContext(), defVal, planModel, validator);

		dateCalc = new DateCalc();
		medical_req = new MedicalReq();
		maturity = new GetMaturity(getApplicationContext(), databasePath);

		/* Initializing Array */
		initArrays();

		/* Initializing Fields */
		initFields();

		/* Add Listeners */
		addListeners();

		// Runs after initFields so that the age spinner, name field and buttons already exist.
		enableDisabeAge(bundle);
		enableDisableButton(bundle);

	}

	/**
	 * Fills arrAge with every age from minAge to maxAge as text. For example, 18 to 65 gives 48
	 * entries, "18" through "65". maxAge must not be below minAge - 1, or the array size is
	 * negative.
	 */
	private void initArrays() {
		minAge = defVal.getAgeMin();
		maxAge = defVal.getAgeMax();
		arrAge = new String[maxAge - minAge + 1];
		int index = 0;
		for (int age = minAge; age <= maxAge; age++) {
			arrAge[index++] = String.valueOf(age);
		}
	}

	/**
	 * Only the age and mode spinners get adapters here. The term adapter comes from
	 * initTermSpinner and the PPT adapter from a term selection, so spinnerTerm has no selection
	 * at first. The null checks in validateSumAssured and the mode branch rely on that.
	 */
	private void initFields() {
		img_info = (ImageView) findViewById(R.id.info_imageView);
		chkContinuation = (CheckBox) findViewById(R.id.conti_cb);
		spinnerAge = (Spinner) findViewById(R.id.age_spinner);
		spinnerAgeExtra = (Spinner) findViewById(R.id.age_ex_spinner);
		spinnerTerm = (Spinner) findViewById(R.id.term_spinner);
		spinnerPPT = (Spinner) findViewById(R.id.ppt_spinner);
		spinnerPreCount = (Spinner) findViewById(R.id.nop_spin);
		spinnerMode = (Spinner) findViewById(R.id.mode_spinner);
		spinnerAPYear = (Spinner) findViewById(R.id.year_spin);
		spinnerPWB = (Spinner) findViewById(R.id.pwb_cir_spinner);
		// PWB stays disabled here. Its selection is still checked against the CIR sum in
		// onItemSelected.
		spinnerPWB.setEnabled(false);

		spinnerCirGender = (Spinner) findViewById(R.id.cir_gender_spinner);
		spinnerCirGender.setVisibility(View.VISIBLE);
		findViewById(R.id.gender_ll).setVisibility(View.VISIBLE);
		findViewById(R.id.ad_db_ll).setVisibility(View.VISIBLE);
		findViewById(R.id.bonus_tl).setVisibility(View.GONE);
		rider_option_spinner = (Spinner) findViewById(R.id.rider_option_spinner);
		dab_txtV = (TextView) findViewById(R.id.dab_txtV);
		spinnerStlmnt = (Spinner) findViewById(R.id.stlmnt_spinner);
		spinnerSumOption = (Spinner) findViewById(R.id.sumOption_spinner);
		spinnerPolicyDuty = (Spinner) findViewById(R.id.policyDuty_spinner);
		spinnerPolicyDuty.setEnabled(false);

		policyDuty_ll = (LinearLayout) findViewById(R.id.policyDuty_ll);
		policyDuty_ll.setVisibility(View.VISIBLE);
		sumHead_tv = (TextView) findViewById(R.id.sum_txtv);

		adapterAge = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrAge);
		adapterAge.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		/* Data for Spinners MODE */
		ArrayAdapter<String> adapterMode = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, defVal.getPlanModes());
		adapterMode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerAge.setAdapter(adapterAge);
		spinnerMode.setAdapter(adapterMode);

		txtName = (EditText) findViewById(R.id.name_etxt);
		txtSumAssured = (EditText) findViewById(R.id.sum_etxt);
		txtDate = (EditText) findViewById(R.id.dob_eTxt);
		dateBtn = (ImageButton) findViewById(R.id.datePic);

		linLayoutTax = (LinearLayout) findViewById(R.id.tax_ll);
		etTax = (EditText) findViewById(R.id.tax_edit_text);
		etTax.setText(String.valueOf(30));

		txtSumDAB = (EditText) findViewById(R.id.dab_etxt);
		txtSumDAB.setTextColor(Color.BLACK);
		txtSumCIR = (EditText) findViewById(R.id.cir_etxt);
		txtSumCIR.setTextColor(Color.BLACK);
		txtSumTR = (EditText) findViewById(R.id.tr_etxt);
		txtSumTR.setTextColor(Color.BLACK);

		txtBonus = (EditText) findViewById(R.id.bonus_etxt);
		// Bonus and FAB start at "0" so that getBonus and getFAB parse a number before a term
		// selection loads the defaults.
		txtBonus.setText("0");

		txtFab = (EditText) findViewById(R.id.fab_etxt);
		txtFab.setText("0");

		// The checkbox cannot take focus, so tapping it does not pull focus from a sum field and
		// start that field's focus-loss validation.
		chkContinuation.setFocusable(false);
		chkContinuation.setFocusableInTouchMode(false);
		btnBack = (Button) findViewById(R.id.button1);
		btnPreview = (Button) findViewById(R.id.preview_btn);
	}

	/**
	 * Each sum field gets a text watcher, which clears its validated flag on edit, and a focus
	 * listener, which validates it when focus leaves.
	 */
	private void addListeners() {
		txtSumAssured.addTextChangedListener(new MyTextWatcher(txtSumAssured));
		txtSumDAB.addTextChangedListener(new MyTextWatcher(txtSumDAB));
		txtSumTR.addTextChangedListener(new MyTextWatcher(txtSumTR));
		txtSumCIR.addTextChangedListener(new MyTextWatcher(txtSumCIR));

		spinnerTerm.setOnItemSelectedListener(this);
		spinnerMode.setOnItemSelectedListener(this);
		spinnerAPYear.setOnItemSelectedListener(this);
		spinnerPreCount.setOnItemSelectedListener(this);
		spinnerPWB.setOnItemSelectedListener(this);
		spinnerAge.setOnItemSelectedListener(this);
		spinnerSumOption.setOnItemSelectedListener(this);
		spinnerStlmnt.setOnItemSelectedListener(this);
		rider_option_spinner.setOnItemSelectedListener(this);

		txtSumAssured.setOnFocusChangeListener(this);
		txtSumDAB.setOnFocusChangeListener(this);
		txtSumTR.setOnFocusChangeListener(this);
		txtSumCIR.setOnFocusChangeListener(this);
		txtDate.setOnFocusChangeListener(this);
		dateBtn.setOnClickListener(this);
		img_info.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnPreview.setOnClickListener(this);
		btnBack.setOnTouchListener(this);
		btnPreview.setOnTouchListener(this);
		chkContinuation.setOnClickListener(this);

	}

	/**
	 * Pushes spinner values into the model, checks every validated flag and returns the filled
	 * BIMData to the caller. If any value is invalid, it shows a toast and the form stays open.
	 */
	private void goBack() {
		if (focusedView != null) {
			focusedView.clearFocus();
		}
		// These values must be in the model before the validity check, because initBundle reads
		// premiums that the calculator computes from the model.
		planModel.setPpt(getPpt());
		planModel.setAgeExtra(getExtraAge());
		planModel.setPolicyDuty(getPolicyDuty());
		planModel.setTakenDABRider(getDabRiderOption());
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		BIMData data = new BIMData();
		// Needs the sum, age and all three rider flags validated and a resolved sum other than 0.
		if (planModel.isSAValidated() && planModel.isAgeValidated() && getSumAssured() != 0L
				&& planModel.isDABValidated() && planModel.isTRValidated() && planModel.isCIRValidated()) {
			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());
			planModel.setGender(getGender());
			
			// A CIR sum under the plan minimum, 0 included, resets the calculator before
			// initBundle reads its premiums.
			if(getCIRSum() < (defVal.getCIRMin())){
				premiumCalculator.resetPremiumCalculator();
			}
			
			initBundle(data);
			bundle.putSerializable("bim", data);
			intent.putExtra("bundle", bundle);
			// The data travels under "bundle" and then "bim", with RESULT_CANCELED as the result
			// code.
			setResult(RESULT_CANCELED, intent);
			finish();
		} else {
			Toast.makeText(getApplicationContext(), "Some values are Invalid.Enter right values.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Same checks as goBack, but it then starts the background preview calculation instead of
	 * finishing.
	 */
	private void getPreview() {

		System.gc();
		if (focusedView != null) {
			focusedView.clearFocus();
		}
		planModel.setPpt(getPpt());
		planModel.setAgeExtra(getExtraAge());
		planModel.setPolicyDuty(getPolicyDuty());
		planModel.setTakenDABRider(getDabRiderOption());

		// setModeYears stores the selected mode's year fraction before the mode is written, and
		// the calculator is reset before initBundle reads its premiums.
		setModeYears();
		planModel.setMode(getMode());
		premiumCalculator.resetPremiumCalc();

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		BIMData data = new BIMData();

		// Computed before the validity check and stored in the static field that WSTask puts into
		// the preview bundle.
		getMedicalReq();

		if (planModel.isSAValidated() && planModel.isAgeValidated() && getSumAssured() != 0L
				&& planModel.isDABValidated() && planModel.isTRValidated() && planModel.isCIRValidated()) {
			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());
			planModel.setGender(getGender());
			initBundle(data);

			// Static, so it applies to every BIMData, not only this one.
			BIMData.setTaxLimit(45000);
			premiumData = new ArrayList<BIMData>();
			premiumData.add(data);

			// The task is kept in wsTask so onDestroy can cancel it. attach must come before
			// execute, because onPreExecute uses the activity to show the dialog.
			WSTask task = new WSTask();
			task.attach(this);
			wsTask = task;
			task.execute();
		} else {
			Toast.makeText(getApplicationContext(), "Some values are Invalid.Enter right values.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Copies the form values and the calculator's premiums into data. The order matters:
	 * modeFactor is stored before getModeWisePremium runs, because that call moves modeFactor
	 * through the other modes.
	 */
	private void initBundle(BIMData data) {
		data.setName(getName());
		data.setStrDate(getDate());
		data.setAge(getAge());
		data.setPlan(getPlan());
		data.setTerm(getTerm());
		data.setPpt(getPpt());
		data.setMode(getMode());
		// The resolved sum is a long and is cut to int here.
		data.setSumAssured((int) getSumAssured());
		data.setBasicPremium(premiumCalculator.getBasicPremium());

		data.setDAB_TYPE(getDabRiderOption());
		// The rider and RWB premiums are added before rounding. For example, 1234.4 plus 100.3 is
		// 1334.7, which rounds to 1335.
		data.setRiderPremium((int) Math.round(premiumCalculator.getRiderPremium() + premiumCalculator.getPremiumRWB()));
		data.setTotalPremium(premiumCalculator.getTotalPremium());
		// Single mode has no later premium, so the second premium is 0.
		if (getMode().equalsIgnoreCase("Single")) {
			data.setSecondPremium(0);
		} else {
			data.setSecondPremium(premiumCalculator.getSubYearPremium());
		}
		data.setBonus(getBonus());
		data.setFab(getFAB());
		data.setStlmntYr(getStlmntYr());
		data.setSumDAB((int) planModel.getSumDAB());
		data.setSumTR((int) planModel.getSumTR());
		data.setSumCIR((int) planModel.getSumCIR());
		data.setYieldOption(getYieldOption());
		data.setServiceTax(defVal.getServiceTax());

		BIMData.setTax(getTax());
		data.setModeFactor(modeFactor);
		data.setDabPremium((int) CustomMath.round(premiumCalculator.getPremiumDAB(), 0));
		data.setCirPremium((int) CustomMath.round(premiumCalculator.getPremiumCIR(), 0));
		data.setTrPremium((int) CustomMath.round(premiumCalculator.getPremiumTermRider(), 0));
		// Only non-Single modes get the six mode-wise premiums. Single forces the mode factor back
		// to 1 on both the field and data.
		if (!getMode().equalsIgnoreCase("Single")) {
			getModeWisePremium();
		} else {

			modeFactor = 1;
			data.setModeFactor(1);
		}
		data.setModeWisePremium(modePremium);
	}

	private String getYieldOption() {
		return ((Spinner) findViewById(R.id.yield_spinner)).getSelectedItem().toString();
	}

	/**
	 * The age is passed for both age arguments. A result of at most one character, including
	 * empty, is shown as "N/A".
	 */
	private void getMedicalReq() {
		medical_reqired = medical_req.MedicalRequirements(plan, String.valueOf(getSumAssured()), String.valueOf(getTRSum()), String.valueOf(getAge()), String.valueOf(getAge()));
		if (medical_reqired.length() <= 1)
			medical_reqired = "N/A";

	}

	/**
	 * The model's term must already be set, since the term branch of onItemSelected calls this
	 * right after setTerm. A new adapter replaces the PPT list and its selection.
	 */
	private void initPPTSpinner() {
		defVal.setPpt();
		String ppt[] = defVal.getPpt();

		ArrayAdapter<String> adapterPPT = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ppt);
		adapterPPT.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPPT.setAdapter(adapterPPT);

	}

	/**
	 * The mode is written into the model before defVal.setTerms(), so the rebuilt term list
	 * reflects the current mode.
	 */
	private void initTermSpinner() {
		planModel.setMode(getMode());
		defVal.setTerms();
		String terms[] = defVal.getTerms();

		ArrayAdapter<String> adapterTerm = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, terms);
		adapterTerm.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTerm.setAdapter(adapterTerm);
	}

	/**
	 * Unlike the overload taking a mode string, this reads the mode spinner. A mode that none of
	 * the branches matches, such as "Single", keeps the previous years and modeFactor, and that
	 * value is still passed to the model.
	 */
	private void setModeYears() {
		String selectedMode = spinnerMode.getSelectedItem().toString();
		if (selectedMode.equalsIgnoreCase("Yearly")) {
			years = 1.0;
			modeFactor = 1;
		} else if (selectedMode.equalsIgnoreCase("Half Yearly")) {
			years = 0.5;
			modeFactor = 2;
		} else if (selectedMode.equalsIgnoreCase("Quarterly")) {
			years = 0.25;
			modeFactor = 4;
		} else if (selectedMode.equalsIgnoreCase("Monthly")) {
			years = 1.0 / 12.0;
			modeFactor = 12;
		} else if (selectedMode.equalsIgnoreCase("Monthly ECS")) {
			years = 1.0 / 12.0;
			modeFactor = 12;
		} else if (selectedMode.equalsIgnoreCase("SSS")) {
			years = 1.0 / 12.0;
			modeFactor = 12;
		}

		planModel.setModeYears(years);
	}

	/**
	 * When the caller sets PLAN_ADDED, age and name come from the bundle and both are locked. A
	 * missing key reads as false, so both stay editable.
	 */
	private void enableDisabeAge(Bundle bundle) {
		boolean isNameAgeDisabled = bundle.getBoolean("PLAN_ADDED");
		if (isNameAgeDisabled) {
			try {
				int age = bundle.getInt("AGE");
				// getPosition returns -1 when the age is not in the list. The try block only logs
				// an exception and still locks the fields.
				int pos = ((ArrayAdapter<String>) spinnerAge.getAdapter()).getPosition(String.valueOf(age));
				spinnerAge.setSelection(pos);
				txtName.setText(bundle.getString("NAME"));
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		spinnerAge.setEnabled(!isNameAgeDisabled);
		txtName.setEnabled(!isNameAgeDisabled);
		txtName.setFocusable(!isNameAgeDisabled);
		txtName.setFocusableInTouchMode(!isNameAgeDisabled);
	}

	/**
	 * PLAN_SPECIFIC swaps the back button for the preview button and shows the tax field.
	 */
	private void enableDisableButton(Bundle bundle) {
		boolean isPlanspecfic = bundle.getBoolean("PLAN_SPECIFIC");
		if (isPlanspecfic) {
			btnBack.setVisibility(View.GONE);
			btnPreview.setVisibility(View.VISIBLE);
			linLayoutTax.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Enabling and focusability are switched together, so a disabled field also cannot take focus
	 * and start its focus-loss validation.
	 */
	private void enableDisableCIR(boolean val) {
		txtSumCIR.setEnabled(val);
		txtSumCIR.setFocusable(val);
		txtSumCIR.setFocusableInTouchMode(val);
	}

	private void enableDisableTR(boolean val) {
		txtSumTR.setEnabled(val);
		txtSumTR.setFocusable(val);
		txtSumTR.setFocusableInTouchMode(val);
	}

	private void enableDisableDAB(boolean val) {
		txtSumDAB.setEnabled(val);
		txtSumDAB.setFocusable(val);
		txtSumDAB.setFocusableInTouchMode(val);
		// The policy duty spinner follows the DAB field.
		spinnerPolicyDuty.setEnabled(val);
	}

	/**
	 * Today's date as day/month/year without zero padding; month 3, for example, appears as "3".
	 */
	public String getDate() {
		Calendar today = GregorianCalendar.getInstance();
		return today.get(Calendar.DAY_OF_MONTH) + "/" + (today.get(Calendar.MONTH) + 1) + "/" + today.get(Calendar.YEAR);
	}

	/**
	 * Validates only when the resolved sum changed and a term is selected. On success it applies
	 * the model's rider enable flags, resets DAB to the model's value and reloads FAB.
	 */
	private void validateSumAssured() {
		long sumAssured = getSumAssured();
		if (oldSumAssured != sumAssured && spinnerTerm.getSelectedItem() != null) {

			validator.validateSumAssured(getSumAssured());
			if (!planModel.isSAValidated()) {
				// Posted, so the focus request runs after the current focus or text event
				// finishes.
				txtSumAssured.post(new Runnable() {
					public void run() {
						txtSumAssured.requestFocus();

					}
				});
			} else {
				if (getSumAssured() < defVal.getTRMin())
					enableDisableTR(false);

				

				// The model's enable flags decide the final state of each rider field after
				// validation.
				enableDisableDAB(planModel.isEnableDAB());
				setDABValue(String.valueOf(planModel.getSumDAB()));

				enableDisableTR(planModel.isEnableTR());
				enableDisableCIR(planModel.isEnableCIR());

				// The FAB column depends on the sum, so the FAB default is re-read after it is
				// set.
				planModel.setFABColumn(sumAssured);

				// A new valid sum marks DAB, just reset above, as validated again. TR and CIR
				// fields holding a sum are validated again.
				validator.recheckRiders(0, txtSumTR.isEnabled() ? getTRSum() : 0,
						txtSumCIR.isEnabled() ? getCIRSum() : 0);
				setFABValue();
				oldSumAssured = sumAssured;

			}
		} else if (oldSumAssured == sumAssured) {
			// An unchanged sum is marked valid again, because the text watcher clears the flag on
			// every edit, even when the text ends up the same.
			planModel.setSAValidated(true);
		}
	}

	/**
	 * The bonus is reset in defVal before it is read, so the field shows the default for the
	 * current model state.
	 */
	private void setBonusValue() {
		defVal.resetBonus();
		int Bonuse = defVal.getBonus();
		txtBonus.setText(String.valueOf(Bonuse));
	}

	private void setFABValue() {
		defVal.resetFab();
		int fab = defVal.getFab();
		txtFab.setText(String.valueOf(fab));
	}


	/**
	 * Validates the age, then applies the model's enable flags to the three rider fields.
	 */
	private void validateAge() {
		validator.validateAge(getAge());
		enableDisableDAB(planModel.isEnableDAB());
		boolean isDABValidated = planModel.isDABValidated();
		planModel.setDABValidated(isDABValidated);
		boolean isTRValidated = planModel.isTRValidated();
		enableDisableTR(planModel.isEnableTR());
		planModel.setTRValidated(isTRValidated);
		boolean isCRValidated = planModel.isCIRValidated();
		enableDisableCIR(planModel.isEnableCIR());
		planModel.setCIRValidated(isCRValidated);
	}

	/**
	 * Focus is sent back to the CIR field while its sum is invalid. A valid sum is remembered in
	 * oldSumCIR.
	 */
	private void validateCIR() {
		long sumCIR = getCIRSum();
		validator.validateCIR(sumCIR);
		if (!planModel.isCIRValidated()) {
			txtSumCIR.post(new Runnable() {
				public void run() {
					txtSumCIR.requestFocus();

				}
			});
		} else {
			if (oldSumCIR != sumCIR && planModel.isCIRValidated()) {
				oldSumCIR = sumCIR;

			}
		}

		// A CIR sum of 0 sets PWB back to its first entry, since the PWB branch of onItemSelected
		// only accepts "YES" alongside a CIR sum.
		if (sumCIR == 0L) {
			spinnerPWB.setSelection(0);
		}
	}

	/**
	 * Same pattern as validateCIR, for the DAB sum.
	 */
	private void validateDAB() {
		long sumDAB = getDABSum();
		validator.validateDAB(sumDAB);
		if (!planModel.isDABValidated()) {
			txtSumDAB.post(new Runnable() {
				public void run() {
					txtSumDAB.requestFocus();

				}
			});
		} else {
			if (oldSumDab != sumDAB && planModel.isDABValidated()) {
				oldSumDab = sumDAB;

			}
		}
	}

	/**
	 * Same pattern as validateCIR, for the TR sum.
	 */
	private void validateTR() {
		long sumTR = getTRSum();
		validator.validateTR(sumTR);
		if (!planModel.isTRValidated()) {
			txtSumTR.post(new Runnable() {
				public void run() {
					txtSumTR.requestFocus();

				}
			});
		} else {
			if (oldSumTR != sumTR && planModel.isTRValidated()) {
				oldSumTR = sumTR;

			}
		}
	}

	public int getPlan() {
		return plan;
	}

	public String getMode() {
		return spinnerMode.getSelectedItem().toString();
	}

	private String getGender() {
		return spinnerCirGender.getSelectedItem().toString();
	}

	/**
	 * An empty or non-numeric text counts as 0. onCreate preloads 30.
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
	 * The age spinner entries are the numeric strings from arrAge, so the parse succeeds once the
	 * adapter is set.
	 */
	public int getAge() {
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}

	

	public String getExtraAge() {
		return spinnerAgeExtra.getSelectedItem().toString();
	}

	private String getName() {
		return txtName.getText() != null ? txtName.getText().toString() : "";
	}

	/**
	 * Empty or non-numeric bonus text counts as 0.
	 */
	private int getBonus() {
		int bonus = 0;
		try {
			bonus = Integer.parseInt(txtBonus.getText().toString());
		} catch (Exception e) {
		}
		return bonus;
	}

	private int getFAB() {
		int fab = 0;
		try {
			fab = Integer.parseInt(txtFab.getText().toString());
		} catch (Exception e) {
		}
		return fab;
	}

	/**
	 * Empty or non-numeric text counts as 0. The TR and CIR getters below work the same way.
	 */
	private long getDABSum() {
		long sum = 0L;

		try {
			sum = Long.parseLong(txtSumDAB.getText().toString());
		} catch (Exception e) {

		}
		return sum;
	}
	
	private long getTRSum() {
		long sum = 0L;

		try {
			sum = Long.parseLong(txtSumTR.getText().toString());
		} catch (Exception e) {

		}
		return sum;
	}

	private long getCIRSum() {
		long sum = 0L;

		try {
			sum = Long.parseLong(txtSumCIR.getText().toString());
		} catch (Exception e) {

		}
		return sum;
	}

	private String getDabRiderOption() {
		return rider_option_spinner.getSelectedItem().toString();
	}

	public String getPolicyDuty() {
		return spinnerPolicyDuty.getSelectedItem().toString();
	}

	/**
	 * Throws if the PPT spinner has no selection yet. The PPT adapter is only set after a term is
	 * selected.
	 */
	private int getPpt() {
		return Integer.parseInt(spinnerPPT.getSelectedItem().toString());
	}

	private int getTerm() {

		return Integer.parseInt(spinnerTerm.getSelectedItem().toString());
	}

	private int getStlmntYr() {
		return Integer.parseInt(spinnerStlmnt.getSelectedItem().toString());
	}

	private void setDABValue(String dabVal) {
		txtSumDAB.setText(dabVal);
	}

	private void setTRValue(String trVal) {
		txtSumTR.setText(trVal);
	}

	private void setCIRValue(String cirVal) {
		txtSumCIR.setText(cirVal);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Plan details opens PlanDetailActivity with the plan number, and home acts as back. Both
		// cases then fall through to super.
		switch (item.getItemId()) {
		case R.id.plan_details:
			
				Intent i = new Intent(getBaseContext(), PlanDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("plan", String.valueOf(plan));
				i.putExtras(bundle);
				startActivity(i);
			break;
		case android.R.id.home:
			this.onBackPressed();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_plan_details, menu);
		return true;
	}

	/**
	 * Both exits first require the date of birth to give an age between minAge and maxAge. If the
	 * sum is not validated, they resolve it first, and goBack or getPreview checks the flags
	 * again.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == btnBack.getId()) {			
			if (Utilities.isDateValidate(plan,getDateOfBirth(), minAge, maxAge)) {
				if (planModel.isSAValidated()) {
					goBack();
				} else {
					CalculateSumAssured();
					goBack();
				}
			} else {
				Toast.makeText(getApplicationContext(), "Please select age between " + String.valueOf(minAge) + " to " + String.valueOf(maxAge), Toast.LENGTH_SHORT).show();
			}

		} else if (v.getId() == img_info.getId()) {
			Intent i = new Intent(getBaseContext(), PlanInfoDetails.class);
			Bundle bundle = new Bundle();
			bundle.putString("plan", String.valueOf(plan));
			i.putExtras(bundle);
			startActivity(i);
		} else if (v.getId() == btnPreview.getId()) {
			if (Utilities.isDateValidate(plan,getDateOfBirth(), minAge, maxAge)) {
				if (planModel.isSAValidated()) {
					getPreview();
				} else {
					CalculateSumAssured();
					getPreview();
				}
			} else {
				Toast.makeText(getApplicationContext(), "Please select age between " + String.valueOf(minAge) + " to " + String.valueOf(maxAge), Toast.LENGTH_SHORT).show();
			}
		} else if (v.getId() == dateBtn.getId()) {
			// Opens the dialog that onCreateDialog builds for DATE_DIALOG_ID.
			showDialog(DATE_DIALOG_ID);
		}
	}

	/**
	 * Turns the button text red while pressed and black on release. Returning false lets the click
	 * still reach onClick.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (view.getId() == btnBack.getId()) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				btnBack.setTextColor(Color.RED);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				btnBack.setTextColor(Color.BLACK);
			}
		} else if (view.getId() == btnPreview.getId()) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				btnPreview.setTextColor(Color.RED);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				btnPreview.setTextColor(Color.BLACK);
			}
		}

		return false;
	}

	/**
	 * Dispatches on which spinner changed. A mode change rebuilds the term list. A term change
	 * rebuilds PPT, bonus, FAB and the rider fields. An age change revalidates and rebuilds the
	 * terms and rider options.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long arg3) {
		if (parent.getId() == spinnerMode.getId()) {
			mode = getMode();
			planModel.setMode(mode);
			// Terms are only rebuilt once a term list exists, and oldMode records the mode
			// handled.
			if (oldMode != mode && spinnerTerm.getSelectedItem() != null) {
				setModeYears();
				initTermSpinner();
				oldMode = mode;
			}
		} else if (parent.getId() == spinnerTerm.getId()) {
			term = getTerm();
			planModel.setTerm(term);
			initPPTSpinner();
			setBonusValue();
			setFABValue();
			// A rider that does not apply is set to "0" and disabled. The watcher keeps the
			// validated flag for "0", so that rider does not block the exits.
			if (validator.isTRApplicable()) {
				enableDisableTR(true);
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
			String selectedItem = spinnerPWB.getSelectedItem().toString();
			boolean isChecked = false;
			// "YES" only counts when there is a CIR sum. Otherwise the spinner goes back to its
			// first entry and the model records no PWB.
			if (selectedItem.equalsIgnoreCase("YES")) {
				if (getCIRSum() == 0) {
					spinnerPWB.setSelection(0);
				}else{
				isChecked = true;
				}
			}

			planModel.setChkPWBSelected(isChecked);
		} else if (parent.getId() == spinnerAge.getId()) {
			planModel.setAge(getAge());
			validateAge();
			initTermSpinner();
			addItemsToRiderSpinner(rider_option_spinner);
		} else if (parent.getId() == rider_option_spinner.getId()) {
			planModel.setTakenDABRider(getDabRiderOption());
			String type = getDabRiderOption();
			// The DAB label follows the chosen rider option.
			if (type.equalsIgnoreCase("DAB")) {
				dab_txtV.setText("DAB");
			} else {
				dab_txtV.setText("AD & DB");
			}
		} else if (parent.getId() == spinnerSumOption.getId()) {
			setSumOption();
		} else if (parent.getId() == spinnerCirGender.getId()) {
			if (getGender().equalsIgnoreCase("Female")) {
				planModel.setSbIndex("1");
			} else {
				planModel.setSbIndex("2");
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	/**
	 * Entrants older than 55 get only "DAB". Otherwise "AD & DB" comes first and is selected by
	 * default. For example, age 56 gives one option and age 55 gives two.
	 */
	private void addItemsToRiderSpinner(Spinner riderSpinner) {
		List<String> dabRiderOptionsList = new ArrayList<String>();
		if (planModel.getAge() > 55) {
			dabRiderOptionsList.add("DAB");
		} else {
			dabRiderOptionsList.add("AD & DB");
			dabRiderOptionsList.add("DAB");
		}
		ArrayAdapter<String> rider = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, dabRiderOptionsList);
		rider.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		riderSpinner.setAdapter(rider);
	}

	/**
	 * Returns false so the default editor action runs.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}

	/**
	 * Losing focus validates the field. Gaining focus records it in focusedView, and for a valid
	 * rider it rewrites the model's sum into the field.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v.getId() == txtSumAssured.getId()) {
			// The sum is only resolved once the age is validated.
			if (!hasFocus && planModel.isAgeValidated()) {
				CalculateSumAssured();
			} else if (hasFocus) {
				focusedView = txtSumAssured;
			}
		} else if (v.getId() == txtSumDAB.getId()) {
			if (!hasFocus) {
				validateDAB();
			} else if (hasFocus) {
				if (planModel.isDABValidated()) {
					setDABValue(String.valueOf(planModel.getSumDAB()));
				}
				focusedView = txtSumDAB;
			}

		} else if (v.getId() == txtSumTR.getId()) {
			if (!hasFocus) {
				validateTR();
			} else if (hasFocus) {
				if (planModel.isTRValidated()) {
					setTRValue(String.valueOf(planModel.getSumTR()));
				}
				focusedView = txtSumTR;
			}
		} else if (v.getId() == txtSumCIR.getId()) {
			if (!hasFocus) {
				validateCIR();
			} else if (hasFocus) {
				if (planModel.isCIRValidated()) {
					setCIRValue(String.valueOf(planModel.getSumCIR()));
					planModel.setCIRValidated(true);
				}
				focusedView = txtSumCIR;
			}
		}
	}

	private String getSumOptionValue() {
		return spinnerSumOption.getSelectedItem().toString();
	}

	/**
	 * Picks the sum heading by testing for "Sum", then "Premium", then "Maturity" in the option
	 * text. It then clears the entry and sets the resolved sum to 0.
	 */
	private void setSumOption() {
		if (getSumOptionValue().contains("Sum")) {
			sumHead_tv.setText(getResources().getString(R.string.sum_assured));
		} else if (getSumOptionValue().contains("Premium")) {
			sumHead_tv.setText(getResources().getString(R.string.premium));
		} else if (getSumOptionValue().contains("Maturity")) {
			sumHead_tv.setText(getResources().getString(R.string.maturity_amnt));
		}

		txtSumAssured.setText("");
		setSumAssured(0L);
	}

	/**
	 * Returns the resolved sum, not the typed text. It stays at Long.MIN_VALUE until
	 * CalculateSumAssured or setSumOption sets it.
	 */
	private long getSumAssured() {
		return sumAssured;
	}

	private void setSumAssured(long sumAssured) {
		this.sumAssured = sumAssured;
	}

	private long getEnteredSum() {
		long sumAssured = 0L;
		try {
			sumAssured = Long.parseLong(txtSumAssured.getText().toString());
		} catch (Exception e) {

		}
		return sumAssured;
	}

	/**
	 * Long.MIN_VALUE marks a sum not yet resolved since the last edit.
	 */
	private long sumAssured = Long.MIN_VALUE;

	/**
	 * Watches one sum field. Any edit to the main sum clears its validated flag and its resolved
	 * value, and the sum is resolved again when that field loses focus or an exit runs.
	 */
	class MyTextWatcher implements TextWatcher {
		private View view;

		public MyTextWatcher(View view) {
			this.view = view;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (view.getId() == txtSumAssured.getId()) {
				planModel.setSAValidated(false);
				sumAssured = Long.MIN_VALUE;
				isSumInitlized = true;
				if (getSumAssured() >= defVal.getSumAssuredMin()) {
					validateSumAssured();
				}
			} else if (view.getId() == txtSumDAB.getId()) {
				// A rider field set to "0" keeps its validated flag. That is the value the term
				// branch writes for riders that do not apply.
				if (!txtSumDAB.getText().toString().equals("0")) {
					planModel.setDABValidated(false);
				}
			} else if (view.getId() == txtSumTR.getId()) {
				if (!txtSumTR.getText().toString().equals("0")) {
					planModel.setTRValidated(false);
				}
			} else if (view.getId() == txtSumCIR.getId()) {
				if (!txtSumCIR.getText().toString().equals("0")) {
					planModel.setCIRValidated(false);
				}

			}
		}
	}

	/**
	 * Turns the entered figure into a sum assured according to the sum-option spinner, then
	 * validates it and reloads FAB. Option text matching none of the three branches leaves the
	 * resolved sum as it was.
	 */
	private void CalculateSumAssured() {
		if (getSumOptionValue().contains("Sum")) {
			setSumAssured(getEnteredSum());
			validateSumAssured();
		} else if (getSumOptionValue().contains("Premium")) {
			// "All" is priced as Yearly.
			if (getMode().equalsIgnoreCase("All")) {
				setModeYears("Yearly");
				planModel.setMode("Yearly");
			} else {
				setModeYears(getMode());
				planModel.setMode(getMode());
			}

			planModel.setPpt(getPpt());
			// The entered premium is scaled to a year. For example, 1000 entered in Monthly mode
			// becomes 1000 × 12 = 12000 before the reverse calculation.
			planModel.setEntered_sum(getEnteredSum() * modeFactor);
			Long calculateReverseSum = premiumCalculator.calculateReverseSum();
			// A result at or below the plan minimum is raised to it. With a minimum of 100000, for
			// example, a reverse sum of 80000 becomes 100000.
			calculateReverseSum = calculateReverseSum > defVal.getSumAssuredMin() ? calculateReverseSum : defVal.getSumAssuredMin();
			setSumAssured(calculateReverseSum);
			validateSumAssured();
		} else if (getSumOptionValue().contains("Maturity")) {
			// The maturity amount is converted with the current term, bonus and FAB, and the
			// result is raised to the minimum in the same way.
			long sum = maturity.getSumFromMaturity(plan, getEnteredSum(), getTerm(), getBonus(), getFAB());
			sum = sum > defVal.getSumAssuredMin() ? sum : defVal.getSumAssuredMin();
			setSumAssured(sum);
			validateSumAssured();
		}

		// Runs after whichever branch applied, so FAB follows the sum just resolved.
		planModel.setFABColumn(getSumAssured());
		setFABValue();
	}

	static final int DATE_DIALOG_ID = 0;

	/**
	 * The picker opens on today's date. Any other id gives no dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			Calendar cal = Calendar.getInstance();
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return new DatePickerDialog(this, datePickerListener, year, month, day);
		}
		return null;
	}

	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		// Stores the picked date, writes it as zero-padded day/month/year, then moves the age
		// spinner. For example, day 5 and month index 2 give "05/03/" followed by the year.
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;
			String year_str = String.valueOf(selectedYear);
			String month = String.valueOf(selectedMonth + 1);
			String day = String.valueOf(selectedDay);
			String month_str = month;

			// The test uses the zero-based month. Index 8 is month 9, which gets padded, while
			// index 9 is month 10, which does not.
			if (Mb_863.this.month < 9) {
				month_str = "0" + month;
			}
			String day_str = day;
			if (Mb_863.this.day < 10) {
				day_str = "0" + day;
			}

			txtDate.setText(day_str + "/" + month_str + "/" + year_str);

			getProperAge();

		}

	};
	/**
	 * Read by the static preview code on the background thread.
	 */
	public ArrayList<BIMData> getPremiumData() {
		return premiumData;
	}

	/**
	 * Builds one 18-column row of text for each entry marked for preview, numbered from 1. Term
	 * and PPT share a column, for example "15/10". Any exception is swallowed and the rows built
	 * so far are returned.
	 */
	private ArrayList<String[]> getTotalPlanDetails() {
		ArrayList<String[]> plan_values = new ArrayList<String[]>();
		try {
			for (int i = 0; i < premiumData.size(); i++) {
				if (premiumData.get(i).isPreviewSelected())

					plan_values.add(new String[] { String.valueOf(i + 1), String.valueOf(premiumData.get(i).getStrDate()),
							String.valueOf(premiumData.get(i).getAge()), String.valueOf(premiumData.get(i).getPlan()),
							String.valueOf(premiumData.get(i).getTerm()) + "/" + String.valueOf(premiumData.get(i).getPpt()), String.valueOf(premiumData.get(i).getMode()),
							String.valueOf(premiumData.get(i).getSumAssured()), String.valueOf(premiumData.get(i).getBasicPremium()), String.valueOf(premiumData.get(i).getRiderPremium()),
							String.valueOf(premiumData.get(i).getTotalPremium()), String.valueOf(premiumData.get(i).getSumDAB()), String.valueOf(premiumData.get(i).getSumTR()),
							String.valueOf(premiumData.get(i).getSecondPremium()), String.valueOf(premiumData.get(i).getJointLifeAge()), String.valueOf(premiumData.get(i).isPwbTaken()),
							String.valueOf(premiumData.get(i).getSumCIR()), String.valueOf(premiumData.get(i).getYieldOption()), String.valueOf(premiumData.get(i).getServiceTax()[1]) });
			}
		} catch (Exception e) {
		}
		return plan_values;
	}

	private String getDateOfBirth() {
		return txtDate.getText().toString();
	}

	/**
	 * Works out the age from the date of birth and selects it in the age spinner. An out-of-range
	 * age only shows a toast, and getPosition then gives -1.
	 */
	private void getProperAge() {
		String selectedAge = dateCalc.getCurrentAge(plan, getDateOfBirth());
		if (Integer.parseInt(selectedAge) < minAge || Integer.parseInt(selectedAge) > maxAge)
			Toast.makeText(getApplicationContext(), "Please select age between " + String.valueOf(minAge) + " to " + String.valueOf(maxAge), Toast.LENGTH_SHORT).show();

		spinnerPos = adapterAge.getPosition(selectedAge);
		spinnerAge.setSelection(spinnerPos);
	}
		

	/* Returns an error message, or null when the preview data is ready */
	private static String calculatePreviewData(Mb_863 mb_863, Intent intent) {
		// Runs from WSTask.doInBackground. Only the first entry's name and age seed the
		// IdeaMixModel, while the calculator gets the whole list.
		if (!(mb_863.getPremiumData().isEmpty())) {
			Bundle bundle = new Bundle();
			IdeaMixModel data = new IdeaMixModel(mb_863.getPremiumData().get(0).getName(), mb_863.getPremiumData().get(0).getAge());

			String databasePath = "/data/data/" + mb_863.getPackageName() + "/databases/";
			calculator = new IdeaMixCalculator(mb_863.getApplicationContext(), databasePath, mb_863.getPremiumData(), data);
			// A result above 0 means the calculation succeeded, and the model is then put into the
			// intent under "bun" and "model".
			int validated = calculator.calculateSpecificPlan();
			if (validated > 0) {
				bundle.putSerializable("model", data);
				intent.putExtra("bun", bundle);
				return null;
			} else
				return "Please Correct your Values.";
		} else
			return "Please Fill Full Details for Plan Presentation!";
	}


	/**
	 * Cancels a running preview task and dismisses the static progress dialog so it does not
	 * outlive this activity.
	 */
	@Override
	protected void onDestroy() {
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
	 * Shows a progress dialog, fills the IdeaMixActivity intent in the background, then starts
	 * that activity or shows the error. attach must run before execute.
	 */
	public static class WSTask extends AsyncTask<Void, Integer, Void> {
		private Mb_863 activity = null;
		private String exception = null;
		private Intent intent = null;
		private boolean finished;

		public void attach(Mb_863 activity) {
			this.activity = activity;
		}

		public void detach() {
			this.activity = null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is stored in the static field so both onPostExecute and onDestroy can
			// reach it.
			myPd_ring = ProgressDialog.show(activity, "Please wait", "Calculation in Process....", true);
			myPd_ring.setCancelable(true);
			myPd_ring.setInverseBackgroundForced(true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The intent is filled even when calculatePreviewData returns an error. onPostExecute
			// then shows the error and never starts the intent.
			intent = new Intent(activity, IdeaMixActivity.class);
			exception = calculatePreviewData(activity, intent);
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("planlist", myPlanArray);
			bundle.putStringArrayList("planNolist", myPlanNoArray);
			bundle.putStringArrayList("modePrem", modePremium);
			bundle.putString("medical", medical_reqired);
			bundle.putString("agntCpy", "true");
			intent.putExtra("plansDetails", activity.getTotalPlanDetails());
			intent.putExtra("bundle", bundle);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			finished = true;
			// finished is set before the dialog is dismissed and the result handled.
			myPd_ring.dismiss();
			if (exception != null) {
				CustomAlert.getAlert(exception, activity);
			} else {
				activity.startActivity(intent);
			}
		}

		@Override
		protected void onCancelled() {
			// Dropping the activity on cancel lets it be released.
			super.onCancelled();
			detach();
		}

		public boolean isFinished() {
			return finished;
		}

		public void setFinished() {
			this.finished = true;
		}

	}

	private static ProgressDialog myPd_ring;
	private WSTask wsTask;

	
	/**
	 * Starts a new list each time, so the six entries always belong to the current form values.
	 */
	private void getModeWisePremium() {
		modePremium = new ArrayList<String>();
		premiumCalculator.resetPremiumCalc();
		getpremium();
	}

	/**
	 * Prices every mode in a fixed order, adds service tax at index 0 to each and resets the
	 * calculator between modes. This leaves the model's mode set to "SSS".
	 */
	public void getpremium() {
		// for yearly
		yearly_pre = getPremiumByMode("Yearly");
		modePremium.add(Utilities.getPremiumWithST(yearly_pre, defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();

		// for half yearly
		halfyearly_pre = getPremiumByMode("Half Yearly");
		modePremium.add(Utilities.getPremiumWithST(halfyearly_pre, defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();
		// for quarterly
		quarterly_pre = getPremiumByMode("Quarterly");
		modePremium.add(Utilities.getPremiumWithST(quarterly_pre, defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();

		// for monthly
		monthly_pre = getPremiumByMode("Monthly");
		modePremium.add(Utilities.getPremiumWithST(monthly_pre, defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();

		// for monthly ECS
		sss_pre = getPremiumByMode("Monthly ECS");
		modePremium.add(Utilities.getPremiumWithST(sss_pre, defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();
		
		sss_pre = getPremiumByMode("SSS");
		modePremium.add(Utilities.getPremiumWithST(sss_pre, defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();
	}

	/**
	 * Writes the mode to the model, updates years and modeFactor when it differs from oldMode, and
	 * returns the calculator's total premium for that mode.
	 */
	private int getPremiumByMode(String mode) {
		planModel.setMode(mode);
		if (oldMode != mode) {
			setModeYears(mode);
			oldMode = mode;
		}
		return premiumCalculator.getTotalPremium();
	}

	/**
	 * Same mapping as the no-argument version, but for the mode passed in. An unmatched mode keeps
	 * the previous values.
	 */
	private void setModeYears(String selectedMode) {
		if (selectedMode.equalsIgnoreCase("Yearly")) {
			years = 1.0;
			modeFactor = 1;
		} else if (selectedMode.equalsIgnoreCase("Half Yearly")) {
			years = 0.5;
			modeFactor = 2;
		} else if (selectedMode.equalsIgnoreCase("Quarterly")) {
			years = 0.25;
			modeFactor = 4;
		} else if (selectedMode.equalsIgnoreCase("Monthly")) {
			years = 1.0 / 12.0;
			modeFactor = 12;
		} else if (selectedMode.equalsIgnoreCase("Monthly ECS")) {
			years = 1.0 / 12.0;
			modeFactor = 12;
		} else if (selectedMode.equalsIgnoreCase("SSS")) {
			years = 1.0 / 12.0;
			modeFactor = 12;
		}

		planModel.setModeYears(years);
	}
}
