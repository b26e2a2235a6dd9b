/*
 * An Android form for plan 8 collects an age, term, mode and a sum assured plus rider sums (DAB,
 * TR, CIR). It then hands a filled BIMData back to the calling activity. Four helpers share one
 * PlanModel: ValuesPlan_14 supplies limits and lists, PlanValidator checks inputs and sets the
 * model's validated and enable flags, and PremiumCalculator produces the premiums. Spinner
 * selections write straight into the model. Leaving a sum field runs its validator, and typing
 * into a field clears its validated flag. onCreate must build the age array before the spinners
 * get adapters, and the back button only returns data once the sum assured and the age are both
 * marked valid.
 */
package com.velberio.bliss_norvorix;

import android.annotation.SuppressLint;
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

public class En_8 extends Activity implements View.OnFocusChangeListener, AdapterView.OnItemSelectedListener, View.OnTouchListener, View.OnClickListener, TextView.OnEditorActionListener {
	private PremiumCalculator premiumCalculator;
	private PlanModel planModel;
	private DefaultValues defVal_14;
	private PlanValidator validator;
	
	private CheckBox chkContinuation;
	
	private Spinner spinnerAge;
	private Spinner spinnerTerm;
	private Spinner spinnerPPT;
	private Spinner spinnerPreCount;
	private Spinner spinnerMode;
	private Spinner spinnerAPYear;
	private Spinner spinnerPWB;
	
	private EditText txtName;
	private EditText txtSumAssured;
	private EditText txtSumDAB;
	private EditText txtSumTR;
	private EditText txtSumCIR;
	private EditText txtBonus;
	private EditText txtFab;
	
	/**
	 * Last sum assured that passed validation; -1 means none yet, so the first blur always
	 * validates.
	 */
	private long oldSumAssured = -1;
	private int oldTerm = -1;
	private int term = 0;
	
	private long oldSumDab = -1;
	private long oldSumTR = -1;
	private long oldSumCIR = -1;
	private String oldMode = "";
	
	protected boolean isSumInitlized;
	
	private Button btnBack;
	private TextView plan_tv;
	
