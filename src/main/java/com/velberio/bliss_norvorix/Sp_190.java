/*
 * Runs the input form for plan 190, in which the user picks an age, a premium mode, a term and a
 * PPT, and enters a sum assured and rider sums. Setup in onCreate builds one shared PlanModel and
 * hands it to the defaults, the validator and the premium calculator, and every one of them reads
 * or writes that model's fields and flags. Control is event driven: picking an age rebuilds the
 * term spinner, and picking a term rebuilds the PPT list, bonus and FAB. When a sum field loses
 * focus it is validated and its flag in the model is set. The back button copies values and
 * premiums into a BIMData and returns it to the caller.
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
 * The activity is the listener for all of its own controls, and each callback branches on the id
 * of the view that fired it.
 */
public class Sp_190 extends Activity implements View.OnFocusChangeListener, 
		AdapterView.OnItemSelectedListener, View.OnTouchListener, View.OnClickListener, TextView.OnEditorActionListener{
	// Plan 190 Basic Plan Configuration
	private PremiumCalculator premiumCalculator;
	/**
	 * Supplies the plan's age bounds, mode labels, term and PPT lists, bonus, FAB and rider
	 * minimums. All of these are computed from the shared PlanModel.
	 */
	private DefaultValues defVal_14;
	private PlanValidator validator;
	private Spinner spinnerAPYear,spinnerPreCount,spinnerMode,
					spinnerTerm,spinnerPPT,spinnerAge,spinnerPWB;
	private EditText txtName, txtSumAssured, txtSumDAB, txtSumCIR, txtSumTR, txtBonus, txtFab;
	private Button btnBack;
	private CheckBox chkContinuation;
	/**
	 * The old* fields hold the last accepted values. The start value of -1 or "" never equals a
	 * real entry, so the first check always counts as a change.
	 */
	private long oldSumAssured = -1;
	private int oldTerm = -1, term;
	private long oldSumDab=-1, oldSumTR=-1, oldSumCIR=-1;
	private String oldMode ="", mode;
	/**
	 * Long.MIN_VALUE means the sum assured has not been parsed yet. getSumAssured parses the text
	 * only while the field holds this sentinel, and the text watcher sets it back on each edit.
	 */
	private long sumAssured = Long.MIN_VALUE;
	private double years;
	/**
	 * Number of instalments per year, set by setModeYears and copied into BIMData. It starts at 1,
	 * which matches yearly.
	 */
	private int  modeFactor;
	private String[] arrAge;
	/**
	 * Last sum field that gained focus. goBack clears its focus so that the field's focus-loss
	 * validation runs before the flags are read.
	 */
	private View focusedView;
	private Bundle  bundle;
	private int plan;

	private PlanModel planModel;

	/**
	 * Set to true by the text watcher whenever the sum assured text changes.
	 */
	protected boolean isSumInitlized;
	
	TextView plan_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_common);

		// Extras from the calling screen (PLAN_ADDED, AGE, NAME), which enableDisabeAge uses to
		// preset and lock the age and name.
		bundle = getIntent().getBundleExtra("bundle");
		plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
		plan_tv.setText("190 (Amulya Jeevan -I)");
		modeFactor = 1;
		years = 1D;
		this.plan = 190;
		// Plan 190 Basic Plan Configuration
		String path = "/data/data/"+getPackageName()+"/databases/";
		// The model is built first because the defaults, the validator and the calculator each
		// take it and share its state.
		this.planModel = new PlanModel("RATES", "CRITICAL", "TR", "CRITICAL_PWB", "SLRIDERMAS", "PLANS","REBATE", path, plan);
		
		defVal_14 = new ValuesPlan_14(getApplicationContext(),path, this.planModel);
		
		validator = new PlanValidator(getApplicationContext(), this.planModel, defVal_14);

		premiumCalculator = new PremiumCalculator(getApplicationContext(), defVal_14, this.planModel, this.validator);

		// Order matters here. The age array must exist before initFields builds the age adapter,
		// listeners need the fields, and enableDisabeAge needs the filled age adapter.
		initArrays();
		initFields();
		addListeners();
		enableDisabeAge(bundle);
	}

	

	private void initArrays() {
		int count = 0;
		int minAge = defVal_14.getAgeMin();
		int maxAge = defVal_14.getAgeMax();

		// Inclusive range, so min 18 and max 65 gives 48 entries, "18" through "65". The bounds
		// must satisfy min <= max, or the array size is zero or negative.
		count = maxAge - minAge + 1;
		arrAge = new String[count];

		// The loop stops on minAge rather than on i. The index i simply advances alongside it and
		// ends at count.
		for(int i=0; minAge<=maxAge;i++) {
			this.arrAge[i] = String.valueOf(minAge);
			minAge++;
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
		spinnerPWB = (Spinner) findViewById(R.id.pwb_cir_spinner);

		// Only the age and mode spinners are filled here. Term and PPT stay empty until an age is
		// selected.
		ArrayAdapter<String> adpAge = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, this.arrAge);
		adpAge.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		ArrayAdapter<String> adpMode = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, defVal_14.getPlanModes());
		adpMode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerAge.setAdapter(adpAge);
		spinnerMode.setAdapter(adpMode); // YEARLY, HALF YEARLY e.t.c...

		txtName = (EditText) findViewById(R.id.name_etxt);
		txtSumAssured = (EditText) findViewById(R.id.sum_etxt);
		txtSumDAB = (EditText) findViewById(R.id.dab_etxt);
		txtSumDAB.setTextColor(Color.BLACK);
		txtSumCIR = (EditText) findViewById(R.id.cir_etxt);
		txtSumCIR.setTextColor(Color.BLACK);
		txtSumTR = (EditText) findViewById(R.id.tr_etxt);
		txtSumTR.setTextColor(Color.BLACK);
		txtBonus = ((EditText) findViewById(R.id.bonus_etxt));
		// Bonus and FAB show "0" until a term selection computes the real values.
		txtBonus.setText("0");
		txtFab = ((EditText) findViewById(R.id.fab_etxt));
		txtFab.setText("0");
		// The checkbox cannot take focus, so clicking it toggles the value without taking focus
		// away from a sum field.
		chkContinuation.setFocusable(false);
		chkContinuation.setFocusableInTouchMode(false);
		btnBack = (Button) findViewById(R.id.button1);
	}

	private void addListeners() {
		// Each watcher is given its own field, so afterTextChanged can tell which field was
		// edited.
		txtSumAssured.addTextChangedListener(new MyTextWatcher(txtSumAssured));
		txtSumDAB.addTextChangedListener(new MyTextWatcher(txtSumDAB));
		txtSumTR.addTextChangedListener(new MyTextWatcher(txtSumTR));
		txtSumCIR.addTextChangedListener(new MyTextWatcher(txtSumCIR));
		spinnerTerm.setOnItemSelectedListener(this);
		spinnerMode.setOnItemSelectedListener(this); // To determine the Mode
														// selected by the user
		spinnerAPYear.setOnItemSelectedListener(this);
		spinnerPreCount.setOnItemSelectedListener(this);
		spinnerPWB.setOnItemSelectedListener(this);
		spinnerAge.setOnItemSelectedListener(this); // To determine the Age
													// selected by the user
		txtSumAssured.setOnFocusChangeListener(this);
		txtSumDAB.setOnFocusChangeListener(this);
		txtSumTR.setOnFocusChangeListener(this);
		txtSumCIR.setOnFocusChangeListener(this);
		btnBack.setOnClickListener(this);
		chkContinuation.setOnClickListener(this);
	}

	/**
	 * Clears validation flags as soon as text changes, so goBack does not accept a value that was
	 * checked before the latest edit.
	 */
	class MyTextWatcher implements TextWatcher {
		private View view;

		public MyTextWatcher(View view) {
			this.view = view;
		}

		@Override
		public void afterTextChanged(Editable s) {

			if (this.view.getId() == txtSumAssured.getId()) {

				// Any edit of the sum assured marks it unvalidated and resets the cache sentinel,
				// which forces the next getSumAssured to parse the text again.
				planModel.setSAValidated(false);
				sumAssured = Long.MIN_VALUE;
				isSumInitlized = true;
			} else if (this.view.getId() == txtSumDAB.getId()) {
				// Text that is exactly "0" leaves the flag alone. This is why the code resetting a
				// rider field to "0" does not invalidate it. Any other text, empty included,
				// clears the flag.
				if (!txtSumDAB.getText().toString().equals("0")) {
					planModel.setDABValidated(false);
				}

			} else if (this.view.getId() == txtSumTR.getId()) {
				if (!txtSumTR.getText().toString().equals("0")) {
					planModel.setTRValidated(false);
				}
			} else if (this.view.getId() == txtSumCIR.getId()) {
				if (!txtSumCIR.getText().toString().equals("0")) {
					planModel.setCIRValidated(false);
				}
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
	 * Nothing is returned and no message is shown unless all four validation flags are set. A zero
	 * sum assured only raises a toast.
	 */
	private void goBack() {
		if (this.focusedView != null) {
			this.focusedView.clearFocus();
		}
		// The PPT is stored in the model before any premiums are read from the calculator.
		planModel.setPpt(getPpt());

		Intent resultIntent = new Intent();
		Bundle bundle = new Bundle();
		BIMData bimData = new BIMData();

		if (this.planModel.isSAValidated() && this.planModel.isDABValidated() && this.planModel.isTRValidated()
				&& this.planModel.isCIRValidated()) {

			// The entered rider sums are written into the model before the CIR minimum check and
			// before initBundle.
			this.planModel.setSumDAB(getDABSum());
			this.planModel.setSumCIR(getCIRSum());
			this.planModel.setSumTR(getTRSum());

			if (getSumAssured() != 0) {

				// Plan 190 Basic Plan Configuration
				if (getCIRSum() < defVal_14.getCIRMin()) {
					premiumCalculator.resetPremiumCalculator();
				}

				initBundle(bimData);
				bundle.putSerializable("bim", bimData);
				resultIntent.putExtra("bundle",bundle);
				// The caller receives the BIMData under the key "bim" inside the extra "bundle",
				// together with the RESULT_CANCELED code.
				setResult(Activity.RESULT_CANCELED, resultIntent);
				finish();
			} else {
				Toast.makeText(getApplicationContext(), "Sum Assured Value Should Not be Zero.", Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Rider sums in the model are zeroed first, so the sumDAB and sumTR copied into BIMData below
	 * are read after that reset.
	 */
	private void initBundle(BIMData bd) {

		// Plan 190 Basic Plan Configuration
		this.planModel.setSumCIR(0);
		this.planModel.setSumDAB(0);
		this.planModel.setSumTR(0);

		bd.setName(getName());
		bd.setStrDate(getDate());
		bd.setAge(getAge());
		bd.setPlan(getPlan());
		bd.setTerm(getTerm());
		bd.setPpt(getPpt());
		bd.setMode(getMode());
		// The cast to int wraps any sum above 2147483647.
		bd.setSumAssured((int) getSumAssured());
		bd.setBasicPremium(premiumCalculator.getBasicPremium());
		// Rider and RWB premiums are added and then rounded, so 120.4 + 30.3 = 150.7 becomes 151.
		bd.setRiderPremium((int) Math.round(premiumCalculator.getRiderPremium() + premiumCalculator.getPremiumRWB()));
		bd.setTotalPremium(premiumCalculator.getTotalPremium());
		bd.setAdvPreContinuation(this.planModel.isAdvPreContinuation());
		bd.setAdvPreYr(this.planModel.getAdvPreYear());
		bd.setAdvPreCount(this.planModel.getAdvPreCount());

		bd.setBonus(getBonus());
		bd.setFab(getFAB());
		bd.setSumDAB((int) this.planModel.getSumDAB());
		bd.setSumTR((int) this.planModel.getSumTR());
		// The tax value is stored statically on BIMData, not on this instance.
		BIMData.setTax(getTax());
		bd.setModeFactor(modeFactor);

		bd.setDabPremium((int)CustomMath.round(premiumCalculator.getPremiumDAB(),0));
		bd.setCirPremium((int)CustomMath.round(premiumCalculator.getPremiumCIR(),0));
		bd.setTrPremium((int)CustomMath.round(premiumCalculator.getPremiumTermRider(),0));
	}

	/**
	 * The defaults recompute the PPT list from the model state, including the term just set, and a
	 * fresh adapter replaces the old list.
	 */
	private void initPPTSpinner() {
		defVal_14.setPpt();
		String[] strArrPPT = defVal_14.getPpt();
		ArrayAdapter<String> adpPPT = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, strArrPPT);
		adpPPT.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerPPT.setAdapter(adpPPT);
	}

	/**
	 * The mode is written into the model before the defaults recompute the terms. Replacing the
	 * adapter makes the spinner report a selection from the new list, which runs the term branch
	 * of onItemSelected.
	 */
	private void initTermSpinner() {
		planModel.setMode(getMode());
		defVal_14.setTerms();

		String[] strArrTerms = defVal_14.getTerms();
		ArrayAdapter<String> adpTerm = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, strArrTerms);
		adpTerm.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerTerm.setAdapter(adpTerm);
	}

	/**
	 * years is the fraction of a year per instalment and modeFactor is instalments per year;
	 * Quarterly gives 0.25 and 4. Labels are matched ignoring case, and an unknown label keeps the
	 * previous values.
	 */
	private void setModeYears() {

		String modes = spinnerMode.getSelectedItem().toString();

		if (modes.equalsIgnoreCase("Yearly")) {
			years = 1;
			modeFactor = 1;
		} else if (modes.equalsIgnoreCase("Half Yearly")) {
			years = 0.5;
			modeFactor = 2;
		} else if (modes.equalsIgnoreCase("Quarterly")) {
			years = 0.25;
			modeFactor = 4;
		} else if (modes.equalsIgnoreCase("Monthly")) {
			years = 1D / 12D;
			modeFactor = 12;
		} else if (modes.equalsIgnoreCase("Monthly ECS")) {
			years = 1D / 12D;
			modeFactor = 12;
		} else if (modes.equalsIgnoreCase("SSS")) {
			years = 1D / 12D;
			modeFactor = 12;
		}
		// Plan 190 Basic Plan Configuration
		planModel.setModeYears(years);
	}

	/**
	 * If PLAN_ADDED is set, age and name come from the caller and both controls are locked. A
	 * missing key reads as false, which leaves them editable. Any failure while presetting is only
	 * logged.
	 */
	private void enableDisabeAge(Bundle bundle) {
		final boolean PLAN_ADDED = bundle.getBoolean("PLAN_ADDED");
		if (PLAN_ADDED) {
			try {
				int age = bundle.getInt("AGE");
				ArrayAdapter adpAge = (ArrayAdapter) spinnerAge.getAdapter();
				int pos = adpAge.getPosition(String.valueOf(age));
				spinnerAge.setSelection(pos);

				String name = bundle.getString("NAME");
				txtName.setText(name);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		spinnerAge.setEnabled(!PLAN_ADDED);
		txtName.setEnabled(!PLAN_ADDED);
		txtName.setFocusable(!PLAN_ADDED);
		txtName.setFocusableInTouchMode(!PLAN_ADDED);
	}

	// Rider fields stay disabled whatever the flag says
	private void enableDisableCIR(boolean flag) {
		txtSumCIR.setEnabled(false);
		txtSumCIR.setFocusable(false);
		txtSumCIR.setFocusableInTouchMode(false);
	}

	private void enableDisableTR(boolean flag) {
		txtSumTR.setEnabled(false);
		txtSumTR.setFocusable(false);
		txtSumTR.setFocusableInTouchMode(false);
	}

	private void enableDisableDAB(boolean flag) {
		txtSumDAB.setEnabled(false);
		txtSumDAB.setFocusable(false);
		txtSumDAB.setFocusableInTouchMode(false);
	}

	/**
	 * This comparison is case sensitive, unlike setModeYears. Only the exact labels YEARLY and
	 * HALF YEARLY enable the advance premium controls.
	 */
	private void enableDisableAdvPre() {
		String mode = getMode();
		if (mode.equals("YEARLY") || mode.equals("HALF YEARLY")) {
			spinnerAPYear.setEnabled(true);
			spinnerPreCount.setEnabled(true);
			chkContinuation.setEnabled(true);
			this.planModel.setAdvPreCount(0);// Advance premium is reset to 0
												// only when Mode
			// is selected to either Yearly or Half Yearly
		} else {
			spinnerAPYear.setEnabled(false);
			spinnerPreCount.setEnabled(false);
			chkContinuation.setEnabled(false);
		}
	}

	/**
	 * Returns day/month/year without leading zeros. The month is shifted from Calendar's 0-based
	 * value to 1-based.
	 */
	public String getDate() {
		Calendar calendar = GregorianCalendar.getInstance();
		return calendar.get(Calendar.DAY_OF_MONTH) + "/"
				+ (calendar.get(Calendar.MONTH) + 1) + "/"
				+ calendar.get(Calendar.YEAR);
	}
	
	/**
	 * The validator runs only when the value changed and a term is already selected. An unchanged
	 * value is simply marked valid again, so retyping the same 100000 restores the flag without
	 * calling the validator.
	 */
	private void validateSumAssured() {
		
		long sumAssuredTemp = getSumAssured();

		if (oldSumAssured != sumAssuredTemp && spinnerTerm.getSelectedItem() != null) {
			validator.validateSumAssured(sumAssuredTemp);

			if (!this.planModel.isSAValidated()) {
				// The refocus is posted so that it runs after the current focus change has
				// finished. Requesting focus directly inside the focus callback would compete with
				// it.
				txtSumAssured.post(new Runnable() {
					@Override
					public void run() {
						txtSumAssured.requestFocus();
					}
				});
			} else {
				// Plan 190 Basic Plan Configuration
				if (getSumAssured() < defVal_14.getTRMin()) {
					enableDisableTR(false);
				}

				enableDisableDAB(planModel.isEnableDAB());
				enableDisableTR(planModel.isEnableTR());
				enableDisableCIR(planModel.isEnableCIR());

				// Plan 190 Basic Plan Configuration
				planModel.setFABColumn(sumAssuredTemp);
				planModel.setDABValidated(true);
				planModel.setTRValidated(true);
				planModel.setCIRValidated(true);

				setFABValue();
				oldSumAssured = sumAssuredTemp;
			}
		} else if (oldSumAssured == sumAssuredTemp) {
			planModel.setSAValidated(true);
		}
	}
	
	/**
	 * The defaults recompute the bonus from the model's current state before it is displayed.
	 */
	private void setBonusValue() {
		// Plan 190 Basic Plan Configuration
		defVal_14.resetBonus();
		int bonus  = defVal_14.getBonus();
		txtBonus.setText(String.valueOf(bonus));
	}

	private void setFABValue() {
		// Plan 190 Basic Plan Configuration

		defVal_14.resetFab();
		int fab  = defVal_14.getFab();

		txtFab.setText(String.valueOf(fab));
	}
	
	/**
	 * The validator sets the rider enable flags in the model from the age. Each rider's validity
	 * flag is read and then written back with the same value around the enable calls.
	 */
	private void validateAge() {
		
		validator.validateAge(getAge());
	
		enableDisableDAB(planModel.isEnableDAB());
	
		boolean planModelDAB = planModel.isDABValidated();
		planModel.setDABValidated(planModelDAB);
	
		boolean planModelTR = planModel.isTRValidated();
		enableDisableTR(planModel.isEnableTR());
		planModel.setTRValidated(planModelTR);
	
		boolean planModelCIR = planModel.isCIRValidated();
		enableDisableCIR(planModel.isEnableCIR());
		planModel.setCIRValidated(planModelCIR);
	}
	
	/**
	 * The last CIR value is recorded only when validation passes. A failure keeps the previous
	 * value and posts a refocus on the field.
	 */
	private void validateCIR() {
	
		long cirSumTemp = getCIRSum();
	
		validator.validateCIR(cirSumTemp);
	
		if (!planModel.isCIRValidated()) {
			txtSumCIR.post(new Runnable() {
				@Override
				public void run() {
					txtSumCIR.requestFocus();
				}
			});
		}else if (oldSumCIR != cirSumTemp && planModel.isCIRValidated()) {
			oldSumCIR = cirSumTemp;
		}
	
		// Without a CIR sum the PWB option falls back to the first entry
		if (cirSumTemp == 0) {
			spinnerPWB.setSelection(0);
		}
	}
	
	/**
	 * Works the same way as validateCIR for the DAB sum, but without the PWB reset.
	 */
	private void validateDAB() {
	
		long dabSumTemp = getDABSum();
	
		validator.validateDAB(dabSumTemp);
	
		if (!planModel.isDABValidated()) {
	
			txtSumDAB.post(new Runnable() {
				@Override
				public void run() {
					txtSumDAB.requestFocus();
				}
			});
		} else if (oldSumDab != dabSumTemp && planModel.isDABValidated()) { // sumDAB is updated only if validated
			oldSumDab = dabSumTemp;
		}
	}
	
	private void validateTR() {
	
		long trSumTemp = getTRSum();
	
		validator.validateTR(trSumTemp);
	
		if (!planModel.isTRValidated()) {
	
			txtSumTR.post(new Runnable() {
				@Override
				public void run() {
					txtSumTR.requestFocus();
				}
			});
		} else if (oldSumTR != trSumTemp && planModel.isTRValidated()) {// sumTR is updated only if validated
			oldSumTR = trSumTemp;
		}
	
	}

	public int getPlan() {// --------------------------------------------------------------------
		return this.plan;
	}

	public String getMode() {// --------------------------------------------------------------------
		return spinnerMode.getSelectedItem().toString();
	}

	public int getAge() {// --------------------------------------------------------------------
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}

	private String getName() {// --------------------------------------------------------------------
		return txtName.getText() != null ? txtName.getText().toString() : "";
	}

	/**
	 * Parse failures, such as empty text, non-digits or a value beyond long range, give 0. That
	 * result is cached until the next edit.
	 */
	private long getSumAssured() {// --------------------------------------------------------------------
		if (this.sumAssured == Long.MIN_VALUE) {
			try {
				this.sumAssured = Long.parseLong(txtSumAssured.getText().toString());
			} catch (Exception e) {
				this.sumAssured = 0;
			}
		}

		return this.sumAssured;
	}

	/**
	 * Unparsable bonus text gives 0. getFAB and the rider sum getters work the same way.
	 */
	private int getBonus() {// --------------------------------------------------------------------
		int bonus = 0;
		try {
			bonus = Integer.parseInt(txtBonus.getText().toString());
		} catch (Exception e) {
			
		}
		return bonus;
	}

	private int getFAB() {// --------------------------------------------------------------------
		int fab = 0;
		try {
			fab =  Integer.parseInt(txtFab.getText().toString());
		} catch (Exception e) {
			
		}
		return fab;
	}

	private long getDABSum() {// --------------------------------------------------------------------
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

	/**
	 * Assumes the PPT spinner has a selection. With no selection, getSelectedItem returns null and
	 * the call throws.
	 */
	private int getPpt() {
		return Integer.parseInt(spinnerPPT.getSelectedItem().toString());
	}

	private int getTerm() {
		return Integer.parseInt(spinnerTerm.getSelectedItem().toString());
	}

	// Rider sums are always reset to zero, the passed value is ignored
	private void setDABValue(String sumDAB) {
		txtSumDAB.setText("0");
	}

	private void setTRValue(String sumTR) {
		txtSumTR.setText("0");
	}

	private void setCIRValue(String sumCIR) {
		txtSumCIR.setText("0");
	}

	// Overriding OnClickListener
	@Override
	public void onClick(View v) {

		// The checkbox simply mirrors its checked state into the model's continuation flag.
		if (v.getId() == this.btnBack.getId()) {
			goBack();
		} else if(v.getId()==chkContinuation.getId()) {
			if (chkContinuation.isChecked()) {
				this.planModel.setAdvPreContinuation(true);
			} else {
				this.planModel.setAdvPreContinuation(false);
			}
		}

	}

	// Overriding OnItemSelectedListener
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		
		// The model's mode is always updated. The mode years and advance premium controls are
		// refreshed only once a term has been selected.
		if (parent.getId() == spinnerMode.getId()) {

			mode = getMode();
			// Plan 190 Basic Plan Configuration
			this.planModel.setMode(mode);

			if (oldMode != mode && spinnerTerm.getSelectedItem() != null) {
				setModeYears();
				enableDisableAdvPre();
				oldMode = mode;
			}
		} else if (parent.getId() == spinnerTerm.getId()) {

			 // Each term selection rebuilds the PPT list, bonus and FAB. When TR or CIR does not
			 // apply, its field is set to "0", which leaves its validation flag untouched.
			 term = getTerm();
			 // Plan 190 Basic Plan Configuration
			 this.planModel.setTerm(term);

			initPPTSpinner();

			this.setBonusValue();
			this.setFABValue();

			if (this.validator.isTRApplicable()) {
				enableDisableTR(true);
				this.txtSumAssured.clearFocus();
			} else {
				txtSumTR.setText("0");
				enableDisableTR(false);
			}

			if (this.validator.isCIRApplicable()) {
				enableDisableCIR(true);
			} else {
				txtSumCIR.setText("0");
				enableDisableCIR(false);
			}

			if (oldTerm != term) {
				oldTerm = term;
			}

		} else if(parent.getId()==spinnerPWB.getId()){

			// YES counts only when a CIR sum is present. Otherwise the spinner goes back to its
			// first item, and that selection fires again with the flag false.
			boolean chkPWBSelected = false;

			if (spinnerPWB.getSelectedItem().toString().equalsIgnoreCase("YES")) {
				if (getCIRSum() == 0) {
					spinnerPWB.setSelection(0);
				} else {
					chkPWBSelected = true;
				}
			}
			planModel.setChkPWBSelected(chkPWBSelected);
		} else if (parent.getId() == this.spinnerAge.getId()) {

			// The age goes into the model before validation. initTermSpinner then starts the chain
			// that rebuilds the term and PPT lists.
			this.planModel.setAge(getAge());
			validateAge();

			initTermSpinner();
		}

	}

	// Not Implemented
	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	// Overriding OnTouchListener
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Returning false leaves the touch event unconsumed, so normal handling continues.
		return false;
	}

	/*
	 * Purpose: Performs validations and helps in flow of execution
	 */
	// Overriding OnFocusChange Listener
	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		// Losing focus validates the field. Gaining focus records the field for goBack, and a
		// rider field that is already validated is reset to "0".
		if (v.getId() == txtSumAssured.getId()) {

			if (!hasFocus) {
				validateSumAssured();

			} else if (hasFocus) {
				this.focusedView = txtSumAssured;
			}
		} else if (v.getId() == txtSumDAB.getId()) {
			if (!hasFocus) {
				validateDAB();
			} else if (hasFocus) {
				if (planModel.isDABValidated()) {
					// Plan 190 Basic Plan Configuration
					setDABValue(String.valueOf(planModel.getSumDAB()));
				}
				this.focusedView = txtSumDAB;
			}
		} else if (v.getId() == txtSumTR.getId()) {
			if (!hasFocus) {
				validateTR();
			} else if (hasFocus) {
				if (planModel.isTRValidated()) {
					// Plan 190 Basic Plan Configuration
					setTRValue(String.valueOf(planModel.getSumTR()));
				}
				this.focusedView = txtSumTR;
			}
		} else if (v.getId() == txtSumCIR.getId()) {
			if (!hasFocus) {
				validateCIR();
			} else if (hasFocus) {
				if (planModel.isCIRValidated()) {
					// Plan 190 Basic Plan Configuration
					setCIRValue(String.valueOf(planModel.getSumCIR()));
				}
				this.focusedView = txtSumCIR;
			}
		}
	}
	
	/**
	 * Fixed value of 10, copied into BIMData by initBundle.
	 */
	public int getTax() {
		return 10;
	}

	/*
	 * @see
	 * android.widget.TextView.OnEditorActionListener#onEditorAction(android
	 * .widget.TextView, int, android.view.KeyEvent)
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returning false leaves the editor action to the default handling.
		return false;
	}
}
