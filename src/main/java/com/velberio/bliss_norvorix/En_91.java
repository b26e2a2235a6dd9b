/*
 * An activity that shows a plan input form, checks what the user enters and sends the results back
 * to the caller that started it. onCreate builds one PlanModel and gives it to the default-values,
 * validator and premium-calculator objects, so validation flags and sums set by one are read by
 * the others and by this activity. Choosing an age validates it and rebuilds the term list.
 * Choosing a term rebuilds the payment-term list, bonus and FAB, and sets which riders apply.
 * Leaving a sum field validates it, and editing one clears its flag. Back returns a BIMData only
 * while age and sum assured are validated.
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
 * One instance serves as the focus, selection, click, touch and editor-action listener for its own
 * views; each callback tells the views apart by comparing view ids.
 */
public class En_91 extends Activity implements View.OnFocusChangeListener, AdapterView.OnItemSelectedListener, View.OnTouchListener, View.OnClickListener, TextView.OnEditorActionListener{
	private EditText txtSumAssured, txtSumDAB,txtSumCIR, txtSumTR;
	private Spinner spinnerMode, spinnerTerm, spinnerPreCount, spinnerAPYear, spinnerAge;
	private Button btnBack;
	private CheckBox chkContinuation;
	private String mode,arrAge[];
	private Bundle bundle;
	private String oldMode ="";
	private PremiumCalculator premiumCalculator;
	private DefaultValues defVal_14;
	private PlanValidator validator;
	private int term=0;
	/**
	 * Last accepted value of each sum field. The -1 start makes the first real value count as a
	 * change.
	 */
	private long oldSumAssured=-1, oldSumDab=-1, oldSumTR=-1, oldSumCIR=-1;
	private Spinner spinnerPPT,spinnerPWB;
	private EditText txtFab,txtBonus;
	private View focusedView;
	/**
	 * Cached parsed sum assured. Long.MIN_VALUE means the text must be parsed again; the text
	 * watcher sets it back to this on every edit.
	 */
	private long sumAssured=Long.MIN_VALUE;
	private int plan;
	TextView plan_tv;
	protected boolean isSumInitlized;
	private int oldTerm = -1;
	private EditText txtName;
	private PlanModel planModel;
	/**
	 * Installments per year and the fraction of a year each one covers; both start as yearly, and
	 * setModeYears sets them from the chosen mode.
	 */
	private int modeFactor = 1;
	private double years = 1.0;

	/**
	 * Clears a field's validated flag on the model after each edit, so the next focus loss or back
	 * press checks it again.
	 */
	class MyTextWatcher implements TextWatcher{
		private View view;

		public MyTextWatcher(View view) {
			this.view = view;
		}

		@Override
		public void afterTextChanged(Editable arg0) {
			// Resetting the cache makes getSumAssured parse the new text.
			if(view.getId() == txtSumAssured.getId()){
				planModel.setSAValidated(false);
				sumAssured = Long.MIN_VALUE;
				isSumInitlized = true;
			}else if(view.getId() == txtSumDAB.getId()){
				// Text of exactly "0" leaves the flag as it was, so clearing a rider to zero does
				// not block the form.
				if(!txtSumDAB.getText().toString().equals("0"))
					planModel.setDABValidated(false);
			}else if(view.getId() == txtSumTR.getId()){
				if(!txtSumTR.getText().toString().equals("0"))
					planModel.setTRValidated(false);
			}
			else if(view.getId() == txtSumCIR.getId()){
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.form);

		// Extras from the caller; enableDisabeAge reads PLAN_ADDED, AGE and NAME from this bundle.
		bundle = getIntent().getBundleExtra("bundle");

		plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
		plan_tv.setText("91 (New Janaraksha Policy)");
		plan = 91;

		// Directory of the app's databases, passed on so the model and defaults can open their
		// tables there.
		String dbPath = "/data/data/" + this.getPackageName() + "/databases/";

		// Each object below takes the one built before it, so this order is required and they all
		// share this model.
		planModel = new PlanModel("RATES_END", "CRITICAL","TR","CRITICAL_PWB","SLRIDERMAS","PLANS","REBATE", dbPath, plan);
		defVal_14 = new ValuesPlan_14(getApplicationContext(),dbPath, planModel);
		validator = new PlanValidator(getApplicationContext(),planModel,defVal_14);
		premiumCalculator = new PremiumCalculator(this.getApplicationContext(),defVal_14,planModel, validator);

		// The age array must exist before initFields builds the age adapter, and the views must be
		// found before listeners are attached.
		initArrays();	

		initFields();

		addListeners();

		// Runs after addListeners, so the age it restores goes through onItemSelected like a user
		// choice.
		enableDisabeAge(bundle);
	}

