/*
 * Collects the inputs for plan 179 on a form, checks them through a PlanValidator against a shared
 * PlanModel, and returns a filled BIMData to the calling activity. onCreate builds the model,
 * default values, validator and premium calculator in that order, since each later object takes
 * the earlier ones, then fills spinners and registers listeners. Spinner selections push age, mode
 * and term into the model and rebuild dependent choices: age rebuilds the term list, and term
 * rebuilds the premium-paying terms, bonus and FAB. Text watchers clear a field's validated flag
 * on edits, and losing focus runs that field's validation, which asks for focus back when the
 * model reports failure. The back button returns data only when sum assured and age are validated
 * and non-zero.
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
 * One instance serves as listener for every spinner, focus change and click it is registered on,
 * and each callback picks its branch by comparing the source view's id with the fields' ids.
 */
public class Mb_179 extends Activity implements View.OnFocusChangeListener,AdapterView.OnItemSelectedListener,View.OnTouchListener,View.OnClickListener,TextView.OnEditorActionListener{
	private Bundle bundle;
	private int plan;
	private DefaultValues defVal_179;
	private PlanModel planModel;
	private PremiumCalculator premiumCalculator;
	private PlanValidator validator;
	protected boolean isSumInitlized;

	/**
	 * Age choices as strings, from the default minimum to the default maximum inclusive, backing
	 * the age spinner.
	 */
	private String[] arrAge;		/*Age Array*/

	TextView plan_tv;	
	private EditText txtFab;
	private EditText txtBonus;
	private EditText loyality;
	private CheckBox chkContinuation;
	private EditText txtSumCIR;
	private EditText txtSumTR;
	private EditText txtSumDAB;
	private EditText txtSumAssured;
	private EditText txtName;

	/**
	 * -1 means no sum assured has been accepted yet; validateSumAssured compares against this to
	 * skip revalidating an unchanged amount.
	 */
	private long oldSumAssured = -1;	
	private int oldTerm = -1;	

	private Spinner spinnerPreCount;
	private Spinner spinnerAPYear;
	private Spinner spinnerTerm;
	private Spinner spinnerMode;
	private Spinner spinnerPPT;
	private Spinner spinnerAge;

	private Button btnBack;
	private Spinner spinnerPWB;

	private View focusedView;
	private int term = 0;

	private long oldSumDab = -1;
	private long oldSumTR = -1;
	private long oldSumCIR = -1;
	private String oldMode = "";

	private String mode;

	/**
	 * Cached parse of the sum assured field; Long.MIN_VALUE marks it stale, which the text watcher
	 * sets on each edit so the next getSumAssured call parses again.
	 */
	private long sumAssured = Long.MIN_VALUE;

	/**
	 * years is the fraction of a year one instalment covers and modeFactor the instalments per
	 * year; the defaults match the Yearly mode.
	 */
	private double years = 1;
	private int modeFactor = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super .onCreate(savedInstanceState);	
		setContentView(R.layout.loyality_form);
		bundle = getIntent().getBundleExtra("bundle");
		plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
		plan_tv.setText("179 (New Bima Gold)");
		plan = 179;

		// The rate tables are read from the app's private databases folder, and PlanModel is given
		// the table names it uses.
		String databasePath = "/data/data/"+getPackageName()+"/databases/";
		planModel = new PlanModel("RATES","CRITICAL","TR", "CRITICAL_PWB","SLRIDERMAS", "PLANS", "REBATE", databasePath, plan);
		// Order matters: default values need the model, the validator needs both, and the
		// calculator needs all three.
		defVal_179 = new ValuesPlan_14(getApplicationContext(),databasePath, planModel);	/*Setting default value for Plan-179*/
		validator = new PlanValidator(getApplicationContext(), planModel, defVal_179);	/*PlanModel validator*/
		premiumCalculator = new PremiumCalculator(getApplicationContext(),defVal_179, planModel, validator);			/*Premium calculator*/

		initArrays();			/*Initializing Arrays*/
		initFields();			/*Initializing Fields*/
		addListeners();			/*Initializing Listeners*/

