/*
 * Shows the input form for plan 834, checks each entry against the plan's limits, and turns the
 * result into premium figures. The form covers child and proposer ages, term, premium paying term,
 * mode, sum option and the DAB, TR and CIR sums. PlanValidator writes pass/fail and enable flags
 * into the shared PlanModel, which PremiumCalculator then reads. The text watchers, focus
 * listeners and spinner callbacks keep those flags current as the user edits. Back packs one
 * BIMData into the result bundle and finishes. Preview builds the same BIMData plus a premium for
 * each mode, then runs WSTask, which runs IdeaMixCalculator off the UI thread and opens
 * IdeaMixActivity with the results.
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
 * The activity is its own listener for focus, spinner selection, touch, click and editor events;
 * each callback branches on the id of the view it receives.
 */
public class Mb_834 extends Activity implements View.OnFocusChangeListener,
		AdapterView.OnItemSelectedListener, View.OnTouchListener, View.OnClickListener,TextView.OnEditorActionListener {
		/**
		 * Builds the medical requirement text in getMedicalReq from premium or sum figures and
		 * ages.
		 */
		private MedicalReq medical_req;
	   
	/**
	 * Static so the static WSTask can show it in onPreExecute and dismiss it in onPostExecute;
	 * onDestroy dismisses it and sets it to null.
	 */
	private static ProgressDialog myPd_ring;
	private WSTask wsTask;
	private PlanModel planModel;
	private PlanValidator validator;
	private PremiumCalculator premiumCalculator;
	/**
	 * Assigned inside the static calculatePreviewData, which has no instance of its own to hold
	 * it.
	 */
	private static IdeaMixCalculator calculator;
	private GetMaturity maturity;
	private DateCalc dateCalc;
	/**
	 * Age bounds read from defVal; they size the age spinner and bound the date-of-birth checks
	 * and their messages.
	 */
	private int minAge, maxAge;

	private String mode;
	protected boolean isSumInitlized;
	/**
	 * Static so WSTask can put them into the preview bundle; the two plan lists hold one entry
	 * each after onCreate, and modePremium is replaced on every getModeWisePremium call.
	 */
	private static ArrayList<String> myPlanArray, myPlanNoArray, modePremium;
	private ImageView img_info;
	private Button btnPreview, btnBack;
	private DefaultValues defVal;
	private ImageButton dateBtn;
	private Spinner spinnerMode, spinnerTerm, spinnerAge, spinnerPPT,
			spinnerStlmnt, spinnerSb, spinnerProAge, spinnerPreCount, spinnerPWB;
	private EditText txtName, txtSumAssured, txtSumDAB, txtSumTR, txtSumCIR,
			txtBonus,txtDate,loyality,etTax,txtFab;
			private TextView plan_tv,pro_age_tv,cir_tv,pwb_tv,loyality_tv;
	/**
	 * Last sum assured that validateSumAssured accepted; -1 makes the first real sum count as a
	 * change.
	 */
	private long oldSumAssured = -1;
	private int oldTerm = -1;
	private LinearLayout linLayoutTax;
	private Bundle bundle;
	private View focusedView;
	private Spinner spinnerAgeExtra;
	private int spinnerPos;
	private ArrayAdapter<String> adapterAge;
	private TextView sumHead_tv;
	private String[] arrAge;
	private CheckBox chkContinuation;
	private Spinner spinnerAPYear;
	private int term = 0;
	/**
	 * Last DAB, TR and CIR sums that passed validation; -1 means none has passed yet.
	 */
	private long oldSumDab = -1, oldSumTR = -1, oldSumCIR = -1;
	private Spinner spinnerSumOption;
	private int year;
	private int month;
	private int day;
	/**
	 * Mode last handed to setModeYears, by onItemSelected or getPremiumByMode.
	 */
	private String oldMode = "";
	private LinearLayout sb_ll;
	/**
	 * Long.MIN_VALUE marks a sum that has not been derived yet; each edit of the sum field resets
	 * it, and CalculateSumAssured or setSumOption set a real value.
	 */
	private long sumAssured = Long.MIN_VALUE;
	/**
	 * Always set together by setModeYears: years is the fraction of a year per instalment and
	 * modeFactor the instalments per year, e.g. Quarterly gives 0.25 and 4.
	 */
	private double years = 1;
private int modeFactor = 1;private int yearly_pre=0,halfyearly_pre=0,quarterly_pre=0,monthly_pre=0,sss_pre=0;
private ArrayList<BIMData> premiumData;
/**
 * Written by initBundle and read by WSTask.doInBackground under the key "medical".
 */
private static String medical_reqired;
private int plan;
	static final int DATE_DIALOG_ID = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loyality_form);
		// The caller must supply this bundle: enableDisabeAge and enableDisableButton read flags
		// from it at the end of onCreate.
		bundle = getIntent().getBundleExtra("bundle");
		plan_tv=(TextView)findViewById(R.id.plan_no_txtv);plan_tv.setText("834 (Jeevan Tarun) ");;
		plan=834;
		myPlanArray = new ArrayList<String>();
		myPlanNoArray = new ArrayList<String>();
		myPlanArray.add("834 (Jeevan Tarun) ");
		myPlanNoArray.add("834");
		// The same path string is built again in calculatePreviewData for IdeaMixCalculator.
		String DATABASE_PATH = "/data/data/" + getPackageName() + "/databases/";
		// The objects are created in dependency order: ValuesPlan_14 takes the PlanModel, the
		// validator takes both, and the calculator takes all three. initArrays and initFields then
		// read from defVal.
		planModel = new PlanModel(" RATES_MB", "CRITICAL", "TRNBN", "PWB_832",
				"SLRIDERMAS", "PLANS", "REBATE",DATABASE_PATH, plan);
		defVal = new ValuesPlan_14(getApplicationContext(),DATABASE_PATH, planModel);
		validator = new PlanValidator(getApplicationContext(), planModel,
				defVal);
		premiumCalculator = new PremiumCalculator(getApplicationContext(),
				defVal, planModel, validator);
		dateCalc = new DateCalc();
		medical_req=new MedicalReq();
		maturity = new GetMaturity(getApplicationContext(),
				DATABASE_PATH);
		initArrays();
		initFields();
		addListeners();
		enableDisabeAge(bundle);
		enableDisableButton(bundle);
	}

	/**
	 * Fills arrAge with every age from minAge to maxAge inclusive; if the bounds were 8 and 12 it
	 * would hold "8" through "12", five entries.
	 */
	private void initArrays() {
		minAge = defVal.getAgeMin();
		maxAge = defVal.getAgeMax();
		arrAge = new String[maxAge - minAge + 1];
		int j = 0;
		for (int i = minAge; i <= maxAge; i++)
			arrAge[j++] = String.valueOf(i);
	}

	/**
	 * Runs after initArrays, because adapterAge wraps arrAge, and before addListeners, which needs
	 * every view found here.
	 */
	private void initFields() {
		img_info = (ImageView) findViewById(R.id.info_imageView);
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
		spinnerStlmnt = (Spinner) findViewById(R.id.stlmnt_spinner);
		spinnerSb = (Spinner) findViewById(R.id.sb_spinner);
		spinnerSumOption = (Spinner) findViewById(R.id.sumOption_spinner);
		sumHead_tv = (TextView) findViewById(R.id.sum_txtv);
		// Sets which rows this plan shows: the SB row and proposer age are shown, and the CIR and
		// loyalty rows are hidden.
		sb_ll=(LinearLayout)findViewById(R.id.sb_ll);sb_ll.setVisibility(View.VISIBLE);
		pro_age_tv=(TextView)findViewById(R.id.pro_age_txtV);pro_age_tv.setVisibility(View.VISIBLE);
		cir_tv=(TextView)findViewById(R.id.cir_txtV);cir_tv.setVisibility(View.GONE);
		pwb_tv=(TextView)findViewById(R.id.pwb_txtV);;
		pwb_tv.setText("PWB");
		loyality_tv=(TextView)findViewById(R.id.Loyality_txt);loyality_tv.setVisibility(View.GONE);
		adapterAge = new ArrayAdapter<String>(Mb_834.this, android.R.layout.simple_spinner_item,
				arrAge);
		adapterAge.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ArrayAdapter<String> adapterModes = new ArrayAdapter<String>(Mb_834.this,
				android.R.layout.simple_spinner_item,
				defVal.getPlanModes());
		adapterModes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Fills the PPT spinner once at start; each term selection fills it again.
		initPPTSpinner();
		spinnerAge.setAdapter(adapterAge);
		spinnerMode.setAdapter(adapterModes);
		addItemsOnProAgeSpinner(spinnerProAge);
		spinnerProAge.setVisibility(View.VISIBLE);
		txtDate=(EditText)findViewById(R.id.dob_eTxt);
		dateBtn=(ImageButton)findViewById(R.id.datePic);
		// Gives planModel a mode before any spinner callback has run.
		planModel.setMode(defVal.getPlanModes()[0]);
		txtName = (EditText) findViewById(R.id.name_etxt);
		txtSumAssured = (EditText) findViewById(R.id.sum_etxt);
		linLayoutTax=(LinearLayout)findViewById(R.id.tax_ll);
		etTax=(EditText)findViewById(R.id.tax_edit_text);
		// getTax parses this default of 30 unless the user changes it.
		etTax.setText(String.valueOf(30));
		loyality = (EditText) findViewById(R.id.Loyality_etxt);loyality.setTextColor(Color.BLACK);
		loyality.setText("0");loyality.setVisibility(View.GONE);
		txtSumDAB = (EditText) findViewById(R.id.dab_etxt);txtSumDAB.setTextColor(Color.BLACK);txtSumDAB.setText("0");
		txtSumCIR = (EditText) findViewById(R.id.cir_etxt);txtSumCIR.setVisibility(View.GONE);
		txtSumCIR.setTextColor(Color.BLACK);
		txtSumTR = (EditText) findViewById(R.id.tr_etxt);txtSumTR.setTextColor(Color.BLACK);
		// Bonus and FAB start at "0"; setBonusValue and setFABValue overwrite them from defVal
		// when a term is selected.
		txtBonus = (EditText) findViewById(R.id.bonus_etxt);txtBonus.setText("0");
		txtFab = (EditText) findViewById(R.id.fab_etxt);txtFab.setText("0");
		// The checkbox cannot take focus, so tapping it leaves focus, and the pending focus-loss
		// validation, on the current field.
		chkContinuation.setFocusable(false);
		chkContinuation.setFocusableInTouchMode(false);
		btnPreview = (Button) findViewById(R.id.preview_btn);
		btnBack = (Button) findViewById(R.id.button1);
	}

	/**
	 * The PPT, SB and extra-age spinners get no listener; their values are read only when goBack,
	 * getPreview or CalculateSumAssured run.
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
		spinnerStlmnt.setOnItemSelectedListener(this);
		
		spinnerSumOption.setOnItemSelectedListener(this);
		txtSumAssured.setOnFocusChangeListener(this);
		txtSumDAB.setOnFocusChangeListener(this);
		txtSumTR.setOnFocusChangeListener(this);
		txtSumCIR.setOnFocusChangeListener(this);
		spinnerProAge.setOnItemSelectedListener(this);
		txtDate.setOnFocusChangeListener(this);
		dateBtn.setOnClickListener(this);
		img_info.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnPreview.setOnClickListener(this);
		// The touch listeners only change the button text colour; the click listeners above do the
		// work.
		btnBack.setOnTouchListener(this);
		btnPreview.setOnTouchListener(this);
		chkContinuation.setOnClickListener(this);
	}

	/**
	 * Clearing focus first makes the focused field's onFocusChange run its validation before the
	 * flags below are checked.
	 */
	private void goBack() {
		if (focusedView != null) {
			focusedView.clearFocus();
		}
		planModel.setPpt(getPpt());
		planModel.setSbIndex(getSbIndex());
		planModel.setAgeExtra(getExtraAge());
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		BIMData data = new BIMData();
		// Stops with a toast while the sum assured or TR is not validated, or the derived sum is
		// 0. Nothing is returned to the caller in that case.
		if (!planModel.isSAValidated() || !planModel.isTRValidated() || getSumAssured() == 0) {
			Toast.makeText(getApplicationContext(),
					"Some values are Invalid.Enter right values.",
					Toast.LENGTH_SHORT).show();
			return;
		}
		planModel.setSumDAB(getDABSum());
		planModel.setSumCIR(getCIRSum());
		planModel.setSumTR(getTRSum());
		// A CIR sum below the plan's CIR minimum resets the calculator before the bundle is built.
		if (getCIRSum() < defVal.getCIRMin())
			premiumCalculator.resetPremiumCalculator();
		initBundle(data);
		// The caller receives the BIMData under "bim" inside the "bundle" extra, with result code
		// RESULT_CANCELED.
		bundle.putSerializable("bim", data);
		intent.putExtra("bundle", bundle);
		setResult(RESULT_CANCELED, intent);
		finish();

	}

	/**
	 * Shares goBack's checks, then builds the same BIMData but keeps it in premiumData and hands
	 * it to WSTask rather than returning it.
	 */
	private void getPreview() {
		if (focusedView != null) focusedView.clearFocus();planModel.setPpt(getPpt());premiumCalculator.resetPremiumCalc();
		planModel.setAgeExtra(getExtraAge());
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		BIMData data = new BIMData();
		if (!planModel.isSAValidated() || !planModel.isTRValidated() || getSumAssured() == 0) {
			Toast.makeText(getApplicationContext(),
					"Some values are Invalid.Enter right values.",
					Toast.LENGTH_SHORT).show();
			return;
		}
		planModel.setSumDAB(getDABSum());
		planModel.setSumCIR(getCIRSum());
		planModel.setSumTR(getTRSum());
		initBundle(data);
		getModeWisePremium();
		// The tax limit is a static value on BIMData, so it applies to every BIMData instance.
		BIMData.setTaxLimit(45000);
		premiumData = new ArrayList<BIMData>();
		premiumData.add(data);
		WSTask wstask = new WSTask();
		wstask.attach(this);
		// The task is kept in a field so onDestroy can cancel it.
		wsTask = wstask;
		wstask.execute();
	}

	/**
	 * Copies the form into planModel first, because the PremiumCalculator getters below read their
	 * inputs from planModel; it then copies form values and computed premiums into data.
	 */
	private void initBundle(BIMData data) {
		planModel.setParentAge(getPAge());
		planModel.setSbIndex(getSbIndex());
		planModel.setSumCIR(0);planModel.setSumDAB(0);
		planModel.setMode(getMode());
		setModeYears(getMode());
		data.setLoyality(getLoyality());
		data.setName(getName());
		data.setStrDate(getDate());
		data.setAge(getAge());
		data.setChildAge(getAge());
		data.setParentAge(getPAge());
		data.setPlan(getPlan());
		data.setTerm(getTerm());
		data.setPpt(getPpt());
		data.setMode(getMode());
		data.setSbIndex(getSbIndex());
		data.setSumAssured((int) getSumAssured());
		
		// calculate basic premium
		int basicPre = premiumCalculator.getBasicPremium();
		data.setBasicPremium(basicPre);
		 // Needs the basic premium just computed, so it runs after getBasicPremium and before the
		 // calculator is reset.
		 medical_reqired=getMedicalReq(basicPre,getTerm());
		// calculate rider premium
		double riderPre = premiumCalculator.getRiderPremium()
				+ premiumCalculator.getPremiumRWB();
		data.setRiderPremium((int) Math.round(riderPre));
		// calculate total premium
		data.setTotalPremium(premiumCalculator.getTotalPremium());
		// The reset falls between reading the first-year total and reading the sub-year premium.
		// The same sub-year figure goes into both the second-premium and sub-year fields.
		premiumCalculator.resetPremiumCalculator();
		

		data.setSecondPremium(premiumCalculator.getSubYearPremium());
		data.setSubYearPremium(premiumCalculator.getSubYearPremium());
		data.setAdvPreContinuation(planModel.isAdvPreContinuation());
		data.setAdvPreYr(planModel.getAdvPreYear());data.setAdvPreCount(planModel.getAdvPreCount());
		data.setBonus(getBonus());
		data.setFab(getFAB());
		data.setStlmntYr(getStlmntYr());

		data.setSumDAB((int) planModel.getSumDAB());
		data.setSumTR((int) planModel.getSumTR());

		// pass tax value
		BIMData.setTax(getTax()); 
		data.setModeFactor(modeFactor);
		
		data.setDabAgeMax(defVal.getDABAgeMax());
data.setDabAgeMin(defVal.getDABAgeMin());
		data.setCirAgeMax(defVal.getCIRAgeMax());
data.setCirAgeMin(defVal.getCIRAgeMin());
		data.setTrAgeMax(defVal.getTRAgeMax());
data.setTrAgeMin(defVal.getTRAgeMin());


// Each rider premium is rounded to 0 decimal places by CustomMath.round and then cast to int.
data.setDabPremium((int) CustomMath.round(
		premiumCalculator.getPremiumDAB(), 0));
data.setCirPremium((int) CustomMath.round(
		premiumCalculator.getPremiumCIR(), 0));
data.setTrPremium((int) CustomMath.round(
		premiumCalculator.getPremiumTermRider(), 0));
		// Rebuilds modePremium and stores a reference to the new list in data; getModeWisePremium
		// leaves planModel's mode at "SSS".
		getModeWisePremium();
		data.setModeWisePremium(modePremium);		
	}

	/**
	 * Returns the medical text for the preview. If the child part from MedicalRequirements is
	 * empty, the result is "N/A", even when a proposer part exists.
	 */
	private String getMedicalReq(int basicPre,int term)
	{
		String proposer_medical = "";
	
		if(planModel.isChkPWBSelected())
		{
			// proposer's requirement is based on basic premium times (term - 1)
			int annual_prem=basicPre*(term-1);
			String proposer_medical_1="";
			String proposer_medical_2="";
			 proposer_medical_1=medical_req.MedicalRequirements(plan,String.valueOf(annual_prem),String.valueOf(annual_prem), String.valueOf(getPAge()),String.valueOf(getPAge()));
			
			if(!proposer_medical_1.isEmpty())
			{
				proposer_medical_1="For Proposer: "+proposer_medical_1+"\n";
			}
			 proposer_medical_2=medical_req.MedicalRequirements(plan,String.valueOf(getSumAssured()),String.valueOf(getTRSum()), String.valueOf(getAge()),String.valueOf(getAge()));
			
			if(!proposer_medical_2.isEmpty())
			{
				proposer_medical_2="For Child: "+proposer_medical_2;
				proposer_medical=proposer_medical_1+proposer_medical_2;
			}
			else
			{
				proposer_medical="N/A";
			}
		}
		else
		{
			String proposer_medical_1="";
			proposer_medical_1=medical_req.MedicalRequirements(plan,String.valueOf(getSumAssured()),String.valueOf(getTRSum()), String.valueOf(getAge()),String.valueOf(getAge()));
			
			if(!proposer_medical_1.isEmpty())
			{
				proposer_medical_1="For Child: "+proposer_medical_1;
				proposer_medical=proposer_medical_1;
			}
			else
			{
				proposer_medical="N/A";
			}
		}
		
		return proposer_medical;
	}

	/**
	 * Asks defVal to recompute its PPT list, then rebuilds the spinner. A new adapter moves the
	 * selection back to the first entry.
	 */
	private void initPPTSpinner() {       
	    defVal.setPpt(); 
		String[] ppt = defVal.getPpt();		
		ArrayAdapter<String> adapterPPT = new ArrayAdapter<String>(
				Mb_834.this, android.R.layout.simple_spinner_item, ppt);
		adapterPPT.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPPT.setAdapter(adapterPPT);
	}

	/**
	 * Called after each age selection, so the term list is rebuilt from defVal with the age just
	 * set on planModel.
	 */
	private void initTermSpinner() {
	    defVal.setTerms(); 
		String[] terms = defVal.getTerms();
	
		ArrayAdapter<String> adapterTerm = new ArrayAdapter<String>(
				Mb_834.this, android.R.layout.simple_spinner_item, terms);
		adapterTerm.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTerm.setAdapter(adapterTerm);
	}

	/**
	 * Offers proposer ages 18 to 55 inclusive, 38 entries; enableDisabeAge may replace this with a
	 * single fixed age.
	 */
	private void addItemsOnProAgeSpinner(Spinner spinner) {
		List<String> list = new ArrayList<String>();
		for (int i = 18; i <= 55; i++) {
			list.add(String.valueOf(i));
		}
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);
	}

	/**
	 * Reads the mode from the spinner. Any name not listed keeps the previous years and
	 * modeFactor, and that years value is still pushed to planModel. The three monthly-type modes
	 * all use 1/12 of a year and 12 instalments.
	 */
	private void setModeYears() {
		String modeName = spinnerMode.getSelectedItem().toString();
		if (modeName.equalsIgnoreCase("Yearly")) {
			years = 1;
			modeFactor = 1;	} 	
		else if (modeName.equalsIgnoreCase("Half Yearly")) {
			years = 0.5;
			modeFactor = 2;
		} else if (modeName.equalsIgnoreCase("Quarterly")) {
			years = 0.25;
			modeFactor = 4;
		} else if (modeName.equalsIgnoreCase("Monthly")) {
			years = 0.08333333333333333;
			modeFactor = 12;
		}
		else if (modeName.equalsIgnoreCase("Monthly ECS")) {
			years = 0.08333333333333333;
			modeFactor = 12;
		}
		else if (modeName.equalsIgnoreCase("SSS")) {
			years = 0.08333333333333333;
			modeFactor = 12;
		}
		planModel.setModeYears(years);
	}

	public String getSbOption() {
		return spinnerSb.getSelectedItem().toString();
	}
	/**
	 * Maps the SB option text to "1" through "4": the first test is a substring match, the others
	 * are case-insensitive equality. Any other text gives null, which is passed on to planModel
	 * and BIMData as is.
	 */
	private String getSbIndex() {
		String option = getSbOption();
		if (option.contains("No Survival Benifit"))
			return "1";
		else if (option.equalsIgnoreCase("5% of Sum Assured Every Year"))
			return "2";
		else if (option.equalsIgnoreCase("10% of Sum Assured Every Year"))
			return "3";
		else if (option.equalsIgnoreCase("15% of Sum Assured Every Year"))
			return "4";
		return null;
	}
	/**
	 * When PLAN_ADDED is true, the proposer age is fixed to the bundle's AGE and the name to NAME,
	 * and both fields are locked. An exception while filling them is printed, and the fields are
	 * still locked.
	 */
	private void enableDisabeAge(Bundle bun) {
		boolean selected = bun.getBoolean("PLAN_ADDED");
		if (selected) {
			try {
				String age_temp = String.valueOf(bun.getInt("AGE"));
				String[] ages = { age_temp };
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						this, android.R.layout.simple_spinner_item, ages);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinnerProAge.setAdapter(adapter);
				txtName.setText(bun.getString("NAME"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		spinnerProAge.setEnabled(!selected);
		txtName.setEnabled(!selected);
		txtName.setFocusable(!selected);
		txtName.setFocusableInTouchMode(!selected);
	}

	/**
	 * With PLAN_SPECIFIC set, the Preview button and tax row are shown and Back is hidden;
	 * otherwise the layout's own visibility stays.
	 */
	private void enableDisableButton(Bundle bun) {
		boolean planSpecific = bundle.getBoolean("PLAN_SPECIFIC");
		if (planSpecific) {
			btnBack.setVisibility(View.GONE);
			btnPreview.setVisibility(View.VISIBLE);
			linLayoutTax.setVisibility(View.VISIBLE);
		}
	}

	private void enableDisableCIR(boolean isEnable) {

			txtSumCIR.setEnabled(false);
			txtSumCIR.setFocusable(false);
			txtSumCIR.setFocusableInTouchMode(false);

	}

	private void enableDisableTR(boolean isEnable) {
		txtSumTR.setEnabled(isEnable);
		txtSumTR.setFocusable(isEnable);
		txtSumTR.setFocusableInTouchMode(isEnable);
	}
	private void enableDisableDAB(boolean isEnable) {

		txtSumDAB.setEnabled(false);
		txtSumDAB.setFocusable(false);
		txtSumDAB.setFocusableInTouchMode(false);

	}

	/**
	 * Builds today's date as day/month/year, with month corrected from Calendar's 0-based value;
	 * day and month are not zero-padded, unlike the picker's text.
	 */
	public String getDate() {
		String strDate = "";
		Calendar theCalendar = GregorianCalendar.getInstance();

		strDate = theCalendar.get(Calendar.DAY_OF_MONTH) + "/"
				+ (theCalendar.get(Calendar.MONTH) + 1) + "/"
				+ theCalendar.get(Calendar.YEAR);

		return strDate;
	}
	/**
	 * Runs the full check only when the sum differs from the last accepted one and the term
	 * spinner has a selection. An unchanged sum just marks the sum assured as validated again.
	 */
	private void validateSumAssured() {
		long sumAssured = getSumAssured();
		if (oldSumAssured != sumAssured&&spinnerTerm.getSelectedItem()!=null) 
		{ 
				validator.validateSumAssured(sumAssured);
			if (!planModel.isSAValidated()) {
				// Focus is requested through post so it runs after the current focus change
				// finishes, putting the user back in the field.
				txtSumAssured.post(new Runnable() {
					@Override
					public void run() {
						txtSumAssured.requestFocus();
					}
				});
				return;
			}
		// A sum below the TR minimum turns TR off; the rider fields are then switched by the flags
		// the validator set.
		if (getSumAssured() < defVal.getTRMin()) {
				enableDisableTR(false);	}
		enableDisableDAB(planModel.isEnableDAB());
		enableDisableTR(planModel.isEnableTR());
		enableDisableCIR(planModel.isEnableCIR());
			planModel.setFABColumn(sumAssured);
			planModel.setDABValidated(true);
			// A non-zero TR in an enabled field is checked again; otherwise TR counts as valid.
			if (txtSumTR.isEnabled() && getTRSum() != 0) {
				validator.validateTR(getTRSum());
			} else {
				planModel.setTRValidated(true);
			}
    		planModel.setCIRValidated(true);
    		setFABValue();
    		// Only a sum that passed reaches this line, so oldSumAssured always holds an accepted
    		// value.
    		oldSumAssured=sumAssured;
    	}
		else if(oldSumAssured == sumAssured)
		{
			planModel.setSAValidated(true);
			return ;
		}
	}
	/**
	 * Asks defVal to recompute the bonus and shows it; getBonus later parses the field back.
	 */
	private void setBonusValue() {		
		defVal.resetBonus();
		int bonus=defVal.getBonus();
		txtBonus.setText(String.valueOf(bonus));	
	}
	private void setFABValue() {	
		defVal.resetFab();
		int fab=defVal.getFab();
		txtFab.setText(String.valueOf(fab));	
	}

	/**
	 * An empty or non-numeric bonus field counts as 0.
	 */
	private int getBonus() {
		int value = 0;
		try {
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
	/**
	 * The validator sets planModel's enable flags for the new age. Each rider's validated flag is
	 * read before its field is switched and written back afterwards.
	 */
	private void validateAge() {
		validator.validateAge(getAge());
		enableDisableDAB(planModel.isEnableDAB());
		boolean valDab =planModel.isDABValidated();planModel.setDABValidated(valDab);
		boolean valTr = planModel.isTRValidated();
		enableDisableTR(planModel.isEnableTR());planModel.setTRValidated(valTr);
		boolean valCir=planModel.isCIRValidated();
		enableDisableCIR(planModel.isEnableCIR());planModel.setCIRValidated(valCir);
		}

	/**
	 * A failed CIR puts focus back on the field. A passing value becomes oldSumCIR, and a CIR of 0
	 * moves the PWB spinner to its first item.
	 */
	private void validateCIR() {
		long sumCir = getCIRSum();
		validator.validateCIR(sumCir);
		if (!planModel.isCIRValidated()) {
			txtSumCIR.post(new Runnable() {
				@Override
				public void run() {
					txtSumCIR.requestFocus();
				}
			});
			
		} else if (oldSumCIR != sumCir) {
			if (planModel.isCIRValidated())
				oldSumCIR = sumCir;
		}
		if (sumCir == 0) {
			spinnerPWB.setSelection(0);
		}
	}


	/**
	 * Same pattern as validateCIR for the DAB sum: refocus on failure, record oldSumDab on
	 * success.
	 */
	private void validateDAB() {
		long dabSum = getDABSum();
		validator.validateDAB(dabSum);
		
		if (!planModel.isDABValidated()) {
			txtSumDAB.post(new Runnable() {
				@Override
				public void run() {
					txtSumDAB.requestFocus();
				}
			});
		
		} else if (oldSumDab != dabSum) {
			if (planModel.isDABValidated())
				oldSumDab = dabSum;
		}
	}

	/**
	 * Same pattern for TR: refocus on failure, record oldSumTR on success.
	 */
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
			
		} else if (oldSumTR != sumTR) {
			if (planModel.isTRValidated())
				oldSumTR = sumTR;
		}
	}
	public int getPlan() {
		return plan;
	}
	public String getMode() {
		return spinnerMode.getSelectedItem().toString();
	}
	/**
	 * An empty or non-numeric tax field counts as 0.
	 */
	public int getTax()
	{
		int tax = 0;
		try {
			tax = Integer.parseInt(etTax.getText().toString());
		} catch (NumberFormatException e) {
		}
		return tax;
	}
	/**
	 * Parses the selected proposer age; a spinner with no selection or non-numeric text throws.
	 */
	public int getPAge() {
		return Integer.parseInt(spinnerProAge.getSelectedItem().toString());
	}
	public int getAge() {
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}
	public String getExtraAge() {
		return spinnerAgeExtra.getSelectedItem().toString();
	}
	/**
	 * Looks the name field up again rather than using txtName; the result is never null.
	 */
	private String getName() {
		EditText text = (EditText) findViewById(R.id.name_etxt);
		if (text.getText() != null)
			return text.getText().toString();
		return "";
	}
	private int getLoyality()
	{
		int loyality_value = 0;
		try {
			EditText text = (EditText) findViewById(R.id.Loyality_etxt);
	
			loyality_value = Integer.parseInt(text.getText().toString());
		} catch (Exception e) {
		}
		return loyality_value;
	}

	/**
	 * Each rider sum getter returns 0 for empty or non-numeric text, so a blank rider reads the
	 * same as "0".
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
	/**
	 * getPpt, getTerm and getStlmntYr throw if their spinner has no selection or non-numeric text.
	 */
	private int getPpt() {
		String ppt = spinnerPPT.getSelectedItem().toString();	
			return Integer.parseInt(ppt);	
	}
	private int getTerm() {
		return Integer.parseInt(spinnerTerm.getSelectedItem().toString());	
	}
	private int getStlmntYr() {
		return Integer.parseInt(spinnerStlmnt.getSelectedItem().toString());
		}
		private void setDABValue(String value)
		{
			txtSumDAB.setText("0");			
		}
		private void setTRValue(String value)
		{
			txtSumTR.setText(value);			
		}
		private void setCIRValue(String value)
		{
			txtSumCIR.setText("0");			
		}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_plan_details, menu);
		return true;
	}

	/**
	 * Plan details opens PlanDetailActivity with the plan number as the string "plan"; home acts
	 * as Back. The call is always passed on to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		if (id == R.id.plan_details) {
			Intent go = new Intent(getBaseContext(), PlanDetailActivity.class);
			Bundle plan_bundle=new Bundle();
			plan_bundle.putString("plan", String.valueOf(plan));
			go.putExtras(plan_bundle);
			startActivity(go);
		}
		else if (id == android.R.id.home) {
			    onBackPressed();
		}
		
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Back and Preview both need a date of birth that passes Utilities.isDateValidate with the
	 * plan's age bounds. If the sum is not yet validated, CalculateSumAssured first derives and
	 * checks it from the entered figure.
	 */
	@Override
	public void onClick(View v) {
		
		if (v.getId() == btnBack.getId()) {
			
			/*Check for date selected*/
					if(Utilities.isDateValidate(plan,getDateOfBirth(),minAge,maxAge))
					{
					if(planModel.isSAValidated())
					{
					goBack();
				}
				else{
					CalculateSumAssured();
					goBack();
					
				}}
			else
				{
				Toast.makeText(getApplicationContext(), "Please select age between "+String.valueOf(minAge)+" to "+String.valueOf(maxAge), Toast.LENGTH_SHORT).show();
				}		
		} 
		else if(v.getId() == chkContinuation.getId())
		{
			// The checkbox state is copied straight into planModel; initBundle reads it back into
			// BIMData.
			if(chkContinuation.isChecked())
			{
				planModel.setAdvPreContinuation(true);
			}
			else
			{
				planModel.setAdvPreContinuation(false);
			}
		}
		else if (v.getId() == img_info.getId()) {
			// Opens PlanInfoDetails with the plan number, as the details menu item does.
			Intent go = new Intent(getBaseContext(), PlanInfoDetails.class);
			Bundle plan_bundle=new Bundle();
			plan_bundle.putString("plan", String.valueOf(plan));
			go.putExtras(plan_bundle);
			startActivity(go);
		} else if (v.getId() == btnPreview.getId()) 
		{
			/*Check for date selected*/
	if(Utilities.isDateValidate(plan,getDateOfBirth(),minAge,maxAge))
	{
			if(planModel.isSAValidated())
			{
			getPreview();
		}
		else{
			CalculateSumAssured();getPreview();			
		}}
	else
		{
		Toast.makeText(getApplicationContext(), "Please select age between "+String.valueOf(minAge)+" to "+String.valueOf(maxAge), Toast.LENGTH_SHORT).show();
		}
		}
		else if (v.getId() == dateBtn.getId()) {
			showDialog(DATE_DIALOG_ID);

		}
	}

	/**
	 * Buttons turn red while pressed and black on release. Returning false lets the click listener
	 * still run.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == btnBack.getId()) {
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				btnBack.setTextColor(Color.RED);
			else if (event.getAction() == MotionEvent.ACTION_UP)
				btnBack.setTextColor(Color.BLACK);
		}else if (v.getId() == btnPreview.getId()) {
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				btnPreview.setTextColor(Color.RED);
			else if (event.getAction() == MotionEvent.ACTION_UP)
				btnPreview.setTextColor(Color.BLACK);
		}
		return false;
	}
	/**
	 * Mode changes reach planModel at once. setModeYears runs only when the mode differs from
	 * oldMode and a term is selected, so years and modeFactor can lag until the next
	 * recomputation.
	 */
	@Override
	public void onItemSelected(AdapterView<?> spinner, View arg1, int pos,
			long arg3) {
		if (spinner.getId() == spinnerMode.getId()) {
			mode = getMode();
			planModel.setMode(mode);
			if(oldMode!=mode&&spinnerTerm.getSelectedItem()!=null)
			{
			setModeYears();
			oldMode = mode;
			}
			
		}
		else if (spinner.getId() == spinnerTerm.getId()) {
			
			// A new term reloads the PPT list, bonus and FAB. It then switches TR and CIR on or
			// off as the validator allows, zeroing a rider that does not apply.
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
		}
		else if (spinner.getId() == spinnerPWB.getId()) {
			// PWB counts as selected only when the item reads "YES", ignoring case; getMedicalReq
			// then adds the proposer's requirement.
			boolean pwb =spinnerPWB.getSelectedItem().toString().equalsIgnoreCase("YES");
			planModel.setChkPWBSelected(pwb);
		} else if (spinner.getId() == spinnerAge.getId()) {
			// An age change revalidates the riders for that age and rebuilds the term list, which
			// resets the term selection.
			planModel.setAge(getAge());
			validateAge();	
			initTermSpinner();
		} 
		else if (spinner.getId() == spinnerAPYear.getId()) {}
		else if (spinner.getId() == spinnerSumOption.getId()) {
				setSumOption();
		}

	}

	/**
	 * Losing focus validates the field. The sum assured is derived only once the age has been
	 * validated. Gaining focus records the view so goBack and getPreview can clear it and force
	 * that validation.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v.getId() == txtSumAssured.getId()) {
			if (!hasFocus) {

				if(planModel.isAgeValidated())
				{
					CalculateSumAssured();
				}
			} else if (hasFocus) {
				focusedView = txtSumAssured;
			}
		} else if (v.getId() == txtSumDAB.getId()) {
			if (!hasFocus) {
				validateDAB();
			} else if (hasFocus) {
				// On focus, a validated rider field is rewritten from the model value. These
				// writes also fire MyTextWatcher.
				if (planModel.isDABValidated()) {
					setDABValue(String.valueOf(planModel.getSumDAB()));
				}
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
				}
				focusedView = txtSumCIR;
			}
		}
	

	}
	/**
	 * Marks the model's validated flags stale after each edit, including edits made by code
	 * through setText.
	 */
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
			// Each edit clears the sum's validated flag and resets sumAssured to the sentinel, so
			// Back and Preview have to derive the sum again.
			if (view.getId() == txtSumAssured.getId()) {
				planModel.setSAValidated(false);
				sumAssured = Long.MIN_VALUE;
				isSumInitlized = true;
				if (getSumAssured() >= defVal.getSumAssuredMin()) {
					
					validateSumAssured();
				}
				
			} else if (view.getId() == txtSumDAB.getId()) {
				// Any rider text other than "0" clears that rider's flag; setting a rider to "0"
				// leaves its flag as it was.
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
	};

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}
	
	/**
	 * Only DATE_DIALOG_ID has a dialog, and the picker opens on today's date; any other id gives
	 * null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			final Calendar c = Calendar.getInstance();
			int yy = c.get(Calendar.YEAR);
			int mm = c.get(Calendar.MONTH);
			int dd = c.get(Calendar.DAY_OF_MONTH);
			return new DatePickerDialog(this, datePickerListener, yy, mm, dd);
		}
		return null;
	}

	/**
	 * Formats the pick as dd/MM/yyyy. Month is 0-based, so month < 9 means a displayed month below
	 * 10, e.g. 8 becomes "09". The date is accepted only when getDaysDiff from the current date
	 * exceeds 90.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;
			String year1 = String.valueOf(year);
		String	month1 = String.valueOf(month + 1);
			String day1 = String.valueOf(day);
			if (month < 9)
				month1 = "0" + month1;
			if (day < 10)
				day1 = "0" + day1;
			String date = day1 + "/" + month1 + "/" + year1;
			long daysDiff=dateCalc.getDaysDiff(dateCalc.getCurrentDate(), date);
			if(daysDiff>90)
			{
				txtDate.setText(date);
				getProperAge();
			}
			else
			{
				txtDate.setText("");
				Toast.makeText(getApplicationContext(), "Please select age above 90 Days", Toast.LENGTH_SHORT).show();
			}
		}
	};
	private String getSumOptionValue() {
		return spinnerSumOption.getSelectedItem().toString();
	}
	/**
	 * Sets the sum field's heading from whichever of "Sum", "Premium" or "Maturity" the option
	 * contains, tested in that order. It then clears the field and sets sumAssured to 0.
	 */
	private void setSumOption() {
		if (getSumOptionValue().contains("Sum"))
			sumHead_tv.setText(getResources().getString(R.string.sum_assured));
		else if (getSumOptionValue().contains("Premium"))
			sumHead_tv.setText(getResources().getString(R.string.premium));
		else if (getSumOptionValue().contains("Maturity"))
			sumHead_tv.setText(getResources().getString(R.string.maturity_amnt));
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
	 * An empty or non-numeric entry counts as 0.
	 */
	private long getEnteredSum() {
		long sum_entered = 0;
		try {
			sum_entered = Long.parseLong(txtSumAssured.getText().toString());
		} catch (Exception e) {
		}
		return sum_entered;
	}

	/**
	 * Turns the entered figure into a sum assured according to the sum option, then validates it
	 * and refreshes the FAB. If no option matches, sumAssured keeps its current value.
	 */
	private void CalculateSumAssured() {

		if (getSumOptionValue().contains("Sum")) {
			setSumAssured(getEnteredSum());
			validateSumAssured();
		} else if (getSumOptionValue().contains("Premium")) {
			// "All" is priced as Yearly here; any other mode is used as selected.
			if(getMode().equalsIgnoreCase("All"))
			{
				setModeYears("Yearly");
				planModel.setMode("Yearly");
			}
			
		else{setModeYears(getMode());planModel.setMode(getMode());}		

			planModel.setPpt(getPpt());
			planModel.setSbIndex(getSbIndex());
			// The entered instalment is scaled to a yearly figure: 2500 with Quarterly (modeFactor
			// 4) gives 10000, which calculateReverseSum turns into a sum assured.
			planModel.setEntered_sum(getEnteredSum()* modeFactor);

			Long sum_assured = premiumCalculator.calculateReverseSum();

			// A derived sum at or below the plan minimum is raised to the minimum, so a reverse
			// calculation never goes below it.
			setSumAssured(sum_assured <= defVal.getSumAssuredMin() ? defVal.getSumAssuredMin() : sum_assured);
			validateSumAssured();
		} else if (getSumOptionValue().contains("Maturity")) {
			// The maturity option derives the sum from the entered maturity amount, term, bonus
			// and FAB.
			long sum_assured = maturity.getSumFromMaturity(plan,getEnteredSum(), getTerm(),
					getBonus(),getFAB());
			setSumAssured(sum_assured <= defVal.getSumAssuredMin() ? defVal.getSumAssuredMin() : sum_assured);
			validateSumAssured();
		}
		planModel.setFABColumn(getSumAssured());
		setFABValue();
	}
	public ArrayList<BIMData> getPremiumData() {
		return premiumData;
	}
	/**
	 * Builds one 13-string row for each BIMData marked for preview: a 1-based index, date, age,
	 * plan, "term/ppt", mode, sum, basic, rider and total premiums, DAB, TR and second premium. An
	 * exception stops the loop and returns the rows built so far.
	 */
	private ArrayList<String[]> getTotalPlanDetails() {
		ArrayList<String[]> plans = new ArrayList<String[]>();
		try {
			for (int i = 0; i < premiumData.size(); i++) {
			if (premiumData.get(i).isPreviewSelected()) {
				String[] plan_det = new String[13];
				plan_det[0] = String.valueOf(i + 1);
				plan_det[1] = String.valueOf(premiumData.get(i)
						.getStrDate());
				plan_det[2] = String.valueOf(premiumData.get(i)
						.getAge());

				plan_det[3] = String.valueOf(premiumData.get(i).getPlan());
				plan_det[4] = String.valueOf(premiumData.get(i).getTerm()) +"/"+ String.valueOf(premiumData.get(i).getPpt());

				plan_det[5] = String.valueOf(premiumData.get(i).getMode());
				plan_det[6] = String.valueOf(premiumData.get(i).getSumAssured());
				plan_det[7] = String.valueOf(premiumData.get(i).getBasicPremium());
				plan_det[8] = String.valueOf(premiumData.get(i).getRiderPremium());
				plan_det[9] = String.valueOf(premiumData.get(i).getTotalPremium());
				plan_det[10] = String.valueOf(premiumData.get(i).getSumDAB());
				plan_det[11] = String.valueOf(premiumData.get(i).getSumTR());
				plan_det[12] = String.valueOf(premiumData.get(i).getSecondPremium());
			
		plans.add(plan_det);
			    }}
			} catch (Exception e) {

		}
		return plans;
	}	
	    private String getDateOfBirth() {
		return txtDate.getText().toString();
		}

	/**
	 * Runs on WSTask's background thread. It returns null after putting the calculated
	 * IdeaMixModel into go under "bun", or a message when the list is empty or
	 * calculateSpecificPlan returns 0 or less.
	 */
	private static String calculatePreviewData(Mb_834 activity, Intent go) {

		String result = null;
				if (!activity.getPremiumData().isEmpty()) {
			Bundle bun = new Bundle();
			IdeaMixModel model = new IdeaMixModel(
					 activity.getPremiumData().get(0).getName(),
					 activity.getPremiumData().get(0).getAge());

			String DATABASE_PATH = "/data/data/" + activity.getPackageName()
					+ "/databases/";
			calculator = new IdeaMixCalculator(activity
					.getApplicationContext(), DATABASE_PATH, activity
					.getPremiumData(), model);
			int check = calculator.calculateSpecificPlan();
			if (check > 0) {
				bun.putSerializable("model", model);
				go.putExtra("bun", bun);			
			} else {
				result = "Please Correct your Values.";
			}
		} else {
			result = "Please Fill Full Details for Plan Presentation!";

		}

		return result;

				}
	/**
	 * cancel(false) lets a running background step finish, but AsyncTask then calls onCancelled
	 * instead of onPostExecute, so no activity is started. The shared dialog is dismissed here
	 * instead.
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
	 * Static nested class, so it reaches the activity only through the reference set by attach;
	 * onCancelled clears that reference.
	 */
	public static class WSTask extends AsyncTask<Void, Integer, Void> {

		private Mb_834 activity = null;
		private String exception = null;
		private Intent intent = null;

		private boolean isFinished;

		public void attach(Mb_834 activity) {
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
			// Collects everything IdeaMixActivity needs into the intent: the calculated model, the
			// plan lists, the mode-wise premiums, the medical text and the table rows.
			intent = new Intent(activity, IdeaMixActivity.class);
			exception = calculatePreviewData(activity, intent);
			Bundle aggBun = new Bundle();
			aggBun.putStringArrayList("planlist", myPlanArray);
			aggBun.putStringArrayList("planNolist", myPlanNoArray);
			aggBun.putStringArrayList("modePrem", modePremium);
			aggBun.putString("medical", medical_reqired);
			aggBun.putString("agntCpy", "true");
			intent.putExtra("plansDetails", activity.getTotalPlanDetails());
			intent.putExtra("bundle", aggBun);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);			
			isFinished = true;
			myPd_ring.dismiss();
			if (exception != null) {
				CustomAlert.getAlert(exception, activity);
			} else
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
	/**
	 * Makes a new modePremium list, so an earlier list stays unchanged where BIMData kept a
	 * reference to it.
	 */
	private void getModeWisePremium() 
	{
	modePremium=new ArrayList<String>();
		premiumCalculator.resetPremiumCalc();getpremium();
    }
	
	/**
	 * Adds six entries in fixed order: Yearly, Half Yearly, Quarterly, Monthly, Monthly ECS, SSS.
	 * Each is that mode's total premium with the first service-tax rate applied, and the
	 * calculator is reset after each. planModel's mode stays at "SSS".
	 */
	public void getpremium()
	{
				yearly_pre=getPremiumByMode("Yearly");modePremium.add(Utilities.getPremiumWithST(yearly_pre,defVal.getServiceTax()[0]));premiumCalculator.resetPremiumCalc();			
				halfyearly_pre=getPremiumByMode("Half Yearly");modePremium.add(Utilities.getPremiumWithST(halfyearly_pre,defVal.getServiceTax()[0]));premiumCalculator.resetPremiumCalc();
		quarterly_pre=getPremiumByMode("Quarterly");modePremium.add(Utilities.getPremiumWithST(quarterly_pre,defVal.getServiceTax()[0]));premiumCalculator.resetPremiumCalc();
		monthly_pre=getPremiumByMode("Monthly");modePremium.add(Utilities.getPremiumWithST(monthly_pre,defVal.getServiceTax()[0]));premiumCalculator.resetPremiumCalc();
		sss_pre=getPremiumByMode("Monthly ECS");modePremium.add(Utilities.getPremiumWithST(sss_pre,defVal.getServiceTax()[0]));premiumCalculator.resetPremiumCalc();
		sss_pre=getPremiumByMode("SSS");modePremium.add(Utilities.getPremiumWithST(sss_pre,defVal.getServiceTax()[0]));premiumCalculator.resetPremiumCalc();
    	
	}
	/**
	 * Sets planModel's mode before asking for the total, so the calculator prices the requested
	 * mode.
	 */
	private int getPremiumByMode(String mode)
    {
    	planModel.setMode(mode);
    	if (oldMode != mode) {
			setModeYears(mode);
			oldMode = mode;
		}
    	
    	return premiumCalculator.getTotalPremium() ;
    }
	
	/**
	 * Uses the same mapping as the spinner version, but for a given name, so a mode can be priced
	 * without changing the spinner.
	 */
	private void setModeYears(String modeName) {
		if (modeName.equalsIgnoreCase("Yearly")) {
			years = 1;
			modeFactor = 1;	} 	
		else if (modeName.equalsIgnoreCase("Half Yearly")) {
			years = 0.5;
			modeFactor = 2;
		} else if (modeName.equalsIgnoreCase("Quarterly")) {
			years = 0.25;
			modeFactor = 4;
		} else if (modeName.equalsIgnoreCase("Monthly")) {
			years = 0.08333333333333333;
			modeFactor = 12;
		}
		else if (modeName.equalsIgnoreCase("Monthly ECS")) {
			years = 0.08333333333333333;
			modeFactor = 12;
		}
		else if (modeName.equalsIgnoreCase("SSS")) {
			years = 0.08333333333333333;
			modeFactor = 12;
		}
		planModel.setModeYears(years);
	}
	
	/**
	 * Returning false leaves the editor action to the default handling.
	 */
	@Override
	public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
		return false;
	}
	/**
	 * Turns the date of birth into an age with DateCalc. An age inside the plan's bounds selects
	 * the matching age-spinner entry, found by string equality with arrAge, which fires the age
	 * branch of onItemSelected. An age outside them clears the date and shows the range.
	 */
	private void getProperAge() {
	
	String currentAge = dateCalc.getCurrentAge(plan,getDateOfBirth());
	if(Integer.parseInt(currentAge)>=minAge&&Integer.parseInt(currentAge)<=maxAge)
	{
	int pos = adapterAge.getPosition(currentAge);spinnerPos=pos;
	spinnerAge.setSelection(pos);
	}
	else {
		txtDate.setText("");
		Toast.makeText(getApplicationContext(), "Please select age between "+String.valueOf(minAge)+" to "+String.valueOf(maxAge), Toast.LENGTH_SHORT).show();
	}
	}
}
