/*
 * Collects one plan's inputs on an Android form and returns them with computed premiums in a
 * BIMData object. onCreate builds a PlanModel, a ValuesPlan_14 defaults source, a PlanValidator
 * and a PremiumCalculator that all share that one model, so validation flags and chosen values
 * written by one are read by the others. Selections cascade: age rebuilds the term list, a term
 * rebuilds the PPT list, bonus, FAB and rider availability, and mode sets installment factors and
 * advance-premium controls. Text edits clear validation flags and losing focus revalidates them.
 * The back button returns a result only when every required flag holds.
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
 * The activity is its own listener for focus changes, spinner selections and clicks, and tells the
 * sources apart by comparing view ids.
 */
public class J_149 extends Activity implements View.OnFocusChangeListener, AdapterView.OnItemSelectedListener,
View.OnTouchListener, View.OnClickListener,TextView.OnEditorActionListener{

	/*Components*/
	private EditText txtName,txtSumAssured,txtSumDAB,txtSumCIR,txtSumTR,txtBonus,txtFab;
	/**
	 * Only age and mode get adapters in initFields; term and PPT are refilled from the defaults
	 * source on each age or term change, and no adapter is set here for the other three.
	 */
	private Spinner spinnerAge,spinnerTerm,spinnerPPT,spinnerPreCount,spinnerMode,spinnerAPYear,spinnerPWB; //combo boxes
	/**
	 * Age choices as strings, from the minimum to the maximum age inclusive.
	 */
	private String arrAge[]; //spinner data arrays
	private CheckBox chkContinuation;
	private Button btnBack;

	TextView plan_tv;

	/** Values for the UI*/
	private String mode;
	/**
	 * Last sum assured that passed validation; -1 makes the first real value always count as
	 * changed.
	 */
	private long oldSumAssured=-1; //previous Sum Assured selected
	private int oldTerm=-1; //previous term selected
	private int term =0;
	/**
	 * Last accepted rider sums, updated only after the matching validation passes.
	 */
	private long oldSumDab=-1,oldSumTR=-1,oldSumCIR=-1;
	private String oldMode="";
	/**
	 * Cached parsed sum assured; Long.MIN_VALUE marks it as unparsed, and the text watcher
	 * restores that marker on every edit so the next read parses again.
	 */
	private long sumAssured = Long.MIN_VALUE;
	private int plan ;

	//default values instances
	private PlanModel planModel;
	private PremiumCalculator premiumCalculator;

	private DefaultValues defVal_149;
	private PlanValidator validator;
	/**
	 * Last sum field that gained focus; goBack clears its focus so its focus-loss validation runs
	 * before the flags are checked.
	 */
	private View focusedView;
	private Bundle bundle;

	protected boolean isSumInitlized;


	/**
	 * Fraction of a year covered by one installment and the installments per year, set by
	 * setModeCodes from the mode; both start at the yearly values.
	 */
	private double years=1;
	private int modeFactor=1;


	/**
	 * Order matters: the model comes first because the defaults, validator and calculator are
	 * built on it, arrays come before fields because the age adapter uses arrAge, and listeners
	 * are attached before enableDisabeAge selects a restored age.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form);

		// Keys read from this bundle are PLAN_ADDED, AGE and NAME, in enableDisabeAge.
		bundle = getIntent().getBundleExtra("bundle");
		//set plan 
		plan_tv=(TextView) findViewById(R.id.plan_no_txtv);
		plan_tv.setText("149 (Jeevan Anand)");
		plan=149;

		// The app's private database directory, passed to both the model and the defaults source.
		String databasePath = "/data/data/"+getPackageName()+"/databases/";

		planModel =  new PlanModel("RATES_END", "CRITICAL", "TR", "CRITICAL_PWB", "SLRIDERMAS", "PLANS","REBATE",databasePath,plan);

		defVal_149 = new ValuesPlan_14(getApplicationContext(),databasePath,planModel);

		validator =new PlanValidator(getApplicationContext(), planModel, defVal_149);

		premiumCalculator =new PremiumCalculator(getApplicationContext(), defVal_149, planModel, validator);

		initArrays();//initialize arrays
		initFields();//initialize fields
		addListeners();

		enableDisabeAge(bundle);
	}

	/*
	 * Initialize the age array
	 */
	private void initArrays(){

		int minAge = defVal_149.getAgeMin();
		int maxAge = defVal_149.getAgeMax();

		// Array size is max-min+1; with a minimum of 18 and a maximum of 20 it holds "18", "19"
		// and "20". A maximum below the minimum gives a negative size and throws.
		arrAge = new String[maxAge-minAge+1]; //initialize array variable

		/*fill age array */
		int count=0;
		// Increments the local copy of the minimum, so the defaults source is not touched.
		for(;minAge<=maxAge;count++)
			arrAge[count] = String.valueOf(minAge++);

	}

	/*
	 * initialize components
	 */
	private void initFields(){
		chkContinuation=(CheckBox)findViewById(R.id.conti_cb);
		spinnerAge=(Spinner)findViewById(R.id.age_spinner);
		spinnerTerm=(Spinner)findViewById(R.id.term_spinner);
		spinnerPPT=(Spinner)findViewById(R.id.ppt_spinner);
		spinnerPreCount = (Spinner)findViewById(R.id.nop_spin);
		spinnerMode=(Spinner)findViewById(R.id.mode_spinner);
		spinnerAPYear=(Spinner)findViewById(R.id.year_spin);
		spinnerPWB=(Spinner)findViewById(R.id.pwb_cir_spinner);

		ArrayAdapter<String> adapterAge = new ArrayAdapter<String>(J_149.this,
				android.R.layout.simple_spinner_item,arrAge);
		adapterAge.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		ArrayAdapter<String> adapterMode = new ArrayAdapter<String>(J_149.this,
				android.R.layout.simple_spinner_item,defVal_149.getPlanModes());
		adapterMode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerAge.setAdapter(adapterAge);
		spinnerMode.setAdapter(adapterMode);

		txtName=(EditText)findViewById(R.id.name_etxt);
		txtSumAssured=(EditText)findViewById(R.id.sum_etxt); 
		txtSumDAB =(EditText)findViewById(R.id.dab_etxt);
		txtSumDAB.setTextColor(Color.BLACK);
		txtSumCIR =(EditText)findViewById(R.id.cir_etxt);
		txtSumCIR.setTextColor(Color.BLACK);
		txtSumTR =(EditText)findViewById(R.id.tr_etxt);
		txtSumTR.setTextColor(Color.BLACK);
		txtBonus=(EditText)findViewById(R.id.bonus_etxt);
		// Bonus and FAB start at "0" so getBonus and getFAB parse 0 before any term is chosen.
		txtBonus.setText("0");
		txtFab=(EditText)findViewById(R.id.fab_etxt);
		txtFab.setText("0");
		// A non-focusable checkbox does not take focus when tapped, so tapping it does not trigger
		// focus-loss validation of a sum field.
		chkContinuation.setFocusable(false);
		chkContinuation.setFocusableInTouchMode(false);
		btnBack=(Button)findViewById(R.id.button1);

	}


	/*
	 * Add listeners
	 */
	private void addListeners(){

		// One watcher per sum field, each holding its own field so afterTextChanged can tell which
		// flag to clear.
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
	 * Clearing focus first runs that field's onFocusChange validation, so the flags tested below
	 * reflect its current text.
	 */
	private void goBack(){

		if(focusedView!=null)
			focusedView.clearFocus();
		planModel.setPpt(getPpt());
		Intent i = new Intent();
		Bundle b = new Bundle();
		BIMData bim = new BIMData();
		// Age, SA and the TR/CIR rider sums must have passed validation, and age and SA must be
		// nonzero, before a result is returned.
		if(planModel.isSAValidated() && planModel.isAgeValidated() && getAge()!=0 && getSumAssured()!=0
				&& planModel.isTRValidated() && planModel.isCIRValidated()){

			// The entered rider sums are written into the model before initBundle reads the
			// premium calculator.
			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());

			/*if sum cir is below the minimum then reset the premium calculator,and then return the object*/
			if(getCIRSum()<defVal_149.getCIRMin())
				premiumCalculator.resetPremiumCalculator();

			initBundle(bim);
			b.putSerializable("bim", bim);
			i.putExtra("bundle", b);
			// The result carries Activity.RESULT_CANCELED, with the BIMData under "bim" inside a bundle under
			// "bundle".
			setResult(Activity.RESULT_CANCELED,i);

			finish();
		}
		else
			Toast.makeText(getApplicationContext(), "Some values are Invalid.Enter right values.", Toast.LENGTH_SHORT).show();

	}

	/** Initialize Bundle */
	private void initBundle(BIMData bim){

		// The DAB sum in the model is forced to 0 here, so the BIMData always carries a DAB sum of
		// 0 whatever was entered.
		planModel.setSumDAB(0);

		bim.setName(getName());
		bim.setStrDate(getDate());
		bim.setAge(getAge());
		bim.setPlan(getPlan());
		bim.setTerm(getTerm());
		bim.setPpt(getPpt());
		bim.setMode(getMode());
		// The long sum assured is narrowed to int; values above 2147483647 wrap.
		bim.setSumAssured((int)getSumAssured());

		/*premiums*/
		bim.setBasicPremium(premiumCalculator.getBasicPremium());
		// Rider and RWB premiums are added and rounded to the nearest whole number, for example
		// 120.4 plus 30.3 gives 151.
		bim.setRiderPremium((int)Math.round(premiumCalculator.getRiderPremium() + premiumCalculator.getPremiumRWB()));
		bim.setTotalPremium(premiumCalculator.getTotalPremium());

		/*adv pre premium*/
		bim.setAdvPreContinuation(planModel.isAdvPreContinuation());
		bim.setAdvPreYr(planModel.getAdvPreYear());
		bim.setAdvPreCount(planModel.getAdvPreCount());

		/*fab and bonus*/
		bim.setBonus(getBonus());
		bim.setFab(getFAB());

		bim.setSumDAB((int)planModel.getSumDAB());
		bim.setSumTR((int)planModel.getSumTR());

		// The tax is stored statically on BIMData, so it applies to every BIMData object, not just
		// this one.
		BIMData.setTax(getTax());
		bim.setModeFactor(modeFactor);

		bim.setDabPremium((int)CustomMath.round(premiumCalculator.getPremiumDAB(),0));
		bim.setCirPremium((int)CustomMath.round(premiumCalculator.getPremiumCIR(),0));
		bim.setTrPremium((int)CustomMath.round(premiumCalculator.getPremiumTermRider(),0));

	}

	/*
	 * Initialize ppt spinner according to the term
	 */
	private void initPPTSpinner(){
		// setPpt must run before getPpt; it is called after the selected term has been put into
		// the model.
		defVal_149.setPpt();
		String arrPPT[] = defVal_149.getPpt();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(J_149.this,
				android.R.layout.simple_spinner_item,arrPPT);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPPT.setAdapter(adapter);
	}

	/*
	 * Initialize term spinner 
	 */
	private void initTermSpinner(){

		// The current mode goes into the model before setTerms computes the term list, which
		// getTerms then returns.
		planModel.setMode(getMode());

		defVal_149.setTerms();
		String arrTerm[] = defVal_149.getTerms();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(J_149.this,
				android.R.layout.simple_spinner_item,arrTerm);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTerm.setAdapter(adapter);
	}

	/**
	 * Matches the mode text ignoring case; "Quarterly" gives years 0.25 and factor 4, and all
	 * three monthly kinds give one twelfth and 12. Unmatched text keeps the previous values.
	 */
	private void setModeYears(){

		String sMode = spinnerMode.getSelectedItem().toString();
		if(sMode.equalsIgnoreCase("Yearly")){years=1;modeFactor=1;}
		else if(sMode.equalsIgnoreCase("Half Yearly")){years=0.5;modeFactor=2;}
		else if (sMode.equalsIgnoreCase("Quarterly")){years=0.25;modeFactor=4;}
		else if(sMode.equalsIgnoreCase("Monthly")){years=0.08333333333333333;modeFactor=12;}
		else if(sMode.equalsIgnoreCase("Monthly ECS")){years=0.08333333333333333;modeFactor=12;}
		else if(sMode.equalsIgnoreCase("SSS")){years=0.08333333333333333;modeFactor=12;}

		planModel.setModeYears(years);
	}



	/*
	 * Enalble/Disable Age field
	 */
	private void enableDisabeAge(Bundle b){

		// getBoolean returns false when the key is absent, so a new plan leaves age and name
		// editable.
		boolean isAdded = b.getBoolean("PLAN_ADDED");

		if(isAdded){ //restore age and name of an added plan
			try {
				int age = b.getInt("AGE");
				ArrayAdapter<String> arrAdapter  = (ArrayAdapter<String>) spinnerAge.getAdapter(); 
				// The restored age is located by its string form in the age adapter; any exception
				// during restore is only printed.
				int pos = arrAdapter.getPosition(String.valueOf(age)); 
				spinnerAge.setSelection(pos); 
				txtName.setText(b.getString("NAME"));

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// For an already added plan, age and name are locked so they stay as restored.
		spinnerAge.setEnabled(!isAdded);
		txtName.setEnabled(!isAdded);
		txtName.setFocusable(!isAdded);
		txtName.setFocusableInTouchMode(!isAdded);
	}

	/*
	 * Enable/Disable cir
	 */
	private void enableDisableCIR(boolean isEnabled){

		txtSumCIR.setEnabled(isEnabled);
		txtSumCIR.setFocusable(isEnabled);
		txtSumCIR.setFocusableInTouchMode(isEnabled);
	}

	/*
	 * Enable/Disable tr
	 */
	private void enableDisableTR(boolean isEnabled){

		txtSumTR.setEnabled(isEnabled);
		txtSumTR.setFocusable(isEnabled);
		txtSumTR.setFocusableInTouchMode(isEnabled);
	}

	/*
	 * DAB field is always kept disabled for this plan
	 */
	private void enableDisableDAB(boolean isEnabled){

		txtSumDAB.setEnabled(false);
		txtSumDAB.setFocusable(false);
		txtSumDAB.setFocusableInTouchMode(false);
	}

	/*
	 * Enable/Disable ADVPRE according to the modes
	 */
	private void enableDisableAdvPre(){

		String mode = getMode();

		// Exact, case-sensitive comparison with "YEARLY" and "HALF YEARLY"; every other mode
		// disables the three advance-premium controls.
		if(mode.equals("YEARLY") || mode.equals("HALF YEARLY")){
			spinnerAPYear.setEnabled(true);
			spinnerPreCount.setEnabled(true);
			chkContinuation.setEnabled(true);
			// The advance count in the model is reset to 0 each time these controls are enabled.
			planModel.setAdvPreCount(0);
		}
		else{
			spinnerAPYear.setEnabled(false);
			spinnerPreCount.setEnabled(false);
			chkContinuation.setEnabled(false);
		}
	}

	/*
	 * get current date
	 */

	public String getDate(){

		Calendar cal = GregorianCalendar.getInstance(); 

		// Formatted as day/month/year with no zero padding; one is added to the month because
		// Calendar months start at 0.
		String date = 
				 cal.get(Calendar.DATE)+"/"+
				(cal.get(Calendar.MONTH)+1)+"/"+
				cal.get(Calendar.YEAR);

		return date;
	}



	/*
	 * validate sum assured
	 */
	private void validateSumAssured(){

		long sa = getSumAssured();
		// Revalidates only when the amount differs from the last accepted one and a term is
		// present. Retyping an accepted amount, such as entering 100000 again, skips validation
		// and just restores the flag the watcher cleared.
		if(oldSumAssured != sa && spinnerTerm.getSelectedItem()!=null){

			validator.validateSumAssured(sa);

			if(!planModel.isSAValidated()){ //if SA is invalid

				// Posting the focus request defers it until the current focus change finishes, so
				// focus returns to the invalid field.
				txtSumAssured.post(new Runnable() { 
					public void run() { 
						txtSumAssured.requestFocus(); //Get focus back on the invalid fields
					}
				});
			}

			else{

				if(getSumAssured()<defVal_149.getTRMin())
					enableDisableTR(false);

				enableDisableDAB(planModel.isEnableDAB());
				enableDisableTR(planModel.isEnableTR());
				enableDisableCIR(planModel.isEnableCIR());

				// After a valid sum assured, the FAB column is chosen from it, the rider flags are
				// set valid and the FAB text is refreshed.
				planModel.setFABColumn(sa);
				planModel.setDABValidated(true);
				planModel.setTRValidated(true);
				planModel.setCIRValidated(true);

				setFABValue();
				oldSumAssured = sa;
			}

		}else if (oldSumAssured== sa){
			planModel.setSAValidated(true);
		}


	}

	/*
	 * set bonus value
	 */
	private void setBonusValue(){

		// The bonus is reset before it is read so it reflects the current model state.
		defVal_149.resetBonus();

		int bonus = defVal_149.getBonus();

		txtBonus.setText(String.valueOf(bonus));

	}

	/*
	 * set fab value
	 */
	private void setFABValue(){

		defVal_149.resetFab();

		int fab = defVal_149.getFab();

		txtFab.setText(String.valueOf(fab));

	}

	private void validateAge(){

		// The rider flags are read before each field's enabled state is updated and written back
		// afterwards with the same values.
		validator.validateAge(getAge());

		/*sum fields settings having no impact*/ 
		enableDisableDAB(planModel.isEnableDAB());

		boolean isValidated = planModel.isDABValidated();
		planModel.setDABValidated(isValidated);

		isValidated = planModel.isTRValidated();

		enableDisableTR(planModel.isEnableTR());
		planModel.setTRValidated(isValidated);

		isValidated = planModel.isCIRValidated();

		enableDisableCIR(planModel.isEnableCIR());

		planModel.setCIRValidated(isValidated);

	}

	/*
	 * validate cir
	 */
	private void validateCIR(){

		long cirSum = getCIRSum();

		validator.validateCIR(cirSum);

		if(!planModel.isCIRValidated()){
			txtSumCIR.post(new Runnable() { 
				public void run() { 
					txtSumCIR.requestFocus(); //Get focus back on the invalid fields
				}
			});
		}
		else if (oldSumCIR != cirSum && planModel.isCIRValidated()){
			oldSumCIR = cirSum;
		}

		// A CIR sum of 0 puts the PWB spinner back to its first entry, matching the rule in
		// onItemSelected that PWB needs a nonzero CIR.
		if(cirSum ==0 )
			spinnerPWB.setSelection(0);



	}

	/*
	 * validate dab
	 */
	private void validateDAB(){
		long dabSum = getDABSum();

		validator.validateDAB(dabSum);

		if(!planModel.isDABValidated()){
			txtSumDAB.post(new Runnable() { 
				public void run() { 
					txtSumDAB.requestFocus(); //Get focus back on the invalid fields
				}
			});
		}
		else if (oldSumDab != dabSum && planModel.isDABValidated()){
			oldSumDab = dabSum;
		}
	}

	/*
	 * validate tr
	 */
	private void validateTR(){
		long trSum = getTRSum();

		validator.validateTR(trSum);

		if(!planModel.isTRValidated()){

			txtSumTR.post(new Runnable() { 
				public void run() { 
					txtSumTR.requestFocus(); //Get focus back on the invalid fields
				}
			});

		}
		else if (oldSumTR != trSum && planModel.isTRValidated()){
			oldSumTR = trSum;
		}
	}

	public int getPlan() {
		return plan ; 
	}

	public String getMode(){

		// Throws if the mode spinner has no selection.
		return spinnerMode.getSelectedItem().toString();

	}

	public int getAge(){

		String age =spinnerAge.getSelectedItem().toString();

		return Integer.parseInt(age);
	}

	private String getName(){

		return (txtName.getText()!=null)?txtName.getText().toString():"";
	}

	/**
	 * Parses lazily; empty or non-numeric text gives 0, which stays cached until the next edit of
	 * the field.
	 */
	private long getSumAssured(){

		if(sumAssured==Long.MIN_VALUE){
			try {
				sumAssured = Long.parseLong(txtSumAssured.getText().toString());
			} catch (Exception e) {
				sumAssured = 0;
			}
		}

		return sumAssured;
	}

	/**
	 * Unparsable bonus text yields 0; getFAB and the three rider sum getters follow the same rule.
	 */
	private int getBonus(){

		int bonus =0;

		try {
			bonus = Integer.parseInt(txtBonus.getText().toString());

		} catch (Exception e) {
		}

		return bonus;
	}

	private int getFAB(){

		int fab =0;

		try {
			fab = Integer.parseInt(txtFab.getText().toString());

		} catch (Exception e) {
		}

		return fab;
	}

	private long getDABSum(){
		long sum=0;

		try {
			sum = Long.parseLong(txtSumDAB.getText().toString());
		} catch (Exception e) {
		}

		return sum;

	}

	private long getTRSum(){
		long sum=0;

		try {
			sum = Long.parseLong(txtSumTR.getText().toString());
		} catch (Exception e) {
		}

		return sum;
	}

	private long getCIRSum(){
		long sum=0;

		try {
			sum = Long.parseLong(txtSumCIR.getText().toString());
		} catch (Exception e) {
		}

		return sum;

	}

	/**
	 * Needs the PPT spinner filled by a term selection; until then there is no selected item.
	 */
	private int getPpt(){

		String ppt =spinnerPPT.getSelectedItem().toString();

		return Integer.parseInt(ppt);
	}

	private int getTerm(){
		String term =spinnerTerm.getSelectedItem().toString(); 

		return Integer.parseInt(term);

	}

	private void setDABValue(String value){
		txtSumDAB.setText(value);

	}
	private void setTRValue(String value){
		txtSumTR.setText(value);

	}
	private void setCIRValue(String value){
		txtSumCIR.setText(value);

	}



	@Override
	public void onClick(View v) {

		if(v.getId()==btnBack.getId()){
			goBack();
		}

		else if(v.getId() == chkContinuation.getId()){
			// The checkbox state is copied into the model on every click.
			if(chkContinuation.isChecked())
				planModel.setAdvPreContinuation(true);

			else
				planModel.setAdvPreContinuation(false);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {


		if(parent.getId()==spinnerMode.getId()){

			mode = getMode(); 
			planModel.setMode(mode);
			// Mode changes take effect only once the term spinner has a selection.
			if((oldMode != mode) && spinnerTerm.getSelectedItem()!=null){
				setModeYears();
				enableDisableAdvPre();
				oldMode = mode;
			}
		}
		else if(parent.getId() == spinnerTerm.getId()){

			// Order: term into the model, then the PPT list, bonus and FAB that depend on it, then
			// rider availability.
			term =getTerm();
			planModel.setTerm(term); 

			initPPTSpinner();
			setBonusValue();
			setFABValue();

			if(validator.isTRApplicable()){
				enableDisableTR(true);
				txtSumAssured.clearFocus();
			}
			else{ 
				// Setting "0" does not clear the TR flag, because the watcher ignores exactly "0";
				// the same holds for CIR below.
				txtSumTR.setText("0");
				enableDisableTR(false);
			}
			if(validator.isCIRApplicable()  ){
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

		else if(parent.getId()==spinnerPWB.getId()){

			boolean isSelectPWB = false;
			// PWB "YES" is accepted only with a nonzero CIR sum; otherwise the spinner is reset
			// and the flag is stored as false.
			if(spinnerPWB.getSelectedItem().toString().equalsIgnoreCase("YES")){

				if(getCIRSum()==0){
					spinnerPWB.setSelection(0); //select no
					isSelectPWB = false;
				}
				else
					isSelectPWB = true;
			}


			planModel.setChkPWBSelected(isSelectPWB);
		}
		//change in age
		else if(parent.getId() == spinnerAge.getId()){
			// An age change validates the age and rebuilds the term list, which in turn triggers
			// the term branch and its PPT, bonus and FAB refresh.
			planModel.setAge(getAge());
			validateAge();
			//set term
			initTermSpinner();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Clears validation flags on every edit, so goBack refuses to return until focus-loss
	 * validation accepts the new value.
	 */
	class MyTextWatcher implements TextWatcher{

		private View view;

		public MyTextWatcher(View view){
			this.view=view;
		}
		public void afterTextChanged(Editable s) {

			if(view.getId()==txtSumAssured.getId()){
				planModel.setSAValidated(false);
				// Also invalidates the cached sum assured so the next read parses the new text.
				sumAssured = Long.MIN_VALUE;
				isSumInitlized = true;
			}
			else if(view.getId() == txtSumDAB.getId()){

				// Text of exactly "0" keeps the flag, so zeroing a rider leaves it valid.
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

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {


		}


	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		if(v.getId()==txtSumAssured.getId()){

			// Sum assured is validated on focus loss only after the age has passed validation.
			if(!hasFocus && planModel.isAgeValidated()){ //validated when lost focus

				validateSumAssured();
			}else if(hasFocus){
				focusedView = txtSumAssured;
			}
		}

		else if(v.getId() ==txtSumDAB.getId()){

			if(!hasFocus){ //validated when lost focus

				validateDAB();
			}
			else if (hasFocus){//show amounts according to the flag
				// On focus gain, a validated rider field is overwritten with the sum stored in the
				// model.
				if(planModel.isDABValidated())
					setDABValue(String.valueOf(planModel.getSumDAB()));

				focusedView = txtSumDAB;
			}

		}

		else if(v.getId() == txtSumTR.getId()){

			if(!hasFocus){ //validated when lost focus

				validateTR();
			}
			else if (hasFocus){ //show amounts according to the flag

				if(planModel.isTRValidated())
					setTRValue(String.valueOf(planModel.getSumTR()));

				focusedView = txtSumTR;
			}


		}

		else if(v.getId() == txtSumCIR.getId()){

			if(!hasFocus){ //validated when lost focus

				validateCIR();
			}
			else if (hasFocus){ //show amounts according to the flag

				if(planModel.isCIRValidated())
					setCIRValue(String.valueOf(planModel.getSumCIR()));

				focusedView = txtSumCIR;
			}

		}
	}


	/**
	 * Returning false leaves the editor action to default handling; onTouch below likewise leaves
	 * the touch unconsumed.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		
		return false;
	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {


		return false;
	}


	/**
	 * Fixed tax value, copied into the static BIMData tax by initBundle.
	 */
	public int getTax(){return 10;}




}
