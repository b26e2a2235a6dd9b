/*
 * Runs a data-entry form for plan 41 and returns the entered quote to the calling activity.
 * onCreate builds one PlanModel and hands that same instance to the defaults, validator and
 * premium calculator. Spinner selections then cascade: a child age sets and validates the age and
 * rebuilds the term list, and a term rebuilds the premium-paying-term list and refreshes bonus and
 * FAB. The sum assured is checked when its field loses focus. The back button packs every value
 * and premium into a BIMData inside the result intent, but only when both sum and age are
 * validated.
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

import util.CustomMath;

/**
 * The touch and editor-action callbacks return false, so those events are never consumed here.
 */
public class Ci_41 extends Activity implements View.OnFocusChangeListener,
		AdapterView.OnItemSelectedListener, View.OnTouchListener, View.OnClickListener,
		TextView.OnEditorActionListener {

	private String mode;

	private int plan = 0;
	private Spinner spinnerTerm;
	private Spinner spinnerPPT, spinnerPreCount;
	private Spinner spinnerMode;
	private Spinner spinnerPWB;
	private Spinner spinnerAge;
	private Spinner spinnerProAge;

	private Spinner spinnerAPYear;

	private EditText txtName, txtBonus, txtFab;
	private EditText txtSumAssured;
	private CheckBox chkContinuation;
	private View focusedView;

	private String[] arrAge;

	/**
	 * The -1 sentinel differs from any parsed or defaulted sum, so the first validation always
	 * calls the validator.
	 */
	private long oldSumAssured = -1;
	private int oldTerm = -1;
	private int term = 0;
	private String oldMode = "";

	/**
	 * Long.MIN_VALUE marks the cached sum as stale; getSumAssured reparses the text when it sees
	 * it, and the text watcher puts it back on every edit.
	 */
	private long sumAssured = Long.MIN_VALUE;
	/**
	 * Fraction of a year covered by one installment, written by setModeYears and pushed into the
	 * model.
	 */
	private double years = 1;

	protected boolean isSumInitlized;

	private PremiumCalculator premiumCalculator;
	private PlanValidator validator;

	private PlanModel planModel;

	private Button btnBack;
	private DefaultValues defVal_14;
	private Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_child_pro);
		// The caller's bundle supplies PLAN_ADDED, AGE and NAME, which enableDisabeAge reads.
		bundle = getIntent().getBundleExtra("bundle");
		plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
		plan_tv.setText("41 (Children Deferred End)");

		plan = 41;

		String dbPath = "/data/data/" + getPackageName() + "/databases/";

		// The model is created first because the defaults, validator and calculator below each
		// take it, and the later ones also take the earlier ones.
		planModel = new PlanModel("RATES_CHILDREN", "CRITICAL", "TR", "PWB102", "SLRIDERMAS",
				"PLANS", "REBATE", dbPath, plan);
		defVal_14 = new ValuesPlan_14(getApplicationContext(), dbPath,
				planModel);
		validator = new PlanValidator(getApplicationContext(), planModel,
				defVal_14);
		premiumCalculator = new PremiumCalculator(getApplicationContext(),
				defVal_14, planModel, validator);

		// initArrays must run before initFields, whose age adapter reads arrAge; enableDisabeAge
		// needs the views that initFields looks up.
		initArrays();

		initFields();

		addListeners();
		enableDisabeAge(bundle);
	}

	/**
	 * Fills arrAge with every age from min to max inclusive, e.g. min 0 and max 12 give 13 entries
	 * "0" to "12". Equal bounds give one entry, and max below min makes a zero or negative length.
	 */
	private void initArrays() {
		int min = defVal_14.getAgeMin();
		int max = defVal_14.getAgeMax();
		int len = max - min + 1;
		arrAge = new String[len];

		int i = 0;
		while (min <= max) {
			arrAge[i] = String.valueOf(min);
			min++;
			i++;
		}
	}

	private void initFields() {

		spinnerAge = (Spinner) findViewById(R.id.age_spinner);
		spinnerProAge = (Spinner) findViewById(R.id.pro_age_spinner);
		spinnerTerm = (Spinner) findViewById(R.id.term_spinner);
		spinnerPPT = (Spinner) findViewById(R.id.ppt_spinner);
		spinnerMode = (Spinner) findViewById(R.id.mode_spinner);

		spinnerAPYear = (Spinner) findViewById(R.id.year_spin);
		spinnerPreCount = (Spinner) findViewById(R.id.nop_spin);
		chkContinuation = (CheckBox) findViewById(R.id.conti_cb);

		spinnerPWB = (Spinner) findViewById(R.id.pwb_spinner);

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrAge);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		ArrayAdapter<String> modeDatAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, defVal_14.getPlanModes());
		modeDatAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerAge.setAdapter(dataAdapter);
		spinnerMode.setAdapter(modeDatAdapter);

		// The proposer age list may later be replaced by a single fixed age in enableDisabeAge.
		addItemsOnProAgeSpinner(spinnerProAge);

		// Gives the model a mode before any spinner callback has run.
		planModel.setMode((defVal_14.getPlanModes())[0]);

		txtName = (EditText) findViewById(R.id.name_etxt);
		txtSumAssured = (EditText) findViewById(R.id.sum_etxt);
		txtBonus = (EditText) findViewById(R.id.bonus_etxt);

		// Bonus and FAB show 0 until a term selection recomputes them.
		txtBonus.setText("0");

		txtFab = (EditText) findViewById(R.id.fab_etxt);
		txtFab.setText("0");

		// Keeping the checkbox out of touch focus lets a tap toggle it without taking focus from
		// another field.
		chkContinuation.setFocusable(false);
		chkContinuation.setFocusableInTouchMode(false);

		btnBack = (Button) findViewById(R.id.button1);

	}

	private void addListeners() {
		txtSumAssured.addTextChangedListener(new MyTextWatcher(txtSumAssured));
		spinnerTerm.setOnItemSelectedListener(this);
		spinnerMode.setOnItemSelectedListener(this);

		spinnerAPYear.setOnItemSelectedListener(this);
		spinnerPreCount.setOnItemSelectedListener(this);

		spinnerPWB.setOnItemSelectedListener(this);
		spinnerAge.setOnItemSelectedListener(this);

		spinnerProAge.setOnItemSelectedListener(this);

		// Focus loss on the sum field is what triggers sum validation.
		txtSumAssured.setOnFocusChangeListener(this);

		btnBack.setOnClickListener(this);
		chkContinuation.setOnClickListener(this);
	}

	private void goBack() {

		// Clearing focus fires onFocusChange on the sum field, which validates a pending edit
		// before the flags below are checked.
		if (focusedView != null) {
			focusedView.clearFocus();
		}
		// No listener tracks the PPT spinner, so its value reaches the model only here.
		planModel.setPpt(getPpt());
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		BIMData bimData = new BIMData();
		if (planModel.isSAValidated() && planModel.isAgeValidated()
				&& getSumAssured() != 0) {
			initBundle(bimData);
			bundle.putSerializable("bim", bimData);
			intent.putExtra("bundle", bundle);
			setResult(Activity.RESULT_CANCELED, intent);
			finish();
		} else {
			Toast.makeText(getApplicationContext(),
					"Some values are Invalid.Enter right values.",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Zeroes the CIR, TR and DAB rider sums and sets both ages on the model before reading
	 * premiums from the calculator built on that model. Rider premium is the rider plus RWB
	 * premium rounded, e.g. 120.4 + 30.3 gives 151.
	 */
	private void initBundle(BIMData bimData) {
		planModel.setSumCIR(0);
		planModel.setSumTR(0);
		planModel.setSumDAB(0);
		planModel.setParentAge(getPAge());
		planModel.setAge(getAge());

		bimData.setName(getName());
		bimData.setStrDate(getDate());
		bimData.setAge(getPAge());
		bimData.setChildAge(getAge());
		bimData.setPlan(getPlan());
		bimData.setTerm(getTerm());
		bimData.setPpt(getPpt());
		bimData.setMode(getMode());
		// A sum above Integer.MAX_VALUE wraps when cast to int.
		bimData.setSumAssured((int) getSumAssured());
		bimData.setBasicPremium(premiumCalculator.getBasicPremium());
		bimData.setRiderPremium((int) Math.round(premiumCalculator
				.getRiderPremium() + premiumCalculator.getPremiumRWB()));
		bimData.setTotalPremium(premiumCalculator.getTotalPremium());

		bimData.setAdvPreContinuation(planModel.isAdvPreContinuation());
		bimData.setAdvPreYr(planModel.getAdvPreYear());
		bimData.setAdvPreCount(planModel.getAdvPreCount());

		bimData.setBonus(getBonus());
		bimData.setFab(getFAB());
		bimData.setSumDAB((int) planModel.getSumDAB());
		bimData.setSumTR((int) planModel.getSumTR());

		// setTax is static, so the value is set on BIMData as a whole rather than on this object.
		BIMData.setTax(getTax());

		// Holds the factor from the last setModeYears call, or 1 if no mode was processed.
		bimData.setModeFactor(modeFactor);

		// Each rider premium is rounded to zero decimals before the int cast.
		bimData.setDabPremium((int) CustomMath.round(
				premiumCalculator.getPremiumDAB(), 0));
		bimData.setCirPremium((int) CustomMath.round(
				premiumCalculator.getPremiumCIR(), 0));
		bimData.setTrPremium((int) CustomMath.round(
				premiumCalculator.getPremiumTermRider(), 0));

	}

	/**
	 * The PPT options are recomputed from the model, so the term must already be set on it.
	 */
	private void initPPTSpinner() {
		defVal_14.setPpt();
		String[] arrPpt = defVal_14.getPpt();

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrPpt);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerPPT.setAdapter(dataAdapter);
	}

	private void initTermSpinner() {
		defVal_14.setTerms();
		String[] arrTerms = defVal_14.getTerms();
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrTerms);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTerm.setAdapter(dataAdapter);
	}

	/**
	 * Number of installments per year for the selected mode.
	 */
	private int modeFactor = 1;

	/**
	 * Maps the mode label, ignoring case, to installment length and count, e.g. "Quarterly" gives
	 * 0.25 years and factor 4. An unrecognised label keeps the previous values, which are still
	 * pushed to the model.
	 */
	private void setModeYears() {
		String strMode = spinnerMode.getSelectedItem().toString();

		if (strMode.equalsIgnoreCase("Yearly")) {
			years = 1;
			modeFactor = 1;
		} else if (strMode.equalsIgnoreCase("Half Yearly")) {
			years = 0.5;
			modeFactor = 2;
		} else if (strMode.equalsIgnoreCase("Quarterly")) {
			years = 0.25;
			modeFactor = 4;
		} else if (strMode.equalsIgnoreCase("Monthly")) {
			years = 0.08333333333333333;
			modeFactor = 12;
		} else if (strMode.equalsIgnoreCase("Monthly ECS")) {
			years = 0.08333333333333333;
			modeFactor = 12;
		} else if (strMode.equalsIgnoreCase("SSS")) {
			years = 0.08333333333333333;
			modeFactor = 12;
		}
		planModel.setModeYears(years);

	}

	/**
	 * When the caller says the plan was already added, the proposer age is locked to the passed
	 * AGE and the name is prefilled. Any exception is printed and ignored, and the fields are
	 * disabled either way.
	 */
	private void enableDisabeAge(Bundle bundle) {
		boolean isPlanAdded = bundle.getBoolean("PLAN_ADDED");
		if (isPlanAdded) {
			try {
				String age = String.valueOf(bundle.getInt("AGE"));
				String elements[] = { age };
				ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
						this, android.R.layout.simple_spinner_item, elements);
				dataAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				spinnerProAge.setAdapter(dataAdapter);
				txtName.setText(bundle.getString("NAME"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		spinnerProAge.setEnabled(!isPlanAdded);
		txtName.setEnabled(!isPlanAdded);
		txtName.setFocusable(!isPlanAdded);
		txtName.setFocusableInTouchMode(!isPlanAdded);

	}

	private void enableDisableAdvPre() {
		String mode = getMode();

		// These comparisons are case-sensitive, unlike setModeYears. Enabling resets the advance
		// premium count to 0, while disabling leaves the model's values unchanged.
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

	/**
	 * Builds day/month/year without zero padding; MONTH is zero-based in Calendar, hence the +1.
	 */
	public String getDate() {
		Calendar cal = GregorianCalendar.getInstance();
		String strDate = cal.get(Calendar.DATE) + "/"
				+ (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.YEAR);

		return strDate;
	}

	class MyTextWatcher implements TextWatcher {
		private View view;

		public MyTextWatcher(View v) {
			view = v;
		}

		@Override
		public void afterTextChanged(Editable arg0) {

			// Any edit drops the validated flag and the cached sum, so the next read reparses the
			// text.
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
	 * Calls the validator only when the sum changed and a term is selected. On failure, focus
	 * returns to the field; on success, the FAB column and rider flags are set, FAB is refreshed
	 * and the sum is remembered. Example: 100000 passes, the user edits and then retypes 100000;
	 * the watcher clears the flag, the sum equals oldSumAssured, and the flag is restored without
	 * revalidating.
	 */
	private void validateSumAssured() {

		long sumAss = getSumAssured();
		if (oldSumAssured != sumAss && spinnerTerm.getSelectedItem() != null) {
			validator.validateSumAssured(sumAss);

			if (!planModel.isSAValidated()) {

				// The focus request is posted to run after the current focus change has finished,
				// rather than inside it.
				txtSumAssured.post(new Runnable() {
					@Override
					public void run() {
						txtSumAssured.requestFocus();
					}
				});
			} else {
				planModel.setFABColumn(sumAss);
				planModel.setDABValidated(true);
				planModel.setTRValidated(true);
				planModel.setCIRValidated(true);
				setFABValue();
				oldSumAssured = sumAss;
			}

		} else if (oldSumAssured == sumAss) {
			planModel.setSAValidated(true);
		}
	}

	/**
	 * The defaults are recomputed before being read, so the bonus follows the current model state.
	 */
	private void setBonusValue() {
		defVal_14.resetBonus();
		int bonus = defVal_14.getBonus();
		txtBonus.setText(String.valueOf(bonus));
	}

	private void setFABValue() {
		defVal_14.resetFab();
		int fab = defVal_14.getFab();
		txtFab.setText(String.valueOf((fab)));
	}

	// add items into spinner dynamically
	private void addItemsOnProAgeSpinner(Spinner spinner) {

		List<String> list = new ArrayList<String>();
		// Gives 33 proposer ages, 18 to 50 inclusive.
		for (int i = 18; i <= 50; i++) {
			list.add(String.valueOf(i));
		}
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);
	}

	private void validateAge() {
		validator.validateAge(getAge());
	}

	public int getPlan() {
		return plan;
	}

	public String getMode() {
		return spinnerMode.getSelectedItem().toString();
	}

	public int getAge() {
		// Throws if the spinner has no selection or a non-numeric item.
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}

	public int getPAge() {
		return Integer.parseInt(spinnerProAge.getSelectedItem().toString());
	}

	private String getName() {
		return ((txtName.getText() != null) ? txtName.getText().toString() : "");
	}

	/**
	 * Parses once and caches the result; empty or non-numeric text caches 0, which goBack rejects.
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
	 * Empty or non-numeric bonus text counts as 0; getFAB does the same.
	 */
	private int getBonus() {
		int bonus = 0;
		try {
			bonus = Integer.parseInt(txtBonus.getText().toString());
		} catch (Exception e) {
			bonus = 0;
		}
		return bonus;
	}

	private int getFAB() {
		int fab = 0;
		try {
			fab = Integer.parseInt(txtFab.getText().toString());
		} catch (Exception e) {
			fab = 0;
		}
		return fab;
	}

	private int getPpt() {
		return Integer.parseInt(spinnerPPT.getSelectedItem().toString());
	}

	private int getTerm() {
		return Integer.parseInt(spinnerTerm.getSelectedItem().toString());
	}

	public int getTax() {
		return 10;
	}

	TextView plan_tv;

	@Override
	public void onClick(View v) {
		if (v.getId() == btnBack.getId()) {
			goBack();
		} else if (v.getId() == chkContinuation.getId()) {
			// Mirrors the checkbox state into the model on each click.
			if (chkContinuation.isChecked()) {
				planModel.setAdvPreContinuation(true);
			} else {
				planModel.setAdvPreContinuation(false);
			}
		}
	}

	// OnItemSelected----------------------------------------------------------
	@Override
	public void onItemSelected(AdapterView<?> spinner, View arg1, int arg2,
			long arg3) {

		if (spinner.getId() == spinnerMode.getId()) {
			mode = getMode();
			planModel.setMode(mode);
			// Mode-dependent work runs only when a term is selected and the mode differs from
			// oldMode, but the model receives the mode on every selection.
			if (oldMode != mode && spinnerTerm.getSelectedItem() != null) {
				setModeYears();
				enableDisableAdvPre();
				oldMode = mode;
			}

		} else if (spinner.getId() == spinnerTerm.getId()) {
			term = getTerm();
			// The term goes into the model before the PPT list, bonus and FAB are recomputed from
			// it.
			planModel.setTerm(term);
			initPPTSpinner();
			setBonusValue();
			setFABValue();
			if (oldTerm != term) {
				oldTerm = term;
			}
		} else if (spinner.getId() == spinnerPWB.getId()) {
			// Any item other than "YES", ignoring case, turns PWB off.
			boolean isPWB = spinnerPWB.getSelectedItem().toString()
					.equalsIgnoreCase("YES");
			planModel.setChkPWBSelected(isPWB);

		} else if (spinner.getId() == spinnerAge.getId()) {
			// The age is set and validated before the term list is rebuilt; the new term adapter
			// normally fires a term selection, which then cascades into PPT, bonus and FAB.
			planModel.setAge(getAge());
			validateAge();
			initTermSpinner();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {

		if (view.getId() == txtSumAssured.getId()) {
			// Validation on focus loss runs only after the age has passed; gaining focus records
			// the field so goBack can clear it.
			if (!hasFocus && planModel.isAgeValidated()) {

				validateSumAssured();
			} else if (hasFocus) {
				focusedView = txtSumAssured;
			}
		}
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		return false;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}

}
