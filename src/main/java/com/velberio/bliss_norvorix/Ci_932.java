/*
 * Runs the input form for plan 932: it collects child and proposer details, validates the sum
 * assured and rider sums through PlanValidator, prices them with PremiumCalculator, and either
 * returns one BIMData record to the caller or opens a preview screen. Spinner, focus and text
 * listeners keep the shared PlanModel in step with the widgets. A new age revalidates and rebuilds
 * the term list, a new term rebuilds PPT, bonus, FAB and rider fields, and leaving a sum field
 * validates it. The sum field can hold a sum assured, a premium or a maturity amount, and
 * CalculateSumAssured turns any of these into a sum assured before validation. Preview fills
 * static lists and strings that the static WSTask reads on a background thread before it starts
 * IdeaMixActivity or shows an alert, so these must be written before the task executes.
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

public class Ci_932 extends Activity implements View.OnFocusChangeListener,
		AdapterView.OnItemSelectedListener, View.OnTouchListener, View.OnClickListener,TextView.OnEditorActionListener {

	// TextView
	private TextView plan_tv, sumHead_tv,pwb_tv,pro_age_tv,loyality_tv,cir_tv;
	private ImageView img_info;
	private Button btnPreview, btnBack;
	private CheckBox chkContinuation;
	private EditText txtDate, txtName, txtSumAssured, txtSumDAB, txtSumTR,
			txtSumCIR,etTax,loyality,txtBonus,txtFab;
	private LinearLayout linLayoutTax;
	/**
	 * plan is fixed to 932 in onCreate. minAge and maxAge bound the age spinner list. modeFactor
	 * is the number of instalments per year (1, 2, 4 or 12), set by setModeYears and used to scale
	 * an entered premium up to a yearly figure.
	 */
	private int plan, term, maxAge, minAge, modeFactor = 1;
	/**
	 * sumAssured is the computed sum assured, not the raw text, and Long.MIN_VALUE marks it as not
	 * yet computed. The old* values keep the last accepted sums, where -1 means none has been
	 * accepted yet.
	 */
	private long sumAssured = Long.MIN_VALUE, oldSumAssured = -1, oldSumDab = -1,
			oldSumTR = -1, oldSumCIR = -1;
	/**
	 * Fraction of a year per instalment for the current mode, for example 0.25 for Quarterly; it
	 * is passed to PlanModel.setModeYears.
	 */
	private double years = 1.0;
	private String[] arrAge;
	private ArrayAdapter<String> adapterAge;
	/**
	 * mode is the mode last read from the spinner; oldMode is the mode that setModeYears last ran
	 * for, in either the spinner handler or getPremiumByMode.
	 */
	private String mode, oldMode = "";
	private int oldTerm = -1;
	protected boolean isSumInitlized;

	private Bundle bundle;
	private ImageButton dateBtn;

	// Spinners
	private Spinner spinnerAge, spinnerProAge, spinnerTerm,spinnerPPT, spinnerMode, spinnerPWB, spinnerStlmnt,spinnerSumOption, spinnerAPYear,spinnerPreCount,spinnerAgeExtra;

	// ArrayList For Total Data
	private static ArrayList<String> modePremium, myPlanArray, myPlanNoArray;
	/**
	 * Static like the lists above so that the static WSTask can put it into the preview bundle;
	 * initBundle sets it through getMedicalReq.
	 */
	private static String medical_reqired;
	/**
	 * Holds the single BIMData built by getPreview. It stays null until then, and
	 * calculatePreviewData and getTotalPlanDetails read it.
	 */
	private ArrayList<BIMData> premiumData;

	// Premium Calculater Class
	private MedicalReq medical_req;
	private PremiumCalculator premiumCalculator;
	/**
	 * Shared state: the activity writes inputs into it, and after each validator call the
	 * validation and enable flags are read back from it.
	 */
	private PlanModel planModel;
	private PlanValidator validator;
	private DefaultValues defVal;
	// Calendar Switch
	private int year, spinnerPos;
	private int month, day;
	private DateCalc dateCalc;
	/**
	 * Per-mode totals from getpremium; sss_pre is written twice, first for Monthly ECS and then
	 * for SSS.
	 */
	private int yearly_pre, halfyearly_pre, quarterly_pre, monthly_pre,sss_pre;
	/**
	 * Static, and assigned on the background thread by calculatePreviewData.
	 */
	private static IdeaMixCalculator calculator;
	/**
	 * The sum field that last gained focus; goBack and getPreview clear its focus so its
	 * focus-lost validation runs first.
	 */
	private View focusedView;
	private GetMaturity maturity;
	/**
	 * Static so WSTask can show it and onDestroy can dismiss it.
	 */
	private static ProgressDialog myPd_ring;
	/**
	 * Kept only so onDestroy can cancel a running preview task.
	 */
	private WSTask wsTask;
	
	static final int DATE_DIALOG_ID = 0;
	/**
	 * Stores the picked date, writes it as dd/MM/yyyy and moves the age spinner to the matching
	 * age. DatePicker months are zero-based, so selectedMonth 8 gives "09" and 9 gives "10".
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;

			String strYear = String.valueOf(selectedYear);
			String strMonth = String.valueOf(selectedMonth + 1);
			String strDay = String.valueOf(selectedDay);

			// month is zero-based here, so month < 9 means a one-based month below 10, which needs
			// a leading zero.
			if (month < 9) {
				strMonth = "0" + strMonth;
			}
			if (day < 10) {
				strDay = "0" + strDay;
			}
			txtDate.setText(strDay + "/" + strMonth + "/" + strYear);
			// Changing the age spinner's selection fires onItemSelected, which revalidates the age
			// and rebuilds the term list.
			getProperAge();
		}
	};

	/**
	 * The order matters: the model, default values, validator and calculator must exist before
	 * initArrays and initFields read limits and lists from defVal. Views must be found before
	 * listeners are attached and before the bundle flags toggle them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loyality_form);
		// The caller's extra carries the PLAN_ADDED, AGE, NAME and PLAN_SPECIFIC values read by
		// the enable methods below.
		bundle = getIntent().getBundleExtra("bundle");

		// Setting Plan No
		plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
		plan_tv.setText("932 (New Children’s Money Back Plan)");
		plan = 932;

		// Reassigns the static lists, so they hold this activity's single plan entry.
		myPlanArray = new ArrayList<String>();
		myPlanNoArray = new ArrayList<String>();
		myPlanArray.add("932 (New Children’s Money Back Plan)");
		myPlanNoArray.add("932");

		// setting Tables for plan
		String dbPath = "/data/data/" + getPackageName() + "/databases/";
		planModel = new PlanModel(" RATES_MB", "CRITICAL", "TRNBN",
				"PWB_832", "SLRIDERMAS", "PLANS","REBATE", dbPath, plan);
		defVal = new ValuesPlan_14(getApplicationContext(), dbPath, planModel);
		validator = new PlanValidator(getApplicationContext(), planModel,
				defVal);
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
	 * Builds age labels from minAge to maxAge inclusive; limits 0 and 12 give 13 entries, "0" to
	 * "12". If maxAge is more than one below minAge, the size is negative and
	 * NegativeArraySizeException is thrown.
	 */
	private void initArrays() {
		
		minAge = defVal.getAgeMin();
		maxAge = defVal.getAgeMax();
		
		arrAge = new String[maxAge - minAge + 1];

		int index = 0;
		for (int i = minAge; i <= maxAge; i++) {
			arrAge[index] = String.valueOf(i);
			index++;
		}
	}

	/**
	 * Finds the views and sets adapters and starting text. It runs before addListeners, so the
	 * initial setText calls do not reach the text watchers.
	 */
	private void initFields() {
		// CheckBox
		img_info = (ImageView) findViewById(R.id.info_imageView);
		chkContinuation = (CheckBox) findViewById(R.id.conti_cb);
		
		// Spinners
		spinnerAge = (Spinner) findViewById(R.id.age_spinner);
		spinnerProAge = (Spinner) findViewById(R.id.pro_age_spinner);
		spinnerTerm = (Spinner) findViewById(R.id.term_spinner);
		spinnerPPT = (Spinner) findViewById(R.id.ppt_spinner);
		spinnerPreCount = (Spinner) findViewById(R.id.nop_spin);
		spinnerMode = (Spinner) findViewById(R.id.mode_spinner);
		spinnerAPYear=(Spinner)findViewById(R.id.year_spin);
		spinnerPWB=(Spinner)findViewById(R.id.pwb_cir_spinner);
		spinnerStlmnt=(Spinner)findViewById(R.id.stlmnt_spinner);
		spinnerSumOption = (Spinner) findViewById(R.id.sumOption_spinner);
		
		sumHead_tv =(TextView)findViewById(R.id.sum_txtv);
		pro_age_tv =(TextView)findViewById(R.id.pro_age_txtV);
		pro_age_tv.setVisibility(View.VISIBLE);
		cir_tv = (TextView) findViewById(R.id.cir_txtV);
		cir_tv.setVisibility(View.GONE);
		pwb_tv=(TextView)findViewById(R.id.pwb_txtV);
		pwb_tv.setText("PWB");
		loyality_tv=(TextView)findViewById(R.id.Loyality_txt);
		loyality_tv.setVisibility(View.GONE);
		
		adapterAge = new ArrayAdapter<String>(Ci_932.this,
				android.R.layout.simple_spinner_item, arrAge);
		adapterAge.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		ArrayAdapter<String> adptModes = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, defVal.getPlanModes());
		adptModes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// The PPT list is filled now, but the term spinner only gets an adapter once an age is
		// selected.
		initPPTSpinner();
		spinnerAge.setAdapter(adapterAge);
		spinnerMode.setAdapter(adptModes);
		
		// Proposer ages are fixed at 18 to 55.
		addItemsOnProAgeSpinner(spinnerProAge);
		spinnerProAge.setVisibility(View.VISIBLE);
		
        txtDate = (EditText) findViewById(R.id.dob_eTxt);
		dateBtn = (ImageButton) findViewById(R.id.datePic);

		// Seeds the model with the first listed mode, so calculations have a mode before the mode
		// spinner reports a selection.
		planModel.setMode(defVal.getPlanModes()[0]);
    	
		// Editext
		txtName = (EditText) findViewById(R.id.name_etxt);
  
		txtSumAssured = (EditText) findViewById(R.id.sum_etxt);
		
		linLayoutTax = (LinearLayout) findViewById(R.id.tax_ll);
		etTax = (EditText) findViewById(R.id.tax_edit_text);
		// getTax parses this and falls back to 0 when the field does not hold an integer.
		etTax.setText(String.valueOf(30));
		
		loyality = (EditText) findViewById(R.id.Loyality_etxt);
		loyality.setTextColor(Color.BLACK);
		loyality.setText("0");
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
		
		chkContinuation.setFocusable(false);
		chkContinuation.setFocusableInTouchMode(false);
		// Buttons
		btnPreview = (Button) findViewById(R.id.preview_btn);
		btnBack = (Button) findViewById(R.id.button1);
		
	}

	/**
	 * One MyTextWatcher per sum field lets afterTextChanged tell which field changed. The activity
	 * handles spinner, focus, click and touch events itself and tells the sources apart by view
	 * id.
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
		spinnerStlmnt.setOnItemSelectedListener(this);
		spinnerSumOption.setOnItemSelectedListener(this);
		
		txtSumAssured.setOnFocusChangeListener(this);
		txtSumDAB.setOnFocusChangeListener(this);
		txtSumTR.setOnFocusChangeListener(this);
		txtSumCIR.setOnFocusChangeListener(this);

		spinnerProAge.setOnItemSelectedListener(this); // For proposer age
		txtDate.setOnFocusChangeListener(this); // For date of birth
		
		dateBtn.setOnClickListener(this);
		img_info.setOnClickListener(this);
		// Button clicklistener
		btnBack.setOnClickListener(this);
		btnPreview.setOnClickListener(this);
		// Touch Listener
		btnBack.setOnTouchListener(this);
		btnPreview.setOnTouchListener(this);
		
		chkContinuation.setOnClickListener(this);
	}

	/**
	 * Returns the Form to Parent Activity
	 */
	private void goBack() {
		// Clearing focus fires onFocusChange(false) on the last edited sum field, so its
		// validation runs before values are read. focusedView is set only when a sum field gains
		// focus, so it stays null until one of them has had focus.
		if (focusedView != null) {
			focusedView.clearFocus();
		}
		// PPT is read from the spinner at this point because no listener tracks it.
		planModel.setPpt(this.getPpt());

		Intent returnIntent = new Intent();
		Bundle bundle = new Bundle();
		BIMData bim = new BIMData();

		// Needs a validated, non-zero sum assured. Otherwise only a toast is shown and the
		// activity stays open.
		if (planModel.isSAValidated() && getSumAssured() != 0) {
			planModel.setSumDAB(this.getDABSum());
			planModel.setSumCIR(this.getCIRSum());
			planModel.setSumTR(this.getTRSum());
			// Below the CIR minimum the calculator is reset before initBundle reads premiums from
			// it.
			if(getCIRSum() < defVal.getCIRMin()){
				premiumCalculator.resetPremiumCalculator();
			}
			initBundle(bim);
			bundle.putSerializable("bim", bim);
			returnIntent.putExtra("bundle", bundle);
			// The BIMData goes back to the caller under "bim" inside the "bundle" extra, with
			// result code RESULT_CANCELED.
			setResult(RESULT_CANCELED, returnIntent);
			finish();
		} else {
			Toast.makeText(getApplicationContext(),
				"Some values are Invalid." + "Enter right values." , Toast.LENGTH_SHORT)
					.show();
		}
	}

	

	/**
	 * Takes the same validation path as goBack, but instead of returning it builds the one-item
	 * premiumData list and starts WSTask.
	 */
	private void getPreview() {
		if (focusedView != null) {
			focusedView.clearFocus();
		}
		planModel.setPpt(this.getPpt());
		premiumCalculator.resetPremiumCalc();

		Intent returnIntent = new Intent();
		Bundle bundle = new Bundle();
		BIMData bim = new BIMData();

		if (planModel.isSAValidated() && (getSumAssured() != 0)) {
			planModel.setSumDAB(this.getDABSum());
			planModel.setSumCIR(this.getCIRSum());
			planModel.setSumTR(this.getTRSum());
			initBundle(bim);
			
			// Refills the static modePremium list that WSTask later puts into the bundle;
			// initBundle has already filled it once.
			getModeWisePremium();
			// Sets a static limit on BIMData before the background task uses the data.
			BIMData.setTaxLimit(45000);
			premiumData = new ArrayList<BIMData>();
			premiumData.add(bim);
			
			// The activity is attached before execute so onPreExecute has a context for the
			// progress dialog.
			WSTask task = new WSTask();
			task.attach(this);
			wsTask = task;
			task.execute();
			
		} else {
			Toast.makeText(getApplicationContext(),
					"Some values are Invalid." + "Enter right values.", Toast.LENGTH_SHORT)
					.show();

		}
	}

	// Initialize the Bimdata Parameter
	private void initBundle(BIMData bim) {
		
		// Writes inputs into planModel before any premium is read, because the calculator reads
		// from the model. CIR and DAB sums are set to 0 here, so the premiums below are computed
		// with them at zero.
		planModel.setParentAge(this.getPAge());
		planModel.setSumCIR(0L);
		planModel.setSumDAB(0L);
		planModel.setMode(this.getMode());
		// Sets years and modeFactor from the spinner mode; bim later records this modeFactor.
		setModeYears(getMode());
		
		bim.setLoyality(getLoyality());
		bim.setName(this.getName());
		bim.setStrDate(getDate());
		bim.setAge(this.getAge());
		bim.setChildAge(getAge());
		bim.setParentAge(getPAge());
		 
		bim.setPlan(this.getPlan());
		
		bim.setTerm(this.getTerm());
		bim.setPpt(this.getPpt());
		bim.setMode(this.getMode());
		bim.setSumAssured((int) this.getSumAssured());
		int basicPremium = premiumCalculator.getBasicPremium();
		bim.setBasicPremium(basicPremium);
		
		// Builds the medical text from this basic premium and term and stores it in the static
		// field that WSTask sends.
		medical_reqired = getMedicalReq(basicPremium,this.getTerm());  // Medical Requirement
		// The rider premium is the calculator's rider premium plus its RWB premium, rounded to the
		// nearest whole number.
		bim.setRiderPremium((int) Math.round(premiumCalculator
				.getRiderPremium() + premiumCalculator.getPremiumRWB()));
		bim.setTotalPremium(premiumCalculator.getTotalPremium());
		// The reset comes after the total premium is read and before getSubYearPremium, whose one
		// value fills both the second-premium and sub-year fields.
		premiumCalculator.resetPremiumCalculator();
		bim.setSecondPremium(premiumCalculator.getSubYearPremium());
		bim.setSubYearPremium(premiumCalculator.getSubYearPremium());
		bim.setBonus(this.getBonus());
		bim.setFab(this.getFAB());
		bim.setStlmntYr(this.getStlmntYr());
		// DAB and TR come from the model, so DAB is 0 after the reset at the top of this method.
		bim.setSumDAB((int) planModel.getSumDAB());
		bim.setSumTR((int) planModel.getSumTR());
		bim.setYieldOption(this.getYieldOption());
		bim.setServiceTax(defVal.getServiceTax());
		// Tax is stored statically on BIMData; getTax gives 0 for non-numeric text.
		BIMData.setTax(this.getTax());
		bim.setPwbTaken(planModel.isChkPWBSelected());
		bim.setModeFactor(modeFactor);
		// Setting DAB Age Restrictions
		bim.setDabAgeMax(defVal.getDABAgeMax());
		bim.setDabAgeMin(defVal.getDABAgeMin());
		bim.setCirAgeMax(defVal.getCIRAgeMax());
		bim.setCirAgeMin(defVal.getCIRAgeMin());
		
		bim.setTrAgeMax(defVal.getTRAgeMax());
		bim.setTrAgeMin(defVal.getTRAgeMin());
		
		bim.setDabPremium((int) CustomMath.round(premiumCalculator.getPremiumDAB(), 0));
		bim.setCirPremium((int) CustomMath.round(premiumCalculator.getPremiumCIR(), 0));
		bim.setTrPremium((int) CustomMath.round(premiumCalculator.getPremiumTermRider(), 0));
		
		// getpremium ends with the model's mode set to SSS, while bim keeps the spinner's mode.
		getModeWisePremium();
		bim.setModeWisePremium(modePremium);
	}

	//Get Yield Option
	private String getYieldOption() {
		// The yield spinner is looked up on each call and has no listener.
		Spinner spinner = (Spinner) findViewById(R.id.yield_spinner);
		return spinner.getSelectedItem().toString();
	}

	/**
	 * Builds the text shown on the preview. With PWB, the proposer is checked against basicPremium
	 * × (term − 1) at the proposer age: 10000 and term 15 give 140000. The child is checked
	 * against the sum assured and TR sum at the child age. When the child's part is empty the
	 * result is "N/A", whatever the proposer's part holds.
	 */
	private String getMedicalReq(int basicPremium, int term) {
		String medicalReq = "";
		/* Check for Medical Requirements */
		
		if (planModel.isChkPWBSelected()) {
			int proposerSAForMedreq = basicPremium*(term -1);
			String medicalReqProp = medical_req.MedicalRequirements(plan,String.valueOf(proposerSAForMedreq),
					String.valueOf(proposerSAForMedreq),String.valueOf(getPAge()),
					String.valueOf(getPAge()));
			
			if (!medicalReqProp.isEmpty()) {
				medicalReqProp = "For Proposer: " + medicalReqProp + "\n";
			}
			String medicalreqChild = medical_req.MedicalRequirements(plan,String.valueOf(getSumAssured()),
					String.valueOf(getTRSum()), String.valueOf(getAge()),
					String.valueOf(getAge()));
			if (!medicalreqChild.isEmpty()){
				medicalReq = medicalReqProp + "For Child: " + medicalreqChild;
			} else {
				medicalReq = "N/A";
			}
		} else {
			String medicalreqChild = medical_req.MedicalRequirements(plan,String.valueOf(getSumAssured()),
					String.valueOf(getTRSum()), String.valueOf(getAge()),
					String.valueOf(getAge()));
			if (!medicalreqChild.isEmpty()){
				medicalReq = "For Child: " + medicalreqChild;
			} else {
				medicalReq = "N/A";
			}
		}
		
		return medicalReq;
	}

	
	/**
	 * Calls defVal.setPpt before getPpt. It runs again on every term change, so the PPT list is
	 * rebuilt after each change.
	 */
	private void initPPTSpinner() {
		defVal.setPpt();
		String[] strArrPpt = defVal.getPpt();
 
		ArrayAdapter<String> adaptPPT = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, strArrPpt);
		adaptPPT.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPPT.setAdapter(adaptPPT); 
	}

	/**
	 * Called on each age selection, so the term choices are rebuilt whenever the age changes.
	 */
	private void initTermSpinner() {

		defVal.setTerms();
		String[] strArrayTerm = defVal.getTerms();

		ArrayAdapter<String> adptTerm = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, strArrayTerm);
		adptTerm.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTerm.setAdapter(adptTerm);

	}

	// ProposerAge
	private void addItemsOnProAgeSpinner(Spinner spinner) {
		// 18 to 55 inclusive gives 38 entries.
		List<String> list = new ArrayList<String>();
		for (int i = 18; i <= 55; i++) {
			list.add(String.valueOf(i));
		}

		ArrayAdapter<String> adpProAge = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		adpProAge.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adpProAge);
	}

	/**
	 * Reads the mode from the spinner and uses the same mapping as setModeYears(String). An
	 * unknown mode leaves years and modeFactor unchanged but still pushes years to the model.
	 */
	private void setModeYears() {
		
		String mode = spinnerMode.getSelectedItem().toString();
		
		if (mode.equalsIgnoreCase("Yearly")) {
			years = 1d;
			modeFactor = 1;
		} else if (mode.equalsIgnoreCase("Half Yearly")) {
			years = 0.5d;
			modeFactor = 2;
		} else if (mode.equalsIgnoreCase("Quarterly")) {
			years = .25d;
			modeFactor = 4;
		} else if (mode.equalsIgnoreCase("Monthly")) {
			// Monthly, Monthly ECS and SSS all pay 12 instalments a year.
			years = 0.08333333333333333d;  
			modeFactor = 12;
		}else if (mode.equalsIgnoreCase("Monthly ECS")) {
			years = 0.08333333333333333d;  
			modeFactor = 12;
		}else if (mode.equalsIgnoreCase("SSS"))
        {
         years = 0.08333333333333333d;  // 1/12
         modeFactor = 12;
        }
		planModel.setModeYears(years);
	}

	// Enable or disable proposer age and name when a plan was already added
	private void enableDisabeAge(Bundle bundle) {
		// When the caller reports a plan already added, the proposer age list becomes a single
		// item holding the passed AGE and the name is filled in. Both are then locked.
		// Bundle.getBoolean gives false for a missing key, which leaves both editable.
		boolean isPlanAdded = bundle.getBoolean("PLAN_ADDED");
		if (isPlanAdded) {
			try {
				String[] age = { String.valueOf(bundle.getInt("AGE")) };
				ArrayAdapter<String> adptAge = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, age);
				adptAge.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinnerProAge.setAdapter(adptAge);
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

	/**
	 * Reads PLAN_SPECIFIC from the activity's bundle field. When it is set, Back is hidden and
	 * Preview and the tax row are shown.
	 */
	private void enableDisableButton(Bundle bundle) {
		// LOGIC FOR PLAN COMPARED BY AGENT
		if (this.bundle.getBoolean("PLAN_SPECIFIC")) {
			btnBack.setVisibility(View.GONE);
			btnPreview.setVisibility(View.VISIBLE);
			linLayoutTax.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Disables the CIR field whatever flag is passed; initFields also hides the CIR row.
	 */
	private void enableDisableCIR(boolean isApplied) {
		txtSumCIR.setEnabled(false);
		txtSumCIR.setFocusable(false);
		txtSumCIR.setFocusableInTouchMode(false); 
	}

	/**
	 * Unlike DAB and CIR, the TR field follows the flag.
	 */
	private void enableDisableTR(boolean isApplied) {
		txtSumTR.setEnabled(isApplied);
		txtSumTR.setFocusable(isApplied);
		txtSumTR.setFocusableInTouchMode(isApplied);
	}
   
	/**
	 * Disables the DAB field whatever flag is passed; its text starts as "0".
	 */
	private void enableDisableDAB(boolean isApplied) {
		txtSumDAB.setEnabled(false);
		txtSumDAB.setFocusable(false);
		txtSumDAB.setFocusableInTouchMode(false);
	}

	/**
	 * Today's date as d/M/yyyy with no zero padding. Calendar months are zero-based, hence the +
	 * 1, so day 5 in month index 2 begins "5/3/".
	 */
	public String getDate() {
		java.util.Calendar cal = GregorianCalendar.getInstance();
		return cal.get(GregorianCalendar.DATE) + "/"
				+ (cal.get(GregorianCalendar.MONTH) + 1) + "/"
				+ cal.get(GregorianCalendar.YEAR);

	}

	/**
	 * Revalidates only when the sum differs from the last accepted one and a term is selected. A
	 * differing sum with no term changes nothing, and a sum equal to the last accepted one is
	 * marked valid without calling the validator.
	 */
	private void validateSumAssured() {
		long entered_sum = getSumAssured();
		if ((oldSumAssured != entered_sum) && (spinnerTerm.getSelectedItem() != null)) {
			
			validator.validateSumAssured(entered_sum);
			
			if (!planModel.isSAValidated()) {  
				// The focus request is posted so it runs after the current focus change ends,
				// which keeps the user on the invalid field.
				txtSumAssured.post(new Runnable() {
					public void run() {
						txtSumAssured.requestFocus(); 
					}
				});
			} else {
				
				// Sums under the TR minimum disable TR first, and the model's TR flag, applied two
				// lines below, sets the final state.
				if(getSumAssured() < defVal.getTRMin()){
					enableDisableTR(false);
				}
				enableDisableDAB(planModel.isEnableDAB());
				enableDisableTR(planModel.isEnableTR());
				enableDisableCIR(planModel.isEnableCIR());
				// The model's FAB column is set from this sum before setFABValue refreshes the FAB
				// field, and the rider flags are reset to valid for the new sum.
				planModel.setFABColumn(entered_sum);
				planModel.setDABValidated(true);
				planModel.setTRValidated(true);
				planModel.setCIRValidated(true);
				setFABValue();
				oldSumAssured = entered_sum;
			}
		} else if(oldSumAssured == entered_sum ) {
			planModel.setSAValidated(true);
		} 
	}
	

	/**
	 * Calls resetBonus, then getBonus, and shows the value in txtBonus, which getBonus() later
	 * parses back into bim.
	 */
	private void setBonusValue(){
		defVal.resetBonus();
		int bonus  = defVal.getBonus();
		txtBonus.setText(String.valueOf(bonus));
	}
	
	private void setFABValue(){
		defVal.resetFab();
		int fab = defVal.getFab();
		txtFab.setText(String.valueOf(fab));
	}
	
	
	/**
	 * Any parse failure, including empty text, gives 0; the same holds for getFAB, getTax,
	 * getLoyality and the three rider sums.
	 */
	private int getBonus(){
		int bonus = 0;
		try{
			bonus = Integer.parseInt(txtBonus.getText().toString());
		}catch(Exception e){
		}
		return bonus;
	}
	
	private int getFAB(){
		int fab = 0;
		try{
			fab = Integer.parseInt(txtFab.getText().toString());
		}catch(Exception e){
		}
		return fab;
	}

	/**
	 * Runs the validator for the new age, then applies the model's enable flags to the rider
	 * fields. Each rider's validated flag is read before its enable call and written back
	 * unchanged after it.
	 */
	private void validateAge() {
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

	/**
	 * On failure focus is posted back to the CIR field; on success the value is kept in oldSumCIR.
	 * validateDAB and validateTR follow the same pattern.
	 */
	private void validateCIR() {
		long entered_cir = getCIRSum();
		validator.validateCIR(entered_cir);
		if (!planModel.isCIRValidated()) {
			txtSumCIR.post(new Runnable() {
				public void run() {
					txtSumCIR.requestFocus();
				}
			});

		} else if (oldSumCIR != entered_cir && planModel.isCIRValidated()) {
			oldSumCIR = entered_cir;
		}
	}

	private void validateDAB() {
		long sumDAB = getDABSum();
		validator.validateDAB(sumDAB);
		if (!planModel.isDABValidated()) {
			txtSumDAB.post(new Runnable() {
				public void run() {
					txtSumDAB.requestFocus();
				}
			});

		} else if (oldSumDab != sumDAB && planModel.isDABValidated()) {
			oldSumDab = sumDAB;
		}
	}

	private void validateTR() {
		long Sum_TR = getTRSum();
		validator.validateTR(Sum_TR);
		if (!planModel.isTRValidated()) {
			txtSumTR.post(new Runnable() {
				public void run() {
					txtSumTR.requestFocus(); 
				}
			});

		} else if (oldSumTR != Sum_TR && planModel.isTRValidated()) {
			oldSumTR = Sum_TR;
		}
	}

	public int getPlan() {
		return this.plan;
	}

	public String getMode() {
		return spinnerMode.getSelectedItem().toString();
	}
	
	public int getTax() {
		int tax = 0;
		try {
			tax = Integer.parseInt(etTax.getText().toString());
		} catch (Exception e) {
		}
		return tax;
	}
	
	/**
	 * Parses the selected label. The proposer list holds only number strings, including the single
	 * AGE item set by enableDisabeAge.
	 */
	public int getPAge() {
		return Integer.parseInt(spinnerProAge.getSelectedItem().toString());
	}
	
	public int getAge() {
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}
	/**
	 * Gives an empty string when the field's text is null.
	 */
	private String getName() {
		EditText etName = (EditText) findViewById(R.id.name_etxt);
		return etName.getText() != null ? etName.getText().toString() : "";
	}

	private int getLoyality() {
		EditText etLoyality = (EditText) findViewById(R.id.Loyality_etxt);
		int loyality=0; 
		try{
			loyality = Integer.parseInt(etLoyality.getText().toString());
		}catch(Exception e){
		}
		return loyality;
	}
	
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
		return Integer.parseInt(spinnerPPT.getSelectedItem().toString());
	}

	private int getTerm() {
		return Integer.parseInt(spinnerTerm.getSelectedItem().toString());
	}

	private int getStlmntYr(){
		return Integer.parseInt(spinnerStlmnt.getSelectedItem().toString());
	}
	
	/**
	 * Writes "0" whatever is passed; MyTextWatcher leaves the DAB flag untouched for exactly that
	 * text. setCIRValue behaves the same for CIR.
	 */
	private void setDABValue(String DABValue) {
		txtSumDAB.setText("0");
	
	}

	/**
	 * Writes the given text; any value other than "0" clears the TR validated flag through the
	 * watcher.
	 */
	private void setTRValue(String TRValue) {	
		txtSumTR.setText(TRValue);
	}

	private void setCIRValue(String CIRValue) {
		txtSumCIR.setText("0");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_plan_details, menu);
		return true;
	}

	/**
	 * Plan details opens PlanDetailActivity with the plan number as a string, and the home button
	 * goes back.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.plan_details) {
			Intent intent = new Intent(getBaseContext(), PlanDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("plan", String.valueOf(plan));
			intent.putExtras(bundle);
			startActivity(intent);
		}else if (id == android.R.id.home){
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Back and Preview first check the date of birth against the age limits. If the sum is not yet
	 * validated, they compute it from the entry, and goBack or getPreview then checks the
	 * validated flag again.
	 */
	@Override
	public void onClick(View view) {
		if (view.getId() == btnBack.getId()) {
			if (Utilities.isDateValidate(plan,getDateOfBirth(), minAge, maxAge)) {
				if(planModel.isSAValidated()){
					goBack();
				}else{
					CalculateSumAssured();
					goBack();
				}
			} else {
				Toast.makeText(getApplicationContext(),
						"Please select age between " + String.valueOf(minAge)
								+ " to " + String.valueOf(maxAge),
						Toast.LENGTH_SHORT).show();
			}
			
		}else if (view.getId() == chkContinuation.getId()) {
			// Mirrors the checkbox state into the model's advance-premium continuation flag.
			if(chkContinuation.isChecked())
				planModel.setAdvPreContinuation(true);
			else
				planModel.setAdvPreContinuation(false);
		}
		else if(view.getId()==img_info.getId())
		{
			Intent intent = new Intent(getBaseContext(),
			PlanInfoDetails.class);
			Bundle bundle = new Bundle();
			bundle.putString("plan", String.valueOf(plan));
			intent.putExtras(bundle);
			startActivity(intent);
		}
		else if (view.getId() == btnPreview.getId()) {
			if (Utilities.isDateValidate(plan,getDateOfBirth(), minAge, maxAge)) {
				if(planModel.isSAValidated()){
					getPreview();
				}else{
					CalculateSumAssured();
					getPreview();
				}
			} else {
				Toast.makeText(getApplicationContext(),
						"Please select age between " + String.valueOf(minAge)
								+ " to " + String.valueOf(maxAge),
						Toast.LENGTH_SHORT).show();
			}
		} else if (view.getId() == dateBtn.getId()) {
			// The deprecated showDialog route ends in onCreateDialog with this id.
			showDialog(DATE_DIALOG_ID);
		}

	}

	/**
	 * The button text turns red while pressed and black on release. Returning false lets the click
	 * still fire.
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
	 * Dispatches by the id of the spinner that changed.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

		if (parent.getId() == spinnerMode.getId()) {
			mode = this.getMode();
			planModel.setMode(mode);
			
			// The mode reaches years and modeFactor only once a term exists; planModel gets the
			// mode either way.
			if (oldMode != mode && spinnerTerm.getSelectedItem() != null) {
				setModeYears();
				oldMode = mode;
			}
		}
		else if (parent.getId() == spinnerTerm.getId()) {
			// A term change rebuilds the PPT choices, bonus and FAB, and sets the TR and CIR
			// fields by applicability. A rider that does not apply is set to "0" before being
			// disabled, and the watcher keeps its flag for "0".
			term = this.getTerm();
			planModel.setTerm(term);
			initPPTSpinner();
			setBonusValue();
			setFABValue();
			//To apply TR
			if (validator.isTRApplicable()) {
				enableDisableTR(true);
				// Clearing focus fires the sum field's focus-lost handler, which recalculates the
				// sum when the age is validated.
				txtSumAssured.clearFocus();
			} else {
				txtSumTR.setText("0");
				enableDisableTR(false);
			}
			// To apply CIR.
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
			// PWB is on only when the selected label equals "YES", ignoring case.
			boolean isPWB = spinnerPWB.getSelectedItem().toString()
					.equalsIgnoreCase("YES");
			planModel.setChkPWBSelected(isPWB);
		}
		else if (parent.getId() == spinnerAge.getId()) {
			// An age change validates the age, rebuilds the term list, then shows or hides the
			// proposer fields.
			planModel.setAge(this.getAge());
			validateAge();
			initTermSpinner();
			updatePwbRider();
		} else if (parent.getId() == spinnerSumOption.getId()) {
			setSumOption();
		}
		else if (parent.getId() == spinnerProAge.getId()){
			// PWB is allowed only while term plus proposer age is at most 70. Term 20 with age 50
			// gives 70 and stays enabled; age 51 disables it and resets it to the first item.
			if(getTerm()+getPAge()<=70){
				spinnerPWB.setEnabled(true);
			}else{
				spinnerPWB.setEnabled(false);
				spinnerPWB.setSelection(0);
			}
		}
	}

	/**
	 * Under 18 the proposer age fields are shown and PWB is enabled. From 18 up they are hidden
	 * and PWB is reset to its first item, so age 17 shows them and 18 hides them.
	 */
	private void updatePwbRider() {
		if (getAge() < 18) {
			findViewById(R.id.pro_age_txtV).setVisibility(View.VISIBLE);
			spinnerProAge.setVisibility(View.VISIBLE);
			spinnerPWB.setEnabled(true);
		} else {
			findViewById(R.id.pro_age_txtV).setVisibility(View.GONE);
			spinnerProAge.setVisibility(View.GONE);
			spinnerPWB.setEnabled(false);
			spinnerPWB.setSelection(0);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> view) {

	}
	
	/**
	 * Losing focus validates the field, with sum assured only when the age is validated. Gaining
	 * focus records the field in focusedView so goBack and getPreview can clear it.
	 */
	@Override
	public void onFocusChange(View view, boolean hasFocus) {

		if (view.getId() == txtSumAssured.getId()) {
			
			if (!hasFocus && planModel.isAgeValidated()) {
					CalculateSumAssured();
			} else if (hasFocus) {
				focusedView = txtSumAssured;
			}
		} else if (view.getId() == txtSumDAB.getId()) {
			if (!hasFocus) {
				validateDAB();
			} else if (hasFocus) {
				// Both checks write "0" through setDABValue, which ignores the model value.
				if (planModel.isDABValidated()) {
					setDABValue(String.valueOf(planModel.getSumDAB()));
				}
				if (planModel.isDABValidated()) {
					setDABValue(String.valueOf(planModel.getSumDAB()));
				}
				focusedView = txtSumDAB;
			}
		} else if (view.getId() == txtSumTR.getId()) {
			if (!hasFocus) {
				validateTR();
			} else if (hasFocus) {
				// On focus, the field is reloaded with the model's TR sum if it is validated.
				if (planModel.isTRValidated()) {
					setTRValue(String.valueOf(planModel.getSumTR()));
				}
				focusedView = txtSumTR;
			}
		} else if (view.getId() == txtSumCIR.getId()) {
		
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

	/**
	 * Any edit to the sum field marks the sum assured unvalidated and clears the computed value. A
	 * rider edit marks that rider unvalidated unless the text is exactly "0", so zeroing a rider
	 * keeps its flag.
	 */
	class MyTextWatcher implements TextWatcher {

		private View view;

		public MyTextWatcher(View view) {
			this.view = view;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable editable) {

			if (view.getId() == txtSumAssured.getId()) {
				planModel.setSAValidated(false);
				// Resets the computed sum to the not-computed marker; CalculateSumAssured sets it
				// again on focus loss or on a button press.
				sumAssured = Long.MIN_VALUE;
				isSumInitlized = true;
				if (getSumAssured() >= defVal.getSumAssuredMin()) {
					validateSumAssured();
				}
			} else if (view.getId() == txtSumDAB.getId()) {

				if (!txtSumDAB.getText().toString().equals("0")) {
					planModel.setDABValidated(false);
				}
			} else if (view.getId() == txtSumTR.getId()) {
				// If TR sum is zero, do not validate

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

	private String getSumOptionValue() {
		return spinnerSumOption.getSelectedItem().toString();
	}
	
	/**
	 * Relabels the sum field by substring, checked in the order Sum, Premium, Maturity. It then
	 * clears the text, which goes through the watcher, and sets the computed sum to 0.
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
	 * Gives the computed sum, not the text: Long.MIN_VALUE after an edit and 0 after a sum-option
	 * change until CalculateSumAssured runs.
	 */
	private long getSumAssured() {
		return sumAssured;
	}

	private void setSumAssured(long sumAssured) {
		this.sumAssured = sumAssured;
	}

	/**
	 * The raw number typed in the sum field, or 0 if it does not parse as a long.
	 */
	private long getEnteredSum() {
		long enterdSum = 0;
		try {
			enterdSum = Long.parseLong(txtSumAssured.getText().toString());
		} catch (Exception e) {
		}
		return enterdSum;
	}

	// Method use to calculate sum assured
	private void CalculateSumAssured() {
		
		// Sum uses the entry as it is. Premium scales the instalment to a yearly amount with
		// modeFactor and reverse-calculates the sum. Maturity asks GetMaturity using term, bonus
		// and FAB.
		if (getSumOptionValue().contains("Sum")) {
			setSumAssured(getEnteredSum());
			validateSumAssured();
		} else if (getSumOptionValue().contains("Premium")) {
				// "All" is priced as Yearly, with modeFactor 1.
				if(getMode().equalsIgnoreCase("All")){
					setModeYears("Yearly");
					planModel.setMode("Yearly");
				} else {
					setModeYears(this.getMode());
					planModel.setMode(this.getMode());
				}
				planModel.setPpt(getPpt());
				// 1000 paid Quarterly becomes 4000 per year, the amount the reverse calculation
				// starts from.
				planModel.setEntered_sum(getEnteredSum() * modeFactor);
			
				Long sum = premiumCalculator.calculateReverseSum(); 
				// Results at or below the minimum are raised to it: 40000 with a minimum of 50000
				// becomes 50000.
				setSumAssured( sum <= defVal.getSumAssuredMin() ?  defVal.getSumAssuredMin() :  sum );
				validateSumAssured();
			
		} else if (getSumOptionValue().contains("Maturity")) {
			long enterdSumFromMaturity = maturity.getSumFromMaturity(getPlan(), getEnteredSum(), getTerm(),getBonus(), getFAB() );

			setSumAssured( enterdSumFromMaturity <= defVal.getSumAssuredMin() ?  defVal.getSumAssuredMin() : enterdSumFromMaturity );
			validateSumAssured();
		} 
		// Whichever path ran, FAB is refreshed for the final sum.
		planModel.setFABColumn(getSumAssured());
		setFABValue();
	}

	/**
	 * Null until getPreview has run.
	 */
	public ArrayList<BIMData> getPremiumData() {
		return premiumData;
	}

	/**
	 * One row per BIMData whose preview flag is set, numbered from 1, with term and PPT joined as
	 * "term/ppt" and service tax index 1 last. It goes to IdeaMixActivity under "plansDetails".
	 */
	private ArrayList<String[]> getTotalPlanDetails() {

		ArrayList<String[]> totalPlanList = new ArrayList<String[]>();
		// Any exception, such as a null list, stops the loop, and the rows built so far are
		// returned.
		try{
			for (int i = 0; i < premiumData.size(); i++) {
				if (premiumData.get(i).isPreviewSelected()) {
					String planDetails[] = new String[] {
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
					String.valueOf(premiumData.get(i).getServiceTax()[1]) };
					totalPlanList.add(planDetails);
				}
			}
		}catch(Exception e){
		}
		return totalPlanList;
	}


	private String getDateOfBirth() {
		return txtDate.getText().toString();
	}

	
	@Override
	@SuppressWarnings("deprecation")
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			// The picker opens on today's date each time; these locals shadow the fields the
			// listener sets.
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			return new DatePickerDialog(this,
					datePickerListener, year, month, day);
		}
		return null;
	}

	// Sets the age spinner from the date of birth
	private void getProperAge() {
		// DateCalc gives the age for the typed date. An age outside the limits shows a toast, and
		// ArrayAdapter.getPosition gives -1 for a label not in the list.
		String age = dateCalc.getCurrentAge(getPlan(), getDateOfBirth());
		if (Integer.parseInt(age) < minAge || Integer.parseInt(age) > maxAge) {
			Toast.makeText(
					getApplicationContext(),
					"Please select age between " + String.valueOf(minAge)
							+ " to " + String.valueOf(maxAge),
					Toast.LENGTH_SHORT).show();
		}
		spinnerPos = adapterAge.getPosition(age);
		spinnerAge.setSelection(spinnerPos);
	}
	
	// Calculate Mode Wise Premium
	private void getModeWisePremium() {
		
		// Starts a new static list and a reset calculator before getpremium fills it.
		modePremium = new ArrayList<String>();
		premiumCalculator.resetPremiumCalc();
		
		getpremium();
	}

	/**
	 * Totals six modes in the fixed order Yearly, Half Yearly, Quarterly, Monthly, Monthly ECS,
	 * SSS, so the list index follows that order. Each total gets service tax index 0 through
	 * Utilities, and the calculator is reset after each mode.
	 */
	public void getpremium() {
		yearly_pre = getPremiumByMode("Yearly");
		modePremium.add(Utilities.getPremiumWithST(yearly_pre,defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();
		
		halfyearly_pre = getPremiumByMode("Half Yearly");
		modePremium.add(Utilities.getPremiumWithST(halfyearly_pre,defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();


		quarterly_pre = getPremiumByMode("Quarterly");
		modePremium.add(Utilities.getPremiumWithST(quarterly_pre,defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();


		monthly_pre = getPremiumByMode("Monthly");
		modePremium.add(Utilities.getPremiumWithST(monthly_pre,defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();

		sss_pre = getPremiumByMode("Monthly ECS");
		modePremium.add(Utilities.getPremiumWithST(sss_pre,defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();
		
		sss_pre = getPremiumByMode("SSS");
		modePremium.add(Utilities.getPremiumWithST(sss_pre,defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();
	}

	//Returns Total Premium By Mode
	private int getPremiumByMode(String mode) {
		// Sets the model mode and, when it differs from oldMode, years and modeFactor, then reads
		// the total. oldMode ends at the last mode used, and the mode spinner handler compares
		// against it too.
		planModel.setMode(mode);
		if (oldMode != mode) {
			setModeYears(mode);
			oldMode = mode;
		}
		return premiumCalculator.getTotalPremium();
	}
	
	/**
	 * Maps a mode name to years and modeFactor: Half Yearly gives 0.5 and 2. An unmatched name
	 * keeps the previous values but still pushes years to the model.
	 */
	private void setModeYears(String mode) {
		
		if (mode.equalsIgnoreCase("Yearly")) {
			years = 1d;
			modeFactor = 1;
		} else if (mode.equalsIgnoreCase("Half Yearly")) {
			years = 0.5d;
			modeFactor = 2;
		} else if (mode.equalsIgnoreCase("Quarterly")) {
			years = .25d;
			modeFactor = 4;
		} else if (mode.equalsIgnoreCase("Monthly")) {
			years = 0.08333333333333333d; // 1/12
			modeFactor = 12;
		}else if (mode.equalsIgnoreCase("Monthly ECS")) {
			years = 0.08333333333333333d;  // 1/12
			modeFactor = 12;
		}else if (mode.equalsIgnoreCase("SSS")) {
			years = 0.08333333333333333d;  // 1/12
			modeFactor = 12;
		}
		planModel.setModeYears(years);
	}
	
	/**
	 * A cancelled task gets onCancelled instead of onPostExecute, which detaches it. The static
	 * dialog is dismissed and cleared so it does not outlive this activity.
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
	 * Returns false, which leaves any editor action to default handling.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}

	/*
	 * BACKGROUND ASYNCTASK TO GET PREVIEW OF THE DATA
	 */
	public static class WSTask extends AsyncTask<Void, Integer, Void> {

		/**
		 * As a static nested class the task has no hidden outer reference; it reaches the activity
		 * through attach and shared data through the static fields.
		 */
		private Ci_932 activity = null;
		/**
		 * A message for CustomAlert rather than a Throwable; null means the calculation succeeded.
		 */
		private String exception = null;
		private Intent intent = null;
		private boolean isFinished;

		public void attach(Ci_932 activity) {
			this.activity = activity;
		}

		public void detach() {
			this.activity = null;
		}

		/**
		 * Runs on the UI thread before the work and shows a cancelable, indeterminate dialog.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myPd_ring = ProgressDialog.show(activity, "Please wait",
					"Calculation in Process....", true);
			myPd_ring.setCancelable(true);
			myPd_ring.setInverseBackgroundForced(true);
		}

		/**
		 * Runs off the UI thread. It builds the target intent, runs calculatePreviewData, then
		 * packs the static plan lists, mode premiums, medical text and the row table, even when an
		 * error message came back.
		 */
		@Override
		protected Void doInBackground(Void... arg0) {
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

		/**
		 * Back on the UI thread: dismisses the dialog, then shows the error through CustomAlert or
		 * starts IdeaMixActivity.
		 */
		@Override
		protected void onPostExecute(Void unused) {
			super.onPostExecute(unused);
			isFinished = true;
			myPd_ring.dismiss();
			if (exception != null) {
				CustomAlert.getAlert(exception, activity);
			} else {
				activity.startActivity(intent);
			}
		}

		/**
		 * Drops the activity reference once the task is cancelled.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			detach();
		}

		/**
		 * True once onPostExecute has run or setFinished has been called.
		 */
		public boolean isFinished() {
			return isFinished;
		}

		public void setFinished() {
			isFinished = true;
		}

	}
	
	/**
	 * Gives null on success, or the message for the alert.
	 */
	private static String calculatePreviewData(Ci_932 activity,
			Intent intent) {
		// An empty list gives the fill-details message. Otherwise IdeaMixCalculator runs over the
		// whole list with a model seeded from the first entry's name and age.
		if (!activity.getPremiumData().isEmpty()) {

			Bundle bundle = new Bundle();
			IdeaMixModel model = new IdeaMixModel(activity
					.getPremiumData().get(0).getName(), activity
					.getPremiumData().get(0).getAge());

			String dbPath = "/data/data/"
					+ activity.getPackageName() + "/databases/";
			calculator = new IdeaMixCalculator(
					activity.getApplicationContext(), dbPath,
					activity.getPremiumData(), model);

			// A result above zero stores the model in the intent under "bun"; zero or below gives
			// the correct-values message.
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
	
}
