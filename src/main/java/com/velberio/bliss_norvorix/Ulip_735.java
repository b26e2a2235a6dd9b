/*
 * Android input screen for plan 735 that turns an entered premium into a sum assured and a DAB
 * amount, checks them, and then either opens a preview screen or hands the entered values back to
 * the calling screen. onCreate builds the plan model, plan defaults, validator and premium
 * calculator, fills the spinners and registers the activity as the listener for every control.
 * Spinner selections push age, term and mode into planModel; leaving the premium or DAB field runs
 * validation that sets planModel's SA and DAB flags, and the text watchers clear those flags on
 * edits. Back and Preview act only when both flags are set: Preview packs one BIMData into
 * premiumData and runs WSTask, which calculates off the main thread and starts IdeaMixActivity,
 * while Back returns the BIMData through setResult. The progress dialog, the plan lists,
 * medical_reqired and modePremium are static so that the static WSTask can reach them.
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
 * The activity is the single listener for clicks, touches, focus changes, spinner selections and
 * editor actions, and each callback branches on the id of the view that fired it.
 */
public class Ulip_735 extends Activity implements View.OnFocusChangeListener,
		AdapterView.OnItemSelectedListener, View.OnTouchListener, View.OnClickListener,
		TextView.OnEditorActionListener {

	/**
	 * Passed to showDialog by the date button and matched in onCreateDialog to build the date
	 * picker.
	 */
	static final int DATE_DIALOG_ID = 0;
	// views of the screen
	private EditText txtName, txtSumAssured, txtSumDAB, txtSumPremium, txtBonus,
			txtDate, txtFab, txt_initial_nav, txt_growth_nav;
	protected boolean isSumInitlized;
	private ImageView img_info;
	private Spinner spinnerAge, spinnerTerm, spinnerPPT, spinnerMode, spinnerFundType,
			spinnerStlmnt;
	private Button btnBack, btnPreview;
	private ImageButton dateBtn;
	private EditText etTax;
	private TextView plan_tv;
	private LinearLayout linLayoutTax;
	// array declarations
	private String[] arrAge;
	private ArrayAdapter<String> adapterAge;
	// variables
	private PlanModel planModel;
	private DefaultValues defVal_14;
	private Bundle bundle;
	/**
	 * Age bounds come from defVal_14 in initArrays; getProperAge warns when a computed age falls
	 * outside them.
	 */
	private int minAge, maxAge, plan;
	/**
	 * Reset to Long.MIN_VALUE by the text watcher each time the sum assured text changes.
	 */
	private long sumAssured = Long.MIN_VALUE;
	/**
	 * Filled by getMedicalReq, and replaced by "N/A" when the result is at most one character;
	 * WSTask copies it into the preview bundle.
	 */
	private static String medical_reqired;
	/**
	 * Filled by getpremium; sss_pre is written twice, so after that method it holds the SSS
	 * premium, not the Monthly ECS one.
	 */
	private int yearly_pre = 0, halfyearly_pre = 0, quarterly_pre = 0,
			monthly_pre = 0, sss_pre = 0;
	/**
	 * years is the fraction of a year that one instalment covers, and modeFactor is the number of
	 * instalments per year; both are set by setModeYears and start at the yearly values.
	 */
	private double years = 1.0;
	/**
	 * getPremiumAmount multiplies the entered premium by this factor to get an annual figure; for
	 * example, 5000 entered in Quarterly mode gives 5000 × 4 = 20000.
	 */
	private int modeFactor = 1;
	// signature variables
	private PlanValidator validator;
	private PremiumCalculator premiumCalculator;
	private DateCalc dateCalc;
	private MedicalReq medical_req;
	// list for premiums
	private static ArrayList<String> modePremium;
	// spinner variables
	private long oldSumAssured = -1;
	private int oldTerm = -1, term = 0;
	private String mode;
	private long oldSumDab = -1, oldSumTR = -1, oldSumCIR = -1;
	private String oldMode = "";
	/**
	 * Static so that the static WSTask can show and dismiss it; onDestroy dismisses it and sets it
	 * to null.
	 */
	private static ProgressDialog myPd_ring;
	/**
	 * The most recent preview task, kept so that onDestroy can cancel it.
	 */
	private WSTask wsTask;
	private int spinnerPos;
	/**
	 * Each plan list holds a single entry for plan 735 and is sent to the preview screen under
	 * "planlist" and "planNolist".
	 */
	private static ArrayList<String> myPlanArray;
	private static ArrayList<String> myPlanNoArray;
	private static IdeaMixCalculator calculator;
	/**
	 * The last of the sum, DAB or premium fields to gain focus. getPreview and goBack call
	 * clearFocus on it without a null check, so one of those fields must have had focus before
	 * Back or Preview is pressed.
	 */
	private View focusedView;
	/**
	 * A one-element list rebuilt by each Preview or Back; calculatePreviewData and
	 * getTotalPlanDetails read it.
	 */
	private ArrayList<BIMData> premiumData;

	/**
	 * The model objects are built before initArrays because the age bounds come from defVal_14,
	 * and the views are found before addListeners and the enable/disable calls use them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(Constants.APP_IS_DIGI_MITRA ? R.style.DigiAppTheme: R.style.AppTheme);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		getWindow().setStatusBarColor( getResources().getColor(Constants.STATUS_BAR_COLOR) );
		setContentView(R.layout.activity_ulip_835);
		// The "bundle" extra is required, because enableDisabeAge and enableDisableButton read it
		// without a null check.
		bundle = getIntent().getBundleExtra("bundle");
		// initializing plan no
		plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
		plan_tv.setText("735 (New Endowment Plus)");
		plan = 735;
		myPlanArray = new ArrayList<String>();
		myPlanNoArray = new ArrayList<String>();
		myPlanArray.add("735 (New Endowment Plus)");
		myPlanNoArray.add("735");
		// getting database path
		String DB_PATH = "/data/data/" + getPackageName() + "/databases/";
		// initializing values according to plan no
		planModel = new PlanModel("RATES_ENDW", "CRITICAL", "NEWTR", "CRITICAL_PWB",
				"SLRIDERMAS", "PLANS", "REBATE", DB_PATH, plan);
		defVal_14 = new ValuesPlan_14(getApplicationContext(), DB_PATH, planModel);
		validator = new PlanValidator(getApplicationContext(), planModel, defVal_14);
		premiumCalculator = new PremiumCalculator(getApplicationContext(), defVal_14,
				planModel, validator);
		dateCalc = new DateCalc();
		medical_req = new MedicalReq();
		initArrays();
		initFields();
		addListeners();
		enableDisabeAge(bundle);
		enableDisableButton(bundle);
	}

	/**
	 * Builds one string per age from minAge to maxAge inclusive, so the array length is maxAge −
	 * minAge + 1; for example, bounds 18 and 60 give 43 entries.
	 */
	private void initArrays() {
		minAge = defVal_14.getAgeMin();
		maxAge = defVal_14.getAgeMax();
		arrAge = new String[maxAge - minAge + 1];
		int index = 0;
		for (int i = minAge; i <= maxAge; i++) {
			arrAge[index++] = String.valueOf(i);
		}
	}

	private void initFields() {
		img_info = (ImageView) findViewById(R.id.info_imageView);
		spinnerAge = (Spinner) findViewById(R.id.age_spinner);
		spinnerTerm = (Spinner) findViewById(R.id.term_spinner);
		spinnerPPT = (Spinner) findViewById(R.id.ppt_spinner);
		spinnerMode = (Spinner) findViewById(R.id.mode_spinner);
		spinnerFundType = (Spinner) findViewById(R.id.fund_spinner);
		spinnerStlmnt = (Spinner) findViewById(R.id.stlmnt_spinner);
		TableLayout stlmntTr = (TableLayout) findViewById(R.id.stlmnt_tr);
		// The settlement row is hidden, but initBundle still reads the settlement spinner through
		// getStlmntYr.
		stlmntTr.setVisibility(View.GONE);

		// populate data
		ArrayAdapter<String> dataAdapterMode = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				defVal_14.getPlanModes());
		dataAdapterMode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// populate data
		addItemsOnAgeSpinner(spinnerAge);
		spinnerMode.setAdapter(dataAdapterMode);
		// Input values
		txtName = (EditText) findViewById(R.id.name_etxt);
		txtSumAssured = (EditText) findViewById(R.id.sum_etxt);
		txtDate = (EditText) findViewById(R.id.dob_eTxt);
		dateBtn = (ImageButton) findViewById(R.id.datePic);
		// Initializing Variable fields
		txt_initial_nav = (EditText) findViewById(R.id.initial_nav_etxt);
		txt_initial_nav.setTextColor(Color.BLACK);
		txt_growth_nav = (EditText) findViewById(R.id.growth_nav_etxt);
		txt_growth_nav.setTextColor(Color.BLACK);
		linLayoutTax = (LinearLayout) findViewById(R.id.tax_ll);
		etTax = (EditText) findViewById(R.id.tax_edit_text);
		// Default tax value read by getTax and copied into BIMData through the static setTax.
		etTax.setText(String.valueOf(30));
		// Initializing output fields
		txtSumDAB = (EditText) findViewById(R.id.dab_etxt);
		txtSumDAB.setTextColor(Color.BLACK);
		txtSumPremium = (EditText) findViewById(R.id.premium_etxt);
		txtSumPremium.setTextColor(Color.BLACK);
		txtBonus = (EditText) findViewById(R.id.bonus_etxt);
		txtBonus.setText("0");
		txtFab = (EditText) findViewById(R.id.fab_etxt);
		txtFab.setText("0");
		// buttons
		btnBack = (Button) findViewById(R.id.button1);
		btnPreview = (Button) findViewById(R.id.preview_btn);
	}

	/**
	 * Fills the age spinner with the fixed range 0 to 50 (51 entries), independent of minAge and
	 * maxAge. adapterAge is kept so that getProperAge can look up the position of a computed age.
	 */
	private void addItemsOnAgeSpinner(Spinner yearspinner) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i <= 50; i++) {
			list.add(String.valueOf(i));
		}
		adapterAge = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		adapterAge.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		yearspinner.setAdapter(adapterAge);
	}

	/**
	 * The PPT spinner gets no listener because initPPTSpinner rebuilds it on every term change.
	 * Focus loss on the DAB and premium fields triggers validation, and the watchers clear the
	 * validated flags on edits.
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
	 * Prepares and launches the preview calculation. The order matters: clearing focus runs any
	 * pending focus-loss validation, setModeYears refreshes modeFactor, and only then are the
	 * validated flags and amounts read.
	 */
	private void getPreview() {
		System.gc();
		// Clearing focus from the premium or DAB field fires onFocusChange with hasFocus false, so
		// the flags checked below already reflect the latest input.
		focusedView.clearFocus();
		setModeYears();
		planModel.setMode(getMode());
		planModel.setPpt(getPpt());
		BIMData bimData = new BIMData();
		// If either flag is unset, nothing happens and no message is shown; the toast after
		// validation has already told the user why.
		if (planModel.isSAValidated() && planModel.isDABValidated()) {
			planModel.setSumDAB(getDABSum());
			if (getSumAssured() != 0) {
				initBundle(bimData);
				BIMData.setTaxLimit(45000);
				premiumData = new ArrayList<BIMData>();
				premiumData.add(bimData);

				// A fresh task is created for each press because an AsyncTask can run only once;
				// it is stored so that onDestroy can cancel it.
				WSTask task = new WSTask();
				task.attach(this);
				wsTask = task;
				task.execute();

			} else {
				Toast.makeText(getApplicationContext(), "Sum Assured Value Should Not be Zero.",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * cancel(false) lets a running doInBackground finish but routes the task to onCancelled
	 * instead of onPostExecute. Dismissing and clearing the static dialog keeps it from outliving
	 * the window.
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
	 * Static nested task, so it holds the activity only through the field set by attach, which
	 * onCancelled clears. onPreExecute shows the dialog on the UI thread, doInBackground computes
	 * and builds the intent, and onPostExecute either starts the preview screen or shows the error
	 * text.
	 */
	@SuppressWarnings("unchecked")
	public static class WSTask extends AsyncTask<Void, Integer, Void> {
		private Ulip_735 activity = null;
		private boolean isFinished;
		/**
		 * Holds an error message rather than a Throwable; null means the calculation succeeded.
		 */
		private String exception = null;
		private Intent intent = null;

		public void attach(Ulip_735 activity) {
			this.activity = activity;
		}

		public void detach() {
			this.activity = null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The indeterminate dialog is cancelable, but cancelling it only closes the dialog and
			// does not cancel the task.
			myPd_ring = ProgressDialog.show(activity, "Please wait", "Calculation in Process....", true);
			myPd_ring.setCancelable(true);
			myPd_ring.setInverseBackgroundForced(true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The intent is created here so that calculatePreviewData can attach the computed
			// model under "bun" before the plan lists are added.
			intent = new Intent(activity, IdeaMixActivity.class);
			exception = calculatePreviewData(activity, intent);
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("planlist", (ArrayList<String>) Ulip_735.myPlanArray);
			bundle.putStringArrayList("planNolist", (ArrayList<String>) Ulip_735.myPlanNoArray);
			// modePremium holds whatever list getModeWisePremium last built; it is not rebuilt on
			// this path.
			bundle.putStringArrayList("modePrem", (ArrayList<String>) Ulip_735.modePremium);
			bundle.putString("medical", Ulip_735.medical_reqired);
			bundle.putString("agntCpy", "false");
			// getTotalPlanDetails adds a row only for BIMData entries marked as preview-selected.
			intent.putExtra("plansDetails", activity.getTotalPlanDetails());
			intent.putExtra("bundle", bundle);
			return null;
		}

		@Override
		protected void onPostExecute(Void r) {
			super.onPostExecute(r);
			isFinished = true;
			myPd_ring.dismiss();
			// Runs on the UI thread, so starting the activity or showing the alert is done here
			// and not in doInBackground.
			if (exception == null)
				activity.startActivity(intent);
			else
				CustomAlert.getAlert(exception, activity);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			detach();
		}

		public boolean isFinished() {
			return isFinished;
		}

		public void setFinished() {
			isFinished = true;
		}
	}

	/**
	 * Returns null on success, or a message for the user. The first BIMData supplies the name and
	 * age for IdeaMixModel, and a positive result from calculateSpecificPlan counts as success, in
	 * which case the model is stored in the intent's "bun" bundle under "model".
	 */
	private static String calculatePreviewData(Ulip_735 activity, Intent intent) {
		if (!activity.getPremiumData().isEmpty()) {
			Bundle bundle = new Bundle();
			IdeaMixModel model = new IdeaMixModel(activity.getPremiumData().get(0).getName(), activity.getPremiumData().get(0).getAge());
			String DB_PATH = "/data/data/" + activity.getPackageName() + "/databases/";
			calculator = new IdeaMixCalculator(activity.getApplicationContext(), DB_PATH, activity.getPremiumData(), model);
			int specificPlanStatus = calculator.calculateSpecificPlan();
			if (specificPlanStatus > 0) {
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

	/**
	 * PPT always equals the term, so the spinner gets a single entry; for example, term 15 gives
	 * ["15"].
	 */
	private void initPPTSpinner() {
		String[] pptArr = new String[1];
		pptArr[0] = String.valueOf(getTerm());
		ArrayAdapter<String> dataAdapterPPT = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, pptArr);
		dataAdapterPPT.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPPT.setAdapter(dataAdapterPPT);
	}

	private void initTermSpinner() {
		List<String> spinnerArray =  new ArrayList<String>();
		// With the 10 to 20 range below, age 3 gives terms 15 to 20, age 0 gives 18 to 20, and age
		// 8 or more gives 10 to 20.
		int minTerm = 10;
		// young entrants need a term that reaches age 18
		if(getAge() < 8){
			minTerm = 18 - getAge();
		}
		for (int i = minTerm; i <= 20; i++) {
			spinnerArray.add(String.valueOf(i));
		}
		ArrayAdapter<String> dataAdapterTerm = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, spinnerArray);
		dataAdapterTerm.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTerm.setAdapter(dataAdapterTerm);
	}

	/**
	 * The selected age is passed for both age arguments, and the premium passed is the annualised
	 * amount.
	 */
	private void getMedicalReq() {
		medical_reqired = medical_req.MedicalRequirements(plan,
				String.valueOf(getSumAssured()), String.valueOf(getPremiumAmount()),
				String.valueOf(getAge()), String.valueOf(getAge()));
		if (medical_reqired.length() <= 1) {
			medical_reqired = "N/A";
		}
	}

	/**
	 * Set years and mode factor according to mode
	 */
	private void setModeYears() {
		// Reads the mode from the spinner. A mode that matches none of the branches leaves the
		// previous years and modeFactor unchanged.
		String mode = spinnerMode.getSelectedItem().toString();
		if (mode.equalsIgnoreCase("Yearly")) {
			years = 1;
			modeFactor = 1;
		} else if (mode.equalsIgnoreCase("Half Yearly")) {
			years = 0.5;
			modeFactor = 2;
		} else if (mode.equalsIgnoreCase("Quarterly")) {
			years = 0.25;
			modeFactor = 4;
		} else if (mode.equalsIgnoreCase("Monthly")) {
			// One twelfth of a year; Monthly, Monthly ECS and SSS all count twelve instalments per
			// year.
			years = 0.08333333333333333;
			modeFactor = 12;
		} else if (mode.equalsIgnoreCase("Monthly ECS")) {
			years = 0.08333333333333333;
			modeFactor = 12;
		} else if (mode.equalsIgnoreCase("SSS")) {
			years = 0.08333333333333333;
			modeFactor = 12;
		}
		planModel.setModeYears(years);
	}

	// enable disable age
	private void enableDisabeAge(Bundle bundle) {
		boolean enable = bundle.getBoolean("PLAN_ADDED");
		if (enable) {
			try {
				int age = bundle.getInt("AGE");
				int ageSpinnerPosition = SpinnerAdapterUtils.requireStringAdapter(spinnerAge).getPosition(String.valueOf(age));
				spinnerAge.setSelection(ageSpinnerPosition);
				txtName.setText(bundle.getString("NAME"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		spinnerAge.setEnabled(!enable);
		txtName.setEnabled(!enable);
		txtName.setFocusable(!enable);
		txtName.setFocusableInTouchMode(!enable);
	}

	/**
	 * Reads the activity's bundle field rather than the parameter; onCreate passes that same
	 * object. PLAN_SPECIFIC hides Back and shows Preview and the tax row.
	 */
	private void enableDisableButton(Bundle bundle) {
		if (this.bundle.getBoolean("PLAN_SPECIFIC")) {
			btnBack.setVisibility(View.GONE);
			btnPreview.setVisibility(View.VISIBLE);
			linLayoutTax.setVisibility(View.VISIBLE);
		}
	}

	// enable disable DAB
	private void enableDisableDAB(boolean enable) {
		txtSumDAB.setEnabled(enable);
		txtSumDAB.setFocusable(enable);
		txtSumDAB.setFocusableInTouchMode(enable);
	}

	/**
	 * Builds today's date as day/month/year with no zero padding; one is added to the month
	 * because Calendar.MONTH counts from 0.
	 */
	public String getDate() {
		StringBuilder strDate = new StringBuilder();
		Calendar cal = GregorianCalendar.getInstance();
		strDate.append(cal.get(Calendar.DATE));
		strDate.append("/");
		strDate.append(cal.get(Calendar.MONTH) + 1);
		strDate.append("/");
		strDate.append(cal.get(Calendar.YEAR));
		return strDate.toString();
	}

	// validate Premium amount
	private void validatePremiumAmount() {
		long premiumAmount = getPremiumAmount();
		if (premiumAmount < 20000 && getMode().equalsIgnoreCase("YEARLY")) {
			Toast.makeText(getApplicationContext(),
					"Minimum premium amount should be 20000 for Annual Premium.",
					Toast.LENGTH_SHORT).show();
			// Posted rather than called directly, so that the focus request runs after the current
			// focus change has finished.
			txtSumAssured.post(new Runnable() {
				public void run() {
					txtSumPremium.requestFocus();
				}
			});
		} else if (premiumAmount < 13000 && getMode().equalsIgnoreCase("HALF YEARLY")) {
			Toast.makeText(getApplicationContext(),
					"Minimum premium amount should be 13000 for half yearly Premium.",
					Toast.LENGTH_SHORT).show();
			txtSumAssured.post(new Runnable() {
				public void run() {
					txtSumPremium.requestFocus();
				}
			});
		} else if (premiumAmount < 8000 && getMode().equalsIgnoreCase("QUARTERLY")) {
			Toast.makeText(getApplicationContext(),
					"Minimum premium amount should be 8000 for quarterly Premium.",
					Toast.LENGTH_SHORT).show();
			txtSumAssured.post(new Runnable() {
				public void run() {
					txtSumPremium.requestFocus();
				}
			});
		} else if (premiumAmount < 3000 && getMode().equalsIgnoreCase("MONTHLY ECS")) {
			Toast.makeText(getApplicationContext(),
					"Minimum premium amount should be 3000 for monthly ecs Premium.",
					Toast.LENGTH_SHORT).show();
			txtSumAssured.post(new Runnable() {
				public void run() {
					txtSumPremium.requestFocus();
				}
			});
		} else if (premiumAmount % 1000 != 0) {
			Toast.makeText(getApplicationContext(), "Premium amount should be multiple of 1000.", Toast.LENGTH_SHORT).show();
			txtSumAssured.post(new Runnable() {
				public void run() {
					txtSumPremium.requestFocus();
				}
			});
		} else {
			// Sum assured is ten times the annualised premium; for example, 6000 Quarterly gives
			// 24000 and then 240000. The long is cast to int before the multiplication, so the
			// product is int arithmetic and wraps above Integer.MAX_VALUE.
			setSumAssured(String.valueOf(((int) getPremiumAmount() * 10)));
			if (getAge() >= 18) {
				enableDisableDAB(true);
				setDABSum(String.valueOf(((int) getPremiumAmount() * 10)));
			} else {
				enableDisableDAB(false);
				// A DAB text of "0" does not clear the DAB flag in the text watcher, so minors
				// keep a validated zero DAB.
				setDABSum(String.valueOf(0));
			}
			// setSumAssured and a non-zero setDABSum fire the text watcher, which clears both
			// flags, so the flags must be set after those calls.
			planModel.setSAValidated(true);
			planModel.setDABValidated(true);
		}
	}

	/**
	 * Called from the term handler after planModel.setTerm, so the reset runs with the new term
	 * already stored.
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
	 * Age 0 is a valid spinner entry but triggers the minimum-entry toast; DAB is enabled only
	 * from age 18.
	 */
	private void validateAge() {
		validator.validateAge(getAge());
		if (getAge() < 1)
			Toast.makeText(getApplicationContext(), "Minimum entry should be 3 months." , Toast.LENGTH_SHORT).show();
		if (getAge() >= 18) {
			enableDisableDAB(true);
		} else {
			enableDisableDAB(false);
		}
	}

	// validate DAB sum
	private void validateDAB() {
		// Zero passes both checks, since 0 % 5000 is 0. For example, 25000 is accepted, 12000
		// fails the multiple rule and 10005000 fails the upper limit.
		long dabval = getDABSum();
		// Passing these checks sets the DAB-validated flag again, which an edit of the field clears.
		if (dabval % 5000 != 0) {
			Toast.makeText(getApplicationContext(),
					"DAB amount should be multiple of 5000.", Toast.LENGTH_SHORT)
					.show();
			txtSumDAB.post(new Runnable() {
				public void run() {
					txtSumDAB.requestFocus();
				}
			});
		} else if (dabval > 10000000) {
			Toast.makeText(getApplicationContext(),
					"DAB amount should be less than 10000000 .",
					Toast.LENGTH_SHORT).show();
			txtSumDAB.post(new Runnable() {
				public void run() {
					txtSumDAB.requestFocus();
				}
			});

		} else {
			planModel.setDABValidated(true);
		}
	}

	// getter, setter starts
	public int getPlan() {
		return plan;
	}

	public String getMode() {
		return spinnerMode.getSelectedItem().toString();
	}

	public int getTax() {
		// Like the amount getters, tax reads bad text as 0. Age, term, PPT and settlement year are
		// parsed without a fallback and throw on bad text.
		int tax = 0;
		try {
			tax = Integer.parseInt(etTax.getText().toString());
		} catch (NumberFormatException e) {
		}
		return tax;
	}

	/**
	 * Throws if the spinner has no selection; the spinner's 0 to 50 entries always parse.
	 */
	public int getAge() {
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}

	private String getName() {
		return (txtName.getText() != null ? txtName.getText().toString() : "");
	}

	/**
	 * Empty or non-numeric text returns 0, which Back and Preview reject with a toast.
	 */
	private long getSumAssured() {
		try {
			return Long.parseLong(txtSumAssured.getText().toString());
		} catch (Exception e) {
			return 0;
		}
	}

	private void setSumAssured(String value) {
		txtSumAssured.setText(value);
	}

	private int getBonus() {
		try {
			return Integer.parseInt(txtBonus.getText().toString());
		} catch (Exception e) {
			return 0;
		}
	}

	private int getFAB() {
		try {
			return Integer.parseInt(txtFab.getText().toString());
		} catch (Exception e) {
			return 0;
		}
	}

	private long getDABSum() {
		try {
			return Long.parseLong(txtSumDAB.getText().toString());
		} catch (Exception e) {
			return 0;
		}
	}

	private void setDABSum(String value) {
		txtSumDAB.setText(value);
	}

	/**
	 * For example, 2500 entered in Monthly mode returns 2500 × 12 = 30000. getTextPremiumAmount
	 * already returns 0 on bad text, so the result is then 0.
	 */
	private long getPremiumAmount() {
		try {
			return (getTextPremiumAmount() * modeFactor);
		} catch (Exception e) {
			return 0;
		}
	}

	private long getTextPremiumAmount() {
		try {
			long premiumAmount = 0;
			premiumAmount = Long.parseLong(txtSumPremium.getText().toString());
			return premiumAmount;
		} catch (Exception e) {
			return 0;
		}
	}

	private double getInitialNav() {
		try {
			return Double.parseDouble(txt_initial_nav.getText().toString());
		} catch (Exception e) {
			return 0;
		}
	}

	private double getGrowthNav() {
		try {
			return Double.parseDouble(txt_growth_nav.getText().toString());
		} catch (Exception e) {
			return 0;
		}
	}


	/**
	 * Throws when the PPT spinner has no entry, so a term must be selected before Back or Preview.
	 */
	private int getPpt() {
		return Integer.parseInt((spinnerPPT.getSelectedItem().toString()));
	}

	private int getTerm() {
		return Integer.parseInt((spinnerTerm.getSelectedItem().toString()));
	}

	private int getStlmntYr() {
		return Integer.parseInt((spinnerStlmnt.getSelectedItem().toString()));
	}

	private void setDABValue(String _DAB_sum_assured) {
		txtSumDAB.setText(_DAB_sum_assured);
	}

	// setter getter ends

	private void goBack() {
		System.gc();
		focusedView.clearFocus();
		setModeYears();
		planModel.setMode(getMode());
		planModel.setPpt(getPpt());

		Bundle bundle = new Bundle();
		Intent intent = new Intent();

		BIMData bimData = new BIMData();
		if (planModel.isSAValidated() && planModel.isDABValidated()) {
			planModel.setSumDAB(getDABSum());
			if (getSumAssured() != 0) {
				initBundle(bimData);

				BIMData.setTaxLimit(45000);
				premiumData = new ArrayList<BIMData>();
				premiumData.add(bimData);

				initBundle(bimData);
				bundle.putSerializable("bim", bimData);
				intent.putExtra("bundle", bundle);
				// The result code is RESULT_CANCELED even on this success path, so the caller must
				// detect success from the "bundle" extra.
				setResult(RESULT_CANCELED, intent);
				finish();
			} else {
				Toast.makeText(getApplicationContext(),
						"Sum Assured Value Should Not be Zero.", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Back and Preview first require a positive sum assured in the text field. The info icon opens
	 * PlanInfoDetails with the plan number as a string, and the date button goes through
	 * showDialog to onCreateDialog.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == btnBack.getId()) {
			if (getSumAssured() > 0) {
				goBack();
			} else {
				Toast.makeText(getApplicationContext(), "Please Enter Correct Details !",
						Toast.LENGTH_SHORT).show();
			}
		} else if (v.getId() == img_info.getId()) {
			Intent myIntent = new Intent(getBaseContext(), PlanInfoDetails.class);
			Bundle myInfo = new Bundle();
			myInfo.putString("plan", String.valueOf(plan));
			myIntent.putExtras(myInfo);
			startActivity(myIntent);
		} else if (v.getId() == btnPreview.getId()) {
			if (getSumAssured() > 0) {
				getPreview();
			} else {
				Toast.makeText(getApplicationContext(), "Please Enter Correct Details !",
						Toast.LENGTH_SHORT).show();
			}
		} else if (v.getId() == dateBtn.getId()) {
			showDialog(DATE_DIALOG_ID);
		}
	}

	/**
	 * Turns the button text red while it is pressed and black on release. Returning false lets the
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
	 * Returning false leaves the editor's default action in place.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// A mode change updates modeFactor but does not re-run validatePremiumAmount, so the
		// derived sum assured stays as it is until the premium field loses focus again.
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
			planModel.setTerm(getTerm());
			// reset PPT
			initPPTSpinner();
			// reset Bonus
			setBonusValue();
			// reset FAB
			setFABValue();
			if (oldTerm != term) {
				oldTerm = term;
			}
		} else if (parent.getId() != spinnerFundType.getId() && parent.getId() == spinnerAge.getId()) {
			// get age
			planModel.setAge(getAge());
			validateAge();
			initTermSpinner();
		}
	}

	private String getFundType() {
		return spinnerFundType.getSelectedItem().toString();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Records which amount field has focus, and validates the DAB or premium field when it loses
	 * focus. The sum assured field has no check on focus loss; its flag is set again only by a
	 * successful premium validation.
	 */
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
		} else if (v.getId() == txtSumPremium.getId()) {
			if (!hasFocus) {
				// calculate premium
				validatePremiumAmount();
			} else if (hasFocus) {
				focusedView = txtSumPremium;
			}
		}
	}

	/**
	 * Clears the SA flag on any change to the sum text, and clears the DAB flag on any DAB text
	 * except exactly "0". Because of this, programmatic setText calls also clear the flags.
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
			} else if(view.getId() == txtSumDAB.getId() && !txtSumDAB.getText().toString().equals("0")) {
				planModel.setDABValidated(false);
			}

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

	}

	// validate Premium amount for Sum Assured
	private void validatePremium() {
		if (getPremiumAmount() > 20000) {
			if (getPremiumAmount() * 10 > getPremiumAmount() * 1.05) {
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

	/**
	 * Copies the screen values into bimData. Basic, total and second premium all receive the
	 * annualised premium, while the DAB and TR sums come from planModel and not from the text
	 * field. Tax and the tax limit are set through static setters on BIMData.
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
		bimData.setServiceTax(defVal_14.getServiceTax());
		BIMData.setTax(getTax());
		bimData.setFab(getFAB());
		bimData.setStlmntYr(getStlmntYr());
		bimData.setSumDAB((int) planModel.getSumDAB());
		bimData.setSumTR((int) planModel.getSumTR());
		bimData.setModeFactor(modeFactor);
	}

	/**
	 * Looks the yield spinner up by id on each call and throws if it has no selection.
	 */
	private String getYieldOption() {
		Spinner spinnerYield = (Spinner) findViewById(R.id.yield_spinner);
		return spinnerYield.getSelectedItem().toString();
	}

	public ArrayList<BIMData> getPremiumData() {
		return premiumData;
	}

	/**
	 * Builds one row per preview-selected BIMData, numbered from 1, with term and PPT joined by a
	 * slash. Any exception is swallowed, so a partially built list can be returned.
	 */
	private ArrayList<String[]> getTotalPlanDetails() {
		ArrayList<String[]> arrPlanDetails = new ArrayList<String[]>();
		try {
			for (int i = 0; i < premiumData.size(); i++) {
				if (premiumData.get(i).isPreviewSelected()) {
					arrPlanDetails.add(new String[] {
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
		} catch (Exception e) {
		}
		return arrPlanDetails;
	}

	// get Date of Birth
	private String getDateOfBirth() {
		// After a date is picked, the text has the form dd/MM/yyyy.
		return txtDate.getText().toString();
	}

	// start date picker functionality
	// variables
	private int year;
	private int month;
	private int day;

	/**
	 * Only DATE_DIALOG_ID builds a dialog, and the picker opens on today's date; any other id
	 * returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			// set date picker as current date
			final Calendar c = Calendar.getInstance();
			int myyear = c.get(Calendar.YEAR);
			int mymonth = c.get(Calendar.MONTH);
			int myday = c.get(Calendar.DAY_OF_MONTH);
			return new DatePickerDialog(this, datePickerListener, myyear, mymonth,
					myday);
		}
		return null;
	}

	// assign dob and set proper age
	private void getProperAge() {
		// The age from DateCalc is parsed as an integer. An out-of-range age only shows a warning
		// and is still selected when it appears among the spinner's entries.
		String currentAge = dateCalc.getCurrentAge(plan, getDateOfBirth());
		if (Integer.parseInt(currentAge) < minAge
				|| Integer.parseInt(currentAge) > maxAge) {
			Toast.makeText(getApplicationContext(),
					"Please select age between " + String.valueOf(minAge) + " to "
							+ String.valueOf(maxAge), Toast.LENGTH_SHORT).show();
		}
		spinnerPos = adapterAge.getPosition(currentAge);
		spinnerAge.setSelection(spinnerPos);
	}

	/**
	 * Stores the picked date, writes it zero-padded as dd/MM/yyyy and then sets the age spinner
	 * from it.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		// when dialog box is closed, below method will be called.
		@Override
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth,
				int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;

			String mdate = String.valueOf(day);
			String mmonth = String.valueOf(month + 1);
			String myear = String.valueOf(year);
			// The month value is 0-based, so month < 9 means a displayed month below 10; for
			// example, picker month 2 and day 7 become "07/03/".
			if (month < 9) {
				mmonth = "0" + mmonth;
			}
			if (day < 10) {
				mdate = "0" + mdate;
			}
			txtDate.setText(mdate + "/" + mmonth + "/" + myear);
			getProperAge();
		}
	};

	// MODE WISE PREMIUM
	// get Premium according to mode
	private void getModeWisePremium() {
		modePremium = new ArrayList<String>();
		premiumCalculator.resetPremiumCalc();
		getpremium();
	}

	/**
	 * Appends six totals in the order Yearly, Half Yearly, Quarterly, Monthly, Monthly ECS, SSS,
	 * resetting the calculator between modes. Afterwards planModel's mode is SSS rather than the
	 * mode selected on screen.
	 */
	public void getpremium() {
		// for yearly premium
		yearly_pre = getPremiumByMode("Yearly");
		int mode_premium = yearly_pre;
		modePremium.add(String.valueOf(mode_premium));
		premiumCalculator.resetPremiumCalc();
		// for half yearly
		halfyearly_pre = getPremiumByMode("Half Yearly");
		mode_premium = halfyearly_pre;
		modePremium.add(String.valueOf(mode_premium));
		premiumCalculator.resetPremiumCalc();
		// for quarterly premium
		quarterly_pre = getPremiumByMode("Quarterly");
		mode_premium = quarterly_pre;
		modePremium.add(String.valueOf(mode_premium));
		premiumCalculator.resetPremiumCalc();
		// for monthly premium
		monthly_pre = getPremiumByMode("Monthly");
		mode_premium = monthly_pre;
		modePremium.add(String.valueOf(mode_premium));
		premiumCalculator.resetPremiumCalc();
		// for monthly ECS premium
		sss_pre = getPremiumByMode("Monthly ECS");
		mode_premium = sss_pre;
		modePremium.add(String.valueOf(mode_premium));
		premiumCalculator.resetPremiumCalc();
		// for SSS premium
		sss_pre = getPremiumByMode("SSS");
		mode_premium = sss_pre;
		modePremium.add(String.valueOf(mode_premium));
		premiumCalculator.resetPremiumCalc();
	}

	/**
	 * The mode and mode years are set on planModel before the total is read, so the calculator
	 * sees the mode being priced.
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
	 * Set years according to mode
	 */
	private void setModeYears(String mode) {
		if (mode.equalsIgnoreCase("Yearly")) {
			years = 1;
			modeFactor = 1;
		} else if (mode.equalsIgnoreCase("Half Yearly")) {
			years = 0.5;
			modeFactor = 2;
		} else if (mode.equalsIgnoreCase("Quarterly")) {
			years = 0.25;
			modeFactor = 4;
		} else if (mode.equalsIgnoreCase("Monthly")) {
			years = 0.08333333333333333;
			modeFactor = 12;
		} else if (mode.equalsIgnoreCase("MONTHLY ECS")) {
			years = 0.08333333333333333;
			modeFactor = 12;
		} else if (mode.equalsIgnoreCase("SSS")) {
			years = 0.08333333333333333;
			modeFactor = 12;
		}
		planModel.setModeYears(years);
	}
}
