/*
 * Collects the inputs for plan 848 on one form, validates them, and turns them into premium
 * figures. Those figures either go back to the calling activity or on to a preview screen. The
 * Activity, its PlanValidator, PremiumCalculator and DefaultValues share one PlanModel built in
 * onCreate: the validator writes validation and enable flags into it, and the other objects read
 * the age, term, ppt, mode and sums stored there. Spinner selections cascade from age to term to
 * ppt, each refilling the next spinner's choices, and focus loss on a sum box runs that box's
 * validation. Back packs a BIMData into the result, while Preview puts one into premiumData and
 * runs WSTask to build the preview intent off the UI thread.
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
import android.widget.TableLayout;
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
import java.util.List;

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
 * One handler per listener interface serves every registered view and dispatches on the view id. A
 * new control therefore needs both a registration in addListeners and a branch in the matching
 * handler.
 */
public class Mb_848 extends Activity implements View.OnFocusChangeListener,
		AdapterView.OnItemSelectedListener, View.OnTouchListener, View.OnClickListener,
		TextView.OnEditorActionListener {

	private int plan, term, ppt, spinnerPos;
	/**
	 * Long.MIN_VALUE marks a sum not yet derived. The sum-assured text watcher puts it back on
	 * every edit, and CalculateSumAssured replaces it with the entered, reverse-calculated or
	 * maturity-derived amount.
	 */
	private long sumAssured = Long.MIN_VALUE;
	/**
	 * Holds the last sum that passed validateSumAssured. When a newly derived sum equals it,
	 * validation is skipped and the sum is simply marked valid again.
	 */
	private long oldSumAssured = -1;
	/**
	 * Per-mode totals written by getpremium as it cycles through the modes. sss_pre is assigned
	 * for both Monthly ECS and SSS, so it ends up holding the SSS figure.
	 */
	private int oldTerm = -1,yearly_pre=0,halfyearly_pre=0,quarterly_pre=0,monthly_pre=0,sss_pre=0;
	/**
	 * years is the fraction of a year that one instalment covers, and modeFactor is the number of
	 * instalments a year. The setModeYears overloads always set both together; for example,
	 * Quarterly gives 0.25 and 4.
	 */
	private double years = 1.0;
	private long oldSumDab = -1, oldSumTR = -1, oldSumCIR = -1;
	private int minAge, maxAge,modeFactor = 1;
	/**
	 * oldMode is the last mode applied through setModeYears. onItemSelected and getPremiumByMode
	 * compare it with !=, which tests String identity rather than the text.
	 */
	private String mode = "", oldMode = "";
	/**
	 * Static so the static WSTask can read it; getMedicalReq fills it before the task starts.
	 */
	private static String medical_reqired;
	private String[] arrAge;
	private LinearLayout linLayoutTax,ad_db_ll,policyDuty_ll;
	private Button btnBack, btnPreview;
	private EditText txtName, txtBonus, txtFab, txtDate, txtSumDAB, txtSumTR,loyality_et,
			txtSumCIR, txtSumAssured, etTax;
	private TableLayout bonus_tl,loyality_tbl;
	private TextView pwbHead_tv, plan_tv, sumHead_tv, genderHead_tv,Loyality_txt,dab_txtV;
	private Spinner spinnerAge, spinnerProAge, spinnerAgeExtra, spinnerTerm,spinnerPreCount,
	spinnerPPT, spinnerMode, spinnerPWB, spinnerCirGender,spinnerAPYear,
			spinnerStlmnt, spinnerSumOption,spinnerPolicyDuty,rider_option_spinner;
	private DefaultValues defVal;
	private TextView pro_age_tv;
	private ImageView img_info;
	private ArrayAdapter<String> adapterAge;
	/**
	 * Static single-entry lists holding the plan label and plan number, which WSTask puts into the
	 * preview bundle.
	 */
	private static ArrayList<String> myPlanArray, myPlanNoArray;
	private GetMaturity maturity;

	private CheckBox chkContinuation;
	private PremiumCalculator premiumCalculator;
	protected boolean isSumInitlized;
	private MedicalReq medical_req;
	private DateCalc dateCalc;
	private PlanModel planModel;
	/**
	 * Static because WSTask is a static nested class; the task shows the dialog in onPreExecute
	 * and dismisses it in onPostExecute.
	 */
	private static ProgressDialog myPd_ring;
	private ImageButton dateBtn;
	private PlanValidator validator;
	private View focusedView;

	/**
	 * Id passed to showDialog and matched in onCreateDialog to build the date picker.
	 */
	static final int DATE_DIALOG_ID = 0;
	private int year;
	private int month;
	private int day;

	/**
	 * Six formatted premiums, one per mode, in getpremium's order. The list is rebuilt on each
	 * getModeWisePremium call and read by WSTask.
	 */
	private static ArrayList<String> modePremium;
	private static IdeaMixCalculator calculator;
	private Bundle bundle;
	/**
	 * Holds the single BIMData built by getPreview. calculatePreviewData and getTotalPlanDetails
	 * read it from the background task.
	 */
	private ArrayList<BIMData> premiumData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form);
		// Reads the Bundle extra "bundle" from the launching intent. enableDisabeAge and
		// enableDisableButton later read its PLAN_ADDED, AGE, NAME and PLAN_SPECIFIC keys.
		bundle = getIntent().getBundleExtra("bundle");

		plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
		plan_tv.setText("848 (Bima Shree)");
		plan = 848;
		myPlanArray = new ArrayList<String>();
		myPlanNoArray = new ArrayList<String>();
		myPlanArray.add("848 (Bima Shree)");
		myPlanNoArray.add("848");

		// The rate and rider tables named below are read from the app's private databases folder.
		String dbPath = "/data/data/" + this.getPackageName() + "/databases/";
		// planModel is built first because defVal, validator and premiumCalculator all take it.
		// Every later setter call on planModel is therefore seen by all three.
		planModel = new PlanModel("RATES_848", "CIR_847", "TR_847",
	                              "CRITICAL_PWB", "SLRIDERMAS", "PLANS",
	                              "REBATE", dbPath, plan);
		defVal = new ValuesPlan_14(getApplicationContext(), dbPath, planModel);
		validator = new PlanValidator(getApplicationContext(), planModel,
				defVal);
		premiumCalculator = new PremiumCalculator(getApplicationContext(),
				defVal, planModel, validator);
		dateCalc = new DateCalc();
		medical_req = new MedicalReq();

		maturity = new GetMaturity(getApplicationContext(), dbPath);


		// initArrays must run before initFields, whose age adapter wraps arrAge. Listeners are
		// added last so that every view they touch has already been looked up.
		initArrays();
		initFields();
		addListeners();

		enableDisabeAge(bundle);
		enableDisableButton(bundle);
	}

	/**
	 * Builds the age choices from the plan's limits, inclusive at both ends. Limits of 18 and 20
	 * give {"18", "19", "20"}, an array of 20 - 18 + 1 = 3 entries.
	 */
	private void initArrays() {
		minAge = defVal.getAgeMin();
		maxAge = defVal.getAgeMax();

		arrAge = new String[maxAge - minAge + 1];

		for (int age = minAge, i = 0; age <= maxAge; age++, i++) {
			arrAge[i] = String.valueOf(age);
		}
	}

	/**
	 * Looks up every view and sets the form's starting values: tax 30, loyalty addition 390, bonus
	 * and FAB 0, the PWB and gender controls shown, and the bonus table hidden. The term and PPT
	 * spinners get no adapter here; the age and term selections fill them later.
	 */
	private void initFields() {


		img_info = (ImageView) findViewById(R.id.info_imageView);
		chkContinuation = (CheckBox) findViewById(R.id.conti_cb);
		spinnerAge = (Spinner) findViewById(R.id.age_spinner);
		spinnerAgeExtra = (Spinner) findViewById(R.id.age_ex_spinner);
		spinnerProAge = (Spinner) findViewById(R.id.pro_age_spinner);
		spinnerTerm = (Spinner) findViewById(R.id.term_spinner);
		spinnerPPT = (Spinner) findViewById(R.id.ppt_spinner);
		spinnerPreCount=(Spinner) findViewById(R.id.nop_spin);
		spinnerMode = (Spinner) findViewById(R.id.mode_spinner);
		spinnerAPYear=(Spinner) findViewById(R.id.year_spin);
		spinnerPWB = (Spinner) findViewById(R.id.pwb_cir_spinner);
		spinnerPWB.setVisibility(View.VISIBLE);
		spinnerCirGender=(Spinner)findViewById(R.id.cir_gender_spinner);
		spinnerCirGender.setVisibility(View.VISIBLE);
		dab_txtV=(TextView) findViewById(R.id.dab_txtV);
		
		pro_age_tv = (TextView) findViewById(R.id.pro_age_txtV);
		pro_age_tv.setVisibility(View.VISIBLE);
		pwbHead_tv = (TextView) findViewById(R.id.pwb_txtV);
		pwbHead_tv.setText("PWB");
		pwbHead_tv.setVisibility(View.VISIBLE);
		linLayoutTax = (LinearLayout) findViewById(R.id.tax_ll);

		etTax = (EditText) findViewById(R.id.tax_edit_text);
		etTax.setText(String.valueOf(30));
		genderHead_tv=(TextView)findViewById(R.id.gender_txtV);
		genderHead_tv.setText(getString(R.string.gender));
		genderHead_tv.setVisibility(View.VISIBLE);
		Loyality_txt=(TextView)findViewById(R.id.Loyality_txt);
		Loyality_txt.setText("Loyality Addition");
		spinnerStlmnt = (Spinner) findViewById(R.id.stlmnt_spinner);

		spinnerSumOption = (Spinner) findViewById(R.id.sumOption_spinner);
		spinnerPolicyDuty=(Spinner) findViewById(R.id.policyDuty_spinner);
		spinnerPolicyDuty.setEnabled(false);
		ad_db_ll=(LinearLayout)findViewById(R.id.ad_db_ll);
		ad_db_ll.setVisibility(View.VISIBLE);
		policyDuty_ll=(LinearLayout)findViewById(R.id.policyDuty_ll);
		policyDuty_ll.setVisibility(View.VISIBLE);
		loyality_et=(EditText)findViewById(R.id.Loyality_etxt);
		loyality_et.setTextColor(Color.BLACK);
		loyality_et.setText("390");
		loyality_tbl=(TableLayout)findViewById(R.id.loyality_tbl);
		loyality_tbl.setVisibility(View.VISIBLE);
		bonus_tl=(TableLayout)findViewById(R.id.bonus_tl);
		bonus_tl.setVisibility(View.GONE);
		sumHead_tv = (TextView) findViewById(R.id.sum_txtv);
		rider_option_spinner=(Spinner)findViewById(R.id.rider_option_spinner);

		// Kept as a field because getProperAge and enableDisabeAge look up an age's position in
		// it.
		adapterAge = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrAge);
		adapterAge
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		ArrayAdapter<String> adapterMode = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item,
				defVal.getPlanModes());
		adapterMode
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerAge.setAdapter(adapterAge);
		spinnerMode.setAdapter(adapterMode);
		addItemsOnProAgeSpinner(spinnerProAge);
		spinnerProAge.setVisibility(View.VISIBLE);


		txtName = (EditText) findViewById(R.id.name_etxt);
		txtSumAssured = (EditText) findViewById(R.id.sum_etxt);
		txtDate = (EditText) findViewById(R.id.dob_eTxt);
		dateBtn = (ImageButton) findViewById(R.id.datePic);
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

		// Because the checkbox cannot take focus in touch mode, tapping it leaves focus where it
		// is. A sum box therefore does not lose focus and start its validation.
		chkContinuation.setFocusable(false);
		chkContinuation.setFocusableInTouchMode(false);

		btnBack = (Button) findViewById(R.id.button1);
		btnPreview = (Button) findViewById(R.id.preview_btn);
	}

	/**
	 * Text watchers clear a box's validated flag on each edit, focus loss runs the matching
	 * validation, and spinner selections go to onItemSelected. The age-extra, policy-duty and
	 * CIR-gender spinners get no listener and are read only when needed. The year, premium-count,
	 * proposer-age and settlement spinners are registered, but onItemSelected has no branch for
	 * them.
	 */
	private void addListeners() {

		txtSumAssured.addTextChangedListener(new MyTextWatcher(
				txtSumAssured));
		txtSumDAB.addTextChangedListener(new MyTextWatcher(txtSumDAB));
		txtSumTR.addTextChangedListener(new MyTextWatcher(txtSumTR));
		txtSumCIR.addTextChangedListener(new MyTextWatcher(txtSumCIR));

		spinnerTerm.setOnItemSelectedListener(this);
		spinnerPPT.setOnItemSelectedListener(this);
		spinnerMode.setOnItemSelectedListener(this);
		spinnerAPYear.setOnItemSelectedListener(this);
		spinnerPreCount.setOnItemSelectedListener(this);
		spinnerPWB.setOnItemSelectedListener(this);
		spinnerAge.setOnItemSelectedListener(this);
		spinnerSumOption.setOnItemSelectedListener(this);
		rider_option_spinner.setOnItemSelectedListener(this);

		spinnerProAge.setOnItemSelectedListener(this);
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

	/********************** UTILITIES ******************************/

	private void goBack() {

		// Clearing focus first makes the focused sum box run its onFocusChange validation, so the
		// flags checked below reflect what is in the box.
		if (focusedView != null) {
			focusedView.clearFocus();
		}
		planModel.setPpt(getPpt());
		planModel.setAgeExtra(getExtraAge());
		planModel.setPolicyDuty(getPolicyDuty());
		Intent intent = new Intent();
		// A new Bundle for the result, separate from the bundle field received in onCreate.
		Bundle bundle = new Bundle();

		BIMData bimData = new BIMData();
		// Proceeds only when the sum is validated, the age accepted and the sum non-zero.
		// Otherwise a toast is shown and the activity stays open.
		if (planModel.isSAValidated() && planModel.isAgeValidated()
				&& getSumAssured() != 0) {

			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());
			planModel.setGender(getGender());
			planModel.setTakenDABRider(getDabRiderOption());
			planModel.setTerm(getTerm());
			planModel.setPpt(getPpt());
			// When the CIR sum is under the plan's CIR minimum, the calculator is reset before
			// initBundle reads premiums from it.
			if(getCIRSum()<defVal.getCIRMin()){
				premiumCalculator.resetPremiumCalculator();
				}
			initBundle(bimData);

			bundle.putSerializable("bim", bimData);
			intent.putExtra("bundle", bundle);
			// The BIMData goes back under "bim" inside the "bundle" extra, with RESULT_CANCELED as
			// the result code.
			setResult(RESULT_CANCELED, intent);
			finish();
		} else {

			Toast.makeText(getApplicationContext(),
					"Some values are Invalid.Enter right values.",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Stores the mode, term, ppt, extra age and policy duty in planModel and computes the medical
	 * requirement text. A BIMData is built and WSTask started only when the sum, TR and CIR flags
	 * are all set. When any of those flags is false nothing is shown, and a zero sum gives a
	 * toast.
	 */
	private void getPreview() {
		System.gc();
		if (focusedView != null) {
			focusedView.clearFocus();
		}
		setModeYears();
		planModel.setMode(getMode());
		premiumCalculator.resetPremiumCalc();
		planModel.setTakenDABRider(getDabRiderOption());
		planModel.setTerm(getTerm());
		planModel.setPpt(getPpt());
		planModel.setAgeExtra(getExtraAge());
		planModel.setPolicyDuty(getPolicyDuty());
		getMedicalReq();
		BIMData bimData = new BIMData();
		if ((planModel.isSAValidated()) && (planModel.isTRValidated())
				&& (planModel.isCIRValidated())) {
			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());
			planModel.setGender(getGender());
			if (getSumAssured() != 0) {
				initBundle(bimData);
				// initBundle has already filled the mode-wise list. This call rebuilds
				// modePremium, the static list that WSTask sends on.
				getModeWisePremium();
				BIMData.setTaxLimit(45000);
				premiumData = new ArrayList<BIMData>();
				premiumData.add(bimData);
				// attach must come before execute, because onPreExecute shows the progress dialog
				// on the attached activity.
				final WSTask wsTask = new WSTask();
				wsTask.attach(this);
				wsTask.execute();
			} else {
				Toast.makeText(
						getApplicationContext(),
						"Sum Assured Value Should Not be Zero.",
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Runs on the WSTask background thread. It builds an IdeaMixModel from the name and age of the
	 * first premiumData entry and puts it under "bun" in the intent when calculateSpecificPlan
	 * returns a positive count. It returns null on success; otherwise it returns the message
	 * WSTask shows in an alert, with one message for an empty list and another for a result of
	 * zero or less.
	 */
	private static String calculatePreviewData(Mb_848 activity, Intent intent) {
		if (!activity.getPremiumData().isEmpty()) {
			Bundle bundle = new Bundle();
		IdeaMixModel model= new IdeaMixModel(activity.getPremiumData().get(0).getName(),
				activity.getPremiumData().get(0).getAge());
		String dbPath="/data/data/" + activity.getPackageName() + "/databases/";
		calculator = new IdeaMixCalculator(activity.getApplicationContext(),dbPath, activity.getPremiumData(),model);
		int values = calculator.calculateSpecificPlan();
		if (values > 0) {
			bundle.putSerializable("model",model);

			intent.putExtra("bun", bundle);
		}else{
			return "Please Correct your Values.";
		}
		}else
			return "Please Fill Full Details for Plan Presentation!";

		return null;
	}

	/**
	 * Copies the form into bimData and reads the premium figures from premiumCalculator. The age
	 * is stored as both age and child age, and the second premium repeats the sub-year premium.
	 */
	private void initBundle(BIMData bimData) {
		planModel.setParentAge(getPAge());
		planModel.setSumDAB(getDABSum());
		bimData.setName(getName());
		bimData.setStrDate(getDate());
		bimData.setLoyality(getLoyality());
		bimData.setAge(getAge());
		bimData.setChildAge(getAge());
		bimData.setParentAge(getPAge());
		bimData.setPlan(getPlan());
		bimData.setTerm(getTerm());
		bimData.setPpt(getPpt());
		bimData.setMode(getMode());
		bimData.setSumAssured((int) getSumAssured());

		bimData.setBasicPremium(premiumCalculator.getBasicPremium());
		// The rider premium is the rider total plus the RWB premium, rounded to a whole number.
		// For example, 812.4 + 95.3 = 907.7 is stored as 908.
		bimData.setRiderPremium((int) Math.round(premiumCalculator
				.getRiderPremium() + premiumCalculator.getPremiumRWB()));
		// The basic and rider premiums are read first; a reset then comes before each of the total
		// and sub-year premium reads.
		premiumCalculator.resetPremiumCalculator();
		bimData.setTotalPremium(premiumCalculator.getTotalPremium());
		premiumCalculator.resetPremiumCalculator();
		bimData.setSubYearPremium(premiumCalculator.getSubYearPremium());
		bimData.setSecondPremium(bimData.getSubYearPremium());

		bimData.setDAB_TYPE(getDabRiderOption());
		bimData.setBonus(getBonus());
		bimData.setFab(getFAB());
		bimData.setStlmntYr(getStlmntYr());
		bimData.setSumDAB((int) planModel.getSumDAB());
		bimData.setSumTR((int) planModel.getSumTR());
		BIMData.setTax(getTax());
		// modeFactor is stored before getModeWisePremium runs. That call takes the calculator
		// through every mode and leaves planModel on SSS with modeFactor at 12.
		bimData.setModeFactor(modeFactor);
		
		bimData.setDabPremium((int)CustomMath.round(premiumCalculator.getPremiumDAB(),0));
		bimData.setCirPremium((int)CustomMath.round(premiumCalculator.getPremiumCIR(),0));
		bimData.setTrPremium((int)CustomMath.round(premiumCalculator.getPremiumTermRider(),0));
		
		getModeWisePremium();
		bimData.setModeWisePremium(modePremium);
	}

	/**
	 * The age is passed as both of the last two arguments. A result of length 0 or 1, such as an
	 * empty string, is replaced with "N/A".
	 */
	private void getMedicalReq() {
		medical_reqired = medical_req.MedicalRequirements(plan,
				String.valueOf(getSumAssured()), String.valueOf(getTRSum()),
				String.valueOf(getAge()), String.valueOf(getAge()));
		if (medical_reqired.length() <= 1) {
			medical_reqired = "N/A";
		}
	}

	/**
	 * Called from the term branch of onItemSelected right after the term is stored in planModel,
	 * since defVal.setPpt takes no arguments. Setting a new adapter makes the PPT spinner report a
	 * selection again, and that selection stores the ppt.
	 */
	private void initPPTSpinner() {
		defVal.setPpt();
		String[] pptArr = defVal.getPpt();

		ArrayAdapter<String> pptAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, pptArr);
		pptAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerPPT.setAdapter(pptAdapter);
	}

	/**
	 * The mode is stored in planModel before defVal.setTerms builds the term choices. The new
	 * adapter leads to a term selection, which in turn rebuilds the PPT spinner.
	 */
	private void initTermSpinner() {
		planModel.setMode(getMode());
		defVal.setTerms();
		String termArr[] = defVal.getTerms();

		ArrayAdapter<String> termAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, termArr);

		termAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerTerm.setAdapter(termAdapter);
	}

	/**
	 * Offers proposer ages 18 to 55 inclusive, 38 choices in all.
	 */
	private void addItemsOnProAgeSpinner(Spinner spinner) {

		List<String> list = new ArrayList<String>();
		for (int i = 18; i <= 55; i++) {

			list.add(String.valueOf(i));
		}
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);
	}
	
	/**
	 * Ages over 55 are offered DAB only; ages 55 and under get "AD & DB" and "DAB". So age 56
	 * gives one choice and age 30 gives two. Replacing the adapter produces a new rider selection,
	 * which updates planModel and the DAB label.
	 */
	private void addItemsToRiderSpinner(Spinner spinner) {

		List<String> list = new ArrayList<String>();
		
		if(planModel.getAge()>55){
			list.add("DAB");
		}else{
			list.add("AD & DB");
			list.add("DAB");
		}
		
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);
	}

	/**
	 * Maps the selected mode to years per instalment and instalments per year; Half Yearly, for
	 * example, gives 0.5 and 2. The three monthly modes all give 1/12 and 12. Mode text matching
	 * none of these keeps the previous values, which are still pushed to planModel.
	 */
	private void setModeYears() {
		String mode = spinnerMode.getSelectedItem().toString();
		if (mode.equalsIgnoreCase("Yearly")) {
			years = 1.0;
			modeFactor = 1;
			
		} else if (mode.equalsIgnoreCase("Half Yearly")) {
			years = 0.5;
			modeFactor = 2;
		} else if (mode.equalsIgnoreCase("Quarterly")) {
			years = 0.25;
			modeFactor = 4;
		} else if (mode.equalsIgnoreCase("Monthly")) {
			years = (double) 1 / 12;
			modeFactor = 12;
		} else if (mode.equalsIgnoreCase("Monthly ECS")) {
			years = (double) 1 / 12;
			modeFactor = 12;
		} else if (mode.equalsIgnoreCase("SSS")) {
			years = (double) 1 / 12;
			modeFactor = 12;
		}
		planModel.setModeYears(years);
	}

	/**
	 * When PLAN_ADDED is set, the age and name come from the bundle and both controls are locked;
	 * otherwise they stay editable. Any exception while restoring them is printed and ignored,
	 * leaving the defaults in place.
	 */
	private void enableDisabeAge(Bundle bundle) {
		boolean isPlanAdded = bundle.getBoolean("PLAN_ADDED");
		if (isPlanAdded) {
			try {
				int age = bundle.getInt("AGE");

				ArrayAdapter<String> myAdap = (ArrayAdapter<String>) spinnerAge
						.getAdapter();
				int spinnerPosition = myAdap.getPosition(String.valueOf(age));
				spinnerAge.setSelection(spinnerPosition);

				txtName.setText(bundle.getString("NAME"));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		spinnerAge.setEnabled(!isPlanAdded);
		txtName.setEnabled(!isPlanAdded);
		txtName.setFocusable(!isPlanAdded);
		txtName.setFocusableInTouchMode(!isPlanAdded);
	}

	/**
	 * Reads the field this.bundle, the same Bundle that onCreate passes in. Only a PLAN_SPECIFIC
	 * bundle changes anything: Back is hidden and Preview and the tax row are shown, so the form
	 * then ends in a preview instead of a returned result.
	 */
	private void enableDisableButton(Bundle bundle) {

		boolean isSpecific = this.bundle.getBoolean("PLAN_SPECIFIC");
		if (isSpecific) {
			btnBack.setVisibility(View.GONE);
			btnPreview.setVisibility(View.VISIBLE);
			linLayoutTax.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Focusability follows the enabled state, so a disabled box cannot take focus and run its
	 * focus-loss validation.
	 */
	private void enableDisableCIR(boolean enabled) {
		txtSumCIR.setEnabled(enabled);
		txtSumCIR.setFocusable(enabled);
		txtSumCIR.setFocusableInTouchMode(enabled);
	}

	private void enableDisableTR(boolean enabled) {
		txtSumTR.setEnabled(enabled);
		txtSumTR.setFocusable(enabled);
		txtSumTR.setFocusableInTouchMode(enabled);
	}

	private void enableDisableDAB(boolean enabled) {
		txtSumDAB.setEnabled(enabled);
		txtSumDAB.setFocusable(enabled);
		txtSumDAB.setFocusableInTouchMode(enabled);
		spinnerPolicyDuty.setEnabled(enabled);
		
	}
	/**
	 * The test uses equals and is case-sensitive. Only mode text of exactly "YEARLY" or "HALF
	 * YEARLY" enables the advance-premium controls and sets the advance count to 0. Any other mode
	 * disables them and leaves the count as it was.
	 */
	private void enableDisableAdvPre(){
		
		 String mode=getMode();
		 if(mode.equals("YEARLY")||mode.equals("HALF YEARLY")){
			 spinnerAPYear.setEnabled(true);
				spinnerPreCount.setEnabled(true);
				chkContinuation.setEnabled(true);
				planModel.setAdvPreCount(0);
		 }else{
			 spinnerAPYear.setEnabled(false);
			spinnerPreCount.setEnabled(false);
			chkContinuation.setEnabled(false);			
		 }
		 
	}

	/**
	 * Returns today's date as day/month/year without zero padding. Calendar months start at 0,
	 * hence the + 1, so the ninth day of the third month begins "9/3/".
	 */
	public String getDate() {
		Calendar cal = GregorianCalendar.getInstance();
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int month = cal.get(Calendar.MONTH) + 1;
		int year = cal.get(Calendar.YEAR);

		return day + "/" + month + "/" + year;
	}

	/**
	 * Runs the validator only for a sum that differs from the last accepted one, and only once the
	 * term spinner has a selection; with no term yet nothing happens and the sum stays
	 * unvalidated. An unchanged sum is just marked valid again. A rejected sum gets focus back
	 * through a posted request, which runs after the current focus change finishes. An accepted
	 * sum sets the rider boxes' enabled state from planModel, marks all three riders valid and
	 * refreshes the FAB column and value.
	 */
	private void validateSumAssured() {


		long sum = getSumAssured();
		if (oldSumAssured != sum && spinnerTerm.getSelectedItem() != null) {
			validator.validateSumAssured(sum);

			if (!planModel.isSAValidated()) {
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
				enableDisableDAB(planModel.isEnableDAB());
				enableDisableTR(planModel.isEnableTR());
				enableDisableCIR(planModel.isEnableCIR());

				// SET UP FAB COLUMN IN CALCULATOR
				planModel.setFABColumn(sum);

				planModel.setDABValidated(true);
				planModel.setTRValidated(true);
				planModel.setCIRValidated(true);

				setFABValue();
				oldSumAssured = sum;
			}

		} else if (oldSumAssured == sum) {
			planModel.setSAValidated(true);
		}
	}

	/**
	 * Resets and then reads the bonus, and shows it in its box; term and PPT changes call this.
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
	 * For TR and CIR, the validated flag is read before the enable call and written back after it.
	 * Calling setFocusable(false) on a box that holds focus clears that focus, which can run the
	 * box's validation through onFocusChange and change the flag. The DAB flag is read after its
	 * enable call and written back unchanged.
	 */
	private void validateAge() {
		
		validator.validateAge(getAge());

		enableDisableDAB(planModel.isEnableDAB());
		boolean isValidate = planModel.isDABValidated();
		planModel.setDABValidated(isValidate);
		
		boolean boolisValidate=planModel.isTRValidated();
		enableDisableTR(planModel.isEnableTR());
		planModel.setTRValidated(boolisValidate);
		
		isValidate=planModel.isCIRValidated();
		enableDisableCIR(planModel.isEnableCIR());
		planModel.setCIRValidated(isValidate);

	}

	/**
	 * A rejected CIR sum pulls focus back to its box through a posted request, and an accepted one
	 * is remembered in oldSumCIR. A CIR sum of 0, which includes an empty or non-numeric box, also
	 * resets the PWB spinner to its first choice.
	 */
	private void validateCIR() {

		long cir_sum = getCIRSum();
		validator.validateCIR(cir_sum);

		if (!planModel.isCIRValidated()) {
			txtSumCIR.post(new Runnable() {
				@Override
				public void run() {
					txtSumCIR.requestFocus();
				}
			});
		} else {
			if (oldSumCIR != cir_sum && planModel.isCIRValidated()) {
				oldSumCIR = cir_sum;
			}
		}

		if (cir_sum == 0) {
			spinnerPWB.setSelection(0);
		}
	}

	/**
	 * Follows the same pattern as validateCIR for the DAB sum, without the PWB reset; validateTR
	 * below does the same for the TR sum.
	 */
	private void validateDAB() {
		long dab_sum = getDABSum();
		validator.validateDAB(dab_sum);

		if (!planModel.isDABValidated()) {
			txtSumDAB.post(new Runnable() {
				@Override
				public void run() {
					txtSumDAB.requestFocus();
				}
			});
		} else if (oldSumDab != dab_sum && planModel.isDABValidated()) {
			oldSumDab = dab_sum;
		}
	}

	private void validateTR() {
		long tr_sum = getTRSum();
		validator.validateTR(tr_sum);
		if (!planModel.isTRValidated()) {
			txtSumTR.post(new Runnable() {
				@Override
				public void run() {
					txtSumTR.requestFocus();

				}
			});
		} else if (oldSumTR != tr_sum && planModel.isTRValidated()) {
			oldSumTR = tr_sum;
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
	/**
	 * An empty or non-numeric tax box reads as 0, as the other number boxes do.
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
	 * These spinner getters parse the selected text, so they need a selection to be present. The
	 * age spinner's items are the numeric strings from arrAge.
	 */
	public int getAge() {
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}

	public int getPAge() {
		return Integer.parseInt(spinnerProAge.getSelectedItem().toString());
	}

	public String getExtraAge() {
		return spinnerAgeExtra.getSelectedItem().toString();
	}
	private String getDabRiderOption(){
		return rider_option_spinner.getSelectedItem().toString();
	}
	
	private int getLoyality() {
		int loyality = 0;
		try {
			loyality = Integer.parseInt(loyality_et.getText().toString());
		} catch (Exception e) {
		}
		return loyality;
	}
	private String getName(){
		return (txtName.getText()!=null?txtName.getText().toString():"");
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

	/**
	 * Like the other number boxes, this reads as 0 when empty or not a whole number, so clearing a
	 * rider box counts as a rider sum of 0.
	 */
	private long getDABSum() {
		long dab = 0;
		try {
			dab = Long.parseLong(txtSumDAB.getText().toString());
		} catch (Exception e) {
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
		} catch (Exception e) {
		}
		return cir;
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

	private void setDABValue(String dab) {
		txtSumDAB.setText(dab);
	}

	private void setTRValue(String tr) {
		txtSumTR.setText(tr);
	}

	private void setCIRValue(String cir) {
		txtSumCIR.setText(cir);
	}

	/********************* OPTION MENU ****************************************************/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.menu_plan_details, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The plan details item opens PlanDetailActivity with the plan number as a string under
		// "plan", and the home button goes back. Both cases fall through to the superclass result.
		int id = item.getItemId();

		switch (id) {
		case R.id.plan_details:
			Intent iPlan = new Intent(getBaseContext(),
					PlanDetailActivity.class);
			Bundle bndlPlan = new Bundle();
			bndlPlan.putString("plan", String.valueOf(plan));
			iPlan.putExtras(bndlPlan);
			startActivity(iPlan);
			break;

		case android.R.id.home:
			
			onBackPressed();
			break;

		}
		return super.onOptionsItemSelected(item);
	}

	// ****************************//LISTENERS//
	// ****************************/

	@Override
	public void onClick(View view) {
		// Back and Preview both first check the date of birth against the plan's age limits. If
		// the sum has not yet been validated, it is derived from the current option and validated
		// first. goBack and getPreview then check the flags again themselves.
		if (view.getId() == btnBack.getId()) {
			
			if(Utilities.isDateValidate(plan,getDateOfBirth(),minAge,maxAge)){
				if(planModel.isSAValidated()){
					goBack();
				}else{
					CalculateSumAssured();
						goBack();
				}
				
			}else{
				
				Toast.makeText(getApplicationContext(),
						"Please select age between "+String.valueOf(minAge)+" to "+String.valueOf(maxAge), Toast.LENGTH_SHORT)
						.show();
				
			}

		} else if(view.getId() == img_info.getId()){
			
			Intent i = new Intent(getBaseContext(), PlanInfoDetails.class);
			Bundle bndlPlan = new Bundle();
			bndlPlan.putString("plan",String.valueOf(plan));
			i.putExtras(bndlPlan);
			startActivity(i);
		}
		else if (view.getId() == btnPreview.getId()) {
			
			if(Utilities.isDateValidate(plan,getDateOfBirth(),minAge,maxAge)){
				if(planModel.isSAValidated()){
					getPreview();
				}else{
					CalculateSumAssured();
					
					getPreview();
					}
				
			}else{
				
				Toast.makeText(getApplicationContext(),
						"Please select age between "+String.valueOf(minAge)+" to "+String.valueOf(maxAge), Toast.LENGTH_SHORT)
						.show();
				
			}

		}  else if (view.getId() == dateBtn.getId()) {
			// showDialog builds the dialog through onCreateDialog with this id.
			showDialog(DATE_DIALOG_ID);
		}

	}

	/**
	 * Colours the button text red while pressed and black on release. Returning false lets the
	 * click still reach onClick.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent ev) {
		if (view.getId() == btnBack.getId()) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				btnBack.setTextColor(Color.RED);
			} else if (ev.getAction() == MotionEvent.ACTION_UP) {
				btnBack.setTextColor(Color.BLACK);
			}
		} else if (view.getId() == btnPreview.getId()) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				btnPreview.setTextColor(Color.RED);
			} else if (ev.getAction() == MotionEvent.ACTION_UP) {
				btnPreview.setTextColor(Color.BLACK);
			}
		}
		return false;
	}

	/**
	 * Returning false leaves the editor action to the default handling.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		return false;
	}

	/**
	 * The spinners cascade: picking an age rebuilds the term choices, the new term adapter reports
	 * a term selection that rebuilds the PPT choices, and that in turn reports a PPT selection.
	 * Android reports each spinner's initial selection once it has an adapter, so this chain also
	 * runs when the form first opens.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {

		if (parent.getId() == spinnerMode.getId()) {
			mode = getMode();
			planModel.setMode(mode);
			// The mode branch acts only once a term is selected, and only when the mode String is
			// not the same object as the last one.
			if (oldMode != mode && spinnerTerm.getSelectedItem() != null) {
				setModeYears();
				enableDisableAdvPre();
				oldMode = mode;
			}
		} else if (parent.getId() == spinnerTerm.getId()) {
			term = getTerm();
			planModel.setTerm(term);
			initPPTSpinner();
			ppt = getPpt();
			planModel.setPpt(ppt);
			setBonusValue();
			setFABValue();
		

			if (validator.isTRApplicable()) {
				enableDisableTR(true);
				txtSumAssured.clearFocus();
			} else {
				// Writing "0" leaves the TR flag as it is, because the text watcher clears the
				// flag only for other text.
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
		else if (parent.getId() == spinnerPWB.getId()) {
			// "YES" in any letter case turns PWB on.
			boolean chkSelected = (spinnerPWB.getSelectedItem().toString().equalsIgnoreCase("YES")) ? true
					: false;

			planModel.setChkPWBSelected(chkSelected);
		} else if (parent.getId() == spinnerAge.getId()) {
			// The age is stored before validation and before the term and rider spinners are
			// rebuilt; addItemsToRiderSpinner reads it from planModel.
			planModel.setAge(getAge());			
			validateAge();
			initTermSpinner();
			addItemsToRiderSpinner(rider_option_spinner);
			updatePwbRider();
		} else if (parent.getId() == spinnerSumOption.getId()) {
			setSumOption();
		} else if (parent.getId() == spinnerPPT.getId()) {
			ppt = getPpt();
			planModel.setPpt(ppt);
			// Stores again the term that the term branch kept in the term field.
			planModel.setTerm(term);
			setBonusValue();
			setFABValue();
		}
		else if (parent.getId() == rider_option_spinner.getId()) {
			planModel.setTakenDABRider(getDabRiderOption());
			if(getDabRiderOption().equalsIgnoreCase("DAB")){
				dab_txtV.setText("DAB");
			}else{
				dab_txtV.setText("AD & DB");
			}
			
		}
	}
	/**
	 * Under age 18, the proposer age and PWB controls are shown. From 18 up they are hidden and
	 * PWB goes back to its first choice, so age 12 shows them and age 30 hides them.
	 */
	private void updatePwbRider(){
		if (getAge() < 18) {
			pro_age_tv.setVisibility(View.VISIBLE);
			spinnerProAge.setVisibility(View.VISIBLE);
			pwbHead_tv.setVisibility(View.VISIBLE);
			spinnerPWB.setVisibility(View.VISIBLE);
		} else{
			
			pro_age_tv.setVisibility(View.GONE);
			spinnerProAge.setVisibility(View.GONE);
			pwbHead_tv.setVisibility(View.GONE);
			spinnerPWB.setVisibility(View.GONE);
			spinnerPWB.setSelection(0);
		}
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Losing focus validates the box. For the sum assured this happens only once the age is valid,
	 * and the sum is first derived from the chosen option. Gaining focus records the box in
	 * focusedView so goBack and getPreview can clear it. For a validated rider box, it also
	 * rewrites the text from planModel's stored sum.
	 */
	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		if (view.getId() == txtSumAssured.getId()) {
			if (!hasFocus && planModel.isAgeValidated()) {
				CalculateSumAssured();

			} else if (hasFocus) {
				focusedView = txtSumAssured;
			}
		} else if (view.getId() == txtSumDAB.getId()) {
			if (!hasFocus) {
				validateDAB();
			} else if (hasFocus) {
				if (planModel.isDABValidated()) {
					// Rewriting the text fires the text watcher, which clears the DAB flag unless
					// the text is "0". The flag is decided again when the box loses focus and
					// validates.
					setDABValue(String.valueOf(planModel.getSumDAB()));
				}

				focusedView = txtSumDAB;
			}
		} else if (view.getId() == txtSumTR.getId()) {

			if (!hasFocus) {
				validateTR();
			} else if (hasFocus) {
				if (planModel.isTRValidated()) {
					setTRValue(String.valueOf(planModel.getSumTR()));
				}

				focusedView = txtSumTR;
			}
		} else if (view.getId() == txtSumCIR.getId()) {

			if (!hasFocus) {
				validateCIR();
			} else if (hasFocus) {
				if (planModel.isCIRValidated()) {
					setCIRValue(String.valueOf(planModel.getSumCIR()));
					// setCIRValue has just fired the text watcher, which clears the CIR flag for
					// any text other than "0"; this line sets it back.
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
	 * Sets the sum box heading to sum assured, premium or maturity amount by matching "Sum",
	 * "Premium" or "Maturity", in that order. It then clears the box and the stored sum so a value
	 * entered for another option is not reused.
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

	private void setSumAssured(long sum_assured) {
		sumAssured = sum_assured;
	}

	private long getEnteredSum() {
		long enterd_sum = 0;
		try {
			enterd_sum = Long.parseLong(txtSumAssured.getText().toString());
		} catch (Exception e) {
		}
		return enterd_sum;
	}

	/**
	 * Turns the entered amount into a sum assured according to the selected option, then validates
	 * it. Sum uses the amount as it is. Premium annualises the amount and asks premiumCalculator
	 * for the matching sum: a Quarterly premium of 2500 has modeFactor 4, so 10000 goes in as the
	 * entered sum, and mode "All" is treated as Yearly. Maturity asks GetMaturity for the sum that
	 * yields that amount over the term with the current bonus and FAB. Both derived sums are
	 * raised to the plan minimum when at or below it.
	 */
	private void CalculateSumAssured() {

		if (getSumOptionValue().contains("Sum")) {
			setSumAssured(getEnteredSum());
			validateSumAssured();
		} else if (getSumOptionValue().contains("Premium")) {

			Long sumAfterCalculation;

			// setModeYears(String) has no branch for "All" and would leave years and modeFactor
			// unchanged.
			if (getMode().equalsIgnoreCase("All")) {
				setModeYears("Yearly");
				planModel.setMode("Yearly");
			} else {
				setModeYears(getMode());
				planModel.setMode(getMode());
			}

			planModel.setPpt(getPpt());
			planModel.setEntered_sum(getEnteredSum() * modeFactor);

			sumAfterCalculation = premiumCalculator.calculateReverseSum();

			if (sumAfterCalculation <= defVal.getSumAssuredMin()) {
				sumAfterCalculation = (long) defVal.getSumAssuredMin();
			}

			setSumAssured(sumAfterCalculation);

			validateSumAssured();
		} else if (getSumOptionValue().contains("Maturity")) {

			long maturityAmount = getEnteredSum();
			long sum = maturity.getSumFromMaturity(plan, maturityAmount,
					getTerm(), getBonus(), getFAB());

			if (sum <= defVal.getSumAssuredMin()) {
				sum = defVal.getSumAssuredMin();
			}
			setSumAssured(sum);
			validateSumAssured();

		}

		// SET UP FAB COLUMN IN CALCULATOR
		planModel.setFABColumn(getSumAssured());
		// The FAB value shown follows the FAB column just set for the resulting sum, whether or
		// not validation passed.
		setFABValue();
	}

	public ArrayList<BIMData> getPremiumData() {
		return premiumData;
	}

	/**
	 * Builds a 13-column text row for each premiumData entry marked for preview; term and ppt
	 * share one column as "term/ppt". The first column is the entry's 1-based position in the
	 * whole list, so with entries 0 and 2 selected the rows are numbered 1 and 3. Any exception
	 * ends the loop and returns the rows collected so far.
	 */
	private ArrayList<String[]> getTotalPlanDetails() {
		ArrayList<String[]> totalPlanDetails = new ArrayList<String[]>();
		try {
			String[] planDetails = null;

			for (int i = 0; i < premiumData.size(); i++) {
				if (premiumData.get(i).isPreviewSelected()) {
					planDetails = new String[13];

					planDetails[0] = String.valueOf((i + 1));
					planDetails[1] = String.valueOf(premiumData.get(i)
							.getStrDate());
					planDetails[2] = String.valueOf(premiumData.get(i).getAge());
					planDetails[3] = String.valueOf(premiumData.get(i).getPlan());
					planDetails[4] = String.valueOf(premiumData.get(i).getTerm())
							+ "/"
							+ String.valueOf(premiumData.get(i).getPpt());
					planDetails[5] = String.valueOf(premiumData.get(i).getMode());
					planDetails[6] = String.valueOf(premiumData.get(i)
							.getSumAssured());
					planDetails[7] = String.valueOf(premiumData.get(i)
							.getBasicPremium());
					planDetails[8] = String.valueOf(premiumData.get(i)
							.getRiderPremium());
					planDetails[9] = String.valueOf(premiumData.get(i)
							.getTotalPremium());

					planDetails[10] = String.valueOf(premiumData.get(i)
							.getSumDAB());
					planDetails[11] = String
							.valueOf(premiumData.get(i).getSumTR());
					planDetails[12] = String.valueOf(premiumData.get(i)
							.getSubYearPremium());
					totalPlanDetails.add(planDetails);
					

				}
			}

		} catch (Exception e) {
		}

		return totalPlanDetails;
	}

	
	private String getDateOfBirth() {
		return txtDate.getText().toString();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The picker opens on today's date. Calendar and DatePickerDialog both count months from
		// 0, so no adjustment is needed.
		switch (id) {
		case DATE_DIALOG_ID:
			// set date picker as current date
			Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			return new DatePickerDialog(this, datePickerListener, year, month,
					day);
		}
		return null;
	}

	/**
	 * Formats the picked date as dd/MM/yyyy. The picker's month is 0-based, so month 2 and day 7
	 * give "07/03/" followed by the year. The date is kept only when dateCalc reports more than 90
	 * days between today and it; the age spinner is then set from it, and otherwise the box is
	 * cleared.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {

			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;

			String strDay = String.valueOf(selectedDay);
			String strYear = String.valueOf(year);

			String strMonth = String.valueOf(month + 1);
			if (month < 9) {
				strMonth = "0" + strMonth;
			}

			if (day < 10) {
				strDay = "0" + strDay;
			}

			String dob = (strDay + "/" + strMonth + "/" + strYear);
			if (dateCalc.getDaysDiff(dateCalc.getCurrentDate(), dob) > 90) {
				txtDate.setText(dob);
				getProperAge();
			} else {
				txtDate.setText("");
				Toast.makeText(getApplicationContext(),
						"Please select age above 90 Days", Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	/**
	 * Works out the plan age from the date box and selects it in the age spinner, which can run
	 * the age branch of onItemSelected. An age outside the plan limits still gets the toast and
	 * the position lookup, and ArrayAdapter.getPosition returns -1 for text that is not in the
	 * list.
	 */
	private void getProperAge() {
		String strAge = dateCalc.getCurrentAge(plan, getDateOfBirth());
		
		if (Integer.parseInt(strAge) >= minAge
				&& Integer.parseInt(strAge) <= maxAge) {
		} else {
			Toast.makeText(getApplicationContext(),
					"Please select age between "+String.valueOf(minAge)+" to "+String.valueOf(maxAge),
					Toast.LENGTH_SHORT).show();
		}
		
		spinnerPos = adapterAge.getPosition(strAge);
		spinnerAge.setSelection(spinnerPos);

	}

	/**
	 * One watcher per sum box. Only afterTextChanged acts, clearing the box's validated flag so
	 * the next focus loss or button press validates again.
	 */
	class MyTextWatcher implements TextWatcher {

		private View view;

		public MyTextWatcher(View view) {
			this.view = view;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

			if (view.getId() == txtSumAssured.getId()) {
				// Any edit to the sum assured invalidates it and drops the stored sum to
				// Long.MIN_VALUE; CalculateSumAssured derives the new sum later.
				planModel.setSAValidated(false);
				sumAssured = Long.MIN_VALUE;
				isSumInitlized = true;
				if ((getSumAssured() >= defVal.getSumAssuredMin())) {
					validateSumAssured();
				}
			} else if (view.getId() == txtSumDAB.getId()) {
				// Text of exactly "0" leaves the flag alone, so the zeros written when a rider is
				// not applicable do not mark it invalid.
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
	 * Starts modePremium as a new empty list and resets the calculator before getpremium fills the
	 * list.
	 */
	private void getModeWisePremium() {
		modePremium=new ArrayList<String>();
		premiumCalculator.resetPremiumCalc();
		getpremium();
	
	}
	/**
	 * Adds six entries in the order Yearly, Half Yearly, Quarterly, Monthly, Monthly ECS, SSS.
	 * Each entry is the total premium for that mode, passed with the first service-tax rate to
	 * Utilities.getPremiumWithST. The calculator is reset between modes, and afterwards
	 * planModel's mode is SSS and modeFactor is 12.
	 */
	public void getpremium(){
		modePremium.add(Utilities.getPremiumWithST(yearly_pre = getPremiumByMode("Yearly"),defVal.getServiceTax()[0]));
		 premiumCalculator.resetPremiumCalc();
		modePremium.add(Utilities.getPremiumWithST(halfyearly_pre = getPremiumByMode("Half Yearly"),defVal.getServiceTax()[0]));
		 premiumCalculator.resetPremiumCalc();
		modePremium.add(Utilities.getPremiumWithST(quarterly_pre = getPremiumByMode("Quarterly"),defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();
		modePremium.add(Utilities.getPremiumWithST(monthly_pre = getPremiumByMode("Monthly"),defVal.getServiceTax()[0]));
		 premiumCalculator.resetPremiumCalc();
		modePremium.add(Utilities.getPremiumWithST(sss_pre = getPremiumByMode("Monthly ECS"),defVal.getServiceTax()[0]));
		 premiumCalculator.resetPremiumCalc();
		modePremium.add(Utilities.getPremiumWithST(sss_pre = getPremiumByMode("SSS"),defVal.getServiceTax()[0]));
		 premiumCalculator.resetPremiumCalc();
	}

	/**
	 * Stores the mode in planModel and updates years and modeFactor, unless the mode String is the
	 * same object as the last one. It then returns the calculator's total premium.
	 */
	private int getPremiumByMode(String strMode) {
		planModel.setMode(strMode);
		if (oldMode != strMode) {
			setModeYears(strMode);
			
			oldMode = strMode;
		}
		return premiumCalculator.getTotalPremium();
	}

	/**
	 * Uses the same table as setModeYears() but for given mode text. It serves the reverse premium
	 * calculation and the per-mode premiums.
	 */
	private void setModeYears(String mode) {
		if (mode.equalsIgnoreCase("Yearly")) {
			years = 1.0;
			modeFactor = 1;
		} else if (mode.equalsIgnoreCase("Half Yearly")) {
			years = 0.5;
			modeFactor = 2;
		} else if (mode.equalsIgnoreCase("Quarterly")) {
			years = 0.25;
			modeFactor = 4;
		} else if (mode.equalsIgnoreCase("Monthly")) {
			years = (double) 1 / 12;
			modeFactor = 12;
		}else if (mode.equalsIgnoreCase("Monthly ECS")) {
			years = (double) 1 / 12;
			modeFactor = 12;
		}else if (mode.equalsIgnoreCase("SSS")) {
			years = (double) 1 / 12;
			modeFactor = 12;
		}
		planModel.setModeYears(years);
	}

	/**
	 * Because the class is static, it holds the activity only through attach, and the activity
	 * must be attached before execute. onPreExecute and onPostExecute run on the UI thread, and
	 * doInBackground runs on a worker thread.
	 */
	public static class WSTask extends AsyncTask<Void, Integer, Void> {

		private boolean isFinished;
		private Mb_848 activity = null;

		private String exception = null;
		private Intent intent = null;

		public void attach(Mb_848 activity) {
			this.activity = activity;
		}

		public void detach() {
			this.activity = null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myPd_ring = ProgressDialog.show(activity, "Please wait",
					"Calculation in Process....", true);
			myPd_ring.setCancelable(true);
			myPd_ring.setInverseBackgroundForced(true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Builds the intent for IdeaMixActivity. calculatePreviewData adds the model or
			// returns an error message, and the bundle carries the plan lists, the mode-wise
			// premiums, the medical text and the plan detail rows.
			intent = new Intent(activity, IdeaMixActivity.class);
			exception = calculatePreviewData(activity, intent);
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("planlist", myPlanArray);
			bundle.putStringArrayList("planNolist", myPlanNoArray);
			bundle.putStringArrayList("modePrem",modePremium);
			bundle.putString("medical", medical_reqired);
			bundle.putString("agntCpy","true");
			intent.putExtra("plansDetails", activity.getTotalPlanDetails());
			intent.putExtra("bundle", bundle);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Dismisses the progress dialog. It then either shows the error from
			// calculatePreviewData in an alert or opens the preview.
			super.onPostExecute(result);
			setFinished();
			myPd_ring.dismiss();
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
}
