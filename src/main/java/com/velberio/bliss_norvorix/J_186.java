/*
 * Runs the input form for plan 186, collecting age, term, premium-paying term, mode, sum assured
 * and rider sums into a PlanModel that PlanValidator and PremiumCalculator also read and write.
 * onCreate builds the model, the defaults, the validator and the calculator, then fills the age
 * and mode spinners and attaches listeners. Picking an age rebuilds the term list, and picking a
 * term rebuilds the PPT list and refreshes bonus and FAB. Editing a sum field clears its validated
 * flag, and leaving the field validates it again, pulling focus back on failure. The back button
 * returns a serializable BIMData in the result intent, but only once age and sum assured are valid
 * and nonzero.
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

public class J_186 extends Activity implements View.OnFocusChangeListener, AdapterView.OnItemSelectedListener, View.OnTouchListener, View.OnClickListener, TextView.OnEditorActionListener {
	private CheckBox chkContinuation;
	private String[] arrAge;
	/**
	 * Last sum assured that passed validation; -1 means none has passed yet.
	 */
	private long oldSumAssured = -1-0;
	/**
	 * Last term seen by the term spinner branch of onItemSelected.
	 */
	private int oldTerm = -1;
	private int term = 0;

	/**
	 * Last DAB, TR and CIR sums accepted by validateDAB, validateTR and validateCIR.
	 */
	private long oldSumDab = -1-0;
	private long oldSumTR = -1-0;
	private long oldSumCIR = -1-0;

	/**
	 * Last mode handled by setModeYears in the mode spinner branch.
	 */
	private String oldMode = "";
	/**
	 * Parsed sum assured cached by getSumAssured; Long.MIN_VALUE means the text must be parsed
	 * again, and the text watcher resets it on every edit.
	 */
	private long sumAssured = Long.MIN_VALUE;

	/**
	 * Fraction of a year covered by one installment, set by setModeYears and passed to the model,
	 * e.g. Quarterly gives 0.25.
	 */
	private double years = 1.00;

	/**
	 * Installments per year for the chosen mode, copied into BIMData by initBundle.
	 */
	private int modeFactor = 1;

	private int plan;

	private Spinner spinnerPreCount;

	private Spinner spinnerMode;

	private Spinner spinnerAPYear;

	private Spinner spinnerPPT;

	private Spinner spinnerTerm;

	private Spinner spinnerAge;

	private Spinner spinnerPWB;

	private EditText txtSumCIR;

	private EditText txtSumDAB;

	private EditText txtName;

	private EditText txtFab;

	private EditText txtBonus;

	private EditText txtSumTR;

	private EditText txtSumAssured;

	private Button btnBack;

	private String mode;

	private Bundle bundle;

	private PlanModel planModel;

	private PremiumCalculator premiumCalculator;

	private PlanValidator validator;

	private DefaultValues defVal_186; 

	TextView plan_tv;

	/**
	 * Last sum field that gained focus; goBack clears its focus so that field's focus-loss
	 * validation runs before the values are read.
	 */
	private View focusedView;
	/**
	 * Set true by the text watcher each time the sum assured text changes.
	 */
	protected boolean isSumInitlized;



	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form);
		// Caller-supplied extras, read by enableDisabeAge for PLAN_ADDED, AGE and NAME.
		bundle = getIntent().getBundleExtra("bundle");

		plan_tv=(TextView) findViewById(R.id.plan_no_txtv);
		plan_tv.setText("186 (Jeevan Amrit)");
		plan = 186;
		

		// App-private database directory, passed to both the model and the defaults.
		String dbPath = "/data/data/" + getPackageName() + "/databases/";
		
		planModel = new PlanModel(
				"RATES_" + plan,
				"CRITICAL",
				"TR",
				"CRITICAL_PWB",
				"SLRIDERMAS",
				"PLANS",
				"REBATE", 
				dbPath,
				plan);

		//Below line should initialized these always in this order.. 
		defVal_186 = new ValuesPlan_14(getApplicationContext(),dbPath,planModel);
		validator = new PlanValidator(getApplicationContext(),planModel,defVal_186);
		// The calculator also takes the validator, so it must be built after it.
		premiumCalculator = new PremiumCalculator(getApplicationContext(), defVal_186,planModel, validator);
		// initArrays must come before initFields because the age adapter wraps arrAge, and
		// enableDisabeAge runs last because it selects an entry in that adapter.
		initArrays();
		initFields();
		addListeners();
		enableDisabeAge(bundle);

	}

	private void initArrays() {
		
		int min = defVal_186.getAgeMin();
		int max = defVal_186.getAgeMax();

		// Both ends are inclusive, so min 12 and max 15 give len 4 and the strings "12", "13",
		// "14", "15".
		int len = max - min + 1;
		arrAge = new String[len];
		int j = 0;

		while (min <= max) {
			arrAge[j] = String.valueOf(min);
			min++;
			j++;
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
		spinnerPWB = (Spinner) findViewById(R.id.pwb_cir_spinner);

		// Only the age and mode spinners get adapters here; the term and PPT spinners are filled
		// later by initTermSpinner and initPPTSpinner.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(J_186.this,
				android.R.layout.simple_spinner_item, arrAge);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		ArrayAdapter<String> modeSpinnerAdapter = new ArrayAdapter<String>(J_186.this,
				android.R.layout.simple_spinner_item, defVal_186.getPlanModes());
		modeSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerAge.setAdapter(adapter);
		spinnerMode.setAdapter(modeSpinnerAdapter);

		txtName = (EditText) findViewById(R.id.name_etxt);
		txtSumAssured = (EditText) findViewById(R.id.sum_etxt);
		txtSumDAB = (EditText) findViewById(R.id.dab_etxt);
		txtSumDAB.setTextColor(Color.BLACK);
		txtSumCIR = (EditText) findViewById(R.id.cir_etxt);
		txtSumCIR.setTextColor(Color.BLACK);
		txtSumTR = (EditText) findViewById(R.id.tr_etxt);
		txtSumTR.setTextColor(Color.BLACK);
		txtBonus = (EditText) findViewById(R.id.bonus_etxt);
		// Bonus and FAB show 0 until a term selection fills them.
		txtBonus.setText("0");
		txtFab = (EditText) findViewById(R.id.fab_etxt);
		txtFab.setText("0");
		
		 // A non-focusable checkbox does not take focus when tapped, so tapping it does not make a
		 // sum field lose focus and validate.
		 chkContinuation.setFocusable(false);
		 chkContinuation.setFocusableInTouchMode(false);
		 
		btnBack = (Button) findViewById(R.id.button1);
		
	}

	private void addListeners() {
		// Each watcher keeps its own field, so one class serves all four inputs.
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

	private void goBack() {
		// Clearing focus fires onFocusChange with hasFocus false, which runs that field's
		// validator before the flags below are checked.
		if (focusedView != null) {
			focusedView.clearFocus();
		}
		planModel.setPpt(getPpt());
		Intent returnIntent = new Intent();
		Bundle retBundle=new Bundle();
		BIMData bim = new BIMData();

		// getSumAssured returns 0 for empty or unparsable text, so an empty sum field fails here
		// and only the toast is shown.
		if (planModel.isSAValidated() && planModel.isAgeValidated() && getAge() != 0 && getSumAssured() != 0) {
			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());
			
			// A CIR sum under the plan minimum makes the calculator reset before its premiums are
			// copied into BIMData.
			if(getCIRSum() < defVal_186.getCIRMin()) {
				premiumCalculator.resetPremiumCalculator();
			}
			
			// initBundle reads every premium from the calculator, so it must run after the model
			// sums above are set.
			initBundle(bim);
			retBundle.putSerializable("bim",bim);
			returnIntent.putExtra("bundle",retBundle);
			// The caller receives the "bim" bundle with Activity.RESULT_CANCELED.
			setResult(Activity.RESULT_CANCELED,returnIntent);
			finish();
		} else {
			Toast.makeText(getApplicationContext(),
					"Some values are Invalid." + "Enter right values.",
					Toast.LENGTH_SHORT).show();
		}
	 
	}

	private void initBundle(BIMData bim) {
		// The model's CIR sum is zeroed first; BIMData receives the CIR premium but no CIR sum.
		planModel.setSumCIR(0);
		
		
		bim.setName(getName());
		bim.setStrDate(getDate());
		bim.setAge(getAge());
		bim.setPlan(getPlan());
		bim.setTerm(getTerm());
		bim.setPpt(getPpt());
		bim.setMode(getMode());
		// Narrowed to int, so a sum above Integer.MAX_VALUE wraps around.
		bim.setSumAssured((int)getSumAssured());
		bim.setBasicPremium(premiumCalculator.getBasicPremium());
		bim.setSecondPremium((int)premiumCalculator.getSecondPremium());
		// Rider and RWB premiums are added and then rounded, e.g. 120.4 + 30.3 = 150.7 gives 151.
		bim.setRiderPremium((int)Math.round(premiumCalculator.getRiderPremium() + premiumCalculator.getPremiumRWB()));
		bim.setTotalPremium(premiumCalculator.getTotalPremium());
		bim.setAdvPreContinuation(planModel.isAdvPreContinuation());
		bim.setAdvPreYr(planModel.getAdvPreYear());
		bim.setAdvPreCount(planModel.getAdvPreCount());
		bim.setBonus(getBonus());
		bim.setFab(getFAB());
		
		bim.setSumDAB((int)planModel.getSumDAB());
		bim.setSumTR((int)planModel.getSumTR());
		
		// Tax is set through a static method, so it is shared by every BIMData object.
		BIMData.setTax(getTax());
		bim.setModeFactor(modeFactor);

		bim.setDabPremium((int)CustomMath.round(premiumCalculator.getPremiumDAB(),0));

		bim.setCirPremium((int)CustomMath.round(premiumCalculator.getPremiumCIR(),0));

		bim.setTrPremium((int) CustomMath.round(premiumCalculator.getPremiumTermRider(),0));
	}

	private void initPPTSpinner() {
		// setPpt must run before getPpt so the list reflects the term already stored in the model.
		defVal_186.setPpt();
		String[] ppt = defVal_186.getPpt();

		ArrayAdapter<String> pptAdapter = new ArrayAdapter<String>(J_186.this,
				android.R.layout.simple_spinner_item, ppt);
		pptAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPPT.setAdapter(pptAdapter);
	}

	private void initTermSpinner() { 	
		// The current mode is stored in the model before the defaults rebuild the term list.
		planModel.setMode(getMode());
		defVal_186.setTerms();
		String[] terms = defVal_186.getTerms();

		ArrayAdapter<String> termAdapter = new ArrayAdapter<String>(J_186.this,
				android.R.layout.simple_spinner_item, terms);
		termAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// A new adapter changes the term selection, and the spinner then reports it through
		// onItemSelected, which runs the term branch.
		spinnerTerm.setAdapter(termAdapter);
	}

	private void setModeYears() {
		// Any text not matched below leaves years and modeFactor at their previous values.
		String modeTmp = spinnerMode.getSelectedItem().toString();
		if (modeTmp.equalsIgnoreCase("Yearly")) {
			years = 1.00;
			modeFactor = 1;
		} else if (modeTmp.equalsIgnoreCase("Half Yearly")) {
			years = 0.5;
			modeFactor = 2;
		} else if (modeTmp.equalsIgnoreCase("Quarterly")) {
			years = 0.25;
			modeFactor = 4;
		} else if (modeTmp.equalsIgnoreCase("Monthly")) {
			// One twelfth of a year; all three monthly variants use 12 installments.
			years = 0.08333333333333333;
			modeFactor = 12;
		} else if (modeTmp.equalsIgnoreCase("Monthly ECS")) {
			years = 0.08333333333333333;
			modeFactor = 12;
		} else if (modeTmp.equalsIgnoreCase("SSS")) {
			years = 0.08333333333333333;
			modeFactor = 12;
		}
		planModel.setModeYears(years);
	}
	

	private void enableDisabeAge(Bundle bundle) {
		// When a plan was already added, age and name come from the bundle and are locked.
		boolean isPlanAdded = bundle.getBoolean("PLAN_ADDED");
		if (isPlanAdded) {
			try {
				int age = bundle.getInt("AGE");
				ArrayAdapter<String> adapter  = (ArrayAdapter<String>) spinnerAge.getAdapter();
				// getPosition gives -1 when the age is not in the list.
				int position = adapter.getPosition(String.valueOf(age));
				spinnerAge.setSelection(position);
				txtName.setText(bundle.getString("NAME"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Age and name are editable only when PLAN_ADDED is false or missing.
		spinnerAge.setEnabled(!isPlanAdded);
		txtName.setEnabled(!isPlanAdded);
		txtName.setFocusable(!isPlanAdded);
        txtName.setFocusableInTouchMode(!isPlanAdded);
	}


	// Rider sum fields stay disabled for this plan regardless of the flag.
	private void enableDisableCIR(boolean enabled) {
		txtSumCIR.setEnabled(false);
		txtSumCIR.setFocusable(false);
		txtSumCIR.setFocusableInTouchMode(false);
	}

	private void enableDisableTR(boolean enabled) {
		txtSumTR.setEnabled(false);
		txtSumTR.setFocusable(false);
		txtSumTR.setFocusableInTouchMode(false);
	}

	private void enableDisableDAB(boolean enabled) {
		txtSumDAB.setEnabled(false);
		txtSumDAB.setFocusable(false);
        txtSumDAB.setFocusableInTouchMode(false);
	}

	public String getDate() {
		// Calendar.MONTH counts from zero, hence the +1; no zero padding is added, so a
		// single-digit day or month prints as one digit.
		Calendar c = GregorianCalendar.getInstance();
		return c.get(Calendar.DAY_OF_MONTH) + "/" +
				(c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR);
	}

	private void validateSumAssured() {
		final long tmpSA = getSumAssured();

		// Validation runs only when the amount differs from the last accepted one and a term is
		// selected; while no term is selected, a changed amount leaves the flag false.
		if ((oldSumAssured != tmpSA) && spinnerTerm.getSelectedItem() != null) {
			validator.validateSumAssured(tmpSA);

			if(!planModel.isSAValidated()) {
				// Posting delays the focus request until the current focus change has finished.
				txtSumAssured.post(new Runnable() {
				    @Override
				    public void run() {
				    	txtSumAssured.requestFocus();
				    }
				});
			} else {

				// Once accepted, the rider flags are set true and the FAB column and value are
				// recomputed from this amount.
				if(getSumAssured() < defVal_186.getTRMin()) {
					enableDisableTR(false);
				}
				enableDisableDAB(planModel.isEnableDAB());
				enableDisableTR(planModel.isEnableTR());
				enableDisableCIR(planModel.isEnableCIR());
				planModel.setFABColumn(tmpSA);
				planModel.setDABValidated(true);
				planModel.setTRValidated(true);
				planModel.setCIRValidated(true);
				setFABValue();
				oldSumAssured = tmpSA;
			}

		} else if (oldSumAssured == tmpSA) {
			// The watcher cleared the flag on any edit, so retyping the last accepted amount is
			// accepted again without revalidating.
			planModel.setSAValidated(true);
		}

	}

	private void setBonusValue() {
		defVal_186.resetBonus();
		int bonus = defVal_186.getBonus();
		txtBonus.setText(String.valueOf(bonus));
	}

	private void setFABValue() {
		defVal_186.resetFab();
		int fab = defVal_186.getFab();
		txtFab.setText(String.valueOf(fab));
	}

	private void validateAge() {

		// Each rider flag is read and written back around its enable call, so the flag keeps the
		// value the age validation left.
		validator.validateAge(getAge());

		enableDisableDAB(planModel.isEnableDAB());
		boolean dabFlag = planModel.isDABValidated();
		planModel.setDABValidated(dabFlag);

		boolean trFlag = planModel.isTRValidated();
		enableDisableTR(planModel.isEnableTR());		
		planModel.setTRValidated(trFlag);
		
		boolean cirFlag = planModel.isCIRValidated();
		enableDisableCIR(planModel.isEnableCIR());
		planModel.setCIRValidated(cirFlag);

	}

	private void validateCIR() {
		long tmpCIRSum = getCIRSum();
		validator.validateCIR(tmpCIRSum);

		// On failure, focus returns to the CIR field after the current focus change; on success,
		// the amount is recorded.
		if(!planModel.isCIRValidated()) {
			txtSumCIR.post(new Runnable() {
				@Override
				public void run() {
					txtSumCIR.requestFocus();					
				}
			});

		} else if ((oldSumCIR != tmpCIRSum) && planModel.isCIRValidated()) {
			oldSumCIR = tmpCIRSum;
		} 
		
		// With no CIR sum the PWB spinner goes back to its first entry, matching the PWB branch of
		// onItemSelected.
		if(tmpCIRSum == 0) {
			spinnerPWB.setSelection(0);
		}

	}

	private void validateDAB() {
		long tmpDabSum = getDABSum();
		// Same pattern as validateCIR: refocus on failure, otherwise remember the accepted amount.
		validator.validateDAB(tmpDabSum);

		if(!planModel.isDABValidated()) {
			txtSumDAB.post(new Runnable() {
				@Override
				public void run() {
					txtSumDAB.requestFocus();
				}
			});

		} else if ((oldSumDab != tmpDabSum) && planModel.isDABValidated()) {
			oldSumDab = tmpDabSum;
		} 
	}

	private void validateTR() {
		long tmpTRSum = getTRSum();
		// Same pattern for the TR sum.
		validator.validateTR(tmpTRSum);

		if(!planModel.isTRValidated()) {
			txtSumTR.post(new Runnable() {
				@Override
				public void run() {
					txtSumTR.requestFocus();
				}
			});

		} else if ((oldSumTR != tmpTRSum) && planModel.isTRValidated()) {
	 		oldSumTR = tmpTRSum;
	 	}
	}

	 

	public int getPlan() {
		return plan;
	}

	public String getMode() {
		return spinnerMode.getSelectedItem().toString();
	}

	public int getAge() {
		// Age entries are the numeric strings built by initArrays, so the parse succeeds once an
		// age is selected.
		String ageTemp = spinnerAge.getSelectedItem().toString();
		return Integer.parseInt(ageTemp);
	}

	 

	private String getName() {
		return txtName.getText() != null ? txtName.getText().toString()
				: "";
	}

	 

	private long getSumAssured() {

		// The text is parsed once per edit; unparsable or empty text caches 0 until the next
		// change.
		if (sumAssured == Long.MIN_VALUE) {
			try {
				sumAssured = Long.parseLong(txtSumAssured.getText()
						.toString());
			} catch (Exception e) {
				sumAssured = 0;
			}
		}

		return sumAssured;
	}

	 
	private int getBonus() {
		// Empty or non-numeric text yields 0, as in getFAB and the rider sum getters below.
		int bonus = 0;
		try{
			bonus = Integer.parseInt(txtBonus.getText().toString());
		}catch(Exception e){
			
		}
		return bonus;
	}
	
	private int getFAB() {
		int fab = 0;
		try{
			fab = Integer.parseInt(txtFab.getText().toString());
		}catch(Exception e){
			
		}
		return fab;
	}

	 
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
		// Throws if the spinner has no selection, since getSelectedItem then returns null; getTerm
		// behaves the same.
		return Integer.parseInt(spinnerPPT.getSelectedItem().toString());
	}

	private int getTerm() {
		return Integer.parseInt(spinnerTerm.getSelectedItem().toString());
	}

 
	private void setDABValue(String value) {
		  txtSumDAB.setText(value);
	}

	private void setTRValue(String value) {
		  txtSumTR.setText(value);
	}

	private void setCIRValue(String value) {
		  txtSumCIR.setText("0");
	}


	/**
	 * The wrapped view's id picks which validated flag afterTextChanged clears.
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
				planModel.setSAValidated(false);
				sumAssured=Long.MIN_VALUE;
				isSumInitlized=true;
			} else if (view.getId() == txtSumDAB.getId()) {
				// Text of exactly "0" keeps the flag, so the setText("0") calls in the term branch
				// do not mark a rider invalid.
				if (!txtSumDAB.getText().toString().equals("0")) {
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
	public void onClick(View v) { 
		// Back returns the result; the checkbox state is copied into the model's advance-premium
		// continuation flag.
		if (v.getId() == btnBack.getId()) {
			goBack();
		} else if (v.getId() == chkContinuation.getId()) {
			if (chkContinuation.isChecked()) {
				planModel.setAdvPreContinuation(true);
			} else {
				planModel.setAdvPreContinuation(false);
			}
		}

	}


	public int getTax() {
		return 10;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		// Dispatches on the spinner's id; all spinners share this listener.
		if (parent.getId() == spinnerMode.getId()) {
			mode = getMode();
			planModel.setMode(mode);
			
			// Mode years are set only once a term is selected.
			if ((oldMode != mode) && spinnerTerm.getSelectedItem() != null) {
				setModeYears();
				oldMode = mode;

			}
		} else if (parent.getId() == spinnerTerm.getId()) {
			// A new term refreshes the PPT list, bonus and FAB, then sets each rider to 0 and
			// disables it when the validator says it does not apply.
			term = getTerm();
			planModel.setTerm(term);

			initPPTSpinner();
			setBonusValue();
			setFABValue();

			if(validator.isTRApplicable()) {
				enableDisableTR(true);
				txtSumAssured.clearFocus();
			} else {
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
		}  else if (parent.getId() == spinnerPWB.getId()) {
			// YES is kept only with a nonzero CIR sum; otherwise the spinner reverts to its first
			// entry and the model flag stays false.
			boolean selection = false;
			if(spinnerPWB.getSelectedItem().toString().equalsIgnoreCase("YES")) { 
				if(getCIRSum()==0) {
					spinnerPWB.setSelection(0);
				} else {
					selection = true;
				
				}
			}
			planModel.setChkPWBSelected(selection);

		} else if (parent.getId() == spinnerAge.getId()) {
			// The age is stored and validated before the term list is rebuilt from it.
			planModel.setAge(getAge());

			validateAge();
			initTermSpinner();

		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return false;
	}

	@Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        return false;
    }

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		
			// Sum assured is validated on blur only after age has passed validation.
			if(v.getId() == txtSumAssured.getId()) { 

				if(!hasFocus && planModel.isAgeValidated()) {
					validateSumAssured();
				} else if(hasFocus) {
					focusedView = txtSumAssured;
				}

			} else if (v.getId() == txtSumDAB.getId()) { 
				
				if (!hasFocus) {
					validateDAB();
				} else if (hasFocus) {
					  
					// On focus, a validated rider field is refilled from the sum stored in the
					// model; on blur, it is validated again.
					if (planModel.isDABValidated()) {
						setDABValue(String.valueOf(planModel.getSumDAB()));
					}
                    
					focusedView = txtSumDAB;
				}

			} else if (v.getId() == txtSumTR.getId()) {
				
				if (!hasFocus) {
					validateTR();
				} else if (hasFocus) {

					if (planModel.isTRValidated()) {
						setTRValue(String.valueOf(planModel.getSumTR()));
					}

					focusedView = txtSumTR;
				}

			} else if (v.getId() == txtSumCIR.getId()) { 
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


}