	private int plan;
	private Bundle bundle;
	private String mode;
	private String[] arrAge;
	/**
	 * Cache for getSumAssured; Long.MIN_VALUE means "reparse the text", and the text watcher
	 * resets it on every edit.
	 */
	private long sumAssured = Long.MIN_VALUE;
	/**
	 * Fraction of a year per instalment and instalments per year, both set together by
	 * setModeYears.
	 */
	private double years = 1.00;
	private int modeFactor = 1;
	/**
	 * Last sum field that gained focus; goBack clears its focus so its pending blur validation
	 * runs before the model is read.
	 */
	private View focusedView; 
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form);
		
		bundle = getIntent().getBundleExtra("bundle");
		
		plan_tv = (TextView)findViewById(R.id.plan_no_txtv);
		plan_tv.setText("8 (SINGLE PREM. W. LIFE-PRO)");
		plan = 8;
		
		String dbPath = "/data/data/" + getPackageName() + "/databases/";
		
		// The same PlanModel instance is passed to every helper below, so flags the validator sets
		// are what this activity reads back.
		planModel = new PlanModel("RATES",
									 "CRITICAL",
									 "TR",
									 "CRITICAL_PWB",
									 "SLRIDERMAS",
									 "PLANS",
									 "REBATE",
									 dbPath,
									 plan
									);
		
		defVal_14 = new ValuesPlan_14(getApplicationContext(),dbPath,planModel);
		validator = new PlanValidator(getApplicationContext(), planModel, defVal_14);
		
		premiumCalculator = new PremiumCalculator(getApplicationContext(),
													defVal_14,
													planModel,
													validator
													);
		
		// initArrays must run first because initFields builds the age adapter from arrAge;
		// enableDisabeAge needs that adapter to find the stored age.
		initArrays();
		initFields();
		addListeners();
		enableDisabeAge(bundle);
	}
	
	
	private void initArrays(){
		int minAge = defVal_14.getAgeMin();
		int maxAge = defVal_14.getAgeMax();
		
		// Size is inclusive of both ends, e.g. min 18 and max 60 give 43 entries "18" to "60".
		arrAge = new String[(maxAge - minAge) + 1];
		
		// The loop advances the local minAge itself and stops once it passes maxAge, filling index
		// 0 upward.
		for (int i = 0; minAge <= maxAge; i++,minAge++) {
			arrAge[i] = String.valueOf(minAge);
		}
	}
	
	private void initFields(){
		chkContinuation = (CheckBox)findViewById(R.id.conti_cb);
		
		spinnerAge = (Spinner)findViewById(R.id.age_spinner);
		spinnerTerm = (Spinner)findViewById(R.id.term_spinner);
		spinnerPPT = (Spinner)findViewById(R.id.ppt_spinner);
		spinnerPreCount = (Spinner)findViewById(R.id.nop_spin);
		spinnerMode = (Spinner)findViewById(R.id.mode_spinner);
		spinnerAPYear = (Spinner)findViewById(R.id.year_spin);
		spinnerPWB = (Spinner)findViewById(R.id.pwb_cir_spinner);
		
		
		ArrayAdapter<String> adaptAge = new ArrayAdapter<String>(En_8.this,android.R.layout.simple_spinner_item,arrAge);
		adaptAge.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		ArrayAdapter<String> adaptMode = new ArrayAdapter<String>(En_8.this,android.R.layout.simple_spinner_item,defVal_14.getPlanModes());
		adaptMode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		// The term spinner gets no adapter here; it is filled only when an age is selected.
		initPPTSpinner();
		spinnerAge.setAdapter(adaptAge);
		spinnerMode.setAdapter(adaptMode);
		
		txtName = (EditText)findViewById(R.id.name_etxt);
		txtSumAssured = (EditText)findViewById(R.id.sum_etxt);
		txtSumDAB = (EditText)findViewById(R.id.dab_etxt);
		txtSumDAB.setTextColor(Color.BLACK);
		txtSumCIR = (EditText)findViewById(R.id.cir_etxt);
		txtSumCIR.setTextColor(Color.BLACK);
		txtSumTR = (EditText)findViewById(R.id.tr_etxt);
		txtSumTR.setTextColor(Color.BLACK);
		txtBonus = (EditText)findViewById(R.id.bonus_etxt);
		// Bonus and FAB show 0 until a term selection recomputes them.
		txtBonus.setText("0");
		txtFab = (EditText)findViewById(R.id.fab_etxt);
		txtFab.setText("0");
		
		// Making the checkbox non-focusable means tapping it does not pull focus from a sum field,
		// so it triggers no blur validation.
		chkContinuation.setFocusable(false);
		chkContinuation.setFocusableInTouchMode(false);
		
		btnBack = (Button)findViewById(R.id.button1);
	}
	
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
	 * Marks the matching field's model value as unvalidated whenever its text changes, forcing
	 * revalidation before it is trusted again.
	 */
	class MyTextWatcher implements TextWatcher{

		private View view;

		public MyTextWatcher(View view) {
			this.view = view;
		}



		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if(view.getId() == txtSumAssured.getId()){
				planModel.setSAValidated(false);
				sumAssured = Long.MIN_VALUE;
				isSumInitlized = true;
			}else if(view.getId() == txtSumDAB.getId()){
				// A rider text of exactly "0" leaves the flag alone, so the code's own
				// setText("0") on disabled riders does not invalidate them.
				if(!txtSumDAB.getText().toString().equals("0")){
					planModel.setDABValidated(false);
				}
			}else if(view.getId() == txtSumTR.getId()){
				if(!txtSumTR.getText().toString().equals("0")){
					planModel.setTRValidated(false);
				}
			}else if(view.getId() == txtSumCIR.getId()){
				if(!txtSumCIR.getText().toString().equals("0")){
					planModel.setCIRValidated(false);
				}
			}
		}
	}

	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
	
	/**
	 * One handler serves every spinner and branches on which spinner fired.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if(parent.getId() == spinnerMode.getId()){
			mode = getMode();
			planModel.setMode(mode);
			
			// oldMode is updated only after setModeYears runs, so a mode picked while the term
			// spinner is still empty is applied on a later mode event.
			if(oldMode != mode){
				if(spinnerTerm.getSelectedItem() != null) {
					setModeYears();
					oldMode = mode;
				}
			}
			
		}else if(parent.getId() == spinnerTerm.getId()){
			// The model's term is set before bonus and FAB are recomputed and before TR/CIR
			// applicability is asked.
			term = getTerm();
			planModel.setTerm(term);
			setBonusValue();
			setFABValue();
			
			// TO Enable/disable TR fields...
			if (validator.isTRApplicable()) {
				enableDisableTR(true);
				txtSumAssured.clearFocus();
			}else{
				// The sum is zeroed before the field is disabled so a stale TR amount is not
				// submitted.
				txtSumTR.setText("0");
				enableDisableTR(false);
			}
			
			// To Enable/disbale CIR Fields
			if(validator.isCIRApplicable()){
				enableDisableCIR(true);
			}else{
				txtSumCIR.setText("0");
				enableDisableCIR(false);
			}
			
			if(oldTerm != term){
				oldTerm = term;
			}
			
			
		}else if (parent.getId() == spinnerPWB.getId()) {
			// PWB may only be YES when a nonzero CIR sum exists; otherwise the spinner is pushed
			// back to its first entry and the flag stays false.
			boolean isChecked = false;
			String flagPWB = spinnerPWB.getSelectedItem().toString();
			if (flagPWB.equalsIgnoreCase("YES")) {
				if (getCIRSum() == 0) {
					spinnerPWB.setSelection(0);
				}else
					isChecked = true;
			}
			planModel.setChkPWBSelected(isChecked);
		} 
		
		else if(parent.getId() == spinnerAge.getId()){
			// The age is stored and validated before the term list is rebuilt, since rider enable
			// flags and terms follow from it.
			planModel.setAge(getAge());
			validateAge();
			initTermSpinner();
		}
	}
	
	
	
	@Override
	public void onClick(View v) {
		if(v.getId()== btnBack.getId()){
			goBack();
		}else if(v.getId() == chkContinuation.getId()){
			if(chkContinuation.isChecked()){
				planModel.setAdvPreContinuation(true);
			}else {
				planModel.setAdvPreContinuation(false);
			}
		}
		
	}
	
	/**
	 * Reads the form, and only when the sum assured and the age are valid and nonzero does it
	 * store the rider sums and return the data.
	 */
	private void goBack(){
		if(focusedView != null){
			focusedView.clearFocus();
		}
		planModel.setPpt(getPpt());
		Intent i = new Intent();
		Bundle bundle = new Bundle();
		BIMData bimData = new BIMData();
		
		// For example, an empty sum field parses to 0, so a toast is shown and the activity stays
		// open.
		if(!(planModel.isSAValidated() && planModel.isAgeValidated() && !(getAge()==0) && !(getSumAssured()==0))){
			Toast.makeText(getApplicationContext(), "Some values are Invalid.Enter right values.", Toast.LENGTH_SHORT).show();
		}else{
			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());
			
			// RESET premium calculator...
			if(getCIRSum() < defVal_14.getCIRMin()){
				premiumCalculator.resetPremiumCalculator();
			}
			
			initBundle(bimData);
			bundle.putSerializable("bim", bimData);
			i.putExtra("bundle", bundle);
			// The caller receives the data under the "bundle" extra with the RESULT_CANCELED code.
			setResult(RESULT_CANCELED, i);
			finish();
		}
	}
	
	/**
	 * Copies form values and calculator results into bimData; it relies on goBack having stored
	 * the rider sums in the model first.
	 */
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
		// Rider premium and RWB premium are summed, then rounded to the nearest whole number.
		bimData.setRiderPremium((int)Math.round(premiumCalculator.getRiderPremium() + premiumCalculator.getPremiumRWB()));
		bimData.setTotalPremium(premiumCalculator.getTotalPremium());
		
		bimData.setAdvPreContinuation(planModel.isAdvPreContinuation());
		bimData.setAdvPreYr(planModel.getAdvPreYear());
		bimData.setAdvPreCount(planModel.getAdvPreCount());
		
		// A fixed 70 is used here rather than the value shown in the bonus field.
		bimData.setBonus(70);
		bimData.setFab(defVal_14.getFab());
		
		bimData.setSumDAB((int)planModel.getSumDAB());
		bimData.setSumTR((int)planModel.getSumTR());
		
		int tax = getTax();
		// setTax is static, so this value applies to BIMData as a class rather than to this
		// instance.
		BIMData.setTax(tax);
		
		// Zero places means each rider premium is rounded to a whole number before the int cast.
		int places = 0;
		bimData.setModeFactor(modeFactor);
		bimData.setDabAgeMax(defVal_14.getDABAgeMax());
		bimData.setDabAgeMin(defVal_14.getDABAgeMin());
		bimData.setCirAgeMax(defVal_14.getCIRAgeMax());
		bimData.setCirAgeMin(defVal_14.getCIRAgeMin());
		bimData.setTrAgeMax(defVal_14.getTRAgeMax());
		bimData.setTrAgeMin(defVal_14.getTRAgeMin());
		bimData.setDabPremium((int) CustomMath.round(premiumCalculator.getPremiumDAB(), places));
		bimData.setCirPremium((int) CustomMath.round(premiumCalculator.getPremiumCIR(), places));
		bimData.setTrPremium((int) CustomMath.round(premiumCalculator.getPremiumTermRider(), places));
	} 
	
	
	/**
	 * The premium-paying term has the single choice "1", which is also handed to the defaults
	 * object.
	 */
	private void initPPTSpinner() {
		String[] arrPPT = {"1"};
		defVal_14.setPpt(arrPPT);
		ArrayAdapter<String> pptAdapt = new ArrayAdapter<String>(En_8.this,android.R.layout.simple_spinner_item,arrPPT);
		pptAdapt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPPT.setAdapter(pptAdapt);
	}
	
	private void initTermSpinner() {
		defVal_14.setTerms();
		String arrTerms[] = defVal_14.getTerms();
		
		ArrayAdapter<String> termAdapt = new ArrayAdapter<String>(En_8.this,android.R.layout.simple_spinner_item,arrTerms);
		termAdapt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTerm.setAdapter(termAdapt);
	} 
	
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	
	/**
	 * Maps the mode text to a period and frequency, e.g. "Quarterly" gives years 0.25 and
	 * modeFactor 4; an unmatched mode keeps the previous values.
	 */
	private void setModeYears(){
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
			years = 1/12.0;
			modeFactor = 12;
		}else if(mode.equalsIgnoreCase("Monthly ECS")){
			years = 1/12.0;
			modeFactor = 12;
		}else if(mode.equalsIgnoreCase("SSS")){
			years = 1/12.0;
			modeFactor = 12;
		}
		planModel.setModeYears(years);
	}
	
	
	/**
	 * When the caller says a plan was already added, the passed age and name are preselected and
	 * then locked; otherwise both stay editable.
	 */
	private void enableDisabeAge(Bundle bundle) {
		boolean isPlanAdded,isAgeEnable;
		isPlanAdded = bundle.getBoolean("PLAN_ADDED");
		if(isPlanAdded){
			try {
				int age = bundle.getInt("AGE");
				String empAge = String.valueOf(age);
				ArrayAdapter<String> adapter = (ArrayAdapter<String>) spinnerAge.getAdapter();
				int position = adapter.getPosition(empAge);
				spinnerAge.setSelection(position);
				
				String name = bundle.getString("NAME");
				txtName.setText(name);
				
			} catch (Exception e) {
				// A failure while restoring age or name is only printed, and the fields are still
				// locked.
				e.printStackTrace();
			}
		}
		
		isAgeEnable = !isPlanAdded;
		spinnerAge.setEnabled(isAgeEnable);
		txtName.setEnabled(isAgeEnable);
		txtName.setFocusable(isAgeEnable);
		txtName.setFocusableInTouchMode(isAgeEnable);
	}
	
	private void enableDisableCIR(boolean b) {
		txtSumCIR.setEnabled(b);
		txtSumCIR.setFocusable(b);
		txtSumCIR.setFocusableInTouchMode(b);
	}
	private void enableDisableTR(boolean b) {
		txtSumTR.setEnabled(b);
		txtSumTR.setFocusable(b);
		txtSumTR.setFocusableInTouchMode(b);
	}
	private void enableDisableDAB(boolean b) {
		txtSumDAB.setEnabled(b);
		txtSumDAB.setFocusable(b);
		txtSumDAB.setFocusableInTouchMode(b);
	}
	
	/**
	 * Calendar.MONTH is zero-based, hence the +1; day and month are not zero-padded.
	 */
	public String getDate() {
		Calendar calendar = GregorianCalendar.getInstance();
		String date = "";
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int month = calendar.get(Calendar.MONTH);
		int year = calendar.get(Calendar.YEAR);
		
		date =  day + "/" + (month + 1) + "/" + year;
		return date;
	}
	
	
	
	/**
	 * Validation runs only when the value differs from the last accepted one and a term is chosen.
	 */
	private void validateSumAssured() {
		long i_sumAssured = getSumAssured();
		
		if (oldSumAssured != i_sumAssured) {
			if(spinnerTerm.getSelectedItem()!=null){
				
				validator.validateSumAssured(i_sumAssured);
				if(!planModel.isSAValidated()){
					// The refocus is posted so it runs after the current focus change has
					// finished.
					txtSumAssured.post(new Runnable() {
						@Override
						public void run() {
							txtSumAssured.requestFocus();
						}
					});
				}else{
					// Rider fields are then enabled according to the flags the validator put in
					// the model.
					if (getSumAssured() < defVal_14.getTRMin()) {
						enableDisableTR(false);
					}
					
					enableDisableDAB(planModel.isEnableDAB());
					enableDisableTR(planModel.isEnableTR());
					enableDisableCIR(planModel.isEnableCIR());

					planModel.setFABColumn(i_sumAssured);

					// A new valid sum assured marks all three riders valid again.
					planModel.setDABValidated(true);
					planModel.setTRValidated(true);
					planModel.setCIRValidated(true);
					
					setFABValue();
					oldSumAssured = i_sumAssured;
				}
			}
			
		}else if(oldSumAssured == i_sumAssured){
			planModel.setSAValidated(true);
		}
	}
	
	/**
	 * Bonus is recomputed from the defaults object before it is shown.
	 */
	private void setBonusValue() {
		defVal_14.resetBonus();
		int bonusVal = defVal_14.getBonus();
		String bns = String.valueOf(bonusVal);
		
		txtBonus.setText(bns);
	}
	
	/**
	 * FAB is reset and read again, so it tracks the current term and sum assured.
	 */
	private void setFABValue() {
		defVal_14.resetFab();
		int fabVal = defVal_14.getFab();
		String fab = String.valueOf(fabVal);
		
		txtFab.setText(fab);
	}
	
	private void validateAge() {
		validator.validateAge(getAge());
		
		// Keep each rider's validation state across the focus changes caused by enabling/disabling its field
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
	 * On failure, focus is returned to the CIR field. On success, the accepted sum is remembered,
	 * and a zero sum resets the PWB spinner.
	 */
	private void validateCIR() {
        long i_cirSum = getCIRSum();
        
        validator.validateCIR(i_cirSum);
        if(!planModel.isCIRValidated()){
			txtSumCIR.post(new Runnable() {
				@Override
				public void run() {
					txtSumCIR.requestFocus();
				}
			});
        }else {
			if(oldSumCIR != i_cirSum){
				if(planModel.isCIRValidated()){
					oldSumCIR = i_cirSum;
				}
			}
		}
        if(i_cirSum == 0){
        	spinnerPWB.setSelection(0);
        }
	}	
	
	/**
	 * Validates the DAB sum, returns focus to the field on failure, and otherwise records the
	 * accepted amount.
	 */
	private void validateDAB() {
		long dabSum = getDABSum();
		validator.validateDAB(dabSum);
		
		if(!planModel.isDABValidated()){
			txtSumDAB.post(new Runnable() {
				@Override
				public void run() {
					txtSumDAB.requestFocus();
				}
			});
		}else{
			if(oldSumDab != dabSum){
				if(planModel.isDABValidated()){
					oldSumDab = dabSum;
				}
			}
		}
	}

	/**
	 * Validates the TR sum with the same refocus-or-remember pattern as DAB.
	 */
	private void validateTR() {
		long trSum = getTRSum();
		validator.validateTR(trSum);
		
		if(!planModel.isTRValidated()){
			txtSumTR.post(new Runnable() {
				@Override
				public void run() {
					txtSumTR.requestFocus();
				}
			});
		}else{
			if(oldSumTR != trSum){
				if(planModel.isTRValidated()){
					oldSumTR = trSum;
				}
			}
		}
	}


	/**
	 * Losing focus validates the field. Gaining focus rewrites a validated rider field with the
	 * model's stored sum, which fires the text watcher and clears the flag again unless the value
	 * is "0".
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(v.getId()==txtSumAssured.getId()){
			// The sum assured is checked only once the age is valid.
			if(!hasFocus  && planModel.isAgeValidated()){
				validateSumAssured();
			}
			else if(hasFocus){
				focusedView = txtSumAssured;
			}
		}else if(v.getId() == txtSumDAB.getId()){
			if(!hasFocus){
				
				validateDAB();
			}else if(hasFocus){
				if(planModel.isDABValidated()){
					setDABValue(String.valueOf(planModel.getSumDAB()));
				}
				focusedView = txtSumDAB;
			}
		
		}
		else if(v.getId()==txtSumTR.getId()){
			if(!hasFocus){
				validateTR();
			}else if(hasFocus){
				if(planModel.isTRValidated()){
					setTRValue(String.valueOf(planModel.getSumTR()));
				}
				focusedView = txtSumTR;
			}
		
		}else if(v.getId()==txtSumCIR.getId()){
			if(!hasFocus){
				validateCIR();
			}else if(hasFocus){
				if(planModel.isCIRValidated()){
					setCIRValue(String.valueOf(planModel.getSumCIR()));
				}
				focusedView = txtSumCIR;
			}
		}
	}
	
	//GETTERS
	public int getPlan() {
		return plan;
	}
	public String getMode(){
		return spinnerMode.getSelectedItem().toString();
	}
	
	public int getAge(){
		// Throws if the selected age text is not an integer or nothing is selected.
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}
	
	private String getName(){
		EditText etxt_name = (EditText)findViewById(R.id.name_etxt);
		return (etxt_name.getText()!=null) ? etxt_name.getText().toString() : "";
	}
	
	/**
	 * Parses the text at most once per edit; empty or non-numeric text is treated as 0, e.g. ""
	 * gives 0.
	 */
	private long getSumAssured(){
		if(sumAssured == Long.MIN_VALUE){
			try {
				sumAssured = Long.parseLong(txtSumAssured.getText().toString());
			} catch (Exception e) {
				sumAssured= 0;
			}
		}
		return sumAssured;
	}
	/**
	 * Reparsed on every call, with empty or invalid text read as 0; the TR and CIR getters below
	 * work the same way.
	 */
	private long getDABSum(){
		long sumDAB = 0;
		try {
			sumDAB = Long.parseLong(txtSumDAB.getText().toString());
		} catch (Exception e) {
			sumDAB= 0;
		}
		return sumDAB;
	}
	
	private long getTRSum(){
		long sumTR = 0;
		try {
			sumTR = Long.parseLong(txtSumTR.getText().toString());
		} catch (Exception e) {
			sumTR= 0;
		}
		return sumTR;
	}
	
	private long getCIRSum(){
		long sumCIR= 0;
		try {
			sumCIR = Long.parseLong(txtSumCIR.getText().toString());
		} catch (Exception e) {
			sumCIR= 0;
		}
		return sumCIR;
	}
	
	
	private int getPpt() {
		return Integer.parseInt(spinnerPPT.getSelectedItem().toString());
	}
	private int getTerm() {
		return Integer.parseInt(spinnerTerm.getSelectedItem().toString());
	}
	
	
	// SETTERS
	private void setDABValue(String s) {
		txtSumDAB.setText(s);
	}
	private void setTRValue(String s) {
		txtSumTR.setText(s);
	}
	private void setCIRValue(String s) {
		txtSumCIR.setText(s);
	}

	/**
	 * A fixed tax value that initBundle hands to BIMData.
	 */
	public int getTax(){
		return 10;
	}
	
}
