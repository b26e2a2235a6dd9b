/*
 * Collects a child plan's inputs (child age, proposer age, mode, term, premium paying term, sum
 * assured, rider choices) and returns them to the calling activity as a BIMData result. onCreate
 * builds one PlanModel and hands it to the default-values source, the validator and the premium
 * calculator, so every update the listeners make is seen by all three. Changing the mode or child
 * age rebuilds the term list, and a term selection rebuilds the premium paying term list and
 * refreshes bonus and FAB. The sum assured is cached, cleared on each edit, and validated when its
 * field loses focus; the back button sends the result only when it is validated and non-zero.
 */
package com.velberio.bliss_norvorix;

import android.app.Activity;
import android.content.Intent;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import fenbetec.PlanModel;
import fenbetec.PlanValidator;
import fenbetec.PremiumCalculator;

import util.CustomMath;

public class Ci_102 extends Activity implements View.OnFocusChangeListener, AdapterView.OnItemSelectedListener, View.OnTouchListener, View.OnClickListener, TextView.OnEditorActionListener{

	private CheckBox chkContinuation;
	private EditText txtName,txtSumAssured,txtBonus,txtFab;
	private Spinner spinnerAge, spinnerProAge, spinnerTerm,spinnerPPT,spinnerPreCount, spinnerMode, spinnerAPYear,spinnerPWB;
	private String[] arrAge;
	/**
	 * Long.MIN_VALUE in sumAssured means "not parsed since the last edit"; oldSumAssured starts at
	 * -1 so the first validation always runs.
	 */
	private long sumAssured = Long.MIN_VALUE,oldSumAssured = -1,oldSumDab = -1, oldSumTR=-1, oldSumCIR=-1;
	private int plan,term=0,oldTerm=-1;
	/**
	 * years is the fraction of a year per instalment and modeFactor the instalments per year; both
	 * start at yearly values until setModeYears runs.
	 */
	private double years = 1;
	protected boolean isSumInitlized;
	private String mode,oldMode = "";
	private Button btnBack;
	/**
	 * Set only when the sum-assured field gains focus; onClick uses it to decide whether to
	 * validate before leaving.
	 */
	private View focusedView;
	private Bundle bundle;  
	private PlanModel planModel;
	private PremiumCalculator premiumCalculator;
	private DefaultValues defVal_14;
	private PlanValidator validator;
	private int modeFactor=1;
	TextView plan_tv ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.form_child_pro);			
		// enableDisabeAge reads PLAN_ADDED, AGE and NAME from this extra.
		bundle = getIntent().getBundleExtra("bundle");		

		plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
		plan_tv.setText("102 (Jeevan kishore)");
		plan =  Integer.parseInt("102");

		String dbPath = "/data/data/"+getPackageName()+"/databases/";
		//Initialize the model
		planModel = new PlanModel("RATES_CHILDREN", "CRITICAL",
				"TR", "PWB102",
				"SLRIDERMAS", "PLANS","REBATE",
				dbPath, plan);
		// Construction order matters: each object takes the ones built before it, and all of them
		// share planModel.
		defVal_14 = new ValuesPlan_14(getApplicationContext(),dbPath, planModel);

		validator = new PlanValidator(getApplicationContext(), planModel, defVal_14);	
		premiumCalculator = new PremiumCalculator(getApplicationContext(), defVal_14, planModel, validator);


		// initArrays must run before initFields because the child age adapter is built from
		// arrAge; enableDisabeAge runs last so it can replace the proposer age adapter and lock
		// fields.
		initArrays();
		initFields();
		addListeners();	
		enableDisabeAge(bundle);
	}

	/**
	 * Fills arrAge with every integer from the minimum to the maximum age inclusive, e.g. 0 and 12
	 * give 13 entries "0" to "12".
	 */
	private void initArrays(){

		int arr_child_age_min = defVal_14.getAgeMin();
		int arr_child_age_max = defVal_14.getAgeMax();
		arrAge = new String[arr_child_age_max-arr_child_age_min+1];


		int i=0;

		while (arr_child_age_min <= arr_child_age_max) {
			arrAge[i] = String.valueOf(arr_child_age_min);
			arr_child_age_min ++;
			i++;			
		}											
	}

	private void initFields(){


		chkContinuation = (CheckBox) findViewById(R.id.conti_cb); 
		spinnerAge = (Spinner) findViewById(R.id.age_spinner);
		spinnerProAge = (Spinner) findViewById(R.id.pro_age_spinner);
		spinnerTerm = (Spinner) findViewById(R.id.term_spinner);
		spinnerPPT = (Spinner) findViewById(R.id.ppt_spinner);
		spinnerPreCount = (Spinner) findViewById(R.id.nop_spin);
		spinnerMode = (Spinner) findViewById(R.id.mode_spinner);			
		spinnerAPYear = (Spinner) findViewById(R.id.year_spin);
		spinnerPWB = (Spinner) findViewById(R.id.pwb_spinner);


		ArrayAdapter<String> adapterArrAge = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item,arrAge);
		adapterArrAge.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


		ArrayAdapter<String> adapterArrMode = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item,defVal_14.getPlanModes());
		adapterArrMode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerAge.setAdapter(adapterArrAge);
		spinnerMode.setAdapter(adapterArrMode);

		txtName = (EditText) findViewById(R.id.name_etxt);				
		txtSumAssured = (EditText) findViewById(R.id.sum_etxt);
		txtBonus = (EditText) findViewById(R.id.bonus_etxt);
		txtBonus.setText("0");
		txtFab = (EditText) findViewById(R.id.fab_etxt);
		txtFab.setText("0");	
		// A non-focusable checkbox does not take focus when tapped, so the sum-assured field does
		// not lose focus and trigger validation.
		chkContinuation.setFocusable(false); 
		chkContinuation.setFocusableInTouchMode(false);
		addItemsOnProAgeSpinner(spinnerProAge);			
		btnBack = (Button) findViewById(R.id.button1);
	}	
	private void addListeners(){			
		// The watcher clears the cached sum and validated flag on every edit, so getSumAssured
		// parses the text again.
		txtSumAssured.addTextChangedListener(new MyTextWatcher(txtSumAssured)); 

		spinnerTerm.setOnItemSelectedListener(this);
		spinnerMode.setOnItemSelectedListener(this);
		spinnerAPYear.setOnItemSelectedListener(this);
		spinnerPreCount.setOnItemSelectedListener(this);
		spinnerPWB.setOnItemSelectedListener(this);
		// Android reports an initial selection after an adapter is set, so the mode and age
		// listeners fill the term spinner, whose own selection then fills the premium paying term
		// spinner.
		spinnerAge.setOnItemSelectedListener(this);
		spinnerProAge.setOnItemSelectedListener(this);	

		txtSumAssured.setOnFocusChangeListener(this);
		btnBack.setOnClickListener(this);
		chkContinuation.setOnClickListener(this);

	}
	/**
	 * Clearing focus on the sum field fires onFocusChange, which validates it before isSAValidated
	 * is checked below.
	 */
	private void goBack() {

		if (focusedView != null) {
			focusedView.clearFocus();
		}
		planModel.setPpt(this.getPpt());

		Intent intent = new Intent();		
		Bundle b = new Bundle();
		BIMData bim = new BIMData();
		// A zero sum, including empty or unparseable text, blocks the result even if the validator
		// passed it.
		if(planModel.isSAValidated() && getSumAssured()!=0){
					
		initBundle(bim);
		b.putSerializable("bim", bim);
		intent.putExtra("bundle", b);
		setResult(RESULT_CANCELED, intent);
		finish();
	}else{			
		Toast.makeText(getApplicationContext(), "Some values are Invalid.Enter right values.", Toast.LENGTH_SHORT).show();
	}	

	}

	/**
	 * Ages are pushed into the model first; rider premium is the rider plus PWB premium rounded to
	 * a whole number, and each rider premium is rounded to 0 decimals and cast to int.
	 */
	private void initBundle(BIMData bim){
		planModel.setParentAge(getPAge());
		planModel.setAge(getAge());
		bim.setName(getName());
		bim.setStrDate(getDate());
		bim.setAge(getPAge());//pAge
		bim.setChildAge(getAge());
		bim.setPlan(getPlan());
		bim.setTerm(getTerm());
		bim.setPpt(getPpt());
		bim.setMode(getMode());
		bim.setSumAssured((int)getSumAssured());
		bim.setBasicPremium(premiumCalculator.getBasicPremium());
		bim.setRiderPremium((int)(Math.round(premiumCalculator.getRiderPremium()+premiumCalculator.getPremiumRWB())));
		bim.setTotalPremium(premiumCalculator.getTotalPremium());
		bim.setAdvPreContinuation(planModel.isAdvPreContinuation());
		bim.setAdvPreYr(planModel.getAdvPreYear());
		bim.setAdvPreCount(planModel.getAdvPreCount());
		bim.setBonus(getBonus());
		bim.setFab(getFAB());
		bim.setSumDAB((int)planModel.getSumDAB());
		bim.setSumTR((int)planModel.getSumTR());
		// setTax is static on BIMData, so the value applies to the class rather than only to this
		// bim.
		BIMData.setTax(this.getTax());
		bim.setModeFactor(modeFactor);
		bim.setDabPremium((int)CustomMath.round(premiumCalculator.getPremiumDAB(), 0));
		bim.setCirPremium((int)CustomMath.round(premiumCalculator.getPremiumCIR(), 0));
		bim.setTrPremium((int)CustomMath.round(premiumCalculator.getPremiumTermRider(), 0));			

	}
	/**
	 * Reached only from a term selection, after the term has been stored in planModel; setPpt is
	 * called before getPpt reads the list.
	 */
	private void initPPTSpinner(){
		defVal_14.setPpt();
		String arrPPT[] = defVal_14.getPpt();

		ArrayAdapter<String> adapterArrPPT = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item,arrPPT);
		adapterArrPPT.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPPT.setAdapter(adapterArrPPT);

	}

	/**
	 * The mode is stored in the model before setTerms is asked for the term list; setting a new
	 * adapter triggers a fresh term selection.
	 */
	private void initTermSpinner(){
		planModel.setMode(getMode());
		defVal_14.setTerms();			
		String arrTerm[] = defVal_14.getTerms();
		ArrayAdapter<String> adapterArrTerm = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item,arrTerm);
		adapterArrTerm.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTerm.setAdapter(adapterArrTerm);
	}

	/**
	 * Maps the selected mode to instalment length and count, e.g. Quarterly gives years 0.25 and
	 * modeFactor 4, and all three monthly variants give 1/12 and 12; any other text keeps the
	 * previous values.
	 */
	private void setModeYears() {
		String mode = spinnerMode.getSelectedItem().toString();
		if (mode.equalsIgnoreCase("Yearly")) {
			years = 1;
			modeFactor = 1;
		} else if (mode.equalsIgnoreCase("Half Yearly")) {
			years = 0.5;
			modeFactor = 2;
		} else if (mode.equalsIgnoreCase("Quarterly")) {
			years = 0.25;
			modeFactor = 4;
		} else if (mode.equalsIgnoreCase("Monthly")) {
			years = 0.08333333333333333;
			modeFactor = 12;
		} else if (mode.equalsIgnoreCase("Monthly ECS")) {
			years = 0.08333333333333333;
			modeFactor = 12;
		} else if (mode.equalsIgnoreCase("SSS")) {
			years = 0.08333333333333333;
			modeFactor = 12;
		}
		planModel.setModeYears(years);
	}
	/**
	 * When PLAN_ADDED is true, the proposer age spinner holds only the passed AGE and the passed
	 * name is shown, and both are locked; otherwise the 18 to 50 list stays editable.
	 */
	private void enableDisabeAge(Bundle bundle){

		boolean planAdded = bundle.getBoolean("PLAN_ADDED");
		if(planAdded){
			try{
				int age =  bundle.getInt("AGE");
				String[] arr = { "" + age };
				ArrayAdapter<String> aAge = new ArrayAdapter<String>(this, 
						android.R.layout.simple_spinner_item, arr);
				aAge.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinnerProAge.setAdapter(aAge);	

				String name = bundle.getString("NAME");
				txtName.setText(name);
			}catch(Exception e){
				e.printStackTrace();
			}					
		}

		spinnerProAge.setEnabled(!planAdded);
		txtName.setEnabled(!planAdded);		
		txtName.setFocusable(!planAdded);
		txtName.setFocusableInTouchMode(!planAdded);

	}
	private void enableDisablePWB(boolean enable){
		spinnerPWB.setSelection(0);
		spinnerPWB.setEnabled(enable);			
	}
	public int getAge(){
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}
	public int getPlan(){
		return plan;
	}
	public int getTax(){
		return 10;
	}

	/**
	 * Calendar.MONTH is zero-based, hence +1; parts are not zero-padded, e.g. the fifth of March
	 * gives "5/3/" followed by the year.
	 */
	public String getDate(){
		Calendar cal = GregorianCalendar.getInstance();
		int date = cal.get(Calendar.DATE);
		int month = cal.get(Calendar.MONTH)+1;
		int year = cal.get(Calendar.YEAR);
		String strDate = date+"/"+month+"/"+year;
		return strDate;
	}

	/**
	 * Revalidates only when the value differs from the last accepted one and a term is selected.
	 * On failure, focus is posted back to the field so it is requested after the current focus
	 * change completes. On success the FAB column and rider flags are set and the value is
	 * remembered.
	 */
	private void validateSumAssured(){
		long sumAsured = getSumAssured();
		if (oldSumAssured != sumAsured && spinnerTerm.getSelectedItem() != null) {
			validator.validateSumAssured( sumAsured);
			if (!planModel.isSAValidated()) {
				txtSumAssured.post(new Runnable() {					
					public void run() {
						txtSumAssured.requestFocus();
					}
				});
			} else {
				planModel.setFABColumn(sumAsured);	
				planModel.setDABValidated(true);
				planModel.setTRValidated(true);
				planModel.setCIRValidated(true);
				setFABValue();
				oldSumAssured = sumAsured;
			}
		}else if(oldSumAssured == sumAsured){
			planModel.setSAValidated(true);
		}

	}

	private void setBonusValue(){
		defVal_14.resetBonus();
		int bonus = defVal_14.getBonus();
		txtBonus.setText(String.valueOf(bonus));

	}

	private void setFABValue(){
		defVal_14.resetFab();
		// FAB text is refreshed only for a positive sum; otherwise the field keeps its previous
		// value.
		if(getSumAssured() > 0){
			int fab = defVal_14.getFab();
			txtFab.setText(String.valueOf(fab));
		}			
	}
	private void addItemsOnProAgeSpinner(Spinner spinner) {
		List<String> list = new ArrayList<String>();

		// Proposer ages 18 to 50 inclusive give 33 entries.
		for (int i = 18; i <= 50; i++) {
			list.add(String.valueOf(i));
		}   

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		dataAdapter
		.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);						
	}

	private void validateAge(){
		validator.validateAge(getPAge());
	}

	public String getMode(){
		return spinnerMode.getSelectedItem().toString();
	}
	public int getPAge(){
		return  Integer.parseInt(spinnerProAge.getSelectedItem().toString());
	}
	private String getName() {
		return txtName.getText() !=null? txtName.getText().toString():"";
	}
	/**
	 * Parses lazily and caches the value until the watcher resets it; empty or non-numeric text
	 * yields 0.
	 */
	private long getSumAssured() {
		if (sumAssured == Long.MIN_VALUE) {
			try {
				sumAssured = Long.parseLong(txtSumAssured.
						getText().toString());
			} catch (Exception e) {
				sumAssured = 0;
			}
		}		
		return sumAssured;
	}
	/**
	 * Unparseable text leaves the bonus at 0; getFAB below handles its field the same way.
	 */
	private int getBonus() {
		int bonus = 0;
		try {
			bonus = Integer.parseInt(txtBonus.
					getText().toString());
		} catch (Exception e) {
		}

		return bonus;
	}
	private int getFAB() {
		int fab = 0;
		try {
			fab = Integer.parseInt(txtFab.
					getText().toString());
		} catch (Exception e) {
		}
		return fab;
	}
	private int getPpt(){
		return Integer.parseInt(spinnerPPT.getSelectedItem().toString());
	}
	private int getTerm(){
		return Integer.parseInt(spinnerTerm.getSelectedItem().toString());
	}

	public void onClick(View v) {	
		// If the sum field was the last one focused, it is validated explicitly before goBack runs
		// its own check.
		if(v.getId() == btnBack.getId()){
			if(focusedView != null && focusedView.getId() == txtSumAssured.getId()){
				validateSumAssured();
			}	
			goBack();	
		}else if(v.getId() == chkContinuation.getId()){
			if (chkContinuation.isChecked()) {
				planModel.setAdvPreContinuation(true);
			} else {
				planModel.setAdvPreContinuation(false);
			}

		}
	}
	/**
	 * Handles the cascade: mode sets instalment values and rebuilds terms; term updates the model,
	 * PPT list, bonus and FAB; PWB, child age and the other spinners update the model only as
	 * shown.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent.getId() == spinnerMode.getId()) {
			mode = getMode();		
			planModel.setMode(mode);
			if (oldMode !=  mode) {				
				setModeYears();
				oldMode = mode;
				initTermSpinner();
			}
		}else if (parent.getId() == spinnerTerm.getId()) {
			term = getTerm();
			planModel.setTerm(term);
			initPPTSpinner();
			setBonusValue();
			setFABValue();
			if (oldTerm !=  term) {	
				oldTerm = term;				
			}
		}else if(parent.getId() == spinnerPWB.getId()){
			// PWB counts as selected only when the item text is "YES", ignoring case.
			boolean ch = spinnerPWB.getSelectedItem().toString().equalsIgnoreCase("YES") ? true:false;
			planModel.setChkPWBSelected(ch);
		}else if(parent.getId() ==  spinnerAge.getId()){
			planModel.setAge(getAge());
			initTermSpinner();
		}else if(parent.getId() ==  spinnerProAge.getId()){
		}else if(parent.getId() ==  spinnerPreCount.getId() || parent.getId() == spinnerAPYear.getId()){
		}
	}

	public void onFocusChange(View v, boolean hasFocus) {

		if(v.getId() == txtSumAssured.getId()){			
			// Losing focus validates the sum assured; gaining focus records the field for onClick.
			if (!hasFocus) {				
				validateSumAssured();

			} else if (hasFocus) {				
				focusedView = txtSumAssured;
				
			}
		}
	}

	public void onNothingSelected(AdapterView<?> parent) {

	}
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	/**
	 * Tied to one view; afterTextChanged acts only when that view is the sum-assured field.
	 */
	class MyTextWatcher implements TextWatcher{
		private View view;

		public MyTextWatcher(View view) {
			this.view = view;
		}			

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {


		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {			
		}

		@Override
		public void afterTextChanged(Editable str) {
			if(view.getId() == txtSumAssured.getId()){
				// Forces a fresh parse and validation on every edit, so a stale validated flag
				// cannot let goBack through.
				planModel.setSAValidated(false);
				sumAssured = Long.MIN_VALUE;
				isSumInitlized = true;

			}		
		}			
	}	
}
