/*
 * Collects the inputs for one endowment plan (plan 915) on a form screen, validates them and
 * either returns a BIMData record to the calling activity or computes a preview and opens
 * IdeaMixActivity. onCreate builds one PlanModel and hands it to ValuesPlan_14, PlanValidator and
 * PremiumCalculator, so setters called on planModel change what the defaults, validator and
 * calculator work from. Spinner selections, focus loss on the sum fields and text edits drive
 * validation: any edit clears a field's validated flag, and leaving the field checks it again. The
 * back and preview buttons first check the date of birth, derive the sum assured if it is not yet
 * validated, and then copy the values out. The preview path runs IdeaMixCalculator in a background
 * AsyncTask before starting the next activity.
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
 * Serves as its own listener for focus, spinner, touch, click and editor events; each callback
 * picks its branch by comparing the view id with the views found in initFields.
 */
public class En_915 extends Activity implements View.OnFocusChangeListener, AdapterView.OnItemSelectedListener, View.OnTouchListener, View.OnClickListener, TextView.OnEditorActionListener {
	private Spinner  spinnerAge, spinnerTerm, spinnerPPT, spinnerMode, spinnerPWB, spinnerCirGender, spinnerSumOption;
	/**
	 * Sum assured used for validation and output; it is not read from the text field on demand but
	 * set by CalculateSumAssured, which may derive it from a premium or maturity amount, and reset
	 * to Long.MIN_VALUE by the text watcher on every edit of the sum text.
	 */
	private long sumAssured = Long.MIN_VALUE;
	private String[] arrAge;
	/**
	 * Fraction of a year per instalment and instalments per year for the current mode, e.g.
	 * Quarterly gives 0.25 and 4; both are written by the two setModeYears methods.
	 */
	private double years = 1.0;
	private int modeFactor = 1; 
	private Spinner spinnerAgeExtra;
	private TextView plan_tv;
	private int plan ;
	/**
	 * Per-mode premiums filled by getpremium; sss_pre first takes the Monthly ECS value and is
	 * then overwritten with the SSS value.
	 */
	private int yearly_pre=0, halfyearly_pre =0, quarterly_pre=0, monthly_pre=0, sss_pre=0;
	private int maxAge;
	private int minAge;
	private Spinner spinnerPolicyDuty;
	private LinearLayout policyDuty_ll;

	/**
	 * Id passed to showDialog and matched in onCreateDialog to build the date picker.
	 */
	static final int DATE_DIALOG_ID = 0;
	private ImageButton dateBtn;
	private int day, year, month;
	private ArrayAdapter<String> adapterAge;
	private CheckBox  chkContinuation;
	private Spinner spinnerAPYear;

	private Button btnBack , btnPreview;
	/**
	 * Static so the static WSTask can put it into the preview bundle; set by getMedicalReq.
	 */
	private static String medical_reqired;
	private int term = 0;

	protected boolean isSumInitlized;

	private String mode;
	private EditText txtSumCIR;
	private TextView sumHead_tv;

	/**
	 * These lists and the calculator are static so WSTask, a static nested class, can read them;
	 * they are reassigned in onCreate, getModeWisePremium and calculatePreviewData.
	 */
	private static ArrayList<String> myPlanArray;
	private static ArrayList <String> myPlanNoArray;
	private static ArrayList <String> modePremium;
	private static IdeaMixCalculator calculator;
	private ArrayList<BIMData> premiumData;

	private Spinner spinnerStlmnt;
	private Spinner spinnerPreCount;
	private DefaultValues defVal;
	private ImageView img_info;
	private DateCalc dateCalc;
	private EditText txtFab;
	private EditText etTax;
	private TextView dab_txtV;

	private Spinner rider_option_spinner;
	private View focusedView;
	private Bundle bundle;

	private PlanModel planModel;
	private EditText txtName;
	private EditText txtDate;
	private EditText txtSumAssured, txtSumDAB, txtSumTR;
	private EditText txtBonus;
	private LinearLayout linlayoutTax;
	private PremiumCalculator premiumCalculator;
	private MedicalReq medical_req;
	private GetMaturity maturity;
	private PlanValidator validator;
	private TextView genderHead_tv;
	/**
	 * Last values that passed validation, starting at -1; validateSumAssured skips the validator
	 * when the sum equals oldSumAssured, and the rider values are updated only after a successful
	 * check.
	 */
	private long oldSumAssured=-1;
	private int oldTerm=-1;
	private long oldSumDab=-1;
	private long oldSumTR=-1;
	private long oldSumCIR=-1;


	/**
	 * Shown by WSTask while the preview is calculated and dismissed in onPostExecute.
	 */
	private static ProgressDialog myPd_ring;
	private int spinnerPos;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {


		super.onCreate(savedInstanceState);

		setContentView(R.layout.form);
		bundle = getIntent().getBundleExtra("bundle");

		plan_tv =(TextView)findViewById(R.id.plan_no_txtv);
		plan_tv.setText("915 (New Jeevan Anand)");
		plan=915;
		myPlanArray = new ArrayList <String>();
		myPlanNoArray =new ArrayList <String>();
		myPlanArray.add("915 (New Jeevan Anand)");
		myPlanNoArray.add("915");

		// Database folder of this app, passed to PlanModel, ValuesPlan_14 and GetMaturity along
		// with the table names.
		String DBDirectory="/data/data/"+this.getPackageName()+"/databases/";
		planModel = new PlanModel("RATES_ENDW","CIR_NEW", 
				"NEWTR", "CRITICAL_PWB", "SLRIDERMAS", "PLANS", "REBATE",DBDirectory,plan);
		defVal = new ValuesPlan_14(getApplicationContext(), DBDirectory, planModel);
		validator = new PlanValidator(getApplicationContext(),planModel,defVal);
		premiumCalculator = new PremiumCalculator(getApplicationContext(), defVal, planModel, validator);
		dateCalc = new DateCalc();
		medical_req = new MedicalReq();
		maturity = new GetMaturity(getApplicationContext(), DBDirectory);

		// Order matters: arrAge must exist before initFields builds the age adapter, and listeners
		// are attached before enableDisabeAge so that a restored age selection reaches
		// onItemSelected.
		initArrays();
		initFields();
		addListeners();
		enableDisabeAge(bundle);
		enableDisableButton(bundle);

	}

