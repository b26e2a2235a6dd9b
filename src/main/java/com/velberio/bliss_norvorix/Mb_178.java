/*
 * Collects the inputs for one plan illustration (life and proposer age, payment mode, term,
 * premium-paying term, sum assured, rider sums, PWB and advance-premium options) and hands a
 * filled BIMData back to the caller. onCreate builds one PlanModel and gives that same instance to
 * the defaults, the validator and the premium calculator, so values and validation flags set here
 * are visible to all three. Spinner selections push values into the model and rebuild the
 * dependent term and PPT lists. Text watchers clear a sum's validation flag on each edit, focus
 * loss revalidates it and posts a refocus on failure, and goBack clears focus so the last edit is
 * checked before the four flags are read.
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
 * The activity registers itself as the listener for its spinners, sum fields and buttons, and
 * onItemSelected and onFocusChange tell the source view apart by comparing view ids.
 */
public class Mb_178 extends Activity implements View.OnFocusChangeListener,
AdapterView.OnItemSelectedListener, View.OnTouchListener, View.OnClickListener,
TextView.OnEditorActionListener {

private TextView pwb_txt, plan_tv;
private EditText txtSumAssured, txtName, txtSumDAB, txtSumTR, txtSumCIR,
txtLoyality, txtBonus, txtFab;
private CheckBox chkContinuation;
private Bundle bundle;

/* Spinners */
private Spinner spinnerAge, spinnerMode, spinnerPWB, spinnerTerm,
spinnerPPT, spinnerAPYear, spinnerPreCount, spinnerProAge;

/* Buttons */
private Button btnBack;

private int plan;
private String mode;
/**
 * The old* fields hold the last value that passed validation, with -1 or the empty string meaning
 * nothing has passed yet; validateSumAssured skips revalidation when the sum equals oldSumAssured.
 */
private long oldSumAssured = -1;
private int oldTerm = -1, term = 0;
private long oldSumDab = -1, oldSumTR = -1, oldSumCIR = -1;
private String oldMode = "";
/**
 * The sum field that last gained focus; goBack clears its focus so its pending validation runs
 * first.
 */
private View focusedView;

/* Objects */
private PremiumCalculator premiumCalculator;
private PlanValidator validator;
private DefaultValues defVal_14;
private PlanModel planModel;

/* Fields */
private long sumAssured = Long.MIN_VALUE;
/**
 * These identifiers, together with dbpath and the plan number, are passed unchanged to the
 * PlanModel constructor.
 */
private final String rate_table = "RATES_178";
private final String rider_critical = "CRITICAL";
private final String rider_tr = "TR";
private final String rider_pwb = "CRITICAL_PWB";
private final String rider_dab = "SLRIDERMAS";
private final String plans = "PLANS";
private final String rebate = "REBATE";

/* Arrays */
private String[] arrAge;
/**
 * Defaults match the yearly mode; setModeYears overwrites both, and modeFactor is copied into
 * BIMData.
 */
private double years = 1;
private int modeFactor = 1;
protected boolean isSumInitlized;
private String dbpath;

/******************************************************************************
* Initializing Activity
*****************************************************************************/
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.form_pro_loyality);
	// The caller must supply this "bundle" extra, because enableDisabeAge calls getBoolean on it
	// without a null check.
	bundle = getIntent().getBundleExtra("bundle");
	plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
	plan_tv.setText("178 (Jeevan Tarang)");
	plan = 178;

	/*
	 * Initializing Objects
	 */
	dbpath = "/data/data/" + getPackageName() + "/databases/";
	// The model is created first because the defaults, the validator and the calculator each take
	// it, and the calculator also takes the validator, so this order is required.
	planModel = new PlanModel(rate_table, rider_critical, rider_tr,
			rider_pwb, rider_dab, plans, rebate, dbpath, plan);
	defVal_14 = new ValuesPlan_14(getApplicationContext(), dbpath,
			planModel);
	validator = new PlanValidator(getApplicationContext(), planModel,
			defVal_14);
	premiumCalculator = new PremiumCalculator(getApplicationContext(),
			defVal_14, planModel, validator);

	/*
	 * Calling Methods
	 */
	initArrays();
	// initFields needs arrAge from initArrays for the age adapter, and listeners can only be
	// attached once the views have been looked up.
	initFields();
	addListeners();
	// Runs after the age adapter is set, because it looks up the caller's age by its position in
	// that adapter.
	enableDisabeAge(bundle);
}

