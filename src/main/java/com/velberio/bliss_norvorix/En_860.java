/*
 * Builds the input form for plan 860 and turns it into either a result for the calling screen or a
 * preview screen. Every spinner choice and typed sum is pushed into one shared PlanModel, which
 * DefaultValues, PlanValidator and PremiumCalculator all read, so the model's validated flags
 * decide whether Back or Preview may proceed. Edits clear those flags, and focus loss or a button
 * press runs validation again. Back packs a BIMData into the result Intent. Preview fills a
 * BIMData, computes the premium for every payment mode, then runs WSTask, whose background step
 * builds the Intent for IdeaMixActivity and whose UI step either starts that activity or shows an
 * alert.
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
 * The activity is itself the listener for focus, spinner, touch, click and editor events, so each
 * callback branches on the id of the view that fired it.
 */
public class En_860 extends Activity implements View.OnFocusChangeListener, AdapterView.OnItemSelectedListener, View.OnTouchListener, View.OnClickListener, TextView.OnEditorActionListener {

	private EditText txtName, txtSumAssured, txtSumTR, txtSumCIR, etTax;
	private EditText txtSumDAB, txtBonus, txtFab;
	private EditText loyality_et;
	private Button btnBack, btnPreview;
	/**
	 * Shared state for the whole screen: selections, sums and the validated or enabled flags are
	 * written here, and the validator and calculator read and update the same instance.
	 */
	private PlanModel planModel;
	private TextView plan_tv, Loyality_txt;
	private TableLayout bonus_tl, loyality_tbl;
	private LinearLayout linLayoutTax, policyDuty_ll, ad_db_ll;
	private TextView sumHead_tv, genderHead_tv, pro_age_tv, pwbHead_tv;
	private int plan;
	private String mode;
	private Spinner spinnerTerm, spinnerPPT, spinnerMode, spinnerAge, spinnerProAge, rider_option_spinner,
			spinnerAgeExtra, spinnerAPYear, spinnerPreCount, spinnerPolicyDuty, spinnerPWB, spinnerCirGender, spinnerStlmnt, spinnerSumOption;
	/**
	 * Set to true whenever the sum assured text changes; the code shown only ever writes it.
	 */
	protected boolean isSumInitlized;
	private GetMaturity maturity;
	private int spinnerPos;
	private CheckBox chkContinuation;

	private PremiumCalculator premiumCalculator;
	private PlanValidator validator;
	private DefaultValues defVal;
	/**
	 * A value of -1 means no sum has been accepted yet, so the first real sum always differs and
	 * gets validated; afterwards an unchanged sum skips the validator.
	 */
	private long oldSumAssured = -1;
	private int oldTerm = -1;
	private int term = 0;
	private int ppt = 0;
	/**
	 * These four fields and sss_pre keep the last premium computed for each mode by getpremium;
	 * sss_pre is written twice, first for Monthly ECS and then for SSS.
	 */
	private int yearly_pre = 0;
	private int halfyearly_pre = 0;
	private int quarterly_pre = 0;
	private int monthly_pre = 0;
	private int sss_pre = 0;
	/**
	 * These three fields hold the last rider sums the validator accepted, in the same way
	 * oldSumAssured does for the base sum.
	 */
	private long oldSumDab = -1;
	private long oldSumTR = -1;
	private long oldSumCIR = -1;
	private int minAge, maxAge;

	private ImageButton dateBtn;
	private TextView dab_txtV;
	private EditText dob_eTxt;
	private DateCalc dateCalc;
	private int day;
	private int month;
	private int year;
	private ArrayAdapter<String> adapterAge;
	private String oldMode = "";
	/**
	 * Static so that the static nested WSTask can put it into the preview bundle without holding a
	 * reference to the activity's fields.
	 */
	private static String medical_reqired;
	/**
	 * Cached sum assured, kept apart from the typed text: getSumAssured returns this field. Each
	 * edit resets it to Long.MIN_VALUE, and CalculateSumAssured sets it again from the text, a
	 * premium or a maturity amount.
	 */
	private long sumAssured = Long.MIN_VALUE;
	/**
	 * Fraction of a year covered by one installment of the selected mode, for example 0.25 for
	 * Quarterly; modeFactor below is the matching number of installments per year.
	 */
	private double years = 1;
	private int modeFactor = 1;
	private ImageView img_info;
	/**
	 * Built by getPreview with a single BIMData; WSTask and getTotalPlanDetails read it
	 * afterwards.
	 */
	private ArrayList<BIMData> premiumData;
	/**
	 * Static, one entry each, so that WSTask can hand the plan label and plan number lists to the
	 * preview screen.
	 */
	private static ArrayList<String> myPlanArray, myPlanNoArray;
	private MedicalReq medical_req;
	private static IdeaMixCalculator calculator;
	private Bundle bundle;

