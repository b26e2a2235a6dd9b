/*
 * Collects the inputs for a plan 917 single premium endowment quote and turns them into a BIMData
 * record. Age comes from a spinner or a date picker, and an amount field is read as sum assured,
 * premium or maturity depending on the sum option. Spinner selections push mode, term and age into
 * one shared PlanModel. That model was handed to DefaultValues, PlanValidator and
 * PremiumCalculator in onCreate, so all of them see the same state. Focus loss on an amount field
 * runs validation, which sets flags on that model. Back returns the record to the caller, and
 * Preview runs WSTask to build a presentation and open IdeaMixActivity.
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

public class Si_917 extends Activity implements View.OnFocusChangeListener, AdapterView.OnItemSelectedListener, View.OnTouchListener, View.OnClickListener, TextView.OnEditorActionListener {

	/**
	 * Set to true by the text watcher whenever the amount field is edited.
	 */
	protected boolean isSumInitlized;
	private EditText txtSumAssured, txtDate, txtSumDAB, txtSumCIR, txtSumTR,txtBonus,txtFab;
	/**
	 * Starts at -1 so the first term selection always differs from it.
	 */
	private int oldTerm = -1;
	private String oldMode = "";
	private View focusedView;
	private PlanValidator validator;
	private PlanModel planModel;
	private String mode;
	private DateCalc dateCalc;
	private Spinner spinnerAge, spinnerAgeExtra, spinnerTerm, spinnerPPT, spinnerPreCount, spinnerMode, spinnerAPYear,
			spinnerStlmnt,spinnerPWB,spinnerSumOption;
	private DefaultValues defVal;
	private GetMaturity maturity;
	/**
	 * The -1 values mean no rider or sum has been accepted yet. sumAssured is the derived amount,
	 * not the field text: each edit of the amount field resets it to Long.MIN_VALUE until
	 * CalculateSumAssured or setSumOption stores a value.
	 */
	private long oldSumAssured = -1,oldSumDab=-1,oldSumTR=-1,oldSumCIR=-1,sumAssured=Long.MIN_VALUE;
	private ArrayAdapter<String> adapterAge;
	/**
	 * These are static because the static WSTask reads the plan lists and the medical text, and
	 * onDestroy dismisses the same dialog the task shows.
	 */
	private static ArrayList<String>  myPlanArray,myPlanNoArray;
	private static String medical_reqired;
	private MedicalReq medical_req;
	private static ProgressDialog myPd_ring;
	private WSTask wsTask;

	private String[] arrAge;
	private ArrayList<BIMData> premiumData;
	private LinearLayout linLayoutTax;
	private EditText etTax;

	private int year, month, day, plan, maxAge, minAge,spinnerPos;
	/**
	 * years is the fraction of a year one instalment covers and modeFactor is instalments per
	 * year; setModeYears always sets the two together.
	 */
	private double years = 1;
	private TextView plan_tv, sumHead_tv;
	private Button btnPreview, btnBack;
	private CheckBox chkContinuation;
	private ImageButton dateBtn;
	private ImageView img_info;
	private static IdeaMixCalculator calculator;
	private PremiumCalculator premiumCalculator;
	private	 Bundle bundle;
	private int modeFactor = 1,term =0;

	/**
	 * The launching intent must carry a "bundle" extra, because enableDisabeAge and
	 * enableDisableButton read it without a null check. The order of calls matters: planModel is
	 * built first because the defaults, the validator and the calculator all take it, and
	 * initArrays needs the defaults' age bounds before initFields builds the age adapter.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form);
		bundle = getIntent().getBundleExtra("bundle");
		plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
		plan_tv.setText("917 (Single Premium Endowment Plan)");
		plan = 917;
		myPlanArray = new ArrayList<String>();
		myPlanNoArray = new ArrayList<String>();
		myPlanArray.add("917 (Single Premium Endowment Plan)");
		myPlanNoArray.add("917");
		// Database directory under the app's private data folder, passed to every model that loads
		// rate tables.
		String str = "/data/data/" + getPackageName() + "/databases/";
		planModel = new PlanModel("RATES_SINGLE", "CRITICAL", "NEWTR", "CRITICAL_PWB", "SLRIDERMAS", "PLANS", "REBATE", str, 917);
		defVal = new ValuesPlan_14(getApplicationContext(), str, planModel);
		validator = new PlanValidator(getApplicationContext(), planModel, defVal);
		premiumCalculator = new PremiumCalculator(getApplicationContext(), defVal, planModel, validator);
		dateCalc = new DateCalc();
		medical_req = new MedicalReq();
		maturity = new GetMaturity(getApplicationContext(), str);
		initArrays();
		initFields();
		addListeners();
		enableDisabeAge(bundle);
		enableDisableButton(bundle);
	}

	/**
	 * AsyncTask.cancel makes the task skip onPostExecute, so it never starts an activity or
	 * touches the dialog after this activity is gone. Dismissing the dialog here keeps it from
	 * outliving its window.
	 */
	@Override
	protected void onDestroy() {
		if (wsTask != null) wsTask.cancel(false);
		if (myPd_ring != null && myPd_ring.isShowing()) myPd_ring.dismiss();
		super.onDestroy();
	}

	/**
	 * Builds one string per whole age from min to max inclusive, e.g. bounds 8 and 10 give
	 * {"8","9","10"}.
	 */
	private void initArrays() {
		minAge = defVal.getAgeMin();
		maxAge = defVal.getAgeMax();
		arrAge = new String[maxAge - minAge+1];
		for(int i=0,j=minAge;j<=maxAge;i++,j++){
			arrAge[i] = String.valueOf(j);
		}
	}

	/**
	 * Sets the field defaults the getters fall back on: tax 30, DAB, bonus and FAB "0". The PWB
	 * spinner starts disabled. The continuation checkbox is made unfocusable so tapping it toggles
	 * it without moving focus off an amount field, which would trigger that field's validation.
	 */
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
		spinnerSumOption=(Spinner) findViewById(R.id.sumOption_spinner);
		spinnerPWB = (Spinner)findViewById(R.id.pwb_cir_spinner);
		spinnerPWB.setEnabled(false);
		sumHead_tv = (TextView) findViewById(R.id.sum_txtv);
		TextView tempTV = (TextView) findViewById(R.id.dab_txtV);
		tempTV.setText(getString(R.string.ad_db));
		adapterAge = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrAge);
		adapterAge.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				defVal.getPlanModes());
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerAge.setAdapter(adapterAge);
		spinnerMode.setAdapter(adapter1);
		txtDate = (EditText) findViewById(R.id.dob_eTxt);
		dateBtn = (ImageButton) findViewById(R.id.datePic);
		txtName = (EditText) findViewById(R.id.name_etxt);
		txtSumAssured = (EditText) findViewById(R.id.sum_etxt);
		linLayoutTax = (LinearLayout) findViewById(R.id.tax_ll);
		etTax = (EditText) findViewById(R.id.tax_edit_text);
		etTax.setText(String.valueOf(30));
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
		chkContinuation.setFocusable(false);
		chkContinuation.setFocusableInTouchMode(false);
		btnPreview = (Button) findViewById(R.id.preview_btn);
		btnBack = (Button) findViewById(R.id.button1);
	}

	/**
	 * The four amount fields share MyTextWatcher, which tells them apart by view id. The PPT,
	 * extra age, PWB and yield spinners get no selection listener, so their values are only read
	 * when a getter needs them.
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
		spinnerAge.setOnItemSelectedListener(this);
		spinnerStlmnt.setOnItemSelectedListener(this);
		spinnerSumOption.setOnItemSelectedListener(this);
		
		txtSumAssured.setOnFocusChangeListener(this);
		txtDate.setOnFocusChangeListener(this);
		dateBtn.setOnClickListener(this);
		txtSumDAB.setOnFocusChangeListener(this);
		txtSumTR.setOnFocusChangeListener(this);
		txtSumCIR.setOnFocusChangeListener(this);
		img_info.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnPreview.setOnClickListener(this);
		btnBack.setOnTouchListener(this);
		btnPreview.setOnTouchListener(this);
		chkContinuation.setOnClickListener(this);
	}

	private void goBack() {
		// Clearing focus first runs the pending focus-loss validation of the field being edited,
		// so the checks below see current flags. focusedView is only set when a sum field gains
		// focus, so it may still be null here.
		if (focusedView != null) focusedView.clearFocus();
		// PPT and extra age are copied into the model on every exit path, because nothing updates
		// them on selection.
		planModel.setPpt(getPpt());
		planModel.setAgeExtra(getExtraAge());
		Intent output = new Intent();
		Bundle extras = new Bundle();
		BIMData bimData = new BIMData();
		// A sum of 0 is what setSumOption leaves behind, so a sum option switched without
		// recalculation is refused here.
		if (!planModel.isSAValidated() || !planModel.isAgeValidated() ||  getSumAssured() == 0) {
			Toast.makeText(getApplicationContext(), "Some values are Invalid.Enter right values.", Toast.LENGTH_SHORT).show();
		} else {
			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());
			planModel.setTakenDABRider(getString(R.string.ad_db));
			if(getCIRSum()<defVal.getCIRMin()) premiumCalculator.resetPremiumCalculator();
			// Runs before initBundle, which reads the basic, rider and total premiums from this
			// calculator.
			premiumCalculator.resetPremiumCalculator();
			initBundle(bimData);
			extras.putSerializable("bim", bimData);
			output.putExtra("bundle", extras);
			// The record travels in the "bim" extra even though the result code is
			// RESULT_CANCELED, so the caller has to read the extras whatever the code.
			setResult(RESULT_CANCELED, output);
			finish();
		}
	}

	/**
	 * Follows the same validation path as goBack, but also computes the medical requirement text.
	 * It then wraps the record in a one-element premiumData list and starts WSTask, keeping the
	 * reference in wsTask so onDestroy can cancel it.
	 */
	private void getPreview() {
		if (focusedView != null) focusedView.clearFocus();
		planModel.setPpt(getPpt());
		planModel.setAgeExtra(getExtraAge());
		getMedicalReq();
		Intent output = new Intent();
		Bundle extras = new Bundle();
		BIMData bimData = new BIMData();
		if (!planModel.isSAValidated() || !planModel.isAgeValidated() || getSumAssured() == 0) {
			Toast.makeText(getApplicationContext(), "Some values are Invalid.Enter right values.", Toast.LENGTH_SHORT).show();
		} else {
			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());
			planModel.setTakenDABRider(getString(R.string.ad_db));
			premiumCalculator.resetPremiumCalculator();
			initBundle(bimData);
			// Called on the class, so the limit is not tied to this one record.
			BIMData.setTaxLimit(45000);
			premiumData = new ArrayList<BIMData>();
			premiumData.add(bimData);
			WSTask task = new WSTask();
			wsTask = task;
			task.attach(this);
			task.execute();
		}
	}
	/**
	 * Copies the form values and the calculator results into the record. Premiums are rounded to
	 * whole numbers before the int cast, e.g. a rider premium of 1234.4 plus an RWB premium of 0.2
	 * gives Math.round(1234.6) = 1235.
	 */
	private void initBundle(BIMData bimData) {
		// Clears the model's CIR sum before any calculator value is read.
		planModel.setSumCIR(0);
		bimData.setName(getName());
		bimData.setStrDate(getDate());
		bimData.setAge(getAge());
		bimData.setPlan(getPlan());
		bimData.setTerm(getTerm());
		bimData.setPpt(getPpt());
		bimData.setMode(getMode());
    	bimData.setSumAssured((int) getSumAssured());
		bimData.setBasicPremium(premiumCalculator.getBasicPremium());
		bimData.setSubYearPremium((int)Math.round((premiumCalculator.getSecondPremium())));
		bimData.setRiderPremium((int)Math.round(premiumCalculator.getRiderPremium() + premiumCalculator.getPremiumRWB()));
		bimData.setTotalPremium(premiumCalculator.getTotalPremium());
		bimData.setAdvPreContinuation(planModel.isAdvPreContinuation());
    	bimData.setAdvPreYr(planModel.getAdvPreYear());
    	bimData.setAdvPreCount(planModel.getAdvPreCount());
		bimData.setBonus(getBonus());
		bimData.setFab(getFAB());
		bimData.setStlmntYr(getStlmntYr());
		bimData.setSumDAB((int)planModel.getSumDAB());
		bimData.setSumTR((int)planModel.getSumTR());
		bimData.setYieldOption(getYieldOption());
		bimData.setServiceTax(defVal.getServiceTax());
		// Called on the class like the tax limit, so it is shared by every record.
		BIMData.setTax(getTax());
		bimData.setModeFactor(modeFactor);
    	bimData.setDabPremium((int)CustomMath.round(premiumCalculator.getPremiumDAB(),0));
		bimData.setCirPremium((int)CustomMath.round(premiumCalculator.getPremiumCIR(),0));
		bimData.setTrPremium((int)CustomMath.round(premiumCalculator.getPremiumTermRider(),0));
	}

	private String getYieldOption()
	{
		Spinner spinnerYield = (Spinner) findViewById(R.id.yield_spinner);
		return spinnerYield.getSelectedItem().toString();
	}

	/**
	 * Passes the same sum assured and age for both argument pairs. A result of zero or one
	 * characters is replaced by "N/A", and the stored text is what WSTask later puts into the
	 * intent.
	 */
	private  void getMedicalReq() {
		medical_reqired = medical_req.MedicalRequirements(String.valueOf(getSumAssured()),String.valueOf(getSumAssured()),String.valueOf(getAge()),String.valueOf(getAge()));
		if (medical_reqired.length() <= 1) {
			medical_reqired = "N/A";
		}
	}

	private void initPPTSpinner() {
		// Has defVal rebuild its PPT list from the shared model. onItemSelected calls this right
		// after storing the new term in the model.
		defVal.setPpt();
		String[] arrPPT = defVal.getPpt();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrPPT);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPPT.setAdapter(adapter);
	}

	private void initTermSpinner() {
		// The current mode goes into the shared model before defVal rebuilds the term list, and
		// the spinner then gets a fresh adapter.
		planModel.setMode(getMode());
		defVal.setTerms();
		String[] arrTerms = defVal.getTerms();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrTerms);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTerm.setAdapter(adapter);
	}

	/**
	 * Matching ignores case. For example "Half Yearly" gives years 0.5 and modeFactor 2, while
	 * Monthly, Monthly ECS and SSS all give 1/12 and 12. An unmatched mode such as "All" keeps the
	 * previous pair, but that pair is still written to the model.
	 */
	private void setModeYears(String mDep) {
		if (mDep.equalsIgnoreCase("Yearly")) {
			years = 1;
			modeFactor = 1;
		} else if (mDep.equalsIgnoreCase("Half Yearly")) {
			years = 1 / 2f;
			modeFactor = 2;
		} else if (mDep.equalsIgnoreCase("Quarterly")) {
			years = 1 / 4f;
			modeFactor = 4;
		} else if (mDep.equalsIgnoreCase("Monthly")) {
			years = 1 / 12d;
			modeFactor = 12;
		} else if (mDep.equalsIgnoreCase("Monthly ECS")) {
			years = 1 / 12d;
			modeFactor = 12;
		} else if (mDep.equalsIgnoreCase("SSS")) {
			years = 1 / 12d;
			modeFactor = 12;
		}
		planModel.setModeYears(years);
	}

	/**
	 * With PLAN_ADDED set, the age and name come from the bundle and both controls are locked. Any
	 * failure while copying them is only logged, and the locking still happens.
	 */
	private void enableDisabeAge(Bundle bundle) {
		boolean booleanAge = bundle.getBoolean("PLAN_ADDED");
		if (booleanAge) {
			try {
				int age = bundle.getInt("AGE");
				ArrayAdapter<String> adapter = (ArrayAdapter<String>) spinnerAge.getAdapter();
				int index = adapter.getPosition(String.valueOf(age));
				spinnerAge.setSelection(index);
				txtName.setText(bundle.getString("NAME"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		spinnerAge.setEnabled(booleanAge ? false : true);
		txtName.setEnabled(booleanAge ? false : true);
		txtName.setFocusable(booleanAge ? false : true);
		txtName.setFocusableInTouchMode(booleanAge ? false : true);
	}

	/**
	 * Only a plan-specific launch changes the layout: Back is hidden and Preview and the tax input
	 * are shown. Otherwise the layout's own visibility stays.
	 */
	private void enableDisableButton(Bundle bundle) {
		boolean planSpecific = this.bundle.getBoolean("PLAN_SPECIFIC");
		if (planSpecific) {
			btnBack.setVisibility(View.GONE);
			btnPreview.setVisibility(View.VISIBLE);
			linLayoutTax.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The mode text must match "YEARLY" or "HALF YEARLY" exactly, including case, to enable the
	 * advance-premium controls. Only that branch resets the advance count to 0.
	 */
	private void enableDisableAdvPre() {
		String strMode = getMode();
		if (strMode.equals("YEARLY") || strMode.equals("HALF YEARLY")) {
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
	 * Returns today's date, not the birth date, as day/month/year without zero padding. Month gets
	 * +1 because Calendar.MONTH counts from zero.
	 */
	public String getDate() {
		Calendar calendar = GregorianCalendar.getInstance();
		return calendar.get(Calendar.DAY_OF_MONTH) 
				+ "/" + (calendar.get(Calendar.MONTH) + 1) 
				+ "/" + calendar.get(Calendar.YEAR);
	}

	/**
	 * Does nothing until the term spinner has a selection. If the validator rejects the sum, focus
	 * is sent back to the amount field. If it accepts, rider fields are enabled from the model's
	 * flags, the model's DAB sum is copied into the DAB field, all three rider flags are marked
	 * valid and the FAB value is refreshed.
	 */
	private void validateSumAssured() {
		long Sum_assured = getSumAssured();
		if (spinnerTerm.getSelectedItem() != null) {
			validator.validateSumAssured(Sum_assured);
			if (!planModel.isSAValidated()) {
				// The focus request is posted so it runs after the current focus change finishes,
				// instead of re-entering it.
				txtSumAssured.post(new Runnable() {

					@Override
					public void run() {
						txtSumAssured.requestFocus();

					}
				});
			} else {
				if(oldSumAssured == Sum_assured){
					planModel.setSAValidated(true);
				}
				enableDisableDAB(planModel.isEnableDAB());
				setDABValue(String.valueOf(planModel.getSumDAB()));
				enableDisableTR(planModel.isEnableTR());
				enableDisableCIR(planModel.isEnableCIR());
				planModel.setFABColumn(Sum_assured);
				planModel.setDABValidated(true);
				planModel.setTRValidated(true);
				planModel.setCIRValidated(true);
				setFABValue();
				// Remembered so that a later validation of the same amount marks it validated
				// again.
				oldSumAssured = Sum_assured;
			}
		}
		
	}

	private void setDABValue(String sumAssured) {
		txtSumDAB.setText(sumAssured);
	}

	private void setTRValue(String sumAssured) {
		txtSumTR.setText(sumAssured);
	}

	private void setCIRValue(String sumAssured) {
		txtSumCIR.setText("0");
	}
	
	/**
	 * Resets and re-reads the bonus from defVal, which works from the shared model's current term.
	 */
	private void setBonusValue(){
		defVal.resetBonus();
		int bonus = defVal.getBonus();
		txtBonus.setText(String.valueOf(bonus));
	}
	private void setFABValue(){
		defVal.resetFab();
		int fab = defVal.getFab();
		txtFab.setText(String.valueOf(fab));
	}

	/**
	 * Changes the enabled state and both focusable flags together, so a disabled rider field
	 * cannot get focus by touch or keyboard.
	 */
	private void enableDisableCIR(boolean returnVal) {
		txtSumCIR.setEnabled(returnVal);
		txtSumCIR.setFocusable(returnVal);
		txtSumCIR.setFocusableInTouchMode(returnVal);
	}
	
	private void enableDisableTR(boolean returnVal) {
		txtSumTR.setEnabled(returnVal);
		txtSumTR.setFocusable(returnVal);
		txtSumTR.setFocusableInTouchMode(returnVal);
	}

	private void enableDisableDAB(boolean returnVal) {
		txtSumDAB.setEnabled(returnVal);
		txtSumDAB.setFocusable(returnVal);
		txtSumDAB.setFocusableInTouchMode(returnVal);
	}

	private void validateAge() {
		// The validator sets the age flag and the rider enable flags in the model, and the rider
		// fields follow those flags.
		validator.validateAge(getAge());
		enableDisableDAB(planModel.isEnableDAB());
		boolean validatedValue = planModel.isDABValidated();
		planModel.setDABValidated(validatedValue);
		validatedValue = planModel.isTRValidated();
		enableDisableTR(planModel.isEnableTR());
		planModel.setTRValidated(validatedValue);
		validatedValue = planModel.isCIRValidated();
		enableDisableCIR(planModel.isEnableCIR());
		planModel.setCIRValidated(validatedValue);

	}
	
	private void validateCIR() {
		// Text that is empty or not a number counts as 0. A failed check sends focus back to the
		// CIR field, and a sum of 0 moves the PWB spinner back to its first item.
		long sumCIR = getCIRSum();
		validator.validateCIR(sumCIR);
		if (!planModel.isCIRValidated()) {
			txtSumCIR.post(new Runnable() {

				@Override
				public void run() {
					txtSumCIR.requestFocus();

				}
			});
		} else {if(oldSumCIR != sumCIR){if(planModel.isCIRValidated()){
			oldSumCIR = sumCIR;
			}
		}}
		if((sumCIR == 0))spinnerPWB.setSelection(0);
	}
	
	private void validateDAB() {
		// Same pattern as validateCIR: 0 for unparsable text, and focus returns to the field on
		// failure.
		long sumDAB = getDABSum();
		validator.validateDAB(sumDAB);
		if (!planModel.isDABValidated()) {
			txtSumDAB.post(new Runnable() {

				@Override
				public void run() {
					txtSumDAB.requestFocus();

				}
			});
		} else {if(oldSumDab != sumDAB){if(planModel.isDABValidated()){
			oldSumDab = sumDAB;
			}
		}}
	}
	
	private void validateTR() {
		long sumTR = getTRSum();
		validator.validateTR(sumTR);
		if (!planModel.isTRValidated()) {
			txtSumTR.post(new Runnable() {

				@Override
				public void run() {
					txtSumTR.requestFocus();

				}
			});
		} else {if(oldSumTR != sumTR){if(planModel.isTRValidated()){
			oldSumTR = sumTR;
			}
		}}
	}
	
	/**
	 * Empty, non-numeric or out-of-range text gives 0 instead of an exception; getTRSum and
	 * getCIRSum work the same way.
	 */
	private long getDABSum() {
		long dabSum = 0;
		try {
			dabSum = Long.parseLong(txtSumDAB.getText().toString());
		} catch (Exception e) {
			
		}
		return dabSum;
	}
	
	private long getTRSum() {
		long trSum = 0;
		try {
			trSum = Long.parseLong(txtSumTR.getText().toString());
		} catch (Exception e) {
			
		}
		return trSum;
	}
	
	private long getCIRSum() {
		long cirSum = 0;
		try {
			cirSum = Long.parseLong(txtSumCIR.getText().toString());
		} catch (Exception e) {
			
		}
		return cirSum;
	}

	public int getPlan() {
		return plan;
	}

	public String getMode() {
		Spinner mode = (Spinner) findViewById(R.id.mode_spinner);
		return mode.getSelectedItem().toString();
	}
	
	public int getTax() {
		// Starts at 30. Empty or non-numeric text counts as 0.
		int tax = 0;
		try {
			tax = Integer.parseInt(etTax.getText().toString());
		} catch (Exception e) {

		}
		return tax;
	}
	
	/**
	 * Age entries come from arrAge, so the selected text always parses as a number.
	 */
	public int getAge() {
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}

	public String getExtraAge() {
		return spinnerAgeExtra.getSelectedItem().toString();
	}
	
	/**
	 * Assigned in initFields; enableDisabeAge may fill and lock it from the launch bundle.
	 */
	private EditText txtName;

	private String getName() {
		return txtName.getText()!= null ? txtName.getText().toString() : "";
	}
	
	private int getBonus(){
		int bonusSum = 0;
		try {
			bonusSum = Integer.parseInt(txtBonus.getText().toString());
		} catch (Exception e) {
			
		}
		return bonusSum;
	}
	
	private int getFAB(){
		int fabSum = 0;
		try {
			fabSum = Integer.parseInt(txtFab.getText().toString());
		} catch (Exception e) {
			
		}
		return fabSum;
	}
	
	/**
	 * Needs a selected item. This holds only after initPPTSpinner has given the spinner an
	 * adapter; the same applies to getTerm and getStlmntYr.
	 */
	private int getPpt() {
		return Integer.parseInt(spinnerPPT.getSelectedItem().toString());
	}

	private int getTerm() {
		return Integer.parseInt(spinnerTerm.getSelectedItem().toString());
	}
	
	private int getStlmntYr() {
		return Integer.parseInt(spinnerStlmnt.getSelectedItem().toString());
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
			Intent intent = new Intent(getBaseContext(), PlanDetailActivity.class);
			Bundle pBundle = new Bundle();
			pBundle.putString("plan", String.valueOf(plan));
			intent.putExtras(pBundle);
			startActivity(intent);
			break;
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		// The birth date text is checked against the age bounds first. If the sum is not yet
		// validated, it is recomputed from the current sum option before goBack, which then checks
		// the flags again.
		if(v.getId() == btnBack.getId()){
			if(Utilities.isDateValidate(plan, getDateOfBirth(), minAge, maxAge)){
				if(planModel.isSAValidated()){
					goBack();
				}else{
					CalculateSumAssured();
					goBack();
				}
			}else{
				Toast.makeText(getApplicationContext(), "Please select age between "+String.valueOf(minAge)+" to "+String.valueOf(maxAge), Toast.LENGTH_SHORT).show();
			}
		}else if(v.getId() == chkContinuation.getId()){
			if(chkContinuation.isChecked()){
				planModel.setAdvPreContinuation(true);
			}else{
				planModel.setAdvPreContinuation(false);
			}
		}else if(v.getId() == img_info.getId()){
			Intent intent = new Intent(getBaseContext(), PlanInfoDetails.class);
			Bundle pBundle = new Bundle();
			pBundle.putString("plan", String.valueOf(plan));
			intent.putExtras(pBundle);
			startActivity(intent);
		}else if(v.getId() == btnPreview.getId()){
			// Same checks as Back, but on success the preview path runs.
			if(!Utilities.isDateValidate(plan, getDateOfBirth(), minAge, maxAge)){
				Toast.makeText(getApplicationContext(), "Please select age between "+String.valueOf(minAge)+" to "+String.valueOf(maxAge), Toast.LENGTH_SHORT).show();
			}else if(planModel.isSAValidated()){
				getPreview();
			}else{
				CalculateSumAssured();
				getPreview();
			}
		}else if(v.getId() == dateBtn.getId()){
			showDialog(DATE_DIALOG_ID);
		}
	}

	/**
	 * Turns the button text red while pressed. Returning false lets the click still reach onClick.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(v.getId() == btnBack.getId()){
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				btnBack.setTextColor(Color.RED);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				btnBack.setTextColor(Color.BLACK);
			}
			
		}else if(v.getId() == btnPreview.getId()){
			
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				btnPreview.setTextColor(Color.RED);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				btnPreview.setTextColor(Color.BLACK);
			}
		}
		return false;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Mode handling waits until the term spinner has an item. Until then oldMode is not
		// updated, so the next mode selection tries again.
		if(parent.getId() == spinnerMode.getId()){
			mode = getMode();
			planModel.setMode(mode);
			if(oldMode != mode){
				if(spinnerTerm.getSelectedItem() != null){
					setModeYears(getMode());
					enableDisableAdvPre();
					oldMode = mode;
					initTermSpinner();
				}
			}
		}else if(parent.getId() == spinnerTerm.getId()){
			// A new term refreshes the bonus and FAB defaults and rebuilds the PPT list.
			term = getTerm();
			planModel.setTerm(term);
			setBonusValue();
			setFABValue();
			initPPTSpinner();
			if(oldTerm != term){
				oldTerm = term;
				
			}
		}else if(parent.getId() == spinnerAge.getId()){
			
			// A new age is validated first, then the term list is rebuilt, because it depends on
			// the model state the age sets.
			planModel.setAge(getAge());
			validateAge();
			initTermSpinner();
		}else if(parent.getId() == spinnerSumOption.getId()){
			setSumOption();
		}
	}

	@Override
	public void onFocusChange(View arg0, boolean returnVal) {
		if(arg0.getId() == txtSumAssured.getId()){
			// Leaving the amount field recomputes the sum only once the age is validated. Gaining
			// focus records the field so Back and Preview can clear its focus and force this
			// validation.
			if (!returnVal && planModel.isAgeValidated()) {
				CalculateSumAssured();
			} else if (returnVal) {
				focusedView = txtSumAssured;
			}
		}else if(arg0.getId() == txtSumDAB.getId()){
			if (!returnVal) {
				validateDAB();
			} else {
				// When a rider field gains focus and is already validated, the model's stored sum
				// is written back into it.
				if(planModel.isDABValidated()){
					setDABValue(String.valueOf(planModel.getSumDAB()));	
				}
				focusedView = txtSumDAB;
				
			}
		}else if(arg0.getId() == txtSumTR.getId()){
			if (!returnVal) {
				validateTR();
			} else {
				if(planModel.isTRValidated()){
					setTRValue(String.valueOf(planModel.getSumTR()));
				}
				focusedView = txtSumTR;
				
			}	
		}else if(arg0.getId() == txtSumCIR.getId()){
			if (!returnVal) {
				validateCIR();
			} else {
				if(planModel.isCIRValidated()){
					setCIRValue(String.valueOf(planModel.getSumCIR()));
				}
				focusedView = txtSumCIR;
				
			}	
		}
		
	}
	
	/**
	 * Text watcher for one amount field, identified by the view passed in.
	 */
	class MyTextWatcher implements TextWatcher{
		private View v;
		
		public MyTextWatcher(View v) {
			this.v = v;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Any edit of the amount field invalidates the sum and drops the derived value until
			// it is recomputed. The FAB value is refreshed only when the term is 15 or more.
			if(v.getId() == txtSumAssured.getId()){
				planModel.setSAValidated(false);
				sumAssured=Long.MIN_VALUE;
				isSumInitlized=true;
				planModel.setFABColumn(getSumAssured());
				if(getTerm() >= 15)setFABValue();
				if(getSumAssured() >=defVal.getSumAssuredMin())validateSumAssured();
			}else if(v.getId() == txtSumDAB.getId()){
				// Editing a rider to anything other than "0" clears its validated flag. Exactly
				// "0" leaves the flag as it was.
				if(!txtSumDAB.getText().toString().equals("0"))
				planModel.setDABValidated(false);
			}else if(v.getId() == txtSumTR.getId()){
				if(!txtSumTR.getText().toString().equals("0"))
				planModel.setTRValidated(false);
			}else if(v.getId() == txtSumCIR.getId()){
				if(!txtSumCIR.getText().toString().equals("0"))
				planModel.setCIRValidated(false);
			}
		}
		
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}
	
	private String getSumOptionValue()
	{
		return spinnerSumOption.getSelectedItem().toString();
	}
	
	/**
	 * Options are told apart by substring, checked in the order Sum, Premium, Maturity. Clearing
	 * the field first runs the text watcher, which sets sumAssured to Long.MIN_VALUE; the
	 * setSumAssured(0) that follows leaves it at 0.
	 */
	private void setSumOption()
	{
		if(getSumOptionValue().contains("Sum"))
		{
			sumHead_tv.setText(getResources().getString(R.string.sum_assured));
			}
		else if(getSumOptionValue().contains("Premium"))
			sumHead_tv.setText(getResources().getString(R.string.premium));
		else if(getSumOptionValue().contains("Maturity"))
			sumHead_tv.setText(getResources().getString(R.string.maturity_amnt));
		txtSumAssured.setText("");
		setSumAssured(0);
	}
	/**
	 * Returns the derived amount, not the field text; getEnteredSum parses the text.
	 */
	private long getSumAssured()
	{
		return sumAssured;
	}
	
	private void setSumAssured(long sumAssured)
	{
		this.sumAssured=sumAssured;
	}
	
	/**
	 * Empty, non-numeric or out-of-range text gives 0.
	 */
	private long getEnteredSum()
	{
		long enteredSum = 0;
		try {
			enteredSum = Long.parseLong(txtSumAssured.getText().toString());
		} catch (Exception e) {

		}
		return enteredSum;
	}
	
	/**
	 * Turns the entered amount into a sum assured according to the sum option. If none of the
	 * three options matches, sumAssured keeps its previous value, but the FAB column and value are
	 * still refreshed from it.
	 */
	private void CalculateSumAssured()
	{
		if(getSumOptionValue().contains("Sum"))
		{
			setSumAssured(getEnteredSum());
			validateSumAssured();
		}else if(getSumOptionValue().contains("Premium"))
		{
			// Mode "All" is priced as Yearly, so modeFactor becomes 1.
			if(getMode().equalsIgnoreCase("All")){
				setModeYears("Yearly");
				planModel.setMode("Yearly");
			}
			else{
				setModeYears(getMode());
				planModel.setMode(getMode());
			}
			planModel.setPpt(getPpt());
			// The entered instalment is scaled to a yearly amount before the reverse calculation,
			// e.g. 1000 on Monthly becomes 12000.
			planModel.setEntered_sum(getEnteredSum()*modeFactor);
			Long premiumSum=premiumCalculator.calculateReverseSum();
			// A derived sum at or below the plan minimum is raised to that minimum; the maturity
			// path does the same.
			premiumSum=premiumSum<=defVal.getSumAssuredMin()?defVal.getSumAssuredMin():premiumSum;
			setSumAssured(premiumSum);
			validateSumAssured();
		}else if(getSumOptionValue().contains("Maturity"))
		{
			// Works back from the entered maturity amount using the plan, term, bonus and FAB
			// values.
			long maturitySum=maturity.getSumFromMaturity(plan, getEnteredSum(), getTerm(),getBonus(),getFAB());
			maturitySum=maturitySum<=defVal.getSumAssuredMin()?defVal.getSumAssuredMin():maturitySum;
			setSumAssured(maturitySum);
			validateSumAssured();
		}
		planModel.setFABColumn(getSumAssured());
		setFABValue();
	}
	
	
	/**
	 * Stays null until the first preview builds it.
	 */
	public ArrayList<BIMData> getPremiumData() {
		return premiumData;
	}
	
	/**
	 * Builds one 18-column row for each record marked for preview. The row number counts from 1,
	 * and term and PPT are joined as "term/ppt". Any exception, such as a service tax array with
	 * fewer than two entries, ends the loop and returns the rows built so far.
	 */
	private ArrayList<String[]> getTotalPlanDetails() {
		ArrayList<String[]> planDetails = new ArrayList<String[]>();
		try {
			for(int i = 0; i < premiumData.size(); i++){
				if(premiumData.get(i).isPreviewSelected()){
					planDetails.add(new String[] {
						String.valueOf(i + 1),
						String.valueOf(premiumData.get(i).getStrDate()),
						String.valueOf(premiumData.get(i).getAge()),
						String.valueOf(premiumData.get(i).getPlan()),
						String.valueOf(premiumData.get(i).getTerm()) + "/" + String.valueOf(premiumData.get(i).getPpt()),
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
		return planDetails;
	}
	
	// Returns an error message, or null when the preview data was prepared.
	private static String calculatePreviewData(final Si_917 activity, Intent intent){
		// Runs on WSTask's worker thread. The presentation model takes its name and age from the
		// first record.
		if(!activity.getPremiumData().isEmpty()){
			Bundle extras = new Bundle();
			IdeaMixModel ideaMixModel = new IdeaMixModel(activity.getPremiumData().get(0).getName(), activity.getPremiumData().get(0).getAge());
			String idea_str = "/data/data/"+activity.getPackageName()+"/databases/";
			calculator = new IdeaMixCalculator(activity.getApplicationContext(), idea_str, activity.getPremiumData(), ideaMixModel);
			// A positive result from calculateSpecificPlan counts as success, and only then is the
			// model put into the intent under "bun".
			if(calculator.calculateSpecificPlan() > 0){
				extras.putSerializable("model", ideaMixModel);
				intent.putExtra("bun", extras);
			}else{
				return "Please Correct your Values.";
			}
		}else{
			return "Please Fill Full Details for Plan Presentation!";
		}
		return null;
	}
	
	private String getDateOfBirth() {
		return txtDate.getText().toString();
	}
	
	static final int DATE_DIALOG_ID = 0;

	/**
	 * Managed dialog: showDialog creates it once here and reuses it later, so it first opens on
	 * the date it was created.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			final Calendar calendar = Calendar.getInstance();
			int yy = calendar.get(Calendar.YEAR);
			int mm = calendar.get(Calendar.MONTH);
			int dd = calendar.get(Calendar.DAY_OF_MONTH);
			return new DatePickerDialog(this, datePickerListener, yy, mm, dd);
		}
		return null;
	}

	/**
	 * Zero-pads day and month, e.g. month index 2 becomes "03" and day 7 becomes "07", then writes
	 * day/month/year and derives the age from it.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;

			// Show selected date
			String monthInString = String.valueOf(month + 1);
			String dayInString = String.valueOf(day);
			String yearInString = String.valueOf(year);
			if (month < 9) {
				monthInString = "0" + monthInString;

			}
			if (day < 10) {
				dayInString = "0" + dayInString;
			}

			txtDate.setText(new StringBuilder().append(dayInString).append("/").append(monthInString).append("/").append(yearInString));
			getProperAge();
		}
	};
	
	/**
	 * An age outside the bounds only shows a toast; the spinner still moves to the adapter entry
	 * whose text matches the age exactly.
	 */
	private void getProperAge(){
		String age = dateCalc.getCurrentAge(plan, getDateOfBirth());
		if(Integer.parseInt(age) < minAge || Integer.parseInt(age) > maxAge)
			Toast.makeText(getApplicationContext(), "Please select age between "+String.valueOf(minAge)+" to "+String.valueOf(maxAge), Toast.LENGTH_SHORT).show();
		int index = adapterAge.getPosition(age);
		spinnerPos = index;
		spinnerAge.setSelection(index);
	}
	/**
	 * Static nested task that reaches the activity only through attach, which must be called
	 * before execute because onPreExecute shows the dialog on it. detach clears that reference.
	 */
	public static class WSTask extends AsyncTask<Void, Integer, Void>{
		private Si_917 activity = null;
		private boolean isFinished;
		private String exception = null;
		private Intent intent = null;
		public WSTask() {
			
		}
		
		public void attach(Si_917 activity){
			this.activity = activity;
		}
		
		public void detach(){
			this.activity = null;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Stored in the static field so onDestroy can dismiss the same dialog.
			myPd_ring = ProgressDialog.show(activity, "Please wait", "Calculation in Process....", true);
			myPd_ring.setCancelable(true);
			myPd_ring.setInverseBackgroundForced(true);
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			intent = new Intent(activity , IdeaMixActivity.class);
			exception = calculatePreviewData(activity, intent);
			Bundle pBundle = new Bundle();
			pBundle.putStringArrayList("planlist", myPlanArray);
			pBundle.putStringArrayList("planNolist", myPlanNoArray);
			pBundle.putString("medical", medical_reqired);
			pBundle.putString("agntCpy", "true");
			intent.putExtra("plansDetails", activity.getTotalPlanDetails());
			intent.putExtra("bundle", pBundle);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			isFinished = true;
			myPd_ring.dismiss();
			if (exception != null){
				CustomAlert.getAlert(exception, activity);
			}else{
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
}
