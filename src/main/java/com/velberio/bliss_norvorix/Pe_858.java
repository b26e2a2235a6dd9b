/*
 * Collects the inputs for a single-premium annuity plan (age, date of birth, annuity option and
 * basis, deferment term, joint-life age, purchase price) and works out yearly, half-yearly,
 * quarterly and monthly annuity amounts from rates read through DBAdapter. Spinner and focus
 * listeners keep PlanModel and PlanValidator in step with the form. Each button run calls
 * calculation850 to fill the shared rate and amount fields, then validateAnnuity, then packs a
 * BIMData. The back button returns that BIMData as a result. The preview button hands it to
 * WSTask, which builds the plan presentation off the UI thread and starts IdeaMixActivity.
 */
package com.velberio.bliss_norvorix;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import fenbetec.PlanModel;
import fenbetec.PlanValidator;
import fenbetec.PremiumCalculator;

import util.CustomAlert;
import util.DBAdapter;
import util.DateCalc;
import util.Utilities;

/**
 * Serves as its own listener for focus, spinner selection, touch, click and editor actions, so
 * each callback branches on the id of the view that fired it.
 */
public class Pe_858 extends Activity implements View.OnFocusChangeListener,
		AdapterView.OnItemSelectedListener, View.OnTouchListener, View.OnClickListener,
		TextView.OnEditorActionListener {

	private int plan;
	private String dbPath;
	private PlanModel planModel;
	private PlanValidator validator;
	private DefaultValues defVal;
	private PremiumCalculator premiumCalculator;
	private ImageView img_info;
	private Bundle bundle;

	private Spinner spinnerAge;
	private Spinner spinnerAnnuityOption;
	private Spinner spinnerAnnuityMode;
	private Spinner spinnerJointAge;
	private Spinner spinnerDefTerm;
	private Spinner annBasedOnSpinner;
	private Spinner spinnerPensionOption;
	private EditText txtDate, etTax;
	private LinearLayout linLayoutDefTerm, linLayoutJointAge, linLayoutTax;
	TextView plan_tv;
	private ImageButton dateBtn;
	private EditText txtPreBudget;
	private Button btnBack;
	private Button btnPreview;
	/**
	 * Set by validateAnnuity; false only when all four mode amounts fall below their minimums.
	 */
	private Boolean isAnnuityValid = true;

	/**
	 * Backing list for the age spinner; initArraysDefTerm and initArraysJointAge also overwrite
	 * this field with their own lists.
	 */
	private String[] arrAge;

	/**
	 * Written by calculation850 and read by initBundle, so initBundle only sees values from the
	 * most recent calculation.
	 */
	private String defTerm = "";
	private String jointLifeAge = "";

	/**
	 * Age bounds also used to check the date of birth on button clicks; the age and joint-age list
	 * builders overwrite them with their own maximum.
	 */
	private int minAge;
	private int maxAge;
	private int spinnerPos;
	private int day;
	private int month;
	private int year;
	/**
	 * Purchase price last accepted by the validator; -1 means none, so the next validatePreBudget
	 * always runs the check.
	 */
	private long oldSumAssured = -1;
	/**
	 * Cached purchase price; Long.MIN_VALUE means "not parsed yet", and the text watcher resets it
	 * to that on every edit.
	 */
	private long PreBudget = Long.MIN_VALUE;
	static final int DATE_DIALOG_ID = 0;
	private Context context;
	private DBAdapter myAdapter;
	private DateCalc dateCalc;
	/**
	 * Shared with WSTask and filled by the four pension methods in order: yearly, half-yearly,
	 * quarterly, then the monthly amount three times.
	 */
	private static ArrayList<String> modePremium;
	
	/**
	 * Per-mode annuity amounts from the last calculation; validateAnnuity may replace them with 0
	 * when below the minimum for that mode.
	 */
	private Double yrlyPremium = 0D,
			halfYrlyPremium = 0D,
			quaterlyPermium = 0D,
			monthlyPremium = 0D;
	/**
	 * Per-mode rate factors from the last getPenRates_850 lookup, used by the matching pension
	 * method.
	 */
	private Double yrate = 0.0D,
			hrate = 0.0D,
			qrate = 0D,
			mrate = 0.0D;
	/**
	 * Last rate returned by getPensionRates; a failed lookup leaves it unchanged, so the previous
	 * value is returned again.
	 */
	private double factor = Double.MIN_VALUE;

	private ArrayAdapter<String> adapterAge;
	private ArrayList<BIMData> premiumData;
	private static IdeaMixCalculator calculator;
	protected boolean isSumInitlized;

	/**
	 * Set only when the purchase price field gains focus; goBack and getPreview clear its focus so
	 * any pending blur validation runs first.
	 */
	private View focusedView;
	/**
	 * Single-entry plan name and number lists passed to the preview screen by WSTask.
	 */
	private static ArrayList<String> myPlanArray;
	private static ArrayList<String> myPlanNoArray;
	private static ProgressDialog myPd_ring;

	/**
	 * Builds the plan model, default values, validator and premium calculator in that order
	 * because each constructor takes the ones before it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_850);

		plan = 858;

		plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
		String s = plan + " (Jeevan Shanti)";
		plan_tv.setText(s);
		
		bundle = getIntent().getBundleExtra("bundle");
		
		myPlanArray = new ArrayList<>();
		myPlanNoArray = new ArrayList<>();
		
		myPlanArray.add("858 (Jeevan Shanti)");
		myPlanNoArray.add("858");

		// Database folder under the app's private data directory, shared by PlanModel,
		// ValuesPlan_14 and the rate lookups.
		dbPath = "/data/data/" + this.getPackageName() + "/databases/";
		planModel = new PlanModel("PENRATE_858", "CRITICAL", "TR",
				"CRITICAL_PWB", "SLRIDERMAS", "PLANS", "REBATE", dbPath, plan);
		defVal = new ValuesPlan_14(getApplicationContext(), dbPath, planModel);
		validator = new PlanValidator(getApplicationContext(), planModel,
				defVal);
		premiumCalculator = new PremiumCalculator(getApplicationContext(),
				defVal, planModel, validator);
		dateCalc = new DateCalc();

		// Any failure while setting up arrays, views or listeners is printed and the activity
		// still opens; enableDisableButton then runs against whatever views were found.
		try {
			initArrays();
			initFields();
			addListeners();
		} catch (Exception e) {
			e.printStackTrace();
		}
		enableDisableButton(bundle);
	}

	/**
	 * Fills the age list from the default minimum to maximum inclusive; with a minimum of 30 and a
	 * maximum of 85 it holds 56 entries, "30" to "85".
	 */
	private void initArrays() {
		minAge = defVal.getAgeMin();
		maxAge = defVal.getAgeMax();
		arrAge = new String[maxAge - minAge + 1];
		for (int i = minAge, j = 0; i <= maxAge; i++, j++) {
			arrAge[j] = String.valueOf(i);
		}
	}

	private void initFields() {
		img_info = (ImageView) findViewById(R.id.info_imageView);

		spinnerAge = (Spinner) findViewById(R.id.age_spinner);
		spinnerAnnuityOption = (Spinner) findViewById(R.id.ann_opt_spinner);
		spinnerAnnuityMode = (Spinner) findViewById(R.id.ann_mod_spinner);

		linLayoutDefTerm = (LinearLayout) findViewById(R.id.def_term_ll);
		linLayoutJointAge = (LinearLayout) findViewById(R.id.join_life_age_ll);

		spinnerJointAge = (Spinner) findViewById(R.id.join_life_age_spinner);
		spinnerDefTerm = (Spinner) findViewById(R.id.def_term_spinner);

		annBasedOnSpinner = (Spinner) findViewById(R.id.ann_based_on_spinner);
		spinnerPensionOption = (Spinner) findViewById(R.id.pensionOption_spinner);
		// The age spinner is bound here to the list from initArrays; choosing an annuity option
		// later swaps in a list with a different maximum age.
		adapterAge = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrAge);
		adapterAge
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerAge.setAdapter(adapterAge);

		txtPreBudget = (EditText) findViewById(R.id.pre_bud_etxt);
		linLayoutTax = (LinearLayout) findViewById(R.id.tax_ll);
		etTax = (EditText) findViewById(R.id.tax_edit_text);
		// The tax field starts at 30. getTax reads empty or non-numeric text as 0.
		etTax.setText(String.valueOf(30));
		txtDate = (EditText) findViewById(R.id.dob_eTxt);
		dateBtn = (ImageButton) findViewById(R.id.datePic);
		btnBack = (Button) findViewById(R.id.button1);
		btnPreview = (Button) findViewById(R.id.preview_btn);
	}

	/**
	 * Listeners are attached after all views are found, because every callback compares ids
	 * against these fields.
	 */
	private void addListeners() {
		txtPreBudget.addTextChangedListener(new MyTextWatcher(txtPreBudget));
		spinnerAge.setOnItemSelectedListener(this);
		spinnerAnnuityOption.setOnItemSelectedListener(this);
		spinnerAnnuityMode.setOnItemSelectedListener(this);
		annBasedOnSpinner.setOnItemSelectedListener(this);
		spinnerDefTerm.setOnItemSelectedListener(this);
		spinnerJointAge.setOnItemSelectedListener(this);
		img_info.setOnClickListener(this);

		txtPreBudget.setOnFocusChangeListener(this);
		txtDate.setOnFocusChangeListener(this);

		dateBtn.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnPreview.setOnClickListener(this);

		btnBack.setOnTouchListener(this);
		btnPreview.setOnTouchListener(this);
	}

	/**
	 * Recalculates the annuities, checks every validation flag and the annuity minimums, then
	 * returns the filled BIMData under "bundle" and finishes; a zero purchase price only shows a
	 * toast.
	 */
	private void goBack() {
		focusedView.clearFocus();
		Intent resultIntent = new Intent();
		Bundle resultBundle = new Bundle();
		BIMData data = new BIMData();
		// Must run before initBundle, because it sets defTerm and jointLifeAge, which initBundle
		// reads.
		calculation850(getPreBudget());
		validateAnnuity();
		if (planModel.isSAValidated()
				&& planModel.isDABValidated()
				&& planModel.isTRValidated()
				&& planModel.isCIRValidated()
				&& isAnnuityValid) {
			if(getPreBudget()!=0){
				initBundle(data);
				resultBundle.putSerializable("bim", data);
				resultIntent.putExtra("bundle", resultBundle);
				// The BIMData is returned with RESULT_CANCELED as the result code; the caller
				// reads it from the "bundle" extra.
				this.setResult(RESULT_CANCELED, resultIntent);
				this.finish();
			}
			else
				Toast.makeText(getApplicationContext(), "Sum Assured Value Should Not be Zero.",
						Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Same checks as goBack, but on success it stores the BIMData as the only entry of premiumData
	 * and starts WSTask to build the preview.
	 */
	private void getPreview() {
		focusedView.clearFocus();
		Intent intent = new Intent();
		Bundle resultBundle = new Bundle();
		BIMData data = new BIMData();
		// Starts a new mode-amount list before calculating, so the preview receives only this
		// run's amounts.
		getModeWisePremium();
		validateAnnuity();
		
		if (planModel.isSAValidated()
				&& planModel.isDABValidated()
				&& planModel.isTRValidated()
				&& planModel.isCIRValidated() 
				 && isAnnuityValid) {
			
			if(getPreBudget()!=0){
				initBundle(data);
				// Sets a tax limit held statically on BIMData before the preview calculation reads
				// it.
				BIMData.setTaxLimit(45000);
				premiumData = new ArrayList<BIMData>();
				premiumData.add(data);
				WSTask task = new WSTask();
				// attach must come before execute, because onPreExecute and doInBackground use the
				// attached activity.
				task.attach(this);
				task.execute();
			}
			else
				Toast.makeText(getApplicationContext(), "Sum Assured Value Should Not be Zero.",
						Toast.LENGTH_SHORT).show();
		}
	}

	private void getModeWisePremium() {
		modePremium = new ArrayList<String>();
		calculation850(getPreBudget());
	}

	/**
	 * Copies the form and the last calculation results into a BIMData; the term and the deferred
	 * term both come from defTerm, and an empty defTerm or joint age becomes 0.
	 */
	private void initBundle(BIMData data) {
		data.setStrDate(getDate());
		data.setName(getName());
		data.setAnnuity_mode(getAnnuityMode());
		data.setAnnuity_option(getAnnuityOption());
		data.setTerm(getDefTerm().isEmpty()?0:Integer.parseInt(getDefTerm()));
		data.setDeferredTerm(getDefTerm().isEmpty()?0:Integer.parseInt(getDefTerm()));
		data.setJointLifeAge(!getJointLifeAge().isEmpty()?Integer.parseInt(getJointLifeAge()):0);
		data.setAnnuity_option_based_on(getAnnuityBasedOnOption());
		// Parses the raw field text as an int instead of the cached long; getPreBudget has already
		// passed the same text by this point.
		data.setSumAssured(Integer.parseInt(txtPreBudget.getText().toString()));
		data.setTotalPremium(getPremium());
		BIMData.setTax(getTax());
		data.setYieldOption(getYieldOption());
		data.setServiceTax(defVal.getServiceTax());
		data.setAge(getAge());
		data.setPlan(getPlan());
		data.setMode("Single");
		data.setBasicPremium(getPremium());
	}
	
	private String getYieldOption() {
		Spinner sp = (Spinner) findViewById(R.id.yield_spinner);
		return sp.getSelectedItem().toString();
	}

	/**
	 * Today's date as day/month/year with no zero padding; Calendar months start at 0, hence the
	 * +1.
	 */
	public String getDate() {
		Calendar c = GregorianCalendar.getInstance();
		String date = c.get(GregorianCalendar.DAY_OF_MONTH) + "/"
				+ (c.get(GregorianCalendar.MONTH) + 1) + "/"
				+ c.get(GregorianCalendar.YEAR);
		return date;
	}

	/**
	 * Adds the first service-tax entry as a fraction of the purchase price and truncates; for
	 * 1000000 with a factor of 0.018 it gives 1018000.
	 */
	private int getPremium() {
		double premium = getPreBudget();
		premium += (premium * defVal.getServiceTax()[0]);
		return (int)premium;
	}

	/**
	 * Skips validation when the amount matches the last accepted one; on failure, focus returns to
	 * the field through a posted Runnable so it happens after the current focus change ends.
	 */
	private void validatePreBudget() {
		long sum = getPreBudget();
		if (oldSumAssured != sum) {
			validator.validateSumAssured(sum);
			if (!planModel.isSAValidated()) {
				txtPreBudget.post(new Runnable() {
					@Override
					public void run() {
						txtPreBudget.requestFocus();
					}
				});
			} else
				oldSumAssured = sum;
		}
	}

	private void validateAge() {
		validator.validateAge(getAge());
	}

	public int getPlan() {
		return plan;
	}

	public String getAnnuityOption() {
		return spinnerAnnuityOption.getSelectedItem().toString();
	}

	public String getAnnuityMode() {
		return spinnerAnnuityMode.getSelectedItem().toString();
	}

	public String getAnnuityBasedOnOption() {
		return annBasedOnSpinner.getSelectedItem().toString();
	}

	/**
	 * These spinner readers throw if the selected item is not a number; the lists built in this
	 * class hold only digit strings.
	 */
	public int getJointAge() {
		return Integer
				.parseInt(spinnerJointAge.getSelectedItem().toString());
	}

	public int getDeferredTerm() {
		return Integer.parseInt(spinnerDefTerm.getSelectedItem().toString());
	}

	public int getAge() {
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}

	private String getName() {
		EditText name = (EditText) findViewById(R.id.name_etxt);

		if (name.getText() != null)
			return name.getText().toString();
		return "";

	}

	/**
	 * Reads the activity's bundle field, not the parameter; the "PLAN_SPECIFIC" flag hides the
	 * back button and shows preview and tax instead.
	 */
	private void enableDisableButton(Bundle bundle) {
		if (this.bundle.getBoolean("PLAN_SPECIFIC")) {
			btnBack.setVisibility(View.GONE);
			btnPreview.setVisibility(View.VISIBLE);
			linLayoutTax.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Empty or non-numeric tax text yields 0.
	 */
	public int getTax() {
		try {
			return Integer.parseInt(etTax.getText().toString());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Parses the field once and reuses the value until the text watcher clears the cache;
	 * non-numeric or empty text caches 0.
	 */
	private long getPreBudget() {
		if (PreBudget == Long.MIN_VALUE)
			try {
				PreBudget = Long.parseLong(txtPreBudget.getText().toString());
			} catch (Exception e) {
				PreBudget = 0;
			}
		return PreBudget;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_plan_details, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.plan_details) {
			Intent i = new Intent(getBaseContext(), PlanDetailActivity.class);
			Bundle b = new Bundle();
			b.putString("plan", String.valueOf(plan));
			i.putExtras(b);
			startActivity(i);
		} else if (id == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Both buttons first check the date of birth against minAge and maxAge, then need a positive
	 * purchase price before calculating.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == btnBack.getId()) {
			if (Utilities.isDateValidate(plan, getDateOfBirth(), minAge,
					maxAge)) {
				if (getPreBudget() > 0)
					goBack();
				else
					Toast.makeText(getApplicationContext(),
							"Please Enter Correct Details !",
							Toast.LENGTH_SHORT).show();
			} else
				Toast.makeText(
						getApplicationContext(),
						"Please select age between " + String.valueOf(minAge)
								+ " to " + String.valueOf(maxAge),
						Toast.LENGTH_SHORT).show();
		} else if (v.getId() == img_info.getId()) {
			Intent i = new Intent(getBaseContext(), PlanInfoDetails.class);
			Bundle b = new Bundle();
			b.putString("plan", String.valueOf(plan));
			i.putExtras(b);
			startActivity(i);
		} else if (v.getId() == btnPreview.getId()) {
			if (Utilities.isDateValidate(plan, getDateOfBirth(), minAge,
					maxAge)) {
				if (getPreBudget() > 0)
					getPreview();
				else
					Toast.makeText(getApplicationContext(),
							"Please Enter Correct Details !",
							Toast.LENGTH_SHORT).show();
			} else
				Toast.makeText(
						getApplicationContext(),
						"Please select age between " + String.valueOf(minAge)
								+ " to " + String.valueOf(maxAge),
						Toast.LENGTH_SHORT).show();
		} else if(v.getId() == dateBtn.getId())
				showDialog(DATE_DIALOG_ID);
	}

	/**
	 * Turns button text red while pressed and black on release; returning false lets the click
	 * still reach onClick.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == btnBack.getId())
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				btnBack.setTextColor(Color.RED);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				btnBack.setTextColor(Color.BLACK);
			}

		if (v.getId() == btnPreview.getId())
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				btnPreview.setTextColor(Color.RED);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				btnPreview.setTextColor(Color.BLACK);
			}
		return false;
	}

	/**
	 * Zeroes each mode amount below its minimum (12000, 6000, 3000, 1000) and marks the annuity
	 * invalid only when all four are zero. For example, yearly 10000 and half-yearly 6500 become 0
	 * and 6500; the result stays valid, with a toast about the yearly minimum.
	 */
	private void validateAnnuity() {

		isAnnuityValid = true;
		if (yrlyPremium < 12000)
			yrlyPremium = 0D;
		if (halfYrlyPremium < 6000)
			halfYrlyPremium = 0D;
		if (quaterlyPermium < 3000)
			quaterlyPermium = 0D;
		if (monthlyPremium < 1000)
			monthlyPremium = 0D;
		if (	   yrlyPremium.doubleValue	() == 0.0D
				&& halfYrlyPremium.doubleValue	() == 0.0D
				&& quaterlyPermium.doubleValue	() == 0.0D 
				&& monthlyPremium .doubleValue	() == 0.0D) {
			isAnnuityValid = false;
			Toast.makeText(
					getApplicationContext(),
					"Minimum annuity should be\n12000 yearly, 6000 half-yearly, 3000 quarterly & 1000 monthly.\n\nSo please increase purchase price to get annuity on each mode.",
					Toast.LENGTH_LONG).show();
		} else if (yrlyPremium.doubleValue()  == 0.0D) {
			Toast.makeText(
					getApplicationContext(),
					"Minimum annuity should be 12000 yearly.\nPlease increase purchase price.",
					Toast.LENGTH_LONG).show();
		} else if (halfYrlyPremium.doubleValue() == 0.0D) {
			Toast.makeText(
					getApplicationContext(),
					"Minimum annuity should be 6000 half-yearly.\nPlease increase purchase price.",
					Toast.LENGTH_LONG).show();
		} else if (quaterlyPermium.doubleValue() == 0.0D) {
			Toast.makeText(
					getApplicationContext(),
					"Minimum annuity should be 3000 quarterly.\nPlease increase purchase price.",
					Toast.LENGTH_LONG).show();
		} else if (monthlyPremium.doubleValue() == 0.0D)
			Toast.makeText(
					getApplicationContext(),
					"Minimum annuity should be 1000 monthly.\nPlease increase purchase price.",
					Toast.LENGTH_LONG).show();
	}

	/**
	 * Keeps the model and dependent spinners in step with each selection. Setting a new adapter on
	 * a spinner fires this again for that spinner, so age and term updates cascade.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		if (parent.getId() == spinnerAge.getId()) {
			planModel.setAge(getAge());
			validateAge();
			// In deferred mode the term list depends on age, so it is rebuilt whenever the age
			// changes.
			if (getAnnuityOption().contains("Deferred Annuity"))
				initArraysDefTerm();
		} else if (parent.getId() == annBasedOnSpinner.getId()) {
			if (getAnnuityBasedOnOption().contains("H - Joint Life")
					|| getAnnuityBasedOnOption().contains("I - Joint Life")
					|| getAnnuityBasedOnOption().contains("J - Joint Life")) {
				linLayoutDefTerm.setVisibility(View.GONE);
				linLayoutJointAge.setVisibility(View.VISIBLE);
				initArraysJointAge(85);
			} else if (getAnnuityBasedOnOption().contains(
					"B - Deferred Annuity For Joint Life")) {
				linLayoutJointAge.setVisibility(View.VISIBLE);
				initArraysJointAge(79);
			} else
				linLayoutJointAge.setVisibility(View.GONE);
		} else if (parent.getId() == spinnerAnnuityOption.getId()) {
			// Immediate annuity allows ages up to 85 and the option list from
			// annuity_option_850_a; deferred allows up to 79, uses annuity_option_850_b and shows
			// the term list.
			if (getAnnuityOption().contains("Immediate Annuity")) {
				linLayoutDefTerm.setVisibility(View.GONE);
				linLayoutJointAge.setVisibility(View.GONE);
				initArraysAge(85);
				addAnnuityBasedOptionIntoSpinner(getResources().getStringArray(
						R.array.annuity_option_850_a));
			} else if (getAnnuityOption().contains("Deferred Annuity")) {
				linLayoutDefTerm.setVisibility(View.VISIBLE);
				linLayoutJointAge.setVisibility(View.GONE);
				initArraysAge(79);
				addAnnuityBasedOptionIntoSpinner(getResources().getStringArray(
						R.array.annuity_option_850_b));
				initArraysDefTerm();
			}
		} else if (parent.getId() == spinnerJointAge.getId()) {
			planModel.setPartner_age(getJointAge());
		} else if (parent.getId() == spinnerDefTerm.getId()) {
			planModel.setTerm(getDeferredTerm());
		}
	}

	/**
	 * Rebuilds the age list with the given maximum and keeps the model age inside it; switching to
	 * a maximum of 79 while age is 82 sets the model age and the spinner to 79.
	 */
	private void initArraysAge(int maxValue) {
		minAge = defVal.getAgeMin();
		maxAge = maxValue;
		arrAge = new String[maxAge - minAge + 1];
		for (int i = minAge, j = 0; i <= maxAge; i++, j++) {
			arrAge[j] = String.valueOf(i);
		}

		adapterAge = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrAge);
		adapterAge
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerAge.setAdapter(adapterAge);
		if (planModel.getAge() > maxAge) {
			planModel.setAge(maxAge);
			spinnerAge.setSelection(adapterAge.getPosition(String
					.valueOf(maxAge)));
		} else
			spinnerAge.setSelection(adapterAge.getPosition(String
					.valueOf(planModel.getAge())));
	}

	private void initArraysJointAge(int maxValue) {
		minAge = defVal.getAgeMin();
		maxAge = maxValue;
		arrAge = new String[maxAge - minAge + 1];
		for (int i = minAge, j = 0; i <= maxAge; i++, j++) {
			arrAge[j] = String.valueOf(i);
		}

		ArrayAdapter<String> myAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrAge);
		myAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerJointAge.setAdapter(myAdapter);
	}

	/**
	 * Deferment terms run from 1 to 12, cut to 80 minus age above 60; age 75 gives 1 to 5, age 61
	 * stays at 12. Deferred mode caps age at 79, which keeps at least one term.
	 */
	private void initArraysDefTerm() {
		int maxValue = 12;
		int minValue = 1;
		if (planModel.getAge() > 60) {
			maxValue = Math.min((80 - planModel.getAge()), 12);
		}
		arrAge = new String[maxValue - minValue + 1];
		for (int i = minValue, j = 0; i <= maxValue; i++, j++) {
			arrAge[j] = String.valueOf(i);
		}

		ArrayAdapter<String> myAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrAge);
		myAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerDefTerm.setAdapter(myAdapter);
	}

	private void addAnnuityBasedOptionIntoSpinner(String[] data) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, data);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		annBasedOnSpinner.setAdapter(adapter);
	}

	/**
	 * Maps an option label to its letter by the first substring match, so the order matters: the
	 * general "G - Immediate Annuity" test comes after the longer A–F labels. Anything unmatched
	 * maps to "A".
	 */
	public String getOptionValue(String option) {
		if (option.contains(("A - Immediate Annuity for life.")))
			return "A";
		else if (option
				.contains(("B - Immediate Annuity with guaranteed period of 5 years and life thereafter.")))
			return "B";
		else if (option
				.contains(("C - Immediate Annuity with guaranteed period of 10 years and life thereafter.")))
			return "C";
		else if (option
				.contains(("D - Immediate Annuity with guaranteed period of 15 years and life thereafter.")))
			return "D";
		else if (option
				.contains(("E - Immediate Annuity with guaranteed period of 20 years and life thereafter.")))
			return "E";
		else if (option
				.contains(("F - Immediate Annuity for life with return of Purchase Price.")))
			return "F";
		else if (option.contains(("G - Immediate Annuity")))
			return "G";
		else if (option.contains(("H - Joint Life Immediate Annuity")))
			return "H";
		else if (option.contains(("I - Joint Life Immediate")))
			return "I";
		else if (option.contains(("J - Joint Life Immediate")))
			return "J";
		return "A";
	}

	/**
	 * Validates the purchase price when it loses focus, but only once the age has passed
	 * validation; gaining focus records the field for goBack and getPreview.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v.getId() == txtPreBudget.getId()) {
			if (!hasFocus && planModel.isAgeValidated()) {
				validatePreBudget();
			} else if (hasFocus) {
				focusedView = txtPreBudget;
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	public ArrayList<BIMData> getPremiumData() {
		return premiumData;
	}

	/**
	 * Any edit invalidates the cached purchase price and its validation, so the next read parses
	 * again and the next blur checks again.
	 */
	class MyTextWatcher implements TextWatcher {
		private View view;

		public MyTextWatcher(View view) {
			this.view = view;
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (view.getId() == txtPreBudget.getId()) {
				planModel.setSAValidated(false);
				PreBudget = Long.MIN_VALUE;
				oldSumAssured = -1;
				isSumInitlized = true;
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
	 * Runs the plan calculation on the first premiumData entry only; returns null after storing
	 * the model under "bun" on success, or a message to show when the list is empty or the result
	 * is not positive.
	 */
	private static String calculatePreviewData(Pe_858 activity, Intent intent) {
		if (!activity.getPremiumData().isEmpty()) {
			Bundle resultBundle = new Bundle();
			IdeaMixModel model = new IdeaMixModel(activity.getPremiumData()
					.get(0).getName(), activity.getPremiumData().get(0)
					.getAge());
			String path = "/data/data/" + activity.getPackageName()
					+ "/databases/";
			calculator = new IdeaMixCalculator(activity.getApplicationContext(),
					path, activity.getPremiumData(), model);
			if (calculator.calculateSpecificPlan() > 0) {
				resultBundle.putSerializable("model", model);
				intent.putExtra("bun", resultBundle);
				return null;
			}
			else
				return "Please Correct your Values.";
		}
		return "Please Fill Full Details for Plan Presentation!";
	}
	
	/**
	 * Static so it holds no implicit reference to the activity; the activity comes in through
	 * attach, and detach clears it.
	 */
	public static class WSTask extends AsyncTask<Void, Integer, Void> {
		private Pe_858 activity = null;
		private boolean isFinished;
		private String exception = null;
		private Intent intent=null;

		public WSTask() {
			super();
		}

		public void attach(Pe_858 activity) {
			this.activity = activity;
		}

		public void detach() {
			this.activity = null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog is kept in a static field so onPostExecute can dismiss it.
			myPd_ring = ProgressDialog.show(activity, "Please wait",
					"Calculation in Process....", true);
			myPd_ring.setCancelable(true);
			myPd_ring.setInverseBackgroundForced(true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			intent = new Intent(activity, IdeaMixActivity.class);
			exception = calculatePreviewData(activity, intent);
			Bundle resultBundle = new Bundle();
			resultBundle.putStringArrayList("planlist", myPlanArray);
			resultBundle.putStringArrayList("planNolist", myPlanNoArray);
			resultBundle.putStringArrayList("modePrem", modePremium);
			resultBundle.putString("agntCpy", "true");

			intent.putExtra("plansDetails", activity.getTotalPlanDetails());
			intent.putExtra("planInfo", (Serializable) activity.getPremiumData()
					.get(0));
			intent.putExtra("bundle", resultBundle);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			isFinished = true;
			myPd_ring.dismiss();
			// Shows the message from calculatePreviewData when there is one; otherwise opens the
			// preview screen.
			if (exception != null) {
				CustomAlert.getAlert(exception, activity);
			} else {
				activity.startActivity(intent);
			}
		}

		public boolean isFinished() {
			return isFinished;
		}
		
		public void setFinished(){
			isFinished = true;
		}
	}

	/**
	 * Builds one 18-field row per BIMData marked for preview; the first field is its 1-based
	 * position in the list and the fifth joins term and premium-paying term as "term/ppt". Any
	 * exception stops the loop and returns the rows built so far.
	 */
	private ArrayList<String[]> getTotalPlanDetails() {
		ArrayList<String[]> plans = new ArrayList<String[]>();
		try {
			for (int i = 0; i < premiumData.size(); i++) {
				if (!premiumData.get(i).isPreviewSelected())
					continue;
				String[] data = new String[18];
				data[0] = String.valueOf(i + 1);
				data[1] = String.valueOf(premiumData.get(i).getStrDate());
				data[2] = String.valueOf(premiumData.get(i).getAge());
				data[3] = String.valueOf(premiumData.get(i).getPlan());
				data[4] = String.valueOf(premiumData.get(i).getTerm()) + "/"
						+ String.valueOf(premiumData.get(i).getPpt());
				data[5] = String.valueOf(premiumData.get(i).getMode());
				data[6] = String.valueOf(premiumData.get(i).getSumAssured());
				data[7] = String.valueOf(premiumData.get(i).getBasicPremium());
				data[8] = String.valueOf(premiumData.get(i).getRiderPremium());
				data[9] = String.valueOf(premiumData.get(i).getTotalPremium());
				data[10] = String.valueOf(premiumData.get(i).getSumDAB());
				data[11] = String.valueOf(premiumData.get(i).getSumTR());
				data[12] = String.valueOf(premiumData.get(i).getSecondPremium());
				data[13] = String.valueOf(premiumData.get(i).getJointLifeAge());
				data[14] = String.valueOf(premiumData.get(i).isPwbTaken());
				data[15] = String.valueOf(premiumData.get(i).getSumCIR());
				data[16] = String.valueOf(premiumData.get(i).getYieldOption());
				data[17] = String.valueOf(premiumData.get(i).getServiceTax()[1]);
				plans.add(data);
			}
		} catch (Exception e) {
		}
		return plans;
	}
	
	private String getDateOfBirth() {
		return txtDate.getText().toString();
	}
	
	/**
	 * The date picker opens at today's date.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID: {
			Calendar cal = Calendar.getInstance();
			int y, m, d;
			y = cal.get(Calendar.YEAR);
			m = cal.get(Calendar.MONTH);
			d = cal.get(Calendar.DAY_OF_MONTH);
			return new DatePickerDialog(this, datePickerListener, y, m, d);
		}
		}
		return null;
	}
	
	/**
	 * Works out the age from the typed date of birth and selects it in the age spinner;
	 * out-of-range ages get a warning, but the selection still runs with the position getPosition
	 * returns.
	 */
	private void getProperAge() {
		String userAge = dateCalc.getCurrentAge(plan, getDateOfBirth());
		if (Integer.parseInt(userAge) < minAge|| Integer.parseInt(userAge) > maxAge) {
			Toast.makeText(getApplicationContext(),
					"Please select age between " + String.valueOf(minAge)
							+ " to " + String.valueOf(maxAge),
					Toast.LENGTH_SHORT).show();
		}
		spinnerPos = adapterAge.getPosition(userAge);
		spinnerAge.setSelection(spinnerPos);

	}
	
	/**
	 * Writes the picked date as dd/MM/yyyy, padding day and month to two digits; month is 0-based,
	 * so month index 2 becomes "03" and day 5 becomes "05".
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;
			String strYear = String.valueOf(year);
			String strMonth = String.valueOf(month + 1);
			String strDay = String.valueOf(day);
			if (month < 9) {
				strMonth = "0" + strMonth;
			}

			if (day < 10) {
				strDay = "0" + strDay;
			}
			// set selected date into textview
			txtDate.setText(strDay + "/" + strMonth + "/" + strYear);
			getProperAge();
		}
	};
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}
	
	/**
	 * Chooses the rate lookup arguments from the annuity option and basis, fills the four rates,
	 * records defTerm and jointLifeAge for initBundle, then computes all four mode amounts from
	 * the purchase price.
	 */
	public void calculation850(double vPremium) {
		if (getAnnuityOption().contains("Immediate")) {
			if (getAnnuityBasedOnOption().contains("H - Joint Life")
					|| getAnnuityBasedOnOption().contains("I - Joint Life")
					|| getAnnuityBasedOnOption().contains("J - Joint Life")) {
				// Joint-life immediate options pass the option letter with the partner's age;
				// other immediate options pass no term and no joint age.
				getPenRates_850(
						String.valueOf(getAge()),
						getOptionValue(getAnnuityBasedOnOption()), "I", "",
						String.valueOf(getJointAge()));
				setDefTerm("");
				setJointLifeAge(String.valueOf(getJointAge()));
			} else {
				getPenRates_850(String.valueOf(getAge()),
						getOptionValue(getAnnuityBasedOnOption()), "I", "", "");
				setDefTerm("");
				setJointLifeAge("");
			}
		} else if (getAnnuityOption().contains("Deferred")) {
			// Deferred lookups pass "S" or "J" instead of an option letter, with the chosen term;
			// the joint age is passed only for the joint basis.
			if (getAnnuityBasedOnOption().contains("Single Life")) {
				getPenRates_850(String.valueOf(getAge()), "S", "D",
						String.valueOf(getDeferredTerm()), "");
				setDefTerm(String.valueOf(getDeferredTerm()));
				setJointLifeAge("");
			} else {
				getPenRates_850(String.valueOf(getAge()), "J", "D",
						String.valueOf(getDeferredTerm()),
						String.valueOf(getJointAge()));
				setDefTerm(String.valueOf(getDeferredTerm()));
				setJointLifeAge(String.valueOf(getJointAge()));
			}
		}
		ypension(vPremium);
		hpension(vPremium);
		qpension(vPremium);
		mpension(vPremium);
	}

	/**
	 * Below 500000 the yearly amount is the rate per thousand of the price, rounded. From 500000
	 * up, a band bonus per thousand is added: 1.5, 2.1, 2.45, 2.6, then 2.7 from 10000000. With a
	 * rate of 70 and a price of 600000: 42000 plus 900 gives 42900.
	 */
	public void ypension(double premium) {
		try {
			if (premium >= 500000 && premium <= 999999) {
				yrlyPremium = (double) (Math.round(yrate * premium / 1000) + Math
						.round(premium / 1000 * 1.5));
			} else if (premium >= 1000000 && premium <= 2499999) {
				yrlyPremium = (double) (Math.round(yrate * premium / 1000) + Math
						.round(premium / 1000 * 2.1));
			} else if (premium >= 2500000 && premium <= 4999999) {
				yrlyPremium = (double) (Math.round(yrate * premium / 1000) + Math
						.round(premium / 1000 * 2.45));
			} else if (premium >= 5000000 && premium <= 9999999) {
				yrlyPremium = (double) (Math.round(yrate * premium / 1000) + Math
						.round(premium / 1000 * 2.6));
			} else if (premium >= 10000000) {
				yrlyPremium = (double) (Math.round(yrate * premium / 1000) + Math
						.round(premium / 1000 * 2.7));
			} else {
				yrlyPremium = (double) (Math.round((premium * yrate / 1000)));
			}
			// A failure before this line leaves the amount unchanged and adds nothing, so the mode
			// list can hold fewer entries.
			modePremium.add(String.valueOf(yrlyPremium));
		} catch (Exception e) {
		}
	}

	/**
	 * Same bands as the yearly amount, with both parts halved before rounding; a rate of 70 and a
	 * price of 600000 give 21000 plus 450, so 21450.
	 */
	public void hpension(double premium) {
		try {
			if (premium >= 500000 && premium <= 999999) {
				halfYrlyPremium = (double) (Math
						.round(hrate * premium / 1000 / 2) + Math
						.round(premium / 1000 / 2 * 1.5));
			} else if (premium >= 1000000 && premium <= 2499999) {
				halfYrlyPremium = (double) (Math
						.round(hrate * premium / 1000 / 2) + Math
						.round(premium / 1000 / 2 * 2.1));
			} else if (premium >= 2500000 && premium <= 4999999) {
				halfYrlyPremium = (double) (Math
						.round(hrate * premium / 1000 / 2) + Math
						.round(premium / 1000 / 2 * 2.45));
			} else if (premium >= 5000000 && premium <= 9999999) {
				halfYrlyPremium = (double) (Math
						.round(hrate * premium / 1000 / 2) + Math
						.round(premium / 1000 / 2 * 2.6));
			} else if (premium >= 10000000) {
				halfYrlyPremium = (double) (Math
						.round(hrate * premium / 1000 / 2) + Math
						.round(premium / 1000 / 2 * 2.7));
			} else {
				halfYrlyPremium = (double) (Math
						.round((premium * hrate / 1000 / 2)));
			}
			modePremium.add(String.valueOf(halfYrlyPremium));
		} catch (Exception e) {
		}
	}

	/**
	 * Same bands, with both parts divided by 4 before rounding; a rate of 70 and a price of 600000
	 * give 10500 plus 225, so 10725.
	 */
	public void qpension(double premium) {
		try {
			if (premium >= 500000 && premium <= 999999) {
				quaterlyPermium = (double) (Math.round(qrate * premium / 1000
						/ 4) + Math.round(premium / 1000 / 4 * 1.5));
			} else if (premium >= 1000000 && premium <= 2499999) {
				quaterlyPermium = (double) (Math.round(qrate * premium / 1000
						/ 4) + Math.round(premium / 1000 / 4 * 2.1));
			} else if (premium >= 2500000 && premium <= 4999999) {
				quaterlyPermium = (double) (Math.round(qrate * premium / 1000
						/ 4) + Math.round(premium / 1000 / 4 * 2.45));
			} else if (premium >= 5000000 && premium <= 9999999) {
				quaterlyPermium = (double) (Math.round(qrate * premium / 1000
						/ 4) + Math.round(premium / 1000 / 4 * 2.6));
			} else if (premium >= 10000000) {
				quaterlyPermium = (double) (Math.round(qrate * premium / 1000
						/ 4) + Math.round(premium / 1000 / 4 * 2.7));
			} else {
				quaterlyPermium = (double) (Math
						.round((premium * qrate / 1000 / 4)));
			}
			modePremium.add(String.valueOf(quaterlyPermium));

		} catch (Exception e1) {
			e1.getMessage();
		}
	}

	/**
	 * Same bands, with both parts divided by 12 before rounding; a rate of 70 and a price of
	 * 600000 give 3500 plus 75, so 3575.
	 */
	public void mpension(double premium) {
		try {
			if (premium >= 500000 && premium <= 999999) {
				monthlyPremium = (double) (Math.round(mrate * premium / 1000
						/ 12) + Math.round(premium / 1000 / 12 * 1.5));
			} else if (premium >= 1000000 && premium <= 2499999) {
				monthlyPremium = (double) (Math.round(mrate * premium / 1000
						/ 12) + Math.round(premium / 1000 / 12 * 2.1));
			} else if (premium >= 2500000 && premium <= 4999999) {
				monthlyPremium = (double) (Math.round(mrate * premium / 1000
						/ 12) + Math.round(premium / 1000 / 12 * 2.45));
			} else if (premium >= 5000000 && premium <= 9999999) {
				monthlyPremium = (double) (Math.round(mrate * premium / 1000
						/ 12) + Math.round(premium / 1000 / 12 * 2.6));
			} else if (premium >= 10000000) {
				monthlyPremium = (double) (Math.round(mrate * premium / 1000
						/ 12) + Math.round(premium / 1000 / 12 * 2.7));
			} else {
				monthlyPremium = (double) (Math
						.round((premium * mrate / 1000 / 12)));
			}
			// The monthly amount is added three times, giving seven mode entries after a full
			// calculation.
			modePremium.add(String.valueOf(monthlyPremium));
			modePremium.add(String.valueOf(monthlyPremium));
			modePremium.add(String.valueOf(monthlyPremium));
		} catch (Exception e1) {

		}
	}

	/**
	 * Looks up one rate per mode code, in yearly, half-yearly, quarterly, monthly order; the codes
	 * "YLY", "HLY", "QLY" and "MLY" go straight to the database query.
	 */
	public void getPenRates_850(String age, String option, String category,
			String term, String jointage) {
		try {
			yrate = getPensionRates(age, option, category, term, jointage, "YLY");
			hrate = getPensionRates(age, option, category, term, jointage, "HLY");
			qrate = getPensionRates(age, option, category, term, jointage, "QLY");
			mrate = getPensionRates(age, option, category, term, jointage, "MLY");
		} catch (Exception e) {
		}
	}

	/**
	 * Opens the adapter on dbPath for each lookup; if the lookup throws, the exception is printed
	 * and the previous factor is returned.
	 */
	public double getPensionRates(String age, String option, String category,
			String term, String jointage, String mode) {
		try {
			myAdapter = DBAdapter.getAdapter(context, dbPath);
			factor = myAdapter.getPensionFactor858(age, option, term, jointage, mode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return factor;
	}
	
	public String getDefTerm() {
		return defTerm;
	}

	public void setDefTerm(String defTerm) {
		this.defTerm = defTerm;
	}

	public String getJointLifeAge() {
		return jointLifeAge;
	}

	public void setJointLifeAge(String jointLifeAge) {
		this.jointLifeAge = jointLifeAge;
	}
}
