/*
 * Builds an entry form for plan number 845 in which the user picks age, premium paying term,
 * payment mode and rider options, and enters a sum assured or rider sums. Spinner, focus and text
 * listeners copy each input into one shared PlanModel. PlanValidator and PremiumCalculator read
 * that model, and validation results are kept as flags on it. The back button packs a BIMData into
 * the result intent and finishes the activity. The preview button builds the same data and runs
 * WSTask, which computes the presentation in the background and then opens IdeaMixActivity.
 * onCreate must create planModel before defVal, validator and premiumCalculator because each later
 * object takes the earlier ones.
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
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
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

/**
 * Registers itself as the listener for focus, spinner, touch, click and editor events, and tells
 * the sources apart by comparing view ids.
 */
public class Mb_845 extends Activity implements View.OnFocusChangeListener,
		AdapterView.OnItemSelectedListener, View.OnTouchListener, View.OnClickListener,
		TextView.OnEditorActionListener {
	/**
	 * The only id that onCreateDialog turns into a dialog, opened by the calendar button through
	 * showDialog.
	 */
	static final int DATE_DIALOG_ID = 0;
	private PlanModel planModel;
	private ArrayAdapter<String> adapterAge;

	private EditText etTax;
	private LinearLayout linLayoutTax;
	private PremiumCalculator premiumCalculator;
	private String dbPath;
	private MedicalReq medical_req;
	private GetMaturity maturity;
	private String[] arrAge;

	private EditText txtName, txtDate, txtSumAssured, txtSumDAB, txtSumTR,
			txtSumCIR, txtBonus, txtFab;
	private CheckBox chkContinuation;
	private Button btnBack, btnPreview;
	private View focusedView;

	private Spinner spinnerAge, spinnerTerm, spinnerPPT, spinnerMode,
			spinnerAPYear, spinnerPreCount, spinnerPWB, spinnerCirGender;
	private Spinner spinnerPPT_upto;
	private Spinner spinnerAgeExtra;
	private Spinner spinnerStlmnt, spinnerSumOption;
	private Spinner spinnerPolicyDuty;
	private LinearLayout ad_db_ll,policyDuty_ll;
	private Switch switch_what_if;
	private ImageButton dateBtn;
	private ImageView img_info;
	/**
	 * Last sum assured that passed validation, starting at -1 so the first real value always
	 * differs; validateSumAssured uses it to skip repeat checks.
	 */
	private long oldSumAssured = -1;
	private DateCalc dateCalc;
	private Bundle bundle;
	private int spinnerPos;
	private Spinner rider_option_spinner;
	private TextView plan_tv, dab_txtV, pptUpto_txtV, genderHead_tv,
			Loyality_txt;
	private TableLayout loyality_tbl;
	private EditText loyality_et;
	private TextView sumHead_tv;

	private int maxAge, minAge;
	private int term = 0, ppt = 0, oldTerm = -1, yearly_pre = 0,
			halfyearly_pre = 0, quarterly_pre = 0, monthly_pre = 0,
			sss_pre = 0;

	/**
	 * The progress dialog and the three plan lists are static, so every onCreate replaces them,
	 * and WSTask reads them without holding an instance reference.
	 */
	private static ProgressDialog myPd_ring;
	private String mode;

	/**
	 * Set by getMedicalReq before WSTask starts and passed to the next screen under the "medical"
	 * key.
	 */
	private static String medical_reqired;
	private static IdeaMixCalculator calculator;
	private static ArrayList<String> myPlanArray, myPlanNoArray, modePremium;
	private DefaultValues defVal;
	/**
	 * Holds the derived sum assured rather than the raw text; it starts at Long.MIN_VALUE and only
	 * CalculateSumAssured or setSumOption gives it a usable value.
	 */
	private long sumAssured = Long.MIN_VALUE;
	private PlanValidator validator;
	private int plan;
	/**
	 * Last validated DAB, TR and CIR sums, each updated only when the matching validation passes.
	 */
	private long oldSumDab = -1, oldSumTR = -1, oldSumCIR = -1;
	private double years = 1;
	private String oldMode = "";
	/**
	 * Mirrors the what-if switch; when true, WSTask adds the extra scenarios to the preview
	 * intent.
	 */
	private Boolean whatIfChecked = false;
	private ArrayList<BIMData> premiumData;
	/**
	 * Number of instalments per year for the selected mode (1, 2, 4 or 12), set by either
	 * setModeYears overload.
	 */
	private int modeFactor = 1;

	/**
	 * One watcher is attached to each of the four amount fields and keeps the view it watches, so
	 * a single class can clear the right validation flag.
	 */
	class MyTextWatcher implements TextWatcher {

		private View view;

		public MyTextWatcher(View view) {
			this.view = view;

		}

		@Override
		public void afterTextChanged(Editable s) {

			// Editing the sum field marks it invalid and puts sumAssured back to its initial
			// Long.MIN_VALUE, so the value has to be derived again before back or preview can use
			// it.
			if (view.getId() == txtSumAssured.getId()) {
				planModel.setSAValidated(false);
				sumAssured = Long.MIN_VALUE;
				isSumInitlized = true;
				if (getSumAssured() >= defVal.getSumAssuredMin())
					validateSumAssured();
			} else if (view.getId() == txtSumDAB.getId()) {
				// A rider field set to exactly "0" keeps its flag, so when the term handler zeroes
				// a non-applicable rider, that rider does not block the preview.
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

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The calling screen must supply a "bundle" extra, because enableDisabeAge and
		// enableDisableButton read flags from it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form);
		bundle = getIntent().getBundleExtra("bundle");

		plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
		plan_tv.setText("845 (Jeevan Umang)");
		plan = 845;

		myPlanArray = new ArrayList<String>();
		myPlanNoArray = new ArrayList<String>();
		myPlanArray.add("845 (Jeevan Umang)");
		myPlanNoArray.add("845");

		// Both the plan model and the maturity helper are given this app-private database folder.
		dbPath = "/data/data/" + getPackageName() + "/databases/";

		// The model is built from the string arguments passed here and the plan number, and it
		// then becomes the shared state for every helper created below.
		planModel = new PlanModel("RATES_845", "CIR_NEW", "TR845",
				"CRITICAL_PWB", "SLRIDERMAS", "PLANS", "REBATE", dbPath, plan);

		defVal = new ValuesPlan_14(getApplicationContext(), dbPath, planModel);

		validator = new PlanValidator(getApplicationContext(), planModel, defVal);

		premiumCalculator = new PremiumCalculator(getApplicationContext(),
				defVal, planModel, validator);

		dateCalc = new DateCalc();

		medical_req = new MedicalReq();

		maturity = new GetMaturity(getApplicationContext(), dbPath);

		// initArrays must run before initFields, because the age adapter created there wraps
		// arrAge.
		initArrays();
		initFields();

		addListeners();

		// Runs after the listeners are attached, so preselecting the age here goes through the
		// same age handler as a manual pick.
		enableDisabeAge(bundle);

		enableDisableButton(bundle);

	}

	private void initArrays() {

		minAge = defVal.getAgeMin();
		maxAge = defVal.getAgeMax();

		// One entry per whole age from min to max inclusive; for example min 8 and max 55 give 48
		// strings, "8" to "55".
		arrAge = new String[maxAge - minAge + 1];
		int j = 0;
		for (int i = minAge; i <= maxAge; i++) {
			arrAge[j++] = String.valueOf(i);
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
		// For this plan the PWB spinner is hidden and a gender spinner takes its place, with the
		// header relabelled below.
		spinnerPWB.setVisibility(View.GONE);

		spinnerCirGender = (Spinner) findViewById(R.id.cir_gender_spinner);
		spinnerCirGender.setVisibility(View.VISIBLE);

		dab_txtV = (TextView) findViewById(R.id.dab_txtV);

		pptUpto_txtV = (TextView) findViewById(R.id.ppt_upto_txtV);
		spinnerPPT_upto = (Spinner) findViewById(R.id.ppt_upto_spinner);

		pptUpto_txtV.setVisibility(View.VISIBLE);
		spinnerPPT_upto.setVisibility(View.VISIBLE);

		linLayoutTax = (LinearLayout) findViewById(R.id.tax_ll);

		etTax = (EditText) findViewById(R.id.tax_edit_text);
		// The tax rate defaults to 30; getTax falls back to 0 only if the user clears the field or
		// types something that is not a number.
		etTax.setText(String.valueOf(30));

		genderHead_tv = (TextView) findViewById(R.id.pwb_txtV);
		genderHead_tv.setText(getString(R.string.gender));
		Loyality_txt = (TextView) findViewById(R.id.Loyality_txt);
		Loyality_txt.setText(getString(R.string.post_ppt_bonus));
		spinnerStlmnt = (Spinner) findViewById(R.id.stlmnt_spinner);
		spinnerSumOption = (Spinner) findViewById(R.id.sumOption_spinner);
		spinnerPolicyDuty = (Spinner) findViewById(R.id.policyDuty_spinner);
		// Policy duty stays disabled until enableDisableDAB turns it on together with the DAB
		// field.
		spinnerPolicyDuty.setEnabled(false);
		ad_db_ll = (LinearLayout) findViewById(R.id.ad_db_ll);
		ad_db_ll.setVisibility(View.VISIBLE);
		policyDuty_ll = (LinearLayout)findViewById(R.id.policyDuty_ll);
		policyDuty_ll.setVisibility(View.VISIBLE);
		
		RelativeLayout ll_what_if = (RelativeLayout) findViewById(R.id.ll_what_if);
		// The what-if row is hidden, yet its switch still gets a click listener, and whatIfChecked
		// only changes through that click.
		ll_what_if.setVisibility(View.GONE);
		switch_what_if = (Switch) findViewById(R.id.switch_what_if);
		switch_what_if.setOnClickListener(this);

		loyality_et = (EditText) findViewById(R.id.Loyality_etxt);
		loyality_et.setTextColor(Color.BLACK);
		loyality_et.setText("0");

		loyality_tbl = (TableLayout) findViewById(R.id.loyality_tbl);
		loyality_tbl.setVisibility(View.VISIBLE);
		
		sumHead_tv = (TextView) findViewById(R.id.sum_txtv);
		rider_option_spinner = (Spinner) findViewById(R.id.rider_option_spinner);

		// Age choices come from defVal's range, and payment modes come straight from
		// defVal.getPlanModes().
		adapterAge = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrAge);
		adapterAge
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, defVal.getPlanModes());
		dataAdapter2
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerAge.setAdapter(adapterAge);
		spinnerMode.setAdapter(dataAdapter2);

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

		// The continuation checkbox cannot take focus, so clicking it never clears focus from an
		// amount field or sets off focus-loss validation.
		chkContinuation.setFocusable(false);
		chkContinuation.setFocusableInTouchMode(false);

		btnBack = (Button) findViewById(R.id.button1);
		btnPreview = (Button) findViewById(R.id.preview_btn);

	}

	/**
	 * The activity itself handles every listener type; the four amount fields each also get their
	 * own text watcher.
	 */
	private void addListeners() {

		txtSumAssured.addTextChangedListener(new MyTextWatcher(txtSumAssured));
		txtSumDAB.addTextChangedListener(new MyTextWatcher(txtSumDAB));
		txtSumTR.addTextChangedListener(new MyTextWatcher(txtSumTR));
		txtSumCIR.addTextChangedListener(new MyTextWatcher(txtSumCIR));

		spinnerTerm.setOnItemSelectedListener(this);
		spinnerPPT.setOnItemSelectedListener(this);

		spinnerPPT_upto.setOnItemSelectedListener(this);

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

		// Touch listeners only recolour the two buttons; the actual action comes from onClick.
		btnBack.setOnTouchListener(this);
		btnPreview.setOnTouchListener(this);

		chkContinuation.setOnClickListener(this);

	}

	/**
	 * Clearing focus first fires the focused field's focus-loss validation, so the flags checked
	 * below reflect the last edit.
	 */
	private void goBack() {

		if (focusedView != null)
			focusedView.clearFocus();

		planModel.setPpt(getPpt());

		planModel.setPolicyDuty(getPolicyDuty());
		planModel.setAgeExtra(getExtraAge());

		Intent i = new Intent();
		Bundle extras = new Bundle();
		BIMData bundleData = new BIMData();

		// The result is returned only when the sum assured is validated and nonzero and the age is
		// validated; otherwise the user stays on the form and sees a toast.
		if (planModel.isSAValidated() && planModel.isAgeValidated()
				&& getSumAssured() != 0) {

			planModel.setSumDAB(getDABSum());

			planModel.setSumCIR(getCIRSum());

			planModel.setSumTR(getTRSum());

			planModel.setGender(getGender());

			planModel.setTakenDABRider(getDabRiderOption());

			// The model's term is set to the premium paying term, but initBundle writes the term
			// spinner's value (100 minus age) into BIMData.
			planModel.setTerm(getPpt());
			planModel.setPpt(getPpt());
			// A CIR sum below the plan minimum resets the calculator before the bundle reads
			// premiums from it.
			if (getCIRSum() < defVal.getCIRMin())
				premiumCalculator.resetPremiumCalculator();

			initBundle(bundleData);

			extras.putSerializable("bim", bundleData);

			i.putExtra("bundle", extras);

			// The data goes back under "bundle" → "bim" with RESULT_CANCELED as the result code.
			setResult(RESULT_CANCELED, i);
			finish();
		} else
			Toast.makeText(getApplicationContext(),
					"Some values are Invalid.Enter right values.",
					Toast.LENGTH_SHORT).show();
	}

	/**
	 * Flow: flush focus, set mode and model fields, check the paid-up sum, check the SA, TR and
	 * CIR flags, build the single BIMData, then start WSTask.
	 */
	private void getPreview() {
		// This only asks the runtime for a collection and has no effect on the result.
		System.gc();

		if (focusedView != null)
			focusedView.clearFocus();

		// The mode fraction and modeFactor must be current before any premium is read for the
		// bundle.
		setModeYears();

		planModel.setMode(getMode());

		premiumCalculator.resetPremiumCalc();

		planModel.setTakenDABRider(getDabRiderOption());
		planModel.setTerm(getPpt());
		planModel.setPpt(getPpt());
		planModel.setAgeExtra(getExtraAge());
		planModel.setPolicyDuty(getPolicyDuty());
		getMedicalReq();

		BIMData bundleData = new BIMData();

		// The paid-up check applies only when premiums stop early; for example ppt 20, pptUpto 10
		// and sum 400000 give 200000, which is below 250000, so the preview stops here.
		if (getPpt() != getPptUpto() && getPaidUpSum() < 250000.0) {
			Toast.makeText(getApplicationContext(),
					"Paid Up Sum Assured Value Should greater than 250000.",
					Toast.LENGTH_SHORT).show();
		} else if (planModel.isSAValidated() && planModel.isTRValidated()
				&& planModel.isCIRValidated()) {
			// Rider sums and gender are copied into the model before the premium getters in
			// initBundle read it.
			planModel.setSumDAB(getDABSum());

			planModel.setSumCIR(getCIRSum());

			planModel.setSumTR(getTRSum());

			planModel.setGender(getGender());

			// A zero sumAssured, left by setSumOption or by an empty or unparsable entry on the
			// sum path, is rejected here.
			if (getSumAssured() != 0) {
				initBundle(bundleData);

				getModeWisePremium();

				// The tax limit is static on BIMData, so it applies to every BIMData instance, not
				// only this one.
				BIMData.setTaxLimit(45000);
				// The preview list always holds exactly one entry; calculatePreviewData and the
				// what-if loop both read index 0.
				premiumData = new ArrayList<BIMData>();
				premiumData.add(bundleData);

				// attach must come before execute, because onPreExecute shows the progress dialog
				// on the attached activity.
				WSTask wsTask = new WSTask();
				wsTask.attach(this);
				wsTask.execute();

			} else
				Toast.makeText(getApplicationContext(),
						"Sum Assured Value Should Not be Zero.",
						Toast.LENGTH_SHORT).show();

		}
	}

	// Sum assured reduced in proportion to the premiums actually paid
	private double getPaidUpSum() {
		// Integer division is avoided by casting first; for example pptUpto 12, ppt 15 and sum
		// 500000 give 0.8 × 500000 = 400000.
		return ((double) getPptUpto() / getPpt()) * getSumAssured();
	}

	/**
	 * Copies every form value and the calculator's current premiums into bundleData; the premium
	 * getters assume the model already holds mode, ppt, rider sums and gender.
	 */
	private void initBundle(BIMData bundleData) {
		planModel.setSumDAB(getDABSum());

		bundleData.setName(getName());
		bundleData.setStrDate(getDate());
		bundleData.setLoyality(getLoyality());
		bundleData.setAge(getAge());
		bundleData.setPlan(getPlan());
		bundleData.setTerm(getTerm());
		bundleData.setPpt(getPpt());
		bundleData.setPptUpto(getPptUpto());
		bundleData.setMode(getMode());
		bundleData.setSumAssured((int) getSumAssured());
		bundleData.setBasicPremium(premiumCalculator.getBasicPremium());
		// The single rider figure combines the rider premium and the RWB premium, rounded to the
		// nearest whole amount.
		bundleData.setRiderPremium((int)Math.round((premiumCalculator.getRiderPremium()+premiumCalculator.getPremiumRWB())));
		// The calculator is reset after the basic and rider premiums are read and again after the
		// total, so each getter starts from a fresh calculation.
		premiumCalculator.resetPremiumCalculator();

		bundleData.setTotalPremium(premiumCalculator.getTotalPremium());
		premiumCalculator.resetPremiumCalculator();

		// The same sub-year figure is stored as both the sub-year premium and the second premium.
		int subYrPrem = premiumCalculator.getSubYearPremium();

		bundleData.setSubYearPremium(subYrPrem);
		bundleData.setSecondPremium(subYrPrem);

		bundleData.setDAB_TYPE(getDabRiderOption());
		bundleData.setBonus(getBonus());
		bundleData.setFab(getFAB());

		bundleData.setStlmntYr(getStlmntYr());

		bundleData.setSumDAB((int) planModel.getSumDAB());
		bundleData.setSumTR((int) planModel.getSumTR());
		BIMData.setTax(getTax());
		bundleData.setModeFactor(modeFactor);

		bundleData
				.setDabPremium((int) CustomMath.round(
						premiumCalculator.getPremiumDAB(), 0));

		bundleData
				.setCirPremium((int) CustomMath.round(
						premiumCalculator.getPremiumCIR(), 0));

		bundleData
				.setTrPremium((int) CustomMath.round(
						premiumCalculator.getPremiumTermRider(), 0));

		// This rebuilds modePremium, which leaves the model's mode set to the last mode in
		// getpremium, and then stores the list in the bundle.
		getModeWisePremium();

		bundleData.setModeWisePremium(modePremium);
	}

	/**
	 * The age is passed for both age parameters, and the TR sum goes with the sum assured.
	 */
	private void getMedicalReq() {

		medical_reqired = medical_req.MedicalRequirements(plan,
				String.valueOf(getSumAssured()), String.valueOf(getTRSum()),
				String.valueOf(getAge()), String.valueOf(getAge()));

		// A reply of zero or one character means no requirement, and it is shown as "N/A".
		if (medical_reqired.length() <= 1)
			medical_reqired = "N/A";

	}

	/**
	 * The PPT choices come from defVal after setTerms recomputes them from the current model
	 * state, so ppt and age must already be in the model.
	 */
	private void initPPTSpinner() {

		defVal.setTerms();

		String[] a = defVal.getTerms();

		ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, a);
		dataAdapter2
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPPT.setAdapter(dataAdapter2);

	}

	/**
	 * Offers a single term equal to 100 minus age; for example age 30 gives "70".
	 */
	private void initTermSpinner() {
		planModel.setMode(getMode());

		int a = 100 - getAge();

		String[] terms = { String.valueOf(a) };

		ArrayAdapter<String> dataAdapterTerm = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, terms);
		dataAdapterTerm
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTerm.setAdapter(dataAdapterTerm);
	}

	private void addItemsToRiderSpinner(Spinner spinner) {
		List<String> list = new ArrayList<String>();

		// Entrants older than 55 get only the "DAB" option; at 55 or younger "AD & DB" is listed
		// first, so it becomes the default choice.
		if (planModel.getAge() > 55)
			list.add("DAB");
		else {
			list.add("AD & DB");
			list.add("DAB");
		}

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinner.setAdapter(dataAdapter);
	}

	/**
	 * Lists the years premiums may actually be paid, from 3 up to the model's ppt, and preselects
	 * the full ppt; for example ppt 15 gives "3" to "15" with "15" selected.
	 */
	private void initPptUptoSpinner(Spinner spinner) {

		List<String> list = new ArrayList<String>();
		for (int i = 3; i <= planModel.getPpt(); i++)
			list.add(String.valueOf(i));

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinner.setAdapter(dataAdapter);

		// Any exception raised while selecting the current ppt is printed and ignored, so the
		// spinner keeps its default position.
		try {
			spinner.setSelection(dataAdapter.getPosition(String
					.valueOf(getPpt())));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Converts the mode spinner's text into a fraction of a year and instalments per year, for
	 * example Quarterly → 0.25 and 4; an unknown mode keeps the previous values.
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
	 * When the caller marks a plan as already added, the age and name it passes are shown and both
	 * fields are locked, because this plan must match that person.
	 */
	private void enableDisabeAge(Bundle bundle) {
		boolean b = bundle.getBoolean("PLAN_ADDED");

		if (b) {
			try {
				int age = bundle.getInt("AGE");
				ArrayAdapter<String> adapter = (ArrayAdapter<String>) spinnerAge
						.getAdapter();
				int pos = adapter.getPosition(String.valueOf(age));
				spinnerAge.setSelection(pos);

				txtName.setText(bundle.getString("NAME"));

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Locking is the inverse of the flag, so both fields stay editable when PLAN_ADDED is
		// missing or false.
		spinnerAge.setEnabled(!b);

		txtName.setEnabled(!b);
		txtName.setFocusable(!b);
		txtName.setFocusableInTouchMode(!b);

	}

	/**
	 * Plan-specific entry shows preview and tax input and hides back; otherwise the buttons keep
	 * their layout visibility.
	 */
	private void enableDisableButton(Bundle bundle) {

		boolean isPlanSpecifc = this.bundle.getBoolean("PLAN_SPECIFIC");

		if (isPlanSpecifc) {
			btnBack.setVisibility(View.GONE);
			btnPreview.setVisibility(View.VISIBLE);
			linLayoutTax.setVisibility(View.VISIBLE);
		}

	}

	private void enableDisableCIR(boolean b) {
		txtSumCIR.setEnabled(b);
		txtSumCIR.setFocusable(b);
		txtSumCIR.setFocusableInTouchMode(b);
	}

	private void enableDisableTR(boolean b) {
		txtSumTR.setEnabled(b);
		txtSumTR.setFocusable(b);
		txtSumTR.setFocusableInTouchMode(b);
	}

	private void enableDisableDAB(boolean b) {
		txtSumDAB.setEnabled(b);
		txtSumDAB.setFocusable(b);
		txtSumDAB.setFocusableInTouchMode(b);

		spinnerPolicyDuty.setEnabled(b);
	}

	private void enableDisableAdvPre() {

		String mode = getMode();

		// This comparison is case-sensitive, unlike setModeYears; only these two mode strings
		// enable advance premiums, and they also reset the advance count to 0.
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
	 * Returns today's date as day/month/year with the month made 1-based and with no zero padding,
	 * unlike the date picker's dd/MM/yyyy text.
	 */
	public String getDate() {

		Calendar cal = Calendar.getInstance();
		return cal.get(Calendar.DATE) + "/" + (cal.get(Calendar.MONTH) + 1)
				+ "/" + cal.get(Calendar.YEAR);

	}

	/**
	 * Reads the derived sumAssured field, not the raw text, so a premium or maturity entry is
	 * validated as the sum it was converted to.
	 */
	private void validateSumAssured() {

		long sumAssured = getSumAssured();

		// Full validation runs only for a new value and only once the term spinner has an item;
		// re-entering the last accepted sum just restores the flag in the branch below.
		if (oldSumAssured != sumAssured
				&& spinnerTerm.getSelectedItem() != null) {
			validator.validateSumAssured(sumAssured);

			if (!planModel.isSAValidated()) {
				// Posting the focus request defers it until the current focus change has finished,
				// so the cursor returns to the rejected field.
				txtSumAssured.post(new Runnable() {
					public void run() {
						txtSumAssured.requestFocus();
					}
				});

			} else {
				// Sums below the TR minimum disable the TR field; the next line then applies the
				// model's TR flag.
				if (getSumAssured() < defVal.getTRMin())
					enableDisableTR(false);

				enableDisableDAB(planModel.isEnableDAB());

				enableDisableTR(planModel.isEnableTR());

				enableDisableCIR(planModel.isEnableCIR());

				// The FAB column depends on the sum, so the FAB shown is refreshed right after it
				// changes.
				planModel.setFABColumn(sumAssured);

				planModel.setDABValidated(true);
				planModel.setTRValidated(true);
				planModel.setCIRValidated(true);

				setFABValue();

				oldSumAssured = sumAssured;
			}
		} else if (oldSumAssured == sumAssured) {
			// This path handles a text edit that left the derived sum unchanged: the watcher
			// cleared the flag, and it is set again without calling the validator.
			planModel.setSAValidated(true);
		}
	}

	// Post-PPT bonus rate by premium paying term and policy term
	private void setBonusValue() {

		// Starts from defVal's default and overrides it only for ppt 15, 20, 25 or 30; for example
		// age 40 gives term 60, and with ppt 20 the rate is 52.
		defVal.resetBonus();
		int bonus = defVal.getBonus();

		if (getPpt() == 15) {
			if (getTerm() <= 55)
				bonus = 48;
			else if (getTerm() > 55 && getTerm() <= 70)
				bonus = 57;
			else if (getTerm() > 70 && getTerm() <= 85)
				bonus = 64;
			else if (getTerm() >= 86)
				bonus = 0;
		}

		if (getPpt() == 20) {
			if (getTerm() <= 55)
				bonus = 47;
			else if (getTerm() > 55 && getTerm() <= 70)
				bonus = 52;
			else if (getTerm() > 70 && getTerm() <= 85)
				bonus = 59;
			else if (getTerm() >= 86)
				bonus = 67;
		}

		if (getPpt() == 25) {
			if (getTerm() <= 55)
				bonus = 46;
			else if (getTerm() > 55 && getTerm() <= 70)
				bonus = 47;
			else if (getTerm() > 70 && getTerm() <= 85)
				bonus = 53;
			else if (getTerm() >= 86)
				bonus = 62;
		}

		if (getPpt() == 30) {
			if (getTerm() <= 55)
				bonus = 0;
			else if (getTerm() > 55 && getTerm() <= 70)
				bonus = 46;
			else if (getTerm() > 70 && getTerm() <= 85)
				bonus = 47;
			else if (getTerm() >= 86)
				bonus = 57;
		}

		// The same rate goes into the bonus field, which the maturity path reads, and into the
		// post-PPT field, which becomes BIMData's loyality.
		txtBonus.setText(String.valueOf(bonus));
		loyality_et.setText(String.valueOf(bonus));
	}

	/**
	 * Sets the term in the model before reading the FAB from defVal; resetFab makes defVal
	 * recompute it from the current model.
	 */
	private void setFABValue() {

		planModel.setTerm(getTerm());
		defVal.resetFab();
		int fab = defVal.getFab();
		txtFab.setText(String.valueOf(fab));
	}

	private void validateAge() {

		validator.validateAge(getAge());

		enableDisableDAB(planModel.isEnableDAB());

		// Each rider's validated flag is read before its field is enabled or disabled and written
		// back afterwards, so the flag keeps the value it had before this call.
		boolean b = planModel.isDABValidated();
		planModel.setDABValidated(b);

		b = planModel.isTRValidated();
		enableDisableTR(planModel.isEnableTR());
		planModel.setTRValidated(b);

		b = planModel.isCIRValidated();
		enableDisableCIR(planModel.isEnableCIR());
		planModel.setCIRValidated(b);

	}

	/**
	 * Validates the CIR sum in the model; on failure focus returns to the field, on success the
	 * sum is cached.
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
			if (oldSumCIR != cirSum && planModel.isCIRValidated())
				oldSumCIR = cirSum;
		}

		// A zero CIR sum resets the PWB spinner to its first entry, because the PWB handler
		// accepts YES only when a CIR sum is present.
		if(cirSum==0)
			spinnerPWB.setSelection(0);
		
	}

	/**
	 * Works the same way as validateCIR but for the DAB sum, without the PWB reset.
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
			if (oldSumDab != dabSum && planModel.isDABValidated())
				oldSumDab = dabSum;
		}
	}

	/**
	 * Works the same way as validateDAB but for the term rider sum.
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
			if (oldSumTR != trSum && planModel.isTRValidated())
				oldSumTR = trSum;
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
		// An empty or non-numeric tax field counts as 0. initFields prefills it with 30.
		int tax = 0;
		try {
			tax = Integer.parseInt(etTax.getText().toString());
		} catch (NumberFormatException e) {
		}
		return tax;
	}

	/**
	 * Spinner values are whole-number strings built in initArrays, so this parse succeeds whenever
	 * an item is selected.
	 */
	public int getAge() {
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}

	public String getExtraAge() {
		return spinnerAgeExtra.getSelectedItem().toString();
	}

	private String getDabRiderOption() {
		return rider_option_spinner.getSelectedItem().toString();
	}

	/**
	 * This getter and the bonus, FAB and rider-sum getters below return 0 for empty or unparsable
	 * text instead of throwing.
	 */
	private int getLoyality() {
		int val = 0;
		try {
			val = Integer.parseInt(loyality_et.getText().toString());
		} catch (Exception e) {
			val = 0;
		}

		return val;
	}

	private String getName() {
		return txtName.getText() != null ? txtName.getText().toString() : "";
	}

	private int getBonus() {
		int val = 0;
		try {
			val = Integer.parseInt(txtBonus.getText().toString());
		} catch (Exception e) {
			val = 0;
		}

		return val;
	}

	private int getFAB() {
		int val = 0;
		try {
			val = Integer.parseInt(txtFab.getText().toString());
		} catch (Exception e) {
			val = 0;
		}

		return val;
	}

	private long getDABSum() {
		Long val = 0L;
		try {
			val = Long.parseLong(txtSumDAB.getText().toString());
		} catch (Exception e) {
			val = 0L;
		}

		return val;
	}

	private long getTRSum() {
		Long val = 0L;
		try {
			val = Long.parseLong(txtSumTR.getText().toString());
		} catch (Exception e) {
			val = 0L;
		}

		return val;
	}

	private long getCIRSum() {
		Long val = 0L;
		try {
			val = Long.parseLong(txtSumCIR.getText().toString());
		} catch (Exception e) {
			val = 0L;
		}

		return val;
	}
	
	public String getPolicyDuty(){
		return spinnerPolicyDuty.getSelectedItem().toString();
	}

	/**
	 * The PPT and term getters parse whatever the adapter currently holds, so they need their
	 * spinners filled by initPPTSpinner, initTermSpinner or initPptUptoSpinner first.
	 */
	private int getPpt() {
		return (Integer.parseInt(spinnerPPT.getSelectedItem().toString()));
	}

	private int getPptUpto() {
		return (Integer.parseInt(spinnerPPT_upto.getSelectedItem().toString()));
	}

	private int getTerm() {

		return (Integer.parseInt(spinnerTerm.getSelectedItem().toString()));
	}

	private int getStlmntYr() {
		return Integer.parseInt(spinnerStlmnt.getSelectedItem().toString());
	}

	private void setDABValue(String s) {
		txtSumDAB.setText(s);
	}

	private void setTRValue(String s) {
		txtSumTR.setText(s);
	}

	private void setCIRValue(String s) {
		txtSumCIR.setText(s);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu items for use in the action bar
		getMenuInflater().inflate(R.menu.menu_plan_details, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		switch (item.getItemId()) {
		case R.id.plan_details:
			Intent it = new Intent(getBaseContext(), PlanDetailActivity.class);
			Bundle extras = new Bundle();
			extras.putString("plan", String.valueOf(plan));
			it.putExtras(extras);
			startActivity(it);
			break;

		case android.R.id.home:
			onBackPressed();
			break;

		default:
			break;

		}
		// Both handled items still fall through to the superclass, so its return value is the one
		// reported.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {

		// Back and preview share one sequence: check that the date of birth gives an allowed age,
		// derive the sum assured if it has not been validated, then run the action.
		if (v.getId() == btnBack.getId()) {

			String dob = getDateOfBirth();

			if (Utilities.isDateValidate(plan, dob, minAge, maxAge)) {
				// If the sum was never validated, CalculateSumAssured derives and checks it first;
				// goBack then tests the flag again.
				if (planModel.isSAValidated()) {

					goBack();
				} else {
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
			Intent it = new Intent(getBaseContext(), PlanInfoDetails.class);
			Bundle extras = new Bundle();
			extras.putString("plan", String.valueOf(plan));
			it.putExtras(extras);
			startActivity(it);
		} else if (v.getId() == btnPreview.getId()) {

			String dob = getDateOfBirth();

			if (Utilities.isDateValidate(plan, dob, minAge, maxAge)) {
				if (planModel.isSAValidated()) {

					getPreview();
				} else {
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

			// Uses the activity's managed dialog mechanism, which creates the dialog through
			// onCreateDialog.
			showDialog(DATE_DIALOG_ID);

		} else if (v.getId() == switch_what_if.getId()) {

			// The switch state is read only on click, and WSTask uses whatIfChecked later.
			whatIfChecked = switch_what_if.isChecked();

		}

	}

	/**
	 * Turns the picked date into dd/MM/yyyy and accepts it only if more than 90 days lie between
	 * it and today; then the age spinner is moved to match.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		// when dialog box is closed, below method will be called.
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {

			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;

			String y = String.valueOf(year);
			String m = String.valueOf(month + 1);
			String da = String.valueOf(day);

			// The picker's month is 0-based, so month 8 becomes "9" and is padded to "09"; month 9
			// becomes "10" and needs no padding.
			if (month < 9)
				m = "0" + m;
			if (day < 10)
				da = "0" + da;

			String dob = da + "/" + m + "/" + y;

			if (dateCalc.getDaysDiff(dateCalc.getCurrentDate(), dob) > 90) {
				txtDate.setText(dob);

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
	 * Last picked date parts, written by the listener above.
	 */
	private int day;
	private int month;
	private int year;

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			// set date picker as current date
			Calendar c = Calendar.getInstance();
			return new DatePickerDialog(this, datePickerListener,
					c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH));
		}
		return null;
	}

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

		// Returning false leaves the event unconsumed, so the click listener still fires after the
		// colour change.
		return false;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		// Dispatches on which spinner changed; several branches rebuild other spinners, whose own
		// selections then reach this method again.
		if (parent.getId() == spinnerMode.getId()) {

			mode = getMode();

			planModel.setMode(mode);

			// Mode years and the advance-premium controls update only once the term spinner has
			// been filled.
			if (oldMode != mode && spinnerTerm.getSelectedItem() != null) {
				setModeYears();

				enableDisableAdvPre();

				oldMode = mode;
			}
		} else if (parent.getId() == spinnerTerm.getId()) {

			// A term change rebuilds the PPT list and stores ppt as both the model's ppt and its
			// term before bonus and FAB are read.
			initPPTSpinner();
			ppt = getPpt();

			planModel.setPpt(ppt);

			planModel.setTerm(getPpt());

			setBonusValue();

			setFABValue();

			// A rider that does not apply is zeroed and disabled; the "0" text keeps its validated
			// flag through the watcher rule.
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
		}

		else if (parent.getId() == spinnerPWB.getId()) {
			// PWB counts as chosen only when YES is picked and a CIR sum is present; YES with a
			// zero CIR sum is put back to the first entry.
			boolean a = true;

			if (spinnerPWB.getSelectedItem().toString()
					.equalsIgnoreCase("YES")) {
				if(getCIRSum()==0){
					spinnerPWB.setSelection(0);
					a = false;
					
				}
			}
			else
				a = false;
			
			
			planModel.setChkPWBSelected(a);

		} else if (parent.getId() == spinnerAge.getId()) {
			// The model gets the age before validation, and the term list and rider options are
			// then rebuilt for it.
			planModel.setAge(getAge());
			validateAge();

			initTermSpinner();

			addItemsToRiderSpinner(rider_option_spinner);

		} else if (parent.getId() == spinnerSumOption.getId()) {
			setSumOption();

		} else if (parent.getId() == spinnerPPT.getId()) {

			ppt = getPpt();
			planModel.setPpt(ppt);
			planModel.setTerm(getPpt());

			initPptUptoSpinner(spinnerPPT_upto);

			setBonusValue();
			setFABValue();
		} else if (parent.getId() == spinnerPPT_upto.getId()) {
			// Only the model is updated here; the paid-up check in getPreview reads the spinner
			// directly.
			planModel.setPptUpto(getPptUpto());

		} else if (parent.getId() == rider_option_spinner.getId()) {
			planModel.setTakenDABRider(getDabRiderOption());
			// The DAB field's label follows the rider type, with anything other than "DAB" shown
			// as "AD & DB".
			if (getDabRiderOption().equalsIgnoreCase("DAB"))
				dab_txtV.setText("DAB");
			else
				dab_txtV.setText("AD & DB");
		}
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {

		// Leaving the sum field derives and validates the sum, but only once the age is valid;
		// gaining focus records the field so back or preview can clear it.
		if (view.getId() == txtSumAssured.getId()) {
			if (!hasFocus && planModel.isAgeValidated())
				CalculateSumAssured();

			else if (hasFocus) {
				focusedView = txtSumAssured;
			}
		} else if (view.getId() == txtSumDAB.getId()) {
			if (!hasFocus) {

				validateDAB();
			}

			else if (hasFocus) {
				// On focus a validated rider field is refilled from the model's stored sum; the
				// flag is kept until focus is lost and validation runs again.
				if (planModel.isDABValidated())
					setDABValue(String.valueOf(planModel.getSumDAB()));
				focusedView = txtSumDAB;
			}
		} else if (view.getId() == txtSumTR.getId()) {
			if (!hasFocus) {
				validateTR();

			} else if (hasFocus) {
				if (planModel.isTRValidated())
					setTRValue(String.valueOf(planModel.getSumTR()));
				focusedView = txtSumTR;
			}
		} else if (view.getId() == txtSumCIR.getId()) {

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
	 * Changing what the main amount means resets both the text and the derived sum, so an old sum
	 * is never read with the new meaning.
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

	private long getSumAssured() {
		return sumAssured;
	}

	private void setSumAssured(long sumAssured) {
		this.sumAssured = sumAssured;
	}

	/**
	 * Raw number from the sum field; for example "abc" or "" gives 0.
	 */
	private long getEnteredSum() {
		long val = 0;
		try {
			val = Long.parseLong(txtSumAssured.getText().toString());
		} catch (Exception e) {
			val = 0;
		}

		return val;
	}

	/**
	 * Set by the text watcher whenever the sum field changes.
	 */
	protected boolean isSumInitlized;

	// Derives the sum assured from the entered sum, premium or maturity amount
	private void CalculateSumAssured() {

		// Sum option: the entered value is the sum itself and is validated directly.
		if (getSumOptionValue().contains("Sum")) {
			setSumAssured(getEnteredSum());
			validateSumAssured();
		}

		else if (getSumOptionValue().contains("Premium")) {

			// Premium option: the mode "All" is treated as Yearly so that the reverse calculation
			// has a single instalment frequency.
			if (getMode().equalsIgnoreCase("All")) {
				setModeYears("Yearly");
				planModel.setMode("Yearly");
			} else {
				setModeYears(getMode());
				planModel.setMode(getMode());
			}

			planModel.setTerm(getPpt());
			planModel.setPpt(getPpt());

			// The entered instalment is scaled to a yearly amount; for example 2000 monthly × 12 =
			// 24000 goes to the reverse calculation.
			planModel.setEntered_sum(getEnteredSum() * modeFactor );
			Long sum = premiumCalculator.calculateReverseSum();
			// A reverse or maturity result at or below the plan minimum is raised to the minimum,
			// so a small entry still gives a sum that can be validated.
			sum = sum <= defVal.getSumAssuredMin() ? defVal.getSumAssuredMin()
					: sum;

			setSumAssured(sum);

			validateSumAssured();

		} else if (getSumOptionValue().contains("Maturity")) {

			// Maturity option: the sum is derived from the entered maturity, ppt and the current
			// bonus and FAB fields, so setBonusValue and setFABValue must already have run.
			long sum = maturity.getSumFromMaturity(plan, getEnteredSum(),
					getPpt(), getBonus(), getFAB());

			sum = sum <= defVal.getSumAssuredMin() ? defVal.getSumAssuredMin()
					: sum;

			setSumAssured(sum);

			validateSumAssured();
		}

		// Whatever the option, the FAB column and field are refreshed from the final sum.
		planModel.setFABColumn(getSumAssured());
		setFABValue();

	}

	public ArrayList<BIMData> getPremiumData() {
		return premiumData;
	}

	/**
	 * Builds one table row for each entry marked for preview, numbered from 1 and with term and
	 * ppt joined, for example "70/15".
	 */
	private ArrayList<String[]> getTotalPlanDetails() {

		ArrayList<String[]> list = new ArrayList<String[]>();
		try {
			for (int i = 0; i < premiumData.size(); i++) {

				// Any exception stops the loop silently, and the rows built so far are returned.
				if (premiumData.get(i).isPreviewSelected()) {

					String[] str = { String.valueOf(i + 1),
							String.valueOf(premiumData.get(i).getStrDate()),
							String.valueOf(premiumData.get(i).getAge()),
							String.valueOf(premiumData.get(i).getPlan()),
							String.valueOf(premiumData.get(i).getTerm()) + "/"
									+ String.valueOf(premiumData.get(i).getPpt()),
							String.valueOf(premiumData.get(i).getMode()),
							String.valueOf(premiumData.get(i).getSumAssured()),
							String.valueOf(premiumData.get(i).getBasicPremium()),
							String.valueOf(premiumData.get(i).getRiderPremium()),
							String.valueOf(premiumData.get(i).getTotalPremium()),
							String.valueOf(premiumData.get(i).getSumDAB()),
							String.valueOf(premiumData.get(i).getSumTR()),
							String.valueOf(premiumData.get(i).getSubYearPremium()) };

					list.add(str);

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
	 * Converts the date of birth to an age and selects it; an out-of-range age shows a toast, and
	 * the selection is still attempted.
	 */
	private void getProperAge() {

		String dob = getDateOfBirth();

		String age = dateCalc.getCurrentAge(plan, dob);

		if (Integer.parseInt(age) < minAge || Integer.parseInt(age) > maxAge) {
			Toast.makeText(
					getApplicationContext(),
					"Please select age between " + String.valueOf(minAge)
							+ " to " + String.valueOf(maxAge),
					Toast.LENGTH_SHORT).show();
		}

		// ArrayAdapter.getPosition returns -1 for an age that is not in the list.
		spinnerPos = adapterAge.getPosition(age);
		spinnerAge.setSelection(spinnerPos);

	}

	/**
	 * Runs the preview calculation off the main thread and hands the prepared intent back on it.
	 */
	public class WSTask extends AsyncTask<Void, Integer, Void> {

		private Mb_845 activity = null;
		private Intent i = null;
		private String exc = null;
		private boolean isFinished;

		/**
		 * Must be called before execute; every callback reads the activity set here.
		 */
		public void attach(Mb_845 activity) {
			this.activity = activity;
		}

		public void detach() {
			this.activity = null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The dialog is indeterminate and stored in the static field so onPostExecute can
			// dismiss it.
			myPd_ring = ProgressDialog.show(activity, "Please wait",
					"Calculation in Process....", true);
			myPd_ring.setInverseBackgroundForced(true);

		}

		@Override
		protected Void doInBackground(Void... params) {

			// The intent is built in the background, and the activity is started only in
			// onPostExecute after the error check.
			i = new Intent(activity, IdeaMixActivity.class);

			exc = calculatePreviewData(activity, i);

			Bundle extras = new Bundle();

			extras.putStringArrayList("planlist", myPlanArray);
			extras.putStringArrayList("planNolist", myPlanNoArray);
			extras.putStringArrayList("modePrem", modePremium);
			extras.putString("medical", medical_reqired);
			extras.putString("agntCpy", "true");

			if (whatIfChecked) {
				ArrayList<IdeaMixModel> modelList = new ArrayList<IdeaMixModel>();

				// Adds twelve scenarios with pptUpto from 3 to 14, each computed by its own
				// calculator.
				for (int j = 3; j < 15; j++) {
					IdeaMixModel model = calculateWhatIfScenario(activity, j);
					modelList.add(model);
				}

				i.putExtra("whatIfScenario", modelList);
			}
			i.putExtra("plansDetails", activity.getTotalPlanDetails());
			i.putExtra("bundle", extras);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			isFinished = true;

			// The dialog is always dismissed before choosing between the error alert and the next
			// screen.
			myPd_ring.dismiss();

			// A non-null message from calculatePreviewData means the calculation failed, so the
			// alert replaces navigation.
			if (exc != null) {

				CustomAlert.getAlert(exc, activity);

			} else {

				activity.startActivity(i);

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
	 * Returns null on success after storing the computed model in the intent under "bun", or
	 * returns the message to show: one for an empty list, another when the calculator returns 0 or
	 * less.
	 */
	private static String calculatePreviewData(Mb_845 activity, Intent i) {
		String exc = null;

		// Only the first BIMData is used for the name, the age and the single-plan calculation.
		if (!activity.getPremiumData().isEmpty()) {

			Bundle extras = new Bundle();

			IdeaMixModel model = new IdeaMixModel(activity.getPremiumData()
					.get(0).getName(), activity.getPremiumData().get(0)
					.getAge());

			String dbPath = "/data/data/" + activity.getPackageName()
					+ "/databases/";

			calculator = new IdeaMixCalculator(activity.getApplicationContext(), dbPath,
					activity.getPremiumData(), model);

			// A positive result counts as success; the model is filled in by the calculator.
			if (calculator.calculateSpecificPlan() > 0) {

				extras.putSerializable("model", model);
				i.putExtra("bun", extras);
			} else {
				exc = "Please Correct your Values.";
			}

		} else {

			exc = "Please Fill Full Details for Plan Presentation!";
		}
		return exc;
	}

	/**
	 * Returns null when the preview list is empty; otherwise returns the model produced for the
	 * given pptUpto.
	 */
	private IdeaMixModel calculateWhatIfScenario(Mb_845 activity, int pptUpto) {
		IdeaMixModel model = null;

		if (!activity.getPremiumData().isEmpty()) {

			ArrayList<BIMData> loadData = activity.getPremiumData();

			// This changes the shared first entry in place, so after the what-if loop it holds
			// pptUpto 14.
			loadData.get(0).setPptUpto(pptUpto);

			model = new IdeaMixModel(loadData.get(0).getName(), loadData.get(0)
					.getAge());

			new IdeaMixCalculator(activity.getApplicationContext(), dbPath, loadData,
					model).calculateSpecificPlan();

		}

		return model;
	}

	/**
	 * Starts a fresh list and a reset calculator before filling one entry per mode.
	 */
	private void getModeWisePremium() {

		modePremium = new ArrayList<String>();

		premiumCalculator.resetPremiumCalc();

		getpremium();

	}

	public void getpremium() {

		// Adds the six modes in a fixed order (Yearly, Half Yearly, Quarterly, Monthly, Monthly
		// ECS, SSS), each with service tax added; the list positions follow this order, and the
		// calculator is reset between modes.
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
	 * Sets the mode in the model and reads the total premium; planModel's mode stays at the last
	 * mode requested.
	 */
	private int getPremiumByMode(String mode) {

		planModel.setMode(mode);

		// Mode years are recomputed only when the requested mode differs from oldMode.
		if (oldMode != mode) {
			setModeYears(mode);

			oldMode = mode;
		}

		return premiumCalculator.getTotalPremium();
	}

	/**
	 * Same mapping as the spinner-based overload, but for a given mode name; premium conversion
	 * and the per-mode loop use it.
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
		// Returning false lets the editor action keep its default behaviour.
		return false;
	}

	/**
	 * Nothing is done when a spinner loses its selection, so the model keeps its last values.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

}
