/*
 * Runs a quote form as an Activity: it collects age, term, premium paying term, mode, sum assured
 * and the DAB, TR and CIR rider sums, and returns them packed in a BIMData object. Spinner
 * selections and focus loss on the sum fields push values into a shared PlanModel. PlanValidator
 * and PremiumCalculator are built over that same model, and the model's validated and enabled
 * flags are read after each validator call. Choosing an age rebuilds the term list. Choosing a
 * term rebuilds the PPT list and the bonus and FAB values, and switches the TR and CIR fields on
 * or off. Text watchers clear validated flags on edits, so the back button returns data only when
 * all four flags hold and the sum assured is non-zero.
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
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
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

public class Ci_168 extends Activity implements OnFocusChangeListener,
		OnItemSelectedListener, OnTouchListener, OnClickListener,
		OnEditorActionListener {

	/**
	 * Set true whenever the sum-assured text changes.
	 */
	protected boolean isSumInitlized;
	private Bundle bundle;
	/**
	 * oldTerm starts at -1 so the first selected term always counts as a change; plan is fixed in
	 * onCreate.
	 */
	private int oldTerm = -1, plan, term = 0;
	/**
	 * Long.MIN_VALUE marks the sum assured as not yet parsed, and getSumAssured parses it lazily.
	 * Each old* value holds the last sum that passed validation, and -1 means none has passed yet.
	 */
	private long sumAssured = Long.MIN_VALUE, oldSumAssured = -1,
			oldSumDab = -1, oldSumTR = -1, oldSumCIR = -1;
	private Spinner spinnerTerm, spinnerPWB, spinnerMode, spinnerAge,
			 spinnerPPT, spinnerAPYear, spinnerPreCount;
	private CheckBox chkContinuation;
	private String[] arrAge;
	private String mode, oldMode = "";
	/**
	 * Fraction of a year covered by one instalment: for example, 0.25 for quarterly. setModeYears
	 * pushes it to planModel.
	 */
	private double years = 1;
	private EditText txtSumAssured, txtSumTR, txtSumCIR,
			txtName, txtFab, txtBonus, txtSumDAB;
	private PremiumCalculator premiumCalculator;
	private PlanValidator validator;
	private PlanModel planModel;
	private Button btnBack;
	private View focusedView;
	private int modeFactor = 1 ;//premium multiplier per mode:
	//1 for annual, 2 for half-yearly, 4 for quarterly, 12 for monthly & sss, monthly ecs

	private DefaultValues defVal_168;
	
	TextView plan_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_common);
		// The caller must supply this "bundle" extra, because enableDisabeAge reads PLAN_ADDED,
		// AGE and NAME from it.
		bundle = getIntent().getBundleExtra("bundle");

		plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
		plan_tv.setText("168 (Jeevan Anurag)");

		plan = 168;
		// The app's databases directory, derived from the package name, is handed to both
		// PlanModel and ValuesPlan_14.
		String path = "/data/data/" + getPackageName() + "/databases/";
		planModel = new PlanModel("RATES_CHILDREN", "CRITICAL", "TR",
				"CRITICAL_PWB", "SLRIDERMAS", "PLANS", "REBATE", path, plan);

		// Construction order follows the dependencies: the defaults need planModel, the validator
		// needs both, and the calculator needs all three.
		defVal_168 = new ValuesPlan_14(getApplicationContext(), path, planModel);
		validator = new PlanValidator(getApplicationContext(),

		planModel, defVal_168);
		premiumCalculator = new PremiumCalculator(getApplicationContext(),
				defVal_168, planModel, validator);
		
		// initArrays must run before initFields, which builds the age adapter from arrAge.
		// Listeners are attached once the views exist. enableDisabeAge runs last, so its age
		// selection reaches the listener.
		initArrays();
		initFields();
		addListeners();
		enableDisabeAge(bundle);
	}

	private void initArrays() {
		/*
		 * for Age
		 */
		int start = defVal_168.getAgeMin();
		int end = defVal_168.getAgeMax();
		// One entry per age, with both ends included: a range of 0 to 12 gives 13 strings, "0"
		// through "12".
		arrAge = new String[end - start + 1];
		int i = 0;

		while (start <= end) {
			arrAge[i] = String.valueOf(start);
			++i;
			start++;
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
		// The term and PPT spinners get no adapter here. The age handler fills the term list, and
		// the term handler fills the PPT list.
		spinnerPWB = (Spinner) findViewById(R.id.pwb_cir_spinner);

		ArrayAdapter<String> adapterAge = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrAge);
		adapterAge
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		/*
		 * For Mode Spinner
		 */
		ArrayAdapter<String> adapterMode = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item,
				defVal_168.getPlanModes());
		adapterMode
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerAge.setAdapter(adapterAge);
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
		// With the checkbox not focusable, tapping it leaves focus where it is, so it does not set
		// off a sum field's focus-loss validation.
		chkContinuation.setFocusable(false);
		chkContinuation.setFocusableInTouchMode(false);
		btnBack = (Button) findViewById(R.id.button1);

	}

	private void addListeners() {

		// Each watcher keeps its own field, so afterTextChanged knows which validated flag to
		// clear.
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

		txtSumAssured.setOnFocusChangeListener(this);
		txtSumDAB.setOnFocusChangeListener(this);
		txtSumTR.setOnFocusChangeListener(this);
		txtSumCIR.setOnFocusChangeListener(this);

		btnBack.setOnClickListener(this);
		chkContinuation.setOnClickListener(this);

	}

	private void goBack() {

		// no sum field may have had focus yet
		if (focusedView != null) {
			// Clearing focus fires onFocusChange with hasFocus false, which runs that field's
			// validator before the flags below are checked.
			focusedView.clearFocus();
		}

		// PPT goes into the model before premiums are read in initBundle.
		planModel.setPpt(this.getPpt());
		Intent i = new Intent();
		Bundle b = new Bundle();
		BIMData bim = new BIMData();

		// If any flag is false, the form stays open without a message; the failing validator has
		// already asked for focus on its field.
		if (planModel.isSAValidated() && planModel.isDABValidated()
				&& planModel.isTRValidated() && planModel.isCIRValidated()) {
			planModel.setSumDAB(this.getDABSum());
			planModel.setSumCIR(this.getCIRSum());
			planModel.setSumTR(this.getTRSum());

			if (getSumAssured() != 0) {
				
				// When the CIR sum is below the configured minimum, the calculator is reset before
				// initBundle reads its premiums.
				if(getCIRSum() < defVal_168.getCIRMin()){
					premiumCalculator.resetPremiumCalculator();
				}
				
				
				initBundle(bim);
				b.putSerializable("bim", bim);
				i.putExtra("bundle", b);
				// The result carries a Bundle under "bundle" that holds the BIMData under "bim",
				// and then the Activity finishes.
				this.setResult(Activity.RESULT_CANCELED, i);
				finish();
			} else {
				Toast.makeText(getApplicationContext(),
						"Sum Assured Value Should Not be Zero.",
						Toast.LENGTH_SHORT).show();
			}

		}

	}

	private void initBundle(BIMData b) {
		b.setName(getName());
		b.setStrDate(getDate());
		b.setAge(getAge());
		b.setPlan(this.getPlan());
		b.setTerm(getTerm());
		b.setPpt(getPpt());
		b.setMode(getMode());
		// The sum assured is narrowed to int, while the rider premium rounds the rider premium
		// plus the RWB premium to the nearest int: for example, 120.4 + 30.3 = 150.7 gives 151.
		b.setSumAssured((int) this.getSumAssured());
		b.setBasicPremium(premiumCalculator.getBasicPremium());
		b.setRiderPremium((int) Math.round((premiumCalculator
				.getRiderPremium() + premiumCalculator.getPremiumRWB())));
		b.setTotalPremium(premiumCalculator.getTotalPremium());
		b.setAdvPreContinuation(planModel.isAdvPreContinuation());
		b.setAdvPreYr(planModel.getAdvPreYear());
		b.setAdvPreCount(planModel.getAdvPreCount());
		b.setBonus(getBonus());
		b.setFab(getFAB());
		b.setSumDAB((int) planModel.getSumDAB());
		b.setSumTR((int) planModel.getSumTR());
		// The tax is set through a static setter, so it applies at class level rather than to this
		// instance.
		BIMData.setTax(getTax());
		b.setModeFactor(modeFactor);
		b.setDabPremium((int) CustomMath.round(premiumCalculator.getPremiumDAB(), 0));
		b.setCirPremium((int) CustomMath.round(premiumCalculator.getPremiumCIR(), 0));
		b.setTrPremium((int) CustomMath.round(premiumCalculator.getPremiumTermRider(), 0));
	}



	private void initPPTSpinner() {

		// The defaults recompute the PPT list from the model state; the term handler sets the term
		// just before calling this.
		defVal_168.setPpt();
		String arrPPT[] = defVal_168.getPpt();

		ArrayAdapter<String> adapterPPT = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrPPT);
		adapterPPT
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPPT.setAdapter(adapterPPT);

	}

	private void initTermSpinner() {

		// The mode is pushed first so that setTerms works from the currently selected mode,
		// alongside the age the age handler has already stored.
		planModel.setMode(this.getMode());
		
		defVal_168.setTerms();

		String arrPT[] = defVal_168.getTerms();

		ArrayAdapter<String> adapterTerm = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrPT);
		adapterTerm
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTerm.setAdapter(adapterTerm);

	}

	private void setModeYears() {

		String mode = spinnerMode.getSelectedItem().toString();

		// Mode text is matched ignoring case. Quarterly, for example, gives years 0.25 and
		// modeFactor 4, and an unmatched mode keeps the previous values.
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
			// One twelfth of a year, shared by all three monthly-style modes.
			years = 0.08333333333333333;
			modeFactor = 12;

		} else if (mode.equalsIgnoreCase("Monthly ECS")) {
			years = 0.08333333333333333;
			modeFactor = 12;

		} else if (mode.equalsIgnoreCase("SSS")) {
			years = 0.08333333333333333;
			modeFactor = 12;

		}
		planModel.setModeYears(years);
	}

	private void enableDisabeAge(Bundle bundal) {
		// When a plan has already been added, age and name come from the bundle and both fields
		// are locked.
		boolean isPlanAvailable = bundal.getBoolean("PLAN_ADDED");
		if (isPlanAvailable) {
			try {
				int age = bundal.getInt("AGE");
				ArrayAdapter<String> adp = (ArrayAdapter<String>) spinnerAge.getAdapter();
				int pos = adp.getPosition(String.valueOf(age));	
				
				spinnerAge.setSelection(pos);
				txtName.setText(bundal.getString("NAME"));
			} catch (Exception e) {
				
				// Any exception here is only printed; the fields below are still locked or
				// unlocked by the flag.
				e.printStackTrace();
			}

		}
		spinnerAge.setEnabled((isPlanAvailable) ? false : true);
		txtName.setEnabled((isPlanAvailable) ? false : true);
		txtName.setFocusable((isPlanAvailable) ? false : true);
		txtName.setFocusableInTouchMode((isPlanAvailable) ? false : true);
	}

	private void enableDisableCIR(boolean b) {

		txtSumCIR.setEnabled(b);
		txtSumCIR.setFocusable(b);
		txtSumCIR.setFocusableInTouchMode(b);

	}

	private void enableDisableTR(boolean b) {

		txtSumTR.setEnabled(b);
		txtSumTR.setFocusable(b);
		txtSumTR.setFocusableInTouchMode(b);

	}

	private void enableDisableDAB(boolean b) {

		txtSumDAB.setEnabled(b);
		txtSumDAB.setFocusable(b);
		txtSumDAB.setFocusableInTouchMode(b);

	}

	private void enableDisableAdvPre() {

		String mode = getMode();
		// This needs an exact upper-case match. Advance-premium controls are enabled only for
		// these two modes, and enabling them resets the count to 0.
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

	class MyTextWatcher implements TextWatcher {

		private View view;

		public MyTextWatcher(View v) {
			this.view = v;
		}

		@Override
		public void beforeTextChanged(CharSequence charSequence, int start,
				int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence charSequence, int start,
				int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable edt) {

			if (view.getId() == txtSumAssured.getId()) {

				// Clearing the flag and resetting the cached sum forces getSumAssured to parse the
				// new text at the next validation.
				planModel.setSAValidated(false);
				sumAssured = Long.MIN_VALUE;
				isSumInitlized = true;

			} else if (view.getId() == txtSumDAB.getId()) {

				// Text equal to "0" leaves the rider's flag unchanged, so the "0" written when a
				// rider is disabled does not block goBack.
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

	/**************** For Getting Date ***********/
	public String getDate() {

		Calendar c = GregorianCalendar.getInstance();

		// Calendar.MONTH is zero-based, hence +1. Parts are not zero-padded: day 5 with month
		// index 2 gives "5/3/" followed by the year.
		return c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1)
				+ "/" + c.get(Calendar.YEAR);
	}

	/********** Validators ************************/

	private void validateSumAssured() {

		// This local shadows the field, but reading through the getter still fills the field's
		// cache.
		long sumAssured = getSumAssured();

		// Validation waits until the term spinner has a selection. A sum equal to the last
		// accepted one skips straight to the else branch.
		if (oldSumAssured != sumAssured
				&& spinnerTerm.getSelectedItem() != null) {

			validator.validateSumAssured(sumAssured);

			if (!planModel.isSAValidated()) {

				// Posting defers the focus request until the current focus change has finished.
				txtSumAssured.post(new Runnable() {

					@Override
					public void run() {
						txtSumAssured.requestFocus();
					}
				});

			} else {
				
				if (getSumAssured() < defVal_168.getTRMin()) {
					enableDisableTR(false);
				}
				
				enableDisableDAB(planModel.isEnableDAB());
				
				enableDisableTR(planModel.isEnableTR());
				enableDisableCIR(planModel.isEnableCIR());

				// After a valid Sum Assured, the enabled rider fields holding a sum are validated again,
				// the others are set to validated, and the FAB column and value are refreshed for the
				// new amount.
				planModel.setFABColumn(sumAssured);
				validator.recheckRiders(txtSumDAB.isEnabled() ? getDABSum() : 0,
						txtSumTR.isEnabled() ? getTRSum() : 0, txtSumCIR.isEnabled() ? getCIRSum() : 0);
				this.setFABValue();
				// Recorded only after success, so an invalid sum is validated again on its next
				// focus loss.
				oldSumAssured = sumAssured;
			}

		} else if (oldSumAssured == sumAssured) {

			// Retyping the already accepted sum marks it validated again, undoing the flag the
			// watcher cleared.
			planModel.setSAValidated(true);
		}

	}
	
	private void setBonusValue() {
		// The bonus is recomputed for the current term, then shown as an integer.
		defVal_168.resetBonus();
		
		int bonus = defVal_168.getBonus();
		txtBonus.setText(String.valueOf(bonus));
	}

	private void setFABValue() {
		defVal_168.resetFab();
		
		int fab = defVal_168.getFab();
		txtFab.setText(String.valueOf(fab));
	}

	private void validateAge() {
		
		int age = this.getAge();

		// The validator may change which riders are enabled, so each rider field is switched to
		// match the model's enable flags afterwards.
		validator.validateAge(age);

		enableDisableDAB(planModel.isEnableDAB());
		boolean isDABValid = planModel.isDABValidated();
		planModel.setDABValidated(isDABValid);
		
		boolean isTRValid = planModel.isTRValidated();
		
		enableDisableTR(planModel.isEnableTR());
		planModel.setTRValidated(isTRValid);
		
		boolean isCIRValid = planModel.isCIRValidated();
		enableDisableCIR(planModel.isEnableCIR());
		planModel.setCIRValidated(isCIRValid);
		
		
	}



	
	private void validateCIR() {

		long sumCir = getCIRSum();

		validator.validateCIR(sumCir);

		if (!planModel.isCIRValidated()) {
			txtSumCIR.post(new Runnable() {

				@Override
				public void run() {
					txtSumCIR.requestFocus();
				}
			});

		} else if (oldSumCIR != sumCir && planModel.isCIRValidated()) {

			oldSumCIR = sumCir;

		}
		
		// A zero CIR sum puts the PWB spinner back on its first entry, because the PWB handler
		// accepts "YES" only with a non-zero CIR.
		if(sumCir==0){
			spinnerPWB.setSelection(0);
		}

	}

	private void validateDAB() {

		long sumDab = getDABSum();

		validator.validateDAB(sumDab);

		if (!planModel.isDABValidated()) {

			txtSumDAB.post(new Runnable() {

				@Override
				public void run() {
					txtSumDAB.requestFocus();
				}
			});

		} else if (oldSumDab != sumDab && planModel.isDABValidated()) {

			oldSumDab = sumDab;
		}

	}

	private void validateTR() {

		long sumTR = getTRSum();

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

	/************** Getters ***************/
	public int getPlan() {
		return plan;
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

		// The text is parsed once per edit; empty or non-numeric text yields 0, which goBack
		// rejects.
		if (sumAssured == Long.MIN_VALUE) {

			try {
				sumAssured = Long.parseLong(txtSumAssured.getText().toString());

			} catch (Exception e) {
				sumAssured = 0l;
			}
		}
		return sumAssured;
	}
	
	private int getBonus(){
		int bonus = 0;
		try {
			// Non-numeric or empty text yields 0.
			bonus = Integer.parseInt(txtBonus.getText().toString());
		} catch (Exception e) {
				
		}
		return bonus;
	}
	
	private int getFAB(){
		int fab = 0;
		try {
			fab = Integer.parseInt(txtFab.getText().toString());
		} catch (Exception e) {
				
		}
		return fab;
	}

	private long getDABSum() {
		long sumDAB = 0;
		try {
			// Empty or non-numeric text counts as a zero rider sum, as in the TR and CIR getters.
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

		// Throws if the PPT spinner has no selection or a non-numeric item.
		return Integer.parseInt(spinnerPPT.getSelectedItem().toString());
	}

	private int getTerm() {
		return Integer.parseInt(spinnerTerm.getSelectedItem().toString());
	}

	private void setDABValue(String sum) {
		this.txtSumDAB.setText(sum);
	}

	private void setTRValue(String sum) {
		this.txtSumTR.setText(sum);
	}

	private void setCIRValue(String sum) {

		txtSumCIR.setText(sum);
	}

	/*****************************
	 * Listeners
	 *******************************/
	@Override
	public void onClick(View v) {

		if (v.getId() == btnBack.getId()) {
			goBack();
		} else if (v.getId() == chkContinuation.getId()) {

			// The checkbox state is copied straight into the model; initBundle later reads it
			// back.
			if (chkContinuation.isChecked()) {
				planModel.setAdvPreContinuation(true);
			} else {
				planModel.setAdvPreContinuation(false);
			}
		}

	}

	@Override
	public void onItemSelected(AdapterView<?> spinner, View v,
			int selectedItemPosition, long id) {

		if (spinner.getId() == spinnerMode.getId()) {
			mode = this.getMode();

			planModel.setMode(mode);

			if (oldMode != mode
					&& spinnerTerm.getSelectedItem() != null) {

				// Mode years and advance-premium controls are updated only once the term list
				// exists.
				setModeYears();
				enableDisableAdvPre();

				oldMode = mode;
			}
		}

		else if (spinner.getId() == spinnerTerm.getId()) {
			term = this.getTerm();

			planModel.setTerm(term);
			
			// The PPT list, bonus and FAB all depend on the newly selected term.
			initPPTSpinner();
			
			setBonusValue();
			setFABValue();
			
			
			if (validator.isTRApplicable()) {

				enableDisableTR(true);
				txtSumAssured.clearFocus();
			} else {
				// When TR does not apply, its sum is forced to "0" and the field is locked; the
				// watcher keeps the TR flag because the text is "0".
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

		}

		else if (spinner.getId() == spinnerPWB.getId()) {

			boolean chkPWBSelected = false;

			String pwbCirYN = spinnerPWB.getSelectedItem().toString();
			// "YES" counts only when the CIR sum is non-zero; otherwise the spinner goes back to
			// its first entry and the flag stays false.
			if (pwbCirYN.equalsIgnoreCase("YES")) {

				long sumCIR = this.getCIRSum();
				
				if(sumCIR==0){
					spinnerPWB.setSelection(0);
				}else{
					chkPWBSelected = true;
				}
			}

			planModel.setChkPWBSelected(chkPWBSelected);
		}

		else if (spinner.getId() == spinnerAge.getId()) {

			// A new age is stored, validated and then used to rebuild the term list, whose
			// selection drives the term branch.
			planModel.setAge(this.getAge());
			validateAge();
			initTermSpinner();
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		if (v.getId() == txtSumAssured.getId()) {
			if (!hasFocus) {

				validateSumAssured();
			}

			else if (hasFocus) {
				
				
				focusedView = txtSumAssured;

			}
		}

		else if (v.getId() == txtSumDAB.getId()) {
			if (!hasFocus) {

				validateDAB();
			} else if (hasFocus) {

				// On gaining focus, a validated field is rewritten with the sum held in planModel.
				// Any non-"0" rewrite clears the flag through the watcher, so leaving the field
				// validates it again.
				if (planModel.isDABValidated())
					this.setDABValue(String.valueOf(planModel.getSumDAB()));

				// Remembered so that goBack can clear focus and set off this field's validation.
				focusedView = txtSumDAB;
			}

		}

		else if (v.getId() == txtSumTR.getId()) {

			if (!hasFocus) {
				validateTR();
			} else if (hasFocus) {

				if (planModel.isTRValidated())
					this.setTRValue(String.valueOf(planModel.getSumTR()));

				focusedView = txtSumTR;
			}
		}

		else if (v.getId() == txtSumCIR.getId()) {
			if (!hasFocus) {

				validateCIR();
			}

			else if (hasFocus) {

				if (planModel.isCIRValidated())
					this.setCIRValue(String.valueOf(planModel.getSumCIR()));

				focusedView = txtSumCIR;
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Returning false leaves the touch to the view's own handling.
		return false;
	}

	public int getTax() {
		
		// A fixed value, passed to BIMData.setTax in initBundle.
		return 10;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		
		// Returning false leaves the editor action to its default handling.
		return false;
	}
}
