/*
 * Collects the inputs for plan 815 (age, term, PPT, mode, a sum, premium or maturity amount, and
 * DAB, TR and CIR rider sums) and turns them into premiums for a preview or for a result returned
 * to the caller. onCreate builds a PlanModel, a DefaultValues, a PlanValidator and a
 * PremiumCalculator that all share the same model, so validation flags written by the validator
 * are what this screen later reads. Spinner selections and focus changes drive validation, and the
 * sum field is converted into the sumAssured field by CalculateSumAssured according to the sum
 * option. Back returns a serialized BIMData; Preview fills one, computes six mode-wise premiums
 * and hands the rest to WSTask on a background thread. Static fields carry the plan lists, mode
 * premiums and medical text from the activity into that task.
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
import android.widget.CheckBox;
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
 * Registers itself as the listener for every spinner, edit field and button, and tells the sources
 * apart by comparing view ids in each callback.
 */
public class En_815 extends Activity implements View.OnFocusChangeListener,
		AdapterView.OnItemSelectedListener, View.OnTouchListener, View.OnClickListener,
		TextView.OnEditorActionListener {

	private Spinner spinnerTerm, spinnerPPT, spinnerMode, spinnerPWB, spinnerAge,
			spinnerSumOption, spinnerPolicyDuty, spinnerCirGender;

	private int minAge, maxAge;
	private String[] arrAge;
	private ArrayAdapter<String> adapterAge;
	private PlanModel planModel;
	private PlanValidator validator;
	private DefaultValues defVal;
	private PremiumCalculator premiumCalculator;
	private DateCalc dateCalc;
	private MedicalReq medical_req;
	private GetMaturity maturity;
	/**
	 * Starts at -1 so the first non-negative sum always differs and is validated; the rider fields
	 * below work the same way.
	 */
	private long oldSumAssured = -1;
	private int oldTerm = -1;
	private int term = 0;

	/**
	 * Totals from the last mode-wise premium run; sss_pre is written twice, and the SSS total
	 * overwrites the Monthly ECS one.
	 */
	private int yearly_pre = 0;
	private int halfyearly_pre = 0;
	private int quarterly_pre = 0;
	private int monthly_pre = 0;
	private int sss_pre = 0;

	private CheckBox chkContinuation;
	private EditText txtName, txtSumAssured, txtSumTR, txtSumCIR, txtSumDAB, txtDate,
			txtBonus, txtFab, etTax;
	private TextView plan_tv, sumHead_tv, genderHead_tv;
	private Button btnBack, btnPreview;
	private ImageButton dateBtn;
	private long oldSumDab = -1;
	private long oldSumTR = -1;
	private long oldSumCIR = -1;

	private String oldMode = "";
	/**
	 * Holds the converted sum used for validation and premiums, not the raw field text;
	 * Long.MIN_VALUE marks it as not yet computed after an edit, and setSumOption sets it to 0.
	 */
	private long sumAssured = Long.MIN_VALUE;
	private View focusedView;
	/**
	 * Fraction of a year per instalment and instalments per year for the current mode, set
	 * together by setModeYears; the defaults match Yearly.
	 */
	private double years = 1.0;
	private int modeFactor = 1;
	private Bundle bundle;
	protected boolean isSumInitlized;
	/**
	 * Static so the static WSTask can put these values into the next screen's bundle without a
	 * reference to an activity field.
	 */
	private static ArrayList<String> myPlanArray;
	private static ArrayList<String> myPlanNoArray;
	private static ArrayList<String> modePremium;
	private static String medical_reqired;
	private static IdeaMixCalculator calculator;
	private static ProgressDialog myPd_ring;
	private WSTask wsTask;
	private ArrayList<BIMData> premiumData;
	private Spinner spinnerAgeExtra;
	private ImageView img_info;
	private LinearLayout policyDuty_ll;
	private LinearLayout linlayoutTax;
	private int spinnerPos;
	private int plan;
	private Spinner spinnerPreCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form);
		// The launching intent must carry this bundle: enableDisabeAge and enableDisableButton
		// read PLAN_ADDED and PLAN_SPECIFIC from it without a null check.
		bundle = getIntent().getBundleExtra("bundle");
		plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
		plan_tv.setText("815 (New Jeevan Anand)");
		plan = 815;
		myPlanArray = new ArrayList<String>();
		myPlanNoArray = new ArrayList<String>();
		myPlanArray.add("815 (New Jeevan Anand)");
		myPlanNoArray.add("815");
		// The app's private database folder; calculatePreviewData builds the same path again for
		// the preview calculator.
		String path = "/data/data/" + getPackageName() + "/databases/";
		// Table names plus the plan number; this one model is passed to defVal, validator and
		// premiumCalculator, so all three read and write shared state.
		planModel = new PlanModel("RATES_ENDW", "CIR_NEW", "NEWTR",
				"CRITICAL_PWB", "SLRIDERMAS", "PLANS", "REBATE", path, plan);
		defVal = new ValuesPlan_14(getApplicationContext(), path, planModel);
		validator = new PlanValidator(getApplicationContext(), planModel, defVal);
		premiumCalculator = new PremiumCalculator(getApplicationContext(), defVal, planModel,
				validator);
		dateCalc = new DateCalc();
		medical_req = new MedicalReq();
		maturity = new GetMaturity(getApplicationContext(), path); // Getting
																	// sum
																	// assured
																	// based on
																	// maturity
		initArrays();
		initFields();
		addListeners();
		enableDisabeAge(bundle);
		enableDisableButton(bundle);
	}

	private void initArrays() {
		minAge = defVal.getAgeMin();
		maxAge = defVal.getAgeMax();
		// One string per whole age from minAge to maxAge inclusive; a range of 18 to 50, for
		// example, gives 33 entries, "18" through "50".
		arrAge = new String[maxAge - minAge + 1];
		int i = 0;
		for (int j = minAge; j <= maxAge; j++)
			arrAge[i++] = String.valueOf(j);
	}

	private void initFields() {
		img_info = (ImageView) findViewById(R.id.info_imageView);
		chkContinuation = (CheckBox) findViewById(R.id.conti_cb);
		spinnerAge = (Spinner) findViewById(R.id.age_spinner);
		spinnerAgeExtra = (Spinner) findViewById(R.id.age_ex_spinner);
		spinnerTerm = (Spinner) findViewById(R.id.term_spinner);
		spinnerPPT = (Spinner) findViewById(R.id.ppt_spinner);
		spinnerPreCount = (Spinner) findViewById(R.id.nop_spin);
		spinnerMode = (Spinner) findViewById(R.id.mode_spinner);
		// spinnerAPYear, spinnerStlmnt, spinnerSumOption, spinnerPolicyDuty and the gender, PWB,
		// extra-age and count spinners get no adapter in this class, so their entries come with
		// the layout.
		spinnerAPYear = (Spinner) findViewById(R.id.year_spin);
		spinnerPWB = (Spinner) findViewById(R.id.pwb_cir_spinner);
		// The PWB spinner is hidden and its heading text is reused as the label for the gender
		// spinner shown beside it.
		spinnerPWB.setVisibility(View.GONE);
		spinnerCirGender = (Spinner) findViewById(R.id.cir_gender_spinner);
		spinnerCirGender.setVisibility(View.VISIBLE);
		genderHead_tv = (TextView) findViewById(R.id.pwb_txtV);
		genderHead_tv.setText(getString(R.string.gender));
		spinnerStlmnt = (Spinner) findViewById(R.id.stlmnt_spinner);
		spinnerSumOption = (Spinner) findViewById(R.id.sumOption_spinner);
		spinnerPolicyDuty = (Spinner) findViewById(R.id.policyDuty_spinner);
		// Stays disabled until enableDisableDAB turns it on together with the DAB field.
		spinnerPolicyDuty.setEnabled(false);
		policyDuty_ll = (LinearLayout) findViewById(R.id.policyDuty_ll);
		policyDuty_ll.setVisibility(View.VISIBLE);
		sumHead_tv = (TextView) findViewById(R.id.sum_txtv);

		adapterAge = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrAge);
		adapterAge.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		final ArrayAdapter<String> adapterMode = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, defVal.getPlanModes());
		adapterMode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Term and PPT spinners get no adapter here: selecting an age builds the term list, and
		// selecting a term builds the PPT list.
		spinnerAge.setAdapter(adapterAge);
		spinnerMode.setAdapter(adapterMode);
		txtName = (EditText) findViewById(R.id.name_etxt);
		txtSumAssured = (EditText) findViewById(R.id.sum_etxt);

		txtDate = (EditText) findViewById(R.id.dob_eTxt);
		dateBtn = (ImageButton) findViewById(R.id.datePic);

		linlayoutTax = (LinearLayout) findViewById(R.id.tax_ll);
		etTax = (EditText) findViewById(R.id.tax_edit_text);
		// Prefilled with 30; getTax parses this text when a BIMData is filled.
		etTax.setText(String.valueOf(30));

		txtSumDAB = (EditText) findViewById(R.id.dab_etxt);
		txtSumDAB.setTextColor(Color.BLACK);
		txtSumCIR = (EditText) findViewById(R.id.cir_etxt);
		txtSumCIR.setTextColor(Color.BLACK);
		txtSumTR = (EditText) findViewById(R.id.tr_etxt);
		txtSumTR.setTextColor(Color.BLACK);
		txtBonus = (EditText) findViewById(R.id.bonus_etxt);
		// Bonus and FAB start at "0" until a term or sum selection asks defVal for their values.
		txtBonus.setText("0");
		txtFab = (EditText) findViewById(R.id.fab_etxt);
		txtFab.setText("0");

		// Keeps the checkbox from taking focus, so tapping it does not pull focus from an edit
		// field and fire that field's onFocusChange validation.
		chkContinuation.setFocusable(false);
		chkContinuation.setFocusableInTouchMode(false);

		btnBack = (Button) findViewById(R.id.button1);
		btnPreview = (Button) findViewById(R.id.preview_btn);
	}

	private void addListeners() {
		// Each watcher keeps the field it serves so afterTextChanged knows which validated flag to
		// clear.
		txtSumAssured.addTextChangedListener(new MyTextWatcher(txtSumAssured));
		txtSumDAB.addTextChangedListener(new MyTextWatcher(txtSumDAB));
		txtSumTR.addTextChangedListener(new MyTextWatcher(txtSumTR));
		txtSumCIR.addTextChangedListener(new MyTextWatcher(txtSumCIR));
		// The PPT, gender, extra-age and policy-duty spinners get no listener; their values are
		// only read when Back or Preview is pressed.
		spinnerTerm.setOnItemSelectedListener(this);
		spinnerMode.setOnItemSelectedListener(this);
		spinnerAPYear.setOnItemSelectedListener(this);
		spinnerPreCount.setOnItemSelectedListener(this);
		spinnerPWB.setOnItemSelectedListener(this);
		spinnerAge.setOnItemSelectedListener(this);
		spinnerSumOption.setOnItemSelectedListener(this);
		spinnerStlmnt.setOnItemSelectedListener(this);
		txtSumAssured.setOnFocusChangeListener(this);
		txtSumDAB.setOnFocusChangeListener(this);
		txtSumTR.setOnFocusChangeListener(this);
		txtSumCIR.setOnFocusChangeListener(this);
		txtDate.setOnFocusChangeListener(this);
		dateBtn.setOnClickListener(this);
		img_info.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnPreview.setOnClickListener(this);
		btnBack.setOnTouchListener(this);
		btnPreview.setOnTouchListener(this);
		chkContinuation.setOnClickListener(this);
	}

	private void goBack() {
		// Clearing focus first fires onFocusChange for the field being edited, so its validation
		// runs before the flags below are read.
		if (focusedView != null)
			focusedView.clearFocus();
		planModel.setPpt(getPpt());
		planModel.setAgeExtra(getExtraAge());
		planModel.setPolicyDuty(getPolicyDuty());
		Intent intent = new Intent();
		Bundle bun = new Bundle();
		BIMData bim = new BIMData();
		// Any failed check only shows a toast and the screen stays open.
		if (!planModel.isSAValidated() || !planModel.isAgeValidated() || getAge() == 0 || getSumAssured() == 0) {
			Toast.makeText(getApplicationContext(), "Some values are Invalid.Enter right values.", Toast.LENGTH_SHORT).show();
		} else {
			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());
			planModel.setGender(getGender());
			// When the CIR sum is under the plan minimum the calculator is reset before initBundle
			// reads premiums from it.
			if (getCIRSum() < defVal.getCIRMin())
				premiumCalculator.resetPremiumCalculator(); // CIR below minimum

			initBundle(bim);
			bun.putSerializable("bim", bim);
			intent.putExtra("bundle", bun);
			// The caller gets the filled BIMData under "bim" inside a bundle keyed "bundle", even
			// though the result code is RESULT_CANCELED.
			setResult(RESULT_CANCELED, intent);
			finish();
		}
	}

	private void getPreview() {
		System.gc();
		if (focusedView != null)
			focusedView.clearFocus();
		// The mode and its years are pushed into the model and the calculator is reset before any
		// premium is read, so the totals reflect the current form.
		setModeYears(); // Setting years on the basis of mode
		planModel.setMode(getMode());
		premiumCalculator.resetPremiumCalc();
		planModel.setPpt(getPpt());
		planModel.setAgeExtra(getExtraAge());
		planModel.setPolicyDuty(getPolicyDuty());
		getMedicalReq();
		BIMData bim = new BIMData();
		// If any of the four flags is false nothing happens and no message is shown; the refocus
		// posted by the failed validator points the user at the field.
		if (planModel.isSAValidated() && planModel.isDABValidated() && planModel.isTRValidated() && planModel.isCIRValidated()) {
			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());
			planModel.setGender(getGender());
			if (getSumAssured() != 0) {
				initBundle(bim);
				getModeWisePremium();
				// Sets a static limit on BIMData, so it applies to every BIMData, not just this
				// one.
				BIMData.setTaxLimit(45000);
				premiumData = new ArrayList<BIMData>();
				premiumData.add(bim);
				// attach must come before execute because onPreExecute and doInBackground use the
				// activity; wsTask is kept so onDestroy can cancel it.
				WSTask task = new WSTask();
				task.attach(this);
				wsTask = task;
				task.execute();
			} else {
				Toast.makeText(getApplicationContext(), "Sum Assured Value Should Not be Zero.", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Premium values are read from the calculator's current state, so the caller must already have
	 * set mode, sums and PPT on the model.
	 */
	private void initBundle(BIMData bim) {
		planModel.setSumDAB(getDABSum());
		bim.setName(getName());
		bim.setStrDate(getDate());
		bim.setAge(getAge());
		bim.setPlan(getPlan());
		bim.setTerm(getTerm());
		bim.setPpt(getPpt());
		bim.setMode(getMode());
		bim.setSumAssured((int) getSumAssured());

		bim.setBasicPremium(premiumCalculator.getBasicPremium());
		// Rider premium is the rider premium plus the RWB premium, rounded to the nearest whole
		// unit.
		bim.setRiderPremium((int) Math.round(premiumCalculator.getRiderPremium() + premiumCalculator.getPremiumRWB()));
		bim.setTotalPremium(premiumCalculator.getTotalPremium());
		bim.setSubYearPremium(premiumCalculator.getSubYearPremium());
		bim.setSecondPremium(premiumCalculator.getSubYearPremium());
		bim.setAdvPreContinuation(planModel.isAdvPreContinuation());
		bim.setAdvPreYr(planModel.getAdvPreYear());
		bim.setAdvPreCount(planModel.getAdvPreCount());
		bim.setBonus(getBonus());
		bim.setFab(getFAB());
		bim.setStlmntYr(getStlmntYr());

		bim.setSumDAB((int) planModel.getSumDAB());
		bim.setSumTR((int) planModel.getSumTR());

		// Tax is stored statically on BIMData, so the last filled bundle sets it for all.
		BIMData.setTax(getTax());
		bim.setModeFactor(modeFactor);
		bim.setDabPremium((int) CustomMath.round(premiumCalculator.getPremiumDAB(), 0));
		bim.setCirPremium((int) CustomMath.round(premiumCalculator.getPremiumCIR(), 0));
		bim.setTrPremium((int) CustomMath.round(premiumCalculator.getPremiumTermRider(), 0));

		// getModeWisePremium walks all six modes, so after this call the model's mode is left at
		// "SSS" with monthly years.
		getModeWisePremium();

		bim.setModeWisePremium(modePremium);
	}

	private void getMedicalReq() {
		// The age is passed for both age arguments.
		medical_reqired = medical_req.MedicalRequirements(plan,
				String.valueOf(getSumAssured()), String.valueOf(getTRSum()),
				String.valueOf(getAge()), String.valueOf(getAge()));
		// An empty or one-character result is shown as "N/A".
		if (medical_reqired.length() <= 1) {
			medical_reqired = "N/A";
		}
	}

	private void initPPTSpinner() {
		// Runs after the term selection handler has set the new term on the model, so the PPT list
		// follows the chosen term.
		defVal.setPpt();
		String[] PPT = defVal.getPpt();
		ArrayAdapter<String> adapterPPT = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, PPT);
		adapterPPT.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPPT.setAdapter(adapterPPT);
	}

	private void initTermSpinner() {
		// Pushes the current mode before asking for terms; replacing the adapter moves the
		// selection to the first term, and that selection event rebuilds PPT, bonus and FAB.
		planModel.setMode(getMode());
		defVal.setTerms();
		String[] TERM = defVal.getTerms();
		ArrayAdapter<String> adapterTerm = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, TERM);
		adapterTerm.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTerm.setAdapter(adapterTerm);
	}

	private void setModeYears() {
		// Maps the selected mode to years per instalment and instalments per year, for example
		// Quarterly gives years 0.25 and modeFactor 4; an unlisted label keeps the previous pair.
		String selectedItem = spinnerMode.getSelectedItem().toString();
		if (selectedItem.equalsIgnoreCase("Yearly")) {
			years = 1;
			modeFactor = 1;
		} else if (selectedItem.equalsIgnoreCase("Half Yearly")) {
			years = 0.5;
			modeFactor = 2;
		} else if (selectedItem.equalsIgnoreCase("Quarterly")) {
			years = 0.25;
			modeFactor = 4;
		} else if (selectedItem.equalsIgnoreCase("Monthly")) {
			years = 1.0 / 12;
			modeFactor = 12;
		} else if (selectedItem.equalsIgnoreCase("Monthly ECS")) {
			years = 1.0 / 12;
			modeFactor = 12;
		} else if (selectedItem.equalsIgnoreCase("SSS")) {
			years = 1.0 / 12;
			modeFactor = 12;
		}
		planModel.setModeYears(years);
	}

	private void enableDisabeAge(Bundle bun) {
		// When PLAN_ADDED is true the age and name come from the bundle and both controls are
		// locked; otherwise they stay editable.
		boolean check = bun.getBoolean("PLAN_ADDED");
		int age = 0;
		if (check) {
			try {
				age = bun.getInt("AGE");
				ArrayAdapter<String> myAdap = (ArrayAdapter<String>) spinnerAge.getAdapter();
				// ArrayAdapter.getPosition returns -1 when the age is not in the list.
				int spinnerPosition = myAdap.getPosition(String.valueOf(age));
				spinnerAge.setSelection(spinnerPosition);
				txtName.setText(bun.getString("NAME"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		spinnerAge.setEnabled(!check);
		txtName.setEnabled(!check);
		txtName.setFocusable(!check);
		txtName.setFocusableInTouchMode(!check);

	}

	private void enableDisableButton(Bundle bun) {
		// When PLAN_SPECIFIC is true the screen offers Preview and the tax row instead of Back;
		// otherwise the layout's own visibility is kept.
		boolean check = bundle.getBoolean("PLAN_SPECIFIC");
		if (check) {
			btnBack.setVisibility(View.GONE);
			btnPreview.setVisibility(View.VISIBLE);
			linlayoutTax.setVisibility(View.VISIBLE);
		}
	}

	private void enableDisableCIR(boolean flag) {
		// Editing and focusability are switched together so a disabled field cannot be focused.
		txtSumCIR.setEnabled(flag);
		txtSumCIR.setFocusable(flag);
		txtSumCIR.setFocusableInTouchMode(flag);
	}

	private void enableDisableTR(boolean flag) {
		txtSumTR.setEnabled(flag);
		txtSumTR.setFocusable(flag);
		txtSumTR.setFocusableInTouchMode(flag);
	}

	private void enableDisableDAB(boolean flag) {
		txtSumDAB.setEnabled(flag);
		txtSumDAB.setFocusable(flag);
		txtSumDAB.setFocusableInTouchMode(flag);
		// The policy duty spinner follows the DAB field's state.
		spinnerPolicyDuty.setEnabled(flag);
	}

	private void enableDisableAdvPre() {
		String mode = getMode();
		// Exact, case-sensitive match on "YEARLY" or "HALF YEARLY"; only then are the
		// advance-premium controls enabled and the model's count reset to 0, otherwise the count
		// is left as it was.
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

	public String getDate() {
		// Formats today's date as day/month/year with no zero padding; months from Calendar start
		// at 0, hence the +1.
		final Calendar c = GregorianCalendar.getInstance();
		int mYear = c.get(Calendar.YEAR);
		int mMonth = c.get(Calendar.MONTH);
		int mDay = c.get(Calendar.DAY_OF_MONTH);
		mMonth = mMonth + 1;
		String date = "" + mDay + "/" + mMonth + "/" + mYear;
		return date;
	}

	private void validateSumAssured() {
		long sumAssured = getSumAssured();
		// Revalidates only when the sum changed since the last success and a term is selected;
		// oldSumAssured moves only on success, so a rejected value is checked again next time.
		if (oldSumAssured != sumAssured && spinnerTerm.getSelectedItem() != null) {
			validator.validateSumAssured(sumAssured);
			if (!planModel.isSAValidated()) {
				// Posting the focus request lets the current focus change finish before focus is
				// pulled back to the field.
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
				// Rider fields follow the model's enable flags for the new sum, and their
				// validated flags are set to true so Preview is not blocked until a rider is
				// edited.
				enableDisableDAB(planModel.isEnableDAB());
				enableDisableTR(planModel.isEnableTR());
				enableDisableCIR(planModel.isEnableCIR());
				planModel.setFABColumn(sumAssured); // Setting FAB columns on sum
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
		// defVal recomputes the bonus for the current model state; the field stays editable and
		// getBonus reads it back.
		defVal.resetBonus();
		int bonus = defVal.getBonus();
		txtBonus.setText(String.valueOf(bonus));
	}

	private void setFABValue() {
		defVal.resetFab();
		int faB = defVal.getFab();
		txtFab.setText(String.valueOf(faB));
	}

	private void validateAge() {
		// After the age check, each rider's validated flag is kept as it was before its field was
		// enabled or disabled.
		int age = getAge();
		validator.validateAge(age);
		enableDisableDAB(planModel.isEnableDAB());
		boolean temp = planModel.isDABValidated();
		planModel.setDABValidated(temp);

		temp = planModel.isTRValidated();
		enableDisableTR(planModel.isEnableTR());
		planModel.setTRValidated(temp);

		temp = planModel.isCIRValidated();
		enableDisableCIR(planModel.isEnableCIR());
		planModel.setCIRValidated(temp);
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
		} else if (oldSumCIR != sumCIR && planModel.isCIRValidated() ) {
			oldSumCIR = sumCIR;
		}
		// A zero CIR sum puts the PWB spinner back on its first entry, because the PWB handler
		// only accepts "YES" with a non-zero CIR sum.
		if (sumCIR == 0)
			spinnerPWB.setSelection(0);

	}

	private void validateDAB() {
		long dab = getDABSum();
		validator.validateDAB(dab);
		if (!planModel.isDABValidated()) {
			txtSumDAB.post(new Runnable() {
				@Override
				public void run() {
					txtSumDAB.requestFocus();
				}
			});
		} else if (oldSumDab != dab && planModel.isDABValidated()) {
			oldSumDab = dab;
		}

	}

	private void validateTR() {
		long tr = getTRSum();
		validator.validateTR(tr);
		if (!planModel.isTRValidated()) {
			txtSumTR.post(new Runnable() {
				@Override
				public void run() {
					txtSumTR.requestFocus();
				}
			});
		} else if (oldSumTR != tr && planModel.isTRValidated()) {
			oldSumTR = tr;
		}

	}

	public int getPlan() {
		return plan;
	}

	public String getMode() {
		return spinnerMode.getSelectedItem().toString();
	}

	private String getGender() {
		return spinnerCirGender.getSelectedItem().toString();
	}

	public int getTax() {
		// Like the other numeric getters, an empty or non-numeric tax field gives 0.
		int tax = 0;
		try {
			tax = Integer.parseInt(etTax.getText().toString());
		} catch (Exception e) {/* Do nothing */
		}
		return tax;
	}

	public int getAge() {
		// Cannot fail to parse, since every entry in arrAge is a whole number.
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}

	public String getExtraAge() {
		return spinnerAgeExtra.getSelectedItem().toString();
	}

	private String getName() {
		String name = "";
		// A null text gives an empty name.
		if (txtName.getText() != null) {
			name = txtName.getText().toString();
		}
		return name;
	}

	private int getBonus() {
		int bonus = 0;
		try {
			bonus = Integer.parseInt(txtBonus.getText().toString());
		} catch (Exception e) {/* Do nothing */
		}
		return bonus;
	}

	private int getFAB() {
		int faB = 0;
		try {
			faB = Integer.parseInt(txtFab.getText().toString());
		} catch (Exception e) {/* Do nothing */
		}
		return faB;
	}

	private long getDABSum() {
		// Rider sums are parsed as long; empty or non-numeric text gives 0, which the validators
		// and PWB handler treat as no cover.
		long sumDAB = 0;
		try {
			sumDAB = Long.parseLong(txtSumDAB.getText().toString());
		} catch (Exception e) {/* Do nothing */
		}
		return sumDAB;
	}

	private long getTRSum() {
		long tr = 0;
		try {
			tr = Long.parseLong(txtSumTR.getText().toString());
		} catch (Exception e) {/* Do nothing */
		}
		return tr;
	}

	private long getCIRSum() {
		long sumCir = 0;
		try {
			sumCir = Long.parseLong(txtSumCIR.getText().toString());
		} catch (Exception e) {/* Do nothing */
		}
		return sumCir;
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

	private Spinner spinnerStlmnt;

	private int getStlmntYr() {
		return Integer.parseInt(spinnerStlmnt.getSelectedItem().toString());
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

	private Spinner spinnerAPYear;

	/**
	 * Id passed to showDialog and recognised in onCreateDialog.
	 */
	static final int DATE_DIALOG_ID = 0;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_plan_details, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.plan_details:
			// Opens the details screen with the plan number passed as a string under "plan"; the
			// result of the superclass is always returned.
			Intent intent = new Intent(getBaseContext(), PlanDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("plan", String.valueOf(plan));
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == btnBack.getId()) {
			// Both Back and Preview need the date-of-birth text to pass Utilities.isDateValidate
			// for the age bounds.
			if (Utilities.isDateValidate(plan, getDateOfBirth(), minAge, maxAge)) {
				if (planModel.isSAValidated()) {
					goBack();
				} else {
					// The SA flag is false after any edit that has not lost focus yet, so the
					// entered value is converted and validated before going on.
					CalculateSumAssured();
					goBack();
				}
			} else {
				Toast.makeText(getApplicationContext(),
						"Please select age between " + String.valueOf(minAge)
								+ " to " + String.valueOf(maxAge),
						Toast.LENGTH_SHORT).show();
			}
		} else if (view.getId() == img_info.getId()) {
			Intent intent = new Intent(getBaseContext(), PlanInfoDetails.class);
			Bundle bundle = new Bundle();
			bundle.putString("plan", String.valueOf(plan));
			intent.putExtras(bundle);
			startActivity(intent);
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
						"Please select age between " + String.valueOf(minAge)
								+ " to " + String.valueOf(maxAge),
						Toast.LENGTH_SHORT).show();
			}
		} else if (view.getId() == dateBtn.getId()) {
			showDialog(DATE_DIALOG_ID);
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (view.getId() == btnBack.getId()) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				btnBack.setTextColor(Color.RED);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				btnBack.setTextColor(Color.BLACK);
			}
		} else if (view.getId() == btnPreview.getId()) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				btnPreview.setTextColor(Color.RED);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				btnPreview.setTextColor(Color.BLACK);
			}
		}
		return false;
	}

	@Override
	public void onItemSelected(AdapterView<?> adapterview, View view, int i, long l) {
		if (adapterview.getId() == spinnerMode.getId()) {
			// Mode changes update the model at once, but years and advance-premium controls change
			// only once a term exists.
			mode = getMode();
			planModel.setMode(mode);
			if (oldMode != mode && spinnerTerm.getSelectedItem() != null) {
				setModeYears();
				enableDisableAdvPre();
				oldMode = mode;
			}
		} else if (adapterview.getId() == spinnerTerm.getId()) {
			term = getTerm();
			planModel.setTerm(term);
			initPPTSpinner();
			setBonusValue();
			setFABValue();
			// When TR or CIR does not apply, the field is set to "0" and locked; the watcher does
			// not clear the flag for "0", so this does not block Preview.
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
			if (oldTerm != term)
				oldTerm = term;
		} else if (adapterview.getId() == spinnerPWB.getId()) {
			boolean pwbSelected = false;
			// "YES" is only kept when a CIR sum is entered; otherwise the spinner is moved back to
			// its first entry, which fires this handler again with PWB off.
			if (spinnerPWB.getSelectedItem().toString().equalsIgnoreCase("YES")) {
				if (getCIRSum() == 0)
					spinnerPWB.setSelection(0);
				else
					pwbSelected = true;
			}
			planModel.setChkPWBSelected(pwbSelected);
		} else if (adapterview.getId() == spinnerAge.getId()) {
			// An age change revalidates age-dependent riders and rebuilds the term list, which
			// cascades into PPT, bonus and FAB.
			planModel.setAge(getAge());
			validateAge();
			initTermSpinner();
		} else if (adapterview.getId() == spinnerSumOption.getId()) {
			setSumOption();
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v.getId() == txtSumAssured.getId()) {
			// Leaving the sum field converts the entered amount, but only once the age has passed
			// validation.
			if (!hasFocus && planModel.isAgeValidated()) {
				CalculateSumAssured();
			} else if (hasFocus) {
				focusedView = txtSumAssured;
			}
		} else if (v.getId() == txtSumDAB.getId()) {
			if (!hasFocus) {
				validateDAB();
			} else if (hasFocus) {
				if (planModel.isDABValidated()) {
					// Writing the model's value back runs the watcher, which clears the flag
					// unless the text is "0", so DAB stays unvalidated until focus leaves and
					// validateDAB runs.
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
					// The CIR flag is set again here because writing the text through setCIRValue
					// cleared it.
					planModel.setCIRValidated(true);
				}
				focusedView = txtSumCIR;
			}
		}
	}

	private String getSumOptionValue() {
		return spinnerSumOption.getSelectedItem().toString();
	}

	private void setSumOption() {
		// Options are matched by substring, so the spinner text must contain "Sum", "Premium" or
		// "Maturity".
		if (getSumOptionValue().contains("Sum")) {
			sumHead_tv.setText(getResources().getString(R.string.sum_assured));
		} else if (getSumOptionValue().contains("Premium")) {
			sumHead_tv.setText(getResources().getString(R.string.premium));
		} else if (getSumOptionValue().contains("Maturity")) {
			sumHead_tv.setText(getResources().getString(R.string.maturity_amnt));
		}
		// Clearing the text runs the watcher, which sets sumAssured to Long.MIN_VALUE; the
		// following call then leaves it at 0.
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
	 * Raw number from the sum field; depending on the option it is a sum, a premium or a maturity
	 * amount.
	 */
	private long getEnteredSum() {
		long enteredSum = 0;
		try {
			enteredSum = Long.parseLong(txtSumAssured.getText().toString());
		} catch (Exception e) {/* Do nothing */
		}
		return enteredSum;
	}

	private void CalculateSumAssured() {
		if (getSumOptionValue().contains("Sum")) {
			this.setSumAssured(getEnteredSum());
			validateSumAssured();
		} else if (getSumOptionValue().contains("Premium")) {
			// Getting Premium to Sum
			if (getMode().equalsIgnoreCase("All")) {
				setModeYears("Yearly");
				planModel.setMode("Yearly");
			} else {
				setModeYears(getMode());
				planModel.setMode(getMode());
			}
			planModel.setPpt(getPpt());
			// Turns the entered instalment into a yearly amount, e.g. 2,000 per month times 12
			// gives 24,000, from which the calculator derives a sum.
			planModel.setEntered_sum(getEnteredSum() * modeFactor);
			Long enteredSum = premiumCalculator.calculateReverseSum();
			// A derived sum at or below the plan minimum is raised to the minimum before
			// validation.
			setSumAssured(enteredSum <= defVal.getSumAssuredMin() ? defVal.getSumAssuredMin() : enteredSum);
			validateSumAssured();
		} else if (getSumOptionValue().contains("Maturity")) {
			// For maturity amounts above 1,000,000 the FAB column and value are set from the
			// entered amount before the lookup, which reads getFAB.
			if (getEnteredSum() > 1000000) {
				planModel.setFABColumn(getEnteredSum());
				setFABValue();
			}
			// Getting Maturity to sum
			long maturitySum = maturity.getSumFromMaturity(plan, getEnteredSum(),
					getTerm(), getBonus(), getFAB());
			setSumAssured(maturitySum <= defVal.getSumAssuredMin() ? defVal.getSumAssuredMin() : maturitySum);
			validateSumAssured();
		}
		// The FAB column and value are always refreshed from the final sum, whatever the option;
		// an unmatched option leaves sumAssured unchanged.
		planModel.setFABColumn(getSumAssured());
		setFABValue();
	}

	/**
	 * Runs on the task's background thread; returns a message to show, or null after putting the
	 * computed model into the intent under "bun".
	 */
	private static String calculatePreviewData(En_815 activity,
			Intent customerInfo) {

		if (activity.getPremiumData().isEmpty()) {
			return "Please Fill Full Details for Plan Presentation!";
		}

		Bundle bldata = new Bundle();
		// Name and age for the model come from the first entry only.
		IdeaMixModel pModel = new IdeaMixModel(activity.getPremiumData().get(0)
				.getName(), activity.getPremiumData().get(0).getAge());

		String path = "/data/data/" + activity.getPackageName() + "/databases/";

		calculator = new IdeaMixCalculator(activity.getApplicationContext(),
				path, activity.getPremiumData(), pModel);

		// A non-positive result from calculateSpecificPlan is treated as invalid input.
		if (calculator.calculateSpecificPlan() > 0) {
			bldata.putSerializable("model", pModel);
			customerInfo.putExtra("bun", bldata);

		} else {
			return "Please Correct your Values.";
		}

		return null;

	}

	public ArrayList<BIMData> getPremiumData() {
		return premiumData;
	}

	private ArrayList<String[]> getTotalPlanDetails() {
		// Builds a 13-column row for each entry marked for preview, numbered from 1 by list
		// position; term and PPT share one column, e.g. 20 and 15 give "20/15".
		ArrayList<String[]> totalPlanDetails = new ArrayList<String[]>();
		try {
			for (int i = 0; i < premiumData.size(); i++) {
				if (premiumData.get(i).isPreviewSelected()) {
					String[] planDetails = new String[13];
					planDetails[0] = String.valueOf(i + 1);
					planDetails[1] = String.valueOf(premiumData.get(i).getStrDate());
					planDetails[2] = String.valueOf(premiumData.get(i).getAge());
					planDetails[3] = String.valueOf(premiumData.get(i).getPlan());
					planDetails[4] = String.valueOf(premiumData.get(i).getTerm()) + "/"
							+ String.valueOf(premiumData.get(i).getPpt());
					planDetails[5] = String.valueOf(premiumData.get(i).getMode());
					planDetails[6] = String.valueOf(premiumData.get(i).getSumAssured());
					planDetails[7] = String.valueOf(premiumData.get(i).getBasicPremium());
					planDetails[8] = String.valueOf(premiumData.get(i).getRiderPremium());
					planDetails[9] = String.valueOf(premiumData.get(i).getTotalPremium());
					planDetails[10] = String.valueOf(premiumData.get(i).getSumDAB());
					planDetails[11] = String.valueOf(premiumData.get(i).getSumTR());
					planDetails[12] = String.valueOf(premiumData.get(i).getSubYearPremium());
					totalPlanDetails.add(planDetails);
				}
			}
		} catch (Exception e) {/* Do nothing */
		}

		return totalPlanDetails;
	}

	private String getDateOfBirth() {
		return txtDate.getText().toString();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			// set date picker for current date
			final Calendar c = Calendar.getInstance();
			int mYear = c.get(Calendar.YEAR);
			int mMonth = c.get(Calendar.MONTH);
			int mDay = c.get(Calendar.DAY_OF_MONTH);
			return new DatePickerDialog(this, datePickerListener, mYear, mMonth, mDay);
		}
		return null;
	}

	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		// when dialog box is closed, below method will be called.
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			// The picker's month is zero-based, so 1 becomes "02"; day and month are zero-padded,
			// e.g. a day of 3 in month 1 gives "03/02/" plus the year.
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;
			String days = String.valueOf(day);
			String months = String.valueOf(month + 1);
			String year = String.valueOf(selectedYear);

			if (month < 9)
				months = "0" + months;
			if (day < 10)
				days = "0" + days;
			txtDate.setText(days + "/" + months + "/" + year);
			// The new date immediately drives the age spinner.
			getProperAge();
		}
	};

	private int year;
	private int month;
	private int day;

	private void getProperAge() {
		String strAge = dateCalc.getCurrentAge(plan, getDateOfBirth());
		// An out-of-range age shows a toast, but the selection is still attempted; getPosition
		// returns -1 for an age not in the list.
		if (Integer.parseInt(strAge) < minAge || Integer.parseInt(strAge) > maxAge) {
			Toast.makeText(
					getApplicationContext(),
					"Please select age between " + String.valueOf(minAge)
							+ " to " + String.valueOf(maxAge), Toast.LENGTH_SHORT)
					.show();
		}
		spinnerPos = adapterAge.getPosition(strAge);
		// Selecting the age fires the age handler, which revalidates and rebuilds the term list.
		spinnerAge.setSelection(spinnerPos);

	}

	private void getModeWisePremium() {
		// Each call starts a new list, so modePremium always holds only the latest run.
		modePremium = new ArrayList<String>();
		premiumCalculator.resetPremiumCalc();
		getpremium();
	}

	public void getpremium() {
		// Six totals are added in a fixed order (Yearly, Half Yearly, Quarterly, Monthly, Monthly
		// ECS, SSS), each with the first service tax rate applied, and the calculator is reset
		// between modes so no total reuses the previous mode's state.
		yearly_pre = getPremiumByMode("Yearly");
		String pre = Utilities.getPremiumWithST(yearly_pre, defVal.getServiceTax()[0]);
		modePremium.add(pre);
		premiumCalculator.resetPremiumCalc();
		halfyearly_pre = getPremiumByMode("Half Yearly");
		pre = Utilities.getPremiumWithST(halfyearly_pre, defVal.getServiceTax()[0]);
		modePremium.add(pre);
		premiumCalculator.resetPremiumCalc();
		quarterly_pre = getPremiumByMode("Quarterly");
		pre = Utilities.getPremiumWithST(quarterly_pre, defVal.getServiceTax()[0]);
		modePremium.add(pre);
		premiumCalculator.resetPremiumCalc();
		monthly_pre = getPremiumByMode("Monthly");
		pre = Utilities.getPremiumWithST(monthly_pre, defVal.getServiceTax()[0]);
		modePremium.add(pre);
		premiumCalculator.resetPremiumCalc();
		sss_pre = getPremiumByMode("Monthly ECS");
		pre = Utilities.getPremiumWithST(sss_pre, defVal.getServiceTax()[0]);
		modePremium.add(pre);
		premiumCalculator.resetPremiumCalc();
		sss_pre = getPremiumByMode("SSS");
		pre = Utilities.getPremiumWithST(sss_pre, defVal.getServiceTax()[0]);
		modePremium.add(pre);
		premiumCalculator.resetPremiumCalc();
	}

	private String mode;

	private int getPremiumByMode(String mode) {
		// Sets the model's mode and stores it in oldMode, the same field the mode spinner handler
		// compares against.
		planModel.setMode(mode);
		if (oldMode != mode) {
			setModeYears(mode);
			oldMode = mode;
		}
		return premiumCalculator.getTotalPremium();
	}

	private void setModeYears(String selectedItem) {
		// Same mapping as the spinner-based setModeYears, but for a given mode name, so premiums
		// can be priced for modes other than the selected one.
		if (selectedItem.equalsIgnoreCase("Yearly")) {
			years = 1;
			modeFactor = 1;
		} else if (selectedItem.equalsIgnoreCase("Half Yearly")) {
			years = 0.5;
			modeFactor = 2;
		} else if (selectedItem.equalsIgnoreCase("Quarterly")) {
			years = 0.25;
			modeFactor = 4;
		} else if (selectedItem.equalsIgnoreCase("Monthly")) {
			years = 1.0 / 12;
			modeFactor = 12;
		} else if (selectedItem.equalsIgnoreCase("Monthly ECS")) {
			years = 1.0 / 12;
			modeFactor = 12;
		} else if (selectedItem.equalsIgnoreCase("SSS")) {
			years = 1.0 / 12;
			modeFactor = 12;
		}
		planModel.setModeYears(years);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Not registered on any view in this class; returning false leaves the default editor
		// action in place.
		return false;
	}

	class MyTextWatcher implements TextWatcher {
		private View view;

		public MyTextWatcher(View view) {
			this.view = view;
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Any sum edit marks the sum unvalidated and discards the converted value;
			// CalculateSumAssured rebuilds it on focus loss or on Back and Preview.
			if (view.getId() == txtSumAssured.getId()) {
				planModel.setSAValidated(false);
				sumAssured = Long.MIN_VALUE;
				isSumInitlized = true;
				if (getSumAssured() >= defVal.getSumAssuredMin()) {
					validateSumAssured();
				}
			} else if (view.getId() == txtSumDAB.getId()) {
				// Text other than "0" clears the rider's validated flag; "0" keeps it, so a rider
				// written as "0" does not block Preview.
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
	 * Static so it holds no implicit reference to the activity; the reference is set with attach
	 * and cleared on cancel.
	 */
	public static class WSTask extends AsyncTask<Void, Integer, Void> {
		private boolean isFinished;
		private En_815 activity = null;
		private String exception = null;
		private Intent nextIntent = null;

		public void attach(En_815 activity) {
			this.activity = activity;
		}

		public void detach() {
			this.activity = null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The ring dialog is stored in a static field so onPostExecute and onDestroy can
			// dismiss it.
			myPd_ring = ProgressDialog.show(activity, "Please wait", "Calculation in Process....", true);
			myPd_ring.setCancelable(true);
			myPd_ring.setInverseBackgroundForced(true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Builds the next screen's intent off the main thread while reading the activity's
			// fields and the static lists.
			nextIntent = new Intent(activity, IdeaMixActivity.class);
			exception = En_815.calculatePreviewData(activity, nextIntent);
			Bundle bun = new Bundle();
			bun.putStringArrayList("planlist", myPlanArray);
			bun.putStringArrayList("planNolist", myPlanNoArray);
			bun.putStringArrayList("modePrem", modePremium);
			bun.putString("medical", medical_reqired);
			// Passed as the string "true", not a boolean.
			bun.putString("agntCpy", "true");
			nextIntent.putExtra("plansDetails", activity.getTotalPlanDetails());
			nextIntent.putExtra("bundle", bun);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			WSTask.this.setFinished();
			myPd_ring.dismiss();
			// A message from calculatePreviewData is shown as an alert; otherwise the next screen
			// is started.
			if (exception != null) {
				CustomAlert.getAlert(exception, activity);
			} else {
				activity.startActivity(nextIntent);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// With cancel(false), AsyncTask calls onCancelled instead of onPostExecute, so the
			// activity is dropped without starting the next screen.
			detach();
		}

		public boolean isFinished() {
			return isFinished;
		}

		public void setFinished() {
			this.isFinished = true;
		}

	}

	@Override
	protected void onDestroy() {
		if (wsTask != null) {
			// cancel(false) lets doInBackground finish but skips onPostExecute.
			wsTask.cancel(false);
		}
		if (myPd_ring != null && myPd_ring.isShowing()) {
			myPd_ring.dismiss();
		}
		// Dismissing and clearing the static dialog keeps it from outliving this activity.
		myPd_ring = null;
		super.onDestroy();
	}
}
