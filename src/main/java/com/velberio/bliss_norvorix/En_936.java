/*
 * Drives an Android form that collects the inputs for plan 936: age, term, premium-paying term,
 * mode, sum assured and rider sums. It checks those inputs against one shared PlanModel and
 * computes premiums from it. Spinner selections and focus changes push values into planModel,
 * while PlanValidator and PremiumCalculator read and update that same model and DefaultValues
 * supplies ranges, bonus and FAB figures. The back button returns a single BIMData to the caller.
 * The preview button builds mode-wise premiums and hands a one-item list to the static WSTask,
 * which runs IdeaMixCalculator off the UI thread and then opens IdeaMixActivity or shows an alert.
 */
package com.velberio.bliss_norvorix;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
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
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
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
 * The activity is its own listener for focus, spinner, touch, click and editor events, so each
 * callback dispatches on the id of the view that fired it.
 */
public class En_936 extends Activity implements OnFocusChangeListener,
		OnItemSelectedListener, OnTouchListener, OnClickListener,
		OnEditorActionListener {

	/**
	 * Last sum assured that passed validation. The starting -1 makes the first entered value
	 * always count as changed, so it always gets validated.
	 */
	private long oldSumAssured = -1;
	private Spinner spinnerAge, spinnerAgeExtra, spinnerProAge, spinnerTerm,
			spinnerPPT, spinnerMode, spinnerPWB, spinnerCirGender,
			rider_option_spinner, spinnerStlmnt, spinnerSumOption, spinnerPolicyDuty;
	private LinearLayout policyDuty_ll, linlayoutTax;
	private EditText txtName, txtSumAssured, txtSumDAB, txtSumTR, txtSumCIR, txtDate, etTax;
	private EditText txtFab, txtBonus;
	private Button btnBack, btnPreview;
	private ArrayAdapter<String> adapterAge;
	/**
	 * minAge and maxAge come from defVal and bound both the age spinner entries and every
	 * date-of-birth check in this class.
	 */
	private int plan, spinnerPos,minAge, maxAge;
	private ImageView img_info;
	private String[] arrAge;
	private static IdeaMixCalculator calculator;
	private TextView plan_tv, dab_txtV, genderHead_tv, sumHead_tv;
	private ArrayList<BIMData> premiumData;
	/**
	 * medical_reqired, the plan lists and modePremium are static so that the static WSTask can
	 * read them in doInBackground; each preview overwrites them.
	 */
	private static String medical_reqired;
	private static ArrayList<String> myPlanArray, modePremium, myPlanNoArray;
	/**
	 * Per-mode total premiums filled by getpremium; sss_pre first holds the Monthly ECS figure and
	 * is then overwritten by the SSS one.
	 */
	private int yearly_pre = 0, halfyearly_pre = 0, quarterly_pre = 0,
			monthly_pre = 0, sss_pre = 0;
	private int oldTerm = -1, term = 0;
	private long oldSumDab = -1, oldSumTR = -1, oldSumCIR = -1;
	private String mode, oldMode = "";
	private static ProgressDialog myPd_ring;
	/**
	 * Long.MIN_VALUE marks the sum assured as not yet derived from the entry field; MyTextWatcher
	 * resets it to this on every edit and CalculateSumAssured replaces it.
	 */
	private long sumAssured = Long.MIN_VALUE;
	/**
	 * years is the fraction of a year covered by one installment and modeFactor the installments
	 * per year, both set by setModeYears; Quarterly gives 0.25 and 4.
	 */
	private double years = 1;
	private int modeFactor = 1;
	/**
	 * Last sum field that gained focus; goBack and getPreview clear its focus so the blur-time
	 * validation in onFocusChange runs before values are read.
	 */
	private View focusedView;

	protected boolean isSumInitlized;
	private Bundle bundle;
	private PlanValidator validator;
	private PremiumCalculator premiumCalculator;
	private PlanModel planModel;
	private DefaultValues defVal;
	private ImageButton dateBtn;
	private DateCalc dateCalc;
	private MedicalReq medical_req;
	private GetMaturity maturity;

	static final int DATE_DIALOG_ID = 0;
	private int day;
	private int month;
	private int year;

	private OnDateSetListener datePickerListener = new OnDateSetListener() {
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {

			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;

			// set selected date into textview
			String s_year = String.valueOf(selectedYear);
			// The picker's month is zero-based, so one is added for display, while the padding
			// test uses the raw value: selectedMonth 8 becomes "9" then "09", and 9 becomes "10"
			// unpadded.
			String s_month = String.valueOf(selectedMonth + 1);
			String s_day = String.valueOf(selectedDay);
			if (month < 9)
				s_month = "0" + s_month;
			if (day < 10)
				s_day = "0" + s_day;
			// Text is written as dd/MM/yyyy before getProperAge reads it back, derives the age and
			// moves the age spinner, which in turn fires the age branch of onItemSelected.
			txtDate.setText(s_day + "/" + s_month + "/" + s_year);
			getProperAge();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form);

		// The caller's settings arrive as a nested Bundle under "bundle"; enableDisabeAge and
		// enableDisableButton read their flags from it.
		bundle = getIntent().getBundleExtra("bundle");
		plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
		plan_tv.setText("936 (Jeevan Labh)");
		plan = 936;
		myPlanArray = new ArrayList<String>();
		myPlanNoArray = new ArrayList<String>();
		myPlanArray.add("936 (Jeevan Labh)");
		myPlanNoArray.add("936");

		String dbPath = "/data/data/" + getPackageName() + "/databases/";
		// The validator and premium calculator built below share this one planModel and defVal, so
		// any update made through one of them is seen by the others.
		planModel = new PlanModel("RATES_ENDW", "CIR_NEW", "TR836",
				"CRITICAL_PWB", "SLRIDERMAS", "PLANS", "REBATE", dbPath, plan);
		defVal = new ValuesPlan_14(getApplicationContext(), dbPath, planModel);
		validator = new PlanValidator(getApplicationContext(), planModel,
				defVal);
		premiumCalculator = new PremiumCalculator(getApplicationContext(),
				defVal, planModel, validator);
		dateCalc = new DateCalc();
		medical_req = new MedicalReq();
		maturity = new GetMaturity(getApplicationContext(), dbPath);
		// Order matters: initArrays needs defVal for the age bounds, initFields needs arrAge for
		// the age adapter, and listeners are attached only once every view exists.
		initArrays();
		initFields();
		addListeners();
		enableDisabeAge(bundle);
		enableDisableButton(bundle);

	}

	/**
	 * Fills arrAge with every age from minAge to maxAge inclusive as strings; bounds of 18 and 65
	 * would give 48 entries, "18" to "65".
	 */
	private void initArrays() {
		minAge = defVal.getAgeMin();
		maxAge = defVal.getAgeMax();
		arrAge = new String[maxAge - minAge + 1];
		int count = minAge;
		for (int i = 0; i < arrAge.length; i++) {
			arrAge[i] = String.valueOf(count);
			count++;
		}
	}

	/**
	 * Binds views and shows the rider, gender, proposer-age and policy-duty rows, then fills the
	 * age, mode and proposer-age spinners; term and PPT spinners stay empty until an age selection
	 * fills them.
	 */
	private void initFields() {
		img_info = (ImageView) findViewById(R.id.info_imageView);

		spinnerAge = (Spinner) findViewById(R.id.age_spinner);
		spinnerAgeExtra = (Spinner) findViewById(R.id.age_ex_spinner);
		spinnerProAge = (Spinner) findViewById(R.id.pro_age_spinner);
		spinnerTerm = (Spinner) findViewById(R.id.term_spinner);
		spinnerPPT = (Spinner) findViewById(R.id.ppt_spinner);
		spinnerMode = (Spinner) findViewById(R.id.mode_spinner);
		spinnerPWB = (Spinner) findViewById(R.id.pwb_cir_spinner);
		spinnerPWB.setVisibility(View.VISIBLE);
		spinnerCirGender = (Spinner) findViewById(R.id.cir_gender_spinner);
		spinnerCirGender.setVisibility(View.VISIBLE);
		findViewById(R.id.gender_ll).setVisibility(View.VISIBLE);

		findViewById(R.id.ad_db_ll).setVisibility(View.VISIBLE);
		rider_option_spinner = (Spinner) findViewById(R.id.rider_option_spinner);
		dab_txtV = (TextView) findViewById(R.id.dab_txtV);

		findViewById(R.id.pro_age_txtV).setVisibility(View.VISIBLE);
		spinnerProAge.setVisibility(View.VISIBLE);

		spinnerStlmnt = (Spinner) findViewById(R.id.stlmnt_spinner);
		spinnerSumOption = (Spinner) findViewById(R.id.sumOption_spinner);
		spinnerPolicyDuty = (Spinner) findViewById(R.id.policyDuty_spinner);
		// Policy duty starts disabled and is switched together with the DAB field by
		// enableDisableDAB.
		spinnerPolicyDuty.setEnabled(false);
		policyDuty_ll = (LinearLayout) findViewById(R.id.policyDuty_ll);
		policyDuty_ll.setVisibility(View.VISIBLE);
		sumHead_tv = (TextView) findViewById(R.id.sum_txtv);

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
		addItemsOnProAgeSpinner(spinnerProAge);

		txtName = (EditText) findViewById(R.id.name_etxt);

		txtSumAssured = (EditText) findViewById(R.id.sum_etxt);
		txtDate = (EditText) findViewById(R.id.dob_eTxt);
		dateBtn = (ImageButton) findViewById(R.id.datePic);

		linlayoutTax = (LinearLayout) findViewById(R.id.tax_ll);
		etTax = (EditText) findViewById(R.id.tax_edit_text);
		// Tax rate starts at 30; getTax parses it and initBundle passes it to BIMData.setTax.
		etTax.setText(String.valueOf(30));

		txtSumDAB = (EditText) findViewById(R.id.dab_etxt);
		txtSumDAB.setTextColor(Color.BLACK);
		txtSumCIR = (EditText) findViewById(R.id.cir_etxt);
		txtSumCIR.setTextColor(Color.BLACK);
		txtSumTR = (EditText) findViewById(R.id.tr_etxt);
		txtSumTR.setTextColor(Color.BLACK);

		txtBonus = (EditText) findViewById(R.id.bonus_etxt);
		// Bonus and FAB show "0" until setBonusValue and setFABValue load figures after a term or
		// sum change.
		txtBonus.setText("0");
		txtFab = (EditText) findViewById(R.id.fab_etxt);
		txtFab.setText("0");

		btnBack = (Button) findViewById(R.id.button1);
		btnPreview = (Button) findViewById(R.id.preview_btn);
	}

	private void addListeners() {
		// Each sum field gets its own watcher instance that remembers which field it serves.
		txtSumAssured.addTextChangedListener(new MyTextWatcher(txtSumAssured));
		txtSumDAB.addTextChangedListener(new MyTextWatcher(txtSumDAB));
		txtSumTR.addTextChangedListener(new MyTextWatcher(txtSumTR));
		txtSumCIR.addTextChangedListener(new MyTextWatcher(txtSumCIR));

		// The age-extra, gender, policy-duty and yield spinners get no selection listener, so
		// their values are read only when a bundle or model is filled.
		spinnerTerm.setOnItemSelectedListener(this);
		spinnerMode.setOnItemSelectedListener(this);
		spinnerPWB.setOnItemSelectedListener(this);
		spinnerAge.setOnItemSelectedListener(this);
		spinnerStlmnt.setOnItemSelectedListener(this);
		spinnerSumOption.setOnItemSelectedListener(this);
		rider_option_spinner.setOnItemSelectedListener(this);
		spinnerProAge.setOnItemSelectedListener(this);

		txtSumAssured.setOnFocusChangeListener(this);
		txtSumDAB.setOnFocusChangeListener(this);
		txtSumTR.setOnFocusChangeListener(this);
		txtSumCIR.setOnFocusChangeListener(this);
		img_info.setOnClickListener(this);
		txtDate.setOnFocusChangeListener(this);
		dateBtn.setOnClickListener(this);

		btnBack.setOnClickListener(this);
		btnPreview.setOnClickListener(this);
		// Touch listeners only recolour the button text; clicks still reach onClick because
		// onTouch returns false.
		btnBack.setOnTouchListener(this);
		btnPreview.setOnTouchListener(this);

	}

	// Return to Idea Mix Calculator Through Back Button
	private void goBack() {
		// Clearing focus fires onFocusChange with false for the field being edited, so its pending
		// validation updates planModel before the flag checks below.
		if (focusedView != null)
			focusedView.clearFocus();
		planModel.setPpt(getPpt());
		planModel.setParentAge(getPAge());
		planModel.setAgeExtra(getExtraAge());
		planModel.setPolicyDuty(getPolicyDuty());
		planModel.setTakenDABRider(getDabRiderOption());

		Intent goback = new Intent();
		Bundle bp = new Bundle();
		BIMData data = new BIMData();
		// Nothing is returned unless all four validation flags hold; a failing validate method has
		// already posted a focus request back to its field, so the activity stays open.
		if (planModel.isSAValidated() && planModel.isDABValidated()
				&& planModel.isTRValidated() && planModel.isCIRValidated()) {

			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());
			planModel.setGender(getGender());

			if (getSumAssured() != 0) {

				// A CIR sum below the configured minimum resets the calculator through
				// resetPremiumCalculator, a different method from the resetPremiumCalc used
				// elsewhere, before the premiums are copied.
				if (getCIRSum() < defVal.getCIRMin()) {
					premiumCalculator.resetPremiumCalculator();
				}

				initBundle(data);

				bp.putSerializable("bim", data);
				goback.putExtra("bundle", bp);
				// The filled BIMData travels under "bim" in a nested "bundle" extra, returned with
				// the RESULT_CANCELED code, and the activity then closes.
				setResult(Activity.RESULT_CANCELED, goback);
				finish();
			} else {
				Toast.makeText(getApplicationContext(),
						"Sum Assured Value Should Not be Zero.",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void getPreview() {
		System.gc();
		if (focusedView != null)
			focusedView.clearFocus();
		// The selected mode and its year fraction are pushed to planModel first, so the premium
		// getters read inside initBundle reflect the chosen mode.
		setModeYears();
		planModel.setMode(getMode());
		premiumCalculator.resetPremiumCalc();

		planModel.setPpt(getPpt());
		planModel.setParentAge(getPAge());
		planModel.setAgeExtra(getExtraAge());
		planModel.setPolicyDuty(getPolicyDuty());
		planModel.setTakenDABRider(getDabRiderOption());
		// Medical requirements are stored in the static field for WSTask to put in the preview
		// bundle.
		getMedicalReq();

		BIMData data = new BIMData();
		if (planModel.isSAValidated() && planModel.isDABValidated()
				&& planModel.isTRValidated() && planModel.isCIRValidated()) {
			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());
			planModel.setGender(getGender());

			if (getSumAssured() != 0) {

				initBundle(data);
				getModeWisePremium();
				BIMData.setTaxLimit(45000);
				premiumData = new ArrayList<BIMData>();
				premiumData.add(data);
				// attach must run before execute because onPreExecute and doInBackground both use
				// the activity reference held by the task.
				final WSTask task = new WSTask();
				task.attach(this);
				task.execute();

			} else {
				Toast.makeText(getApplicationContext(),
						"Sum Assured Value Should Not be Zero.",
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Copies form values and calculator results into data; age is used for both age and child age,
	 * and sums come from the model set just before the call.
	 */
	private void initBundle(BIMData data) {
		data.setName(getName());
		data.setStrDate(getDate());
		data.setAge(getAge());
		data.setPlan(getPlan());
		data.setTerm(getTerm());
		data.setPpt(getPpt());
		data.setChildAge(getAge());
		data.setParentAge(getPAge());
		data.setMode(getMode());
		data.setDAB_TYPE(getDabRiderOption());
		data.setSumAssured((int) getSumAssured());
		data.setBasicPremium(premiumCalculator.getBasicPremium());
		// Rider premium is the rider plus PWB premiums rounded to a whole number, so 1234.4 plus
		// 99.3 gives 1333.7 and is stored as 1334.
		data.setRiderPremium((int) Math.round(premiumCalculator
				.getRiderPremium() + premiumCalculator.getPremiumRWB()));
		data.setTotalPremium(premiumCalculator.getTotalPremium());
		data.setSecondPremium(premiumCalculator.getSubYearPremium());
		data.setAdvPreContinuation(planModel.isAdvPreContinuation());
		data.setAdvPreYr(planModel.getAdvPreYear());
		data.setAdvPreCount(planModel.getAdvPreCount());
		data.setBonus(getBonus());
		data.setFab(getFAB());
		data.setStlmntYr(getStlmntYr());
		data.setSumDAB((int) planModel.getSumDAB());
		data.setSumTR((int) planModel.getSumTR());
		data.setSumCIR((int) planModel.getSumCIR());
		data.setYieldOption(getYieldOption());
		data.setServiceTax(defVal.getServiceTax());
		BIMData.setTax(getTax());
		data.setPwbTaken(planModel.isChkPWBSelected());
		data.setModeFactor(modeFactor);
		data.setDabPremium((int) CustomMath.round(
				premiumCalculator.getPremiumDAB(), 0));
		data.setCirPremium((int) CustomMath.round(
				premiumCalculator.getPremiumCIR(), 0));
		data.setTrPremium((int) CustomMath.round(
				premiumCalculator.getPremiumTermRider(), 0));
		// Runs after every premium above is read, because it switches planModel through all six
		// modes and leaves it on SSS.
		getModeWisePremium();
		data.setModeWisePremium(modePremium);
	}

	private String getYieldOption() {
		Spinner spinner_yield = (Spinner) findViewById(R.id.yield_spinner);
		return spinner_yield.getSelectedItem().toString();
	}

	/**
	 * Asks MedicalReq for requirements from plan, sum assured, term rider sum and age; a result of
	 * zero or one character is replaced by "N/A".
	 */
	private void getMedicalReq() {
		medical_reqired = medical_req.MedicalRequirements(plan,
				String.valueOf(getSumAssured()), String.valueOf(getTRSum()),
				String.valueOf(getAge()), String.valueOf(getAge()));

		if (medical_reqired.length() <= 1) {
			medical_reqired = "N/A";
		}
	}

	/**
	 * defVal.setPpt recomputes the list that getPpt returns, and the new adapter replaces every
	 * previous choice in the PPT spinner.
	 */
	private void initPPTSpinner() {
		defVal.setPpt();
		String[] ppt = defVal.getPpt();

		ArrayAdapter<String> adapterPPT = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, ppt);
		adapterPPT
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPPT.setAdapter(adapterPPT);

	}

	private void initTermSpinner() {
		// Mode is stored on the model before defVal.setTerms recomputes the term list.
		planModel.setMode(getMode());
		defVal.setTerms();
		String[] terms = defVal.getTerms();

		ArrayAdapter<String> adaptTerm = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, terms);
		adaptTerm
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTerm.setAdapter(adaptTerm);
	}

	/**
	 * Maps the selected mode to years and modeFactor; a mode matching none of the six names, such
	 * as "All", keeps the previous pair but still pushes years to planModel.
	 */
	private void setModeYears() {
		String tempMode = spinnerMode.getSelectedItem().toString();
		if (tempMode.equalsIgnoreCase("Yearly")) {
			years = 1;
			modeFactor = 1;
		} else if (tempMode.equalsIgnoreCase("Half Yearly")) {
			years = 0.5;
			modeFactor = 2;
		} else if (tempMode.equalsIgnoreCase("Quarterly")) {
			years = 0.25;
			modeFactor = 4;
		} else if (tempMode.equalsIgnoreCase("Monthly")) {
			years = 1.0 / 12;
			modeFactor = 12;
		} else if (tempMode.equalsIgnoreCase("Monthly ECS")) {
			years = 1.0 / 12;
			modeFactor = 12;
		} else if (tempMode.equalsIgnoreCase("SSS")) {
			years = 1.0 / 12;
			modeFactor = 12;
		}

		planModel.setModeYears(years);
	}

	/**
	 * A missing PLAN_ADDED flag reads as false, leaving age and name editable; when true, the
	 * caller's age and name are preloaded and both fields are locked.
	 */
	private void enableDisabeAge(Bundle bundle) {
		boolean isForAllPlans = bundle.getBoolean("PLAN_ADDED");
		if (isForAllPlans) {
			try {
				int age = bundle.getInt("AGE");
				ArrayAdapter<String> ad = (ArrayAdapter<String>) spinnerAge
						.getAdapter();
				int spinnerPosition = ad.getPosition(String.valueOf(age));
				spinnerAge.setSelection(spinnerPosition);
				String name = bundle.getString("NAME");
				txtName.setText(name);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		spinnerAge.setEnabled(isForAllPlans ? false : true);
		txtName.setEnabled(isForAllPlans ? false : true);
		txtName.setFocusable(isForAllPlans ? false : true);
		txtName.setFocusableInTouchMode(isForAllPlans ? false : true);

	}

	/**
	 * Reads PLAN_SPECIFIC from the bundle field; when true the back button is hidden and preview
	 * plus the tax row shown, otherwise the layout's default visibility stays.
	 */
	private void enableDisableButton(Bundle bundle) {
		boolean isForPlan_Specific = this.bundle.getBoolean("PLAN_SPECIFIC");
		if (isForPlan_Specific) {
			btnBack.setVisibility(View.GONE);
			btnPreview.setVisibility(View.VISIBLE);
			linlayoutTax.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Enabled and focusable are switched together, so a disabled rider field can't take focus and
	 * so can't trigger its blur validation.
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
		// The DAB switch also governs the policy-duty spinner.
		spinnerPolicyDuty.setEnabled(flag);
	}

	/**
	 * Builds today's date as day/month/year with no zero padding, unlike the date-of-birth text.
	 */
	public String getDate() {
		Calendar c = GregorianCalendar.getInstance();

		String strDate = c.get(Calendar.DATE) + "/"
				+ (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR);
		return strDate;
	}

	private void validateSumAssured() {
		final long tmpSumAssured = getSumAssured();
		// Validation runs only for a changed sum and only once the term spinner has a selection.
		if (oldSumAssured != tmpSumAssured
				&& spinnerTerm.getSelectedItem() != null) {
			validator.validateSumAssured(tmpSumAssured);

			if (!planModel.isSAValidated()) {
				// post runs the focus request after the current event completes, returning the
				// user to the rejected field.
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
				// On success the rider fields follow the model's enable flags, the FAB column and
				// value are refreshed for the new sum, and all three rider flags are set
				// validated.
				enableDisableDAB(planModel.isEnableDAB());
				enableDisableTR(planModel.isEnableTR());
				enableDisableCIR(planModel.isEnableCIR());
				planModel.setFABColumn(tmpSumAssured);
				planModel.setDABValidated(true);
				planModel.setTRValidated(true);
				planModel.setCIRValidated(true);

				setFABValue();

				// Caching the accepted sum makes a later identical value skip revalidation.
				oldSumAssured = tmpSumAssured;
			}
		} else if (oldSumAssured == tmpSumAssured) {
			planModel.setSAValidated(true);
		}
	}

	private void setBonusValue() {
		// Bonus and FAB are recomputed in defVal before being read and written into their fields.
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
	 * Revalidates the selected age and applies the resulting enable flags to the DAB, TR and CIR
	 * fields.
	 */
	private void validateAge() {
		validator.validateAge(getAge());
		enableDisableDAB(planModel.isEnableDAB());
		boolean dabValidate = planModel.isDABValidated();
		planModel.setDABValidated(dabValidate);
		boolean trValidate = planModel.isTRValidated();
		enableDisableTR(planModel.isEnableTR());
		planModel.setTRValidated(trValidate);
		boolean cirValidate = planModel.isCIRValidated();
		enableDisableCIR(planModel.isEnableCIR());
		planModel.setCIRValidated(cirValidate);
	}

	/**
	 * Validates the CIR sum on blur; a failure posts focus back to the field, a success records
	 * the accepted value. validateDAB and validateTR below follow the same pattern.
	 */
	private void validateCIR() {
		final long tmpCirSum = getCIRSum();
		validator.validateCIR(tmpCirSum);
		if (!planModel.isCIRValidated()) {
			txtSumCIR.post(new Runnable() {
				@Override
				public void run() {
					txtSumCIR.requestFocus();
				}
			});
		} else if (oldSumCIR != tmpCirSum && planModel.isCIRValidated()) {
			oldSumCIR = tmpCirSum;
		}
	}

	private void validateDAB() {
		final long tmpSumDab = getDABSum();
		validator.validateDAB(tmpSumDab);
		if (!planModel.isDABValidated()) {
			txtSumDAB.post(new Runnable() {
				@Override
				public void run() {
					txtSumDAB.requestFocus();
				}
			});
		} else if (oldSumDab != tmpSumDab && planModel.isDABValidated()) {
			oldSumDab = tmpSumDab;
		}
	}

	private void validateTR() {
		final long tmpSumTR = getTRSum();
		validator.validateTR(tmpSumTR);
		if (!planModel.isTRValidated()) {
			txtSumTR.post(new Runnable() {
				@Override
				public void run() {
					txtSumTR.requestFocus();
				}
			});
		} else if (oldSumTR != tmpSumTR && planModel.isTRValidated()) {
			oldSumTR = tmpSumTR;
		}
	}

	public int getPlan() {
		return plan;
	}

	public String getMode() {
		return spinnerMode.getSelectedItem().toString();
	}

	private String getGender() {
		return spinnerCirGender.getSelectedItem().toString();
	}

	public int getTax() {
		// Text that cannot be parsed counts as 0, as it does in the other numeric getters.
		int tax = 0;
		try {
			tax = Integer.parseInt(etTax.getText().toString());
		} catch (Exception e) {
		}
		return tax;
	}

	public int getAge() {
		// Age, proposer age, PPT, term and settlement spinners hold numeric strings, so these
		// parses read the chosen value directly.
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}

	public int getPAge() {
		return Integer.parseInt(spinnerProAge.getSelectedItem().toString());
	}

	public String getExtraAge() {
		return spinnerAgeExtra.getSelectedItem().toString();
	}

	private String getName() {
		return txtName.getText() != null ? txtName.getText().toString() : "";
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
	 * The rider sum getters return 0 for empty or unparsable text, so a blank rider field counts
	 * as no cover.
	 */
	private long getDABSum() {
		long sumDAB = 0;
		try {
			sumDAB = Long.parseLong(txtSumDAB.getText().toString());
		} catch (Exception e) {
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

	private String getDabRiderOption() {
		return rider_option_spinner.getSelectedItem().toString();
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
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_plan_details, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// Opens PlanDetailActivity with the plan number as a string under "plan"; handled items
		// still fall through to the superclass call at the end.
		case R.id.plan_details:
			Intent intent = new Intent(this.getBaseContext(),
					PlanDetailActivity.class);

			Bundle bundle = new Bundle();
			bundle.putString("plan", String.valueOf(plan));
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == btnBack.getId()) {
			// The date of birth is checked against the age range first; if the sum isn't yet
			// validated, CalculateSumAssured derives and validates it so goBack sees a current
			// value.
			if (Utilities.isDateValidate(plan, getDateOfBirth(), minAge,
					maxAge)) {
				if (planModel.isSAValidated()) {
					goBack();
				} else {
					/* Calculate Sum Assured */
					CalculateSumAssured();
					goBack();
				}

			} else {
				Toast.makeText(
						getApplicationContext(),
						"Please select age between " + String.valueOf(minAge)
								+ " to " + String.valueOf(maxAge),
						Toast.LENGTH_SHORT).show();
			}

		}

		else if (v.getId() == img_info.getId()) {
			// Opens PlanInfoDetails with the plan number under "plan".
			Intent intent = new Intent(this.getBaseContext(),
					PlanInfoDetails.class);
			Bundle bundle = new Bundle();
			bundle.putString("plan", String.valueOf(plan));
			intent.putExtras(bundle);
			startActivity(intent);
		}

		else if (v.getId() == btnPreview.getId()) {
			// Preview follows the same date check and sum recalculation as the back button.
			if (Utilities.isDateValidate(plan, getDateOfBirth(), minAge,
					maxAge)) {
				if (planModel.isSAValidated()) {
					getPreview();
				} else {
					/* Calculate Sum Assured */
					CalculateSumAssured();
					getPreview();
				}

			} else {
				Toast.makeText(
						getApplicationContext(),
						"Please select age between " + String.valueOf(minAge)
								+ " to " + String.valueOf(maxAge),
						Toast.LENGTH_SHORT).show();
			}
		}

		else if (v.getId() == dateBtn.getId()) {
			// showDialog with DATE_DIALOG_ID reaches onCreateDialog, which builds the date picker.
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
		return false;
	}

	@Override
	public void onItemSelected(AdapterView<?> spinner, View arg1, int position,
			long id) {
		if (spinner.getId() == spinnerMode.getId()) {
			// setModeYears runs only once a term exists; oldMode is compared with != on references
			// and is shared with getPremiumByMode.
			mode = getMode();
			planModel.setMode(mode);

			if (oldMode != mode && spinnerTerm.getSelectedItem() != null) {
				setModeYears();
				oldMode = mode;
			}

		} else if (spinner.getId() == spinnerTerm.getId()) {
			// A term change stores the term, rebuilds the PPT list, reloads bonus and FAB, and
			// toggles the TR and CIR fields by applicability.
			term = getTerm();
			planModel.setTerm(term);
			initPPTSpinner();

			setBonusValue();
			setFABValue();

			if (validator.isTRApplicable()) {
				enableDisableTR(true);
				txtSumAssured.clearFocus();
			} else {
				// "0" is the one value MyTextWatcher ignores, so disabling a rider this way leaves
				// its validated flag unchanged.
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

		} else if ((spinner.getId() == spinnerPWB.getId())) {
			// PWB is taken when the spinner shows "YES", compared case-insensitively.
			boolean flag = ((spinnerPWB.getSelectedItem().toString())
					.equalsIgnoreCase("YES")) ? true : false;
			planModel.setChkPWBSelected(flag);

		} else if (spinner.getId() == spinnerAge.getId()) {
			// Order matters: age goes to the model first, the validator then sets enable flags,
			// and the term list is rebuilt. Its new adapter's selection fires the term branch, and
			// the rider options depend on the model age.
			planModel.setAge(getAge());
			validateAge();
			initTermSpinner();
			addItemsToRiderSpinner(rider_option_spinner);
			updatePwbRider();
		} else if (spinner.getId() == rider_option_spinner.getId()) {
			planModel.setTakenDABRider(getDabRiderOption());
			// The DAB label follows the rider choice; any choice other than "DAB" shows "AD & DB".
			if (getDabRiderOption().equalsIgnoreCase("DAB")) {
				dab_txtV.setText("DAB");
			} else {
				dab_txtV.setText("AD & DB");
			}

		} else if (spinner.getId() == spinnerPPT.getId()) {
			planModel.setPpt(getPpt());
			setBonusValue();
		} else if (spinner.getId() == spinnerSumOption.getId()) {
			setSumOption();
		}
	}

	/**
	 * Under 18 the proposer-age row and PWB spinner are active; from 18 the row is hidden and PWB
	 * is disabled and reset to its first entry.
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
	public void onNothingSelected(AdapterView<?> arg0) {
	};

	/**
	 * Proposer ages run 18 to 55 inclusive, 38 entries.
	 */
	private void addItemsOnProAgeSpinner(Spinner pAgeSpinner) {

		List<String> list = new ArrayList<String>();
		for (int i = 18; i <= 55; i++) {
			list.add(String.valueOf(i));
		}
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		pAgeSpinner.setAdapter(dataAdapter);
	}

	/**
	 * Above 65 only "DAB" is offered; at 65 or below both appear, with "AD & DB" first and so
	 * preselected.
	 */
	private void addItemsToRiderSpinner(Spinner spinner) {

		List<String> list = new ArrayList<String>();
		if (planModel.getAge() > 65) {
			list.add("DAB");
		} else {
			list.add("AD & DB");
			list.add("DAB");
		}
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);
	}

	@Override
	public void onFocusChange(View view, boolean focus) {

		if (view.getId() == txtSumAssured.getId()) {
			if (!focus) {
				// Leaving the sum field derives the sum assured from the chosen entry option and
				// validates it.
				CalculateSumAssured();

			} else if (focus) {
				focusedView = txtSumAssured;
			}
		}

		else if (view.getId() == txtSumDAB.getId()) {
			if (!focus) {
				validateDAB();
			} else if (focus) {
				// On focus a validated rider field is rewritten with the model's stored sum; that
				// setText fires MyTextWatcher, which clears the flag unless the text is "0".
				if (planModel.isDABValidated()) {
					setDABValue(String.valueOf(planModel.getSumDAB()));
				}
				focusedView = txtSumDAB;
			}
		} else if (view.getId() == txtSumTR.getId()) {
			if (!focus) {
				validateTR();

			} else if (focus) {
				if (planModel.isTRValidated()) {
					setTRValue(String.valueOf(planModel.getSumTR()));
				}
				focusedView = txtSumTR;
			}
		}

		else if (view.getId() == txtSumCIR.getId()) {
			if (!focus) {
				validateCIR();

			} else if (focus) {
				if (planModel.isCIRValidated()) {
					setCIRValue(String.valueOf(planModel.getSumCIR()));
					planModel.setCIRValidated(true);
				}
				focusedView = txtSumCIR;
			}
		}
	}

	private String getSumOptionValue() {
		return spinnerSumOption.getSelectedItem().toString();
	}

	/**
	 * Updates the header for the chosen option, then clears the entry; setText fires the watcher
	 * synchronously, setting Long.MIN_VALUE, and setSumAssured(0) then leaves the stored sum at 0.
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

	private long getSumAssured() {
		return sumAssured;
	}

	private void setSumAssured(long sumAssured) {
		this.sumAssured = sumAssured;
	}

	private long getEnteredSum() {
		// Returns 0 when the entry is empty or not a whole number.
		long enteredSum = 0;

		try {
			enteredSum = Long.parseLong(txtSumAssured.getText().toString());
		} catch (Exception e) {
		}
		return enteredSum;
	}

	/**
	 * Turns the entry into a sum assured by the option chosen: taken as is, reverse-calculated
	 * from a premium, or derived from a maturity amount; every path ends in validateSumAssured.
	 */
	private void CalculateSumAssured() {
		if (getSumOptionValue().contains("Sum")) {
			setSumAssured(getEnteredSum());
			validateSumAssured();

		} else if (getSumOptionValue().contains("Premium")) {
			String tmpMode = getMode();
			// Mode "All" is treated as yearly for the reverse calculation.
			if (tmpMode.equalsIgnoreCase("All")) {
				setModeYears("Yearly");
				planModel.setMode("Yearly");
			} else {
				setModeYears(getMode());
				planModel.setMode(getMode());
			}

			planModel.setPpt(getPpt());

			// The per-installment premium is annualised before reverse calculation; 2500 entered
			// in Quarterly mode becomes 10000.
			planModel.setEntered_sum(getEnteredSum() * modeFactor);
			Long calculated_sum = premiumCalculator.calculateReverseSum();

			// A result at or below the minimum sum is replaced by the minimum; with a minimum of
			// 100000, a result of 80000 becomes 100000.
			setSumAssured(calculated_sum <= defVal.getSumAssuredMin() ? defVal
					.getSumAssuredMin() : calculated_sum);

			validateSumAssured();

		} else if (getSumOptionValue().contains("Maturity")) {

			// GetMaturity derives the sum from the entered maturity amount, term, bonus and FAB.
			long maturityAmount = maturity.getSumFromMaturity(plan,
					getEnteredSum(), getTerm(), getBonus(), getFAB());

			setSumAssured(maturityAmount <= defVal.getSumAssuredMin() ? defVal
					.getSumAssuredMin() : maturityAmount);
			validateSumAssured();

		}
		// Whichever option applied, the FAB column and value are refreshed for the final sum.
		planModel.setFABColumn(getSumAssured());
		setFABValue();
	}

	public ArrayList<BIMData> getPremiumData() {
		return premiumData;
	}

	class MyTextWatcher implements TextWatcher {
		private View view;

		public MyTextWatcher(View view) {
			this.view = view;
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (view.getId() == txtSumAssured.getId()) {
				// Any edit marks the sum unvalidated and discards the derived sum; recalculation
				// happens on blur or on a button press through CalculateSumAssured.
				planModel.setSAValidated(false);
				sumAssured = Long.MIN_VALUE;
				isSumInitlized = true;

				if (getSumAssured() >= defVal.getSumAssuredMin()) {
					validateSumAssured();
				}
			}

			else if (view.getId() == txtSumDAB.getId()) {
				// Only a text of exactly "0" keeps the rider's validated flag; any other edit
				// clears it until blur validation.
				if (!txtSumDAB.getText().toString().equals("0")) {
					planModel.setDABValidated(false);
				}
			}

			else if (view.getId() == txtSumTR.getId()) {
				if (!txtSumTR.getText().toString().equals("0")) {
					planModel.setTRValidated(false);
				}
			}

			else if (view.getId() == txtSumCIR.getId()) {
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
	 * Builds one 18-column row per preview-selected entry: a 1-based index, then the date, age,
	 * plan, "term/ppt" and mode. Sum, premiums, rider sums, second premium, joint-life age, PWB
	 * flag, CIR sum, yield option and service-tax element 1 complete the row.
	 */
	private ArrayList<String[]> getTotalPlanDetails() {
		ArrayList<String[]> planDetailsList = new ArrayList<String[]>();
		// An exception ends the loop silently and the rows built so far are returned.
		try {
			for (int i = 0; i < premiumData.size(); i++) {
				if (premiumData.get(i).isPreviewSelected()) {
					planDetailsList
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
									String.valueOf((premiumData.get(i)
											.getTotalPremium())),
									String.valueOf(premiumData.get(i)
											.getSumDAB()),
									String.valueOf(premiumData.get(i).getSumTR()),
									String.valueOf(premiumData.get(i)
											.getSecondPremium()),
									String.valueOf(premiumData.get(i)
											.getJointLifeAge()),
									String.valueOf(premiumData.get(i)
											.isPwbTaken()),
									String.valueOf(premiumData.get(i)
											.getSumCIR()),
									String.valueOf(premiumData.get(i)
											.getYieldOption()),String.valueOf(premiumData.get(i)
													.getServiceTax()[1])		});
				}
			}
		} catch (Exception e) {
		}
		return planDetailsList;
	}

	/**
	 * Calculate in AsyncTask
	 */
	public static class WSTask extends AsyncTask<Void, Integer, Void> {
		/**
		 * Holds the activity passed to attach; detach drops it, and until attach is called the
		 * callbacks have no activity to use.
		 */
		private En_936 activity = null;
		private String exception = null;
		private Intent intent = null;
		private boolean isFinished;

		public void attach(En_936 activity) {
			this.activity = activity;
		}

		public void detach() {
			this.activity = null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The dialog goes into the static myPd_ring so onPostExecute can dismiss it.
			myPd_ring = ProgressDialog.show(activity, "Please wait",
					"Calculation in Process....", true);
			myPd_ring.setCancelable(true);
			myPd_ring.setInverseBackgroundForced(true);
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			// Runs off the UI thread: builds the preview intent, fills it through
			// calculatePreviewData, and adds the static plan lists, mode premiums and medical
			// text.
			intent = new Intent(activity, IdeaMixActivity.class);
			exception = calculatePreviewData(this.activity, intent);
			Bundle bun = new Bundle();
			bun.putStringArrayList("planlist",
					myPlanArray);
			bun.putStringArrayList("planNolist",
					myPlanNoArray);
			bun.putStringArrayList("modePrem",
					modePremium);
			bun.putString("medical", medical_reqired);
			bun.putString("agntCpy", "true");

			// Only entries flagged preview-selected become rows in the "plansDetails" extra.
			intent.putExtra("plansDetails", activity.getTotalPlanDetails());
			intent.putExtra("bundle", bun);
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			isFinished = true;

			// Runs on the UI thread, so it can dismiss the dialog and either show the error text
			// or start the preview.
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

	/**
	 * Returns null on success or a message for the user; an empty premium list or a non-positive
	 * calculateSpecificPlan result yields an error.
	 */
	private static String calculatePreviewData(En_936 activity,
			Intent previewIntent) {
		String exception = null;

		if (!activity.getPremiumData().isEmpty()) {
			Bundle bundle = new Bundle();
			// The model takes its name and age from the first premium entry only.
			IdeaMixModel model = new IdeaMixModel(activity.getPremiumData()
					.get(0).getName(),
					activity.getPremiumData().get(0).getAge());
			String dbLocation = "/data/data/" + activity.getPackageName()
					+ "/databases/";
			calculator = new IdeaMixCalculator(activity.getApplicationContext(),
					dbLocation, activity.getPremiumData(), model);
			boolean calculateSpecificFlag = calculator
					.calculateSpecificPlan() > 0 ? true : false;

			if (calculateSpecificFlag) {
				bundle.putSerializable("model", model);
				previewIntent.putExtra("bun", bundle);
			} else {
				exception = "Please Correct your Values.";
			}
		} else {

			exception = "Please Fill Full Details for Plan Presentation!";
		}
		return exception;
	}

	private String getDateOfBirth() {
		return txtDate.getText().toString();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		// The picker opens at today's date and reports through datePickerListener.
		case DATE_DIALOG_ID:
			// set date picker as current date
			final Calendar c = Calendar.getInstance();
			int currentYear = c.get(Calendar.YEAR);
			int currentMonth = c.get(Calendar.MONTH);
			int currentDay = c.get(Calendar.DAY_OF_MONTH);
			return new DatePickerDialog(this, datePickerListener, currentYear,
					currentMonth, currentDay);
		}
		return null;
	}

	/**
	 * Derives the age from the date of birth; an out-of-range age only raises a toast, and the
	 * spinner is still moved to wherever getPosition finds that age.
	 */
	private void getProperAge() {

		String dob = getDateOfBirth();
		String age = dateCalc.getCurrentAge(plan, dob);
		if (Integer.parseInt(age) < minAge || Integer.parseInt(age) > maxAge) {
			Toast.makeText(
					getApplicationContext(),
					"Please select age between " + String.valueOf(minAge)
							+ " to " + String.valueOf(maxAge), Toast.LENGTH_SHORT)
					.show();
		}
		spinnerPos = adapterAge.getPosition(age);
		spinnerAge.setSelection(spinnerPos);
	}

	/**
	 * Resets the calculator and starts a fresh modePremium list before getpremium fills it.
	 */
	private void getModeWisePremium() {
		premiumCalculator.resetPremiumCalc();
		modePremium = new ArrayList<String>();
		getpremium();
	}

	/**
	 * Fills modePremium in a fixed order that readers of "modePrem" depend on: Yearly, Half
	 * Yearly, Quarterly, Monthly, Monthly ECS, SSS. Each premium includes service-tax element 0,
	 * and the calculator is reset between modes.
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
		modePremium.add(Utilities.getPremiumWithST(sss_pre,
				defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();
		sss_pre = getPremiumByMode("SSS");
		modePremium.add(Utilities.getPremiumWithST(sss_pre,
				defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();
	}

	/**
	 * Sets the mode on the model and recomputes the year fraction when oldMode is not the same
	 * reference, then reads the total premium for that mode.
	 */
	private int getPremiumByMode(String newMode) {
		planModel.setMode(newMode);
		if (oldMode != newMode) {
			setModeYears(newMode);
			oldMode = newMode;
		}
		return premiumCalculator.getTotalPremium();
	}

	/**
	 * Same mapping as the no-argument setModeYears, but for a given mode name instead of the
	 * spinner's selection.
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

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}

}
