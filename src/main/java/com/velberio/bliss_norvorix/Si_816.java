/*
 * Collects inputs for one plan (number 816): age, term, payment mode, sum entry and rider sums. It
 * checks them through the shared PlanModel, PlanValidator and DefaultValues objects and packs them
 * into a BIMData record. Spinner, focus and text listeners keep the model's validation flags in
 * step as the user edits, and leaving the sum field converts the entry into a sum assured by the
 * chosen option. Back returns the record to the caller as the activity result. Preview runs
 * WSTask, which calculates on a background thread and then opens IdeaMixActivity. Static fields
 * share the progress dialog, plan lists and medical text with that task.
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
import default_values.ValuesPlan_175;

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

public class Si_816 extends Activity implements View.OnFocusChangeListener, AdapterView.OnItemSelectedListener,View.OnTouchListener,View.OnClickListener,TextView.OnEditorActionListener {

	private int plan;
	private EditText txtSumAssured,txtSumDAB,txtSumTR,txtSumCIR,txtBonus,txtFab,etTax,loyality;
	private Spinner spinnerTerm,spinnerMode,spinnerAge,spinnerPPT,spinnerPreCount,spinnerAgeExtra,spinnerPWB,spinnerStlmnt,spinnerSumOption,spinnerAPYear;
	private Button btnPreview,btnBack;
	private int minAge,maxAge;
	private EditText txtName, txtDate;
	private CheckBox chkContinuation;
	private ImageView img_info;
	/**
	 * -1 means no sum assured has been accepted yet. It holds the last value the validator passed,
	 * so unchanged input skips revalidation.
	 */
	private long oldSumAssured = -1;
	private int oldTerm = -1,term=0;
	private String mode,oldMode="";
	/**
	 * Long.MIN_VALUE marks the sum as not yet derived from the entry. Every edit of the sum field
	 * resets it, and CalculateSumAssured sets a real value.
	 */
	private long sumAssured=Long.MIN_VALUE;
	/**
	 * Last accepted rider sums, -1 before any; each is updated only after the validator accepts a
	 * new value.
	 */
	private long oldSumDab=-1,oldSumTR=-1,oldSumCIR=-1;
	private PremiumCalculator premiumCalculator; 
	private PlanModel planModel;
	private PlanValidator validator;
	private GetMaturity maturity;
	private DefaultValues defVal;
	private ArrayAdapter<String> adapterAge;
	private String[] arrAge;
	private MedicalReq medical_req;
	private DateCalc dateCalc;
	private int spinnerPos;
	/**
	 * Id passed to showDialog and matched in onCreateDialog for the birth-date picker.
	 */
	static final int DATE_DIALOG_ID = 0;
	private int year,month,day;
	protected boolean isSumInitlized;
	private ImageButton dateBtn;
	private Bundle bundle;
	/**
	 * Static so WSTask, a static nested class, can read it when building the preview extras;
	 * getMedicalReq sets it.
	 */
	private static String medical_reqired;
	/**
	 * Fraction of a year per instalment and instalments per year for the selected mode, both set
	 * together by setModeYears.
	 */
	private double years=1.0;
	private int modeFactor=1;
	private LinearLayout linLayoutTax;
	private static IdeaMixCalculator calculator;
	private TextView plan_tv,sumHead_tv;
	/**
	 * Sum field that last gained focus. goBack and getPreview clear its focus so its blur
	 * validation runs before values are read.
	 */
	private View focusedView;
	private ArrayList<BIMData> premiumData;
	/**
	 * Static so the static WSTask can show and dismiss it; onDestroy dismisses and clears it.
	 */
	private static ProgressDialog myPd_ring;
	private WSTask wsTask;
	/**
	 * Single-entry lists with this plan's label and number, passed to the results screen in the
	 * task's extras.
	 */
	private static ArrayList<String> myPlanArray,myPlanNoArray;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.loyality_form);
		// The caller's bundle supplies the PLAN_ADDED, AGE, NAME and PLAN_SPECIFIC values read by
		// the setup methods below.
		bundle = getIntent().getBundleExtra("bundle");
		
		
		plan_tv=(TextView)findViewById(R.id.plan_no_txtv);
		plan_tv.setText("816 (NEW BIMA BACHAT) ");
		plan=816;
		myPlanArray=new ArrayList<String>();
		myPlanNoArray=new ArrayList<String>();
		myPlanArray.add("816 (NEW BIMA BACHAT) ");
		myPlanNoArray.add("816");
		String path = "/data/data/" + this.getPackageName()+"/databases/";
		// The model is built first because the defaults, validator and premium calculator all take
		// it and share its state.
		planModel=new PlanModel(" RATES_SINGLE", "CRITICAL", "TRNBN", "CRITICAL_PWB", "SLRIDERMAS", "PLANS", "REBATE", path, plan);
		defVal=new ValuesPlan_175(getApplicationContext(), path, planModel);
		validator=new PlanValidator(getApplicationContext(), planModel, defVal);
		premiumCalculator=new PremiumCalculator(getApplicationContext(), defVal, planModel, validator);
		dateCalc=new DateCalc();
		medical_req=new MedicalReq();

		maturity=new GetMaturity(getApplicationContext(), path);
		// Order matters: initArrays fills arrAge for the age adapter built in initFields, and
		// listeners are attached only after every view has been found.
		initArrays();
		initFields();
		addListeners();
		enableDisabeAge(bundle);
		enableDisableButton(bundle);
	}

	private void initArrays() {
		
		minAge=defVal.getAgeMin();
		maxAge= defVal.getAgeMax();
		
		int k=0;
		// One entry per whole age, inclusive at both ends. Limits of 18 and 65 give 48 strings,
		// "18" through "65".
		arrAge= new String[maxAge-minAge+1]; 
		for(int i=minAge;i<=maxAge;i++)
		{
			arrAge[k] = String.valueOf(i);
			k++;
		}
	}

	private void initFields() {
		img_info=(ImageView)findViewById(R.id.info_imageView);
		chkContinuation=(CheckBox)findViewById(R.id.conti_cb);
		spinnerAge = (Spinner)findViewById(R.id.age_spinner);
		spinnerAgeExtra = (Spinner)findViewById(R.id.age_ex_spinner);
		spinnerTerm = (Spinner)findViewById(R.id.term_spinner);; 
		spinnerPPT= (Spinner)findViewById(R.id.ppt_spinner);
		spinnerPreCount= (Spinner)findViewById(R.id.nop_spin);
		spinnerMode= (Spinner)findViewById(R.id.mode_spinner);
		spinnerAPYear= (Spinner)findViewById(R.id.year_spin);
		spinnerPWB = (Spinner)findViewById(R.id.pwb_cir_spinner);
		spinnerStlmnt = (Spinner)findViewById(R.id.stlmnt_spinner);
		spinnerSumOption= (Spinner)findViewById(R.id.sumOption_spinner);
		sumHead_tv=(TextView)findViewById(R.id.sum_txtv);
		adapterAge = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,arrAge);
		adapterAge.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		ArrayAdapter<String> adapterPlanMode = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,defVal.getPlanModes());
		adapterPlanMode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		initPPTSpinner();
		
		spinnerAge.setAdapter(adapterAge);
		spinnerMode.setAdapter(adapterPlanMode);
		
		// The model starts with the first listed mode, matching the mode spinner's initial
		// selection.
		planModel.setMode(defVal.getPlanModes()[0]);
		txtDate= (EditText)findViewById(R.id.dob_eTxt);
		dateBtn= (ImageButton)findViewById(R.id.datePic);
		txtName= (EditText)findViewById(R.id.name_etxt);
		txtSumAssured= (EditText)findViewById(R.id.sum_etxt);
		linLayoutTax=(LinearLayout)findViewById(R.id.tax_ll);
		etTax=(EditText)findViewById(R.id.tax_edit_text);
		// Default tax text; getTax reads it back and gives 0 if the field is cleared.
		etTax.setText(String.valueOf(30));
		
		loyality=(EditText)findViewById(R.id.Loyality_etxt);
		loyality.setTextColor(Color.BLACK);
		loyality.setText("35");
		txtSumDAB= (EditText)findViewById(R.id.dab_etxt);
		txtSumDAB.setTextColor(Color.BLACK);
		txtSumDAB.setText("0");
		txtSumCIR= (EditText)findViewById(R.id.cir_etxt);
		txtSumCIR.setTextColor(Color.BLACK);
		txtSumTR= (EditText)findViewById(R.id.tr_etxt);
		txtSumTR.setTextColor(Color.BLACK);
		txtBonus= (EditText)findViewById(R.id.bonus_etxt);
		txtBonus.setText("0");
		txtFab= (EditText)findViewById(R.id.fab_etxt);
		txtFab.setText("0");
		// The checkbox takes no focus, so tapping it leaves focus, and any pending blur
		// validation, on the current field.
		chkContinuation.setFocusable(false);
		chkContinuation.setFocusableInTouchMode(false);
		btnPreview= (Button)findViewById(R.id.preview_btn);
		btnBack = (Button)findViewById(R.id.button1);
	}

	private void addListeners() {
		// Each watcher keeps its own view so afterTextChanged can tell which field changed.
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
		txtDate.setOnFocusChangeListener(this);
		dateBtn.setOnClickListener(this);
		img_info.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnPreview.setOnClickListener(this);
		// Touch listeners only recolour the buttons; the click listener still does the work.
		btnBack.setOnTouchListener(this);
		btnPreview.setOnTouchListener(this);
		chkContinuation.setOnClickListener(this);
	}
	
	/**
	 * Returns the current plan to the caller only when the sum, age and term-rider checks have
	 * passed. Otherwise a toast asks for correction and the activity stays open.
	 */
	private void goBack() {
		// Clearing focus fires onFocusChange for the field being edited, so its value is validated
		// before the checks below.
		if(focusedView!=null)
			focusedView.clearFocus();
		planModel.setPpt(getPpt());
		planModel.setAgeExtra(getExtraAge());
		Intent intent=new Intent();
		Bundle bundle=new Bundle();
		BIMData dataBundle = new BIMData();
		
		if(planModel.isSAValidated()&&planModel.isAgeValidated()&&planModel.isTRValidated()&&getAge()!=0&&getSumAssured()!=0)
		{
			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());
			// A CIR sum below the minimum resets the calculator before its premiums are copied
			// into the record.
			if (getCIRSum() < defVal.getCIRMin())
			{
				premiumCalculator.resetPremiumCalculator();
			}
			initBundle(dataBundle);
			bundle.putSerializable("bim", dataBundle);
			intent.putExtra("bundle", bundle);
			// The record travels under "bim" inside a "bundle" extra, with RESULT_CANCELED as the
			// result code.
			setResult(RESULT_CANCELED, intent);
			finish();
		}
		else
		{
			Toast.makeText(getApplicationContext(), "Some values are Invalid.Enter right values.", 0).show();
		}
	}

	/**
	 * Uses the same checks as goBack, but keeps the record in premiumData and hands it to WSTask
	 * instead of returning it.
	 */
	private void getPreview() {
		if(focusedView!=null)
			focusedView.clearFocus();
		planModel.setPpt(getPpt());
		planModel.setAgeExtra(getExtraAge());
		// Called here so medical_reqired is set before the task reads it in doInBackground.
		getMedicalReq();
		Intent intent=new Intent();
		Bundle bundle=new Bundle();
		BIMData dataBundle = new BIMData();
		
		if(planModel.isSAValidated()&&planModel.isAgeValidated()&&planModel.isTRValidated()&&getAge()!=0&&getSumAssured()!=0)
		{
			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());
			initBundle(dataBundle);
		
			BIMData.setTaxLimit(45000);
			
			premiumData = new ArrayList<BIMData>();
			premiumData.add(dataBundle);
			
			// The task is attached before execute because onPreExecute uses the activity to show
			// the dialog. Keeping it in wsTask lets onDestroy cancel it.
			WSTask task = new WSTask();
			task.attach(Si_816.this);
			wsTask = task;
			task.execute();
		}
		else
		{
			Toast.makeText(getApplicationContext(), "Some values are Invalid.Enter right values.", 0).show();
		}
	}
	

	/**
	 * Copies the inputs and the calculator's current premiums into the record. The rider premium
	 * is the rider plus RWB premiums rounded to a whole number, so 120.4 plus 30.3 gives 151.
	 * Bonus is always 0 and FAB comes from the defaults, not from the form fields.
	 */
	private void initBundle(BIMData dataBundle2)
	{
		
		planModel.setSumCIR(0);
		planModel.setSumDAB(0);
		dataBundle2.setLoyality(getLoyality());
		dataBundle2.setName(getName());
		dataBundle2.setStrDate(getDate());
		dataBundle2.setAge(getAge());
		dataBundle2.setPlan(getPlan());
		dataBundle2.setTerm(getTerm());
		dataBundle2.setPpt(getPpt());
		dataBundle2.setMode(getMode());
		dataBundle2.setSumAssured((int) getSumAssured());
		dataBundle2.setBasicPremium(premiumCalculator.getBasicPremium());
		
		int riderPrem=0;
		riderPrem=(int) Math.round(premiumCalculator.getRiderPremium()+premiumCalculator.getPremiumRWB());
		dataBundle2.setRiderPremium(riderPrem);
		dataBundle2.setTotalPremium(premiumCalculator.getTotalPremium());
		dataBundle2.setSubYearPremium(premiumCalculator.getSubYearPremium());
		dataBundle2.setAdvPreContinuation(planModel.isAdvPreContinuation());
		dataBundle2.setAdvPreYr(planModel.getAdvPreYear());
		dataBundle2.setAdvPreCount(planModel.getAdvPreCount());
		dataBundle2.setBonus(0);
		dataBundle2.setFab(defVal.getFab());
		dataBundle2.setStlmntYr(getStlmntYr());
		dataBundle2.setSumDAB((int) planModel.getSumDAB());
		dataBundle2.setSumTR((int) planModel.getSumTR());
		// setTax is called on the class, so the tax is not stored per record.
		BIMData.setTax(getTax());
		dataBundle2.setModeFactor(modeFactor);
		dataBundle2.setDabAgeMax(defVal.getDABAgeMax());
		dataBundle2.setDabAgeMin(defVal.getDABAgeMin());
		dataBundle2.setCirAgeMax(defVal.getCIRAgeMax());
		dataBundle2.setCirAgeMin(defVal.getCIRAgeMin());
		dataBundle2.setTrAgeMax(defVal.getTRAgeMax());
		dataBundle2.setTrAgeMin(defVal.getTRAgeMin());
		dataBundle2.setDabPremium((int) CustomMath.round(premiumCalculator.getPremiumDAB(), 0));
		dataBundle2.setCirPremium((int) CustomMath.round(premiumCalculator.getPremiumCIR(), 0));
		dataBundle2.setTrPremium((int) CustomMath.round(premiumCalculator.getPremiumTermRider(), 0));
	}

	private void getMedicalReq() {
		medical_reqired = medical_req.MedicalRequirements(String.valueOf(getSumAssured()),String.valueOf(getSumAssured()),String.valueOf(getAge()),String.valueOf(getAge()));
		// A result of at most one character is replaced by "N/A" so the preview always carries
		// some text.
		if(medical_reqired.length()<=1)
		{
			medical_reqired="N/A";
		}
	}


	private void initPPTSpinner()
	{
		// PPT has the single option "1". The same array goes to the defaults so they agree with
		// the spinner.
		String[] arrPPT = {"1"};
		defVal.setPpt(arrPPT);
		
		ArrayAdapter<String> adapterPPT = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,arrPPT);
		adapterPPT.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPPT.setAdapter(adapterPPT);
	}
	
	/**
	 * Rebuilt on each age change: the defaults recompute their term list and a new adapter
	 * replaces the old one.
	 */
	private void initTermSpinner()
	{
		defVal.setTerms();
		String[] arrTerm=defVal.getTerms();
		ArrayAdapter<String> adapterTerm = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,arrTerm);
		adapterTerm.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTerm.setAdapter(adapterTerm);
	}
	
	/**
	 * Maps a mode name, ignoring case, to the fraction of a year per instalment and the
	 * instalments per year; Quarterly gives 0.25 and 4. Monthly, Monthly ECS and SSS all give 1/12
	 * and 12. An unmatched name keeps the previous values, which are still pushed to the model.
	 */
	private void setModeYears(String mode)
	{
		if(mode.equalsIgnoreCase("Yearly"))
		{
			years=1.0;
			modeFactor=1;
		}
		else if(mode.equalsIgnoreCase("Half Yearly"))
		{
			years=0.5;
			modeFactor=2;
		}
		else if(mode.equalsIgnoreCase("Quarterly"))
		{
			years=0.25;
			modeFactor=4;
		}
		else if(mode.equalsIgnoreCase("Monthly"))
		{
			years=1.0/12.0;
			modeFactor=12;
		}
		else if(mode.equalsIgnoreCase("Monthly ECS"))
		{
			years=1.0/12.0;
			modeFactor=12;
		}
		else if(mode.equalsIgnoreCase("SSS"))
		{
			years=1.0/12.0;
			modeFactor=12;
		}
		planModel.setModeYears(years);
	}
	
	/**
	 * When PLAN_ADDED is set, the age and name from the bundle are preselected and both fields are
	 * locked. Otherwise both stay editable.
	 */
	private void enableDisabeAge(Bundle bundle2)
	{
		boolean enabled=bundle2.getBoolean("PLAN_ADDED");
		if(enabled)
		{
			try {
				int age=bundle2.getInt("AGE");
				ArrayAdapter<String> adapter=(ArrayAdapter<String>)spinnerAge.getAdapter(); 
				int spinnerPosition = adapter.getPosition(String.valueOf(age)); 
				
				spinnerAge.setSelection(spinnerPosition);
				txtName.setText(bundle2.getString("NAME"));
				} catch (Exception e) {
				e.printStackTrace();
			} 
			
		}
		spinnerAge.setEnabled(!enabled);
		txtName.setEnabled(!enabled);
		txtName.setFocusable(!enabled);
		txtName.setFocusableInTouchMode(!enabled);
	}
	
    /**
     * In plan-specific mode the back button is hidden and the preview button and tax row are
     * shown. Otherwise the layout's own visibility is left as it is.
     */
    private void enableDisableButton(Bundle bundle2) {
	    if(bundle.getBoolean("PLAN_SPECIFIC"))
	    {
	    	btnBack.setVisibility(View.GONE);
	    	btnPreview.setVisibility(View.VISIBLE);
	    	linLayoutTax.setVisibility(View.VISIBLE);
	    }
	}
    
	private void enableDisableCIR(boolean enable)
	{
		
		txtSumCIR.setEnabled(false);		
		txtSumCIR.setFocusable(false);
		txtSumCIR.setFocusableInTouchMode(false);
	
	}
	/**
	 * Enabling covers focus too, so a disabled field can be neither typed in nor reached by focus.
	 */
	private void enableDisableTR(boolean enable) {
		
		txtSumTR.setEnabled(enable);		
		txtSumTR.setFocusable(enable);
		txtSumTR.setFocusableInTouchMode(enable);
		
	}
	private void enableDisableDAB(boolean enable) {
		
		txtSumDAB.setEnabled(false);
		txtSumDAB.setFocusable(false);
		txtSumDAB.setFocusableInTouchMode(false);
		
	}
	
	
	/**
	 * Returns today's date as day/month/year without zero padding. Calendar months start at 0,
	 * hence the +1.
	 */
	public String getDate()
	{
		Calendar c = GregorianCalendar.getInstance(); 
		 
		int date=c.get(c.DATE);
		int month=(c.get(c.MONTH)+1);
		int year=c.get(c.YEAR);
		return date + "/" + month + "/" + year;
	}
	/**
	 * Validates only when the sum has changed and a term is chosen. On failure, focus goes back to
	 * the sum field. On success, the rider fields are enabled per the model, DAB and CIR are
	 * marked valid, TR is validated only when enabled with a nonzero sum, and the FAB value is
	 * refreshed. oldSumAssured changes only on success, so a rejected sum is checked again next
	 * time.
	 */
	private void validateSumAssured()
	{
		long sumAssured=getSumAssured();
		if(oldSumAssured!=sumAssured&&spinnerTerm.getSelectedItem()!=null)
		{
			validator.validateSumAssured(sumAssured);
			if(!planModel.isSAValidated())
			{
				// Posted so the focus request runs after the current focus change finishes.
				txtSumAssured.post(new Runnable() {

					@Override
					public void run() {
						txtSumAssured.requestFocus();		
					}
				});
			}
			else
			{
				if(getSumAssured() < defVal.getTRMin())
					enableDisableTR(false);
					enableDisableDAB(planModel.isEnableDAB());	
					enableDisableTR(planModel.isEnableTR());
					enableDisableCIR(planModel.isEnableCIR());
					planModel.setFABColumn(sumAssured);
					planModel.setDABValidated(true);
					if(txtSumTR.isEnabled()&&getTRSum()!=0)
					{
						validator.validateTR(getTRSum());
					}
					else
					{
						planModel.setTRValidated(true);
					}
					planModel.setCIRValidated(true);
					setFABValue();	
				oldSumAssured=sumAssured;
			}
		}
		else if(oldSumAssured==sumAssured)
		{
			
			planModel.setSAValidated(true);
		}
		
	}
	/**
	 * Both this method and setFABValue reset the defaults' cached value before reading it, so the
	 * field shows a recomputed figure.
	 */
	private void setBonusValue()
	{
		defVal.resetBonus();
		int bonus=defVal.getBonus();
		txtBonus.setText(String.valueOf(bonus));
	}
	private void setFABValue()
	{
		defVal.resetFab();
		int fab=defVal.getFab();
		txtFab.setText(String.valueOf(fab));
	}
	/**
	 * Runs the age check, then refreshes the DAB, TR and CIR fields' enabled state from the model
	 * while carrying their validated flags over unchanged.
	 */
	private void validateAge() {
		validator.validateAge(getAge());
		
	
			enableDisableDAB(planModel.isEnableDAB());	
			boolean flag=planModel.isDABValidated();
			planModel.setDABValidated(flag);
	
	
			flag=planModel.isTRValidated();
			enableDisableTR(planModel.isEnableTR());	
			planModel.setTRValidated(flag);
			
	
			flag=planModel.isCIRValidated();
			enableDisableCIR(planModel.isEnableCIR());	
			planModel.setCIRValidated(flag);
			
}
	/**
	 * Checks the CIR sum. Failure returns focus to the field, and success records the sum as the
	 * last accepted value. A zero sum also puts the PWB spinner back on its first item, matching
	 * the rule in onItemSelected that PWB needs a CIR sum.
	 */
	private void validateCIR() {
		long sum=getCIRSum();
		validator.validateCIR(sum);
		if(!planModel.isCIRValidated())
		{
			txtSumCIR.post(new Runnable() {

				@Override
				public void run() {
					txtSumCIR.requestFocus();		
				}
			});
		}
		else if(oldSumCIR!=sum&&planModel.isCIRValidated())
		{
			
			oldSumCIR=sum;
		}
		if(sum==0)
		{
			spinnerPWB.setSelection(0);
		}
		
	}
	/**
	 * Follows the validateCIR pattern for the DAB sum: refocus on failure, remember the value on
	 * success.
	 */
	private void validateDAB() {
		long sum=getDABSum();
		validator.validateDAB(sum);
		if(!planModel.isDABValidated())
		{
			txtSumDAB.post(new Runnable() {

				@Override
				public void run() {
					txtSumDAB.requestFocus();		
				}
			});
		}
		else if(oldSumDab!=sum&&planModel.isDABValidated())
		{
		
			oldSumDab=sum;
		}
	}
	/**
	 * Follows the same pattern for the term-rider sum, which goBack and getPreview require to be
	 * validated.
	 */
	private void validateTR() {
		long sum=getTRSum();
		validator.validateTR(sum);
		if(!planModel.isTRValidated())
		{
			txtSumTR.post(new Runnable() {

				@Override
				public void run() {
					txtSumTR.requestFocus();		
				}
			});
		}
		else if(oldSumTR!=sum&&planModel.isTRValidated())
		{
			oldSumTR=sum;
		}
	}
	
	
	/**
	 * One watcher per sum field; any edit clears that field's validated flag so the value is
	 * checked again on blur.
	 */
	class MyTextWatcher implements TextWatcher{

		private View view;

		public MyTextWatcher(View view) {
			this.view=view;
		}
		@Override
		public void afterTextChanged(Editable s) {
			if(view.getId()==txtSumAssured.getId())
			{
				// Editing the sum assured invalidates it and resets the derived sum to the
				// Long.MIN_VALUE marker. CalculateSumAssured later derives a real value when the
				// field loses focus or a button is pressed.
				planModel.setSAValidated(false);
				sumAssured=Long.MIN_VALUE;
				isSumInitlized=true;
				if(getSumAssured()>=defVal.getSumAssuredMin())
				{
					validateSumAssured();
				}
			}
			else if(view.getId()==txtSumDAB.getId())
			{
				// Text "0" leaves the flag as it is, so zeroes written by code do not force
				// revalidation.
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
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {

		}

	}
	
	
	public int getPlan() {
		return plan;
	}
	public String getMode() {
		return spinnerMode.getSelectedItem().toString();
	}
	public int getTax() {		
		// Empty or non-numeric tax text gives 0, as in the rider getters.
		int tax = 0;
		try {
			tax = Integer.parseInt(etTax.getText().toString());
		} catch (NumberFormatException e) {
		}
		return tax;
	}
	/**
	 * The age spinner holds only numeric strings from arrAge, so its selection parses directly.
	 */
	public int getAge() {
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}
	public String getExtraAge() {
		return spinnerAgeExtra.getSelectedItem().toString();
	}
	/**
	 * Looks the field up again by id; empty text gives an empty name.
	 */
	private String getName()
	{
		EditText etxt= (EditText)findViewById(R.id.name_etxt);
		String name = "";
		if(etxt.getText() != null){
			name=etxt.getText().toString();
		}
		return name;
	}
	/**
	 * Empty or non-numeric loyalty text gives 0.
	 */
	private int getLoyality()
	{
		EditText etxt= (EditText)findViewById(R.id.Loyality_etxt);
		int loyal=0;
		try
		{
			loyal=Integer.parseInt(etxt.getText().toString());
		}
		catch(Exception e){}
		return loyal;
	}
	/**
	 * Each rider getter gives 0 for empty or non-numeric text, so a cleared field counts as no
	 * rider.
	 */
	private long getDABSum()
	{
		long sum=0;
		try
		{
			sum=Long.parseLong(txtSumDAB.getText().toString());
		}
		
		catch(Exception e){}
		return sum;
	}
	private long getTRSum()
	{
		long sum=0;
		try
		{
			sum=Long.parseLong(txtSumTR.getText().toString());
		}
		catch(Exception e){}
		return sum;
	}
	private long getCIRSum()
	{
		long sum=0;
		try
		{
			sum=Long.parseLong(txtSumCIR.getText().toString());
		}
		catch(Exception e){}
		return sum;
	}
	
	/**
	 * PPT, term and settlement year parse the selected spinner text and need a selected item.
	 */
	private int getPpt() {
		return Integer.parseInt(spinnerPPT.getSelectedItem().toString());
	}
	private int getTerm()
	{
		return Integer.parseInt(spinnerTerm.getSelectedItem().toString());
	}
	/**
	 * Bonus and FAB read the displayed fields, which setBonusValue and setFABValue fill, giving 0
	 * for text that will not parse. The maturity conversion in CalculateSumAssured uses both.
	 */
	private int getBonus() {
		int bonus=0;
		try
		{
			bonus=Integer.parseInt(txtBonus.getText().toString());
		}
		catch(Exception e)
		{}
		return bonus;
	}
	private int getFAB() {
		int fab=0;
		try
		{
			fab=Integer.parseInt(txtFab.getText().toString());
		}
		catch(Exception e)
		{}
		return fab;
	}
	private int getStlmntYr() {
		return Integer.parseInt(spinnerStlmnt.getSelectedItem().toString());
	}
	
	
	private void setDABValue(String sum)
	{
		txtSumDAB.setText("0");
	}
	/**
	 * Writes the model's TR sum back into the field when it gains focus after passing validation.
	 */
	private void setTRValue(String sum)
	{
		
		txtSumTR.setText(sum);
	}
	private void setCIRValue(String sum)
	{
		txtSumCIR.setText("0");
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_plan_details, menu);
		return true;
	}
	
	
	
	/**
	 * Plan details open with the plan number as a string extra; the home icon acts like the back
	 * key.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle item selection
		switch(item.getItemId())
		{
		case R.id.plan_details :
			Intent intent= new Intent(getBaseContext(), PlanDetailActivity.class);
			Bundle b= new Bundle();
			b.putString("plan", String.valueOf(plan));
			intent.putExtras(b);
			startActivity(intent);
			break;
		case android.R.id.home:
			onBackPressed();		// to close activity on back button pressed on Action Bar home icon Click
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	
	/**
	 * Back and preview first check the typed birth date against the age limits. If the sum is not
	 * yet validated, it is derived from the entry first, so pressing a button straight after
	 * typing still uses the new value.
	 */
	@Override
	public void onClick(View v) {
		
		if(v.getId()==btnBack.getId())
		{
			
			if(Utilities.isDateValidate(plan, getDateOfBirth(), minAge, maxAge))
			{
				if(planModel.isSAValidated())
				{
					goBack();
				}
				else
				{
					CalculateSumAssured();
					goBack();
				}
			}
			else
			{
				Toast.makeText(getApplicationContext(),
						"Please select age between " + String.valueOf(minAge) + " to "
								+ String.valueOf(maxAge), Toast.LENGTH_SHORT)
						.show();
			}
		}
		else if(v.getId()==chkContinuation.getId())
		{
			// The checkbox writes its state straight into the model, and initBundle copies it from
			// there into the record.
			if(chkContinuation.isChecked())
			{
				planModel.setAdvPreContinuation(true);					
			}
			else
			{
				planModel.setAdvPreContinuation(false);
			}
		}
		else if(v.getId()==img_info.getId())
		{
			Intent intent= new Intent(getBaseContext(), PlanInfoDetails.class);
			Bundle b= new Bundle();
			b.putString("plan", String.valueOf(plan));
			intent.putExtras(b);
			startActivity(intent);
		}
		else if(v.getId()==btnPreview.getId())
		{

			if(Utilities.isDateValidate(plan, getDateOfBirth(), minAge, maxAge))
			{
				if(planModel.isSAValidated())
				{
					getPreview();
				}
				else
				{
					CalculateSumAssured();
					getPreview();
				}
			}
			else
			{
				Toast.makeText(getApplicationContext(),
						"Please select age between " + String.valueOf(minAge) + " to "
								+ String.valueOf(maxAge), Toast.LENGTH_SHORT)
						.show();
			}
		}
		else if(v.getId()==dateBtn.getId())
		{
			// Opens the date dialog that onCreateDialog builds for this id.
			showDialog(DATE_DIALOG_ID);
		}
	}
	
	/**
	 * Losing focus validates a field, and gaining focus records it in focusedView. The sum field
	 * is converted only once the age is valid. A rider field that regains focus after passing
	 * validation is refilled from the model.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		
		if(v.getId()==txtSumAssured.getId())
		{
			if(!hasFocus&&planModel.isAgeValidated())
			{
				CalculateSumAssured();
			}
			else if(hasFocus)
			{
				focusedView=txtSumAssured;
			}
		}
		else if(v.getId()==txtSumDAB.getId())
		{
			if(!hasFocus)
			{
				validateDAB();
			}
			else if(hasFocus)
			{
				if(planModel.isDABValidated())
				{
					setDABValue(String.valueOf(planModel.getSumDAB()));
				}
				if(planModel.isDABValidated())
				{
					setDABValue(String.valueOf(planModel.getSumDAB()));
				}
				focusedView=txtSumDAB;
			}
		}
		else if(v.getId()==txtSumTR.getId())
		{
			if(!hasFocus)
			{
				validateTR();
			}
			else if(hasFocus)
			{
				if(planModel.isTRValidated())
				{
					setTRValue(String.valueOf(planModel.getSumTR()));
				}
				focusedView=txtSumTR;
			}
		}
		else if(v.getId()==txtSumCIR.getId())
		{
			if(!hasFocus)
			{
				validateCIR();
			}
			else if(hasFocus)
			{
				if(planModel.isCIRValidated())
				{
					setCIRValue(String.valueOf(planModel.getSumCIR()));
				}
				focusedView=txtSumCIR;
			}
		}
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {

		if(parent.getId()==spinnerMode.getId())
		{
			mode=getMode();
			planModel.setMode(mode);
			// Mode years are updated only after a term is chosen; setModeYears sets the per-year
			// factor used by the premium conversion.
			if(oldMode!=mode&&spinnerTerm.getSelectedItem()!=null)
			{
				setModeYears(getMode());
				oldMode=mode;
			}
		}
		else if(parent.getId()==spinnerTerm.getId())
		{
			// A new term refreshes bonus and FAB and enables the TR and CIR fields only where the
			// validator allows them. A rider that does not apply is zeroed before being disabled.
			term = getTerm();
			planModel.setTerm(term);
			setBonusValue();
			setFABValue();			
			
				if(validator.isTRApplicable())
				{
					enableDisableTR(true);
					txtSumAssured.clearFocus();
				}
				else
				{
					txtSumTR.setText("0");
					enableDisableTR(false);
				}
				if(validator.isCIRApplicable())
				{
					enableDisableCIR(true);
				}
				else
				{
					txtSumCIR.setText("0");
					enableDisableCIR(false);
				}
			
			if(oldTerm!=term)
			{
				oldTerm=term;
			}
			
		}
		else if(parent.getId()==spinnerPWB.getId())
		{
			// PWB is accepted only with a nonzero CIR sum. Choosing YES without one moves the
			// spinner back to its first item and leaves the flag false.
			boolean flag=false;
			if(spinnerPWB.getSelectedItem().toString().equalsIgnoreCase("YES"))
			{
				if(getCIRSum()==0)
				{
					spinnerPWB.setSelection(0);
				}
				else
				{
					flag=true;
				}
			}
			
			planModel.setChkPWBSelected(flag);
			
		}
		else if(parent.getId()==spinnerAge.getId())
		{
			// An age change sets the model's age, reruns the age checks and rebuilds the term
			// list.
			planModel.setAge(getAge());
			validateAge();
			initTermSpinner();
			
		}
		else if(parent.getId()==spinnerSumOption.getId())
		{
			setSumOption();
		}
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	
	
	private String getSumOptionValue()
	{
		return spinnerSumOption.getSelectedItem().toString();
	}
	
	
	/**
	 * Relabels the sum heading by whether the option text contains Sum, Premium or Maturity. It
	 * then clears the entry and sets the derived sum to 0, so a value entered under the old option
	 * is not reused.
	 */
	private void setSumOption()
	{
		if(getSumOptionValue().contains("Sum"))
		{
			sumHead_tv.setText(getResources().getString(R.string.sum_assured));
		}
		else if(getSumOptionValue().contains("Premium"))
		{
			sumHead_tv.setText(getResources().getString(R.string.premium));
		}
		else if(getSumOptionValue().contains("Maturity"))
		{
			sumHead_tv.setText(getResources().getString(R.string.maturity_amnt));
		}
		txtSumAssured.setText("");
		setSumAssured(0);
	}
	
	
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returning false leaves the keyboard action to the default handling.
		return false;
	}
	
	
	/**
	 * Turns the pressed button red on press and black on release; returning false lets the click
	 * still be delivered.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		if(v.getId()==btnBack.getId())
		{
			if(event.getAction()==MotionEvent.ACTION_DOWN)
			{
				btnBack.setTextColor(Color.RED);
			}
			else if(event.getAction()==MotionEvent.ACTION_UP)
			{
				btnBack.setTextColor(Color.BLACK);
			}
		}
		else if(v.getId()==btnPreview.getId())
		{
			if(event.getAction()==MotionEvent.ACTION_DOWN)
			{
				btnPreview.setTextColor(Color.RED);
			}
			else if(event.getAction()==MotionEvent.ACTION_UP)
			{
				btnPreview.setTextColor(Color.BLACK);
			}
		}
		return false;
	}
	
	private long getSumAssured() {
		return sumAssured;
	}
	private void setSumAssured(long sumAssured) {
		this.sumAssured = sumAssured;
	}
	/**
	 * Raw number typed in the sum field, whatever the selected option means by it; empty or
	 * non-numeric text gives 0.
	 */
	private long getEnteredSum() {
		long sum=0;
		try
		{
			sum=Long.parseLong(txtSumAssured.getText().toString());
		}
		catch(Exception e){}
		return sum;
	}
	
	
	/**
	 * Converts the entry into a sum assured per the selected option and validates it. Sum uses the
	 * entry as is. Premium multiplies the instalment by the mode factor to get a yearly figure, so
	 * 2500 Quarterly gives 10000, and asks the calculator for the matching sum. Maturity asks
	 * GetMaturity for the sum from the amount, term, bonus and FAB. A derived sum at or below the
	 * minimum is raised to it.
	 */
	private void CalculateSumAssured()
		{

			if (getSumOptionValue().contains("Sum"))// Case: Sum Assured
			{
				setSumAssured(getEnteredSum());
				validateSumAssured();
			}
			else if (getSumOptionValue().contains("Premium"))// Case: Premium
			{
				long enteredPremium = 0;
				String selectedMode = getMode();
				// Mode "All" is converted as yearly, with factor 1.
				if (selectedMode.equalsIgnoreCase("All"))
				{
					setModeYears("Yearly");
					planModel.setMode("Yearly");
				}
				else
				{
					setModeYears(getMode());
					planModel.setMode(getMode());
				}
				planModel.setPpt(getPpt());
				enteredPremium=getEnteredSum()*modeFactor;
				planModel.setEntered_sum(enteredPremium);
				
				long basicSum = premiumCalculator.calculateReverseSum();
				if (basicSum <= defVal.getSumAssuredMin())
				{
					basicSum = defVal.getSumAssuredMin();
				}
				setSumAssured(basicSum);// Setting Sum Assured
				validateSumAssured();
			}
			else if (getSumOptionValue().contains("Maturity"))// Case: Maturity
			{
				long sum = maturity.getSumFromMaturity(plan, getEnteredSum(),
						getTerm(), getBonus(), getFAB());

				if(sum<=defVal.getSumAssuredMin())
				{
					sum=defVal.getSumAssuredMin();
				}

				setSumAssured(sum);
				validateSumAssured();
			}
			// Runs for every option after the sum is set, so FAB matches the final sum.
			planModel.setFABColumn(getSumAssured());
			setFABValue();
		
		
	}
	
	public ArrayList<BIMData> getPremiumData()
	{
		return premiumData;
	}
	
	/**
	 * Builds one row per record selected for preview: a 1-based index, date, age, plan, term/PPT
	 * such as "12/1", mode, sum, premiums, DAB and TR sums, and second premium. Any exception ends
	 * the loop and returns the rows built so far.
	 */
	private ArrayList<String[]> getTotalPlanDetails() {

		ArrayList<String[]> totalPlans = new ArrayList<String[]>();
		try {
			for (int i = 0; i < premiumData.size(); i++) {

				if (premiumData.get(i).isPreviewSelected()) {

					totalPlans.add(new String[] {
							String.valueOf(i + 1),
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
							String.valueOf(premiumData.get(i).getSecondPremium()) });
				}
			}
		} catch (Exception e) {
		}
		return totalPlans;
	}
	
	
	private String getDateOfBirth()
	{
		return txtDate.getText().toString();
	}
	// Listener For Selected Date 
	private DatePickerDialog.OnDateSetListener datePickerListener 
	                = new DatePickerDialog.OnDateSetListener() {

	
	// Called When User Select A Date From The DatePickerDialog
	@Override
	public void onDateSet(DatePicker view, int selectedYear,
								int selectedMonth, int selectedDay) 
	{
		
		year = selectedYear;
		month = selectedMonth;
		day = selectedDay;
		
		String year1 = String.valueOf(year);
		String month1 = String.valueOf(month + 1);
		String day1 = String.valueOf(day);
		// The picker's month is 0-based, so month < 9 means month+1 has one digit; month 2 becomes
		// "03" and day 5 becomes "05".
		if (month < 9) {
			month1 = "0" + month1;
		}
		if (day < 10) {
			day1 = "0" + day1;
		}
		
		// Set Selected Date in Text box
		txtDate.setText(day1 + "/" + month1 + "/" + year1);
		// The chosen birth date then drives the age spinner.
		getProperAge();
	}
};
  

	@Override
	protected Dialog onCreateDialog(int id) 
	{
	
	// Only the date dialog id is handled, and its picker opens at today's date. Any other id
	// returns null.
	switch (id) 
		{
		case DATE_DIALOG_ID:
		
		// create a new DatePickerDialog showing today's date
		Calendar c = Calendar.getInstance();
		int year1 = c.get(Calendar.YEAR);
		int month1 = c.get(Calendar.MONTH);
		int day1 = c.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog dp = new DatePickerDialog(this,
				datePickerListener, year1, month1, day1);
		return dp;
		}
		return null;
}


	/**
	 * Computes the age for the typed birth date and selects it in the age spinner. An age outside
	 * the limits only shows a toast before the selection is attempted.
	 */
	private void getProperAge() {
		String age =dateCalc.getCurrentAge(plan, getDateOfBirth());
		if(Integer.parseInt(age) < minAge || Integer.parseInt(age) > maxAge){
			Toast.makeText(getApplicationContext(),
					"Please select age between " + String.valueOf(minAge) + " to "
							+ String.valueOf(maxAge), Toast.LENGTH_SHORT)
					.show();
		}
		spinnerPos = adapterAge.getPosition(age);
		spinnerAge.setSelection(spinnerPos);
	}

	
	@Override
	protected void onDestroy() {
		if (wsTask != null) {
			// cancel(false) lets running work end on its own but runs onCancelled instead of
			// onPostExecute, so no results screen is started after this activity is gone.
			wsTask.cancel(false);
		}
		if (myPd_ring != null && myPd_ring.isShowing()) {
			myPd_ring.dismiss();
		}
		myPd_ring = null;
		super.onDestroy();
	}

	/**
	 * Static so it reaches the activity only through the attached field; onCancelled detaches it
	 * to drop that reference.
	 */
	public static class WSTask extends AsyncTask<Void, Integer, Void>
	{
		private Si_816 activity = null;
		public void attach(Si_816 activity) 
		{
			this.activity = activity;
		}
		public void detach()
		{
			this.activity = null;
		}

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
		
			// Shown on the UI thread before the work starts; the static field lets onPostExecute
			// and onDestroy dismiss it.
			myPd_ring = ProgressDialog.show(activity, "Please wait", "Calculation in Process....", true);
			myPd_ring.setCancelable(true);
			myPd_ring.setInverseBackgroundForced(true);
		}

		@Override
		protected Void doInBackground(Void... params) {
		
			
			// Runs on a background thread. The calculation fills the intent, and any error text it
			// returns is kept for onPostExecute.
			Intent intent = new Intent(activity, IdeaMixActivity.class);
			this.intent = intent;
			exception = calculatePreviewData(activity, intent);
			
			Bundle bb = new Bundle();
			bb.putStringArrayList("planlist", myPlanArray);
			bb.putStringArrayList("planNolist", myPlanNoArray);
			bb.putString("medical", medical_reqired);
			bb.putString("agntCpy", "true");
			// The plan rows and plan lists ride along with the calculated model to the results
			// screen.
			intent.putExtra("plansDetails", activity.getTotalPlanDetails());
			intent.putExtra("bundle", bb);
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);
			// Back on the UI thread, an error text is shown as an alert; otherwise the results
			// screen opens.
			isFinished = true;
			myPd_ring.dismiss();
			if (exception != null)
			{
				CustomAlert.getAlert(exception, activity);
			}
			else
			{
				activity.startActivity(intent);
			}
		}
		@Override
		protected void onCancelled()
		{
			super.onCancelled();
			detach();
		}
		/**
		 * Null means the calculation succeeded; otherwise it holds the message to show.
		 */
		private String exception = null;
		private Intent intent = null;
		private boolean isFinished;
		public boolean isFinished()
		{
			return isFinished;
		}
		public void setFinished()
		{
			isFinished = true;
		}
	}
	/**
	 * Returns null on success and a message otherwise. With no records it asks for full details.
	 * Otherwise it runs the calculator over the records with a model built from the first record's
	 * name and age, and a positive status puts that model into the intent under "bun". Any other
	 * status asks the user to correct the values.
	 */
	private static String calculatePreviewData(Si_816 activity, Intent intent)
	{
		if (activity.getPremiumData().isEmpty() == false)
		{
			
			Bundle bundle = new Bundle();
			IdeaMixModel model = new IdeaMixModel(activity.getPremiumData().get(0).getName(),
					activity.getPremiumData().get(0).getAge());
			String path = "/data/data/" + activity.getPackageName() + "/databases/";
			// Kept in a static field, so the latest calculator outlives this call.
			calculator = new IdeaMixCalculator(activity.getApplicationContext(),
					path, activity.getPremiumData(), model);
			int status = calculator.calculateSpecificPlan();
			if (status > 0)
			{

					bundle.putSerializable("model", model);
					intent.putExtra("bun", bundle);
					return null;
			}
			else
			{
				return "Please Correct your Values.";
			}
		}
		else
		{
			return "Please Fill Full Details for Plan Presentation!";
		}
	}
}
