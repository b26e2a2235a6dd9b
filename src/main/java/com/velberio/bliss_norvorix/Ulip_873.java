/*
 * Collects the inputs for plan 873 on one screen, derives the sum assured and DAB amount from the
 * entered premium, and either previews the result or hands it back to the caller. onCreate builds
 * the PlanModel, then the defaults object, then the validator, then the premium calculator, in
 * that order because each takes the ones before it. Spinner selections and focus loss drive the
 * recalculation and validation, and those steps also set the model's validated flags. On preview,
 * a BIMData record is built into premiumData together with a per-mode premium list. A static
 * WSTask then runs the calculation and opens IdeaMixActivity. The task and the activity share the
 * static fields myPlanArray, myPlanNoArray, modePremium, medical_reqired and myPd_ring.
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
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import fenbetec.MedicalReq;
import fenbetec.PlanModel;
import fenbetec.PlanValidator;
import fenbetec.PremiumCalculator;

import util.CustomAlert;
import util.DateCalc;
import util.Utilities;

/**
 * The activity is itself the listener for focus, selection, touch, click and editor events, so
 * each handler tells its sources apart by comparing view ids.
 */
public class Ulip_873 extends Activity implements View.OnFocusChangeListener,
		AdapterView.OnItemSelectedListener, View.OnTouchListener, View.OnClickListener,
		TextView.OnEditorActionListener {

	private EditText txtName;
	private EditText txtSumAssured;
	private EditText txtDate;
	private Button btnBack;
	private Button btnPreview;

	private Bundle bundle;
	private Spinner spinnerAge;
	private Spinner spinnerStlmnt;
	private Spinner spinnerTerm;
	private Spinner spinnerPPT;
	private Spinner spinnerMode;
	private Spinner spinnerChargesDeduction;
	private Spinner spinnerFundType;
	private TextView plan_tv;
	private EditText txt_initial_nav;
	private EditText txt_growth_nav;
	private EditText etTax;

	private int plan;
	/**
	 * Static so that the static WSTask can put them into the extras of the preview intent.
	 */
	private static ArrayList<String> myPlanArray;
	private static ArrayList<String> myPlanNoArray;

	private String[] arrAge;
	private String mode;
	private int minAge;
	private int maxAge;

	private int yearly_pre = 0;
	private int halfyearly_pre = 0;
	private int quarterly_pre = 0;
	private int monthly_pre = 0;
	private int sss_pre = 0;
	private PremiumCalculator premiumCalculator;
	/**
	 * Rebuilt by getModeWisePremium on every initBundle call; WSTask reads it when it fills the
	 * preview extras.
	 */
	private static ArrayList<String> modePremium;
	private static IdeaMixCalculator calculator; // idea mix calculator used for
													// showing calculation
	private PlanModel planModel;
	private DefaultValues defVal_14;
	private PlanValidator validator;
	private ArrayList<BIMData> premiumData;

	// ---------------------Components Of
	// Premium---------------------------
	private Spinner sumAssuredOptions;
	private EditText txtSumPremium;

	// ---------------------Required Variable---------------------------
	private long oldSumAssured = -1;
	private int oldTerm = -1;
	private int term = 0;
	private long oldSumDab = -1;
	private long oldSumTR = -1;
	private long oldSumCIR = -1;
	private String oldMode = "";
	/**
	 * Set to Long.MIN_VALUE by the text watcher each time the sum assured text changes.
	 */
	private long sumAssured = Long.MIN_VALUE;
	/**
	 * years is 1 divided by modeFactor; modeFactor is the number of instalments per year and turns
	 * the typed instalment into the yearly premium in getPremiumAmount.
	 */
	private double years = 1;
	private int modeFactor = 1;
	private int spinnerPos;
	private DateCalc dateCalc;
	private EditText txtSumDAB;
	/**
	 * Static so that the static WSTask can show it and dismiss it; onDestroy clears it so it does
	 * not keep a dialog of a destroyed activity.
	 */
	private static ProgressDialog myPd_ring;
	private WSTask wsTask;
	private MedicalReq medical_req;
	private static String medical_reqired;
	protected boolean isSumInitlized;
	private LinearLayout ll_charges_deduction;
	private EditText txtBonus;
	private EditText txtFab;
	private LinearLayout linLayoutTax;
	private int year, day, month;
	private ImageButton dateBtn;
	/**
	 * Set only when the sum assured, DAB or premium field gains focus. getPreview and goBack call
	 * clearFocus on it so that the field's focus-loss validation runs before the record is built.
	 */
	private View focusedView;
	static final int DATE_DIALOG_ID = 0;
	private ImageView img_info;
	private ArrayAdapter<String> adapterAge;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(Constants.APP_IS_DIGI_MITRA ? R.style.DigiAppTheme
				: R.style.AppTheme);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		getWindow().setStatusBarColor(this.getResources().getColor(Constants.STATUS_BAR_COLOR));
		setContentView(R.layout.activity_ulip_873);

		// The extra bundle supplies PLAN_ADDED, AGE, NAME and PLAN_SPECIFIC, which enableDisabeAge
		// and enableDisableButton read.
		bundle = getIntent().getBundleExtra("bundle");
		plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
		plan_tv.setText("873" + " (LIC's Index Plus)");
		plan = 873;

		myPlanArray = new ArrayList<String>();
		myPlanNoArray = new ArrayList<String>();
		myPlanArray.add("873" + " (LIC's Index Plus)");
		myPlanNoArray.add("873");
		// Database folder of the app, passed to PlanModel here and again to IdeaMixCalculator in
		// calculatePreviewData.
		String dbPath = "/data/data/" + getPackageName() + "/databases/";

		planModel = new PlanModel("RATES_ENDW", "CRITICAL", "NEWTR",
				"CRITICAL_PWB", "SLRIDERMAS", "PLANS", "REBATE", dbPath, plan);
		defVal_14 = new ValuesPlan_14(getApplicationContext(), dbPath,
				planModel);
		validator = new PlanValidator(getApplicationContext(), planModel,
				defVal_14);
		premiumCalculator = new PremiumCalculator(getApplicationContext(),
				defVal_14, planModel, validator);
		dateCalc = new DateCalc();
		medical_req = new MedicalReq();
		// initArrays must run before initFields and getProperAge, because it caches minAge and
		// maxAge from the defaults.
		initArrays();
		initFields();
		addListeners(); // all logic placed in OnItemSelectedListener
		// Runs after addListeners, so selecting a preset age goes through onItemSelected and
		// rebuilds the term and sum option spinners.
		enableDisabeAge(bundle);
		enableDisableButton(bundle);
	}

	private void initArrays() {
		minAge = defVal_14.getAgeMin();
		maxAge = defVal_14.getAgeMax();

		// Holds one string per age from minAge to maxAge inclusive; for example, minAge 8 and
		// maxAge 10 give {"8","9","10"}.
		arrAge = new String[maxAge - minAge + 1];
		for (int i = minAge, index = 0; i <= maxAge; i++) {
			arrAge[index++] = String.valueOf(i);

		}
	}

	// Mapping all View Id's of XML
	private void initFields() {
		img_info = (ImageView) findViewById(R.id.info_imageView);
		this.spinnerAge = (Spinner) findViewById(R.id.age_spinner);
		this.spinnerTerm = (Spinner) findViewById(R.id.term_spinner);
		this.spinnerPPT = (Spinner) findViewById(R.id.ppt_spinner);
		this.spinnerMode = (Spinner) findViewById(R.id.mode_spinner);
		this.spinnerFundType = (Spinner) findViewById(R.id.fund_spinner);
		this.spinnerStlmnt = (Spinner) findViewById(R.id.stlmnt_spinner);
		this.spinnerChargesDeduction = (Spinner) findViewById(R.id.spinner_charges_deduction);
		TableLayout stlmnt_tr = (TableLayout) findViewById(R.id.stlmnt_tr);
		stlmnt_tr.setVisibility(View.GONE);
		ll_charges_deduction = (LinearLayout) findViewById(R.id.ll_charges_deduction);
		ll_charges_deduction.setVisibility(View.VISIBLE);

		// Filling Dropdown Values
		ArrayAdapter<String> adaptMode = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, defVal_14.getPlanModes());
		adaptMode
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		this.sumAssuredOptions = (Spinner) findViewById(R.id.sum_assured_option);

		addItemsOnAgeSpinner(spinnerAge);
		spinnerMode.setAdapter(adaptMode);

		// Mapping All Edit Txt XML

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
		etTax.setText(String.valueOf(30));

		txtSumDAB = (EditText) findViewById(R.id.dab_etxt);
		txtSumDAB.setTextColor(Color.BLACK);
		txtSumPremium = (EditText) findViewById(R.id.premium_etxt);
		txtSumPremium.setTextColor(Color.BLACK);

		txtBonus = (EditText) findViewById(R.id.bonus_etxt);
		txtBonus.setText(0 + "");
		txtFab = (EditText) findViewById(R.id.fab_etxt);
		txtFab.setText(0 + "");

		btnBack = (Button) findViewById(R.id.button1);
		btnPreview = (Button) findViewById(R.id.preview_btn);

	}

	private void addItemsOnAgeSpinner(Spinner spinnerAge) {
		List<String> list = new ArrayList<String>();
		// The list runs from 0 to 60 whatever minAge and maxAge are. Its items are strings, so
		// getPosition in getProperAge and enableDisabeAge finds an age by its text.
		for (int i = 0; i <= 60; i++) {
			list.add(String.valueOf(i));
		}
		adapterAge = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		adapterAge
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerAge.setAdapter(adapterAge);
	}

	private void addItemsToSumOption() {
		String[] sumOption = { "10 Times Of Annual Premium",
				"7 Times Of Annaul Premium" };
		// From age 51 only the 7 times option is offered. Both option texts are matched later on
		// whether they contain "10".
		if (getAge() >= 51) {
			sumOption = new String[] { "7 Times Of Annaul Premium" };
		}
		ArrayAdapter<String> sumoptionAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, sumOption);
		sumoptionAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sumAssuredOptions.setAdapter(sumoptionAdapter);

	}

	// Adding listener to all the mapped controls
	private void addListeners() {

		// Each watcher is tied to one field; afterTextChanged looks at that field's id to decide
		// which validated flag to reset.
		this.txtSumAssured.addTextChangedListener(new MyTextWatcher(
				txtSumAssured));
		this.txtSumDAB.addTextChangedListener(new MyTextWatcher(txtSumDAB));

		spinnerTerm.setOnItemSelectedListener(this);
		sumAssuredOptions.setOnItemSelectedListener(this);
		spinnerMode.setOnItemSelectedListener(this);
		spinnerFundType.setOnItemSelectedListener(this);
		spinnerAge.setOnItemSelectedListener(this);
		spinnerStlmnt.setOnItemSelectedListener(this);
		spinnerChargesDeduction.setOnItemSelectedListener(this);

		// Focus Change Listeners
		this.txtSumAssured.setOnFocusChangeListener(this);
		this.txtSumDAB.setOnFocusChangeListener(this);
		txtSumPremium.setOnFocusChangeListener(this);

		this.img_info.setOnClickListener(this);

		this.txtDate.setOnFocusChangeListener(this);
		this.dateBtn.setOnClickListener(this);
		this.btnBack.setOnClickListener(this);
		this.btnPreview.setOnClickListener(this);
		this.btnBack.setOnTouchListener(this);
		this.btnPreview.setOnTouchListener(this);

	}

	// All Calculation Part call from here
	private void getPreview() {

		// Clearing focus first lets the focused field validate itself and set the validated flags.
		// setModeYears then refreshes modeFactor before initBundle reads the yearly premium.
		System.gc();
		focusedView.clearFocus();
		setModeYears();

		planModel.setMode(getMode());
		planModel.setPpt(getPpt());

		BIMData bundlePreview = new BIMData();
		// When the sum assured has not passed validatePremiumAmount since its last change, the
		// preview does nothing and shows no message.
		if (planModel.isSAValidated()) {
			planModel.setSumDAB(getDABSum());

			if (getSumAssured() != 0) {
				initBundle(bundlePreview);
				// Static setter, so the limit applies to every BIMData and not only to this
				// record.
				BIMData.setTaxLimit(45000);
				premiumData = new ArrayList<BIMData>();
				premiumData.add(bundlePreview);

				// attach has to come before execute, because onPreExecute uses the activity as the
				// context for the progress dialog.
				WSTask t1 = new WSTask();
				t1.attach(Ulip_873.this);
				wsTask = t1;
				t1.execute();

			} else {
				Toast.makeText(getApplicationContext(),
						"Sum Assured Value Should Not be Zero.",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void initBundle(BIMData bundle_arr) {
		bundle_arr.setName(getName());
		bundle_arr.setStrDate(getDate());
		bundle_arr.setAge(getAge());
		bundle_arr.setPlan(this.getPlan());
		bundle_arr.setPlanName(getPlanName());
		bundle_arr.setTerm(this.getTerm());
		bundle_arr.setPpt(this.getPpt());
		bundle_arr.setMode(this.getMode());
		// The sum assured and the premiums are cast to int. Basic, total and second premium all
		// receive the yearly amount, which is the instalment times modeFactor.
		bundle_arr.setSumAssured((int) getSumAssured());
		bundle_arr.setBasicPremium((int) getPremiumAmount());
		bundle_arr.setTotalPremium((int) getPremiumAmount());
		bundle_arr.setSecondPremium((int) getPremiumAmount());
		bundle_arr.setInitial_NAV(getInitialNav());
		bundle_arr.setGrowth_NAV(getGrowthNav());
		bundle_arr.setFundType(getFundType());
		bundle_arr.setBonus(getBonus());
		bundle_arr.setYieldOption(getYieldOption());
		bundle_arr.setChargesDeduction(getChargesDeduction());
		bundle_arr.setServiceTax(defVal_14.getServiceTax());
		// Tax is stored through a static setter rather than on this record.
		BIMData.setTax(getTax());
		bundle_arr.setFab(getFAB());
		bundle_arr.setStlmntYr(getStlmntYr());
		bundle_arr.setSumDAB((int) planModel.getSumDAB());
		bundle_arr.setSumTR((int) (planModel.getSumTR()));
		bundle_arr.setModeFactor(modeFactor);
		// Rebuilds modePremium before it is stored on the record and passed to Logic, so both
		// receive the same new list.
		getModeWisePremium();
		bundle_arr.setModeWisePremium(modePremium);
		Logic.SetModeWisePremium(modePremium);
	}

	private String getPlanName() {
		return "LIC's Index Plus";
	}

	private String getYieldOption() {
		return ((Spinner) findViewById(R.id.yield_spinner)).getSelectedItem()
				.toString();
	}

	private void initPPTSpinner() {
		// The premium paying term spinner holds one value, the selected term, so getPpt always
		// equals getTerm.
		String[] pptYrArray = { String.valueOf(this.getTerm()) };
		ArrayAdapter<String> adapterPPT = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, pptYrArray);
		adapterPPT
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPPT.setAdapter(adapterPPT);
	}

	private void initTermSpinner(int minTerm, int maxTerm) {
		List<String> list = new ArrayList<String>();
		// Below age 8 the minimum term becomes 18 minus the age and the passed maximum is kept;
		// from age 8 the maximum is capped at both 85 minus the age and 25. For example, age 5
		// gives terms 13 to 25, and age 72 with minimum 10 gives 10 to 13. When the minimum
		// exceeds the maximum, the loop adds nothing and the spinner is left empty.
		if (getAge() < 8) {
			minTerm = 18 - getAge();
		} else {
			maxTerm = Math.min(85 - getAge(), 25);
		}
		for (int i = minTerm; i <= maxTerm; i++) {
			list.add(String.valueOf(i));
		}
		ArrayAdapter<String> adapterTerm = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		adapterTerm
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTerm.setAdapter(adapterTerm);
	}

	private void getMedicalReq() {
		medical_reqired = medical_req.MedicalRequirements(plan,
				String.valueOf(getSumAssured()),
				String.valueOf(getPremiumAmount()), String.valueOf(getAge()),
				String.valueOf(getAge()));
		// A result of at most one character is replaced by "N/A".
		if (medical_reqired.length() <= 1) {
			medical_reqired = "N/A";
		}
	}

	// set years from year,term,ppt
	private void setModeYears() {
		// Monthly, Monthly ECS and SSS all count as 12 instalments a year. A mode text that
		// matches none of the branches leaves years and modeFactor as they were.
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

	private void enableDisabeAge(Bundle bundle) {

		// When the plan was already added, the age and name come from the bundle and both controls
		// are locked. Otherwise they stay editable and the bundle values are ignored.
		boolean enabled = bundle.getBoolean("PLAN_ADDED");

		if (enabled) {
			try {
				int age = bundle.getInt("AGE");
				ArrayAdapter<String> adapter = SpinnerAdapterUtils
						.requireStringAdapter(spinnerAge);
				int pos = adapter.getPosition(String.valueOf(age));
				spinnerAge.setSelection(pos);
				txtName.setText(bundle.getString("NAME"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		spinnerAge.setEnabled(!enabled);
		txtName.setEnabled(!enabled);
		txtName.setFocusable(!enabled);
		txtName.setFocusableInTouchMode(!enabled);
	}

	private void enableDisableButton(Bundle bundle) {

		// Only a PLAN_SPECIFIC launch changes visibility here: it hides back, shows preview and
		// shows the tax row. Otherwise the layout's own visibility is kept.
		boolean enabled = this.bundle.getBoolean("PLAN_SPECIFIC");

		if (enabled) {
			btnBack.setVisibility(View.GONE);
			btnPreview.setVisibility(View.VISIBLE);
			linLayoutTax.setVisibility(View.VISIBLE);
		}
	}

	private void enableDisableDAB(boolean enabled) {
		txtSumDAB.setEnabled(enabled);
		txtSumDAB.setFocusable(enabled);
		txtSumDAB.setFocusableInTouchMode(enabled);
	}

	public String getDate() {
		Calendar c = GregorianCalendar.getInstance();
		// Today's date as day/month/year. The month is moved from 0-based to 1-based, and neither
		// day nor month is zero-padded.
		return c.get(Calendar.DATE) + "/" + (c.get(Calendar.MONTH) + 1)
				+ "/" + c.get(Calendar.YEAR);
	}

	private void validatePremiumAmount() {
		long premiumAmt = getPremiumAmount();
		// premiumAmt is the typed instalment times modeFactor. A yearly amount below 48000 raises
		// the minimum term to 15, otherwise it is 10; for example, 3000 monthly gives 36000, so
		// terms start at 15.
		int t = premiumAmt < 48000 ? 15 : 10;
		initTermSpinner(t, 25);
		// The checks run in order and the first one that fails returns early, leaving the sum
		// assured and flags untouched. Each failure posts the focus request so that it runs after
		// the current focus change has finished.
		if ((premiumAmt < 30000 && getMode().equalsIgnoreCase("YEARLY"))) {
			Toast.makeText(
					getApplicationContext(),
					"Minimum premium amount should be 30000 for Annual Premium.",
					Toast.LENGTH_SHORT).show();
			txtSumAssured.post(new Runnable() {
				@Override
				public void run() {
					txtSumPremium.requestFocus();
				}
			});
			return;
		}
		if ((premiumAmt < 15000 && getMode().equalsIgnoreCase("HALF YEARLY"))) {
			Toast.makeText(
					getApplicationContext(),
					"Minimum premium amount should be 15000 for half yearly Premium.",
					Toast.LENGTH_SHORT).show();
			txtSumAssured.post(new Runnable() {
				@Override
				public void run() {
					txtSumPremium.requestFocus();
				}
			});
			return;
		}
		if ((premiumAmt < 7500 && getMode().equalsIgnoreCase("QUARTERLY"))) {
			Toast.makeText(
					getApplicationContext(),
					"Minimum premium amount should be 7500 for quarterly Premium.",
					Toast.LENGTH_SHORT).show();
			txtSumAssured.post(new Runnable() {
				@Override
				public void run() {
					txtSumPremium.requestFocus();
				}
			});
			return;
		}
		if ((premiumAmt < 2500 && getMode().equalsIgnoreCase("MONTHLY ECS"))) {
			Toast.makeText(
					getApplicationContext(),
					"Minimum premium amount should be 2500 for monthly ecs Premium.",
					Toast.LENGTH_SHORT).show();
			txtSumAssured.post(new Runnable() {
				@Override
				public void run() {
					txtSumPremium.requestFocus();
				}
			});
			return;
		}
		// The multiple rules are checked on the same instalment-times-modeFactor amount as the
		// minimums above.
		if ((premiumAmt % (250) != 0 && getMode()
				.equalsIgnoreCase("MONTHLY ECS"))) {
			Toast.makeText(getApplicationContext(),
					"Monthly ecs premium amount should be multiple of 250.",
					Toast.LENGTH_SHORT).show();
			txtSumAssured.post(new Runnable() {
				@Override
				public void run() {
					txtSumPremium.requestFocus();
				}
			});
			return;
		}

		if ((premiumAmt % (250) != 0 && getMode()
				.equalsIgnoreCase("QUARTERLY"))) {
			Toast.makeText(getApplicationContext(),
					"Quarterly premium amount should be multiple of 250.",
					Toast.LENGTH_SHORT).show();
			txtSumAssured.post(new Runnable() {
				@Override
				public void run() {
					txtSumPremium.requestFocus();
				}
			});
			return;
		}

		if ((premiumAmt % (1000) != 0 && getMode().equalsIgnoreCase("YEARLY"))) {
			Toast.makeText(getApplicationContext(),
					"Yearly Premium amount should be multiple of 1000.",
					Toast.LENGTH_SHORT).show();
			txtSumAssured.post(new Runnable() {
				@Override
				public void run() {
					txtSumPremium.requestFocus();
				}
			});
			return;
		}
		if ((premiumAmt % (500) != 0 && getMode()
				.equalsIgnoreCase("HALF YEARLY"))) {
			Toast.makeText(getApplicationContext(),
					"Half Yearly Premium amount should be multiple of 500.",
					Toast.LENGTH_SHORT).show();
			txtSumAssured.post(new Runnable() {
				@Override
				public void run() {
					txtSumPremium.requestFocus();
				}
			});
			return;
		}
		// The sum assured is the yearly premium times 10 or 7, depending on the selected option;
		// for example, 36000 with the 10 times option gives 360000.
		String sumOption = this.getSumOption();
		int times = 10;
		if (sumOption.contains("10")) {
			times = 10;
		} else {
			times = 7;
		}
		setSumAssured(String.valueOf((int) getPremiumAmount() * times));
		// From age 18 the DAB amount starts equal to the sum assured and stays editable; below 18
		// it is fixed at 0.
		if (getAge() >= 18) {
			enableDisableDAB(true);
			setDABSum(String.valueOf((int) getSumAssured()));
		} else {
			enableDisableDAB(false);
			setDABSum(String.valueOf(0));
		}
		// The flags are set after setSumAssured and setDABSum, because those edits fire the text
		// watcher, which clears the flags again.
		planModel.setSAValidated(true);
		planModel.setDABValidated(true);

	}

	private String getSumOption() {
		return sumAssuredOptions.getSelectedItem().toString();
	}

	private void setBonusValue() {
		// The defaults are reset before they are read, so the fields show values for the term that
		// was just set on the plan model.
		defVal_14.resetBonus();
		int bonus = defVal_14.getBonus();
		txtBonus.setText(String.valueOf(bonus));

	}

	private void setFABValue() {
		defVal_14.resetFab();
		int fab = defVal_14.getFab();
		txtFab.setText(String.valueOf(fab));

	}

	private void validateAge() {
		// The shared validator checks the age first. Below 1 a message is also shown, and the DAB
		// field is enabled only from age 18.
		validator.validateAge(getAge());
		if (getAge() < 1) {
			Toast.makeText(getApplicationContext(),
					"Minimum entry should be 3 months.", Toast.LENGTH_SHORT)
					.show();
		}

		boolean enabled = getAge() >= 18 ? true : false;
		enableDisableDAB(enabled);
	}

	private void validateDAB() {

		long dabSum = getDABSum();
		// The multiple-of-5000 check comes first and returns. The upper limit is checked only for
		// amounts that pass it, and then only focus is requested.
		if ((dabSum % (5000) != 0)) {
			Toast.makeText(getApplicationContext(),
					"DAB amount should be multiple of 5000.", Toast.LENGTH_SHORT)
					.show();
			txtSumDAB.post(new Runnable() {
				@Override
				public void run() {
					txtSumDAB.requestFocus();
				}
			});
			return;
		}
		if (dabSum > 10000000) {
			Toast.makeText(getApplicationContext(),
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

	// ********************** Variable Specific Get Methods
	// ****************************//
	public int getPlan() {
		return plan;
	}

	public String getMode() {
		return spinnerMode.getSelectedItem().toString();
	}

	public int getTax() {
		// Empty or non-numeric tax text gives 0, as in the getters below.
		int tax = 0;
		try {
			tax = Integer.parseInt(etTax.getText().toString());
		} catch (NumberFormatException e) {
		}
		return tax;
	}

	public int getAge() {
		// The spinner items are numeric strings, so the selected text always parses.
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}

	private String getName() {
		String name = "";
		if (txtName.getText() != null) {
			name = txtName.getText().toString();
		}
		return name;
	}

	private long getSumAssured() {
		// Empty or non-numeric text gives 0. onClick and getPreview treat 0 as no sum assured
		// entered.
		long sumAss = 0;
		try {
			sumAss = Long.parseLong(txtSumAssured.getText().toString());
		} catch (Exception e) {
			sumAss = 0;
		}
		return sumAss;
	}

	private void setSumAssured(String sumAssured) {
		this.txtSumAssured.setText(sumAssured);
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
		long dabSum = 0;
		try {
			dabSum = Long.parseLong(txtSumDAB.getText().toString());
		} catch (Exception e) {
			dabSum = 0;
		}
		return dabSum;
	}

	private void setDABSum(String dabSum) {
		txtSumDAB.setText(dabSum);
	}

	private long getPremiumAmount() {
		long yearlyPremiumAmount = 0;
		try {
			// The typed amount is one instalment; multiplying by modeFactor gives the yearly
			// premium, for example 2500 monthly times 12 is 30000.
			yearlyPremiumAmount = getTextPremiumAmount() * modeFactor;

		} catch (Exception e) {
			yearlyPremiumAmount = 0;
		}

		return yearlyPremiumAmount;
	}

	private long getTextPremiumAmount() {
		long premium = 0;
		try {
			premium = Long.parseLong(txtSumPremium.getText().toString());
		} catch (Exception e) {
			premium = 0;
		}
		return premium;
	}

	private double getInitialNav() {
		double nav = 0;
		try {
			nav = Double.parseDouble(txt_initial_nav.getText().toString());
		} catch (Exception e) {
			nav = 0;
		}
		return nav;
	}

	private double getGrowthNav() {
		double nav = 0;
		try {
			nav = Double.parseDouble(txt_growth_nav.getText().toString());
		} catch (Exception e) {
			nav = 0;
		}
		return nav;
	}

	private int getPpt() {
		return Integer.parseInt(spinnerPPT.getSelectedItem().toString());
	}

	private int getTerm() {
		return Integer.parseInt(spinnerTerm.getSelectedItem().toString());
	}

	private String getChargesDeduction() {
		return (spinnerChargesDeduction.getSelectedItem().toString());
	}

	private int getStlmntYr() {
		return Integer.parseInt(spinnerStlmnt.getSelectedItem().toString());
	}

	private void setDABValue(String dab) {
		txtSumDAB.setText(dab);
	}

	// ************************* Calling other Activities
	// *****************************//

	private void goBack() {

		// The same preparation as getPreview; the record is then returned to the caller instead of
		// being previewed.
		System.gc();
		this.focusedView.clearFocus();
		setModeYears();

		planModel.setMode(getMode());
		planModel.setPpt(getPpt());

		Bundle bundle = new Bundle();
		Intent mIntent = new Intent();
		BIMData bundlePreview = new BIMData();
		if (planModel.isSAValidated()) {
			planModel.setSumDAB(this.getDABSum());

			if (getSumAssured() != 0) {
				initBundle(bundlePreview);
				BIMData.setTaxLimit(45000);
				premiumData = new ArrayList<BIMData>();
				premiumData.add(bundlePreview);

				initBundle(bundlePreview);

				// The filled record goes back under key "bim" inside an extra named "bundle".
				// setResult is called before finish so the caller receives it.
				bundle.putSerializable("bim", bundlePreview);
				mIntent.putExtra("bundle", bundle);

				setResult(RESULT_CANCELED, mIntent);
				finish();
			} else {
				Toast.makeText(getApplicationContext(),
						"Sum Assured Value Should Not be Zero.",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == btnBack.getId()) {
			// Back and preview both require a positive sum assured; otherwise only a message is
			// shown.
			if (getSumAssured() > 0) {
				this.goBack();
			} else {
				Toast.makeText(getApplicationContext(),
						"Please Enter Correct Details !", Toast.LENGTH_SHORT)
						.show();
			}
		} else if (view.getId() == img_info.getId()) {
			Intent intentContact = new Intent(getBaseContext(),
					PlanInfoDetails.class);
			Bundle bundleContact = new Bundle();
			// The info screen receives the plan number as a string under key "plan".
			bundleContact.putString("plan", String.valueOf(plan));
			intentContact.putExtras(bundleContact);
			startActivity(intentContact);
		} else if (view.getId() == btnPreview.getId()) {
			if (getSumAssured() > 0) {
				this.getPreview();
			} else {
				Toast.makeText(getApplicationContext(),
						"Please Enter Correct Details !", Toast.LENGTH_SHORT)
						.show();
			}
		} else if (view.getId() == dateBtn.getId()) {
			// Opens the date picker built in onCreateDialog for DATE_DIALOG_ID.
			this.showDialog(DATE_DIALOG_ID);
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (view.getId() == btnBack.getId()) {
			// Button text turns red while pressed and black on release. Returning false lets the
			// click still reach onClick.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				btnBack.setTextColor(Color.RED);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				btnBack.setTextColor(Color.BLACK);
			}
		} else if (view.getId() == btnPreview.getId()) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				btnPreview.setTextColor(Color.RED);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				btnPreview.setTextColor(Color.BLACK);
			}

		}
		return false;
	}

	// **************************** Defination Of Listeners
	// *************************************//

	// Implementation of Controls...
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		if (parent.getId() == spinnerMode.getId()) {
			// mode change only updates the mode years and factor
			mode = getMode();
			planModel.setMode(mode);
			setModeYears(mode);
			// modeFactor must match the spinner before any yearly premium is read, because
			// getPremiumAmount multiplies by it.
			if (oldMode != mode) {
				if (spinnerTerm.getSelectedItem() != null) {

					setModeYears();
					oldMode = mode;
				}
			}
		} else if (parent.getId() == spinnerTerm.getId()) {
			// term change resets ppt, bonus and fab
			term = getTerm();
			planModel.setTerm(term);
			// The premium paying term list is rebuilt from the new term, and bonus and FAB are
			// reloaded from the defaults for that term.
			initPPTSpinner();
			setBonusValue();
			setFABValue();
			if (oldTerm != term) {
				oldTerm = term;
			}
		} else if (parent.getId() == spinnerFundType.getId()) {
			// fund type needs no handling here
		} else if (parent.getId() == spinnerAge.getId()) {
			// The order matters: the age goes to the model and is validated, then the term spinner
			// is rebuilt from bounds 10 to 25 adjusted for age, then the sum options are refreshed
			// for ages 51 and up.
			this.planModel.setAge(this.getAge());
			validateAge();
			this.initTermSpinner(10, 25);
			this.addItemsToSumOption();
		} else if (parent.getId() == sumAssuredOptions.getId()) {

			// Recomputes the sum assured with the chosen multiple. Validation runs only when the
			// result is positive, so with no premium typed yet the sum stays 0 and nothing is
			// validated.
			String sumOption = this.getSumOption();
			int times = 10;
			if (sumOption.contains("10")) {
				times = 10;
			} else {
				times = 7;
			}
			setSumAssured(String.valueOf(((int) getPremiumAmount() * times)));
			if (this.getSumAssured() > 0) {
				this.validatePremiumAmount();
			}
		}

	}

	private String getFundType() {

		return spinnerFundType.getSelectedItem().toString();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	// Validation Listeners
	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// The sum assured field is only tracked for focus. Losing focus on the DAB or premium
		// field runs that field's validation, and getPreview and goBack rely on this through
		// clearFocus.
		if (view.getId() == txtSumAssured.getId()) {

			if (hasFocus) {
				focusedView = this.txtSumAssured;
			}

		} else if (view.getId() == txtSumDAB.getId()) {
			if (!hasFocus) {
				validateDAB();
			} else if (hasFocus) {

				focusedView = this.txtSumDAB;
			}
		} else if (view.getId() == txtSumPremium.getId()) {
			if (!hasFocus) {
				validatePremiumAmount();
			} else if (hasFocus) {

				focusedView = this.txtSumPremium;
			}

		}
	}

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

	// Text Watcher is listener for watching how much text is change in any txt
	// edit's of control
	class MyTextWatcher implements TextWatcher {

		private final View view;

		public MyTextWatcher(View view) {
			this.view = view;
		}

		public void afterTextChanged(Editable s) {

			// Any change to the sum assured, including one made by setSumAssured, marks it
			// unvalidated until validatePremiumAmount finishes.
			if (view.getId() == txtSumAssured.getId()) {

				planModel.setSAValidated(false);
				sumAssured = Long.MIN_VALUE;
				isSumInitlized = true;
			} else if (view.getId() == txtSumDAB.getId()) {
				// a changed DAB amount other than 0 must be validated again
				if (!(txtSumDAB.getText().toString().equals("0"))) {
					planModel.setDABValidated(false);
				}
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}
	}

	// Added for date picker

	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		// when dialog box is closed, below method will be called.
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			// The picked date is shown as dd/MM/yyyy, zero-padding day and month, and getProperAge
			// then moves the age spinner to match.
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;
			String date = String.valueOf(year);
			// Month is 0 based so add 1
			String mon = String.valueOf(month + 1);
			String dt = String.valueOf(day);
			if (month < 9) {
				mon = "0" + (month + 1);
			}
			if (day < 10) {
				dt = "0" + day;
			}
			txtDate.setText(new StringBuilder()
					.append(dt).append("/").append(mon).append("/")
					.append(date));
			getProperAge();
		}
	};

	public ArrayList<BIMData> getPremiumData() {
		return premiumData;
	}

	@Override
	protected void onDestroy() {
		// Cancelling with false does not interrupt a running doInBackground. The static dialog is
		// dismissed and cleared so it does not hold on to this activity.
		if (wsTask != null) {
			wsTask.cancel(false);
		}
		if (myPd_ring != null && myPd_ring.isShowing()) {
			myPd_ring.dismiss();
		}
		myPd_ring = null;
		super.onDestroy();
	}

	// AsyncTask Class For Time Consuming Programming
	public static class WSTask extends AsyncTask<Void, Integer, Void> {
		/**
		 * The task is static and holds the activity only through this field: attach sets it and
		 * onCancelled clears it.
		 */
		private Ulip_873 activity = null;
		private boolean isFinished;
		private String exception = null;
		private Intent intent = null;

		public void attach(Ulip_873 ulip_873) {
			this.activity = ulip_873;
		}

		public void detach() {
			this.activity = null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is created on the UI thread before the background work starts, and the
			// user can cancel it.
			myPd_ring = ProgressDialog.show(this.activity, "Please wait",
					"Calculation in Process....", true);
			myPd_ring.setCancelable(true);
			myPd_ring.setInverseBackgroundForced(true);
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Builds the IdeaMixActivity intent in the background. calculatePreviewData returns an
			// error message, or null on success; the plan lists, mode premiums, medical text and
			// fund type are then added as the "bundle" extra.
			intent = new Intent(this.activity, IdeaMixActivity.class);
			exception = calculatePreviewData(this.activity, intent);

			Bundle bun = new Bundle();
			bun.putStringArrayList("planlist", myPlanArray);
			bun.putStringArrayList("planNolist", myPlanNoArray);
			bun.putStringArrayList("modePrem", modePremium);
			bun.putString("medical", medical_reqired);
			bun.putString("agntCpy", "false");
			bun.putString("fundType", this.activity.getFundType());
			intent.putExtra("plansDetails",
					this.activity.getTotalPlanDetails());
			intent.putExtra("bundle", bun);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			this.isFinished = true;
			// On an error message an alert is shown and no screen is started; otherwise the
			// prepared intent opens the preview.
			myPd_ring.dismiss();
			if (exception != null) {
				CustomAlert.getAlert(exception, activity);
				return;
			}
			this.activity.startActivity(intent);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			detach();
		}

		public boolean isFinished() {
			return this.isFinished;
		}

		public void setFinished() {
			this.isFinished = true;
		}
	}

	private static String calculatePreviewData(Ulip_873 activity, Intent intent) {
		// An empty premiumData gives the fill-details message. Otherwise the model is named after
		// the first record and calculated from all records; a status above 0 stores the model
		// under "bun" in the intent.
		if (!activity.getPremiumData().isEmpty()) {
			Bundle bun = new Bundle();
			IdeaMixModel model = new IdeaMixModel(activity.getPremiumData()
					.get(0).getName(), activity.getPremiumData().get(0).getAge());
			String dbPath = "/data/data/" + activity.getPackageName()
					+ "/databases/";

			calculator = new IdeaMixCalculator(
					activity.getApplicationContext(), dbPath,
					activity.getPremiumData(), model);
			int status = calculator.calculateSpecificPlan();
			if (status > 0) {
				bun.putSerializable("model", model);
				intent.putExtra("bun", bun);
			} else {
				return "Please Correct your Values.";
			}
		} else {
			return "Please Fill Full Details for Plan Presentation!";
		}

		return null;
	}

	private ArrayList<String[]> getTotalPlanDetails() {

		ArrayList<String[]> planDetails = new ArrayList<String[]>();
		try {
			// Only records with isPreviewSelected give a row, numbered from 1 by position in
			// premiumData. The row fields are date, age, plan, term/ppt, mode, amounts, the second
			// service tax entry and charges deduction. Any exception ends the loop and returns the
			// rows collected so far.
			for (int i = 0; i < premiumData.size(); i++) {

				if (premiumData.get(i).isPreviewSelected()) {

					planDetails
							.add(new String[] {
									String.valueOf(i + 1),
									String.valueOf(premiumData.get(i)
											.getStrDate()),
									String.valueOf(premiumData.get(i).getAge()),
									String.valueOf(premiumData.get(i).getPlan()),
									String.valueOf(premiumData.get(i).getTerm())
											+ "/"
											+ String.valueOf(premiumData.get(i)
													.getPpt()),
									String.valueOf(premiumData.get(i).getMode()),
									String.valueOf(premiumData.get(i)
											.getSumAssured()),
									String.valueOf(premiumData.get(i)
											.getBasicPremium()),
									String.valueOf(premiumData.get(i)
											.getRiderPremium()),
									String.valueOf(premiumData.get(i)
											.getTotalPremium()),
									String.valueOf(premiumData.get(i)
											.getSumDAB()),
									String.valueOf(premiumData.get(i)
											.getSumTR()),
									String.valueOf(premiumData.get(i)
											.getSecondPremium()),
									String.valueOf(premiumData.get(i)
											.getJointLifeAge()),
									String.valueOf(premiumData.get(i)
											.isPwbTaken()),
									String.valueOf(premiumData.get(i)
											.getSumCIR()),
									String.valueOf(premiumData.get(i)
											.getYieldOption()),
									String.valueOf(premiumData.get(i)
											.getServiceTax()[1]),
									String.valueOf(premiumData.get(i)
											.getChargesDeduction())

							});

				}

			}
		} catch (Exception e) {

		}
		return planDetails;
	}

	private String getDateOfBirth() {

		return txtDate.getText().toString();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			// set date picker as current date
			Calendar c = Calendar.getInstance();
			int currentYear = c.get(Calendar.YEAR);
			int currentMonth = c.get(Calendar.MONTH);
			int currentDay = c.get(Calendar.DAY_OF_MONTH);
			return new DatePickerDialog(this, datePickerListener, currentYear,
					currentMonth, currentDay);

		}
		return null;
	}

	private void getProperAge() {
		// The age is worked out from the typed date of birth for this plan. An age outside minAge
		// to maxAge only shows a message, and the spinner is still moved to the position of that
		// age text.
		String age = dateCalc.getCurrentAge(plan, getDateOfBirth());
		if (Integer.parseInt(age) < minAge || Integer.parseInt(age) > maxAge) {

			Toast.makeText(getApplicationContext(),
					"Please select age between " + minAge + " to " + maxAge,
					Toast.LENGTH_SHORT).show();
		}

		spinnerPos = adapterAge.getPosition(age);
		spinnerAge.setSelection(spinnerPos);
	}

	private void getModeWisePremium() {
		modePremium = new ArrayList<String>();
		premiumCalculator.resetPremiumCalc();
		getpremium();
	}

	public void getpremium() {
		// Adds six entries in a fixed order: Yearly, Half Yearly, Quarterly, Monthly, Monthly ECS,
		// SSS. The calculator is reset after each one so that no state carries over to the next
		// mode.
		yearly_pre = getPremiumByMode("Yearly");
		modePremium.add(Utilities.getPremiumWithST(yearly_pre, 0.0));
		premiumCalculator.resetPremiumCalc();

		halfyearly_pre = getPremiumByMode("Half Yearly");
		modePremium.add(Utilities.getPremiumWithST(halfyearly_pre, 0.0));
		premiumCalculator.resetPremiumCalc();

		quarterly_pre = getPremiumByMode("Quarterly");
		modePremium.add(Utilities.getPremiumWithST(quarterly_pre, 0.0));
		premiumCalculator.resetPremiumCalc();

		monthly_pre = getPremiumByMode("Monthly");
		modePremium.add(Utilities.getPremiumWithST(monthly_pre, 0.0));
		premiumCalculator.resetPremiumCalc();

		sss_pre = getPremiumByMode("Monthly ECS");
		modePremium.add(Utilities.getPremiumWithST(sss_pre, 0.0));
		premiumCalculator.resetPremiumCalc();

		sss_pre = getPremiumByMode("SSS");
		modePremium.add(Utilities.getPremiumWithST(sss_pre, 0.0));
		premiumCalculator.resetPremiumCalc();
	}

	private int getPremiumByMode(String mode) {
		Map<String, Integer> map = new HashMap<String, Integer>();
		map.put("YEARLY", 1);
		map.put("HALF YEARLY", 2);
		map.put("QUARTERLY", 4);
		map.put("MONTHLY", 12);
		map.put("MONTHLY ECS", 12);
		map.put("SSS", 12);

		// Both modes are looked up as instalments per year, and a key missing from the map counts
		// as 12. For example, a 7500 quarterly instalment gives 7500 times 4, or 30000, for
		// Yearly, and 7500 divided by 3, or 2500, for Monthly; the integer division drops any
		// remainder.
		int modeFactor = map.getOrDefault(planModel.getMode(), 12);
		int modeINTVALUE = map.getOrDefault(mode.toUpperCase(Locale.ENGLISH), 12);

		int premium = (int) getTextPremiumAmount();
		// convert the installment of the current mode to the requested mode
		if (modeINTVALUE == modeFactor) {
			return premium;
		} else if (modeINTVALUE < modeFactor) {
			return premium * (modeFactor / modeINTVALUE);
		} else {
			return premium / (modeINTVALUE / modeFactor);
		}
	}

	private void setModeYears(String mode) {
		// The same mapping as the no-argument setModeYears, but applied to the mode text passed in
		// instead of the spinner's current selection.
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

	@Override
	public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
		// Returning false leaves the editor action to the default handling.
		return false;
	}

}