	static final int DATE_DIALOG_ID = 0;
	/**
	 * Remembers the last sum field that gained focus, so that Back and Preview can clear its focus
	 * and so trigger its focus-loss validation before they read values.
	 */
	private View focusedView;
	/**
	 * Static because WSTask shows the dialog in onPreExecute and dismisses it in onPostExecute.
	 */
	private static ProgressDialog myPd_ring;
	/**
	 * Rebuilt by getModeWisePremium with six entries in a fixed mode order; it goes into BIMData
	 * and into the preview bundle.
	 */
	private static ArrayList<String> modePremium;
	private String[] arrAge;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form);
		bundle = getIntent().getBundleExtra("bundle");
	
		plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
		plan_tv.setText("860 (Bima Jyoti)");
		plan = 860;


		myPlanArray = new ArrayList<String>();
		myPlanNoArray = new ArrayList<String>();
		myPlanArray.add("860 (Bima Jyoti)");
		myPlanNoArray.add("860");

		/* Initializing databases and tables */
		String pathDB = "/data/data/" + getPackageName() + "/databases/";
		
		// PlanModel is built first because DefaultValues, PlanValidator and PremiumCalculator each
		// take it in their constructors.
		planModel = new PlanModel("RATES_860", "CIR_860", "TR860", "PWB_860", "SLRIDERMAS", "PLANS", "REBATE", pathDB, plan);
		defVal = new ValuesPlan_14(getApplicationContext(), pathDB, planModel);

		validator = new PlanValidator(getApplicationContext(), planModel, defVal);
		premiumCalculator = new PremiumCalculator(getApplicationContext(), defVal, planModel, validator);

		dateCalc = new DateCalc();
		medical_req = new MedicalReq();
		maturity = new GetMaturity(getApplicationContext(), pathDB);

		// Order matters: initArrays fills arrAge before initFields builds the age adapter, and
		// listeners are added only after every widget has been looked up.
		initArrays();
		initFields();
		addListeners();
		// Runs after the listeners are in place, so a preset age goes through the same spinner
		// callback as a choice made by the user.
		enableDisabeAge(bundle);
		enableDisableButton(bundle);
	}

	/**
	 * Fills arrAge with every age from the plan's minimum to its maximum, both included. For
	 * example, a minimum of 18 and a maximum of 20 give {"18","19","20"}, so the array length is
	 * max - min + 1.
	 */
	private void initArrays() {

		minAge = defVal.getAgeMin();
		maxAge = defVal.getAgeMax();
	
		arrAge = new String[maxAge - minAge + 1];
		int j = 0;
		for (int i = minAge; i <= maxAge; i++) {
			arrAge[j++] = String.valueOf(i);
		}
	}

	private void initFields() {

		img_info = (ImageView) findViewById(R.id.info_imageView);
		chkContinuation = (CheckBox) findViewById(R.id.conti_cb);
		spinnerAge = (Spinner) findViewById(R.id.age_spinner);
		spinnerAgeExtra = (Spinner) findViewById(R.id.age_ex_spinner);
		spinnerProAge = (Spinner) findViewById(R.id.pro_age_spinner);
		spinnerTerm = (Spinner) findViewById(R.id.term_spinner);
		spinnerPPT = (Spinner) findViewById(R.id.ppt_spinner);
		spinnerPreCount = (Spinner) findViewById(R.id.nop_spin);
		spinnerMode = (Spinner) findViewById(R.id.mode_spinner);
		spinnerAPYear = (Spinner) findViewById(R.id.year_spin);
		
		/* PWB CIR Details */
		spinnerPWB = (Spinner) findViewById(R.id.pwb_cir_spinner);
		spinnerPWB.setVisibility(View.VISIBLE);

		/* Gender CIR Details */
		spinnerCirGender = (Spinner) findViewById(R.id.cir_gender_spinner);
		spinnerCirGender.setVisibility(View.VISIBLE);

		dab_txtV = (TextView) findViewById(R.id.dab_txtV);
		pro_age_tv = (TextView) findViewById(R.id.pro_age_txtV);
		pro_age_tv.setVisibility(View.VISIBLE);
		pwbHead_tv = (TextView) findViewById(R.id.pwb_txtV);
		pwbHead_tv.setText("PWB");
		pwbHead_tv.setVisibility(View.VISIBLE);

		linLayoutTax = (LinearLayout) findViewById(R.id.tax_ll);
		etTax = (EditText) findViewById(R.id.tax_edit_text);
		// Starting value of the tax field; getTax turns this text back into a number.
		etTax.setText(String.valueOf(30));
		genderHead_tv = (TextView) findViewById(R.id.gender_txtV);
		genderHead_tv.setText(getString(R.string.gender));
		genderHead_tv.setVisibility(View.VISIBLE);
	
		Loyality_txt = (TextView) findViewById(R.id.Loyality_txt);
		Loyality_txt.setText("Loyality Addition");
		spinnerStlmnt = (Spinner) findViewById(R.id.stlmnt_spinner);
		spinnerSumOption = (Spinner) findViewById(R.id.sumOption_spinner);
		spinnerPolicyDuty = (Spinner) findViewById(R.id.policyDuty_spinner);
		// Stays disabled until enableDisableDAB enables it together with the DAB sum field.
		spinnerPolicyDuty.setEnabled(false);
		ad_db_ll = (LinearLayout) findViewById(R.id.ad_db_ll);
		ad_db_ll.setVisibility(View.VISIBLE);
		policyDuty_ll = (LinearLayout) findViewById(R.id.policyDuty_ll);
		policyDuty_ll.setVisibility(View.VISIBLE);
		loyality_et = (EditText) findViewById(R.id.Loyality_etxt);
		loyality_et.setTextColor(Color.BLACK);
		loyality_et.setText("0");

		bonus_tl = (TableLayout) findViewById(R.id.bonus_tl);
		bonus_tl.setVisibility(View.GONE);

		sumHead_tv = (TextView) findViewById(R.id.sum_txtv);
		rider_option_spinner = (Spinner) findViewById(R.id.rider_option_spinner);
	
		/* Populate Age spinner AND Mode Spinner */
		adapterAge = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrAge);
		adapterAge.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ArrayAdapter<String> adapterMode = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, defVal.getPlanModes());
		adapterMode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerAge.setAdapter(adapterAge);
		spinnerMode.setAdapter(adapterMode);

		// The proposer age list is fixed at 18 to 55 here, independent of the plan's own age
		// range.
		addItemsOnProAgeSpinner(spinnerProAge);
		spinnerProAge.setVisibility(View.VISIBLE);
		

		txtName = (EditText) findViewById(R.id.name_etxt);
		txtSumAssured = (EditText) findViewById(R.id.sum_etxt);
		dob_eTxt = (EditText) findViewById(R.id.dob_eTxt);
		dateBtn = (ImageButton) findViewById(R.id.datePic);

		txtSumDAB = (EditText) findViewById(R.id.dab_etxt);
		txtSumDAB.setTextColor(Color.BLACK);
		txtSumCIR = (EditText) findViewById(R.id.cir_etxt);
		txtSumCIR.setTextColor(Color.BLACK);
		txtSumTR = (EditText) findViewById(R.id.tr_etxt);
		txtSumTR.setTextColor(Color.BLACK);
		txtBonus = (EditText) findViewById(R.id.bonus_etxt);
		txtBonus.setText("0");
		txtFab = (EditText) findViewById(R.id.fab_etxt);
		txtFab.setText("0");

		chkContinuation.setFocusable(false);
		chkContinuation.setFocusableInTouchMode(false);

		btnBack = (Button) findViewById(R.id.button1);
		btnPreview = (Button) findViewById(R.id.preview_btn);


	}

	/**
	 * Text watchers clear a field's validated flag on every edit, focus listeners validate again
	 * when a field loses focus, and spinners feed their choices into the model. spinnerAgeExtra,
	 * spinnerCirGender and spinnerPolicyDuty get no listener and are read only when needed.
	 */
	private void addListeners() {
		// Add Listener to EditTexts
		txtSumAssured.addTextChangedListener(new MyTextWatcher(txtSumAssured));
		txtSumDAB.addTextChangedListener(new MyTextWatcher(txtSumDAB));
		txtSumTR.addTextChangedListener(new MyTextWatcher(txtSumTR));
		txtSumCIR.addTextChangedListener(new MyTextWatcher(txtSumCIR));

		// Add Listener to Spinners
		spinnerTerm.setOnItemSelectedListener(this);
		spinnerPPT.setOnItemSelectedListener(this);
		spinnerMode.setOnItemSelectedListener(this);
		spinnerAPYear.setOnItemSelectedListener(this);
		spinnerPreCount.setOnItemSelectedListener(this);
		spinnerPWB.setOnItemSelectedListener(this);
		spinnerAge.setOnItemSelectedListener(this);
		spinnerSumOption.setOnItemSelectedListener(this);
		rider_option_spinner.setOnItemSelectedListener(this);
		spinnerProAge.setOnItemSelectedListener(this);
		spinnerStlmnt.setOnItemSelectedListener(this);

		// Add Listener to EditTexts
		txtSumAssured.setOnFocusChangeListener(this);
		txtSumDAB.setOnFocusChangeListener(this);
		txtSumTR.setOnFocusChangeListener(this);
		txtSumCIR.setOnFocusChangeListener(this);

		dob_eTxt.setOnFocusChangeListener(this);
		dateBtn.setOnClickListener(this);

		img_info.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnPreview.setOnClickListener(this);

		btnBack.setOnTouchListener(this);
		btnPreview.setOnTouchListener(this);

		chkContinuation.setOnClickListener(this);

	}

	/* Back button working */

	private void goBack() {
		if (focusedView != null)
			focusedView.clearFocus();
		planModel.setPpt(getPpt());
		planModel.setAgeExtra(getExtraAge());
		planModel.setPolicyDuty(getPolicyDuty());
		Intent backIntent = new Intent();
		Bundle bun = new Bundle();
		BIMData bim = new BIMData();
		// Returns to the caller only when the base sum and age are validated and the cached sum is
		// non-zero; otherwise it shows a toast and the screen stays open.
		if (planModel.isSAValidated() && planModel.isAgeValidated() && getSumAssured() != 0) {
			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());
			planModel.setGender(getGender());
			planModel.setTakenDABRider(getDabRiderOption());
			planModel.setTerm(getTerm());
			planModel.setPpt(getPpt());
			if (getCIRSum() < defVal.getCIRMin())
				premiumCalculator.resetPremiumCalculator();

			initBundle(bim);
			bun.putSerializable("bim", bim);
			backIntent.putExtra("bundle", bun);
			// The packed BIMData travels back under "bim" inside a "bundle" extra, with
			// RESULT_CANCELED as the result code.
			setResult(Activity.RESULT_CANCELED, backIntent);
			finish();
		}else
			Toast.makeText(getApplicationContext(), "Some values are Invalid.Enter right values.", Toast.LENGTH_SHORT).show();
	}
	/**
	 * This method gets the value from editText, validates it and starts the
	 * preview calculation
	 */
	private void getPreview() {

		// Clearing focus makes the focused sum field validate itself before the flags are checked.
		// The mode years are set from the spinner and the premium calculator is reset before any
		// premium is read.
		System.gc();
		if (focusedView != null)
			focusedView.clearFocus();
		setModeYears();
		planModel.setMode(getMode());
		premiumCalculator.resetPremiumCalc();
		planModel.setTakenDABRider(getDabRiderOption());

		planModel.setTerm(getTerm());
		planModel.setPpt(getPpt());
		planModel.setAgeExtra(getExtraAge());
		planModel.setPolicyDuty(getPolicyDuty());
		getMedicalReq();
		BIMData bim = new BIMData();

		// If the base, TR or CIR flag is false, nothing happens and no message is shown; only a
		// zero sum gets a toast.
		if (planModel.isSAValidated() && planModel.isTRValidated() && planModel.isCIRValidated()) {
			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());
			planModel.setGender(getGender());

			if (getSumAssured() != 0) {
				initBundle(bim);
				getModeWisePremium();

				// Fixed tax limit stored on BIMData before the background calculation reads it.
				BIMData.setTaxLimit(45000);
				premiumData = new ArrayList<BIMData>();
				premiumData.add(bim);

				// attach must come before execute, because onPreExecute uses the activity to show
				// the progress dialog.
				WSTask wsTask = new WSTask();
				wsTask.attach(this);
				wsTask.execute();

			} else {
				Toast.makeText(getApplicationContext(), "Sum Assured Value Should Not be Zero.", Toast.LENGTH_SHORT).show();
			}
		}
		
	}

	/**
	 * Method to set data to BIMData for sending it as input to Idea Mix.
	 */
	private void initBundle(BIMData bim) {
		planModel.setParentAge(getPAge());
		planModel.setSumDAB(getDABSum());
		bim.setName(getName());
		bim.setStrDate(getDate());
		bim.setLoyality(getLoyality());
		bim.setAge(getAge());
		bim.setChildAge(getAge());
		bim.setParentAge(getPAge());
		bim.setPlan(getPlan());
		bim.setTerm(getTerm());
		bim.setPpt(getPpt());
		bim.setMode(getMode());
		// The long sum is cast to int, so a value above Integer.MAX_VALUE would wrap.
		bim.setSumAssured((int) getSumAssured());
		bim.setBasicPremium(premiumCalculator.getBasicPremium());
		// Rider premium is the calculator's rider premium plus its RWB premium, rounded to the
		// nearest whole number.
		bim.setRiderPremium((int) Math.round(premiumCalculator.getRiderPremium() + premiumCalculator.getPremiumRWB()));
		premiumCalculator.resetPremiumCalculator();
		bim.setTotalPremium(premiumCalculator.getTotalPremium());
		premiumCalculator.resetPremiumCalculator();
		bim.setSubYearPremium(premiumCalculator.getSubYearPremium());
		bim.setSecondPremium(bim.getSubYearPremium());
		bim.setDAB_TYPE(getDabRiderOption());
		bim.setBonus(getBonus());
		bim.setFab(getFAB());
		bim.setStlmntYr(getStlmntYr());
		bim.setSumDAB((int) planModel.getSumDAB());
		bim.setSumTR((int) planModel.getSumTR());
		BIMData.setTax(getTax());
		bim.setModeFactor(modeFactor);
		bim.setDabPremium(((int) CustomMath.round(premiumCalculator.getPremiumDAB(), 0)));
		bim.setCirPremium(((int) CustomMath.round(premiumCalculator.getPremiumCIR(), 0)));
		bim.setTrPremium(((int) CustomMath.round(premiumCalculator.getPremiumTermRider(), 0)));

		// Goes through all six modes on planModel, so after this call the model's mode is left at
		// "SSS".
		getModeWisePremium();
		
		bim.setModeWisePremium(modePremium);
	}

	/**
	 * The age is passed in both age positions. A result of one character or less is stored as
	 * "N/A".
	 */
	private void getMedicalReq() {

		medical_reqired = medical_req.MedicalRequirements(plan, String.valueOf(getSumAssured()), String.valueOf(getTRSum()), String.valueOf(getAge()),
				String.valueOf(getAge()));
		if (medical_reqired.length() <= 1)
			medical_reqired = "N/A";
	}

	/**
	 * onItemSelected stores the new term in planModel before calling this, and defVal builds the
	 * PPT choices from the model; replacing the adapter also resets the PPT selection.
	 */
	private void initPPTSpinner() {
		defVal.setPpt();
		String[] ppt = defVal.getPpt();
		ArrayAdapter<String> adapterPPT = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ppt);
		adapterPPT.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPPT.setAdapter(adapterPPT);
	}

	/**
	 * The mode is stored before defVal.setTerms builds the term list. A new adapter normally fires
	 * onItemSelected for the term spinner, which then rebuilds the PPT list.
	 */
	private void initTermSpinner() {
		planModel.setMode(getMode());
		defVal.setTerms();
		String[] terms = defVal.getTerms();
		
		ArrayAdapter<String> adapterTerm = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, terms);
		adapterTerm.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTerm.setAdapter(adapterTerm);
	}

	private void addItemsOnProAgeSpinner(Spinner pro_age) {

		List<String> list = new ArrayList<String>();
		for (int i = 18; i <= 55; i++) {
			list.add(String.valueOf(i));
		}
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		pro_age.setAdapter(dataAdapter);
	}

	/**
	 * For ages above 55 only "AB" is offered; otherwise "AD & DB" comes first and so becomes the
	 * default choice.
	 */
	private void addItemsToRiderSpinner(Spinner rider_option) {
		List<String> list = new ArrayList<String>();
		if (planModel.getAge() > 55) {
			list.add("AB");

		} else {
			list.add("AD & DB");
			list.add("AB");
		}
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		rider_option.setAdapter(dataAdapter);
	}

	/**
	 * Maps the spinner's mode to years and modeFactor, for example Half Yearly gives 0.5 and 2.
	 * Monthly, Monthly ECS and SSS all give one twelfth of a year and 12 installments. An unknown
	 * mode leaves both values as they were, and unlike the String overload this method does not
	 * set modeFactors.
	 */
	private void setModeYears() {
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
			years = 0.08333333333333333333;
			modeFactor = 12;
		} else if (mode.equalsIgnoreCase("Monthly ECS")) {
			years = 0.08333333333333333333;
			modeFactor = 12;
		} else if (mode.equalsIgnoreCase("SSS")) {
			years = 0.08333333333333333333;
			modeFactor = 12;
		}
		planModel.setModeYears(years);
	}

	/**
	 * When PLAN_ADDED is true, the age and name come from the bundle and both fields are locked;
	 * otherwise they stay editable. If AGE is not in the list, getPosition returns -1, and any
	 * exception here is printed and ignored.
	 */
	private void enableDisabeAge(Bundle bundle) {
		boolean flag = bundle.getBoolean("PLAN_ADDED");
		if (flag) {
			try {
				ArrayAdapter<String> myAdap = (ArrayAdapter<String>) spinnerAge.getAdapter();
				int myAge = bundle.getInt("AGE");
				int spinnerPosition = myAdap.getPosition(String.valueOf(myAge));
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
	 * With PLAN_SPECIFIC set, Back is hidden and Preview and the tax row are shown; otherwise the
	 * layout's own visibility stays.
	 */
	private void enableDisableButton(Bundle bundle) {

		boolean sinplan = bundle.getBoolean("PLAN_SPECIFIC");
		if (sinplan) {
			btnBack.setVisibility(View.GONE);
			btnPreview.setVisibility(View.VISIBLE);
			linLayoutTax.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * These three helpers toggle focusability along with the enabled state, so a disabled sum
	 * field cannot gain or lose focus and therefore never runs its focus-loss validation.
	 */
	private void enableDisableCIR(boolean flag) {
		txtSumCIR.setEnabled(flag);
		txtSumCIR.setFocusable(flag);
		txtSumCIR.setFocusableInTouchMode(flag);
	}

	private void enableDisableTR(boolean flag) {
		txtSumTR.setEnabled(flag);
		txtSumTR.setFocusable(flag);
		txtSumTR.setFocusableInTouchMode(flag);
	}

	private void enableDisableDAB(boolean flag) {
		txtSumDAB.setEnabled(flag);
		txtSumDAB.setFocusable(flag);
		txtSumDAB.setFocusableInTouchMode(flag);
		spinnerPolicyDuty.setEnabled(flag);
	}

	/**
	 * Advance-premium controls are enabled only for the exact strings "YEARLY" and "HALF YEARLY",
	 * because equals is case-sensitive; enabling them also resets the model's advance premium
	 * count to 0.
	 */
	private void enableDisableAdvPre() {
		String selectedMode = getMode();
		if (selectedMode.equals("YEARLY") || selectedMode.equals("HALF YEARLY")) {
			spinnerAPYear.setEnabled(true);
			spinnerPreCount.setEnabled(true);
			chkContinuation.setEnabled(true);
			planModel.setAdvPreCount(0);
		} else {
			spinnerAPYear.setEnabled(false);
			spinnerPreCount.setEnabled(false);
			chkContinuation.setEnabled(false);
		}
	}
	
	/**
	 * Today's date as day/month/year, with Calendar.MONTH shifted by one because it is zero-based,
	 * and with no zero-padding.
	 */
	public String getDate() {
		String date;
		Calendar calendar = GregorianCalendar.getInstance();
		date = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)) + "/" + String.valueOf(calendar.get(Calendar.MONTH) + 1) + "/"
				+ String.valueOf(calendar.get(Calendar.YEAR));
		return date;
	}

	/**
	 * One instance is attached to each sum field, and afterTextChanged branches on the view id to
	 * find out which field changed.
	 */
	class MyTextWatcher implements TextWatcher {

		private View view;

		public MyTextWatcher(View view) {
			this.view = view;
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void afterTextChanged(Editable s) {

			if (view.getId() == txtSumAssured.getId()) {
				planModel.setSAValidated(false);
				// The cached sum is discarded on every edit; CalculateSumAssured later rebuilds it
				// from the text.
				sumAssured = Long.MIN_VALUE;
				isSumInitlized = true;
				if (getSumAssured() >= defVal.getSumAssuredMin())
					validateSumAssured();
				
			} else if (view.getId() == txtSumDAB.getId()) {
				// Typing exactly "0" leaves the flag as it is, so an empty rider set to zero does
				// not block Preview.
				if (!txtSumDAB.getText().toString().equals("0"))
					planModel.setDABValidated(false);
				
			} else if (view.getId() == txtSumTR.getId()) {
				if (!txtSumTR.getText().toString().equals("0"))
					planModel.setTRValidated(false);
				
			} else if (view.getId() == txtSumCIR.getId()) {
				if (!txtSumCIR.getText().toString().equals("0"))
					planModel.setCIRValidated(false);
			}
		}
	}

	/**
	 * Skips the validator when the sum equals the last accepted one, and it also waits until a
	 * term is selected. If the sum equals oldSumAssured, the flag is set true again, so retyping
	 * the same value restores validity without running the validator.
	 */
	private void validateSumAssured() {
		
		long sumAssured = getSumAssured();
		if (oldSumAssured != sumAssured && spinnerTerm.getSelectedItem() != null) {

			validator.validateSumAssured(sumAssured);
			if (!planModel.isSAValidated()) {
				// The refocus is posted so that it runs after the current focus change has
				// finished, rather than fighting it.
				txtSumAssured.post(new Runnable() {

					@Override
					public void run() {
						txtSumAssured.requestFocus();
					}
				});
			} else {

				if (getSumAssured() < defVal.getTRMin())
					enableDisableTR(false);

				enableDisableDAB(planModel.isEnableDAB());
				enableDisableTR(planModel.isEnableTR());
				enableDisableCIR(planModel.isEnableCIR());
				// A newly accepted base sum picks the FAB column, sets all three rider flags to
				// true and refreshes the FAB text. It is then remembered so that the next
				// identical sum skips validation.
				planModel.setFABColumn(sumAssured);
				planModel.setDABValidated(true);
				planModel.setTRValidated(true);
				planModel.setCIRValidated(true);
				setFABValue();

				oldSumAssured = sumAssured;
			}
		} else if (oldSumAssured == sumAssured)
			planModel.setSAValidated(true);
	}

	/**
	 * defVal recomputes the bonus from the current model state before it is shown; setFABValue
	 * works the same way for FAB.
	 */
	private void setBonusValue() {
		defVal.resetBonus();
		int bonus = defVal.getBonus();
		txtBonus.setText(String.valueOf(bonus));
	}

	private void setFABValue() {
		defVal.resetFab();
		int fab = defVal.getFab();
		txtFab.setText(String.valueOf(fab));
	}

	/**
	 * The validator sets the model's enable flags for this age, and each rider field's enabled
	 * state follows them; the rider validated flags are read and written back around each toggle.
	 */
	private void validateAge() {

		validator.validateAge(getAge());
		enableDisableDAB(planModel.isEnableDAB());
		boolean flag = planModel.isDABValidated();
		planModel.setDABValidated(flag);
		flag = planModel.isTRValidated();
		enableDisableTR(planModel.isEnableTR());
		planModel.setTRValidated(flag);
		flag = planModel.isCIRValidated();
		enableDisableCIR(planModel.isEnableCIR());
		planModel.setCIRValidated(flag);
	}

	/**
	 * A rejected CIR sum takes focus back. An accepted one is remembered in oldSumCIR, and a CIR
	 * sum of zero resets the PWB spinner to its first item.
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
			if (oldSumCIR != cirSum) {
				if (planModel.isCIRValidated()) {
					
					oldSumCIR = cirSum;
				}
			}
		}
		if (cirSum == 0) {
			spinnerPWB.setSelection(0);
		}
	}

	/**
	 * Same pattern as validateCIR: on failure focus returns to the DAB field, on success the sum
	 * is stored in oldSumDab.
	 */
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
			if (oldSumDab != dabSum) {
				if (planModel.isDABValidated()) {
					oldSumDab = dabSum;
				}
			}
		}
	}

	/**
	 * Same pattern for the term rider sum, storing the accepted value in oldSumTR.
	 */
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
			if (oldSumTR != trSum) {
				if (planModel.isTRValidated()) {
					oldSumTR = trSum;
				}
			}
		}
	}

	// Get Plan No
	public int getPlan() {
		return plan;
	}

	// Get Mode
	public String getMode() {
		return spinnerMode.getSelectedItem().toString();
	}
	
	private String getGender() {
		return spinnerCirGender.getSelectedItem().toString();
	}

	// Get Tax
	public int getTax() {
		// Empty or non-numeric tax text gives 0; getLoyality, getBonus, getFAB and the rider sum
		// getters below fall back to 0 in the same way.
		int tax = 0;
		try {
			tax = Integer.parseInt(etTax.getText().toString());
		} catch (NumberFormatException e) {
		}
		return tax;
	}

	// Get parent Age
	public int getPAge() {
		// Unlike the guarded getters, these spinner parsers throw if the selection is null or not
		// a number.
		return Integer.parseInt(spinnerProAge.getSelectedItem().toString());
	}

	// Get User Age
	public int getAge() {
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}

	// Get extra age option
	public String getExtraAge() {
		return spinnerAgeExtra.getSelectedItem().toString();
	}

	// Get DAB spinner option option
	private String getDabRiderOption() {
		// "AB" is reported to the model as "DAB"; any other label such as "AD & DB" passes through
		// unchanged.
		String dab_op = rider_option_spinner.getSelectedItem().toString();
		if (dab_op.equals("AB"))
			return "DAB";
		else
			return dab_op;
	}

	private int getLoyality() {
		int loyality = 0;
		try {
			loyality = Integer.parseInt(loyality_et.getText().toString());
		} catch (Exception e) {

		}
		return loyality;
	}

	// Get Name
	private String getName() {
		String name = "";
		if (txtName.getText() != null)
			name = txtName.getText().toString();
		return name;
	}

	// Get Bonus
	private int getBonus() {
		int bonus = 0;
		try {
			bonus = Integer.parseInt(txtBonus.getText().toString());
		} catch (Exception e) {

		}
		return bonus;
	}

	// Get FAB
	private int getFAB() {
		int fab = 0;
		try {
			fab = Integer.parseInt(txtFab.getText().toString());
		} catch (Exception e) {

		}
		return fab;
	}

	// Get EditText Sum DAB
	private long getDABSum() {
		long sumDAB = 0;
		try {
			sumDAB = Long.parseLong(txtSumDAB.getText().toString());
		} catch (Exception e) {

		}
		return sumDAB;
	}

	// Get EditText Sum TR
	private long getTRSum() {
		long sumTR = 0;
		try {
			sumTR = Long.parseLong(txtSumTR.getText().toString());
		} catch (Exception e) {

		}
		return sumTR;
	}

	// Get EditText Sum CIR
	private long getCIRSum() {
		long sumCIR = 0;
		try {
			sumCIR = Long.parseLong(txtSumCIR.getText().toString());
		} catch (Exception e) {

		}
		return sumCIR;
	}

	// Get Policy Duty Spinner option
	public String getPolicyDuty() {
		return spinnerPolicyDuty.getSelectedItem().toString();
	}

	// Get PPT Spinner
	private int getPpt() {
		return Integer.parseInt(spinnerPPT.getSelectedItem().toString());
	}

	// Get Term
	private int getTerm() {
		return Integer.parseInt(spinnerTerm.getSelectedItem().toString());
	}

	private int getStlmntYr() {
		return Integer.parseInt(spinnerStlmnt.getSelectedItem().toString());
	}

	// Set EditText Sum DAB
	private void setDABValue(String sum) {
		txtSumDAB.setText(sum);
	}

	private void setTRValue(String sum) {
		txtSumTR.setText(sum);
	}
	
	private void setCIRValue(String sum) {
		txtSumCIR.setText(sum);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_plan_details, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int i = item.getItemId();
		// Opens the plan details screen, passing the plan number as a string under "plan".
		if (i == R.id.plan_details) {
			Intent planDetails = new Intent(getBaseContext(), PlanDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("plan", String.valueOf(plan));
			planDetails.putExtras(bundle);
			startActivity(planDetails);
		} else if (i == android.R.id.home) {
			onBackPressed();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		// Back and Preview first check that the date-of-birth text gives an age within
		// minAge..maxAge. If the base sum is not yet validated, it is recalculated from the
		// current option before going on, and goBack and getPreview then check the flags again.
		if (v.getId() == btnBack.getId()) {
			if (Utilities.isDateValidate(plan, getDateOfBirth(), minAge, maxAge)) {
				if (planModel.isSAValidated()) {
					goBack();
				} else {
					CalculateSumAssured();
					goBack();
				}

			} else
				Toast.makeText(getApplicationContext(), "Please select age between " + String.valueOf(minAge) + " to " + String.valueOf(maxAge),
						Toast.LENGTH_SHORT).show();
		} else if (v.getId() == img_info.getId()) {
			Intent planDetails = new Intent(getBaseContext(), PlanInfoDetails.class);
			Bundle bundle = new Bundle();
			bundle.putString("plan", String.valueOf(plan));
			planDetails.putExtras(bundle);
			startActivity(planDetails);

		} else if (v.getId() == btnPreview.getId()) {
			if (Utilities.isDateValidate(plan, getDateOfBirth(), minAge, maxAge)) {
				if (planModel.isSAValidated()) {
					getPreview();
				} else {
					CalculateSumAssured();
					getPreview();
				}

			} else
				Toast.makeText(getApplicationContext(), "Please select age between " + String.valueOf(minAge) + " to " + String.valueOf(maxAge),
						Toast.LENGTH_SHORT).show();

		} else if (v.getId() == dateBtn.getId()) {
			// Opens the date picker built in onCreateDialog.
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
		// Returning false leaves the event unconsumed, so the click listener still fires after the
		// red or black text feedback.
		return false;
	}

	/**
	 * Selections cascade through the model. Age runs validation, rebuilds terms and the rider
	 * list, and updates PWB visibility. Term rebuilds PPT, bonus, FAB and rider applicability.
	 * Mode is applied only once a term exists.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		
		if (parent.getId() == spinnerMode.getId()) {
			mode = getMode();
			planModel.setMode(mode);
			if (oldMode != mode && spinnerTerm.getSelectedItem() != null) {
				
				setModeYears();
				enableDisableAdvPre();
				oldMode = mode;
			}
		} else if (parent.getId() == spinnerTerm.getId()) {
			term = getTerm();
			planModel.setTerm(term);
			initPPTSpinner();
			ppt = getPpt();
			planModel.setPpt(ppt);
			setBonusValue();
			setFABValue();
			if (validator.isTRApplicable()) {
				enableDisableTR(true);
				txtSumAssured.clearFocus();
			} else {
				// A rider that does not apply is set to "0", which MyTextWatcher treats as not
				// invalidating its flag, and is then locked.
				txtSumTR.setText("0");
				enableDisableTR(false);
			}
			if (validator.isCIRApplicable())
				enableDisableCIR(true);
			else {
				txtSumCIR.setText("0");
				enableDisableCIR(false);
			}
			if (oldTerm != term) {
				
				oldTerm = term;
			}
		} 
		else if (parent.getId() == spinnerPWB.getId()) { 

			// PWB counts as chosen only when the selected label is "YES", compared without regard
			// to case.
			boolean flag = (spinnerPWB.getSelectedItem().toString().equalsIgnoreCase("YES")) ? true : false;
			planModel.setChkPWBSelected(flag); }
		 else if (parent.getId() == spinnerAge.getId()) {
			planModel.setAge(getAge());
			validateAge();
			initTermSpinner();
			addItemsToRiderSpinner(rider_option_spinner);
			updatePwbRider();
		} else if (parent.getId() == spinnerSumOption.getId()) {
			
			setSumOption();
		} else if (parent.getId() == spinnerPPT.getId()) {
			ppt = getPpt();
			planModel.setPpt(ppt);
			// The current term is stored again alongside the new PPT before bonus and FAB are
			// recomputed.
			planModel.setTerm(term);
			setBonusValue();
			setFABValue();
		} else if (parent.getId() == rider_option_spinner.getId()) {
			planModel.setTakenDABRider(getDabRiderOption());
			if (getDabRiderOption().equalsIgnoreCase("DAB"))
				dab_txtV.setText("DAB");
			else
				dab_txtV.setText("AD & DB");
		}
	}

	/**
	 * Proposer age and PWB are shown only when the life assured is under 18. Otherwise they are
	 * hidden and PWB goes back to its first entry, so a hidden PWB does not remain selected.
	 */
	private void updatePwbRider() {
		if (getAge() < 18) {
			pro_age_tv.setVisibility(View.VISIBLE);
			spinnerProAge.setVisibility(View.VISIBLE);
			pwbHead_tv.setVisibility(View.VISIBLE);
			spinnerPWB.setVisibility(View.VISIBLE);
		} else {
			pro_age_tv.setVisibility(View.GONE);
			spinnerProAge.setVisibility(View.GONE);
			pwbHead_tv.setVisibility(View.GONE);
			spinnerPWB.setVisibility(View.GONE);
			spinnerPWB.setSelection(0);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		if (v.getId() == txtSumAssured.getId()) {
			// On leaving the sum field, the sum is recalculated only if the model already holds a
			// validated age.
			if (!hasFocus && planModel.isAgeValidated()) {
				CalculateSumAssured();
			
			}else if(hasFocus){
				focusedView=txtSumAssured;
			}
		} else if (v.getId() == txtSumDAB.getId()) {
			if (!hasFocus) {
					validateDAB();
				
			} else if (hasFocus) {
				// Refilling the text fires MyTextWatcher, which clears the flag unless the value
				// is "0". The CIR branch sets its flag back straight away, while DAB and TR rely
				// on validation when focus leaves.
				if (planModel.isDABValidated()) {

					setDABValue(String.valueOf(planModel.getSumDAB()));
				}
				focusedView=txtSumDAB;
			}
		} else if (v.getId() == txtSumTR.getId()) {
			if (!hasFocus) {
				validateTR();
				
			} else if (hasFocus) {
				if (planModel.isTRValidated()) {
					setTRValue(String.valueOf(planModel.getSumTR()));
				}
				focusedView=txtSumTR;
				
			}
		} else if (v.getId() == txtSumCIR.getId()) {
			if (!hasFocus) {
				validateCIR();
				
			} else if (hasFocus) {
				if (planModel.isCIRValidated()) {
					setCIRValue(String.valueOf(planModel.getSumCIR()));
					planModel.setCIRValidated(true);
				}
				focusedView=txtSumCIR;
			}
		}
	}

	private String getSumOptionValue() {
		return spinnerSumOption.getSelectedItem().toString();
	}

	/**
	 * Changes the sum header to match the chosen input kind, then clears both the text and the
	 * cached sum so that an amount of the old kind cannot carry over.
	 */
	private void setSumOption() {
		if (getSumOptionValue().contains("Sum"))
			sumHead_tv.setText(getResources().getString(R.string.sum_assured));
		else if (getSumOptionValue().contains("Premium"))
			sumHead_tv.setText(getResources().getString(R.string.premium));
		else if (getSumOptionValue().contains("Maturity"))
			sumHead_tv.setText(getResources().getString(R.string.maturity_amnt));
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
			sum = Long.parseLong(txtSumAssured.getText().toString());
		} catch (Exception e) {

		}
		return sum;
	}

	/**
	 * Turns the typed amount into a sum assured. "Sum" uses it as it is. "Premium" scales it to a
	 * yearly amount, so for example 1000 per month times 12 gives 12000, and asks the calculator
	 * to reverse it into a sum. "Maturity" asks GetMaturity. Reversed sums at or below the minimum
	 * are raised to the minimum.
	 */
	private void CalculateSumAssured() {
		if (getSumOptionValue().contains("Sum")) {
			setSumAssured(getEnteredSum());
			validateSumAssured();

		} else if (getSumOptionValue().contains("Premium")) {
			// An "All" mode is treated as Yearly for the reverse calculation, which makes
			// modeFactor 1.
			if (getMode().equalsIgnoreCase("All")) {
				setModeYears("Yearly");
				planModel.setMode("Yearly");
				
			} else {
				setModeYears(getMode());
				planModel.setMode(getMode());
			}
			planModel.setPpt(getPpt());
			planModel.setEntered_sum(getEnteredSum() * modeFactor);
			Long sumAssured = premiumCalculator.calculateReverseSum();
			setSumAssured(sumAssured <= defVal.getSumAssuredMin() ? defVal.getSumAssuredMin() : sumAssured);
			
			validateSumAssured();

		} else if (getSumOptionValue().contains("Maturity")) {
			long sumAssured = maturity.getSumFromMaturity(plan, getEnteredSum(), getTerm(), getBonus(), getFAB());
			setSumAssured(sumAssured <= defVal.getSumAssuredMin() ? defVal.getSumAssuredMin() : sumAssured);
			
			validateSumAssured();

		}
		// Runs for every option, so FAB follows the cached sum even when none of the labels
		// matched and the sum was left unchanged.
		planModel.setFABColumn(getSumAssured());
		setFABValue();
	}

	/**
	 * This static class is used to create a background thread for calculating
	 * the preview.
	 * 
	 */

	public static class WSTask extends AsyncTask<Void, Integer, Void> {

		private En_860 activity = null;
		private boolean isFinished;
		private String exception = null;
		private Intent norvorix = null;

		public void attach(En_860 activity) {
			this.activity = activity;
		}

		public void detach() {
			this.activity = null;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			myPd_ring = ProgressDialog.show(activity, "Please wait", "Calculation in Process....", true);
			myPd_ring.setCancelable(true);
			myPd_ring.setInverseBackgroundForced(true); 
		}

		@Override
		protected Void doInBackground(Void... params) {	
			
			norvorix = new Intent(activity, IdeaMixActivity.class);
			// Holds a user-facing message when the calculation fails, or null on success;
			// onPostExecute picks the alert or the new screen from it.
			exception = calculatePreviewData(activity, norvorix);

			Bundle bundle = new Bundle();
			bundle.putStringArrayList("planlist", myPlanArray);
			bundle.putStringArrayList("planNolist", myPlanNoArray);
			bundle.putStringArrayList("modePrem", modePremium);
			bundle.putString("medical", medical_reqired);
			bundle.putString("agntCpy", "true");
			// getTotalPlanDetails is called on the worker thread and reads the activity's
			// premiumData there.
			norvorix.putExtra("plansDetails", activity.getTotalPlanDetails());
			norvorix.putExtra("bundle", bundle);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			isFinished = true;
			myPd_ring.dismiss();

			if (exception != null)
				CustomAlert.getAlert(exception, activity);
			else
				activity.startActivity(norvorix);
		}

		public boolean isFinished() {
			return isFinished;
		}

		public void setFinished() {
			this.isFinished = true;
		}
	}

	/**
	 * Needs at least one BIMData in premiumData; the IdeaMixModel takes the name and age of the
	 * first one. A result above 0 from calculateSpecificPlan puts the serialized model under
	 * "model" in a "bun" extra; otherwise, or when the list is empty, a message is returned.
	 */
	private static String calculatePreviewData(En_860 activity, Intent norvorix) {
		IdeaMixModel imModel; 
		if (!activity.getPremiumData().isEmpty()) {
			Bundle bundle = new Bundle();

			imModel = new IdeaMixModel(activity.getPremiumData().get(0).getName(),
					activity.getPremiumData().get(0).getAge());

			String pathDB = "/data/data/" + activity.getPackageName() + "/databases/";
			calculator = new IdeaMixCalculator(activity.getApplicationContext(), pathDB, activity.getPremiumData(), imModel);
			int result = calculator.calculateSpecificPlan();
			if (result > 0) {
				bundle.putSerializable("model", imModel);
				norvorix.putExtra("bun", bundle);
			} else
				return "Please Correct your Values.";

		} else
			return "Please Fill Full Details for Plan Presentation!";

		return null;
	}

	public ArrayList<BIMData> getPremiumData() {
		return premiumData;
	}

	/**
	 * Builds one 13-column row for each entry marked for preview: a 1-based index, the date, age
	 * and plan, then "term/ppt" (for example 20 and 15 give "20/15"), then mode, sum, basic, rider
	 * and total premiums, DAB and TR sums, and the sub-year premium. Any exception stops the loop
	 * and returns the rows gathered so far.
	 */
	private ArrayList<String[]> getTotalPlanDetails() {
		ArrayList<String[]> s = new ArrayList<String[]>();
		try {

		
			for (int i = 0; i < premiumData.size(); i++) {
				if (premiumData.get(i).isPreviewSelected()) {
					s.add(new String[] { String.valueOf(i + 1), String.valueOf(premiumData.get(i).getStrDate()),
							String.valueOf(premiumData.get(i).getAge()), String.valueOf(premiumData.get(i).getPlan()),
							String.valueOf(premiumData.get(i).getTerm()) + "/" + String.valueOf(premiumData.get(i).getPpt()),
							String.valueOf(premiumData.get(i).getMode()), String.valueOf(premiumData.get(i).getSumAssured()),
							String.valueOf(premiumData.get(i).getBasicPremium()), String.valueOf(premiumData.get(i).getRiderPremium()),
							String.valueOf(premiumData.get(i).getTotalPremium()), String.valueOf(premiumData.get(i).getSumDAB()),
							String.valueOf(premiumData.get(i).getSumTR()), String.valueOf(premiumData.get(i).getSubYearPremium()) });
				}
			}
		} catch (Exception e) {
		}
		return s;
	}

	// Get DOB
	private String getDateOfBirth() {
		return dob_eTxt.getText().toString();
	}

	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;
			String date, monthStr, dayStr;
			date = String.valueOf(year);
			monthStr = String.valueOf(month + 1);
			dayStr = String.valueOf(day);

			// The month is zero-based, so index 8 or below means a displayed month under 10 that
			// needs a leading zero; for example index 2 gives "03". The result reads dd/MM/yyyy,
			// unlike the unpadded getDate.
			monthStr = (month < 9) ? "0" + monthStr : monthStr;
			dayStr = (day < 10) ? "0" + dayStr : dayStr;

			date = dayStr + "/" + monthStr + "/" + date;
			// The date is kept only when getDaysDiff from today exceeds 90; otherwise the field is
			// cleared and a toast asks for an older date.
			if (dateCalc.getDaysDiff(dateCalc.getCurrentDate(), date) > 90) {
				dob_eTxt.setText(date);
				// Get Proper Age

				getProperAge();
			} else {
				dob_eTxt.setText("");
				Toast.makeText(getApplicationContext(), "Please select age above 90 Days", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		// The picker opens on today's date, and the result goes to datePickerListener.
		switch (id) {
		case DATE_DIALOG_ID:
			// Date picker opened on the current date
			final Calendar calendar = Calendar.getInstance();
			int currentYear = calendar.get(Calendar.YEAR);
			int currentMonth = calendar.get(Calendar.MONTH);
			int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
			return new DatePickerDialog(this, datePickerListener, currentYear, currentMonth, currentDay);
		}
		return null;
	}

	/**
	 * Get age from date and fill it in Age Spinner
	 * 
	 * 
	 */
	private void getProperAge() {
		int position;
		String age = dateCalc.getCurrentAge(plan, getDateOfBirth());
		if (Integer.parseInt(age) < minAge || Integer.parseInt(age) > maxAge) {
			Toast.makeText(getApplicationContext(), "Please select age between " + String.valueOf(minAge) + " to " + String.valueOf(maxAge),
					Toast.LENGTH_SHORT).show();
		}
		position = adapterAge.getPosition((age));
		spinnerPos = position;
		spinnerAge.setSelection(position);

	}

	// *** Get FIRST year premium for all modes from premium calculator *** //

	private void getModeWisePremium() {

		modePremium = new ArrayList<String>();
		premiumCalculator.resetPremiumCalc();
		getpremium();
	}

	public void getpremium() {

		// Each premium gets the first service-tax rate from defVal added through Utilities, and
		// the calculator is reset before the next mode is read.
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
	 * Stores the mode on the model and updates years and factors only when it differs from
	 * oldMode, then reads the total premium for that mode.
	 */
	private int getPremiumByMode(String mode) {
		int premium = 0;

		// Get Premium

		planModel.setMode(mode);
		if (oldMode != mode) {
			setModeYears(mode);
			oldMode = mode;
		}
		premium = premiumCalculator.getTotalPremium();

		return premium;
	}

	/**
	 * Same mapping as the no-argument version, but it also passes modeFactors to the model. An
	 * unknown mode leaves years and modeFactor unchanged and sends 0.
	 */
	private void setModeYears(String mode) {
		// Mode factor passed to the plan model: 2 for yearly, 1 for half yearly, 0 otherwise
		int modeFactors = 0;
		if (mode.equalsIgnoreCase("Yearly")) {
			years = 1;
			modeFactor = 1;
			modeFactors = 2;
		} else if (mode.equalsIgnoreCase("Half Yearly")) {
			years = 0.5;
			modeFactor = 2;
			modeFactors = 1;
		} else if (mode.equalsIgnoreCase("Quarterly")) {
			years = 0.25;
			modeFactor = 4;
		} else if (mode.equalsIgnoreCase("Monthly")) {
			years = 0.08333333333333333333;
			modeFactor = 12;
		} else if (mode.equalsIgnoreCase("Monthly ECS")) {
			years = 0.08333333333333333333;
			modeFactor = 12;
		} else if (mode.equalsIgnoreCase("SSS")) {
			years = 0.08333333333333333333;
			modeFactor = 12;
		}
		planModel.setModeYears(years);
		planModel.setModeFactors(modeFactors);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returning false leaves the editor action to the default handling.
		return false;
	}

}
