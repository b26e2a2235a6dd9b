/*
 * A single-plan entry form for plan 921 that collects age, term, premium-paying term, mode, a
 * sum-assured input and rider sums, then checks them and prices them. PlanValidator checks values
 * against a PlanModel that DefaultValues and PremiumCalculator also hold, so the validated flags
 * and selections all live in one object. The sum-option spinner decides how the sum assured is
 * derived: typed directly, worked back from a premium, or worked back from a maturity amount. The
 * back button returns a BIMData to the caller. The preview button fills a BIMData and hands it to
 * WSTask, which builds the presentation off the UI thread and then opens IdeaMixActivity.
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

/**
 * The activity is its own listener for focus, spinner selection, touch, click and editor events,
 * and each callback picks its branch by comparing view ids.
 */
public class Mb_921 extends Activity implements View.OnFocusChangeListener, AdapterView.OnItemSelectedListener, View.OnTouchListener, View.OnClickListener,
TextView.OnEditorActionListener {
	private Spinner spinnerTerm, spinnerPPT,spinnerMode, spinnerPWB, spinnerCirGender, rider_option_spinner,
	spinnerSumOption, spinnerPolicyDuty, spinnerAge, spinnerAgeExtra, spinnerPreCount, spinnerAPYear, spinnerStlmnt;

	private EditText txtName, txtSumAssured, txtSumDAB, txtSumTR, txtSumCIR, txtDate,txtBonus,txtFab, etTax;

	/**
	 * Per-mode total premiums filled in by getpremium; sss_pre is written twice, so it ends up
	 * holding the SSS figure.
	 */
	private int yearly_pre=0,halfyearly_pre=0,quarterly_pre=0,monthly_pre=0,sss_pre=0;

	/**
	 * Age labels from minAge to maxAge, built by initArrays and shown through adapterAge.
	 */
	private String[] arrAge;
	/**
	 * Id passed to showDialog by the date button and matched in onCreateDialog.
	 */
	static final int DATE_DIALOG_ID = 0;
	private int plan,term=0;

	private int minAge, maxAge;

	private Button btnBack, btnPreview;
	private ImageButton dateBtn;

	private TextView dab_txtV, sumHead_tv, plan_tv, genderHead_tv;
	private ImageView img_info;
	private LinearLayout policyDuty_ll, linLayoutTax;
	private int year;
	private int month;
	private int day;
	private int spinnerPos;

	private Bundle bundle;
	private String mode;
	private GetMaturity maturity;

	private PremiumCalculator premiumCalculator;
	private PlanModel planModel;
	private PlanValidator validator;
	private DefaultValues defVal;
	private DateCalc dateCalc;
	/**
	 * The sum field that last gained focus; it is cleared before returning or previewing so that
	 * its focus-loss validation runs first.
	 */
	private View focusedView;

	private ArrayAdapter<String> adapterAge; 
	protected boolean isSumInitlized;


	/**
	 * Last rider and sum values that passed validation; -1 means nothing has been accepted yet, so
	 * the first real value always counts as changed.
	 */
	private long oldSumAssured = -1,oldSumDab = -1, oldSumTR=-1, oldSumCIR = -1;
	private int oldTerm = -1;
	private String oldMode = "";
	/**
	 * Derived sum assured; Long.MIN_VALUE marks it as not computed since the last edit of the sum
	 * field.
	 */
	private long sumAssured = Long.MIN_VALUE;
	/**
	 * years is the fraction of a year covered by one instalment and modeFactor the number of
	 * instalments a year, e.g. Quarterly gives 0.25 and 4.
	 */
	private double years = 1;
	private int modeFactor = 1;
	/**
	 * Static and replaced on every preview by calculatePreviewData.
	 */
	private static IdeaMixCalculator calculator;


	private ArrayList<BIMData> premiumData;
	/**
	 * Static so that the static WSTask can show it before the work and dismiss it afterwards.
	 */
	private static ProgressDialog myPd_ring = null;

	private MedicalReq medical_req;
	/**
	 * Set by getMedicalReq and read by WSTask when it builds the preview bundle.
	 */
	private static String medical_reqired;   
	private static ArrayList<String> myPlanNoArray = null;
	private static ArrayList<String> myPlanArray  = null;
	/**
	 * Six premium strings in the fixed order Yearly, Half Yearly, Quarterly, Monthly, Monthly ECS,
	 * SSS, rebuilt by getModeWisePremium.
	 */
	private static ArrayList<String> modePremium  = null;

	private CheckBox chkContinuation;
	/**
	 * Setup order matters: initArrays must run before initFields because the age adapter is built
	 * from arrAge, and the listeners are attached before enableDisabeAge sets the stored age
	 * selection.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form);
		// Caller's extras; PLAN_ADDED, AGE, NAME and PLAN_SPECIFIC are read from it, and
		// getBoolean gives false for a missing key.
		bundle = getIntent().getBundleExtra("bundle");

		plan_tv = (TextView)findViewById(R.id.plan_no_txtv);
		plan_tv.setText("921 (New Money Back-25Year)");
		plan = 921;
		myPlanArray = new ArrayList<String> ();
		myPlanNoArray = new ArrayList<String> ();

		myPlanArray.add("921 (New Money Back-25Year)");
		myPlanNoArray.add("921");

		// The app's private database directory, shared by PlanModel, ValuesPlan_14 and
		// GetMaturity.
		String DB_PATH = "/data/data/" + getPackageName() + "/databases/";

		// This one PlanModel instance is passed to defVal, validator and premiumCalculator, so
		// flags the validator sets are the ones read here.
		planModel = new PlanModel("RATES_MB", "CIR_NEW","NEWTR","CRITICAL_PWB","SLRIDERMAS","PLANS","REBATE", DB_PATH, plan);
		defVal = new ValuesPlan_14(this.getApplicationContext(), DB_PATH, planModel);
		validator = new PlanValidator(this.getApplicationContext(), planModel, defVal);
		premiumCalculator = new PremiumCalculator(this.getApplicationContext(), defVal, planModel, validator);
		dateCalc = new DateCalc();
		medical_req = new MedicalReq();

		maturity = new GetMaturity(this.getApplicationContext(), DB_PATH);

		initArrays();
		initFields();
		addListeners();
		enableDisabeAge(bundle); 
		enableDisableButton(bundle);
	}

	/**
	 * For example, a range of 18 to 50 gives 33 entries, "18" through "50".
	 */
	private void initArrays() {
		minAge = defVal.getAgeMin();
		maxAge = defVal.getAgeMax();
		arrAge = new String[maxAge - minAge + 1];
		int i = 0;
		for (int age = minAge; age <= maxAge; ++age) {
			arrAge[i] = String.valueOf(age);
			++i;
		}
	}

	private void initFields() {
		/* Spinners */
		img_info = (ImageView) findViewById(R.id.info_imageView);
		chkContinuation = (CheckBox)findViewById(R.id.conti_cb);
		spinnerAge = (Spinner) findViewById(R.id.age_spinner);
		spinnerAgeExtra = (Spinner) findViewById(R.id.age_ex_spinner);
		spinnerTerm = (Spinner) findViewById(R.id.term_spinner);
		spinnerPPT = (Spinner) findViewById(R.id.ppt_spinner);
		spinnerPreCount = (Spinner) findViewById(R.id.nop_spin);
		spinnerMode = (Spinner) findViewById(R.id.mode_spinner);
		spinnerAPYear = (Spinner) findViewById(R.id.year_spin);
		spinnerStlmnt = (Spinner) findViewById(R.id.stlmnt_spinner);

		spinnerPWB = (Spinner) findViewById(R.id.pwb_cir_spinner);
		spinnerPWB.setEnabled(false);

		spinnerCirGender = (Spinner) findViewById(R.id.cir_gender_spinner);
		spinnerCirGender.setVisibility(View.VISIBLE);
		findViewById(R.id.gender_ll).setVisibility(View.VISIBLE);
		findViewById(R.id.ad_db_ll).setVisibility(View.VISIBLE);

		rider_option_spinner = (Spinner) findViewById(R.id.rider_option_spinner);
		dab_txtV = (TextView) findViewById(R.id.dab_txtV);

		spinnerPWB.setEnabled(false);

		spinnerSumOption = (Spinner) findViewById(R.id.sumOption_spinner);

		spinnerPolicyDuty = (Spinner) findViewById(R.id.policyDuty_spinner);
		spinnerPolicyDuty.setEnabled(false);
		policyDuty_ll = (LinearLayout) findViewById(R.id.policyDuty_ll);
		policyDuty_ll.setVisibility(View.VISIBLE);

		sumHead_tv = (TextView) findViewById(R.id.sum_txtv);

		/* Adapters */
		adapterAge = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrAge);
		adapterAge
		.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		ArrayAdapter<String> adapterMode = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, defVal.getPlanModes());
		adapterMode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerAge.setAdapter(adapterAge);
		spinnerMode.setAdapter(adapterMode);

		/* Fields */
		txtName = (EditText) findViewById(R.id.name_etxt);
		txtSumAssured = (EditText) findViewById(R.id.sum_etxt);
		txtDate = (EditText) findViewById(R.id.dob_eTxt);
		dateBtn = (ImageButton) findViewById(R.id.datePic);

		linLayoutTax = (LinearLayout)findViewById(R.id.tax_ll);
		etTax = (EditText)findViewById(R.id.tax_edit_text);
		// Default tax figure; getTax parses whatever the user leaves here and falls back to 0.
		etTax.setText(String.valueOf(30));		
		txtSumDAB = (EditText) findViewById(R.id.dab_etxt);
		txtSumDAB.setTextColor(Color.BLACK);

		txtSumCIR = (EditText) findViewById(R.id.cir_etxt);
		txtSumCIR.setTextColor(Color.BLACK);

		txtSumTR = (EditText) findViewById(R.id.tr_etxt);
		txtSumTR.setTextColor(Color.BLACK);

		txtBonus = (EditText) findViewById(R.id.bonus_etxt);
		// Bonus and FAB start at "0" and are replaced by setBonusValue and setFABValue once a term
		// is chosen.
		txtBonus.setText("0");

		txtFab = (EditText) findViewById(R.id.fab_etxt);
		txtFab.setText("0");

		// Keeping the checkbox out of focus means a tap on it does not take focus from a sum
		// field, so it does not trigger that field's validation.
		chkContinuation.setFocusable(false);
		chkContinuation.setFocusableInTouchMode(false);

		btnBack = (Button) findViewById(R.id.button1);
		btnPreview = (Button) findViewById(R.id.preview_btn);
	}

	private void addListeners() {

		// Each sum field gets a watcher, which clears its validated flag on edits, and a focus
		// listener, which validates it when focus leaves.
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
		rider_option_spinner.setOnItemSelectedListener(this);

		txtSumAssured.setOnFocusChangeListener(this);
		txtSumDAB.setOnFocusChangeListener(this);
		txtSumTR.setOnFocusChangeListener(this);
		txtSumCIR.setOnFocusChangeListener(this);
		txtDate.setOnFocusChangeListener(this);

		dateBtn.setOnClickListener(this);
		img_info.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnPreview.setOnClickListener(this);
		// Touch listeners only recolour the buttons; the click listeners do the work.
		btnBack.setOnTouchListener(this);
		btnPreview.setOnTouchListener(this);
		chkContinuation.setOnClickListener(this);
	}

	/* Return the plan data to the calling activity. */
	private void goBack() {
		// Clearing focus first lets the focused sum field validate before the flags below are
		// read.
		if (focusedView != null)
			focusedView.clearFocus();
		planModel.setPpt(getPpt());
		planModel.setAgeExtra(getExtraAge());
		planModel.setPolicyDuty(getPolicyDuty());
		planModel.setTakenDABRider(getDabRiderOption());
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		BIMData m = new BIMData();
		// The result is built only when both age and sum assured are validated and neither value
		// is zero; otherwise the form stays open and a toast is shown.
		if (planModel.isSAValidated() && planModel.isAgeValidated()
				&& getAge() != 0 && getSumAssured() != 0) {
			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());
			planModel.setGender(getGender());
			// When the CIR sum is below the plan minimum, the calculator is reset before
			// initBundle reads the premium figures from it.
			if(getCIRSum()<defVal.getCIRMin()){
				premiumCalculator.resetPremiumCalculator();
			}
			initBundle(m);
			bundle.putSerializable("bim", m);
			intent.putExtra("bundle", bundle);
			// The BIMData travels under "bim" inside the "bundle" extra, with RESULT_CANCELED as
			// the result code.
			this.setResult(RESULT_CANCELED, intent);
			this.finish();
		} else {
			Toast.makeText(getApplicationContext(),
					"Some values are Invalid.Enter right values.",
					Toast.LENGTH_SHORT).show();
		}
	}

	/* Show the plan preview. */
	private void getPreview() {
		// Clearing focus first lets the focused sum field validate before the flags below are
		// read.
		System.gc();
		if (focusedView != null)
			focusedView.clearFocus();
		planModel.setPpt(getPpt());
		planModel.setAgeExtra(getExtraAge());
		planModel.setPolicyDuty(getPolicyDuty());
		planModel.setTakenDABRider(getDabRiderOption());

		// setModeYears runs before setMode so that modeFactor matches the selected mode when
		// initBundle copies it.
		setModeYears();
		planModel.setMode(getMode());

		// Reset so that the premiums read by initBundle are computed from the values just stored.
		premiumCalculator.resetPremiumCalc();

		/* Medical Requirement */
		getMedicalReq();

		Intent intent = new Intent();
		Bundle bundle = new Bundle();

		BIMData m = new BIMData();

		if (planModel.isSAValidated() && planModel.isAgeValidated()
				&& getAge() != 0 && getSumAssured() != 0) {
			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());
			planModel.setGender(getGender());
			initBundle(m);

			/*for modalFactor wise calculation*/
			getModeWisePremium();
			// The tax limit is static on BIMData, so it applies to every BIMData, not only to m.
			BIMData.setTaxLimit(45000);
			// The preview list holds only this plan's BIMData; calculatePreviewData reads its
			// first entry.
			premiumData = new ArrayList<BIMData>();
			premiumData.add(m);

			// The heavy calculation runs in WSTask; attach must come before execute because
			// onPreExecute shows the dialog on this activity.
			WSTask task = new WSTask();
			task.attach(this);
			task.execute();
		} else {
			Toast.makeText(getApplicationContext(),
					"Some values are Invalid.Enter right values.",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Copies the form values and the calculator's current premium figures into m; rider amounts
	 * are read back from planModel, not from the text fields.
	 */
	private void initBundle(BIMData m) {
		m.setName(getName());
		m.setStrDate(getDate());
		m.setAge(getAge());
		m.setPlan(getPlan());
		m.setTerm(getTerm());
		m.setPpt(getPpt());
		m.setMode(getMode());
		m.setSumAssured((int) getSumAssured());
		m.setDAB_TYPE(getDabRiderOption());
		m.setBasicPremium(premiumCalculator.getBasicPremium());
		// Rider premium is the rider premium plus the RWB premium, rounded to a whole number.
		m.setRiderPremium((int) Math.round(premiumCalculator.getRiderPremium()+premiumCalculator.getPremiumRWB()));
		m.setTotalPremium(premiumCalculator.getTotalPremium());
		m.setSecondPremium(premiumCalculator.getSubYearPremium());

		m.setAdvPreContinuation(planModel.isAdvPreContinuation());
		m.setAdvPreYr(planModel.getAdvPreYear());
		m.setAdvPreCount(planModel.getAdvPreCount());
		m.setBonus(getBonus());
		m.setFab(getFAB());
		m.setStlmntYr(getStlmntYr());

		m.setSumDAB((int) planModel.getSumDAB());
		m.setSumTR((int) planModel.getSumTR());
		m.setSumCIR((int) planModel.getSumCIR());
		m.setYieldOption(getYieldOption());
		m.setServiceTax(defVal.getServiceTax());
		// Tax is stored statically on BIMData, not on m.
		BIMData.setTax(getTax());
		// Read before getModeWisePremium below, which ends by switching the mode to SSS and
		// modeFactor to 12.
		m.setModeFactor(modeFactor);

		m.setDabPremium((int)CustomMath.round(premiumCalculator.getPremiumDAB(),0));
		m.setCirPremium((int)CustomMath.round(premiumCalculator.getPremiumCIR(),0));
		m.setTrPremium((int)CustomMath.round(premiumCalculator.getPremiumTermRider(),0));
		
		// Rebuilds the six per-mode premiums and attaches the shared list to m.
		getModeWisePremium();
		m.setModeWisePremium(modePremium);
	}

	private String getYieldOption() 
	{
		// Looked up on each call; the yield spinner is not held in a field.
		Spinner spinerYield = (Spinner) findViewById(R.id.yield_spinner);
		return spinerYield.getSelectedItem().toString();
	}

	private void getMedicalReq(){
		// Age is passed for both age arguments; a result of zero or one characters is shown as
		// "N/A".
		medical_reqired = medical_req.MedicalRequirements(plan, String.valueOf(getSumAssured()),
				String.valueOf(getTRSum()), String.valueOf(getAge()), String.valueOf(getAge()));
		if(medical_reqired.length() <= 1)
			medical_reqired = "N/A";
	}
	private void initPPTSpinner() {
		// defVal recomputes the PPT list first; the term branch of onItemSelected calls this right
		// after planModel.setTerm.
		defVal.setPpt();
		String[] PPTArray = defVal.getPpt();
		ArrayAdapter<String> adapterPPT = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, PPTArray);
		adapterPPT.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPPT.setAdapter(adapterPPT);
	}
	private void initTermSpinner() {

		// The mode is stored before defVal.setTerms recomputes the term list.
		planModel.setMode(getMode());

		defVal.setTerms();
		String[] TermsArray = defVal.getTerms();
		ArrayAdapter<String> adapterTerm = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, TermsArray);
		adapterTerm.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// The term branch of onItemSelected reacts to this spinner's selection and rebuilds the
		// PPT list from it.
		spinnerTerm.setAdapter(adapterTerm);

	}

	private void setModeYears() {
		// Labels are matched ignoring case; Monthly, Monthly ECS and SSS all give 1/12 and 12. An
		// unknown label keeps the previous values, which are still written to planModel.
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
			years = 1/12.0;
			modeFactor = 12;
		} else if (mode.equalsIgnoreCase("Monthly ECS")) {
			years = 1/12.0;
			modeFactor = 12;
		} else if (mode.equalsIgnoreCase("SSS")) {
			years = 1/12.0;
			modeFactor = 12;
		}
		planModel.setModeYears(years);
	}

	private void enableDisabeAge(Bundle bundle) {
		// When a plan was already added, the age and name come from the bundle and both fields are
		// locked; otherwise both stay editable.
		boolean b=bundle.getBoolean("PLAN_ADDED");
		if(b){
			try {
				int age = bundle.getInt("AGE");
				ArrayAdapter<String> myAdap = (ArrayAdapter<String>) spinnerAge.getAdapter(); 
				int spinnerPosition = myAdap.getPosition(String.valueOf(age));
				spinnerAge.setSelection(spinnerPosition);
				txtName.setText(bundle.getString("NAME"));
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		spinnerAge.setEnabled(!b);
		txtName.setEnabled(!b);
		txtName.setFocusable(!b);
		txtName.setFocusableInTouchMode(!b);
	}

	private void enableDisableButton(Bundle bundle) {
		// A plan-specific launch hides the back button and shows the preview button and the tax
		// row, so the form previews instead of returning data.
		if (this.bundle.getBoolean("PLAN_SPECIFIC")) {
			btnBack.setVisibility(View.GONE);
			btnPreview.setVisibility(View.VISIBLE);
			linLayoutTax.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Enabled and focusable are toggled together, so a disabled rider field can never take focus
	 * and fire its focus validation.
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

		// The policy-duty spinner follows the DAB field's state.
		spinnerPolicyDuty.setEnabled(state);
	}

	private void enableDisableAdvPre() {
		String mode = getMode();
		// This match is case-sensitive, unlike setModeYears, so only the exact capitalised labels
		// enable advance premium; enabling also resets the advance count to 0.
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

	public String getDate() {
		// Today's date as day/month/year; Calendar.MONTH is zero-based, hence the +1, and single
		// digits are not padded.
		Calendar d = GregorianCalendar.getInstance();
		int month = d.get(Calendar.MONTH) + 1;
		int day = d.get(Calendar.DATE);
		int year = d.get(Calendar.YEAR);
		return day + "/" + month + "/" + year;
	}

	private void validateSumAssured() {
		long newSumAssured = getSumAssured();
		// Revalidates only when the sum changed and a term exists. On failure it posts a focus
		// request so that it runs after the current focus change completes.
		if (oldSumAssured != newSumAssured
				&& spinnerTerm.getSelectedItem() != null) {
			validator.validateSumAssured(newSumAssured);
			if (!planModel.isSAValidated()) {
				txtSumAssured.post(new Runnable() {
					@Override
					public void run() {
						txtSumAssured.requestFocus();
					}
				});
			} else {
				// After a valid sum, rider fields follow planModel's enable flags, rider sums
				// count as validated, and the FAB column and value are refreshed for the new sum.
				if (getSumAssured() < defVal.getTRMin()) {
					enableDisableTR(false);
				}
				enableDisableDAB(planModel.isEnableDAB());
				enableDisableTR(planModel.isEnableTR());
				enableDisableCIR(planModel.isEnableCIR());
				planModel.setFABColumn(newSumAssured);
				planModel.setDABValidated(true);
				planModel.setTRValidated(true);
				planModel.setCIRValidated(true);
				setFABValue();
				oldSumAssured = newSumAssured;
			}
		}else if (oldSumAssured == newSumAssured){
			planModel.setSAValidated(true);
		}
	}
	private void setBonusValue(){
		// defVal recomputes the value, and the text field becomes its store, read back by getBonus
		// and getFAB.
		defVal.resetBonus();
		int bonus = defVal.getBonus();
		txtBonus.setText(String.valueOf(bonus));
	}
	private void setFABValue(){
		defVal.resetFab();
		int fab = defVal.getFab();
		txtFab.setText(String.valueOf(fab));
	}
	private void validateAge() {

		// The validator sets the age flags and the rider enable flags that the three rider fields
		// are then made to follow.
		validator.validateAge(getAge());

		enableDisableDAB(planModel.isEnableDAB());
		boolean valid = planModel.isDABValidated();
		planModel.setDABValidated(valid);

		valid = planModel.isTRValidated();
		enableDisableTR(planModel.isEnableTR());
		planModel.setTRValidated(valid);

		valid = planModel.isCIRValidated();
		enableDisableCIR(planModel.isEnableCIR());
		planModel.setCIRValidated(valid);
	}

	private void validateCIR() {
		/* Validate CIR Sum here */
		long newSumCIR = getCIRSum();
		validator.validateCIR(newSumCIR);

		if (!planModel.isCIRValidated()) {
			txtSumCIR.post(new Runnable() {
				@Override
				public void run() {
					txtSumCIR.requestFocus();
				}
			});
		} else if (oldSumCIR != newSumCIR) {
			if (planModel.isCIRValidated())
				this.oldSumCIR = newSumCIR;
		}
		// A CIR of 0 resets the PWB spinner to its first item, matching the PWB branch of
		// onItemSelected, which keeps YES only with a nonzero CIR.
		if(newSumCIR==0){
			spinnerPWB.setSelection(0);
		}
	}
	private void validateDAB() {
		/* Validate DAB Sum here */
		long newSumDab = getDABSum();
		// On failure, focus is posted back to the field; on success, the value is remembered as
		// the last accepted DAB sum.
		validator.validateDAB(newSumDab);

		if (!planModel.isDABValidated()) {
			txtSumDAB.post(new Runnable() {
				@Override
				public void run() {
					txtSumDAB.requestFocus();
				}
			});
		} else if (oldSumDab != newSumDab) {
			if (planModel.isDABValidated())
				this.oldSumDab = newSumDab;
		}
	}
	private void validateTR() {
		/* Validate TR Here */
		long newSumTR = getTRSum();
		// Same pattern as validateDAB: failure puts focus back, success records the accepted TR
		// sum.
		validator.validateTR(newSumTR);

		if (!planModel.isTRValidated()) {
			txtSumTR.post(new Runnable() {
				@Override
				public void run() {
					txtSumTR.requestFocus();
				}
			});
		} else if (oldSumTR != newSumTR) {
			if (planModel.isTRValidated())
				this.oldSumTR = newSumTR;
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
	public int getTax(){
		// Empty or non-numeric text counts as 0; the bonus, FAB and rider readers below use the
		// same rule, so a cleared rider field means no rider.
		int tax = 0;
		try{
			tax = Integer.parseInt(etTax.getText().toString());
		}catch(Exception e){
			tax = 0;
		}
		return tax;
	}
	public int getAge() {
		// The labels come from arrAge, so each one parses as a number.
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}

	public String getExtraAge() {
		return spinnerAgeExtra.getSelectedItem().toString();
	}

	private String getName() {
		return txtName.getText() != null ? txtName.getText().toString() : "";
	}

	private int getBonus(){
		int bonus = 0;
		try{
			bonus = Integer.parseInt(txtBonus.getText().toString());
		}catch(Exception e){
			bonus = 0;
		}
		return bonus;
	}

	private int getFAB(){
		int fab = 0;
		try{
			fab = Integer.parseInt(txtFab.getText().toString());
		}catch(Exception e){
			fab = 0;
		}
		return fab;
	}
	private long getDABSum() {
		long dab = 0;
		try {
			dab = Long.parseLong(txtSumDAB.getText().toString());
		} catch (Exception e) {
			dab = 0;
		}
		return dab;
	}

	private long getTRSum() {
		long tr = 0;
		try {
			tr = Long.parseLong(txtSumTR.getText().toString());
		} catch (Exception e) {
			tr = 0;
		}
		return tr;
	}

	private long getCIRSum() {
		long cir = 0;
		try {
			cir = Long.parseLong(txtSumCIR.getText().toString());
		} catch (Exception e) {
			cir = 0;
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
		int id = item.getItemId();
		// Both screens opened from here and from onClick receive the plan number as the string
		// extra "plan".
		if (id == R.id.plan_details) {
			Intent intent = new Intent(getBaseContext(),
					PlanDetailActivity.class);
			Bundle b = new Bundle();
			b.putString("plan", String.valueOf(plan));
			intent.putExtras(b);
			startActivity(intent);
		} else if (id == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Back and preview both require the date of birth to give an age within minAge and maxAge; if
	 * the sum is not validated yet, CalculateSumAssured derives and validates it first.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == btnBack.getId()) {
			if(Utilities.isDateValidate(plan, getDateOfBirth(), minAge, maxAge)){
				if(planModel.isSAValidated()){
					goBack();
				}else{
					CalculateSumAssured();
					goBack();
				}
			}else
				Toast.makeText(getApplicationContext(),"Please select age between "+String.valueOf(minAge)+" to "
						+ String.valueOf(maxAge), Toast.LENGTH_SHORT).show();
		} else if (v.getId() == img_info.getId()) {
			Intent intent = new Intent(getBaseContext(),
					PlanInfoDetails.class);
			Bundle b = new Bundle();
			b.putString("plan", String.valueOf(plan));
			intent.putExtras(b);
			startActivity(intent);

		} else if (v.getId() == btnPreview.getId()) {
			if(Utilities.isDateValidate(plan, getDateOfBirth(), minAge, maxAge)){
				if(planModel.isSAValidated()){
					getPreview();
				}else{
					CalculateSumAssured();
					getPreview();
				}
			}
			else
				Toast.makeText(getApplicationContext(),"Please select age between "+String.valueOf(minAge)+" to "
						+ String.valueOf(maxAge), Toast.LENGTH_SHORT).show();
		} else if (v.getId() == dateBtn.getId()) {
			// Handled by onCreateDialog, which opens a date picker on today's date.
			showDialog(DATE_DIALOG_ID);
		}
	}

	/**
	 * Returns false so that the click still reaches onClick after the colour change.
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

	/**
	 * Dispatches on the spinner that changed; each branch pushes its value into planModel before
	 * refreshing the dependent fields.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent.getId() == spinnerMode.getId()) {
			mode = getMode();
			planModel.setMode(mode);
			// Mode years and the advance-premium controls update only after a term has been
			// chosen.
			if (oldMode != mode && spinnerTerm.getSelectedItem() != null) {
				setModeYears();
				enableDisableAdvPre();
				this.oldMode = mode ;
			}
		} else if (parent.getId() == spinnerTerm.getId()) {
			// The term goes into planModel before the PPT list, bonus and FAB are refreshed from
			// it.
			term = getTerm();
			planModel.setTerm(term);
			initPPTSpinner();
			setBonusValue();
			setFABValue();
			if (validator.isTRApplicable()) {			
				enableDisableTR(true);
				txtSumAssured.clearFocus();
			} else {
				// Writing "0" passes through MyTextWatcher, which returns early for "0", so the TR
				// validated flag is left as it was.
				txtSumTR.setText("0");
				enableDisableTR(false);
			}
			if (validator.isCIRApplicable()) {
				enableDisableCIR(true);
			} else {
				txtSumCIR.setText("0");
				enableDisableCIR(false);
			}
			if (this.oldTerm != term) {
				this.oldTerm = term;
			}
		}else if(parent.getId() == this.spinnerPWB.getId()){
			boolean isPWBSelected = false;
			// YES is kept only while the CIR sum is nonzero; otherwise the spinner drops back to
			// its first item.
			if(spinnerPWB.getSelectedItem().toString().equalsIgnoreCase("YES"))
			{
				long sumCirAmt = getCIRSum();
				if(sumCirAmt!=0){
					isPWBSelected = true;
				}else{
					spinnerPWB.setSelection(0);
				}
			}
			planModel.setChkPWBSelected(isPWBSelected);
		} 
		else if (parent.getId() == spinnerAge.getId()) {
			// Changing the age revalidates the riders and rebuilds both the term list and the
			// rider options.
			planModel.setAge(getAge());
			validateAge();
			initTermSpinner();
			addItemsToRiderSpinner(rider_option_spinner);
		} 
		else if(parent.getId() == rider_option_spinner.getId()){
			planModel.setTakenDABRider(getDabRiderOption());
			if(getDabRiderOption().equalsIgnoreCase("DAB")){
				dab_txtV.setText("DAB");
			}
			else{
				dab_txtV.setText("AD & DB");
			}
		}
		else if( parent.getId() == spinnerSumOption.getId() ){
			setSumOption();
		}		
	}

	/**
	 * Above age 55 only "DAB" is offered; for example, age 56 gives ["DAB"], and age 55 gives ["AD
	 * & DB", "DAB"].
	 */
	private void addItemsToRiderSpinner(Spinner spinner){
		List<String> list = new ArrayList<String>();
		int age=planModel.getAge();
		if(age>55){
			list.add("DAB");
		}
		else{
			list.add("AD & DB");
			list.add("DAB");
		}
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);
	}

	/**
	 * Losing focus validates the field, or for the sum assured derives it once age is valid.
	 * Gaining focus records the field and rewrites a validated rider field with planModel's value.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v.getId() == txtSumAssured.getId()) {	
			if (!hasFocus && planModel.isAgeValidated()) {
				CalculateSumAssured();
			}
			else if (hasFocus)	{
				focusedView = txtSumAssured;
			}

		} else if (v.getId() == txtSumDAB.getId()) {
			if (!hasFocus) {
				validateDAB();
			} else if (hasFocus) {
				if (planModel.isDABValidated()) {
					// This rewrite passes through MyTextWatcher, which clears the DAB flag for any
					// value other than "0", so the field validates again when focus leaves.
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
					// setCIRValue fired MyTextWatcher, which cleared the CIR flag for a nonzero
					// value, so it is set back to true here.
					planModel.setCIRValidated(true);
				}
				focusedView = txtSumCIR;
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	//Sum Option Methods-----------------
	private String getSumOptionValue(){
		return spinnerSumOption.getSelectedItem().toString();
	}

	private void setSumOption(){
		// The heading follows the option. Clearing the text and setting the sum to 0 keeps a
		// figure typed under one option from being read under another.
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

	private long getSumAssured(){
		return sumAssured;
	}

	private long getEnteredSum() {
		long enteredSum = 0;
		try {
			enteredSum = Long.parseLong(txtSumAssured.getText().toString());
		} catch (Exception e) {
			enteredSum = 0;
		}
		return enteredSum;
	}

	private void CalculateSumAssured(){
		// With "Sum", the typed value is the sum assured, with no lower clamp.
		if (getSumOptionValue().contains("Sum")) {
			setSumAssured(getEnteredSum());
			validateSumAssured();
		} else if (getSumOptionValue().contains("Premium")) {
			// "All" is priced as Yearly. The typed premium is multiplied by modeFactor to give an
			// annual figure, e.g. a monthly 1000 becomes 12000 before the reverse calculation.
			if(getMode().equalsIgnoreCase("All")){
				setModeYears("Yearly");
				planModel.setMode("Yearly");
			}else{
				setModeYears(getMode());
				planModel.setMode(getMode());
			}

			planModel.setPpt(getPpt());
			planModel.setEntered_sum(getEnteredSum()*modeFactor);
			long sum = premiumCalculator.calculateReverseSum();

			// A derived sum at or below the plan minimum is raised to the minimum.
			if(sum <= defVal.getSumAssuredMin())
				sum = defVal.getSumAssuredMin();

			setSumAssured(sum);
			validateSumAssured();

		} else if (getSumOptionValue().contains("Maturity")) {
			// Works back from the typed maturity amount using the selected term and the current
			// bonus and FAB values.
			long sum = maturity.getSumFromMaturity(plan, getEnteredSum(),
					getTerm(), getBonus(), getFAB());

			if(sum <= defVal.getSumAssuredMin())
				sum = defVal.getSumAssuredMin();

			setSumAssured(sum);
			validateSumAssured();
		}
		// Runs for every option, so the FAB value always follows the sum assured that results.
		planModel.setFABColumn(getSumAssured());
		setFABValue();
	}

	private void setSumAssured(long sum){
		this.sumAssured = sum;
	}
	//------------------------------------------------------------------
	private static String calculatePreviewData(Mb_921 activity, Intent intent) {
		// Runs on WSTask's background thread. It returns null on success, after putting the model
		// under "bun" in the intent, or a message to show otherwise; a result above 0 counts as
		// success.
		int res = 0;
		if (!activity.getPremiumData().isEmpty()) {
			Bundle bundle = new Bundle();

			IdeaMixModel model = new IdeaMixModel(activity.getPremiumData()
					.get(0).getName(), activity.getPremiumData().get(0).getAge());

			String DB_PATH = "/data/data/" + activity.getPackageName() + "/databases/";
			calculator = new IdeaMixCalculator(activity.getApplicationContext(),
					DB_PATH, activity.getPremiumData(), model);
			res = calculator.calculateSpecificPlan();

			if (res > 0) {
				bundle.putSerializable("model", model);
				intent.putExtra("bun", bundle);
			} else {
				return "Please Correct your Values.";
			}
		} else
			return "Please Fill Full Details for Plan Presentation!";

		return null;
	}


	public ArrayList<BIMData> getPremiumData() {
		return premiumData;
	}

	/* Plan detail rows for the PDF data */
	private ArrayList<String[]> getTotalPlanDetails() {
		// One row for each BIMData flagged for preview, with a 1-based index first. Any exception
		// ends the loop silently, and the rows built so far are returned.
		ArrayList<String[]> pdfData = new ArrayList<String[]>();
		try {
			for (int i = 0; i < premiumData.size(); i++) {
				if (premiumData.get(i).isPreviewSelected()) {
					pdfData.add(new String[] {
							String.valueOf(i + 1),
							String.valueOf(premiumData.get(i).getStrDate()),
							String.valueOf(premiumData.get(i).getAge()),
							String.valueOf(premiumData.get(i).getPlan()),
							String.valueOf(premiumData.get(i).getTerm() + "/"
									+ premiumData.get(i).getPpt()),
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
									String.valueOf(premiumData.get(i).getServiceTax()[1])
					});
				}
			}
		} catch (Exception e) {
		}	
		return pdfData;
	}
	private String getDateOfBirth() {
		return txtDate.getText().toString();
	}

	/**
	 * Any id other than DATE_DIALOG_ID gets no dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			// set date picker as current date
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			return new DatePickerDialog(this, datePickerListener, year, month,
					day);
		}
		return null;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;

	}

	/**
	 * The month arrives zero-based, so the check is month < 9 for padding. For example, month 2
	 * and day 5 give "05/03/" followed by the year.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		// called when a date is set in the dialog
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;

			String strYear = String.valueOf(year);
			String strMonth = String.valueOf(month + 1);
			String strDay = String.valueOf(day);
			if (month < 9) {
				strMonth = "0" + strMonth;
			}

			if (day < 10) {
				strDay = "0" + strDay;
			}
			txtDate.setText(strDay + "/" + strMonth + "/" + strYear);
			// Turns the new date of birth into an age and selects it, which reaches the age branch
			// of onItemSelected.
			getProperAge();
		}
	};

	private void getProperAge() {
		// An age outside the range shows a toast, but the lookup still runs, and getPosition
		// returns -1 for a label not in the list.
		String curAge = dateCalc.getCurrentAge(plan, getDateOfBirth());
		if(Integer.parseInt(curAge) < minAge || Integer.parseInt(curAge) > maxAge){
			Toast.makeText(getApplicationContext(),"Please select age between "+String.valueOf(minAge)+" to "+ String.valueOf(maxAge), Toast.LENGTH_SHORT).show();
		}
		spinnerPos = adapterAge.getPosition(curAge);
		spinnerAge.setSelection(spinnerPos);
	}

	// Runs the preview calculation in the background behind a progress dialog
	public static class WSTask extends AsyncTask<Void, Integer, Void> {

		/**
		 * Set by attach before execute; onPreExecute, doInBackground and onPostExecute all use it.
		 */
		private Mb_921 activity = null;
		private boolean isFinished;
		/**
		 * Message from calculatePreviewData; null means IdeaMixActivity is started, otherwise an
		 * alert shows the message.
		 */
		private String exception = null;
		private Intent intent = null;

		public void attach(Mb_921 activity) {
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
			// The intent is built in the background and started only in onPostExecute, on the UI
			// thread.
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
			isFinished = true;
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
			isFinished = true;
		}
	}
	/**********for Premium of All Mode Here**********************/
	private void getModeWisePremium(){

		// A fresh list replaces the static one, so each call yields exactly six entries.
		modePremium = new ArrayList<String> ();
		premiumCalculator.resetPremiumCalc();
		getpremium();
	}
	public void getpremium(){
		// The calculator is reset before each mode, and the first service-tax figure is added to
		// each total. The call leaves planModel's mode at SSS.
		yearly_pre = getPremiumByMode("Yearly");
		//set service tax value on yearly modal premium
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
	private int getPremiumByMode(String mode){

		// Years and modeFactor are updated only when the label differs from the previous one, and
		// then oldMode is stored.
		planModel.setMode(mode);

		if(oldMode != mode){
			setModeYears(mode);
			this.oldMode = mode ;
		}

		return premiumCalculator.getTotalPremium();
	}

	/**
	 * Same label mapping as setModeYears without an argument, but for a given label instead of the
	 * spinner's.
	 */
	private void setModeYears(String month){
		if ( month.equalsIgnoreCase("Yearly") ){
			years = 1;
			modeFactor = 1;
		}else if ( month.equalsIgnoreCase("Half Yearly") ){
			years = 0.5;
			modeFactor = 2;
		}else if ( month.equalsIgnoreCase("Quarterly") ){
			years = 0.25;
			modeFactor = 4;
		}else if ( month.equalsIgnoreCase("Monthly") ){
			years = 1/12.0;
			modeFactor = 12;

		}else if ( month.equalsIgnoreCase("Monthly ECS") ){
			years = 1/12.0;
			modeFactor = 12;

		}else if ( month.equalsIgnoreCase("SSS") ){
			years = 1/12.0;
			modeFactor = 12;

		}
		planModel.setModeYears(years);

	}

	/**
	 * One watcher per sum field, and only afterTextChanged acts: any edit of the sum assured
	 * invalidates it, and a rider edit invalidates that rider unless the text is exactly "0".
	 */
	class MyTextWatcher implements TextWatcher {

		private View view;

		public MyTextWatcher(View view) {
			this.view = view;
		}

		public void afterTextChanged(Editable s) {

			if (view.getId() == txtSumAssured.getId()) {
				planModel.setSAValidated(false);
				// The derived sum is discarded on each edit; CalculateSumAssured sets it again on
				// focus loss or on a button press.
				sumAssured = Long.MIN_VALUE;
				isSumInitlized = true;
				long sum = getSumAssured();
				if(sum >= defVal.getSumAssuredMin()){
					validateSumAssured();
				}
			} else if (view.getId() == txtSumDAB.getId()) {
				if (txtSumDAB.getText().toString().equals("0")){
					return;
				}
				planModel.setDABValidated(false);
			} else if (view.getId() == txtSumTR.getId()) {
				if (txtSumTR.getText().toString().equals("0")){
					return;
				}
				planModel.setTRValidated(false);
			} else if (view.getId() == txtSumCIR.getId()) {
				if (txtSumCIR.getText().toString().equals("0")){
					return;
				}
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
}
