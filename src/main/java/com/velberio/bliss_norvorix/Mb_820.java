/*
 * Drives the input form for plan 820: the user picks an age, a term, a PPT and a payment mode,
 * types a sum, a premium or a maturity amount from which the sum assured is derived, and may add
 * DAB, TR and CIR rider sums. Spinner selections, focus changes and text edits push values into
 * one shared PlanModel, which PlanValidator and PremiumCalculator both read and update; the rider
 * fields are enabled from the model's flags. "Get Plan" packs a BIMData into the activity result
 * and finishes. "Preview" builds the same BIMData, computes premiums for six modes and runs WSTask
 * in the background. WSTask runs IdeaMixCalculator and then opens IdeaMixActivity. The task reads
 * several static fields that the activity fills beforehand: the progress dialog, the plan lists,
 * modePremium and the medical text.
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
 * The activity is the listener for its own views, so each callback below tells the views apart by
 * comparing view ids.
 */
public class Mb_820 extends Activity implements
		View.OnFocusChangeListener, AdapterView.OnItemSelectedListener, View.OnTouchListener,
		View.OnClickListener, TextView.OnEditorActionListener {

	private EditText txtSumAssured, txtSumDAB, txtSumCIR, txtBonus, txtFab, txtSumTR, txtName, etTax;
	private TextView plan_tv, sumHead_tv, genderHead_tv;
	private Spinner spinnerAge, spinnerTerm, spinnerMode, spinnerAPYear,
			spinnerPreCount, spinnerPPT, spinnerPWB, spinnerAgeExtra, spinnerCirGender,
			spinnerPolicyDuty, spinnerStlmnt, spinnerSumOption;
	private ImageView img_info;
	private CheckBox chkContinuation;
	private Button btnGetPlan, btnPreview;
	private ImageButton dateBtn;
	private EditText txtDate;
	/**
	 * Premiums from the last getpremium run, one per mode; sss_pre is written twice, first with
	 * the Monthly ECS premium and then with the SSS premium.
	 */
	private int yearly_pre = 0, halfyearly_pre = 0, quarterly_pre = 0,
			monthly_pre = 0, sss_pre = 0;
	private ArrayAdapter<String> adapterAge;
	private String[] arrAge;
	private LinearLayout linLayoutTax, policyDuty_ll;

	/**
	 * Static so that the static WSTask can show and dismiss it; onDestroy dismisses it and sets it
	 * to null.
	 */
	private static ProgressDialog myPd_ring = null;
	/**
	 * One-entry lists holding the plan label and the plan number, rebuilt in onCreate and placed
	 * by WSTask into the bundle for IdeaMixActivity.
	 */
	private static ArrayList<String> myPlanArray, myPlanNoArray;
	/**
	 * Six premium strings with service tax added, in the order Yearly, Half Yearly, Quarterly,
	 * Monthly, Monthly ECS and SSS; getModeWisePremium replaces the whole list each time.
	 */
	private static ArrayList<String> modePremium;
	private MedicalReq medical_req;
	/**
	 * Set by getMedicalReq before a preview and read by WSTask on its background thread.
	 */
	private static String medical_reqired;
	protected boolean isSumInitlized;
	/**
	 * sumAssured is the derived sum, not the typed text: it starts at Long.MIN_VALUE, the text
	 * watcher puts it back to that on every edit, and only CalculateSumAssured and setSumOption
	 * give it a real value. The old* fields keep the last accepted values, and -1 means none has
	 * been accepted yet.
	 */
	private long sumAssured = Long.MIN_VALUE, oldSumAssured = -1, oldSumDab = -1, 
			oldSumTR = -1, oldSumCIR = -1;

	private int minAge, maxAge, term;

	private GetMaturity maturity;
	private PremiumCalculator premiumCalculator;
	private PlanValidator validator;
	private PlanModel planModel;
	private DateCalc dateCalc;
	private DefaultValues defVal;

	private int plan, spinnerPos, oldTerm = -1;
	/**
	 * Installments per year (1, 2, 4 or 12); it turns an entered installment premium into a yearly
	 * amount and is stored in BIMData.
	 */
	private int modeFactor = 1;
	/**
	 * The last mode handled by setModeYears; mode is the mode read from the spinner.
	 */
	private String mode, oldMode = "";
	/**
	 * Fraction of a year covered by one installment, pushed into the plan model: 1, 1/2, 1/4 or
	 * 1/12.
	 */
	private double years = 1.0d;
	private Bundle bundle;
	/**
	 * The sum field that last gained focus; goBack and getPreview clear its focus so that its
	 * focus-loss validation runs before any values are read.
	 */
	private View focusedView;
	/**
	 * The preview task now running, kept so that onDestroy can detach it.
	 */
	private WSTask wsTask;

	private static IdeaMixCalculator calculator;
	/**
	 * List with a single BIMData built by getPreview and read by the background task.
	 */
	private ArrayList<BIMData> premiumData;

	/**
	 * Id passed to showDialog and matched in onCreateDialog.
	 */
	static final int DATE_DIALOG_ID = 0;
	/**
	 * Last date picked, with the month zero-based as DatePicker reports it.
	 */
	private int year;
	private int month;
	private int day;

	/**
	 * Builds the model objects before the views, because initArrays and initFields read ranges and
	 * mode lists from defVal.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form);

		// The caller must supply this "bundle" extra; enableDisabeAge and enableDisableButton read
		// its PLAN_ADDED, AGE, NAME and PLAN_SPECIFIC keys.
		bundle = getIntent().getBundleExtra("bundle");

		plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
		plan_tv.setText("820 (New Money Back-20Year)");

		plan = 820;

		myPlanArray = new ArrayList<String>();
		myPlanNoArray = new ArrayList<String>();
		myPlanArray.add("820 (New Money Back-20Year)");
		myPlanNoArray.add("820");

		// Directory of the app's SQLite databases, shared by the model, the maturity lookup and
		// the preview calculator.
		String dbPath ="/data/data/"+getPackageName()+"/databases/";

		// defVal, validator and premiumCalculator all receive this one planModel, so any setter
		// called on it later changes what they compute.
		planModel = new PlanModel("RATES_MB", "CIR_NEW", "NEWTR", "CRITICAL_PWB",
							"SLRIDERMAS", "PLANS", "REBATE", dbPath, plan);

		defVal = new ValuesPlan_14(getApplicationContext(), dbPath, planModel);

		validator = new PlanValidator(getApplicationContext(), planModel, defVal);
		premiumCalculator = new PremiumCalculator(getApplicationContext(), defVal,
				planModel, validator);
		dateCalc = new DateCalc();
		medical_req = new MedicalReq();
		maturity = new GetMaturity(getApplicationContext(), dbPath);

		// The order matters: initFields builds the age adapter from arrAge, addListeners needs the
		// views, and the last two calls use the buttons and the age spinner.
		initArrays();
		initFields();
		addListeners();
		enableDisabeAge(bundle);
		enableDisableButton(bundle);
	}

	/**
	 * Detaching first makes a pending onPostExecute return early instead of touching a finished
	 * activity; the dialog is dismissed so that its window does not outlive the activity.
	 */
	@Override
	protected void onDestroy() {
		if (wsTask != null) {
			wsTask.detach();
			wsTask = null;
		}
		if (myPd_ring != null && myPd_ring.isShowing()) {
			myPd_ring.dismiss();
		}
		myPd_ring = null;
		super.onDestroy();
	}

	/**
	 * initialize arrays for Data Loading
	 */
	private void initArrays() {

		// Fills arrAge with every age from minAge to maxAge inclusive; for example, limits of 12
		// and 15 give size 4 and the values "12", "13", "14" and "15".
		minAge = defVal.getAgeMin();
		maxAge = defVal.getAgeMax();

		int size = maxAge - minAge + 1;
		arrAge = new String[size];
		int cnt = 0;
		for (int i = minAge; i <= maxAge; i++, cnt++) {
			arrAge[cnt] = String.valueOf(i);
		}
	}

	/**
	 * initialize text fields.
	 */
	private void initFields() {

		img_info = (ImageView) findViewById(R.id.info_imageView);

		chkContinuation = (CheckBox) findViewById(R.id.conti_cb);
		spinnerAge = (Spinner) findViewById(R.id.age_spinner);
		spinnerAgeExtra = (Spinner) findViewById(R.id.age_ex_spinner);
		spinnerTerm = (Spinner) findViewById(R.id.term_spinner);
		spinnerPPT = (Spinner) findViewById(R.id.ppt_spinner);
		spinnerPreCount = (Spinner) findViewById(R.id.nop_spin);
		spinnerMode = (Spinner) findViewById(R.id.mode_spinner);
		spinnerAPYear = (Spinner) findViewById(R.id.year_spin);

		spinnerPWB = (Spinner) findViewById(R.id.pwb_cir_spinner);
		// The PWB spinner is hidden and the gender spinner takes its row, so the heading is
		// relabeled; getGender reads this spinner when the model is filled.
		spinnerPWB.setVisibility(View.GONE);
		spinnerCirGender = (Spinner) findViewById(R.id.cir_gender_spinner);
		spinnerCirGender.setVisibility(View.VISIBLE);
		genderHead_tv = (TextView) findViewById(R.id.pwb_txtV);
		genderHead_tv.setText(getString(R.string.gender));
		
		spinnerStlmnt = (Spinner) findViewById(R.id.stlmnt_spinner);
		
		spinnerSumOption = (Spinner) findViewById(R.id.sumOption_spinner);
		spinnerPolicyDuty = (Spinner) findViewById(R.id.policyDuty_spinner);
		// Disabled until enableDisableDAB enables it along with the DAB field.
		spinnerPolicyDuty.setEnabled(false);
		policyDuty_ll = (LinearLayout)findViewById(R.id.policyDuty_ll);
		policyDuty_ll.setVisibility(View.VISIBLE);
		sumHead_tv = (TextView) findViewById(R.id.sum_txtv);

		adapterAge = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrAge);
		adapterAge.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		ArrayAdapter<String> adp = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, defVal.getPlanModes());
		adp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerAge.setAdapter(adapterAge);
		spinnerMode.setAdapter(adp);

		txtName = (EditText) findViewById(R.id.name_etxt);
		txtSumAssured = (EditText) findViewById(R.id.sum_etxt);

		txtDate = (EditText) findViewById(R.id.dob_eTxt);
		dateBtn = (ImageButton) findViewById(R.id.datePic);

		linLayoutTax = (LinearLayout) findViewById(R.id.tax_ll);
		etTax = (EditText) findViewById(R.id.tax_edit_text);
		// The tax field starts at 30; getTax parses it whenever a BIMData is filled.
		etTax.setText(String.valueOf(30));

		txtSumDAB = (EditText) findViewById(R.id.dab_etxt);
		txtSumDAB.setTextColor(Color.BLACK);

		txtSumCIR = (EditText) findViewById(R.id.cir_etxt);
		txtSumCIR.setTextColor(Color.BLACK);

		txtSumTR = (EditText) findViewById(R.id.tr_etxt);
		txtSumTR.setTextColor(Color.BLACK);

		txtBonus = (EditText) findViewById(R.id.bonus_etxt);
		// Bonus and FAB start at "0" until a term selection fills them from defVal.
		txtBonus.setText("0");

		txtFab = (EditText) findViewById(R.id.fab_etxt);
		txtFab.setText("0");

		chkContinuation.setFocusable(false);
		chkContinuation.setFocusableInTouchMode(false);

		btnGetPlan = (Button) findViewById(R.id.button1);
		
		btnPreview = (Button) findViewById(R.id.preview_btn);

	}

	/**
	 * add listeners to view.
	 */
	private void addListeners() {

		// The watchers clear the matching validated flag on each edit, which forces validation
		// again when the field loses focus.
		txtSumAssured.addTextChangedListener(new MyTextWatcher(txtSumAssured));
		txtSumDAB.addTextChangedListener(new MyTextWatcher(txtSumDAB));
		txtSumTR.addTextChangedListener(new MyTextWatcher(txtSumTR));
		txtSumCIR.addTextChangedListener(new MyTextWatcher(txtSumCIR));

		// The PPT, extra-age, gender and policy-duty spinners get no listener; their values are
		// read only when a plan is packed.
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
		btnGetPlan.setOnClickListener(this);
		btnPreview.setOnClickListener(this);

		// The touch listeners only recolor the button text; onTouch returns false, so the click is
		// still delivered.
		btnGetPlan.setOnTouchListener(this);
		btnPreview.setOnTouchListener(this);

		chkContinuation.setOnClickListener(this);
	}

	/**
	 * Return the plan data to the calling activity.
	 */
	private void goBack() {

		// Clearing focus fires onFocusChange with hasFocus false, so the field being edited is
		// validated before the check below.
		if (focusedView != null) {
			focusedView.clearFocus();
		}

		// PPT, extra age and policy duty go into the model before the validity check, whatever its
		// outcome.
		planModel.setPpt(getPpt());
		planModel.setAgeExtra(getExtraAge());
		planModel.setPolicyDuty(getPolicyDuty());
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		BIMData data = new BIMData();

		// Packs only when the sum and the age are marked valid and neither the age nor the derived
		// sum is zero; otherwise a toast is shown and the activity stays open.
		if (planModel.isSAValidated() && planModel.isAgeValidated()
				&& getAge() != 0 && getSumAssured() != 0) {
			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());
			planModel.setGender(getGender());
			
			// When the CIR sum is under the configured minimum, the calculator is reset before
			// initBundle reads its premiums.
			if(getCIRSum() < defVal.getCIRMin()){
				premiumCalculator.resetPremiumCalculator();
			}
			initBundle(data);

			bundle.putSerializable("bim", data);
			intent.putExtra("bundle", bundle);
			// The packed BIMData goes back under "bim" inside a "bundle" extra, and the activity
			// then closes.
			setResult(RESULT_CANCELED, intent);
			finish();
		} else {
			Toast.makeText(getApplicationContext(),
					"Some values are Invalid.Enter right values.",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * generate Preview of Plan.
	 */
	private void getPreview() {

		// Requests garbage collection before the heavy preview work; this is only a hint to the
		// runtime.
		System.gc();

		if (focusedView != null) {
			focusedView.clearFocus();
		}

		planModel.setPpt(getPpt());
		planModel.setAgeExtra(getExtraAge());
		planModel.setPolicyDuty(getPolicyDuty());
		// The spinner's mode and its installment fraction are set in the model before the
		// calculator is reset and read.
		setModeYears();
		planModel.setMode(getMode());
		
		premiumCalculator.resetPremiumCalc();

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		BIMData data = new BIMData();

		// Runs before the validity check so that medical_reqired is set before WSTask reads it.
		getMedicalReq();
		if (planModel.isSAValidated() && planModel.isAgeValidated()
				&& getAge() != 0 && getSumAssured() != 0) {
			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());
			planModel.setGender(getGender());
			initBundle(data);

			// Rebuilds the mode-wise list after initBundle has stored its own copy, leaving the
			// static modePremium fresh for WSTask.
			getModeWisePremium();

			// Static limit, shared by every BIMData.
			BIMData.setTaxLimit(45000);

			premiumData = new ArrayList<BIMData>();
			premiumData.add(data);

			// The task is attached before execute because onPreExecute uses the activity as the
			// dialog's context; it is stored so that onDestroy can detach it.
			WSTask task = new WSTask();
			task.attach(this);
			wsTask = task;

			task.execute();
		} else {
			Toast.makeText(getApplicationContext(),
					"Some values are Invalid.Enter right values.",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Initialize values for Plan.
	 * @param data the BIMData object.
	 */
	private void initBundle(BIMData data) {

		// Copies the form and calculator values into data, and it is the only place that fills a
		// BIMData here.
		data.setName(getName());
		data.setStrDate(getDate());
		data.setAge(getAge());
		data.setPlan(getPlan());
		data.setTerm(getTerm());
		data.setPpt(getPpt());
		data.setMode(getMode());
		// The derived sum is cast to int, so values above Integer.MAX_VALUE would wrap.
		data.setSumAssured((int) getSumAssured());
		data.setBasicPremium(premiumCalculator.getBasicPremium());
		// The rider premium stored is the rider premium plus the RWB premium, rounded to the
		// nearest whole number.
		data.setRiderPremium((int) Math.round(premiumCalculator
				.getRiderPremium()
				+ premiumCalculator.getPremiumRWB()));
		data.setTotalPremium(premiumCalculator.getTotalPremium());
		data.setSecondPremium(premiumCalculator.getSubYearPremium());

		data.setAdvPreContinuation(planModel.isAdvPreContinuation());
		data.setAdvPreYr(planModel.getAdvPreYear());
		data.setAdvPreCount(planModel.getAdvPreCount());

		data.setBonus(getBonus());
		data.setFab(getFAB());
		data.setStlmntYr(getStlmntYr());

		data.setSumDAB((int) planModel.getSumDAB());
		// IMC_820/IMC_821 read the DAB type; these plans have only the plain DAB rider.
		data.setDAB_TYPE("DAB");
		data.setSumTR((int) planModel.getSumTR());

		// Tax is static on BIMData, so it applies to every instance, not only to data.
		BIMData.setTax(getTax());

		data.setModeFactor(modeFactor);

		// Rider Rule
		data.setDabPremium((int) CustomMath.round(
				premiumCalculator.getPremiumDAB(), 0));
		data.setCirPremium((int) CustomMath.round(
				premiumCalculator.getPremiumCIR(), 0));
		data.setTrPremium((int) CustomMath.round(
				premiumCalculator.getPremiumTermRider(), 0));
		// Rider Rule

		getModeWisePremium();
		data.setModeWisePremium(modePremium);
	}

	/**
	 * get medical requirements according to Age, Sum And TR
	 */
	private void getMedicalReq() {
		// Builds the medical requirement text from the plan, the derived sum, the TR sum and the
		// age; the age is passed as both of the last two arguments.
		medical_reqired = medical_req.MedicalRequirements(plan,
				String.valueOf(getSumAssured()), String.valueOf(getTRSum()),
				String.valueOf(getAge()), String.valueOf(getAge()));
		// A result of zero or one character, for example an empty string, is replaced by "N/A".
		if (medical_reqired.length() <= 1) {
			medical_reqired = "N/A";
		}
	}

	/**
	 * initialize PPT spinner.
	 */
	private void initPPTSpinner() {
		// PPT choices come from defVal for the model's current state; the term handler sets the
		// term just before calling this method.
		defVal.setPpt();
		String[] strArr = defVal.getPpt();

		ArrayAdapter<String> adp = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, strArr);
		adp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPPT.setAdapter(adp);
	}

	/**
	 * initialize Term spinner.
	 */
	private void initTermSpinner() {
		// The model gets the mode before the term list is built. Setting a new adapter changes the
		// selection, which triggers the term handler in onItemSelected; so choosing an age leads
		// on to the PPT list, bonus and FAB.
		planModel.setMode(getMode());
		defVal.setTerms();
		String[] strArr = defVal.getTerms();

		ArrayAdapter<String> adp = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, strArr);
		adp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTerm.setAdapter(adp);
	}

	/**
	 * Set the mode factor and the mode i.e Yearly, Half Yearly etc.<br>
	 * initialize this value in PlanModel.
	 */
	private void setModeYears() {

		// Maps the selected mode name to an installment fraction and a factor, for example
		// "Quarterly" to 0.25 and 4. A name matching no branch keeps the previous values, which
		// are still pushed to the model.
		String modeName = spinnerMode.getSelectedItem().toString();
		if (modeName.equalsIgnoreCase("Yearly")) {
			years = 1;
			modeFactor = 1;
		} else if (modeName.equalsIgnoreCase("Half Yearly")) {
			years = 1d / 2;
			modeFactor = 2;
		} else if (modeName.equalsIgnoreCase("Quarterly")) {
			years = 1d / 4;
			modeFactor = 4;
		} else if (modeName.equalsIgnoreCase("Monthly")) {
			years = 1d / 12;
			modeFactor = 12;
		} else if (modeName.equalsIgnoreCase("Monthly ECS")) {
			years = 1d / 12;
			modeFactor = 12;
		} else if (modeName.equalsIgnoreCase("SSS")) {
			years = 1d / 12;
			modeFactor = 12;
		}
		planModel.setModeYears(years);
	}

	/**
	 * enable or disable age spinner according to the input.
	 * @param bundle the plan data bundle.
	 */
	private void enableDisabeAge(Bundle bundle) {

		// When a plan has already been added, the age and name come from the caller and are
		// locked; any failure while applying them is logged and ignored.
		boolean isPlanAdded = bundle.getBoolean("PLAN_ADDED");
		if (isPlanAdded) {
			try {
				int reqAge = bundle.getInt("AGE");
				int pos = ((ArrayAdapter) spinnerAge.getAdapter())
						.getPosition(String.valueOf(reqAge));
				spinnerAge.setSelection(pos);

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
	 * enable or diable button according to the Input view.
	 * @param bundle the plan data bundle.
	 */
	private void enableDisableButton(Bundle bundle) {
		// In plan-specific mode the Preview button and the tax row are shown instead of Get Plan;
		// otherwise the layout's defaults stay.
		if (bundle.getBoolean("PLAN_SPECIFIC")) {
			btnGetPlan.setVisibility(View.GONE);
			btnPreview.setVisibility(View.VISIBLE);
			linLayoutTax.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * CIR sum enable or disable by applying Business Rules.
	 * @param c the boolean to enable or disable CIR.
	 */
	private void enableDisableCIR(boolean c) {

		// Enabled, focusable and focusable-in-touch are set together, so a disabled field cannot
		// take focus by keyboard or by touch.
		txtSumCIR.setEnabled(c);
		txtSumCIR.setFocusable(c);
		txtSumCIR.setFocusableInTouchMode(c);

	}

	/**
	 * TR enable or disable by applying Business Rule.
	 * @param t the boolean to enable or disable TR.
	 */
	private void enableDisableTR(boolean t) {
		txtSumTR.setEnabled(t);
		txtSumTR.setFocusable(t);
		txtSumTR.setFocusableInTouchMode(t);
	}

	/**
	 * DAB sum enable or disable by applying Business Rule.
	 * @param d the boolean to enable or disable DAB.
	 */
	private void enableDisableDAB(boolean d) {
		txtSumDAB.setEnabled(d);
		txtSumDAB.setFocusable(d);
		txtSumDAB.setFocusableInTouchMode(d);
		// The policy-duty spinner is enabled and disabled along with the DAB sum.
		spinnerPolicyDuty.setEnabled(d);
	}

	/**
	 * get current System date.
	 * @return String current date.
	 */
	public String getDate() {

		// Builds today's date as day/month/year, with the zero-based month shifted by one and no
		// zero padding; for example, the 5th of March gives "5/3/" followed by the year. BIMData
		// stores it as its date.
		Calendar c = GregorianCalendar.getInstance();
		return c.get(Calendar.DAY_OF_MONTH) + "/"
				+ (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR);

	}


	/**
	 * Apply validation rules for SumAssured.
	 */
	private void validateSumAssured() {

		// Validation is skipped when the sum matches the last accepted value or when no term has
		// been chosen yet.
		long sum = getSumAssured();

		if (oldSumAssured != sum && spinnerTerm.getSelectedItem() != null) {
			
			validator.validateSumAssured(sum);

			if (!planModel.isSAValidated()) {
				// Focus is requested through post, so it runs after the focus change in progress
				// and returns focus to the rejected field.
				txtSumAssured.post(new Runnable() {

					@Override
					public void run() {
						txtSumAssured.requestFocus();
					}
				});
			} else {
				if(getSumAssured() < defVal.getTRMin()){
					enableDisableTR(false);
				}

				// After a sum is accepted, the rider fields follow the model's enable flags, the
				// FAB column is chosen from the sum, and the rider flags are marked valid.
				enableDisableDAB(planModel.isEnableDAB());
				enableDisableTR(planModel.isEnableTR());
				enableDisableCIR(planModel.isEnableCIR());
				planModel.setFABColumn(sum);
				planModel.setDABValidated(true);
				planModel.setTRValidated(true);
				planModel.setCIRValidated(true);
				
				setFABValue();

				// The sum is recorded only on success, so a rejected value is checked again the
				// next time.
				oldSumAssured = sum;
			}
		
		} else {
			// An unchanged sum brings back the validated flag that the text watcher cleared, for
			// example after the same digits are retyped.
			if (oldSumAssured == sum) {
				planModel.setSAValidated(true);
			}
		}
	}

	/**
	 * initialize Bonus field.
	 */
	private void setBonusValue() {

		// The bonus is reset in defVal and read back, so it reflects the model's current term.
		defVal.resetBonus();
		int bonus = defVal.getBonus();
		txtBonus.setText(String.valueOf(bonus));
	}

	/**
	 * initialize FAB field.
	 */
	private void setFABValue() {

		// The FAB is reset and read back, so it follows the FAB column that the model last set.
		defVal.resetFab();
		int fab = defVal.getFab();
		txtFab.setText(String.valueOf(fab));

	}

	/**
	 * Apply validations rule to Age.
	 */
	private void validateAge(){

		// The validator sets the age flags and the rider enable flags in the model; the DAB, TR
		// and CIR fields are then enabled to match.
		validator.validateAge(getAge());

		enableDisableDAB(planModel.isEnableDAB());
		boolean y = planModel.isDABValidated();
		planModel.setDABValidated(y);

		boolean t = planModel.isTRValidated();
		enableDisableTR(planModel.isEnableTR());
		planModel.setTRValidated(t);

		boolean c = planModel.isCIRValidated();
		enableDisableCIR(planModel.isEnableCIR());
		planModel.setCIRValidated(c);
		
	}

	/**
	 * Apply validations rule to CIR.
	 */
	private void validateCIR() {

		long cir = getCIRSum();
		validator.validateCIR(cir);

		// A rejected CIR sum sends focus back to its field; an accepted one is recorded in
		// oldSumCIR.
		if (!planModel.isCIRValidated()) {
			txtSumCIR.post(new Runnable() {

				@Override
				public void run() {
					txtSumCIR.requestFocus();
				}
			});
		} else {
			if (oldSumCIR != cir) {
				if (planModel.isCIRValidated()) {
					
					oldSumCIR = cir;
				}
			}
		}


		// The PWB option needs a CIR sum, so a zero CIR sets that spinner back to its first item.
		if (cir == 0) {
			spinnerPWB.setSelection(0);
		}
	}

	/**
	 * Apply validations rule to DAB.
	 */
	private void validateDAB() {

		long dab = getDABSum();
		validator.validateDAB(dab);

		// A rejected DAB sum sends focus back to its field; oldSumDab changes only when the sum is
		// accepted.
		if (!planModel.isDABValidated()) {
			txtSumDAB.post(new Runnable() {

				@Override
				public void run() {
					txtSumDAB.requestFocus();
				}
			});
		} else {
			if (oldSumDab != dab) {
				if (planModel.isDABValidated()) {
					oldSumDab = dab;
				}
			}
		}
	}

	/**
	 * Apply validations rule to TR.
	 */
	private void validateTR() {

		long tr = getTRSum();
		validator.validateTR(tr);

		// A rejected TR sum sends focus back to its field; oldSumTR changes only when the sum is
		// accepted.
		if (!planModel.isTRValidated()) {
			txtSumTR.post(new Runnable() {

				@Override
				public void run() {
					txtSumTR.requestFocus();
				}
			});
		} else {
			if (oldSumTR != tr) {
				if (planModel.isTRValidated()) {
					oldSumTR = tr;
				}
			}
		}
	}

	// getters

	public int getPlan() {
		return plan;
	}

	public String getMode() {
		return spinnerMode.getSelectedItem().toString();
	}

	private String getGender() {

		return spinnerCirGender.getSelectedItem().toString();

	}
	
	/**
	 * Empty or non-numeric text counts as 0; the field starts at 30.
	 */
	public int getTax(){
		int tax = 0;
		try {
			tax = Integer.parseInt(etTax.getText().toString());
		} catch (NumberFormatException e) {
		}
		return tax;
	}
	
	/**
	 * Returns the age of the customer.
	 * @return age.
	 */
	public int getAge() {
		// Safe to parse because every item of the age adapter comes from arrAge, which holds only
		// numbers.
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}

	public String getExtraAge() {
		return spinnerAgeExtra.getSelectedItem().toString();
	}

	private String getName() {
		return (txtName.getText() != null) ? txtName.getText().toString() : "";
	}

	private int getBonus() {

		int bonus = 0;
		try {
			// Empty or non-numeric bonus text counts as 0, and the same holds for FAB and the
			// rider sums below.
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

	// setters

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

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// "Plan details" opens PlanDetailActivity with the plan number; Home acts as Back. Both
		// then fall through to the superclass.
		switch (item.getItemId()) {
		case R.id.plan_details:
			Intent intent = new Intent(getBaseContext(),
					PlanDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("plan", String.valueOf(plan));
			intent.putExtras(bundle);
			startActivity(intent);
			break;

		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			onBackPressed();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {

		// Both action buttons first check the typed date of birth against the plan's age range.
		// When the sum has not been accepted yet, they derive it from the current option before
		// going on.
		if (v.getId() == btnGetPlan.getId()) {

			if (Utilities.isDateValidate(plan, getDateOfBirth(),
					minAge, maxAge)) {

				if (planModel.isSAValidated()) {
					goBack();
				} else {
					CalculateSumAssured();
					goBack();
				}
			} else {
				Toast.makeText(
						getApplicationContext(),
						"Please select age between " + String.valueOf(minAge)
								+ " to " + String.valueOf(maxAge),
						Toast.LENGTH_SHORT).show();
			}

		} else if (v.getId() == img_info.getId()) {
			Intent intent = new Intent(getBaseContext(), PlanInfoDetails.class);
			Bundle bundle = new Bundle();
			bundle.putString("plan", String.valueOf(plan));
			intent.putExtras(bundle);

			startActivity(intent);

		} else if (v.getId() == btnPreview.getId()) {
			if (Utilities.isDateValidate(plan, getDateOfBirth(),
					minAge, maxAge)) {

				if (planModel.isSAValidated()) {
					
					getPreview();
				} else {
					CalculateSumAssured();
					getPreview();
				}
			} else {
				Toast.makeText(
						getApplicationContext(),
						"Please select age between " + String.valueOf(minAge)
								+ " to " + String.valueOf(maxAge),
						Toast.LENGTH_SHORT).show();
			}

		} else if (v.getId() == dateBtn.getId()) {
			// Opens the dialog that onCreateDialog builds for this id.
			showDialog(DATE_DIALOG_ID);
		}

	}

	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			// The picked month is zero-based, so the test is month < 9: month 8 (September) shows
			// as "09", and month 9 shows as "10". The date is written as dd/MM/yyyy and the age is
			// then derived from it.
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;

			String yr = String.valueOf(year);
			String m = String.valueOf(month + 1);
			String dy = String.valueOf(day);

			if (month < 9) {
				m = "0" + m;
			}

			if (day < 10) {
				dy = "0" + dy;
			}

			txtDate.setText(dy + "/" + m + "/" + yr);

			getProperAge();
		}
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Text turns red on press and black on release; returning false leaves click handling to
		// onClick.
		if (v.getId() == btnGetPlan.getId()) {
			if (event.getAction() == MotionEvent.ACTION_DOWN){
				btnGetPlan.setTextColor(Color.RED);
			} else if (event.getAction() == MotionEvent.ACTION_UP)
				btnGetPlan.setTextColor(Color.BLACK);
		} else if (v.getId() == btnPreview.getId()) {
			if (event.getAction() == MotionEvent.ACTION_DOWN){
				btnPreview.setTextColor(Color.RED);
			} else if (event.getAction() == MotionEvent.ACTION_UP)
				btnPreview.setTextColor(Color.BLACK);
		} 
		return false;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		// The mode goes into the model on every selection, and the installment fraction is
		// recomputed only when the mode differs from oldMode and a term exists.
		if (parent.getId() == spinnerMode.getId()) {
			mode = getMode();
			planModel.setMode(mode);

			if (oldMode != mode && spinnerTerm.getSelectedItem() != null) {

				setModeYears();

				oldMode = mode;
			}

		} else if (parent.getId() == spinnerTerm.getId()) {
			// Term changes rebuild the PPT choices, bonus and FAB, which depend on the term. A
			// rider that does not apply is set to "0" and disabled; because the watcher ignores
			// exactly "0", its validated flag stays as it is.
			term = getTerm();
			planModel.setTerm(term);
			initPPTSpinner();
			setBonusValue();
			setFABValue();
			
			if(validator.isTRApplicable()){
				enableDisableTR(true);
				txtSumAssured.clearFocus();
			}else{
				txtSumTR.setText("0");
				enableDisableTR(false);
			}

			if(validator.isCIRApplicable()){
				enableDisableCIR(true);
			}else{
				txtSumCIR.setText("0");
				enableDisableCIR(false);
			}

			if (oldTerm != term) {
				oldTerm = term;
			}

		} else if (parent.getId() == spinnerPWB.getId()) {

			// PWB "YES" is accepted only when a CIR sum exists; otherwise the spinner is set back
			// to its first item and the flag stays false.
			boolean y = false;
			if (spinnerPWB.getSelectedItem().toString().equalsIgnoreCase("YES")) {
				
				if (getCIRSum() == 0) {
					spinnerPWB.setSelection(0);
				} else {
					y = true;
				}
			}

			planModel.setChkPWBSelected(y);

		} else if (parent.getId() == spinnerAge.getId()) {

			// The age goes to the model and is validated, and then the term list is rebuilt for
			// it.
			planModel.setAge(getAge());
			validateAge();
			initTermSpinner();

		} else if (parent.getId() == spinnerSumOption.getId()) {
			setSumOption();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		if (v.getId() == txtSumAssured.getId()) {

			// Leaving the sum field derives and validates the sum, but only once the age has been
			// accepted.
			if (!hasFocus) {
				if(planModel.isAgeValidated()){
					CalculateSumAssured();
				}
				
			} else if(hasFocus) {
				focusedView = txtSumAssured;
			}

		} else if (v.getId() == txtSumDAB.getId()) {
			if (!hasFocus) {
				validateDAB();
			} else if (hasFocus) {

				// On focus, a validated rider field is refilled from the model. The refill fires
				// the watcher, which clears the flag unless the text is "0", and leaving the field
				// validates it again.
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
					planModel.setCIRValidated(true);
				}

				focusedView = txtSumCIR;
			}
		}

	}

	// Sum Option
	
	private String getSumOptionValue(){
		return spinnerSumOption.getSelectedItem().toString();
	}
	
	private void setSumOption(){
		
		// The heading follows the option text (sum, premium or maturity). Clearing the field fires
		// the watcher, which sets the sum to Long.MIN_VALUE; the sum is then set to 0.
		if(getSumOptionValue().contains("Sum")){
			sumHead_tv.setText(getResources().getString(R.string.sum_assured));
		} else if(getSumOptionValue().contains("Premium")){
			sumHead_tv.setText(getResources().getString(R.string.premium));
		} else if(getSumOptionValue().contains("Maturity")){
			sumHead_tv.setText(getResources().getString(R.string.maturity_amnt));
		}
		txtSumAssured.setText("");
		setSumAssured(0);
	}
	
	/**
	 * Returns the derived sum, not the typed text.
	 */
	private long getSumAssured() {
		return sumAssured;
	}

	private long getEnteredSum() {
		
		long enteredSA = 0;
		try {
			enteredSA = Long.parseLong(txtSumAssured.getText().toString());
		} catch (Exception e) {

		}
		return enteredSA;
	}

	/**
	 * Calculate sum Assured
	 */
	private void CalculateSumAssured() {
		
		// Under "Sum" the typed value is the sum. Under "Premium" the typed installment is made
		// yearly: a monthly 1000 becomes 12000, and "All" is treated as yearly. Under "Maturity"
		// the sum comes from the maturity amount, term, bonus and FAB. A result at or below the
		// minimum sum is raised to the minimum.
		if(getSumOptionValue().contains("Sum")){
			setSumAssured(getEnteredSum());
			validateSumAssured();
		}else if(getSumOptionValue().contains("Premium")){
			
			if(getMode().equalsIgnoreCase("All")){
				setModeYears("Yearly");
				planModel.setMode("Yearly");
			}else{
				setModeYears(getMode());
				planModel.setMode(getMode());
			}
			
			planModel.setPpt(getPpt());
			planModel.setEntered_sum(getEnteredSum() * modeFactor);
			Long reverseSum = premiumCalculator.calculateReverseSum();
			setSumAssured(reverseSum <= defVal.getSumAssuredMin() ? defVal.getSumAssuredMin() : reverseSum);
			validateSumAssured();
			
		} else if (getSumOptionValue().contains("Maturity")) {
			
			long sum = maturity.getSumFromMaturity(plan, getEnteredSum(), getTerm(), getBonus(), getFAB());
			setSumAssured(sum <= defVal.getSumAssuredMin() ? defVal.getSumAssuredMin() : sum);
			validateSumAssured();
		} 
		
		// The FAB column and value are refreshed from the final sum, whichever option was used.
		planModel.setFABColumn(getSumAssured());
		setFABValue();
	}
	
	private void setSumAssured(long sumAssured) {
		this.sumAssured = sumAssured;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returning false leaves the editor action to the default handling.
		return false;
	}
	
	// Asynchronous Task

	public static class WSTask extends AsyncTask<Void, Integer, Void> {

		/**
		 * A static nested task holds the activity only through attach, and detach drops it, so the
		 * task keeps no hidden reference to the activity.
		 */
		private Mb_820 activity = null;
		private String exception = null;
		private Intent intent = null;
		private boolean isFinished;

		public void attach(Mb_820 activity) {
			this.activity = activity;
		}

		public void detach() {
			activity = null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Needs an attached activity, because the dialog uses it as its context.
			myPd_ring = ProgressDialog.show(activity, "Please wait",
					"Calculation in Process....", true);

			myPd_ring.setCancelable(true);
			myPd_ring.setInverseBackgroundForced(true);
		}

		@Override
		protected Void doInBackground(Void... params) {

			// A local copy keeps one reference for the whole run, even if detach is called
			// meanwhile.
			final Mb_820 activity = this.activity;
			if (activity == null) {
				return null;
			}
			intent = new Intent(activity, IdeaMixActivity.class);
			// Runs the calculation off the main thread; the result is an error message, or null
			// when the calculation succeeded.
			exception = calculatePreviewData(activity, intent);

			Bundle b = new Bundle();
			b.putStringArrayList("planlist", myPlanArray);
			b.putStringArrayList("planNolist", myPlanNoArray);
			b.putStringArrayList("modePrem", modePremium);
			b.putString("medical", medical_reqired);
			b.putString("agntCpy", "true");

			// The intent carries the summary rows, the plan lists, the mode premiums and the
			// medical text for IdeaMixActivity.
			intent.putExtra("plansDetails", activity.getTotalPlanDetails());
			intent.putExtra("bundle", b);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// The task is marked finished even when it has been detached, and then it returns
			// before touching any UI.
			this.isFinished = true;
			if (activity == null) {
				return;
			}
			myPd_ring.dismiss();

			// An error message shows an alert; otherwise the prepared IdeaMixActivity is started.
			if (exception != null) {
				CustomAlert.getAlert(exception, activity);
			} else {
				activity.startActivity(intent);
			}
		}

		public boolean isFinished() {
			return this.isFinished;
		}

		public void setFinished() {
			this.isFinished = true;
		}
	}

	private static String calculatePreviewData(Mb_820 activity, Intent intent2) {

		// An empty premium list returns a message; a non-empty one builds the model from the first
		// entry's name and age.
		if (!activity.getPremiumData().isEmpty()) {
			Bundle b = new Bundle();

			norvorix.IdeaMixModel ideaMixModel = new norvorix.IdeaMixModel(
					activity.getPremiumData().get(0).getName(), activity
							.getPremiumData().get(0).getAge());

			String dbPath ="/data/data/"+activity.getPackageName()+"/databases/";

			calculator = new IdeaMixCalculator(activity.getApplicationContext(),
					dbPath, activity.getPremiumData(), ideaMixModel);

			// A positive result counts as success: the model is serialized under "model" in a
			// "bun" extra, and null is returned.
			int val = calculator.calculateSpecificPlan();

			if (val > 0) {

				b.putSerializable("model", ideaMixModel);
				intent2.putExtra("bun", b);

			} else {
				return "Please Correct your Values.";
			}
		} else {
			return "Please Fill Full Details for Plan Presentation!";
		}
		return null;
	}

	// Getters and Setters

	public ArrayList<BIMData> getPremiumData() {
		return premiumData;
	}
	
	private ArrayList<String[]> getTotalPlanDetails() {
		ArrayList<String[]> planList = new ArrayList<String[]>();

		try {
			// Adds one row of 13 strings for each entry marked for preview: the index counted from
			// 1, date, age, plan, "term/ppt" (for example "20/15"), mode, sum, basic, rider and
			// total premiums, DAB, TR and second-year premium. Any exception ends the loop with
			// the rows built so far.
			for (int i = 0; i < premiumData.size(); i++) {
				if (premiumData.get(i).isPreviewSelected()) {
					String[] arr = new String[] {
							String.valueOf(i + 1),
							String.valueOf(premiumData.get(i).getStrDate()),
							String.valueOf(premiumData.get(i).getAge()),
							String.valueOf(premiumData.get(i).getPlan()),
							String.valueOf(premiumData.get(i).getTerm()) + "/"
									+ String.valueOf(premiumData.get(i).getPpt()),
							String.valueOf(premiumData.get(i).getMode()),
							String.valueOf(premiumData.get(i).getSumAssured()),
							String.valueOf(premiumData.get(i)
									.getBasicPremium()),
							String.valueOf(premiumData.get(i)
									.getRiderPremium()),
							String.valueOf(premiumData.get(i)
									.getTotalPremium()),
							String.valueOf(premiumData.get(i).getSumDAB()),
							String.valueOf(premiumData.get(i).getSumTR()),
							String.valueOf(premiumData.get(i)
									.getSecondPremium()) };

					planList.add(arr);
				}
			}
		} catch (Exception ex) {

		}
		return planList;

	}

	private String getDateOfBirth() {
		return txtDate.getText().toString();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The date picker opens on today's date; any other id yields null.
		switch (id) {
		case DATE_DIALOG_ID:
			// open datepicker dialog.
			// set date picker for current date
			// add pickerListener listner to date picker
			Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			return new DatePickerDialog(this,
					datePickerListener, year, month, day);
		}
		return null;
	}

	private void getProperAge() {
		// Derives the age from the typed date for this plan and shows a toast when it falls
		// outside minAge to maxAge. Selecting the matching spinner item triggers the age handler
		// in onItemSelected.
		String age = dateCalc.getCurrentAge(plan, getDateOfBirth());

		if (Integer.parseInt(age) < minAge
				|| Integer.parseInt(age) > maxAge) {
			Toast.makeText(
					getApplicationContext(),
					"Please select age between " + String.valueOf(minAge)
							+ " to " + String.valueOf(maxAge),
					Toast.LENGTH_SHORT).show();
		}

		spinnerPos = adapterAge.getPosition(age);

		spinnerAge.setSelection(spinnerPos);

	}

	private void getModeWisePremium() {
		// Starts a fresh list and a reset calculator; getpremium then appends one entry per mode.
		modePremium = new ArrayList<String>();
		premiumCalculator.resetPremiumCalc();
		getpremium();
	}

	public void getpremium() {

		// For each mode in turn, the total premium is read with the first service-tax rate added,
		// and the calculator is reset so that the next mode starts clean.
		yearly_pre = getPremiumByMode("Yearly");
		modePremium.add(Utilities.getPremiumWithST(yearly_pre,
				defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();

		halfyearly_pre = getPremiumByMode("Half Yearly");
		modePremium.add(Utilities.getPremiumWithST(halfyearly_pre,
				defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();

		quarterly_pre = getPremiumByMode("Quarterly");
		modePremium.add(Utilities.getPremiumWithST(quarterly_pre,
				defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();

		monthly_pre = getPremiumByMode("Monthly");
		modePremium.add(Utilities.getPremiumWithST(monthly_pre,
				defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();

		sss_pre = getPremiumByMode("Monthly ECS");
		modePremium.add(Utilities.getPremiumWithST(sss_pre,
				defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();

		sss_pre = getPremiumByMode("SSS");
		modePremium.add(Utilities.getPremiumWithST(sss_pre,
				defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();

	}

	private int getPremiumByMode(String mode) {

		// Sets the model's mode, then recomputes the installment fraction only when the mode
		// differs from oldMode. The mode is left set, so the caller must restore it if needed.
		planModel.setMode(mode);
		if (oldMode != mode) {
			setModeYears(mode);
			oldMode = mode;
		}

		return premiumCalculator.getTotalPremium();

	}

	/**
	 * Set mode and Mode wise date
	 * 
	 * @param modeName
	 */
	private void setModeYears(String modeName) {

		// Same mapping as setModeYears() but for a given name; for example, "Half Yearly" gives
		// 0.5 and factor 2. Both versions must be changed together.
		if (modeName.equalsIgnoreCase("Yearly")) {
			years = 1;
			modeFactor = 1;
		} else if (modeName.equalsIgnoreCase("Half Yearly")) {
			years = 1d / 2;
			modeFactor = 2;
		} else if (modeName.equalsIgnoreCase("Quarterly")) {
			years = 1d / 4;
			modeFactor = 4;
		} else if (modeName.equalsIgnoreCase("Monthly")) {
			years = 1d / 12;
			modeFactor = 12;
		} else if (modeName.equalsIgnoreCase("Monthly ECS")) {
			years = 1d / 12;
			modeFactor = 12;
		} else if (modeName.equalsIgnoreCase("SSS")) {
			years = 1d / 12;
			modeFactor = 12;
		}
		planModel.setModeYears(years);

	}

	// My Text watcher

	class MyTextWatcher implements TextWatcher {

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

			// Any edit of the sum text marks the sum invalid and sets the derived sum back to
			// Long.MIN_VALUE until it is derived again.
			if (view.getId() == txtSumAssured.getId()) {

				planModel.setSAValidated(false);

				sumAssured = Long.MIN_VALUE;
				isSumInitlized = true;

				if (getSumAssured() >= defVal
						.getSumAssuredMin()) {
					validateSumAssured();
				}

			} else if (view.getId() == txtSumDAB.getId()) {

				// The rider flags are cleared unless the text is exactly "0", so the programmatic
				// "0" set by the term handler keeps the flag.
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

}
