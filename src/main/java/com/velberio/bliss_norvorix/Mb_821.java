/*
 * An Android form for plan 821 that collects the age or date of birth, an amount, rider sums,
 * mode, term and premium paying term, and checks them through a PlanValidator that records its
 * results as flags in a shared PlanModel. Spinner, focus and text-watcher callbacks keep those
 * flags and the computed sum assured current as the user edits. Back packs a BIMData into the
 * result intent, provided every flag is set. Preview instead computes a premium for each mode and
 * runs the static WSTask, which builds the presentation off the UI thread and then starts
 * IdeaMixActivity. The task reads the static fields modePremium, medical_reqired, myPlanArray,
 * myPlanNoArray and myPd_ring, so getPreview must fill them before it calls execute.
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
 * The activity is itself the focus, item-selection, touch, click and editor listener for its
 * widgets, and each callback picks its branch by comparing view ids.
 */
public class Mb_821 extends Activity
		implements View.OnFocusChangeListener, AdapterView.OnItemSelectedListener,
		View.OnTouchListener, View.OnClickListener, TextView.OnEditorActionListener {

	private PremiumCalculator premiumCalculator;
	/**
	 * Static, and assigned by calculatePreviewData on the WSTask background thread rather than on
	 * the UI thread.
	 */
	private static IdeaMixCalculator calculator;
	private DefaultValues defVal;
	private PlanModel planModel;
	private PlanValidator validator;
	private DateCalc dateCalc;
	/**
	 * mode holds the label last read in the mode branch of onItemSelected, and arrAge holds the
	 * age labels built by initArrays.
	 */
	private String mode, arrAge[];
	private int maxAge, spinnerPos, minAge;
	private int plan;
	private View focusedView;
	private ImageView img_info;
	private EditText txtSumAssured, txtName, txtDate, etTax, txtBonus, txtFab,txtSumDAB,txtSumCIR,txtSumTR;
	private Spinner spinnerAge, spinnerAgeExtra, spinnerPPT, spinnerTerm,spinnerPWB,spinnerPolicyDuty,spinnerPreCount,spinnerAPYear,spinnerSumOption,spinnerCirGender;
	private Spinner spinnerMode, spinnerStlmnt;
	private TextView plan_tv,genderHead_tv,sumHead_tv;
	private ImageButton dateBtn;
	private LinearLayout linLayoutTax,policyDuty_ll;
	private Button btnBack, btnPreview;
	/**
	 * Static so that WSTask.doInBackground can read it. getMedicalReq writes it in getPreview
	 * before the task starts.
	 */
	private static String medical_reqired;
	/**
	 * Rebuilt by getModeWisePremium with six entries in a fixed order: Yearly, Half Yearly,
	 * Quarterly, Monthly, Monthly ECS, SSS. The preview bundle passes it on under "modePrem".
	 */
	private static ArrayList<String> modePremium;
	private Bundle bundle;
	private ArrayAdapter<String> adapterAge;
	private DatePickerDialog.OnDateSetListener datePickerListener;
	private CheckBox chkContinuation;
	static final int DATE_DIALOG_ID = 0;
	/**
	 * myPlanArray and myPlanNoArray run in parallel, with one label and one number for this plan,
	 * and go into the preview bundle.
	 */
	private static ArrayList<String> myPlanArray;
	private static ArrayList<String> myPlanNoArray;
	private MedicalReq medical_req;
	private int day, month, year;
	private GetMaturity maturity;
	/**
	 * Static so that the static WSTask can show and dismiss the dialog without holding an activity
	 * field. onDestroy clears it.
	 */
	private static ProgressDialog myPd_ring;
	private WSTask wsTask;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.form);
		// DatePicker months count from 0, so picking the fifth day of March gives selectedMonth 2,
		// and the field reads "05/03/" followed by the year. The age spinner then moves to match
		// through getProperAge.
		datePickerListener = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int selectedYear,
					int selectedMonth, int selectedDay) {
				year = selectedYear;
				month = selectedMonth;
				day = selectedDay;
				
				String strYear = String.valueOf(year);
				String strMonth = String.valueOf(month + 1);
				String strDay = String.valueOf(day);
				
				// month is 0-based, so month < 9 means month + 1 has one digit and needs a leading
				// zero.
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
		
		// get the Intent Data
		bundle = getIntent().getBundleExtra("bundle");
		plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
		plan_tv.setText("821 (New Money Back-25Year)");
		plan = 821;
		myPlanArray = new ArrayList<String>();
		myPlanNoArray = new ArrayList<String>();
		myPlanArray.add("821 (New Money Back-25Year)");
		myPlanNoArray.add("821");
		
		// The app's databases directory is handed to the plan model, the default values and the
		// maturity lookup.
		String path = "/data/data/" + this.getPackageName() + "/databases/";
		// The same planModel instance goes to defVal, validator and premiumCalculator, so mode,
		// term, age and validation flags set on it here are visible to all three.
		planModel = new PlanModel("RATES_MB", "CIR_NEW", "NEWTR",
				"CRITICAL_PWB", "SLRIDERMAS", "PLANS", "REBATE", path, plan);
		this.defVal = new ValuesPlan_14(getApplicationContext(), path,
				planModel);
		validator = new PlanValidator(this.getApplicationContext(), planModel,
				defVal);
		premiumCalculator = new PremiumCalculator(this.getApplicationContext(),
				this.defVal, planModel, validator);
		dateCalc = new DateCalc();
		medical_req = new MedicalReq();
		maturity = new GetMaturity(getApplicationContext(), path);
		// This order is required: initArrays needs defVal's age range, initFields needs arrAge,
		// addListeners needs the looked-up views, and enableDisabeAge reads the age adapter that
		// initFields sets.
		initArrays();
		initFields();
		addListeners();
		enableDisabeAge(bundle);
		enableDisableButton(bundle);
	}
	
	// inits the required arrays
	private void initArrays() {
		// One label per whole age, inclusive at both ends. A range of 18 to 60, for example, gives
		// 43 entries, "18" to "60".
		minAge = defVal.getAgeMin();
		maxAge = defVal.getAgeMax();
		arrAge = new String[maxAge - minAge + 1];

		int count = 0;
		for (int i = minAge; i <= maxAge; i++) {
			arrAge[count++] = String.valueOf(i);
		}
	}

	// initialisation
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
		spinnerStlmnt = (Spinner) findViewById(R.id.stlmnt_spinner);
		spinnerPWB = (Spinner) findViewById(R.id.pwb_cir_spinner);
		// The PWB spinner is hidden and the gender spinner is shown in its place, and the PWB
		// heading is relabelled as gender.
		spinnerPWB.setVisibility(View.GONE);
		spinnerCirGender = (Spinner) findViewById(R.id.cir_gender_spinner);
		spinnerCirGender.setVisibility(View.VISIBLE);
		genderHead_tv=(TextView) findViewById(R.id.pwb_txtV);
		genderHead_tv.setText(getString(R.string.gender));
		spinnerPWB.setEnabled(false);
		spinnerSumOption = (Spinner) findViewById(R.id.sumOption_spinner);
		spinnerPolicyDuty = (Spinner) findViewById(R.id.policyDuty_spinner);
		spinnerPolicyDuty.setEnabled(false);
		policyDuty_ll = (LinearLayout) findViewById(R.id.policyDuty_ll);
		policyDuty_ll.setVisibility(View.VISIBLE);
		sumHead_tv=(TextView) findViewById(R.id.sum_txtv);
		
		// Kept as a field because getProperAge looks up a spinner position by age label in this
		// adapter.
		adapterAge = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, arrAge);
		adapterAge.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		ArrayAdapter<String> adapterMode = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, defVal.getPlanModes());
		adapterMode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		spinnerAge.setAdapter(adapterAge);
		spinnerMode.setAdapter(adapterMode);
		
		txtName = (EditText) findViewById(R.id.name_etxt);
		txtSumAssured = (EditText) findViewById(R.id.sum_etxt);
		txtDate = (EditText) findViewById(R.id.dob_eTxt);
		dateBtn = (ImageButton) findViewById(R.id.datePic);
		linLayoutTax = (LinearLayout) findViewById(R.id.tax_ll);
		etTax = (EditText) findViewById(R.id.tax_edit_text);
		// getTax parses this field, and any text that does not parse counts as 0.
		etTax.setText(String.valueOf(30));
		
		txtSumDAB=(EditText) findViewById(R.id.dab_etxt);
		txtSumDAB.setTextColor(Color.BLACK);
		
		txtSumCIR=(EditText) findViewById(R.id.cir_etxt);
		txtSumCIR.setTextColor(Color.BLACK);
		
		txtSumTR=(EditText) findViewById(R.id.tr_etxt);
		txtSumTR.setTextColor(Color.BLACK);
		
		txtBonus = (EditText) findViewById(R.id.bonus_etxt);
		// Bonus and FAB start at "0" until a term selection or a sum calculation refreshes them.
		txtBonus.setText("0");
		txtFab = (EditText) findViewById(R.id.fab_etxt);
		txtFab.setText("0");
		chkContinuation.setFocusable(false);
		chkContinuation.setFocusableInTouchMode(false);
		
		btnBack = (Button) findViewById(R.id.button1);
		btnPreview = (Button) findViewById(R.id.preview_btn);
	}
	
	// adds the listeners to various UI component
	private void addListeners() {
		// The text watchers clear a field's validation flag on every edit, and the focus listeners
		// validate again when the field loses focus.
		txtSumAssured.addTextChangedListener(new MyTextWatcher(txtSumAssured));
		txtSumDAB.addTextChangedListener(new MyTextWatcher(txtSumDAB));
		txtSumTR.addTextChangedListener(new MyTextWatcher(txtSumTR));
		txtSumCIR.addTextChangedListener(new MyTextWatcher(txtSumCIR));
		
		spinnerTerm.setOnItemSelectedListener(this);
		spinnerMode.setOnItemSelectedListener(this);
		spinnerAPYear.setOnItemSelectedListener(this);
		spinnerPreCount.setOnItemSelectedListener(this);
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
		// The touch listeners only recolour the buttons. The click listeners do the real work.
		btnBack.setOnTouchListener(this);
		btnPreview.setOnTouchListener(this);
		chkContinuation.setOnClickListener(this);
	}
	
	/**
	 * Copies PPT, extra age and policy duty into the model, and on valid input writes the rider
	 * sums and gender too. It then returns a BIMData under "bim" inside the "bundle" extra with
	 * result code RESULT_CANCELED, and finishes.
	 */
	private void goBack() {
		// Clearing focus fires onFocusChange(false) for the focused sum field, so its validation
		// runs before the flags are read below.
		if (focusedView != null)
			focusedView.clearFocus();
		planModel.setPpt(getPpt());
		planModel.setAgeExtra(getExtraAge());
		planModel.setPolicyDuty(getPolicyDuty());
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		BIMData data = new BIMData();
		// Age, sum and rider sums must have passed validation and age and sum be non-zero;
		// otherwise the screen stays open and shows a toast.
		if (planModel.isSAValidated() && planModel.isAgeValidated()
				&& planModel.isDABValidated() && planModel.isTRValidated() && planModel.isCIRValidated()
				&& getAge() != 0 && getSumAssured() != 0) {
			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());
			planModel.setGender(getGender());
			// When the CIR sum is below its minimum, the calculator is reset before initBundle
			// reads premiums from it.
			if(getCIRSum()<defVal.getCIRMin())
				premiumCalculator.resetPremiumCalculator();
			initBundle(data);
			bundle.putSerializable("bim", data);
			intent.putExtra("bundle", bundle);
			setResult(Activity.RESULT_CANCELED, intent);
			finish();
		} else {
			Toast.makeText(getApplicationContext(),
					"Some values are Invalid.Enter right values.",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Same validation gate as goBack, but it sets the mode, mode years and medical requirement
	 * first. On success it starts WSTask instead of finishing.
	 */
	private void getPreview() {
		System.gc();
		if (focusedView != null)
			focusedView.clearFocus();

		planModel.setPpt(getPpt());
		planModel.setAgeExtra(getExtraAge());
		planModel.setPolicyDuty(getPolicyDuty());
		// Sets modeFactor from the selected mode, so initBundle records the factor for the mode
		// the user chose.
		setModeYears();
		planModel.setMode(getMode());
		premiumCalculator.resetPremiumCalc();
		// Must run before the task starts, because doInBackground copies medical_reqired into the
		// preview bundle.
		getMedicalReq();
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		BIMData data = new BIMData();
		if (planModel.isSAValidated() && planModel.isAgeValidated()
				&& planModel.isDABValidated() && planModel.isTRValidated() && planModel.isCIRValidated()
				&& getAge() != 0 && getSumAssured() != 0) {
			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());
			planModel.setGender(getGender());
			initBundle(data);
			getModeWisePremium();
			BIMData.setTaxLimit(45000);
			// A single-record list. calculatePreviewData and getTotalPlanDetails both read it from
			// the background thread.
			premiumData = new ArrayList<BIMData>();
			premiumData.add(data);
			// attach must come before execute because onPreExecute needs the activity. Keeping the
			// task in wsTask lets onDestroy cancel it.
			WSTask ws = new WSTask();
			ws.attach(this);
			wsTask = ws;
			ws.execute();
		} else {
			Toast.makeText(getApplicationContext(),
					"Some values are Invalid.Enter right values.",
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Fills one BIMData from the form getters and the calculator's current results. The rider
	 * premium is the rider and RWB premiums summed and rounded, so 1234.4 plus 100.2 becomes 1335.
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
		// IMC_820/IMC_821 read the DAB type; these plans have only the plain DAB rider.
		data.setDAB_TYPE("DAB");
		data.setSumTR((int) planModel.getSumTR());
		// The tax is a static on BIMData, so the value applies to every record rather than to this
		// one alone.
		BIMData.setTax(getTax());
		// modeFactor is read here, before getModeWisePremium below, which leaves planModel's mode
		// at the last mode it tries, "SSS".
		data.setModeFactor(modeFactor);
		data.setDabPremium((int) CustomMath.round(
				premiumCalculator.getPremiumDAB(), 0));
		data.setCirPremium((int) CustomMath.round(premiumCalculator.getPremiumCIR(), 0));
		data.setTrPremium((int) CustomMath.round(premiumCalculator.getPremiumTermRider(), 0));
		getModeWisePremium();
		data.setModeWisePremium(modePremium);
	}
	
	/**
	 * Asks MedicalReq using plan, sum assured, TR sum and age, with age passed twice. A result of
	 * zero or one character is shown as "N/A".
	 */
	private void getMedicalReq(){
		medical_reqired = medical_req.MedicalRequirements(plan,String.valueOf(getSumAssured()),String.valueOf(getTRSum()), String.valueOf(getAge()),String.valueOf(getAge()));
		if (medical_reqired.length() <= 1) 
			medical_reqired = "N/A";
	}

	// inits the PPT spinner
	private void initPPTSpinner() {
		// Called from the term branch right after planModel.setTerm, so defVal builds the PPT list
		// with the newly selected term already in the model.
		defVal.setPpt();
		String arrPPT[] = defVal.getPpt();
		ArrayAdapter<String> adapterPPT = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, arrPPT);
		adapterPPT.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPPT.setAdapter(adapterPPT);
	}

	// inits the Term spinner
	private void initTermSpinner() {
		// The mode is pushed into the model before defVal recomputes the terms. Replacing the
		// adapter changes the term selection, which reaches the term branch of onItemSelected.
		planModel.setMode(getMode());
		defVal.setTerms();
		String[] terms = defVal.getTerms();
		ArrayAdapter<String> adapterTerm = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, terms);
		adapterTerm.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTerm.setAdapter(adapterTerm);
	}

	// sets the year according to mode
	private double years = 1;
	private int modeFactor = 1;

	/**
	 * Matches the spinner label ignoring case. A label that matches no branch keeps the previous
	 * years and modeFactor, and they are still pushed to the model.
	 */
	private void setModeYears() {
		String mode = spinnerMode.getSelectedItem().toString();
		if (mode.equalsIgnoreCase("Yearly")) {
			years = 1;
			modeFactor = 1;
		} else if (mode.equalsIgnoreCase("Half Yearly")) {
			years = 0.50;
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
	
	/**
	 * When the caller marks PLAN_ADDED, the age and name come from the bundle and both fields are
	 * locked. Otherwise both stay editable. Any failure while restoring is printed and the locking
	 * still applies.
	 */
	private void enableDisabeAge(Bundle bundle) {
		boolean isPlanAdded = bundle.getBoolean("PLAN_ADDED");
		if (isPlanAdded) {
			try {
				int age = bundle.getInt("AGE");
				ArrayAdapter myAdap = (ArrayAdapter) spinnerAge.getAdapter();
				int spinnerPosition = myAdap.getPosition(String.valueOf(age));
				spinnerAge.setSelection(spinnerPosition);
				txtName.setText(bundle.getString("NAME"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		spinnerAge.setEnabled(!isPlanAdded);
		txtName.setEnabled(!isPlanAdded);
		txtName.setFocusable(!isPlanAdded);
		txtName.setFocusableInTouchMode(!isPlanAdded);
	}
	
	/**
	 * With PLAN_SPECIFIC set, Back is hidden and Preview and the tax row are shown. Without it,
	 * the layout's own visibility stays.
	 */
	private void enableDisableButton(Bundle bundle) {
		if (this.bundle.getBoolean("PLAN_SPECIFIC")) {
			btnBack.setVisibility(View.GONE);
			btnPreview.setVisibility(View.VISIBLE);
			linLayoutTax.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Enabled and focusable are switched together so that a disabled rider field cannot take focus
	 * and trigger its focus-loss validation.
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
	
	/**
	 * The DAB switch also locks the policy-duty spinner, which only matters while DAB is
	 * available.
	 */
	private void enableDisableDAB(boolean enable) {
		txtSumDAB.setEnabled(enable);
		txtSumDAB.setFocusable(enable);
		txtSumDAB.setFocusableInTouchMode(enable);
		spinnerPolicyDuty.setEnabled(enable);
	}
	
	/**
	 * Compares exact upper-case labels. When the controls are enabled, the advance-premium count
	 * is reset to 0. Any other mode disables the year, count and continuation controls.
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
	 * Today's date as day/month/year without zero padding, with the month moved from 0-based to
	 * 1-based.
	 */
	public String getDate() {
		Calendar c = GregorianCalendar.getInstance();
		return c.get(Calendar.DATE) + "/" + (c.get(Calendar.MONTH) + 1) + "/"
				+ c.get(Calendar.YEAR);
	}
	
	/**
	 * -1 never equals a real entered sum, so the first validation always runs.
	 */
	private long oldSumAssured = -1;
	
	/**
	 * Skipped until a term is selected. A changed sum is validated again. An unchanged sum only
	 * restores the flag that the text watcher cleared. On failure, focus is posted back to the
	 * field so that it lands after the current focus change finishes.
	 */
	private void validateSumAssured() {
		long sumAssured = getSumAssured();
		if (oldSumAssured != sumAssured && spinnerTerm.getSelectedItem() != null) {
			validator.validateSumAssured(sumAssured);
			if (!planModel.isSAValidated()) {
				txtSumAssured.post(new Runnable() {
					public void run() {
						txtSumAssured.requestFocus();
					};
				});
			} else {
				if (getSumAssured() < defVal.getTRMin()) {
					enableDisableTR(false);
				}
				enableDisableDAB(planModel.isEnableDAB());
				enableDisableTR(planModel.isEnableTR());
				enableDisableCIR(planModel.isEnableCIR());
				planModel.setFABColumn(sumAssured);
				// Disabled riders count as 0 when the validator rechecks them against the new sum
				// assured.
				validator.recheckRiders(txtSumDAB.isEnabled() ? getDABSum() : 0,
						txtSumTR.isEnabled() ? getTRSum() : 0, txtSumCIR.isEnabled() ? getCIRSum() : 0);
				setFABValue();
				// Remembered only on success, so a rejected sum is validated again next time even
				// if it has not changed.
				oldSumAssured = sumAssured;
			}
		} else if (oldSumAssured == sumAssured) {
			planModel.setSAValidated(true);
		}
	}
	
	/**
	 * defVal recomputes the value from the model, and the result is shown in the read-back field.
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
	 * The age validation changes which riders are available, and each rider's enabled state is
	 * then refreshed from the model.
	 */
	private void validateAge() {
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
	
	private long oldSumDab = -1;

	/**
	 * A failing sum sends focus back to the field. A passing sum is remembered in oldSumDab.
	 */
	private void validateDAB() {
		long sumDAB = getDABSum();
		validator.validateDAB(sumDAB);
		if (!planModel.isDABValidated()) {
			txtSumDAB.post(new Runnable() {
				public void run() {
					txtSumDAB.requestFocus();
				};
			});
		} else if (oldSumDab != sumDAB && planModel.isDABValidated()) {
			oldSumDab = sumDAB;
		}
	}
	
	private long oldSumTR = -1;
	
	/**
	 * The same pattern as validateDAB, applied to the term rider sum.
	 */
	private void validateTR() {
		long sumTR = getTRSum();
		validator.validateTR(sumTR);
		if (!planModel.isTRValidated()) {
			txtSumTR.post(new Runnable() {
				public void run() {
					txtSumTR.requestFocus();
				};
			});
		} else if (oldSumTR != sumTR && planModel.isTRValidated()) {
			oldSumTR = sumTR;
		}
	}

	private long oldSumCIR = -1;

	/**
	 * The same pattern as validateDAB. In addition, a zero CIR sum puts the PWB spinner back on
	 * its first item.
	 */
	private void validateCIR() {
		
		long sum=getCIRSum();
		validator.validateCIR(sum);
		if (!planModel.isCIRValidated()) {
			txtSumCIR.post(new Runnable() {
				public void run() {
					txtSumCIR.requestFocus();
				};
			});
		} else if (oldSumCIR != sum && planModel.isCIRValidated()) {
			oldSumCIR = sum;
		}
		if(sum==0)
		spinnerPWB.setSelection(0);
	}
	
	public int getPlan() {
		return plan;
	}
	
	/**
	 * Returns the spinner label as shown, for example "Half Yearly".
	 */
	public String getMode()
	{
		return spinnerMode.getSelectedItem().toString();
	}
	
	private String getGender()
	{
		return spinnerCirGender.getSelectedItem().toString();
	}
	
	/**
	 * An empty or non-numeric tax field counts as 0.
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
	 * The age spinner holds only numeric labels built by initArrays.
	 */
	public int getAge() {
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}
	
	public String getExtraAge(){
		return spinnerAgeExtra.getSelectedItem().toString();
	}
	
	private String getName(){
		return (txtName.getText() != null) ? txtName.getText().toString() : "";
	}
	  
	/**
	 * getBonus, getFAB and the three rider-sum getters all treat empty or non-numeric text as 0.
	 */
	private int getBonus(){
		int i = 0;
		try {
			i = Integer.parseInt(txtBonus.getText().toString());
		} catch (Exception e) {
		}
		return i;
	}
	
	private int getFAB(){
		int i = 0;
		try {
			i = Integer.parseInt(txtFab.getText().toString());
		} catch (Exception e) {
		}
		return i;
	} 
	
	private long getDABSum(){
		long i = 0;
		try {
			i = Long.parseLong(txtSumDAB.getText().toString());
		} catch (Exception e) {
		}
		return i;
	} 
	
	private long getTRSum(){
		long i = 0;
		try {
			i = Long.parseLong(txtSumTR.getText().toString());
		} catch (Exception e) {
		}
		return i;
	} 
	
	private long getCIRSum(){
		long i = 0;
		try {
			i = Long.parseLong(txtSumCIR.getText().toString());
		} catch (Exception e) {
		}
		return i;
	} 
	public String getPolicyDuty(){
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
	 * The plan-details item opens PlanDetailActivity with the plan number, and home behaves like
	 * back. Both fall through to the superclass result.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.plan_details) {
			Intent intent = new Intent(getBaseContext(),PlanDetailActivity.class);
			Bundle bun = new Bundle();
			bun.putString("plan", String.valueOf(plan));
			intent.putExtras(bun);
			startActivity(intent);
		} else if (android.R.id.home == id) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Back and Preview first check the date of birth against the age range. If the sum has not
	 * passed validation, it is recomputed from the entered value before the action is tried.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == btnBack.getId()) {
			if (Utilities.isDateValidate(plan, getDateOfBirth(), minAge,maxAge)) {
				if (planModel.isSAValidated()) {
					goBack();
				} else {
					CalculateSumAssured();
					goBack();
				}
			} else {
				Toast.makeText(getApplicationContext(),
						"Please select age between " + String.valueOf(minAge) +" to "+String.valueOf(maxAge), Toast.LENGTH_SHORT).show();
			}
		} else if (v.getId() == img_info.getId()) {
			Intent intent = new Intent(getBaseContext(),PlanInfoDetails.class);
			Bundle bun = new Bundle();
			bun.putString("plan", String.valueOf(plan));
			intent.putExtras(bun);
			startActivity(intent);
		} else if (v.getId() == btnPreview.getId()) {
			if (Utilities.isDateValidate(plan, getDateOfBirth(), minAge,maxAge)) {
				if (planModel.isSAValidated()) {
					getPreview();
				} else {
					CalculateSumAssured();
					getPreview();
				}
			} else {
				Toast.makeText(getApplicationContext(),
						"Please select age between " + String.valueOf(minAge) +" to "+String.valueOf(maxAge), Toast.LENGTH_SHORT).show();
			}
		}  else if (v.getId() == dateBtn.getId()) {
			// Handled by onCreateDialog, which opens the picker on today's date.
			showDialog(DATE_DIALOG_ID);
		}
	}

	/**
	 * The text is red while pressed and black on release. Returning false lets the click listener
	 * still receive the click.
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

	private String oldMode = "";

	/**
	 * Each selection is routed by spinner id. Mode, term and age changes all feed planModel before
	 * any dependent list or value is rebuilt.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
		if (parent.getId() == spinnerMode.getId()) {
			mode = getMode();
			planModel.setMode(mode);
			// Mode-dependent work waits until a term has been selected.
			if (oldMode != mode && spinnerTerm.getSelectedItem() != null) {
				setModeYears();
				enableDisableAdvPre();
				oldMode = mode;
			}
		} else if (parent.getId() == spinnerTerm.getId()) {
			// A new term rebuilds the PPT list and refreshes bonus and FAB. A rider the validator
			// reports as not applicable has its sum set to "0" and its field disabled.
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
			boolean pwb = false;
			if (spinnerPWB.getSelectedItem().toString().equalsIgnoreCase("YES")) {
				if(getCIRSum()==0)
					spinnerPWB.setSelection(0);
				else
					pwb=true;
			}
			planModel.setChkPWBSelected(pwb);
		} else if (parent.getId() == spinnerAge.getId()) {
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

	private int oldTerm = -1;
	private int term = 0;

	/**
	 * Leaving the amount field recalculates the sum, but only once the age is valid. Entering a
	 * rider field puts back the model's stored sum if that rider was valid. Leaving a rider field
	 * validates it.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v.getId() == txtSumAssured.getId()) {
			if (!hasFocus && planModel.isAgeValidated()) {
				CalculateSumAssured();
			} else if (hasFocus) {
				focusedView = txtSumAssured;
			}
		}  else if (v.getId() == txtSumDAB.getId()) {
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
	
	/**
	 * Relabels the amount heading by matching a substring of the option label. It then clears the
	 * entry and sets the computed sum to 0, so the old figure cannot pass the non-zero check.
	 */
	private void setSumOption(){
		if(getSumOptionValue().contains("Sum")){
			sumHead_tv.setText(getResources().getString(
					R.string.sum_assured));
		} else if(getSumOptionValue().contains("Premium")){
			sumHead_tv.setText(getResources().getString(
					R.string.premium));
		} else if(getSumOptionValue().contains("Maturity")){
			sumHead_tv.setText(getResources().getString(
					R.string.maturity_amnt));
		}
		txtSumAssured.setText(""); 
		setSumAssured(0);
	}

	/**
	 * Returns the computed sum assured, which can differ from the text in the amount field.
	 */
	private long getSumAssured() {
		return sumAssured;
	}

	private long getEnteredSum() {
		long i = 0;
		try {
			i = Long.parseLong(txtSumAssured.getText().toString());
		} catch (Exception e) {
		}
		return i;
	}
	
	/**
	 * Set to Long.MIN_VALUE by each edit of the amount field, and held there until
	 * CalculateSumAssured stores a value.
	 */
	private long sumAssured = Long.MIN_VALUE;
	protected boolean isSumInitlized;
	
	/**
	 * Turns the entered amount into a sum assured according to the option. Premium is first made
	 * annual, so 2500 a quarter times 4 gives 10000 for the reverse calculation, and "All" is
	 * treated as Yearly. Maturity goes through GetMaturity with term, bonus and FAB. In both of
	 * those cases, results at or below the minimum are raised to the minimum.
	 */
	private void CalculateSumAssured() {
		if (getSumOptionValue().contains("Sum")) {
			setSumAssured(getEnteredSum());
			validateSumAssured();
		} else if (getSumOptionValue().contains("Premium")) {
			if (getMode().equalsIgnoreCase("All")){
				// Setting the mode years first is what sets modeFactor for the multiplication a
				// few lines below.
				setModeYears("Yearly");
				planModel.setMode("Yearly");
			} else {
				setModeYears(getMode());
				planModel.setMode(getMode());
			}
			planModel.setPpt(getPpt());
			planModel.setEntered_sum(getEnteredSum() * modeFactor);
			Long reverseSum = premiumCalculator.calculateReverseSum();
			if (reverseSum <= defVal.getSumAssuredMin()) {
				reverseSum = (long) defVal.getSumAssuredMin();
			}

			setSumAssured(reverseSum);
			validateSumAssured();

		} else if (getSumOptionValue().contains("Maturity")){
			long maturitySum = maturity.getSumFromMaturity(plan, getEnteredSum(),getTerm(), getBonus(), getFAB());
			if(maturitySum <= defVal.getSumAssuredMin())
				maturitySum=defVal.getSumAssuredMin();
			setSumAssured(maturitySum);
			validateSumAssured();
		}
		// The FAB column and FAB value follow whichever sum was stored above.
		planModel.setFABColumn(getSumAssured());
		setFABValue();
	}

	private void setSumAssured(long sumAssured) {
		this.sumAssured = sumAssured;
	}
	
	/**
	 * Runs on the background thread. It returns null on success and puts the IdeaMixModel into the
	 * intent under "bun". Otherwise it returns the message for the alert, for an empty record list
	 * or a non-positive result.
	 */
	private static String calculatePreviewData(Mb_821 obj, Intent intent) {
		if (!obj.getPremiumData().isEmpty()) {
			Bundle bundle = new Bundle();
			IdeaMixModel model = new IdeaMixModel(obj.getPremiumData().get(0).getName(), obj
					.getPremiumData().get(0).getAge());
			String path = "/data/data/" + obj.getPackageName() + "/databases/";
			calculator = new IdeaMixCalculator(obj.getApplicationContext(), path,
					obj.getPremiumData(), model);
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
	
	public ArrayList<BIMData> getPremiumData() {
		return premiumData;
	}
	
	private ArrayList<BIMData> premiumData;
	
	/**
	 * One 13-column row for each record marked for preview. The first column is a 1-based index
	 * and the fifth is "term/ppt", for example "25/20". Any exception ends the loop and returns
	 * the rows built so far.
	 */
	private ArrayList<String[]> getTotalPlanDetails() {
		ArrayList<String[]> list = new ArrayList<String[]>();
		String arr[];
		try {
			for (int i = 0; i < premiumData.size(); i++) {
				if(premiumData.get(i).isPreviewSelected()){
					arr = new String[13];
					int j = 0;
					arr[j++] = String.valueOf(i + 1);
					arr[j++] = String.valueOf(premiumData.get(i).getStrDate());
					arr[j++] = String.valueOf(premiumData.get(i).getAge());
					arr[j++] = String.valueOf(premiumData.get(i).getPlan());
					arr[j++] = String.valueOf(premiumData.get(i).getTerm()) + "/"+ String.valueOf(premiumData.get(i).getPpt());
					arr[j++] = String.valueOf(premiumData.get(i).getMode());
					arr[j++] = String.valueOf(premiumData.get(i).getSumAssured());
					arr[j++] = String.valueOf(premiumData.get(i).getBasicPremium());
					arr[j++] = String.valueOf(premiumData.get(i).getRiderPremium());
					arr[j++] = String.valueOf(premiumData.get(i).getTotalPremium());
					arr[j++] = String.valueOf(premiumData.get(i).getSumDAB());
					arr[j++] = String.valueOf(premiumData.get(i).getSumTR());
					arr[j++] = String.valueOf(premiumData.get(i).getSecondPremium());
					list.add(arr);
				}
			}
		} catch (Exception e) {
		}
		return list;
	}

	private String getDateOfBirth() {
		return txtDate.getText().toString();
	}

	/**
	 * The only dialog id handled is the date picker, and any other id gets null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			Calendar c = Calendar.getInstance();
			int cyear = c.get(Calendar.YEAR);
			int cmonth = c.get(Calendar.MONTH);
			int cday = c.get(Calendar.DAY_OF_MONTH);
			return new DatePickerDialog(this, datePickerListener, cyear,
					cmonth, cday);
		}
		return null;
	}

	/**
	 * DateCalc works out the age from the date-of-birth text. An age outside the range only
	 * triggers a toast, and the spinner is then set to that age's position in the adapter.
	 */
	private void getProperAge() {
		String currentAge = dateCalc.getCurrentAge(plan, getDateOfBirth());
		int age = Integer.parseInt(currentAge);
		if (age < minAge || age > maxAge) {
			Toast.makeText(getApplicationContext(),"Please select age between " + String.valueOf(minAge) +" to "+String.valueOf(maxAge), Toast.LENGTH_SHORT).show();
		}
		spinnerPos = adapterAge.getPosition(currentAge);
		spinnerAge.setSelection(spinnerPos);
	}
	
	private int yearly_pre = 0, halfyearly_pre = 0, quarterly_pre = 0, monthly_pre = 0, sss_pre = 0;
	
	/**
	 * Starts a fresh list and a reset calculator, so entries from an earlier preview are not mixed
	 * in.
	 */
	private void getModeWisePremium() {
		modePremium = new ArrayList<String>();
		premiumCalculator.resetPremiumCalc();
		getpremium();
	}
	
	/**
	 * For each of the six modes it takes the total premium, adds the tax-inclusive figure at the
	 * first service-tax rate, and resets the calculator so that no result carries into the next
	 * mode.
	 */
	public void getpremium(){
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

	/**
	 * Pushes the mode and its years into the model before asking for the total, so the total is
	 * for that mode.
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
	 * The same mapping as the other setModeYears, but driven by the argument rather than the mode
	 * spinner.
	 */
	private void setModeYears(String planMode) {
		if (planMode.equalsIgnoreCase("Yearly")) {
			years = 1;
			modeFactor = 1;
		} else if (planMode.equalsIgnoreCase("Half Yearly")) {
			years = 0.50;
			modeFactor = 2;
		} else if (planMode.equalsIgnoreCase("Quarterly")) {
			years = 0.25;
			modeFactor = 4;
		} else if (planMode.equalsIgnoreCase("Monthly")) {
			years = 1.0 / 12;
			modeFactor = 12;
		} else if (planMode.equalsIgnoreCase("Monthly ECS")) {
			years = 1.0 / 12;
			modeFactor = 12;
		} else if (planMode.equalsIgnoreCase("SSS")) {
			years = 1.0 / 12;
			modeFactor = 12;
		}
		planModel.setModeYears(years);
	}

	/**
	 * Any edit to the amount field clears its validation flag and the computed sum. A rider edit
	 * clears that rider's flag unless the text is exactly "0", so a zeroed rider stays valid.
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
				if (getSumAssured() >= defVal.getSumAssuredMin())
					validateSumAssured();
			} else if (view.getId() == txtSumDAB.getId()) {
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

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}
	}

	/**
	 * Returning false lets the editor action run its default behaviour.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}
	
	/**
	 * cancel(false) lets a running calculation finish but skips onPostExecute. The dialog is
	 * dismissed and the static cleared, so that nothing later uses a dialog tied to this activity.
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
	 * Shows the progress dialog on the UI thread, builds the preview intent and its extras in the
	 * background, and then either shows the error alert or starts IdeaMixActivity. The activity
	 * must be attached before execute.
	 */
	public static class WSTask extends AsyncTask<Void, Integer, Void> {

		private Mb_821 activity = null;

		private String exception = null;

		private Intent intent = null;

		private boolean isFinished;

		public void attach(Mb_821 activity) {
			this.activity = activity;
		}

		public void detach() {
			this.activity = null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myPd_ring = ProgressDialog.show(activity, "Please wait",
					"Calculation in Process....", true);
			myPd_ring.setCancelable(true);
			myPd_ring.setInverseBackgroundForced(true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The intent and its extras are built even when calculatePreviewData returns a
			// message. onPostExecute then decides between showing that message and starting the
			// activity.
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

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			setFinished();
			myPd_ring.dismiss();
			// A non-null message means the calculation failed, so the alert is shown and the next
			// screen is not started.
			if (exception != null)
				CustomAlert.getAlert(exception, activity);
			else
				activity.startActivity(intent);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			detach();
		}

		public boolean isFinished() {
			return isFinished;
		}

		public void setFinished() {
			this.isFinished = true;
		}

	}
}