/******************************************************************************
* Initializing Arrays
*****************************************************************************/
private void initArrays() {
	int min = defVal_14.getAgeMin();
	int max = defVal_14.getAgeMax();
	// Sized for an inclusive range, so min 18 and max 20 give three entries, "18", "19" and "20".
	// If max is exactly min - 1 the array is empty, and a smaller max makes the size negative,
	// which throws.
	arrAge = new String[(max - min) + 1];
	int i = 0;
	while (min <= max) {
		arrAge[i] = String.valueOf(min);
		min++;
		i++;
	}

}

/******************************************************************************
* Initializing GUI Fields
*****************************************************************************/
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

	// Only the age, mode and proposer-age spinners get adapters here; the term and PPT spinners
	// are filled later by initTermSpinner and initPPTSpinner.
	ArrayAdapter<String> adapterA = new ArrayAdapter<String>(this,
			android.R.layout.simple_spinner_item, arrAge);
	adapterA.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

	ArrayAdapter<String> adapterM = new ArrayAdapter<String>(this,
			android.R.layout.simple_spinner_item,
			defVal_14.getPlanModes());
	adapterM.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

	spinnerAge.setAdapter(adapterA);
	spinnerMode.setAdapter(adapterM);
	addItemsOnProAgeSpinner(spinnerProAge);

	txtName = (EditText) findViewById(R.id.name_etxt);

	txtSumAssured = (EditText) findViewById(R.id.sum_etxt);

	pwb_txt = (TextView) findViewById(R.id.pwb_txtV);
	txtLoyality = (EditText) findViewById(R.id.loyality_etxt);
	// Loyalty, bonus and FAB start as "0", so their parsers read zero until a value is written.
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

	// The checkbox is kept out of focus so that tapping it does not take focus from a sum field.
	chkContinuation.setFocusable(false);
	chkContinuation.setFocusableInTouchMode(false);

	btnBack = (Button) findViewById(R.id.button1);
}

/******************************************************************************
* Adding Listners on GUI Fields
*****************************************************************************/
private void addListeners() {
	// Each watcher keeps its own field so afterTextChanged can tell which sum was edited.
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
	txtSumAssured.setOnFocusChangeListener(this);
	// The loyalty field is registered too, but no branch in onFocusChange matches it, so its focus
	// changes have no effect.
	txtLoyality.setOnFocusChangeListener(this);
	txtSumDAB.setOnFocusChangeListener(this);
	txtSumTR.setOnFocusChangeListener(this);
	txtSumCIR.setOnFocusChangeListener(this);
	btnBack.setOnClickListener(this);
	chkContinuation.setOnClickListener(this);
}

/******************************************************************************
 * Back, save and go to previous activity with the data filled
 *****************************************************************************/
