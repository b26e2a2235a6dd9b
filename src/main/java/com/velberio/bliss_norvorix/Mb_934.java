/*
 * Android screen that gathers the inputs for one insurance plan, number 934, and turns them into a
 * premium quote held in a BIMData. Spinner selections, focus changes and text edits feed a single
 * PlanModel, which DefaultValues, PlanValidator and PremiumCalculator all read and write, so the
 * order in which the UI updates it decides what the calculator sees. The sum assured can be typed
 * directly or derived from a premium or maturity amount when the sum field loses focus. Back
 * returns the BIMData to the caller through setResult. Preview computes premiums for every mode,
 * then runs WSTask to build an IdeaMixCalculator off the UI thread and open IdeaMixActivity.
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
 * The activity is its own listener for clicks, touches, focus changes, spinner selections and
 * editor actions; each callback picks its branch by comparing the view's id with the fields below.
 */
public class Mb_934 extends Activity implements View.OnFocusChangeListener, AdapterView.OnItemSelectedListener, View.OnTouchListener, View.OnClickListener, TextView.OnEditorActionListener {

	private Button btnBack, btnPreview; 
	private EditText txtSumAssured,
	txtSumDAB, txtSumTR, txtSumCIR, txtDate,etTax,loyality,txtBonus,txtFab, txtName;
	private Spinner spinnerTerm, spinnerPPT, spinnerStlmnt, spinnerMode, spinnerSb,spinnerAge,
	spinnerProAge, spinnerAgeExtra,spinnerPreCount,spinnerAPYear,spinnerPWB,spinnerSumOption;
	private ArrayAdapter<String> adapterAge;
	private String[] arrAge;

	/**
	 * sumAssured holds Long.MIN_VALUE until a value is stored, and every edit of the sum field
	 * puts it back to that sentinel; only CalculateSumAssured or setSumOption store a real sum.
	 * oldSumAssured is -1 until validateSumAssured accepts a sum.
	 */
	private long oldSumAssured = -1, sumAssured=Long.MIN_VALUE;

	/**
	 * oldTerm records the last term seen by the term branch of onItemSelected; term is the current
	 * selection.
	 */
	private int oldTerm = -1, term = 0;
	/**
	 * Last rider sums accepted by validateDAB, validateTR and validateCIR; -1 means none accepted
	 * yet.
	 */
	private long oldSumDab = -1, oldSumTR = -1, oldSumCIR = -1;
	/**
	 * Compared with != rather than equals, so a mode string with the same text but a different
	 * object counts as a change; the only effect is that setModeYears runs again.
	 */
	private String oldMode = "";
	private String mode;
	private int plan;
	private GetMaturity maturity;
	private CheckBox chkContinuation;
	private ImageButton dateBtn;
	private PlanValidator validator;
	private PlanModel planModel;
	private DefaultValues defVal;
	private PremiumCalculator premiumCalculator;
	private DateCalc dateCalc;
	private View focusedView;
	private TextView plan_tv,sumHead_tv,pro_age_tv,pwb_tv,cir_tv,loyality_tv;
	private Bundle bundle;
	private int minAge, maxAge, day, month, year, spinnerPos;
	private ArrayList<BIMData> premiumData;
	private static IdeaMixCalculator calculator;
	/**
	 * years is the fraction of a year one instalment covers and modeFactor the number of
	 * instalments per year; setModeYears sets both, pushes years into planModel, and modeFactor
	 * turns an entered instalment premium into a yearly one.
	 */
	private double years=1.0;
	private int modeFactor=1;
	private MedicalReq medical_req;
	private ImageView img_info;
	protected boolean isSumInitlized;
	private LinearLayout linLayoutTax,sb_ll;


	/**
	 * Static so the static WSTask can read them while it runs; the plan lists are rebuilt in
	 * onCreate and modePremium in getModeWisePremium.
	 */
	private static ArrayList<String>  modePremium,myPlanArray,myPlanNoArray;
	static final int DATE_DIALOG_ID = 0;
	/**
	 * Set in initBundle and read by WSTask.doInBackground, which puts it into the extras for
	 * IdeaMixActivity.
	 */
	private static ProgressDialog myPd_ring;
	private static String medical_reqired;

	/**
	 * Totals from the last getpremium run; sss_pre first holds the Monthly ECS total and is then
	 * overwritten by the SSS total.
	 */
	private int yearly_pre=0, halfyearly_pre=0,quarterly_pre=0,monthly_pre=0,sss_pre=0;

	/**
	 * Receives the picked date and writes it as dd/MM/yyyy. Calendar months start at 0, so one is
	 * added before printing, and padding applies while the index is below 9: index 8 prints as
	 * "09", index 9 as "10".
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		// when dialog box is closed, below method will be called.
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;

			String year1=String.valueOf(year);
			String month1=String.valueOf(month+1);
			String day1=String.valueOf(day);

			if(month<9)
				month1 = "0" + month1;

			if(day<10)
				day1 = "0" + day1;

			String date = day1 + "/" + month1 + "/" + year1;

			// The date is accepted only when DateCalc reports a gap of more than 90 days from
			// today; the age spinner is then moved to match it, otherwise the field is cleared.
			int diff = dateCalc.getDaysDiff(dateCalc.getCurrentDate(), date);			

			if(diff>90) {
				txtDate.setText(date);
				getProperAge();
			}else{
				txtDate.setText("");
				Toast.makeText(getApplicationContext(), "Please select age above 90 Days", Toast.LENGTH_SHORT).show();
			}
		}
	};


	/**
	 * Runs on WSTask's background thread. It builds an IdeaMixModel from the first BIMData's name
	 * and age, lets IdeaMixCalculator work on the whole list, and on success stores the model in
	 * the intent under "bun". It returns null on success or the message to show; an empty
	 * premiumData gives the "fill full details" message.
	 */
	private static String calculatePreviewData(Mb_934 activity, Intent intent) {

		if(!activity.getPremiumData().isEmpty()){
			Bundle bundle = new Bundle();
			IdeaMixModel model = new IdeaMixModel(activity.getPremiumData().get(0).getName(), activity.getPremiumData().get(0).getAge());
			String dbPath = "/data/data/" + activity.getPackageName() + "/databases/";	

			calculator = new IdeaMixCalculator(activity.getApplicationContext(),  dbPath, activity.getPremiumData(), model);
			// A positive result from calculateSpecificPlan means the calculation succeeded; zero
			// or less gives the correction message.
			int isCalculated =  calculator.calculateSpecificPlan();			

			if(isCalculated>0){
				bundle.putSerializable("model", model);	
				intent.putExtra("bun", bundle);
				return null;
			}else{
				return "Please Correct your Values.";
			}
		}else{
			return "Please Fill Full Details for Plan Presentation!";
		}
	}


