/*
 * An Android screen that gathers inputs for plan 43 (age, term, mode, sum assured and the DAB, TR
 * and CIR rider sums) and checks them through a PlanValidator, which records its verdicts as flags
 * in one shared PlanModel. ValuesPlan_14, the validator and the PremiumCalculator all hold that
 * same model, so spinner selections and typed sums written into it are seen by all three. Text
 * watchers clear a sum's validity flag on every edit, and focus loss revalidates it. The back
 * button returns the inputs and the computed premiums in a BIMData only when every flag is set.
 * Cached "old" values let an unchanged sum assured skip revalidation.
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

public class En_43 extends Activity implements AdapterView.OnItemSelectedListener,
		View.OnFocusChangeListener, TextView.OnEditorActionListener,
		View.OnTouchListener, View.OnClickListener {
	private Spinner spinnerAge;
	private Spinner spinnerTerm;
	private Spinner spinnerPPT;
	private Spinner spinnerMode;
	private Spinner spinnerPWB;
	private EditText txtName;
	private EditText txtSumAssured;
	private EditText txtSumDAB;
	private EditText txtSumTR;
	private EditText txtSumCIR;
	private EditText txtBonus;
	private EditText txtFab;
	private Button btnBack;
	private String mode;

	private Bundle bundle;
	private View focusedView;
	private PlanModel planModel;
	private PremiumCalculator premiumCalculator;
	private DefaultValues defVal_14;
	private PlanValidator validator;
	protected boolean isSumInitlized;

	/**
	 * oldSumAssured holds the last sum assured that passed validation; it starts at -1 so the
	 * first non-negative amount entered is always checked.
	 */
	private long oldSumAssured = -1, sumAssured;
	private long oldSumDab = -1, oldSumTR = -1, oldSumCIR = -1;
	private int oldTerm = -1, term = 0;
	private String oldMode = "";
	private int plan;
	/**
	 * years is the fraction of a year each instalment covers and modeFactor the instalments per
	 * year, both set together by setModeYears.
	 */
	private double years;
	private TextView plan_tv;

	private int modeFactor;

	private String[] arrAge;

	/**
	 * The defaults match the Yearly mode, and the stale marker makes the first getSumAssured call
	 * parse the field.
	 */
	public En_43() {
		sumAssured = Long.MIN_VALUE;
		years = 1;
		modeFactor = 1;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_43);
		bundle = getIntent().getBundleExtra("bundle");
		plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
		plan_tv.setText("43 (Temporary Assurance)");
		plan = 43;

		// The databases directory of this app, built from its package name; PlanModel reads its
		// rate tables from there.
		String path = "/data/data/" + this.getPackageName() + "/databases/";

		planModel = new PlanModel("RATES", "CRITICAL", "TR",
				"CRITICAL_PWB", "SLRIDERMAS", "PLANS", "REBATE", path, plan);
		defVal_14 = new ValuesPlan_14(getApplicationContext(), path, planModel);
		validator = new PlanValidator(getApplicationContext(), planModel,
				defVal_14);
		premiumCalculator = new PremiumCalculator(getApplicationContext(),
				defVal_14, planModel, validator);

		initArrays();
		initFields();
		addListeners();

		enableDisabeAge(bundle);

	}

	/**
	 * The loop advances min itself while i tracks the slot, so ages 18 to 60 would give 43 entries
	 * "18" through "60".
	 */
	private void initArrays() {

		int min = defVal_14.getAgeMin();
		int max = defVal_14.getAgeMax();
		arrAge = new String[max - min + 1];
		for (int i = 0; min <= max; min++, i++) {
			arrAge[i] = String.valueOf(min);
		}

	}

	/**
	 * The term spinner gets no adapter here; initTermSpinner fills it once an age is selected.
	 * Bonus and FAB fields start at "0".
	 */
	private void initFields() {
		spinnerAge = (Spinner) findViewById(R.id.age_spinner);
		spinnerTerm = (Spinner) findViewById(R.id.term_spinner);
		spinnerPPT = (Spinner) findViewById(R.id.ppt_spinner);
		spinnerMode = (Spinner) findViewById(R.id.mode_spinner);
		spinnerPWB = (Spinner) findViewById(R.id.pwb_cir_spinner);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrAge);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		ArrayAdapter<String> adapterMode = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, defVal_14.getPlanModes());

		adapterMode
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		initPPTSpinner();

		spinnerAge.setAdapter(adapter);
		spinnerMode.setAdapter(adapterMode);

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
		btnBack = (Button) findViewById(R.id.button1);
	}

	/**
	 * Only the four sum fields get watchers and focus listeners. The PPT spinner has no selection
	 * listener because its only value is "1".
	 */
	private void addListeners() {

		txtSumAssured
				.addTextChangedListener(new MyTextWatcher(txtSumAssured));
		txtSumDAB.addTextChangedListener(new MyTextWatcher(txtSumDAB));
		txtSumTR.addTextChangedListener(new MyTextWatcher(txtSumTR));
		txtSumCIR.addTextChangedListener(new MyTextWatcher(txtSumCIR));

		spinnerTerm.setOnItemSelectedListener(this);
		spinnerMode.setOnItemSelectedListener(this);
		spinnerPWB.setOnItemSelectedListener(this);
		spinnerAge.setOnItemSelectedListener(this);

		txtSumAssured.setOnFocusChangeListener(this);
		txtSumDAB.setOnFocusChangeListener(this);
		txtSumTR.setOnFocusChangeListener(this);

		txtSumCIR.setOnFocusChangeListener(this);

		btnBack.setOnClickListener(this);
	}

	/**
	 * Clearing focus first fires onFocusChange on the field being edited, so its sum is validated
	 * before the flags below are read.
	 */
	private void goBack() {

		if (focusedView != null) {
			focusedView.clearFocus();
		}
		planModel.setPpt(getPpt());

		Intent returnIntent = new Intent();
		Bundle norvorix_bundle = new Bundle();
		BIMData bimData = new BIMData();
		// Age 0 or a sum assured of 0 also blocks the return; an empty or non-numeric sum field
		// parses to 0.
		if (planModel.isSAValidated() && planModel.isAgeValidated()
				&& planModel.isDABValidated() && planModel.isTRValidated()
				&& planModel.isCIRValidated()
				&& getAge() != 0 && getSumAssured() != 0) {
			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());
			
			// A CIR sum below the minimum, including 0 from an empty field, resets the calculator
			// before initBundle reads its premiums.
			if (getCIRSum() < defVal_14.getCIRMin()){
				premiumCalculator.resetPremiumCalculator();
			}

			initBundle(bimData);
			norvorix_bundle.putSerializable("bim", bimData);

			returnIntent.putExtra("bundle", norvorix_bundle);
			setResult(Activity.RESULT_CANCELED, returnIntent);

			finish();
		} else {

			Toast.makeText(getApplicationContext(),
					"Some values are Invalid.Enter right values.",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Copies screen values and calculator results into the BIMData sent back. Long sums are cast
	 * to int, so values beyond the int range wrap. Bonus is always 0 whatever the bonus field
	 * shows, and the tax is set through a static setter, so it applies to the whole BIMData class.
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
		// Rider premium plus the PWB premium, rounded once; for example 120.4 + 30.3 = 150.7 gives
		// 151.
		bimData.setRiderPremium((int) Math.round(premiumCalculator
				.getRiderPremium() + premiumCalculator.getPremiumRWB()));
		bimData.setTotalPremium(premiumCalculator.getTotalPremium());
		bimData.setAdvPreContinuation(planModel.isAdvPreContinuation());
		bimData.setAdvPreYr(planModel.getAdvPreYear());
		bimData.setAdvPreCount(planModel.getAdvPreCount());
		bimData.setBonus(0);
		bimData.setFab(defVal_14.getFab());
		bimData.setSumDAB((int) planModel.getSumDAB());
		bimData.setSumTR((int) planModel.getSumTR());
		BIMData.setTax(getTax());
		bimData.setModeFactor(modeFactor);
		bimData.setDabAgeMax(defVal_14.getDABAgeMax());
		bimData.setDabAgeMin(defVal_14.getDABAgeMin());
		bimData.setCirAgeMax(defVal_14.getCIRAgeMax());
		bimData.setCirAgeMin(defVal_14.getCIRAgeMin());
		bimData.setTrAgeMax(defVal_14.getTRAgeMax());
		bimData.setTrAgeMin(defVal_14.getTRAgeMin());
		bimData.setDabPremium((int) CustomMath.round(premiumCalculator.getPremiumDAB(), 0));
		bimData.setCirPremium((int) CustomMath.round(premiumCalculator.getPremiumCIR(), 0));

		bimData.setTrPremium((int) CustomMath.round(premiumCalculator.getPremiumTermRider(), 0));
	}

	/**
	 * PPT has the single value "1", and the same array is given to the defaults so both agree.
	 */
	private void initPPTSpinner() {
		String[] arrPPT = { "1" };
		defVal_14.setPpt(arrPPT);

		ArrayAdapter<String> adapterPPT = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrPPT);

		adapterPPT
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerPPT.setAdapter(adapterPPT);
	}

	/**
	 * The mode is pushed into the model before setTerms so the term list is computed for the
	 * current mode and for the age the caller has already set.
	 */
	private void initTermSpinner() {
		planModel.setMode(getMode());
		defVal_14.setTerms();

		String[] arrTerm = defVal_14.getTerms();

		ArrayAdapter<String> adapterTerm = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrTerm);

		adapterTerm
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerTerm.setAdapter(adapterTerm);
	}

	/**
	 * Maps the mode label to its share of a year and its instalments per year; for example
	 * Quarterly gives 0.25 and 4, and the three monthly labels all give 1/12 and 12. An unmatched
	 * label keeps the previous values. Only years goes into the model; modeFactor goes into
	 * BIMData.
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
	 * When a plan was already added, the age and name are restored from the bundle and both fields
	 * are locked. A failure while restoring is printed, and the locking still runs.
	 */
	private void enableDisabeAge(Bundle bundle) {
		boolean isPlanAdded = bundle.getBoolean("PLAN_ADDED");

		if (isPlanAdded) {
			try {
				int age = bundle.getInt("AGE");
				ArrayAdapter myAdap = (ArrayAdapter) spinnerAge.getAdapter();
				int spinnerPosition = myAdap.getPosition(String.valueOf(age));
				spinnerAge.setSelection(spinnerPosition);
				txtName.setText(bundle.getString("NAME"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		spinnerAge.setEnabled(!isPlanAdded);

		txtName.setEnabled(!isPlanAdded);
		txtName.setFocusable(!isPlanAdded);
		txtName.setFocusableInTouchMode(!isPlanAdded);
	}

	/**
	 * Focusability is toggled along with the enabled state, so a disabled rider field can't take
	 * focus and fire validation through onFocusChange.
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

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	/**
	 * One watcher per sum field; it tells the fields apart by view id.
	 */
	class MyTextWatcher implements TextWatcher {
		private View view;

		public MyTextWatcher(View view) {
			this.view = view;
		}

		public void afterTextChanged(Editable s) {
			// Any edit marks the sum assured invalid and stale, so the next getSumAssured reparses
			// the text.
			if (view.getId() == txtSumAssured.getId()) {
				planModel.setSAValidated(false);
				sumAssured = Long.MIN_VALUE;
				isSumInitlized = true;
			} else if (view.getId() == txtSumDAB.getId()) {
				// Text of exactly "0" leaves the flag alone, so onItemSelected can write "0" into
				// a rider it disables without invalidating it.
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

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}

	/**
	 * Day/month/year without zero padding; Calendar months start at 0, hence the +1, so day 5 of
	 * the third month gives "5/3/" and then the year.
	 */
	public String getDate() {
		Calendar c = GregorianCalendar.getInstance();
		return c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1)
				+ "/" + c.get(Calendar.YEAR);
	}

	/**
	 * Validates only when the amount differs from the last accepted one and a term is selected;
	 * with no term yet nothing runs and the flag stays false.
	 */
	private void validateSumAssured() {
		final long SumAssured = getSumAssured();
		if ((oldSumAssured != SumAssured)
				&& spinnerTerm.getSelectedItem() != null) {

			validator.validateSumAssured(SumAssured);
			if (!planModel.isSAValidated()) {
				// Posting the focus request lets the current focus change finish before focus
				// moves back to the rejected field.
				txtSumAssured.post(new Runnable() {
					public void run() {
						txtSumAssured.requestFocus();
					}
				});
			} else {
				if (getSumAssured() < defVal_14.getTRMin()) {
					enableDisableTR(false);
				}
				enableDisableDAB(planModel.isEnableDAB());
				enableDisableTR(planModel.isEnableTR());
				enableDisableCIR(planModel.isEnableCIR());
				// On success the rider flags are set valid and the FAB value is recomputed for the
				// new amount; the amount is cached so the next focus loss skips revalidation. A
				// rider sum already typed in an enabled field is checked again against the new
				// amount, since goBack returns the typed sums.
				planModel.setFABColumn(SumAssured);

				planModel.setDABValidated(true);
				planModel.setTRValidated(true);
				planModel.setCIRValidated(true);
				if (planModel.isEnableDAB() && getDABSum() != 0) {
					validateDAB();
				}
				if (planModel.isEnableTR() && getTRSum() != 0) {
					validateTR();
				}
				if (planModel.isEnableCIR() && getCIRSum() != 0) {
					validateCIR();
				}
				setFABValue();
				oldSumAssured = SumAssured;
			}
		} else if (oldSumAssured == SumAssured) {
			planModel.setSAValidated(true);
		}

	}

	/**
	 * Recomputes the bonus in the defaults and shows it.
	 */
	private void setBonusValue() {
		defVal_14.resetBonus();
		int bonus = defVal_14.getBonus();
		txtBonus.setText(String.valueOf(bonus));
	}

	/**
	 * Recomputes the FAB for the current term and amount and shows it.
	 */
	private void setFABValue() {
		defVal_14.resetFab();
		int fab = defVal_14.getFab();
		txtFab.setText(String.valueOf(fab));
	}

	/**
	 * The validator may change which riders are enabled. Each rider's validity flag is read before
	 * its field is enabled or disabled and written back after.
	 */
	private void validateAge() {
		validator.validateAge(getAge());
		enableDisableDAB(planModel.isEnableDAB());
		boolean isDABValidated = planModel.isDABValidated();
		planModel.setDABValidated(isDABValidated);

		boolean isTRValidated = planModel.isTRValidated();

		enableDisableTR(planModel.isEnableTR());
		planModel.setTRValidated(isTRValidated);

		boolean isCIRValidated = planModel.isCIRValidated();
		enableDisableCIR(planModel.isEnableCIR());
		planModel.setCIRValidated(isCIRValidated);
	}

	/**
	 * On failure focus returns to the CIR field. On success the value is cached, though this cache
	 * isn't used to skip validation.
	 */
	private void validateCIR() {
		final long sumCIR = getCIRSum();

		validator.validateCIR(sumCIR);
		if (!planModel.isCIRValidated()) {
			txtSumCIR.post(new Runnable() {
				public void run() {
					txtSumCIR.requestFocus();
				}
			});
		} else if (oldSumCIR != sumCIR && planModel.isCIRValidated()) {
			oldSumCIR = sumCIR;
		}
		// PWB needs a CIR sum, so a zero CIR resets the PWB spinner to position 0.
		if (sumCIR == 0) {
			spinnerPWB.setSelection(0);
		}
	}

	/**
	 * Same pattern as validateCIR for the DAB sum, without the PWB reset.
	 */
	private void validateDAB() {
		final long sumDAB = getDABSum();

		validator.validateDAB(sumDAB);
		if (!planModel.isDABValidated()) {
			txtSumDAB.post(new Runnable() {
				public void run() {
					txtSumDAB.requestFocus();
				}
			});
		} else if (oldSumDab != sumDAB && planModel.isDABValidated()) {
			oldSumDab = sumDAB;
		}
	}

	/**
	 * Same pattern for the TR sum.
	 */
	private void validateTR() {
		final long sumTR = getTRSum();

		validator.validateTR(sumTR);
		if (!planModel.isTRValidated()) {
			txtSumTR.post(new Runnable() {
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
	 * Age items come from arrAge, so they are always numeric strings.
	 */
	public int getAge() {
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}

	/**
	 * Looks the name field up again by the same id as the field txtName.
	 */
	private String getName() {
		EditText txtName = (EditText) findViewById(R.id.name_etxt);

		return txtName.getText() != null ? txtName.getText().toString() : "";
	}

	// Long.MIN_VALUE marks the cached sum assured as stale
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
	 * Empty or non-numeric text gives 0, which the callers treat as no rider.
	 */
	private long getDABSum() {
		long dab = 0;
		try {
			dab = Long.parseLong(txtSumDAB.getText().toString());
		} catch (Exception e) {
		}
		return dab;
	}

	private long getTRSum() {
		long tr = 0;
		try {
			tr = Long.parseLong(txtSumTR.getText().toString());
		} catch (Exception e) {
		}
		return tr;
	}

	private long getCIRSum() {
		long cir = 0;
		try {
			cir = Long.parseLong(txtSumCIR.getText().toString());
		} catch (Exception e) {
		}
		return cir;
	}

	private int getPpt() {
		return Integer.parseInt(spinnerPPT.getSelectedItem().toString());
	}

	public int getTax() {
		return 10;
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
	 * focusedView is only set on focus gain and never cleared, so it may name a field that has
	 * already lost focus. If it is the sum assured field, validation runs now so goBack sees a
	 * current flag.
	 */
	public void onClick(View v) {
		if (v.getId() == btnBack.getId()) {
			if (focusedView != null && focusedView.getId() == txtSumAssured.getId()) {
				validateSumAssured();
			}
			goBack();
		}

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		// The mode is stored in the model on every selection, but the year fraction is recomputed
		// only when the mode changes and the term spinner already has a selection.
		if (parent.getId() == spinnerMode.getId()) {
			mode = getMode();
			planModel.setMode(mode);
			if ((oldMode != mode) && spinnerTerm.getSelectedItem() != null) {
				setModeYears();
				oldMode = mode;
			}
		} else if (parent.getId() == spinnerTerm.getId()) {

			// A new term refreshes bonus and FAB and decides which riders apply. A rider that
			// doesn't apply is set to "0" and disabled; the watcher ignores "0", so its flag stays
			// set.
			term = getTerm();
			planModel.setTerm(term);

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
			// YES is kept only when a CIR sum is entered; otherwise the spinner snaps back to
			// position 0 and PWB is recorded as unselected.
			boolean chk = false;
			if (spinnerPWB.getSelectedItem().toString().equalsIgnoreCase("YES")) {
				if (getCIRSum() == 0) {
					spinnerPWB.setSelection(0);
					chk = false;
				} else {
					chk = true;
				}
			}
			planModel.setChkPWBSelected(chk);
		} else if (parent.getId() == spinnerAge.getId()) {
			// Terms depend on age, so the term list is rebuilt after the new age is validated.
			planModel.setAge(getAge());
			validateAge();
			initTermSpinner();
		}
	}

	@Override
	public void onFocusChange(View view, boolean bln) {
		if (view.getId() == txtSumAssured.getId()) {
			if (!bln && planModel.isAgeValidated()) {
				validateSumAssured();
			} else if (bln) {
				focusedView = txtSumAssured;
			}
		} else if (view.getId() == txtSumDAB.getId()) {
			if (!bln) {
				validateDAB();
			} else if (bln) {
				if (planModel.isDABValidated()) {
					setDABValue(String.valueOf(planModel.getSumDAB()));
				}
				focusedView = txtSumDAB;
			}
		} else if (view.getId() == txtSumTR.getId()) {
			if (!bln) {
				validateTR();
			} else if (bln) {
				if (planModel.isTRValidated()) {
					setTRValue(String.valueOf(planModel.getSumTR()));
				}
				focusedView = txtSumTR;
			}
		} else if (view.getId() == txtSumCIR.getId()) {
			if (!bln) {
				validateCIR();
			} else if (bln) {
				if (planModel.isCIRValidated()) {
					setCIRValue(String.valueOf(planModel.getSumCIR()));
				}
				focusedView = txtSumCIR;
			}
		}
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}
}