	/**
	 * Builds the age labels from defVal's inclusive range; e.g. a minimum of 18 and a maximum of
	 * 50 give 33 strings "18" to "50", which the age spinner shows and getProperAge looks up by
	 * text.
	 */
	private void initArrays() {
		minAge = defVal.getAgeMin();
		maxAge = defVal.getAgeMax();
		arrAge = new String[maxAge - minAge + 1];
		for (int i = minAge, j = 0; i <= maxAge; i++, j++) {
			arrAge[j] = String.valueOf(i);
		}
	}




	/**
	 * Finds the views, shows the rows this plan uses and seeds the tax, bonus and FAB fields. The
	 * term, PPT and rider spinners get no adapter here; they are filled later from onItemSelected,
	 * and the policy duty spinner stays disabled until enableDisableDAB turns it on.
	 */
	private void initFields() {
		img_info = (ImageView) findViewById(R.id.info_imageView);

		chkContinuation = (CheckBox)findViewById(R.id.conti_cb);

		spinnerAge = (Spinner)findViewById(R.id.age_spinner);
		spinnerAgeExtra = (Spinner)findViewById(R.id.age_ex_spinner);
		spinnerTerm = (Spinner)findViewById(R.id.term_spinner);
		spinnerPPT =(Spinner)findViewById(R.id.ppt_spinner);
		spinnerPreCount = (Spinner)findViewById(R.id.nop_spin);
		spinnerMode = (Spinner)findViewById(R.id.mode_spinner);

		spinnerAPYear = (Spinner)findViewById(R.id.year_spin);
		spinnerPWB = (Spinner)findViewById(R.id.pwb_cir_spinner);
		spinnerPWB.setEnabled(false);
		spinnerCirGender = (Spinner)findViewById(R.id.cir_gender_spinner);
		spinnerCirGender.setVisibility(View.VISIBLE);
		findViewById(R.id.gender_ll).setVisibility(View.VISIBLE);
		findViewById(R.id.ad_db_ll).setVisibility(View.VISIBLE);
		rider_option_spinner = (Spinner)findViewById(R.id.rider_option_spinner);
		dab_txtV=(TextView)findViewById(R.id.dab_txtV);

		spinnerStlmnt = (Spinner)findViewById(R.id.stlmnt_spinner);

		spinnerSumOption = (Spinner)findViewById(R.id.sumOption_spinner);
		spinnerPolicyDuty = (Spinner)findViewById(R.id.policyDuty_spinner);
		spinnerPolicyDuty.setEnabled(false);
		policyDuty_ll  = (LinearLayout)findViewById(R.id.policyDuty_ll);
		policyDuty_ll.setVisibility(View.VISIBLE);
		sumHead_tv = (TextView)findViewById(R.id.sum_txtv);

		adapterAge =new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item,arrAge);
		adapterAge.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ArrayAdapter<String> adapterMode =new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, defVal.getPlanModes());
		adapterMode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);



		spinnerAge.setAdapter(adapterAge);
		spinnerMode.setAdapter(adapterMode);



		txtName = (EditText) findViewById(R.id.name_etxt);
		txtSumAssured = (EditText)findViewById(R.id.sum_etxt);
		txtDate = (EditText)findViewById(R.id.dob_eTxt);
		dateBtn = (ImageButton)findViewById(R.id.datePic);
		linlayoutTax =(LinearLayout) findViewById(R.id.tax_ll);
		etTax=(EditText)findViewById(R.id.tax_edit_text);
		// Default tax rate text; the tax row itself is visible only when the caller sets
		// PLAN_SPECIFIC.
		etTax.setText(String.valueOf(30));

		txtSumDAB = (EditText)findViewById(R.id.dab_etxt);
		txtSumDAB.setTextColor(Color.BLACK);

		txtSumCIR = (EditText)findViewById(R.id.cir_etxt);
		txtSumCIR.setTextColor(Color.BLACK);

		txtSumTR = (EditText)findViewById(R.id.tr_etxt);
		txtSumTR.setTextColor(Color.BLACK);


		txtBonus = (EditText)findViewById(R.id.bonus_etxt);
		txtBonus.setText("0");

		txtFab = (EditText)findViewById(R.id.fab_etxt);
		txtFab.setText("0");
		// The checkbox never takes focus, so touching it leaves focus on the sum field being
		// edited and it never becomes focusedView.
		chkContinuation.setFocusable(false);	
		chkContinuation.setFocusableInTouchMode(false);

		btnBack = (Button) findViewById(R.id.button1);
		btnPreview = (Button) findViewById(R.id.preview_btn);
	}

	/**
	 * Each sum field gets its own MyTextWatcher so afterTextChanged can tell which field changed
	 * from the stored view. The age spinner starts a chain: its handler rebuilds the term spinner,
	 * whose handler rebuilds the PPT spinner, so those lists always follow the chosen age and
	 * term.
	 */
	private void addListeners() {

		// Add the TextChangedListener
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
		spinnerSumOption.setOnItemSelectedListener(this);
		rider_option_spinner.setOnItemSelectedListener(this);
		spinnerStlmnt.setOnItemSelectedListener(this);
		
		txtSumAssured.setOnFocusChangeListener(this);
		txtSumDAB.setOnFocusChangeListener(this);
		txtSumTR.setOnFocusChangeListener(this);
		txtSumCIR.setOnFocusChangeListener(this);
		txtDate.setOnFocusChangeListener(this);



		// Add the click listener
		dateBtn.setOnClickListener(this);
		img_info.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnPreview.setOnClickListener(this);

		btnBack.setOnTouchListener(this);
		btnPreview.setOnTouchListener(this);
		chkContinuation.setOnClickListener(this);


	}

	/**
	 * Returns the entered plan to the caller as a serialized BIMData under "bim" inside a "bundle"
	 * extra, with result code RESULT_CANCELED. Nothing is returned unless sum assured and age are
	 * validated and both are non-zero; otherwise only a toast is shown and the activity stays
	 * open.
	 */
	private void goBack() {

		// Clearing focus fires onFocusChange for the field being edited, so its value is validated
		// before the flags below are read.
		if(focusedView != null)
			focusedView.clearFocus();

		planModel.setPpt(getPpt());
		planModel.setAgeExtra(getExtraAge());
		planModel.setPolicyDuty(getPolicyDuty());
		planModel.setTakenDABRider(getDabRiderOption());
		Intent dataBack=new Intent();
		Bundle bun=new Bundle();
		BIMData bim_data=new BIMData();

		if(planModel.isSAValidated() && planModel.isAgeValidated() && getAge() !=0 && getSumAssured() !=0)
		{

			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());
			planModel.setGender(getGender());

			// A CIR sum below the minimum resets the calculator before initBundle copies its
			// premiums.
			if(getCIRSum() < defVal.getCIRMin())
				premiumCalculator.resetPremiumCalculator();

			initBundle(bim_data);
			bun.putSerializable("bim", bim_data);
			dataBack.putExtra("bundle", bun);
			setResult(RESULT_CANCELED, dataBack);
			finish();
		}else{
			Toast.makeText(getApplicationContext(), "Some values are Invalid.Enter right values.",Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Prepares a BIMData for the current mode and starts WSTask, which runs the mix calculation
	 * and opens the preview. All four validated flags must be true; if any is false the method
	 * returns without a message, and a zero sum assured only shows a toast.
	 */
	private void getPreview() {
		System.gc();
		if(focusedView != null)
			focusedView.clearFocus();
		setModeYears();

		planModel.setMode(getMode());
		// Resets calculator state after the new mode is set and before initBundle reads premiums
		// from it.
		premiumCalculator.resetPremiumCalc();

		planModel.setPpt(getPpt());
		planModel.setAgeExtra(getExtraAge());
		planModel.setPolicyDuty(getPolicyDuty());
		planModel.setTakenDABRider(getDabRiderOption());
		getMedicalReq();

		BIMData bim_data=new BIMData();

		if(planModel.isSAValidated() && planModel.isDABValidated() && planModel.isTRValidated() && planModel.isCIRValidated() ){
			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());
			planModel.setGender(getGender());

			if(getSumAssured() !=0){
				initBundle(bim_data);
				getModeWisePremium();
				// Tax limit is set on the BIMData class through a static method, not on bim_data
				// alone.
				BIMData.setTaxLimit(45000);
				premiumData=new ArrayList<BIMData>();
				premiumData.add(bim_data);
				// attach must come before execute because onPreExecute uses the activity to show
				// the progress dialog.
				WSTask wcall = new WSTask();
				wcall.attach(En_915.this);
				wcall.execute();
			}else{
				Toast.makeText(getApplicationContext(), "Sum Assured Value Should Not be Zero.",Toast.LENGTH_SHORT).show();
			}

		}
	}



	/**
	 * Copies inputs from the views and premiums from premiumCalculator into bim_data. modeFactor
	 * is copied while it still reflects the selected mode; the final getModeWisePremium then runs
	 * the calculator through six modes and leaves planModel's mode set to "SSS".
	 */
	private void initBundle(BIMData bim_data) {
		planModel.setSumDAB(getDABSum());
		bim_data.setName(getName());
		bim_data.setStrDate(getDate());
		bim_data.setAge(getAge());
		bim_data.setPlan(getPlan());
		bim_data.setTerm(getTerm());
		bim_data.setPpt(getPpt());
		bim_data.setMode(getMode());
		bim_data.setDAB_TYPE(getDabRiderOption());
		// The sum assured is narrowed to int here, as are the rider sums below; values above
		// 2,147,483,647 do not fit in an int.
		bim_data.setSumAssured((int)getSumAssured());
		bim_data.setBasicPremium(premiumCalculator.getBasicPremium());
		// Rider premium adds the rider and RWB premiums and rounds to the nearest whole number,
		// e.g. 812.4 + 95.3 = 907.7 gives 908.
		bim_data.setRiderPremium((int)Math.round(( premiumCalculator.getRiderPremium() + premiumCalculator.getPremiumRWB())));
		bim_data.setTotalPremium(premiumCalculator.getTotalPremium());
		bim_data.setSubYearPremium(premiumCalculator.getSubYearPremium());
		// The second premium field receives the same sub-year premium value.
		bim_data.setSecondPremium(premiumCalculator.getSubYearPremium());
		bim_data.setAdvPreContinuation(planModel.isAdvPreContinuation());
		bim_data.setAdvPreYr(planModel.getAdvPreYear());
		bim_data.setAdvPreCount(planModel.getAdvPreCount());
		bim_data.setBonus(getBonus());
		bim_data.setFab(getFAB());
		bim_data.setStlmntYr(getStlmntYr());


		bim_data.setSumDAB((int) planModel.getSumDAB());
		bim_data.setSumTR((int)planModel.getSumTR());
		bim_data.setSumCIR((int)planModel.getSumCIR());
		bim_data.setYieldOption(getYieldOption());
		bim_data.setServiceTax(defVal.getServiceTax());

		BIMData.setTax(getTax());
		bim_data.setModeFactor(modeFactor);

		bim_data.setDabPremium((int)CustomMath.round(premiumCalculator.getPremiumDAB(),0));
		bim_data.setCirPremium((int)CustomMath.round(premiumCalculator.getPremiumCIR(),0));
		bim_data.setTrPremium((int)CustomMath.round(premiumCalculator.getPremiumTermRider(),0));



		getModeWisePremium();
		bim_data.setModeWisePremium(modePremium);

	}

	/**
	 * Looks up the yield spinner on each call instead of keeping a field; its selected item must
	 * not be null.
	 */
	private String getYieldOption() {
		Spinner spinnerYield= (Spinner)findViewById(R.id.yield_spinner);
		return spinnerYield.getSelectedItem().toString();
	}



	/**
	 * Stores the requirement text in the static medical_reqired for the preview bundle, passing
	 * the age for both age arguments. A result of length 0 or 1 is replaced by "N/A".
	 */
	private void getMedicalReq() {
		medical_reqired = medical_req.MedicalRequirements(plan, String.valueOf(getSumAssured()), String.valueOf(getTRSum()), String.valueOf(getAge()), String.valueOf(getAge()));
		if(medical_reqired.length() <= 1){	    	
			medical_reqired = "N/A";
		}	

	}

	/**
	 * defVal.setPpt runs first so getPpt returns the options for the term the term handler just
	 * put on planModel.
	 */
	private void initPPTSpinner() {
		defVal.setPpt();
		String[] arrPpt = defVal.getPpt();
		ArrayAdapter<String> adapterPpt =new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrPpt);
		adapterPpt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPPT.setAdapter(adapterPpt);

	}

	/**
	 * Puts the current mode on planModel before defVal.setTerms so the term list matches both age
	 * and mode; replacing the adapter changes the term selection, which runs the term handler and
	 * rebuilds the PPT list.
	 */
	private void initTermSpinner() {
		planModel.setMode(getMode());
		defVal.setTerms();
		String[] arrTerm = defVal.getTerms();
		ArrayAdapter<String> adapterTerm =new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrTerm);
		adapterTerm.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTerm.setAdapter(adapterTerm);	


	}



	/**
	 * Maps the mode spinner label, ignoring case, to years per instalment and instalments per
	 * year: Half Yearly gives 0.5 and 2, and Monthly, Monthly ECS and SSS each give 1/12 and 12.
	 * An unknown label keeps the previous values but still pushes years to planModel.
	 */
	private void setModeYears() {
		String strMode = spinnerMode.getSelectedItem().toString();
		if (strMode.equalsIgnoreCase("Yearly")) {
			years = 1;
			modeFactor = 1;
		} else if (strMode.equalsIgnoreCase("Half Yearly")) {
			years = 0.50;
			modeFactor = 2;
		} else if (strMode.equalsIgnoreCase("Quarterly")) {
			years = 0.25;
			modeFactor = 4;
		} else if (strMode.equalsIgnoreCase("Monthly")) {
			years = 1 / 12.0;
			modeFactor = 12;
		} else if (strMode.equalsIgnoreCase("Monthly ECS")) {
			years = 1 / 12.0;
			modeFactor = 12;
		} else if (strMode.equalsIgnoreCase("SSS")) {
			years = 1 / 12.0;
			modeFactor = 12;
		}
		planModel.setModeYears(years);
	}



	/**
	 * When PLAN_ADDED is true, the age and name are restored from the bundle and then both
	 * controls are locked. Any exception while restoring is printed and the controls are still
	 * locked; when PLAN_ADDED is false both stay editable.
	 */
	private void enableDisabeAge(Bundle bundle) {

		boolean planAdded = bundle.getBoolean("PLAN_ADDED");
		if(planAdded){//if plan added previously 

			try{
				int ageNew = bundle.getInt("AGE");
				int pos = ((ArrayAdapter<String>) spinnerAge.getAdapter()).getPosition(String.valueOf(ageNew));
				spinnerAge.setSelection(pos);
				txtName.setText(bundle.getString("NAME"));
	
			}catch(Exception e){
				e.printStackTrace();
			}
	
		}

		spinnerAge.setEnabled(!planAdded);

		txtName.setEnabled(!planAdded);
		txtName.setFocusable(!planAdded);
		txtName.setFocusableInTouchMode(!planAdded);

	}
	/**
	 * PLAN_SPECIFIC hides the back button and shows the preview button and tax row; without it the
	 * layout's visibility stays as inflated.
	 */
	private void enableDisableButton(Bundle bundle) {
		if(bundle.getBoolean("PLAN_SPECIFIC")){
			btnBack.setVisibility(View.GONE);
			btnPreview.setVisibility(View.VISIBLE);
			linlayoutTax.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Enabled and both focusable flags change together, so a disabled field cannot take focus and
	 * so never reaches validateCIR through focus loss.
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
	/**
	 * Besides the DAB field, this also enables or disables the policy duty spinner.
	 */
	private void enableDisableDAB(boolean flag) {
		txtSumDAB.setEnabled(flag);
		txtSumDAB.setFocusable(flag);
		txtSumDAB.setFocusableInTouchMode(flag);

		spinnerPolicyDuty.setEnabled(flag);
	}

	/**
	 * Advance premium controls are enabled only for the labels "YEARLY" and "HALF YEARLY",
	 * compared case-sensitively, and in that case the advance premium count is reset to 0.
	 */
	private void enableDisableAdvPre() {
		String mode=getMode();
		if(mode.equals("YEARLY")||mode.equals("HALF YEARLY"))
		{
			spinnerAPYear.setEnabled(true);

			spinnerPreCount.setEnabled(true);

			chkContinuation.setEnabled(true);

			planModel.setAdvPreCount(0);
		}
		else
		{
			spinnerAPYear.setEnabled(false);
			spinnerPreCount.setEnabled(false);
			chkContinuation.setEnabled(false);
		}
	}

	/**
	 * Returns today's date, not the date of birth, as day/month/year with no zero padding, e.g.
	 * the fifth day of the third month gives "5/3/" followed by the year.
	 */
	public String getDate()
	{
		final Calendar gc = GregorianCalendar.getInstance();
		return gc.get(Calendar.DAY_OF_MONTH)+"/"+(gc.get(Calendar.MONTH)+1)+"/"+gc.get(Calendar.YEAR);

	}

	/**
	 * Runs the validator only when the sum differs from the last accepted one and a term is
	 * selected, since validation needs the term on planModel. On failure it refocuses the field;
	 * on success it refreshes rider enablement, the FAB column and value, and records the sum. An
	 * unchanged sum just restores the SA flag that the text watcher cleared.
	 */
	private void validateSumAssured() {

		long sumAssured=getSumAssured();

		if(oldSumAssured !=sumAssured && spinnerTerm.getSelectedItem() !=null)
		{

			validator.validateSumAssured(sumAssured);


			if(!planModel.isSAValidated()){
				// Posting delays the focus request until the current event is done, so the field
				// takes focus back after the focus change in progress has finished.
				txtSumAssured.post(new Runnable() {
					public void run() {
						txtSumAssured.requestFocus();
					}
				});
			}
			else{
				if(getSumAssured() < defVal.getTRMin())
					enableDisableTR(false);

				enableDisableDAB(planModel.isEnableDAB());
				enableDisableTR(planModel.isEnableTR());
				enableDisableCIR(planModel.isEnableCIR());

				planModel.setFABColumn(sumAssured);
				// All rider flags become true here; a rider sum is checked again only when its own
				// field loses focus.
				planModel.setDABValidated(true);
				planModel.setTRValidated(true);
				planModel.setCIRValidated(true);
				setFABValue();
				oldSumAssured=sumAssured;
			}
		}			
		else if(oldSumAssured ==sumAssured)
			planModel.setSAValidated(true);


	}

	/**
	 * Called after planModel has the current term, so the bonus reflects it.
	 */
	private void setBonusValue() {
		defVal.resetBonus();
		int bonus = defVal.getBonus();
		txtBonus.setText(String.valueOf(bonus));
	}

	/**
	 * Called after planModel.setFABColumn or setTerm, so the FAB value reflects the current sum
	 * and term.
	 */
	private void setFABValue() {		
		defVal.resetFab();
		int fab = defVal.getFab();
		txtFab.setText(String.valueOf(fab));
	}	

	/**
	 * Validates the age, then applies the rider enablement that validation produced while keeping
	 * each rider's validated flag as it stood.
	 */
	private void validateAge()
	{
		validator.validateAge(getAge());
	
		enableDisableDAB(planModel.isEnableDAB());
		boolean flgDAB = planModel.isDABValidated();
		planModel.setDABValidated(flgDAB);

		boolean flgTR = planModel.isTRValidated();
		enableDisableTR(planModel.isEnableTR());
		planModel.setTRValidated(flgTR);

		boolean flgCIR = planModel.isCIRValidated();
		enableDisableCIR(planModel.isEnableCIR());
		planModel.setCIRValidated(flgCIR);

	}
	/**
	 * Unlike the sum assured, the CIR is validated on every focus loss. A CIR of 0, which includes
	 * empty or non-numeric text, resets the PWB spinner because the PWB handler accepts Yes only
	 * with a non-zero CIR.
	 */
	private void validateCIR() {

		long sumCIR=getCIRSum();

		validator.validateCIR(sumCIR);

		if(!planModel.isCIRValidated())
		{
			txtSumCIR.post(new Runnable() {
				public void run() {
					txtSumCIR.requestFocus();
				}
			});
		}
		else if(oldSumCIR!=sumCIR && planModel.isCIRValidated()){
			oldSumCIR=sumCIR;
		}

		if(sumCIR ==0){
			spinnerPWB.setSelection(0);//set spinner PWB to false if CIR=0

		}

	}
	/**
	 * Validates the DAB sum on each focus loss; a failure refocuses the field and a pass records
	 * the sum in oldSumDab.
	 */
	private void validateDAB() {

		long sumDAB=getDABSum();

		validator.validateDAB(sumDAB);
		if(!planModel.isDABValidated())
		{
			txtSumDAB.post(new Runnable() {
				public void run() {
					txtSumDAB.requestFocus();
				}
			});
		}
		else if(oldSumDab!=sumDAB && planModel.isDABValidated())
			oldSumDab=sumDAB;

	}

	/**
	 * Same pattern as validateDAB, for the term rider sum.
	 */
	private void validateTR() {
		long sumTR=getTRSum();

		validator.validateTR(sumTR);
		if(!planModel.isTRValidated())
		{
			txtSumTR.post(new Runnable() {
				public void run() {
					txtSumTR.requestFocus();
				}
			});
		}
		else if(oldSumTR != sumTR && planModel.isTRValidated())
			oldSumTR=sumTR;

	}	


	public int getPlan() {
		return plan;
	}
	/**
	 * Returns the label exactly as shown, so callers differ on case: enableDisableAdvPre compares
	 * upper-case labels, while setModeYears ignores case.
	 */
	public String getMode() {
		return spinnerMode.getSelectedItem().toString();
	}
	private String getGender() {
		return spinnerCirGender.getSelectedItem().toString();
	}

	/**
	 * Empty or non-numeric tax text counts as 0. The field starts at 30.
	 */
	public int getTax() {
		int tax = 0;
		try {
			tax = Integer.parseInt(etTax.getText().toString());
		} catch (NumberFormatException e) {
		}
		return tax;
	}
	/**
	 * Labels come from arrAge, so they parse as integers.
	 */
	public int getAge() {
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}
	public String getExtraAge() {
		return spinnerAgeExtra.getSelectedItem().toString();
	}

	/**
	 * A null text gives an empty name.
	 */
	private String getName() {
		return txtName.getText() !=null ? txtName.getText().toString():"";
	}
	/**
	 * Empty or non-numeric text gives 0; getFAB below follows the same rule.
	 */
	private int getBonus() {
		int bonus=0;
		try{
			bonus = Integer.parseInt(txtBonus.getText().toString());
		}catch(Exception e){
		}

		return bonus;

	}
	private int getFAB() {

		int fab=0;
		try{
			fab = Integer.parseInt(txtFab.getText().toString());
		}catch(Exception e){
		}

		return fab;
	}
	/**
	 * Empty or non-numeric text gives 0, as does a number too large for a long, since
	 * Long.parseLong throws and the exception is swallowed; the TR and CIR getters work the same
	 * way.
	 */
	private long getDABSum() {
		long sum=0;
		try{
			sum = Long.parseLong(txtSumDAB.getText().toString());
		}catch(Exception e){
		}
		return sum;
	}

	private long getTRSum() {
		long sum=0;
		try{
			sum = Long.parseLong(txtSumTR.getText().toString());
		}catch(Exception e){
		}
		return sum;
	}

	private long getCIRSum() {
		long sum=0;
		try{
			sum = Long.parseLong(txtSumCIR.getText().toString());
		}catch(Exception e){
		}
		return sum;
	}


	public String getPolicyDuty() {

		return spinnerPolicyDuty.getSelectedItem().toString();
	}

	/**
	 * The PPT spinner must already have an adapter, which initPPTSpinner sets once a term is
	 * chosen.
	 */
	private int getPpt() {
		return Integer.parseInt(spinnerPPT.getSelectedItem().toString());
	}
	private int getTerm() {
		return Integer.parseInt(spinnerTerm.getSelectedItem().toString());
	}
	private int getStlmntYr() {
		return Integer.parseInt(spinnerStlmnt.getSelectedItem().toString());
	}
	private void setDABValue(String str) {

		txtSumDAB.setText(str);
	}
	private void setTRValue(String str) {

		txtSumTR.setText(str);

	}
	private void setCIRValue(String str) {

		txtSumCIR.setText(str);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_plan_details, menu);
		return true;
	}

	/**
	 * The home item goes through onBackPressed rather than goBack, so no BIMData is returned that
	 * way.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.plan_details) {

			Intent i = new Intent(getBaseContext(),PlanDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("plan", String.valueOf(plan));
			i.putExtras(bundle);
			startActivity(i);

		}
		else if (id == android.R.id.home) {
			onBackPressed();
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Back and preview both need a date of birth that Utilities accepts for the plan's age range.
	 * If the sum is not yet validated, CalculateSumAssured runs first so the sum reflects the
	 * selected input option.
	 */
	@Override
	public void onClick(View v) {

		if (v.getId() == btnBack.getId()) {

			if(Utilities.isDateValidate(plan, getDateOfBirth(), minAge, maxAge))
			{

				if(planModel.isSAValidated()){
					goBack();
				}
				else{
					CalculateSumAssured();
					goBack();
				}
			}
			else {
				Toast.makeText(getApplicationContext(), "Please select age between "+String.valueOf(minAge)+" to "+String.valueOf(maxAge),Toast.LENGTH_SHORT).show();
			}
		} else if (v.getId() == img_info.getId()) {

			Intent i = new Intent(getBaseContext(), PlanInfoDetails.class);
			Bundle bundle = new Bundle();
			bundle.putString("plan", String.valueOf(plan));
			i.putExtras(bundle);
			startActivity(i);

		} else if (v.getId() == btnPreview.getId()) {
			if(Utilities.isDateValidate(plan, getDateOfBirth(), minAge, maxAge))
			{
				if(planModel.isSAValidated()){
					getPreview();
				}
				else{
					CalculateSumAssured();
					getPreview();
				}
			}
			else{
				Toast.makeText(getApplicationContext(), "Please select age between "+String.valueOf(minAge)+" to "+String.valueOf(maxAge),Toast.LENGTH_SHORT).show();
			}

		} else if (v.getId() == dateBtn.getId()) {

			// Opens the date picker built in onCreateDialog.
			showDialog(DATE_DIALOG_ID);

		}
	}

	/**
	 * Colors a button red while pressed and black on release; returning false lets the click
	 * listener still receive the tap.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == btnBack.getId()) {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				btnBack.setTextColor(Color.RED);

			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				btnBack.setTextColor(Color.BLACK);
			}
		} else if(v.getId() == btnPreview.getId()) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				btnPreview.setTextColor(Color.RED);

			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				btnPreview.setTextColor(Color.BLACK);
			}
		}

		return false;


	} 

	/**
	 * Last mode for which mode years were applied; written by both the mode spinner handler and
	 * getPremiumByMode.
	 */
	private String oldMode="";
	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position,long id) {

		if(parent.getId()==spinnerMode.getId()){
			mode=getMode();
			planModel.setMode(mode);
			// Mode years and advance premium controls are applied only once a term exists.
			if(oldMode!=mode && spinnerTerm.getSelectedItem()!=null){
				setModeYears();
				enableDisableAdvPre();	
				oldMode=mode;
			}

		}
		else if(parent.getId()==spinnerTerm.getId())
		{
			// A new term rebuilds the PPT list and refreshes bonus and FAB. TR and CIR stay
			// editable only if the validator allows them; otherwise they are set to "0" and
			// locked, and because the text is "0" the watcher leaves their validated flags as they
			// are.
			term = getTerm();
			planModel.setTerm(term);	

			initPPTSpinner();
			setBonusValue();
			setFABValue();

			if(validator.isTRApplicable()){			
				enableDisableTR(true);
                // If the sum field had focus, clearing it runs its focus-loss handler, which
                // recalculates the sum for the new term.
                txtSumAssured.clearFocus();
			}
			else{
				txtSumTR.setText(String.valueOf(0));
				enableDisableTR(false);
			}
			if(validator.isCIRApplicable()){
				enableDisableCIR(true);
				
			}
			else{
				
				txtSumCIR.setText(String.valueOf(0));
				enableDisableCIR(false);
			}
			if(oldTerm!=term){
				oldTerm=term;
			}

		}
		else if(parent.getId()==spinnerPWB.getId())
		{
			boolean pwbChk=false;

			// Yes is accepted only with a non-zero CIR; otherwise the spinner goes back to item 0,
			// which runs this handler again for that item.
			if(spinnerPWB.getSelectedItem().toString().equalsIgnoreCase("YES")){
				if(getCIRSum()==0){
					spinnerPWB.setSelection(0);
				}else
					pwbChk=true;
			}
			else
				pwbChk=false;

			planModel.setChkPWBSelected(pwbChk);


		}
		else if(parent.getId()==spinnerAge.getId())
		{
			// A new age is validated first, then the term list and rider options are rebuilt for
			// it.
			planModel.setAge(getAge());
			validateAge();
			initTermSpinner(); 
			addItemsToRiderSpinner(rider_option_spinner);	 

		}	
		else if(parent.getId()==rider_option_spinner.getId())
		{
			planModel.setTakenDABRider(getDabRiderOption());

			if(getDabRiderOption().equalsIgnoreCase("DAB"))
				dab_txtV.setText("DAB");
			else
				dab_txtV.setText("AD & DB");

		}
		else if(parent.getId()==spinnerSumOption.getId()){

			setSumOption();
		}

	}
	/**
	 * Above age 55 only DAB is offered; at 55 or below AD & DB is listed first and so is the
	 * default, e.g. age 56 gives ["DAB"] and age 55 gives ["AD & DB", "DAB"]. The new adapter
	 * changes the selection, which runs the rider handler and updates the DAB label.
	 */
	private void addItemsToRiderSpinner(Spinner ridersSpinner) {
		List<String> list = new ArrayList<String>();
	
			if(planModel.getAge() > 55)
				list.add("DAB");
			else{	
				list.add("AD & DB");
			    list.add("DAB");
			}
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
		android.R.layout.simple_spinner_item, list);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ridersSpinner.setAdapter(dataAdapter);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
	/**
	 * Leaving a field validates it; entering a field records it as focusedView, which goBack and
	 * getPreview clear to force that validation. The sum assured is recalculated on focus loss
	 * only once the age is validated.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus   ) {

		if(v.getId() == txtSumAssured.getId())
		{
			if(!hasFocus && planModel.isAgeValidated()){
				CalculateSumAssured();
			}
			else if(hasFocus){

				focusedView = txtSumAssured;
				
			}

		}
		else if(v.getId() == txtSumDAB.getId()){

	
			if(!hasFocus){
				validateDAB();

			}else if(hasFocus){

				if(planModel.isDABValidated()){
					// Rewriting the text fires the watcher, which clears the DAB flag for any text
					// other than "0", so the value is checked again when the field is left.
					setDABValue(String.valueOf(planModel.getSumDAB()));
				}
				focusedView = txtSumDAB;
				
			}

		}
		else if(v.getId() == txtSumTR.getId()){

			if(!hasFocus){
				validateTR();

			}else if(hasFocus){

				if(planModel.isTRValidated()){
					setTRValue(String.valueOf(planModel.getSumTR()));
				}
				focusedView = txtSumTR;
				
			}
		}

		else if(v.getId() == txtSumCIR.getId()){			
			if(!hasFocus){
				validateCIR();
			}else if(hasFocus){

				if(planModel.isCIRValidated()){
					setCIRValue(String.valueOf(planModel.getSumCIR()));
					// Sets the flag again because setCIRValue just cleared it through the watcher
					// when the text is not "0".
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
	 * Switches the sum heading to match the option and clears both the text and the stored sum, so
	 * a figure typed for one option is never read as another. Clearing the text also fires the
	 * watcher, which clears the SA flag.
	 */
	private void setSumOption() {

		if(getSumOptionValue().contains("Sum"))
			sumHead_tv.setText(getResources().getString(R.string.sum_assured));
		else if(getSumOptionValue().contains("Premium"))
			sumHead_tv.setText(getResources().getString(R.string.premium));
		else if(getSumOptionValue().contains("Maturity"))
			sumHead_tv.setText(getResources().getString(R.string.maturity_amnt));
		txtSumAssured.setText("");
		setSumAssured(0);
	}
	private long getSumAssured() {

		return sumAssured;
	}
	private String getDabRiderOption() {
		return rider_option_spinner.getSelectedItem().toString();
	}
	private void setSumAssured(long sum) {

		sumAssured=sum;
	}

	/**
	 * Raw number typed in the sum field, which may be a premium or maturity amount; getSumAssured
	 * holds the derived sum assured.
	 */
	private long getEnteredSum() {
		long sum=0;
		try{

			sum = Long.parseLong(txtSumAssured.getText().toString());
		}catch(Exception e){
		}
		return sum;
	}


	/**
	 * Turns the entered figure into a sum assured by option: taken as typed for Sum, solved
	 * backwards from the premium for Premium, or from the maturity amount for Maturity. A derived
	 * sum at or below the minimum is raised to the minimum. Whatever the option, the FAB column
	 * and value are refreshed from the resulting sum at the end.
	 */
	private void CalculateSumAssured() {

		if(getSumOptionValue().contains("Sum")){

			setSumAssured(getEnteredSum());
			validateSumAssured();

		}
		else if(getSumOptionValue().contains("Premium")){

			// With "All" selected, the premium is treated as a yearly premium.
			if(getMode().equalsIgnoreCase("All"))
			{
				setModeYears("Yearly");
				planModel.setMode("Yearly");
			}else{
				setModeYears(getMode());
				planModel.setMode(getMode());
			}

			planModel.setPpt(getPpt());
			// The entered premium is per instalment and is scaled by instalments per year, e.g.
			// 2,500 quarterly gives 2,500 × 4 = 10,000.
			planModel.setEntered_sum(getEnteredSum()*modeFactor);
			// Mode, PPT and the scaled premium are set on planModel just before this call.
			Long sum=premiumCalculator.calculateReverseSum();



			if(sum <= defVal.getSumAssuredMin())
				sum = (long)defVal.getSumAssuredMin();

			setSumAssured(sum.longValue());
			validateSumAssured();

		}
		else if(getSumOptionValue().contains("Maturity")){

			// For maturity amounts above 1,000,000 the FAB column is first set from the entered
			// amount, so getFAB passes the matching FAB to the maturity lookup.
			if(getEnteredSum() > 1000000){
				planModel.setFABColumn(getEnteredSum());
				setFABValue();
			}
			long sumAssured=maturity.getSumFromMaturity(plan,getEnteredSum(),getTerm(),getBonus(),getFAB());


			if(sumAssured <= defVal.getSumAssuredMin())
				sumAssured = defVal.getSumAssuredMin();

			setSumAssured(sumAssured);

			validateSumAssured();
		}
		planModel.setFABColumn(getSumAssured());
		setFABValue();
	}

	/**
	 * Null until getPreview builds the list.
	 */
	public ArrayList<BIMData> getPremiumData() {
		return premiumData;
	}

	/**
	 * Builds one row of strings for each BIMData marked for preview, numbered from 1, with term
	 * and PPT joined as "term/ppt" and the second service tax entry last. Any exception, such as a
	 * null list, ends the loop and returns the rows collected so far.
	 */
	private ArrayList<String[]> getTotalPlanDetails() {
		ArrayList<String[]> planDetails = new ArrayList<String[]>();

		try {

			for (int i = 0; i < premiumData.size(); i++) {
				if (premiumData.get(i).isPreviewSelected()) {
					planDetails.add(new String[] {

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
							String.valueOf(premiumData.get(i).getSubYearPremium()),
							String.valueOf(premiumData.get(i).getJointLifeAge()),
							String.valueOf(premiumData.get(i).isPwbTaken()),
							String.valueOf(premiumData.get(i).getSumCIR()),
							String.valueOf(premiumData.get(i).getYieldOption()),
							String.valueOf(premiumData.get(i).getServiceTax()[1])

					});

				}

			}

		} catch (Exception e) {
		}
		return planDetails;

	}

	/**
	 * Text as typed, or dd/mm/yyyy when set from the picker.
	 */
	private String getDateOfBirth() {
		String dob = txtDate.getText().toString();



		return dob;
	}

	/**
	 * The picker opens at today's date; any other id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:

			// set date picker as current date

			Calendar cal = Calendar.getInstance();

			int yr = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);


			return new DatePickerDialog(this, datePickerListener, yr, month,day);

		}
		return null;
	}
	private DatePickerDialog.OnDateSetListener datePickerListener
	= new DatePickerDialog.OnDateSetListener() {

		// when dialog box is closed, below method will be called.
		public void onDateSet(DatePicker view, int selectedYear,int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;		
			String yr =String.valueOf(year);
			String mnth=String.valueOf((month+1));
			String dy =String.valueOf(day);
			if(month<9)
				mnth="0"+mnth;
			if(day<10)
				dy="0"+dy;

			// set selected date into textview
			txtDate.setText( dy + "/" + mnth+ "/" + yr);
			getProperAge();
		}
	};

	/**
	 * Computes the age from the date of birth and selects it in the age spinner. An out-of-range
	 * age shows a toast only; its label is not in arrAge, so getPosition returns -1.
	 */
	private void getProperAge(){

		String age=dateCalc.getCurrentAge(plan, getDateOfBirth());

		if(Integer.parseInt(age) < minAge || Integer.parseInt(age) > maxAge){
			Toast.makeText(getApplicationContext(), "Please select age between "+String.valueOf(minAge)+" to "+String.valueOf(maxAge),Toast.LENGTH_SHORT).show();
		}

		spinnerPos = adapterAge.getPosition(age);
		spinnerAge.setSelection(spinnerPos);

	}

	/**
	 * Starts a new list on each call; it is kept in a static field so WSTask can add it to the
	 * bundle.
	 */
	private void getModeWisePremium(){

		modePremium = new ArrayList<String>();
		premiumCalculator.resetPremiumCalc();
		getpremium();


	}



	/**
	 * Adds six premium strings including service tax, in the order Yearly, Half Yearly, Quarterly,
	 * Monthly, Monthly ECS, SSS. The calculator is reset after each mode so the next total is
	 * computed afresh.
	 */
	public void getpremium(){

		/* Yearly Premium */
		yearly_pre = getPremiumByMode("Yearly");
		modePremium.add(Utilities.getPremiumWithST(yearly_pre, defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();

		/* Half Yearly Premium */
		halfyearly_pre = getPremiumByMode("Half Yearly");
		modePremium.add(Utilities.getPremiumWithST(halfyearly_pre, defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();

		/* Quarterly Premium */
		quarterly_pre = getPremiumByMode("Quarterly");
		modePremium.add(Utilities.getPremiumWithST(quarterly_pre, defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();

		/* Monthly Premium */
		monthly_pre = getPremiumByMode("Monthly");
		modePremium.add(Utilities.getPremiumWithST(monthly_pre, defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();

		/* Monthly ECS Premium */
		sss_pre = getPremiumByMode("Monthly ECS");
		modePremium.add(Utilities.getPremiumWithST(sss_pre, defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();


		/* SSS Premium */
		sss_pre = getPremiumByMode("SSS");
		modePremium.add(Utilities.getPremiumWithST(sss_pre, defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();
	}

	/**
	 * Puts the mode on planModel and updates mode years before asking for the total premium, so
	 * planModel's mode and modeFactor change as a side effect.
	 */
	private int getPremiumByMode(String strMode){
		planModel.setMode(strMode);
		if(oldMode!=strMode){
			setModeYears(strMode);
			oldMode=strMode;
		}

		return premiumCalculator.getTotalPremium();
	
	}
	/**
	 * Same mapping as the no-argument version, but for a given label, used when the mode comes
	 * from the premium loop or CalculateSumAssured rather than the spinner.
	 */
	private void setModeYears(String strMode) {
		if (strMode.equalsIgnoreCase("Yearly")) {
			years = 1;
			modeFactor = 1;
		} else if (strMode.equalsIgnoreCase("Half Yearly")) {
			years = 0.50;
			modeFactor = 2;
		} else if (strMode.equalsIgnoreCase("Quarterly")) {
			years = 0.25;
			modeFactor = 4;
		} else if (strMode.equalsIgnoreCase("Monthly")) {
			years = 1 / 12.0;
			modeFactor = 12;
		} else if (strMode.equalsIgnoreCase("Monthly ECS")) {
			years = 1 / 12.0;
			modeFactor = 12;
		} else if (strMode.equalsIgnoreCase("SSS")) {
			years = 1 / 12.0;
			modeFactor = 12;
		}
		planModel.setModeYears(years);
	}
	/**
	 * Runs the preview calculation off the main thread, between showing a progress dialog and
	 * starting IdeaMixActivity. It uses the activity set by attach; detach clears it.
	 */
	public static class WSTask extends AsyncTask<Void, Integer, Void> {

		private En_915 activity = null;
		private String exception = null;
		private boolean isFinished;
		private Intent intent=null;

		public void attach(En_915 activity) {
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
			// The intent is built here and started in onPostExecute only when calculatePreviewData
			// returns no message.
			intent = new Intent(activity, IdeaMixActivity.class);
			
			exception = calculatePreviewData(activity,intent);
			
			Bundle bundle = new Bundle();
			// Reads the static plan lists, mode premiums and medical text, so getPreview must have
			// filled them before execute.
			bundle.putStringArrayList("planlist", myPlanArray);
			bundle.putStringArrayList("planNolist", myPlanNoArray);
			bundle.putStringArrayList("modePrem", modePremium);
			bundle.putString("medical", medical_reqired);
			bundle.putString("agntCpy", "true");

			intent.putExtra("plansDetails", activity.getTotalPlanDetails());
			intent.putExtra("bundle", bundle);


			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
			isFinished = true;
			// Dismissed before either the alert or the next activity appears.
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
	/**
	 * Returns null on success or a message for the alert. An empty premium list gives the
	 * fill-details message; otherwise the model is built from the first entry's name and age and
	 * handed to the calculator with the whole list.
	 */
	private static String calculatePreviewData(En_915 activity, Intent intent) {
	
			if (!activity.getPremiumData().isEmpty()) {

				Bundle bun = new Bundle();
				IdeaMixModel model = new IdeaMixModel(
						activity.getPremiumData().get(0).getName(),
						activity.getPremiumData().get(0).getAge());
				String DB_PATH = "/data/data/"+ activity.getPackageName() + "/databases/";
				calculator = new IdeaMixCalculator(activity.getApplicationContext(),DB_PATH, activity.getPremiumData(), model);
				// A count above 0 means the plan could be presented. Only then is the model
				// attached to the intent under "bun".
				int count = calculator.calculateSpecificPlan();
				if (count > 0) {
					bun.putSerializable("model", model);
					intent.putExtra("bun", bun);

				} else {

					return "Please Correct your Values.";
				}
		} else {

			return "Please Fill Full Details for Plan Presentation!";
		}
		return null;	

	}
	/**
	 * Marks a field's value as unvalidated after every edit, so the next focus loss checks it
	 * again. For the rider fields the text "0" leaves the flag as it is, so zeroing a rider by
	 * code does not invalidate it.
	 */
	class MyTextWatcher implements TextWatcher {
		private View view;


		public MyTextWatcher(View view) {
			this.view = view;
		}

		@Override
		public void afterTextChanged(Editable s) {
			if(view.getId() == txtSumAssured.getId()){

				planModel.setSAValidated(false);
				// Clears the stored sum; goBack and getPreview then find the SA flag false, so
				// onClick runs CalculateSumAssured to set a new sum first.
				sumAssured=Long.MIN_VALUE;
				isSumInitlized=true;
				if(getSumAssured() >= defVal.getSumAssuredMin())
				{
					 validateSumAssured();
				}

			}
			else if(view.getId()==txtSumDAB.getId())
			{
				if(!txtSumDAB.getText().toString().equals("0"))
					planModel.setDABValidated(false);
			}
			else if(view.getId()==txtSumTR.getId())
			{
				if(!txtSumTR.getText().toString().equals("0"))
					planModel.setTRValidated(false);
			}
			else if(view.getId()==txtSumCIR.getId())
			{
				if(!txtSumCIR.getText().toString().equals("0"))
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

	/**
	 * Returning false leaves editor actions to the default handling.
	 */
	@Override
	public boolean onEditorAction(TextView v,int actionId, KeyEvent event) {
		return false;
	} 

}
