/*
 * Holds the input form for plan 933. The user enters age or birth date, term, premium paying term,
 * payment mode, a sum assured and the DAB, TR and CIR rider sums, and the form either returns the
 * result to the caller or computes a preview screen. onCreate builds one PlanModel and hands it to
 * DefaultValues, PlanValidator and PremiumCalculator, so all three read and write the same model
 * state. Spinner selections, focus changes and text watchers push values and validation flags into
 * that model as the user edits. Both exits need the four flags (sum assured, DAB, TR, CIR) set and
 * a non-zero sum assured. The preview runs in WSTask, which reads static fields that getPreview
 * fills before it starts the task.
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

public class En_933 extends Activity implements View.OnFocusChangeListener,
		AdapterView.OnItemSelectedListener, View.OnTouchListener, View.OnClickListener,
		TextView.OnEditorActionListener {

	
	private PremiumCalculator premiumCalculator;
	private DateCalc dateCalc;
	private MedicalReq medical_req;

	/**
	 * Shared state for the whole form: the constructors of defVal, validator and premiumCalculator
	 * each receive this instance. Their validation and enable flags are read back from it.
	 */
	private PlanModel planModel;
	private DefaultValues defVal;
	private PlanValidator validator;
	private GetMaturity maturity;
	/**
	 * Last sum field that gained focus. goBack and getPreview clear its focus first, so its
	 * focus-loss validation runs before the flags are checked.
	 */
	private View focusedView;

	private TextView plan_tv;
	private TextView sumHead_tv;
	private TextView dab_txtV;
	private LinearLayout linLayoutTax,policyDuty_ll;
	private Button btnBack, btnPreview;
	private ImageButton dateBtn;
	private ImageView img_info;
	private EditText txtName, txtSumAssured, txtBonus, txtFab, txtSumDAB, txtSumTR, txtSumCIR, txtDate, etTax;	
	private Spinner rider_option_spinner, spinnerAge, spinnerAgeExtra, spinnerPolicyDuty, spinnerSumOption, spinnerCirGender;
	private Spinner spinnerTerm, spinnerMode, spinnerPWB, spinnerPPT, spinnerStlmnt;

	/**
	 * Ages from minAge to maxAge as strings; backs the age spinner adapter.
	 */
	private String[] arrAge;

	private String mode;
	private int plan;
	private int minAge;
	private int maxAge;
	/**
	 * Per-mode total premiums, filled by getpremium in the order yearly, half yearly, quarterly,
	 * monthly, then monthly ECS and SSS sharing sss_pre.
	 */
	private int yearly_pre = 0;
	private int halfyearly_pre = 0;
	private int quarterly_pre = 0;
	private int monthly_pre = 0;
	private int sss_pre = 0;
	/**
	 * Fraction of a year per installment, paired with modeFactor (installments per year). For
	 * example Quarterly gives 0.25 and 4; set only by the two setModeYears overloads.
	 */
	private double years = 1;
	private int modeFactor = 1;
	protected boolean isSumInitlized;
	/**
	 * Long.MIN_VALUE marks a sum not yet derived from the entered text; CalculateSumAssured and
	 * setSumOption overwrite it.
	 */
	private long sumAssured = Long.MIN_VALUE;
	/**
	 * Last accepted values. The -1 and empty-string starts make the first real value count as a
	 * change, so it is always validated.
	 */
	private long oldSumAssured = -1;
	private long oldSumDab = -1;
	private long oldSumTR = -1;
	private long oldSumCIR = -1;
	private int oldTerm = -1;
	private String oldMode = "";
	private int term = 0;
	private int spinnerPos;
	private Bundle bundle;


	private ArrayAdapter<String> adapterAge;
	/**
	 * Static so the static WSTask can read the plan lists, the mode premiums and the medical text
	 * without holding this activity.
	 */
	private static ArrayList<String> myPlanArray;
	private static ArrayList<String> myPlanNoArray;
	private static ArrayList<String> modePremium;
	private ArrayList<BIMData> premiumData;
	private static IdeaMixCalculator calculator ;


	/**
	 * Set by getMedicalReq during getPreview, then copied into the preview bundle by WSTask.
	 */
	private static String medical_reqired;
	static final int DATE_DIALOG_ID = 0;
	private int month;
	private int year;
	private int day;
	/**
	 * Static so WSTask can show it in onPreExecute and dismiss it in onPostExecute.
	 */
	private static ProgressDialog myPd_ring = null;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form);

		// The starting intent must carry a "bundle" extra: enableDisabeAge and enableDisableButton
		// call getBoolean on it, and a missing extra leaves this null.
		bundle = this.getIntent().getBundleExtra("bundle");
		plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
		plan_tv.setText("933 (Jeevan Lakshya)");

		plan = 933;
		myPlanArray = new ArrayList<String>();
		myPlanNoArray = new ArrayList<String>();
		myPlanArray.add("933 (Jeevan Lakshya)");
		myPlanNoArray.add("933");
		// PlanModel is built first because defVal, validator and premiumCalculator all take it.
		// The last argument is the app's private databases directory.
		planModel = new PlanModel("RATES_ENDW", "CIR_NEW", "TR833",
				"CRITICAL_PWB", "SLRIDERMAS", "PLANS","REBATE","/data/data/"
				+ getPackageName() + "/databases/", plan);

		defVal = new ValuesPlan_14(getApplicationContext(), "/data/data/"
				+ this.getPackageName() + "/databases/", planModel);
		validator = new PlanValidator(getApplicationContext(), planModel,
				defVal);
		premiumCalculator = new PremiumCalculator(getApplicationContext(),
				defVal, planModel, validator);
		dateCalc = new DateCalc();
		medical_req = new MedicalReq();
		maturity = new GetMaturity(getApplicationContext(), "/data/data/"
				+ getPackageName() + "/databases/");
		// Order matters here. initArrays fills arrAge before initFields wraps it in adapterAge,
		// and the views must exist before listeners are attached and before the bundle preselects
		// age and hides buttons.
		initArrays();
		initFields();
		addListeners();
		enableDisabeAge(bundle);
		enableDisableButton(bundle);
		
	}
	
	/**
	 * Builds one entry per whole age from the plan's limits. For example, minAge 18 and maxAge 20
	 * give {"18","19","20"}, length 20 - 18 + 1 = 3.
	 */
	private void initArrays(){
		
		// ========= initialize min & max & arrAge according to plan ============
		minAge = defVal.getAgeMin();
		maxAge = defVal.getAgeMax();
		arrAge = new String[maxAge - minAge + 1];
		for (int i = minAge, j = 0; i <= maxAge; i++)
			arrAge[j++] = String.valueOf(i);
		
	}
	/**
	 * Binds the views and sets starting state. The PWB and policy duty spinners start disabled,
	 * and the rider fields are drawn black. Only the age and mode spinners get adapters here;
	 * term, PPT and rider option are filled later from the age and term selections.
	 */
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
		spinnerPWB.setEnabled(false);

		spinnerCirGender = (Spinner) findViewById(R.id.cir_gender_spinner);

		spinnerCirGender.setVisibility(View.VISIBLE);
		View genderll = findViewById(R.id.gender_ll);
		genderll.setVisibility(View.VISIBLE);
		View additionalDB = findViewById(R.id.ad_db_ll);
		additionalDB.setVisibility(View.VISIBLE);
		rider_option_spinner = (Spinner) findViewById(R.id.rider_option_spinner);
		dab_txtV = (TextView) findViewById(R.id.dab_txtV);
		spinnerPolicyDuty = (Spinner) findViewById(R.id.policyDuty_spinner);
		spinnerPolicyDuty.setEnabled(false);
		policyDuty_ll = (LinearLayout) findViewById(R.id.policyDuty_ll);
		policyDuty_ll.setVisibility(View.VISIBLE);

		sumHead_tv = (TextView) findViewById(R.id.sum_txtv);

		adapterAge = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrAge);
		adapterAge
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, defVal.getPlanModes());
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerAge.setAdapter(adapterAge);
		spinnerMode.setAdapter(dataAdapter);
		
		txtName = (EditText) findViewById(R.id.name_etxt);
		txtSumAssured = (EditText) findViewById(R.id.sum_etxt);
		txtDate = (EditText) findViewById(R.id.dob_eTxt);
		dateBtn= (ImageButton) findViewById(R.id.datePic);
		linLayoutTax = (LinearLayout) findViewById(R.id.tax_ll);
		
		this.etTax = (EditText) this.findViewById(R.id.tax_edit_text);
		
		// Default tax percentage shown to the user. getTax later reads it back and parses it into
		// BIMData.setTax.
		this.etTax.setText(String.valueOf(30));

		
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
		btnBack = (Button) findViewById(R.id.button1);
		btnPreview = (Button) findViewById(R.id.preview_btn);
		
		
	}

	/**
	 * Each sum field gets its own MyTextWatcher so afterTextChanged knows which field changed.
	 * Focus listeners run validation when a field is left. The PPT, extra-age and policy-duty
	 * spinners have no item listener; their values are read only when needed.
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
		spinnerStlmnt.setOnItemSelectedListener(this);
		spinnerSumOption.setOnItemSelectedListener(this);
		rider_option_spinner.setOnItemSelectedListener(this);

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
	 * The DatePicker hands over a zero-based month, so the displayed month adds one. For example
	 * year 1990, month 2, day 5 shows "05/03/1990". The text is then turned into an age spinner
	 * selection by getProperAge.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;

			String daySel = String.valueOf(selectedDay);
			String monthSel = String.valueOf(selectedMonth + 1);
			String yearSel = String.valueOf(selectedYear);

			// Tests the zero-based month. Months 0 to 8 display as 1 to 9 and so need the leading
			// zero.
			if (month < 9) {
				monthSel = "0" + monthSel;
			}

			if (day < 10) {
				daySel = "0" + daySel;
			}

			txtDate.setText(new StringBuilder().append(daySel).append("/")
					.append(monthSel).append("/").append(yearSel));

			getProperAge();
		}
	};

	/**
	 * Copies the spinner-only values into the model, then returns a BIMData to the caller only
	 * when every rider and sum flag is validated and the sum is non-zero. If any flag is false the
	 * method does nothing and shows no message.
	 */
	private void goBack() {

			if (focusedView != null)
				focusedView.clearFocus();

			planModel.setPpt(getPpt());
			planModel.setAgeExtra(getExtraAge());
			planModel.setPolicyDuty(getPolicyDuty());
			planModel.setTakenDABRider(getDabRiderOption());

			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			BIMData bim = new BIMData();

			if (planModel.isSAValidated() && planModel.isDABValidated()
					&& planModel.isTRValidated() && planModel.isCIRValidated()) {
			
				planModel.setSumDAB(getDABSum());
				planModel.setSumCIR(getCIRSum());
				planModel.setSumTR(getTRSum());
				planModel.setGender(getGender());
				
				if(getSumAssured()!=0) {				
				// A CIR sum below the plan minimum resets the calculator before initBundle reads
				// premiums from it.
				if (getCIRSum() < defVal.getCIRMin())
					premiumCalculator.resetPremiumCalculator();
				
				initBundle(bim);				

				bundle.putSerializable("bim", bim);
				intent.putExtra("bundle", bundle);
				// The result goes back with RESULT_CANCELED; the BIMData sits under "bim" inside
				// the "bundle" extra.
				setResult(RESULT_CANCELED, intent);
				finish();
				

			}
			else{
				Toast.makeText(getApplicationContext(), "Sum Assured Value Should Not be Zero.", Toast.LENGTH_SHORT).show();
				
			}	
		}  		
				 
				
	}

	/**
	 * Uses the same validation gate as goBack. Before the gate it sets mode years from the
	 * spinner, resets the calculator, pushes the spinner-only values and looks up medical
	 * requirements. After the gate it stores the single BIMData in premiumData and starts WSTask.
	 */
	private void getPreview() {

		System.gc();
		if (focusedView != null)
			focusedView.clearFocus();
		setModeYears();
		
		planModel.setMode(getMode());
		premiumCalculator.resetPremiumCalc();

		planModel.setPpt(getPpt());
		planModel.setAgeExtra(getExtraAge());
		planModel.setPolicyDuty(getPolicyDuty());
		planModel.setTakenDABRider(getDabRiderOption());
		
		getMedicalReq();
		
		BIMData bim = new BIMData();

		if (planModel.isSAValidated() && planModel.isDABValidated()
				&& planModel.isTRValidated() && planModel.isCIRValidated()) {
		
			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());
			planModel.setGender(getGender());
			
			if(getSumAssured()!=0) {
			initBundle(bim);
			getModeWisePremium();
			// Static on BIMData, so this limit applies to every BIMData read later.
			BIMData.setTaxLimit(45000);
			
			premiumData = new ArrayList<BIMData>();
			premiumData.add(bim);			
			
			// attach must come before execute: onPreExecute shows the progress dialog on this
			// activity, and doInBackground builds the intent from it.
			WSTask wsTask = new WSTask();
			wsTask.attach(this);//to tell which act for Wstsk
			wsTask.execute();
	
		}
		else{
			Toast.makeText(getApplicationContext(), "Sum Assured Value Should Not be Zero.", Toast.LENGTH_SHORT).show();
			
		}
				
		}
		
		

	}
	
	
	/**
	 * Fills bim from form fields and calculator results. Rider premium is rider plus RWB premium
	 * rounded, e.g. 120.4 + 30.3 = 150.7 becomes 151. The calculator is reset before the total and
	 * before the second-year premium are read, so each getter works from a fresh state.
	 */
	private void initBundle(BIMData bim) {

		bim.setName(getName());
		bim.setStrDate(getDate());
		bim.setAge(getAge());
		bim.setPlan(getPlan());
		bim.setTerm(getTerm());
		bim.setPpt(getPpt());
		bim.setMode(getMode());
		bim.setSumAssured((int) getSumAssured());
		bim.setDAB_TYPE(getDabRiderOption());
		bim.setBasicPremium(premiumCalculator.getBasicPremium());
		bim.setRiderPremium((int) Math.round(premiumCalculator
				.getRiderPremium() + premiumCalculator.getPremiumRWB()));
		premiumCalculator.resetPremiumCalculator();
		bim.setTotalPremium(premiumCalculator.getTotalPremium());
		premiumCalculator.resetPremiumCalculator();
		bim.setSecondPremium(premiumCalculator.getSubYearPremium());

		bim.setSubYearPremium(premiumCalculator.getSubYearPremium());
		bim.setAdvPreContinuation(planModel.isAdvPreContinuation());

		bim.setAdvPreYr(planModel.getAdvPreYear());
		bim.setAdvPreCount(planModel.getAdvPreCount());
		bim.setBonus(getBonus());
		bim.setFab(getFAB());
		bim.setStlmntYr(getStlmntYr());
		bim.setSumDAB((int) planModel.getSumDAB());
		bim.setSumTR((int) planModel.getSumTR());
		bim.setSumCIR((int) planModel.getSumCIR());
		bim.setYieldOption(getYieldOption());
		bim.setServiceTax(defVal.getServiceTax());
		BIMData.setTax(getTax());
		bim.setModeFactor(modeFactor);
		bim.setDabPremium((int) CustomMath.round(premiumCalculator.getPremiumDAB(), 0));
		bim.setCirPremium((int) CustomMath.round(premiumCalculator.getPremiumCIR(), 0));		
		bim.setTrPremium((int) CustomMath.round(premiumCalculator.getPremiumTermRider(), 0));
		// Reprices every mode, and the model's mode is left at "SSS", the last one priced. bim
		// keeps the list that is current at this point.
		getModeWisePremium();
		bim.setModeWisePremium(modePremium);	

	}
	
	

	/**
	 * Must run after planModel.setTerm, as onItemSelected does, because defVal rebuilds the PPT
	 * choices from the model.
	 */
	private void initPPTSpinner() {
		defVal.setPpt();
		String arrayPpt[] = defVal.getPpt();
		ArrayAdapter<String> pptAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrayPpt);
		pptAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPPT.setAdapter(pptAdapter);
	}

	private String getYieldOption() {
		// Looked up on each call. The parse below needs a selected item.
		Spinner spinner_yeild = (Spinner) findViewById(R.id.yield_spinner);
		String yeild = spinner_yeild.getSelectedItem().toString();
		return yeild;
	}

	/**
	 * Writes the current mode to the model before defVal.setTerms, so the term list is computed
	 * for that mode and the age just set by the age handler.
	 */
	private void initTermSpinner() {
		planModel.setMode(getMode());
		defVal.setTerms();
		String array_term[] = defVal.getTerms();
		ArrayAdapter<String> termAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, array_term);
		termAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTerm.setAdapter(termAdapter);
	}

	/**
	 * The age argument is passed twice. Any result of length 0 or 1 is replaced with "N/A" for
	 * display.
	 */
	private void getMedicalReq() {
		medical_reqired = medical_req.MedicalRequirements(plan,
				String.valueOf(getSumAssured()),
				String.valueOf(getTRSum()), String.valueOf(getAge()),
				String.valueOf(getAge()));

		if (medical_reqired.length() <= 1) {
			medical_reqired = "N/A";
		}
	}

	/**
	 * Reads the mode from the spinner. A mode not in the table, such as "All", leaves years and
	 * modeFactor as they were but still writes years to the model.
	 */
	private void setModeYears() {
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
			years = (double) 1 / 12;
			modeFactor = 12;
		} else if (selectedMode.equalsIgnoreCase("Monthly ECS")) {
			years = (double) 1 / 12;
			modeFactor = 12;
		} else if (selectedMode.equalsIgnoreCase("SSS")) {
			years = (double) 1 / 12;
			modeFactor = 12;
		}
		planModel.setModeYears(years);
	}

	/**
	 * When the caller says a plan is already added, age and name come from the bundle and both are
	 * locked so they match the earlier plan. Lookup errors are printed and ignored, and the fields
	 * are still locked.
	 */
	private void enableDisabeAge(Bundle bundle) {

		boolean plan_Added = bundle.getBoolean("PLAN_ADDED");
		if (plan_Added) {
			try {
				int age = bundle.getInt("AGE");
				ArrayAdapter<String> myAdap = (ArrayAdapter<String>) spinnerAge
						.getAdapter();
				int spinnerPosition = myAdap.getPosition(String.valueOf(age));
				spinnerAge.setSelection(spinnerPosition);
				txtName.setText(bundle.getString("NAME"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		spinnerAge.setEnabled(!plan_Added);

		txtName.setEnabled(!plan_Added);
		txtName.setFocusable(!plan_Added);
		txtName.setFocusableInTouchMode(!plan_Added);
	}

	private void enableDisableButton(Bundle bundle) {

		// Reads the field rather than the parameter; onCreate passes that same field in.
		boolean is_plan_specfic = this.bundle.getBoolean("PLAN_SPECIFIC");

		// Plan-specific use shows Preview and the tax row and hides Back. Otherwise the layout
		// defaults stay.
		if (is_plan_specfic) {
			btnBack.setVisibility(View.GONE);
			btnPreview.setVisibility(View.VISIBLE);
			linLayoutTax.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Turns off focusability along with enabled, so a disabled field cannot take focus and so
	 * cannot run its focus-change validation.
	 */
	private void enableDisableCIR(boolean flag) {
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
		// The policy duty choice follows DAB availability.
		spinnerPolicyDuty.setEnabled(flag);
	}

	/**
	 * Returns today's date, not the birth date, with an unpadded day and a one-based month; it is
	 * stored in BIMData as the quote date.
	 */
	public String getDate() {
		Calendar calendar = GregorianCalendar.getInstance();
		String date = calendar.get(Calendar.DAY_OF_MONTH) + "/"
				+ (calendar.get(Calendar.MONTH) + 1) + "/"
				+ calendar.get(Calendar.YEAR);

		return date;
	}

	/**
	 * Skips the validator when the sum is unchanged, marking it valid again, or when no term is
	 * selected yet, leaving the flag as it is. Otherwise the validator sets the flag on the model.
	 * On success the rider fields are re-enabled per the model, the rider flags are set, and the
	 * FAB column and value are refreshed.
	 */
	private void validateSumAssured() {
		long sumAssured = getSumAssured();
		if ((oldSumAssured == sumAssured)
				|| (spinnerTerm.getSelectedItem() == null)) {
			if (oldSumAssured == sumAssured)
				planModel.setSAValidated(true);
			return;
		}

		validator.validateSumAssured(sumAssured);
		if (!planModel.isSAValidated())
			txtSumAssured.post(new Runnable() {
				@Override
				public void run() {
					txtSumAssured.requestFocus();
				}
			});
		else {
			if (getSumAssured() < defVal.getTRMin())
				enableDisableTR(false);

			enableDisableDAB(planModel.isEnableDAB());
			enableDisableTR(planModel.isEnableTR());
			enableDisableCIR(planModel.isEnableCIR());
			planModel.setFABColumn(sumAssured);
			// A newly accepted sum marks each rider valid. The riders are checked again when their
			// own fields lose focus.
			planModel.setDABValidated(true);
			planModel.setTRValidated(true);
			planModel.setCIRValidated(true);
			setFABValue();

			// Saved only on success, so an invalid sum is re-validated even if it is entered again
			// unchanged.
			oldSumAssured = sumAssured;
		}

	}

	/**
	 * Resets and then reads the default. No watcher is attached to the bonus field, so writing it
	 * triggers nothing.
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
	 * The validator recomputes which riders apply for the age, and each rider field is toggled to
	 * match. Each validated flag is read around its toggle and written back, so whatever the
	 * toggle changes along the way does not persist. For DAB the read comes after the toggle.
	 */
	private void validateAge() {
		validator.validateAge(getAge());
		enableDisableDAB(planModel.isEnableDAB());
		boolean backup_validation = planModel.isDABValidated();
		planModel.setDABValidated(backup_validation);

		backup_validation = planModel.isTRValidated();
		enableDisableTR(planModel.isEnableTR());
		planModel.setTRValidated(backup_validation);

		backup_validation = planModel.isCIRValidated();
		enableDisableCIR(planModel.isEnableCIR());
		planModel.setCIRValidated(backup_validation);
	}

	/**
	 * The validator sets the CIR flag. A failure refocuses the field after the current event. A
	 * zero CIR sum forces PWB back to the first item, matching the rule in the PWB spinner
	 * handler.
	 */
	private void validateCIR() {
		long sum_cir = getCIRSum();
		validator.validateCIR(sum_cir);
		if (!planModel.isCIRValidated())
			txtSumCIR.post(new Runnable() {
				@Override
				public void run() {
					txtSumCIR.requestFocus();
				}
			});
		else if ((oldSumCIR != sum_cir) && planModel.isCIRValidated()) {

			oldSumCIR = sum_cir;
		}
		if (sum_cir == 0)
			spinnerPWB.setSelection(0);
	}

	/**
	 * Same pattern as validateCIR for the DAB sum, without the PWB side effect.
	 */
	private void validateDAB() {
		long sum_dab = getDABSum();
		validator.validateDAB(sum_dab);
		if (!planModel.isDABValidated())
			txtSumDAB.post(new Runnable() {
				@Override
				public void run() {
					txtSumDAB.requestFocus();
				}
			});
		else if ((oldSumDab != sum_dab) && planModel.isDABValidated()) {

			oldSumDab = sum_dab;
		}
	}

	/**
	 * Same pattern for the term rider sum.
	 */
	private void validateTR() {
		long sum_tr = getTRSum();
		validator.validateTR(sum_tr);
		if (!planModel.isTRValidated())
			txtSumTR.post(new Runnable() {
				@Override
				public void run() {
					txtSumTR.requestFocus();
				}
			});
		else if ((oldSumTR != sum_tr) && planModel.isTRValidated()) {

			oldSumTR = sum_tr;
		}
	}

	// = All getters and setters==========================================

	public int getPlan() {
		return plan;
	}

	public String getMode() {
		String mode = spinnerMode.getSelectedItem().toString();
		return mode;
	}

	public int getTax() {
		// Empty or non-numeric tax text counts as 0.
		int taxVal = 0;
		try {
			taxVal = Integer.parseInt(this.etTax.getText().toString());
		} catch (NumberFormatException e) {
		}
		return taxVal;
	}

	/**
	 * Throws if the age spinner has no selection; onCreate always gives it an adapter.
	 */
	public int getAge() {
		int age = Integer.parseInt(spinnerAge.getSelectedItem().toString());
		return age;
	}

	public String getExtraAge() {
		return spinnerAgeExtra.getSelectedItem().toString();
	}

	private String getName() {
		String name = txtName.getText() != null ? txtName.getText().toString()
				: "";
		return name;
	}

	/**
	 * Empty or non-numeric text counts as 0.
	 */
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
	 * Empty text fails to parse and gives 0. getMedicalReq and goBack then see a zero rider sum.
	 */
	private long getDABSum() {
		long sum_dab = 0;
		try {
			sum_dab = Long.parseLong(txtSumDAB.getText().toString());
		} catch (Exception e) {

		}
		return sum_dab;
	}

	private long getTRSum() {
		long sum_tr = 0;
		try {
			sum_tr = Long.parseLong(txtSumTR.getText().toString());
		} catch (Exception e) {

		}
		return sum_tr;
	}

	private long getCIRSum() {
		long sum_cir = 0;
		try {
			sum_cir = Long.parseLong(txtSumCIR.getText().toString());
		} catch (Exception e) {

		}
		return sum_cir;
	}

	private String getDabRiderOption() {
		String takenDABRider = rider_option_spinner.getSelectedItem()
				.toString();
		return takenDABRider;
	}

	public String getPolicyDuty() {
		return spinnerPolicyDuty.getSelectedItem().toString();
	}

	/**
	 * Needs the PPT spinner to be filled, which happens only after a term is selected; with no
	 * item this throws.
	 */
	private int getPpt() {
		int ppt = Integer
				.parseInt(spinnerPPT.getSelectedItem().toString());
		return ppt;
	}

	private int getTerm() {
		int term = Integer
				.parseInt(spinnerTerm.getSelectedItem().toString());
		return term;
	}

	private int getStlmntYr() {
		int stlmnt = Integer.parseInt(spinnerStlmnt.getSelectedItem()
				.toString());
		return stlmnt;
	}

	// =======================setters==============================

	private void setDABValue(String dabSum) {
		txtSumDAB.setText(dabSum);
	}

	private void setTRValue(String trSum) {
		txtSumTR.setText(trSum);
	}

	private void setCIRValue(String cirSum) {
		txtSumCIR.setText(cirSum);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_plan_details, menu);
		return true;
	}

	/**
	 * Plan details opens PlanDetailActivity with the plan number as a string. The home button acts
	 * as back.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.plan_details:
			Intent i = new Intent(getBaseContext(), PlanDetailActivity.class);
			Bundle b = new Bundle();
			b.putString("plan", String.valueOf(plan));
			i.putExtras(b);
			startActivity(i);
			break;

		case android.R.id.home:
			onBackPressed();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Back and Preview first check that the birth date gives an age within the plan limits. If the
	 * sum is not yet validated, CalculateSumAssured first turns the entered figure (a sum, premium
	 * or maturity amount) into a sum assured and validates it.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == btnBack.getId()) {
			if (Utilities.isDateValidate(plan, getDateOfBirth(),
					minAge, maxAge)) {


				if (planModel.isSAValidated()) {		
					goBack();			
				}else
				{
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
			Intent i = new Intent(getBaseContext(), PlanInfoDetails.class);
			Bundle b = new Bundle();
			b.putString("plan", String.valueOf(plan));
			i.putExtras(b);
			startActivity(i);
		} else if (v.getId() == btnPreview.getId()) {
			if (Utilities.isDateValidate(plan, getDateOfBirth(),
					minAge, maxAge)) {
				if (planModel.isSAValidated()) {
					getPreview();
					
				}else
				{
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
			// Served by onCreateDialog with DATE_DIALOG_ID.
			showDialog(DATE_DIALOG_ID);

		}
	}

	/**
	 * Shows red text while pressed and black on release. Returning false lets the click still
	 * reach onClick.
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
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}

	/**
	 * Dispatches by spinner. Age selection sets the model age, checks rider eligibility and
	 * rebuilds the term and rider lists. Term selection rebuilds PPT and resets bonus and FAB.
	 * Mode selection stores the mode. The rider option and sum option spinners update their
	 * labels.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent.getId() == spinnerMode.getId()) {
			mode = getMode();
			planModel.setMode(mode);
			// Mode years are recomputed only once a term exists.
			if ((oldMode != mode)
					&& (spinnerTerm.getSelectedItem() != null)) {
				setModeYears();
				
				oldMode = mode;
			}
		} else if (parent.getId() == spinnerTerm.getId()) {
			term = getTerm();

			planModel.setTerm(term);
			initPPTSpinner();
			setBonusValue();
			setFABValue();
			
			// Writing "0" fires MyTextWatcher, but the watcher leaves the flag alone for a "0", so
			// turning off an inapplicable rider does not mark it invalid.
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

			if ((oldTerm != term)) {
				oldTerm = term;
			}
		}else if (parent.getId() == spinnerPWB.getId()) {
			// PWB can only stay selected while a CIR sum is entered
			boolean pwbSelected = false;
			// For example YES with a CIR sum of 0 snaps back to position 0 and records PWB as not
			// taken.
			if ((spinnerPWB.getSelectedItem().toString()
					.equalsIgnoreCase("YES"))) {
				if (getCIRSum() == 0)
					spinnerPWB.setSelection(0);
				else
					pwbSelected = true;
			}
			planModel.setChkPWBSelected(pwbSelected);
		} else if (parent.getId() == spinnerAge.getId()) {
			planModel.setAge(getAge());
			validateAge();
			initTermSpinner();
			
			// The rider choices depend on the age just stored in the model.
			addItemsToRiderSpinner(rider_option_spinner);
		} else if (parent.getId() == rider_option_spinner.getId()) {
			planModel.setTakenDABRider(getDabRiderOption());
				if (getDabRiderOption().equalsIgnoreCase("DAB")) {
					dab_txtV.setText("DAB"); 
			} else {
				dab_txtV.setText("AD & DB");
			}
		} else if (parent.getId() == spinnerSumOption.getId()) {
			setSumOption();
		}

	}

	/**
	 * Above age 55 only "DAB" is offered. Otherwise "AD & DB" comes first and so is selected by
	 * default. For example age 56 gives ["DAB"] and age 55 gives both.
	 */
	private void addItemsToRiderSpinner(Spinner spinne) {

		List<String> list = new ArrayList<String>();

			if(planModel.getAge()>55)
			{
				list.add("DAB");	
			}
			else{
				list.add("AD & DB");
				list.add("DAB");
			}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinne.setAdapter(adapter);		

	}

	@Override
	public void onNothingSelected(AdapterView<?> view) {

	}

	/**
	 * Leaving a field validates it. Entering a field records it as focusedView and, if it is
	 * already validated, rewrites its text from the model.
	 */
	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		
		if (view.getId() == txtSumAssured.getId()) {
			if (!hasFocus) {
				// Goes through CalculateSumAssured because the field may hold a premium or
				// maturity amount rather than a sum.
				CalculateSumAssured();

			} else if (hasFocus) {
				focusedView = txtSumAssured;
			}
		}
		else if (view.getId() == txtSumDAB.getId()) {
			if (!hasFocus) {
				validateDAB();
			} else if (hasFocus) {
				// setText fires MyTextWatcher, which clears the flag again unless the value is 0,
				// so the field is validated once more when it loses focus.
				if (planModel.isDABValidated())
					setDABValue(String.valueOf(planModel.getSumDAB()));

				focusedView = txtSumDAB;
			}
		} else if (view.getId() == txtSumTR.getId()) {
			if (!hasFocus) {
				validateTR();
			} else if (hasFocus) {
				if (planModel.isTRValidated())
					setTRValue(String.valueOf(planModel.getSumTR()));
				focusedView = txtSumTR;
			}
		} else if (view.getId() == txtSumCIR.getId()) {
			if (!hasFocus) {
				validateCIR();
			} else if (hasFocus) {
				if (planModel.isCIRValidated())
					setCIRValue(String.valueOf(planModel.getSumCIR()));
				focusedView = txtSumCIR;
			}
		
		}
		

	}

	private String getSumOptionValue() {
		return spinnerSumOption.getSelectedItem().toString();
	}
	
	private String getGender() {
		return spinnerCirGender.getSelectedItem().toString();
	}

	/**
	 * Relabels the sum field for the chosen meaning and clears the entered amount. The cleared
	 * text fires the watcher, which marks the sum invalid, and then the sum is set to 0.
	 */
	private void setSumOption() {

		// Matching is by substring of the option text, and the first match wins.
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
	 * Turns the entered figure into a sum assured, then validates it. For a premium, the
	 * installment times modeFactor gives the annual premium, e.g. quarterly 2500 × 4 = 10000,
	 * which calculateReverseSum converts. For a maturity amount, GetMaturity uses term, bonus and
	 * FAB. Both derived sums are raised to the plan minimum.
	 */
	private void CalculateSumAssured() {

		if (getSumOptionValue().contains("Sum")) {

			setSumAssured(getEnteredSum());
			validateSumAssured();
		} else if (getSumOptionValue().contains("Premium")) {

			// "All" is priced as yearly. setModeYears runs before the multiplication so modeFactor
			// matches the mode used.
			if (getMode().equalsIgnoreCase("All")) {
				setModeYears("Yearly");
				planModel.setMode("Yearly");
			} else {
				setModeYears(getMode());
				planModel.setMode(getMode());
			}

			planModel.setPpt(getPpt());
			planModel.setEntered_sum(getEnteredSum() * modeFactor);
			long sumAssured = premiumCalculator.calculateReverseSum();
			// Raises the result to the floor: if the minimum were 100000 and the reverse sum
			// 80000, 100000 is used.
			sumAssured = sumAssured > defVal.getSumAssuredMin() ? sumAssured
					: defVal.getSumAssuredMin();
			setSumAssured(sumAssured);
			validateSumAssured();

		} else if (getSumOptionValue().contains("Maturity")) {
			long sumAssured = maturity.getSumFromMaturity(
					plan, getEnteredSum(), getTerm(), getBonus(), getFAB());
			sumAssured = sumAssured > defVal.getSumAssuredMin() ? sumAssured
					: defVal.getSumAssuredMin();
			setSumAssured(sumAssured);
			validateSumAssured();
		}
		// The FAB column depends on the final sum, so it and the FAB value are refreshed after
		// every option.
		planModel.setFABColumn(getSumAssured());
		setFABValue();
	}

	/**
	 * Null until getPreview fills it with its single entry.
	 */
	public ArrayList<BIMData> getPremiumData(){
		
		
		return premiumData;
	}

	
	private String getDateOfBirth() {
		String date = txtDate.getText().toString();
		return date;
	}

	/**
	 * The date picker starts at today's date.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		switch (id) {
		case DATE_DIALOG_ID:

			// get the current date
			final Calendar c = Calendar.getInstance();
			int currentYear = c.get(Calendar.YEAR);
			int currentMonth = c.get(Calendar.MONTH);
			int currentDay = c.get(Calendar.DAY_OF_MONTH);

			return new DatePickerDialog(En_933.this, datePickerListener,
					currentYear, currentMonth, currentDay);
		default:
			return null;
		}

	}

	/**
	 * Converts the birth date text to an age through DateCalc. An out-of-range age only raises a
	 * toast. ArrayAdapter.getPosition gives -1 for an age not in the list. A valid selection runs
	 * the age branch of onItemSelected.
	 */
	private void getProperAge() {
		String age = dateCalc.getCurrentAge(plan,
				getDateOfBirth());

		if (Integer.parseInt(age) < minAge || Integer.parseInt(age) > maxAge) {
			Toast.makeText(
					getApplicationContext(),
					"Please select age between " + String.valueOf(minAge)
							+ " to " + String.valueOf(maxAge),
					Toast.LENGTH_SHORT).show();
		}

		spinnerPos = adapterAge.getPosition(age);
		spinnerAge.setSelection(spinnerPos);

	}

	/**
	 * Static so it refers to the activity only through attach. It reads the plan lists, mode
	 * premiums and medical text from En_933's static fields. The dialog shows in onPreExecute, the
	 * preview data is built off the UI thread, and onPostExecute either shows an error or opens
	 * IdeaMixActivity.
	 */
	public static class WSTask extends AsyncTask<Void, Integer, Void> {

		private boolean finish;
		private En_933 activity = null;
		private Intent i = null;
		private String exception = null;

		public void attach(En_933 activity) {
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
			// No cancel listener is set, so cancelling only dismisses the dialog; the task keeps
			// running.
			myPd_ring.setCancelable(true);
			myPd_ring.setInverseBackgroundForced(true);
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Created before the calculation so calculatePreviewData can add the computed model to
			// it under "bun".
			i = new Intent(activity, IdeaMixActivity.class);
			exception = calculatePreviewData(activity, i);			

			Bundle bundle = new Bundle();
			bundle.putStringArrayList("planlist",
					En_933.myPlanArray);
			bundle.putStringArrayList("planNolist",
					En_933.myPlanNoArray);
			bundle.putStringArrayList("modePrem", En_933.modePremium);
			bundle.putString("medical", En_933.medical_reqired);
			bundle.putString("agntCpy", "true");
           

			i.putExtra("plansDetails", activity.getTotalPlanDetails());
			i.putExtra("bundle", bundle);

			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			finish = true;
			myPd_ring.dismiss();
			// exception holds a message string, not a Throwable; null means the calculation
			// succeeded.
			if (exception != null) {
				CustomAlert.getAlert(exception, activity);
			} else {

			activity.startActivity(i);

			}

		}

		/**
		 * Set only in onPostExecute or by setFinished.
		 */
		public boolean isFinished() {
			return finish;
		}

		public void setFinished() {
			this.finish = true;
		}
	};
	
	/**
	 * Returns null on success, otherwise a message for CustomAlert. An empty premiumData, or a
	 * calculator response of 0 or less, gives an error. The model is named and aged from the first
	 * BIMData, and the calculator is kept in the static field.
	 */
	private static String calculatePreviewData(En_933 activity, Intent i) {
		

		if (!activity.getPremiumData().isEmpty()) {
			Bundle bundle = new Bundle();
			IdeaMixModel model = new IdeaMixModel(activity.getPremiumData().get(0).getName(), activity.getPremiumData()
					.get(0).getAge());

			String DB_PATH = "/data/data/" + activity.getPackageName() + "/databases/";
			calculator = new IdeaMixCalculator(activity.getApplicationContext(),
					DB_PATH, activity.getPremiumData(), model);
			int response = calculator.calculateSpecificPlan();
			if (response > 0) {
				bundle.putSerializable("model", model);
				i.putExtra("bun", bundle);

			} else {

				return "Please Correct your Values.";
			}
		} else {

			return "Please Fill Full Details for Plan Presentation!";

		}

		return null;
	}


	/**
	 * Builds one 18-column row for each BIMData with its preview flag set. The row number is
	 * 1-based and term and PPT are joined, e.g. "20/17". The last column is element 1 of the
	 * service tax array. An exception returns the rows built so far.
	 */
	private ArrayList<String[]> getTotalPlanDetails() {
		ArrayList<String[]> data = new ArrayList<String[]>();
		try {

			for (int i = 0; i < premiumData.size(); i++) {
				if (premiumData.get(i).isPreviewSelected()) {
					data.add(new String[] {

							String.valueOf(i + 1),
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
							String.valueOf(premiumData.get(i).getSecondPremium()),
							String.valueOf(premiumData.get(i).getJointLifeAge()),
							String.valueOf(premiumData.get(i).isPwbTaken()),
							String.valueOf(premiumData.get(i).getSumCIR()),
							String.valueOf(premiumData.get(i).getYieldOption()),
							String.valueOf(premiumData.get(i).getServiceTax()[1])});

				}
			}

		} catch (Exception e) {

		}
		return data;

	}

	// calculate premiums...........................................................

	private void getModeWisePremium() {

		// Creates a new list on each call, so a BIMData given an earlier list keeps it while the
		// static field moves on.
		modePremium = new ArrayList<String>();
		premiumCalculator.resetPremiumCalc();
		getpremium();

	}	

	/**
	 * Appends six entries in fixed order: Yearly, Half Yearly, Quarterly, Monthly, Monthly ECS and
	 * SSS. Each is the total premium with service tax at rate element 0. The calculator is reset
	 * after each mode so the next one is computed afresh.
	 */
	public void getpremium() {

			this.yearly_pre = getPremiumByMode("Yearly");
			modePremium.add(Utilities.getPremiumWithST(yearly_pre,defVal.getServiceTax()[0]));
			premiumCalculator.resetPremiumCalc();

			this.halfyearly_pre = getPremiumByMode("Half Yearly");
			modePremium.add(Utilities.getPremiumWithST(halfyearly_pre,defVal.getServiceTax()[0]));
			premiumCalculator.resetPremiumCalc();

			this.quarterly_pre = getPremiumByMode("Quarterly");
			modePremium.add(Utilities.getPremiumWithST(quarterly_pre,defVal.getServiceTax()[0]));
			premiumCalculator.resetPremiumCalc();

			this.monthly_pre = getPremiumByMode("Monthly");
			modePremium.add(Utilities.getPremiumWithST(monthly_pre,defVal.getServiceTax()[0]));
			premiumCalculator.resetPremiumCalc();

			this.sss_pre = getPremiumByMode("Monthly ECS");
			modePremium.add(Utilities.getPremiumWithST(sss_pre,defVal.getServiceTax()[0]));
			premiumCalculator.resetPremiumCalc();

			// sss_pre is overwritten here, so it ends up holding the SSS figure.
			this.sss_pre = getPremiumByMode("SSS");
			modePremium.add(Utilities.getPremiumWithST(sss_pre,defVal.getServiceTax()[0]));
			premiumCalculator.resetPremiumCalc();

	
	}

	/**
	 * Sets the model mode and, when it differs from oldMode, recomputes years and modeFactor
	 * before reading the total. oldMode is shared with the mode spinner handler.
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
	 * Same mapping as the spinner version but for a given mode. A mode not in the table keeps the
	 * previous years and modeFactor.
	 */
	private void setModeYears(String mode) {

		if (mode.equalsIgnoreCase("Yearly")) {
			this.years = 1.0;
			modeFactor = 1;
		} else if (mode.equalsIgnoreCase("Half Yearly")) {
			this.years = 0.5;
			modeFactor = 2;
		} else if (mode.equalsIgnoreCase("Quarterly")) {
			this.years = 0.25;
			modeFactor = 4;
		} else if (mode.equalsIgnoreCase("Monthly")) {
			this.years = (double) 1 / 12;
			modeFactor = 12;
		} else if (mode.equalsIgnoreCase("Monthly ECS")) {
			this.years = (double) 1 / 12;
			modeFactor = 12;
		} else if (mode.equalsIgnoreCase("SSS")) {
			this.years = (double) 1 / 12;
			modeFactor = 12;
		}

		planModel.setModeYears(years);

	}
	
/**
 * An inner class so it can reach the activity's fields; addListeners gives each sum field its own
 * instance.
 */
class MyTextWatcher implements TextWatcher {

		private View view;

		public MyTextWatcher(View view) {
			this.view = view;
		}

		@Override
		public void afterTextChanged(Editable editable) {

			if (view.getId() == txtSumAssured.getId()) {

				// Any edit to the sum field marks it invalid and drops the derived sum back to the
				// sentinel. Back and Preview then run CalculateSumAssured again.
				planModel.setSAValidated(false);
				sumAssured = Long.MIN_VALUE;
				isSumInitlized = true;				

				if(getSumAssured()>= defVal.getSumAssuredMin()) {
				validateSumAssured();}

			} else if (view.getId() == txtSumDAB.getId()) {
				// Only the exact text "0" keeps the flag, so writing "0" from code leaves
				// validation state alone; "00" or any other edit clears it.
				if (!txtSumDAB.getText().toString()
						.equals("0"))
					planModel.setDABValidated(false);
			} else if (view.getId() == txtSumTR.getId()) {
				if (!txtSumTR.getText().toString()
						.equals("0"))
					planModel.setTRValidated(false);
			} else if (view.getId() == txtSumCIR.getId()) {
				if (!txtSumCIR.getText().toString()
						.equals("0"))
					planModel.setCIRValidated(false);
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
}
