/*
 * An Android form screen for plan 2. It collects the proposer's age, name, term, premium-paying
 * term, mode, sum assured and the DAB, TR and CIR rider sums, and checks them against limits held
 * by the plan's default values. onCreate builds one PlanModel and hands it to the defaults, the
 * validator and the premium calculator, so every validation flag and entered value lives in that
 * shared model. Choosing an age rebuilds the term list, and choosing a term rebuilds the
 * premium-paying-term list and toggles the riders. Leaving a sum field validates it, while editing
 * a sum field clears its flag. goBack returns a filled BIMData only when every flag is set.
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

public class En_2 extends Activity implements View.OnFocusChangeListener,
		AdapterView.OnItemSelectedListener, View.OnTouchListener,View.OnClickListener,TextView.OnEditorActionListener {

	private CheckBox chkContinuation;
	private Spinner spinnerAge;
	private Spinner spinnerTerm;
	private Spinner spinnerPPT;
	private Spinner spinnerMode;
	private Spinner spinnerAPYear;
	private Spinner spinnerPreCount;
	private Spinner spinnerPWB;
	private Button btnBack;
	private TextView plan_tv;

	private EditText txtName;
	private EditText txtSumAssured;
	private EditText txtSumDAB;
	private EditText txtSumTR;
	private EditText txtSumCIR;
	private EditText txtBonus;
	private EditText txtFab;

	private String mode;

	/**
	 * The old* values record the last sum accepted by validation. -1 or "" means nothing has been
	 * accepted yet, so the first comparison always sees a change.
	 */
	private long oldSumAssured = -1;
	private int oldTerm = -1;
	private int term = 0;

	private long oldSumDab = -1;
	private long oldSumTR = -1;
	private long oldSumCIR = -1;

	private String oldMode = "";

	private View focusedView;

	// Long.MIN_VALUE marks the sum assured as not yet parsed from the text field
	private long sumAssured = Long.MIN_VALUE;

	private Bundle bundle;

	/**
	 * years is the fraction of a year one installment covers, and modeFactor is the number of
	 * installments per year. Both start as yearly (1.0 and 1) until setModeYears runs.
	 */
	private  double years = 1;
	private int modeFactor = 1;
	
	private PremiumCalculator premiumCalculator;
	
	private DefaultValues defVal_14;
	private PlanModel planModel;
	
	private PlanValidator validator;
	
	private String[] arrAge;
	
	private int plan;
	/**
	 * Set to true by the sum-assured text watcher on its first edit.
	 */
	protected boolean isSumInitlized;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.form);

		// The caller's bundle supplies the PLAN_ADDED, AGE and NAME entries read by
		// enableDisabeAge.
		bundle = getIntent().getBundleExtra("bundle");
		
		plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
		plan_tv.setText("2 (Whole Life With Profit)");
		
		
		// Initialize plan number
		plan = 2;
		
		// The app's private databases directory. It is passed with the table names to PlanModel
		// and to the default values, which read their rates from there.
		String path = "/data/data/"+getPackageName()+"/databases/";
		String rateValue = "RATES";
		String cir = "CRITICAL",tr = "TR",pwbTable="CRITICAL_PWB",sl="SLRIDERMAS",plans ="PLANS",rebate = "REBATE";
		
		planModel = new PlanModel(rateValue,cir,tr,pwbTable,sl,plans,rebate,path,plan);
		
		defVal_14 = new ValuesPlan_14(getApplicationContext(),path,planModel);
		
		validator = new PlanValidator(getApplicationContext(),planModel,defVal_14);
		
		premiumCalculator = new PremiumCalculator(getApplicationContext(),defVal_14,planModel,validator);
		
		// initArrays must run before initFields, because the age adapter is built from arrAge.
		// Listeners are attached only after initFields has looked up the views. enableDisabeAge
		// runs last because it needs the age adapter to find the preset age.
		initArrays();
		initFields();
		addListeners();
		enableDisabeAge(bundle);
	}
	
	/**
	 * Builds one label per whole age from the plan minimum to the maximum, inclusive. For example,
	 * min 18 and max 20 give {"18","19","20"}. i and age_min advance together, so the array is
	 * filled exactly.
	 */
	private void initArrays() {
		int age_min;
		int age_max;

		age_min = defVal_14.getAgeMin();
		age_max = defVal_14.getAgeMax();

		arrAge = new String[(age_max - age_min) + 1];
		for (int i = 0; age_min <= age_max; i++, age_min++) {
			arrAge[i] = String.valueOf(age_min);
		}
	}
	/**
	 * Only the age and mode spinners get adapters here. The term and PPT lists are filled later by
	 * initTermSpinner and initPPTSpinner, once an age and then a term have been chosen.
	 */
	private void initFields() {

		chkContinuation = (CheckBox) findViewById(R.id.conti_cb);

		spinnerAge = (Spinner) findViewById(R.id.age_spinner);
		spinnerTerm = (Spinner) findViewById(R.id.term_spinner);
		spinnerPPT = (Spinner) findViewById(R.id.ppt_spinner);
		spinnerPreCount = (Spinner) findViewById(R.id.nop_spin);
		spinnerMode = (Spinner) findViewById(R.id.mode_spinner);
		spinnerAPYear = (Spinner) findViewById(R.id.year_spin);
		spinnerPWB = (Spinner) findViewById(R.id.pwb_cir_spinner);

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
		txtSumCIR = (EditText) findViewById(R.id.cir_etxt);
		txtSumCIR.setTextColor(Color.BLACK);
		txtSumTR = (EditText) findViewById(R.id.tr_etxt);
		txtSumTR.setTextColor(Color.BLACK);
		txtBonus = (EditText) findViewById(R.id.bonus_etxt);
		txtBonus.setText("0");
		txtFab = (EditText) findViewById(R.id.fab_etxt);
		txtFab.setText("0");

		// A non-focusable checkbox does not take focus when tapped, so tapping it does not fire
		// the focus-loss validation of a sum field.
		chkContinuation.setFocusable(false);
		chkContinuation.setFocusableInTouchMode(false);

		btnBack = (Button) findViewById(R.id.button1);
	}

	private void addListeners() {
		
		spinnerTerm.setOnItemSelectedListener(this);
		spinnerMode.setOnItemSelectedListener(this);
		spinnerAPYear.setOnItemSelectedListener(this);
		spinnerPreCount.setOnItemSelectedListener(this);
		spinnerPWB.setOnItemSelectedListener(this);
		spinnerAge.setOnItemSelectedListener(this);

		// Each sum field gets its own watcher, which clears that field's validated flag on edit.
		// Its focus listener then re-validates the field when focus leaves.
		txtSumAssured.addTextChangedListener(new MyTextWatcher(txtSumAssured));
		txtSumDAB.addTextChangedListener(new MyTextWatcher(txtSumDAB));
		txtSumTR.addTextChangedListener(new MyTextWatcher(txtSumTR));
		txtSumCIR.addTextChangedListener(new MyTextWatcher(txtSumCIR));

		txtSumAssured.setOnFocusChangeListener(this);
		txtSumDAB.setOnFocusChangeListener(this);
		txtSumTR.setOnFocusChangeListener(this);
		txtSumCIR.setOnFocusChangeListener(this);
		btnBack.setOnClickListener(this);
		chkContinuation.setOnClickListener(this);
	}

	/**
	 * Clearing focus first fires onFocusChange with hasFocus false on the field being edited. That
	 * field's validation therefore runs before the flags below are checked.
	 */
	private void goBack() {
		if (focusedView != null) {
			focusedView.clearFocus();
		}
		planModel.setPpt(getPpt());
		Intent i = new Intent();
		Bundle bundle = new Bundle();
		BIMData bimData = new BIMData();
		// Every rider flag must hold as well as the sum assured and age flags. A parse failure
		// makes getSumAssured return 0, and that also blocks the return.
		if(planModel.isSAValidated() && planModel.isAgeValidated() && planModel.isDABValidated()
				&& planModel.isTRValidated() && planModel.isCIRValidated() && getAge()!=0 && getSumAssured()!=0){

			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());
			// When the CIR sum is below the plan's CIR minimum, the calculator is reset before
			// initBundle reads the premiums from it.
			if (getCIRSum() < defVal_14.getCIRMin()) {
				premiumCalculator.resetPremiumCalculator();
			}
			initBundle(bimData);
			// The filled BIMData goes back to the caller under "bim", inside a bundle stored in
			// the result intent's "bundle" extra.
			bundle.putSerializable("bim", bimData);
			i.putExtra("bundle", bundle);
			setResult(RESULT_CANCELED, i);
			finish();
		}else{
			Toast.makeText(getApplicationContext(),"Some values are Invalid.Enter right values.",Toast.LENGTH_SHORT).show();
		}
	}

	private void initBundle(BIMData bimData) {
		bimData.setName(getName());
		bimData.setStrDate(getDate());
		bimData.setAge(getAge());
		bimData.setPlan(getPlan());
		bimData.setTerm(getTerm());
		bimData.setPpt(getPpt());
		bimData.setMode(getMode());
		bimData.setSumAssured((int) getSumAssured());
		bimData.setBasicPremium(premiumCalculator.getBasicPremium());
		// The rider premium and the RWB premium are added before rounding to the nearest whole
		// unit. For example, 120.4 + 30.3 = 150.7 is stored as 151.
		bimData.setRiderPremium((int) Math.round(premiumCalculator.getRiderPremium()+ premiumCalculator.getPremiumRWB()));
		bimData.setTotalPremium(premiumCalculator.getTotalPremium());
		bimData.setAdvPreContinuation(planModel.isAdvPreContinuation());
		bimData.setAdvPreYr(planModel.getAdvPreYear());
		bimData.setAdvPreCount(planModel.getAdvPreCount());
		bimData.setBonus(defVal_14.getBonus());
		bimData.setFab(defVal_14.getFab());
		

		bimData.setSumDAB((int) planModel.getSumDAB());
		bimData.setSumTR((int) planModel.getSumTR());

		// setTax is called on the BIMData class, so the tax value is static and shared by every
		// BIMData instance.
		BIMData.setTax(getTax());
		bimData.setModeFactor(modeFactor);
		
		bimData.setDabAgeMax(defVal_14.getDABAgeMax());
		bimData.setDabAgeMin(defVal_14.getDABAgeMin());
		
		bimData.setCirAgeMax(defVal_14.getCIRAgeMax());
		bimData.setCirAgeMin(defVal_14.getCIRAgeMin());
		
		bimData.setTrAgeMax(defVal_14.getTRAgeMax());
		bimData.setTrAgeMin(defVal_14.getTRAgeMin());
		
		// Each rider premium is rounded to zero decimals by CustomMath before the cast to int.
		bimData.setDabPremium((int) CustomMath.round(premiumCalculator.getPremiumDAB(), 0));
		bimData.setCirPremium((int) CustomMath.round(premiumCalculator.getPremiumCIR(), 0));
		bimData.setTrPremium((int) CustomMath.round(premiumCalculator.getPremiumTermRider(), 0));
		
		
	}

	private void initPPTSpinner() {

		String[] ppt;
		// setPpt must run before getPpt so the list is rebuilt for the term now stored in the
		// model.
		defVal_14.setPpt();
		ppt = defVal_14.getPpt();

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, ppt);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPPT.setAdapter(adapter);

	}

	private void initTermSpinner() {

		String[] term;
		// The terms are recomputed before they are read; the list depends on the age held in the
		// model.
		defVal_14.setTerms();
		term = defVal_14.getTerms();

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, term);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTerm.setAdapter(adapter);

	}

	/**
	 * Maps the mode label to a per-installment fraction and installments per year. For example,
	 * "Quarterly" gives 0.25 and 4. Monthly, Monthly ECS and SSS are all treated as twelve
	 * installments. A label matching no branch leaves the previous values in place.
	 */
	private void setModeYears() {

		String m = spinnerMode.getSelectedItem().toString();

		if (m.equalsIgnoreCase("Yearly")) {
			years = 1.0;
			modeFactor = 1;
		} else if (m.equalsIgnoreCase("Half Yearly")) {
			years = 0.5;
			modeFactor = 2;
		} else if (m.equalsIgnoreCase("Quarterly")) {
			years = 0.25;
			modeFactor = 4;
		} else if (m.equalsIgnoreCase("Monthly")) {
			years = 0.08333333333333333;
			modeFactor = 12;
		} else if (m.equalsIgnoreCase("Monthly ECS")) {
			years = 0.08333333333333333;
			modeFactor = 12;
		} else if (m.equalsIgnoreCase("SSS")) {
			years = 0.08333333333333333;
			modeFactor = 12;
		}
		
		// Only the fraction goes to the model; modeFactor is kept here and copied into BIMData by
		// initBundle.
		planModel.setModeYears(years);
	}

	/**
	 * When the caller reports the plan as already added, age and name are preset from the bundle
	 * and then locked. Any exception during the preset is printed, and the fields are still
	 * locked.
	 */
	private void enableDisabeAge(Bundle bundle) {
		boolean isPlanAdded = bundle.getBoolean("PLAN_ADDED");
		if (isPlanAdded) {
			try {

				int age = bundle.getInt("AGE");

				ArrayAdapter<String> arrayAdapter = (ArrayAdapter<String>) spinnerAge
						.getAdapter();
				int index = arrayAdapter
						.getPosition(String.valueOf((age)));
				spinnerAge.setSelection(index);
				txtName.setText(bundle.getString("NAME"));
			} catch (Exception e) {
				e.printStackTrace();

			}

		}

		spinnerAge.setEnabled(!isPlanAdded);

		txtName.setEnabled(!isPlanAdded);
		txtName.setFocusable(!isPlanAdded);
		txtName.setFocusableInTouchMode(!isPlanAdded);

	}

	/**
	 * Enabled and focusable state are set together, so a disabled rider field cannot take focus
	 * either. It then never fires its focus-loss validation.
	 */
	private void enableDisableCIR(boolean enable) {
		txtSumCIR.setEnabled(enable);
		txtSumCIR.setFocusable(enable);
		txtSumCIR.setFocusableInTouchMode(enable);

	}

	private void enableDisableTR(boolean enable) {

		txtSumTR.setEnabled(enable);
		txtSumTR.setFocusable(enable);
		txtSumTR.setFocusableInTouchMode(enable);
	}


	private void enableDisableDAB(boolean enable) {

		txtSumDAB.setEnabled(enable);
		txtSumDAB.setFocusable(enable);
		txtSumDAB.setFocusableInTouchMode(enable);

	}
	
	/**
	 * Builds day/month/year without zero padding. Calendar months count from 0, hence the +1.
	 */
	public String getDate(){
		Calendar cal = GregorianCalendar.getInstance();
		String strDate = "";

		strDate = cal.get(Calendar.DATE) + "/"
				+ (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.YEAR);

		return strDate;
	}
	
	/**
	 * Validates only when the sum differs from the last accepted one and a term is selected.
	 * Otherwise, with an unchanged sum, it simply restores the flag the text watcher cleared. When
	 * the sum changed but no term is chosen, the flag stays false.
	 */
	private void validateSumAssured(){
		long sumAssured = getSumAssured();
		if (!(oldSumAssured == sumAssured) && !(spinnerTerm.getSelectedItem() == null)) {

			validator.validateSumAssured(sumAssured);
			if(!planModel.isSAValidated()){
				// The focus request is posted, so it runs after the current focus change has
				// finished, not in the middle of it.
				txtSumAssured.post(new Runnable() {
					
					@Override
					public void run() {
						txtSumAssured.requestFocus();
					}
				});
				
			}else{
				if (getSumAssured() < defVal_14.getTRMin()) {
					enableDisableTR(false);
				}
				enableDisableDAB(planModel.isEnableDAB());
				enableDisableTR(planModel.isEnableTR());
				enableDisableCIR(planModel.isEnableCIR());								
				// The model's FAB column depends on the sum assured, so it is set before
				// setFABValue refreshes the shown FAB value.
				planModel.setFABColumn(sumAssured);
				planModel.setDABValidated(true);
				planModel.setTRValidated(true);
				planModel.setCIRValidated(true);
				// A rider sum already typed in an enabled field is checked again against the new
				// sum assured, since goBack returns the typed sums.
				if (planModel.isEnableDAB() && getDABSum() != 0)
					validateDAB();
				if (planModel.isEnableTR() && getTRSum() != 0)
					validateTR();
				if (planModel.isEnableCIR() && getCIRSum() != 0)
					validateCIR();
				setFABValue();
				// Recorded only on success, so a rejected sum is validated again on the next focus
				// loss even if it is retyped unchanged.
				oldSumAssured = sumAssured;
			}
		}else if(oldSumAssured == sumAssured){
			planModel.setSAValidated(true);
		}
	}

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
	 * validator.validateAge sets the model's age flag and rider enable flags. Each rider field's
	 * enabled state then follows the flag read after that call.
	 */
	private void validateAge() {
		validator.validateAge(getAge());
		enableDisableDAB(planModel.isEnableDAB());
		boolean isDABValidated = planModel.isDABValidated();
		planModel.setDABValidated(isDABValidated);
		
		boolean isTRValidated = planModel.isTRValidated();
		enableDisableTR(planModel.isEnableTR());
		planModel.setTRValidated(isTRValidated);

		boolean isCIRValidated = planModel.isCIRValidated();
		enableDisableCIR(planModel.isEnableCIR());
		planModel.setCIRValidated(isCIRValidated);
		
	}

	private void validateCIR() {
		long sumCIR = getCIRSum();
		validator.validateCIR(sumCIR);

		if(!planModel.isCIRValidated()){

			txtSumCIR.post(new Runnable() {

				@Override
				public void run() {
					txtSumCIR.requestFocus();
				}
			});

		}else{
			if((!(oldSumCIR == sumCIR)) && (planModel.isCIRValidated())){
				oldSumCIR = sumCIR;
			}		
		}
		// A zero CIR sum resets the PWB spinner to its first item, because the PWB branch of
		// onItemSelected accepts YES only with a non-zero CIR sum.
		if (sumCIR == 0) {
			spinnerPWB.setSelection(0);
		}
	}

	private void validateDAB() {

		long sumDAB = getDABSum();
		validator.validateDAB(sumDAB);
		if(!planModel.isDABValidated()){

			txtSumDAB.post(new Runnable() {

				@Override
				public void run() {
					txtSumDAB.requestFocus();
				}
			});

		}else{
			if((!(oldSumDab == sumDAB)) && (planModel.isDABValidated())){				
				oldSumDab = sumDAB;
			}			
		}


	}

	private void validateTR() {

		long sumTR = getTRSum();
		validator.validateTR(sumTR);

		if(!planModel.isTRValidated()){

			txtSumTR.post(new Runnable() {

				@Override
				public void run() {
					txtSumTR.requestFocus();
				}
			});

		}else{
			if ((!(oldSumTR == sumTR)) && (planModel.isTRValidated())) {
				oldSumTR = sumTR;
			}
		}
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// The sum assured is validated on focus loss only once the age has passed validation. If
		// the age has not passed, the field's flag stays false.
		if (v.getId() == txtSumAssured.getId()) {
			
			if (!hasFocus && planModel.isAgeValidated()) {
				validateSumAssured();
			}
			else if(hasFocus){
				focusedView = txtSumAssured;
			}
		} else if (v.getId() == txtSumDAB.getId()) {
			if (!hasFocus) {
				validateDAB();
			}else if(hasFocus){
				// On focus gain, an already validated rider field is refilled with the sum stored
				// in the model. The watcher then clears the flag unless the text is "0", so the
				// field is checked again when focus leaves.
				if(planModel.isDABValidated()){
					setDABValue(String.valueOf(planModel.getSumDAB()));
				}
				focusedView = txtSumDAB;
			}
			
		} else if (v.getId() == txtSumTR.getId()) {
			if (!hasFocus) {
				validateTR();
			}else if(hasFocus){
				if(planModel.isTRValidated()){
					setTRValue(String.valueOf(planModel.getSumTR()));
				}
				focusedView = txtSumTR;
			}
		} else if (v.getId() == txtSumCIR.getId()) {
			if (!hasFocus) {
				validateCIR();
			}else if(hasFocus){
				if(planModel.isCIRValidated()){
					setCIRValue(String.valueOf(planModel.getSumCIR()));
				}
				focusedView = txtSumCIR;
			}
		}
	}

	

	
	
	public int getPlan() {
		return plan;
	}

	public String getMode() {
		return spinnerMode.getSelectedItem().toString();
	}

	/**
	 * The tax value copied into BIMData is fixed at 10.
	 */
	public int getTax() {
		return 10;
	}

	/**
	 * Parses the selected label, which initArrays built from whole numbers.
	 */
	public int getAge() {
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}
	
	private String getName() {
		String name = "";
		EditText etxtName = (EditText) findViewById(R.id.name_etxt);
		if (etxtName.getText() != null) {
			name = etxtName.getText().toString();
		}
		return name;
	}
	
	/**
	 * Parses the field once and caches the result until the next edit. Empty or non-numeric text
	 * gives 0.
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
	 * Empty or non-numeric text silently gives 0. That is also how an untouched rider counts as
	 * absent.
	 */
	private long getDABSum() {
		long sumDAB = 0;
		try {
			sumDAB = Long.parseLong(txtSumDAB.getText().toString());
		} catch (Exception e) {
		}
	

		return sumDAB;
	}
	
	private long getTRSum() {
		long sumTR = 0;
		try {
			sumTR = Long.parseLong(txtSumTR.getText().toString());
		} catch (Exception e) {
		}		
		return sumTR;
	}
	
	private long getCIRSum() {
		long sumCIR = 0;
		try {
			sumCIR = Long.parseLong(txtSumCIR.getText().toString());
		} catch (Exception e) {
		}
		
		return sumCIR;
	}
	
	private int getPpt() {
		int ppt = 0;
		ppt = Integer.parseInt(spinnerPPT.getSelectedItem().toString());
		return ppt;
	}
	
	private int getTerm() {
		int term = 0;
		term = Integer.parseInt(spinnerTerm.getSelectedItem().toString());
		return term;
	}
	
	private void setDABValue(String text) {
		txtSumDAB.setText(text);
		
	}
	
	private void setTRValue(String text) {
		txtSumTR.setText(text);
		
	}
	
	private void setCIRValue(String text) {
		txtSumCIR.setText(text);
		
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}
	
	@Override
	public void onClick(View v) {
		// Button and checkbox share this listener, and the view id tells them apart. The checkbox
		// state is copied into the model on each click.
		if(v.getId()== btnBack.getId()){
			goBack();
		}else if(v.getId()==chkContinuation.getId()){
			if (chkContinuation.isChecked()) {				
				planModel.setAdvPreContinuation(true);
			} else {
				planModel.setAdvPreContinuation(false);
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	/**
	 * One watcher per sum field; view identifies which field changed. It also fires on setText
	 * calls made by this class, not just on typing.
	 */
	class MyTextWatcher implements TextWatcher {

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
		public void afterTextChanged(Editable s) {

			if (view.getId() == txtSumAssured.getId()) {

				// Any sum-assured edit clears the flag and the cached value, so goBack refuses to
				// return until a focus loss validates the new text.
				planModel.setSAValidated(false);
				sumAssured = Long.MIN_VALUE;
				isSumInitlized = true;
			} else if (view.getId() == txtSumDAB.getId()) {
				// Text of exactly "0" leaves the rider flag as it was, so a rider that was zeroed
				// because it does not apply stays acceptable. Text such as "00" or an empty field
				// clears the flag.
				if(!txtSumDAB.getText().toString().equals("0")){
					planModel.setDABValidated(false);
				}
			} else if (view.getId() == txtSumTR.getId()) {

				if (!txtSumTR.getText().toString().equals("0")) {
					planModel.setTRValidated(false);
				}
			} else if (view.getId() == txtSumCIR.getId()) {
				if (!txtSumCIR.getText().toString().equals("0")) {
					planModel.setCIRValidated(false);
				}
			}
			
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		
		// The mode is stored in the model on every selection. setModeYears runs only when the mode
		// is new and a term is already selected.
		if (parent.getId() == spinnerMode.getId()) {
			mode = getMode();
			
			planModel.setMode(mode);

			if (!(oldMode == mode) && !(spinnerTerm.getSelectedItem() == null)) {
				setModeYears();
				oldMode = mode;
			}
		} else if (parent.getId() == spinnerTerm.getId()) {
			// A new term rebuilds the PPT list and refreshes the bonus and FAB shown. Each rider
			// not applicable to this term is set to "0" and locked, which the watcher leaves
			// validated.
			term = getTerm();
			planModel.setTerm(term);
			initPPTSpinner();
			setBonusValue();
			setFABValue();

			if (validator.isTRApplicable()) {
					enableDisableTR(true);
					txtSumAssured.clearFocus();
			} else {
				txtSumTR.setText("0");
				enableDisableTR(false);
			}
			
			if (validator.isCIRApplicable()) {
				enableDisableCIR(true);
			} else {
				txtSumCIR.setText("0");
				enableDisableCIR(false);
				
			}
			if ((!(oldTerm == term))) {
				oldTerm = term;
			}

		} else if (parent.getId() == spinnerPWB.getId()) {

			boolean isPWBSelected = false;
			
			// YES is kept only when a CIR sum is entered. Otherwise the spinner is put back on its
			// first item and the model records no PWB.
			if (spinnerPWB.getSelectedItem().toString()
					.equalsIgnoreCase("YES")) {
				if (getCIRSum() == 0) {
					spinnerPWB.setSelection(0);
				} else {
					isPWBSelected = true;

				}

			}
			planModel.setChkPWBSelected(isPWBSelected);
			

		} else if (parent.getId() == spinnerAge.getId()) {
			// Terms depend on age, so the term list is rebuilt only after the new age is stored
			// and validated.
			planModel.setAge(getAge());
			validateAge();
			initTermSpinner();
		}
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
}
