/*
 * Collects inputs for plan 185 (child age, proposer age, mode, term, premium paying term, sum
 * assured, bonus, FAB, PWB and advance premium continuation) and returns them, with computed
 * premiums, to the calling activity in a BIMData. onCreate builds one PlanModel and hands that
 * same instance to ValuesPlan_14, PlanValidator and PremiumCalculator, so the spinner handlers
 * write into the model and the defaults, validator and calculator read from it. Selections
 * cascade: a mode or child age change rebuilds the term list, and a term selection rebuilds the
 * ppt list and resets the bonus and FAB defaults. The sum assured is parsed lazily and cached;
 * each edit clears the cache, and validation runs when the field loses focus or when back is
 * pressed while it holds focus. goBack finishes only when the model marks the sum validated and
 * the parsed sum is nonzero.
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

public class Ci_185 extends Activity implements
		View.OnFocusChangeListener, AdapterView.OnItemSelectedListener, View.OnTouchListener,
		View.OnClickListener, TextView.OnEditorActionListener {
	
	private Spinner spinnerMode;

	private Spinner spinnerAge, spinnerProAge, spinnerTerm, spinnerPPT,
			spinnerPreCount, spinnerAPYear, spinnerPWB;
	

	private CheckBox chkContinuation;
	private EditText txtSumAssured, txtName, txtBonus, txtFab;

	private Button btnBack;
	private PremiumCalculator premiumCalculator;

	private String mode;
	private PlanModel planModel;

	/**
	 * Last sum assured that passed validation; -1 marks that none has passed yet.
	 */
	private long oldSumAssured = -1;


	private int oldTerm = -1;

	private int term = 0;

	private long oldSumDab = -1;
	private long oldSumTR = -1;
	private long oldSumCIR = -1;
	private String oldMode = "";

	private DefaultValues defVal_14;

	private int plan;

	private String[] arrAge;

	/**
	 * Cached parse of the sum field; Long.MIN_VALUE means not parsed yet, and the text watcher
	 * resets it on every edit so getSumAssured parses again.
	 */
	private long sumAssured = Long.MIN_VALUE;

	/**
	 * Fraction of a year per instalment; with modeFactor as instalments per year, so Quarterly
	 * gives 0.25 and 4; both are set by setModeYears.
	 */
	private double years = 1;
	private int modeFactor = 1;
	
	private PlanValidator validator;

	private Bundle bundle;

	protected boolean isSumInitlized;

	/**
	 * Set when the sum field gains focus and not cleared, so onClick can validate a pending edit
	 * before leaving.
	 */
	private View focusedView;
	
	 TextView plan_tv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.form_child_pro);

		
		// from intent
		bundle=getIntent().getBundleExtra("bundle");	 
		plan_tv=(TextView)findViewById(R.id.plan_no_txtv);	
		plan_tv.setText("185 (Child Future Plan)");
			
		plan = 185;

		// Database directory inside the app's private data folder, passed to both the model and
		// the defaults.
		String dbPath = "/data/data/" + getPackageName()
				+ "/databases/";
		// Created first because the defaults, validator and calculator below all take this
		// instance and read the state the handlers write into it.
		planModel = new PlanModel("RATES_CHILDREN", "CRITICAL", "TR",
				"CRITICAL_PWB", "SLRIDERMAS", "PLANS", "REBATE",
				dbPath, plan);

		defVal_14 = new ValuesPlan_14(getApplicationContext(),
				dbPath, planModel);
		
		validator = new PlanValidator(
				getApplicationContext(), planModel, defVal_14);
		
		premiumCalculator = new PremiumCalculator(
				getApplicationContext(), defVal_14, planModel, validator);

		// arrAge must be filled before initFields builds the child age adapter from it; listeners
		// come after the adapters are set, and enableDisabeAge runs last so it can replace the
		// proposer age adapter.
		initArrays();

		initFields();

		addListeners();
		enableDisabeAge(bundle);
	}

	private void initArrays() {
		// init age
		int ageMin = defVal_14.getAgeMin();
		int ageMax = defVal_14.getAgeMax();

		// The range is inclusive, so a minimum of 0 and a maximum of 12 gives 13 entries, "0"
		// through "12".
		arrAge = new String[ageMax - ageMin + 1];
		for (int i = 0, age = ageMin; age <= ageMax; age++, i++) {
			arrAge[i] = String.valueOf(age);
		}

	}

	private void initFields() {
		// checkbox
		chkContinuation = (CheckBox) findViewById(R.id.conti_cb);
		
		// spinners
		spinnerAge = (Spinner) findViewById(R.id.age_spinner);
		spinnerProAge = (Spinner) findViewById(R.id.pro_age_spinner);
		spinnerTerm = (Spinner) findViewById(R.id.term_spinner);

		spinnerPPT = (Spinner) findViewById(R.id.ppt_spinner);
		spinnerPreCount = (Spinner) findViewById(R.id.nop_spin);
		spinnerMode = (Spinner) findViewById(R.id.mode_spinner);

		spinnerAPYear = (Spinner) findViewById(R.id.year_spin);

		spinnerPWB = (Spinner) findViewById(R.id.pwb_spinner);

		ArrayAdapter<String> arrAdpt = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrAge);
		arrAdpt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		ArrayAdapter<String> modeAdpt = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, defVal_14.getPlanModes());
		modeAdpt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerAge.setAdapter(arrAdpt);
		spinnerMode.setAdapter(modeAdpt);
		// Proposer ages are the fixed range 18 to 50, unless enableDisabeAge replaces them.
		addItemsOnProAgeSpinner(spinnerProAge);

		// textbox
		txtName = (EditText) findViewById(R.id.name_etxt);
		txtSumAssured = (EditText) findViewById(R.id.sum_etxt);
		txtBonus = (EditText) findViewById(R.id.bonus_etxt);
		// Starts at "0" so getBonus and getFAB parse a number before any default is applied.
		txtBonus.setText("0");
		txtFab = (EditText) findViewById(R.id.fab_etxt);
		txtFab.setText("0");
		// button
		chkContinuation.setFocusable(false);
		chkContinuation.setFocusableInTouchMode(false);
		btnBack = (Button) findViewById(R.id.button1);

	}

	private void addListeners() {

		// Each edit clears the cached sum and the model's validation flag.
		txtSumAssured.addTextChangedListener(new MyTextWatcher(txtSumAssured));

		spinnerTerm.setOnItemSelectedListener(this);
		spinnerMode.setOnItemSelectedListener(this);
		spinnerAPYear.setOnItemSelectedListener(this);
		spinnerPreCount.setOnItemSelectedListener(this);
		spinnerPWB.setOnItemSelectedListener(this);

		spinnerAge.setOnItemSelectedListener(this);
		spinnerProAge.setOnItemSelectedListener(this);

		txtSumAssured.setOnFocusChangeListener(this);

		btnBack.setOnClickListener(this);

		chkContinuation.setOnClickListener(this);
	}

	private void goBack() {
		if (focusedView != null) {
			focusedView.clearFocus();
		}

		planModel.setPpt(getPpt());

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		BIMData bim = new BIMData();

		// A blank or unparseable field yields 0 from getSumAssured, so it fails here and a toast
		// is shown instead of finishing.
		if (planModel.isSAValidated() && getSumAssured() != 0) {

			initBundle(bim);
			bundle.putSerializable("bim", bim);
			// The caller receives the BIMData under "bim" inside the bundle extra named "bundle".
			intent.putExtra("bundle", bundle);

			setResult(Activity.RESULT_CANCELED, intent);
			finish();
		} else
			Toast.makeText(getApplicationContext(),
					"Some values are Invalid.Enter right values.",
					Toast.LENGTH_SHORT).show();
	}

	private void initBundle(BIMData bim) {
		// Ages are written into the shared model before the premium getters below are called.
		planModel.setParentAge(getPAge());
		planModel.setAge(getAge());
		bim.setName(getName());
		bim.setStrDate(getDate());
		bim.setAge(getPAge());
		bim.setChildAge(getAge());
		bim.setPlan(getPlan());
		bim.setTerm(getTerm());
		bim.setPpt(getPpt());
		bim.setMode(getMode());
		bim.setSumAssured((int) getSumAssured());
		bim.setBasicPremium(premiumCalculator.getBasicPremium());
		// Rider and PWB premiums are summed and then rounded to the nearest whole number, e.g.
		// 120.4 + 30.3 = 150.7 gives 151.
		bim.setRiderPremium((int) Math.round(premiumCalculator
				.getRiderPremium() + premiumCalculator.getPremiumRWB()));
		bim.setTotalPremium(premiumCalculator.getTotalPremium());

		bim.setAdvPreContinuation(planModel.isAdvPreContinuation());
		bim.setAdvPreYr(planModel.getAdvPreYear());
		bim.setAdvPreCount(planModel.getAdvPreCount());

		bim.setBonus(getBonus());
		bim.setFab(getFAB());

		bim.setSumDAB((int) planModel.getSumDAB());
		bim.setSumTR((int) planModel.getSumTR());
		BIMData.setTax(getTax());
		bim.setModeFactor(modeFactor);

		// The DAB, CIR and term rider premiums are each rounded to 0 decimals and then cast to
		// int.
		bim.setDabPremium((int) util.CustomMath.round(premiumCalculator.getPremiumDAB(), 0));
		bim.setCirPremium((int) util.CustomMath.round(premiumCalculator.getPremiumCIR(), 0));
		bim.setTrPremium((int) util.CustomMath.round(premiumCalculator.getPremiumTermRider(), 0));
	}

	private void initPPTSpinner() {
		// The defaults recompute their ppt list before getPpt reads it; this runs after
		// onItemSelected has stored the term in the model.
		defVal_14.setPpt();
		String[] ppts = defVal_14.getPpt();

		ArrayAdapter<String> arrAdpt = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, ppts);

		arrAdpt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPPT.setAdapter(arrAdpt);

	}

	private void initTermSpinner() {

		// The mode is stored in the model before setTerms recomputes the list.
		planModel.setMode(getMode());
		defVal_14.setTerms();
		String[] terms = defVal_14.getTerms();

		ArrayAdapter<String> arrAdpt = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, terms);

		arrAdpt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Replacing the adapter makes the spinner report a selection, which runs the term branch
		// of onItemSelected and in turn rebuilds the ppt list.
		spinnerTerm.setAdapter(arrAdpt);

	}

	private void setModeYears() {
		String modeName = spinnerMode.getSelectedItem().toString();
		// Every monthly variant uses 12 instalments, e.g. "Half Yearly" gives years 0.5 and factor
		// 2; matching ignores case.
		if (modeName.equalsIgnoreCase("Yearly")) {
			years = 1;
			modeFactor = 1;
		} else if (modeName.equalsIgnoreCase("Half Yearly")) {
			years = 1d / 2;
			modeFactor = 2;
		} else if (modeName.equalsIgnoreCase("Quarterly")) {
			years = 1d / 4;
			modeFactor = 4;
		} else if (modeName.equalsIgnoreCase("Monthly")) {
			years = 1d / 12;
			modeFactor = 12;
		} else if (modeName.equalsIgnoreCase("Monthly ECS")) {

			years = 1d / 12;
			modeFactor = 12;
		} else if (modeName.equalsIgnoreCase("SSS")) {
			years = 1d / 12;
			modeFactor = 12;
		}

		// A mode name matching no branch keeps the previous years and factor, which are still
		// pushed to the model.
		planModel.setModeYears(years);
	}

	private void enableDisabeAge(Bundle bundle) {
		// When a plan was already added, the proposer age is fixed to the bundle's AGE as the only
		// choice and the name is prefilled; a missing key reads as false.
		boolean planAdded = bundle.getBoolean("PLAN_ADDED");
		if(planAdded)
		{
			try {
				int age = bundle.getInt("AGE");				
				String arrayAge[] = {String.valueOf(age)};
				ArrayAdapter<String> arrAdpt = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, arrayAge);
				arrAdpt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinnerProAge.setAdapter(arrAdpt);
				
				txtName.setText(bundle.getString("NAME"));
			} catch (Exception e) {
				// Even after a failure here, the proposer age and name controls below are still
				// disabled.
				e.printStackTrace();
				
			}
			
		}
		
		spinnerProAge.setEnabled( !planAdded);
		txtName.setEnabled( !planAdded);
		txtName.setFocusable(!planAdded);
		txtName.setFocusableInTouchMode(!planAdded);
		
	}

	private void enableDisablePWB(boolean enable) {
		spinnerPWB.setSelection(0);
		spinnerPWB.setEnabled(enable);
		
	}

	public String getDate() {
		Calendar cal = GregorianCalendar.getInstance();
		// Day/month/year without zero padding; Calendar months start at 0, hence the +1, so March
		// gives 3.
		return cal.get(Calendar.DAY_OF_MONTH)
		+ "/"
		+ (cal.get(Calendar.MONTH) + 1)
		+ "/" + cal.get(Calendar.YEAR);
	}

	private void validateSumAssured() {

		long sumAssured = getSumAssured();
		
		// If the sum is unchanged from the last validated value, the flag the text watcher cleared
		// is set again; if no term is selected yet, the method returns and leaves the flag as it
		// is.
		if (oldSumAssured == sumAssured || spinnerTerm.getSelectedItem() == null) {
			// if value is not changes then no need to again calculate
			if(oldSumAssured == sumAssured)
			planModel.setSAValidated(true);
			return;
		}
		
		// The validator records its outcome in the model's SA validated flag, which is read next.
		validator.validateSumAssured(sumAssured);

		
		if (!planModel.isSAValidated()) {
				// Posting the focus request lets the current focus change finish first, so the
				// field takes focus back rather than losing it to the newly focused view.
				txtSumAssured.post(new Runnable() {				
				@Override
				public void run() {					
					txtSumAssured.requestFocus();
				}
			});
		} else {

			// On success the FAB column follows the sum, the rider flags are marked validated, the
			// FAB default is refreshed, and the sum is remembered to skip revalidation.
			planModel.setFABColumn(sumAssured);
			planModel.setDABValidated(true);
			planModel.setTRValidated(true);
			planModel.setCIRValidated(true);

			setFABValue();
			
			oldSumAssured = sumAssured;
		}

	}

	private void setBonusValue() {
		defVal_14.resetBonus();
		int bonusDefaultValue = defVal_14.getBonus();

		txtBonus.setText(String
				.valueOf(bonusDefaultValue));
	}

	private void setFABValue() {
		defVal_14.resetFab();
		// The FAB default is written only for a positive sum; otherwise the field keeps its old
		// text.
		if (getSumAssured() > 0) {
			int fabDefaultValue = defVal_14.getFab();

			txtFab.setText(String.valueOf(fabDefaultValue));

		}
	}
	
	private void addItemsOnProAgeSpinner(Spinner spinnerProAge) {

		List<String> list = new ArrayList<String>();
		for (int i = 18; i <= 50; i++)
			list.add(String.valueOf(i));

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerProAge.setAdapter(dataAdapter);
	}

	class MyTextWatcher implements TextWatcher {

		private View view;

		public MyTextWatcher(View view) {
			this.view = view;
		}

		@Override
		public void afterTextChanged(Editable s) {

			// The watcher is only attached to the sum field, but the id check limits the reset to
			// that field.
			if (view.getId() == txtSumAssured.getId()) {
				planModel.setSAValidated(false);
				sumAssured = Long.MIN_VALUE;
				isSumInitlized = true;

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

	private void validateAge() {
		validator.validateAge(getPAge());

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

	public int getPAge() {
		return Integer.parseInt(spinnerProAge.getSelectedItem().toString());

	}

	private String getName() {
		return txtName.getText() != null ? txtName.getText().toString() : "";
	}

	private long getSumAssured() {
		// The text is parsed once per edit; empty, non-numeric or out-of-range text caches 0 until
		// the next edit, e.g. "250000" caches 250000.
		if (sumAssured == Long.MIN_VALUE) {
			try {
				sumAssured = Long.parseLong(txtSumAssured.getText().toString());
			} catch (Exception ex) {
				sumAssured = 0;
			}
		}
		return sumAssured;
	}

	private int getBonus() {
		// Blank or non-numeric bonus text yields 0.
		int bonus = 0;
		try {
			bonus = Integer.parseInt(txtBonus.getText().toString());

		} catch (Exception e) {
		}

		return bonus;
	}

	private int getFAB() {
		// Blank or non-numeric FAB text yields 0.
		int fab = 0;
		try {
			fab = Integer.parseInt(txtFab.getText().toString());

		} catch (Exception e) {
		}

		return fab;
	}

	public int getTax() {
		return 10;
	}

	private int getPpt() {
		return Integer.parseInt(spinnerPPT.getSelectedItem().toString());
	}

	private int getTerm() {
		return Integer.parseInt(spinnerTerm.getSelectedItem().toString());
	}

	// interface implementation

	@Override
	public void onNothingSelected(AdapterView<?> spinner) {

	}

	@Override
	public void onItemSelected(AdapterView<?> spinner, View view,
			int position, long id) {

		// A mode change recomputes the instalment years and rebuilds the term list, which then
		// cascades to the ppt list.
		if (spinner.getId() == spinnerMode.getId()) {

			mode = getMode();

			planModel.setMode(mode);

			if (oldMode != mode) {

				setModeYears();
				oldMode = mode;
				initTermSpinner();
			}

		}

		else if (spinner.getId() == spinnerTerm.getId()) {

			// A term change stores the term, rebuilds the ppt list and restores the bonus and FAB
			// defaults, overwriting any values the user typed.
			term = getTerm();
			planModel.setTerm(term);
			initPPTSpinner();

			 setBonusValue();
			 setFABValue();

			if (oldTerm != term) {
				oldTerm = term;
			}
		}
		
		else if (spinner.getId() == spinnerPWB.getId()) {
			String pwb = spinnerPWB.getSelectedItem().toString();
			// PWB is on only when the selected text is "YES", ignoring case.
			boolean chkPWB = pwb.equalsIgnoreCase("YES");
			planModel.setChkPWBSelected(chkPWB);
		}
		else if (spinner.getId() == spinnerAge.getId()) {
			// The child age affects the term list, so the list is rebuilt.
			planModel.setAge(getAge());
			initTermSpinner();
		} 

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == btnBack.getId()) {
			// Validates the typed sum before goBack reads the model's validation flag.
			if (focusedView != null && focusedView.getId() == txtSumAssured.getId()) {
				validateSumAssured();
			}

			goBack();
		}

		 else if (v.getId() == chkContinuation.getId()) {
		
		 // The model mirrors the checkbox state, which initBundle later copies into the BIMData.
		 if (chkContinuation.isChecked()) {
		 planModel.setAdvPreContinuation(true);
		 } else {
		 planModel.setAdvPreContinuation(false);
		 }
		 }

		
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v.getId() == txtSumAssured.getId()) {
			// Losing focus triggers validation; gaining focus records the field for the back
			// button check.
			if (!hasFocus) {
				validateSumAssured();

			} else if (hasFocus) {
				focusedView = txtSumAssured;
			}
		}

	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}

}
