/*
 * Collects the inputs for one plan's premium quote through spinners and text fields, checks them
 * against a shared plan model, and returns the result to the calling activity. onCreate builds a
 * PlanModel over the app's database directory, then a defaults object, a validator and a premium
 * calculator that all hold that same model, so each setter on the model is seen by the others.
 * Spinner selections and focus loss on the sum fields push values into the model and start
 * validation, while text edits mark the matching sum as not validated. The back button calls
 * goBack, which fills a BIMData and finishes only when all four validation flags are set.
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import fenbetec.PlanModel;
import fenbetec.PlanValidator;
import fenbetec.PremiumCalculator;

import util.CustomMath;

/**
 * The activity is its own listener for focus, spinner, click, touch and editor events; the touch
 * and editor callbacks return false, so they never consume an event.
 */
public class En_807 extends Activity implements View.OnFocusChangeListener,
		AdapterView.OnItemSelectedListener, View.OnTouchListener, View.OnClickListener,
		TextView.OnEditorActionListener {

	private EditText txtName, txtSumAssured, txtLoyality, txtSumDAB, txtSumCIR,
			txtSumTR, txtBonus, txtFab;
	private CheckBox chkContinuation;
	private Spinner spinnerAge, spinnerTerm, spinnerPPT, spinnerMode,
			spinnerAPYear, spinnerProAge, spinnerPWB, spinnerPreCount;
	private Button btnBack;

	private PlanModel planModel;
	private PremiumCalculator premiumCalculator;
	private PlanValidator validator;
	private DefaultValues defVal_14;

	/**
	 * The old* fields keep the last value that passed validation, so repeated focus changes can
	 * tell whether anything changed; -1 makes a first non-negative entry always differ.
	 */
	private int term = 0;
	private int oldTerm = -1;
	private String mode;
	private long oldSumAssured = -1;
	private long oldSumDab = -1;
	private long oldSumTR = -1;
	private long oldSumCIR = -1;
	/**
	 * Compared with the mode string in onItemSelected, so the mode-dependent setup runs again only
	 * when the selection differs.
	 */
	private String oldMode = "";
	private String[] arrAge;
	// Long.MIN_VALUE marks the cached sum assured as stale
	private long sumAssured = Long.MIN_VALUE;
	TextView plan_tv;
	private int plan;
	private Bundle bundle;
	/**
	 * years is the fraction of a year per installment and modeFactor the installments per year;
	 * both start as yearly and are changed only by setModeYears.
	 */
	private double years = 1;
	private int modeFactor = 1;
	/**
	 * Set to true by the text watcher whenever the sum assured text changes.
	 */
	protected boolean isSumInitlized;
	/**
	 * Last sum field that gained focus; goBack clears its focus so that field's pending validation
	 * runs before the flags are read.
	 */
	private View focusedView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_pro_loyality);

		bundle = getIntent().getBundleExtra("bundle");

		plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
		plan_tv.setText("807 (Jeevan Ankur)");
		plan = 807;

		// The app's private databases directory, built from the package name, which PlanModel
		// receives together with the table names it is given.
		String dpath = "/data/data/" + this.getPackageName() + "/databases/";
		planModel = new PlanModel("RATES_END", "CRITICAL", "TR",
				"CRITICAL_PWB", "SLRIDERMAS", "PLANS", "REBATE", dpath, plan);
		// Order matters: the validator and calculator both take defVal_14, and all three take
		// planModel, so each must exist before the next is built.
		defVal_14 = new ValuesPlan_14(getApplicationContext(), dpath,planModel);
		validator = new PlanValidator(getApplicationContext(), planModel,
				defVal_14);
		premiumCalculator = new PremiumCalculator(getApplicationContext(),
				defVal_14, planModel, validator);

		// initArrays must run before initFields, whose proposer age adapter uses arrAge;
		// enableDisabeAge runs last because it selects an item on the age spinner's adapter.
		initArrays();
		initFields();
		addListeners();
		enableDisabeAge(bundle);

	}

	/**
	 * Builds one string per age, inclusive at both ends; for example, a minimum of 18 and a
	 * maximum of 20 give {"18","19","20"}.
	 */
	private void initArrays() {
		int ageMin = defVal_14.getAgeMin();
		int ageMax = defVal_14.getAgeMax();
		this.arrAge = new String[ageMax - ageMin + 1];
		for (int i = 0, j = ageMin; j <= ageMax; i++, j++) {
			arrAge[i] = String.valueOf(j);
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
		spinnerProAge = (Spinner) findViewById(R.id.pro_age_spinner);
		spinnerPWB = (Spinner) findViewById(R.id.pwb_cir_spinner);

		// The ageMin..ageMax list feeds the proposer age spinner, while the age spinner gets the
		// fixed 0..17 list from addItemsOnProAgeSpinner.
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrAge);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item,
				defVal_14.getPlanModes());
		modeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerProAge.setAdapter(dataAdapter);
		spinnerMode.setAdapter(modeAdapter);
		addItemsOnProAgeSpinner(spinnerAge);

		txtName = (EditText) findViewById(R.id.name_etxt);
		txtSumAssured = (EditText) findViewById(R.id.sum_etxt);
		txtLoyality = (EditText) findViewById(R.id.loyality_etxt);
		// Loyalty, bonus and FAB start at "0", so their parsers read a number even if the user
		// never edits them.
		txtLoyality.setText("0");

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

		// Keeping the checkbox unfocusable means tapping it does not take focus from a sum field,
		// which would start that field's validation.
		chkContinuation.setFocusable(false);
		chkContinuation.setFocusableInTouchMode(false);

		btnBack = (Button) findViewById(R.id.button1);

	}

	private void addListeners() {

		// One watcher class serves all four sum fields and tells them apart by view id.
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
		spinnerProAge.setOnItemSelectedListener(this);

		// Losing focus starts validation for the four sum fields; the loyalty field is registered
		// too, but onFocusChange has no branch for it.
		txtSumAssured.setOnFocusChangeListener(this);
		txtLoyality.setOnFocusChangeListener(this);
		txtSumDAB.setOnFocusChangeListener(this);
		txtSumTR.setOnFocusChangeListener(this);
		txtSumCIR.setOnFocusChangeListener(this);

		btnBack.setOnClickListener(this);
		chkContinuation.setOnClickListener(this);

	}

	/**
	 * Any edit clears the field's validation flag, so goBack will not finish until that field is
	 * validated again when it loses focus.
	 */
	class MyTextWatcher implements TextWatcher {
		private View view;

		public MyTextWatcher(View v) {
			this.view = v;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (view.getId() == txtSumAssured.getId()) {
				planModel.setSAValidated(false);
				// Long.MIN_VALUE makes getSumAssured parse the text again on its next call.
				sumAssured = Long.MIN_VALUE;
				isSumInitlized = true;
			} else if (view.getId() == txtSumDAB.getId()) {
				// Text of exactly "0" leaves the flag alone, so resets such as setDABValue("0") or
				// the term spinner zeroing TR and CIR do not block goBack.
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

	private void goBack() {

		// Clearing focus fires onFocusChange with hasFocus false for that sum field, so its
		// validation updates the model flags before they are checked below.
		if (focusedView != null) {
			focusedView.clearFocus();
		}

		planModel.setPpt(getPpt());

		Intent objIntent = new Intent();
		Bundle bundle = new Bundle();
		BIMData bimData = new BIMData();

		// If any flag is false, nothing happens and no message is shown; a failed field has
		// already had focus requested back to it.
		if (planModel.isSAValidated() && planModel.isDABValidated()
				&& planModel.isTRValidated() && planModel.isCIRValidated()) {

			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());

			if (getSumAssured() != 0) {

				// The calculator is reset before initBundle reads its premiums when the CIR sum is
				// below the configured minimum.
				if (getCIRSum() < defVal_14.getCIRMin()) {
					premiumCalculator.resetPremiumCalculator();
				}

				initBundle(bimData);

				bundle.putSerializable("bim", bimData);
				objIntent.putExtra("bundle", bundle);
				// The filled BIMData is returned under "bim" inside a bundle extra named "bundle",
				// with result code RESULT_CANCELED.
				setResult(RESULT_CANCELED, objIntent);
				finish();
			} else {

				Toast.makeText(getApplicationContext(),
						"Sum Assured Value Should Not be Zero.",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Copies field values, model state and calculator premiums into the BIMData; age comes from
	 * the proposer age spinner and child age from the age spinner.
	 */
	private void initBundle(BIMData bimData) {

		bimData.setName(getName());
		bimData.setLoyality(getLoyalityRate());
		bimData.setStrDate(getDate());
		bimData.setAge(getPAge());
		bimData.setChildAge(getAge());
		bimData.setPlan(getPlan());
		bimData.setTerm(getTerm());
		bimData.setPpt(getPpt());
		bimData.setMode(getMode());
		// The long sum is cast to int, which keeps only the low 32 bits for sums above the int
		// range.
		bimData.setSumAssured((int) getSumAssured());
		bimData.setBasicPremium(premiumCalculator.getBasicPremium());
		// Rider premium is the rider premium plus the PWB premium, rounded to the nearest whole
		// number.
		bimData.setRiderPremium((int) Math.round(premiumCalculator
				.getRiderPremium()
				+ premiumCalculator.getPremiumRWB()));
		bimData.setTotalPremium(premiumCalculator.getTotalPremium());
		bimData.setSecondPremium((int) premiumCalculator.getSecondPremium());
		bimData.setAdvPreContinuation(planModel.isAdvPreContinuation());
		bimData.setAdvPreYr(planModel.getAdvPreYear());
		bimData.setAdvPreCount(planModel.getAdvPreCount());
		bimData.setBonus(getBonus());
		bimData.setFab(getFAB());
		bimData.setSumDAB((int) planModel.getSumDAB());
		bimData.setSumTR((int) planModel.getSumTR());
		BIMData.setTax(getTax());

		bimData.setModeFactor(modeFactor);
		bimData.setDabPremium((int) CustomMath.round(
				premiumCalculator.getPremiumDAB(), 0));
		bimData.setCirPremium((int) CustomMath.round(
				premiumCalculator.getPremiumCIR(), 0));
		bimData.setTrPremium((int) CustomMath.round(
				premiumCalculator.getPremiumTermRider(), 0));

	}

	/**
	 * defVal_14 recomputes the PPT list before it is read; onItemSelected sets the term in the
	 * model just before calling this.
	 */
	private void initPPTSpinner() {
		defVal_14.setPpt();
		String[] ppt = defVal_14.getPpt();
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, ppt);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPPT.setAdapter(dataAdapter);
	}

	private void initTermSpinner() {
		// The current mode is pushed into the shared model before defVal_14 recomputes the term
		// list.
		planModel.setMode(getMode());
		defVal_14.setTerms();
		String[] terms = defVal_14.getTerms();
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, terms);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTerm.setAdapter(dataAdapter);
	}

	/**
	 * Matches case-insensitively; for example, "Quarterly" gives 0.25 years and 4 installments,
	 * and an unmatched mode such as "Single" keeps the previous values.
	 */
	private void setModeYears() {
		String modeString = spinnerMode.getSelectedItem().toString();
		if (modeString.equalsIgnoreCase("Yearly")) {
			years = 1;
			modeFactor = 1;
		} else if (modeString.equalsIgnoreCase("Half Yearly")) {
			years = 0.5;
			modeFactor = 2;
		} else if (modeString.equalsIgnoreCase("Quarterly")) {
			years = 0.25;
			modeFactor = 4;
		} else if (modeString.equalsIgnoreCase("Monthly")) {
			years = 0.08333333333333333;
			modeFactor = 12;
		} else if (modeString.equalsIgnoreCase("Monthly ECS")) {
			years = 0.08333333333333333;
			modeFactor = 12;
		} else if (modeString.equalsIgnoreCase("SSS")) {
			years = 0.08333333333333333;
			modeFactor = 12;
		}
		planModel.setModeYears(years);
	}

	/**
	 * When a plan was already added, age and name come from the bundle and both fields are locked;
	 * otherwise they stay editable.
	 */
	private void enableDisabeAge(Bundle bundle) {

		boolean plan_added = bundle.getBoolean("PLAN_ADDED");

		if (plan_added) {
			try {
				int age = bundle.getInt("AGE");
				int pos = ((ArrayAdapter<String>) spinnerAge.getAdapter())
						.getPosition(String.valueOf(age));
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

	private void enableDisableCIR(boolean status) {

		txtSumCIR.setEnabled(status);
		txtSumCIR.setFocusable(status);
		txtSumCIR.setFocusableInTouchMode(status);

	}

	private void enableDisableTR(boolean status) {

		txtSumTR.setEnabled(status);
		txtSumTR.setFocusable(status);
		txtSumTR.setFocusableInTouchMode(status);

	}

	private void enableDisableDAB(boolean status) {
		txtSumDAB.setEnabled(status);
		txtSumDAB.setFocusable(status);
		txtSumDAB.setFocusableInTouchMode(status);
	}

	/**
	 * Matches "YEARLY" and "HALF YEARLY" exactly, with case, unlike setModeYears; enabling also
	 * resets the advance premium count to 0.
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

	/**
	 * Day/month/year without zero padding; MONTH is zero-based in Calendar, hence the +1, so day 5
	 * of the third month starts "5/3/".
	 */
	public String getDate() {
		Calendar now = GregorianCalendar.getInstance();
		return now.get(Calendar.DATE) + "/" + (now.get(Calendar.MONTH) + 1)
				+ "/" + now.get(Calendar.YEAR);
	}

	/**
	 * Runs only when the sum changed and the term spinner has a selection; with no term selected,
	 * a changed sum leaves the flag false.
	 */
	private void validateSumAssured() {

		long sumAssured = getSumAssured();
		if (oldSumAssured != sumAssured && spinnerTerm.getSelectedItem() != null) {
			validator.validateSumAssured(sumAssured);
			if (planModel.isSAValidated()) {

				if (getSumAssured() < defVal_14.getTRMin()) {
					enableDisableTR(false);
				}

				// Single mode always forces DAB off and to zero, whatever the model allows.
				if (getMode().equalsIgnoreCase("Single")) {
					enableDisableDAB(false);
					setDABValue("0");
					planModel.setSumDAB(0);
				} else {
					enableDisableDAB(planModel.isEnableDAB());
				}
				enableDisableTR(planModel.isEnableTR());
				enableDisableCIR(planModel.isEnableCIR());
				planModel.setFABColumn(sumAssured);

				// Once the sum assured passes, the enabled rider fields holding an amount are
				// validated again for it; the other rider amounts count as valid.
				validator.recheckRiders(txtSumDAB.isEnabled() ? getDABSum() : 0,
						txtSumTR.isEnabled() ? getTRSum() : 0, txtSumCIR.isEnabled() ? getCIRSum() : 0);

				setFABValue();
				oldSumAssured = sumAssured;
			} else {
				// Posting the focus request lets the current focus change finish first, then
				// returns the user to the failed field.
				txtSumAssured.post(new Runnable() {

					@Override
					public void run() {
						txtSumAssured.requestFocus();
					}
				});

			}
		} else if (oldSumAssured == sumAssured) {
			planModel.setSAValidated(true);
		}
	}

	/**
	 * Bonus and FAB are recomputed by defVal_14 and then shown; both run after the term changes.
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

	/**
	 * The validator updates the model's rider enable and validated flags for the new age; the
	 * rider fields' enabled state then follows those flags.
	 */
	private void validateAge() {

		validator.validateAge(planModel.getAge());

		boolean isEnableDAB = planModel.isEnableDAB();
		enableDisableDAB(isEnableDAB);
		boolean isDABValidated = planModel.isDABValidated();
		planModel.setDABValidated(isDABValidated);

		boolean isTRValidated = planModel.isTRValidated();
		boolean isEnableTR = planModel.isEnableTR();
		enableDisableTR(isEnableTR);
		planModel.setTRValidated(isTRValidated);

		boolean isCIRValidated = planModel.isCIRValidated();
		boolean isEnableCIR = planModel.isEnableCIR();
		enableDisableCIR(isEnableCIR);
		planModel.setCIRValidated(isCIRValidated);

	}

	/**
	 * As with the other riders, a failure posts a focus request and the last good value is stored
	 * only on a pass.
	 */
	private void validateCIR() {

		final long cirSum = getCIRSum();
		validator.validateCIR(cirSum);
		if (!planModel.isCIRValidated()) {
			txtSumCIR.post(new Runnable() {
				@Override
				public void run() {
					txtSumCIR.requestFocus();
				}
			});
		} else if (oldSumCIR != cirSum && planModel.isCIRValidated()) {
			oldSumCIR = cirSum;
		}
		// PWB set to YES needs a nonzero CIR (see onItemSelected), so a zero CIR sets the PWB
		// spinner back to its first entry.
		if (cirSum == 0) {
			spinnerPWB.setSelection(0);
		}
	}

	private void validateDAB() {

		final long sumDAB = getDABSum();
		validator.validateDAB(sumDAB);
		if (!planModel.isDABValidated()) {
			txtSumDAB.post(new Runnable() {
				@Override
				public void run() {
					txtSumDAB.requestFocus();
				}
			});
		} else if (oldSumDab != sumDAB && planModel.isDABValidated()) {
			oldSumDab = sumDAB;
		}

	}

	private void validateTR() {

		final long sumTR = getTRSum();
		validator.validateTR(sumTR);
		if (!planModel.isTRValidated()) {
			txtSumTR.post(new Runnable() {
				@Override
				public void run() {
					txtSumTR.requestFocus();
				}
			});
		} else if (oldSumTR != sumTR && planModel.isTRValidated()) {
			oldSumTR = sumTR;
		}
	}

	public int getPlan() {
		return plan;
	}

	public String getMode() {
		return spinnerMode.getSelectedItem().toString();
	}

	/**
	 * Each parse helper below returns 0 for empty, non-numeric or out-of-range text; for example,
	 * "12a" gives 0.
	 */
	private int getLoyalityRate() {

		int loyalityAmount = 0;
		try {
			loyalityAmount = Integer.parseInt(txtLoyality.getText().toString());
		} catch (Exception e) {

		}

		return loyalityAmount;
	}

	/**
	 * getAge, getPAge, getPpt and getTerm assume their spinner has a selection holding a number.
	 */
	public int getAge() {
		String selectedItem = spinnerAge.getSelectedItem().toString();
		return Integer.parseInt(selectedItem);
	}

	public int getPAge() {
		String selectedItem = spinnerProAge.getSelectedItem().toString();
		return Integer.parseInt(selectedItem);
	}

	private String getName() {

		return txtName.getText() != null ? txtName.getText().toString() : "";
	}

	/**
	 * Cached until the watcher resets it; unparsable text caches 0, which makes goBack show the
	 * zero sum toast.
	 */
	private long getSumAssured() {
		if (sumAssured == Long.MIN_VALUE) {
			try {
				sumAssured = Long
						.parseLong(txtSumAssured.getText().toString());
			} catch (Exception e) {
				sumAssured = 0;
			}
		}
		return sumAssured;
	}

	private int getBonus() {
		int bonus = 0;
		try {
			bonus = Integer.parseInt(txtBonus.getText().toString());
		} catch (Exception ex) {
		}

		return bonus;
	}

	private int getFAB() {
		int fab = 0;
		try {
			fab = Integer.parseInt(txtFab.getText().toString());
		} catch (Exception ex) {
		}

		return fab;
	}

	private long getDABSum() {
		long sumDAB = 0;
		try {
			sumDAB = Long.parseLong(txtSumDAB.getText().toString());
		} catch (Exception ex) {
		}

		return sumDAB;
	}

	private long getTRSum() {
		long sumTR = 0;
		try {
			sumTR = Long.parseLong(txtSumTR.getText().toString());
		} catch (Exception ex) {
		}

		return sumTR;
	}

	private long getCIRSum() {
		long sumCIR = 0;
		try {
			sumCIR = Long.parseLong(txtSumCIR.getText().toString());
		} catch (Exception ex) {
		}

		return sumCIR;
	}

	private int getPpt() {

		String ppt = spinnerPPT.getSelectedItem().toString();
		return Integer.parseInt(ppt);
	}

	private void setDABValue(String dab) {
		txtSumDAB.setText(dab);
	}

	private void setTRValue(String tr) {
		txtSumTR.setText(tr);

	}

	private void setCIRValue(String cir) {
		txtSumCIR.setText(cir);
	}

	private int getTerm() {

		String term = spinnerTerm.getSelectedItem().toString();
		return Integer.parseInt(term);
	}

	/**
	 * Fills the given spinner with "0" through "17", 18 entries.
	 */
	private void addItemsOnProAgeSpinner(Spinner spinner) {

		List<String> list = new ArrayList<String>();

		int cAGE_p_MIN = 0;
		int cAGE_P_MAX = 17;
		for (int j = cAGE_p_MIN; j <= cAGE_P_MAX; j++) {
			list.add(String.valueOf(j));
		}

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		if (view.getId() == txtSumAssured.getId()) {
			if (!hasFocus) {
				validateSumAssured();
			} else if (hasFocus) {
				focusedView = txtSumAssured;
			}
		} else if (view.getId() == txtSumDAB.getId()) {
			if (!hasFocus) {
				validateDAB();
			} else if (hasFocus) {
				// On focus gain, a validated rider field is rewritten with the model's amount; a
				// nonzero rewrite fires the watcher and clears the flag again until focus is lost.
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

	@Override
	public void onClick(View v) {

		if (v.getId() == btnBack.getId()) {
			goBack();
		} else if (v.getId() == chkContinuation.getId()) {

			// The model's advance premium continuation flag mirrors the checkbox.
			if (chkContinuation.isChecked()) {
				planModel.setAdvPreContinuation(true);
			} else {
				planModel.setAdvPreContinuation(false);
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		return false;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		if (parent.getId() == spinnerMode.getId()) {

			this.mode = getMode();
			planModel.setMode(mode);
			// Mode-dependent setup runs only when the mode differs from the last one handled and a
			// term is selected; it rebuilds the term list for the new mode.
			if (oldMode != mode && spinnerTerm.getSelectedItem() != null) {
				setModeYears();
				enableDisableAdvPre();
				oldMode = mode;
				initTermSpinner();
				if (getMode().equalsIgnoreCase("Single")) {
					enableDisableDAB(false);
					setDABValue("0");
					planModel.setSumDAB(0);
				}
			}
		} else if (parent.getId() == spinnerTerm.getId()) {
			// A new term rebuilds the PPT list, bonus and FAB; TR and CIR are enabled only where
			// the validator allows them, and otherwise set to "0" and disabled.
			this.term = getTerm();
			planModel.setTerm(term);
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

			if (oldTerm != term) {
				oldTerm = term;
			}
		} else if (parent.getId() == spinnerPWB.getId()) {
			// YES is accepted only with a nonzero CIR sum; otherwise the spinner goes back to its
			// first entry and the model flag stays false.
			boolean chkPWBSelected = false;
			if (spinnerPWB.getSelectedItem().toString()
					.equalsIgnoreCase("YES")) {
				if (getCIRSum() == 0) {
					spinnerPWB.setSelection(0);
				} else {
					chkPWBSelected = true;
				}
			}
			planModel.setChkPWBSelected(chkPWBSelected);
		} else if (parent.getId() == spinnerAge.getId()) {
			int childAge = getAge();
			planModel.setChildAge(childAge);
		} else if (parent.getId() == spinnerProAge.getId()) {
			// A new proposer age is validated with the current mode, then the term list is
			// rebuilt.
			int age = getPAge();
			planModel.setAge(age);
			planModel.setMode(getMode());
			validateAge();
			initTermSpinner();
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Returns a fixed 10, which initBundle passes to BIMData.setTax.
	 */
	public int getTax() {
		return 10;
	}

}
