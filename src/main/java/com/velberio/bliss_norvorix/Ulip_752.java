/*
 * Drives a single-plan entry form for plan 752: the user picks age, term, payment mode and fund
 * options and types an instalment premium, and the screen derives sum assured and
 * accidental-benefit (DAB) cover from it. onCreate builds one PlanModel, which is shared with the
 * default-values, validator and premium-calculator objects, so mode, term, age and validation
 * flags set here are seen by all of them. Choosing an age rebuilds the term spinner, and choosing
 * a term rebuilds the single-entry PPT spinner and reloads bonus and FAB. Leaving the premium
 * field validates it and marks the sum as validated. Preview packs the inputs into one BIMData and
 * runs WSTask to calculate off the UI thread before opening IdeaMixActivity; Back returns the same
 * BIMData through setResult.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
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

import fenbetec.MedicalReq;
import fenbetec.PlanModel;
import fenbetec.PlanValidator;
import fenbetec.PremiumCalculator;

import util.CustomAlert;
import util.DateCalc;

/**
 * One instance serves as the focus, selection, touch, click and editor listener for all of its
 * views, and each callback tells the views apart by comparing view ids.
 */
public class Ulip_752 extends Activity implements View.OnFocusChangeListener,
		AdapterView.OnItemSelectedListener, View.OnTouchListener, View.OnClickListener,
		TextView.OnEditorActionListener {

	private EditText txtName, txtSumAssured, txtSumDAB, txtSumPremium;
	private EditText txt_initial_nav, txt_growth_nav;
	private Spinner spinnerAge, spinnerTerm, spinnerFundType, spinnerPPT,
			spinnerMode, spinnerStlmnt, spinnerChargesDeduction;
	private Button btnPreview, btnBack;
	/**
	 * Holds the mode text last read from the mode spinner in onItemSelected.
	 */
	private String mode;
	/**
	 * Set to the sum, DAB or premium field when one of them gains focus; getPreview and goBack
	 * clear its focus so that the focus-lost validation runs before they read the validated flags.
	 */
	private View focusedView;
	private String[] arrAge;
	private Bundle bundle;
	private ImageView img_info;
	private int minAge, maxAge;
	/**
	 * Compared with the incoming mode in onItemSelected and getPremiumByMode to decide whether
	 * mode-dependent values need recomputing.
	 */
	private String oldMode = "";
	protected boolean isSumInitlized;
	private int term;
	private TextView plan_tv;
	private LinearLayout linLayoutTax, ll_charges_deduction;
	/**
	 * These fields are static so that the static WSTask can read them from its background thread
	 * when it fills the result bundle.
	 */
	private static String medical_reqired;
	private static ProgressDialog myPd_ring;
	private static ArrayList<String> modePremium;
	/**
	 * Per-mode total premiums written by getpremium, one for each mode string it passes to
	 * getPremiumByMode.
	 */
	private int yearly_pre = 0, halfyearly_pre = 0, quarterly_pre = 0,
			monthly_pre = 0, sss_pre = 0;
	private static ArrayList<String> myPlanArray;
	private static ArrayList<String> myPlanNoArray;
	private MedicalReq medical_req;
	private static IdeaMixCalculator calculator;
	private ArrayAdapter<String> adapterAge;
	private PremiumCalculator premiumCalculator;
	private PlanModel planModel;
	private ArrayList<BIMData> premiumData;
	private int plan;
	private DefaultValues defVal_14;
	private PlanValidator validator;
	private EditText etTax, txtBonus, txtFab;
	private final long oldSumAssured = -1;
	private int oldTerm = -1;
	private final long oldSumDab = -1, oldSumTR = -1, oldSumCIR = -1;
	private long sumAssured = Long.MIN_VALUE;
	private ImageButton dateBtn;
	static final int DATE_DIALOG_ID = 0;
	private int year, month, day;
	private int spinnerPos;
	private DateCalc dateCalc;
	/**
	 * years is the fraction of a year that one instalment covers, and modeFactor is the number of
	 * instalments per year; both are set together by the two setModeYears methods.
	 */
	private double years = 1;
	private int modeFactor = 1;

	/**
	 * The order of steps matters: the theme is set before setContentView, the plan objects are
	 * built before initArrays because it reads their age bounds, and the views are found before
	 * listeners are attached. The intent must carry a "bundle" extra, because enableDisabeAge and
	 * enableDisableButton read booleans from it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Constants.APP_IS_DIGI_MITRA) {
			setTheme(R.style.DigiAppTheme);
		} else {
			setTheme(R.style.AppTheme);
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		getWindow().setStatusBarColor(getResources().getColor(
				Constants.STATUS_BAR_COLOR));
		setContentView(R.layout.activity_ulip_835);

		bundle = getIntent().getBundleExtra("bundle");
		plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
		plan_tv.setText("752 (LIC's SIIP)");
		plan = 752;

		myPlanArray = new ArrayList<String>();
		myPlanNoArray = new ArrayList<String>();
		myPlanArray.add("752 (LIC's SIIP)");
		myPlanNoArray.add("752");

		// The same database directory is handed to PlanModel, ValuesPlan_14 and, later,
		// IdeaMixCalculator in calculatePreviewData.
		String dbPath = "/data/data/" + getPackageName() + "/databases/";

		// PlanModel receives a fixed set of name strings together with the database path and the
		// plan number; the three objects built after it all share this one instance.
		planModel = new PlanModel("RATES_ENDW", "CRITICAL", "NEWTR",
				"CRITICAL_PWB", "SLRIDERMAS", "PLANS", "REBATE",
				dbPath, plan);

		defVal_14 = new ValuesPlan_14(getApplicationContext(), dbPath,
				planModel);

		validator = new PlanValidator(getApplicationContext(), planModel,
				defVal_14);
		premiumCalculator = new PremiumCalculator(getApplicationContext(),
				defVal_14, planModel, validator);

		dateCalc = new DateCalc();
		medical_req = new MedicalReq();

		initArrays();
		initFields();
		addListeners();

		enableDisabeAge(bundle);
		enableDisableButton(bundle);

	}

	/**
	 * Fills arrAge with every age from the plan minimum to the maximum, inclusive; bounds of 8 and
	 * 12, for example, give the five strings "8" to "12". minAge and maxAge are also used for the
	 * range warning in getProperAge.
	 */
	private void initArrays() {
		minAge = defVal_14.getAgeMin();
		maxAge = defVal_14.getAgeMax();
		arrAge = new String[maxAge - minAge + 1];
		for (int age = minAge, i = 0; age <= maxAge; age++, i++) {
			arrAge[i] = String.valueOf(age);
		}

	}

	/**
	 * Hides the settlement row and shows the charges-deduction row. Only the mode and age spinners
	 * get adapters here; the term and PPT spinners are filled later, from an age selection, by
	 * initTermSpinner and initPPTSpinner.
	 */
	private void initFields() {
		img_info = (ImageView) findViewById(R.id.info_imageView);
		spinnerAge = (Spinner) findViewById(R.id.age_spinner);
		spinnerTerm = (Spinner) findViewById(R.id.term_spinner);
		spinnerPPT = (Spinner) findViewById(R.id.ppt_spinner);
		spinnerMode = (Spinner) findViewById(R.id.mode_spinner);
		spinnerFundType = (Spinner) findViewById(R.id.fund_spinner);
		spinnerStlmnt = (Spinner) findViewById(R.id.stlmnt_spinner);
		spinnerChargesDeduction = (Spinner) findViewById(R.id.spinner_charges_deduction);

		TableLayout stlmntTr = (TableLayout) findViewById(R.id.stlmnt_tr);
		stlmntTr.setVisibility(View.GONE);
		ll_charges_deduction = (LinearLayout) findViewById(R.id.ll_charges_deduction);
		ll_charges_deduction.setVisibility(View.VISIBLE);

		// Add Items on spinners
		final ArrayAdapter<String> adapterMode = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item,
				defVal_14.getPlanModes());
		adapterMode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		addItemsOnAgeSpinner(spinnerAge);

		spinnerMode.setAdapter(adapterMode);

		txtName = (EditText) findViewById(R.id.name_etxt);
		txtSumAssured = (EditText) findViewById(R.id.sum_etxt);
		txtDate = (EditText) findViewById(R.id.dob_eTxt);
		dateBtn = (ImageButton) findViewById(R.id.datePic);
		txt_initial_nav = (EditText) findViewById(R.id.initial_nav_etxt);
		txt_initial_nav.setTextColor(Color.BLACK);

		txt_growth_nav = (EditText) findViewById(R.id.growth_nav_etxt);
		txt_growth_nav.setTextColor(Color.BLACK);

		linLayoutTax = (LinearLayout) findViewById(R.id.tax_ll);
		etTax = (EditText) findViewById(R.id.tax_edit_text);
		// The tax rate starts at 30. getTax reads it with Integer.parseInt and falls back to 0.
		etTax.setText(String.valueOf(30));

		txtSumDAB = (EditText) findViewById(R.id.dab_etxt);
		txtSumDAB.setTextColor(Color.BLACK);

		txtSumPremium = (EditText) findViewById(R.id.premium_etxt);
		txtSumPremium.setTextColor(Color.BLACK);

		txtBonus = (EditText) findViewById(R.id.bonus_etxt);
		txtBonus.setText("0");
		txtFab = (EditText) findViewById(R.id.fab_etxt);
		txtFab.setText("0");

		btnBack = (Button) findViewById(R.id.button1);
		btnPreview = (Button) findViewById(R.id.preview_btn);
	}


	// add items into spinner dynamically
	private void addItemsOnAgeSpinner(Spinner age_spinner) {
		List<String> list = new ArrayList<String>();
		int MIN_AGE = 0, MAX_AGE = 65;
		for (int i = MIN_AGE; i <= MAX_AGE; i++) {
			list.add(String.valueOf(i));
		}
		adapterAge = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		adapterAge.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		age_spinner.setAdapter(adapterAge);
	}

	private EditText txtDate;

	/**
	 * Both text watchers exist to clear validated flags on edits. The premium field gets only a
	 * focus listener, so it is validated when it loses focus rather than on every keystroke.
	 */
	private void addListeners() {
		txtSumAssured
				.addTextChangedListener(new MyTextWatcher(txtSumAssured));
		txtSumDAB
				.addTextChangedListener(new MyTextWatcher(txtSumDAB));
		spinnerTerm.setOnItemSelectedListener(this);
		spinnerMode.setOnItemSelectedListener(this);
		spinnerFundType.setOnItemSelectedListener(this);
		spinnerAge.setOnItemSelectedListener(this);
		spinnerStlmnt.setOnItemSelectedListener(this);
		spinnerChargesDeduction.setOnItemSelectedListener(this);
		txtSumAssured.setOnFocusChangeListener(this);
		txtSumDAB.setOnFocusChangeListener(this);
		txtSumPremium.setOnFocusChangeListener(this);
		img_info.setOnClickListener(this);
		txtDate.setOnFocusChangeListener(this);
		dateBtn.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnPreview.setOnClickListener(this);
		btnBack.setOnTouchListener(this);
		btnPreview.setOnTouchListener(this);

	}

	/**
	 * Returning false leaves the editor action to the default handling.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}

	/**
	 * Keeps the view it watches so that afterTextChanged can tell the sum-assured field from the
	 * DAB field by id.
	 */
	class MyTextWatcher implements TextWatcher {

		private final View view;

		public MyTextWatcher(View view) {
			this.view = view;

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Any edit of the sum assured, including the program's own setSumAssured, clears the
			// SA flag. getPreview and goBack then do nothing until validatePremiumAmount sets the
			// flag true again.
			if (view.getId() == txtSumAssured.getId()) {
				planModel.setSAValidated(false);
				sumAssured = Long.MIN_VALUE;
				isSumInitlized = true; // Sum Value Initialized
			} else if (view.getId() == txtSumDAB.getId()
					&& !txtSumDAB.getText().toString().equals("0")) {
				planModel.setDABValidated(false);
			}
		}
	}

	/**
	 * Runs the same preparation as goBack, but hands the result to WSTask instead of returning it.
	 * If the sum assured is not validated, the method returns without any message.
	 */
	private void getPreview() {
		System.gc();
		// focusedView is set only when the sum, DAB or premium field gains focus, so it may still
		// be null here. Clearing focus fires onFocusChange with hasFocus false, so premium or DAB
		// validation runs before the validated flag is read below.
		if (focusedView != null)
			focusedView.clearFocus();

		// Refreshes modeFactor from the mode spinner before initBundle reads getPremiumAmount,
		// which multiplies by modeFactor.
		setModeYears();
		planModel.setMode(getMode());
		planModel.setPpt(getPpt());


		BIMData bim = new BIMData();
		if (planModel.isSAValidated()) {

			planModel.setSumDAB(getDABSum());

			if (getSumAssured() != 0) {
				initBundle(bim);

				BIMData.setTaxLimit(45000);
				premiumData = new ArrayList<BIMData>();
				premiumData.add(bim);
				// attach must come before execute, because onPreExecute already uses the activity
				// to show the dialog.
				WSTask task = new WSTask();
				task.attach(this);
				task.execute();

			} else
				Toast.makeText(getApplicationContext(),
						"Sum Assured Value Should Not be Zero.",
						Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * A static nested task, so it holds no implicit reference to the activity; the activity is
	 * given to it only through attach and dropped through detach.
	 */
	public static class WSTask extends AsyncTask<Void, Integer, Void> {
		private Ulip_752 activity = null;
		private String exception = null;
		private boolean isFinished;
		private Intent i = null;

		public void attach(Ulip_752 activity) {
			this.activity = activity;
		}

		public void detach() {
			this.activity = null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is kept in a static field so that onPostExecute can dismiss it.
			myPd_ring = ProgressDialog.show(activity, "Please wait",
					"Calculation in Process....", true);
			myPd_ring.setCancelable(true);
			myPd_ring.setInverseBackgroundForced(true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs the calculation and builds the intent. The plan lists, the per-mode premiums
			// and the medical text come from the static fields, whatever values they hold at this
			// point.
			i = new Intent(activity, IdeaMixActivity.class);
			exception = calculatePreviewData(activity, i);

			Bundle bun = new Bundle();

			bun.putStringArrayList("planlist", myPlanArray);
			bun.putStringArrayList("planNolist", myPlanNoArray);
			bun.putStringArrayList("modePrem", modePremium);
			bun.putString("medical", medical_reqired);
			bun.putString("agntCpy", "false");
			// getTotalPlanDetails includes only those entries whose preview flag is set.
			i.putExtra("plansDetails", activity.getTotalPlanDetails());
			i.putExtra("bundle", bun);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			setFinished();
			myPd_ring.dismiss();
			if (exception != null) {
				CustomAlert.getAlert(exception, activity);
			} else
				activity.startActivity(i);
		}

		public boolean isFinished() {
			return isFinished;
		}

		public void setFinished() {
			isFinished = true;
		}
	}

	/**
	 * Returns null on success or a user message on failure. The model takes the name and age of
	 * the first BIMData, and any positive result from calculateSpecificPlan counts as success.
	 */
	private static String calculatePreviewData(Ulip_752 activity, Intent i) {

		if (!activity.getPremiumData().isEmpty()) {

			Bundle bundle = new Bundle();
			IdeaMixModel model = new IdeaMixModel(activity.getPremiumData()
					.get(0).getName(), activity.getPremiumData().get(0).getAge());

			String dbPath = "/data/data/" + activity.getPackageName()
					+ "/databases/";

			calculator = new IdeaMixCalculator(activity.getApplicationContext(),
					dbPath, activity.getPremiumData(), model);

			int calc = calculator.calculateSpecificPlan();

			if (calc > 0) {
				bundle.putSerializable("model", model);
				i.putExtra("bun", bundle);
			} else {
				return "Please Correct your Values.";
			}
		} else {
			return "Please Fill Full Details for Plan Presentation!";
		}

		return null;
	}

	/**
	 * Basic, total and second premium all get the annualised premium, cast to int; for example,
	 * Monthly with 5000 typed gives 60000. The DAB and TR sums are taken from planModel, so
	 * getPreview sets the DAB sum there first.
	 */
	private void initBundle(BIMData bimData) {
		bimData.setName(getName());
		bimData.setStrDate(getDate());
		bimData.setAge(getAge());
		bimData.setPlan(getPlan());
		bimData.setTerm(getTerm());
		bimData.setPpt(getPpt());
		bimData.setMode(getMode());
		bimData.setSumAssured((int) getSumAssured());
		bimData.setBasicPremium((int) getPremiumAmount());
		bimData.setTotalPremium((int) getPremiumAmount());
		bimData.setSecondPremium((int) getPremiumAmount());
		bimData.setInitial_NAV(getInitialNav());
		bimData.setGrowth_NAV(getGrowthNav());
		bimData.setFundType(getFundType());
		bimData.setBonus(getBonus());
		bimData.setYieldOption(getYieldOption());
		bimData.setChargesDeduction(getChargesDeduction());
		bimData.setServiceTax(defVal_14.getServiceTax());
		BIMData.setTax(getTax());
		bimData.setFab(getFAB());
		bimData.setStlmntYr(getStlmntYr());
		bimData.setSumDAB((int) planModel.getSumDAB());
		bimData.setSumTR((int) planModel.getSumTR());
		bimData.setModeFactor(modeFactor);
	}

	/**
	 * The yield spinner is looked up each time this method is called instead of being held in a
	 * field.
	 */
	private String getYieldOption() {

		Spinner spinnerYield = (Spinner) findViewById(R.id.yield_spinner);
		return spinnerYield.getSelectedItem().toString();
	}

	/**
	 * The PPT spinner always holds exactly one value, equal to the selected term; a term of 15
	 * gives ["15"].
	 */
	private void initPPTSpinner() {
		String strTerm = String.valueOf(getTerm());
		String[] arr = { strTerm };
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, arr);
		spinnerArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPPT.setAdapter(spinnerArrayAdapter);
	}

	/**
	 * Below age 8 the term starts at 18 minus the age, so age 5 gives 13 to 25 and age 0 gives 18
	 * to 25. From age 8 on, the term runs from 10 to the smaller of 85 minus the age and 25, so
	 * age 40 gives 10 to 25 and age 65, the highest listed, gives 10 to 20.
	 */
	private void initTermSpinner() {
		List<String> list = new ArrayList<String>();

		int startTerm, maxTerm;
		if (getAge() < 8) {
			startTerm = 18 - getAge();
			maxTerm = 25;
		} else {
			startTerm = 10;
			maxTerm = Math.min(85 - getAge(), 25);
		}
		for (int i = startTerm; i <= maxTerm; i++) {
			list.add(String.valueOf(i));
		}
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, list);
		spinnerArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTerm.setAdapter(spinnerArrayAdapter);

	}

	/**
	 * The age is passed twice. A result of zero or one character is replaced with "N/A".
	 */
	private void getMedicalReq() {
		medical_reqired = medical_req.MedicalRequirements(plan, String.valueOf(getSumAssured()),
				String.valueOf(getPremiumAmount()), String.valueOf(getAge()),
				String.valueOf(getAge()));
		if (medical_reqired.length() <= 1)
			medical_reqired = "N/A";
	}

	/**
	 * Maps the spinner's mode to years and modeFactor; Quarterly, for example, gives 0.25 and 4. A
	 * mode string outside the six listed leaves the previous values in place before they are
	 * pushed to planModel.
	 */
	private void setModeYears() {
		String mode = spinnerMode.getSelectedItem().toString();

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
			years = (double) 1 / 12;
			modeFactor = 12;
		} else if (mode.equalsIgnoreCase("Monthly ECS")) {
			years = (double) 1 / 12;
			modeFactor = 12;
		} else if (mode.equalsIgnoreCase("SSS")) {
			years = (double) 1 / 12;
			modeFactor = 12;
		}

		planModel.setModeYears(years);

	}

	/**
	 * When the plan has already been added, the age and name are prefilled from the bundle. Any
	 * failure in that lookup is only printed, and the two fields are locked either way.
	 */
	private void enableDisabeAge(Bundle bundle) {
		boolean isAdded = bundle.getBoolean("PLAN_ADDED");
		if (isAdded)
			try {
				int age = bundle.getInt("AGE");
				ArrayAdapter<String> adp = SpinnerAdapterUtils
						.requireStringAdapter(spinnerAge);
				int pos = adp.getPosition(String.valueOf(age));
				spinnerAge.setSelection(pos);
				txtName.setText(bundle.getString("NAME"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		spinnerAge.setEnabled(!isAdded);
		txtName.setEnabled(!isAdded);
		txtName.setFocusable(!isAdded);
		txtName.setFocusableInTouchMode(!isAdded);
	}

	/**
	 * In plan-specific mode, Back is hidden and Preview and the tax row are shown; otherwise the
	 * layout's own visibility is kept.
	 */
	private void enableDisableButton(Bundle bundle) {
		boolean preview = bundle.getBoolean("PLAN_SPECIFIC");

		if (preview) {
			btnBack.setVisibility(View.GONE);
			btnPreview.setVisibility(View.VISIBLE);
			linLayoutTax.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Enabling and focusability are switched together, so a disabled DAB field cannot take focus
	 * and so never triggers validateDAB.
	 */
	private void enableDisableDAB(boolean isDAB) {
		txtSumDAB.setEnabled(isDAB);
		txtSumDAB.setFocusable(isDAB);
		txtSumDAB.setFocusableInTouchMode(isDAB);
	}

	/**
	 * Formats today as day/month/year with no zero padding, adding one to the zero-based Calendar
	 * month.
	 */
	public String getDate() {
		Calendar calendar = GregorianCalendar.getInstance();
		return calendar.get(Calendar.DATE) + "/"
				+ (calendar.get(Calendar.MONTH) + 1) + "/"
				+ calendar.get(Calendar.YEAR);
	}

	/**
	 * Checks the annualised premium, that is, the typed amount times modeFactor, and stops at the
	 * first failing rule. Yearly, Half Yearly, Quarterly and Monthly ECS each have a minimum;
	 * Monthly ECS must also be a multiple of 250; and every mode must be a multiple of 1000. For
	 * example, Quarterly 3000 gives 12000, which passes. On failure, focus is posted back to the
	 * premium field so that the request runs after the current focus change finishes.
	 */
	private void validatePremiumAmount() {
		long premium = getPremiumAmount();
		if (premium < 40000 && getMode().equalsIgnoreCase("YEARLY")) {
			Toast.makeText(getApplicationContext(),
					"Minimum premium amount should be 40000 for Annual Premium.",
					Toast.LENGTH_SHORT).show();
			txtSumAssured.post(new Runnable() {
				@Override
				public void run() {
					txtSumPremium.requestFocus();
				}
			});
		}

		else if (premium < 22000 && getMode().equalsIgnoreCase("HALF YEARLY")) {
			Toast.makeText(
					getApplicationContext(),
					"Minimum premium amount should be 22000 for half yearly Premium.",
					Toast.LENGTH_SHORT).show();
			txtSumAssured.post(new Runnable() {
				@Override
				public void run() {
					txtSumPremium.requestFocus();
				}
			});
		}

		else if (premium < 12000 && getMode().equalsIgnoreCase("QUARTERLY")) {
			Toast.makeText(
					getApplicationContext(),
					"Minimum premium amount should be 12000 for quarterly Premium.",
					Toast.LENGTH_SHORT).show();
			txtSumAssured.post(new Runnable() {
				@Override
				public void run() {
					txtSumPremium.requestFocus();
				}
			});
		} else if (premium < 4000 && getMode().equalsIgnoreCase("MONTHLY ECS")) {
			Toast.makeText(
					getApplicationContext(),
					"Minimum premium amount should be 4000 for monthly ecs Premium.",
					Toast.LENGTH_SHORT).show();
			txtSumAssured.post(new Runnable() {
				@Override
				public void run() {
					txtSumPremium.requestFocus();
				}
			});
		} else if (premium % 250 != 0 && getMode().equalsIgnoreCase("MONTHLY ECS")) {
			Toast.makeText(
					getApplicationContext(),
					"Monthly ecs premium amount should be multiple of 250.",
					Toast.LENGTH_SHORT).show();
			txtSumAssured.post(new Runnable() {
				@Override
				public void run() {
					txtSumPremium.requestFocus();
				}
			});
		}
		else if (premium % 1000 != 0) {
			Toast.makeText(getApplicationContext(),
					"Premium amount should be multiple of 1000.",
					Toast.LENGTH_SHORT).show();
			txtSumAssured.post(new Runnable() {
				@Override
				public void run() {
					txtSumPremium.requestFocus();
				}
			});
		} else {
			// The sum assured is 10 times the annual premium up to age 55 and 7 times above it;
			// 50000 gives 500000 at age 40 and 350000 at age 60.
			if (getAge() <= 55) {
				setSumAssured(String.valueOf((int) getPremiumAmount() * 10));
			} else {
				setSumAssured(String.valueOf((int) getPremiumAmount() * 7));
			}

			// From age 18 the DAB equals the sum assured; below 18 the field is locked at 0.
			if (getAge() >= 18) {
				enableDisableDAB(true);
				setDABSum(String.valueOf((int)getSumAssured()));
			} else {
				enableDisableDAB(false);
				setDABSum(String.valueOf(0));
			}

			// The flags are set after both setText calls, because the text watcher clears the SA
			// flag whenever the sum text changes.
			planModel.setSAValidated(true);
			planModel.setDABValidated(true);
		}

	}

	/**
	 * Requires more than 20000 and then writes the larger of 10 times and 1.05 times the premium
	 * into both the sum and the DAB; 30000, for example, gives 300000.
	 */
	private void validatePremium() {
		if (getPremiumAmount() > 20000) {
			if ((getPremiumAmount() * 10) > (getPremiumAmount() * 1.05)) {
				setSumAssured(String.valueOf(getPremiumAmount() * 10));
				setDABSum(String.valueOf(getPremiumAmount() * 10));
			} else {
				setSumAssured(String.valueOf(getPremiumAmount() * 1.05));
				setDABSum(String.valueOf(getPremiumAmount() * 1.05));
			}
		} else {
			Toast.makeText(getApplicationContext(),
					"Minimum premium amount is 20000.", Toast.LENGTH_SHORT)
					.show();
			txtSumPremium.post(new Runnable() {
				@Override
				public void run() {
					txtSumPremium.requestFocus();
				}
			});
		}
	}

	/**
	 * Called on each term selection, so the bonus shown is reset and reloaded from the default
	 * values for the new term.
	 */
	private void setBonusValue() {
		defVal_14.resetBonus();
		int bonus = defVal_14.getBonus();
		txtBonus.setText(String.valueOf(bonus));
	}

	private void setFABValue() {
		defVal_14.resetFab();
		int fab = defVal_14.getFab();
		txtFab.setText(String.valueOf(fab));
	}

	/**
	 * Age 0 triggers only a message, and selection still proceeds. The DAB field is editable from
	 * age 18.
	 */
	private void validateAge() {
		validator.validateAge(getAge());

		if (getAge() < 1)
			Toast.makeText(getApplicationContext(),
					"Minimum entry should be 3 months.", Toast.LENGTH_SHORT)
					.show();

		boolean isDAB = (getAge() >= 18) ? true : false;
		enableDisableDAB(isDAB);
	}

	/**
	 * Runs when the DAB field loses focus; the value must be a multiple of 5000 and at most
	 * 10000000. An empty or zero entry passes both checks.
	 */
	private void validateDAB() {
		long dab = getDABSum();

		if (dab % 5000 != 0) {
			Toast.makeText(
					getApplicationContext(),
					"DAB amount should be multiple of 5000.",
					Toast.LENGTH_SHORT).show();
			txtSumDAB.post(new Runnable() {
				@Override
				public void run() {
					txtSumDAB.requestFocus();
				}
			});
		} else if (dab > 10000000) {
			Toast.makeText(
					getApplicationContext(),
					"DAB amount should be less than 10000000 .",
					Toast.LENGTH_SHORT).show();
			txtSumDAB.post(new Runnable() {
				@Override
				public void run() {
					txtSumDAB.requestFocus();
				}
			});
		}

	}

	public int getPlan() {
		return plan;
	}

	public String getMode() {
		return spinnerMode.getSelectedItem().toString();
	}

	public int getTax() {
		int tax = 0;
		try {
			tax = Integer.parseInt(etTax.getText().toString());
		} catch (NumberFormatException e) {
		}
		return tax;
	}

	public int getAge() {
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}

	private String getName() {
		String name = "";
		if (txtName.getText() != null)
			name = txtName.getText().toString();
		return name;
	}

	/**
	 * An empty or non-numeric entry gives 0, which the Back and Preview buttons reject. The local
	 * variable hides the field of the same name.
	 */
	private long getSumAssured() {
		long sumAssured = 0L;
		try {
			sumAssured = Long
					.parseLong(txtSumAssured.getText().toString());
		} catch (Exception e) {
			sumAssured = 0L;
		}
		return sumAssured;
	}

	private void setSumAssured(String sumAssured) {
		txtSumAssured.setText(sumAssured);
	}

	private int getBonus() {
		int bonus = 0;
		try {
			bonus = Integer.parseInt(txtBonus.getText().toString());
		} catch (Exception e) {
			bonus = 0;
		}
		return bonus;
	}

	private int getFAB() {
		int fab = 0;
		try {
			fab = Integer.parseInt(txtFab.getText().toString());
		} catch (Exception e) {
			fab = 0;
		}
		return fab;
	}

	private long getDABSum() {
		long sumDAB = 0L;
		try {
			sumDAB = Long
					.parseLong(txtSumDAB.getText().toString());
		} catch (Exception e) {
			sumDAB = 0;
		}
		return sumDAB;
	}

	private void setDABSum(String sumDAB) {
		txtSumDAB.setText(sumDAB);
	}

	/**
	 * Annualises the typed instalment; Quarterly 3000 gives 12000. modeFactor must already match
	 * the mode spinner, which setModeYears ensures.
	 */
	private long getPremiumAmount() {
		long premiumAmount = 0;
		try {
			premiumAmount = getTextPremiumAmount() * modeFactor;
		} catch (Exception e) {
			premiumAmount = 0;
		}
		return premiumAmount;
	}

	/**
	 * The raw instalment as typed, or 0 for an empty or non-numeric entry.
	 */
	private long getTextPremiumAmount() {
		long premium = 0;
		try {
			premium = Long.parseLong(txtSumPremium
					.getText().toString());
		} catch (Exception e) {
			premium = 0;
		}
		return premium;
	}

	private double getInitialNav() {
		double initial_nav = 0;
		try {
			initial_nav = Double.parseDouble(txt_initial_nav.getText()
					.toString());
		} catch (Exception e) {
			initial_nav = 0;
		}
		return initial_nav;
	}

	private double getGrowthNav() {
		double growth_nav = 0;
		try {
			growth_nav = Double.parseDouble(txt_growth_nav.getText()
					.toString());
		} catch (Exception e) {
			growth_nav = 0;
		}
		return growth_nav;
	}

	private int getPpt() {
		return Integer.parseInt(spinnerPPT.getSelectedItem().toString());
	}

	private int getTerm() {
		return Integer.parseInt(spinnerTerm.getSelectedItem().toString());
	}

	private String getChargesDeduction() {

		return spinnerChargesDeduction.getSelectedItem()
				.toString();
	}

	private int getStlmntYr() {
		return Integer.parseInt(spinnerStlmnt.getSelectedItem()
				.toString());
	}

	private void setDABValue(String dabValue) {
		txtSumDAB.setText(dabValue);
	}

	/**
	 * Back and Preview both require a positive sum assured before doing anything. The date button
	 * opens dialog id 0, which onCreateDialog builds.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == btnBack.getId()) {
			if (getSumAssured() > 0)
				goBack();
			else
				Toast.makeText(getApplicationContext(),
						"Please Enter Correct Details !", Toast.LENGTH_SHORT)
						.show();
		} else if (v.getId() == img_info.getId()) {
			Intent intent = new Intent(getBaseContext(), PlanInfoDetails.class);
			Bundle bundleP = new Bundle();
			bundleP.putString("plan", String.valueOf(plan));
			intent.putExtras(bundleP);
			startActivity(intent);

		} else if (v.getId() == btnPreview.getId()) {
			if (getSumAssured() > 0) {
				getPreview();

			} else
				Toast.makeText(getApplicationContext(),
						"Please Enter Correct Details !", Toast.LENGTH_SHORT)
						.show();
		} else if (v.getId() == dateBtn.getId()) {
			showDialog(DATE_DIALOG_ID);
		}

	}

	/**
	 * Turns the button text red while it is pressed and black on release; returning false lets the
	 * click still reach onClick.
	 */
	@Override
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

	/**
	 * A mode change updates planModel and modeFactor. A term change rebuilds PPT and reloads bonus
	 * and FAB. An age change stores the age, validates it and rebuilds the term list, which in
	 * turn fires a term selection. Fund, settlement and charges selections do nothing here; they
	 * are read through their getters when the data is built.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent.getId() == spinnerMode.getId()) {
			mode = getMode();
			planModel.setMode(mode);
			setModeYears(mode);
			if (oldMode != mode && spinnerTerm.getSelectedItem() != null) {
				setModeYears();

				oldMode = mode;
			}
		} else if (parent.getId() == spinnerTerm.getId()) {
			term = getTerm();
			planModel.setTerm(term);
			initPPTSpinner();
			setBonusValue();
			setFABValue();

			if (oldTerm != term) {
				oldTerm = term;

			}

		} else if (parent.getId() != spinnerFundType.getId()
				&& parent.getId() == spinnerAge.getId()) {
			planModel.setAge(getAge());
			validateAge();
			initTermSpinner();
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	private String getFundType() {
		return spinnerFundType.getSelectedItem().toString();
	}

	/**
	 * The sum-assured field only records focus; the DAB and premium fields are validated when they
	 * lose focus.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v.getId() == txtSumAssured.getId()) {
			if (hasFocus) {
				this.focusedView = txtSumAssured;
			}
		} else if (v.getId() == txtSumDAB.getId()) {
			if (!hasFocus) {
				validateDAB();

			} else if (hasFocus) {
				this.focusedView = txtSumDAB;
			}
		} else if (v.getId() == txtSumPremium.getId()) {
			if (!hasFocus) {
				validatePremiumAmount();
			} else if (hasFocus) {
				this.focusedView = txtSumPremium;
			}
		}
	}

	public ArrayList<BIMData> getPremiumData() {
		return premiumData;
	}

	/**
	 * Each row holds 19 strings, with the first being the 1-based position in premiumData and not
	 * a count of selected rows. Any exception stops the loop and returns the rows built so far.
	 */
	private ArrayList<String[]> getTotalPlanDetails() {
		ArrayList<String[]> planDetails = new ArrayList<String[]>();
		int srNo = 0;
		try {
			for (int i = 0; i < premiumData.size(); i++) {
				srNo = i + 1;
				if (premiumData.get(i).isPreviewSelected()) {
					String[] details = { String.valueOf(srNo),
							String.valueOf(premiumData.get(i).getStrDate()),
							String.valueOf(premiumData.get(i).getAge()),
							String.valueOf(premiumData.get(i).getPlan()),
							String.valueOf(premiumData.get(i).getTerm() + "/"
									+ premiumData.get(i).getPpt()),
							String.valueOf(premiumData.get(i).getMode()),
							String.valueOf(premiumData.get(i).getSumAssured()),
							String.valueOf(premiumData.get(i).getBasicPremium()),
							String.valueOf(premiumData.get(i).getRiderPremium()),
							String.valueOf(premiumData.get(i)
									.getTotalPremium()),
							String.valueOf(premiumData.get(i).getSumDAB()),
							String.valueOf(premiumData.get(i).getSumTR()),
							String.valueOf(premiumData.get(i)
									.getSecondPremium()),
							String.valueOf(premiumData.get(i)
									.getJointLifeAge()),
							String.valueOf(premiumData.get(i).isPwbTaken()),
							String.valueOf(premiumData.get(i).getSumCIR()),
							String.valueOf(premiumData.get(i).getYieldOption()),
							String.valueOf(premiumData.get(i).getServiceTax()[1]),
							String.valueOf(premiumData.get(i).getChargesDeduction()) };
					planDetails.add(details);
				}
				srNo = 0;

			}
		} catch (Exception e) {

		}
		return planDetails;
	}

	private String getDateOfBirth() {
		return txtDate.getText().toString();
	}

	/**
	 * Adds one to the zero-based month and pads month and day to two digits, so picker month 2 and
	 * day 7 become "07/03/" followed by the year. The age spinner is then set from this text.
	 */
	private final DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		// when dialog box is closed, below method will be called.
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;
			String tempYear = String.valueOf(year);
			String tempMonth = String.valueOf(month + 1);
			String tempDay = String.valueOf(day);

			if (month < 9)
				tempMonth = "0" + tempMonth;
			if (day < 10)
				tempDay = "0" + tempDay;
			// set selected date into textview
			txtDate.setText(tempDay + "/" + tempMonth + "/"
					+ tempYear);

			getProperAge();

		}

	};

	/**
	 * Opens the picker on today's date; any other id gives no dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			// set date picker as current date
			Calendar cal = Calendar.getInstance();
			int currentYear = cal.get(Calendar.YEAR);
			int currentMonth = cal.get(Calendar.MONTH);
			int currentDay = cal.get(Calendar.DAY_OF_MONTH);
			return new DatePickerDialog(this, datePickerListener, currentYear,
					currentMonth, currentDay);
		}
		return null;
	}

	/**
	 * An age outside minAge to maxAge is only warned about and is still selected if the 0 to 65
	 * age list contains it.
	 */
	private void getProperAge() {
		String age = dateCalc.getCurrentAge(plan, getDateOfBirth());
		if (Integer.parseInt(age) < minAge || Integer.parseInt(age) > maxAge) {
			Toast.makeText(getApplicationContext(),
					"Please select age between " + minAge + " to " + maxAge,
					Toast.LENGTH_SHORT).show();
		}
		spinnerPos = adapterAge.getPosition(age);
		spinnerAge.setSelection(spinnerPos);
	}

	/* Used for setting premium for All modes */

	private void getModeWisePremium() {
		modePremium = new ArrayList<String>();
		premiumCalculator.resetPremiumCalc();
		getpremium();
	}

	/**
	 * Computes the total premium for six modes in a fixed order and resets the calculator after
	 * each one so that no state carries over. sss_pre is overwritten by the SSS result, but the
	 * list keeps both values. Afterwards, planModel's mode and modeFactor are left at SSS.
	 */
	public void getpremium() {
		yearly_pre = getPremiumByMode("Yearly");
		modePremium.add(String.valueOf(yearly_pre));
		premiumCalculator.resetPremiumCalc();
		halfyearly_pre = getPremiumByMode("Half Yearly");
		modePremium.add(String.valueOf(halfyearly_pre));
		premiumCalculator.resetPremiumCalc();
		quarterly_pre = getPremiumByMode("Quarterly");
		modePremium.add(String.valueOf(quarterly_pre));
		premiumCalculator.resetPremiumCalc();
		monthly_pre = getPremiumByMode("Monthly");
		modePremium.add(String.valueOf(monthly_pre));
		premiumCalculator.resetPremiumCalc();
		sss_pre = getPremiumByMode("Monthly ECS");
		modePremium.add(String.valueOf(sss_pre));
		premiumCalculator.resetPremiumCalc();
		sss_pre = getPremiumByMode("SSS");
		modePremium.add(String.valueOf(sss_pre));
		premiumCalculator.resetPremiumCalc();
	}

	/**
	 * Sets the mode on the shared planModel and updates years and modeFactor before the calculator
	 * reads them.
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
	 * Uses the same mapping as the no-argument version but takes the mode as a parameter, so
	 * getPremiumByMode can try modes that are not selected in the spinner.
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
			years = (double) 1 / 12;
			modeFactor = 12;
		} else if (mode.equalsIgnoreCase("MONTHLY ECS")) {
			years = (double) 1 / 12;
			modeFactor = 12;
		} else if (mode.equalsIgnoreCase("SSS")) {
			years = (double) 1 / 12;
			modeFactor = 12;
		}

		planModel.setModeYears(years);
	}

	/**
	 * Prepares the data the same way getPreview does, then returns it to the caller without
	 * calculating.
	 */
	private void goBack() {

		System.gc();
		if (focusedView != null)
			focusedView.clearFocus();
		setModeYears();
		planModel.setMode(getMode());
		planModel.setPpt(getPpt());

		Bundle bundle = new Bundle();
		Intent i = new Intent();

		BIMData bim = new BIMData();
		if (planModel.isSAValidated()) {

			planModel.setSumDAB(getDABSum());

			if (getSumAssured() != 0) {
				initBundle(bim);
				BIMData.setTaxLimit(45000);

				premiumData = new ArrayList<BIMData>();
				premiumData.add(bim);

				// The second call refills the same object with the same inputs before it is put
				// into the result bundle.
				initBundle(bim);
				bundle.putSerializable("bim", bim);
				i.putExtra("bundle", bundle);
				// The caller receives the BIMData under the "bim" key of the "bundle" extra, with
				// RESULT_CANCELED as the result code.
				setResult(RESULT_CANCELED, i);
				finish();
			} else
				Toast.makeText(getApplicationContext(),
						"Sum Assured Value Should Not be Zero.",
						Toast.LENGTH_SHORT).show();
		}

	}

}
