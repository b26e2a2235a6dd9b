/*
 * Data-entry screen for one insurance plan that collects age, term, premium paying term, payment
 * mode, sum assured and rider sums, checks them, and hands the result back to the screen that
 * started it. onCreate builds one PlanModel and shares it with ValuesPlan_14, PlanValidator and
 * PremiumCalculator, so validation flags and chosen values written by any of them are visible to
 * the rest. Control flows from the spinners: an age selection validates age and rebuilds the term
 * list, and a term selection rebuilds the PPT list and refreshes bonus and FAB. Losing focus on a
 * sum field validates it, and text edits clear the matching flag. The back button accepts the form
 * only when the sum-assured and age flags are set, then packs everything into a BIMData result.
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
 * The activity is its own listener for spinner selections, focus changes and clicks; the touch and
 * editor-action hooks only return false.
 */
public class Sp_164 extends Activity implements View.OnFocusChangeListener, AdapterView.OnItemSelectedListener, View.OnTouchListener,View.OnClickListener,TextView.OnEditorActionListener{
	private Spinner spinnerAge,spinnerPreCount,spinnerAPYear,spinnerTerm,spinnerPPT,spinnerMode,spinnerPWB;
	private EditText txtSumDAB,txtSumTR,txtSumCIR,txtBonus,txtFab,txtSumAssured,txtName;
	/**
	 * The old* fields hold the last accepted value, with -1 meaning none yet, and let validation
	 * skip unchanged input; sumAssured caches the parsed field text, with Long.MIN_VALUE meaning
	 * it must be parsed again.
	 */
	private long oldSumAssured,sumAssured,oldSumDab,oldSumTR,oldSumCIR;
	private int oldTerm,term;
	private String mode,oldMode;
	private String[] arrAge;
	private CheckBox chkContinuation;
	private int plan;
	/**
	 * Fraction of a year covered by one installment, paired with modeFactor (installments per
	 * year); both are set together in setModeYears.
	 */
	private double years;
	private int modeFactor;
    private Bundle bundle;
    private DefaultValues defVal_14;
    TextView plan_tv;
	private PremiumCalculator premiumCalculator;
	private PlanValidator validator;
	private PlanModel planModel;
	private Button btnBack;
	/**
	 * Last sum field that took focus; goBack clears its focus so that field's focus-loss
	 * validation runs before any flag is read.
	 */
	private View  focusedView;
	/**
	 * Turns true on the first edit of the sum-assured field.
	 */
	protected boolean isSumInitlized;
	
	/**
	 * Seeds the sentinels: -1 for the remembered sums and term, an empty previous mode, and a
	 * stale cached sum assured.
	 */
	public Sp_164() {
		oldSumAssured =-1;
		oldTerm = -1;
		term=0;
		oldSumDab = oldSumTR = oldSumCIR = -1;
		oldMode = "";
		sumAssured = Long.MIN_VALUE;
		years=1.0D;modeFactor = 1;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_common);

		bundle = this.getIntent().getBundleExtra("bundle");

		plan_tv = (TextView)findViewById(R.id.plan_no_txtv);
		plan_tv.setText("164 (Anmol Jeevan -I)");
		 plan = 164;

		// Database directory derived from the package name, given to both PlanModel and the
		// default-value source.
		String dataBaseFilePath = "/data/data/"+this.getPackageName()+"/databases/";

    	 planModel = new PlanModel("RATES",
    				"CRITICAL",
    				"TR",
    				"CRITICAL_PWB",
    				"SLRIDERMAS",
    				"PLANS",
    				"REBATE",
    				dataBaseFilePath,
    				plan);

    	 // Each later object takes the earlier ones as constructor arguments, so this creation
    	 // order is required.
    	 defVal_14 = new ValuesPlan_14(this.getApplicationContext(), dataBaseFilePath,planModel);
    	 validator = new PlanValidator(getApplicationContext(), planModel, defVal_14);
    	 premiumCalculator = new PremiumCalculator(getApplicationContext(), defVal_14, planModel, validator);

    	 // initArrays must run before initFields because the age adapter is built from arrAge, and
    	 // enableDisabeAge runs last because it searches that adapter.
    	 initArrays();
		 initFields();
		 addListeners();

