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
import util.DBAdapter;

public class En_89 extends Activity implements View.OnFocusChangeListener,
		AdapterView.OnItemSelectedListener, View.OnTouchListener,
		View.OnClickListener, TextView.OnEditorActionListener {

	private DBAdapter myAdapter;
	private DefaultValues defVal_14;
	private PremiumCalculator premiumCalculator;
	private PlanModel planModel;
	private PlanValidator validator;

	// ////////////// views //////////////////

	private Spinner spinnerMode;
	private Spinner spinnerAge;
	private Spinner spinnerTerm;
	private Spinner spinnerPPT, spinnerPreCount, spinnerAPYear;
	private Spinner spinnerPWB;

	private EditText txtSumAssured;
	private EditText txtAge;
	private EditText txtName;
	private EditText txtBonus;
	private EditText txtFab;
	private EditText txtSumCIR;
	private EditText txtSumTR;
	private EditText txtSumDAB;
	private EditText txtSpouseAge;

	private CheckBox chkContinuation;

	private View focusedView;

	private Button btnBack;
	TextView plan_tv;
	private Bundle bundle;
	String dbPath;
	// //////////////////////////////////////////////
	private String mode;
	private int plan;
	private String[] arrAge;
	// ///////////////////////////////// flags /////////////////////////
	private long oldSumAssured = -1;
	private int oldTerm = -1;
	private int term = 0;
	private long oldSumDab = -1;
	private long oldSumTR = -1;
	private long oldSumCIR = -1;
	private String oldMode = "";
	private long sumAssured = Long.MIN_VALUE;
	/** set by the sum assured watcher */
	protected boolean isSumInitlized;
	private double years = 1.0;
	private int modeFactor = 1;
	protected boolean isSpouseAgeChecked;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters. The model is built before the defaults, validator and calculator that
		// take it. The age array must exist before initFields builds the age adapter.
		// enableDisabeAge runs last because it searches that adapter.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_89);

		bundle = getIntent().getBundleExtra("bundle");
		plan_tv = (TextView) findViewById(R.id.plan_no_txtv);

		plan_tv.setText("89 (Jeevan Saathi)");
		plan = 89;
		// This is the app's private databases directory, shared by the model, the defaults and the
		// age factor lookup.
		dbPath = "/data/data/" + getPackageName() + "/databases/";
		planModel = new PlanModel("RATES_END", "CRITICAL", "TR",
				"CRITICAL_PWB", "SLRIDERMAS", "PLANS", "REBATE", dbPath, plan);
		defVal_14 = new ValuesPlan_14(getApplicationContext(), dbPath,

		planModel);
		validator = new PlanValidator(getApplicationContext(), planModel,
				defVal_14);
		premiumCalculator = new PremiumCalculator(getApplicationContext(),
				defVal_14, planModel, validator);
		initArrays();
		initFields();
		addListeners();
		enableDisabeAge(bundle);
	}

	// end of on create

	/**
	 * initlize all the spinner arrays
	 */
	private void initArrays() {
		int ageMin = defVal_14.getAgeMin();
		int ageMax = defVal_14.getAgeMax();

		// The age range is inclusive: min 18 and max 60 give 43 entries.
		int range = ageMax - ageMin + 1;

		arrAge = new String[range];
		int index = 0;
		while (ageMin <= ageMax) {
			arrAge[index++] = String.valueOf(ageMin++);
		}
	}

	/**
	 * initialize all the textviews, spinners and other views on the form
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

		// initialize ArrayAdapter for spinners
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrAge);
		adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, defVal_14.getPlanModes());
		adapter1
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerAge.setAdapter(adapter);
		spinnerMode.setAdapter(adapter1);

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
		txtBonus.setText("0");
		txtFab = (EditText) findViewById(R.id.fab_etxt);
		txtFab.setText("0");
		// remove focus from checkbox
		chkContinuation.setFocusable(false);
		chkContinuation.setFocusableInTouchMode(false);
		// spouse age
		txtSpouseAge = (EditText) findViewById(R.id.et_spouseAge);
		btnBack = (Button) findViewById(R.id.button1);
	}

	/**
	 * register spinner events to their listeners, add focus listeners on all
	 * the textboxes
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
		spinnerPWB.setOnItemSelectedListener(this);
		spinnerAge.setOnItemSelectedListener(this);

		txtSumAssured.setOnFocusChangeListener(this);
		txtSumDAB.setOnFocusChangeListener(this);
		txtSumTR.setOnFocusChangeListener(this);
		txtSumCIR.setOnFocusChangeListener(this);
		txtSpouseAge.setOnFocusChangeListener(this);

		btnBack.setOnClickListener(this);
		chkContinuation.setOnClickListener(this);

	}

	/**
	 * if the entered values are valid, return the plan data to the calling
	 * activity and finish, otherwise show a message
	 */
	private void goBack() {
		if (focusedView != null)
			focusedView.clearFocus();
		// PPT and premium age are pushed into the model before the validity check and before the
		// premiums are read.
		planModel.setPpt(getPpt());
		planModel.setAge(getPreAge());
		// intent to move on other screen
		Intent output = new Intent();
		Bundle bundle = new Bundle();
		BIMData bim = new BIMData();

		if (planModel.isSAValidated() && planModel.isAgeValidated()
				&& getAge() != 0 && getSumAssured() != 0) {
			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());
			// reset the data in premium calculator
			if (getCIRSum() < (defVal_14).getCIRMin())
				premiumCalculator.resetPremiumCalculator();

			initBundle(bim);
			bundle.putSerializable("bim", bim);

			// now send //

			// insert bundle in intent object
			output.putExtra("bundle", bundle);
			// set return code
			setResult(Activity.RESULT_CANCELED, output);
			finish();
		} else {
			// enter sum assured
			Toast.makeText(getApplicationContext(),
					"Some values are Invalid.Enter right values.",
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * initilize data in the object of BIMData to be sent to the previous
	 * activity
	 * 
	 * @param bim
	 *            : the object of BIMData to fill
	 */
	private void initBundle(BIMData bim) {

		bim.setName(getName());
		bim.setStrDate(getDate());
		bim.setAge(getAge());
		bim.setChildAge(getAge());
		bim.setPlan(getPlan());

		bim.setTerm(getTerm());
		bim.setPpt(getPpt());

		bim.setMode(getMode());

		// The long sum assured is narrowed to int here.
		bim.setSumAssured((int) getSumAssured());
		bim.setBasicPremium(premiumCalculator.getBasicPremium());
		// The rider premium sent back is the rider premium plus the RWB premium, rounded to a
		// whole number.
		bim
				.setRiderPremium((int) Math.round(premiumCalculator
						.getRiderPremium()
						+ premiumCalculator.getPremiumRWB()));
		bim.setTotalPremium(premiumCalculator.getTotalPremium());

		bim.setAdvPreContinuation(planModel.isAdvPreContinuation());

		bim.setAdvPreYr(planModel.getAdvPreYear());
		bim.setAdvPreCount(planModel.getAdvPreCount());

		bim.setBonus(getBonus());
		bim.setFab(getFAB());

		bim.setSumDAB((int) planModel.getSumDAB());
		bim.setSumTR((int) planModel.getSumTR());
		BIMData.setTax(getTax());

		// set the mode factor
		bim.setModeFactor(modeFactor);

		// //////////////////////////////////
		// rider(DAB/TR/CIR) premium
		// //////////////////////////////////

		// riders

		bim.setDabPremium

		((int) CustomMath.round(premiumCalculator.getPremiumDAB(), 0));

		bim.setCirPremium

		((int) CustomMath.round(premiumCalculator.getPremiumCIR(), 0));

		bim.setTrPremium

		((int) CustomMath.round(premiumCalculator.getPremiumTermRider(), 0));
	}

	/**
	 * reload the ppt spinner from the default values.
	 */
	private void initPPTSpinner() {

		defVal_14.setPpt();
		String[] pptArray = defVal_14.getPpt();

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, pptArray);

		adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerPPT.setAdapter(adapter);
	}

	/**
	 * reload the term spinner from the default values.
	 */
	private void initTermSpinner() {
		planModel.setMode(getMode());

		defVal_14.setTerms();
		String[] value = defVal_14.getTerms();

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, value);
		adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerTerm.setAdapter(adapter);
	}

	/**
	 * set the number of years for corresponding mode
	 */
	private void setModeYears() {

		String op = spinnerMode.getSelectedItem().toString();
		if (op.equalsIgnoreCase("Yearly")) {
			this.years = 1;
			modeFactor = 1;
		} else if (op.equalsIgnoreCase("Half Yearly")) {
			this.years = 0.5;
			modeFactor = 2;
		} else if (op.equalsIgnoreCase("Quarterly")) {
			this.years = 0.25;

			modeFactor = 4;
		} else if (op.equalsIgnoreCase("Monthly")) {
			this.years = 0.08333333333333333;

			modeFactor = 12;
		} else if (op.equalsIgnoreCase("Monthly ECS")) {
			this.years = 0.08333333333333333;

			modeFactor = 12;
		} else if (op.equalsIgnoreCase("SSS")) {
			this.years = 0.08333333333333333;
			modeFactor = 12;
		}

		planModel.setModeYears(years);

	}

	/**
	 * on adding a rider to the list name and age of plan will be exists hence
	 * will be disabled
	 */
	private void enableDisabeAge(Bundle bundle) {
		// When a plan was already added, age and name come from the bundle and are locked. A
		// failed lookup is only printed, and the fields are still locked.
		boolean flag = bundle.getBoolean("PLAN_ADDED");
		// if their rider added view will be disable else enable
		if (flag) {
			try {
				int age = bundle.getInt("AGE");
				ArrayAdapter<String> adapterSpinner = (ArrayAdapter<String>) spinnerAge
						.getAdapter();
				int pos = adapterSpinner.getPosition(String.valueOf(age));
				spinnerAge.setSelection(pos);
				txtName.setText(bundle.getString("NAME"));

			} catch (Exception exp) {
				exp.printStackTrace();
			}

		}
		spinnerAge.setEnabled(!flag);
		txtName.setEnabled(!flag);
		txtName.setFocusable(!flag);
		txtName.setFocusableInTouchMode(!flag);
	}

	/**
	 * disable cir box
	 * 
	 * @param flag
	 *            : ignored, the box is always disabled
	 */
	private void enableDisableCIR(boolean flag) {
		txtSumCIR.setEnabled(false);
		txtSumCIR.setFocusable(false);
		txtSumCIR.setFocusableInTouchMode(false);
	}

	/**
	 * disable tr box
	 * 
	 * @param flag
	 *            : ignored, the box is always disabled
	 */
	private void enableDisableTR(boolean flag) {
		txtSumTR.setEnabled(false);
		txtSumTR.setFocusable(false);
		txtSumTR.setFocusableInTouchMode(false);
	}

	/**
	 * enable/disable dab box
	 * 
	 * @param flag
	 *            : true to enable the box
	 */
	private void enableDisableDAB(boolean flag) {
		txtSumDAB.setEnabled(flag);
		txtSumDAB.setFocusable(flag);
		txtSumDAB.setFocusableInTouchMode(flag);
	}

	/**
	 * enabling disabling the advance premium fields
	 */
	private void enableDisableAdvPre() {
		String mode = getMode();
		// This is a case-sensitive match, unlike setModeYears. Only the exact labels "YEARLY" and
		// "HALF YEARLY" enable the advance premium fields, and enabling them resets the advance
		// count to 0.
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
	 * return current system date in the format : date/month/year example :
	 * 1/3/2011
	 * 
	 * @return String containing todays date with above specified format
	 */
	public String getDate() {
		Calendar c = GregorianCalendar.getInstance();
		// Calendar.MONTH counts from 0, hence +1. Day and month are not zero padded.
		String currentDate = c.get(Calendar.DATE) + "/"
				+ (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR);
		return currentDate;
	}

	/** validate sum assured exceed minimum sum assured */
	private void validateSumAssured() {
		// //////////validate sum assured
		long sumAsr = getSumAssured();
		// Validation runs only when the sum changed and a term is selected. If nothing changed,
		// the branch below restores the flag, since the watcher clears it even when the same value
		// is retyped.
		if ((oldSumAssured != sumAsr) && (spinnerTerm.getSelectedItem() != null)) {
			validator.validateSumAssured(sumAsr);

			if (planModel.isSAValidated() == false)
				txtSumAssured.post(new Runnable() {
					public void run() {
						txtSumAssured.requestFocus();
					}
				});
			else {
				if (getSumAssured() < defVal_14.getTRMin()) {
					enableDisableTR(false);
				}
				// A valid sum assured resets every rider box from the model. CIR is always set
				// back to 0 here and all three rider flags are marked valid.
				enableDisableDAB(planModel.isEnableDAB());
				setDABValue(String.valueOf(planModel.getSumDAB()));
				enableDisableTR(planModel.isEnableTR());
				setTRValue(String.valueOf(planModel.getSumTR()));

				enableDisableCIR(planModel.isEnableCIR());
				setCIRValue(String.valueOf(planModel.getSumCIR()));
				planModel.setFABColumn(sumAsr);

				planModel.setDABValidated(true);
				planModel.setTRValidated(true);
				planModel.setCIRValidated(true);

				// set fab values
				setFABValue();

				// ///////////////////

				oldSumAssured = sumAsr;
			}
		} else {
			// sum assured not changed hence previously setted flags remain
			// same.
			if (oldSumAssured == sumAsr) {
				planModel.setSAValidated(true);
			}
		}
	}

	/**
	 * set the bonus value from db.
	 */
	private void setBonusValue() {
		// get bonus

		defVal_14.resetBonus();

		int bonus = defVal_14.getBonus();

		txtBonus.setText(String.valueOf(bonus));

	}

	/**
	 * set the fab value from db.
	 */
	private void setFABValue() {
		defVal_14.resetFab();
		int fab = defVal_14.getFab();
		txtFab.setText(String.valueOf(fab));
	}

	/** validate the entered age in spinner for selected plan */
	private void validateAge() {
		// logic validate age
		validator.validateAge(getAge());
		// //////enable/disable
		enableDisableDAB(planModel.isEnableDAB());
		boolean flag = planModel.isDABValidated();
		planModel.setDABValidated(flag);
		flag = planModel.isTRValidated();
		enableDisableTR(planModel.isEnableTR());
		planModel.setTRValidated(flag);
		flag = planModel.isCIRValidated();
		enableDisableCIR(planModel.isEnableCIR());
		planModel.setCIRValidated(flag);
	}

	private void validateCIR() {
		long sumCIR = getCIRSum();

		validator.validateCIR(sumCIR);

		if (planModel.isCIRValidated() == false)
			txtSumCIR.post(new Runnable() {
				public void run() {
					txtSumCIR.requestFocus();
				}
			});
		else {
			if (oldSumCIR != sumCIR && planModel.isCIRValidated()) {
				oldSumCIR = sumCIR;
			}
		}

		// A zero CIR sum moves the PWB spinner back to its first item, matching the rule in the
		// PWB selection handler.
		if (sumCIR == 0) {
			spinnerPWB.setSelection(0);
		}

	}

	private void validateDAB() {
		long sumDAB = getDABSum();

		validator.validateDAB(sumDAB);
		if (planModel.isDABValidated() == false)
			txtSumDAB.post(new Runnable() {
				public void run() {
					txtSumDAB.requestFocus();
				}
			});

		else {
			if (oldSumDab != sumDAB && planModel.isDABValidated()) {
				oldSumDab = sumDAB;
			}
		}
	}

	private void validateTR() {
		long sumTR = getTRSum();
		validator.validateTR(sumTR);
		if (planModel.isTRValidated() == false)
			txtSumTR.post(new Runnable() {
				public void run() {
					txtSumTR.requestFocus();
				}
			});
		else {
			if (oldSumTR != sumTR && planModel.isTRValidated()) {
				oldSumTR = sumTR;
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

		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}

	/**
	 * Premium age is the younger of the two ages plus a factor looked up for the age difference.
	 * With age 40 and spouse 35, the difference is 5 and the result is 35 plus the factor for "5".
	 * An empty spouse age counts as 0, so the difference is the proposer's own age.
	 */
	public int getPreAge() {
		int age1 = getAge();
		int age2 = getSpouseAge();
		int diff = 0;
		String factor = "";
		if (age1 > age2) {
			diff = age1 - age2;
		} else {
			diff = age2 - age1;
			age2 = age1;
		}

		factor = getDiffFator(String.valueOf(diff));

		age2 = age2 + Integer.parseInt(factor);

		return age2;
	}

	/**
	 * Method gets age factor of a specified age difference.
	 * 
	 * @param value
	 *            Age difference as a String
	 * @return Age factor in String value type, null if it could not be read.
	 * @see DBAdapter
	 */

	public String getDiffFator(String value) {
		String f = null;
		try {
			myAdapter = DBAdapter.getAdapter(getApplicationContext(), dbPath);

			f = myAdapter.getAgeFactor(value);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return f;
	}

	/**
	 * 
	 * @return name written in name text field by the user, "" if nothing.
	 */
	private String getName() {
		return (txtName.getText() != null) ? txtName.getText().toString() : "";
	}

	/**
	 * The value is parsed once and cached; Long.MIN_VALUE means "not parsed yet" and is restored
	 * by the text watcher on every edit. Empty or non-numeric text caches 0 until the next edit.
	 */
	private long getSumAssured() {
		if (sumAssured == Long.MIN_VALUE) { // prev. sumAssured not assign!
			try {
				sumAssured = Long.parseLong(txtSumAssured.getText().toString());
			} catch (Exception e) {
				sumAssured = 0;
			}

		}
		return sumAssured;
	}

	private int getSpouseAge() {
		int spouseAge = 0;
		// Empty or non-numeric text yields 0, as in the other sum and value getters below.
		try {
			spouseAge = Integer.parseInt(txtSpouseAge.getText().toString());
		} catch (Exception exp) {

		}

		return spouseAge;
	}

	private int getBonus() {
		int sumBonus = 0;
		try {
			sumBonus = Integer.parseInt(txtBonus.getText().toString());
		} catch (Exception exp) {

		}

		return sumBonus;
	}

	private int getFAB() {
		int sumFAB = 0;
		try {
			sumFAB = Integer.parseInt(txtFab.getText().toString());
		} catch (Exception exp) {

		}

		return sumFAB;
	}

	private long getDABSum() {
		long sumDAB = 0;
		try {
			sumDAB = Long.parseLong(txtSumDAB.getText().toString());
		} catch (Exception exp) {

		}
		return sumDAB;
	}

	private long getTRSum() {
		long sumTR = 0;
		try {
			sumTR = Long.parseLong(txtSumTR.getText().toString());
		} catch (Exception exp) {

		}
		return sumTR;
	}

	private long getCIRSum() {
		long sumCIR = 0;
		try {
			sumCIR = Long.parseLong(txtSumCIR.getText().toString());
		} catch (Exception exp) {

		}
		return sumCIR;
	}

	/**
	 * Method gets premium paying term of selected value from the Ppt spinner
	 * 
	 * @return Ppt of integer value type
	 */
	private int getPpt() {

		return Integer.parseInt(spinnerPPT.getSelectedItem().toString());
	}

	/**
	 * Method gets term of selected value from the term spinner
	 * 
	 * @return Term value of integer value type
	 */
	private int getTerm() {
		return Integer.parseInt(spinnerTerm.getSelectedItem().toString());

	}

	/**
	 * Method sets DAB Sum to the DAB EditText
	 * 
	 * @param value
	 *            Dab sum of String value type
	 */
	private void setDABValue(String value) {

		txtSumDAB.setText(value);
	}

	/**
	 * Method sets TR Sum to the TR EditText
	 * 
	 * @param value
	 *            TR sum of String value type
	 */
	private void setTRValue(String value) {
		txtSumTR.setText(value);
	}

	/**
	 * Method resets the CIR Sum to 0 in the CIR EditText and the plan model;
	 * the passed value is ignored
	 * 
	 * @param value
	 *            CIR sum of String value type
	 */
	private void setCIRValue(String value) {
		txtSumCIR.setText("0");
		planModel.setSumCIR(0);
	}

	/**
	 * Interface definition for a callback to be invoked when a view is clicked.
	 * 
	 * @param source
	 *            : the view that was clicked
	 */
	public void onClick(View source) {
		// back
		if (source.getId() == btnBack.getId()) {
			goBack();

		} else if (source.getId() == chkContinuation.getId()) {
			// continuation
			if (chkContinuation.isChecked()) {
				planModel.setAdvPreContinuation(true);
			} else {
				planModel.setAdvPreContinuation(false);
			}
		}
	}

	/**
	 * Callback method to be invoked when nothing is selected from drop down
	 * 
	 * @param parent
	 *            : the adapter
	 */
	public void onNothingSelected(AdapterView<?> parent) {
	}// end of onNothingSelected() method

	/**
	 * Callback method to be invoked when an item in this view has been
	 * selected. we can get the selected item from adapter by its position.
	 * 
	 * @param parent
	 *            : the adapter
	 * @param v
	 *            : the view
	 * @param position
	 *            : the position
	 * @param id
	 *            : The row id of the item that is selected.
	 */
	public void onItemSelected(AdapterView<?> parent, View v, int position,
			long id) {
		if (parent.getId() == spinnerMode.getId()) {
			mode = getMode();
			planModel.setMode(mode);

			// Mode years and advance premium fields are skipped until the term spinner has a
			// selected item.
			if (oldMode != mode && spinnerTerm.getSelectedItem() != null) {

				setModeYears();
				enableDisableAdvPre();

				oldMode = mode;
			}
		} else {
			if (parent.getId() == spinnerTerm.getId()) {

				// Each term change rebuilds the PPT choices, bonus and FAB. TR and CIR sums are
				// forced to 0 where the validator says they do not apply.
				term = getTerm();
				planModel.setTerm(term);

				initPPTSpinner();
				setBonusValue();
				// set fab values
				setFABValue();
				// //////TR enable validator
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
				// PWB can be "YES" only while a CIR sum is entered. Otherwise the spinner returns
				// to its first item and the model flag stays false.
				boolean flag = false;
				if (spinnerPWB.getSelectedItem().toString()
						.equalsIgnoreCase("YES")) {
					if (getCIRSum() == 0) {
						spinnerPWB.setSelection(0);
					} else
						flag = true;
				}
				planModel.setChkPWBSelected(flag);
			}

			else if (parent.getId() == spinnerAge.getId()) {
				// The term spinner is rebuilt after the age is validated, so its choices follow
				// the new age and the current mode.
				planModel.setAge(getAge());
				validateAge();
				// select the new term for base age
				initTermSpinner();
			}
		}
	}// end of onItemSelected() method

	/**
	 * validates a sum or the spouse age when its text box loses focus and
	 * remembers the focused text box when it gains focus
	 * 
	 * @param source
	 *            : the view whose focus changed
	 * @param hasFocus
	 *            : if focus is got on view then hassFocus=true otherwise false
	 */
	public void onFocusChange(View source, boolean hasFocus) {

		if (source.getId() == txtSumAssured.getId()) {
			// //////////////////////////////////////////////////////////
			if (hasFocus == false) {
				// The sum assured is checked only after the age is valid, because its limits
				// depend on the age.
				if (planModel.isAgeValidated())
					validateSumAssured();
			} else if (hasFocus) {
				focusedView = txtSumAssured;
			}
			// //////////////////////////////////////////
		} else if (source.getId() == txtSumDAB.getId()) {

			if (hasFocus == false) {

				validateDAB();
			} else if (hasFocus) {
				focusedView = txtSumDAB;
			}

			// //////////////////////////////////////////
		} else if (source.getId() == txtSumTR.getId()) {
			// //////////////////////////////////////////////////
			if (hasFocus == false) {
				validateTR();

			} else if (hasFocus) {
				focusedView = txtSumTR;
			}

			// //////////////////////////////////////////
		} else if (source.getId() == txtSumCIR.getId()) {
			// //////////////////////////////////////////////////

			if (hasFocus == false) {
				validateCIR();

				// //////////////////////////////////////////////

			} else if (hasFocus) {
				focusedView = txtSumCIR;
			}

		}

		// /////////////////////////////////////////////

		else if (source.getId() == txtSpouseAge.getId()) {
			if (hasFocus == false) {

				// Spouse ages from 10 to 55 inclusive enable DAB. Any other value, including an
				// empty box read as 0, zeroes the DAB sum and disables the box.
				if ((getSpouseAge() < 10) || (getSpouseAge() > 55)) {
					setDABValue(String.valueOf(0));
					isSpouseAgeChecked = false;
					enableDisableDAB(false);
				} else {
					isSpouseAgeChecked = true;
					enableDisableDAB(true);
				}

			} else if (hasFocus)
				focusedView = txtSpouseAge;
		}
	}

	public int getTax() {

		return 10;
	}

	/**
	 * Clears the validation flags of a sum text box when its text changes.
	 */
	class MyTextWatcher implements TextWatcher {
		private View view;

		public MyTextWatcher(View view) {
			this.view = view;
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		/**
		 * Writing exactly "0" into a rider box leaves its validated flag alone, so the code can
		 * zero a rider sum without forcing it to be validated again. Any other text clears the
		 * flag until focus loss validates it.
		 */
		public void afterTextChanged(Editable s) {
			if (view.getId() == txtSumAssured.getId()) {
				// Marking the sum invalid and dropping the cached value makes the next
				// getSumAssured() parse the new text.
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
	}// end of inner class

	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the event unconsumed, so normal handling continues.
		return false;
	}

	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returning false lets the default editor action run.
		return false;
	}

}// end of major class
