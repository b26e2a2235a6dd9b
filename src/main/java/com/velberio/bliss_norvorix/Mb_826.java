/*
 * Collects proposer and policy inputs for plan 826, validates them as they change, and hands the
 * result either back to the calling screen or on to a preview screen. onCreate wires a shared
 * PlanModel into defaults, validator and premium calculator objects, fills the spinners, then
 * attaches listeners. Text watchers, focus changes and spinner selections keep the PlanModel's
 * validated flags and rider field states current. On Back or Preview, pending focus is cleared to
 * force a last validation, a BIMData is filled from the widgets and calculator, and it is returned
 * in a result Intent or passed to a background task that computes the preview.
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

import fenbetec.MedicalReq;
import fenbetec.PlanModel;
import fenbetec.PlanValidator;
import fenbetec.PremiumCalculator;

import util.CustomAlert;
import util.CustomMath;
import util.DateCalc;

/**
 * One Activity is its own listener for focus, spinner, touch, click and editor events, so each
 * callback branches on the id of the view that fired it.
 */
public class Mb_826 extends Activity implements View.OnFocusChangeListener,AdapterView.OnItemSelectedListener,View.OnTouchListener,View.OnClickListener,TextView.OnEditorActionListener{
	//Field
	private PlanModel planModel;
	/**
	 * Built from the shared PlanModel; supplies age limits, modes, terms, rider limits, bonus and
	 * FAB values.
	 */
	private DefaultValues defVal;
	private PlanValidator validator;
	/**
	 * Fixed to 826 in onCreate; passed to age calculation and the plan info screen.
	 */
	private int plan;
	private Bundle bundle;
	private MedicalReq medical_req;
	/**
	 * Built fresh on each preview with a single entry and read by the background task through
	 * getPremiumData.
	 */
	private ArrayList<BIMData> premiumData;
	private PremiumCalculator premiumCalculator;
	private DateCalc dateCalc;
	/**
	 * Static so onDestroy and the static WSTask can both reach the progress dialog it shows.
	 */
	private static ProgressDialog myPd_ring=null;
	/**
	 * Static plan name and number lists, rebuilt in onCreate and put into the preview Intent by
	 * WSTask.
	 */
	private static ArrayList<String> myPlanArray;
	private static ArrayList<String> myPlanNoArray;
	//Views
	private EditText txtSumAssured,txtSumCIR,txtSumDAB,txtSumTR,txtDate,txtName,loyality,txtFab,txtBonus;
	private ImageButton dateBtn;
	private TextView plan_tv;
	private Spinner spinnerAge,spinnerTerm,spinnerPreCount,spinnerMode,spinnerAPYear,spinnerPWB,spinnerStlmnt,spinnerPPT;
	private Button btnBack,btnPreview;
	private CheckBox chkContinuation;
	private ImageView img_info;
	//Array
	private String[] arrAge;
	private ArrayAdapter<String> adapterAge;
	//Data
	private static String medical_reqired;
	private String mode;
	private int term = 0;
	private int minAge;
	private int maxAge;
	private int year;
	private int month;
	private int day;
	private int spinnerPos;
	/**
	 * Long.MIN_VALUE marks the parsed sum as stale; getSumAssured re-parses only while it holds
	 * this value.
	 */
	private long sumAssured = Long.MIN_VALUE;
	/**
	 * Fraction of a year per payment and payments per year for the chosen mode, set in
	 * setModeYears.
	 */
	private double years = 1;
	private int modeFactor = 1;
	/**
	 * Last accepted values; validators compare against them to skip repeat work, and -1 never
	 * matches a parsed sum.
	 */
	private long oldSumAssured = -1;
	private int oldTerm = -1;
	private long oldSumDab = -1;
	private long oldSumTR = -1;
	private long oldSumCIR = -1;
	private String oldMode = "";
	/**
	 * Last edit field that gained focus; Back and Preview clear its focus to run its pending
	 * validation.
	 */
	private View focusedView;
	protected boolean isSumInitlized;
	private static IdeaMixCalculator calculator;
	private WSTask wsTask;
	/**
	 * Request code shared by showDialog in onClick and onCreateDialog.
	 */
	static final int DATE_DIALOG_ID = 0;