	/**
	 * Reads the "bundle" extra that enableDisabeAge and enableDisableButton later query through
	 * the field, so the launching intent has to carry it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loyality_form);

		bundle = getIntent().getBundleExtra("bundle");

		plan_tv = (TextView)findViewById(R.id.plan_no_txtv);
		plan_tv.setText("934 (Jeevan Tarun) ");

		plan = 934;

		// Each list is rebuilt with one entry for this plan and is later passed to IdeaMixActivity
		// as "planlist" and "planNolist".
		myPlanArray = new ArrayList<String>(); 
		myPlanNoArray = new ArrayList<String>(); 

		myPlanArray.add("934 (Jeevan Tarun) ");

		myPlanNoArray.add("934");

		String dbPath = "/data/data/" + getPackageName() + "/databases/";
		// This PlanModel is the shared state: defVal, validator and premiumCalculator are all
		// built on the same instance, and every setter called on it below changes what they
		// compute.
		planModel = new PlanModel( " RATES_MB", "CRITICAL", "TRNBN","PWB_832","SLRIDERMAS", "PLANS", "REBATE", dbPath, plan);
		defVal = new ValuesPlan_14(getApplicationContext(), dbPath, planModel);

		validator = new PlanValidator(getApplicationContext(), planModel, defVal);
		premiumCalculator = new PremiumCalculator(getApplicationContext(), defVal, planModel, validator);
		dateCalc = new DateCalc();
		medical_req = new MedicalReq();
		maturity = new GetMaturity(getApplicationContext(), dbPath);

		// Order matters: initArrays needs defVal's age limits, initFields builds adapters from
		// them, listeners are attached only after the views exist, and the two enable calls then
		// adjust views that are already set up.
		initArrays();
		initFields();
		addListeners();
		enableDisabeAge(bundle);
		enableDisableButton(bundle);	
	}


	/**
	 * Fills arrAge with every age from minAge to maxAge inclusive; with limits 8 and 12 it holds
	 * five entries, "8" through "12".
	 */
	private void initArrays() {
		minAge =defVal.getAgeMin();
		maxAge =defVal.getAgeMax();

		arrAge = new String[maxAge - minAge + 1];

		for (int i = minAge, j = 0; i <= maxAge; i++, j++) {
			arrAge[j] = String.valueOf(i);
		}
	}

