/*
 * An Android form for plan 944 that collects age, term, premium-paying term, payment mode, sum
 * assured and rider sums, and checks them against plan rules. Every input is written into a shared
 * PlanModel, which PlanValidator and PremiumCalculator read and update; selection and focus-loss
 * callbacks run the validation and enable or disable the rider fields. The sum assured can be
 * typed directly or derived from a premium or a maturity amount. Back returns the inputs to the
 * caller as a BIMData. Preview computes the premium for every mode, then WSTask runs
 * IdeaMixCalculator off the UI thread and opens IdeaMixActivity, using static fields shared with
 * the activity.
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
 * The activity is its own listener for every widget, so each callback works out which widget fired
 * by comparing view ids.
 */
public class En_944 extends Activity implements View.OnFocusChangeListener,
		AdapterView.OnItemSelectedListener, View.OnTouchListener, View.OnClickListener,
		TextView.OnEditorActionListener {

	private TextView sumHead_tv, plan_tv;
	private static ProgressDialog myPd_ring;
	/**
	 * Last input field that gained focus; goBack and getPreview clear its focus so its focus-loss
	 * validation runs before the validation flags are read.
	 */
	private View focusedView;

	private static ArrayList<String> modePremium;
	private static String medical_reqired;
	private ArrayList<BIMData> premiumData;
	private static ArrayList<String> myPlanArray, myPlanNoArray;

	private Spinner spinnerAge, spinnerAgeExtra, spinnerTerm, spinnerPPT,
			spinnerPWB, spinnerStlmnt, spinnerSumOption, spinnerMode,
			spinnerPolicyDuty;
	private Button btnBack, btnPreview;
	private ImageButton dateBtn;
	private ImageView img_info;
	private EditText txtSumDAB, txtSumCIR, txtSumAssured, txtSumTR, txtName,
			etTax, loyality, txtBonus, txtFab;

	private EditText txtDate;

	private PlanModel planModel;
	private PremiumCalculator premiumCalculator;
	private DefaultValues defVal;
	private DateCalc dateCalc;
	private MedicalReq medical_req;
	private static IdeaMixCalculator calculator;
	private GetMaturity maturity;
	private PlanValidator validator;

	static final int DATE_DIALOG_ID = 0;
	private int year;
	private int month;
	private int day;
	private int maxAge;
	private int minAge;
	/**
	 * -1 cannot equal an entered sum, so the first sum assured always goes through the validator.
	 */
	private long oldSumAssured = -1;
	private int oldTerm = -1;
	private int term = 0;
	protected boolean isSumInitlized;
	private ArrayAdapter<String> adapterAge;
	private String[] arrAge;
	private long oldSumDab = -1, oldSumTR = -1, oldSumCIR = -1;
	private String mode;
	private Bundle bundle;
	private LinearLayout linlayoutTax;
	/**
	 * The order fixes the order of entries in modePremium built by getpremium: index 0 is Yearly
	 * and index 5 is SSS.
	 */
	private final String[] planMode = { "Yearly", "Half Yearly", "Quarterly",
			"Monthly", "Monthly ECS", "SSS" };
	/**
	 * Compared by reference, not with equals, in onItemSelected and getPremiumByMode.
	 */
	private String oldMode = "";
	/**
	 * Long.MIN_VALUE marks a sum that has not been computed yet; it fails the ">= minimum" test in
	 * afterTextChanged for any larger minimum.
	 */
	private long sumAssured = Long.MIN_VALUE;
	/**
	 * years is the fraction of a year one instalment covers and modeFactor the number of
	 * instalments per year; Quarterly gives 0.25 and 4.
	 */
	private double years = 1.0;
	private int modeFactor = 1;
	private int yearly_pre = 0;
	private int halfyearly_pre = 0;
	private int quarterly_pre = 0;
	private int monthly_pre = 0;
	/**
	 * Holds the premium for both "Monthly ECS" and "SSS", because getpremium writes it twice.
	 */
	private int sss_pre = 0;
	private int spinnerPos;
	private int plan;
	private LinearLayout policyDuty_ll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loyality_form);

		Intent intent = getIntent();
		// Both enableDisabeAge and enableDisableButton read their flags from this bundle.
		bundle = intent.getBundleExtra("bundle");

		plan_tv = (TextView) findViewById(R.id.plan_no_txtv);

		plan_tv.setText("944 (Aadhaar Shila)");
		plan = 944;

		myPlanArray = new ArrayList<String>();
		myPlanNoArray = new ArrayList<String>();

		myPlanArray.add("944 (Aadhaar Shila)");
		myPlanNoArray.add("944");

		String DATABASE_PATH = "/data/data/" + this.getPackageName()
				+ "/databases/";
		// PlanModel is built first because the defaults, the validator and the premium calculator
		// all take it and share its state.
		planModel = new PlanModel("RATES_ENDW", "CRITICAL", "TR",
				"CRITICAL_PWB", "SLRIDERMAS", "PLANS", "REBATE", DATABASE_PATH,
				plan);

		defVal = new ValuesPlan_14(getApplicationContext(), DATABASE_PATH,
				planModel);

		validator = new PlanValidator(getApplicationContext(), planModel,
				defVal);
		premiumCalculator = new PremiumCalculator(getApplicationContext(),
				defVal, planModel, validator);

		dateCalc = new DateCalc();
		medical_req = new MedicalReq();
		maturity = new GetMaturity(getApplicationContext(), DATABASE_PATH);
		// initArrays must run before initFields, because the age adapter is built from arrAge;
		// listeners are attached only after every widget has been found.
		initArrays();
		initFields();
		addListeners();
		enableDisabeAge(bundle);
		enableDisableButton(bundle);

	}

	private void initArrays() {

		// One label is produced per whole age in the inclusive range; for example minAge 8 and
		// maxAge 10 give {"8","9","10"}.
		minAge = defVal.getAgeMin();
		maxAge = defVal.getAgeMax();

		arrAge = new String[maxAge - minAge + 1];
		for (int i = 0, j = minAge; j <= maxAge; i++, j++)
			arrAge[i] = String.valueOf(j);

	}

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

		// The PWB spinner is disabled from the start, and the policy-duty spinner is enabled only
		// through enableDisableDAB when the plan allows DAB.
		spinnerPWB.setEnabled(false);
		spinnerPolicyDuty = (Spinner) findViewById(R.id.policyDuty_spinner);
		spinnerPolicyDuty.setEnabled(false);
		policyDuty_ll = (LinearLayout) findViewById(R.id.policyDuty_ll);
		policyDuty_ll.setVisibility(View.VISIBLE);

		sumHead_tv = (TextView) findViewById(R.id.sum_txtv);

		// The term and PPT spinners get no adapter here; initTermSpinner fills term when an age is
		// selected, and initPPTSpinner fills PPT when a term is selected.
		adapterAge = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrAge);
		adapterAge
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		ArrayAdapter<String> adapterMode = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, defVal.getPlanModes());

		adapterMode
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerAge.setAdapter(adapterAge);
		spinnerMode.setAdapter(adapterMode);

		txtName = (EditText) findViewById(R.id.name_etxt);
		txtSumAssured = (EditText) findViewById(R.id.sum_etxt);

		txtDate = (EditText) findViewById(R.id.dob_eTxt);
		dateBtn = (ImageButton) findViewById(R.id.datePic);

		linlayoutTax = (LinearLayout) findViewById(R.id.tax_ll);
		etTax = ((EditText) findViewById(R.id.tax_edit_text));
		// getTax() parses this field; empty or non-numeric input gives 0.
		etTax.setText(String.valueOf(30));

		loyality = (EditText) findViewById(R.id.Loyality_etxt);
		loyality.setTextColor(Color.BLACK);// for loyality
		// Loyalty, DAB, bonus and FAB start at "0" so their parsers return 0. Rider fields set to
		// "0" also leave their validation flags unchanged in MyTextWatcher.
		loyality.setText("0");

		txtSumDAB = (EditText) findViewById(R.id.dab_etxt);
		txtSumDAB.setTextColor(Color.BLACK);// for dab
		txtSumDAB.setText("0");

		txtSumCIR = (EditText) findViewById(R.id.cir_etxt);
		txtSumCIR.setTextColor(Color.BLACK);// for cir

		txtSumTR = (EditText) findViewById(R.id.tr_etxt);
		txtSumTR.setTextColor(Color.BLACK);// for term rider

		txtBonus = (EditText) findViewById(R.id.bonus_etxt);
		txtBonus.setText("0");
		txtFab = (EditText) findViewById(R.id.fab_etxt);
		txtFab.setText("0");

		// get the buttons
		btnBack = (Button) findViewById(R.id.button1);
		btnPreview = (Button) findViewById(R.id.preview_btn);

	}

	private void addListeners() {

		// Each watcher is given its own field, so afterTextChanged knows which validation flag to
		// clear.
		txtSumAssured.addTextChangedListener(new MyTextWatcher(txtSumAssured));
		txtSumDAB.addTextChangedListener(new MyTextWatcher(txtSumDAB));
		txtSumTR.addTextChangedListener(new MyTextWatcher(txtSumTR));
		txtSumCIR.addTextChangedListener(new MyTextWatcher(txtSumCIR));

		spinnerTerm.setOnItemSelectedListener(this);
		spinnerMode.setOnItemSelectedListener(this);
		spinnerPWB.setOnItemSelectedListener(this);
		spinnerAge.setOnItemSelectedListener(this);
		spinnerStlmnt.setOnItemSelectedListener(this);
		spinnerSumOption.setOnItemSelectedListener(this);

		txtSumAssured.setOnFocusChangeListener(this);
		txtSumDAB.setOnFocusChangeListener(this);
		txtSumTR.setOnFocusChangeListener(this);
		txtSumCIR.setOnFocusChangeListener(this);
		img_info.setOnClickListener(this);
		txtDate.setOnFocusChangeListener(this);
		dateBtn.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnPreview.setOnClickListener(this);
		btnBack.setOnTouchListener(this);
		btnPreview.setOnTouchListener(this);
	}

	private void goBack() {


		if (focusedView != null)
			focusedView.clearFocus();

		// PPT, extra age and policy duty are only read here and in getPreview, because no
		// listeners are attached to those spinners.
		planModel.setPpt(getPpt());
		planModel.setAgeExtra(getExtraAge());
		planModel.setPolicyDuty(getPolicyDuty());

		Intent backIntent = new Intent();

		Bundle b = new Bundle();
		BIMData bundleData = new BIMData();

		// If any flag is false, nothing happens; the refocus posted by the failed validator call
		// leaves the user on the bad field.
		if (planModel.isSAValidated() && planModel.isDABValidated()
				&& planModel.isTRValidated() && planModel.isCIRValidated()) {

			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());

			if (getSumAssured() != 0) {

				// Rider sums are copied into planModel only after all four validations have
				// passed.
				if (getCIRSum() < defVal.getCIRMin())
					premiumCalculator.resetPremiumCalculator();

				initBundle(bundleData);

				b.putSerializable("bim", bundleData);
				backIntent.putExtra("bundle", b);
				// The filled BIMData goes back under "bundle" / "bim", with RESULT_CANCELED as the
				// result code.
				setResult(Activity.RESULT_CANCELED, backIntent);
				finish();

			} else
				Toast.makeText(getApplicationContext(),
						"Sum Assured Value Should Not be Zero.",
						Toast.LENGTH_SHORT).show();

		}
	}

	private void getPreview() {
		if (focusedView != null)
			focusedView.clearFocus();
		// Mode years and mode are refreshed from the mode spinner, and the calculator is reset, so
		// premiums reflect the current selection rather than a stale mode.
		setModeYears();
		planModel.setMode(getMode());
		premiumCalculator.resetPremiumCalc();
		planModel.setPpt(getPpt());
		planModel.setAgeExtra(getExtraAge());
		planModel.setPolicyDuty(getPolicyDuty());

		BIMData bimData = new BIMData();
		// getting the medical requirement details
		getMedicalReq();

		if (planModel.isSAValidated() && planModel.isDABValidated()
				&& planModel.isTRValidated() && planModel.isCIRValidated()) {

			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());

			if (getSumAssured() != 0) {
				initBundle(bimData);
				// initBundle has already built modePremium; this call rebuilds it and leaves
				// planModel's mode at "SSS", the last mode getpremium computes.
				getModeWisePremium();

				// Static setters on BIMData set values shared by all BIMData instances, not just
				// bimData.
				BIMData.setTaxLimit(45000);

				// A fresh list holding a single plan; calculatePreviewData builds its IdeaMixModel
				// from element 0.
				premiumData = new ArrayList<BIMData>();
				premiumData.add(bimData);

				WSTask mTask = new WSTask();
				// attach must come before execute, because onPreExecute and doInBackground use the
				// activity.
				mTask.attach(this);
				mTask.execute();
			} else
				Toast.makeText(getApplicationContext(),
						"Sum Assured Value Should Not be Zero.",
						Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Copies form values and calculator results into bimData. The premium getters are read before
	 * getModeWisePremium runs at the end, because that call switches planModel through all six
	 * modes and resets the calculator.
	 */
	private void initBundle(BIMData bimData) {

		bimData.setName(getName());
		bimData.setStrDate(getDate());
		bimData.setLoyality(getLoyality());
		bimData.setAge(getAge());
		bimData.setPlan(getPlan());
		bimData.setTerm(getTerm());
		bimData.setPpt(getPpt());
		bimData.setMode(getMode());
		bimData.setSumAssured((int) getSumAssured());
		bimData.setBasicPremium(premiumCalculator.getBasicPremium());
		// The reported rider premium is the rider premium plus the RWB premium, rounded to the
		// nearest whole unit.
		bimData.setRiderPremium((int) Math.round(premiumCalculator
				.getRiderPremium() + premiumCalculator.getPremiumRWB()));
		bimData.setTotalPremium(premiumCalculator.getTotalPremium());
		bimData.setSecondPremium(premiumCalculator.getSubYearPremium());
		bimData.setSubYearPremium(premiumCalculator.getSubYearPremium());
		bimData.setAdvPreContinuation(planModel.isAdvPreContinuation());
		bimData.setAdvPreYr(planModel.getAdvPreYear());
		bimData.setAdvPreCount(planModel.getAdvPreCount());

		bimData.setBonus(getBonus());
		bimData.setFab(getFAB());

		bimData.setStlmntYr(getStlmntYr());
		bimData.setSumDAB((int) planModel.getSumDAB());
		bimData.setSumTR((int) planModel.getSumTR());

		// setting the yield details
		bimData.setYieldOption(getYieldOption());

		// saving the details for the tax
		bimData.setServiceTax(defVal.getServiceTax());
		BIMData.setTax(getTax());
		// modeFactor still holds the selected mode's value here; getModeWisePremium further down
		// leaves it at 12.
		bimData.setModeFactor(modeFactor);
		bimData.setDabPremium((int) CustomMath.round(
				premiumCalculator.getPremiumDAB(), 0));

		bimData.setCirPremium((int) CustomMath.round(
				premiumCalculator.getPremiumCIR(), 0));
		bimData.setTrPremium((int) CustomMath.round(
				premiumCalculator.getPremiumTermRider(), 0));
		getModeWisePremium();
		bimData.setModeWisePremium(modePremium);

	}

	private String getYieldOption() {

		Spinner spinnerYield = (Spinner) findViewById(R.id.yield_spinner);
		return spinnerYield.getSelectedItem().toString();
	}

	private void getMedicalReq() {

		medical_reqired = "";

		// Age is passed for both of the last two arguments.
		medical_reqired = medical_req.MedicalRequirements(plan,
				String.valueOf(getSumAssured()), String.valueOf(getTRSum()),
				String.valueOf(getAge()), String.valueOf(getAge()));

		// An empty or one-character result is shown as "N/A".
		if (medical_reqired.length() <= 1) {

			medical_reqired = "N/A";
		}
	}

	private void initPPTSpinner() {

		// Called from the term branch of onItemSelected right after planModel.setTerm, so the PPT
		// options are rebuilt for the new term.
		defVal.setPpt();

		String[] ppt = defVal.getPpt();

		ArrayAdapter<String> pptAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, ppt);
		pptAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPPT.setAdapter(pptAdapter);

	}

	private void initTermSpinner() {

		// The current mode is stored in planModel before defVal.setTerms builds the term list.
		// Setting a new adapter normally makes Android report a selection on the term spinner,
		// which runs the term branch and rebuilds PPT.
		planModel.setMode(getMode());
		defVal.setTerms();

		String[] terms = defVal.getTerms();

		ArrayAdapter<String> termAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, terms);
		termAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTerm.setAdapter(termAdapter);
	}

	/**
	 * A mode label outside the six listed, such as "All", leaves years and modeFactor at their
	 * previous values.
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

			years = 1.0 / 12;
			modeFactor = 12;

		} else if (mode.equalsIgnoreCase("Monthly ECS")) {

			years = 1.0 / 12;
			modeFactor = 12;

		} else if (mode.equalsIgnoreCase("SSS")) {

			years = 1.0 / 12;
			modeFactor = 12;

		}
		planModel.setModeYears(years);
	}

	private void enableDisabeAge(Bundle bundle2) {

		// When a plan is already added, age and name come from the bundle and both fields are
		// locked; otherwise they stay editable.
		boolean isPlanAdded = bundle2.getBoolean("PLAN_ADDED");

		if (isPlanAdded) {

			try {
				// If the age is not in the adapter, getPosition gives -1; any exception here is
				// only logged.
				int data = bundle2.getInt("AGE");
				String AGE = String.valueOf(data);
				ArrayAdapter myAdap = (ArrayAdapter) spinnerAge.getAdapter();
				int spinnerPosition = myAdap.getPosition(AGE);
				spinnerAge.setSelection(spinnerPosition);
				txtName.setText(bundle.getString("NAME"));

			} catch (Exception e) {
				e.printStackTrace();

			}

		}

		spinnerAge.setEnabled(isPlanAdded != true);
		txtName.setEnabled(isPlanAdded != true);
		txtName.setFocusable(isPlanAdded != true);
		txtName.setFocusableInTouchMode(isPlanAdded != true);

	}

	private void enableDisableButton(Bundle bundle2) {

		// A plan-specific request swaps Back for Preview and shows the tax field; otherwise the
		// layout defaults stay.
		boolean isDederd_plan_request = bundle.getBoolean("PLAN_SPECIFIC");
		if (isDederd_plan_request) {
			btnBack.setVisibility(Button.GONE);
			btnPreview.setVisibility(Button.VISIBLE);
			linlayoutTax.setVisibility(LinearLayout.VISIBLE);

		}

	}

	/**
	 * Disabling also removes focusability, so a disabled rider field cannot gain focus and start
	 * validation on focus loss.
	 */
	private void enableDisableCIR(boolean state) {

		txtSumCIR.setEnabled(state);
		txtSumCIR.setFocusable(state);
		txtSumCIR.setFocusableInTouchMode(state);

	}

	private void enableDisableTR(boolean state) {

		txtSumTR.setEnabled(state);
		txtSumTR.setFocusable(state);
		txtSumTR.setFocusableInTouchMode(state);

	}

	private void enableDisableDAB(boolean state) {

		txtSumDAB.setEnabled(state);
		txtSumDAB.setFocusable(state);
		txtSumDAB.setFocusableInTouchMode(state);
		
		// Policy duty is tied to DAB, so it is enabled and disabled together with the DAB field.
		spinnerPolicyDuty.setEnabled(state);

	}

	public String getDate() {

		// Today's date as day/month/year. Calendar months are zero-based, hence the +1, and
		// nothing is zero-padded, unlike the date-picker text.
		Calendar c = GregorianCalendar.getInstance();
		return c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1)
				+ "/" + c.get(Calendar.YEAR);

	}

	private void validateSumAssured() {

		// Compares the computed sum held in the sumAssured field, not the raw text.
		long sumAssuredNew = getSumAssured();

		// Validation runs only when the sum has changed and a term exists; before initTermSpinner
		// has filled the term spinner, a new sum is left unvalidated.
		if (oldSumAssured != sumAssuredNew
				&& spinnerTerm.getSelectedItem() != null) {

			validator.validateSumAssured(sumAssuredNew);

			if (!planModel.isSAValidated()) {
				// requestFocus is posted so it runs after the current focus change finishes; an
				// immediate call could be overridden by the focus move in progress.
				txtSumAssured.post(new Runnable() {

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

				// A valid sum selects the FAB column and marks the riders valid. Updating
				// oldSumAssured means an unchanged sum skips the validator next time.
				planModel.setFABColumn(sumAssuredNew);

				planModel.setDABValidated(true);
				planModel.setTRValidated(true);
				planModel.setCIRValidated(true);
				setFABValue();
				oldSumAssured = sumAssuredNew;
			}

		} else

		if (oldSumAssured == sumAssuredNew) {

			// An unchanged sum was validated earlier, so the flag cleared by the text watcher is
			// restored without calling the validator.
			planModel.setSAValidated(true);

		}
	}

	private void setBonusValue() {

		// The default is reset and read back, then shown in the field, which getBonus later parses
		// for maturity and BIMData.
		defVal.resetBonus();
		int bonus = defVal.getBonus();
		txtBonus.setText(String.valueOf(bonus));

	}

	private void setFABValue() {

		defVal.resetFab();
		int fab = defVal.getFab();
		txtFab.setText(String.valueOf(fab));

	}

	private void validateAge() {

		// The validator updates planModel's enable flags for the age, and the three rider fields
		// are then enabled or disabled to match. Each rider's validation flag is read first and
		// written back afterwards.
		validator.validateAge(getAge());
		
		enableDisableDAB(planModel.isEnableDAB());

		boolean validated = planModel.isDABValidated();

		planModel.setDABValidated(validated);

		validated = planModel.isTRValidated();
		
		enableDisableTR(planModel.isEnableTR());

		planModel.setTRValidated(validated);

		validated = planModel.isCIRValidated();
		enableDisableCIR(planModel.isEnableCIR());

		planModel.setCIRValidated(validated);

	}

	private void validateCIR() {

		long sumCIR = getCIRSum();

		validator.validateCIR(sumCIR);

		if (!planModel.isCIRValidated())
			txtSumCIR.post(new Runnable() {

				public void run() {

					txtSumCIR.requestFocus();
				}
			});
		else if (oldSumCIR != sumCIR)
			if (planModel.isCIRValidated())
				oldSumCIR = sumCIR;

		// A zero CIR sum forces PWB back to its first option; the PWB branch of onItemSelected
		// likewise refuses "YES" while CIR is zero.
		if (sumCIR == 0)
			spinnerPWB.setSelection(0);

	}

	private void validateDAB() {

		long sumDab = getDABSum();

		// Same pattern as validateCIR: on failure focus is returned to the field; on success the
		// accepted sum is stored in oldSumDab.
		validator.validateDAB(sumDab);

		if (!planModel.isDABValidated())
			txtSumDAB.post(new Runnable() {

				public void run() {

					txtSumDAB.requestFocus();
				}
			});

		else if (oldSumDab != sumDab)
			if (planModel.isDABValidated())
				oldSumDab = sumDab;

	}

	private void validateTR() {

		long sumTR = getTRSum();

		validator.validateTR(sumTR);

		if (!planModel.isTRValidated())

			txtSumTR.post(new Runnable() {

				public void run() {

					txtSumTR.requestFocus();
				}
			});

		else if (oldSumTR != sumTR)
			if (planModel.isTRValidated())
				oldSumTR = sumTR;

	}

	public int getPlan() {

		return plan;
	}

	public String getMode() {

		return spinnerMode.getSelectedItem().toString();
	}

	/**
	 * Empty or non-numeric tax text gives 0 rather than an exception.
	 */
	public int getTax() {

		try {
			return Integer.parseInt(etTax.getText().toString());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public int getAge() {

		// Throws if the spinner has no selection or its label is not an integer; labels come from
		// arrAge.
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}

	public String getExtraAge() {

		return spinnerAgeExtra.getSelectedItem().toString();
	}

	private String getName() {

		return txtName.getText() != null ? txtName.getText().toString() : "";
	}

	private int getLoyality() {

		int loyality = 0;

		EditText txtLoyality = (EditText) findViewById(R.id.Loyality_etxt);
		try {
			loyality = Integer.parseInt(txtLoyality.getText().toString());

		} catch (Exception e1) {

		}
		return loyality;
	}

	private int getBonus() {

		int bonus = 0;

		try {
			bonus = Integer.parseInt(txtBonus.getText().toString());

		} catch (Exception e1) {

		}
		return bonus;
	}

	private int getFAB() {
		int fab = 0;

		try {
			fab = Integer.parseInt(txtFab.getText().toString());

		} catch (Exception e1) {

		}
		return fab;
	}

	/**
	 * A blank or non-numeric rider field counts as 0, so an empty rider means no rider. getTRSum
	 * and getCIRSum follow the same rule.
	 */
	private long getDABSum() {

		long sumDAB = 0;

		try {
			sumDAB = Long.parseLong(txtSumDAB.getText().toString());

		} catch (Exception e1) {

		}
		return sumDAB;
	}

	private long getTRSum() {

		long sumTR = 0;

		try {

			sumTR = Long.parseLong(txtSumTR.getText().toString());

		} catch (Exception e) {

		}
		return sumTR;
	}

	private long getCIRSum() {

		long sumCIR = 0;

		try {

			sumCIR = Long.parseLong(txtSumCIR.getText().toString());

		} catch (Exception e) {

		}
		return sumCIR;
	}
	
	public String getPolicyDuty() {

		return spinnerPolicyDuty.getSelectedItem().toString();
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

	private void setDABValue(String sumDAB) {

		txtSumDAB.setText(sumDAB);
	}

	private void setTRValue(String sumTR) {

		txtSumTR.setText(sumTR);
	}

	private void setCIRValue(String sumCIR) {

		txtSumCIR.setText(sumCIR);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.menu_plan_details, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Plan details are opened with the plan number passed as a string under "plan".
		switch (item.getItemId()) {

		case R.id.plan_details:

			Intent intentDetails = new Intent(getBaseContext(),
					PlanDetailActivity.class);
			Bundle b = new Bundle();
			b.putString("plan", String.valueOf(plan));
			intentDetails.putExtras(b); // Put your id to your next Intent
			startActivity(intentDetails);

			break;

		case android.R.id.home:
			// app icon in action bar clicked; go home
			onBackPressed();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);

	}

	/**
	 * Runs on WSTask's background thread. Returns null on success, having put the calculated model
	 * into intentPreview under "bun"; otherwise it returns the message that onPostExecute shows.
	 */
	private static String calculatePreviewData(En_944 activity,
			Intent intentPreview) {
		String Message = null;
		if (!activity.getPremiumData().isEmpty()) {

			Bundle bPreview = new Bundle();

			String DATABASE_PATH = "/data/data/" + activity.getPackageName()
					+ "/databases/";

			IdeaMixModel model = new IdeaMixModel(activity.getPremiumData()
					.get(0).getName(), activity.getPremiumData().get(0).getAge());

			// The calculator is kept in a static field, shared beyond this call.
			calculator = new IdeaMixCalculator(activity.getApplicationContext(),
					DATABASE_PATH, activity.getPremiumData(), model);

			// Any result above zero counts as a completed calculation; zero or less asks the user
			// to correct values.
			boolean isCalculationDone = calculator.calculateSpecificPlan() > 0;

			if (isCalculationDone) {

				bPreview.putSerializable("model", model);
				intentPreview.putExtra("bun", bPreview);
			} else {

				Message = "Please Correct your Values.";

			}

		} else {

			Message = "Please Fill Full Details for Plan Presentation!";

		}
		return Message;

	}

	public void onClick(View v) {

		if (v.getId() == btnBack.getId()) {

			// Both Back and Preview first check the typed date of birth against the age range. If
			// the sum is not yet validated, CalculateSumAssured runs before goBack or getPreview
			// so they see current flags.
			if (Utilities.isDateValidate(plan, getDateOfBirth(), minAge, maxAge)) {
				if (planModel.isSAValidated())
					goBack();
				else {
					CalculateSumAssured();
					goBack();
				}

			} else

				Toast.makeText(
						getApplicationContext(),
						"Please select age between " + String.valueOf(minAge)
								+ " to " + String.valueOf(maxAge),
						Toast.LENGTH_SHORT).show();

		} else if (v.getId() == img_info.getId()) {

			Intent intentInfo = new Intent(getBaseContext(),
					PlanInfoDetails.class);
			Bundle infoBundle = new Bundle();
			infoBundle.putString("plan", String.valueOf(plan));
			intentInfo.putExtras(infoBundle); // Put your id to your next Intent
			startActivity(intentInfo);

		} else if (v.getId() == btnPreview.getId()) {

			if (Utilities.isDateValidate(plan, getDateOfBirth(), minAge, maxAge)) {
				if (planModel.isSAValidated())
					getPreview();
				else {
					CalculateSumAssured();
					getPreview();
				}

			} else

				Toast.makeText(
						getApplicationContext(),
						"Please select age between " + String.valueOf(minAge)
								+ " to " + String.valueOf(maxAge),
						Toast.LENGTH_SHORT).show();

		} else if (v.getId() == dateBtn.getId()) {

			// showDialog calls onCreateDialog with this id, which builds the date picker.
			showDialog(DATE_DIALOG_ID);
		}

	}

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

		// Returning false keeps the event unconsumed, so the click is still delivered to onClick
		// after the colour change.
		return false;
	}

	public void onItemSelected(AdapterView<?> parent, View v, int position,
			long id) {

		if (parent.getId() == spinnerMode.getId()) {

			mode = getMode();

			// planModel always gets the new mode, but years and modeFactor are recomputed only
			// once the term spinner has a selection.
			planModel.setMode(mode);
			if (oldMode != mode && spinnerTerm.getSelectedItem() != null) {
				setModeYears();
				oldMode = mode;
			}

		} else if (parent.getId() == spinnerTerm.getId()) {

			term = getTerm();

			planModel.setTerm(term);

			// A term change rebuilds PPT, bonus and FAB, then turns the TR and CIR fields on or
			// off according to the validator.
			initPPTSpinner();
			setBonusValue();
			setFABValue();

			if (validator.isTRApplicable()) {

				enableDisableTR(true);
				txtSumAssured.clearFocus();

			} else {

				// The field is set to "0" before it is disabled; the watcher ignores "0", so the
				// rider stays marked valid.
				txtSumTR.setText("0");
				enableDisableTR(false);
			}

			if (validator.isCIRApplicable())
				enableDisableCIR(true);
			else {

				txtSumCIR.setText("0");
				enableDisableCIR(false);
			}

			if (oldTerm != term)
				oldTerm = term;

		} else if (parent.getId() == spinnerPWB.getId()) {

			boolean pwbSelected = false;

			// "YES" is accepted only with a non-zero CIR sum; otherwise the spinner is reset to
			// item 0, which raises another selection event.
			if (spinnerPWB.getSelectedItem().toString()
					.equalsIgnoreCase("YES"))
				if (getCIRSum() == 0)
					spinnerPWB.setSelection(0);
				else
					pwbSelected = true;

			planModel.setChkPWBSelected(pwbSelected);

		} else if (parent.getId() == spinnerAge.getId()) {

			// An age change stores the age, re-applies rider enabling and rebuilds the term list,
			// which in turn rebuilds PPT.
			planModel.setAge(getAge());
			validateAge();
			initTermSpinner();

		} else if (parent.getId() == spinnerSumOption.getId())
			setSumOption();

	}

	public void onNothingSelected(AdapterView<?> arg0) {

	}

	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}

	public void onFocusChange(View v, boolean hasFocus) {

		if (v.getId() == txtSumAssured.getId()) {

			if (!hasFocus) {

				// Leaving the sum field is where the sum assured is computed and validated,
				// whichever sum option is selected.
				CalculateSumAssured();

			} else if (hasFocus) {
				focusedView = txtSumAssured;

			}

		} else if (v.getId() == txtSumDAB.getId()) {

			if (!hasFocus)
				validateDAB();

			else if (hasFocus) {

				// On focus, the field is rewritten with planModel's sum. Any value other than "0"
				// makes the watcher clear the flag, so the sum is validated again when focus
				// leaves.
				if (planModel.isDABValidated())
					setDABValue(String.valueOf(planModel.getSumDAB()));

				focusedView = txtSumDAB;

			}

		} else if (v.getId() == txtSumTR.getId()) {

			if (!hasFocus) {

				validateTR();

			} else if (hasFocus) {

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

	private void setSumOption() {

		// The option label picks the heading text; the first match in the order Sum, Premium,
		// Maturity wins.
		if (getSumOptionValue().contains("Sum")) {

			sumHead_tv
					.setText(getResources().getString(R.string.sum_assured));

		} else if (getSumOptionValue().contains("Premium")) {

			sumHead_tv.setText(getResources().getString(R.string.premium));

		} else if (getSumOptionValue().contains("Maturity")) {

			sumHead_tv.setText(getResources().getString(R.string.maturity_amnt));
		}

		// Clearing the text makes the watcher set sumAssured to Long.MIN_VALUE; setSumAssured(0)
		// then leaves it at 0, so goBack and getPreview report a zero sum until a new value is
		// entered.
		txtSumAssured.setText("");
		setSumAssured(0);

	}

	/**
	 * Returns the computed sum, which differs from the typed text for the Premium and Maturity
	 * options.
	 */
	private long getSumAssured() {

		return sumAssured;
	}

	private void setSumAssured(long sumAssured) {

		this.sumAssured = sumAssured;
	}

	private long getEnteredSum() {

		long enteredSum = 0;

		try {

			enteredSum = Long.parseLong(txtSumAssured.getText().toString());

		} catch (Exception e) {

		}

		return enteredSum;

	}

	private void CalculateSumAssured() {

		// Turns the typed amount into a sum assured according to the selected option, then
		// validates it.
		if (getSumOptionValue().contains("Sum")) {

			setSumAssured(getEnteredSum());
			validateSumAssured();

		}

		else if (getSumOptionValue().contains("Premium")) {

			// "All" has no single instalment size, so the typed premium is treated as yearly.
			if (getMode().equalsIgnoreCase("All")) {

				setModeYears("Yearly");
				planModel.setMode("Yearly");
			} else {

				setModeYears(getMode());
				planModel.setMode(getMode());
			}
			planModel.setPpt(getPpt());
			// The typed instalment premium is turned into a yearly amount; for example, a Monthly
			// premium of 1,000 with modeFactor 12 becomes 12,000 before the reverse calculation.
			planModel.setEntered_sum(getEnteredSum() * modeFactor);

			Long premiumSum = premiumCalculator.calculateReverseSum();

			// The derived sum is raised to the plan minimum if it does not exceed it; for example,
			// with a minimum of 50,000, a result of 40,000 becomes 50,000.
			setSumAssured((premiumSum <= defVal.getSumAssuredMin()) ? defVal
					.getSumAssuredMin() : premiumSum);

			validateSumAssured();

		} else if (getSumOptionValue().contains("Maturity")) {

			// The maturity amount is converted back to a sum using term, bonus and FAB, then
			// raised to the plan minimum like the premium case.
			long maturitySum = maturity.getSumFromMaturity(plan,
					getEnteredSum(), getTerm(), getBonus(), getFAB());
			setSumAssured((maturitySum <= defVal.getSumAssuredMin()) ? defVal
					.getSumAssuredMin() : maturitySum);

			validateSumAssured();
		}

		// The FAB column and value are refreshed even when no option matched, in which case the
		// stored sum is unchanged.
		planModel.setFABColumn(getSumAssured());
		setFABValue();

	}

	public ArrayList<BIMData> getPremiumData() {
		return premiumData;
	}

	/**
	 * Builds one row of display strings per BIMData marked for preview. The first column is the
	 * 1-based position, term and PPT are joined as "term/ppt", and the last column is service-tax
	 * element 1. Any exception ends the loop and keeps the rows built so far.
	 */
	private ArrayList<String[]> getTotalPlanDetails() {

		ArrayList<String[]> planConArrayList = new ArrayList<String[]>();

		try {

			for (int i = 0; i < premiumData.size(); ++i) {

				if (premiumData.get(i).isPreviewSelected()) {

					planConArrayList.add(new String[] { String.valueOf(i + 1),
							String.valueOf(premiumData.get(i).getStrDate()),
							String.valueOf(premiumData.get(i).getAge()),
							String.valueOf(premiumData.get(i).getPlan()),
							String.valueOf(premiumData.get(i).getTerm()) + "/"
									+ String.valueOf(premiumData.get(i).getPpt()),
							String.valueOf(premiumData.get(i).getMode()),
							String.valueOf(premiumData.get(i).getSumAssured()),
							String.valueOf(premiumData.get(i)
									.getBasicPremium()),
							String.valueOf(premiumData.get(i)
									.getRiderPremium()),
							String.valueOf(premiumData.get(i)
									.getTotalPremium()),
							String.valueOf(premiumData.get(i).getSumDAB()),
							String.valueOf(premiumData.get(i).getSumTR()),
							String.valueOf(premiumData.get(i)
									.getSecondPremium()),
							String.valueOf(premiumData.get(i)
									.getJointLifeAge()),
							String.valueOf(premiumData.get(i)
									.isPwbTaken()),
							String.valueOf(premiumData.get(i).getSumCIR()),
							String.valueOf(premiumData.get(i).getYieldOption()),
							String.valueOf(premiumData.get(i)
									.getServiceTax()[1]) });

				}

			}

		} catch (Exception e) {

		}

		return planConArrayList;
	}

	private String getDateOfBirth() {

		return txtDate.getText().toString();

	}

	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		// called when a date has been picked in the dialog
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {

			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;

			String yearOfDate = String.valueOf(selectedYear);
			String monthOfDate = String.valueOf(selectedMonth + 1);
			String dayOfDate = String.valueOf(selectedDay);

			// selectedMonth is zero-based, so month < 9 covers displayed months 1 to 9; for
			// example, selectedMonth 2 shows "03" and day 7 shows "07".
			monthOfDate = (month < 9) ? "0" + monthOfDate : monthOfDate;
			dayOfDate = (day < 10) ? "0" + dayOfDate : dayOfDate;

			txtDate.setText(dayOfDate + "/" + monthOfDate + "/" + yearOfDate);
			// The typed date drives the age spinner, which in turn rebuilds the term list.
			getProperAge();
		}
	};

	private void getProperAge() {
		String strProperAge = dateCalc.getCurrentAge(plan, getDateOfBirth());

		// An out-of-range age only shows a warning. getPosition then gives -1, and that value is
		// still passed to setSelection.
		if (Integer.parseInt(strProperAge) < minAge
				|| Integer.parseInt(strProperAge) > maxAge)
			Toast.makeText(
					getApplicationContext(),
					"Please select age between " + String.valueOf(minAge)
							+ " to " + String.valueOf(maxAge),
					Toast.LENGTH_SHORT).show();

		int spinnerPosition = adapterAge.getPosition(strProperAge);
		spinnerPos = spinnerPosition;
		spinnerAge.setSelection(spinnerPosition);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			Calendar today = Calendar.getInstance();
			int todayYear = today.get(Calendar.YEAR);
			int todayMonth = today.get(Calendar.MONTH);
			int todayDay = today.get(Calendar.DAY_OF_MONTH);

			// The picker opens at today's date.
			return new DatePickerDialog(this, datePickerListener, todayYear,
					todayMonth, todayDay);

		}
		return null;
	}

	private void getModeWisePremium() {

		// A new list each time, stored in a static field that WSTask reads.
		modePremium = new ArrayList<String>();

		premiumCalculator.resetPremiumCalc();

		getpremium();

	}

	public void getpremium() {

		String tempPremium;

		// For each of the six modes, the total premium is computed with that mode, service-tax
		// rate 0 is added by Utilities.getPremiumWithST, and the result is appended. The
		// calculator is reset between modes so one mode's result does not carry into the next.
		yearly_pre = getPremiumByMode(planMode[0]);

		tempPremium = Utilities
				.getPremiumWithST(yearly_pre, defVal.getServiceTax()[0]);
		modePremium.add(tempPremium);

		premiumCalculator.resetPremiumCalc();

		halfyearly_pre = getPremiumByMode(planMode[1]);

		tempPremium = Utilities
				.getPremiumWithST(halfyearly_pre, defVal.getServiceTax()[0]);
		modePremium.add(tempPremium);

		premiumCalculator.resetPremiumCalc();

		quarterly_pre = getPremiumByMode(planMode[2]);
		tempPremium = Utilities
				.getPremiumWithST(quarterly_pre, defVal.getServiceTax()[0]);
		modePremium.add(tempPremium);

		premiumCalculator.resetPremiumCalc();

		monthly_pre = getPremiumByMode(planMode[3]);
		tempPremium = Utilities
				.getPremiumWithST(monthly_pre, defVal.getServiceTax()[0]);
		modePremium.add(tempPremium);

		premiumCalculator.resetPremiumCalc();

		sss_pre = getPremiumByMode(planMode[4]);
		tempPremium = Utilities.getPremiumWithST(sss_pre,
				defVal.getServiceTax()[0]);
		modePremium.add(tempPremium);

		premiumCalculator.resetPremiumCalc();

		sss_pre = getPremiumByMode(planMode[5]);
		tempPremium = Utilities.getPremiumWithST(sss_pre,
				defVal.getServiceTax()[0]);
		modePremium.add(tempPremium);

		// Afterwards planModel is left in mode "SSS", with years at 1/12 and modeFactor at 12.
		premiumCalculator.resetPremiumCalc();

	}

	private int getPremiumByMode(String mode) {

		// The premium depends on planModel's mode and mode years, so both are updated before
		// asking the calculator.
		planModel.setMode(mode);

		if (oldMode != mode) {

			setModeYears(mode);
			oldMode = mode;
		}
		return premiumCalculator.getTotalPremium();

	}

	/**
	 * Same mapping as the no-argument setModeYears, but takes the mode as a parameter instead of
	 * reading the spinner.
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

			years = 1.0 / 12;
			modeFactor = 12;

		} else if (mode.equalsIgnoreCase("Monthly ECS")) {

			years = 1.0 / 12;
			modeFactor = 12;

		} else if (mode.equalsIgnoreCase("SSS")) {

			years = 1.0 / 12;
			modeFactor = 12;

		}
		planModel.setModeYears(years);

	}

	class MyTextWatcher implements TextWatcher {

		private View view;

		public MyTextWatcher(View view) {

			this.view = view;
		}

		@Override
		public void afterTextChanged(Editable s) {

			if (view.getId() == txtSumAssured.getId()) {

				// Any edit to the sum field clears its validation and discards the computed sum,
				// so the sum is recomputed on focus loss or by onClick before it is used.
				planModel.setSAValidated(false);
				sumAssured = Long.MIN_VALUE;
				isSumInitlized = true;

				if (getSumAssured() >= defVal.getSumAssuredMin())
					validateSumAssured();

			} else if (view.getId() == txtSumDAB.getId()) {

				// A rider set to "0" keeps its validation flag; any other text requires validation
				// again.
				if (!txtSumDAB.getText().toString().equals("0"))
					planModel.setDABValidated(false);

			} else if (view.getId() == txtSumTR.getId()) {

				if (!txtSumTR.getText().toString().equals("0"))
					planModel.setTRValidated(false);

			} else if (view.getId() == txtSumCIR.getId()) {

				if (!txtSumCIR.getText().toString().equals("0")) {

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
	 * Static, so the task holds the activity only through attach. The dialog and intent are built
	 * using the attached activity.
	 */
	public static class WSTask extends AsyncTask<Void, Integer, Void> {

		private boolean isFinished;

		private En_944 activity = null;
		private String exception = null;
		private Intent intentPreview = null;

		public void attach(En_944 activity) {
			this.activity = activity;
		}

		public void detach() {

			activity = null;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			// The dialog is kept in a static field so onPostExecute can dismiss it.
			myPd_ring = ProgressDialog.show(activity, "Please wait",

			"Calculation in Process....", true);

			myPd_ring.setCancelable(true);
			myPd_ring.setInverseBackgroundForced(true);
		}

		@Override
		protected Void doInBackground(Void... params) {

			intentPreview = new Intent(activity, IdeaMixActivity.class);
			exception = calculatePreviewData(activity, intentPreview);

			Bundle bAgent = new Bundle();
			// Plan lists, mode-wise premiums and medical requirements are read from the static
			// fields filled by onCreate, getModeWisePremium and getMedicalReq.
			bAgent.putStringArrayList("planlist", myPlanArray);
			bAgent.putStringArrayList("planNolist", myPlanNoArray);
			bAgent.putStringArrayList("modePrem", modePremium);
			bAgent.putString("medical", medical_reqired);
			bAgent.putString("agntCpy", "true");

			intentPreview.putExtra("plansDetails",
					activity.getTotalPlanDetails());

			intentPreview.putExtra("bundle", bAgent);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);

			isFinished = true;

			myPd_ring.dismiss();

			// A non-null message means calculatePreviewData failed, so an alert is shown instead
			// of the preview.
			if (exception != null) {

				CustomAlert.getAlert(exception, activity);

			} else

				activity.startActivity(intentPreview);
		}

		public boolean isFinished() {

			return isFinished;
		}

		public void setFinished() {

			isFinished = true;
		}
	}

}
