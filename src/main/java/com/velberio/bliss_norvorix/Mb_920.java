/*
 * Builds an input form for plan 920 that collects a person's age, term, payment mode, sum assured
 * and rider sums, checks them through PlanValidator and prices them with PremiumCalculator.
 * defVal, validator and premiumCalculator all read and write one shared PlanModel, so the
 * planModel setters have to run before any validation or premium call. Spinner selections and
 * focus changes on the sum fields drive the checks: MyTextWatcher clears the validated flags on
 * each edit, and onFocusChange or the two buttons run CalculateSumAssured and the rider validators
 * again. Back returns the filled BIMData to the caller, while Preview prices each payment mode and
 * hands a one-item list to WSTask, which builds the illustration off the main thread and opens
 * IdeaMixActivity.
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

public class Mb_920 extends Activity implements View.OnFocusChangeListener, AdapterView.OnItemSelectedListener, View.OnTouchListener, View.OnClickListener, TextView.OnEditorActionListener {

	private TextView sumHead_tv;
	private TextView plan_tv, dab_txtV;

	private EditText txtSumAssured, txtDate, txtSumDAB, txtSumTR, txtSumCIR, txtName, etTax, txtBonus, txtFab;

	private Spinner spinnerAge, spinnerAgeExtra, spinnerTerm, spinnerMode, spinnerPolicyDuty;
	private Spinner spinnerPPT, spinnerPreCount, spinnerAPYear, spinnerPWB;
	private Spinner spinnerSumOption, spinnerStlmnt, spinnerCirGender, rider_option_spinner;

	private View focusedView;
	private ImageButton dateBtn;
	private CheckBox chkContinuation;

	private LinearLayout linLayoutTax, policyDuty_ll;
	private ImageView img_info;

	static final int DATE_DIALOG_ID = 0;
	private int year, month, day;
	private int spinnerPos, plan;

	private int yearly_pre = 0, halfyearly_pre = 0, quarterly_pre = 0, monthly_pre = 0, sss_pre = 0;
	private String[] arrAge;

	private ArrayAdapter<String> adapterAge;

	private PremiumCalculator premiumCalculator;
	private DefaultValues defVal;
	private PlanValidator validator;

	/**
	 * These hold the last sums that passed validation. They start at -1 so that the first entered
	 * value always counts as a change.
	 */
	private long oldSumAssured = -1, oldSumDab = -1, oldSumTR = -1, oldSumCIR = -1;
	private int oldTerm = -1, term = 0;
	private String oldMode = "";

	private Button btnBack, btnPreview;

	/**
	 * Long.MIN_VALUE marks a sum assured that has not been worked out since the last edit of the
	 * sum field. CalculateSumAssured replaces it, and setSumOption sets it to 0.
	 */
	private long sumAssured = Long.MIN_VALUE;
	private ArrayList<BIMData> premiumData;

	private PlanModel planModel;
	protected boolean isSumInitlized;
	private DateCalc dateCalc;

	/**
	 * These fields are static so that WSTask, a static nested class, can read them from its
	 * background thread. getPreview fills them before it starts the task.
	 */
	private static String medical_reqired;
	private MedicalReq medical_req;

	private Bundle bundle;
	private GetMaturity maturity;
	private static IdeaMixCalculator calculator;

	/**
	 * This holds one plan name and one plan number, plus the premium strings for each mode that
	 * getModeWisePremium builds. All three are sent to IdeaMixActivity in the "bundle" extra.
	 */
	private static ArrayList<String> myPlanArray, myPlanNoArray, modePremium;
	private static ProgressDialog myPd_ring;
	private String mode;
	private int minAge, maxAge;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form);

		// The caller's extras carry PLAN_ADDED, AGE, NAME and PLAN_SPECIFIC, which enableDisabeAge
		// and enableDisableButton read further down.
		bundle = this.getIntent().getBundleExtra("bundle");

		plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
		plan_tv.setText("920 (New Money Back-20Year)");

		plan = 920;
		myPlanArray = new ArrayList<String>();
		myPlanNoArray = new ArrayList<String>();

		myPlanArray.add("920 (New Money Back-20Year)");
		myPlanNoArray.add("920");

		String db_path = "/data/data/" + getPackageName() + "/databases/";

		// The first seven arguments name the rate, rider, rebate and plan tables for this plan.
		// The premium and validation objects built next all share this model.
		planModel = new PlanModel("RATES_MB", "CIR_NEW", "NEWTR", "CRITICAL_PWB", "SLRIDERMAS", "PLANS", "REBATE",
				db_path, plan);

		defVal = new ValuesPlan_14(getApplicationContext(), db_path, planModel);
		validator = new PlanValidator(getApplicationContext(), planModel, defVal);
		premiumCalculator = new PremiumCalculator(getApplicationContext(), defVal, planModel, validator);
		dateCalc = new DateCalc();
		medical_req = new MedicalReq();
		maturity = new GetMaturity(getApplicationContext(), db_path);

		// Order matters here. initArrays fills arrAge, which initFields needs for the age adapter,
		// and addListeners needs the views that initFields looks up.
		initArrays();
		initFields();
		addListeners();

		enableDisabeAge(bundle);

		enableDisableButton(bundle);

	}

	/**
	 * Builds one string per whole age from defVal's minimum to maximum, both ends included. For
	 * example, a minimum of 8 and a maximum of 55 gives 48 entries, "8" through "55", so an age's
	 * position is its value minus the minimum.
	 */
	private void initArrays() {
		// init age array
		minAge = defVal.getAgeMin();
		maxAge = defVal.getAgeMax();

		arrAge = new String[maxAge - minAge + 1];

		for (int i = minAge, j = 0; i <= maxAge; i++, j++) {
			arrAge[j] = String.valueOf(i);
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

		// PWB starts disabled. onItemSelected only accepts "YES" here once a non-zero CIR sum has
		// been entered.
		spinnerPWB.setEnabled(false);

		spinnerCirGender = (Spinner) findViewById(R.id.cir_gender_spinner);
		spinnerCirGender.setVisibility(View.VISIBLE);

		spinnerCirGender = (Spinner) findViewById(R.id.cir_gender_spinner);
		spinnerCirGender.setVisibility(View.VISIBLE);
		findViewById(R.id.gender_ll).setVisibility(View.VISIBLE);

		findViewById(R.id.ad_db_ll).setVisibility(View.VISIBLE);
		rider_option_spinner = (Spinner) findViewById(R.id.rider_option_spinner);
		dab_txtV = (TextView) findViewById(R.id.dab_txtV);

		spinnerStlmnt = (Spinner) findViewById(R.id.stlmnt_spinner);
		spinnerSumOption = (Spinner) findViewById(R.id.sumOption_spinner);

		spinnerPolicyDuty = (Spinner) findViewById(R.id.policyDuty_spinner);
		spinnerPolicyDuty.setEnabled(false);
		policyDuty_ll = (LinearLayout) findViewById(R.id.policyDuty_ll);
		policyDuty_ll.setVisibility(View.VISIBLE);

		sumHead_tv = (TextView) findViewById(R.id.sum_txtv);

		adapterAge = new ArrayAdapter<String>(Mb_920.this, android.R.layout.simple_spinner_item, arrAge);
		adapterAge.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		ArrayAdapter<String> adapterMode = new ArrayAdapter<String>(Mb_920.this, android.R.layout.simple_spinner_item,
				defVal.getPlanModes());
		adapterMode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerAge.setAdapter(adapterAge);
		spinnerMode.setAdapter(adapterMode);

		txtName = (EditText) findViewById(R.id.name_etxt);
		txtSumAssured = (EditText) findViewById(R.id.sum_etxt);
		txtDate = (EditText) findViewById(R.id.dob_eTxt);
		dateBtn = (ImageButton) findViewById(R.id.datePic);
		linLayoutTax = (LinearLayout) findViewById(R.id.tax_ll);
		etTax = (EditText) findViewById(R.id.tax_edit_text);

		// getTax parses this field, and empty or non-numeric text counts as 0.
		etTax.setText(String.valueOf(30));

		txtSumDAB = (EditText) findViewById(R.id.dab_etxt);
		txtSumDAB.setTextColor(Color.BLACK);

		txtSumCIR = (EditText) findViewById(R.id.cir_etxt);
		txtSumCIR.setTextColor(Color.BLACK);

		txtSumTR = (EditText) findViewById(R.id.tr_etxt);
		txtSumTR.setTextColor(Color.BLACK);

		txtBonus = (EditText) findViewById(R.id.bonus_etxt);
		txtBonus.setText("0"); // init bonus
		txtFab = (EditText) findViewById(R.id.fab_etxt);
		txtFab.setText("0"); // init FAB

		// The continuation checkbox is kept out of focus so that tapping it does not take focus
		// away from a sum field, which would start that field's validation.
		chkContinuation.setFocusable(false);
		chkContinuation.setFocusableInTouchMode(false);

		btnBack = (Button) findViewById(R.id.button1);
		btnPreview = (Button) findViewById(R.id.preview_btn);
	}

	private void addListeners() {

		// Each watcher keeps its own field, so one afterTextChanged can tell which sum was edited.
		txtSumAssured.addTextChangedListener(new MyTextWatcher(txtSumAssured));
		txtSumDAB.addTextChangedListener(new MyTextWatcher(txtSumDAB));
		txtSumTR.addTextChangedListener(new MyTextWatcher(txtSumTR));
		txtSumCIR.addTextChangedListener(new MyTextWatcher(txtSumCIR));

		// This activity is the single listener for every spinner. onItemSelected tells them apart
		// by view id.
		spinnerTerm.setOnItemSelectedListener(Mb_920.this);
		spinnerMode.setOnItemSelectedListener(Mb_920.this);
		spinnerAPYear.setOnItemSelectedListener(Mb_920.this);
		spinnerPreCount.setOnItemSelectedListener(Mb_920.this);
		spinnerPWB.setOnItemSelectedListener(Mb_920.this);
		spinnerAge.setOnItemSelectedListener(Mb_920.this);

		spinnerSumOption.setOnItemSelectedListener(Mb_920.this);

		spinnerStlmnt.setOnItemSelectedListener(Mb_920.this);

		rider_option_spinner.setOnItemSelectedListener(Mb_920.this);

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

	private void goBack() {
		// focusedView is set only when a sum field gains focus, and stays null until one does.
		// Clearing focus fires onFocusChange, which runs the pending validation
		// before any values are read below.
		if (focusedView != null)
			focusedView.clearFocus();

		// The current spinner values are copied into planModel before the validity check, because
		// the validator and calculator read them from there.
		planModel.setPpt(getPpt());
		planModel.setAgeExtra(getExtraAge());
		planModel.setPolicyDuty(getPolicyDuty());
		planModel.setTakenDABRider(getDabRiderOption());

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		BIMData data = new BIMData();
		// A zero age or sum assured fails even when the flags are set. The flags alone can pass
		// while sumAssured is still 0, for example after setSumOption.
		if (!planModel.isSAValidated() || !planModel.isAgeValidated() || getAge() == 0 || getSumAssured() == 0) {
			Toast.makeText(getApplicationContext(), "Some values are Invalid.Enter right values.", Toast.LENGTH_SHORT)
					.show();
		} else {

			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());
			planModel.setGender(getGender());

			// When the CIR sum is below the rider minimum, the calculator is reset before its
			// premiums are copied into the result data.
			if (getCIRSum() < defVal.getCIRMin()) {
				premiumCalculator.resetPremiumCalculator();
			}

			initBundle(data);
			bundle.putSerializable("bim", data);
			intent.putExtra("bundle", bundle);
			// The data goes back under "bundle"/"bim". The result code is RESULT_CANCELED even on
			// this success path, so the caller has to read the extra rather than test for
			// RESULT_OK.
			setResult(RESULT_CANCELED, intent);
			finish();
		}

	}

	private void getPreview() {

		// Unlike goBack, this path recomputes mode years and resets the calculator before
		// validating, so the premiums in initBundle are based on the mode chosen now.
		System.gc();

		if (focusedView != null)
			focusedView.clearFocus();
		planModel.setPpt(getPpt());
		planModel.setAgeExtra(getExtraAge());
		planModel.setPolicyDuty(getPolicyDuty());
		planModel.setTakenDABRider(getDabRiderOption());
		setModeYears();
		planModel.setMode(getMode());
		premiumCalculator.resetPremiumCalc();

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		BIMData data = new BIMData();
		getMedicalReq();
		if (!planModel.isSAValidated() || !planModel.isAgeValidated() || getAge() == 0 || getSumAssured() == 0) {
			Toast.makeText(getApplicationContext(), "Some values are Invalid.Enter right values.", Toast.LENGTH_SHORT)
					.show();
		} else {

			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());
			planModel.setGender(getGender());

			initBundle(data);

			getModeWisePremium();

			// The tax limit is set as a static on BIMData, so it applies to every BIMData, not
			// only to this one.
			BIMData.setTaxLimit(45000);

			// The list always holds exactly one entry. calculatePreviewData reads its first
			// element for the name and age of the illustration.
			premiumData = new ArrayList<BIMData>();
			premiumData.add(data);

			WSTask task = new WSTask();
			task.attach(Mb_920.this);
			task.execute();

		}

	}

	/**
	 * Copies form values and calculator results into data. The calculator getters are read before
	 * getModeWisePremium, because that call loops planModel through every mode and leaves mode,
	 * modeFactor and the calculator state on the last mode it priced.
	 */
	private void initBundle(BIMData data) {

		data.setName(getName());
		data.setStrDate(getDate());
		data.setAge(getAge());
		data.setPlan(getPlan());
		data.setTerm(getTerm());
		data.setPpt(getPpt());
		data.setMode(getMode());
		data.setSumAssured((int) getSumAssured());
		data.setBasicPremium(premiumCalculator.getBasicPremium());
		data.setDAB_TYPE(getDabRiderOption());
		// The rider premium is the rider premium plus the PWB premium, rounded to a whole number.
		// For example, 812.4 + 95.3 = 907.7, which becomes 908.
		data.setRiderPremium((int) Math.round(premiumCalculator.getRiderPremium() + premiumCalculator.getPremiumRWB()));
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
		// modeFactor still holds the value setModeYears gave it in getPreview, because the mode
		// loop further down has not run yet.
		data.setModeFactor(modeFactor);
		data.setDabPremium((int) CustomMath.round(premiumCalculator.getPremiumDAB(), 0));
		data.setCirPremium((int) CustomMath.round(premiumCalculator.getPremiumCIR(), 0));
		data.setTrPremium((int) CustomMath.round(premiumCalculator.getPremiumTermRider(), 0));


		getModeWisePremium();
		data.setModeWisePremium(modePremium);

	}

	private String getYieldOption() {

		return ((Spinner) findViewById(R.id.yield_spinner)).getSelectedItem().toString();
	}

	/**
	 * The age string is passed for both of the last two parameters. The resulting text goes into
	 * the static medical_reqired, which WSTask sends on as "medical".
	 */
	private void getMedicalReq() {

		medical_reqired = medical_req.MedicalRequirements(plan, String.valueOf(getSumAssured()),
				String.valueOf(getTRSum()), String.valueOf(getAge()), String.valueOf(getAge()));

		// A result of zero or one character is shown as "N/A".
		if (medical_reqired.length() <= 1) {

			medical_reqired = "N/A";

		}

	}

	private void initPPTSpinner() {
		String[] arrPPT;
		// setPpt is called first so that defVal rebuilds its PPT list before getPpt reads it. The
		// term handler stores the new term on planModel just before calling this.
		defVal.setPpt();
		arrPPT = defVal.getPpt();
		ArrayAdapter<String> adapterPPT = new ArrayAdapter<String>(Mb_920.this, android.R.layout.simple_spinner_item,
				arrPPT);
		adapterPPT.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPPT.setAdapter(adapterPPT);
	}

	private void initTermSpinner() {
		String[] arrTerm;
		// The mode is copied to planModel first, so that setTerms builds the term list with the
		// mode that is selected now.
		planModel.setMode(getMode());

		defVal.setTerms();
		arrTerm = defVal.getTerms();
		ArrayAdapter<String> adapterTerm = new ArrayAdapter<String>(Mb_920.this, android.R.layout.simple_spinner_item,
				arrTerm);
		adapterTerm.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTerm.setAdapter(adapterTerm);
	}

	/**
	 * years is the share of a year that one instalment covers, and modeFactor is the number of
	 * instalments per year. For example, Quarterly gives 0.25 and 4. Both stay as they were when
	 * the mode text matches none of the cases.
	 */
	private double years = 1;
	private int modeFactor = 1;

	/**
	 * Works like setModeYears(String), but reads the mode from the spinner.
	 */
	private void setModeYears() {
		String modeVal = spinnerMode.getSelectedItem().toString();
		if (modeVal.equalsIgnoreCase("Yearly")) {
			years = 1;
			modeFactor = 1;
		} else if (modeVal.equalsIgnoreCase("Half Yearly")) {
			years = 0.5;
			modeFactor = 2;
		} else if (modeVal.equalsIgnoreCase("Quarterly")) {
			years = 0.25;
			modeFactor = 4;
		} else if (modeVal.equalsIgnoreCase("Monthly")) {
			years = 0.08333333333333333;
			modeFactor = 12;
		} else if (modeVal.equalsIgnoreCase("Monthly ECS")) {
			years = 0.08333333333333333;
			modeFactor = 12;
		} else if (modeVal.equalsIgnoreCase("SSS")) {
			years = 0.08333333333333333;
			modeFactor = 12;
		}

		planModel.setModeYears(years);
	}

	/**
	 * When a plan has already been added for this person, the age and name are filled in from the
	 * bundle and then locked, so each later plan uses the same person.
	 */
	private void enableDisabeAge(Bundle bundle) {
		boolean planAdded = bundle.getBoolean("PLAN_ADDED");

		if (planAdded) {
			try {

				int age = bundle.getInt("AGE");
				// If the stored age is not in arrAge, getPosition returns -1. Any exception from
				// these calls is printed and the form still loads.
				int spinnerPosition = adapterAge.getPosition(String.valueOf(age));
				spinnerAge.setSelection(spinnerPosition);
				txtName.setText(bundle.getString("NAME"));

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		spinnerAge.setEnabled(!planAdded);
		txtName.setEnabled(!planAdded);
		txtName.setFocusable(!planAdded);
		txtName.setFocusableInTouchMode(!planAdded);

	}

	private void enableDisableButton(Bundle bundle) {
		// In plan-specific mode the form is used only for a preview. Back is hidden and the tax
		// field is shown. Otherwise the layout defaults are kept.
		boolean preview = bundle.getBoolean("PLAN_SPECIFIC");
		if (preview) {
			btnBack.setVisibility(View.GONE);
			btnPreview.setVisibility(View.VISIBLE);
			linLayoutTax.setVisibility(View.VISIBLE);
		}

	}

	private void enableDisableCIR(boolean bool) {
		txtSumCIR.setEnabled(bool);
		txtSumCIR.setFocusable(bool);
		txtSumCIR.setFocusableInTouchMode(bool);

	}

	private void enableDisableTR(boolean bool) {
		txtSumTR.setEnabled(bool);
		txtSumTR.setFocusable(bool);
		txtSumTR.setFocusableInTouchMode(bool);
	}

	/**
	 * The policy duty spinner is only usable while the DAB rider is.
	 */
	private void enableDisableDAB(boolean bool) {
		txtSumDAB.setEnabled(bool);
		txtSumDAB.setFocusable(bool);
		txtSumDAB.setFocusableInTouchMode(bool);
		spinnerPolicyDuty.setEnabled(bool);
	}

	/**
	 * Gives today's date with no zero padding. Calendar months count from 0, hence the +1, so the
	 * fifth day of March becomes "5/3/" followed by the year.
	 */
	public String getDate() {

		Calendar c = GregorianCalendar.getInstance();

		return c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR);
	}

	/**
	 * Runs the validator only when the sum differs from the last accepted one and a term has been
	 * chosen. With no term selected, a changed sum leaves the validated flag as it is. An
	 * unchanged sum is marked valid again without calling the validator, because each edit clears
	 * the flag.
	 */
	private void validateSumAssured() {
		long sa = getSumAssured();
		if (oldSumAssured != sa && spinnerTerm.getSelectedItem() != null) {
			validator.validateSumAssured(sa);

			if (!planModel.isSAValidated()) {

				// requestFocus is posted so that it runs after the focus change now being handled
				// has finished. Otherwise focus could not be returned to the invalid field.
				txtSumAssured.post(new Runnable() {

					@Override
					public void run() {
						txtSumAssured.requestFocus();
					}
				});

			} else {

				if (getSumAssured() < defVal.getTRMin())
					enableDisableTR(false);

				// Rider fields follow the enable flags the validator just set. The field that
				// enableDisableTR(false) disabled above can be enabled again by the next TR call.
				enableDisableDAB(planModel.isEnableDAB());
				enableDisableTR(planModel.isEnableTR());
				enableDisableCIR(planModel.isEnableCIR());

				planModel.setFABColumn(sa);

				// A new valid sum marks all three riders as valid. Their own validators check them
				// again when their fields lose focus.
				planModel.setDABValidated(true);
				planModel.setTRValidated(true);
				planModel.setCIRValidated(true);

				// reset FAB
				setFABValue();

				oldSumAssured = sa;

			}

		} else if (oldSumAssured == sa) {
			planModel.setSAValidated(true);
		}

	}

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
	 * Disabling a field that has focus makes it lose focus, and that runs its validator through
	 * onFocusChange. The TR and CIR flags saved beforehand are written back, so that side effect
	 * does not change them.
	 */
	private void validateAge() {
		validator.validateAge(getAge());

		enableDisableDAB(planModel.isEnableDAB());
		planModel.setDABValidated(planModel.isDABValidated());

		boolean isTRValidated = planModel.isTRValidated();
		enableDisableTR(planModel.isEnableTR());
		planModel.setTRValidated(isTRValidated);

		boolean isCIRValidated = planModel.isCIRValidated();
		enableDisableCIR(planModel.isEnableCIR());
		planModel.setCIRValidated(isCIRValidated);

	}

	private void validateCIR() {
		long cir = getCIRSum();
		validator.validateCIR(cir);

		if (!planModel.isCIRValidated()) {
			txtSumCIR.post(new Runnable() {

				@Override
				public void run() {
					txtSumCIR.requestFocus();
				}
			});
		} else {
			if (oldSumCIR != cir && planModel.isCIRValidated()) {
				oldSumCIR = cir;
			}
		}

		// A zero CIR sum sets PWB back to its first item, because PWB is only accepted together
		// with a CIR sum.
		if (cir == 0)
			spinnerPWB.setSelection(0);

	}

	private void validateDAB() {
		long dab = getDABSum();
		validator.validateDAB(dab);

		if (!planModel.isDABValidated()) {
			txtSumDAB.post(new Runnable() {

				@Override
				public void run() {
					txtSumDAB.requestFocus();
				}
			});
		} else {
			if (oldSumDab != dab && planModel.isDABValidated()) {
				oldSumDab = dab;
			}
		}
	}

	private void validateTR() {
		long tr = getTRSum();
		validator.validateTR(tr);

		if (!planModel.isTRValidated()) {
			txtSumTR.post(new Runnable() {

				@Override
				public void run() {
					txtSumTR.requestFocus();
				}
			});
		} else {
			if (oldSumTR != tr && planModel.isTRValidated()) {
				oldSumTR = tr;
			}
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
		
		// Empty or non-numeric text counts as 0, as for the other numeric fields.
		try {
			return Integer.parseInt(etTax.getText().toString());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
	

	/**
	 * Every spinner item comes from arrAge, so the parse cannot fail once an item is selected.
	 */
	public int getAge() {
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}

	public String getExtraAge() {
		return spinnerAgeExtra.getSelectedItem().toString();
	}

	private String getName() {
		String name = "";
		if (txtName.getText() != null) {
			name = txtName.getText().toString();
		}
		return name;
	}

	/**
	 * This getter and the four sum getters below return 0 for empty or non-numeric text instead of
	 * throwing.
	 */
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
		long dab = 0;
		try {
			dab = Long.parseLong(txtSumDAB.getText().toString());
		} catch (Exception e) {

		}
		return dab;
	}

	private long getTRSum() {
		long tr = 0;

		try {
			tr = Long.parseLong(txtSumTR.getText().toString());
		} catch (Exception e) {

		}

		return tr;
	}

	private long getCIRSum() {
		long cir = 0;

		try {
			cir = Long.parseLong(txtSumCIR.getText().toString());
		} catch (Exception e) {

		}

		return cir;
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

		int itemId = item.getItemId();
		if (itemId == R.id.plan_details) {

			Intent intent = new Intent(getBaseContext(), PlanDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("plan", String.valueOf(plan));
			intent.putExtras(bundle);
			startActivity(intent);

		} else if (itemId == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		// Back and Preview first check the typed date of birth against the age range. When the sum
		// has not been validated since the last edit, CalculateSumAssured runs before continuing.
		if (v.getId() == btnBack.getId()) {

			if (Utilities.isDateValidate(plan, getDateOfBirth(), minAge, maxAge)) {

				if (!planModel.isSAValidated()) {
					CalculateSumAssured();
					goBack();
				} else

					goBack();

			} else {
				Toast.makeText(getApplicationContext(),
						"Please select age between " + String.valueOf(minAge) + " to " + String.valueOf(maxAge),
						Toast.LENGTH_SHORT).show();
			}

		} else if (v.getId() == img_info.getId()) {

			Intent intent = new Intent(getBaseContext(), PlanInfoDetails.class);
			Bundle bundle = new Bundle();
			bundle.putString("plan", String.valueOf(plan));
			intent.putExtras(bundle);
			startActivity(intent);
		}

		else if (v.getId() == btnPreview.getId()) {

			if (Utilities.isDateValidate(plan, getDateOfBirth(), minAge, maxAge)) {

				if (!planModel.isSAValidated()) {
					CalculateSumAssured();
					getPreview();
				} else
					getPreview();

			} else {
				Toast.makeText(getApplicationContext(),
						"Please select age between " + String.valueOf(minAge) + " to " + String.valueOf(maxAge),
						Toast.LENGTH_SHORT).show();
			}

		} else if (v.getId() == dateBtn.getId()) {

			showDialog(DATE_DIALOG_ID);
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Action 0 is ACTION_DOWN and 1 is ACTION_UP, so the button text is red while it is
		// pressed. Returning false lets the click still reach onClick.
		if (v.getId() == btnBack.getId()) {
			if (event.getAction() == 0) {
				btnBack.setTextColor(Color.RED);
			} else if (event.getAction() == 1) {
				btnBack.setTextColor(Color.BLACK);
			}
		} else if (v.getId() == btnPreview.getId()) {
			if (event.getAction() == 0) {
				btnPreview.setTextColor(Color.RED);
			} else if (event.getAction() == 1) {
				btnPreview.setTextColor(Color.BLACK);
			}
		}

		return false;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

		if (parent.getId() == spinnerMode.getId()) {
			mode = getMode();
			planModel.setMode(mode);
			// Mode years are only recomputed once a term exists and the mode differs from the last
			// one used.
			if (oldMode != mode && spinnerTerm.getSelectedItem() != null) {
				setModeYears();
				oldMode = mode;
			}

		} else if (parent.getId() == spinnerTerm.getId()) {
			term = getTerm();
			planModel.setTerm(term);
			// A new term rebuilds the PPT choices and resets bonus and FAB. A rider that does not
			// apply to the term gets "0" and is disabled, and MyTextWatcher leaves the validated
			// flag alone for that exact text.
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

			boolean pwb = false;
			// "YES" is only kept when a CIR sum has been entered. Otherwise the spinner goes back
			// to its first item and PWB is stored as not taken.
			if (spinnerPWB.getSelectedItem().toString().equalsIgnoreCase("YES")) {
				if (getCIRSum() == 0) {
					spinnerPWB.setSelection(0);
				} else {
					pwb = true;
				}
			}

			planModel.setChkPWBSelected(pwb);

		} else if (parent.getId() == spinnerAge.getId()) {

			// Changing the age validates it, rebuilds the term list for the age and sets the rider
			// choices the age allows.
			planModel.setAge(getAge());
			validateAge();
			initTermSpinner();

			addItemsToRiderSpinner(rider_option_spinner);

		} else if (parent.getId() == rider_option_spinner.getId()) {

			planModel.setTakenDABRider(getDabRiderOption());
			// The rider label follows the chosen option, so "DAB" shows "DAB" and anything else
			// shows "AD & DB".
			if (getDabRiderOption().equalsIgnoreCase("DAB")) {
				dab_txtV.setText("DAB");

			} else {
				dab_txtV.setText("AD & DB");
			}

		} else if (parent.getId() == spinnerSumOption.getId()) {

			setSumOption();

		}

	}

	private void addItemsToRiderSpinner(Spinner rider_option_spinner) {
		List<String> list = new ArrayList<String>();

		// Above age 55 only "DAB" is offered. For example, age 56 gets one option, while age 55
		// gets "AD & DB" and "DAB".
		if (planModel.getAge() > 55) {
			list.add("DAB");

		} else {
			list.add("AD & DB");
			list.add("DAB");

		}

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		rider_option_spinner.setAdapter(dataAdapter);

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v.getId() == txtSumAssured.getId()) {
			if (!hasFocus) {
				// Leaving the sum field works out the sum assured only when the age has passed
				// validation. Gaining focus records the field so that goBack and getPreview can
				// clear its focus first.
				if (planModel.isAgeValidated()) {
					CalculateSumAssured();
				}
			} else if (hasFocus) {
				focusedView = txtSumAssured;
			}

		} else if (v.getId() == txtSumDAB.getId()) {
			if (!hasFocus) {

				validateDAB();
			} else if (hasFocus) {

				// Entering a valid rider field rewrites it with the stored sum. That text passes
				// through MyTextWatcher, which clears the flag for anything other than "0", so
				// validateDAB runs again when focus leaves.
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
					// The flag is set again right after setCIRValue, because MyTextWatcher clears
					// it for the text just written.
					setCIRValue(String.valueOf(planModel.getSumCIR()));
					planModel.setCIRValidated(true);
				}
				focusedView = txtSumCIR;
			}

		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	private String getSumOptionValue() {
		return spinnerSumOption.getSelectedItem().toString();

	}

	/**
	 * The header is changed to match how the entered amount will be read. Clearing the text
	 * triggers MyTextWatcher, and the stored sum is then set to 0 so that nothing is sent until a
	 * new amount is entered.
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

	private void setSumAssured(long sa) {
		sumAssured = sa;
	}

	private long getEnteredSum() {
		long enteredSum = 0;

		try {
			enteredSum = Long.parseLong(txtSumAssured.getText().toString());
		} catch (Exception e) {

		}

		return enteredSum;
	}

	/**
	 * Turns the entered amount into a sum assured, depending on the option. "Sum" uses it as it
	 * is, "Premium" works the sum back from a premium, and "Maturity" works it back from a
	 * maturity amount. The result is then validated, and the FAB column and value are updated for
	 * it.
	 */
	private void CalculateSumAssured() {

		if (getSumOptionValue().contains("Sum")) {

			setSumAssured(getEnteredSum());
			validateSumAssured();

		} else if (getSumOptionValue().contains("Premium")) {

			// "All" has no single instalment size, so the yearly mode is used for the reverse
			// calculation.
			if (getMode().equalsIgnoreCase("All")) {
				setModeYears("Yearly");
				planModel.setMode("Yearly");
			} else {
				setModeYears(getMode());
				planModel.setMode(getMode());
			}

			planModel.setPpt(getPpt());
			Long sumAssuredLong = getEnteredSum();
			// The entered instalment is turned into a yearly premium. For example, 1000 entered as
			// Monthly is stored as 1000 * 12 = 12000.
			planModel.setEntered_sum(sumAssuredLong * modeFactor);

			sumAssuredLong = premiumCalculator.calculateReverseSum();
			// A result at or below the plan minimum is raised to that minimum, so the validator
			// never receives a smaller sum.
			if (sumAssuredLong <= defVal.getSumAssuredMin())
				sumAssuredLong = (long) defVal.getSumAssuredMin();
			setSumAssured(sumAssuredLong);
			validateSumAssured();

		} else if (getSumOptionValue().contains("Maturity")) {
			long rslt = maturity.getSumFromMaturity(plan, getEnteredSum(), getTerm(), getBonus(), getFAB());

			if (rslt <= defVal.getSumAssuredMin())
				rslt = defVal.getSumAssuredMin();

			setSumAssured(rslt);
			validateSumAssured();
		}

		planModel.setFABColumn(getSumAssured());
		setFABValue();

	}

	public ArrayList<BIMData> getPremiumData() {
		return premiumData;
	}

	/**
	 * Runs on WSTask's background thread. It returns an error message for the alert, or null once
	 * the computed model has been put on the intent under "bun". An empty list or a calculation
	 * that gives no rows returns a message.
	 */
	private static String calculatePreviewData(Mb_920 activity, Intent intent) {
		if (!activity.getPremiumData().isEmpty()) {
			Bundle bundle = new Bundle();
			IdeaMixModel model = new IdeaMixModel(activity.getPremiumData().get(0).getName(), activity.getPremiumData().get(0)
					.getAge());

			// database path
			String path = "/data/data/" + activity.getPackageName() + "/databases/";
			calculator = new IdeaMixCalculator(activity.getApplicationContext(), path, activity.getPremiumData(), model);
			int size = calculator.calculateSpecificPlan();
			if (size > 0) {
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

	/**
	 * Builds one row of display strings for each BIMData marked for preview. The first column is
	 * the 1-based position, and term and PPT are joined as one column, so 20 and 15 give "20/15".
	 * Any exception ends the loop and returns the rows built so far.
	 */
	private ArrayList<String[]> getTotalPlanDetails() {

		ArrayList<String[]> data = new ArrayList<String[]>();

		try {

			for (int i = 0; i < premiumData.size(); i++) {

				if (premiumData.get(i).isPreviewSelected()) {
					data.add(new String[] { String.valueOf(i + 1), String.valueOf(premiumData.get(i).getStrDate()),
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
							String.valueOf(premiumData.get(i).getServiceTax()[1])});

				}
			}
		} catch (Exception e) {
		}
		return data;
	}

	private String getDateOfBirth() {

		return txtDate.getText().toString();

	}

	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			// set date picker as current date
			Calendar calendar = Calendar.getInstance();
			int currentYear = calendar.get(Calendar.YEAR);
			int currentMonth = calendar.get(Calendar.MONTH);
			int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

			return new DatePickerDialog(this, datePickerListener, currentYear, currentMonth, currentDay);
		}
		return null;
	}

	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		// called when a date is picked in the dialog
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;
			// set selected date into the date field
			String yr = String.valueOf(year);
			String mth = String.valueOf(month + 1);
			String dy = String.valueOf(day);

			// Picker months count from 0, so month < 9 means a shown month below 10. For example,
			// month 2 and day 7 become "07/03/" followed by the year.
			if (month < 9) {
				mth = "0" + mth;
			}

			if (day < 10) {
				dy = "0" + dy;
			}

			txtDate.setText(dy + "/" + mth + "/" + yr);
			getProperAge();
		}
	};

	/**
	 * Works out the age from the typed date of birth and selects it in the age spinner, which then
	 * runs the age branch of onItemSelected. An age outside the range shows a message, but the
	 * selection is still attempted.
	 */
	private void getProperAge() {
		String strAge = dateCalc.getCurrentAge(plan, getDateOfBirth());
		// validate age
		if ((Integer.parseInt(strAge) < minAge) || (Integer.parseInt(strAge) > maxAge)) {
			Toast.makeText(getApplicationContext(),
					"Please select age between " + String.valueOf(minAge) + " to " + String.valueOf(maxAge),
					Toast.LENGTH_SHORT).show();
		}
		spinnerPos = adapterAge.getPosition(strAge);
		spinnerAge.setSelection(spinnerPos);

	}

	class MyTextWatcher implements TextWatcher {

		private View view;

		public MyTextWatcher(View view) {
			this.view = view;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Any edit to the sum field clears the validated flag and the stored sum, so the sum
			// has to be worked out again by CalculateSumAssured on focus loss or on a button
			// press.
			if (view.getId() == txtSumAssured.getId()) {
				planModel.setSAValidated(false);
				sumAssured = Long.MIN_VALUE;
				isSumInitlized = true;
				if (getSumAssured() >= defVal.getSumAssuredMin()) {
					validateSumAssured();
				}
			} else if (view.getId() == txtSumDAB.getId()) {
				// Exactly "0", which the term branch writes for a rider that does not apply, keeps
				// the flag. Any other text makes the rider sum unvalidated until its field loses
				// focus.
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
	 * Starts a new list, so each call gives exactly the six entries from getpremium, and resets
	 * the calculator before the first mode.
	 */
	private void getModeWisePremium() {

		modePremium = new ArrayList<String>();
		premiumCalculator.resetPremiumCalc();
		getpremium();

	}

	public void getpremium() {

		// Entries are added in a fixed order: Yearly, Half Yearly, Quarterly, Monthly, Monthly
		// ECS, SSS. Each total includes service tax, and the calculator is reset after each one so
		// the next mode is priced from scratch.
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
	 * The mode is set on planModel before the mode years, because getTotalPremium reads both from
	 * there.
	 */
	private int getPremiumByMode(String mode) {
		planModel.setMode(mode);

		if (oldMode != mode) {
			setModeYears(mode);
			oldMode = mode;
		}

		return premiumCalculator.getTotalPremium();

	}

	private void setModeYears(String modeVal) {
		if (modeVal.equalsIgnoreCase("Yearly")) {
			years = 1;
			modeFactor = 1;
		} else if (modeVal.equalsIgnoreCase("Half Yearly")) {
			years = 0.5;
			modeFactor = 2;
		} else if (modeVal.equalsIgnoreCase("Quarterly")) {
			years = 0.25;
			modeFactor = 4;
		} else if (modeVal.equalsIgnoreCase("Monthly")) {
			years = 0.08333333333333333;
			modeFactor = 12;
		} else if (modeVal.equalsIgnoreCase("Monthly ECS")) {
			years = 0.08333333333333333;
			modeFactor = 12;
		} else if (modeVal.equalsIgnoreCase("SSS")) {
			years = 0.08333333333333333;
			modeFactor = 12;
		}

		planModel.setModeYears(years);

	}

	/**
	 * attach must be called before execute, because onPreExecute shows the progress dialog on the
	 * attached activity and the later steps use it as well. The dialog is kept in the static
	 * myPd_ring so that onPostExecute can dismiss it.
	 */
	public static class WSTask extends AsyncTask<Void, Integer, Void> {
		private boolean isFinished;

		private Mb_920 mb_920 = null;
		private String exception = null;
		private Intent intent = null;

		public void attach(Mb_920 context) {
			mb_920 = context;
		}

		public void detach() {
			mb_920 = null;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			myPd_ring = ProgressDialog.show(mb_920, "Please wait", "Calculation in Process....", true);
			myPd_ring.setCancelable(true);
			myPd_ring.setInverseBackgroundForced(true);
		}

		@Override
		protected Void doInBackground(Void... params) {

			// The intent is built here, but the activity is only started in onPostExecute on the
			// main thread, and only when calculatePreviewData returned no message.
			intent = new Intent(mb_920, IdeaMixActivity.class);
			exception = calculatePreviewData(mb_920, intent);

			Bundle bundle = new Bundle();
			bundle.putStringArrayList("planlist", myPlanArray);
			bundle.putStringArrayList("planNolist", myPlanNoArray);
			bundle.putStringArrayList("modePrem", modePremium);
			bundle.putString("medical", medical_reqired);
			bundle.putString("agntCpy", "true");// agent copy
			intent.putExtra("plansDetails", mb_920.getTotalPlanDetails());
			intent.putExtra("bundle", bundle);

			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			isFinished = true;

			myPd_ring.dismiss();
			if (exception != null) {
				CustomAlert.getAlert(exception, mb_920);
			} else {
				mb_920.startActivity(intent);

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
	 * Returning false leaves every editor action to the default handling.
	 */
	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		return false;
	}
}
