/*
 * Collects the inputs for one plan on an Android form (age, term, mode, sum assured and rider
 * sums), checks them through a shared PlanModel, and then either returns a BIMData result to the
 * caller or builds a preview in the background and opens IdeaMixActivity. PlanModel is the shared
 * state: PlanValidator writes validation and enable flags into it, PremiumCalculator reads from
 * it, and the activity reads the flags back to toggle fields and to decide whether it may leave.
 * Edits clear validation flags, losing focus triggers validation, and the back and preview paths
 * clear focus first so that this validation has run before any value is read. Sum assured is kept
 * in a field apart from its text box, and CalculateSumAssured fills it from the entered amount
 * according to the sum option. The preview path stores one BIMData in premiumData, then WSTask
 * builds the intent off the UI thread and either starts the preview screen or shows an alert.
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

/**
 * The activity is its own listener for focus, spinner, touch, click and editor events, and each
 * callback branches on the id of the view that fired it.
 */
public class Si_846 extends Activity implements View.OnFocusChangeListener, AdapterView.OnItemSelectedListener,
		View.OnTouchListener, View.OnClickListener, TextView.OnEditorActionListener {

	private Spinner spinnerPPT, spinnerTerm, spinnerPreCount, spinnerMode,
			spinnerAge, spinnerStlmnt, spinnerPWB, spinnerSumOption,
			spinnerAPYear, spinnerAgeExtra;
	private EditText txtSumAssured, etTax, txtSumDAB, txtSumTR, txtSumCIR,
			txtDate, txtName, txtBonus, txtFab,loyality;
	private DateCalc dateCalc;
	private TextView plan_tv, sumHead_tv;

	/**
	 * Static so that the static calculatePreviewData can assign it; it holds the calculator of the
	 * latest preview.
	 */
	private static IdeaMixCalculator calculator;
	/**
	 * Set only by getPreview, to a one-entry list, and null before that; WSTask reads it through
	 * getPremiumData.
	 */
	private ArrayList<BIMData> premiumData;
	private CheckBox chkContinuation;
	/**
	 * Id passed to showDialog and matched again in onCreateDialog.
	 */
	static final int DATE_DIALOG_ID = 0;
	/**
	 * The year, month and day last picked in the date dialog; month is zero-based, as DatePicker
	 * gives it.
	 */
	private int year;
	private int month;
	private int day;
	private String[] arrAge;
	private int minAge;
	private int maxAge;
	private int plan;
	private ArrayAdapter<String> adapterAge;
	private Button btnBack, btnPreview;
	private ImageButton dateBtn;
	private PremiumCalculator premiumCalculator;
	private ImageView img_info;
	private String mode;
	private PlanModel planModel;
	/**
	 * Static so the static WSTask can show and dismiss it; onDestroy dismisses it and sets it to
	 * null.
	 */
	private static ProgressDialog myPd_ring;
	private WSTask wsTask;
	private int term = 0;

	private TableRow bonus_tr, bonus_tr1, bonus_tr2;

	private LinearLayout linLayoutTax;
	private MedicalReq medical_req;
	private GetMaturity maturity;

	private Bundle bundle;

	/**
	 * Written by getMedicalReq before the task starts and read in doInBackground; it becomes "N/A"
	 * when the result has at most one character.
	 */
	private static String medical_reqired;

	/**
	 * One plan label and one plan number, rebuilt in onCreate and sent to the preview screen as
	 * string lists.
	 */
	private static ArrayList<String> myPlanArray, myPlanNoArray;
	private PlanValidator validator;
	private DefaultValues defVal;
	/**
	 * The value -1 means nothing has been accepted yet, so any first sum or term of 0 or more
	 * counts as a change.
	 */
	private long oldSumAssured = -1;
	private int oldTerm = -1;
	private long oldSumDab = -1;
	private long oldSumTR = -1;
	private long oldSumCIR = -1;
	private String oldMode = "";
	private int spinnerPos;
	protected boolean isSumInitlized;
	/**
	 * The sum assured actually used for validation and premiums, apart from the text box; it holds
	 * Long.MIN_VALUE until CalculateSumAssured or setSumOption sets it.
	 */
	private long sumAssured = Long.MIN_VALUE;
	/**
	 * The last sum or rider field that gained focus; it is cleared before leaving so that its
	 * focus-loss validation runs.
	 */
	private View focusedView;
	/**
	 * Instalment length in years and instalments per year for the current mode; both start at the
	 * yearly values 1 and 1.
	 */
	private double years = 1;
	private int modeFactor = 1;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loyality_form);

		// to get the Intent object
		this.bundle = getIntent().getBundleExtra("bundle");
		plan_tv = (TextView) findViewById(R.id.plan_no_txtv);

		plan_tv.setText("846 (JEEVAN UTKARSH) ");
		plan = 846;

		myPlanArray = new ArrayList<String>();
		myPlanNoArray = new ArrayList<String>();

		myPlanArray.add("846 (JEEVAN UTKARSH) ");
		myPlanNoArray.add("846");

		
		String path = "/data/data/" + getPackageName() + "/databases/";

		// The same PlanModel instance goes to the defaults, the validator and the calculator
		// below, so flags and values that one of them sets are seen by the others.
		planModel = new PlanModel(" RATES_SINGLE_846", "CRITICAL", "TRNBN",
				"CRITICAL_PWB", "SLRIDERMAS", "PLANS", "REBATE", path, plan);

		defVal = new ValuesPlan_14(this.getApplicationContext(), path, planModel);

		validator = new PlanValidator(this.getApplicationContext(), planModel,
				defVal);

		premiumCalculator = new PremiumCalculator(this.getApplicationContext(),
				defVal, planModel, validator);

		dateCalc = new DateCalc();

		medical_req = new MedicalReq();

		maturity = new GetMaturity(this.getApplicationContext(), path);

		// initArrays must run before initFields, which builds the age adapter from arrAge, and
		// listeners are attached only after every view has been found.
		initArrays();
		initFields();
		
		addListeners();
		

		// Both calls read the launching bundle directly, so the activity must be started with a
		// "bundle" extra.
		enableDisabeAge(bundle);
		enableDisableButton(bundle);

	}

	/**
	 * Builds the age choices as strings from minAge to maxAge inclusive; for example, min 5 and
	 * max 8 give "5", "6", "7", "8".
	 */
	private void initArrays() {
		minAge = defVal.getAgeMin();
		maxAge = defVal.getAgeMax();

		arrAge = new String[(maxAge - minAge) + 1];
		int index = 0;
		for (int i = minAge; i <= maxAge; i++) {
			arrAge[index] = String.valueOf(i);
			index++;
		}

	}

	private void initFields() {

		img_info = (ImageView) findViewById(R.id.info_imageView);
		chkContinuation = (CheckBox) findViewById(R.id.conti_cb);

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
		adapterAge
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		ArrayAdapter<String> adapterMode = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, defVal.getPlanModes());
		adapterMode
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Initialise PPT Spinners
		initPPTSpinner();

		spinnerAge.setAdapter(adapterAge);
		spinnerMode.setAdapter(adapterMode);

		txtDate = (EditText) findViewById(R.id.dob_eTxt);
		dateBtn = (ImageButton) findViewById(R.id.datePic);
		// The model starts on the first mode offered, which is also the spinner's first item.
		planModel.setMode(defVal.getPlanModes()[0]);

		txtName = (EditText) findViewById(R.id.name_etxt);
		txtSumAssured = (EditText) findViewById(R.id.sum_etxt);
		
		
		 
		linLayoutTax = (LinearLayout) findViewById(R.id.tax_ll);
		etTax = (EditText) findViewById(R.id.tax_edit_text);
		// The tax field starts at 30; getTax reads it and initBundle passes it to BIMData.setTax.
		etTax.setText(String.valueOf(30));
	
		// These texts are set before addListeners runs, so they do not fire the text watchers.
		this.loyality=(EditText)findViewById(R.id.Loyality_etxt);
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
		
		
		// The checkbox cannot take focus, so tapping it does not pull focus away from the field
		// being edited.
		chkContinuation.setFocusable(false);
		chkContinuation.setFocusableInTouchMode(false);

		btnPreview = (Button) findViewById(R.id.preview_btn);
		btnBack = (Button) findViewById(R.id.button1);

		bonus_tr = (TableRow) findViewById(R.id.bonus_tr);
		bonus_tr1 = (TableRow) findViewById(R.id.bonus_tr1);
		bonus_tr2 = (TableRow) findViewById(R.id.bonus_tr2);

		
		// The bonus rows stay hidden, but txtBonus and txtFab still hold values that getBonus and
		// getFAB read.
		bonus_tr.setVisibility(View.GONE);
		bonus_tr1.setVisibility(View.GONE);
		bonus_tr2.setVisibility(View.GONE);
	
	
	}

	/**
	 * Text watchers withdraw validation on edits, focus listeners validate when a field is left,
	 * and all listed spinners share onItemSelected.
	 */
	private void addListeners() {
		// Add Listeners
		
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
		txtDate.setOnFocusChangeListener(this);
		
		dateBtn.setOnClickListener(this);
		img_info.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnPreview.setOnClickListener(this);

		// The touch listeners only recolour the buttons; clicks still reach onClick because
		// onTouch returns false.
		btnBack.setOnTouchListener(this);
		btnPreview.setOnTouchListener(this);
		chkContinuation.setOnClickListener(this);
	}

	
	private void goBack() {
		
		// Clearing focus fires onFocusChange for the field being edited, so its validation updates
		// the model flags before they are checked below.
		if (focusedView != null)
			focusedView.clearFocus();
		
		planModel.setPpt(getPpt());

		Intent starterIntent = new Intent();
		Bundle b_premium = new Bundle();
		BIMData premiumData = new BIMData();
	
		// The calculator is reset before initBundle reads its premiums.
		premiumCalculator.resetPremiumCalculator();
		planModel.setAgeExtra(getExtraAge());

		// Leaves only when the sum, age and riders are validated and sum and age are non-zero;
		// otherwise a toast is shown and the form stays open.
		if (planModel.isSAValidated() == true && planModel.isAgeValidated() && planModel.isDABValidated() && planModel.isTRValidated() && getAge() != 0 && getSumAssured() != 0)
		{

			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());

			if (getCIRSum() < defVal.getCIRMin()) 
				premiumCalculator.resetPremiumCalculator();
	
			initBundle(premiumData);
	
			b_premium.putSerializable("bim", premiumData);
			starterIntent.putExtra("bundle", b_premium);
			// The result goes back with RESULT_CANCELED, and the BIMData is stored under "bim"
			// inside the "bundle" extra.
			setResult(Activity.RESULT_CANCELED, starterIntent);
			finish();
			
		} else
			Toast.makeText(getApplicationContext(),
					"Some values are Invalid.Enter right values.",
					Toast.LENGTH_SHORT).show();
	}

	private void getPreview() {
		
		if (focusedView != null)
			focusedView.clearFocus();

		planModel.setPpt(getPpt());

		// The medical text is computed before the task starts because doInBackground reads the
		// static medical_reqired.
		getMedicalReq();

		Intent starterIntent = new Intent();
		Bundle b_premium = new Bundle();
		BIMData premiumData = new BIMData();


		premiumCalculator.resetPremiumCalculator();

		planModel.setAgeExtra(getExtraAge());
		if (planModel.isSAValidated() && planModel.isAgeValidated() && planModel.isDABValidated() && planModel.isTRValidated() && getAge() != 0 && getSumAssured() != 0) {

			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());

			initBundle(premiumData);
			// The tax limit is set on the BIMData class, not on this instance.
			BIMData.setTaxLimit(45000);
			// Each preview replaces premiumData with a one-entry list, which calculatePreviewData
			// and getTotalPlanDetails later read from the task.
			this.premiumData = new ArrayList<BIMData>();
			this.premiumData.add(premiumData);
			// run the plan calculation on a background thread
			WSTask task = new WSTask();
			// The task gets the activity before execute, because onPreExecute uses it as the
			// context of the progress dialog.
			task.attach(Si_846.this);
			wsTask = task;
			task.execute();
	
		}	else
			Toast.makeText(getApplicationContext(),
					"Some values are Invalid.Enter right values.",
					Toast.LENGTH_SHORT).show();
	}

	/**
	 * Copies form values and calculator results into the given BIMData; rider sums come from
	 * planModel, rider age limits from defVal and premiums from premiumCalculator as they stand at
	 * the time of the call.
	 */
	private void initBundle(BIMData premiumData) {

		premiumData.setLoyality(getLoyality());
		premiumData.setName(getName());
		premiumData.setStrDate(getDate());
		premiumData.setAge(getAge());
		premiumData.setPlan(getPlan());
		premiumData.setTerm(getTerm());
		premiumData.setPpt(getPpt());
		premiumData.setMode(getMode());
		premiumData.setSumAssured((int) getSumAssured());

		premiumData.setBasicPremium(premiumCalculator.getBasicPremium());
		// The rider premium adds the rider and RWB premiums and rounds to a whole number; for
		// example, 120.4 + 30.3 = 150.7 gives 151.
		premiumData.setRiderPremium((int) (Math.round(premiumCalculator
				.getRiderPremium() + premiumCalculator.getPremiumRWB())));
		premiumData.setTotalPremium(premiumCalculator.getTotalPremium());
		premiumData.setSubYearPremium(premiumCalculator
				.getSubYearPremium());
		
		premiumData.setBonus(getBonus());
		premiumData.setFab(defVal.getFab());
		premiumData.setStlmntYr(getStlmntYr());
		
		premiumData.setSumDAB((int) planModel.getSumDAB());
		premiumData.setSumTR((int) planModel.getSumTR());
		BIMData.setTax(getTax());
		premiumData.setModeFactor(modeFactor);
		
		premiumData.setDabAgeMax(defVal.getDABAgeMax());
		premiumData.setDabAgeMin(defVal.getDABAgeMin());
		premiumData.setCirAgeMax(defVal.getCIRAgeMax());
		premiumData.setCirAgeMin(defVal.getCIRAgeMin());
		premiumData.setTrAgeMax(defVal.getTRAgeMax());
		premiumData.setTrAgeMin(defVal.getTRAgeMin());
		
		// Each rider premium is rounded to 0 decimals with CustomMath.round and then cast to int.
		premiumData.setDabPremium((int) CustomMath.round(
				premiumCalculator.getPremiumDAB(), 0));
		premiumData.setCirPremium((int) CustomMath.round(
				premiumCalculator.getPremiumCIR(), 0));
		premiumData.setTrPremium((int) CustomMath.round(
				premiumCalculator.getPremiumTermRider(), 0));
	}

	private void getMedicalReq() {
		// Passes nine times the sum assured and the age, each twice; for example, a sum of 100000
		// is sent as "900000".
		medical_reqired = medical_req.MedicalRequirements(
				String.valueOf(getSumAssured() * 9),
				String.valueOf(getSumAssured() * 9), String.valueOf(getAge()),
				String.valueOf(getAge()));
		if (medical_reqired.length() <= 1) {
			medical_reqired = "N/A";
		}
	}

	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		// when dialog box is closed, below method will be called.
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;

			// Set the Selected Date in the date field
			int actualMonth = month + 1;

			String dayToDisplay = String.valueOf(day);
			String monthToDisplay = String.valueOf(actualMonth);
			String yearToDisplay = String.valueOf(year);

			if (month < 9)
				monthToDisplay = "0" + monthToDisplay;

			if (day < 10)
				dayToDisplay = "0" + dayToDisplay;

			txtDate.setText(dayToDisplay + "/" + monthToDisplay + "/"
					+ yearToDisplay);
			// The picked date then drives the age spinner through getProperAge.
			getProperAge();

		}
	};

	/**
	 * Offers the single PPT value "1" and hands defVal the same array that backs the spinner.
	 */
	private void initPPTSpinner() // Initiliase PPT Spinner
	{

		String[] _ppts = { "1" };
		defVal.setPpt(_ppts);

		ArrayAdapter<String> adapterPPT = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, _ppts);
		adapterPPT
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerPPT.setAdapter(adapterPPT);
	}

	/**
	 * defVal recomputes its terms before they are read; this runs on every age selection and
	 * replaces the previous term adapter.
	 */
	private void initTermSpinner() // Initiliase Term Spinner
	{

		defVal.setTerms();
		String[] terms = defVal.getTerms();

		ArrayAdapter<String> adapterTerm = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, terms);
		adapterTerm
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTerm.setAdapter(adapterTerm);
	}

	
	/**
	 * Maps the selected mode to the length of one instalment in years and to the instalments per
	 * year; for example, Quarterly gives 0.25 and 4, and Monthly, Monthly ECS and SSS all give
	 * 1/12 and 12. A mode not listed leaves both values as they were, and only years is passed to
	 * planModel.
	 */
	private void setModeYears() {
		
		String currentMode = spinnerMode.getSelectedItem().toString();
		
		if (currentMode.equalsIgnoreCase("Yearly")) {
			years = 1.0;
			modeFactor = 1;
			
		} else if (currentMode.equalsIgnoreCase("Half Yearly")) {
			years = 0.5;
			modeFactor = 2;
			
		} else if (currentMode.equalsIgnoreCase("Quarterly")) {
			years = 0.25;
			modeFactor = 4;
			
		} else if (currentMode.equalsIgnoreCase("Monthly")) {
			years = (double) 1 / 12;
			modeFactor = 12;
		
		} else if (currentMode.equalsIgnoreCase("Monthly ECS")) {
			years = (double) 1 / 12;
			modeFactor = 12;
			
		} else if (currentMode.equalsIgnoreCase("SSS")) {
			years = (double) 1 / 12;
			modeFactor = 12;
			
		}
		planModel.setModeYears(years);
	}

	/**
	 * When the bundle says a plan was already added, age and name are taken from it and locked;
	 * otherwise both stay editable.
	 */
	private void enableDisabeAge(Bundle bundle) {
		boolean isPlanPresent = bundle.getBoolean("PLAN_ADDED");

		if (isPlanPresent) {
			try {
				int age = bundle.getInt("AGE");
				@SuppressWarnings("unchecked")
				ArrayAdapter<String> adapter = (ArrayAdapter<String>) spinnerAge
						.getAdapter();

				int spinnerPosition = adapter.getPosition(String.valueOf(age));
				spinnerAge.setSelection(spinnerPosition);

				txtName.setText(bundle.getString("NAME"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		spinnerAge.setEnabled(!isPlanPresent);
		txtName.setEnabled(!isPlanPresent);
		txtName.setFocusable(!isPlanPresent);
		txtName.setFocusableInTouchMode(!isPlanPresent);

	}

	/**
	 * Only a true PLAN_SPECIFIC hides Back and shows Preview and the tax row; otherwise the layout
	 * keeps its own visibility.
	 */
	private void enableDisableButton(Bundle bundle) {

		boolean isPlanSpecific = true;
		isPlanSpecific = bundle.getBoolean("PLAN_SPECIFIC");

		if (isPlanSpecific) {

			btnBack.setVisibility(View.GONE);
			btnPreview.setVisibility(View.VISIBLE);
			linLayoutTax.setVisibility(View.VISIBLE);

		}

	}

	private void enableDisableCIR(boolean enable) {
		txtSumCIR.setEnabled(false);
		txtSumCIR.setFocusable(false);
		txtSumCIR.setFocusableInTouchMode(false);
	}

	/**
	 * Enabled state and focusability change together, so a disabled field cannot take focus.
	 */
	private void enableDisableTR(boolean enable) {
		txtSumTR.setEnabled(enable);
		txtSumTR.setFocusable(enable);
		txtSumTR.setFocusableInTouchMode(enable);
	}

	private void enableDisableDAB(boolean enable) {
		txtSumDAB.setEnabled(enable);
		txtSumDAB.setFocusable(enable);
		txtSumDAB.setFocusableInTouchMode(enable);
	}

	/**
	 * Today's date as day/month/year without zero padding; the month gets 1 added because Calendar
	 * months start at 0.
	 */
	public String getDate() {
		Calendar cal = GregorianCalendar.getInstance();

		return (cal.get(Calendar.DATE) + "/" + (cal.get(Calendar.MONTH) + 1)
				+ "/" + cal.get(Calendar.YEAR));
	}

	private void validateSumAssured() {
			long newSumAssured = getSumAssured();

			// Only a sum that differs from the last accepted one is validated; oldSumAssured
			// changes only on success, so a rejected sum is checked again next time.
			if (oldSumAssured != newSumAssured) {

				// Nothing is validated until a term is selected, and the term spinner is filled
				// only after an age is chosen.
				if (spinnerTerm.getSelectedItem() != null) {
					validator.validateSumAssured(newSumAssured);
				
					if (!planModel.isSAValidated()) {

						// The focus request is posted so that it runs after the current focus
						// change has finished, which returns the user to the field.
						txtSumAssured.post(new Runnable() {
							public void run() {
								txtSumAssured.requestFocus();
							}
						});
					} else {

						if (getSumAssured() < defVal.getTRMin())
							enableDisableTR(false);

						// The rider fields follow the enable flags the validator has just written,
						// and the DAB text is replaced by the model's DAB sum.
						enableDisableDAB(planModel.isEnableDAB());
						setDABValue(String.valueOf(planModel.getSumDAB()));
						enableDisableTR(planModel.isEnableTR());
						enableDisableCIR(planModel.isEnableCIR());

						// Once the sum is accepted, the FAB column follows it. DAB, just reset
						// above, and CIR start out validated; a TR sum is checked again for the
						// new sum.
						planModel.setFABColumn(newSumAssured);
						planModel.setDABValidated(true);
						if (txtSumTR.isEnabled() && getTRSum() != 0) {
							validator.validateTR(getTRSum());
						} else {
							planModel.setTRValidated(true);
						}
						planModel.setCIRValidated(true);

						setFABValue();

						oldSumAssured = newSumAssured;
					}

				}

			}else if (oldSumAssured == newSumAssured) {
			planModel.setSAValidated(true);
			}

	}
/**
 * defVal recomputes the bonus before it is read and shown in the hidden bonus field.
 */
private void setBonusValue() {
		
		defVal.resetBonus();
		int bonus = defVal.getBonus();

		txtBonus.setText(String.valueOf(bonus));
		
	}
	/**
	 * defVal recomputes FAB before it is shown; callers that change the sum call
	 * planModel.setFABColumn first.
	 */
	private void setFABValue() {
		
		defVal.resetFab();
		int fab = defVal.getFab();

		txtFab.setText(String.valueOf(fab));
		
	}


	/**
	 * The validator sets age validity and rider enable flags, and the TR and CIR validation flags
	 * are put back to their values from before their fields were toggled.
	 */
	private void validateAge() 
	{
		validator.validateAge(getAge());
		
		enableDisableDAB(planModel.isEnableDAB());	
		boolean dabValid = planModel.isDABValidated();
		planModel.setDABValidated(dabValid);
			
		boolean trValid = planModel.isTRValidated();
		enableDisableTR(planModel.isEnableTR());
		planModel.setTRValidated(trValid);
		
		boolean cirValid = planModel.isCIRValidated();
		enableDisableCIR(planModel.isEnableCIR());
		planModel.setCIRValidated(cirValid);
		
	}

	/**
	 * Validates the CIR sum, sends focus back to the field when it fails, and remembers the last
	 * accepted value when it passes.
	 */
	private void validateCIR() 
	{
			
			long currentCIR = getCIRSum();
			validator.validateCIR(currentCIR);
			if (! planModel.isCIRValidated())
			{
				txtSumCIR.post(new Runnable() 
				{
		        	   public void run() 
		        	   {
		        		   txtSumCIR.requestFocus();
		        	   }
		        	});
			}	
			else
			{
				if (oldSumCIR != currentCIR && planModel.isCIRValidated()) 
				{
						oldSumCIR = currentCIR;
				}
			}
			
			// A zero CIR sum resets PWB to its first entry, in line with onItemSelected, which
			// does not keep "YES" without a CIR sum.
			if (currentCIR == 0) 
			{
				spinnerPWB.setSelection(0);
			}
			
	}

	/**
	 * Follows the same pattern as validateCIR for the DAB sum: focus goes back on failure, and the
	 * accepted value is recorded on success.
	 */
	private void validateDAB() 
	{
			long currentDab = getDABSum();
				validator.validateDAB(currentDab);
				if (!planModel.isDABValidated()) 
				{
		        	txtSumDAB.post(new Runnable() 
		        	{
		        	   public void run() 
		        	   {
		        		   txtSumDAB.requestFocus();
		        	   }
		        	});		   
				}
				else
				{
					if (oldSumDab != currentDab && 
							planModel.isDABValidated()) 
					{
							oldSumDab = currentDab;
				
					}
				}
	}

	/**
	 * Follows the same pattern for the term-rider sum.
	 */
	private void validateTR() 
	{
			long currentSumTR = getTRSum();
			validator.validateTR(currentSumTR);
			if (!planModel.isTRValidated()) 
			{
				txtSumTR.post(new Runnable() 
				{
					public void run() 
					{
						txtSumTR.requestFocus();
					}
				});
			}
			else if (oldSumTR != currentSumTR && 
					planModel.isTRValidated()) 
			{
					oldSumTR = currentSumTR;
			}
		
		
	}

	public int getPlan() {
		return plan;
	}

	public String getMode() {
		return spinnerMode.getSelectedItem().toString();
	}

	/**
	 * A blank or non-numeric tax gives 0.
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
	 * Parses the selected age; the adapter holds only the numeric strings built by initArrays.
	 */
	public int getAge() {
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}

	public String getExtraAge() {
		return spinnerAgeExtra.getSelectedItem().toString();

	}

	/**
	 * Looks the name field up again and returns "" when its text is null.
	 */
	private String getName() {
		EditText name = (EditText) findViewById(R.id.name_etxt);
		String username = "";
		if (name.getText() != null)
			username = name.getText().toString();

		return username;
	}
	/**
	 * A blank or non-numeric loyalty amount gives 0.
	 */
	private int getLoyality() {
		EditText loyalityamt = (EditText) findViewById(R.id.Loyality_etxt);
		int loyality = 0;

		try {
			
			loyality = Integer.parseInt(loyalityamt.getText().toString());
		} catch (Exception e) {
		}
		return loyality;
	}
	
	
	/**
	 * Rider sums are read from the text; empty or non-numeric text gives 0, and
	 * validateSumAssured, for example, checks TR again only when its sum is non-zero.
	 */
	private long getDABSum() {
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

	private int getPpt() {

		return Integer.parseInt(spinnerPPT.getSelectedItem().toString());
	}

	/**
	 * Needs a selected term, so it can be called only after an age has been chosen and the term
	 * spinner has been filled.
	 */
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
		int Fab = 0;

		try {
			Fab = Integer.parseInt(txtFab.getText().toString());
		} catch (Exception e) {

		}

		return Fab;
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == btnBack.getId()) {
			// When the sum has not yet been accepted, the entered amount is converted and
			// validated first; goBack still checks every flag afterwards.
			if(planModel.isSAValidated())
				goBack();
			else{
				CalculateSumAssured();
				goBack();
				}
			
		} else if (v.getId() == chkContinuation.getId()) {
			if (chkContinuation.isChecked()) {
				planModel.setAdvPreContinuation(true);

			} else {
				planModel.setAdvPreContinuation(false);

			}
		} else if (v.getId() == img_info.getId()) {
			// Opens the plan information screen with the plan number, as a string, under "plan".
			Intent intent = new Intent(getBaseContext(), PlanInfoDetails.class);

			Bundle bundle = new Bundle();
			bundle.putString("plan", String.valueOf(plan));
			intent.putExtras(bundle);
			startActivity(intent);

		} else if (v.getId() == btnPreview.getId()) {
			if (planModel.isSAValidated()) {
				getPreview();

			} else 
			{
				CalculateSumAssured();
				getPreview();
			}

		} else if (v.getId() == dateBtn.getId()) {
			// Shows the date picker that onCreateDialog creates for this id.
			showDialog(DATE_DIALOG_ID);
		}

	}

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
		// Returning false lets the click still reach onClick.
		return false;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		if (parent.getId() == spinnerMode.getId()) {

			mode = getMode();

			planModel.setMode(mode);

			if (oldMode != mode && spinnerTerm.getSelectedItem() != null) {
				
				setModeYears();
				oldMode = mode;
			}

		} else if (parent.getId() == spinnerTerm.getId()) {	

			// A term change refreshes bonus and FAB and enables TR and CIR only where the
			// validator allows them; a rider that does not apply is set to "0" before it is
			// disabled.
			term = getTerm();
			planModel.setTerm(term);
			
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

			if (oldTerm != term) 
			{
				oldTerm = term;
			}

		} else if (parent.getId() == spinnerPWB.getId()) 
		{
			boolean isPWBSelected = false;
			// "YES" for PWB is kept only with a non-zero CIR sum; otherwise the spinner goes back
			// to its first entry and the flag stays false.
			if (spinnerPWB.getSelectedItem().toString()
					.equalsIgnoreCase("YES")) {

				if (getCIRSum() == 0) {

					spinnerPWB.setSelection(0);

				} else
					isPWBSelected = true;
			}
			planModel.setChkPWBSelected(isPWBSelected);

		} else if (parent.getId() == spinnerAge.getId()) {

			// The age goes into the model before validation, and the terms are rebuilt afterwards.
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
			// Leaving the sum field converts the entry only once the age has been validated.
			if (! hasFocus && planModel.isAgeValidated() ) 
			{
				CalculateSumAssured();
			} 
			else if (hasFocus) 
			{
				focusedView = txtSumAssured;
			}
		} else if (v.getId() == txtSumDAB.getId()) {
			// Rider fields validate when left; when entered, a validated value is rewritten from
			// the model.
			if (!hasFocus) {
				validateDAB();
			} else if (hasFocus) {
				if (planModel.isDABValidated())
					setDABValue(String.valueOf(planModel.getSumDAB()));
				if (planModel.isDABValidated())
					setDABValue(String.valueOf(planModel.getSumDAB()));
				focusedView = txtSumDAB;
			}
		} else if (v.getId() == txtSumTR.getId()) {
			if (!hasFocus)
				validateTR();
			else if (hasFocus) {
				if (planModel.isTRValidated())
					setTRValue(String.valueOf(planModel.getSumTR()));
				focusedView = txtSumTR;
			}
		} else if (v.getId() == txtSumCIR.getId()) {
			if (!hasFocus) {
				validateCIR();
			} else if (hasFocus) {
				if (planModel.isCIRValidated())
					setCIRValue(String.valueOf(planModel.getSumCIR()));
				focusedView = txtSumCIR;
			}
		}

	}
	private String getSumOptionValue() {

		return spinnerSumOption.getSelectedItem().toString();
	}

	/**
	 * The label follows the chosen option, matched by substring, and both the text and the stored
	 * sum reset to empty and 0.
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
	 * One watcher is attached per field, and only afterTextChanged acts.
	 */
	class MyTextWatcher implements TextWatcher {

		private View view;

		public MyTextWatcher(View view) {

			this.view = view;
		}

		@Override
		public void afterTextChanged(Editable s) {

			if (view.getId() == txtSumAssured.getId()) 
			{
				// Any edit to the sum field withdraws acceptance and sets the stored sum to
				// Long.MIN_VALUE until CalculateSumAssured sets it again.
				planModel.setSAValidated(false);
				setSumAssured(Long.MIN_VALUE);
				isSumInitlized = true;
				
				if (getSumAssured() >= defVal.getSumAssuredMin()) 
				{
					validateSumAssured();
				} 
				
			} else if (view.getId() == txtSumDAB.getId()) 
			{
				// A rider field that reads exactly "0" keeps its flag, so writing "0" from code
				// does not invalidate it, but any other text does.
				if (!txtSumDAB.getText().toString().equals("0")) 
				{
					planModel.setDABValidated(false);
				}
			} else if (view.getId() == txtSumTR.getId()) {
				if (!txtSumTR.getText().toString().equals("0")) 
				{
					planModel.setTRValidated(false);
				}
			} else if (view.getId() == txtSumCIR.getId()) 
			{
				if (!txtSumCIR.getText().toString().equals("0")) 
				{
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
	 * Returns the stored sum, not the text in the field.
	 */
	private long getSumAssured() {
		return sumAssured;
	}
	
	/**
	 * Uses the same mapping as setModeYears() but takes the mode as a string; the premium option
	 * uses it.
	 */
	private void setModeYears(String _mode) {

		if (_mode.equalsIgnoreCase("Yearly")) {
			years = 1;
			modeFactor = 1;
		} else if (_mode.equalsIgnoreCase("Half Yearly")) {
			years = 0.5;
			modeFactor = 2;
		} else if (_mode.equalsIgnoreCase("Quarterly")) {
			years = 0.25;
			modeFactor = 4;
		} else if (_mode.equalsIgnoreCase("Monthly")) {
			years = (double) 1 / 12;
			modeFactor = 12;
		} else if (_mode.equalsIgnoreCase("Monthly ECS")) {
			years = (double) 1 / 12;
			modeFactor = 12;
		} else if (_mode.equalsIgnoreCase("SSS")) {
			years = (double) 1 / 12;
			modeFactor = 12;
		}
		planModel.setModeYears(years);
	}
	

	/**
	 * The raw entered amount, whose meaning depends on the sum option; blank or invalid input
	 * gives 0.
	 */
	private long getEnteredSum() {
		long enteredAmount = 0;
		try {
			enteredAmount = Long
					.parseLong(txtSumAssured.getText().toString());
		} catch (Exception e) {

		}
		return enteredAmount;
	}

	private void CalculateSumAssured() {

		if (getSumOptionValue().contains("Sum")) {

			setSumAssured(getEnteredSum());
			validateSumAssured();

		} else if (getSumOptionValue().contains("Premium")) {

			// A mode of "All" is priced as Yearly.
			if (getMode().equalsIgnoreCase("All")) {
				setModeYears("Yearly");
				planModel.setMode("Yearly");
			} else {
				setModeYears(getMode());
				planModel.setMode(getMode());
			}

			planModel.setPpt(getPpt());
			// The premium per instalment times instalments per year gives the yearly premium for
			// the reverse calculation; for example, 1000 monthly becomes 12000.
			planModel.setEntered_sum(getEnteredSum() * modeFactor);

			Long calculatedSum = premiumCalculator.calculateReverseSum();
			// A result at or below the minimum sum becomes the minimum itself.
			if (calculatedSum <= defVal.getSumAssuredMin()) {
				setSumAssured(defVal.getSumAssuredMin());
			} else {
				setSumAssured(calculatedSum);
			}

			validateSumAssured();

		} else if (getSumOptionValue().contains("Maturity")) {
			// A maturity amount is turned back into a sum using the term, bonus and FAB now shown.
			long calculatedSum = maturity.getSumFromMaturity(plan,
					getEnteredSum(), getTerm(), getBonus(), getFAB());

			if (calculatedSum <= defVal.getSumAssuredMin()) {
				setSumAssured(defVal.getSumAssuredMin());
			} else {
				setSumAssured(calculatedSum);
			}

			validateSumAssured();

		}

		
		// For every option, the FAB column and its text follow the final sum.
		planModel.setFABColumn(getSumAssured());
		setFABValue();

	}


	private void setSumAssured(long sum) {
		
		sumAssured = sum;
	}

	/**
	 * Runs on the task's background thread and returns null on success, after putting the model
	 * under "bun" in the intent, or returns a message to show; only the first BIMData supplies the
	 * name and age for the model.
	 */
	private static String calculatePreviewData(Si_846 activity, Intent intent) {
		String exceptionMessage = null;

		if (!activity.getPremiumData().isEmpty()) {
			Bundle b = new Bundle();
			IdeaMixModel model = new IdeaMixModel(activity.getPremiumData()
					.get(0).getName(), activity.getPremiumData().get(0).getAge());
			
			String path = "/data/data/" + activity.getPackageName()
					+ "/databases/";

			// The calculator is created anew for each preview, and a positive result from
			// calculateSpecificPlan counts as success.
			calculator = new IdeaMixCalculator(activity.getApplicationContext(),
					path, activity.getPremiumData(), model);
			
			if (calculator.calculateSpecificPlan() > 0) {
				b.putSerializable("model", model);
				intent.putExtra("bun", b);
			} else {
				exceptionMessage = "Please Correct your Values.";
			}

		} else {
			exceptionMessage = "Please Fill Full Details for Plan Presentation!";
		}

		return exceptionMessage;
	}

	/**
	 * Builds one string row per entry marked for preview: 1-based index, date, age, plan,
	 * "term/ppt", mode, sum, basic, rider and total premiums, DAB and TR sums, and second premium.
	 * Any exception ends the loop and returns the rows built so far.
	 */
	private ArrayList<String[]> getTotalPlanDetails() {
		ArrayList<String[]> planDetails = new ArrayList<String[]>();

		try {

			for (int i = 0; i < getPremiumData().size(); i++) {
				if (getPremiumData().get(i).isPreviewSelected()) {

					planDetails.add(new String[] {
							String.valueOf(i + 1),
							String.valueOf(getPremiumData().get(i)
									.getStrDate()),
									String.valueOf(getPremiumData().get(i).getAge()),
							String.valueOf(getPremiumData().get(i).getPlan()),
							String.valueOf(getPremiumData().get(i).getTerm())
									+ "/"
									+ String.valueOf(getPremiumData().get(i)
											.getPpt()),
							String.valueOf(getPremiumData().get(i).getMode()),
							String.valueOf(getPremiumData().get(i)
									.getSumAssured()),
							String.valueOf(getPremiumData().get(i)
									.getBasicPremium()),
							String.valueOf(getPremiumData().get(i)
									.getRiderPremium()),
							String.valueOf(getPremiumData().get(i)
									.getTotalPremium()),
							String.valueOf(getPremiumData().get(i).getSumDAB()),
							String.valueOf(getPremiumData().get(i).getSumTR()),
							String.valueOf(getPremiumData().get(i)
									.getSecondPremium()) });

				}
			}
		}

		catch (Exception ex) {
		}

		return planDetails;
	}

	public ArrayList<BIMData> getPremiumData() {
		return premiumData;
	}

	private String getDateOfBirth() {
		return txtDate.getText().toString();
	}

	/**
	 * Opens the picker on today's date; any other id gets null.
	 */
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:// create a new DatePickerDialog with values you
			// want to show
			Calendar calender = Calendar.getInstance();// Gets a calendar using
														// the default time
														// zone and locale.
			int currentYear = calender.get(Calendar.YEAR);
			int currentMonth = calender.get(Calendar.MONTH);
			int currentDay = calender.get(Calendar.DATE);
			return new DatePickerDialog(this, datePickerListener, currentYear,
					currentMonth, currentDay);

		}
		return null;
	}

	/**
	 * DateCalc computes the age for this plan from the entered date; an age out of range shows a
	 * toast, but the spinner is still moved to that age's position.
	 */
	private void getProperAge() {
		String age = dateCalc.getCurrentAge(plan, getDateOfBirth());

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

	@Override
	public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
		return false;
	}

	/**
	 * cancel(false) lets a running doInBackground finish, but AsyncTask then calls onCancelled
	 * instead of onPostExecute, so no screen is started after the activity is gone; the static
	 * dialog is dismissed and cleared.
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
	 * Static, so it reaches the activity only through attach; detach drops that reference when the
	 * task is cancelled.
	 */
	public static class WSTask extends AsyncTask<Void, Integer, Void> {
		private Si_846 activity = null;
		private String exception = null;
		private boolean isFinished;
		private Intent intent = null;

		public void attach(Si_846 activity) {
			this.activity = activity;
		}

		public void detach() {
			this.activity = null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is indeterminate and cancelable, and it is stored statically so onDestroy
			// can dismiss it.
			myPd_ring = ProgressDialog.show(activity, "Please wait",
					"Calculation in Process....", true);
			myPd_ring.setCancelable(true);

			myPd_ring.setInverseBackgroundForced(true);
		}

		@Override
		protected Void doInBackground(Void... params) {

			// The intent carries the plan lists, the medical text and the "agntCpy" flag in
			// "bundle", and the plan rows under "plansDetails".
			intent = new Intent(activity, IdeaMixActivity.class);

			exception = calculatePreviewData(activity, intent);

			Bundle b = new Bundle();
			b.putStringArrayList("planlist", myPlanArray);
			b.putStringArrayList("planNolist", myPlanNoArray);
			b.putString("medical", medical_reqired);
			b.putString("agntCpy", "true");

			intent.putExtra("plansDetails", activity.getTotalPlanDetails());
			intent.putExtra("bundle", b);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			isFinished = true;
			myPd_ring.dismiss();

			// A message from calculatePreviewData is shown as an alert instead of starting
			// IdeaMixActivity.
			if (exception != null) {
				CustomAlert.getAlert(exception, activity);
			} else
				activity.startActivity(intent);
		}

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
	
}