private void goBack() {
	/* Clearing focus triggers validation of the focused field */
	if (focusedView != null) {
		// clearFocus fires onFocusChange with hasFocus false, which runs that field's validator
		// before the flags below are read.
		focusedView.clearFocus();
	}
	/* Setting the data to plan model object */
	planModel.setPpt(getPpt());

	// The local bundle shadows the field of the same name and carries only the result.
	Intent returnIntent = new Intent();
	Bundle bundle = new Bundle();
	BIMData bimData = new BIMData();
	/* Proceed only when sum assured and all rider sums are validated */
	if (planModel.isSAValidated() && planModel.isDABValidated()
			&& planModel.isTRValidated() && planModel.isCIRValidated()) {
		// Rider sums are copied into the model only after every flag passes. If any flag is false
		// nothing happens, and the failing validator has already posted a refocus.
		planModel.setSumDAB(getDABSum());
		planModel.setSumCIR(getCIRSum());
		planModel.setSumTR(getTRSum());

		/* If SA != zero */
		if (getSumAssured() != 0) {
			/* If CIR is below its minimum, reset the calculator */
			if (getCIRSum() < defVal_14.getCIRMin()) {
				// A CIR below the configured minimum resets the calculator before initBundle reads
				// its premiums.
				premiumCalculator.resetPremiumCalculator();
			}
			/* filling BIM data model class */
			initBundle(bimData);
			// The caller receives the data under key "bim" inside the extra "bundle", with result
			// code RESULT_CANCELED.
			bundle.putSerializable("bim", bimData);
			returnIntent.putExtra("bundle", bundle);
			setResult(RESULT_CANCELED, returnIntent);
			finish();
		} else {
			Toast.makeText(getApplicationContext(),
					"Sum Assured Value Should Not be Zero.",
					Toast.LENGTH_SHORT).show();
		}
	}
}

private void initBundle(BIMData bimData) {
	bimData.setName(getName());
	bimData.setStrDate(getDate());
	// The age field takes the proposer-age spinner, and the child-age field takes the main age
	// spinner.
	bimData.setAge(getPAge());
	bimData.setChildAge(getAge());
	bimData.setPlan(getPlan());
	bimData.setTerm(getTerm());
	bimData.setPpt(getPpt());
	bimData.setMode(getMode());
	bimData.setSumAssured((int) getSumAssured());
	bimData.setBasicPremium(premiumCalculator.getBasicPremium());
	// The rider premium and the PWB premium are added and then rounded, so 123.4 + 50.3 = 173.7
	// becomes 174.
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
	// The tax is set through a static setter, so it is stored on the class rather than on this
	// bimData instance.
	BIMData.setTax(getTax());
	bimData.setModeFactor(modeFactor);
	bimData.setDabPremium((int) CustomMath.round(
			premiumCalculator.getPremiumDAB(), 0));
	bimData.setCirPremium((int) CustomMath.round(
			premiumCalculator.getPremiumCIR(), 0));
	bimData.setTrPremium((int) CustomMath.round(
			premiumCalculator.getPremiumTermRider(), 0));

}

private void initPPTSpinner() {
	// setPpt must run before getPpt so that the list reflects the term just stored in the model.
	defVal_14.setPpt();
	String ppt[] = defVal_14.getPpt();
	ArrayAdapter<String> adapterP = new ArrayAdapter<String>(this,
			android.R.layout.simple_spinner_item, ppt);
	adapterP.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	spinnerPPT.setAdapter(adapterP);
}

private void initTermSpinner() {
	// The current mode is stored in the model before setTerms runs. A selection reported by the
	// new adapter is handled by the term branch of onItemSelected, which in turn rebuilds the PPT
	// list.
	planModel.setMode(getMode());
	defVal_14.setTerms();
	String[] term = defVal_14.getTerms();
	ArrayAdapter<String> adapterT = new ArrayAdapter<String>(this,
			android.R.layout.simple_spinner_item, term);
	adapterT.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	spinnerTerm.setAdapter(adapterT);
}

private void setModeYears() {
	// The mode label is matched without regard to case, giving the fraction of a year per
	// installment and the number of installments per year: "Quarterly" gives 0.25 and 4. An
	// unmatched label leaves the previous values in place.
	String mode = spinnerMode.getSelectedItem().toString();
	if (mode.equalsIgnoreCase("Yearly")) {
		years = 1.00;
		modeFactor = 1;
	} else if (mode.equalsIgnoreCase("Half Yearly")) {
		years = 0.50;
		modeFactor = 2;
	} else if (mode.equalsIgnoreCase("Quarterly")) {
		years = 0.25;
		modeFactor = 4;
	} else if (mode.equalsIgnoreCase("Monthly")) {
		years = 1.00 / 12;
		modeFactor = 12;
	} else if (mode.equalsIgnoreCase("Monthly ECS")) {
		years = 1.00 / 12;
		modeFactor = 12;
	} else if (mode.equalsIgnoreCase("SSS")) {
		years = 1.00 / 12;
		modeFactor = 12;
	}
	planModel.setModeYears(years);
}

