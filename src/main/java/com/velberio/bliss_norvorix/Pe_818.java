/*
 * Presents an input form for plan 818 that turns the chosen age, term, premium-paying term,
 * payment mode and sum figures into validated values on a shared PlanModel, then either returns
 * them as a BIMData result or launches a premium preview. Spinner selections and focus changes
 * drive the flow: onItemSelected refreshes dependent lists and rider availability, leaving any sum
 * field runs its validation, and text watchers clear the matching validation flag when a field is
 * edited. The ValuesPlan_14 defaults, PlanValidator and PremiumCalculator all read and write the
 * same PlanModel, so the order in which values are pushed into it matters. The preview path runs
 * in the static WSTask, which reaches the activity's data through static fields and an explicitly
 * attached activity reference.
 */
package com.velberio.bliss_norvorix;

import android.app.Activity;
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
import android.widget.EditText;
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
import util.Utilities;

/**
 * The activity is its own listener for focus, spinner selection, touch, click and editor events;
 * each callback tells its source apart by comparing view ids.
 */
public class Pe_818 extends Activity implements View.OnFocusChangeListener,
		AdapterView.OnItemSelectedListener, View.OnTouchListener,
		View.OnClickListener, TextView.OnEditorActionListener {

	/**
	 * Set to true by the text watcher whenever the sum assured field is edited.
	 */
	protected boolean isSumInitlized;
	private PlanModel planModel;
	private DefaultValues defVal;
	private PlanValidator validator;
	private PremiumCalculator premiumCalculator;
	private MedicalReq medical_req;
	private GetMaturity maturity;

	private TextView plan_tv, sumHead_tv;
	private Button btnBack, btnPreview;
	private ImageView img_info;

	private CheckBox chkContinuation;

	private View focusedView;
	private Spinner spinnerAge, spinnerAgeExtra, spinnerTerm, spinnerPPT, spinnerMode,
			spinnerAPYear, spinnerPreCount, spinnerSumOption, spinnerAnn_mode,
			spinnerAnn_Option, spinnerPWB;

	private EditText txtSumAssured, txtBonus, txtFab, txtSumDAB, txtSumTR,
			txtSumCIR, txtName, txtComm_amnt, etTax;

	private LinearLayout linLayoutTax;

	private String[] arrAge;
	private String mode;
	private Bundle bundle;

	/**
	 * Last sum assured that passed validation; -1 means none yet, so the first validation cannot
	 * be skipped by the unchanged-sum check.
	 */
	private long oldSumAssured = -1;
	/**
	 * Static so the static WSTask can put them into the preview bundle; each holds one entry, the
	 * plan label or the plan number.
	 */
	private static ArrayList<String> myPlanArray;
	private static ArrayList<String> myPlanNoArray;
	private int yearly_pre = 0;
	private int halfyearly_pre = 0;
	private int quarterly_pre = 0;
	private int monthly_pre = 0;
	private int sss_pre = 0;
	/**
	 * One premium string per payment mode in the fixed order Yearly, Half Yearly, Quarterly,
	 * Monthly, Monthly ECS, SSS, rebuilt by getModeWisePremium.
	 */
	private static ArrayList<String> modePremium;
	private int term = 0, oldTerm = -1, plan;
	/**
	 * Last accepted rider sums; -1 until the matching validate method accepts a value.
	 */
	private long oldSumDab = -1, oldSumTR = -1, oldSumCIR = -1;
	/**
	 * Mode for which years and modeFactor were last set; shared by the mode spinner branch and
	 * getPremiumByMode.
	 */
	private String oldMode = "";
	/**
	 * Static so the static task can show it and onDestroy can dismiss it.
	 */
	private static ProgressDialog myPd_ring;
	private WSTask previewTask;
	private static IdeaMixCalculator calculator;
	private ArrayList<BIMData> premiumData;
	/**
	 * Filled by getMedicalReq during getPreview, before the background task reads it.
	 */
	private static String medical_reqired;
	/**
	 * Computed sum assured, which may differ from the typed figure when the sum option is Premium
	 * or Maturity; Long.MIN_VALUE marks that the field was edited and no sum has been computed
	 * since.
	 */
	private long sumAssured = Long.MIN_VALUE;

	/**
	 * years is the fraction of a year covered by one installment and modeFactor the installments
	 * per year; Monthly gives 1/12 and 12, Quarterly 0.25 and 4.
	 */
	private double years = 1.0;
	private int modeFactor = 1;

	/**
	 * Builds the model objects in dependency order: ValuesPlan_14 needs planModel, the validator
	 * needs both, and the premium calculator needs all three. initArrays must precede initFields
	 * because the age adapter uses arrAge, and listeners are attached only after every view is
	 * looked up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_pension);
		bundle = getIntent().getBundleExtra("bundle");
		plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
		plan_tv.setText("818 (New Jeevan Nidhi)");
		plan = 818;
		myPlanArray = new ArrayList<String>();
		myPlanNoArray = new ArrayList<String>();
		myPlanArray.add("818 (New Jeevan Nidhi)");
		myPlanNoArray.add("818");

		// Every table reader created below opens its tables under this same app database
		// directory.
		String databasePath = "/data/data/" + this.getPackageName()
				+ "/databases/";
		planModel = new PlanModel("RATES_PEN", "CRITICAL", "TR",
				"CRITICAL_PWB", "SLRIDERMAS", "PLANS", "REBATE", databasePath,
				plan);

		defVal = new ValuesPlan_14(this.getApplicationContext(), databasePath,
				planModel);
		validator = new PlanValidator(getApplicationContext(), planModel,
				defVal);

		premiumCalculator = new PremiumCalculator(getApplicationContext(),
				defVal, planModel, validator);
		medical_req = new MedicalReq();
		maturity = new GetMaturity(getApplicationContext(), databasePath);
		initArrays();
		initFields();
		addListeners();
		enableDisabeAge(bundle);
		enableDisableButton(bundle);
	}

	/**
	 * Builds one label per allowed age; with a minimum of 18 and maximum of 60 the array holds 43
	 * entries "18" to "60". The loop advances i and minAge together and stops once minAge passes
	 * maxAge.
	 */
	private void initArrays() {
		int minAge = defVal.getAgeMin();
		int maxAge = defVal.getAgeMax();

		arrAge = new String[maxAge - minAge + 1];

		for (int i = 0; minAge <= maxAge; i++, minAge++)
			arrAge[i] = String.valueOf(minAge);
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
		spinnerSumOption = (Spinner) findViewById(R.id.sumOption_spinner);
		sumHead_tv = (TextView) findViewById(R.id.sum_txtv);
		spinnerAnn_Option = (Spinner) findViewById(R.id.annuity_option_spin);
		spinnerAnn_mode = (Spinner) findViewById(R.id.annuity_mode_spin);
		spinnerPWB = (Spinner) findViewById(R.id.pwb_cir_spinner);

		// Only age and mode get adapters here; the term and PPT spinners are filled later by
		// initTermSpinner and initPPTSpinner when selections change.
		ArrayAdapter<String> adapAge = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrAge);
		adapAge.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ArrayAdapter<String> adapMode = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, defVal.getPlanModes());
		adapMode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerAge.setAdapter(adapAge);
		spinnerMode.setAdapter(adapMode);

		txtName = (EditText) findViewById(R.id.name_etxt);
		txtSumAssured = (EditText) findViewById(R.id.sum_etxt);

		linLayoutTax = (LinearLayout) findViewById(R.id.tax_ll);
		etTax = (EditText) findViewById(R.id.tax_edit_text);
		// Starting values: tax 30, bonus and FAB 0, commutation 33.3; each is read back through a
		// getter that treats unparsable text as 0.
		etTax.setText(String.valueOf(30));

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

		txtComm_amnt = (EditText) findViewById(R.id.com_etxt);
		txtComm_amnt.setText("33.3");

		// With focus disabled, tapping the checkbox leaves focus where it is, so it does not by
		// itself fire the focus-loss validation of a sum field being edited.
		chkContinuation.setFocusable(false);
		chkContinuation.setFocusableInTouchMode(false);
		btnBack = (Button) findViewById(R.id.button1);
		btnPreview = (Button) findViewById(R.id.preview_btn);

	}

	/**
	 * The age-extra and PPT spinners get no listener; their values are read only when Back or
	 * Preview builds the result.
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
		spinnerSumOption.setOnItemSelectedListener(this);
		spinnerAnn_mode.setOnItemSelectedListener(this);
		spinnerAnn_Option.setOnItemSelectedListener(this);

		txtSumAssured.setOnFocusChangeListener(this);
		txtSumDAB.setOnFocusChangeListener(this);
		txtSumTR.setOnFocusChangeListener(this);
		txtSumCIR.setOnFocusChangeListener(this);
		img_info.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		chkContinuation.setOnClickListener(this);
		btnPreview.setOnClickListener(this);
		btnBack.setOnTouchListener(this);
		btnPreview.setOnTouchListener(this);

	}

	/**
	 * Proceeds only when all four validation flags are set; otherwise it returns silently and the
	 * form stays open. Clearing the focused view first fires onFocusChange with hasFocus false, so
	 * the field being edited is validated before the flags are read.
	 */
	private void goBack() {
		if (focusedView != null) {
			focusedView.clearFocus();
		}
		planModel.setPpt(getPpt());
		planModel.setAgeExtra(getExtraAge());

		Intent intent = new Intent();
		// This local bundle shadows the field holding the incoming extras.
		Bundle bundle = new Bundle();

		BIMData data = new BIMData();
		if (planModel.isSAValidated() && planModel.isDABValidated()
				&& planModel.isTRValidated() && planModel.isCIRValidated()) {
			planModel.setSumAssured(getSumAssured());
			planModel.setSumDAB( getDABSum());
			planModel.setSumCIR( getCIRSum());
			planModel.setSumTR( getTRSum());
		
			if (getSumAssured() == 0) {
				Toast.makeText(getApplicationContext(),
						"Sum Assured Value Should Not be Zero.",
						Toast.LENGTH_SHORT).show();
			} else {
				// When the CIR sum is under the configured minimum, the premium calculator is
				// reset before initBundle copies its figures into data.
				if (getCIRSum() < defVal.getCIRMin()) {
					premiumCalculator.resetPremiumCalculator();
				}

				initBundle(data);
				bundle.putSerializable("bim", data);
				intent.putExtra("bundle", bundle);
				// The result carries the filled BIMData under "bim" inside the "bundle" extra.
				setResult(RESULT_CANCELED, intent);
				finish();
			}
		}

	}

	/**
	 * Same validation gate as goBack, but it also sets mode, mode years and medical requirements
	 * on the model, then hands a one-entry premiumData list to a background WSTask instead of
	 * finishing.
	 */
	private void getPreview() {
		System.gc();
		if (focusedView != null) {
			focusedView.clearFocus();
		}
		planModel.setPpt(getPpt());
		setModeYears();
		planModel.setMode(getMode());
		premiumCalculator.resetPremiumCalc();
		planModel.setAgeExtra(getExtraAge());
		getMedicalReq();
		BIMData data = new BIMData();

		if (planModel.isSAValidated() && planModel.isDABValidated()
				&& planModel.isTRValidated() && planModel.isCIRValidated()) {
			planModel.setSumAssured(getSumAssured());
			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());

			if (getSumAssured() == 0) {
				Toast.makeText(getApplicationContext(),
						"Sum Assured Value Should Not be Zero.",
						Toast.LENGTH_SHORT).show();
			} else {
				initBundle(data);
				getModeWisePremium();
				// The tax limit is static on BIMData, so it applies to every BIMData instance.
				BIMData.setTaxLimit(45000);
				premiumData = new ArrayList<BIMData>();
				premiumData.add(data);

				// A new task is created per preview and attached so onDestroy can detach it.
				previewTask = new WSTask();
				previewTask.attach(this);
				previewTask.execute();
			}
		}
	}

	/**
	 * Copies form values and calculator results into data. Rider premium is rider plus RWB rounded
	 * to a whole number, for example 1234.4 + 100.3 = 1334.7 gives 1335.
	 */
	private void initBundle(BIMData data) {
		data.setName(getName());
		data.setStrDate(getDate());
		data.setAge(getAge());
		data.setPlan(getPlan());
		data.setTerm(getTerm());
		data.setPpt(getPpt());
		data.setMode(getMode());
		data.setAnnuity_mode(getAnnuityMode());
		data.setAnnuity_option(getAnnuityOption());

		data.setCommutation_amnt(getComm_amnt());
		// The long sum is narrowed to int here, so only sums up to 2,147,483,647 keep their value.
		data.setSumAssured((int) getSumAssured());
		data.setBasicPremium(premiumCalculator.getBasicPremium());
		data.setRiderPremium((int) (Math.round(premiumCalculator
				.getRiderPremium() + premiumCalculator.getPremiumRWB())));
		data.setTotalPremium(premiumCalculator.getTotalPremium());
		data.setSubYearPremium(premiumCalculator.getSubYearPremium());
		data.setAdvPreContinuation(planModel.isAdvPreContinuation());
		data.setAdvPreYr(planModel.getAdvPreYear());
		data.setAdvPreCount(planModel.getAdvPreCount());
		data.setBonus(getBonus());
		data.setFab(getFAB());
		data.setSumDAB((int) planModel.getSumDAB());
		data.setSumTR((int) planModel.getSumTR());
		// Tax is stored statically on BIMData rather than on this instance.
		BIMData.setTax(getTax());
		data.setModeFactor(modeFactor);

		data.setDabPremium((int) CustomMath.round(
				premiumCalculator.getPremiumDAB(), 0));
		data.setCirPremium((int) CustomMath.round(
				premiumCalculator.getPremiumCIR(), 0));
		data.setTrPremium((int) CustomMath.round(
				premiumCalculator.getPremiumTermRider(), 0));

		// Runs last because it switches planModel through every payment mode and leaves it at
		// "SSS", after the mode-dependent premiums above have been read.
		getModeWisePremium();
		data.setModeWisePremium(modePremium);
	}

	/**
	 * Sends plan, sum assured, TR sum and age (passed twice) as strings; a result of zero or one
	 * character is replaced with "N/A".
	 */
	private void getMedicalReq() {

		medical_reqired = medical_req.MedicalRequirements(plan, String.valueOf(
				getSumAssured()).toString(), String.valueOf(getTRSum())
				.toString(), String.valueOf(getAge()).toString(), String
				.valueOf(getAge()).toString());
		if (medical_reqired.length() <= 1) {
			medical_reqired = "N/A";
		}

	}

	/**
	 * Rebuilds the PPT list from the defaults after the term is stored on the model; the new
	 * adapter starts at its first entry.
	 */
	private void initPPTSpinner() {
		defVal.setPpt();
		String[] pptList = defVal.getPpt();
		ArrayAdapter<String> adapPPT = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, pptList);
		adapPPT.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPPT.setAdapter(adapPPT);
	}

	/**
	 * The mode is pushed to the model first because the term list is derived from model state.
	 * Installing the adapter selects its first term, and that selection reaches onItemSelected,
	 * which rebuilds the PPT list, bonus and FAB.
	 */
	private void initTermSpinner() {
		planModel.setMode(getMode());
		defVal.setTerms();
		String[] termList = defVal.getTerms();
		ArrayAdapter<String> adapterTerm = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, termList);
		adapterTerm.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTerm.setAdapter(adapterTerm);
	}

	/**
	 * Maps the displayed mode to years and modeFactor; a mode outside the six listed, such as
	 * Single, keeps the previous values, which are still pushed to the model.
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
		} else if (mode.equalsIgnoreCase(("Monthly"))) {
			years = 0.08333333333333333333333333333333d;
			modeFactor = 12;
		} else if (mode.equalsIgnoreCase(("Monthly ECS"))) {
			years = 0.08333333333333333333333333333333d;
			modeFactor = 12;
		} else if (mode.equalsIgnoreCase(("SSS"))) {
			years = 0.08333333333333333333333333333333d;
			modeFactor = 12;
		}
		planModel.setModeYears(years);
	}

	/**
	 * When a plan was already added, age and name come from the incoming bundle and both controls
	 * are locked; a failed lookup is printed and the controls are still locked.
	 */
	private void enableDisabeAge(Bundle bundle) {
		boolean flag = bundle.getBoolean("PLAN_ADDED");
		if (flag) {
			try {
				int age = bundle.getInt("AGE");
				int index = ((ArrayAdapter) spinnerAge.getAdapter())
						.getPosition(String.valueOf(age));
				spinnerAge.setSelection(index);
				txtName.setText(bundle.getString("NAME"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		spinnerAge.setEnabled(flag ? false : true);
		txtName.setEnabled(flag ? false : true);
		txtName.setFocusable(flag ? false : true);
		txtName.setFocusableInTouchMode(flag ? false : true);

	}

	/**
	 * In plan-specific use Preview and the tax row replace the Back button; the check reads the
	 * bundle field, not the parameter.
	 */
	private void enableDisableButton(Bundle bundle) {
		if (this.bundle.getBoolean("PLAN_SPECIFIC")) {
			btnBack.setVisibility(View.GONE);
			btnPreview.setVisibility(View.VISIBLE);
			linLayoutTax.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Focus flags are toggled with enabled so a disabled field can neither be tapped into focus
	 * nor fire its focus-loss validation; the TR and DAB helpers below work the same way.
	 */
	private void enableDisableCIR(boolean enable) {
		txtSumCIR.setEnabled(enable);
		txtSumCIR.setFocusable(enable);
		txtSumCIR.setFocusableInTouchMode(enable);
	}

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
	 * Compares case-sensitively against "YEARLY" and "HALF YEARLY", so the spinner labels must
	 * match exactly; in those modes the advance premium count is reset to 0.
	 */
	private void enableDisableAdvPre() {
		String mode = getMode();
		if (mode.equals("YEARLY") || mode.equals("HALF YEARLY")) {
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
	 * Produces day/month/year without zero padding; Calendar.MONTH is zero-based, hence the +1, so
	 * the fifth day of the third month prints as 5/3/ followed by the year.
	 */
	public String getDate() {
		Calendar cal = GregorianCalendar.getInstance();
		String date = cal.get(Calendar.DATE) + "/"
				+ (cal.get(Calendar.MONTH) + 1) + "/"
				+ cal.get(Calendar.YEAR);
		return date;
	}

	/**
	 * Validates only when the sum changed and a term is selected; if no term is selected the flag
	 * stays false. A failed check posts the refocus so it runs after the current focus change
	 * finishes. On success riders are enabled from the model, or zeroed and disabled in single
	 * mode, and all rider flags are set. An unchanged sum just restores the flag the text watcher
	 * cleared, for example when the same figure is retyped.
	 */
	private void validateSumAssured() {
		long sumAssured = getSumAssured();
		if (oldSumAssured != sumAssured && spinnerTerm.getSelectedItem() != null) {
			validator.validateSumAssured(sumAssured);

			if (!planModel.isSAValidated()) {
				txtSumAssured.post(new Runnable() {
					public void run() {
						txtSumAssured.requestFocus();
					}
				});
			} else {

				if (getSumAssured() < defVal.getTRMin()) {
					enableDisableTR(false);
				}

				if (getMode().equalsIgnoreCase("single")) {
					enableDisableDAB(false);
					setDABValue("0");
					enableDisableTR(false);
					setTRValue("0");
					enableDisableCIR(false);
					setCIRValue("0");
				} else {
					enableDisableDAB(planModel.isEnableDAB());
					enableDisableTR(planModel.isEnableTR());
					enableDisableCIR(planModel.isEnableCIR());

				}
				planModel.setFABColumn(sumAssured);
				planModel.setDABValidated(true);
				planModel.setTRValidated(true);
				planModel.setCIRValidated(true);
				setFABValue();
				oldSumAssured = sumAssured;

			}
		} else if (oldSumAssured == sumAssured) {
			planModel.setSAValidated(true);
		}
	}

	/**
	 * Single mode replaces the validator with a fixed floor of 150000 and always zeroes and
	 * disables the three riders when that floor is met.
	 */
	private void ValidateSingleSumAssured() {
		long sumAssured = getSumAssured();
		if (oldSumAssured != sumAssured && spinnerTerm.getSelectedItem() != null) {

			if (sumAssured < 150000) {
				Toast.makeText(getApplicationContext(),
						"Minimum Sum Assured is 1,50,000 for Single Mode.",
						Toast.LENGTH_SHORT).show();
				txtSumAssured.post(new Runnable() {
					public void run() {
						txtSumAssured.requestFocus();
					}
				});
			} else {
				enableDisableDAB(false);
				setDABValue("0");
				enableDisableTR(false);
				setTRValue("0");
				enableDisableCIR(false);
				setCIRValue("0");
				planModel.setFABColumn(sumAssured);
				planModel.setSAValidated(true);
				planModel.setDABValidated(true);
				planModel.setTRValidated(true);
				planModel.setCIRValidated(true);
				setFABValue();
				oldSumAssured = sumAssured;
			}
		} else if (oldSumAssured == sumAssured) {
			planModel.setSAValidated(true);
		}
	}

	/**
	 * Defaults are reset before reading, so the field reflects the current term and sum;
	 * setFABValue below works the same way.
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
	 * The validator sets the rider enable flags for the age; each validation flag is captured and
	 * written back around the enable calls so it ends unchanged.
	 */
	private void validateAge() {
		validator.validateAge(getAge());
		enableDisableDAB(planModel.isEnableDAB());
		boolean isDABValidated = planModel.isDABValidated();
		planModel.setDABValidated(isDABValidated);
		boolean isTRValidated = planModel.isTRValidated();
		enableDisableTR(planModel.isEnableTR());
		planModel.setTRValidated(isTRValidated);
		boolean isCIRValidated = planModel.isCIRValidated();
		enableDisableCIR(planModel.isEnableCIR());
		planModel.setCIRValidated(isCIRValidated);
	}

	/**
	 * Remembers the CIR sum only after it validates. A zero CIR forces the PWB spinner back to its
	 * first entry, matching the PWB branch of onItemSelected that accepts YES only with a CIR sum.
	 */
	private void validateCIR() {
		long cirSum = getCIRSum();
		validator.validateCIR(cirSum);
		if (!planModel.isCIRValidated()) {
			txtSumCIR.post(new Runnable() {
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
	 * Same pattern as validateCIR for the DAB rider, without the PWB reset.
	 */
	private void validateDAB() {
		long dabSum = getDABSum();
		validator.validateDAB(dabSum);

		if (!planModel.isDABValidated()) {
			txtSumDAB.post(new Runnable() {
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
	 * Same pattern as validateDAB for the term rider sum.
	 */
	private void validateTR() {
		long trSum = getTRSum();
		validator.validateTR(trSum);

		if (!planModel.isTRValidated()) {
			txtSumTR.post(new Runnable() {
				public void run() {
					txtSumTR.requestFocus();
				}
			});
		} else {
			{
				if (oldSumTR != trSum) {
					if (planModel.isTRValidated()) {
						oldSumTR = trSum;
					}
				}
			}
		}
	}

	public int getPlan() {
		return plan;
	}

	/**
	 * Returns the displayed label; callers compare it with differing case rules, some exact and
	 * some case-insensitive.
	 */
	public String getMode() {
		return spinnerMode.getSelectedItem().toString();
	}

	/**
	 * An empty or non-numeric tax field counts as 0. The age getter parses without a fallback, so
	 * an empty spinner throws.
	 */
	public int getTax() {
		int tax = 0;
		try {
			tax = Integer.parseInt(etTax.getText().toString());
		} catch (NumberFormatException e) {
		}
		return tax;
	}

	public int getAge() {
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}

	public String getExtraAge() {
		return spinnerAgeExtra.getSelectedItem().toString();
	}

	public String getAnnuityMode() {
		return spinnerAnn_mode.getSelectedItem().toString();
	}

	public String getAnnuityOption() {
		return spinnerAnn_Option.getSelectedItem().toString();
	}

	/**
	 * Any unparsable text, including an empty field, gives 0.0.
	 */
	private double getComm_amnt() {
		double comm_amnt = 0.0;
		try {
			comm_amnt = Double
					.parseDouble(txtComm_amnt.getText().toString());
		} catch (Exception e) {
		}
		return comm_amnt;

	}

	private String getName() {
		return txtName.getText() != null ? txtName.getText().toString() : "";
	}

	/**
	 * Integer parse with fallback: "12.5" or an empty field both yield 0; getFAB behaves the same.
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

	/**
	 * A figure containing separators such as "1,00,000" fails Long.parseLong and reads as 0;
	 * getTRSum and getCIRSum follow the same rule.
	 */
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

	/**
	 * Throws if the spinner has no selection, which is why validation checks for a selected term
	 * before reading these.
	 */
	private int getPpt() {
		return Integer.parseInt(spinnerPPT.getSelectedItem().toString());
	}

	private int getTerm() {
		return Integer.parseInt(spinnerTerm.getSelectedItem().toString());
	}

	private void setDABValue(String value) {
		txtSumDAB.setText(value);
	}

	private void setTRValue(String value) {
		txtSumTR.setText("0");
		planModel.setSumTR(0);
	}

	private void setCIRValue(String value) {
		txtSumCIR.setText("0");
		planModel.setSumCIR(0);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_plan_details, menu);
		return true;
	}

	/**
	 * Plan details open with the plan number as a string extra; the home button is handled as
	 * back.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.plan_details) {
			Intent i = new Intent(getBaseContext(), PlanDetailActivity.class);
			Bundle bun = new Bundle();
			bun.putString("plan", String.valueOf(plan));
			i.putExtras(bun);
			startActivity(i);

		} else if (id == android.R.id.home) {

			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * When the sum assured is not yet validated it is recomputed first, which runs validation, and
	 * goBack or getPreview then rechecks the flags; the continuation checkbox also reaches this
	 * method but no branch matches it.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == btnBack.getId()) {
			if (planModel.isSAValidated()) {
				goBack();
			} else {
				CalculateSumAssured();
				goBack();
			}
		} else if (v.getId() == img_info.getId()) {
			Intent i = new Intent(getBaseContext(), PlanInfoDetails.class);
			Bundle bun = new Bundle();
			bun.putString("plan", String.valueOf(plan));
			i.putExtras(bun);
			startActivity(i);
		} else if (v.getId() == btnPreview.getId()) {
			if (planModel.isSAValidated()) {
				getPreview();
			} else {
				CalculateSumAssured();
				getPreview();
			}
		}

	}

	/**
	 * Turns the button text red while pressed and black on release; returning false lets the click
	 * still be delivered.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == btnBack.getId()) {
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				btnBack.setTextColor(Color.RED);
			else if (event.getAction() == MotionEvent.ACTION_UP)
				btnBack.setTextColor(Color.BLACK);
		} else if (v.getId() == btnPreview.getId()) {
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				btnPreview.setTextColor(Color.RED);
			else if (event.getAction() == MotionEvent.ACTION_UP)
				btnPreview.setTextColor(Color.BLACK);
		}
		return false;
	}

	/**
	 * Mode changes refresh mode years, advance premium controls and the term list; term changes
	 * refresh PPT, bonus, FAB and rider availability; age changes revalidate and rebuild the term
	 * list.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		if (parent.getId() == spinnerMode.getId()) {
			mode = getMode();
			planModel.setMode(mode);
			// The term spinner is empty until the first initTermSpinner, so on startup this branch
			// skips the rebuild and the age selection builds the term list instead.
			if (oldMode != mode && spinnerTerm.getSelectedItem() != null) {
				setModeYears();
				enableDisableAdvPre();
				initTermSpinner();
				oldMode = mode;
			}
			if (mode.equalsIgnoreCase("Single")) {
				setDABValue("0");
			}
		} else if (parent.getId() == spinnerTerm.getId()) {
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
		} else if (parent.getId() == spinnerPWB.getId()) {
			// YES is kept only with a nonzero CIR sum; otherwise the spinner is reset to its first
			// entry, and that reselection arrives here again with the flag left false.
			boolean flag = false;
			if (spinnerPWB.getSelectedItem().toString()
					.equalsIgnoreCase("YES")) {
				if (getCIRSum() == 0) {

					spinnerPWB.setSelection(0);
				} else {

					flag = true;
				}
			}
			planModel.setChkPWBSelected(flag);

		}
		else if (parent.getId() == spinnerAge.getId()) {
			planModel.setAge(getAge());
			validateAge();
			initTermSpinner();
		} else if (parent.getId() == spinnerSumOption.getId()) {
			setSumOption();
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Leaving a sum field validates it; gaining focus records it in focusedView so Back and
	 * Preview can clear focus and force that validation before reading values.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v.getId() == txtSumAssured.getId()) {

			if (!hasFocus) {
				// Single mode is tested on the model's mode, with the fixed-floor check instead of
				// the option-based calculation.
				if (planModel.getMode().equalsIgnoreCase("SINGLE")) {
					ValidateSingleSumAssured();
				} else
					CalculateSumAssured();
			} else if (hasFocus) {
				focusedView = txtSumAssured;
			}
		}

		else if (v.getId() == txtSumDAB.getId()) {
			if (!hasFocus) {
				validateDAB();
			} else if (hasFocus) {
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
		}

		else if (v.getId() == txtSumCIR.getId()) {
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

	/**
	 * Changes the heading to the chosen option. Clearing the text fires the watcher, which marks
	 * the sum invalid and sets it to Long.MIN_VALUE, and setSumAssured(0) then overrides that with
	 * 0.
	 */
	private void setSumOption() {
		if (getSumOptionValue().contains("Sum")) {
			sumHead_tv.setText(getResources().getString(R.string.sum_assured));
		} else if (getSumOptionValue().contains("Premium")) {

			sumHead_tv.setText(getResources().getString(R.string.premium));

		} else if (getSumOptionValue().contains("Maturity")) {

			sumHead_tv
					.setText(getResources().getString(R.string.maturity_amnt));
		}
		txtSumAssured.setText("");
		setSumAssured(0);
	}

	/**
	 * Returns the computed sum, not the typed text; it is Long.MIN_VALUE after an edit until
	 * CalculateSumAssured runs.
	 */
	private long getSumAssured() {
		return this.sumAssured;
	}

	private long getEnteredSum() {
		long sum = 0;
		try {
			sum = Long.parseLong(txtSumAssured.getText().toString());
		} catch (Exception e) {
		}
		return sum;
	}

	// Derives the sum assured from the entered value according to the selected sum option
	private void CalculateSumAssured() {

		// Options are matched with contains in order Sum, Premium, Maturity, so a label with "Sum"
		// takes the first branch whatever else it contains.
		if (getSumOptionValue().contains("Sum")) {
			setSumAssured(getEnteredSum());
			validateSumAssured();
		}

		else if (getSumOptionValue().contains("Premium")) {
			// The entered premium is per installment; multiplying by modeFactor annualises it, so
			// 2000 monthly becomes 24000 for the reverse calculation. Mode "All" is treated as
			// Yearly.
			if (getMode().equalsIgnoreCase("All")) {
				setModeYears("Yearly");
				planModel.setMode("Yearly");
			} else {

				setModeYears(getMode());
				planModel.setMode(getMode());
			}

			planModel.setPpt(getPpt());
			planModel.setEntered_sum(getEnteredSum() * modeFactor);

			Long reverseSum = premiumCalculator.calculateReverseSum();
			// The result is floored at the plan minimum: with a minimum of 100000, a reverse sum
			// of 80000 becomes 100000.
			setSumAssured(reverseSum.longValue() <= defVal.getSumAssuredMin() ? defVal
					.getSumAssuredMin() : reverseSum.longValue());
			validateSumAssured();

		} else if (getSumOptionValue().contains("Maturity")) {
			// Derives the sum from the entered maturity amount, term, bonus and FAB, floored at
			// the minimum the same way.
			long maturityAmnt = maturity.getSumFromMaturity(plan, getEnteredSum(),
					getTerm(), getBonus(), getFAB());

			setSumAssured(maturityAmnt <= defVal.getSumAssuredMin() ? defVal
					.getSumAssuredMin() : maturityAmnt);
			validateSumAssured();
		}

		planModel.setFABColumn(getSumAssured());
		setFABValue();

	}

	private void setSumAssured(long value) {
		this.sumAssured = value;
	}

	/**
	 * Static, so it holds no hidden activity reference; the activity is attached explicitly and
	 * detached by onDestroy. onPreExecute shows the dialog, doInBackground builds the preview
	 * intent, and onPostExecute shows an alert or starts the preview activity.
	 */
	public static class WSTask extends AsyncTask<Void, Integer, Void> {
		private Pe_818 activity = null;
		private boolean isFinished;
		private String exception = null;
		private Intent intent = null;

		public void attach(Pe_818 activity) {
			this.activity = activity;
		}

		public void detach() {
			this.activity = null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myPd_ring = ProgressDialog.show(this.activity, "Please wait",
					"Calculation in Process....", true);
			myPd_ring.setCancelable(true);
			myPd_ring.setInverseBackgroundForced(true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// A local copy keeps one consistent reference for the whole run, even if detach clears
			// the field meanwhile.
			Pe_818 activity = this.activity;
			if (activity == null) {
				return null;
			}
			intent = new Intent(activity, IdeaMixActivity.class);
			// Holds an error message rather than a Throwable; null means the calculation
			// succeeded.
			exception = calculatePreviewData(activity, intent);

			Bundle bun = new Bundle();
			bun.putStringArrayList("planlist", myPlanArray);
			bun.putStringArrayList("planNolist", myPlanNoArray);
			bun.putStringArrayList("modePrem", modePremium);
			bun.putString("medical", medical_reqired);

			bun.putString("agntCpy", "true");

			// Reads premiumData from the background thread.
			this.intent.putExtra("plansDetails",
					activity.getTotalPlanDetails());
			this.intent.putExtra("bundle", bun);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			isFinished = true;
			// A null activity means onDestroy detached it, which also dismissed the dialog if the
			// task had not finished.
			if (activity == null) {
				return;
			}
			myPd_ring.dismiss();
			if (exception != null) {
				CustomAlert.getAlert(exception, activity);
			} else {
				activity.startActivity(this.intent);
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
	 * Returns a user-facing error message or null; on success the filled IdeaMixModel goes into
	 * the intent under "bun". Name and age come from the first premium entry, and a calculation
	 * result of 0 or less is rejected.
	 */
	private static String calculatePreviewData(Pe_818 activity, Intent intent) {

		if (!activity.getPremiumData().isEmpty()) {

			Bundle bun = new Bundle();
			IdeaMixModel ideaMixModelobj = new IdeaMixModel(activity
					.getPremiumData().get(0).getName(), activity
					.getPremiumData().get(0).getAge());

			String databasePath = "/data/data/" + activity.getPackageName()
					+ "/databases/";

			calculator = new IdeaMixCalculator(
					activity.getApplicationContext(), databasePath,
					activity.getPremiumData(), ideaMixModelobj);

			if (calculator.calculateSpecificPlan() > 0) {
				bun.putSerializable("model", ideaMixModelobj);
				intent.putExtra("bun", bun);
			} else {
				return "Please Correct your Values.";
			}
		} else {
			return "Please Fill Full Details for Plan Presentation!";
		}
		return null;

	}

	public ArrayList<BIMData> getPremiumData() {
		return premiumData;
	}

	/**
	 * Adds a row only for entries whose preview flag is set; columns are 1-based serial, date,
	 * age, plan, term/PPT, mode, sum, basic, rider and total premium, DAB, TR and second premium.
	 * Any exception returns the rows collected so far.
	 */
	private ArrayList<String[]> getTotalPlanDetails() {
		ArrayList<String[]> totDetails = new ArrayList<String[]>();

		try {
			for (int index = 0; index < premiumData.size(); index++) {
				if (premiumData.get(index).isPreviewSelected())
					totDetails.add(new String[] {
							String.valueOf(index + 1),
							String.valueOf(premiumData.get(index).getStrDate()),
							String.valueOf(premiumData.get(index).getAge()),
							String.valueOf(premiumData.get(index).getPlan()),
							String.valueOf(premiumData.get(index).getTerm())
									+ "/"
									+ String.valueOf(premiumData.get(index)
											.getPpt()),
							String.valueOf(premiumData.get(index).getMode()),
							String.valueOf(premiumData.get(index)
									.getSumAssured()),
							String.valueOf(premiumData.get(index)
									.getBasicPremium()),
							String.valueOf(premiumData.get(index)
									.getRiderPremium()),
							String.valueOf(premiumData.get(index)
									.getTotalPremium()),
							String.valueOf(premiumData.get(index).getSumDAB()),
							String.valueOf(premiumData.get(index).getSumTR()),
							String.valueOf(premiumData.get(index)
									.getSecondPremium()) });
			}
		} catch (Exception e) {

		}
		return totDetails;
	}

	/**
	 * A new list per call keeps repeated calls from appending duplicate premiums.
	 */
	private void getModeWisePremium() {
		modePremium = new ArrayList<String>();
		premiumCalculator.resetPremiumCalc();
		getpremium();
	}

	/**
	 * Computes the total premium for six modes in a fixed order, resetting the calculator before
	 * each so one mode's cached figures do not carry into the next, and applies the first service
	 * tax rate to each. Monthly ECS and SSS both store into sss_pre, which ends holding the SSS
	 * value.
	 */
	public void getpremium() {
		yearly_pre = getPremiumByMode("Yearly");
		modePremium
				.add(Utilities.getPremiumWithST(yearly_pre, defVal.getServiceTax()[0]));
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
	 * Sets the model's mode and mode years before asking for the total, and records oldMode, which
	 * the mode spinner branch also compares against.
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
	 * Same mode table as the no-argument version, keyed by the argument instead of the spinner.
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
		} else if (mode.equalsIgnoreCase(("Monthly"))) {
			years = 0.08333333333333333333333333333333d;
			modeFactor = 12;
		} else if (mode.equalsIgnoreCase(("Monthly ECS"))) {
			years = 0.08333333333333333333333333333333d;
			modeFactor = 12;
		} else if (mode.equalsIgnoreCase(("SSS"))) {
			years = 0.08333333333333333333333333333333d;
			modeFactor = 12;
		}
		planModel.setModeYears(years);
	}

	/**
	 * Inner class so it can reach the activity's fields. A rider field set to exactly "0" keeps
	 * its flag, so the zeroing done by the set methods does not invalidate it, while "" or "00"
	 * do.
	 */
	class MyTextWatcher implements TextWatcher {

		private View view;

		public MyTextWatcher(View view) {
			this.view = view;
		}

		public void afterTextChanged(Editable s) {
			if (view.getId() == txtSumAssured.getId()) {

				planModel.setSAValidated(false);
				sumAssured = Long.MIN_VALUE;
				isSumInitlized = true;
			}

			else if (view.getId() == txtSumDAB.getId()) {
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

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}

	/**
	 * Detaches the task so a running job skips its UI work; the static dialog is dismissed and
	 * cleared only while the task is unfinished.
	 */
	@Override
	protected void onDestroy() {
		if (previewTask != null) {
			previewTask.detach();
			if (!previewTask.isFinished() && myPd_ring != null) {
				if (myPd_ring.isShowing()) {
					myPd_ring.dismiss();
				}
				myPd_ring = null;
			}
			previewTask = null;
		}
		super.onDestroy();
	}

	/**
	 * Returning false lets the default editor action proceed.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}
}
