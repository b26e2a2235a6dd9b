/*
 * Runs the input form for plan 905, where the user picks an age (directly or from a date of
 * birth), term, mode, benefit option and gender, types a sum assured, and gets premiums back.
 * Spinner, focus and text callbacks push each choice into one shared PlanModel. PlanValidator
 * checks age and sum assured against that model, and PremiumCalculator reads it to price the
 * cover. Preview validates the inputs and opens a presentation screen with the figures in a
 * Bundle, while Back packs them into a BIMData object returned to the caller. Spinners depend on
 * earlier choices: an age selection rebuilds the term list, and a term selection rebuilds the PPT
 * list.
 */
package com.velberio.bliss_norvorix;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import default_values.DefaultValues;
import default_values.ValuesPlan_14;

import norvorix.BIMData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import fenbetec.GetMaturity;
import fenbetec.MedicalReq;
import fenbetec.PlanModel;
import fenbetec.PlanValidator;
import fenbetec.PremiumCalculator;

import util.CustomMath;
import util.DateCalc;
import util.Utilities;

/**
 * A single activity acts as every listener for its own views, and each callback dispatches by
 * comparing the source view's id with the ids of the fields below.
 */
public class He_905 extends Activity implements View.OnFocusChangeListener,
		AdapterView.OnItemSelectedListener, View.OnTouchListener,
		View.OnClickListener, TextView.OnEditorActionListener {
	// main tool variables
	private int plan;
	/**
	 * Built once in onCreate. The calculator and validator are handed the same planModel and
	 * defVal, so each planModel setter called by this screen affects their next result.
	 */
	private PremiumCalculator premiumCalculator;
	private PlanModel planModel;
	private PlanValidator validator;
	private ActionBar actionBar;

	// this fields contains field values
	private int maxAge;
	private int minAge;
	private String mode;
	private int modeFactor;

	// old values container
	private long oldSumAssured = -1;
	private int oldTerm = -1;

	private int term = 0;
	private int ppt = 0;
	private String oldMode = "";

	/**
	 * Long.MIN_VALUE marks a sum not yet read from the text field since the last edit.
	 * CalculateSumAssured replaces it with the parsed entry.
	 */
	private long sumAssured = Long.MIN_VALUE;

	// data connection variables
	private DefaultValues defVal;
	private MedicalReq medical_req;
	/**
	 * Fraction of a year covered by one instalment. setModeYears sets it together with modeFactor
	 * and pushes it to planModel.
	 */
	private double years = 1.0;

	protected boolean isSumInitlized;

	// Premium containers
	private int yearly_pre = 0;
	/**
	 * Filled by getpremium. Only the field for the selected mode is refreshed, unless the mode
	 * matches none of the named ones, in which case every field is recomputed.
	 */
	private int halfyearly_pre = 0;
	private int quarterly_pre = 0;
	private int monthly_pre = 0;
	/**
	 * Shared by the Monthly ECS and SSS modes. In the all-modes pass the SSS result overwrites the
	 * Monthly ECS one.
	 */
	private int sss_pre = 0;

	private static ArrayList<String> myPlanArray;

	private static ArrayList<String> myPlanNoArray;

	// UI fields
	private Spinner spinnerTerm;
	private Spinner spinnerPPT;
	private Spinner spinnerMode;
	private Spinner spinnerAge;
	private TextView sumHead_tv;
	private TextView plan_tv;
	private ImageButton dateBtn;
	private EditText txtSumAssured;
	private EditText txtDate;
	/**
	 * Set when the sum field gains focus. goBack clears it so onFocusChange re-reads the sum
	 * before premiums are priced.
	 */
	private View focusedView;
	private ImageView img_info;
	private Button btnBack;
	private Button btnPreview;
	private Spinner spinnerBenefitOption;
	private TextView genderHead_tv;
	private Spinner spinnerCirGender;

	// Age related fields
	private int spinnerPos;
	private int day;
	private int month;
	private int year;
	private String[] arrAge;
	private DateCalc dateCalc;
	private ArrayAdapter<String> adapterAge;
	/**
	 * Sent to the presentation screen as the "plan_no" extra.
	 */
	private String plan_no = "905";
	private GetMaturity getmaturity;
	private Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_905);

		plan = 905;

		plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
		plan_tv.setText("905(Cancer Cover)");

		// Both enable methods at the end of onCreate read their flags from this extra, so the
		// launching intent has to carry it.
		bundle = getIntent().getBundleExtra("bundle");

		myPlanArray = new ArrayList<String>();

		myPlanNoArray = new ArrayList<String>();

		myPlanArray.add("905(Cancer Cover)");

		myPlanNoArray.add("905");

		// The app's private databases folder, shared by the model, the default values and the
		// maturity helper.
		final String DB_PATH = "/data/data/" + getPackageName() + "/databases/";
		// The model is built first because the default values, validator and calculator all take
		// it in their constructors.
		planModel = new PlanModel("RATE_905", "", "", "", "SLRIDERMAS",
				"PLANS", "REBATE", DB_PATH, plan);
		defVal = new ValuesPlan_14(getApplicationContext(), DB_PATH, planModel);
		validator = new PlanValidator(getApplicationContext(), planModel,
				defVal);
		premiumCalculator = new PremiumCalculator(getApplicationContext(),
				defVal, planModel, validator);
		medical_req = new MedicalReq();
		dateCalc = new DateCalc();
		getmaturity = new GetMaturity(getApplicationContext(), DB_PATH);
		// Locks the screen to the orientation it started in, before any views are set up.
		CheckOrientation();
		// initArrays must run before initFields, because the age adapter is built from arrAge, and
		// listeners are attached only after every view has been found.
		try {
			this.initArrays();
			this.initFields();
			this.addListeners();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			this.actionBar = this.getActionBar();
			this.actionBar.setHomeButtonEnabled(true);
			this.actionBar.setDisplayHomeAsUpEnabled(true);
			this.actionBar.setDisplayShowHomeEnabled(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// if plan is added disable some fields
		enableDisabeAge(bundle);
		// if triggered for particular plan only i.e "Preview and plan detail"
		enableDisableButton(bundle);
	}

	/**
	 * When the caller marks the plan as already added, preselects the stored age and name and then
	 * locks both, so they match the earlier entry.
	 */
	private void enableDisabeAge(Bundle bundle) {
		EditText name_txt = (EditText) findViewById(R.id.name_etxt);
		boolean planAdded = bundle.getBoolean("PLAN_ADDED");
		if (planAdded) {
			try {
				int age = bundle.getInt("AGE");
				@SuppressWarnings("unchecked")
				ArrayAdapter<String> adp = (ArrayAdapter<String>) spinnerAge
						.getAdapter();
				// ArrayAdapter.getPosition returns -1 when the age string is not in the list. Any
				// exception here is only logged, and the locking below still runs.
				int pos = adp.getPosition(String.valueOf(age));
				spinnerAge.setSelection(pos);
				name_txt.setText(bundle.getString("NAME"));
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		spinnerAge.setEnabled(!planAdded);
		name_txt.setEnabled(!planAdded);
		name_txt.setFocusable(!planAdded);
		name_txt.setFocusableInTouchMode(!planAdded);
	}

	/**
	 * Exactly one of the two buttons is shown: Preview when PLAN_SPECIFIC is true, Back otherwise.
	 */
	private void enableDisableButton(Bundle bundle) {
		boolean specifiedPlan = bundle.getBoolean("PLAN_SPECIFIC");
		if (specifiedPlan) {
			btnBack.setVisibility(View.GONE);
			btnPreview.setVisibility(View.VISIBLE);
		} else {
			btnBack.setVisibility(View.VISIBLE);
			btnPreview.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the inclusive age list from the plan's limits. For example, a minimum of 18 and a
	 * maximum of 60 give 43 strings, "18" through "60".
	 */
	private void initArrays() {
		minAge = defVal.getAgeMin();
		maxAge = defVal.getAgeMax();
		arrAge = new String[maxAge - minAge + 1];
		for (int i = 0, j = minAge; i < arrAge.length; i++, j++) {
			arrAge[i] = String.valueOf(j);
		}
	}

	/**
	 * Finds the form's views. The generic heading view pwb_txtV is relabelled as the gender
	 * heading, and the gender spinner is made visible.
	 */
	private void initFields() {

		img_info = (ImageView) findViewById(R.id.info_imageView);
		spinnerAge = (Spinner) findViewById(R.id.age_spinner);
		spinnerTerm = (Spinner) findViewById(R.id.term_spinner);
		spinnerPPT = (Spinner) findViewById(R.id.ppt_spinner);
		spinnerMode = (Spinner) findViewById(R.id.mode_spinner);
		spinnerBenefitOption = (Spinner) findViewById(R.id.sumOption_spinner);
		sumHead_tv = (TextView) findViewById(R.id.sum_txtv);
		spinnerCirGender = (Spinner) findViewById(R.id.cir_gender_spinner);
		spinnerCirGender.setVisibility(View.VISIBLE);
		genderHead_tv = (TextView) findViewById(R.id.pwb_txtV);
		genderHead_tv.setText(getString(R.string.gender));

		adapterAge = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrAge);
		adapterAge
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerAge.setAdapter(adapterAge);
		txtSumAssured = (EditText) findViewById(R.id.sum_etxt);
		txtDate = (EditText) findViewById(R.id.dob_eTxt);
		dateBtn = (ImageButton) findViewById(R.id.datePic);
		btnBack = (Button) findViewById(R.id.button1);
		btnPreview = (Button) findViewById(R.id.btnPreview);
	}

	private void addListeners() {

		// The sum field has both a text watcher, which invalidates the sum on every edit, and a
		// focus listener, which re-reads and validates it on focus loss.
		txtSumAssured.addTextChangedListener(new MyTextWatcher(txtSumAssured));
		spinnerTerm.setOnItemSelectedListener(this);
		spinnerMode.setOnItemSelectedListener(this);
		spinnerAge.setOnItemSelectedListener(this);
		spinnerBenefitOption.setOnItemSelectedListener(this);
		txtSumAssured.setOnFocusChangeListener(this);
		txtDate.setOnFocusChangeListener(this);
		dateBtn.setOnClickListener(this);
		img_info.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnPreview.setOnClickListener(this);

	}

	/**
	 * Prices the current inputs and, if they pass, returns them to the calling activity in a
	 * BIMData object. Otherwise it shows a toast and stays open.
	 */
	private void goBack() {

		// Clearing focus fires onFocusChange on the sum field, which re-reads the typed sum before
		// it is validated here.
		if (focusedView != null) {
			focusedView.clearFocus();
		}

		validator.validateSumAssured(getSumAssured());
		planModel.setPpt(getPpt());

		// The DAB, TR and CIR sums are zeroed before pricing, so none of them adds to the premium
		// for this plan.
		planModel.setSumDAB(0l);
		planModel.setSumTR(0l);

		planModel.setSumCIR(0l);
		planModel.setGender(getGender());

		oldSumAssured = getSumAssured();
		premiumCalculator.resetPremiumCalculator();

		// Premium calculations....
		getpremium(getMode());

		// Reads both yearly_pre and halfyearly_pre as left by getpremium, and refuses to return
		// while the message's minimum annual premium is not met.
		if (yearly_pre < 2400 || ((halfyearly_pre * 2) < 2400)) {
			Toast.makeText(
					getApplicationContext(),
					"Please increase your Sum Assured, Minimum annual premium should be greater than 2400.",
					Toast.LENGTH_LONG).show();
		} else {
			// The "All" choice is recorded as Yearly for the mode factor and for the model.
			if (getMode().equalsIgnoreCase("All")) {
				setModeYears("Yearly");
				planModel.setMode("Yearly");
			} else {
				setModeYears(getMode());
				planModel.setMode(getMode());
			}

			final Intent myIntent = new Intent();
			Bundle bundle = new Bundle();
			BIMData bim = new BIMData();

			// Returns only when the validator accepted both sum and age and neither value is zero.
			// The calculator is reset again before initBundle reads its figures.
			if (planModel.isSAValidated() && planModel.isAgeValidated()
					&& getAge() != 0 && getSumAssured() != 0) {

				premiumCalculator.resetPremiumCalculator();
				initBundle(bim);

				bundle.putSerializable("bim", bim);
				myIntent.putExtra("bundle", bundle);

				// The BIMData travels back under "bim" inside a nested "bundle" extra, and the
				// result code is RESULT_CANCELED.
				setResult(RESULT_CANCELED, myIntent);
				finish();
			} else {
				Toast.makeText(getApplicationContext(),
						"Some values are Invalid. Enter right values.",
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Copies the form values and the calculator's current figures into bim, so the calculator must
	 * already hold prices for the chosen inputs.
	 */
	private void initBundle(BIMData bim) {
		bim.setName(getName());
		bim.setStrDate(getDate());
		bim.setAge(getAge());
		bim.setPlan(getPlan());
		bim.setTerm(getTerm());
		bim.setPpt(getPpt());
		bim.setMode(getMode());
		bim.setBenefitOption(planModel.getBenefitOption());
		bim.setSumAssured((int) getSumAssured());
		bim.setBasicPremium(premiumCalculator.getBasicPremium());
		// Rider and RWB premiums are added before rounding. For example, 120.4 + 30.3 = 150.7 is
		// stored as 151.
		int premiumRider = (int) Math.round(premiumCalculator
				.getRiderPremium() + premiumCalculator.getPremiumRWB());
		bim.setRiderPremium(premiumRider);
		bim.setTotalPremium(premiumCalculator.getTotalPremium());
		bim.setSecondPremium(premiumCalculator.getSubYearPremium());
		bim.setSubYearPremium(premiumCalculator.getSubYearPremium());
		bim.setSumDAB((int) planModel.getSumDAB());
		bim.setSumTR((int) planModel.getSumTR());
		bim.setModeFactor(modeFactor);
		bim.setServiceTax(defVal.getServiceTax());

		bim.setDabPremium((int) CustomMath.round(
				premiumCalculator.getPremiumDAB(), 0));
		bim.setCirPremium((int) CustomMath.round(
				premiumCalculator.getPremiumCIR(), 0));
		bim.setTrPremium((int) CustomMath.round(
				premiumCalculator.getPremiumTermRider(), 0));
	}

	/**
	 * Validates and prices the inputs the same way goBack does, then opens the presentation screen
	 * with the results as extras.
	 */
	private void Calculate() {
		final Intent myIntent = new Intent(getBaseContext(),
				He905_Presentation_Activity.class);
		Bundle bundle = new Bundle();

		validator.validateSumAssured(getSumAssured());
		planModel.setPpt(getPpt());

		planModel.setSumDAB(0l);
		planModel.setSumTR(0l);

		planModel.setSumCIR(0l);
		planModel.setGender(getGender());

		oldSumAssured = getSumAssured();
		premiumCalculator.resetPremiumCalculator();

		// Premium calculations....
		getpremium(getMode());
		if (planModel.isSAValidated() && planModel.isAgeValidated()
				&& getAge() != 0 && getSumAssured() != 0) {

			// The label sent here reads "Cancer Care", while the heading set in onCreate reads
			// "Cancer Cover".
			bundle.putString("plan", "905(Cancer Care)");
			bundle.putString("name", getName());
			bundle.putInt("ageTxt", getAge());
			bundle.putInt("term", getTerm());
			bundle.putInt("ppt", getPpt());
			bundle.putInt("sum", (int) getSumAssured());
			bundle.putString("gender", planModel.getGender());
			bundle.putString("benefitOption", getBenefitOptionValue());
			bundle.putDouble("taxFirstYr", defVal.getServiceTax()[0]);
			bundle.putDouble("taxSubYr", defVal.getServiceTax()[1]);
			bundle.putInt("yearly", yearly_pre);
			bundle.putInt("half_yearly", halfyearly_pre);
			// getYearlyPremiumWithoutTax and getYearlyPremium both switch the model's mode to
			// Yearly as a side effect, so "daily" below is computed from the yearly total.
			bundle.putInt("basic", getYearlyPremiumWithoutTax());
			bundle.putInt("yearlypremium", getYearlyPremium());
			bundle.putInt("daily", getDailyPremium());
			bundle.putString("plan_no", plan_no);
			bundle.putString("mode", getMode());
			myIntent.putExtras(bundle);
			startActivity(myIntent);

			// The screen is opened before this check, so this toast is only a warning here, unlike
			// in goBack.
			if (yearly_pre < 2400 || ((halfyearly_pre * 2) < 2400)) {
				Toast.makeText(
						getApplicationContext(),
						"Please increase your Sum Assured, Minimum annual premium should be greater than 2400.",
						Toast.LENGTH_LONG).show();
			}
			// Clears the two stored premiums so the next run starts from zero.
			yearly_pre = 0;
			halfyearly_pre = 0;

		} else {
			Toast.makeText(getApplicationContext(),
					"Some values are Invalid. Enter right values.",
					Toast.LENGTH_SHORT).show();
		}
	}

	/* Calculates and get current system date */
	public String getDate() {
		// Formats today's date without zero padding, adding 1 because Calendar months start at 0.
		// For example, 5 March gives "5/3/" followed by the year.
		Calendar cal = GregorianCalendar.getInstance();
		int cdate = cal.get(Calendar.DATE);
		int cMonth = cal.get(Calendar.MONTH) + 1;
		int cYear = cal.get(Calendar.YEAR);

		return cdate + "/" + cMonth + "/" + cYear;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_plan_details, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		// The details item opens PlanDetailActivity with the plan number as a string. The home
		// arrow behaves like the Back key.
		if (id == R.id.plan_details) {
			final Intent myIntent = new Intent(getBaseContext(),
					PlanDetailActivity.class);
			Bundle bundle = new Bundle();

			bundle.putString("plan", String.valueOf(plan));
			myIntent.putExtras(bundle);
			startActivity(myIntent);
		} else if (id == android.R.id.home) {

			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	private void initPPTSpinner() {

		// The PPT list holds one entry equal to the selected term, so the PPT passed to the model
		// equals the term.
		String[] arrPPT = { String.valueOf(getTerm()) };
		ArrayAdapter<String> adapterPPT = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrPPT);
		adapterPPT
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPPT.setAdapter(adapterPPT);

	}

	private void initTermSpinner() {

		// setTerms is called before getTerms so that the list reflects the current defaults held
		// by defVal.
		defVal.setTerms();
		String[] arrTerm = defVal.getTerms();
		ArrayAdapter<String> adapterTerm = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrTerm);
		adapterTerm
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTerm.setAdapter(adapterTerm);

	}

	/**
	 * Maps a mode name to the instalment fraction and the instalments per year. For example,
	 * "Quarterly" gives years 0.25 and modeFactor 4. An unknown name leaves both unchanged, but
	 * the current years value is still pushed to the model.
	 */
	private void setModeYears(String mode) {
		if (mode.equalsIgnoreCase("Yearly")) {
			years = 1.0;
			modeFactor = 1;
		} else if (mode.equalsIgnoreCase("Half Yearly")) {
			years = 0.5;
			modeFactor = 2;
		} else if (mode.equalsIgnoreCase("Quarterly")) {
			years = 0.25;
			modeFactor = 4;
		} else if (mode.equalsIgnoreCase("Monthly")) {
			years = 1.0 / 12.0;
			modeFactor = 12;
		} else if (mode.equalsIgnoreCase("Monthly ECS")) {
			years = 1.0 / 12.0;
			modeFactor = 12;
		} else if (mode.equalsIgnoreCase("SSS")) {
			years = 1.0 / 12.0;
			modeFactor = 12;
		}
		planModel.setModeYears(years);
	}

	/**
	 * Switches the model to Yearly before reading the total, so later reads from the calculator
	 * also use the yearly mode.
	 */
	private int getYearlyPremium() {

		mode = "Yearly";
		planModel.setMode(mode);

		// checking whether there is change in mode field
		if (oldMode != mode) {
			setModeYears(mode);
			oldMode = mode;
		}

		return premiumCalculator.getTotalPremium();
	}

	/**
	 * Same steps as getYearlyPremium, returning the same total.
	 */
	private int getYearlyPremiumWithoutTax() {

		mode = "Yearly";
		planModel.setMode(mode);

		// checking whether there is change in mode field
		if (oldMode != mode) {
			setModeYears(mode);
			oldMode = mode;
		}

		return premiumCalculator.getTotalPremium();
	}

	/**
	 * Sets the model's mode, and updates the instalment fraction only when the mode differs from
	 * the last one recorded, then reads the calculator's total.
	 */
	private int getPremiumByMode(String mode) {

		planModel.setMode(mode);

		// checking whether there is change in mode field
		if (oldMode != mode) {
			setModeYears(mode);
			oldMode = mode;
		}

		return premiumCalculator.getTotalPremium();
	}

	/**
	 * Prices only the named mode. Any other value, including "All", prices every mode, resetting
	 * the calculator after each one so that one mode's result does not carry into the next.
	 */
	public void getpremium(String mode) {
		if (mode.equalsIgnoreCase("Yearly")) {
			yearly_pre = getPremiumByMode("Yearly");
		} else if (mode.equalsIgnoreCase("Half Yearly")) {
			halfyearly_pre = getPremiumByMode("Half Yearly");
		} else if (mode.equalsIgnoreCase("Quarterly")) {
			quarterly_pre = getPremiumByMode("Quarterly");
		} else if (mode.equalsIgnoreCase("Monthly")) {
			monthly_pre = getPremiumByMode("Monthly");
		} else if (mode.equalsIgnoreCase("Monthly ECS")) {
			sss_pre = getPremiumByMode("Monthly ECS");
		} else if (mode.equalsIgnoreCase("SSS")) {
			sss_pre = getPremiumByMode("SSS");
		} else {
			yearly_pre = getPremiumByMode("Yearly");
			premiumCalculator.resetPremiumCalculator();
			halfyearly_pre = getPremiumByMode("Half Yearly");
			premiumCalculator.resetPremiumCalculator();
			quarterly_pre = getPremiumByMode("Quarterly");
			premiumCalculator.resetPremiumCalculator();
			monthly_pre = getPremiumByMode("Monthly");
			premiumCalculator.resetPremiumCalculator();
			sss_pre = getPremiumByMode("Monthly ECS");
			premiumCalculator.resetPremiumCalculator();
			sss_pre = getPremiumByMode("SSS");
			premiumCalculator.resetPremiumCalculator();
		}
	}

	/**
	 * Validates only a sum that differs from the last accepted one, and only once a term is
	 * selected. Accepting it records the FAB column, the PPT and the new oldSumAssured.
	 */
	private void validateSumAssured() {

		long sumAssured = getSumAssured();

		// checking whether there is change in sum assured
		if (oldSumAssured != sumAssured) {

			// checking whether ppt and term is set
			if (spinnerTerm.getSelectedItem() != null) {
				validator.validateSumAssured(sumAssured);
				if (!planModel.isSAValidated()) {

					// The focus request is posted instead of made directly, so it runs after the
					// current focus-change callback has finished and pulls the user back to the
					// rejected sum.
					txtSumAssured.post(new Runnable() {

						@Override
						public void run() {
							txtSumAssured.requestFocus();
						}
					});

				} else {
					planModel.setFABColumn(sumAssured);
					planModel.setPpt(getPpt());
					oldSumAssured = sumAssured;
				}
			}
		}
	}

	/**
	 * Stores the result in planModel, where isAgeValidated later reads it.
	 */
	private void validateAge() {

		int age = getAge();
		validator.validateAge(age);

	}

	/* RETURN THE PLAN NUMBER */
	public int getPlan() {
		return plan;
	}

	// ////////////////////Get Selected Mode//////////////////
	public String getMode() {
		// Reads the spinner's current item, so the spinner must have a selection.
		return spinnerMode.getSelectedItem().toString();
	}

	/* RETURN THE AGE ENTERED BY THE USER */
	public int getAge() {
		// The age spinner holds only numeric strings built in initArrays, so the parse succeeds.
		final String str = spinnerAge.getSelectedItem().toString();
		return Integer.parseInt(str);
	}

	/* RETURN GENDER SELECTED BY THE USER */
	private String getGender() {

		return spinnerCirGender.getSelectedItem().toString();
	}

	/* RETURN NAME ENTERED BY THE USER */
	private String getName() {
		// Returns an empty string when the field holds no text object.
		EditText name_txt = (EditText) findViewById(R.id.name_etxt);
		String name = "";
		if (name_txt.getText() != null) {
			name = name_txt.getText().toString();
		}

		return name;
	}

	/**
	 * Parses the typed sum, stores it, then validates it. The stored value has to be set first,
	 * because validateSumAssured reads it back.
	 */
	private void CalculateSumAssured() {

		final long sum = getEnteredSum();
		setSumAssured(sum);// sum
		validateSumAssured();

	}

	private long getSumAssured() {
		return sumAssured;
	}

	private void setSumAssured(long sumAssured) {
		this.sumAssured = sumAssured;
	}

	/* RETURN SUM ASSURED ENTERED BY THE USER */
	private long getEnteredSum() {
		// Empty, non-numeric or out-of-range text makes parseLong throw, and the sum falls back to
		// 0.
		long sum = 0l;
		try {
			sum = Long.parseLong(txtSumAssured.getText().toString());
		} catch (final Exception nfe) {

		}
		return sum;
	}

	private String getBenefitOptionValue() {

		return spinnerBenefitOption.getSelectedItem().toString();

	}

	/**
	 * Matches by substring, so "Level" maps to BO1 and "Increasing" to BO2. Text containing
	 * neither leaves the model's option unchanged.
	 */
	private void setSumOption() {
		if (getBenefitOptionValue().contains("Level")) {
			planModel.setBenefitOption("BO1");
		} else if (getBenefitOptionValue().contains("Increasing")) {
			planModel.setBenefitOption("BO2");
		}

	}

	/* RETURN TERM SELECTED BY THE USER */
	private int getTerm() {
		final String str = spinnerTerm.getSelectedItem().toString();
		return Integer.parseInt(str);
	}

	/*
	 * Used to Get Daily Premium
	 */
	private int getDailyPremium() {

		// Integer division drops the remainder. For example, a total of 3650 gives 10, and 364
		// gives 0.
		final int dailyPremium = premiumCalculator.getTotalPremium() / 365;

		return dailyPremium;
	}

	private String getDateOfBirth() {
		String dob = "";
		dob = txtDate.getText().toString();
		return dob;
	}

	/* RETURN PPT SELECTED BY THE USER */
	private int getPpt() {
		final String str = spinnerPPT.getSelectedItem().toString();
		return Integer.parseInt(str);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.TextView.OnEditorActionListener#onEditorAction(android
	 * .widget.TextView, int, android.view.KeyEvent)
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Preview first checks the typed date of birth against the age limits. If the sum has not
		// been validated yet, it is re-read before pricing.
		if (v.getId() == btnPreview.getId()) {
			if (Utilities.isDateValidate(plan, getDateOfBirth(), minAge, maxAge)) {
				if (planModel.isSAValidated()) {

					Calculate();
				} else {
					CalculateSumAssured();
					Calculate();
				}
			} else {
				Toast.makeText(getApplicationContext(),
						"Please select ageTxt between " + String.valueOf(minAge)
								+ " to " + String.valueOf(maxAge),
						Toast.LENGTH_SHORT).show();
			}
		} else if (v.getId() == btnBack.getId()) {
			goBack();
		} else if (v.getId() == img_info.getId()) {

			final Intent myIntent = new Intent(getBaseContext(),
					PlanInfoDetails.class);
			Bundle bundle = new Bundle();

			bundle.putString("plan", String.valueOf(plan));

			myIntent.putExtras(bundle);
			startActivity(myIntent);
		}

		else if (v.getId() == dateBtn.getId()) {
			// showDialog with this id is answered by onCreateDialog below.
			showDialog(DATE_DIALOG_ID);
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.AdapterView.OnItemSelectedListener#onItemSelected(android
	 * .widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		// A mode change is recorded in oldMode only once a term is selected. Premiums are not
		// recomputed here.
		if (parent.getId() == spinnerMode.getId()) {

			mode = getMode();
			// checking whether there is change in mode field
			if (oldMode != mode) {

				// checking whether ppt and term is set
				if (spinnerTerm.getSelectedItem() != null) {
					oldMode = mode;
				}
			}

		} else if (parent.getId() == spinnerTerm.getId()) {

			// Stores the term, rebuilds the PPT list from it, and pushes the resulting PPT, which
			// equals the term, into the model.
			term = getTerm();
			planModel.setTerm(term);
			initPPTSpinner();
			ppt = getPpt();
			planModel.setPpt(ppt);
			// checking whether there is change in term field
			if (oldTerm != term) {
				oldTerm = term;
			}

		} else if (parent.getId() == spinnerAge.getId()) {
			// Pushes age and mode into the model, validates the age, then rebuilds the term list
			// for that age.
			planModel.setAge(getAge());
			planModel.setMode(getMode());
			validateAge();
			initTermSpinner();

		} else if (parent.getId() == spinnerPPT.getId()) {
			ppt = getPpt();
			planModel.setPpt(ppt);
		} else if (parent.getId() == spinnerBenefitOption.getId()) {
			setSumOption();

		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.AdapterView.OnItemSelectedListener#onNothingSelected(android
	 * .widget.AdapterView)
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.view.View.OnFocusChangeListener#onFocusChange(android.view.View,
	 * boolean)
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// On focus loss the sum is re-read and validated, but only once the age has passed
		// validation.
		if (v.getId() == txtSumAssured.getId()) {
			if (!hasFocus) {
				// //check for focus out
				if (planModel.isAgeValidated()) {
					CalculateSumAssured(); // sum

				}

			} else if (hasFocus) {
				focusedView = txtSumAssured;
			}
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View,
	 * android.view.MotionEvent)
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	// the call back received when the user "sets" the Date in the
	// DatePickerDialog
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			// Pads the day and the 1-based month to two digits. For example, day 5 with month
			// index 2 gives "05/03/" followed by the year. Index 8 becomes "09", and index 9
			// becomes "10" with no padding.
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;

			// set selected date into textview
			String strYear = String.valueOf(year);
			String strMonth = String.valueOf(month + 1);
			String strDay = String.valueOf(day);

			if (month < 9) {
				strMonth = "0" + strMonth;
			}
			if (day < 10) {
				strDay = "0" + strDay;
			}
			txtDate.setText(strDay + "/" + strMonth + "/" + strYear);
			// The typed date is then turned into an age, which drives the age spinner.
			getProperAge();

		}
	};

	/**
	 * Request code passed to showDialog and matched in onCreateDialog.
	 */
	static final int DATE_DIALOG_ID = 0;

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		// The picker opens on today's date. Any other id returns null.
		case DATE_DIALOG_ID:
			// set date picker as current date
			Calendar cal = Calendar.getInstance();
			int curYear = cal.get(Calendar.YEAR);
			int curMonth = cal.get(Calendar.MONTH);
			int curDay = cal.get(Calendar.DAY_OF_MONTH);

			return new DatePickerDialog(this, datePickerListener, curYear,
					curMonth, curDay);
		}
		return null;
	}

	// --------------------------------------------------------DATE of BIRTH
	// PICK-----------------------------//

	class MyTextWatcher implements TextWatcher {
		/**
		 * The field being watched. afterTextChanged acts only when it is the sum field.
		 */
		private View view;

		public MyTextWatcher(View view) {
			this.view = view;
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		/**
		 * Every edit marks the sum as unvalidated and resets the stored sum to the Long.MIN_VALUE
		 * marker. Validation runs only if the stored value reaches the plan minimum, so a real
		 * value has to come from CalculateSumAssured.
		 */
		public void afterTextChanged(Editable s) {
			if (view.getId() == txtSumAssured.getId()) {
				planModel.setSAValidated(false);
				sumAssured = Long.MIN_VALUE;
				isSumInitlized = true;

				planModel.setFABColumn(getSumAssured());
				if (getSumAssured() >= defVal.getSumAssuredMin()) {
					validateSumAssured();
				}
			}

		}
	}

	private void getProperAge() {
		// Turns the typed date of birth into an age string and parses it. An age outside the
		// limits only triggers a toast and does not stop the lookup below.
		String strDate = dateCalc.getCurrentAge(plan, getDateOfBirth());
		int tempAge = Integer.parseInt(strDate);
		if (tempAge < minAge || tempAge > maxAge) {
			Toast.makeText(
					getApplicationContext(),
					"Please select age between " + String.valueOf(minAge)
							+ " to " + String.valueOf(maxAge),
					Toast.LENGTH_SHORT).show();
		}

		// Selects the matching entry in the age list. getPosition returns -1 when the age is not
		// listed.
		spinnerPos = adapterAge.getPosition(strDate);
		spinnerAge.setSelection(spinnerPos);

	}

	/**
	 * Requests the sensor-driven variant of the current orientation, so the screen can flip within
	 * landscape or within portrait but not switch between them.
	 */
	private void CheckOrientation() {

		int orientation = getResources().getConfiguration().orientation;

		if (orientation == Configuration.ORIENTATION_LANDSCAPE)
			// code for landscape mode
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		else
			// code for portrait mode
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

	}

}
