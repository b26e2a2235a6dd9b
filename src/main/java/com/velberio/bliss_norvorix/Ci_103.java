/*
 * An Android screen that collects one plan's inputs: age, term, premium-paying term, payment mode,
 * sum assured and rider sums. It returns them with computed premiums when the back button is
 * pressed. Spinner selections and focus changes push values into a PlanModel shared with the
 * defaults, the validator and the premium calculator, and the validator's results are read back
 * through the model's validated flags. Text watchers clear those flags on each edit, and an age
 * selection rebuilds the term spinner. A term selection rebuilds the paying-term spinner and
 * refreshes bonus and FAB. goBack checks every flag before it packs the values into a BIMData
 * result.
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
 * The activity is its own listener for spinners, clicks and focus, so each callback tells the
 * source view apart by comparing view ids.
 */
public class Ci_103 extends Activity implements View.OnFocusChangeListener,
AdapterView.OnItemSelectedListener, View.OnTouchListener, View.OnClickListener,
TextView.OnEditorActionListener {

	private Spinner spinnerAge, spinnerTerm, spinnerMode, spinnerAPYear, spinnerPreCount, spinnerPPT ,
	spinnerPWB;
	private DefaultValues defVal_14;
	private String[] arrAge;
	/**
	 * Holds the last sum assured that passed validation. Starting at -1 makes the first comparison
	 * in validateSumAssured differ.
	 */
	private long oldSumAssured = -1;
	private int oldTerm = -1;
	private int term = 0;
	/**
	 * The last accepted rider sums. The validate methods only write them when validation succeeds.
	 */
	private long oldSumDab = -1l;
	private long oldSumTR = -1l;
	private long oldSumCIR = -1l;
	private String oldMode = "";
	private PlanModel planModel;
	private PremiumCalculator premiumCalculator;
	private PlanValidator validator;
	private EditText txtSumAssured;
	private EditText txtSumDAB;
	private EditText txtSumTR;
	private EditText txtSumCIR;
	private EditText txtName;
	private EditText txtBonus;
	private EditText txtFab;
	private Button btnBack;
	private CheckBox chkContinuation;
	private View focusedView;
	private Bundle bundle;
	TextView plan_tv;
	private String mode;
	private int plan;
	protected boolean isSumInitlized;
	/**
	 * Long.MIN_VALUE is a sentinel meaning the sum-assured text has not been parsed since it last
	 * changed. getSumAssured fills the cache and the text watcher resets it.
	 */
	private long sumAssured = Long.MIN_VALUE;
	/**
	 * Fraction of a year per instalment and instalments per year. setModeYears sets both as a
	 * pair, for example 0.25 and 4 for quarterly.
	 */
	private double years = 1;
	private int modeFactor = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_common);
		bundle = getIntent().getBundleExtra("bundle");
		plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
		plan_tv.setText("103"+" (Jeevan Chhaya)");
		plan=103;
		
		String databasePath="/data/data/" + getPackageName()
				+ "/databases/";
		// The model is built first because the defaults, the validator and the calculator each
		// take it, along with the objects built before them.
		planModel = new PlanModel("RATES_CHILDREN","CRITICAL","TR","CRITICAL_PWB","SLRIDERMAS","PLANS","REBATE",databasePath,plan);		
		defVal_14 = new ValuesPlan_14(getApplicationContext(),databasePath,planModel);		
		validator = new PlanValidator(getApplicationContext(), planModel,
				defVal_14);
		premiumCalculator = new PremiumCalculator(getApplicationContext(),
				defVal_14, planModel, validator);
		
		// Order matters: the age adapter needs arrAge, listeners need the views found, and
		// enableDisabeAge reads the age spinner's adapter.
		initArrays();
		initFields();
		addListeners();
		enableDisabeAge(bundle);
	}

	private void initArrays() {
		int minAge = defVal_14.getAgeMin();
		int maxAge = defVal_14.getAgeMax();

		// One entry per whole age, inclusive at both ends. A range from 8 to 10 gives "8", "9" and
		// "10".
		arrAge = new String[maxAge - minAge + 1];
		int k = 0;

		for (; minAge <= maxAge; minAge++)
			arrAge[k++] = String.valueOf(minAge);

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
		// The term, paying-term and advance-premium spinners get no adapter here. The term spinner
		// is filled later by initTermSpinner, after an age is selected.
		spinnerPWB.setEnabled(false);
		
		ArrayAdapter<String> adapterAge = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrAge);
		adapterAge.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		ArrayAdapter<String> adapterMode = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item,
				defVal_14.getPlanModes());
		adapterMode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerAge.setAdapter(adapterAge);
		spinnerMode.setAdapter(adapterMode);
		txtName = (EditText) findViewById(R.id.name_etxt);
		txtSumAssured = (EditText) findViewById(R.id.sum_etxt);
		txtSumDAB = (EditText) findViewById(R.id.dab_etxt);
		txtSumDAB.setTextColor(Color.BLACK);
		txtSumCIR = (EditText) findViewById(R.id.cir_etxt);
		txtSumCIR.setTextColor(Color.BLACK);
		txtSumTR = (EditText) findViewById(R.id.tr_etxt);
		txtSumTR.setTextColor(Color.BLACK);
		txtBonus = (EditText) findViewById(R.id.bonus_etxt);
		// Bonus and FAB start at "0", so their getters return 0 until a term selection refreshes
		// them.
		txtBonus.setText("0");
		txtFab = (EditText) findViewById(R.id.fab_etxt);
		txtFab.setText("0");
		// The checkbox cannot take focus, so tapping it does not pull focus off a sum field.
		chkContinuation.setFocusable(false);
		chkContinuation.setFocusableInTouchMode(false);

		btnBack = (Button) findViewById(R.id.button1);

	}

	private void addListeners() {

		// Each watcher keeps its own field so afterTextChanged can tell which input changed.
		txtSumAssured.addTextChangedListener(new MyTextWatcher(txtSumAssured));
		txtSumDAB.addTextChangedListener(new MyTextWatcher(txtSumDAB));
		txtSumTR.addTextChangedListener(new MyTextWatcher(txtSumTR));
		txtSumCIR.addTextChangedListener(new MyTextWatcher(txtSumCIR));

		spinnerTerm.setOnItemSelectedListener(this);
		spinnerMode.setOnItemSelectedListener(this);
		spinnerAPYear.setOnItemSelectedListener(this);
		spinnerPreCount.setOnItemSelectedListener(this);
		spinnerAge.setOnItemSelectedListener(this);

		// Only sum assured and DAB are registered for focus changes here. onFocusChange runs only
		// for views registered with it.
		txtSumAssured.setOnFocusChangeListener(this);
		txtSumDAB.setOnFocusChangeListener(this);

		btnBack.setOnClickListener(this);
		chkContinuation.setOnClickListener(this);
	}

	/**
	 * Invalidates the matching model flag on each edit, so goBack refuses to finish until the
	 * field is validated again.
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
		public void afterTextChanged(Editable edt) {

			if (view.getId() == txtSumAssured.getId()) {
				planModel.setSAValidated(false);
				// Resetting the cache makes the next getSumAssured re-parse the new text.
				sumAssured = Long.MIN_VALUE;
				isSumInitlized = true;
			} else if (view.getId() == txtSumDAB.getId()) {
				// A rider field set to exactly "0" keeps its flag. The term handler writes "0"
				// into rider fields that do not apply, and those writes leave the flag as it is.
				if (txtSumDAB.getText().toString().equals("0")) {

				} else {
					planModel.setDABValidated(false);
				}
			} else if (view.getId() == txtSumTR.getId()) {
				if (txtSumTR.getText().toString().equals("0")) {

				} else {
					planModel.setTRValidated(false);
				}
			} else if (view.getId() == txtSumCIR.getId()) {
				if (txtSumCIR.getText().toString().equals("0")) {

				} else {
					planModel.setCIRValidated(false);
				}
			}
		}
	}

	private void goBack() {
		// Clearing focus fires onFocusChange with hasFocus false, so the field being edited is
		// validated before the flags below are checked.
		if (focusedView != null)
			focusedView.clearFocus();
		planModel.setPpt(getPpt());
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		BIMData bim = new BIMData();

		// The result is built only when age, sum assured and the three rider sums are validated and
		// neither age nor sum assured is 0. Otherwise the activity stays open and shows a toast.
		if (planModel.isSAValidated() && planModel.isAgeValidated() && planModel.isDABValidated()
				&& planModel.isTRValidated() && planModel.isCIRValidated()
				&& getAge() != 0 && getSumAssured() != 0) {

			// The rider sums go into the model first because initBundle reads DAB and TR back from
			// planModel.
			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());

			// A CIR sum under the configured minimum resets the calculator before its premiums are
			// copied into the result.
			if (getCIRSum() < defVal_14.getCIRMin()) {

				premiumCalculator.resetPremiumCalculator();
			}
			initBundle(bim);
			bundle.putSerializable("bim", bim);
			intent.putExtra("bundle", bundle);
			// The caller receives the BIMData under key "bim", inside a bundle stored as extra
			// "bundle", with the RESULT_CANCELED code.
			setResult(RESULT_CANCELED, intent);
			finish();
		} else {
			Toast.makeText(getApplicationContext(),
					"Some values are Invalid.Enter right values.",
					Toast.LENGTH_SHORT).show();
		}
	}

	private void initBundle(BIMData bim) {

		bim.setName(getName());
		bim.setStrDate(getDate());
		bim.setAge(getAge());
		bim.setPlan(getPlan());
		bim.setTerm(getTerm());
		bim.setPpt(getPpt());
		bim.setMode(getMode());
		bim.setSumAssured((int) getSumAssured());

		bim.setBasicPremium(premiumCalculator.getBasicPremium());
		// Rider and RWB premiums are added before rounding. For example, 120.4 plus 35.3 gives
		// 155.7, which is stored as 156.
		bim.setRiderPremium((int) Math.round(premiumCalculator.getRiderPremium()+premiumCalculator.getPremiumRWB()));
		
		bim.setTotalPremium(premiumCalculator.getTotalPremium());    	
		bim.setAdvPreContinuation(planModel.isAdvPreContinuation());
		bim.setAdvPreYr(planModel.getAdvPreYear());
		bim.setAdvPreCount(planModel.getAdvPreCount());
		bim.setBonus(getBonus());
		bim.setFab(getFAB());
		bim.setSumDAB((int) planModel.getSumDAB());
		bim.setSumTR((int) planModel.getSumTR());
		// setTax is static, so the value is set on the class rather than on this bim instance.
		BIMData.setTax(getTax());
		bim.setModeFactor(modeFactor);
		// Each rider premium is rounded to zero decimals before the int cast, so 48.6 is stored as
		// 49 rather than truncated to 48.
		bim.setDabPremium((int) CustomMath.round(premiumCalculator.getPremiumDAB(), 0));
		bim.setCirPremium((int) CustomMath.round(
				premiumCalculator.getPremiumCIR(), 0));
		bim.setTrPremium((int) CustomMath.round(premiumCalculator.getPremiumTermRider(), 0));

	}

	private void initPPTSpinner() {

		// setPpt recomputes from the model, which holds the newly selected term by the time
		// onItemSelected calls this.
		defVal_14.setPpt();
		String[] ppts = defVal_14.getPpt();
		ArrayAdapter<String> adapterPpt = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, ppts);
		adapterPpt
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPPT.setAdapter(adapterPpt);
	}

	private void initTermSpinner()  {
		
		// The mode is pushed first so the model holds the current mode when setTerms runs.
		planModel.setMode(getMode());
		defVal_14.setTerms();
		String[] terms = defVal_14.getTerms();

		ArrayAdapter<String> adapterTerm = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, terms);
		adapterTerm
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTerm.setAdapter(adapterTerm);

	}

	private void setModeYears() {

		String mode = spinnerMode.getSelectedItem().toString();

		// A label matching none of these branches leaves years and modeFactor at their previous
		// values, though the model is still updated.
		if (mode.equalsIgnoreCase("Yearly")) {
			years = 1.0;
			modeFactor = 1;
		} else if (mode.equalsIgnoreCase("Half Yearly")) {
			years = 0.5;
			modeFactor = 2;
		} else if (mode.equalsIgnoreCase("Quarterly")) {
			years = 0.25;
			modeFactor = 4;
		} else if (mode.equalsIgnoreCase("Monthly")) {
			years = 1 / 12.0;
			modeFactor = 12;
		} else if(mode.equalsIgnoreCase("Monthly ECS")){
			years = 1 / 12.0;
			modeFactor = 12;
		}
		else if(mode.equalsIgnoreCase("SSS")){
			years = 1 / 12.0;
			modeFactor = 12;
		}
		planModel.setModeYears(years);
	}
	
	private void enableDisabeAge(Bundle bundle) {
		
		// When the plan was already added, the bundle's age and name are restored and then locked.
		// Any failure during restore is printed and ignored.
		boolean planAdded=bundle.getBoolean("PLAN_ADDED");
		
		if (planAdded) {
			try{
				int age = bundle.getInt("AGE");	    
				ArrayAdapter<String> myAdap = (ArrayAdapter<String>) spinnerAge
						.getAdapter(); //cast to an ArrayAdapter
				// The age is looked up as a string because the adapter holds the strings from
				// arrAge.
				int spinnerPosition = myAdap.getPosition(String.valueOf(age));
				//set the default according to value
				spinnerAge.setSelection(spinnerPosition);
				txtName.setText(bundle.getString("NAME"));
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		// name and age are locked once the plan has been added
		spinnerAge.setEnabled(!planAdded);
		
		txtName.setEnabled(!planAdded);
		txtName.setFocusable(!planAdded);
		txtName.setFocusableInTouchMode(!planAdded);
	}

	private void enableDisableCIR(boolean enable) {

		txtSumCIR.setEnabled(false);
		txtSumCIR.setFocusable(false);
		txtSumCIR.setFocusableInTouchMode(false);
	}

	private void enableDisableTR(boolean enable) {

		txtSumTR.setEnabled(false);
		txtSumTR.setFocusable(false);
		txtSumTR.setFocusableInTouchMode(false);
	}

	private void enableDisableDAB(boolean enable) {

		// The flag drives enabled and both focusable properties, so a disabled field cannot take
		// focus by touch or by key.
		txtSumDAB.setEnabled(enable);
		txtSumDAB.setFocusable(enable);
		txtSumDAB.setFocusableInTouchMode(enable);
	}

	private void enableDisableAdvPre() {

		String mode = getMode();
		// The labels are compared case-sensitively, so only the exact uppercase texts enable the
		// advance-premium controls. Enabling them also resets the count to 0.
		if (mode.equals("YEARLY") || mode.equals("HALF YEARLY")) {
			spinnerAPYear.setEnabled(true);
			spinnerPreCount.setEnabled(true);
			chkContinuation.setEnabled(true);
			planModel.setAdvPreCount(0);
		} else {
			spinnerAPYear.setEnabled(false);
			spinnerPreCount.setEnabled(false);
			chkContinuation.setEnabled(false);
		}
	}

	// method to get current date
	public String getDate() {
		Calendar c = GregorianCalendar.getInstance();
		// Calendar.MONTH is zero-based, hence the +1. Numbers are not zero-padded: day 5 of the
		// third month begins "5/3/".
		String date = c.get(Calendar.DATE) + "/" + (c.get(Calendar.MONTH) + 1)
				+ "/" + c.get(Calendar.YEAR);
		return date;
	}

	// ////////////getter setter
	public int getPlan() {
		return plan;
	}

	public String getMode() {
		return spinnerMode.getSelectedItem().toString();
	}

	public int getAge() {
		// The age items come from arrAge, so they always parse as integers.
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}

	private String getName() {
		if (txtName.getText() != null)
			return txtName.getText().toString();
		else
			return "";
	}

	private long getSumAssured() {

		// Empty or non-numeric text is cached as 0, which the check in goBack rejects.
		if (sumAssured == Long.MIN_VALUE) {
			try {
				sumAssured = Long
						.parseLong(txtSumAssured.getText().toString());
			} catch (Exception e) {
				sumAssured = 0;
			}
		}
		return sumAssured;
	}

	// get bonus
	private int getBonus() {
		int sumBon = 0;
		try {
			// Empty or non-numeric text leaves the default 0. The same fallback applies to the FAB
			// and rider getters below.
			sumBon = Integer.parseInt(txtBonus.getText().toString());
		} catch (Exception e) {
		}
		return sumBon;
	}

	// get FAB value
	private int getFAB() {
		int sumFAB = 0;
		try {
			sumFAB = Integer.parseInt(txtFab.getText().toString());
		} catch (Exception e) {
		}
		return sumFAB;
	}

	// get DAB value
	private long getDABSum() {
		long sum = 0;
		try {
			sum = Long.parseLong(txtSumDAB.getText().toString());
		} catch (Exception e) {
		}
		return sum;
	}

	// get TR value
	private long getTRSum() {
		long sum = 0;
		try {
			sum = Long.parseLong(txtSumTR.getText().toString());
		} catch (Exception e) {
		}
		return sum;
	}

	// get cir value
	private long getCIRSum() {
		long sum = 0;
		try {
			sum = Long.parseLong(txtSumCIR.getText().toString());
		} catch (Exception e) {
		}
		return sum;
	}

	// get ppt
	private int getPpt() {
		// This needs a selected item, and the paying-term spinner is only filled after a term is
		// chosen.
		return Integer.parseInt(spinnerPPT.getSelectedItem().toString());
	}

	private int getTerm() {
		return Integer.parseInt(spinnerTerm.getSelectedItem().toString());
	}

	private void setDABValue(String str) {

		txtSumDAB.setText(str);
	}

	private void setTRValue(String str) {

		txtSumTR.setText(String.valueOf(0));
		planModel.setSumTR(0);
	}

	private void setCIRValue(String str) {

		txtSumCIR.setText(String.valueOf(0));
		planModel.setSumCIR(0);
	}

	// ////////////listeners
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}

	@Override
	public void onClick(View view) {

		if (view.getId() == btnBack.getId()) {
			goBack();
		} else if (view.getId() == chkContinuation.getId()) { 
			// The checkbox state is mirrored into the model, and initBundle reads it from there.
			if (chkContinuation.isChecked()) {
				planModel.setAdvPreContinuation(true);
			} else {
				planModel.setAdvPreContinuation(false);
			}
		}

	}

	@Override
	public void onItemSelected(AdapterView<?> adapter, View view,
			int position, long arg3) {

		if (adapter.getId() == spinnerMode.getId()) {
			mode = getMode();
			planModel.setMode(mode);
			// Mode effects are applied only once the term spinner has a selection, which happens
			// only after an age has been chosen.
			if (oldMode != mode && spinnerTerm.getSelectedItem() != null) {
				setModeYears();
				enableDisableAdvPre();
				oldMode = mode;
			}
		} else if (adapter.getId() == spinnerTerm.getId()) {
			// The term goes into the model before the paying-term, bonus and FAB defaults are
			// rebuilt, so those rebuilds see the new term.
			term = getTerm();
			planModel.setTerm(term);
			initPPTSpinner();
			setBonusValue();
			setFABValue();
			
			if(validator.isTRApplicable()){
				enableDisableTR(true);
				txtSumAssured.clearFocus();
			} else {
				// A rider that does not apply is set to "0". The watcher ignores "0", so its
				// validated flag is kept.
				txtSumTR.setText("0");
				enableDisableTR(false);
			}

			if(validator.isCIRApplicable()) {
				enableDisableCIR(true);
			} else {
				txtSumCIR.setText("0");
				enableDisableCIR(false);
			} 
			if (oldTerm != term) {
				oldTerm = term;
			}
		} else  if (adapter.getId() == spinnerPWB.getId()){

			boolean selected  = false;
			// Choosing YES while the CIR sum is 0 puts the spinner back to its first item and
			// records PWB as not selected.
			if(spinnerPWB.getSelectedItem().toString().equalsIgnoreCase("YES")){
				if(getCIRSum() == 0){
					spinnerPWB.setSelection(0);
					selected = false;
				}
				else{
					selected = true;
				}
			}
			planModel.setChkPWBSelected(selected);

		}
		else if (adapter.getId() == spinnerAge.getId()) {
			
			// The age is stored and validated before the terms are rebuilt. Setting the new term
			// adapter then leads to the term branch above.
			planModel.setAge(getAge());
			
			validateAge();
			initTermSpinner();
			
			
		} else if (adapter.getId() == spinnerAPYear.getId()) {

		} else if (adapter.getId() == spinnerPreCount.getId()) {

		}
	}
	
	
	

	@Override
	public void onNothingSelected(AdapterView<?> adapter) {

	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {

		return false;
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {

		if (view.getId() == txtSumAssured.getId()) {

			// Sum assured is validated on focus loss only once the age is valid. Gaining focus
			// records the field so goBack can clear it.
			if (!hasFocus&&planModel.isAgeValidated()) {
				validateSumAssured();
				
			} else if (hasFocus)
			{
				focusedView = txtSumAssured;
				}
		} else if (view.getId() == txtSumDAB.getId()) {

			if (!hasFocus) {
				validateDAB();
			} else if (hasFocus) {

				// On gaining focus, a validated DAB field is rewritten from the model's stored
				// sum.
				if (planModel.isDABValidated()) {
					setDABValue(String.valueOf(planModel.getSumDAB()));
				}
				focusedView = txtSumDAB;
			}
		} else if (view.getId() == txtSumTR.getId()) {

			if (!hasFocus) {
				validateTR();
			} else if (hasFocus) {

				if (planModel.isTRValidated()) {
					setTRValue(String.valueOf(planModel.getSumTR()));
				}
				focusedView = txtSumTR;
			}
		} else if (view.getId() == txtSumCIR.getId()) {

			if (!hasFocus) {
				validateCIR();
			} else if (hasFocus) {

				if (planModel.isCIRValidated()) {
					setCIRValue(String.valueOf(planModel.getSumCIR()));
				}
				focusedView = txtSumCIR;
			}
		}
	}
	

	private void validateAge() {

		validator.validateAge(getAge());
		enableDisableDAB(planModel.isEnableDAB());
		
		// Each rider's flag is read before its view toggle and written back after it, so the
		// toggles do not change the validation state.
		boolean isDabValidated = planModel.isDABValidated();
		planModel.setDABValidated(isDabValidated);
	
		boolean isTrValidated = planModel.isTRValidated();
		enableDisableTR(planModel.isEnableTR());
		planModel.setTRValidated(isTrValidated);
		
		boolean isCIRValidated = planModel.isCIRValidated();
		enableDisableCIR(planModel.isEnableCIR());
		planModel.setCIRValidated(isCIRValidated);
		
	}

	private void validateCIR() {

		long sum = getCIRSum();
		validator.validateCIR(sum);

		if (!planModel.isCIRValidated()) {

			// requestFocus is posted so it runs after the current focus change finishes, returning
			// the user to the rejected field.
			txtSumCIR.post(new Runnable() {
				public void run() {
					txtSumCIR.requestFocus();
				}
			});
		} else if (oldSumCIR != sum && planModel.isCIRValidated()) {
			oldSumCIR = sum;
		}
		// A zero CIR sum resets the PWB spinner to its first item, matching the rule in
		// onItemSelected.
		if(sum==0){
			spinnerPWB.setSelection(0);
		}
		
	}

	private void validateDAB() {

		long sum = getDABSum();
		validator.validateDAB(sum);
		if (!planModel.isDABValidated()) {

			txtSumDAB.post(new Runnable() {
				public void run() {
					txtSumDAB.requestFocus();
				}
			});

		} else if (oldSumDab != sum && planModel.isDABValidated()) {
			oldSumDab = sum;
		}
		
	}

	private void validateTR() {

		long sum = getTRSum();
		validator.validateTR(sum);

		if (!planModel.isTRValidated()) {

			txtSumTR.post(new Runnable() {
				public void run() {
					txtSumTR.requestFocus();
				}
			});
		} else if (oldSumTR != sum && planModel.isTRValidated()) {
			oldSumTR = sum;
		}
	}
	
	private void validateSumAssured() {

		long sum = getSumAssured();
		// Validation is repeated only when the value changed. Retyping an accepted 100000 clears
		// the flag in the watcher, and the else branch restores it.
		if (oldSumAssured != sum) {
			
			
			 if(spinnerTerm.getSelectedItem() != null){
				 validator.validateSumAssured(sum);
				 if (!planModel.isSAValidated()) {
					 txtSumAssured.post(new Runnable() {
						 public void run() {
							 txtSumAssured.requestFocus();
						 }
					 });
				 } else {
					 // A sum below the TR minimum disables the TR field before the model's flags
					 // are applied to all three riders.
					 if (getSumAssured() < defVal_14.getTRMin()) {
						 enableDisableTR(false);
					 }
	
					 enableDisableDAB(planModel.isEnableDAB());
					 enableDisableTR(planModel.isEnableTR());
					 enableDisableCIR(planModel.isEnableCIR());
	
					 // After a valid sum, the FAB column follows the new sum, the rider flags are
					 // set, and the FAB text is refreshed.
					 planModel.setFABColumn(sum);
					 planModel.setDABValidated(true);
					 planModel.setTRValidated(true);
					 planModel.setCIRValidated(true);
	
					 setFABValue();
	
					 oldSumAssured = sum;
				 }
			 }
			
		} else if (oldSumAssured == sum) {
			planModel.setSAValidated(true);
		}
	}
	
	private void setBonusValue() {

		// The defaults are reset before reading, so the bonus reflects the model's current term.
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
	 * The value is stored on BIMData through the static setTax in initBundle.
	 */
	public int getTax() {
		return 10;
	}



}
