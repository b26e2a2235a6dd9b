/*
 * Builds an Android form for plan 192 that collects age, term, premium-paying term, payment mode,
 * sum assured and three rider sums (DAB, TR, CIR), then returns them with premiums as a BIMData
 * result. onCreate creates one PlanModel and hands it to the defaults, validator and premium
 * calculator, so every handler writes inputs into that model and reads its validated and enable
 * flags back. Spinner choices cascade: age validates and rebuilds the term list, term rebuilds the
 * PPT list and decides which riders apply, and mode sets the mode years. Text fields are checked
 * when they lose focus. The back button packs the result only when age and sum assured are
 * validated.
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

/************************************
 * 
 *  Plan No. :  192 
 *  Plan Title: Jeevan Bharti -I
 *
 *************************************/


public class Mb_192 extends Activity implements View.OnFocusChangeListener, AdapterView.OnItemSelectedListener, View.OnTouchListener,
	View.OnClickListener,TextView.OnEditorActionListener {
	/**
	 * Last sum assured that passed validation, or -1 before any has; validateSumAssured compares
	 * the current value with it to skip repeat checks.
	 */
	private long oldSumAssured=-1;
	
	private int oldTerm=-1;
	private int term=0;
	
	/**
	 * Last DAB, TR and CIR sums accepted by the validator, each -1 until a value passes.
	 */
	private long oldSumDab=-1;
	private long oldSumTR=-1;
	private long oldSumCIR=-1;
	
	
	/**
	 * Mode last applied through setModeYears; it starts empty so the first mode chosen while a
	 * term exists is applied.
	 */
	private String oldMode="";
	private String mode;
	
	private Spinner spinnerMode,spinnerPWB,spinnerTerm,spinnerPPT,spinnerAge,spinnerAPYear,spinnerPreCount;
	private EditText txtName, txtSumAssured, txtBonus, txtFab, txtSumDAB, txtSumCIR, txtSumTR;
	private CheckBox chkContinuation;
	private Button btnBack;
	protected boolean isSumInitlized;
	/**
	 * Cached parse of the sum assured text; Long.MIN_VALUE marks it stale, the text watcher resets
	 * it on every edit, and getSumAssured reparses lazily.
	 */
	private long sumAssured=Long.MIN_VALUE;
	
	/**
	 * Last sum or rider field that gained focus; goBack clears its focus so that field's
	 * loss-of-focus validation updates planModel before the flags are read.
	 */
	private View focusedView;
	
	
	private Bundle bundle; 

	private PremiumCalculator premiumCalculator;
	private PlanValidator validator;
	private PlanModel planModel;
	
	private DefaultValues defVal_14;

	private int plan;

	TextView plan_tv;
	
	private String[] arrAge;
	/**
	 * Fraction of a year covered by one instalment and the number of instalments per year, both
	 * set by setModeYears; Quarterly gives 0.25 and 4.
	 */
	private double years=1;
	
	private int modeFactor=1;
	
	/**
	 * Fills arrAge with one label per age from the minimum to the maximum, inclusive; a minimum of
	 * 18 and a maximum of 20 give {"18","19","20"}.
	 */
	private void initArrays(){
		int ageMin=defVal_14.getAgeMin();
		int ageMax=defVal_14.getAgeMax();
		int i=0;
		arrAge = new String[ageMax-ageMin+1];
		while(ageMin<=ageMax){
			arrAge[i] = String.valueOf(ageMin);
			
			ageMin++;
			i++;	
		}
	}

	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form_common);
        bundle = getIntent().getBundleExtra("bundle");
        plan_tv=(TextView)findViewById(R.id.plan_no_txtv);
        plan_tv.setText("192 (Jeevan Bharti -I)");
        plan=192;
        
        String dbPath = "/data/data/" + getPackageName() + "/databases/";
        
    	// Order matters here: the model comes first because the defaults, validator and calculator
    	// all take it, and the calculator also needs the validator.
    	planModel=new PlanModel("RATES","CRITICAL","TR","CRITICAL_PWB","SLRIDERMAS","PLANS","REBATE",dbPath, plan);
    	defVal_14 = new ValuesPlan_14(getApplicationContext(), dbPath,planModel);
       	validator = new PlanValidator(getApplicationContext(), planModel, defVal_14);
		
	
		premiumCalculator = new PremiumCalculator(getApplicationContext(), defVal_14, planModel, validator);
		
        // initArrays must run before initFields, because the age adapter is built from arrAge.
        initArrays();
    	initFields();

    	addListeners();
    	// Runs after the listeners are attached, so a restored age selection goes through
    	// onItemSelected like a user choice.
    	enableDisabeAge(bundle);
    }
	
	
	/**
	 * Looks up the widgets and gives adapters to the age and mode spinners; the term and PPT
	 * spinners get theirs later from initTermSpinner and initPPTSpinner.
	 */
	private void initFields() {
		chkContinuation = (CheckBox)findViewById(R.id.conti_cb);
		
		spinnerAge = (Spinner)findViewById(R.id.age_spinner);
		spinnerTerm = (Spinner)findViewById(R.id.term_spinner);
		spinnerPPT =  (Spinner)findViewById(R.id.ppt_spinner);
		spinnerPreCount = (Spinner)findViewById(R.id.nop_spin);
		spinnerMode =  (Spinner)findViewById(R.id.mode_spinner);
		spinnerAPYear = (Spinner)findViewById(R.id.year_spin); 
		spinnerPWB =  (Spinner)findViewById(R.id.pwb_cir_spinner);
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,  android.R.layout.simple_spinner_item, arrAge);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,  android.R.layout.simple_spinner_item, defVal_14.getPlanModes());
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        spinnerAge.setAdapter(adapter);
        spinnerMode.setAdapter(adapter1);
       
       
        txtName=(EditText)findViewById(R.id.name_etxt);
		txtSumAssured = (EditText) findViewById(R.id.sum_etxt);
		txtSumDAB = (EditText) findViewById(R.id.dab_etxt);
		txtSumDAB.setTextColor(Color.BLACK);
		txtSumCIR = (EditText) findViewById(R.id.cir_etxt);
		txtSumCIR.setTextColor(Color.BLACK);
		
		txtSumTR = (EditText) findViewById(R.id.tr_etxt);
		txtSumTR.setTextColor(Color.BLACK);
		
		txtBonus=(EditText)findViewById(R.id.bonus_etxt);
		// Bonus and FAB start as "0" so that getBonus and getFAB parse a number before a term
		// fills them.
		txtBonus.setText("0");
		
		txtFab=(EditText)findViewById(R.id.fab_etxt);
		txtFab.setText("0");
		
		// A non-focusable checkbox does not take focus from the field being edited when it is
		// tapped.
		chkContinuation.setFocusable(false);
		chkContinuation.setFocusableInTouchMode(false);
		btnBack  = (Button)findViewById(R.id.button1);
		
	}
	
	/**
	 * Only the sum assured and rider fields get text watchers and focus listeners, since their
	 * checks run on edit and on loss of focus.
	 */
	private void addListeners(){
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
	 * Marks the model's validated flag for the edited field as stale, so later focus handlers and
	 * goBack recheck it. For a rider field, text of exactly "0" keeps the flag as it is.
	 * onItemSelected writes "0" when a rider does not apply.
	 */
	class MyTextWatcher implements TextWatcher{

		private View view;

		public MyTextWatcher(View view) {
			super();
			this.view = view;
		}


		public void beforeTextChanged(CharSequence s, int start, int count,int after) {}

		public void onTextChanged(CharSequence s, int start, int before, int count) {}

		public void afterTextChanged(Editable s) {
			if (this.view.getId()==txtSumAssured.getId()) {
				planModel.setSAValidated(false);
				// Clearing the cache makes the next getSumAssured reparse the new text.
				sumAssured=Long.MIN_VALUE;
				isSumInitlized=true;
			}else if (this.view.getId()==txtSumDAB.getId()) {
				if(!txtSumDAB.getText().toString().equals("0"))
					planModel.setDABValidated(false);
			}else if (this.view.getId()==txtSumTR.getId()) {
				if(!txtSumTR.getText().toString().equals("0"))
					planModel.setTRValidated(false);
			}else if (this.view.getId()==txtSumCIR.getId()) {
				if(!txtSumCIR.getText().toString().equals("0"))
					planModel.setCIRValidated(false);
			}
		}	
	}

	/**
	 * Clears focus first so a pending field validation runs. It then stores PPT and checks four
	 * conditions: sum assured and age validated, and both values nonzero. Rider sums go into the
	 * model, and the result is returned with RESULT_CANCELED under the "bundle" extra with key
	 * "bim". Otherwise a toast is shown and the screen stays open.
	 */
	private void goBack() {
		if(focusedView!=null)
			focusedView.clearFocus();
		
		planModel.setPpt(getPpt());
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		BIMData data = new BIMData();
		if(planModel.isSAValidated() && planModel.isAgeValidated() && getAge()!=0 && getSumAssured()!=0){
				planModel.setSumDAB(getDABSum());
				planModel.setSumCIR(getCIRSum());
				planModel.setSumTR(getTRSum());
			
				// A CIR sum below the CIR minimum resets the premium calculator before initBundle
				// reads premiums from it.
				if(getCIRSum()<defVal_14.getCIRMin())	
				premiumCalculator.resetPremiumCalculator();
			initBundle(data);
			
			bundle.putSerializable("bim", data);
			intent.putExtra("bundle", bundle);
			
			setResult(RESULT_CANCELED, intent);
			finish();
		
		}else{
			Toast.makeText(getApplicationContext(), "Some values are Invalid.Enter right values.", Toast.LENGTH_SHORT).show();
		}
			
		
	}

	/**
	 * Copies screen values and calculator premiums into data. Sum assured and rider sums are cast
	 * to int, so a value above Integer.MAX_VALUE wraps. The rider premium is the rider plus RWB
	 * premium rounded to a whole number, and the tax is set on the BIMData class, not on this
	 * instance.
	 */
	private void initBundle(BIMData data){
		data.setName(getName());
		data.setStrDate(getDate());
		
		
		data.setAge(getAge());
		data.setPlan(getPlan());
		data.setTerm(getTerm());
		data.setPpt(getPpt());
		data.setMode(getMode());
		data.setSumAssured((int)getSumAssured());
		
		data.setBasicPremium(premiumCalculator.getBasicPremium());
		data.setRiderPremium((int)Math.round(premiumCalculator.getRiderPremium()+premiumCalculator.getPremiumRWB()));
		data.setTotalPremium(premiumCalculator.getTotalPremium());
		
		data.setAdvPreContinuation(planModel.isAdvPreContinuation());
		data.setAdvPreYr(planModel.getAdvPreYear());
		data.setAdvPreCount(planModel.getAdvPreCount());
		
		
		data.setBonus(getBonus());
		data.setFab(getFAB());
		data.setSumDAB((int)planModel.getSumDAB());
				
		data.setSumTR((int) planModel.getSumTR());
		BIMData.setTax(getTax());
		
		data.setModeFactor(modeFactor);
		
		data.setDabPremium((int)CustomMath.round(premiumCalculator.getPremiumDAB(),0));
		data.setCirPremium((int)CustomMath.round(premiumCalculator.getPremiumCIR(),0));
		data.setTrPremium((int)CustomMath.round(premiumCalculator.getPremiumTermRider(),0));
		
	}
	
	/**
	 * Has the defaults recompute the PPT choices from the model's current state; the term branch
	 * sets the term just before calling it.
	 */
	private void initPPTSpinner(){
		defVal_14.setPpt();
		String[] arr = defVal_14.getPpt();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,arr);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPPT.setAdapter(adapter);
	}
	
	/**
	 * Pushes the mode into the model before the term list is recomputed. A new adapter resets the
	 * term selection, which then runs the term branch of onItemSelected.
	 */
	private void initTermSpinner(){
		planModel.setMode(getMode());
		defVal_14.setTerms();
		String[] arr = defVal_14.getTerms();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,arr);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTerm.setAdapter(adapter);
	}
	
	/**
	 * Maps the selected mode to instalment length and count: Half Yearly gives 0.5 and 2, while
	 * Monthly, Monthly ECS and SSS all give 1/12 and 12. An unmatched mode keeps the previous
	 * values, which are still pushed to the model.
	 */
	private void setModeYears(){
		String mode = spinnerMode.getSelectedItem().toString();
		if(mode.equalsIgnoreCase("Yearly")){
			years=1.0d;
			modeFactor=1;
		}else if(mode.equalsIgnoreCase("Half Yearly")){
			years=0.5d;
			modeFactor=2;
		}else if(mode.equalsIgnoreCase("Quarterly")){
			years=0.25d;
			modeFactor=4;
		}else if(mode.equalsIgnoreCase("Monthly")){
			years=1/12d;
			modeFactor=12;
		}
		else if(mode.equalsIgnoreCase("Monthly ECS")){
			years=1/12d;
			modeFactor=12;
		}
		else if(mode.equalsIgnoreCase("SSS")){
			years=1/12d;
			modeFactor=12;
		}
		planModel.setModeYears(years);
	}
	
	/**
	 * When PLAN_ADDED is true, restores age and name from the bundle and locks both fields. Any
	 * exception during restore is printed, and the fields are locked anyway.
	 */
	private void enableDisabeAge(Bundle b){
		boolean sel=b.getBoolean("PLAN_ADDED");
		if(sel){
			try{
				int age=b.getInt("AGE");
				ArrayAdapter<String>adapter=(ArrayAdapter<String>)spinnerAge.getAdapter();
				int pos=adapter.getPosition(String.valueOf(age));
				spinnerAge.setSelection(pos);
				txtName.setText(b.getString("NAME"));
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		spinnerAge.setEnabled(!sel);
		txtName.setEnabled(!sel);
		txtName.setFocusable(!sel);
		txtName.setFocusableInTouchMode(!sel);
	}
	
	/**
	 * Enable, disable and focusability move together, so a disabled rider field cannot gain focus
	 * and run its focus validation.
	 */
	private void enableDisableCIR(boolean enable){
		txtSumCIR.setEnabled(enable);
		txtSumCIR.setFocusable(enable);
		txtSumCIR.setFocusableInTouchMode(enable);
	}
	
	private void enableDisableTR(boolean enable){
		txtSumTR.setEnabled(enable);
		txtSumTR.setFocusable(enable);
		txtSumTR.setFocusableInTouchMode(enable);
	}
	
	private void enableDisableDAB(boolean enable){
		txtSumDAB.setEnabled(enable);
		txtSumDAB.setFocusable(enable);
		txtSumDAB.setFocusableInTouchMode(enable);
	}
	
	/**
	 * Builds day/month/year without zero padding; the month is incremented because Calendar months
	 * start at 0, so day 5 of the third month gives "5/3/" plus the year.
	 */
	public String getDate(){
		Calendar now = GregorianCalendar.getInstance();
		return now.get(Calendar.DATE)+"/"+(now.get(Calendar.MONTH)+1)+"/"+now.get(Calendar.YEAR);
	}
	
	/**
	 * Calls the validator only when the sum has changed and a term is selected. If the sum is
	 * unchanged since the last success, the flag the text watcher cleared is set again. A failure
	 * posts a focus request, so it runs after the current focus change finishes.
	 */
	private void validateSumAssured(){
		long sum=getSumAssured();
		if(oldSumAssured!=sum && spinnerTerm.getSelectedItem()!=null){
			validator.validateSumAssured(sum);
			
			if(!planModel.isSAValidated()){
				txtSumAssured.post(new Runnable() {
					public void run() {
						txtSumAssured.requestFocus();
					}
				});
			}else{
				
				if(getSumAssured() < defVal_14.getTRMin()){
					enableDisableTR(false);
				}
				
				//enable or disable the rider fields as the plan model allows
				enableDisableDAB(planModel.isEnableDAB());
				enableDisableTR(planModel.isEnableTR());
				enableDisableCIR(planModel.isEnableCIR());
				
				// The FAB column follows the accepted sum, the three rider flags are marked
				// validated, and the FAB text is refreshed from the defaults.
				planModel.setFABColumn(sum);
				planModel.setDABValidated(true);
				planModel.setTRValidated(true);
				planModel.setCIRValidated(true);
				setFABValue();
				oldSumAssured=sum;
			}
		}else if(oldSumAssured==sum)//sum assured unchanged since last validation
			planModel.setSAValidated(true);
	}
	
	/**
	 * Has the defaults recompute the bonus for the current model state and shows it; setFABValue
	 * does the same for FAB.
	 */
	private void setBonusValue(){
		defVal_14.resetBonus();
		int bonus=defVal_14.getBonus();
		txtBonus.setText(String.valueOf(bonus));
	}

	private void setFABValue(){
		defVal_14.resetFab();
		int fab=defVal_14.getFab();
		txtFab.setText(String.valueOf(fab));
	}
	
	/**
	 * Saves each rider's validated flag after age validation and writes it back after toggling
	 * that rider field, so the enable changes leave those flags as validateAge set them.
	 */
	private void validateAge(){
		validator.validateAge(getAge());
		enableDisableDAB(planModel.isEnableDAB());
		boolean dab=planModel.isDABValidated();
		planModel.setDABValidated(dab);
		boolean tr=planModel.isTRValidated();
		enableDisableTR(planModel.isEnableTR());
		planModel.setTRValidated(tr);
		
		boolean cir=planModel.isCIRValidated();
		enableDisableCIR(planModel.isEnableCIR());
		planModel.setCIRValidated(cir);
}
	
	
	private void validateCIR(){
		long cir=getCIRSum();
		validator.validateCIR(cir);
		if(!planModel.isCIRValidated()){
			txtSumCIR.post(new Runnable() {
				public void run() {
					txtSumCIR.requestFocus();
				}
			});
		}else{
			if(oldSumCIR!=cir && planModel.isCIRValidated()){
				oldSumCIR=cir;
			}
		}
		// A zero CIR sum sets the PWB spinner back to its first item; the PWB branch of
		// onItemSelected likewise refuses YES without a CIR sum.
		if (cir == 0)
		{
			spinnerPWB.setSelection(0);
		}
	}

	/**
	 * Works like validateCIR for the DAB sum, but leaves the PWB spinner alone; validateTR does
	 * the same for TR.
	 */
	private void validateDAB(){
		long dab=getDABSum();
		validator.validateDAB(dab);
		if(!planModel.isDABValidated()){
			txtSumDAB.post(new Runnable() {
				public void run() {
					txtSumDAB.requestFocus();
				}
			});
		}else{
			if(oldSumDab!=dab && planModel.isDABValidated()){
				oldSumDab=dab;
			}
		}
	}
	
	private void validateTR(){
		long tr=getTRSum();
		validator.validateTR(tr);
		if(!planModel.isTRValidated()){
			txtSumTR.post(new Runnable() {
				public void run() {
					txtSumTR.requestFocus();
				}
			});
		}else{
			if(oldSumTR!=tr && planModel.isTRValidated()){
				oldSumTR=tr;
			}
		}
	}

	public int getPlan() {
		return plan;
	}

	public String getMode() {
		return spinnerMode.getSelectedItem().toString();
	}

	/**
	 * Parses the selected age label; arrAge holds only numeric labels.
	 */
	public int getAge() {
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}

	private String getName(){
		return txtName.getText()!=null?txtName.getText().toString():"";
	}

	/**
	 * Parses lazily. Blank or non-numeric text becomes 0, which is cached until the next edit, so
	 * goBack then sees a zero sum and refuses.
	 */
	private long getSumAssured() {
		if(sumAssured==Long.MIN_VALUE){
			try{
				sumAssured=Long.parseLong(txtSumAssured.getText().toString());
			}catch (Exception e) {
				sumAssured=0l;
			}
		}
		return sumAssured;
	}

	/**
	 * Text that cannot be parsed yields 0; the same holds for getFAB and the rider sum getters
	 * below.
	 */
	private int getBonus(){
		int i=0;
		try{
			i=Integer.parseInt(txtBonus.getText().toString());
		}catch(Exception e){}
		return i;
	}

	private int getFAB(){
		int i=0;
		try{
			i=Integer.parseInt(txtFab.getText().toString());
		}catch(Exception e){}
		return i;
	}

	public int getTax(){
		return 10;
	}

	/**
	 * An empty or disabled rider field reads as 0, meaning no rider sum.
	 */
	private long getDABSum(){
		long i=0l;
		try{
			i=Long.parseLong(txtSumDAB.getText().toString());
		}catch(Exception e){}
		return i;
	}
	
	private long getTRSum() {
		long i=0l;
		try{
			i=Long.parseLong(txtSumTR.getText().toString());
		}catch (Exception e) {}
		return i;
	}

	private long getCIRSum(){
		long i=0l;
		try{
			i=Long.parseLong(txtSumCIR.getText().toString());
		}catch (Exception e) {}
		return i;
	}
	
	/**
	 * getPpt and getTerm parse the current spinner items and need those spinners to have a
	 * selection.
	 */
	private int getPpt(){
		return Integer.parseInt(spinnerPPT.getSelectedItem().toString());
	}
	
	private int getTerm(){
		return Integer.parseInt(spinnerTerm.getSelectedItem().toString());
	}
	private void setDABValue(String sum){
		txtSumDAB.setText(sum);
	}
	
	private void setTRValue(String sum){
		txtSumTR.setText(sum);
	}

	private void setCIRValue(String sum){
		txtSumCIR.setText(sum);
	}


	/**
	 * The back button runs goBack, and the continuation checkbox mirrors its checked state into
	 * the model.
	 */
	public void onClick(View v) {
		if(v.getId()==btnBack.getId()){
			goBack();
		}
		else if(v.getId()==chkContinuation.getId())
		{
			if(chkContinuation.isChecked())
			{
				planModel.setAdvPreContinuation(true);
			}
			else
			{
				planModel.setAdvPreContinuation(false);	
			}
		}
	}


	/**
	 * Branches on which spinner fired. The mode always goes to the model, but mode years are set
	 * only once a term exists. A term sets the PPT list, bonus, FAB and rider applicability. PWB
	 * YES with a zero CIR sum reverts to item 0 and stores false. Age validates and rebuilds the
	 * term list.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
		if(parent.getId()==spinnerMode.getId()){
			mode=getMode();
			planModel.setMode(mode);
			if(oldMode!=mode && spinnerTerm.getSelectedItem()!=null){
				setModeYears();
				
				
				oldMode=mode;
			}
		}
		else if(parent.getId()==spinnerTerm.getId()){
			term=getTerm();
			
			planModel.setTerm(term);
			initPPTSpinner();
			setBonusValue();
			setFABValue();
			boolean trApplicable=validator.isTRApplicable();
						
			if(trApplicable){
				enableDisableTR(true);
				txtSumAssured.clearFocus();
				
			}else{
				// "0" is written before disabling, and the text watcher ignores "0", so the TR
				// flag is kept.
				txtSumTR.setText("0");
				enableDisableTR(false);
			}
			
			
			
			boolean cirApplicable=validator.isCIRApplicable();
						
			if(cirApplicable){
				
				enableDisableCIR(true);
				
			}else{
				txtSumCIR.setText("0");
				
				enableDisableCIR(false);
				
			}
			
			
			
			
			
			if(oldTerm!=term){
				oldTerm=term;
			}
		}
		else if(parent.getId()==spinnerPWB.getId()){
			
			boolean pwb=false;
			if(spinnerPWB.getSelectedItem().toString().equalsIgnoreCase("YES"))
			{
				
				if(getCIRSum()==0)
				spinnerPWB.setSelection(0);
				else
					pwb=true;
			}else{
				pwb=false;
			}
			planModel.setChkPWBSelected(pwb);
		}
		else if(parent.getId()==spinnerAge.getId()){
			
			
			planModel.setAge(getAge());
			validateAge();
			initTermSpinner();
		}
	}


	/**
	 * Validates a field when it loses focus; sum assured is checked only after the age has
	 * validated. On gaining focus, a validated rider field shows the sum stored in the model, and
	 * the field is recorded as focusedView.
	 */
	public void onFocusChange(View v, boolean hasFocus) {
		if (v.getId() == txtSumAssured.getId()) {
			if(!hasFocus && planModel.isAgeValidated()){
				validateSumAssured();
			}else if(hasFocus){
				focusedView = txtSumAssured;
			}
		}else if (v.getId() == txtSumDAB.getId()) {
				if(!hasFocus)
					validateDAB();
				else if(hasFocus){
					if(planModel.isDABValidated())
						setDABValue(String.valueOf(planModel.getSumDAB()));
					
					focusedView = txtSumDAB;
				}
		}else if (v.getId() == txtSumTR.getId()) {
				if(!hasFocus)
					validateTR();
				else if(hasFocus){
					if(planModel.isTRValidated())
						setTRValue(String.valueOf(planModel.getSumTR()));
					
					focusedView = txtSumTR;
				}
		}else if (v.getId() == txtSumCIR.getId()) {
				if(!hasFocus){
					validateCIR();
				}else if(hasFocus){
					if(planModel.isCIRValidated())
						setCIRValue(String.valueOf(planModel.getSumCIR()));
					
					focusedView = txtSumCIR;
				}
		}
	}

	/**
	 * Nothing needs to happen when a spinner selection is cleared.
	 */
	public void onNothingSelected(AdapterView<?> parent) {
		
	}


	/**
	 * Returning false leaves the touch event unconsumed, so normal handling continues.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}


	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returning false lets the default editor action run.
		return false;
	}
}