	/**
	 * Order matters: initArrays must fill arrAge before initFields builds the age adapter, and
	 * listeners are attached before enableDisabeAge so its age selection runs the age branch of
	 * onItemSelected.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//Super Class method
		super.onCreate(savedInstanceState);
		//set layout
		setContentView(R.layout.loyality_form);	
		
		//Get Plan Class Generated Bundle
		bundle = getIntent().getBundleExtra("bundle");	
		
		//initialize PlanNumber Textview
		plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
		plan_tv.setText("826 (JEEVAN SHAGUN) ");
		plan = 826;	
		myPlanArray = new ArrayList<String>();
		myPlanNoArray = new ArrayList<String>();
		myPlanArray.add("826 (JEEVAN SHAGUN) ");
		myPlanNoArray.add("826");
		//Constanruct PlanModel
		String strPath ="/data/data/"+getPackageName()+"/databases/";
		planModel = new PlanModel(" RATES_SINGLE","CRITICAL","TRNBN",
				"CRITICAL_PWB","SLRIDERMAS","PLANS","REBATE",
				strPath,plan);
		
		//Construct Default values
		defVal = new ValuesPlan_14(getApplicationContext(),strPath,planModel);
		
		//Construct PlanValidator
		validator = new PlanValidator(getApplicationContext(),planModel,defVal);
		
		//construct PremiumCalculator
		premiumCalculator = new PremiumCalculator(getApplicationContext(),defVal,planModel,validator);
		
		//Construct DateCalc
		dateCalc = new DateCalc();
		
		//Construct Medical Requirements
		medical_req =new MedicalReq();
		
		initArrays();
		initFields();
		addListeners();
		enableDisabeAge(bundle);
		enableDisableButton(bundle);
	}

	/**
	 * cancel(false) lets a running doInBackground finish, but AsyncTask then skips onPostExecute,
	 * so no preview screen is started after the Activity is gone.
	 */
	@Override
	protected void onDestroy() {
		if(wsTask != null){
			wsTask.cancel(false);
			wsTask = null;
		}
		if(myPd_ring != null){
			myPd_ring.dismiss();
			myPd_ring = null;
		}
		super.onDestroy();
	}

	/**
	 * Builds one string per whole age from min to max inclusive; with limits 18 and 65 that is 48
	 * entries, "18" to "65". Equal limits give one entry.
	 */
	private void initArrays() {
		minAge = defVal.getAgeMin();
		maxAge = defVal.getAgeMax();
		arrAge = new String[maxAge-minAge+1];
		int min = minAge;
		for(int i=0;i<arrAge.length;i++){
			arrAge[i] = String.valueOf(min);
			min++;
		}
	}

