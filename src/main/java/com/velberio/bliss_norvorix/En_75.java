/*
 * Collects the inputs for plan 75 (Money Back): age, term, premium paying term, payment mode, sum
 * assured, DAB, TR and CIR rider sums, the PWB choice and advance premium continuation. It shows
 * them in spinners and text fields, and returns them as a BIMData result when the back button is
 * pressed. A shared PlanModel holds the chosen values and the validation flags. PlanValidator
 * writes those flags after each field loses focus, and MyTextWatcher clears them whenever a field
 * is edited. Spinner choices cascade in order: a new age rebuilds the term list, and a new term
 * rebuilds the premium paying term list, bonus and FAB. goBack only packs the PremiumCalculator
 * figures when the sum assured and age flags are both set.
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
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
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

public class En_75 extends Activity implements OnFocusChangeListener,
		OnItemSelectedListener, OnTouchListener, OnClickListener, OnEditorActionListener {

	private Bundle bundle;
	private EditText txtSumDAB, txtSumTR, txtSumCIR, txtSumAssured,
			txtBonus, txtFab, txtName;
	private Button btnBack;
	private CheckBox chkContinuation;
	/**
	 * The -1 values in these fields mean no value has been accepted yet. Each is overwritten only
	 * after the validator accepts a new value.
	 */
	private long oldSumAssured = -1;
	private int oldTerm = -1;
	private long oldSumDab = -1;
	private long oldSumTR = -1;
	private long oldSumCIR = -1;
	private String oldMode = "";
	private String mode;
	protected boolean isSumInitlized;
	/**
	 * Cache of the parsed sum assured, with Long.MIN_VALUE meaning not parsed yet. MyTextWatcher
	 * resets it on every edit, so getSumAssured parses the text once per edit.
	 */
	private long sumAssured = Long.MIN_VALUE;
	/**
	 * Number of instalments per year, set by setModeYears. It stays 1 until a mode change is
	 * handled.
	 */
	private int modeFactor = 1,  plan;
	private DefaultValues defVal_14;
	private PlanModel planModel;
	private PlanValidator validator;
	private Spinner spinnerAge,spinnerPreCount, spinnerTerm, spinnerPPT, spinnerMode, spinnerAPYear,spinnerPWB;
	private String[] arrAge;
	private PremiumCalculator premiumCalculator;
	TextView plan_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_common);
		
		// The caller's bundle is read again by enableDisabeAge for PLAN_ADDED, AGE and NAME.
		bundle = getIntent().getBundleExtra("bundle");
		plan_tv= (TextView)findViewById(R.id.plan_no_txtv);
		plan_tv.setText("75 (Money Back)");
		plan=75;
		String dbPath = "/data/data/" + this.getPackageName() + "/databases/";
		planModel = new PlanModel("RATES", "CRITICAL", "TR", "CRITICAL_PWB",
				"SLRIDERMAS", "PLANS", "REBATE",dbPath,plan);
		defVal_14 = new ValuesPlan_14(getApplicationContext(), dbPath, planModel);
		validator = new PlanValidator(getApplicationContext(),
				planModel, defVal_14);
		premiumCalculator = new PremiumCalculator(getApplicationContext(),
				defVal_14, planModel, validator);

	
		// The order matters. initArrays reads the age bounds from defVal_14, initFields needs
		// arrAge for the age adapter, addListeners needs the views bound, and enableDisabeAge
		// selects an age in the already-filled spinner.
		initArrays();
		initFields();
		addListeners();
		enableDisabeAge(bundle);
	}

	private void initArrays() {
		int ageMin = defVal_14.getAgeMin(), ageMax = defVal_14.getAgeMax();
		arrAge = new String[(ageMax - ageMin) + 1];

		// Fills one string per whole age from the minimum to the maximum inclusive. For example,
		// bounds 18 and 20 give "18", "19", "20", which matches the array length (20 - 18) + 1 =
		// 3.
		for (int countAge = 0; ageMin <= ageMax; ageMin++, countAge++) {
			arrAge[countAge] = String.valueOf(ageMin);
		}
	}

	private void initFields() {
		ArrayAdapter<String> ageAdapter;

		chkContinuation = (CheckBox) findViewById(R.id.conti_cb);
		spinnerAge = (Spinner) findViewById(R.id.age_spinner);
		spinnerTerm = (Spinner) findViewById(R.id.term_spinner);
		spinnerPPT = (Spinner) findViewById(R.id.ppt_spinner);
		spinnerPreCount = (Spinner) findViewById(R.id.nop_spin);
		spinnerMode = (Spinner) findViewById(R.id.mode_spinner);
		spinnerAPYear = (Spinner) findViewById(R.id.year_spin);
		spinnerPWB = (Spinner) findViewById(R.id.pwb_cir_spinner);
		ageAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrAge);
		ageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		
		ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, defVal_14.getPlanModes());
		modeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerAge.setAdapter(ageAdapter);
		spinnerMode.setAdapter(modeAdapter);

		txtName = (EditText) findViewById(R.id.name_etxt);
		txtSumAssured = (EditText) findViewById(R.id.sum_etxt);
		txtSumDAB = (EditText) findViewById(R.id.dab_etxt);
		txtSumDAB.setTextColor(Color.BLACK);
		txtSumCIR = (EditText) findViewById(R.id.cir_etxt);
		txtSumCIR.setTextColor(Color.BLACK);
		txtSumTR = (EditText) findViewById(R.id.tr_etxt);
		txtSumTR.setTextColor(Color.BLACK);
		txtBonus = (EditText) findViewById(R.id.bonus_etxt);
		// Bonus and FAB start as "0", so getBonus and getFAB return 0 until a term or a validated
		// sum assured refreshes them.
		txtBonus.setText("0");
		txtFab = (EditText) findViewById(R.id.fab_etxt);
		txtFab.setText("0");
		// Because the checkbox cannot take focus, tapping it leaves focus on the current sum
		// field, so it does not trigger that field's focus-loss validation.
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
	public void onClick(View v) {

		// Views are matched by id. The checkbox only mirrors its checked state into the model, and
		// nothing is recalculated here.
		if (v.getId() == btnBack.getId()) {
			goBack();
		}else if (v.getId() == chkContinuation.getId()) {
			if(chkContinuation.isChecked())
				planModel.setAdvPreContinuation(true);
			else
				planModel.setAdvPreContinuation(false);
			
		}

	}

	private void goBack() {
		// Clearing focus fires onFocusChange with hasFocus false, which validates the field still
		// being edited before the flags below are read.
		if (focusedView != null)
			focusedView.clearFocus();
		planModel.setPpt(getPpt());
		Intent i = new Intent();
		Bundle bundle = new Bundle();
		BIMData input = new BIMData();

		// Zero age or sum assured is refused even when the flags are set. Note that getSumAssured
		// returns 0 for empty or unparsable text.
		if (planModel.isSAValidated() && planModel.isAgeValidated()
				&& getAge() != 0
				&& getSumAssured() != 0) {

			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());

			planModel.setSumTR(getTRSum());
			// When the CIR sum is below the minimum CIR cover, the calculator is reset before its
			// premiums are copied into the BIMData.
			if (getCIRSum() < defVal_14.getCIRMin())
				premiumCalculator.resetPremiumCalculator();
			initBundle(input);
			bundle.putSerializable("bim", input);
			i.putExtra("bundle", bundle);
			// The filled BIMData goes back to the caller under "bim" inside a bundle extra named
			// "bundle", and then the activity closes.
			setResult(RESULT_CANCELED, i);
			this.finish();
		} else {
			Toast.makeText(getApplicationContext(),
					"Some values are Invalid.Enter right values.",
					Toast.LENGTH_SHORT).show();
		}

	}

	public String getDate() {
		Calendar cal = GregorianCalendar.getInstance();
		int date = cal.get(Calendar.DATE);
		// Calendar.MONTH counts from 0, so 1 is added. None of the fields are zero-padded.
		int month = cal.get(Calendar.MONTH) + 1;
		int year = cal.get(Calendar.YEAR);
		return date + "/" + month + "/" + year;
	}

	private void validateSumAssured() {
		long sumAssured = getSumAssured();
		// A changed sum is validated only once a term exists. If the sum is unchanged, the flag is
		// simply set again, because MyTextWatcher clears it on any edit, even retyping the same
		// value.
		if (oldSumAssured != sumAssured && spinnerTerm.getSelectedItem() != null) {

			validator.validateSumAssured(sumAssured);
			if (!planModel.isSAValidated()) {
				// The focus request is posted so it runs after the current focus change finishes,
				// which returns the user to the rejected field.
				txtSumAssured.post(new Runnable() {
					public void run() {
						txtSumAssured.requestFocus();
					}
				});

			} else {
				// This disable is followed at once by the model's own TR enable state.
				if (getSumAssured() < defVal_14.getTRMin())
					enableDisableTR(false);
				
				enableDisableDAB(planModel.isEnableDAB());
				enableDisableTR(planModel.isEnableTR());
				enableDisableCIR(planModel.isEnableCIR());
				// After a valid sum assured, the rider flags are marked valid, the FAB is
				// recomputed for the new FAB column, and the sum is remembered so that refocusing
				// without an edit skips revalidation.
				planModel.setFABColumn(sumAssured);
				planModel.setDABValidated(true);
				planModel.setTRValidated(true);
				planModel.setCIRValidated(true);

				setFABValue();
				oldSumAssured = sumAssured;
			}
		}
		else if(oldSumAssured == sumAssured)
			planModel.setSAValidated(true);
			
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

	private void validateAge() {
		validator.validateAge(getAge());
		enableDisableDAB(planModel.isEnableDAB());
		boolean isCheckValidated = planModel.isDABValidated();
		planModel.setDABValidated(isCheckValidated);

		// The TR flag is captured before the field is toggled and written back afterwards.
		// Disabling a focused field makes it lose focus, which runs validateTR, so this keeps that
		// validation from changing the flag. CIR below is handled the same way.
		isCheckValidated = planModel.isTRValidated();
		enableDisableTR(planModel.isEnableTR());
		planModel.setTRValidated(isCheckValidated);

		isCheckValidated = planModel.isCIRValidated();
		enableDisableCIR(planModel.isEnableCIR());
		planModel.setCIRValidated(isCheckValidated);

	}

	private void validateCIR() {
		long cirSum = getCIRSum();
		validator.validateCIR(cirSum);
		if (!planModel.isCIRValidated()) {
			txtSumCIR.post(new Runnable() {
				public void run() {
					txtSumCIR.requestFocus();
				}
			});
		} else {
			// Only an accepted CIR sum is remembered. A rejected one sends focus back to the field
			// instead.
			if (oldSumCIR != cirSum && planModel.isCIRValidated())
				oldSumCIR = cirSum;
		}
		// A zero CIR sum puts the PWB spinner back on its first entry. This matches the PWB
		// handler, which allows YES only when a CIR sum is entered.
		if(cirSum == 0)
			spinnerPWB.setSelection(0);
	}

	private void validateDAB() {
		long dabSum = getDABSum();
		validator.validateDAB(dabSum);
		if (!planModel.isDABValidated()) {
			txtSumDAB.post(new Runnable() {
				public void run() {
					txtSumDAB.requestFocus();
				}
			});
		} else {
			if (oldSumDab != dabSum && planModel.isDABValidated())
				oldSumDab = dabSum;

		}

	}

	private void validateTR() {
		long trSum = getTRSum();
		validator.validateTR(trSum);
		if (!planModel.isTRValidated()) {
			txtSumTR.post(new Runnable() {
				public void run() {
					txtSumTR.requestFocus();
				}
			});
		} else {
			if (oldSumTR != trSum && planModel.isTRValidated())
				oldSumTR = trSum;
		}

	}

	public int getPlan() {
		return plan;
	}

	
	public String getMode() {
		return spinnerMode.getSelectedItem().toString();
	}

	public int getAge() {
		
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());

	}

	private String getName() {
		return txtName.getText() != null ? txtName.getText().toString() : "";
	}

	private long getSumAssured() {
		// Parses only when the cache holds the sentinel. Empty, non-numeric or overflowing text is
		// cached as 0 until the next edit.
		if (sumAssured == Long.MIN_VALUE)
			try {
				sumAssured = Long.parseLong(txtSumAssured.getText().toString());
			} catch (Exception e) {
				sumAssured = 0;
			}
		return sumAssured;
	}

	/**
	 * The bonus, FAB and rider getters below parse the field on each call and return 0 when the
	 * text is empty or not a number.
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

	private long getCIRSum() {

		long cirSum = 0;
		try {
			cirSum = Long.parseLong(txtSumCIR.getText().toString());
		} catch (Exception e) {

		}
		return cirSum;
	}

	private int getPpt() {

		// Term and premium paying term are parsed from the selected spinner text. They need a
		// selection to exist.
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
		txtSumCIR.setText(value);
	}

	/**
	 * Copies the form and calculator results into the BIMData. The rider premium is the rider
	 * premium plus the RWB premium, rounded to a whole number, and each separate rider premium is
	 * rounded to 0 decimals.
	 */
	private void initBundle(BIMData input) {
		input.setName(getName());
		input.setStrDate(getDate());
		input.setAge(getAge());
		input.setPlan(getPlan());
		input.setTerm(getTerm());
		input.setPpt(getPpt());
		input.setMode(getMode());
		input.setSumAssured((int) getSumAssured());

		// Main Plan
		input.setBasicPremium(premiumCalculator.getBasicPremium());

		// Rider Premium

		input.setRiderPremium((int) (Math.round(premiumCalculator.getRiderPremium() + premiumCalculator.getPremiumRWB())));

		// Total Premium
		input.setTotalPremium(premiumCalculator.getTotalPremium());

		// Advance Premium
		input.setAdvPreContinuation(planModel.isAdvPreContinuation());
		input.setAdvPreYr(planModel.getAdvPreYear());
		input.setAdvPreCount(planModel.getAdvPreCount());

		input.setBonus(this.getBonus());
		input.setFab(this.getFAB());
		input.setSumDAB((int)planModel.getSumDAB());
		input.setSumTR((int)planModel.getSumTR());
		// The tax is set through a static call on BIMData, not on this input object.
		BIMData.setTax(getTax());
		input.setModeFactor(modeFactor);
		input.setDabPremium((int)CustomMath.round(premiumCalculator.getPremiumDAB(), 0));
		input.setCirPremium((int)CustomMath.round(premiumCalculator.getPremiumCIR(), 0));
		input.setTrPremium((int)CustomMath.round(premiumCalculator.getPremiumTermRider(), 0));
		

	}

	/**
	 * The last sum field that gained focus. goBack clears its focus to force a final validation.
	 */
	private View focusedView;

	/**
	 * One watcher per sum field, told apart by comparing view ids. It only clears flags.
	 * Validation itself happens in onFocusChange.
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
				// Resets the cache so the next getSumAssured call reparses the edited text.
				sumAssured = Long.MIN_VALUE;
				isSumInitlized = true;
			} else if (view.getId() == txtSumDAB.getId()) {
				// Text of exactly "0" keeps the rider flag. This lets the term handler write "0"
				// into a disabled TR or CIR field without invalidating it.
				if(!txtSumDAB.getText().toString().equals("0"))
					planModel.setDABValidated(false);
			} else if (view.getId() == txtSumTR.getId()) {
				if(!txtSumTR.getText().toString().equals("0"))
					planModel.setTRValidated(false);
			}else if(view.getId() == txtSumCIR.getId()){
				if(!txtSumCIR.getText().toString().equals("0"))
					planModel.setCIRValidated(false);

			}

		}

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent.getId() == spinnerMode.getId()) {
			mode = getMode();
			planModel.setMode(mode);

			// When the mode changes and a term is selected, setModeYears recomputes the instalment
			// fraction and factor.
			if (oldMode != mode && spinnerTerm.getSelectedItem() != null) {
				setModeYears();
				oldMode = mode;
			}

		} else if (parent.getId() == spinnerTerm.getId()) {

			this.term = getTerm();
			planModel.setTerm(term);
			// A new term rebuilds the premium paying term list and refreshes the bonus and FAB,
			// because these depend on the term in the model set just above.
			initPPTSpinner();
			setBonusValue();
			setFABValue();

			if (validator.isTRApplicable()) {
				enableDisableTR(true);
				txtSumAssured.clearFocus();
			} else {
				// When TR is not applicable, the field is set to "0" and disabled. MyTextWatcher
				// keeps the flag for "0", and the CIR branch works the same way.
				txtSumTR.setText("0");
				enableDisableTR(false);
			}
			
			if (validator.isCIRApplicable()) {
				enableDisableCIR(true);
			} else {
				txtSumCIR.setText("0");
				enableDisableCIR(false);
			}

			if (oldTerm != this.term) {
				oldTerm = this.term;
			}
		
		}else if(parent.getId()==spinnerPWB.getId()){
			boolean val=false;
			// PWB can only be chosen when a CIR sum is entered
			if(spinnerPWB.getSelectedItem().toString().equalsIgnoreCase("YES") )
			{
				// YES without a CIR sum moves the spinner back to its first entry. The model flag
				// is true only for YES together with a nonzero CIR sum.
				if(getCIRSum()==0)
					spinnerPWB.setSelection(0);
				else
					val=true;
			}
			planModel.setChkPWBSelected(val);
		} else if (parent.getId() == spinnerAge.getId()) {
			planModel.setAge(getAge());
			validateAge();
			// The term list depends on age, so it is rebuilt after the age is validated. The new
			// adapter then drives the term branch above.
			initTermSpinner();
			
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false lets the touched view handle the event normally.
		return false;
	}

	private void initPPTSpinner() {
		
		// defVal_14 computes the allowed premium paying terms from the current model, and then
		// they replace the spinner's adapter.
		defVal_14.setPpt();
		String[] pptArr = defVal_14.getPpt();
		ArrayAdapter<String> pptAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, pptArr);
		pptAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPPT.setAdapter(pptAdapter);
		
	}
	
	private void initTermSpinner() {

		// The model's mode is refreshed before the terms are computed, because the term list is
		// read from defVal_14 after setTerms.
		planModel.setMode(getMode());
		defVal_14.setTerms();
		String[] termArr = defVal_14.getTerms();
		ArrayAdapter<String> termAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, termArr);
		termAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTerm.setAdapter(termAdapter);
	
	}

	private void setModeYears() {
		String mode = spinnerMode.getSelectedItem().toString();
		// Maps the mode to a fraction of a year per instalment and instalments per year. For
		// example, Quarterly gives 0.25 and 4. Any mode not listed keeps the previous values.
		if (mode.equalsIgnoreCase("Yearly")) {
			years = 1d;
			modeFactor = 1;
		} else if (mode.equalsIgnoreCase("Half Yearly")) {
			years = 0.5d;
			modeFactor = 2;
		} else if (mode.equalsIgnoreCase("Quarterly")) {
			years = 0.25d;
			modeFactor = 4;
		} else if (mode.equalsIgnoreCase("Monthly")) {
			years = (1d / 12d);
			modeFactor = 12;

		} else if (mode.equalsIgnoreCase("Monthly ECS")) {
			years = (1d / 12d);
			modeFactor = 12;

		} else if (mode.equalsIgnoreCase("SSS")) {
			years = (1d / 12d);
			modeFactor = 12;
		}
		planModel.setModeYears(years);
	}
	
	private void enableDisabeAge(Bundle bundle2) {

		// For a plan already added, the age and name come from the caller. The age is selected by
		// matching its string in the age adapter, and then both fields are locked.
		boolean isPlanAdded=bundle2.getBoolean("PLAN_ADDED");
		
		if(isPlanAdded){
			
			try{
				
				int age=bundle2.getInt("AGE");
				ArrayAdapter<String> adapterAge= (ArrayAdapter<String>) spinnerAge.getAdapter();
				int position=adapterAge.getPosition(String.valueOf(age));
				spinnerAge.setSelection(position);
				
				txtName.setText(bundle2.getString("NAME"));
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		spinnerAge.setEnabled(!isPlanAdded);
		
		txtName.setEnabled(!isPlanAdded);
		txtName.setFocusable(!isPlanAdded);
		txtName.setFocusableInTouchMode(!isPlanAdded);
	
	}
	
	/**
	 * These helpers toggle enabled state and both kinds of focusability together, so a disabled
	 * field cannot be reached by touch or keyboard.
	 */
	private void enableDisableCIR(boolean isEnable) {
		txtSumCIR.setEnabled(isEnable);
		txtSumCIR.setFocusable(isEnable);
		txtSumCIR.setFocusableInTouchMode(isEnable);
	}

	private void enableDisableTR(boolean isEnable) {
		txtSumTR.setEnabled(isEnable);
		txtSumTR.setFocusable(isEnable);
		txtSumTR.setFocusableInTouchMode(isEnable);
	}
	
	private void enableDisableDAB(boolean isEnable) {
		txtSumDAB.setEnabled(isEnable);
		txtSumDAB.setFocusable(isEnable);
		txtSumDAB.setFocusableInTouchMode(isEnable);
	}
	private int term=0;

	private double years = 1D;
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		
		if (v.getId() == txtSumAssured.getId()) {
			// The sum assured is validated on focus loss only after the age passed validation.
			// Each rider field is always validated when it loses focus.
			if (hasFocus == false && planModel.isAgeValidated()) {
					validateSumAssured();
			} else if (hasFocus) {
				focusedView = txtSumAssured;
			}
		} else if (v.getId() == txtSumDAB.getId() ) {
			if (!hasFocus)
				validateDAB();
			else if (hasFocus) {
				// On focus, a validated DAB field is refilled with the model's stored sum.
				// MyTextWatcher then clears the flag unless the sum is 0, so leaving the field
				// validates it again.
				if (planModel.isDABValidated())
				    setDABValue(String.valueOf(planModel.getSumDAB()));
				focusedView = txtSumDAB;
			}
		}else if (v.getId() == txtSumTR.getId()) {
			if (!hasFocus) {
				validateTR();

			} else if (hasFocus) {
				if (planModel.isTRValidated())
					setTRValue(String.valueOf(planModel.getSumTR()));
				focusedView = txtSumTR;
			}
		}else if (v.getId() == txtSumCIR.getId()) {
			if (!hasFocus) {
				validateCIR();

			} else if (hasFocus) {
				if (planModel.isCIRValidated())
					setCIRValue(String.valueOf(planModel.getSumCIR()));
				focusedView = txtSumCIR;
			}
		}

	
	}

	public int getTax() {

		// A fixed tax value of 10 is passed to BIMData.setTax in initBundle.
		return 10;

	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returning false leaves editor actions to the default handling.
		return false;
	}

}
