/*
 * Builds the input form for plan 850, where the user enters an age or date of birth, an annuity
 * option, the annuity-based-on option, a deferment term, a joint-life age and a purchase price,
 * and turns them into yearly, half-yearly, quarterly and monthly annuity amounts. calculation850
 * picks the database keys, getPenRates_850 loads one factor per payment frequency through
 * DBAdapter, and ypension, hpension, qpension and mpension convert the purchase price into amounts
 * that validateAnnuity then checks against per-mode minimums. The Back button packs the result
 * into a BIMData and returns it to the caller. The Preview button hands the same BIMData to the
 * static WSTask, which runs IdeaMixCalculator off the UI thread and opens IdeaMixActivity. The
 * rate fields, the four amount fields, the cached purchase price and the static modePremium list
 * are shared between these steps, so calculation850 must run before validateAnnuity and before any
 * data is packed.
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
 * One instance serves as the listener for every widget, so each callback branches on the id of the
 * view or spinner that fired it.
 */
public class Pe_850 extends Activity implements View.OnFocusChangeListener,
		AdapterView.OnItemSelectedListener, View.OnTouchListener,
		View.OnClickListener, TextView.OnEditorActionListener {

	/**
	 * Static so that the static WSTask can reach it; it is shown in onPreExecute and dismissed in
	 * onPostExecute.
	 */
	private static ProgressDialog myPd_ring;
	/**
	 * Assigned by calculatePreviewData on the background thread for each preview run.
	 */
	private static IdeaMixCalculator calculator;

	private Bundle bundle;
	private Button btnBack, btnPreview;
	private Spinner spinnerAge, spinnerAnnuityOption, spinnerAnnuityMode,
			spinnerJointAge, spinnerDefTerm, annBasedOnSpinner;

	private ImageView img_info;
	private EditText txtPreBudget, txtDate, etTax;
	private LinearLayout linLayoutDefTerm, linLayoutJointAge, linLayoutTax;
	private int plan, maxAge, minAge;
	private String dbPath;
	/**
	 * -1 means no purchase price has passed validation yet; Long.MIN_VALUE means the field text
	 * has not been parsed since the last edit.
	 */
	private long oldSumAssured = -1, PreBudget = Long.MIN_VALUE;
	/**
	 * Empty strings mean no deferment term or no joint life; calculation850 sets both and
	 * initBundle reads them back.
	 */
	private String defTerm = "", jointLifeAge = "";

	private ArrayAdapter<String> adapterAge;
	private String[] arrAge;
	private ArrayList<BIMData> premiumData;
	private View focusedView;
	/**
	 * Static lists read by WSTask; modePremium receives the yearly, half-yearly and quarterly
	 * amounts followed by the monthly amount three times, so one calculation appends seven
	 * entries.
	 */
	private static ArrayList<String> myPlanArray, myPlanNoArray, modePremium;
	private PlanValidator validator;
	private PremiumCalculator premiumCalculator;
	private Context context;
	TextView plan_tv;
	private PlanModel planModel;

	private DefaultValues defVal;
	private Boolean isAnnuityValid = true;
	private DBAdapter myAdapter;
	private DateCalc dateCalc;
	private ImageButton dateBtn;
	static final int DATE_DIALOG_ID = 0;
	private int year, month, day;
	protected boolean isSumInitlized;
	/**
	 * The latest annuity amount for each mode; validateAnnuity overwrites any amount below its
	 * minimum with 0.0.
	 */
	private Double yrlyPremium = 0.0, halfYrlyPremium = 0.0,
			quaterlyPermium = 0.0, monthlyPremium = 0.0;
	/**
	 * Database factors per 1000 of purchase price, one for each payment frequency, filled by
	 * getPenRates_850.
	 */
	private Double yrate = 0.0, hrate = 0.0, qrate = 0.0, mrate = 0.0;
	/**
	 * getPensionRates returns whatever this holds after its lookup, so a failed lookup yields the
	 * previous factor, or this starting value if none has been loaded.
	 */
	private double factor = Double.MIN_VALUE;
	private Spinner spinnerPensionOption;

	/**
	 * planModel has to be built before defVal, validator and premiumCalculator because each of
	 * them takes it; any exception thrown while building the arrays, fields or listeners is
	 * printed and the screen still opens.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.form_850);

		plan = 850;
		plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
		plan_tv.setText("850" + " " + "(Jeevan Shanti)");
		// enableDisableButton reads PLAN_SPECIFIC from this bundle.
		bundle = getIntent().getBundleExtra("bundle");

		myPlanArray = new ArrayList<String>();
		myPlanNoArray = new ArrayList<String>();

		myPlanArray.add("850 (Jeevan Shanti)");
		myPlanNoArray.add("850");

		// Points at the app's private databases directory, where the rate tables are read from.
		dbPath = "/data/data/" + getPackageName() + "/databases/";

		planModel = new PlanModel("PENRATE_850", "CRITICAL", "TR",
				"CRITICAL_PWB", "SLRIDERMAS", "PLANS", "REBATE", dbPath, plan);
		defVal = new ValuesPlan_14(getApplicationContext(), dbPath, planModel);
		validator = new PlanValidator(getApplicationContext(), planModel,
				defVal);
		premiumCalculator = new PremiumCalculator(getApplicationContext(),
				defVal, planModel, validator);

		dateCalc = new DateCalc();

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
	 * Builds the first age list from the defaults; for example, a minimum of 18 and a maximum of
	 * 85 gives 68 strings, from "18" to "85". It runs before initFields because the age adapter is
	 * built on arrAge.
	 */
	private void initArrays() {
		minAge = defVal.getAgeMin();
		maxAge = defVal.getAgeMax();

		// fill array with values from min to max age
		arrAge = new String[maxAge - minAge + 1];
		for (int i = minAge, j = 0; i <= maxAge; i++, j++) {
			arrAge[j] = String.valueOf(i);
		}

	}

	/**
	 * Binds the widgets and gives the age spinner the list from initArrays; the tax field starts
	 * at 30.
	 */
	private void initFields() {

		img_info = (ImageView) findViewById(R.id.info_imageView);
		spinnerAge = (Spinner) findViewById(R.id.age_spinner);
		spinnerAnnuityOption = (Spinner) findViewById(R.id.ann_opt_spinner);
		spinnerAnnuityMode = (Spinner) findViewById(R.id.ann_mod_spinner);
		linLayoutDefTerm = (LinearLayout) findViewById(R.id.def_term_ll);
		linLayoutJointAge = (LinearLayout) findViewById(R.id.join_life_age_ll);
		spinnerJointAge = (Spinner) findViewById(R.id.join_life_age_spinner);
		spinnerDefTerm = (Spinner) findViewById(R.id.def_term_spinner);
		annBasedOnSpinner = (Spinner) findViewById(R.id.ann_based_on_spinner);
		spinnerPensionOption = (Spinner) findViewById(R.id.pensionOption_spinner);

		adapterAge = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrAge);
		adapterAge
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerAge.setAdapter(adapterAge);

		txtPreBudget = (EditText) findViewById(R.id.pre_bud_etxt);
		linLayoutTax = (LinearLayout) findViewById(R.id.tax_ll);
		etTax = (EditText) findViewById(R.id.tax_edit_text);
		etTax.setText(String.valueOf(30));

		txtDate = (EditText) findViewById(R.id.dob_eTxt);
		dateBtn = (ImageButton) findViewById(R.id.datePic);

		btnBack = (Button) findViewById(R.id.button1);
		btnPreview = (Button) findViewById(R.id.preview_btn);

	}

	/**
	 * focusedView is set only when txtPreBudget gains focus, and goBack and getPreview call
	 * clearFocus on it.
	 */
	private void addListeners() {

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
	 * Recomputes the annuities from the current purchase price and then applies the minimum
	 * checks. It returns only when every planModel flag holds, the annuity is valid and the price
	 * is non-zero. Otherwise it stays on screen, and validateAnnuity has already shown its own
	 * message.
	 */
	private void goBack() {

		focusedView.clearFocus();

		Intent back = new Intent();
		Bundle backbundle = new Bundle();

		BIMData planData = new BIMData();

		calculation850(getPreBudget());

		validateAnnuity();

		if (planModel.isSAValidated() && planModel.isDABValidated()
				&& planModel.isTRValidated() && planModel.isCIRValidated()
				&& isAnnuityValid) {
			if (getPreBudget() != 0) {
				initBundle(planData);
				backbundle.putSerializable("bim", planData);
				back.putExtra("bundle", backbundle);
				// The data goes back under the RESULT_CANCELED code, so a caller that checks only
				// for RESULT_OK would not see it.
				setResult(RESULT_CANCELED, back);
				finish();
			} else
				Toast.makeText(getApplicationContext(),
						"Sum Assured Value Should Not be Zero.",
						Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Follows the same validation path as goBack, but on success it hands a one-element
	 * premiumData list to WSTask instead of finishing.
	 */
	private void getPreview() {

		focusedView.clearFocus();

		Intent i = new Intent();
		Bundle bundle = new Bundle();

		BIMData bimData = new BIMData();

		this.getModeWisePremium();

		validateAnnuity();

		if (planModel.isSAValidated() && planModel.isDABValidated()
				&& planModel.isTRValidated() && planModel.isCIRValidated()
				&& isAnnuityValid) {
			if (getPreBudget() != 0) {
				initBundle(bimData);
				// A static setter, so the limit applies to every BIMData and not only to this one.
				BIMData.setTaxLimit(45000);

				premiumData = new ArrayList<BIMData>();
				premiumData.add(bimData);

				WSTask task = new WSTask();
				task.attach(Pe_850.this);
				task.execute();
			} else
				Toast.makeText(getApplicationContext(),
						"Sum Assured Value Should Not be Zero.",
						Toast.LENGTH_SHORT).show();

		}

	}

	/**
	 * Replaces modePremium before calculating, so the list passed to the preview holds only this
	 * run's seven entries.
	 */
	private void getModeWisePremium() {

		modePremium = new ArrayList<String>();

		calculation850(getPreBudget());

	}

	/**
	 * Copies the form and the computed values into the record. Term and deferred term both come
	 * from defTerm, and an empty defTerm or joint age becomes 0. The sum assured is parsed again
	 * as an int, so text outside the int range throws NumberFormatException.
	 */
	private void initBundle(BIMData planData) {

		planData.setStrDate(getDate());
		planData.setName(getName());
		planData.setAnnuity_mode(getAnnuityMode());
		planData.setAnnuity_option(getAnnuityOption());
		planData.setTerm(getDefTerm().isEmpty() ? 0 : Integer
				.parseInt(getDefTerm()));
		planData.setDeferredTerm(getDefTerm().isEmpty() ? 0 : Integer
				.parseInt(getDefTerm()));
		planData.setJointLifeAge(getJointLifeAge().isEmpty() == false ? Integer
				.parseInt(getJointLifeAge()) : 0);
		planData.setAnnuity_option_based_on(getAnnuityBasedOnOption());
		planData.setSumAssured(Integer.parseInt(txtPreBudget.getText()
				.toString()));
		planData.setTotalPremium(getPremium());
		BIMData.setTax(getTax());
		planData.setYieldOption(getYieldOption());
		planData.setServiceTax(defVal.getServiceTax());
		planData.setAge(getAge());
		planData.setPlan(getPlan());
		// Every record produced here is marked as a single-premium purchase.
		planData.setMode("Single");
		planData.setBasicPremium(getPremium());

	}

	private String getYieldOption() {
		Spinner yeildSpinner = (Spinner) findViewById(R.id.yield_spinner);
		return yeildSpinner.getSelectedItem().toString();
	}

	/**
	 * Today's date as day/month/year with no zero padding; one is added to the month because
	 * Calendar.MONTH counts from zero, so day 5 of the third month gives "5/3/" and then the year.
	 */
	public String getDate() {
		final Calendar calendar = GregorianCalendar.getInstance();
		final int nmonth = calendar.get(Calendar.MONTH) + 1;
		return (calendar.get(Calendar.DATE)) + "/" + nmonth + "/"
				+ calendar.get(Calendar.YEAR);
	}

	/**
	 * Adds tax to the purchase price and truncates to int; for example, a price of 1000000 and a
	 * first tax element of 0.018 give 1018000.
	 */
	private int getPremium() {
		return (int) (1 * getPreBudget() + getPreBudget()
				* (defVal.getServiceTax()[0]));
	}

	/**
	 * Validates only when the price has changed since it last passed. The refocus is posted so
	 * that it runs after the current focus change ends, and oldSumAssured moves only on success,
	 * so a failing price is checked again the next time the field loses focus.
	 */
	private void validatePreBudget() {
		long value = getPreBudget();

		if (oldSumAssured != value) {
			validator.validateSumAssured(value);

			if (!planModel.isSAValidated()) {

				txtPreBudget.post(new Runnable() {

					@Override
					public void run() {
						txtPreBudget.requestFocus();
					}
				});

			} else {

				oldSumAssured = value;

			}

		}

	}

	private void validateAge() {

		validator.validateAge(getAge());

	}

	public int getPlan() {
		return plan;
	}

	public String getAnnuityOption() {
		return spinnerAnnuityOption.getSelectedItem().toString();

	}

	public String getAnnuityMode() {
		return spinnerAnnuityMode.getSelectedItem().toString();
	}

	public String getAnnuityBasedOnOption() {
		return annBasedOnSpinner.getSelectedItem().toString();

	}

	/**
	 * The three spinner getters parse the selected text and need a selection that is a whole
	 * number.
	 */
	public int getJointAge() {
		return Integer.parseInt(spinnerJointAge.getSelectedItem().toString());
	}

	public int getDeferredTerm() {
		return Integer.parseInt(spinnerDefTerm.getSelectedItem().toString());
	}

	public int getAge() {
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}

	private String getName() {
		EditText nameEt = (EditText) findViewById(R.id.name_etxt);
		return nameEt.getText() != null ? nameEt.getText().toString() : "";
	}

	/**
	 * Reads the activity's bundle field rather than the parameter; in plan-specific mode the Back
	 * button is hidden and the Preview button and tax row are shown.
	 */
	private void enableDisableButton(Bundle bundle) {
		if (this.bundle.getBoolean("PLAN_SPECIFIC")) {
			btnBack.setVisibility(View.GONE);
			btnPreview.setVisibility(View.VISIBLE);
			linLayoutTax.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Empty or non-numeric tax text yields 0.
	 */
	public int getTax() {
		try {
			return Integer.parseInt(etTax.getText().toString());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Parses the field once and caches the value until MyTextWatcher resets the sentinel. Empty or
	 * non-numeric text caches 0. For example, "250000" stays cached as 250000 until the next edit.
	 */
	private long getPreBudget() {
		if (PreBudget == Long.MIN_VALUE) {
			try {
				PreBudget = Long.parseLong(txtPreBudget.getText().toString());
			} catch (Exception e) {
				PreBudget = 0;
			}
		}
		return PreBudget;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_plan_details, menu);
		return true;
	}

	/**
	 * The home button is routed to onBackPressed, and the superclass still gets the item
	 * afterwards.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.plan_details) {

			Intent i = new Intent(getBaseContext(), PlanDetailActivity.class);
			Bundle extras = new Bundle();
			extras.putString("plan", String.valueOf(plan));
			i.putExtras(extras);
			startActivity(i);

		} else if (id == android.R.id.home) {
			onBackPressed();
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Back and Preview share the same gate: the date of birth must pass Utilities.isDateValidate
	 * with the current age limits, then the price must be positive. Each else binds to the nearest
	 * if.
	 */
	@Override
	public void onClick(View view) {

		if (view.getId() == btnBack.getId()) {
			if (Utilities.isDateValidate(plan, getDateOfBirth(), minAge, maxAge))
				if (getPreBudget() > 0)
					goBack();
				else
					Toast.makeText(getApplicationContext(),
							"Please Enter Correct Details !",
							Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(
						getApplicationContext(),
						"Please select age between " + String.valueOf(minAge)
								+ " to " + String.valueOf(maxAge),
						Toast.LENGTH_SHORT).show();
		}

		else if (view.getId() == img_info.getId()) {

			Intent i = new Intent(getBaseContext(), PlanInfoDetails.class);

			Bundle extras = new Bundle();
			extras.putString("plan", String.valueOf(plan));
			i.putExtras(extras);
			startActivity(i);

		}

		else if (view.getId() == btnPreview.getId()) {
			if (Utilities.isDateValidate(plan, getDateOfBirth(), minAge, maxAge))
				if (getPreBudget() > 0)
					this.getPreview();
				else
					Toast.makeText(getApplicationContext(),
							"Please Enter Correct Details !",
							Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(
						getApplicationContext(),
						"Please select age between " + String.valueOf(minAge)
								+ " to " + String.valueOf(maxAge),
						Toast.LENGTH_SHORT).show();
		} else if (view.getId() == dateBtn.getId()) {
			// Makes the activity call onCreateDialog with DATE_DIALOG_ID.
			showDialog(DATE_DIALOG_ID);
		}

	}

	/**
	 * Returns false so the click listener still fires after the colour change.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent motion) {

		if (view.getId() == btnBack.getId()) {
			if (motion.getAction() == MotionEvent.ACTION_DOWN) {
				btnBack.setTextColor(Color.RED);
			} else if (motion.getAction() == MotionEvent.ACTION_UP) {
				btnBack.setTextColor(Color.BLACK);
			}
		} else if (view.getId() == btnPreview.getId()) {
			if (motion.getAction() == MotionEvent.ACTION_DOWN) {
				btnPreview.setTextColor(Color.RED);
			} else if (motion.getAction() == MotionEvent.ACTION_UP) {
				btnPreview.setTextColor(Color.BLACK);
			}
		}

		return false;

	}

	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		return false;
	}

	/**
	 * Zeroes every amount below its minimum of 12000 yearly, 6000 half-yearly, 3000 quarterly or
	 * 1000 monthly. The annuity is marked invalid only when all four are zero; a single shortfall
	 * just shows a warning for the first zero mode. For example, amounts of 15000, 7400, 3650 and
	 * 990 zero only the monthly amount, warn about it, and leave isAnnuityValid true.
	 */
	private void validateAnnuity() {

		isAnnuityValid = true;

		if (yrlyPremium < 12000) {
			yrlyPremium = 0.0;
		}
		if (halfYrlyPremium < 6000) {
			halfYrlyPremium = 0.0;
		}
		if (quaterlyPermium < 3000) {
			quaterlyPermium = 0.0;
		}
		if (monthlyPremium < 1000) {
			monthlyPremium = 0.0;
		}

		if (yrlyPremium == 0 && halfYrlyPremium == 0 && quaterlyPermium == 0
				&& monthlyPremium == 0) {
			isAnnuityValid = false;
			Toast.makeText(
					getApplicationContext(),
					"Minimum annuity should be"
							+ "\n12000 yearly, 6000 half-yearly, 3000 quarterly & 1000 monthly."
							+ "\n\nSo please increase purchase price to get annuity on each mode.",
					Toast.LENGTH_LONG).show();
		} else if (yrlyPremium == 0) {
			Toast.makeText(
					getApplicationContext(),
					"Minimum annuity should be 12000"
							+ " yearly.\nPlease increase purchase price.",
					Toast.LENGTH_LONG).show();
		} else if (halfYrlyPremium == 0) {
			Toast.makeText(
					getApplicationContext(),
					"Minimum annuity should be 6000"
							+ " half-yearly.\nPlease increase purchase price.",
					Toast.LENGTH_LONG).show();
		} else if (quaterlyPermium == 0) {
			Toast.makeText(
					getApplicationContext(),
					"Minimum annuity should be 3000"
							+ " quarterly.\nPlease increase purchase price.",
					Toast.LENGTH_LONG).show();
		} else if (monthlyPremium == 0) {
			Toast.makeText(
					getApplicationContext(),
					"Minimum annuity should be 1000"
							+ " monthly.\nPlease increase purchase price.",
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * An age change updates planModel and, for a deferred annuity, rebuilds the term list because
	 * the longest term depends on age. An annuity-option change swaps the age range and the
	 * based-on list; replacing that adapter makes the based-on spinner report a selection, which
	 * reaches the based-on branch.
	 */
	@Override
	public void onItemSelected(AdapterView<?> spinner, View view, int position,
			long id) {

		if (spinner.getId() == spinnerAge.getId()) {

			planModel.setAge(getAge());

			validateAge();

			if (getAnnuityOption().contains("Deferred Annuity")) {
				initArraysDefTerm();
			}

		} else if (spinner.getId() == annBasedOnSpinner.getId()) {

			if (getAnnuityBasedOnOption().contains("H - Joint Life")
					|| getAnnuityBasedOnOption().contains("I - Joint Life")
					|| getAnnuityBasedOnOption().contains("J - Joint Life")) {
				linLayoutDefTerm.setVisibility(View.GONE);
				linLayoutJointAge.setVisibility(View.VISIBLE);
				initArraysJointAge(85);
			} else if (getAnnuityBasedOnOption().contains(
					"B - Deferred Annuity For Joint Life")) {
				linLayoutJointAge.setVisibility(View.VISIBLE);
				initArraysJointAge(79);
			} else {
				linLayoutJointAge.setVisibility(View.GONE);
			}

		} else if (spinner.getId() == spinnerAnnuityOption.getId()) {
			if (getAnnuityOption().contains("Immediate Annuity")) {
				linLayoutDefTerm.setVisibility(View.GONE);
				linLayoutJointAge.setVisibility(View.GONE);
				initArraysAge(85);
				addAnnuityBasedOptionIntoSpinner(getResources().getStringArray(
						R.array.annuity_option_850_a));
			} else if (getAnnuityOption().contains("Deferred Annuity")) {
				linLayoutDefTerm.setVisibility(View.VISIBLE);
				linLayoutJointAge.setVisibility(View.GONE);
				initArraysAge(79);
				addAnnuityBasedOptionIntoSpinner(getResources().getStringArray(
						R.array.annuity_option_850_b));
				initArraysDefTerm();
			}

		} else if (spinner.getId() == spinnerJointAge.getId()) {

			planModel.setPartner_age(getJointAge());

		}

		else if (spinner.getId() == spinnerDefTerm.getId()) {
			planModel.setTerm(getDeferredTerm());
		}
	}

	/**
	 * Rebuilds the age list from the default minimum up to the given maximum and writes that
	 * maximum into the field that onClick and getProperAge check against. If the stored age is
	 * above the new maximum, it is clamped; for example, age 82 becomes 79 when switching to a
	 * deferred annuity.
	 */
	private void initArraysAge(int maxAge) {
		minAge = defVal.getAgeMin();
		this.maxAge = maxAge;

		// fill array with values from min age to max
		arrAge = new String[maxAge - minAge + 1];
		for (int i = minAge, j = 0; i <= maxAge; i++, j++) {
			arrAge[j] = String.valueOf(i);
		}

		adapterAge = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrAge);
		adapterAge
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerAge.setAdapter(adapterAge);

		if (planModel.getAge() > maxAge) {
			planModel.setAge(maxAge);
			spinnerAge.setSelection(adapterAge.getPosition(String
					.valueOf(maxAge)));
		} else
			spinnerAge.setSelection(adapterAge.getPosition(String
					.valueOf(planModel.getAge())));

	}

	/**
	 * Also overwrites maxAge and arrAge, so after a joint-life choice the range checks use 85 or
	 * 79.
	 */
	private void initArraysJointAge(int maxAge) {
		minAge = defVal.getAgeMin();
		this.maxAge = maxAge;

		// fill array with values from min age to max
		arrAge = new String[maxAge - minAge + 1];
		for (int i = minAge, j = 0; i <= maxAge; i++, j++) {
			arrAge[j] = String.valueOf(i);
		}

		ArrayAdapter<String> joinLifeAgeAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, arrAge);
		joinLifeAgeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerJointAge.setAdapter(joinLifeAgeAdapter);

	}

	/**
	 * The longest deferment is 20 years, or 80 minus the age above age 60; for example, age 70
	 * gives terms 1 to 10, and age 79 gives only 1.
	 */
	private void initArraysDefTerm() {

		int defTermMax = 20;

		if (planModel.getAge() > 60) {
			defTermMax = 80 - planModel.getAge();
		}

		// fill array with values from 1 - Max
		arrAge = new String[defTermMax - 1 + 1];
		for (int i = 1, j = 0; i <= defTermMax; i++, j++) {
			arrAge[j] = String.valueOf(i);
		}

		ArrayAdapter<String> defTermAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrAge);
		defTermAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerDefTerm.setAdapter(defTermAdapter);

	}

	private void addAnnuityBasedOptionIntoSpinner(String[] annBasedOption) {

		ArrayAdapter<String> annBasedOnSpinnerAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, annBasedOption);
		annBasedOnSpinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		annBasedOnSpinner.setAdapter(annBasedOnSpinnerAdapter);

	}

	/**
	 * Maps the displayed option text to its one-letter database key by substring match, and
	 * returns "A" when nothing matches.
	 */
	public String getOptionValue(String annBasedOption) {
		if (annBasedOption.contains("A - Immediate Annuity for life."))
			return "A";
		else if (annBasedOption
				.contains("B - Immediate Annuity with guaranteed period of 5 years and life thereafter."))
			return "B";
		else if (annBasedOption
				.contains("C - Immediate Annuity with guaranteed period of 10 years and life thereafter."))
			return "C";
		else if (annBasedOption
				.contains("D - Immediate Annuity with guaranteed period of 15 years and life thereafter."))
			return "D";
		else if (annBasedOption
				.contains("E - Immediate Annuity with guaranteed period of 20 years and life thereafter."))
			return "E";
		else if (annBasedOption
				.contains("F - Immediate Annuity for life with return of Purchase Price."))
			return "F";
		else if (annBasedOption.contains("G - Immediate Annuity"))
			return "G";
		else if (annBasedOption.contains("H - Joint Life Immediate Annuity"))
			return "H";
		else if (annBasedOption.contains("I - Joint Life Immediate"))
			return "I";
		else if (annBasedOption.contains("J - Joint Life Immediate"))
			return "J";
		else
			return "A";

	}

	/**
	 * The price is checked only when the field loses focus after the age has passed validation.
	 */
	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		if (view.getId() == txtPreBudget.getId()) {
			if (!hasFocus && planModel.isAgeValidated()) {
				validatePreBudget();
			} else if (hasFocus) {
				focusedView = txtPreBudget;
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Each edit of the price marks the sum as not validated and clears the cached price, so the
	 * next getPreBudget call parses the new text.
	 */
	class MyTextWatcher implements TextWatcher {

		private View view;

		public MyTextWatcher(View view) {
			this.view = view;
		}

		@Override
		public void afterTextChanged(Editable editalbe) {

			if (view.getId() == txtPreBudget.getId()) {
				planModel.setSAValidated(false);
				PreBudget = Long.MIN_VALUE;
				isSumInitlized = true;
			}

		}

		@Override
		public void beforeTextChanged(CharSequence seq, int start, int before,
				int count) {
		}

		@Override
		public void onTextChanged(CharSequence seq, int start, int before,
				int count) {
		}
	}

	/**
	 * Static so that it keeps no hidden reference to the activity; attach must be called before
	 * execute because onPreExecute already uses the activity.
	 */
	public static class WSTask extends AsyncTask<Void, Integer, Void> {

		private boolean isFinished;
		private Pe_850 activity = null;
		private String exception = null;
		private Intent i = null;

		public void attach(Pe_850 activity) {
			this.activity = activity;
		}

		public void detach() {
			activity = null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myPd_ring = ProgressDialog.show(activity, "Please wait",
					"Calculation in Process....", true);
			myPd_ring.setCancelable(true);
			myPd_ring.setInverseBackgroundForced(true);
		}

		/**
		 * Runs off the UI thread and builds the intent for IdeaMixActivity from the shared static
		 * lists, the plan rows and the first premium record.
		 */
		@Override
		protected Void doInBackground(Void... values) {

			i = new Intent(activity, IdeaMixActivity.class);

			exception = calculatePreviewData(activity, i);

			Bundle modePremiumBun = new Bundle();
			modePremiumBun.putStringArrayList("planlist", myPlanArray);
			modePremiumBun.putStringArrayList("planNolist", myPlanNoArray);
			modePremiumBun.putStringArrayList("modePrem", modePremium);
			modePremiumBun.putString("agntCpy", "true");

			i.putExtra("plansDetails", activity.getTotalPlanDetails());
			i.putExtra("planInfo", (Serializable) activity.getPremiumData()
					.get(0));
			i.putExtra("bundle", modePremiumBun);

			return null;
		}

		/**
		 * Runs on the UI thread; it shows the error text if there is one, otherwise it opens the
		 * preview screen.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			isFinished = true;
			myPd_ring.dismiss();
			if (exception != null)
				CustomAlert.getAlert(exception, activity);
			else
				activity.startActivity(i);
		}

		public boolean isFinished() {
			return isFinished;
		}

		public void setFinished() {
			this.isFinished = true;
		}

	}

	/**
	 * Returns null on success, after storing the IdeaMixModel under "bun". It returns a message
	 * when the premium list is empty or when calculateSpecificPlan returns a value that is not
	 * positive.
	 */
	private static String calculatePreviewData(Pe_850 activity, Intent i) {

		String exception = null;

		if (!activity.getPremiumData().isEmpty()) {
			Bundle bun = new Bundle();

			IdeaMixModel ideaMixModel = new IdeaMixModel(activity
					.getPremiumData().get(0).getName(), activity
					.getPremiumData().get(0).getAge());

			String databasePath = "/data/data/" + activity.getPackageName()
					+ "/databases/";

			calculator = new IdeaMixCalculator(activity.getApplicationContext(),
					databasePath, activity.getPremiumData(), ideaMixModel);

			if (calculator.calculateSpecificPlan() > 0) {
				bun.putSerializable("model", ideaMixModel);
				i.putExtra("bun", bun);
			} else
				exception = "Please Correct your Values.";

		} else
			exception = "Please Fill Full Details for Plan Presentation!";

		return exception;
	}

	public ArrayList<BIMData> getPremiumData() {
		return premiumData;
	}

	/**
	 * Builds one row per record marked for preview, numbered from 1, with term and premium-paying
	 * term joined by "/" and the second tax element last. Any exception stops the loop and returns
	 * the rows built so far.
	 */
	private ArrayList<String[]> getTotalPlanDetails() {

		ArrayList<String[]> listPlans = new ArrayList<String[]>();

		try {

			for (int i = 0; i < premiumData.size(); i++) {
				if (premiumData.get(i).isPreviewSelected())
					listPlans
							.add(new String[] {
									String.valueOf(i + 1),
									String.valueOf(premiumData.get(i)
											.getStrDate()),
									String.valueOf(premiumData.get(i).getAge()),
									String.valueOf(premiumData.get(i).getPlan()),
									String.valueOf(premiumData.get(i).getTerm())
											+ "/"
											+ String.valueOf(premiumData.get(i)
													.getPpt()),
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
									String.valueOf(premiumData.get(i).getSumTR()),
									String.valueOf(premiumData.get(i)
											.getSecondPremium()),
									String.valueOf(premiumData.get(i)
											.getJointLifeAge()),
									String.valueOf(premiumData.get(i)
											.isPwbTaken()),
									String.valueOf(premiumData.get(i).getSumCIR()),
									String.valueOf(premiumData.get(i)
											.getYieldOption()),
									String.valueOf(premiumData.get(i)
											.getServiceTax()[1])

							});
			}
		} catch (Exception exception) {
		}

		return listPlans;
	}

	private String getDateOfBirth() {
		return txtDate.getText().toString();

	}

	/**
	 * The picker opens on today's date; any other id gets no dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			// set date picker as current date
			final Calendar calendar = Calendar.getInstance();
			int currentYear = calendar.get(Calendar.YEAR);
			int currentMonth = calendar.get(Calendar.MONTH);
			int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
			return new DatePickerDialog(this, datePickerListener, currentYear,
					currentMonth, currentDay);
		}
		return null;
	}

	/**
	 * Zero-pads the day and month before writing dd/MM/yyyy; for example, picker month index 8 and
	 * day 7 give "07/09/" and the year. It then moves the age spinner to match.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {

			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;

			String yearTemp = String.valueOf(year);
			String monthTemp = String.valueOf((month + 1));
			String dayTemp = String.valueOf(day);

			if (month < 9)
				monthTemp = "0" + monthTemp;

			if (day < 10)
				dayTemp = "0" + dayTemp;

			txtDate.setText(dayTemp + "/" + monthTemp + "/" + yearTemp);

			getProperAge();
		}
	};

	private int spinnerPos;

	/**
	 * Warns when the computed age is out of range but still moves the spinner to that age's
	 * position in the current list.
	 */
	private void getProperAge() {
		String yAgeF = dateCalc.getCurrentAge(plan, getDateOfBirth());

		if (Integer.parseInt(yAgeF) < minAge
				|| Integer.parseInt(yAgeF) > maxAge)
			Toast.makeText(
					getApplicationContext(),
					"Please select age between " + String.valueOf(minAge)
							+ " to " + String.valueOf(maxAge),
					Toast.LENGTH_SHORT).show();

		spinnerPos = adapterAge.getPosition(yAgeF);
		spinnerAge.setSelection(spinnerPos);

	}

	public void calculation850(double pensionPurchasePrice) {

		if (getAnnuityOption().contains("Immediate")) {

			if (getAnnuityBasedOnOption().contains("H - Joint Life")
					|| getAnnuityBasedOnOption().contains("I - Joint Life")
					|| getAnnuityBasedOnOption().contains("J - Joint Life")) {

				getPenRates_850(String.valueOf(getAge()),
						getOptionValue(getAnnuityBasedOnOption()), "I", "",
						String.valueOf(getJointAge()));
				setDefTerm("");
				setJointLifeAge(String.valueOf(getJointAge()));
			} else {
				getPenRates_850(String.valueOf(getAge()),
						getOptionValue(getAnnuityBasedOnOption()), "I", "", "");
				setDefTerm("");
				setJointLifeAge("");
			}
		} else if (getAnnuityOption().contains("Deferred")) {
			if (getAnnuityBasedOnOption().contains("Single Life")) {
				getPenRates_850(String.valueOf(getAge()), "A", "D",
						String.valueOf(getDeferredTerm()), "0");
				setDefTerm(String.valueOf(getDeferredTerm()));
				setJointLifeAge("");
			} else {
				getPenRates_850(String.valueOf(getAge()), "B", "D",
						String.valueOf(getDeferredTerm()),
						String.valueOf(getJointAge()));
				setDefTerm(String.valueOf(getDeferredTerm()));
				setJointLifeAge(String.valueOf(getJointAge()));
			}
		}
		ypension(pensionPurchasePrice);
		hpension(pensionPurchasePrice);
		qpension(pensionPurchasePrice);
		mpension(pensionPurchasePrice);
	}

	/**
	 * Yearly amount is the rate per 1000 plus a purchase-price band addition; for example, price
	 * 1000000 with yrate 70 gives round(70000) + round(1000 × 2.1) = 72100. A price below 500000
	 * gets no addition.
	 */
	public void ypension(double v_ppprice) {

		try {
			if (v_ppprice >= 500000 && v_ppprice <= 999999)
				this.yrlyPremium = (double) (Math.round(yrate * v_ppprice
						/ 1000) + Math.round((v_ppprice / 1000) * 1.5));
			else if (v_ppprice >= 1000000 && v_ppprice <= 2499999)
				this.yrlyPremium = (double) (Math.round(yrate * v_ppprice
						/ 1000) + Math.round((v_ppprice / 1000) * 2.1));
			else if (v_ppprice >= 2500000 && v_ppprice <= 4999999)
				this.yrlyPremium = (double) (Math.round(yrate * v_ppprice
						/ 1000) + Math.round((v_ppprice / 1000) * 2.45));
			else if (v_ppprice >= 5000000 && v_ppprice <= 9999999)
				this.yrlyPremium = (double) (Math.round(yrate * v_ppprice
						/ 1000) + Math.round((v_ppprice / 1000) * 2.6));
			else if (v_ppprice >= 10000000)
				this.yrlyPremium = (double) (Math.round(yrate * v_ppprice
						/ 1000) + Math.round((v_ppprice / 1000) * 2.7));
			else
				this.yrlyPremium = (double) Math.round(v_ppprice * yrate / 1000);
			modePremium.add(String.valueOf(yrlyPremium));
		} catch (Exception e) {
		}

	}

	/**
	 * Half of the per-1000 amount plus a half-year band addition; for example, 1000000 with hrate
	 * 69 gives round(34500) + round(500 × 2) = 35500.
	 */
	public void hpension(double v_ppprice) {

		try {
			if (v_ppprice >= 500000 && v_ppprice <= 999999)
				this.halfYrlyPremium = (double) (Math.round(hrate * v_ppprice
						/ 1000 / 2) + Math
						.round((v_ppprice / 1000 / 2) * 1.4));
			else if (v_ppprice >= 1000000 && v_ppprice <= 2499999)
				this.halfYrlyPremium = (double) (Math.round(hrate * v_ppprice
						/ 1000 / 2) + Math
						.round((v_ppprice / 1000 / 2) * 2));
			else if (v_ppprice >= 2500000 && v_ppprice <= 4999999)
				this.halfYrlyPremium = (double) (Math.round(hrate * v_ppprice
						/ 1000 / 2) + Math.round((v_ppprice / 1000 / 2)
						* 2.35));
			else if (v_ppprice >= 5000000 && v_ppprice <= 9999999)
				this.halfYrlyPremium = (double) (Math.round(hrate * v_ppprice
						/ 1000 / 2) + Math
						.round((v_ppprice / 1000 / 2) * 2.5));
			else if (v_ppprice >= 10000000)
				this.halfYrlyPremium = (double) (Math.round(hrate * v_ppprice
						/ 1000 / 2) + Math
						.round((v_ppprice / 1000 / 2) * 2.6));
			else
				this.halfYrlyPremium = (double) Math.round(v_ppprice * hrate
						/ 1000 / 2);

			modePremium.add(String.valueOf(halfYrlyPremium));
		} catch (Exception e) {
		}
	}

	/**
	 * Same banding as the yearly amount, with everything divided by 4 and smaller band
	 * multipliers.
	 */
	public void qpension(double v_ppprice) {
		try {
			if (v_ppprice >= 500000 && v_ppprice <= 999999)
				this.quaterlyPermium = (double) (Math.round(qrate * v_ppprice
						/ 1000 / 4) + Math
						.round((v_ppprice / 1000 / 4) * 1.35));
			else if (v_ppprice >= 1000000 && v_ppprice <= 2499999)
				this.quaterlyPermium = (double) (Math.round(qrate * v_ppprice
						/ 1000 / 4) + Math
						.round((v_ppprice / 1000 / 4) * 1.95));
			else if (v_ppprice >= 2500000 && v_ppprice <= 4999999)
				this.quaterlyPermium = (double) (Math.round(qrate * v_ppprice
						/ 1000 / 4) + Math.round((v_ppprice / 1000 / 4)
						* 2.3));
			else if (v_ppprice >= 5000000 && v_ppprice <= 9999999)
				this.quaterlyPermium = (double) (Math.round(qrate * v_ppprice
						/ 1000 / 4) + Math.round((v_ppprice / 1000 / 4)
						* 2.45));
			else if (v_ppprice >= 10000000)
				this.quaterlyPermium = (double) (Math.round(qrate * v_ppprice
						/ 1000 / 4) + Math.round((v_ppprice / 1000 / 4)
						* 2.55));
			else
				this.quaterlyPermium = (double) Math.round(v_ppprice * qrate
						/ 1000 / 4);

			modePremium.add(String.valueOf(quaterlyPermium));
		} catch (Exception e) {
			e.getMessage();
		}

	}

	/**
	 * Same banding as the yearly amount, divided by 12.
	 */
	public void mpension(double v_ppprice) {
		try {
			if (v_ppprice >= 500000 && v_ppprice <= 999999)
				this.monthlyPremium = (double) (Math.round(mrate * v_ppprice
						/ 1000 / 12) + Math
						.round((v_ppprice / 1000 / 12) * 1.3));
			else if (v_ppprice >= 1000000 && v_ppprice <= 2499999)
				this.monthlyPremium = (double) (Math.round(mrate * v_ppprice
						/ 1000 / 12) + Math
						.round((v_ppprice / 1000 / 12) * 1.9));
			else if (v_ppprice >= 2500000 && v_ppprice <= 4999999)
				this.monthlyPremium = (double) (Math.round(mrate * v_ppprice
						/ 1000 / 12) + Math.round((v_ppprice / 1000 / 12)
						* 2.35));
			else if (v_ppprice >= 5000000 && v_ppprice <= 9999999)
				this.monthlyPremium = (double) (Math.round(mrate * v_ppprice
						/ 1000 / 12) + Math.round((v_ppprice / 1000 / 12)
						* 2.25));
			else if (v_ppprice >= 10000000)
				this.monthlyPremium = (double) (Math.round(mrate * v_ppprice
						/ 1000 / 12) + Math.round((v_ppprice / 1000 / 12)
						* 2.4));
			else
				this.monthlyPremium = (double) Math.round(v_ppprice * mrate
						/ 1000 / 12);
			// The monthly amount is appended three times, making seven entries for each
			// calculation.
			modePremium.add(String.valueOf(monthlyPremium));
			modePremium.add(String.valueOf(monthlyPremium));
			modePremium.add(String.valueOf(monthlyPremium));

		} catch (Exception e) {
		}

	}

	/**
	 * Loads one factor per frequency. For a deferred annuity the half-yearly, quarterly and
	 * monthly factors are percentages of the yearly one; for example, yrate 80 and hrate 98 give
	 * an hrate of 78.4. An exception leaves the earlier rates in place.
	 */
	public void getPenRates_850(String iage, String annuityOpt, String pffArr1,
			String reqTerm, String jointLifeAge1) {

		try {
			yrate = getPensionRates(String.valueOf(iage), annuityOpt,
					pffArr1, reqTerm, jointLifeAge1, "YLY");
			hrate = getPensionRates(String.valueOf(iage), annuityOpt,
					pffArr1, reqTerm, jointLifeAge1, "HLY");
			qrate = getPensionRates(String.valueOf(iage), annuityOpt,
					pffArr1, reqTerm, jointLifeAge1, "QLY");
			mrate = getPensionRates(String.valueOf(iage), annuityOpt,
					pffArr1, reqTerm, jointLifeAge1, "MLY");
			// deferred rates for other modes are percentages of the yearly rate
			if (pffArr1.equalsIgnoreCase("D")) {
				hrate = (yrate * hrate) / 100;
				qrate = (yrate * qrate) / 100;
				mrate = (yrate * mrate) / 100;
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Opens the adapter with the context field and dbPath, then looks up the factor for the given
	 * age, option, type, term, joint age and frequency.
	 */
	public double getPensionRates(String age, String annuityOpt,
			String pffArr, String reqTerm, String jointLifeAge,
			String pensionFrequency) {
		try {
			myAdapter = DBAdapter.getAdapter(context, dbPath);
			factor = myAdapter.getPensionFactor850(age, annuityOpt, pffArr,
					reqTerm, jointLifeAge, pensionFrequency);
		} catch (Exception ex) {
			ex.printStackTrace();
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
