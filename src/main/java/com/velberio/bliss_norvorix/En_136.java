/*
 * Builds the entry form for plan 136: the user picks age, mode, term and premium-paying term,
 * types the sum assured and rider sums, and goes back with a computed quote. onCreate wires the
 * shared PlanModel into the default-value source, the PlanValidator and the PremiumCalculator,
 * then builds the arrays, fields and listeners in that order. Age selection rebuilds the term
 * list, and term selection rebuilds the PPT list, bonus and rider enablement. Text watchers clear
 * validation flags on each edit, and focus loss re-runs the matching validator, whose verdict is
 * read back from planModel. goBack checks those flags and returns a BIMData filled from the model
 * and calculator.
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
 * The activity registers itself as the focus, item-selection and click listener. onTouch and
 * onEditorAction both return false, so those events are never consumed.
 */
public class En_136 extends Activity implements View.OnFocusChangeListener,
AdapterView.OnItemSelectedListener, View.OnTouchListener,
View.OnClickListener, TextView.OnEditorActionListener {

	private Spinner spinnerPPT;
	private Spinner spinnerMode;
	private Spinner spinnerPreCount;
	private Spinner spinnerAPYear;
	private Spinner spinnerTerm;
	private Spinner spinnerAge;
	private CheckBox chkContinuation;
	private int plan;
	private DefaultValues defVal_14;
	private PlanModel planModel;
	private Button btnBack;
	private EditText txtName;
	private EditText txtSumAssured;
	private EditText txtSumDAB;
	private EditText txtSumTR;
	private EditText txtSumCIR;
	private EditText txtFab;
	private EditText txtBonus;
	private String[] arrAge;
	TextView plan_tv;
	private Spinner spinnerPWB;

	/**
	 * Last sum assured that passed validation. The -1 start value makes the first entered sum go
	 * through the validator, and it is only updated on success.
	 */
	private long oldSumAssured = -1;
	private int oldTerm = -1;
	private String mode;
	/**
	 * Starts empty so that the first real mode selection counts as a change.
	 */
	private String oldMode = "";
	private PremiumCalculator premiumCalculator;
	private Bundle bundle;
	private PlanValidator validator;
	/**
	 * Last sum field that gained focus. goBack clears its focus to force that field's pending
	 * validation.
	 */
	private View focusedView;
	/**
	 * Set to true by the watcher on every edit of the sum assured text.
	 */
	protected boolean isSumInitlized;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form);
		// The launching intent must carry a Bundle under "bundle". enableDisabeAge reads it
		// without a null check.
		bundle = getIntent().getBundleExtra("bundle");
		plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
		plan_tv.setText("136 (136)");
		plan = 136;
		String packageName = getPackageName();
		// Points at the app's own databases directory, built from the package name.
		String dbPath = "/data/data/" + packageName + "/databases/";
		String ratesTabName = "RATES";
		String cirRatesTabName = "CRITICAL";
		String trRatesTabName = "TR";
		String pwbRates = "CRITICAL_PWB";
		String riderTabName = "SLRIDERMAS";
		String defValTabName = "PLANS";
		String rebateTabName = "REBATE";

		planModel = new PlanModel(ratesTabName, cirRatesTabName,
				trRatesTabName, pwbRates, riderTabName, defValTabName,
				rebateTabName, dbPath, plan);

		// Construction order matters because each object takes the previous ones: the defaults
		// take the model, the validator takes both, and the calculator takes all three.
		defVal_14 = new ValuesPlan_14(getApplicationContext(), dbPath,
				planModel);
		validator = new PlanValidator(getApplicationContext(), planModel,
				defVal_14);
		premiumCalculator = new PremiumCalculator(getApplicationContext(),
				defVal_14, planModel, validator);
		// initArrays must run before initFields because the age adapter wraps arrAge.
		// enableDisabeAge needs that adapter to locate the preset age.
		initArrays();
		initFields();
		addListeners();
		enableDisabeAge(bundle);
	}

	/**
	 * Fills one label per whole age from min to max inclusive, so the size is max - min + 1. For
	 * example, 18 to 65 gives 48 labels, "18" through "65".
	 */
	private void initArrays() {
		int minAge = defVal_14.getAgeMin();
		int maxAge = defVal_14.getAgeMax();
		arrAge = new String[maxAge - minAge + 1];
		for (int i = 0, age = minAge; age <= maxAge; i++, age++) {
			arrAge[i] = String.valueOf(age);
		}

	}

	/**
	 * Cache for the parsed sum assured. Long.MIN_VALUE means "not parsed yet"; the watcher resets
	 * it on every edit and getSumAssured refills it lazily.
	 */
	private long sumAssured = Long.MIN_VALUE;
	/**
	 * years is the fraction of a year per instalment and modeFactor is the number of instalments
	 * per year. Both are set together by setModeYears.
	 */
	private double years = 1;
	private int modeFactor = 1;


	/**
	 * The term and PPT spinners get no adapter here. They are filled later by initTermSpinner and
	 * initPPTSpinner once age, mode and term selections arrive.
	 */
	private void initFields() {

		chkContinuation = (CheckBox) findViewById(R.id.conti_cb);
		spinnerAge = (Spinner) findViewById(R.id.age_spinner);
		spinnerTerm = (Spinner) findViewById(R.id.term_spinner);
		spinnerPPT = (Spinner) findViewById(R.id.ppt_spinner);

		spinnerPreCount = (Spinner) findViewById(R.id.nop_spin);
		spinnerMode = (Spinner) findViewById(R.id.mode_spinner);
		spinnerAPYear = (Spinner) findViewById(R.id.year_spin);
		spinnerPWB = (Spinner) findViewById(R.id.pwb_cir_spinner);
		spinnerPWB.setEnabled(false);

		ArrayAdapter<String> ageAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrAge);
		ageAdapter
		.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, defVal_14.getPlanModes());
		modeAdapter
		.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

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
		txtBonus.setText("0");
		txtFab = (EditText) findViewById(R.id.fab_etxt);
		txtFab.setText("0");
		txtFab.setEnabled(false);

		// Because the checkbox cannot take focus, tapping it does not pull focus off a sum field
		// and does not fire that field's validation.
		chkContinuation.setFocusable(false);
		chkContinuation.setFocusableInTouchMode(false);

		btnBack = (Button) findViewById(R.id.button1);
	}

	/**
	 * Watchers only invalidate flags, while the focus listener does the actual validation on focus
	 * loss. Spinner changes go through onItemSelected.
	 */
	private void addListeners() {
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
		txtSumTR.setOnFocusChangeListener(this);
		txtSumCIR.setOnFocusChangeListener(this);

		btnBack.setOnClickListener(this);
		chkContinuation.setOnClickListener(this);

	}

	/**
	 * Clearing focus fires onFocusChange(false), which runs the pending field validation before
	 * the flags below are read. focusedView stays null until some sum field has taken focus, and
	 * then there is nothing to clear.
	 */
	private void goBack() {
		if (focusedView != null)
			focusedView.clearFocus();
		// The current PPT is pushed into the model before the checks, whichever way they turn out.
		planModel.setPpt(getPpt());
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		BIMData bimData = new BIMData();
		// Leaving requires the sum assured and age to be validated, plus a nonzero age and sum.
		// Otherwise the user gets a toast and stays on the form.
		if((planModel.isSAValidated()==false)||(planModel.isAgeValidated()==false)
				||(getAge()==0)||(getSumAssured()==0)){
			Toast.makeText(getApplicationContext(),
					"Some values are Invalid.Enter right values.",
					Toast.LENGTH_SHORT).show();
		}else{
			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());
			// When the CIR sum is below the minimum, the calculator is reset before initBundle
			// reads its premiums.
			if(getCIRSum()<defVal_14.getCIRMin()){
				premiumCalculator.resetPremiumCalculator();
			}
			initBundle(bimData);
			bundle.putSerializable("bim", bimData);
			intent.putExtra("bundle", bundle);
			// The data travels with RESULT_CANCELED, so the caller must read the "bim" extra
			// whatever the result code is.
			setResult(RESULT_CANCELED, intent);
			finish();
		}
	}



	/**
	 * Rider premium is the rider plus RWB premiums rounded to a whole number, for example 120.4 +
	 * 30.3 = 150.7, which becomes 151. DAB, CIR and TR premiums are rounded to 0 decimals and then
	 * cast. Tax is set on the BIMData class, not on this instance.
	 */
	private void initBundle(BIMData bimData) {
		bimData.setName(getName());
		bimData.setStrDate(getDate());
		bimData.setAge(getAge());
		bimData.setPlan(getPlan());
		bimData.setTerm(getTerm());
		bimData.setPpt(getPpt());
		bimData.setMode(getMode());
		bimData.setSumAssured((int) getSumAssured());
		bimData.setBasicPremium(premiumCalculator.getBasicPremium());
		bimData
		.setRiderPremium((int) Math.round(premiumCalculator.getRiderPremium()
				+ premiumCalculator.getPremiumRWB()));
		bimData.setTotalPremium(premiumCalculator.getTotalPremium());
		bimData.setAdvPreContinuation(planModel.isAdvPreContinuation());
		bimData.setAdvPreYr(planModel.getAdvPreYear());
		bimData.setAdvPreCount(planModel.getAdvPreCount());
		bimData.setBonus(getBonus());
		bimData.setFab(getFAB());

		bimData.setSumDAB((int) planModel.getSumDAB());
		bimData.setSumTR((int) planModel.getSumTR());
		BIMData.setTax(getTax());
		bimData.setModeFactor(modeFactor);
		bimData
		.setDabPremium((int) CustomMath.round(premiumCalculator
				.getPremiumDAB(), 0));
		bimData
		.setCirPremium((int) CustomMath.round(premiumCalculator
				.getPremiumCIR(), 0));
		bimData
		.setTrPremium((int) CustomMath.round(premiumCalculator
				.getPremiumTermRider(), 0));
	}

	/**
	 * setPpt recomputes the list before getPpt reads it. Installing a new adapter replaces the
	 * previous choices.
	 */
	private void initPPTSpinner() {
		defVal_14.setPpt();
		String[] pptArray = defVal_14.getPpt();

		ArrayAdapter<String> pptadapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, pptArray);
		pptadapter
		.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerPPT.setAdapter(pptadapter);
	}

	/**
	 * The current mode is stored in the model before the term list is recomputed and swapped in.
	 */
	private void initTermSpinner() {

		planModel.setMode(getMode());
		defVal_14.setTerms();
		String[] termArray = defVal_14.getTerms();

		ArrayAdapter<String> termadapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, termArray);
		termadapter
		.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerTerm.setAdapter(termadapter);

	}

	/**
	 * Matching ignores case. For example, "Quarterly" gives years 0.25 and factor 4, and the three
	 * monthly variants all give 1/12 and 12. An unmatched label keeps the previous values, which
	 * are still passed to the model.
	 */
	private void setModeYears() {
		String selectedMode = spinnerMode.getSelectedItem().toString();
		if (selectedMode.equalsIgnoreCase("Yearly")) {
			years = 1;
			modeFactor = 1;
		} else if (selectedMode.equalsIgnoreCase("Half Yearly")) {
			years = 0.5;
			modeFactor = 2;
		} else if (selectedMode.equalsIgnoreCase("Quarterly")) {
			years = 1.0 / 4;
			modeFactor = 4;
		} else if (selectedMode.equalsIgnoreCase("Monthly")) {
			years = 1.0 / 12;
			modeFactor = 12;
		} else if (selectedMode.equalsIgnoreCase("Monthly ECS")) {
			years = 1.0 / 12;
			modeFactor = 12;
		} else if (selectedMode.equalsIgnoreCase("SSS")) {
			years = 1.0 / 12;
			modeFactor = 12;
		}
		planModel.setModeYears(years);
	}

	/**
	 * When a plan was already added, age and name are preset from the bundle and then locked. Any
	 * exception while presetting is printed, and the fields are locked anyway.
	 */
	private void enableDisabeAge(Bundle bundle) {
		boolean plan_added = bundle.getBoolean("PLAN_ADDED");
		if (plan_added) {
			try {
				int age = bundle.getInt("AGE");
				int pos = ((ArrayAdapter<String>) spinnerAge.getAdapter()).getPosition(String.valueOf(age));
				spinnerAge.setSelection(pos);
				txtName.setText(bundle.getString("NAME"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		spinnerAge.setEnabled(!plan_added);
		txtName.setEnabled(!plan_added);
		txtName.setFocusable(!plan_added);
		txtName.setFocusableInTouchMode(!plan_added);
	}


	// CIR field stays disabled regardless of the flag
	private void enableDisableCIR(boolean enable) {
		txtSumCIR.setEnabled(false);
		txtSumCIR.setFocusable(false);
		txtSumCIR.setFocusableInTouchMode(false);
	}

	// TR field stays disabled regardless of the flag
	private void enableDisableTR(boolean enable) {
		txtSumTR.setEnabled(false);
		txtSumTR.setFocusable(false);
		txtSumTR.setFocusableInTouchMode(false);
	}

	/**
	 * Unlike the TR and CIR helpers, this one follows the flag for enabled and both kinds of
	 * focusability.
	 */
	private void enableDisableDAB(boolean enable) {
		txtSumDAB.setEnabled(enable);
		txtSumDAB.setFocusable(enable);
		txtSumDAB.setFocusableInTouchMode(enable);
	}

	/**
	 * The match here is exact and case-sensitive against upper-case labels, unlike setModeYears.
	 * Enabling advance premium also resets its count to 0 in the model.
	 */
	private void enableDisableAdvPre() {
		String mode = getMode();
		if (mode.equals("YEARLY")
				|| mode.equals("HALF YEARLY")) {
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
	 * Formats as day/month/year with no zero padding. Calendar months are 0-based, hence the +1.
	 */
	public String getDate() {
		Calendar date = GregorianCalendar.getInstance();
		return date.get(Calendar.DATE) + "/"
				+ (date.get(Calendar.MONTH) + 1) + "/"
				+ date.get(Calendar.YEAR);
	}

	/**
	 * Only afterTextChanged acts. Editing sum assured clears its flag and its cache. A rider flag
	 * is cleared unless the new text is exactly "0", so code that resets a rider field to "0"
	 * leaves its flag as it was.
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

	}

	/**
	 * An unchanged sum skips the validator and is simply re-marked valid. A changed sum is checked
	 * only once a term is selected. Otherwise the flag the watcher cleared stays false.
	 */
	private void validateSumAssured() {
		long sumAssured = getSumAssured();
		if (oldSumAssured != sumAssured
				&& spinnerTerm.getSelectedItem() != null) {
			validator.validateSumAssured(sumAssured);
			if (planModel.isSAValidated() == false) {
				// Posting defers the focus request until the current focus change finishes, so
				// focus really returns to the rejected field.
				txtSumAssured.post(new Runnable() {
					public void run() {
						txtSumAssured.requestFocus();
					}
				});
			} else {
				// TR is disabled below its minimum, then DAB, TR and CIR enablement follow the
				// model. The rider flags are forced true, FAB is reset, and only then is the sum
				// recorded as validated.
				if (getSumAssured() < defVal_14.getTRMin()) {
					enableDisableTR(false);
				}
				enableDisableDAB(planModel.isEnableDAB());
				enableDisableTR(planModel.isEnableTR());
				enableDisableCIR(planModel.isEnableCIR());
				planModel.setFABColumn(sumAssured);
				planModel.setDABValidated(true);
				planModel.setTRValidated(true);
				planModel.setCIRValidated(true);
				setFABValue();
				oldSumAssured = sumAssured;
			}
		} else if (oldSumAssured == sumAssured) {
			planModel.setSAValidated(true);
		}

	}

	/**
	 * resetBonus runs before getBonus so the value shown reflects the current term.
	 */
	private void setBonusValue() {
		defVal_14.resetBonus();
		int bonusAmount = defVal_14.getBonus();
		txtBonus.setText(String.valueOf(bonusAmount));
	}

	private void setFABValue() {
		txtFab.setText("0");

	}

	/**
	 * Each rider's validated flag is captured around its enable call and written back to the model
	 * afterwards.
	 */
	private void validateAge() {
		validator.validateAge(getAge());
		enableDisableDAB(planModel.isEnableDAB());
		boolean dab = planModel.isDABValidated();
		planModel.setDABValidated(dab);
		boolean tr = planModel.isTRValidated();
		enableDisableTR(planModel.isEnableTR());
		planModel.setTRValidated(tr);
		boolean cir = planModel.isCIRValidated();
		enableDisableCIR(planModel.isEnableCIR());
		planModel.setCIRValidated(cir);
	}

	/**
	 * Runs the validator on every focus loss, with no change check, and sends focus back to the
	 * field on failure. A zero CIR also snaps the PWB spinner back to its first item.
	 */
	private void validateCIR() {
		long cirSum = getCIRSum();
		validator.validateCIR(cirSum);
		if (planModel.isCIRValidated() == false) {
			txtSumCIR.post(new Runnable() {
				public void run() {
					txtSumCIR.requestFocus();
				}
			});
		} else if (oldSumCIR != cirSum && planModel.isCIRValidated()) {
			oldSumCIR = cirSum;
		}
		if (cirSum == 0) {
			spinnerPWB.setSelection(0);
		}

	}

	/**
	 * Same pattern as validateCIR for DAB: always validate, refocus on failure, and record the sum
	 * only when it passes.
	 */
	private void validateDAB() {
		long dabSum = getDABSum();
		validator.validateDAB(dabSum);
		if (planModel.isDABValidated() == false) {
			txtSumDAB.post(new Runnable() {
				public void run() {
					txtSumDAB.requestFocus();
				}
			});
		} else if (oldSumDab != dabSum && planModel.isDABValidated()) {
			oldSumDab = dabSum;
		}

	}

	/**
	 * Last accepted rider sums. -1 means none has been accepted yet.
	 */
	private long oldSumDab = -1;
	private long oldSumTR = -1;
	private long oldSumCIR = -1;

	private void validateTR() {
		long trSum = getTRSum();
		validator.validateTR(trSum);

		if (planModel.isTRValidated() == false) {
			txtSumTR.post(new Runnable() {
				public void run() {
					txtSumTR.requestFocus();
				}
			});
		} else if (oldSumTR != trSum && planModel.isTRValidated()) {
			oldSumTR = trSum;
		}
	}

	public int getPlan() {
		return plan;
	}

	public String getMode() {
		return spinnerMode.getSelectedItem().toString();
	}

	/**
	 * Spinner items come from arrAge, so they always parse as integers.
	 */
	public int getAge() {
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}

	private String getName() {
		// Concatenating with "" turns the Editable into a String.
		return (txtName.getText() != null) ? txtName.getText() + "" : "";
	}

	/**
	 * Empty, non-numeric or out-of-range text parses to 0. That 0 is cached until the next edit,
	 * and goBack rejects it.
	 */
	private long getSumAssured() {
		if (sumAssured == Long.MIN_VALUE)
			try {
				sumAssured = Long.parseLong(txtSumAssured.getText().toString());
			} catch (Exception e) {
				sumAssured = 0;
			}
		return sumAssured;
	}

	/**
	 * These parsers fall back to 0 on any parse failure, including an empty field.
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

	private long getDABSum() {
		long sumDAB = 0;
		try {
			sumDAB = Long.parseLong(txtSumDAB.getText().toString());
		} catch (Exception e) {
			sumDAB = 0;
		}
		return sumDAB;
	}

	private long getTRSum() {
		long sumTR = 0;
		try {
			sumTR = Long.parseLong(txtSumTR.getText().toString());
		} catch (Exception e) {
			sumTR = 0;
		}
		return sumTR;
	}

	private long getCIRSum() {
		long sumCIR = 0;
		try {
			sumCIR = Long.parseLong(txtSumCIR.getText().toString());
		} catch (Exception e) {
			sumCIR = 0;
		}
		return sumCIR;
	}

	/**
	 * Requires the PPT spinner to have an item. goBack calls this unconditionally.
	 */
	private int getPpt() {
		return Integer.parseInt(spinnerPPT.getSelectedItem().toString());
	}

	private int getTerm() {
		return Integer.parseInt(spinnerTerm.getSelectedItem().toString());
	}

	private void setDABValue(String value) {
		txtSumDAB.setText(value);

	}

	/**
	 * Writes 0 to both the field and the model, whatever value is passed.
	 */
	private void setTRValue(String value) {
		txtSumTR.setText(String.valueOf(0));
		planModel.setSumTR(0);
	}

	/**
	 * Likewise writes 0 for CIR in the field and the model, ignoring the argument.
	 */
	private void setCIRValue(String value) {
		txtSumCIR.setText("0");
		planModel.setSumCIR(0);
	}

	/**
	 * The model's continuation flag mirrors the checkbox after each tap.
	 */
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

	/**
	 * Mode changes are applied in full only once the term spinner has a selection, which first
	 * happens after an age selection builds the term list. Applying a mode change recomputes
	 * years, advance-premium enablement and the term list.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		if (parent.getId() == spinnerMode.getId()) {
			mode = getMode();
			planModel.setMode(mode);
			if (oldMode != mode && spinnerTerm.getSelectedItem() != null) {
				setModeYears();
				enableDisableAdvPre();
				oldMode = mode;
				initTermSpinner();
			}

		} else if (parent.getId() == spinnerTerm.getId()) {
			term = getTerm();
			planModel.setTerm(term);
			// A term change rebuilds PPT, bonus and FAB, then sets TR and CIR by applicability. A
			// non-applicable rider is zeroed first. Clearing sum assured focus fires its
			// validation.
			initPPTSpinner();
			setBonusValue();
			setFABValue();
			if (validator.isTRApplicable()) {
				enableDisableTR(true);
				txtSumAssured.clearFocus();

			} else {
				txtSumTR.setText("0");
				enableDisableTR(false);
			}
			if (validator.isCIRApplicable()) {
				enableDisableCIR(true);
			} else {
				txtSumCIR.setText("0");
				enableDisableCIR(false);
			}
			if(oldTerm!=term){
				oldTerm=term;
			}

		} else if (parent.getId() == spinnerPWB.getId()) {
			// "YES" is kept only when a CIR sum is present. Otherwise the spinner snaps back to
			// item 0 and the flag stays false.
			boolean chkPWBSelected = false;
			if (spinnerPWB.getSelectedItem().toString()
					.equalsIgnoreCase("YES")) {
				if (getCIRSum() == 0) {
					spinnerPWB.setSelection(0);
				} else
					chkPWBSelected = true;
			}
			planModel.setChkPWBSelected(chkPWBSelected);
		} else if (parent.getId() == spinnerAge.getId()) {
			// The age goes into the model before validation, and the term list is rebuilt
			// afterwards.
			planModel.setAge(getAge());
			validateAge();
			initTermSpinner();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return false;
	}

	/**
	 * Selected term, set in onItemSelected.
	 */
	private int term = 0;

	/**
	 * Losing focus validates the field; sum assured validates only once age has passed. Gaining
	 * focus records the field for goBack, and a rider that is already validated is refilled from
	 * the model.
	 */
	@Override
	public void onFocusChange(View view, boolean hasFocus) {

		if (view.getId() == txtSumAssured.getId()) {
			if (!hasFocus && planModel.isAgeValidated()) {
				validateSumAssured();
			} else if (hasFocus) {
				focusedView = txtSumAssured;
			}
		} else if (view.getId() == txtSumDAB.getId()) {
			if (!hasFocus) {
				validateDAB();
			} else if (hasFocus) {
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
	/**
	 * Fixed tax value, pushed into BIMData by initBundle.
	 */
	public int getTax(){
		return 10;
	}

	/**
	 * Returning false leaves editor actions to the default handling.
	 */
	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {

		return false;
	}
}
