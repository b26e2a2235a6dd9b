/*
 * Collects age, term, premium-paying term, mode, an entered amount and rider sums on a form for
 * plan 822, validates them through PlanValidator and the shared PlanModel, and computes premiums
 * with PremiumCalculator. onCreate builds the model, default values, validator and calculator,
 * then spinner, focus, text-change and click callbacks drive validation. Editing the amount marks
 * it unvalidated, and losing focus or pressing a button recomputes the sum assured from the chosen
 * sum option. The back button returns a BIMData result to the caller. The preview button fills
 * BIMData and mode-wise premiums and hands them to WSTask, which runs IdeaMixCalculator off the UI
 * thread and opens IdeaMixActivity.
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

/*
 * This activity is responsible for showing calculations quotes and
 * updating for plan 822 (ANMOL JEEVAN -II)
 */
public class Sp_822 extends Activity implements View.OnFocusChangeListener,AdapterView.OnItemSelectedListener,View.OnTouchListener,View.OnClickListener,TextView.OnEditorActionListener {
	
	/**
	 * Form spinners; spinnerAgeExtra, spinnerPPT and spinnerTerm need a selection before their
	 * getters run, since each calls toString on the selected item.
	 */
	private Spinner spinnerAge, spinnerAgeExtra,  spinnerTerm, spinnerPPT, spinnerPreCount, spinnerAPYear,
	spinnerMode, spinnerSumOption, spinnerPWB;
	/**
	 * txtSumAssured holds the raw entry, whose meaning depends on spinnerSumOption (sum, premium
	 * or maturity); the DAB, CIR and TR fields feed the rider sums; txtBonus and txtFab start at
	 * "0".
	 */
	private EditText txtName,txtSumAssured,etTax,txtDate,txtSumDAB,txtSumCIR,txtSumTR,txtFab, txtBonus;
	private Button btnBack,btnPreview;
	private LinearLayout linLayoutTax;
	private TextView plan_tv,sumHead_tv;
	private CheckBox chkContinuation;
	private ImageView img_info;
	private ArrayAdapter<String> adapterAge;
	
	//// premium validators and calculators ::
	private PlanValidator validator;
	private PremiumCalculator premiumCalculator;
	/**
	 * defVal supplies age limits, terms, PPTs, modes, bonus, FAB and service-tax values; it,
	 * validator and premiumCalculator are all built on the same planModel instance.
	 */
	private DefaultValues defVal;
	private PlanModel planModel;
	private DateCalc dateCalc;
	private MedicalReq medical_req;
	private GetMaturity maturity;
	
	/**
	 * Static, so the static calculatePreviewData and WSTask reach them without an instance;
	 * myPd_ring is created in onPreExecute and dismissed in onPostExecute.
	 */
	private static IdeaMixCalculator calculator;
	private static ProgressDialog myPd_ring;
	
	private double years = 1.0; //// needs to be accurate
	/**
	 * Per-mode premiums from the last getpremium run; modeFactor is the number of instalments per
	 * year set by setModeYears: Yearly 1, Half Yearly 2, Quarterly 4, the monthly kinds 12.
	 */
	private int yearly_pre = 0, halfyearly_pre = 0, quarterly_pre = 0, monthly_pre = 0,
			sss_pre = 0 ,modeFactor = 1, minAge, maxAge ;
	/**
	 * sumAssured is the computed sum and holds Long.MIN_VALUE after an edit until it is
	 * recomputed. The old* values keep the last accepted sums so unchanged input skips
	 * revalidation, with -1 meaning none accepted yet.
	 */
	private long sumAssured = Long.MIN_VALUE,oldSumAssured=-1, oldSumDab=-1, oldSumTR=-1, oldSumCIR=-1;
	private int term=0,oldTerm=-1;
	private int plan, year, month, day,spinnerPos;
	private String mode,oldMode="";
	private Bundle bundle;
	private View focusedView;
	private ImageButton dateBtn;
	
	/**
	 * Static, so WSTask.doInBackground can put them in the preview bundle; the plan lists hold one
	 * entry each, and modePremium is rebuilt by getModeWisePremium.
	 */
	private static ArrayList<String> myPlanArray, myPlanNoArray, modePremium;
	private String[] arrAge;
	/**
	 * Set by getMedicalReq; "N/A" when the lookup gives a string of one character or less.
	 */
	private static String medical_reqired;
	
	///// Plan data passed on to the preview.
	private ArrayList<BIMData> premiumData;
	
	/**
	 * Id passed to showDialog by the date button and matched in onCreateDialog.
	 */
	static final int DATE_DIALOG_ID = 0;
	
	protected boolean isSumInitlized;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The launching intent must carry a "bundle" extra, because enableDisabeAge and
        // enableDisableButton read flags from it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form);
		this.bundle = this.getIntent().getBundleExtra("bundle");
        
        //// Set Plan No Which is Constant Here // 
        plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
        plan_tv.setText("822 (Anmol Jeevan -II)");
        plan = 822;
        
        myPlanArray = new ArrayList<String>();
        myPlanNoArray = new ArrayList<String>();
        myPlanArray.add("822 (Anmol Jeevan -II)");
        myPlanNoArray.add("822");
        
        String myDBPath = "/data/data/" + getPackageName() + "/databases/";
        // The model comes first because defVal, validator and premiumCalculator all take it, and
        // premiumCalculator also takes defVal and validator, so this construction order is
        // required.
        planModel = new PlanModel("RATES_TERM","CRITICAL","TR","CRITICAL_PWB","SLRIDERMAS","PLANS","REBATE",myDBPath,plan);
        defVal = new ValuesPlan_14(getApplicationContext(),myDBPath,planModel);
        
        validator = new PlanValidator(getApplicationContext(), planModel, defVal);
        premiumCalculator = new PremiumCalculator(getApplicationContext(), defVal, planModel, validator);
        dateCalc = new DateCalc();
        medical_req = new MedicalReq();
        maturity = new GetMaturity(getApplicationContext(), myDBPath);
        
        // add listeners and intialize data structures ::
        initArrays();
        // initArrays must run before initFields, because the age adapter is built from arrAge;
        // listeners are added only after every view has been looked up.
        initFields();
    	addListeners();
        
