/*
 * Collects the inputs for plan 849 (age, term, payment mode, instalment premium, sum option, NAV,
 * tax and bonus figures), derives the sum assured and DAB cover from the entered premium, and
 * launches a background calculation that opens the illustration screen. Validation runs when a
 * field loses focus and records its outcome in two flags on the shared PlanModel: isSAValidated
 * and isDABValidated. MyTextWatcher clears those flags on every edit. modeFactor and years are set
 * from the selected mode and scale the entered instalment to a yearly amount. On preview, a single
 * BIMData record is built and handed to WSTask, which runs calculatePreviewData off the UI thread
 * and starts IdeaMixActivity with the results.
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

import fenbetec.MedicalReq;
import fenbetec.PlanModel;
import fenbetec.PlanValidator;
import fenbetec.PremiumCalculator;

import util.CustomAlert;
import util.CustomMath;
import util.DateCalc;

/**
 * Acts as its own listener for focus, spinner, touch and click events, and each callback branches
 * on the id of the view that fired it.
 */
public class Ulip_849 extends Activity implements View.OnFocusChangeListener,
		AdapterView.OnItemSelectedListener, View.OnTouchListener, View.OnClickListener, TextView.OnEditorActionListener {


	/**
	 * Per-mode premiums written by getpremium; term caches the last value read from the term
	 * spinner.
	 */
	private int plan,yearly_pre = 0, halfyearly_pre = 0, quarterly_pre = 0,
			monthly_pre = 0, sss_pre = 0, term = 0;
	/**
	 * sumAssured is reset to Long.MIN_VALUE by MyTextWatcher whenever the sum assured text
	 * changes.
	 */
	private long oldSumAssured = -1, sumAssured = Long.MIN_VALUE,oldSumDab = -1;
	private int oldTerm = -1;
	/**
	 * Last mode whose year fraction was applied; compared against the current mode before
	 * setModeYears is called again.
	 */
	private String oldMode = "";
	protected boolean isSumInitlized;

	private Spinner spinnerTerm, spinnerPPT, spinnerAge, spinnerMode, spinnerFundType, spinnerStlmnt,
			spinnerSumOption;
	private EditText txtName, txtSumAssured, txtSumDAB, txtDate,txtSumPremium,txtBonus,txtFab,txt_initial_nav,txt_growth_nav,etTax;
	private LinearLayout linLayoutTax;
	private TextView plan_tv;
	private Button btnBack, btnPreview;
	private ImageView img_info;
	private ImageButton dateBtn;
	
	private View focusedView;
	private DateCalc dateCalc;
	/**
	 * Starts as "1", so the 1.25x sum assured rule and the 0 to 70 age range apply until another
	 * option is picked; every check uses contains("1").
	 */
	private String mode, SumOption = "1";
	/**
	 * Fraction of a year covered by one instalment for the current mode, for example 0.25 for
	 * Quarterly.
	 */
	private double years = 1;
	private Spinner spinnerChargesDeduction;

	static final int DATE_DIALOG_ID = 0;
	private ArrayAdapter<String> adapterAge;
	private int spinnerPos, minAge, maxAge;
	
	/**
	 * modeFactor is the number of instalments per year; it starts at 1, so before any mode is
	 * applied getPremiumAmount returns the typed amount unchanged.
	 */
	private int day, year, month,modeFactor=1;

	private ArrayList<BIMData> premiumData;
	private Bundle bundle;
	
	private DefaultValues defVal_14;
	private PlanModel planModel;
	private PlanValidator validator;
	private PremiumCalculator premiumCalculator;
	private MedicalReq medical_req;
	private String[] arrAge;
	/**
	 * These statics are read by the static WSTask in doInBackground, and each onCreate overwrites
	 * them.
	 */
	private static ArrayList<String> myPlanArray; 
	private static ArrayList<String> myPlanNoArray; 
	private static ArrayList<String> modePremium;
	private static ProgressDialog myPd_ring;
	private WSTask wsTask;
	private static String medical_reqired ; 
	private static IdeaMixCalculator calculator;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_ulip_849);

		bundle = getIntent().getBundleExtra("bundle");
		
		plan_tv = (TextView)findViewById(R.id.plan_no_txtv);
		plan_tv.setText("849 (LIC's Nivesh Plus)");
		
		plan = 849;
		
		//Added new Plans list into myPlanArray and myPlanNoArray 
		myPlanArray = new ArrayList<String>();
		myPlanNoArray = new ArrayList<String>();
		
		myPlanArray.add("849 (LIC's Nivesh Plus)");
		myPlanNoArray.add("849");
		
		
		// The same database directory is passed to PlanModel here and rebuilt in
		// calculatePreviewData for IdeaMixCalculator.
		String dataBasePath = "/data/data/" + this.getPackageName() + "/databases/";

		//For model class for 849 and Ulip plans
				planModel = new PlanModel("RATES_ULIP", "CRITICAL", "NEWTR",
						"CRITICAL_PWB", "SLRIDERMAS", "PLANS",
						"REBATE", dataBasePath, plan);
				
				// The construction order matters: the defaults need planModel, the validator needs
				// both, and the premium calculator needs all three.
				defVal_14 = new ValuesPlan_14(getApplicationContext(),
						dataBasePath, planModel);

				validator = new PlanValidator(getApplicationContext(),
						planModel, defVal_14);

				premiumCalculator = new PremiumCalculator(
						getApplicationContext(), defVal_14, planModel, validator);
		
		dateCalc = new DateCalc();

		//Instance of Medical requirement class
		medical_req = new MedicalReq();
		
		// Must run after defVal_14 exists, because it reads the age bounds from it.
		initArrays();

		initFields();

		addListeners();
		
		// Both helpers expect the launching intent to carry a Bundle under the key "bundle".
		enableDisabeAge(bundle);

		enableDisableButton(bundle);
	}

	/**
	 * Builds one string per age from minAge to maxAge inclusive; for example, bounds 0 and 70 give
	 * 71 entries. The age spinner itself is filled by addItemsOnAgeSpinner.
	 */
	private void initArrays() {
		minAge = defVal_14.getAgeMin();
		maxAge = defVal_14.getAgeMax();

		arrAge = new String[maxAge - minAge + 1];

		for (int i = minAge, j = 0; i <= maxAge; i++, j++) {
			arrAge[j] = String.valueOf(i);
		}

	}

	private void initFields() {
		
		img_info = (ImageView) findViewById(R.id.info_imageView);
		spinnerAge = (Spinner) findViewById(R.id.age_spinner);
		spinnerTerm = (Spinner) findViewById(R.id.term_spinner);
		spinnerPPT = (Spinner) findViewById(R.id.ppt_spinner);
		spinnerMode = (Spinner) findViewById(R.id.mode_spinner);
		spinnerFundType = (Spinner) findViewById(R.id.fund_spinner);
		spinnerStlmnt = (Spinner) findViewById(R.id.stlmnt_spinner);
		spinnerSumOption = (Spinner) findViewById(R.id.sumOption_spinner);
		spinnerChargesDeduction = (Spinner) findViewById(R.id.spinner_charges_deduction);
		
		ArrayAdapter<String> adapterPlanMode = new ArrayAdapter<String>(Ulip_849.this,
				android.R.layout.simple_spinner_item, defVal_14.getPlanModes());

		adapterPlanMode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// The initial 0 to 70 range matches the default sum option "1"; the sum option branch of
		// onItemSelected rebuilds it.
		addItemsOnAgeSpinner(spinnerAge, 70);
		spinnerMode.setAdapter(adapterPlanMode);

		txtName = (EditText) findViewById(R.id.name_etxt);
		txtSumAssured = (EditText) findViewById(R.id.sum_etxt);
		txtDate = (EditText)findViewById(R.id.dob_eTxt);
		dateBtn = (ImageButton) findViewById(R.id.datePic);
		
		txt_initial_nav = (EditText) findViewById(R.id.initial_nav_etxt);
		txt_initial_nav.setTextColor(Color.BLACK);
		txt_growth_nav = (EditText) findViewById(R.id.growth_nav_etxt);
		txt_growth_nav.setTextColor(Color.BLACK);
		linLayoutTax = (LinearLayout)findViewById(R.id.tax_ll);
		etTax = (EditText)findViewById(R.id.tax_edit_text);
		// The tax rate defaults to 30 and is read back by getTax when the record is built.
		etTax.setText(String.valueOf(30));
		txtSumDAB = (EditText) findViewById(R.id.dab_etxt);
		txtSumDAB.setTextColor(Color.BLACK);
		txtSumPremium = (EditText) findViewById(R.id.premium_etxt);
		txtSumPremium.setTextColor(Color.BLACK);
		txtBonus = (EditText) findViewById(R.id.bonus_etxt);
		// Bonus and FAB show 0 until a term is selected; setBonusValue and setFABValue then fill
		// them from the defaults.
		txtBonus.setText("0");
		txtFab = (EditText) findViewById(R.id.fab_etxt);
		txtFab.setText("0");
		btnBack = (Button) findViewById(R.id.button1);
		btnPreview = (Button) findViewById(R.id.preview_btn);
	}

	/**
	 * Fills the spinner with "0" to ageMaxAllowed inclusive and stores the adapter in adapterAge,
	 * which getProperAge and enableDisabeAge use to look up positions. Setting a new adapter
	 * changes the selection, so the age branch of onItemSelected runs again.
	 */
	private void addItemsOnAgeSpinner(Spinner spinner, int ageMaxAllowed) {

		List<String> list = new ArrayList<String>();

		for (int i = 0; i <= ageMaxAllowed; i++) {
			list.add(String.valueOf(i));
		}

		adapterAge = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);

		adapterAge.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinner.setAdapter(adapterAge);
	}

	/**
	 * The text watchers invalidate on edit and the focus listeners validate on focus loss. The
	 * touch listeners only recolour the buttons.
	 */
	private void addListeners() {
		
		txtSumAssured.addTextChangedListener(new MyTextWatcher(txtSumAssured));
		txtSumDAB.addTextChangedListener(new MyTextWatcher(txtSumDAB));
		
		spinnerTerm.setOnItemSelectedListener(this);
		spinnerMode.setOnItemSelectedListener(this);
		spinnerFundType.setOnItemSelectedListener(this);
		spinnerAge.setOnItemSelectedListener(this);
		spinnerStlmnt.setOnItemSelectedListener(this);
		spinnerSumOption.setOnItemSelectedListener(this);
		spinnerChargesDeduction.setOnItemSelectedListener(this);
		
		
		txtSumAssured.setOnFocusChangeListener(this);
		txtSumDAB.setOnFocusChangeListener(this);
		txtSumPremium.setOnFocusChangeListener(this);
		img_info.setOnClickListener(this);
		txtDate.setOnFocusChangeListener(this);
		dateBtn.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnPreview.setOnClickListener(this);
		
		btnBack.setOnTouchListener(this);
		btnPreview.setOnTouchListener(this);
		
		
	}

	/**
	 * Validates the current inputs and, if both flags hold and the sum assured is non-zero,
	 * packages them into one BIMData and starts WSTask.
	 */
	private void getPreview() {
		System.gc();
		
		// Clearing focus makes the field being edited fire its focus-loss validation first, so the
		// flags checked below reflect its latest text.
		focusedView.clearFocus();

		
		// Refreshes modeFactor from the mode spinner, because initBundle multiplies the typed
		// instalment by it.
		setModeYears();
		planModel.setMode(getMode());
		planModel.setPpt(getPpt());
		
		BIMData data = new BIMData();

			// If either flag is false, nothing happens here and no message is shown; the failing
			// validator has already warned.
			if (planModel.isSAValidated() && planModel.isDABValidated()) {

				planModel.setSumDAB(getDABSum());
				if (getSumAssured() == 0) {
					Toast.makeText(getApplicationContext(),	"Sum Assured Value Should Not be Zero.", Toast.LENGTH_SHORT).show();
				} else {

						initBundle(data);
						BIMData.setTaxLimit(45000);
						
					// Replaced by a one-element list on each preview; WSTask reads it through
					// getPremiumData.
					premiumData = new ArrayList<BIMData>();
					premiumData.add(data);
					
					// Kept in wsTask so that onDestroy can cancel it.
					WSTask task = new WSTask();
					task.attach(this);
					wsTask = task;
					task.execute();
				}

			}

	}

	/**
	 * Copies the current screen values into data. Basic and total premium are both the yearly
	 * amount (instalment × modeFactor) cast to int, second premium is 0, and DAB and TR come from
	 * planModel rather than the text fields.
	 */
	private void initBundle(BIMData data) {
		
		/*** To save user details data into premiumData ArrayList***/
		data.setName(getName());
		data.setStrDate(getDate());
		data.setAge(getAge());
		data.setPlan(getPlan());
		data.setTerm(getTerm());
		data.setPpt(getPpt());
		data.setMode(getMode());
		data.setSumAssured((int) getSumAssured());
		data.setBasicPremium((int) getPremiumAmount());
		data.setTotalPremium((int)getPremiumAmount());
		data.setSecondPremium(0);
		data.setInitial_NAV(getInitialNav());
		data.setGrowth_NAV(getGrowthNav());
		data.setFundType(getFundType());
		data.setBonus(getBonus());
		data.setYieldOption(getYieldOption());
		data.setChargesDeduction(getChargesDeduction());
		data.setServiceTax(defVal_14.getServiceTax());
		BIMData.setTax(getTax());

		data.setFab(getFAB()); 
	
		//For 849
		data.setStlmntYr(getStlmntYr());
		
		/*** To save user riders detail data into premiumData ArrayList***/
		data.setSumDAB((int)planModel.getSumDAB());
		data.setSumTR((int)planModel.getSumTR());
		
		data.setModeFactor(modeFactor);

	}
	
	/**
	 * The yield spinner is looked up each time instead of being cached in a field.
	 */
	private String getYieldOption() {
		Spinner sp_yield_option = (Spinner)findViewById(R.id.yield_spinner);
		return sp_yield_option.getSelectedItem().toString();
	}
	

	/**
	 * Gives the PPT spinner the single entry "1", so once a term is chosen getPpt returns 1.
	 */
	private void initPPTSpinner() {
		String[] arrPptsDab = { "1" };
		ArrayAdapter<String> adapterPPTDab = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, arrPptsDab);
		adapterPPTDab.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPPT.setAdapter(adapterPPTDab);
	}

	/**
	 * Rebuilds the term list from the age and sum option. For age 5: 13 to 25. For age 30 with
	 * option "1": min(55, 25), so 10 to 25. For age 30 with another option: 10 to 20. For age 35
	 * with another option: only 10. Replacing the adapter fires the term branch of onItemSelected.
	 */
	private void initTermSpinner() {
		List<String> list = new ArrayList<String>();
		int start = 0;
		int end = 0;
		// Below 8, the first term is 18 minus the age, so age 0 starts at 18.
		if (getAge() < 8) {
			// ADDED LOGIC WHEN CHILD AGE IS LESS THAN 8 YEAR.
			start = 18 - getAge();
			end = 25;
		} else {
			// ADDED LOGIC WHEN CHILD AGE IS AT LEAST 8 YEARS.
			start = 10;
			if (getSumOption().contains("1")) {
				end = Math.min((85 - getAge()), 25);
			} else if (getAge() > 25 && getAge() <= 30) {
				end = 50 - getAge();
			} else {
				end = 45 - getAge();
			}
		}

		for (int i = start; i <= end; i++) {
			list.add(String.valueOf(i));
		}

		ArrayAdapter<String> dataAdapterTerm = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);

		dataAdapterTerm.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerTerm.setAdapter(dataAdapterTerm);
	}

	/**
	 * Asks MedicalReq using the sum assured, yearly premium and age (passed twice); an answer of
	 * one character or less is replaced with "N/A".
	 */
	private void getMedicalReq() {
		/******Method to fill medical_reqired********/
		medical_reqired = medical_req.MedicalRequirements(plan,String.valueOf(getSumAssured()),String.valueOf(getPremiumAmount()),String.valueOf(getAge()),String.valueOf(getAge()));
		if(medical_reqired.length()<=1)
			medical_reqired = "N/A";
		
	}

	/**
	 * Sets years and modeFactor from the mode spinner and pushes years into planModel. A mode text
	 * that matches none of the branches keeps the previous values. It mirrors the string overload
	 * further down.
	 */
	private void setModeYears() {
		
		String modeSelected = spinnerMode.getSelectedItem().toString();
		if (modeSelected.equalsIgnoreCase("Yearly")) {
			years = 1;
			modeFactor = 1;
		} else if (modeSelected.equalsIgnoreCase("Half Yearly")) {
			years = 0.5;
			modeFactor=2;
		} else if (modeSelected.equalsIgnoreCase("Quarterly")) {
			years = 0.25;
			modeFactor=4;
		} else if (modeSelected.equalsIgnoreCase("Monthly")) {
			// One twelfth of a year for each monthly-type mode.
			years = 0.08333333333333333;
			modeFactor=12;
		} else if (modeSelected.equalsIgnoreCase("Monthly ECS")) {
			years = 0.08333333333333333;
			modeFactor=12;
		} else if (modeSelected.equalsIgnoreCase("SSS")) {
			years = 0.08333333333333333;
			modeFactor=12;
		}
		
		planModel.setModeYears(years);
		
		
	}

	/**
	 * When PLAN_ADDED is set, restores age and name from the bundle and locks both fields. Any
	 * exception during the restore is printed, and the fields are still locked.
	 */
	private void enableDisabeAge(Bundle bundle) {
		boolean planAdded = bundle.getBoolean("PLAN_ADDED");

		if (planAdded) {
			try {
				int age = bundle.getInt("AGE");
				ArrayAdapter<String> adapter = (ArrayAdapter<String>) spinnerAge
						.getAdapter();
				int position = adapter.getPosition(String.valueOf(age));
				spinnerAge.setSelection(position);
				txtName.setText(bundle.getString("NAME"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Age and name stay editable only when no plan was passed in.
		spinnerAge.setEnabled(!planAdded ? true : false);
		txtName.setEnabled(!planAdded ? true : false);
		txtName.setFocusable(!planAdded ? true : false);
		txtName.setFocusableInTouchMode(!planAdded ? true : false);
	}

	private void enableDisableButton(Bundle bundle) {
		// Reads the bundle field rather than the parameter; onCreate passes that same object.
		boolean planSpecific = this.bundle.getBoolean("PLAN_SPECIFIC");

		/**
		 * if flag for a specific plan is true then back button will be hidden
		 * and only preview will be displayed
		 **/
		if (planSpecific) {
			// Without PLAN_SPECIFIC the layout's own visibility for these views stays unchanged.
			btnBack.setVisibility(View.GONE);
			btnPreview.setVisibility(View.VISIBLE);
			linLayoutTax.setVisibility(View.VISIBLE);
		}
	}

	private void enableDisableDAB(boolean enable) {
		txtSumDAB.setEnabled(enable);
		txtSumDAB.setFocusable(enable);
		txtSumDAB.setFocusableInTouchMode(enable);
	}

	/**
	 * Returns today's date as day/month/year without zero padding, unlike the padded date the
	 * picker writes.
	 */
	public String getDate() {// date format is d/m/yyyy
		Calendar c = GregorianCalendar.getInstance();
		int intTday = c.get(Calendar.DATE);
		int intTmonth = c.get(Calendar.MONTH) + 1;
		int intTyear = c.get(Calendar.YEAR);

		return "" + intTday + "/" + intTmonth + "/" + intTyear;

	}

	/**
	 * Checks the yearly premium (instalment × modeFactor) in an if/else chain, so only the first
	 * failing rule is reported. Example: Quarterly at 2500 gives 10000, which passes the 8000
	 * minimum but fails the multiple-of-100000 rule. Plain "Monthly" has no minimum branch.
	 */
	private void validatePremiumAmount() {
		
		long premAmt = getPremiumAmount();
		if (premAmt < 20000 && getMode().equalsIgnoreCase("YEARLY")) {
			Toast.makeText(getApplicationContext(), "Minimum premium amount should be 20000 for Annual Premium.",
					Toast.LENGTH_SHORT).show();
			// Posting defers the refocus until the current focus change has finished.
			txtSumAssured.post(new Runnable() {
				@Override
				public void run() {
					txtSumPremium.requestFocus();
				}
			});
		} else if (premAmt < 13000 && getMode().equalsIgnoreCase("HALF YEARLY")) {
			Toast.makeText(getApplicationContext(), "Minimum premium amount should be 13000 for half yearly Premium.",
					Toast.LENGTH_SHORT).show();
			txtSumAssured.post(new Runnable() {
				@Override
				public void run() {
					txtSumPremium.requestFocus();
				}
			});
		}else if (premAmt < 8000 && getMode().equalsIgnoreCase("QUARTERLY")) {
			Toast.makeText(getApplicationContext(), "Minimum premium amount should be 8000 for quarterly Premium.",
					Toast.LENGTH_SHORT).show();
			txtSumAssured.post(new Runnable() {
				@Override
				public void run() {
					txtSumPremium.requestFocus();
				}
			});
		} else if (premAmt < 3000 && getMode().equalsIgnoreCase("MONTHLY ECS")) {
			Toast.makeText(getApplicationContext(), "Minimum premium amount should be 3000 for monthly ecs Premium.",
					Toast.LENGTH_SHORT).show();
			txtSumAssured.post(new Runnable() {
				@Override
				public void run() {
					txtSumPremium.requestFocus();
				}
			});
		} else if(premAmt % 100000 != 0){
			// Only this branch clears the SA flag explicitly; the minimum-premium branches warn
			// and refocus.
			planModel.setSAValidated(false);
			Toast.makeText(getApplicationContext(), "Premium amount should be multiple of 100000.", Toast.LENGTH_SHORT).show();
			txtSumAssured.post(new Runnable() {
				@Override
				public void run() {
					txtSumPremium.requestFocus();
				}
			});
		}else {
			// A yearly premium of 100000 gives a sum assured of 125000 with option "1", or 1000000
			// otherwise.
			if(getSumOption().contains("1"))
			{
				// Writing these fields fires MyTextWatcher, which clears the flags, so the flags
				// are set true only after both writes.
				setSumAssured(String.valueOf((int)(1.25 * getPremiumAmount())));
			}
			else {
				setSumAssured(String.valueOf(((int)getPremiumAmount())*10));
			}
			
			if(getAge() >= 18 )
			{
				enableDisableDAB(true);
				// The sum assured just written is read back and rounded by CustomMath.RoundMe5000
				// to give the DAB amount.
				setDABSum(String.valueOf(CustomMath.RoundMe5000(Long.parseLong(getSumAssured()+""))));
			}
			else
			{
				enableDisableDAB(false);
				setDABSum(String.valueOf(0));
			}
			planModel.setSAValidated(true);
			planModel.setDABValidated(true);
		}
		
	}
	
	/**
	 * Runs from the term branch after planModel.setTerm, then reloads the bonus from the defaults
	 * object that shares that model.
	 */
	private void setBonusValue(){
		
		defVal_14.resetBonus();
		int bonusVal = defVal_14.getBonus();
		txtBonus.setText(String.valueOf(bonusVal));
		
	}
	
	private void setFABValue(){
		
		defVal_14.resetFab();
		int fabVal = defVal_14.getFab();
		txtFab.setText(String.valueOf(fabVal));
		
	}
	
	/**
	 * An age of 0 gets the minimum-entry warning; DAB is editable only from age 18.
	 */
	private void validateAge() {
		validator.validateAge(getAge());
		if (getAge() < 1) {
			Toast.makeText(getApplicationContext(),
					"Minimum entry should be 3 months.", Toast.LENGTH_SHORT)
					.show();
		}
		if(getAge() >= 18)
		{
			enableDisableDAB(true);
		}
		else
		{
			enableDisableDAB(false);
		}
	}

	/**
	 * Accepts a DAB that is a multiple of 5000 and at most 10000000, including 0. Example: 1252500
	 * leaves a remainder of 2500 and is refused. A refused value leaves the flag as it was.
	 */
	private void validateDAB() {
		
		long sumDAB = getDABSum();
		

		if (sumDAB % 5000 != 0) {
			Toast.makeText(getApplicationContext(),
					"DAB amount should be multiple of 5000.", Toast.LENGTH_SHORT)
					.show();
			txtSumDAB.post(new Runnable() {
				@Override
				public void run() {
					txtSumDAB.requestFocus();
				}
			});
		}else if(sumDAB > 10000000){
			Toast.makeText(getApplicationContext(),
					"DAB amount should be less than 10000000.", Toast.LENGTH_SHORT)
					.show();
			txtSumDAB.post(new Runnable() {
				@Override
				public void run() {
					txtSumDAB.requestFocus();
				}
			});
		}
		 else {
			planModel.setDABValidated(true);
		}
	}

	public int getPlan() {
		return plan;
	}

	public String getMode() {
		return spinnerMode.getSelectedItem().toString();
	}
	
	/**
	 * Empty or non-numeric text gives 0.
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
	 * Works because every spinner entry is a numeric string.
	 */
	public int getAge() {
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}

	private String getName() {
		return txtName.getText() != null ? txtName.getText().toString() : "";
	}

	/**
	 * Empty or unparsable text counts as 0, which the preview handlers treat as missing details.
	 */
	private long getSumAssured() {
		long sum = 0;

		try {
			sum = Long.parseLong(txtSumAssured.getText().toString());
		} catch (Exception e) {
		}
		return sum;
	}

	private void setSumAssured(String sum) {
		txtSumAssured.setText(sum);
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
		long amount = 0;

		try {
			amount = Long.parseLong(txtSumDAB.getText().toString());
		} catch (Exception e) {
		}
		return amount;
	}

	private void setDABSum(String sum) {
		txtSumDAB.setText(sum);
	}

	// Entered instalment premium multiplied by the number of instalments per year
	private long getPremiumAmount() {
		long premium = 0;

		try {
			// Example: Monthly (factor 12) with 5000 typed gives 60000; unparsable text gives 0.
			premium = getTextPremiumAmount() * modeFactor;
		} catch (Exception e) {
		}
		return premium;
	}
	
	private long getTextPremiumAmount() {
		long premium = 0;

		try {
			premium = Long.parseLong(txtSumPremium.getText().toString());
		} catch (Exception e) {
		}
		return premium;
	}
	
	/**
	 * Parsed as a whole number; text that does not parse that way gives 0.
	 */
	private long getInitialNav() {
		long initial_Nav = 0;

		try {
			initial_Nav = Long.parseLong(txt_initial_nav.getText().toString());
		} catch (Exception e) {
		}
		return initial_Nav;
	}
	
	private double getGrowthNav() {
		double growth_nav = 0;

		try {
			growth_nav = Double.parseDouble(txt_growth_nav.getText().toString());
		} catch (Exception e) {
		}
		return growth_nav;
	}
	
	
	private int getPpt() {
		return Integer.parseInt(spinnerPPT.getSelectedItem().toString());
	}

	private int getTerm() {
		return Integer.parseInt(spinnerTerm.getSelectedItem().toString());
	}
	
	private String getChargesDeduction() {
		return spinnerChargesDeduction.getSelectedItem().toString();
	}
	
	private int getStlmntYr() {
		return Integer.parseInt(spinnerStlmnt.getSelectedItem().toString());
	}

	private void setDABValue(String value) {
		txtSumDAB.setText(value);
	}

	@Override
	public void onClick(View v) {
		// Each branch matches the clicked view by id against the fields assigned in initFields.
		if (v.getId() == btnBack.getId()) {
			if (getSumAssured() <= 0) {
				Toast.makeText(getApplicationContext(),
						"Please Enter Correct Details !", Toast.LENGTH_SHORT)
						.show();
			} 
		} else if (v.getId() == img_info.getId()) {
			// Opens PlanInfoDetails with the plan number as a string under "plan".
			Intent i = new Intent(getBaseContext(), PlanInfoDetails.class);
			Bundle bundle = new Bundle();
			bundle.putString("plan", String.valueOf(plan));
			i.putExtras(bundle);
			startActivity(i);
		} else if (v.getId() == btnPreview.getId()) {
			
			// Preview needs a positive sum assured, which validatePremiumAmount derives from the
			// premium.
			if (getSumAssured() <= 0) {
				Toast.makeText(getApplicationContext(),
						"Please Enter Correct Details !", Toast.LENGTH_SHORT)
						.show();
			} else
				getPreview();

		}  else if (v.getId() == dateBtn.getId()) {
			// The framework answers this through onCreateDialog with DATE_DIALOG_ID.
			showDialog(DATE_DIALOG_ID);
		}
	}

	/**
	 * Turns the button text red while pressed and black on release; returning false lets the click
	 * listener still fire.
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
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		
		// Mode change: updates planModel and the year fraction. The parameterless setModeYears
		// runs again only when a term is already selected.
		if (parent.getId() == spinnerMode.getId()) {

			mode = getMode();// mode will be fetched from the spinner
			// selection
			planModel.setMode(mode);
			
			setModeYears(mode);
			
			if (oldMode != mode) {
				if (spinnerTerm.getSelectedItem() != null) {
					setModeYears();
					oldMode = mode;
				}
			}

		} else if (parent.getId() == spinnerTerm.getId()) {
			// Term change: stores the term, resets PPT to "1", and reloads bonus and FAB for the
			// new term.
			term = getTerm();
			
			planModel.setTerm(term);
			
			initPPTSpinner();

			setBonusValue();
			setFABValue();
			
			if (oldTerm != term)
				oldTerm = term;
			
		} else if (parent.getId() == spinnerAge.getId()) {
			
			// Age change: updates the model, toggles DAB, and rebuilds the term list, which in
			// turn fires the term branch.
			planModel.setAge(getAge());
			
			validateAge();
			initTermSpinner();
		}
		else if (parent.getId() == spinnerSumOption.getId()) {
			// Sum option change: zeroes premium, sum assured and DAB, then rebuilds the age
			// spinner (70 or 35 maximum), which cascades into the age and term branches.
			setSumOption(spinnerSumOption.getSelectedItem().toString());
			txtSumPremium.setText("0");
			setSumAssured("0");
			setDABSum("0");
			if(getSumOption().contains("1"))
			{
				addItemsOnAgeSpinner(spinnerAge, 70);
			}
			else
			{
				addItemsOnAgeSpinner(spinnerAge, 35);
			}
		}
		

	}
	

	private String getFundType() {
		return spinnerFundType.getSelectedItem().toString();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		// The sum assured field only records focus; its value is derived when the premium field
		// loses focus.
		if (v.getId() == txtSumAssured.getId()) {
			if (hasFocus) {
				focusedView = txtSumAssured;
			}
		} else if (v.getId() == txtSumDAB.getId()) {
			// Losing focus validates the DAB amount; gaining focus replaces the text with the
			// rounded sum assured, or 0 under 18.
			if (!hasFocus) {
				validateDAB();
			} else if (hasFocus) {
				focusedView = txtSumDAB;
				
				if(getAge() >= 18 )
				{
					enableDisableDAB(true);
					setDABSum(String.valueOf(CustomMath.RoundMe5000(Long.parseLong(getSumAssured()+""))));
				}
				else
				{
					enableDisableDAB(false);
					setDABSum(String.valueOf(0));
				}
			}
		} else if (v.getId() == txtSumPremium.getId()) {
			// Losing focus on the premium runs validatePremiumAmount, which also derives sum
			// assured and DAB.
			if (!hasFocus) {
				validatePremiumAmount();
			} else if (hasFocus) {
				focusedView = txtSumPremium;
			}
		}
	}

	/**
	 * Turns the picked birth date into an age through DateCalc and selects it in the current age
	 * list. An out-of-range age is warned about, but the selection is still attempted.
	 */
	private void getProperAge() {
		String age = dateCalc.getCurrentAge(plan, getDateOfBirth());
		if (Integer.parseInt(age) < minAge || Integer.parseInt(age) > maxAge) {
			Toast.makeText(
					getApplicationContext(),
					"Please select age between " + String.valueOf(minAge) + " to "
							+ String.valueOf(maxAge), Toast.LENGTH_SHORT).show();
		}
		int position = adapterAge.getPosition(age);
		this.spinnerPos = position;
		spinnerAge.setSelection(position);
	}

	private String getDateOfBirth() {
		
		return txtDate.getText().toString();
	}

	/**
	 * Null until getPreview has run once.
	 */
	public ArrayList<BIMData> getPremiumData() {
		return premiumData;
	}

	@Override
	protected void onDestroy() {
		// cancel(false) lets doInBackground finish, but onCancelled runs in place of
		// onPostExecute, and that detaches the activity.
		if (wsTask != null) {
			wsTask.cancel(false);
		}
		if (myPd_ring != null && myPd_ring.isShowing()) {
			myPd_ring.dismiss();
		}
		// Dropping the static reference keeps the dialog from outliving this activity.
		myPd_ring = null;
		super.onDestroy();
	}

	/**
	 * A static nested task that reaches the activity only through attach and detach. attach must
	 * be called before execute, because every callback uses activity.
	 */
	public static class WSTask extends AsyncTask<Void, Integer, Void> {
		private Ulip_849 activity = null;
		private boolean isFinished;
		private String exception = null;
		private Intent intent = null;

		public void attach(Ulip_849 activity) {
			this.activity = activity;
		}

		public void detach() {
			activity = null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Stored in the outer static so that onDestroy can dismiss it. Because it is
			// cancelable, the user can close the dialog while the task keeps running.
			myPd_ring = ProgressDialog.show(activity, "Please wait",
					"Calculation in Process....", true);
			myPd_ring.setCancelable(true);
			myPd_ring.setInverseBackgroundForced(true);
		}

		@Override
		protected Void doInBackground(Void... params) {

			boolean isPlanTakenTogether = false;
			Bundle bundle = new Bundle();

			intent = new Intent(activity, IdeaMixActivity.class);

			exception = calculatePreviewData(activity, intent);

			
			bundle.putStringArrayList("planlist", Ulip_849.myPlanArray);
			bundle.putStringArrayList("planNolist", Ulip_849.myPlanNoArray);
			bundle.putStringArrayList("modePrem",Ulip_849.modePremium);

			
			bundle.putString("medical", Ulip_849.medical_reqired);
			// The flag is always false here and is sent as the string "false".
			bundle.putString("agntCpy", String.valueOf(isPlanTakenTogether));
			intent.putExtra("plansDetails", activity.getTotalPlanDetails());
			 intent.putExtra("bundle", bundle);

			return null;
		}

		/**
		 * On the UI thread, shows the error text through CustomAlert if there is one; otherwise it
		 * opens the prepared screen.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			isFinished = true;
			myPd_ring.dismiss();

			if (exception != null)
				CustomAlert.getAlert(exception, activity);
			else {

				activity.startActivity(intent);
			}

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			detach();
		}

		/**
		 * Set by onPostExecute or setFinished.
		 */
		public boolean isFinished() {
			return isFinished;
		}

	    public void setFinished() {
			this.isFinished=true;
	    }


	}

	/**
	 * Builds one 19-entry string array for each preview-selected record, starting with its 1-based
	 * index; term and PPT are joined as, for example, "15/1". Any exception stops the loop and
	 * returns the rows collected so far.
	 */
	private ArrayList<String[]> getTotalPlanDetails() {

		ArrayList<String[]> planDetailsList = new ArrayList<String[]>();

		try {
			for (int i = 0; i < premiumData.size(); i++) {

				if (premiumData.get(i).isPreviewSelected()) {
					String[] planDetails = { String.valueOf(i + 1),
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
							String.valueOf(premiumData.get(i).getServiceTax()[1]),
							String.valueOf(premiumData.get(i).getChargesDeduction()) };

					planDetailsList.add(planDetails);
				}

			}
		} catch (Exception e) {
		}

		return planDetailsList;
	}
	
	//Dialog to select new date of birth on click of image button
		@Override
		protected Dialog onCreateDialog(int id) {

			// The picker opens at today's date.
			switch (id) {
			case DATE_DIALOG_ID:
				   final Calendar c1 = Calendar.getInstance();
			       int year = c1.get(Calendar.YEAR);
			            int month = c1.get(Calendar.MONTH);
			            int day = c1.get(Calendar.DAY_OF_MONTH);

			            return new DatePickerDialog(this,
			                         datePickerListener,
			                         year,month,day);
			}
			return null;
		}

		// the callback received when the user "sets" the date in the dialog
		private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

			/**
			 * Callback method to get the date selected from DatePicker.
			 * */
			@Override
			public void onDateSet(DatePicker view, int selectedYear,
					int selectedMonth, int selectedDay) {
				// DatePicker months are zero-based, so month < 9 means a displayed month below 10
				// that needs a leading zero. Example: month 2, day 7 writes "07/03/" and the year.
				year = selectedYear;
				month = selectedMonth;
				day = selectedDay;
				String strYear = String.valueOf(year);
				String strMonth = String.valueOf(month + 1);
				String strDay = String.valueOf(day);
				if(month<9)
					strMonth = "0" + strMonth;
				if(day<10)
					strDay = "0" + strDay;
				
				txtDate.setText(strDay + "/" + strMonth + "/" + strYear);

				// Called after the text is set, because getProperAge reads the birth date from
				// txtDate.
				getProperAge();
			}
		};
		
		private void validatePremium() {
			// Works on the yearly premium. Example: 30000 gives 300000 against 31500, so sum
			// assured and DAB become 300000.
			if (getPremiumAmount() > 20000) {
				double tenTimesThePremAmt = 10 * getPremiumAmount();

				if (tenTimesThePremAmt > (1.05 * getPremiumAmount())) {
					setSumAssured(String.valueOf(10 * getPremiumAmount()));
					setDABSum(String.valueOf(10 * getPremiumAmount()));
				} else {
					setSumAssured(String.valueOf(1.05 * getPremiumAmount()));
					setDABSum(String.valueOf(1.05 * getPremiumAmount()));
				}

			} else {
				Toast.makeText(getApplicationContext(),
						"Minimum premium amount is 20000.", Toast.LENGTH_SHORT)
						.show();
				txtSumPremium.post(new Runnable() {
					@Override
					public void run() {
						txtSumPremium.requestFocus();
					}
				});
			}
		}

	/**
	 * One watcher per field; the view it was created with decides which flag an edit clears.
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
		public void afterTextChanged(Editable editable) {

			if (view.getId() == txtSumAssured.getId()) {
				planModel.setSAValidated(false);
				sumAssured = Long.MIN_VALUE;
				isSumInitlized = true;
			} else if (view.getId() == txtSumDAB.getId()) {
				// A DAB text of exactly "0", as written for minors, keeps the current DAB flag.
				if(!(txtSumDAB.getText().toString().equals("0")))
					planModel.setDABValidated(false);
			}  
		}
	}

	/**
	 * Runs on the WSTask worker thread. Returns null on success, or a message for the error alert.
	 */
	private static String calculatePreviewData(Ulip_849 activity,
			Intent intent) {

		String exception = null;

		// getPreview fills premiumData before starting the task; an empty list gets the
		// fill-details message.
		if (!activity.getPremiumData().isEmpty()) {

			Bundle bun = new Bundle();

			// Only the first record's name and age seed the model.
			IdeaMixModel model = new IdeaMixModel(activity.getPremiumData()
					.get(0).getName(), activity.getPremiumData().get(0).getAge());
			String dir = "/data/data/" + activity.getPackageName() + "/databases/";
			
			calculator = new IdeaMixCalculator(activity.getApplicationContext(),
					dir,  activity.getPremiumData(), model);

			int status = calculator.calculateSpecificPlan();
			
			// A positive status means success; the serialized model goes into the "bun" extra.
			if (status > 0) {
				bun.putSerializable("model", model);
				intent.putExtra("bun", bun);
			}else{
				exception = "Please Correct your Values.";
			}
			

		} else {
			exception = "Please Fill Full Details for Plan Presentation!";
		}
		
		return exception;
	}
	
	
	//ADDED FOR PREMIUM MODES WISE

	public void getpremium() {
		yearly_pre = getPremiumByMode("Yearly");
		modePremium.add(String.valueOf(yearly_pre));
		premiumCalculator.resetPremiumCalc();
		
		halfyearly_pre = getPremiumByMode("Half Yearly");
		modePremium.add(String.valueOf(halfyearly_pre));		
		premiumCalculator.resetPremiumCalc();
		
		quarterly_pre = getPremiumByMode("Quarterly");
		modePremium.add(String.valueOf(quarterly_pre));
		premiumCalculator.resetPremiumCalc();
		
		monthly_pre = getPremiumByMode("Monthly");
		modePremium.add(String.valueOf(monthly_pre));
		premiumCalculator.resetPremiumCalc();
		
		sss_pre = getPremiumByMode("Monthly ECS");
		modePremium.add(String.valueOf(sss_pre));
		premiumCalculator.resetPremiumCalc();
		
		
		sss_pre = getPremiumByMode("SSS");
		modePremium.add(String.valueOf(sss_pre));
		premiumCalculator.resetPremiumCalc();

	}

	/**
	 * Leaves planModel on the last mode requested, so after getpremium it is set to "SSS".
	 */
	private int getPremiumByMode(String Mode) {

		planModel.setMode(Mode);
		
		if (oldMode != Mode) {
			setModeYears(Mode);
			oldMode = Mode;
		}
		return premiumCalculator.getTotalPremium();
	}

	/**
	 * Starts a fresh modePremium list and resets the calculator before filling the six entries.
	 */
	private void getModeWisePremium() {

		modePremium = new ArrayList<String>();
		premiumCalculator.resetPremiumCalc();
		getpremium();

	}

	
	/**
	 * Same mapping as the parameterless version, but from a given mode string; matching ignores
	 * case.
	 */
	private void setModeYears(String mode) {

		if (mode.equalsIgnoreCase("Yearly")) {
			years = 1;
			modeFactor=1;
		} else if (mode.equalsIgnoreCase("Half Yearly")) {
			years = 0.5;
			modeFactor=2;
		} else if (mode.equalsIgnoreCase("Quarterly")) {
			years = 0.25;
			modeFactor=4;
		} else if (mode.equalsIgnoreCase("Monthly")) {
			years = 0.08333333333333333;
			modeFactor=12;
		} else if (mode.equalsIgnoreCase("MONTHLY ECS")) {
			years = 0.08333333333333333;
			modeFactor=12;
		} else if (mode.equalsIgnoreCase("SSS")) {
			years = 0.08333333333333333;
			modeFactor=12;
		}
		
		planModel.setModeYears(years);
		

	}
	public String getSumOption() {
		return SumOption;
	}

	public void setSumOption(String sumOption) {
		SumOption = sumOption;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returning false leaves the default editor action handling in place.
		return false;
	}
}