		 enableDisabeAge(bundle);
	}
	private void initArrays()
	{
		 int ageMin = defVal_14.getAgeMin();
		 int ageMax = defVal_14.getAgeMax();
		 
		 // Sized for the inclusive range, e.g. min 18 and max 20 give 3 entries "18", "19", "20".
		 arrAge = new String[ageMax - ageMin+1];

		 for(int i=0,age = ageMin;age <= ageMax;age++,i++)
		 {
			 arrAge[i] = String.valueOf(age);
		 }
	}

	private void initFields(){
		chkContinuation= (CheckBox)findViewById(R.id.conti_cb);
		spinnerAge = (Spinner)findViewById(R.id.age_spinner);
		spinnerTerm = (Spinner)findViewById(R.id.term_spinner);
		spinnerPPT= (Spinner)findViewById(R.id.ppt_spinner);
		spinnerPreCount = (Spinner)findViewById(R.id.nop_spin);
		spinnerMode = (Spinner)findViewById(R.id.mode_spinner);		
		spinnerAPYear= (Spinner)findViewById(R.id.year_spin);
		spinnerPWB=(Spinner)findViewById(R.id.pwb_cir_spinner);
		spinnerPWB.setEnabled(false);

		// fill Age Array
		ArrayAdapter<String> ageAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,arrAge);
		ageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,defVal_14.getPlanModes());
		modeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		 
		 spinnerAge.setAdapter(ageAdapter);
		 spinnerMode.setAdapter(modeAdapter);
		 
		 txtName = (EditText)findViewById(R.id.name_etxt);
		 txtSumAssured = (EditText)findViewById(R.id.sum_etxt);
		 txtSumDAB = (EditText)findViewById(R.id.dab_etxt);
		 txtSumDAB.setTextColor(Color.BLACK);
		 txtSumCIR = (EditText)findViewById(R.id.cir_etxt);
		 txtSumCIR.setTextColor(Color.BLACK);
		 txtSumTR = (EditText)findViewById(R.id.tr_etxt);
		 txtSumTR.setTextColor(Color.BLACK);
		 txtBonus = (EditText)findViewById(R.id.bonus_etxt);
		 // Bonus and FAB start at "0" until setBonusValue and setFABValue overwrite them after a
		 // term is chosen.
		 txtBonus.setText("0");
		 txtFab = (EditText)findViewById(R.id.fab_etxt);
		 txtFab.setText("0");
		 // Without focus, a tap on the checkbox toggles it without moving focus away from the sum
		 // field being edited.
		 chkContinuation.setFocusable(false);
		 chkContinuation.setFocusableInTouchMode(false);
		 btnBack = (Button)findViewById(R.id.button1);
	}
	private void addListeners(){
		// Each watcher keeps its own field so afterTextChanged can tell which sum was edited.
		txtSumAssured.addTextChangedListener(new MyTextWatcher(txtSumAssured));
		txtSumDAB.addTextChangedListener(new MyTextWatcher(txtSumDAB));
		txtSumTR.addTextChangedListener(new MyTextWatcher(txtSumTR));
		txtSumCIR.addTextChangedListener(new MyTextWatcher(txtSumCIR));
		spinnerTerm.setOnItemSelectedListener(this);
		spinnerMode.setOnItemSelectedListener(this);
		spinnerAPYear.setOnItemSelectedListener(this);
		spinnerPreCount.setOnItemSelectedListener(this);		
		spinnerAge.setOnItemSelectedListener(this);
		txtSumAssured.setOnFocusChangeListener(this);
		txtSumDAB.setOnFocusChangeListener(this);
		btnBack.setOnClickListener(this);
		chkContinuation.setOnClickListener(this);
	}

	class MyTextWatcher implements TextWatcher{
		private View view;
		public MyTextWatcher(View view) {			
			this.view = view;
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {			

		}
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}
		// Any edit invalidates the corresponding sum until it is validated again
		public void afterTextChanged(Editable s) {			
			if (view.getId() == txtSumAssured.getId()) {					
				planModel.setSAValidated(false);
				sumAssured = Long.MIN_VALUE;		
				isSumInitlized=true;
			}
			else if(view.getId() == txtSumDAB.getId()){
				// A plain "0" leaves the flag untouched, so writing "0" into a rider field, as the
				// term branch does, does not undo its validation.
				if(!txtSumDAB.getText().toString().equals("0"))
				 planModel.setDABValidated(false);
			}
			else if(view.getId() == txtSumTR.getId()){
				if(!txtSumTR.getText().toString().equals("0"))
				 planModel.setTRValidated(false);
			}
			else if(view.getId() == txtSumCIR.getId()){
				if(!txtSumCIR.getText().toString().equals("0"))
				 planModel.setCIRValidated(false);
			}
			
		}		
	}
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == btnBack.getId()){
			goBack();
		}
		else if(v.getId()==chkContinuation.getId()){
			// Mirrors the checkbox state into the shared model.
			if (chkContinuation.isChecked())
				planModel.setAdvPreContinuation(true);
			else
				planModel.setAdvPreContinuation(false);
		}
	}
	
	private void goBack(){
		if (focusedView != null)
			focusedView.clearFocus();
		// PPT is stored before the check, so it reaches the model even when the form is rejected.
		planModel.setPpt(getPpt());
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		final BIMData data = new BIMData();
		// Both flags must be set and age and sum assured must be nonzero; otherwise a toast is
		// shown and the screen stays open.
		if (planModel.isSAValidated() && planModel.isAgeValidated() && getAge()!=0 && getSumAssured()!= 0){
			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());
			if(getCIRSum()< defVal_14.getCIRMin()){
				premiumCalculator.resetPremiumCalculator();
			}
			initBundle(data);
			bundle.putSerializable("bim", data);
			intent.putExtra("bundle",bundle);
			// The data goes back under result code RESULT_CANCELED inside the "bundle" extra,
			// keyed "bim".
			setResult(RESULT_CANCELED,intent);
			finish();			
		}
		else
			Toast.makeText(this.getApplicationContext(),"Some values are Invalid.Enter right values.", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Long sums are cast to int here, so a value above Integer.MAX_VALUE would wrap.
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
	        // Rider and RWB premiums are added and then rounded, e.g. 120.4 + 30.3 = 150.7 gives
	        // 151.
	        data.setRiderPremium((int)Math.round(premiumCalculator.getRiderPremium() + premiumCalculator.getPremiumRWB() ));
	        data.setTotalPremium( premiumCalculator.getTotalPremium());
					
			data.setAdvPreContinuation(planModel.isAdvPreContinuation());
			data.setAdvPreYr(planModel.getAdvPreYear());
			data.setAdvPreCount(planModel.getAdvPreCount());
			
			data.setBonus(getBonus());
			data.setFab(getFAB());
			
			data.setSumDAB((int)planModel.getSumDAB());
			data.setSumTR((int)planModel.getSumTR());
			// setTax is static, so the value 10 from getTax is shared by every BIMData instance.
			BIMData.setTax(getTax());
			data.setModeFactor(modeFactor);
			data.setDabPremium((int)CustomMath.round(premiumCalculator.getPremiumDAB(),0));
		    data.setCirPremium((int)CustomMath.round(premiumCalculator.getPremiumCIR(),0));
		    data.setTrPremium((int)CustomMath.round(premiumCalculator.getPremiumTermRider(),0));
	 }
	/**
	 * Called only after the new term has been written to planModel.
	 */
	private void initPPTSpinner(){
		 defVal_14.setPpt();
		 String[] arrPPT = defVal_14.getPpt();
		 ArrayAdapter<String> pptAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrPPT);
		 pptAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		 spinnerPPT.setAdapter(pptAdapter);
	 }
	 
	 /**
	  * Replacing the adapter makes the term spinner report a selection again, which drives the
	  * term branch of onItemSelected.
	  */
	 private void initTermSpinner(){
		 planModel.setMode(getMode());
		 defVal_14.setTerms();		 
		 String[] arrTerm = defVal_14.getTerms();
		 ArrayAdapter<String> termAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrTerm);
		 termAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		 
		 spinnerTerm.setAdapter(termAdapter);
	 }

	 /**
	  * Maps the mode label case-insensitively, e.g. "Quarterly" gives years 0.25 and modeFactor 4;
	  * an unmatched label keeps the previous values.
	  */
	 private void setModeYears(){
		 String mode = spinnerMode.getSelectedItem().toString();
		 
		 if(mode.equalsIgnoreCase("Yearly")){
			 years = 1.0D;
			 modeFactor = 1;
		 }
		 else if(mode.equalsIgnoreCase("Half Yearly")){
			 years = 0.5D; 
			 modeFactor = 2;
		 }
		 else if(mode.equalsIgnoreCase("Quarterly")){
			 years = 0.25D;
			 modeFactor = 4;
		 }
		 else if(mode.equalsIgnoreCase("Monthly")){
			 years = (double)(1/12D);
			 modeFactor = 12;
		 }
		 else if(mode.equalsIgnoreCase("Monthly ECS")){
			 years = (double)(1/12D);
			 modeFactor = 12;
		 }
		 else if(mode.equalsIgnoreCase("SSS")){
			 years = (double)(1/12D);
			 modeFactor = 12;
		 }

		  planModel.setModeYears(years);
	 }

	/**
	    * Enable and disable age. 
	    * @param bundle:Bundle
	    * If the plan is already added, age and name are preset from the bundle and locked.
	    *
	    */

	 
	 private void enableDisabeAge(Bundle bundle){
		 // Bundle.getBoolean yields false when the key is absent, leaving age and name editable.
		 boolean flag = bundle.getBoolean("PLAN_ADDED");
		 if(flag){
			try{
				 int age = bundle.getInt("AGE");
				// Any exception while presetting is printed, and the controls are still locked
				// below.
				int position = ((ArrayAdapter<String>)spinnerAge.getAdapter()).getPosition(String.valueOf(age));
				spinnerAge.setSelection(position);
				txtName.setText(bundle.getString("NAME"));
			}
			catch(Exception e){
				e.printStackTrace();
			}
		 }
				
		 spinnerAge.setEnabled(!flag);
		 txtName.setEnabled(!flag);
		 txtName.setFocusable(!flag);
		 txtName.setFocusableInTouchMode(!flag);		
	 }
	 
	 private void enableDisableCIR(boolean flag){
		
		 txtSumCIR.setEnabled(false);
		 txtSumCIR.setFocusable(false);
		 txtSumCIR.setFocusableInTouchMode(false);
	 }
	 
	 private void enableDisableTR(boolean flag){
		 
		 txtSumTR.setEnabled(false);
		 txtSumTR.setFocusable(false);
		 txtSumTR.setFocusableInTouchMode(false);
	 }

	 /**
	  * Enabled and focusable state both follow the flag.
	  */
	 private void enableDisableDAB(boolean flag){
		
		 txtSumDAB.setEnabled(flag);
		 txtSumDAB.setFocusable(flag);
		 txtSumDAB.setFocusableInTouchMode(flag);
	 }

	 private void enableDisableAdvPre(){
		 String mode = getMode();
		 
		 // Matching here is exact and case-sensitive, unlike setModeYears; only these two modes
		 // enable advance-premium controls and reset the count to 0.
		 if(mode.equals("YEARLY") || mode.equals("HALF YEARLY")){
			 spinnerAPYear.setEnabled(true);
			 spinnerPreCount.setEnabled(true);
			 chkContinuation.setEnabled(true);
			 planModel.setAdvPreCount(0);
		 }
		 else{
			 spinnerAPYear.setEnabled(false);
			 spinnerPreCount.setEnabled(false);
			 chkContinuation.setEnabled(false);			 
		 }
	 }

	 public String getDate(){
		Calendar gc = GregorianCalendar.getInstance();
		 // Calendar months start at 0, hence the +1; day index 5 of month index 2 gives "5/3/" and
		 // then the year, without zero padding.
		 return gc.get(Calendar.DATE) + "/" + (gc.get(Calendar.MONTH)+1) + "/" + gc.get(Calendar.YEAR);
	 }
	 
	 private void validateSumAssured(){
		final long sumAssured = getSumAssured();
		
		 // Revalidates only when the number changed and a term is selected; an unchanged number
		 // just sets the flag again, since the text edit had cleared it.
		 if(oldSumAssured != sumAssured && spinnerTerm.getSelectedItem()!=null ){
			 validator.validateSumAssured(sumAssured);
		
				if (!planModel.isSAValidated()) {
					// Posting defers the focus request until the focus change under way has
					// finished, returning the user to the invalid field.
					txtSumAssured.post(new Runnable() { public void run() { txtSumAssured.requestFocus();}});
				}
				else {						
					if(getSumAssured()< defVal_14.getTRMin()){
						enableDisableTR(false);
					}
					
					
					enableDisableDAB(planModel.isEnableDAB());
					enableDisableTR(planModel.isEnableTR());
					enableDisableCIR(planModel.isEnableCIR());
					
					// On success, rider fields follow the model's enable flags, the FAB column
					// follows the new sum, all rider flags are marked valid and the sum is
					// remembered.
					planModel.setFABColumn(sumAssured);
					planModel.setDABValidated(true);
					planModel.setTRValidated(true);
					planModel.setCIRValidated(true);					
					setFABValue();
						
					oldSumAssured = sumAssured;					
				}
		 }			
		 else if (oldSumAssured == sumAssured)
			 planModel.setSAValidated(true);
		 
	 }	 
	 
	 private void setBonusValue(){
		defVal_14.resetBonus(); // refresh bonus rate
		int bonus = defVal_14.getBonus();
		txtBonus.setText(String.valueOf(bonus));		
	 }
	 
	 private void setFABValue(){
		defVal_14.resetFab(); // refresh FAB rate
		int fab= defVal_14.getFab() ;
		txtFab.setText(String.valueOf(fab));		
	 }
	 
	 private void validateAge(){
		 // Sets the age flag in the model, which onFocusChange and goBack both check.
		 validator.validateAge(getAge());
		
		 enableDisableDAB(planModel.isEnableDAB());
		 boolean daB=planModel.isDABValidated();
		 planModel.setDABValidated(daB);
		 boolean trB=planModel.isTRValidated();
		 enableDisableTR(planModel.isEnableTR());
		 planModel.setTRValidated(trB);
		 boolean cirB=planModel.isCIRValidated();
		 enableDisableCIR(planModel.isEnableCIR());
		 planModel.setCIRValidated(cirB);
	 }
	
	 private void validateCIR(){
		  final long cirSum = getCIRSum();
		
		  validator.validateCIR(cirSum);
			
			if (!planModel.isCIRValidated()) {
				txtSumCIR.post(new Runnable() { public void run() { txtSumCIR.requestFocus();}});
			}
			else if (oldSumCIR != cirSum && planModel.isCIRValidated()) {											
				oldSumCIR = cirSum;
			}
		 
			// A zero CIR sum resets the PWB spinner to its first item.
			if(cirSum == 0){
				spinnerPWB.setSelection(0);
			}
	 }
	 
	 private void validateDAB(){
		final long dabSum = getDABSum();
		
		// Failure sends focus back to the field, and success remembers the sum as the last
		// accepted one.
		validator.validateDAB(dabSum);
		
		if (!planModel.isDABValidated()) {
			txtSumDAB.post(new Runnable() { public void run() { txtSumDAB.requestFocus();}});
		}
		else if (oldSumDab != dabSum && planModel.isDABValidated()) {
			oldSumDab = dabSum;			
		}
	 }
	 
	 private void validateTR(){
		final long trSum = getTRSum();
		
		// Same pattern as validateDAB, applied to the TR sum.
		validator.validateTR(trSum);
		if (!planModel.isTRValidated()) {
			txtSumTR.post(new Runnable() { public void run() { txtSumTR.requestFocus();}});
		}
		else if (oldSumTR != trSum && planModel.isTRValidated()) {
			oldSumTR = trSum;			
		}
	 }
	 
	 public int getPlan() { return plan; }
	 public String getMode(){ return spinnerMode.getSelectedItem().toString(); }
	 public int getAge() { return Integer.parseInt(spinnerAge.getSelectedItem().toString()); }
	 private String getName() {	return txtName.getText() != null ? txtName.getText().toString() : ""; }
	 // Parsed lazily; Long.MIN_VALUE marks the cached value as stale
	 private long getSumAssured() {
		// Empty or unparsable text caches 0 until the next edit, e.g. "" gives 0, which goBack
		// rejects.
		if (sumAssured == Long.MIN_VALUE) {
			try {
				sumAssured =  Long.parseLong(txtSumAssured.getText().toString());
			}
			 catch (Exception e) { sumAssured = 0; }			
				}

		 return sumAssured;
	 }

	 private int getBonus(){
		 int bonus = 0;
		 // Unparsable text gives 0, and so does the FAB parse below.
		 try { bonus = Integer.parseInt(txtBonus.getText().toString()); }
	      catch (Exception e) { }
		 return bonus;
	 }
	 private int getFAB(){
		 int fab = 0;
		 try { fab = Integer.parseInt(txtFab.getText().toString()); }
	      catch (Exception e) { }
		 return fab;
	 }
	 
	 /**
	  * Fixed tax value passed into BIMData.
	  */
	 public int getTax(){ return 10; }
	 
	 private long getDABSum(){
		 long sumDAB = 0;
		 // Empty or non-numeric text gives 0, and the same holds for the TR and CIR sums below.
		 try { sumDAB = Long.parseLong(txtSumDAB.getText().toString()); }
		 catch(Exception e) {}
		 
		 return sumDAB;
	 }
	 
	 private long getTRSum(){
		 long sumTR = 0;
		 try{ sumTR = Long.parseLong(txtSumTR.getText().toString()); }
		 catch(Exception e) {}
		 
		 return sumTR;
	 }
	 
	 private long getCIRSum(){
		 long sumCIR = 0;
		 try { sumCIR = Long.parseLong(txtSumCIR.getText().toString());}
		 catch(Exception e) {}
			
		 return sumCIR;
	 }
	 
	 /**
	  * Both parsers read the selected spinner item, so a selection must exist before they are
	  * called.
	  */
	 private int getPpt(){
		 return Integer.parseInt(spinnerPPT.getSelectedItem().toString());
	 }
	 
	 private int getTerm(){		 
		 return Integer.parseInt(spinnerTerm.getSelectedItem().toString());
	 }
	 	 
	 /**
	  * Writes the model's stored DAB sum back into the field when it gains focus.
	  */
	 private void setDABValue(String sumDAB)	{txtSumDAB.setText(sumDAB); }

	 private void setTRValue(String sumTR)	{txtSumTR.setText(String.valueOf(0));planModel.setSumTR(0); }

	 private void setCIRValue(String sumCIR)  {txtSumCIR.setText(String.valueOf(0)); planModel.setSumCIR(0); }

	 @Override
	 public void onItemSelected(AdapterView<?> parent, View view, int pos,
			  long arg3){
		// Each branch is chosen by the id of the spinner that fired.
		if (parent.getId() == spinnerMode.getId()) {            
			  mode = getMode();
			  planModel.setMode(mode);
			  // The mode is applied only once a term is selected, then recorded as the previous
			  // mode.
			  if (oldMode != mode && spinnerTerm.getSelectedItem()!= null) {
				  setModeYears();
				  enableDisableAdvPre();
				  oldMode = mode;
			  }
     } 
		 else if(parent.getId() == spinnerTerm.getId()){
			 term = getTerm();
			 planModel.setTerm(term);
			 initPPTSpinner();
			 setBonusValue();
			 setFABValue();
			  
			// The validator decides TR and CIR applicability for the new term; clearing focus from
			// sum assured triggers its focus-loss validation.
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
			 
			 if(oldTerm != term){
				 oldTerm = term;
			 }
		 } 
		 else if(parent.getId() == spinnerPWB.getId()){
			 boolean b ;
			 // "YES" sticks only with a nonzero CIR sum; otherwise the spinner reverts to its
			 // first item and PWB is stored as off.
			 if(spinnerPWB.getSelectedItem().toString().equalsIgnoreCase("YES")){
				if(getCIRSum() == 0){
					spinnerPWB.setSelection(0);
					b = false;
				}
				else{
					b=true;
				}				 
			 }
			 else
				b=false;
			 
			 planModel.setChkPWBSelected(b);
		 }
		 else if(parent.getId() == spinnerAge.getId()){						 
			 // An age change stores the age, validates it and rebuilds the term list, which in
			 // turn drives the term branch.
			 planModel.setAge(getAge());
			 validateAge();
			 initTermSpinner();
		 }
		 }
	 
	 @Override
	 public void onNothingSelected(AdapterView<?> arg0) { }

	 @Override
	 public void onFocusChange(View view, boolean hasFocus) {
		
		if (view.getId() == txtSumAssured.getId()) {
			// Sum assured is validated on focus loss only once age has passed validation; gaining
			// focus records the field for goBack.
			if(hasFocus==false && planModel.isAgeValidated()){
     			validateSumAssured();
			}
			else if(hasFocus){
				focusedView=txtSumAssured;
			}
		}
		else if(view.getId()==txtSumDAB.getId()){
			if(hasFocus==false){
				validateDAB();
			}
			else if(hasFocus){
				// On focus gain, a validated DAB field is rewritten with the sum held in the
				// model.
				if(planModel.isDABValidated()){
					setDABValue(String.valueOf(planModel.getSumDAB()));
				}
				focusedView=txtSumDAB;
			}
		}
		else if(view.getId()==txtSumTR.getId()){
			if(hasFocus==false){
				validateTR();
			}
			else if(hasFocus){
				if(planModel.isTRValidated()){
					setTRValue(String.valueOf(planModel.getSumTR()));
				}
				focusedView=txtSumTR;
			}
		}
		else if(view.getId()==txtSumCIR.getId()){
			if(hasFocus==false){
				validateCIR();
			}
			else if(hasFocus){
				if(planModel.isCIRValidated()){
					setCIRValue(String.valueOf(planModel.getSumCIR()));
				}
				focusedView=txtSumCIR;
			}
		}
		
	 }
			
}
