/*
 * An Android activity collects the inputs for plan 114: age, term, mode, sum assured and rider
 * sums. It checks them through a PlanValidator that shares one PlanModel with the default-values
 * object and the premium calculator, and returns the result as a BIMData. onCreate builds these
 * collaborators in dependency order, then fills the spinners and registers listeners. Spinner
 * selections write into planModel and rebuild dependent spinners: age and mode rebuild the term
 * list, and term rebuilds PPT, bonus and FAB. When a sum field loses focus its validation runs,
 * which switches rider fields on or off and refocuses bad input. The back button's goBack checks
 * the validation flags and, if they pass, packs a BIMData into the result intent and finishes.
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
import fenbetec.PremiumCalculator_114;

import util.CustomMath;

/**
 * The activity is its own listener for spinner selections, focus changes and clicks, all
 * registered in addListeners.
 */
public class En_114 extends Activity implements
	View.OnFocusChangeListener, AdapterView.OnItemSelectedListener, 
	View.OnTouchListener, View.OnClickListener, TextView.OnEditorActionListener{

	/**
	 * Holds the "bundle" extra from the launching intent; enableDisabeAge reads PLAN_ADDED, AGE
	 * and NAME from it.
	 */
	private Bundle bundle;
	private String[] arrAge;
	/**
	 * The last sum field that gained focus; goBack clears its focus first so that its focus-loss
	 * validation runs before the validation flags are checked.
	 */
	private View focusedView;
	private Button btnBack;
	private DefaultValues defVal_14;
	private CheckBox chkContinuation;
	
	private Spinner 
	spinnerAge,
	spinnerTerm,
	spinnerPPT,
	spinnerMode,
	spinnerPreCount,
	spinnerAPYear,
	spinnerPWB;

	private EditText
	txtSumAssured,
	txtSumDAB,
	txtSumTR,
	txtSumCIR,
	txtAge,
	txtFab,
	txtBonus,
	txtName;

	private PlanValidator validator;
	private PlanModel planModel;
	private PremiumCalculator_114 premiumCalculator;

	/**
	 * The old* fields keep the last accepted value of each field so that an unchanged value is not
	 * revalidated; starting at -1 makes any first real entry count as a change. sumAssured is a
	 * parse cache in which Long.MIN_VALUE means "not parsed yet".
	 */
	private long oldSumAssured,oldSumDab,oldSumTR ,oldSumCIR ,sumAssured;
	private int oldTerm;
	private String mode,oldMode;
	/**
	 * years is the fraction of a year per installment and modeFactor the installments per year,
	 * both set in setModeYears; Quarterly gives 0.25 and 4.
	 */
	private double years;
	private int modeFactor;
	private int term;
	private int plan;

	TextView plan_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_114);
		bundle=getIntent().getBundleExtra("bundle");

		oldSumAssured = -1;
		oldTerm = -1;
		term=0;
		oldSumDab = -1;
		oldSumTR = -1;
		oldSumCIR = -1;
		oldMode = "";
		sumAssured = Long.MIN_VALUE;
		years = 1;
		modeFactor = 1;

		plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
		plan_tv.setText("114 (JEEVAN AADHAR)");
		plan = 114;
		// The database directory is built from the package name and handed to both PlanModel and
		// ValuesPlan_14.
		String pathToDatabase = "/data/data/"
				+getPackageName().toString()
				+"/databases/";
		// PlanModel must be built first because the default values, validator and calculator all
		// take it; the validator also needs defVal_14, and the calculator needs both.
		planModel = new PlanModel("RATES_114", "CRITICAL", "TR",
				"CRITICAL_PWB", "SLRIDERMAS", "PLANS", "REBATE",
				pathToDatabase,plan);
		defVal_14 = new ValuesPlan_14(getApplicationContext(), pathToDatabase,
				planModel);
		validator = new PlanValidator(getApplicationContext(), planModel,
				defVal_14);
		premiumCalculator = new PremiumCalculator_114(getApplicationContext(),
				defVal_14, planModel, validator);
		// Order matters: initFields builds the age adapter from arrAge, and addListeners
		// dereferences the widgets that initFields looks up.
		initArrays();
		initFields();
		addListeners();
		enableDisabeAge(bundle);
	}

	/**
	 * Fills arrAge with every age from ageMin to ageMax inclusive, so a range of 0 to 12 gives 13
	 * entries; if ageMax were below ageMin the array size would be negative and construction would
	 * throw.
	 */
	private void initArrays() {
		int ageMin = defVal_14.getAgeMin();
		int ageMax = defVal_14.getAgeMax();
		arrAge = new String[ageMax - ageMin + 1];
		int i = 0;
		while (ageMin <= ageMax) {
			arrAge[i] = String.valueOf(ageMin);
			ageMin++;
			i++;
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
		// The PWB spinner starts disabled, but its selections are still handled in onItemSelected.
		spinnerPWB.setEnabled(false);

		ArrayAdapter<String> arrayAdapter;
		arrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrAge);
		arrayAdapter
		.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		ArrayAdapter<String> modesAdapter;
		modesAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item,
				defVal_14.getPlanModes());
		modesAdapter
		.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerAge.setAdapter(arrayAdapter);
		spinnerMode.setAdapter(modesAdapter);
		
		// Seeds planModel with the first available mode so a mode is set before any spinner
		// callback fires.
		planModel.setMode(defVal_14.getPlanModes()[0]);

		txtAge = (EditText) findViewById(R.id.pa_etxt);
		txtName = (EditText) findViewById(R.id.name_etxt);
		txtSumAssured = (EditText) findViewById(R.id.sum_etxt);
		txtSumDAB = (EditText) findViewById(R.id.dab_etxt);
		txtSumDAB.setTextColor(Color.BLACK);
		txtSumCIR = (EditText) findViewById(R.id.cir_etxt);
		txtSumCIR.setTextColor(Color.BLACK);
		txtSumTR = (EditText) findViewById(R.id.tr_etxt);
		txtSumTR.setTextColor(Color.BLACK);
		txtBonus = (EditText) findViewById(R.id.bonus_etxt);
		// Bonus and FAB start at "0" so getBonus and getFAB have a number to parse before a term
		// is chosen.
		txtBonus.setText("0");
		txtFab = (EditText) findViewById(R.id.fab_etxt);
		txtFab.setText("0");

		// The checkbox cannot take focus, so tapping it does not pull focus off a sum field and
		// start that field's validation.
		chkContinuation.setFocusable(false);
		chkContinuation.setFocusableInTouchMode(false);
		btnBack = (Button) findViewById(R.id.button1);
	}

	private void addListeners() {
		// Each watcher knows its own field, so one class can clear the matching validation flag on
		// any edit.
		txtSumAssured.addTextChangedListener(new MyTextWatcher(txtSumAssured));
		txtSumDAB.addTextChangedListener(new MyTextWatcher(txtSumDAB));
		txtSumTR.addTextChangedListener(new MyTextWatcher(txtSumTR));
		txtSumCIR.addTextChangedListener(new MyTextWatcher(txtSumCIR));

		// The term spinner has no adapter until initTermSpinner runs from an age or mode
		// selection.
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

		if (focusedView != null)
			focusedView.clearFocus();
		// PPT is copied into planModel before the checks because it is read only from the spinner.
		planModel.setPpt(getPpt());
		Intent intent = new Intent();
		Bundle bundle=new Bundle();
		BIMData data=new BIMData();
		
		// A sum assured of 0 covers both empty and unparsable text, since getSumAssured turns a
		// parse failure into 0; on any failed check the user sees a toast and stays on the form.
		if(!planModel.isSAValidated() ||
				!planModel.isAgeValidated() || 
				getAge() == 0 || 
				getSumAssured() == 0 )
		{
			Toast.makeText(getApplicationContext(), "Some values are Invalid.Enter right values.", Toast.LENGTH_SHORT).show();
		}
		
		else
		{
		planModel.setSumDAB(getDABSum());
		planModel.setSumCIR(getCIRSum());
		planModel.setSumTR(getTRSum());

		// A CIR sum below the plan minimum resets the premium calculator before its figures are
		// read in initBundle.
		if (getCIRSum() < defVal_14.getCIRMin()) {
			premiumCalculator.resetPremiumCalculator();
		}
		

		initBundle(data);

		bundle.putSerializable("bim", data);
		intent.putExtra("bundle", bundle);
		// The result code is RESULT_CANCELED; the caller finds the BIMData under "bim" inside the
		// "bundle" extra.
		setResult(RESULT_CANCELED, intent);
		finish();
		}
	}

	/**
	 * Copies form values and premium figures into data; the premiums are read from
	 * premiumCalculator as they stand, and no calculation is started here.
	 */
	private void initBundle(BIMData data) {
		
		planModel.setdAge(getDAge());
		// Initiating and filling bundle object for passing it to mix page.
		
		data.setName(getName());
		data.setStrDate(getDate());
		// The age comes from the text field, while the child age comes from the age spinner.
		data.setAge(getDAge());
		data.setChildAge(getAge());
		data.setPlan(getPlan());
		data.setTerm(getTerm());
		// PPT is written from the term, which matches getPpt because the PPT spinner only ever
		// holds the selected term.
		data.setPpt(getTerm());
		data.setMode(getMode());
		data.setSumAssured((int)getSumAssured());
		data.setBasicPremium(premiumCalculator.getBasicPremium());
		// Rider and RWB premiums are added before rounding, so 120.4 + 30.3 becomes 151.
		data.setRiderPremium(
				(int) Math.round(
						premiumCalculator.getRiderPremium()
						+ premiumCalculator.getPremiumRWB()
						)
				);
		data.setTotalPremium(premiumCalculator.getTotalPremium());
		data.setAdvPreContinuation(planModel.isAdvPreContinuation());
		data.setAdvPreYr(planModel.getAdvPreYear());
		data.setAdvPreCount(planModel.getAdvPreCount());
		
		data.setBonus(getBonus());
		data.setFab(getFAB());

		data.setSumDAB((int) planModel.getSumDAB());
		data.setSumTR((int) planModel.getSumTR());
		// The tax is set through a static setter, so it applies to BIMData as a whole rather than
		// to this one instance.
		BIMData.setTax(getTax());
		data.setModeFactor(modeFactor);
		data.setDabPremium(
				(int) CustomMath.round(premiumCalculator.getPremiumDAB(), 0)
		);
		data.setCirPremium(
				(int) CustomMath.round(premiumCalculator.getPremiumCIR(),0));
		data.setTrPremium((int) CustomMath.round(premiumCalculator.getPremiumTermRider(), 0));
	}
	
	/**
	 * Gives the PPT spinner a single entry equal to the selected term, so PPT always equals term
	 * for this plan.
	 */
	private void initPPTSpinner() {

		String[] arr_ppt = { spinnerTerm.getSelectedItem().toString() };

		ArrayAdapter<String> arrayAdapter;
		arrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arr_ppt);
		arrayAdapter
		.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerPPT.setAdapter(arrayAdapter);
	}

	private void initTermSpinner() {
		// The term list is refreshed before it is read so that it reflects the current planModel
		// state.
		defVal_14.setTerms();
		String[] arr_terms = defVal_14.getTerms();
		ArrayAdapter<String> arrayAdapter;
		arrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arr_terms);

		arrayAdapter
		.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerTerm.setAdapter(arrayAdapter);
	}

	private void setModeYears() {

		// The comparison ignores case; a mode outside this list leaves years and modeFactor at
		// their previous values.
		String mode = spinnerMode.getSelectedItem().toString();
		if (mode.equalsIgnoreCase("Yearly")) {
			years = 1;
			modeFactor = 1;
		} else if (mode.equalsIgnoreCase("Half Yearly")) {
			years = 1 / 2d;
			modeFactor = 2;
		} else if (mode.equalsIgnoreCase("Quarterly")) {
			years = 1 / 4d;
			modeFactor = 4;
		} else if (mode.equalsIgnoreCase("Monthly")) {
			years = 1 / 12d;
			modeFactor = 12;
		} else if (mode.equalsIgnoreCase("Monthly ECS")) {
			years = 1 / 12d;
			modeFactor = 12;
		} else if (mode.equalsIgnoreCase("SSS")) {
			years = 1 / 12d;
			modeFactor = 12;
		}
		planModel.setModeYears(years);
	}

	private void enableDisabeAge(Bundle bundle) {

		// When a plan was already added, the age and name come from the bundle and both fields are
		// locked; getInt gives 0 if AGE is absent.
		boolean is_added = bundle.getBoolean("PLAN_ADDED") ? true : false;

		if (is_added)
		{
			try {
				int age = Integer.valueOf(bundle.getInt("AGE"));
				txtAge.setText(String.valueOf(age));
				txtName.setText(bundle.getString("NAME"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		txtAge.setEnabled(!is_added);
		txtName.setEnabled(!is_added);
		txtName.setFocusable(!is_added);
		txtName.setFocusableInTouchMode(!is_added);
	}

	private void enableDisableCIR(boolean b) {
		txtSumCIR.setEnabled(false);
		txtSumCIR.setFocusable(false);
		txtSumCIR.setFocusableInTouchMode(false);
	}

	private void enableDisableTR(boolean b) {
		txtSumTR.setEnabled(false);
		txtSumTR.setFocusable(false);
		txtSumTR.setFocusableInTouchMode(false);
	}

	/**
	 * Enabling and focusability move together so that a disabled field also cannot be reached by
	 * touch or keyboard.
	 */
	private void enableDisableDAB(boolean b) {
		txtSumDAB.setEnabled(b);
		txtSumDAB.setFocusable(b);
		txtSumDAB.setFocusableInTouchMode(b);
	}
	
	private void enableDisableAdvPre() {
		String mode = getMode();
		// The advance-premium controls are enabled only for the exact uppercase texts YEARLY and
		// HALF YEARLY, and the advance count resets to 0 each time.
		if (mode.equals("YEARLY") || mode.equals("HALF YEARLY")) {
			spinnerAPYear.setEnabled(true);
			spinnerPreCount.setEnabled(true);
			chkContinuation.setEnabled(true);
			planModel.setAdvPreCount(0);
		} else 
		{
			spinnerAPYear.setEnabled(false);
			spinnerPreCount.setEnabled(false);
			chkContinuation.setEnabled(false);
		}
	}

	class MyTextWatcher implements TextWatcher {

		private View view;

		public MyTextWatcher(View view) {
			this.view = view;
		}

		@Override
		public void afterTextChanged(Editable s) {
			
			// Any edit to the sum assured clears its validated flag and the parse cache, so the
			// next getSumAssured reparses the text.
			if (view.getId() == txtSumAssured.getId()) {
				planModel.setSAValidated(false);
				sumAssured = Long.MIN_VALUE;
				isSumInitlized = true;
			}

			else if (view.getId() == txtSumDAB.getId()) {
				// Writing "0" into a rider field keeps that rider's flag, so zeroing done by code
				// does not force revalidation.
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

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

	}

	protected boolean isSumInitlized;

	public String getDate() {
		Calendar calendar = GregorianCalendar.getInstance();
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// Calendar months start at 0, so 1 is added; no zero padding is applied.
		int month = calendar.get(Calendar.MONTH) + 1;
		int year = calendar.get(Calendar.YEAR);
		return day + "/" + month + "/" + year;
	}

	private void validateSumAssured() {

		long sumAssured = getSumAssured();
		// Validation runs only when the value changed and a term is selected; an unchanged value
		// just marks the sum assured as valid again.
		if (oldSumAssured != sumAssured
				&& spinnerTerm.getSelectedItem() != null) {

			validator.validateSumAssured(sumAssured);
			if (!planModel.isSAValidated()) {
				// The focus request is posted so it runs after the current focus change completes
				// instead of fighting it.
				txtSumAssured.post(new Runnable() {
					@Override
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
				// After a valid sum assured, the rider fields are switched per planModel, the FAB
				// column is chosen from the sum, all three rider flags are set valid and the FAB
				// text is refreshed.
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

	private void setBonusValue() {

		// Resets the bonus in defVal_14 before reading it, so the value shown matches the current
		// term.
		defVal_14.resetBonus();
		int bonus=0;
		bonus = defVal_14.getBonus();
		txtBonus.setText(String.valueOf(bonus));
	}

	private void setFABValue() {

		defVal_14.resetFab();
		int fab=0;
		fab = defVal_14.getFab();
		txtFab.setText(String.valueOf(fab));
	}

	private void validateAge() {

		// Validates the spinner age, then switches the rider fields to match the result while
		// writing each rider's validated flag back into planModel.
		validator.validateAge(getAge());
		enableDisableDAB(planModel.isEnableDAB());
		boolean isDabValidated = planModel.isDABValidated();
		planModel.setDABValidated(isDabValidated);
		boolean isTrValidated = planModel.isTRValidated();
		enableDisableTR(planModel.isEnableTR());
		planModel.setTRValidated(isTrValidated);
		boolean isCirValidated = planModel.isCIRValidated();
		enableDisableCIR(planModel.isEnableCIR());
		planModel.setCIRValidated(isCirValidated);

	}

	private void validateCIR() {

		long cirSum = getCIRSum();
		// An invalid CIR sum refocuses the field; a valid one is stored in oldSumCIR. A CIR of 0
		// also returns the PWB spinner to its first entry.
		validator.validateCIR(cirSum);

		if (!planModel.isCIRValidated()) {
			txtSumCIR.post(new Runnable() {
				@Override
				public void run() {
					txtSumCIR.requestFocus();
				}
			});
		} else {
			if (oldSumCIR != cirSum) {
				if (planModel.isCIRValidated()) {
					oldSumCIR = cirSum;
				}
			}
		}

		if (cirSum == 0)
			spinnerPWB.setSelection(0);
	}

	private void validateDAB() {

		long dabSum = getDABSum();
		// Same pattern as validateCIR: an invalid DAB sum refocuses the field, and a valid changed
		// sum is stored in oldSumDab.
		validator.validateDAB(dabSum);

		if (!planModel.isDABValidated()) {
			txtSumDAB.post(new Runnable() {
				@Override
				public void run() {
					txtSumDAB.requestFocus();
				}
			});
		} else {
			if (oldSumDab != dabSum) {
				if (planModel.isDABValidated()) {

					oldSumDab = dabSum;
				}
			}
		}
	}

	private void validateTR() {

		long trSum = getTRSum();
		// Same pattern again for the term rider sum, tracked in oldSumTR.
		validator.validateTR(trSum);
		if (!planModel.isTRValidated()) {

			txtSumTR.post(new Runnable() {
				@Override
				public void run() {
					txtSumTR.requestFocus();
				}
			});
		} else {
			if (oldSumTR != trSum) {
				if (planModel.isTRValidated()) {
					oldSumTR = trSum;
				}
			}
		}
	}

	public int getPlan() {
		return plan;
	}

	public String getMode() {
		return spinnerMode.getSelectedItem().toString();
	}

	public int getAge() {
		return Integer.valueOf(spinnerAge.getSelectedItem().toString());
	}

	/**
	 * Parses the age from the text field, giving 0 for empty or non-numeric text.
	 */
	public int getDAge() {
		int age=0;
		try {
			age = Integer.valueOf(txtAge.getText().toString());
		} catch (Exception e) {
			age=0;
		}
		return age;
	}
	
	private String getName() {
		return txtName.getText()!=null?txtName.getText().toString():"";
	}
	
	/**
	 * Parses the sum assured only on a cache miss; empty or bad text gives 0, which is cached
	 * until the next edit clears it.
	 */
	private long getSumAssured() {
		if (sumAssured == Long.MIN_VALUE)
			try {
				sumAssured = Long
						.parseLong(txtSumAssured.getText().toString());
			} catch (Exception e) {
				sumAssured = 0l;
			}
		return sumAssured;
	}
	private int getBonus(){
		
		int bonus=0;
		try {
			bonus = Integer.parseInt(txtBonus.getText().toString());
		} catch (Exception e) {
			bonus=0;
		}
		return bonus;
	}

	private int getFAB(){
		
		int fab=0;
		try {
			fab = Integer.parseInt(txtFab.getText().toString());
		} catch (Exception e) {
			fab=0;
		}
		return fab;
	}
	
	/**
	 * The rider-sum getters parse their field and give 0 on any parse failure.
	 */
	private long getDABSum() {
		long dabSum=0;
		try {
			dabSum = Long.parseLong(txtSumDAB.getText().toString());
		} catch (Exception e) {
			dabSum=0;
		}
		return dabSum;
	}

	private long getTRSum() {
		long trSum=0;
		try {
			trSum = Long.parseLong(txtSumTR.getText().toString());
		} catch (Exception e) {
			trSum=0;
		}
		return trSum;
	}

	private long getCIRSum() {
		long cirSum=0;
		try {
			cirSum = Long.parseLong(txtSumCIR.getText().toString());
		} catch (Exception e) {
			cirSum=0;
		}
		return cirSum;
	}

	private int getPpt() {
		return Integer.valueOf(spinnerPPT.getSelectedItem().toString());
	}

	private int getTerm() {
		return Integer.valueOf(spinnerTerm.getSelectedItem().toString());
	}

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
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		
		return false;
	}



	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		if (v.getId() == txtSumAssured.getId()) {
			// The sum assured is validated on focus loss only once the age has passed validation.
			// When a rider field gains focus, its shown value is refreshed from planModel if it
			// was valid.
			if (!hasFocus && planModel.isAgeValidated()) {
				validateSumAssured();
			} else if (hasFocus) {
				focusedView = txtSumAssured;
			}
		} else if (v.getId() == txtSumDAB.getId()) {
			if (!hasFocus) {
				validateDAB();
			} else if (hasFocus) {
				if (planModel.isDABValidated()) {
					setDABValue(String.valueOf(planModel.getSumDAB()));
				}
				focusedView = txtSumDAB;
			}
		} else if (v.getId() == txtSumTR.getId()) {
			if (!hasFocus) {
				validateTR();
			} else if (hasFocus) {
				if (planModel.isTRValidated()) {
					setTRValue(String.valueOf(planModel.getSumTR()));
				}
				focusedView = txtSumTR;
			}
		} else if (v.getId() == txtSumCIR.getId()) {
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
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {

		if (parent.getId() == spinnerMode.getId()) {
			mode = getMode();
			planModel.setMode(mode);
			// Years, advance-premium controls and terms are rebuilt only once the term spinner has
			// a selection, which the age selection provides through initTermSpinner.
			if (oldMode != mode && spinnerTerm.getSelectedItem() != null) {
				setModeYears();
				enableDisableAdvPre();
				initTermSpinner();
				oldMode = mode;
			}
			// SINGLE mode disables DAB and zeroes it in both the field and the model.
			if (mode.equals("SINGLE")) {
				enableDisableDAB(false);
				setDABValue("0");
				planModel.setSumDAB(0);
			} else {
				enableDisableDAB(true);
			}
		} else if (parent.getId() == spinnerTerm.getId()) {
			// A term change rebuilds PPT, bonus and FAB, then switches TR and CIR by
			// applicability, zeroing the text of any rider that does not apply.
			term = getTerm();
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
			boolean isChecked = false;
			// PWB counts as chosen only when YES is picked and the CIR sum is non-zero; picking
			// YES with CIR at 0 snaps the spinner back to its first entry.
			if (!spinnerPWB.getSelectedItem().toString()
					.equalsIgnoreCase("YES")) {
				isChecked = false;
			} else {
				long sumCIR = getCIRSum();
				if (sumCIR == 0) {
					isChecked = false;
					spinnerPWB.setSelection(0);
				} else {
					isChecked = true;
				}
			}
			planModel.setChkPWBSelected(isChecked);
		} else if (parent.getId() == spinnerAge.getId()) {
			// An age change stores the age, revalidates it and rebuilds the term list, which in
			// turn makes term selections possible.
			int age = getAge();
			planModel.setAge(age);
			validateAge();
			initTermSpinner();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	public int getTax()
	{
		// A fixed tax value, passed on through BIMData.setTax in initBundle.
		return 10;
	}

	@Override
	public void onClick(View v) {
		
		if(v.getId()==btnBack.getId())
			goBack();
		
		else if(v.getId()==chkContinuation.getId())
		{
			// Mirrors the checkbox state into planModel, which initBundle later reads.
			if(chkContinuation.isChecked())
				planModel.setAdvPreContinuation(true);
			else
				planModel.setAdvPreContinuation(false);
		}
			
	}
	
}
