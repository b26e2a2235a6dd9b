/*
 * Shows an input form for plan 853, validates what the user enters and turns it into a premium
 * illustration. Spinner and text-field listeners write the user's choices into planModel.
 * PlanValidator checks them against the limits held in defVal and records validity flags back on
 * planModel. PremiumCalculator reads the same model. The amount field can be taken as a sum
 * assured, a premium or a maturity amount; CalculateSumAssured converts it to a sum assured. Back
 * and Preview both refill planModel, check the validity flags and copy everything into one
 * BIMData. Back returns that BIMData to the caller, while Preview hands it to WSTask, which builds
 * the mix calculation in the background and opens IdeaMixActivity.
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
import android.widget.TableRow;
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

public class En_853 extends Activity implements View.OnFocusChangeListener,AdapterView.OnItemSelectedListener,View.OnTouchListener,View.OnClickListener,TextView.OnEditorActionListener{
	//====attributes====
	private int 		plan;
	private ImageButton dateBtn;
	private EditText txtName,txtSumAssured,txtSumDAB,txtSumTR,txtSumCIR,txtBonus,txtFab,txtDate,loyality;
	/**
	 * Last sum or rider field that gained focus. Back and Preview clear its focus so its
	 * focus-loss validation runs first.
	 */
	private View 		focusedView;
	private Spinner   	spinnerPolicyOption,spinnerAge,spinnerAgeExtra,spinnerTerm,spinnerPPT,spinnerMode,spinnerPreCount,spinnerAPYear,spinnerPWB,spinnerStlmnt,spinnerSumOption;	
	/**
	 * arrAge holds the age choices as strings and is rebuilt by initAgeSpinner when the policy
	 * option changes. mode holds the last mode read in onItemSelected.
	 */
	private String    	arrAge[],mode;
	private TextView 	plan_tv,sumHead_tv;
	private Button 		btnPreview,btnBack;
	private CheckBox 	chkContinuation;
	private ImageView   img_info;
	private DateCalc    dateCalc;
	private GetMaturity maturity;
	private MedicalReq 	medical_req; 
	/**
	 * Set once from defVal in initArrays. getProperAge uses them for its range warning;
	 * initAgeSpinner does not change them.
	 */
	private int 		minAge,maxAge;
	
	private PlanValidator 	validator;
	private PremiumCalculator premiumCalculator;
	private PlanModel planModel;
	private DefaultValues defVal;
	private ArrayAdapter<String> adapterAge;
	/**
	 * -1 means no sum has been validated yet. validateSumAssured skips revalidation while the sum
	 * equals this value.
	 */
	private long oldSumAssured=-1;
	/**
	 * oldTerm records the last term selected; term is the current term spinner value.
	 */
	private int  oldTerm=-1,term=0;
	/**
	 * Each holds the last rider sum that passed validation, starting at -1.
	 */
	private long oldSumDab=-1,oldSumTR=-1,oldSumCIR=-1;
	/**
	 * Last mode for which setModeYears ran; getPremiumByMode compares against it.
	 */
	private String oldMode="";
	/**
	 * Long.MIN_VALUE marks "not yet computed". Every edit of the amount field resets it, and only
	 * CalculateSumAssured or setSumOption store a real value.
	 */
	private long sumAssured=Long.MIN_VALUE;
	/**
	 * years is the fraction of a year per installment and modeFactor the installments per year,
	 * both set by setModeYears, e.g. Quarterly gives 0.25 and 4.
	 */
	private double  years=1.0;
	private int     modeFactor=1;
	private int year,month,day;
	private int spinnerPos;
	/**
	 * Premiums per mode filled by getpremium for the preview's mode list.
	 */
	private int yearly_pre=0,halfyearly_pre=0,quarterly_pre=0,monthly_pre=0,sss_pre=0;
	
	private LinearLayout linlayoutTax;
	private EditText     etTax;
	
	static final int DATE_DIALOG_ID = 0;
	private Bundle bundle;
	/**
	 * Static so that WSTask can read them; onCreate refills each with the single entry for this
	 * plan.
	 */
	private static ArrayList<String> myPlanArray=null,myPlanNoArray=null;
	private ArrayList<BIMData> premiumData;
	/**
	 * Set by getMedicalReq during Preview and sent to IdeaMixActivity under "medical".
	 */
	private static String medical_reqired=null;
	/**
	 * Per-mode premium strings with service tax, built by getModeWisePremium and sent under
	 * "modePrem".
	 */
	private static ArrayList<String> modePremium;
	/**
	 * Progress dialog shown while WSTask runs. It is dismissed in onPostExecute or onDestroy and
	 * nulled in onDestroy.
	 */
	private static ProgressDialog myPd_ring = null;
	private WSTask wsTask;
	private static IdeaMixCalculator calculator;
	protected boolean isSumInitlized;
	
	/**
	 * Bonus rows in the layout; initFields hides all three.
	 */
	private TableRow bonus_tr, bonus_tr1, bonus_tr2;

	//===main method===
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_853);
		// Caller's extras. enableDisabeAge and enableDisableButton read the PLAN_ADDED and
		// PLAN_SPECIFIC flags from it, and it is kept for reuse when the policy option changes.
		bundle = getIntent().getBundleExtra("bundle");
		
		plan_tv = (TextView)findViewById(R.id.plan_no_txtv);
		plan_tv.setText("853 (NAV JEEVAN) ");
		
        plan = 853;
        
        // The preview screen gets plan lists holding only this plan's label and number.
        myPlanArray = new ArrayList<String>();
    	myPlanNoArray = new ArrayList<String>();
    	myPlanArray.add("853 (NAV JEEVAN) ");
    	myPlanNoArray.add("853");
    	
    	// Database folder shared by the plan model, the default values and the maturity lookup.
    	String DB_PATH = "/data/data/" + getPackageName() + "/databases/";
        planModel = new PlanModel(" RATE_853","CRITICAL","TRNBN","CRITICAL_PWB","SLRIDERMAS","PLANS","REBATE",DB_PATH,plan);
        // Construction order matters: defVal needs planModel, the validator needs both, and the
        // calculator needs all three.
        defVal    = new ValuesPlan_14(this.getApplicationContext(),DB_PATH,planModel);
        validator = new PlanValidator(this.getApplicationContext(),planModel,defVal);
        premiumCalculator = new PremiumCalculator(this.getApplicationContext(),defVal,planModel,validator);
        dateCalc  = new DateCalc();
        medical_req	= new MedicalReq();
        maturity   = new GetMaturity(this.getApplicationContext(), DB_PATH);
        // initArrays needs defVal's age limits. initFields needs arrAge and creates the views that
        // addListeners and the enable methods use.
        initArrays();
		initFields();
		addListeners();
		enableDisabeAge(bundle);
		enableDisableButton(bundle);
	}
	
	//==============UI==============
	private void initArrays(){
		// E.g. limits 0 and 60 give 61 entries, "0" through "60".
		minAge=defVal.getAgeMin();
		maxAge=defVal.getAgeMax();
		arrAge=new String[maxAge-minAge+1];
		int i=0;
		for(int age=minAge; age<=maxAge; age++,i++)
			arrAge[i]=String.valueOf(age);
		
	}
	
	private void initFields(){
		img_info        =(ImageView) 		findViewById(R.id.info_imageView);
		chkContinuation =(CheckBox) 		findViewById(R.id.conti_cb);
		spinnerPolicyOption		= (Spinner)	findViewById(R.id.policy_option_spinner);
		
		spinnerAge   	= (Spinner)			findViewById(R.id.age_spinner);
		spinnerAgeExtra	= (Spinner)			findViewById(R.id.age_ex_spinner);
		spinnerTerm     = (Spinner)			findViewById(R.id.term_spinner);
		spinnerPPT      = (Spinner)			findViewById(R.id.ppt_spinner);
		spinnerPreCount	= (Spinner)			findViewById(R.id.nop_spin);
		spinnerMode     = (Spinner)			findViewById(R.id.mode_spinner);
		spinnerAPYear	= (Spinner)			findViewById(R.id.year_spin);
		spinnerPWB      = (Spinner)			findViewById(R.id.pwb_cir_spinner);
		spinnerStlmnt   = (Spinner)			findViewById(R.id.stlmnt_spinner);
		spinnerSumOption= (Spinner)			findViewById(R.id.sumOption_spinner);
		sumHead_tv		= (TextView)		findViewById(R.id.sum_txtv);
				
		// Kept in a field so getProperAge can look up the position of a computed age.
		adapterAge   = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrAge);
		adapterAge.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		ArrayAdapter<String> adapter=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, defVal.getPlanModes());
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Runs after spinnerPPT is found above, so the PPT spinner has options before any listener
		// fires.
		initPPTSpinner();
	
		spinnerAge    		.setAdapter(adapterAge);
		spinnerMode      	.setAdapter(adapter);
		
		txtDate    =(EditText)findViewById(R.id.dob_eTxt);
		dateBtn			 = (ImageButton) this.findViewById(R.id.datePic);
		
		// Gives the model a mode before the mode spinner's first selection callback arrives.
		planModel.setMode(defVal.getPlanModes()[0]);
		
		txtName		    =(EditText)findViewById(R.id.name_etxt);
		txtSumAssured   =(EditText)findViewById(R.id.sum_etxt);
		linlayoutTax    =(LinearLayout)findViewById(R.id.tax_ll);
		etTax			=(EditText)findViewById(R.id.tax_edit_text);
		// Default tax figure of 30, read by getTax when building BIMData.
		etTax.setText(String.valueOf(30));
		loyality		=(EditText)findViewById(R.id.Loyality_etxt);
		loyality.setTextColor(Color.BLACK);
		loyality.setText("0");
		txtSumDAB		=(EditText)findViewById(R.id.dab_etxt);
		txtSumDAB.setTextColor(Color.BLACK);
		txtSumDAB.setText("0");
		txtSumCIR		=(EditText)findViewById(R.id.cir_etxt);
		txtSumCIR.setTextColor(Color.BLACK);
		txtSumTR		=(EditText)findViewById(R.id.tr_etxt);
		txtSumTR.setTextColor(Color.BLACK);
		txtBonus		=(EditText)findViewById(R.id.bonus_etxt);
		txtBonus.setText("0");
		txtFab  		=(EditText)findViewById(R.id.fab_etxt);
		txtFab.setText("0");
		
		// Keeps a tap on the checkbox from taking focus away from the field being edited.
		chkContinuation.setFocusable(false);
		chkContinuation.setFocusableInTouchMode(false);

		btnPreview   	=(Button)findViewById(R.id.preview_btn);
		btnBack    		=(Button)findViewById(R.id.button1);
	
		bonus_tr	= (TableRow)findViewById(R.id.bonus_tr);
		bonus_tr1	= (TableRow)findViewById(R.id.bonus_tr1);
		bonus_tr2	=(TableRow) findViewById(R.id.bonus_tr2);
		
		bonus_tr.setVisibility(TableRow.GONE);
		bonus_tr1.setVisibility(TableRow.GONE);
		bonus_tr2.setVisibility(TableRow.GONE);
	}
	
	//=============Adding Listeners===========
	private void addListeners(){
		// One watcher per field; each watcher decides what to do from the view it was built with.
		txtSumAssured.addTextChangedListener(new MyTextWatcher(txtSumAssured));
		txtSumDAB.addTextChangedListener(new MyTextWatcher(txtSumDAB));
		txtSumTR.addTextChangedListener(new MyTextWatcher(txtSumTR));
		txtSumCIR.addTextChangedListener(new MyTextWatcher(txtSumCIR));
		
		spinnerPolicyOption.setOnItemSelectedListener(this);
		spinnerTerm.setOnItemSelectedListener(this);
		spinnerMode.setOnItemSelectedListener(this);
		spinnerAPYear.setOnItemSelectedListener(this);
		spinnerPreCount.setOnItemSelectedListener(this);
		spinnerPWB.setOnItemSelectedListener(this);
		spinnerAge.setOnItemSelectedListener(this);
		spinnerStlmnt.setOnItemSelectedListener(this);
		spinnerSumOption.setOnItemSelectedListener(this);
		
		// Losing focus on these fields triggers their validation in onFocusChange.
		txtSumAssured.setOnFocusChangeListener(this);
		txtSumDAB.setOnFocusChangeListener(this);
		txtSumTR.setOnFocusChangeListener(this);
		txtSumCIR.setOnFocusChangeListener(this);		
		
		txtDate.setOnFocusChangeListener(this);
		dateBtn.setOnClickListener(this);
		img_info.setOnClickListener(this);
		
		btnBack.setOnClickListener(this);
		btnPreview.setOnClickListener(this);
		
		// Touch only recolours the button text; the action itself comes through onClick.
		btnBack.setOnTouchListener(this);
		btnPreview.setOnTouchListener(this);
		chkContinuation.setOnClickListener(this);
	}

	private void goBack(){
		// Clearing focus fires onFocusChange(false) on the field being edited, so its validation
		// runs before values are read. focusedView is assigned only in onFocusChange, so it is
		// null until a sum field has had focus.
		if(focusedView!=null)
			focusedView.clearFocus();
		planModel.setPpt(getPpt());
		Intent intent 	 		= new Intent();
		Bundle bundle 			= new Bundle();
		BIMData bimData 		= new BIMData();
		// The calculator is reset before planModel is refilled and reset again after the rider
		// sums are set, just before initBundle reads premiums.
		premiumCalculator.resetPremiumCalculator();
		
		planModel.setTerm(getTerm());
		planModel.setPpt(getPpt());
		// The sum assured is narrowed to int for the model and for BIMData.
		planModel.setSumAssured((int)getSumAssured());
		planModel.setPolicyOption(getPolicyOption());
		planModel.setAgeExtra(getExtraAge());
		planModel.setMode(getMode());
		// Updates modeFactor, which initBundle copies into BIMData.
		setModeYears();
		// The screen is left only with a validated, nonzero sum and a validated age and rider
		// sums. Otherwise it shows a message and stays.
		if(planModel.isSAValidated() && planModel.isAgeValidated() && planModel.isDABValidated() && planModel.isTRValidated() && getSumAssured() !=0 ){

			// Rider sums reach the model only once every check has passed.
			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR (getTRSum());
			premiumCalculator.resetPremiumCalculator();

			initBundle(bimData);
			bundle.putSerializable("bim", bimData);

			intent.putExtra("bundle", bundle);
			// The caller receives the BIMData as "bim" inside the bundle stored under "bundle",
			// with result code RESULT_CANCELED.
			setResult(RESULT_CANCELED, intent);
			finish();
		}else{
			Toast.makeText(this.getApplicationContext(),"Some values are Invalid.Enter right values.", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void getPreview(){
		if(focusedView!=null)
			focusedView.clearFocus();
		
		Intent intent 	 		= new Intent();
		Bundle bundle 			= new Bundle();
		BIMData bimData 		= new BIMData();
		premiumCalculator.resetPremiumCalculator();

		planModel.setTerm(getTerm());
		planModel.setPpt(getPpt());
		planModel.setSumAssured((int)getSumAssured());
		planModel.setPolicyOption(getPolicyOption());
		planModel.setAgeExtra(getExtraAge());
		planModel.setMode(getMode());
		// The medical text must be ready before WSTask puts it into the outgoing bundle.
		getMedicalReq();
		setModeYears();
		if(planModel.isSAValidated() && planModel.isAgeValidated() && planModel.isDABValidated() && planModel.isTRValidated() && getSumAssured() !=0 ){	
			
			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR (getTRSum());
			premiumCalculator.resetPremiumCalculator();

			initBundle(bimData);
			// Runs after initBundle because getPremiumByMode switches planModel's mode for each
			// priced mode. The selected mode's premiums must be read first.
			getModeWisePremium();
		
			// Static limit shared by all BIMData objects.
			BIMData.setTaxLimit(45000);
			
			// A list with this one plan is what calculatePreviewData reads through getPremiumData.
			premiumData=new ArrayList<BIMData>();
			premiumData.clear();
			premiumData.add(bimData);
			
			// attach must come before execute because onPreExecute shows its dialog on the
			// attached activity. The field lets onDestroy cancel the task.
			WSTask wsTask = new WSTask();
			wsTask.attach(this);
			this.wsTask = wsTask;
			wsTask.execute();
		}else{
			Toast.makeText(this.getApplicationContext(),"Some values are Invalid.Enter right values.", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void initBundle(BIMData bimData){
		bimData.setLoyality(getLoyality());
		bimData.setName(getName());
		bimData.setStrDate(getDate());
		bimData.setAge(getAge());
		bimData.setPlan(getPlan());
		bimData.setTerm(getTerm());
		bimData.setPpt(getPpt());
		bimData.setMode(getMode());
		bimData.setSumAssured((int)getSumAssured());
		bimData.setPolicyOption(getPolicyOption());
		premiumCalculator.resetPremiumCalculator();
		
		bimData.setBasicPremium(premiumCalculator.getBasicPremium());
		// Rider premium is the rider amount plus the waiver amount, rounded to a whole number.
		bimData.setRiderPremium((int)Math.round((premiumCalculator.getRiderPremium()+premiumCalculator.getPremiumRWB())));
		bimData.setTotalPremium(premiumCalculator.getTotalPremium());
		// The Single mode has no sub-year installment, so that premium is stored as 0.
		if (planModel.getMode().equalsIgnoreCase("Single")) {
			bimData.setSubYearPremium(0);
        }
		else{
			bimData.setSubYearPremium(premiumCalculator.getSubYearPremium());
        }
		bimData.setDeathSumAssured(getDeathAccidental());
		bimData.setBonus(getBonus());
		bimData.setFab(defVal.getFab());
		bimData.setStlmntYr(getStlmntYr());
		bimData.setSumDAB((int)planModel.getSumDAB());
		bimData.setSumTR((int)planModel.getSumTR());
		
		bimData.setModeFactor(modeFactor);
		
		// Tax is static on BIMData, so it applies to every BIMData, not only this one.
		BIMData.setTax(getTax());
		
		bimData.setDabAgeMax(defVal.getDABAgeMax());
		bimData.setDabAgeMin(defVal.getDABAgeMin());
		bimData.setCirAgeMax(defVal.getCIRAgeMax());
		bimData.setCirAgeMin(defVal.getCIRAgeMin());
		bimData.setTrAgeMax(defVal.getTRAgeMax());
		bimData.setTrAgeMin(defVal.getTRAgeMin());
		
		// Each rider premium is rounded to zero decimals and then cast to int.
		bimData.setDabPremium((int)CustomMath.round(premiumCalculator.getPremiumDAB(),0));
		bimData.setCirPremium((int)CustomMath.round(premiumCalculator.getPremiumCIR(),0));
		bimData.setTrPremium((int)CustomMath.round(premiumCalculator.getPremiumTermRider(),0)); 
	}
	
	private void getMedicalReq(){
		// Sum and age are each passed twice, as both arguments of their pair.
		medical_reqired = medical_req.MedicalRequirements(String.valueOf(getSumAssured()), String.valueOf(getSumAssured()), String.valueOf(getAge()), String.valueOf(getAge()));
		// An empty or one-character result is shown as "N/A".
		if(medical_reqired.length()<=1)medical_reqired="N/A";
	}

	private int getDeathAccidental(){
		String age   = String.valueOf(planModel.getAge());
		String term  = String.valueOf(planModel.getTerm());
		String ppt   = String.valueOf(planModel.getPpt());
		String plan  = planModel.getPlanNo();
		String sbIndex = planModel.getSbIndex();
		// Yearly rate factor per 1000 of sum assured for the model's age, term, PPT and option
		// index.
		double bpFactor = premiumCalculator.getBPFactorOnly(plan, age, term, ppt, "Yearly", sbIndex);
		// Annual basic premium: e.g. a sum of 100000 with factor 50 gives 100000*50/1000 = 5000.
		long sum     = (int) Math.round(((planModel.getSumAssured()*bpFactor))/1000);
		long DABSum  = 0;
		// Single Premium Option and Option One use ten times the annual premium, other options
		// seven times. The larger of that and the sum assured is used. E.g. 10*5000 = 50000 is
		// below 100000, so 100000 is returned.
		if(planModel.getPolicyOption().equalsIgnoreCase("Single Premium Option") || planModel.getPolicyOption().equalsIgnoreCase("Option One")){
			DABSum = ((planModel.getSumAssured()>(sum*10)))?planModel.getSumAssured():sum*10;
		}
		else{
			DABSum = ((planModel.getSumAssured()>(sum*7)))?planModel.getSumAssured():sum*7; 
		}
		return (int)DABSum;
	}
		
	//=======calculating possible period values===
	private void initPPTSpinner(){
		// PPT options are recomputed from the current model state; called at start-up and whenever
		// the term changes.
		defVal.setPpt();
		String[] ppt=defVal.getPpt();
		ArrayAdapter<String> adapter=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ppt);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    
	    spinnerPPT.setAdapter(adapter);
	}
	
	private void initTermSpinner(){
		// Term options depend on the age in planModel, so this runs after each age change.
		// Replacing the adapter leads to a term selection callback.
		defVal.setTerms();
		String[] term=defVal.getTerms();
		ArrayAdapter<String> adapter=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, term);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    
		spinnerTerm.setAdapter(adapter);
	}
	
	public int getPlan() {
		return(plan);
	}
	
	public String getMode() {
		return spinnerMode.getSelectedItem().toString();
	}
	
	public int getTax(){
		int tax=0;
		try{
			// Blank or non-numeric input gives a tax of 0.
			tax=Integer.parseInt(etTax.getText().toString());
		}catch(NumberFormatException e){
		}
		return tax;
	}
	
	public int getAge(){
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}
	
	public String getExtraAge(){
		return spinnerAgeExtra.getSelectedItem().toString();
	}
	
	private void setModeYears(){
		
		// Unlisted mode names, including "All", leave years and modeFactor at their previous
		// values.
		String mod=spinnerMode.getSelectedItem().toString();
		if (mod.equalsIgnoreCase("Yearly") || mod.equalsIgnoreCase("Single")) {
				years = 1.0;
				modeFactor=1;
		} else if (mod.equalsIgnoreCase("Half Yearly")) {
				years = 0.5;
				modeFactor=2;
		} else if (mod.equalsIgnoreCase("Quarterly")) {
				years = 0.25;
				modeFactor=4;
		} else if (mod.equalsIgnoreCase("Monthly")) {
				years = 1.0 / 12.0;
				modeFactor=12;
		} else if (mod.equalsIgnoreCase("Monthly ECS")) {
				years = 1.0 / 12.0;
				modeFactor=12;
		} else if(mod.equalsIgnoreCase("SSS")) {
				years = 1.0 / 12.0;
				modeFactor=12;
		}
		planModel.setModeYears(years);
	}
	
	private void enableDisabeAge(Bundle bundle){
		// When a plan is being added to an existing proposal, the age and name come from the
		// caller and the fields are locked.
		boolean age_flag=bundle.getBoolean("PLAN_ADDED");
		if(age_flag){
			try{
			int age=bundle.getInt("AGE");
			// Looks up the adapter position of the carried age. Failures are caught and only
			// logged.
			int sp = ((ArrayAdapter)(spinnerAge.getAdapter())).getPosition(String.valueOf(age));
			spinnerAge.setSelection(sp);
			txtName.setText(bundle.getString("NAME"));
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		// Editing is allowed only when PLAN_ADDED is false.
		spinnerAge.setEnabled(!age_flag);
		txtName.setEnabled(!age_flag);
		txtName.setFocusable(!age_flag);
		txtName.setFocusableInTouchMode(!age_flag);
	}
	
	private void enableDisableButton(Bundle bundle){
		// On the plan-specific path, Back is hidden and Preview and the tax entry are shown.
		boolean age_flag=bundle.getBoolean("PLAN_SPECIFIC");
		if(age_flag){
			btnBack.setVisibility(View.GONE);
			btnPreview.setVisibility(View.VISIBLE);
			linlayoutTax.setVisibility(View.VISIBLE);
		}
	}
	
	// CIR stays disabled for this plan whatever the flag says
	private void enableDisableCIR(boolean flag){
		txtSumCIR.setEnabled(false);
		txtSumCIR.setFocusable(false);
		txtSumCIR.setFocusableInTouchMode(false);
	} 
	
	private void enableDisableTR(boolean flag){
		// Enabled state and both focusable flags are set together, so a disabled field cannot
		// receive focus.
		txtSumTR.setEnabled(flag);
		txtSumTR.setFocusable(flag);
		txtSumTR.setFocusableInTouchMode(flag);
	} 
	
	private void enableDisableDAB(boolean flag){
		txtSumDAB.setEnabled(flag);
		txtSumDAB.setFocusable(flag);
		txtSumDAB.setFocusableInTouchMode(flag);
	}
	
	public String getDate(){
		Calendar calender = Calendar.getInstance();
		// Today's date as day/month/year without leading zeros; the month is shifted from
		// Calendar's 0-based value.
		StringBuilder date = new StringBuilder().append(calender.get(Calendar.DAY_OF_MONTH)).append("/").append((calender.get(Calendar.MONTH) + 1)).append("/").append(calender.get(Calendar.YEAR));
		return date.toString();
	}
	
	private void validateSumAssured(){
		long sum=getSumAssured();
		// Runs only when the sum differs from the last validated one and the term spinner has a
		// value.
		if (oldSumAssured != sum && spinnerTerm.getSelectedItem()!=null){
				validator.validateSumAssured(sum);
				if(!planModel.isSAValidated()){
					// Focus is requested in a post so it happens after the current focus change
					// has finished.
					txtSumAssured.post(new Runnable() {
						public void run() {txtSumAssured.requestFocus();}
					});
				}else{
					
					if(getSumAssured()<defVal.getTRMin())
						enableDisableTR(false);
					enableDisableDAB(planModel.isEnableDAB());
					// Writing the DAB text fires the watcher, which may clear the DAB flag; it is
					// set back to true below.
					setDABValue(String.valueOf(planModel.getSumDAB()));
					
					enableDisableTR(planModel.isEnableTR());

					enableDisableCIR(planModel.isEnableCIR());
					
					// FAB column and FAB value are refreshed for the new sum.
					planModel.setFABColumn(sum);
					planModel.setDABValidated(true);
					// The DAB text was just reset above; a typed TR sum is checked against the new sum.
					if(txtSumTR.isEnabled() && getTRSum()!=0)
						validator.validateTR(getTRSum());
					else
						planModel.setTRValidated(true);
					planModel.setCIRValidated(true);
					setFABValue();
					// Recorded only on success, so a rejected sum is checked again next time.
					oldSumAssured = sum;
				}
		} else if(oldSumAssured == sum){
			planModel.setSAValidated(true);
		}
	}
	

	private void setBonusValue(){
		// Bonus and FAB are re-read from defVal after the term or sum changes.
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
		int age=getAge();
		validator.validateAge(age);
		// Each rider flag is captured after validateAge and written back after its field is
		// updated, so these UI updates leave the validator's results in place.
		enableDisableDAB(planModel.isEnableDAB());
		boolean dabflag = planModel.isDABValidated();
		setDABValue("0");
		planModel.setDABValidated(dabflag);
		
		boolean trflag = planModel.isTRValidated();
		enableDisableTR(planModel.isEnableTR());
		planModel.setTRValidated(trflag);
		
		boolean cirflag = planModel.isCIRValidated();
		enableDisableCIR(planModel.isEnableCIR());
		planModel.setCIRValidated(cirflag);
		
	}

	private void validateCIR() {
		long cir=getCIRSum();
		// A rejected CIR sum gets focus back; an accepted one is stored as the last good value.
		validator.validateCIR(cir);
		if (!planModel.isCIRValidated())
			txtSumCIR.post(new Runnable() {
				public void run() {txtSumCIR.requestFocus();}
			});
		else
			if (oldSumCIR != cir && planModel.isCIRValidated())
				oldSumCIR = cir;
		// With no CIR sum, the PWB choice is reset to the first entry.
		if(cir==0) spinnerPWB.setSelection(0);
	}
	
	private void validateDAB() {
		long dab = getDABSum();
		// Same pattern as validateCIR: focus returns on rejection, and the last good value is kept
		// on success.
		validator.validateDAB(dab);
		if (!planModel.isDABValidated())
			txtSumDAB.post(new Runnable() {
				public void run() {txtSumDAB.requestFocus();}
			});
		else
			if (oldSumDab != dab && planModel.isDABValidated())
				oldSumDab = dab;
	}
	
	private void validateTR() {
		long tr=getTRSum();
		validator.validateTR(tr);
		if (!planModel.isTRValidated())
			txtSumTR.post(new Runnable() {
				public void run() {txtSumTR.requestFocus();}
			});
		else
			if (oldSumTR != tr && planModel.isTRValidated())
				oldSumTR = tr;
	}
	
	private long getDABSum(){
		long sum=0;
		try{
			// The return in finally yields 0 for blank or non-numeric text.
			sum=Long.parseLong(txtSumDAB.getText().toString());
		}catch(Exception e){
			
		}finally{
			return sum;
		}
	}
	
	private long getTRSum(){
		long sum=0;
		try{
			sum=Long.parseLong(txtSumTR.getText().toString());
		}catch(Exception e){
			
		}finally{
			return sum;
		}
	}
	
	private long getCIRSum(){
		long sum=0;
		try{
			sum=Long.parseLong(txtSumCIR.getText().toString());
		}catch(Exception e){
			
		}finally{
			return sum;
		}
	}
	
	private String getName(){
		// The name field is looked up again here rather than read from txtName.
		EditText txtName=(EditText)findViewById(R.id.name_etxt);
		String strName="";
		if(txtName.getText()!=null)
			strName= txtName.getText().toString();
		return strName;
	}
	
	private int getLoyality(){
		EditText loyality   =(EditText)findViewById(R.id.Loyality_etxt);
		int loyal=0;
		try{
			// Non-numeric loyalty input counts as 0.
			loyal=Integer.parseInt(loyality.getText().toString());
		}catch(Exception e){}
		return loyal;
	}
	
	private int getPpt(){
		// PPT, term and settlement year are parsed from the spinner texts, so those texts must be
		// whole numbers.
		return Integer.parseInt(spinnerPPT.getSelectedItem().toString());
	}
	
	private int getTerm(){
		return Integer.parseInt(spinnerTerm.getSelectedItem().toString());
	}
	
	private int getStlmntYr(){
		return Integer.parseInt(spinnerStlmnt.getSelectedItem().toString());
	}
	
	private void setDABValue(String value){
		txtSumDAB.setText(value);
	}
	
	private void setTRValue(String value){
		txtSumTR.setText(value);
	}
	
	private void setCIRValue(String value){
		txtSumCIR.setText("0");
	}
	
	private int getBonus(){
		int bonus=0;
		try{
			bonus=Integer.parseInt(txtBonus.getText().toString());
		}catch(Exception e){}
		return bonus;
	}
	
	private int getFAB(){
		int fab=0;
		try{
			fab=Integer.parseInt(txtFab.getText().toString());
		}catch(Exception e){}
		return fab;
	}
	
	@Override
	public void onClick(View v) {
		// If the sum is not yet validated, CalculateSumAssured converts the entered amount first,
		// and then goBack does its own checks.
		if(v.getId()==btnBack.getId()){
			if(planModel.isSAValidated())
				goBack();
			else{
				CalculateSumAssured();
				goBack();
			}
		}
		else if (v.getId() == chkContinuation.getId()) {
			// The continuation flag on the model follows the checkbox state.
			if(chkContinuation.isChecked())
				planModel.setAdvPreContinuation(true);
			else
				planModel.setAdvPreContinuation(false);
		}
		else if(v.getId()==img_info.getId()){
			// The info screen receives the plan number as a string under "plan".
			Intent intent =new Intent(getBaseContext(),PlanInfoDetails.class);
			Bundle bundle =new Bundle();
			bundle.putString("plan", String.valueOf(plan));
	        intent.putExtras(bundle);
	        startActivity(intent);
		}
		else if(v.getId()==btnPreview.getId()){
			if(planModel.isSAValidated())
				getPreview();
			else{
				CalculateSumAssured();
				getPreview();
			}
		}
		else if(v.getId()==dateBtn.getId()){
			// Opens the dialog built in onCreateDialog.
			showDialog(DATE_DIALOG_ID);
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (view.getId() == btnBack.getId()) {
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				btnBack.setTextColor(Color.RED);
			else if (event.getAction() == MotionEvent.ACTION_UP)
				btnBack.setTextColor(Color.BLACK);
		} else if (view.getId() == btnPreview.getId()) {
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				btnPreview.setTextColor(Color.RED);
			else if (event.getAction() == MotionEvent.ACTION_UP)
				btnPreview.setTextColor(Color.BLACK);
		}
		// Returning false lets the click still reach onClick.
		return false;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		if(parent.getId()==spinnerMode.getId()){
			mode=getMode();
			planModel.setMode(mode);
			// setModeYears runs only once a term exists.
			if(oldMode!=mode){
				if(spinnerTerm.getSelectedItem()!=null){
					setModeYears();
					oldMode=mode;
				}
			}
		}else if(parent.getId()==spinnerTerm.getId()){
			term=getTerm();
			planModel.setTerm(term);
			// A new term changes the PPT options, bonus, FAB and rider applicability, in that
			// order.
			initPPTSpinner();
			setBonusValue();
			setFABValue();
			if(validator.isTRApplicable()){
				enableDisableTR(true);
				// Clearing focus from the sum field runs its focus-loss conversion and validation.
				txtSumAssured.clearFocus();
			}
			else {
				txtSumTR.setText("0");
				enableDisableTR(false);
			}
			
			if (validator.isCIRApplicable()) {
				enableDisableCIR(true);
			}
			else {
				txtSumCIR.setText("0");
				enableDisableCIR(false);
			}
			
			if(oldTerm!=term){
				oldTerm=term;
			}
		}else if(parent.getId()==spinnerPWB.getId()){
			// PWB can be YES only when a CIR sum is entered; otherwise the spinner is reset to its
			// first entry and the flag is false.
			boolean flag=true;
			if(spinnerPWB.getSelectedItem().toString().equalsIgnoreCase("YES")){
				if(getCIRSum()==0){
					spinnerPWB.setSelection(0);
					flag=false;
				}
			}
			else
				flag=false;
			planModel.setChkPWBSelected(flag);
		}else if(parent.getId()==spinnerSumOption.getId()){
			setSumOption();
		}else if(parent.getId()==spinnerAge.getId()){
			// The age is stored and validated before the term list is rebuilt, because the term
			// options depend on it.
			planModel.setAge(getAge());
			validateAge();
			initTermSpinner();
		}
		else if (parent.getId() == spinnerPolicyOption.getId()) {
			// The option selects both the allowed age range and the modes list, e.g. Option Two
			// gives ages 45 to 65 with the ann_mode list.
			String policyOption=spinnerPolicyOption.getSelectedItem().toString();
			planModel.setPolicyOption(policyOption);
			planModel.setSbIndex(policyOption);
			if(policyOption.equals("Single Premium Option")){
				initAgeSpinner(0, 44);
				addModeIntoSpinner(getResources().getStringArray(R.array.single_mode));
			}
			else if(policyOption.equals("Option One")){
				initAgeSpinner(0, 60);
				addModeIntoSpinner(getResources().getStringArray(R.array.ann_mode));
			}
			else if(policyOption.equals("Option Two")){
				initAgeSpinner(45, 65);
				addModeIntoSpinner(getResources().getStringArray(R.array.ann_mode));
			}
			// Rebuilding the age adapter drops the earlier selection, so a carried age is
			// reselected and locked again.
			enableDisabeAge(bundle);
		}
	}
	
	private String getPolicyOption(){
		return spinnerPolicyOption.getSelectedItem().toString();
	}
	
	private void addModeIntoSpinner(String []mode){
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,mode);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		//adding data adapter to spinner
		spinnerMode.setAdapter(dataAdapter);
	}
	
	private void initAgeSpinner(int min, int max){
		int val=0;
		// E.g. min 45 and max 65 give 21 entries. Setting the adapter leads to an age selection
		// callback.
		int count=max-min+1;
		try{
			arrAge = new String[count];
			for(int i=min;i<=max;i++){
				arrAge[val] = String.valueOf(i); 
				val++;
			}
			adapterAge = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrAge);
			adapterAge.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerAge.setAdapter(adapterAge);
		}
		catch(Exception e){
			e.getMessage();
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(v.getId()==txtSumAssured.getId()){
			// The amount is converted only once the age has passed validation.
			if(!hasFocus&& planModel.isAgeValidated()){
    				CalculateSumAssured();
			}
    		else if(hasFocus)
    			focusedView=txtSumAssured;
		}
    	else if(v.getId()==txtSumDAB.getId()){
    		if (!hasFocus) {
				validateDAB();
			}else if(hasFocus){
				// Gaining focus replaces the text with the model's accepted DAB sum.
				if(planModel.isDABValidated())
					setDABValue(String.valueOf(planModel.getSumDAB()));
				if(planModel.isDABValidated())
					setDABValue(String.valueOf(planModel.getSumDAB()));
				focusedView=txtSumDAB;
			}
    	}
    	else if(v.getId()==txtSumTR.getId()){
    		if(!hasFocus){
    			validateTR();
    		}else if(hasFocus){
    			// Gaining focus shows the model's accepted TR sum.
    			if(planModel.isTRValidated())
    				setTRValue(String.valueOf(planModel.getSumTR()));
    			focusedView=txtSumTR;
    		}
    	}else if(v.getId()==txtSumCIR.getId()){
    		if(!hasFocus){
    			validateCIR();
    		}else if(hasFocus){
    			if(planModel.isCIRValidated())
    				setCIRValue(String.valueOf(planModel.getSumCIR()));
    			focusedView=txtSumCIR;
    		}
    	}
	}
	private String getSumOptionValue(){
		return spinnerSumOption.getSelectedItem().toString(); 
	}
	
	private void setSumOption(){
		// Checked in the order Sum, Premium, Maturity, so the first matching word decides the
		// heading.
		if(getSumOptionValue().contains("Sum"))
			sumHead_tv.setText(getResources().getString(R.string.sum_assured));
		else if(getSumOptionValue().contains("Premium"))
			sumHead_tv.setText(getResources().getString(R.string.premium));
		else if(getSumOptionValue().contains("Maturity"))
			sumHead_tv.setText(getResources().getString(R.string.maturity_amnt));
		
		// Clearing the text and the stored sum stops an amount entered under another option from
		// being reused.
		txtSumAssured.setText("");
		setSumAssured(0);
	}
	
	private long getSumAssured(){
		return sumAssured;
	}
	
	private void setSumAssured(long sum){
		sumAssured=sum;
	}
	
	class MyTextWatcher implements TextWatcher{
		private View view;
		
		public MyTextWatcher(View view){
			this.view=view;
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Any edit of the amount marks it unvalidated and discards the stored sum until it is
			// converted again.
			if(view.getId()==txtSumAssured.getId()){
				planModel.setSAValidated(false);
				    sumAssured=Long.MIN_VALUE;
				    isSumInitlized = true;
					if (getSumAssured() >=  defVal.getSumAssuredMin())
			    		validateSumAssured();
			}else if(view.getId()==txtSumDAB.getId()){
				// Text "0" means no rider, so it does not invalidate that rider.
				if(!(txtSumDAB.getText().toString().equals("0"))){
					planModel.setDABValidated(false);
				}
			}else if(view.getId()==txtSumTR.getId()){
				if(!(txtSumTR.getText().toString().equals("0"))){
					planModel.setTRValidated(false);
				}
			}else if(view.getId()==txtSumCIR.getId()){
				if(!(txtSumCIR.getText().toString().equals("0"))){
					planModel.setCIRValidated(false);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {	
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returning false keeps the platform's default editor-action handling.
		return false;
	}
	
	/**
	 * Switches planModel to the given mode and returns the total premium.
	 */
	private int getPremiumByMode(String mode){
    	planModel.setMode(mode);
    	// Mode years are recomputed only when the mode differs from the last one handled.
    	if(oldMode!=mode){
    		setModeYears(mode);
			oldMode=mode;
    	}
		return premiumCalculator.getTotalPremium();
    }
	
	/**
	 * Same table as setModeYears(), but for a mode given by the caller, so modes other than the
	 * selected one can be priced.
	 */
	private void setModeYears(String mod){
		if (mod.equalsIgnoreCase("Yearly") || mod.equalsIgnoreCase("Single")) {
				years= 1.0;
				modeFactor=1;
		} else if (mod.equalsIgnoreCase("Half Yearly")) {
				years= 0.5;
				modeFactor=2;
		} else if (mod.equalsIgnoreCase("Quarterly")) {
				years= 0.25;
				modeFactor=4;
		} else if (mod.equalsIgnoreCase("Monthly")) {
				years= 1.0 / 12.0;
				modeFactor=12;
		}else if (mod.equalsIgnoreCase("Monthly ECS")) {
			years= 1.0 / 12.0;
			modeFactor=12;
		}else if(mod.equalsIgnoreCase("SSS")){
 			years= 1.0 / 12.0;
 			modeFactor=12;
 		}
		planModel.setModeYears(years);
	}
	
	private long getEnteredSum(){
		long sum=0;
		try{
			// Blank or non-numeric text gives 0.
			sum=Long.parseLong(txtSumAssured.getText().toString());
		}catch(Exception e){}
		return sum;
	}
	
	private void CalculateSumAssured(){
		if(getSumOptionValue().contains("Sum")){
			setSumAssured(getEnteredSum());
			validateSumAssured();
		}else if(getSumOptionValue().contains("Premium")){
			// With "All" selected, the premium is treated as yearly.
			if(getMode().equalsIgnoreCase("All")){
				setModeYears("Yearly");
				planModel.setMode("Yearly");
			}else{
				setModeYears(getMode());
				planModel.setMode(getMode());
			}
			planModel.setPpt(getPpt());
			// The entered premium is turned into an annual figure, e.g. 2000 quarterly becomes
			// 2000*4 = 8000.
			planModel.setEntered_sum(getEnteredSum()*modeFactor);

			Long calculateReverseSum = premiumCalculator.calculateReverseSum();
			long sum =calculateReverseSum.longValue();
			// A reverse-computed sum at or below the plan minimum is raised to that minimum.
			if(sum<=defVal.getSumAssuredMin())sum=defVal.getSumAssuredMin();
			setSumAssured(sum);
			validateSumAssured();
		}else if(getSumOptionValue().contains("Maturity")){
			// The sum is derived from the target maturity amount using the term and the current
			// bonus and FAB values.
			long sum = maturity.getSumFromMaturity(plan, getEnteredSum(), getTerm(), getBonus(), getFAB());
			
			if(sum<=defVal.getSumAssuredMin())sum=defVal.getSumAssuredMin();
			setSumAssured(sum);
			validateSumAssured();
		}
		// FAB follows whatever sum assured resulted from the chosen option.
		planModel.setFABColumn(getSumAssured());
		setFABValue();
	}
	
	private String getDateOfBirth(){
		return txtDate.getText().toString();
	}
	
	public ArrayList<BIMData> getPremiumData() {
		return premiumData;
	}

	
	private ArrayList<String[]> getTotalPlanDetails(){
		ArrayList<String[]> dataArr = new ArrayList<String[]>();
		try{
			String[] data=null;
			// Builds one row per BIMData marked for preview. Rows are numbered from 1, with term
			// and PPT joined by "/".
			for(int i=0;i<premiumData.size();i++){
				if(premiumData.get(i).isPreviewSelected()){
					data = new String[]{String.valueOf(i+1),String.valueOf(premiumData.get(i).getStrDate()),String.valueOf(premiumData.get(i).getAge()),
							   String.valueOf(premiumData.get(i).getPlan()),String.valueOf(premiumData.get(i).getTerm())+"/"+
							   String.valueOf(premiumData.get(i).getPpt()),String.valueOf(premiumData.get(i).getMode()),String.valueOf(premiumData.get(i).getSumAssured()),
							   String.valueOf(premiumData.get(i).getBasicPremium()),String.valueOf(premiumData.get(i).getRiderPremium()),String.valueOf(premiumData.get(i).getTotalPremium()),
							   String.valueOf(premiumData.get(i).getSumDAB()),String.valueOf(premiumData.get(i).getSumTR()),String.valueOf(premiumData.get(i).getSubYearPremium())};
					dataArr.add(data);
				}
			}
		}catch(Exception e){
		}
		return dataArr;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			// The picker opens on today's date.
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
	
			DatePickerDialog datePickerDialog = new DatePickerDialog(this,
					datePickerListener, year, month, day);
			return datePickerDialog;
	
		}
		return null;
	}
	
	private DatePickerDialog.OnDateSetListener datePickerListener 
    	 = new DatePickerDialog.OnDateSetListener() {
	
		// when dialog box is closed, below method will be called.
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;
	
			String yearVal = String.valueOf(year);
			String monthVal = String.valueOf(month+1);
			String dayVal = String.valueOf(day);
			// Calendar months are 0-based, so month<9 covers displayed months 1 to 9; e.g. month 2
			// becomes "03".
			if(month<9)monthVal="0"+monthVal;
			if(day<10)dayVal="0"+dayVal;
			txtDate.setText(dayVal + "/" + monthVal + "/" + yearVal);
			
			String str=dayVal + "/" + monthVal + "/" + yearVal;
			// Number of days between the current date and the chosen birth date.
			long diff = dateCalc.getDaysDiff(dateCalc.getCurrentDate(), str);
			if(diff>90 && !planModel.getPolicyOption().equalsIgnoreCase("Single Premium Option") || !planModel.getPolicyOption().equalsIgnoreCase("Option One")){
				txtDate.setText(str);
				// Turns the birth date into an age and selects it on the age spinner.
				getProperAge();
			}
			else{
				txtDate.setText("");
				Toast.makeText(En_853.this.getApplicationContext(), "Please select ageTxt above 90 Days",Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	private void getProperAge(){
		String strAge = dateCalc.getCurrentAge(plan, getDateOfBirth());
		// An age outside the range only triggers a warning; the selection below is still
		// attempted.
		if (Integer.parseInt(strAge) < minAge
				|| Integer.parseInt(strAge) > maxAge) {
			Toast.makeText(
					this.getApplicationContext(),
					"Please select age between " + String.valueOf(minAge)
							+ " to " + String.valueOf(maxAge),
					Toast.LENGTH_SHORT).show();
		}
		spinnerPos = adapterAge.getPosition(strAge);
		spinnerAge.setSelection(spinnerPos);
	}
	
	/**
	 * A static nested class, so it holds the activity only through attach and detach.
	 */
	public static class WSTask extends AsyncTask<Void, Integer, Void> {
		private En_853 activity = null;
		private Intent intent = null;
		private String exception = null;
		private boolean isFinished;

		public void attach(En_853 activity) {
			this.activity = activity;
		}

		public void detach() {
			this.activity = null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cancelable progress dialog on the attached activity, kept in the shared static
			// field.
			myPd_ring = ProgressDialog.show(activity, "Please wait","Calculation in Process....", true); 
			myPd_ring.setCancelable(true);
			myPd_ring.setInverseBackgroundForced(true);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			
			// The intent is filled in the background; calculatePreviewData returns an error
			// message or null.
			intent=new Intent(activity, IdeaMixActivity.class);
			exception = calculatePreviewData(activity,intent);
			
			Bundle bundle=new Bundle();
			bundle.putStringArrayList("planlist", myPlanArray);
			bundle.putStringArrayList("planNolist", myPlanNoArray);
			bundle.putStringArrayList("modePrem", modePremium);
			bundle.putString("medical", medical_reqired);
			bundle.putString("agntCpy", "true");
			// Rows of plan details for the preview screen, taken from the activity's premium data.
			intent.putExtra("plansDetails", activity.getTotalPlanDetails());
			intent.putExtra("bundle", bundle);
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void res) {
			super.onPostExecute(res);
			isFinished=true;
	        myPd_ring.dismiss();
	        // An error shows an alert; otherwise the preview screen opens with the filled intent.
	        if (exception != null) {
                CustomAlert.getAlert(exception,activity);
            }
            else {
            	activity.startActivity(intent);
			}
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			// A cancelled task drops its activity reference.
			detach();
		}
		
		public boolean isFinished() {
			return isFinished;
		}

		public void setFinished() {
			this.isFinished = true;
		}
	}
	
	@Override
	protected void onDestroy() {
		// cancel(false) lets any running background work finish, but onPostExecute is skipped, so
		// the dialog is dismissed here.
		if(wsTask!=null)
			wsTask.cancel(false);
		if(myPd_ring!=null && myPd_ring.isShowing())
			myPd_ring.dismiss();
		myPd_ring=null;
		super.onDestroy();
	}
	
	private static String calculatePreviewData(En_853 activity,Intent intent){
		
		// An empty premium list yields the "fill full details" message.
		if(!activity.getPremiumData().isEmpty()){
			Bundle bundle =new Bundle();
			IdeaMixModel mixModel = new IdeaMixModel(activity.getPremiumData().get(0).getName(),activity.getPremiumData().get(0).getAge());
			final String DB_PATH = "/data/data/"+ activity.getPackageName()+"/databases/";
			calculator = new IdeaMixCalculator(activity.getApplicationContext(), DB_PATH, activity.getPremiumData(),mixModel);
			// A positive result means the plan was calculated; the mix model is then sent under
			// "bun".
			int plan_selected=calculator.calculateSpecificPlan();
			if(plan_selected>0){
				
				bundle.putSerializable("model", mixModel);
				intent.putExtra("bun", bundle);
			}
			else
				return "Please Correct your Values.";
		}
		else{
			return "Please Fill Full Details for Plan Presentation!";
		}
		return null;
	}

	private void getModeWisePremium(){
		modePremium = new ArrayList<String>();
    	premiumCalculator.resetPremiumCalc();
    	// The Single Premium Option leaves the per-mode list empty.
    	if(!planModel.getPolicyOption().equalsIgnoreCase("Single Premium Option")){
    		getpremium();
    	}
    	else{
    		modePremium = new ArrayList<String>();
    	}
    	
	}
	
	
	public void getpremium() {
		// Prices six modes in turn (Yearly, Half Yearly, Quarterly, Monthly, Monthly ECS, SSS),
		// resetting the calculator between them, and adds each with service tax at the first rate
		// in defVal.
		yearly_pre = getPremiumByMode("Yearly");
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
		modePremium.add(Utilities.getPremiumWithST(monthly_pre, defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();
		sss_pre = getPremiumByMode("SSS");
		modePremium.add(Utilities.getPremiumWithST(monthly_pre, defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();
	}
}
