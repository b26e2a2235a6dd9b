/*
 * A data-entry screen for plan 836 collects a date of birth or age, term, premium paying term,
 * payment mode, a sum option and DAB, TR and CIR rider sums. It mirrors each choice into one
 * shared PlanModel, which DefaultValues, PlanValidator and PremiumCalculator all read, so the
 * model must be built before them. Selection, focus and text callbacks on the activity move values
 * into the model, clear validated flags on edits and revalidate them when a field loses focus.
 * Back packs one BIMData into the result and finishes. Preview builds the same data plus premiums
 * for every mode and hands it to WSTask, which prepares an IdeaMixActivity intent on a background
 * thread.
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
 * The activity is its own listener for focus, spinner, touch, click and editor events, and each
 * callback branches on the id of the view that fired it.
 */
@SuppressWarnings({ "deprecation", "unused" })
public class En_836 extends Activity implements View.OnFocusChangeListener,
		AdapterView.OnItemSelectedListener, View.OnTouchListener,
		View.OnClickListener, TextView.OnEditorActionListener {
	// Shared state: the validator and calculator read and write validated flags, mode, term and
	// sums on this same model instance.
	private PlanModel planModel;
	private PremiumCalculator premiumCalculator;
	private PlanValidator validator;
	protected boolean isSumInitlized;
	private ArrayAdapter<String> adapterAge;
	// Filled from defVal in initArrays; they bound the age spinner and the date of birth checks.
	private int minAge, maxAge;
	private ImageButton dateBtn;
	private DateCalc dateCalc;
	// year, month and day hold the last date picked in the dialog; spinnerPos is where the
	// computed age was found in the age adapter.
	private int year, month, day, spinnerPos;
	/** This integer will uniquely define the dialog to be used for displaying
	 *  date picker.*/
	static final int DATE_DIALOG_ID = 0;
	// The field that last gained focus. It is cleared before Back or Preview so its focus-loss
	// validation runs before the flags are checked.
	private View focusedView;
	// Static so the static WSTask and calculatePreviewData can reach the calculator and the
	// progress ring.
	private static IdeaMixCalculator calculator;
	private static ProgressDialog myPd_ring;
	// Holds the single BIMData built by getPreview; the background task reads it through
	// getPremiumData.
	private ArrayList<BIMData> premiumData;
	private MedicalReq medical_req;
	private GetMaturity maturity;

	// Per-mode totals written by getpremium; sss_pre first holds the Monthly ECS total and is then
	// overwritten with the SSS total.
	private int yearly_pre = 0;
	private int halfyearly_pre = 0;
	private int quarterly_pre = 0;
	private int monthly_pre = 0;
	private int sss_pre = 0;
	// Static so WSTask can put these lists into the bundle for IdeaMixActivity.
	private static ArrayList<String> modePremium;
	private static ArrayList<String> myPlanArray;
	private static ArrayList<String> myPlanNoArray;

	private Spinner spinnerPolicyDuty, spinnerAge, spinnerAgeExtra,
			spinnerTerm, spinnerPPT, spinnerMode, spinnerPWB, spinnerSumOption,
			spinnerStlmnt, spinnerCirGender;
	private ImageView img_info;
	private TextView genderHead_tv, sumHead_tv;
	private EditText txtDate, txtName, txtSumAssured, txtSumDAB, txtSumTR,
			txtSumCIR, txtBonus, txtFab;
	private String[] arrAge;
	private Bundle bundle;
	private DefaultValues defVal;

	// Last accepted values. The -1 start differs from any parsed sum, so the first validation
	// always runs.
	private long oldSumAssured = -1;
	private int oldTerm = -1;
	private int term = 0;

	private long oldSumDab = -1;
	private long oldSumTR = -1;
	private long oldSumCIR = -1;
	private String oldMode = "";
	// Long.MIN_VALUE marks a sum not yet computed. Every edit of the sum field resets it, and only
	// CalculateSumAssured or setSumOption store a real value.
	private long sumAssured = Long.MIN_VALUE;
	// years is the fraction of a year per installment and modeFactor the installments per year;
	// Quarterly gives 0.25 and 4.
	private double years = 1;
	private int modeFactor = 1;
	private Button btnBack, btnPreview;
	private int plan;
	private TextView plan_tv;
	private LinearLayout linlayoutTax, policyDuty_ll;
	private EditText etTax;
	// Static so the background task can read the text produced by getMedicalReq.
	private static String medical_reqired;
	private String mode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form);

		// enableDisabeAge and enableDisableButton read their flags from this bundle, so the
		// launching intent is expected to carry it under "bundle".
		bundle = getIntent().getBundleExtra("bundle");

		plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
		plan_tv.setText("836 (Jeevan Labh)");
		plan = 836;

		// Rebuilt on each onCreate with exactly one plan name and one plan number.
		myPlanArray = new ArrayList<String>();
		myPlanNoArray = new ArrayList<String>();

		myPlanArray.add("836 (Jeevan Labh)");

		myPlanNoArray.add("836");

		// This database folder path is shared by PlanModel, the defaults and GetMaturity.
		String dbPath = "/data/data/" + getPackageName() + "/databases/";

		planModel = new PlanModel("RATES_ENDW", "CIR_NEW", "TR836",
				"CRITICAL_PWB", "SLRIDERMAS", "PLANS", "REBATE", dbPath, plan);
		// PremiumCalculator prices 836's DAB by the rider type; this plan has only the plain DAB.
		planModel.setTakenDABRider("DAB");
		// Construction order matters: the defaults need the model, the validator needs both, and
		// the calculator needs all three.
		defVal = new ValuesPlan_14(getApplicationContext(), dbPath, planModel);
		validator = new PlanValidator(getApplicationContext(), planModel,
				defVal);
		premiumCalculator = new PremiumCalculator(getApplicationContext(),
				defVal, planModel, validator);
		dateCalc = new DateCalc();
		medical_req = new MedicalReq();
		maturity = new GetMaturity(getApplicationContext(), dbPath);

		// initArrays must come first because the age adapter in initFields wraps arrAge. Listeners
		// are attached only once every view has been looked up.
		initArrays();
		initFields();
		addListeners();

		enableDisabeAge(bundle);
		enableDisableButton(bundle);
	}

	private void initArrays() {
		minAge = defVal.getAgeMin();
		maxAge = defVal.getAgeMax();
		// There is one entry per whole age from min to max inclusive; with 18 and 50 that makes 33
		// strings, "18" to "50".
		arrAge = new String[maxAge - minAge + 1];
		for (int i = minAge, j = 0; i <= maxAge; i++, j++) {
			arrAge[j] = String.valueOf(i);
		}
	}

	
	private void initFields() {
		img_info = (ImageView) findViewById(R.id.info_imageView);

		spinnerAge = (Spinner) findViewById(R.id.age_spinner);
		spinnerAgeExtra = (Spinner) findViewById(R.id.age_ex_spinner);
		spinnerTerm = (Spinner) findViewById(R.id.term_spinner);
		spinnerPPT = (Spinner) findViewById(R.id.ppt_spinner);
		spinnerMode = (Spinner) findViewById(R.id.mode_spinner);
		spinnerPWB = (Spinner) findViewById(R.id.pwb_cir_spinner);
		// The PWB spinner is hidden, and its header label is reused for the gender spinner shown
		// beside it.
		spinnerPWB.setVisibility(View.GONE);
		spinnerCirGender = (Spinner) findViewById(R.id.cir_gender_spinner);
		spinnerCirGender.setVisibility(View.VISIBLE);
		genderHead_tv = (TextView) findViewById(R.id.pwb_txtV);
		genderHead_tv.setText(getString(R.string.gender));
		spinnerStlmnt = (Spinner) findViewById(R.id.stlmnt_spinner);
		spinnerSumOption = (Spinner) findViewById(R.id.sumOption_spinner);
		spinnerPolicyDuty = (Spinner) findViewById(R.id.policyDuty_spinner);
		// Policy duty stays disabled until enableDisableDAB turns on the DAB field.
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

		txtName = (EditText) findViewById(R.id.name_etxt);
		txtSumAssured = (EditText) findViewById(R.id.sum_etxt);
		txtDate = (EditText) findViewById(R.id.dob_eTxt);
		dateBtn = (ImageButton) findViewById(R.id.datePic);

		linlayoutTax = (LinearLayout) findViewById(R.id.tax_ll);

		etTax = (EditText) findViewById(R.id.tax_edit_text);
		// The tax field starts at 30; getTax reads whatever the user leaves here.
		etTax.setText(String.valueOf(30));

		txtSumDAB = (EditText) findViewById(R.id.dab_etxt);
		txtSumDAB.setTextColor(Color.BLACK);

		txtSumCIR = (EditText) findViewById(R.id.cir_etxt);
		txtSumCIR.setTextColor(Color.BLACK);

		txtSumTR = (EditText) findViewById(R.id.tr_etxt);
		txtSumTR.setTextColor(Color.BLACK);

		txtBonus = (EditText) findViewById(R.id.bonus_etxt);
		// Bonus and FAB start at "0" until a term selection fills them from defVal.
		txtBonus.setText("0");
		txtFab = (EditText) findViewById(R.id.fab_etxt);
		txtFab.setText("0");
		btnBack = (Button) findViewById(R.id.button1);
		btnPreview = (Button) findViewById(R.id.preview_btn);
	}

	private void addListeners() {
		// Each watcher is bound to its own field so afterTextChanged can tell which flag to clear.
		txtSumAssured.addTextChangedListener(new MyTextWatcher(txtSumAssured));
		txtSumDAB.addTextChangedListener(new MyTextWatcher(txtSumDAB));
		txtSumTR.addTextChangedListener(new MyTextWatcher(txtSumTR));
		txtSumCIR.addTextChangedListener(new MyTextWatcher(txtSumCIR));

		// The extra-age, policy-duty and gender spinners get no listener; their values are read
		// only when Back or Preview runs.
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
		// These touch listeners only recolor the button text while it is pressed.
		btnBack.setOnTouchListener(this);
		btnPreview.setOnTouchListener(this);

	}

	// Clearing focus first lets a pending onFocusChange validate the field being edited before the
	// flags are read.
	private void goBack() {
		if (focusedView != null)
			focusedView.clearFocus();
		planModel.setPpt(getPpt());
		planModel.setAgeExtra(getExtraAge());
		planModel.setPolicyDuty(getPolicyDuty());

		// Prepare to return
		Intent returnIntent = new Intent();
		Bundle bundle = new Bundle();
		BIMData data = new BIMData();

		// All four flags must be set. If any is false, the method returns silently and the field
		// that failed validation already holds focus.
		if (planModel.isSAValidated() && planModel.isDABValidated()
				&& planModel.isTRValidated() && planModel.isCIRValidated()) {
			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());
			planModel.setGender(getGender());

			if (getSumAssured() != 0) {

				// With a CIR sum below the plan minimum, the calculator is reset before its
				// premiums are copied into the data.
				if (getCIRSum() < defVal.getCIRMin()) {
					premiumCalculator.resetPremiumCalculator();
				}
				initBundle(data);
				bundle.putSerializable("bim", data);
				returnIntent.putExtra("bundle", bundle);
				// The filled BIMData goes back under "bim" inside a bundle named "bundle", with
				// result code RESULT_CANCELED.
				setResult(RESULT_CANCELED, returnIntent);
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
		// This syncs years and modeFactor with the selected mode so initBundle stores the matching
		// factor.
		setModeYears();
		planModel.setMode(getMode());
		// Resetting here keeps cached figures from an earlier mode or sum out of the premiums read
		// by initBundle.
		premiumCalculator.resetPremiumCalc();
		planModel.setPpt(getPpt());
		planModel.setAgeExtra(getExtraAge());
		planModel.setPolicyDuty(getPolicyDuty());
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

				// getModeWisePremium walks the model through every mode and leaves its mode set to
				// "SSS"; the single-mode figures were already copied into data.
				getModeWisePremium();

				BIMData.setTaxLimit(45000);

				// A fresh list is built holding only this plan's data, which is what
				// calculatePreviewData checks and reads.
				premiumData = new ArrayList<BIMData>();
				premiumData.add(data);

				// The task must be attached before execute because onPreExecute uses the activity
				// as the dialog's context.
				WSTask task = new WSTask();
				task.attach(this);
				task.execute();
			} else {
				Toast.makeText(getApplicationContext(),
						"Sum Assured Value Should Not be Zero.",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void initBundle(BIMData data) {
		data.setName(getName());
		data.setStrDate(getDate());
		data.setAge(getAge());
		data.setPlan(getPlan());
		data.setTerm(getTerm());
		data.setPpt(getPpt());
		data.setMode(getMode());
		// The long sum assured is narrowed to int for BIMData.
		data.setSumAssured((int) getSumAssured());
		data.setBasicPremium(premiumCalculator.getBasicPremium());
		// The rider premium shown is the rider and RWB premiums added and then rounded to a whole
		// number.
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
		// Tax is static on BIMData, so it applies to every BIMData, not only this one.
		BIMData.setTax(getTax());
		data.setModeFactor(modeFactor);
		data.setDabPremium((int) CustomMath.round(
				premiumCalculator.getPremiumDAB(), 0));
		data.setCirPremium((int) CustomMath.round(
				premiumCalculator.getPremiumCIR(), 0));
		data.setTrPremium((int) CustomMath.round(
				premiumCalculator.getPremiumTermRider(), 0));

		// Premiums for every payment mode
		getModeWisePremium();
		data.setModeWisePremium(modePremium);
	}

	private void getMedicalReq() {

		// The age is passed twice, filling both age arguments of MedicalRequirements.
		medical_reqired = medical_req.MedicalRequirements(plan,
				String.valueOf(getSumAssured()), String.valueOf(getTRSum()),
				String.valueOf(getAge()), String.valueOf(getAge()));
		// A result of zero or one character is replaced by "N/A".
		if (medical_reqired.length() <= 1)
			medical_reqired = "N/A";
	}

	private void initPPTSpinner() {
		// PPT choices are rebuilt from defVal each time, so they follow the current term in the
		// model.
		defVal.setPpt();
		String[] arrTemp = defVal.getPpt();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrTemp);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPPT.setAdapter(adapter);
	}

	private void initTermSpinner() {
		// The model's mode is set before defVal.setTerms runs, so the term list is built for the
		// selected mode.
		planModel.setMode(getMode());
		defVal.setTerms();
		String[] arrTemp = defVal.getTerms();
		ArrayAdapter<String> adapterAge = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrTemp);
		adapterAge
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Age selection rebuilds this list, and term selection in turn rebuilds the PPT list, so
		// the three spinners cascade.
		spinnerTerm.setAdapter(adapterAge);

	}

	private void setModeYears() {
		String mode = spinnerMode.getSelectedItem().toString();

		// Monthly, Monthly ECS and SSS all map to 1/12 and 12. A mode outside this list, such as
		// "All", keeps the previous values.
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
			years = 1.0 / 12.0;
			modeFactor = 12;
		} else if (mode.equalsIgnoreCase("Monthly ECS")) {
			years = 1.0 / 12.0;
			modeFactor = 12;
		} else if (mode.equalsIgnoreCase("SSS")) {
			years = 1.0 / 12.0;
			modeFactor = 12;
		}
		planModel.setModeYears(years);
	}

	private void enableDisabeAge(Bundle bundle2) {
		// With PLAN_ADDED, age and name are taken from the bundle and locked so an added plan
		// keeps the same insured person.
		boolean isPLAN_ADDED = bundle2.getBoolean("PLAN_ADDED");
		int spinnerPosition;

		if (isPLAN_ADDED) {
			try {
				int TEMP_ADDED_AGE = bundle2.getInt("AGE");
				String age = String.valueOf(TEMP_ADDED_AGE);
				@SuppressWarnings("unchecked")
				ArrayAdapter<String> myAdap = (ArrayAdapter<String>) spinnerAge
						.getAdapter(); // cast to an ArrayAdapter

				// The age is matched as text against the spinner's entries, so it must be one of
				// the strings in arrAge.
				spinnerPosition = myAdap.getPosition(age);
				// set the default according to value
				spinnerAge.setSelection(spinnerPosition);
				txtName.setText(bundle2.getString("NAME"));
			} catch (Exception e) {
				// Failures here are only printed; the fields are still locked below.
				e.printStackTrace();
			}
		}
		spinnerAge.setEnabled(!isPLAN_ADDED);
		txtName.setEnabled(!isPLAN_ADDED);

		txtName.setFocusable(!isPLAN_ADDED);
		txtName.setFocusableInTouchMode(!isPLAN_ADDED);
	}

	private void enableDisableButton(Bundle bundle2) {
		// This reads the bundle field stored in onCreate, which is the same object passed in as
		// the parameter.
		boolean isPlanSpecific = this.bundle.getBoolean("PLAN_SPECIFIC");
		// Only plan-specific screens hide Back and show Preview and the tax row; otherwise the
		// layout's own visibility stays.
		if (isPlanSpecific) {
			btnBack.setVisibility(View.GONE);
			btnPreview.setVisibility(View.VISIBLE);
			linlayoutTax.setVisibility(View.VISIBLE);
		}
	}

	private void enableDisableCIR(boolean value) {
		txtSumCIR.setEnabled(value);
		txtSumCIR.setFocusable(value);
		txtSumCIR.setFocusableInTouchMode(value);
	}

	private void enableDisableTR(boolean value) {
		txtSumTR.setEnabled(value);
		txtSumTR.setFocusable(value);
		txtSumTR.setFocusableInTouchMode(value);
	}

	private void enableDisableDAB(boolean value) {
		txtSumDAB.setEnabled(value);
		txtSumDAB.setFocusable(value);
		txtSumDAB.setFocusableInTouchMode(value);
		// Policy duty is enabled or disabled together with the DAB field.
		spinnerPolicyDuty.setEnabled(value);
	}

	// The result is today's date as day/month/year without zero padding, so the fifth day of the
	// third month gives 5/3/ followed by the year.
	public String getDate() {
		Calendar cal = Calendar.getInstance();
		int d = cal.get(Calendar.DATE);
		int m = cal.get(Calendar.MONTH) + 1;
		int y = cal.get(Calendar.YEAR);
		return d + "/" + m + "/" + y;
	}

	private void validateSumAssured() {
		// This reads the computed sumAssured, not the text, so CalculateSumAssured must run first.
		long sumAssured = getSumAssured();
		// Validation runs only when the value changed and a term exists, since term spinner
		// entries appear only after an age is selected.
		if (oldSumAssured != sumAssured && spinnerTerm.getSelectedItem() != null) {
			validator.validateSumAssured(sumAssured);
			if (planModel.isSAValidated()) {
				if (getSumAssured() < defVal.getTRMin()) {
					enableDisableTR(false);
				}
				enableDisableDAB(planModel.isEnableDAB());
				enableDisableTR(planModel.isEnableTR());
				enableDisableCIR(planModel.isEnableCIR());
				// After a valid sum, the FAB column follows the new sum, the rider flags are set
				// true, and the FAB text is refreshed.
				planModel.setFABColumn(sumAssured);
				planModel.setDABValidated(true);
				planModel.setTRValidated(true);
				planModel.setCIRValidated(true);
				setFABValue();
				oldSumAssured = sumAssured;
			} else {
				// Focus is requested in a post so it returns to the field after the current focus
				// change has finished.
				txtSumAssured.post(new Runnable() {
					@Override
					public void run() {
						txtSumAssured.requestFocus();
					}
				});
			}
		} else if (oldSumAssured == sumAssured) {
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

	// The validator may change which riders are enabled; the fields follow those flags while each
	// rider's validated flag is carried through.
	private void validateAge() {
		validator.validateAge(getAge());
		enableDisableDAB(planModel.isEnableDAB());
		boolean bValidDAB = planModel.isDABValidated();
		planModel.setDABValidated(bValidDAB);
		boolean bValidTR = planModel.isTRValidated();
		enableDisableTR(planModel.isEnableTR());
		planModel.setTRValidated(bValidTR);
		boolean bValidCIR = planModel.isCIRValidated();
		enableDisableCIR(planModel.isEnableCIR());
		planModel.setCIRValidated(bValidCIR);
	}

	private void validateCIR() {
		long sumCIR = getCIRSum();
		validator.validateCIR(sumCIR);
		if (!planModel.isCIRValidated()) {
			txtSumCIR.post(new Runnable() {
				@Override
				public void run() {
					txtSumCIR.requestFocus();
				}
			});
		} else if (oldSumCIR != sumCIR) {
			if (planModel.isCIRValidated()) {
				oldSumCIR = sumCIR;
			}
		}
		// A zero CIR sum also resets the PWB spinner to its first entry.
		if (sumCIR == 0) {
			spinnerPWB.setSelection(0);
		}
	}

	private void validateDAB() {
		long sumDAB = getDABSum();
		validator.validateDAB(sumDAB);
		// On failure, focus is sent back to the DAB field; on success, the accepted value is
		// remembered.
		if (!planModel.isDABValidated()) {
			txtSumDAB.post(new Runnable() {
				@Override
				public void run() {
					txtSumDAB.requestFocus();
				}
			});
		} else if (oldSumDab != sumDAB) {
			if (planModel.isDABValidated()) {
				oldSumDab = sumDAB;
			}
		}
	}

	private void validateTR() {
		long sumTR = getTRSum();
		validator.validateTR(sumTR);
		// On failure, focus is sent back to the TR field; on success, the accepted value is
		// remembered.
		if (!planModel.isTRValidated()) {
			txtSumTR.post(new Runnable() {
				@Override
				public void run() {
					txtSumTR.requestFocus();
				}
			});
		} else if (oldSumTR != sumTR) {
			if (planModel.isTRValidated()) {
				oldSumTR = sumTR;
			}
		}
	}

	public int getPlan() {
		return plan;
	}

	public String getMode() {
		String mode = spinnerMode.getSelectedItem().toString();
		return mode;
	}

	private String getGender() {
		String gender = spinnerCirGender.getSelectedItem().toString();
		return gender;
	}

	// Reads the tax field as an integer. Empty or non-numeric text counts as 0.
	public int getTax() {
		int tax = 0;
		try {
			tax = Integer.parseInt(etTax.getText().toString());
		} catch (NumberFormatException e) {
		}
		return tax;
	}

	public int getAge() {
		int temp;
		temp = Integer.parseInt(spinnerAge.getSelectedItem().toString());
		return temp;
	}

	public String getExtraAge() {
		String temp;
		temp = spinnerAgeExtra.getSelectedItem().toString();
		return temp;
	}

	private String getName() {
		String name = "";
		if (txtName.getText() != null) {
			name = txtName.getText().toString();
		}
		return name;
	}

	private int getBonus() {
		int value = 0;
		try {
			// Empty or non-numeric text counts as 0 in this and the other sum and bonus readers
			// below.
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

	public String getPolicyDuty() {
		String temp;
		temp = spinnerPolicyDuty.getSelectedItem().toString();
		return temp;
	}

	private int getPpt() {
		// PPT, term and settlement year are parsed from the spinner text and expect numeric
		// entries.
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
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.plan_details:
			Intent intent = new Intent(getBaseContext(),
					PlanDetailActivity.class);
			Bundle b = new Bundle();
			// The plan number is sent to the detail screen as a string under "plan".
			b.putString("plan", String.valueOf(plan));
			intent.putExtras(b);
			startActivity(intent);
			break;
		case android.R.id.home:
			onBackPressed();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == btnBack.getId()) {
			// The date of birth text is checked against the age range before anything else. If the
			// sum was never validated, it is computed first, and goBack still checks the flags.
			if (Utilities.isDateValidate(plan, getDateOfBirth(),
					minAge, maxAge)) {
				if (planModel.isSAValidated()) {
					goBack();
				} else {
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

		} else if (v.getId() == img_info.getId()) {
			Intent intent = new Intent(getBaseContext(), PlanInfoDetails.class);
			Bundle b = new Bundle();
			b.putString("plan", String.valueOf(plan));
			intent.putExtras(b);
			startActivity(intent);
		} else if (v.getId() == btnPreview.getId()) {
			// This follows the same order as Back: check the date, compute the sum if needed, then
			// build the preview.
			if (Utilities.isDateValidate(plan, getDateOfBirth(),
					minAge, maxAge)) {
				if (planModel.isSAValidated()) {
					getPreview();
				} else {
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
		} else if (v.getId() == dateBtn.getId()) {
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
		// Returning false lets the click handlers above still receive the tap.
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
			// A new term refreshes PPT choices, bonus and FAB, and enables or zeroes the TR and
			// CIR fields by applicability.
			term = getTerm();
			planModel.setTerm(term);
			initPPTSpinner();
			setBonusValue();
			setFABValue();
			if (validator.isTRApplicable()) {
				enableDisableTR(true);
				txtSumAssured.clearFocus();
			} else {
				// Setting "0" keeps the rider flag as it is, because MyTextWatcher does not clear
				// flags for "0".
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
			boolean val = false;
			// "YES" is accepted only while a CIR sum is entered; otherwise the spinner returns to
			// its first entry and PWB stays off.
			if (spinnerPWB.getSelectedItem().toString()
					.equalsIgnoreCase("YES")) {
				if (getCIRSum() == 0) {
					spinnerPWB.setSelection(0);
				} else {
					val = true;
				}
			}
			planModel.setChkPWBSelected(val);
		} else if (parent.getId() == spinnerAge.getId()) {
			// The age is stored and validated before the term list is rebuilt, since the terms
			// depend on it.
			planModel.setAge(getAge());
			validateAge();
			initTermSpinner();

		} else if (parent.getId() == spinnerPPT.getId()) {
			planModel.setPpt(getPpt());
			setBonusValue();
		} else if (parent.getId() == spinnerSumOption.getId()) {
			setSumOption();
		}

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v.getId() == txtSumAssured.getId()) {
			if (!hasFocus) {
				// Leaving the sum field converts the entry through the chosen sum option and
				// validates it.
				CalculateSumAssured();
			} else if (hasFocus) {
				focusedView = txtSumAssured;
			}
		} else if (v.getId() == txtSumDAB.getId()) {
			if (!hasFocus) {
				validateDAB();
			} else if (hasFocus) {
				if (planModel.isDABValidated()) {
					// Rewriting the text from the model fires MyTextWatcher, which clears the DAB
					// flag unless the value is "0"; leaving the field then revalidates.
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

	private void setSumOption() {
		// The options are tested in order, so any option containing "Sum" wins over "Premium" or
		// "Maturity".
		if (getSumOptionValue().contains("Sum")) {
			sumHead_tv.setText(getResources().getString(R.string.sum_assured));
		} else if (getSumOptionValue().contains("Premium")) {
			sumHead_tv.setText(getResources().getString(R.string.premium));
		} else if (getSumOptionValue().contains("Maturity")) {
			sumHead_tv
					.setText(getResources().getString(R.string.maturity_amnt));
		}
		// Clearing the text fires the watcher, which sets the MIN_VALUE sentinel; the next line
		// then stores 0.
		txtSumAssured.setText("");
		setSumAssured(0);
	}

	private long getSumAssured() {
		return sumAssured;
	}

	private long getEnteredSum() {
		long sumEntered = 0;
		try {
			sumEntered = Long.parseLong(txtSumAssured.getText().toString());
		} catch (Exception e) {
		}
		return sumEntered;
	}

	private void CalculateSumAssured() {
		if (getSumOptionValue().contains("Sum")) {
			setSumAssured(getEnteredSum());
			validateSumAssured();
		} else if (getSumOptionValue().contains("Premium")) {
			// With mode "All", the reverse calculation is done on a yearly basis.
			if (getMode().equalsIgnoreCase("All")) {
				setModeYears("Yearly");
				planModel.setMode("Yearly");
			} else {
				setModeYears(getMode());
				planModel.setMode(getMode());
			}
			planModel.setPpt(getPpt());
			// The entered premium per installment is scaled to a yearly figure; for example, 2500
			// quarterly becomes 10000.
			planModel.setEntered_sum(getEnteredSum() * modeFactor);
			Long sum = premiumCalculator.calculateReverseSum();
			// A computed sum at or below the plan minimum is raised to the minimum.
			sum = (sum > defVal.getSumAssuredMin()) ? sum : defVal
					.getSumAssuredMin();
			setSumAssured(sum);
			validateSumAssured();
		} else if (getSumOptionValue().contains("Maturity")) {
			// The sum is derived from the entered maturity amount using the term, bonus and FAB
			// currently shown.
			long sumFromMaturity = maturity.getSumFromMaturity(plan,
					getEnteredSum(), getTerm(), getBonus(), getFAB());
			sumFromMaturity = (sumFromMaturity > defVal.getSumAssuredMin()) ? sumFromMaturity
					: defVal.getSumAssuredMin();
			setSumAssured(sumFromMaturity);
			validateSumAssured();
		}

		// The FAB column and FAB text follow the final sum whichever option produced it.
		planModel.setFABColumn(getSumAssured());
		setFABValue();
	}

	private void setSumAssured(long val) {
		sumAssured = val;
	}

	/** This part of code runs in an another thread to reduce blockage* */

	private static String calculatePreviewData(En_836 threadInstance,
			Intent iIdeaMix) {
		// Runs off the UI thread. It returns a message on empty data or when calculateSpecificPlan
		// gives zero or less, and returns null on success after putting the model into the intent.
		if (!threadInstance.getPremiumData().isEmpty()) {
			Bundle b = new Bundle();
			IdeaMixModel norvorix_model = new IdeaMixModel(threadInstance
					.getPremiumData().get(0).getName(), threadInstance
					.getPremiumData().get(0).getAge());
			String dbPath = "/data/data/" + threadInstance.getPackageName()
					+ "/databases/";
			calculator = new IdeaMixCalculator(
					threadInstance.getApplicationContext(), dbPath,
					threadInstance.getPremiumData(), norvorix_model);

			if (calculator.calculateSpecificPlan() > 0) {
				b.putSerializable("model", norvorix_model);
				iIdeaMix.putExtra("bun", b);
			} else {
				// Return with this Exception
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

	private ArrayList<String[]> getTotalPlanDetails() {
		ArrayList<String[]> planDetails = new ArrayList<String[]>();
		try {
			for (int j = 0; j < premiumData.size(); j++) {
				// Only entries flagged for preview are exported, each as 13 strings; term and PPT
				// share one cell, so term 16 and PPT 10 give "16/10".
				if (premiumData.get(j).isPreviewSelected()) {
					planDetails
							.add(new String[] {
									String.valueOf(j + 1),
									String.valueOf(premiumData.get(j).getStrDate()),
									String.valueOf(premiumData.get(j).getAge()),
									String.valueOf(premiumData.get(j).getPlan()),
									String.valueOf(premiumData.get(j).getTerm())
											+ "/"
											+ String.valueOf(premiumData.get(j)
													.getPpt()),
									String.valueOf(premiumData.get(j).getMode()),
									String.valueOf(premiumData.get(j)
											.getSumAssured()),
									String.valueOf(premiumData.get(j)
											.getBasicPremium()),
									String.valueOf(premiumData.get(j)
											.getRiderPremium()),
									String.valueOf(premiumData.get(j)
											.getTotalPremium()),
									String.valueOf(premiumData.get(j).getSumDAB()),
									String.valueOf(premiumData.get(j).getSumTR()),
									String.valueOf(premiumData.get(j)
											.getSecondPremium()) });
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
		// The picker opens on today's date.
		case DATE_DIALOG_ID:
			// set date picker as current date
			final Calendar c = Calendar.getInstance();
			int mYear = c.get(Calendar.YEAR);
			int mMonth = c.get(Calendar.MONTH);
			int mDay = c.get(Calendar.DAY_OF_MONTH);

			return new DatePickerDialog(this, datePickerListener, mYear,
					mMonth, mDay);
		}
		return null;
	}

	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		// the callback received when the user "sets" the Date in the
		// DatePickerDialog
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;

			String sYear = String.valueOf(selectedYear);
			String sMonth = String.valueOf(selectedMonth + 1);
			String sDay = String.valueOf(selectedDay);

			// The month is zero-based, so index 8 gives "09" while index 9 gives "10"; the text
			// ends up as dd/MM/yyyy.
			if (month < 9)
				sMonth = "0" + sMonth;
			if (day < 10)
				sDay = "0" + sDay;

			// set selected date into textview
			txtDate.setText(
					new StringBuilder()
							.append(sDay).append("/").append(sMonth)
							.append("/").append(sYear));
			// After the text is set, the age is recomputed so the age spinner follows the chosen
			// birth date.
			getProperAge();
		}
	};

	private void getProperAge() {
		String strAge = dateCalc.getCurrentAge(plan, getDateOfBirth());

		// An out-of-range age shows a toast, but the spinner is still pointed at the computed
		// age's position.
		if (Integer.parseInt(strAge) < minAge
				|| Integer.parseInt(strAge) > maxAge) {
			Toast.makeText(
					getApplicationContext(),
					"Please select age between " + String.valueOf(minAge)
							+ " to " + String.valueOf(maxAge),
					Toast.LENGTH_SHORT).show();
		}

		spinnerPos = adapterAge.getPosition(strAge);
		spinnerAge.setSelection(spinnerPos);
	}

	// One watcher per sum field; edits clear validated flags so focus loss must revalidate.
	class MyTextWatcher implements TextWatcher {
		private View view;

		public MyTextWatcher(View view) {
			this.view = view;
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		public void afterTextChanged(Editable s) {
			if (view.getId() == txtSumAssured.getId()) {
				// Any edit of the sum field drops its validation and resets sumAssured to the
				// sentinel.
				planModel.setSAValidated(false);
				sumAssured = Long.MIN_VALUE;
				isSumInitlized = true;
				if (getSumAssured() >= defVal.getSumAssuredMin()) {
					validateSumAssured();
				}
			} else if (view.getId() == txtSumDAB.getId()) {
				// "0" is ignored so that zeroing a rider in code does not mark it invalid.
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

	private void getModeWisePremium() {
		premiumCalculator.resetPremiumCalc();
		// A new list is created each call; getpremium appends six entries in the fixed order
		// Yearly, Half Yearly, Quarterly, Monthly, Monthly ECS, SSS.
		modePremium = new ArrayList<String>();
		getpremium();
	}

	public void getpremium() {
		yearly_pre = getPremiumByMode("Yearly");
		// Each total is stored with service tax added at the first rate in defVal's service tax
		// array.
		modePremium.add((Utilities.getPremiumWithST(yearly_pre,
				defVal.getServiceTax()[0])));
		// The calculator is reset between modes so one mode's cached figures do not carry into the
		// next.
		premiumCalculator.resetPremiumCalc();

		halfyearly_pre = getPremiumByMode("Half Yearly");
		modePremium.add((Utilities.getPremiumWithST(halfyearly_pre,
				defVal.getServiceTax()[0])));
		premiumCalculator.resetPremiumCalc();

		quarterly_pre = getPremiumByMode("Quarterly");
		modePremium.add((Utilities.getPremiumWithST(quarterly_pre,
				defVal.getServiceTax()[0])));
		premiumCalculator.resetPremiumCalc();

		monthly_pre = getPremiumByMode("Monthly");
		modePremium.add((Utilities.getPremiumWithST(monthly_pre,
				defVal.getServiceTax()[0])));
		premiumCalculator.resetPremiumCalc();

		sss_pre = getPremiumByMode("Monthly ECS");
		modePremium.add((Utilities.getPremiumWithST(sss_pre,
				defVal.getServiceTax()[0])));
		premiumCalculator.resetPremiumCalc();

		sss_pre = getPremiumByMode("SSS");
		modePremium.add((Utilities.getPremiumWithST(sss_pre,
				defVal.getServiceTax()[0])));
		premiumCalculator.resetPremiumCalc();
	}

	private int getPremiumByMode(String strMode) {
		String sMode = strMode;
		// The mode is set on the model and years and modeFactor are updated before the total
		// premium is read, so the total matches that mode.
		planModel.setMode(sMode);
		if (oldMode != sMode) {
			setModeYears(sMode);
			oldMode = sMode;
		}
		return premiumCalculator.getTotalPremium();
	}

	private void setModeYears(String strMode) {
		String mode = strMode;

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
			years = 1.0 / 12.0;
			modeFactor = 12;
		} else if (mode.equalsIgnoreCase("Monthly ECS")) {
			years = 1.0 / 12.0;
			modeFactor = 12;
		} else if (mode.equalsIgnoreCase("SSS")) {
			years = 1.0 / 12.0;
			modeFactor = 12;
		}
		planModel.setModeYears(years);
	}

	
	/**  Async Task Calling Starts from here.**/

	public static class WSTask extends AsyncTask<Void, Integer, Void> {
		/**
		 * Set by attach before execute; the background and result steps use it for context and
		 * data.
		 */
		private En_836 activity = null;
		private String exception = null;
		private boolean isFinished;
		private Intent i = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			/** Progress ring shown over the activity. **/
			myPd_ring = ProgressDialog.show(activity, "Please wait",
					"Calculation in Process....", true);
			myPd_ring.setCancelable(true);
			myPd_ring.setInverseBackgroundForced(true);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// The intent is built in the background along with the plan lists, mode premiums,
			// medical text and the plan detail rows.
			i = new Intent(activity, IdeaMixActivity.class);
			exception = calculatePreviewData(activity, i);
			Bundle b = new Bundle();
			b.putStringArrayList("planlist", myPlanArray);
			b.putStringArrayList("planNolist", myPlanNoArray);
			b.putStringArrayList("modePrem", modePremium);
			b.putString("medical", medical_reqired);
			b.putString("agntCpy", "true");
			i.putExtra("plansDetails", activity.getTotalPlanDetails());
			i.putExtra("bundle", b);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			isFinished = true;
			// The ring is always dismissed, then either the error message is shown or the preview
			// activity is started.
			myPd_ring.dismiss();
			if (exception != null) {
				CustomAlert.getAlert(exception, activity);
			} else
				activity.startActivity(i);
		}

		public void attach(En_836 activity) {
			this.activity = activity;
		}

		public void detach() {
			this.activity = null;
		}

		public boolean isFinished() {
			return isFinished;
		}

		public void setFinished() {
			this.isFinished = true;
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returning false leaves editor actions to default handling.
		return false;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

}
