/*
 * Collects inputs for a quote on plan 935 and, on Preview, hands a computed presentation to
 * IdeaMixActivity. onCreate builds the PlanModel, the plan defaults, the validator and the premium
 * calculator, then fills the spinners and wires this activity as the listener for every widget.
 * Choosing an age rebuilds the term spinner, and choosing a term rebuilds the PPT spinner and
 * refreshes bonus and FAB. When the premium field loses focus, a valid amount yields the sum
 * assured and DAB and marks both as validated. Preview then packs one BIMData and runs WSTask,
 * which computes off the UI thread and starts the next screen. Static fields pass the plan lists,
 * mode premiums, medical text and progress dialog to the static task.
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

import fenbetec.MedicalReq;
import fenbetec.PlanModel;
import fenbetec.PlanValidator;
import fenbetec.PremiumCalculator;

import util.CustomAlert;
import util.DateCalc;

/**
 * One instance serves as the click, touch, focus, selection and editor listener for its own
 * widgets, and each callback tells the views apart by comparing view ids.
 */
public class Ulip_935 extends Activity implements View.OnFocusChangeListener, AdapterView.OnItemSelectedListener,
		View.OnTouchListener, View.OnClickListener, TextView.OnEditorActionListener {

	/**
	 * Row holding the tax field; enableDisableButton shows it only for a PLAN_SPECIFIC launch.
	 */
	private LinearLayout linLayoutTax;

	private EditText etTax;

	/**
	 * year, month and day hold the last pick from the date dialog, with month zero-based as the
	 * picker gives it.
	 */
	private int year;

	private int month;

	private int day;

	/**
	 * Passed to showDialog by the date button and matched in onCreateDialog.
	 */
	static final int DATE_DIALOG_ID = 0;

	private EditText txt_initial_nav;

	private EditText txt_growth_nav;

	private ImageButton dateBtn;

	private ImageView img_info;

	private EditText txtName;

	private Spinner spinnerMode;

	private Spinner spinnerFundType;

	private Spinner spinnerPPT;

	private Spinner spinnerTerm;

	private Spinner spinnerStlmnt;

	private EditText txtDate;

	/**
	 * Age spinner position last derived from a picked birth date.
	 */
	private int spinnerPos;

	/**
	 * Set true by every edit of the sum assured text, including edits made in code.
	 */
	protected boolean isSumInitlized;

	private Button btnBack;

	private Button btnPreview;

	/**
	 * Last of the sum assured, DAB or premium fields to gain focus; getPreview clears its focus so
	 * that field's focus-loss validation runs first.
	 */
	private View focusedView;

	private EditText txtSumAssured;

	private TextView plan_tv;

	private int plan;

	/**
	 * Static so the static WSTask can show and dismiss it; onDestroy dismisses it and drops it.
	 */
	private static ProgressDialog myPd_ring;
	/**
	 * Kept so onDestroy can cancel a calculation still running.
	 */
	private WSTask wsTask;

	private EditText txtSumPremium;

	private EditText txtFab;

	private EditText txtBonus;

	private EditText txtSumDAB;

	private Spinner spinnerAge;

	private String[] arrAge;

	private PlanModel planModel;

	private DefaultValues defVal_14;

	private PlanValidator validator;

	private PremiumCalculator premiumCalculator;

	private String mode;

	/**
	 * Per-mode premiums filled by getpremium; sss_pre is written twice, first with Monthly ECS and
	 * then with SSS.
	 */
	private int quarterly_pre = 0;

	private int monthly_pre = 0;

	private ArrayAdapter<String> adapterAge;

	private int halfyearly_pre = 0;

	private int sss_pre = 0;

	/**
	 * One-element lists holding the plan label and plan number, sent in the task's bundle as
	 * "planlist" and "planNolist".
	 */
	private static ArrayList<String> myPlanArray;

	private static ArrayList<String> myPlanNoArray;

	private Bundle bundle;

	/**
	 * Holds the single BIMData built on Preview; the task reads it through getPremiumData.
	 */
	private ArrayList<BIMData> premiumData;

	private static IdeaMixCalculator calculator;

	/**
	 * After getpremium it holds six totals, in the order Yearly, Half Yearly, Quarterly, Monthly,
	 * Monthly ECS, SSS.
	 */
	private static ArrayList<String> modePremium;

	/**
	 * Text from MedicalReq, replaced by "N/A" when it has at most one character.
	 */
	private static String medical_reqired;

	private MedicalReq medical_req;

	private int yearly_pre = 0;

	/**
	 * The old* fields start at -1 or "" to mean no earlier value; oldMode and oldTerm are the only
	 * ones updated.
	 */
	private long oldSumAssured = -1;

	private int oldTerm = -1;

	private int term = 0;

	private long oldSumDab = -1;

	private long oldSumTR = -1;

	private long oldSumCIR = -1;

	private String oldMode = "";

	/**
	 * Reset to Long.MIN_VALUE each time the sum assured text changes.
	 */
	private long sumAssured = Long.MIN_VALUE;

	/**
	 * Fraction of a year per instalment: 1, 0.5, 0.25 or 1/12, pushed into planModel by both
	 * setModeYears overloads.
	 */
	private double years = 1d;

	/**
	 * Instalments per year; getPremiumAmount multiplies the typed premium by it, e.g. Quarterly
	 * with 2000 typed gives 8000.
	 */
	private int modeFactor = 1;

	/**
	 * Plan age limits from the defaults, used to build arrAge and for the birth-date warning.
	 */
	private int minAge;

	private int maxAge;

	private DateCalc dateCalc;

	/**
	 * The order is needed: the rate objects must exist before initArrays and initFields read the
	 * defaults, the widgets must exist before listeners are attached, and the age adapter must be
	 * set before enableDisabeAge looks up a position.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ulip_835);

		// Read later by enableDisabeAge and enableDisableButton for the PLAN_ADDED, AGE, NAME and
		// PLAN_SPECIFIC keys.
		bundle = getIntent().getBundleExtra("bundle");

		plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
		plan_tv.setText("935 (New Endowment Plus)");

		plan = 935;

		myPlanArray = new ArrayList<String>();
		myPlanNoArray = new ArrayList<String>();
		myPlanArray.add("935 (New Endowment Plus)");
		myPlanNoArray.add("935");

		// Database folder under the app's package, passed to PlanModel, the defaults and later the
		// IdeaMixCalculator.
		String app_db_path = "/data/data/" + getPackageName() + "/databases/";

		planModel = new PlanModel("RATES_ENDW", "CRITICAL", "NEWTR", "CRITICAL_PWB", "SLRIDERMAS", "PLANS", "REBATE",
				app_db_path, plan);
		// Each object takes the ones built before it, so these constructions cannot be reordered.
		defVal_14 = new ValuesPlan_14(getApplicationContext(), app_db_path, planModel);
		validator = new PlanValidator(getApplicationContext(), planModel, defVal_14);
		premiumCalculator = new PremiumCalculator(getApplicationContext(), defVal_14, planModel, validator);

		dateCalc = new DateCalc();

		medical_req = new MedicalReq();

		/*------------Init Array---------------*/
		initArrays();

		/*------------Init Fields---------------*/
		initFields();

		/*------------Set Listeners---------------*/
		addListeners();

		enableDisabeAge(bundle);

		enableDisableButton(bundle);
	}

	/**
	 * Builds one string per whole age in the plan range; with minAge 3 and maxAge 5 it holds "3",
	 * "4", "5".
	 */
	private void initArrays() {

		minAge = defVal_14.getAgeMin();
		maxAge = defVal_14.getAgeMax();

		// Creating array of Age in whole no. from the plan's minimum to maximum age.
		arrAge = new String[maxAge - minAge + 1];
		for (int i = minAge, j = 0; i <= maxAge; i++, j++) {
			arrAge[j] = String.valueOf(i);
		}
	}

	/**
	 * Finds every widget and sets their starting texts; the mode spinner gets the plan's mode list
	 * here, the age spinner gets 0 to 50, and the term and PPT spinners are filled later from age
	 * and term selections.
	 */
	private void initFields() {

		img_info = (ImageView) findViewById(R.id.info_imageView);

		spinnerAge = (Spinner) findViewById(R.id.age_spinner);
		spinnerTerm = (Spinner) findViewById(R.id.term_spinner);
		spinnerPPT = (Spinner) findViewById(R.id.ppt_spinner);
		spinnerMode = (Spinner) findViewById(R.id.mode_spinner);
		spinnerFundType = (Spinner) findViewById(R.id.fund_spinner);
		spinnerStlmnt = (Spinner) findViewById(R.id.stlmnt_spinner);

		ArrayAdapter<String> dataAdapter_mode = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				defVal_14.getPlanModes());
		dataAdapter_mode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		addItemsOnAgeSpinner(spinnerAge);
		spinnerMode.setAdapter(dataAdapter_mode);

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
		// The tax field starts at 30; getTax turns a blank or non-numeric entry into 0.
		etTax.setText(String.valueOf(30));

		txtSumDAB = (EditText) findViewById(R.id.dab_etxt);
		txtSumDAB.setTextColor(Color.BLACK);

		txtSumPremium = (EditText) findViewById(R.id.premium_etxt);
		txtSumPremium.setTextColor(Color.BLACK);

		txtBonus = (EditText) findViewById(R.id.bonus_etxt);
		// Bonus and FAB show 0 until a term selection calls setBonusValue and setFABValue.
		txtBonus.setText("0");

		txtFab = (EditText) findViewById(R.id.fab_etxt);
		txtFab.setText("0");

		btnBack = (Button) findViewById(R.id.button1);
		btnPreview = (Button) findViewById(R.id.preview_btn);

	}

	/**
	 * Lists ages 0 to 50 (51 entries), independent of minAge and maxAge; the adapter is kept in a
	 * field so getProperAge can find the position of a computed age.
	 */
	private void addItemsOnAgeSpinner(Spinner spinner) {

		// create a list of items for the spinner.
		List<String> list = new ArrayList<String>();
		for (int i = 0; i <= 50; i++) {
			list.add(String.valueOf(i));
		}
		// create an adapter to describe how the items are displayed, adapters
		// are used in several places in android.
		// There are multiple variations of this, but this is the basic variant.
		adapterAge = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
		// set the view for the Drop down list
		adapterAge.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// set the ArrayAdapter to the spinner
		spinner.setAdapter(adapterAge);
	}

	/**
	 * The two text watchers clear validation flags on edits, focus loss on DAB or premium runs
	 * their validators, and focus on sum assured only records focusedView.
	 */
	private void addListeners() {

		txtSumAssured.addTextChangedListener(new MyTextWatcher(txtSumAssured));
		txtSumDAB.addTextChangedListener(new MyTextWatcher(txtSumDAB));

		spinnerTerm.setOnItemSelectedListener(this);
		spinnerMode.setOnItemSelectedListener(this);
		spinnerFundType.setOnItemSelectedListener(this);
		spinnerAge.setOnItemSelectedListener(this);
		spinnerStlmnt.setOnItemSelectedListener(this);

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
	 * Preview goes ahead only when both validation flags are still set and the sum assured is
	 * non-zero; otherwise it stops here, with a toast only for a zero sum assured.
	 */
	private void getPreview() {

		System.gc();
		focusedView.clearFocus();

		// Refreshes modeFactor from the mode spinner so the premium amounts written in initBundle
		// use the current mode.
		setModeYears();

		planModel.setMode(getMode());
		planModel.setPpt(getPpt());

		BIMData data = new BIMData();

		// Both flags are set true by the last branch of validatePremiumAmount, and the DAB flag also
		// by validateDAB. Any edit to the sum assured field, or to DAB unless its text is "0",
		// clears them again.
		if (planModel.isSAValidated() && planModel.isDABValidated()) {
			// DAB is re-read from its field because the user may have changed it after validation.
			planModel.setSumDAB(getDABSum());
			if (getSumAssured() != 0) {
				initBundle(data);
				BIMData.setTaxLimit(45000);
				premiumData = new ArrayList<BIMData>();
				premiumData.add(data);

				// attach must come before execute because onPreExecute and doInBackground use the
				// activity.
				WSTask task = new WSTask();

				// Add a reference to the details activity
				task.attach(this);
				wsTask = task;

				// Go off and do stuff.
				task.execute();
			} else {
				Toast.makeText(getApplicationContext(), "Sum Assured Value Should Not be Zero.", Toast.LENGTH_SHORT)
						.show();
			}

		}
	}

	/**
	 * Copies the screen into data; the typed premium times modeFactor, cast to int, is stored as
	 * basic, total and second premium, and DAB and TR come from planModel rather than the text
	 * fields.
	 */
	private void initBundle(BIMData data) {

		data.setName(getName());
		data.setStrDate(getDate());
		data.setAge(getAge());
		data.setPlan(getPlan());
		data.setTerm(getTerm());
		data.setPpt(getPpt());
		data.setMode(getMode());
		data.setSumAssured((int) getSumAssured());
		data.setBasicPremium((int) getPremiumAmount());
		data.setTotalPremium((int) getPremiumAmount());
		data.setSecondPremium((int) getPremiumAmount());
		data.setInitial_NAV(getInitialNav());
		data.setGrowth_NAV(getGrowthNav());
		data.setFundType(getFundType());
		data.setBonus(getBonus());
		data.setYieldOption(getYieldOption());
		data.setServiceTax(defVal_14.getServiceTax());
		BIMData.setTax(getTax());
		data.setFab(getFAB());
		data.setStlmntYr(getStlmntYr());
		data.setSumDAB((int) planModel.getSumDAB());
		data.setSumTR((int) planModel.getSumTR());
		data.setModeFactor(modeFactor);
	}

	/**
	 * Looks the yield spinner up by id on each call instead of keeping a field.
	 */
	private String getYieldOption() {

		return ((Spinner) findViewById(R.id.yield_spinner)).getSelectedItem().toString();
	}

	/**
	 * Gives the PPT spinner a single item equal to the selected term, so getPpt returns the term.
	 */
	private void initPPTSpinner() {

		String item[] = new String[1];
		item[0] = String.valueOf(getTerm());

		// create an adapter to describe how the items are displayed, adapters
		// are used in several places in android.
		// There are multiple variations of this, but this is the basic variant.
		ArrayAdapter<String> dataAdapter_ppt = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				item);
		// set the view for the Drop down list
		dataAdapter_ppt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// set the ArrayAdapter to the spinner
		spinnerPPT.setAdapter(dataAdapter_ppt);

	}

	/**
	 * Offers terms from termMin to 20; age 5 gives 13 to 20, and any age of 8 or more gives 10 to
	 * 20. A new selection here reaches onItemSelected, which rebuilds PPT, bonus and FAB.
	 */
	private void initTermSpinner() {

		List<String> list = new ArrayList<String>();
		int termMax = 20;
		// Below age 8 the minimum term grows so that maturity is not before age 18.
		int termMin = 10 + ((getAge() < 8) ? (8 - getAge()) : 0);

		// create a list of items for the spinner.
		for (int i = termMin; i <= termMax; i++) {
			list.add(String.valueOf(i));
		}
		// create an adapter to describe how the items are displayed, adapters
		// are used in several places in android.
		// There are multiple variations of this, but this is the basic variant.
		ArrayAdapter<String> dataAdapter_term = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				list);
		// set the view for the Drop down list
		dataAdapter_term.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// set the ArrayAdapter to the spinner
		spinnerTerm.setAdapter(dataAdapter_term);

	}

	/**
	 * cancel(false) lets a running doInBackground finish but runs onCancelled instead of
	 * onPostExecute, so no next screen starts; the static dialog is dismissed and dropped.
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
	 * Static nested task that reaches the activity only through attach, so it can be let go by
	 * detach.
	 */
	public static class WSTask extends AsyncTask<Void, Integer, Void> {

		private Ulip_935 activity = null;

		/**
		 * Message returned by calculatePreviewData, or null on success; onPostExecute shows it as
		 * an alert.
		 */
		private String exception = null;

		private boolean isFinished;

		private Intent intent = null;

		public void attach(Ulip_935 activity) {
			this.activity = activity;
		}

		public void detach() {
			activity = null;
		}

		@Override
		protected void onPreExecute() {
			// Make your UI changes here
			super.onPreExecute();
			// Indeterminate and cancelable, so Back can close the dialog while the calculation
			// keeps running.
			myPd_ring = ProgressDialog.show(activity, "Please wait", "Calculation in Process....", true);
			myPd_ring.setCancelable(true);
			myPd_ring.setInverseBackgroundForced(true);
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Runs off the UI thread; the intent targets IdeaMixActivity, and calculatePreviewData
			// may add the computed model under "bun".
			intent = new Intent(activity, IdeaMixActivity.class);
			exception = calculatePreviewData(activity, intent);

			Bundle bun = new Bundle();
			bun.putStringArrayList("planlist", myPlanArray);
			bun.putStringArrayList("planNolist", myPlanNoArray);
			bun.putStringArrayList("modePrem", modePremium);
			bun.putString("medical", medical_reqired);
			bun.putString("agntCpy", "false");

			// Only entries flagged as preview-selected become rows in "plansDetails".
			intent.putExtra("plansDetails", activity.getTotalPlanDetails());
			intent.putExtra("bundle", bun);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// Make your UI changes here
			super.onPostExecute(result);
			// Either shows the error alert or starts the next screen, never both.
			this.isFinished = true;
			myPd_ring.dismiss();

			if (exception != null) {
				CustomAlert.getAlert(exception, activity);
			} else {
				activity.startActivity(intent);
			}

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Drops the activity reference once cancelled.
			detach();
		}

		public boolean isFinished() {
			return this.isFinished;
		}

		public void setFinished() {
			this.isFinished = true;
		}
	}

	private void getMedicalReq() {

		// The age is passed for both of the last two arguments.
		medical_reqired = medical_req.MedicalRequirements(plan, String.valueOf(getSumAssured()),
				String.valueOf(getPremiumAmount()), String.valueOf(getAge()), String.valueOf(getAge()));

		if (medical_reqired.length() <= 1)
			medical_reqired = "N/A";
	}

	/**
	 * Reads the mode spinner and sets years and modeFactor; a label matching no branch leaves the
	 * previous values, which are still pushed to planModel.
	 */
	private void setModeYears() {

		String selectedMode = spinnerMode.getSelectedItem().toString();

		if (selectedMode.equalsIgnoreCase("Yearly")) {
			years = 1d;
			modeFactor = 1;
		} else if (selectedMode.equalsIgnoreCase("Half Yearly")) {
			years = 0.5d;
			modeFactor = 2;
		} else if (selectedMode.equalsIgnoreCase("Quarterly")) {
			years = 0.25d;
			modeFactor = 4;
		} else if (selectedMode.equalsIgnoreCase("Monthly")) {
			years = 0.08333333333333333d;
			modeFactor = 12;
		} else if (selectedMode.equalsIgnoreCase("Monthly ECS")) {
			years = 0.08333333333333333d;
			modeFactor = 12;
		} else if (selectedMode.equalsIgnoreCase("SSS")) {
			years = 0.08333333333333333d;
			modeFactor = 12;
		}

		planModel.setModeYears(years);
	}

	/**
	 * When PLAN_ADDED is true, the age and name from the bundle are preselected and then locked,
	 * so the quote keeps the same person; a failure while preselecting is printed and the locking
	 * still happens.
	 */
	private void enableDisabeAge(Bundle b) {

		boolean isPlanAdded = b.getBoolean("PLAN_ADDED");

		if (isPlanAdded) {

			try {
				int age = b.getInt("AGE");

				ArrayAdapter<String> ageAdapter = (ArrayAdapter<String>) spinnerAge.getAdapter();
				int spinnerAgePos = ageAdapter.getPosition(String.valueOf(age));
				spinnerAge.setSelection(spinnerAgePos);

				txtName.setText(b.getString("NAME"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Enable disable according to PLAN_ADDED
		spinnerAge.setEnabled(isPlanAdded ? false : true);
		txtName.setEnabled(isPlanAdded ? false : true);
		txtName.setFocusable(isPlanAdded ? false : true);
		txtName.setFocusableInTouchMode(isPlanAdded ? false : true);
	}

	private void enableDisableButton(Bundle b) {

		// Reads the bundle field; only a true PLAN_SPECIFIC changes visibility, otherwise the
		// layout's own settings stand.
		if (bundle.getBoolean("PLAN_SPECIFIC") == true) {
			btnBack.setVisibility(View.GONE);
			btnPreview.setVisibility(View.VISIBLE);
			linLayoutTax.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Enables or disables the DAB field and also turns off its focusability, so a disabled field
	 * cannot be typed in.
	 */
	private void enableDisableDAB(boolean b) {

		txtSumDAB.setEnabled(b);
		txtSumDAB.setFocusable(b);
		txtSumDAB.setFocusableInTouchMode(b);
	}

	/**
	 * Returns today's date as day/month/year without zero padding; Calendar.MONTH is zero-based,
	 * hence the +1.
	 */
	public String getDate() {

		Calendar calendarDate = GregorianCalendar.getInstance(); // creates a new
																// calendar
		// instance

		return calendarDate.get(Calendar.DAY_OF_MONTH) + "/" + (calendarDate.get(Calendar.MONTH) + 1) + "/"
				+ calendarDate.get(Calendar.YEAR);
	}

	/**
	 * Checks the annualised premium (typed amount times modeFactor) against a per-mode minimum,
	 * then requires a multiple of 1000; e.g. Half Yearly with 6000 typed gives 12000, below 13000,
	 * so the user is warned. Monthly and SSS have no minimum here.
	 */
	private void validatePremiumAmount() {

		long premiumAmount = getPremiumAmount();

		if (premiumAmount < 20000L && getMode().equalsIgnoreCase("YEARLY")) {
			Toast.makeText(getApplicationContext(), "Minimum premium amount should be 20000 for Annual Premium.",
					Toast.LENGTH_SHORT).show();

			// Posted so the focus moves back after the current focus change has finished.
			txtSumAssured.post(new Runnable() {
				public void run() {
					txtSumPremium.requestFocus();
				}
			});
		} else if (premiumAmount < 13000L && getMode().equalsIgnoreCase("HALF YEARLY")) {
			Toast.makeText(getApplicationContext(), "Minimum premium amount should be 13000 for half yearly Premium.",
					Toast.LENGTH_SHORT).show();

			txtSumAssured.post(new Runnable() {
				public void run() {
					txtSumPremium.requestFocus();
				}
			});
		} else if (premiumAmount < 8000L && getMode().equalsIgnoreCase("QUARTERLY")) {
			Toast.makeText(getApplicationContext(), "Minimum premium amount should be 8000 for quarterly Premium.",
					Toast.LENGTH_SHORT).show();

			txtSumAssured.post(new Runnable() {
				public void run() {
					txtSumPremium.requestFocus();
				}
			});
		} else if (premiumAmount < 3000L && getMode().equalsIgnoreCase("MONTHLY ECS")) {
			Toast.makeText(getApplicationContext(), "Minimum premium amount should be 3000 for monthly ecs Premium.",
					Toast.LENGTH_SHORT).show();

			txtSumAssured.post(new Runnable() {
				public void run() {
					txtSumPremium.requestFocus();
				}
			});
		} else if (premiumAmount % 1000L != 0) {
			Toast.makeText(getApplicationContext(), "Premium amount should be multiple of 1000.", Toast.LENGTH_SHORT)
					.show();

			txtSumAssured.post(new Runnable() {
				public void run() {
					txtSumPremium.requestFocus();
				}
			});
		} else {
			// The sum assured is ten times the annualised premium; Quarterly with 3000 typed gives
			// 12000 and a sum assured of 120000. DAB is set to the same amount for adults, or to 0
			// and locked for minors.
			setSumAssured(String.valueOf((int) getPremiumAmount() * 10));
			if (getAge() >= 18) {
				enableDisableDAB(true);
				setDABSum(String.valueOf((int) getPremiumAmount() * 10));
			} else {
				enableDisableDAB(false);
				setDABSum(String.valueOf((0)));
			}
			// These flags are set after the setText calls because the text watchers clear them on
			// every sum assured edit and on DAB edits other than "0".
			planModel.setSAValidated(true);
			planModel.setDABValidated(true);
		}
	}

	/**
	 * Resets the default bonus before reading it, and runs on every term selection.
	 */
	private void setBonusValue() {

		defVal_14.resetBonus();
		int b = defVal_14.getBonus();
		txtBonus.setText(String.valueOf(b));
	}

	private void setFABValue() {

		defVal_14.resetFab();
		int b = defVal_14.getFab();
		txtFab.setText(String.valueOf(b));
	}

	/**
	 * A spinner age of 0 gives a warning, and the DAB field is editable only from age 18.
	 */
	private void validateAge() {

		validator.validateAge(getAge());

		if (getAge() < 1) {
			Toast.makeText(getApplicationContext(), "Minimum entry should be 3 months.", Toast.LENGTH_SHORT).show();
		}

		if (getAge() >= 18) {
			enableDisableDAB(true);
		} else {
			enableDisableDAB(false);
		}
	}

	private void validateDAB() {

		long dabSum = getDABSum();

		// A blank or unparsable DAB reads as 0, which passes both checks. Passing them sets the DAB
		// flag true again, which an edit of the field clears.
		if (dabSum % 5000L != 0) {
			Toast.makeText(getApplicationContext(), "DAB amount should be multiple of 5000.", Toast.LENGTH_SHORT)
					.show();

			txtSumDAB.post(new Runnable() {
				public void run() {
					txtSumDAB.requestFocus();
				}
			});
		} else if (dabSum > 10000000L) {
			Toast.makeText(getApplicationContext(), "DAB amount should be less than 10000000 .", Toast.LENGTH_SHORT)
					.show();

			txtSumDAB.post(new Runnable() {
				public void run() {
					txtSumDAB.requestFocus();
				}
			});
		} else {
			planModel.setDABValidated(true);
		}
	}

	public int getPlan() {
		return plan;
	}

	/**
	 * Returns the spinner label; callers compare it without regard to case, so "MONTHLY ECS"
	 * matches "Monthly ECS".
	 */
	public String getMode() {

		return spinnerMode.getSelectedItem().toString();
	}

	/**
	 * Gives 0 when the tax field is empty or not a whole number. It starts at 30.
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
	 * Parses the selected age text; the age spinner holds only whole numbers.
	 */
	public int getAge() {
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}

	private String getName() {
		return (txtName.getText() != null) ? txtName.getText().toString() : "";
	}

	/**
	 * Blank or non-numeric text gives 0, which Preview and Back treat as missing details.
	 */
	private long getSumAssured() {
		long sumAssuredVal = 0L;

		try {
			sumAssuredVal = Long.parseLong(txtSumAssured.getText().toString());
		} catch (Exception e) {
		}

		return sumAssuredVal;
	}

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

	private long getDABSum() {
		long dabSum = 0;

		try {
			dabSum = Long.parseLong(txtSumDAB.getText().toString());
		} catch (Exception e) {
		}

		return dabSum;
	}

	/**
	 * Annualised premium; Monthly with 1500 typed and modeFactor 12 gives 18000. The factor is
	 * whichever mode was set last by either setModeYears overload.
	 */
	private long getPremiumAmount() {
		long premiumAmt = 0;

		try {
			premiumAmt = (getTextPremiumAmount()) * (modeFactor);
		} catch (Exception e) {
		}

		return premiumAmt;
	}

	/**
	 * Raw premium as typed, 0 when blank or non-numeric.
	 */
	private long getTextPremiumAmount() {
		long premiumAmt = 0;

		try {
			premiumAmt = Long.parseLong(txtSumPremium.getText().toString());
		} catch (Exception e) {
		}

		return premiumAmt;
	}

	private long getInitialNav() {
		long initial_nav = 0;

		try {
			initial_nav = Long.parseLong(txt_initial_nav.getText().toString());
		} catch (Exception e) {
		}

		return initial_nav;
	}

	private double getGrowthNav() {
		double growth_nav = 0;

		try {
			growth_nav = Double.parseDouble(txt_growth_nav.getText().toString());
		} catch (Exception e) {
		}

		return growth_nav;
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

	private void setDABValue(String strDabSum) {

		txtSumDAB.setText(strDabSum);
	}

	/**
	 * Back only warns when the sum assured is not positive; Preview needs a positive sum assured;
	 * the date button opens the dialog built in onCreateDialog.
	 */
	@Override
	public void onClick(View v) {

		if (v.getId() == btnBack.getId()) {

			if (getSumAssured() <= 0) {
				Toast.makeText(getApplicationContext(), "Please Enter Correct Details !", Toast.LENGTH_SHORT).show();
			}
		} else if (v.getId() == img_info.getId()) {

			Intent intent = new Intent(getBaseContext(), PlanInfoDetails.class);
			Bundle b = new Bundle();
			b.putString("plan", String.valueOf(plan)); // Your id
			intent.putExtras(b); // Put your id to your next Intent
			startActivity(intent);
		} else if (v.getId() == btnPreview.getId()) {

			if (getSumAssured() > 0) {
				getPreview();
			} else {
				Toast.makeText(getApplicationContext(), "Please Enter Correct Details !", Toast.LENGTH_SHORT).show();
			}
		} else if (v.getId() == dateBtn.getId()) {
			showDialog(DATE_DIALOG_ID);
		}

	}

	/**
	 * Colours the button text red while pressed and black on release, and returns false so the
	 * click is still delivered.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == btnBack.getId()) {
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				btnBack.setTextColor(Color.RED);
			else if (event.getAction() == MotionEvent.ACTION_UP)
				btnBack.setTextColor(Color.BLACK);
		} else if (v.getId() == btnPreview.getId()) {
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				btnPreview.setTextColor(Color.RED);
			else if (event.getAction() == MotionEvent.ACTION_UP)
				btnPreview.setTextColor(Color.BLACK);
		}

		return false;
	}

	/**
	 * The mode branch updates modeFactor straight away, the term branch rebuilds PPT, bonus and
	 * FAB, and the age branch updates the model and DAB access and then rebuilds the term spinner,
	 * which in turn reaches the term branch.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (parent.getId() == spinnerMode.getId()) { // spinnerMode

			mode = getMode();
			planModel.setMode(mode);
			setModeYears(mode);

			if (oldMode != mode && spinnerTerm.getSelectedItem() != null) {
				setModeYears();
				oldMode = mode;
			}

		} else if (parent.getId() == spinnerTerm.getId()) { // spinner Term

			term = getTerm();
			planModel.setTerm(term);
			initPPTSpinner();
			setBonusValue();
			setFABValue();

			if (oldTerm != term) {
				oldTerm = term;
			}
		} else if (parent.getId() == spinnerFundType.getId()) { // spinnerFundType

		} else if (parent.getId() == spinnerAge.getId()) { // spinnerAge
			planModel.setAge(getAge());
			validateAge();
			initTermSpinner();

		}
	}

	private String getFundType() {

		return spinnerFundType.getSelectedItem().toString();
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	/*****************************
	 * UI Event Listener
	 *****************************/
	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		if (v.getId() == txtSumAssured.getId()) {
			if (hasFocus) {
				focusedView = txtSumAssured;
			}
		} else if (v.getId() == txtSumDAB.getId()) {
			if (!hasFocus) {
				validateDAB();
			} else if (hasFocus) {
				focusedView = txtSumDAB;
			}
		}

		else if (v.getId() == txtSumPremium.getId()) {
			if (!hasFocus) {
				validatePremiumAmount();
			} else if (hasFocus) {
				focusedView = txtSumPremium;
			}
		}
	}

	/**
	 * Requires an annualised premium above 20000, so exactly 20000 is rejected; the sum assured
	 * and DAB are set to the larger of ten times and 1.05 times that amount.
	 */
	private void validatePremium() {

		if (getPremiumAmount() > 20000L) {
			if ((getPremiumAmount() * 10) > (getPremiumAmount() * 1.05)) {
				setSumAssured(String.valueOf(getPremiumAmount() * 10));
				setDABSum(String.valueOf(getPremiumAmount() * 10));
			} else {
				setSumAssured(String.valueOf(getPremiumAmount() * 1.05));
				setDABSum(String.valueOf(getPremiumAmount() * 1.05));
			}
		} else {
			Toast.makeText(getApplicationContext(), "Minimum premium amount is 20000.", Toast.LENGTH_SHORT).show();

			txtSumPremium.post(new Runnable() {
				public void run() {
					txtSumPremium.requestFocus();
				}
			});
		}

	}

	private void setDABSum(String amt) {

		txtSumDAB.setText(amt);
	}

	/**
	 * Watches the sum assured and DAB fields, and also fires for text set in code, so every
	 * setSumAssured or setDABSum call passes through it.
	 */
	class MyTextWatcher implements TextWatcher {

		private View view;

		public MyTextWatcher(View view) {
			this.view = view;
		}

		public void afterTextChanged(Editable s) {

			if (view.getId() == txtSumAssured.getId()) {
				planModel.setSAValidated(false);
				sumAssured = Long.MIN_VALUE;
				isSumInitlized = true;
			} else if (view.getId() == txtSumDAB.getId() && !txtSumDAB.getText().toString().equals("0")) {
				planModel.setDABValidated(false);
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}

	private void setSumAssured(String sumAssuredVal) {

		this.txtSumAssured.setText(sumAssuredVal);
	}

	/**
	 * Runs on the task's thread; returns an error message, or null after putting the computed
	 * model into i under "bun". An empty premium list or a calculation result of 0 or less yields
	 * a message.
	 */
	private static String calculatePreviewData(Ulip_935 activity, Intent i) {

		if (!activity.getPremiumData().isEmpty()) {

			Bundle bun = new Bundle();

			IdeaMixModel model = new IdeaMixModel(activity.getPremiumData().get(0).getName(), activity.getPremiumData()
					.get(0).getAge());

			String app_db_path = "/data/data/" + activity.getPackageName() + "/databases/";

			calculator = new IdeaMixCalculator(activity.getApplicationContext(), app_db_path,
					activity.getPremiumData(), model);

			if (calculator.calculateSpecificPlan() > 0) {
				bun.putSerializable("model", model);
				i.putExtra("bun", bun);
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
	 * One row of 18 strings per preview-selected entry: a 1-based index, then date, age, plan,
	 * "term/ppt" such as "20/20", mode, amounts, riders and the second service tax value. An
	 * exception partway stops the loop and returns the rows built so far.
	 */
	private ArrayList<String[]> getTotalPlanDetails() {

		ArrayList<String[]> arrTotalPlanData = new ArrayList<String[]>();

		try {
			for (int i = 0; i < premiumData.size(); i++) {
				if (premiumData.get(i).isPreviewSelected()) {
					arrTotalPlanData
							.add(new String[] { String.valueOf(i + 1),
									String.valueOf(premiumData.get(i).getStrDate()),
									String.valueOf(premiumData.get(i).getAge()),
									String.valueOf(premiumData.get(i).getPlan()),
									String.valueOf(premiumData.get(i).getTerm())
											+ "/"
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
		} catch (Exception e) {
		}

		return arrTotalPlanData;
	}

	private String getDateOfBirth() {
		return txtDate.getText().toString();
	}

	/**
	 * The date dialog opens on today's date.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			// set date picker as current date

			final Calendar c = Calendar.getInstance();
			int currentYear = c.get(Calendar.YEAR);
			int currentMonth = c.get(Calendar.MONTH);
			int currentDay = c.get(Calendar.DAY_OF_MONTH);

			return new DatePickerDialog(this, datePickerListener, currentYear, currentMonth, currentDay);
		}
		return null;
	}

	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;
			String strYear = String.valueOf(year);
			String strMonth = String.valueOf(month + 1);
			String strDay = String.valueOf(day);

			// Zero-pads day and month; month is zero-based, so index 8 becomes "09" and index 9
			// becomes "10"; e.g. index 2 and day 5 give "05/03/" followed by the year.
			strMonth = (month < 9) ? "0" + strMonth : strMonth;
			strDay = (day < 10) ? "0" + strDay : strDay;

			// set selected date into textview
			txtDate.setText(strDay + "/" + strMonth + "/" + strYear);

			// Derives the spinner age from the new birth date at once.
			getProperAge();

		}
	};

	/**
	 * Computes the age from the birth-date text and selects it in the age spinner; an age outside
	 * minAge to maxAge is warned about but still selected.
	 */
	private void getProperAge() {
		String str = dateCalc.getCurrentAge(plan, getDateOfBirth());

		if (Integer.parseInt(str) < minAge || Integer.parseInt(str) > maxAge) {
			Toast.makeText(getApplicationContext(),
					"Please select age between " + String.valueOf(minAge) + " to " + String.valueOf(maxAge),
					Toast.LENGTH_SHORT).show();
		}

		int age = adapterAge.getPosition(str);
		spinnerPos = age;
		spinnerAge.setSelection(age);

	}

	/**
	 * Starts a fresh list and a reset calculator before filling the six mode premiums.
	 */
	private void getModeWisePremium() {

		modePremium = new ArrayList<String>();
		premiumCalculator.resetPremiumCalc();
		getpremium();
	}

	/**
	 * Asks for the total premium in each of six modes and resets the calculator after each one;
	 * afterwards planModel's mode, oldMode and modeFactor are left at SSS (factor 12), not at the
	 * spinner's mode.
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
	 * Switches planModel and modeFactor to newMode before asking the calculator, so each total
	 * uses that mode's instalment fraction.
	 */
	private int getPremiumByMode(String newMode) {

		int basePremium;

		planModel.setMode(newMode);
		if (oldMode != newMode) {
			setModeYears(newMode);
			oldMode = newMode;
		}

		basePremium = premiumCalculator.getTotalPremium();

		return basePremium;

	}

	/**
	 * Same mapping as the no-argument overload but takes the label as a parameter, so the per-mode
	 * loop can change modes without touching the spinner.
	 */
	private void setModeYears(String selectedMode) {

		if (selectedMode.equalsIgnoreCase("Yearly")) {
			years = 1d;
			modeFactor = 1;
		} else if (selectedMode.equalsIgnoreCase("Half Yearly")) {
			years = 0.5d;
			modeFactor = 2;
		} else if (selectedMode.equalsIgnoreCase("Quarterly")) {
			years = 0.25d;
			modeFactor = 4;
		} else if (selectedMode.equalsIgnoreCase("Monthly")) {
			years = 0.08333333333333333d;
			modeFactor = 12;
		} else if (selectedMode.equalsIgnoreCase("MONTHLY ECS")) {
			years = 0.08333333333333333d;
			modeFactor = 12;
		} else if (selectedMode.equalsIgnoreCase("SSS")) {
			years = 0.08333333333333333d;
			modeFactor = 12;
		}
		planModel.setModeYears(years);
	}

	/**
	 * Returns false so the editor action gets its default handling.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		return false;
	}
}
