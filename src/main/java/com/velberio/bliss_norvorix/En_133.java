/*
 * Shows an input form for plan 133 in which the user picks age, term, premium paying term and
 * mode, and enters a sum assured plus rider sums (DAB, TR, CIR). A single PlanModel is passed to
 * ValuesPlan_14, PlanValidator and PremiumCalculator, and the activity writes each choice into it.
 * Spinner selections cascade: age fills the term list, and term fills the PPT list, bonus, FAB and
 * rider availability. Text watchers clear a field's validated flag, and losing focus runs the
 * validator. The back button packs everything, premiums included, into a BIMData result and closes
 * the form. The old* fields and the cached sumAssured let repeated focus changes skip work.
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
 * Acts as its own listener for focus, spinner selection, touch, clicks and editor actions, so
 * every handler below dispatches on the id of the view that fired it.
 */
public class En_133 extends Activity implements View.OnFocusChangeListener, AdapterView.OnItemSelectedListener, View.OnTouchListener, View.OnClickListener, TextView.OnEditorActionListener {
	
	/**
	 * The same instance is handed to defVal_14, validator and premiumCalculator in onCreate, so
	 * the setters called on it here are shared state for all three.
	 */
	private PlanModel		planModel;
	private DefaultValues			defVal_14;
	private PlanValidator validator;
	private PremiumCalculator premiumCalculator;
	
	private String[] arrAge;
	
	private EditText txtName;
	private EditText txtSumAssured;
	private EditText txtSumDAB;
	private EditText txtSumCIR;
	private EditText txtBonus;
	private EditText txtSumTR;
	private EditText txtFab;
	
	private CheckBox chkContinuation;
	
	private Spinner spinnerAge;
	private Spinner spinnerTerm;
	private Spinner spinnerPPT;
	private Spinner spinnerPreCount;
	private Spinner spinnerMode;
	private Spinner spinnerAPYear;
	private Spinner spinnerPWB;
	
	TextView plan_tv;
	
	private Button btnBack;
	
	private Bundle  bundle;
		
	/**
	 * -1 marks "nothing accepted yet"; parsing never yields -1 (failures give 0), so the first
	 * real sum always counts as a change.
	 */
	private long oldSumAssured = -1;
	private int oldTerm = -1;
	private int term =0;
	private long oldSumDab = -1;
	
	private long oldSumTR = -1;
	
	private long oldSumCIR=-1;
	
	private String oldMode = "";
	/**
	 * Long.MIN_VALUE means the text has not been parsed since the last edit; getSumAssured fills
	 * it lazily and MyTextWatcher resets it.
	 */
	private long sumAssured = Long.MIN_VALUE;
	
	/**
	 * years is the fraction of a year per instalment and modeFactor the instalments per year, so
	 * their product is 1, e.g. Quarterly gives .25 and 4.
	 */
	private double years=1;			//modeYears
	private int modeFactor = 1;
	private int plan;
    
    private String mode;
    
