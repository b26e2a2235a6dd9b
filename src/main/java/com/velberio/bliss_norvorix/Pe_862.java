/*
 * Collects the inputs for a single-premium pension quote (plan 862): date of birth and age,
 * annuity option, joint-life age and purchase price. It turns the price into yearly, half-yearly,
 * quarterly and monthly annuity amounts from rate factors read through DBAdapter, then checks each
 * amount against a minimum. The back button returns a filled BIMData to the calling activity. The
 * preview button runs WSTask, which calls IdeaMixCalculator off the main thread and opens
 * IdeaMixActivity. State is shared through fields: the cached purchase price, the per-mode rates
 * and amounts, and the static lists the task reads. calculationAnnuity must run before
 * validateAnnuity and initBundle, because they read what it writes.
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
 * The activity is its own listener for focus, spinner, touch, click and editor events, and each
 * handler tells its sources apart by view id.
 */
public class Pe_862 extends Activity implements View.OnFocusChangeListener,
		AdapterView.OnItemSelectedListener, View.OnTouchListener, View.OnClickListener,
		TextView.OnEditorActionListener {
	private Spinner annBasedOnSpinner, spinnerPensionOption, spinnerAnnuityMode,
			spinnerAnnuityOption, spinnerDefTerm, spinnerJointAge;
	private Button btnBack, btnPreview;
	private EditText txtPreBudget, txtDate;
	private Bundle bundle;
	/**
	 * plan is fixed to 862 in onCreate. day, month and year hold the last date picked in the
	 * dialog, and spinnerPos holds the last age position chosen from a date of birth.
	 */
	private int plan, spinnerPos, day, month, year;
	private String dbPath;
	private ImageView img_info;
	/**
	 * Written by validateAnnuity and read by goBack and getPreview. It is false only when all four
	 * mode amounts fall below their minimums.
	 */
	private Boolean isAnnuityValid = true;
	private ImageButton dateBtn;
	private LinearLayout linLayoutDefTerm, linLayoutJointAge, linLayoutTax;
	/**
	 * Set to true by the text watcher after each edit of the purchase price.
	 */
	protected boolean isSumInitlized;
	/**
	 * Shared by the age and deferred-term spinners. Each rebuild replaces it, so getProperAge
	 * looks up the age in whichever list was built last.
	 */
	private ArrayAdapter<String> adapterAge;
	private Spinner spinnerAge;
	private String[] arrAge;
	/**
	 * These lists are static so that the static WSTask can put them into the preview bundle. For
	 * each preview, modePremium is replaced and then filled by the four *pension methods.
	 */
	private static ArrayList<String> myPlanArray, myPlanNoArray, modePremium;
	/**
	 * Shown by WSTask.onPreExecute and dismissed in onPostExecute or onDestroy. It is static
	 * because the nested task has no implicit reference to the activity.
	 */
	private static ProgressDialog myPd_ring;
	private WSTask wsTask;
	private DBAdapter myAdapter;
	/**
	 * These bounds feed the date-of-birth check in onClick and the range message in getProperAge.
	 * initArraysAge resets maxAge.
	 */
	private int minAge, maxAge;
	/**
	 * Set only when the purchase-price field gains focus. goBack and getPreview clear focus on it
	 * so that the focus-loss validation runs first.
	 */
	private View focusedView;
	private EditText etTax;
	private PlanModel planModel;
	private PremiumCalculator premiumCalculator;
	private PlanValidator validator;
	private DefaultValues defVal;
	private DateCalc dateCalc;
	private Context context;
	/**
	 * Rebuilt by getPreview with a single entry, then read by WSTask and calculatePreviewData.
	 */
	private ArrayList<BIMData> premiumData;
	TextView plan_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_850);
		// Every lookup and result in this screen is keyed by this plan number.
		plan = 862;
		plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
		plan_tv.setText("862 (Saral Pension)");
		// The caller's extras. enableDisableButton reads PLAN_SPECIFIC from them.
		bundle = getIntent().getBundleExtra("bundle");
		myPlanArray = new ArrayList<String>();
		myPlanNoArray = new ArrayList<String>();
		myPlanArray.add("862 (Saral Pension)");
		myPlanNoArray.add("862");
		// The app's private database folder. It is handed to the plan model and the defaults, and
		// getPensionRates reuses it.
		dbPath = "/data/data/" + getPackageName() + "/databases/";
		// The defaults, validator and premium calculator are all built on this same PlanModel. The
		// validation flags checked in goBack and getPreview are therefore the ones the validator
		// sets.
		planModel = new PlanModel("PENRATE_862", "CRITICAL", "TR",
				"CRITICAL_PWB", "SLRIDERMAS", "PLANS", "REBATE", dbPath, plan);
		defVal = new ValuesPlan_14(getApplicationContext(), dbPath, planModel);
		validator = new PlanValidator(getApplicationContext(), planModel,
				defVal);
		premiumCalculator = new PremiumCalculator(getApplicationContext(),
				defVal, planModel, validator);
		dateCalc = new DateCalc();
		// initArrays must come before initFields, because the age adapter is built from arrAge.
		// Listeners are attached last, so that filling the spinners does not hit half-initialised
		// fields.
		try {
			initArrays();
			initFields();
			addListeners();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even when setup threw, since the exception is only printed.
		enableDisableButton(bundle);
	}

	/**
	 * Fills arrAge with one label per whole age, inclusive at both ends. With a minimum of 40 and
	 * a maximum of 80 it holds 41 entries, "40" to "80".
	 */
	private void initArrays() {
		minAge = defVal.getAgeMin();
		maxAge = defVal.getAgeMax();
		arrAge = new String[maxAge - minAge + 1];
		int i, j = 0;
		for (i = minAge; i <= maxAge; i++, j++) {
			arrAge[j] = String.valueOf(i);
		}
	}

	private void initFields() {
		img_info = (ImageView) findViewById(R.id.info_imageView);
		spinnerAge = (Spinner) findViewById(R.id.age_spinner);
		spinnerAnnuityOption = (Spinner) findViewById(R.id.ann_opt_spinner);
		// The option spinner is hidden but still filled, because getAnnuityOption reads its
		// selected item in onItemSelected and initBundle.
		spinnerAnnuityOption.setVisibility(View.GONE);
		View txtAnnuityBasedOn = findViewById(R.id.an_based_on_txt);
		txtAnnuityBasedOn.setVisibility(View.GONE);
		String annuityOption[] = getResources().getStringArray(
				R.array.annuity_option_857);
		addAnnuityOptionSpinner(annuityOption);
		spinnerAnnuityMode = (Spinner) findViewById(R.id.ann_mod_spinner);

		linLayoutDefTerm = (LinearLayout) findViewById(R.id.def_term_ll);
		linLayoutJointAge = (LinearLayout) findViewById(R.id.join_life_age_ll);

		spinnerJointAge = (Spinner) findViewById(R.id.join_life_age_spinner);
		spinnerDefTerm = (Spinner) findViewById(R.id.def_term_spinner);

		annBasedOnSpinner = (Spinner) findViewById(R.id.ann_based_on_spinner);
		spinnerPensionOption = (Spinner) findViewById(R.id.pensionOption_spinner);
		String annuityBasedOption[] = getResources().getStringArray(
				R.array.annuity_option_862);
		// The based-on spinner takes its labels from a separate array resource; getOptionValue
		// later maps those labels to letter codes.
		addAnnuityBasedOptionIntoSpinner(annuityBasedOption);

		adapterAge = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrAge);
		adapterAge
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerAge.setAdapter(adapterAge);

		txtPreBudget = (EditText) findViewById(R.id.pre_bud_etxt);

		linLayoutTax = (LinearLayout) findViewById(R.id.tax_ll);
		etTax = (EditText) findViewById(R.id.tax_edit_text);
		// The tax field starts at 30; getTax parses whatever it holds when the bundle is built.
		etTax.setText(String.valueOf(30));

		txtDate = (EditText) findViewById(R.id.dob_eTxt);
		dateBtn = (ImageButton) findViewById(R.id.datePic);

		btnBack = (Button) findViewById(R.id.button1);
		btnPreview = (Button) findViewById(R.id.preview_btn);
	}

	private void addListeners() {
		// The watcher resets the cached purchase price on every edit, so that getPreBudget parses
		// again.
		MyTextWatcher myTextWatcher = new MyTextWatcher(txtPreBudget);
		txtPreBudget.addTextChangedListener(myTextWatcher);
		spinnerAge.setOnItemSelectedListener(this);
		spinnerAnnuityOption.setOnItemSelectedListener(this);
		spinnerAnnuityMode.setOnItemSelectedListener(this);
		annBasedOnSpinner.setOnItemSelectedListener(this);
		spinnerDefTerm.setOnItemSelectedListener(this);
		spinnerJointAge.setOnItemSelectedListener(this);
		img_info.setOnClickListener(this);
		txtPreBudget.setOnFocusChangeListener(this);
		// onFocusChange acts only on the purchase-price field, so focus events from the date field
		// change nothing.
		txtDate.setOnFocusChangeListener(this);
		dateBtn.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnPreview.setOnClickListener(this);
		// The touch listeners only recolour the button text; onTouch returns false, so the click
		// listeners still receive the tap.
		btnBack.setOnTouchListener(this);
		btnPreview.setOnTouchListener(this);
	}

	private void goBack() {
		// Clearing focus triggers onFocusChange, which validates the purchase price before the
		// model flags are read below.
		focusedView.clearFocus();
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		BIMData data = new BIMData();
		// The amounts must be fresh before validateAnnuity zeroes the ones that are too small and
		// decides isAnnuityValid.
		calculationAnnuity(getPreBudget());
		validateAnnuity();
		// All four plan-model flags and the annuity check must pass. Otherwise nothing is
		// returned, and the messages come from the validators or from validateAnnuity.
		if (planModel.isSAValidated() && planModel.isDABValidated()
				&& planModel.isTRValidated() && planModel.isCIRValidated()
				&& isAnnuityValid) {
			if (getPreBudget() != 0) {
				initBundle(data);
				bundle.putSerializable("bim", data);
				intent.putExtra("bundle", bundle);
				// The caller gets the BIMData under "bim", inside the "bundle" extra, with result
				// code RESULT_CANCELED.
				setResult(RESULT_CANCELED, intent);
				finish();
			} else
				Toast.makeText(getApplicationContext(),
						"Sum Assured Value Should Not be Zero.",
						Toast.LENGTH_SHORT).show();
		}
	}

	private void getPreview() {

		focusedView.clearFocus();
		BIMData data = new BIMData();
		// Starts a new modePremium list before computing, so the preview carries only this run's
		// six mode entries.
		getModeWisePremium();
		validateAnnuity();
		if (planModel.isSAValidated() && planModel.isDABValidated()
				&& planModel.isTRValidated() && planModel.isCIRValidated()
				&& isAnnuityValid) {
			if (getPreBudget() != 0) {
				initBundle(data);
				BIMData.setTaxLimit(45000);
				// The task and getTotalPlanDetails read the plan list, which here is one entry.
				premiumData = new ArrayList<BIMData>();
				premiumData.add(data);
				WSTask wsTask = new WSTask();
				wsTask.attach(Pe_862.this);
				// Kept in the field so that onDestroy can cancel a running task.
				this.wsTask = wsTask;
				wsTask.execute();
			} else
				Toast.makeText(getApplicationContext(),
						"Sum Assured Value Should Not be Zero.",
						Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * calculationAnnuity appends to modePremium, so the list must exist before it runs.
	 */
	private void getModeWisePremium() {
		modePremium = new ArrayList<String>();
		calculationAnnuity(getPreBudget());
	}

	private void initBundle(BIMData data) {
		data.setStrDate(getDate());
		data.setName(getName());
		data.setAnnuity_mode(getAnnuityMode());
		data.setAnnuity_option(getAnnuityOption());
		// defTerm is set to "" by calculationAnnuity on both of its branches, so term and deferred
		// term come out as 0 here.
		data.setTerm(getDefTerm().isEmpty() ? 0 : Integer.parseInt(getDefTerm()));
		data.setDeferredTerm(getDefTerm().isEmpty() ? 0 : Integer
				.parseInt(getDefTerm()));
		// jointLifeAge holds the joint age only when a joint-life option was chosen at the last
		// calculation, and "" (stored as 0) otherwise.
		data.setJointLifeAge(getJointLifeAge().isEmpty() ? 0 : Integer
				.parseInt(getJointLifeAge()));
		data.setAnnuity_option_based_on(getAnnuityBasedOnOption());
		// Parsed straight from the field text, not from the cache; onClick reaches here only after
		// getPreBudget returned a positive number.
		data.setSumAssured(Integer.parseInt(txtPreBudget.getText().toString()));
		// Total and basic premium are both the purchase price plus the first service-tax rate,
		// from getPremium.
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
		Spinner spinnerYieldRate = (Spinner) findViewById(R.id.yield_spinner);
		return spinnerYieldRate.getSelectedItem().toString();
	}

	/**
	 * Today's date as day/month/year without zero padding. Calendar months start at 0, hence the
	 * +1.
	 */
	public String getDate() {
		Calendar gc = GregorianCalendar.getInstance();
		String strDate = gc.get(Calendar.DATE) + "/"
				+ (gc.get(Calendar.MONTH) + 1) + "/" + gc.get(Calendar.YEAR);
		return strDate;
	}

	/**
	 * premium = price + price × serviceTax[0], truncated to int. With a rate of 0.02, a price of
	 * 600000 gives 612000.
	 */
	private int getPremium() {
		double premium = getPreBudget();
		premium += (premium * defVal.getServiceTax()[0]);
		return (int) premium;
	}

	/**
	 * Validation runs again only when the price differs from the last one that passed, or when the
	 * model flag is false. The text watcher clears that flag on every edit.
	 */
	private void validatePreBudget() {
		long preBudget = getPreBudget();
		if (oldSumAssured != preBudget || !planModel.isSAValidated()) {
			validator.validateSumAssured(preBudget);
			if (!planModel.isSAValidated()) {
				// The focus request is posted, so it runs after the current focus change has
				// finished and the field takes focus back when the price fails.
				txtPreBudget.post(new Runnable() {
					public void run() {
						txtPreBudget.requestFocus();
					}
				});
			} else
				oldSumAssured = preBudget;
		}
	}
	/**
	 * The last purchase price that passed validation, or -1 before any has.
	 */
	private long oldSumAssured = -1;

	private void validateAge() {
		validator.validateAge(getAge());
	}

	public int getPlan() {
		return this.plan;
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

	public int getJointAge() {
		return Integer
				.parseInt(spinnerJointAge.getSelectedItem().toString());
	}

	public int getDeferredTerm() {
		return Integer.parseInt(spinnerDefTerm.getSelectedItem().toString());
	}

	public int getAge() {
		// The age spinner holds only numeric labels built by initArrays or initArraysAge, so
		// parseInt gets digits.
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}

	private String getName() {
		EditText nameText = (EditText) findViewById(R.id.name_etxt);
		return nameText.getText() != null ? nameText.getText().toString() : "";
	}

	private void enableDisableButton(Bundle bundle) {
		// Reads the bundle field, which onCreate set to the same object that is passed in. In
		// plan-specific mode the back button is hidden and preview and tax are shown; otherwise
		// the layout's defaults stay.
		if (this.bundle.getBoolean("PLAN_SPECIFIC")) {
			btnBack.setVisibility(View.GONE);
			btnPreview.setVisibility(View.VISIBLE);
			linLayoutTax.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Empty or non-numeric tax text counts as 0.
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
	 * A cache of the parsed purchase price. Long.MIN_VALUE means "not parsed since the last edit".
	 * Empty or non-numeric text is cached as 0 until the next edit.
	 */
	private long PreBudget = Long.MIN_VALUE;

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
		getMenuInflater().inflate(R.menu.menu_plan_details, menu);
		return true;
	}

	/**
	 * The details item opens PlanDetailActivity for plan "862", and the home item acts like the
	 * back key. Both still fall through to the superclass.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		if (id == R.id.plan_details) {
			Intent intent = new Intent(getBaseContext(),
					PlanDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("plan", String.valueOf(plan));
			intent.putExtras(bundle);
			startActivity(intent);
		}
		if (id == android.R.id.home) {
			this.onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	public void onClick(View v) {
		// Back and preview share the same gates: first the typed date of birth must give an age
		// within minAge..maxAge, then the purchase price must be above zero.
		if (v.getId() == btnBack.getId()) {
			if (Utilities.isDateValidate(plan, getDateOfBirth(),
					minAge, maxAge)) {
				if (getPreBudget() > 0)
					goBack();
				else
					Toast.makeText(getApplicationContext(),
							"Please Enter Correct Details !", Toast.LENGTH_SHORT)
							.show();
			} else {
				Toast.makeText(
						getApplicationContext(),
						"Please select age between " + String.valueOf(minAge)
								+ " to " + String.valueOf(maxAge),
						Toast.LENGTH_SHORT).show();
			}
		} else if (v.getId() == img_info.getId()) {
			Intent intent = new Intent(getBaseContext(), PlanInfoDetails.class);
			Bundle bundle = new Bundle();
			bundle.putString("plan", String.valueOf(plan));
			intent.putExtras(bundle);
			startActivity(intent);
		} else if (v.getId() == btnPreview.getId()) {
			if (Utilities.isDateValidate(plan, getDateOfBirth(),
					minAge, maxAge)) {
				if (getPreBudget() > 0)
					getPreview();
				else
					Toast.makeText(getApplicationContext(),
							"Please Enter Correct Details !", Toast.LENGTH_SHORT)
							.show();
			} else {
				Toast.makeText(
						getApplicationContext(),
						"Please select age between " + String.valueOf(minAge)
								+ " to " + String.valueOf(maxAge),
						Toast.LENGTH_SHORT).show();
			}
		} else if (v.getId() == dateBtn.getId()) {
			// Opens the dialog built by onCreateDialog under DATE_DIALOG_ID.
			showDialog(DATE_DIALOG_ID);
		}
	}

	/**
	 * The pressed button's text turns red on touch-down and black on release.
	 */
	public boolean onTouch(View v, MotionEvent me) {
		if (v.getId() == btnBack.getId()) {
			if (me.getAction() == MotionEvent.ACTION_DOWN) {
				btnBack.setTextColor(Color.RED);
			} else if (me.getAction() == MotionEvent.ACTION_UP) {
				btnBack.setTextColor(Color.BLACK);
			}
		} else if (v.getId() == btnPreview.getId()) {
			if (me.getAction() == MotionEvent.ACTION_DOWN) {
				btnPreview.setTextColor(Color.RED);
			} else if (me.getAction() == MotionEvent.ACTION_UP) {
				btnPreview.setTextColor(Color.BLACK);
			}
		}
		return false;
	}

	private void validateAnnuity() {
		// Each mode amount below its minimum is zeroed. isAnnuityValid turns false only when all
		// four are zeroed. If only some are, a message names the first one in the order yearly,
		// half-yearly, quarterly, monthly, and the annuity still counts as valid. For example,
		// 13000, 6500, 3200 and 950 zero only the monthly amount and show the monthly message.
		isAnnuityValid = true;
		if (yrlyPremium < 12000)
			yrlyPremium = 0.0;
		if (halfYrlyPremium < 6000)
			halfYrlyPremium = 0.0;
		if (quaterlyPermium < 3000)
			quaterlyPermium = 0.0;
		if (monthlyPremium < 1000)
			monthlyPremium = 0.0;

		if (yrlyPremium == 0 && halfYrlyPremium == 0 && quaterlyPermium == 0
				&& monthlyPremium == 0) {
			isAnnuityValid = false;
			Toast.makeText(
					getApplicationContext(),
					"Minimum annuity should be\n"
							+ "12000 yearly, 6000 half-yearly, 3000 quarterly & 1000 monthly.\n\nSo please increase purchase price to get annuity on each mode.",
					Toast.LENGTH_LONG).show();
		} else if (yrlyPremium == 0) {
			Toast.makeText(
					getApplicationContext(),
					"Minimum annuity should be 12000 yearly.\nPlease increase purchase price.",
					Toast.LENGTH_LONG).show();
		} else if (halfYrlyPremium == 0) {
			Toast.makeText(
					getApplicationContext(),
					"Minimum annuity should be 6000 half-yearly.\nPlease increase purchase price.",
					Toast.LENGTH_LONG).show();
		} else if (quaterlyPermium == 0) {
			Toast.makeText(
					getApplicationContext(),
					"Minimum annuity should be 3000 quarterly.\nPlease increase purchase price.",
					Toast.LENGTH_LONG).show();
		} else if (monthlyPremium == 0) {
			Toast.makeText(
					getApplicationContext(),
					"Minimum annuity should be 1000 monthly.\nPlease increase purchase price.",
					Toast.LENGTH_LONG).show();
		}
	}

	public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
		// Each branch handles one spinner. A new age is pushed into the model and validated, and
		// the deferred-term list is rebuilt when the option label mentions a deferred annuity.
		if (parent.getId() == spinnerAge.getId()) {
			planModel.setAge(getAge());
			validateAge();
			if (getAnnuityOption().contains("Deferred Annuity")) {
				initArraysDefTerm();
			}

		} else if (parent.getId() == annBasedOnSpinner.getId()) {
			// Joint-life labels show the joint-age row, hide the deferred-term row and offer joint
			// ages up to 85.
			if (getAnnuityBasedOnOption().contains("H - Joint Life")
					|| getAnnuityBasedOnOption().contains("I - Joint Life")
					|| getAnnuityBasedOnOption().contains("J - Joint Life")
					|| getAnnuityBasedOnOption().contains(
							"Option II - Joint Life")) {
				linLayoutDefTerm.setVisibility(View.GONE);
				linLayoutJointAge.setVisibility(View.VISIBLE);
				initArraysJointAge(85);
			} else {
				linLayoutJointAge.setVisibility(View.GONE);
			}
		} else if (parent.getId() == spinnerAnnuityOption.getId()) {
			// An immediate-annuity option caps ages at 80 and reloads the based-on list, which
			// resets that spinner's choice to its first entry.
			if (getAnnuityOption().contains("Immediate Annuity")) {
				linLayoutDefTerm.setVisibility(View.GONE);
				linLayoutJointAge.setVisibility(View.GONE);
				initArraysAge(80);
				String annuityBasedOption[] = getResources().getStringArray(
						R.array.annuity_option_862);
				addAnnuityBasedOptionIntoSpinner(annuityBasedOption);
			}
		} else if (parent.getId() == spinnerJointAge.getId()) {
			planModel.setPartner_age(getJointAge());
		} else if (parent.getId() == spinnerDefTerm.getId()) {
			planModel.setTerm(getDeferredTerm());
		}
	}

	/**
	 * The parameter shadows the field. this.maxAge is updated so that onClick and getProperAge
	 * check against the new cap.
	 */
	private void initArraysAge(int maxAge) {
		minAge = defVal.getAgeMin();
		this.maxAge = maxAge;
		arrAge = new String[this.maxAge - minAge + 1];
		int i, j = 0;
		for (i = minAge; i <= this.maxAge; i++, j++) {
			arrAge[j] = String.valueOf(i);
		}
		adapterAge = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrAge);
		adapterAge
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerAge.setAdapter(adapterAge);

		// Keeps the model's age selected in the rebuilt list, pulled down to the cap if it is
		// above it. A model age of 83 with a cap of 80 sets the model to 80 and selects "80".
		if (planModel.getAge() > maxAge) {
			planModel.setAge(maxAge);
			spinnerAge.setSelection(adapterAge.getPosition(String
					.valueOf(maxAge)));
		} else {
			spinnerAge.setSelection(adapterAge.getPosition(String
					.valueOf(planModel.getAge())));
		}
	}

	/**
	 * Leaves maxAge and adapterAge to the age spinner, as onClick and getProperAge check and look
	 * up the age of the life assured in them: a joint life age may run to 85, the age only to 80.
	 */
	private void initArraysJointAge(int maxAge) {
		minAge = defVal.getAgeMin();
		// With a minimum age of 40 and a cap of 85, this gives 46 labels. arrAge is overwritten,
		// but adapterAge is not.
		arrAge = new String[maxAge - minAge + 1];
		int i, j = 0;
		for (i = minAge; i <= maxAge; i++, j++) {
			arrAge[j] = String.valueOf(i);
		}

		ArrayAdapter<String> jointAgeAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrAge);
		jointAgeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerJointAge.setAdapter(jointAgeAdapter);
	}

	private void initArraysDefTerm() {
		// Terms run from 1 to 20. Past age 60 the top term is 80 minus the age, so age plus term
		// stays at or below 80. At age 70 the list is 1 to 10.
		int minTerm = 1, maxTerm = 20;
		if (planModel.getAge() > 60)
			maxTerm = 80 - planModel.getAge();
		arrAge = new String[maxTerm - minTerm + 1];
		int i, j;
		for (i = minTerm, j = 0; i <= maxTerm; i++, j++) {
			arrAge[j] = String.valueOf(i);
		}

		// The deferred-term list also becomes adapterAge, so getProperAge searches it until the
		// age list is built again.
		adapterAge = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrAge);
		adapterAge
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerDefTerm.setAdapter(adapterAge);

	}

	/**
	 * Each call installs a new adapter, so the spinner's selection goes back to its first item.
	 */
	private void addAnnuityBasedOptionIntoSpinner(String[] list) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		annBasedOnSpinner.setAdapter(adapter);
	}

	private void addAnnuityOptionSpinner(String[] list) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerAnnuityOption.setAdapter(adapter);
	}

	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Maps an option label to the one-letter code used in the rate lookup, by substring tests in a
	 * fixed order. The "Option I" label gives F and the "Option II" label gives J. A label that
	 * matches nothing falls back to "A".
	 */
	public String getOptionValue(String str) {
		if (str.contains("A - Immediate Annuity for life.")) {
			return "A";
		} else if (str
				.contains("B - Immediate Annuity with guaranteed period of 5 years and life thereafter.")) {
			return "B";
		} else if (str
				.contains("C - Immediate Annuity with guaranteed period of 10 years and life thereafter.")) {
			return "C";
		} else if (str
				.contains("D - Immediate Annuity with guaranteed period of 15 years and life thereafter.")) {
			return "D";
		} else if (str
				.contains("E - Immediate Annuity with guaranteed period of 20 years and life thereafter.")) {
			return "E";
		} else if (str
				.contains("F - Immediate Annuity for life with return of Purchase Price.")
				|| str.contains("Option I - Life annuity")) {
			return "F";
		} else if (str.contains("G - Immediate Annuity")) {
			return "G";
		} else if (str.contains("H - Joint Life Immediate Annuity")) {
			return "H";
		} else if (str.contains("I - Joint Life Immediate")) {
			return "I";
		} else if (str.contains("J - Joint Life Immediate")
				|| str.contains("Option II - Joint Life")) {
			return "J";
		} else
			return "A";
	}

	public void onFocusChange(View v, boolean focus) {
		if (v.getId() == txtPreBudget.getId()) {
			// The price is validated on focus loss only once the age has passed validation.
			// Gaining focus records this field for goBack and getPreview.
			if (!focus && planModel.isAgeValidated()) {
				validatePreBudget();
			} else if (focus) {
				focusedView = txtPreBudget;
			}
		}
	}

	/**
	 * Watches only the purchase-price field. After each edit it marks the sum unvalidated and
	 * drops the cached price, so the next getPreBudget parses the new text.
	 */
	class MyTextWatcher implements TextWatcher {
		private View view;

		public MyTextWatcher(View view) {
			this.view = view;
		}

		public void afterTextChanged(Editable s) {
			if (view.getId() == txtPreBudget.getId()) {
				planModel.setSAValidated(false);
				PreBudget = Long.MIN_VALUE;
				isSumInitlized = true;
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}

	@Override
	protected void onDestroy() {
		if (wsTask != null) {
			// cancel(false) lets doInBackground finish, but the task then gets onCancelled, which
			// detaches the activity, instead of onPostExecute.
			wsTask.cancel(false);
		}
		if (myPd_ring != null && myPd_ring.isShowing()) {
			myPd_ring.dismiss();
		}
		// The dialog field is static, so it is cleared here to stop it outliving this activity.
		myPd_ring = null;
		super.onDestroy();
	}

	/**
	 * A static task holding its activity only through attach. doInBackground builds the preview
	 * intent, and onPostExecute either shows an error or starts the preview.
	 */
	public static class WSTask extends AsyncTask<Void, Integer, Void> {

		private boolean isFinished;
		private Pe_862 activity = null;
		private String exception = null;
		private Intent intent = null;

		public void attach(Pe_862 activity) {
			this.activity = activity;
		}

		public void detach() {
			this.activity = null;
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
			// The intent carries "plansDetails" rows, the first BIMData as "planInfo", and a
			// bundle with the plan names, plan numbers and the mode amounts. calculatePreviewData
			// may add "bun".
			intent = new Intent(activity, IdeaMixActivity.class);
			// Null means success; any other value is the message that onPostExecute shows through
			// CustomAlert.
			exception = calculatePreviewData(activity, intent);
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("planlist", myPlanArray);
			bundle.putStringArrayList("planNolist", myPlanNoArray);
			bundle.putStringArrayList("modePrem", modePremium);
			bundle.putString("agntCpy", "true");
			intent.putExtra("plansDetails", activity.getTotalPlanDetails());
			intent.putExtra("planInfo", (Serializable) activity.getPremiumData().get(0));
			intent.putExtra("bundle", bundle);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			setFinished();
			myPd_ring.dismiss();
			// The dialog is dismissed before branching, so it closes on both success and error.
			if (exception != null)
				CustomAlert.getAlert(exception, activity);
			else
				activity.startActivity(intent);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Dropping the activity reference means a cancelled task no longer points at the
			// destroyed screen.
			detach();
		}

		public boolean isFinished() {
			return isFinished;
		}

		public void setFinished() {
			this.isFinished = true;
		}
	}

	/**********************
	 * CALCULATION APPROACH
	 ****************************/

	private static IdeaMixCalculator calculator;
	/**
	 * Builds an IdeaMixModel from the first entry's name and age and runs the calculator over the
	 * whole list. A positive result puts the model into the intent under "bun". A zero or negative
	 * result, or an empty list, returns a message instead. The static calculator is replaced on
	 * every run.
	 */
	private static String calculatePreviewData(Pe_862 activity, Intent intent) {
		if (!activity.getPremiumData().isEmpty()) {
			Bundle bundle = new Bundle();
			IdeaMixModel model = new IdeaMixModel(activity.getPremiumData()
					.get(0).getName(), activity.getPremiumData().get(0).getAge());
			String dbPath = "/data/data/" + activity.getPackageName()
					+ "/databases/";
			calculator = new IdeaMixCalculator(
					activity.getApplicationContext(), dbPath,
					activity.getPremiumData(), model);
			if (calculator.calculateSpecificPlan() > 0) {
				bundle.putSerializable("model", model);
				intent.putExtra("bun", bundle);
			} else {
				return "Please Correct your Values.";
			}
		} else {
			return "Please Fill Full Details for Plan Presentation!";
		}
		return null;
	}

	public ArrayList<BIMData> getPremiumData() {
		return premiumData;
	}

	/**
	 * One row per entry marked for preview, with 18 columns: a 1-based index, date, age, plan,
	 * "term/ppt", mode, the amounts, and finally the second service-tax rate. Any exception
	 * returns the rows gathered so far.
	 */
	private ArrayList<String[]> getTotalPlanDetails() {
		ArrayList<String[]> planDetails = new ArrayList<String[]>();
		
		try{
		for (int i = 0; i < premiumData.size(); i++) {
			if (premiumData.get(i).isPreviewSelected()) {
				planDetails.add(new String[] {
						String.valueOf(i + 1),
						String.valueOf(premiumData.get(i).getStrDate()),
						String.valueOf(premiumData.get(i).getAge()),
						String.valueOf(premiumData.get(i).getPlan()),
						String.valueOf(premiumData.get(i).getTerm()) + "/"
								+ String.valueOf(premiumData.get(i).getPpt()),
						String.valueOf(premiumData.get(i).getMode()),
						String.valueOf(premiumData.get(i).getSumAssured()),
						String.valueOf(premiumData.get(i).getBasicPremium()),
						String.valueOf(premiumData.get(i).getRiderPremium()),
						String.valueOf(premiumData.get(i).getTotalPremium()),
						String.valueOf(premiumData.get(i).getSumDAB()),
						String.valueOf(premiumData.get(i).getSumTR()),
						String.valueOf(premiumData.get(i).getSecondPremium()),
						String.valueOf(premiumData.get(i).getJointLifeAge()),
						String.valueOf(premiumData.get(i).isPwbTaken()),
						String.valueOf(premiumData.get(i).getSumCIR()),
						String.valueOf(premiumData.get(i).getYieldOption()),
						String.valueOf(premiumData.get(i).getServiceTax()[1]) });
			}
		
		}
		}
		catch(Exception e){}
		return planDetails;
	}

	private String getDateOfBirth(){
		// The raw text of the date field, as set by the picker in dd/mm/yyyy form or as typed by
		// the user.
		return txtDate.getText().toString();
	}

	static final int DATE_DIALOG_ID = 0;

	@Override
	protected Dialog onCreateDialog(int id) {
		// The picker always opens on today's date, not on the date already chosen. Other ids get
		// null.
		int mYear = 0, mMonth = 0, mday = 0;
		switch (id) {
		case DATE_DIALOG_ID:
			// set date picker as current date
			Calendar my_cal = Calendar.getInstance();
			mYear = my_cal.get(Calendar.YEAR);
			mMonth = my_cal.get(Calendar.MONTH);
			mday = my_cal.get(Calendar.DAY_OF_MONTH);
			return new DatePickerDialog(this, datePickerListener, mYear,
					mMonth, mday);
		}
		return null;
	}

	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		// when dialog box is closed, below method will be called.
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;

			String myear = String.valueOf(selectedYear);
			String mmonth = String.valueOf(selectedMonth + 1);
			String mday = String.valueOf(selectedDay);

			// Calendar months start at 0, so a month below 9 shows as a single digit. Month 2 with
			// day 7 becomes "07/03/" followed by the year.
			if (month < 9)
				mmonth = "0" + mmonth;
			if (day < 10)
				mday = "0" + mday;

			txtDate.setText(mday + "/" + mmonth + "/" + myear);
			// Age Validation on date change
			getProperAge();
		}
	};

	private void getProperAge() {
		// Age as DateCalc works it out for this plan. An out-of-range age only gets a message; the
		// spinner is still moved to that age's position in adapterAge.
		String age = dateCalc.getCurrentAge(plan, getDateOfBirth());
		if (Integer.parseInt(age) < minAge || Integer.parseInt(age) > maxAge)
			Toast.makeText(
					getApplicationContext(),
					"Please select age between " + String.valueOf(minAge)
							+ " to " + String.valueOf(maxAge),
					Toast.LENGTH_SHORT).show();
		spinnerPos = adapterAge.getPosition(age);
		// When the selection changes, onItemSelected updates the model age and validates it.
		spinnerAge.setSelection(spinnerPos);
	}

	public void calculationAnnuity(double sum_ass) {
		// Joint-life options pass the joint age into the rate lookup and keep it for initBundle.
		// All other options look up with an empty joint age. Both branches must fill all four
		// rates before the per-mode amounts are worked out.
		if (getAnnuityBasedOnOption().contains("H - Joint Life")
				|| getAnnuityBasedOnOption().contains("I - Joint Life")
				|| getAnnuityBasedOnOption().contains("J - Joint Life")
				|| getAnnuityBasedOnOption().contains("Option II - Joint Life")) {
			getPenRates_862(String.valueOf(getAge()),
					getOptionValue(getAnnuityBasedOnOption()),
					String.valueOf(getJointAge()));
			setDefTerm("");
			setJointLifeAge(String.valueOf(getJointAge()));
		} else {
			getPenRates_862(String.valueOf(getAge()),
					getOptionValue(getAnnuityBasedOnOption()), "");
			setDefTerm("");
			setJointLifeAge("");
		}
		ypension(sum_ass);
		hpension(sum_ass);
		qpension(sum_ass);
		mpension(sum_ass);
	}

	/**
	 * The base is round(yrate × price / 1000). From 500000 upward an extra per thousand of price
	 * is added at 0.80, 1.45 or 1.80 by band. At 1200000 the extra is round(1200 × 1.45) = 1740.
	 */
	public void ypension(double sum_ass) {
		try {
			if (sum_ass >= 500000 && sum_ass <= 999999) {
				yrlyPremium = (double) (Math.round((yrate * sum_ass) / 1000) + Math
						.round(((sum_ass / 1000) * 0.80)));
			} else if (sum_ass >= 1000000 && sum_ass <= 2499999) {
				yrlyPremium = (double) (Math.round((yrate * sum_ass) / 1000) + Math
						.round(((sum_ass / 1000) * 1.45)));
			} else if (sum_ass >= 2500000) {
				yrlyPremium = (double) (Math.round((yrate * sum_ass) / 1000) + Math
						.round(((sum_ass / 1000) * 1.80)));
			} else {
				yrlyPremium = (double) (Math.round((sum_ass * yrate) / 1000));
			}
			modePremium.add(String.valueOf(yrlyPremium));
		} catch (Exception e) {
		}

	}

	/**
	 * The same bands as yearly, but the per-thousand extra is halved first. At 600000 the extra is
	 * round(600 / 2 × 0.75) = 225.
	 */
	public void hpension(double sum_ass) {
		try {
			if (sum_ass >= 500000 && sum_ass <= 999999) {
				halfYrlyPremium = (double) (Math
						.round((hrate * sum_ass) / 1000) + Math
						.round((((sum_ass / 1000) / 2) * 0.75)));
			} else if (sum_ass >= 1000000 && sum_ass <= 2499999) {
				halfYrlyPremium = (double) (Math
						.round((hrate * sum_ass) / 1000) + Math
						.round((((sum_ass / 1000) / 2) * 1.40)));
			} else if (sum_ass >= 2500000) {
				halfYrlyPremium = (double) (Math
						.round((hrate * sum_ass) / 1000) + Math
						.round((((sum_ass / 1000) / 2) * 1.75)));
			} else {
				halfYrlyPremium = (double) (Math
						.round((sum_ass * hrate) / 1000));
			}
			modePremium.add(String.valueOf(halfYrlyPremium));
		} catch (Exception e) {
		}

	}

	/**
	 * The per-thousand extra is split over four quarters. At 600000 it is round(150 × 0.70) = 105.
	 */
	public void qpension(double sum_ass) {
		try {
			if (sum_ass >= 500000 && sum_ass <= 999999) {
				quaterlyPermium = (double) (Math
						.round((qrate * sum_ass) / 1000) + Math
						.round((((sum_ass / 1000) / 4) * 0.70)));
			} else if (sum_ass >= 1000000 && sum_ass <= 2499999) {
				quaterlyPermium = (double) (Math
						.round((qrate * sum_ass) / 1000) + Math
						.round((((sum_ass / 1000) / 4) * 1.35)));
			} else if (sum_ass >= 2500000) {
				quaterlyPermium = (double) (Math
						.round((qrate * sum_ass) / 1000) + Math
						.round((((sum_ass / 1000) / 4) * 1.70)));
			} else {
				quaterlyPermium = (double) (Math
						.round((sum_ass * qrate) / 1000));
			}
			modePremium.add(String.valueOf(quaterlyPermium));
		} catch (Exception e) {
			e.getMessage();
		}
	}

	/**
	 * The per-thousand extra is split over twelve months. At 1200000 it is round(100 × 1.30) =
	 * 130.
	 */
	public void mpension(double sum_ass) {
		try {
			if (sum_ass >= 500000 && sum_ass <= 999999) {
				monthlyPremium = (double) (Math
						.round((mrate * sum_ass) / 1000) + Math
						.round((((sum_ass / 1000) / 12) * 0.65)));
			} else if (sum_ass >= 1000000 && sum_ass <= 2499999) {
				monthlyPremium = (double) (Math
						.round((mrate * sum_ass) / 1000) + Math
						.round((((sum_ass / 1000) / 12) * 1.30)));
			} else if (sum_ass >= 2500000) {
				monthlyPremium = (double) (Math
						.round((mrate * sum_ass) / 1000) + Math
						.round((((sum_ass / 1000) / 12) * 1.65)));
			} else {
				monthlyPremium = (double) (Math
						.round((sum_ass * mrate) / 1000));
			}
			// The monthly amount is appended three times, so one calculation leaves six entries:
			// yearly, half-yearly, quarterly, then three monthly.
			modePremium.add(String.valueOf(monthlyPremium));
			modePremium.add(String.valueOf(monthlyPremium));
			modePremium.add(String.valueOf(monthlyPremium));
		} catch (Exception e) {
		}

	}

	/**
	 * One lookup per mode code. Each factor is divided by 400 before use, so a factor of 60
	 * becomes 0.15. At a price of 600000 that gives a yearly base of round(0.15 × 600000 / 1000) =
	 * 90.
	 */
	public void getPenRates_862(String age, String option, String jointAge) {
		String mode = "YLY";
		yrate = getPensionRates(age, option, jointAge, mode);
		yrate = yrate / 400;

		mode = "HLY";
		hrate = getPensionRates(age, option, jointAge, mode);
		hrate = hrate / 400;

		mode = "QLY";
		qrate = getPensionRates(age, option, jointAge, mode);
		qrate = qrate / 400;

		mode = "MLY";
		mrate = getPensionRates(age, option, jointAge, mode);
		mrate = mrate / 400;
	}

	public double getPensionRates(String age, String option, String jointAge,
			String mode) {
		// Pension mode is YLY, HLY, QLY or MLY
		try {
			// The adapter is fetched again for each lookup, which is four times per calculation.
			myAdapter = DBAdapter.getAdapter(context, dbPath);
			factor = myAdapter.getPensionFactor862(age, option, jointAge, mode);
		} catch (Exception e) {
			e.printStackTrace();
			// A failed lookup gives 0, as in IMC_862, not the factor left by the lookup before.
			factor = 0;
		}
		return factor;
	}

	/**
	 * Written by calculationAnnuity and read by initBundle, where an empty string is stored as 0.
	 */
	private String defTerm = "";
	private String jointLifeAge = "";

	/**
	 * Per-mode annuity amounts. They are filled by the *pension methods and may be zeroed by
	 * validateAnnuity.
	 */
	private Double yrlyPremium = 0.0, halfYrlyPremium = 0.0,
			quaterlyPermium = 0.0, monthlyPremium = 0.0;
	/**
	 * Per-mode rates after the division by 400, applied to each thousand of purchase price.
	 */
	private Double yrate = 0.0, hrate = 0.0, qrate = 0.0, mrate = 0.0;

	/**
	 * Holds the result of the latest rate lookup.
	 */
	private double factor = Double.MIN_VALUE;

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

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}
}
