/*
 * An Android screen that collects inputs for one premium plan (age, term, payment mode and the sum
 * assured with its DAB, TR and CIR rider sums), checks them through a PlanValidator and sends the
 * result on. The PlanValidator records its pass or fail verdicts as flags on a shared PlanModel.
 * onCreate builds the PlanModel, the ValuesPlan_14 defaults, the validator and the
 * PremiumCalculator over the app's databases directory, then wires every spinner, text watcher and
 * focus listener to this activity. Text edits clear validation flags, focus loss re-runs
 * validation, and spinner choices push age, term and mode into the model. Back and Preview copy
 * the inputs into a BIMData through initBundle. Back returns it to the caller; Preview runs
 * WSTask, which calculates off the UI thread and starts IdeaMixActivity.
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

import fenbetec.MedicalReq;
import fenbetec.PlanModel;
import fenbetec.PlanValidator;
import fenbetec.PremiumCalculator;

import util.CustomAlert;
import util.CustomMath;
import util.DateCalc;

public class SI_831 extends Activity implements View.OnFocusChangeListener,
		AdapterView.OnItemSelectedListener, View.OnTouchListener, View.OnClickListener, TextView.OnEditorActionListener {

	private ArrayAdapter<String> adapterAge;
	private String mode;
	private static String medical_reqired;
	private int minAge, maxAge, plan;
	/**
	 * Last sum assured that passed validation; -1 means none yet, so the first entered value
	 * always differs and gets validated.
	 */
	private long oldSumAssured = -1;
	private int term = 0, oldTerm = -1;
	/**
	 * Last DAB, TR and CIR sums that validated; -1 means none accepted yet.
	 */
	private long oldSumDab = -1, oldSumTR = -1, oldSumCIR = -1;
	private String oldMode = "";
	private Spinner spinnerAge, spinnerTerm, spinnerMode, spinnerPWB, spinnerPPT, spinnerStlmnt, spinnerAPYear, spinnerPreCount;
	private static IdeaMixCalculator calculator;
	private EditText txtSumDAB, txtSumTR, txtSumCIR, txtDate,loyality;
	private ImageButton dateBtn;
	private PlanValidator validator;
	private EditText txtName, txtSumAssured, txtBonus, txtFab;
	private String[] arrAge;
	private CheckBox chkContinuation;
	private ArrayList<BIMData> premiumData;
	private PremiumCalculator premiumCalculator;
	/**
	 * Fraction of a year covered by one installment, with modeFactor as the installments per year;
	 * both are set together by setModeYears and default to yearly.
	 */
	private double years = 1;
	private int modeFactor = 1;
	private PlanModel planModel;
	private TextView plan_tv;
	private ImageView img_info;
	private DefaultValues defVal;
	/**
	 * The sum field that last gained focus; goBack and getPreview clear its focus so its
	 * focus-loss validation runs before the flags are read.
	 */
	private View focusedView;
    /**
     * Cached parse of the sum assured text; Long.MIN_VALUE means "not parsed yet" and is restored
     * by MyTextWatcher on every edit.
     */
    private long sumAssured = Long.MIN_VALUE;
	static final int DATE_DIALOG_ID = 0;
	private int day, year, month;
	protected boolean isSumInitlized;
	private DateCalc dateCalc;
	private int spinnerPos;
	private TableRow bonus_tr,bonus_tr1,bonus_tr2;
	/**
	 * Static so the static WSTask can show and dismiss it; onDestroy dismisses it and sets it to
	 * null.
	 */
	private static ProgressDialog myPd_ring;
	private WSTask wsTask;
	private MedicalReq medical_req;
	private Button btnBack, btnPreview;
	private Bundle bundle;
	/**
	 * Static so WSTask's background step can read them; onCreate refills each with this plan's
	 * single entry.
	 */
	private static ArrayList<String> namesArray, plannoArray;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loyality_form);
		
		// The caller's flags and prefill values arrive in the "bundle" extra and are read by
		// enableDisabeAge and enableDisableButton.
		bundle = getIntent().getBundleExtra("bundle");
		
		plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
		plan_tv.setText("831 (JEEVAN SANGAM) ");
		plan = 831;
		
		namesArray = new ArrayList<String>();
		plannoArray = new ArrayList<String>();
		namesArray.add("831 (JEEVAN SANGAM) ");
		plannoArray.add("831");
		
		// The app's private database directory; calculatePreviewData rebuilds the same path for
		// IdeaMixCalculator.
		String path = "/data/data/" + getPackageName() + "/databases/";
		planModel = new PlanModel(" RATES_ENDW", "CRITICAL", "TRNBN", "CRITICAL_PWB", "SLRIDERMAS", "PLANS", "REBATE",path,plan);
		
		// Construction order matters: the defaults take planModel, the validator takes both, and
		// the calculator takes all three.
		defVal = new ValuesPlan_14(getApplicationContext(),path,planModel);
		validator = new PlanValidator(getApplicationContext(), planModel, defVal);
		premiumCalculator= new PremiumCalculator(getApplicationContext(),defVal, planModel, validator);
		
		dateCalc = new DateCalc();
		medical_req = new MedicalReq();
		
		// initArrays must run first because initFields builds the age adapter from arrAge; the
		// enable/disable calls come last, after the views and listeners exist.
		initArrays();
		initFields();
		addListeners();
		enableDisabeAge(bundle);
		enableDisableButton(bundle);
	}

	private void initArrays() {
		minAge = defVal.getAgeMin();
		maxAge = defVal.getAgeMax();
		// One string per whole age, both ends included; for example, min 18 and max 65 give 48
		// entries, "18" to "65".
		arrAge = new String[(maxAge - minAge) + 1];
		
		for (int i = 0, j = minAge; j <= maxAge; i++, j++)
			arrAge[i] = String.valueOf(j);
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
		
		// Kept as a field so getProperAge can look up the list position of an age string.
		adapterAge = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, arrAge);
		adapterAge.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		@SuppressWarnings({ "rawtypes", "unchecked" })
		final 
		ArrayAdapter adapterMode = new ArrayAdapter(this,android.R.layout.simple_spinner_item, defVal.getPlanModes());
		adapterMode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// The term spinner is not filled here; initTermSpinner runs from onItemSelected once an
		// age has reached the model.
		initPPTSpinner();
		
		spinnerAge.setAdapter(adapterAge);
		spinnerMode.setAdapter(adapterMode);

		txtDate = (EditText) findViewById(R.id.dob_eTxt);
		dateBtn = (ImageButton) findViewById(R.id.datePic);

		// Gives the model a mode before the mode spinner reports its first selection.
		planModel.setMode(defVal.getPlanModes()[0]);

		txtName = (EditText) findViewById(R.id.name_etxt);

		txtSumAssured = (EditText) findViewById(R.id.sum_etxt);

		// Defaults to "0", which getLoyality parses; any non-numeric text there becomes 0 as well.
		loyality=(EditText) findViewById(R.id.Loyality_etxt);
		loyality.setTextColor(Color.BLACK);
		loyality.setText("0");

		txtSumDAB = (EditText) findViewById(R.id.dab_etxt);
		txtSumDAB.setTextColor(Color.BLACK);
		txtSumDAB.setText("0");
		
		txtSumCIR = (EditText) findViewById(R.id.cir_etxt);
		txtSumCIR.setTextColor(Color.BLACK);
		
		txtSumTR = (EditText) findViewById(R.id.tr_etxt);
		txtSumTR.setTextColor(Color.BLACK);
		
		txtBonus = (EditText) findViewById(R.id.bonus_etxt);
		txtBonus.setText("0");
		
		txtFab = (EditText) findViewById(R.id.fab_etxt);
		txtFab.setText("0");
		// The checkbox cannot take focus, so tapping it leaves focus, and any pending focus-loss
		// validation, with the current sum field.
		chkContinuation.setFocusable(false);
		chkContinuation.setFocusableInTouchMode(false);
		
		btnPreview = (Button) findViewById(R.id.preview_btn);
		btnBack = (Button) findViewById(R.id.button1);
		
		bonus_tr = (TableRow) findViewById(R.id.bonus_tr);
		bonus_tr1 = (TableRow) findViewById(R.id.bonus_tr1);
		bonus_tr2 = (TableRow) findViewById(R.id.bonus_tr2);
		
		// The bonus rows stay hidden, though setBonusValue still fills txtBonus.
		bonus_tr.setVisibility(View.GONE);
		bonus_tr1.setVisibility(View.GONE);
		bonus_tr2.setVisibility(View.GONE);
	}

	private void addListeners() {
		
		// Each watcher keeps its own view so afterTextChanged can tell which sum field changed.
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
		txtSumAssured.setOnFocusChangeListener(this);
		txtSumDAB.setOnFocusChangeListener(this);
		txtSumTR.setOnFocusChangeListener(this);
		txtSumCIR.setOnFocusChangeListener(this);
		txtDate.setOnFocusChangeListener(this);
		dateBtn.setOnClickListener(this);
		img_info.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnPreview.setOnClickListener(this);
		// The touch listeners only recolor the buttons; onTouch returns false, so the click
		// listeners still fire.
		btnBack.setOnTouchListener(this);
		btnPreview.setOnTouchListener(this);
		chkContinuation.setOnClickListener(this);
	}
	
	private void goBack() {
		
		// Clearing focus fires onFocusChange for the field being edited, so its value is validated
		// before the flags below are checked.
		focusedView.clearFocus();
		
		planModel.setPpt(getPpt());
		
		Intent goBackIntent = new Intent();
		Bundle b = new Bundle();

		BIMData myData = new BIMData();

		// The sum assured, age and TR flags must all pass, and the age and sum must both be
		// non-zero.
		if(planModel.isSAValidated() && planModel.isAgeValidated() && planModel.isTRValidated() && (getAge() != 0) && (getSumAssured() != 0)){
		
			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());
			
			// A CIR sum below the default minimum resets the calculator before initBundle reads
			// premiums from it.
			if(getCIRSum() < defVal.getCIRMin())
				premiumCalculator.resetPremiumCalculator();
	
			initBundle(myData);
	
			b.putSerializable("bim", myData);
			goBackIntent.putExtra("bundle", b);
			// The data goes back with RESULT_CANCELED, so the caller must read the "bundle" extra
			// whatever the result code is.
			setResult(Activity.RESULT_CANCELED, goBackIntent);
	
			finish();
			
		}else{
			Toast.makeText(getApplicationContext(), "Some values are Invalid.Enter right values.", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void getPreview() {
		
		focusedView.clearFocus();
		
		planModel.setPpt(getPpt());
		
		// Stores the medical requirement text in the static field that WSTask puts in the preview
		// bundle.
		getMedicalReq();

		Intent intent = new Intent();
		Bundle b = new Bundle();
		
		BIMData myData = new BIMData();

		if(planModel.isSAValidated() && planModel.isAgeValidated() && planModel.isTRValidated() && (getAge() != 0) && (getSumAssured() != 0)){
			
			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());
			
			initBundle(myData);
			
			// initBundle sets the static tax to getTax() (10); these lines then overwrite it with
			// 30, so preview uses 30 while Back leaves 10.
			BIMData.setTax(30);
			BIMData.setTaxLimit(45000);

			// A fresh one-entry list each time; calculatePreviewData reads entry 0.
			premiumData = new ArrayList<BIMData>();
			premiumData.add(myData);
			
			// Kept in a field so onDestroy can cancel it; attach must come before execute because
			// onPreExecute uses the activity.
			final WSTask wsTask = new WSTask();
			wsTask.attach(this);
			this.wsTask = wsTask;
			wsTask.execute();
		}else{
			Toast.makeText(getApplicationContext(), "Some values are Invalid.Enter right values.", Toast.LENGTH_SHORT).show();		
		}
	}

	private void initBundle(final BIMData myData) {

		// Zeroes the model's CIR and DAB sums after the caller has just set them, and before any
		// of them is copied below.
		planModel.setSumCIR(0);
		planModel.setSumDAB(0);

		myData.setLoyality(getLoyality());
		myData.setName(getName());
		myData.setStrDate(getDate());
		myData.setAge(getAge());
		myData.setPlan(getPlan());
		myData.setTerm(getTerm());
		myData.setPpt(getPpt());
		myData.setMode(getMode());
		// The long sum assured is narrowed to int, so values above 2,147,483,647 do not keep their
		// value.
		myData.setSumAssured((int) getSumAssured());
		myData.setBasicPremium(premiumCalculator.getBasicPremium());
		// The rider premium plus the PWB-named premium, rounded to a whole number; for example,
		// 120.4 + 35.3 = 155.7 becomes 156.
		myData.setRiderPremium((int) Math.round(premiumCalculator.getRiderPremium() + premiumCalculator.getPremiumRWB()));
		myData.setTotalPremium(premiumCalculator.getTotalPremium());
		myData.setSubYearPremium(premiumCalculator.getSubYearPremium());
		myData.setAdvPreContinuation(planModel.isAdvPreContinuation());
		myData.setAdvPreYr(planModel.getAdvPreYear());
		myData.setAdvPreCount(planModel.getAdvPreCount());
		
		// The bonus is stored as 0 even though txtBonus shows the default bonus.
		myData.setBonus(0);
		myData.setFab(defVal.getFab());
		myData.setStlmntYr(getStlmntYr());
		myData.setSumDAB((int) planModel.getSumDAB());
		myData.setSumTR((int) planModel.getSumTR());

		BIMData.setTax(getTax());
		myData.setModeFactor(modeFactor);

		myData.setDabAgeMax(defVal.getDABAgeMax());
		myData.setDabAgeMin(defVal.getDABAgeMin());
		myData.setCirAgeMax(defVal.getCIRAgeMax());
		myData.setCirAgeMin(defVal.getCIRAgeMin());
		myData.setTrAgeMax(defVal.getTRAgeMax());
		myData.setTrAgeMin(defVal.getTRAgeMin());

		// Each rider premium is rounded to 0 decimal places by CustomMath and then cast to int.
		myData.setDabPremium((int) CustomMath.round(premiumCalculator.getPremiumDAB(), 0));
		myData.setCirPremium((int) CustomMath.round(premiumCalculator.getPremiumCIR(), 0));
		myData.setTrPremium((int) CustomMath.round(premiumCalculator.getPremiumTermRider(), 0));
	}
	
	private void getMedicalReq() {

		// The sum assured and the age are each passed twice, filling both pairs of arguments.
		medical_reqired = medical_req.MedicalRequirements(String.valueOf(getSumAssured()), 
														String.valueOf(getSumAssured()),
														String.valueOf(getAge()),
														String.valueOf(getAge()));
		// An empty or one-character result is replaced with "N/A".
		if (medical_reqired.length() <= 1) {
			medical_reqired = "N/A";
		}
	}

	private void initPPTSpinner() {
		
		// The only premium-paying-term option is "1"; it is also pushed into the defaults, so
		// getPpt can only return 1.
		final String[] pptArray = new String[1];
		pptArray[0] = "1";
		defVal.setPpt(pptArray);
		
		@SuppressWarnings({ "rawtypes", "unchecked" })
		final ArrayAdapter adapterPpt = new ArrayAdapter(this,android.R.layout.simple_spinner_item, pptArray);
		adapterPpt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPPT.setAdapter(adapterPpt);
	}
	
	private void initTermSpinner() {
		
		// The terms are recomputed from the defaults each time, which depend on the age already
		// set in the model by onItemSelected.
		defVal.setTerms();
		final String[] terms = defVal.getTerms();
		
		@SuppressWarnings({ "rawtypes", "unchecked" })
		final ArrayAdapter adapterTerm = new ArrayAdapter(this, android.R.layout.simple_spinner_item, terms);
		adapterTerm.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTerm.setAdapter(adapterTerm);
	}

	private void setModeYears() {

		// Maps the mode label to the year fraction and installments per year; for example,
		// "Quarterly" gives 0.25 and 4. A label matching none of the cases keeps the previous
		// values.
		final String m = spinnerMode.getSelectedItem().toString();

		if (m.equalsIgnoreCase("Yearly")) {
			years = 1;
			modeFactor = 1;
		} else if (m.equalsIgnoreCase("Half Yearly")) {
			years = 0.5;
			modeFactor = 2;
		} else if (m.equalsIgnoreCase("Quarterly")) {
			years = 0.25;
			modeFactor = 4;
		} else if (m.equalsIgnoreCase("Monthly")) {
			// One twelfth of a year; the three monthly-style labels share it.
			years = 0.08333333333333333;
			modeFactor = 12;
		} else if (m.equalsIgnoreCase("Monthly ECS")) {
			years = 0.08333333333333333;
			modeFactor = 12;
		} else if (m.equalsIgnoreCase("SSS")) {
			years = 0.08333333333333333;
			modeFactor = 12;
		}

		planModel.setModeYears(years);
	}

	private void enableDisabeAge(Bundle b) {

		// With PLAN_ADDED set, the age and name come from the bundle and both controls are locked.
		boolean plan_spec = b.getBoolean("PLAN_ADDED");

		if (plan_spec) {
			try{
				final int age = b.getInt("AGE");
				// Finds the list position of the passed age's string so the age spinner can show
				// it.
				final int spinnerPosition = ((ArrayAdapter<String>)spinnerAge.getAdapter()).getPosition(String.valueOf(age));
				spinnerAge.setSelection(spinnerPosition);
				final String name = b.getString("NAME");
				txtName.setText(name);
				
			}catch(Exception e){
				// Any failure is only printed; the controls below are still locked according to
				// the flag.
				e.printStackTrace();
			}
		}
		
		spinnerAge.setEnabled(!plan_spec);
		txtName.setEnabled(!plan_spec);
		txtName.setFocusable(!plan_spec);
		txtName.setFocusableInTouchMode(!plan_spec);
	}

	private void enableDisableButton(Bundle b) {
		
		// With PLAN_SPECIFIC set, Back is hidden and only Preview is offered.
		boolean plan_spec = bundle.getBoolean("PLAN_SPECIFIC");
		
		if (plan_spec) {
			btnBack.setVisibility(View.GONE);
			btnPreview.setVisibility(View.VISIBLE);
		}
	}

	private void enableDisableCIR(final boolean isEnabled) {
		txtSumCIR.setEnabled(false);
		txtSumCIR.setFocusable(false);
		txtSumCIR.setFocusableInTouchMode(false);
	}

	private void enableDisableTR(final boolean isEnabled) {
		// Enabled and focusability change together, so a disabled TR field cannot take focus or
		// reach its focus-loss validation.
		txtSumTR.setEnabled(isEnabled);
		txtSumTR.setFocusable(isEnabled);
		txtSumTR.setFocusableInTouchMode(isEnabled);
	}

	private void enableDisableDAB(final boolean isEnabled) {
		txtSumDAB.setEnabled(false);
		txtSumDAB.setFocusable(false);
		txtSumDAB.setFocusableInTouchMode(false);
	}

	/**
	 * Today's date as d/M/yyyy with no zero padding; Calendar months start at 0, so MONTH 2
	 * becomes "3".
	 */
	public String getDate() {
		final Calendar calender = GregorianCalendar.getInstance();

		final int date = calender.get(Calendar.DAY_OF_MONTH);
		final int m = calender.get(Calendar.MONTH);
		final int y = calender.get(Calendar.YEAR);
		final int month = m + 1;

		final String DateString = date + "/" + month + "/" + y;
		return DateString;
	}
	
	private void validateSumAssured() {
		
		final long sa = getSumAssured();
		
		// Re-validates only when the sum differs from the last accepted one and a term has been
		// chosen.
		if ((oldSumAssured != sa) && (spinnerTerm.getSelectedItem() != null)) {

			validator.validateSumAssured(sa);

			// On failure, the focus request is posted so it runs after the current focus change
			// completes, sending the user back to the sum field.
			if (! planModel.isSAValidated()) {
				final Runnable run = new Runnable() {
					@Override
					public void run() {
						txtSumAssured.requestFocus();
					}
				};
				txtSumAssured.post(run);

			}else{
				
				if(getSumAssured() < defVal.getTRMin()){
					enableDisableTR(false);
				}
				
				enableDisableDAB(planModel.isEnableDAB());
				enableDisableTR(planModel.isEnableTR());
				enableDisableCIR(planModel.isEnableCIR());
				
				// Picks the FAB column from the accepted sum; setFABValue then refreshes the shown
				// FAB from the defaults.
				planModel.setFABColumn(sa);
				
				// DAB and CIR are marked valid here; TR is re-checked only when its field is
				// enabled and non-zero, otherwise it counts as valid.
				planModel.setDABValidated(true);
				if (txtSumTR.isEnabled() && getTRSum() != 0) {
					validator.validateTR(getTRSum());
				} else {
					planModel.setTRValidated(true);
				}
				planModel.setCIRValidated(true);
				
				setFABValue();
				
				oldSumAssured = sa;
			}
			
		}else if(oldSumAssured == sa){
			
			planModel.setSAValidated(true);
		}
	}
	
	private void setBonusValue() {
		
		// The defaults recompute the bonus, and the result is then shown.
		defVal.resetBonus();
		final int val = defVal.getBonus();
		txtBonus.setText(String.valueOf(val));
	}
	
	private void setFABValue() {
		
		defVal.resetFab();
		final int val = defVal.getFab();
		txtFab.setText(String.valueOf(val));
	}
	
	private void validateAge() {
		
		validator.validateAge(getAge());

		enableDisableDAB(planModel.isEnableDAB());
		// Each rider flag is read before its field is toggled and written back afterwards. Making
		// a focused field unfocusable drops its focus, which can run that field's validation and
		// change its flag.
		boolean dab = planModel.isDABValidated();
		planModel.setDABValidated(dab);
		
		boolean tr = planModel.isTRValidated();
		enableDisableTR(planModel.isEnableTR());
		planModel.setTRValidated(tr);
		
		boolean cir = planModel.isCIRValidated();
		enableDisableCIR(planModel.isEnableCIR());
		planModel.setCIRValidated(cir);
	}
	
	private void validateCIR() {

		final long sum = getCIRSum();
		validator.validateCIR(sum);
		
		if (! planModel.isCIRValidated()) {

			final Runnable run = new Runnable() {
				@Override
				public void run() {
					txtSumCIR.requestFocus();
				}
			};
			txtSumCIR.post(run);
			
		}else if ((oldSumCIR != sum) && (planModel.isCIRValidated())) {
			
			oldSumCIR = sum;
		}
		
		// A zero CIR sets the PWB spinner back to its first entry, matching onItemSelected, which
		// refuses "YES" while CIR is 0.
		if(sum == 0)
			spinnerPWB.setSelection(0);
	}
	
	private void validateDAB() {
		
		final long dab = getDABSum();
		validator.validateDAB(dab);
		
		// A failed DAB value sends focus back to its field through a posted request; a passing,
		// changed value becomes the last accepted one.
		if (! planModel.isDABValidated()) {

				final Runnable run = new Runnable() {
					@Override
					public void run() {
						txtSumDAB.requestFocus();
					}
				};
				txtSumDAB.post(run);
				
		}else if ((oldSumDab != dab) && (planModel.isDABValidated())) {
			
			oldSumDab = dab;
		}
	}

	private void validateTR() {
		
		final long tr = getTRSum();
		validator.validateTR(tr);
		
		// Same pattern as validateDAB, for the TR sum.
		if (! planModel.isTRValidated()) {

				final Runnable run = new Runnable() {
					@Override
					public void run() {
						txtSumTR.requestFocus();
					}
				};
				txtSumTR.post(run);
				
		}else if ((oldSumTR != tr) && (planModel.isTRValidated())) {
			oldSumTR = tr;
		}
	}

	public int getPlan() {
		return this.plan;
	}

	public String getMode() {
		return spinnerMode.getSelectedItem().toString();
	}
	
	public int getAge() {
		// The items are the numeric strings built in initArrays, so parseInt succeeds for any
		// listed age.
		String s = spinnerAge.getSelectedItem().toString();
		return Integer.parseInt(s);
	}

	private String getName() {

		EditText txtName = (EditText) findViewById(R.id.name_etxt);
		return (txtName.getText() != null) ? txtName.getText().toString() : "";
	}
	
	private int getLoyality() {

		// Looks the view up again by id; empty or non-numeric text gives 0.
		EditText txtName = (EditText) findViewById(R.id.Loyality_etxt);
		int loyality=0;
		try
		{
			loyality =Integer.parseInt(txtName.getText().toString());
		}
		catch(Exception e)
		{
			loyality=0;
		}
		return loyality;
		
	}
	
	private long getSumAssured() {
		
		// Parses once and caches the value until MyTextWatcher resets it; unparseable text such as
		// "abc" caches 0.
		if (sumAssured == Long.MIN_VALUE) {
			
			long sa = 0;
			try {
				sa = Long.parseLong(txtSumAssured.getText().toString());
			} catch (Exception e) {
				sa = 0;
			}
			sumAssured = sa;
			return sumAssured;
			
		}else{
			
			return sumAssured;
		}
	}

	private long getDABSum() {

		// Parsed fresh on each call; empty or non-numeric text gives 0. The TR and CIR getters
		// below behave the same way.
		long dab = 0;
		try {
			dab = Long.parseLong(txtSumDAB.getText().toString());
		} catch (Exception e) {
			dab = 0;
		}
		return dab;
	}

	private long getTRSum() {

		long tr = 0;
		try {
			tr = Long.parseLong(txtSumTR.getText().toString());
		} catch (Exception e) {
			tr = 0;
		}
		return tr;
	}

	private long getCIRSum() {
		
		long cir = 0;
		try {
			cir = Long.parseLong(txtSumCIR.getText().toString());
		} catch (Exception e) {
			cir = 0;
		}
		return cir;
	}

	private int getPpt() {
		// The spinner only holds "1" (see initPPTSpinner), so this returns 1.
		return Integer.parseInt(spinnerPPT.getSelectedItem().toString());
	}
	
	private int getTerm() {
		String s =  spinnerTerm.getSelectedItem().toString();
		return Integer.parseInt(s);
	}
	
	private int getStlmntYr() {

		String s = spinnerStlmnt.getSelectedItem().toString();
		return Integer.parseInt(s);
	}

	private void setDABValue(final String val) {
		txtSumDAB.setText("0");
	}

	private void setTRValue(final String val) {

		// Writes the given text into the TR field, which also runs its text watcher.
		txtSumTR.setText(val);
	}

	private void setCIRValue(final String val) {
		txtSumCIR.setText("0");
	}

	@Override
	public void onClick(final View vClick) {

		// Back and Preview both require a positive sum assured before their own validity checks
		// run.
		if(vClick.getId() == btnBack.getId()){
			long sa = getSumAssured();
			if(sa > 0){
				goBack();
			}else{
				Toast.makeText(getApplicationContext(), "Please Enter Correct Details !", Toast.LENGTH_SHORT).show();
			}
		}else if (vClick.getId() == chkContinuation.getId()) {
			
			// The checkbox state is mirrored into the model, from which initBundle copies it.
			if(chkContinuation.isChecked())
				planModel.setAdvPreContinuation(true);
			else
				planModel.setAdvPreContinuation(false);
		
		}else if(vClick.getId() == img_info.getId()){
		
			Intent myIntent = new Intent(SI_831.this.getBaseContext(),  PlanInfoDetails.class);
			Bundle extras=new Bundle();
			// The info screen gets the plan number as a string extra named "plan".
			extras.putString("plan", String.valueOf(plan));
			myIntent.putExtras(extras);
			startActivity(myIntent);
		}else if(vClick.getId() == btnPreview.getId()){
			long sa = getSumAssured();
			if(sa > 0){
				getPreview();
			}else{
				Toast.makeText(getApplicationContext(), "Please Enter Correct Details !", Toast.LENGTH_SHORT).show();
			}
		}else if (vClick.getId() == dateBtn.getId()) {
			// Opens the dialog that onCreateDialog builds for DATE_DIALOG_ID.
			showDialog(DATE_DIALOG_ID);
		}
	}

	@Override
	public boolean onTouch(final View v, final MotionEvent event) {

		if(v.getId() == btnBack.getId()){
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				btnBack.setTextColor(Color.RED);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				btnBack.setTextColor(Color.BLACK);
			}
		
		}else if(v.getId() == btnPreview.getId()){
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				btnPreview.setTextColor(Color.RED);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				btnPreview.setTextColor(Color.BLACK);
			}
		}
		// Returning false leaves the event unconsumed, so onClick still runs after the recolor.
		return false;
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View view, int position, long arg3) {
		
		// One listener serves every spinner; the branch is chosen by the spinner's id.
		if (arg0.getId() == spinnerMode.getId()) {
			
			mode = getMode();
			planModel.setMode(mode);
			
			// Mode years are recalculated only once a term spinner selection exists.
			if ((oldMode != mode) && (spinnerTerm.getSelectedItem() != null)) {
				setModeYears();
				oldMode = mode;
			}
			
		} else if (arg0.getId() == spinnerTerm.getId()) {
			
			term = getTerm();
			planModel.setTerm(term);
			
			// A term change refreshes the bonus and FAB from the defaults, then asks the validator
			// which riders apply at this term.
			setBonusValue();
			setFABValue();
			
			if(validator.isTRApplicable()){
				enableDisableTR(true);
				txtSumAssured.clearFocus();
				
			}else{
				// The TR text is set to "0" before disabling, so getTRSum returns 0 and the
				// watcher leaves the TR flag untouched because the text equals "0".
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
			
		} else if (arg0.getId() == spinnerPWB.getId()) {

			boolean isPWBSel = false;
			final String s = spinnerPWB.getSelectedItem().toString();
			
			// "YES" with a CIR of 0 is reverted to the first entry and left unselected in the
			// model; otherwise PWB is recorded as chosen.
			if(s.equalsIgnoreCase("YES")){
				
				if(getCIRSum() == 0){
					spinnerPWB.setSelection(0);	
				}else{
					isPWBSel = true;
				}
			}
			
			planModel.setChkPWBSelected(isPWBSel);
			
		} else if (arg0.getId() == spinnerAge.getId()) {
			
			// An age change goes to the model, is validated, and rebuilds the term list, whose new
			// adapter then reports a term selection.
			planModel.setAge(getAge());
			validateAge();
			initTermSpinner();
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		
		if ( v.getId() == txtSumAssured.getId() ) {
			
			// Sum assured is validated on focus loss only once the age is valid; gaining focus
			// records the field for goBack and getPreview.
			if (! hasFocus && planModel.isAgeValidated()) {
				validateSumAssured();
					
			} else if(hasFocus){	
				focusedView = txtSumAssured;
			}
			
		} else if ( v.getId() == txtSumDAB.getId() ) {
			
			// DAB, TR and CIR are validated when they lose focus; on gaining focus an already
			// validated value is written back, and the field is recorded as focusedView.
			if (! hasFocus) {
				validateDAB();
				
			} else if ( hasFocus ) {
				
				if (planModel.isDABValidated())
					setDABValue(String.valueOf(planModel.getSumDAB()));
				
				if ( planModel.isDABValidated() )
					setDABValue(String.valueOf(planModel.getSumDAB()));
					
				focusedView = txtSumDAB;
			}
			
		} else if ( v.getId() == txtSumTR.getId() ) {
	
			if ( ! hasFocus ) {
				validateTR();
				
			} else if ( hasFocus ) {
				
				if (planModel.isTRValidated())
					setTRValue(String.valueOf(planModel.getSumTR()));
				
				focusedView = txtSumTR;
			}
						
		} else if ( v.getId() == txtSumCIR.getId() )	 {
			
			if ( ! hasFocus ) {
				validateCIR();	
			} else if ( hasFocus ) {
			
				if (planModel.isCIRValidated())
					setCIRValue(String.valueOf(planModel.getSumCIR()));
					
				focusedView = txtSumCIR;
			}
		} 
	}
	
	/**
	 * Runs on WSTask's background thread. It returns an error message for the user, or null after
	 * storing the serialized IdeaMixModel in the intent under "bun".
	 */
	private static String calculatePreviewData(final SI_831 myObj, final Intent intent) {
		
		if (! myObj.getPremiumData().isEmpty() ) {

			Bundle b = new Bundle();
			
			IdeaMixModel dataModel = new IdeaMixModel(myObj.getPremiumData().get(0).getName(), 
					myObj.getPremiumData().get(0).getAge());
			String path = "/data/data/" + myObj.getPackageName()
					+ "/databases/";
			calculator = new IdeaMixCalculator(myObj.getApplicationContext(), path,myObj.getPremiumData(), dataModel);
			
			// A positive result from calculateSpecificPlan counts as success; zero or less is
			// reported as bad values.
			if (calculator.calculateSpecificPlan() > 0) {

				b.putSerializable("model", dataModel);
				intent.putExtra("bun", b);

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

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	/**
	 * Builds one 12-string row for each entry flagged for preview. Column 0 is the 1-based
	 * position and column 4 is "term/ppt", for example "20/1". Any exception ends the loop and
	 * returns the rows built so far.
	 */
	private ArrayList<String[]> getTotalPlanDetails() {
		
		final ArrayList<String[]> arrayList = new ArrayList<String[]>();

		try {
			final int len = premiumData.size();

			for (int i = 0; i < len; i++) {

				if (premiumData.get(i).isPreviewSelected()) {

					final String[] sArray = new String[12];
					sArray[0] = String.valueOf(i + 1);
					sArray[1] = String.valueOf(premiumData.get(i).getStrDate());
					sArray[2] = String.valueOf(premiumData.get(i).getAge());
					sArray[3] = String.valueOf(premiumData.get(i).getPlan());
					sArray[4] = String.valueOf(premiumData.get(i).getTerm())+ "/"+ String.valueOf(premiumData.get(i).getPpt());
					sArray[5] = String.valueOf(premiumData.get(i).getMode());
					sArray[6] = String.valueOf(premiumData.get(i).getSumAssured());
					sArray[7] = String.valueOf(premiumData.get(i).getBasicPremium());
					sArray[8] = String.valueOf(premiumData.get(i).getRiderPremium());
					sArray[9] = String.valueOf(premiumData.get(i).getTotalPremium());
					sArray[10] = String.valueOf(premiumData.get(i).getSumDAB());
					sArray[11] = String.valueOf(premiumData.get(i).getSumTR());
					arrayList.add(sArray);
				}
			}
		} catch (Exception e) {
		}
		return arrayList;
	}

	private String getDateOfBirth() {
		return txtDate.getText().toString();
	}

	@Override
	protected Dialog onCreateDialog(final int id) {

		switch (id) {

		// The picker opens on today's date.
		case DATE_DIALOG_ID:
			final Calendar cal = Calendar.getInstance();
			final int y = cal.get(Calendar.YEAR);
			final int m = cal.get(Calendar.MONTH);
			final int d = cal.get(Calendar.DAY_OF_MONTH);
			return new DatePickerDialog(this, datePickerListener, y, m, d);
		}
		return null;
	}

	private final DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		// when dialog box is closed, below method will be called.
		@Override
		public void onDateSet(final DatePicker view, final int selectedYear, final int selectedMonth, final int selectedDay) {

			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;
			
			String s_year = String.valueOf(selectedYear);
			String s_mon = String.valueOf(selectedMonth + 1);
			String s_day = String.valueOf(selectedDay);
			
			// The month is still 0-based here, so month < 9 means displayed months 1 to 9 get a
			// leading zero; for example, selectedMonth 2 becomes "03", giving dd/MM/yyyy text.
			if (month < 9)
				s_mon = "0" + s_mon;
			
			if (day < 10)
				s_day = "0" + s_day;

			// set selected date into text view
			txtDate.setText(s_day+ "/"+s_mon+ "/"+s_year);
			// Converts the chosen birth date to an age and selects it in the age spinner.
			getProperAge();
		}
	};

	private void getProperAge() {
		
		// DateCalc returns the age for this plan as a string, which is parsed and then looked up
		// by its text.
		String ageString = dateCalc.getCurrentAge(plan, getDateOfBirth());
		
		// An age outside the range only triggers a toast; the lookup and selection below still
		// run.
		if((Integer.parseInt(ageString)<minAge || Integer.parseInt(ageString)>maxAge)){
			Toast.makeText(getApplicationContext(),"Please select age between "+String.valueOf(minAge)+" to "+String.valueOf(maxAge), Toast.LENGTH_SHORT).show();
		}
		spinnerPos = adapterAge.getPosition(ageString);
				
		spinnerAge.setSelection(spinnerPos);
	}

	public int getTax() {
		// Fixed at 10 and copied by initBundle; getPreview overwrites it with 30 afterwards.
		return 10;
	}

	@Override
	protected void onDestroy() {
		if (wsTask != null) {
			// cancel(false) lets a running doInBackground finish, but AsyncTask then calls
			// onCancelled instead of onPostExecute.
			wsTask.cancel(false);
		}
		if (myPd_ring != null && myPd_ring.isShowing()) {
			myPd_ring.dismiss();
		}
		// Clears the static reference so the dialog does not outlive this activity.
		myPd_ring = null;
		super.onDestroy();
	}

	/**
	 * Static so it holds the activity only through attach. onPreExecute shows the static dialog,
	 * doInBackground builds the preview intent, and onPostExecute, on the UI thread, dismisses the
	 * dialog and either shows the error or starts the preview.
	 */
	public static class WSTask extends AsyncTask<Void, Integer, Void> {
		
		private boolean isFinished;
		private SI_831 activity = null;
		private String exception = null;
		private Intent intent = null;

		public WSTask() {
			
		}
		
		public void attach(SI_831 ac) {
            this.activity = ac;
        }

        public void detach() {
        	this.activity = null;
        }
        
		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
		    myPd_ring = ProgressDialog.show(activity, "Please wait", "Calculation in Process....", true);
			myPd_ring.setCancelable(true);
			myPd_ring.setInverseBackgroundForced(true);
		}

		@Override
		protected Void doInBackground(final Void... params) {

			// The intent is always created and its extras added, even when calculatePreviewData
			// returns an error message.
			intent = new Intent(activity, IdeaMixActivity.class);
			exception = SI_831.calculatePreviewData(activity, intent);
			
			Bundle b = new Bundle();
			b.putStringArrayList("planlist",namesArray);
			b.putStringArrayList("planNolist",plannoArray);
			b.putString("medical",medical_reqired);
			b.putString("agntCpy","true");
			// Only entries flagged for preview appear in this list (see getTotalPlanDetails).
			intent.putExtra("plansDetails",activity.getTotalPlanDetails());
			intent.putExtra("bundle", b);
			return null;
		}

		@Override
		protected void onPostExecute(final Void result) {
			
			super.onPostExecute(result);
			
			isFinished = true;
			myPd_ring.dismiss();
			
			// exception holds the user-facing message from calculatePreviewData, not a thrown
			// exception.
			if(exception != null){
				CustomAlert.getAlert(exception, activity);
				
				
			}else{
				
				activity.startActivity(intent);
			}
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Drops the activity reference once the task is cancelled.
			detach();
		}

		public boolean isFinished() {
			return isFinished;
		}
		
		public void setFinished() {
			isFinished = true;
		}
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}
	
	/**
	 * An inner class, so it reaches the activity's fields and validation methods directly.
	 */
	class MyTextWatcher implements TextWatcher {

		private View view;

		public MyTextWatcher(final View view) {
			this.view = view;
		}

		public void afterTextChanged(final Editable s) {

			if ( view.getId() == txtSumAssured.getId() ) {
				
				// Any sum assured edit clears its flag and cached value. The new value is
				// validated at once only if it reaches the minimum; with a minimum of 100000,
				// typing "5" waits for focus loss.
				planModel.setSAValidated(false);
				sumAssured = Long.MIN_VALUE;
				isSumInitlized = true;
				
				if ( getSumAssured() >= defVal.getSumAssuredMin() )
					validateSumAssured();
				
			} else if ( view.getId() == txtSumDAB.getId() ) {
				
				// Text of exactly "0" keeps the flag, so a zero rider sum needs no validation; any
				// other edit marks it unvalidated until focus leaves.
				if (! txtSumDAB.getText().toString().equals("0"))
					planModel.setDABValidated(false);
				
			} else if ( view.getId() == txtSumTR.getId() ) {
				
				if (! txtSumTR.getText().toString().equals("0"))
					planModel.setTRValidated(false);
				
			} else if ( view.getId() == txtSumCIR.getId() ) {
				
				if (! txtSumCIR.getText().toString().equals("0"))
					planModel.setCIRValidated(false);
			}
		}

		public void beforeTextChanged(final CharSequence s, final int start,
				final int count, final int after) {
		}

		public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
		
		}
	}
}