	private void initArrays(){
		// The range includes both ends: a minimum of 18 and a maximum of 20 give 3 entries, "18",
		// "19", "20".
		int arrAgeLen = defVal_14.getAgeMax() - defVal_14.getAgeMin() + 1;
		arrAge = new String[arrAgeLen];		
		for (int i = defVal_14.getAgeMin(), j = 0; i <= defVal_14.getAgeMax(); i++, j++) {
			arrAge[j] = String.valueOf(i);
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

		spinnerPWB = (Spinner)findViewById(R.id.pwb_cir_spinner);
		// The PWB choice starts disabled.
		spinnerPWB.setEnabled(false);
		ArrayAdapter<String> ageAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrAge);
		ageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ArrayAdapter<String> planModeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, defVal_14.getPlanModes());
		planModeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerAge.setAdapter(ageAdapter);
		spinnerMode.setAdapter(planModeAdapter);

		txtName = (EditText) findViewById(R.id.name_etxt);
		txtSumAssured = (EditText) findViewById(R.id.sum_etxt);
		txtSumDAB = (EditText) findViewById(R.id.dab_etxt);
		txtSumDAB.setTextColor(Color.BLACK);
		txtSumCIR = (EditText) findViewById(R.id.cir_etxt);
		txtSumCIR.setTextColor(Color.BLACK);
		txtSumTR = (EditText) findViewById(R.id.tr_etxt);
		txtSumTR.setTextColor(Color.BLACK);
		txtBonus = (EditText)findViewById(R.id.bonus_etxt);
		// Bonus and FAB start at "0", so getBonus and getFAB give 0 until a term sets real values.
		txtBonus.setText("0");
		txtFab = (EditText) findViewById(R.id.fab_etxt);
		txtFab.setText("0");

		// Not focusable, so tapping the checkbox does not take focus from a sum field and set off
		// its validation.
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
		spinnerAge.setOnItemSelectedListener(this);
		txtSumAssured.setOnFocusChangeListener(this);
		txtSumDAB.setOnFocusChangeListener(this);
		btnBack.setOnClickListener(this);
		chkContinuation.setOnClickListener(this);
	}

