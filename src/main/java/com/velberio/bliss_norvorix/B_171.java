/*
 * Collects the inputs for plan 171 in a form, checks them and returns them to the calling screen
 * as a serialized BIMData. onCreate builds one PlanModel and shares it with the defaults,
 * validator and premium calculator. Validation results travel as flags on that model: the
 * validator sets them, the text watchers clear them on each edit, and goBack reads them. Amount
 * fields are validated when they lose focus, and spinner selections push age, term, mode and PWB
 * choices into the model. goBack refuses to finish until sum assured and age are flagged valid.
 */
package com.velberio.bliss_norvorix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import default_values.DefaultValues;
import default_values.ValuesPlan_14;

import norvorix.BIMData;

import java.util.Calendar;
import java.util.GregorianCalendar;

import fenbetec.PlanModel;
import fenbetec.PlanValidator;
import fenbetec.PremiumCalculator;

import util.CustomMath;

/**
 * Implements five listener interfaces. onTouch and onEditorAction return false, so they never
 * consume an event; only focus, item-selected and click events change state.
 */
public class B_171 extends Activity implements View.OnFocusChangeListener,AdapterView.OnItemSelectedListener,View.OnTouchListener,View.OnClickListener,TextView.OnEditorActionListener{

	private DefaultValues defVal_171;
	private Spinner spinnerAge;
	private Spinner spinnerTerm;
	private Spinner spinnerPPT;
	private Spinner spinnerMode;
	private Spinner spinnerAPYear;
	private Spinner spinnerPreCount;
	private Spinner spinnerPWB;
	private TextView plan_tv;

	private CheckBox chkContinuation;
	private String[] arrAge;
	
	private EditText txtSumAssured;
	private EditText loyality;
	private EditText txtName;
	private EditText txtSumDAB;
	private EditText txtSumCIR;
	private EditText txtSumTR;
	private EditText txtBonus;
	private EditText txtFab;
	protected boolean isSumInitlized;
	private Button btnBack;
	
