/*
 * Collects the inputs for plan 817 (age, term, PPT, mode, and a sum, premium or maturity figure),
 * checks them through PlanValidator and PremiumCalculator, and turns them into a BIMData record.
 * The spinners cascade: picking an age rebuilds the term list, and picking a term refreshes bonus,
 * FAB and the PPT list. Editing the amount clears validation, and losing focus or pressing a
 * button recomputes the sum through CalculateSumAssured. Back returns the record to the caller as
 * a result. Preview runs WSTask, which builds an IdeaMixModel off the UI thread and opens
 * IdeaMixActivity, sharing data through static fields.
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
 * One instance acts as the listener for every widget it wires up, so each callback tells the
 * source apart by comparing view ids.
 */
public class Si_817 extends Activity implements View.OnFocusChangeListener, AdapterView.OnItemSelectedListener,
		View.OnTouchListener, View.OnClickListener, TextView.OnEditorActionListener {
	private Button btnPreview;
	private Button btnBack;

	private TextView sumHead_tv;

	private Spinner spinnerAge;
	private Spinner spinnerAgeExtra;
	private Spinner spinnerTerm;
	private Spinner spinnerPPT;
	private Spinner spinnerMode;
	private Spinner spinnerPreCount;
	private Spinner spinnerAPYear;
	private Spinner spinnerStlmnt;
	private Spinner spinnerSumOption;

	private TextView plan_tv;
	private EditText txtName;
	private EditText txtDate;
	private EditText txtSumAssured;
	private EditText txtBonus;
	private EditText txtFab, etTax;

	private ImageButton dateBtn;

	private int year, month, day;

	private LinearLayout linLayoutTax;
	private CheckBox chkContinuation;

	/**
	 * Extras from the starting intent. The PLAN_ADDED, AGE, NAME and PLAN_SPECIFIC flags read from
	 * it decide which fields are locked and which buttons show.
	 */
	private Bundle bundle;
	private String mode;

	private PlanModel planModel;
	private PremiumCalculator premiumCalculator;
	private PlanValidator validator;
	private DateCalc dateCalc;
	private MedicalReq medical_req;
	private GetMaturity maturity;

	private ArrayAdapter<String> adapterAge;

	/**
	 * Starts at -1, so in validateSumAssured any non-negative sum counts as different and goes
	 * through the validator.
	 */
	private long oldSumAssured = -1;
	private int oldTerm = -1;

	private int minAge;
	private int maxAge;
	private int term = 0;
	/**
	 * Long.MIN_VALUE marks a sum not yet computed. The text watcher puts it back on every edit,
	 * setSumOption sets 0, and only CalculateSumAssured stores a real figure.
	 */
	private long sumAssured = Long.MIN_VALUE;

	/**
	 * Set together by setModeYears. years is the fraction of a year per instalment and modeFactor
	 * is instalments per year, e.g. Quarterly gives 0.25 and 4.
	 */
	private double years = 1.0d;
	private int modeFactor = 1;
	private int spinnerPos;
	private int plan;

	/**
	 * Passed to showDialog and matched in onCreateDialog to build the date picker.
	 */
	static final int DATE_DIALOG_ID = 0;

	private ArrayList<BIMData> premiumData;

	private DefaultValues defVal;
	private String[] arrAge;

	private String oldMode = "";
	private TableLayout rider_tl;
	private ImageView img_info;

	/**
	 * Static so the static WSTask and calculatePreviewData can reach them. myPlanArray and
	 * myPlanNoArray are rebuilt on every onCreate.
	 */
	private static IdeaMixCalculator calculator;
	protected boolean isSumInitlized;

	private static ArrayList<String> myPlanArray;
	private static ArrayList<String> myPlanNoArray;
	private static String medical_reqired;
	private static ProgressDialog myPd_ring;

	/**
	 * Remembered when the sum field gains focus, so goBack and getPreview can clear it and fire
	 * onFocusChange, which recomputes the sum before any value is read.
	 */
	private View focusedView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.form);

		bundle = getIntent().getBundleExtra("bundle");

		plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
		plan_tv.setText("817 (Single Premium Endowment Plan)");
		plan = 817;

		myPlanArray = new ArrayList<String>();
		myPlanNoArray = new ArrayList<String>();

		myPlanArray.add("817 (Single Premium Endowment Plan)");
		myPlanNoArray.add("817");

		String packageName = this.getPackageName();
		// The app's private databases directory, shared by PlanModel, ValuesPlan_14 and
		// GetMaturity.
		String dirPath = "/data/data/" + packageName + "/databases/";
		planModel = new PlanModel("RATES_SINGLE", "CRITICAL", "TR","CRITICAL_PWB", "SLRIDERMAS", "PLANS", "REBATE", dirPath, plan);

		// create default values for plan 14
		defVal = new ValuesPlan_14(getApplicationContext(), dirPath, planModel);

		// Construction order matters: the validator needs planModel and defVal, and the calculator
		// needs all three plus the validator.
		validator = new PlanValidator(getApplicationContext(), planModel, defVal);

		premiumCalculator = new PremiumCalculator(getApplicationContext(), defVal, planModel, validator);

		dateCalc = new DateCalc();

		medical_req = new MedicalReq();

		maturity = new GetMaturity(getApplicationContext(), dirPath);

		// initArrays must run before initFields because the age adapter is built from arrAge.
		// Listeners are added before enableDisabeAge so the age it preselects reaches
		// onItemSelected and starts the term and PPT cascade.
		initArrays();
		initFields();
		addListeners();
		enableDisabeAge(bundle);
		enableDisableButton(bundle);

	}

	/**
	 * Builds one string per whole age from the minimum to the maximum inclusive, e.g. a range of
	 * 18 to 20 gives "18","19","20".
	 */
	private void initArrays() {
		minAge = defVal.getAgeMin();
		maxAge = defVal.getAgeMax();

		// Read age array from DefaultValues
		arrAge = new String[maxAge - minAge + 1];
		int index = 0;
		for (int i = minAge; i <= maxAge; i++) {
			arrAge[index] = String.valueOf(i);
			index++;
		}
	}

	private void initFields() {

		img_info = (ImageView) findViewById(R.id.info_imageView);

		// initialize checkbox
		chkContinuation = (CheckBox) findViewById(R.id.conti_cb);

		// initialize spinners
		spinnerAge = (Spinner) findViewById(R.id.age_spinner);

		// For Adding 1 to age
		spinnerAgeExtra = (Spinner) findViewById(R.id.age_ex_spinner);

		spinnerTerm = (Spinner) findViewById(R.id.term_spinner);
		spinnerPPT = (Spinner) findViewById(R.id.ppt_spinner);

		spinnerPreCount = (Spinner) findViewById(R.id.nop_spin);
		spinnerMode = (Spinner) findViewById(R.id.mode_spinner);
		spinnerAPYear = (Spinner) findViewById(R.id.year_spin);
		spinnerStlmnt = (Spinner) findViewById(R.id.stlmnt_spinner);
		spinnerSumOption = (Spinner) findViewById(R.id.sumOption_spinner);
		sumHead_tv = (TextView) findViewById(R.id.sum_txtv);

		// ArrayAdapter for Age
		adapterAge = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrAge);
		adapterAge.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ArrayAdapter<String> adapter_mode = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				defVal.getPlanModes());
		adapter_mode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// bind adapter to spinner
		spinnerAge.setAdapter(adapterAge);
		spinnerMode.setAdapter(adapter_mode);

		// initialize textboxes
		txtDate = (EditText) findViewById(R.id.dob_eTxt);
		dateBtn = (ImageButton) findViewById(R.id.datePic);
		txtName = (EditText) findViewById(R.id.name_etxt);
		txtSumAssured = (EditText) findViewById(R.id.sum_etxt);

		linLayoutTax = (LinearLayout) findViewById(R.id.tax_ll);
		etTax = (EditText) findViewById(R.id.tax_edit_text);
		// Starting values: tax 30, bonus 0 and FAB 0. Their getters also fall back to 0 when the
		// text is not a whole number.
		etTax.setText(String.valueOf(30));
		txtBonus = (EditText) findViewById(R.id.bonus_etxt);
		txtBonus.setText("0");
		txtFab = (EditText) findViewById(R.id.fab_etxt);
		txtFab.setText("0");
		rider_tl = (TableLayout) findViewById(R.id.rider_tl);
		// The rider table stays hidden, and initBundle zeroes the rider sums on planModel before
		// copying them.
		rider_tl.setVisibility(View.GONE);

		// Not focusable in touch mode, so the first tap registers as a click at once instead of
		// only taking focus.
		chkContinuation.setFocusable(false);
		chkContinuation.setFocusableInTouchMode(false);

		// initiailize buttons id
		btnPreview = (Button) findViewById(R.id.preview_btn);
		btnBack = (Button) findViewById(R.id.button1);

	}

	private void addListeners() {
		txtSumAssured.addTextChangedListener(new MyTextWatcher(txtSumAssured));

		// Only mode, term, age and sum option change anything in onItemSelected. The other
		// registered spinners are ignored there and read only when data is gathered.
		spinnerTerm.setOnItemSelectedListener(this);
		spinnerMode.setOnItemSelectedListener(this);
		spinnerAPYear.setOnItemSelectedListener(this);
		spinnerPreCount.setOnItemSelectedListener(this);
		spinnerAge.setOnItemSelectedListener(this);
		spinnerStlmnt.setOnItemSelectedListener(this);
		spinnerSumOption.setOnItemSelectedListener(this);

		txtSumAssured.setOnFocusChangeListener(this);
		txtDate.setOnFocusChangeListener(this);
		dateBtn.setOnClickListener(this);

		img_info.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnPreview.setOnClickListener(this);

		// These only recolour the button text while pressed. onTouch returns false so the click
		// still reaches onClick.
		btnBack.setOnTouchListener(this);
		btnPreview.setOnTouchListener(this);
		chkContinuation.setOnClickListener(this);

	}

	/**
	 * Clearing focus first lets onFocusChange recompute the sum from the current text. PPT and
	 * extra age are then pushed into planModel, and only a validated, non-zero sum produces a
	 * result.
	 */
	private void goBack() {

		// clear focus
		if (focusedView != null) {
			focusedView.clearFocus();
		}

		// validate ppt with terms and mode
		planModel.setPpt(getPpt());
		planModel.setAgeExtra(getExtraAge());

		Intent i = new Intent();
		Bundle bundle = new Bundle();
		BIMData objData = new BIMData();

		// check validation for Su,sum assured and age
		if ((planModel.isSAValidated() && planModel.isAgeValidated() && getSumAssured() != 0)) {
			// The calculator is reset before initBundle reads its premium getters.
			premiumCalculator.resetPremiumCalculator();
			initBundle(objData);
			bundle.putSerializable("bim", objData);
			i.putExtra("bundle", bundle);
			// The record goes back under "bim" inside the "bundle" extra, with result code
			// RESULT_CANCELED, and the activity closes.
			setResult(RESULT_CANCELED, i);
			finish();
		} else {
			Toast.makeText(getApplicationContext(), "Some values are Invalid.Enter right values.", Toast.LENGTH_SHORT)
					.show();
		}

	}

	/**
	 * Same steps as goBack, plus the medical-requirement lookup. On success the record goes into
	 * premiumData instead of a result, and the background task builds the preview from it.
	 */
	private void getPreview() {

		// clear focus
		if (focusedView != null) {
			focusedView.clearFocus();
		}

		// validate ppt with terms and mode
		planModel.setPpt(getPpt());
		planModel.setAgeExtra(getExtraAge());

		getMedicalReq();

		Intent i = new Intent();
		Bundle bundle = new Bundle();
		BIMData objData = new BIMData();

		// check validation for Su,sum assured and age
		if ((planModel.isSAValidated() && planModel.isAgeValidated() && getSumAssured() != 0)) {
			premiumCalculator.resetPremiumCalculator();
			initBundle(objData);

			// A static setter, so this limit applies to every BIMData, not just this record.
			BIMData.setTaxLimit(45000);
			// premiumData must be filled before the task starts because calculatePreviewData and
			// getTotalPlanDetails read it.
			premiumData = new ArrayList<>();
			premiumData.add(objData);

			WSTask task = new WSTask();
			task.attach(this);
			task.execute();

		} else {
			Toast.makeText(getApplicationContext(), "Some values are Invalid.Enter right values.", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Copies inputs and calculator results into one BIMData. Rider sums on planModel are zeroed
	 * first, before getSumDAB and getSumTR are copied at the end.
	 */
	private void initBundle(BIMData objData) {

		planModel.setSumCIR(0);
		planModel.setSumDAB(0);
		planModel.setSumTR(0);

		objData.setName(getName());
		objData.setStrDate(getDate());
		objData.setAge(getAge());
		objData.setPlan(getPlan());
		objData.setTerm(getTerm());
		objData.setPpt(getPpt());
		objData.setMode(getMode());
		// The long sum is narrowed to int, so only values up to 2,147,483,647 keep their value.
		objData.setSumAssured((int) getSumAssured());
		objData.setBasicPremium(premiumCalculator.getBasicPremium());
		// Second-year and rider premiums are rounded to the nearest whole unit with Math.round.
		// DAB, CIR and TR premiums below go through CustomMath.round with 0 decimals.
		objData.setSubYearPremium((int) Math.round(premiumCalculator.getSecondPremium()));
		objData.setRiderPremium((int) Math.round(premiumCalculator.getRiderPremium()+ premiumCalculator.getPremiumRWB()));
		objData.setTotalPremium(premiumCalculator.getTotalPremium());
		objData.setAdvPreContinuation(planModel.isAdvPreContinuation());
		objData.setAdvPreYr(planModel.getAdvPreYear());
		objData.setAdvPreCount(planModel.getAdvPreCount());
		objData.setBonus(getBonus());
		objData.setFab(getFAB());
		objData.setStlmntYr(getStlmntYr());
		objData.setSumDAB((int) planModel.getSumDAB());
		objData.setSumTR((int) planModel.getSumTR());

		BIMData.setTax(getTax());
		objData.setModeFactor(modeFactor);

		objData.setDabPremium((int) CustomMath.round(premiumCalculator.getPremiumDAB(), 0));
		objData.setCirPremium((int) CustomMath.round(premiumCalculator.getPremiumCIR(), 0));
		objData.setTrPremium((int) CustomMath.round(premiumCalculator.getPremiumTermRider(), 0));

	}

	/**
	 * The same sum assured and age are passed as both the basic and the rider values. The result
	 * is kept in the static field that WSTask adds to the preview bundle.
	 */
	private void getMedicalReq() {
		String basic_sa = String.valueOf(getSumAssured());
		String rider_sa = String.valueOf(getSumAssured());
		String baic_age = String.valueOf(getAge());
		String rider_age = String.valueOf(getAge());

		medical_reqired = medical_req.MedicalRequirements(basic_sa, rider_sa, baic_age, rider_age);

		// A result of zero or one character is shown as "N/A".
		if (medical_reqired.length() <= 1) {
			medical_reqired = "N/A";
		}

	}

	/**
	 * defVal recomputes its PPT list before it is read. Setting a new adapter resets the spinner
	 * to its first entry.
	 */
	private void initPPTSpinner() { // set spinner values according to
		// term
		defVal.setPpt();
		String[] arrPPT = defVal.getPpt();
		// ArrayAdapter for spinner
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrPPT);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// assign adapter to spinner
		spinnerPPT.setAdapter(adapter);

	}

	/**
	 * The mode is pushed into planModel before defVal.setTerms, since defVal was built around the
	 * same planModel. The new adapter brings a term selection, which continues the cascade into
	 * initPPTSpinner.
	 */
	private void initTermSpinner() {

		// set mode to planModel
		planModel.setMode(getMode());

		// terms
		defVal.setTerms();

		String[] arrTerms = defVal.getTerms();

		// ArrayAdapter for spinner
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrTerms);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// assign adapter to spinner
		spinnerTerm.setAdapter(adapter);

	}

	/**
	 * Maps a mode name, ignoring case, to instalment length and count. All three monthly variants
	 * give 1/12 and 12. Any other name leaves both fields as they were, but still writes years to
	 * planModel.
	 */
	private void setModeYears(String strMode) {

		if (strMode.equalsIgnoreCase("Yearly")) {
			years = 1.0d;
			modeFactor = 1;
		} else if (strMode.equalsIgnoreCase("Half Yearly")) {
			years = 0.5d;
			modeFactor = 2;
		} else if (strMode.equalsIgnoreCase("Quarterly")) {
			years = 0.25d;
			modeFactor = 4;
		} else if (strMode.equalsIgnoreCase("Monthly")) {
			years = (double) 1 / (double) 12;
			modeFactor = 12;
		} else if (strMode.equalsIgnoreCase("Monthly ECS")) {
			years = (double) 1 / (double) 12;
			modeFactor = 12;
		} else if (strMode.equalsIgnoreCase("SSS")) {
			years = (double) 1 / (double) 12;
			modeFactor = 12;
		}

		planModel.setModeYears(years);

	}

	/**
	 * When the caller marks a plan as already added, its age and name are preselected and then
	 * locked, so this plan uses the same person. A failed lookup is printed, and the fields are
	 * still locked.
	 */
	private void enableDisabeAge(Bundle bundle) {
		boolean boolAdd = bundle.getBoolean("PLAN_ADDED");

		if (boolAdd) {
			try {
				int iAge = bundle.getInt("AGE");
				// set default age from previous selected plan age
				ArrayAdapter<String> adapter_age = (ArrayAdapter<String>) spinnerAge.getAdapter();
				int ageIndex = adapter_age.getPosition(String.valueOf(iAge));

				spinnerAge.setSelection(ageIndex);
				txtName.setText(bundle.getString("NAME"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// disable age spinner
		spinnerAge.setEnabled(!boolAdd);

		// disable textViews
		txtName.setEnabled(!boolAdd);
		txtName.setFocusable(!boolAdd);
		txtName.setFocusableInTouchMode(!boolAdd);
	}

	private void enableDisableButton(Bundle bundle) {

		// Reads the field set in onCreate, which holds the same extras as the parameter. Without
		// PLAN_SPECIFIC the layout's own visibility stays.
		boolean isSpecific = this.bundle.getBoolean("PLAN_SPECIFIC");

		if (isSpecific) {
			btnBack.setVisibility(View.GONE);
			btnPreview.setVisibility(View.VISIBLE);
			linLayoutTax.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The match is exact and case-sensitive on "YEARLY" and "HALF YEARLY". When enabled, the
	 * advance-premium count on planModel is reset to 0.
	 */
	private void enableDisableAdvPre() { // read mode
		String strMode = getMode();

		// enable/disable Advance premium widgets
		if (strMode.equals("YEARLY") || strMode.equals("HALF YEARLY")) {
			spinnerAPYear.setEnabled(true);
			spinnerPreCount.setEnabled(true);
			chkContinuation.setEnabled(true);

			// set default count
			planModel.setAdvPreCount(0);
		} else {
			spinnerAPYear.setEnabled(false);
			spinnerPreCount.setEnabled(false);
			chkContinuation.setEnabled(false);
		}

	}

	/**
	 * Today's date as day/month/year, with the 0-based month shifted by one and no zero padding,
	 * unlike the date picker's text.
	 */
	public String getDate() {
		Calendar calDate = GregorianCalendar.getInstance();
		String date = calDate.get(Calendar.DAY_OF_MONTH) + "/" + (calDate.get(Calendar.MONTH) + 1) + "/"
				+ calDate.get(Calendar.YEAR);
		return date;

	}

	/**
	 * The validator runs only when the sum differs from oldSumAssured and a term is selected. On
	 * failure, requestFocus is posted so it runs after the current event, such as a focus loss,
	 * finishes.
	 */
	private void validateSumAssured() {
		long sumAssured = getSumAssured();

		if (oldSumAssured != sumAssured && spinnerTerm.getSelectedItem() != null) {
			validator.validateSumAssured(sumAssured);

			if (!planModel.isSAValidated()) {
				// set focus on Text View
				txtSumAssured.post(new Runnable() {
					@Override
					public void run() {
						txtSumAssured.requestFocus();
					}
				});
			}
		} else if (oldSumAssured == sumAssured) {
			// An unchanged sum is marked valid without calling the validator.
			planModel.setSAValidated(true);
		}
	}

	/**
	 * defVal recalculates its bonus before it is read and shown.
	 */
	private void setBonusValue() {
		defVal.resetBonus();
		int bonus = defVal.getBonus();
		txtBonus.setText(String.valueOf(bonus));
	}

	private void setFABValue() {
		// Relies on the FAB column set on planModel just before, in the text watcher and in
		// CalculateSumAssured.
		defVal.resetFab();
		int fab = defVal.getFab();
		txtFab.setText(String.valueOf(fab));
	}

	private void validateAge() {
		validator.validateAge(getAge());
	}

	/********* Getters **********/
	public int getPlan() {
		return plan;
	}

	public String getMode() {
		return spinnerMode.getSelectedItem().toString();
	}

	/**
	 * An empty or non-numeric tax field gives 0 instead of an error.
	 */
	public int getTax() {
		int tax = 0;
		try {
			tax = Integer.parseInt(etTax.getText().toString());
		} catch (Exception e) {
			tax = 0;
		}
		return tax;
	}

	public int getAge() {
		// Spinner entries come from arrAge, so they always parse as integers.
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}

	public String getExtraAge() {
		return spinnerAgeExtra.getSelectedItem().toString();
	}

	private String getName() {
		String strName = "";

		if (txtName.getText() != null) {
			strName = txtName.getText().toString();
		}

		return strName;
	}

	private int getBonus() {
		int bonus = 0;
		try {
			bonus = Integer.parseInt(txtBonus.getText().toString());
		} catch (Exception e) {
			bonus = 0;
		}
		return bonus;
	}

	private int getFAB() {
		int fab = 0;
		try {
			fab = Integer.parseInt(txtFab.getText().toString());
		} catch (Exception e) {
			fab = 0;
		}
		return fab;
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_plan_details, menu);
		return true;
	}

	/**
	 * Opens the plan detail screen for "plan", or treats the home icon as Back. The item is still
	 * passed to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.plan_details) {
			Intent intent = new Intent(getBaseContext(), PlanDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("plan", String.valueOf(plan));

			intent.putExtras(bundle);
			startActivity(intent);
		} else if (id == android.R.id.home) {
			this.onBackPressed();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();

		// Back also needs non-empty date-of-birth text. Both buttons recompute the sum when it is
		// not yet validated, and goBack and getPreview then check the flags again.
		if (id == btnBack.getId()) {
			if (!getDateOfBirth().isEmpty() && Utilities.isDateValidate(plan, getDateOfBirth(), minAge, maxAge)) {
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
		} else if (id == chkContinuation.getId()) {

			// Copies the checkbox state into planModel, which initBundle later reads.
			if (chkContinuation.isChecked()) {
				// set checkbox value to model
				planModel.setAdvPreContinuation(true);
			} else {
				planModel.setAdvPreContinuation(false);
			}

		} else if (id == img_info.getId()) {

			Intent intent = new Intent(getBaseContext(), PlanInfoDetails.class);
			Bundle bundle = new Bundle();
			bundle.putString("plan", String.valueOf(plan));
			intent.putExtras(bundle);
			startActivity(intent);

		} else if (id == btnPreview.getId()) {
			// Unlike Back, this checks the date through Utilities.isDateValidate alone, without
			// testing the text for emptiness first.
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
		} else if (v.getId() == dateBtn.getId()) {
			showDialog(DATE_DIALOG_ID);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		int id = v.getId();

		if (id == btnBack.getId()) {

			// Red while pressed, black again on release.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				btnBack.setTextColor(Color.RED);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				btnBack.setTextColor(Color.BLACK);

			}
		} else if (id == btnPreview.getId()) {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				btnPreview.setTextColor(Color.RED);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				btnPreview.setTextColor(Color.BLACK);

			}
		}

		return false;
	}

	/**
	 * Runs the dependent updates for each changed spinner. Spinners not matched here are ignored.
	 */
	@Override
	public void onItemSelected(AdapterView<?> adapterView, View v, int pos, long id) {

		int parentId = adapterView.getId();

		if (parentId == spinnerMode.getId()) {
			String strTemp = getMode();
			mode = strTemp;

			// The mode always reaches planModel, but the instalment values, advance-premium
			// widgets and term list are rebuilt only once a term is selected.
			planModel.setMode(strTemp);
			if (oldMode != mode && spinnerTerm.getSelectedItem() != null) {
				setModeYears(getMode());
				enableDisableAdvPre();
				oldMode = mode;
				// reset lists

				initTermSpinner();

			}

		} else if (parentId == spinnerTerm.getId()) {
			// get present plan term
			int presentTerm = getTerm();

			// set term to planModel
			term = presentTerm;
			planModel.setTerm(term);

			// A term change refreshes bonus and FAB from defVal, then rebuilds the PPT list for
			// that term.
			setBonusValue();
			setFABValue();
			initPPTSpinner();
			if (oldTerm != term) {
				oldTerm = term;
				// term changed
			}
		} else if (parentId == spinnerAge.getId()) {
			// A new age is validated and the term list rebuilt, which selects a term and rebuilds
			// PPT in turn.
			planModel.setAge(getAge());
			validateAge();
			initTermSpinner();

		} else if (parentId == spinnerSumOption.getId()) {
			setSumOption();
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	/**
	 * Watches only the sum field. Every edit drops validation, so a stale sum is never treated as
	 * checked.
	 */
	class MyTextWatcher implements TextWatcher {
		private View view;

		public MyTextWatcher(View view) {
			this.view = view;
		}

		@Override
		public void afterTextChanged(Editable editable) {
			if (view.getId() == txtSumAssured.getId()) {

				planModel.setSAValidated(false);
				// The sum is reset to the Long.MIN_VALUE marker, so the getSumAssured calls below
				// see that marker. The typed figure becomes a sum only in CalculateSumAssured.
				sumAssured = Long.MIN_VALUE;
				isSumInitlized = true;
				planModel.setFABColumn(getSumAssured());
				// The FAB value is refreshed only for terms of 15 or more.
				if (getTerm() >= 15) {
					setFABValue();
				}
				if (getSumAssured() >= defVal.getSumAssuredMin()) {
					validateSumAssured();
				}
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}

	private String getSumOptionValue() {
		return spinnerSumOption.getSelectedItem().toString();
	}

	/**
	 * The heading follows the option text containing "Sum", "Premium" or "Maturity". Clearing the
	 * field fires the watcher, which sets the marker, and the sum is then set to 0, which is the
	 * value that remains.
	 */
	private void setSumOption() {
		if (getSumOptionValue().contains("Sum")) {
			sumHead_tv.setText(getResources().getString(R.string.sum_assured));
		} else if (getSumOptionValue().contains("Premium")) {
			sumHead_tv.setText(getResources().getString(R.string.premium));
		} else if (getSumOptionValue().contains("Maturity"))
			sumHead_tv.setText(getResources().getString(R.string.maturity_amnt));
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
	 * Empty or non-numeric text gives 0.
	 */
	private long getEnteredSum() {
		long enteredSum = 0;
		try {
			enteredSum = Long.parseLong(txtSumAssured.getText().toString());
		} catch (Exception e) {
			enteredSum = 0;
		}

		return enteredSum;
	}

	/**
	 * Turns the typed figure into a sum assured according to the selected option. Premium and
	 * maturity results at or below the plan minimum are raised to that minimum. If no option
	 * matches, the sum stays as it was, and FAB is refreshed from the final sum either way.
	 */
	private void CalculateSumAssured() {
		if (getSumOptionValue().contains("Sum")) {
			setSumAssured(getEnteredSum());
			validateSumAssured();
		} else if (getSumOptionValue().contains("Premium")) {
			// The mode "All" is worked out as Yearly.
			if (getMode().equalsIgnoreCase("All")) {
				setModeYears("Yearly");
				planModel.setMode("Yearly");

			} else {
				setModeYears(getMode());
				planModel.setMode(getMode());
			}
			planModel.setPpt(getPpt());
			// The typed instalment times instalments per year gives the annual amount, e.g. a
			// quarterly 2,500 times 4 gives 10,000 for the reverse calculation.
			planModel.setEntered_sum(getEnteredSum() * modeFactor);
			long sumAssured = premiumCalculator.calculateReverseSum();
			if (sumAssured <= defVal.getSumAssuredMin()) {
				sumAssured = defVal.getSumAssuredMin();
			}
			setSumAssured(sumAssured);
			validateSumAssured();
		} else if (getSumOptionValue().contains("Maturity")) {
			long sumAssured = getEnteredSum();
			// GetMaturity works the sum back from the maturity amount using the plan, term, bonus
			// and FAB.
			sumAssured = maturity.getSumFromMaturity(plan, sumAssured, getTerm(), getBonus(), getFAB());
			if (sumAssured <= defVal.getSumAssuredMin()) {
				sumAssured = defVal.getSumAssuredMin();
			}
			setSumAssured(sumAssured);
			validateSumAssured();
		}
		planModel.setFABColumn(getSumAssured());
		setFABValue();

	}

	///////////////////// Asynchronous task variables//////////////////////////////////////
	public static class WSTask extends AsyncTask<Void, Integer, Void> {

		private Si_817 activity = null;

		private String exception = null;
		private Intent intent = null;

		private boolean isFinished;

		public void attach(Si_817 activity) {
			this.activity = activity;
		}

		public void detach() {
			this.activity = null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Cancelable, so the user can dismiss the ring while the calculation runs.
			myPd_ring = ProgressDialog.show(activity, "Please wait", "Calculation in Process....", true);
			myPd_ring.setCancelable(true);
			myPd_ring.setInverseBackgroundForced(true);
		}

		@Override
		protected Void doInBackground(Void... params) {

			// The intent is built here but started only in onPostExecute. A non-null message from
			// calculatePreviewData replaces the launch with an alert.
			intent = new Intent(activity, IdeaMixActivity.class);
			exception = calculatePreviewData(activity, intent);
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("planlist", myPlanArray);
			bundle.putStringArrayList("planNolist", myPlanNoArray);
			bundle.putString("medical", medical_reqired);
			bundle.putString("agntCpy", "true");
			// The plan rows go in separately from the bundle of plan names, plan numbers, medical
			// text and the "agntCpy" flag.
			intent.putExtra("plansDetails", activity.getTotalPlanDetails());
			intent.putExtra("bundle", bundle);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			isFinished = true;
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
			isFinished = true;
		}

	}

	/**
	 * Returns null on success, or a message for the alert. The model takes its name and age from
	 * the first record, and its serialized form is added to the intent under "bun" only when the
	 * calculator reports at least one plan.
	 */
	private static String calculatePreviewData(Si_817 activity, Intent i) {
		if (!activity.getPremiumData().isEmpty()) {
			Bundle bundle = new Bundle();
			IdeaMixModel model = new IdeaMixModel(activity.getPremiumData().get(0).getName(), activity.getPremiumData()
					.get(0).getAge());

			String packageName = activity.getPackageName();
			String dirPath = "/data/data/" + packageName + "/databases/";
			// Kept in the static field, so each preview replaces the previous calculator.
			calculator = new IdeaMixCalculator(activity.getApplicationContext(), dirPath, activity.getPremiumData(),
					model);
			int planCount = calculator.calculateSpecificPlan();

			if (planCount > 0) {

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

	public ArrayList<BIMData> getPremiumData() {
		return premiumData;
	}

	/**
	 * One string row per record marked for preview: 1-based position, date, age, plan, "term/ppt"
	 * (e.g. term 10 and PPT 1 give "10/1"), mode, sum, basic, rider and total premiums, DAB and TR
	 * sums, and second premium. Any exception ends the loop and returns the rows gathered so far.
	 */
	private ArrayList<String[]> getTotalPlanDetails() {
		ArrayList<String[]> detailsList = new ArrayList<String[]>();
		try {
			for (int i = 0; i < premiumData.size(); i++) {
				if (premiumData.get(i).isPreviewSelected()) {
					String[] strArr = { String.valueOf((i + 1)), String.valueOf(premiumData.get(i).getStrDate()),
							String.valueOf(premiumData.get(i).getAge()), String.valueOf(premiumData.get(i).getPlan()),
							String.valueOf(premiumData.get(i).getTerm()) + "/"
									+ String.valueOf(premiumData.get(i).getPpt()),
							String.valueOf(premiumData.get(i).getMode()),
							String.valueOf(premiumData.get(i).getSumAssured()),
							String.valueOf(premiumData.get(i).getBasicPremium()),
							String.valueOf(premiumData.get(i).getRiderPremium()),
							String.valueOf(premiumData.get(i).getTotalPremium()),
							String.valueOf(premiumData.get(i).getSumDAB()),
							String.valueOf(premiumData.get(i).getSumTR()),
							String.valueOf(premiumData.get(i).getSecondPremium()) };

					detailsList.add(strArr);
				}
			}
		} catch (Exception e) {
		}
		return detailsList;

	}

	/**
	 * Returning false leaves the editor action to the default handling.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}

	private String getDateOfBirth() {
		return txtDate.getText().toString();
	}

	/**
	 * The picker opens on today's date. Any other id gives no dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		final Calendar c = Calendar.getInstance();
		switch (id) {
		case DATE_DIALOG_ID:
			int curYear = c.get(Calendar.YEAR);
			int curMonth = c.get(Calendar.MONTH);
			int curDay = c.get(Calendar.DATE);
			return new DatePickerDialog(this, datePickerListener, curYear, curMonth, curDay);
		}
		return null;

	}

	/**
	 * Shows the chosen date as dd/MM/yyyy. The month is 0-based, so an index below 9 (months 1 to
	 * 9) gets a leading zero, e.g. index 2 and day 5 give "05/03/" plus the year. The age spinner
	 * is then synced.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;

			String strYear, strMonth, strDay;
			strYear = String.valueOf(selectedYear);
			strMonth = String.valueOf(selectedMonth + 1);
			strDay = String.valueOf(selectedDay);

			if (month < 9) {
				strMonth = "0" + strMonth;
			}

			if (day < 10) {
				strDay = "0" + strDay;
			}

			// set date to textbox
			txtDate.setText(strDay + "/" + strMonth + "/" + strYear);

			getProperAge();
		}

	};

	/**
	 * DateCalc gives the age as a string. An out-of-range age shows a warning, but the spinner is
	 * still moved to the position the adapter gives for it, and the age selection then revalidates
	 * and rebuilds terms.
	 */
	private void getProperAge() {
		String age = dateCalc.getCurrentAge(plan, getDateOfBirth());
		if (Integer.parseInt(age) < minAge || Integer.parseInt(age) > maxAge) {
			Toast.makeText(getApplicationContext(),
					"Please select age between " + String.valueOf(minAge) + " to " + String.valueOf(maxAge),
					Toast.LENGTH_SHORT).show();
		}
		spinnerPos = adapterAge.getPosition(age);

		spinnerAge.setSelection(spinnerPos);

	}

	/**
	 * Losing focus recomputes the sum only once the age is validated. Gaining focus records the
	 * field for goBack and getPreview to clear.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v.getId() == txtSumAssured.getId()) {
			if (!hasFocus && planModel.isAgeValidated()) { // lost focus
				CalculateSumAssured();
			} else if (hasFocus) {
				focusedView = txtSumAssured;
			}
		}
	}
}
