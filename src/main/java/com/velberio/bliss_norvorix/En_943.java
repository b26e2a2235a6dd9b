/*
 * Collects a policy illustration form for plan 943, covering age, term, premium-paying term, mode,
 * sum assured and the DAB, TR and CIR sums. Each input is checked through a PlanValidator, and the
 * result is read back from flags on a shared PlanModel. Listeners drive the flow: the age choice
 * refills the terms, the term choice refills the premium-paying terms, leaving a sum field
 * validates it, and editing one clears its flag. Back returns a BIMData in the result intent,
 * while Preview fills premiumData and hands it to a background WSTask, which builds the preview
 * intent through static fields shared with the activity.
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
 * The activity is its own listener for focus, selection, touch, click and editor events, so each
 * handler tells its sources apart by comparing view ids.
 */
public class En_943 extends Activity implements View.OnFocusChangeListener, AdapterView.OnItemSelectedListener,
		View.OnTouchListener, View.OnClickListener, TextView.OnEditorActionListener {
	private GetMaturity maturity;
	private PremiumCalculator premiumCalculator;
	private DefaultValues defVal;
	private ArrayList<BIMData> premiumData;
	private TextView sumHead_tv;
	/**
	 * Holds the last mode applied through setModeYears in onItemSelected and getPremiumByMode; it
	 * starts empty, so the first selected mode is applied.
	 */
	private String oldMode = "";
	private EditText txtSumAssured, txtSumDAB, txtBonus, txtFab, txtSumTR, txtSumCIR, txtName, txtDate, etTax, loyality;
	private Spinner spinnerPPT, spinnerMode, spinnerTerm, spinnerPWB, spinnerAge, spinnerStlmnt, spinnerPolicyDuty,
			spinnerSumOption, spinnerAgeExtra;
	private LinearLayout policyDuty_ll, linlayoutTax;
	private ArrayAdapter<String> adapterAge;
	private Button btnBack, btnPreview;
	private ImageButton dateBtn;
	private DateCalc dateCalc;
	private ImageView img_info;
	private MedicalReq medical_req;

	private int year, month, day;

	static private String medical_reqired;

	static final int DATE_DIALOG_ID = 0;
	/**
	 * Holds the last sum assured that passed validateSumAssured; it starts at -1, so the first
	 * derived sum differs from it and gets validated.
	 */
	private long oldSumAssured = -1;
	private int oldTerm = -1;

	/**
	 * Holds the sum field that last gained focus; goBack and getPreview clear its focus first, so
	 * its focus-loss validation runs before the validated flags are read.
	 */
	private View focusedView;
	protected boolean isSumInitlized;
	/**
	 * Holds the sum assured derived by CalculateSumAssured, which may differ from the typed text
	 * when the option is Premium or Maturity; MyTextWatcher sets it to Long.MIN_VALUE after every
	 * edit of the sum field.
	 */
	private long sumAssured = Long.MIN_VALUE;

	private PlanValidator validator;
	private int term = 0;
	/**
	 * Holds the fraction of a year per instalment for the current mode; for example, Quarterly
	 * gives 0.25, and setModeYears pushes the value into planModel.
	 */
	private double years = 1.0;
	/**
	 * Holds six premium strings with service tax, in the order Yearly, Half Yearly, Quarterly,
	 * Monthly, Monthly ECS, SSS; it is static so the static WSTask can put it in the preview
	 * bundle.
	 */
	private static ArrayList<String> modePremium;
	/**
	 * Holds the number of instalments per year for the current mode; the default of 1 matches
	 * Yearly, and CalculateSumAssured multiplies an entered premium by it.
	 */
	private int modeFactor = 1;
	private long oldSumDab = -1;
	private long oldSumTR = -1;
	private Bundle bundle;
	private long oldSumCIR = -1;
	private int plan;
	private TextView plan_tv;
	private int spinnerPos;
	private String[] arrAge;
	private int minAge;
	private int maxAge;
	/**
	 * These hold the per-mode total premiums written by getpremium; sss_pre is written twice, once
	 * for Monthly ECS and then for SSS.
	 */
	private int yearly_pre = 0;
	private int halfyearly_pre = 0;
	private int quarterly_pre = 0;
	private int monthly_pre = 0;
	private int sss_pre = 0;
	private String mode;
	private static IdeaMixCalculator calculator;
	private PlanModel planModel;
	/**
	 * Holds the progress dialog that WSTask shows and dismisses; it is static because WSTask is a
	 * static nested class.
	 */
	private static ProgressDialog myPd_ring;
	/**
	 * These are one-entry lists with the plan label and the plan number, which WSTask passes to
	 * the preview screen.
	 */
	private static ArrayList<String> myPlanArray, myPlanNoArray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loyality_form);
		// The caller's "bundle" extra is read by enableDisabeAge and enableDisableButton at the
		// end of onCreate.
		bundle = getIntent().getBundleExtra("bundle");
		plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
		plan_tv.setText("943 (Aadhaar Stambh)");
		plan = 943;
		myPlanArray = new ArrayList<String>();
		myPlanNoArray = new ArrayList<String>();
		myPlanArray.add("943 (Aadhaar Stambh)");
		myPlanNoArray.add("943");

		// This database folder path is built from the package name and shared by PlanModel, the
		// plan defaults and the maturity lookup.
		String dbPath = "/data/data/" + getPackageName() + "/databases/";
		// A single PlanModel carries the table names and the plan number, and is shared: the
		// defaults, the validator and the premium calculator each receive the same instance, so
		// they are created in this order after it.
		planModel = new PlanModel("RATES_ENDW", "CRITICAL", "TR", "CRITICAL_PWB", "SLRIDERMAS", "PLANS", "REBATE",
				dbPath, plan);
		defVal = new ValuesPlan_14(getApplicationContext(), dbPath, planModel);
		validator = new PlanValidator(getApplicationContext(), planModel, defVal);
		premiumCalculator = new PremiumCalculator(getApplicationContext(), defVal, planModel, validator);
		dateCalc = new DateCalc();
		medical_req = new MedicalReq();
		maturity = new GetMaturity(getApplicationContext(), dbPath);
		// initArrays must run before initFields, because initFields builds the age adapter from
		// arrAge; the bundle handlers run after the listeners are attached.
		initArrays();
		initFields();
		addListeners();
		enableDisabeAge(bundle);
		enableDisableButton(bundle);
	}

	/**
	 * Fills arrAge with one string per whole age from the plan minimum to the maximum, both
	 * included; for example, 18 and 65 give 48 entries, "18" to "65".
	 */
	private void initArrays() {
		minAge = defVal.getAgeMin();
		maxAge = defVal.getAgeMax();
		arrAge = new String[(maxAge - minAge) + 1];
		for (int i = minAge, j = 0; i <= maxAge; i++, j++) {
			arrAge[j] = String.valueOf(i);
		}
	}

	/**
	 * Binds the widgets and sets starting values: tax 30 and loyalty, DAB, bonus and FAB 0. The
	 * PWB and policy-duty spinners start disabled, and policy duty is later toggled together with
	 * DAB. The term and PPT spinners get their adapters later, from the age and term handlers.
	 */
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
		spinnerPWB.setEnabled(false);
		spinnerPolicyDuty = (Spinner) findViewById(R.id.policyDuty_spinner);
		spinnerPolicyDuty.setEnabled(false);
		policyDuty_ll = (LinearLayout) findViewById(R.id.policyDuty_ll);
		policyDuty_ll.setVisibility(View.VISIBLE);
		sumHead_tv = (TextView) findViewById(R.id.sum_txtv);
		adapterAge = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrAge);
		adapterAge.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ArrayAdapter<String> adapterMode = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				defVal.getPlanModes());
		adapterMode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerAge.setAdapter(adapterAge);
		spinnerMode.setAdapter(adapterMode);
		txtName = (EditText) findViewById(R.id.name_etxt);
		txtSumAssured = (EditText) findViewById(R.id.sum_etxt);
		txtDate = (EditText) findViewById(R.id.dob_eTxt);
		dateBtn = (ImageButton) findViewById(R.id.datePic);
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
		btnBack = (Button) findViewById(R.id.button1);
		btnPreview = (Button) findViewById(R.id.preview_btn);
	}

	/**
	 * The term, mode, PWB, age, settlement and sum-option spinners report to onItemSelected; the
	 * PPT, policy-duty and extra-age spinners have no listener and are read only on submit.
	 */
	private void addListeners() {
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

	/**
	 * Copies the remaining spinner values into planModel. Only when all four sums are validated
	 * and the sum assured is non-zero does it put a BIMData under "bim" in the result and finish.
	 * If any flag is false, nothing happens here; the failing field has already posted a focus
	 * request in its validator.
	 */
	private void goBack() {
		// Clearing focus fires onFocusChange for that field, so a pending sum is validated before
		// the flags below are read.
		if (focusedView != null) {
			focusedView.clearFocus();
		}
		planModel.setPpt(getPpt());
		planModel.setAgeExtra(getExtraAge());
		planModel.setPolicyDuty(getPolicyDuty());
		Intent mainIntent = new Intent();
		Bundle bund = new Bundle();
		BIMData bim = new BIMData();
		if (planModel.isSAValidated() && planModel.isDABValidated() && planModel.isTRValidated()
				&& planModel.isCIRValidated()) {

			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());

			if (getSumAssured() != 0) {
				// When the CIR sum is below the plan minimum, the calculator is reset before
				// initBundle reads premiums from it.
				if (getCIRSum() < defVal.getCIRMin()) {
					premiumCalculator.resetPremiumCalculator();
				}
				initBundle(bim);
				bund.putSerializable("bim", bim);
				mainIntent.putExtra("bundle", bund);
				// The record is returned with RESULT_CANCELED, and the caller reads it from the
				// "bundle" extra under the key "bim".
				setResult(Activity.RESULT_CANCELED, mainIntent);
				finish();
			} else {
				Toast.makeText(getApplicationContext(), "Sum Assured Value Should Not be Zero.", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Uses the same validation gate as goBack, but instead of finishing it builds a one-entry
	 * premiumData list and starts WSTask to open the preview.
	 */
	private void getPreview() {
		if (focusedView != null) {
			focusedView.clearFocus();
		}
		// The mode, years and PPT are pushed into planModel and the calculator is reset before
		// initBundle reads premiums.
		setModeYears();
		planModel.setMode(getMode());
		premiumCalculator.resetPremiumCalc();
		planModel.setPpt(getPpt());
		planModel.setAgeExtra(getExtraAge());
		planModel.setPolicyDuty(getPolicyDuty());
		BIMData bim = new BIMData();
		// The medical requirement text is computed before the validation gate and kept in a static
		// field for WSTask to send.
		getMedicalReq();
		if (planModel.isSAValidated() && planModel.isDABValidated() && planModel.isTRValidated()
				&& planModel.isCIRValidated()) {

			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());

			if (getSumAssured() != 0) {
				initBundle(bim);
				// Recomputes the six mode-wise premiums into modePremium; afterwards planModel's
				// mode is SSS, the last one priced.
				getModeWisePremium();
				BIMData.setTaxLimit(45000);
				premiumData = new ArrayList<BIMData>();
				premiumData.add(bim);
				// attach must come before execute, because onPreExecute shows the dialog on the
				// attached activity and doInBackground builds the intent from it.
				WSTask task = new WSTask();
				task.attach(this);
				task.execute();
			} else {
				Toast.makeText(getApplicationContext(), "Sum Assured Value Should Not be Zero.", Toast.LENGTH_SHORT)
						.show();
			}
		}

	}

	/**
	 * Copies form values and calculator results into bim. The premiums come from
	 * premiumCalculator, so planModel's mode, PPT and sums must already be set by the caller.
	 */
	private void initBundle(BIMData bim) {
		bim.setName(getName());
		bim.setStrDate(getDate());
		bim.setLoyality(getLoyality());
		bim.setAge(getAge());
		bim.setPlan(getPlan());
		bim.setTerm(getTerm());
		bim.setPpt(getPpt());
		bim.setMode(getMode());
		bim.setSumAssured((int) getSumAssured());
		bim.setBasicPremium(premiumCalculator.getBasicPremium());
		double premeanFED = premiumCalculator.getRiderPremium();
		double premeanRWB = premiumCalculator.getPremiumRWB();
		// The rider premium is the rider premium plus the RWB premium, rounded to a whole number;
		// for example, 120.4 + 35.3 = 155.7 becomes 156.
		int rdr_prem = (int) (Math.round(premeanFED + premeanRWB));
		bim.setRiderPremium(rdr_prem);
		bim.setTotalPremium(premiumCalculator.getTotalPremium());
		// The second premium and the sub-year premium get the same value.
		bim.setSecondPremium(premiumCalculator.getSubYearPremium());
		bim.setSubYearPremium(premiumCalculator.getSubYearPremium());
		bim.setAdvPreContinuation(planModel.isAdvPreContinuation());
		bim.setAdvPreYr(planModel.getAdvPreYear());
		bim.setAdvPreCount(planModel.getAdvPreCount());
		bim.setBonus(getBonus());
		bim.setFab(getFAB());

		bim.setStlmntYr(getStlmntYr());
		bim.setSumDAB((int) planModel.getSumDAB());
		bim.setSumTR((int) planModel.getSumTR());
		bim.setYieldOption(getYieldOption());
		bim.setServiceTax(defVal.getServiceTax());
		// The tax rate is stored statically on BIMData, so it applies to every record, not just
		// this one.
		BIMData.setTax(getTax());
		bim.setModeFactor(modeFactor);
		bim.setDabPremium((int) CustomMath.round(premiumCalculator.getPremiumDAB(), 0));
		bim.setCirPremium((int) CustomMath.round(premiumCalculator.getPremiumCIR(), 0));
		bim.setTrPremium((int) CustomMath.round(premiumCalculator.getPremiumTermRider(), 0));
		// getModeWisePremium prices every mode in turn and changes planModel's mode, so it runs
		// after the premiums above have been read for the selected mode.
		getModeWisePremium();
		bim.setModeWisePremium(modePremium);
	}

	/**
	 * The yield spinner has no field, so it is looked up by id on each call.
	 */
	private String getYieldOption() {
		Spinner spinnerYld = (Spinner) findViewById(R.id.yield_spinner);
		String value = spinnerYld.getSelectedItem().toString();
		return value;
	}

	/**
	 * Passes the sum assured, the TR sum and the age twice, all as strings. Any result of one
	 * character or fewer is replaced by "N/A".
	 */
	private void getMedicalReq() {

		medical_reqired = medical_req.MedicalRequirements(plan, String.valueOf(getSumAssured()),
				String.valueOf(getTRSum()), String.valueOf(getAge()), String.valueOf(getAge()));
		if (medical_reqired.length() <= 1) {
			medical_reqired = "N/A";
		}

	}

	/**
	 * Rebuilds the PPT choices for the current planModel state; defVal.setPpt must run before
	 * getPpt returns the new list.
	 */
	private void initPPTSpinner() {
		defVal.setPpt();
		String[] pptArr = defVal.getPpt();
		ArrayAdapter<String> adapterPPT = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, pptArr);
		adapterPPT.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPPT.setAdapter(adapterPPT);
	}

	/**
	 * Sets the mode first, then recomputes the terms for the current age. The term spinner's
	 * selection handler then rebuilds PPT, bonus and FAB for the chosen term.
	 */
	private void initTermSpinner() {
		planModel.setMode(getMode());
		defVal.setTerms();
		String[] termArr = defVal.getTerms();
		ArrayAdapter<String> adapterTerm = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				termArr);
		adapterTerm.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTerm.setAdapter(adapterTerm);
	}

	/**
	 * Maps the selected mode to years per instalment and instalments per year; for example, Half
	 * Yearly gives 0.5 and 2, and the three monthly labels give one twelfth and 12. An unlisted
	 * label keeps the previous values but still pushes years to planModel.
	 */
	private void setModeYears() {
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

	/**
	 * When PLAN_ADDED is true, the age and name are restored from the bundle and both fields are
	 * locked. A failure while restoring is printed, and the fields are still locked.
	 */
	private void enableDisabeAge(Bundle bundle) {
		boolean ageDisable = bundle.getBoolean("PLAN_ADDED");
		if (ageDisable == true) {
			try {
				int bundleAge = bundle.getInt("AGE");
				ArrayAdapter adapter = (ArrayAdapter) spinnerAge.getAdapter();
				String strAge = String.valueOf(bundleAge);
				// ArrayAdapter.getPosition gives -1 when the bundle age is not one of the arrAge
				// strings.
				int spinnerPosition = adapter.getPosition(strAge);
				spinnerAge.setSelection(spinnerPosition);
				txtName.setText(bundle.getString("NAME"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		spinnerAge.setEnabled(!ageDisable);
		txtName.setEnabled(!ageDisable);
		txtName.setFocusable(!ageDisable);
		txtName.setFocusableInTouchMode(!ageDisable);
	}

	/**
	 * PLAN_SPECIFIC hides Back and shows Preview and the tax row; when it is false, the layout's
	 * own visibility stays.
	 */
	private void enableDisableButton(Bundle bundle) {
		boolean bit = bundle.getBoolean("PLAN_SPECIFIC");
		if (bit) {
			btnBack.setVisibility(View.GONE);
			btnPreview.setVisibility(View.VISIBLE);
			linlayoutTax.setVisibility(View.VISIBLE);
		}
	}

	private void enableDisableCIR(boolean isApplicable) {
		txtSumCIR.setEnabled(isApplicable);
		txtSumCIR.setFocusable(isApplicable);
		txtSumCIR.setFocusableInTouchMode(isApplicable);
	}

	private void enableDisableTR(boolean isApplicable) {
		txtSumTR.setEnabled(isApplicable);
		txtSumTR.setFocusable(isApplicable);
		txtSumTR.setFocusableInTouchMode(isApplicable);
	}

	/**
	 * Unlike the TR and CIR helpers, this one also enables or disables the policy-duty spinner
	 * along with the DAB field.
	 */
	private void enableDisableDAB(boolean isApplicable) {
		txtSumDAB.setEnabled(isApplicable);
		txtSumDAB.setFocusable(isApplicable);
		txtSumDAB.setFocusableInTouchMode(isApplicable);
		spinnerPolicyDuty.setEnabled(isApplicable);
	}

	/**
	 * Returns today's date, not the birth date, as day/month/year without zero padding. Calendar
	 * months start at 0, so one is added; for example, day 5 of the third month gives 5/3/
	 * followed by the year.
	 */
	public String getDate() {
		Calendar cal = GregorianCalendar.getInstance();
		String today_date = cal.get(Calendar.DATE) + "/" + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.YEAR);
		return today_date;
	}

	/**
	 * Runs the validator only when the sum differs from the last accepted one and a term is
	 * selected. On success, it re-enables the rider fields from planModel, marks all three rider
	 * flags validated, refreshes FAB and remembers the sum. An unchanged sum only re-marks the sum
	 * assured as validated.
	 */
	private void validateSumAssured() {
		long sum = getSumAssured();
		if (oldSumAssured != sum && spinnerTerm.getSelectedItem() != null) {
			validator.validateSumAssured(sum);
			if (!planModel.isSAValidated()) {
				// requestFocus is posted so it runs after the focus change in progress, pulling
				// the user back to the invalid field.
				txtSumAssured.post(new Runnable() {
					public void run() {
						txtSumAssured.requestFocus();
					}
				});
			} else {
				if (getSumAssured() < defVal.getTRMin()) {
					enableDisableTR(false);
				}
				enableDisableDAB(planModel.isEnableDAB());
				enableDisableTR(planModel.isEnableTR());
				enableDisableCIR(planModel.isEnableCIR());
				// The FAB column is chosen from this sum before setFABValue reads the FAB for it.
				planModel.setFABColumn(sum);
				planModel.setDABValidated(true);
				planModel.setTRValidated(true);
				planModel.setCIRValidated(true);
				setFABValue();
				oldSumAssured = sum;
			}
		} else if (oldSumAssured == sum) {
			planModel.setSAValidated(true);
		}
	}

	/**
	 * The bonus is reset in the defaults, read back and shown, so it reflects the newly chosen
	 * term.
	 */
	private void setBonusValue() {
		defVal.resetBonus();
		int temp = defVal.getBonus();
		txtBonus.setText(String.valueOf(temp));
	}

	private void setFABValue() {
		defVal.resetFab();
		int temp = defVal.getFab();
		txtFab.setText(String.valueOf(temp));
	}

	/**
	 * The validator decides which riders apply at this age; each field's enable state follows
	 * planModel, and each rider's validated flag is written back with the value it had.
	 */
	private void validateAge() {
		validator.validateAge(getAge());
		enableDisableDAB(planModel.isEnableDAB());
		boolean isDabValidated = planModel.isDABValidated();
		planModel.setDABValidated(isDabValidated);
		boolean isTRValidated = planModel.isTRValidated();
		enableDisableTR(planModel.isEnableTR());
		planModel.setTRValidated(isTRValidated);
		boolean isCRValidated = planModel.isCIRValidated();
		enableDisableCIR(planModel.isEnableCIR());
		planModel.setCIRValidated(isCRValidated);
	}

	/**
	 * On failure, focus goes back to the CIR field; on success, the value is remembered. A zero
	 * CIR sum resets the PWB spinner to its first item, matching the PWB branch of onItemSelected,
	 * which does not keep YES without a CIR sum.
	 */
	private void validateCIR() {
		long criticalSum = getCIRSum();
		validator.validateCIR(criticalSum);
		if (!planModel.isCIRValidated()) {
			txtSumCIR.post(new Runnable() {
				public void run() {
					txtSumCIR.requestFocus();
				}
			});
		} else if (oldSumCIR != criticalSum && planModel.isCIRValidated()) {
			oldSumCIR = criticalSum;
		}
		if (criticalSum == 0) {
			spinnerPWB.setSelection(0);
		}
	}

	private void validateDAB() {
		long dabSum = getDABSum();
		validator.validateDAB(dabSum);
		if (!planModel.isDABValidated()) {
			txtSumDAB.post(new Runnable() {
				public void run() {
					txtSumDAB.requestFocus();
				}
			});
		} else if (oldSumDab != dabSum && planModel.isDABValidated()) {
			oldSumDab = dabSum;
		}
	}

	private void validateTR() {
		long trSum = getTRSum();
		validator.validateTR(trSum);
		if (!planModel.isTRValidated()) {
			txtSumTR.post(new Runnable() {
				public void run() {
					txtSumTR.requestFocus();
				}
			});
		} else if (oldSumTR != trSum && planModel.isTRValidated()) {
			oldSumTR = trSum;
		}
	}

	public int getPlan() {
		return plan;
	}

	public String getMode() {
		String mode = spinnerMode.getSelectedItem().toString();
		return mode;
	}

	/**
	 * Empty or non-numeric text gives 0; getLoyality, getBonus, getFAB and the three rider sum
	 * getters below follow the same rule.
	 */
	public int getTax() {
		int value = 0;
		try {
			value = Integer.parseInt(etTax.getText().toString());
		} catch (Exception e) {
		}
		return value;
	}

	/**
	 * The age spinner holds the digit strings from arrAge, so parseInt receives whole numbers.
	 */
	public int getAge() {
		String strAge = spinnerAge.getSelectedItem().toString();
		int intAge = Integer.parseInt(strAge);
		return intAge;
	}

	public String getExtraAge() {
		String strAgeExtra = spinnerAgeExtra.getSelectedItem().toString();
		return strAgeExtra;
	}

	private String getName() {
		return (txtName.getText() != null) ? txtName.getText().toString() : "";
	}

	/**
	 * Looks up the same widget that the loyality field already holds.
	 */
	private int getLoyality() {
		EditText loyality_tv = (EditText) findViewById(R.id.Loyality_etxt);
		int value = 0;
		try {
			value = Integer.parseInt(loyality_tv.getText().toString());
		} catch (Exception e) {
		}
		return value;
	}

	private int getBonus() {
		int value = 0;
		try {
			value = Integer.parseInt(txtBonus.getText().toString());
		} catch (Exception e) {
		}
		return value;
	}

	private int getFAB() {
		int value = 0;
		try {
			value = Integer.parseInt(txtFab.getText().toString());
		} catch (Exception e) {
		}
		return value;
	}

	private long getDABSum() {
		long value = 0;
		try {
			value = Long.parseLong(txtSumDAB.getText().toString());
		} catch (Exception e) {
		}
		return value;
	}

	private long getTRSum() {
		long value = 0;
		try {
			value = Long.parseLong(txtSumTR.getText().toString());
		} catch (Exception e) {
		}
		return value;
	}

	private long getCIRSum() {
		long value = 0;
		try {
			value = Long.parseLong(txtSumCIR.getText().toString());
		} catch (Exception e) {
		}
		return value;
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

	/**
	 * Plan details opens a screen with the plan number as a string; the home item behaves like the
	 * back key.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();
		switch (id) {
		case R.id.plan_details: {
			Intent planDetailsIntent = new Intent(getBaseContext(), PlanDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("plan", String.valueOf(plan));
			planDetailsIntent.putExtras(bundle);
			startActivity(planDetailsIntent);
			break;
		}
		case android.R.id.home: {
			onBackPressed();
			break;
		}
		}
		return super.onOptionsItemSelected(item);

	}

	/**
	 * Back and Preview first check the typed birth date against the age range. If the sum assured
	 * is not yet validated, it is derived from the entered figure before the action runs.
	 */
	@Override
	public void onClick(View view) {
		if (view.getId() == btnBack.getId()) {
			if (Utilities.isDateValidate(plan, getDateOfBirth(), minAge, maxAge)) {
				if (planModel.isSAValidated()) {
					goBack();
				} else {
					// The derived sum can still fail validation, and in that case goBack returns
					// without finishing.
					CalculateSumAssured();
					goBack();
				}
			} else {
				Toast.makeText(getApplicationContext(),
						"Please select age between " + String.valueOf(minAge) + " to " + String.valueOf(maxAge),
						Toast.LENGTH_SHORT).show();
			}
		} else if (view.getId() == img_info.getId()) {
			Intent shortInfoIntent = new Intent(getBaseContext(), PlanInfoDetails.class);
			Bundle bundle = new Bundle();
			bundle.putString("plan", String.valueOf(plan));
			shortInfoIntent.putExtras(bundle);
			startActivity(shortInfoIntent);
		} else if (view.getId() == btnPreview.getId()) {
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
		} else if (view.getId() == dateBtn.getId()) {
			showDialog(DATE_DIALOG_ID);
		}
	}

	/**
	 * Pressing a button turns its text red, and releasing turns it black; returning false lets the
	 * click still reach onClick.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (view.getId() == btnBack.getId()) {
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

	@Override
	public void onItemSelected(AdapterView<?> spinner, View view, int item, long arg3) {
		if (spinner.getId() == spinnerMode.getId()) {
			mode = getMode();
			planModel.setMode(mode);
			// The mode is stored in planModel at once, but years and modeFactor are updated only
			// once a term has been selected.
			if (oldMode != mode && spinnerTerm.getSelectedItem() != null) {
				setModeYears();
				oldMode = mode;
			}
		} else if (spinner.getId() == spinnerTerm.getId()) {
			// A term change rebuilds PPT, refreshes bonus and FAB, and turns the TR and CIR fields
			// on or off. A rider that does not apply gets "0" first, and MyTextWatcher leaves the
			// flag untouched for that text.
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
			// YES is kept only while the CIR sum is non-zero; otherwise the spinner goes back to
			// its first item and PWB is recorded as not selected.
			boolean pwbSelected = false;
			if (spinnerPWB.getSelectedItem().toString().equalsIgnoreCase("YES")) {
				if (getCIRSum() == 0) {
					spinnerPWB.setSelection(0);
					pwbSelected = false;
				} else {
					pwbSelected = true;
				}
			}
			planModel.setChkPWBSelected(pwbSelected);
		} else if (spinner.getId() == spinnerAge.getId()) {
			// An age change stores the age, re-evaluates the riders for it, and rebuilds the term
			// list.
			planModel.setAge(getAge());
			validateAge();
			initTermSpinner();
		} else if (spinner.getId() == spinnerSumOption.getId()) {
			setSumOption();
		}
	}

	/**
	 * Leaving a sum field validates it. Entering one records it as focusedView and, when it is
	 * already validated, shows the sum stored in planModel.
	 */
	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		if (view.getId() == txtSumAssured.getId()) {
			if (!hasFocus) {
				CalculateSumAssured();
			} else if (hasFocus) {
				focusedView = txtSumAssured;
			}
		} else if (view.getId() == txtSumDAB.getId()) {
			if (!hasFocus) {
				validateDAB();
			} else if (hasFocus) {
				if (planModel.isDABValidated()) {
					setDABValue(String.valueOf(planModel.getSumDAB()));
				}
				focusedView = txtSumDAB;
			}
		} else if (view.getId() == txtSumTR.getId()) {
			if (!hasFocus) {
				validateTR();
			} else if (hasFocus) {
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

	private String getSumOptionValue() {
		String strSumOption = spinnerSumOption.getSelectedItem().toString();
		return strSumOption;
	}

	/**
	 * Relabels the heading from the option text and clears the entry. Clearing fires
	 * MyTextWatcher, which sets sumAssured to Long.MIN_VALUE; setSumAssured(0) runs afterwards and
	 * leaves 0.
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
	 * Returns the derived sum, not the typed text; see getEnteredSum for the text.
	 */
	private long getSumAssured() {
		return sumAssured;
	}

	private void setSumAssured(long sa) {
		sumAssured = sa;
	}

	private long getEnteredSum() {
		long value = 0;
		try {
			value = Long.parseLong(txtSumAssured.getText().toString());
		} catch (Exception e) {
		}
		return value;
	}

	/**
	 * Turns the entered figure into a sum assured, depending on the option. Sum uses the figure
	 * directly. Premium treats it as one instalment, scales it to a year and asks the calculator
	 * for the reverse sum. Maturity asks GetMaturity using the term, bonus and FAB. For Premium
	 * and Maturity, a result at or below the plan minimum becomes the minimum.
	 */
	private void CalculateSumAssured() {
		if (getSumOptionValue().contains("Sum")) {
			setSumAssured(getEnteredSum());
			validateSumAssured();
		} else if (getSumOptionValue().contains("Premium")) {
			// The mode "All" is priced as Yearly.
			if (getMode().equalsIgnoreCase("All")) {
				setModeYears("Yearly");
				planModel.setMode("Yearly");
			} else {
				setModeYears(getMode());
				planModel.setMode(getMode());
			}
			planModel.setPpt(getPpt());
			// For example, a monthly premium of 1000 with modeFactor 12 is passed on as 12000.
			planModel.setEntered_sum(getEnteredSum() * modeFactor);
			Long sumAssured = premiumCalculator.calculateReverseSum();
			setSumAssured((sumAssured <= defVal.getSumAssuredMin()) ? defVal.getSumAssuredMin() : sumAssured);
			validateSumAssured();
		} else if (getSumOptionValue().contains("Maturity")) {
			long sumMaturity = maturity.getSumFromMaturity(plan, getEnteredSum(), getTerm(), getBonus(), getFAB());
			setSumAssured((sumMaturity <= defVal.getSumAssuredMin()) ? defVal.getSumAssuredMin() : sumMaturity);
			validateSumAssured();
		}
		// The FAB column and value are refreshed for the final sum, whichever option produced it.
		planModel.setFABColumn(getSumAssured());
		setFABValue();
	}

	public ArrayList<BIMData> getPremiumData() {
		return premiumData;
	}

	/**
	 * Builds one string row per premiumData entry marked as preview-selected, numbered from 1.
	 * Term and PPT are joined as "term/ppt", and the last column is the second service-tax
	 * element. Any exception ends the loop and returns the rows built so far.
	 */
	private ArrayList<String[]> getTotalPlanDetails() {
		ArrayList<String[]> alInfo = new ArrayList<String[]>();
		try {
			for (int i = 0; i < premiumData.size(); i++) {
				if (premiumData.get(i).isPreviewSelected()) {
					alInfo.add(new String[] { String.valueOf(i + 1), String.valueOf(premiumData.get(i).getStrDate()),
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
		return alInfo;
	}

	private String getDateOfBirth() {
		String dateOfBirth = txtDate.getText().toString();
		return dateOfBirth;
	}

	/**
	 * The date dialog opens on today's date.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			// set date picker as current date
			Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			return new DatePickerDialog(this, datePickerListener, year, month, day);
		}
		return null;

	}

	/**
	 * Writes the picked birth date as dd/MM/yyyy and then updates the age. The month arrives
	 * zero-based, so month < 9 means the shown month is below 10; for example, month 2 and day 7
	 * give 07/03/ followed by the year.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;
			// set selected date into textview
			String strYear = String.valueOf(selectedYear);
			String strMonth = String.valueOf(selectedMonth + 1);
			String strDay = String.valueOf(selectedDay);
			if (month < 9) {
				strMonth = "0" + strMonth;
			}
			if (day < 10) {
				strDay = "0" + strDay;
			}
			txtDate.setText(strDay + "/" + strMonth + "/" + strYear);
			getProperAge();
		}
	};

	/**
	 * Computes the age from the birth date through DateCalc for this plan. An age out of range
	 * only shows a toast, and the spinner is still moved to that age's position.
	 */
	private void getProperAge() {
		String age = dateCalc.getCurrentAge(plan, getDateOfBirth());
		if (Integer.parseInt(age) >= minAge && Integer.parseInt(age) <= maxAge) {
			// safe
		} else {
			Toast.makeText(getApplicationContext(),
					"Please select age between " + String.valueOf(minAge) + " to " + String.valueOf(maxAge),
					Toast.LENGTH_SHORT).show();
		}
		spinnerPos = adapterAge.getPosition(age);
		spinnerAge.setSelection(spinnerPos);
	}

	/**
	 * Starts a fresh list and a reset calculator before pricing every mode.
	 */
	private void getModeWisePremium() {
		modePremium = new ArrayList<String>();
		premiumCalculator.resetPremiumCalc();
		getpremium();
	}

	/**
	 * Prices the six modes in a fixed order. Each premium gets service tax using the first
	 * service-tax element, and the calculator is reset between modes. This leaves planModel on
	 * SSS, with years and modeFactor set to the monthly values.
	 */
	public void getpremium() {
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
	 * Sets the mode. When it is not the same string as oldMode, it also updates years and
	 * modeFactor, then reads the total premium for that mode.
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
	 * Uses the same table as the parameterless version, but for the given label instead of the
	 * spinner's selection.
	 */
	private void setModeYears(String mode) {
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

	/**
	 * Returning false leaves the editor action to the default handling.
	 */
	@Override
	public boolean onEditorAction(TextView view, int arg1, KeyEvent arg2) {
		return false;
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	/**
	 * Marks a sum field unvalidated when its text changes. For the rider fields, the text "0" is
	 * exempt, so zeroing a rider that does not apply keeps its flag.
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
				// Any edit invalidates the derived sum; it is derived again by CalculateSumAssured
				// when the field loses focus or a button is pressed.
				planModel.setSAValidated(false);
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

	/**
	 * Being static, the task reaches the activity only through the reference set by attach, and it
	 * uses that reference in all three phases.
	 */
	public static class WSTask extends AsyncTask<Void,Integer,Void> {

		private boolean isFinished;
		private En_943 activity=null;
		private String exception=null;
		private Intent intent = null;


		public void attach(En_943 activity) {
			this.activity=activity;
		}

		public void detach() {
			this.activity=null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is cancelable, and onPostExecute dismisses it.
			myPd_ring = ProgressDialog.show(activity, "Please wait", "Calculation in Process....", true);
			myPd_ring.setCancelable(true);
			myPd_ring.setInverseBackgroundForced(true);
		}

		/**
		 * Builds the preview intent. calculatePreviewData adds the graph model or returns an error
		 * message; the plan lists, mode premiums, medical text and plan rows are added in either
		 * case.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			intent = new Intent(activity, IdeaMixActivity.class);
			this.exception=calculatePreviewData(activity, intent);
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("planlist", myPlanArray);
			bundle.putStringArrayList("planNolist", myPlanNoArray);
			bundle.putStringArrayList("modePrem", modePremium);
			bundle.putString("medical",medical_reqired);
			bundle.putString("agntCpy","true");

			intent.putExtra("plansDetails", activity.getTotalPlanDetails());
			intent.putExtra("bundle", bundle);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			this.isFinished = true;
			myPd_ring.dismiss();
			// Update User Interface -- show loaded data
			if(this.exception!=null){
				// An error message from calculatePreviewData is shown as an alert instead of
				// opening the preview.
				CustomAlert.getAlert(this.exception, activity);
			}else{
				activity.startActivity(intent);
			}

		}

		/**
		 * This becomes true only in onPostExecute or through setFinished.
		 */
		public boolean isFinished() {
			return isFinished;
		}

		public void setFinished() {
			isFinished = true;
		}

	}

	// Returns an error message, or null when the preview data was added to the intent.
	private static String calculatePreviewData(En_943 activity, Intent intent)
	{
		// Only the first premiumData entry supplies the name and age for the graph model, while
		// the calculator receives the whole list.
		if (!activity.getPremiumData().isEmpty()) {
			Bundle bun = new Bundle();
			IdeaMixModel graphInputModel = new IdeaMixModel(activity.getPremiumData().get(0).getName(), activity.getPremiumData().get(0).getAge());
			String dbPath = "/data/data/" + activity.getPackageName() + "/databases/";
			calculator = new IdeaMixCalculator(activity.getApplicationContext(), dbPath, activity.getPremiumData(),
					graphInputModel);
			// A positive result from calculateSpecificPlan means success; the model is then put in
			// the intent under "bun".
			if (calculator.calculateSpecificPlan() > 0) {
				bun.putSerializable("model", graphInputModel);
				intent.putExtra("bun", bun);
			} else {
				return ("Please Correct your Values.");
			}
		} else {
			return ("Please Fill Full Details for Plan Presentation!");
		}
		return null;
	}

}
