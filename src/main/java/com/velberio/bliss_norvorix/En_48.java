/*
 * Runs a premium-quote form for plan 48: spinners and text fields feed age, mode, term, payment
 * term, sums assured and advance-premium choices into a shared PlanModel. PlanValidator checks
 * each value and records pass/fail flags on that model. PremiumCalculator reads the same model
 * when the form is submitted. Changes flow through spinner selection and focus callbacks, while
 * text watchers clear validation flags on each edit. The Back button runs a final check, packs
 * every value and premium into a BIMData, and returns it to the calling activity.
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
 * Acts as its own listener for every widget, so each callback branches on the view or adapter id
 * to find which control fired.
 */
public class En_48 extends Activity implements 	View.OnFocusChangeListener,
			AdapterView.OnItemSelectedListener, View.OnTouchListener, View.OnClickListener, TextView.OnEditorActionListener {

	private int plan;
	private String mode;
	/**
	 * The old* fields hold the last accepted value, with -1 meaning nothing accepted yet; a
	 * changed value triggers revalidation.
	 */
	private long oldSumAssured = -1;
	private int oldTerm = -1;
	private int term = 0;
	private long oldSumDab = -1;
	private long oldSumTR = -1;
	private long oldSumCIR = -1;
	/**
	 * Last mode for which the term and PPT spinners were rebuilt; starts empty so the first mode
	 * selection differs.
	 */
	private String oldMode="";
	/**
	 * Long.MIN_VALUE marks the cached sum assured as stale; getSumAssured reparses the text only
	 * while it holds this value.
	 */
	private long sumAssured = Long.MIN_VALUE;
	/**
	 * Fraction of a year per instalment and the instalments per year, set together by
	 * setModeYears.
	 */
	private double years = 1;
	private int modeFactor = 1;
	
	private String[] arrAge;
	
	private DefaultValues defVal_14;
	
	protected boolean isSumInitlized;
	/**
	 * Last sum field to gain focus; goBack clears its focus so that field's validation runs before
	 * submission.
	 */
	private View focusedView;

	private PlanModel planModel;
	private PlanValidator validator;
	private PremiumCalculator premiumCalculator;
	
	
	private Spinner spinnerMode;
	private Spinner spinnerAPYear;
	private Spinner spinnerAge;
	private Spinner spinnerPPT;
	private Spinner spinnerTerm;
	private Spinner spinnerPreCount;
	private Spinner spinnerPWB;
	
	private CheckBox chkContinuation;
	
	private EditText txtName;
	private EditText txtSumAssured;
	private EditText txtSumDAB;
	private EditText txtSumCIR;
	private EditText txtSumTR;
	private EditText txtBonus;
	private EditText txtFab;
	
	private Button btnBack;
	private Bundle bundle;
	TextView plan_tv;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form);
		 bundle = getIntent().getBundleExtra("bundle");
		 plan_tv = (TextView)findViewById(R.id.plan_no_txtv);
		plan_tv.setText("48 (LTD. Payment Endowment)");
		 plan = 48;
		// Database folder under the app's private data directory, handed to the model and defaults
		// loader.
		String path1 = "/data/data/"+this.getPackageName()+"/databases/";
		planModel =  new PlanModel("RATES_END","CRITICAL48","TR","CRITICAL_PWB48","SLRIDERMAS","PLANS","REBATE",path1,plan);
		defVal_14 = new ValuesPlan_14(getApplicationContext(),path1,planModel);
		
		
		validator = new PlanValidator(getApplicationContext(), planModel, defVal_14);
		premiumCalculator = new PremiumCalculator(getApplicationContext(), defVal_14, planModel, validator);
		initArrays();
		initFields();
		addListeners();
		enableDisabeAge(bundle);
	}
	
	
	
	
	
	/**
	 * Builds one label per whole age from min to max inclusive; for example, min 18 and max 65
	 * give 48 entries, "18" through "65".
	 */
	private void initArrays(){
		int ageMin = defVal_14.getAgeMin();
		int ageMax = defVal_14.getAgeMax();
		arrAge = new String[ageMax - ageMin+1];
		int i =0;
		for(int age = ageMin; age<= ageMax;age++,i++){
			arrAge[i]=String.valueOf(age);
		}
	}
	
	private void initFields(){
		chkContinuation = (CheckBox)findViewById(R.id.conti_cb);
		spinnerAge = (Spinner)findViewById(R.id.age_spinner);
		spinnerTerm = (Spinner)findViewById(R.id.term_spinner);
		spinnerPPT = (Spinner)findViewById(R.id.ppt_spinner);
		spinnerPreCount = (Spinner)findViewById(R.id.nop_spin);
		spinnerMode= (Spinner)findViewById(R.id.mode_spinner);
		spinnerAPYear = (Spinner)findViewById(R.id.year_spin);
		spinnerPWB = (Spinner)findViewById(R.id.pwb_cir_spinner);
		
		ArrayAdapter<String> arrayAdapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrAge);
		arrayAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		ArrayAdapter<String> arrayAdapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, defVal_14.getPlanModes());
		arrayAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		spinnerAge.setAdapter(arrayAdapter1);
		spinnerMode.setAdapter(arrayAdapter2);
		// Seeds the model with the first age and first mode so it holds values before any spinner
		// reports a selection.
		planModel.setAge(Integer.parseInt(arrAge[0]));
		planModel.setMode(defVal_14.getPlanModes()[0]);
		
		txtName = (EditText)findViewById(R.id.name_etxt);
		txtSumAssured = (EditText)findViewById(R.id.sum_etxt);
		txtSumDAB = (EditText)findViewById(R.id.dab_etxt);txtSumDAB.setTextColor(Color.BLACK);
		txtSumCIR = (EditText)findViewById(R.id.cir_etxt);txtSumCIR.setTextColor(Color.BLACK);
		txtSumTR = (EditText)findViewById(R.id.tr_etxt);txtSumTR.setTextColor(Color.BLACK);
		txtBonus = (EditText)findViewById(R.id.bonus_etxt);txtBonus.setText("0");
		txtFab = (EditText)findViewById(R.id.fab_etxt);txtFab.setText("0");
		// The checkbox cannot take focus, so tapping it leaves the focused sum field, and its
		// focus-driven validation, unchanged.
		chkContinuation.setFocusable(false);
		chkContinuation.setFocusableInTouchMode(false);
		btnBack = (Button)findViewById(R.id.button1);
	
	}
	
	/**
	 * One watcher per sum field clears that field's validation flag on edit; focus loss then
	 * revalidates it.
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
	
	public String getDate(){
		// Builds day/month/year without zero padding; Calendar.MONTH counts from zero, hence the
		// +1.
		Calendar newDate = GregorianCalendar.getInstance();
		return newDate.get(Calendar.DAY_OF_MONTH)+"/"+((newDate.get(Calendar.MONTH))+1)+"/"+newDate.get(Calendar.YEAR);
	}
	
	
	
	private void goBack(){
		// Clearing focus first fires onFocusChange for the field being edited, so its value is
		// validated before the flags below are checked.
		if(focusedView != null){
			focusedView.clearFocus();
		}
		planModel.setPpt(getPpt());
		Intent i = new Intent();
		Bundle b = new Bundle();
		BIMData bim = new BIMData();
		
		// Submits only if both sum assured and age passed validation and neither is zero; an empty
		// or unparseable sum reads as 0 and is rejected.
		if(planModel.isSAValidated() && planModel.isAgeValidated() && getAge()!=0 && getSumAssured()!=0 ){
			
			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());
			
			// When the CIR sum is below the CIR minimum, the premium calculator is reset before
			// its premiums are copied into the result.
			if(getCIRSum() < defVal_14.getCIRMin()){
				premiumCalculator.resetPremiumCalculator();
			}
			
			initBundle(bim);
			b.putSerializable("bim", bim);
			
			// The BIMData travels under key "bim" inside a nested Bundle stored as the "bundle"
			// extra.
			i.putExtra("bundle", b);
			setResult(RESULT_CANCELED, i);
			finish();
			
		}else{
			Toast.makeText(getApplicationContext(), "Some values are Invalid.Enter right values.", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Copies form values and calculator premiums into the record; several are narrowed to int.
	 */
	private void initBundle(BIMData bim){
		
		bim.setName(getName());
		bim.setStrDate(getDate());
		bim.setAge(getAge());
		bim.setPlan(getPlan());
		bim.setTerm(getTerm());
		bim.setPpt(getPpt());
		bim.setMode(getMode());
		bim.setSumAssured((int)getSumAssured());
		
		bim.setBasicPremium(premiumCalculator.getBasicPremium());
		// Rider premium reported here combines the rider premium and the RWB premium, rounded to
		// the nearest whole unit.
		bim.setRiderPremium((int) Math.round(premiumCalculator.getRiderPremium() + premiumCalculator.getPremiumRWB()));
		bim.setTotalPremium(premiumCalculator.getTotalPremium());
		
		bim.setAdvPreContinuation(planModel.isAdvPreContinuation());
		bim.setAdvPreYr(planModel.getAdvPreYear());
		bim.setAdvPreCount(planModel.getAdvPreCount());
		
		bim.setBonus(getBonus());
		bim.setFab(getFAB());
		
		bim.setSumDAB((int) planModel.getSumDAB());
		bim.setSumTR((int) planModel.getSumTR());
		// Tax is set through a static setter, so it applies at class level rather than to this one
		// record.
		BIMData.setTax(getTax());
		bim.setModeFactor(modeFactor);
		// Each rider premium is rounded to zero decimals, then cast to int.
		bim.setDabPremium((int)CustomMath.round(premiumCalculator.getPremiumDAB(),0));
		bim.setCirPremium((int)CustomMath.round(premiumCalculator.getPremiumCIR(),0));
		bim.setTrPremium((int)CustomMath.round(premiumCalculator.getPremiumTermRider(),0));
		
	}
	
	
	/**
	 * Asks the defaults object to recompute its PPT options from the current model state, then
	 * swaps in a new adapter.
	 */
	private void initPPTSpinner(){
		
		defVal_14.setPpt();
		String[] arrPPT = defVal_14.getPpt();
		ArrayAdapter<String> adt = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,arrPPT);
		adt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPPT.setAdapter(adt);
	}

	
	/**
	 * Recomputes term options from the model, so age and mode must already be set on the model
	 * before this runs.
	 */
	private void initTermSpinner(){
		defVal_14.setTerms();
		String[] arrTerms = defVal_14.getTerms();
		ArrayAdapter<String> adt = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,arrTerms);
		adt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTerm.setAdapter(adt);
	}
	
	
	
	/**
	 * Maps the selected mode to a fraction of a year and payments per year; for example, "Half
	 * Yearly" gives 0.5 and 2, and all three monthly-style modes give 1/12 and 12. An unlisted
	 * mode keeps the previous values.
	 */
	private void setModeYears(){
		String sMode = spinnerMode.getSelectedItem().toString();
		if(sMode.equalsIgnoreCase("Yearly")){
			this.years = 1.0;
			modeFactor = 1;
		}
		else if(sMode.equalsIgnoreCase("Half Yearly")){
			this.years = 0.5;
			modeFactor = 2;
		}
		else if(sMode.equalsIgnoreCase("Quarterly")){
			this.years = 0.25;
			modeFactor = 4;
		}
		else if(sMode.equalsIgnoreCase("Monthly")){
			this.years = 0.08333333333333333;
			modeFactor = 12;
		}
		else if(sMode.equalsIgnoreCase("Monthly ECS")){
			this.years = 0.08333333333333333;
			modeFactor = 12;
		}
		else if(sMode.equalsIgnoreCase("SSS")){
			this.years = 0.08333333333333333;
			modeFactor = 12;
		}
		planModel.setModeYears(this.years);
	}
	
	
	/**
	 * When the caller says a plan is already added, age and name come from its bundle and both
	 * controls are locked; otherwise they stay editable.
	 */
	private void enableDisabeAge(Bundle bundle){
		boolean flag = bundle.getBoolean("PLAN_ADDED");
		if(flag){
			try{
				int age = bundle.getInt("AGE");
				// Finds the list index of the passed age's label so the spinner can select it.
				int iIndex = ((ArrayAdapter)spinnerAge.getAdapter()).getPosition(String.valueOf(age));
				spinnerAge.setSelection(iIndex);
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
	
	
	
	/**
	 * The three enableDisable helpers toggle enabled and both focusable flags together, so a
	 * disabled field cannot take focus by key or touch.
	 */
	private void enableDisableCIR(boolean val){
		txtSumCIR.setEnabled(val);
		txtSumCIR.setFocusable(val);
		txtSumCIR.setFocusableInTouchMode(val);
	}
	
	private void enableDisableTR(boolean val){
		txtSumTR.setEnabled(val);
		txtSumTR.setFocusable(val);
		txtSumTR.setFocusableInTouchMode(val);
	}
	
	private void enableDisableDAB(boolean val){
		txtSumDAB.setEnabled(val);
		txtSumDAB.setFocusable(val);
		txtSumDAB.setFocusableInTouchMode(val);
	}
	

	/**
	 * Revalidates only when the parsed sum differs from the last accepted one and a term is
	 * selected, since validation depends on the term.
	 */
	private void validateSumAssured(){
			
		long newSum = getSumAssured();
		
		if(oldSumAssured!=newSum && spinnerTerm.getSelectedItem()!=null){
				
				validator.validateSumAssured(newSum);
				if(!planModel.isSAValidated()){
					// Posting the focus request defers it until the current focus change has
					// finished, returning the cursor to the rejected field.
					txtSumAssured.post(new Runnable() {
						
						@Override
						public void run() {
							txtSumAssured.requestFocus();
						}
					});
				}
				else{
					if(getSumAssured() < defVal_14.getTRMin()){
						enableDisableTR(false);
					}
					// Rider fields follow the model's enable flags set during validation.
					enableDisableDAB(planModel.isEnableDAB());
					enableDisableTR(planModel.isEnableTR());
					enableDisableCIR(planModel.isEnableCIR());
					
					planModel.setFABColumn(newSum);
					// A newly accepted sum marks all three riders valid and refreshes the FAB
					// value that depends on it.
					planModel.setDABValidated(true);
					planModel.setTRValidated(true);
					planModel.setCIRValidated(true);
					
					setFABValue();
					
					oldSumAssured = newSum;
				}
		}		
		else if(oldSumAssured==newSum){
			planModel.setSAValidated(true);
		}
		
		
	}
	
	/**
	 * Bonus and FAB are recomputed by the defaults object and shown as whole numbers in read-only
	 * style fields.
	 */
	private void setBonusValue(){
		defVal_14.resetBonus();
		int newBonus = defVal_14.getBonus();
		txtBonus.setText(String.valueOf(newBonus));
	}
	
	
	private void setFABValue(){
		defVal_14.resetFab();
		int newFab = defVal_14.getFab();
		txtFab.setText(String.valueOf(newFab));
	}
	
	/**
	 * Each rider's validation flag is read before its field is toggled and written back after, so
	 * the flag value after the call equals the one before.
	 */
	private void validateAge(){
			validator.validateAge(getAge());
			enableDisableDAB(planModel.isEnableDAB());
			boolean isDabValid = planModel.isDABValidated();
			planModel.setDABValidated(isDabValid);
			
			boolean isTrValid = planModel.isTRValidated();
			enableDisableTR(planModel.isEnableTR());;
			planModel.setTRValidated(isTrValid);
			
			boolean isCirValid = planModel.isCIRValidated();
			enableDisableCIR(planModel.isEnableCIR());
			planModel.setCIRValidated(isCirValid);
	}
	
	
	/**
	 * A failed CIR returns focus to its field; a passing, changed value is recorded as last
	 * accepted.
	 */
	private void validateCIR(){
		
		long newSumCIR = getCIRSum();
		validator.validateCIR(newSumCIR);
		if(!planModel.isCIRValidated()){
			txtSumCIR.post(new Runnable() {
				
				@Override
				public void run() {
					txtSumCIR.requestFocus();
				}
			});
		}
		else if(oldSumCIR!=newSumCIR && planModel.isCIRValidated()){
				oldSumCIR = newSumCIR;
		}
		// Zero CIR forces the PWB spinner back to its first entry, matching the PWB rule that
		// needs a CIR sum.
		if(newSumCIR==0){
			spinnerPWB.setSelection(0);
		}
	}
	
	
	/**
	 * Same pattern as validateCIR for the DAB rider sum.
	 */
	private void validateDAB(){
	
	long newSumDAB = getDABSum();
	
	validator.validateDAB(newSumDAB);
	if(!planModel.isDABValidated()){
		txtSumDAB.post(new Runnable() {
			
			@Override
			public void run() {
				txtSumDAB.requestFocus();
			}
		});
	}
	else if(oldSumDab!=newSumDAB && planModel.isDABValidated()){
			oldSumDab = newSumDAB;
	}
}

	
	/**
	 * Same pattern as validateCIR for the term rider sum.
	 */
	private void validateTR(){
			long newSumTR = getTRSum();
	
			validator.validateTR(newSumTR);
			if(!planModel.isTRValidated()){
					txtSumTR.post(new Runnable() {
						
						@Override
						public void run() {
							txtSumTR.requestFocus();
						}
					});
			}
			else if(oldSumTR!=newSumTR && planModel.isTRValidated()){
					oldSumTR = newSumTR;
			}
	}
	
	
	public int getPlan() {
		return plan;
	}
	
	public String getMode() {
		return spinnerMode.getSelectedItem().toString();
	}
	
	public int getAge() {
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}
	
	private String getName(){
		return txtName.getText()!=null ? txtName.getText().toString():"";
	}
	
	/**
	 * Parses once per edit and caches the result; non-numeric or empty text caches 0 until the
	 * next edit resets the sentinel.
	 */
	private long getSumAssured(){
		if(sumAssured == Long.MIN_VALUE){
			try{
				sumAssured = Long.parseLong(txtSumAssured.getText().toString());
			}catch(Exception e){sumAssured=0;}
		}
		return sumAssured;
	}
	
	/**
	 * getBonus and the sum getters below return 0 when the text is empty or not a valid number.
	 */
	private int getBonus(){
		int bonus =0;
		try{
			bonus = Integer.parseInt(txtBonus.getText().toString());
		}catch(Exception e){}
		return bonus;
	}
	
	private int getFAB(){
		int fab =0;
		try{
			fab = Integer.parseInt(txtFab.getText().toString());
		}catch(Exception e){}
		return fab;
	}
	
	
	private long getDABSum(){
		long dabSum = 0;
		try{
			dabSum = Long.parseLong(txtSumDAB.getText().toString());
		}catch(Exception e){}
		
		return dabSum;
	}
	
	private long getTRSum(){
		long trSum = 0;
		try{
			trSum = Long.parseLong(txtSumTR.getText().toString());
		}catch(Exception e){}
		
		return trSum;
	}
	
	private long getCIRSum(){
		long cirSum = 0;
		try{
			cirSum = Long.parseLong(txtSumCIR.getText().toString());
		}catch(Exception e){}
		
		return cirSum;
	}
	
	/**
	 * PPT and term labels are numeric strings; these parse the current selection.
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
	 * Clears validation state on each edit; focus loss is what triggers revalidation.
	 */
	class MyTextWatcher implements TextWatcher{
		 private View view;
		 public MyTextWatcher(View v) {
			view = v;
		}
		@Override
		public void afterTextChanged(Editable arg0) {
			
			if(view.getId() == txtSumAssured.getId()){
				// Any sum assured edit invalidates the value and marks the cache stale.
				planModel.setSAValidated(false);
				sumAssured = Long.MIN_VALUE;
				isSumInitlized = true;
			}
				
			else if(view.getId() == txtSumDAB.getId()){
				// Rider text of exactly "0" does not invalidate, so the term handler's
				// setText("0") on an inapplicable rider keeps its flag as it was.
				if(!txtSumDAB.getText().toString().equals("0")){
					planModel.setDABValidated(false);
				}
			}
			else if(view.getId() == txtSumTR.getId()){
				if(!txtSumTR.getText().toString().equals("0")){
					planModel.setTRValidated(false);
				}
			}
			else if(view.getId() == txtSumCIR.getId()){
				if(!txtSumCIR.getText().toString().equals("0")){
					planModel.setCIRValidated(false);
				}
			}
		 }

		 @Override
		 public void beforeTextChanged(CharSequence s, int start,int count, int after) {
		 }

		 @Override
		 public void onTextChanged(CharSequence s, int start, int before,int count) {
		 }

	}

	public int getTax(){
		return 10;
	}

	@Override
	public void onClick(View view) {
		
		
		// Back submits; the checkbox mirrors its state into the model's advance-premium
		// continuation flag.
		if(view.getId() == btnBack.getId()){
			goBack();
		}
		
		else if(view.getId() == chkContinuation.getId()){
			if(chkContinuation.isChecked())
				planModel.setAdvPreContinuation(true);
			else
				planModel.setAdvPreContinuation(false);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int arg2,long arg3) {
		
		// Rebuilds term and PPT lists only when the mode differs from the last one used and the
		// term spinner already has a selection.
		if(parent.getId() == spinnerMode.getId()){
		
			this.mode = getMode();
			planModel.setMode(mode);
			if(this.oldMode!=mode && spinnerTerm.getSelectedItem()!=null){
				
					
					setModeYears();
					this.oldMode = mode;
					initTermSpinner();
					initPPTSpinner();
			}
			
			
		}
		
		
		else if(parent.getId() == spinnerTerm.getId()){
			
			
			// A new term refreshes PPT options, bonus, FAB and which riders apply.
			this.term=getTerm();
			planModel.setTerm(this.term);
			
			initPPTSpinner();
			//Bonus And FAB
			setBonusValue();
			setFABValue();
			
			//TR
			if(validator.isTRApplicable()){
				
				enableDisableTR(true);
				txtSumAssured.clearFocus();
			}
			else{
				// An inapplicable rider is zeroed and locked; the "0" text is ignored by the
				// watcher.
				txtSumTR.setText("0");
				enableDisableTR(false);
			}
			
			//CIR
			if(validator.isCIRApplicable()){
				enableDisableCIR(true);
			}
			else{
				txtSumCIR.setText("0");
				enableDisableCIR(false);
			}
			
			if(this.oldTerm!= term){
				this.oldTerm=term;
			}
		}
		
	
		else if(parent.getId() == spinnerPWB.getId()){
			
				// PWB counts as chosen only for "YES" with a nonzero CIR sum; otherwise the
				// spinner snaps back to its first entry.
				boolean flag = false;
						
				if(spinnerPWB.getSelectedItem().toString().equalsIgnoreCase("YES")){
					
					//PWB needs a CIR sum
					if(getCIRSum()==0){
						spinnerPWB.setSelection(0);
					}
					else{
						flag=true;
					}
				}
				planModel.setChkPWBSelected(flag);
		}
	
		else if(parent.getId() == spinnerAge.getId()){
			// Age is validated before terms are rebuilt, since term options depend on the model's
			// age.
			planModel.setAge(getAge());
			
			validateAge();
			initTermSpinner();
		}
		
		else if(parent.getId() == spinnerAPYear.getId()){
			String selectedItem = spinnerAPYear.getSelectedItem().toString();
			// "N/A" clears the advance-premium year and unticks continuation.
			if(selectedItem.equals("N/A")){
				planModel.setAdvPreYear(0);
				chkContinuation.setChecked(false);
			}
			else{
				int currYr = GregorianCalendar.getInstance().get(Calendar.YEAR);
				int advYr = Integer.parseInt(selectedItem);
				planModel.setAdvPreYear(advYr);
				// Count of advance premiums left in the term, capped at 5 and floored at 0; with
				// current year C, term 10 and chosen year C+2, it gives C+10-1-(C+2)=7, capped to
				// 5. A count of 0 yields an empty list.
				int advPreCount = currYr + planModel.getTerm() - 1 - advYr;
				if(5 < advPreCount ){
					advPreCount = 5;
				}
				advPreCount = Math.max(advPreCount, 0);
				String[] arrPreList = new String[advPreCount];
				for(int i=1;i<=advPreCount;i++){
					arrPreList[i-1] = String.valueOf(i);
				}
				ArrayAdapter<String> adtPre = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrPreList);
				adtPre.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinnerPreCount.setAdapter(adtPre);
			}
		}
		
		else if(parent.getId() == spinnerPreCount.getId()){
			String selectedItem = spinnerPreCount.getSelectedItem().toString();
			// "N/A" maps to zero advance premiums; any other label is its numeric count.
			if(selectedItem.equals("N/A")){
				planModel.setAdvPreCount(0);
			}
			else{
				int advPreCount = Integer.parseInt(selectedItem);
				planModel.setAdvPreCount(advPreCount);
			}
		}
		
	}
	
	
	
	
	
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}

	/**
	 * Returning false leaves editor actions to default handling.
	 */
	@Override
	public boolean onEditorAction(TextView view, int arg1, KeyEvent arg2) {
		return false;
	}

	
	
	
	/**
	 * Returning false lets touches continue to the view's normal handling.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return false;
	}

	
	
	
	
	/**
	 * Losing focus validates the field; gaining focus records it for goBack and, for riders,
	 * rewrites the text from the model's validated sum.
	 */
	@Override
	public void onFocusChange(View view, boolean flag) {
		
		
		if(view.getId() == txtSumAssured.getId()){
			
			// Sum assured is validated on blur only after age has passed, because limits depend on
			// age.
			if(!flag && planModel.isAgeValidated()){
				validateSumAssured();
			}
			else if(flag){
				focusedView = txtSumAssured;
			}
		}	
		
		
		else if(view.getId() == txtSumDAB.getId()){
			if(!flag){
				validateDAB();
			}
			else if(flag){
				if(planModel.isDABValidated()){
					setDABValue(String.valueOf(planModel.getSumDAB()));
				}
				focusedView = txtSumDAB; 
			}
		}
		
		else if(view.getId() == txtSumTR.getId()){
			if(!flag){
				validateTR();
			}			
			else if(flag){
				if(planModel.isTRValidated()){
					setTRValue(String.valueOf(planModel.getSumTR()));
				}
				focusedView = txtSumTR; 
			}
		}
		
		
		
		else if(view.getId() == txtSumCIR.getId()){
			if(!flag){
				validateCIR();
			}
			else if(flag){
				if(planModel.isCIRValidated()){
					setCIRValue(String.valueOf(planModel.getSumCIR()));
				}
				focusedView = txtSumCIR; 
			}
		}
			
	}
	
}
