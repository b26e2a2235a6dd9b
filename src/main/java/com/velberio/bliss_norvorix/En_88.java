/*
 * Android screen for plan 88 that collects age, term, premium paying term, mode, sum assured and
 * rider sums, checks them against one shared PlanModel, and hands a filled BIMData back to the
 * caller. onCreate builds the model, default values, validator and premium calculator over the
 * app's databases folder, then fills the age and mode spinners. Choosing an age rebuilds the term
 * spinner, and choosing a term rebuilds the PPT spinner and the bonus and FAB fields. Each sum
 * field is validated when it loses focus, and any edit clears that field's validated flag, so
 * goBack succeeds only once every flag has been set again.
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
 * The activity is its own listener for spinners, focus, clicks, touch and editor actions; onTouch
 * and onEditorAction return false, so those events still get their default handling.
 */
public class En_88 extends Activity implements View.OnFocusChangeListener,
		AdapterView.OnItemSelectedListener, View.OnTouchListener, View.OnClickListener, TextView.OnEditorActionListener {

	private Spinner spinnerAge, spinnerTerm, spinnerPPT, spinnerMode,
			spinnerPreCount,spinnerAPYear,spinnerPWB;

	private CheckBox chkContinuation;

	/**
	 * Set to true by the text watcher whenever the sum assured text changes.
	 */
	protected boolean isSumInitlized;

	private EditText txtName, txtSumAssured,txtSumDAB, txtSumCIR,txtSumTR, txtBonus, txtFab;

	/**
	 * The old* values hold the last sums that passed validation, so leaving a field unchanged can
	 * skip the validator. sumAssured uses Long.MIN_VALUE to mean "not parsed since the last edit".
	 */
	private long oldSumAssured = -1,sumAssured = Long.MIN_VALUE,oldSumDab=-1,
			oldSumTR=-1,oldSumCIR=-1;

	private int oldTerm = -1;

	private String arrAge[];
	private Bundle bundle;
	private Button btnBack;

	private View focusedView;
	
	/**
	 * oldMode starts empty so the first mode selection counts as a change.
	 */
	private String mode,oldMode="";
	
	private int plan;
	
	private PlanModel planModel;
	
	private PremiumCalculator premiumCalculator;
	private DefaultValues defVal_14;
	/**
	 * years is the fraction of a year one installment covers, and modeFactor is the number of
	 * installments per year; setModeYears sets both together.
	 */
	private double years =1;
	private int modeFactor=1;
	private int term=0;

    TextView plan_tv;

	private PlanValidator validator;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form);
		
		// enableDisabeAge reads PLAN_ADDED, AGE and NAME from this bundle.
		bundle = getIntent().getBundleExtra("bundle");	

        plan_tv=(TextView)findViewById(R.id.plan_no_txtv);
        plan_tv.setText("88 (Jeevan Mitra)");

		plan = 88;

		String path = "/data/data/" + getPackageName() + "/databases/";
		
		// The order matters: defaults, validator and calculator each take the objects built before
		// them, and all of them share this one PlanModel.
		planModel = new PlanModel("RATES_END","CRITICAL", "TR", "CRITICAL_PWB", "SLRIDERMAS", "PLANS", "REBATE", path, plan);
		defVal_14 =new ValuesPlan_14(getApplicationContext(),path,planModel);
		validator = new PlanValidator(getApplicationContext(),planModel,defVal_14);
		
		premiumCalculator = new PremiumCalculator(getApplicationContext(),defVal_14,planModel,validator);

		// Must run before initFields, because the age adapter is built from arrAge.
		initArrays();

		initFields();

		addListeners();
		
		// Runs after the listeners are attached, so a changed age selection reaches onItemSelected
		// and rebuilds the term list.
		enableDisabeAge(bundle);
		
		
	}



	private void initArrays() {
		int i = 0;
		int ageMin = defVal_14.getAgeMin();
		int ageMax = defVal_14.getAgeMax();
		// The range includes both ends, e.g. ageMin 18 and ageMax 20 give 3 entries: "18", "19",
		// "20".
		int ageRange = ageMax - ageMin + 1;

		arrAge = new String[ageRange];

		for (int Age = ageMin; Age <= ageMax; Age++, i++)
			arrAge[i] = String.valueOf(Age);
		
		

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

		// Only the age and mode spinners get adapters here; the term and PPT spinners are filled
		// later by the age and term selection handlers.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrAge);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, defVal_14.getPlanModes());
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerAge.setAdapter(adapter);
		
		spinnerMode.setAdapter(adapter1);
		
		txtName = (EditText) findViewById(R.id.name_etxt);
		txtSumAssured = (EditText) findViewById(R.id.sum_etxt);
		
		
		
		txtSumDAB = (EditText) findViewById(R.id.dab_etxt);
		txtSumDAB.setTextColor(Color.BLACK);
		txtSumCIR= (EditText) findViewById(R.id.cir_etxt);
		txtSumCIR.setTextColor(Color.BLACK);
		txtSumTR=(EditText) findViewById(R.id.tr_etxt);
		txtSumTR.setTextColor(Color.BLACK);

		txtBonus = (EditText) findViewById(R.id.bonus_etxt);
		txtBonus.setText("0");
		txtFab = (EditText) findViewById(R.id.fab_etxt);
		txtFab.setText("0");

		// Because the checkbox can't take focus, tapping it doesn't take focus from a sum field.
		chkContinuation.setFocusable(false);
		chkContinuation.setFocusableInTouchMode(false);
		
		btnBack = (Button) findViewById(R.id.button1);		
		
	}

	private void addListeners() {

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
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
		
	}

	/**
	 * Clearing focus first fires onFocusChange(false) for the current sum field, so its validation
	 * runs before the flags below are read.
	 */
	private void goBack() {
		if (focusedView != null) {
			focusedView.clearFocus();
		}
		
		planModel.setPpt(getPpt());
		
		Intent i = new Intent();

		Bundle bundle = new Bundle();
		
		BIMData bim = new BIMData();

		// Age and sum assured must be non-zero, and all six validated flags in the model must be
		// true; otherwise the screen stays open and shows a toast.
		if ((planModel.isSAValidated() && planModel.isAgeValidated() && getAge() != 0 && getSumAssured() != 0)
				&& planModel.isDABValidated() && planModel.isTRValidated() && planModel.isCIRValidated()) {
			
			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());
			
			// A CIR sum under the plan minimum resets the calculator before its premiums are
			// copied into BIMData.
			if (getCIRSum() < defVal_14.getCIRMin()) {
				premiumCalculator.resetPremiumCalculator();
			}
				
			

			initBundle(bim);

			bundle.putSerializable("bim", bim);

			i.putExtra("bundle", bundle);
			
			// The caller gets the BIMData under key "bim" inside a bundle stored as extra
			// "bundle", with result code RESULT_CANCELED.
			setResult(RESULT_CANCELED, i);
			
			finish();
		}
		else {
			Toast.makeText(getApplicationContext(),"Some values are Invalid.Enter right values.", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Copies the screen inputs and the calculator's results into bim. The rider premium adds the
	 * RWB premium and rounds, e.g. 123.4 + 10.2 = 133.6 gives 134. Rider sums are cast to int, and
	 * tax is set statically on BIMData.
	 */
	private void initBundle(BIMData bim) {
		
		bim.setName(getName());
		
		bim.setStrDate(getDate());
		
		bim.setAge(getAge());

		bim.setPlan(getPlan());

		bim.setTerm(getTerm());
		
		bim.setPpt(getPpt());

		bim.setMode(getMode());

		bim.setSumAssured((int)getSumAssured());

		bim.setBasicPremium(premiumCalculator.getBasicPremium());		

		bim.setRiderPremium((int) Math.round(premiumCalculator.getRiderPremium()+premiumCalculator.getPremiumRWB()));
		
		bim.setTotalPremium(premiumCalculator.getTotalPremium());
		
		//ADV PREMIUM VALUES
		bim.setAdvPreContinuation(planModel.isAdvPreContinuation());
		
		bim.setAdvPreYr(planModel.getAdvPreYear());
		
		bim.setAdvPreCount(planModel.getAdvPreCount());
		
		bim.setBonus(getBonus());
		
		bim.setFab(getFAB());
		
		//RIDER SUMS

		bim.setSumDAB((int)planModel.getSumDAB());
		
		bim.setSumTR((int)planModel.getSumTR());
		
		BIMData.setTax(getTax());
		
		bim.setModeFactor(modeFactor);
		
		bim.setDabPremium((int)CustomMath.round(premiumCalculator.getPremiumDAB(), 0));
		
		bim.setCirPremium((int)CustomMath.round(premiumCalculator.getPremiumCIR(), 0));
		
		bim.setTrPremium((int)CustomMath.round(premiumCalculator.getPremiumTermRider(), 0));
		
	}

	public int getTax() {
		return 10;
	}

	/**
	 * defVal_14.setPpt works from the model's current state, so this has to follow
	 * planModel.setTerm in the term handler.
	 */
	private void initPPTSpinner(){
		defVal_14.setPpt();
		
		String ppt[]=defVal_14.getPpt();
		
		ArrayAdapter<String> adapter_ppt = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, ppt);
		adapter_ppt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerPPT.setAdapter(adapter_ppt);
	}
	
	/**
	 * The mode is stored on the model before setTerms so the term list is built for the current
	 * mode. Setting a new adapter then fires a term selection.
	 */
	private void initTermSpinner(){
		planModel.setMode(getMode());
		
		defVal_14.setTerms();
		
		String terms[] = defVal_14.getTerms();
		
		
		ArrayAdapter<String> adapter_term = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, terms);
		adapter_term.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerTerm.setAdapter(adapter_term);
	}

	/**
	 * Matching ignores case, e.g. "Quarterly" gives years 0.25 and modeFactor 4. An unknown mode
	 * keeps the previous values, which are still written to the model.
	 */
	private void setModeYears() {
		String selectedMode = spinnerMode.getSelectedItem().toString();
		if (selectedMode.equalsIgnoreCase("Yearly")) {
			years = 1;
			modeFactor=1;
		}
		else if (selectedMode.equalsIgnoreCase("Half Yearly")) {
			years = (double) 1 / 2;
			modeFactor=2;
		}
		else if (selectedMode.equalsIgnoreCase("Quarterly")) {
			years = (double) 1 / 4;
			modeFactor=4;
		}
		else if (selectedMode.equalsIgnoreCase("Monthly")) {
			years = (double) 1 / 12;
			modeFactor=12;
		}
		else if (selectedMode.equalsIgnoreCase("Monthly ECS")) {
			years = (double) 1 / 12;
			modeFactor=12;
		}
		else if (selectedMode.equalsIgnoreCase("SSS")) {
			years = (double) 1 / 12;
			modeFactor=12;
		}
		
		planModel.setModeYears(years);
		
	}
	
	/**
	 * When the caller marks the plan as added, age and name are preset from the bundle and locked.
	 * Any exception during the preset is printed and skipped, and the fields are locked anyway.
	 */
	private void enableDisabeAge(Bundle bundle) {
		
		boolean planAdded = bundle.getBoolean("PLAN_ADDED");
		
		if(planAdded){
			try{
				int age = bundle.getInt("AGE");
				
				ArrayAdapter ageAdapter = (ArrayAdapter) spinnerAge.getAdapter();
				int pos = ageAdapter.getPosition(String.valueOf(age));
				spinnerAge.setSelection(pos);
				
				txtName.setText(bundle.getString("NAME"));
				
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		spinnerAge.setEnabled(!planAdded);
		
		txtName.setEnabled(!planAdded);
		txtName.setFocusable(!planAdded);
		txtName.setFocusableInTouchMode(!planAdded);
		
		
		
	}
	
	private void enableDisableCIR(boolean enable) {
		txtSumCIR.setEnabled(enable);
		txtSumCIR.setFocusable(enable);
		txtSumCIR.setFocusableInTouchMode(enable);
	}
	
	private void enableDisableTR(boolean enable) {
		txtSumTR.setEnabled(false);
		txtSumTR.setFocusable(false);
		txtSumTR.setFocusableInTouchMode(false);
	}
	private void enableDisableDAB(boolean enable) {
		txtSumDAB.setEnabled(enable);
		txtSumDAB.setFocusable(enable);
		txtSumDAB.setFocusableInTouchMode(enable);
	}

	//DISABLING \ ENABLING ADV PRE FIELDS ON THE BASIS OF THE MODE
	private void enableDisableAdvPre(){
		
		String mode=getMode();
		
		if(mode.equals("YEARLY") || mode.equals("HALF YEARLY")){
			spinnerAPYear.setEnabled(true);
			spinnerPreCount.setEnabled(true);
			chkContinuation.setEnabled(true);	
			planModel.setAdvPreCount(0);
		}
		else {
			spinnerAPYear.setEnabled(false);
			spinnerPreCount.setEnabled(false);
			chkContinuation.setEnabled(false);	
		}
	}
	
	public int getPlan() {
		return plan;
	}
	/**
	 * Gives day/month/year without zero padding; Calendar.MONTH counts from zero, hence the +1.
	 */
	public String getDate() {
		Calendar c = GregorianCalendar.getInstance();

		int day = c.get(Calendar.DAY_OF_MONTH);
		int month = c.get(Calendar.MONTH) + 1;
		int year = c.get(Calendar.YEAR);
		
		String date = day + "/" + month + "/" + year;

		return date;
	}
	
	/**
	 * Runs only when the sum differs from the last accepted one and a term has been chosen. A
	 * failure posts a request to move focus back, which runs after the current focus change ends
	 * and keeps the user in the field. oldSumAssured changes only on success, so a rejected value
	 * is checked again next time.
	 */
	private void validateSumAssured(){
		long sum = getSumAssured();
		
		if (oldSumAssured != sum && spinnerTerm.getSelectedItem() != null) {
				
			validator.validateSumAssured(sum);
			if (!planModel.isSAValidated()) {
				txtSumAssured.post(new Runnable() {

					@Override
					public void run() {
						txtSumAssured.requestFocus();
					}
				});

				
			} else {
				
				if(getSumAssured()< defVal_14.getTRMin())
					enableDisableTR(false);
				
				enableDisableDAB(planModel.isEnableDAB());
				
				enableDisableTR(planModel.isEnableTR());
				
				enableDisableCIR(planModel.isEnableCIR());
				
				// Picks the FAB column for this sum; setFABValue then reads the matching FAB into
				// its field.
				planModel.setFABColumn(sum);
				
				planModel.setDABValidated(true);
				planModel.setTRValidated(true);
				planModel.setCIRValidated(true);
				// A rider sum already typed in an enabled field is checked again against the new
				// sum assured, since goBack returns the typed sums.
				if (planModel.isEnableDAB() && getDABSum() != 0)
					validateDAB();
				if (planModel.isEnableCIR() && getCIRSum() != 0)
					validateCIR();
				
				this.setFABValue();
				
				oldSumAssured = sum;
			}

		}else if(oldSumAssured == sum){
			planModel.setSAValidated(true);
		}
	}

	private void setBonusValue() {
		defVal_14.resetBonus();
		int bonus=defVal_14.getBonus();
		txtBonus.setText(String.valueOf(bonus));
	}

	private void setFABValue() {
		defVal_14.resetFab();
		
		int fab=defVal_14.getFab();			
		txtFab.setText(String.valueOf(fab));
	}
	
	/**
	 * Each rider flag is read before its field is enabled or disabled and written back afterwards,
	 * so a focus callback fired by the toggle can't change it.
	 */
	private void validateAge(){
		validator.validateAge(getAge());
		
		enableDisableDAB(planModel.isEnableDAB());
		
		boolean dabVerify=planModel.isDABValidated();
		planModel.setDABValidated(dabVerify);
		
		boolean trVerify = planModel.isTRValidated();
		enableDisableTR(planModel.isEnableTR());
		planModel.setTRValidated(trVerify);
		
		boolean cirVerify = planModel.isCIRValidated();
		enableDisableCIR(planModel.isEnableCIR());
		planModel.setCIRValidated(cirVerify);
		
	}
	
	
	/**
	 * A CIR sum of 0 sets the PWB spinner back to its first item, because the PWB handler accepts
	 * "YES" only with a non-zero CIR sum.
	 */
	private void validateCIR(){
			long sum = getCIRSum();
			
			validator.validateCIR(sum);
			if (!planModel.isCIRValidated()) {
				txtSumCIR.post(new Runnable() {

					@Override
					public void run() {
						txtSumCIR.requestFocus();
					}
				});

				
			} else {
				if (oldSumCIR != sum && planModel.isCIRValidated()) {
					
					oldSumCIR = sum;
				}
			}
			
			if(sum==0){
				spinnerPWB.setSelection(0);
			}
	}
	private void validateDAB(){
		
		long sum = getDABSum();
		
		validator.validateDAB(sum);
		if (!planModel.isDABValidated()) {
			txtSumDAB.post(new Runnable() {

				@Override
				public void run() {
					txtSumDAB.requestFocus();
				}
			});

			
		} else {
			if (oldSumDab != sum && planModel.isDABValidated()) {
				
				oldSumDab = sum;
			}
		}
	}
	
	
	private void validateTR(){
		long sum = getTRSum();
		
		validator.validateTR(sum);
		if (!planModel.isTRValidated()) {
			txtSumTR.post(new Runnable() {

				@Override
				public void run() {
					txtSumTR.requestFocus();
				}
			});

			
		} else {
			if (oldSumTR != sum && planModel.isTRValidated()) {
				
				oldSumTR = sum;
			}
			
		}
	}
	public String getMode() {
		return spinnerMode.getSelectedItem().toString();
	}

	public int getAge() {
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}
	
	private String getName(){
		return (txtName.getText()!=null)?txtName.getText().toString():"";
	}

	/**
	 * The parsed value is cached until the next edit; empty or non-numeric text is cached as 0.
	 */
	private long getSumAssured() {
		if(sumAssured==Long.MIN_VALUE){
			try {
				sumAssured = Long.parseLong(txtSumAssured.getText().toString());
			} catch (Exception e) {
				
				sumAssured=0;
			}
		}
		
		return sumAssured;
	}
	/**
	 * Empty or non-numeric text gives 0 here and in getFAB.
	 */
	private int getBonus() {
		int bonus = 0;
		
		try {
			bonus = Integer.parseInt(txtBonus.getText().toString());
		} catch (Exception e) {
			
		}
		return bonus;
	}
	private int getFAB() {
		int fab = 0;
		
		try {
			fab = Integer.parseInt(txtFab.getText().toString());
		} catch (Exception e) {
			
		}
		
		return fab;
	}
	
	/**
	 * Rider sums are parsed again on each call, and empty or invalid text counts as 0.
	 */
	private long getDABSum() {
		long sum = 0;
		
		try {
			sum = Long.parseLong(txtSumDAB.getText().toString());
		} catch (Exception e) {
			
		}
		return sum;
	}
	
	private long getTRSum() {
		long sum = 0;

		try {
			sum = Long.parseLong(txtSumTR.getText().toString());
		} catch (Exception e) {
			
		}
		return sum;
	}
	
	private long getCIRSum() {
		long sum = 0;

		try {
			sum = Long.parseLong(txtSumCIR.getText().toString());
		} catch (Exception e) {
			
		}
		return sum;
	}

	/**
	 * getPpt and getTerm need a selected item; with none, getSelectedItem returns null and
	 * toString throws.
	 */
	private int getPpt() {
		return Integer.parseInt(spinnerPPT.getSelectedItem().toString());
	}

	private int getTerm() {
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
	 * The watcher finds its field by view id. Rider text of exactly "0" keeps the rider's
	 * validated flag, so the "0" the term handler writes into an unavailable rider doesn't block
	 * goBack.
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
				// The sentinel makes the next getSumAssured call parse the new text.
				sumAssured=Long.MIN_VALUE;
				isSumInitlized=true;

			}else if(view.getId()==txtSumDAB.getId()){
				
				if(!txtSumDAB.getText().toString().equals("0"))
					planModel.setDABValidated(false);
				
			}else if(view.getId()==txtSumTR.getId()){
				
				if(!txtSumTR.getText().toString().equals("0"))
					planModel.setTRValidated(false);
				
			}else if(view.getId()==txtSumCIR.getId()){				
				if(!txtSumCIR.getText().toString().equals("0"))
					planModel.setCIRValidated(false);
				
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

	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	/**
	 * The continuation checkbox state is copied to the model on every click.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == btnBack.getId()) {
			goBack();
		}
		else if(v.getId()==chkContinuation.getId()){
			if (chkContinuation.isChecked()) {
				planModel.setAdvPreContinuation(true);
			}
			else {
				planModel.setAdvPreContinuation(false);
			}
		}
		
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View selectedItemView,
			int position, long id) {
		
		
		
		// The mode is always stored, but mode years and advance premium controls are updated only
		// after a term exists.
		if (parent.getId() == spinnerMode.getId()) {
			mode=getMode();
			planModel.setMode(mode);
			if (oldMode != mode && spinnerTerm.getSelectedItem()!=null) { 
				setModeYears();
				enableDisableAdvPre();
				oldMode = mode;
			}
		} 
		
		else if(parent.getId()==spinnerTerm.getId()){
			term = getTerm();
			
			planModel.setTerm(term);
			
			initPPTSpinner();
			
			setBonusValue();
			
			setFABValue();
			
			
			if(validator.isTRApplicable()) {
				enableDisableTR(true);
				// Clearing focus from sum assured runs its focus-loss validation.
				txtSumAssured.clearFocus();
			}
			else {
				txtSumTR.setText("0");
				enableDisableTR(false);
			}
			
			if(validator.isCIRApplicable()){
				enableDisableCIR(true);
			}else{
				txtSumCIR.setText("0");
				enableDisableCIR(false);
			}
			
			if (oldTerm != term) {				
				oldTerm=term;
			}
		}else if(parent.getId()==spinnerPWB.getId()){
			boolean chkPWBSelected=false;
			// "YES" with a zero CIR sum is undone by selecting position 0, which calls this
			// handler again with PWB off.
			if(spinnerPWB.getSelectedItem().toString().equalsIgnoreCase("YES")){
				if(getCIRSum()==0){
					spinnerPWB.setSelection(0);
				}else 
					chkPWBSelected=true;
			}
			
			
			planModel.setChkPWBSelected(chkPWBSelected);
		}
		
		else if(parent.getId()==spinnerAge.getId()){
			planModel.setAge(getAge());
			validateAge();
			initTermSpinner();
		}
	}

	/**
	 * Losing focus validates the field; sum assured is validated only when the age has passed.
	 * Gaining focus records focusedView for goBack and, if the rider is valid, shows the model's
	 * sum, e.g. a stored DAB sum of 50000 shown as "50000".
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v.getId() == txtSumAssured.getId()) {
			
			if(!hasFocus && planModel.isAgeValidated())
				validateSumAssured();
			else if (hasFocus) {
			
				focusedView=txtSumAssured;
			}
		}else if(v.getId()==txtSumDAB.getId()){
			if(!hasFocus){
				validateDAB();
			}
			else {
				
				if(planModel.isDABValidated()){
					this.setDABValue(String.valueOf(planModel.getSumDAB()));
				}
				focusedView=txtSumDAB;
			}
		}else if(v.getId()==txtSumTR.getId()){
			if(!hasFocus){
				validateTR();
			}
			else {
				
				if(planModel.isTRValidated()){
					this.setTRValue(String.valueOf(planModel.getSumTR()));
				}
				focusedView=txtSumTR;
			}
		}else if(v.getId()==txtSumCIR.getId()){
			if(!hasFocus){
				
				validateCIR();
			}
			else {
				
				if(planModel.isCIRValidated()){
					this.setCIRValue(String.valueOf(planModel.getSumCIR()));
				}
				focusedView=txtSumCIR;
			}
		}
	}

	

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}

}
