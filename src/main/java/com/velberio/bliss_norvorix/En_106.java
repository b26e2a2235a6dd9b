/*
 * Runs the data-entry form for plan 106. The user picks age, term, mode and premium-paying term
 * from spinners and types the sum assured and rider sums. Each change is pushed into one shared
 * PlanModel, which PlanValidator checks and flags and PremiumCalculator reads. Choices cascade: an
 * age selection refills the term spinner, and a term selection refills the PPT spinner and
 * refreshes bonus and FAB. Leaving a sum field validates it. goBack checks the validated flags,
 * packs everything into a BIMData inside a bundle, returns it to the calling activity and
 * finishes.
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

public class En_106 extends Activity implements View.OnFocusChangeListener,AdapterView.OnItemSelectedListener, View.OnTouchListener,View.OnClickListener,TextView.OnEditorActionListener {
	
	/**
	 * Plan-specific defaults such as the age range, modes, terms, PPT, bonus, FAB and rider
	 * minimums, read from the database at dbPath through the shared model.
	 */
	private DefaultValues defVal_14;
	private PremiumCalculator premiumCalculator;
	private PlanValidator validator;
	/**
	 * Shared state: this activity writes the selections into it, the validator sets its validated
	 * and enable flags on it, and goBack reads those flags.
	 */
	private PlanModel planModel;
	
	protected boolean isSumInitlized;
	/**
	 * sumAssured caches the parsed field, and Long.MIN_VALUE marks it as not yet parsed since the
	 * last edit. oldSumAssured holds the last value that passed validation, so an unchanged value
	 * is not validated again.
	 */
	private long oldSumAssured=-1, sumAssured=Long.MIN_VALUE;
	private int oldTerm=-1, term=0;
	private long oldSumDab=-1, oldSumTR=-1, oldSumCIR=-1;
	private String oldMode="";
	private String mode;
	private Bundle bundle;
	private String[] arrAge;
	
	private CheckBox chkContinuation;
	private Spinner spinnerAge,spinnerTerm, spinnerPPT, spinnerMode;
	private Spinner spinnerPreCount, //number of premium 
	spinnerAPYear, //advance premium years
	spinnerPWB;
	private EditText txtName, txtSumAssured, txtSumDAB, txtSumTR, txtSumCIR, txtBonus,txtFab;
	/**
	 * Fraction of a year per instalment and the number of instalments per year for the chosen
	 * mode; setModeYears always sets the two together.
	 */
	private double years=1;
	private int plan;
	private int modeFactor=1;
	/**
	 * Last sum field that gained focus. goBack clears its focus first so that field's focus-loss
	 * validation runs before the flags are read.
	 */
	private View focusedView;
	private Button btnBack;
	TextView plan_tv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form);
		// The caller's "bundle" extra; enableDisabeAge reads PLAN_ADDED, AGE and NAME from it.
		bundle =getIntent().getBundleExtra("bundle");
		plan_tv=(TextView)findViewById(R.id.plan_no_txtv);
		plan_tv.setText("106 (Jeevan Surabhi-15Year)");
		plan=106;
		
		//Initializations
		String packageName=getPackageName();
		String dbPath="/data/data/"+packageName+"/databases/";
		// The model is built first because the defaults, the validator and the calculator each
		// take the objects created before them.
		planModel=new PlanModel("RATES", "CRITICAL", "TR", "CRITICAL_PWB", "SLRIDERMAS", "PLANS", "REBATE", dbPath,plan);
		
		defVal_14=new ValuesPlan_14(getApplicationContext() ,dbPath ,planModel);
		validator=new PlanValidator(getApplicationContext(), planModel,defVal_14);
		premiumCalculator= new PremiumCalculator(getApplicationContext(), defVal_14,planModel,validator);
		// The order matters: initArrays needs the age range from the defaults, initFields needs
		// arrAge for the age adapter, addListeners needs the views, and enableDisabeAge needs the
		// age adapter already filled.
		initArrays();
		initFields();
		addListeners();
		enableDisabeAge(bundle);
	}
	
	private void initArrays() {
		int age_min=defVal_14.getAgeMin(), age_max=defVal_14.getAgeMax();
		// The range is inclusive: for example, a minimum of 18 and a maximum of 20 gives three
		// entries, "18", "19" and "20".
		int number_of_ages=age_max-age_min+1;
		int j=0;
		
		arrAge=new String[number_of_ages];
		while(age_min<=age_max){
			arrAge[j] = String.valueOf(age_min);
			age_min++;
			j++;
		}
		
	}

	private void initFields(){
		chkContinuation=(CheckBox)findViewById(R.id.conti_cb);
		spinnerAge=(Spinner)findViewById(R.id.age_spinner);
		spinnerTerm=(Spinner)findViewById(R.id.term_spinner);
		spinnerPPT=(Spinner)findViewById(R.id.ppt_spinner);
		spinnerPreCount=(Spinner)findViewById(R.id.nop_spin);
		spinnerMode=(Spinner)findViewById(R.id.mode_spinner);
		spinnerAPYear=(Spinner)findViewById(R.id.year_spin);
		spinnerPWB=(Spinner)findViewById(R.id.pwb_cir_spinner);
		// The PWB spinner starts disabled, and this class never calls setEnabled(true) on it.
		spinnerPWB.setEnabled(false);
		
		ArrayAdapter<String> spinnerArrayAdapter=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,arrAge);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		ArrayAdapter<String> modeAdapter= new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, defVal_14.getPlanModes());
		modeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		spinnerAge.setAdapter(spinnerArrayAdapter);

		spinnerMode.setAdapter(modeAdapter);
		
		
		txtName=(EditText)findViewById(R.id.name_etxt);
		txtSumAssured=(EditText)findViewById(R.id.sum_etxt);
		txtSumDAB=(EditText)findViewById(R.id.dab_etxt);
		txtSumDAB.setTextColor(Color.BLACK);
		txtSumCIR=(EditText)findViewById(R.id.cir_etxt);
		txtSumCIR.setTextColor(Color.BLACK);
		txtSumTR=(EditText)findViewById(R.id.tr_etxt);
		txtSumTR.setTextColor(Color.BLACK);
		txtBonus=(EditText)findViewById(R.id.bonus_etxt);
		// Bonus and FAB start at "0" so getBonus and getFAB parse a number even before a term is
		// chosen.
		txtBonus.setText("0");
		txtFab=(EditText)findViewById(R.id.fab_etxt);
		txtFab.setText("0");
		// The checkbox never takes focus, so tapping it leaves focus on the current sum field and
		// does not fire that field's focus-loss validation.
		chkContinuation.setFocusable(false);
		chkContinuation.setFocusableInTouchMode(false);
		
		btnBack=(Button)findViewById(R.id.button1);
		
	}
	
	
	private void addListeners(){
		
		// Each watcher clears the matching validated flag on edit, so the new value must be
		// validated again before goBack accepts it.
		txtSumAssured.addTextChangedListener(new MyTextWatcher(txtSumAssured));
		txtSumDAB.addTextChangedListener(new MyTextWatcher(txtSumDAB));
		txtSumTR.addTextChangedListener(new MyTextWatcher(txtSumTR));
		txtSumCIR.addTextChangedListener(new MyTextWatcher(txtSumCIR));
		
		spinnerTerm.setOnItemSelectedListener(this);
		spinnerMode.setOnItemSelectedListener(this);
		spinnerAPYear.setOnItemSelectedListener(this);
		spinnerPreCount.setOnItemSelectedListener(this);
		spinnerAge.setOnItemSelectedListener(this);
		
		// Losing focus on these two fields triggers validation in onFocusChange.
		txtSumAssured.setOnFocusChangeListener(this);
		txtSumDAB.setOnFocusChangeListener(this);
		
		btnBack.setOnClickListener(this);
		chkContinuation.setOnClickListener(this);
	}
	
	
	private void goBack(){
	
		// Clearing focus fires onFocusChange with hasFocus false, which validates any pending sum
		// before the flags below are checked.
		if(focusedView!=null)
			focusedView.clearFocus();
		
		planModel.setPpt(getPpt());
		Intent intent = new Intent();
		
		Bundle bundle=new Bundle();
		BIMData bimData=new BIMData();
		//Validations
		if(!(planModel.isSAValidated() && planModel.isAgeValidated() && planModel.isDABValidated() && getAge()!=0 && getSumAssured()!=0))
			Toast.makeText(getApplicationContext(),"Some values are Invalid.Enter right values.", Toast.LENGTH_SHORT).show();
		else{
			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());
			
			// If the CIR sum is below the plan's CIR minimum, the calculator is reset before its
			// premiums are copied.
			if(getCIRSum()<defVal_14.getCIRMin())
			{
				premiumCalculator.resetPremiumCalculator();
			}
			initBundle(bimData);
			bundle.putSerializable("bim", bimData);
			intent.putExtra("bundle", bundle);
			// The result is sent with RESULT_CANCELED, and the caller reads the data from the
			// "bundle" extra under the key "bim".
			setResult(RESULT_CANCELED, intent);
			finish();
		}
	}//goBack()
	
	private void initBundle(BIMData bimData){
		bimData.setName(getName());
		bimData.setStrDate(getDate());
		bimData.setAge(getAge());
		bimData.setPlan(getPlan());
		bimData.setTerm(getTerm());
		bimData.setPpt(getPpt());
		bimData.setMode(getMode());
		bimData.setSumAssured((int)getSumAssured());
		bimData.setBasicPremium(premiumCalculator.getBasicPremium());
		// The general rider premium and the RWB premium are added and then rounded to a whole
		// number; for example, 120.4 + 30.3 = 150.7 becomes 151.
		bimData.setRiderPremium((int)Math.round(premiumCalculator.getRiderPremium()+premiumCalculator.getPremiumRWB()));
		bimData.setTotalPremium(premiumCalculator.getTotalPremium());
		bimData.setAdvPreContinuation(planModel.isAdvPreContinuation());
		bimData.setAdvPreYr(planModel.getAdvPreYear());
		bimData.setAdvPreCount(planModel.getAdvPreCount());
		bimData.setBonus(getBonus());
		bimData.setFab(getFAB());
		bimData.setSumDAB((int)planModel.getSumDAB());
		bimData.setSumTR((int)planModel.getSumTR());
		// setTax is called on the BIMData class rather than on this instance, and it passes the
		// fixed value from getTax.
		BIMData.setTax(getTax());
		
		bimData.setModeFactor(modeFactor);
		
		//Riders
		bimData.setDabPremium((int)CustomMath.round(premiumCalculator.getPremiumDAB(),0));
		bimData.setCirPremium((int)CustomMath.round(premiumCalculator.getPremiumCIR(),0));
		bimData.setTrPremium((int)CustomMath.round(premiumCalculator.getPremiumTermRider(),0));
	}
	
	
	private void initPPTSpinner(){
		// The PPT list is recomputed first, so it reflects the term just stored in the model, and
		// only then read.
		defVal_14.setPpt();
		//PPT 
		String[] arrPPT=defVal_14.getPpt();

		//Set PPT
		ArrayAdapter<String> pptAdapter= new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, arrPPT);
		pptAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPPT.setAdapter(pptAdapter);	
	}
	private void initTermSpinner(){
		// The mode is pushed into the model first so setTerms works from the current mode. Giving
		// the spinner a new adapter then leads to a term selection, which onItemSelected handles
		// by refilling PPT.
		planModel.setMode(getMode());
		defVal_14.setTerms();
		
		String[] arrTerms=defVal_14.getTerms();
		//Set Terms
		ArrayAdapter<String> termsAdapter= new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,arrTerms );
		termsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTerm.setAdapter(termsAdapter);		
	}


	
	private void setModeYears(){
		// The display text is matched without regard to case; for example, "Quarterly" gives years
		// 0.25 and modeFactor 4. Text matching no branch leaves both values from the previous
		// choice.
		String strMode=spinnerMode.getSelectedItem().toString();
		if(strMode.equalsIgnoreCase("Yearly")){
			years=1;
			modeFactor=1;
		}else if(strMode.equalsIgnoreCase("Half Yearly")){
			years=0.5;
			modeFactor=2;
		}else if(strMode.equalsIgnoreCase("Quarterly")){
			years=0.25;
			modeFactor=4;
		}else if(strMode.equalsIgnoreCase("Monthly")){
			years=0.08333333333333333;
			modeFactor=12;
		}else if(strMode.equalsIgnoreCase("Monthly ECS")){
			years=0.08333333333333333;
			modeFactor=12;
		}else if(strMode.equalsIgnoreCase("SSS")){
			years=0.08333333333333333;
			modeFactor=12;
		}
		
		planModel.setModeYears(years);
	}
	
	private void enableDisabeAge(Bundle bundle){
		// When the caller marks a plan as already added, the age and name are copied from the
		// bundle and the fields are locked. Any error while doing this is printed and ignored.
		boolean planAdded=bundle.getBoolean("PLAN_ADDED");
		if(planAdded){
			try{
				int age=bundle.getInt("AGE");
				ArrayAdapter<String> adapter=(ArrayAdapter<String>)spinnerAge.getAdapter();
				int position=adapter.getPosition(String.valueOf(age));
				spinnerAge.setSelection(position);
				txtName.setText(bundle.getString("NAME"));
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		spinnerAge.setEnabled(!planAdded);
		txtName.setEnabled(!planAdded);
		txtName.setFocusable(!planAdded);
		txtName.setFocusableInTouchMode(!planAdded);
	}
	
	private void enableDisableCIR(boolean enable){

		txtSumCIR.setEnabled(false);
		txtSumCIR.setFocusable(false);
		txtSumCIR.setFocusableInTouchMode(false);
	}
	private void enableDisableTR(boolean enable){
	
		txtSumTR.setEnabled(false);
		txtSumTR.setFocusable(false);
		txtSumTR.setFocusableInTouchMode(false);
		
	}
	private void enableDisableDAB(boolean enable){
		// Enabled and focusable are set together, so a disabled field also cannot take focus and
		// run its validation.
		txtSumDAB.setEnabled(enable);
		txtSumDAB.setFocusable(enable);
		txtSumDAB.setFocusableInTouchMode(enable);
	}
	private void enableDisableAdvPre(){
		String mode=getMode();
		
		// Unlike setModeYears, this comparison is exact and case-sensitive. Only "YEARLY" and
		// "HALF YEARLY" allow advance premiums, and entering either one resets the advance premium
		// count to 0.
		if(mode.equals("YEARLY") || mode.equals("HALF YEARLY")){
			spinnerAPYear.setEnabled(true);
			spinnerPreCount.setEnabled(true);
			chkContinuation.setEnabled(true);
			planModel.setAdvPreCount(0);
		}else{
			
			spinnerAPYear.setEnabled(false);
			spinnerPreCount.setEnabled(false);
			chkContinuation.setEnabled(false);
		}
		
	}
	public String getDate() {
		Calendar calendar=GregorianCalendar.getInstance();
		int date,month,year;
		
		date=calendar.get(Calendar.DATE);
		// Calendar.MONTH counts from zero, so 1 is added. The result is not zero-padded, so a
		// one-digit day or month stays one digit.
		month=calendar.get(Calendar.MONTH);
		month=month+1;
		year=calendar.get(Calendar.YEAR);
		
		return date+"/"+month+"/"+year;
	}
	
	private void validateSumAssured(){

		long sumAssured=getSumAssured();
		
		// The sum is validated again only when it differs from the last accepted value and the
		// term spinner already has a selection.
		if(oldSumAssured!=sumAssured && spinnerTerm.getSelectedItem()!=null){
			validator.validateSumAssured(sumAssured);
			
			if(!planModel.isSAValidated()){
				// The focus request is posted so it runs after the current focus change has
				// finished, which returns the user to the rejected field.
				txtSumAssured.post(new Runnable(){
					@Override
					public void run(){
						txtSumAssured.requestFocus();
					}
				});
			}else{
				if(getSumAssured() < defVal_14.getTRMin())
					enableDisableTR(false);
				enableDisableDAB(planModel.isEnableDAB());
				enableDisableTR(planModel.isEnableTR());
				enableDisableCIR(planModel.isEnableCIR());
				// On success the FAB column is chosen from the sum, all three rider flags are set
				// as validated, and the FAB value is refreshed from the defaults.
				planModel.setFABColumn(sumAssured);
				
				planModel.setDABValidated(true);
				planModel.setTRValidated(true);
				planModel.setCIRValidated(true);
				setFABValue();
				oldSumAssured=sumAssured;
			}
		}else if(oldSumAssured==sumAssured)
			planModel.setSAValidated(true);
		
	}
	private void setBonusValue(){
		// The defaults are reset and read again, and the value is shown in txtBonus, which
		// getBonus parses later.
		defVal_14.resetBonus();
		int bonus=defVal_14.getBonus();
		txtBonus.setText(String.valueOf(bonus));
		
	}
	private void setFABValue(){
		defVal_14.resetFab();
		int fab=defVal_14.getFab();
		txtFab.setText(String.valueOf(fab));
	}
	

	private void validateAge(){

		// The validator sets the age flag and the rider enable flags on the model, and the DAB
		// field then follows its enable flag.
		validator.validateAge(getAge());
		enableDisableDAB(planModel.isEnableDAB());
		boolean isDABValidated=planModel.isDABValidated();
		planModel.setDABValidated(isDABValidated);
		
		boolean isTRValidated=planModel.isTRValidated();
		enableDisableTR(planModel.isEnableTR());
		planModel.setTRValidated(isTRValidated);
		
		boolean isCIRValidated=planModel.isCIRValidated();
		enableDisableCIR(planModel.isEnableCIR());
		planModel.setCIRValidated(isCIRValidated);
	}
	
	private void validateCIR() {
		long cirSum=getCIRSum();
		
		validator.validateCIR(cirSum);		
		if(!planModel.isCIRValidated()){
			txtSumCIR.post(new Runnable(){
				public void run(){
					txtSumCIR.requestFocus();
				}
			});
		}else{
			if(oldSumCIR!=cirSum){
				if (planModel.isCIRValidated()){
					oldSumCIR=cirSum;
				}	
			}
		}
		// A CIR sum of 0 resets the PWB spinner to its first item, in line with onItemSelected,
		// which refuses "YES" while CIR is 0.
		if(cirSum==0)
		{
			spinnerPWB.setSelection(0);
		}
		
	}

	
	private void validateDAB() {
		
		long dabSum=getDABSum();
		
		validator.validateDAB(dabSum);		
		if(!planModel.isDABValidated()){
			txtSumDAB.post(new Runnable(){
				public void run(){
					txtSumDAB.requestFocus();
				}
			});
		}else{
			if(oldSumDab!=dabSum){
				if (planModel.isDABValidated())
					oldSumDab=dabSum;
			}
		}
		
	}
	private void validateTR() {
		long trSum=getTRSum();
		
		validator.validateTR(trSum);		
		if(!planModel.isTRValidated()){
			txtSumTR.post(new Runnable(){
				public void run(){
					txtSumTR.requestFocus();
				}
			});
		}else{
			if(oldSumTR!=trSum){
				if (planModel.isTRValidated()){
					oldSumTR=trSum;
				}	
			}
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
	
	private String getName(){
		return txtName.getText()!=null?txtName.getText().toString():"";
	}
	private long getSumAssured(){
		// The text is parsed once per edit and the result is cached. Empty or non-numeric text
		// gives 0, which goBack rejects; for example, "250000" gives 250000 and "abc" gives 0.
		if(sumAssured==Long.MIN_VALUE){
			try{
				sumAssured=Long.parseLong(txtSumAssured.getText().toString());
			}catch(Exception e){
				sumAssured=0;
			}
		}
		return sumAssured;
	}
	
	
	private int getBonus(){	
		// Empty or non-numeric text gives 0. getFAB and the rider sum getters below behave the
		// same way.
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
	
	private long getDABSum(){
		long dabSum=0;
		try{
			dabSum = Long.parseLong(txtSumDAB.getText().toString());
		}catch(Exception e){ }
		return dabSum;
	}
	
	private long getTRSum(){
		long trSum =0;
		 
		try{
			 trSum= Long.parseLong(txtSumTR.getText().toString());
		}catch(Exception e){  }
		return trSum;
	}
	
	private long getCIRSum(){
		long cirSum=0;
		
		try{
			cirSum= Long.parseLong(txtSumCIR.getText().toString());
		}catch(Exception e){}
		
		return cirSum;
	}
	
	private int getPpt(){	
		// This needs the PPT spinner to have a selection and numeric items, or it throws.
		return Integer.parseInt(spinnerPPT.getSelectedItem().toString());
	}
	private int getTerm(){	
		return Integer.parseInt(spinnerTerm.getSelectedItem().toString());	
	}
	
	 
	
	private void setDABValue(String value){
		
		txtSumDAB.setText(value);
		
	}
	
	private void setTRValue(String value){
		
		txtSumTR.setText(String.valueOf(0));
		planModel.setSumTR(0);
	}
	
	private void setCIRValue(String value) {
		
		txtSumCIR.setText(String.valueOf(0));
		planModel.setSumCIR(0);
		
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==btnBack.getId())
			goBack();
		else if(v.getId()==chkContinuation.getId()){
			// The checkbox state is mirrored into the model, and initBundle later copies it into
			// BIMData.
			if(chkContinuation.isChecked())
				planModel.setAdvPreContinuation(true);
			else
				planModel.setAdvPreContinuation(false);
		}
		
	}//onClick 
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if(parent.getId()==spinnerMode.getId()){
			mode=getMode();	
			planModel.setMode(mode);
			// The mode is applied only once the term spinner has a selection. An age selection is
			// what fills that spinner.
			if(oldMode!=mode && spinnerTerm.getSelectedItem()!=null){
				setModeYears();
				enableDisableAdvPre();
				oldMode=mode;
			}
		}else if(parent.getId()==spinnerTerm.getId()){
			// The term goes into the model first because the PPT list, bonus and FAB are all
			// derived from it.
			this.term = getTerm(); 
			planModel.setTerm(term);
			initPPTSpinner();
			setBonusValue();
			setFABValue();
			// Applicability comes from the validator. A rider that does not apply has its field
			// set to "0", and the watcher does not clear a flag when the text is "0".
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
				enableDisableCIR(true);
			else
			{
				txtSumCIR.setText("0");
				enableDisableCIR(false);
			}
				 
			 
			if(oldTerm!=this.term){
				oldTerm=this.term;
			}	
		}
		else if (parent.getId()==spinnerPWB.getId()){
			boolean flag=false;
			// "YES" is accepted only when the CIR sum is nonzero. Otherwise the spinner snaps back
			// to its first item and the flag stays false.
			if(spinnerPWB.getSelectedItem().toString().equalsIgnoreCase("YES"))
			{
				if(getCIRSum()==0)
					spinnerPWB.setSelection(0);
				else
					flag=true;
			}
			planModel.setChkPWBSelected(flag);
		}
		else if(parent.getId()==spinnerAge.getId()){
			// The age is stored, validated and then used to refill the terms. That refill cascades
			// into the term branch above.
			planModel.setAge(getAge());
			validateAge();
			initTermSpinner();
		}
		
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(v.getId()==txtSumAssured.getId()){
			// The sum assured is validated on focus loss only after the age has passed validation.
			if(!hasFocus && planModel.isAgeValidated() ){
				validateSumAssured();				
			}else if(hasFocus){
				focusedView=txtSumAssured;
			}
		}
		else if(v.getId()==txtSumDAB.getId()){
			if(!hasFocus){
				validateDAB();
			}else if(hasFocus){
				
				// On focus gain, a DAB sum that is already validated is rewritten from the model's
				// value.
				if(planModel.isDABValidated())
					setDABValue(String.valueOf(planModel.getSumDAB()));
				
				
				focusedView=txtSumDAB;
			}	
		}
		else if(v.getId()==txtSumTR.getId()){
			if(!hasFocus){
				validateTR();
			}else if(hasFocus){
				
				if(planModel.isTRValidated())
					setTRValue(String.valueOf(planModel.getSumTR()));
				focusedView=txtSumTR;
			}	
		}
		else if(v.getId()==txtSumCIR.getId()){
			if(!hasFocus){
				validateCIR();
			}else if(hasFocus){
				
				if(planModel.isTRValidated())
					setTRValue(String.valueOf(planModel.getSumTR()));
				focusedView=txtSumCIR;
			}	
		}
	}

	/**
	 * One watcher class serves all four sum fields and tells them apart by the id of the view it
	 * was built with.
	 */
	class MyTextWatcher implements TextWatcher{
		private View view;

		public MyTextWatcher(View view){
			this.view=view;
		}

		@Override
		public void afterTextChanged(Editable s) {	
					
			if(this.view.getId()==txtSumAssured.getId()){
				// Any edit marks the sum assured as not validated and clears the cache, so
				// getSumAssured parses the new text.
				planModel.setSAValidated(false);
				sumAssured=Long.MIN_VALUE;
				isSumInitlized=true;
			}
			else if(this.view.getId()==txtSumDAB.getId()){
				// Text of exactly "0" keeps the flag, so a rider field zeroed for an inapplicable
				// rider stays validated.
				if(!txtSumDAB.getText().toString().equals("0"))
					planModel.setDABValidated(false);
			}
			else if(this.view.getId()==txtSumTR.getId()){
				if(!txtSumTR.getText().toString().equals("0"))
					planModel.setTRValidated(false);
			}
			else if(this.view.getId()==txtSumCIR.getId()){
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

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false lets each touch continue to the view's default handling.
		return false;
	}
	
	
	public int getTax(){
		// A fixed value that initBundle passes to BIMData.setTax.
		return 10;
	}
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
		
	}
	
}