/******************************************************************************
* Enabling or Disabling Age Spinner
*
* @param bundle
*           Data passed by the calling activity
*****************************************************************************/
private void enableDisabeAge(Bundle bundle) {
	// When the caller reports the plan as already added, its age and name are copied in and both
	// fields are locked; otherwise both stay editable.
	boolean isPlan_added = bundle.getBoolean("PLAN_ADDED");
	if (isPlan_added) {
		try {
			int age = bundle.getInt("AGE");
			ArrayAdapter<String> arrAdapter = (ArrayAdapter<String>) spinnerAge
					.getAdapter();
			int spinnerPosition = arrAdapter.getPosition(String
					.valueOf(age));
			spinnerAge.setSelection(spinnerPosition);
			txtName.setText(bundle.getString("NAME"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	spinnerAge.setEnabled(!isPlan_added);
	txtName.setEnabled(!isPlan_added);
	txtName.setFocusable(!isPlan_added);
	txtName.setFocusableInTouchMode(!isPlan_added);
}

private void enableDisableCIR(boolean isEnable) {
	// Focusability is switched together with enabled state, so a disabled field cannot take focus
	// and trigger its validator.
	txtSumCIR.setEnabled(isEnable);
	txtSumCIR.setFocusable(isEnable);
	txtSumCIR.setFocusableInTouchMode(isEnable);
}

private void enableDisableTR(boolean isEnable) {
	txtSumTR.setEnabled(isEnable);
	txtSumTR.setFocusable(isEnable);
	txtSumTR.setFocusableInTouchMode(isEnable);
}

private void enableDisableDAB(boolean isEnable) {
	txtSumDAB.setEnabled(isEnable);
	txtSumDAB.setFocusable(isEnable);
	txtSumDAB.setFocusableInTouchMode(isEnable);
}

private void enableDisableAdvPre() {
	String mode = getMode();

	// The advance-premium controls are enabled only for the exact labels "YEARLY" and "HALF
	// YEARLY", and enabling them resets the count to 0. Disabling leaves the stored count
	// unchanged.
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

/******************************************************************************
* Returns the current date
*
* @return current date
*****************************************************************************/
public String getDate() {
	Calendar cal = GregorianCalendar.getInstance();

	// Calendar months start at zero, hence the +1. No zero padding is added, so the fifth of March
	// becomes 5/3/ followed by the year.
	return cal.get(Calendar.DAY_OF_MONTH) + "/"
			+ (cal.get(Calendar.MONTH) + 1) + "/"
			+ cal.get(Calendar.YEAR);
}

/******************************************************************************
* Validates (Sum Assured according to term and mode and other
* conditions):
*****************************************************************************/
private void validateSumAssured() {
	long sum = getSumAssured();

	// If SA changed and term is selected.
	if (oldSumAssured != sum && spinnerTerm.getSelectedItem() != null) {
		// Validating SA
		validator.validateSumAssured(sum);

		// If SA not valid reFocus
		if (!planModel.isSAValidated()) {
			// The refocus is posted so it runs after the current focus change has finished, rather
			// than inside it.
			txtSumAssured.post(new Runnable() {

				@Override
				public void run() {
					txtSumAssured.requestFocus();
				}
			});
			// If SA valid, update the rider fields
		} else {
			// TR is first disabled below the TR minimum; the model's flag applied just after sets
			// its final state.
			if (getSumAssured() < defVal_14.getTRMin()) {
				enableDisableTR(false);
			}
			enableDisableDAB(planModel.isEnableDAB());
			enableDisableTR(planModel.isEnableTR());
			enableDisableCIR(planModel.isEnableCIR());

			planModel.setFABColumn(sum);

			// Marking the riders valid means goBack is not blocked by rider flags until a rider
			// field is edited again.
			planModel.setDABValidated(true);
			planModel.setTRValidated(true);
			planModel.setCIRValidated(true);

			setFABValue();

			oldSumAssured = sum;

		}
	} else if (oldSumAssured == sum) {
		// The sum is unchanged from the last valid value, so the flag that the watcher cleared on
		// the edit is restored.
		planModel.setSAValidated(true);
	}

}

private void setBonusValue() {
	// The reset runs before the read so the shown bonus reflects the model's current term.
	defVal_14.resetBonus();
	int bnsVal = defVal_14.getBonus();
	txtBonus.setText(String.valueOf(bnsVal));

}

private void setFABValue() {

	// validateSumAssured calls this after setFABColumn, so the FAB shown follows the new sum.
	defVal_14.resetFab();
	int fabVal = defVal_14.getFab();
	txtFab.setText(String.valueOf(fabVal));
}

private void validateAge() {

	// The validator updates the model's rider flags for this age, and the rider fields are then
	// enabled to match them.
	validator.validateAge(planModel.getAge());

	enableDisableDAB(planModel.isEnableDAB());
	boolean value = planModel.isDABValidated();
	planModel.setDABValidated(value);
	value = planModel.isTRValidated();
	enableDisableTR(planModel.isEnableTR());
	planModel.setTRValidated(value);
	value = planModel.isCIRValidated();
	enableDisableCIR(planModel.isEnableCIR());
	planModel.setCIRValidated(value);
	// Ages under 18 switch the PWB label to the children wording.
	if (getAge() < 18) {
		pwb_txt.setText("PWB under Children");
	} else {
		pwb_txt.setText("PWB under cir");
	}
}

private void validateCIR() {
	/* Finding CIR already entered by user */
	long sum = getCIRSum();
	// The validator records its outcome in the model's CIR flag, which is read next.
	validator.validateCIR(sum);
	/*
	 * If entered CIR is not valid -> refocused CIR
	 */
	if (!planModel.isCIRValidated()) {
		txtSumCIR.post(new Runnable() {

			@Override
			public void run() {
				txtSumCIR.requestFocus();
			}
		});
		/*
		 * Remember the last valid CIR
		 */
	} else {

		if (oldSumCIR != sum && planModel.isCIRValidated()) {
			oldSumCIR = sum;
		}
	}
	/*
	 * If CIR is zero for an adult, reset PWB to the first item
	 */
	if (sum == 0 && (getAge() >= 18)) {
		spinnerPWB.setSelection(0);
	}
}

private void validateDAB() {
	/* Finding DAB already entered by user */
	long sum = getDABSum();
	// Works like validateCIR: the model flag decides between posting a refocus and remembering the
	// sum.
	validator.validateDAB(sum);
	/*
	 * If entered DAB is not valid -> refocused DAB
	 */
	if (!planModel.isDABValidated()) {
		txtSumDAB.post(new Runnable() {

			@Override
			public void run() {
				txtSumDAB.requestFocus();
			}
		});
		/*
		 * Remember the last valid DAB
		 */
	} else {
		if (oldSumDab != sum && planModel.isDABValidated()) {
			oldSumDab = sum;
		}

	}
}

private void validateTR() {
	/* Finding TR already entered by user */
	long sum = getTRSum();
	/*
	 * If entered TR is not valid -> refocused TR
	 */

	validator.validateTR(sum);
	if (!planModel.isTRValidated()) {
		txtSumTR.post(new Runnable() {

			@Override
			public void run() {
				txtSumTR.requestFocus();
			}
		});
	} else {
		if (oldSumTR != sum && planModel.isTRValidated()) {
			oldSumTR = sum;
		}
	}
}

public int getPlan() {
	return plan;
}

public String getMode() {

	return spinnerMode.getSelectedItem().toString();
}

private int getLoyalityRate() {
	int amt = 0;
	try {
		// Any parse failure leaves the amount at 0.
		amt = Integer.parseInt(txtLoyality.getText().toString());
	} catch (Exception e) {
	}
	return amt;
}

public int getAge() {
	return Integer.parseInt(spinnerAge.getSelectedItem().toString());
}

public int getPAge() {
	return Integer
			.parseInt(spinnerProAge.getSelectedItem().toString());
}

private String getName() {
	if (txtName.getText() != null) {
		return txtName.getText().toString();
	} else {
		return "";
	}
}

private long getSumAssured() {
	// The sum is parsed once and cached. Long.MIN_VALUE marks the cache as stale, and the watcher
	// resets it on each edit. "250000" is cached as 250000; empty or non-numeric text is cached as
	// 0.
	if (sumAssured == Long.MIN_VALUE) {
		try {
			sumAssured = Long.parseLong(txtSumAssured.getText()
					.toString());
		} catch (Exception e) {
			sumAssured = 0;
		}

	}
	return sumAssured;
}

private int getBonus() {
	int amt = 0;
	try {
		// Bonus, FAB and the rider getters parse on every call with no cache, returning 0 for
		// empty or non-numeric text such as "12a".
		amt = Integer.parseInt(txtBonus.getText().toString());
	} catch (Exception e) {
	}

	return amt;
}

private int getFAB() {
	int amt = 0;
	try {
		amt = Integer.parseInt(txtFab.getText().toString());
	} catch (Exception e) {
	}

	return amt;
}

private long getDABSum() {

	long amt = 0;

	try {
		amt = Long.parseLong(txtSumDAB.getText().toString());
	} catch (Exception e) {
	}

	return amt;
}

private long getTRSum() {

	long amt = 0;
	try {
		amt = Long.parseLong(txtSumTR.getText().toString());
	} catch (Exception e) {
	}

	return amt;
}

private long getCIRSum() {
	long amt = 0;
	try {
		amt = Long.parseLong(txtSumCIR.getText().toString());
	} catch (Exception e) {
	}

	return amt;

}

private int getPpt() {
	// PPT and term are parsed from the selected labels, so they need a selection to exist.
	return Integer.parseInt(spinnerPPT.getSelectedItem().toString());
}

private int getTerm() {
	return Integer.parseInt(spinnerTerm.getSelectedItem().toString());
}

private void setDABValue(String string) {
	txtSumDAB.setText(string);
}

private void setTRValue(String string) {
	txtSumTR.setText(string);
}

private void setCIRValue(String string) {
	txtSumCIR.setText(string);
}

private void addItemsOnProAgeSpinner(Spinner sp) {

	List<String> list = new ArrayList<String>();
	// Proposer ages run from 20 to 50 inclusive, which gives 31 entries.
	for (int i = 20; i <= 50; i++) {
		list.add(String.valueOf(i));
	}
	ArrayAdapter<String> adapterM = new ArrayAdapter<String>(this,
			android.R.layout.simple_spinner_item, list);
	adapterM.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	sp.setAdapter(adapterM);

}

/******************************************************************************
* Returning back to Previous Activity
*****************************************************************************/
@Override
public void onClick(View view) {
	if (view.getId() == btnBack.getId()) {
		goBack();
		// For advPre checkBox whether it is continuation or not
	} else if (view.getId() == chkContinuation.getId()) {
		// The checkbox state is written straight to the model, and initBundle reads it back from
		// there.
		if (chkContinuation.isChecked()) {
			planModel.setAdvPreContinuation(true);
		} else {
			planModel.setAdvPreContinuation(false);
		}
	}
}

/******************************************************************************
* Getting selecting item on spinners(age, mode, term, advPreYear, advPre
* Count, PWB)
*****************************************************************************/
@Override
public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
		int position, long id) {

	// For Mode
	if (parentView.getId() == spinnerMode.getId()) {
		/* setting mode in plan model */
		mode = getMode();
		planModel.setMode(mode);
		// The term list is rebuilt only once a term spinner selection exists; mode years and
		// advance-premium state are refreshed along with it.
		if (oldMode != mode && spinnerTerm.getSelectedItem() != null) {
			setModeYears();
			enableDisableAdvPre();
			oldMode = mode;
			initTermSpinner();

		}
		// For term
	} else if (parentView.getId() == spinnerTerm.getId()) {
		// A term change rebuilds the PPT list and refreshes bonus and FAB. TR and CIR are enabled
		// or zeroed per the validator; writing "0" fires the watcher, which leaves the flag as it
		// is because the text is "0".
		term = getTerm();
		planModel.setTerm(term);
		initPPTSpinner();
		setBonusValue();
		setFABValue();
		if (validator.isTRApplicable()) {
			enableDisableTR(true);
			// Clearing focus from the sum field runs its validation if it was focused.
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
		// PWB
	} else if (parentView.getId() == spinnerPWB.getId()) {
		boolean isPwb = false;
		// YES is kept only with a nonzero CIR or an age under 18. For example, age 30 with CIR 0
		// resets the selection to position 0 and stores false.
		if (spinnerPWB.getSelectedItem().toString()
				.equalsIgnoreCase("YES")) {

			if (getCIRSum() != 0 || (getAge() < 18)) {
				isPwb = true;
			} else {
				spinnerPWB.setSelection(0);
			}
		}
		planModel.setChkPWBSelected(isPwb);

	} else if (parentView.getId() == spinnerAge.getId()) {
		// Age is stored before validateAge reads it from the model, and the term list is then
		// rebuilt for the new age.
		planModel.setAge(getAge());
		validateAge();
		initTermSpinner();

	} else if (parentView.getId() == spinnerProAge.getId()) {
		planModel.setParentAge(getPAge());
	}
}

@Override
public void onNothingSelected(AdapterView<?> parent) {

}

/******************************************************************************
* On Focus Change Listeners
*****************************************************************************/
@Override
public void onFocusChange(View view, boolean hasFocus) {
	// Sum Assured
	if (view.getId() == txtSumAssured.getId()) {
		// Losing focus validates the sum, and gaining focus records the field for goBack.
		if (!hasFocus) {
			validateSumAssured();
		} else if (hasFocus) {

			focusedView = txtSumAssured;
		}

		// If focus on DAB
	} else if (view.getId() == txtSumDAB.getId()) {
		if (!hasFocus) {
			validateDAB();
		} else if (hasFocus) {
			// A valid DAB is rewritten from the model. For a nonzero value like 50000 the watcher
			// then clears the DAB flag, so it must pass again when focus leaves.
			if (planModel.isDABValidated()) {
				setDABValue(String.valueOf(planModel.getSumDAB()));
			}
			focusedView = txtSumDAB;
		}

		// If focus on TR
	} else if (view.getId() == txtSumTR.getId()) {
		if (!hasFocus) {
			validateTR();
		} else if (hasFocus) {
			if (planModel.isTRValidated()) {
				setTRValue(String.valueOf(planModel.getSumTR()));
			}
			focusedView = txtSumTR;
		}

		// If focus on CIR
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

/******************************************************************************
* Touch events are not consumed
*****************************************************************************/
@Override
public boolean onTouch(View view, MotionEvent event) {
	// Returning false leaves the event to the view's normal handling.
	return false;
}

/******************************************************************************
* Returns the tax rate
*
* @return tax rate
*****************************************************************************/
public int getTax() {
	// Fixed value copied into BIMData by initBundle.
	return 10;
}

/******************************************************************************
* My Text Watcher class for textfield
*****************************************************************************/
class MyTextWatcher implements TextWatcher {

	/**
	 * The field this watcher was created for; afterTextChanged compares its id to decide which
	 * flag to clear.
	 */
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
			// Any sum edit clears its validation flag and the cached value, so getSumAssured
			// parses the new text.
			planModel.setSAValidated(false);
			sumAssured = Long.MIN_VALUE;
			isSumInitlized = true;
		} else if (view.getId() == txtSumDAB.getId()) {
			// Text of exactly "0" keeps the flag, so zeroing a field in code does not block
			// goBack.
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

@Override
public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	// Returning false leaves editor actions to the default handling.
	return false;
}
}
