/*
 * Android screen that collects inputs for plan 50 and prices it through PlanModel, default values,
 * PlanValidator and PremiumCalculator, all built over database tables in the app's database
 * directory. Spinner choices cascade: the age choice rebuilds the term list, the mode choice sets
 * the instalment fraction and rebuilds the term list, and the term choice rebuilds the PPT list
 * and refreshes bonus and FAB. The sum assured is parsed lazily, cached, and validated when its
 * field loses focus or Back is pressed. Back copies the inputs and calculated premiums into a
 * BIMData inside a result bundle, but only once the sum is validated and nonzero.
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

public class En_50 extends Activity implements View.OnFocusChangeListener,
		AdapterView.OnItemSelectedListener, View.OnTouchListener, View.OnClickListener,
		TextView.OnEditorActionListener {

	/**
	 * -1 means no sum has been validated yet; validateSumAssured skips the validator while the
	 * entered sum still equals this value.
	 */
	private long oldSumAssured = -1;
	private int oldTerm = -1;
	private int term = 0;
	private long oldSumDab = -1;
	private long oldSumTR = -1;
	private long oldSumCIR = -1;
	/**
	 * Last mode handled, so a repeated mode selection does not rerun setModeYears and the term
	 * rebuild.
	 */
	private String oldMode = "";
	private String mode;
	/**
	 * Long.MIN_VALUE marks the cached sum as not yet parsed; getSumAssured fills it, and the text
	 * watcher resets it on every edit.
	 */
	private long sumAssured = Long.MIN_VALUE;
	/**
	 * Fraction of a year per instalment, paired with modeFactor (instalments per year); both are
	 * set by setModeYears.
	 */
	private double years = 1;
	private int modeFactor = 1;
	private CheckBox chkContinuation;
	private Spinner spinnerTerm, spinnerPPT, spinnerMode;
	private Spinner spinnerAge, spinnerPreCount, spinnerAPYear,spinnerPWB;
	private int plan;
	private Bundle bundle;
	private EditText txtSumAssured, txtName, txtAge, txtBonus, txtFab;
	private Button btnBack;
	private PlanModel planModel;
	private View focusedView;
	/**
	 * Set true by the text watcher once the sum-assured text has been edited.
	 */
	protected boolean isSumInitlized;
	       
	/**
	 * Age labels for the age spinner, built from the plan's minimum and maximum ages.
	 */
	private String[] arrAge;
	private PremiumCalculator premiumCalculator;
	private DefaultValues defVal_14;
	private PlanValidator validator;
	TextView plan_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_50);

		// Launch bundle; enableDisabeAge reads PLAN_ADDED, AGE and NAME from it.
		this.bundle = getIntent().getBundleExtra("bundle");
		plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
		plan_tv.setText("50 (Child.Deferred End.)");
		
		plan = 50;
		String packageName = getPackageName();
		String path = "/data/data/" + packageName + "/databases/";
		String critical = "CRITICAL";
		String ratesTable = "RATES";
		String rebateTable = "REBATE";
		String plansTable = "PLANS";
		String criticalTR = "TR";
		String critical_pwb = "CRITICAL_PWB";
		String dab = "SLRIDERMAS";

		// Construction order matters: the defaults need the model, the validator needs both, and
		// the calculator needs all three.
		planModel = new PlanModel(ratesTable, critical, criticalTR,
				critical_pwb, dab, plansTable, rebateTable, path, plan);
		defVal_14 = new ValuesPlan_14(getApplicationContext(), path, planModel);
		validator = new PlanValidator(getApplicationContext(), planModel,
				defVal_14);
		premiumCalculator = new PremiumCalculator(getApplicationContext(),
				defVal_14, planModel, validator);

		// arrAge must exist before initFields builds the age adapter, and the views must exist
		// before addListeners attaches to them.
		initArrays();

		initFields();

		addListeners();

		enableDisabeAge(bundle);
	}

	/**
	 * Builds one label per age, inclusive at both ends; for example, min 0 and max 12 would give
	 * 13 labels, "0" through "12".
	 */
	private void initArrays() {
		int min = defVal_14.getAgeMin();
		int max = defVal_14.getAgeMax();

		// initialize arrAge
		arrAge = new String[max - min + 1];
		int k = 0;
		for (int i = min; i <= max; i++) {
			arrAge[k] = String.valueOf(i);
			k++;
		}
	}

	/**
	 * The term and PPT spinners get no adapter here; initTermSpinner and initPPTSpinner fill them
	 * once age, mode or term is chosen.
	 */
	private void initFields() {
		chkContinuation = (CheckBox) findViewById(R.id.conti_cb);
		spinnerAge = (Spinner) findViewById(R.id.age_spinner);
		spinnerTerm = (Spinner) findViewById(R.id.term_spinner);
		spinnerPPT = (Spinner) findViewById(R.id.ppt_spinner);
		spinnerPreCount = (Spinner) findViewById(R.id.nop_spin);
		spinnerMode = (Spinner) findViewById(R.id.mode_spinner);
		spinnerAPYear = (Spinner) findViewById(R.id.year_spin);
		spinnerPWB = (Spinner)findViewById(R.id.pwb_cir_spinner);
		
		// init Spinners
		ArrayAdapter<String> ageAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrAge);
		ageAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item,
				defVal_14.getPlanModes());
		modeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerAge.setAdapter(ageAdapter);
		spinnerMode.setAdapter(modeAdapter);

		// init EditText

		txtAge = (EditText) findViewById(R.id.pa_etxt);
		txtName = (EditText) findViewById(R.id.name_etxt);
		txtSumAssured = (EditText) findViewById(R.id.sum_etxt);
		txtBonus = (EditText) findViewById(R.id.bonus_etxt);
		txtFab = (EditText) findViewById(R.id.fab_etxt);
		txtBonus.setText(String.valueOf(0));
		txtFab.setText(String.valueOf(0));

		// With the checkbox unfocusable, tapping it leaves focus on the current field instead of
		// moving it.
		chkContinuation.setFocusable(false);
		chkContinuation.setFocusableInTouchMode(false);
		
		// Button
		btnBack = (Button) findViewById(R.id.button1);

	}

	private void addListeners() {
		// Every edit of the sum clears the cached value and the validated flag (see
		// MyTextWatcher).
		txtSumAssured.addTextChangedListener(new MyTextWatcher(txtSumAssured));
		spinnerTerm.setOnItemSelectedListener(this);
		spinnerMode.setOnItemSelectedListener(this);
		spinnerAPYear.setOnItemSelectedListener(this);
		spinnerPreCount.setOnItemSelectedListener(this);
		spinnerPWB.setOnItemSelectedListener(this);
		spinnerAge.setOnItemSelectedListener(this);
		txtSumAssured.setOnFocusChangeListener(this);
		btnBack.setOnClickListener(this);
		chkContinuation.setOnClickListener(this);
	}

	/**
	 * Clearing focus first lets onFocusChange validate a sum that is still being edited. PPT is
	 * pushed into the model before premiums are read. Only a validated, nonzero sum produces a
	 * BIMData result, returned with RESULT_CANCELED before the screen finishes; otherwise a toast
	 * appears and the screen stays open.
	 */
	private void goBack() {
		if (focusedView != null) {
			focusedView.clearFocus();
		}
		planModel.setPpt(getPpt());
		Intent intent = new Intent();
		Bundle bundle = new Bundle();

		BIMData bim = new BIMData();
		if (planModel.isSAValidated()) {
			if (getSumAssured() != 0) {
				initBundle(bim);
				bundle.putSerializable("bim", bim);
				intent.putExtra("bundle", bundle);
				this.setResult(RESULT_CANCELED, intent);
				finish();
			} else {
				Toast.makeText(getApplicationContext(),
						"Some values are Invalid.Enter right values.",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(getApplicationContext(),
					"Some values are Invalid.Enter right values.",
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Parent age is set on the model before any premium is read from the calculator. The child age
	 * comes from the spinner and the parent age from the text field. The rider premium is the
	 * rider and RWB premiums summed and then rounded; for example, 120.4 + 30.3 = 150.7 becomes
	 * 151.
	 */
	private void initBundle(BIMData bim) {
		bim.setName(getName());
		bim.setStrDate(getDate());
		planModel.setParentAge(getParentAge());

		bim.setChildAge(getAge()); 
		bim.setAge(getParentAge());
		bim.setPlan(getPlan());
		bim.setTerm(getTerm());
		bim.setPpt(getPpt());
		bim.setMode(getMode());
		bim.setSumAssured((int) getSumAssured());
		bim.setBasicPremium(premiumCalculator.getBasicPremium());
		bim.setRiderPremium((int) Math.round(premiumCalculator
				.getRiderPremium()
				+ premiumCalculator.getPremiumRWB()));
		bim.setTotalPremium(premiumCalculator.getTotalPremium());
		bim.setAdvPreContinuation(planModel.isAdvPreContinuation());
		bim.setAdvPreYr(planModel.getAdvPreYear());
		bim.setAdvPreCount(planModel.getAdvPreCount());
		bim.setBonus(getBonus());
		bim.setFab(getFAB());
		bim.setSumDAB((int) planModel.getSumDAB());
		bim.setSumTR((int) planModel.getSumTR());
		// Tax is set through a static setter, with the fixed value from getTax.
		BIMData.setTax(getTax());
		bim.setModeFactor(modeFactor);
		bim.setDabPremium((int) CustomMath.round(premiumCalculator.getPremiumDAB(),0 ));
		bim.setCirPremium((int) CustomMath.round(premiumCalculator.getPremiumCIR(),0));
		bim.setTrPremium((int) CustomMath.round(premiumCalculator.getPremiumTermRider(),0));

	}

	/**
	 * setPpt must run before getPpt so that the list reflects the term now held in the model.
	 */
	private void initPPTSpinner() {
		defVal_14.setPpt();
		String[] arrPPT = defVal_14.getPpt();
		ArrayAdapter<String> pptAdapter = new ArrayAdapter<String>(this, // context
				android.R.layout.simple_spinner_item, arrPPT // data
				);
		pptAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPPT.setAdapter(pptAdapter);

	}

	/**
	 * The current mode is pushed into the model before setTerms, so the term list is computed for
	 * that mode.
	 */
	private void initTermSpinner() {
		planModel.setMode(getMode());
		defVal_14.setTerms();
		String[] arrTerm = defVal_14.getTerms();
		ArrayAdapter<String> termAdapter = new ArrayAdapter<String>(this, // context
				android.R.layout.simple_spinner_item, arrTerm // data
				);
		termAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTerm.setAdapter(termAdapter);
	}

	/**
	 * Quarterly, for example, gives years .25 and modeFactor 4. A mode string not listed leaves
	 * the previous values but still pushes years to the model.
	 */
	private void setModeYears() {
		String strMode = spinnerMode.getSelectedItem().toString();
		if (strMode.equalsIgnoreCase("Yearly")) {
			years = 1;
			modeFactor = 1;
		} else if (strMode.equalsIgnoreCase("Half Yearly")) {
			years = .5;
			modeFactor = 2;
		} else if (strMode.equalsIgnoreCase("Quarterly")) {
			years = .25;
			modeFactor = 4;
		} else if (strMode.equalsIgnoreCase("Monthly")) {
			years = .08333333333333333;
			modeFactor = 12;
		} else if (strMode.equalsIgnoreCase("Monthly ECS")) {
			years = .08333333333333333;
			modeFactor = 12;
		} else if (strMode.equalsIgnoreCase("SSS")) {
			years = .08333333333333333;
			modeFactor = 12;
		}

		planModel.setModeYears(years);
	}

	/**
	 * When PLAN_ADDED is set, age and name are prefilled from the bundle and locked; a missing key
	 * reads as false, leaving both fields editable.
	 */
	private void enableDisabeAge(Bundle bundle) {
		boolean planAdded = bundle.getBoolean("PLAN_ADDED");

		if (planAdded) {
			try {
				int age = bundle.getInt("AGE");
				txtAge.setText(String.valueOf(age));
				txtName.setText(bundle.getString("NAME"));

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		txtAge.setEnabled(!planAdded);
		txtName.setEnabled(!planAdded);
		txtName.setFocusable(!planAdded);
		txtName.setFocusableInTouchMode(!planAdded);
	}

	/**
	 * The selection is reset to the first entry, so a disabled spinner cannot keep an earlier
	 * choice.
	 */
	private void enableDisablePWB(boolean enabled) {
		spinnerPWB.setSelection(0);
		spinnerPWB.setEnabled(enabled);
	}
	
	/**
	 * Calendar.MONTH is zero-based, hence the +1. Parts are not zero-padded: day 5 of month index
	 * 2 gives "5/3/" followed by the year.
	 */
	public String getDate() {
		Calendar dateCalendar = GregorianCalendar.getInstance();
		String day = dateCalendar.get(Calendar.DAY_OF_MONTH) + "";
		String month = dateCalendar.get(Calendar.MONTH) + 1 + "";
		String year = dateCalendar.get(Calendar.YEAR) + "";

		return day + "/" + month + "/" + year;
	}

	class MyTextWatcher implements TextWatcher {
		private View view;

		public MyTextWatcher(View view) {
			this.view = view;
		}

		@Override
		public void afterTextChanged(Editable s) {

			// Any edit invalidates the earlier validation and cached sum, so the next
			// getSumAssured call parses the text again.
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

	/**
	 * The validator runs only when the sum differs from the last validated one and a term is
	 * selected. On success it sets the FAB column, marks the riders validated, refreshes FAB and
	 * records the sum. Re-entering the last validated sum simply restores the flag that the
	 * watcher cleared. A changed sum with no term selected leaves the flag false.
	 */
	private void validateSumAssured() {
		long newSumAssured = getSumAssured();

		// only if different
		if (oldSumAssured != newSumAssured
				&& spinnerTerm.getSelectedItem() != null) {
			validator.validateSumAssured(newSumAssured);

			if (planModel.isSAValidated() == false) {
				// Posting defers the focus request until the current focus change has finished.
				txtSumAssured.post(new Runnable() {
					@Override
					public void run() {
						txtSumAssured.requestFocus();
					}
				});
			} else {
				planModel.setFABColumn(newSumAssured);
				planModel.setDABValidated(true);
				planModel.setTRValidated(true);
				planModel.setCIRValidated(true);
				setFABValue();
				oldSumAssured = newSumAssured;
			}

		}
		else if (oldSumAssured == newSumAssured) {
			planModel.setSAValidated(true);
			
		}
		
	}

	/**
	 * Bonus is forced to 0 and locked whenever a term is chosen.
	 */
	private void setBonusValue() {
		txtBonus.setText(String.valueOf(0));
		txtBonus.setEnabled(false);
	}

	/**
	 * FAB is refreshed only for a positive sum; otherwise txtFab keeps its earlier text.
	 */
	private void setFABValue() {
		/* Set FAB */
		defVal_14.resetFab(); // resetFab before getting it
		// Calculate FAB
		if (getSumAssured() > 0) {
			int fab = defVal_14.getFab();
			txtFab.setText(String.valueOf(fab));
		}
	}

	public int getPlan() {
		return this.plan;
	}

	public String getMode() {
		return spinnerMode.getSelectedItem().toString();
	}

	public int getAge() {
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}

	private String getName() {
		if (txtName.getText() != null)
			return txtName.getText().toString();

		return "";
	}

	/**
	 * Empty, non-numeric or overflowing text caches 0, which getSumAssured then returns until the
	 * next edit.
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
	 * Unparseable text yields age 0.
	 */
	private int getParentAge() {
		String ageText = txtAge.getText().toString();
		int age = 0;
		if (ageText != "") {
			try {
				age = Integer.parseInt(txtAge.getText().toString());
			} catch (Exception e) {
			}
		}
		return age;
	}

	
	/**
	 * Non-numeric text yields 0.
	 */
	private int getBonus() {
		int bonus = 0;
		try {
			bonus = Integer.parseInt(txtBonus.getText().toString());
		} catch (Exception e) {

		}
		return bonus;
	}

	/**
	 * Non-numeric text yields 0.
	 */
	private int getFAB() {
		int fab = 0;
		try {
			fab = Integer.parseInt(txtFab.getText().toString());
		} catch (Exception e) {
		}
		return fab;
	}

	private int getPpt() {
		return Integer.parseInt(spinnerPPT.getSelectedItem().toString());
	}

	private int getTerm() {
		return Integer.parseInt(spinnerTerm.getSelectedItem().toString());
	}

	/********************** Listener Methods ************************/
	@Override
	public void onClick(View v) {
		// If the sum field holds focus, it is validated first, because goBack checks
		// isSAValidated.
		if (v.getId() == btnBack.getId()) {
			if (focusedView != null && focusedView.getId() == txtSumAssured.getId()) {
				validateSumAssured();
			}
			goBack();

		} else if (v.getId() == chkContinuation.getId()) {
			// The model's continuation flag mirrors the checkbox after each click.
			if (chkContinuation.isChecked()) {
				planModel.setAdvPreContinuation(true);

			} else {
				planModel.setAdvPreContinuation(false);
			}
		}

	}

	@Override
	public void onItemSelected(AdapterView<?> spinner, View view, int position,
			long id) {

		// Mode change: update the instalment fraction and rebuild the term list for the new mode.
		if (spinner.getId() == spinnerMode.getId()) {
			mode = getMode();
			planModel.setMode(mode);
			if (oldMode != mode) {
				setModeYears();
				oldMode = mode;
				initTermSpinner();
			}

		} else if (spinner.getId() == spinnerTerm.getId()) {
			// Term change: rebuild the PPT list, zero the bonus and recompute FAB for the new
			// term.
			term = getTerm();
			planModel.setTerm(term);
			initPPTSpinner();
			setBonusValue();
			setFABValue();
			// oldTerm is updated here but not otherwise read in this class.
			if (oldTerm != term) {
				oldTerm = term;
			}

		} else if (spinner.getId() == spinnerAge.getId()) {
			planModel.setAge(getAge());
			initTermSpinner();
			// PWB is available only for child ages under 13: age 12 enables it, and age 13 resets
			// and disables it.
			if (getAge() < 13) {
				enableDisablePWB(true);
			}
			else {
				enableDisablePWB(false);
			}
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Losing focus validates the sum; gaining focus records the field so onClick and goBack can
	 * find it.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v.getId() == txtSumAssured.getId()) {
			if (!hasFocus) {
				validateSumAssured();
			} else if (hasFocus) {
				focusedView = txtSumAssured;
			}
		}
	}

	/**
	 * Returning false leaves touch events unconsumed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	/**
	 * Fixed tax value copied into BIMData.
	 */
	public int getTax() {
		return 10;
	}


	/**
	 * Returning false lets the default editor action run.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}

}