    	// enable or disable form data ::
    	enableDisabeAge(bundle); //// age based on plan selected
    	enableDisableButton(bundle); //// back button vs get button..
	}

	/**
	 * Builds the age labels as consecutive integers from the plan's minimum to its maximum age,
	 * inclusive; with limits 8 and 10 the array is {"8","9","10"}.
	 */
	private void initArrays() {
		this.minAge = defVal.getAgeMin();
		this.maxAge = defVal.getAgeMax();
		arrAge = new String[maxAge - minAge + 1];
    	int index = 0;
		for(int i = minAge; i <= maxAge; i++, index++) arrAge[index] = String.valueOf(i); 
	}

	/**
	 * Looks up every view, gives the age and mode spinners their adapters, and sets defaults: tax
	 * 30, bonus and FAB 0, rider text black, PWB spinner disabled, and the continuation checkbox
	 * unfocusable.
	 */
	private void initFields() {
		//// Initialize Fileds::::
		this.img_info = (ImageView)this.findViewById(R.id.info_imageView);
		this.chkContinuation = (CheckBox)this.findViewById(R.id.conti_cb);
		this.spinnerAge = (Spinner)this.findViewById(R.id.age_spinner);
		this.spinnerAgeExtra = (Spinner)this.findViewById(R.id.age_ex_spinner);
		this.spinnerTerm = (Spinner)this.findViewById(R.id.term_spinner);
		this.spinnerPPT = (Spinner)this.findViewById(R.id.ppt_spinner);
		this.spinnerPreCount = (Spinner)this.findViewById(R.id.nop_spin);
		this.spinnerMode = (Spinner)this.findViewById(R.id.mode_spinner);
		this.spinnerAPYear = (Spinner)this.findViewById(R.id.year_spin);
		this.spinnerSumOption = (Spinner)this.findViewById(R.id.sumOption_spinner);
		this.sumHead_tv = (TextView)this.findViewById(R.id.sum_txtv);
		this.spinnerPWB = (Spinner)this.findViewById(R.id.pwb_cir_spinner);
		spinnerPWB.setEnabled(false);
		
		//// Setting Adapters for some
		this.adapterAge = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrAge);     
		adapterAge.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		ArrayAdapter<String> adapterMode = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, defVal.getPlanModes());
		adapterMode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		spinnerAge.setAdapter(adapterAge);
		spinnerMode.setAdapter(adapterMode);
		
		this.txtName = (EditText)this.findViewById(R.id.name_etxt);
		this.txtSumAssured = (EditText)this.findViewById(R.id.sum_etxt);
		this.linLayoutTax = (LinearLayout)this.findViewById(R.id.tax_ll);
		this.etTax = (EditText)this.findViewById(R.id.tax_edit_text);
		etTax.setText(String.valueOf(30)); //set Tax VALUE 30% as DEFAULE.
		this.txtDate = (EditText)this.findViewById(R.id.dob_eTxt);    
		this.dateBtn = (ImageButton) this.findViewById(R.id.datePic);
		this.txtSumDAB = (EditText)this.findViewById(R.id.dab_etxt);
		this.txtSumDAB.setTextColor(Color.BLACK);
		this.txtSumCIR = (EditText)this.findViewById(R.id.cir_etxt);
		this.txtSumCIR.setTextColor(Color.BLACK);
		this.txtSumTR = (EditText)this.findViewById(R.id.tr_etxt);
		this.txtSumTR.setTextColor(Color.BLACK);
		this.txtBonus	=	(EditText)this.findViewById(R.id.bonus_etxt);  
		this.txtBonus.setText("0"); // set BONAS as 0 as DEFAULT VALUE
		this.txtFab	=	(EditText)this.findViewById(R.id.fab_etxt);   
		this.txtFab.setText("0"); // set FAB as 0 as DEFAULT VALUE
		this.chkContinuation.setFocusable(false);
		this.chkContinuation.setFocusableInTouchMode(false);
		this.btnBack = (Button)this.findViewById(R.id.button1);
		this.btnPreview = (Button)this.findViewById(R.id.preview_btn);
	}

	/**
	 * The four amount fields share MyTextWatcher. Only the sum-assured, DAB and date fields get
	 * focus callbacks, and both buttons also get touch callbacks that recolour their text.
	 */
	private void addListeners() {
		
		//// Add text watchers and listeners to the form fields
		this.txtSumAssured.addTextChangedListener(new MyTextWatcher(txtSumAssured)); 
		this.txtSumDAB.addTextChangedListener(new MyTextWatcher(txtSumDAB));
		this.txtSumTR.addTextChangedListener(new MyTextWatcher(txtSumTR));
		this.txtSumCIR.addTextChangedListener(new MyTextWatcher(txtSumCIR));
		this.spinnerTerm.setOnItemSelectedListener(this);
		this.spinnerMode.setOnItemSelectedListener(this);
		this.spinnerAPYear.setOnItemSelectedListener(this);
		this.spinnerPreCount.setOnItemSelectedListener(this);
		this.spinnerAge.setOnItemSelectedListener(this);
		this.spinnerSumOption.setOnItemSelectedListener(this);
		
		this.txtSumAssured.setOnFocusChangeListener(this);
		this.txtSumDAB.setOnFocusChangeListener(this);
		this.txtDate.setOnFocusChangeListener(this);
		this.dateBtn.setOnClickListener(this);
		this.img_info.setOnClickListener(this);
		this.btnBack.setOnClickListener(this);
		this.btnPreview.setOnClickListener(this);
		this.btnBack.setOnTouchListener(this);
		this.btnPreview.setOnTouchListener(this);
		this.chkContinuation.setOnClickListener(this);
		
	}

	/**
	 * When the sum and age pass, copies the rider sums into the model, fills a BIMData through
	 * initBundle and finishes with it under "bim" inside the "bundle" extra. Otherwise it shows a
	 * toast and the form stays open.
	 */
	private void goBack() {
		// Clearing focus fires onFocusChange for the field being edited, so its validation runs
		// before the flags below are read. focusedView stays null until a field gains focus.
		if(focusedView != null){
			focusedView.clearFocus();
		}
		
		//// validate all fields now ::
		planModel.setPpt(getPpt());
		// PPT and extra age are copied from the spinners into the model before the check, so
		// initBundle reads current values.
		planModel.setAgeExtra(getExtraAge());
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		BIMData data = new BIMData();

		if(planModel.isSAValidated() && planModel.isAgeValidated() && getAge() != 0 && this.getSumAssured() != 0){
			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());
			
			// With a CIR sum below the plan minimum, the calculator is reset before initBundle
			// reads premiums from it.
			if(getCIRSum() < defVal.getCIRMin()){
				premiumCalculator.resetPremiumCalculator();
			}
			initBundle(data);
			bundle.putSerializable("bim", data);
			intent.putExtra("bundle",bundle);
			setResult(RESULT_CANCELED,intent);
			finish();
		}else{
			Toast.makeText(getApplicationContext(),"Some values are Invalid."+"Enter right values.",Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Runs the same checks as goBack, but first sets mode years and mode, resets the calculator
	 * and looks up medical requirements. On success it stores one BIMData in premiumData and
	 * starts WSTask, which reads premiumData, modePremium and medical_reqired.
	 */
	private void getPreview(){
		System.gc();
		
		if(focusedView != null){
			focusedView.clearFocus();
		}
		
		//// validate all fields now ::
		planModel.setPpt(getPpt());
		planModel.setAgeExtra(getExtraAge());
		setModeYears();
		planModel.setMode(getMode());
		
		// The reset happens after mode, mode years and PPT are set, and before initBundle reads
		// premiums from the calculator.
		this.premiumCalculator.resetPremiumCalc();
		
		getMedicalReq();
		Intent intent = new Intent();
		Bundle bun = new Bundle();
		BIMData data = new BIMData();
		
		if(planModel.isSAValidated() && planModel.isAgeValidated() && getAge() != 0 && this.getSumAssured() != 0){
			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());
			
			//// Setting into the data by initBundle ::
			initBundle(data);
			getModeWisePremium();
			BIMData.setTaxLimit(45000);
			
			////// BIM Activity:
			this.premiumData = new ArrayList<BIMData>();
			this.premiumData.add(data);
			// attach must come before execute, because onPreExecute and doInBackground both use
			// the attached activity.
			WSTask task = new WSTask();
		    task.attach(Sp_822.this);
			task.execute();
			
		}else{
			Toast.makeText(getApplicationContext(),"Some values are Invalid."+"Enter right values.",Toast.LENGTH_SHORT).show();
		}
	}
	
	// Set objects into bundle
	private void initBundle(BIMData data){
		//// PUT DATA::
		data.setName(getName());
		// Copies form values and the calculator's current premiums into data, narrowing the sum
		// assured to int. The rider premium is the rider plus RWB premium rounded, e.g. 120.4 +
		// 30.3 = 150.7 gives 151. The closing getModeWisePremium leaves the model's mode at Half
		// Yearly.
		data.setStrDate(this.getDate());
		data.setAge(getAge());
		data.setPlan(getPlan());
		data.setTerm(getTerm());
		data.setPpt(getPpt());
		data.setMode(this.getMode());
		data.setSumAssured((int)this.getSumAssured());
		data.setBasicPremium(premiumCalculator.getBasicPremium());
		data.setRiderPremium((int)Math.round(premiumCalculator.getRiderPremium()+ premiumCalculator.getPremiumRWB()));
		data.setTotalPremium(premiumCalculator.getTotalPremium());
		data.setSecondPremium(premiumCalculator.getSubYearPremium());
		data.setSubYearPremium(premiumCalculator.getSubYearPremium()); 
		data.setBonus(getBonus());
		data.setFab(getFAB());
		data.setSumDAB((int) planModel.getSumDAB());
		data.setSumTR((int) planModel.getSumTR());
		// Tax goes through a static BIMData setter, not onto data itself.
		BIMData.setTax(this.getTax());
		data.setModeFactor(modeFactor);
		data.setDabPremium((int) CustomMath.round(premiumCalculator.getPremiumDAB(),0));
		data.setCirPremium((int) CustomMath.round(premiumCalculator.getPremiumCIR(),0));
		data.setTrPremium((int) CustomMath.round(premiumCalculator.getPremiumTermRider(),0));
		
		getModeWisePremium();
		data.setModeWisePremium(modePremium);
	}
	
	/*
	 * Fetches the medical requirements, or 'N/A' if there are none.
	 */
	private void getMedicalReq(){
		// Looks up requirements by plan, sum assured, TR sum and age, each passed as a string.
		medical_reqired  =	medical_req.MedicalRequirements(plan,String.valueOf(this.getSumAssured()),String.valueOf(this.getTRSum()), String.valueOf(this.getAge()),String.valueOf(this.getAge()));
		if(medical_reqired.length()<=1){
			medical_reqired="N/A";
		}
	}

	/**
	 * defVal.setPpt rebuilds the list before getPpt reads it; the PPT spinner's adapter is
	 * replaced each time a term is chosen.
	 */
	private void initPPTSpinner() {
		defVal.setPpt();
		String[] pptArr = defVal.getPpt();
		
		ArrayAdapter<String> adapterPPT = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, pptArr);
		adapterPPT.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPPT.setAdapter(adapterPPT);
	}
	
	/**
	 * The model's mode is updated before defVal.setTerms, and the new adapter replaces any earlier
	 * term list; choosing a term then refreshes PPT, bonus and FAB through onItemSelected.
	 */
	private void initTermSpinner(){
		planModel.setMode(getMode());
		defVal.setTerms();
		String[] termArr = defVal.getTerms();
		
		ArrayAdapter<String> adapterTerm = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, termArr);     
		adapterTerm.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTerm.setAdapter(adapterTerm);
	}
	
	/**
	 * Maps the mode spinner's label, ignoring case, to the fraction of a year per instalment and
	 * to the instalments per year, e.g. Quarterly gives 0.25 and 4. An unmatched label keeps the
	 * previous values, and years is then pushed into the model.
	 */
	private void setModeYears(){
		String mode = spinnerMode.getSelectedItem().toString();
		
		if(mode.equalsIgnoreCase("Yearly")){
			this.years = 1;
			this.modeFactor = 1;
		}else if(mode.equalsIgnoreCase("Half Yearly")){
			this.years = 0.5;
			this.modeFactor = 2;
		}else if(mode.equalsIgnoreCase("Quarterly")){
			this.years = 0.25;
			this.modeFactor = 4;
		}else if(mode.equalsIgnoreCase("Monthly")){
			// One twelfth of a year per monthly instalment.
			this.years = 0.08333333333333333;
			this.modeFactor = 12;
		}else if(mode.equalsIgnoreCase("Monthly ECS")){
			this.years = 0.08333333333333333;
			this.modeFactor = 12;
		}else if(mode.equalsIgnoreCase("SSS")){
			this.years = 0.08333333333333333;
			this.modeFactor = 12;
		}
		
		planModel.setModeYears(years);
	}
	
	/**
	 * When the caller says a plan was already added, age and name come from the bundle and both
	 * fields are locked. A failed lookup only prints the stack trace, and the fields are still
	 * locked.
	 */
	private void enableDisabeAge(Bundle bundle){
		boolean planAdded = bundle.getBoolean("PLAN_ADDED");
		if(planAdded){
			try {
				int age = bundle.getInt("AGE");
				int spinnerAgePos = ((ArrayAdapter)spinnerAge.getAdapter()).getPosition(String.valueOf(age));
				spinnerAge.setSelection(spinnerAgePos);
				this.txtName.setText(bundle.getString("NAME"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		spinnerAge.setEnabled(!planAdded);
		txtName.setEnabled(!planAdded);
		txtName.setFocusable(!planAdded);
		txtName.setFocusableInTouchMode(!planAdded);
	}
	
	/**
	 * Plan-specific launches swap the back button for preview and show the tax row; otherwise the
	 * layout's own visibility stays.
	 */
	private void enableDisableButton(Bundle bundle){
		boolean planSpecific = bundle.getBoolean("PLAN_SPECIFIC");
		if(planSpecific){
			btnBack.setVisibility(View.GONE);
			btnPreview.setVisibility(View.VISIBLE);
			linLayoutTax.setVisibility(View.VISIBLE);
		}
	}
	
	private void enableDisableCIR(boolean isEnable){
		txtSumCIR.setEnabled(false);
		txtSumCIR.setFocusable(false);
		txtSumCIR.setFocusableInTouchMode(false);
	}
	
	private void enableDisableTR(boolean isEnable){
		txtSumTR.setEnabled(false);
		txtSumTR.setFocusable(false);
		txtSumTR.setFocusableInTouchMode(false);
	}
	
	private void enableDisableDAB(boolean isEnable){
		txtSumDAB.setEnabled(isEnable);
		txtSumDAB.setFocusable(isEnable);
		txtSumDAB.setFocusableInTouchMode(isEnable);
	}
	
	/**
	 * The advance-premium controls are enabled only for the exact, case-sensitive labels "YEARLY"
	 * or "HALF YEARLY", and that path also resets the advance-premium count to 0. Other modes
	 * disable the controls without touching the count.
	 */
	private void enableDisableAdvPre(){
		String mode = this.getMode();
		if(mode.equals("YEARLY") || mode.equals("HALF YEARLY")){
			spinnerAPYear.setEnabled(true);
			spinnerPreCount.setEnabled(true);
			this.chkContinuation.setEnabled(true);
			planModel.setAdvPreCount(0);
		}else{
			spinnerAPYear.setEnabled(false);
			spinnerPreCount.setEnabled(false);
			this.chkContinuation.setEnabled(false);
		}
	}
	
	//// get today's Date from my phone ::
	public String getDate(){
		// Today's date as day/month/year without zero padding; Calendar months start at 0, hence
		// the +1.
		Calendar calendar = GregorianCalendar.getInstance();
		return calendar.get(Calendar.DATE)+"/"+(calendar.get(Calendar.MONTH)+1)+"/"+calendar.get(Calendar.YEAR);
	}
	
	//// validate SUM ASSURED :
	private void validateSumAssured(){
		// Validation runs only when the sum differs from the last accepted one and a term is
		// selected; an unchanged sum is just marked validated again. A failure posts a focus
		// request, so focus returns after the current focus change ends. Success updates the rider
		// fields, FAB and oldSumAssured.
		long sumAssured = this.getSumAssured();
		if(oldSumAssured != sumAssured && spinnerTerm.getSelectedItem() != null){
			validator.validateSumAssured(sumAssured);
			if(!planModel.isSAValidated()){
				
				txtSumAssured.post(new Runnable() {
					
					@Override
					public void run() {
						txtSumAssured.requestFocus();						
					}
				});
			}else{	
				if(this.getSumAssured() < defVal.getTRMin()){
					enableDisableTR(false);
				}
				enableDisableDAB(planModel.isEnableDAB());
				enableDisableTR(planModel.isEnableTR());
				enableDisableCIR(planModel.isEnableCIR());
				// setFABColumn runs before setFABValue, so the FAB shown is read after the column
				// has changed.
				planModel.setFABColumn(sumAssured);
				planModel.setDABValidated(true);
				planModel.setTRValidated(true);
				planModel.setCIRValidated(true);
				setFABValue();
				oldSumAssured = sumAssured;
			}
		}else if (oldSumAssured == sumAssured){
			planModel.setSAValidated(true);
		}
	}
	
	/**
	 * resetBonus precedes getBonus so the value is re-read after a term change, then shown in the
	 * bonus field.
	 */
	private void setBonusValue(){
		defVal.resetBonus();
		int bonus = defVal.getBonus();
		this.txtBonus.setText(String.valueOf(bonus));
	} 
	
	private void setFABValue(){
		defVal.resetFab();
		int fab = defVal.getFab();
		this.txtFab.setText(String.valueOf(fab));
	}
	
	//// validate AGE :
	private void validateAge(){
		// Validates the selected age, then toggles the DAB, TR and CIR fields from the model's
		// enable flags, writing each rider's validated flag back as it was read.
		validator.validateAge(this.getAge());
		enableDisableDAB(planModel.isEnableDAB());
		boolean isDABvalidated = planModel.isDABValidated();
		planModel.setDABValidated(isDABvalidated);
		boolean isTRValidated = planModel.isTRValidated();
		enableDisableTR(planModel.isEnableTR());
		planModel.setTRValidated(isTRValidated);
		boolean isCIRValidated = planModel.isCIRValidated();
		enableDisableCIR(planModel.isEnableCIR());
		planModel.setCIRValidated(isCIRValidated);
	}
	
	//// validate CIR :
	private void validateCIR(){
		// A rejected CIR sum pulls focus back to its field, and an accepted change is remembered
		// in oldSumCIR. A zero CIR also resets the PWB spinner to its first item.
		long cir = getCIRSum();
		validator.validateCIR(cir);
		if(!planModel.isCIRValidated()){
			txtSumCIR.post(new Runnable() {

				@Override
				public void run() {
					txtSumCIR.requestFocus();
				}
			});

		}else if(oldSumCIR != cir && planModel.isCIRValidated()){

			oldSumCIR = cir;
		}

		if(cir == 0){
			spinnerPWB.setSelection(0);
		}
	}
	
	//// validate DAB ::
	private void validateDAB(){
		// The DAB text counts as 0 when empty or non-numeric. If the model then reports it
		// invalid, focus is posted back to the field; otherwise the value is remembered in
		// oldSumDab.
		long dab = this.getDABSum();
		validator.validateDAB(dab);
		if(!planModel.isDABValidated()){
			txtSumDAB.post(new Runnable() {

				@Override
				public void run() {
					txtSumDAB.requestFocus();

				}
			});
		}else if(oldSumDab != dab && planModel.isDABValidated()){

			oldSumDab = dab;
		}
	}
	
	//// validate TR ::
	private void validateTR(){
		// Same pattern as validateDAB for the TR sum and oldSumTR.
		long tr = this.getTRSum();
		validator.validateTR(tr);
		if(!planModel.isTRValidated()){
			txtSumTR.post(new Runnable() {

				@Override
				public void run() {
					txtSumTR.requestFocus();

				}
			});
		}else if(oldSumTR != tr && planModel.isTRValidated()){

			oldSumTR = tr;
		}
	}
	
	/////////// SETS and GETS : ::
	
	public int getPlan(){
		return this.plan;
	}
	public String getMode(){
		return spinnerMode.getSelectedItem().toString();
	}
	
	public int getTax(){
		// Empty or non-numeric text gives 0, like the sum getters below.
		int tax = 0;
		try {
			tax = Integer.parseInt(etTax.getText().toString());
		} catch (NumberFormatException e) {
		}
		return tax;
	}
	
	/**
	 * Needs a selection; the labels are the plain integers built by initArrays, so parsing
	 * succeeds.
	 */
	public int getAge(){
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}
	
	public String getExtraAge(){
		return spinnerAgeExtra.getSelectedItem().toString();
	}
	
	private String getName(){
		if(this.txtName.getText() != null){
			return this.txtName.getText().toString();
		}else{
			return "";
		}
	}
	
	/**
	 * Empty or non-numeric bonus text gives 0; getFAB follows the same rule.
	 */
	private int getBonus(){
		int bonus = 0;
		try {
			bonus = Integer.parseInt(this.txtBonus.getText().toString());
		} catch (Exception e) {
			
		}
		return bonus;
	}
	
	private int getFAB(){
		int fab = 0;
		try {
			fab = Integer.parseInt(this.txtFab.getText().toString());
		} catch (Exception e) {
			
		}
		return fab;
	}
	
	/**
	 * The DAB, TR and CIR getters parse their fields as longs and fall back to 0 on any failure,
	 * so a cleared field counts as no rider sum.
	 */
	private long getDABSum(){
		long dab = 0;
		try {
			dab = Long.parseLong(this.txtSumDAB.getText().toString());
		} catch (Exception e) {
			
		}
		return dab;
	}
	
	private long getTRSum(){
		long tr = 0;
		try {
			tr = Long.parseLong(this.txtSumTR.getText().toString());
		} catch (Exception e) {
			
		}
		return tr;
	}
	
	private long getCIRSum(){
		long cir = 0;
		try {
			cir = Long.parseLong(this.txtSumCIR.getText().toString());
		} catch (Exception e) {
			
		}
		return cir;
	}
	
	/**
	 * Throws if the PPT spinner has no selection yet or its label is not an integer.
	 */
	private int getPpt(){
		return Integer.parseInt(spinnerPPT.getSelectedItem().toString());
	}
	
	private int getTerm(){
		return Integer.parseInt(spinnerTerm.getSelectedItem().toString());
	}
	
	private void setDABValue(String val){
		this.txtSumDAB.setText(val);
	}
	
	private void setTRValue(String sumTR){
		this.txtSumTR.setText(String.valueOf(0));
		planModel.setSumTR(0L);
	}
	
	private void setCIRValue(String sumCIR){
		this.txtSumCIR.setText(String.valueOf(0));
		planModel.setSumCIR(0L);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_plan_details, menu);
		return true;
	}

	/**
	 * Plan details opens PlanDetailActivity with the plan number as the string extra "plan"; the
	 * home item acts as back. Both still fall through to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.plan_details:
			Intent pdIntent = new Intent(this.getBaseContext(),PlanDetailActivity.class);
			Bundle pdBundle = new Bundle();
			pdBundle.putString("plan",String.valueOf(plan));
			pdIntent.putExtras(pdBundle);
			startActivity(pdIntent);
			break;
		case android.R.id.home:
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Back and Preview first need the date-of-birth text to pass Utilities.isDateValidate for this
	 * plan's age range. If the sum is not yet validated, CalculateSumAssured derives it from the
	 * entry first. The checkbox mirrors its state into the model's continuation flag, the info
	 * image opens PlanInfoDetails, and the date button shows the picker.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId() == this.btnBack.getId()){
			
			if(Utilities.isDateValidate(plan,this.getDateOfBirth(),minAge,maxAge)){
				
				if(planModel.isSAValidated()){
					this.goBack();
				}else{
					//// if sumAssured are not validated we will desire to calculate one here.
					CalculateSumAssured();
					this.goBack();
				}
			}else{
				Toast.makeText(getApplicationContext(), "Please select age between "+String.valueOf(minAge)+" to "+String.valueOf(maxAge),Toast.LENGTH_SHORT).show();
			}
			
		}else if(v.getId() == this.chkContinuation.getId()){
			if(chkContinuation.isChecked()){
				planModel.setAdvPreContinuation(true);
			}else{
				planModel.setAdvPreContinuation(false);
			}		
		}else if(v.getId() == img_info.getId()){
			Intent infoIntent = new Intent(this.getBaseContext(),PlanInfoDetails.class);
			Bundle bundle = new Bundle();
			bundle.putString("plan",String.valueOf(plan));
			infoIntent.putExtras(bundle);
			startActivity(infoIntent);
		}else if(v.getId() == this.btnPreview.getId()){
			
			if(Utilities.isDateValidate(plan,this.getDateOfBirth(),minAge,maxAge)){
				
				if(planModel.isSAValidated()){
					this.getPreview();
				}else{
					//// if sumAssured are not validated we will desire to calculate one here.
					CalculateSumAssured();
					this.getPreview();
				}
				
			}else{
				Toast.makeText(getApplicationContext(), "Please select age between "+String.valueOf(minAge)+" to "+String.valueOf(maxAge),Toast.LENGTH_SHORT).show();
			}
		}else if(v.getId() == this.dateBtn.getId()){
			showDialog(DATE_DIALOG_ID);
		}
	}

	/**
	 * Turns the pressed button's text red on down and black on up; returning false lets the click
	 * still reach onClick.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(v.getId() == btnBack.getId()){
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				btnBack.setTextColor(Color.RED);
			}else if(event.getAction() == MotionEvent.ACTION_UP){
				btnBack.setTextColor(Color.BLACK);
			}
		}else if(v.getId() == btnPreview.getId()){
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				btnPreview.setTextColor(Color.RED);
			}else if(event.getAction() == MotionEvent.ACTION_UP){
				btnPreview.setTextColor(Color.BLACK);
			}
		}
		return false;
	}

	/**
	 * Mode selection sets the model's mode and, once a term exists, updates mode years and the
	 * advance-premium controls. Term selection refreshes the PPT list, bonus, FAB and the TR and
	 * CIR fields. Age selection validates the age and rebuilds the terms, and sum-option selection
	 * retargets the amount field.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {

		if(parent.getId() == spinnerMode.getId()){
			mode = this.getMode();
			
			planModel.setMode(mode);
			if(oldMode != mode && spinnerTerm.getSelectedItem() != null){
				setModeYears();
				enableDisableAdvPre();
				oldMode = mode;
			}
		} else if(parent.getId() == spinnerTerm.getId()){
			term = getTerm();
			planModel.setTerm(term);
			
			initPPTSpinner();
			setBonusValue();
			setFABValue();
			
			if(validator.isTRApplicable()){
				enableDisableTR(true);
				this.txtSumAssured.clearFocus();
			}else{
				// The text is set to "0" before disabling; the watcher leaves the rider's
				// validated flag alone for exactly "0".
				this.txtSumTR.setText("0");
				enableDisableTR(false);
			}
			
			if(validator.isCIRApplicable()){
				enableDisableCIR(true);
			}else{
				this.txtSumCIR.setText("0");
				enableDisableCIR(false);
			}
			if(oldTerm != term){
				oldTerm = term;
			}
		} else if(parent.getId() == spinnerPWB.getId()){
			boolean isChecked = false;
			if(spinnerPWB.getSelectedItem().toString().equalsIgnoreCase("YES")){
				if(this.getCIRSum() == 0){
					spinnerPWB.setSelection(0);
				}else{
					isChecked = true;
				}
			}
			planModel.setChkPWBSelected(isChecked);
		} else if(parent.getId() == spinnerAge.getId()){
			planModel.setAge(getAge());
			validateAge();
			initTermSpinner();
		}else if(parent.getId() == spinnerSumOption.getId()){
			this.setSumOption();
		}

	}
	
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
	/**
	 * Losing focus on the amount field runs CalculateSumAssured only once the age is validated,
	 * and gaining focus records the field in focusedView. The DAB field validates on focus loss;
	 * on focus gain it shows the model's DAB sum if that sum is already validated.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(v.getId() == txtSumAssured.getId()){
			if(!hasFocus && planModel.isAgeValidated()){
				CalculateSumAssured();
			}else if(hasFocus){
				
				focusedView = txtSumAssured;   
			}
		}else if(v.getId() == txtSumDAB.getId()){
			if(!hasFocus){
				validateDAB();
			}else if(hasFocus){
				if(planModel.isDABValidated()){
					this.setDABValue(String.valueOf(planModel.getSumDAB()));
				}
				
				focusedView = txtSumDAB;
			}
		}else if(v.getId() == txtSumTR.getId()){
			if(!hasFocus){
				validateTR();
			}else if(hasFocus){
				if(planModel.isTRValidated()){
					this.setTRValue(String.valueOf(planModel.getSumTR()));
				}
				focusedView = txtSumTR;
			}
		}else if(v.getId() == txtSumCIR.getId()){
			if(!hasFocus){
				validateCIR();
			}else if(hasFocus){
				if(planModel.isCIRValidated()){
					this.setCIRValue(String.valueOf(planModel.getSumCIR()));
				}
				focusedView = txtSumCIR;
			}
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}
	
	/**
	 * One watcher per amount field, dispatching on the view it was built with.
	 */
	class MyTextWatcher implements TextWatcher{

		private View view;
		public MyTextWatcher(View v){
			this.view = v;
		}
		@Override
		public void afterTextChanged(Editable s) {
			// Any edit to the amount field marks the sum unvalidated and drops the computed sum to
			// Long.MIN_VALUE, so the next focus loss or button press must recompute it. For the
			// rider fields, text other than exactly "0" marks that rider unvalidated.
			if(view.getId() == txtSumAssured.getId()){
				planModel.setSAValidated(false);
				sumAssured = Long.MIN_VALUE;
				
				isSumInitlized = true;
				
				if(getSumAssured() >= defVal.getSumAssuredMin()){
					validateSumAssured();
				}
			}else if(view.getId() == txtSumDAB.getId()){
				if(!txtSumDAB.getText().toString().equals("0")){
					planModel.setDABValidated(false);
				}
			}else if(view.getId() == txtSumTR.getId()){
				if(!txtSumTR.getText().toString().equals("0")){
					planModel.setTRValidated(false);
				}
			}else if(view.getId() == txtSumCIR.getId()){
				if(!txtSumCIR.getText().toString().equals("0")){
					planModel.setCIRValidated(false);
				}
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
	
	private String getSumOptionValue(){
		return spinnerSumOption.getSelectedItem().toString();
	}
	
	/**
	 * Labels are matched by substring, with "Sum" checked first. Clearing the text fires the
	 * watcher synchronously and sets sumAssured to Long.MIN_VALUE; setSumAssured(0) runs after it,
	 * so the field ends at 0.
	 */
	private void setSumOption(){
		if(getSumOptionValue().contains("Sum")){
			sumHead_tv.setText(getResources().getString(R.string.sum_assured));
		}else if(getSumOptionValue().contains("Premium")){
			sumHead_tv.setText(getResources().getString(R.string.premium));
		}else if(getSumOptionValue().contains("Maturity")){
			sumHead_tv.setText(getResources().getString(R.string.maturity_amnt));
		}
		txtSumAssured.setText("");
		setSumAssured(0);
	}
	
	private long getSumAssured(){
		return this.sumAssured;
	}
	
	/**
	 * The amount as typed, 0 when empty or non-numeric; its meaning depends on the sum option.
	 */
	private long getEnteredSum(){
		long entered_sum = 0;
		try {
			entered_sum = Long.parseLong(this.txtSumAssured.getText().toString());
		} catch (Exception e) {
		}
		return entered_sum;
	}
	
	
	/**
	 * Turns the raw entry into a sum assured according to the sum option; Sum uses it as it is.
	 * Premium scales the entered instalment by modeFactor, treating mode "All" as Yearly, so 2500
	 * in Quarterly mode is passed as 10000 to the reverse calculation. Maturity derives the sum
	 * from the entered maturity, term, bonus and FAB. Derived sums at or below the plan minimum
	 * become the minimum, and each branch ends with validateSumAssured.
	 */
	private void CalculateSumAssured(){
		
		if(getSumOptionValue().contains("Sum")){
			setSumAssured(getEnteredSum());
			validateSumAssured();
			
			}else if(getSumOptionValue().contains("Premium")){
				
				//// Note: need to calculation sum from Premium for every plans and requires year to calculate premium and Ppt
				if(getMode().equalsIgnoreCase("All")){
					setModeYears("Yearly");
					planModel.setMode("Yearly");
				}
				else{
					setModeYears(getMode());
					planModel.setMode(getMode());
				}
				
				planModel.setPpt(getPpt());
				planModel.setEntered_sum(getEnteredSum()*modeFactor); /// value will validate using this.
				Long calculated_sum = premiumCalculator.calculateReverseSum();
				setSumAssured(calculated_sum <= defVal.getSumAssuredMin()?defVal.getSumAssuredMin():calculated_sum);
				validateSumAssured();
				
			}else if(getSumOptionValue().contains("Maturity")){
				long calculated_MaturitySum = maturity.getSumFromMaturity(plan, getEnteredSum(), getTerm(), getBonus(), getFAB());
				setSumAssured(calculated_MaturitySum <= defVal.getSumAssuredMin()?defVal.getSumAssuredMin():calculated_MaturitySum);
				validateSumAssured();
			}
		
		// Whichever branch ran, the FAB column and value are refreshed from the resulting sum.
		planModel.setFABColumn(getSumAssured());
		setFABValue();
		
	}
	
	private void setSumAssured(long sum){
		this.sumAssured = sum;
	}
	
	///// BIM: IdeaMixActivity Calling ////
	private static String calculatePreviewData(Sp_822 activity,Intent intent){
		// Runs on WSTask's background thread. It builds an IdeaMixModel from the first premiumData
		// entry's name and age and keeps the calculator in a static field. A positive result puts
		// the model into intent under "bun" and returns null; otherwise it returns the message to
		// show.
		int validated = 0;	
		if(!activity.getPremiumData().isEmpty()){
			Bundle bun = new Bundle();
			IdeaMixModel model = new IdeaMixModel(activity.getPremiumData().get(0).getName(),activity.getPremiumData().get(0).getAge());
			
			String myDBPath = "/data/data/" + activity.getPackageName() + "/databases/";
			calculator = new IdeaMixCalculator(activity.getApplicationContext(), myDBPath,activity.getPremiumData(), model);
			validated = calculator.calculateSpecificPlan();
			if(validated>0){
				bun.putSerializable("model", model);
				intent.putExtra("bun", bun);
				return null;  // means NO EXCEPTION.
			}else{
				//// Wont't Validated.: 
				return "Please Correct your Values.";
			}
		}
		// Reached only when premiumData is empty.
		return "Please Fill Full Details for Plan Presentation!";
	}
	
	public ArrayList<BIMData> getPremiumData(){
		return this.premiumData;
	}
	
	/**
	 * Builds one row per premiumData entry flagged for preview. Each row holds a 1-based index,
	 * date, age, plan, term/PPT, mode, sum assured, basic, rider and total premiums, DAB and TR
	 * sums, and the second premium. Any exception ends the loop and returns the rows gathered so
	 * far.
	 */
	private ArrayList<String[]> getTotalPlanDetails(){
		ArrayList<String[]> plansDetailLst = new ArrayList<String[]>();
		
		try {
			for(int i = 0; i<this.premiumData.size(); i++){
				if(this.premiumData.get(i).isPreviewSelected()){
					String[] plansDetail = {String.valueOf(i+1),String.valueOf(this.premiumData.get(i).getStrDate()),String.valueOf(this.premiumData.get(i).getAge()),
							String.valueOf(this.premiumData.get(i).getPlan()),String.valueOf(this.premiumData.get(i).getTerm())+"/"+String.valueOf(this.premiumData.get(i).getPpt()),
							String.valueOf(this.premiumData.get(i).getMode()),String.valueOf(this.premiumData.get(i).getSumAssured()),
							String.valueOf(this.premiumData.get(i).getBasicPremium()),String.valueOf(this.premiumData.get(i).getRiderPremium()),
							String.valueOf(this.premiumData.get(i).getTotalPremium()),String.valueOf(this.premiumData.get(i).getSumDAB()),
							String.valueOf(this.premiumData.get(i).getSumTR()),String.valueOf(this.premiumData.get(i).getSecondPremium())};
					
					plansDetailLst.add(plansDetail);
				}
			}
		} catch (Exception e) {
			
		}
		return plansDetailLst;
	}
	
	private String getDateOfBirth(){
		return this.txtDate.getText().toString();
	}
	
	/**
	 * Opens the date picker on today's date; any other id gives null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			Calendar cal = Calendar.getInstance();  
			int year = cal.get(Calendar.YEAR);  
			int month = cal.get(Calendar.MONTH);  
			int day = cal.get(Calendar.DAY_OF_MONTH);  
			return new DatePickerDialog(this, datePickerListener, year, month,day);
		}
		return null;
	}
	
	/**
	 * Computes the age from the entered date of birth and warns when it falls outside the plan's
	 * range. It then selects that age's label in the age spinner.
	 */
	private void getProperAge(){
		String currentAge = dateCalc.getCurrentAge(plan,getDateOfBirth());
		if((Integer.parseInt(currentAge)<minAge) || (Integer.parseInt(currentAge)>maxAge)){
			Toast.makeText(getApplicationContext(), "Please select age between "+String.valueOf(minAge)+" to "+String.valueOf(maxAge),Toast.LENGTH_SHORT).show();
		}
		spinnerPos = adapterAge.getPosition(currentAge);
		spinnerAge.setSelection(spinnerPos);
	}
	
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {  
		// Writes the date as dd/MM/yyyy. The picker's month is 0-based, so month < 9 means a
		// one-digit displayed month: selectedMonth 2 becomes "03" and selectedDay 7 becomes "07".
		@Override
		public void onDateSet(DatePicker view, int selectedYear,  
				int selectedMonth, int selectedDay) {  
			//This method is called when the data picker activity finishes
			
			
			year = selectedYear;  
			month = selectedMonth;  
			day = selectedDay;  

			// set selected date into view  
			String sYear = String.valueOf(selectedYear);  
			String sMonth = String.valueOf(selectedMonth + 1);  
			String sDay = String.valueOf(selectedDay);  
			if(month<9){
				sMonth = "0"+sMonth;            
			}
			if(day<10){
				sDay = "0"+sDay;
			}
			txtDate.setText(sDay+"/"+sMonth+"/"+sYear);  
			getProperAge(); // added for plan wise age condition check work.
		}  
	};  
	
	
	//// method that calc. modePremium
	private void getModeWisePremium(){
		// Rebuilds modePremium from scratch, resetting the calculator first.
		modePremium = new ArrayList<String>();
		premiumCalculator.resetPremiumCalc(); 
		getpremium();
	}
	
	/**
	 * Fills modePremium in a fixed order: the Yearly and Half Yearly totals with the first
	 * service-tax rate applied, then four "N/A" entries, six in all. The calculator is reset after
	 * each mode so the next total is recomputed, and the model is left in Half Yearly mode.
	 */
	public void getpremium(){
		yearly_pre =getPremiumByMode("Yearly");
		modePremium.add(Utilities.getPremiumWithST(yearly_pre, defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc(); 
		halfyearly_pre = getPremiumByMode("Half Yearly");
		modePremium.add(Utilities.getPremiumWithST(halfyearly_pre, defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc(); 
		// FOR SMART PLAN WE NEED TO BORD "N/A" -----------:
		modePremium.add("N/A");
		modePremium.add("N/A");
		modePremium.add("N/A");
		modePremium.add("N/A");
	}
	
	/**
	 * Sets the model's mode, updates mode years when the label differs from oldMode, then reads
	 * the calculator's total for that mode.
	 */
	private int getPremiumByMode(String mode){
		planModel.setMode(mode);
		if(oldMode != mode){
			setModeYears(mode);
			oldMode = mode;
		}
		return premiumCalculator.getTotalPremium();
	}
	
	/**
	 * Same mapping as the no-argument version, but for a given label, so premiums can be computed
	 * for modes other than the selected one.
	 */
	private void setModeYears(String mode){
		if(mode.equalsIgnoreCase("Yearly")){
			this.years = 1;
			this.modeFactor = 1;
		}else if(mode.equalsIgnoreCase("Half Yearly")){
			this.years = 0.5;
			this.modeFactor = 2;
		}else if(mode.equalsIgnoreCase("Quarterly")){
			this.years = 0.25;
			this.modeFactor = 4;
		}else if(mode.equalsIgnoreCase("Monthly")){
			this.years = 0.08333333333333333;
			this.modeFactor = 12;
		}else if(mode.equalsIgnoreCase("Monthly ECS")){
			this.years = 0.08333333333333333;
			this.modeFactor = 12;
		}else if(mode.equalsIgnoreCase("SSS")){
			this.years = 0.08333333333333333;
			this.modeFactor = 12;
		}
		
		planModel.setModeYears(years);
	}
	
	/**
	 * Static task that reaches the activity only through attach. onPreExecute shows a cancelable
	 * progress ring, and doInBackground builds the IdeaMixActivity intent with the plan lists,
	 * mode premiums, medical text and detail rows. onPostExecute dismisses the ring and either
	 * shows the error text or starts the activity.
	 */
	public static class WSTask extends AsyncTask<Void,Integer,Void>{
		private Sp_822 activity = null;
		/**
		 * Set on completion or through setFinished, and read through isFinished.
		 */
		private boolean finished;
		/**
		 * Null means the calculation succeeded; otherwise it holds the message returned by
		 * calculatePreviewData.
		 */
		private String exception = null;
		private Intent intent = null;
		
		public void attach(Sp_822 activity){
			this.activity = activity;
		}
		
		public void detach(){
			this.activity = null;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			myPd_ring = ProgressDialog.show(activity, "Please wait", "Calculation in Process....", true);
		    myPd_ring.setCancelable(true);
		    myPd_ring.setInverseBackgroundForced(true);
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			intent = new Intent(activity, IdeaMixActivity.class);
			exception = Sp_822.calculatePreviewData(activity,intent);
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("planlist", myPlanArray);
			bundle.putStringArrayList("planNolist", myPlanNoArray);
			bundle.putStringArrayList("modePrem", modePremium);
			bundle.putString("medical",medical_reqired);
			bundle.putString("agntCpy", "true");
			intent.putExtra("plansDetails",activity.getTotalPlanDetails());
			intent.putExtra("bundle", bundle);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			finished = true;
			myPd_ring.dismiss();
			if(exception != null){
				CustomAlert.getAlert(exception,activity);
			}else{
				activity.startActivity(intent);	
			}
		}
		
		public boolean isFinished(){
			return finished;
		}
		
		public void setFinished(){
			finished = true;
		}
	}
}
