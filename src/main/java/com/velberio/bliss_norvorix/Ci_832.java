/*
 * Collects the child's and proposer's details for plan 832, checks the entered sums against the
 * plan's limits, and turns them into premium figures that are either returned to the calling
 * screen or sent on to a preview. onCreate builds one PlanModel, the plan defaults, a
 * PlanValidator and a PremiumCalculator on a shared database path, then fills the spinners and
 * registers this activity as the listener for them. Spinner, focus and text-change callbacks keep
 * the shared planModel's inputs and validated flags up to date. goBack and getPreview each clear
 * focus, fill a BIMData through initBundle, and then either finish with it or hand it to WSTask,
 * which runs calculatePreviewData off the UI thread. Static fields carry the plan lists, mode-wise
 * premiums and medical text from the activity to that task.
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

public class Ci_832 extends Activity implements View.OnFocusChangeListener, AdapterView.OnItemSelectedListener, View.OnTouchListener,
		View.OnClickListener, TextView.OnEditorActionListener {
	private EditText txtSumAssured;
	private EditText txtSumDAB;
	private EditText txtSumTR, txtSumCIR;
	private Spinner spinnerAge, spinnerProAge, spinnerPPT, spinnerTerm, spinnerMode, spinnerAPYear, spinnerPWB, spinnerStlmnt;
	private Spinner spinnerSumOption;
	private Spinner spinnerPreCount;
	private Spinner spinnerAgeExtra;
	private EditText txtDate;
	private ImageButton dateBtn;

	private CheckBox chkContinuation;
	static final int DATE_DIALOG_ID = 0;
	private Button btnPreview, btnBack;
	private TextView plan_tv, pro_age_tv, cir_tv, pwb_tv, loyality_tv, sumHead_tv;
	private EditText loyality;
	private ImageView img_info;
	private View focusedView;
	/**
	 * Last sum assured that passed validation; -1 means none yet, so the first call to
	 * validateSumAssured runs the validator, and later calls skip it while the value is unchanged.
	 */
	private long oldSumAssured = -1;
	private int oldTerm = -1;
	private int term = 0;
	private long oldSumDab = -1;
	private long oldSumTR = -1;
	private long oldSumCIR = -1;
	/**
	 * Mode last passed to setModeYears; it starts empty so the first mode chosen is applied.
	 */
	private String oldMode = "";
	private LinearLayout linLayoutTax;
	private ArrayAdapter<String> adapterAge;

	private int plan;
	private PlanValidator validator;

	private String mode;
	private PlanModel planModel;
	private DefaultValues defVal;
	private PremiumCalculator premiumCalculator;
	private DateCalc dateCalc;
	private MedicalReq medical_req;
	private GetMaturity maturity;

	private int year, month, day;
	private int spinnerPos;

	/**
	 * Long.MIN_VALUE until a value is stored; MyTextWatcher puts it back to Long.MIN_VALUE on
	 * every edit of the sum field, and CalculateSumAssured or setSumOption stores the real value
	 * later.
	 */
	private long sumAssured = Long.MIN_VALUE;
	private int maxAge, minAge;
	private String[] arrAge;
	private EditText txtName;
	private EditText txtBonus;
	private EditText txtFab;
	private EditText etTax;
	/**
	 * Written by initBundle on the UI thread and read by WSTask.doInBackground, which puts it in
	 * the preview bundle under "medical".
	 */
	private static String medical_reqired;
	/**
	 * Formats the picked date as dd/mm/yyyy with zero padding; the picker's month is zero-based,
	 * so month < 9 means a shown month below 10. Example: day 5, picker month 2, year 2010 gives
	 * "05/03/2010". It then moves the age spinner to match via getProperAge.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(final DatePicker view, final int selectedYear, final int selectedMonth, final int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;

			String y = String.valueOf(year);
			String m = String.valueOf(month + 1);
			String d = String.valueOf(day);

			if (month < 9) {
				m = "0" + m;
			}
			if (day < 10) {
				d = "0" + d;
			}

			txtDate.setText(d + "/" + m + "/" + y);
			getProperAge();
		}

	};
	private Bundle bundle;
	/**
	 * Default tax rate written into the tax field when the form opens.
	 */
	private static final int TAX = 30;

	/**
	 * Static so the static WSTask can show it in onPreExecute and dismiss it in onPostExecute.
	 */
	private static ProgressDialog myPd_ring;

	private static IdeaMixCalculator calculator;

	/**
	 * myPlanArray and myPlanNoArray are rebuilt in onCreate with the single entry for 832;
	 * modePremium is replaced on each getModeWisePremium call.
	 */
	private static ArrayList<String> myPlanArray, myPlanNoArray, modePremium;

	protected boolean isSumInitlized;

	private ArrayList<BIMData> premiumData;

	/**
	 * years is the fraction of a year one instalment covers and modeFactor the number of
	 * instalments per year; both are set together by setModeYears, e.g. Quarterly gives 0.25 and
	 * 4.
	 */
	private double years = 1.0;
	private int yearly_pre = 0;
	private int halfyearly_pre = 0;
	private int quarterly_pre = 0;
	private int monthly_pre = 0;
	private int sss_pre = 0;
	private int modeFactor = 1;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// Order matters here: initArrays fills arrAge before initFields builds the age adapter,
		// and listeners are added only after every view has been found.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loyality_form);
		bundle = getIntent().getBundleExtra("bundle");
		plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
		plan_tv.setText("832 (New Children’s Money Back Plan) ");
		plan = 832;

		myPlanArray = new ArrayList<String>();
		myPlanNoArray = new ArrayList<String>();
		myPlanArray.add("832 (New Children’s Money Back Plan) ");
		myPlanNoArray.add("832");

		// App-private databases folder, shared by the plan model, the defaults and the maturity
		// lookup.
		final String dbPath = "/data/data/" + getPackageName() + "/databases/";
		planModel = new PlanModel(" RATES_MB", "CRITICAL", "TRNBN", "PWB_832", "SLRIDERMAS", "PLANS", "REBATE", dbPath, plan);
		// Each object needs the ones built before it: defaults take planModel, the validator takes
		// both, and the calculator takes all three.
		defVal = new ValuesPlan_14(getApplicationContext(), dbPath, planModel);
		validator = new PlanValidator(getApplicationContext(), planModel, defVal);
		premiumCalculator = new PremiumCalculator(getApplicationContext(), defVal, planModel, validator);
		dateCalc = new DateCalc();
		medical_req = new MedicalReq();
		maturity = new GetMaturity(getApplicationContext(), dbPath);

		initArrays();
		initFields();
		addListeners();
		enableDisabeAge(bundle);
		enableDisableButton(bundle);
	}

	private void initArrays() {
		// arrAge holds every age from minimum to maximum as text; if the limits were 0 and 12, it
		// would hold the 13 strings "0" to "12".
		minAge = defVal.getAgeMin();
		maxAge = defVal.getAgeMax();
		arrAge = new String[maxAge - minAge + 1];
		int k = 0;
		for (int i = minAge; i <= maxAge; i++) {
			arrAge[k] = String.valueOf(i);
			k++;
		}
	}

	/**
	 * Initializes the input fields
	 */
	private void initFields() {
		img_info = (ImageView) findViewById(R.id.info_imageView);

		chkContinuation = (CheckBox) findViewById(R.id.conti_cb);

		spinnerAge = (Spinner) findViewById(R.id.age_spinner);
		spinnerProAge = (Spinner) findViewById(R.id.pro_age_spinner);
		spinnerTerm = (Spinner) findViewById(R.id.term_spinner);
		spinnerPPT = (Spinner) findViewById(R.id.ppt_spinner);
		spinnerPreCount = (Spinner) findViewById(R.id.nop_spin);
		spinnerMode = (Spinner) findViewById(R.id.mode_spinner);

		spinnerAPYear = (Spinner) findViewById(R.id.year_spin);
		spinnerPWB = (Spinner) findViewById(R.id.pwb_cir_spinner);
		spinnerStlmnt = (Spinner) findViewById(R.id.stlmnt_spinner);
		spinnerSumOption = (Spinner) findViewById(R.id.sumOption_spinner);
		sumHead_tv = (TextView) findViewById(R.id.sum_txtv);

		pro_age_tv = (TextView) findViewById(R.id.pro_age_txtV);
		pro_age_tv.setVisibility(View.VISIBLE);

		cir_tv = (TextView) findViewById(R.id.cir_txtV);
		cir_tv.setVisibility(View.GONE);

		pwb_tv = (TextView) findViewById(R.id.pwb_txtV);
		pwb_tv.setText("PWB");

		loyality_tv = (TextView) findViewById(R.id.Loyality_txt);
		loyality_tv.setVisibility(View.GONE);

		// The age adapter is kept in a field because getProperAge later looks up the spinner
		// position of a computed age in it.
		adapterAge = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrAge);
		adapterAge.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		final ArrayAdapter<String> adapterMode = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, defVal.getPlanModes());
		adapterMode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Only the PPT list is filled here; the term list is filled by initTermSpinner when the
		// first age selection arrives in onItemSelected.
		initPPTSpinner();
		spinnerAge.setAdapter(adapterAge);
		spinnerMode.setAdapter(adapterMode);

		addItemsOnProAgeSpinner(spinnerProAge);
		spinnerProAge.setVisibility(View.VISIBLE);

		txtDate = (EditText) findViewById(R.id.dob_eTxt);
		dateBtn = (ImageButton) findViewById(R.id.datePic);

		// Gives planModel a mode before the user picks one, using the first mode the defaults
		// offer.
		planModel.setMode(defVal.getPlanModes()[0]);

		txtName = (EditText) findViewById(R.id.name_etxt);
		txtSumAssured = (EditText) findViewById(R.id.sum_etxt);

		linLayoutTax = (LinearLayout) findViewById(R.id.tax_ll);
		etTax = (EditText) findViewById(R.id.tax_edit_text);
		etTax.setText(String.valueOf(TAX));

		loyality = (EditText) findViewById(R.id.Loyality_etxt);
		loyality.setTextColor(Color.BLACK);
		loyality.setText("0");
		// The loyalty field stays hidden with "0", so getLoyality returns 0 unless the text is
		// changed.
		loyality.setVisibility(View.GONE);

		txtSumDAB = (EditText) findViewById(R.id.dab_etxt);
		txtSumDAB.setTextColor(Color.BLACK);
		txtSumDAB.setText("0");

		txtSumCIR = (EditText) findViewById(R.id.cir_etxt);
		txtSumCIR.setVisibility(View.GONE);
		txtSumCIR.setTextColor(Color.BLACK);

		txtSumTR = (EditText) findViewById(R.id.tr_etxt);
		txtSumTR.setTextColor(Color.BLACK);

		txtBonus = (EditText) findViewById(R.id.bonus_etxt);
		txtBonus.setText("0");

		txtFab = (EditText) findViewById(R.id.fab_etxt);
		txtFab.setText("0");

		// With focus turned off, tapping the checkbox does not take focus away from a sum field;
		// only onClick toggles the continuation flag.
		chkContinuation.setFocusable(false);
		chkContinuation.setFocusableInTouchMode(false);

		btnPreview = (Button) findViewById(R.id.preview_btn);
		btnBack = (Button) findViewById(R.id.button1);
	}

	/**
	 * Adding required listeners to the fields
	 */
	private void addListeners() {
		// Each watcher keeps its own field, which afterTextChanged compares by id to know which
		// flag to clear.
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
		spinnerStlmnt.setOnItemSelectedListener(this);
		spinnerSumOption.setOnItemSelectedListener(this);

		txtSumAssured.setOnFocusChangeListener(this);
		txtSumDAB.setOnFocusChangeListener(this);
		txtSumTR.setOnFocusChangeListener(this);
		txtSumCIR.setOnFocusChangeListener(this);

		spinnerProAge.setOnItemSelectedListener(this);
		txtDate.setOnFocusChangeListener(this);

		dateBtn.setOnClickListener(this);
		img_info.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnPreview.setOnClickListener(this);

		// Touch listeners only recolor the button text; onTouch returns false so the click still
		// reaches onClick.
		btnBack.setOnTouchListener(this);
		btnPreview.setOnTouchListener(this);

		chkContinuation.setOnClickListener(this);

	}

	private void goBack() {
		// Clearing focus first makes onFocusChange validate the field being edited before its
		// value is read below.
		if (focusedView != null) {
			focusedView.clearFocus();
		}
		// PPT is copied into planModel before any premium is read, so the premium reflects the
		// current PPT choice.
		planModel.setPpt(getPpt());
		final Intent intent = new Intent();
		final Bundle bun = new Bundle();
		final BIMData bm = new BIMData();

		// Leaves only when the sum assured has been validated and is nonzero; otherwise the user
		// stays on the form with a toast.
		if (planModel.isSAValidated() && getSumAssured() != 0) {
			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());
			// A CIR sum below the plan's CIR minimum resets the calculator before initBundle reads
			// premiums.
			if (getCIRSum() < defVal.getCIRMin()) {
				premiumCalculator.resetPremiumCalculator();
			}
			initBundle(bm);
			bun.putSerializable("bim", bm);
			intent.putExtra("bundle", bun);
			// The filled BIMData goes back under key "bim" inside a bundle named "bundle", with
			// result code RESULT_CANCELED.
			setResult(RESULT_CANCELED, intent);
			finish();

		} else {
			Toast.makeText(getApplicationContext(), "Some values are Invalid." + "Enter right values.", Toast.LENGTH_SHORT).show();
		}
	}

	private void getPreview() {
		if (focusedView != null) {
			focusedView.clearFocus();
		}
		planModel.setPpt(getPpt());
		// Resets the calculator before initBundle so figures from an earlier calculation are not
		// reused.
		premiumCalculator.resetPremiumCalc();
		final Intent intent = new Intent();
		final Bundle bun = new Bundle();
		final BIMData bm = new BIMData();
		if (planModel.isSAValidated() && getSumAssured() != 0) {
			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());
			initBundle(bm);
			// Creates a fresh modePremium list; bm keeps the list attached in initBundle, while
			// WSTask sends this new one.
			getModeWisePremium();
			// Tax limit is a static BIMData setting, so it applies to every BIMData read
			// afterwards.
			BIMData.setTaxLimit(45000);
			premiumData = new ArrayList<BIMData>();
			// The preview is built from this one-element list, which getPremiumData and
			// getTotalPlanDetails read.
			premiumData.add(bm);

			WSTask task = new WSTask();
			task.attach(Ci_832.this);
			task.execute();

		} else {
			Toast.makeText(getApplicationContext(), "Some values are Invalid." + "Enter right values.", Toast.LENGTH_SHORT).show();
		}
	}

	private void initBundle(final BIMData bm) {
		// Parent age goes into planModel before premiums are read, since the PWB part depends on
		// the proposer.
		planModel.setParentAge(getPAge());
		// DAB and CIR sums are set to 0 here, overriding the values the callers just set, before
		// any premium is read.
		planModel.setSumCIR(0);
		planModel.setSumDAB(0);
		planModel.setMode(getMode());
		// Keeps years and modeFactor in line with the chosen mode, so the modeFactor stored on bm
		// below matches it.
		setModeYears(getMode());
		bm.setLoyality(getLoyality());
		bm.setName(getName());
		bm.setStrDate(getDate());
		bm.setAge(getAge());
		bm.setChildAge(getAge());
		bm.setParentAge(getPAge());
		bm.setPlan(getPlan());
		bm.setTerm(getTerm());
		bm.setPpt(getPpt());
		bm.setMode(getMode());
		// The long sum assured is cast to int for BIMData.
		bm.setSumAssured((int) getSumAssured());

		// Basic premium is read before rider and total premiums, and also feeds the medical
		// requirement text.
		final int basic_prem = premiumCalculator.getBasicPremium();

		bm.setBasicPremium(basic_prem);
		medical_reqired = getMedicalReq(basic_prem, getTerm());

		// Rider premium is the rider premium plus the RWB premium, rounded to the nearest whole
		// number.
		bm.setRiderPremium((int) Math.round(premiumCalculator.getRiderPremium() + premiumCalculator.getPremiumRWB()));
		bm.setTotalPremium(premiumCalculator.getTotalPremium());
		// The calculator is reset between the total premium and the sub-year premium; the same
		// sub-year value is stored as both second and sub-year premium.
		premiumCalculator.resetPremiumCalculator();
		bm.setSecondPremium(premiumCalculator.getSubYearPremium());
		bm.setSubYearPremium(premiumCalculator.getSubYearPremium());

		bm.setBonus(getBonus());
		bm.setFab(getFAB());

		bm.setStlmntYr(getStlmntYr());

		bm.setSumDAB((int) planModel.getSumDAB());
		bm.setSumTR((int) planModel.getSumTR());
		BIMData.setTax(getTax());
		bm.setModeFactor(modeFactor);

		bm.setDabAgeMax(defVal.getDABAgeMax());
		bm.setDabAgeMin(defVal.getDABAgeMin());
		bm.setCirAgeMax(defVal.getCIRAgeMax());
		bm.setCirAgeMin(defVal.getCIRAgeMin());
		bm.setTrAgeMax(defVal.getTRAgeMax());
		bm.setTrAgeMin(defVal.getTRAgeMin());
		bm.setDabPremium((int) CustomMath.round(premiumCalculator.getPremiumDAB(), 0));
		bm.setCirPremium((int) CustomMath.round(premiumCalculator.getPremiumCIR(), 0));
		bm.setTrPremium((int) CustomMath.round(premiumCalculator.getPremiumTermRider(), 0));

		// Runs all six modes through the calculator, which leaves planModel's mode set to SSS when
		// initBundle returns.
		getModeWisePremium();
		bm.setModeWisePremium(modePremium);

	}

	private String getMedicalReq(final int permium, final int term) {
		// With PWB selected, the proposer's amount is the premium times term minus one, e.g. 10000
		// × (15 − 1) = 140000, passed as both amounts together with the parent age.
		if (planModel.isChkPWBSelected()) {
			int premi = permium * (term - 1);
			String totalPremi = String.valueOf(premi);
			String parentMRPwb = medical_req.MedicalRequirements(plan, totalPremi, totalPremi, String.valueOf(getPAge()), String.valueOf(getPAge()));

			// The proposer part gets its label and a line break only when there is text to show.
			if (!parentMRPwb.isEmpty()) {
				parentMRPwb = "For Proposer: " + parentMRPwb + "\n";
			}

			final String withoutPWB = medical_req.MedicalRequirements(plan, String.valueOf(getSumAssured()), String.valueOf(getTRSum()),
					String.valueOf(getAge()), String.valueOf(getAge()));

			// The result is "N/A" whenever the child part is empty, even if the proposer part has
			// text.
			if (!withoutPWB.isEmpty()) {
				return (parentMRPwb + "For Child: " + withoutPWB);
			} else {
				return "N/A";
			}

		} else {
			// Without PWB, only the child's sum assured, TR sum and age are checked.
			final String withoutPWB = medical_req.MedicalRequirements(plan, String.valueOf(getSumAssured()), String.valueOf(getTRSum()),
					String.valueOf(getAge()), String.valueOf(getAge()));

			if (!withoutPWB.isEmpty()) {
				return ("For Child: " + withoutPWB);
			} else {
				return "N/A";
			}
		}

	}

	private void initPPTSpinner() {
		// adding items on spinner's
		defVal.setPpt();
		final String[] ar = defVal.getPpt();
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ar);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerPPT.setAdapter(adapter);

	}

	private void initTermSpinner() {
		// adding items on spinner's
		defVal.setTerms();
		final String[] terms = defVal.getTerms();

		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, terms);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTerm.setAdapter(adapter);

	}

	private void addItemsOnProAgeSpinner(final Spinner spinner) {
		final List<String> list = new ArrayList<String>();
		// Fills 38 entries, the proposer ages 18 to 55 inclusive.
		int age = 18;

		for (int i = 1; i <= (55 - 18 + 1); i++) {
			final String loAge = String.valueOf(age);
			list.add(loAge);

			age = age + 1;
		}
		final ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);

	}

	private void setModeYears() {
		// Mode names are matched case-insensitively; a name outside the six listed, such as "All",
		// leaves years and modeFactor as they were but still sends years to planModel.
		final String modeStr = spinnerMode.getSelectedItem().toString();

		if (modeStr.equalsIgnoreCase("Yearly")) {
			years = 1d;
			modeFactor = 1;
		} else if (modeStr.equalsIgnoreCase("Half Yearly")) {
			years = 0.5d;
			modeFactor = 2;
		} else if (modeStr.equalsIgnoreCase("Quarterly")) {
			years = 0.25d;
			modeFactor = 4;
		} else if (modeStr.equalsIgnoreCase("Monthly")) {
			years = 1d / 12d;
			modeFactor = 12;
		} else if (modeStr.equalsIgnoreCase("Monthly ECS")) {
			years = 1d / 12d;
			modeFactor = 12;
		} else if (modeStr.equalsIgnoreCase("SSS")) {
			years = 1d / 12d;
			modeFactor = 12;
		}
		planModel.setModeYears(years);
	}

	/**
	 * Enable/Disable the proposer age spinner and name
	 */
	private void enableDisabeAge(Bundle bundle) {

		// A missing "PLAN_ADDED" key reads as false, so the proposer age and name stay editable.
		boolean isPlanAdded = bundle.getBoolean("PLAN_ADDED");
		if (isPlanAdded) {
			try {
				// When a plan was already added, the proposer age is locked to the single value
				// "AGE" and the name to "NAME"; any exception here is printed and skipped.
				final String[] arr_proAge = { String.valueOf(bundle.getInt("AGE")) };
				final ArrayAdapter<String> adapterProAge = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arr_proAge);
				adapterProAge.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinnerProAge.setAdapter(adapterProAge);
				txtName.setText(bundle.getString("NAME"));
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		spinnerProAge.setEnabled(!isPlanAdded);
		txtName.setEnabled(!isPlanAdded);
		txtName.setFocusable(!isPlanAdded);
		txtName.setFocusableInTouchMode(!isPlanAdded);
	}

	private void enableDisableButton(Bundle bundle) {
		// Reads the activity's bundle field; for a plan-specific launch, Back is hidden and
		// Preview and the tax field are shown, otherwise the layout's own visibility stays.
		boolean isPlanSpecific = this.bundle.getBoolean("PLAN_SPECIFIC");
		if (isPlanSpecific) {
			btnBack.setVisibility(View.GONE);
			btnPreview.setVisibility(View.VISIBLE);
			linLayoutTax.setVisibility(View.VISIBLE);
		}
	}

	private void enableDisableCIR(boolean enable) {
		boolean en = false;
		txtSumCIR.setEnabled(en);
		txtSumCIR.setFocusable(en);
		txtSumCIR.setFocusableInTouchMode(en);

	}

	private void enableDisableTR(boolean enable) {
		// Enabled and both focus settings change together, so a disabled field cannot take focus
		// by touch either.
		txtSumTR.setEnabled(enable);
		txtSumTR.setFocusable(enable);
		txtSumTR.setFocusableInTouchMode(enable);

	}

	private void enableDisableDAB(boolean enable) {
		boolean en = false;
		txtSumDAB.setEnabled(en);
		txtSumDAB.setFocusable(en);
		txtSumDAB.setFocusableInTouchMode(en);
	}

	public String getDate() {
		// Calendar months are zero-based, hence the + 1; day and month are not zero-padded, unlike
		// the date picker's dd/mm/yyyy text.
		Calendar c = GregorianCalendar.getInstance();
		return c.get(Calendar.DATE) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR);
	}

	private void validateSumAssured() {

		final long temp = getSumAssured();
		// Runs the validator only when the value differs from the last accepted one and a term has
		// been chosen.
		if (oldSumAssured != temp && spinnerTerm.getSelectedItem() != null) {

			validator.validateSumAssured(temp);

			if (!planModel.isSAValidated()) {

				// Focus is requested through post so it happens after the current focus change
				// ends; the user is sent back to the bad field.
				txtSumAssured.post(new Runnable() {
					@Override
					public void run() {
						txtSumAssured.requestFocus();
					}
				});
			} else {

				// A sum below the TR minimum disables TR first; the enable flags from planModel
				// are applied right after.
				if (getSumAssured() < defVal.getTRMin()) {
					enableDisableTR(false);
				}

				enableDisableDAB(planModel.isEnableDAB());
				enableDisableTR(planModel.isEnableTR());
				enableDisableCIR(planModel.isEnableCIR());

				// After a good sum, the FAB column and FAB value are refreshed and the rider sums
				// are marked valid until they are edited.
				planModel.setFABColumn(temp);

				planModel.setDABValidated(true);
				planModel.setTRValidated(true);
				planModel.setCIRValidated(true);

				setFABValue();

				oldSumAssured = temp;
			}
		} else {
			// An unchanged sum that had been accepted before is marked valid again, since
			// MyTextWatcher clears the flag on each edit.
			if (oldSumAssured == temp) {
				planModel.setSAValidated(true);
			}
		}

	}

	private void setBonusValue() {
		// Bonus and FAB are recomputed by the defaults and shown in their fields; getBonus and
		// getFAB read them back.
		defVal.resetBonus();
		final int bonus = defVal.getBonus();

		txtBonus.setText(String.valueOf(bonus));

	}

	private void setFABValue() {
		defVal.resetFab();
		final int fab = defVal.getFab();

		txtFab.setText(String.valueOf(fab));

	}

	private int getBonus() {
		int bonus = 0;
		// Empty or non-numeric text gives 0.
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

	private void validateAge() {
		// The validator updates the DAB, TR and CIR enable flags in planModel, which the calls
		// below apply to the fields.
		validator.validateAge(getAge());

		enableDisableDAB(planModel.isEnableDAB());
		boolean dab = planModel.isDABValidated();
		planModel.setDABValidated(dab);

		boolean tr = planModel.isTRValidated();
		enableDisableTR(planModel.isEnableTR());
		planModel.setTRValidated(tr);

		boolean cir = planModel.isCIRValidated();
		enableDisableCIR(planModel.isEnableCIR());
		planModel.setCIRValidated(cir);

	}

	private void validateCIR() {

		final long temp = getCIRSum();
		// Validation sets planModel's CIR flag; a failure sends focus back to the field through
		// post.
		validator.validateCIR(temp);

		if (!planModel.isCIRValidated()) {
			txtSumCIR.post(new Runnable() {
				@Override
				public void run() {
					txtSumCIR.requestFocus();
				}
			});
		} else {
			// Remembers the CIR sum only after it has passed.
			if (oldSumCIR != temp) {
				if (planModel.isCIRValidated()) {
					oldSumCIR = temp;
				}
			}
		}

		// A zero CIR sum moves the PWB spinner back to its first item.
		if (temp == 0) {
			spinnerPWB.setSelection(0);
		}

	}

	private void validateDAB() {
		final long temp = getDABSum();

		// Same pattern as CIR: validate, refocus on failure, remember the passing value.
		validator.validateDAB(temp);

		if (!planModel.isDABValidated()) {

			txtSumDAB.post(new Runnable() {
				@Override
				public void run() {
					txtSumDAB.requestFocus();
				}
			});

		} else {

			if (oldSumDab != temp) {
				if (planModel.isDABValidated()) {
					oldSumDab = temp;
				}
			}
		}
	}

	private void validateTR() {
		final long temp = getTRSum();
		// Same pattern as DAB, for the term rider sum.
		validator.validateTR(temp);

		if (!planModel.isTRValidated()) {

			txtSumTR.post(new Runnable() {
				@Override
				public void run() {
					txtSumTR.requestFocus();
				}
			});

		} else {

			if (oldSumTR != temp) {
				if (planModel.isTRValidated()) {
					oldSumTR = temp;
				}
			}
		}
	}

	public int getPlan() {
		return plan;
	}

	public String getMode() {
		// Returns the spinner's text as shown, e.g. "Half Yearly", which setModeYears matches by
		// name.
		return spinnerMode.getSelectedItem().toString();
	}

	/**
	 * Get the tax rate entered
	 */
	public int getTax() {
		// Empty or non-numeric tax text gives 0.
		int tax = 0;
		try {
			tax = Integer.parseInt(etTax.getText().toString());
		} catch (NumberFormatException e) {
		}
		return tax;
	}

	public int getPAge() {
		// Parses the selected proposer age; the spinner only holds numeric text.
		return Integer.parseInt(spinnerProAge.getSelectedItem().toString());
	}

	/**
	 * Get child age
	 */
	public int getAge() {
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}

	/**
	 * Get Name
	 */
	private String getName() {
		// Looks the name field up again rather than using txtName; a null text gives an empty
		// name.
		final EditText txt_name = (EditText) findViewById(R.id.name_etxt);
		String name = "";
		if (txt_name.getText() != null) {
			name = txt_name.getText().toString();
		}
		return name;
	}

	/**
	 * Get loyality
	 */
	private int getLoyality() {
		// Reads the hidden loyalty field; bad text gives 0.
		final EditText loyality = (EditText) findViewById(R.id.Loyality_etxt);
		int iLoyality = 0;
		try {
			iLoyality = Integer.parseInt(loyality.getText().toString());
		} catch (Exception e) {
		}
		return iLoyality;
	}

	/**
	 * Each rider sum parser returns 0 for empty or non-numeric text.
	 */
	private long getDABSum() {
		long dab_sum = 0;
		try {
			dab_sum = Long.parseLong(txtSumDAB.getText().toString());
		} catch (Exception e) {
		}
		return dab_sum;
	}

	private long getTRSum() {
		long tr_sum = 0;
		try {
			tr_sum = Long.parseLong(txtSumTR.getText().toString());
		} catch (Exception e) {
		}
		return tr_sum;
	}

	private long getCIRSum() {
		long cir_sum = 0;
		try {
			cir_sum = Long.parseLong(txtSumCIR.getText().toString());
		} catch (Exception e) {
		}
		return cir_sum;
	}

	private int getPpt() {
		// PPT, term and settlement year are parsed from the selected spinner text.
		return Integer.parseInt(spinnerPPT.getSelectedItem().toString());
	}

	private int getTerm() {
		return Integer.parseInt(spinnerTerm.getSelectedItem().toString());
	}

	private int getStlmntYr() {
		return Integer.parseInt(spinnerStlmnt.getSelectedItem().toString());
	}

	private void setDABValue(String sum) {
		txtSumDAB.setText("0");
	}

	private void setTRValue(String sum) {
		// Puts the TR sum from planModel back into its field when the field gains focus.
		txtSumTR.setText(sum);
	}

	private void setCIRValue(String sum) {
		txtSumCIR.setText("0");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_plan_details, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case (R.id.plan_details):
			Intent i = new Intent(getBaseContext(), PlanDetailActivity.class);
			Bundle bun = new Bundle();
			bun.putString("plan", String.valueOf(plan));
			i.putExtras(bun);
			startActivity(i);
			break;

		case (android.R.id.home):
			onBackPressed();
			break;

		}
		return super.onOptionsItemSelected(item);
	}

	class MyTextWatcher implements TextWatcher {

		private View view;

		public MyTextWatcher(View view) {
			this.view = view;
		}

		public void afterTextChanged(Editable s) {
			// An edit of the sum field clears its validated flag, so Back or Preview will
			// recalculate it through CalculateSumAssured.
			if (view.getId() == txtSumAssured.getId()) {
				planModel.setSAValidated(false);
				sumAssured = Long.MIN_VALUE;
				isSumInitlized = true;
				if (getSumAssured() >= defVal.getSumAssuredMin()) {
					validateSumAssured();
				}
			} else if (view.getId() == txtSumDAB.getId()) {
				// A rider field whose text is exactly "0" keeps its flag, since a zero rider sum
				// needs no new check.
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

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}

	@Override
	public void onClick(View view) {
		// The checks below are separate ifs, each handling one view id.
		if (view.getId() == btnBack.getId()) {
			// Back needs a date of birth that gives an age within limits; an unvalidated sum is
			// recalculated first, then goBack checks it again.
			if (Utilities.isDateValidate(plan, getDateOfBirth(), minAge, maxAge)) {
				if (planModel.isSAValidated()) {
					goBack();
				} else {
					CalculateSumAssured();
					goBack();
				}
			} else {
				Toast.makeText(getApplicationContext(), "Please select age between " + String.valueOf(minAge) + " to " + String.valueOf(maxAge), Toast.LENGTH_SHORT)
						.show();
			}

		}
		if (view.getId() == chkContinuation.getId()) {
			if (chkContinuation.isChecked()) {
				// The continuation flag follows the checkbox state after each click.
				planModel.setAdvPreContinuation(true);
			} else {
				planModel.setAdvPreContinuation(false);
			}
		}
		if (view.getId() == img_info.getId()) {
			final Intent i = new Intent(getBaseContext(), PlanInfoDetails.class);
			final Bundle bun = new Bundle();
			bun.putString("plan", String.valueOf(plan));
			i.putExtras(bun);
			startActivity(i);
		}
		if (view.getId() == btnPreview.getId()) {
			// Preview follows the same date and sum checks as Back before getPreview.
			if (Utilities.isDateValidate(plan, getDateOfBirth(), minAge, maxAge)) {
				if (planModel.isSAValidated()) {
					getPreview();
				} else {
					CalculateSumAssured();
					getPreview();
				}
			} else {
				Toast.makeText(getApplicationContext(), "Please select age between " + String.valueOf(minAge) + " to " + String.valueOf(maxAge), Toast.LENGTH_SHORT)
						.show();
			}
		}
		if (view.getId() == dateBtn.getId()) {
			// Opens the date picker built in onCreateDialog.
			showDialog(DATE_DIALOG_ID);
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if (v.getId() == btnBack.getId()) {
			// Red while pressed, black when released.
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

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

		if (parent.getId() == spinnerMode.getId()) {
			mode = getMode();
			// planModel gets the new mode every time; mode years are recomputed only once a term
			// is selected.
			planModel.setMode(mode);
			if (oldMode != mode && spinnerTerm.getSelectedItem() != null) {
				setModeYears();
				oldMode = mode;
			}
		} else if (parent.getId() == spinnerTerm.getId()) {
			term = getTerm();
			// A new term refreshes PPT choices, bonus and FAB, then enables or zeroes and disables
			// the TR and CIR fields as the validator allows.
			planModel.setTerm(getTerm());

			initPPTSpinner();
			setBonusValue();
			setFABValue();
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
			String sel = spinnerPWB.getSelectedItem().toString();
			// PWB counts as selected only when the item reads "YES", ignoring case.
			planModel.setChkPWBSelected(sel.equalsIgnoreCase("YES"));
		} else if (parent.getId() == spinnerAge.getId()) {

			// An age change updates planModel, revalidates, and rebuilds the term list, which then
			// triggers a term selection.
			planModel.setAge(getAge());
			validateAge();
			initTermSpinner();
		} else if (parent.getId() == spinnerSumOption.getId()) {
			setSumOption();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v.getId() == txtSumAssured.getId()) {
			// Leaving the sum field calculates the sum only once the age has been validated.
			if (!hasFocus && planModel.isAgeValidated()) {

				CalculateSumAssured();

			} else if (hasFocus) {
				// The field holding focus is remembered so goBack and getPreview can clear it and
				// run its validation.
				focusedView = txtSumAssured;
			}

		} else if (v.getId() == txtSumDAB.getId()) {
			// Rider fields are validated when they lose focus.
			if (!hasFocus) {
				validateDAB();
			} else if (hasFocus) {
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

	private String getSumOptionValue() {
		return spinnerSumOption.getSelectedItem().toString();
	}

	private void setSumOption() {

		// The option text is checked for "Sum", "Premium" and "Maturity" in that order, and the
		// heading over the sum field changes to match.
		if (getSumOptionValue().contains("Sum")) {
			sumHead_tv.setText(getResources().getString(R.string.sum_assured));
		} else if (getSumOptionValue().contains("Premium")) {
			sumHead_tv.setText(getResources().getString(R.string.premium));
		} else if (getSumOptionValue().contains("Maturity")) {
			sumHead_tv.setText(getResources().getString(R.string.maturity_amnt));
		}
		// Clearing the text fires MyTextWatcher, and the stored sum is then set to 0 so no old
		// value remains.
		txtSumAssured.setText("");
		setSumAssured(0);

	}

	private long getSumAssured() {
		return sumAssured;
	}

	private void setSumAssured(long sumAssured) {
		this.sumAssured = sumAssured;
	}

	private long getEnteredSum() {

		long sum = 0;
		try {
			// Empty or non-numeric text gives 0.
			sum = Long.parseLong(txtSumAssured.getText().toString());
		} catch (Exception e) {
		}

		return sum;
	}

	/**
	 * Derives the sum assured from the entered sum, premium or maturity amount and validates it.
	 */
	private void CalculateSumAssured() {
		// In the Sum option the entered figure is the sum assured itself.
		if (getSumOptionValue().contains("Sum")) {
			setSumAssured(getEnteredSum());
			validateSumAssured();

		} else if (getSumOptionValue().contains("Premium")) {

			// For a Premium entry, "All" is treated as Yearly, so modeFactor is 1.
			if (getMode().equalsIgnoreCase("All")) {
				setModeYears("Yearly");
				planModel.setMode("Yearly");
			} else {
				setModeYears(getMode());
				planModel.setMode(getMode());
			}
			planModel.setPpt(getPpt());
			// The entered instalment is turned into a yearly amount, e.g. 1000 monthly × 12 =
			// 12000, before the reverse sum is calculated.
			planModel.setEntered_sum(getEnteredSum() * modeFactor);

			final Long sumassu = premiumCalculator.calculateReverseSum();

			// A derived sum at or below the plan minimum is raised to the minimum, e.g. 80000 with
			// a minimum of 100000 becomes 100000.
			if (sumassu <= defVal.getSumAssuredMin()) {
				this.setSumAssured(defVal.getSumAssuredMin());
			} else {
				this.setSumAssured(sumassu);
			}
			validateSumAssured();
		} else if (getSumOptionValue().contains("Maturity")) {

			final long enteredMatAmount = getEnteredSum();

			// The maturity lookup uses term, bonus and FAB to turn the entered maturity amount
			// back into a sum assured, clamped to the minimum the same way.
			final long sumFromMaturity = maturity.getSumFromMaturity(plan, enteredMatAmount, getTerm(), getBonus(), getFAB());

			if (sumFromMaturity <= defVal.getSumAssuredMin()) {
				this.setSumAssured(defVal.getSumAssuredMin());
			} else {
				this.setSumAssured(sumFromMaturity);
			}
			validateSumAssured();

		}
		// The FAB column and value follow the final sum whichever option produced it.
		planModel.setFABColumn(getSumAssured());
		setFABValue();
	}

	public ArrayList<BIMData> getPremiumData() {
		return premiumData;
	}

	/**
	 * Builds the rows of plan details for the preview table.
	 * 
	 * @return ArrayList of String arrays which contain plan details
	 */
	private ArrayList<String[]> getTotalPlanDetails() {
		final ArrayList<String[]> plansDetailsArray = new ArrayList<String[]>();
		try {
			// Only entries marked for preview give a row; an exception stops the loop and returns
			// the rows built so far.
			for (int i = 0; i < premiumData.size(); i++) {
				if (premiumData.get(i).isPreviewSelected()) {
					// Each row has 13 columns: index counting from 1, date, age, plan, term/PPT,
					// mode, sum assured, basic, rider and total premiums, DAB sum, TR sum, and
					// second premium.
					plansDetailsArray.add(new String[] { String.valueOf(i + 1), String.valueOf(premiumData.get(i).getStrDate()), String.valueOf(premiumData.get(i).getAge()),
							String.valueOf(premiumData.get(i).getPlan()), String.valueOf(premiumData.get(i).getTerm()) + "/" + String.valueOf(premiumData.get(i).getPpt()),
							String.valueOf(premiumData.get(i).getMode()), String.valueOf(premiumData.get(i).getSumAssured()),
							String.valueOf(premiumData.get(i).getBasicPremium()), String.valueOf(premiumData.get(i).getRiderPremium()),
							String.valueOf(premiumData.get(i).getTotalPremium()), String.valueOf(premiumData.get(i).getSumDAB()),
							String.valueOf(premiumData.get(i).getSumTR()), String.valueOf(premiumData.get(i).getSecondPremium()) });
				}
			}

		} catch (Exception e) {
		}
		return plansDetailsArray;
	}

	private String getDateOfBirth() {
		return txtDate.getText().toString();
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		// The picker opens on today's date; any other dialog id returns null.
		switch (id) {
		case DATE_DIALOG_ID:
			// set date picker as current date
			final Calendar calendar = Calendar.getInstance();
			final int year = calendar.get(Calendar.YEAR);
			final int month = calendar.get(Calendar.MONTH);
			final int day = calendar.get(Calendar.DAY_OF_MONTH);

			return new DatePickerDialog(this, datePickerListener, year, month, day);

		}
		return null;
	}

	private void getProperAge() {
		// Age is worked out from the text in the date field; an age outside limits shows a toast
		// but the spinner is still moved.
		final String age = dateCalc.getCurrentAge(plan, getDateOfBirth());

		if (Integer.parseInt(age) < minAge || Integer.parseInt(age) > maxAge) {
			Toast.makeText(getApplicationContext(), "Please select age between " + String.valueOf(minAge) + " to " + String.valueOf(maxAge), Toast.LENGTH_SHORT).show();
		}
		// ArrayAdapter.getPosition returns -1 when the age is not in the list.
		spinnerPos = adapterAge.getPosition(age);

		spinnerAge.setSelection(spinnerPos);

	}

	private void getModeWisePremium() {
		// Starts a fresh list and a reset calculator before the six mode premiums are added.
		modePremium = new ArrayList<String>();
		premiumCalculator.resetPremiumCalc();
		getpremium();
	}

	public void getpremium() {

		// Adds six entries in a fixed order: Yearly, Half Yearly, Quarterly, Monthly, Monthly ECS,
		// SSS, each with the first service tax rate applied; the preview reads them by this
		// position.
		yearly_pre = getPremiumByMode("Yearly");
		modePremium.add(Utilities.getPremiumWithST(yearly_pre, defVal.getServiceTax()[0]));
		// Resetting between modes keeps one mode's figures from carrying into the next.
		premiumCalculator.resetPremiumCalc();

		halfyearly_pre = getPremiumByMode("Half Yearly");
		modePremium.add(Utilities.getPremiumWithST(halfyearly_pre, defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();

		quarterly_pre = getPremiumByMode("Quarterly");
		modePremium.add(Utilities.getPremiumWithST(quarterly_pre, defVal.getServiceTax()[0]));

		premiumCalculator.resetPremiumCalc();

		monthly_pre = getPremiumByMode("Monthly");
		modePremium.add(Utilities.getPremiumWithST(monthly_pre, defVal.getServiceTax()[0]));

		premiumCalculator.resetPremiumCalc();

		sss_pre = getPremiumByMode("Monthly ECS");
		modePremium.add(Utilities.getPremiumWithST(sss_pre, defVal.getServiceTax()[0]));

		premiumCalculator.resetPremiumCalc();
		sss_pre = getPremiumByMode("SSS");
		modePremium.add(Utilities.getPremiumWithST(sss_pre, defVal.getServiceTax()[0]));

		premiumCalculator.resetPremiumCalc();
	}

	/**
	 * @param mode
	 *            is Used to calculate Mode_Wise Premium
	 * @return integer
	 */
	private int getPremiumByMode(String mode) {

		// The mode is set on planModel first; mode years are recomputed only when it differs from
		// oldMode.
		planModel.setMode(mode);
		if (oldMode != mode) {

			setModeYears(mode);
			oldMode = mode;
		}
		return premiumCalculator.getTotalPremium();
	}

	private void setModeYears(String modeStr) {
		// Same mapping as the spinner version, by a given name, e.g. "Monthly ECS" gives 1/12 and
		// 12; an unknown name leaves both values as they were.
		if (modeStr.equalsIgnoreCase("Yearly")) {
			years = 1d;
			modeFactor = 1;
		} else if (modeStr.equalsIgnoreCase("Half Yearly")) {
			years = 0.5d;
			modeFactor = 2;
		} else if (modeStr.equalsIgnoreCase("Quarterly")) {
			years = 0.25d;
			modeFactor = 4;
		} else if (modeStr.equalsIgnoreCase("Monthly")) {
			years = 1d / 12d;
			modeFactor = 12;
		} else if (modeStr.equalsIgnoreCase("Monthly ECS")) {
			years = 1d / 12d;
			modeFactor = 12;
		} else if (modeStr.equalsIgnoreCase("SSS")) {
			years = 1d / 12d;
			modeFactor = 12;
		}
		planModel.setModeYears(years);
	}

	/**
	 * <code>calculatePreviewData()</code> method, do Illustrated calculations.
	 * 
	 * @param ci_832
	 * @param intent
	 * @return an error message, or null when the calculation succeeded
	 */

	private static String calculatePreviewData(final Ci_832 ci_832, Intent intent) {

		// An empty premium list returns the fill-in message; otherwise the model is built from the
		// first entry's name and age.
		if (!ci_832.getPremiumData().isEmpty()) {
			final Bundle bun = new Bundle();
			final IdeaMixModel ilModel = new IdeaMixModel(ci_832.getPremiumData().get(0).getName(), ci_832.getPremiumData().get(0).getAge());

			final String dbPath = "/data/data/" + ci_832.getPackageName() + "/databases/";

			calculator = new IdeaMixCalculator(ci_832.getApplicationContext(), dbPath, ci_832.getPremiumData(), ilModel);

			// A positive result from the calculator counts as success: the model goes into the
			// intent under "bun" and null is returned; otherwise a correction message is returned.
			if (calculator.calculateSpecificPlan() > 0) {
				bun.putSerializable("model", ilModel);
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
	 * Runs the preview calculation in the background
	 */
	public static class WSTask extends AsyncTask<Void, Integer, Void> {

		/**
		 * isFinished turns true in onPostExecute; activity must be attached before execute, since
		 * every step reads it.
		 */
		private boolean isFinished;
		private Ci_832 activity = null;
		private String exception = null;
		private Intent intent = null;

		public void attach(Ci_832 activity) {
			this.activity = activity;
		}

		public void detach() {
			this.activity = null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The progress dialog is shown on the UI thread before the background work and is
			// cancelable.
			myPd_ring = ProgressDialog.show(activity, "Please wait", "Calculation in Process....", true);
			myPd_ring.setCancelable(true);
			myPd_ring.setInverseBackgroundForced(true);

		}

		@Override
		protected Void doInBackground(Void... arg0) {

			// Builds the intent for IdeaMixActivity; calculatePreviewData adds the model, then the
			// plan lists, mode premiums, medical text and plan rows are added whatever the
			// outcome.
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
			// Back on the UI thread the dialog is dismissed; a message shows an alert, otherwise
			// the preview screen starts.
			isFinished = true;
			myPd_ring.dismiss();
			if (exception != null) {
				CustomAlert.getAlert(exception, activity);
			} else {
				activity.startActivity(intent);
			}

		}

		public boolean isFinished() {
			return isFinished;
		}

		public void setFinished() {
			this.isFinished = true;
		}
	}
}
