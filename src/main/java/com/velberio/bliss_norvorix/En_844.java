/*
 * Collects the inputs for plan 844 on one Android screen, keeps them checked through a shared
 * PlanModel, and either returns a BIMData record to the calling screen or builds a preview.
 * onCreate wires PlanModel, the defaults object, PlanValidator and PremiumCalculator so that all
 * four share one model. Spinner selections and field edits flow into that model through the
 * listener methods. Text edits clear a field's validation flag, and losing focus validates it
 * again. Back and Preview first check the birth date, turn the entered figure into a sum assured,
 * and require all four flags to be set. Preview then runs WSTask, which reads static lists filled
 * on the UI thread and opens IdeaMixActivity.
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
 * The activity is its own listener for every widget, and each callback dispatches by comparing
 * view ids.
 */
public class En_844 extends Activity implements View.OnFocusChangeListener,
		AdapterView.OnItemSelectedListener, View.OnTouchListener, View.OnClickListener,
		TextView.OnEditorActionListener {
	/**
	 * This is the fraction of a year covered by one installment of the current mode, for example
	 * 0.25 for Quarterly. setModeYears hands it to planModel.
	 */
	private double years = 1.0;
	/**
	 * minAge and maxAge come from defVal and bound both the age spinner entries and the birth-date
	 * checks on Back and Preview.
	 */
	private int plan, maxAge, minAge;
	private Button btnBack, btnPreview;
	private TextView plan_tv, sumHead_tv;
	private ImageView img_info;
	private MedicalReq medical_req;
	private EditText etTax;
	private EditText loyality;
	private GetMaturity maturity;
	private int spinnerPos;
	private LinearLayout linlayoutTax, policyDuty_ll;
	private String[] arrAge;
	private ArrayAdapter<String> adapterAge;
	private Bundle bundle;
	private static IdeaMixCalculator calculator;
	/**
	 * getMedicalReq sets this on the UI thread before WSTask starts, and the task's doInBackground
	 * reads it. It is static so that the static task can reach it.
	 */
	private static String medical_reqired;
	/**
	 * Long.MIN_VALUE marks a sum not yet worked out since the last edit. MyTextWatcher resets it
	 * to that value, setSumOption sets it to 0, and CalculateSumAssured stores the real figure.
	 */
	private long sumAssured = Long.MIN_VALUE;

	/**
	 * These lists are static because the static WSTask reads them directly when it builds the
	 * preview bundle.
	 */
	private static ArrayList<String> myPlanArray;
	private static ArrayList<String> myPlanNoArray;
	/**
	 * getpremium fills this with six strings in a fixed order: Yearly, Half Yearly, Quarterly,
	 * Monthly, Monthly ECS, SSS.
	 */
	private static ArrayList<String> modePremium;
	/**
	 * The dialog is static so that the static WSTask can show it in onPreExecute and dismiss it in
	 * onPostExecute.
	 */
	private static ProgressDialog myPd_ring;
	protected boolean isSumInitlized;

	/**
	 * The value stays at -1 until the first accepted sum. An unchanged sum then skips a second
	 * validator call.
	 */
	private long oldSumAssured = -1;
	private int oldTerm = -1;
	private int term = 0;
	private long oldSumDab = -1;
	private long oldSumTR=-1;
	private long oldSumCIR=-1 ;
	private java.lang.String oldMode = "";
	private java.lang.String mode;
	private Spinner spinnerAge, spinnerTerm, spinnerPPT, spinnerMode,
			spinnerAgeExtra, spinnerPWB, spinnerStlmnt, spinnerSumOption,
			spinnerPolicyDuty;
	private int day, month, year;
	private EditText txtName, txtSumAssured, txtSumDAB, txtSumTR, txtDate,
			txtBonus, txtFab,txtSumCIR;
	private View focusedView;
	private DateCalc dateCalc;
	private ImageButton dateBtn;
	private ArrayList<BIMData> premiumData;

	private PlanModel planModel;
	private DefaultValues defVal;
	private PlanValidator validator;
	private PremiumCalculator premiumCalculator;
	/**
	 * This is the number of installments per year: 1, 2, 4 or 12. In premium-driven entry, a
	 * Monthly amount of 1000 becomes 1000 × 12 = 12000 before the reverse sum calculation.
	 */
	private int modeFactor = 1;
	private int yearly_pre=0;
	private int halfyearly_pre=0;
	private int  quarterly_pre=0;
	private int monthly_pre=0;
	/**
	 * getpremium writes the Monthly ECS figure here first and then overwrites it with the SSS
	 * figure.
	 */
	private int sss_pre=0;

	/**
	 * This id is passed to showDialog by the date button and matched in onCreateDialog.
	 */
	static final int DATE_DIALOG_ID = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loyality_form);
		// Both enableDisabeAge and enableDisableButton read flags from this bundle, so callers are
		// expected to pass the "bundle" extra.
		bundle = getIntent().getBundleExtra("bundle");


		plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
		plan_tv.setText("844 (Aadhaar Shila)");
		// The plan number keys the rate tables, the validator lookups, the medical requirement
		// check and the maturity conversion.
		plan = 844;

		myPlanArray = new ArrayList<String>();
		myPlanNoArray = new ArrayList<String>();
		myPlanArray.add("844 (Aadhaar Shila)");
		myPlanNoArray.add("844");


		// This database folder inside the app's data directory is shared by PlanModel, GetMaturity
		// and, in calculatePreviewData, IdeaMixCalculator.
		final String dbPath = "/data/data/" + getPackageName() + "/databases/";

		// The objects are built in dependency order. Each takes the ones before it, so the
		// defaults, the validator and the calculator all work on this one planModel.
		planModel = new PlanModel("RATES_ENDW", "CRITICAL", "TR", "CRITICAL_PWB", "SLRIDERMAS", "PLANS", "REBATE", dbPath, plan);
		defVal = new ValuesPlan_14(getApplicationContext(), dbPath, planModel);
		validator = new PlanValidator(getApplicationContext(), planModel,defVal);
		premiumCalculator = new PremiumCalculator(getApplicationContext(),defVal, planModel, validator);

		dateCalc = new DateCalc();
		medical_req = new MedicalReq();
		maturity = new GetMaturity(getApplicationContext(), dbPath);


		// initArrays must run before initFields, because the age adapter wraps arrAge. Listeners
		// are attached before the age selection is applied, so the selection made by
		// enableDisabeAge reaches onItemSelected.
		initArrays();
		initFields();
		addListeners();

		enableDisabeAge(bundle);
		enableDisableButton(bundle);
	}

	private void initArrays() {
		minAge = defVal.getAgeMin();
		maxAge = defVal.getAgeMax();

		// The range is inclusive at both ends. A minimum of 18 and a maximum of 55 gives 38
		// entries, "18" through "55".
		arrAge = new String[(maxAge - minAge) + 1];
		int counter = 0;
		for (int j = minAge; j <= maxAge; j++) {
			arrAge[counter] = String.valueOf(j);
			counter = counter + 1;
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
		// Policy duty stays disabled until enableDisableDAB turns it on together with the DAB
		// field.
		spinnerPolicyDuty.setEnabled(false);
		policyDuty_ll = (LinearLayout) findViewById(R.id.policyDuty_ll);
		policyDuty_ll.setVisibility(View.VISIBLE);
		sumHead_tv = (TextView) findViewById(R.id.sum_txtv);

		// Only the age and mode spinners get adapters here. Term and PPT adapters are built later
		// from defVal, once an age or term is chosen.
		adapterAge = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, arrAge);
		adapterAge.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ArrayAdapter<String> adapterMode = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,defVal.getPlanModes());
		adapterMode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerAge.setAdapter(adapterAge);
		spinnerMode.setAdapter(adapterMode);

		txtName = (EditText) findViewById(R.id.name_etxt);
		txtSumAssured = (EditText) findViewById(R.id.sum_etxt);
		txtDate = (EditText) findViewById(R.id.dob_eTxt);
		dateBtn = (ImageButton) findViewById(R.id.datePic);

		linlayoutTax = (LinearLayout) findViewById(R.id.tax_ll);

		etTax = (EditText) findViewById(R.id.tax_edit_text);
		// The default of 30 is read by getTax and stored on BIMData through the static setTax.
		etTax.setText(String.valueOf(30));

		loyality = (EditText) findViewById(R.id.Loyality_etxt);
		loyality.setTextColor(Color.BLACK);
		// Loyalty, DAB, bonus and FAB start at "0". TR and CIR start empty, which their getters
		// parse as 0.
		loyality.setText("0");

		txtSumDAB = (EditText) findViewById(R.id.dab_etxt);
		txtSumDAB.setTextColor(Color.BLACK);
		txtSumDAB.setText("0");

		txtSumCIR=(EditText) findViewById(R.id.cir_etxt);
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
		// Each watcher keeps its own field so that afterTextChanged can tell which flag to clear.
		txtSumAssured.addTextChangedListener(new MyTextWatcher(txtSumAssured));
		txtSumDAB.addTextChangedListener(new MyTextWatcher(txtSumDAB));
		txtSumTR.addTextChangedListener(new MyTextWatcher(txtSumTR));
		txtSumCIR.addTextChangedListener(new MyTextWatcher(txtSumCIR));

		// spinnerPPT, spinnerAgeExtra and spinnerPolicyDuty get no listener. Their values are read
		// only when goBack or getPreview run.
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
		// The touch listeners only recolour the button text, and onTouch returns false so the
		// click still fires.
		btnBack.setOnTouchListener(this);
		btnPreview.setOnTouchListener(this);
	}

	/**
	 * focusedView is set by onFocusChange and stays null until a watched field has had focus.
	 * Clearing its focus runs that field's validation before the flags below are read.
	 */
	private void goBack() {
		if (focusedView != null) {
			focusedView.clearFocus();
		}
		// PPT, extra age and policy duty are pushed into planModel before the flags are checked,
		// because these spinners have no listeners of their own.
		planModel.setPpt(getPpt());
		planModel.setAgeExtra(getExtraAge());
		planModel.setPolicyDuty(getPolicyDuty());
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		BIMData bundleData = new BIMData();

		// If any flag is false the method returns without a message. The failing field has already
		// posted a request for focus in its validate method.
		if (planModel.isSAValidated() && planModel.isDABValidated()
				&& planModel.isTRValidated() && planModel.isCIRValidated()) {
			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());
			// A zero sum arises after setSumOption resets it, or when zero is entered. It blocks
			// the return with a toast.
			if (getSumAssured() != 0) {
				// When the CIR sum is under the plan minimum, the calculator is reset before
				// initBundle reads its premiums.
				if (getCIRSum() < defVal.getCIRMin()) {
					premiumCalculator.resetPremiumCalculator();
				}
				initBundle(bundleData);
				bundle.putSerializable("bim", bundleData);
				intent.putExtra("bundle", bundle);
				// The caller receives the BIMData under "bim", inside a nested bundle stored as
				// the "bundle" extra.
				setResult(RESULT_CANCELED, intent);
				finish();
			} else {
				Toast.makeText(getApplicationContext(),"Sum Assured Value Should Not be Zero.",Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void getPreview() {
		if (focusedView != null) {
			focusedView.clearFocus();
		}

		// The mode factor for the selected mode is set first, so the premiums read in initBundle
		// belong to that mode.
		setModeYears();
		planModel.setMode(getMode());
		premiumCalculator.resetPremiumCalc();
		planModel.setPpt(getPpt());
		planModel.setAgeExtra(getExtraAge());
		planModel.setPolicyDuty(getPolicyDuty());
		BIMData bundleData = new BIMData();
		// The medical text is prepared here, on the UI thread, because WSTask only reads the
		// static result.
		getMedicalReq();
		if (planModel.isSAValidated() && planModel.isDABValidated()
				&& planModel.isTRValidated() && planModel.isCIRValidated()) {
			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());
			if (getSumAssured() != 0) {
				initBundle(bundleData);
				// initBundle already ran getModeWisePremium once, and this call builds a fresh
				// list. bundleData keeps the earlier list, while WSTask sends this newer one.
				getModeWisePremium();
				// The tax limit is static on BIMData, so it applies to every record, not just this
				// one.
				BIMData.setTaxLimit(45000);
				// premiumData holds exactly this one record, which getTotalPlanDetails and
				// calculatePreviewData read.
				premiumData=new ArrayList<BIMData>();
				premiumData.add(bundleData);
				// attach must come before execute, because onPreExecute uses the activity to show
				// the progress dialog.
				WSTask myTask = new WSTask();
				myTask.attach(this);
				myTask.execute();
			} else {
				Toast.makeText(getApplicationContext(),"Sum Assured Value Should Not be Zero.",Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void initBundle(BIMData bundleData) {
		bundleData.setName(getName());
		bundleData.setStrDate(getDate());
		bundleData.setLoyality(getLoyality());
		bundleData.setAge(getAge());
		bundleData.setPlan(getPlan());
		bundleData.setTerm(getTerm());
		bundleData.setPpt(getPpt());
		bundleData.setMode(getMode());
		bundleData.setSumAssured((int) getSumAssured());
		// The basic, rider and total premiums are read before getModeWisePremium runs at the end.
		// After that call, planModel's mode is left at "SSS".
		bundleData.setBasicPremium(premiumCalculator.getBasicPremium());
		// The rider figure is the rider premium plus the RWB premium, rounded to a whole number.
		bundleData.setRiderPremium((int) Math.round(premiumCalculator
				.getRiderPremium() + premiumCalculator.getPremiumRWB()));
		bundleData.setTotalPremium(premiumCalculator.getTotalPremium());
		// The second premium and the sub-year premium both take the same sub-year value.
		bundleData.setSecondPremium(premiumCalculator.getSubYearPremium());
		bundleData.setSubYearPremium(premiumCalculator.getSubYearPremium());
		bundleData.setAdvPreContinuation(planModel.isAdvPreContinuation());
		bundleData.setAdvPreYr(planModel.getAdvPreYear());
		bundleData.setAdvPreCount(planModel.getAdvPreCount());
		bundleData.setBonus(getBonus());

		bundleData.setFab(getFAB());
		bundleData.setStlmntYr(getStlmntYr());
		bundleData.setSumDAB((int) (planModel.getSumDAB()));
		bundleData.setSumTR((int) planModel.getSumTR());
		BIMData.setTax(getTax());
		bundleData.setModeFactor(modeFactor);
		bundleData.setDabPremium((int) CustomMath.round(premiumCalculator.getPremiumDAB(),0));
		bundleData.setCirPremium((int) CustomMath.round(premiumCalculator.getPremiumCIR(), 0));
		bundleData.setTrPremium((int) CustomMath.round(premiumCalculator.getPremiumTermRider(),0));
		getModeWisePremium();
		// The record stores a reference to the list just built, not a separate copy.
		bundleData.setModeWisePremium(modePremium);
	}

	private void getMedicalReq() {
		// The age is passed for both age arguments. A result of length 0 or 1 is replaced with
		// "N/A" below.
		medical_reqired = medical_req.MedicalRequirements(plan,String.valueOf(getSumAssured()),String.valueOf(getTRSum()),String.valueOf(getAge()),String.valueOf(getAge()));
		if (medical_reqired.length() <= 1) {
			medical_reqired = "N/A";
		}
	}

	private void initPPTSpinner() {
		// This is called right after planModel.setTerm in the term branch of onItemSelected, so
		// the PPT options are rebuilt for the newly chosen term.
		defVal.setPpt();
		String[] pptValues = defVal.getPpt();
		ArrayAdapter<String> adapter_ppt = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, pptValues);
		adapter_ppt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPPT.setAdapter(adapter_ppt);

	}

	private void initTermSpinner() {
		// The mode is pushed into planModel before defVal.setTerms. The new adapter selects its
		// first entry, which runs the term branch of onItemSelected.
		planModel.setMode(getMode());
		defVal.setTerms();
		String[] termValue = defVal.getTerms();
		ArrayAdapter<String> adapter_term = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, termValue);
		adapter_term.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTerm.setAdapter(adapter_term);

	}

	private void setModeYears() {
		// Monthly, Monthly ECS and SSS share 1/12 and 12. A name that matches no branch, such as
		// "All", leaves years and modeFactor as they were but still pushes years.
		String selectedMode = spinnerMode.getSelectedItem().toString();
		if (selectedMode.equalsIgnoreCase("Yearly")) {
			years = 1.0;
			modeFactor = 1;
		} else if (selectedMode.equalsIgnoreCase("Half Yearly")) {
			years = 0.5;
			modeFactor = 2;
		} else if (selectedMode.equalsIgnoreCase("Quarterly")) {
			years = 0.25;
			modeFactor = 4;
		} else if (selectedMode.equalsIgnoreCase("Monthly")) {
			years = 1.0 / 12.0;
			modeFactor = 12;
		} else if (selectedMode.equalsIgnoreCase("Monthly ECS")) {
			years = 1.0 / 12.0;
			modeFactor = 12;
		} else if (selectedMode.equalsIgnoreCase("SSS")) {
			years = 1.0 / 12.0;
			modeFactor = 12;
		}
		planModel.setModeYears(years);
	}

	private void enableDisabeAge(Bundle bundle) {
		// When "PLAN_ADDED" is set, age and name come from the caller and the age spinner and name
		// field are locked. If reading them throws, the error is printed and the locking still
		// applies.
		boolean InitPlan = bundle.getBoolean("PLAN_ADDED");
		if (InitPlan) {
			try {
				int age = bundle.getInt("AGE");
				ArrayAdapter<String> arr_adp = (ArrayAdapter<String>) spinnerAge.getAdapter();
				int position = arr_adp.getPosition(String.valueOf(age));
				spinnerAge.setSelection(position);
				txtName.setText(bundle.getString("NAME"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		spinnerAge.setEnabled(!InitPlan);
		txtName.setEnabled(!InitPlan);
		txtName.setFocusable(!InitPlan);
		txtName.setFocusableInTouchMode(!InitPlan);
	}

	private void enableDisableButton(Bundle bundle) {
		// When "PLAN_SPECIFIC" is set, Preview and the tax row are shown and Back is hidden.
		// Otherwise the layout's own visibility stays.
		boolean preview = bundle.getBoolean("PLAN_SPECIFIC");
		if (preview) {
			btnBack.setVisibility(View.GONE);
			btnPreview.setVisibility(View.VISIBLE);
			linlayoutTax.setVisibility(View.VISIBLE);
		}
	}

	private void enableDisableCIR(boolean b) {
		txtSumCIR.setEnabled(b);
		txtSumCIR.setFocusable(b);
		txtSumCIR.setFocusableInTouchMode(b);
	}

	private void enableDisableTR(boolean b) {
		txtSumTR.setEnabled(b);
		txtSumTR.setFocusable(b);
		txtSumTR.setFocusableInTouchMode(b);
	}

	private void enableDisableDAB(boolean b) {
		txtSumDAB.setEnabled(b);
		txtSumDAB.setFocusable(b);
		txtSumDAB.setFocusableInTouchMode(b);
		// Policy duty is enabled and disabled together with the DAB field.
		spinnerPolicyDuty.setEnabled(b);
	}

	public String getDate() {
		// This is today's date, not the birth date. Day and month are not padded and the month is
		// 1-based, unlike the date picker text, which is padded.
		Calendar now = GregorianCalendar.getInstance();
		int day = now.get(Calendar.DATE);
		int month = now.get(Calendar.MONTH) + 1;
		int year = now.get(Calendar.YEAR);
		return day + "/" + month + "/" + year;
	}

	// Validation Methods
	private void validateSumAssured() {
		long sumAssured = getSumAssured();
		// The validator runs only when the sum differs from the last accepted one and the term
		// spinner already has a selection. An unchanged sum simply marks SA valid again.
		if (oldSumAssured != sumAssured && spinnerTerm.getSelectedItem() != null) {
			validator.validateSumAssured(sumAssured);
			if (!planModel.isSAValidated()) {
				// requestFocus is posted so it runs after the current focus change finishes,
				// letting the field take focus back from the view that is taking it.
				txtSumAssured.post(new Runnable() {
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
				planModel.setFABColumn(sumAssured);

				// A newly accepted sum marks all three rider flags valid, so rider fields the user
				// left alone do not block Back or Preview.
				planModel.setDABValidated(true);
				planModel.setTRValidated(true);
				planModel.setCIRValidated(true);
				setFABValue();
				// The sum is stored only after it is accepted, so a rejected value is checked
				// again next time.
				oldSumAssured = sumAssured;
			}
		} else if (oldSumAssured == sumAssured) {
			planModel.setSAValidated(true);
		}

	}

	private void setBonusValue() {
		defVal.resetBonus();
		int val = defVal.getBonus();
		txtBonus.setText(String.valueOf(val));
	}

	private void setFABValue() {
		// FAB depends on the column chosen by planModel.setFABColumn, so the sum must be set there
		// before this method runs.
		defVal.resetFab();
		int val = defVal.getFab();
		txtFab.setText(String.valueOf(val));
	}

	private void validateAge() {
		validator.validateAge(getAge());
		// The rider fields are enabled or disabled from the flags that validateAge leaves in
		// planModel.
		enableDisableDAB(planModel.isEnableDAB());
		boolean tempValue = planModel.isDABValidated();
		planModel.setDABValidated(tempValue);
		tempValue = planModel.isTRValidated();
		enableDisableTR(planModel.isEnableTR());
		planModel.setTRValidated(tempValue);
		tempValue = planModel.isCIRValidated();
		enableDisableCIR(planModel.isEnableCIR());
		planModel.setCIRValidated(tempValue);
	}

	private void validateCIR() {
		long tmpCIR = getCIRSum();
		validator.validateCIR(tmpCIR);
		if (!planModel.isCIRValidated()) {
			txtSumCIR.post(new Runnable() {
				public void run() {
					txtSumCIR.requestFocus();
				}
			});
		} else {
			// oldSumCIR records the last CIR sum the validator accepted.
			if (oldSumCIR != tmpCIR && planModel.isCIRValidated()) {
				oldSumCIR = tmpCIR;
			}
		}
		// A zero CIR forces the PWB spinner back to its first entry, matching onItemSelected,
		// which refuses "YES" without a CIR sum.
		if(tmpCIR==0){
			spinnerPWB.setSelection(0);
		}
	}

	private void validateDAB() {
		long tmpDAB = getDABSum();
		validator.validateDAB(tmpDAB);
		if (!planModel.isDABValidated()) {
			txtSumDAB.post(new Runnable() {
				public void run() {
					txtSumDAB.requestFocus();
				}
			});
		} else {
			if (oldSumDab != tmpDAB && planModel.isDABValidated()) {
				oldSumDab = tmpDAB;
			}

		}
	}

	private void validateTR() {
		long temptTR = getTRSum();
		validator.validateTR(temptTR);
		if (!planModel.isTRValidated()) {
			txtSumTR.post(new Runnable() {
				public void run() {
					txtSumTR.requestFocus();
				}
			});
		} else {
			if (oldSumTR != temptTR && planModel.isTRValidated()) {
				oldSumTR = temptTR;
			}

		}
	}

	// GETTERS

	public int getPlan() {
		return plan;
	}

	public String getMode() {
		return spinnerMode.getSelectedItem().toString();
	}

	public int getTax() {
		// Blank or non-numeric text gives 0 rather than an exception. The other numeric field
		// getters below follow the same pattern.
		int j = 0;
		try {
			j = Integer.parseInt(etTax.getText().toString());
		} catch (Exception e) {
		}
		return j;
	}

	public int getAge() {
		// Every item in the age spinner comes from arrAge and is numeric, so parsing succeeds once
		// an item is selected.
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}

	public String getExtraAge() {
		return (spinnerAgeExtra.getSelectedItem().toString());
	}

	private String getName() {
		return (txtName.getText() != null ? txtName.getText().toString() : "");
	}

	private int getLoyality() {
		// The field is looked up again by id. It is the same view held in loyality.
		EditText Loyality = (EditText) findViewById(R.id.Loyality_etxt);
		int j = 0;
		try {
			j = Integer.parseInt(Loyality.getText().toString());
		} catch (Exception e) {

		}
		return j;
	}

	private int getBonus() {
		int j = 0;
		try {
			j = Integer.parseInt(txtBonus.getText().toString());
		} catch (Exception e) {
		}
		return j;
	}

	private int getFAB() {
		int j = 0;
		try {
			j = Integer.parseInt(txtFab.getText().toString());
		} catch (Exception e) {
		}
		return j;
	}

	private long getDABSum() {
		long j = 0;
		try {
			j = Long.parseLong(txtSumDAB.getText().toString());
		} catch (Exception e) {
		}
		return j;
	}

	private long getTRSum() {
		long j = 0;
		try {
			j = Long.parseLong(txtSumTR.getText().toString());
		} catch (Exception e) {
		}
		return j;
	}
	private long getCIRSum() {
		long j = 0;
		try {
			j=Long.parseLong(txtSumCIR.getText().toString());
		} catch (Exception e) {
		}
		return j;
	}

	public String getPolicyDuty() {
		return (spinnerPolicyDuty.getSelectedItem().toString());
	}

	private int getPpt() {
		// This needs a PPT selection, which exists only after initPPTSpinner has filled the
		// spinner following a term choice.
		return Integer.parseInt(spinnerPPT.getSelectedItem().toString());
	}

	private int getTerm() {
		return Integer.parseInt(spinnerTerm.getSelectedItem().toString());
	}

	private int getStlmntYr() {
		return Integer.parseInt(spinnerStlmnt.getSelectedItem().toString());
	}

	private void setDABValue(String val) {
		txtSumDAB.setText(val);
	}

	private void setTRValue(String val) {
		txtSumTR.setText(val);
	}
	private void setCIRValue(String val) {
		txtSumCIR.setText(val);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_plan_details, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// Plan details and the info icon both open a screen keyed by the plan number as a string.
		if (itemId == R.id.plan_details) {
			Intent intent = new Intent(getBaseContext(), PlanDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("plan", String.valueOf(plan));
			intent.putExtras(bundle);
			startActivity(intent);
		} else if (itemId == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	// *********Button Press Logic****************//
	@Override
	public void onClick(View v) {
		if (v.getId() == btnBack.getId()) {

			// Back and Preview both require a birth date within the age range. If the sum has not
			// been validated, CalculateSumAssured first turns the entered text into a sum.
			if (Utilities.isDateValidate(plan, getDateOfBirth(), minAge, maxAge)) {
				if (planModel.isSAValidated()) {
					goBack();
				} else {
					CalculateSumAssured();
					goBack();
				}
			} else {
				Toast.makeText(getApplicationContext(),"Please select age between "+ String.valueOf(minAge) + " to "+ String.valueOf(maxAge),Toast.LENGTH_SHORT).show();
			}
		} else if (v.getId() == img_info.getId()) {
			Intent intent = new Intent(getBaseContext(), PlanInfoDetails.class);
			Bundle bundle = new Bundle();
			bundle.putString("plan", String.valueOf(plan));
			intent.putExtras(bundle);
			startActivity(intent);

		} else if (v.getId() == btnPreview.getId()) {
			if (Utilities.isDateValidate(plan, getDateOfBirth(), minAge, maxAge)) {
				if (planModel.isSAValidated()) {
					getPreview();
				} else {
					CalculateSumAssured();
					getPreview();
				}
			} else {
				Toast.makeText(getApplicationContext(),"Please select age between "+ String.valueOf(minAge) + " to "+ String.valueOf(maxAge),Toast.LENGTH_SHORT).show();
			}
		} else if (v.getId() == dateBtn.getId()) {
			showDialog(DATE_DIALOG_ID);
		}
	}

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
		// Returning false lets the event continue, so onClick still runs after the text is
		// recoloured.
		return false;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {

		if (parent.getId() == spinnerMode.getId()) {
			// The mode is pushed to planModel on every selection. setModeYears runs only when the
			// mode differs from oldMode and a term has already been chosen.
			mode = getMode();
			planModel.setMode(mode);
			if (oldMode != mode&& spinnerTerm.getSelectedItem() != null) {
				setModeYears();
				oldMode = mode;
			}
		}

		else if (parent.getId() == spinnerTerm.getId()) {
			term = getTerm();
			// A term change rebuilds the PPT options and the bonus and FAB defaults. A rider that
			// does not apply is set to "0", which MyTextWatcher does not treat as a new edit.
			planModel.setTerm(term);
			initPPTSpinner();
			setBonusValue();
			setFABValue();
			if (validator.isTRApplicable()) {
				enableDisableTR(true);
				// Clearing focus from the sum field triggers onFocusChange, which recalculates the
				// sum if that field had focus.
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
			boolean isTrue = false;
			// "YES" is accepted only when a CIR sum exists. Otherwise the spinner returns to its
			// first entry and the PWB flag is stored as false.
			if (spinnerPWB.getSelectedItem().toString().equalsIgnoreCase("YES")) {
				if(getCIRSum()==0) {
					spinnerPWB.setSelection(0);
				}else{
					isTrue=true;
				}
			}
			planModel.setChkPWBSelected(isTrue);
		} else if (parent.getId() == spinnerAge.getId()) {
			// An age change validates the riders and then rebuilds the term list, which cascades
			// into the term branch above.
			planModel.setAge(getAge());
			validateAge();
			initTermSpinner();
		} 		
		else if (parent.getId() == spinnerSumOption.getId()) {
			setSumOption();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v.getId() == txtSumAssured.getId()) {
			if (!hasFocus) {
				// Leaving a field validates it, and entering one records it in focusedView so that
				// Back and Preview can clear its focus to force that validation.
				CalculateSumAssured();
			} else if (hasFocus) {
				focusedView = txtSumAssured;
			}
		} else if (v.getId() == txtSumDAB.getId()) {
			if (!hasFocus) {
				validateDAB();
			} else if (hasFocus) {
				if (planModel.isDABValidated()) {
					// Rewriting the text fires MyTextWatcher, which clears the flag unless the
					// text is "0", so leaving the field validates it again.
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

	private void setSumOption() {
		// The checks run in order for "Sum", "Premium" and "Maturity", and only the first match
		// changes the heading.
		if (getSumOptionValue().contains("Sum")) {
			sumHead_tv.setText(getResources().getString(R.string.sum_assured));
		} else if (getSumOptionValue().contains("Premium")) {
			sumHead_tv.setText(getResources().getString(R.string.premium));
		} else if (getSumOptionValue().contains("Maturity")) {
			sumHead_tv.setText(getResources().getString(R.string.maturity_amnt));
		}
		// Clearing the text fires MyTextWatcher, which stores the Long.MIN_VALUE sentinel.
		// setSumAssured(0) then overrides it, so Back and Preview show the zero-sum toast until a
		// new figure is entered.
		txtSumAssured.setText("");
		setSumAssured(0);
	}

	private long getSumAssured() {
		return sumAssured;
	}

	private void setSumAssured(long sum) {
		this.sumAssured = sum;
	}

	private long getEnteredSum() {
		long j = 0;
		try {
			j = Long.parseLong(txtSumAssured.getText().toString());
		} catch (Exception e) {
		}
		return j;
	}


	// Calculates Sum Assured
	private void CalculateSumAssured() {
		if (getSumOptionValue().contains("Sum")) {
			setSumAssured(getEnteredSum());
			validateSumAssured();
		} else if (getSumOptionValue().contains("Premium")) {

			// A mode of "All" is priced as Yearly. An entered Half Yearly premium of 5000 is
			// stored as 10000 before calculateReverseSum runs.
			if (getMode().equalsIgnoreCase("All")) {
				setModeYears("Yearly");
				planModel.setMode("Yearly");
			} else {
				setModeYears(getMode());
				planModel.setMode(getMode());
			}
			planModel.setPpt(getPpt());
			planModel.setEntered_sum(getEnteredSum() * modeFactor);
			Long tempsumAssured = premiumCalculator.calculateReverseSum();
			// Results at or below the plan minimum are raised to that minimum, both here and in
			// the maturity branch.
			if (tempsumAssured <= defVal.getSumAssuredMin()) {
				setSumAssured(defVal.getSumAssuredMin());
			} else {
				setSumAssured(tempsumAssured);
			}
			validateSumAssured();

		} else if (getSumOptionValue().contains("Maturity")) {

			// The maturity amount is converted back to a sum using the chosen term and the current
			// bonus and FAB fields.
			long tempsumAssured = maturity.getSumFromMaturity(plan,getEnteredSum(), getTerm(), getBonus(), getFAB());
			if (tempsumAssured <= defVal.getSumAssuredMin()) {
				setSumAssured(defVal.getSumAssuredMin());
			} else {
				setSumAssured(tempsumAssured);
			}
			validateSumAssured();
		}
		// The FAB column and value are refreshed from whichever sum was finally stored.
		planModel.setFABColumn(getSumAssured());
		setFABValue();
	}

	public ArrayList<BIMData> getPremiumData() {
		return premiumData;
	}

	private ArrayList<String[]> getTotalPlanDetails() {
		// Only records flagged as preview-selected become rows, and the row number counts from 1.
		// An exception ends the loop and returns the rows built so far.
		ArrayList<String[]> totalPlanDetails = new ArrayList<String[]>();
		try {
			for (int i = 0; i < premiumData.size(); i++) {
				if (premiumData.get(i).isPreviewSelected()) {
					totalPlanDetails.add(new String[] {
							String.valueOf(i + 1),
							String.valueOf(premiumData.get(i).getStrDate()),
							String.valueOf(premiumData.get(i).getAge()),
							String.valueOf(premiumData.get(i).getPlan()),
							String.valueOf(premiumData.get(i).getTerm()) + "/"+ String.valueOf(premiumData.get(i).getPpt()),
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
		return totalPlanDetails;
	}

	private String getDateOfBirth() {
		return txtDate.getText().toString();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			// The picker opens at today's date.
			Calendar c = Calendar.getInstance();
			int cyear = c.get(Calendar.YEAR);
			int cmonth = c.get(Calendar.MONTH);
			int cday = c.get(Calendar.DAY_OF_MONTH);
			return new DatePickerDialog(this, datePickerListener, cyear, cmonth,cday);
		}
		return null;
	}

	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;
			// Show selected date
			String cmonth = String.valueOf(month + 1);
			String cday = String.valueOf(day);
			String cyear = String.valueOf(year);
			// The month index is 0-based, so index 2 with day 7 produces "07/03/" followed by the
			// year.
			if (month < 9) {
				cmonth = "0" + cmonth;
			}
			if (day < 10) {
				cday = "0" + cday;
			}
			txtDate.setText(new StringBuilder().append(cday).append("/")
					.append(cmonth).append("/").append(cyear));
			getProperAge();
		}
	};

	private void getProperAge() {
		// An out-of-range age still reaches the spinner. Since it is not among the adapter's
		// entries, getPosition returns -1.
		String age = dateCalc.getCurrentAge(plan, getDateOfBirth());
		if (Integer.parseInt(age) < minAge || Integer.parseInt(age) > maxAge) {
			Toast.makeText(getApplicationContext(),"Please select age between "+ String.valueOf(minAge) + " to "+ String.valueOf(maxAge),Toast.LENGTH_SHORT).show();
		}
		spinnerPos = adapterAge.getPosition(age);
		spinnerAge.setSelection(spinnerPos);
	}

	/**
	 * The task is a static nested class, so it reaches the activity only through attach and reads
	 * the static lists directly.
	 */
	public static class WSTask extends AsyncTask<Void, Integer, Void>{
		private En_844 activity = null;
		private String exception = null;
		private boolean isFinished;
		private Intent intent = null;

		public void attach(En_844 activity) {
			this.activity = activity;
		}

		public void detach() {
			this.activity = null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog appears on the UI thread before the background work starts, and
			// the user can cancel it.
			myPd_ring = ProgressDialog.show(activity, "Please wait",
					"Calculation in Process....", true);
			myPd_ring.setCancelable(true);
			myPd_ring.setInverseBackgroundForced(true);
		}

		protected Void doInBackground(Void... params) {
			intent = new Intent(activity, IdeaMixActivity.class);
			// calculatePreviewData either stores the model in the intent under "bun" and returns
			// null, or returns an error message.
			exception = calculatePreviewData(activity, intent);
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("planlist", myPlanArray);
			bundle.putStringArrayList("planNolist", myPlanNoArray);
			bundle.putStringArrayList("modePrem", modePremium);
			bundle.putString("medical", medical_reqired);
			bundle.putString("agntCpy", "true");
			ArrayList<String[]> plansDetails = activity.getTotalPlanDetails();
			intent.putExtra("plansDetails", plansDetails);
			intent.putExtra("bundle", bundle);
			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			isFinished = true;
			myPd_ring.dismiss();
			// An error message is shown as an alert. Otherwise IdeaMixActivity starts with the
			// intent built in the background.
			if (exception != null)
				CustomAlert.getAlert(exception, activity);
			else
				activity.startActivity(intent);
		}

		public boolean isFinished() {
			return isFinished;
		}

		public void setFinished() {
			isFinished = true;
		}
	}

	private static String calculatePreviewData(En_844 activity,
											   Intent intent) {
		// An empty list returns a message instead of a result. Otherwise the model is built from
		// the first record's name and age.
		if (activity.getPremiumData().isEmpty()) {
			return "Please Fill Full Details for Plan Presentation!";
		} else {
			Bundle bundle = new Bundle();
			IdeaMixModel modelClass = new IdeaMixModel(activity.getPremiumData()
					.get(0).getName(), activity.getPremiumData().get(0).getAge());

			final String dbPath = "/data/data/" + activity.getPackageName()
					+ "/databases/";
			calculator = new IdeaMixCalculator(
					activity.getApplicationContext(), dbPath, activity.getPremiumData(),
					modelClass);

			// A result above 0 from calculateSpecificPlan counts as success.
			boolean isWriteSuccess = calculator.calculateSpecificPlan() > 0;
			if (isWriteSuccess) {
				bundle.putSerializable("model", modelClass);
				intent.putExtra("bun", bundle);
				return null;
			} else {
				return "Please Correct your Values.";
			}

		}
	}

	private void getModeWisePremium() {
		// A new list is created each time, so a list already handed to a BIMData record is not
		// changed by later calls.
		modePremium = new ArrayList<String>();
		premiumCalculator.resetPremiumCalc();
		getpremium();
	}
	public void getpremium(){

		// The calculator is reset before each mode so no state carries over. The sequence ends
		// with planModel's mode on "SSS" and modeFactor at 12.
		yearly_pre=getPremiumByMode("Yearly");
		modePremium.add(Utilities.getPremiumWithST(yearly_pre , defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();
		halfyearly_pre=getPremiumByMode("Half Yearly");
		modePremium.add(Utilities.getPremiumWithST(halfyearly_pre, defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();
		quarterly_pre=getPremiumByMode("Quarterly");
		modePremium.add(Utilities.getPremiumWithST(quarterly_pre, defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();
		monthly_pre=getPremiumByMode("Monthly");
		modePremium.add(Utilities.getPremiumWithST(monthly_pre, defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();	
		sss_pre=getPremiumByMode("Monthly ECS");
		modePremium.add(Utilities.getPremiumWithST(sss_pre,defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();	
		sss_pre=getPremiumByMode("SSS");
		modePremium.add(Utilities.getPremiumWithST(sss_pre,defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();
	}

	private int getPremiumByMode(String mode) {
		planModel.setMode(mode);
		// setModeYears is skipped when the same mode string was applied last. oldMode is shared
		// with the mode branch of onItemSelected.
		if (oldMode != mode) {
			setModeYears(mode);
			oldMode = mode;
		}
		return premiumCalculator.getTotalPremium();
	}

	private void setModeYears(String modeValue) {
		// This uses the same table as the no-argument setModeYears but takes the mode name as a
		// parameter. Unmatched names leave years and modeFactor unchanged.
		if (modeValue.equalsIgnoreCase("Yearly")) {
			years = 1.0;
			modeFactor = 1;
		} else if (modeValue.equalsIgnoreCase("Half Yearly")) {
			years = 0.5;
			modeFactor = 2;
		} else if (modeValue.equalsIgnoreCase("Quarterly")) {
			years = 0.25;
			modeFactor = 4;
		} else if (modeValue.equalsIgnoreCase("Monthly")) {
			years = 1.0 / 12.0;
			modeFactor = 12;
		} else if (modeValue.equalsIgnoreCase("Monthly ECS")) {
			years = 1.0 / 12.0;
			modeFactor = 12;
		} else if (modeValue.equalsIgnoreCase("SSS")) {
			years = 1.0 / 12.0;
			modeFactor = 12;
		}
		planModel.setModeYears(years);
	}

	class MyTextWatcher implements TextWatcher {
		private View view;

		public MyTextWatcher(View view) {
			this.view = view;
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (view.getId() == txtSumAssured.getId()) {
				// Right after sumAssured is set to Long.MIN_VALUE, the check below fails for any
				// larger plan minimum. Validation therefore waits for focus loss or a button
				// press.
				planModel.setSAValidated(false);
				sumAssured = Long.MIN_VALUE;
				isSumInitlized = true;
				if (getSumAssured() >= defVal.getSumAssuredMin()) {
					validateSumAssured();
				}
			} else if (view.getId() == txtSumDAB.getId()) {
				// A rider field set to "0" keeps its flag, so the zeroing done in the term branch
				// never blocks Back or Preview.
				if (!txtSumDAB.getText().toString().equals("0")) {
					planModel.setDABValidated(false);
				}
			} 
			
			else if (view.getId() == txtSumTR.getId()) {
				if (!txtSumTR.getText().toString().equals("0")) {
					planModel.setTRValidated(false);
				}
			}  else if (view.getId() == txtSumCIR.getId()) {
				if (!txtSumCIR.getText().toString().equals("0")) {
					planModel.setCIRValidated(false);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
		}
	}
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returning false leaves the editor action to the platform's default handling.
		return false;
	}

}
