/*
 * Collects the inputs for plan 833 (age, term, premium paying term, mode, sum option and rider
 * sums) and computes its premiums. It does this through one PlanModel that is shared by the
 * DefaultValues, PlanValidator and PremiumCalculator built in onCreate. Spinner selections and
 * focus changes push each input into the model and revalidate it, and the model's validated flags
 * gate both the Back and Preview actions. Back packs a BIMData into the result intent and
 * finishes. Preview fills a BIMData, prices every mode, and runs WSTask, which builds the
 * presentation data in the background and starts IdeaMixActivity. Static fields carry the plan
 * lists, mode premiums, medical text and progress dialog over to the static WSTask.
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
 * The activity implements five listener interfaces itself, so each handler below tells its sources
 * apart by comparing view ids rather than by using separate listener objects.
 */
public class En_833 extends Activity implements View.OnFocusChangeListener, AdapterView.OnItemSelectedListener,
		View.OnTouchListener, View.OnClickListener, TextView.OnEditorActionListener {

	/**
	 * Plan number, fixed to 833 in onCreate and passed to the validator, medical, maturity and
	 * date helpers and into every BIMData.
	 */
	private int plan;
	private Spinner spinnerAge;
	private Spinner spinnerTerm;
	private Spinner spinnerPPT;
	private Spinner spinnerMode;
	private Spinner spinnerSumOption;
	private Spinner spinnerStlmnt;
	private ArrayAdapter<String> adapterAge;
	/**
	 * Age labels from minAge to maxAge inclusive; getProperAge and enableDisabeAge look ages up in
	 * this array by their string form.
	 */
	private String[] arrAge;
	private int spinnerPos;
	private Button btnBack, btnPreview;
	private int minAge;
	private int maxAge;
	private String mode;
	/**
	 * Holds the single BIMData built by getPreview; WSTask reads it through getPremiumData and
	 * getTotalPlanDetails.
	 */
	private ArrayList<BIMData> premiumData;
	private Bundle bundle;

	private PlanModel planModel;
	private PlanValidator validator;
	private PremiumCalculator premiumCalculator;
	private DateCalc dateCalc;
	private MedicalReq medical_req;
	private GetMaturity maturity;

	private TextView plan_tv;

	/**
	 * Static so the static WSTask can put them into the preview bundle; onCreate recreates both
	 * lists, each with the one entry for this plan.
	 */
	private static ArrayList<String> myPlanArray;
	private static ArrayList<String> myPlanNoArray;
	private static ArrayList<String> modePremium; // 0-Yearly, 1-HalfYly,
	// 2-Qurterly, 3-Monthly, 4-Monthly ECS, 5-SSS
	private static String medical_reqired;

	private EditText txtSumAssured;
	private EditText txtDate;
	private EditText etTax;
	/**
	 * Last sum field that gained focus; goBack and getPreview clear its focus first, so its
	 * focus-loss validation runs before the model flags are read.
	 */
	private View focusedView;
	private ImageButton dateBtn;

	/**
	 * Static progress dialog shown by WSTask.onPreExecute and dismissed in onPostExecute or
	 * onDestroy.
	 */
	private static ProgressDialog myPd_ring;
	private static IdeaMixCalculator calculator;
	/**
	 * Latest preview task, kept so onDestroy can cancel it.
	 */
	private WSTask wsTask;

	private LinearLayout linLayoutTax;

	/**
	 * Id passed to showDialog and matched in onCreateDialog.
	 */
	static final int DATE_DIALOG_ID = 0;
	/**
	 * Date last picked in the dialog; month is zero-based, as DatePicker reports it.
	 */
	private int year;
	private int month;
	private int day;

	/**
	 * -1 means no sum assured has been validated yet, so the first real value always differs from
	 * it.
	 */
	private long oldSumAssured = -1;
	private int oldTerm = -1;
	private int term = 0;
	/**
	 * Last mode applied to years and modeFactor; the mode spinner handler and getPremiumByMode
	 * call setModeYears only when the mode differs from this.
	 */
	private String oldMode = "";

	/**
	 * Sum assured derived from the entered text by CalculateSumAssured; Long.MIN_VALUE marks it as
	 * not computed since the text last changed, and setSumOption resets it to 0.
	 */
	private long sumAssured = Long.MIN_VALUE;
	protected boolean isSumInitlized;
	/**
	 * Fraction of a year covered by one installment of the current mode, paired with modeFactor
	 * (installments per year); both are set only by the two setModeYears methods.
	 */
	private double years = 1.00;
	private TextView sumHead_tv;
	private int modeFactor = 1;
	private ImageView img_info;
	private LinearLayout policyDuty_ll;
	private Spinner spinnerPolicyDuty;
	private Spinner spinnerAgeExtra;
	private Spinner spinnerPWB;
	private EditText txtName;
	/**
	 * Per-mode total premiums from the last getpremium run; sss_pre is written twice there, so it
	 * ends with the SSS value.
	 */
	private int yearly_pre = 0;
	private int halfyearly_pre = 0;
	private int quarterly_pre = 0;
	private int monthly_pre = 0;
	private int sss_pre = 0;
	private DefaultValues defVal;
	/**
	 * Bonus and FAB fields hold integers from defVal and are read back by getBonus and getFAB,
	 * which turn bad text into 0.
	 */
	private EditText txtBonus;
	private EditText txtFab;
	private EditText txtSumDAB;
	private EditText txtSumCIR;
	private EditText txtSumTR;

	// On Activity create get Values from Bundle and set into fields
	// Initialize Model for getting result from Model classe
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form);

		// The caller's bundle carries the PLAN_ADDED, AGE, NAME and PLAN_SPECIFIC entries that
		// enableDisabeAge and enableDisableButton read.
		bundle = getIntent().getBundleExtra("bundle");

		plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
		plan_tv.setText("833 (Jeevan Lakshya)");
		this.plan = 833;

		myPlanArray = new ArrayList<String>();
		myPlanNoArray = new ArrayList<String>();

		myPlanArray.add("833 (Jeevan Lakshya)");
		myPlanNoArray.add("833");

		// Create Plan Model
		String dbPath = "/data/data/" + getPackageName() + "/databases/";
		// The database path is built from the package name and reused by defVal and maturity;
		// calculatePreviewData builds the same path again.
		planModel = new PlanModel("RATES_ENDW", "CRITICAL", "TR833",
				"CRITICAL_PWB", "SLRIDERMAS", "PLANS", "REBATE", dbPath, plan);

		// defVal, validator and premiumCalculator all share this one planModel, so a value that
		// any handler sets on the model is seen by the others; they are built in this order
		// because each takes the ones before it.
		defVal = new ValuesPlan_14(getApplicationContext(), dbPath, planModel);

		// Create Plan Validator
		validator = new PlanValidator(getApplicationContext(), planModel, defVal);

		// Create Plan Premium Calculator
		premiumCalculator = new PremiumCalculator(getApplicationContext(), defVal, planModel,
				validator);

		// Creating object of DateCalc for retrieval of age using date
		// validation
		dateCalc = new DateCalc();

		// to print Medical requirements
		medical_req = new MedicalReq();

		// to calculate sum assured from maturity amount
		maturity = new GetMaturity(getApplicationContext(), dbPath);

		// initArrays must run before initFields because the age adapter is built from arrAge, and
		// listeners are added only after the views are bound; enableDisabeAge then preselects the
		// age from the bundle, so the age listener sees it.
		initArrays();
		initFields();
		addListeners();
		enableDisabeAge(bundle);
		enableDisableButton(bundle);

	}

	// .................................................................................................................................................
	// Initialize Array of AGES
	private void initArrays() {

		// Set Age

		minAge = defVal.getAgeMin();
		maxAge = defVal.getAgeMax();

		// Array for age
		arrAge = new String[maxAge - minAge + 1];
		// For example, with a minimum of 18 and a maximum of 60 the array has 43 entries, "18"
		// through "60".
		int startAge = minAge;
		for (int i = 0; i < arrAge.length; i++) {
			arrAge[i] = "" + (startAge++);
		}

	}

	// .................................................................................................................................................
	// Bind views and initialize values for Spinner
	private void initFields() {

		img_info = (ImageView) findViewById(R.id.info_imageView);

		spinnerAge = (Spinner) findViewById(R.id.age_spinner);
		spinnerAgeExtra = (Spinner) findViewById(R.id.age_ex_spinner);
		spinnerTerm = (Spinner) findViewById(R.id.term_spinner);
		spinnerPPT = (Spinner) findViewById(R.id.ppt_spinner);
		spinnerMode = (Spinner) findViewById(R.id.mode_spinner);
		spinnerPWB = (Spinner) findViewById(R.id.pwb_cir_spinner);
		spinnerStlmnt = (Spinner) findViewById(R.id.stlmnt_spinner);
		spinnerSumOption = (Spinner) findViewById(R.id.sumOption_spinner);
		spinnerPolicyDuty = (Spinner) findViewById(R.id.policyDuty_spinner);
		// Policy duty stays disabled until enableDisableDAB enables the DAB rider from
		// validateSumAssured or validateAge.
		spinnerPolicyDuty.setEnabled(false);

		policyDuty_ll = (LinearLayout) findViewById(R.id.policyDuty_ll);
		policyDuty_ll.setVisibility(View.VISIBLE);
		sumHead_tv = (TextView) findViewById(R.id.sum_txtv);

		
		// initialize and set array for age and mode

		adapterAge = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrAge);
		adapterAge.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		ArrayAdapter<String> spinnerModeArrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, defVal.getPlanModes());
		spinnerModeArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Term and PPT adapters are built later, when an age and then a term are selected.
		spinnerAge.setAdapter(adapterAge);
		spinnerMode.setAdapter(spinnerModeArrayAdapter);

		
		txtName = (EditText) findViewById(R.id.name_etxt);
		txtSumAssured = (EditText) findViewById(R.id.sum_etxt);
		txtDate = (EditText) findViewById(R.id.dob_eTxt);
		dateBtn = (ImageButton) findViewById(R.id.datePic);
		linLayoutTax = (LinearLayout) findViewById(R.id.tax_ll);

		etTax = (EditText) findViewById(R.id.tax_edit_text);
		// Tax defaults to 30 and is read by getTax into BIMData.setTax.
		etTax.setText(String.valueOf(30));

		// ///set the sum assured layouts

		txtSumDAB = (EditText) findViewById(R.id.dab_etxt);
		txtSumDAB.setTextColor(Color.BLACK);
		txtSumCIR = (EditText) findViewById(R.id.cir_etxt);
		txtSumCIR.setTextColor(Color.BLACK);
		txtSumTR = (EditText) findViewById(R.id.tr_etxt);
		txtSumTR.setTextColor(Color.BLACK);
		txtBonus = (EditText) findViewById(R.id.bonus_etxt);
		// Bonus and FAB start at 0 and are replaced from defVal when a term is chosen or the sum
		// assured changes.
		txtBonus.setText("0");
		txtFab = (EditText) findViewById(R.id.fab_etxt);
		txtFab.setText("0");
		btnBack = (Button) findViewById(R.id.button1);
		btnPreview = (Button) findViewById(R.id.preview_btn);
	}

	// .................................................................................................................................................
	// Register listener
	// 1. On ItemSelectedListener for Spinners
	// 2. OnFocusChangeListener for Textfields
	// 3. OnTouchListener for Button
	private void addListeners() {
		// The watchers clear the matching validated flag on every edit, so a value must be
		// revalidated on focus loss or by the buttons before it is accepted.
		txtSumAssured.addTextChangedListener(new MyTextWatcher(txtSumAssured));
		txtSumDAB.addTextChangedListener(new MyTextWatcher(txtSumDAB));
		txtSumTR.addTextChangedListener(new MyTextWatcher(txtSumTR));
		txtSumCIR.addTextChangedListener(new MyTextWatcher(txtSumCIR));

		// Listener for spinners
		spinnerTerm.setOnItemSelectedListener(this);
		spinnerMode.setOnItemSelectedListener(this);
		spinnerPWB.setOnItemSelectedListener(this);
		spinnerAge.setOnItemSelectedListener(this);
		spinnerStlmnt.setOnItemSelectedListener(this);
		spinnerSumOption.setOnItemSelectedListener(this);

		// Listener for Text field
		txtSumAssured.setOnFocusChangeListener(this);
		txtSumDAB.setOnFocusChangeListener(this);
		txtSumTR.setOnFocusChangeListener(this);
		txtSumCIR.setOnFocusChangeListener(this);

		// Listener of information
		img_info.setOnClickListener(this);

		// Listener for Text field
		txtDate.setOnFocusChangeListener(this);
		dateBtn.setOnClickListener(this);

		// Listener for click events
		btnBack.setOnClickListener(this);
		btnPreview.setOnClickListener(this);

		// Listener for Touch Events
		btnBack.setOnTouchListener(this);
		btnPreview.setOnTouchListener(this);

	}

	// .................................................................................................................................................
	// Method when goBack button is clicked
	// Set Data in BIM Object and pass into Bundle and send that bundle back to
	// first activity
	// for saving in database
	private void goBack() {

		// set validation for focusView.clearFocus
		if (focusedView != null) {
			focusedView.clearFocus();
		}
		// The current PPT, extra age and policy duty are copied into the model before the
		// validation flags are read and the result is built.
		planModel.setPpt(getPpt());
		planModel.setAgeExtra(getExtraAge());
		planModel.setPolicyDuty(getPolicyDuty());
		Intent intent = new Intent();
		Bundle myBundle = new Bundle();
		BIMData data = new BIMData();

		// set validation for goBack
		if (planModel.isSAValidated() && planModel.isDABValidated() && planModel.isTRValidated()
				&& planModel.isCIRValidated()) {
			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());
			if (getSumAssured() == 0) {
				Toast.makeText(getApplicationContext(), "Sum Assured Value Should Not be Zero.", Toast.LENGTH_SHORT)
						.show();
			} else {

				// reset calculator when CIR sum is below its minimum
				if (getCIRSum() < defVal.getCIRMin()) {
					premiumCalculator.resetPremiumCalculator();
				}

				// initializing BIM Data
				initBundle(data);
				myBundle.putSerializable("bim", data);
				intent.putExtra("bundle", myBundle);
				// The BIMData goes back under key "bim" inside a nested bundle stored under
				// "bundle", and finish closes this screen.
				setResult(RESULT_CANCELED, intent);
				finish();
			}
		}

	}

	// .................................................................................................................................................
	// Method when preview button is clicked
	// Set Data in BIM Object and pass into Bundle and send that bundle to
	// IdeaMixActivity
	// for show other plans which is selected by agent
	private void getPreview() {
		System.gc();
		// set validation for focusView.clearFocus
		if (focusedView != null) {
			focusedView.clearFocus();
		}
		// Mode and years are set on the model before the calculator is reset, so the premiums read
		// in initBundle use the selected mode.
		setModeYears();
		planModel.setMode(getMode());
		premiumCalculator.resetPremiumCalc();
		planModel.setPpt(getPpt());
		planModel.setAgeExtra(getExtraAge());
		planModel.setPolicyDuty(getPolicyDuty());
		// Medical requirements are computed from the sum assured and TR sum before BIMData is
		// filled; the static result travels in WSTask's bundle.
		getMedicalReq();
		BIMData data = new BIMData();

		if (planModel.isSAValidated() && planModel.isDABValidated() && planModel.isTRValidated()
				&& planModel.isCIRValidated()) {
			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());
			if (getSumAssured() == 0) {
				Toast.makeText(getApplicationContext(), "Sum Assured Value Should Not be Zero.", Toast.LENGTH_SHORT)
						.show();
			} else {

				// initializing BIM Data
				initBundle(data);

				// Get mode wise Premium
				getModeWisePremium();

				// Set through a static call on BIMData, not on this data object.
				BIMData.setTaxLimit(45000);

				// Passing Data to AsyncTask

				premiumData = new ArrayList<BIMData>();
				premiumData.add(data);

				// The task is attached to this activity before execute, so onPreExecute can show
				// its dialog on it; wsTask keeps the reference for onDestroy.
				WSTask myTask = new WSTask();
				myTask.attach(this);
				wsTask = myTask;
				myTask.execute();

			}
		}
	}

	// .................................................................................................................................................
	// This method initialize data in BIMData object and return
	private void initBundle(BIMData data) {
		// Copies inputs from the views and premiums from premiumCalculator into data. The sum
		// assured is narrowed to int, and the rider value is the rider premium plus the RWB
		// premium, rounded to the nearest whole number.
		data.setName(getName());
		data.setStrDate(getDate());
		data.setAge(getAge());
		data.setPlan(getPlan());
		data.setTerm(getTerm());
		data.setPpt(getPpt());
		data.setMode(getMode());
		data.setSumAssured((int) getSumAssured());
		data.setBasicPremium(premiumCalculator.getBasicPremium());
		data.setRiderPremium((int) Math.round(premiumCalculator.getRiderPremium() + premiumCalculator.getPremiumRWB()));

		// The total and the sub-year premium are each read right after a calculator reset, so
		// neither read starts from the state left by the previous one.
		premiumCalculator.resetPremiumCalculator();
		data.setTotalPremium(premiumCalculator.getTotalPremium());

		premiumCalculator.resetPremiumCalculator();
		data.setSecondPremium(premiumCalculator.getSubYearPremium());
		data.setSubYearPremium(premiumCalculator.getSubYearPremium());
		data.setAdvPreContinuation(planModel.isAdvPreContinuation());
		data.setAdvPreYr(planModel.getAdvPreYear());
		data.setAdvPreCount(planModel.getAdvPreCount());
		data.setBonus(getBonus());
		data.setFab(getFAB());
		data.setStlmntYr(getStlmntYr());
		data.setSumDAB((int) planModel.getSumDAB());
		data.setSumTR((int) planModel.getSumTR());
		BIMData.setTax(getTax());
		// modeFactor is stored before getModeWisePremium runs, because that sweep leaves
		// modeFactor at 12, the value for its last mode, SSS.
		data.setModeFactor(modeFactor);
		// Each rider premium is rounded to 0 decimals by CustomMath.round before the int cast.
		data.setDabPremium((int) CustomMath.round(premiumCalculator.getPremiumDAB(), 0));
		data.setCirPremium((int) CustomMath.round(premiumCalculator.getPremiumCIR(), 0));
		data.setTrPremium((int) CustomMath.round(premiumCalculator.getPremiumTermRider(), 0));

		// Fills modePremium with the six per-mode premiums and hands that list to data.
		getModeWisePremium();
		data.setModeWisePremium(modePremium);
		return;
	}

	// .................................................................................................................................................
	// Initialize PPT Spinner
	// .................................................................................................................................................
	// this method is to initialize Premium Paying Term .
	private void initPPTSpinner() {
		// defVal rebuilds its PPT list, which is called right after the term is stored on the
		// model, before the list is read; the new adapter replaces any earlier PPT choice.
		defVal.setPpt();
		String[] pptList = defVal.getPpt();
		ArrayAdapter<String> adapterPpt = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				pptList);
		adapterPpt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPPT.setAdapter(adapterPpt);
	}

	// .................................................................................................................................................
	// Initialize Term Spinner
	// this method is to initialize Terms.
	private void initTermSpinner() {
		// The model holds the current mode and age when defVal rebuilds the term list.
		planModel.setMode(getMode());

		defVal.setTerms();
		String[] term_List = defVal.getTerms();
		ArrayAdapter<String> adapterTerm = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				term_List);
		adapterTerm.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTerm.setAdapter(adapterTerm);
	}

	private void getMedicalReq() {
		// Age is passed for both age arguments; a result of at most one character is replaced by
		// "N/A".
		medical_reqired = medical_req.MedicalRequirements(this.plan, String.valueOf(getSumAssured()),
				String.valueOf(getTRSum()), String.valueOf(getAge()), String.valueOf(getAge()));
		if (medical_reqired.length() <= 1) {
			medical_reqired = "N/A";
		}

	}

	private void setModeYears() {
		// Sets years and modeFactor from the mode spinner; for example, Quarterly gives 0.25 and
		// 4, and all three monthly kinds give one twelfth and 12. An unmatched label leaves both
		// unchanged, but years is still written to the model.
		String selectedItem = spinnerMode.getSelectedItem().toString();
		if (selectedItem.equalsIgnoreCase("Yearly")) {
			years = 1.00;
			modeFactor = 1;
		} else if (selectedItem.equalsIgnoreCase("Half Yearly")) {
			years = 0.50;
			modeFactor = 2;
		} else if (selectedItem.equalsIgnoreCase("Quarterly")) {
			years = 0.25;
			modeFactor = 4;
		} else if (selectedItem.equalsIgnoreCase("Monthly")) {
			years = 0.08333333333333333;
			modeFactor = 12;
		} else if (selectedItem.equalsIgnoreCase("Monthly ECS")) {
			years = 0.08333333333333333;
			modeFactor = 12;
		} else if (selectedItem.equalsIgnoreCase("SSS")) {
			years = 0.08333333333333333;
			modeFactor = 12;
		}

		planModel.setModeYears(years);
	}

	// disable age spinner in case of ADDPLAN as only one age is required
	private void enableDisabeAge(Bundle bundle) {
		// When a plan is being added for an existing person, the age and name are copied from the
		// bundle and locked. An exception while copying is only printed, and the fields are locked
		// anyway.
		boolean isPlanAdded = bundle.getBoolean("PLAN_ADDED");
		if (isPlanAdded) {
			try {
				int age = bundle.getInt("AGE");

				// getPosition finds the age label by its string; an age outside arrAge gives -1.
				int pos = ((ArrayAdapter) spinnerAge.getAdapter()).getPosition(String.valueOf(age));
				spinnerAge.setSelection(pos);
				txtName.setText(bundle.getString("NAME"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		spinnerAge.setEnabled(!isPlanAdded);
		txtName.setEnabled(!isPlanAdded);
		txtName.setFocusable(!isPlanAdded);
		txtName.setFocusableInTouchMode(!isPlanAdded);
	}

	// Method for check whether is a plan specifi calculation or new
	private void enableDisableButton(Bundle bundle) {
		boolean isSpecific = this.bundle.getBoolean("PLAN_SPECIFIC");
		// A plan-specific calculation hides Back and shows Preview and the tax row.
		if (isSpecific) {
			btnBack.setVisibility(View.GONE);
			btnPreview.setVisibility(View.VISIBLE);
			linLayoutTax.setVisibility(View.VISIBLE);
		}
	}

	private void enableDisableCIR(boolean bln) {
		// Enabled, focusable and focusable-in-touch-mode are toggled together, so a disabled field
		// cannot take focus and trigger its focus-loss validation.
		txtSumCIR.setEnabled(bln);
		txtSumCIR.setFocusable(bln);
		txtSumCIR.setFocusableInTouchMode(bln);
	}

	private void enableDisableTR(boolean bln) {
		txtSumTR.setEnabled(bln);
		txtSumTR.setFocusable(bln);
		txtSumTR.setFocusableInTouchMode(bln);
	}

	private void enableDisableDAB(boolean bln) {
		txtSumDAB.setEnabled(bln);
		txtSumDAB.setFocusable(bln);
		txtSumDAB.setFocusableInTouchMode(bln);
		// Policy duty is enabled or disabled together with the DAB rider.
		spinnerPolicyDuty.setEnabled(bln);
	}

	// Method for getting current date as default current date of system date
	public String getDate() {
		// Returns today as day/month/year with no zero padding, adding 1 because Calendar months
		// are zero-based; for example, day 5 of month index 2 gives "5/3/" followed by the year.
		Calendar today = GregorianCalendar.getInstance();
		return String.valueOf(today.get(Calendar.DATE)) + "/" + String.valueOf(today.get(Calendar.MONTH) + 1) + "/"
				+ String.valueOf(today.get(Calendar.YEAR));
	}

	private void validateSumAssured() {
		long enteredSum = getSumAssured();
		// Runs the validator only when the sum differs from the last validated one and a term is
		// selected. An unchanged sum is simply marked valid again, and a changed sum with no term
		// selected does nothing.
		if (oldSumAssured != enteredSum && spinnerTerm.getSelectedItem() != null) {
			validator.validateSumAssured(enteredSum);
			if (!planModel.isSAValidated()) {
				// The focus request is posted so it runs after the current focus change completes,
				// which puts the cursor back in the rejected field.
				txtSumAssured.post(new Runnable() {
					@Override
					public void run() {
						txtSumAssured.requestFocus();
					}

				});
			} else {
				// TR is disabled for a sum below its minimum; the model's enable flags, set by the
				// validator, then decide each rider field's final state.
				if (getSumAssured() < defVal.getTRMin()) {
					enableDisableTR(false);
				}
				if (planModel.isEnableDAB()) {
					enableDisableDAB(true);
				} else {
					enableDisableDAB(false);
				}
				if (planModel.isEnableTR()) {
					enableDisableTR(true);
				} else {
					enableDisableTR(false);

				}
				if (planModel.isEnableCIR()) {
					enableDisableCIR(true);
				} else {
					enableDisableCIR(false);

				}
				// A new valid sum selects the FAB column, marks every rider valid, refreshes FAB,
				// and is remembered in oldSumAssured so the same sum is not validated twice.
				planModel.setFABColumn(enteredSum);
				planModel.setDABValidated(true);
				planModel.setTRValidated(true);
				planModel.setCIRValidated(true);
				setFABValue();
				oldSumAssured = enteredSum;
			}

		} else if (oldSumAssured == enteredSum) {
			planModel.setSAValidated(true);
		}
	}

	private void setBonusValue() {
		// defVal recomputes the bonus before it is read; this runs on each term selection.
		defVal.resetBonus();
		int bonusPer = defVal.getBonus();
		txtBonus.setText(String.valueOf(bonusPer));
	}

	private void setFABValue() {
		// FAB is read from defVal after the FAB column is set from the sum assured, so it follows
		// both the term and the sum.
		defVal.resetFab();
		int fab = defVal.getFab();
		txtFab.setText(String.valueOf(fab));
	}

	private void validateAge() {
		// Validates the age, then sets each rider field's enabled state from the model's enable
		// flags; each rider's validated flag is read after validation and written back to the
		// model.
		int age = getAge();
		validator.validateAge(age);
		if (planModel.isEnableDAB()) {
			enableDisableDAB(true);
		} else {
			enableDisableDAB(false);
		}
		boolean tempDAB = planModel.isDABValidated();
		planModel.setDABValidated(tempDAB);

		boolean tempTR = planModel.isTRValidated();
		if (planModel.isEnableTR()) {
			enableDisableTR(true);
		} else {
			enableDisableTR(false);

		}
		planModel.setTRValidated(tempTR);

		boolean tempCIR = planModel.isCIRValidated();
		if (planModel.isEnableCIR()) {
			enableDisableCIR(true);
		} else {
			enableDisableCIR(false);

		}
		planModel.setCIRValidated(tempCIR);
	}

	/**
	 * Last CIR sum that passed validation; -1 means none yet.
	 */
	private long oldSumCIR = -1;

	private void validateCIR() {
		long enteredSumCIR = getCIRSum();
		// Every focus loss revalidates, even when the sum is unchanged; a failure posts a focus
		// request back to the field.
		validator.validateCIR(enteredSumCIR);
		if (!planModel.isCIRValidated()) {
			txtSumCIR.post(new Runnable() {
				@Override
				public void run() {
					txtSumCIR.requestFocus();
				}

			});
		} else if (oldSumCIR != enteredSumCIR && planModel.isCIRValidated()) {
			oldSumCIR = enteredSumCIR;

		}
		// A CIR sum of 0 puts the PWB spinner back to its first item, matching the rule in the PWB
		// branch of onItemSelected.
		if (enteredSumCIR == 0) {
			spinnerPWB.setSelection(0);
		}

	}

	/**
	 * Last DAB sum that passed validation; -1 means none yet.
	 */
	private long oldSumDab = -1;

	private void validateDAB() {
		long eSumDAB = getDABSum();
		// Same pattern as validateCIR, without the PWB reset.
		validator.validateDAB(eSumDAB);
		if (!planModel.isDABValidated()) {
			txtSumDAB.post(new Runnable() {
				@Override
				public void run() {
					txtSumDAB.requestFocus();
				}

			});
		} else if (oldSumDab != eSumDAB && planModel.isDABValidated()) {

			oldSumDab = eSumDAB;
		}

	}

	/**
	 * Last TR sum that passed validation; -1 means none yet.
	 */
	private long oldSumTR = -1;

	private void validateTR() {
		long eSumTR = getTRSum();
		// Same pattern as validateCIR, without the PWB reset.
		validator.validateTR(eSumTR);
		if (!planModel.isTRValidated()) {
			txtSumTR.post(new Runnable() {
				@Override
				public void run() {

					txtSumTR.requestFocus();
				}

			});
		} else if (oldSumTR != eSumTR && planModel.isTRValidated()) {
			oldSumTR = eSumTR;
		}

	}

	public int getPlan() {
		return plan;
	}

	public String getMode() {
		return spinnerMode.getSelectedItem().toString();
	}

	public int getTax() {
		// Like the sum getters, empty or non-integer text gives 0.
		int tax = 0;
		try {
			tax = Integer.parseInt(etTax.getText().toString());
		} catch (Exception e) {

		}
		return tax;
	}

	public int getAge() {
		// Parses the selected label, which comes from arrAge.
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}

	public String getExtraAge() {
		return spinnerAgeExtra.getSelectedItem().toString();
	}

	private String getName() {
		return (txtName.getText() != null ? txtName.getText().toString() : "");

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
		// Empty or non-numeric text gives 0; the TR and CIR getters below work the same way.
		long sum = 0;
		try {
			sum = Long.parseLong(txtSumDAB.getText().toString());
		} catch (Exception e) {

		}
		return sum;
	}

	private long getTRSum() {
		long sum = 0;
		try {
			sum = Long.parseLong(txtSumTR.getText().toString());
		} catch (Exception e) {

		}
		return sum;
	}

	private long getCIRSum() {
		long sum = 0;
		try {
			sum = Long.parseLong(txtSumCIR.getText().toString());
		} catch (Exception e) {

		}
		return sum;
	}

	public String getPolicyDuty() {
		return spinnerPolicyDuty.getSelectedItem().toString();
	}

	private int getPpt() {
		// Unlike the sum getters, this parses the selected label directly and catches no bad or
		// missing value; getTerm and getStlmntYr work the same way.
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
		txtSumCIR.setText(value);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_plan_details, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Plan details opens PlanDetailActivity with the plan number as a string, and home acts as
		// Back; the superclass result is returned in every case.
		switch (item.getItemId()) {
		case R.id.plan_details:

			Intent myIntent = new Intent(getBaseContext(), PlanDetailActivity.class);
			Bundle myBundle = new Bundle();
			myBundle.putString("plan", String.valueOf(plan));
			myIntent.putExtras(myBundle);
			startActivity(myIntent);
			break;

		case android.R.id.home:
			onBackPressed();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	// .................................................................................................................................................
	// Override of onClick
	// Differ Between two button click event
	@Override
	public void onClick(View v) {
		// Back and Preview both check that the birth date gives an allowed age. If the sum assured
		// is not yet validated, CalculateSumAssured runs first, so a value typed without leaving
		// the field is still used.
		if (v.getId() == btnBack.getId()) {
			// set validation

			if (Utilities.isDateValidate(plan, getDateOfBirth(), minAge, maxAge)) {
				if (planModel.isSAValidated()) {
					goBack();
				} else {
					CalculateSumAssured();
					goBack();
				}
			} else {
				Toast.makeText(getApplicationContext(),
						"Please select age between " + String.valueOf(minAge) + " to " + String.valueOf(maxAge),
						Toast.LENGTH_SHORT).show();
			}

		} else if (v.getId() == img_info.getId()) {
			Intent myIntent = new Intent(getBaseContext(), PlanInfoDetails.class);
			Bundle myBundle = new Bundle();
			myBundle.putString("plan", String.valueOf(plan));
			myIntent.putExtras(myBundle);
			startActivity(myIntent);
		} else if (v.getId() == btnPreview.getId()) {
			// set validation

			if (Utilities.isDateValidate(plan, getDateOfBirth(), minAge, maxAge)) {
				if (planModel.isSAValidated()) {
					getPreview();
				} else {
					CalculateSumAssured();
					getPreview();
				}
			} else {
				Toast.makeText(getApplicationContext(),
						"Please select age between " + String.valueOf(minAge) + " to " + String.valueOf(maxAge),
						Toast.LENGTH_SHORT).show();
			}

		} else if (v.getId() == dateBtn.getId()) {
			// showDialog builds the picker through onCreateDialog with DATE_DIALOG_ID.
			showDialog(DATE_DIALOG_ID);
		}
	}

	// .................................................................................................................................................
	// Override of onTouch
	// Change button test color accordingly touch event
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

	// .................................................................................................................................................
	// Item selected Listener for spinner depends on View
	@Override
	public void onItemSelected(AdapterView<?> spinner, View arg1, int pos, long arg3) {
		if (spinner.getId() == spinnerMode.getId()) {
			// The model gets the new mode at once, but years and modeFactor change only when a
			// term is already selected and the mode differs from oldMode.
			mode = getMode();
			planModel.setMode(mode);
			if (oldMode != mode && spinnerTerm.getSelectedItem() != null) {
				setModeYears();
				oldMode = mode;
			}
		} else if (spinner.getId() == spinnerTerm.getId()) {

			// Stores the term and rebuilds PPT, bonus and FAB, then enables TR and CIR only when
			// the validator allows them; a rider that is not allowed is set to 0 and locked.
			term = getTerm();
			planModel.setTerm(term);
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
		} else if (spinner.getId() == spinnerPWB.getId()) {
			// YES counts only when a CIR sum is entered; with a CIR sum of 0 the spinner is put
			// back to its first item and the model flag stays false.
			boolean isWBSelected = false;
			if (spinnerPWB.getSelectedItem().toString().equalsIgnoreCase("YES")) {
				if (getCIRSum() == 0) {
					spinnerPWB.setSelection(0);

				} else {
					isWBSelected = true;
				}
			}

			planModel.setChkPWBSelected(isWBSelected);

		} else if (spinner.getId() == spinnerAge.getId()) {

			// The model gets the age before validateAge runs and before the term list is rebuilt,
			// so both see the new age.
			planModel.setAge(getAge());
			validateAge();
			initTermSpinner();
		} else if (spinner.getId() == spinnerSumOption.getId()) {
			// Relabels the sum field and clears it for the newly chosen meaning.
			setSumOption();

		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	// .................................................................................................................................................
	// Method for Focus change
	// Validate field depending on focus change
	// Show toast information for valid and invalid input
	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		if (v.getId() == txtSumAssured.getId()) {
			if (!hasFocus) {

				// Leaving the sum field turns its text into sumAssured according to the sum option
				// and validates it.
				CalculateSumAssured();

			} else if (hasFocus) {
				focusedView = txtSumAssured;
			}
		}

		if (v.getId() == txtSumDAB.getId()) {
			if (!hasFocus) {

				// Leaving a rider field validates it.
				validateDAB();

			} else if (hasFocus) {
				// On gaining focus, a validated rider field is refilled with the sum stored in the
				// model, replacing the text shown.
				if (planModel.isDABValidated()) {
					setDABValue(String.valueOf(planModel.getSumDAB()));
				}
				focusedView = txtSumDAB;
			}
		}

		if (v.getId() == txtSumTR.getId()) {
			if (!hasFocus) {

				validateTR();

			} else if (hasFocus) {
				if (planModel.isTRValidated()) {
					setTRValue(String.valueOf(planModel.getSumTR()));
				}
				focusedView = txtSumTR;
			}
		}
		if (v.getId() == txtSumCIR.getId()) {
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

	// setSumOption related changes in fields depending on spinner value

	private String getSumOptionValue() {
		return spinnerSumOption.getSelectedItem().toString();
	}

	private void setSumOption() {
		// Option labels are matched by substring in the order Sum, Premium, Maturity; clearing the
		// text and setting sumAssured to 0 force a new entry for the new meaning.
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

	private long getSumAssured() {

		// Returns the derived sum assured, not the field text; getEnteredSum reads the raw text.
		return sumAssured;
	}

	private void setSumAssured(long sumAssured) {
		this.sumAssured = sumAssured;
	}

	private long getEnteredSum() {
		// Raw number typed in the sum field; empty or non-numeric text gives 0.
		long sum = 0;
		try {
			sum = Long.parseLong(txtSumAssured.getText().toString());
		} catch (Exception e) {

		}
		return sum;
	}

	private void CalculateSumAssured() {

		// Turns the sum field into a sum assured according to the sum option, validates it, and
		// then refreshes FAB for the result.
		if (getSumOptionValue().contains("Sum")) {
			setSumAssured(getEnteredSum());
			validateSumAssured();
		} else if (getSumOptionValue().contains("Premium")) {

			// Under the Premium option the entered amount is one installment of the selected mode,
			// with All treated as Yearly. It is scaled by modeFactor to a yearly amount before the
			// calculator works back to a sum assured; for example, a Monthly entry of 1000 becomes
			// 12000.
			if (getMode().equalsIgnoreCase("All")) {
				setModeYears("Yearly");

				planModel.setMode("Yearly");
			} else {
				setModeYears(getMode());
				planModel.setMode(getMode());
			}
			planModel.setPpt(getPpt());
			planModel.setEntered_sum(getEnteredSum() * modeFactor);
			Long calculatedSum = premiumCalculator.calculateReverseSum();
			// A derived sum at or below the minimum is raised to the minimum; for example, with a
			// minimum of 100000, a derived 80000 becomes 100000. The Maturity branch does the
			// same.
			if (calculatedSum <= defVal.getSumAssuredMin()) {
				setSumAssured(defVal.getSumAssuredMin());
			} else {
				setSumAssured(calculatedSum);
			}
			validateSumAssured();
		} else if (getSumOptionValue().contains("Maturity")) {
			// calculate the sum assured which will result the maturity as
			// entered sum
			long calculatedSum = maturity.getSumFromMaturity(plan, getEnteredSum(), getTerm(), getBonus(), getFAB());
			if (calculatedSum <= defVal.getSumAssuredMin()) {
				setSumAssured(defVal.getSumAssuredMin());
			} else {
				setSumAssured(calculatedSum);
			}
			validateSumAssured();
		}
		// The FAB column is set from the final sum even when validation failed or no option
		// matched.
		planModel.setFABColumn(getSumAssured());
		setFABValue();

	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returns false, so the default editor action still runs.
		return false;
	}

	/**
	 * @return the premiumData
	 */
	public ArrayList<BIMData> getPremiumData() {
		return premiumData;
	}

	/**
	 * @return the array list of all the selected plans in detail
	 *         [serialNo,date,age,plan,term/ppt,mode,sumassured,basicpremium
	 *         ,rider,totalpremium,sumDAB,sumTR,secondpremium]
	 */
	private ArrayList<String[]> getTotalPlanDetails() {
		// Builds one row of 13 strings, in the order listed above with term and PPT joined as
		// term/ppt, for each BIMData marked for preview. serialNo advances for every entry, so the
		// first column is the entry's position plus one; an exception ends the loop and returns
		// the rows built so far.
		ArrayList<String[]> plans = new ArrayList<String[]>();
		int serialNo = 0;
		try {
			for (int i = 0; i < premiumData.size(); i++) {
				if (premiumData.get(i).isPreviewSelected()) {
					plans.add(new String[] { String.valueOf(serialNo + 1), String.valueOf(premiumData.get(i).getStrDate()),
							String.valueOf(premiumData.get(i).getAge()), String.valueOf(premiumData.get(i).getPlan()),
							String.valueOf(premiumData.get(i).getTerm()) + "/"
									+ String.valueOf(premiumData.get(i).getPpt()),
							String.valueOf(premiumData.get(i).getMode()),
							String.valueOf(premiumData.get(i).getSumAssured()),
							String.valueOf(premiumData.get(i).getBasicPremium()),
							String.valueOf(premiumData.get(i).getRiderPremium()),
							String.valueOf(premiumData.get(i).getTotalPremium()),
							String.valueOf(premiumData.get(i).getSumDAB()),
							String.valueOf(premiumData.get(i).getSumTR()),
							String.valueOf(premiumData.get(i).getSecondPremium()) });
				}

				serialNo++;
			}
		} catch (Exception e) {
		}

		return plans;
	}

	private String getDateOfBirth() {
		// The date picker writes this text in dd/MM/yyyy form.
		return txtDate.getText().toString();
	}

	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		// when dialog box is closed, below method will be called.
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
			// Stores the picked date in the fields, then writes it as dd/MM/yyyy and derives the
			// age from it.
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;

			String year = String.valueOf(selectedYear);
			String month = String.valueOf(selectedMonth + 1);
			String day = String.valueOf(selectedDay);

			// The stored month is zero-based, so an index below 9 means a one-digit month; for
			// example, index 2 becomes "03" and index 10 stays "11". A day below 10 also gets a
			// leading zero, so 7 becomes "07".
			month = ((En_833.this.month < 9) ? "0" + month : month);
			day = ((En_833.this.day < 10) ? "0" + day : day);

			txtDate.setText(day + "/" + month + "/" + year);
			// Moving the age spinner to the derived age lets the age handler run for it.
			getProperAge();

		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		// The picker opens on today's date; any other id gives null.
		switch (id) {
		case DATE_DIALOG_ID:
			// set date picker as current date
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			return new DatePickerDialog(this, datePickerListener, year, month, day);

		}
		return null;
	}

	private void getProperAge() {
		// dateCalc returns the age as a string for this plan. An out-of-range age shows a toast,
		// but the spinner is still moved to whatever position that string has in adapterAge.
		String age = dateCalc.getCurrentAge(this.plan, getDateOfBirth());
		if ((Integer.parseInt(age) < minAge) || (Integer.parseInt(age) > maxAge)) {
			Toast.makeText(getApplicationContext(),
					"Please select age between " + String.valueOf(minAge) + " to " + String.valueOf(maxAge),
					Toast.LENGTH_SHORT).show();
		}

		spinnerPos = adapterAge.getPosition(age);
		spinnerAge.setSelection(spinnerPos);
	}

	/**
	 * setting new premium for every mode 0-Yearly 1-HalfYearly
	 * 2-Quarterly 3-Monthly 4-Monthly ECS 5-SSS
	 **/
	private void getModeWisePremium() {

		// A new list is created on each call rather than clearing the old one.
		modePremium = new ArrayList<String>();

		// reset the calculator and collect the premium of every mode
		premiumCalculator.resetPremiumCalc();
		getpremium();

	}

	/**
	 * Adds the premium with service tax of every mode to modePremium
	 */
	public void getpremium() {

		// Prices the six modes in the fixed order of the field comment, adding each total with the
		// first service tax rate through Utilities.getPremiumWithST. The calculator is reset after
		// each mode, and the model's mode and modeFactor are left at the SSS values.
		yearly_pre = getPremiumByMode("Yearly");
		modePremium.add(Utilities.getPremiumWithST(yearly_pre, defVal.getServiceTax()[0]));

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
	 * @param newMode
	 *            the mode to calculate the premium for
	 * @return the total premium for that mode
	 */
	private int getPremiumByMode(String newMode) {
		int modeWisePremium;
		// Sets the mode on the model and, when it differs from oldMode, updates years and
		// modeFactor; the total premium is then read for that mode.
		planModel.setMode(newMode);
		if (this.oldMode != newMode) {
			setModeYears(newMode);
			this.oldMode = newMode;

		}

		modeWisePremium = premiumCalculator.getTotalPremium();
		return modeWisePremium;
	}

	private void setModeYears(String selectedItem) {

		// Same table as the spinner version, but for a given label; it is used when the mode being
		// priced is not the selected one.
		if (selectedItem.equalsIgnoreCase("Yearly")) {
			years = 1.00;
			modeFactor = 1;
		} else if (selectedItem.equalsIgnoreCase("Half Yearly")) {
			years = 0.50;
			modeFactor = 2;
		} else if (selectedItem.equalsIgnoreCase("Quarterly")) {
			years = 0.25;
			modeFactor = 4;
		} else if (selectedItem.equalsIgnoreCase("Monthly")) {
			years = 0.08333333333333333;
			modeFactor = 12;
		} else if (selectedItem.equalsIgnoreCase("Monthly ECS")) {
			years = 0.08333333333333333;
			modeFactor = 12;
		} else if (selectedItem.equalsIgnoreCase("SSS")) {
			years = 0.08333333333333333;
			modeFactor = 12;
		}

		planModel.setModeYears(years);
	}

	/**
	 * One watcher per sum field; it only clears validation flags and leaves validation to focus
	 * loss and the button handlers.
	 */
	class MyTextWatcher implements TextWatcher {

		private View view;

		public MyTextWatcher(View view) {
			this.view = view;
		}

		@Override
		public void afterTextChanged(Editable arg0) {
			if (view.getId() == En_833.this.txtSumAssured.getId()) {
				// Any edit to the sum field drops its validation and marks sumAssured as not
				// computed, so Back or Preview will call CalculateSumAssured first.
				planModel.setSAValidated(false);

				sumAssured = Long.MIN_VALUE;
				isSumInitlized = true;
				if (getSumAssured() >= defVal.getSumAssuredMin()) {

					validateSumAssured();
				}
			} else if (view.getId() == En_833.this.txtSumDAB.getId()) {
				// A rider field set to exactly "0" keeps its flag, so the term handler's reset of
				// a disallowed rider to 0 does not invalidate it.
				if (!txtSumDAB.getText().toString().equals("0")) {
					planModel.setDABValidated(false);
				}
			} else if (view.getId() == En_833.this.txtSumTR.getId()) {
				if (!txtSumTR.getText().toString().equals("0")) {
					planModel.setTRValidated(false);
				}
			} else if (view.getId() == En_833.this.txtSumCIR.getId()) {

				if (!txtSumCIR.getText().toString().equals("0")) {
					planModel.setCIRValidated(false);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

	}

	// calculate preview based on entered data , returns error message if error
	private static String calculatePreviewData(En_833 parent, Intent intent) {

		// Returns null on success, after putting the life-assured model into intent under "bun";
		// otherwise it returns the message to show. The calculator is kept in the static field,
		// and the plans count as calculated only when calculateSpecificPlan returns a positive
		// count.
		if (!parent.getPremiumData().isEmpty()) {
			Bundle myBundle = new Bundle();
			IdeaMixModel lifeAssured = new IdeaMixModel(parent.getPremiumData().get(0).getName(), parent
					.getPremiumData().get(0).getAge());
			String dbPath = "/data/data/" + parent.getPackageName() + "/databases/";
			calculator = new IdeaMixCalculator(parent.getApplicationContext(), dbPath, parent.getPremiumData(),
					lifeAssured);

			// Calculate Plans
			int count = calculator.calculateSpecificPlan();
			if (count > 0) {
				myBundle.putSerializable("model", lifeAssured);
				intent.putExtra("bun", myBundle);
				return null;
			} else {
				return "Please Correct your Values.";

			}
		} else {
			return "Please Fill Full Details for Plan Presentation!";
		}
	}

	// Background task that calculates the preview and opens IdeaMixActivity
	public static class WSTask extends AsyncTask<Void, Integer, Void> {

		/**
		 * The static task holds the activity only through attach, and detach on cancel drops it.
		 */
		private En_833 activity = null;
		private String exception = null;
		private Intent intent = null;
		private boolean isFinished;

		public void attach(En_833 activity) {
			this.activity = activity;
		}

		public void detach() {
			this.activity = null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is kept in the static myPd_ring so onDestroy can dismiss it.
			myPd_ring = ProgressDialog.show(activity, "Please wait", "Calculation in Process....", true);
			myPd_ring.setCancelable(true);
			myPd_ring.setInverseBackgroundForced(true);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Builds the intent for IdeaMixActivity, taking the plan lists, mode premiums and
			// medical text from the static fields and the plan rows from getTotalPlanDetails. The
			// extras are added even when calculatePreviewData returns a message.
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
			isFinished = true;
			myPd_ring.dismiss();
			// A message is shown as an alert; otherwise the presentation screen starts.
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

		/**
		 * @return the isFinished
		 */
		public boolean isFinished() {
			return isFinished;
		}

		/**
		 * Marks the task as finished
		 */
		public void setFinished() {
			this.isFinished = true;
		}

	}

	@Override
	protected void onDestroy() {
		if (wsTask != null) {
			// cancel(false) lets a running background step finish without interrupting it; the
			// static dialog is then dismissed and cleared so it does not outlive this activity.
			wsTask.cancel(false);
		}
		if (myPd_ring != null && myPd_ring.isShowing()) {
			myPd_ring.dismiss();
		}
		myPd_ring = null;
		super.onDestroy();
	}

}
