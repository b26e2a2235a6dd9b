/*
 * Runs one premium-quote form: the user picks a date of birth or age, term, premium-paying term
 * and mode, enters a sum (as a sum assured, a premium or a maturity amount) and rider sums.
 * PlanModel is shared by ValuesPlan_14, PlanValidator and PremiumCalculator, and its validated
 * flags decide whether the form may proceed. Text edits clear those flags, and focus loss or a
 * button press runs the matching validate method to set them again. Back returns a filled BIMData
 * to the calling activity, while Preview computes premiums for every mode and starts
 * IdeaMixActivity from a background task. The task reads static fields (plan lists, mode premiums,
 * medical text) that getPreview fills first.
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
import android.view.MenuInflater;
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
 * The activity is its own listener for focus, spinner, touch, click and editor events, and each
 * handler tells its sources apart by comparing view ids.
 */
public class En_843 extends Activity implements View.OnFocusChangeListener, AdapterView.OnItemSelectedListener,
		View.OnTouchListener, View.OnClickListener, TextView.OnEditorActionListener {

	/**
	 * Created in onCreate and passed to defVal, validator and premiumCalculator, so all of them
	 * read and write the same plan state, including the SA/DAB/TR/CIR validated flags that goBack
	 * and getPreview check.
	 */
	private PlanModel planModel;
	private int plan, spinnerPos;
	private TextView plan_tv, sumHead_tv;
	private Bundle bundle;
	private EditText txtName, txtSumAssured, txtSumDAB, txtSumTR, txtSumCIR, loyality, txtBonus, txtFab, etTax,
			txtDate;
	private ImageButton dateBtn;
	private Spinner spinnerStlmnt, spinnerAge, spinnerAgeExtra, spinnerMode, spinnerTerm, spinnerPWB, spinnerPolicyDuty,
			spinnerSumOption, spinnerPPT;
	private ArrayAdapter<String> adapterAge;
	/**
	 * Static so the static WSTask can put it in the preview bundle; getMedicalReq sets it before
	 * the task is started.
	 */
	private static String medical_reqired;
	private Button btnBack, btnPreview;
	private String mode;
	/**
	 * Fraction of a year per instalment, always set together with modeFactor (instalments per
	 * year) by setModeYears; for example "Quarterly" gives 0.25 and 4.
	 */
	private double years = 1;
	private int modeFactor = 1;
	private int minAge, maxAge;
	private String[] arrAge;
	/**
	 * The last sum assured that passed validation; the starting value of -1 makes the first real
	 * value count as a change.
	 */
	private long oldSumAssured = -1;
	private int oldTerm = -1, term = 0;
	private long oldSumDab = -1;
	private long oldSumTR = -1;
	private long oldSumCIR = -1;
	/**
	 * Last mode passed to setModeYears through onItemSelected or getPremiumByMode.
	 */
	private String oldMode = "";
	/**
	 * Static so the static WSTask can show it in onPreExecute and dismiss it in onPostExecute.
	 */
	private static ProgressDialog myPd_ring = null;
	private static IdeaMixCalculator calculator;
	private PremiumCalculator premiumCalculator;
	private ArrayList<BIMData> premiumData;
	private LinearLayout policyDuty_ll, linlayoutTax;
	private ImageView img_info;
	protected boolean isSumInitlized;
	/**
	 * Rebuilt in onCreate with this plan's single label and number, then copied into the preview
	 * bundle by WSTask.
	 */
	private static ArrayList<String> myPlanArray, myPlanNoArray;
	/**
	 * Filled by getpremium with one service-tax-inclusive premium string per mode, in a fixed
	 * order.
	 */
	private static ArrayList<String> modePremium;
	private int yearly_pre = 0, halfyearly_pre = 0, quarterly_pre = 0,
			monthly_pre = 0, sss_pre = 0;

	/**
	 * Last sum field that gained focus. goBack and getPreview clear its focus first, so its
	 * focus-loss validation runs before the flags are read.
	 */
	private View focusedView;
	private int year, month, day;
	private DateCalc dateCalc;
	static final int DATE_DIALOG_ID = 0;
	/**
	 * Stores the picked date, writes it to the date field as dd/MM/yyyy and then derives the age
	 * spinner selection from it.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		// the callback received when the user "sets" the date in the dialog
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;

			String year2 = String.valueOf(year);
			String month2 = String.valueOf(month + 1);
			String day2 = String.valueOf(day);

			// Set the selected date to EditText
			if (month < 9) {
				month2 = "0" + month2;
			}

			if (day < 10) {
				day2 = "0" + day2;
			}

			txtDate.setText(day2 + "/" + month2 + "/" + year2);

			// Picks the age matching the new birth date; changing the age spinner then runs the
			// age branch of onItemSelected.
			getProperAge();
		}
	};

	// -------------- Premium Calculator ---------------
	private DefaultValues defVal;
	private PlanValidator validator;
	private MedicalReq medical_req;
	private GetMaturity maturity;
	/**
	 * Long.MIN_VALUE marks a sum that has not been worked out; CalculateSumAssured sets a real
	 * value, and every edit of the sum field puts the marker back.
	 */
	private long sumAssured = Long.MIN_VALUE;

	// -------------------------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loyality_form);
		bundle = getIntent().getBundleExtra("bundle");
		plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
		plan_tv.setText("843 (Aadhaar Stambh)"); 
		plan = 843;

		// Both lists are static and replaced on each onCreate, so they hold only this plan's one
		// entry when the preview task reads them.
		myPlanArray = new ArrayList<String>();
		myPlanNoArray = new ArrayList<String>();
		myPlanArray.add("843 (Aadhaar Stambh)");
		myPlanNoArray.add("843");

		String dataBase = "/data/data/" + getPackageName() + "/databases/";

		planModel = new PlanModel("RATES_ENDW", "CRITICAL", "TR", "CRITICAL_PWB", "SLRIDERMAS", "PLANS", "REBATE",
				dataBase, plan);
		// Construction order matters: ValuesPlan_14 takes planModel, the validator takes both, and
		// the premium calculator takes all three.
		defVal = new ValuesPlan_14(this.getApplicationContext(), dataBase, planModel);
		validator = new PlanValidator(this.getApplicationContext(), planModel, defVal);
		premiumCalculator = new PremiumCalculator(this.getApplicationContext(), defVal, planModel, validator);
		dateCalc = new DateCalc();
		medical_req = new MedicalReq();
		maturity = new GetMaturity(this.getApplicationContext(), dataBase);

		// initArrays must run before initFields, because the age adapter is built from arrAge.
		// enableDisabeAge and enableDisableButton need the "bundle" extra to exist, or getBoolean
		// is called on null.
		initArrays();
		initFields();
		addListeners();
		enableDisabeAge(bundle);
		enableDisableButton(bundle);
	}

	/**
	 * Builds the age labels for the inclusive range from the plan defaults; a minimum of 8 and a
	 * maximum of 55 would give 48 entries, "8" to "55".
	 */
	private void initArrays() {
		minAge = defVal.getAgeMin();
		maxAge = defVal.getAgeMax();
		arrAge = new String[maxAge - minAge + 1];

		int k = 0;
		for (int i = minAge; i <= maxAge; i++) {
			arrAge[k] = String.valueOf(i);
			k++;
		}
	}

	private void initFields() {
		img_info = (ImageView) findViewById(R.id.info_imageView);
		spinnerAge = (Spinner) findViewById(R.id.age_spinner);
		spinnerAgeExtra = (Spinner) findViewById(R.id.age_ex_spinner);
		spinnerTerm = (Spinner) findViewById(R.id.term_spinner);
		spinnerPPT = (Spinner) findViewById(R.id.ppt_spinner);
		spinnerMode = (Spinner) findViewById(R.id.mode_spinner);
		spinnerPWB = (Spinner) findViewById(R.id.pwb_cir_spinner);
		spinnerStlmnt = (Spinner) findViewById(R.id.stlmnt_spinner);
		spinnerSumOption = (Spinner) findViewById(R.id.sumOption_spinner);
		spinnerPolicyDuty = (Spinner) findViewById(R.id.policyDuty_spinner);
		// Stays disabled until enableDisableDAB enables it together with the DAB sum field.
		spinnerPolicyDuty.setEnabled(false);
		policyDuty_ll = (LinearLayout) findViewById(R.id.policyDuty_ll);
		policyDuty_ll.setVisibility(View.VISIBLE);
		sumHead_tv = (TextView) findViewById(R.id.sum_txtv);

		adapterAge = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrAge);
		adapterAge.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		ArrayAdapter<String> adapterMode = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				defVal.getPlanModes());
		adapterMode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerAge.setAdapter(adapterAge);
		spinnerMode.setAdapter(adapterMode);

		txtName = (EditText) findViewById(R.id.name_etxt);
		txtSumAssured = (EditText) findViewById(R.id.sum_etxt);
		txtDate = (EditText) findViewById(R.id.dob_eTxt);
		dateBtn = (ImageButton) findViewById(R.id.datePic);
		linlayoutTax = (LinearLayout) findViewById(R.id.tax_ll);
		etTax = (EditText) findViewById(R.id.tax_edit_text);
		// Default tax rate shown in the tax field. getTax parses this text, and an empty or
		// non-numeric field gives 0.
		etTax.setText(String.valueOf(30));

		loyality = (EditText) findViewById(R.id.Loyality_etxt);
		loyality.setTextColor(Color.BLACK);
		// The "0" defaults parse to 0; the TR and CIR fields are left empty, which their parsers
		// also turn into 0.
		loyality.setText("0");

		txtSumDAB = (EditText) findViewById(R.id.dab_etxt);
		txtSumDAB.setTextColor(Color.BLACK);
		txtSumDAB.setText("0");

		txtSumCIR = (EditText) findViewById(R.id.cir_etxt);
		txtSumCIR.setTextColor(Color.BLACK);

		txtSumTR = (EditText) findViewById(R.id.tr_etxt);
		txtSumTR.setTextColor(Color.BLACK);

		txtBonus = (EditText) findViewById(R.id.bonus_etxt);
		txtBonus.setText("0");

		txtFab = (EditText) findViewById(R.id.fab_etxt);
		txtFab.setText("0");

		btnBack = (Button) findViewById(R.id.button1);
		btnPreview = (Button) findViewById(R.id.preview_btn);
	}

	private void addListeners() {
		// The watchers only clear validated flags; actual validation happens on focus loss or when
		// a button is pressed.
		txtSumAssured.addTextChangedListener(new MyTextWatcher(txtSumAssured));
		txtSumDAB.addTextChangedListener(new MyTextWatcher(txtSumDAB));
		txtSumTR.addTextChangedListener(new MyTextWatcher(txtSumTR));
		txtSumCIR.addTextChangedListener(new MyTextWatcher(txtSumCIR));

		spinnerTerm.setOnItemSelectedListener(this);
		spinnerMode.setOnItemSelectedListener(this);
		spinnerPWB.setOnItemSelectedListener(this);
		spinnerAge.setOnItemSelectedListener(this);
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

		btnBack.setOnTouchListener(this);
		btnPreview.setOnTouchListener(this);
	}

	/**
	 * Proceeds only when all four validated flags are set; otherwise nothing happens and the form
	 * stays open.
	 */
	private void goBack() {
		if (focusedView != null) {
			focusedView.clearFocus();
		}

		planModel.setPpt(getPpt());
		planModel.setAgeExtra(getExtraAge());
		planModel.setPolicyDuty(getPolicyDuty());

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		BIMData data = new BIMData();

		if (planModel.isSAValidated() && planModel.isDABValidated() && planModel.isTRValidated()
				&& planModel.isCIRValidated()) {
			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());
			if (getSumAssured() != 0) {
				// Resetting Premium Calculator obj.
				if (getCIRSum() < defVal.getCIRMin()) {
					premiumCalculator.resetPremiumCalculator();
				}
				initBundle(data);
				bundle.putSerializable("bim", data);
				intent.putExtra("bundle", bundle);
				// The BIMData travels back under key "bim" inside the "bundle" extra, sent with
				// the result code RESULT_CANCELED.
				setResult(RESULT_CANCELED, intent);
				finish();
			} else {
				Toast.makeText(this.getApplicationContext(), "Sum Assured Value Should Not be Zero.", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Unlike goBack, this sets the mode and years from the mode spinner and resets the calculator
	 * first, so the premiums copied by initBundle follow the current mode.
	 */
	private void getPreview() {
		if (focusedView != null) {
			focusedView.clearFocus();
		}
		setModeYears();
		planModel.setMode(getMode());
		// Resetting Premium Calculator obj.
		premiumCalculator.resetPremiumCalc();

		planModel.setPpt(getPpt());
		planModel.setAgeExtra(getExtraAge());
		planModel.setPolicyDuty(getPolicyDuty());

		BIMData data = new BIMData();
		// Fills the static medical_reqired that the preview task puts into its bundle.
		getMedicalReq();

		if (planModel.isSAValidated() && planModel.isDABValidated() && planModel.isTRValidated()
				&& planModel.isCIRValidated()) {
			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());
			if (getSumAssured() != 0) {
				initBundle(data);
				getModeWisePremium();
				// Static tax limit shared by every BIMData, set before the preview calculation.
				BIMData.setTaxLimit(45000);
				premiumData = new ArrayList<BIMData>();
				premiumData.add(data);

				// The task needs the activity attached before execute, since onPreExecute uses it
				// as the dialog's context.
				WSTask task = new WSTask();
				task.attach(this);
				task.execute();
			} else {
				Toast.makeText(this.getApplicationContext(), "Sum Assured Value Should Not be Zero.", Toast.LENGTH_SHORT)
						.show();
			}
		}

	}

	/**
	 * Copies the form inputs and the calculator's results into data. The int casts wrap sums above
	 * Integer.MAX_VALUE. The rider premium is the rider and RWB premiums added and rounded.
	 */
	private void initBundle(BIMData data) {
		data.setName(getName());
		data.setStrDate(getDate());
		data.setLoyality(getLoyality());
		data.setAge(getAge());
		data.setPlan(getPlan());
		data.setTerm(getTerm());
		data.setPpt(getPpt());
		data.setMode(getMode());
		data.setSumAssured((int) getSumAssured());
		data.setBasicPremium(premiumCalculator.getBasicPremium());
		data.setRiderPremium((int) Math.round(premiumCalculator.getRiderPremium() + premiumCalculator.getPremiumRWB()));
		data.setTotalPremium(premiumCalculator.getTotalPremium());
		data.setSecondPremium(premiumCalculator.getSubYearPremium());
		data.setSubYearPremium(premiumCalculator.getSubYearPremium());
		data.setAdvPreContinuation(planModel.isAdvPreContinuation());
		data.setAdvPreYr(planModel.getAdvPreYear());
		data.setAdvPreCount(planModel.getAdvPreCount());
		data.setBonus(getBonus());
		data.setFab(getFAB());
		data.setStlmntYr(getStlmntYr());
		data.setSumDAB((int) planModel.getSumDAB());
		data.setSumTR((int) planModel.getSumTR());
		BIMData.setTax(getTax());
		data.setModeFactor(modeFactor);
		data.setDabPremium((int) CustomMath.round(premiumCalculator.getPremiumDAB(), 0));
		data.setCirPremium((int) CustomMath.round(premiumCalculator.getPremiumCIR(), 0));
		data.setTrPremium((int) CustomMath.round(premiumCalculator.getPremiumTermRider(), 0));
		// Works out premiums for all six modes. This leaves planModel's mode, years and modeFactor
		// on "SSS", so modeFactor is stored in data before this call.
		getModeWisePremium();
		data.setModeWisePremium(modePremium);
	}

	private void getMedicalReq() {
		// The age is passed for both age parameters; any result of one character or less is shown
		// as "N/A".
		medical_reqired = medical_req.MedicalRequirements(plan, String.valueOf(getSumAssured()),
				String.valueOf(getTRSum()), String.valueOf(getAge()), String.valueOf(getAge()));
		if (medical_reqired.length() <= 1) {
			medical_reqired = "N/A";
		}
	}

	private void initPPTSpinner() {
		// Makes defVal recompute the PPT choices from planModel, whose term the term branch of
		// onItemSelected sets just before this call.
		defVal.setPpt();
		String[] ppt = defVal.getPpt();

		ArrayAdapter<String> pptAdap = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ppt);
		pptAdap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPPT.setAdapter(pptAdap);
	}

	private void initTermSpinner() {
		// The mode is stored in planModel first, so the term list recomputed by defVal follows the
		// current mode along with the age.
		planModel.setMode(getMode());
		defVal.setTerms();
		String[] terms = defVal.getTerms();

		ArrayAdapter<String> termAdap = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, terms);
		termAdap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTerm.setAdapter(termAdap);
	}

	/**
	 * Maps the mode label to years and modeFactor, for example "Monthly" gives 1/12 and 12. A
	 * label not listed, such as "All", leaves both values as they were.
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
	 * When the caller marks the plan as already added, the saved age and name are restored and
	 * both fields are locked. A failure while restoring is printed, and the fields are still
	 * locked.
	 */
	private void enableDisabeAge(Bundle bun) {
		boolean addPlan = bun.getBoolean("PLAN_ADDED");
		if (addPlan) {
			try {
				int savedAge = bun.getInt("AGE");
				ArrayAdapter<String> adapter = (ArrayAdapter<String>) spinnerAge.getAdapter();
				int age = adapter.getPosition(String.valueOf(savedAge));
				spinnerAge.setSelection(age);

				txtName.setText(bun.getString("NAME"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		spinnerAge.setEnabled(!addPlan);
		txtName.setEnabled(!addPlan);
		txtName.setFocusable(!addPlan);
		txtName.setFocusableInTouchMode(!addPlan);
	}

	private void enableDisableButton(Bundle bun) {
		// Reads the bundle field, which onCreate also passes in as bun. Without PLAN_SPECIFIC, the
		// buttons and tax row keep their layout visibility.
		boolean planSpecific = bundle.getBoolean("PLAN_SPECIFIC");
		if (planSpecific) {
			btnBack.setVisibility(View.GONE);
			btnPreview.setVisibility(View.VISIBLE);
			linlayoutTax.setVisibility(View.VISIBLE);
		}
	}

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

	/**
	 * The DAB field and the policy-duty spinner are enabled or disabled together.
	 */
	private void enableDisableDAB(boolean enable) {
		txtSumDAB.setEnabled(enable);
		txtSumDAB.setFocusable(enable);
		txtSumDAB.setFocusableInTouchMode(enable);
		spinnerPolicyDuty.setEnabled(enable);

	}

	/**
	 * Today's date without zero padding; day 5 of month index 2 gives "5/3/" followed by the year.
	 */
	public String getDate() {
		String strDate;
		Calendar gObj = GregorianCalendar.getInstance();
		int day = gObj.get(Calendar.DAY_OF_MONTH);
		int month = gObj.get(Calendar.MONTH);
		int year = gObj.get(Calendar.YEAR);

		strDate = day + "/" + (month + 1) + "/" + year;
		return strDate;
	}

	/**
	 * Checks the stored sum only when it differs from the last accepted one and a term is
	 * selected. If the sum equals the last accepted one, it just marks it valid again, since any
	 * edit clears the flag even when the same number is retyped.
	 */
	private void validateSumAssured() {
		long sumAssured = getSumAssured();

		if ((oldSumAssured != sumAssured) && (spinnerTerm.getSelectedItem() != null)) {

			validator.validateSumAssured(sumAssured);

			if (!planModel.isSAValidated()) {
				// Posting delays the focus request until the current focus-change event is
				// finished, so focus returns to the rejected field.
				txtSumAssured.post(new Runnable() {
					@Override
					public void run() {
						txtSumAssured.requestFocus();
					}
				});
			} else {

				if (getSumAssured() < defVal.getTRMin()) {
					enableDisableTR(false);
				}

				// Rider fields follow the enable flags that validateSumAssured leaves in
				// planModel, and this call comes after the TR minimum check.
				enableDisableDAB(planModel.isEnableDAB());
				enableDisableTR(planModel.isEnableTR());
				enableDisableCIR(planModel.isEnableCIR());
				planModel.setFABColumn(sumAssured);

				// A new accepted sum assured marks all three rider sums valid until one of them is
				// edited to a nonzero value.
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
	 * defVal recomputes the bonus from the current plan state before it is read; setFABValue works
	 * the same way for FAB.
	 */
	private void setBonusValue() {
		defVal.resetBonus();
		int bonus = defVal.getBonus();
		txtBonus.setText(String.valueOf(bonus));
	}

	private void setFABValue() {
		defVal.resetFab();
		int fab = defVal.getFab();
		txtFab.setText(String.valueOf(fab));
	}

	/**
	 * Rider fields are enabled or locked from the flags that the age check leaves in planModel.
	 */
	private void validateAge() {
		validator.validateAge(getAge());

		enableDisableDAB(planModel.isEnableDAB());

		boolean isValidated = planModel.isDABValidated();
		planModel.setDABValidated(isValidated);

		isValidated = planModel.isTRValidated();
		enableDisableTR(planModel.isEnableTR());
		planModel.setTRValidated(isValidated);

		isValidated = planModel.isCIRValidated();
		enableDisableCIR(planModel.isEnableCIR());
		planModel.setCIRValidated(isValidated);
	}

	private void validateCIR() {
		long sumCIR = getCIRSum();

		validator.validateCIR(sumCIR);

		if (!planModel.isCIRValidated()) {
			txtSumCIR.post(new Runnable() {
				@Override
				public void run() {
					txtSumCIR.requestFocus();
				}
			});
		} else {
			if ((oldSumCIR != sumCIR) && planModel.isCIRValidated()) {
				oldSumCIR = sumCIR;
			}
		}
		// With no CIR sum, the PWB spinner goes back to its first entry, matching the PWB branch
		// of onItemSelected that refuses "YES" while CIR is 0.
		if (sumCIR == 0) {
			spinnerPWB.setSelection(0);
		}

	}

	/**
	 * Validates the DAB sum. If it fails, focus goes back to the DAB field; if it passes, the
	 * value is kept as oldSumDab.
	 */
	private void validateDAB() {
		long sumDAB = getDABSum();
		validator.validateDAB(sumDAB);

		if (!planModel.isDABValidated()) {
			txtSumDAB.post(new Runnable() {
				@Override
				public void run() {
					txtSumDAB.requestFocus();
				}
			});
		} else {
			if ((oldSumDab != sumDAB) && planModel.isDABValidated()) {
				oldSumDab = sumDAB;
			}
		}
	}

	/**
	 * Works like validateDAB for the term-rider sum.
	 */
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
		} else {
			if ((oldSumTR != sumTR) && planModel.isTRValidated()) {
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

	/**
	 * An empty or non-numeric field gives 0; getLoyality, getBonus, getFAB and the rider sum
	 * getters fall back to 0 the same way.
	 */
	public int getTax() {
		int tax = 0;
		try {
			tax = Integer.parseInt(etTax.getText().toString());
		} catch (Exception e) {
		}
		return tax;
	}

	/**
	 * Throws if the age spinner has no selection or its label is not numeric; the other spinner
	 * parsers below share this precondition.
	 */
	public int getAge() {
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}

	public String getExtraAge() {
		return spinnerAgeExtra.getSelectedItem().toString();
	}

	private String getName() {
		if (txtName.getText() != null)
			return txtName.getText().toString();
		else
			return "";
	}

	private int getLoyality() {
		// Looks the field up again by id; it is the same view held in the loyality field.
		EditText loyality = (EditText) findViewById(R.id.Loyality_etxt);
		int loyal = 0;
		try {
			loyal = Integer.parseInt(loyality.getText().toString());
		} catch (Exception e) {
		}
		return loyal;
	}

	private int getBonus() {
		int bonus = 0;
		try {
			bonus = Integer.parseInt(txtBonus.getText().toString());
		} catch (Exception e) {
		}
		return bonus;
	}

	private int getFAB() {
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

	public String getPolicyDuty() {
		return spinnerPolicyDuty.getSelectedItem().toString();
	}

	private int getPpt() {
		return Integer.parseInt(spinnerPPT.getSelectedItem().toString());
	}

	private int getTerm() {
		return Integer.parseInt(spinnerTerm.getSelectedItem().toString());
	}

	private int getStlmntYr() {
		return Integer.parseInt(spinnerStlmnt.getSelectedItem().toString());
	}

	private void setDABValue(String sumDab) {
		txtSumDAB.setText(sumDab);
	}

	private void setTRValue(String sumTr) {
		txtSumTR.setText(sumTr);
	}

	private void setCIRValue(String sumCir) {
		txtSumCIR.setText(sumCir);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.menu_plan_details, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int position = item.getItemId();
		// Opens the plan details screen for this plan number; the home button acts as Back.
		if (position == R.id.plan_details) {
			Intent intent = new Intent(getBaseContext(), PlanDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("plan", String.valueOf(plan));
			intent.putExtras(bundle);
			this.startActivity(intent);
		} else if (position == android.R.id.home) {
			onBackPressed();
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Back and Preview both first check the birth date against the age range, then recompute the
	 * sum assured if it is not validated before continuing.
	 */
	@Override
	public void onClick(View view) {
		if (view.getId() == btnBack.getId()) {

			if (Utilities.isDateValidate(plan, getDateOfBirth(), minAge, maxAge)) {
				if (planModel.isSAValidated()) {
					goBack();
				} else {
					CalculateSumAssured();
					goBack();
				}
			} else {
				Toast.makeText(getApplicationContext(),
						"Please select age between " + String.valueOf(minAge) + " to " + String.valueOf(maxAge),
						Toast.LENGTH_SHORT).show();
			}

		} else if (view.getId() == img_info.getId()) {
			Intent intent = new Intent(getBaseContext(), PlanInfoDetails.class);
			Bundle bundle = new Bundle();
			bundle.putString("plan", String.valueOf(plan));
			intent.putExtras(bundle);
			this.startActivity(intent);

		} else if (view.getId() == btnPreview.getId()) {

			if (Utilities.isDateValidate(plan, getDateOfBirth(), minAge, maxAge)) {
				if (planModel.isSAValidated()) {
					getPreview();
				} else {
					CalculateSumAssured();
					getPreview();
				}
			} else {
				Toast.makeText(getApplicationContext(),
						"Please select age between " + String.valueOf(minAge) + " to " + String.valueOf(maxAge),
						Toast.LENGTH_SHORT).show();
			}

		} else if (view.getId() == dateBtn.getId())
			showDialog(DATE_DIALOG_ID);
	}

	/**
	 * Turns the button text red while pressed and black on release. Returning false lets the click
	 * still reach onClick.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == btnBack.getId()) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				btnBack.setTextColor(Color.RED);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				btnBack.setTextColor(Color.BLACK);
			}
		} else if (v.getId() == btnPreview.getId()) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				btnPreview.setTextColor(Color.RED);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				btnPreview.setTextColor(Color.BLACK);
			}
		}
		return false;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View arg1, int position, long arg3) {
		if (parent.getId() == spinnerMode.getId()) {
			mode = getMode();
			planModel.setMode(mode);

			// The mode and years are updated only once the term spinner has a selection.
			if ((oldMode != mode) && (spinnerTerm.getSelectedItem() != null)) {
				setModeYears();
				oldMode = mode;
			}
		} else if (parent.getId() == spinnerTerm.getId()) {
			// A new term updates PPT choices, bonus and FAB. Riders that do not apply are set to
			// "0" and locked, and the watcher keeps their validated flags for "0".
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
			boolean chkPWBSelected = false;

			// "YES" is accepted only when a CIR sum is entered; otherwise the spinner goes back to
			// its first entry and the flag stays false.
			if (spinnerPWB.getSelectedItem().toString().equalsIgnoreCase("YES")) {
				if (getCIRSum() == 0)
					spinnerPWB.setSelection(0);
				else
					chkPWBSelected = true;
			}
			planModel.setChkPWBSelected(chkPWBSelected);
		} else if (parent.getId() == spinnerAge.getId()) {
			// The age is validated before the term list is rebuilt, since the terms offered depend
			// on planModel's age.
			planModel.setAge(getAge());

			validateAge();
			initTermSpinner();

		} else if (parent.getId() == spinnerSumOption.getId()) {
			setSumOption();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}

	/**
	 * One watcher per sum field; it keeps the field's view so afterTextChanged can tell which
	 * field changed.
	 */
	class MyTextWatcher implements TextWatcher {

		private View view;

		public MyTextWatcher(View view) {
			this.view = view;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Any edit of the sum field marks it unvalidated and resets the stored sum to the
			// marker, so the next focus loss or button press works it out again through
			// CalculateSumAssured.
			if (view.getId() == txtSumAssured.getId()) {
				planModel.setSAValidated(false);
				sumAssured = Long.MIN_VALUE;
				isSumInitlized = true;
				if (getSumAssured() >= defVal.getSumAssuredMin()) {
					validateSumAssured();
				}
			} else if (view.getId() == txtSumDAB.getId()) {
				// Setting a rider field to exactly "0" keeps its flag; any other text must be
				// validated again.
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

	/**
	 * Focus loss validates the field. When a validated rider field gains focus, its text is
	 * rewritten from planModel; that setText fires the watcher, so a nonzero value is marked
	 * unvalidated and checked again on the next focus loss.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v.getId() == txtSumAssured.getId()) {
			if (!hasFocus) {
				CalculateSumAssured();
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

	private String getSumOptionValue() {
		return spinnerSumOption.getSelectedItem().toString();
	}

	/**
	 * The options are checked in the order "Sum", "Premium", "Maturity". Changing the option
	 * clears the entered amount and sets the stored sum to 0.
	 */
	private void setSumOption() {
		if (getSumOptionValue().contains("Sum")) {
			sumHead_tv.setText(getResources().getString(R.string.sum_assured));
		} else if (getSumOptionValue().contains("Premium")) {
			sumHead_tv.setText(getResources().getString(R.string.premium));
		} else if (getSumOptionValue().contains("Maturity")) {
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

	private long getEnteredSum() {
		long sum = 0;
		try {
			sum = Long.parseLong(txtSumAssured.getText().toString());
		} catch (Exception e) {
		}
		return sum;
	}

	/**
	 * Turns the entered amount into a sum assured according to the chosen option, then validates
	 * it. An option matching none of the three leaves the stored sum unchanged.
	 */
	private void CalculateSumAssured() {

		if (getSumOptionValue().contains("Sum")) {
			setSumAssured(getEnteredSum());
			validateSumAssured();
		} else if (getSumOptionValue().contains("Premium")) {
			// "All" has no entry in setModeYears, so the reverse calculation uses Yearly.
			if (getMode().equalsIgnoreCase("All")) {
				setModeYears("Yearly");
				planModel.setMode("Yearly");
			} else {
				setModeYears(getMode());
				planModel.setMode(getMode());
			}

			planModel.setPpt(getPpt());
			// The entered premium is for one instalment, so it is scaled to a year; 2,000 per
			// month with modeFactor 12 gives 24,000.
			planModel.setEntered_sum(getEnteredSum() * modeFactor);

			Long sum = premiumCalculator.calculateReverseSum();
			// A reverse-calculated sum at or below the plan minimum is raised to the minimum; with
			// a minimum of 100,000, a result of 80,000 becomes 100,000.
			setSumAssured((sum <= defVal.getSumAssuredMin()) ? defVal.getSumAssuredMin() : sum);

			validateSumAssured();

		} else if (getSumOptionValue().contains("Maturity")) {

			// Works out the sum assured needed to reach the entered maturity amount, from the
			// term, bonus and FAB shown on the form.
			long sumAssured = maturity.getSumFromMaturity(plan, getEnteredSum(), getTerm(), getBonus(), getFAB());
			setSumAssured((sumAssured <= defVal.getSumAssuredMin()) ? defVal.getSumAssuredMin() : sumAssured);

			validateSumAssured();
		}

		// The FAB column and value are refreshed for every option, including a sum entered
		// directly.
		planModel.setFABColumn(getSumAssured());
		setFABValue();
	}

	public ArrayList<BIMData> getPremiumData() {
		return premiumData;
	}

	/**
	 * Builds one row of display strings for each preview-selected BIMData, numbered from 1, with
	 * term and PPT joined as "term/ppt". Any exception, including premiumData still being null, is
	 * swallowed and the rows built so far are returned.
	 */
	private ArrayList<String[]> getTotalPlanDetails() {

		ArrayList<String[]> arrList_BIMData = new ArrayList<String[]>();
		try {
			for (int i = 0; i < premiumData.size(); i++) {

				if (premiumData.get(i).isPreviewSelected()) {
					arrList_BIMData.add(new String[] { String.valueOf((i + 1)),
							String.valueOf(premiumData.get(i).getStrDate()),
							String.valueOf(premiumData.get(i).getAge()),
							String.valueOf(premiumData.get(i).getPlan()),

							String.valueOf(premiumData.get(i).getTerm()) + "/"
									+ String.valueOf(premiumData.get(i).getPpt()),
							String.valueOf(premiumData.get(i).getMode()),

							String.valueOf(premiumData.get(i).getSumAssured()),
							String.valueOf(premiumData.get(i).getBasicPremium()),
							String.valueOf(premiumData.get(i).getRiderPremium()),
							String.valueOf(premiumData.get(i).getTotalPremium()),
							String.valueOf(premiumData.get(i).getSumDAB()),
							String.valueOf(premiumData.get(i).getSumTR()),
							String.valueOf(premiumData.get(i).getSecondPremium()) });
				}
			}

		} catch (Exception e) {
		}
		return arrList_BIMData;
	}

	private String getDateOfBirth() {
		return txtDate.getText().toString();
	}

	/**
	 * The picker opens on today's date, and its result reaches datePickerListener.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			// set date picker as current date
			final Calendar c = Calendar.getInstance();
			int currentYear = c.get(Calendar.YEAR);
			int currentMonth = c.get(Calendar.MONTH);
			int currentDay = c.get(Calendar.DAY_OF_MONTH);

			return new DatePickerDialog(this, datePickerListener, currentYear, currentMonth, currentDay);
		}
		return null;
	}

	/**
	 * Computes the age from the birth date and selects it. An out-of-range age shows a toast but
	 * is still looked up, and ArrayAdapter.getPosition gives -1 for a label that is not in the
	 * list.
	 */
	private void getProperAge() {

		String selectedItem = dateCalc.getCurrentAge(plan, getDateOfBirth());

		if ((Integer.parseInt(selectedItem) < minAge || Integer.parseInt(selectedItem) > maxAge)) {
			Toast.makeText(getApplicationContext(),
					"Please select age between " + String.valueOf(minAge) + " to " + String.valueOf(maxAge),
					Toast.LENGTH_SHORT).show();
		}

		spinnerPos = adapterAge.getPosition(selectedItem);
		spinnerAge.setSelection(spinnerPos);

	}

	/**
	 * Starts a new list and resets the calculator, so getpremium computes each mode from scratch.
	 */
	private void getModeWisePremium() {
		modePremium = new ArrayList<String>();
		premiumCalculator.resetPremiumCalc();

		getpremium();

	}

	/**
	 * Adds six entries in a fixed order (Yearly, Half Yearly, Quarterly, Monthly, Monthly ECS,
	 * SSS). Each is the total premium with the first service-tax value from defVal applied, and
	 * the calculator is reset between modes.
	 */
	public void getpremium() {

		yearly_pre = getPremiumByMode("Yearly");
		modePremium.add(Utilities.getPremiumWithST(yearly_pre, defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();

		halfyearly_pre = getPremiumByMode("Half Yearly");
		modePremium.add(Utilities.getPremiumWithST(halfyearly_pre, defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();

		quarterly_pre = getPremiumByMode("Quarterly");
		modePremium.add(Utilities.getPremiumWithST(quarterly_pre, defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();

		monthly_pre = getPremiumByMode("Monthly");
		modePremium.add(Utilities.getPremiumWithST(monthly_pre, defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();

		sss_pre = getPremiumByMode("Monthly ECS");
		modePremium.add(Utilities.getPremiumWithST(sss_pre, defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();

		sss_pre = getPremiumByMode("SSS");
		modePremium.add(Utilities.getPremiumWithST(sss_pre, defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();

	}

	/**
	 * Switches planModel's mode, and through setModeYears also years and modeFactor, before asking
	 * for the total, so these fields keep the last mode requested.
	 */
	private int getPremiumByMode(String mode) {
		planModel.setMode(mode);
		if (oldMode != mode) {
			setModeYears(mode);
			oldMode = mode;
		}

		return premiumCalculator.getTotalPremium();
	}

	/**
	 * Uses the same mode table as the no-argument version, but for a label passed in and not for
	 * the spinner's selection.
	 */
	private void setModeYears(String smode) {
		if (smode.equalsIgnoreCase("Yearly")) {
			years = 1;
			modeFactor = 1;
		} else if (smode.equalsIgnoreCase("Half Yearly")) {
			years = 0.5;
			modeFactor = 2;
		} else if (smode.equalsIgnoreCase("Quarterly")) {
			years = 0.25;
			modeFactor = 4;
		} else if (smode.equalsIgnoreCase("Monthly")) {
			years = 0.08333333333333333;
			modeFactor = 12;
		} else if (smode.equalsIgnoreCase("Monthly ECS")) {
			years = 0.08333333333333333;
			modeFactor = 12;
		} else if (smode.equalsIgnoreCase("SSS")) {
			years = 0.08333333333333333;
			modeFactor = 12;
		}

		planModel.setModeYears(years);
	}

	/**
	 * Static nested task that reaches the form only through the activity given to attach. It shows
	 * a progress dialog, builds the preview intent in the background, then either alerts with a
	 * message or starts the preview.
	 */
	public static class WSTask extends AsyncTask<Void, Integer, Void> {

		private boolean isFinished;
		private En_843 activity = null;
		private String exception = null;
		private Intent intent = null;

		public void attach(En_843 activity) {
			this.activity = activity;
		}

		public void detach() {
			this.activity = null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			myPd_ring = ProgressDialog.show(activity, "Please wait", "Calculation in Process....", true);
			myPd_ring.setCancelable(true);
			myPd_ring.setInverseBackgroundForced(true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			intent = new Intent(activity, IdeaMixActivity.class);
			// Gets a user-facing message string, not a Throwable; null means the calculation
			// succeeded.
			exception = calculatePreviewData(activity, intent);

			Bundle bundle = new Bundle();
			bundle.putStringArrayList("planlist", myPlanArray);
			bundle.putStringArrayList("planNolist", myPlanNoArray);
			bundle.putStringArrayList("modePrem", modePremium);
			bundle.putString("medical", medical_reqired);
			bundle.putString("agntCpy", "true");

			// The intent carries the table rows from getTotalPlanDetails and the bundle with plan
			// lists, mode premiums and medical text.
			intent.putExtra("plansDetails", activity.getTotalPlanDetails());
			intent.putExtra("bundle", bundle);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			isFinished = true;
			myPd_ring.dismiss();

			// On failure the message is shown as an alert and no activity is started.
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
	 * Returns null on success or a message for the user. It uses the first BIMData's name and age
	 * for the model and succeeds only when calculateSpecificPlan reports a positive count, then
	 * attaches the model to the intent as "bun".
	 */
	private static String calculatePreviewData(En_843 activity, Intent intent) {
		String message = null;

		if (!activity.getPremiumData().isEmpty()) {
			String databasePath = "/data/data/" + activity.getPackageName() + "/databases/";
			Bundle bundle = new Bundle();
			IdeaMixModel model = new IdeaMixModel(activity.getPremiumData().get(0).getName(), activity
					.getPremiumData().get(0).getAge());
			// Kept in the static calculator field.
			calculator = new IdeaMixCalculator(activity.getApplicationContext(), databasePath, activity
					.getPremiumData(), model);

			int count = calculator.calculateSpecificPlan();

			// A count of zero or less is treated as invalid input.
			if (count > 0) {
				bundle.putSerializable("model", model);
				intent.putExtra("bun", bundle);
			} else {

				message = "Please Correct your Values.";
			}

		} else {
			message = "Please Fill Full Details for Plan Presentation!";

		}

		return message;

	}

}
