/*
 * Drives an Android form for plan 945 that gathers age, term, paying term, mode, sum and rider
 * amounts, and shows premiums and a presentation for them. onCreate builds one PlanModel over
 * tables in the app's databases directory and hands it to the defaults, validator and premium
 * calculator, so all four share its state. Spinner selections, focus changes and text watchers
 * write into that model, and the validator sets its validated and enable flags. The displayed sum
 * is derived from the entered amount by the chosen sum option. Back returns a BIMData to the
 * caller, while Preview builds premium data and runs WSTask, which computes a presentation model
 * off the UI thread and opens IdeaMixActivity.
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
 * One listener object serves every view, so each callback tells its sources apart by comparing
 * view IDs.
 */
public class Mb_945 extends Activity implements View.OnFocusChangeListener,AdapterView.OnItemSelectedListener,View.OnTouchListener,
		View.OnClickListener,TextView.OnEditorActionListener{


	
	/**
	 * Passed to showDialog from onClick and matched in onCreateDialog to build the date picker.
	 */
	static final int DATE_DIALOG_ID = 0;
	
	private EditText Txtname;
	private EditText txtSumAssured;
	private EditText txtDate;
	private EditText etTax;
	private EditText txtSumDAB;
	private EditText txtSumTR;
	private EditText txtSumCIR;
	private EditText txtBonus;
	private EditText txtFab;
	private EditText loyality_et;
	
	private ImageButton dateBtn;
	private Button btnBack;
	private Button btnPreview;
	
	private ImageView img_info;
	/**
	 * Holds the last sum field to gain focus; back and preview clear its focus first so that
	 * field's lost-focus validation runs before the model is read.
	 */
	private View focusedView;
	
	private Spinner spinnerAge;
    private Spinner spinnerAgeExtra;
	private Spinner spinnerProAge;
	private Spinner spinnerTerm;
	private Spinner spinnerPPT;
	private Spinner spinnerPreCount;
	private Spinner spinnerMode;
	private Spinner spinnerPolicyDuty;
	private Spinner spinnerStlmnt;
	
	private Spinner spinnerPWB; //PWB Rider Option
	private Spinner spinnerCirGender;	
	private Spinner spinnerAPYear;
	private Spinner spinnerSumOption;
	private Spinner spinnerPPT_upto;
	private Spinner rider_option_spinner;
	
	private TextView Loyality_txt;
	private TextView sumHead_tv;
	private TextView dab_txtV;
	private TextView pptUpto_txtV;
	private TextView plan_tv;
	private TableLayout loyality_tbl;
	
	private LinearLayout policyDuty_ll;
	private LinearLayout ad_db_ll;
	private LinearLayout linLayoutTax;
	
	private int plan;
	private int spinnerPos;
	private int term = 0;
	private int oldTerm = -1;
	private int ppt = 0;
	private int minAge;
	private int maxAge;
	private int year;
    private int month;
    private int day;
    
	private ArrayAdapter<String> adapterAge;
	private DateCalc dateCalc;
	
	private String[] arrAge;
	
	/**
	 * Static so the background task can read it; getMedicalReq fills it before the task is
	 * started.
	 */
	private static String medical_reqired ;
	
	private PlanModel planModel;
	private PlanValidator validator;
	/**
	 * These static lists are placed into the bundle by WSTask on its worker thread.
	 */
	private static ArrayList<String> myPlanArray;
	private static ArrayList<String> myPlanNoArray;
	private static ArrayList<String> modePremium ;
	private PremiumCalculator premiumCalculator;
	
	private static IdeaMixCalculator calculator;
	
	private CheckBox chkContinuation;
	
	private MedicalReq medical_req;
	private DefaultValues defVal;
	private GetMaturity maturity;
	
	private int yearly_pre = 0;
	private int halfyearly_pre = 0;
	private int quarterly_pre = 0;
	private int monthly_pre = 0;
	private int sss_pre = 0;
	
	/**
	 * -1 means no amount has been accepted yet; each validate method stores the last accepted sum
	 * here.
	 */
	private long oldSumAssured = -1;
	private long oldSumDab = -1;
	private long oldSumTR = -1;
	private long oldSumCIR = -1;
	
	private String dbPath;
	private String mode;
	private String oldMode = "";
	private Bundle bundle;
	private Switch switch_what_if;
	private Boolean whatIfChecked = false;
	/**
	 * Long.MIN_VALUE marks a sum not yet derived; every edit of the sum field puts it back, and
	 * CalculateSumAssured or setSumOption sets a real value.
	 */
	private long sumAssured = Long.MIN_VALUE;
	protected boolean isSumInitlized;
	/**
	 * setModeYears sets these two together: years is the fraction of a year per installment and
	 * modeFactor the installments per year, e.g. Quarterly gives 0.25 and 4.
	 */
	private double years = 1;
	private int modeFactor = 1;
	/**
	 * The order matters: the bundle is read first for the last two calls, planModel is built
	 * before the objects that take it, arrAge is filled before initFields builds the age adapter
	 * from it, and views exist before addListeners attaches to them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form);
		
		bundle = getIntent().getBundleExtra("bundle");
		
		plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
		
		plan_tv.setText("945 (Jeevan Umang)");
		plan = 945;

		myPlanArray = new ArrayList<String>();
		myPlanNoArray = new ArrayList<String>();
		
		myPlanArray.add("945 (Jeevan Umang)");
		myPlanNoArray.add("945");
		
		// The same directory is handed to PlanModel, the defaults, GetMaturity and, during
		// preview, to the presentation calculator.
		dbPath="/data/data/"+getPackageName()+"/databases/";
		
		// This model is the shared state that the validator and premium calculator read and write
		// for the rest of the screen's life.
		planModel = new PlanModel("RATES_845","CIR_NEW","TR845","CRITICAL_PWB","SLRIDERMAS","PLANS","REBATE",dbPath,plan);
		
		defVal = new ValuesPlan_14(getApplicationContext(), dbPath, planModel);
		validator = new PlanValidator(getApplicationContext(), planModel, defVal);
		premiumCalculator = new PremiumCalculator(getApplicationContext(), defVal, planModel, validator);
		
		dateCalc = new DateCalc();		
		
		medical_req = new MedicalReq();
		maturity = new GetMaturity(getApplicationContext(), dbPath);
		
		initArrays();
		initFields();
		addListeners();
		enableDisabeAge(bundle);
		enableDisableButton(bundle);
	}
	
	/**Method to initialise the Age Spinner values and
	 * Arrays values
	 */
	private void initArrays() {
		
		//Calculate the valid Age list.
		minAge = defVal.getAgeMin();
		maxAge = defVal.getAgeMax();
		
		// One slot per whole age from minAge to maxAge inclusive, e.g. bounds 8 and 55 give 48
		// strings "8" to "55".
		arrAge = new String[maxAge-minAge+1];
		
		int age = 0;
		for (int i=minAge;i<=maxAge;i++) {			
			arrAge[age] = String.valueOf(i);
			age++;
		}		
	}
	
	private void initFields() {
		
		//Assign the Spinners
		img_info = (ImageView)findViewById(R.id.info_imageView);
		chkContinuation=(CheckBox) findViewById(R.id.conti_cb);
		
		spinnerAge = (Spinner) findViewById(R.id.age_spinner);
        spinnerAgeExtra = (Spinner) findViewById(R.id.age_ex_spinner);
		spinnerProAge = (Spinner) findViewById(R.id.pro_age_spinner);
		spinnerTerm = (Spinner) findViewById(R.id.term_spinner);
		
		spinnerPPT = (Spinner) findViewById(R.id.ppt_spinner);
		spinnerPreCount=(Spinner) findViewById(R.id.nop_spin);
		spinnerMode = (Spinner) findViewById(R.id.mode_spinner);
		spinnerAPYear=(Spinner) findViewById(R.id.year_spin);
		
		spinnerPWB=(Spinner) findViewById(R.id.pwb_cir_spinner);
		spinnerPWB.setEnabled(false);
		spinnerCirGender=(Spinner) findViewById(R.id.cir_gender_spinner);
		spinnerCirGender.setVisibility(View.VISIBLE);
		
		dab_txtV = (TextView) findViewById(R.id.dab_txtV);  
		
		findViewById(R.id.gender_ll).setVisibility(View.VISIBLE);
		findViewById(R.id.ad_db_ll).setVisibility(View.VISIBLE);
		
		rider_option_spinner = (Spinner) findViewById(R.id.rider_option_spinner);
		
		pptUpto_txtV = (TextView) findViewById(R.id.ppt_upto_txtV);  
		spinnerPPT_upto = (Spinner) findViewById(R.id.ppt_upto_spinner);
		
		pptUpto_txtV.setVisibility(View.VISIBLE);
		spinnerPPT_upto.setVisibility(View.VISIBLE);	
		
		linLayoutTax = (LinearLayout) findViewById(R.id.tax_ll);		
		etTax = (EditText) findViewById(R.id.tax_edit_text);
		// getTax parses this field, and the value reaches BIMData.setTax in initBundle.
		etTax.setText(String.valueOf(30));
		
		findViewById(R.id.pro_age_txtV).setVisibility(View.VISIBLE);
		spinnerProAge.setVisibility(View.VISIBLE);
		
		Loyality_txt = (TextView) findViewById(R.id.Loyality_txt);  
		Loyality_txt.setText(getString(R.string.post_ppt_bonus));
		
		TextView tv = (TextView) findViewById(R.id.tv_what_if);
		tv.setText("Assumption For Limited Payment");
		
		spinnerStlmnt = (Spinner) findViewById(R.id.stlmnt_spinner);
		spinnerSumOption = (Spinner) findViewById(R.id.sumOption_spinner);
		
		spinnerPolicyDuty=(Spinner) findViewById(R.id.policyDuty_spinner);
		spinnerPolicyDuty.setEnabled(false);
	
		ad_db_ll = (LinearLayout)findViewById(R.id.ad_db_ll);
		ad_db_ll.setVisibility(View.VISIBLE);
		policyDuty_ll = (LinearLayout)findViewById(R.id.policyDuty_ll);
		policyDuty_ll.setVisibility(View.VISIBLE);
		
		RelativeLayout rl_what_if = (RelativeLayout) findViewById(R.id.ll_what_if);
		rl_what_if.setVisibility(View.VISIBLE);
		switch_what_if = (Switch) findViewById(R.id.switch_what_if);
		switch_what_if.setOnClickListener(this);
		
		loyality_et = (EditText) findViewById(R.id.Loyality_etxt);
		loyality_et.setTextColor(Color.BLACK);
		loyality_et.setText("0");
	
		loyality_tbl = (TableLayout) findViewById(R.id.loyality_tbl);  
		loyality_tbl.setVisibility(View.VISIBLE);
		
		sumHead_tv = (TextView) findViewById(R.id.sum_txtv);
		
		//Add the Age and Mode values to the spinners.
		adapterAge = new ArrayAdapter<String>(Mb_945.this, android.R.layout.simple_spinner_item,arrAge);
		adapterAge.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ArrayAdapter<String> adapterMode = new ArrayAdapter<String>(Mb_945.this, android.R.layout.simple_spinner_item,defVal.getPlanModes());
		adapterMode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				
		spinnerAge.setAdapter(adapterAge);		
		spinnerMode.setAdapter(adapterMode);		
		addItemsOnProAgeSpinner(spinnerProAge);
		
		Txtname = (EditText) findViewById(R.id.name_etxt);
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
		// Not focusable, so tapping it leaves focus, and the pending lost-focus validation, on the
		// current sum field.
		chkContinuation.setFocusable(false);
		chkContinuation.setFocusableInTouchMode(false);
		btnBack = (Button) findViewById(R.id.button1);
		btnPreview = (Button) findViewById(R.id.preview_btn);
		
	}
	
	private void addListeners() {
		
		// Each watcher keeps the field it was built for, and afterTextChanged branches on that
		// field's ID.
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
		spinnerProAge.setOnItemSelectedListener(this);		
		spinnerStlmnt.setOnItemSelectedListener(this);
		
		// Losing focus validates or recalculates the field, and gaining focus records it in
		// focusedView.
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
	
	/* Called on back Button pressed*/
	private void goBack(){
		
		// Clearing focus first lets onFocusChange validate the field being edited, so the flags
		// checked below are up to date.
		if(focusedView != null)
			focusedView.clearFocus();
		planModel.setPpt(getPpt());
		planModel.setPolicyDuty(getPolicyDuty());
		planModel.setAgeExtra(getExtraAge());
		planModel.setParentAge(getPAge());

		Intent i=new Intent();
		
		//Pass the Values to the Main Activity
		Bundle b=new Bundle();
		BIMData bim = new BIMData();
		
		
		// Nothing is returned unless both the sum and age flags are set and a non-zero sum was
		// derived; otherwise only a toast is shown.
		if(planModel.isSAValidated() && planModel.isAgeValidated())
		{
			
			if(getSumAssured()!=0){
					
				planModel.setSumDAB(getDABSum());			
				planModel.setSumCIR(getCIRSum());
				planModel.setSumTR(getTRSum());
				planModel.setGender(getGender());
				planModel.setTakenDABRider(getDabRiderOption());
				// The model's term is set to the paying term here, while the BIMData term in
				// initBundle comes from the term spinner.
				planModel.setTerm(getPpt());
				planModel.setPpt(getPpt());
				
				// A CIR amount below the minimum makes the calculator reset before the bundle
				// reads premiums from it.
				if(getCIRSum() < defVal.getCIRMin()){
					premiumCalculator.resetPremiumCalculator();
				}
				
				initBundle(bim);
				b.putSerializable("bim",bim);
				i.putExtra("bundle",b);
				
				// The caller gets the BIMData under "bim" inside the "bundle" extra, with
				// RESULT_CANCELED as the result code.
				setResult(RESULT_CANCELED,i);	
				finish();
					
			}else{
				Toast.makeText(getApplicationContext(), "Some values are Invalid.Enter right values.", Toast.LENGTH_SHORT).show();
			}
			
		}else{
			
			Toast.makeText(getApplicationContext(), "Some values are Invalid.Enter right values.", Toast.LENGTH_SHORT).show();
		}
	}
	
	/* Called on Preview Button pressed*/
	private void getPreview() {
		
		// setModeYears runs before the model mode is set, so years and modeFactor match the
		// spinner when premiums are computed.
		System.gc();	
		
		if(focusedView != null)
			focusedView.clearFocus();	
		
		setModeYears();
		
		planModel.setMode(getMode());
		premiumCalculator.resetPremiumCalc();
		planModel.setTakenDABRider(getDabRiderOption());
		planModel.setTerm(getPpt());
		planModel.setPpt(getPpt());
		
		planModel.setParentAge(getPAge());
		planModel.setAgeExtra(getExtraAge());
		planModel.setPolicyDuty(getPolicyDuty());
		
		getMedicalReq();
		
		//Pass the Values to the Main Activity
		
		BIMData bim = new BIMData();
		// When payment stops before the paying term, the paid-up sum must reach 250000, e.g. ppt
		// 20, upto 10 and sum 400000 give 200000, which is refused. If any of the SA, TR or CIR
		// flags is false, nothing is shown.
		if(getPpt() != getPptUpto() && getPaidUpSum() < 250000)
	    {
	    	Toast.makeText(getApplicationContext(), "Paid Up Sum Assured Value Should greater than 250000.", Toast.LENGTH_SHORT).show();
	    }
	    else if(planModel.isSAValidated() && planModel.isTRValidated() && planModel.isCIRValidated())
		{
			planModel.setSumDAB(getDABSum());			
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());			
			planModel.setGender(getGender());
		
			if(getSumAssured() != 0){

				initBundle(bim);
				// Fills modePremium, which WSTask places in the bundle as "modePrem".
				getModeWisePremium();	
						
				BIMData.setTaxLimit(45000);
				// The list always holds this single entry, which calculatePreviewData and
				// calculateWhatIfScenario read at index 0.
				premiumData = new ArrayList<BIMData>();
				premiumData.add(bim);			
				
					//Call the Async Task and Display the Progress Bar
					WSTask task=new WSTask();
					task.attach(Mb_945.this);
					task.execute();
					
			}else {
				
				Toast.makeText(getApplicationContext(), "Sum Assured Value Should Not be Zero.", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private double getPaidUpSum(){
		
		// The cast to double keeps the fraction, e.g. upto 10 over ppt 20 is 0.5 rather than the
		// integer 0.
		return (((double)getPptUpto()/getPpt())) * getSumAssured();
	}

	private void initBundle(BIMData b) {
		
		// Basic and rider premiums are read before the first reset. The total and the sub-year
		// premium are each read after a reset of the calculator.
		planModel.setSumDAB(getDABSum());

		b.setName(getName());
		b.setStrDate(getDate());
		b.setLoyality(getLoyality());
		b.setAge(getAge());
		b.setPlan(getPlan());
		b.setTerm(getTerm());
		b.setPpt(getPpt());
		b.setPptUpto(getPptUpto());
		b.setMode(getMode());
		b.setSumAssured((int) getSumAssured());
		b.setBasicPremium(premiumCalculator.getBasicPremium());			
		// The rider figure is the rider premium plus the RWB premium, rounded to the nearest whole
		// amount.
		b.setRiderPremium((int) Math.round(premiumCalculator.getRiderPremium()+premiumCalculator.getPremiumRWB()));
		
		premiumCalculator.resetPremiumCalculator();
		b.setTotalPremium(premiumCalculator.getTotalPremium());
		premiumCalculator.resetPremiumCalculator();
		
		int prem=premiumCalculator.getSubYearPremium();
		
		b.setSubYearPremium(prem);
		
		// The second-year premium is stored with the same value as the sub-year premium.
		b.setSecondPremium(prem);
		
		b.setDAB_TYPE(getDabRiderOption());
		b.setBonus(getBonus());		
		b.setFab(getFAB());
		b.setStlmntYr(getStlmntYr());
		b.setSumDAB((int) planModel.getSumDAB());
		b.setSumTR((int) planModel.getSumTR());
		b.setSumCIR((int) planModel.getSumCIR());
		b.setYieldOption(getYieldOption());		
		b.setServiceTax(defVal.getServiceTax());
		// Tax is set on the BIMData class rather than on this object, so it is shared by every
		// BIMData.
		BIMData.setTax(getTax());
		b.setPwbTaken(planModel.isChkPWBSelected());
		b.setModeFactor(modeFactor);
		b.setDabPremium((int)CustomMath.round(premiumCalculator.getPremiumDAB(),0));
		b.setCirPremium((int)CustomMath.round(premiumCalculator.getPremiumCIR(),0));
		b.setTrPremium((int)CustomMath.round(premiumCalculator.getPremiumTermRider(),0));	
		getModeWisePremium();
		b.setModeWisePremium(modePremium);
				
	}
	
	private String getYieldOption() {
		
		// Looked up on each call instead of being kept in a field; the spinner must have a
		// selection or toString fails.
		Spinner spinner_yield = (Spinner) findViewById(R.id.yield_spinner);
		return spinner_yield.getSelectedItem().toString();
	}
	
	/**
	 *  Called on selecting Update Pwb Child Rider
	 * */	
	private void updatePwbRider() {
		
		// Below age 18 the proposer age is shown and PWB can be chosen. From 18 up both are hidden
		// and PWB goes back to its first entry.
		if(getAge() < 18){
			findViewById(R.id.pro_age_txtV).setVisibility(View.VISIBLE);
			spinnerProAge.setVisibility(View.VISIBLE);
			spinnerPWB.setEnabled(true);
		}else {
			findViewById(R.id.pro_age_txtV).setVisibility(View.GONE);
			spinnerProAge.setVisibility(View.GONE);
			spinnerPWB.setEnabled(false);
			spinnerPWB.setSelection(0);
		}
	}
	
	private void getMedicalReq() {

		// The life age is passed twice. A result of one character or less is shown as "N/A".
		medical_reqired = medical_req.MedicalRequirements(plan,String.valueOf(getSumAssured()),String.valueOf(getTRSum()),String.valueOf(getAge()),String.valueOf(getAge()));
		
		if(medical_reqired.length()<=1){
			medical_reqired ="N/A";
		}
		
	}

    private void initPPTSpinner() {

		// setTerms fills the defaults' list before getTerms reads it. The new adapter makes the
		// spinner report a selection, which reaches the spinnerPPT branch of onItemSelected.
		defVal.setTerms();
		
		String[] pptValues = defVal.getTerms();
		
		ArrayAdapter<String> adapterPPT = new ArrayAdapter<String>(Mb_945.this, android.R.layout.simple_spinner_item,pptValues);
		adapterPPT.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPPT.setAdapter(adapterPPT);
	}
	
	private void initTermSpinner() {
		
		planModel.setMode(getMode());
		String[] termValues = new String[1];
		// The only term offered is 100 minus the age, e.g. age 30 gives "70"; the new adapter
		// fires the term branch, which rebuilds the paying-term spinner.
		termValues[0] = String.valueOf(100-getAge()) ;
		
		ArrayAdapter<String> adapterTerm = new ArrayAdapter<String>(Mb_945.this, android.R.layout.simple_spinner_item,termValues);
		adapterTerm.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTerm.setAdapter(adapterTerm);
	}
	
	// add items into spinner dynamically
	private void addItemsOnProAgeSpinner(Spinner spinner) {
		
		List<String> list = new ArrayList<String>();
		// Proposer ages 18 to 55 inclusive, 38 entries.
		for(int i=18;i<=55;i++){
			list.add(String.valueOf(i));
		}
				
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,	android.R.layout.simple_spinner_item, list);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);
	}
	
	// Initialise the ADDB/DAB spinner 
	private void addItemsToRiderSpinner(Spinner spinner) {
		
		List<String> list = new ArrayList<String>();
		
		// Over 55 only "DAB" is offered; at 55 and below "AD & DB" comes first and so is selected
		// by default.
		if(planModel.getAge() > 55){
			list.add("DAB");
		}
		else
		{
			list.add("AD & DB");
			list.add("DAB");
		}
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, list);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);	
	}
	
	private void initPptUptoSpinner(Spinner sp){
		
		List<String> list = new ArrayList<String>();
		
		int ppt ;
		
		// Offers 2 up to the model's paying term, e.g. ppt 15 gives "2" to "15". The selection is
		// then moved to the current ppt, so the default is full payment. A ppt below 2 leaves the
		// list empty.
		ppt=2;
		
		while(ppt <= planModel.getPpt())
		{
			list.add(String.valueOf(ppt));
			ppt++;			
		}
		
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, list);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp.setAdapter(dataAdapter);
		
		try{
			int i = dataAdapter.getPosition(String.valueOf(getPpt()));
			sp.setSelection(i);
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}	
	
	private void setModeYears() {
		
		// A mode matching none of these branches, such as "All", keeps the previous years and
		// modeFactor, but they are still written to the model.
		String strMode = spinnerMode.getSelectedItem().toString();
		
		if(strMode.equalsIgnoreCase("Yearly")){
			
			years = 1.0;
			modeFactor = 1;
			
		}else if(strMode.equalsIgnoreCase("Half Yearly")){
			
			years = 1.0 / 2.0;
			modeFactor = 2;
			
		}else if(strMode.equalsIgnoreCase("Quarterly")){
			
			years = 1.0 / 4.0;
			modeFactor = 4;
			
		}else if(strMode.equalsIgnoreCase("Monthly")){
			
			years = 1.0 / 12.0;
			modeFactor = 12;
			
		}else if(strMode.equalsIgnoreCase("Monthly ECS")){
			
			years = 1.0 / 12.0;
			modeFactor = 12;
			
		}else if(strMode.equalsIgnoreCase("SSS")){
			
			years = 1.0 / 12.0;
			modeFactor = 12;
		}
		
		planModel.setModeYears(years);
		
	}
	
	/**Enables and Disables the age,name spinner. Called Once
	 * @param b  Bundle
	 */
	private void enableDisabeAge(Bundle b) {
		
		// When a plan was already added, age and name come from the bundle and both fields are
		// locked; selecting the age fires the age branch of onItemSelected.
		boolean flag = b.getBoolean("PLAN_ADDED");
		
		if(flag) {
			
			try {
				int age = b.getInt("AGE");
				ArrayAdapter<String> adp = (ArrayAdapter<String>) spinnerAge.getAdapter();
				int pos = adp.getPosition(String.valueOf(age));				
				spinnerAge.setSelection(pos);
				Txtname.setText(b.getString("NAME"));
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
		
		spinnerAge.setEnabled(!flag);
		Txtname.setEnabled(!flag);
		Txtname.setFocusable(!flag);
		Txtname.setFocusableInTouchMode(!flag);
		
	}
	
	/**Enable and Disable the Preview and Back Button. Called Once
	 * @param b Bundle
	 */
	private void enableDisableButton(Bundle b) {
		
		// Reads the bundle field, which onCreate set from the same extra as b. Only plan-specific
		// use shows Preview and the tax field.
		boolean planSpecific = bundle.getBoolean("PLAN_SPECIFIC");
		
		if(planSpecific) {
			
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
	
	/** Method to enable or disable the Number Of Installment values based on the 
	 * Mode value. */
	private void enableDisableAdvPre() {
		
		// Advance-premium controls are enabled only when the mode text is exactly "YEARLY" or
		// "HALF YEARLY", and then the model's advance count is reset to 0.
		String mode = getMode();
				
		if(mode.equals("YEARLY") || mode.equals("HALF YEARLY") ) {
			
			spinnerAPYear.setEnabled(true);
			spinnerPreCount.setEnabled(true);
			chkContinuation.setEnabled(true);
			
			planModel.setAdvPreCount(0);
			
		}else {
			
			spinnerAPYear.setEnabled(false);
			spinnerPreCount.setEnabled(false);
			chkContinuation.setEnabled(false);
		}
	}
	
	/** Method to Return Current date. */
	public String getDate() {
		
		// Calendar months start at 0, hence the +1. Parts are not zero-padded, e.g. day 5 of month
		// index 2 gives 5/3/ and the year.
		Calendar cal = GregorianCalendar.getInstance();
		return cal.get(Calendar.DATE) + "/"
				+ (cal.get(Calendar.MONTH) + 1)
				+ "/" + cal.get(Calendar.YEAR);
	}
	
	/**
	 * Runs the validator only when the derived sum changed and the term spinner has a value. An
	 * unchanged sum just keeps the model marked validated.
	 */
	private void validateSumAssured() {
		
		long sumAssured = getSumAssured();
		
		if(oldSumAssured != sumAssured && spinnerTerm.getSelectedItem() != null) {
			
			validator.validateSumAssured(sumAssured);
			
			if(!planModel.isSAValidated()){
				
				// Posted so the focus request runs after the current focus change finishes,
				// returning the user to the refused sum.
				txtSumAssured.post(new Runnable() {
					
					@Override
					public void run() {
						txtSumAssured.requestFocus();					
					}
				});				
				
			}else {
				
				if(getSumAssured() < defVal.getTRMin()){
					enableDisableTR(false);
				}
				
				enableDisableDAB(planModel.isEnableDAB());
				enableDisableTR(planModel.isEnableTR());				
				enableDisableCIR(planModel.isEnableCIR());
				
				// A new accepted sum marks the rider sums valid again and refreshes the FAB column
				// and value. The sum is stored only on success, so a refused sum is validated
				// again next time.
				planModel.setFABColumn(sumAssured);
				
				planModel.setDABValidated(true);
				planModel.setTRValidated(true);
				planModel.setCIRValidated(true);
				
				setFABValue();
				oldSumAssured = sumAssured;
			}
		}else if(oldSumAssured == sumAssured) {		
			
			planModel.setSAValidated(true);
		}
	}
	
	/**
	 *  Called on adding Bonus Values To Bonus Edit Text feild.
	 * */
	private void setBonusValue() {
		
		// Starts from the defaults' bonus and overrides it by ppt and term bands, e.g. ppt 20 and
		// term 65 (age 35) give 52. A ppt other than 15, 20, 25 or 30 keeps the default.
		defVal.resetBonus();
		int bonus = defVal.getBonus();		
		
		
		switch(getPpt()){

		case 15:

			if(getTerm()<=55)
			{
			bonus= 48;
			}
			else if(getTerm()>55 && getTerm()<=70){
				bonus=57;
			}
			else if(getTerm()>70 && getTerm()<=85){
				bonus=64;
			}
			else if(getTerm()>=86){
				bonus=0;
			}
			break;

		case 20:
			if(getTerm()<=55)
				bonus= 47;
			else if (getTerm()>55 && getTerm()<=70){
				bonus= 52;
			}
			else if(getTerm()>70 && getTerm()<=85){
				bonus= 59;
			}
			else if(getTerm()>=86){
				bonus= 67;
			}
			break;

		case 25:

		
			if(getTerm()<=55)
				bonus= 46;
			else if(getTerm()>55 && getTerm()<=70){
				bonus= 47;
			}
			else if(getTerm()>70 && getTerm()<=85){
				bonus= 53;
			}
			else if(getTerm()>=86){
				bonus= 62;
			}
			break;
	
		case 30:

			if(getTerm()<=55){
				bonus= 0;
			}
			else if(getTerm()>55 && getTerm()<=70){
				bonus=46;
				}
			else if(getTerm()>70 && getTerm()<=85){
					bonus=47;
				
			}
			else if(getTerm()>=86){
				bonus=57;
			}
			
			break;
	
	
		}
		// The same figure goes into both the bonus and loyalty fields.
		txtBonus.setText(String.valueOf(bonus));
		loyality_et.setText(String.valueOf(bonus));
	}

	private void setFABValue() {
		
		// The FAB lookup uses the term from the term spinner, so the model term is set from it
		// before resetFab.
		planModel.setTerm(getTerm());
		
		defVal.resetFab();
		
		int fab = defVal.getFab();
		
		txtFab.setText(String.valueOf(fab));
	}
	

	private void validateAge() {
		
		// The validator updates the model for the new age, and the DAB, TR and CIR fields are then
		// enabled to match its enable flags.
		validator.validateAge(getAge());
		
		enableDisableDAB(planModel.isEnableDAB());
		
		boolean bool = planModel.isDABValidated();
		planModel.setDABValidated(bool);
		
		bool = planModel.isTRValidated();
		enableDisableTR(planModel.isEnableTR());
		planModel.setTRValidated(bool);
		
		bool = planModel.isCIRValidated();
		enableDisableCIR(planModel.isEnableCIR());
		planModel.setCIRValidated(bool);
	}
	
	private void validateCIR() {
		
		long sum = getCIRSum();		
		// validateDAB and validateTR follow the same pattern: a refused amount returns focus to
		// its field through a posted request, and an accepted one is kept as the old sum.
		validator.validateCIR(sum);

		if(!planModel.isCIRValidated())
		{
			txtSumCIR.post(new Runnable(){

				@Override
				public void run() {
					txtSumCIR.requestFocus();
				}

			});
		}else if(oldSumCIR != sum && planModel.isCIRValidated())
		{
			oldSumCIR = sum;
		}

	}

	private void validateDAB() {

		long sum = getDABSum();		
		validator.validateDAB(sum);

		if(!planModel.isDABValidated())
		{
			txtSumDAB.post(new Runnable(){

				@Override
				public void run() {
					txtSumDAB.requestFocus();
				}

			});
		}else if(oldSumDab != sum && planModel.isDABValidated())
		{
			oldSumDab = sum;
		}

	}

	private void validateTR() {
		
		long sum = getTRSum();		
		validator.validateTR(sum);
		
		if(!planModel.isTRValidated())
		{
			txtSumTR.post(new Runnable(){

				@Override
				public void run() {
					txtSumTR.requestFocus();					
				}
				
			});
		}else if(oldSumTR != sum && planModel.isTRValidated())
		{
			oldSumTR = sum;
		}
				
	}
	
	/*----------------------Getters------------------------*/
	
	public int getPlan() {
		return plan;
	}

	
	public String getMode() {
		return spinnerMode.getSelectedItem().toString();
	}

	
	private String getGender() {
		
		return spinnerCirGender.getSelectedItem().toString();		
	}
	
	/**
	 * Empty or non-numeric tax text counts as 0; the field starts at 30.
	 */
	public int getTax() {
		try {
			return Integer.parseInt(etTax.getText().toString());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
	
	public int getAge() {
		// Spinner items are numeric strings, and parsing fails if the spinner has no selection.
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}
    public int getPAge() {
        return Integer.parseInt(spinnerProAge.getSelectedItem().toString());
    }
    public String getExtraAge() {
        return spinnerAgeExtra.getSelectedItem().toString();
    }
	
	private String getDabRiderOption() {
		
		return rider_option_spinner.getSelectedItem().toString();
	}
	
	/**
	 * Unparseable text, including an empty field, counts as 0; getBonus, getFAB and the three
	 * rider-sum getters do the same.
	 */
	private int getLoyality() {
		int l = 0;
		
		try {
			
			l = Integer.parseInt(loyality_et.getText().toString());
			
		} catch (Exception e) {
			;
		}
		
		return l;
	}
	
	private String getName(){
		String name="";
		
		if(Txtname.getText()!=null)
			name = Txtname.getText().toString();
		
		return name;
	}	
	
	private int getBonus() {
		int bonus = 0;
		try {
			bonus = Integer.parseInt(txtBonus.getText().toString());
		} catch (Exception e) {
			
			;
		}
		return bonus;
	}
	
	
	private int getFAB() {
		
		
		int fab = 0;
		try {
			fab = Integer.parseInt(txtFab.getText().toString());
		} catch (Exception e) {
			
			;
		}
		return fab;
	}
	
	private long getDABSum(){
		long sum = 0;
		try {
			sum = Long.parseLong(txtSumDAB.getText().toString());
		} catch (Exception e) {
			
			;
		}
		return sum;
	}
	
	private long getTRSum(){
		long sum = 0;
		try {
			sum = Long.parseLong(txtSumTR.getText().toString());
		} catch (Exception e) {
			
			;
		}
		return sum;
	}
	
	private long getCIRSum(){
		long sum = 0;
		try {
			sum = Long.parseLong(txtSumCIR.getText().toString());
		} catch (Exception e) {
			
			;
		}
		return sum;
	}
	
	// for policy Duty
		public String getPolicyDuty() {
			return spinnerPolicyDuty.getSelectedItem().toString();
		}
	
	
	/**
	 * The paying term is parsed from the spinner's selected text, like the term, ppt-upto and
	 * settlement getters below.
	 */
	private int getPpt() {
			return Integer.parseInt(spinnerPPT.getSelectedItem().toString());
	}
	
		private int getPptUpto() {
				return Integer.parseInt(spinnerPPT_upto.getSelectedItem().toString());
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
	
	/**
	 * Select action bar menu item
	 * 
	 * */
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
		       // Opens the plan detail screen with the plan number as a string extra.
		       case R.id.plan_details:
		    	   
		    	    Intent intent = new Intent(getBaseContext(), PlanDetailActivity.class);
					Bundle b = new Bundle();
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
	/**
	 * OnClick action perform  method
	 * 
	 * */

	@Override
	public void onClick(View v) {
		
		// Back and Preview both require a date of birth within the age limits. If the sum was not
		// yet accepted, it is derived and validated first, then the action proceeds.
		if(v.getId() == btnBack.getId()){
			
			if(Utilities.isDateValidate(plan,getDateOfBirth(), minAge, maxAge)){
				if(planModel.isSAValidated()){
					goBack();
				}else {
					CalculateSumAssured();
					goBack();
				}
			}
			else {
				
				Toast.makeText(getApplicationContext(), "Please select age between " + String.valueOf(minAge) + " to " + String.valueOf(maxAge), Toast.LENGTH_SHORT).show();
			}
			
		}else if(v.getId() == img_info.getId()){
			
			Intent i=new Intent(getBaseContext(),PlanInfoDetails.class);
			Bundle b=new Bundle();
			b.putString("plan", String.valueOf(plan));
			i.putExtras(b);
			startActivity(i);
			
		}else if(v.getId() == btnPreview.getId()){
			
			if(Utilities.isDateValidate(plan,getDateOfBirth(), minAge, maxAge)) {
				if(planModel.isSAValidated()) {
					getPreview();
				}else {				
					CalculateSumAssured();
					getPreview();
				}
			}else {
				
				Toast.makeText(getApplicationContext(), "Please select age between " + String.valueOf(minAge) + " to " + String.valueOf(maxAge), Toast.LENGTH_SHORT).show();
			}
			
		}else if(v.getId() == dateBtn.getId()) {
			
			showDialog(DATE_DIALOG_ID);	
			
		}else if(v.getId()==switch_what_if.getId()){
			
			// Read by WSTask on its worker thread to decide whether to compute what-if models.
			whatIfChecked = switch_what_if.isChecked();
		}
		
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		// The button text turns red while pressed and black on release; returning false lets the
		// click still reach onClick.
		if(v.getId() == btnBack.getId()){
			
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				
				btnBack.setTextColor(Color.RED);
				
			}
			
			else if (event.getAction() == MotionEvent.ACTION_UP) {
				
				btnBack.setTextColor(Color.BLACK);
				
			}
			
			
		}else if(v.getId() == btnPreview.getId())
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				
				btnPreview.setTextColor(Color.RED);
				
			}
			
			else if (event.getAction() == MotionEvent.ACTION_UP) {
				
				btnPreview.setTextColor(Color.BLACK);
				
			}
			
		}
		
		return false;
	}

	/**
	 * OnItemSelected action perform  method
	 * 
	 * */
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
		
	
		// Selections cascade: age rebuilds the term spinner, the term selection rebuilds the
		// paying-term spinner, and that selection rebuilds the ppt-upto spinner, so a single age
		// change recomputes bonus, FAB and rider fields.
		if(parent.getId() == spinnerMode.getId()){
			
		    	
			mode = getMode();
			planModel.setMode(mode);
			
			// Mode changes are applied only once the term spinner has a value.
			if(oldMode != mode && spinnerTerm.getSelectedItem() != null) {	
				
				
				setModeYears();
				enableDisableAdvPre();
				oldMode = mode;
			}	
			
		}else if(parent.getId() == spinnerTerm.getId()){
			 
			initPPTSpinner();
			ppt = getPpt();
			
			planModel.setPpt(ppt);
			planModel.setTerm(ppt);
				
			setBonusValue();
			setFABValue();
			
			// When TR or CIR is not applicable the field is set to "0" and locked; the watchers
			// ignore an exact "0", so that text does not clear the validated flag.
			if(validator.isTRApplicable()){
				
				enableDisableTR(true);
				txtSumAssured.clearFocus();
					
			}
			else{			
				txtSumTR.setText("0");
				enableDisableTR(false);
				}
			
			if(validator.isCIRApplicable()){
				enableDisableCIR(true);
			}
			else{			
				txtSumCIR.setText("0");
				enableDisableCIR(false);
			}
			
			if(oldTerm != term) {
				oldTerm = term;	
				
			}
			
		}else if(parent.getId() == spinnerPWB.getId()){
							
			// Any casing of "YES" selects PWB.
			boolean pwb = (spinnerPWB.getSelectedItem().toString().equalsIgnoreCase("YES")) ? true : false;
			planModel.setChkPWBSelected(pwb);
			
		}else if(parent.getId() == spinnerAge.getId()){
			
			// The model age is set first because validateAge and addItemsToRiderSpinner read it
			// from the model.
			planModel.setAge(getAge());
			validateAge();
			initTermSpinner();
			addItemsToRiderSpinner(rider_option_spinner);
			updatePwbRider();
					
		}else if(parent.getId() == spinnerSumOption.getId()){
			
			setSumOption();	
			
		}else if(parent.getId() == spinnerPPT.getId()){
			
			ppt = getPpt();
			
			// initPptUptoSpinner reads the ppt from the model, so it must be set before that call.
			planModel.setPpt(ppt);
			planModel.setTerm(ppt);
			
			initPptUptoSpinner(spinnerPPT_upto);
			
			setBonusValue();
			setFABValue();
			
		}else if(parent.getId() == spinnerPPT_upto.getId()){
			
			planModel.setPptUpto(getPptUpto());
		}
		else if(parent.getId() == rider_option_spinner.getId()){
			
			planModel.setTakenDABRider(getDabRiderOption());
			
			if(getDabRiderOption().equalsIgnoreCase("DAB")) {
				dab_txtV.setText("DAB");
			}else {
				dab_txtV.setText("AD & DB");
			}
		}
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

		
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		
		if(v.getId() == txtSumAssured.getId()) {			
			
			// The sum is derived on losing focus only after the age has been validated.
			if(!hasFocus && planModel.isAgeValidated()){
								
				CalculateSumAssured();									
				
			}else if(hasFocus) {
				focusedView = txtSumAssured;
			}
			
		}else if(v.getId() == txtSumDAB.getId()) {
			
			if(!hasFocus){
				
				validateDAB();
				
			}else if(hasFocus){				
				// When the field gains focus with a validated amount, its text is replaced by the
				// model's accepted sum.
				if(planModel.isDABValidated()){
					setDABValue(String.valueOf(planModel.getSumDAB()));
				}
				focusedView = txtSumDAB;
 			}
			
		}else if(v.getId() == txtSumTR.getId()) {
			
			if(!hasFocus){				
				validateTR();
			}else if(hasFocus){
				
				if(planModel.isTRValidated()){
					setTRValue(String.valueOf(planModel.getSumTR()));
				}
				focusedView = txtSumTR;
			}
			
		}else if(v.getId() == txtSumCIR.getId()) {
			
			if(!hasFocus){
				validateCIR();
				
			}else if(hasFocus){
				if(planModel.isCIRValidated()){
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
	 * The options are checked in this order by substring, so a label containing both "Sum" and
	 * another word takes the Sum branch. Switching options clears the entry and sets the derived
	 * sum to 0.
	 */
	private void setSumOption() {
		
		if(getSumOptionValue().contains("Sum")) {
			sumHead_tv.setText(getResources().getString(R.string.sum_assured));
		}else if(getSumOptionValue().contains("Premium")) {
			sumHead_tv.setText(getResources().getString(R.string.premium));
		}else if(getSumOptionValue().contains("Maturity")) {
			sumHead_tv.setText(getResources().getString(R.string.maturity_amnt));
		}
		
		txtSumAssured.setText("");
		setSumAssured(0L);
		
	}
	
	private long getSumAssured(){
		return sumAssured;
	}	
	
	private void setSumAssured(long sumAssured){		
		this.sumAssured = sumAssured;
	}
	
	private long getEnteredSum(){
		long sum = 0;
		try {
			sum = Long.parseLong(txtSumAssured.getText().toString());
		} catch (Exception e) {		
		
		}
		return sum;
	}
	
	/**
	 * Turns the entered amount into a sum assured. It is used as is for the Sum option,
	 * reverse-calculated from a premium for Premium, and taken from a maturity amount for
	 * Maturity. The last two are raised to the minimum sum when at or below it.
	 */
	private void CalculateSumAssured() {
		
		if(getSumOptionValue().contains("Sum")) {
			
			setSumAssured(getEnteredSum());			
			validateSumAssured();
			
		}else if(getSumOptionValue().contains("Premium")) {
			
			if(getMode().equalsIgnoreCase("All")){
				
				setModeYears("Yearly");
				planModel.setMode("Yearly");
			}else {
				
				setModeYears(getMode());
				planModel.setMode(getMode());
			}
			
			planModel.setTerm(getPpt());
			planModel.setPpt(getPpt());
			// A premium entered per installment is scaled to a yearly amount, e.g. 2000 Monthly
			// gives 24000. Mode "All" is treated as Yearly.
			planModel.setEntered_sum(getEnteredSum() * modeFactor);
			
			Long sum = premiumCalculator.calculateReverseSum();						
			
			setSumAssured(sum <= defVal.getSumAssuredMin() ? defVal.getSumAssuredMin() : sum);
			
			validateSumAssured();
			
		}else if(getSumOptionValue().contains("Maturity")) {
			
			long sum = maturity.getSumFromMaturity(plan,getEnteredSum(),getPpt(),getBonus(),getFAB());
			
			setSumAssured(sum <= defVal.getSumAssuredMin() ? defVal.getSumAssuredMin() : sum);
			
			validateSumAssured();
			
		}
		
		// Whichever option ran, the FAB column and value follow the final sum.
		planModel.setFABColumn(getSumAssured());
		setFABValue();
		
	}

	/**
	 * Static so the task can dismiss the dialog it showed; onPreExecute and onPostExecute both run
	 * on the UI thread.
	 */
	private static ProgressDialog myPd_ring=null;
	private ArrayList<BIMData> premiumData;

    // AsyncTask Class
	public class WSTask extends AsyncTask<Void,Integer,Void> {
		
		private Mb_945 activity = null;
		private boolean isFinished;		
		private String exception = null;
		private Intent i = null;
		public void attach(Mb_945 activity) {			
			this.activity = activity;
		}

		public void detach() {
			activity = null;
		}	

		protected void onPreExecute() {
			super.onPreExecute();
			myPd_ring = ProgressDialog.show(activity, "Please wait","Calculation in Process....", true);
			myPd_ring.setInverseBackgroundForced(true);
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			    // The intent is built here and started in onPostExecute only when
			    // calculatePreviewData returned no message.
			    i = new Intent(activity,IdeaMixActivity.class);
				exception = calculatePreviewData(activity,i);
				Bundle b = new Bundle();
				b.putStringArrayList("planlist", myPlanArray);
				b.putStringArrayList("planNolist", myPlanNoArray);
				b.putStringArrayList("modePrem", modePremium);				
				b.putString("medical", medical_reqired);				
				b.putString("agntCpy", "true");
				
				if(whatIfChecked){
					ArrayList<IdeaMixModel> wifModels = new ArrayList<IdeaMixModel>();
					// One what-if model for each ppt-upto from 3 to 15, 13 in all. This loop
					// counter i hides the Intent field only inside the loop, and the putExtra
					// after it uses the Intent.
					for(int i=3;i<=15;i++){
						wifModels.add(calculateWhatIfScenario(activity, i));
					}
					i.putExtra("whatIfScenario", wifModels);
				}
				i.putExtra("plansDetails", activity.getTotalPlanDetails());
				i.putExtra("bundle", b);
		
			return null;
		}
		
		protected void onPostExecute(Void result){
			super.onPostExecute(result);			
			isFinished = true;
			myPd_ring.dismiss();
			
			if(exception != null ){			
				
				CustomAlert.getAlert(exception, activity);
			} else {				
				activity.startActivity(i);
			}			
		}

		public boolean isFinished() {
			return isFinished;
		}

		public void setFinished() {
			isFinished = true;
		}
		
	}
	
	/**
	 * Returns null on success and a message for the user otherwise. Success means the data list is
	 * non-empty and calculateSpecificPlan returns a positive count, in which case the model is put
	 * into the intent under "bun".
	 */
	private static String calculatePreviewData(Mb_945 activity,Intent i) {
		
		if(!activity.getPremiumData().isEmpty()){

			Bundle b = new Bundle();
			IdeaMixModel model = new IdeaMixModel(activity.getPremiumData().get(0).getName(), activity.getPremiumData().get(0).getAge());
			String dbPath="/data/data/"+activity.getPackageName()+"/databases/";
			
			calculator = new IdeaMixCalculator(activity.getApplicationContext(),dbPath,
					activity.getPremiumData(), model);

			int result = calculator.calculateSpecificPlan();

			if (result > 0) {

				b.putSerializable("model", model);
				i.putExtra("bun", b);

			} else
			{
				return "Please Correct your Values.";
			}
		} else
		{
			return "Please Fill Full Details for Plan Presentation!";
		}
        return null;

	}

	public ArrayList<BIMData> getPremiumData() {
		return premiumData;
	}
	
	/**
	 * Builds one row per entry marked for preview. The row starts with a 1-based index and joins
	 * term and ppt with '/', e.g. "70/20". Any exception ends the loop and returns the rows built
	 * so far.
	 */
	private ArrayList<String[]> getTotalPlanDetails() {
		
		ArrayList<String[]> details = new ArrayList<String[]>();
		
		try {			
			
			for(int i=0;i<premiumData.size();i++) {
				
				if(premiumData.get(i).isPreviewSelected()){
					String[] values = {String.valueOf(i+1),String.valueOf(premiumData.get(i).getStrDate()), String.valueOf(premiumData.get(i).getAge()), String.valueOf(premiumData.get(i).getPlan()),
							String.valueOf(premiumData.get(i).getTerm())+'/'+String.valueOf(premiumData.get(i).getPpt()), String.valueOf(premiumData.get(i).getMode()),
							String.valueOf(premiumData.get(i).getSumAssured()), String.valueOf(premiumData.get(i).getBasicPremium()), String.valueOf(premiumData.get(i).getRiderPremium()),
							String.valueOf(premiumData.get(i).getTotalPremium()), String.valueOf(premiumData.get(i).getSumDAB()), String.valueOf(premiumData.get(i).getSumTR()),
							String.valueOf(premiumData.get(i).getSubYearPremium()), String.valueOf(premiumData.get(i).getJointLifeAge()),String.valueOf(premiumData.get(i).isPwbTaken()),
							String.valueOf(premiumData.get(i).getSumCIR()), String.valueOf(premiumData.get(i).getYieldOption()),String.valueOf(premiumData.get(i).getServiceTax()[1])};
				
					details.add(values);					
				}
			}
			
		} catch (Exception e) {
			;
		}
		
		
		return details;
	}
	
	/*----------------------Date Picker Dialog------------------------*/
    
    /** Returns the entered date of birth.
     * @return Date of Birth
     */
    private String getDateOfBirth() {
    	
    	return txtDate.getText().toString();
    }
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		
		switch (id) {
		case DATE_DIALOG_ID:
			// set date picker as current date
			Calendar cal = Calendar.getInstance();
			int curYear = cal.get(Calendar.YEAR);
			int curMonth = cal.get(Calendar.MONTH);
			int curDay = cal.get(Calendar.DAY_OF_MONTH);

			// The picker opens on today's date.
			return new DatePickerDialog(this,datePickerListener, curYear, curMonth,curDay);
		}

		return null;
	}
	//set date picker listener 
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerListener();
	class DatePickerListener implements DatePickerDialog.OnDateSetListener
	{
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			Mb_945.this.year = year;
			Mb_945.this.month = month;
			Mb_945.this.day = day;
			String mmonth=String.valueOf(month+1);
			String dday=String.valueOf(day);
			String yyear=String.valueOf(year);
			// month is zero-based, so a value below 9 means a displayed month of 9 or less, e.g. 2
			// becomes "03"; days below 10 are padded the same way.
			if(Mb_945.this.month<9)
				mmonth="0"+mmonth;
			if(Mb_945.this.day<10)
				dday="0"+dday;
			
			//Set date
			String d = dday + "/" + mmonth + "/" + yyear;
			
			// The date is kept only when getDaysDiff from today to it exceeds 90; otherwise the
			// field is cleared.
			if(dateCalc.getDaysDiff(dateCalc.getCurrentDate(), d) > 90) {
				
				txtDate.setText(d);
				getProperAge();
			}else {
				
				txtDate.setText("");
				Toast.makeText(getApplicationContext(), "Please select age above 90 Days", Toast.LENGTH_SHORT).show();
			}
		}

	}
	
	private void getProperAge(){
		
		String dob = getDateOfBirth();
		
		String age = dateCalc.getCurrentAge(plan, dob);
		
		// An out-of-range age only raises a toast; the spinner is still moved to the computed
		// age's position if the list has it.
		if(Integer.parseInt(age) < minAge || Integer.parseInt(age) > maxAge){
			
			Toast.makeText(getApplicationContext(), "Please select age between " + String.valueOf(minAge) + " to " + String.valueOf(maxAge), Toast.LENGTH_SHORT).show();
		}
		
		spinnerPos = adapterAge.getPosition(age);
		spinnerAge.setSelection(spinnerPos);
	}
	/*----------------------End of Date Picker Dialog Functions------------------------*/
	
	/*----------------------PW-------------------------------------*/
	private void getModeWisePremium()
	{
		// A fresh list gets six premiums in a fixed order: Yearly, Half Yearly, Quarterly,
		// Monthly, Monthly ECS, SSS. Readers of modePremium rely on that position order.
		modePremium = new ArrayList<String>();
		premiumCalculator.resetPremiumCalc();
		getpremium(); //mode wise premium
		
	}
	
	public void getpremium()
	{	
		// Each mode's total has service tax added. The calculator is reset after each read, and
		// the model's mode is left at the last mode computed.
		yearly_pre=getPremiumByMode("Yearly");		
		modePremium.add(Utilities.getPremiumWithST(yearly_pre,defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();
		
		halfyearly_pre=getPremiumByMode("Half Yearly");		
		modePremium.add(Utilities.getPremiumWithST(halfyearly_pre,defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();
		
		quarterly_pre=getPremiumByMode("Quarterly");		
		modePremium.add(Utilities.getPremiumWithST(quarterly_pre,defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();
		
		monthly_pre=getPremiumByMode("Monthly");		
		modePremium.add(Utilities.getPremiumWithST(monthly_pre,defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();
		
		sss_pre=getPremiumByMode("Monthly ECS");		
		modePremium.add(Utilities.getPremiumWithST(sss_pre,defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();
		
		sss_pre=getPremiumByMode("SSS");		
		modePremium.add(Utilities.getPremiumWithST(sss_pre,defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();
	}
	
	/** Method to get premium for a perticular mode.
	 * @param mode Mode
	 * @return Premium amount
	 */
	private int getPremiumByMode(String mode) {

		planModel.setMode(mode);
		
		// oldMode is shared with the mode spinner branch, so years and modeFactor are recomputed
		// here whenever the mode differs from the last one applied.
		if (oldMode != mode) {
			setModeYears(mode);
			oldMode = mode;
		}
		
		return premiumCalculator.getTotalPremium();
	}
	
	/**Set the number of Years according to the mode selected.
	 * @param mode mode
	 */
	private void setModeYears(String mode) {

		if (mode.equalsIgnoreCase("Yearly")) {

			years = 1.0;
			modeFactor = 1;

		} else if (mode.equalsIgnoreCase("Half Yearly")) {

			years = 1.0 / 2.0;
			modeFactor = 2;
			
		} else if (mode.equalsIgnoreCase("Quarterly")) {

			years = 1.0 / 4.0;
			modeFactor =4;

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
	 * Changes the pptUpto of the shared first BIMData in place, so after the what-if loop it holds
	 * the last value, 15. Returns null when there is no data, and the calculator's result count is
	 * not checked.
	 */
	private IdeaMixModel calculateWhatIfScenario(Mb_945 activity,int ppt) {
		
		IdeaMixModel what_if_model = null;
		
		if(!activity.getPremiumData().isEmpty()){
			
			ArrayList<BIMData> arr = activity.getPremiumData();
			arr.get(0).setPptUpto(ppt);
			
			what_if_model = new IdeaMixModel(arr.get(0).getName(), arr.get(0).getAge());
			IdeaMixCalculator calculator = new IdeaMixCalculator(activity.getApplicationContext(),dbPath,arr, what_if_model);
			calculator.calculateSpecificPlan();
		} 
		
		return what_if_model;
	}
	
	class MyTextWatcher implements TextWatcher {

		private View view;

		public MyTextWatcher(View view) {

			this.view = view;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			
			;
		}

		@Override
		public void afterTextChanged(Editable s) {

			// Any edit of the sum field marks the sum unvalidated and resets the derived sum, so
			// it must be derived again before it is accepted.
			if (view.getId() == txtSumAssured.getId()) {

				planModel.setSAValidated(false);
				sumAssured = Long.MIN_VALUE;
				isSumInitlized = true;

				if(getSumAssured() >= defVal.getSumAssuredMin()){
					validateSumAssured();
				}

			} else if (view.getId() == txtSumDAB.getId()) {

				// Text that is exactly "0", as set when a rider is not applicable, keeps the flag.
				// Any other text marks that rider sum for validation again.
				if(!txtSumDAB.getText().toString().equals("0")) {
					planModel.setDABValidated(false);
				}

			} else if (view.getId() == txtSumTR.getId()) {

				if(!txtSumTR.getText().toString().equals("0")) {
					planModel.setTRValidated(false);
				}			

			} else if (view.getId() == txtSumCIR.getId()) {

				if(!txtSumCIR.getText().toString().equals("0")) {
					planModel.setCIRValidated(false);
				}
			}			
		}		
	}

	/**
	 * Returning false leaves editor actions to the default handling.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		
		return false;
	}
	

}