	/**
	 * Clearing focus first fires onFocusChange, so the field being edited is validated before the
	 * checks below read the flags.
	 */
	private void goBack() {
		if(focusedView != null){
			focusedView.clearFocus();
		}
		planModel.setPpt(getPpt());
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		BIMData bIMData = new BIMData();
		if(planModel.isSAValidated() && planModel.isAgeValidated()
				&& getAge() != 0 && getSumAssured() != 0){
			planModel.setSumDAB(this.getDABSum());
			planModel.setSumCIR(this.getCIRSum());
			planModel.setSumTR(this.getTRSum());
			// Holds the CIR sum; below the minimum from the defaults, the calculator is reset
			// before its figures are copied.
			long dabSum = getCIRSum();
			if(dabSum < defVal_14.getCIRMin()){
				premiumCalculator.resetPremiumCalculator();
			}
			initBundle(bIMData);
			bundle.putSerializable("bim", bIMData);
			intent.putExtra("bundle", bundle);
			// The result goes back under key "bim" inside a "bundle" extra, with RESULT_CANCELED
			// as the code.
			setResult(RESULT_CANCELED, intent);
			finish();
		}else{
			Toast.makeText(getApplicationContext(), "Some values are Invalid.Enter right values.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Copies form values and calculator results. Sum assured is cast to int. The rider premium is
	 * the rider plus RWB premium rounded to a whole number, and the three rider premiums are
	 * rounded to 0 decimals before the cast.
	 */
	private void initBundle(final BIMData bIMData) {
		bIMData.setName(this.getName());
		bIMData.setStrDate(this.getDate());
		bIMData.setAge(this.getAge());
		bIMData.setPlan(this.getPlan());
		bIMData.setTerm(this.getTerm());
		bIMData.setPpt(this.getPpt());
		bIMData.setMode(this.getMode());
		bIMData.setSumAssured((int)this.getSumAssured());
		bIMData.setBasicPremium(premiumCalculator.getBasicPremium());
		bIMData.setRiderPremium((int)Math.round(premiumCalculator.getRiderPremium() + premiumCalculator.getPremiumRWB()));
		bIMData.setTotalPremium(premiumCalculator.getTotalPremium());
		bIMData.setAdvPreContinuation(planModel.isAdvPreContinuation());
		bIMData.setAdvPreYr(planModel.getAdvPreYear());
		bIMData.setAdvPreCount(planModel.getAdvPreCount());
		bIMData.setBonus(this.getBonus());
		bIMData.setFab(this.getFAB());
		bIMData.setSumDAB((int)planModel.getSumDAB());
		bIMData.setSumTR((int)planModel.getSumTR());
		// setTax is called on the class, not on bIMData.
		BIMData.setTax(getTax());
		bIMData.setModeFactor(modeFactor);
		bIMData.setDabPremium((int)(CustomMath.round(premiumCalculator.getPremiumDAB(),0)));
		bIMData.setCirPremium((int)(CustomMath.round(premiumCalculator.getPremiumCIR(), 0)));
		bIMData.setTrPremium((int)(CustomMath.round(premiumCalculator.getPremiumTermRider(), 0)));
	}

	private void initPPTSpinner() {
		// setPpt recomputes the list from the model, so it must run before getPpt.
		defVal_14.setPpt();
		String[] arrPPT = defVal_14.getPpt();
		ArrayAdapter<String> pptAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrPPT);
		pptAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPPT.setAdapter(pptAdapter);		
	}

	private void initTermSpinner() {
		// The model gets the current mode before setTerms recomputes the term list.
		final String mode = getMode();
		planModel.setMode(mode);
		defVal_14.setTerms();
		String[] terms = defVal_14.getTerms();
		ArrayAdapter<String> termAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, terms);
		termAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTerm.setAdapter(termAdapter);		
	}

	/**
	 * Matches labels without regard to case. For example, "Quarterly" gives years 0.25 and
	 * modeFactor 4. A label that matches none keeps the previous values, which are still pushed to
	 * the model.
	 */
	private void setModeYears(){
		String mode = spinnerMode.getSelectedItem().toString();		
		if(mode.equalsIgnoreCase("Yearly")){
			years = 1;
			modeFactor = 1;			
		}else if(mode.equalsIgnoreCase("Half Yearly")){
			years = 1/2.0;
			modeFactor = 2;
		}else if(mode.equalsIgnoreCase("Quarterly")){
			years = 1/4.0;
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
	 * When the caller says a plan was already added, the caller's age and name are restored and
	 * both fields are locked. If the restore throws, the trace is printed and the fields are still
	 * locked.
	 */
	private void enableDisabeAge(Bundle bundle) {
		boolean BIMAdded = bundle.getBoolean("PLAN_ADDED");
		if(BIMAdded){
			try {			
				int age = bundle.getInt("AGE");
				int spinnerPostion = ((ArrayAdapter<String>)spinnerAge.getAdapter()).getPosition(String.valueOf(age));
				spinnerAge.setSelection(spinnerPostion);
				txtName.setText(bundle.getString("NAME"));
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
		spinnerAge.setEnabled(!BIMAdded);
		txtName.setEnabled(!BIMAdded);
		txtName.setFocusable(!BIMAdded);
		txtName.setFocusableInTouchMode(!BIMAdded);
	}

	/**
	 * Leaves the CIR field disabled and not focusable.
	 */
	private void enableDisableCIR(boolean b){
		txtSumCIR.setEnabled(false);		
		txtSumCIR.setFocusable(false);
		txtSumCIR.setFocusableInTouchMode(false);
	}

	/**
	 * Leaves the TR field disabled and not focusable.
	 */
	private void enableDisableTR(boolean b){
		txtSumTR.setEnabled(false);		
		txtSumTR.setFocusable(false);
		txtSumTR.setFocusableInTouchMode(false);
	}

	/**
	 * The DAB field follows the flag for enabled state and both kinds of focus.
	 */
	private void enableDisableDAB(boolean b){
		txtSumDAB.setEnabled(b);		
		txtSumDAB.setFocusable(b);
		txtSumDAB.setFocusableInTouchMode(b);
	}

	private void enableDisableAdvPre() {
		String mode = getMode();
		// The exact strings "YEARLY" and "HALF YEARLY" enable the advance-premium controls, and
		// enabling them resets the count on the model to 0.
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

	public String getDate(){
		final Calendar calendar = GregorianCalendar.getInstance();
		// Calendar months start at 0, hence the +1; day and month have no zero padding.
		return calendar.get(Calendar.DATE) + "/" + (calendar.get(Calendar.MONTH) + 1)+"/" + calendar.get(Calendar.YEAR);
	}

	/**
	 * Validates the entered sum assured and, when it is valid, updates the rider fields.
	 */
	private void validateSumAssured() {
		// The validator runs only when the value differs from the last one accepted and a term is
		// chosen. An unchanged value just sets the flag again, because retyping the same text
		// cleared it.
		long sumAssured = getSumAssured();
		if(oldSumAssured != sumAssured && spinnerTerm.getSelectedItem() != null){
			validator.validateSumAssured(sumAssured);
			if(planModel.isSAValidated()){									
				// Below the TR minimum the TR field is locked before the model's flags are
				// applied.
				if(getSumAssured() < defVal_14.getTRMin()){
					enableDisableTR(false);
				}
				enableDisableDAB(planModel.isEnableDAB());
				enableDisableTR(planModel.isEnableTR());
				enableDisableCIR(planModel.isEnableCIR());
				// The FAB column follows the new sum assured, and setFABValue then shows the
				// matching FAB.
				planModel.setFABColumn(sumAssured);
				planModel.setDABValidated(true);
				planModel.setTRValidated(true);
				planModel.setCIRValidated(true);
				setFABValue();
				oldSumAssured = sumAssured;
			}else{
				// The focus request is posted so it runs after the focus change now in progress,
				// which keeps the user on the invalid field.
				txtSumAssured.post(new Runnable() {

					@Override
					public void run() {
						txtSumAssured.requestFocus();				
					}
				});
			}
		}else if(oldSumAssured == sumAssured)
			planModel.setSAValidated(true);
	}

	private void setBonusValue() {
		// The reset must come before getBonus so the value is read again for the current term.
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
	 * After age validation, each rider's validated flag is read before its enable call and written
	 * back after it, so the flag stays the same across the toggle.
	 */
	private void validateAge() {
		validator.validateAge(getAge());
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
		// oldSumCIR moves only when validation passes. A failure sends focus back to the field,
		// and a sum of 0 sets the PWB choice to its first item.
		long sumCIR = getCIRSum();
		validator.validateCIR(sumCIR);
		if(planModel.isCIRValidated()){
			if(oldSumCIR != sumCIR){				
				if(planModel.isCIRValidated()){
					oldSumCIR = sumCIR;
				}
			}
		}else{
			txtSumCIR.post(new Runnable() {				
				@Override
				public void run() {
					txtSumCIR.requestFocus();
				}
			});
		}
		if(sumCIR==0)
		spinnerPWB.setSelection(0);
	}

	private void validateDAB() {
		// Same pattern as validateCIR: the stored value moves only on success, and a failure sends
		// focus back to the DAB field.
		long sumDAB = getDABSum();
		validator.validateDAB(sumDAB);
		if(planModel.isDABValidated()){
			if(oldSumDab != sumDAB){				
				if(planModel.isDABValidated()){
					oldSumDab = sumDAB;
				}
			}
		}else{
			txtSumDAB.post(new Runnable() {				
				@Override
				public void run() {
					txtSumDAB.requestFocus();
				}
			});
		}
	}

	private void validateTR() {
		// Same pattern for TR: the stored value moves only on success, and a failure sends focus
		// back to the field.
		long sumTR = getTRSum();
		validator.validateTR(sumTR);
		if(planModel.isTRValidated()){
			if(oldSumTR != sumTR){								
				if(planModel.isTRValidated()){
					oldSumTR = sumTR;
				}
			}
		}else{
			txtSumTR.post(new Runnable() {				
				@Override
				public void run() {
					txtSumTR.requestFocus();
				}
			});
		}
	}

	@Override
	public boolean onTouch(final View v, final MotionEvent event) {
		// Returning false leaves the touch to the view's normal handling.
		return false;
	}

	public int getPlan(){
		return plan;
	}
	public String getMode(){
		return spinnerMode.getSelectedItem().toString();
	}

	public int getAge(){
		// The spinner items are the number strings built in initArrays, so they parse back to
		// ints.
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}   

	private String getName(){		
		return (txtName.getText() != null) ? txtName.getText().toString() : "";
	}

	/**
	 * Text that is empty or not a number gives 0. For example, "12a" caches 0 until the next edit
	 * resets the cache.
	 */
	private long getSumAssured() {
		if(sumAssured == Long.MIN_VALUE){
			try {
				sumAssured = Long.parseLong(txtSumAssured.getText().toString());
			} catch (Exception e) {
				sumAssured = 0;
			}
		}
		return sumAssured;
	}

	/**
	 * Text that does not parse gives 0, the same for bonus, FAB and the three rider sums below.
	 */
	private int getBonus() {
		int bonus=0;
		try {
			bonus = Integer.parseInt(txtBonus.getText().toString());
		} catch (Exception e) {
		}
		return bonus;
	}

	private int getFAB() {
		int fab=0;
		try {
			fab = Integer.parseInt(txtFab.getText().toString());
		} catch (Exception e) {
		}
		return fab;
	}

	private long getDABSum() {
		long sumDAB=0;
		try {
			sumDAB = Long.parseLong(txtSumDAB.getText().toString());
		} catch (Exception e) {
		}
		return sumDAB;
	}

	private long getTRSum() {
		long sumTR=0;
		try {
			sumTR = Long.parseLong(txtSumTR.getText().toString());
		} catch (Exception e) {
		}
		return sumTR;
	}

	private long getCIRSum() {
		long sumCIR=0;
		try {
			sumCIR = Long.parseLong(txtSumCIR.getText().toString());
		} catch (Exception e) {
		}
		return sumCIR;
	}

	private int getPpt(){
		return Integer.parseInt(spinnerPPT.getSelectedItem().toString());
	}

	private int getTerm(){
		return Integer.parseInt(spinnerTerm.getSelectedItem().toString());
	}

	private void setDABValue(String dab){
		txtSumDAB.setText(dab);
	}

	/**
	 * Writes 0 to the field and to the model's TR sum; setCIRValue below does the same for CIR.
	 */
	private void setTRValue(String trString) {
		txtSumTR.setText(String.valueOf(0));
		planModel.setSumTR(0);
	}

	private void setCIRValue(String cir) {
		txtSumCIR.setText(String.valueOf(0));
		planModel.setSumCIR(0);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == btnBack.getId()){
			goBack();
		}else if(v.getId() == chkContinuation.getId()){
			// The model's continuation flag mirrors the checkbox after each click.
			if(chkContinuation.isChecked()){
				planModel.setAdvPreContinuation(true);
			}else{
				planModel.setAdvPreContinuation(false);
			}
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if(parent.getId() == spinnerMode.getId()){
			mode = getMode();
			planModel.setMode(mode);
			// Mode changes are applied only once a term exists, because the term list is built
			// from the age selection.
			if(oldMode != mode && spinnerTerm.getSelectedItem() != null){
				setModeYears();
				enableDisableAdvPre();
				oldMode = mode;
			}
		}else if(parent.getId() == spinnerTerm.getId()){
			// The term is stored on the model before the PPT, bonus and FAB lists are rebuilt from
			// it.
			term = getTerm();
			planModel.setTerm(term);
			initPPTSpinner();
				setBonusValue();
				setFABValue();
				if(validator.isTRApplicable()){
					enableDisableTR(true);
					txtSumAssured.clearFocus();
				}
				else{
					// A rider that does not apply gets "0" in its field before the field is
					// locked.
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
				if(oldTerm != term)
					oldTerm = term;
		}else if(parent.getId() == spinnerPWB.getId()){
			
			// "YES" with no CIR sum snaps back to the first item, so PWB counts as selected only
			// when CIR is non-zero.
			final String sPWBChk = spinnerPWB.getSelectedItem().toString();
			boolean isPWBChk = false;
			if(sPWBChk.equalsIgnoreCase("YES")){
				if(getCIRSum() == 0){
					spinnerPWB.setSelection(0);
				}else{
					isPWBChk = true;
				}
			}
			planModel.setChkPWBSelected(isPWBChk);
		}else if(parent.getId() == spinnerAge.getId()){
			// The model gets the age before validation, and the term list is rebuilt afterwards;
			// the new term adapter sets off the term branch above.
			planModel.setAge(getAge());
			validateAge();
			initTermSpinner();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onFocusChange(final View v, final boolean hasFocus) {
		// Sum assured is validated on focus loss only when the age is valid; gaining focus records
		// the field so goBack can clear it.
		if(v.getId() == txtSumAssured.getId()){			
			if(!hasFocus && planModel.isAgeValidated()){					
				validateSumAssured();	
			}else if(hasFocus){
				focusedView = txtSumAssured;
			}
		}else if(v.getId() == txtSumDAB.getId()){	
			if(!hasFocus){
				validateDAB();		
			}else if(hasFocus){
				// On focus, a validated rider field is refilled from the model's sum.
				if(planModel.isDABValidated()){
					setDABValue(String.valueOf(planModel.getSumDAB()));
				}
				focusedView = txtSumDAB;
			}
		}else if(v.getId() == txtSumTR.getId()){				
			if(!hasFocus){
				validateTR();
			}else if(hasFocus){
				if(planModel.isTRValidated()){
					setTRValue(String.valueOf(planModel.getSumTR()));
				}
				focusedView = txtSumTR;
			}
		}else if(v.getId() == txtSumCIR.getId()){				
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

	/**
	 * Fixed tax value that initBundle copies into BIMData.
	 */
	public int getTax(){
		return 10;
	}

	@Override
	public boolean onEditorAction(final TextView v, final int actionId,
			final KeyEvent event) {
		// Returning false lets the keyboard action run its default handling.
		return false;
	}
}
