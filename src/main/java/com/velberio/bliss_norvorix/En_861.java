/*
 * Collects one plan 861 entry on an Android form and validates it through a single PlanModel that
 * the validator, the premium calculator and the default values all share. Spinner selections and
 * focus changes drive the flow: the policy option rebuilds the age range and mode list, the age
 * triggers validation and a new term list, and the term rebuilds PPT, bonus and FAB. Leaving the
 * sum field turns the entry, read as a sum, a premium or a maturity amount, into a sum assured.
 * The text watchers clear a field's validation flag whenever it is edited, so Back and Preview
 * first recalculate the sum if it is not validated. Back returns a serialized BIMData to the
 * caller, while Preview builds the same BIMData plus mode-wise premiums and runs a WSTask that
 * computes the preview and opens IdeaMixActivity.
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
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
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

/**
 * The activity is its own focus, item-selection, touch and click listener; addListeners attaches
 * the views to these callbacks, and each callback branches on the id of the view that fired it.
 */
public class En_861 extends Activity implements View.OnFocusChangeListener, AdapterView.OnItemSelectedListener,
		View.OnTouchListener, View.OnClickListener, TextView.OnEditorActionListener {

	/**
	 * Selections are read back as text by the get* helpers, which parse age, term, PPT and
	 * settlement year as integers.
	 */
	private Spinner spinnerAge, spinnerTerm, spinnerPPT, spinnerPreCount,
			spinnerMode,spinnerStlmnt, spinnerAgeExtra,
			spinnerPWB, spinnerPolicyOption, spinnerAPYear, spinnerSumOption;

	/**
	 * Age choices as strings, rebuilt by initAgeSpinner when the policy option changes; adapterAge
	 * is rebuilt with it so lookups by age text match the list shown.
	 */
	private String[] arrAge;

	/**
	 * Per-mode total premiums from the last getpremium run.
	 */
	private int yearly_pre = 0, halfyearly_pre = 0, quarterly_pre = 0,
			monthly_pre = 0, sss_pre = 0;

	/**
	 * Set by the sum field's text watcher once that field has been edited.
	 */
	protected boolean isSumInitlized;
	/**
	 * Passed to showDialog by the date button and matched in onCreateDialog.
	 */
	static final int DATE_DIALOG_ID = 0;
	/**
	 * Last picked date; month keeps DatePicker's 0-based numbering.
	 */
	private int year;
	private int month;
	private int day;

	private EditText txtSumDAB;
	private EditText txtSumTR;
	private EditText txtSumAssured, txtName;

	private int term;
	/**
	 * Last values that passed validation; -1 means none yet, so the first value entered always
	 * counts as changed.
	 */
	private int oldTerm = -1;
	private long oldSumAssured = -1;
	private long oldSumDab = -1;
	private long oldSumTR = -1;
	private long oldSumCIR = -1;

	private PlanValidator validator;
	private PremiumCalculator premiumCalculator;
	private EditText txtSumCIR;
	private Button btnPreview;
	private Button btnBack;
	private EditText etTax, loyality;
	private LinearLayout linlayoutTax;

	/**
	 * The same instance is handed to defVal, validator and premiumCalculator, so every setter
	 * called here changes what those objects compute.
	 */
	private PlanModel planModel;

	private DefaultValues defVal;
	private int plan;

	private TextView plan_tv;

	private ArrayAdapter<String> adapterAge;

	/**
	 * Static so that WSTask, a static nested class, can put it into the preview bundle;
	 * getMedicalReq sets it before the task starts.
	 */
	private static String medical_reqired;

	private EditText txtBonus, txtFab;

	private Bundle bundle;

	private String mode, oldMode = "";

	/**
	 * Computed sum assured, not the raw text. Long.MIN_VALUE marks a sum field that changed but
	 * has not been recalculated yet.
	 */
	private long sumAssured = Long.MIN_VALUE;

	private TextView sumHead_tv;
	/**
	 * Fraction of a year per installment for the current mode (1, 1/2, 1/4 or 1/12), stored in
	 * planModel by setModeYears.
	 */
	private double years = 1;

	/**
	 * Formats the picked date as dd/MM/yyyy, then either keeps it and moves the age spinner
	 * through getProperAge or clears it with a toast, depending on the days counted from today and
	 * on the policy option.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		// when dialog box is closed, below method will be called.
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;

			String dayS = String.valueOf(day);
			// DatePicker months start at 0, hence +1; month index 8 becomes "9" and is padded to
			// "09", and day 5 becomes "05".
			String monthS = String.valueOf(month + 1);
			String yearS = String.valueOf(year);

			if (month < 9) {
				monthS = "0" + monthS;
			}

			if (day < 10) {
				dayS = "0" + dayS;
			}

			String strDate = dayS + "/" + monthS + "/" + yearS;

			txtDate.setText(dayS + "/" + monthS + "/" + yearS);

			// Number of days between today and the picked date, as DateCalc counts them.
			int daysCount = dateCalc.getDaysDiff(dateCalc.getCurrentDate(), strDate);

			// && binds tighter than ||, so the date is kept whenever the option text lacks "Option
			// 1"; otherwise it is kept only when more than 90 days and the option is not a
			// single-premium one.
			if (daysCount > 90 && !planModel.getPolicyOption().contains("Single Premium Option")|| !planModel.getPolicyOption().contains("Option 1")) {
				txtDate.setText(strDate);
				getProperAge();
			} else {
				txtDate.setText("");
				Toast.makeText(getApplicationContext(), "Please select age above 90 Days", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Static so WSTask can put them in the preview bundle; onCreate refills both with the single
	 * 861 entry.
	 */
	private static ArrayList<String> myPlanArray;
	private static ArrayList<String> myPlanNoArray;

	private GetMaturity maturity;

	private MedicalReq medical_req;

	private int spinnerPos;

	private CheckBox chkContinuation;

	private TableRow bonus_tr;
	private TableRow bonus_tr1;
	private TableRow bonus_tr2;

	private View focusedView;

	private ImageView img_info;
	/**
	 * Installments per year for the current mode (1, 2, 4 or 12). CalculateSumAssured multiplies a
	 * per-installment premium by it to get a yearly figure, and it is copied into BIMData.
	 */
	private int modeFactor = 1;

	private EditText txtDate;
	private ImageButton dateBtn;
	private DateCalc dateCalc;

	/**
	 * Premiums with service tax for each mode, sent to the preview in the "modePrem" list.
	 */
	private static ArrayList<String> modePremium;

	/**
	 * Static so WSTask can show and dismiss it; onDestroy dismisses it and sets it to null.
	 */
	private static ProgressDialog myPd_ring;
	private WSTask wsTask;
	private static IdeaMixCalculator calculator;
	/**
	 * Holds the single BIMData built by getPreview; calculatePreviewData and getTotalPlanDetails
	 * read it back.
	 */
	private ArrayList<BIMData> premiumData;

	/**
	 * Age bounds taken from defVal at creation; getProperAge warns outside them. initAgeSpinner
	 * changes the spinner contents but not these two fields.
	 */
	private int minAge;
	private int maxAge;

	/**
	 * The order matters: planModel must exist before defVal, validator and premiumCalculator,
	 * which all take it, and initArrays must run before initFields because the age adapter is
	 * built from arrAge. The intent must carry a "bundle" extra, since enableDisabeAge and
	 * enableDisableButton read from it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_861);
		bundle = getIntent().getBundleExtra("bundle");
		plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
		plan_tv.setText("861 (BACHAT PLUS)");
		plan = 861;

		myPlanArray = new ArrayList<String>();
		myPlanNoArray = new ArrayList<String>();

		myPlanArray.add("861 (BACHAT PLUS)");

		myPlanNoArray.add("861");

		String dbPath = "/data/data/" + getPackageName() + "/databases/";
		// Table names and the database path that the plan's rate lookups use, passed as they
		// stand.
		planModel = new PlanModel(" RATE_861", "CRITICAL", "TR_861",
				"CRITICAL_PWB", "SLRIDERMAS", "PLANS","REBATE", dbPath, plan);
		defVal = new ValuesPlan_14(getApplicationContext(), dbPath, planModel);

		validator = new PlanValidator(getApplicationContext(), planModel, defVal);
		premiumCalculator = new PremiumCalculator(getApplicationContext(),
				defVal, planModel, validator);
		dateCalc = new DateCalc();
		medical_req = new MedicalReq();
		maturity = new GetMaturity(getApplicationContext(), dbPath);
		initArrays();
		initFields();
		addListeners();

		enableDisabeAge(bundle);
		enableDisableButton(bundle);
	}

	/**
	 * Builds one string per whole age from minimum to maximum inclusive; a minimum of 8 and a
	 * maximum of 12 give {"8","9","10","11","12"}.
	 */
	private void initArrays() {
		minAge = defVal.getAgeMin();
		maxAge = defVal.getAgeMax();
		arrAge = new String[maxAge - minAge + 1];
		for (int i = minAge, k = 0; i <= maxAge; i++) {
			arrAge[k] = String.valueOf(i);
			k++;
		}
	}

	/**
	 * Looks up every view and sets the starting values: tax 30, loyalty, DAB, bonus and FAB "0",
	 * the three bonus rows hidden, and planModel's mode set to the first plan mode.
	 */
	private void initFields() {
		img_info = (ImageView) findViewById(R.id.info_imageView);
		chkContinuation = (CheckBox) findViewById(R.id.conti_cb);
		spinnerPolicyOption = (Spinner) findViewById(R.id.policy_option_spinner);
		spinnerAge = (Spinner) findViewById(R.id.age_spinner);
		spinnerAgeExtra = (Spinner) findViewById(R.id.age_ex_spinner);
		spinnerTerm = (Spinner) findViewById(R.id.term_spinner);
		spinnerPPT = (Spinner) findViewById(R.id.ppt_spinner);
		spinnerPreCount = (Spinner) findViewById(R.id.nop_spin);
		spinnerMode = (Spinner) findViewById(R.id.mode_spinner);
		spinnerAPYear = (Spinner) findViewById(R.id.year_spin);
		spinnerPWB = (Spinner) findViewById(R.id.pwb_cir_spinner);
		spinnerStlmnt = (Spinner) findViewById(R.id.stlmnt_spinner);
		spinnerSumOption = (Spinner) findViewById(R.id.sumOption_spinner);
		sumHead_tv = (TextView) findViewById(R.id.sum_txtv);

		adapterAge = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrAge);
		adapterAge.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		ArrayAdapter<String> adapterMode = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, defVal.getPlanModes());
		adapterMode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// PPT choices come from defVal before any term has been selected.
		initPPTSpinner();

		spinnerAge.setAdapter(adapterAge);
		spinnerMode.setAdapter(adapterMode);

		txtDate = (EditText) findViewById(R.id.dob_eTxt);
		dateBtn = (ImageButton) findViewById(R.id.datePic);

		// Keeps planModel in step with the mode spinner, which starts on the first item of the
		// same array.
		planModel.setMode(defVal.getPlanModes()[0]);

		txtName = (EditText) findViewById(R.id.name_etxt);

		txtSumAssured = (EditText) findViewById(R.id.sum_etxt);

		linlayoutTax = (LinearLayout) findViewById(R.id.tax_ll);
		etTax = (EditText) findViewById(R.id.tax_edit_text);
		etTax.setText(String.valueOf(30));

		loyality = (EditText) findViewById(R.id.Loyality_etxt);
		loyality.setTextColor(Color.BLACK);
		loyality.setText("0");

		txtSumDAB = (EditText) findViewById(R.id.dab_etxt);
		txtSumDAB.setTextColor(Color.BLACK);
		txtSumDAB.setText("0");
		txtSumCIR = (EditText) findViewById(R.id.cir_etxt);
		txtSumCIR.setTextColor(Color.BLACK);
		txtSumTR = (EditText) findViewById(R.id.tr_etxt);
		txtSumTR.setTextColor(Color.BLACK);

		txtBonus = (EditText) findViewById(R.id.bonus_etxt);
		txtBonus.setText("0");
		txtFab = (EditText) findViewById(R.id.fab_etxt);
		txtFab.setText("0");

		// A non-focusable checkbox does not take focus when tapped, so tapping it does not fire
		// another field's focus-loss validation.
		chkContinuation.setFocusable(false);
		chkContinuation.setFocusableInTouchMode(false);

		btnPreview = (Button) findViewById(R.id.preview_btn);
		btnBack = (Button) findViewById(R.id.button1);

		bonus_tr = (TableRow) findViewById(R.id.bonus_tr);
		bonus_tr1 = (TableRow) findViewById(R.id.bonus_tr1);
		bonus_tr2 = (TableRow) findViewById(R.id.bonus_tr2);

		bonus_tr.setVisibility(View.GONE);
		bonus_tr1.setVisibility(View.GONE);
		bonus_tr2.setVisibility(View.GONE);
	}

	/**
	 * Text watchers clear validation flags while the user types, focus listeners validate when a
	 * sum field is left, and spinner selections go to onItemSelected.
	 */
	private void addListeners() {
		txtSumAssured.addTextChangedListener(new MyTextWatcher(txtSumAssured));
		txtSumDAB.addTextChangedListener(new MyTextWatcher(txtSumDAB));
		txtSumTR.addTextChangedListener(new MyTextWatcher(txtSumTR));
		txtSumCIR.addTextChangedListener(new MyTextWatcher(txtSumCIR));

		spinnerPolicyOption.setOnItemSelectedListener(this);
		spinnerTerm.setOnItemSelectedListener(this);
		spinnerMode.setOnItemSelectedListener(this);
		spinnerAPYear.setOnItemSelectedListener(this);
		spinnerPreCount.setOnItemSelectedListener(this);
		spinnerPWB.setOnItemSelectedListener(this);
		spinnerAge.setOnItemSelectedListener(this);
		spinnerStlmnt.setOnItemSelectedListener(this);

		spinnerSumOption.setOnItemSelectedListener(this);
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

	/** Returns the entered plan to the calling activity */
	private void goBack() {
		// Clearing focus fires the focused sum field's focus-loss validation before the flags
		// below are read.
		if (focusedView != null) {
			focusedView.clearFocus();
		}
		planModel.setPpt(getPpt());
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		BIMData data = new BIMData();
		premiumCalculator.resetPremiumCalculator();
		planModel.setTerm(getTerm());
		planModel.setPpt(getPpt());
		planModel.setSumAssured((int) getSumAssured());
		planModel.setPolicyOption(getPolicyOption());
		planModel.setAgeExtra(getExtraAge());
		planModel.setMode(getMode());
		// Reads the mode spinner again to set years and modeFactor, which initBundle copies into
		// the BIMData.
		setModeYears();

		if (planModel.isSAValidated() && planModel.isAgeValidated()
				&& planModel.isDABValidated() && planModel.isTRValidated()
				&& getSumAssured() != 0) {
			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());
			premiumCalculator.resetPremiumCalculator();

			initBundle(data);

			bundle.putSerializable("bim", data);
			intent.putExtra("bundle", bundle);
			setResult(RESULT_CANCELED, intent);
			finish();
		}

		else {
			Toast.makeText(getApplicationContext(),
					"Some values are Invalid.Enter right values.",
					Toast.LENGTH_SHORT).show();
		}
	}

	/** Plan is presentable so do calculations and preview presentation */
	private void getPreview() {
		if (focusedView != null) {
			focusedView.clearFocus();
		}
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		BIMData data = new BIMData();
		premiumCalculator.resetPremiumCalculator();
		planModel.setTerm(getTerm());
		planModel.setPpt(getPpt());
		planModel.setSumAssured((int) getSumAssured());
		planModel.setPolicyOption(getPolicyOption());
		planModel.setAgeExtra(getExtraAge());
		planModel.setMode(getMode());
		getMedicalReq();
		setModeYears();

		if (planModel.isSAValidated() && planModel.isAgeValidated()
				&& planModel.isDABValidated() && planModel.isTRValidated()
				&& getSumAssured() != 0) {
			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());
			premiumCalculator.resetPremiumCalculator();

			initBundle(data);
			// initBundle has already filled data, so the mode switching inside getModeWisePremium
			// does not change it.
			getModeWisePremium();
			BIMData.setTaxLimit(45000);

			// A new list on every call, so a repeated preview still holds exactly one entry.
			premiumData = new ArrayList<BIMData>();
			premiumData.clear();
			premiumData.add(data);
			WSTask myTask = new WSTask();
			myTask.attach(this);
			// Kept so onDestroy can cancel the task.
			wsTask = myTask;
			myTask.execute();
		}

		else {
			Toast.makeText(getApplicationContext(),
					"Some values are Invalid.Enter right values.",
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Copies the form values and the calculator's figures into data; all premiums are read after a
	 * single reset, so they reflect the planModel values set just before.
	 */
	private void initBundle(BIMData data) {
		data.setLoyality(getLoyality());
		data.setName(getName());
		data.setStrDate(getDate());
		data.setAge(getAge());
		data.setPlan(getPlan());
		data.setTerm(getTerm());
		data.setPpt(getPpt());
		data.setMode(getMode());
		data.setSumAssured((int) getSumAssured());
		data.setPolicyOption(getPolicyOption());

		premiumCalculator.resetPremiumCalculator();

		data.setBasicPremium(premiumCalculator.getBasicPremium());
		// The rider and RWB premiums are added before rounding, so 120.4 + 30.3 = 150.7 is stored
		// as 151.
		data.setRiderPremium((int) Math.round(premiumCalculator.getRiderPremium()
				+ premiumCalculator.getPremiumRWB()));
		data.setTotalPremium(premiumCalculator.getTotalPremium());
		// Single mode has no sub-year installment, so 0 is stored in that case.
		if (planModel.getMode().equalsIgnoreCase ("Single"))
			data.setSubYearPremium (0);
		else
		data.setSubYearPremium(premiumCalculator.getSubYearPremium());
		data.setDeathSumAssured(getDeathAccidental());
		data.setBonus(getBonus());
		data.setFab(defVal.getFab());
		data.setStlmntYr(getStlmntYr());
		data.setSumDAB((int) planModel.getSumDAB());
		data.setSumTR((int) planModel.getSumTR());
		data.setModeFactor(modeFactor);
		BIMData.setTax(getTax());
		data.setDabAgeMax(defVal.getDABAgeMax());
		data.setDabAgeMin(defVal.getDABAgeMin());
		data.setCirAgeMax(defVal.getCIRAgeMax());
		data.setCirAgeMin(defVal.getCIRAgeMin());
		data.setTrAgeMax(defVal.getTRAgeMax());
		data.setTrAgeMin(defVal.getTRAgeMin());
		data.setDabPremium((int) CustomMath.round(
				premiumCalculator.getPremiumDAB(), 0));
		data.setCirPremium((int) CustomMath.round(
				premiumCalculator.getPremiumCIR(), 0));
		data.setTrPremium((int) CustomMath.round(
				premiumCalculator.getPremiumTermRider(), 0));

	}

	/**
	 * Asks MedicalReq for the requirement text, passing the sum assured twice and then the age
	 * twice; a result of one character or less is replaced by "N/A".
	 */
	private void getMedicalReq() {
		String a = String.valueOf(getSumAssured());
		String b = String.valueOf(getSumAssured());
		String c = String.valueOf(getAge());
		String d = String.valueOf(getAge());
		medical_reqired = medical_req.MedicalRequirements(a, b, c, d);
		if (medical_reqired.length() <= 1) {
			medical_reqired = "N/A";
		}
	}

	/**
	 * Has defVal rebuild its PPT list, then swaps in a new adapter, so the PPT selection goes back
	 * to the first item.
	 */
	private void initPPTSpinner() {

		defVal.setPpt();

		String[] ppt = defVal.getPpt();

		ArrayAdapter<String> adapterPPT = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, ppt);
		adapterPPT.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerPPT.setAdapter(adapterPPT);

	}

	/**
	 * Same as initPPTSpinner for terms; it runs after every age change.
	 */
	private void initTermSpinner() {
		defVal.setTerms();
		String[] termRule = defVal.getTerms();

		ArrayAdapter<String> adapterTerm = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, termRule);
		adapterTerm.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerTerm.setAdapter(adapterTerm);

	}

	/**
	 * Maps the mode spinner text to the installment fraction and count: Yearly or Single give 1
	 * and 1, Half Yearly 1/2 and 2, Quarterly 1/4 and 4, and Monthly, Monthly ECS or SSS 1/12 and
	 * 12. Any other text leaves both fields as they were, and years is then stored in planModel.
	 */
	private void setModeYears() {
		String mode = spinnerMode.getSelectedItem().toString();

		if (mode.equalsIgnoreCase("Yearly") || mode.equalsIgnoreCase("Single")) {
			years = 1;
			modeFactor = 1;
		} else if (mode.equalsIgnoreCase("Half Yearly")) {
			years = 1d / 2d;
			modeFactor = 2;
		} else if (mode.equalsIgnoreCase("Quarterly")) {
			years = 1d / 4d;
			modeFactor = 4;
		}

		else if (mode.equalsIgnoreCase("Monthly")) {
			years = 1d / 12d;
			modeFactor = 12;
		} else if (mode.equalsIgnoreCase("Monthly ECS")) {
			years = 1d / 12d;
			modeFactor = 12;
		}

		else if (mode.equalsIgnoreCase("SSS")) {
			years = 1d / 12d;
			modeFactor = 12;
		}

		planModel.setModeYears(years);
	}

	/**
	 * Computes the death sum: the yearly basic premium is rate factor × sum assured / 1000, then a
	 * multiple of it set by the policy option is used, or the sum assured if that is larger. With
	 * factor 50 and sum 200000 the premium is 10000; Option A or Limited Premium Option 1 gives
	 * ×10 = 100000, which is less than 200000, so 200000 is returned.
	 */
	private int getDeathAccidental() {
		int result = 0;

		int age = planModel.getAge();
		int term = planModel.getTerm();
		int ppt = planModel.getPpt();
		String planNo = planModel.getPlanNo();
		String sbIndex = planModel.getSbIndex();

		double bpFactor = 0;
		// The factor is always looked up for Yearly, whatever mode is chosen.
		bpFactor = premiumCalculator.getBPFactorOnly(planNo, String.valueOf(age),
				String.valueOf(term), String.valueOf(ppt), "Yearly", sbIndex);

		result = (int) Math.round(bpFactor * (double) planModel.getSumAssured()
				/ 1000d);

		if(planModel.getPolicyOption().equalsIgnoreCase("Single Premium Option A")||planModel.getPolicyOption().equalsIgnoreCase("Limited Premium Option 1")){
			if (planModel.getSumAssured()>result * 10){
				result = (int) planModel.getSumAssured();
			}else
			result = result * 10;
		}else if(planModel.getPolicyOption().equalsIgnoreCase("Single Premium Option B")){
			if (planModel.getSumAssured()>result * 1.25){
				result = (int) planModel.getSumAssured();
			}
			else
			result = (int) (result * 1.25);
		}
		else{ 
			if(planModel.getSumAssured()>result * 7){
			result = (int) planModel.getSumAssured();
			}
			else
			result = result * 7;
		}
		
		return result;
	}

	/**
	 * With PLAN_ADDED in the bundle, the age and name come from the bundle and both fields are
	 * locked; otherwise they are unlocked. A null bundle throws here. getPosition returns -1 for
	 * an age not in the current list, and any exception in that block is only printed.
	 */
	private void enableDisabeAge(Bundle bundle) {

		boolean flag = bundle.getBoolean("PLAN_ADDED");

		if (flag) {
			try {
				int age = bundle.getInt("AGE");
				int spinnerPosition = adapterAge.getPosition(String.valueOf(age));
				spinnerAge.setSelection(spinnerPosition);
				txtName.setText(bundle.getString("NAME"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		spinnerAge.setEnabled(!flag);
		txtName.setEnabled(!flag);
		txtName.setFocusable(!flag);
		txtName.setFocusableInTouchMode(!flag);
	}

	/**
	 * Reads the field bundle, which onCreate passes as the parameter too. With PLAN_SPECIFIC, Back
	 * is hidden and Preview and the tax row are shown; without it the layout's defaults stay.
	 */
	private void enableDisableButton(Bundle bundle) {

		boolean flag = this.bundle.getBoolean("PLAN_SPECIFIC");

		if (flag) {
			btnBack.setVisibility(View.GONE);
			btnPreview.setVisibility(View.VISIBLE);
			linlayoutTax.setVisibility(View.VISIBLE);

		}
	}

	private void enableDisableCIR(boolean flag) {
		// CIR entry always stays disabled for this plan
		flag = false;
		txtSumCIR.setEnabled(flag);
		txtSumCIR.setFocusable(flag);
		txtSumCIR.setFocusableInTouchMode(flag);
	}

	/**
	 * Enabled, focusable and focusable-in-touch-mode are switched together, so a disabled field
	 * cannot take focus either.
	 */
	private void enableDisableTR(boolean flag) {
		txtSumTR.setEnabled(flag);
		txtSumTR.setFocusable(flag);
		txtSumTR.setFocusableInTouchMode(flag);
	}

	private void enableDisableDAB(boolean flag) {
		txtSumDAB.setEnabled(flag);
		txtSumDAB.setFocusable(flag);
		txtSumDAB.setFocusableInTouchMode(flag);
	}

	/**
	 * Today's date as d/M/yyyy with no zero padding, using Calendar fields 5 (DAY_OF_MONTH), 2
	 * (MONTH, 0-based) and 1 (YEAR); day 7 with month index 2 gives "7/3/" followed by the year.
	 */
	public String getDate() {
		Calendar date = GregorianCalendar.getInstance();

		return (date.get(5) + "/" + (1 + date.get(2)) + "/" + date.get(1));

	}

	/** this method validates Sum Assured */
	private void validateSumAssured() {

		// Revalidates only when the sum differs from the last accepted one and a term is selected.
		// On failure, focus is sent back to the sum field through post, so it runs after the
		// current focus change is done. On success, the rider fields are enabled as planModel
		// allows, DAB is set to the model's value, the FAB column and value are updated, and the
		// sum is recorded as accepted.
		long sumAssured = getSumAssured();
		if (oldSumAssured != sumAssured && spinnerTerm.getSelectedItem() != null) {
			validator.validateSumAssured(sumAssured);
			if (!planModel.isSAValidated()) {
				txtSumAssured.post(new Runnable() {

					@Override
					public void run() {
						txtSumAssured.requestFocus();
					}
				});
			} else {
				if (getSumAssured() < defVal.getTRMin()) {
					enableDisableTR(false);
				}
				enableDisableDAB(planModel.isEnableDAB());
				setDABValue(String.valueOf(planModel.getSumDAB()));
				enableDisableTR(planModel.isEnableTR());
				enableDisableCIR(planModel.isEnableCIR());

				/* set FAB column value according to Sum Assured */

				planModel.setFABColumn(sumAssured);

				// Once the sum assured passes, DAB (reset above) and CIR are treated as valid until
				// they are edited again. A typed TR sum is validated again for the new sum.
				planModel.setDABValidated(true);
				// A typed TR sum is checked again against the new sum assured; an empty, zero or
				// disabled TR counts as valid.
				if (txtSumTR.isEnabled() && getTRSum() != 0) {
					validator.validateTR(getTRSum());
				} else {
					planModel.setTRValidated(true);
				}
				planModel.setCIRValidated(true);

				// Set FAB column
				setFABValue();

				oldSumAssured = sumAssured;
			}
		} else if (oldSumAssured == sumAssured) {
			planModel.setSAValidated(true);
		}
	}

	/**
	 * Has defVal recompute its bonus and shows it; called when the term changes.
	 */
	private void setBonusValue() {
		defVal.resetBonus();
		int bonus = defVal.getBonus();
		txtBonus.setText(String.valueOf(bonus));
	}

	/** Set FAB value for entered sum assured */
	private void setFABValue() {
		defVal.resetFab();
		int fabVal = defVal.getFab();
		txtFab.setText(String.valueOf(fabVal));
	}

	/**
	 * Validates the age, then resets the DAB text to "0" and enables each rider field as allowed.
	 * Each rider flag is saved before and restored after its UI change, so the flags that
	 * validateAge left stay in effect.
	 */
	private void validateAge() {
		validator.validateAge(getAge());
		enableDisableDAB(planModel.isEnableDAB());
		boolean flag = planModel.isDABValidated();
		setDABValue("0");
		planModel.setDABValidated(flag);

		flag = planModel.isTRValidated();
		enableDisableTR(planModel.isEnableTR());
		planModel.setTRValidated(flag);

		flag = planModel.isCIRValidated();
		enableDisableCIR(planModel.isEnableCIR());
		planModel.setCIRValidated(flag);
	}

	/**
	 * A rejected CIR sum sends focus back to its field. A zero CIR puts the PWB spinner back to
	 * its first item, because onItemSelected keeps PWB YES only with a nonzero CIR.
	 */
	private void validateCIR() {
		long cirSum = getCIRSum();
		validator.validateCIR(cirSum);
		if (!planModel.isCIRValidated()) {
			txtSumCIR.post(new Runnable() {

				@Override
				public void run() {
					txtSumCIR.requestFocus();
				}
			});

		} else {
			if (oldSumCIR != cirSum && planModel.isCIRValidated()) {

				oldSumCIR = cirSum;
			}
		}

		if (cirSum == 0) {
			spinnerPWB.setSelection(0);
		}
	}

	private void validateDAB() {
		long dabSum = getDABSum();
		validator.validateDAB(dabSum);
		if (!planModel.isDABValidated()) {
			txtSumDAB.post(new Runnable() {

				@Override
				public void run() {
					txtSumDAB.requestFocus();
				}
			});
		} else {
			if (oldSumDab != dabSum && planModel.isDABValidated()) {

				oldSumDab = dabSum;
			}

		}
	}

	private void validateTR() {
		long trSum = getTRSum();
		validator.validateTR(trSum);
		if (!planModel.isTRValidated()) {
			txtSumTR.post(new Runnable() {

				@Override
				public void run() {
					txtSumTR.requestFocus();
				}
			});
		} else {
			if (oldSumTR != trSum && planModel.isTRValidated()) {

				oldSumTR = trSum;
			}
		}

	}

	public int getPlan() {
		return plan;
	}

	public String getMode() {
		return spinnerMode.getSelectedItem().toString();
	}

	/**
	 * A blank or non-numeric etTax entry counts as 0.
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
	 * Age choices are built from integers, so the selected text parses; an empty spinner would
	 * throw here.
	 */
	public int getAge() {
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}

	public String getExtraAge() {
		return spinnerAgeExtra.getSelectedItem().toString();
	}

	/**
	 * Looks the name field up again by id; it is the same view as txtName.
	 */
	private String getName() {
		String userName = "";
		EditText userTextBox = (EditText) findViewById(R.id.name_etxt);
		if (userTextBox.getText() != null) {
			userName = userTextBox.getText().toString();

			return userName;

		} else {
			return userName;
		}
	}

	/**
	 * Blank or non-numeric loyalty text counts as 0, as does the same case in the DAB, TR, CIR,
	 * bonus and FAB getters below.
	 */
	private int getLoyality() {
		int Loy = 0;
		EditText userTextBox = (EditText) findViewById(R.id.Loyality_etxt);
		try {
			Loy = Integer.parseInt(userTextBox.getText().toString());
		} catch (Exception e) {
		}
		return Loy;

	}

	private long getDABSum() {
		long dabSumS = 0;
		try {
			dabSumS = Long.parseLong(txtSumDAB.getText().toString());
		} catch (Exception e) {
		}
		return dabSumS;
	}

	private long getTRSum() {
		long trSumS = 0;
		try {
			trSumS = Long.parseLong(txtSumTR.getText().toString());
		} catch (Exception e) {
		}
		return trSumS;
	}

	private long getCIRSum() {
		long cirSumS = 0;
		try {
			cirSumS = Long.parseLong(txtSumCIR.getText().toString());
		} catch (Exception e) {
		}
		return cirSumS;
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

	private void setDABValue(String value) {
		txtSumDAB.setText(value);
	}

	private void setTRValue(String value) {
		txtSumTR.setText(value);
	}

	private void setCIRValue(String value) {
		txtSumCIR.setText("0");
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

	/**
	 * Back and Preview first compute the sum assured from the entry when planModel says it is not
	 * validated. The info icon opens PlanInfoDetails with the plan number, and the date button
	 * opens the dialog that onCreateDialog builds.
	 */
	@Override
	public void onClick(View v) {

		if (v.getId() == btnBack.getId()) {
			if (planModel.isSAValidated()) {
				goBack();
			} else {
				CalculateSumAssured();
				goBack();
			}

		} else if (v.getId() == chkContinuation.getId()) {
			if (chkContinuation.isChecked()) {
				planModel.setAdvPreContinuation(true);

			} else {
				planModel.setAdvPreContinuation(false);
			}
		}

		else if (v.getId() == img_info.getId()) {
			Intent ai = new Intent(getBaseContext(), PlanInfoDetails.class);
			Bundle b = new Bundle();
			b.putString("plan", String.valueOf(plan));
			ai.putExtras(b);
			startActivity(ai);

		}

		else if (v.getId() == btnPreview.getId()) {
			if (planModel.isSAValidated()) {
				getPreview();
			} else {
				CalculateSumAssured();
				getPreview();
			}

		} else if (v.getId() == dateBtn.getId()) {

			showDialog(DATE_DIALOG_ID);

		}
	}

	/**
	 * Colors the Back and Preview text red while pressed and black on release; returning false
	 * lets the click still reach onClick.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if (v.getId() == btnBack.getId()) {
			// Back Button is OnTouch
			if (event.getAction() == MotionEvent.ACTION_DOWN) {

				btnBack.setTextColor(Color.RED);

			} else if (event.getAction() == MotionEvent.ACTION_UP) {

				btnBack.setTextColor(Color.BLACK);

			}
		} else if (v.getId() == btnPreview.getId()) {
			// Presentation Button is OnTouch
			if (event.getAction() == MotionEvent.ACTION_DOWN) {

				btnPreview.setTextColor(Color.RED);

			} else if (event.getAction() == MotionEvent.ACTION_UP) {

				btnPreview.setTextColor(Color.BLACK);

			}
		}

		return false;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent.getId() == spinnerMode.getId()) {
			mode = getMode();
			planModel.setMode(mode);
			// The mode years are updated only once a term is selected.
			if (oldMode != mode && spinnerTerm.getSelectedItem() != null) {

				setModeYears();

				oldMode = mode;
			}
		} else if (parent.getId() == spinnerTerm.getId()) {
			// A new term rebuilds the PPT choices, bonus and FAB, and turns TR and CIR on or off
			// as the validator allows; a rider that is not allowed is set to "0" before it is
			// disabled.
			term = getTerm();
			planModel.setTerm(term);
			initPPTSpinner();

			setBonusValue();

			// Set FAB
			setFABValue();

			// check for TR Applicability
			if (validator.isTRApplicable()) {
				enableDisableTR(true);
				// Clearing focus from the sum field fires its focus-loss handler, which
				// recalculates the sum when the age is validated.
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

		}

		else if (parent.getId() == spinnerPWB.getId()) {
			// YES is kept only with a nonzero CIR; otherwise the spinner goes back to its first
			// item and the flag stays false.
			boolean flag = false;
			if (spinnerPWB.getSelectedItem().toString()
					.equalsIgnoreCase("YES")) {
				if (getCIRSum() == 0) {
					spinnerPWB.setSelection(0);
				} else {
					flag = true;
				}

			} else {
				flag = false;
			}

			planModel.setChkPWBSelected(flag);

		}

		else if (parent.getId() == spinnerSumOption.getId()) {
			setSumOption();
		}

		else if (parent.getId() == spinnerAge.getId()) {

			// On an age change the model is updated first, then validated, then given a new term
			// list for that age.
			planModel.setAge(getAge());
			validateAge();
			initTermSpinner();

		}
		else if (parent.getId() == spinnerPolicyOption.getId()) {
			// Each option sets its own age range and mode list: Single Premium Option A 0–44, B
			// 0–70, Limited Premium Option 1 0–60 and Option 2 40–65, with single_mode modes for
			// the single options and ann_mode for the limited ones. Any other option text leaves
			// ages and modes unchanged.
			String values=spinnerPolicyOption.getSelectedItem().toString();
			planModel.setPolicyOption(values);
			// The option text itself is used as the index for the rate lookup.
			planModel.setSbIndex(values);
			
			//for age range according to option
			
			if (values.equals("Single Premium Option A")) {
				initAgeSpinner(0,44);
				addModeIntoSpinner(getResources().getStringArray(R.array.single_mode));
			}else if (values.equals("Single Premium Option B")) {
				initAgeSpinner(0,70);
				addModeIntoSpinner(getResources().getStringArray(R.array.single_mode));
			} else if (values.equals("Limited Premium Option 1")) {
				initAgeSpinner(0,60);
				addModeIntoSpinner(getResources().getStringArray(R.array.ann_mode));
			} else if (values.equals("Limited Premium Option 2")) {
				initAgeSpinner(40,65);
				addModeIntoSpinner(getResources().getStringArray(R.array.ann_mode));
			}
			
			// The new age adapter has dropped the earlier selection, so the caller's age and lock
			// are applied again.
			enableDisabeAge(bundle);
		}
	}
	
	private String getPolicyOption() {
		return spinnerPolicyOption.getSelectedItem().toString();
	}

	/**
	 * Replaces the mode adapter, so the first listed mode becomes selected.
	 */
	private void addModeIntoSpinner(String[] arr) {
		ArrayAdapter<String> adapterMode = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arr);
		adapterMode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerMode.setAdapter(adapterMode);
	}

	/**
	 * Builds ages from start to end inclusive; 40 to 65 gives 26 entries starting with "40". Both
	 * arrAge and adapterAge are replaced, so later getPosition lookups use the new range. Any
	 * exception, such as a negative array length, is swallowed.
	 */
	private void initAgeSpinner(int start, int end) {
		int arrLength = end - start + 1;

		try {
			arrAge = new String[arrLength];
			 
			for (int i = start, k = 0; i <= end; i++) {
				arrAge[k] = String.valueOf(i);
				k++;
			}

			adapterAge = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, arrAge);
			adapterAge
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerAge.setAdapter(adapterAge);
		} catch (Exception e) {
			e.getMessage();
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		// Leaving a sum field validates it; entering one records it in focusedView so Back and
		// Preview can clear focus and run that validation first. The sum assured is computed on
		// focus loss only when the age is validated.
		if (v.getId() == txtSumAssured.getId()) {
			if (!hasFocus && planModel.isAgeValidated()) {
				CalculateSumAssured();
			} else if (hasFocus) {
				focusedView = txtSumAssured;
			}
		} else if (v.getId() == txtSumDAB.getId()) {
			if (!hasFocus) {
				validateDAB();
			} else if (hasFocus) {
				// On entry, a validated DAB field is rewritten with the model's value.
				if (planModel.isDABValidated()) {
					setDABValue(String.valueOf(planModel.getSumDAB()));
				}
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
				}
				focusedView = txtSumCIR;
			}

		}
	}

	@Override
	public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
		return false;
	}

	private String getSumOptionValue() {
		return spinnerSumOption.getSelectedItem().toString();
	};

	/**
	 * Sets the heading from whether the option text contains Sum, Premium or Maturity, checked in
	 * that order. Clearing the text fires the watcher, which sets the stored sum to
	 * Long.MIN_VALUE; setSumAssured(0) then overwrites that with 0.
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
		setSumAssured(0);
	}

	/**
	 * Returns the computed sum, not the text in the field; CalculateSumAssured sets it.
	 */
	private long getSumAssured() {
		return sumAssured;
	}

	private void setSumAssured(long sumAssured) {
		this.sumAssured = sumAssured;
	}

	/**
	 * One watcher per sum field, told apart by the view it was built with. Any edit marks that
	 * field as not validated, except that text of exactly "0" leaves the rider flags as they are,
	 * so resets to "0" in code do not clear them.
	 */
	class MyTextWatcher implements TextWatcher {

		private View view;

		public MyTextWatcher(View v) {
			this.view = v;
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (view.getId() == txtSumAssured.getId()) {

				planModel.setSAValidated(false);

				// The new text becomes a sum only through CalculateSumAssured; until then the
				// stored value is a marker.
				sumAssured = Long.MIN_VALUE;

				isSumInitlized = true;

				if (getSumAssured() >= defVal.getSumAssuredMin()) {
					validateSumAssured();
				}
			}

			else if (view.getId() == txtSumDAB.getId()) {

				if (!(txtSumDAB.getText().toString().equals("0"))) {

					planModel.setDABValidated(false);

				}
			}

			else if (view.getId() == txtSumTR.getId()) {

				if (!(txtSumTR.getText().toString().equals("0"))) {

					planModel.setTRValidated(false);

				}
			}

			else if (view.getId() == txtSumCIR.getId()){

				if (!(txtSumCIR.getText().toString().equals("0"))) {

					planModel.setCIRValidated(false);

				}

			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}
	}

	/**
	 * Single-premium options get an empty list; all other options get a premium for every mode
	 * through getpremium.
	 */
	private void getModeWisePremium() {
		modePremium = new ArrayList<String>();
		premiumCalculator.resetPremiumCalc();
		if (planModel.getPolicyOption().contains("Single Premium Option")) {
			modePremium=new ArrayList<String>();
		} else {
			getpremium();
		}

	}

	/**
	 * Switches planModel to each mode in turn, reads the total premium, and resets the calculator
	 * between runs. Each figure is added with the first service tax rate through
	 * Utilities.getPremiumWithST, giving six entries after the Yearly, Half Yearly, Quarterly,
	 * Monthly, Monthly ECS and SSS runs. planModel is left set to SSS.
	 */
	public void getpremium() {

		yearly_pre = getPremiumByMode("Yearly");
		modePremium.add(Utilities.getPremiumWithST(yearly_pre,
				defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();

		halfyearly_pre = getPremiumByMode("Half Yearly");
		modePremium.add(Utilities.getPremiumWithST(halfyearly_pre,
				defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();

		quarterly_pre = getPremiumByMode("Quarterly");
		modePremium.add(Utilities.getPremiumWithST(quarterly_pre,
				defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();

		monthly_pre = getPremiumByMode("Monthly");
		modePremium.add(Utilities.getPremiumWithST(monthly_pre,
				defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();
		
		sss_pre = getPremiumByMode("Monthly ECS");
		modePremium.add(Utilities.getPremiumWithST(monthly_pre,
				defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();
		
		sss_pre = getPremiumByMode("SSS");
		modePremium.add(Utilities.getPremiumWithST(monthly_pre,
				defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();

	}

	/**
	 * Sets the mode in planModel and recomputes the mode years when the mode differs from oldMode,
	 * then reads the calculator's total premium.
	 */
	private int getPremiumByMode(String mode) {
		int result = 0;
		planModel.setMode(mode);
		if (oldMode != mode) {

			setModeYears(mode);

			oldMode = mode;
		}
		result = premiumCalculator.getTotalPremium();
		return result;

	}

	/**
	 * Same mapping as setModeYears() but for the given mode text rather than the spinner.
	 */
	private void setModeYears(String mode) {
		if (mode.equalsIgnoreCase("Yearly") || mode.equalsIgnoreCase("Single")) {
			years = 1;
			modeFactor = 1;
		} else if (mode.equalsIgnoreCase("Half Yearly")) {
			years = 1d / 2d;
			modeFactor = 2;
		} else if (mode.equalsIgnoreCase("Quarterly")) {
			years = 1d / 4d;
			modeFactor = 4;
		}

		else if (mode.equalsIgnoreCase("Monthly")) {
			years = 1d / 12d;
			modeFactor = 12;
		} else if (mode.equalsIgnoreCase("Monthly ECS")) {
			years = 1d / 12d;
			modeFactor = 12;
		}
		else if (mode.equalsIgnoreCase("SSS")) {
			years = 1d / 12d;
			modeFactor = 12;
		}
		planModel.setModeYears(years);
	}

	/**
	 * Raw number typed in the sum field; blank or non-numeric text gives 0.
	 */
	private long getEnteredSum() {
		long enteresSum = 0;
		try {
			enteresSum = Long.parseLong(txtSumAssured.getText().toString());
		} catch (Exception e) {
		}
		return enteresSum;
	}

	/**
	 * Turns the entry into a sum assured according to the sum option. Sum uses the entry as is;
	 * Premium multiplies it by modeFactor (Yearly when the mode is All) and asks the calculator to
	 * reverse that into a sum; Maturity asks GetMaturity using the term, bonus and FAB. Computed
	 * sums are raised to at least the plan minimum, then validated. With Premium 2500 in Quarterly
	 * mode, modeFactor is 4, so 10000 is passed on.
	 */
	private void CalculateSumAssured() {

		long sum;

		if (getSumOptionValue().contains("Sum")) {

			setSumAssured(getEnteredSum());

			validateSumAssured();
		} else if (getSumOptionValue().contains("Premium")) {

			if(getMode().equalsIgnoreCase("All")){
				setModeYears("Yearly");
				planModel.setMode("Yearly");
				
			}else{
				setModeYears(getMode());
				planModel.setMode(getMode());
			}
			planModel.setPpt(getPpt());

			planModel.setEntered_sum(getEnteredSum() * modeFactor);

			Long ParDependantValue = 0L;
			ParDependantValue = premiumCalculator.calculateReverseSum();
			sum = ParDependantValue;

			// A reverse sum at or below the minimum, including 0, becomes the minimum.
			sum = sum <= defVal.getSumAssuredMin() ? defVal.getSumAssuredMin() : sum;

			setSumAssured(sum);
			validateSumAssured();
		} else if (getSumOptionValue().contains("Maturity")) {

			sum = maturity.getSumFromMaturity(plan, getEnteredSum(),
					getTerm(), getBonus(), getFAB());
			sum = sum <= defVal.getSumAssuredMin() ? defVal.getSumAssuredMin() : sum;

			setSumAssured(sum);
			validateSumAssured();
		}

		// The FAB column and value follow the final sum, whichever option produced it.
		planModel.setFABColumn(getSumAssured());
		setFABValue();

	}

	public ArrayList<BIMData> getPremiumData() {
		return premiumData;
	}

	/**
	 * Turns each BIMData marked preview-selected into a 14-column row: serial number from 1, date,
	 * age, plan, term/PPT, mode, sum, basic, rider and total premium, DAB and TR sums, sub-year
	 * premium and policy option. Any exception, including a null list, returns the rows built so
	 * far.
	 */
	private ArrayList<String[]> getTotalPlanDetails() {

		ArrayList<String[]> dataList = new ArrayList<String[]>();

		try {
			for (int i = 0; i < premiumData.size(); i++) {
				if (premiumData.get(i).isPreviewSelected()) {
					String total[];
					total = new String[14];
					total[0] = String.valueOf(i + 1);
					total[1] = String.valueOf(premiumData.get(i).getStrDate());
					total[2] = String.valueOf(premiumData.get(i).getAge());
					total[3] = String.valueOf(premiumData.get(i).getPlan());
					total[4] = String.valueOf(premiumData.get(i).getTerm())
							+ "/"
							+ String.valueOf(premiumData.get(i).getPpt());
					total[5] = String.valueOf(premiumData.get(i).getMode());
					total[6] = String.valueOf(premiumData.get(i).getSumAssured());
					total[7] = String.valueOf(premiumData.get(i)
							.getBasicPremium());
					total[8] = String.valueOf(premiumData.get(i)
							.getRiderPremium());
					total[9] = String.valueOf(premiumData.get(i)
							.getTotalPremium());
					total[10] = String.valueOf(premiumData.get(i).getSumDAB());
					total[11] = String.valueOf(premiumData.get(i).getSumTR());
					total[12] = String.valueOf(premiumData.get(i)
							.getSubYearPremium());
					total[13] = String.valueOf(premiumData.get(i)
							.getPolicyOption());
					dataList.add(total);

				}
			}
		} catch (Exception e) {

		}

		return dataList;
	}

	/**
	 * A static nested class holds no hidden reference to the activity; attach sets one and detach,
	 * called on cancel, clears it. onPreExecute shows the shared progress dialog, doInBackground
	 * builds the preview intent, and onPostExecute dismisses the dialog and either shows the error
	 * text or starts the preview.
	 */
	public static class WSTask extends AsyncTask<Void, Integer, Void> {

		private En_861 activity = null;
		private boolean isFinished;
		private String exception = null;
		private Intent intent = null;

		public void attach(En_861 activity) {
			this.activity = activity;
		}

		// detach from activity
		public void detach() {
			this.activity = null;
		}

		@Override
		protected void onPreExecute() {
			// prepare for a long-running task
			super.onPreExecute();

			myPd_ring = ProgressDialog.show(activity, "Please wait",
					"Calculation in Process....", true);
			myPd_ring.setCancelable(true);
			myPd_ring.setInverseBackgroundForced(true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// execute a long-running task

			intent = new Intent(activity, IdeaMixActivity.class);

			// null means success; any other value is the message to show.
			exception = calculatePreviewData(activity, intent);

			// These lists and the medical text are static fields that getPreview filled before
			// calling execute.
			Bundle bun = new Bundle();

			bun.putStringArrayList("planlist", myPlanArray);
			bun.putStringArrayList("planNolist", myPlanNoArray);

			bun.putStringArrayList("modePrem", modePremium);
			bun.putString("medical", medical_reqired);
			bun.putString("agntCpy", "true");

			intent.putExtra("plansDetails", activity.getTotalPlanDetails());

			intent.putExtra("bundle", bun);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// hand results off to the activity

			super.onPostExecute(result);
			isFinished = true;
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
	 * cancel(false) lets a running doInBackground finish, and AsyncTask then calls onCancelled
	 * instead of onPostExecute, which detaches the activity. The static dialog is dismissed and
	 * cleared so it does not outlive the activity.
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
	 * Builds an IdeaMixModel from the first entry's name and age and runs IdeaMixCalculator over
	 * all the premium data. A positive result puts the model under "model" in a "bun" bundle on
	 * the intent and returns null; otherwise the message to show is returned. An empty list gives
	 * the fill-details message.
	 */
	private static String calculatePreviewData(En_861 activity,
			Intent previewIntent) {

		if (!activity.getPremiumData().isEmpty()) {

			Bundle objbundle = new Bundle();

			IdeaMixModel model = new IdeaMixModel(activity.getPremiumData()
					.get(0).getName(), activity.getPremiumData().get(0)
					.getAge());

			String dbDir = "/data/data/" + activity.getPackageName()
					+ "/databases/";

			boolean flagPlanCalc;

			calculator = new IdeaMixCalculator(activity.getApplicationContext(),
					dbDir, activity.getPremiumData(), model);

			flagPlanCalc = calculator.calculateSpecificPlan() > 0;

			if (flagPlanCalc) {
				objbundle.putSerializable("model", model);
				previewIntent.putExtra("bun", objbundle);
				return null;

			}
			else{
			return "Please Correct your Values.";
			}
		} else {
			return "Please Fill Full Details for Plan Presentation!";
		}

	}

	private String getDateOfBirth() {
		String date=txtDate.getText().toString();
		return date;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		// The dialog opens on today's date; these locals shadow the picked-date fields. Managed
		// dialogs are reused by showDialog once created.
		case DATE_DIALOG_ID:
			// set date picker as current date
			Calendar cal = Calendar.getInstance();
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);

			return new DatePickerDialog(this, datePickerListener, year, month,
					day);

		}
		return null;
	}

	/**
	 * Asks DateCalc for the age at the entered birth date and warns when it falls outside minAge
	 * to maxAge, but still selects it in the spinner. parseInt throws on non-numeric text, and an
	 * age not in the current list gives position -1.
	 */
	private void getProperAge() {
		String age = dateCalc.getCurrentAge(plan, getDateOfBirth());
		
		if (Integer.parseInt(age) < minAge || Integer.parseInt(age) > maxAge) {
			Toast.makeText(getApplicationContext(), "Please select age between " + String.valueOf(minAge) + " to " + String.valueOf(maxAge), Toast.LENGTH_SHORT).show();
		}
		spinnerPos = adapterAge.getPosition(age);
		spinnerAge.setSelection(spinnerPos);
	}
}
