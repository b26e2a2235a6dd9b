/*
 * Runs the data-entry form for plan 814: it collects age, term, premium-paying term, mode, a sum
 * and rider sums, checks them, and either returns one BIMData record to the caller or opens a
 * preview. onCreate builds a single PlanModel and hands it to ValuesPlan_14, PlanValidator and
 * PremiumCalculator, so all of them read and write the same state. Choosing an age refills the
 * term spinner, and choosing a term refills the PPT spinner and sets which riders are allowed.
 * When a sum field loses focus, its validator runs and stores a pass or fail flag in PlanModel.
 * Both buttons need all four flags set and a non-zero sum. For a preview, the premium for each of
 * six modes is computed on the UI thread, and then WSTask runs IdeaMixCalculator in the background
 * and starts IdeaMixActivity.
 */
package com.velberio.bliss_norvorix;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import default_values.DefaultValues;
import default_values.ValuesPlan_14;

import norvorix.BIMData;
import norvorix.IdeaMixCalculator;
import norvorix.IdeaMixModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import fenbetec.GetMaturity;
import fenbetec.MedicalReq;
import fenbetec.PlanModel;
import fenbetec.PlanValidator;
import fenbetec.PremiumCalculator;

import util.CustomAlert;
import util.CustomMath;
import util.DateCalc;
import util.Utilities;

/**
 * The activity is its own listener for focus, spinner selection, touch, click and editor actions,
 * and each callback branches on the id of the view that fired it.
 */
