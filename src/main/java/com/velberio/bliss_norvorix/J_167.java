/*
 * Runs the input form for insurance plan 167. It builds a PlanModel over the app's database
 * directory, then default values, a validator and a premium calculator that all share that model.
 * Choosing an age validates it and rebuilds the term list. Choosing a term rebuilds the PPT list,
 * bonus, FAB and rider applicability, and choosing a mode sets the instalment fraction. Leaving a
 * sum field validates it, while text watchers clear validated flags so edited values are checked
 * again. The back button packs inputs and calculator results into a BIMData record for the caller,
 * but only once age and sum assured have passed validation.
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

public class J_167 extends Activity implements View.OnFocusChangeListener, AdapterView.OnItemSelectedListener, View.OnTouchListener, View.OnClickListener, TextView.OnEditorActionListener{
	private Button btnBack;
	private String mode ;
	private CheckBox chkContinuation;
	private PlanValidator validator;
	private Spinner spinnerAPYear;
	private Spinner spinnerPreCount;
	private Spinner spinnerAge;
	private Spinner spinnerPPT;
	private Spinner spinnerMode;
	private Spinner spinnerTerm;
	private Spinner spinnerPWB;
	/**
	 * Last sum assured that passed validation; -1 means none yet, so the first value entered
	 * always gets checked.
	 */
	private long oldSumAssured = -1; 
	private int oldTerm=-1;
	private int term = 0;
	private long oldSumDab=-1;
	private long oldSumTR=-1;
	private long oldSumCIR=-1;
	private String oldMode="";
	private PlanModel planModel;
	private EditText txtSumAssured;
	private EditText txtSumDAB;
	private EditText txtSumTR;
	private EditText txtSumCIR;
	private EditText txtName;
	private EditText txtFab;
	private EditText txtBonus;
	private PremiumCalculator premiumCalculator;
	private String[] arrAge;
	private DefaultValues defVal_167;
	private View focusedView;
	private Bundle bundle;
	/**
	 * Cached parse of the sum assured field. Long.MIN_VALUE marks it stale, which the text watcher
	 * sets on every edit, so getSumAssured reparses only after a change.
	 */
	private long sumAssured = Long.MIN_VALUE;
	TextView plan_tv ;
	/**
	 * Fraction of a year per instalment and instalments per year for the chosen mode; both start
	 * at the yearly values 1 and 1 until setModeYears runs.
	 */
	private double years = 1;
	private int modeFactor = 1;
	private int plan;
	/**
	 * Set to true by the text watcher whenever the sum assured text changes.
	 */
	protected boolean isSumInitlized;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form);
		
		bundle = getIntent().getBundleExtra("bundle");
		plan_tv= (TextView) findViewById(R.id.plan_no_txtv);
		plan_tv.setText("167 (Jeevan Pramukh)");
		plan=167;
		// The model is built first because the default values, validator and calculator each take
		// it, and the calculator also takes the other two, so these constructions must keep this
		// order.
		String destPath = "/data/data/" + this.getPackageName() +"/databases/";
		planModel = new PlanModel("RATES","CRITICAL","TR","CRITICAL_PWB","SLRIDERMAS","PLANS","REBATE",destPath,plan);
		defVal_167 = new ValuesPlan_14(getApplicationContext(),destPath,planModel);
		validator = new PlanValidator(getApplicationContext(),planModel,defVal_167);
		premiumCalculator = new PremiumCalculator(getApplicationContext(),defVal_167,planModel,validator);
		
		// initArrays must precede initFields because the age adapter wraps arrAge. Listeners are
		// attached after the views are found, and the age preset comes last because it selects a
		// position in the filled age adapter.
		initArrays();
		initFields();
		addListeners();
		enableDisabeAge(bundle);
		
	}
	/**
	 * Builds inclusive age labels from the plan's limits, e.g. min 18 and max 65 give 48 entries
	 * "18" through "65".
	 */
	private void initArrays() {
		int ageMin = defVal_167.getAgeMin();
		int ageMax = defVal_167.getAgeMax();
		arrAge = new String[ageMax-ageMin+1];
		for(int i=0,j=ageMin;j<=ageMax;i++,j++){
			arrAge[i] = String.valueOf(j) ;
		}
	}
	
	private void initFields(){
		chkContinuation = (CheckBox)findViewById(R.id.conti_cb);
		spinnerAge =(Spinner) findViewById(R.id.age_spinner);
		spinnerTerm =(Spinner) findViewById(R.id.term_spinner);
		spinnerPPT = (Spinner)findViewById(R.id.ppt_spinner);
		spinnerPreCount =(Spinner) findViewById(R.id.nop_spin);
		spinnerMode =(Spinner) findViewById(R.id.mode_spinner);
		spinnerAPYear =(Spinner) findViewById(R.id.year_spin);
		spinnerPWB = (Spinner)findViewById(R.id.pwb_cir_spinner);
		
		// Only age and mode get adapters here; the term and PPT spinners are filled later by
		// initTermSpinner and initPPTSpinner as age and term are chosen.
		ArrayAdapter<String> arrAgeAdap = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,arrAge);
		arrAgeAdap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		String[] arrMode = defVal_167.getPlanModes();
		ArrayAdapter<String> arrModeAdap = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,arrMode);
		arrModeAdap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerAge.setAdapter(arrAgeAdap);
		spinnerMode.setAdapter(arrModeAdap);
		
		
		txtName = (EditText)findViewById(R.id.name_etxt);
		txtSumAssured = (EditText)findViewById(R.id.sum_etxt);
		txtSumDAB = (EditText)findViewById(R.id.dab_etxt);
		txtSumDAB.setTextColor(Color.BLACK);
		txtSumCIR = (EditText)findViewById(R.id.cir_etxt);
		txtSumCIR.setTextColor(Color.BLACK);
		txtSumTR = (EditText)findViewById(R.id.tr_etxt);
		txtSumTR.setTextColor(Color.BLACK);
		txtBonus = (EditText)findViewById(R.id.bonus_etxt);
		// Bonus and FAB start at "0", so getBonus and getFAB return 0 before a term has been
		// chosen.
		txtBonus.setText("0");
		txtFab = (EditText)findViewById(R.id.fab_etxt);
		txtFab.setText("0");
		// The checkbox cannot take focus, so tapping it does not pull focus from a sum field and
		// does not trigger that field's validation.
		chkContinuation.setFocusable(false);
		chkContinuation.setFocusableInTouchMode(false);
		btnBack=(Button)findViewById(R.id.button1);
	}
	/**
	 * Each sum field gets its own watcher bound to that view so afterTextChanged can tell the
	 * fields apart. All spinners share this activity as listener, and onItemSelected dispatches on
	 * the parent's id.
	 */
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
	/**
	 * The PPT is stored on the model even when validation fails. On success the rider sums are
	 * copied to the model, and the calculator is reset when the CIR sum is below the plan minimum.
	 * The record then goes back under "bundle"/"bim" with result code RESULT_CANCELED. On failure
	 * a toast is shown and the form stays open.
	 */
	private void goBack(){
		planModel.setPpt(getPpt());
		Intent intent=new Intent();
		Bundle bundle = new Bundle();
		BIMData bimData = new BIMData();
		// getSumAssured yields 0 for empty or unparsable text, so such a field blocks leaving even
		// if the validated flag is set.
		if(planModel.isSAValidated() && planModel.isAgeValidated() && getAge() != 0 && getSumAssured() != 0){
			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());
			if(getCIRSum() < defVal_167.getCIRMin())
				premiumCalculator.resetPremiumCalculator();
			initBundle(bimData);
			bundle.putSerializable("bim",bimData);
			intent.putExtra("bundle",bundle);
			setResult(Activity.RESULT_CANCELED,intent);
			finish();
		}else{
			Toast.makeText(getApplicationContext(), "Some values are Invalid.Enter right values.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Fills the record from the form, the model and the calculator, after zeroing the model's
	 * three rider sums.
	 */
	private void initBundle(BIMData bimData) {
		planModel.setSumDAB(0);
		planModel.setSumCIR(0);
		planModel.setSumTR(0);
		bimData.setName(getName());
		bimData.setStrDate(getDate());
		bimData.setAge(getAge());
		bimData.setPlan(getPlan());
		bimData.setTerm(getTerm());
		bimData.setPpt(getPpt());
		bimData.setMode(getMode());
		bimData.setSumAssured((int)getSumAssured());
		bimData.setBasicPremium(premiumCalculator.getBasicPremium());
		// Rider and RWB premiums are added before rounding to the nearest int, e.g. 120.4 + 30.3 =
		// 150.7 gives 151.
		bimData.setRiderPremium((int)Math.round(premiumCalculator.getRiderPremium()+premiumCalculator.getPremiumRWB()));
		bimData.setTotalPremium(premiumCalculator.getTotalPremium());
		bimData.setAdvPreContinuation(planModel.isAdvPreContinuation());
		bimData.setAdvPreYr(planModel.getAdvPreYear());
		bimData.setAdvPreCount(planModel.getAdvPreCount());
		bimData.setBonus(getBonus());
		bimData.setFab(getFAB());
		bimData.setSumDAB((int)planModel.getSumDAB());
		bimData.setSumTR((int)planModel.getSumTR());
		// setTax is a static call, so the tax value is shared by every BIMData record rather than
		// stored on this one.
		BIMData.setTax(getTax());
		bimData.setModeFactor(modeFactor);
		bimData.setDabPremium((int)CustomMath.round(premiumCalculator.getPremiumDAB(),0));
		bimData.setCirPremium((int)CustomMath.round(premiumCalculator.getPremiumCIR(),0));
		bimData.setTrPremium((int)CustomMath.round(premiumCalculator.getPremiumTermRider(),0));
	}
	/**
	 * The default values recompute the PPT list from the model. onItemSelected stores the new term
	 * on the model before calling this, and the adapter is then replaced wholesale.
	 */
	private void initPPTSpinner(){
		defVal_167.setPpt();
		String[] arrPpt = defVal_167.getPpt();
		ArrayAdapter<String> arrPptAdap = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,arrPpt);
		arrPptAdap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPPT.setAdapter(arrPptAdap);
	}
	private void initTermSpinner(){
		// The mode is pushed to the model before the terms are recomputed, so the term list
		// reflects the current mode.
		planModel.setMode(getMode());
		defVal_167.setTerms();
		String[] arrTerm = defVal_167.getTerms(); 
		ArrayAdapter<String> arrTermAdap = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,arrTerm);
		arrTermAdap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTerm.setAdapter(arrTermAdap);
	}
	/**
	 * Maps the mode label, ignoring case, to the instalment fraction and count, e.g. "Quarterly"
	 * gives 0.25 and 4. All three monthly variants give 1/12 and 12, and an unknown label keeps
	 * the previous values before they are pushed to the model.
	 */
	private void setModeYears(){
			String mode = spinnerMode.getSelectedItem().toString();
			if(mode.equalsIgnoreCase("Yearly")){
				years = 1;
				modeFactor = 1;
			} else if(mode.equalsIgnoreCase("Half Yearly")){
				years = 0.5;
				modeFactor = 2;
			} else if(mode.equalsIgnoreCase("Quarterly")){
				years = 0.25;
				modeFactor = 4;
			} else if (mode.equalsIgnoreCase("Monthly")) {
				years = 1d/12;
				modeFactor = 12;
			} else if (mode.equalsIgnoreCase("Monthly ECS")) {
				years = 1d/12;
				modeFactor = 12;
			} else if (mode.equalsIgnoreCase("SSS")) {
				years = 1d/12;
				modeFactor = 12;
			} 
			planModel.setModeYears(years);
	}
	/**
	 * When the caller's bundle has PLAN_ADDED true, the age and name come from it and both fields
	 * are locked; otherwise both stay editable. An exception while presetting is printed, and the
	 * locking is still applied.
	 */
	private void enableDisabeAge(Bundle bundle2) {
		int age;
		boolean planAddedFlag = bundle2.getBoolean("PLAN_ADDED");
		if(planAddedFlag){
			try{
				age = bundle2.getInt("AGE");
				String s_age = String.valueOf(age);
				ArrayAdapter<String> adapter11 = (ArrayAdapter<String>) spinnerAge.getAdapter();
				int position = adapter11.getPosition(s_age);
				spinnerAge.setSelection(position);
				String name = bundle2.getString("NAME");
				txtName.setText(name);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		spinnerAge.setEnabled(!(planAddedFlag));
		txtName.setEnabled(!(planAddedFlag));
		txtName.setFocusable(!(planAddedFlag));
		txtName.setFocusableInTouchMode(!(planAddedFlag));
	}
	
	// Rider sum fields stay read-only for this plan whatever the flag says.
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
	private void enableDisableDAB(boolean enable) {
		txtSumDAB.setEnabled(false);
		txtSumDAB.setFocusable(false);
		txtSumDAB.setFocusableInTouchMode(false);
	}
	/**
	 * Advance premium controls are enabled only when the mode text equals "YEARLY" or "HALF
	 * YEARLY" exactly, which is case-sensitive. Enabling also resets the model's advance count to
	 * 0, while disabling leaves the count as it is.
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
	 * Gives day/month/year without zero padding. Calendar.MONTH counts from 0, hence the +1, so
	 * day 5 with MONTH 2 gives "5/3/" followed by the year.
	 */
	public String getDate(){
		Calendar c = GregorianCalendar.getInstance();
		return (c.get(Calendar.DAY_OF_MONTH)+"/"+(c.get(Calendar.MONTH)+1)+"/"+c.get(Calendar.YEAR));
	}
	
	private void validateSumAssured() {
		long sumAssured = getSumAssured();
		// Runs when the value differs from the last accepted one or was edited since (the watcher
		// clears the flag), and a term is chosen; oldSumAssured starts at -1, so the first real
		// value is always checked.
		if((oldSumAssured != sumAssured || !planModel.isSAValidated()) && spinnerTerm.getSelectedItem() != null){
			validator.validateSumAssured(sumAssured);
			// The failure refocus is posted so that it runs after the current focus change
			// finishes; a direct request inside the focus-loss callback could be overridden.
			if(!(planModel.isSAValidated())){
				txtSumAssured.post(new Runnable() {
				    public void run() {
				    	txtSumAssured.requestFocus();
				    }
				});
			}else {
				// On success the rider fields are locked and the FAB column and value are
				// recomputed for the new sum. The rider flags are marked valid, and oldSumAssured
				// is updated so another focus loss without an edit skips this block.
				if(getSumAssured() < defVal_167.getTRMin()){
						enableDisableTR(false);
				}
				enableDisableDAB(planModel.isEnableDAB());
				enableDisableTR(planModel.isEnableTR());
				enableDisableCIR(planModel.isEnableCIR());
				planModel.setFABColumn(sumAssured);
				planModel.setDABValidated(true);
				planModel.setTRValidated(true);
				planModel.setCIRValidated(true);
				setFABValue();
				oldSumAssured = sumAssured;
			}
		}		
	}
	
	/**
	 * The default values recompute the bonus for the current model state, and the result is shown
	 * as text.
	 */
	private void setBonusValue() {
			defVal_167.resetBonus();
			int bonus=defVal_167.getBonus();
			txtBonus.setText(String.valueOf(bonus));
	}
	
	private void setFABValue() {
			defVal_167.resetFab();
			int fab=defVal_167.getFab();
			txtFab.setText(String.valueOf(fab));
	}
	
	/**
	 * After the age check the rider fields are refreshed. Each rider's validated flag is read
	 * before its enable call and written back after it, leaving those flags as they were.
	 */
	private void validateAge() {
		validator.validateAge(getAge());
		enableDisableDAB(planModel.isEnableDAB());
		boolean dabValidated = planModel.isDABValidated();
		planModel.setDABValidated(dabValidated);
		boolean trValidated = planModel.isTRValidated();
		enableDisableTR(planModel.isEnableTR());
		planModel.setTRValidated(trValidated);
		boolean cirValidated = planModel.isCIRValidated();
		enableDisableCIR(planModel.isEnableCIR());
		planModel.setCIRValidated(cirValidated);
	}
	
	/**
	 * The validator sets the model's CIR flag. Failure posts a refocus, and success records the
	 * last accepted sum.
	 */
	private void validateCIR() {
			long cirSum =getCIRSum();
			validator.validateCIR(cirSum);
			if(!(planModel.isCIRValidated())){
				txtSumCIR.post(new Runnable() {
				    public void run() {
				    	txtSumCIR.requestFocus();
				    }
				});
			}else if(oldSumCIR != cirSum && planModel.isCIRValidated()){
				oldSumCIR=cirSum;
			}
				
			// A zero CIR sum forces PWB back to its first entry, matching the PWB handler, which
			// accepts "YES" only with a nonzero CIR.
			if(cirSum == 0){
				spinnerPWB.setSelection(0);
			}
	}
	/**
	 * Same pattern as CIR for the DAB sum: validate, refocus on failure, and remember the last
	 * accepted sum.
	 */
	private void validateDAB() {
		long dabSum = getDABSum();
		validator.validateDAB(dabSum);
		if(!planModel.isDABValidated()){
			txtSumDAB.post(new Runnable() {
			    public void run() {
			    	txtSumDAB.requestFocus();
			    }
			});
		}else if(oldSumDab != dabSum && planModel.isDABValidated()){
			oldSumDab=dabSum;
		}		
	}
	
	/**
	 * Same pattern for the term rider sum.
	 */
	private void validateTR() {
		long trSum = getTRSum();
		validator.validateTR(trSum);
		if(!planModel.isTRValidated()){
			txtSumTR.post(new Runnable() {
			    public void run() {
			    	txtSumTR.requestFocus();
			    }
			});
		}else if(oldSumTR != trSum && planModel.isTRValidated()){
			oldSumTR=trSum;
		}
		
	}
	
	
	public int getPlan() {
		return plan;
	}
	public String getMode(){
		return spinnerMode.getSelectedItem().toString();
	}
	public int getAge() {
		// The labels come from arrAge, so they always parse as integers.
		return (Integer.parseInt(spinnerAge.getSelectedItem().toString()));
	}
	private String getName() {
		return txtName.getText() != null ? txtName.getText().toString() : "";
	}
	/**
	 * Reparses only when the cache is stale; empty or non-numeric text caches 0 until the next
	 * edit.
	 */
	private long getSumAssured() {
		if(sumAssured == Long.MIN_VALUE) {
			try{
				sumAssured =  Long.parseLong(txtSumAssured.getText().toString());
			}catch(Exception e){
				sumAssured = 0;
			}
		}
		return sumAssured;
	}
	/**
	 * These parsers return 0 when the text is empty or not a number, e.g. "" or "12a".
	 */
	private int getBonus() {
		int bonus =0;
		try{
			bonus = Integer.parseInt(txtBonus.getText().toString());
		}catch (Exception e) {
			
		}
		return bonus;
	}
	private int getFAB() {
		int fab = 0;
		try{
			fab = Integer.parseInt(txtFab.getText().toString());
		}catch (Exception e) {
			
		}
		return fab;
	}
	private long getDABSum() {
		long sum = 0;
		try{
			sum = Long.parseLong(txtSumDAB.getText().toString());
		}catch(Exception e){
			
		}
		return sum;
	}
	private long getTRSum() {
		long sum = 0;
		try{
			sum = Long.parseLong(txtSumTR.getText().toString());
		}catch(Exception e){
			
		}
		return sum;
	}
	private long getCIRSum(){
		long sum = 0;
		try{
			sum = Long.parseLong(txtSumCIR.getText().toString());
		}catch(Exception e){
			
		}
		return sum;
	}
	private int getPpt() {
		return (Integer.parseInt(spinnerPPT.getSelectedItem().toString()));
	}
	private int getTerm() {
		return (Integer.parseInt(spinnerTerm.getSelectedItem().toString()));
	}
	
	/**
	 * Always writes "0", whatever string is passed; the watcher leaves the DAB flag set for
	 * exactly "0".
	 */
	private void setDABValue(String str){
		txtSumDAB.setText("0");
	}
	
	private void setTRValue(String str){
		txtSumTR.setText("0");
	}
	
	private void setCIRValue(String str){
		txtSumCIR.setText("0");
	}

	/**
	 * Each instance watches one field and finds it by comparing view ids. A sum assured edit
	 * clears its flag and the cached value. A rider edit clears that rider's flag unless the text
	 * is exactly "0", so programmatic resets to "0" keep the flag.
	 */
	class MyTextWatcher implements TextWatcher{
		
		private View view;
		public MyTextWatcher(View view) {
			this.view = view;
		}

		@Override
		public void afterTextChanged(Editable s) {
			if(view.getId() == txtSumAssured.getId()){
				planModel.setSAValidated(false);
				sumAssured = Long.MIN_VALUE;
				isSumInitlized = true;
			}else if(view.getId() == txtSumDAB.getId()){
				if(!txtSumDAB.getText().toString().equals("0"))
					planModel.setDABValidated(false);
			}else if(view.getId() == txtSumTR.getId()){
				if(!txtSumTR.getText().toString().equals("0"))
					planModel.setTRValidated(false);
			}else if(view.getId() == txtSumCIR.getId()){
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
	public void onClick(View v) {
		// The checkbox branch mirrors the checked state straight into the model's continuation
		// flag.
		if(v.getId()== btnBack.getId()){
			goBack();
		}else if(v.getId() == chkContinuation.getId()) {
			if(chkContinuation.isChecked()){
				planModel.setAdvPreContinuation(true);
			}else {
				planModel.setAdvPreContinuation(false);
			}
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if(parent.getId() == spinnerMode.getId()){  
			mode = getMode();
			planModel.setMode(mode);
			// Mode side effects run only once a term exists, since the term list is built from age
			// and mode first.
			if(oldMode != mode && spinnerTerm.getSelectedItem() != null){
				setModeYears();
				enableDisableAdvPre();
				oldMode = mode;
			}
		}else if(parent.getId() == spinnerTerm.getId()) {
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
			if(validator.isCIRApplicable()){
				enableDisableCIR(true);
			}else{
				txtSumCIR.setText("0");
				enableDisableCIR(false);
			}
			if(oldTerm != term){
				oldTerm=term;
			}
		}else if(parent.getId() == spinnerPWB.getId()){
			// "YES" stands only with a nonzero CIR sum; otherwise the spinner snaps back to its
			// first entry and the flag stays false.
			boolean isPWBSelected = false;
			if(spinnerPWB.getSelectedItem().toString().equalsIgnoreCase("YES")){
				long cirSum = getCIRSum();
				if(cirSum == 0){
					spinnerPWB.setSelection(0);
				}else{
					isPWBSelected = true;
				}
			}
			planModel.setChkPWBSelected(isPWBSelected);
		}else if(parent.getId() == spinnerAge.getId()){
			// The age is stored and validated before the term list is rebuilt, so the new terms
			// use the new age.
			planModel.setAge(getAge());
			validateAge();
			initTermSpinner();
		}
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	/**
	 * Losing focus validates the field, and sum assured is checked only after the age is valid.
	 * Gaining focus on a validated rider field rewrites it to "0" and records the focused view.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(v.getId() == txtSumAssured.getId()){
			if(!hasFocus && planModel.isAgeValidated()){
				validateSumAssured();
			}else if(hasFocus){
				focusedView=txtSumAssured;
			}
		}else if(v.getId() == txtSumDAB.getId()){
			if(!hasFocus){
				validateDAB();
			}else if(hasFocus) {
				if(planModel.isDABValidated())
					setDABValue(String.valueOf(planModel.getSumDAB()));
				focusedView=txtSumDAB;
			}
		}else if(v.getId() == txtSumTR.getId()){
			if(!hasFocus){
				validateTR();
			}else if(hasFocus) {
				if(planModel.isTRValidated())
					setTRValue(String.valueOf(planModel.getSumTR()));
				focusedView=txtSumTR;
			}
		}else if(v.getId() == txtSumCIR.getId()){
			if(!hasFocus ){
				validateCIR();
			}else if(hasFocus) {
				if(planModel.isCIRValidated())
					setCIRValue(String.valueOf(planModel.getSumCIR()));
				focusedView=txtSumCIR;
			}
		}
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
	/**
	 * A fixed tax value of 10, stored through the static BIMData.setTax.
	 */
	public int getTax() {
		return 10;
	}
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}
}
