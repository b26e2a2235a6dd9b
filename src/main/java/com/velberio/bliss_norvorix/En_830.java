/*
 * Runs a single-plan entry form for plan 830: the user picks age, term, premium paying term, mode
 * and gender, enters a sum assured, premium or maturity amount plus DAB, TR and CIR rider sums,
 * and the form checks them and prices them. PlanModel holds the current choices and the validation
 * and enable flags; PlanValidator writes those flags, ValuesPlan_14 supplies option lists, bonus
 * and FAB, and PremiumCalculator reads the model to price it. Focus loss and spinner selections
 * drive validation. The back button returns a BIMData to the caller. The preview button instead
 * starts WSTask, which builds the intent for IdeaMixActivity on a background thread. Static fields
 * carry the plan lists, mode premiums, medical text and progress dialog into that static task.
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
 * The activity is its own listener for focus, selection, touch, click and editor events, and each
 * callback branches on the id of the view that fired it; onEditorAction always returns false, so
 * editor actions get the default handling.
 */
public class En_830 extends Activity implements View.OnFocusChangeListener,
		AdapterView.OnItemSelectedListener, View.OnTouchListener, View.OnClickListener,
		TextView.OnEditorActionListener {

	private ImageView img_info;
	private TextView plan_tv, sumHead_tv, genderHead_tv;

	private EditText txtName;
	private EditText txtSumAssured;
	private EditText txtDate;
	private ImageButton dateBtn;
	private EditText etTax;
	private EditText txtSumDAB;
	private EditText txtSumCIR;
	private EditText txtSumTR;
	private EditText txtBonus;
	private EditText txtFab;

	private Spinner spinnerAge;
	private Spinner spinnerAgeExtra;
	private Spinner spinnerTerm;
	private Spinner spinnerPPT;
	private Spinner spinnerMode;
	private Spinner spinnerPWB;
	private Spinner spinnerCirGender;
	private Spinner spinnerStlmnt;
	private Spinner spinnerSumOption;
	private Spinner spinnerPolicyDuty;
	private LinearLayout policyDuty_ll;
	/**
	 * Extras bundle from the starting intent; PLAN_ADDED, AGE, NAME and PLAN_SPECIFIC are read
	 * from it in onCreate.
	 */
	private Bundle bundle;
	
	private LinearLayout linLayoutTax;

	private Button btnBack;
	private Button btnPreview;

	// Spinner Arrays & Adapters
	private String[] arrAge;
	/**
	 * Besides feeding the age spinner, this adapter maps an age string back to its spinner
	 * position when the age comes from the caller or from a picked birth date.
	 */
	private ArrayAdapter<String> adapterAge;

	/**
	 * Age bounds from defVal; they size the age list and are the range used by the birth date
	 * checks and their toasts.
	 */
	private int minAge;
	private int maxAge;

	private PremiumCalculator premiumCalculator;

	/**
	 * Per-mode totals from the last getpremium run; sss_pre is written twice there, first for
	 * Monthly ECS and then for SSS.
	 */
	private int yearly_pre = 0;
	private int halfyearly_pre = 0;
	private int quarterly_pre = 0;
	private int monthly_pre = 0;
	private int sss_pre = 0;

	/**
	 * Last sum assured that passed validation; -1 cannot match a computed sum, so the first check
	 * always runs, and an unchanged sum skips revalidation.
	 */
	private long oldSumAssured = -1;
	private int oldTerm = -1;
	private int term = 0;

	/**
	 * Last accepted DAB and TR sums, stored only after the validator accepts them.
	 */
	private long oldSumDab = -1;
	private long oldSumTR = -1;

	private long oldSumCIR = -1;
	/**
	 * Last mode string passed to setModeYears; it starts empty, so the first mode seen always
	 * differs from it.
	 */
	private String oldMode = "";

	private String mode;

	/**
	 * years is the fraction of a year per instalment and modeFactor the instalments per year, e.g.
	 * Quarterly gives 0.25 and 4; a premium entered in a mode is multiplied by modeFactor to make
	 * it annual.
	 */
	private double years = 1.0;
	private int modeFactor = 1;

	private PlanValidator validator;
	private DefaultValues defVal;
	private PlanModel planModel;
	/**
	 * Holds the single BIMData built by getPreview; WSTask reads it through getPremiumData.
	 */
	private ArrayList<BIMData> premiumData;
	private int plan = 0;

	/**
	 * Static so the static WSTask can put these lists into the preview bundle without an activity
	 * field.
	 */
	private static ArrayList<String> myPlanArray;
	private static ArrayList<String> myPlanNoArray;

	private GetMaturity maturity;

	/**
	 * Created on the background thread in calculatePreviewData for each preview.
	 */
	private static IdeaMixCalculator calculator;

	private DateCalc dateCalc;

	private MedicalReq medical_req;

	// Date Picker
	private int year;
	private int month;
	private int day;
	private int spinnerPos;

	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog.
	 */
	static final int DATE_DIALOG_ID = 0;

	/**
	 * Sum field that last gained focus; clearing its focus before back or preview fires its
	 * focus-loss validation, so the flags are current when they are read.
	 */
	private View focusedView;

	protected boolean isSumInitlized;

	/**
	 * These are static so WSTask can read them when it builds the preview bundle; myPd_ring is
	 * also dismissed in onDestroy.
	 */
	private static String medical_reqired;
	private static ArrayList<String> modePremium;
	private static ProgressDialog myPd_ring;
	/**
	 * Kept so onDestroy can cancel a preview still running.
	 */
	private WSTask wsTask;



	/**
	 * Order matters here: planModel must exist before defVal, validator and premiumCalculator,
	 * which all take it, and arrAge must be filled before initFields builds the age adapter from
	 * it. Listeners are attached before the caller's age is applied, so the age selection goes
	 * through onItemSelected.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form);
		
		bundle = getIntent().getBundleExtra("bundle");
	
		plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
		plan_tv.setText("830 (Limited Premium Endowment)");
		plan = 830;

		myPlanArray = new ArrayList<String>();
		myPlanNoArray = new ArrayList<String>();
		myPlanArray.add("830 (Limited Premium Endowment)");
		myPlanNoArray.add("830");

		// Database folder under the app's private data directory, shared by PlanModel and
		// GetMaturity.
		String dbPath = "/data/data/" + this.getPackageName() + "/databases/";
		planModel = new PlanModel("RATES_ENDW", "CIR_NEW", "TERM830",
				"CRITICAL_PWB", "SLRIDERMAS", "PLANS", "REBATE", dbPath, plan);
		defVal = new ValuesPlan_14(this.getApplicationContext(), dbPath, planModel);
		validator = new PlanValidator(this.getApplicationContext(), planModel,
				defVal);
		premiumCalculator = new PremiumCalculator(this.getApplicationContext(),
				defVal, planModel, validator);
		dateCalc = new DateCalc();
		medical_req = new MedicalReq();		
		maturity = new GetMaturity(this.getApplicationContext(), dbPath);
	
		initArrays();
		initFields();
		addListeners();
		enableDisabeAge(bundle);
		enableDisableButton(bundle);
	}

	/**
	 * Builds one string per whole age from minAge to maxAge inclusive, e.g. bounds 18 and 20 give
	 * {"18","19","20"}, length 20 - 18 + 1 = 3.
	 */
	private void initArrays() {

		minAge = defVal.getAgeMin();
		maxAge = defVal.getAgeMax();

		arrAge = new String[maxAge - minAge + 1];

		for (int i = minAge, k = 0; i <= maxAge; i++, k++)
			arrAge[k] = String.valueOf(i);
	}

	/**
	 * The PWB spinner is hidden and the gender spinner is shown in its row, with the row header
	 * set to the gender label. Policy duty stays disabled until enableDisableDAB turns it on with
	 * DAB. Term and PPT adapters are not set here; they are filled after an age and then a term
	 * are selected.
	 */
	private void initFields() {

		img_info = (ImageView) findViewById(R.id.info_imageView);

		spinnerAge = (Spinner) findViewById(R.id.age_spinner);
		spinnerAgeExtra = (Spinner) findViewById(R.id.age_ex_spinner);
		spinnerTerm = (Spinner) findViewById(R.id.term_spinner);
		spinnerPPT = (Spinner) findViewById(R.id.ppt_spinner);
		spinnerMode = (Spinner) findViewById(R.id.mode_spinner);
		spinnerPWB = (Spinner) findViewById(R.id.pwb_cir_spinner);		
		spinnerPWB.setVisibility(View.GONE);
		spinnerCirGender = (Spinner) findViewById(R.id.cir_gender_spinner);
		spinnerCirGender.setVisibility(View.VISIBLE);
		
		genderHead_tv = (TextView) findViewById(R.id.pwb_txtV);
		genderHead_tv.setText(getString(R.string.gender));
		spinnerStlmnt = (Spinner) findViewById(R.id.stlmnt_spinner);
		spinnerSumOption = (Spinner) findViewById(R.id.sumOption_spinner);
		spinnerPolicyDuty = (Spinner) findViewById(R.id.policyDuty_spinner);
		spinnerPolicyDuty.setEnabled(false);
		policyDuty_ll = (LinearLayout) findViewById(R.id.policyDuty_ll);
		policyDuty_ll.setVisibility(View.VISIBLE);
		sumHead_tv = (TextView) findViewById(R.id.sum_txtv);

		adapterAge = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrAge);
		adapterAge.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, defVal.getPlanModes());
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerAge.setAdapter(adapterAge);
		spinnerMode.setAdapter(adapter);

		txtName = (EditText) findViewById(R.id.name_etxt);
		txtSumAssured = (EditText) findViewById(R.id.sum_etxt);
		txtDate = (EditText) findViewById(R.id.dob_eTxt);
		dateBtn = (ImageButton) findViewById(R.id.datePic);
		
		linLayoutTax = (LinearLayout) findViewById(R.id.tax_ll);
		etTax = (EditText) findViewById(R.id.tax_edit_text);
		// Tax field starts at 30; getTax reads whatever text is there at preview time.
		etTax.setText(String.valueOf(30));
		
		txtSumDAB = (EditText) findViewById(R.id.dab_etxt);
		txtSumDAB.setTextColor(Color.BLACK);
		txtSumCIR = (EditText) findViewById(R.id.cir_etxt);
		txtSumCIR.setTextColor(Color.BLACK);
		
		txtSumTR = (EditText) findViewById(R.id.tr_etxt);
		txtSumTR.setTextColor(Color.BLACK);
		txtBonus = (EditText) findViewById(R.id.bonus_etxt);
		// Bonus and FAB start as "0" until a term selection recomputes them from defVal.
		txtBonus.setText("0");
		txtFab = (EditText) findViewById(R.id.fab_etxt);
		txtFab.setText("0");

		btnBack = (Button) findViewById(R.id.button1);
		btnPreview = (Button) findViewById(R.id.preview_btn);
	}

	/**
	 * Text watchers clear the validation flag of the field being edited, focus loss on each sum
	 * field runs its validation, and the touch listeners only recolour the two buttons while the
	 * click listeners do the work.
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
	 * Stores PPT, extra age and policy duty in the model. It returns only when all four validation
	 * flags are true and the computed sum is nonzero. The result goes back as RESULT_CANCELED with
	 * a "bundle" extra holding the BIMData under "bim". If a flag is false it does nothing,
	 * because the failed validation has already moved focus to the field.
	 */
	private void goBack() {
		if (focusedView != null) {
			focusedView.clearFocus();
		}

		planModel.setPpt(getPpt());
		planModel.setAgeExtra(getExtraAge());
		planModel.setPolicyDuty(getPolicyDuty());

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		BIMData bimData = new BIMData();

		if (planModel.isSAValidated() && planModel.isDABValidated()
				&& planModel.isTRValidated() && planModel.isCIRValidated()) {

			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());
			planModel.setGender(getGender());

			if (getSumAssured() != 0) {
				// With CIR below its minimum, the calculator is reset before initBundle reads its
				// premiums.
				if (getCIRSum() < defVal.getCIRMin()) {
					premiumCalculator.resetPremiumCalculator();
				}
				initBundle(bimData);
				bundle.putSerializable("bim", bimData);
				intent.putExtra("bundle", bundle);

				setResult(RESULT_CANCELED, intent);
				finish();
			} else {
				Toast.makeText(getApplicationContext(),
						"Sum Assured Value Should Not be Zero.",
						Toast.LENGTH_SHORT).show();

			}
		}
	}

	/**
	 * Follows goBack's checks but first pushes the spinner mode and its years to the model, resets
	 * the calculator and looks up the medical requirement. It then hands the result to WSTask
	 * instead of finishing.
	 */
	private void getPreview() {
		System.gc();
		if (focusedView != null) {
			focusedView.clearFocus();
		}
		setModeYears();
		planModel.setMode(getMode());
		premiumCalculator.resetPremiumCalc();

		planModel.setPpt(getPpt());
		planModel.setAgeExtra(getExtraAge());
		planModel.setPolicyDuty(getPolicyDuty());
		getMedicalReq();		
		BIMData bimData = new BIMData();

		if (planModel.isSAValidated() && planModel.isDABValidated()
				&& planModel.isTRValidated() && planModel.isCIRValidated()) {

			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());
			planModel.setGender(getGender());

			if (getSumAssured() != 0) {
				initBundle(bimData);
				// Recomputes the six mode premiums after initBundle has already done so; each pass
				// leaves planModel's mode at SSS, the last one tried.
				getModeWisePremium();
				
				// Tax limit and tax are static on BIMData, so they apply to every BIMData, not
				// only this one.
				BIMData.setTaxLimit(45000);				
				premiumData = new ArrayList<BIMData>();
				premiumData.add(bimData);

				// The task gets the activity through attach because WSTask is a static class; it
				// is stored for cancellation in onDestroy.
				WSTask lt = new WSTask();
				lt.attach(this);
				wsTask = lt;
				lt.execute();
			} else {
				Toast.makeText(getApplicationContext(),
						"Sum Assured Value Should Not be Zero.",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Order matters: every premium is read from the calculator before getModeWisePremium resets it
	 * and cycles the model through all modes. The rider premium adds the RWB premium and rounds,
	 * e.g. 120.4 + 30.3 = 150.7 becomes 151.
	 */
	private void initBundle(BIMData bimData) {
		// Initialise Get Premium Return Values in Bundle
		bimData.setName(getName());
		bimData.setStrDate(getDate());
		bimData.setAge(getAge());
		bimData.setPlan(getPlan());
		bimData.setTerm(getTerm());
		bimData.setPpt(getPpt());
		bimData.setMode(getMode());
		bimData.setSumAssured((int) getSumAssured());
		bimData.setBasicPremium(premiumCalculator.getBasicPremium());
		bimData.setRiderPremium((int) Math.round(premiumCalculator
				.getRiderPremium() + premiumCalculator.getPremiumRWB()));
		bimData.setTotalPremium(premiumCalculator.getTotalPremium());
		bimData.setSecondPremium(premiumCalculator.getSubYearPremium());
		bimData.setAdvPreContinuation(planModel.isAdvPreContinuation());
		bimData.setAdvPreYr(planModel.getAdvPreYear());
		bimData.setAdvPreCount(planModel.getAdvPreCount());
		bimData.setBonus(getBonus());
		bimData.setFab(getFAB());
		bimData.setStlmntYr(getStlmntYr());
		bimData.setSumDAB((int) planModel.getSumDAB());
		bimData.setSumTR((int) planModel.getSumTR());
		BIMData.setTax(getTax());
		bimData.setModeFactor(modeFactor);	
		bimData.setDabPremium((int) CustomMath.round(premiumCalculator.getPremiumDAB(), 0));
		bimData.setCirPremium((int) CustomMath.round(premiumCalculator.getPremiumCIR(), 0));
		bimData.setTrPremium((int) CustomMath.round(premiumCalculator.getPremiumTermRider(), 0));
				
		getModeWisePremium();		
		bimData.setModeWisePremium(modePremium);
	}

	/**
	 * Passes the age as both of the last two arguments; a result of zero or one character is shown
	 * as "N/A".
	 */
	private void getMedicalReq() {
		medical_reqired = medical_req.MedicalRequirements(plan,String.valueOf(getSumAssured()),String.valueOf(getTRSum()),String.valueOf(getAge()),
		String.valueOf(getAge()));
		if(medical_reqired.length() <= 1)
			medical_reqired = "N/A";	
	}

	/**
	 * defVal rebuilds the PPT choices from the term already stored in planModel; a new adapter
	 * replaces any earlier PPT selection.
	 */
	private void initPPTSpinner() {
		defVal.setPpt();
		String[] arrPPT = defVal.getPpt();

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrPPT);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPPT.setAdapter(adapter);
	}

	/**
	 * The mode is pushed to the model first because defVal builds the term list from it; selecting
	 * a term then refreshes PPT, bonus, FAB and the rider fields through onItemSelected.
	 */
	private void initTermSpinner() {
		planModel.setMode(getMode());
		defVal.setTerms();
		String[] arrTerm = defVal.getTerms();

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrTerm);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTerm.setAdapter(adapter);
	}

	/**
	 * Reads the mode spinner; a mode outside the six listed (such as "All") keeps the previous
	 * years and modeFactor but still writes years to the model. Monthly uses 1/12 = 0.0833….
	 */
	private void setModeYears() {
		String mode = spinnerMode.getSelectedItem().toString();
		
		if (mode.equalsIgnoreCase("Yearly")) {
			years = 1;
			modeFactor = 1;

		} else if (mode.equalsIgnoreCase("Half Yearly")) {
			years = 0.5;
			modeFactor = 2;

		} else if (mode.equalsIgnoreCase("Quarterly")) {
			years = 0.25;
			modeFactor = 4;

		} else if (mode.equalsIgnoreCase("Monthly")) {
			years = 0.08333333333333333;
			modeFactor = 12;

		} else if (mode.equalsIgnoreCase("Monthly ECS")) {
			years = 0.08333333333333333;
			modeFactor = 12;

		} else if (mode.equalsIgnoreCase("SSS")) {
			years = 0.08333333333333333;
			modeFactor = 12;
		}
		planModel.setModeYears(years);
	}

	/**
	 * When the caller marks the plan as added, age and name come from its bundle and both fields
	 * are locked; a failure while applying them is printed and the fields are still locked.
	 */
	private void enableDisabeAge(Bundle bundle) {
		boolean isPlanAdded = bundle.getBoolean("PLAN_ADDED");

		if (isPlanAdded) {
			try {
				int age = bundle.getInt("AGE");
				int position = adapterAge.getPosition(String.valueOf(age));
				spinnerAge.setSelection(position);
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
	 * Reads PLAN_SPECIFIC from the field set in onCreate; when it is true, back is hidden and the
	 * preview button and tax row are shown, otherwise the layout defaults stay.
	 */
	private void enableDisableButton(Bundle bundle2) {
		boolean isPlanSpecific = bundle.getBoolean("PLAN_SPECIFIC");

		if (isPlanSpecific) {
			btnBack.setVisibility(View.GONE);
			btnPreview.setVisibility(View.VISIBLE);
			linLayoutTax.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Enabled and focusable are switched together, so a disabled rider field cannot take focus and
	 * never runs its focus-loss validation.
	 */
	private void enableDisableCIR(boolean isEnable) {
		txtSumCIR.setEnabled(isEnable);
		txtSumCIR.setFocusable(isEnable);
		txtSumCIR.setFocusableInTouchMode(isEnable);
	}

	private void enableDisableTR(boolean isEnable) {
		txtSumTR.setEnabled(isEnable);
		txtSumTR.setFocusable(isEnable);
		txtSumTR.setFocusableInTouchMode(isEnable);
	}

	/**
	 * The policy duty spinner follows the DAB field's state.
	 */
	private void enableDisableDAB(boolean isEnable) {
		txtSumDAB.setEnabled(isEnable);
		txtSumDAB.setFocusable(isEnable);
		txtSumDAB.setFocusableInTouchMode(isEnable);
		spinnerPolicyDuty.setEnabled(isEnable);
	}

	/**
	 * Today's date without zero padding; Calendar.MONTH is zero based, so day 5 of month index 2
	 * prints as "5/3/" followed by the year.
	 */
	public String getDate() {
		Calendar cal = GregorianCalendar.getInstance();
		return (cal.get(Calendar.DATE) + "/" + (cal.get(Calendar.MONTH) + 1)
				+ "/" + cal.get(Calendar.YEAR));
	}

	/**
	 * Runs only for a changed sum once a term is selected. A rejected sum gets focus back through
	 * a post, so the request runs after the current focus change completes. An accepted sum
	 * updates rider enabling, the FAB column and FAB value, and rechecks the rider sums. An
	 * unchanged sum just restores the flag that the text watcher cleared. A changed sum with no
	 * term selected leaves the flag false.
	 */
	private void validateSumAssured() {

		long sumAssured = getSumAssured();

		if (oldSumAssured != sumAssured
				&& spinnerTerm.getSelectedItem() != null) {
			validator.validateSumAssured(sumAssured);
			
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
				
				// A newly accepted sum assured refreshes the FAB column. The enabled rider fields
				// holding a sum are validated again; the other rider flags are set to validated.
				planModel.setFABColumn(sumAssured);

				// A disabled rider counts as 0 here, so its stale text does not affect the
				// recheck.
				validator.recheckRiders(txtSumDAB.isEnabled() ? getDABSum() : 0,
						txtSumTR.isEnabled() ? getTRSum() : 0, txtSumCIR.isEnabled() ? getCIRSum() : 0);
				
				setFABValue();
				oldSumAssured = sumAssured;
			}
		} else if (oldSumAssured == sumAssured) {
			planModel.setSAValidated(true);
		}
	}

	/**
	 * defVal recomputes the bonus from the current model state, and the result is shown in the
	 * bonus field that getBonus reads back.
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
	 * The validator may change which riders are allowed for this age. Each rider's validated flag
	 * is written back as it stands around the enable call, which itself touches only the views.
	 */
	private void validateAge() {
		validator.validateAge(getAge());

		enableDisableDAB(planModel.isEnableDAB());
		boolean isDl = planModel.isDABValidated();
		planModel.setDABValidated(isDl);

		boolean isTL = planModel.isTRValidated();
		enableDisableTR(planModel.isEnableTR());
		planModel.setTRValidated(isTL);

		boolean isCL = planModel.isCIRValidated();
		enableDisableCIR(planModel.isEnableCIR());
		planModel.setCIRValidated(isCL);
	}

	/**
	 * A CIR of 0 moves the PWB spinner back to its first entry, matching the rule in
	 * onItemSelected that PWB needs a nonzero CIR.
	 */
	private void validateCIR() {
		long cirSum = getCIRSum();

		validator.validateCIR(cirSum);
		if (!planModel.isCIRValidated()) {
			txtSumCIR.post(new Runnable() {

				@Override
				public void run() {
					txtSumCIR.requestFocus();
				}
			});
		} else {
			// Only an accepted value is remembered, so the stored value is always the last one the
			// validator passed.
			if (oldSumCIR != cirSum && (planModel.isCIRValidated())) {
				oldSumCIR = cirSum;
			}
		}

		if (cirSum == 0)
			spinnerPWB.setSelection(0);
	}

	private void validateDAB() {
		long dabSum = getDABSum();

		validator.validateDAB(dabSum);
		if (!planModel.isDABValidated()) {
			txtSumDAB.post(new Runnable() {

				@Override
				public void run() {
					txtSumDAB.requestFocus();
				}
			});

		} else {
			if (oldSumDab != dabSum && (planModel.isDABValidated())) {
				oldSumDab = dabSum;
			}
		}
	}

	private void validateTR() {
		long trSum = getTRSum();

		validator.validateTR(trSum);
		if (!planModel.isTRValidated()) {
			txtSumTR.post(new Runnable() {

				@Override
				public void run() {
					txtSumTR.requestFocus();
				}
			});
		} else {
			if (oldSumTR != trSum && (planModel.isTRValidated())) {
				oldSumTR = trSum;
			}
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
	 * As with the sum getters, empty or non-numeric tax text gives 0.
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
	 * Age spinner entries come from initArrays and are all integer strings, so this parse holds
	 * once an entry is selected.
	 */
	public int getAge() {
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}

	public String getExtraAge() {
		return spinnerAgeExtra.getSelectedItem().toString();
	}

	private String getName() {
		String name = "";

		if (txtName.getText() != null)
			name = txtName.getText().toString();

		return name;		
	}

	/**
	 * Any parse failure, including empty text, yields 0.
	 */
	private int getBonus() {	

		int bonus = 0;
		
		try{
			bonus = Integer.parseInt(txtBonus.getText().toString());
		}catch(Exception e){			
		}
		return bonus;
	}

	private int getFAB() {
		
		int fab = 0;		
		try{
			fab = Integer.parseInt(txtFab.getText().toString());
		}catch(Exception e){			
		}
		return fab;
	}

	/**
	 * Rider sums follow the same rule: "" or "abc" give 0, and so does text too large for a long.
	 */
	private long getDABSum() {		
		long DABSum = 0;		
		try{
			DABSum = Long.parseLong(txtSumDAB.getText().toString());
		}catch(Exception e){			
		}
		return DABSum;		
	}

	private long getTRSum() {		
		long TRSum = 0;		
		try{
			TRSum = Long.parseLong(txtSumTR.getText().toString());
		}catch(Exception e){			
		}
		return TRSum;
	}

	private long getCIRSum() {		
		long CIRSum = 0;		
		try{
			CIRSum = Long.parseLong(txtSumCIR.getText().toString());
		}catch(Exception e){			
		}
		return CIRSum;
		
	}

	public String getPolicyDuty() {
		return spinnerPolicyDuty.getSelectedItem().toString();
	}

	/**
	 * Requires the PPT spinner to be filled, which happens only after a term is selected.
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

	private void setDABValue(String value) {
		txtSumDAB.setText(value);
	}

	private void setTRValue(String value) {
		txtSumTR.setText(value);
	}

	private void setCIRValue(String value) {
		txtSumCIR.setText(value);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		getMenuInflater().inflate(R.menu.menu_plan_details, menu);
		return true;
	}

	/**
	 * Plan details opens PlanDetailActivity with the plan number as a string, and the home button
	 * acts as back; both still fall through to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.plan_details:
			Intent intent = new Intent(getBaseContext(),
					PlanDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("plan", String.valueOf(plan));
			intent.putExtras(bundle);
			startActivity(intent);
			break;

		case android.R.id.home:
			onBackPressed();
			break;

		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Back and preview both check the birth date text against the age range first. If the sum is
	 * not yet validated, it is computed from the entered value and the chosen sum option before
	 * moving on.
	 */
	@Override
	public void onClick(View clickedView) {

		if (clickedView.getId() == btnBack.getId()) {
			
			if (Utilities.isDateValidate(plan, getDateOfBirth(),
						minAge, maxAge)) {

				if (planModel.isSAValidated()) {

					goBack();

				} else {
					CalculateSumAssured();
					goBack();
				}
			} else {
				Toast.makeText(
						getApplicationContext(),
						"Please select age between "
								+ String.valueOf(minAge) + " to "
								+ String.valueOf(maxAge), Toast.LENGTH_SHORT)
						.show();
			}

		} else if (clickedView.getId() == img_info.getId()) {

			Intent intent = new Intent(getBaseContext(), PlanInfoDetails.class);
			Bundle bundle = new Bundle();
			bundle.putString("plan", String.valueOf(plan));
			intent.putExtras(bundle);
			startActivity(intent);

		} else if (clickedView.getId() == btnPreview.getId()) {
			
			if (Utilities.isDateValidate(plan, getDateOfBirth(),
					minAge, maxAge)) {

				if (planModel.isSAValidated()) {

					getPreview();

				} else {
					CalculateSumAssured();
					getPreview();
				}
			} else {
				Toast.makeText(
						getApplicationContext(),
						"Please select age between "
								+ String.valueOf(minAge) + " to "
								+ String.valueOf(maxAge), Toast.LENGTH_SHORT)
						.show();
			}

		} else if (clickedView.getId() == dateBtn.getId()) {
			// onCreateDialog creates the date picker the first time this id is shown.
			showDialog(DATE_DIALOG_ID);
		}
	}

	/**
	 * Text turns red while pressed and black on release; returning false lets the click still
	 * reach onClick.
	 */
	@Override
	public boolean onTouch(View touchedView, MotionEvent event) {

		if (touchedView.getId() == btnBack.getId()) {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				btnBack.setTextColor(Color.RED);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				btnBack.setTextColor(Color.BLACK);
			}
		} else if (touchedView.getId() == btnPreview.getId()) {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				btnPreview.setTextColor(Color.RED);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				btnPreview.setTextColor(Color.BLACK);
			}
		}
		return false;
	}

	/**
	 * The mode branch stores the mode but recomputes years only once a term exists. The term
	 * branch rebuilds PPT, bonus and FAB, and zeroes and locks any rider the validator says is not
	 * applicable. The age branch revalidates riders and rebuilds the term list. The PWB branch
	 * keeps YES only when CIR is nonzero.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View spinner, int pos,
			long id) {
		if (parent.getId() == spinnerMode.getId()) {
			mode = getMode();
			planModel.setMode(mode);
			if (oldMode != mode && spinnerTerm.getSelectedItem() != null) {
				setModeYears();
				oldMode = mode;
			}
		} else if (parent.getId() == spinnerTerm.getId()) {

			term = getTerm();
			planModel.setTerm(term);
			initPPTSpinner();
			setBonusValue();
			setFABValue();
			
			if (validator.isTRApplicable()) {
				enableDisableTR(true);
				// If the sum field has focus, clearing it runs its focus-loss calculation against
				// the newly selected term.
				txtSumAssured.clearFocus();
			}else{					
				txtSumTR.setText("0");
				enableDisableTR(false);
			}

			if (validator.isCIRApplicable()) {
				enableDisableCIR(true);
			}else{
				txtSumCIR.setText("0");
				enableDisableCIR(false);
			}
			if (oldTerm != term) {
				oldTerm = term;
			}

		} else if (parent.getId() == spinnerPWB.getId()) {
			boolean isSelected = false;
			String selected = spinnerPWB.getSelectedItem().toString();

			if (selected.equalsIgnoreCase("YES")) {
				if (getCIRSum() == 0) {
					// Moving the selection back fires this callback again with the first entry,
					// and that entry then sets the flag false.
					spinnerPWB.setSelection(0);
				} else {
					isSelected = true;
				}
			}
			planModel.setChkPWBSelected(isSelected);

		} else if (parent.getId() == spinnerAge.getId()) {

			int age = getAge();
			planModel.setAge(age);

			validateAge();
			initTermSpinner();
		} else if (parent.getId() == spinnerPPT.getId()) {
			int ppt = getPpt();
			planModel.setPpt(ppt);
			setBonusValue();
		}
		else if(parent.getId() == spinnerSumOption.getId()){
			setSumOption();			
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}

	/**
	 * Losing focus validates the field. Gaining focus records it as focusedView and, for an
	 * already validated rider, rewrites the field with the model's stored sum.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v.getId() == txtSumAssured.getId()) {
			if (!hasFocus) {
				CalculateSumAssured();
				
			} else if (hasFocus) {
				focusedView = txtSumAssured;
			}
		} else if (v.getId() == txtSumDAB.getId()) {
			if (!hasFocus) {
				validateDAB();

			} else if (hasFocus) {
				if (planModel.isDABValidated()) {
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
					// Setting the text fires the watcher, which clears the CIR flag for any value
					// other than "0", so it is set back to true here.
					planModel.setCIRValidated(true);
				}
				focusedView = txtSumCIR;
			}
		}
	}
	
	private String getSumOptionValue(){
		return spinnerSumOption.getSelectedItem().toString();
	}
	
	/**
	 * The header label follows the option chosen. Clearing the field fires the watcher, which sets
	 * the sum to Long.MIN_VALUE; the setSumAssured(0) after it leaves the stored sum at 0.
	 */
	private void setSumOption(){
		if(getSumOptionValue().contains("Sum")){
			sumHead_tv.setText(getResources().getString(R.string.sum_assured));
		}else if(getSumOptionValue().contains("Premium")){
			sumHead_tv.setText(getResources().getString(R.string.premium));
		}else if(getSumOptionValue().contains("Maturity")){
			sumHead_tv.setText(getResources().getString(R.string.maturity_amnt));
		}
		txtSumAssured.setText("");
		setSumAssured(0);
	}
	
	/**
	 * Computed sum assured, separate from the field text, which may be a premium or maturity
	 * amount. Long.MIN_VALUE means not computed since the last edit.
	 */
	private long sumAssured = Long.MIN_VALUE;
	
	private long getSumAssured() {
		return sumAssured;
	}

	private void setSumAssured(long sumAssured) {
		this.sumAssured = sumAssured;
	}
	
	/**
	 * Raw number typed in the sum field, whatever the sum option; unparsable text gives 0.
	 */
	private long getEnteredSum(){
		long sum = 0;
		try{
			sum = Long.parseLong(txtSumAssured.getText().toString());
		}catch(Exception e){
		}
		return sum;
	}
	
	/**
	 * For "Sum", the entered value is the sum. For "Premium", the entered premium is made annual
	 * and reversed into a sum, e.g. 1000 a month with modeFactor 12 gives 12000. For "Maturity",
	 * GetMaturity derives the sum from the maturity amount, term, bonus and FAB. Results at or
	 * below the minimum sum are raised to it. An option matching none of the three leaves the
	 * stored sum as it was.
	 */
	private void CalculateSumAssured() {		
		long maturityAmnt = 0;
		if(getSumOptionValue().contains("Sum")){
			setSumAssured(getEnteredSum());
			validateSumAssured();	
		}else if(getSumOptionValue().contains("Premium")){			
			// Mode "All" has no single instalment size, so yearly values are used for the reverse
			// calculation.
			if(getMode().equalsIgnoreCase("All")){
				setModeYears("Yearly");
				planModel.setMode("Yearly");
			}else{
				setModeYears(getMode());
				planModel.setMode(getMode());
			}
			planModel.setPpt(getPpt());
			planModel.setEntered_sum(getEnteredSum() * modeFactor);				
			long reverseSum = premiumCalculator.calculateReverseSum();
			if(reverseSum <= defVal.getSumAssuredMin()){
				reverseSum = defVal.getSumAssuredMin();					
			}
			setSumAssured(reverseSum); 
			validateSumAssured();			
		}else if(getSumOptionValue().contains("Maturity")){
			maturityAmnt = maturity.getSumFromMaturity(
					plan, getEnteredSum(), 
					getTerm(), getBonus(), getFAB());
			if(maturityAmnt <= defVal.getSumAssuredMin()){
				maturityAmnt = defVal.getSumAssuredMin();					
			}
			setSumAssured(maturityAmnt);
			validateSumAssured();			
		}		
		planModel.setFABColumn(getSumAssured());
		setFABValue();
	}	
	
	/**
	 * One watcher per sum field; only afterTextChanged does anything.
	 */
	class MyTextWatcher implements TextWatcher {

		private View view;

		public MyTextWatcher(View view) {
			this.view = view;
		}

		@Override
		public void afterTextChanged(Editable editable) {
			if (view.getId() == txtSumAssured.getId()) {
				// Any edit invalidates the sum; the real value is computed on focus loss or by a
				// button press.
				planModel.setSAValidated(false);
				sumAssured = Long.MIN_VALUE;
				isSumInitlized = true;

				if (getSumAssured() >= defVal.getSumAssuredMin())
					validateSumAssured();

			} else if (view.getId() == txtSumDAB.getId()) {
				// Text of exactly "0" keeps the rider's flag; any other text, including "" or
				// "00", clears it until revalidated.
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

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}

	public ArrayList<BIMData> getPremiumData() {
		return premiumData;
	}

	/**
	 * Runs on the background thread. It returns null on success, with the IdeaMixModel placed in
	 * the intent under "bun", and otherwise returns the message to show. A calculateSpecificPlan
	 * result above 0 counts as success.
	 */
	private static String calculatePreviewData(En_830 activity, Intent intent) {

		String msg = null;

		if (!activity.getPremiumData().isEmpty()) {
			Bundle bundle = new Bundle();
			IdeaMixModel model = new IdeaMixModel(activity.getPremiumData()
					.get(0).getName(), activity.getPremiumData().get(0)
					.getAge());

			String dbPath = "/data/data/" + activity.getPackageName()
					+ "/databases/";

			calculator = new IdeaMixCalculator(
					activity.getApplicationContext(), dbPath,
					activity.getPremiumData(), model);

			if (calculator.calculateSpecificPlan() > 0) {
				bundle.putSerializable("model", model);
				intent.putExtra("bun", bundle);
			} else {
				msg = "Please Correct your Values.";
			}

		} else {
			msg = "Please Fill Full Details for Plan Presentation!";
		}

		return msg;
	}

	/**
	 * One row per preview-selected entry with 13 columns: position from 1, date, age, plan,
	 * term/PPT as "20/15", mode, sum, basic, rider and total premiums, DAB sum, TR sum and second
	 * premium. Any exception ends the loop and returns the rows built so far.
	 */
	private ArrayList<String[]> getTotalPlanDetails() {

		ArrayList<String[]> plans = new ArrayList<String[]>();
		try{
			
			for (int i = 0; i < premiumData.size(); i++) {
	
				if (premiumData.get(i).isPreviewSelected()) {
	
					plans.add(new String[] {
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
							String.valueOf(premiumData.get(i).getSecondPremium()) });
				}
			}
		}catch(Exception e){}

		return plans;
	}
	
	/**
	 * onPreExecute shows the progress dialog, doInBackground builds the IdeaMixActivity intent and
	 * its extras, and onPostExecute either shows the error message or starts the activity. The
	 * activity is reachable only through attach.
	 */
	public static class WSTask extends AsyncTask<Void, Integer, Void> {
		
		private En_830 activity = null;
		private String exception = null;
		private boolean isFinished;
		
		private Intent intent = null;

		public void attach(En_830 activity) {
			this.activity = activity;
		}

		public void detach() {
			this.activity = null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is kept in the static field so onDestroy can dismiss it if the activity
			// goes away first.
			myPd_ring = ProgressDialog.show(activity, "Please wait",
					"Calculation in Process....", true);
			myPd_ring.setCancelable(true);
			myPd_ring.setInverseBackgroundForced(true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			intent = new Intent(activity, IdeaMixActivity.class);
			exception = calculatePreviewData(activity, intent);
			
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("planlist", myPlanArray);
			bundle.putStringArrayList("planNolist", myPlanNoArray);
			bundle.putStringArrayList("modePrem", modePremium);
			bundle.putString("medical", medical_reqired);
			bundle.putString("agntCpy", "true");
			
			intent.putExtra("plansDetails",
					activity.getTotalPlanDetails());
			intent.putExtra("bundle", bundle);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			isFinished = true;
			myPd_ring.dismiss();
			// A non-null message means calculatePreviewData failed, so the intent is not started.
			if (exception != null) {
				CustomAlert.getAlert(exception, activity);

			} else {				
				activity.startActivity(intent);
			}
		}

		/**
		 * After cancel(false) from onDestroy, AsyncTask calls this instead of onPostExecute, and
		 * the activity reference is dropped.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			detach();
		}

		public boolean isFinished() {
			return isFinished;
		}

		public void setFinished() {
			isFinished = true;
		}
	}

	/**
	 * cancel(false) lets the background work finish but skips onPostExecute, so no activity is
	 * started from a destroyed screen.
	 */
	@Override
	protected void onDestroy() {
		if (wsTask != null) {
			wsTask.cancel(false);
		}
		if (myPd_ring != null && myPd_ring.isShowing()) {
			myPd_ring.dismiss();
		}
		myPd_ring = null;
		super.onDestroy();
	}

	private String getDateOfBirth() {
		return txtDate.getText().toString();
	}

	/**
	 * The picker opens at today's date, not at the date already in the field.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			// Get the current date
			final Calendar cal = Calendar.getInstance();
			int currentYear = cal.get(Calendar.YEAR);
			int currentMonth = cal.get(Calendar.MONTH);
			int currentDay = cal.get(Calendar.DAY_OF_MONTH);

			// open date picker dialog set to the current date
			return new DatePickerDialog(this, datePickerListener, currentYear,
					currentMonth, currentDay);
		}
		return null;
	}

	/**
	 * Pads day and month to two digits; the month is zero based, so month < 9 means the shown
	 * month is below 10, e.g. selectedMonth 2 and day 7 give "07/03/" followed by the year.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		// when dialog box is closed, below method will be called.
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;

			String years = String.valueOf(year);
			// Month is 0 based, just add 1
			String months = String.valueOf(month + 1);
			String days = String.valueOf(day);
			if (month < 9) {

				months = "0" + months;
			}
			if (day < 10) {

				days = "0" + days;
			}
			txtDate.setText(new StringBuilder()
					.append(days).append("/").append(months).append("/")
					.append(years));

			getProperAge();
		}
	};

	/**
	 * Derives the age from the birth date text; an out-of-range age gets a toast, and since it is
	 * not in the age list, getPosition returns -1 for it.
	 */
	private void getProperAge() {
		String age = dateCalc.getCurrentAge(plan, getDateOfBirth());
		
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
	 * Starts a fresh list so it holds exactly the six entries that getpremium adds.
	 */
	private void getModeWisePremium() {
		premiumCalculator.resetPremiumCalc();		
		modePremium = new ArrayList<String>();
		getpremium();
	}

	/**
	 * Prices the same plan in a fixed order: Yearly, Half Yearly, Quarterly, Monthly, Monthly ECS,
	 * SSS. Service tax from defVal is added to each total. The calculator is reset after each mode
	 * so the next total is computed anew. The model is left on SSS with monthly years and
	 * modeFactor.
	 */
	public void getpremium() {

		yearly_pre = getPremiumByMode("Yearly");		
		modePremium.add(Utilities.getPremiumWithST(yearly_pre,
				defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();

		halfyearly_pre = getPremiumByMode("Half Yearly");
		modePremium.add(Utilities.getPremiumWithST(halfyearly_pre,
				defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();

		quarterly_pre = getPremiumByMode("Quarterly");
		modePremium.add(Utilities.getPremiumWithST(quarterly_pre,
				defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();

		monthly_pre = getPremiumByMode("Monthly");
		modePremium.add(Utilities.getPremiumWithST(monthly_pre,
				defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();

		sss_pre = getPremiumByMode("Monthly ECS");
		modePremium.add(Utilities.getPremiumWithST(sss_pre,
				defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();

		sss_pre = getPremiumByMode("SSS");
		modePremium.add(Utilities.getPremiumWithST(sss_pre,
				defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();
	}

	/**
	 * Sets the model's mode and, when it differs from oldMode, its years, then reads the
	 * calculator's total for that mode.
	 */
	private int getPremiumByMode(String mode) {

		int premium = 0;

		planModel.setMode(mode);

		if (oldMode != mode) {
			setModeYears(mode);
			oldMode = mode;
		}

		premium = premiumCalculator.getTotalPremium();

		return premium;
	}

	/**
	 * Same table as the spinner version but for a given mode name; an unlisted name keeps the
	 * previous values and still writes years to the model.
	 */
	private void setModeYears(String modename) {
		if (modename.equalsIgnoreCase("Yearly")) {
			years = 1;
			modeFactor = 1;

		} else if (modename.equalsIgnoreCase("Half Yearly")) {
			years = 0.5;
			modeFactor = 2;

		} else if (modename.equalsIgnoreCase("Quarterly")) {
			years = 0.25;
			modeFactor = 4;

		} else if (modename.equalsIgnoreCase("Monthly")) {
			years = 0.08333333333333333;
			modeFactor = 12;

		} else if (modename.equalsIgnoreCase("Monthly ECS")) {
			years = 0.08333333333333333;
			modeFactor = 12;

		} else if (modename.equalsIgnoreCase("SSS")) {
			years = 0.08333333333333333;
			modeFactor = 12;
		}
		planModel.setModeYears(years);
	}
}