public class En_814 extends Activity implements View.OnFocusChangeListener, AdapterView.OnItemSelectedListener, View.OnTouchListener,
		View.OnClickListener, TextView.OnEditorActionListener {

	/**
	 * Takes basic, rider and total premiums from the current PlanModel state, and is reset between
	 * the per-mode calculations in getpremium.
	 */
	private PremiumCalculator premiumCalculator;

	/**
	 * Stores its results as flags on planModel (isSAValidated, isDABValidated and so on) instead
	 * of returning them, so callers read planModel after each validate call.
	 */
	private PlanValidator validator;

	private ImageView img_info;

	// Widgets

	private Spinner spinnerMode;

	private Spinner spinnerAge;

	private Spinner spinnerAgeExtra;

	private Spinner spinnerTerm;

	private Spinner spinnerPPT;

	private EditText txtName;

	private EditText txtSumAssured;

	private EditText txtDate;

	private Button btnBack;

	private Button btnPreview;

	private ImageButton dateBtn;

	private TextView sumHead_tv;

	/**
	 * Starts disabled and is enabled or disabled only together with the DAB field in
	 * enableDisableDAB.
	 */
	private Spinner spinnerPolicyDuty;

	private LinearLayout policyDuty_ll;

	private Spinner spinnerCirGender;

	private Spinner spinnerPWB;

	/**
	 * Heading view from the layout, relabelled in initFields to head the gender spinner.
	 */
	private TextView genderHead_tv;

	/**
	 * Shows the rate from defVal_14.getFab(). It is refreshed when a term is chosen or when a new
	 * sum assured is accepted.
	 */
	private EditText txtFab;
	/**
	 * Incoming extras under key "bundle". Its PLAN_ADDED flag locks age and name, and its
	 * PLAN_SPECIFIC flag picks which button is shown.
	 */
	private Bundle bundle;

	// declaration for date picker
	static final int DATE_DIALOG_ID = 0;

	/**
	 * Holds the last date chosen in the picker. The month is zero-based, as DatePickerDialog
	 * delivers it.
	 */
	private int year;

	private int month;

	private int day;

	/**
	 * Kept as a field so getProperAge can look up the spinner position of a computed age string.
	 */
	private ArrayAdapter<String> adapterAge;

	private int spinnerPos;

	private DateCalc dateCalc;

	/**
	 * Decides whether txtSumAssured holds a sum assured, a premium or a maturity amount.
	 * CalculateSumAssured turns a premium or a maturity amount into a sum assured.
	 */
	private Spinner spinnerSumOption;

	private Spinner spinnerStlmnt;

	private EditText txtSumDAB;

	private EditText txtSumCIR;

	private EditText txtSumTR;

	/**
	 * Visible only when the form is opened plan-specific, as set in enableDisableButton.
	 */
	private LinearLayout linLayoutTax;

	private EditText etTax;

	/**
	 * List passed to IdeaMixCalculator. getPreview replaces it with a one-element list before
	 * WSTask starts.
	 */
	private ArrayList<BIMData> premiumData;

	/**
	 * Premiums with service tax, in the order yearly, half yearly, quarterly, monthly, monthly ECS
	 * and SSS. It is static, so the static WSTask reads it directly.
	 */
	private static ArrayList<String> modePremium;

	protected boolean isSumInitlized;

	/**
	 * Per-mode totals from getpremium, each passed to Utilities.getPremiumWithST with the first
	 * service tax value.
	 */
	private int yearly_pre = 0;
	private int halfyearly_pre = 0;
	private int quarterly_pre = 0;
	private int monthly_pre = 0;
	private int sss_pre = 0;

	/**
	 * Text from MedicalReq, replaced with "N/A" when it is one character or shorter. It is static
	 * so WSTask can put it into the preview bundle.
	 */
	private static String medical_reqired;

	// Validation

	private int minAge;

	/**
	 * Age bounds from defVal_14. They set the range of the age spinner and the date-of-birth check
	 * on both buttons.
	 */
	private int maxAge;

	/**
	 * Static so that WSTask.onPreExecute can show the dialog and onPostExecute can dismiss the
	 * same one.
	 */
	private static ProgressDialog myPd_ring;

	private EditText txtBonus;

	/**
	 * Plan number 814. It is passed to the maturity, medical, date and preview helpers and put
	 * into every BIMData.
	 */
	private int plan;

	private TextView plan_tv;

	/**
	 * Every whole age from minAge to maxAge, as strings, used as the age spinner's entries.
	 */
	private String[] arrAge;

	private String mode;

	private int term;

	private MedicalReq medical_req;

	private GetMaturity maturity;

	/**
	 * Shared state for the whole form. Mode, term, age and sums must be set on it before the
	 * validator, the defaults or the premium calculator are called, because those calls read it.
	 */
	private PlanModel planModel;

	private DefaultValues defVal_14;

	private static IdeaMixCalculator calculator;

	/**
	 * Holds the plan label, and at the same index in myPlanNoArray the plan number. Both are sent
	 * to the preview under "planlist" and "planNolist".
	 */
	private static ArrayList<String> myPlanArray;

	private static ArrayList<String> myPlanNoArray;

	/**
	 * Sum assured worked out by CalculateSumAssured. Long.MIN_VALUE means no sum has been worked
	 * out since the last edit of txtSumAssured.
	 */
	private long sumAssured = Long.MIN_VALUE;

	/**
	 * The last sum field to gain focus. Clearing its focus before submitting runs its focus-loss
	 * validation first, so the flags are up to date.
	 */
	private View focusedView;

	/**
	 * Fraction of a year per instalment: 1, 0.5, 0.25 or 0.0833 for the monthly modes. It is
	 * pushed to planModel by setModeYears.
	 */
	private double years = 1;

	private int oldTerm = -1;

	/**
	 * The mode most recently passed to setModeYears. getPremiumByMode and the mode handler compare
	 * against it to skip repeat calls.
	 */
	private String oldMode = "";

	/**
	 * Number of instalments per year: 1, 2, 4 or 12. For example, a quarterly premium of 5000 is
	 * multiplied by 4 to give 20000 a year in CalculateSumAssured.
	 */
	private int modeFactor = 1; // Used For Calculate Multiplier

	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		// when dialog box is closed, below method will be called.

		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {

			// Saves the picked date, then formats it into txtDate and derives the age from it.
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;

			String myear = String.valueOf(selectedYear);
			// DatePicker months are zero-based, so March arrives as 2 and is shown as 3.
			String mMonth = String.valueOf(selectedMonth + 1);
			String mDay = String.valueOf(selectedDay);

			// set selected date into textbox
			if (month < 9) {
				// Pads the month to two digits. A zero-based month below 9 is a shown month from 1
				// to 9, so 2 becomes "03".
				mMonth = "0" + mMonth;
			}

			if (day < 10) {
				mDay = "0" + mDay;
			}
			// Writes dd/MM/yyyy. For example, day 5 of zero-based month 2 gives "05/03/" followed
			// by the year. getProperAge then parses this text back.
			txtDate.setText(mDay + "/" + mMonth + "/" + myear);
			// Turns the date into an age and selects it in the age spinner, which can fire
			// onItemSelected for age and refill the terms.
			getProperAge();

		}
	};

	/**
	 * The order of steps matters. Every helper receives the same planModel. initArrays must run
	 * before initFields because the age adapter uses arrAge. Listeners are added before
	 * enableDisabeAge, so the age it preselects goes through onItemSelected.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form);
		bundle = getIntent().getBundleExtra("bundle");
		plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
		plan_tv.setText("814 (New Endowment Plan)");

		plan = 814;
		myPlanArray = new ArrayList<String>();
		myPlanNoArray = new ArrayList<String>();
		myPlanArray.add("814 (New Endowment Plan)");
		myPlanNoArray.add("814");

		// ***************************Initialize and Assign DataBase File
		// Path**********************
		String mPath = "/data/data/" + getPackageName() + "/databases/";
		planModel = new PlanModel("RATES_ENDW", "CIR_NEW", "NEWTR", "CRITICAL_PWB", "SLRIDERMAS", "PLANS", "REBATE", mPath, plan);

		// ****************************Get Default Values class
		// Object**********************
		defVal_14 = new ValuesPlan_14(getApplicationContext(), mPath, planModel);

		// ***************************Validation Class Objects*********************
		validator = new PlanValidator(getApplicationContext(), planModel, defVal_14);

		// ***************************Premium Calculator Objects********************
		premiumCalculator = new PremiumCalculator(getApplicationContext(), defVal_14, planModel, validator);

		// Utility Objects
		dateCalc = new DateCalc();
		medical_req = new MedicalReq();
		maturity = new GetMaturity(getApplicationContext(), mPath);

		// ***************************Initialize Main Two Arrays************************
		initArrays();

		// ***************************Initializing all fields used in
		// Form*********************
		initFields();

		// ***************************All Listener Added**********************
		addListeners();

		// ***************************To Set Value from Intent for Multi
		// Purpose****************************
		enableDisabeAge(bundle);

		// ***************************Show Preview Button or Not****************************
		enableDisableButton(bundle);

	}

	/**
	 * Fills arrAge from the inclusive range. For example, minAge 18 and maxAge 55 give 38 entries,
	 * "18" through "55".
	 */
	private void initArrays() {

		// *********Age Array********
		minAge = defVal_14.getAgeMin();
		maxAge = defVal_14.getAgeMax();
		int i, j = 0;
		arrAge = new String[maxAge - minAge + 1];
		for (i = minAge; i <= maxAge; i++) {
			arrAge[j] = String.valueOf(i);
			j++;
		}

	}

	/**
	 * Looks up the views and sets their starting state. The term and PPT spinners get adapters
	 * later, from the age and term handlers.
	 */
	private void initFields() {

		img_info = (ImageView) findViewById(R.id.info_imageView);

		spinnerAge = (Spinner) findViewById(R.id.age_spinner);

		spinnerAgeExtra = (Spinner) findViewById(R.id.age_ex_spinner);
		spinnerTerm = (Spinner) findViewById(R.id.term_spinner);
		spinnerPPT = (Spinner) findViewById(R.id.ppt_spinner);
		spinnerMode = (Spinner) findViewById(R.id.mode_spinner);

		spinnerPWB = (Spinner) findViewById(R.id.pwb_cir_spinner);
		// The PWB spinner is hidden and the gender spinner shown in the same row, with its heading
		// relabelled.
		spinnerPWB.setVisibility(View.GONE);
		spinnerCirGender = (Spinner) findViewById(R.id.cir_gender_spinner);
		spinnerCirGender.setVisibility(View.VISIBLE);
		genderHead_tv = (TextView) findViewById(R.id.pwb_txtV);
		genderHead_tv.setText(getString(R.string.gender));

		spinnerStlmnt = (Spinner) findViewById(R.id.stlmnt_spinner);

		spinnerSumOption = (Spinner) findViewById(R.id.sumOption_spinner);
		sumHead_tv = (TextView) findViewById(R.id.sum_txtv);

		spinnerPolicyDuty = (Spinner) findViewById(R.id.policyDuty_spinner);
		spinnerPolicyDuty.setEnabled(false);
		policyDuty_ll = (LinearLayout) findViewById(R.id.policyDuty_ll);
		policyDuty_ll.setVisibility(View.VISIBLE);

		// Adapter Age
		adapterAge = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrAge);
		adapterAge.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Adapter mode
		ArrayAdapter<String> adapterMode = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, defVal_14.getPlanModes());

		adapterMode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Adapters Set

		spinnerAge.setAdapter(adapterAge);
		spinnerMode.setAdapter(adapterMode);

		txtName = (EditText) findViewById(R.id.name_etxt);
		txtSumAssured = (EditText) findViewById(R.id.sum_etxt);
		txtDate = (EditText) findViewById(R.id.dob_eTxt);

		dateBtn = (ImageButton) findViewById(R.id.datePic);

		linLayoutTax = (LinearLayout) findViewById(R.id.tax_ll);

		etTax = (EditText) findViewById(R.id.tax_edit_text);
		// The tax field starts at 30. getTax reads it when the record is built.
		etTax.setText(String.valueOf(30));

		txtSumDAB = (EditText) findViewById(R.id.dab_etxt);
		txtSumDAB.setTextColor(Color.BLACK);

		txtSumCIR = (EditText) findViewById(R.id.cir_etxt);
		txtSumCIR.setTextColor(Color.BLACK);

		txtSumTR = (EditText) findViewById(R.id.tr_etxt);
		txtSumTR.setTextColor(Color.BLACK);

		txtBonus = (EditText) findViewById(R.id.bonus_etxt);
		// Bonus and FAB start at "0" so getBonus and getFAB return a number before any term has
		// been chosen.
		txtBonus.setText("0");

		txtFab = (EditText) findViewById(R.id.fab_etxt);
		txtFab.setText("0");

		btnBack = (Button) findViewById(R.id.button1);
		btnPreview = (Button) findViewById(R.id.preview_btn);

	}

	/**
	 * Text watchers clear a sum's validated flag when its text changes, focus listeners validate
	 * on focus loss, and all spinners share one onItemSelected. spinnerCirGender,
	 * spinnerPolicyDuty and spinnerPPT get no listener and are read only when the form is
	 * submitted.
	 */
	private void addListeners() {

		txtSumAssured.addTextChangedListener(new MyTextWatcher(txtSumAssured));
		txtSumDAB.addTextChangedListener(new MyTextWatcher(txtSumDAB));

		txtSumTR.addTextChangedListener(new MyTextWatcher(txtSumTR));
		txtSumCIR.addTextChangedListener(new MyTextWatcher(txtSumCIR));

		spinnerTerm.setOnItemSelectedListener(this);
		spinnerMode.setOnItemSelectedListener(this);
		spinnerPWB.setOnItemSelectedListener(this);
		spinnerAge.setOnItemSelectedListener(this);
		spinnerAgeExtra.setOnItemSelectedListener(this);
		spinnerStlmnt.setOnItemSelectedListener(this);
		spinnerSumOption.setOnItemSelectedListener(this);

		txtSumAssured.setOnFocusChangeListener(this);
		txtSumDAB.setOnFocusChangeListener(this);
		txtSumTR.setOnFocusChangeListener(this);
		txtSumCIR.setOnFocusChangeListener(this);

		img_info.setOnClickListener(this);
		txtDate.setOnFocusChangeListener(this);
		dateBtn.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnPreview.setOnClickListener(this);

		// Touch listeners only recolour the button text. onTouch returns false, so the click still
		// reaches onClick.
		btnBack.setOnTouchListener(this);
		btnPreview.setOnTouchListener(this);

	}

	/**
	 * In plan-specific mode, hides Back and shows Preview and the tax row. Otherwise the layout's
	 * own visibility stays as it is.
	 */
	private void enableDisableButton(Bundle bundle) {

		boolean isSelected = bundle.getBoolean("PLAN_SPECIFIC");

		if (isSelected) {
			btnBack.setVisibility(View.GONE);
			btnPreview.setVisibility(View.VISIBLE);
			linLayoutTax.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * When PLAN_ADDED is set, preselects AGE and NAME from the bundle and locks both fields.
	 * Otherwise both stay editable.
	 */
	private void enableDisabeAge(Bundle bundle) {

		boolean isAdded = bundle.getBoolean("PLAN_ADDED");

		if (isAdded) {

			try {
				int age = bundle.getInt("AGE");

				String findValue = String.valueOf(age);
				// getPosition matches the age string against the entries of arrAge, so only an age
				// from minAge to maxAge is found.
				int pos = ((ArrayAdapter<String>) spinnerAge.getAdapter()).getPosition(findValue);

				spinnerAge.setSelection(pos);

				txtName.setText(bundle.getString("NAME"));
			} catch (Exception exp) {
				exp.printStackTrace();
			}

		}

		spinnerAge.setEnabled(!isAdded);

		txtName.setEnabled(!isAdded);
		txtName.setFocusable(!isAdded);
		txtName.setFocusableInTouchMode(!isAdded);
	}

	/**
	 * Enabled state and focusability are switched together, so a disabled rider field cannot take
	 * focus and so never runs its focus-loss validation.
	 */
	private void enableDisableCIR(boolean bol) {

		txtSumCIR.setEnabled(bol);
		txtSumCIR.setFocusable(bol);
		txtSumCIR.setFocusableInTouchMode(bol);

	}

	private void enableDisableTR(boolean bol) {

		txtSumTR.setEnabled(bol);
		txtSumTR.setFocusable(bol);
		txtSumTR.setFocusableInTouchMode(bol);

	}

	/**
	 * The policy duty spinner follows the DAB field's enabled state.
	 */
	private void enableDisableDAB(boolean bol) {

		txtSumDAB.setEnabled(bol);
		txtSumDAB.setFocusable(bol);
		txtSumDAB.setFocusableInTouchMode(bol);

		spinnerPolicyDuty.setEnabled(bol);
	}

	/**
	 * Returns today as d/M/yyyy with no padding, for example "5/3/" and then the year.
	 * Calendar.MONTH is zero-based, hence the +1.
	 */
	public String getDate() {

		Calendar cal = GregorianCalendar.getInstance();
		String strDate = "";
		strDate += cal.get(Calendar.DAY_OF_MONTH) + "/";
		strDate += cal.get(Calendar.MONTH) + 1 + "/";
		strDate += cal.get(Calendar.YEAR);

		return strDate;
	}

	/**
	 * Runs only when the derived sum differs from the last accepted one and a term is selected. If
	 * the sum changed but no term is selected, nothing happens. An unchanged sum just sets the SA
	 * flag again.
	 */
	private void validateSumAssured() {

		long enteredSum = getSumAssured();
		// Check For term spinner having a selection to run Validation
		if (oldSumAssured != enteredSum && spinnerTerm.getSelectedItem() != null) {

			validator.validateSumAssured(enteredSum);
			if (!planModel.isSAValidated()) {

				// Posted so the focus request runs after the current focus change has finished,
				// which keeps the user on the sum field.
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

				// The FAB column depends on the sum, so the FAB rate is read again right after the
				// column is set.
				planModel.setFABColumn(enteredSum);
				// All three rider flags are set valid after a new sum is accepted. Each rider
				// field is checked again when it next loses focus.
				planModel.setDABValidated(true);
				planModel.setTRValidated(true);
				planModel.setCIRValidated(true);

				setFABValue();

				// Setting Old Entered Sum to Current Sum For Prevent Execution

				oldSumAssured = enteredSum;
			}

		} else if (oldSumAssured == enteredSum) {
			planModel.setSAValidated(true);
		}

	}

	/**
	 * Resets the bonus in defVal_14 for the current planModel, then shows the new rate. It is
	 * called whenever a term is chosen.
	 */
	private void setBonusValue() {

		defVal_14.resetBonus();

		int bonusRate = defVal_14.getBonus();

		txtBonus.setText(String.valueOf(bonusRate));

	}

	private void setFABValue() {
		defVal_14.resetFab();
		int fabRate = defVal_14.getFab();
		txtFab.setText(String.valueOf(fabRate));
	}

	/**
	 * Validates the age through planModel, then applies DAB, TR and CIR enablement. The TR and CIR
	 * flags are read before enabling and written back after, so they keep the values left by
	 * validateAge.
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
	 * Last sum that passed validation. Starting at -1 makes the first comparison differ for any
	 * non-negative sum.
	 */
	private long oldSumAssured = -1;

	/**
	 * On failure, focus is sent back to the CIR field. On success, the sum is remembered. A zero
	 * CIR resets the PWB spinner to its first entry, because the PWB handler accepts "YES" only
	 * with a non-zero CIR.
	 */
	private void validateCIR() {

		long enteredSum = getCIRSum();

		validator.validateCIR(enteredSum);

		if (!planModel.isCIRValidated()) {

			txtSumCIR.post(new Runnable() {

				public void run() {
					txtSumCIR.requestFocus();

				}
			});

		}

		else if (enteredSum != oldSumCIR && planModel.isCIRValidated()) {

			oldSumCIR = enteredSum;
		}
		if (enteredSum == 0) {
			spinnerPWB.setSelection(0);
		}

	}

	/**
	 * Last DAB sum that passed validation, or -1 if none has yet.
	 */
	private long oldSumDab = -1;

	/**
	 * Same pattern as validateCIR: a failed check sends focus back to the DAB field, and a passed
	 * one records the sum.
	 */
	private void validateDAB() {

		long enteredSum = getDABSum();
		validator.validateDAB(enteredSum);

		if (!planModel.isDABValidated()) {

			txtSumDAB.post(new Runnable() {

				public void run() {
					txtSumDAB.requestFocus();

				}
			});
		}

		else if (enteredSum != oldSumDab && planModel.isDABValidated()) {

			oldSumDab = enteredSum;
		}

	}

	private long oldSumCIR = -1;

	/**
	 * Same pattern for the term rider sum: the flag comes from validator.validateTR through
	 * planModel.
	 */
	private void validateTR() {

		long enteredSum = getTRSum();

		validator.validateTR(enteredSum);
		if (!planModel.isTRValidated()) {
			txtSumTR.post(new Runnable() {

				public void run() {
					txtSumTR.requestFocus();

				}
			});
		} else if (enteredSum != oldSumTR && planModel.isTRValidated()) {
			oldSumTR = enteredSum;
		}

	}

	private long oldSumTR = -1;

	public int getPlan() {
		return plan;
	}

	public String getMode() {
		String mode = spinnerMode.getSelectedItem().toString();
		return mode;
	}

	private String getGender() {
		String gender = spinnerCirGender.getSelectedItem().toString();
		return gender;
	}

	/**
	 * Parses the tax field; initFields starts it at 30.
	 */
	public int getTax() {
		// An empty or non-numeric tax field counts as 0. initFields starts it at 30.
		int tax = 0;
		try {
			tax = Integer.parseInt(etTax.getText().toString());
		} catch (NumberFormatException exp) {

		}
		return tax;
	}

	/**
	 * Safe to parse, because every age spinner entry comes from arrAge and is numeric.
	 */
	public int getAge() {
		int age = Integer.parseInt(spinnerAge.getSelectedItem().toString());
		return age;
	}

	public String getExtraAge() {
		String extraAge = spinnerAgeExtra.getSelectedItem().toString();
		return extraAge;
	}

	/**
	 * Returns an empty string when the field's text is null.
	 */
	private String getName() {

		String name = "";

		if (txtName.getText() != null) {
			name = txtName.getText().toString();
		}

		return name;
	}

	public String getPolicyDuty() {
		return spinnerPolicyDuty.getSelectedItem().toString();
	}

	/**
	 * Text that is empty or not a number gives 0, for example "" gives 0.
	 */
	private int getBonus() {

		int bonusVal = 0;
		try {
			bonusVal = Integer.parseInt(txtBonus.getText().toString());
		} catch (Exception exp) {

		}
		return bonusVal;
	}

	private int getFAB() {

		int fabVal = 0;
		try {
			fabVal = Integer.parseInt(txtFab.getText().toString());
		} catch (Exception exp) {

		}

		return fabVal;

	}

	/**
	 * Text that is empty or not a number gives 0. getTRSum and getCIRSum work the same way.
	 */
	private long getDABSum() {

		long dab = 0;
		try {
			dab = Long.parseLong(txtSumDAB.getText().toString());
		} catch (Exception exp) {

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
		} catch (Exception exp) {

		}

		return cir;
	}

	/**
	 * Needs a term to have been chosen, because only the term handler gives the PPT spinner an
	 * adapter.
	 */
	private int getPpt() {
		int ppt = Integer.parseInt(spinnerPPT.getSelectedItem().toString());
		return ppt;
	}

	private int getTerm() {
		int term = Integer.parseInt(spinnerTerm.getSelectedItem().toString());
		return term;
	}

	private int getStlmntYr() {
		int term = 0;
		term = Integer.parseInt(spinnerStlmnt.getSelectedItem().toString());

		return term;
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_plan_details, menu);
		return true;
	}

	/**
	 * Plan details opens PlanDetailActivity with the plan number as a string, and Home acts as
	 * Back. Every item still goes on to super.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection

		int id = item.getItemId();
		if (id == R.id.plan_details) {

			Intent myIntent = new Intent(getBaseContext(), PlanDetailActivity.class);
			Bundle myBundle = new Bundle();
			myBundle.putString("plan", String.valueOf(plan));
			myIntent.putExtras(myBundle);
			startActivity(myIntent);
		}
		if (id == android.R.id.home) {
			onBackPressed();
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Sends one BIMData back to the calling activity under "bim" inside a "bundle" extra, with
	 * RESULT_CANCELED as the result code. It does nothing if any of the four flags is false, and
	 * shows a toast if the sum is zero.
	 */
	private void goBack() {

		// Clear Current Focus
		if (focusedView != null) {
			// Clearing focus runs the field's focus-loss validation, so the flags checked below
			// include the latest edit.
			focusedView.clearFocus();
		}

		planModel.setPpt(getPpt());

		planModel.setPolicyDuty(getPolicyDuty());
		planModel.setAgeExtra(getExtraAge());

		// Initialize Intent
		Intent myIntent = new Intent();
		Bundle bundle = new Bundle();

		// ---------Declare And Set Bundle Value For Calculation ------
		BIMData bsAgentCopy = new BIMData();

		if (planModel.isSAValidated() && planModel.isDABValidated() && planModel.isTRValidated() && planModel.isCIRValidated()) {

			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());
			planModel.setGender(getGender());

			if (getSumAssured() != 0) /* Sum Assured Value Should Not be Zero */{

				// When CIR is below its minimum, the calculator is reset before initBundle copies
				// premiums from it.
				if (getCIRSum() < defVal_14.getCIRMin()) {
					premiumCalculator.resetPremiumCalculator();
				}
				initBundle(bsAgentCopy);
				bundle.putSerializable("bim", bsAgentCopy);
				myIntent.putExtra("bundle", bundle);

				setResult(RESULT_CANCELED, myIntent);
				finish();
			} else {
				Toast.makeText(getApplicationContext(), "Sum Assured Value Should Not be Zero.", Toast.LENGTH_SHORT).show();
			}

		}

	}

	/**
	 * Loads the form values into planModel, computes the medical requirements and mode-wise
	 * premiums, builds one BIMData and hands it to WSTask. Nothing happens while any flag is
	 * false.
	 */
	private void getPreview() {

		System.gc();

		// Clear Current Focus

		if (focusedView != null) {
			focusedView.clearFocus();
		}

		// --------Initialize Mode Year-------------\\
		setModeYears(); // Convert spinner mode string into double type value

		planModel.setMode(getMode());

		premiumCalculator.resetPremiumCalc();

		planModel.setPpt(getPpt());

		planModel.setAgeExtra(getExtraAge());

		planModel.setPolicyDuty(getPolicyDuty());

		// ---------Medical requirements----------

		getMedicalReq();

		// ---------Declare And Set Bundle Value For Calculation ------

		BIMData bsAgentCopy = new BIMData();

		if (planModel.isSAValidated() && planModel.isDABValidated() && planModel.isTRValidated() && planModel.isCIRValidated()) {

			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());
			planModel.setGender(getGender());

			if (getSumAssured() != 0) /* Sum Assured Value Should Not be Zero */{

				initBundle(bsAgentCopy);

				getModeWisePremium();

				BIMData.setTaxLimit(45000);
				premiumData = new ArrayList<>();
				premiumData.add(bsAgentCopy);

				WSTask wsTask;
				wsTask = new WSTask();
				// The task must be attached before execute, because onPreExecute shows the
				// progress dialog on this activity.
				wsTask.attach(this);

				wsTask.execute();
			} else {
				Toast.makeText(getApplicationContext(), "Sum Assured Value Should Not be Zero.", Toast.LENGTH_SHORT).show();
			}

		}

	}

	/**
	 * Copies form and calculator values into the record. The order matters: premiums are read
	 * before getModeWisePremium at the end resets the calculator and changes planModel's mode.
	 */
	private void initBundle(BIMData bsAgentCopy) {
		bsAgentCopy.setName(getName());
		bsAgentCopy.setStrDate(getDate());
		bsAgentCopy.setAge(getAge());
		bsAgentCopy.setPlan(getPlan());
		bsAgentCopy.setTerm(getTerm());
		bsAgentCopy.setPpt(getPpt());
		bsAgentCopy.setMode(getMode());
		// BIMData takes the sum assured as an int, so the long is narrowed here.
		bsAgentCopy.setSumAssured((int) getSumAssured());
		bsAgentCopy.setBasicPremium(premiumCalculator.getBasicPremium());

		// Rider and RWB premiums are added and rounded. For example, 1234.4 plus 100.3 gives
		// 1334.7, which rounds to 1335.
		int rbPremium = (int) Math.round(premiumCalculator.getRiderPremium() + premiumCalculator.getPremiumRWB());

		bsAgentCopy.setRiderPremium(rbPremium);
		bsAgentCopy.setTotalPremium(premiumCalculator.getTotalPremium());

		// Both the second-year and the later-year premium take the calculator's subsequent-year
		// value.
		bsAgentCopy.setSecondPremium(premiumCalculator.getSubYearPremium());
		bsAgentCopy.setSubYearPremium(premiumCalculator.getSubYearPremium());

		bsAgentCopy.setAdvPreContinuation(planModel.isAdvPreContinuation());
		bsAgentCopy.setAdvPreYr(planModel.getAdvPreYear());
		bsAgentCopy.setAdvPreCount(planModel.getAdvPreCount());
		bsAgentCopy.setBonus(getBonus());
		bsAgentCopy.setFab(getFAB());

		// -------Setting For Premium Call-------------

		bsAgentCopy.setStlmntYr(getStlmntYr());

		bsAgentCopy.setSumDAB((int) planModel.getSumDAB());

		bsAgentCopy.setSumTR((int) planModel.getSumTR());
		// Tax is set on BIMData itself, through a static call, not on this record.
		BIMData.setTax(getTax());
		bsAgentCopy.setModeFactor(modeFactor);

		// ----------SETTING VALUE FOR PREVIEW FRAGMENT
		bsAgentCopy.setDabPremium((int) CustomMath.round(premiumCalculator.getPremiumDAB(), 0));
		bsAgentCopy.setCirPremium((int) CustomMath.round(premiumCalculator.getPremiumCIR(), 0));
		bsAgentCopy.setTrPremium((int) CustomMath.round(premiumCalculator.getPremiumTermRider(), 0));

		// ---------MODE WISE PREMIUM
		getModeWisePremium();
		bsAgentCopy.setModeWisePremium(modePremium);

	}

	/**
	 * defVal_14 builds the PPT choices from planModel, so planModel's term must be set first, as
	 * the term handler does.
	 */
	private void initPPTSpinner() {

		defVal_14.setPpt();

		String arrayPpt[] = defVal_14.getPpt();
		ArrayAdapter<String> adapterProfession = new ArrayAdapter<String>(En_814.this, android.R.layout.simple_spinner_item, arrayPpt);
		adapterProfession.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPPT.setAdapter(adapterProfession);
	}

	/**
	 * Sets the mode on planModel first, so the term list defVal_14 builds matches the selected
	 * mode and age.
	 */
	private void initTermSpinner() {

		planModel.setMode(getMode());

		defVal_14.setTerms();

		String arrayTerms[] = defVal_14.getTerms();
		ArrayAdapter<String> adapterProfession = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrayTerms);
		adapterProfession.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTerm.setAdapter(adapterProfession);

	}

	/**
	 * Passes the sum assured, the TR sum and the age, twice, as strings to MedicalReq for plan
	 * 814.
	 */
	private void getMedicalReq() {

		int plan_no = plan;

		String s_sa = String.valueOf(getSumAssured());

		String strTR = String.valueOf(getTRSum());
		String strAge = String.valueOf(getAge());
		String strBasicAge = String.valueOf(getAge());

		medical_reqired = medical_req.MedicalRequirements(plan_no, s_sa, strTR, strAge, strBasicAge);

		// A result of one character or less counts as no requirement and is stored as "N/A".
		if (medical_reqired.length() <= 1) {

			medical_reqired = "N/A";
		}

	}

	/**
	 * Maps the mode spinner's text to years and modeFactor. A mode not listed, such as "All",
	 * keeps the previous values but still pushes years to planModel.
	 */
	private void setModeYears() {

		String mode = spinnerMode.getSelectedItem().toString();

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

	/**
	 * Runs on WSTask's background thread. It returns an error message, or null on success, after
	 * putting the computed IdeaMixModel into the intent under "bun".
	 */
	private static String calculatePreviewData(En_814 activity, Intent intent) {

		if (!activity.getPremiumData().isEmpty()) {
			Bundle bundle = new Bundle();

			IdeaMixModel model = new IdeaMixModel(activity.getPremiumData().get(0).getName(), activity.getPremiumData().get(0).getAge());

			String dbPath = "/data/data/" + activity.getPackageName() + "/databases/";
			calculator = new IdeaMixCalculator(activity.getApplicationContext(), dbPath, activity.getPremiumData(), model);
			// A result of 0 or less means the values were rejected, and the user is asked to
			// correct them.
			int flag = calculator.calculateSpecificPlan();
			if (flag > 0) {

				bundle.putSerializable("model", model);
				intent.putExtra("bun", bundle);

			} else {

				return "Please Correct your Values.";

			}

		} else {

			return "Please Fill Full Details for Plan Presentation!";

		}

		return null;
	}

	/**
	 * Turns the button text red on press and black on release. Returning false lets the click go
	 * through.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent me) {

		if (v.getId() == btnBack.getId()) {

			if (me.getAction() == MotionEvent.ACTION_DOWN) {
				btnBack.setTextColor(Color.RED);

			} else if (me.getAction() == MotionEvent.ACTION_UP) {

				btnBack.setTextColor(Color.BLACK);
			}

		} else if (v.getId() == btnPreview.getId()) {

			if (me.getAction() == MotionEvent.ACTION_DOWN) {
				btnPreview.setTextColor(Color.RED);

			} else if (me.getAction() == MotionEvent.ACTION_UP) {

				btnPreview.setTextColor(Color.BLACK);
			}
		}

		return false;
	}

	/**
	 * Both buttons first check the date of birth against minAge and maxAge. If the sum has not
	 * been validated since its last edit, they work it out again before submitting.
	 */
	@Override
	public void onClick(View v) {

		if (v.getId() == btnBack.getId()) {

			if (Utilities.isDateValidate(plan, getDateOfBirth(), minAge, maxAge)) {
				if (planModel.isSAValidated()) {
					goBack();
				} else {
					// CalculateSumAssured derives and validates the sum from the current text.
					// goBack still returns nothing if any flag ends up false.
					CalculateSumAssured();
					goBack();
				}

			} else {
				Toast.makeText(getApplicationContext(), "Please select age between " + String.valueOf(minAge) + " to " + String.valueOf(maxAge),
						Toast.LENGTH_SHORT).show();
			}

		}

		else if (v.getId() == img_info.getId()) {
			Intent myIntent = new Intent(getBaseContext(), PlanInfoDetails.class);
			Bundle myBundle = new Bundle();
			myBundle.putString("plan", String.valueOf(plan));
			myIntent.putExtras(myBundle);
			startActivity(myIntent);

		}

		else if (v.getId() == btnPreview.getId()) {

			if (Utilities.isDateValidate(plan, getDateOfBirth(), minAge, maxAge)) {

				if (planModel.isSAValidated()) {
					getPreview();
				} else {
					CalculateSumAssured();
					getPreview();
				}

			} else {
				Toast.makeText(getApplicationContext(), "Please select age between " + String.valueOf(minAge) + " to " + String.valueOf(maxAge),
						Toast.LENGTH_SHORT).show();
			}
		}

		else if (v.getId() == dateBtn.getId()) {
			// The dialog is built in onCreateDialog with today's date.
			showDialog(DATE_DIALOG_ID);
		}

	}

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View v, int position, long id) {

		// ---------Mode Spinner-----------------
		if (adapterView.getId() == spinnerMode.getId()) {

			// The mode is always stored, but years and modeFactor are recomputed only once a term
			// exists and the mode differs from oldMode.
			mode = getMode();

			planModel.setMode(mode);
			// Check For Changing Mode once a term is selected
			if (oldMode != mode && spinnerTerm.getSelectedItem() != null) {

				setModeYears();
				oldMode = mode;
			}

		}

		// --------Term Spinner--------------------
		else if (adapterView.getId() == spinnerTerm.getId()) {

			// A new term gives new PPT choices, a new bonus and FAB, and new rider applicability.
			// Riders that do not apply are set to "0" and disabled.
			term = getTerm();

			// Setting Term

			planModel.setTerm(term);
			// Initialize PPT Spinner
			initPPTSpinner();

			setBonusValue();

			setFABValue();

			if (validator.isTRApplicable()) {
				enableDisableTR(true);
				txtSumAssured.clearFocus();
			} else {

				// The text "0" does not clear the TR flag, because MyTextWatcher ignores "0".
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

		else if (adapterView.getId() == spinnerPWB.getId()) {

			// "YES" counts only when a CIR sum is entered. Otherwise the spinner snaps back to its
			// first entry and PWB is recorded as not selected.
			boolean chkPWB = false;

			String pwb = spinnerPWB.getSelectedItem().toString();

			if (pwb.equalsIgnoreCase("YES")) {
				if (getCIRSum() == 0) {

					spinnerPWB.setSelection(0);

				} else {
					chkPWB = true;
				}

			}

			planModel.setChkPWBSelected(chkPWB);

		} else if (adapterView.getId() == spinnerAge.getId()) {

			// Age changes the allowed riders and terms, so it is validated and the term spinner is
			// rebuilt.
			planModel.setAge(getAge());
			validateAge();
			initTermSpinner();

		} else if (adapterView.getId() == spinnerSumOption.getId()) {

			setSumOption();

		}
	}

	/**
	 * Losing focus validates the field. Gaining focus records it as focusedView and, when its flag
	 * is set, rewrites the text from planModel's stored value.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		if (v.getId() == txtSumAssured.getId()) {

			if (!hasFocus) {
				CalculateSumAssured();
			}

			else if (hasFocus) {
				focusedView = txtSumAssured;
			}
		}

		else if (v.getId() == txtSumDAB.getId()) {

			if (!hasFocus) {

				validateDAB();

			}

			else if (hasFocus) {

				if (planModel.isDABValidated()) {
					// Writing the text fires MyTextWatcher, so any value other than "0" clears the
					// DAB flag until the next focus loss checks it again.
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
				if (planModel.isTRValidated()) {
					setTRValue(String.valueOf(planModel.getSumTR()));
				}

				focusedView = txtSumTR;
			}

		}

		else if (v.getId() == txtSumCIR.getId()) {

			if (!hasFocus) {
				validateCIR();

			}

			else if (hasFocus) {

				if (planModel.isCIRValidated()) {
					setCIRValue(String.valueOf(planModel.getSumCIR()));
					// setCIRValue has just fired the watcher, which cleared the flag for any text
					// other than "0". This sets it back.
					planModel.setCIRValidated(true);
				}
				focusedView = txtSumCIR;

			}

		}

	}

	private String getSumOptionValue() {

		return spinnerSumOption.getSelectedItem().toString();
	}

	/**
	 * Relabels the sum heading for the chosen option and empties the field. The watcher resets
	 * sumAssured to the sentinel, and then it is set to 0.
	 */
	private void setSumOption() {

		if (getSumOptionValue().contains("Sum")) {

			sumHead_tv.setText(getResources().getString(R.string.sum_assured));

		} else if (getSumOptionValue().contains("Premium")) {
			sumHead_tv.setText(getResources().getString(R.string.premium));
		}

		else if (getSumOptionValue().contains("Maturity")) {
			sumHead_tv.setText(getResources().getString(R.string.maturity_amnt));
		}

		txtSumAssured.setText("");

		setSumAssured(0);
	}

	private long getSumAssured() {
		return sumAssured;
	}

	private void setSumAssured(long sumAssured) {

		this.sumAssured = sumAssured;
	}

	/**
	 * Text that is empty or not a number gives 0.
	 */
	private long getEnteredSum() {
		long enteredSum = 0;

		try {
			enteredSum = Long.parseLong(txtSumAssured.getText().toString());
		} catch (Exception exp) {

		}

		return enteredSum;
	}

	/**
	 * Turns the entered amount into a sum assured, validates it and refreshes FAB. A premium is
	 * first made yearly with modeFactor, and both the premium and the maturity results are raised
	 * to at least the minimum sum. For example, with a minimum of 100000, a result of 80000
	 * becomes 100000.
	 */
	private void CalculateSumAssured() {

		if (getSumOptionValue().contains("Sum")) {

			setSumAssured(getEnteredSum());

			validateSumAssured();

		} else if (getSumOptionValue().contains("Premium")) {
			if (getMode().equalsIgnoreCase("All")) {
				// The mode "All" has no single instalment, so the entered premium is treated as
				// yearly, with a modeFactor of 1.
				setModeYears("Yearly");
				planModel.setMode("Yearly");
			} else {
				setModeYears(getMode());
				planModel.setMode(getMode());
			}

			planModel.setPpt(getPpt());
			// For example, a monthly premium of 1000 becomes 12000 before the reverse calculation.
			planModel.setEntered_sum(getEnteredSum() * modeFactor);
			Long revSum = premiumCalculator.calculateReverseSum();
			if (revSum <= defVal_14.getSumAssuredMin()) {
				setSumAssured(defVal_14.getSumAssuredMin());
			} else {
				setSumAssured(revSum);
			}
			validateSumAssured();
		}

		else if (getSumOptionValue().contains("Maturity")) {
			long maturitySum = maturity.getSumFromMaturity(plan, getEnteredSum(), getTerm(), getBonus(), getFAB());
			if (maturitySum <= defVal_14.getSumAssuredMin()) {
				setSumAssured(defVal_14.getSumAssuredMin());
			} else {
				setSumAssured(maturitySum);
			}

			validateSumAssured();
		}

		// Runs for every option, so FAB matches the sum that was finally set.
		planModel.setFABColumn(getSumAssured());
		setFABValue();

	}

	public ArrayList<BIMData> getPremiumData() {
		return premiumData;
	}

	/**
	 * Builds one row for each record marked for preview. The serial number counts from 1, and term
	 * and PPT are joined as "20/20". An exception stops the loop and returns the rows built so
	 * far.
	 */
	private ArrayList<String[]> getTotalPlanDetails() {

		ArrayList<String[]> previewData = new ArrayList<String[]>();
		try {
			for (int i = 0; i < premiumData.size(); i++) {

				if (premiumData.get(i).isPreviewSelected()) {

					int slNo = i + 1;

					String[] data = { String.valueOf(slNo), String.valueOf(premiumData.get(i).getStrDate()), String.valueOf(premiumData.get(i).getAge()),
							String.valueOf(premiumData.get(i).getPlan()),
							String.valueOf(premiumData.get(i).getTerm()) + "/" + String.valueOf(premiumData.get(i).getPpt()),
							String.valueOf(premiumData.get(i).getMode()), String.valueOf(premiumData.get(i).getSumAssured()),
							String.valueOf(premiumData.get(i).getBasicPremium()), String.valueOf(premiumData.get(i).getRiderPremium()),
							String.valueOf(premiumData.get(i).getTotalPremium()), String.valueOf(premiumData.get(i).getSumDAB()),
							String.valueOf(premiumData.get(i).getSumTR()), String.valueOf(premiumData.get(i).getSecondPremium())

					};
					previewData.add(data);
				}
			}
		} catch (Exception exp) {
		}

		return previewData;
	}

	private String getDateOfBirth() {

		return txtDate.getText().toString();

	}

	/**
	 * The date picker opens on today's date.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:

			final Calendar calendar = Calendar.getInstance();
			int cur_year = calendar.get(Calendar.YEAR);
			int cur_month = calendar.get(Calendar.MONTH);
			int cur_day = calendar.get(Calendar.DAY_OF_MONTH);

			return new DatePickerDialog(this, datePickerListener, cur_year, cur_month, cur_day);
		}

		return null;
	}

	/**
	 * Works out the age from the typed date. An out-of-range age gets a toast, and the spinner is
	 * still moved to the position that getPosition finds.
	 */
	private void getProperAge() {

		String strAge = dateCalc.getCurrentAge(plan, getDateOfBirth());

		if (Integer.parseInt(strAge) < minAge || Integer.parseInt(strAge) > maxAge) {
			Toast.makeText(getApplicationContext(), "Please select age between " + String.valueOf(minAge) + " to " + String.valueOf(maxAge),
					Toast.LENGTH_SHORT).show();
		}

		spinnerPos = adapterAge.getPosition(strAge);

		spinnerAge.setSelection(spinnerPos);

	}

	/**
	 * Starts a new list and resets the calculator before filling in the six mode premiums.
	 */
	private void getModeWisePremium() {

		modePremium = new ArrayList<String>();

		premiumCalculator.resetPremiumCalc();

		getpremium();

	}

	/**
	 * Computes each mode in turn and resets the calculator after each. Because each call sets
	 * planModel's mode, the mode is "SSS" when this returns, whatever the spinner shows.
	 */
	public void getpremium() {

		// ************************************** YEARLY
		// PREMIUM ****************

		yearly_pre = getPremiumByMode("Yearly");

		modePremium.add(Utilities.getPremiumWithST(yearly_pre, defVal_14.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();
		// **************************************
		// HALF-YEARLY PREMIUM *****************

		halfyearly_pre = getPremiumByMode("Half Yearly");

		modePremium.add(Utilities.getPremiumWithST(halfyearly_pre, defVal_14.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();

		// *****************************************
		// QUARTERLY PREMIUM *******************

		quarterly_pre = getPremiumByMode("Quarterly");

		modePremium.add(Utilities.getPremiumWithST(quarterly_pre, defVal_14.getServiceTax()[0]));

		premiumCalculator.resetPremiumCalc();

		// **********************************************
		// MONTHLY PREMIUM *********************

		monthly_pre = getPremiumByMode("Monthly");

		modePremium.add(Utilities.getPremiumWithST(monthly_pre, defVal_14.getServiceTax()[0]));

		premiumCalculator.resetPremiumCalc();

		// **********************************************
		// MONTHLY ECS PREMIUM ***************************

		sss_pre = getPremiumByMode("Monthly ECS");

		modePremium.add(Utilities.getPremiumWithST(sss_pre, defVal_14.getServiceTax()[0]));

		premiumCalculator.resetPremiumCalc();

		// **********************************************
		// SSS PREMIUM ***************************

		sss_pre = getPremiumByMode("SSS");

		modePremium.add(Utilities.getPremiumWithST(sss_pre, defVal_14.getServiceTax()[0]));

		premiumCalculator.resetPremiumCalc();

	}

	/**
	 * Sets the mode, updates years and modeFactor when it differs from oldMode, and returns the
	 * calculator's total premium for it.
	 */
	private int getPremiumByMode(String type) {
		planModel.setMode(type);

		if (oldMode != type) {

			setModeYears(type);

			oldMode = type;
		}

		return premiumCalculator.getTotalPremium();
	}

	/**
	 * Same mapping as the no-argument version, but for a given name. For example, "Quarterly"
	 * gives 0.25 and 4.
	 */
	private void setModeYears(String mode) {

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

	/**
	 * Only afterTextChanged acts. Each instance is bound to one sum field and clears that field's
	 * flag when its text changes.
	 */
	class MyTextWatcher implements TextWatcher {

		private View view;

		public MyTextWatcher(View view) {
			this.view = view;
		}

		@Override
		public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence sequence, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable editable) {

			// **********************SUM ASSURED
			// TEXTWATCHER*************************
			if (view.getId() == txtSumAssured.getId()) {
				// Any edit clears the SA flag and resets the sum to the sentinel, so the next
				// focus loss or button press works it out again.
				planModel.setSAValidated(false);

				sumAssured = Long.MIN_VALUE;
				isSumInitlized = true;

				if (getSumAssured() >= defVal_14.getSumAssuredMin()) {
					validateSumAssured();
				}

			}

			// ***********************DAB TEXTWATCHER****************************
			else if (view.getId() == txtSumDAB.getId()) {

				// The text "0" leaves the flag as it is, so code that sets a rider to "0" does not
				// block submission. Any other text requires a new check.
				if (!(txtSumDAB.getText().toString().equals("0"))) {
					planModel.setDABValidated(false);
				}
			}

			// ************************* TR TEXT WATCHER
			// ****************************
			else if (view.getId() == txtSumTR.getId()) {

				if (!(txtSumTR.getText().toString().equals("0"))) {

					planModel.setTRValidated(false);
				}

			}

			// *********************** CIR TEXT WATCHER
			// ***************************
			else if (view.getId() == txtSumCIR.getId()) {

				if (!(txtSumCIR.getText().toString().equals("0"))) {

					planModel.setCIRValidated(false);
				}

			}

		}
	}

	/**
	 * Static task that reaches the activity only through attach. It shows a dialog, builds the
	 * preview intent in the background, then either starts IdeaMixActivity or shows the error
	 * text.
	 */
	public static class WSTask extends AsyncTask<Void, Integer, Void> {
		private En_814 activity = null;
		private String exception = null;
		private boolean isFinished;
		private Intent intent = null;

		public void attach(En_814 activity) {
			this.activity = activity;

		}

		public void detach() {
			this.activity = null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The user can cancel the dialog. The task itself keeps running.
			myPd_ring = ProgressDialog.show(activity, "Please wait", "Calculation in Process....", true);
			myPd_ring.setCancelable(true);
			myPd_ring.setInverseBackgroundForced(true);
		}

		@Override
		protected Void doInBackground(Void... params) {

			// The intent is created here, and calculatePreviewData may add the model to it under
			// "bun".
			intent = new Intent(activity, IdeaMixActivity.class);

			exception = calculatePreviewData(activity, intent);

			Bundle bun = new Bundle();

			// The plan lists, mode premiums and medical text travel in a nested "bundle" extra.
			bun.putStringArrayList("planlist", myPlanArray);
			bun.putStringArrayList("planNolist", myPlanNoArray);
			bun.putStringArrayList("modePrem", modePremium);
			bun.putString("medical", medical_reqired);
			bun.putString("agntCpy", "true");

			intent.putExtra("plansDetails", activity.getTotalPlanDetails());
			intent.putExtra("bundle", bun);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);

			isFinished = true;
			myPd_ring.dismiss();

			// A non-null message from calculatePreviewData shows an alert and the preview does not
			// start.
			if (exception != null) {

				CustomAlert.getAlert(exception, activity);

			} else {
				activity.startActivity(intent);
			}

		}

		public boolean isFinished() {

			return isFinished;
		}

		public void setFinished() {
			this.isFinished = true;
		}

	}

	/**
	 * Returning false leaves editor actions to the default handling.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {

	}
}
