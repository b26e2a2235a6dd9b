/*
 * Runs an Android input screen for plan 5. It collects age, term, premium paying term, mode, sum
 * assured and the DAB, TR and CIR sums, and feeds them to a PlanModel, a PlanValidator and a
 * PremiumCalculator. Those three are built over the app's databases directory. Spinner selections
 * push values into the model and rebuild the spinners that depend on them: age rebuilds the term
 * list, and term rebuilds the ppt list. Losing focus on a sum field runs its validation, and text
 * watchers clear a field's validated flag whenever it is edited. The back button checks the
 * model's flags, packs the results into a BIMData inside a Bundle, sets the result and finishes.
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
 * The activity is the only listener for its own views, so each handler tells sources apart by
 * comparing view ids.
 */
public class En_5 extends Activity implements View.OnFocusChangeListener,
		AdapterView.OnItemSelectedListener, View.OnTouchListener,
		View.OnClickListener, TextView.OnEditorActionListener {
	// Spinner
	private Spinner spinnerMode, spinnerAge, spinnerPWB, spinnerAPYear,
			spinnerTerm, spinnerPPT, spinnerPreCount;
	private TextView plan_tv;

	/**
	 * Fixed to 5 in onCreate, passed to PlanModel and copied into BIMData by getPlan.
	 */
	private int plan;
	/**
	 * Fraction of a year per installment, set by setModeYears and pushed to the model; Quarterly
	 * gives 0.25.
	 */
	private double years;
	/**
	 * Installments per year, always paired with years (1, 2, 4 or 12); copied into BIMData.
	 */
	private int modeFactor;
	// CheckBox
	private CheckBox chkContinuation;
	// DefaultValuesPlan
	private DefaultValues defVal_14;
	private PlanModel planModel;

	/**
	 * The last sum field that gained focus; goBack clears its focus so that field's focus-loss
	 * validation runs before the flags are checked.
	 */
	private View focusedView;
	private Button btnBack;
	private PremiumCalculator premiumCalculator;
	private PlanValidator validator;

	private EditText txtSumDAB, txtSumAssured, txtSumTR, txtSumCIR, txtBonus,
			txtFab, txtName;

	private String mode, oldMode;
	/**
	 * sumAssured caches the parsed text field and is reset to Long.MIN_VALUE on every edit; the
	 * old* values start at -1 so the first comparison always differs.
	 */
	private long sumAssured, oldSumAssured, oldSumDab, oldSumCIR, oldSumTR;
	private int term, oldTerm;
	/**
	 * Age labels from the defaults' minimum to maximum age, inclusive, used as the age spinner's
	 * items.
	 */
	private String[] arrAge;

	private Bundle bundle;
	protected boolean isSumInitlized;

	/**
	 * Sentinels make every validate method treat the first entered value as a change.
	 */
	public En_5() {
		super();
		this.oldSumAssured = -1L;
		this.years = 1;
		this.modeFactor = 1;
		this.oldTerm = -1;
		this.term = 0;
		this.oldSumDab = -1L;
		this.oldSumTR = -1L;
		this.oldSumCIR = -1L;
		this.oldMode = "";
		// Long.MIN_VALUE marks the sum assured as not yet parsed
		sumAssured = Long.MIN_VALUE;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form);

		// Carries PLAN_ADDED, AGE and NAME, which enableDisabeAge reads.
		bundle = getIntent().getBundleExtra("bundle");

		plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
		plan_tv.setText("5 (LTD. Payment Whole Life With Profit)");
		plan = 5;
		// The rate tables are read from the app's own databases folder, built from the package
		// name.
		String DBPath = "/data/data/" + this.getPackageName() + "/databases/";
		planModel = new PlanModel("RATES", "CRITICAL", "TR", "CRITICAL_PWB",
				"SLRIDERMAS", "PLANS", "REBATE", DBPath, plan);
		// Construction order matters: the defaults need the model, the validator needs both, and
		// the calculator needs all three.
		this.defVal_14 = new ValuesPlan_14(this.getApplicationContext(),
				DBPath, this.planModel);
		this.validator = new PlanValidator(this.getApplicationContext(),
				planModel, defVal_14);
		this.premiumCalculator = new PremiumCalculator(
				getApplicationContext(), this.defVal_14, planModel,
				this.validator);

		// Setting Data to the Spinner.

		this.initArrays();
		// initFields builds the age adapter from arrAge, so initArrays must run first.
		this.initFields();
		this.addListeners();
		// Runs after the listeners are attached, so its age setSelection reaches onItemSelected,
		// which sets the model age and builds the term list.
		this.enableDisabeAge(bundle);

	}

	/**
	 * Initializing Arrays arrAge of Strings.
	 * */
	private void initArrays() {
		// Fills one label per age, with i as the index and ageMin as the value; for example,
		// minimum 18 and maximum 20 give {"18","19","20"}. A maximum more than one below the
		// minimum gives a negative size and throws.
		int ageMin = this.defVal_14.getAgeMin(), ageMax = this.defVal_14
				.getAgeMax();
		this.arrAge = new String[ageMax - ageMin + 1];
		for (int i = 0; ageMin <= ageMax; i++, ageMin++)
			this.arrAge[i] = String.valueOf(ageMin);
	}

	/**
	 * Initializing Fields
	 */
	private void initFields() {

		// CheckBox
		this.chkContinuation = (CheckBox) findViewById(R.id.conti_cb);

		// Only the age and mode spinners get adapters here; term gets one when an age is selected,
		// and ppt when a term is selected.
		ArrayAdapter<String> adapter;
		this.spinnerAge = (Spinner) findViewById(R.id.age_spinner);
		this.spinnerTerm = (Spinner) findViewById(R.id.term_spinner);
		this.spinnerPPT = (Spinner) findViewById(R.id.ppt_spinner);
		this.spinnerPreCount = (Spinner) findViewById(R.id.nop_spin);
		this.spinnerMode = (Spinner) findViewById(R.id.mode_spinner);
		this.spinnerAPYear = (Spinner) findViewById(R.id.year_spin);
		this.spinnerPWB = (Spinner) findViewById(R.id.pwb_cir_spinner);

		// Creating adapter for spinner
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, this.arrAge);
		// Drop down layout style - list view with radio button
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item,
				this.defVal_14.getPlanModes());
		// Drop down layout style - list view with radio button
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// attaching data adapter to spinner
		this.spinnerAge.setAdapter(adapter);
		this.spinnerMode.setAdapter(adapter1);
		// EditText

		this.txtName = (EditText) findViewById(R.id.name_etxt);
		this.txtSumAssured = (EditText) findViewById(R.id.sum_etxt);
		this.txtSumDAB = (EditText) findViewById(R.id.dab_etxt);
		this.txtSumDAB.setTextColor(Color.BLACK);
		this.txtSumCIR = (EditText) findViewById(R.id.cir_etxt);
		this.txtSumCIR.setTextColor(Color.BLACK);
		this.txtSumTR = (EditText) findViewById(R.id.tr_etxt);
		this.txtSumTR.setTextColor(Color.BLACK);
		this.txtBonus = (EditText) findViewById(R.id.bonus_etxt);
		// Bonus and FAB show "0" until the term branch calls setBonusValue and setFABValue.
		this.txtBonus.setText("0");
		this.txtFab = (EditText) findViewById(R.id.fab_etxt);
		this.txtFab.setText("0");

		// A non-focusable checkbox leaves focus on the current sum field when tapped.
		this.chkContinuation.setFocusable(false);
		this.chkContinuation.setFocusableInTouchMode(false);

		this.btnBack = (Button) findViewById(R.id.button1);
	}

	/**
	 * Attaching Listeners
	 */
	private void addListeners() {

		// Each watcher keeps its own field so afterTextChanged knows which validated flag to
		// clear.
		txtSumAssured.addTextChangedListener(new MyTextWatcher(txtSumAssured));
		txtSumDAB.addTextChangedListener(new MyTextWatcher(txtSumDAB));
		txtSumTR.addTextChangedListener(new MyTextWatcher(txtSumTR));
		txtSumCIR.addTextChangedListener(new MyTextWatcher(txtSumCIR));

		this.spinnerTerm.setOnItemSelectedListener(this);

		this.spinnerMode.setOnItemSelectedListener(this);

		this.spinnerAPYear.setOnItemSelectedListener(this);

		this.spinnerPreCount.setOnItemSelectedListener(this);

		this.spinnerPWB.setOnItemSelectedListener(this);

		this.spinnerAge.setOnItemSelectedListener(this);

		// Validation of these sums happens on focus loss, not on each keystroke.
		this.txtSumAssured.setOnFocusChangeListener(this);
		this.txtSumDAB.setOnFocusChangeListener(this);
		this.txtSumTR.setOnFocusChangeListener(this);
		this.txtSumCIR.setOnFocusChangeListener(this);
		this.btnBack.setOnClickListener(this);
		this.chkContinuation.setOnClickListener(this);
	}

	/**
	 * GO BACK
	 * */
	private void goBack() {

		// clearFocus fires onFocusChange(false) for that field, validating its pending text.
		if (this.focusedView != null) {
			this.focusedView.clearFocus();
		}
		this.planModel.setPpt(this.getPpt());
		this.planModel.setTerm(this.getPpt());
		Intent intent = new Intent();
		Bundle bundle = new Bundle();

		BIMData bim = new BIMData();
		// Proceeds only when both the sum assured and the age are flagged valid and both are
		// nonzero; an empty or unparsable sum reads as 0, so it shows the toast and the screen
		// stays open.
		if (!(((this.planModel.isSAValidated() && this.planModel
				.isAgeValidated()) && this.getAge() != 0) && this
				.getSumAssured() != 0)) {
			Toast.makeText(getApplicationContext(),
					"Some values are Invalid.Enter right values.",
					Toast.LENGTH_SHORT).show();
		} else {
			this.planModel.setSumDAB(getDABSum());
			this.planModel.setSumCIR(getCIRSum());
			this.planModel.setSumTR(getTRSum());

			// A CIR sum below the minimum resets the calculator before initBundle reads its
			// premiums.
			if (getCIRSum() < defVal_14.getCIRMin()) {
				this.premiumCalculator.resetPremiumCalculator();

			}

			initBundle(bim);

			bundle.putSerializable("bim", bim);
			intent.putExtra("bundle", bundle);
			// The caller receives the BIMData under "bim" inside the "bundle" extra, with result
			// code RESULT_CANCELED.
			setResult(Activity.RESULT_CANCELED, intent);
			finish();
		}

	}

	/**
	 * Gathers screen values, calculator premiums, the model's advance-premium settings and the
	 * defaults' rider age limits into one BIMData.
	 */
	private void initBundle(BIMData bim) {

		bim.setName(this.getName());
		bim.setStrDate(this.getDate());
		bim.setAge(this.getAge());
		bim.setPlan(this.getPlan());
		bim.setTerm(this.getTerm());
		bim.setPpt(this.getPpt());
		bim.setMode(this.getMode());
		// The long is narrowed to int, so sums beyond int range wrap.
		bim.setSumAssured((int) this.getSumAssured());
		bim.setBasicPremium(this.premiumCalculator.getBasicPremium());
		// Rider and RWB premiums are added and then rounded: 120.4 + 30.3 = 150.7 becomes 151.
		bim.setRiderPremium((int) Math.round(this.premiumCalculator
				.getRiderPremium() + this.premiumCalculator.getPremiumRWB()));
		bim.setTotalPremium(this.premiumCalculator.getTotalPremium());
		bim.setAdvPreContinuation(this.planModel.isAdvPreContinuation());
		bim.setAdvPreYr(this.planModel.getAdvPreYear());
		bim.setAdvPreCount(this.planModel.getAdvPreCount());
		bim.setBonus(defVal_14.getBonus());
		bim.setFab(defVal_14.getFab());
		bim.setSumDAB((int) this.planModel.getSumDAB());
		bim.setSumTR((int) this.planModel.getSumTR());
		// setTax is called on the class, not on this instance.
		BIMData.setTax(this.getTax());
		bim.setModeFactor(this.modeFactor);
		bim.setDabAgeMax(defVal_14.getDABAgeMax());
		bim.setDabAgeMin(defVal_14.getDABAgeMin());
		bim.setCirAgeMax(defVal_14.getCIRAgeMax());
		bim.setCirAgeMin(defVal_14.getCIRAgeMin());
		bim.setTrAgeMax(defVal_14.getTRAgeMax());
		bim.setTrAgeMin(defVal_14.getTRAgeMin());
		bim.setDabPremium((int) CustomMath.round(
				premiumCalculator.getPremiumDAB(), 0));
		bim.setCirPremium((int) CustomMath.round(
				premiumCalculator.getPremiumCIR(), 0));
		bim.setTrPremium((int) CustomMath.round(
				premiumCalculator.getPremiumTermRider(), 0));
	}

	/**
	 * Initializing Policy Paying Term Spinner. Tagged as[ID = ppt_spinner]
	 * */

	private void initPPTSpinner() {
		// The defaults recompute their ppt list first and then it is read; this runs on each term
		// selection.
		this.defVal_14.setPpt();
		String[] ppt = this.defVal_14.getPpt();
		ArrayAdapter<String> pptAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, ppt);
		// Drop down layout style - list view with radio button
		pptAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.spinnerPPT.setAdapter(pptAdapter);

	}

	/**
	 * Initializing Term Spinner. Tagged as[ID = term_spinner]
	 * */

	private void initTermSpinner() {

		// The term list is recomputed by the defaults after the new age is set on the model.
		this.defVal_14.setTerms();
		String[] term = this.defVal_14.getTerms();
		ArrayAdapter<String> termAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, term);
		// Drop down layout style - list view with radio button
		termAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.spinnerTerm.setAdapter(termAdapter);
	}

	/**
	 * Maps the selected mode label to years and modeFactor; Half Yearly gives 0.5 and 2. Monthly,
	 * Monthly ECS and SSS all give 1/12 and 12. An unmatched label keeps the previous pair, which
	 * is still sent to the model.
	 */
	private void setModeYears() {

		String mode = this.spinnerMode.getSelectedItem().toString();
		if (mode.equalsIgnoreCase("Yearly")) {
			this.years = 1;
			this.modeFactor = 1;
		}

		else if (mode.equalsIgnoreCase("Half Yearly")) {
			this.years = 0.5;
			this.modeFactor = 2;
		}

		else if (mode.equalsIgnoreCase("Quarterly")) {
			this.years = 0.25;
			this.modeFactor = 4;
		}

		else if (mode.equalsIgnoreCase("Monthly")) {
			this.years = 0.08333333333333333;
			this.modeFactor = 12;
		}

		else if (mode.equalsIgnoreCase("Monthly ECS")) {
			this.years = 0.08333333333333333;
			this.modeFactor = 12;
		}

		else if (mode.equalsIgnoreCase("SSS")) {
			this.years = 0.08333333333333333;
			this.modeFactor = 12;
		}

		planModel.setModeYears(this.years);
	}

	/**
	 * When PLAN_ADDED is true, the earlier age and name are restored and both fields are locked;
	 * otherwise both stay editable. Any exception while restoring is printed, and the locking
	 * below still runs.
	 */
	private void enableDisabeAge(Bundle bundle) {

		boolean isPlanAdded = bundle.getBoolean("PLAN_ADDED");
		if (isPlanAdded) {
			try {
				int age = bundle.getInt("AGE");
				ArrayAdapter<String> arrayAdapter = (ArrayAdapter<String>) this.spinnerAge
						.getAdapter();
				// getPosition matches the age by its string label, the same form initArrays used.
				int position = arrayAdapter.getPosition(String.valueOf(age));
				this.spinnerAge.setSelection(position);
				this.txtName.setText(bundle.getString("NAME"));
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		this.spinnerAge.setEnabled(!isPlanAdded);
		this.txtName.setEnabled(!isPlanAdded);
		this.txtName.setFocusable(!isPlanAdded);
		this.txtName.setFocusableInTouchMode(!isPlanAdded);

	}

	/**
	 * Focusability follows the enabled state so a disabled field cannot take focus.
	 */
	private void enableDisableCIR(boolean isEnable) {

		this.txtSumCIR.setEnabled(isEnable);
		this.txtSumCIR.setFocusable(isEnable);
		this.txtSumCIR.setFocusableInTouchMode(isEnable);
	}

	private void enableDisableTR(boolean isEnable) {
		this.txtSumTR.setEnabled(isEnable);
		this.txtSumTR.setFocusable(isEnable);
		this.txtSumTR.setFocusableInTouchMode(isEnable);
	}

	private void enableDisableDAB(boolean isEnable) {
		this.txtSumDAB.setEnabled(isEnable);
		this.txtSumDAB.setFocusable(isEnable);
		this.txtSumDAB.setFocusableInTouchMode(isEnable);

	}

	/**
	 * Calendar months are zero-based, hence the +1; there is no zero padding, so the fifth of
	 * March gives "5/3/" followed by the year.
	 */
	public String getDate() {
		Calendar calendar;
		calendar = GregorianCalendar.getInstance();
		return (calendar.get(Calendar.DAY_OF_MONTH) + "/"
				+ (calendar.get(Calendar.MONTH) + 1) + "/" + calendar
				.get(Calendar.YEAR));
	}

	/**
	 * Validating Text fields data present with the Fields.
	 * */
	private void validateSumAssured() {

		// Runs the validator only when the value changed and a term is selected. On failure it
		// returns focus to the field. On success it updates rider enablement, sets the FAB column,
		// marks all three riders valid, refreshes FAB and records the value. An unchanged value
		// skips revalidation but restores the flag the watcher cleared on edit.
		long sumAssured = this.getSumAssured();

		if ((oldSumAssured != sumAssured)
				&& this.spinnerTerm.getSelectedItem() != null) {
			this.validator.validateSumAssured(sumAssured);

			if (!planModel.isSAValidated()) {
				// post defers the request until the current focus change has finished, so the move
				// to the next field does not override it.
				this.txtSumAssured.post(new Runnable() {
					public void run() {
						txtSumAssured.requestFocus();
					}
				});
			} else {
				if (getSumAssured() < defVal_14.getTRMin()) {
					this.enableDisableTR(false);
				}

				this.enableDisableDAB(planModel.isEnableDAB());
				this.enableDisableTR(planModel.isEnableTR());
				this.enableDisableCIR(planModel.isEnableCIR());

				this.planModel.setFABColumn(sumAssured);
				this.planModel.setDABValidated(true);
				this.planModel.setTRValidated(true);
				this.planModel.setCIRValidated(true);
				this.setFABValue();
				oldSumAssured = sumAssured;

			}
		} else if (oldSumAssured == sumAssured) {
			this.planModel.setSAValidated(true);

		}

	}

	/**
	 * The defaults recompute the bonus before it is read and shown.
	 */
	private void setBonusValue() {
		this.defVal_14.resetBonus();
		int bonus = defVal_14.getBonus();
		this.txtBonus.setText(String.valueOf(bonus));
	}

	private void setFABValue() {
		this.defVal_14.resetFab();
		int fab = defVal_14.getFab();
		this.txtFab.setText(String.valueOf(fab));
	}

	/**
	 * The validator sets the age and rider flags in the model, and each rider field is then
	 * enabled or disabled from the model.
	 */
	private void validateAge() {

		this.validator.validateAge(this.getAge());

		this.enableDisableDAB(planModel.isEnableDAB());
		boolean flag = planModel.isDABValidated();

		this.planModel.setDABValidated(flag);

		flag = planModel.isTRValidated();
		this.enableDisableTR(planModel.isEnableTR());
		this.planModel.setTRValidated(flag);

		flag = planModel.isCIRValidated();
		this.enableDisableCIR(planModel.isEnableCIR());
		this.planModel.setCIRValidated(flag);

	}

	/**
	 * Validating CIR related all Things and Fields TXT Fields, Spinners etc.
	 * */
	private void validateCIR() {

		// An invalid CIR sum pulls focus back to the field; a valid changed sum is recorded in
		// oldSumCIR.
		long cirSum = this.getCIRSum();

		this.validator.validateCIR(cirSum);

		if (!planModel.isCIRValidated()) {
			this.txtSumCIR.post(new Runnable() {
				public void run() {
					txtSumCIR.requestFocus();

				}
			});
		} else

		if (oldSumCIR != cirSum) {
			if (planModel.isCIRValidated()) {
				oldSumCIR = cirSum;
			}

		}

		// A zero CIR sum resets PWB to its first entry, matching the PWB handler, which refuses
		// YES while the CIR sum is 0.
		if (cirSum == 0) {
			this.spinnerPWB.setSelection(0);
		}

	}

	private void validateDAB() {

		// Same pattern as validateCIR: refocus on failure, record the sum on success.
		long dabSum = this.getDABSum();

		this.validator.validateDAB(dabSum);

		if (!planModel.isDABValidated()) {
			this.txtSumDAB.post(new Runnable() {
				public void run() {
					txtSumDAB.requestFocus();
				}
			});
		}

		else if (oldSumDab != dabSum) {
			if (planModel.isDABValidated()) {
				oldSumDab = dabSum;

			}
		}

	}

	/**
	 * Same pattern for the TR sum.
	 */
	private void validateTR() {
		long trSum = this.getTRSum();

		this.validator.validateTR(trSum);

		if (!planModel.isTRValidated()) {
			this.txtSumTR.post(new Runnable() {
				public void run() {
					txtSumTR.requestFocus();
				}
			});
		}

		else if (oldSumTR != trSum) {
			if (planModel.isTRValidated()) {
				oldSumTR = trSum;
			}
		}

	}

	/**
	 * Getter Setter Methods
	 * */
	public int getPlan() {
		return this.plan;
	}

	public String getMode() {
		return this.spinnerMode.getSelectedItem().toString();
	}

	/**
	 * Throws if no age is selected or the label is not numeric.
	 */
	public int getAge() {
		return Integer.parseInt(this.spinnerAge.getSelectedItem().toString());
	}

	/**
	 * Looks the name field up by id again instead of using txtName; returns an empty string when
	 * the text is null.
	 */
	private String getName() {
		EditText temp = (EditText) findViewById(R.id.name_etxt);
		if (temp.getText() != null)
			return temp.getText().toString();
		return "";
	}

	/**
	 * Parses only when the cache holds Long.MIN_VALUE; empty or non-numeric text caches 0 until
	 * the next edit resets the sentinel.
	 */
	private long getSumAssured() {

		if (this.sumAssured == Long.MIN_VALUE) {
			try {
				this.sumAssured = Long.parseLong(this.txtSumAssured.getText()
						.toString());
			} catch (Exception ex) {
				this.sumAssured = 0;
			}

		}

		return this.sumAssured;
	}

	/**
	 * Empty or non-numeric text gives 0; the TR and CIR getters below follow the same rule.
	 */
	private long getDABSum() {
		long temp = 0l;
		try {
			temp = Long.parseLong(this.txtSumDAB.getText().toString());
		} catch (Exception e) {
		}
		return temp;
	}

	private long getTRSum() {
		long temp = 0l;
		try {
			temp = Long.parseLong(this.txtSumTR.getText().toString());
		} catch (Exception e) {
		}
		return temp;
	}

	private long getCIRSum() {
		long temp = 0l;
		try {
			temp = Long.parseLong(this.txtSumCIR.getText().toString());
		} catch (Exception e) {
		}
		return temp;
	}

	/**
	 * Needs a term selected first, because the ppt spinner has no items until initPPTSpinner runs.
	 */
	private int getPpt() {
		return Integer
				.parseInt(this.spinnerPPT.getSelectedItem().toString());
	}

	private int getTerm() {
		return Integer.parseInt(this.spinnerTerm.getSelectedItem().toString());
	}

	private void setDABValue(String value) {
		this.txtSumDAB.setText(value);
	}

	private void setTRValue(String value) {
		this.txtSumTR.setText(value);
	}

	private void setCIRValue(String value) {
		this.txtSumCIR.setText(value);
	}

	/**
	 * onClick Methods
	 * */

	public void onClick(View v) {

		// The back button goes through goBack's validation; the checkbox mirrors its checked state
		// into the model.
		if (v.getId() == this.btnBack.getId())
			goBack();
		else if (v.getId() == this.chkContinuation.getId()) {

			if (this.chkContinuation.isChecked()) {
				this.planModel.setAdvPreContinuation(true);

			} else
				this.planModel.setAdvPreContinuation(false);
		}

	}

	/**
	 * OnItem Selected Methods For All SPinners.
	 * */

	public void onItemSelected(AdapterView<?> parent, View view, int position,

	long id) {

		// On selecting a spinner item

		if (parent.getId() == this.spinnerMode.getId()) {
			// The mode is always pushed to the model; setModeYears runs only once the term spinner
			// has a selection.
			this.mode = this.getMode();
			this.planModel.setMode(mode);

			if ((this.oldMode != this.mode)
					&& (this.spinnerTerm.getSelectedItem() != null)) {
				this.setModeYears();
				this.oldMode = this.mode;
			}
		}

		else if (parent.getId() == this.spinnerTerm.getId()) {
			// The term drives the ppt list, bonus, FAB and whether the TR and CIR fields apply. An
			// inapplicable rider is set to "0" before it is disabled, and the watcher leaves its
			// flag untouched for "0".
			this.term = this.getTerm();
			this.planModel.setTerm(this.term);
			this.initPPTSpinner();
			this.setBonusValue();
			this.setFABValue();
			if (this.validator.isTRApplicable()) // DEPENDING ON ELIGIBILITY
			// OF TR
			{
				this.enableDisableTR(true);
				this.txtSumAssured.clearFocus();
			} else {
				this.txtSumTR.setText("0");
				this.enableDisableTR(false);
			}

			if (this.validator.isCIRApplicable()) // DEPENDING ON
			// ELIGIBILITY OF
			// CIR
			{
				this.enableDisableCIR(true);
			} else {
				this.txtSumCIR.setText("0");
				this.enableDisableCIR(false);
			}

			if (this.oldTerm != this.term) {
				this.oldTerm = this.term;
			}

		}

		else if (parent.getId() == this.spinnerPWB.getId()) {
			// PWB may be YES only while the CIR sum is nonzero; otherwise the spinner returns to
			// its first entry and the model flag stays false.
			if (!(this.spinnerPWB.getSelectedItem().toString()
					.equalsIgnoreCase("YES")))
				this.planModel.setChkPWBSelected(false);
			else {

				if (this.getCIRSum() == 0) {
					this.spinnerPWB.setSelection(0);
					this.planModel.setChkPWBSelected(false);
				} else
					this.planModel.setChkPWBSelected(true);
			}
		}

		else if (parent.getId() == this.spinnerAge.getId()) {
			// The age goes to the model first; then rider eligibility is checked and the term list
			// is rebuilt for that age.
			int age = this.getAge();
			this.planModel.setAge(age);
			this.validateAge();
			this.initTermSpinner();
		}
	}

	/**
	 * onFocusChange Methods for the TEXT FIELDS.
	 * */

	public void onFocusChange(View view, boolean isFocused) {

		if (view.getId() == txtSumAssured.getId()) {

			// Sum assured is validated on focus loss only after the age has been validated.
			if (!isFocused && this.planModel.isAgeValidated()) {
				this.validateSumAssured();
			}

			else if (isFocused) {
				this.focusedView = this.txtSumAssured;
			}
		}

		else if (view.getId() == this.txtSumDAB.getId()) {

			if (!isFocused) {
				this.validateDAB();
			}

			else if (isFocused) {
				if (this.planModel.isDABValidated()) {
					// Rewriting the field fires the watcher, which clears the DAB flag unless the
					// sum is "0"; the next focus loss revalidates it.
					this.setDABValue(String.valueOf(planModel.getSumDAB()));
				}
				this.focusedView = this.txtSumDAB;
			}
		}

		else if (view.getId() == this.txtSumTR.getId()) {

			if (!isFocused)
				this.validateTR();

			else if (isFocused) {
				if (this.planModel.isTRValidated())
					this.setTRValue(String.valueOf(planModel.getSumTR()));
				this.focusedView = this.txtSumTR;
			}
		}

		else if (view.getId() == this.txtSumCIR.getId()) {

			if (!isFocused)
				this.validateCIR();

			else if (isFocused) {
				if (this.planModel.isCIRValidated()) {
					this.setCIRValue(String.valueOf(planModel.getSumCIR()));
				}
				this.focusedView = this.txtSumCIR;
			}
		}
	}

	/**
	 * Returning false lets the editor's default action proceed.
	 */
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}

	/**
	 * onNothingSelected and onTouch Methods Used.
	 * */

	public void onNothingSelected(AdapterView<?> arg0) {

	}

	/**
	 * Returning false leaves touch handling to the view.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	/**
	 * Any edit to the sum assured clears its flag and cached value. Rider edits clear their flag
	 * unless the text is exactly "0", so rider sums forced to zero stay validated.
	 */
	class MyTextWatcher implements TextWatcher {

		private View view;

		public MyTextWatcher(View view) {
			this.view = view;
		}

		public void afterTextChanged(Editable editable) {
			if (view.getId() == txtSumAssured.getId()) {
				planModel.setSAValidated(false);
				sumAssured = Long.MIN_VALUE;
				isSumInitlized = true;

			} else if (view.getId() == txtSumDAB.getId()) {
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

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

	}

	/**
	 * Constant passed to BIMData.setTax in initBundle.
	 */
	public int getTax() {
		return 10;
	}

}
