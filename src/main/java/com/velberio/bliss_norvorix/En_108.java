/*
 * Runs the entry form for plan 108: it collects age, term, premium paying term, mode and several
 * rider sums, checks them through a PlanValidator, and hands the results back to the calling
 * activity. Every part shares one PlanModel. The validator records its verdicts there as flags,
 * the text watchers clear those flags on edits, and goBack reads them. onCreate must build the
 * PlanModel, defaults, validator and calculator before wiring the views. Spinner selections and
 * focus loss drive validation, and goBack packs a BIMData only when the sum assured, age and DAB
 * flags are set and both age and sum assured are non-zero.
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
 * The activity listens to its own spinners, focus changes and clicks, so each handler dispatches
 * on the id of the view that fired.
 */
public class En_108 extends Activity implements View.OnFocusChangeListener,
		AdapterView.OnItemSelectedListener, View.OnTouchListener,
		View.OnClickListener, TextView.OnEditorActionListener {

	private EditText txtSumDAB, txtBonus, txtSumTR, txtSumCIR,
			txtSumAssured, txtFab, txtName;
	private Spinner spinnerTerm, spinnerMode, spinnerAge, spinnerPPT,
			spinnerAPYear, spinnerPreCount, spinnerPWB;
	private Button btnBack;
	private CheckBox chkContinuation;
	private Bundle bundle;
	private String[] arrAge;
	private PlanValidator validator;
	private DefaultValues defVal_14;
	private PremiumCalculator premiumCalculator;
	TextView plan_tv;
	protected boolean isSumInitlized;

	/**
	 * setModeYears sets years and modeFactor together; for example, Quarterly gives 0.25 and 4.
	 */
	private int plan, term, modeFactor;
	private double years;
	private View focusedView;
	private String mode;
	/**
	 * sumAssured caches the parsed field and uses Long.MIN_VALUE to mean "not parsed yet". The
	 * old* fields hold the last accepted values, and -1 means nothing has been accepted yet.
	 */
	private long oldSumAssured = -1, sumAssured = Long.MIN_VALUE,
			oldSumDab = -1, oldSumTR = -1, oldSumCIR = -1;
	private PlanModel planModel;
	/**
	 * oldMode and oldTerm record the mode and term that were last applied.
	 */
	private String oldMode = "";
	private int oldTerm = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form);

		// The caller must supply this extra, because enableDisabeAge reads PLAN_ADDED from it
		// without a null check.
		bundle = getIntent().getBundleExtra("bundle");
		plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
		plan_tv.setText("108 (Jeevan Surabhi-25Year)");
		this.years = 1;
		this.modeFactor = 1;

		this.plan = 108;
		String dbPath = "/data/data/" + getPackageName() + "/databases/";
		// PlanModel is given the table names, the database directory and the plan number; the
		// defaults, validator and calculator below all share this same instance.
		planModel = new PlanModel("RATES", "CRITICAL", "TR", "CRITICAL_PWB",
				"SLRIDERMAS", "PLANS", "REBATE", dbPath, plan);

		defVal_14 = new ValuesPlan_14(getApplicationContext(), dbPath,
				planModel);

		validator = new PlanValidator(getApplicationContext(), planModel,
				defVal_14);
		premiumCalculator = new PremiumCalculator(getApplicationContext(),
				defVal_14, planModel, validator);

		// The order matters: the age adapter needs arrAge, the listeners need the views found in
		// initFields, and enableDisabeAge selects an age inside the adapter.
		initArrays();
		initFields();
		addListeners();
		enableDisabeAge(bundle);
	}

	private void initArrays() {
		int min = defVal_14.getAgeMin();
		int max = defVal_14.getAgeMax();

		// The range is inclusive, so a minimum of 18 and a maximum of 60 gives 43 entries; if the
		// maximum were below the minimum, the size would be negative and the allocation would
		// throw.
		arrAge = new String[max - min + 1];
		int j = 0;
		for (int i = min; i <= max; i++, j++)
			arrAge[j] = String.valueOf(i);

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
		// The PWB spinner starts disabled.
		spinnerPWB.setEnabled(false);

		ArrayAdapter<String> ages = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrAge);
		ages.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ArrayAdapter<String> modes = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, defVal_14.getPlanModes());
		modes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerAge.setAdapter(ages);
		spinnerMode.setAdapter(modes);
		txtName = (EditText) findViewById(R.id.name_etxt);

		txtSumAssured = (EditText) findViewById(R.id.sum_etxt);
		txtSumDAB = (EditText) findViewById(R.id.dab_etxt);
		txtSumDAB.setTextColor(Color.BLACK);
		txtSumCIR = (EditText) findViewById(R.id.cir_etxt);
		txtSumCIR.setTextColor(Color.BLACK);

		txtSumTR = (EditText) findViewById(R.id.tr_etxt);
		txtSumTR.setTextColor(Color.BLACK);

		txtBonus = (EditText) findViewById(R.id.bonus_etxt);
		// Bonus and FAB start at "0", so getBonus and getFAB return 0 until a term selection fills
		// them in.
		txtBonus.setText("0");
		txtFab = (EditText) findViewById(R.id.fab_etxt);
		txtFab.setText("0");

		// Because the checkbox cannot take focus, clicking it leaves focus where it was.
		chkContinuation.setFocusable(false);
		chkContinuation.setFocusableInTouchMode(false);

		btnBack = (Button) findViewById(R.id.button1);

	}

	private void addListeners() {
		// All four sum fields get watchers that clear their validated flags, but only the sum
		// assured and DAB fields get focus listeners.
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

	private void goBack() {
		// Clearing focus first fires onFocusChange with hasFocus false, so the field being edited
		// is validated before its flags are checked below.
		if (focusedView != null)
			focusedView.clearFocus();
		planModel.setPpt(getPpt());
		Intent i = new Intent();
		Bundle b = new Bundle();
		BIMData bim = new BIMData();

		if (planModel.isSAValidated() && planModel.isAgeValidated()
				&& planModel.isDABValidated()
				&& getAge() != 0 && getSumAssured() != 0) {

			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());
			// If the CIR sum is below the plan minimum, the calculator is reset before initBundle
			// reads its premiums.
			if (getCIRSum() < defVal_14.getCIRMin())
				premiumCalculator.resetPremiumCalculator();
			initBundle(bim);
			b.putSerializable("bim", bim);
			i.putExtra("bundle", b);
			// The data goes back under the "bundle" extra, with the serialized BIMData stored
			// under "bim"; the result code sent is RESULT_CANCELED.
			setResult(RESULT_CANCELED, i);
			finish();
		} else
			Toast.makeText(getApplicationContext(),
					"Some values are Invalid.Enter right values.",
					Toast.LENGTH_SHORT).show();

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
		// Rider and RWB premiums are added together before rounding, so 120.4 plus 30.3 gives
		// 150.7, which Math.round turns into 151.
		bim.setRiderPremium((int) (Math.round(premiumCalculator
				.getRiderPremium() + premiumCalculator.getPremiumRWB())));
		bim.setTotalPremium(premiumCalculator.getTotalPremium());
		bim.setAdvPreContinuation(planModel.isAdvPreContinuation());
		bim.setAdvPreYr(planModel.getAdvPreYear());
		bim.setAdvPreCount(planModel.getAdvPreCount());
		bim.setBonus(getBonus());
		bim.setFab(getFAB());
		bim.setSumDAB((int) planModel.getSumDAB());
		bim.setSumTR((int) planModel.getSumTR());
		// The tax value is set on BIMData statically rather than on this bim instance.
		BIMData.setTax(getTax());
		bim.setModeFactor(modeFactor);

		// Each rider premium goes through CustomMath.round with 0 places and is then cast to int.
		bim.setDabPremium((int) CustomMath.round(
				premiumCalculator.getPremiumDAB(), 0));
		bim.setCirPremium((int) CustomMath.round(
				premiumCalculator.getPremiumCIR(), 0));
		bim.setTrPremium((int) CustomMath.round(
				premiumCalculator.getPremiumTermRider(), 0));

	}

	private void initPPTSpinner() {
		// setPpt is called before getPpt so the list is rebuilt; this runs after onItemSelected
		// has stored the new term on the model.
		defVal_14.setPpt();
		String[] ppt = defVal_14.getPpt();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, ppt);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPPT.setAdapter(adapter);

	}

	private void initTermSpinner() {
		// The mode is pushed to the model before setTerms. Installing a new adapter makes the
		// spinner report a selection, which runs the term branch of onItemSelected.
		planModel.setMode(getMode()); // need to set mode here

		defVal_14.setTerms();
		String[] terms = defVal_14.getTerms();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, terms);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTerm.setAdapter(adapter);
	}

	/**
	 * If the mode matches none of these labels, years and modeFactor keep their previous values.
	 * Monthly ECS and SSS map to the same values as Monthly; Half Yearly gives 0.5 and 2.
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

	/**
	 * When a plan has already been added, the age and name from the bundle are shown and then
	 * locked. An exception is only printed, and the fields are still locked afterwards.
	 */
	private void enableDisabeAge(Bundle bundle) {

		boolean planAdded = bundle.getBoolean("PLAN_ADDED");
		if (planAdded) {
			try {
				int age = bundle.getInt("AGE");
				int position = ((ArrayAdapter<String>) spinnerAge
						.getAdapter()).getPosition(String.valueOf(age));
				spinnerAge.setSelection(position);

				txtName.setText(bundle.getString("NAME"));

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		spinnerAge.setEnabled(!planAdded);
		txtName.setEnabled(!planAdded);
		txtName.setFocusable(!planAdded);
		txtName.setFocusableInTouchMode(!planAdded);
	}

	private void enableDisableCIR(boolean enable) {

		// The CIR field stays disabled whatever is requested.
		txtSumCIR.setEnabled(false);
		txtSumCIR.setFocusable(false);
		txtSumCIR.setFocusableInTouchMode(false);
	}

	private void enableDisableTR(boolean enable) {

		// The TR field stays disabled whatever is requested.
		txtSumTR.setEnabled(false);
		txtSumTR.setFocusable(false);
		txtSumTR.setFocusableInTouchMode(false);
	}

	/**
	 * Enabled and focusable are set together, so a disabled DAB field cannot receive focus and
	 * trigger focus-loss validation.
	 */
	private void enableDisableDAB(boolean enable) {

		txtSumDAB.setEnabled(enable);
		txtSumDAB.setFocusable(enable);
		txtSumDAB.setFocusableInTouchMode(enable);
	}

	private void enableDisableAdvPre() {

		String mode = getMode();

		// This comparison is case-sensitive, unlike setModeYears, so only the exact upper-case
		// labels turn on the advance premium controls. Turning them on also resets the advance
		// count to 0.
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
		Calendar cal = GregorianCalendar.getInstance();
		// Calendar.MONTH counts from zero, hence the +1; no part of the date is zero-padded.
		return cal.get(Calendar.DATE) + "/"
				+ (cal.get(Calendar.MONTH) + 1 + "/" + cal.get(Calendar.YEAR));
	}

	/*
	 * Validator methods
	 */

	private void validateSumAssured() {

		long enteredSumAssured = getSumAssured();
		// Revalidation runs only when the value differs from the last accepted one and a term is
		// selected. An unchanged value just restores the flag, because the watcher cleared it on
		// any edit.
		if (oldSumAssured != enteredSumAssured) {
			if (spinnerTerm.getSelectedItem() != null) {
				validator.validateSumAssured(enteredSumAssured);
				if (!planModel.isSAValidated()) {
					// The focus request is posted so it runs after the current focus change has
					// finished, which returns the user to the rejected field.
					txtSumAssured.post(new Runnable() {
						public void run() {
							txtSumAssured.requestFocus();
						}
					});

				} else {

					if (getSumAssured() < defVal_14.getTRMin())
						enableDisableTR(false);
					enableDisableDAB(planModel.isEnableDAB());
					enableDisableTR(planModel.isEnableTR());
					enableDisableCIR(planModel.isEnableCIR());
					// On acceptance the rider fields are enabled or disabled from the model, their
					// flags are set to validated, the FAB is recomputed for the new sum, and the
					// sum is remembered.
					planModel.setFABColumn(enteredSumAssured);

					planModel.setDABValidated(true);
					planModel.setTRValidated(true);
					planModel.setCIRValidated(true);

					setFABValue();// setting FAB value
					oldSumAssured = enteredSumAssured;
				}

			}
		} else if (oldSumAssured == enteredSumAssured)
			planModel.setSAValidated(true);

	}

	private void setBonusValue() {
		// The bonus is reset before it is read, so the field shows a value for the current term.
		defVal_14.resetBonus();
		int bonusValue = defVal_14.getBonus();
		txtBonus.setText(String.valueOf(bonusValue));
	}

	private void setFABValue() {
		defVal_14.resetFab();
		int fabValue = defVal_14.getFab();
		txtFab.setText(String.valueOf(fabValue));
	}

	private void validateAge() {
		int age = getAge();
		validator.validateAge(age);
		enableDisableDAB(planModel.isEnableDAB());
		// Each rider flag is read and then written back unchanged after its field's enabled state
		// has been applied.
		boolean isValidated = planModel.isDABValidated();
		planModel.setDABValidated(isValidated);
		isValidated = planModel.isTRValidated();
		enableDisableTR(planModel.isEnableTR());
		planModel.setTRValidated(isValidated);
		isValidated = planModel.isCIRValidated();
		enableDisableCIR(planModel.isEnableCIR());
		planModel.setCIRValidated(isValidated);
	}

	private void validateCIR() {
		long sum_c = getCIRSum();
		validator.validateCIR(sum_c);
		if (!planModel.isCIRValidated()) {
			txtSumCIR.post(new Runnable() {
				public void run() {
					txtSumCIR.requestFocus();
				}
			});

		} else {

			if (oldSumCIR != sum_c && planModel.isCIRValidated()) {
				oldSumCIR = sum_c;

			}
		}

		// A zero CIR sets the PWB spinner back to its first entry whether or not validation
		// passed; the PWB branch of onItemSelected likewise refuses YES while CIR is zero.
		if (sum_c == 0) {
			spinnerPWB.setSelection(0);

		}

	}

	private void validateDAB() {
		long enteredSum = getDABSum();
		validator.validateDAB(enteredSum);
		if (!planModel.isDABValidated()) {
			txtSumDAB.post(new Runnable() {
				public void run() {
					txtSumDAB.requestFocus();
				}
			});

		} else {
			if (oldSumDab != enteredSum && planModel.isDABValidated()) {
				oldSumDab = enteredSum;
			}
		}
	}

	private void validateTR() {

		long trValue = getTRSum();
		validator.validateTR(trValue);
		if (!planModel.isTRValidated()) {
			txtSumTR.post(new Runnable() {
				public void run() {
					txtSumTR.requestFocus();
				}
			});

		} else {

			if (oldSumTR != trValue && planModel.isTRValidated()) {
				oldSumTR = trValue;

			}
		}

	}

	/*
	 * 
	 * Getter methods
	 */

	public int getPlan() {
		return plan;
	}

	public String getMode() {
		return spinnerMode.getSelectedItem().toString();
	}

	public int getAge() {
		// The age is parsed from the selected label, and the spinner only holds numeric strings
		// built in initArrays.
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}

	private String getName() {
		return txtName.getText() != null ? txtName.getText().toString() : "";
	}

	/**
	 * The cached value is reused until the watcher resets it. Unparsable text such as "abc" or an
	 * empty field is cached as 0.
	 */
	private long getSumAssured() {
		if (sumAssured != Long.MIN_VALUE)
			return sumAssured;
		try {
			sumAssured = Long.parseLong(txtSumAssured.getText().toString());

		} catch (Exception e) {
			sumAssured = 0;
		}
		return sumAssured;
	}

	private int getBonus() {
		// Empty or non-numeric text leaves 0; the same fallback holds for the FAB, DAB, TR and CIR
		// getters below.
		int sumBonus = 0;
		try {
			sumBonus = Integer.parseInt(txtBonus.getText().toString());
		} catch (Exception e) {
		}
		return sumBonus;

	}

	private int getFAB() {
		int sumFab = 0;
		try {
			sumFab = Integer.parseInt(txtFab.getText().toString());
		} catch (Exception e) {
		}
		return sumFab;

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
		return Integer.parseInt(spinnerPPT.getSelectedItem().toString());
	}

	private int getTerm() {
		return Integer.parseInt(spinnerTerm.getSelectedItem().toString());
	}

	/*
	 * 
	 * Setter Method
	 */
	private void setDABValue(String sum) {
		txtSumDAB.setText(sum);

	}

	private void setTRValue(String sum) {
		txtSumTR.setText(String.valueOf(0));
		planModel.setSumTR(0);
	}

	private void setCIRValue(String sum) {
		txtSumCIR.setText(String.valueOf(0));
		planModel.setSumCIR(0);

	}

	@Override
	public void onClick(View v) {
		// Clicks are dispatched by view id, and the checkbox copies its checked state into the
		// model.
		if (v.getId() == btnBack.getId())
			goBack();
		else {

			if (v.getId() == chkContinuation.getId()) {
				if (chkContinuation.isChecked())
					planModel.setAdvPreContinuation(true);
				else
					planModel.setAdvPreContinuation(false);
			}

		}
	}

	@Override
	public void onItemSelected(AdapterView<?> v, View arg1, int pos, long arg3) {
		if (v.getId() == spinnerMode.getId()) {

			mode = getMode();
			planModel.setMode(mode);
			// Mode-dependent setup waits until the term spinner has an item, because it relies on
			// a term being present.
			if (oldMode != mode && spinnerTerm.getSelectedItem() != null) {

				setModeYears();
				enableDisableAdvPre();
				oldMode = mode;
			}
		} else if (v.getId() == spinnerTerm.getId()) {
			/*
			 * check here if the term has changes
			 */
			term = getTerm();
			// The term is stored on the model before the PPT list, bonus and FAB are refreshed.
			planModel.setTerm(term);
			initPPTSpinner();
			setBonusValue();
			setFABValue();
			if (validator.isTRApplicable()) {
				enableDisableTR(true);
				txtSumAssured.clearFocus();
			} else {
				// Writing exactly "0" leaves the TR flag alone, because the watcher skips clearing
				// it for that text; the CIR branch below relies on the same rule.
				txtSumTR.setText("0");
				enableDisableTR(false);
			}
			if (validator.isCIRApplicable()) {
				enableDisableCIR(true);
			} else {
				txtSumCIR.setText("0");
				enableDisableCIR(false);
			}

			if (oldTerm != term) {

				oldTerm = term;
			}

		} else if (v.getId() == spinnerPWB.getId()) {
			boolean chkPWBSelected = false;
			if (spinnerPWB.getSelectedItem().toString()
					.equalsIgnoreCase("YES")) {
				if (getCIRSum() == 0)
					spinnerPWB.setSelection(0);
				else
					chkPWBSelected = true;

			}
			planModel.setChkPWBSelected(chkPWBSelected);
		} else if (v.getId() == spinnerAge.getId()) {
			// The age is validated before the term list is rebuilt, and rebuilding the list
			// cascades into the term branch.
			int age = getAge();
			planModel.setAge(age);
			validateAge();
			initTermSpinner();

		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v.getId() == txtSumAssured.getId()) {
			// The sum assured is validated on focus loss only once the age has passed validation.
			if (!hasFocus && planModel.isAgeValidated())
				validateSumAssured();
			else if (hasFocus)
				focusedView = txtSumAssured;
		} else if (v.getId() == txtSumDAB.getId()) {
			if (!hasFocus)
				validateDAB();
			else if (hasFocus) {
				// Gaining focus rewrites a validated DAB field from the model. Unless the value is
				// "0", that text change clears the DAB flag until the field loses focus and is
				// validated again.
				if (planModel.isDABValidated())
					setDABValue(String.valueOf(planModel.getSumDAB()));
				focusedView = txtSumDAB;
			}
		}

		else if (v.getId() == txtSumTR.getId()) {
			if (!hasFocus) {
				validateTR();
			} else if (hasFocus) {
				if (planModel.isTRValidated())
					setTRValue(String.valueOf(planModel.getSumTR()));
				focusedView = txtSumTR;
			}
		} else if (v.getId() == txtSumCIR.getId()) {
			if (!hasFocus) {
				validateCIR();
			} else if (hasFocus) {
				if (planModel.isCIRValidated())
					setCIRValue(String.valueOf(planModel.getSumCIR()));
				focusedView = txtSumCIR;
			}
		}
	}

	/**
	 * Any edit to a sum field marks it unvalidated. Text of exactly "0" leaves a rider's flag
	 * intact, so resetting a rider in code does not invalidate it.
	 */
	class MyTextWatcher implements TextWatcher {
		private View view;

		public MyTextWatcher(View view) {
			this.view = view;
		}

		public void afterTextChanged(Editable s) {

			if (view.getId() == txtSumAssured.getId()) {
				planModel.setSAValidated(false);
				// Resetting the sentinel forces getSumAssured to parse the new text.
				sumAssured = Long.MIN_VALUE;
				isSumInitlized = true;
			} else if (view.getId() == txtSumDAB.getId()) {
				if (!txtSumDAB.getText().toString().equals("0"))
					planModel.setDABValidated(false);
			} else if (view.getId() == txtSumTR.getId()) {
				if (!txtSumTR.getText().toString().equals("0"))
					planModel.setTRValidated(false);
			} else if (view.getId() == txtSumCIR.getId()) {

				if (!txtSumCIR.getText().toString().equals("0"))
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

	/**
	 * This fixed value is copied into BIMData by initBundle.
	 */
	public int getTax() {
		return 10;
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}

}
