/*
 * Hosts an Android form that quotes one endowment plan, reading age, term, mode, sum options and
 * rider sums from spinners and text fields into a shared PlanModel, which the validator and
 * premium calculator read from and write back to. Choosing an age fills the term spinner, choosing
 * a term refreshes bonus, FAB and rider availability, and focus loss on the sum field turns the
 * entered figure into a sum assured. Back returns one BIMData to the caller. Preview runs a
 * background task that builds the comparison model and opens the result screen.
 */
package com.velberio.bliss_norvorix;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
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
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableRow;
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

/**
 * Registers itself as the listener for all of its own widgets, so each callback branches on the
 * view id to find the control that fired.
 */
public class En_837 extends Activity implements View.OnFocusChangeListener,
		AdapterView.OnItemSelectedListener, View.OnTouchListener, View.OnClickListener,
		TextView.OnEditorActionListener {
	/**
	 * Set to true by the text watcher on each sum-field edit; nothing in this class reads it.
	 */
	protected boolean isSumInitlized;
	private ImageView img_info;

	private PremiumCalculator premiumCalculator;
	private EditText txtSumAssured, txtSumCIR, txtSumTR, txtSumDAB, txtName;
	private EditText loyality;
	private EditText txtDate, txtBonus, txtFab;
	private TextView sumHead_tv, plan_tv;
	private Spinner spinnerAge, spinnerTerm, spinnerPreCount, spinnerMode,spinnerSumOption,
			spinnerPWB, spinnerPPT, spinnerStlmnt, spinnerAPYear;
	// table rows for bonus and fab
	private TableRow bonus_tr,bonus_tr1,bonus_tr2;
	private String[] arrAge;
	private ArrayAdapter<String> adapterAge;
	/**
	 * Kept static so the static WSTask can put these one-entry lists into the preview extras.
	 */
	private static ArrayList<String> myPlanArray;
	private static ArrayList<String> myPlanNoArray;
	/**
	 * Filled by getMedicalReq before the preview task starts and read by that task in the
	 * background.
	 */
	private static String medical_reqired;
	/**
	 * Fraction of a year that one instalment covers for the chosen mode, for example 0.25 for
	 * Quarterly.
	 */
	private double years = 1.0;
	private String oldMode = "", mode;

	private int minAge, maxAge;

	/**
	 * Starts at -1 so the first real sum always counts as changed in validateSumAssured.
	 */
	private long oldSumAssured = -1;
	/**
	 * Maps the mode label to a period and an instalment count, e.g. Half Yearly gives years 0.5
	 * and modeFactor 2. A label matching none of the branches leaves both values as they were, and
	 * the model still receives the current years.
	 */
	private void setModeYears() {
		String string = spinnerMode.getSelectedItem().toString();
		if (string.equalsIgnoreCase("Yearly")) {
			years = 1;
			modeFactor = 1;
		} else if (string.equalsIgnoreCase("Half Yearly")) {
			years = 0.50;
			modeFactor = 2;
		} else if (string.equalsIgnoreCase("Quarterly")) {
			years = 0.25;
			modeFactor = 4;
		} else if (string.equalsIgnoreCase("Monthly")) {
			years = 1.0 / 12;
			modeFactor = 12;
		} else if (string.equalsIgnoreCase("Monthly ECS")) {
			years = 1.0 / 12;
			modeFactor = 12;
		} else if (string.equalsIgnoreCase("SSS")) {
			years = 1.0 / 12;
			modeFactor = 12;
		}
		planModel.setModeYears(years);
	}
	/**
	 * oldTerm starts at -1 so the first term selected always counts as new.
	 */
	private int term = 0, oldTerm = -1;

	/**
	 * Each starts at -1 so the first validated rider sum is always recorded.
	 */
	private long oldSumDab = -1, oldSumTR = -1, oldSumCIR = -1;

	/**
	 * The sum field that last gained focus, cleared before Back or Preview so its focus-loss
	 * validation runs first.
	 */
	private View focusedView;

	private Button btnPreview;

	private ImageButton dateBtn;

	private Bundle bundle;
	private static ProgressDialog myPd_ring;
	private int spinnerPos;

	/**
	 * Instalments per year for the mode; it multiplies a premium entered per instalment into a
	 * yearly figure.
	 */
	private int modeFactor = 1;

	private PlanValidator validator;
	private PlanModel planModel;
	private DateCalc dateCalc;
	private int plan;
	private DefaultValues defVal;
	private GetMaturity maturity;
	private static IdeaMixCalculator calculator;

	private MedicalReq medical_req;
	private int month;private int day;private int year;
	private Button btnBack; private CheckBox chkContinuation;
	private ArrayList<BIMData> premiumData;

	/**
	 * Computed sum assured, separate from the typed text; Long.MIN_VALUE means it has not been
	 * computed since the last edit.
	 */
	private long sumAssured = Long.MIN_VALUE;
	
@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loyality_form);
		// Every lookup below reads flags from this bundle, so the calling Intent must supply a
		// "bundle" extra.
		bundle = getIntent().getBundleExtra("bundle");
		plan_tv=(TextView)findViewById(R.id.plan_no_txtv);
		plan_tv.setText("837 (JEEVAN SHIKHER) ");
		plan = 837;
		myPlanArray = new ArrayList<>();
		myPlanNoArray = new ArrayList<String>();
		myPlanArray.add("837 (JEEVAN SHIKHER) ");
		myPlanNoArray.add("837"); 
		String database_path = "/data/data/" + getPackageName() + "/databases/";

		// The model goes first because the default values, validator and premium calculator all
		// take it and share it.
		planModel = new PlanModel(" RATES_ENDW", "CRITICAL", "TRNBN",
				"CRITICAL_PWB", "SLRIDERMAS", "PLANS", "REBATE",
				database_path, plan);
		defVal = new ValuesPlan_14(getApplicationContext(), database_path,planModel);
		validator = new PlanValidator(getApplicationContext(), planModel, defVal);
		premiumCalculator = new PremiumCalculator(getApplicationContext(),defVal, planModel, validator);
		dateCalc = new DateCalc();
		medical_req = new MedicalReq();
		maturity = new GetMaturity(getApplicationContext(), database_path);
		// The age strings must exist before initFields builds the age adapter, and the views must
		// exist before addListeners attaches to them.
		initArrays();
		initFields();
		addListeners();
		// Runs after the age adapter is set, because it looks up the caller's age in that adapter.
		enableDisabeAge(bundle);
		enableDisableButton(bundle);
	}
	/**
	 * Builds one label per whole age from the plan minimum to the maximum; with limits of 18 and
	 * 50 that would be 33 entries, "18" to "50".
	 */
	private void initArrays() {
		minAge = defVal.getAgeMin();
		maxAge = defVal.getAgeMax();
		arrAge = new String[maxAge - minAge + 1];
		for (int i = 0, j = minAge; j <= maxAge; i++, j++) {
			arrAge[i] = String.valueOf(j);
		}

	}

	private void initFields() {
		img_info = (ImageView) findViewById(R.id.info_imageView);
		chkContinuation = (CheckBox) findViewById(R.id.conti_cb);
		spinnerAge = (Spinner) findViewById(R.id.age_spinner);
		spinnerTerm = (Spinner) findViewById(R.id.term_spinner);

		spinnerPPT = (Spinner) findViewById(R.id.ppt_spinner);
		
		spinnerPreCount = (Spinner) findViewById(R.id.nop_spin);
		spinnerMode = (Spinner) findViewById(R.id.mode_spinner);

		spinnerAPYear = (Spinner) findViewById(R.id.year_spin);
		spinnerPWB = (Spinner) findViewById(R.id.pwb_cir_spinner);
		spinnerStlmnt = (Spinner) findViewById(R.id.stlmnt_spinner);
        spinnerSumOption = (Spinner) findViewById(R.id.sumOption_spinner);
        sumHead_tv = (TextView) findViewById(R.id.sum_txtv);

		// The term spinner gets no adapter here; initTermSpinner fills it once an age is chosen.
		adapterAge = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrAge);
		adapterAge
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		ArrayAdapter<String> adapterMode = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, defVal.getPlanModes());
		adapterMode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		initPPTSpinner();

		spinnerAge.setAdapter(adapterAge);
		spinnerMode.setAdapter(adapterMode);

		txtDate = (EditText) findViewById(R.id.dob_eTxt);
		dateBtn = (ImageButton) findViewById(R.id.datePic);
		// Seeds the model with the first listed mode before any mode selection event arrives.
		planModel.setMode(defVal.getPlanModes()[0]);

		txtName = (EditText) findViewById(R.id.name_etxt);
		txtSumAssured = (EditText) findViewById(R.id.sum_etxt);
		
		loyality = (EditText) findViewById(R.id.Loyality_etxt);
		loyality.setTextColor(0xFF000000);
		loyality.setText("0");
		
		txtSumDAB = (EditText) findViewById(R.id.dab_etxt);
		txtSumDAB.setTextColor(0xFF000000);
		txtSumDAB.setText("0");
		txtSumCIR = (EditText) findViewById(R.id.cir_etxt);
		txtSumCIR.setTextColor(0xFF000000);
		txtSumTR = (EditText) findViewById(R.id.tr_etxt);
		txtSumTR.setTextColor(0xFF000000);
		txtBonus = (EditText) findViewById(R.id.bonus_etxt); 
		txtBonus.setText("0");
		txtFab= (EditText) findViewById(R.id.fab_etxt);
		txtFab.setText("0");
		// Taking focus away from the check box keeps the focus on the sum fields, whose focus loss
		// drives validation.
		chkContinuation.setFocusable(false);
		chkContinuation.setFocusableInTouchMode(false);
		btnPreview = (Button) findViewById(R.id.preview_btn);
		btnBack = (Button) findViewById(R.id.button1);
		bonus_tr=(TableRow)findViewById(R.id.bonus_tr);
		bonus_tr1=(TableRow)findViewById(R.id.bonus_tr1);
		bonus_tr2=(TableRow)findViewById(R.id.bonus_tr2);
		/* bonus and fab rows stay hidden */
		bonus_tr.setVisibility(View.GONE);
		bonus_tr1.setVisibility(View.GONE);
		bonus_tr2.setVisibility(View.GONE);
	}

	/**
	 * Text watchers reset validation flags on each edit, and focus listeners revalidate when a
	 * field is left.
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
		txtDate.setOnFocusChangeListener(this);
		dateBtn.setOnClickListener(this);
		img_info.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnPreview.setOnClickListener(this);
		// Touch listeners only recolour these buttons; the clicks are still handled in onClick.
		btnBack.setOnTouchListener(this);
		btnPreview.setOnTouchListener(this);
		chkContinuation.setOnClickListener(this);
	}
	/**
	 * Clearing focus first fires onFocusChange for the field being edited, so its value is
	 * calculated and validated before the checks below.
	 */
	private void goBack() {
		if (focusedView != null)
			focusedView.clearFocus();
		planModel.setPpt(getPpt());
		Intent returnIntent = new Intent();
		Bundle returnBundle = new Bundle();
		BIMData bim = new BIMData();
		// Only a validated sum and age with non-zero values are sent back; any other case leaves
		// the screen open with a toast.
		if (planModel.isSAValidated() && planModel.isAgeValidated()
				&& getAge() != 0 && getSumAssured() != 0) {
			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());
			// A CIR sum below the plan minimum clears the calculator before its premiums are
			// copied into the result.
			if(getCIRSum()<defVal.getCIRMin()){
				premiumCalculator.resetPremiumCalculator();
			}
			initBundle(bim);
			returnBundle.putSerializable("bim", bim);
			returnIntent.putExtra("bundle", returnBundle);
			setResult(RESULT_CANCELED, returnIntent);
			finish();
		} else {
			Toast.makeText(getApplicationContext(),
					"Some values are Invalid.Enter right values.",Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Works like goBack up to the checks, then hands a one-entry list to WSTask instead of
	 * finishing.
	 */
	private void getPreview() {
		if (focusedView != null)
			focusedView.clearFocus();
		planModel.setPpt(getPpt());
		getMedicalReq();

		Intent intent = new Intent();
		Bundle returnBundle = new Bundle();
		BIMData bim = new BIMData();
		if (planModel.isSAValidated() && planModel.isAgeValidated()
				&& getAge() != 0 && getSumAssured() != 0) {
			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());
			initBundle(bim);
			// Tax rate and limit are static on BIMData, so they apply to every BIMData in the
			// process.
			BIMData.setTax(30);
			BIMData.setTaxLimit(45000);
			premiumData = new ArrayList<BIMData>();
			premiumData.add(bim);
			WSTask task = new WSTask();
			task.attach(this);
			task.execute();
		} else {
			Toast.makeText(getApplicationContext(),"Some values are Invalid.Enter right values.",Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Copies the form and the calculator's current premiums into bim, so the calculator must
	 * already hold results for the present inputs.
	 */
	private void initBundle(BIMData bim) {
		// The model's CIR and DAB sums are cleared first, so setSumDAB below always copies zero,
		// while the TR sum set by the caller is kept.
		planModel.setSumCIR(0);
		planModel.setSumDAB(0);
		bim.setLoyality(getLoyality());
		bim.setName(getName());
		bim.setStrDate(getDate());
		bim.setAge(getAge());
		bim.setPlan(getPlan());
		bim.setTerm(getTerm());
		bim.setPpt(getPpt());
		bim.setMode(getMode());
		bim.setSumAssured((int) getSumAssured());

		bim.setBasicPremium(premiumCalculator.getBasicPremium());
		// The rider figure is the rider premium plus the RWB premium, rounded to the nearest whole
		// number.
		bim.setRiderPremium((int) Math.round(premiumCalculator.getRiderPremium()+premiumCalculator.getPremiumRWB()));
		bim.setTotalPremium(premiumCalculator.getTotalPremium());
		bim.setSecondPremium(premiumCalculator.getSubYearPremium());
		bim.setSubYearPremium(premiumCalculator.getSubYearPremium());
		bim.setBonus(getBonus());
		bim.setFab(defVal.getFab());
		bim.setStlmntYr(getStlmntYr());
		bim.setSumDAB((int) planModel.getSumDAB());
		bim.setSumTR((int) planModel.getSumTR());
		bim.setModeFactor(modeFactor);
		bim.setDabAgeMax(defVal.getDABAgeMax());
		bim.setDabAgeMin(defVal.getDABAgeMin());
		bim.setCirAgeMax(defVal.getCIRAgeMax());
		bim.setCirAgeMin(defVal.getCIRAgeMin());
		bim.setTrAgeMax(defVal.getTRAgeMax());
		bim.setTrAgeMin(defVal.getTRAgeMin());
		bim.setDabPremium((int) CustomMath.round(premiumCalculator.getPremiumDAB(), 0));
		bim.setCirPremium((int) CustomMath.round(premiumCalculator.getPremiumCIR(), 0));
		bim.setTrPremium((int) CustomMath.round(premiumCalculator.getPremiumTermRider(), 0));
	}
	private void getMedicalReq() {
		medical_reqired = medical_req.MedicalRequirements(
				String.valueOf(getSumAssured() * 9),
				String.valueOf(getSumAssured() * 9),
				String.valueOf(getAge()), String.valueOf(getAge()));
		// A result of zero or one character is replaced by "N/A" for display.
		if (medical_reqired.length() <= 1)
			medical_reqired = "N/A";

	}
	/**
	 * Only one premium paying term, "1", is offered; it is also handed to the defaults so later
	 * lookups use it.
	 */
	private void initPPTSpinner() {
		String[] pptDataArray;
		
			pptDataArray = new String[1];
			pptDataArray[0] = "1";
		defVal.setPpt(pptDataArray);
		ArrayAdapter<String> adapterPPT = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, pptDataArray);
		adapterPPT
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPPT.setAdapter(adapterPPT);

	}
	/**
	 * The defaults work out the allowed terms from the model, so the age must be in the model
	 * before this runs.
	 */
	private void initTermSpinner() {
		defVal.setTerms();
		String[] termDataArray = defVal.getTerms();
		ArrayAdapter<String> adapterTerm = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, termDataArray);
		adapterTerm.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTerm.setAdapter(adapterTerm);
	}
	/**
	 * When the caller says a plan is already added, the age and name come from the bundle and are
	 * locked; a failed lookup only prints the stack trace and still locks the fields.
	 */
	private void enableDisabeAge(Bundle bundle) {

		boolean isPlanAdded = bundle.getBoolean("PLAN_ADDED");
		if (isPlanAdded) {
			try {
				int age = bundle.getInt("AGE");
				ArrayAdapter test = (ArrayAdapter) spinnerAge.getAdapter();
				int pos = test.getPosition(String.valueOf(age));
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
	 * Reads the bundle field, which onCreate fills with the same object passed in.
	 */
	private void enableDisableButton(Bundle bundle) {
		boolean isPlanSpecific = this.bundle.getBoolean("PLAN_SPECIFIC");
		if (isPlanSpecific) {
			btnBack.setVisibility(View.GONE);
			btnPreview.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Either branch leaves the CIR field disabled and not focusable.
	 */
	private void enableDisableCIR(boolean enb) {
		if(!enb){
			txtSumCIR.setEnabled(enb);
			txtSumCIR.setFocusable(enb);
			txtSumCIR.setFocusableInTouchMode(enb);
			return;
		}
		txtSumCIR.setEnabled(false);
		txtSumCIR.setFocusable(false);
		txtSumCIR.setFocusableInTouchMode(false);

	}/*no CIR for this plan, so disable this part */
	private void enableDisableTR(boolean enb) {
		txtSumTR.setEnabled(enb);
		txtSumTR.setFocusable(enb);
		txtSumTR.setFocusableInTouchMode(enb);
	}
	/**
	 * As with CIR, the DAB field ends up disabled whichever value is passed.
	 */
	private void enableDisableDAB(boolean enb) {
		if(!enb){
			txtSumDAB.setEnabled(enb);
			txtSumDAB.setFocusable(enb);
			txtSumDAB.setFocusableInTouchMode(enb);
			return;
		}
		txtSumDAB.setEnabled(false);
		txtSumDAB.setFocusable(false);
		txtSumDAB.setFocusableInTouchMode(false);

	}
	/**
	 * Returns today's date as day/month/year without zero padding, with the month converted from
	 * Calendar's zero-based value.
	 */
	public String getDate() {

		Calendar calendar = GregorianCalendar
				.getInstance();
		int date = calendar.get(Calendar.DAY_OF_MONTH);
		int month = calendar.get(Calendar.MONTH) + 1;
		int year = calendar.get(Calendar.YEAR);

		return (date + "/" + month + "/" + year);
	}
	/**
	 * Runs the validator only when the sum differs from the last accepted one and a term is
	 * selected, since rider limits depend on the term.
	 */
	private void validateSumAssured() {
		long sumAssured = getSumAssured();
		if (oldSumAssured != sumAssured
				&& spinnerTerm.getSelectedItem() != null) {

			validator.validateSumAssured(sumAssured);
			if (!planModel.isSAValidated()) {
				// Posting the focus request lets the current focus change finish before focus
				// returns to the sum field.
				txtSumAssured.post(new Runnable() {
					@Override
					public void run() {
						txtSumAssured.requestFocus();
					}
				});
			} else {
				// A sum below the TR minimum disables TR here, but the call two lines down sets TR
				// from the model's flag again.
				if (getSumAssured() < defVal.getTRMin())
					enableDisableTR(false);
				enableDisableDAB(planModel.isEnableDAB());
				enableDisableTR(planModel.isEnableTR());
				enableDisableCIR(planModel.isEnableCIR());
				// calculate FAB
				planModel.setFABColumn(sumAssured);
				planModel.setDABValidated(true);
				planModel.setTRValidated(true);
				planModel.setCIRValidated(true);
				setFABValue();
				// Recording the accepted sum lets an unchanged value skip revalidation later.
				oldSumAssured = sumAssured;
			}
		} else if (oldSumAssured == sumAssured)
			planModel.setSAValidated(true);
	}
	/**
	 * Makes the defaults recompute the bonus for the current model before showing it.
	 */
	private void setBonusValue() {
		defVal.resetBonus();
		int bonus=defVal.getBonus();
		txtBonus.setText(String.valueOf(bonus));
	}
	private void setFABValue() {
		
		defVal.resetFab();
		int fab=defVal.getFab();
		txtFab.setText(String.valueOf(fab));
	}
	/**
	 * Updates the model's rider flags for the new age and enables or disables the DAB, TR and CIR
	 * fields to match.
	 */
	private void validateAge() {
		validator.validateAge(getAge());

		/* Enable/Disable DAB */
		enableDisableDAB(planModel.isEnableDAB());
		/* Enable/Disable TR */
		planModel.setDABValidated(planModel.isDABValidated());
		planModel.setTRValidated(planModel.isTRValidated());
		enableDisableTR(planModel.isEnableTR());
		/* Enable/Disable CIR */
		planModel.setCIRValidated(planModel.isCIRValidated());
		enableDisableCIR(planModel.isEnableCIR());
	}
	/* validate methods for riders */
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
		} else if (oldSumCIR != sumCIR && planModel.isCIRValidated()) {
			oldSumCIR = sumCIR;
		}
		// With no CIR sum the PWB option is set back to its first entry.
		if(sumCIR==0){
			spinnerPWB.setSelection(0);
		}
	}
	private void validateDAB() {
		long sumDAB = getDABSum();
		validator.validateDAB(sumDAB);
		if (!planModel.isDABValidated()) {
			txtSumDAB.post(new Runnable() {
				@Override
				public void run() {
					txtSumDAB.requestFocus();
				}
			});
		} else if (oldSumDab != sumDAB && planModel.isDABValidated()) {
			oldSumDab = sumDAB;
		}
	}/* ends validate DAB */
	private void validateTR() {
		long sumTR = getTRSum();
		validator.validateTR(sumTR);
		if (!planModel.isTRValidated()) {
			txtSumTR.post(new Runnable() {
				@Override
				public void run() {
					txtSumTR.requestFocus();
				}
			});
		} else if (oldSumTR != sumTR && planModel.isTRValidated()) {
			oldSumTR = sumTR;
		}
	}/* ends validate TR */
	/**
	 * Fixed plan number set in onCreate.
	 */
	public int getPlan() {
		return plan;
	}
	public String getMode() {
		return spinnerMode.getSelectedItem().toString();
	}
	/**
	 * Throws if the spinner label is not a whole number; all labels come from initArrays, so they
	 * parse.
	 */
	public int getAge() {
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}
	private String getName() {
		String name = "";
		// Looks the field up again by id; it is the same view stored in txtName.
		EditText nameText = (EditText) findViewById(R.id.name_etxt);
		if (nameText.getText() != null)
			name = nameText.getText().toString();
		return name;
	}
	/**
	 * Blank or non-numeric text counts as zero, and the sum readers below do the same.
	 */
	private int getLoyality() {
		EditText loyalityText = (EditText) findViewById(R.id.Loyality_etxt);
		int loyalty = 0;
		try {
			loyalty = Integer.parseInt(loyalityText.getText().toString());
		} catch (Exception e) {
		}
		return loyalty;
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
	/**
	 * The PPT spinner only holds "1", so this returns 1.
	 */
	private int getPpt() {
		return Integer.parseInt(spinnerPPT.getSelectedItem().toString());
	}
	/**
	 * Throws NullPointerException if no term is selected, which happens until an age selection
	 * fills the term spinner.
	 */
	private int getTerm() {
		return Integer.parseInt(spinnerTerm.getSelectedItem().toString());
	}

	private int getStlmntYr() {
		return Integer.parseInt(spinnerStlmnt.getSelectedItem().toString());
	}
// Sets DAB Value in text field
	private void setDABValue(String string) {
		txtSumDAB.setText("0");
	}
	private void setTRValue(String sumTR) {
		txtSumTR.setText(sumTR);
	}
	/**
	 * Like setDABValue, it writes "0" and ignores its argument.
	 */
	private void setCIRValue(String string) {
		txtSumCIR.setText("0");
	}
	private int getBonus() {
		int bonus=0;
		try {
			bonus = Integer.parseInt(txtBonus.getText().toString());
		} catch (Exception e) {
		}return bonus;
	}
	private int getFAB() {
		int fab=0;
		try {
			fab = Integer.parseInt(txtFab.getText().toString());
		} catch (Exception e) {
		}return fab;
	}
	/**
	 * Back and Preview compute the sum assured first if it is not yet valid; both then check
	 * validity again and show a toast on failure.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == btnBack.getId()) {
			if (planModel.isSAValidated()) {
				goBack();
			} else {
				CalculateSumAssured(); 
				goBack();
			}
		} else if(v.getId()==chkContinuation.getId()){
			// The model's continuation flag follows the check box state on each click.
			if (chkContinuation.isChecked())
				planModel.setAdvPreContinuation(true);
			else
				planModel.setAdvPreContinuation(false);
		}else if (v.getId() == img_info.getId()) {
			Intent intent = new Intent(getBaseContext(), PlanInfoDetails.class);
			Bundle bundle = new Bundle();
			bundle.putString("plan", String.valueOf(plan));
			intent.putExtras(bundle);
			startActivity(intent);
		} else if (v.getId() == btnPreview.getId()) {
			if (planModel.isSAValidated())
				getPreview();
			else {
				CalculateSumAssured();
				getPreview();
			}

		}
		else if (v.getId() == dateBtn.getId()) {
			// Handled by onCreateDialog with the same id.
			showDialog(DATE_DIALOG_ID);
		}
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == btnBack.getId()) {
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				btnBack.setTextColor(0xffff0000);
			else if (event.getAction() == MotionEvent.ACTION_UP)
				btnBack.setTextColor(0xff000000);
		} else if (v.getId() == btnPreview.getId()) {
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				btnPreview.setTextColor(0xffff0000);
			else if (event.getAction() == MotionEvent.ACTION_UP)
				btnPreview.setTextColor(0xff000000);
		}
		// Returning false lets the button go on to handle the click.
		return false;
	}
	/**
	 * Spinner changes update the model and then the widgets that depend on them, in the order
	 * mode, term, PWB, sum option, age.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent.getId() == spinnerMode.getId()) {
			mode = getMode();
			planModel.setMode(mode);
			// Compares String references, so setModeYears runs only when a different String object
			// is selected and a term exists.
			if (oldMode != mode
					&& spinnerTerm.getSelectedItem() != null) {
				setModeYears(); 
				oldMode = mode;
			}
		} else if (parent.getId() == spinnerTerm.getId()) {
			term = getTerm();
			planModel.setTerm(term);
			//added for bonus and fab
			setBonusValue();
			setFABValue();
			if (validator.isTRApplicable()) {
				enableDisableTR(true);
				txtSumAssured.clearFocus();
			} else {
				// When TR or CIR does not apply to the term, the field is set to "0" before it is
				// disabled, which the text watcher does not treat as an edit.
				txtSumTR.setText("0");
				enableDisableTR(false);
			}if (validator.isCIRApplicable()){
				enableDisableCIR(true);	
			}
			else {
				txtSumCIR.setText("0");	
				enableDisableCIR(false);	
			}
			if (oldTerm != term) {
				oldTerm = term;
			}
			
		} else if (parent.getId() == spinnerPWB.getId()) {
			boolean chkpwb = false;
			// Choosing YES with no CIR sum sets the spinner back to its first entry, so PWB is
			// only marked selected when there is a CIR sum.
			if (spinnerPWB.getSelectedItem().toString()
					.equalsIgnoreCase("YES")) {
				if (getCIRSum() == 0) {
					spinnerPWB.setSelection(0);
				} else {
					chkpwb = true;
				}
			}
			planModel.setChkPWBSelected(chkpwb);
		}
		else if (parent.getId() == spinnerSumOption.getId()) {
			setSumOption();
		}
		else if (parent.getId() == spinnerAge.getId()) {
			// Sets the age in the model, validates it, then rebuilds the term list for that age,
			// which can fire a term selection.
			planModel.setAge(getAge());
			validateAge();
			initTermSpinner();
		}
	}
	/**
	 * Returning false leaves every editor action to the default handling.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v.getId() == txtSumAssured.getId()) {
			// Leaving the sum field computes the sum assured only once the age is valid; gaining
			// focus records the field for goBack and getPreview.
			if (!hasFocus && planModel.isAgeValidated())
				CalculateSumAssured(); 
			else if (hasFocus)
				focusedView = txtSumAssured;
		} else if (v.getId() == txtSumDAB.getId()) {
			if (!hasFocus) {
				validateDAB();
			} else if (hasFocus) {
				// Whenever the DAB sum is valid, both checks write "0" into the field.
				if (planModel.isDABValidated())
					setDABValue(String.valueOf(planModel.getSumDAB()));

				if (planModel.isDABValidated())
					setDABValue(String.valueOf(planModel.getSumDAB()));

				focusedView = txtSumDAB;
			}
		} else if (v.getId() == txtSumTR.getId()) {
			if (!hasFocus) {
				validateTR();
			} else if (hasFocus) {
				if (planModel.isTRValidated())
					setTRValue(String.valueOf(planModel.getSumTR()));

				focusedView = txtSumTR;
			}
		} else if (v.getId() == txtSumCIR.getId()) {
			if (!hasFocus) {
				validateCIR();
			} else if (hasFocus) {
				if (planModel.isCIRValidated())
					setCIRValue(String.valueOf(planModel.getSumCIR()));
				focusedView = txtSumCIR;
			}
		}
	}// ends onFocusChangeListener
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}
	/**
	 * Shared watcher for the sum field and the three rider fields; it stores the view so one class
	 * can tell which field changed.
	 */
	class MyTextWatcher implements TextWatcher {

		private View view;

		public MyTextWatcher(View view) {
			this.view = view;
		}

		public void afterTextChanged(Editable s) {
			if (view.getId() == txtSumAssured.getId()) {
				// Each edit makes the sum invalid and clears the computed value until
				// CalculateSumAssured sets it again.
				planModel.setSAValidated(false);
				sumAssured = Long.MIN_VALUE;
				isSumInitlized = true;
				if (getSumAssured() >= defVal.getSumAssuredMin())
					validateSumAssured();
			} else if (view.getId() == txtSumDAB.getId()) {
				// The text "0" does not clear a rider's flag, so resetting a field to zero keeps
				// it valid.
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

	}// ends MyTextWatcher class
	private String getSumOptionValue() {
		return spinnerSumOption.getSelectedItem().toString();
	}
	/**
	 * Picks the heading by checking for "Sum", then "Premium", then "Maturity", and clears the
	 * entered figure and the computed sum so the new option starts empty.
	 */
	private void setSumOption() {
		if (getSumOptionValue().contains("Sum")) 
			sumHead_tv.setText(getResources().getString(
					R.string.sum_assured));
		else if (getSumOptionValue().contains("Premium")) 
			sumHead_tv.setText(getResources().getString(
					R.string.premium));
		else if (getSumOptionValue().contains("Maturity")) 
			sumHead_tv.setText(getResources().getString(
					R.string.maturity_amnt));
		txtSumAssured.setText("");
		setSumAssured(0);
	}
	private long getSumAssured() {

		return sumAssured;
	}
	/**
	 * Same mapping as setModeYears() but for a given name, so a mode can be used without changing
	 * the spinner.
	 */
	private void setModeYears(String modeName) {
		if (modeName.equalsIgnoreCase("Yearly")) {
			years = 1;
			modeFactor = 1;
		} else if (modeName.equalsIgnoreCase("Half Yearly")) {
			years = 0.50;
			modeFactor = 2;
		} else if (modeName.equalsIgnoreCase("Quarterly")) {
			years = 0.25;
			modeFactor = 4;
		} else if (modeName.equalsIgnoreCase("Monthly")) {
			years = 1.0 / 12;
			modeFactor = 12;
		} else if (modeName.equalsIgnoreCase("Monthly ECS")) {
			years = 1.0 / 12;
			modeFactor = 12;
		} else if (modeName.equalsIgnoreCase("SSS")) {
			years = 1.0 / 12;
			modeFactor = 12;
		}
		planModel.setModeYears(years);
	}
	private long getEnteredSum() {
		long enteredSum = 0;
		try {
			enteredSum = Long.parseLong(txtSumAssured.getText().toString());
		} catch (Exception e) {
		}
		return enteredSum;
	}
	/**
	 * Turns the entered figure into a sum assured according to the sum option, then validates it.
	 */
	private void CalculateSumAssured() {
		if (getSumOptionValue().contains("Sum")) {
			setSumAssured(getEnteredSum());
			validateSumAssured();
		} else if (getSumOptionValue().contains("Premium")) {
			// The "All" mode is priced as Yearly.
			if (getMode().equalsIgnoreCase("All")) {
				setModeYears("Yearly");
				planModel.setMode("Yearly");
			} else {
				setModeYears(getMode());
				planModel.setMode(getMode());
			}
			planModel.setPpt(getPpt());
			// The figure is taken per instalment and scaled to a year, e.g. 5000 Quarterly gives
			// 5000 × 4 = 20000.
			planModel.setEntered_sum(getEnteredSum()* modeFactor);
			Long calculateReverseSum = premiumCalculator
					.calculateReverseSum();
			// A reverse sum at or below the plan minimum is raised to the minimum; with a minimum
			// of 100000, 80000 becomes 100000.
			setSumAssured(calculateReverseSum<=defVal.getSumAssuredMin() ? defVal
					.getSumAssuredMin() : calculateReverseSum);
			validateSumAssured();
		} else if (getSumOptionValue().contains("Maturity")) {
			// maturity
			long maturityInputSum = getEnteredSum();
			// Works the sum back from a maturity amount using the term and the current bonus and
			// FAB field values.
			long sumFroMat = maturity.getSumFromMaturity(plan,
					maturityInputSum, getTerm(), getBonus(),
					getFAB());
			setSumAssured(sumFroMat<=defVal.getSumAssuredMin() ?defVal
					.getSumAssuredMin() : sumFroMat);
			validateSumAssured();
		}
		// FAB is refreshed for whichever sum was chosen above.
		planModel.setFABColumn(getSumAssured());
		setFABValue();
	}
	private void setSumAssured(long sumAssured) {

		
		this.sumAssured = sumAssured;
	}
	/**
	 * Returns a message to show on failure, or null after putting the computed model into the
	 * intent under "bun".
	 */
	private static String calculatePreviewData(En_837 activity ,Intent intent) {
		if (activity.getPremiumData().isEmpty())
			return ("Please Fill Full Details for Plan Presentation!");
		Bundle bun = new Bundle();
		IdeaMixModel model = new IdeaMixModel(activity.getPremiumData().get(0)
				.getName(), activity.getPremiumData().get(0).getAge());
		String db_path = "/data/data/" + activity.getPackageName()	+ "/databases/";
		calculator = new IdeaMixCalculator(
				activity.getApplicationContext(), db_path,
				activity.getPremiumData(), model);

		int count = calculator.calculateSpecificPlan();
		// A count of zero or less means the calculator produced no plan rows.
		if (count <= 0)
			return (("Please Correct your Values."));
		else {
			bun.putSerializable("model", model); 
			intent.putExtra("bun", bun);
			return null;
		}
	}
	/**
	 * Static so it holds no hidden reference to the activity; the activity is passed in with
	 * attach and must be set before execute.
	 */
	public static class WSTask extends AsyncTask<Void, Integer, Void>
    {
        private En_837 activity = null;
        private String exception = null;
        private boolean isFinished;
        private Intent intent = null;

        public void attach(En_837 activity){
            this.activity = activity;
        }
        public void detach(){
            this.activity = null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread before the background work; onPostExecute dismisses it
            // through the same static field.
            myPd_ring = ProgressDialog.show(activity, "Please wait", "Calculation in Process....", true);
            myPd_ring.setCancelable(true);
            myPd_ring.setInverseBackgroundForced(true);

        }

        @Override
        protected Void doInBackground(Void... params) {
			// Runs on a worker thread and only builds the intent and its extras; the screen is
			// started in onPostExecute.
			intent = new Intent(activity, IdeaMixActivity.class);
			exception = calculatePreviewData(activity,intent);
			Bundle bun = new Bundle();
			bun.putStringArrayList("planlist", myPlanArray);
			bun.putStringArrayList("planNolist", myPlanNoArray);
			bun.putString("medical", medical_reqired);
			bun.putString("agntCpy", "true");
			intent.putExtra("plansDetails", activity.getTotalPlanDetails());
			intent.putExtra("bundle", bun);

			return null;
        }

		@Override
        protected void onPostExecute(Void res) {
            super.onPostExecute(res);
            // Marks the task as done before the dialog is dismissed and the result is shown.
            isFinished = true;
            myPd_ring.dismiss();
            // A non-null message means the calculation failed, so it is shown instead of opening
            // the result screen.
            if (exception != null) {
                CustomAlert.getAlert(exception, activity);
            }
			else {
				activity.startActivity(intent);
			}
        }

        public boolean isFinished() {
            return isFinished;
        }

        public void setFinished(){
            this.isFinished = true;
        }
    }
	public ArrayList<BIMData> getPremiumData() {
		return premiumData;
	}

	/**
	 * Builds one row of 13 strings per entry marked for preview, e.g. term 10 and PPT 1 become
	 * "10/1". An exception stops the loop and returns the rows built so far.
	 */
	private ArrayList<String[]> getTotalPlanDetails() {
		ArrayList<String[]> listofPlans = new ArrayList<>();

		try {
			for (int i = 0; i < premiumData.size(); i++) {
				if (premiumData.get(i).isPreviewSelected())
					listofPlans.add(new String[]{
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
							String.valueOf(premiumData.get(i).getSecondPremium())});
			}
		} catch (Exception e) {
		}
		return listofPlans;
	}
	static final int DATE_DIALOG_ID = 0;
	// the callback received when the user "sets" the date in the dialog
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;
			String mnth="",mday="";
			String myear = String.valueOf(selectedYear);
			int i=month+1;
			mnth=String.valueOf(i);
			mday=String.valueOf(day);
			// month is zero-based, so a value below 9 means a one-digit month; 8 becomes "09"
			// while 9 becomes "10" without a pad.
			if(month<9){ mnth="0"+mnth; };
			if(day<10) mday="0"+mday;
			
			txtDate.setText(mday + "/" + mnth + "/" + myear);
			getProperAge();
		}
	};
	private String getDateOfBirth() {
		return txtDate.getText().toString();
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		// The date dialog opens on today's date; any other id gets null.
		switch (id) {
		case DATE_DIALOG_ID:
			// set date as current date
			final Calendar c = Calendar.getInstance();
			int yy = c.get(Calendar.YEAR);
			int mm = c.get(Calendar.MONTH);
			int dd = c.get(Calendar.DAY_OF_MONTH);
			return new DatePickerDialog(this, datePickerListener,
					yy, mm, dd);
		}
		return null;
	}
	/**
	 * Turns the typed date of birth into an age for this plan and selects it in the age spinner.
	 * An age outside the plan limits shows a toast with the range, and the selection is still
	 * attempted.
	 */
	private void getProperAge() {
		String currentAge = dateCalc.getCurrentAge(plan,getDateOfBirth());
		if(Integer.parseInt(currentAge)<minAge||Integer.parseInt(currentAge)>maxAge){
			Toast.makeText(getApplicationContext(), "Please select age between "+String.valueOf(minAge)+ " to "+String.valueOf(maxAge),Toast.LENGTH_SHORT).show();	
		}
		spinnerPos = adapterAge.getPosition(currentAge);
		spinnerAge.setSelection(spinnerPos);
	}
	public int getTax() {
		return 10;
	}

}