	private void initFields() {
		img_info=(ImageView)findViewById(R.id.info_imageView);
		chkContinuation = (CheckBox)findViewById(R.id.conti_cb);
		spinnerAge = (Spinner)findViewById(R.id.age_spinner);
		spinnerTerm = (Spinner)findViewById(R.id.term_spinner);
		spinnerPPT = (Spinner)findViewById(R.id.ppt_spinner);
		spinnerPreCount = (Spinner)findViewById(R.id.nop_spin);
		spinnerMode = (Spinner)findViewById(R.id.mode_spinner);
		spinnerAPYear = (Spinner)findViewById(R.id.year_spin);
		spinnerPWB = (Spinner)findViewById(R.id.pwb_cir_spinner);
		spinnerStlmnt = (Spinner)findViewById(R.id.stlmnt_spinner);
		adapterAge =  new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,arrAge);
		adapterAge.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ArrayAdapter<String> modeAdp =  new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,defVal.getPlanModes());
		modeAdp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		initPPTSpinner();
		spinnerAge.setAdapter(adapterAge);
		spinnerMode.setAdapter(modeAdp);
		txtDate = (EditText)findViewById(R.id.dob_eTxt);
		dateBtn = (ImageButton)findViewById(R.id.datePic);
		// The plan model starts with the first mode so it has one before the mode spinner reports
		// a selection.
		planModel.setMode(defVal.getPlanModes()[0]);
		txtName = (EditText) findViewById(R.id.name_etxt);
		txtSumAssured = (EditText) findViewById(R.id.sum_etxt);
		loyality = (EditText) findViewById(R.id.Loyality_etxt);
		loyality.setTextColor(Color.BLACK);
		loyality.setText("0");
		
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
		btnPreview = (Button)findViewById(R.id.preview_btn);
		btnBack = (Button)findViewById(R.id.button1);
	}

	private void addListeners() {
		//affixing Text Watcher
		txtSumAssured.addTextChangedListener(new MyTextWatcher(txtSumAssured));
		txtSumDAB.addTextChangedListener(new MyTextWatcher(txtSumDAB));
		txtSumTR.addTextChangedListener(new MyTextWatcher(txtSumTR));
		txtSumCIR.addTextChangedListener(new MyTextWatcher(txtSumCIR));
		//initSpinner Adapter
		spinnerTerm.setOnItemSelectedListener(this);
		spinnerMode.setOnItemSelectedListener(this);
		spinnerAPYear.setOnItemSelectedListener(this);
		spinnerPreCount.setOnItemSelectedListener(this);
		spinnerPWB.setOnItemSelectedListener(this);
		spinnerAge.setOnItemSelectedListener(this);
		spinnerStlmnt.setOnItemSelectedListener(this);
		//Focus Listeners
		txtSumAssured.setOnFocusChangeListener(this);
		txtSumDAB.setOnFocusChangeListener(this);
		txtSumTR.setOnFocusChangeListener(this);
		txtSumCIR.setOnFocusChangeListener(this);
		txtDate.setOnFocusChangeListener(this);
		dateBtn.setOnClickListener(this);
		img_info.setOnClickListener(this);
		//Button Listeners
		btnBack.setOnClickListener(this);
		btnPreview.setOnClickListener(this);
		btnBack.setOnTouchListener(this);
		btnPreview.setOnTouchListener(this);
		//CheckBox Listeners
		chkContinuation.setOnClickListener(this);
	}

	/**
	 * Only a validated sum and age with non-zero values reach the result; otherwise a toast is
	 * shown and the Activity stays open.
	 */
	private void goBack() {
		// Clearing focus fires onFocusChange with hasFocus false, which validates the field just
		// edited before the flags below are read.
		if(focusedView != null)
			focusedView.clearFocus();
		planModel.setPpt(getPpt());
		Intent in = new Intent();
		Bundle bundle = new Bundle();
		BIMData bimData = new BIMData();
		if ((planModel.isSAValidated() && planModel.isAgeValidated() && getAge() != 0 && getSumAssured() != 0)) {
			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());
			// Premiums are reset when the CIR sum is below its minimum, before initBundle reads
			// them.
			if(getCIRSum()<defVal.getCIRMin()){
				premiumCalculator.resetPremiumCalculator();
			}
			initBundle(bimData);
			bundle.putSerializable("bim", bimData);
			in.putExtra("bundle", bundle);
			// The result Intent carries the filled BIMData under "bim" inside a bundle named
			// "bundle".
			setResult(RESULT_CANCELED,in);
			finish();
		}else {
			Toast.makeText(getApplicationContext(), "Some values are Invalid.Enter right values.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Same validation gate as goBack, but the medical requirement text is computed first and the
	 * BIMData goes into a one-element list for WSTask instead of a result.
	 */
	private void getPreview() {
		if(focusedView != null)
			focusedView.clearFocus();
		planModel.setPpt(getPpt());				
		//Medical Requirement(Temporary)
		getMedicalReq();
		//Intent and Bundle for PreviewScreen
		Intent in = new Intent();
		Bundle bundle = new Bundle();
		BIMData bimData = new BIMData();
		if ((planModel.isSAValidated() && planModel.isAgeValidated() && getAge() != 0 && getSumAssured() != 0)) {
			planModel.setSumDAB(getDABSum());			
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());
			initBundle(bimData);
			// Class-level setters run after initBundle, so the tax set here replaces the value
			// initBundle set from getTax.
			BIMData.setTax(30);
			BIMData.setTaxLimit(45000);
			premiumData = new ArrayList<BIMData>();
			premiumData.add(bimData);
			wsTask = new WSTask();
			wsTask.attach(this);
			wsTask.execute();
		}else {
			Toast.makeText(getApplicationContext(), "Some values are Invalid.Enter right values.", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Copies every widget value and calculator result into bimData; it must run after the plan
	 * model's sums and PPT are set, since it reads premiums that depend on them.
	 */
	private void initBundle(BIMData bimData){
		//Remove Rider Sum Assured 
		planModel.setSumCIR(0);planModel.setSumDAB(0);
		bimData.setLoyality(getLoyality());
		bimData.setName(getName());
		bimData.setStrDate(getDate());
		bimData.setAge(getAge());
		bimData.setPlan(getPlan());
		bimData.setTerm(getTerm());
		bimData.setPpt(getPpt());
		bimData.setMode(getMode());
		bimData.setSumAssured((int)getSumAssured());
		bimData.setBasicPremium(premiumCalculator.getBasicPremium());
		// Rider and RWB premiums are summed before rounding, so 120.4 plus 30.3 gives 150.7 and
		// stores 151.
		bimData.setRiderPremium(
				(int)Math.round(premiumCalculator.getRiderPremium()+
				premiumCalculator.getPremiumRWB()));
		bimData.setTotalPremium(
				premiumCalculator.getTotalPremium());
		bimData.setSubYearPremium(
				premiumCalculator.getSubYearPremium());
		//Advance Premium
		bimData.setAdvPreContinuation(planModel.isAdvPreContinuation());
		bimData.setAdvPreYr(planModel.getAdvPreYear());
		bimData.setAdvPreCount(planModel.getAdvPreCount());
		//Bonus
		bimData.setBonus(0);
		//FAB
		bimData.setFab((defVal.getFab()));
		//stlmntYr
		bimData.setStlmntYr(getStlmntYr());
		//DAB
		bimData.setSumDAB((int)planModel.getSumDAB());
		//TR
		bimData.setSumTR((int)planModel.getSumTR());
		//Tax
		BIMData.setTax(getTax());
		bimData.setModeFactor(modeFactor);
		//parameters for the rider
		bimData.setDabAgeMax(defVal.getDABAgeMax());
		bimData.setDabAgeMin(defVal.getDABAgeMin());
		bimData.setCirAgeMax(defVal.getCIRAgeMax());
		bimData.setCirAgeMin(defVal.getCIRAgeMin());
		bimData.setTrAgeMax(defVal.getTRAgeMax());
		bimData.setTrAgeMin(defVal.getTRAgeMin());
		//Premium UI
		bimData.setDabPremium((int)CustomMath.round(premiumCalculator.getPremiumDAB(),0));
		bimData.setCirPremium((int)CustomMath.round(premiumCalculator.getPremiumCIR(),0));
		bimData.setTrPremium((int)CustomMath.round(premiumCalculator.getPremiumTermRider(),0));
	}

	/**
	 * Sum assured and age are each passed twice. A result of at most one character is shown as
	 * "N/A".
	 */
	private void getMedicalReq(){
		medical_reqired = medical_req.MedicalRequirements(String.valueOf(getSumAssured()),String.valueOf(getSumAssured()), String.valueOf(getAge()), 
				String.valueOf(getAge()));

		if(medical_reqired.length()<=1){
			medical_reqired = "N/A";
		}
	}
	/**
	 * The PPT spinner is given only "1", and the same array is pushed into the defaults.
	 */
	private void initPPTSpinner(){
		String[] arrPPT = {"1"};
		defVal.setPpt(arrPPT);
		ArrayAdapter<String> pptAdp = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,arrPPT);
		pptAdp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPPT.setAdapter(pptAdp);
	}
	/**
	 * Terms are recomputed by the defaults on every age change; replacing the adapter makes the
	 * term spinner report a selection, which runs the term branch of onItemSelected.
	 */
	private void initTermSpinner(){
		defVal.setTerms();
		String[] arrTerms = defVal.getTerms();
		ArrayAdapter<String> adpTerm = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,arrTerms);
		adpTerm.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTerm.setAdapter(adpTerm);
	}

	/**
	 * Maps the mode label to a payment fraction and count, for example "Quarterly" gives 0.25 and
	 * 4. A label that matches none leaves both values as they were, and the fraction is still
	 * pushed to the plan model.
	 */
	private void setModeYears(){
		String mode = spinnerMode.getSelectedItem().toString();
		if(mode.equalsIgnoreCase("Yearly")){
			years = 1;modeFactor = 1;
		}else if(mode.equalsIgnoreCase("Half Yearly")){
			years = 0.5;modeFactor = 2;
		}else if(mode.equalsIgnoreCase("Quarterly")){
			years = 0.25;modeFactor = 4;
		}else if(mode.equalsIgnoreCase("Monthly")){
			years = 0.08333333333333333;modeFactor = 12;
		}else if(mode.equalsIgnoreCase("Monthly ECS")){
			years = 0.08333333333333333;modeFactor = 12;
		}else if(mode.equalsIgnoreCase("SSS")){
			years = 0.08333333333333333;modeFactor = 12;
		}
		planModel.setModeYears(years);
	}

	/**
	 * When the caller flags the plan as already added, the age and name it sent are restored and
	 * both inputs are locked. A missing age reads as 0, which has no position in the age list.
	 */
	private void enableDisabeAge(Bundle bundle){
		boolean isPlanAdded = bundle.getBoolean("PLAN_ADDED");
		if(isPlanAdded){
			try {
				int age = bundle.getInt("AGE");
				int pos = ((ArrayAdapter<String>)spinnerAge.getAdapter()).getPosition(String.valueOf(age));
				spinnerAge.setSelection(pos);	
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

	//Hide Back button and show Preview button when opened for a specific plan
	private void enableDisableButton(Bundle bundle){
		boolean isPlanSpecific = bundle.getBoolean("PLAN_SPECIFIC");
		if(isPlanSpecific){
			btnBack.setVisibility(View.GONE);	
			btnPreview.setVisibility(View.VISIBLE);
		}
	}

	//For CIR Sum Assured (always disabled)
	private void enableDisableCIR(boolean enable){
		txtSumCIR.setEnabled(false);
		txtSumCIR.setFocusable(false);
		txtSumCIR.setFocusableInTouchMode(false);
	}

	private void enableDisableTR(boolean enable){
		txtSumTR.setEnabled(enable);
		txtSumTR.setFocusable(enable);
		txtSumTR.setFocusableInTouchMode(enable);
	}
	//for DAB (always disabled)
	private void enableDisableDAB(boolean enable){
		txtSumDAB.setEnabled(false);
		txtSumDAB.setFocusable(false);
		txtSumDAB.setFocusableInTouchMode(false);
	}
	//Get Date
	public String getDate(){
		Calendar cal = GregorianCalendar.getInstance();
		return cal.get(Calendar.DATE)+"/"+(cal.get(Calendar.MONTH)+1)+"/"+cal.get(Calendar.YEAR);
	}

	/**
	 * One watcher class serves all four sum fields and picks its branch by comparing the watched
	 * view's id.
	 */
	class MyTextWatcher implements TextWatcher{
		private View view;
		public MyTextWatcher(View v){
			view = v;
		}
		@Override
		public void afterTextChanged(Editable arg0) {
			if(view.getId()==txtSumAssured.getId()){//Sum Assured
				// Each edit marks the sum unvalidated and drops the cached value, so the next
				// getSumAssured parses the new text. Sums below the minimum are left for the
				// focus-loss check.
				planModel.setSAValidated(false);
				sumAssured = Long.MIN_VALUE;
				isSumInitlized = true;
				if(getSumAssured()>=defVal.getSumAssuredMin()){
					validateSumAssured();	
				}
			}else if(view.getId()==txtSumDAB.getId()){//For DAB
				// Rider fields become unvalidated on any text except exactly "0", so resetting a
				// field to "0" in code keeps its current flag; "00" would still clear it.
				if(!txtSumDAB.getText().toString().equals("0"))planModel.setDABValidated(false);
			}else if(view.getId()==txtSumTR.getId()){//TR
				if(!txtSumTR.getText().toString().equals("0"))planModel.setTRValidated(false);
			}else if(view.getId()==txtSumCIR.getId()){//CIR
				if(!txtSumCIR.getText().toString().equals("0"))planModel.setCIRValidated(false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
	}
	//Validation Methods
	//Sum Assured
	private void validateSumAssured(){
		long tmpSumAssured = getSumAssured();
		if(oldSumAssured != tmpSumAssured && spinnerTerm.getSelectedItem()!=null){
			validator.validateSumAssured(tmpSumAssured);
			//RequestFocus to the TextView
			if(!planModel.isSAValidated()){
				// Focus is requested in a posted Runnable so it runs after the current focus
				// change finishes; a direct call during focus loss would be overridden.
				txtSumAssured.post(new Runnable(){
					@Override
					public void run() {
						txtSumAssured.requestFocus();
					}});
			}
			else {			
				// Below the TR minimum the TR field is disabled first, then the flags from the
				// plan model set all three rider fields.
				if(getSumAssured()<defVal.getTRMin()){
					enableDisableTR(false);
				}
				enableDisableDAB(planModel.isEnableDAB());
				enableDisableTR(planModel.isEnableTR());
				enableDisableCIR(planModel.isEnableCIR());				
				planModel.setFABColumn(tmpSumAssured);
				planModel.setDABValidated(true);
				planModel.setTRValidated(true);
				planModel.setCIRValidated(true);
				setFABValue();
				oldSumAssured = tmpSumAssured;
			}
		}else if(oldSumAssured == tmpSumAssured){
			planModel.setSAValidated(true);		
		}
	}
	/**
	 * Both setters reset the cached value in the defaults before reading it, so the text reflects
	 * the current term and sum.
	 */
	private void setBonusValue(){
		defVal.resetBonus();
		int bonus =	defVal.getBonus();
		txtBonus.setText(String.valueOf(bonus));
	}
	private void setFABValue(){
		defVal.resetFab();
		int fab = defVal.getFab();
		txtFab.setText(String.valueOf(fab));
	}
	//Age	
	private void validateAge(){	
		//Age
		validator.validateAge(getAge());
		//DAB
		enableDisableDAB(planModel.isEnableDAB());
		boolean validate = planModel.isDABValidated();
		planModel.setDABValidated(validate);
		//TR
		validate = planModel.isTRValidated();
		enableDisableTR(planModel.isEnableTR());
		planModel.setTRValidated(validate);
		//CIR
		validate = planModel.isCIRValidated();
		enableDisableCIR(planModel.isEnableCIR());
		planModel.setCIRValidated(validate);
	
	}
	//CIR
	private void validateCIR(){	
		long cirSum = getCIRSum();
		validator.validateCIR(cirSum);

		if(!planModel.isCIRValidated()){
			txtSumCIR.post(new Runnable(){
				@Override
				public void run() {
					txtSumCIR.requestFocus();
				}});
		}
		else {
			if(oldSumCIR != cirSum){
				if(planModel.isCIRValidated()){
					oldSumCIR = cirSum;
				}
			}
		}
		if(cirSum ==0)spinnerPWB.setSelection(0);		
	}	
	//For DAB
	private void validateDAB(){	
		long dabSum = getDABSum();
		
		validator.validateDAB(dabSum);

		if(!planModel.isDABValidated()){
			txtSumDAB.post(new Runnable(){
				@Override
				public void run() {
					txtSumDAB.requestFocus();
				}});
		}
		else {
			if(oldSumDab != dabSum){
				if(planModel.isDABValidated()){
					oldSumDab = dabSum;
				}
			}
		}		
	}	
	//TR
	private void validateTR(){	
		long trSum = getTRSum();

		validator.validateTR(trSum);

		if(!planModel.isTRValidated()){
			txtSumTR.post(new Runnable(){
				@Override
				public void run() {
					txtSumTR.requestFocus();
				}});
		}
		else {
			if(oldSumTR != trSum){
				if(planModel.isTRValidated()){					
					oldSumTR = trSum;
				}
			}
		}
					
	}	
	//Get Values
	public int getPlan(){
		return plan;
	}
	public String getMode(){
		return spinnerMode.getSelectedItem().toString();
	}
	/**
	 * Age spinner items come from arrAge, so each is a whole-number string.
	 */
	public int getAge(){
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}
	private String getName(){
		EditText txtName = (EditText) findViewById(R.id.name_etxt);
		return txtName.getText()!=null ? txtName.getText().toString(): "";
	}
	/**
	 * Text that does not parse as an int, including empty text, gives 0.
	 */
	private int getLoyality(){
		EditText loyality = (EditText) findViewById(R.id.Loyality_etxt);
		int loyalty = 0;
		try {
			loyalty = Integer.parseInt(loyality.getText().toString());
		} catch (Exception e) {}
		return loyalty;
	}

	/**
	 * Parses once per edit and caches the result; empty or non-numeric text, or a number too large
	 * for a long, caches 0 until the next edit.
	 */
	private long getSumAssured(){
		if(sumAssured == Long.MIN_VALUE){
			try {
				sumAssured = Long.parseLong(txtSumAssured.getText().toString());
			} catch (Exception e) {
				sumAssured = 0;
			}
		}
		return sumAssured;
	}
	/**
	 * The three rider getters parse fresh each call and give 0 for text that does not parse.
	 */
	private long getDABSum(){
		long sumDab = 0;
		try {
			sumDab = Long.parseLong(txtSumDAB.getText().toString());
		} catch (Exception e) {}
		return sumDab;
	}
	private long getTRSum(){
		long sumTR = 0;
		try {
			sumTR = Long.parseLong(txtSumTR.getText().toString());
		} catch (Exception e) {}
		return sumTR;
	}
	private long getCIRSum(){
		long sumCIR = 0;
		try {
			sumCIR = Long.parseLong(txtSumCIR.getText().toString());
		} catch (Exception e) {}
		return sumCIR;
	}
	/**
	 * The PPT spinner holds only "1", so this returns 1.
	 */
	private int getPpt(){
		return Integer.parseInt(spinnerPPT.getSelectedItem().toString());
	}
	private int getTerm(){
		return Integer.parseInt(spinnerTerm.getSelectedItem().toString());
	}
	private int getStlmntYr(){
		return Integer.parseInt(spinnerStlmnt.getSelectedItem().toString());
	}
	//Set Values
	private void setDABValue(String str){
		txtSumDAB.setText("0");
	}
	private void setTRValue(String str){
		txtSumTR.setText(str);
	}
	private void setCIRValue(String str){
		txtSumCIR.setText("0");
	}
	//Listeners
	//keyboard
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}

	//Button Listener
	@Override
	public void onClick(View v) {
		if(v.getId()==btnBack.getId()){
			if(getSumAssured()>0){
				goBack();
			} else {
				Toast.makeText(getApplicationContext(), "Please Enter Correct Details !", Toast.LENGTH_SHORT).show();
			}
		} else if (v.getId()==chkContinuation.getId()){
			if(chkContinuation.isChecked()){				
				planModel.setAdvPreContinuation(true);
			}else{
				planModel.setAdvPreContinuation(false);
			}
		} else if (v.getId()== img_info.getId()){
			// The plan info screen receives the plan number as a string under "plan".
			Intent intToPlanInfo = new Intent(getBaseContext(),PlanInfoDetails.class);
			Bundle planInfoBundle = new Bundle();
			planInfoBundle.putString("plan",String.valueOf(plan));
			intToPlanInfo.putExtras(planInfoBundle);
			startActivity(intToPlanInfo);			
		} else if (v.getId()==btnPreview.getId()){
			if(getSumAssured()>0){
				getPreview();	
			} else {
				Toast.makeText(getApplicationContext(), "Please Enter Correct Details !", Toast.LENGTH_SHORT).show();
			}			
		} else if (v.getId()==dateBtn.getId()){
			showDialog(DATE_DIALOG_ID);
		}
	}

	/**
	 * Turns the button text red while pressed and black on release. Returning false lets the click
	 * still reach onClick.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(v.getId()==btnBack.getId()){
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				btnBack.setTextColor(Color.RED);
			}else if(event.getAction()==MotionEvent.ACTION_UP){
				btnBack.setTextColor(Color.BLACK);
			}
		}else if(v.getId()==btnPreview.getId()){
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				btnPreview.setTextColor(Color.RED);
			}else if(event.getAction()==MotionEvent.ACTION_UP){
				btnPreview.setTextColor(Color.BLACK);
			}
		}
		return false;
	}

	//Spinner Listener	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long arg3) {	
		// Mode changes update the plan model at once, but the payment fraction is recomputed only
		// once terms are loaded.
		if(parent.getId() == spinnerMode.getId()){
			mode = getMode();
			planModel.setMode(mode);
			if(oldMode != mode && spinnerTerm.getSelectedItem()!=null){					
				setModeYears();
				oldMode = mode;
			} 
		}else if(parent.getId() == spinnerTerm.getId()){
			// A new term refreshes bonus and FAB values, then each rider field is enabled or
			// zeroed and disabled depending on the validator.
			term = getTerm();
			planModel.setTerm(term);
			setBonusValue();
			setFABValue();
			if(validator.isTRApplicable()){
				enableDisableTR(true);
				txtSumAssured.clearFocus();
			}else{
				txtSumTR.setText("0");
				enableDisableTR(false);
			}
			if(validator.isCIRApplicable()){
				enableDisableCIR(true);
			}else{
				txtSumCIR.setText("0");
				enableDisableCIR(false);
			}
			if(oldTerm != term){
				oldTerm = term;
			}	
		} else if (parent.getId() == spinnerPWB.getId()){
			// Choosing "YES" with a zero CIR sum snaps the spinner back to its first item, and the
			// flag stays false.
			String flag = spinnerPWB.getSelectedItem().toString();
			boolean isPWBSelected = false;
			if(flag.equalsIgnoreCase("YES")){
				//PWB needs a CIR sum assured
				if(getCIRSum() == 0){
					spinnerPWB.setSelection(0);
				}else{
					isPWBSelected = true;
				}
			}
			planModel.setChkPWBSelected(isPWBSelected);						
		}else if(parent.getId() == spinnerAge.getId()){
			// Age feeds validation first, then the term list, so the terms are computed for the
			// new age.
			planModel.setAge(Integer.parseInt(spinnerAge.getSelectedItem().toString()));
			validateAge();
			initTermSpinner();
		}

	}
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {}

	//Focus Change Listener
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(v.getId() == txtSumAssured.getId()){
			// Losing focus validates the field just left; gaining focus records it in focusedView.
			// The sum assured is validated on focus loss only once the age is valid.
			if(!hasFocus && planModel.isAgeValidated()){
				validateSumAssured();
			}else  if(hasFocus){
				focusedView = txtSumAssured;
			}
		}else if(v.getId() == txtSumDAB.getId()){		
			if(!hasFocus){
				validateDAB();
			}else  if(hasFocus){
				if(planModel.isDABValidated())setDABValue(String.valueOf(planModel.getSumDAB()));
				if(planModel.isDABValidated())setDABValue(String.valueOf(planModel.getSumDAB()));
				focusedView = txtSumDAB;
			}
		}else if(v.getId() == txtSumTR.getId()){
			if(!hasFocus){
				validateTR();
			}else  if(hasFocus){
				if(planModel.isTRValidated())setTRValue(String.valueOf(planModel.getSumTR()));
				focusedView = txtSumTR;
			}
		}else if(v.getId() == txtSumCIR.getId()){
			if(!hasFocus){
				validateCIR();
			}else  if(hasFocus){
				if(planModel.isCIRValidated())setCIRValue(String.valueOf(planModel.getSumCIR()));
				focusedView = txtSumCIR;
			}
		}
	}



	

	/**
	 * Runs on the background thread. Returns null when the calculator yields a positive result,
	 * and puts the model in the Intent under "bun"; otherwise returns a message for the alert. The
	 * model is named and aged from the first BIMData only.
	 */
	private static String calculatePreviewData(Mb_826 activity, Intent in){
		String error = null;
		if(!activity.getPremiumData().isEmpty()){
			Bundle bundle = new Bundle();
			//Initialize IdeaMixModel Class
			IdeaMixModel ideaModel = new IdeaMixModel(activity.getPremiumData().get(0).getName(), 
					activity.getPremiumData().get(0).getAge());
			// The calculator reads from the same database directory the Activity uses.
			String strPath ="/data/data/"+activity.getPackageName()+"/databases/";
			calculator = new IdeaMixCalculator(activity.getApplicationContext(),
					strPath,activity.getPremiumData() ,ideaModel);
			if(calculator.calculateSpecificPlan() > 0){
				bundle.putSerializable("model", ideaModel);
				in.putExtra("bun", bundle);
			}
			else {
				error = "Please Correct your Values.";
			}			
		}else {
			error = "Please Fill Full Details for Plan Presentation!";
		}
		return error;
	}

	/**
	 * Fixed tax value copied into each BIMData by initBundle.
	 */
	public int getTax(){
		return 10;
	}

	public ArrayList<BIMData> getPremiumData(){
		return premiumData;
	}
	/**
	 * One row per entry marked for preview, with a 1-based row number and term and PPT joined as
	 * "15/1". Any exception, including a null list, stops the loop and returns the rows built so
	 * far.
	 */
	private ArrayList<String[]> getTotalPlanDetails(){
		ArrayList<String[]> planDetails = new ArrayList<String[]>();
		try {			
			int count = 0;
			//Plan Preview Data
			while(count< premiumData.size()){				
				if(premiumData.get(count).isPreviewSelected()){
					planDetails.add(new String[]{
							String.valueOf(count+1),
							String.valueOf(premiumData.get(count).getStrDate()),
							String.valueOf(premiumData.get(count).getAge()),
							String.valueOf(premiumData.get(count).getPlan()),
							String.valueOf(premiumData.get(count).getTerm()+"/"+premiumData.get(count).getPpt()),
							String.valueOf(premiumData.get(count).getMode()),
							String.valueOf(premiumData.get(count).getSumAssured()),
							String.valueOf(premiumData.get(count).getBasicPremium()),
							String.valueOf(premiumData.get(count).getRiderPremium()),
							String.valueOf(premiumData.get(count).getTotalPremium()),
							String.valueOf(premiumData.get(count).getSumDAB()),
							String.valueOf(premiumData.get(count).getSumTR()),
							String.valueOf(premiumData.get(count).getSecondPremium())});
				}			

				count++;
			}

		} catch (Exception e){
		}
		return planDetails;
	}

	//Calculates the preview data in background
	public static class WSTask extends AsyncTask<Void, Integer, Void> {
		private Mb_826 activity= null;
		private boolean finished;
		private String error = null;
		private Intent in = null;

		public void attach(Mb_826 activity) {
			this.activity = activity;
		}

		public void detach() {
			activity = null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown as cancelable, so the user can dismiss it while the calculation continues.
			myPd_ring = ProgressDialog.show(activity, "Please wait", "Calculation in Process....", true);
			myPd_ring .setCancelable(true);
			myPd_ring.setInverseBackgroundForced(true);
		}

		/**
		 * Runs off the UI thread and reads the activity's premium data and plan lists. attach must
		 * be called before execute, since every step here uses activity.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			in = new Intent(activity,IdeaMixActivity.class);
			//to calculate Premium
			error = calculatePreviewData(activity, in);
			// Plan lists, medical text and an agent-copy flag travel in a separate bundle named
			// "bundle", alongside the rows under "plansDetails".
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("planlist", myPlanArray);
			bundle.putStringArrayList("planNolist", myPlanNoArray);
			bundle.putString("medical", medical_reqired);
			bundle.putString("agntCpy","true");//to show agent copy
			in.putExtra("plansDetails", activity.getTotalPlanDetails());
			in.putExtra("bundle", bundle);
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			finished = true;
			// With no error, IdeaMixActivity is started with the built Intent; otherwise the
			// message is shown in an alert.
			myPd_ring.dismiss();
			if(error!=null){
				CustomAlert.getAlert(error, activity);
			}else {
				activity.startActivity(in);
			}		
		}	
		public boolean isFinished() {
	         return finished;
	     }

	     public void setFinished() {
	         finished = true;
	     }
	}
	//Date Picker+DOB
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			// set date picker as current date
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			return new DatePickerDialog(this, datePickerListener, year, month,day);
			
		}
		return null;
	}
	/**
	 * The picked month is zero-based, so it is shifted by one and day and month are padded to two
	 * digits: month index 2 and day 5 give "05/03/" and the year. The age spinner is then updated
	 * from the new date.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener 
	= new DatePickerDialog.OnDateSetListener() {
	// when dialog box is closed, below method will be called.
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
					year = selectedYear;
					month = selectedMonth;
					day = selectedDay;
					// set selected date into textview
					String y=String.valueOf(year);
					String m=String.valueOf(month+1);
					String d=String.valueOf(day);
					if(month<9)
					m="0"+m;
					if(day<10)
						d = "0"+d;
					txtDate.setText(d+"/"+m+"/"+y);
					getProperAge();
				}
	};
	private String getDateOfBirth(){
		return txtDate.getText().toString();
	}
	/**
	 * An out-of-range age only shows a toast; the selection still moves to its position, which is
	 * -1 if that age string is not in the list.
	 */
	private void getProperAge(){
		String age = dateCalc.getCurrentAge(plan,getDateOfBirth());
		if(Integer.parseInt(age)<minAge || Integer.parseInt(age) > maxAge){
			Toast.makeText(getApplicationContext(),"Please select age between "+String.valueOf(minAge)+" to "+String.valueOf(maxAge),
					Toast.LENGTH_SHORT).show();
		}
		int pos = adapterAge.getPosition(age);
		spinnerPos = pos;
		spinnerAge.setSelection(pos);
	}
}