	private void initFields() {
		img_info= (ImageView) findViewById(R.id.info_imageView);

		chkContinuation = (CheckBox) findViewById(R.id.conti_cb);

		spinnerAge = (Spinner) findViewById(R.id.age_spinner);
		spinnerAgeExtra= (Spinner)findViewById(R.id.age_ex_spinner);		
		spinnerProAge = (Spinner) findViewById(R.id.pro_age_spinner);
		spinnerTerm = (Spinner) findViewById(R.id.term_spinner);
		spinnerPPT = (Spinner) findViewById(R.id.ppt_spinner);
		spinnerPreCount = (Spinner) findViewById(R.id.nop_spin);
		spinnerMode = (Spinner) findViewById(R.id.mode_spinner);
		spinnerAPYear = (Spinner)findViewById(R.id.year_spin);
		spinnerPWB = (Spinner)findViewById(R.id.pwb_cir_spinner);
		spinnerStlmnt = (Spinner) findViewById(R.id.stlmnt_spinner);
		spinnerSb = (Spinner) findViewById(R.id.sb_spinner);
		spinnerSumOption = (Spinner)findViewById(R.id.sumOption_spinner);

		sumHead_tv = (TextView)findViewById(R.id.sum_txtv);

		sb_ll=(LinearLayout)findViewById(R.id.sb_ll);
		sb_ll.setVisibility(View.VISIBLE);

		pro_age_tv=(TextView)findViewById(R.id.pro_age_txtV);
		pro_age_tv.setVisibility(View.VISIBLE);
		cir_tv=(TextView)findViewById(R.id.cir_txtV);
		cir_tv.setVisibility(View.GONE);
		pwb_tv = (TextView)findViewById(R.id.pwb_txtV);
		pwb_tv.setText("PWB");

		loyality_tv = (TextView)findViewById(R.id.Loyality_txt);
		loyality_tv.setVisibility(View.GONE);
		// Kept as a field because getProperAge looks up an age's position in this adapter.
		adapterAge = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrAge);
		adapterAge
		.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, defVal.getPlanModes());
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// The term spinner gets no adapter here; initTermSpinner fills it once the age spinner
		// reports a selection.
		initPPTSpinner();

		spinnerAge = (Spinner) findViewById(R.id.age_spinner);
		spinnerAge.setAdapter(adapterAge);
		spinnerMode.setAdapter(adapter);

		spinnerProAge = (Spinner) findViewById(R.id.pro_age_spinner);
		// Proposer ages run from 18 to 55 inclusive, 38 entries.
		addItemsOnProAgeSpinner(spinnerProAge);
		spinnerProAge.setVisibility(View.VISIBLE);

		txtDate = (EditText) findViewById(R.id.dob_eTxt);
		dateBtn = (ImageButton) findViewById(R.id.datePic);

		// Starts planModel on the first mode, the same entry the mode spinner shows by default.
		planModel.setMode(defVal.getPlanModes()[0]);

		txtName = (EditText) findViewById(R.id.name_etxt);
		txtSumAssured = (EditText) findViewById(R.id.sum_etxt);
		
		linLayoutTax = (LinearLayout)findViewById(R.id.tax_ll);
		etTax= (EditText) findViewById(R.id.tax_edit_text);
		// The tax field starts at 30; getTax reads it back when initBundle runs.
		etTax.setText(String.valueOf(30));
		loyality = (EditText) findViewById(R.id.Loyality_etxt);
		loyality.setTextColor(Color.BLACK);
		loyality.setText("0");
		loyality.setVisibility(View.GONE);
		txtSumDAB = (EditText) findViewById(R.id.dab_etxt);
		txtSumDAB.setTextColor(Color.BLACK);
		txtSumDAB.setText("0");
		txtSumCIR = (EditText) findViewById(R.id.cir_etxt);
		txtSumCIR.setVisibility(View.GONE);
		txtSumCIR.setTextColor(Color.BLACK);
		txtSumTR = (EditText) findViewById(R.id.tr_etxt);
		txtSumTR.setTextColor(Color.BLACK);
		txtBonus = (EditText) findViewById(R.id.bonus_etxt);
		txtBonus.setText("0");
		txtFab = (EditText) findViewById(R.id.fab_etxt);
		txtFab.setText("0");

		// Not focusable, so a tap toggles the box without moving focus away from a sum field,
		// which would otherwise fire that field's focus-loss validation.
		chkContinuation.setFocusable(false);
		chkContinuation.setFocusableInTouchMode(false);

		btnPreview = (Button) findViewById(R.id.preview_btn);
		btnBack = (Button) findViewById(R.id.button1);

	}

	/**
	 * Text watchers mark a sum as unvalidated on each edit, focus loss runs validation, and
	 * spinner changes go to onItemSelected. The PPT, survival benefit and extra age spinners have
	 * no listener; their values are read only when Back or Preview runs.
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
		spinnerStlmnt.setOnItemSelectedListener(this);
		spinnerSumOption.setOnItemSelectedListener(this);

		txtSumAssured.setOnFocusChangeListener(this);
		txtSumDAB.setOnFocusChangeListener(this);
		txtSumTR.setOnFocusChangeListener(this);
		txtSumCIR.setOnFocusChangeListener(this);
		spinnerProAge.setOnItemSelectedListener(this);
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

		// focusedView is set only in onFocusChange when a sum field gains focus, so it may still be
		// null here, and then nothing is cleared. Clearing focus fires that field's validation
		// before any value is read.
		if (focusedView != null)
			focusedView.clearFocus();
		// These spinner values are copied into planModel only here, at submit time, because no
		// listener tracks them.
		planModel.setPpt(getPpt());
		planModel.setSbIndex(getSbIndex());
		planModel.setAgeExtra(getExtraAge());

		BIMData data = null;
		Intent intent = new Intent();
		Bundle bundle  = new Bundle();
		data = new BIMData();

		// Both checks are needed: the flag can be true while the stored sum is 0, which is what
		// setSumOption leaves after the sum option changes.
		if(planModel.isSAValidated()){
			if(getSumAssured()!=0){	

				planModel.setSumDAB(getDABSum());
				planModel.setSumCIR(getCIRSum());
				planModel.setSumTR(getTRSum());

				// A CIR sum below the rider minimum resets the calculator before initBundle reads
				// premiums from it.
				if(getCIRSum()<defVal.getCIRMin()){	
					premiumCalculator.resetPremiumCalculator();
				}

				initBundle(data);

				bundle.putSerializable("bim", data);
				intent.putExtra("bundle", bundle);
				// The result is sent with RESULT_CANCELED, so the caller has to read the "bim"
				// entry of the "bundle" extra whatever the result code.
				setResult(RESULT_CANCELED, intent);
				finish();
			}else{
				Toast.makeText(getApplicationContext(), "Some values are Invalid.Enter right values.", Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(getApplicationContext(), "Some values are Invalid.Enter right values.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Follows the same checks as goBack but hands the data to WSTask instead of finishing the
	 * activity.
	 */
	private void getPreview() {
		if (focusedView != null)
			focusedView.clearFocus();

		planModel.setPpt(getPpt());
		premiumCalculator.resetPremiumCalc();
		planModel.setAgeExtra(getExtraAge());

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		BIMData data = new BIMData();

		if(planModel.isSAValidated()){
			if(getSumAssured()!=0){
				planModel.setSumDAB(getDABSum());
				planModel.setSumCIR(getCIRSum());
				planModel.setSumTR(getTRSum());
				initBundle(data);	

				getModeWisePremium();
				// A static limit on BIMData, shared by every instance.
				BIMData.setTaxLimit(45000);
				// premiumData is replaced by a one-entry list, so calculatePreviewData and
				// getTotalPlanDetails see only this plan.
				premiumData = new ArrayList<BIMData>();
				premiumData.add(data);

				//launch "IdeaMixActivity"
				WSTask task = new WSTask();
				task.attach(this);
				task.execute();	

			}else{
				Toast.makeText(getApplicationContext(), "Some values are Invalid.Enter right values.", Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(getApplicationContext(), "Some values are Invalid.Enter right values.", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Updates planModel first and only then reads premiums from premiumCalculator, which works on
	 * the same PlanModel, so the figures reflect the current screen values.
	 */
	private void initBundle(BIMData data) {
		planModel.setParentAge(getPAge());
		planModel.setSbIndex(getSbIndex());

		// These zeros are what planModel holds when the DAB sum is copied into data further down.
		planModel.setSumCIR(0);
		planModel.setSumDAB(0);		

		planModel.setMode(getMode());
		// Makes modeFactor match the selected mode before it is stored in data.
		setModeYears(getMode());

		data.setLoyality(getLoyality());
		data.setName(getName()); 
		data.setStrDate(getDate());
		data.setAge(getAge());
		data.setChildAge(getAge());
		data.setParentAge(getPAge());


		data.setPlan(getPlan());
		data.setTerm(getTerm());
		data.setPpt(getPpt());
		data.setMode(getMode());
		data.setSbIndex(getSbIndex());
		// The cast to int keeps only the low 32 bits, so a sum above Integer.MAX_VALUE would not
		// carry over intact.
		data.setSumAssured((int) getSumAssured());	

		int basicPrem = premiumCalculator.getBasicPremium();
		data.setBasicPremium(basicPrem);
		medical_reqired= getMedicalReq(basicPrem, getTerm());
		// Rider premium is the rider premium plus the RWB premium, rounded to the nearest whole
		// unit, so 120.4 plus 30.3 gives 151.
		data.setRiderPremium((int)Math.round((premiumCalculator.getRiderPremium()+ premiumCalculator.getPremiumRWB())));
		data.setTotalPremium(premiumCalculator.getTotalPremium());
		// The calculator is reset between reading the first-year total and the later-year premium;
		// one value fills both the second and subsequent-year premium.
		premiumCalculator.resetPremiumCalculator();
		data.setSecondPremium(premiumCalculator.getSubYearPremium());
		data.setSubYearPremium(premiumCalculator.getSubYearPremium());
		data.setAdvPreContinuation(planModel.isAdvPreContinuation());
		data.setAdvPreYr(planModel.getAdvPreYear());
		data.setAdvPreCount(planModel.getAdvPreCount());
		data.setBonus(getBonus());
		data.setFab(getFAB());
		data.setStlmntYr(getStlmntYr());
		data.setSumDAB((int)planModel.getSumDAB());
		data.setSumTR((int)planModel.getSumTR());
		data.setYieldOption(getYieldOption());
		data.setServiceTax(defVal.getServiceTax());

		// Tax is static on BIMData, so it applies to every BIMData, not just this one.
		BIMData.setTax(getTax());
		data.setPwbTaken(planModel.isChkPWBSelected());
		data.setModeFactor(modeFactor);

		data.setDabAgeMax(defVal.getDABAgeMax());
		data.setDabAgeMin(defVal.getDABAgeMin());
		data.setCirAgeMax(defVal.getCIRAgeMax());
		data.setCirAgeMin(defVal.getCIRAgeMin());
		data.setTrAgeMax(defVal.getTRAgeMax());
		data.setTrAgeMin(defVal.getTRAgeMin());

		data.setDabPremium((int)CustomMath.round(premiumCalculator.getPremiumDAB(),0));
		data.setCirPremium((int)CustomMath.round(premiumCalculator.getPremiumCIR(),0));
		data.setTrPremium((int)CustomMath.round(premiumCalculator.getPremiumTermRider(),0));

		// getModeWisePremium runs planModel through all six modes, so afterwards planModel's mode
		// is "SSS" rather than the selected one.
		getModeWisePremium();
		data.setModeWisePremium(modePremium);
	}	

	/**
	 * Looks up the yield spinner on each call; it has no field and no listener.
	 */
	private String getYieldOption() {

		Spinner spinnerYield=(Spinner)findViewById(R.id.yield_spinner);

		return spinnerYield.getSelectedItem().toString();
	}

	/**
	 * Both PWB branches make the same call with the child's age in both age slots. Any text
	 * returned is prefixed "For Child: ", and an empty result becomes "N/A".
	 */
	private String getMedicalReq(int basicPrem, int term) {
		String req="";

		if(planModel.isChkPWBSelected()){
			req= medical_req.MedicalRequirements(plan, String.valueOf(getSumAssured()), String.valueOf(getTRSum()), 
					String.valueOf(getAge()),String.valueOf(getAge())); 

			if(!req.isEmpty())
				req= "For Child: "+req;
			else 
				req="N/A";
		}else{
			req= medical_req.MedicalRequirements(plan, String.valueOf(getSumAssured()), String.valueOf(getTRSum()), 
					String.valueOf(getAge()),String.valueOf(getAge()));  

			if(!req.isEmpty())
				req= "For Child: "+req;	
			else 
				req="N/A";
		}

		return req;
	}

	/**
	 * Runs in onCreate and again on every term selection, so the PPT choices follow the term last
	 * written to planModel.
	 */
	private void initPPTSpinner() {

		defVal.setPpt();
		String[] arrPPT = defVal.getPpt();		
		ArrayAdapter<String> adapterPPT = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrPPT);
		adapterPPT
		.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerPPT.setAdapter(adapterPPT);
	}

	/**
	 * Runs on each age selection after planModel.setAge; the new adapter's selection then reaches
	 * the term branch of onItemSelected, which refreshes PPT, bonus and FAB.
	 */
	private void initTermSpinner() {
		defVal.setTerms();

		String[] arrTerm =defVal.getTerms();
		ArrayAdapter<String> adapterTerm= new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrTerm);
		adapterTerm
		.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerTerm.setAdapter(adapterTerm);
	}

	private void addItemsOnProAgeSpinner(Spinner spinner) {

		List<String> list = new ArrayList<String>();
		for(int i=18; i<=55; i++)
			list.add(String.valueOf(i));

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);
	}

	private void setModeYears() {
		setModeYears(spinnerMode.getSelectedItem().toString());
	}

	/**
	 * Quarterly gives years 0.25 and modeFactor 4; every monthly kind gives 1/12 and 12. Any other
	 * text, such as "All", keeps the previous values but still pushes years into planModel.
	 */
	private void setModeYears(String mode) {
		if(mode.equalsIgnoreCase("Yearly")){
			years = 1;
			modeFactor=1;
		}else if(mode.equalsIgnoreCase("Half Yearly")){
			years = 0.5;
			modeFactor=2;
		}else if(mode.equalsIgnoreCase("Quarterly")){
			years = 0.25;
			modeFactor=4;	
		}else if(mode.equalsIgnoreCase("Monthly")){
			years = 0.08333333333333333;
			modeFactor=12;
		}else if(mode.equalsIgnoreCase("Monthly ECS")){
			years = 0.08333333333333333;	
			modeFactor=12;
		}else if(mode.equalsIgnoreCase("SSS")){
			years = 0.08333333333333333;	
			modeFactor=12;
		}

		planModel.setModeYears(years);
	}

	public String getSbOption() {
		return (spinnerSb.getSelectedItem().toString());
	}

	/**
	 * Maps the survival benefit choice to "1" to "4". The first test uses contains; the others
	 * need the whole text, ignoring case. Any other text gives null.
	 */
	private String getSbIndex() {
		return getSbOption().contains("No Survival Benifit") ? "1":getSbOption().equalsIgnoreCase("5% of Sum Assured Every Year") ? "2":getSbOption().equalsIgnoreCase("10% of Sum Assured Every Year") ? "3"
				:getSbOption().equalsIgnoreCase("15% of Sum Assured Every Year") ? "4":null;
	}

	/**
	 * When PLAN_ADDED is set, the proposer age spinner is limited to the single AGE value from the
	 * bundle and the name is filled in; either way, both controls are locked while the flag is
	 * true. A missing AGE reads as 0.
	 */
	private void enableDisabeAge(Bundle bundle2) {
		boolean plan_added = bundle.getBoolean("PLAN_ADDED");
		if(plan_added){
			try{
				int ageToBeSet=bundle.getInt("AGE");
				String[] arr = new String[]{String.valueOf(ageToBeSet)};
				ArrayAdapter<String> age_adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, arr);
				age_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				spinnerProAge.setAdapter(age_adapter);
				txtName.setText(bundle.getString("NAME"));
			}catch(Exception e){
				e.printStackTrace();
			}
		}	

		spinnerProAge.setEnabled(!plan_added);
		txtName.setEnabled(!plan_added);

		txtName.setFocusable(!plan_added);
		txtName.setFocusableInTouchMode(!plan_added);
	}	

	/**
	 * PLAN_SPECIFIC hides Back and shows Preview and the tax row; without it the layout's own
	 * visibility stays.
	 */
	private void enableDisableButton(Bundle bundle) {

		boolean isPlanSpecific = this.bundle.getBoolean("PLAN_SPECIFIC");

		if(isPlanSpecific){
			btnBack.setVisibility(View.GONE);
			btnPreview.setVisibility(View.VISIBLE);
			linLayoutTax.setVisibility(View.VISIBLE);
		}
	}

	private void enableDisableCIR(boolean flag) {
		txtSumCIR.setEnabled(false);
		txtSumCIR.setFocusable(false);
		txtSumCIR.setFocusableInTouchMode(false);
	}

	/**
	 * Enabled state and focusability change together, so a disabled TR field can't take focus
	 * either. Dropping focusability on a focused field also removes its focus, which fires
	 * onFocusChange.
	 */
	private void enableDisableTR(boolean flag) {
		txtSumTR.setEnabled(flag);
		txtSumTR.setFocusable(flag);
		txtSumTR.setFocusableInTouchMode(flag);
	}

	private void enableDisableDAB(boolean flag) {
		txtSumDAB.setEnabled(false);
		txtSumDAB.setFocusable(false);
		txtSumDAB.setFocusableInTouchMode(false);
	}

	/**
	 * Today's date as day/month/year without zero padding; with day 5 and month index 2 the first
	 * parts read "5/3". It is stored in BIMData, not the date of birth.
	 */
	public String getDate() {
		Calendar calendar = GregorianCalendar.getInstance();
		return calendar.get(Calendar.DAY_OF_MONTH) + "/"
		+ (calendar.get(Calendar.MONTH) + 1) + "/"
		+ calendar.get(Calendar.YEAR);
	}

	/**
	 * One watcher per sum field. An edit clears that field's validated flag until focus leaves and
	 * validation runs again; a rider field whose text is exactly "0" keeps its flag, so a zero
	 * rider counts as valid.
	 */
	class MyTextWatcher implements TextWatcher {

		private View view;

		public MyTextWatcher(View view) {
			this.view = view;
		}

		public void afterTextChanged(Editable s) {

			if (view.getId() == txtSumAssured.getId()) {
				planModel.setSAValidated(false);
				sumAssured=Long.MIN_VALUE;
				isSumInitlized=true;
				if(getSumAssured()>=defVal.getSumAssuredMin()){				
					validateSumAssured();
				}
			} else if (view.getId() == txtSumDAB.getId()) {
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


		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}

	/**
	 * Calls the validator only when the sum differs from the last accepted one and the term
	 * spinner has a selection; an unchanged sum is simply marked valid again. On failure, focus
	 * goes back to the field through post, so the request runs after the current focus change
	 * ends.
	 */
	private void validateSumAssured() {
		long sumAssured = getSumAssured();
		if (oldSumAssured != sumAssured) {
			if (spinnerTerm.getSelectedItem() != null) {				

				validator.validateSumAssured(sumAssured);

				if (!planModel.isSAValidated()) {	
					txtSumAssured.post(new Runnable() {
						public void run() {
							txtSumAssured.requestFocus();
						}
					});
				} else {					
					if(getSumAssured()<defVal.getTRMin()){
						enableDisableTR(false);
					}
					enableDisableDAB(planModel.isEnableDAB());
					enableDisableTR(planModel.isEnableTR());
					enableDisableCIR(planModel.isEnableCIR());
					// On success the FAB column is chosen from the new sum, the FAB field is
					// refreshed, and the sum is remembered so the next unchanged check skips the
					// validator.
					planModel.setFABColumn(sumAssured);

					planModel.setDABValidated(true);
					planModel.setTRValidated(true);
					planModel.setCIRValidated(true);

					setFABValue();
					oldSumAssured = sumAssured;				}
			}
		} else if (oldSumAssured == sumAssured) {
			planModel.setSAValidated(true);
		}
	}

	/**
	 * Runs on every term selection, so the bonus field shows the default for the new term.
	 */
	private void setBonusValue() {
		defVal.resetBonus();
		int bonus = defVal.getBonus();
		txtBonus.setText(String.valueOf(bonus));
	}	

	private void setFABValue() {
		defVal.resetFab();
		int fab=defVal.getFab();
		txtFab.setText(String.valueOf(fab));
	}

	/**
	 * Empty or non-numeric text gives 0; getFAB, getLoyality and the rider sum getters follow the
	 * same rule.
	 */
	private int getBonus(){
		int bonus = 0;
		try {
			bonus = Integer.parseInt(txtBonus.getText().toString());
		} catch (Exception e) {
		}
		return bonus;
	}

	private int getFAB(){
		int fab = 0;
		try {
			fab = Integer.parseInt(txtFab.getText().toString());
		} catch (Exception e) {
		}
		return fab;
	}

	/**
	 * TR and CIR flags are saved and restored around the field updates: if a disabled field held
	 * focus, losing it fires onFocusChange, which runs validateTR or validateCIR and could change
	 * the flag validateAge just produced.
	 */
	private void validateAge() {
		validator.validateAge(getAge());

		enableDisableDAB(planModel.isEnableDAB());
		planModel.setDABValidated(planModel.isDABValidated());

		boolean isTRValidated = planModel.isTRValidated();		
		enableDisableTR(planModel.isEnableTR());
		planModel.setTRValidated(isTRValidated);

		boolean isCIRValidated = planModel.isCIRValidated();		
		enableDisableCIR(planModel.isEnableCIR());
		planModel.setCIRValidated(isCIRValidated);
	}

	/**
	 * Failure pulls focus back to the CIR field after the current event; success records the sum
	 * as the last accepted one. validateDAB and validateTR follow the same pattern.
	 */
	private void validateCIR() {
		long sumCIR = getCIRSum();

		validator.validateCIR(sumCIR);

		if (!planModel.isCIRValidated()) {
			txtSumCIR.post(new Runnable() {
				public void run() {
					txtSumCIR.requestFocus();
				}
			});
		} else {
			if (oldSumCIR != sumCIR) {
				if (planModel.isCIRValidated())
					oldSumCIR = sumCIR;
			}
		}
	}

	private void validateDAB() {
		long sumDAB = getDABSum();

		validator.validateDAB(sumDAB);

		if (!planModel.isDABValidated()) {
			txtSumDAB.post(new Runnable() {
				public void run() {
					txtSumDAB.requestFocus();
				}
			});
		} else {
			if (oldSumDab != sumDAB) {
				if (planModel.isDABValidated())
					oldSumDab = sumDAB;

			}
		}
	}

	private void validateTR() {
		long sumTR = getTRSum();

		validator.validateTR(sumTR);

		if (!planModel.isTRValidated()) {
			txtSumTR.post(new Runnable() {
				public void run() {
					txtSumTR.requestFocus();
				}
			});
		} else {
			if (oldSumTR != sumTR) {
				if (planModel.isTRValidated())
					oldSumTR = sumTR;
			}
		}
	}

	public int getPlan() {
		return plan;
	}

	public String getMode() {
		return (spinnerMode.getSelectedItem().toString());
	}
	
	/**
	 * Empty or non-numeric text gives 0, as in the rider sum getters.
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
	 * Parses the proposer age spinner even when updatePwbRider has hidden it, so a value is always
	 * passed on.
	 */
	public int getPAge() {
		return Integer.parseInt(spinnerProAge.getSelectedItem().toString());
	}

	public int getAge() {
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}

	public String getExtraAge() {
		return (spinnerAgeExtra.getSelectedItem().toString());
	}

	/**
	 * Looks up the same view as txtName; a null text gives an empty name.
	 */
	private String getName() {
		EditText edt=(EditText) findViewById(R.id.name_etxt);
		return edt.getText()!=null? edt.getText().toString(): "";
	}
	
	private int getLoyality() {
		EditText edt=(EditText) findViewById(R.id.Loyality_etxt);
		int loyal =0;
		try{
			loyal=Integer.parseInt(edt.getText().toString());
		}catch(Exception e){}
		
		return loyal;
	}

	/**
	 * An empty or non-numeric DAB field counts as a sum of 0.
	 */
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

	private int getPpt() {
		return Integer.parseInt(spinnerPPT.getSelectedItem().toString());
	}

	private int getTerm() {
		return Integer.parseInt(spinnerTerm.getSelectedItem().toString());
	}

	private int getStlmntYr() {
		return Integer.parseInt(spinnerStlmnt.getSelectedItem().toString());
	}

	private void setDABValue(String dabValue) {
		txtSumDAB.setText("0");
	}

	/**
	 * Rewriting the text fires MyTextWatcher, so a validated non-zero TR sum is marked unvalidated
	 * when the field gains focus, until focus leaves and validateTR runs.
	 */
	private void setTRValue(String trValue) {
		txtSumTR.setText(trValue);
	}

	private void setCIRValue(String cirValue) {
		txtSumCIR.setText("0");
	}


	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_plan_details, menu);
		return true;
	}

	/**
	 * The details item opens PlanDetailActivity with the plan number as a string; the home button
	 * acts as Back. Both still fall through to the superclass.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		if (id == R.id.plan_details) {
			Intent planDetails  = new Intent(getBaseContext(), PlanDetailActivity.class	);
			Bundle b = new Bundle();
			b.putString("plan", String.valueOf(plan));
			planDetails.putExtras(b);
			startActivity(planDetails);
		}else if(id == android.R.id.home){
			onBackPressed();
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Static so it holds no hidden reference to the activity; it uses only the one given to attach
	 * and the static fields. onPreExecute and onPostExecute run on the UI thread, doInBackground
	 * on a worker thread.
	 */
	public static class WSTask extends AsyncTask<Void, Integer, Void> {

		private Mb_934 activity = null;
		private String exception =null;
		private boolean done;
		private Intent intent=null;
		
		public void attach(Mb_934 act) {
			activity = act;
		}

		public void detach() {
			activity = null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows a cancelable, indeterminate progress dialog while the calculation runs.
			myPd_ring = ProgressDialog.show(activity, "Please wait",
					"Calculation in Process....", true);
			myPd_ring.setCancelable(true);
			myPd_ring.setInverseBackgroundForced(true); 

		}

		@Override
		protected Void doInBackground(Void... params) {

			// The extras are added even when calculatePreviewData returns a message; onPostExecute
			// then shows the message and does not start the activity.
			intent= new Intent(activity, IdeaMixActivity.class);	
			exception=calculatePreviewData(activity, intent);

			Bundle b= new Bundle();
			b.putStringArrayList("planlist", myPlanArray);	 
			b.putStringArrayList("planNolist", myPlanNoArray);	
			b.putStringArrayList("modePrem", modePremium);	
			b.putString("medical", medical_reqired);	
			b.putString("agntCpy", "true");

			// Only entries flagged isPreviewSelected are included, so the list can be empty.
			intent.putExtra("plansDetails", activity.getTotalPlanDetails());
			intent.putExtra("bundle", b);

			return null;
		}

		protected void onPostExecute(Void unused) {
			super.onPostExecute(unused);
			done = true;
			myPd_ring.dismiss();

			// A null message means success and opens IdeaMixActivity; anything else is shown in an
			// alert.
			if(exception==null){		
				activity.startActivity(intent);
			}else{
				CustomAlert.getAlert(exception, activity);
			}
		}

		public boolean isFinished() {
			return (done);
		}

		public void setFinished() {
			done = true;
		}
	}


	public ArrayList<BIMData> getPremiumData(){
		return premiumData;
	}

	/**
	 * Each selected entry becomes 18 strings: its 1-based position, date, age, plan, "term/ppt"
	 * (term 20 with PPT 15 gives "20/15"), then mode, sums, premiums, PWB flag, yield option and
	 * service tax entry 1. An exception stops the loop and returns what was collected so far, and
	 * a null premiumData gives an empty list.
	 */
	private ArrayList<String[]> getTotalPlanDetails(){
		String[] strPlanDetails ;
		ArrayList<String[]> myPlans = new ArrayList<String[]>();

		try{
			for(int i =0 ;i<premiumData.size();i++){
				if(premiumData.get(i).isPreviewSelected()){

					strPlanDetails = new String[]{String.valueOf(i+1), String.valueOf(premiumData.get(i).getStrDate()), 
							String.valueOf(premiumData.get(i).getAge()), String.valueOf(premiumData.get(i).getPlan()),
							String.valueOf(premiumData.get(i).getTerm())+"/"+String.valueOf(premiumData.get(i).getPpt()), 
							String.valueOf(premiumData.get(i).getMode()), String.valueOf(premiumData.get(i).getSumAssured()), 
							String.valueOf(premiumData.get(i).getBasicPremium()), String.valueOf(premiumData.get(i).getRiderPremium()), 
							String.valueOf(premiumData.get(i).getTotalPremium()), String.valueOf(premiumData.get(i).getSumDAB()), 
							String.valueOf(premiumData.get(i).getSumTR()), String.valueOf(premiumData.get(i).getSecondPremium()), 
							String.valueOf(premiumData.get(i).getJointLifeAge()), String.valueOf(premiumData.get(i).isPwbTaken()),
							String.valueOf(premiumData.get(i).getSumCIR()), String.valueOf(premiumData.get(i).getYieldOption()),String.valueOf(premiumData.get(i).getServiceTax()[1]) }; 

					myPlans.add(strPlanDetails);
				}
			}	
		}catch(Exception e){}

		return myPlans;
	}


	private String getDateOfBirth() {
		return txtDate.getText().toString();
	}

	/**
	 * Called through showDialog from the date button; the picker opens at today's date and sends
	 * the pick to datePickerListener. Any other id gives null.
	 */
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH); 
			int day = calendar.get(Calendar.DAY_OF_MONTH);

			// open datepicker dialog.
			// set date picker for current date
			// add pickerListener listner to date picker
			return new DatePickerDialog(this, datePickerListener, year, month,
					day);
		}
		return null;
	}

	// Method to display age based on selected Date from Date picker.	
	private void getProperAge() {
		// Ages outside minAge to maxAge clear the date and show the allowed range; an accepted age
		// moves the age spinner, which runs the age branch of onItemSelected.
		String age= dateCalc.getCurrentAge(plan, getDateOfBirth() );

		if(Integer.parseInt(age) >= minAge && Integer.parseInt(age) <= maxAge){		
			spinnerPos = adapterAge.getPosition(age);
			spinnerAge.setSelection(spinnerPos);
		}else{
			txtDate.setText("");
			Toast.makeText(getApplicationContext(), "Please select age between "+String.valueOf(minAge)+" to "+String.valueOf(maxAge), Toast.LENGTH_SHORT).show();

		}			

	}

	/**
	 * Starts a new list each time and resets the calculator before getpremium fills it.
	 */
	private void getModeWisePremium() {
		modePremium= new ArrayList<String>();
		premiumCalculator.resetPremiumCalc();

		getpremium();

	}

	/**
	 * Adds six entries in a fixed order: Yearly, Half Yearly, Quarterly, Monthly, Monthly ECS,
	 * SSS. Each is a mode's total with service tax entry 0 added by Utilities, and the calculator
	 * is reset between modes so each figure is computed fresh.
	 */
	public void getpremium(){
		yearly_pre = getPremiumByMode("Yearly");
		modePremium.add(Utilities.getPremiumWithST(yearly_pre, defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();

		halfyearly_pre =  getPremiumByMode("Half Yearly");	
		modePremium.add(Utilities.getPremiumWithST(halfyearly_pre, defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();

		quarterly_pre = getPremiumByMode("Quarterly");
		modePremium.add(Utilities.getPremiumWithST(quarterly_pre, defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();

		monthly_pre= getPremiumByMode("Monthly");
		modePremium.add(Utilities.getPremiumWithST(monthly_pre, defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();

		sss_pre = getPremiumByMode("Monthly ECS");
		modePremium.add(Utilities.getPremiumWithST(sss_pre, defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();	

		sss_pre=getPremiumByMode("SSS");
		modePremium.add(Utilities.getPremiumWithST(sss_pre, defVal.getServiceTax()[0]));		
		premiumCalculator.resetPremiumCalc();	
	}


	/**
	 * Sets the mode on planModel, updates the mode years when it differs from oldMode, and returns
	 * the calculator's total for that mode.
	 */
	private int getPremiumByMode(String mode) {
		planModel.setMode(mode);

		if (oldMode != mode) {
			setModeYears(mode);
			oldMode = mode;
		}

		return premiumCalculator.getTotalPremium();
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// The mode years are updated only once a term is selected; planModel's mode is set in any
		// case.
		if (parent.getId() == spinnerMode.getId()) {
			mode = getMode();
			planModel.setMode(mode);
			if (oldMode != mode) {
				if (spinnerTerm.getSelectedItem() != null) {
					setModeYears();					
					oldMode = mode;
				}
			}
		} else if (parent.getId() == spinnerTerm.getId()) {
			term = getTerm();			

			planModel.setTerm(term);
			initPPTSpinner();			
			setBonusValue(); 
			setFABValue();						


			// When TR applies, the field is enabled and the sum field's focus is cleared, which
			// can run CalculateSumAssured. Otherwise TR is set to "0", which the watcher treats as
			// valid, and then disabled.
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
		} else if (parent.getId() == spinnerPWB.getId()){

			// PWB counts as taken only when the selected text is "YES", ignoring case.
			boolean chkPwb= spinnerPWB.getSelectedItem().toString().equalsIgnoreCase("YES");

			planModel.setChkPWBSelected(chkPwb);			

		}	else if (parent.getId() == spinnerAge.getId()) {			
			planModel.setAge(getAge());
			validateAge();			
			initTermSpinner();
			updatePwbRider();
		}  else if (parent.getId() == spinnerAPYear.getId()) {

		} else if (parent.getId() == spinnerSumOption.getId()) {
			setSumOption();
		}
	}



	/**
	 * Under 18 the proposer age and PWB choice are shown and enabled. From 18 up they are hidden
	 * and disabled, and PWB is reset to its first item, whose selection reaches the PWB branch and
	 * updates planModel.
	 */
	private void updatePwbRider() {
		if (getAge() < 18) {
			((TextView)findViewById(R.id.pro_age_txtV)).setVisibility(View.VISIBLE);
			spinnerProAge.setVisibility(View.VISIBLE);
			spinnerPWB.setEnabled(true);
		} else {
			((TextView)findViewById(R.id.pro_age_txtV)).setVisibility(View.GONE);
			spinnerProAge.setVisibility(View.GONE);

			spinnerPWB.setEnabled(false);
			spinnerPWB.setSelection(0);
		}			
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * When the sum field loses focus, the sum is recomputed only if planModel reports the age as
	 * validated. Each rider field runs its validation on focus loss and, on gaining focus, becomes
	 * focusedView so Back and Preview can clear it first.
	 */
	public void onFocusChange(View view, boolean hasFocus) {

		if (view.getId() == txtSumAssured.getId()) {
			if (!hasFocus) {
				if(planModel.isAgeValidated()){
					CalculateSumAssured();
				}
			} else if (hasFocus) {

				focusedView = txtSumAssured;
			}
		} else if (view.getId() == txtSumDAB.getId()) {
			if (!hasFocus) {
				validateDAB();
			} else if (hasFocus) {
				if (planModel.isDABValidated())
					setDABValue(String.valueOf(planModel.getSumDAB()));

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

	private String getSumOptionValue(){
		return spinnerSumOption.getSelectedItem().toString();
	}

	/**
	 * The heading is chosen by keyword in the order Sum, Premium, Maturity, so an item containing
	 * "Sum" wins. Clearing the text fires the watcher, which sets the sentinel; setSumAssured(0)
	 * then leaves the sum at 0 until it is recomputed.
	 */
	private void setSumOption(){
		if(getSumOptionValue().contains("Sum"))
			sumHead_tv.setText(getResources().getString(R.string.sum_assured));
		else if(getSumOptionValue().contains("Premium"))
			sumHead_tv.setText(getResources().getString(R.string.premium));
		else if(getSumOptionValue().contains("Maturity"))
			sumHead_tv.setText(getResources().getString(R.string.maturity_amnt));


		txtSumAssured.setText("");
		setSumAssured(0);
	}

	private long getSumAssured(){
		return sumAssured;
	}

	private void setSumAssured(long sum){
		this.sumAssured=sum;
	}

	private long getEnteredSum(){
		long enteredSum=0;

		try{
			enteredSum = Long.parseLong(txtSumAssured.getText().toString());
		}catch(Exception e){
		}	
		return enteredSum;
	}

	/**
	 * Sum option stores the typed value. Premium option treats "All" as Yearly, multiplies the
	 * instalment by modeFactor (1000 monthly becomes 12000), and reverse-calculates the sum.
	 * Maturity option derives the sum from amount, term, bonus and FAB. A derived sum at or below
	 * the minimum becomes the minimum. The FAB column is refreshed from the result in every case.
	 */
	private void CalculateSumAssured(){

		if(getSumOptionValue().contains("Sum")){
			setSumAssured(getEnteredSum());					
			validateSumAssured();
		}else if(getSumOptionValue().contains("Premium")){		

			if (getMode().equalsIgnoreCase("All")) {
				setModeYears("Yearly");
				planModel.setMode("Yearly");
			} else {
				setModeYears(getMode());
				planModel.setMode(getMode());
			}

			planModel.setPpt(getPpt());		
			planModel.setSbIndex(getSbIndex());

			planModel.setEntered_sum(getEnteredSum()*modeFactor);
			long premium = premiumCalculator.calculateReverseSum();

			if(premium<=defVal.getSumAssuredMin()){
				premium = defVal.getSumAssuredMin();
			}			

			setSumAssured(premium);		
			validateSumAssured();

		}else if(getSumOptionValue().contains("Maturity")){


			long maturitySum =maturity.getSumFromMaturity(plan, getEnteredSum(), getTerm(), getBonus(), getFAB());

			if(maturitySum<=defVal.getSumAssuredMin()){
				maturitySum = defVal.getSumAssuredMin();
			}	

			setSumAssured(maturitySum);		
			validateSumAssured();
		}


		planModel.setFABColumn(getSumAssured());
		setFABValue();
	}

	/**
	 * Back and Preview first check the date of birth against the age limits. An unvalidated sum is
	 * recomputed first, but the action still runs and does its own check.
	 */
	public void onClick(View view) {
		if(view.getId() == btnBack.getId() ){
			if(Utilities.isDateValidate(plan, getDateOfBirth(), minAge, maxAge)){
				if(planModel.isSAValidated()){
					goBack();
				}else{
					CalculateSumAssured();
					goBack();
				}
			}else{
				Toast.makeText(getApplicationContext(), "Please select age between "+String.valueOf(minAge)+" to "+String.valueOf(maxAge), Toast.LENGTH_SHORT).show();
			}

		}else if(view.getId() == chkContinuation.getId()){
			// Mirrors the checkbox into planModel, so advance premium continuation follows the
			// box.
			if(chkContinuation.isChecked())
				planModel.setAdvPreContinuation(true);
			else
				planModel.setAdvPreContinuation(false);
		}else if(view.getId() == img_info.getId()) {
			Intent planDetails  = new Intent(getBaseContext(), PlanInfoDetails.class	);
			Bundle b = new Bundle();
			b.putString("plan", String.valueOf(plan));
			planDetails.putExtras(b);
			startActivity(planDetails);
		}else if (view.getId() == btnPreview.getId()){
			if(Utilities.isDateValidate(plan, getDateOfBirth(), minAge, maxAge)){
				if(planModel.isSAValidated()){
					getPreview();
				}else{
					CalculateSumAssured();
					getPreview();
				}
			}else{
				Toast.makeText(getApplicationContext(), "Please select age between "+String.valueOf(minAge)+" to "+String.valueOf(maxAge), Toast.LENGTH_SHORT).show();
			}
			
		}else if (view.getId() == dateBtn.getId()){
			showDialog(DATE_DIALOG_ID);
		}

	}

	/**
	 * Paints the button text red while pressed and black on release; returning false lets the
	 * click still reach onClick.
	 */
	public boolean onTouch(View view, MotionEvent event) {

		if (view.getId() == btnBack.getId()) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				btnBack.setTextColor(Color.RED);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				btnBack.setTextColor(Color.BLACK);
			}
		}else if (view.getId() == btnPreview.getId()) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				btnPreview.setTextColor(Color.RED);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				btnPreview.setTextColor(Color.BLACK);
			}
		} 

		return false;
	}

	/**
	 * Returns false so the editor's default action handling still runs.
	 */
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}

}
