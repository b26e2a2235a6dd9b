/*
 * Runs the input form for plan 947: it builds a shared PlanModel over the app's database folder,
 * wraps it in default values, a validator and a premium calculator, and keeps that model in step
 * with every spinner choice and sum field. Spinner selections push age, term, PPT and mode into
 * the model and rebuild the lists that depend on them, while leaving a sum field runs the
 * validator, whose flags the buttons check later. Back packs a BIMData record into the result and
 * finishes. Preview prices every payment mode and hands the record to WSTask, which builds the
 * presentation off the UI thread and opens the next screen.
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
 * The activity is its own listener for clicks, touches, focus changes and spinner selections, so
 * each callback tells widgets apart by comparing view ids.
 */
public class Mb_947 extends Activity implements View.OnFocusChangeListener,
		AdapterView.OnItemSelectedListener, View.OnTouchListener, View.OnClickListener, TextView.OnEditorActionListener {
	/**
	 * Holds whichever of the sum assured and rider fields last gained focus; onFocusChange sets it
	 * and it is never reset to null.
	 */
	private View focusedView;
	private Bundle bundle ;
	protected boolean isSumInitlized;
	
	private PlanModel planModel ;
	private PremiumCalculator premiumCalculator ;
	private DefaultValues defVal;
	private PlanValidator validator ;
	/**
	 * The static lists, medical text, calculator and progress dialog are shared with the static
	 * WSTask and calculatePreviewData, which have no other way to reach this activity's state.
	 */
	private static ArrayList<String> myPlanArray;
	private static ArrayList<String> myPlanNoArray;
	private static ArrayList<String> modePremium;
	private static String medical_reqired;
	private Spinner spinnerCirGender ;
	private static IdeaMixCalculator calculator;
	private static ProgressDialog myPd_ring = null;
	private LinearLayout ad_db_ll,policyDuty_ll,linLayoutTax ;
	/**
	 * -1 means no sum assured has been accepted yet; validateSumAssured re-runs the validator only
	 * when the current sum differs from this value.
	 */
	private long oldSumAssured=-1; // declared to store old sum assured
	/**
	 * Updated by the term branch of onItemSelected when the selected term changes.
	 */
	private int oldTerm= -1 ; // declared to store old term value 
	private int term = 0 ;
	private int ppt = 0;
	
	/**
	 * Per-mode totals written by getpremium, one field per mode priced there.
	 */
	private int yearly_pre = 0;
	private int halfyearly_pre = 0;
	private int quarterly_pre =0;
	private int monthly_pre =0;
	private int sss_pre =0;
	
	/**
	 * Last rider sums that passed validation; each validate method updates its own field only on
	 * success.
	 */
	private long oldSumDab=-1;
	private long oldSumTR = -1 ;
	private long oldSumCIR = -1;
	
	private String mode;
	/**
	 * Last mode passed to setModeYears; getPremiumByMode and the mode branch of onItemSelected
	 * compare against it before recomputing the mode factors.
	 */
	private String oldMode = "";
	private Spinner rider_option_spinner;
	
	private int plan; // sets Plan 947
	private DateCalc dateCalc ;
	private int day;
	private int month;
	private int year;
	private MedicalReq medical_req ; 
	private TableLayout loyality_tbl, bonus_tl;
	private Spinner spinnerAge, spinnerProAge, spinnerAgeExtra, spinnerTerm,spinnerPolicyDuty,spinnerPPT,spinnerMode,spinnerAPYear,spinnerPWB,spinnerPreCount,spinnerStlmnt,spinnerSumOption;
	private Button btnBack,btnPreview;
	private CheckBox chkContinuation ;
	private EditText txtName, txtDate, txtSumDAB,txtSumTR,txtSumCIR,etTax,txtBonus,txtFab,loyality_et,txtSumAssured;
	private TextView plan_tv,genderHead_tv,sumHead_tv,dab_txtV,Loyality_txt;
	private ImageButton dateBtn;
	private ImageView img_info;
	private ArrayAdapter<String> adapterAge;
	private String [] arrAge ;
	private int spinnerPos;
	/**
	 * Fraction of a year per installment and installments per year for the current mode, e.g.
	 * Quarterly gives 0.25 and 4; both keep their previous values if the mode text matches none of
	 * the known modes.
	 */
	private double years = 1.0;
	private int modeFactor =1;
	/**
	 * Age limits taken from the plan defaults; they size the age list and bound the date-of-birth
	 * check and its messages.
	 */
	private int minAge, maxAge;
	private GetMaturity maturity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form);
		// The caller must supply a bundle under "bundle", because enableDisabeAge and
		// enableDisableButton read PLAN_ADDED and PLAN_SPECIFIC from it at the end of onCreate.
		bundle = getIntent().getBundleExtra("bundle");
		plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
		plan_tv.setText("947 (Jeevan Shiromani)");
		plan=947; // sets plan 947...
		myPlanArray = new ArrayList<String>();
		myPlanNoArray = new ArrayList<String>();
		myPlanArray.add("947 (Jeevan Shiromani)");myPlanNoArray.add("947");
		
		// Database folder inside the app's private data directory, shared by the model, the
		// defaults and the maturity lookup.
		String pathName = "/data/data/" + getPackageName()
				+ "/databases/";
		
		// The model is given the names of the tables it reads, the database folder and the plan
		// number.
		planModel = new PlanModel("RATES_847", "CIR_NEW", "TR_847", "CRITICAL_PWB", "SLRIDERMAS","PLANS", "REBATE" , pathName, plan);
		// Construction order matters: the defaults need the model, the validator needs both, and
		// the calculator needs all three, and all of them share this one model, so flags set by
		// the validator are what the activity and calculator read.
		defVal = new ValuesPlan_14(getApplicationContext(),pathName, planModel);
		validator = new PlanValidator(getApplicationContext(), planModel,defVal);
		premiumCalculator = new PremiumCalculator(getApplicationContext(), defVal, planModel,validator);
		dateCalc = new DateCalc();
		medical_req = new MedicalReq();
		maturity = new GetMaturity(getApplicationContext(), pathName);
		// arrAge must exist before initFields builds the age adapter, and the widgets must exist
		// before listeners are attached and the stored age and name are restored.
		initArrays();
		initFields();
		addListeners();
		enableDisabeAge(bundle);
		enableDisableButton(bundle);

	}

	/* This Function is used for initialize array */
	private void initArrays() {
		minAge = defVal.getAgeMin();
		maxAge = defVal.getAgeMax();
		
		// One slot per whole age from minAge to maxAge inclusive; with limits 8 and 55 that is 48
		// entries, "8" at index 0 through "55" at index 47.
		arrAge = new String[maxAge - minAge + 1];
		for (int i = minAge,k=0; i <= maxAge; i++,k++) {

			
			arrAge[k] = String.valueOf(i);
		}
	}

	/* This Function is used for initialize all fields */

	private void initFields() {
		
		img_info=(ImageView)findViewById(R.id.info_imageView);
		
		chkContinuation= (CheckBox) findViewById(R.id.conti_cb);
		
		spinnerAge = (Spinner) findViewById(R.id.age_spinner);
		spinnerProAge=(Spinner)findViewById(R.id.pro_age_spinner);
		spinnerAgeExtra = (Spinner) findViewById(R.id.age_ex_spinner);
		
		spinnerTerm = (Spinner) findViewById(R.id.term_spinner);
		spinnerPPT = (Spinner) findViewById(R.id.ppt_spinner);
		spinnerPreCount = (Spinner) findViewById(R.id.nop_spin);
		spinnerMode = (Spinner) findViewById(R.id.mode_spinner);
		spinnerAPYear=(Spinner)findViewById(R.id.year_spin);
		spinnerPWB=(Spinner)findViewById(R.id.pwb_cir_spinner);
		spinnerPWB.setVisibility(View.VISIBLE);
		spinnerCirGender=(Spinner)findViewById(R.id.cir_gender_spinner);
		spinnerCirGender.setVisibility(View.VISIBLE);
		findViewById(R.id.gender_ll).setVisibility(View.VISIBLE);
		findViewById(R.id.ad_db_ll).setVisibility(View.VISIBLE);
		rider_option_spinner = (Spinner) findViewById(R.id.rider_option_spinner);
		dab_txtV=(TextView)findViewById(R.id.dab_txtV);
		
		findViewById(R.id.pro_age_txtV).setVisibility(View.VISIBLE);
		spinnerProAge.setVisibility(View.VISIBLE);
		
		linLayoutTax=(LinearLayout)findViewById(R.id.tax_ll);
		etTax=(EditText)findViewById(R.id.tax_edit_text);
		// Default tax figure of 30; getTax reads this field back and falls to 0 if it is cleared.
		etTax.setText(String.valueOf(30));
		
		Loyality_txt=(TextView)findViewById(R.id.Loyality_txt);
		Loyality_txt.setText("Loyality Addition");
		
		spinnerStlmnt=(Spinner)findViewById(R.id.stlmnt_spinner);
		
		spinnerSumOption=(Spinner)findViewById(R.id.sumOption_spinner);
		
		spinnerPolicyDuty=(Spinner)findViewById(R.id.policyDuty_spinner);
		// Stays disabled until enableDisableDAB turns it on along with the DAB field.
		spinnerPolicyDuty.setEnabled(false);
		
		ad_db_ll =(LinearLayout)findViewById(R.id.ad_db_ll);
		ad_db_ll.setVisibility(View.VISIBLE);
		
		policyDuty_ll=(LinearLayout)findViewById(R.id.policyDuty_ll);
		policyDuty_ll.setVisibility(View.VISIBLE);
		
		loyality_et=(EditText)findViewById(R.id.Loyality_etxt);
		loyality_et.setTextColor(Color.BLACK);
		// Loyalty addition defaults to 100 and is read back by getLoyality.
		loyality_et.setText("100");
		loyality_tbl = (TableLayout) findViewById(R.id.loyality_tbl);
		loyality_tbl.setVisibility(View.VISIBLE);
		
		bonus_tl = (TableLayout) findViewById(R.id.bonus_tl);
		// The loyalty table is shown and the bonus table hidden; the bonus field is still filled
		// by setBonusValue and read by getBonus.
		bonus_tl.setVisibility(View.GONE);
		
		sumHead_tv=(TextView)findViewById(R.id.sum_txtv);
		rider_option_spinner = (Spinner) findViewById(R.id.rider_option_spinner);

		// set Age Adapter
		adapterAge = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, arrAge);
		adapterAge.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// set Mode Adapter
		ArrayAdapter<String> adapterMode = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, defVal.getPlanModes());
		adapterMode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		
		spinnerAge.setAdapter(adapterAge);
		spinnerMode.setAdapter(adapterMode);
		addItemsOnProAgeSpinner(spinnerProAge);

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
		// With the checkbox unable to take focus, a click on it leaves focus, and therefore the
		// blur-triggered validation of a sum field, where it is.
		chkContinuation.setFocusable(false);chkContinuation.setFocusableInTouchMode(false);
		btnBack = (Button) findViewById(R.id.button1);
		btnPreview=(Button)findViewById(R.id.preview_btn);
	}

	/* This method is used for add listeners */
	private void addListeners() {

		// Each sum field gets its own watcher instance so afterTextChanged can tell which field
		// changed; edits clear validation flags, while the focus listeners below re-run validation
		// when a field is left.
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
		dateBtn.setOnClickListener(this);
		img_info.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnPreview.setOnClickListener(this);
		// Touch listeners only recolour the buttons; onTouch returns false so the click still
		// reaches onClick.
		btnBack.setOnTouchListener(this);
		btnPreview.setOnTouchListener(this);
		chkContinuation.setOnClickListener(this);
	}

	/*
	 * This method is used for go back to parent activity and passed param
	 * through bundle class
	 */
	private void goBack() {

		// focusedView is set only when the sum assured or a rider field gains focus, so this step
		// is skipped when none of them has had focus. Clearing focus runs that field's onFocusChange check
		// before any values are read.
		if (focusedView != null) {
			focusedView.clearFocus();
		}
		// PPT, extra age and policy duty go into the model before the validity check, so the model
		// holds them even when the form is rejected.
		planModel.setPpt(getPpt());
		planModel.setAgeExtra(getExtraAge());
		planModel.setPolicyDuty(getPolicyDuty());
		
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		BIMData bimData = new BIMData();

		// Sum assured and age must both have passed validation and the derived sum must be
		// non-zero before anything is returned.
		if ((planModel.isSAValidated() && planModel.isAgeValidated()) && (getSumAssured() != 0)) {
			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());
			planModel.setGender(getGender());
			planModel.setTakenDABRider(getDabRiderOption());
			planModel.setTerm(getTerm());
			planModel.setPpt(getPpt());
			
			// When the CIR sum is below the CIR minimum, the calculator is reset before initBundle
			// reads premiums from it.
			if (getCIRSum() < defVal.getCIRMin()) 
			{
				premiumCalculator.resetPremiumCalculator();
			}

			// Fills the record from the form and the calculator; the record is then stored under
			// "bim" inside a bundle that goes in the result intent under "bundle".
			initBundle(bimData);
		

			bundle.putSerializable("bim", bimData);
			intent.putExtra("bundle", bundle);
			// The record is returned with RESULT_CANCELED, so the caller has to read the "bim"
			// extra rather than rely on the result code.
			setResult(RESULT_CANCELED, intent);
			finish();

		} else {
			Toast.makeText(getApplicationContext(),
					"Some values are Invalid.Enter right values.",
					Toast.LENGTH_SHORT).show();
		}
	
		

	}

	/* This method is used for get Preview */
	private void getPreview() {
		
		System.gc();
		// Leaving the focused field first runs its validation, so the flags checked below reflect
		// what is on screen.
		if (focusedView != null) {
			focusedView.clearFocus();
		}
		
		// Updates years and modeFactor from the mode spinner before the mode goes into the model
		// and the calculator's cached results are cleared.
		setModeYears();
		planModel.setMode(getMode());
		premiumCalculator.resetPremiumCalc();
		
		planModel.setTakenDABRider(getDabRiderOption());
		planModel.setTerm(getTerm());
		planModel.setPpt(getPpt());
		planModel.setAgeExtra(getExtraAge());
		planModel.setPolicyDuty(getPolicyDuty());
		// Fills the static medical requirement text that WSTask later puts into the next screen's
		// bundle.
		getMedicalReq();
		BIMData bimData = new BIMData();
		
		// Sum assured, term rider and CIR must all be validated; if any flag is false the method
		// returns without a message.
		if(planModel.isSAValidated() && planModel.isTRValidated() && planModel.isCIRValidated()){
			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());
			planModel.setGender(getGender());	
			
			// The derived sum is 0 after the sum option changes and nothing has been recalculated,
			// which is rejected here with a message.
			if(getSumAssured()!=0){
				initBundle(bimData);
				getModeWisePremium();
				BIMData.setTaxLimit(45000);
			// premiumData holds exactly this one record; the task and getTotalPlanDetails read it
			// back through the activity.
			premiumData = new ArrayList<BIMData>();
			premiumData.add(bimData);
			WSTask mTask = new WSTask();
			// The task must be attached before execute, because onPreExecute and doInBackground
			// both use the attached activity.
			mTask.attach(Mb_947.this);
		    mTask.execute();
			
			}
			else{
				Toast.makeText(getApplicationContext(),"Sum Assured Value Should Not be Zero.", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/* This method is used for fill the BIMData object */
	private void initBundle(BIMData bimData) {
		
		// The DAB sum is pushed into the model before any premium is read, so rider premiums
		// include it.
		planModel.setSumDAB(getDABSum());
		
		bimData.setName(getName());
		bimData.setStrDate(getDate());
		bimData.setLoyality(getLoyality());
		bimData.setAge(getAge());
		bimData.setChildAge(getAge());
		bimData.setParentAge(getPAge());
		bimData.setPlan(getPlan());
		bimData.setTerm(getTerm());
		bimData.setPpt(getPpt());
		bimData.setMode(getMode());
		bimData.setSumAssured((int)getSumAssured());
		bimData.setBasicPremium(premiumCalculator.getBasicPremium());
		// Rider premium is the rider premium plus the PWB premium, rounded to a whole number:
		// 812.4 plus 95.3 gives 908.
		bimData.setRiderPremium((int) Math.round(premiumCalculator.getRiderPremium() + premiumCalculator.getPremiumRWB()));
		// The calculator is reset before the total and again before the sub-year premium, so each
		// figure is computed from scratch rather than from a cached result.
		premiumCalculator.resetPremiumCalculator();
		bimData.setTotalPremium(premiumCalculator.getTotalPremium());
		premiumCalculator.resetPremiumCalculator();
		bimData.setSubYearPremium(premiumCalculator.getSubYearPremium());
		// Second-year premium is recorded as equal to the sub-year premium.
		bimData.setSecondPremium(bimData.getSubYearPremium());
		bimData.setDAB_TYPE(getDabRiderOption());
		bimData.setBonus(getBonus());
		bimData.setFab(getFAB());
		bimData.setStlmntYr(getStlmntYr());
	    bimData.setSumDAB((int) planModel.getSumDAB());
	    bimData.setSumTR((int) planModel.getSumTR());
	    bimData.setSumCIR((int) planModel.getSumCIR());
	    bimData.setYieldOption(getYieldOption());
	    bimData.setServiceTax(defVal.getServiceTax());
	    BIMData.setTax(getTax());
	    bimData.setModeFactor(modeFactor);
	    // Individual rider premiums are rounded to 0 decimals before being cast to int.
	    bimData.setDabPremium((int) CustomMath.round(premiumCalculator.getPremiumDAB(), 0));
	    bimData.setCirPremium((int) CustomMath.round(premiumCalculator.getPremiumCIR(), 0));
	    bimData.setTrPremium((int) CustomMath.round(premiumCalculator.getPremiumTermRider(), 0));
	    // Computed last because it changes the model's mode for each mode it prices; afterwards
	    // the model's mode and oldMode are left at the last mode priced, SSS.
	    getModeWisePremium();
	    bimData.setModeWisePremium(modePremium);
	    
	}

	private String getYieldOption() {
		// The yield spinner is looked up on each call instead of being kept in a field; it must
		// have a selection or getSelectedItem returns null.
		Spinner yieldOption = (Spinner) findViewById(R.id.yield_spinner);
		return yieldOption.getSelectedItem().toString();
	}
	
	private void getMedicalReq() {
    	// Requirements are looked up from plan, sum assured, term rider sum and age, with the age
    	// passed in both age positions.
    	medical_reqired = medical_req.MedicalRequirements(plan,
    		String.valueOf(getSumAssured()), String.valueOf(getTRSum()), String.valueOf(getAge()), String.valueOf(getAge()));
       
    	// A result of zero or one character is shown as "N/A".
    	if(medical_reqired.length()<=1){medical_reqired="N/A";}
	}	

	
	/* This method is used for initialize PPT spinner */
	private void initPPTSpinner() {
		// setPpt must run before getPpt so the list is rebuilt from the model's current state; the
		// term branch of onItemSelected stores the new term in the model first.
		defVal.setPpt();
		String ppt[] = defVal.getPpt();
		ArrayAdapter<String> adapterPPT = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, ppt);
		adapterPPT.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPPT.setAdapter(adapterPPT);
	}

	/* This method is used for initialize Term spinner */
	
	private void initTermSpinner() {
		// The mode is stored in the model before the term list is rebuilt, so the list is built
		// with the mode currently on screen.
		planModel.setMode(getMode());
		defVal.setTerms();
		String[] terms = defVal.getTerms();
		ArrayAdapter<String> adapterTerm = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, terms);
		adapterTerm.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTerm.setAdapter(adapterTerm);
	}

	
	private void addItemsOnProAgeSpinner(Spinner spinner) {

	    	 
			List<String> list = new ArrayList<String>();
			
			// Proposer ages run from 18 to 55 inclusive, 38 entries.
			for(int i=18;i<=55;i++){
			  list.add(String.valueOf(i));
			}
				
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, list);
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(dataAdapter);
		}
	private void addItemsToRiderSpinner(Spinner spinner) {

		List<String> list = new ArrayList<String>();
		
		// Above age 55 only DAB is offered; at 55 or below "AD & DB" is listed first and so
		// becomes the default selection.
		if (planModel.getAge() > 55) {
			list.add("DAB");
		} 
		else {
			list.add("AD & DB");
			list.add("DAB");	
		}
		
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);
	}
	
	/* This method is used for set modes year to planModel */
   	private void setModeYears() 	{

		// Reads the mode from the spinner; setModeYears(String) further down does the same mapping
		// for a mode passed in.
		String strMode = spinnerMode.getSelectedItem().toString();
		
		
		if (strMode.equalsIgnoreCase("Yearly")) {

			years = 1;
			modeFactor = 1;
		} else if (strMode.equalsIgnoreCase("Half Yearly")) {

			years = 0.5;
			modeFactor = 2;
		} else if (strMode.equalsIgnoreCase("Quarterly")) {

			years = 0.25;
			modeFactor = 4;
		} else if (strMode.equalsIgnoreCase("Monthly")) {

			// Monthly, Monthly ECS and SSS all map to 12 installments of one twelfth of a year
			// each.
			years = Double.valueOf(((double) 1 / 12));
			modeFactor = 12;
		} 
		else if (strMode.equalsIgnoreCase("Monthly ECS")) {

			years = Double.valueOf(((double) 1 / 12));
			modeFactor = 12;
		}
       else if (strMode.equalsIgnoreCase("SSS")) {

			years = Double.valueOf(((double) 1 / 12));
			modeFactor = 12;
		}
		// Only years goes into the model; modeFactor stays in the activity and is used for the
		// reverse premium calculation and the record.
		planModel.setModeYears(years);
	}

   	private void enableDisabeAge(Bundle bundle) {
   	
		// When the plan is being added for an existing person, the stored age and name are
		// restored and both fields are locked; any error while restoring is printed and the fields
		// are still locked.
		boolean isAdded = bundle.getBoolean("PLAN_ADDED");
		
		if (isAdded) {

			try {
			int age = bundle.getInt("AGE");
			int position = ((ArrayAdapter) spinnerAge.getAdapter()).getPosition(String.valueOf(age));
			spinnerAge.setSelection(position);
			txtName.setText(bundle.getString("NAME"));
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		spinnerAge.setEnabled(!isAdded); 
		txtName.setEnabled(!isAdded);
		txtName.setFocusable(!isAdded);
		txtName.setFocusableInTouchMode(!isAdded);

	}
   
   	private void enableDisableButton(Bundle bundle) {
		// PLAN_SPECIFIC swaps the Back button for Preview and shows the tax row.
		if (this.bundle.getBoolean("PLAN_SPECIFIC")) 
		{
			btnBack.setVisibility(View.GONE);
			btnPreview.setVisibility(View.VISIBLE);
			linLayoutTax.setVisibility(View.VISIBLE);
		}
	}
	   
	/* This method is used for set enable disable cir options */
	private void enableDisableCIR(boolean enable) {
		txtSumCIR.setEnabled(enable);
		txtSumCIR.setFocusable(enable);
		txtSumCIR.setFocusableInTouchMode(enable);
	}

	/* This method is used for set enable disable term options */
	private void enableDisableTR(boolean enable) {
		txtSumTR.setEnabled(enable);
		txtSumTR.setFocusable(enable);
		txtSumTR.setFocusableInTouchMode(enable);
	}

	/* This method is used for set enable disable dab options */
	private void enableDisableDAB(boolean enable) {
		// Enabling the DAB field also enables the policy-duty spinner, which starts disabled.
		txtSumDAB.setEnabled(enable);
		txtSumDAB.setFocusable(enable);
		txtSumDAB.setFocusableInTouchMode(enable);
		
		spinnerPolicyDuty.setEnabled(enable);	
		
	}

	/* This method is used for set enable disable advance premium options */
	private void enableDisableAdvPre() {
		String mode = getMode();
		// Only the exact texts "YEARLY" and "HALF YEARLY" enable the advance-premium controls, and
		// the advance count in the model is reset to 0 in that case.
		if (mode.equals("YEARLY") || mode.equals("HALF YEARLY"))
		{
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
	
	/* This method is used for get System Date */
	public String getDate() {

		// Returns today's date as day/month/year without zero padding, unlike the padded date of
		// birth built in onDateSet.
		Calendar c = GregorianCalendar.getInstance();
		String dt = c.get(Calendar.DAY_OF_MONTH) + "/"
				+ (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR);
		return dt;
	}

	/* This method is used for validate sum assured */
	private void validateSumAssured() 	{

		long sumAssured = getSumAssured();
			// The validator runs only when the sum differs from the last accepted one and a term
			// is selected; the term check keeps validation from running before the term list
			// exists.
			if (oldSumAssured!=sumAssured && (spinnerTerm.getSelectedItem()!=null)){
			validator.validateSumAssured(sumAssured);
			if (!planModel.isSAValidated()) {
				// Posting the focus request lets the current focus change finish before focus is
				// pulled back to the invalid field.
				txtSumAssured.post(new Runnable() {
					public void run() {
							txtSumAssured.requestFocus();
					}
				});
			} else {
				if (getSumAssured() < defVal.getTRMin()) {
					enableDisableTR(false);
				}
				// Rider fields are enabled from the applicability flags the validator just set,
				// and their validated flags are reset to true for the new sum.
				enableDisableDAB(planModel.isEnableDAB());
				enableDisableTR(planModel.isEnableTR());
				enableDisableCIR(planModel.isEnableCIR());
				// The FAB column and the FAB value shown both depend on the accepted sum.
				planModel.setFABColumn(sumAssured);
				planModel.setDABValidated(true);
				planModel.setTRValidated(true);
				planModel.setCIRValidated(true);
				setFABValue();
				
				oldSumAssured = sumAssured;
			}

		} else if (oldSumAssured==sumAssured) {
			// Any edit clears the flag in the text watcher, so re-entering the accepted value sets
			// it back to true without validating again.
			planModel.setSAValidated(true);
		}
	}

	
	/* This method is used for set bonus value according to policy term */
	private void setBonusValue() {
		defVal.resetBonus();
		// The defaults recompute the bonus for the current term and PPT before it is read and
		// shown.
		int bonus = defVal.getBonus();
		txtBonus.setText(String.valueOf(bonus));
	}
	
	/* This method is used for set fab value according to policy term */
	private void setFABValue() {
		
		defVal.resetFab();
		int fab = defVal.getFab();
		txtFab.setText(String.valueOf(fab));
		
	}

	/*
	 * This method is used for validate age like dab,cir,term are applicable or
	 * not
	 */
	private void validateAge() {

		// The validator decides which riders apply at this age, and each rider field is then
		// enabled or disabled from those flags.
		validator.validateAge(getAge());
		
		enableDisableDAB(planModel.isEnableDAB());
		boolean dabValidated = planModel.isDABValidated();
		planModel.setDABValidated(dabValidated);
		
		boolean trValidated = planModel.isTRValidated();
		enableDisableTR(planModel.isEnableTR());
		planModel.setTRValidated(trValidated);
		
		boolean cirValidated = planModel.isCIRValidated();
		enableDisableCIR(planModel.isEnableCIR());
		planModel.setCIRValidated(cirValidated);

	}

	/* This method is used for validate CIR sum */
	private void validateCIR() {
		
		long cirSum = getCIRSum();
		// On failure focus is sent back to the CIR field after the current focus change; on
		// success the sum is remembered as the last accepted CIR.
		validator.validateCIR(cirSum);
		if (!planModel.isCIRValidated()) {
			txtSumCIR.post(new Runnable() {
				 public void run(){
					 txtSumCIR.requestFocus();
				 } 
			 });
			
		} else if ((oldSumCIR!=cirSum) && (planModel.isCIRValidated())) {
			oldSumCIR = cirSum;
		}
	}

	/* This method is used for validate DAB sum */
	private void validateDAB() {

		// Same pattern as validateCIR: focus goes back to the field on failure, and the last
		// accepted DAB sum is updated on success.
		long dabSum = getDABSum();
		validator.validateDAB(dabSum);
		if (!planModel.isDABValidated()) {
			txtSumDAB.post(new Runnable() {
				public void run() {
						txtSumDAB.requestFocus();
					}
				});
		} else if (oldSumDab!=dabSum && planModel.isDABValidated()) 
		{
					
			oldSumDab=dabSum;
		}

	}

	/* This method is used for validate TR sum */
	private void validateTR() {

		long trSum = getTRSum();
		// Same pattern for the term rider sum.
		validator.validateTR(trSum);
		
		if (!planModel.isTRValidated()) {
			txtSumTR.post(new Runnable() {
				public void run() {
					txtSumTR.requestFocus();
				}
			});

		} else if ((oldSumTR!=trSum)&&(planModel.isTRValidated())) {
			
			oldSumTR=trSum;
	   }

	}

	

	/* This method is used for get plan */
	public int getPlan() {
		return plan;
	}	


	/* This method is used for get mode */
	public String getMode() {

		String mode = "";
		// Throws if the mode spinner has no selection, which is why several callers first check
		// that a term is selected.
		mode = spinnerMode.getSelectedItem().toString();
		return mode;
	}

		/* This method is used for get gender */
		private String getGender() {
			String gender = "";
			gender = spinnerCirGender.getSelectedItem().toString();
			return gender;
		}

		public int getTax() {
			// Like the other number getters, an empty or non-numeric tax field falls back to 0.
			int tax = 0;
			try {
				tax = Integer.parseInt(etTax.getText().toString());
			} catch (Exception e) {

			}
			return tax;
		}

	/* This method is used for get proposer Age */
	public int getPAge() {
		return Integer.parseInt(spinnerProAge.getSelectedItem().toString());
	}
	
	/* This method is used for get Age */
	public int getAge() {

		// Ages come from the spinner texts built in initArrays, so they always parse as integers
		// while an item is selected.
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}

	/* This method is used for get extra Age */
	public String getExtraAge() {

		return spinnerAgeExtra.getSelectedItem().toString();
	}
	/* This method is used for get for rider options */
	private String getDabRiderOption() {
		String option = "";
		option = rider_option_spinner.getSelectedItem().toString();
		return option;

	}

	/* This method is used for get loyality option */
	private int getLoyality(){
		int loyality=0;
		try
		{
			// An empty or non-numeric loyalty field gives 0.
			loyality=Integer.parseInt(loyality_et.getText().toString());
		}
		catch(Exception e)
		{
			
		}
			return loyality;
	}
		
	/* This method is used for get name */
	private String getName() {

		// An empty name field gives an empty string.
		return (txtName.getText() != null) ? txtName.getText().toString() : "";
	}
	
	/* This method is used for get Bonus */
	private int getBonus(){
		int bonus=0;
		try{
			// Bonus and FAB fall back to 0 when their fields are empty or not numeric.
			bonus=Integer.parseInt(txtBonus.getText().toString());
		}
	catch(Exception e)
		
		{}
		return bonus;
	}
	
	private int getFAB(){
		int fab=0;
		try{
			fab=Integer.parseInt(txtFab.getText().toString());
		}
	catch(Exception e)
		
		{}
		return fab;
	}

	/* This method is used for get DAB sum */
	private long getDABSum() {
		long dabSum = 0;
		try {
			// Rider sums fall back to 0 when the field is empty or not numeric, e.g. a disabled
			// rider left blank.
			dabSum = Long.parseLong(txtSumDAB.getText().toString());
		} catch (Exception e) {

		}

		return dabSum;
	}

	/* This method is used for get TR sum */
	private long getTRSum() {
		long trSum = 0;
		try {
			trSum = Long.parseLong(txtSumTR.getText().toString());
		} catch (Exception e) {

		}
		return trSum;
	}

	/* This method is used for get CIR sum */
	private long getCIRSum() {
		long cirSum = 0;
		try {
			cirSum = Long.parseLong(txtSumCIR.getText().toString());
		} catch (Exception e) {

		}
		return cirSum;

	}

	/* This method is used for get Policy Duty option */
	public String getPolicyDuty() {
		return spinnerPolicyDuty.getSelectedItem().toString();
	}
	/* This method is used for get PPT */
	private int getPpt() {

		// PPT, term and settlement year are parsed from spinner text and throw if nothing is
		// selected.
		return Integer.parseInt(spinnerPPT.getSelectedItem().toString());
	}

	/* This method is used for get term */
	private int getTerm() {
		return Integer.parseInt(spinnerTerm.getSelectedItem().toString());
	}
	
	
	private int getStlmntYr() {
		return Integer.parseInt(spinnerStlmnt.getSelectedItem().toString());
	}
	
	/* This method is used for set DAB value */
	private void setDABValue(String dabValue) {
		// Used when a rider field gains focus to redisplay the sum stored in the model.
		txtSumDAB.setText(dabValue);

	}

	/* This method is used for set TR value */
	private void setTRValue(String trValue) {
		txtSumTR.setText(trValue);
	
	}

	/* This method is used for set CIR value */
	private void setCIRValue(String cirValue) {

		txtSumCIR.setText(cirValue);
	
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
				// Opens the plan detail screen, passing the plan number as text under "plan".
				Intent plansDetails = new Intent(getBaseContext(),PlanDetailActivity.class);
				Bundle bun = new Bundle();
				bun.putString("plan", String.valueOf(plan));
				plansDetails.putExtras(bun);
				startActivity(plansDetails);
	            break;
	           
	        case android.R.id.home:
	        	// The toolbar home button behaves like the back key.
	        	onBackPressed();
            break;    
	    }
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		
		if (v.getId() == btnBack.getId()) {
			// Both buttons first check the typed date of birth against the age limits; if sum
			// assured has not been validated yet, it is derived and validated from the current sum
			// option before going on.
			if(Utilities.isDateValidate(plan, getDateOfBirth(), minAge, maxAge))
			{
				if(planModel.isSAValidated())
				{
					goBack();
				}else{
					CalculateSumAssured();
					goBack();
				}
				
			}else{
				Toast.makeText(getApplicationContext(),
						"Please select age between "+ String.valueOf(minAge)+" to "+String.valueOf(maxAge), Toast.LENGTH_SHORT)
						.show();
			}
		 
		} else if(v.getId() == img_info.getId()){
		  // Opens the plan info screen with the plan number under "plan".
		  Intent plansDetails = new Intent(getBaseContext(),PlanInfoDetails.class);
		  Bundle bun = new Bundle();
		  bun.putString("plan", String.valueOf(plan));
		  plansDetails.putExtras(bun);
		  startActivity(plansDetails);
		} else if(v.getId() == btnPreview.getId()){
			
			if(Utilities.isDateValidate(plan, getDateOfBirth(),minAge, maxAge))
			{
				if(planModel.isSAValidated())
				{
					getPreview();
				}else{
					CalculateSumAssured();
					getPreview();
				}
				
			}else{
				Toast.makeText(getApplicationContext(), 
						"Please select age between "+ String.valueOf(minAge)+" to "+String.valueOf(maxAge), Toast.LENGTH_SHORT)
						.show();
			}
			
		} else if (v.getId() == dateBtn.getId()) {

			// Handled by onCreateDialog, which builds the date picker for this id.
			showDialog(DATE_DIALOG_ID);
		}
        
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == btnBack.getId()) 
		{
			if(event.getAction()==MotionEvent.ACTION_DOWN)
			{
				btnBack.setTextColor(Color.RED);
			}else if(event.getAction()==MotionEvent.ACTION_UP)
			{
				btnBack.setTextColor(Color.BLACK);
			}
		} else if (v.getId() == btnPreview.getId()) 
		{
			if(event.getAction()==MotionEvent.ACTION_DOWN)
			{
				btnPreview.setTextColor(Color.RED);
			}else if(event.getAction()==MotionEvent.ACTION_UP)
			{
				btnPreview.setTextColor(Color.BLACK);
			}
		}

		// Returning false leaves the event to the normal click handling.
		return false;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent.getId() == spinnerMode.getId()) {
			
			// The mode factors and advance-premium controls are recomputed only when the mode
			// differs from the last applied one and a term is selected.
			mode = getMode();
			planModel.setMode(mode);
			if(oldMode!=mode && (spinnerTerm.getSelectedItem()!=null))
			{
				setModeYears();
				enableDisableAdvPre();
				oldMode=mode;
			}
		} else if (parent.getId() == spinnerTerm.getId()) 
		{
			// Order matters: the term goes into the model, the PPT list is rebuilt from it, the
			// first PPT is read back, and only then are bonus and FAB computed from both.
			term = getTerm();
			planModel.setTerm(term);
			initPPTSpinner();
			ppt = getPpt();
			planModel.setPpt(ppt);
			setBonusValue();
			setFABValue();
			if (validator.isTRApplicable()) {
				enableDisableTR(true);
				// Clearing focus from the sum field runs its blur validation so riders are checked
				// against the current sum.
				txtSumAssured.clearFocus();
			} else {
				// Setting "0" does not clear the rider's validated flag, because the text watcher
				// skips exactly that text.
				txtSumTR.setText("0");
				enableDisableTR(false);
			}
			if (validator.isCIRApplicable()) {
				enableDisableCIR(true);
			} else {
				txtSumCIR.setText("0");
				enableDisableCIR(false);
			}

			if(oldTerm!=term){
				oldTerm=term;
			}


		} else if(parent.getId() == spinnerPWB.getId()){
			
			String PWB=spinnerPWB.getSelectedItem().toString();
			
			// Any text other than "YES", in any letter case, counts as not taking PWB.
			boolean taken_pwb=PWB.equalsIgnoreCase("YES");
			
			planModel.setChkPWBSelected(taken_pwb);
		}

		else if (parent.getId() == spinnerAge.getId()) 
		{
			// The age goes into the model before validation and before the term list is rebuilt,
			// since both depend on it; the rider list and PWB controls follow.
			planModel.setAge(getAge());
			validateAge();
			initTermSpinner();
			addItemsToRiderSpinner(rider_option_spinner);
			updatePwbRider();
		}else if(parent.getId()==spinnerSumOption.getId()){
			setSumOption();
		}else if (parent.getId() == spinnerPPT.getId()) {
			ppt = getPpt();
			planModel.setPpt(ppt);
			// The term is written again from the field kept by the term branch, so bonus and FAB
			// use the pair currently on screen.
			planModel.setTerm(term);
			setBonusValue();
			setFABValue();
			
		} else if(parent.getId() == rider_option_spinner.getId()){
			planModel.setTakenDABRider(getDabRiderOption());
			
			// The DAB label follows the chosen rider option.
			if(getDabRiderOption().equalsIgnoreCase("DAB")){dab_txtV.setText("DAB");}
			else{dab_txtV.setText("AD & DB");}
		}  
		
	}

	private void updatePwbRider() {
		// Under 18 the proposer age and PWB choice are shown and enabled; otherwise they are
		// hidden, and PWB is disabled and reset to its first item.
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
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
	
       	if (v.getId() == txtSumAssured.getId()) {
		
       		// Leaving the sum field derives and validates the sum only once age has been
       		// validated; gaining focus just records the field.
       		if (!hasFocus&&(planModel.isAgeValidated())) {
       			
       			CalculateSumAssured();
			} else if (hasFocus) {
				focusedView = txtSumAssured;
						
			}
		} else if (v.getId() == txtSumDAB.getId()) {
			if (!hasFocus) {
				
               	    validateDAB();
				
			} else if (hasFocus) {
				// On focus, a validated rider field is refilled from the sum stored in the model.
				if (planModel.isDABValidated()) {
					setDABValue(String.valueOf(planModel.getSumDAB()));
				} 				
				focusedView = txtSumDAB;
			}
		} else if (v.getId() == txtSumTR.getId()) {
			if (!hasFocus) 
			{
				validateTR();
			}
			else if (hasFocus) {
				if (planModel.isTRValidated()) 
				{
					setTRValue(String.valueOf(planModel.getSumTR()));
				}
				focusedView = txtSumTR;
			}
		} else if (v.getId() == txtSumCIR.getId()) {
			if (!hasFocus) 
			{
			
			  		validateCIR();
			  
			}
			else if (hasFocus) {
				if (planModel.isCIRValidated()) 
				{
					setCIRValue(String.valueOf(planModel.getSumCIR()));
					planModel.setCIRValidated(true);
				}
				focusedView = txtSumCIR;
			}
		}
	
	}

	 
	private String getSumOptionValue(){
		return spinnerSumOption.getSelectedItem().toString();
	}
	
	private void setSumOption(){
		String sum_option=getSumOptionValue();

		// The option text is checked for "Sum", then "Premium", then "Maturity", and the first
		// match sets the heading.
		if (sum_option.contains("Sum")) {
			sumHead_tv.setText(getResources().getString(R.string.sum_assured));
			
		} else if (sum_option.contains("Premium")) {
			
			
			sumHead_tv.setText(getResources().getString(R.string.premium));
			
		} else if (sum_option.contains("Maturity")) {
			sumHead_tv.setText(getResources().getString(R.string.maturity_amnt));
			
		}
		
		// Clearing the field fires the text watcher, which sets the sum to Long.MIN_VALUE; the
		// explicit 0 afterwards is what remains.
		txtSumAssured.setText("");
		setSumAssured(0);
	
	}
	
	/**
	 * Long.MIN_VALUE after each edit of the sum field, 0 after the sum option changes, otherwise
	 * the sum derived by CalculateSumAssured.
	 */
	private long sumAssured=Long.MIN_VALUE;
	private long getSumAssured(){
		return sumAssured;
	}
	private void setSumAssured(long sumAssured){
		this.sumAssured = sumAssured;
	}
	
	private long getEnteredSum() {
		long sum = 0;
		try {
			// An empty or non-numeric entry gives 0.
			sum = Long.parseLong(txtSumAssured.getText().toString());
		} catch (Exception e) {

		}
		return sum;
	}
	
	private void CalculateSumAssured(){
		
		// The entered figure is a sum assured, a premium or a maturity amount depending on the sum
		// option, and each path ends by validating the derived sum.
		if(getSumOptionValue().contains("Sum")){
			setSumAssured(getEnteredSum());
			validateSumAssured();
			
		}else if(getSumOptionValue().contains("Premium")){
			// "All" is priced as Yearly; the mode factors are set before the entered premium is
			// scaled.
			if(getMode().equalsIgnoreCase("All")){setModeYears("Yearly");planModel.setMode("Yearly");}
			else{setModeYears(getMode());planModel.setMode(getMode());}
			planModel.setPpt(getPpt());
			
			
			// The entered installment is turned into a yearly amount: 2,000 entered in Monthly
			// mode becomes 24,000.
			planModel.setEntered_sum(getEnteredSum()*modeFactor);
			Long premium=premiumCalculator.calculateReverseSum();
			// Results at or below the plan minimum are raised to the minimum sum assured.
			setSumAssured(premium<=defVal.getSumAssuredMin() ? defVal.getSumAssuredMin() : premium);
			validateSumAssured();
			
		}else if(getSumOptionValue().contains("Maturity")){
			// Maturity is converted back to a sum using plan, term, bonus and FAB, with the same
			// floor at the minimum sum assured.
			long maturity_amnt = maturity.getSumFromMaturity(plan, getEnteredSum(),getTerm(), getBonus(), getFAB());
			setSumAssured(maturity_amnt<=defVal.getSumAssuredMin()?defVal.getSumAssuredMin():maturity_amnt);
			validateSumAssured();
		}
		
		// The FAB column and FAB value are refreshed from whatever sum was derived.
		planModel.setFABColumn(getSumAssured());
		setFABValue();

	}
	/**
	 * Set by getPreview; WSTask reads it through getPremiumData and getTotalPlanDetails.
	 */
	private ArrayList<BIMData> premiumData;
	
	public ArrayList<BIMData> getPremiumData() {
		return premiumData;
	}

	/**
	 * Static nested task that reaches the activity only through attach, and detach drops that
	 * reference.
	 */
	public static class WSTask extends AsyncTask<Void, Integer, Void> {
	
	       private Mb_947 activity = null;   
	       private boolean isFinished;
	       private String exception = null;
	       private Intent intent =null;
	   
	       public void attach(Mb_947 activity) {
	               this.activity = activity;
	       }
	 
	       public void detach() {
	               this.activity = null;
	       }
	 
	       protected void onPreExecute() {   
	               super.onPreExecute();
	               // The progress dialog is created on the UI thread before the background work
	               // and stored in the static field so onPostExecute can dismiss it.
	               myPd_ring = ProgressDialog.show(activity,
							"Please wait","Calculation in Process....", true);
					myPd_ring.setCancelable(true);
					myPd_ring.setInverseBackgroundForced(true);
	       }
	   
	       protected Void doInBackground(Void... arg) {
	    	   // The intent is built in the background; calculatePreviewData adds the computed
	    	   // model to it or returns an error message.
	    	   intent = new Intent(activity,IdeaMixActivity.class);
	    	   exception = calculatePreviewData(activity,intent);
	    	   	Bundle newBundle = new Bundle();
				newBundle.putStringArrayList("planlist",myPlanArray);
				newBundle.putStringArrayList("planNolist", myPlanNoArray);
				newBundle.putStringArrayList("modePrem",modePremium);
				newBundle.putString("medical",medical_reqired);
				newBundle.putString("agntCpy", "true");
				// The plan list, mode-wise premiums and medical text come from the static fields
				// filled by getPreview.
				intent.putExtra("plansDetails", activity.getTotalPlanDetails());
				intent.putExtra("bundle", newBundle);
		     return null;  
	       }

	       protected void onPostExecute(Void result) {
	               super.onPostExecute(result);
	               isFinished = true;
	               myPd_ring.dismiss();
	               // A null message means success and the next screen is started; otherwise the
	               // message is shown as an alert.
	               if (exception != null) {
	           		CustomAlert.getAlert(exception,activity);
	           	} else {
	           		activity.startActivity(intent);		
	           	}
	       }
	 
	       public boolean isFinished(){
	          return isFinished;
	       }
	 
	       public void setFinished() {
	          isFinished = true;
	       }
		}
		
		private static String calculatePreviewData(Mb_947 activity,Intent intent) {
	    	   
			  // An empty premium list yields the "fill full details" message; otherwise the first
			  // record names the presentation model.
			  if (activity.getPremiumData().isEmpty() == false) {

					Bundle bundle = new Bundle();
					IdeaMixModel model = new IdeaMixModel(activity
							.getPremiumData().get(0).getName(), activity
							.getPremiumData().get(0).getAge());

					String pathName = "/data/data/" + activity.getPackageName()
							+ "/databases/";

					calculator = new IdeaMixCalculator(
							activity.getApplicationContext(), pathName,
							activity.getPremiumData(), model); 
					// A result above 0 counts as success and the model is put into the intent
					// under "bun".
					int isCalculated = calculator.calculateSpecificPlan();

					if (isCalculated > 0) {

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
		
		private ArrayList<String[]> getTotalPlanDetails() {

				// One row per record marked for preview, with a 1-based serial number; term and
				// PPT share one column, e.g. "16/12", and the last column is service tax element
				// 1.
				ArrayList<String[]> plans = new ArrayList<String[]>();
				try {
					final int length = premiumData.size();
					for (int i = 0; i < length; i++) {
						if (premiumData.get(i).isPreviewSelected()) {
							
							
							plans.add(new String[] {
									String.valueOf(i + 1),
									String.valueOf(premiumData.get(i).getStrDate()),
									String.valueOf(premiumData.get(i).getAge()),
									String.valueOf(premiumData.get(i).getPlan()),
									String.valueOf(premiumData.get(i).getTerm()) +"/"+String.valueOf(premiumData.get(i).getPpt()),
									String.valueOf(premiumData.get(i).getMode()),
									String.valueOf(premiumData.get(i).getSumAssured()),
									String.valueOf(premiumData.get(i).getBasicPremium()),
									String.valueOf(premiumData.get(i).getRiderPremium()),
									String.valueOf(premiumData.get(i).getTotalPremium()),
									String.valueOf(premiumData.get(i).getSumDAB()),
									String.valueOf(premiumData.get(i).getSumTR()),
									String.valueOf(premiumData.get(i).getSubYearPremium()),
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
			return plans;
		}

		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Returning false leaves editor actions to the default handling.
			return false;
		}
		 /**
		  * Inner watcher bound to one field; it only clears flags and never validates a rider
		  * itself.
		  */
		 class MyTextWatcher implements TextWatcher {
		       private View view;
		       
		       public MyTextWatcher(View view) {
		           this.view = view;
		       }
		       public void beforeTextChanged(CharSequence s, int start, int count,
		               int after) {

		       }
		       
		       public void onTextChanged(CharSequence s, int start, int before, int count) {

		       }
		       
		       public void afterTextChanged(Editable s) {

		           if(view.getId()==txtSumAssured.getId())
		           {
		        	   // Any edit of the sum field invalidates sum assured until it is derived
		        	   // again on blur or on a button press.
		        	   planModel.setSAValidated(false);
		        	   sumAssured=Long.MIN_VALUE;
		        	   isSumInitlized = true;
				         if (getSumAssured() >= defVal.getSumAssuredMin()) {
				        	 validateSumAssured();
				         }

		           }else if(view.getId()==txtSumDAB.getId())
		           {
		        	   // A rider field whose text is exactly "0" keeps its flag, so the
		        	   // programmatic zeroing in onItemSelected does not invalidate it.
		        	   if(!txtSumDAB.getText().toString().equals("0"))
		        	   planModel.setDABValidated(false);
		           }
		           else if(view.getId()==txtSumTR.getId())
		           {
		        	   if(!txtSumTR.getText().toString().equals("0"))
		        	      planModel.setTRValidated(false);
		           }
		           else if(view.getId()==txtSumCIR.getId())
		           {
		        	   if(!txtSumCIR.getText().toString().equals("0"))
		        	    planModel.setCIRValidated(false);
		           }
		        
		       }
		}
		
		
		/* This method is used for get date of birth */
			private String getDateOfBirth() {

			return txtDate.getText().toString();

		}
			
		/* This method is used for set DateDialog */
		protected Dialog onCreateDialog(int id) {
			switch (id) {
			case DATE_DIALOG_ID:

				// The picker opens on today's date.
				Calendar c = Calendar.getInstance();
				int mYear = c.get(Calendar.YEAR);
				int mMonth = c.get(Calendar.MONTH);
				int mDay = c.get(Calendar.DAY_OF_MONTH);

				return new DatePickerDialog(this, datePickerListener, mYear,
						mMonth, mDay);

			}
			return null;
		}
		
		/**
		 * Id passed to showDialog in onClick and matched in onCreateDialog.
		 */
		static final int DATE_DIALOG_ID = 0;

		/* This is used for set Date Picker listener */
		private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

			public void onDateSet(DatePicker view, int selectedYear,
					int selectedMonth, int selectedDay) {

				year = selectedYear;
				month = selectedMonth;
				day = selectedDay;

				String yearSel = String.valueOf(selectedYear);
				String monthSel = String.valueOf(month + 1);
				String daySel = String.valueOf(day);

				// The picker's month is 0-based, so index 2 becomes "03"; days below 10 are padded
				// too, giving a day/month/year text.
				if (month < 9) {
					monthSel = "0" + monthSel;
				}
				if (day < 10) {
					daySel = "0" + daySel;
				}
               
				String dob = daySel + "/" + monthSel + "/" + yearSel;
				// The date of birth must lie more than 90 days before today; otherwise the field
				// is cleared and a message is shown.
				int daysBetween = dateCalc.getDaysDiff(
						dateCalc.getCurrentDate(), dob);
				if (daysBetween > 90) {
				  txtDate.setText(dob);					
				  getProperAge();
			    } else {
                  txtDate.setText("");
				  Toast.makeText(getApplicationContext(),
				  "Please select age above 90 Days", Toast.LENGTH_SHORT).show();
			     }
			}
		};
		
		private void getProperAge() {

		// The computed age is shown as out of range if needed, but the spinner is still set to its
		// position in the age list, which fires onItemSelected and updates the model.
		String age = dateCalc.getCurrentAge(plan,getDateOfBirth());
		
		if((Integer.parseInt(age)<minAge)||Integer.parseInt(age)>maxAge){
			Toast.makeText(getApplicationContext(),
					"Please select age between "+ String.valueOf(minAge)+" to "+String.valueOf(maxAge), Toast.LENGTH_SHORT)
					.show();
		}				
		spinnerPos = adapterAge.getPosition(age);
		spinnerAge.setSelection(spinnerPos);
	}
		
		
        private void getModeWisePremium() {
		
		// A fresh list each call, filled in the order Yearly, Half Yearly, Quarterly, Monthly,
		// Monthly ECS, SSS.
		modePremium = new ArrayList<String>();
		premiumCalculator.resetPremiumCalc();
		getpremium();
	}
		public void getpremium(){
			yearly_pre =getPremiumByMode("Yearly");
			
			// Each total has service tax element 0 added, and the calculator is reset before the
			// next mode is priced.
			modePremium.add(Utilities.getPremiumWithST(yearly_pre, defVal.getServiceTax()[0]));
			premiumCalculator.resetPremiumCalc();


			halfyearly_pre =getPremiumByMode("Half Yearly");
			modePremium.add(Utilities.getPremiumWithST(halfyearly_pre, defVal.getServiceTax()[0]));
			premiumCalculator.resetPremiumCalc();
			quarterly_pre = getPremiumByMode("Quarterly");
			modePremium.add(Utilities.getPremiumWithST(quarterly_pre,  defVal.getServiceTax()[0]));
			premiumCalculator.resetPremiumCalc();

			monthly_pre = getPremiumByMode("Monthly");
			modePremium.add(Utilities.getPremiumWithST(monthly_pre,  defVal.getServiceTax()[0]));
			premiumCalculator.resetPremiumCalc();
			
			sss_pre = getPremiumByMode("Monthly ECS");
			modePremium.add(Utilities.getPremiumWithST(sss_pre,  defVal.getServiceTax()[0]));
			premiumCalculator.resetPremiumCalc();
			
			sss_pre = getPremiumByMode("SSS");
			modePremium.add(Utilities.getPremiumWithST(sss_pre,  defVal.getServiceTax()[0]));
			premiumCalculator.resetPremiumCalc();

		}
		private int getPremiumByMode(String modeValue) {
			planModel.setMode(modeValue);
			// The mode factors are recomputed only when this mode differs from the last applied
			// one, and the total premium is then read for that mode.
			if (oldMode!=modeValue) {
				setModeYears(modeValue);
				oldMode=modeValue;
			}

			
			return premiumCalculator.getTotalPremium();

		}
		/**
		 * Same mode mapping as the spinner-based setModeYears, for a mode passed in by name.
		 */
		private void setModeYears(String strMode) {

			

			if (strMode.equalsIgnoreCase("Yearly")) {

				years = 1;
				modeFactor = 1;
			} else if (strMode.equalsIgnoreCase("Half Yearly")) {

				years = 0.5;
				modeFactor = 2;
			} else if (strMode.equalsIgnoreCase("Quarterly")) {

				years = 0.25;
				modeFactor = 4;
			} else if (strMode.equalsIgnoreCase("Monthly")) {

				years = Double.valueOf(((double) 1 / 12));
				modeFactor = 12;
			} 
			else if (strMode.equalsIgnoreCase("Monthly ECS")) {

				years = Double.valueOf(((double) 1 / 12));
				modeFactor = 12;
			}
	       else if (strMode.equalsIgnoreCase("SSS")) {

				years = Double.valueOf(((double) 1 / 12));
				modeFactor = 12;
			}
			planModel.setModeYears(years);

		}

}
