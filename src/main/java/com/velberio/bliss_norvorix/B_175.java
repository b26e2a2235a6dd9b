/*
 * Collects the inputs for plan 175 on one form (age, name, sum assured, rider sums, mode, term)
 * and returns them with the computed premiums to the calling activity. onCreate builds one
 * PlanModel, a ValuesPlan_175 defaults object, a PlanValidator and a PremiumCalculator over the
 * same database folder, and all four share the model. The validator writes validated and enable
 * flags into the model, and the activity reads those flags to lock or unlock fields. Spinner
 * selections and focus loss drive validation, while the text watchers only clear flags. The term
 * spinner has no items until an age is selected, so steps that need a term check for one first.
 * Pressing back clears focus, checks the flags and packs a BIMData into the result intent.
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
import default_values.ValuesPlan_175;

import norvorix.BIMData;

import java.util.Calendar;
import java.util.GregorianCalendar;

import fenbetec.PlanModel;
import fenbetec.PlanValidator;
import fenbetec.PremiumCalculator;

import util.CustomMath;

/**
 * Registers itself as the listener for spinners, focus changes and clicks, so every callback
 * branches on the id of the view that fired it.
 */
public class B_175 extends Activity implements AdapterView.OnItemSelectedListener,
		View.OnClickListener, View.OnFocusChangeListener, TextView.OnEditorActionListener,
		View.OnTouchListener {

	/**
	 * Last mode label read in onItemSelected; it is also stored into the model there.
	 */
	private String mode;
	private int term = 0;
	/**
	 * Set to 175 in onCreate and copied into the BIMData by initBundle.
	 */
	private int plan;
	private EditText txtName, txtSumAssured, txtSumDAB, txtSumTR, txtSumCIR,
			txtBonus, txtFab, loyality;
	private Spinner spinnerPWB, spinnerAge, spinnerTerm, spinnerMode,
			spinnerPPT, spinnerAPYear, spinnerPreCount;
	private Button btnBack;
	private CheckBox chkContinuation;
	private PremiumCalculator premiumCalculator;

	private String[] arrAge;

	private DefaultValues defVal_175;

	/**
	 * A value of -1 means nothing has been accepted yet, so the first real value, even 0, counts
	 * as a change; each is updated only after the validator accepts a value.
	 */
	private long oldSumAssured = -1;
	private int oldTerm = -1;
	private long oldSumDab = -1, oldSumTR = -1, oldSumCIR = -1;

	private String oldMode = "";
	private TextView plan_tv;
	protected boolean isSumInitlized;
	/**
	 * The field that last gained focus; goBack clears its focus so that field's focus-loss
	 * validation runs before the flags are read.
	 */
	private View focusedView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loyality_form);
		// Carries PLAN_ADDED, AGE and NAME from the caller, which enableDisabeAge reads.
		bundle = getIntent().getBundleExtra("bundle");
		plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
		plan_tv.setText("175 (BIMA_BACHAT) ");
		plan = 175;
		// Path to the app's database folder, handed to both the model and the defaults object so
		// they read the same database.
		String dbPath = "/data/data/" + getPackageName() + "/databases/";
		planModel = new PlanModel(" RATES_SINGLE", "CRITICAL", "TRNBN",
				"CRITICAL_PWB", "SLRIDERMAS", "PLANS", "REBATE", dbPath, plan);
		defVal_175 = new ValuesPlan_175(getApplicationContext(), dbPath,
				planModel);
		validator = new PlanValidator(getApplicationContext(), planModel,
				defVal_175);
		premiumCalculator = new PremiumCalculator(getApplicationContext(), defVal_175,
				planModel, validator);

		// Order matters: arrAge must exist before initFields builds the age adapter, the views
		// must be found before addListeners registers on them, and enableDisabeAge needs the age
		// adapter to look up a position.
		initArrays();
		initFields();
		addListeners();
		enableDisabeAge(bundle);


	}

	/**
	 * Fills arrAge with every age from the defaults' minimum to maximum inclusive, as strings; a
	 * minimum of 8 and a maximum of 12 give 12 - 8 + 1 = 5 entries, "8" through "12".
	 */
	private void initArrays() {
		int minAge = defVal_175.getAgeMin();
		int maxAge = defVal_175.getAgeMax();
		arrAge = new String[maxAge - minAge + 1];
		int counter = 0;
		while (minAge <= maxAge) {
			arrAge[counter] = String.valueOf(minAge);
			++counter;
			++minAge;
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

		ArrayAdapter<String> adapterAge = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrAge);
		adapterAge
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		ArrayAdapter<String> adapterMode = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, defVal_175.getPlanModes());
		adapterMode
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Only the PPT spinner is filled here; the term spinner stays empty until the age branch
		// of onItemSelected calls initTermSpinner.
		initPPTSpinner();
		spinnerAge.setAdapter(adapterAge);
		spinnerMode.setAdapter(adapterMode);
		// Gives the model a mode before any mode selection event arrives.
		planModel.setMode(defVal_175.getPlanModes()[0]);

		txtName = (EditText) findViewById(R.id.name_etxt);
		txtSumAssured = (EditText) findViewById(R.id.sum_etxt);
		loyality = (EditText) findViewById(R.id.Loyality_etxt);
		loyality.setTextColor(Color.BLACK);
		// Loyalty, DAB, bonus and FAB start at "0"; these texts are set before addListeners runs,
		// so no watcher fires for them.
		loyality.setText("0");
		// ///////////////////////////////////////////////////////////////
		txtSumDAB = (EditText) findViewById(R.id.dab_etxt);
		txtSumDAB.setTextColor(Color.BLACK);
		txtSumDAB.setText("0");
		// //////////////////////////////////////////////////////////////
		txtSumCIR = (EditText) findViewById(R.id.cir_etxt);
		txtSumCIR.setTextColor(Color.BLACK);

		txtSumTR = (EditText) findViewById(R.id.tr_etxt);
		txtSumTR.setTextColor(Color.BLACK);
		// //////////////////////////////////////////////////////////////
		txtBonus = (EditText) findViewById(R.id.bonus_etxt);
		txtBonus.setText("0");
		// //////////////////////////////////////////////////////////////
		txtFab = (EditText) findViewById(R.id.fab_etxt);
		txtFab.setText("0");
		// //////////////////////////////////////////////////////////////

		chkContinuation.setFocusable(false);
		// The checkbox is kept out of focus, so tapping it does not take focus from a sum field
		// and trigger that field's validation.
		chkContinuation.setFocusableInTouchMode(false);

		btnBack = (Button) findViewById(R.id.button1);
	}

	private void addListeners() {
		// Each watcher remembers its own field, so one class serves all four sum fields; name,
		// loyalty, bonus and FAB get no watcher.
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

	// /////////////////////////////////////TEXT WATCHERS///////////////////////////////////////////////////////////////

	class MyTextWatcher implements TextWatcher {

		/**
		 * The field this watcher is attached to; afterTextChanged compares its id to decide which
		 * flag to clear.
		 */
		private View view;

		public MyTextWatcher(View view) {
			super();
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

		/**
		 * If user is changing anything intentionally, field is not validated
		 * anymore ie. false
		 */
		@Override
		public void afterTextChanged(Editable arg0) {
			// ////////////////////////////////////////////SUM ASSURED///////////////////////////////////////////////////////

			if (view.getId() == txtSumAssured.getId()) {
				// Any edit marks the sum assured unvalidated, so goBack refuses to finish until
				// focus loss validates it again.
				planModel.setSAValidated(false);

				// --reset the cached sum assured so it is read again from the field
				sumAssured = Long.MIN_VALUE;
				// --------------------------------------------------------------------------
				isSumInitlized = true;

			}

			// /////////////////////////////////DAB/////////////////////////////////////

			else if (view.getId() == txtSumDAB.getId()) {
				// A text of exactly "0" leaves the flag alone, so resetting the field to "0" in
				// code does not invalidate it; an empty field or "00" still clears it.
				if (!txtSumDAB.getText().toString().equals("0"))
					planModel.setDABValidated(false);
			}

			// ///////////////////////////////////TERM
			// RIDER///////////////////////////////////////////////////////
			else if (view.getId() == txtSumTR.getId()) {
				if (!txtSumTR.getText().toString().equals("0"))
					planModel.setTRValidated(false);
			}

			// ///////////////////////////////////////////CIR////////////////////////////////////////////////
			else if (view.getId() == txtSumCIR.getId()) {
				if (!(txtSumCIR.getText().toString()).equals("0"))
					planModel.setCIRValidated(false);
			}
		}
	}

	// //////////////////////////////////////////////////onClick///////////////////////////////////////////////////////////////////////

	private void goBack() {
		// Clearing focus first fires onFocusChange, so the field being edited is validated before
		// the flags are checked below.
		if (focusedView != null)
			focusedView.clearFocus();
		// The PPT spinner only holds "1", so this stores 1.
		planModel.setPpt(getPpt());
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		BIMData bim = new BIMData();

		// ////////////////age non zero and sum non zero is checked
		// additionally//////////
		if (!(planModel.isSAValidated() && planModel.isAgeValidated())
				|| getAge() == 0 || getSumAssured() == 0) {
			// Reached when sum assured or age is not validated, or either is zero; an empty sum
			// text parses to 0 here, so the activity stays open.
			Toast.makeText(
					getApplicationContext(),
					"Some values are Invalid.Enter right values.",

					Toast.LENGTH_SHORT).show();
			return;
		}
		// /////////////////////////////////////////////////////////////
		planModel.setSumDAB(getDABSum());
		planModel.setSumCIR(getCIRSum());
		planModel.setSumTR(getTRSum());
		// When the CIR sum is below the plan's CIR minimum, the calculator is reset before its
		// premiums are copied in initBundle.
		if (getCIRSum() < defVal_175.getCIRMin())
			premiumCalculator.resetPremiumCalculator();

		initBundle(bim);
		bundle.putSerializable("bim", bim);

		intent.putExtra("bundle", bundle);
		// The caller receives the BIMData under the key "bim" inside a bundle stored as the
		// "bundle" extra.
		setResult(RESULT_CANCELED, intent);
		this.finish();

	}

	/**
	 * Copies the form values, plan limits and the calculator's premiums into bim; it runs after
	 * goBack has passed validation and set the rider sums.
	 */
	private void initBundle(BIMData bim) {
		planModel.setSumCIR(0);
		planModel.setSumDAB(0);
		bim.setLoyality(getLoyality());
		bim.setName(getName());
		bim.setStrDate(getDate());
		bim.setAge(getAge());
		bim.setPlan(getPlan());
		bim.setTerm(getTerm());
		bim.setPpt(getPpt());
		bim.setMode(getMode());
		bim.setSumAssured((int) getSumAssured());
		bim.setBasicPremium(premiumCalculator.getBasicPremium());

		// Rider and RWB premiums are added before rounding, e.g. 120.4 + 30.3 = 150.7 becomes 151.
		bim.setRiderPremium((int) Math.round((premiumCalculator.getRiderPremium()+premiumCalculator.getPremiumRWB())));
		bim.setTotalPremium(premiumCalculator.getTotalPremium());
		bim.setAdvPreContinuation(planModel.isAdvPreContinuation());

		bim.setAdvPreYr(planModel.getAdvPreYear());

		bim.setAdvPreCount(planModel.getAdvPreCount());
		bim.setBonus(0);
		bim.setFab(defVal_175.getFab());
		bim.setSumDAB((int) planModel.getSumDAB());
		bim.setSumTR((int) planModel.getSumTR());
		// setTax is called on the class, so the value belongs to BIMData as a whole rather than to
		// this object.
		BIMData.setTax(getTax());
		bim.setModeFactor(modeFactor);

		// extra pass to bim
		bim.setDabAgeMax(defVal_175.getDABAgeMax());
		bim.setDabAgeMin(defVal_175.getDABAgeMin());
		bim.setCirAgeMax(defVal_175.getCIRAgeMax());
		bim.setCirAgeMin(defVal_175.getCIRAgeMin());
		bim.setTrAgeMax(defVal_175.getTRAgeMax());
		bim.setTrAgeMin(defVal_175.getTRAgeMin());

		// Each rider premium goes through CustomMath.round with 0 places before the int cast.
		bim.setDabPremium((int) CustomMath.round(premiumCalculator.getPremiumDAB(), 0));
		bim.setCirPremium((int) CustomMath.round(premiumCalculator.getPremiumCIR(), 0));
		bim.setTrPremium((int) CustomMath
				.round(premiumCalculator.getPremiumTermRider(), 0));

	}

	// ///////////////////////////////////////INITIALIZING PPT SPINNER---always
	// one/////////////////////////

	private void initPPTSpinner() {
		// A single entry of "1" is shown and also stored in the defaults, so both agree on the
		// PPT.
		String[] ppt = new String[1];
		ppt[0] = "1";

		defVal_175.setPpt(ppt);

		ArrayAdapter<String> adapterPpt = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, ppt);
		adapterPpt
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.spinnerPPT.setAdapter(adapterPpt);
	}

	// ////////////////////////////////////////////////INITIALIZING
	// TERM-SPINNER//////////////////////////////////
	private void initTermSpinner() {
		// Called on every age selection, so the term list is rebuilt after the new age is in the
		// model.
		defVal_175.setTerms();
		String terms[] = defVal_175.getTerms();
		ArrayAdapter<String> adapterTerm = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, terms);
		adapterTerm
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.spinnerTerm.setAdapter(adapterTerm);

	}

	// //////////////////////////////////////////GETTING
	// YEARS--through mode///////////////////////////////////////////

	private double years = 1;
	/**
	 * Installments per year for the selected mode; initBundle passes it to BIMData.
	 */
	private int modeFactor = 1;

	/**
	 * Maps the mode label, ignoring case, to a fraction of a year per installment and a count per
	 * year: Quarterly gives 0.25 and 4, and every monthly kind gives 1/12 and 12. An unmatched
	 * label keeps the previous values. Only years goes into the model.
	 */
	private void setModeYears() {
		String temp = spinnerMode.getSelectedItem().toString();
		if (temp.equalsIgnoreCase("Yearly")) {
			years = 1;
			modeFactor = 1;
		} else if (temp.equalsIgnoreCase("Half Yearly")) {
			years = 0.5;
			modeFactor = 2;
		} else if (temp.equalsIgnoreCase("Quarterly")) {
			years = 0.25;
			modeFactor = 4;
		} else if (temp.equalsIgnoreCase("Monthly")) {
			years = 0.08333333333333333;
			modeFactor = 12;
		} else if (temp.equalsIgnoreCase("Monthly ECS")) {
			years = 0.08333333333333333;
			modeFactor = 12;
		} else if (temp.equalsIgnoreCase("SSS")) {
			years = 0.08333333333333333;
			modeFactor = 12;
		}
		planModel.setModeYears(years);

	}

	// --enabling spinner and name if needed
	private void enableDisabeAge(Bundle b) {
		// When the caller says a plan was already added, age and name come from the bundle and
		// both are locked; otherwise they stay editable. A failure while restoring is printed and
		// the fields are still locked.
		boolean isPlanAdded = b.getBoolean("PLAN_ADDED");
		if (isPlanAdded) {
			try {

				int age = b.getInt("AGE");
				ArrayAdapter<String> ar = (ArrayAdapter<String>) spinnerAge
						.getAdapter();
				// ArrayAdapter.getPosition returns -1 when the age is not in the list.
				int pos = ar.getPosition(String.valueOf(age));
				spinnerAge.setSelection(pos);
				txtName.setText(b.getString("NAME"));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		spinnerAge.setEnabled(!isPlanAdded);
		txtName.setEnabled(!isPlanAdded);
		txtName.setFocusable(!isPlanAdded);
		txtName.setFocusableInTouchMode(!isPlanAdded);
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////
	public String getDate() {
		// Calendar months count from zero, hence the + 1; nothing is zero-padded, so day 5 of the
		// third month starts "5/3/".
		Calendar c = GregorianCalendar.getInstance();
		return c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1)
				+ "/" + c.get(Calendar.YEAR);
	}

	// //////////////////////////////////////CHECKING VALIDITY OF SUM
	// ASSURED////////////////////////////////////////
	private void validateSumAssured() {
		long currentSA = getSumAssured();

		// Revalidates only when the value changed and a term is selected; with no term neither
		// branch runs, and the flag stays as the watcher left it.
		if ((oldSumAssured != currentSA)
				&& spinnerTerm.getSelectedItem() != null) {
			validator.validateSumAssured(currentSA);

			if (!planModel.isSAValidated()) {
				// Focus is requested through post, so it runs after the current focus change has
				// finished and sends the user back to the field.
				txtSumAssured.post(new Runnable() {

					@Override
					public void run() {
						txtSumAssured.requestFocus();
					}
				});

				return;
			}

			// --------disabe tr if not applicable------------------------
			if (getSumAssured() < defVal_175.getTRMin())
				enableDisableTR(false);
			// -------------------------------------------------------

			enableDisableDAB(planModel.isEnableDAB());
			enableDisableTR(planModel.isEnableTR());
			enableDisableCIR(planModel.isEnableCIR());
			// After a successful check, the FAB column is chosen from the accepted sum, the rider
			// flags are marked valid and the FAB field is refreshed.
			planModel.setFABColumn(currentSA);

			planModel.setDABValidated(true);
			planModel.setTRValidated(true);
			planModel.setCIRValidated(true);

			setFABValue();

			// Stored only after success, so a rejected value is checked again on the next focus
			// loss even if it is unchanged.
			oldSumAssured = currentSA;

		} else if (oldSumAssured == currentSA) {

			// Same value as last accepted: an edit that ended at the same number cleared the flag,
			// so it is restored without calling the validator again.
			planModel.setSAValidated(true);
		}

	}

	/**
	 * Recomputes the bonus in the defaults and shows it; called from the term branch of
	 * onItemSelected.
	 */
	private void setBonusValue() {
		defVal_175.resetBonus();
		int bonus = defVal_175.getBonus();
		txtBonus.setText(String.valueOf(bonus));
	}

	/**
	 * Recomputes the FAB in the defaults and shows it; called on term change and after a sum
	 * assured is accepted.
	 */
	private void setFABValue() {
		defVal_175.resetFab();
		int fab = defVal_175.getFab();
		txtFab.setText(String.valueOf(fab));
	}

	// ////////////////////////////////////////EDITOR
	// DONE////////////////////////////////////////////////////
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}

	// ////////////////////////////////////////VALIDATING
	// AGE/////////////////////////////////////////////////////////////

	private void validateAge() {

		// Validates the age, then updates each rider field from the model's enable flags.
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

	private void validateCIR() {
		long cirSum = getCIRSum();
		validator.validateCIR(cirSum);
		// On failure, focus is posted back to the CIR field; on success the value is remembered in
		// oldSumCIR.
		if (!planModel.isCIRValidated()) {

			txtSumCIR.post(new Runnable() {

				@Override
				public void run() {

					txtSumCIR.requestFocus();
				}
			});

		} else {

			if ((oldSumCIR != cirSum) && planModel.isCIRValidated()) {

				oldSumCIR = cirSum;
			}
		}

		// A CIR sum of 0 forces the PWB spinner back to its first entry, matching the PWB branch
		// of onItemSelected, which rejects YES without a CIR sum.
		if (cirSum == 0)
			spinnerPWB.setSelection(0);
	}

	// ////////////////////////////////////////////////VAILIDATING
	// DAB//////////////////////////////////////////////////

	private void validateDAB() {
		// Reads the DAB sum, with empty or non-numeric text counting as 0, and lets the validator
		// set the flag; a failure sends focus back to the field, and a success is remembered in
		// oldSumDab.
		long currentDab = getDABSum();
		validator.validateDAB(currentDab);
		if (!planModel.isDABValidated()) {

			txtSumDAB.post(new Runnable() {

				@Override
				public void run() {

					txtSumDAB.requestFocus();
				}
			});

		}

		else {

			if ((oldSumDab != currentDab) && planModel.isDABValidated()) {

				oldSumDab = currentDab;

			}

		}

	}

	// /////////////////////////////////VALIDATING
	// TR//////////////////////////////////////////////////

	private void validateTR() {
		// Same pattern as validateDAB for the term rider sum.
		long trValues = getTRSum();

		validator.validateTR(trValues);

		if (!planModel.isTRValidated()) {

			txtSumTR.post(new Runnable() {

				@Override
				public void run() {

					txtSumTR.requestFocus();
				}
			});

		}

		else {

			if ((oldSumTR != trValues) && planModel.isTRValidated()) {

				oldSumTR = trValues;

			}

		}

	}

	// ////////////////////////////////////GETTERS
	// SECTION////////////////////////////////////////////////////

	public int getPlan() {

		return plan;
	}

	public String getMode() {

		return spinnerMode.getSelectedItem().toString();
	}

	public int getAge() {

		// The age spinner only holds digit strings from arrAge, so the parse succeeds.
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}

	private String getName() {
		EditText etxt = (EditText) findViewById(R.id.name_etxt);
		// Looks the field up again and returns an empty string when it has no text.
		return etxt.getText() != null ? etxt.getText().toString() : "";
	}

	private int getLoyality() {
		int loy = 0;
		EditText etxt = (EditText) findViewById(R.id.Loyality_etxt);
		try {
			// Empty or non-numeric text leaves the result at 0.
			loy = Integer.parseInt(etxt.getText().toString());
		} catch (Exception e) {

		}
		return loy;
	}

	private long sumAssured = Long.MIN_VALUE;

	/**
	 * Caches the parsed sum assured, with Long.MIN_VALUE meaning not read yet; the watcher resets
	 * it on every edit. Non-numeric text caches 0 until the next edit, so "abc" reads as 0.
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
	 * Empty or non-numeric text yields 0 instead of throwing; the TR and CIR getters below work
	 * the same way.
	 */
	private long getDABSum() {
		long dabSum = 0;
		try {
			dabSum = Long.parseLong(txtSumDAB.getText().toString());
		} catch (Exception e) {

		}
		return dabSum;

	}

	private long getTRSum() {
		long trSum = 0;
		try {
			trSum = Long.parseLong(txtSumTR.getText().toString());
		} catch (Exception e) {

		}
		return trSum;

	}

	private long getCIRSum() {

		long cirSum = 0;
		try {
			cirSum = Long.parseLong(txtSumCIR.getText().toString());
		} catch (Exception e) {

		}
		return cirSum;
	}

	private int getPpt() {
		return Integer.parseInt(spinnerPPT.getSelectedItem().toString());
	}

	private int getTerm() {

		// Needs a selected term; the spinner is filled only once an age is chosen.
		return Integer.parseInt(spinnerTerm.getSelectedItem().toString());
	}

	private void setDABValue(String strValue) {
		txtSumDAB.setText("0");

	}

	private void setTRValue(String strValue) {

		txtSumTR.setText(strValue);
	}

	private void setCIRValue(String strValue) {

		txtSumCIR.setText("0");
	}

	// //////////////////////////////////////////DISABLING FIELDS IF NOT
	// PRESENT IN PLAN////////////////////////////////////////////////

	private void enableDisableCIR(boolean bool) {
		if (bool) {
			txtSumCIR.setEnabled(false);
			txtSumCIR.setFocusable(false);
			txtSumCIR.setFocusableInTouchMode(false);
		}

		else {
			txtSumCIR.setEnabled(false);
			txtSumCIR.setFocusable(false);
			txtSumCIR.setFocusableInTouchMode(false);
		}
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////
	private void enableDisableTR(boolean bool) {
		// Switches the TR field's enabled state and focusability together, so a disabled field
		// cannot gain focus and later run validateTR on focus loss.
		if (bool) {
			txtSumTR.setEnabled(true);
			txtSumTR.setFocusable(true);
			txtSumTR.setFocusableInTouchMode(true);
		}

		else {
			txtSumTR.setEnabled(false);
			txtSumTR.setFocusable(false);
			txtSumTR.setFocusableInTouchMode(false);
		}
	}

	// /////////////////////////////////////////////////////////////////////////////////////////////////
	private void enableDisableDAB(boolean bool) {
		if (bool) {
			txtSumDAB.setEnabled(false);
			txtSumDAB.setFocusable(false);
			txtSumDAB.setFocusableInTouchMode(false);
		}

		else {
			txtSumDAB.setEnabled(false);
			txtSumDAB.setFocusable(false);
			txtSumDAB.setFocusableInTouchMode(false);
		}
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////
	public int getTax() {
		return 10;

	}

	// //////////////////////////////ONCLICK EVENT FOR BUTTON (BACK) AND
	// CHECKBOX
	@Override
	public void onClick(View v) {
		// The back button runs goBack; the checkbox copies its checked state into the model's
		// advance-premium continuation flag.
		if (v.getId() == btnBack.getId()) {
			goBack();
		} else if (v.getId() == chkContinuation.getId()) {
			if (chkContinuation.isChecked()) {
				planModel.setAdvPreContinuation(true);

			} else
				planModel.setAdvPreContinuation(false);

		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
		// The mode is stored in the model on every selection, but years are recomputed only once a
		// term is selected.
		if (parent.getId() == spinnerMode.getId()) {
			mode = getMode();
			planModel.setMode(mode);
			if ((oldMode != mode)
					&& (spinnerTerm.getSelectedItem() != null)) {
				setModeYears();
				oldMode = mode;
			}

		} else if (parent.getId() == spinnerTerm.getId()) {
			// A new term updates the model and refreshes bonus and FAB; each rider field is then
			// enabled or forced to "0" and disabled, depending on whether the validator finds that
			// rider applicable for the term.
			term = getTerm();
			planModel.setTerm(term);
			setBonusValue();
			setFABValue();

			if (validator.isTRApplicable()) {
				enableDisableTR(true);
				// Clearing focus from the sum assured field runs its focus-loss validation.
				txtSumAssured.clearFocus();

			} else {
				txtSumTR.setText("0");
				enableDisableTR(false);
			}

			if (validator.isCIRApplicable())
				enableDisableCIR(true);
			else {
				txtSumCIR.setText("0");
				enableDisableCIR(false);
			}

			if (oldTerm != term) {
				oldTerm = term;

			}

		} else if (parent.getId() == spinnerPWB.getId()) {

			// YES is accepted only when a CIR sum is entered; with a CIR sum of 0 the spinner goes
			// back to its first entry and the model's PWB flag is false.
			boolean bool = false;
			if (spinnerPWB.getSelectedItem().toString()
					.equalsIgnoreCase("YES")) {
				if (getCIRSum() == 0)
					spinnerPWB.setSelection(0);
				else
					bool = true;

			}
			planModel.setChkPWBSelected(bool);
		} else if (parent.getId() == spinnerAge.getId()) {

			// Age goes into the model before it is validated, and the term list is then rebuilt
			// for it.
			planModel.setAge(getAge());
			validateAge();
			initTermSpinner();
		}

	}

	// ////////////////////ONFOCUSCHANGED LISTENER FOR EDIT
	// TEXTS//////////////////////////////////////////////////////////////////

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		// Losing focus validates a field and gaining focus records it in focusedView for goBack;
		// the sum assured is validated only once the age has passed.
		if (v.getId() == txtSumAssured.getId()) {
			if (!hasFocus && planModel.isAgeValidated())
				validateSumAssured();
			else if (hasFocus)
				focusedView = txtSumAssured;
		}

		else if (v.getId() == txtSumDAB.getId()) {
			if (!hasFocus) {

				validateDAB();
			}

			else if (hasFocus) {
				if (planModel.isDABValidated())
					setDABValue(String.valueOf(planModel.getSumDAB()));

				if (planModel.isDABValidated()) {
					setDABValue(String.valueOf(planModel.getSumDAB()));
				}

				focusedView = txtSumDAB;
			}
		}

		else if (v.getId() == txtSumTR.getId()) {
			if (!hasFocus) {

				validateTR();
			}

			else if (hasFocus) {
				// When the TR sum is validated, the field is refilled with the model's stored TR
				// sum on focus.
				if (planModel.isTRValidated())
					setTRValue(String.valueOf(planModel.getSumTR()));

				focusedView = txtSumTR;

			}
		} else if (v.getId() == txtSumCIR.getId()) {
			if (!hasFocus) {

				validateCIR();
			}

			else if (hasFocus) {
				if (planModel.isCIRValidated())
					setCIRValue(String.valueOf(planModel.getSumCIR()));

				focusedView = txtSumCIR;
			}
		}

	}

	// /////////////////////////////PLAN DATABASE
	// OBJECT/////////////////////////////////////////////
	private PlanModel planModel;
	/**
	 * Set from the launching intent in onCreate and passed to enableDisabeAge.
	 */
	private Bundle bundle;
	/**
	 * Built in onCreate over the shared planModel; it writes its results into the model, and its
	 * isTRApplicable and isCIRApplicable drive the term branch.
	 */
	private PlanValidator validator;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

}