	private PremiumCalculator premiumCalculator;
	private int plan;
	private Bundle bundle;
	/**
	 * The old* values start at -1 or empty, meaning nothing has been accepted yet. They let
	 * validation skip work when a value has not changed since it was last accepted.
	 */
	private long oldSumAssured = -1;
	private int oldTerm = -1;
	private int term = 0;
	private long oldSumDab = -1;
	private long oldSumTR = -1;
	private long oldSumCIR = -1;
	private String oldMode = "";
	private PlanModel planModel;
	private PlanValidator validator;
	private String mode;
	/**
	 * Long.MIN_VALUE marks the cached sum assured as empty. getSumAssured refills it, and the
	 * sum-assured watcher empties it again on each edit.
	 */
	private long sumAssured = Long.MIN_VALUE;
	/**
	 * years and modeFactor start at the Yearly values (1 and 1) and change only in setModeYears.
	 */
	private double years = 1;
	/**
	 * Holds the last amount field that gained focus. goBack clears its focus so that field's
	 * focus-loss validation runs before the flags are read.
	 */
	private View focusedView;
	private int modeFactor = 1;
	
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.loyality_form);
    	// The incoming "bundle" extra supplies PLAN_ADDED, AGE and NAME to enableDisabeAge.
    	bundle = getIntent().getBundleExtra("bundle");
    	
    	plan_tv = (TextView)findViewById(R.id.plan_no_txtv);
    	plan_tv.setText("171 (BIMA NIVESH-2005)");
    	plan = 171;
    	
    	String databasePath = "/data/data/" + this.getPackageName() + "/databases/";
    	// This single PlanModel instance is passed to the defaults, validator and calculator
    	// below, so the flags the validator sets are the ones this activity reads.
    	planModel = new PlanModel(" RATES_SINGLE","CRITICAL","TRNBN","CRITICAL_PWB","SLRIDERMAS","PLANS","REBATE",databasePath,plan);
    	defVal_171 = new ValuesPlan_14(this.getApplicationContext(), databasePath, planModel);
    	validator = new PlanValidator(this.getApplicationContext(), planModel, defVal_171);
    	premiumCalculator = new PremiumCalculator(this.getApplicationContext(), defVal_171, planModel,validator);
    	
    	// The order matters. initFields builds the age adapter from arrAge, addListeners needs the
    	// views found in initFields, and enableDisabeAge selects an entry in the finished age
    	// adapter.
    	initArrays();
    	initFields();
    	addListeners();
    	enableDisabeAge(bundle);
    	
        
    }
    /**
     * When a plan was already added, restores the earlier age and name and locks both fields. An
     * exception during restoring is only printed, and the fields are still locked.
     */
    private void enableDisabeAge(Bundle bundle){
    	boolean isPlanAdded = bundle.getBoolean("PLAN_ADDED");
    	if(isPlanAdded){
    		try{
	    		int age = bundle.getInt("AGE");
				ArrayAdapter mAdapter = (ArrayAdapter)spinnerAge.getAdapter();
				int spinnerPosition = mAdapter.getPosition(String.valueOf(age));
				spinnerAge.setSelection(spinnerPosition);
				txtName.setText(bundle.getString("NAME"));
			}catch(Exception e){
				e.printStackTrace();
			}
    	}
    	
    	spinnerAge.setEnabled(!isPlanAdded);
    	txtName.setEnabled(!isPlanAdded);
		txtName.setFocusable(!isPlanAdded);
		txtName.setFocusableInTouchMode(!isPlanAdded);
    }
	private void initArrays(){
    	
    	// Fills one string per age from min to max inclusive. For example, min 18 and max 20 give
    	// 3 rows: "18", "19", "20".
    	int ageMin = defVal_171.getAgeMin();
    	int ageMax = defVal_171.getAgeMax();
    	int totalRows =  ageMax - ageMin + 1;
    	arrAge = new String[totalRows];
    	
    	for(int i=0,j=ageMin;j<=ageMax;i++,j++){
    		arrAge[i] = String.valueOf(j);
    	}
    	
    }
    
    private void initFields()
    {
    	txtName = (EditText)findViewById(R.id.name_etxt);
    	txtSumAssured = (EditText) findViewById(R.id.sum_etxt);
    	 // Loyalty is preset to 70, and getLoyality parses it back when the result is built.
    	 loyality = (EditText)findViewById(R.id.Loyality_etxt);
    	 loyality.setTextColor(Color.BLACK);
    	 loyality.setText("70");
    	txtSumDAB =	(EditText) findViewById(R.id.dab_etxt);
    	txtSumDAB.setTextColor(Color.BLACK);
    	txtSumCIR = (EditText) findViewById(R.id.cir_etxt);
    	txtSumCIR.setTextColor(Color.BLACK);
    	txtSumTR = (EditText) findViewById(R.id.tr_etxt);
    	txtSumTR.setTextColor(Color.BLACK);
    	txtBonus =  (EditText) findViewById(R.id.bonus_etxt);
    	// Bonus and FAB show 0 until a term selection fills them in.
    	txtBonus.setText("0");
    	txtFab =  (EditText) findViewById(R.id.fab_etxt);
    	txtFab.setText("0");
    	spinnerAge = (Spinner)findViewById(R.id.age_spinner);
    	spinnerTerm = (Spinner)findViewById(R.id.term_spinner);
    	
    	spinnerPPT = (Spinner)findViewById(R.id.ppt_spinner);
    	
    	spinnerPreCount = (Spinner)findViewById(R.id.nop_spin);
    	spinnerMode = (Spinner) findViewById(R.id.mode_spinner);
    	spinnerAPYear = (Spinner) findViewById(R.id.year_spin);
    	spinnerPWB = (Spinner)findViewById(R.id.pwb_cir_spinner);
    	chkContinuation = (CheckBox) findViewById(R.id.conti_cb);
    	
    	ArrayAdapter<String> aa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrAge);
    	ArrayAdapter<String> aaMode = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, defVal_171.getPlanModes());
    	aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	aaMode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	
    	// The term spinner gets no adapter here. It is filled by initTermSpinner when an age is
    	// selected.
    	initPPTSpinner();
    	spinnerAge.setAdapter(aa);
    	spinnerMode.setAdapter(aaMode);
    	// Gives the model a mode before any mode selection event arrives.
    	planModel.setMode(defVal_171.getPlanModes()[0]);
    	
    	// A checkbox that cannot take focus means tapping it does not pull focus from an amount
    	// field and trigger that field's validation.
    	chkContinuation.setFocusable(false);
    	chkContinuation.setFocusableInTouchMode(false);
    	
    	btnBack = (Button)findViewById(R.id.button1);
    	
    }
    
    private void addListeners(){
    	
    	// Each watcher stores its own view, so one class serves all four amount fields.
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
    	txtSumAssured.setOnFocusChangeListener(this);
    	txtSumDAB.setOnFocusChangeListener(this);
    	txtSumTR.setOnFocusChangeListener(this);
    	txtSumCIR.setOnFocusChangeListener(this);
    	btnBack.setOnClickListener(this);
    	chkContinuation.setOnClickListener(this);
    }
	
	/**
	 * Clearing focus first fires onFocusChange(false) for the last edited field, so its value is
	 * validated before the flags below are tested.
	 */
	private void goBack(){
		if(focusedView != null)
			focusedView.clearFocus();
		
		planModel.setPpt(getPpt());
		Intent intent= new Intent();
		Bundle bundle = new Bundle();
		BIMData bim = new BIMData();
		// Needs both model flags set plus a nonzero age and sum. Otherwise a toast is shown and
		// the screen stays open.
		if(!planModel.isSAValidated()||!planModel.isAgeValidated()||getAge()==0||getSumAssured()==0){
			Toast.makeText(getApplicationContext(), "Some values are Invalid.Enter right values.",Toast.LENGTH_SHORT).show();
		}else{
			// The rider sums are copied into the model before premiums are read for the result.
			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());
			
			if(getCIRSum() < defVal_171.getCIRMin()){
				premiumCalculator.resetPremiumCalculator();
			}
			
			initBundle(bim);
			
			bundle.putSerializable("bim", bim);
			intent.putExtra("bundle",bundle);
			
			// The result carries BIMData under "bim", inside the "bundle" extra, with
			// RESULT_CANCELED as the result code.
			setResult(RESULT_CANCELED,intent);
			finish();
		}
	
	}
	
	public int getPlan(){
		return plan;
	}
	
	public String getMode(){
		return spinnerMode.getSelectedItem().toString();
	}
	
	public int getAge(){
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}
	
	/**
	 * Looks the name view up again by id and returns an empty string when its text is null.
	 */
	private String getName(){
		EditText et = (EditText)findViewById(R.id.name_etxt);
		if(et.getText()!=null)
			return et.getText().toString();
		else
			return "";
	}
	
	/**
	 * Returns 0 when the text does not parse, for example when the field is empty.
	 */
	private int getLoyality(){
		EditText et = (EditText)findViewById(R.id.Loyality_etxt);
		int value = 0;
    	  try{
    		  value = Integer.parseInt(et.getText().toString());
    	  }catch(Exception e){	  
    	  }
    	  return value;
		
	}
	
	/**
	 * Parses only when the cache is empty. Text that does not parse, such as "", stores 0, and
	 * that 0 is returned until the next edit clears the cache.
	 */
	private long getSumAssured(){
		
		if(sumAssured == Long.MIN_VALUE){
			try{
				sumAssured = Long.parseLong(txtSumAssured.getText().toString());
			}catch(Exception e){
				sumAssured = 0;
			}
		}
		
		return sumAssured;
	}
	
	/**
	 * Unlike sum assured, the DAB, TR and CIR sums are parsed fresh on each call and fall back to
	 * 0.
	 */
	private long getDABSum(){
    	try{
  		  return Long.parseLong(txtSumDAB.getText().toString());
    	}catch(Exception e){
    		return 0;
    	}
      
    }
    
    private long getTRSum(){
    	try{
  		  return Long.parseLong(txtSumTR.getText().toString());
    	}catch(Exception e){
    		return 0;
    	}
      
    }
    
    private long getCIRSum(){
    	try{
    	  return Long.parseLong(txtSumCIR.getText().toString());
        }catch(Exception e){
        	return 0;
        }
        
    }

    /**
     * The PPT spinner holds only "1", so this returns 1.
     */
    private int getPpt()
    {
    	return Integer.parseInt(spinnerPPT.getSelectedItem().toString());
    }
    
    private int getTerm()
    {
    	return Integer.parseInt(spinnerTerm.getSelectedItem().toString());
    }
    
    private void initBundle(BIMData bim){
		// The model's CIR and DAB sums are zeroed before copying, so the sumDAB written below is
		// 0.
		planModel.setSumCIR(0);
		planModel.setSumDAB(0);
		

		bim.setLoyality(getLoyality());
    	bim.setName(getName());
    	bim.setStrDate(getDate());
    	bim.setAge(getAge());
    	bim.setPlan(getPlan());
    	bim.setTerm(getTerm());
    	bim.setPpt(getPpt());
    	bim.setMode(getMode());
    	// The long sum is cast to int. A sum above 2147483647 does not fit in that cast.
    	bim.setSumAssured((int)getSumAssured());
    	bim.setBasicPremium(premiumCalculator.getBasicPremium());
    	// Adds the rider and RWB premiums and rounds to the nearest whole number, for example
    	// 120.4 + 30.3 = 150.7, which becomes 151.
    	bim.setRiderPremium((int) Math.round(premiumCalculator.getRiderPremium()+premiumCalculator.getPremiumRWB()));
    	bim.setTotalPremium(premiumCalculator.getTotalPremium());
    	bim.setAdvPreContinuation(planModel.isAdvPreContinuation());
    	bim.setAdvPreYr(planModel.getAdvPreYear());
    	bim.setAdvPreCount(planModel.getAdvPreCount());
    	// The bonus sent is fixed at 70, whatever the bonus field shows.
    	bim.setBonus(70);
    	bim.setFab(defVal_171.getFab());
    	bim.setSumDAB((int)planModel.getSumDAB());
    	bim.setSumTR((int)planModel.getSumTR());
    	// Tax is set on the BIMData class itself, not on this instance, so it is shared by every
    	// BIMData.
    	BIMData.setTax(getTax());
    	// Holds the factor from the last setModeYears call, or 1 if no mode has been applied.
    	bim.setModeFactor(modeFactor);
    	bim.setDabAgeMax(defVal_171.getDABAgeMax());
    	bim.setDabAgeMin(defVal_171.getDABAgeMin());
    	bim.setCirAgeMax(defVal_171.getCIRAgeMax());
    	bim.setCirAgeMin(defVal_171.getCIRAgeMin());
    	bim.setTrAgeMax(defVal_171.getTRAgeMax());
    	bim.setTrAgeMin(defVal_171.getTRAgeMin());
    	bim.setDabPremium((int) CustomMath.round(premiumCalculator.getPremiumDAB(),0));
    	bim.setCirPremium((int) CustomMath.round(premiumCalculator.getPremiumCIR(),0));
    	bim.setTrPremium((int) CustomMath.round(premiumCalculator.getPremiumTermRider(),0));
    	
    }
    
    private void initPPTSpinner(){
    	// The only PPT offered is 1, and the same array is stored in the defaults.
    	String[] ppt = new String[]{"1"};
    	defVal_171.setPpt(ppt);
    	ArrayAdapter<String> pptAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,  ppt);
    	pptAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	spinnerPPT.setAdapter(pptAdapter);
    }
    
    /**
     * Reloads the defaults' terms and rebuilds the term adapter for the current age. Any exception
     * is swallowed, leaving the previous adapter in place.
     */
    private void initTermSpinner(){
    	
    	try{
    		
    		defVal_171.setTerms();
    		String[] terms;
    		
    		// above age 65 only a 5 year term is offered
    		if(getAge()>65){
    			terms = new String[1];
    			terms[0] = "5";
    			ArrayAdapter<String> termAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, terms);
    	        termAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	        spinnerTerm.setAdapter(termAdapter);
    		}else{
    			terms = defVal_171.getTerms();
    			ArrayAdapter<String> termAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, terms);
    	        termAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	        spinnerTerm.setAdapter(termAdapter);
    		}
    	}catch(Exception e){
    		e.getMessage();
    	}
    }
    /**
     * years is the fraction of a year covered by one installment, and modeFactor is the number of
     * installments per year. Half Yearly gives 0.5 and 2; Monthly, Monthly ECS and SSS each give
     * 1/12 (about 0.0833) and 12. A mode not listed keeps the previous values, which still reach
     * the model.
     */
    private void setModeYears(){
		String sMode = spinnerMode.getSelectedItem().toString();
		
		if(sMode.equalsIgnoreCase("Yearly")){
			years = 1;
			modeFactor = 1;
		}else if(sMode.equalsIgnoreCase("Half Yearly")){
			years = 0.5;
			modeFactor = 2;
		}else if(sMode.equalsIgnoreCase("Quarterly")){
			years = 0.25;
			modeFactor = 4;
		}else if(sMode.equalsIgnoreCase("Monthly")){
			years = (0.08333333333333333);
			modeFactor = 12;
		}else if(sMode.equalsIgnoreCase("Monthly ECS")){
			years = (0.08333333333333333);
			modeFactor = 12;
		}else if(sMode.equalsIgnoreCase("SSS")){
			years = (0.08333333333333333);
			modeFactor = 12;
		}
		
		planModel.setModeYears(years);
		
	}
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		
		return false;
	}
	
	@Override
	public void onClick(View v) {
		
		if(v.getId()==btnBack.getId()){
			goBack();
		}
		
		else if(v.getId()==chkContinuation.getId()){
			// Keeps the model's continuation flag equal to the checkbox state after each tap.
			if(chkContinuation.isChecked()){
				planModel.setAdvPreContinuation(true);
			}else{
				planModel.setAdvPreContinuation(false);
			}
		}
				
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		if(view.getId()==txtSumAssured.getId()){// Selecting Sumassured 
			
			// Sum assured is validated on focus loss only once age is validated. Gaining focus
			// just records the view.
			if(!hasFocus && planModel.isAgeValidated())// if sumassured is out of focus
				validateSumAssured();
				else if(hasFocus){
					focusedView=txtSumAssured;
				}
		}else if(view.getId()==txtSumDAB.getId()){// Selecting DAB 
			if(!hasFocus)// if DAB is out of focus
			validateDAB();
			else if(hasFocus){
				focusedView=txtSumDAB;
				// setDABValue and setCIRValue write "0", which their watchers ignore. TR writes
				// the model's sum back, and a nonzero sum clears the TR flag through its watcher,
				// so leaving the field revalidates it.
				if(planModel.isDABValidated())
				setDABValue(String.valueOf(planModel.getSumDAB()));
			}
			
			
		}else if(view.getId()==txtSumTR.getId()){// Select TR
			if(!hasFocus)// if TR is out of focus
			validateTR();
			else if(hasFocus){
				focusedView=txtSumTR;
				if(planModel.isTRValidated())
				setTRValue(String.valueOf(planModel.getSumTR()));
			}
			
		}else if(view.getId()==txtSumCIR.getId()){// Select CIR
			if(!hasFocus)// if CIR is out of focus
			validateCIR();	
			else if(hasFocus){
				focusedView= txtSumCIR;
				if(planModel.isCIRValidated())
				setCIRValue(String.valueOf(planModel.getSumCIR()));
			}
			
			
		}
	}
	
	private void setDABValue(String value){
		// Writes "0" whatever value is passed.
		txtSumDAB.setText("0");
	}
	
	private void setTRValue(String value){
		txtSumTR.setText(value);
	}
	
	private void setCIRValue(String value){
		txtSumCIR.setText("0");
	}
	
	// CIR stays disabled whatever the flag says
	private void enableDisableCIR(boolean flag){
		txtSumCIR.setEnabled(false);
		txtSumCIR.setFocusable(false);
		txtSumCIR.setFocusableInTouchMode(false);
	}
	
	private void enableDisableTR(boolean flag){
		txtSumTR.setEnabled(flag);
		txtSumTR.setFocusable(flag);
		txtSumTR.setFocusableInTouchMode(flag);
	}
	
	// DAB stays disabled whatever the flag says
	private void enableDisableDAB(boolean flag){
		txtSumDAB.setEnabled(false);
		txtSumDAB.setFocusable(false);
		txtSumDAB.setFocusableInTouchMode(false);
	}
	
	
	/**
	 * Builds day/month/year without zero padding. Calendar.MONTH counts from 0, so month index 2
	 * on day 5 gives "5/3/" followed by the year.
	 */
	public String getDate(){
		Calendar now = GregorianCalendar.getInstance();
		 int day = now.get(Calendar.DAY_OF_MONTH);
		 int month = now.get(Calendar.MONTH);
		 month=month+1;
		 int year = now.get(Calendar.YEAR);
		 String date = day +"/"+ month+"/"+year;
		return date;
	}
	
	private void validateSumAssured(){
		
		long  sumAssured= getSumAssured();
		
		// Validates only when the sum differs from the last accepted one and a term is selected.
		// With no term the flag stays false, so goBack refuses to finish.
		if(oldSumAssured!=sumAssured){
		
			if(spinnerTerm.getSelectedItem()!=null){
				validator.validateSumAssured(sumAssured);
				
				if(!planModel.isSAValidated()){
					// Posting defers requestFocus until the current focus change has finished,
					// which sends the user back to the rejected field.
					txtSumAssured.post(new Runnable() {
						public void run() {
							txtSumAssured.requestFocus();
						}
					});
				}else{
					if(getSumAssured()<defVal_171.getTRMin())
						enableDisableTR(false);
					
					enableDisableDAB(planModel.isEnableDAB());
					enableDisableTR(planModel.isEnableTR());
					enableDisableCIR(planModel.isEnableCIR());
					
					// After a valid sum, the FAB column follows the new sum, the three rider flags
					// are set to valid and the FAB field is refreshed.
					planModel.setFABColumn(sumAssured);
					planModel.setDABValidated(true);
					planModel.setTRValidated(true);
					planModel.setCIRValidated(true);
					setFABValue();
					oldSumAssured = sumAssured;
				}
			}
			
		}else if(oldSumAssured == sumAssured){
			planModel.setSAValidated(true);
		}
		
	}
	
	private void setBonusValue(){
		// The bonus is reset in the defaults before it is read back and shown.
		defVal_171.resetBonus();
		int bonus = defVal_171.getBonus();
		txtBonus.setText(String.valueOf(bonus));
	}
	
	private void setFABValue(){
		defVal_171.resetFab();
		int fab =  defVal_171.getFab();
		txtFab.setText(String.valueOf(fab));
	}
	private void validateAge(){
		
		// The validator updates the age flag and the rider enable flags. The fields then follow
		// those enable flags, and the rider flags are read and written back unchanged.
		validator.validateAge(getAge());
        enableDisableDAB(planModel.isEnableDAB());
		
		boolean isDABValidated = planModel.isDABValidated(); 
		planModel.setDABValidated(isDABValidated);
		boolean isTRValidated = planModel.isTRValidated(); 
		enableDisableTR(planModel.isEnableTR());
		planModel.setTRValidated(isTRValidated);
		boolean isCIRValidated = planModel.isCIRValidated(); 
		enableDisableCIR(planModel.isEnableCIR());
		planModel.setCIRValidated(isCIRValidated);
		
	}
	
	private void validateCIR(){
		
		long cirSum= getCIRSum();
			// The CIR sum is checked on each focus loss, without comparing it to the last value. A
			// rejected value puts focus back on the field.
			validator.validateCIR(cirSum);
			if(!planModel.isCIRValidated()){
				txtSumCIR.post(new Runnable() {
					public void run() {
						txtSumCIR.requestFocus();
					}
				});
			}else if(oldSumCIR!=cirSum && planModel.isCIRValidated()){
				oldSumCIR = cirSum;
				
			}
			
			// A zero CIR sum resets PWB to its first entry, matching the rule in the PWB handler.
			if(cirSum==0){
				spinnerPWB.setSelection(0);
			}
		
	}
	
	private void validateDAB(){
		
		long dabSum= getDABSum();
			// Checks DAB on each focus loss. A rejected value gets focus back, and an accepted one
			// is stored as the last accepted DAB sum.
			validator.validateDAB(dabSum);
			if(!planModel.isDABValidated()){
				txtSumDAB.post(new Runnable() {
					public void run() {
							txtSumDAB.requestFocus();
					}
				});
				
			}else if(oldSumDab!=dabSum && planModel.isDABValidated()){
				oldSumDab = dabSum;
			}
		
	}
	
	private void validateTR(){
		
		long trSum= getTRSum();
			// Checks TR on each focus loss. A rejected value gets focus back, and an accepted one
			// is stored as the last accepted TR sum.
			validator.validateTR(trSum);
			if(!planModel.isTRValidated()){
				txtSumTR.post(new Runnable() {
					public void run() {
							txtSumTR.requestFocus();
					}
				});
				
			}else if((oldSumTR!=trSum && planModel.isTRValidated())){
				oldSumTR = trSum;
			}
		
	}
	
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		
		if(parent.getId()==spinnerMode.getId()){
			mode = getMode();
			// The model gets each mode selection. setModeYears runs only once a term exists; until
			// then oldMode is not updated, so the next selection tries again.
			planModel.setMode(mode);
			
			if(oldMode != mode){
				
				if(spinnerTerm.getSelectedItem()!=null)
				{
					setModeYears();
					oldMode = mode;
				}
			}
		}
		
		else if(parent.getId()==spinnerTerm.getId()){
			term = getTerm();
			planModel.setTerm(term);
			
			// A new term refreshes bonus and FAB and asks the validator which riders apply. Riders
			// that do not apply are set to "0" and locked; the watchers ignore "0", so their flags
			// are left as they were.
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
		}
		else if(parent.getId()==spinnerPWB.getId()){
			// The flag is true only when YES is chosen and the CIR sum is nonzero. Choosing YES
			// with a zero CIR sum snaps the spinner back to position 0.
			boolean flag = false;
			// PWB can only be chosen when a CIR sum is entered
			if(spinnerPWB.getSelectedItem().toString().equalsIgnoreCase("YES")){
				
				if(getCIRSum()==0){
					spinnerPWB.setSelection(0);
				}else{
					flag = true;
				}	
			}
			planModel.setChkPWBSelected(flag);
		}
		
		else if(parent.getId()==spinnerAge.getId()){
			// The age goes to the model and is validated. The term list is then rebuilt because
			// ages above 65 get a different list.
			planModel.setAge(getAge());
						
			validateAge();
			
			initTermSpinner();
		}
		
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// DO Nothing
		
	}

	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		
		return false;
	}
	
	/**
	 * Clears a field's validation flag on each edit, so focus loss or goBack has to validate it
	 * again. For sum assured it also empties the cached sum. For the rider fields, text of exactly
	 * "0" keeps the flag, so zeroing a field in code does not force revalidation.
	 */
	class MyTextWatcher implements TextWatcher {
    	
    	private View view;
    	
    	public MyTextWatcher(View view){
    		this.view = view;
    	}
    	
    	@Override
    	public void afterTextChanged(Editable e) {
    		if(view.getId()==txtSumAssured.getId()){
    			planModel.setSAValidated(false);
    			sumAssured=Long.MIN_VALUE;
    			isSumInitlized = true;
    		}else if(view.getId()==txtSumDAB.getId()){
				 if(!txtSumDAB.getText().toString().equals("0")){
					 planModel.setDABValidated(false);
				 }
			}else if(view.getId()==txtSumTR.getId()){
				 if(!txtSumTR.getText().toString().equals("0")){
					 planModel.setTRValidated(false);
				}
			 }else if(view.getId()==txtSumCIR.getId()){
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
	
	/**
	 * Fixed at 10. initBundle stores it on the BIMData class.
	 */
	public int getTax(){
    	return 10;
    }
	 
	
}
