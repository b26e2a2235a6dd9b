/*
 * Collects the inputs for one insurance plan (number 948) and turns them into either a result for
 * the calling screen or a premium preview. Entered values: age, term, PPT, mode, a sum given as
 * sum assured, premium or maturity, and DAB, TR and CIR rider sums. Spinner selections and focus
 * changes write each value into the shared planModel and run the validator. The validator's flags
 * then gate goBack and getPreview. goBack packs a BIMData into the result intent and finishes.
 * getPreview fills a BIMData, prices every mode, and runs WSTask, which builds the preview in the
 * background and starts IdeaMixActivity. The static lists, medical text, progress dialog and
 * calculator are static so the static WSTask can reach them.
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

public class Mb_948 extends Activity implements View.OnFocusChangeListener,
		AdapterView.OnItemSelectedListener, View.OnTouchListener, View.OnClickListener,
		TextView.OnEditorActionListener {

	/**
	 * Age choices from minAge to maxAge inclusive, built by initArrays; they back the age spinner,
	 * so the position of an age is age minus minAge.
	 */
	private String[] arrAge;
	/**
	 * Position of the computed age in adapterAge, set by getProperAge before it selects that item.
	 */
	private int spinnerPos;
	private TextView pwbHead_tv,sumHead_tv,plan_tv,dab_txtV,pro_age_tv,genderHead_tv,Loyality_txt;
	private ArrayAdapter<String> adapterAge;
	private EditText txtName, txtDate, txtSumAssured,loyality_et;
	private EditText txtSumDAB, txtSumCIR, txtSumTR, txtBonus, txtFab, etTax;
	private Spinner spinnerAPYear, spinnerPreCount, spinnerCirGender,
			spinnerPWB, spinnerAge, spinnerSumOption, rider_option_spinner,
			spinnerPolicyDuty, spinnerAgeExtra, spinnerTerm,
			spinnerMode, spinnerPPT, spinnerProAge,spinnerStlmnt;
	private Button btnBack, btnPreview;
	private ImageButton dateBtn;
	private TableLayout bonus_tl,loyality_tbl;
	private CheckBox chkContinuation;
	private LinearLayout linLayoutTax,ad_db_ll,policyDuty_ll;
	/**
	 * year, month and day hold the last date chosen in the picker (month is zero-based, as
	 * Calendar gives it); minAge and maxAge come from defVal.
	 */
	private int plan, year, month, day,minAge,maxAge;
	/**
	 * -1 means no sum assured has passed validation yet. validateSumAssured compares against this
	 * value to skip work when the resolved sum has not changed, and only overwrites it after a
	 * successful validation.
	 */
	private long oldSumAssured = -1;
	/**
	 * Term seen by the last term selection; -1 before the first one.
	 */
	private int oldTerm = -1;
	private ImageView img_info;
	private DefaultValues defVal;
	private PremiumCalculator premiumCalculator;
	/**
	 * term and ppt mirror the spinners; the *_pre fields receive the per-mode totals computed in
	 * getpremium.
	 */
	private int term = 0, ppt = 0, yearly_pre = 0, halfyearly_pre = 0,
			quarterly_pre = 0, monthly_pre = 0, sss_pre = 0;
	/**
	 * Last rider sums that passed validation, each -1 until its first success.
	 */
	private long oldSumDab = -1, oldSumTR = -1, oldSumCIR = -1;
	/**
	 * oldMode is the mode last passed through setModeYears by onItemSelected or getPremiumByMode;
	 * it starts empty.
	 */
	private String mode, oldMode = "";
	private DateCalc dateCalc = null;
	/**
	 * Set when one of the four sum fields gains focus, and never reset. goBack and getPreview
	 * clear its focus so that field's validation runs first.
	 */
	private View focusedView;
	private Bundle bundle;
	/**
	 * Static so the static WSTask can put them into the preview bundle; onCreate recreates the two
	 * plan lists, and getModeWisePremium replaces modePremium on each call.
	 */
	private static ArrayList<String> myPlanArray, myPlanNoArray, modePremium;
	private static String medical_reqired;
	private MedicalReq medical_req;
	/**
	 * Fraction of a year covered by one instalment and the number of instalments per year, both
	 * set by setModeYears; Quarterly gives 0.25 and 4.
	 */
	private double years = 1;
	private int modeFactor = 1;

	private PlanModel planModel;

	private PlanValidator validator;
	/**
	 * Holds the single BIMData built by getPreview; calculatePreviewData and getTotalPlanDetails
	 * read it from the worker thread.
	 */
	private ArrayList<BIMData> premiumData;
	private GetMaturity maturity;
	// ProgressDialog of custom defined
	private static ProgressDialog myPd_ring = null;
	/**
	 * Kept so onDestroy can cancel a preview still in progress.
	 */
	private WSTask wsTask;

	/**
	 * Set to true by the sum-assured text watcher on each edit.
	 */
	protected boolean isSumInitlized;

	/**
	 * Created by calculatePreviewData for each preview run.
	 */
	private static IdeaMixCalculator calculator;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView must come before every findViewById. planModel must exist before defVal,
		// validator and premiumCalculator, which all receive this same instance. initArrays must
		// run before initFields, because the age adapter reads arrAge.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form);

		// enableDisabeAge and enableDisableButton both read flags from this bundle, so the
		// launching intent has to carry an extra named "bundle".
		bundle = getIntent().getBundleExtra("bundle");
		// All Textview
		plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
		plan_tv.setText("948 (Bima Shree)");
		plan = 948;

		myPlanArray = new ArrayList<String>();
		myPlanNoArray = new ArrayList<String>();
		myPlanArray.add("948 (Bima Shree)");
		myPlanNoArray.add("948");
		// Path of the app's databases directory, passed to the plan objects and to GetMaturity.
		String DB_NAME = "/data/data/" + getPackageName() + "/databases/";
		// Plan Model, Default values and Premium Calculator
		planModel = new PlanModel("RATES_848", "CIR_NEW", "TR_847",
				"CRITICAL_PWB", "SLRIDERMAS", "PLANS", "REBATE", DB_NAME, plan);
		defVal = new ValuesPlan_14(getApplicationContext(), DB_NAME, planModel);
		validator = new PlanValidator(getApplicationContext(), planModel,
				defVal);
		premiumCalculator = new PremiumCalculator(getApplicationContext(),
				defVal, planModel, validator);
		dateCalc = new DateCalc();
		medical_req = new MedicalReq();
		maturity = new GetMaturity(getApplicationContext(), DB_NAME);
		initArrays();
		initFields();
		addListeners();
		enableDisabeAge(bundle);
		enableDisableButton(bundle);
	}

	/**
	 * Fills arrAge with consecutive ages as strings; with a minimum of 1 and a maximum of 3 it
	 * holds {"1","2","3"}. A maximum below the minimum gives a negative array size and throws.
	 */
	private void initArrays() {

		minAge = defVal.getAgeMin();
		maxAge = defVal.getAgeMax();

		arrAge = new String[maxAge - minAge + 1];
		int j = 0;
		for (int i = minAge; i <= maxAge; i++) {
			arrAge[j] = String.valueOf(i);
			j++;
		}

	}

	/**
	 * InitiatedFields of screen
	 */
	private void initFields() {

		// Initiate Spinner
		img_info = (ImageView) findViewById(R.id.info_imageView);
		// Looks up every view and sets its starting visibility and text; listeners are attached
		// later in addListeners.
		chkContinuation = (CheckBox) findViewById(R.id.conti_cb);
		spinnerAge = (Spinner) findViewById(R.id.age_spinner);
		spinnerAgeExtra = (Spinner) findViewById(R.id.age_ex_spinner);
		spinnerProAge = (Spinner) findViewById(R.id.pro_age_spinner);
		spinnerTerm = (Spinner) findViewById(R.id.term_spinner);
		spinnerPPT = (Spinner) findViewById(R.id.ppt_spinner);
		spinnerPreCount = (Spinner) findViewById(R.id.nop_spin);
		spinnerMode = (Spinner) findViewById(R.id.mode_spinner);
		spinnerAPYear = (Spinner) findViewById(R.id.year_spin);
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
		pro_age_tv = (TextView) findViewById(R.id.pro_age_txtV);
		pro_age_tv.setVisibility(View.VISIBLE);
		pwbHead_tv = (TextView)findViewById(R.id.pwb_txtV);
		pwbHead_tv.setText("PWB");
		pwbHead_tv.setVisibility(View.VISIBLE);
		linLayoutTax = (LinearLayout) findViewById(R.id.tax_ll);

		etTax = (EditText) findViewById(R.id.tax_edit_text);
		// Default tax percentage shown in the tax field; getTax parses whatever the field holds
		// later.
		etTax.setText(String.valueOf(30));
		
		genderHead_tv = (TextView)findViewById(R.id.gender_txtV);
		genderHead_tv.setText(getString(R.string.gender));
		genderHead_tv.setVisibility(View.VISIBLE);
		
		Loyality_txt = (TextView) findViewById(R.id.Loyality_txt);
		Loyality_txt.setText("Loyality Addition");
		
		spinnerStlmnt = (Spinner) findViewById(R.id.stlmnt_spinner);
		spinnerSumOption = (Spinner) findViewById(R.id.sumOption_spinner);

		spinnerPolicyDuty = (Spinner) findViewById(R.id.policyDuty_spinner);
		// The policy duty spinner stays disabled until enableDisableDAB(true) runs.
		spinnerPolicyDuty.setEnabled(false);
		ad_db_ll = (LinearLayout) findViewById(R.id.ad_db_ll);
		ad_db_ll.setVisibility(View.VISIBLE);
		policyDuty_ll = (LinearLayout) findViewById(R.id.policyDuty_ll);
		policyDuty_ll.setVisibility(View.VISIBLE);
		
		loyality_et = (EditText)findViewById(R.id.Loyality_etxt);
		loyality_et.setTextColor(Color.BLACK);
		// Default loyalty addition, parsed by getLoyality into every BIMData.
		loyality_et.setText("100");
		loyality_tbl = (TableLayout) findViewById(R.id.loyality_tbl);
		loyality_tbl.setVisibility(View.VISIBLE);
		
		bonus_tl = (TableLayout) findViewById(R.id.bonus_tl);
		// The bonus table is hidden, but txtBonus is still filled by setBonusValue and read by
		// getBonus.
		bonus_tl.setVisibility(View.GONE);
		
		sumHead_tv = (TextView)findViewById(R.id.sum_txtv);
		// Create Adapter for Age Spinner
		adapterAge = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrAge);
		adapterAge
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// The mode names come from defVal. setModeYears recognises six names regardless of case;
		// any other name leaves years and modeFactor as they were.
		ArrayAdapter<String> adapterModes = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, defVal.getPlanModes());
		adapterModes
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Attach adapter to spinner
		spinnerAge.setAdapter(adapterAge);

		spinnerMode.setAdapter(adapterModes);
		addItemsOnProAgeSpinner(spinnerProAge);
		spinnerProAge.setVisibility(View.VISIBLE);

		// Initiate EditText
		txtName = (EditText) findViewById(R.id.name_etxt);
		txtSumAssured = (EditText) findViewById(R.id.sum_etxt);
		txtDate = (EditText) findViewById(R.id.dob_eTxt);
		dateBtn = (ImageButton) findViewById(R.id.datePic);
		txtSumDAB = (EditText) findViewById(R.id.dab_etxt);
		txtSumDAB.setTextColor(Color.BLACK);
		txtSumCIR = (EditText) findViewById(R.id.cir_etxt);
		txtSumCIR.setTextColor(Color.BLACK);
		txtSumTR = (EditText) findViewById(R.id.tr_etxt);
		txtSumTR.setTextColor(Color.BLACK);
		txtBonus = (EditText) findViewById(R.id.bonus_etxt);
		// Bonus and FAB start at 0 so getBonus and getFAB have a number before the first term
		// selection fills them.
		txtBonus.setText("0");
		txtFab = (EditText) findViewById(R.id.fab_etxt);
		txtFab.setText("0");
		// With both focus flags off, touching the checkbox does not move focus, so no sum field
		// loses focus and gets validated.
		chkContinuation.setFocusable(false);
		chkContinuation.setFocusableInTouchMode(false);
		btnBack = (Button) findViewById(R.id.button1);
		btnPreview = (Button) findViewById(R.id.preview_btn);

	}

	/**
	 * Add Listeners to Field
	 */

	private void addListeners() {
		// Each sum field gets its own watcher, which clears that field's validated flag on edit.
		// Focus loss, wired below, runs the matching validation. The spinners cascade: an age
		// selection refills the term spinner, and a term selection refills the PPT spinner.
		txtSumAssured.addTextChangedListener(new MyTextWatcher(txtSumAssured));
		txtSumDAB.addTextChangedListener(new MyTextWatcher(txtSumDAB));
		txtSumTR.addTextChangedListener(new MyTextWatcher(txtSumTR));
		txtSumCIR.addTextChangedListener(new MyTextWatcher(txtSumCIR));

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

		txtSumAssured.setOnFocusChangeListener(this);
		txtSumDAB.setOnFocusChangeListener(this);
		txtSumTR.setOnFocusChangeListener(this);
		txtSumCIR.setOnFocusChangeListener(this);
		txtDate.setOnFocusChangeListener(this);
		// All clicks go to onClick, which dispatches on the view id; the touch listeners only
		// recolour button text.
		dateBtn.setOnClickListener(this);
		img_info.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnPreview.setOnClickListener(this);
		btnBack.setOnTouchListener(this);
		btnPreview.setOnTouchListener(this);
		chkContinuation.setOnClickListener(this);

	}

	/**
	 * This method will call onClick Event on btnBack and this method will
	 * return Bundle to MainForm.
	 */
	private void goBack() {

		// focusedView is set only when one of the four sum fields gains focus, so it stays null
		// until one of them has had focus. Clearing it first fires onFocusChange, so the pending
		// entry is validated before the model is read.
		if (focusedView != null) {
			focusedView.clearFocus();
		}
		// PPT, extra age and policy duty are written into planModel before the validation flags
		// are read.
		planModel.setPpt(getPpt());
		planModel.setAgeExtra(getExtraAge());
		planModel.setPolicyDuty(getPolicyDuty());
		Intent resultIntent = new Intent();
		Bundle b = new Bundle();

		BIMData bimData = new BIMData();

		// Validations

		if (planModel.isSAValidated() && (planModel.isAgeValidated())
				&& planModel.isDABValidated() && planModel.isTRValidated() && planModel.isCIRValidated()
				&& getSumAssured() != 0) {
			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());
			planModel.setGender(getGender());
			planModel.setTakenDABRider(getDabRiderOption());
			planModel.setTerm(getTerm());
			planModel.setPpt(getPpt());
			// When the CIR sum is below defVal's CIR minimum, premiumCalculator is reset before
			// initBundle reads premiums from it.
			if (getCIRSum() < defVal.getCIRMin()) {
				premiumCalculator.resetPremiumCalculator();
			}

			initBundle(bimData);

			b.putSerializable("bim", bimData);

			resultIntent.putExtra("bundle", b);
			// The result code is RESULT_CANCELED even though data is attached, so the caller has
			// to read the "bundle" extra and its "bim" entry whatever the code says.
			setResult(RESULT_CANCELED, resultIntent);
			finish();
		} else {

			Toast.makeText(getApplicationContext(),
					"Some values are Invalid.Enter right values.",
					Toast.LENGTH_SHORT).show();

		}

	}

	/**
	 * This method will call onClick Event on btnPreview.
	 */
	private void getPreview() {
		// Asks the JVM for a collection before the preview work starts; the runtime may ignore the
		// request.
		System.gc();
		if (focusedView != null) {
			focusedView.clearFocus();
		}
		// Mode years and mode go into planModel first, so the premiums read in initBundle use the
		// selected mode.
		setModeYears();
		planModel.setMode(getMode());
		premiumCalculator.resetPremiumCalc();

		planModel.setTakenDABRider(getDabRiderOption());
		planModel.setTerm(getTerm());
		planModel.setPpt(getPpt());
		planModel.setAgeExtra(getExtraAge());
		planModel.setPolicyDuty(getPolicyDuty());
		// Medical requirements are looked up before validation, so medical_reqired is set even
		// when the preview does not run.
		getMedicalReq();
		BIMData newBIMData = new BIMData();
		// Validations

		if (planModel.isSAValidated() && planModel.isTRValidated()
				&& planModel.isCIRValidated() && planModel.isDABValidated()) {
			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());
			planModel.setGender(getGender());
			if (getSumAssured() != 0) {

				initBundle(newBIMData);
				// initBundle has already filled modePremium; this call replaces the list with a
				// freshly computed one before the task reads it.
				getModeWisePremium();

				// Tax limit and tax are static on BIMData, so they apply to every BIMData
				// instance, not just this one.
				BIMData.setTaxLimit(45000);

				premiumData = new ArrayList<BIMData>();
				premiumData.add(newBIMData);
				// The activity is attached before execute because onPreExecute needs it as the
				// dialog's context.
				WSTask task = new WSTask();
				task.attach(Mb_948.this);
				wsTask = task;
				task.execute();

			} else {
				Toast.makeText(getApplicationContext(),
						"Sum Assured Value Should Not be Zero.",
						Toast.LENGTH_SHORT).show();
			}

		}

	}

	/**
	 * set value in BIMData
	 * 
	 * @param newBIMData
	 */
	private void initBundle(BIMData newBIMData) {

		// Parent age and DAB sum go into planModel before any premium is read from
		// premiumCalculator.
		planModel.setParentAge(getPAge());
		planModel.setSumDAB(getDABSum());
		newBIMData.setName(getName());
		newBIMData.setStrDate(getDate());
		newBIMData.setLoyality(getLoyality());
		newBIMData.setAge(getAge());
		// Age and child age both come from the main age spinner; parent age comes from the
		// proposer age spinner.
		newBIMData.setChildAge(getAge());
		newBIMData.setParentAge(getPAge());
		newBIMData.setPlan(getPlan());
		newBIMData.setTerm(getTerm());
		newBIMData.setPpt(getPpt());
		newBIMData.setMode(getMode());
		// The long sum is cast to int, so any value above 2,147,483,647 would wrap.
		newBIMData.setSumAssured((int) getSumAssured());
		newBIMData.setBasicPremium(premiumCalculator.getBasicPremium());
		// Rider premium plus the PWB premium, rounded once; 120.4 plus 30.3 gives 150.7, stored as
		// 151.
		newBIMData.setRiderPremium((int) Math.round(premiumCalculator
				.getRiderPremium() + premiumCalculator.getPremiumRWB()));


		// The calculator is reset before the total and again before the sub-year premium, so each
		// value is read after a reset.
		premiumCalculator.resetPremiumCalculator();

		newBIMData.setTotalPremium(premiumCalculator.getTotalPremium());
		premiumCalculator.resetPremiumCalculator();

		newBIMData.setSubYearPremium(premiumCalculator.getSubYearPremium());
		// The second-instalment premium is set equal to the sub-year premium.
		newBIMData.setSecondPremium(newBIMData.getSubYearPremium());

		newBIMData.setDAB_TYPE(getDabRiderOption());
		newBIMData.setBonus(getBonus());
		newBIMData.setFab(getFAB());
		newBIMData.setStlmntYr(getStlmntYr());
		newBIMData.setSumDAB((int) planModel.getSumDAB());
		newBIMData.setSumTR((int) planModel.getSumTR());
		newBIMData.setSumCIR((int) planModel.getSumCIR());
		newBIMData.setYieldOption(getYieldOption());
		newBIMData.setServiceTax(defVal.getServiceTax());
		BIMData.setTax(getTax());
		newBIMData.setPwbTaken(planModel.isChkPWBSelected());

		// modeFactor is whatever the last setModeYears call left, i.e. the selected mode when
		// called from getPreview.
		newBIMData.setModeFactor(modeFactor);

		// DAB, CIR, TR
		newBIMData.setDabPremium((int) CustomMath.round(
				premiumCalculator.getPremiumDAB(), 0));
		newBIMData.setCirPremium((int) CustomMath.round(
				premiumCalculator.getPremiumCIR(), 0));
		newBIMData.setTrPremium((int) CustomMath.round(
				premiumCalculator.getPremiumTermRider(), 0));

		// The call below prices every mode in turn. It leaves planModel's mode, oldMode, years and
		// modeFactor set for "SSS" (1/12 and 12) afterwards.
		getModeWisePremium();
		newBIMData.setModeWisePremium(modePremium);
	}

	/**** Returns the Yield Option ****/
	private String getYieldOption() {

		// The yield spinner is looked up on each call rather than kept in a field; it must have a
		// selection, or toString throws.
		return ((Spinner) findViewById(R.id.yield_spinner)).getSelectedItem()
				.toString();
	}

	/*** Get Medical Requirements ***/
	private void getMedicalReq() {
		// The same age is passed for both age arguments, and the sums are passed as strings.
		medical_reqired = medical_req.MedicalRequirements(plan,String.valueOf(getSumAssured()),
				String.valueOf(getTRSum()),String.valueOf(getAge()),String.valueOf(getAge()));
		// A result of zero or one characters is replaced by "N/A"; a null result would throw here.
		if (medical_reqired.length() <= 1)
			medical_reqired = "N/A";

	}

	/**
	 * This method will add item to Spinner PPT.
	 */
	private void initPPTSpinner() {

		// defVal rebuilds its PPT list first; in the term handler, planModel.setTerm runs before
		// this, so the list matches the new term.
		defVal.setPpt();
		String[] ppt = defVal.getPpt();

		ArrayAdapter<String> adapterPPT = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, ppt);
		adapterPPT
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Replacing the adapter drops the old PPT selection; the term handler reads getPpt from
		// the new list straight after.
		spinnerPPT.setAdapter(adapterPPT);
	}

	/**
	 * This method will add item to Spinner Term.
	 */
	private void initTermSpinner() {

		// The mode is pushed into planModel before defVal.setTerms rebuilds the term list; the age
		// handler calls this after planModel.setAge.
		planModel.setMode(getMode());
		defVal.setTerms();
		String[] term = defVal.getTerms();

		ArrayAdapter<String> adapterTerm = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, term);
		adapterTerm
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTerm.setAdapter(adapterTerm);
	}

	// add items into spinner dynamically
	/*** Parent Age Spinner ***/
	private void addItemsOnProAgeSpinner(Spinner spinnerProAge) {

		// Proposer ages are fixed at 18 to 55, giving 38 entries, independent of defVal.
		List<String> list = new ArrayList<String>();
		for (int i = 18; i <= 55; i++) {
			list.add(String.valueOf(i));
		}
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerProAge.setAdapter(dataAdapter);

	}

	/**** Rider Option AD & DB, DAB ***/
	// add items into spinner dynamically
	private void addItemsToRiderSpinner(Spinner spinnerRider) {
		List<String> list = new ArrayList<String>();

		// Above 55 only "DAB" is offered. Otherwise "AD & DB" comes first and is the default
		// selection; for example, age 56 gives a single item.
		if (planModel.getAge() > 55) {
			list.add("DAB");
		} else {
			list.add("AD & DB");
			list.add("DAB");
		}

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerRider.setAdapter(dataAdapter);

	}

	/*** Set Mode Years ***/
	private void setModeYears() {
		// Half Yearly gives years 0.5 and modeFactor 2; all three monthly variants give 1/12 and
		// 12. The result is always written to planModel, even when no name matched.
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

	/**
	 * Enable Disable Age field of Form
	 * 
	 * @param bun
	 */
	private void enableDisabeAge(Bundle bun) {

		// When PLAN_ADDED is true, age and name are copied from the bundle and both fields are
		// locked; otherwise both stay editable.
		boolean isFromMain = bun.getBoolean("PLAN_ADDED");
		if (isFromMain) {
			try {
				int age = bun.getInt("AGE");
				ArrayAdapter<String> arrAdapter = (ArrayAdapter<String>) spinnerAge
						.getAdapter();
				int spinnerPos = arrAdapter.getPosition(String.valueOf(age));
				spinnerAge.setSelection(spinnerPos);
				String name = bun.getString("NAME");
				txtName.setText(name);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		spinnerAge.setEnabled(!isFromMain);
		txtName.setEnabled(!isFromMain);
		txtName.setFocusable(!isFromMain);
		txtName.setFocusableInTouchMode(!isFromMain);
	}

	/**
	 * Enable Disable Button
	 * 
	 * @param b
	 */
	private void enableDisableButton(Bundle b) {

		// The flag is read from the bundle field, not from the parameter. With PLAN_SPECIFIC set,
		// back is hidden and preview and tax are shown; without it, the layout's own visibility
		// stands.
		boolean isFromSpec = this.bundle.getBoolean("PLAN_SPECIFIC");
		if (isFromSpec) {
			btnBack.setVisibility(View.GONE);
			btnPreview.setVisibility(View.VISIBLE);
			linLayoutTax.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Enable OR Disable CIR Sum Assured
	 * 
	 * @param state
	 */
	private void enableDisableCIR(boolean state) {
		// Turning off focusability too means a disabled field cannot take focus, so its validation
		// never runs. validateSumAssured also uses isEnabled to decide which rider sums to
		// recheck.
		txtSumCIR.setEnabled(state);
		txtSumCIR.setFocusable(state);
		txtSumCIR.setFocusableInTouchMode(state);
	}

	/**
	 * Enable or Disable TR Sum Assured
	 * 
	 * @param state
	 */
	private void enableDisableTR(boolean state) {
		txtSumTR.setEnabled(state);
		txtSumTR.setFocusable(state);
		txtSumTR.setFocusableInTouchMode(state);
	}

	/**
	 * Enable or Disable DAB Sum Assured
	 * 
	 * @param state
	 */
	private void enableDisableDAB(boolean state) {
		txtSumDAB.setEnabled(state);
		txtSumDAB.setFocusable(state);
		txtSumDAB.setFocusableInTouchMode(state);
		// The policy duty spinner follows the DAB field's state.
		spinnerPolicyDuty.setEnabled(state);
	}

	/**
	 * Enable Disable Advance Premium Field
	 */
	private void enableDisableAdvPre() {
		String mode = getMode();

		// equals is case-sensitive, so only modes spelled exactly "YEARLY" or "HALF YEARLY" enable
		// advance premium; enabling also resets the advance count to 0.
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
	 * Get Current Date
	 * 
	 * @return date
	 */
	public String getDate() {
		// Returns today's date, not the birth date. Calendar months are zero-based, hence the +1,
		// and nothing is zero-padded, so day 5 of month 3 starts as "5/3/".
		final Calendar c = Calendar.getInstance();
		int curYear = c.get(Calendar.YEAR);
		int curMonth = c.get(Calendar.MONTH) + 1;
		int curDay = c.get(Calendar.DAY_OF_MONTH);
		String date = curDay + "/" + curMonth + "/" + curYear;
		return date;

	}

	/**
	 * This method will be called by onFocustChange and validate Sum Assured
	 * with Terms and modes.
	 */
	private void validateSumAssured() {

		long newSumAssured = getSumAssured();
		// Work is done only when the resolved sum changed and a term is selected. An unchanged sum
		// is simply marked valid; a changed sum with no term leaves the flag as it was.
		if (oldSumAssured != newSumAssured && spinnerTerm.getSelectedItem() != null) {

			validator.validateSumAssured(newSumAssured);

			if (!planModel.isSAValidated()) {
				// Focus is requested through post so it runs after the current focus change
				// finishes, returning the user to the invalid field.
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
				// The FAB column follows the newly accepted sum, and setFABValue then refreshes
				// the FAB field from defVal.
				planModel.setFABColumn(newSumAssured);

				// A new valid sum checks again each enabled rider field holding a sum and marks
				// the others as valid.
				validator.recheckRiders(txtSumDAB.isEnabled() ? getDABSum() : 0,
						txtSumTR.isEnabled() ? getTRSum() : 0, txtSumCIR.isEnabled() ? getCIRSum() : 0);
				setFABValue();
				// Stored only on success, so a rejected sum is validated again on the next
				// attempt.
				oldSumAssured = newSumAssured;
			}
		} else if (oldSumAssured == newSumAssured) {
			planModel.setSAValidated(true);

		}

	}

	/**
	 * This method will set the Bonus Value from the default values.
	 */

	private void setBonusValue() {
		// Resets defVal's bonus and reads it back; called after every term or PPT change.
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
	 * This method will be called on selecting the age and check age of person.
	 */
	private void validateAge() {

		// validator.validateAge updates planModel's enable and validated flags, and the rider
		// fields then follow the enable flags.
		validator.validateAge(getAge());
		enableDisableDAB(planModel.isEnableDAB());
		boolean isOK = planModel.isDABValidated();
		planModel.setDABValidated(isOK);
		isOK = planModel.isTRValidated();
		enableDisableTR(planModel.isEnableTR());
		planModel.setTRValidated(isOK);
		enableDisableCIR(planModel.isEnableCIR());
		isOK = planModel.isCIRValidated();
		planModel.setCIRValidated(isOK);

	}

	/**
	 * This method will be called by onFocusChange and validate CIR.
	 */
	private void validateCIR() {
		long newCIRSum = getCIRSum();
		// Unlike the sum assured, every focus loss revalidates, whether or not the value changed;
		// a failure posts focus back to the field.
		validator.validateCIR(newCIRSum);
		if (!planModel.isCIRValidated()) {

			txtSumCIR.post(new Runnable() {
				public void run() {
					txtSumCIR.requestFocus();
				}
			});

		} else {

			if (oldSumCIR != newCIRSum && planModel.isCIRValidated()) {
				oldSumCIR = newCIRSum;

			}

		}
	}

	/**
	 * This method will be called by onFocusChange and validate DAB.
	 */
	private void validateDAB() {
		// Same pattern as validateCIR: validate, post focus back on failure, and record the sum on
		// success.
		long newDABSum = getDABSum();
		validator.validateDAB(newDABSum);
		if (!planModel.isDABValidated()) {

			txtSumDAB.post(new Runnable() {
				public void run() {
					txtSumDAB.requestFocus();
				}
			});

		} else {
			if (oldSumDab != newDABSum && planModel.isDABValidated()) {
				oldSumDab = newDABSum;

			}
		}
	}

	/**
	 * This method will be called by onFocusChange and validate TR
	 */
	private void validateTR() {
		// Same pattern for the term rider sum.
		long newTRSum = getTRSum();
		validator.validateTR(newTRSum);
		if (!planModel.isTRValidated()) {

			txtSumTR.post(new Runnable() {
				public void run() {
					txtSumTR.requestFocus();
				}
			});

		} else {

			if (oldSumTR != newTRSum && planModel.isTRValidated()) {
				oldSumTR = newTRSum;

			}

		}
	}

	/***** Getter Methods Starts ******/
	public int getPlan() {
		return this.plan;
	}

	public String getMode() {
		return spinnerMode.getSelectedItem().toString();
	}

	/**** Returns Gender Male, Female *******/
	private String getGender() {
		return spinnerCirGender.getSelectedItem().toString();
	}

	/** Service Tax **/
	public int getTax() {
		// As with the other numeric getters, an empty or non-numeric tax field gives 0.
		int tax = 0;
		try {
			tax = Integer.parseInt(etTax.getText().toString());
		} catch (NumberFormatException e) {
		}
		return tax;
	}

	/*** Child Age Main Age ***/

	public int getAge() {

		// Parses the age spinner's text; its items come from arrAge, so they are numeric.
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}

	/*** Parent Age Spinner ***/
	public int getPAge() {

		return Integer.parseInt(spinnerProAge.getSelectedItem().toString());
	}

	/*** Extra Age ***/
	public String getExtraAge() {

		return spinnerAgeExtra.getSelectedItem().toString();
	}

	/**** Rider Option DAB OR AD %& DB ****/
	private String getDabRiderOption() {

		return rider_option_spinner.getSelectedItem().toString();
	}

	/**** Loyality Bonus ****/
	private int getLoyality() {

		// An empty or non-numeric loyalty field gives 0.
		int Loyality = 0;
		try {
			Loyality = Integer.parseInt(loyality_et.getText().toString());
		} catch (Exception e) {

		}

		return Loyality;
	}

	/**
	 * Returns Name
	 * 
	 * @return sName
	 */
	private String getName() {
		String sName = "";

		// Returns an empty string when the field has no text.
		if (txtName.getText() != null) {
			sName = txtName.getText().toString();
		}

		return sName;

	}

	/**
	 * Returns Bonus amount of Plan
	 * 
	 * @return bonus
	 */

	private int getBonus() {
		// An empty or non-numeric bonus field gives 0.
		int bonus = 0;
		try {
			bonus = Integer.parseInt(txtBonus.getText().toString());
		} catch (Exception e) {

		}

		return bonus;
	}

	private int getFAB() {
		// An empty or non-numeric FAB field gives 0.
		int fab = 0;
		try {
			fab = Integer.parseInt(txtFab.getText().toString());
		} catch (Exception e) {

		}

		return fab;

	}

	private long getDABSum() {
		// An empty or non-numeric rider field counts as a sum of 0; the TR and CIR getters below
		// behave the same way.
		long sum = 0;
		try {
			sum = Long.parseLong(txtSumDAB.getText().toString());
		} catch (Exception e) {

		}
		return sum;
	}

	private long getTRSum() {
		long sum = 0;
		try {
			sum = Long.parseLong(txtSumTR.getText().toString());
		} catch (Exception e) {

		}
		return sum;
	}

	private long getCIRSum() {
		long sum = 0;
		try {
			sum = Long.parseLong(txtSumCIR.getText().toString());
		} catch (Exception e) {

		}
		return sum;
	}

	/*** Policy Duty ***/
	public String getPolicyDuty() {
		return spinnerPolicyDuty.getSelectedItem().toString();
	}

	private int getPpt() {
		// These parses throw if the spinner has no selection or a non-numeric item.
		return Integer.parseInt(spinnerPPT.getSelectedItem().toString());
	}

	private int getTerm() {
		return Integer.parseInt(spinnerTerm.getSelectedItem().toString());
	}

	private int getStlmntYr() {
		return Integer.parseInt(spinnerStlmnt.getSelectedItem().toString());
	}

	private void setDABValue(String dAB) {
		// Setting text fires the field's watcher; a value other than "0" clears its validated flag
		// again.
		txtSumDAB.setText(dAB);
	}

	private void setTRValue(String tR) {
		txtSumTR.setText(tR);
	}

	private void setCIRValue(String cIR) {
		txtSumCIR.setText(cIR);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_plan_details, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		// Opens plan details with the plan number as a string under "plan".
		case R.id.plan_details:
			Intent detailIntent = new Intent(getBaseContext(),
					PlanDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("plan", String.valueOf(plan));
			detailIntent.putExtras(bundle);
			startActivity(detailIntent);
			break;
		case android.R.id.home:
			onBackPressed();
			break;

		}
		// Every branch still falls through to the superclass.
		return super.onOptionsItemSelected(item);
	}

	/*** Events ***/
	@Override
	public void onClick(View view) {
		// calling GOBACK METHOD
		if (view.getId() == btnBack.getId()) {

			// The birth date text is checked against minAge and maxAge. If the sum has not been
			// validated, CalculateSumAssured resolves it from the chosen sum option before goBack
			// runs its checks.
			boolean isAgeValid = Utilities.isDateValidate(plan,
					getDateOfBirth(), minAge, maxAge);

			if (isAgeValid) {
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
		} else if (view.getId() == img_info.getId()) {
			Intent startActiviy = new Intent(getBaseContext(),
					PlanInfoDetails.class);
			Bundle bundle = new Bundle();
			bundle.putString("plan", String.valueOf(plan));
			startActiviy.putExtras(bundle);
			startActivity(startActiviy);
		} else if (view.getId() == btnPreview.getId()) {

			// Preview follows the same rule: the date must pass, and an unvalidated sum is
			// resolved first.
			boolean isAgeValid = Utilities.isDateValidate(plan,
					getDateOfBirth(), minAge, maxAge);

			if (isAgeValid) {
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

			// ..........Calling getPreview method
		} else if (view.getId() == dateBtn.getId()) {
			// Leads to onCreateDialog with DATE_DIALOG_ID, which builds the date picker.
			showDialog(DATE_DIALOG_ID);
		}

	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (view.getId() == btnBack.getId()) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				btnBack.setTextColor(Color.RED);

			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				btnBack.setTextColor(Color.BLACK);
			}
			// setting btnPreview back color to red.
		} else if (view.getId() == btnPreview.getId()) {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				btnPreview.setTextColor(Color.RED);

			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				btnPreview.setTextColor(Color.BLACK);
			}

		}
		// Returning false leaves the event unconsumed, so the click still reaches onClick.
		return false;
	}

	/**
	 * This event will be called on selecting value into spinners.
	 * 
	 * @param parent
	 * @param view
	 * @param pos
	 * @param id
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {

		// MODE
		if (parent.getId() == spinnerMode.getId()) {

			mode = getMode();
			this.planModel.setMode(mode);
			// Mode years and advance premium are updated only after the term spinner has a
			// selection.
			if (oldMode != mode && spinnerTerm.getSelectedItem() != null) {
				setModeYears();
				enableDisableAdvPre();
				oldMode = mode;
			}

			// TERM
		} else if (parent.getId() == spinnerTerm.getId()) {

			// Term is stored before initPPTSpinner so the PPT list is built for it; PPT, bonus and
			// FAB are then refreshed from the new lists.
			this.term = getTerm();
			planModel.setTerm(this.term);
			initPPTSpinner();
			this.ppt = getPpt();
			planModel.setPpt(this.ppt);
			setBonusValue();
			setFABValue();

			boolean isApplicable = validator.isTRApplicable();
			if (isApplicable) {
				enableDisableTR(true);
				// Clearing focus from the sum field triggers its focus-loss path, which runs
				// CalculateSumAssured when the age is validated.
				txtSumAssured.clearFocus();

			} else {
				// Setting "0" does not clear the TR flag, because the watcher ignores "0"; the CIR
				// branch below relies on the same rule.
				txtSumTR.setText("0");
				enableDisableTR(false);
			}

			isApplicable = validator.isCIRApplicable();
			if (isApplicable) {
				enableDisableCIR(true);

			} else {
				txtSumCIR.setText("0");
				enableDisableCIR(false);
			}

			if (oldTerm != this.term) {
				oldTerm = this.term;

			}

			// PWB
		} else if (parent.getId() == spinnerPWB.getId()) {
			// PWB counts as taken when the selected text is "YES", compared without case.
			boolean isChkPWBSelected = spinnerPWB.getSelectedItem().toString()
					.equalsIgnoreCase("YES");
			planModel.setChkPWBSelected(isChkPWBSelected);

			// Child Age Main Age
		} else if (parent.getId() == spinnerAge.getId()) {
			// An age change updates planModel, re-runs age validation, rebuilds terms and rider
			// options, and shows or hides the proposer fields.
			planModel.setAge(getAge());
			validateAge();
			initTermSpinner();

			addItemsToRiderSpinner(rider_option_spinner);

			updatePwbRider();
		} else if (parent.getId() == spinnerSumOption.getId()) {
			// Changing the sum option empties the entered sum and sets the resolved sum to 0.
			setSumOption();
		} else if (parent.getId() == spinnerPPT.getId()) {
			this.ppt = getPpt();
			planModel.setPpt(this.ppt);
			planModel.setTerm(this.term);
			setBonusValue();
			setFABValue();
		}

		// DAB Rider Option..............
		else if (parent.getId() == rider_option_spinner.getId()) {
			planModel.setTakenDABRider(getDabRiderOption());
			if (getDabRiderOption().equalsIgnoreCase("DAB")) {
				dab_txtV.setText("DAB");
			} else {
				dab_txtV.setText("AD & DB");
			}

		}

	}

	/**** Update PWB Rider ****/
	private void updatePwbRider() {
		// Under 18, the proposer age and PWB are available. At 18 or above they are hidden, PWB is
		// disabled and reset to its first item.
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

	/**
	 * This event will initiate in onFocusChange of Sum Assured, DAB Sum Assured
	 * and CIR Sum Assured.
	 * 
	 */
	@Override
	public void onFocusChange(View v, boolean state) {

		if (v.getId() == txtSumAssured.getId()) {

			// OnLostFocus
			if (!state && planModel.isAgeValidated()) {

				CalculateSumAssured();

			}
			// OnGetFocus
			else if (state) {

				focusedView = txtSumAssured;

			}

		} else if (v.getId() == txtSumDAB.getId()) {

			if (!state) {

				validateDAB();

			} else if (state) {

				// When the field gains focus and its sum is valid, it is rewritten from planModel.
				// The watcher then clears the flag again unless the value is "0", so the next
				// focus loss revalidates.
				if (planModel.isDABValidated()) {

					setDABValue(String.valueOf(planModel.getSumDAB()));
				}
				focusedView = txtSumDAB;

			}

		} else if (v.getId() == txtSumTR.getId()) {

			if (!state) {

				validateTR();

			} else if (state) {

				if (planModel.isTRValidated()) {

					setTRValue(String.valueOf(planModel.getSumTR()));

				}
				focusedView = txtSumTR;

			}

		} else if (v.getId() == txtSumCIR.getId()) {

			if (!state) {
				validateCIR();

			} else if (state) {

				if (planModel.isCIRValidated()) {

					setCIRValue(String.valueOf(planModel.getSumCIR()));
					// The flag is set back to true after setCIRValue, because the watcher has just
					// cleared it; the DAB and TR branches do not do this.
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
	 * Set the Sum Option
	 */
	private void setSumOption() {
		// Checks run in order "Sum", "Premium", "Maturity", so an option text containing "Sum"
		// always takes the first branch.
		if (getSumOptionValue().contains("Sum")) {
			sumHead_tv.setText(getResources().getString(
					R.string.sum_assured));

		} else if (getSumOptionValue().contains("Premium")) {
			sumHead_tv.setText(getResources().getString(R.string.premium));
		} else if (getSumOptionValue().contains("Maturity")) {
			sumHead_tv.setText(getResources().getString(
					R.string.maturity_amnt));
		}
		// Emptying the text fires the watcher first; setSumAssured(0) then replaces the unresolved
		// marker with 0.
		txtSumAssured.setText("");
		setSumAssured(0);
	}

	// Sum Assured resolved from the selected sum option
	private long sumAssured = Long.MIN_VALUE;

	/**
	 * Long.MIN_VALUE marks a sum not yet resolved. The watcher sets it on each edit, and
	 * CalculateSumAssured replaces it with the resolved value; typing 100000 under "Sum" leaves it
	 * unresolved until focus loss sets 100000.
	 */
	private long getSumAssured() {

		return sumAssured;
	}

	private void setSumAssured(long sumAssured) {
		this.sumAssured = sumAssured;
	}

	/**
	 * Returns Entered SA
	 */
	private long getEnteredSum() {
		// An empty or non-numeric entry gives 0.
		long entered_sa = 0;

		try {
			entered_sa = Long.parseLong(txtSumAssured.getText().toString());
		} catch (Exception e) {

		}
		return entered_sa;
	}

	/**
	 * This method will be called by onFocusChange Event of SumAssured Field.
	 * 
	 */
	private void CalculateSumAssured() {
		// Resolves the sum assured from the field according to the sum option. Under "Sum" the
		// entry is used as it is. Under "Premium" it is reverse-calculated. Under "Maturity" it is
		// derived from term, bonus and FAB. Each branch then validates the result.
		if (getSumOptionValue().contains("Sum")) {

			setSumAssured(getEnteredSum());
			validateSumAssured();

		} else if (getSumOptionValue().contains("Premium")) {

			// "All" is priced as Yearly. setModeYears runs before the multiplication so modeFactor
			// matches the mode.
			if (getMode().equalsIgnoreCase("All")) {
				setModeYears("Yearly");
				planModel.setMode("Yearly");
			} else {
				setModeYears(getMode());
				planModel.setMode(getMode());
			}

			planModel.setPpt(getPpt());
			// The entered instalment is turned into an annual figure: 5000 paid quarterly becomes
			// 5000 × 4 = 20000.
			planModel.setEntered_sum(getEnteredSum() * modeFactor);

			Long sum = premiumCalculator.calculateReverseSum();
			// A reverse sum at or below defVal's minimum is raised to that minimum; with a minimum
			// of 100000, a result of 80000 becomes 100000.
			setSumAssured(sum <= defVal.getSumAssuredMin() ? defVal
					.getSumAssuredMin() : sum.longValue());

			validateSumAssured();

		} else if (getSumOptionValue().contains("Maturity")) {
			long sumAssured = maturity.getSumFromMaturity(plan,
					getEnteredSum(), getTerm(), getBonus(), getFAB());

			setSumAssured(sumAssured <= defVal.getSumAssuredMin() ? defVal
					.getSumAssuredMin() : sumAssured);

			validateSumAssured();
		}
		// The FAB column and FAB field follow the resolved sum, whichever option produced it.
		planModel.setFABColumn(getSumAssured());
		setFABValue();
	}

	/**
	 * Returns premiumData
	 */
	public ArrayList<BIMData> getPremiumData() {
		return premiumData;
	}

	/**
	 * Returns the details of the plans selected for preview
	 */
	private ArrayList<String[]> getTotalPlanDetails() {
		// Builds one row of strings per entry marked for preview, numbered from 1. Term and PPT
		// are joined as "term/ppt", and the service tax taken is entry [1] of the array. Any
		// exception stops the loop and returns the rows collected so far.
		ArrayList<String[]> values = new ArrayList<String[]>();
		try {
			for (int i = 0; i < premiumData.size(); i++) {

				if (premiumData.get(i).isPreviewSelected()) {
					values.add(new String[] {

					String.valueOf(i + 1),
							String.valueOf(premiumData.get(i).getStrDate()),
							String.valueOf(premiumData.get(i).getAge()),
							String.valueOf(premiumData.get(i).getPlan()),
							String.valueOf(premiumData.get(i).getTerm()) + "/"
									+ String.valueOf(premiumData.get(i).getPpt()),
							String.valueOf(premiumData.get(i).getMode()),
							String.valueOf(premiumData.get(i).getSumAssured()),
							String.valueOf(premiumData.get(i)
									.getBasicPremium()),
							String.valueOf(premiumData.get(i).getRiderPremium()),
							String.valueOf(premiumData.get(i).getTotalPremium()),
							String.valueOf(premiumData.get(i).getSumDAB()),
							String.valueOf(premiumData.get(i).getSumTR()),
							String.valueOf(premiumData.get(i)
									.getSubYearPremium()),
							String.valueOf(premiumData.get(i).getJointLifeAge()),
							String.valueOf(premiumData.get(i).isPwbTaken()),
							String.valueOf(premiumData.get(i).getSumCIR()),
							String.valueOf(premiumData.get(i).getYieldOption()),
							String.valueOf(premiumData.get(i).getServiceTax()[1]),

					});
				}

			}
		} catch (Exception e) {
		}

		return values;
	}

	private String getDateOfBirth() {
		return txtDate.getText().toString();
	}

	/*** Date Picker ***/
	static final int DATE_DIALOG_ID = 0;

	@Override
	protected Dialog onCreateDialog(int id) {
		// The picker opens on today's date; any other id gets null.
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

	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		// when dialog box is closed, below method will be called.
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			// The selection is kept in the activity's fields before the text is formatted.
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;

			String years = String.valueOf(selectedYear);
			String months = String.valueOf(selectedMonth + 1);
			String days = String.valueOf(selectedDay);

			// month is zero-based, so month < 9 means a displayed month below 10; a selectedMonth
			// of 8 becomes "9" and then "09".
			if (month < 9) {
				months = "0" + months;
			}

			if (day < 10) {
				days = "0" + days;
			}

			// Builds dd/MM/yyyy. A birth date more than 90 days before today is accepted and
			// drives the age spinner; otherwise the field is cleared.
			String date = days + "/" + months + "/" + years;
			int diff = dateCalc.getDaysDiff(dateCalc.getCurrentDate(), date);

			if (diff > 90) {
				txtDate.setText(date);
				getProperAge();
			} else {
				txtDate.setText("");
				Toast.makeText(getApplicationContext(),
						"Please select age above 90 Days", Toast.LENGTH_SHORT)
						.show();
			}

		}
	};

	private void getProperAge() {

		// Shows a toast when the computed age is outside minAge to maxAge, but still tries to
		// select that age in the spinner.
		String age = dateCalc
				.getCurrentAge(plan, getDateOfBirth());

		if (Integer.parseInt(age) < minAge || Integer.parseInt(age) > maxAge) {
			Toast.makeText(
					getApplicationContext(),
					"Please select age between " + String.valueOf(minAge)
							+ " to " + String.valueOf(maxAge),
					Toast.LENGTH_SHORT).show();

		}

		spinnerPos = adapterAge.getPosition(age);
		spinnerAge.setSelection(spinnerPos);

	}

	/**
	 * This method will collect the premium of every mode into modePremium.
	 */

	private void getModeWisePremium() {

		// Each call starts a new list, so the six entries are always freshly computed.
		modePremium = new ArrayList<String>();
		premiumCalculator.resetPremiumCalc();
		getpremium();
	}

	public void getpremium() {
		int pre;
		// Prices Yearly, Half Yearly, Quarterly, Monthly, Monthly ECS and SSS in that order. Each
		// price gets service tax added through Utilities, and the calculator is reset after each
		// mode. modePremium therefore holds six strings in that fixed order.
		pre = getPremiumByMode("Yearly");
		yearly_pre = pre;
		modePremium.add(Utilities.getPremiumWithST(pre,
				defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();

		pre = getPremiumByMode("Half Yearly");
		halfyearly_pre = pre;
		modePremium.add(Utilities.getPremiumWithST(pre,
				defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();

		pre = getPremiumByMode("Quarterly");
		quarterly_pre = pre;
		modePremium.add(Utilities.getPremiumWithST(pre,
				defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();

		pre = getPremiumByMode("Monthly");
		monthly_pre = pre;
		modePremium.add(Utilities.getPremiumWithST(pre,
				defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();

		pre = getPremiumByMode("Monthly ECS");
		sss_pre = pre;
		modePremium.add(Utilities.getPremiumWithST(pre,
				defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();

		pre = getPremiumByMode("SSS");
		sss_pre = pre;
		modePremium.add(Utilities.getPremiumWithST(pre,
				defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();
	}

	/**
	 * This method will get return premium according to selected mode.
	 * 
	 * @param sMode
	 * @return Premium in int
	 */
	private int getPremiumByMode(String sMode) {
		int premium;
		// Leaves planModel set to sMode afterwards. Mode years are recomputed only when sMode
		// differs from oldMode.
		planModel.setMode(sMode);
		if (oldMode != sMode) {
			setModeYears(sMode);
			oldMode = sMode;
		}
		premium = premiumCalculator.getTotalPremium();
		return premium;
	}

	/**
	 * This will set years and modeFactory according to mode that is selected
	 * 
	 * @param smode
	 */
	private void setModeYears(String smode) {

		// Same table as the no-argument version, but driven by the given name instead of the
		// spinner.
		if (smode.equalsIgnoreCase("Yearly")) {
			years = 1;
			modeFactor = 1;
		} else if (smode.equalsIgnoreCase("Half Yearly")) {
			years = 0.5;
			modeFactor = 2;
		} else if (smode.equalsIgnoreCase("Quarterly")) {
			years = 0.25;
			modeFactor = 4;
		} else if (smode.equalsIgnoreCase("Monthly")) {
			years = 1.0 / 12.0;
			modeFactor = 12;
		} else if (smode.equalsIgnoreCase("Monthly ECS")) {
			years = 1.0 / 12.0;
			modeFactor = 12;
		} else if (smode.equalsIgnoreCase("SSS")) {
			years = 1.0 / 12.0;
			modeFactor = 12;
		}
		planModel.setModeYears(years);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		// Returning false leaves the editor action to the default handling.
		return false;
	}

	/**
	 * One watcher per sum field; only afterTextChanged acts, and it dispatches on the watched
	 * view's id.
	 */
	class MyTextWatcher implements TextWatcher {
		private View view;

		public MyTextWatcher(View view) {
			this.view = view;
		}

		@Override
		public void afterTextChanged(Editable arg0) {

			if (view.getId() == txtSumAssured.getId()) {

				// Any edit to the sum field invalidates it and marks the resolved sum unknown;
				// validation then waits for focus loss or a button press.
				planModel.setSAValidated(false);
				sumAssured = Long.MIN_VALUE;
				isSumInitlized = true;
				if (getSumAssured() >= defVal.getSumAssuredMin()) {
					validateSumAssured();
				}

			} else if (view.getId() == txtSumDAB.getId()) {
				// A value of exactly "0" leaves the flag untouched, so rider fields zeroed by code
				// stay valid.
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

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

	}

	@Override
	protected void onDestroy() {
		// cancel(false) lets a running doInBackground finish, but AsyncTask then calls onCancelled
		// instead of onPostExecute, which detaches the activity.
		if (wsTask != null) {
			wsTask.cancel(false);
		}
		if (myPd_ring != null && myPd_ring.isShowing()) {
			myPd_ring.dismiss();
		}
		// The static dialog reference is cleared so a later instance of the screen starts without
		// it.
		myPd_ring = null;
		super.onDestroy();
	}

	/**
	 * Being a static nested class, it refers to the activity only through the field set by attach,
	 * which onCancelled clears.
	 */
	public static class WSTask extends AsyncTask<Void, Integer, Void> {
		private boolean isFinished;
		private Mb_948 activity = null;
		private String exception = null;
		private Intent intent = null;

		/**
		 * Method used to attach
		 * 
		 * @param activity
		 */
		public void attach(Mb_948 activity) {
			this.activity = activity;
		}

		/**
		 * Method used to detach
		 */
		public void detach() {
			this.activity = null;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before the background work; the dialog can be cancelled by the
			// user.
			myPd_ring = ProgressDialog.show(activity, "Please wait",
					"Calculation in Process....", true);

			myPd_ring.setCancelable(true);
			myPd_ring.setInverseBackgroundForced(true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs on a worker thread. It builds the IdeaMixActivity intent, computes the preview
			// data, and packs the static plan lists, mode premiums and medical text under fixed
			// keys.
			intent = new Intent(activity, IdeaMixActivity.class);
			exception = calculatePreviewData(activity, intent);
			Bundle bun = new Bundle();
			bun.putStringArrayList("planlist", myPlanArray);
			bun.putStringArrayList("planNolist", myPlanNoArray);
			bun.putStringArrayList("modePrem", modePremium);
			bun.putString("medical", medical_reqired);
			bun.putString("agntCpy", "true");

			intent.putExtra("plansDetails", activity.getTotalPlanDetails());
			intent.putExtra("bundle", bun);
			return null;
		}

		/**
		 * Called when thread is finished executing
		 * 
		 * @param result
		 *            result returned the operation
		 */
		@Override
		protected void onPostExecute(Void result) {
			// Back on the UI thread: the dialog is dismissed, then either the error message is
			// shown or IdeaMixActivity is started.
			super.onPostExecute(result);
			
			setFinished();

			// dismiss the progressdialog
			myPd_ring.dismiss();

			if (exception != null) {
				CustomAlert.getAlert(exception, activity);
			} else {

				activity.startActivity(intent);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			detach();
		}

		/**
		 * @return the isFinished
		 */
		public boolean isFinished() {
			return isFinished;
		}

		/**
		 * Marks the task as finished
		 */
		public void setFinished() {
			this.isFinished = true;
		}

	}

	/**
	 * This method will be called to calculate the presentation data of the
	 * plan entered by the user.
	 * 
	 * @param mainClass
	 * @param i
	 * @return error message, or null when the calculation succeeded.
	 */
	private static String calculatePreviewData(Mb_948 mainClass, Intent i) {
		// The default message is returned when premiumData is empty. The model is built from the
		// first entry's name and age. A positive result from calculateSpecificPlan counts as
		// success: the model goes into the intent under "bun"/"model" and null is returned.
		String errorMsg = "Please Fill Full Details for Plan Presentation!";

		if (!mainClass.getPremiumData().isEmpty()) {
			Bundle bun = new Bundle();
			IdeaMixModel im = new IdeaMixModel(mainClass.getPremiumData()
					.get(0).getName(), mainClass.getPremiumData().get(0)
					.getAge());
			String DB_NAME = "/data/data/" + mainClass.getPackageName()
					+ "/databases/";
			calculator = new IdeaMixCalculator(mainClass.getApplicationContext(),DB_NAME,
					mainClass.getPremiumData(), im);

			if (calculator.calculateSpecificPlan() > 0) {

				bun.putSerializable("model", im);
				i.putExtra("bun", bun);
				errorMsg = null;
			} else {
				errorMsg = "Please Correct your Values.";
			}

		}

		return errorMsg;

	}

}