    /**
     * Remembered so goBack can clear its focus, which fires onFocusChange(false) and validates a
     * sum still being typed before values are read.
     */
    private View focusedView;
   	
   	
    protected boolean isSumInitlized;
 	
 	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form);
		
		bundle	= this.getIntent().getBundleExtra("bundle");
		
		plan_tv = (TextView)findViewById(R.id.plan_no_txtv);				
		plan_tv.setText("133"+" (Jeevan Mitra-Triple Cover)");
		this.plan = 133;
		
		// The app's private databases directory, handed to PlanModel and ValuesPlan_14 as the
		// folder holding the named rate tables.
		String folderPath = "/data/data/"+getPackageName()+"/databases/";
		
		//initialize PlanModel
		planModel		= new PlanModel("RATES_END", "CRITICAL", "TR", "CRITICAL_PWB",
				"SLRIDERMAS", "PLANS", "REBATE", folderPath, plan);
		
		defVal_14		= new ValuesPlan_14(getApplicationContext(), folderPath, planModel);
		
		validator 		= new PlanValidator(getApplicationContext(),
													planModel, 
													defVal_14);
		
		premiumCalculator= new PremiumCalculator(getApplicationContext(), 
												defVal_14, planModel, 
												validator);
	
		initArrays();
		initFields();
		addListeners();
		enableDisabeAge(this.bundle);
 	}
 	
 	private void initArrays()
 	{
		int ageMin = defVal_14.getAgeMin();
		int ageMax = defVal_14.getAgeMax();

		// One entry per whole age, inclusive at both ends; a range of 18 to 50 would give 33
		// strings, "18" to "50".
		arrAge = new String[ageMax - ageMin + 1];
		
		// filling age array
		for (int i = 0, j = ageMin; j <= ageMax; i++, j++)
			arrAge[i] = String.valueOf(j);
	
 	}
 	
	private void initFields() {

		chkContinuation=(CheckBox)findViewById(R.id.conti_cb);
 		spinnerAge = (Spinner) findViewById(R.id.age_spinner);
 		spinnerTerm = (Spinner)findViewById(R.id.term_spinner);
		spinnerPPT = (Spinner)findViewById(R.id.ppt_spinner);
		spinnerPreCount = (Spinner)findViewById(R.id.nop_spin);
		spinnerMode = (Spinner)findViewById(R.id.mode_spinner);
		spinnerAPYear = (Spinner)findViewById(R.id.year_spin);
		spinnerPWB=(Spinner)findViewById(R.id.pwb_cir_spinner);
		
		// Only age and mode are filled here; the term and PPT adapters depend on the selected age
		// and term, so onItemSelected builds them later.
		ArrayAdapter<String> ageArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrAge);
		ageArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		ArrayAdapter<String> modeArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, defVal_14.getPlanModes());
		modeArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		spinnerAge.setAdapter(ageArrayAdapter);
		spinnerMode.setAdapter(modeArrayAdapter);
		
		txtName = (EditText)findViewById(R.id.name_etxt);
		txtSumAssured = (EditText) findViewById(R.id.sum_etxt);
		txtSumDAB=(EditText)findViewById(R.id.dab_etxt);
		txtSumDAB.setTextColor(Color.BLACK);
		txtSumCIR=(EditText)findViewById(R.id.cir_etxt);
		txtSumCIR.setTextColor(Color.BLACK);
		txtSumTR=(EditText)findViewById(R.id.tr_etxt);
		txtSumTR.setTextColor(Color.BLACK);
		txtBonus=(EditText)findViewById(R.id.bonus_etxt);
		txtBonus.setText("0");
		txtFab=(EditText)findViewById(R.id.fab_etxt);
		txtFab.setText("0");
	
		// With no focus to take, tapping the checkbox leaves focus on the current sum field, so it
		// does not trigger that field's validation.
		chkContinuation.setFocusable(false);
		chkContinuation.setFocusableInTouchMode(false);
		
		btnBack = (Button) findViewById(R.id.button1);

  	}

	private void addListeners() {
		// Watchers only invalidate on each edit; the actual validation waits for onFocusChange,
		// when the field loses focus.
		txtSumAssured.addTextChangedListener(new MyTextWatcher(txtSumAssured));
		txtSumDAB.addTextChangedListener(new MyTextWatcher(txtSumDAB));
		txtSumTR.addTextChangedListener(new MyTextWatcher(txtSumTR));
		txtSumCIR.addTextChangedListener(new MyTextWatcher(txtSumCIR));
		
		spinnerTerm.setOnItemSelectedListener(this);
		spinnerMode.setOnItemSelectedListener(this);
		spinnerAPYear.setOnItemSelectedListener(this);
		spinnerPreCount.setOnItemSelectedListener(this);
		spinnerPWB.setOnItemSelectedListener(this);
		// Once these listeners are set, the spinners' first layout delivers selections that start
		// the age → term → PPT cascade.
		spinnerAge.setOnItemSelectedListener(this);
		
		txtSumAssured.setOnFocusChangeListener(this);
		txtSumDAB.setOnFocusChangeListener(this);
		txtSumTR.setOnFocusChangeListener(this);
		txtSumCIR.setOnFocusChangeListener(this);
		
		btnBack.setOnClickListener(this);
		chkContinuation.setOnClickListener(this);
	}

	/**
	 * Returns to the caller only when sum assured and age are validated and both are non-zero;
	 * otherwise a toast is shown and the form stays open.
	 */
	private void goBack() {
		
		if (focusedView != null)
			focusedView.clearFocus();
		planModel.setPpt(getPpt());
		
		Intent data = new Intent();
		Bundle createData = new Bundle();
		
		BIMData bimData = new BIMData();
		
		// getSumAssured yields 0 for empty or unparsable text, so this also rejects a blank sum
		// field.
		if(planModel.isSAValidated() && planModel.isAgeValidated() && (getAge()!=0) && (getSumAssured()!=0l))
		{
			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());
		
			// Runs before initBundle reads the premium getters, so a CIR sum under the minimum is
			// reported with the calculator already reset.
			if(getCIRSum()<defVal_14.getCIRMin())
			{
				premiumCalculator.resetPremiumCalculator();
			}
			
			initBundle(bimData);
			
			createData.putSerializable("bim", bimData);
			data.putExtra("bundle", createData);
			setResult(RESULT_CANCELED, data);
			finish();
		}
		else
			Toast.makeText(getApplicationContext(), "Some values are Invalid.Enter right values.", Toast.LENGTH_SHORT).show();
		
	}

	private void initBundle(BIMData bimData) {
		bimData.setName(getName());
		bimData.setStrDate(getDate());
						
		bimData.setAge(getAge());
		bimData.setPlan(getPlan());
		bimData.setTerm(getTerm());
		bimData.setPpt(getPpt());
		bimData.setMode(getMode());
		bimData.setSumAssured((int)getSumAssured());
		bimData.setBasicPremium(premiumCalculator.getBasicPremium());		
		// Rider and RWB premiums are added before rounding, e.g. 120.4 + 35.3 = 155.7 is stored as
		// 156.
		bimData.setRiderPremium((int)Math.round(premiumCalculator.getRiderPremium()+premiumCalculator.getPremiumRWB()));
		bimData.setTotalPremium(premiumCalculator.getTotalPremium());
				
		bimData.setAdvPreContinuation(planModel.isAdvPreContinuation());
		bimData.setAdvPreYr(planModel.getAdvPreYear());
		bimData.setAdvPreCount(planModel.getAdvPreCount());
		
		bimData.setBonus(getBonus());
		bimData.setFab(getFAB());
		
		bimData.setSumDAB((int)planModel.getSumDAB());
		bimData.setSumTR((int)planModel.getSumTR());
		// setTax is called on the class, not on bimData, so the value from getTax applies to
		// BIMData as a whole.
		BIMData.setTax(getTax());
		bimData.setModeFactor(modeFactor);
		
		bimData.setDabPremium((int)CustomMath.round(premiumCalculator.getPremiumDAB(),0));
		bimData.setCirPremium((int)CustomMath.round(premiumCalculator.getPremiumCIR(),0));
		bimData.setTrPremium((int)CustomMath.round(premiumCalculator.getPremiumTermRider(), 0));
		
	}

	/**
	 * Called from the term branch of onItemSelected right after planModel.setTerm, so setPpt
	 * rebuilds the list while the new term is already in the model.
	 */
	private void initPPTSpinner() {
		defVal_14.setPpt();
		String[] arrPpt = defVal_14.getPpt();
		
		ArrayAdapter<String> pptArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrPpt);
		pptArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerPPT.setAdapter(pptArrayAdapter);
	}

	/**
	 * Called after planModel.setAge in the age branch; the mode is pushed too before setTerms
	 * rebuilds the list, and the new adapter then produces a term selection that rebuilds the PPT
	 * spinner.
	 */
	private void initTermSpinner() {
		planModel.setMode(getMode());
		defVal_14.setTerms();
		String arrTerms[] = defVal_14.getTerms();
		
		ArrayAdapter<String> TermArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrTerms);
		TermArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

 		spinnerTerm.setAdapter(TermArrayAdapter);
	}
	
   	/**
   	 * A mode that matches none of these strings keeps the previous years and modeFactor; Monthly,
   	 * Monthly ECS and SSS all count as 12 instalments of 1/12 year.
   	 */
   	private void setModeYears() {
		String mode = spinnerMode.getSelectedItem().toString();
		
		if (mode.equalsIgnoreCase("Yearly")) {
			years = 1;
			modeFactor = 1;
		} else if (mode.equalsIgnoreCase("Half Yearly")) {
			years =.5;
			modeFactor = 2;
		} else if (mode.equalsIgnoreCase("Quarterly")) {
			years =.25;
			modeFactor = 4;
		} else if (mode.equalsIgnoreCase("Monthly")) {
			years = .08333333333333333;
			modeFactor = 12;
		}else if (mode.equalsIgnoreCase("Monthly ECS")) {
			years = .08333333333333333;
			modeFactor = 12;
		}else if (mode.equalsIgnoreCase("SSS")) {
			years = .08333333333333333;
			modeFactor = 12;
		}
		planModel.setModeYears(years);
	}
   	
   	public int getPlan() {
		return plan;
	}

	
	/**
	 * When the caller sets PLAN_ADDED, age and name come from its bundle and both inputs are
	 * locked. Any exception while restoring is printed and ignored, but the locking still happens.
	 */
	private void enableDisabeAge(Bundle data) {

		boolean addCase=data.getBoolean("PLAN_ADDED");
		if(addCase){
			try{
			int age=data.getInt("AGE");
			int spinnerPosition=((ArrayAdapter<String>) spinnerAge.getAdapter()).getPosition(String.valueOf(age));
			
			spinnerAge.setSelection(spinnerPosition);
	
			txtName.setText(data.getString("NAME"));
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		spinnerAge.setEnabled(!addCase);
		txtName.setEnabled(!addCase);
		txtName.setFocusable(!addCase);
		txtName.setFocusableInTouchMode(!addCase);
		
	}	
	private void enableDisableCIR(boolean enable) {
		txtSumCIR.setEnabled(enable);
		txtSumCIR.setFocusable(enable);
		txtSumCIR.setFocusableInTouchMode(enable);
	}
	
	private void enableDisableTR(boolean enable) {
		//TR sum is never editable here; the argument is ignored
		txtSumTR.setEnabled(false);
		txtSumTR.setFocusable(false);
		txtSumTR.setFocusableInTouchMode(false);
	}

	private void enableDisableDAB(boolean enable) {
		txtSumDAB.setEnabled(enable);
		txtSumDAB.setFocusable(enable);
		txtSumDAB.setFocusableInTouchMode(enable);
	}
	
	/**
	 * Only the exact strings YEARLY and HALF YEARLY enable the advance-premium controls, and they
	 * also reset the model's count to 0; other modes just disable the controls.
	 */
	private void enableDisableAdvPre() {
		String mode = getMode();
		
		if (mode.equals("YEARLY") || mode.equals("HALF YEARLY"))
			{
				spinnerAPYear.setEnabled(true);
				spinnerPreCount.setEnabled(true);
				chkContinuation.setEnabled(true);
				planModel.setAdvPreCount(0);
			}
		else
		{
			spinnerAPYear.setEnabled(false);
			spinnerPreCount.setEnabled(false);
			chkContinuation.setEnabled(false);
			
		}		
	}
    
	public String getDate() { 
		Calendar currentDate = GregorianCalendar.getInstance(); // Creates a new calendar instance
		// Calendar.MONTH counts from 0, hence the +1. Fields are not zero-padded, so day 5 of the
		// fourth month gives "5/4/" followed by the year.
		return currentDate.get(Calendar.DATE) + "/" + (currentDate.get(Calendar.MONTH) + 1) + "/" + currentDate.get(Calendar.YEAR); // Returns current system date 
	}
	
	/**
	 * Validates only when the sum differs from the last accepted one and a term is selected.
	 * Re-entering the accepted value skips the validator and simply restores the flag that
	 * MyTextWatcher cleared.
	 */
	private void validateSumAssured() {
		long currentSumAssured = getSumAssured(); 
		if (oldSumAssured != currentSumAssured
				&& spinnerTerm.getSelectedItem() != null) {
			validator.validateSumAssured(currentSumAssured);
			
			if(!planModel.isSAValidated()){
				// Posted so focus is requested after the current focus change finishes, rather
				// than during it.
				txtSumAssured.post(new Runnable() { 
					@Override 
					public void run() { 
						txtSumAssured.requestFocus(); 
					}}); 
			}else{
			
				if(getSumAssured()<defVal_14.getTRMin())
				{
					enableDisableTR(false);
				}
				enableDisableDAB(planModel.isEnableDAB());
				enableDisableTR(planModel.isEnableTR());
				enableDisableCIR(planModel.isEnableCIR());
				
				// On a newly accepted sum, the riders are re-enabled per the model, their flags
				// are marked valid, and the FAB is recomputed for the sum's column.
				planModel.setFABColumn(currentSumAssured);
				planModel.setDABValidated(true);
				planModel.setTRValidated(true);
				planModel.setCIRValidated(true);
				
				setFABValue();
				
				oldSumAssured = currentSumAssured;
			}
		}else if(oldSumAssured == currentSumAssured)
		{
			planModel.setSAValidated(true);
		}
		
	}
	
	/**
	 * Bonus and FAB are written into their text fields, and getBonus and getFAB read them back
	 * from there.
	 */
	private void setBonusValue() {
		defVal_14.resetBonus();
		int bonus = defVal_14.getBonus();
		txtBonus.setText(String.valueOf(bonus));
	}
	
	private void setFABValue() {
		defVal_14.resetFab();
		int fab = defVal_14.getFab();
		txtFab.setText(String.valueOf(fab));
	}
	

	/**
	 * The validator rules on the age first; each rider's validated flag is then read and written
	 * back around its enable call.
	 */
	private void validateAge() {

		int currentAge = getAge();

		validator.validateAge(currentAge);

		enableDisableDAB(planModel.isEnableDAB());
		boolean validated = planModel.isDABValidated();
		planModel.setDABValidated(validated);

		validated = planModel.isTRValidated();
		enableDisableTR(planModel.isEnableTR());
		planModel.setTRValidated(validated);

		validated = planModel.isCIRValidated();
		enableDisableCIR(planModel.isEnableCIR());
		planModel.setCIRValidated(validated);
	}
	
	private void validateCIR() {
		long currentCIRSum = getCIRSum();
		
		validator.validateCIR(currentCIRSum);
		
		if(!planModel.isCIRValidated()){
			txtSumCIR.post(new Runnable() { 
				@Override 
				public void run() { 
					txtSumCIR.requestFocus(); 
				}}); 
		}else{
		
		if ((oldSumCIR != currentCIRSum) && planModel.isCIRValidated()) {
			oldSumCIR = currentCIRSum;
		}
		}
		// With no CIR cover, the PWB spinner is forced back to its first entry, matching the check
		// in onItemSelected that refuses YES while the CIR sum is 0.
		if(currentCIRSum==0)
		{
			spinnerPWB.setSelection(0);
		}
	}
	
	private void validateDAB() {

		long currentDABSum = getDABSum();

		validator.validateDAB(currentDABSum);
		
		if(!planModel.isDABValidated()){
			txtSumDAB.post(new Runnable() { 
				@Override 
				public void run() { 
					txtSumDAB.requestFocus(); 
				}}); 
		}else{
		
		if ((oldSumDab != currentDABSum) && planModel.isDABValidated()) {
			oldSumDab = currentDABSum;
		}
		}
	}
	
	private void validateTR() {

		long currentTRSum = getTRSum();

		validator.validateTR(currentTRSum);
		
		if(!planModel.isTRValidated()){
			txtSumTR.post(new Runnable() { 
				@Override 
				public void run() { 
					txtSumTR.requestFocus(); 
				}}); 
		}else{
		
		if ((oldSumTR != currentTRSum) && planModel.isTRValidated()) {
			oldSumTR = currentTRSum;
		}
		}
	}
	
	public String getMode() {
		return spinnerMode.getSelectedItem().toString();
	}
	
	public int getAge() {
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}
	
	
	private String getName() {
		return ((txtName.getText()==null)?"":txtName.getText().toString());
	}
	
	/**
	 * The result is cached until the next edit, so unparsable text such as "abc" keeps returning 0
	 * without being parsed again.
	 */
	private long getSumAssured() {

		if (sumAssured == Long.MIN_VALUE) {
			try {
				sumAssured = Long.parseLong(txtSumAssured.getText().toString());
			} catch (Exception e) {
				sumAssured = 0;
			}
		}
		return sumAssured;
	}
	
	/**
	 * Empty or unparsable text gives 0 here and in getFAB and the rider sum getters, so a disabled
	 * rider field holding "0" counts as no cover.
	 */
	private int getBonus()
	{
		int bonus=0;
		
		try{
			bonus = Integer.parseInt(txtBonus.getText().toString());
		}catch(Exception e)
		{
			
		}
		return bonus;
	}
	
	private int getFAB()
	{
		int fab=0;
		
		try{
			fab = Integer.parseInt(txtFab.getText().toString());
		}catch(Exception e)
		{
			
		}
		return fab;
	}

	private long getDABSum() {

		long dabSum = 0;

		try {
			dabSum = Long.parseLong(txtSumDAB.getText().toString());
		} catch (Exception e) {

		}
		return dabSum;
	}
	
	private long getTRSum() {

		long trSum = 0;

		try {
			trSum = Long.parseLong(txtSumTR.getText().toString());
		} catch (Exception e) {

		}
		return trSum;
	}
	
	private long getCIRSum()
	{
		long cirSum=0;

		try {
			cirSum = Long.parseLong(txtSumCIR.getText().toString());
		} catch (Exception e) {

		}
		return cirSum;
	}

	private int getPpt() {
		return Integer.parseInt(spinnerPPT.getSelectedItem().toString());
	}

	private int getTerm() {
		return Integer.parseInt(spinnerTerm.getSelectedItem().toString());
	}

	private void setDABValue(String value) {
		txtSumDAB.setText(value);
	}

	private void setTRValue(String value) {
		// Writes 0 to the field and model.
		txtSumTR.setText(String.valueOf(0));
		planModel.setSumTR(0);
	}
	
	private void setCIRValue(String value) {
		txtSumCIR.setText(value);
	}
	
	@Override
	public void onClick(View v) {

		if (v.getId() == btnBack.getId()) {
			goBack();
		} else if (v.getId() == chkContinuation.getId()) {
			// The checkbox state is copied straight into the model; initBundle later reads it back
			// via isAdvPreContinuation.
			if (chkContinuation.isChecked()) {
				planModel.setAdvPreContinuation(true);
			} else {
				planModel.setAdvPreContinuation(false);
			}
		} 
		
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		
		if (parent.getId() == spinnerMode.getId()) {
			mode = getMode();
			planModel.setMode(mode);

			// setModeYears and enableDisableAdvPre run only once the term spinner has a selection.
			if (oldMode != mode && spinnerTerm.getSelectedItem() != null) {
				setModeYears();
				enableDisableAdvPre();
				oldMode = mode;
			}
		} else if (parent.getId() == spinnerTerm.getId()) {
			term = getTerm();
			planModel.setTerm(term);
			
			initPPTSpinner();
			
			setBonusValue();
			
			setFABValue();
			
			
	   		// A rider that is not applicable for the new term has its field forced to "0";
	   		// MyTextWatcher ignores "0", so this does not clear the rider's validated flag.
	   		if (validator.isTRApplicable()) {
				enableDisableTR(true);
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
	   		
	   		if (oldTerm != term) {
				oldTerm = term;
			}
	   	}else if (parent.getId()==spinnerPWB.getId()) {
	   		// YES is accepted only when there is a CIR sum; otherwise the spinner snaps back to
	   		// its first entry and PWB stays off.
	   		if(spinnerPWB.getSelectedItem().toString().equalsIgnoreCase("YES"))
	   		{
	   			if(getCIRSum()==0)
	   			{
	   				spinnerPWB.setSelection(0);
	   				planModel.setChkPWBSelected(false);
	   			}else{
	   				planModel.setChkPWBSelected(true);
	   			}
			
			}else{
				planModel.setChkPWBSelected(false);
			}
	   		
		} else if (parent.getId()==spinnerAge.getId()) {
			// The age goes into the model before validation and before the term list is rebuilt,
			// since both run after it.
			planModel.setAge(getAge());
			validateAge();
			initTermSpinner();		
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {			
		return false;
	}

	/**
	 * Leaving a sum field validates it; entering one records it for goBack and, if already
	 * validated, rewrites the field with the sum stored in the model. Sum assured is validated
	 * only after the age has passed.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v.getId() == txtSumAssured.getId()) {
			if (!hasFocus && (planModel.isAgeValidated() )) {
				validateSumAssured();
			}
			else if (hasFocus) {
				focusedView=txtSumAssured;
			}
		} else if (v.getId() == txtSumDAB.getId()) {
			if (!hasFocus) {
				validateDAB();
			} else if (hasFocus) {
				if (planModel.isDABValidated()) {
					setDABValue(String.valueOf(planModel.getSumDAB()));
				}
				focusedView=txtSumDAB;
			}
		} else if (v.getId() == txtSumTR.getId()) {
			if (!hasFocus) {
				validateTR();
			} else if (hasFocus) {
				if (planModel.isTRValidated()) {
					setTRValue(String.valueOf(planModel.getSumTR()));
				}
				focusedView=txtSumTR;
			}
		} else if (v.getId() == txtSumCIR.getId()) {
			
			if (!hasFocus) {
				validateCIR();
			}
			else if(hasFocus){
				if (planModel.isCIRValidated()) {
					setCIRValue(String.valueOf(planModel.getSumCIR()));
				}
				focusedView=txtSumCIR;
			}
		} 
	}
	
	/**
	 * Every edit to sum assured clears its flag and the parse cache. Rider edits clear their flag
	 * unless the text is exactly "0", so "05" invalidates but a programmatic reset to "0" does
	 * not.
	 */
	class MyTextWatcher implements TextWatcher {

		private View view;

		public MyTextWatcher(View view) {
			this.view = view;
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (view.getId() == txtSumAssured.getId()) {
				planModel.setSAValidated(false);
				sumAssured = Long.MIN_VALUE;
				isSumInitlized = true;
			} else if (view.getId() == txtSumDAB.getId()) {
				if (!txtSumDAB.getText().toString().equals("0")) {
					planModel.setDABValidated(false);
				}
			}else if (view.getId() == txtSumTR.getId()) {
				if (!txtSumTR.getText().toString().equals("0")) {
					planModel.setTRValidated(false);
				}
			}
			else if (view.getId() == txtSumCIR.getId()) {
				if (!txtSumCIR.getText().toString().equals("0")) {
					planModel.setCIRValidated(false);
				}
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		} 
	}
	
	/**
	 * Fixed value that initBundle passes to BIMData.setTax.
	 */
	public int getTax() {
		return 10;
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returning false leaves the keyboard action to its default handling.
		return false;
	}
	
}
