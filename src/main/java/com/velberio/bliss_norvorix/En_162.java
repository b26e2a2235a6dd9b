/*
 * Drives the entry form for plan 162, with spinners for age, mode, term and premium paying term,
 * text fields for sum assured and three rider sums, and a Back button that returns the figures.
 * Selection and focus events push values into a shared PlanModel, ask PlanValidator to check them,
 * and switch rider fields on or off from the model's enable flags. DefaultValues supplies the
 * ranges and lists that fill the spinners. Text watchers clear a field's validated flag on each
 * edit, and losing focus validates it again. On Back, the values and PremiumCalculator results are
 * packed into a BIMData and returned only when every validated flag holds and age and sum assured
 * are non-zero.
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

public class En_162 extends Activity implements View.OnFocusChangeListener,
		AdapterView.OnItemSelectedListener, View.OnTouchListener,
		View.OnClickListener, TextView.OnEditorActionListener {

	/**
	 * Last sum assured that passed validation, or -1 until one has, so the first focus loss runs a
	 * real check for any ordinary amount.
	 */
	private long oldSumAssured = -1;
	private int oldTerm = -1;
	/**
	 * Mode for which the term list was last rebuilt; it stays empty until a mode is selected while
	 * the term spinner has an item.
	 */
	private String oldMode = "";
	private int term = 0;

	private PlanModel planModel;
	private DefaultValues defVal_14;
	private PlanValidator validator;
	private PremiumCalculator premiumCalculator;

	private Bundle bundle;

	private CheckBox chkContinuation;

	private Spinner spinnerAge, spinnerTerm, spinnerPPT, spinnerPreCount,
			spinnerMode, spinnerAPYear, spinnerPWB;

	private EditText txtName;
	private EditText txtSumAssured, txtSumDAB, txtSumTR, txtSumCIR, txtBonus,
			txtFab;

	private Button btnBack;

	private View focusedView;

	private String mode;

	/**
	 * Cached parse of the sum assured text; Long.MIN_VALUE marks it stale so getSumAssured parses
	 * again, and the text watcher sets it back to that marker on every edit.
	 */
	private long sumAssured = Long.MIN_VALUE;

	private String[] arrAge;

	protected boolean isSumInitlized;

	private long oldSumDab = -1;
	private long oldSumTR = -1;
	private long oldSumCIR = -1;

	/**
	 * Length of one instalment in years and instalments per year, always set together by
	 * setModeYears; e.g. Quarterly gives 0.25 and 4.
	 */
	private double years = 1;
	private int modeFactor = 1;

	private int plan;

	TextView plan_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form);

		bundle = getIntent().getBundleExtra("bundle");

		plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
		plan_tv.setText("162 (Jeevan Shree -I)");

		plan = 162;

		// Database folder in the app's private data directory; the same path is handed to both the
		// model and the default-value loader.
		String dbPath = "/data/data/" + getPackageName() + "/databases/";
		planModel = new PlanModel("RATES", "CRITICAL162", "TR162",
				"CRITICAL_PWB", "SLRIDERMAS", "PLANS", "REBATE", dbPath, plan);

		// Construction order matters: the validator needs the model and defaults, and the
		// calculator needs all three.
		defVal_14 = new ValuesPlan_14(getApplicationContext(), dbPath,
				planModel);

		validator = new PlanValidator(getApplicationContext(), planModel,
				defVal_14);

		premiumCalculator = new PremiumCalculator(getApplicationContext(),
				defVal_14, planModel, validator);

		// The age list must exist before initFields builds the age adapter from it, and the views
		// must be found before listeners attach and before enableDisabeAge selects an age.
		initArrays();
		initFields();

		addListeners();

		enableDisabeAge(bundle);

	}

	private void initArrays() {
		int i;
		int minAge = defVal_14.getAgeMin();
		int maxAge = defVal_14.getAgeMax();

		// One entry per whole age, both ends included; e.g. min 18 and max 60 gives 43 entries,
		// "18" to "60".
		arrAge = new String[maxAge - minAge + 1];

		// minAge itself serves as the loop counter while i tracks the array slot.
		for (i = 0; minAge <= maxAge; minAge++, i++)
			arrAge[i] = String.valueOf(minAge);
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

		// Only age and mode get adapters here; the term and PPT spinners stay empty until
		// initTermSpinner and initPPTSpinner fill them.
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrAge);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, defVal_14.getPlanModes());
		dataAdapter2
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerAge.setAdapter(dataAdapter);
		spinnerMode.setAdapter(dataAdapter2);

		txtName = (EditText) findViewById(R.id.name_etxt);

		txtSumAssured = (EditText) findViewById(R.id.sum_etxt);

		txtSumDAB = (EditText) findViewById(R.id.dab_etxt);
		txtSumDAB.setTextColor(Color.BLACK);

		txtSumCIR = (EditText) findViewById(R.id.cir_etxt);
		txtSumCIR.setTextColor(Color.BLACK);

		txtSumTR = (EditText) findViewById(R.id.tr_etxt);
		txtSumTR.setTextColor(Color.BLACK);

		txtBonus = (EditText) findViewById(R.id.bonus_etxt);
		// Bonus and FAB start at "0" so getBonus and getFAB return a number before a term
		// selection fills them.
		txtBonus.setText("0");

		txtFab = (EditText) findViewById(R.id.fab_etxt);
		txtFab.setText("0");

		// Because the checkbox cannot take focus, clicking it leaves focus where it is, so no sum
		// field's focus-loss validation fires.
		chkContinuation.setFocusable(false);
		chkContinuation.setFocusableInTouchMode(false);

		btnBack = (Button) findViewById(R.id.button1);

	}

	/**
	 * Edits only reset validated flags through the watchers; the actual validation runs on focus
	 * loss, and every spinner routes to onItemSelected.
	 */
	private void addListeners() {
		this.txtSumAssured.addTextChangedListener(new MyTextWatcher(
				txtSumAssured));
		this.txtSumDAB.addTextChangedListener(new MyTextWatcher(txtSumDAB));
		this.txtSumTR.addTextChangedListener(new MyTextWatcher(txtSumTR));
		this.txtSumCIR.addTextChangedListener(new MyTextWatcher(txtSumCIR));

		this.spinnerTerm.setOnItemSelectedListener(this);
		this.spinnerMode.setOnItemSelectedListener(this);
		this.spinnerAPYear.setOnItemSelectedListener(this);
		this.spinnerPreCount.setOnItemSelectedListener(this);
		this.spinnerPWB.setOnItemSelectedListener(this);
		this.spinnerAge.setOnItemSelectedListener(this);

		this.txtSumAssured.setOnFocusChangeListener(this);
		this.txtSumDAB.setOnFocusChangeListener(this);
		this.txtSumTR.setOnFocusChangeListener(this);
		this.txtSumCIR.setOnFocusChangeListener(this);

		btnBack.setOnClickListener(this);
		chkContinuation.setOnClickListener(this);
	}

	private void goBack() {
		// Clearing focus first fires onFocusChange for the field being edited, so its value is
		// validated before the flags below are read.
		if (focusedView != null)
			focusedView.clearFocus();
		// getPpt parses the selected PPT item, so a term must already have been chosen to fill the
		// PPT list.
		planModel.setPpt(getPpt());
		Intent returnIntent = new Intent();
		Bundle bundle = new Bundle();
		BIMData b = new BIMData();
		if (planModel.isSAValidated() && planModel.isAgeValidated()
				&& planModel.isDABValidated() && planModel.isTRValidated()
				&& planModel.isCIRValidated()
				&& getAge() != 0 && getSumAssured() != 0) {
			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());
			// When the CIR sum is below the plan minimum, the calculator is reset before
			// initBundle reads its premiums.
			if (getCIRSum() < defVal_14.getCIRMin())
				premiumCalculator.resetPremiumCalculator();

			initBundle(b);
			bundle.putSerializable("bim", b);
			returnIntent.putExtra("bundle", bundle);
			setResult(Activity.RESULT_CANCELED, returnIntent);
			finish();
		} else {
			Toast.makeText(getApplicationContext(),
					"Some values are Invalid.Enter right values.",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Copies form values and calculator results into the transfer object. The rider premium is the
	 * rider premium plus the RWB premium, rounded to the nearest whole number; e.g. 120.4 + 30.3 =
	 * 150.7 becomes 151.
	 */
	private void initBundle(BIMData b) {
		b.setName(getName());
		b.setStrDate(getDate());
		b.setAge(getAge());
		b.setPlan(getPlan());
		b.setTerm(getTerm());
		b.setPpt(getPpt());
		b.setMode(getMode());
		// The int cast keeps only the low 32 bits, so a sum above 2,147,483,647 would change
		// value; the rider sums below are narrowed the same way.
		b.setSumAssured((int) (getSumAssured()));
		b.setBasicPremium(premiumCalculator.getBasicPremium());
		b.setRiderPremium((int) Math.round(premiumCalculator
				.getRiderPremium()
				+ premiumCalculator.getPremiumRWB()));
		b.setTotalPremium(premiumCalculator.getTotalPremium());
		b.setAdvPreContinuation(planModel.isAdvPreContinuation());
		b.setAdvPreYr(planModel.getAdvPreYear());
		b.setAdvPreCount(planModel.getAdvPreCount());
		b.setBonus(getBonus());
		b.setFab(getFAB());
		b.setSumDAB((int) planModel.getSumDAB());
		b.setSumTR((int) planModel.getSumTR());
		// Called on the class rather than on this instance.
		BIMData.setTax(getTax());
		b.setModeFactor(modeFactor);
		b.setDabPremium((int) CustomMath
				.round(premiumCalculator.getPremiumDAB(), 0));
		b.setCirPremium((int) CustomMath.round(
				premiumCalculator.getPremiumCIR(), 0));
		b.setTrPremium((int) CustomMath.round(
				premiumCalculator.getPremiumTermRider(), 0));
	}

	private void initPPTSpinner() {
		// setPpt runs before getPpt so the returned list reflects the model state; onItemSelected
		// sets the term on the model just before calling this.
		defVal_14.setPpt();
		String[] arr = defVal_14.getPpt();
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arr);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerPPT.setAdapter(dataAdapter);
	}

	private void initTermSpinner() {
		// Mode is pushed into the model before setTerms so the term list is built for the current
		// mode. The new adapter resets the spinner's selection, which drives the term branch of
		// onItemSelected and refreshes PPT.
		planModel.setMode(getMode());
		defVal_14.setTerms();
		String[] arr = defVal_14.getTerms();

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arr);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerTerm.setAdapter(dataAdapter);

	}

	/**
	 * Maps the mode label, ignoring case, to instalment length and count; e.g. Half Yearly gives
	 * 0.5 and 2, while Monthly, Monthly ECS and SSS all give 1/12 and 12. An unmatched label keeps
	 * the previous values, which start at 1 and 1.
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
	 * When the caller reports a plan already added, age and name are restored from the extras, and
	 * both controls are then locked against change. Any exception while restoring is printed, and
	 * the locking still happens.
	 */
	private void enableDisabeAge(Bundle extras) {
		boolean b = extras.getBoolean("PLAN_ADDED");
		if (b) {
			try {
				int age = extras.getInt("AGE");
				ArrayAdapter<String> myAdap = (ArrayAdapter<String>) spinnerAge
						.getAdapter();
				int spinnerPosition = myAdap.getPosition(String.valueOf(age));
				// Selecting an age fires the age branch of onItemSelected, which validates it and
				// rebuilds the term list.
				spinnerAge.setSelection(spinnerPosition);
				txtName.setText(extras.getString("NAME"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		spinnerAge.setEnabled(!b);
		txtName.setEnabled(!b);
		txtName.setFocusable(!b);
		txtName.setFocusableInTouchMode(!b);

	}

	/**
	 * Enabled, focusable and touch-focusable are switched together, so a disabled field can
	 * neither be edited nor take focus and trigger validation.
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
	 * Advance-premium controls are enabled only for the exact upper-case labels YEARLY and HALF
	 * YEARLY. Enabling them also resets the advance premium count to 0, while disabling leaves the
	 * model's count unchanged.
	 */
	private void enableDisableAdvPre() {
		String mode = getMode();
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

	/*********************** getter ***************************/

	public String getDate() {
		// Day/month/year with no zero padding; Calendar months count from 0, so month index 2 with
		// day 5 gives "5/3/" followed by the year.
		Calendar c = GregorianCalendar.getInstance();
		return c.get(Calendar.DATE) + "/" + (c.get(Calendar.MONTH) + 1)
				+ "/" + c.get(Calendar.YEAR);
	}

	/********* validators ******************/
	private void validateSumAssured() {

		long SA = getSumAssured();

		// The validator runs only when the amount differs from the last accepted one and a term is
		// selected; an unchanged amount just restores the flag that the text watcher cleared.
		if (oldSumAssured != SA) {

			if (spinnerTerm.getSelectedItem() != null) {

				validator.validateSumAssured(SA);

				if (!planModel.isSAValidated()) {
					// Posting defers the focus request until the current focus change completes,
					// sending the user back to the rejected field.
					txtSumAssured.post(new Runnable() {
						public void run() {
							txtSumAssured.requestFocus();
						}
					});
				} else {
					if (getSumAssured() < defVal_14.getTRMin()) {
						enableDisableTR(false);
					}

					// The model's enable flags, applied here, decide the final state of each rider
					// field.
					enableDisableDAB(planModel.isEnableDAB());
					enableDisableTR(planModel.isEnableTR());
					enableDisableCIR(planModel.isEnableCIR());

					// The FAB column is set from the new sum before setFABValue resets and reads
					// the FAB figure from the defaults.
					planModel.setFABColumn(SA);
					// The enabled rider fields holding a sum are validated again for the new
					// amount; the other rider flags are set to validated.
					validator.recheckRiders(txtSumDAB.isEnabled() ? getDABSum() : 0,
							txtSumTR.isEnabled() ? getTRSum() : 0, txtSumCIR.isEnabled() ? getCIRSum() : 0);
					setFABValue();
					// Recorded only after success, so a rejected amount is checked again on the
					// next focus loss even if it is unchanged.
					oldSumAssured = SA;
				}
			}

		} else if (oldSumAssured == SA) {
			planModel.setSAValidated(true);
		}
	}

	/**
	 * Resets the default bonus and shows it; the field's text is what getBonus later parses.
	 */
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
		// The rider fields are switched from the enable flags that the age check leaves in the
		// model.
		validator.validateAge(getAge());

		enableDisableDAB(planModel.isEnableDAB());
		boolean b = planModel.isDABValidated();
		planModel.setDABValidated(b);

		b = planModel.isTRValidated();
		enableDisableTR(planModel.isEnableTR());
		planModel.setTRValidated(b);

		b = planModel.isCIRValidated();
		enableDisableCIR(planModel.isEnableCIR());
		planModel.setCIRValidated(b);
	}

	private void validateCIR() {

		long SumCIR = getCIRSum();

		// As with DAB and TR, failure posts a focus request back to the field, and success records
		// the accepted amount.
		validator.validateCIR(SumCIR);
		if (!planModel.isCIRValidated()) {
			this.txtSumCIR.post(new Runnable() {
				public void run() {
					txtSumCIR.requestFocus();
				}
			});
		} else if (oldSumCIR != SumCIR && planModel.isCIRValidated()) {
			oldSumCIR = SumCIR;
		}

		// A zero CIR sum forces the PWB spinner to its first item, matching the PWB branch of
		// onItemSelected, which accepts YES only with a non-zero CIR sum.
		if (SumCIR == 0) {
			spinnerPWB.setSelection(0);
		}
	}

	private void validateDAB() {

		long SumDAB = getDABSum();
		validator.validateDAB(SumDAB);

		if (!planModel.isDABValidated()) {
			this.txtSumDAB.post(new Runnable() {
				public void run() {
					txtSumDAB.requestFocus();
				}
			});
		} else if (oldSumDab != SumDAB && planModel.isDABValidated()) {
			oldSumDab = SumDAB;
		}
	}

	private void validateTR() {

		long SumTR = getTRSum();
		validator.validateTR(SumTR);
		if (!planModel.isTRValidated()) {
			this.txtSumTR.post(new Runnable() {
				public void run() {
					txtSumTR.requestFocus();
				}
			});
		} else if (oldSumTR != SumTR && planModel.isTRValidated()) {
			oldSumTR = SumTR;
		}
	}

	public int getPlan() {
		return plan;
	}

	public String getMode() {
		return spinnerMode.getSelectedItem().toString();
	}

	public int getAge() {
		// Age items are the numeric strings built in initArrays, so parsing succeeds whenever an
		// item is selected.
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}

	private String getName() {
		if (txtName.getText() != null) {
			return txtName.getText().toString();
		} else
			return "";
	}

	private long getSumAssured() {
		// Parses only when stale. Blank or non-numeric text caches 0 until the next edit; e.g.
		// "250000" is parsed once and then reused.
		if (sumAssured == Long.MIN_VALUE) {
			try {
				sumAssured = Long.parseLong(txtSumAssured.getText().toString());
			} catch (Exception e) {
				sumAssured = 0;
			}
		}
		return sumAssured;
	}

	private int getBonus() {
		// Blank or non-numeric text yields 0; the FAB and rider sum getters follow the same rule.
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

		long sum = 0;

		try {
			sum = Long.parseLong(txtSumDAB.getText().toString());
		} catch (Exception e) {
		}
		return sum;

	}

	private long getTRSum() {

		long sum = 0;

		try {
			sum = Long.parseLong(txtSumTR.getText().toString());
		} catch (Exception e) {
		}
		return sum;

	}

	private long getCIRSum() {

		long sum = 0;
		try {
			sum = Long.parseLong(txtSumCIR.getText().toString());
		} catch (Exception e) {
		}
		return sum;
	}

	private int getPpt() {
		// Needs a selected PPT item, and the PPT list is filled only after a term is selected.
		return Integer.parseInt(spinnerPPT.getSelectedItem().toString());
	}

	private int getTerm() {
		return Integer.parseInt(spinnerTerm.getSelectedItem().toString());
	}

	private void setDABValue(String val) {
		txtSumDAB.setText(val);
	}

	private void setTRValue(String val) {
		txtSumTR.setText(val);
	}

	private void setCIRValue(String val) {
		txtSumCIR.setText(val);
	}

	public int getTax() {
		// Fixed figure handed to BIMData in initBundle.
		return 10;
	}

	/************** Overriden Methods *********************************/

	@Override
	public void onClick(View v) {

		// Back runs the validation and return path; each checkbox click copies its checked state
		// into the model.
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
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		// Until the term spinner has items, a mode change only updates the model; after that it
		// also refreshes years, the advance-premium controls and the term list.
		if (parent.getId() == spinnerMode.getId()) {

			mode = getMode();
			planModel.setMode(mode);
			if (oldMode != mode) {
				if (spinnerTerm.getSelectedItem() != null) {
					setModeYears();
					enableDisableAdvPre();
					initTermSpinner();
					oldMode = mode;
				}
			}

		} else if (parent.getId() == spinnerTerm.getId()) {
			// A term change refreshes the PPT list, bonus and FAB, then enables TR and CIR only if
			// the validator allows them for the current model.
			term = getTerm();
			planModel.setTerm(term);
			initPPTSpinner();

			setBonusValue();
			setFABValue();

			if (validator.isTRApplicable()) {
				enableDisableTR(true);
				txtSumAssured.clearFocus();
			} else {
				// Writing "0" does not clear the rider's validated flag, because the watcher
				// ignores exactly "0".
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

		} else if (parent.getId() == spinnerPWB.getId()) {
			boolean isPWB = false;
			// YES is accepted only when a CIR sum is present; otherwise the spinner goes back to
			// its first item and the model records no PWB.
			if (spinnerPWB.getSelectedItem().toString()
					.equalsIgnoreCase("YES")) {
				if (getCIRSum() == 0)
					spinnerPWB.setSelection(0);
				else
					isPWB = true;
			}
			planModel.setChkPWBSelected(isPWB);

		} else if (parent.getId() == spinnerAge.getId()) {

			// Age goes to the model before validation, then the term list is rebuilt for it.
			planModel.setAge(getAge());
			validateAge();
			initTermSpinner();

		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		// Sum assured is validated on focus loss only once the age has passed, while each rider
		// field validates on every focus loss. On gaining focus, a validated rider is refilled
		// from the model, and the view is remembered so that goBack can clear it.
		if (v.getId() == txtSumAssured.getId()) {
			if (hasFocus == false && planModel.isAgeValidated()) {
				validateSumAssured();
			} else if (hasFocus) {
				focusedView = txtSumAssured;
			}

		} else if (v.getId() == txtSumDAB.getId()) {
			if (hasFocus == false) {
				validateDAB();
			} else if (hasFocus) {
				if (planModel.isDABValidated()) {
					setDABValue(String.valueOf(planModel.getSumDAB()));
				}
				focusedView = txtSumDAB;
			}
		} else if (v.getId() == txtSumTR.getId()) {
			if (hasFocus == false) {
				validateTR();
			} else if (hasFocus) {
				if (planModel.isTRValidated()) {
					setTRValue(String.valueOf(planModel.getSumTR()));
				}
				focusedView = txtSumTR;
			}
		} else if (v.getId() == txtSumCIR.getId()) {
			if (hasFocus == false) {
				validateCIR();
			} else if (hasFocus) {
				if (planModel.isCIRValidated()) {
					setCIRValue(String.valueOf(planModel.getSumCIR()));
				}
				focusedView = txtSumCIR;
			}
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returning false leaves the event to default handling.
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	/**
	 * One watcher per field; v tells afterTextChanged which field changed.
	 */
	class MyTextWatcher implements TextWatcher {

		private View v;

		public MyTextWatcher(View v) {
			super();
			this.v = v;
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
			// An edit to sum assured clears both its flag and the cached parse. A rider edit
			// clears its flag unless the text is exactly "0", and validation on focus loss sets
			// the flags again.
			if (v.getId() == txtSumAssured.getId()) {
				planModel.setSAValidated(false);
				sumAssured = Long.MIN_VALUE;
				isSumInitlized = true;
			} else if (v.getId() == txtSumDAB.getId()) {
				if (!txtSumDAB.getText().toString().equals("0")) {
					planModel.setDABValidated(false);
				}
			} else if (v.getId() == txtSumTR.getId()) {
				if (!txtSumTR.getText().toString().equals("0")) {
					planModel.setTRValidated(false);
				}
			} else if (v.getId() == txtSumCIR.getId()) {
				if (!txtSumCIR.getText().toString().equals("0")) {
					planModel.setCIRValidated(false);
				}
			}
		}
	}
}
