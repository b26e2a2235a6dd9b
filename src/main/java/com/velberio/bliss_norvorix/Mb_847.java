/*
 * Collects one applicant's inputs for a single insurance plan, validates them and either returns
 * them to the calling screen or opens a preview. Spinner, focus and text callbacks push each input
 * into a shared PlanModel, which the DefaultValues, PlanValidator and PremiumCalculator objects
 * built in onCreate all read and update. Sum fields are validated when they lose focus, and the
 * sum assured may be typed directly or derived backwards from a premium or a maturity amount. Back
 * packs a BIMData into the result and finishes; Preview computes premiums for every payment mode
 * and hands the data to a background task that starts IdeaMixActivity.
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
 * Acts as the one listener for its own widgets; each callback branches on the id of the view or
 * spinner, so a widget that matches no branch is ignored.
 */
public class Mb_847 extends Activity implements View.OnFocusChangeListener, AdapterView.OnItemSelectedListener,
		View.OnTouchListener, View.OnClickListener, TextView.OnEditorActionListener {

	private EditText txtName, txtSumAssured, txtSumDAB, txtSumTR, txtSumCIR,
			txtDate, txtBonus, txtFab;

	private Spinner spinnerMode, spinnerTerm, spinnerStlmnt, spinnerPPT,
			spinnerAPYear, spinnerPreCount, spinnerPWB, spinnerAge, spinnerCirGender, spinnerPolicyDuty, spinnerAgeExtra,
			spinnerSumOption;
	/**
	 * Written by getMedicalReq and read by WSTask, which as a static nested class reaches it
	 * without an activity reference.
	 */
	private static String medical_reqired;
	private ImageButton dateBtn;

	private CheckBox chkContinuation;

	private Button btnBack, btnPreview;

	private ArrayAdapter<String> adapterAge;
	private String[] arrAge;
	private EditText etTax;
	private LinearLayout linLayoutTax;

	private LinearLayout ad_db_ll,policyDuty_ll;

	private TextView Loyality_txt;

	private DefaultValues defVal;
	private PlanValidator validator;
	private PlanModel planModel;
	private PremiumCalculator premiumCalculator;
	private DateCalc dateCalc;
	private GetMaturity maturity;

	/**
	 * Replaced on every onCreate and passed to the preview as the plan name and plan number lists;
	 * each holds one entry.
	 */
	private static ArrayList<String> myPlanArray;
	private static ArrayList<String> myPlanNoArray;

	/**
	 * Six premium strings, one per payment mode, in the fixed order used by getpremium.
	 */
	private static ArrayList<String> modePremium;

	/**
	 * Shared with WSTask, which creates it in onPreExecute and dismisses and clears it in
	 * onPostExecute.
	 */
	private static ProgressDialog myPd_ring = null;

	private Bundle bundle;
	private TextView dab_txtV, sumHead_tv, plan_tv, genderHead_tv;
	private Spinner rider_option_spinner;

	private TableLayout loyality_tbl, bonus_tl;
	private EditText loyality_et;
	/**
	 * Last sum field that gained focus; goBack and getPreview clear its focus so its lose-focus
	 * validation runs before values are read.
	 */
	private View focusedView;
	private ArrayList<BIMData> premiumData;
	private MedicalReq medical_req;
	private ImageView img_info;

	protected boolean isSumInitlized;
	private int minAge, maxAge;

	private int spinnerPos;

	/**
	 * Starts at -1 so the first sum assured checked always counts as a change; the rider sums
	 * below follow the same rule.
	 */
	private long oldSumAssured = -1;

	/**
	 * term and ppt cache the last spinner picks; the *_pre fields keep the per-mode totals from
	 * the latest getpremium run.
	 */
	private int plan,oldTerm = -1,term = 0,ppt = 0,yearly_pre = 0,halfyearly_pre = 0,quarterly_pre = 0,monthly_pre = 0,sss_pre = 0;
	private long oldSumDab = -1, oldSumTR = -1, oldSumCIR = -1;
	private String oldMode = "", mode;
	/**
	 * Long.MIN_VALUE marks a sum not yet computed; only CalculateSumAssured and setSumOption
	 * replace it, never the text field directly.
	 */
	private long sumAssured=Long.MIN_VALUE;
	/**
	 * years is the fraction of a year per instalment and modeFactor the instalments per year, both
	 * set by setModeYears.
	 */
	private double years=1;
	private int modeFactor=1;
	private static IdeaMixCalculator calculator;

	/**
	 * Builds the age labels from the inclusive range in defVal; for example minAge 18 and maxAge
	 * 20 give {"18","19","20"}. It must run before initFields, which wraps arrAge in adapterAge.
	 */
	private void initArrays() {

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
		spinnerPWB.setVisibility(View.GONE);
		
		spinnerCirGender = (Spinner) findViewById(R.id.cir_gender_spinner);
		spinnerCirGender.setVisibility(View.VISIBLE);
		
		dab_txtV = (TextView) findViewById(R.id.dab_txtV);
		genderHead_tv = (TextView) findViewById(R.id.pwb_txtV);
		genderHead_tv.setText(getString(R.string.gender));
		
		linLayoutTax = (LinearLayout) findViewById(R.id.tax_ll);
		etTax = (EditText) findViewById(R.id.tax_edit_text);
		etTax.setText(String.valueOf(30));
		
		Loyality_txt = ((TextView)findViewById(R.id.Loyality_txt));
		Loyality_txt.setText("Loyality Addition");
		
		spinnerStlmnt = (Spinner) findViewById(R.id.stlmnt_spinner);
		spinnerSumOption = (Spinner) findViewById(R.id.sumOption_spinner);

		spinnerPolicyDuty = (Spinner) findViewById(R.id.policyDuty_spinner);
		spinnerPolicyDuty.setEnabled(false);
		
		ad_db_ll = (LinearLayout) findViewById(R.id.ad_db_ll);
		ad_db_ll.setVisibility(View.VISIBLE);
		
		policyDuty_ll = (LinearLayout) findViewById(R.id.policyDuty_ll);
		policyDuty_ll.setVisibility(View.VISIBLE);
		
		loyality_et = (EditText) findViewById(R.id.Loyality_etxt);
		loyality_et.setTextColor(Color.BLACK);
		loyality_et.setText("100");

		loyality_tbl = (TableLayout) findViewById(R.id.loyality_tbl);
		loyality_tbl.setVisibility(View.VISIBLE);
		
		bonus_tl = (TableLayout) findViewById(R.id.bonus_tl);
		bonus_tl.setVisibility(View.GONE);
		
		sumHead_tv = (TextView) findViewById(R.id.sum_txtv);
		rider_option_spinner = (Spinner) findViewById(R.id.rider_option_spinner);

		// Spinner positions in adapterAge match ages offset by minAge, which getProperAge and
		// enableDisabeAge rely on when they look up an age string.
		adapterAge = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrAge);

		adapterAge
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		ArrayAdapter<String> dataAdapterMode = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, defVal.getPlanModes());

		// Drop down layout style - list view with radio button
		dataAdapterMode
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// attaching data adapter to spinner
		spinnerAge.setAdapter(adapterAge);
		spinnerMode.setAdapter(dataAdapterMode);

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
		txtBonus.setText("0");
		txtFab = (EditText) findViewById(R.id.fab_etxt);
		txtFab.setText("0");
		chkContinuation.setFocusable(false);
		chkContinuation.setFocusableInTouchMode(false);
		btnBack = (Button) findViewById(R.id.button1);
		btnPreview = (Button) findViewById(R.id.preview_btn);

	}

	private void addListeners() {

		// Each watcher keeps its field so the single afterTextChanged can tell which sum changed.
		txtSumAssured.addTextChangedListener(new MyTextWatcher(txtSumAssured));
		txtSumDAB.addTextChangedListener(new MyTextWatcher(txtSumDAB));
		txtSumTR.addTextChangedListener(new MyTextWatcher(txtSumTR));
		txtSumCIR.addTextChangedListener(new MyTextWatcher(txtSumCIR));

		// spinnerAgeExtra, spinnerPolicyDuty and spinnerCirGender get no listener; their values
		// are only read through getters when the form is submitted.
		spinnerTerm.setOnItemSelectedListener(this);
		spinnerPPT.setOnItemSelectedListener(this);
		spinnerMode.setOnItemSelectedListener(this);
		spinnerAPYear.setOnItemSelectedListener(this);
		spinnerPreCount.setOnItemSelectedListener(this);
		spinnerPWB.setOnItemSelectedListener(this);
		spinnerAge.setOnItemSelectedListener(this);
		spinnerSumOption.setOnItemSelectedListener(this);
		rider_option_spinner.setOnItemSelectedListener(this);
		spinnerStlmnt.setOnItemSelectedListener(this);
		

		txtSumAssured.setOnFocusChangeListener(this);
		txtSumDAB.setOnFocusChangeListener(this);
		txtSumTR.setOnFocusChangeListener(this);
		txtSumCIR.setOnFocusChangeListener(this);
		txtDate.setOnFocusChangeListener(this);

		dateBtn.setOnClickListener(this);

		img_info.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnPreview.setOnClickListener(this);

		// Touch listeners only recolour the buttons; clicks still reach onClick.
		btnBack.setOnTouchListener(this);
		btnPreview.setOnTouchListener(this);

		chkContinuation.setOnClickListener(this);
	}

	/**
	 * Clears a validated flag on planModel whenever a sum field is edited, so the value must pass
	 * validation again before Back or Preview accept it.
	 */
	class MyTextWatcher implements TextWatcher {

		private View view;

		public MyTextWatcher(View view) {
			this.view = view;
		}

		public void afterTextChanged(Editable s) {

			if (view.getId() == txtSumAssured.getId()) {
				planModel.setSAValidated(false);
				// Discards the derived sum so CalculateSumAssured has to compute it again from the
				// new text.
				sumAssured=Long.MIN_VALUE;
				isSumInitlized = true;
				if(getSumAssured()>=defVal.getSumAssuredMin())
				validateSumAssured();				
			} else if (view.getId() == txtSumDAB.getId()) {

				// A rider sum of exactly "0" keeps its current flag, so clearing a rider to zero
				// does not force a new validation.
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
	 * The order matters: planModel is built before the objects that take it, initArrays before
	 * initFields (which needs arrAge), and listeners are attached before enableDisabeAge changes
	 * the age selection so that change is handled.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.form);

		// The caller must pass a Bundle under "bundle"; enableDisabeAge and enableDisableButton
		// read flags from it.
		bundle = getIntent().getBundleExtra("bundle");

		plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
		plan_tv.setText("847 (Jeevan Shiromani)");
		plan = 847;
		myPlanArray = new ArrayList<String>();
		myPlanNoArray = new ArrayList<String>();
		myPlanArray.add("847 (Jeevan Shiromani)");
		myPlanNoArray.add("847");

		String dataBasePath = "/data/data/" + getPackageName()
				+ "/databases/";
		String tableName = "RATES_847";
		String CIRTable = "CIR_847";
		String TRTable = "TR_847";
		String CriticalTable = "CRITICAL_PWB";
		String AgeTable = "SLRIDERMAS";
		String PlanTable = "PLANS";
		String rebatetable = "REBATE";

		// This one PlanModel is shared state: defVal, validator and premiumCalculator all receive
		// it, and the form's callbacks keep writing into it.
		planModel = new PlanModel(tableName, CIRTable, TRTable,CriticalTable,AgeTable, PlanTable,rebatetable,dataBasePath, plan);

		defVal = new ValuesPlan_14(this.getApplicationContext(),dataBasePath, planModel);

		validator = new PlanValidator(this.getApplicationContext(),planModel, defVal);

		premiumCalculator = new PremiumCalculator(this.getApplicationContext(), defVal, planModel, validator);

		dateCalc = new DateCalc();
		medical_req = new MedicalReq();
		maturity = new GetMaturity(getApplicationContext(), dataBasePath);
		initArrays();
		initFields();
		addListeners();

		enableDisabeAge(bundle);
		enableDisableButton(bundle);

	}

	/**
	 * Returns the current entries to the caller; the model is filled only when the sum assured and
	 * age are valid and the sum is non-zero, otherwise a toast is shown and the screen stays open.
	 */
	private void goBack() {

		// Clearing focus fires onFocusChange with hasFocus false, which validates the field being
		// left before its values are read. focusedView is set only when a sum field gains focus,
		// so nothing is cleared when none of them has had focus yet.
		if (focusedView != null)
			focusedView.clearFocus();

		planModel.setPpt(getPpt());
		planModel.setAgeExtra(getExtraAge());
		planModel.setPolicyDuty(getPolicyDuty());
		
		Bundle bundle = new Bundle();
		BIMData bimData = new BIMData();
		Intent intent = new Intent();

		if (planModel.isSAValidated() && planModel.isAgeValidated()
				&& getSumAssured()!=0 ) {

			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());
			planModel.setGender(getGender());

			planModel.setTakenDABRider(getDabRiderOption());
			planModel.setTerm(getTerm());
			planModel.setPpt(getPpt());
			
			// A CIR sum under the plan minimum resets the calculator before initBundle reads
			// premiums from it.
			if (getCIRSum() < defVal.getCIRMin())
				premiumCalculator.resetPremiumCalculator();

			initBundle(bimData);

			bundle.putSerializable("bim", bimData);
			intent.putExtra("bundle", bundle);
			// The result code is RESULT_CANCELED even on success; the caller gets the BIMData
			// under "bim" inside the "bundle" extra.
			setResult(RESULT_CANCELED, intent);
			finish();
		} else {
			Toast.makeText(getApplicationContext(),
					"Some values are Invalid.Enter right values.",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Runs the preview: fixes the mode, refreshes the model from every spinner, works out medical
	 * requirements, then builds one BIMData and starts WSTask. If the sum assured, TR or CIR flag
	 * is not valid it returns without a message.
	 */
	private void getPreview() {
		System.gc();
		if (focusedView != null)
			focusedView.clearFocus();
		
		// Uses the spinner's mode so years and modeFactor match it before initBundle stores
		// modeFactor.
		setModeYears();
		planModel.setMode(getMode());
		
		premiumCalculator.resetPremiumCalc();
		
		planModel.setTakenDABRider(getDabRiderOption());				
		planModel.setTerm(getTerm());
		planModel.setPpt(getPpt());
		planModel.setAgeExtra(getExtraAge());
		planModel.setPolicyDuty(getPolicyDuty());
		
		getMedicalReq();
		
		BIMData bimData = new BIMData();

		if (planModel.isSAValidated() && planModel.isTRValidated()
				&& planModel.isCIRValidated()) {
			
			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());
			planModel.setGender(getGender());
			
			// A sum of 0 is what setSumOption leaves behind, so switching the sum option without
			// entering a value lands here.
			if(getSumAssured()!=0) {
			initBundle(bimData);

			getModeWisePremium();
			// Static setter, so the limit applies to every BIMData rather than this instance only.
			BIMData.setTaxLimit(45000);

			premiumData = new ArrayList<BIMData>();
			premiumData.add(bimData);

			// The task needs the activity attached before execute because onPreExecute shows its
			// dialog on it.
			WSTask task = new WSTask();
			task.attach(this);
			task.execute();
			}else{
				Toast.makeText(getApplicationContext(), "Sum Assured Value Should Not be Zero.", Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Copies form values and calculator results into bimData. Rider premium is the calculator's
	 * rider premium plus its RWB premium, rounded to an int.
	 */
	private void initBundle(BIMData bimData) {
		planModel.setSumDAB(getDABSum());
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
		bimData.setRiderPremium((int) Math.round(premiumCalculator
				.getRiderPremium() + premiumCalculator.getPremiumRWB()));
		// The calculator is reset before the total and again before the sub-year premium, so each
		// getter starts from a reset calculator.
		premiumCalculator.resetPremiumCalculator();
		bimData.setTotalPremium(premiumCalculator.getTotalPremium());
		premiumCalculator.resetPremiumCalculator();
		bimData.setSubYearPremium(premiumCalculator.getSubYearPremium());
		bimData.setSecondPremium(bimData.getSubYearPremium());
		bimData.setDAB_TYPE(getDabRiderOption());
		bimData.setBonus(getBonus());
		bimData.setFab(getFAB());
		bimData.setStlmntYr(getStlmntYr());
		bimData.setSumDAB((int) planModel.getSumDAB());
		bimData.setSumTR((int) planModel.getSumTR());
		BIMData.setTax(getTax());
		// Read before getModeWisePremium below, which changes modeFactor while it walks the six
		// modes.
		bimData.setModeFactor(modeFactor);
		bimData.setDabPremium((int) CustomMath.round(premiumCalculator.getPremiumDAB(), 0));
		bimData.setCirPremium((int) CustomMath.round(premiumCalculator.getPremiumCIR(), 0));
		bimData.setTrPremium((int) CustomMath.round(premiumCalculator.getPremiumTermRider(), 0));
		getModeWisePremium();
		bimData.setModeWisePremium(modePremium);

	}

	/**
	 * Asks MedicalReq for requirements from plan, sum assured, TR sum and age; the age is passed
	 * for both age arguments.
	 */
	private void getMedicalReq() {

		medical_reqired = medical_req.MedicalRequirements(plan, String
				.valueOf(getSumAssured()),
				String.valueOf(getTRSum()),
				String.valueOf(getAge()),
				String.valueOf(getAge()));

		// A result of one character or less is shown as "N/A".
		if (medical_reqired.length() <= 1) {

			medical_reqired = "N/A";
		}
		}

	/**
	 * Asks defVal for the PPT choices that fit the current model and swaps in a new adapter.
	 */
	private void initPPTSpinner() {
		defVal.setPpt();
		String[] arrPPT = defVal.getPpt();

		ArrayAdapter<String> adapterPPT = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrPPT);
		adapterPPT
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// A new adapter makes the spinner report its first item as selected, which runs the PPT
		// branch of onItemSelected.
		spinnerPPT.setAdapter(adapterPPT);

	}

	/**
	 * The mode is copied to planModel first because defVal.setTerms works from the model.
	 */
	private void initTermSpinner() {
		planModel.setMode(getMode());
		defVal.setTerms();
		String[] arrTerm = defVal.getTerms();

		ArrayAdapter<String> adapterTerm = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrTerm);
		adapterTerm
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// As with the PPT spinner, the new adapter leads to the term branch of onItemSelected,
		// which in turn rebuilds the PPT spinner.
		spinnerTerm.setAdapter(adapterTerm);

	}

	/**
	 * Offers rider choices by age: above 55 only "DAB", otherwise "AD & DB" and "DAB". For example
	 * age 56 gives a single choice and age 55 gives two.
	 */
	private void addItemsToRiderSpinner(Spinner riderSpinner) {

		List<String> list = new ArrayList<String>();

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
		riderSpinner.setAdapter(dataAdapter);

	}
	/**
	 * Maps the spinner's mode to instalment length and count; for example "Quarterly" gives years
	 * 0.25 and modeFactor 4, and all three monthly kinds give 1/12 and 12. A mode matching none of
	 * these keeps the previous values.
	 */
	private void setModeYears(){
		String mode=spinnerMode.getSelectedItem().toString();

		if(mode.equalsIgnoreCase("Yearly")){
			years=1;	
			modeFactor=1;
		}
		else
			if(mode.equalsIgnoreCase("Half Yearly")){
				years=0.5;
				modeFactor=2;
			}
			else
				if(mode.equalsIgnoreCase("Quarterly")){
					years=0.25;
					modeFactor=4;
				}
				else
					if(mode.equalsIgnoreCase("Monthly")){
						years=0.08333333333333333;
						modeFactor=12;
					}
					else
						if(mode.equalsIgnoreCase("Monthly ECS")){
							years=0.08333333333333333;
							modeFactor=12;
						}
						else
							if(mode.equalsIgnoreCase("SSS")){
								years=0.08333333333333333;
								modeFactor=12;
							}
		planModel.setModeYears(years);
	}
	/**
	 * When the caller marks the plan as added, the age and name from the bundle are applied and
	 * both fields locked; otherwise both stay editable.
	 */
	private void enableDisabeAge(Bundle bundle) {

		boolean plan_added = bundle.getBoolean("PLAN_ADDED");

		if (plan_added) {

			try {
				int tempAge = bundle.getInt("AGE");
				// getPosition returns -1 for an age string not in the adapter; any exception here
				// is printed and the fields are still locked below.
				int position = ((ArrayAdapter<String>) spinnerAge.getAdapter()).getPosition(String.valueOf(tempAge));

				spinnerAge.setSelection(position);

				txtName.setText(bundle.getString("NAME"));

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		spinnerAge.setEnabled(!plan_added);

		txtName.setEnabled(!plan_added);
		txtName.setFocusable(!plan_added);
		txtName.setFocusableInTouchMode(!plan_added);
	}

	/**
	 * A plan-specific launch hides Back and shows Preview and the tax field instead.
	 */
	private void enableDisableButton(Bundle bundle) {

		if (this.bundle.getBoolean("PLAN_SPECIFIC")) {
			btnBack.setVisibility(View.GONE);
			btnPreview.setVisibility(View.VISIBLE);
			linLayoutTax.setVisibility(View.VISIBLE);
		}
	}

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

	/**
	 * Disabling the DAB sum also disables the policy-duty spinner.
	 */
	private void enableDisableDAB(boolean flag) {
		txtSumDAB.setEnabled(flag);
		txtSumDAB.setFocusable(flag);
		txtSumDAB.setFocusableInTouchMode(flag);
		spinnerPolicyDuty.setEnabled(flag);
	}

	/**
	 * Advance-premium controls are enabled only when the mode text is exactly "YEARLY" or "HALF
	 * YEARLY"; any other text, including another letter case, disables them. The count is reset to
	 * 0 only in the enabled branch.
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
	 * Returns today's date as day/month/year without zero padding, unlike the padded format the
	 * date picker writes.
	 */
	public String getDate() {

		Calendar cal = GregorianCalendar.getInstance();
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int month = cal.get(Calendar.MONTH);
		int year = cal.get(Calendar.YEAR);
		return day + "/" + (month + 1) + "/" + year;
	}

	/**
	 * Validates the cached sum assured only when it differs from the last accepted value and a
	 * term is selected. On success the rider fields are enabled per planModel, all rider flags set
	 * valid, the FAB refreshed and the sum remembered; an unchanged sum is simply marked valid
	 * again.
	 */
	private void validateSumAssured() {

		long newSumAssured = getSumAssured();
		if (oldSumAssured != newSumAssured && (spinnerTerm.getSelectedItem()!=null)) {
			validator.validateSumAssured(newSumAssured);
			if (!planModel.isSAValidated()) {
				// Focus is requested in a posted Runnable so it happens after the focus change now
				// in progress, sending the user back to the rejected field.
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
				planModel.setFABColumn(newSumAssured);
				planModel.setDABValidated(true);
				planModel.setTRValidated(true);
				planModel.setCIRValidated(true);
				setFABValue();

				oldSumAssured = newSumAssured;
			}
		} else if (oldSumAssured == newSumAssured) {
			planModel.setSAValidated(true);
		}
	}

	/**
	 * Resets defVal's bonus for the current model and shows it; the term and PPT branches call
	 * this after updating the model.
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
	 * Re-validates age, then enables each rider field from planModel's enable flags; each
	 * validated flag is read and written back so the toggle keeps its value.
	 */
	private void validateAge() {
		validator.validateAge(getAge());
		enableDisableDAB(planModel.isEnableDAB());
		boolean state = planModel.isDABValidated();
		planModel.setDABValidated(state);

		state = planModel.isTRValidated();
		enableDisableTR(planModel.isEnableTR());
		planModel.setTRValidated(state);

		state = planModel.isCIRValidated();
		enableDisableCIR(planModel.isEnableCIR());
		planModel.setCIRValidated(state);
	}

	/**
	 * On failure focus returns to the CIR field; on success the value is remembered as the last
	 * accepted CIR.
	 */
	private void validateCIR() {
		long newCIR = getCIRSum();
		validator.validateCIR(newCIR);
		if (!planModel.isCIRValidated()) {
			txtSumCIR.post(new Runnable() {
				public void run() {
					txtSumCIR.requestFocus();
				}
			});
		} else if (oldSumCIR != newCIR && planModel.isCIRValidated()) {
			oldSumCIR = newCIR;
		}
		// A CIR of 0 puts the PWB spinner back on its first item, matching the rule in the PWB
		// branch of onItemSelected.
		if (newCIR == 0)
			spinnerPWB.setSelection(0);

	}

	/**
	 * Same pattern as validateCIR for the DAB sum: reject by refocusing, accept by remembering the
	 * value.
	 */
	private void validateDAB() {
		long newDAB = getDABSum();
		validator.validateDAB(newDAB);
		if (!planModel.isDABValidated()) {
			txtSumDAB.post(new Runnable() {

				public void run() {
					txtSumDAB.requestFocus();
				}
			});
		} else if (oldSumDab != newDAB && planModel.isDABValidated()) {
			oldSumDab = newDAB;
		}
	}

	private void validateTR() {
		long newTR = getTRSum();
		validator.validateTR(newTR);
		if (!planModel.isTRValidated()) {
			txtSumTR.post(new Runnable() {
				public void run() {
					txtSumTR.requestFocus();
				}
			});
		} else if (oldSumTR != newTR && planModel.isTRValidated()) {
			oldSumTR = newTR;
		}
	}

	// All getters Setters starts from here

	public int getPlan() {

		return plan;

	}

	/**
	 * This Method returns Mode of Payment By User as String.
	 * 
	 * @return Mode
	 */
	public String getMode() {

		return spinnerMode.getSelectedItem().toString();

	}

	private String getGender() {
		
		return spinnerCirGender.getSelectedItem().toString();
	}

	public int getTax() {

		// Like the other guarded getters, empty or non-numeric text counts as 0.
		int tax = 0;
		try {
			tax = Integer.parseInt(etTax.getText().toString());
		} catch (Exception ex) {
		}
		return tax;

	}

	/**
	 * This Method returns Age as Integer.
	 * 
	 * @return Age
	 */
	public int getAge() {

		// Needs a selected age; the item text must be a whole number or parseInt throws.
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());

	}

	

	public String getExtraAge() {
		return spinnerAgeExtra.getSelectedItem().toString();
	}
	private String getDabRiderOption() {

		return rider_option_spinner.getSelectedItem().toString();

	}

	private int getLoyality() {

		int loyality = 0;

		try {

			loyality = Integer.parseInt(loyality_et.getText().toString());

		} catch (Exception ex) {
		}

		return loyality;

	}

	private String getName() {

		// A null text yields an empty name.
		return txtName.getText() != null ? txtName.getText().toString() : "";

	}

	private int getBonus() {

		int bonus = 0;

		try {

			bonus = Integer.parseInt(txtBonus.getText().toString());

		} catch (Exception ex) {
		}

		return bonus;
	}

	private int getFAB() {

		int fab = 0;

		try {

			fab = Integer.parseInt(txtFab.getText().toString());

		} catch (Exception ex) {
		}

		return fab;
	}

	private long getDABSum() {
		long sum = 0;
		try {
			sum = Long.parseLong(txtSumDAB.getText().toString());
		} catch (Exception ex) {
		}

		return sum;
	}

	private long getTRSum() {
		long sum = 0;
		try {
			sum = Long.parseLong(txtSumTR.getText().toString());
		} catch (Exception ex) {
		}

		return sum;
	}

	private long getCIRSum() {
		long sum = 0;
		try {
			sum = Long.parseLong(txtSumCIR.getText().toString());
		} catch (Exception ex) {
		}
		return sum;
	}
	
	/**
	 * This Method returns Policy Duty as String.
	 * 
	 * @return Policy Duty
	 */
	public String getPolicyDuty() {

		return spinnerPolicyDuty.getSelectedItem().toString();

	}

	/**
	 * This Method returns Premium Payment term as int.
	 * 
	 * @return PPT in Years
	 */
	private int getPpt() {

		// Like getTerm and getStlmntYr, needs a selection whose text is a whole number.
		return Integer.parseInt(spinnerPPT.getSelectedItem().toString());

	}

	/**
	 * This Method returns Term as int.
	 * 
	 * @return term in Years
	 */
	private int getTerm() {

		return Integer.parseInt(spinnerTerm.getSelectedItem().toString());

	}

	/**
	 * This Method returns Settlement Year as int.
	 * 
	 * @return Settlement year in Years
	 */
	private int getStlmntYr() {

		return Integer.parseInt(spinnerStlmnt.getSelectedItem().toString());

	}


	private void setDABValue(String sum) {

		txtSumDAB.setText(sum);
	}

	private void setTRValue(String sum) {

		txtSumTR.setText(sum);
	}

	private void setCIRValue(String sum) {

		txtSumCIR.setText(sum);
	}

	// All getters and setters ends here

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_plan_details, menu);
		return true;
	}

	/**
	 * Plan details opens PlanDetailActivity with the plan number as a string; the home button acts
	 * as Back.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		if (id == R.id.plan_details) {

			Intent i = new Intent(getBaseContext(), PlanDetailActivity.class);

			Bundle bundle = new Bundle();
			bundle.putString("plan", String.valueOf(plan));
			i.putExtras(bundle);
			startActivity(i);

		} else if (id == android.R.id.home) {

			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Back and Preview first check the date of birth against minAge and maxAge; if the sum assured
	 * is not yet valid it is computed from the current sum option before continuing.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == btnBack.getId()) {

			if (Utilities
					.isDateValidate(plan, getDateOfBirth(), minAge, maxAge)) {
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

			Bundle bundle = new Bundle();
			bundle.putString("plan", String.valueOf(plan));
			intent.putExtras(bundle);
			startActivity(intent);
		} else if (v.getId() == btnPreview.getId()) {

			if (Utilities
					.isDateValidate(plan, getDateOfBirth(), minAge, maxAge)) {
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

			// Shows the dialog built in onCreateDialog for this id.
			showDialog(DATE_DIALOG_ID);

		}
	}

	// Touch Listener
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
		// Returning false leaves the event unconsumed, so the click listener still fires.
		return false;
	}

	// Spinner Listeners

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		// Mode changes update the model at once, but instalment values and advance-premium
		// controls change only once a term is selected.
		if (parent.getId() == spinnerMode.getId()) {

			mode = getMode();
			planModel.setMode(mode);

			if (oldMode != mode && (spinnerTerm.getSelectedItem() != null)) {
					setModeYears();
					enableDisableAdvPre();
					oldMode = mode;
			}

		}
		else if (parent.getId() == spinnerTerm.getId()) {

			// A new term rebuilds the PPT choices, refreshes bonus and FAB, and turns the TR and
			// CIR fields on or off by applicability; a field turned off is set to "0", which the
			// watcher leaves valid.
			term = getTerm();
			planModel.setTerm(term);
			initPPTSpinner();
			ppt = getPpt();
			planModel.setPpt(ppt);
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

			// "YES" is accepted only with a non-zero CIR sum; otherwise the spinner goes back to
			// its first item and PWB stays off.
			boolean pwb = false;

			if (spinnerPWB.getSelectedItem().toString()
					.equalsIgnoreCase("YES")) {

				if (getCIRSum() == 0)
					spinnerPWB.setSelection(0);
				else
					pwb = true;
			}

			planModel.setChkPWBSelected(pwb);

		} else if (parent.getId() == spinnerAge.getId()) {

			// The age goes into the model before validation so validateAge, the term list and the
			// rider choices all use the new age.
			planModel.setAge(getAge());
			validateAge();
			initTermSpinner();
			addItemsToRiderSpinner(rider_option_spinner);
			
		} else if (parent.getId() == spinnerSumOption.getId()) {

			setSumOption();

		} else if (parent.getId() == spinnerPPT.getId()) {
			// Uses the cached term field rather than reading the term spinner again.
			ppt = getPpt();
			planModel.setPpt(ppt);
			planModel.setTerm(term);
			setBonusValue();
			setFABValue();

		}else if (parent.getId() == rider_option_spinner.getId()) {

			// The heading over the DAB sum follows the rider choice; anything other than "DAB"
			// shows "AD & DB".
			planModel.setTakenDABRider(getDabRiderOption());

			if (getDabRiderOption().equalsIgnoreCase("DAB")) {
				dab_txtV.setText("DAB");
			} else {
				dab_txtV.setText("AD & DB");
			}
		}
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returning false lets the default editor action run.
		return false;
	}

	/*
	 * Focus Change Listener for all EditText
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		if (v.getId() == txtSumAssured.getId()) {

			// The sum is computed only once age is valid, so leaving the field earlier changes
			// nothing.
			if (!hasFocus && planModel.isAgeValidated()) {
				CalculateSumAssured();
			}

			else if (hasFocus) {
				focusedView = txtSumAssured;
			}

		} else if (v.getId() == txtSumDAB.getId()) {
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
				if (planModel.isTRValidated())
					setTRValue(String.valueOf(planModel.getSumTR()));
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

	/*
	 * End Focus Change Listener for all EditText
	 */
	private String getSumOptionValue() {
		return spinnerSumOption.getSelectedItem().toString();
	}

	/**
	 * Changes the heading to match what the user will type, then clears the entry.
	 */
	private void setSumOption() {
		if (getSumOptionValue().contains("Sum")) {
			sumHead_tv.setText(getResources().getString(R.string.sum_assured));
		} else if (getSumOptionValue().contains("Premium")) {
			sumHead_tv.setText(getResources().getString(R.string.premium));
		} else if (getSumOptionValue().contains("Maturity")) {
			sumHead_tv.setText(getResources().getString(R.string.maturity_amnt));
		}
		// setText("") fires the watcher, which sets the sentinel; setSumAssured(0) afterwards
		// leaves the sum at 0 until it is computed again.
		txtSumAssured.setText("");
		setSumAssured(0);
	}
	/**
	 * Returns the cached derived sum, not the typed text; getEnteredSum reads the text.
	 */
	private long getSumAssured(){
		return sumAssured;
	}
	private void setSumAssured(long i){
		sumAssured=i;
	}
	private long getEnteredSum() {
		long sum = 0;
		try {
			sum = Long.parseLong(txtSumAssured.getText().toString());
		} catch (Exception e) {
		}
		return sum;
	}

	/**
	 * Turns the typed amount into a sum assured according to the sum option, stores it and
	 * validates it. Derived sums below the plan minimum are raised to that minimum.
	 */
	private void CalculateSumAssured() {
		
		long sum = 0;
		if (getSumOptionValue().contains("Sum")) {
			sumAssured = getEnteredSum();
			validateSumAssured();
		} else if (getSumOptionValue().contains("Premium")) {
			
			// "All" has no single instalment length, so the premium is treated as yearly.
			if(getMode().equalsIgnoreCase("All")){
				setModeYears("Yearly");
				planModel.setMode("Yearly");
			}else{
				setModeYears(getMode());
				planModel.setMode(getMode());
			}
			
			planModel.setPpt(getPpt());
			// The entered premium is annualised first; for example 5000 with a quarterly mode
			// gives modeFactor 4 and an entered sum of 20000 for the reverse calculation.
			planModel.setEntered_sum(getEnteredSum() * modeFactor);
			Long reverseSum = premiumCalculator
					.calculateReverseSum();
			if (reverseSum <= defVal.getSumAssuredMin())
				sum = defVal.getSumAssuredMin();
			else
				sum = reverseSum;
			setSumAssured(sum);
			validateSumAssured();
		} else if (getSumOptionValue().contains("Maturity")) {
			// Derives the sum from the entered maturity amount using term, bonus and FAB as shown
			// in the form.
			sum = maturity.getSumFromMaturity(plan, getEnteredSum(),
					getTerm(), getBonus(), getFAB());
			if (sum <= defVal.getSumAssuredMin())
				sum = defVal.getSumAssuredMin();
			setSumAssured(sum);
			validateSumAssured();
		}

		// The FAB column follows the final sum, whichever option produced it.
		planModel.setFABColumn(getSumAssured());
		setFABValue();
	}

	/**
	 * Null until getPreview fills it with a one-item list.
	 */
	public ArrayList<BIMData> getPremiumData() {
		return premiumData;
	}

	/*
	 * Calculate preview for plan presentation
	 */

	private static String calculatePreviewData(Mb_847 activity,
			Intent intent) {

		// ******* Plan Presentation Starts ********

		if (!activity.getPremiumData().isEmpty()) {
			// Returns null on success after putting the calculated model into intent under "bun";
			// otherwise returns the message to show. Name and age come from the first BIMData.
			Bundle bundle = new Bundle();

			IdeaMixModel ideaMixData = new IdeaMixModel(activity
					.getPremiumData().get(0).getName(), activity
					.getPremiumData().get(0).getAge());

			String dataBasePath = "/data/data/" + activity.getPackageName()
					+ "/databases/";

			calculator = new IdeaMixCalculator(activity.getApplicationContext(),
					dataBasePath, activity.getPremiumData(), ideaMixData);

			// A result of zero or less from the calculator is reported as invalid values.
			if (calculator.calculateSpecificPlan() <= 0) {
				return "Please Correct your Values.";

			} else {

				bundle.putSerializable("model", ideaMixData);
				intent.putExtra("bun", bundle);

				return null;
			}

		} else
			return "Please Fill Full Details for Plan Presentation!";

	}

	/**
	 * Builds one row per BIMData marked preview-selected: a 1-based index, date, age, plan,
	 * "term/ppt" (such as "20/15"), mode, sum, premiums and rider sums. Any exception stops the
	 * loop and returns the rows built so far.
	 */
	private ArrayList<String[]> getTotalPlanDetails() {

		ArrayList<String[]> totalPlanDet = new ArrayList<String[]>();

		try {

			for (int i = 0; i < premiumData.size(); i++) {

				if (premiumData.get(i).isPreviewSelected())
					totalPlanDet.add(new String[] {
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
									.getSubYearPremium()) });
			}

		} catch (Exception e) {}

		return totalPlanDet;
	}

	/**
	 * Text as written by the date picker listener, empty after a rejected pick.
	 */
	private String getDateOfBirth() {

		return txtDate.getText().toString();
	}

	// DatePickerListener

	private int year;
	/**
	 * Hold the last date picked; onCreateDialog uses its own locals with the same names.
	 */
	private int month;
	private int day;

	static final int DATE_DIALOG_ID = 0;

	/**
	 * The picker opens on today's date; ids other than DATE_DIALOG_ID get no dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			return new DatePickerDialog(this, datePickerListener, year, month,
					day);
		}
		return null;
	}

	/**
	 * Formats the pick as dd/MM/yyyy and accepts it only when dateCalc reports more than 90 days
	 * between today and that date; the age spinner is then moved to match.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;

			String y = String.valueOf(selectedYear);
			String m = String.valueOf(selectedMonth + 1);
			String d = String.valueOf(selectedDay);
			// The month is zero-based, so an index below 9 is a single digit once 1 is added; for
			// example index 2 and day 5 give "05/03/" followed by the year.
			if (month < 9) {
				m = "0" + m;
			}
			if (day < 10) {
				d = "0" + d;
			}
			String s = d + "/" + m + "/" + y;

			if (dateCalc.getDaysDiff(dateCalc.getCurrentDate(), s) > 90) {
				txtDate.setText(s);
				getProperAge();
			} else {
				txtDate.setText("");
				Toast.makeText(getApplicationContext(),
						"Please select age above 90 Days", Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	/**
	 * Moves the age spinner to the age computed from the date of birth. An out-of-range age only
	 * shows a toast; getPosition then gives -1 because the age is not in the list.
	 */
	private void getProperAge() {

		String age = dateCalc.getCurrentAge(plan, getDateOfBirth());

		if (Integer.parseInt(age) < minAge
				|| (Integer.parseInt(age) > maxAge)) {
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
	 * Collects the premium for every payment mode.
	 */
	private void getModeWisePremium() {
		// Starts a new list and a reset calculator before collecting the six mode premiums.
		modePremium = new ArrayList<String>();
		premiumCalculator.resetPremiumCalc();
		getpremium();
	}

	/**
	 * Computes the total premium for each mode in turn, adds service tax via Utilities, and resets
	 * the calculator between modes so no result carries into the next. It leaves planModel,
	 * oldMode and modeFactor on "SSS", the last mode computed.
	 */
	public void getpremium() {
		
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
	 * Sets the mode on the model and refreshes instalment values only when the mode differs from
	 * oldMode, then returns the calculator's total for that mode.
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
	 * Same mapping as setModeYears() but for the given mode instead of the spinner's.
	 */
	private void setModeYears(String s){

		if(s.equalsIgnoreCase("Yearly")){
			years=1;	
			modeFactor=1;
		}
		else
			if(s.equalsIgnoreCase("Half Yearly")){
				years=0.5;
				modeFactor=2;
			}
			else
				if(s.equalsIgnoreCase("Quarterly")){
					years=0.25;
					modeFactor=4;
				}
				else
					if(s.equalsIgnoreCase("Monthly")){
						years=0.08333333333333333;
						modeFactor=12;
					}
					else
						if(s.equalsIgnoreCase("Monthly ECS")){
							years=0.08333333333333333;
							modeFactor=12;
						}
						else
							if(s.equalsIgnoreCase("SSS")){
								years=0.08333333333333333;
								modeFactor=12;
							}
		planModel.setModeYears(years);
	}
	/**
	 * Builds the preview Intent off the UI thread and starts IdeaMixActivity, or shows the error
	 * message, on the UI thread.
	 */
	public static class WSTask extends AsyncTask<Void, Integer, Void> {

		private Mb_847 activity = null;

		private String exception = null;

		private Intent intent = null;

		private boolean isFinished;

		/**
		 * Must be called before execute; every step uses the attached activity.
		 */
		public void attach(Mb_847 activity) {

			this.activity = activity;

		}

		public void detach() {

			this.activity = null;

		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			// Shown on the activity and kept in the static field so onPostExecute can dismiss it.
			myPd_ring = ProgressDialog.show(activity, "Please wait",
					"Calculation in Process....", true);
			myPd_ring.setCancelable(true);
			myPd_ring.setInverseBackgroundForced(true);

		}

		@Override
		protected Void doInBackground(Void... params) {

			// Runs on a worker thread; it reads the static lists and premiumData that getPreview
			// set before execute.
			intent = new Intent(activity, IdeaMixActivity.class);
			exception = calculatePreviewData(activity, intent);

			Bundle bundle = new Bundle();
			bundle.putStringArrayList("planlist", myPlanArray);
			bundle.putStringArrayList("planNolist", myPlanNoArray);
			bundle.putStringArrayList("modePrem", modePremium);
			bundle.putString("medical", medical_reqired);
			bundle.putString("agntCpy", "true");
			// Plan rows include only BIMData marked preview-selected.
			intent.putExtra("plansDetails", activity.getTotalPlanDetails());
			intent.putExtra("bundle", bundle);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);

			isFinished = true;
			myPd_ring.dismiss();
			myPd_ring = null;
			// A non-null message means calculatePreviewData failed, so the alert is shown and
			// IdeaMixActivity is not started.
			if (exception != null)
				CustomAlert.getAlert(exception, activity);
			else
				activity.startActivity(intent);
		}

		/**
		 * True once onPostExecute has run or setFinished was called.
		 */
		public boolean isFinished() {
			return isFinished;
		}

		public void setFinished() {
			this.isFinished = true;
		}
	}
}