		// Runs last because it reads the age spinner's adapter, which initFields sets.
		enableDisabeAge(bundle);
	}	

	/**
	 * Array length is max - min + 1, and the loop writes one string per age; with a minimum of 18
	 * and a maximum of 20 it would hold "18", "19", "20".
	 */
	private void initArrays() {
		int temp=0;
		temp=defVal_179.getAgeMin();
		arrAge=new String[defVal_179.getAgeMax()-defVal_179.getAgeMin()+1];
		for(int i=0;temp<=defVal_179.getAgeMax();temp++){
			arrAge[i++]=String.valueOf(temp);
		}
	}

	private void initFields() {
		chkContinuation = (CheckBox) findViewById(R.id.conti_cb);
		spinnerAge = (Spinner) findViewById(R.id.age_spinner);
		spinnerTerm = (Spinner) findViewById(R.id.term_spinner);
		spinnerPPT = (Spinner) findViewById(R.id.ppt_spinner);
		spinnerPreCount = (Spinner) findViewById(R.id.nop_spin);
		spinnerMode = (Spinner) findViewById(R.id.mode_spinner);
		spinnerAPYear = (Spinner) findViewById(R.id.year_spin);
		spinnerPWB = (Spinner) findViewById(R.id.pwb_cir_spinner);

		spinnerPWB.setEnabled(false);

		ArrayAdapter<String> adapterAge = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrAge);
		adapterAge.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		ArrayAdapter<String> adapterMode = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, defVal_179.getPlanModes());
		adapterMode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerAge.setAdapter(adapterAge);
		spinnerMode.setAdapter(adapterMode);

		txtName = (EditText) findViewById(R.id.name_etxt);

		txtSumAssured = (EditText) findViewById(R.id.sum_etxt);

		loyality = (EditText)findViewById(R.id.Loyality_etxt);
		loyality.setTextColor(Color.BLACK);
		loyality.setText("0");
		txtSumDAB = (EditText) findViewById(R.id.dab_etxt);
		txtSumDAB.setTextColor(Color.BLACK);

		txtSumCIR = (EditText) findViewById(R.id.cir_etxt);
		txtSumCIR.setTextColor(Color.BLACK);

		txtSumTR = (EditText) findViewById(R.id.tr_etxt);
		txtSumTR.setTextColor(Color.BLACK);

		txtBonus = (EditText)findViewById(R.id.bonus_etxt);
		txtBonus.setText("0");

		txtFab = (EditText)findViewById(R.id.fab_etxt);
		txtFab.setText("0");

		// Keeping the checkbox unfocusable means a click on it leaves focus where it is, so it
		// does not trigger the focus-loss validation of the field being edited.
		chkContinuation.setFocusable(false);
		chkContinuation.setFocusableInTouchMode(false);

		btnBack = (Button)findViewById(R.id.button1);
	}

	private void addListeners() {
		// Watchers only reset validation state; the actual checks run from the focus listeners
		// registered below.
		txtSumAssured.addTextChangedListener(new MyTextWatcher(txtSumAssured));	
		txtSumDAB.addTextChangedListener(new MyTextWatcher(txtSumDAB));	
		txtSumTR.addTextChangedListener(new MyTextWatcher(txtSumTR));	
		txtSumCIR.addTextChangedListener(new MyTextWatcher(txtSumCIR));	

		spinnerTerm.setOnItemSelectedListener(this);
		spinnerMode.setOnItemSelectedListener(this);
		spinnerAPYear.setOnItemSelectedListener(this);
		spinnerPreCount.setOnItemSelectedListener(this);
		spinnerAge.setOnItemSelectedListener(this);

		txtSumAssured.setOnFocusChangeListener(this);		/*View Focus change listener*/
		txtSumDAB.setOnFocusChangeListener(this);		/*View Focus change listener*/

		btnBack.setOnClickListener(this);
		chkContinuation.setOnClickListener(this);
	}

	/**
	 * Clearing focus first fires the focus-loss validation for the field being edited, so the
	 * flags checked below reflect its latest text.
	 */
	private void goBack() {
		if(focusedView!=null)
			focusedView.clearFocus();
		planModel.setPpt(getPpt());

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		BIMData bim = new BIMData();		

		// A zero age or sum assured is refused even when the flags say validated; getSumAssured
		// gives 0 for empty or non-numeric text.
		if(planModel.isSAValidated() && planModel.isAgeValidated() && getAge()!=0 && getSumAssured()!=0){

			// A CIR sum under the default minimum makes the calculator reset before its premiums
			// are copied into the result.
			if(getCIRSum()<defVal_179.getCIRMin())
				premiumCalculator.resetPremiumCalculator();

			initBundle(bim);

			bundle.putSerializable("bim",bim);
			intent.putExtra("bundle",bundle);
			// The caller receives RESULT_CANCELED with the data stored as "bim" inside a bundle
			// extra named "bundle".
			setResult(RESULT_CANCELED, intent);
			finish();
		}else{
			Toast.makeText(getApplicationContext(), "Some values are Invalid.Enter right values.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Copies form values and calculator results into bim; rider premium is the rider premium plus
	 * the RWB premium rounded to a whole number, and sums are narrowed to int.
	 */
	private void initBundle(BIMData bim) {
		
		/*Setting the details of this plan into the BIMData Bundle*/

		bim.setName(getName());
		bim.setLoyality(getLoyality());
		bim.setStrDate(getDate());
		bim.setAge(getAge());
		bim.setPlan(getPlan());
		bim.setTerm(getTerm());
		bim.setPpt(getPpt());
		bim.setMode(getMode());
		bim.setSumAssured((int)getSumAssured());

		bim.setBasicPremium(premiumCalculator.getBasicPremium());
		bim.setRiderPremium((int)Math.round(premiumCalculator.getRiderPremium()+premiumCalculator.getPremiumRWB()));
		bim.setTotalPremium(premiumCalculator.getTotalPremium());

		bim.setAdvPreContinuation(planModel.isAdvPreContinuation());
		bim.setAdvPreYr(planModel.getAdvPreYear());
		bim.setAdvPreCount(planModel.getAdvPreCount());
		bim.setBonus(getBonus());
		bim.setFab(getFAB());
		bim.setSumDAB((int)planModel.getSumDAB());
		bim.setSumTR((int)planModel.getSumTR());
		// Tax is set through a static setter, so it is stored on BIMData as a class rather than on
		// this bim.
		BIMData.setTax(getTax());
		bim.setModeFactor(modeFactor);
		// CustomMath.round with 0 places rounds each rider premium before the int cast drops the
		// fraction.
		bim.setDabPremium((int)CustomMath.round(premiumCalculator.getPremiumDAB(),0));
		bim.setCirPremium((int)CustomMath.round(premiumCalculator.getPremiumCIR(),0));
		bim.setTrPremium((int)CustomMath.round(premiumCalculator.getPremiumTermRider(),0));
	}

	/**
	 * The defaults recompute the premium-paying term list from model state, so the term must
	 * already be set in the model; a new adapter replaces the previous list and selection.
	 */
	private void initPPTSpinner() {
		defVal_179.setPpt();
		String[] ppts = defVal_179.getPpt();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,ppts);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPPT.setAdapter(adapter);
	}
	
	/**
	 * Mode goes into the model first because the term list the defaults build depends on it.
	 */
	private void initTermSpinner() {
		planModel.setMode(getMode());
		defVal_179.setTerms();
		String[] terms = defVal_179.getTerms();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,terms);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTerm.setAdapter(adapter);
	}

	/**
	 * Maps the mode label, compared without case, to instalment length and count; Quarterly gives
	 * years 0.25 and modeFactor 4, while an unlisted label keeps the previous values.
	 */
	private void setModeYears() {
		String mode = spinnerMode.getSelectedItem().toString();
		if(mode.equalsIgnoreCase("Yearly")){
			years = 1;
			modeFactor = 1;
		}else if(mode.equalsIgnoreCase("Half Yearly")){
			years = 0.5;
			modeFactor = 2;
		}else if(mode.equalsIgnoreCase("Quarterly")){
			years = 0.25;
			modeFactor = 4;
		}else if(mode.equalsIgnoreCase("Monthly")){
			// One twelfth of a year, the same value used by the two other monthly modes below.
			years = 0.08333333333333333;
			modeFactor = 12;
		}else if(mode.equalsIgnoreCase("Monthly ECS")){
			years = 0.08333333333333333;
			modeFactor = 12;
		}else if(mode.equalsIgnoreCase("SSS")){
			years = 0.08333333333333333;
			modeFactor = 12;
		}
		planModel.setModeYears(years);
	}

	/**
	 * When the caller reports the plan as already added, the age and name passed in are shown and
	 * both fields are locked; any exception while filling them is printed and the locking still
	 * happens.
	 */
	private void enableDisabeAge(Bundle bundle) {
		boolean planAdded = bundle.getBoolean("PLAN_ADDED");

		if(planAdded){
			try{
				int age = bundle.getInt("AGE");

				ArrayAdapter<String> adapter = (ArrayAdapter<String>) spinnerAge.getAdapter();
				int agePos = adapter.getPosition(String.valueOf(age));
				spinnerAge.setSelection(agePos);

				String name = bundle.getString("NAME");
				txtName.setText(name);
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		spinnerAge.setEnabled(!planAdded);
		txtName.setEnabled(!planAdded);
		txtName.setFocusable(!planAdded);
		txtName.setFocusableInTouchMode(!planAdded);
	}

	private void enableDisableCIR(boolean value) {
		txtSumCIR.setEnabled(false);
		txtSumCIR.setFocusable(false);
		txtSumCIR.setFocusableInTouchMode(false);
	}

	private void enableDisableTR(boolean value) {		
		txtSumTR.setEnabled(false);
		txtSumTR.setFocusable(false);
		txtSumTR.setFocusableInTouchMode(false);
	}

	/**
	 * Turns the DAB field's editability and focusability on or off together according to value.
	 */
	private void enableDisableDAB(boolean value) {
		txtSumDAB.setEnabled(value);
		txtSumDAB.setFocusable(value);
		txtSumDAB.setFocusableInTouchMode(value);		
	}

	/**
	 * Exact, case-sensitive comparison: only "YEARLY" and "HALF YEARLY" enable the advance premium
	 * controls, and enabling also resets the model's advance premium count to 0.
	 */
	private void enableDisableAdvPre() {
		String mode = getMode();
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

	/**
	 * Calendar months start at 0, hence the +1; no zero padding is added, so the fifth day of the
	 * third month gives 5/3/ followed by the year.
	 */
	public String getDate(){
		Calendar cal = GregorianCalendar.getInstance();
		return cal.get(Calendar.DATE)+"/"+(cal.get(Calendar.MONTH)+1)+"/"+cal.get(Calendar.YEAR);
	}

	private void validateSumAssured() {		
		long sa = getSumAssured();

		// Revalidation needs a changed amount and a selected term, since the validator's limits
		// depend on the term.
		if(oldSumAssured!=sa && spinnerTerm.getSelectedItem()!=null){
			validator.validateSumAssured(sa);

			if(!planModel.isSAValidated()){
				// The focus request is posted so it runs after the current focus change finishes,
				// returning the cursor to the rejected field.
				txtSumAssured.post(new Runnable(){
					public void run(){
						txtSumAssured.requestFocus();
					}
				});
			}else{
				if(getSumAssured()< defVal_179.getTRMin()){
					enableDisableTR(false);
				}

				enableDisableDAB(planModel.isEnableDAB());
				enableDisableTR(planModel.isEnableTR());
				enableDisableCIR(planModel.isEnableCIR());
				
				// On success the rider fields are re-enabled from the model, the FAB column is
				// chosen from this sum, rider flags are reset to validated, and the FAB shown is
				// refreshed before the amount is recorded.
				planModel.setFABColumn(sa);
				planModel.setDABValidated(true);
				planModel.setTRValidated(true);
				planModel.setCIRValidated(true);

				setFABValue();

				oldSumAssured = sa;
			}
		}else{
			// The watcher clears the flag on every edit, even one that ends at the same amount, so
			// an unchanged value is marked valid again here without rerunning the validator.
			if(oldSumAssured == sa){
				planModel.setSAValidated(true);
			}
		}
	}

	/**
	 * The defaults recompute the bonus from current model state and the field shows the result.
	 */
	private void setBonusValue() {
		defVal_179.resetBonus();
		int bonus = defVal_179.getBonus();
		txtBonus.setText(String.valueOf(bonus));
	}

	private void setFABValue() {
		defVal_179.resetFab();
		int fab = defVal_179.getFab();
		txtFab.setText(String.valueOf(fab));
	}

	/**
	 * Each rider flag is read before its field is toggled and written back after, so the toggles
	 * leave the validated flags as they were.
	 */
	private void validateAge() {
		validator.validateAge(getAge());

		enableDisableDAB(planModel.isEnableDAB());
		boolean dab = planModel.isDABValidated();
		planModel.setDABValidated(dab);

		boolean tr = planModel.isTRValidated();
		enableDisableTR(planModel.isEnableTR());
		planModel.setTRValidated(tr);

		boolean cir = planModel.isCIRValidated();
		enableDisableCIR(planModel.isEnableCIR());
		planModel.setCIRValidated(cir);
	}

	private void validateCIR() {
		long sumCIR = getCIRSum();

		validator.validateCIR(sumCIR);

		if(!planModel.isCIRValidated()){
			txtSumCIR.post(new Runnable(){
				public void run(){
					txtSumCIR.requestFocus();
				}
			});
		}else{			
			if(oldSumCIR!=sumCIR && planModel.isCIRValidated()){
				oldSumCIR = sumCIR;
			}
		}

		// A zero CIR sum puts the PWB spinner back on its first entry.
		if(sumCIR==0){
			spinnerPWB.setSelection(0);
		}
	}

	private void validateDAB() {
		long dab = getDABSum();

		validator.validateDAB(dab);

		if(!planModel.isDABValidated()){
			txtSumDAB.post(new Runnable(){

				@Override
				public void run() {
					txtSumDAB.requestFocus();
				}
			});
		}else{
			if(oldSumDab!=dab && planModel.isDABValidated()){
				oldSumDab = dab;
			}
		}
	}

	private void validateTR() {
		long tr = getTRSum();
		validator.validateTR(tr);

		if(!planModel.isTRValidated()){
			
			txtSumTR.post(new Runnable(){

				@Override
				public void run() {
					txtSumTR.requestFocus();
				}
			});
		}else{
			if(oldSumTR!=tr && planModel.isTRValidated()){
				oldSumTR = tr;
			}
		}
	}

	public int getPlan() {
		return plan;
	}

	public String getMode(){
		return spinnerMode.getSelectedItem().toString();
	}

	/**
	 * Needs an age selected; parsing the spinner text gives the age the model works with.
	 */
	public int getAge(){
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}

	/**
	 * Empty or non-numeric loyalty text yields 0.
	 */
	private int getLoyality()
	{
		int val=0;
		EditText txtloy = (EditText)findViewById(R.id.Loyality_etxt);
		try{
			val = Integer.parseInt(txtloy.getText().toString());
		}catch(Exception e){}
		return val;
	}

	private String getName(){
		return (txtName.getText()!=null)?(txtName.getText().toString()):"";
	}

	/**
	 * Parses only when the cache is stale; unparseable text caches 0, which stays until the next
	 * edit to the field.
	 */
	private long getSumAssured(){		
		if(sumAssured==Long.MIN_VALUE){
			try{
				sumAssured = Long.parseLong(txtSumAssured.getText().toString());
			}catch(Exception ex){
				sumAssured = 0;
			}
		}
		return sumAssured;	
	}

	private int getBonus() {
		int val=0;
		try{
			val = Integer.parseInt(txtBonus.getText().toString());			
		}catch(Exception ex){}
		return val;
	}

	private int getFAB() {
		int val=0;
		try{			
			val = Integer.parseInt(txtFab.getText().toString());
		}catch(Exception ex){}		
		return val;
	}

	private long getDABSum() {
		long val=0;
		try{
			val = Long.parseLong(txtSumDAB.getText().toString());
		}catch(Exception e){}
		return val;
	}

	private long getTRSum() {
		long val=0;
		try{
			val = Long.parseLong(txtSumTR.getText().toString());
		}catch(Exception e){}
		return val;
	}

	private long getCIRSum() {
		long val=0;
		try{
			val = Long.parseLong(txtSumCIR.getText().toString());
		}catch(Exception e){}
		return val;
	}

	/**
	 * Needs the premium-paying term spinner to have been filled by a term selection; goBack calls
	 * this before it checks validity.
	 */
	private int getPpt(){
		return Integer.parseInt(spinnerPPT.getSelectedItem().toString());
	}

	private int getTerm(){
		return Integer.parseInt(spinnerTerm.getSelectedItem().toString());
	}

	private void setDABValue(String val){
		txtSumDAB.setText(val);
	}

	private void setTRValue(String val){
		txtSumTR.setText(String.valueOf(0));
		planModel.setSumTR(0);
	}

	private void setCIRValue(String val){
		txtSumCIR.setText(String.valueOf(0));
		planModel.setSumCIR(0);
	}

	/**
	 * The checkbox click mirrors its checked state into the model's advance premium continuation
	 * flag.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId()==btnBack.getId()){
			goBack();
		}else if(v.getId()==chkContinuation.getId()){
			if(chkContinuation.isChecked())
				planModel.setAdvPreContinuation(true);
			else
				planModel.setAdvPreContinuation(false);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> adapter, View view, int position,long id) {
		// Mode changes always reach the model, but instalment factors and advance premium controls
		// are recomputed only when the mode differs from the last handled one and a term is
		// selected.
		if(adapter.getId() == spinnerMode.getId()){
			mode = getMode();
			planModel.setMode(mode);
			
			if(oldMode!=mode && spinnerTerm.getSelectedItem()!=null){
				setModeYears();
				enableDisableAdvPre();
				oldMode = mode;
			}
		}else if(adapter.getId() == spinnerTerm.getId()){
			// A new term rebuilds the premium-paying terms, bonus and FAB, then zeroes and locks
			// TR and CIR when the validator says they do not apply.
			term = getTerm();
			planModel.setTerm(term);
			
			initPPTSpinner();
			setBonusValue();
			setFABValue();
			
			if(validator.isTRApplicable()){
				enableDisableTR(true);

				txtSumAssured.clearFocus();
			}else{
				txtSumTR.setText("0");
				enableDisableTR(false);
			}

			if(validator.isCIRApplicable())
				enableDisableCIR(true);
			else{
				txtSumCIR.setText("0");
				enableDisableCIR(false);
			}

			if(oldTerm!=term){
				oldTerm = term;
			}
		}else if(adapter.getId() == spinnerPWB.getId()){
			// YES is kept only when a CIR sum is entered; with a zero CIR sum the spinner returns
			// to its first entry and the model records no PWB.
			boolean checked = false;
			if(spinnerPWB.getSelectedItem().toString().equalsIgnoreCase("YES")){
				long cir = getCIRSum();
				if(cir == 0){
					spinnerPWB.setSelection(0);
				}else{					
					checked = true;
				}
			}
			planModel.setChkPWBSelected(checked);
		}else if(adapter.getId() == spinnerAge.getId()){
			planModel.setAge(getAge());
			validateAge();
			initTermSpinner();
		}
	}	

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		if (view.getId()== txtSumAssured.getId())/*Handle Focus change for Sum Assured field*/
		{				
			// Sum assured is checked on focus loss only after age has passed validation; gaining
			// focus records the field so goBack can clear it.
			if(!hasFocus && planModel.isAgeValidated()){
				validateSumAssured();
			}else if(hasFocus){				
				focusedView = txtSumAssured;
			}
		}else if(view.getId()==txtSumDAB.getId()) {			
			if(!hasFocus){
				validateDAB();
			}else if(hasFocus){
				// On gaining focus a validated DAB field is refilled from the model's stored sum.
				if(planModel.isDABValidated())
					setDABValue(String.valueOf(planModel.getSumDAB()));

				focusedView = txtSumDAB;
			}
		} else if(view.getId()==txtSumTR.getId()){			
			if(!hasFocus){
				validateTR();
			}else if(hasFocus){
				if(planModel.isTRValidated())
					setTRValue(String.valueOf(planModel.getSumTR()));

				focusedView = txtSumTR;
			}
		} else if(view.getId()==txtSumCIR.getId()) {			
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
	 * Fixed value of 10, copied into BIMData by initBundle.
	 */
	public int getTax() {
		return 10;
	}

	/**
	 * One watcher per sum field; the bound view chooses the branch, and a rider field whose text
	 * becomes exactly "0" keeps its validated flag, so the zeroing done in the term handler does
	 * not invalidate it.
	 */
	class MyTextWatcher implements TextWatcher{

		private View view;

		public MyTextWatcher(View view){
			this.view = view;
		}

		@Override
		public void afterTextChanged(Editable s) {			
			if(view.getId()==txtSumAssured.getId()){				
				planModel.setSAValidated(false);
				sumAssured = Long.MIN_VALUE;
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
				if(!txtSumCIR.getText().toString().equals("0"))
					planModel.setCIRValidated(false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {}

	}

	/**
	 * Returning false leaves the touch event unconsumed so normal handling continues.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {		
		return false;
	}

	/**
	 * Returning false lets the editor action fall through to the default behaviour.
	 */
	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {	
		return false;
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapter) {
	}
}
