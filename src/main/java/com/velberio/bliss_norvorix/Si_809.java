/*
 * Collects inputs for a plan 809 quote (age, name, mode, term, premium paying term, sum assured)
 * and returns them as a BIMData. One PlanModel, built with rate table names and the app database
 * folder, is shared by ValuesPlan_14, PlanValidator and PremiumCalculator, so the activity's
 * setters on it are seen by all three. Spinner choices cascade. Age validates and rebuilds terms,
 * mode updates instalment figures and advance-premium controls and rebuilds terms, and term
 * rebuilds the premium paying term list. Sum assured is parsed lazily into a cached field and
 * validated when its field loses focus. The back button packs the result only when age and sum are
 * valid and non-zero.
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

import java.util.Calendar;
import java.util.GregorianCalendar;

import fenbetec.PlanModel;
import fenbetec.PlanValidator;
import fenbetec.PremiumCalculator;

import util.CustomMath;

public class Si_809 extends Activity implements View.OnFocusChangeListener,
		AdapterView.OnItemSelectedListener, View.OnTouchListener, View.OnClickListener,
		TextView.OnEditorActionListener {

	private PlanModel planModel;
	private PremiumCalculator premiumCalculator;
	private PlanValidator validator;
	private DefaultValues defVal_14;
	private Button btnBack;
	private Spinner spinnerMode, spinnerTerm, spinnerAge, spinnerPPT;
	private EditText txtName, txtLoyality;
	private EditText txtSumAssured;
	private CheckBox chkContinuation;
	private int plan, modeFactor;
	private String arrAge[];
	private String mode;
	private Spinner spinnerAPYear, spinnerPreCount;
	private View focusedView;
	private long sumAssured, oldSumAssured = -1;
	private int term, oldTerm = -1;
	private String oldMode = "";
	private double years;
	private Bundle bundle;
	protected boolean isSumInitlized;
	TextView plan_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		term = 0;
		years =1;
		modeFactor = 1;
		// Long.MIN_VALUE marks the sum as not yet parsed; getSumAssured reparses the text whenever
		// it sees this value.
		sumAssured = Long.MIN_VALUE;

		setContentView(R.layout.form_809);
		// enableDisabeAge reads PLAN_ADDED, AGE and NAME from this extra.
		bundle = getIntent().getBundleExtra("bundle");
	
		
		plan_tv= (TextView) findViewById(R.id.plan_no_txtv);
		plan_tv.setText("809 (Jeevan Vaibhav)");
		
		plan =809;
		
		// The app's private database folder, handed to PlanModel with the table names so rates are
		// read from there.
		String table_package = "/data/data/" + this.getPackageName()
				+ "/databases/";

		planModel = new PlanModel("RATES_SINGLE", "CRITICAL", "TR",
				"CRITICAL_PWB", "SLRIDERMAS", "PLANS", "REBATE",
				table_package, plan);

		// The validator and calculator take defVal_14 and planModel, so this construction order is
		// required.
		defVal_14 = new ValuesPlan_14(getApplicationContext(), table_package,
				planModel);

		validator = new PlanValidator(getApplicationContext(), planModel,
				defVal_14);

		premiumCalculator = new PremiumCalculator(getApplicationContext(),
				defVal_14, planModel, validator);

		// initArrays must precede initFields because the age adapter uses arrAge; addListeners
		// needs the views found by initFields.
		initArrays();
		initFields();
		addListeners();
		enableDisabeAge(bundle);
	}

	private void initArrays() {
		int tempAgemin = defVal_14.getAgeMin();
		int ageMax = defVal_14.getAgeMax();
		int index = 0;
		// Holds one string per whole age, both ends included; for example, min 18 and max 20 give
		// "18", "19", "20".
		arrAge = new String[ageMax - tempAgemin + 1];
		while (tempAgemin <= ageMax) {
			arrAge[index] = String.valueOf(tempAgemin);
			tempAgemin++;
			index++;
		}
	}

	private void initFields() {

		// initialisation
		chkContinuation = (CheckBox) findViewById(R.id.conti_cb);
		spinnerAge = (Spinner) findViewById(R.id.age_spinner);
		spinnerTerm = (Spinner) findViewById(R.id.term_spinner);
		spinnerPPT = (Spinner) findViewById(R.id.ppt_spinner);
		spinnerPreCount = (Spinner) findViewById(R.id.nop_spin);
		spinnerMode = (Spinner) findViewById(R.id.mode_spinner);
		spinnerAPYear = (Spinner) findViewById(R.id.year_spin);

		// Create the adapter and apply it to the spinner
		ArrayAdapter<String> adapterAge = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrAge);
		adapterAge
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		final String[] modes = defVal_14.getPlanModes();
		ArrayAdapter<String> adapterMode = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, modes);
		adapterMode
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Apply the adapters
		spinnerAge.setAdapter(adapterAge);
		spinnerMode.setAdapter(adapterMode);

		txtName = (EditText) findViewById(R.id.name_etxt);
		txtSumAssured = (EditText) findViewById(R.id.sum_etxt);
		txtLoyality = (EditText) findViewById(R.id.loyality_etxt);
		txtLoyality.setText("0");
		// A tap on the non-focusable checkbox does not take focus, so it does not trigger the sum
		// field's focus-loss validation.
		chkContinuation.setFocusable(false);
		chkContinuation.setFocusableInTouchMode(false);
		btnBack = (Button) findViewById(R.id.button1);
	}

	private void addListeners() {
		// Every edit clears the cached sum and its validated state, so a stale parsed value is
		// never reused.
		MyTextWatcher myTextWatcher = new MyTextWatcher(txtSumAssured);
		txtSumAssured.addTextChangedListener(myTextWatcher);

		spinnerTerm.setOnItemSelectedListener(this);
		spinnerMode.setOnItemSelectedListener(this);
		spinnerAPYear.setOnItemSelectedListener(this);
		spinnerPreCount.setOnItemSelectedListener(this);
		spinnerAge.setOnItemSelectedListener(this);
		txtSumAssured.setOnFocusChangeListener(this);
		btnBack.setOnClickListener(this);
		chkContinuation.setOnClickListener(this);
	}

	private void goBack() {
		if (focusedView != null) {
			focusedView.clearFocus();
		}
		// Clearing focus fires onFocusChange, so the sum field is validated before the check
		// below; the selected premium paying term is copied into the model before premiums are
		// read.
		planModel.setPpt(getPpt());

		Intent resultIntent = new Intent();
		Bundle bundle = new Bundle();
		BIMData bim = new BIMData();
		// A sum of 0 is what getSumAssured caches for empty or unparsable text, so such input is
		// rejected here.
		if (planModel.isSAValidated() && planModel.isAgeValidated()&&getAge() !=0 && getSumAssured()!=0) {

			premiumCalculator.resetPremiumCalculator();
			initBundle(bim);
			bundle.putSerializable("bim", bim);
			resultIntent.putExtra("bundle", bundle);
			// The caller receives the data under the "bundle" extra with key "bim", sent with the
			// RESULT_CANCELED code.
			setResult(Activity.RESULT_CANCELED, resultIntent);
			finish();
		} else {
			Toast.makeText(getApplicationContext(),
					"Some values are Invalid.Enter right values.",
					Toast.LENGTH_SHORT).show();
		}
	}

	private void initBundle(BIMData bim) {
		// The rider sums are zeroed on the model before being copied into the BIM further down.
		planModel.setSumCIR(0);
		planModel.setSumDAB(0);
		planModel.setSumTR(0);
		bim.setName(getName());
		bim.setStrDate(getDate());
		bim.setAge(getAge());
		bim.setPlan(getPlan());
		bim.setTerm(getTerm());
		bim.setPpt(getPpt());
		bim.setMode(getMode());
		bim.setSumAssured((int) getSumAssured());
		bim.setBasicPremium(premiumCalculator.getBasicPremium());
		// Rider and RWB premiums are added, then rounded to the nearest int; for example, 120.4 +
		// 30.3 = 150.7 gives 151.
		bim.setRiderPremium((int) Math.round(premiumCalculator
				.getRiderPremium() + premiumCalculator.getPremiumRWB()));
		bim.setTotalPremium(premiumCalculator.getTotalPremium());
		bim.setAdvPreContinuation(planModel.isAdvPreContinuation());
		bim.setAdvPreYr(planModel.getAdvPreYear());
		bim.setAdvPreCount(planModel.getAdvPreCount());
		bim.setBonus(0);
		bim.setFab(0);
		bim.setSumDAB((int) planModel.getSumDAB());
		bim.setSumTR((int) planModel.getSumTR());
		// setTax is static, so this value is shared by every BIMData instance.
		BIMData.setTax(getTax());
		bim.setModeFactor(modeFactor);
		bim.setDabPremium((int) CustomMath.round(
				premiumCalculator.getPremiumDAB(), 0));
		bim.setCirPremium((int) CustomMath.round(
				premiumCalculator.getPremiumCIR(), 0));
		bim.setTrPremium((int) CustomMath.round(
				premiumCalculator.getPremiumTermRider(), 0));
	}

	private void initPPTSpinner() {
		// Called from the term branch right after planModel.setTerm, so the recomputation sees the
		// new term before the options are read.
		defVal_14.setPpt();
		String[] ppt = defVal_14.getPpt();
		ArrayAdapter<String> adapterPPT = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, ppt);
		adapterPPT
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPPT.setAdapter(adapterPPT);
	}

	private void initTermSpinner() {
		// The mode is pushed into the model before setTerms so the term options are recomputed
		// with it.
		planModel.setMode(getMode());
		defVal_14.setTerms();
		String[] term = defVal_14.getTerms();
		ArrayAdapter<String> adapterTerm = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, term);
		adapterTerm
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTerm.setAdapter(adapterTerm);
	}

	/**
	 * Maps the mode label, ignoring case, to the fraction of a year per instalment and the
	 * instalments per year: Half Yearly gives 0.5 and 2, and all three monthly kinds give 1/12 and
	 * 12. An unmatched label keeps the previous values, which start at 1 and 1.
	 */
	private void setModeYears() {
		String mode = spinnerMode.getSelectedItem().toString();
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
			years = 1.0 / 12;
			modeFactor = 12;
		} else if (mode.equalsIgnoreCase("Monthly ECS")) {
			years = 1.0 / 12;
			modeFactor = 12;
		} else if (mode.equalsIgnoreCase("SSS")) {
			years = 1.0 / 12;
			modeFactor = 12;
		}
		planModel.setModeYears(years);
	}

	private void enableDisabeAge(Bundle bundle) {
		// getBoolean returns false for an absent key, so the form stays editable by default; when
		// true, age and name come from the bundle and are locked.
		boolean addplan = bundle.getBoolean("PLAN_ADDED");
		int age_index = 0;

		if (addplan) {
			try {
				int age = bundle.getInt("AGE");
				age_index = ((ArrayAdapter) spinnerAge.getAdapter())
						.getPosition(String.valueOf(age));
				spinnerAge.setSelection(age_index);
				txtName.setText(bundle.getString("NAME"));

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		spinnerAge.setEnabled(!addplan);
		txtName.setEnabled(!addplan);
		txtName.setFocusable(!addplan);
		txtName.setFocusableInTouchMode(!addplan);

	}

	private void enableDisableAdvPre() {
		final String mode = getMode();
		// Unlike setModeYears, this comparison is exact and case-sensitive, so only labels spelled
		// "YEARLY" or "HALF YEARLY" enable the controls.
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

	public String getDate() {
		Calendar date = GregorianCalendar.getInstance();
		// Calendar months count from 0, hence the +1; the parts are not zero-padded, so day 5 of
		// March gives "5/3/" then the year.
		return date.get(Calendar.DAY_OF_MONTH) + "/" + (date.get(Calendar.MONTH) + 1)
				+ "/" + date.get(Calendar.YEAR);
	}

	class MyTextWatcher implements TextWatcher {

		private View view;

		public MyTextWatcher(View view) {
			this.view = view;
		}

		@Override
		public void afterTextChanged(Editable arg0) {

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

	private void validateSumAssured() {
		long tempSumAssured = getSumAssured();
		// A sum that differs from oldSumAssured is checked only once a term is selected. A
		// matching sum is marked valid directly. A new sum with no term selected leaves the flag
		// unchanged.
		if (oldSumAssured != tempSumAssured && spinnerTerm.getSelectedItem()!=null) {
			validator.validateSumAssured(tempSumAssured);
			if (!planModel.isSAValidated()) {
				// The focus request is posted so it runs after the current focus change finishes,
				// sending the user back to the field.
				txtSumAssured.post(new Runnable() {
					@Override
					public void run() {
						txtSumAssured.requestFocus();
					}
				});
			}
		} else if (oldSumAssured == tempSumAssured) {
			planModel.setSAValidated(true);
		}
	}

	private void validateAge() {
		validator.validateAge(getAge());
	}

	public int getPlan() {
		return plan;
	}

	public int getTax() {
		return 10;
	}


	public String getMode() {
		return spinnerMode.getSelectedItem().toString();
	}

	public int getAge() {
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}

	private String getName() {
		return (txtName.getText() != null) ? txtName.getText().toString() : "";
	}

	private long getSumAssured() {
		if (sumAssured == Long.MIN_VALUE) {
			try {
				// Empty or non-numeric text caches 0, which goBack treats as invalid.
				sumAssured = Long.parseLong(txtSumAssured.getText().toString());
			} catch (Exception e) {
				sumAssured = 0;
			}
		}
		return sumAssured;
	}

	private int getLoyality() {
		int loyaltyAddition = 0;
		try {
			// Bad or empty loyalty text yields 0.
			loyaltyAddition = Integer.parseInt(txtLoyality.getText().toString());
		} catch (Exception e) {
		}
		return loyaltyAddition;
	}

	private int getPpt() {
		return Integer.parseInt(spinnerPPT.getSelectedItem().toString());
	}

	private int getTerm() {
		return Integer.parseInt(spinnerTerm.getSelectedItem().toString());
	}

	@Override
	public void onClick(View v) {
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

	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int arg2, long arg3) {
		if (parent.getId() == spinnerMode.getId()) {
			mode = getMode();
			planModel.setMode(mode);
			// The mode branch acts only once a term is selected. It updates instalment figures and
			// advance-premium controls, then rebuilds the term list with the new mode.
			if (oldMode != mode && spinnerTerm.getSelectedItem()!=null) {
				setModeYears();
				enableDisableAdvPre();
				oldMode = mode;
				initTermSpinner();
			}
		} else if (parent.getId() == spinnerTerm.getId()) {
			term = getTerm();
			planModel.setTerm(term);
			initPPTSpinner();		
			if (oldTerm != term) {
				oldTerm=term;
			}
		} else if (parent.getId() == spinnerAge.getId()) {
			// An age change updates the model, validates it, then rebuilds the term options with
			// the new age in place.
			planModel.setAge(getAge());
			validateAge();
			initTermSpinner();

		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		return false;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v.getId() == txtSumAssured.getId()) {
			// The sum is validated on focus loss only once the age is validated; gaining focus
			// records the field so goBack can clear it.
			if (!hasFocus && planModel.isAgeValidated()) {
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
