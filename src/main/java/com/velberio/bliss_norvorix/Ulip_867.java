/*
 * Collects the inputs for one unit-linked pension plan illustration on a single Android screen,
 * then returns them to the calling screen or opens a preview. onCreate builds one PlanModel and
 * hands it to the defaults object, the validator and the premium calculator, so mode, term and age
 * stored on it later are seen by all three. Choosing an age rebuilds the term list, choosing a
 * term rebuilds the payment-term list, and choosing a mode sets the factor that turns the typed
 * installment into an annual premium. Leaving the premium field runs validatePremiumAmount, which
 * sets the SA and DAB validated flags on planModel; back and preview go ahead only while both are
 * set. Preview packs one BIMData into premiumData and runs WSTask, whose background step computes
 * the illustration and whose post step opens the next screen or shows an alert.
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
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
import java.util.List;

import fenbetec.MedicalReq;
import fenbetec.PlanModel;
import fenbetec.PlanValidator;
import fenbetec.PremiumCalculator;

import util.CustomAlert;
import util.CustomMath;
import util.DateCalc;

/**
 * The activity is its own listener for spinners, focus, clicks, touches and editor actions, so
 * each callback works out which widget fired by comparing view ids.
 */
public class Ulip_867 extends Activity implements View.OnFocusChangeListener, AdapterView.OnItemSelectedListener,
		View.OnTouchListener, View.OnClickListener, TextView.OnEditorActionListener {

	/**
	 * Id passed to showDialog when the date button is clicked and matched in onCreateDialog to
	 * build the date picker.
	 */
	static final int DATE_DIALOG_ID = 0;

	private EditText txtName;
	private TextView plan_tv;
	private EditText txtSumAssured;
	private EditText txtSumDAB;

	private EditText txt_initial_nav;
	private EditText txt_growth_nav;

	private TextView sum_ass_option;
	private TextView sum_txtv;

	private Spinner spinnerTerm;
	private Spinner spinnerMode;
	private Spinner spinnerPPT;

	private Spinner spinnerAge;
	private Spinner spinnerFundType;
	private Spinner spinnerStlmnt;
	private Spinner spinnerSumOption;
	private Spinner spinnerChargesDeduction;
	private EditText etTax;
	private LinearLayout linLayoutTax;

	private EditText txtSumPremium;
	private EditText txtBonus;
	private EditText txtFab;
	private EditText txtDate;
	private ImageButton dateBtn;
	private Bundle bundle;
	private Button btnBack;
	private Button btnPreview;
	private ImageView img_info;

	private PlanValidator validator;
	private TableRow dab_tr1;
	private TableRow dab_tr2;
	private String mode;
	private PremiumCalculator premiumCalculator;

	/**
	 * Static, and assigned in calculatePreviewData, which runs on the WSTask background thread.
	 */
	private static IdeaMixCalculator calculator;
	private DateCalc dateCalc;
	private ArrayAdapter<String> adapterAge;
	private ArrayList<BIMData> premiumData;
	/**
	 * Adapter position of the age worked out from the picked birth date, used to move the age
	 * spinner.
	 */
	private int spinnerPos;
	private int plan;

	private DefaultValues defVal_14;
	private int maxAge;
	private int minAge;

	/**
	 * Static so the static WSTask can read it; getpremium appends one total per mode and the task
	 * sends the list as "modePrem".
	 */
	private static ArrayList<String> modePremium;

	/**
	 * Shown in WSTask.onPreExecute and dismissed in onPostExecute or onDestroy; static so the
	 * static task can reach it.
	 */
	private static ProgressDialog myPd_ring;
	private WSTask wsTask;
	private MedicalReq medical_req;
	private static String medical_reqired;
	private PlanModel planModel;

	/**
	 * Recreated in onCreate with a single entry each, the display name and the plan number, and
	 * sent to the preview as "planlist" and "planNolist".
	 */
	private static ArrayList<String> myPlanArray;
	private static ArrayList<String> myPlanNoArray;
	/**
	 * Holds every age from minAge to maxAge as text, filled by initArrays.
	 */
	private String[] arrAge;

	/**
	 * Per-mode totals written by getpremium, alongside the strings it adds to modePremium.
	 */
	private int yearly_pre = 0;
	private int halfyearly_pre = 0;
	private int quarterly_pre = 0;
	private int monthly_pre = 0;
	private int sss_pre = 0;
	private long oldSumAssured = -1;
	/**
	 * Last of the premium, sum assured or DAB fields to gain focus; back and preview clear its
	 * focus so its blur validation runs first.
	 */
	private View focusedView;
	/**
	 * Last term value seen by the term branch of onItemSelected.
	 */
	private int oldTerm = -1;
	private int term = 0;
	protected boolean isSumInitlized;
	private int year;
	private int month;
	private int day;

	private long oldSumDab = -1;
	/**
	 * Mode name that setModeYears was last run for; getPremiumByMode compares against it before
	 * recomputing.
	 */
	private String oldMode = "";
	/**
	 * When this contains "1", validatePremiumAmount sets sum assured to 1.25 times the annual
	 * premium, otherwise to 10 times.
	 */
	private String SumOption = "1";
	/**
	 * Reset to Long.MIN_VALUE each time the sum assured text changes.
	 */
	private long sumAssured = Long.MIN_VALUE;
	/**
	 * years is the share of a year one installment covers and modeFactor the installments per
	 * year; the defaults match Yearly.
	 */
	private double years = 1;
	private int modeFactor = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme has to be chosen before setContentView inflates the layout, or its attributes
		// would not apply to the views.
		if (Constants.APP_IS_DIGI_MITRA)
			setTheme(R.style.DigiAppTheme);
		else
			setTheme(R.style.AppTheme);
		// setStatusBarColor only takes effect while the window draws the system bar backgrounds,
		// so the flag is added first.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		getWindow().setStatusBarColor(getResources().getColor(Constants.STATUS_BAR_COLOR));
		setContentView(R.layout.activity_ulip_849);

		// The bundle may carry PLAN_ADDED, AGE, NAME and PLAN_SPECIFIC; if there is none, the try
		// blocks in enableDisabeAge and enableDisableButton absorb the resulting exception.
		bundle = getIntent().getBundleExtra("bundle");

		plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
		plan_tv.setText("867 (LIC's Pension Plus)");
		plan = 867;

		// The static lists are rebuilt on every onCreate, so each holds exactly this one plan.
		myPlanArray = new ArrayList<String>();
		myPlanNoArray = new ArrayList<String>();

		myPlanArray.add("867 (LIC's Pension Plus)");
		myPlanNoArray.add("867");

		// Database directory under the app's data folder, passed to PlanModel here and built again
		// in calculatePreviewData.
		String path = "/data/data/" + getPackageName() + "/databases/";

		// The same planModel instance goes to the defaults, the validator and the calculator
		// below, so they share its state.
		planModel = new PlanModel("RATES_ULIP", "CRITICAL", "NEWTR",
				"CRITICAL_PWB", "SLRIDERMAS", "PLANS","REBATE", path, plan);
		defVal_14 = new ValuesPlan_14(getApplicationContext(), path, planModel);
		validator = new PlanValidator(getApplicationContext(), planModel,
				defVal_14);
		premiumCalculator = new PremiumCalculator(getApplicationContext(),
				defVal_14, planModel, validator);

		dateCalc = new DateCalc();
		medical_req = new MedicalReq();

		// Order matters: the age range comes from defVal_14, listeners need the views found by
		// initFields, and enableDisabeAge looks up an age in the adapter that initFields sets.
		initArrays();
		initFields();
		addListeners();
		enableDisabeAge(bundle);
		enableDisableButton(bundle);
	}

	private void initArrays() {
		minAge = defVal_14.getAgeMin();
		maxAge = defVal_14.getAgeMax();
		// Inclusive range, so for ages 18 to 65 the array has 65 - 18 + 1 = 48 entries.
		arrAge = new String[maxAge - minAge + 1];
		int count = 0;
		for (int i = minAge; i <= maxAge; i++) {
			arrAge[count++] = String.valueOf(i);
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

		// The settlement row is hidden, yet getStlmntYr still reads spinnerStlmnt when initBundle
		// runs.
		TableLayout stlmnt_tr = (TableLayout) findViewById(R.id.stlmnt_tr);
		stlmnt_tr.setVisibility(View.GONE);
		sum_ass_option = (TextView) findViewById(R.id.sum_ass_option);
		sum_txtv = (TextView) findViewById(R.id.sum_txtv);

		sum_ass_option.setVisibility(View.GONE);
		sum_txtv.setVisibility(View.GONE);

		spinnerSumOption.setVisibility(View.GONE);
		dab_tr1 = (TableRow) findViewById(R.id.dab_tr1);
		dab_tr1.setVisibility(TableRow.GONE);
		dab_tr2 = (TableRow) findViewById(R.id.dab_tr2);
		dab_tr2.setVisibility(TableRow.GONE);

		// The spinner reports its initial selection to onItemSelected after layout, and that age
		// branch is what first fills the term spinner.
		addItemsOnAgeSpinner(spinnerAge, defVal_14.getAgeMax());

		ArrayAdapter modes = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, defVal_14.getPlanModes());
		modes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerMode.setAdapter(modes);

		txtName = (EditText) findViewById(R.id.name_etxt);
		txtSumAssured = (EditText) findViewById(R.id.sum_etxt);
		// Hidden from the user but still written by validatePremiumAmount and watched by
		// MyTextWatcher, which clears the SA flag on each change.
		txtSumAssured.setVisibility(View.GONE);
		txtDate = (EditText) findViewById(R.id.dob_eTxt);
		dateBtn = (ImageButton) findViewById(R.id.datePic);
		txt_initial_nav = (EditText) findViewById(R.id.initial_nav_etxt);
		txt_initial_nav.setTextColor(Color.BLACK);
		txt_growth_nav = (EditText) findViewById(R.id.growth_nav_etxt);
		txt_growth_nav.setTextColor(Color.BLACK);

		linLayoutTax = (LinearLayout) findViewById(R.id.tax_ll);
		etTax = (EditText) findViewById(R.id.tax_edit_text);
		// Default marginal tax rate shown in the tax field, read back through getTax.
		etTax.setText(String.valueOf(30));

		txtSumDAB = (EditText) findViewById(R.id.dab_etxt);
		txtSumDAB.setTextColor(Color.BLACK);
		txtSumPremium = (EditText) findViewById(R.id.premium_etxt);
		txtSumPremium.setTextColor(Color.BLACK);
		txtBonus = (EditText) findViewById(R.id.bonus_etxt);
		// Bonus and FAB start at 0 until a term is chosen, when setBonusValue and setFABValue
		// overwrite them.
		txtBonus.setText("0");
		txtFab = (EditText) findViewById(R.id.fab_etxt);
		txtFab.setText("0");
		btnBack = (Button) findViewById(R.id.button1);
		btnPreview = (Button) findViewById(R.id.preview_btn);

	}

	/**
	 * Builds the age list from the defaults' minimum up to maxAge inclusive and keeps the adapter
	 * so getProperAge can look up a position by age text.
	 */
	private void addItemsOnAgeSpinner(Spinner spinnerAge2, int maxAge) {
		List<String> ageList = new ArrayList<String>();
		for (int i = defVal_14.getAgeMin(); i <= maxAge; i++) {
			ageList.add(String.valueOf(i));
		}

		adapterAge = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ageList);
		adapterAge.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerAge2.setAdapter(adapterAge);
	}

	private void addListeners() {
		// The watchers clear the validated flags whenever sum assured or DAB text is edited.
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
		// Touch listeners only recolour the button text; onTouch returns false so the click
		// listener still gets the tap.
		btnBack.setOnTouchListener(this);
		btnPreview.setOnTouchListener(this);
	}

	/**
	 * Clearing focus first fires onFocusChange with hasFocus false, which runs
	 * validatePremiumAmount or validateDAB before the flags are checked. focusedView is set only
	 * when the premium, sum assured or DAB field gains focus, so it is null until then.
	 */
	private void getPreview() {
		System.gc();
		if (focusedView != null) {
			focusedView.clearFocus();
		}
		// Re-reads the mode spinner so modeFactor matches the current mode when initBundle
		// annualises the premium.
		setModeYears();
		planModel.setMode(getMode());
		planModel.setPpt(getPpt());
		BIMData data = new BIMData();

		// If either flag is false nothing happens here; the validation that cleared it already
		// showed a toast.
		if (planModel.isSAValidated() && planModel.isDABValidated()) {
			planModel.setSumDAB(getDABSum());
			initBundle(data);
			// Static on BIMData, so the limit applies to every instance, not only this one.
			BIMData.setTaxLimit(45000);
			premiumData = new ArrayList<BIMData>();
			premiumData.add(data);
			// Attached before execute so onPreExecute has a context for the dialog, and kept in
			// wsTask so onDestroy can cancel it.
			WSTask task = new WSTask();
			task.attach(this);
			wsTask = task;
			task.execute();
		}
	}

	/**
	 * Copies the screen's values into data; basic and total premium both hold the annualised
	 * amount, e.g. 3000 typed with Monthly ECS becomes 3000 × 12 = 36000.
	 */
	private void initBundle(BIMData data) {
		data.setName(getName());
		data.setStrDate(getDate());
		data.setAge(getAge());
		data.setPlan(getPlan());
		data.setPlanName(getPlanName());
		data.setTerm(getTerm());
		data.setPpt(getPpt());
		data.setMode(getMode());
		data.setSumAssured((int) getSumAssured());
		data.setBasicPremium((int) getPremiumAmount());
		data.setTotalPremium((int) getPremiumAmount());
		data.setSecondPremium(0);
		data.setInitial_NAV(getInitialNav());
		data.setGrowth_NAV(getGrowthNav());
		data.setFundType(getFundType());
		data.setBonus(getBonus());
		data.setYieldOption(getYieldOption());

		data.setChargesDeduction(getChargesDeduction());
		data.setServiceTax(defVal_14.getServiceTax());
		// Static setter, so the tax value is shared by all BIMData objects.
		BIMData.setTax(getTax());
		data.setFab(getFAB());
		data.setStlmntYr(getStlmntYr());
		// Callers store the DAB sum on planModel just before this, so the value read here matches
		// the DAB field.
		data.setSumDAB((int) planModel.getSumDAB());

		data.setSumTR((int) planModel.getSumTR());
		data.setModeFactor(modeFactor);

	}

	private String getPlanName() {
		return "LIC's Pension Plus";
	}

	private String getYieldOption() {

		// Looks up the yield spinner on every call instead of keeping a field for it.
		return ((Spinner) findViewById(R.id.yield_spinner)).getSelectedItem().toString();
	}

	/**
	 * Rebuilds the payment-term spinner from the current term and mode.
	 */
	private void initPPTSpinner() {
		// The only choice offered is the selected term, so premiums run for the whole term.
		String[] pptType = { spinnerTerm.getSelectedItem().toString() };

		if (getMode() == "SINGLE")
			pptType = new String[] { "1" };

		ArrayAdapter PPT = null;
		PPT = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, pptType);
		PPT.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPPT.setAdapter(PPT);
	}

	private void initTermSpinner() {
		List<String> termList = new ArrayList<String>();

		// Term runs from 10 up to the smaller of 85 minus age and 42; age 50 gives 10 to 35, age
		// 40 gives 10 to 42, and above 75 the list is empty.
		int maxTerm = Math.min(85 - getAge(), 42);
		for (int i = 10; i <= maxTerm; i++) {
			termList.add(String.valueOf(i));
		}
		ArrayAdapter terms = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, termList);
		terms.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTerm.setAdapter(terms);
	}

	/**
	 * Maps the mode spinner's text to years per installment and installments per year; an
	 * unmatched mode keeps the previous values.
	 */
	private void setModeYears() {
		String strMode = spinnerMode.getSelectedItem().toString();
		if (strMode.equalsIgnoreCase("Yearly")) {
			years = 1;
			modeFactor = 1;
		} else if (strMode.equalsIgnoreCase("Half Yearly")) {
			years = 0.5;
			modeFactor = 2;
		} else if (strMode.equalsIgnoreCase("Quarterly")) {
			years = 0.25;
			modeFactor = 4;
		} else if (strMode.equalsIgnoreCase("Monthly")) {
			years = 0.08333333333333333;
			modeFactor = 12;
		} else if (strMode.equalsIgnoreCase("Monthly ECS")) {
			years = 0.08333333333333333;
			modeFactor = 12;
		} else if (strMode.equalsIgnoreCase("SSS")) {
			years = 0.08333333333333333;
			modeFactor = 12;
		}

		// Stored on planModel so the calculator and validator see the same installment length.
		planModel.setModeYears(years);

	}

	/**
	 * When another plan was already added, age and name come from the bundle and are locked so
	 * every plan uses the same person.
	 */
	private void enableDisabeAge(Bundle bundle) {
		try {
			boolean isPlanAdded = bundle.getBoolean("PLAN_ADDED");
			if (isPlanAdded) {
				try {
					int age = bundle.getInt("AGE");
					// Finds the spinner position whose text equals the passed age, then selects
					// it.
					int position = SpinnerAdapterUtils.requireStringAdapter(spinnerAge).getPosition(String.valueOf(age));
					spinnerAge.setSelection(position);
					txtName.setText(bundle.getString("NAME"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Runs even when PLAN_ADDED is false, which leaves both fields editable.
			spinnerAge.setEnabled(!isPlanAdded);
			txtName.setEnabled(!isPlanAdded);
			txtName.setFocusable(!isPlanAdded);
			txtName.setFocusableInTouchMode(!isPlanAdded);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * In plan-specific mode the screen shows Preview and the tax field and hides Back; otherwise
	 * the layout's own visibility stays.
	 */
	private void enableDisableButton(Bundle bundle) {

		try {
			boolean isPreview = bundle.getBoolean("PLAN_SPECIFIC");
			if (isPreview) {
				btnBack.setVisibility(View.GONE);
				btnPreview.setVisibility(View.VISIBLE);
				linLayoutTax.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Setting enabled together with both focusable flags keeps a locked DAB field from taking
	 * focus by touch or by key.
	 */
	private void enableDisableDAB(boolean flag) {
		txtSumDAB.setEnabled(flag);
		txtSumDAB.setFocusable(flag);
		txtSumDAB.setFocusableInTouchMode(flag);
	}

	/**
	 * Today's date as d/m/yyyy with no zero padding; Calendar months start at 0, hence the +1.
	 */
	public String getDate() {
		Calendar c = GregorianCalendar.getInstance();
		return c.get(Calendar.DATE) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR);
	}

	/**
	 * Checks the annualised premium against per-mode minimums and multiples, then derives sum
	 * assured and DAB and marks both validated.
	 */
	private void validatePremiumAmount() {
		long premiumAmount = getPremiumAmount();

		// Each failure shows a toast and posts requestFocus, which defers refocusing the premium
		// field until the current focus change has finished.
		if (premiumAmount < 30000 && getMode().equalsIgnoreCase("YEARLY")) {
			Toast.makeText(getApplicationContext(), "Minimum premium amount should be 30000 for Annual Premium.", Toast.LENGTH_SHORT).show();
			txtSumAssured.post(new Runnable() {
				@Override
				public void run() {
					txtSumPremium.requestFocus();
				}
			});
			return;
		} else if (premiumAmount < 16000 && getMode().equalsIgnoreCase("HALF YEARLY")) {
			Toast.makeText(getApplicationContext(), "Minimum premium amount should be 16000 for half yearly Premium.",
					Toast.LENGTH_SHORT).show();
			txtSumAssured.post(new Runnable() {
				@Override
				public void run() {
					txtSumPremium.requestFocus();
				}
			});
			return;
		} else if (premiumAmount < 9000 && getMode().equalsIgnoreCase("QUARTERLY")) {
			Toast.makeText(getApplicationContext(), "Minimum premium amount should be 9000 for quarterly Premium.", Toast.LENGTH_SHORT)
					.show();
			txtSumAssured.post(new Runnable() {
				@Override
				public void run() {
					txtSumPremium.requestFocus();
				}
			});
			return;
		} else if (premiumAmount < 3000 && getMode().equalsIgnoreCase("MONTHLY ECS")) {
			Toast.makeText(getApplicationContext(), "Minimum premium amount should be 3000 for monthly ecs Premium.", Toast.LENGTH_SHORT)
					.show();
			txtSumAssured.post(new Runnable() {
				@Override
				public void run() {
					txtSumPremium.requestFocus();
				}
			});
			return;
		} else if (premiumAmount < 100000 && getMode().equalsIgnoreCase("SINGLE")) {
			Toast.makeText(getApplicationContext(), "Minimum premium amount should be 1,00,000 for Single Premium.", Toast.LENGTH_SHORT)
					.show();
			txtSumAssured.post(new Runnable() {
				@Override
				public void run() {
					txtSumPremium.requestFocus();
				}
			});
			return;
		}

		// Monthly ECS needs a multiple of 250 and every other mode a multiple of 1000, both tested
		// on the annualised amount; 300 a month gives 3600, which passes.
		if (premiumAmount % 250 != 0 && getMode().equalsIgnoreCase("MONTHLY ECS")) {
			planModel.setSAValidated(false);
			Toast.makeText(getApplicationContext(), "Premium Amount Should Be In Multiple Of 250.", Toast.LENGTH_SHORT).show();
			txtSumAssured.post(new Runnable() {
				@Override
				public void run() {
					txtSumPremium.requestFocus();
				}
			});
			return;
		} else if (premiumAmount % 1000 != 0 && !getMode().equalsIgnoreCase("MONTHLY ECS")) {
			planModel.setSAValidated(false);
			Toast.makeText(getApplicationContext(), "Premium Amount Should Be In Multiple Of 1,000.", Toast.LENGTH_SHORT).show();
			txtSumAssured.post(new Runnable() {
				@Override
				public void run() {
					txtSumPremium.requestFocus();
				}
			});
			return;
		} else if (premiumAmount % 10000 != 0 && getMode().equalsIgnoreCase("SINGLE")) {
			planModel.setSAValidated(false);
			Toast.makeText(getApplicationContext(), "Premium Amount Should Be In Multiple Of 10,000.", Toast.LENGTH_SHORT).show();
			txtSumAssured.post(new Runnable() {
				@Override
				public void run() {
					txtSumPremium.requestFocus();
				}
			});
			return;
		}

		if (getSumOption().contains("1")) {
			// With option "1", an annual premium of 30000 gives a sum assured of 30000 × 1.25 =
			// 37500.
			setSumAssured(String.valueOf((int) (getPremiumAmount() * 1.25)));
		} else {
			// The cast happens before multiplying, so an annual 30000 gives 300000.
			setSumAssured(String.valueOf((int) getPremiumAmount() * 10));
		}

		// Members aged 18 or over get an editable DAB field filled from RoundMe5000; younger
		// members get a locked 0.
		if (getAge() >= 18) {
			enableDisableDAB(true);
			setDABSum(String.valueOf(CustomMath.RoundMe5000(getSumAssured())));
		} else {
			enableDisableDAB(false);
			setDABSum(String.valueOf(0));
		}
		// The flags are set after the setText calls above because MyTextWatcher clears them on
		// each of those edits.
		planModel.setSAValidated(true);
		planModel.setDABValidated(true);

		return;
	}

	/**
	 * Resets and reloads the default bonus; onItemSelected calls it after storing the new term on
	 * planModel.
	 */
	private void setBonusValue() {
		defVal_14.resetBonus();
		int bonus = defVal_14.getBonus();
		txtBonus.setText(String.valueOf(bonus));
	}

	private void setFABValue() {
		defVal_14.resetFab();
		int fab = defVal_14.getFab();
		txtFab.setText(String.valueOf(fab));
	}

	/**
	 * Every age change locks the DAB field; validatePremiumAmount unlocks it again for ages 18 and
	 * over.
	 */
	private void validateAge() {

		validator.validateAge(getAge());
		enableDisableDAB(false);
	}

	/**
	 * DAB must be a multiple of 5000 and at most 10,000,000; 12500 fails and 0 passes, and only a
	 * pass sets the DAB flag.
	 */
	private void validateDAB() {
		long dabAmount = getDABSum();
		if (dabAmount % 5000 != 0) {
			Toast.makeText(getApplicationContext(), "DAB amount should be multiple of 5000.", Toast.LENGTH_SHORT).show();
			txtSumDAB.post(new Runnable() {
				@Override
				public void run() {
					txtSumDAB.requestFocus();
				}
			});
			return;
		} else if (dabAmount > 10000000) {
			Toast.makeText(getApplicationContext(), "DAB amount should be less than 10000000.", Toast.LENGTH_SHORT).show();
			txtSumDAB.post(new Runnable() {
				@Override
				public void run() {
					txtSumDAB.requestFocus();
				}
			});
			return;
		}

		planModel.setDABValidated(true);
	}

	public int getPlan() {
		return plan;
	}

	public String getMode() {
		return spinnerMode.getSelectedItem().toString();
	}

	/**
	 * Like the fallback getters below, an empty or non-numeric tax field gives 0.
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
	 * Parses the selected age text, so the spinner must hold a selection when this is called.
	 */
	public int getAge() {
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}

	private String getName() {
		return (txtName.getText() != null) ? txtName.getText().toString() : "";
	}

	private void setSumAssured(String sumAssured) {
		txtSumAssured.setText(sumAssured);
	}

	/**
	 * An empty or non-numeric bonus field gives 0.
	 */
	private int getBonus() {
		try {
			return Integer.parseInt(txtBonus.getText().toString());
		} catch (Exception e) {
			return 0;
		}
	}

	private int getFAB() {
		try {
			return Integer.parseInt(txtFab.getText().toString());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Empty or unparsable DAB text gives 0, which passes the multiple-of-5000 check in
	 * validateDAB.
	 */
	private long getDABSum() {
		try {
			return Long.parseLong(txtSumDAB.getText().toString());
		} catch (Exception e) {
			return 0;
		}
	}

	private void setDABSum(String sumDABTemp) {
		txtSumDAB.setText(sumDABTemp);
	}

	/**
	 * Typed installment times the current modeFactor, e.g. 9000 quarterly gives 36000; modeFactor
	 * is whatever setModeYears last stored.
	 */
	private long getPremiumAmount() {
		try {
			return getTextPremiumAmount() * modeFactor;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Raw installment as typed, 0 when empty or unparsable.
	 */
	private long getTextPremiumAmount() {
		try {
			return Long.parseLong(txtSumPremium.getText().toString());
		} catch (Exception e) {
			return 0;
		}
	}

	private double getInitialNav() {
		try {
			return Double.parseDouble(txt_initial_nav.getText().toString());
		} catch (Exception e) {
			return 0;
		}
	}

	private double getGrowthNav() {
		try {
			return Double.parseDouble(txt_growth_nav.getText().toString());
		} catch (Exception e) {
			return 0;
		}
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

	private void setDABValue(String sumDABTemp) {
		txtSumDAB.setText(sumDABTemp);
	}

	/**
	 * Validates the same way as preview, then returns the filled BIMData to the caller under "bim"
	 * and closes; with either flag false the screen stays open.
	 */
	private void goBack() {
		System.gc();
		if (focusedView != null) {
			focusedView.clearFocus();
		}
		setModeYears();
		planModel.setMode(getMode());
		planModel.setPpt(getPpt());
		Bundle bundle = new Bundle();
		Intent i = new Intent();
		BIMData data = new BIMData();

		if (planModel.isSAValidated() && planModel.isDABValidated()) {
			planModel.setSumDAB(getDABSum());
			initBundle(data);
			BIMData.setTaxLimit(45000);
			premiumData = new ArrayList<BIMData>();
			premiumData.add(data);
			initBundle(data);
			bundle.putSerializable("bim", data);
			i.putExtra("bundle", bundle);
			// The data travels with RESULT_CANCELED, so the caller receives it under that result
			// code.
			setResult(RESULT_CANCELED, i);
			finish();
		}

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == btnBack.getId()) {
			goBack();
		} else if (v.getId() == img_info.getId()) {
			Intent intent = new Intent(getBaseContext(), PlanInfoDetails.class);
			Bundle b = new Bundle();
			b.putString("plan", String.valueOf(plan));
			intent.putExtras(b);
			startActivity(intent);
		} else if (v.getId() == btnPreview.getId()) {
			getPreview();
		} else if (v.getId() == dateBtn.getId()) {
			// Goes through the activity's managed dialogs, which calls onCreateDialog with this
			// id.
			showDialog(DATE_DIALOG_ID);
		}

	}

	/**
	 * Text turns red on press and black on release.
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

		// Returning false leaves the event unconsumed, so the click listener still fires.
		return false;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long arg3) {
		if (parent.getId() == spinnerMode.getId()) {
			mode = getMode();
			planModel.setMode(mode);
			setModeYears(mode);

			if (oldMode != mode) {
				if (spinnerTerm.getSelectedItem() != null) {
					setModeYears();
					oldMode = mode;
				}
			}
			// Rebuilt on each mode change, since the payment-term list depends on the mode.
			initPPTSpinner();
		} else if (parent.getId() == spinnerTerm.getId()) {
			term = getTerm();
			planModel.setTerm(term);
			initPPTSpinner();
			setBonusValue();
			setFABValue();
			if (oldTerm != term) {
				oldTerm = term;

			}

		} else if (parent.getId() == spinnerAge.getId()) {
			planModel.setAge(getAge());
			validateAge();
			// A new term adapter makes the spinner report a selection, which then runs the term
			// branch above.
			initTermSpinner();
		}
	}

	private String getFundType() {
		return spinnerFundType.getSelectedItem().toString();

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v.getId() == txtSumAssured.getId()) {
			if (hasFocus) {
				if (hasFocus) {
					focusedView = txtSumAssured;
				}
			}
		} else if (v.getId() == txtSumDAB.getId()) {
			if (!hasFocus) {
				validateDAB();
			} else if (hasFocus) {

				// On focus the DAB field is refilled from RoundMe5000 of getSumAssured for ages 18
				// and over, replacing any value typed earlier.
				focusedView = txtSumDAB;
				if (getAge() >= 18) {
					enableDisableDAB(true);
					setDABSum(String.valueOf(CustomMath.RoundMe5000(getSumAssured())));
				} else {
					enableDisableDAB(false);
					setDABSum(String.valueOf(0));
				}
			}
		} else if (v.getId() == txtSumPremium.getId()) {
			if (!hasFocus) {
				validatePremiumAmount();
			} else if (hasFocus) {
				focusedView = txtSumPremium;
			}
		}

	}

	private void validatePremium() {
		if (getPremiumAmount() > 20000) {
			if (getPremiumAmount() * 10 > getPremiumAmount() * 1.05) {
				setSumAssured(String.valueOf(getPremiumAmount() * 10));
				setDABSum(String.valueOf(getPremiumAmount() * 10));
			} else {
				setSumAssured(String.valueOf(getPremiumAmount() * 1.05));
				setDABSum(String.valueOf(getPremiumAmount() * 1.05));
			}
		} else {
			Toast.makeText(getApplicationContext(), "Minimum premium amount is 20000.", Toast.LENGTH_SHORT).show();
			txtSumPremium.post(new Runnable() {
				@Override
				public void run() {
					txtSumPremium.requestFocus();
				}
			});
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	/**
	 * Built by getPreview or goBack; it stays null until one of them passes validation.
	 */
	public ArrayList<BIMData> getPremiumData() {
		return premiumData;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returning false lets the system handle the editor action as usual.
		return false;
	}

	/**
	 * Runs on the background thread; builds an IdeaMixModel from the first entry's name and age
	 * and runs the calculator on the whole list. A positive result puts the model in the intent
	 * under "bun" and returns null; otherwise it returns the message that onPostExecute shows.
	 */
	private static String calculatePreviewData(Ulip_867 activity,
			Intent intent) {
		if (!activity.getPremiumData().isEmpty()) {
			Bundle bundle = new Bundle();
			IdeaMixModel model = new IdeaMixModel(activity.getPremiumData()
					.get(0).getName(), activity.getPremiumData().get(0).getAge());
			String dbPath = "/data/data/" + activity.getPackageName()
					+ "/databases/";
			calculator = new IdeaMixCalculator(
					activity.getApplicationContext(), dbPath,
					activity.getPremiumData(), model);
			if (calculator.calculateSpecificPlan() > 0) {
				bundle.putSerializable("model", model);
				intent.putExtra("bun", bundle);
				return null;
			} else {
				return "Please Correct your Values.";
			}
		} else {
			return "Please Fill Full Details for Plan Presentation!";
		}
	}

	/**
	 * Tracks edits to one field and clears that field's validated flag on planModel.
	 */
	class MyTextWatcher implements TextWatcher {
		private View view;

		public MyTextWatcher(View view) {
			this.view = view;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Any change to sum assured clears the SA flag, resets sumAssured to its sentinel and
			// sets isSumInitlized.
			if (view.getId() == txtSumAssured.getId()) {
				planModel.setSAValidated(false);
				sumAssured = Long.MIN_VALUE;
				isSumInitlized = true;
			} else if (view.getId() == txtSumDAB.getId()) {
				// The exact text "0" does not clear the DAB flag, so the locked zero set for
				// members under 18 stays valid.
				if (!txtSumDAB.getText().toString().equals("0"))
					planModel.setDABValidated(false);

			}
		}

	}

	public String getSumOption() {
		return SumOption;
	}

	public void setSumOption(String sumOption) {
		this.SumOption = sumOption;
	}

	/**
	 * One String[] per entry marked for preview; the first column is the 1-based index and term
	 * and payment term are joined as "20/20". An exception stops the loop and returns the rows
	 * built so far.
	 */
	private ArrayList<String[]> getTotalPlanDetails() {
		ArrayList<String[]> plan = new ArrayList<String[]>();
		try {

			for (int i = 0; i < premiumData.size(); i++) {
				if (premiumData.get(i).isPreviewSelected()) {
					String[] obj = { String.valueOf(i + 1), String.valueOf(premiumData.get(i).getStrDate()),
							String.valueOf(premiumData.get(i).getAge()), String.valueOf(premiumData.get(i).getPlan()),
							String.valueOf(premiumData.get(i).getTerm()) + "/" + String.valueOf(premiumData.get(i).getPpt()),
							String.valueOf(premiumData.get(i).getMode()), String.valueOf(premiumData.get(i).getSumAssured()),
							String.valueOf(premiumData.get(i).getBasicPremium()), String.valueOf(premiumData.get(i).getRiderPremium()),
							String.valueOf(premiumData.get(i).getTotalPremium()), String.valueOf(premiumData.get(i).getSumDAB()),
							String.valueOf(premiumData.get(i).getSumTR()), String.valueOf(premiumData.get(i).getSecondPremium()),
							String.valueOf(premiumData.get(i).getJointLifeAge()), String.valueOf(premiumData.get(i).isPwbTaken()),
							String.valueOf(premiumData.get(i).getSumCIR()), String.valueOf(premiumData.get(i).getYieldOption()),
							String.valueOf((premiumData.get(i).getServiceTax()[1])),
							String.valueOf((premiumData.get(i).getChargesDeduction())) };
					plan.add(obj);
				}
			}
		} catch (Exception e) {

		}
		return plan;
	}

	private String getDateOfBirth() {
		return txtDate.getText().toString();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only DATE_DIALOG_ID builds a dialog; any other id gives null.
		switch (id) {
		case DATE_DIALOG_ID:
			// the picker opens on today's date
			Calendar c = Calendar.getInstance();
			return new DatePickerDialog(this, datePickerListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH));
		}
		return null;
	}

	/**
	 * Shows the picked birth date as dd/mm/yyyy and then sets the age spinner from it.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		// called when a date is set in the dialog
		@Override
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;

			String y = String.valueOf(year);
			String m = String.valueOf(month + 1);
			String d = String.valueOf(day);
			// Months arrive 0-based, so month below 9 means a shown month below 10; month 2 and
			// day 7 become "07/03/".
			if (month < 9) {
				m = "0" + m;
			}
			if (day < 10) {
				d = "0" + d;
			}

			txtDate.setText(d + "/" + m + "/" + y);
			getProperAge();

		}
	};

	/**
	 * Works out the age for this plan from the date text; an age outside minAge to maxAge shows a
	 * toast, and the spinner selection is attempted either way.
	 */
	private void getProperAge() {
		String currentAge = dateCalc.getCurrentAge(plan, getDateOfBirth());
		if (Integer.parseInt(currentAge) < minAge || Integer.parseInt(currentAge) > maxAge) {
			Toast.makeText(getApplicationContext(), "Please select age between " + String.valueOf(minAge) + " to " + String.valueOf(maxAge),
					Toast.LENGTH_SHORT).show();
		}

		// getPosition searches by text, so currentAge must be formatted the same way as the
		// adapter's entries.
		spinnerPos = adapterAge.getPosition(currentAge);
		spinnerAge.setSelection(spinnerPos);

	}

	/**
	 * Starts a new modePremium list and clears the calculator state before getpremium adds to it.
	 */
	private void getModeWisePremium() {
		modePremium = new ArrayList<String>();
		premiumCalculator.resetPremiumCalc();
		getpremium();

	}

	/**
	 * Computes the total for Yearly, Half Yearly, Quarterly, Monthly, Monthly ECS and SSS in that
	 * order, six entries, resetting the calculator after each; planModel is left in SSS mode with
	 * a factor of 12.
	 */
	public void getpremium() {
		// calculate YEARLY premium
		String m = "Yearly";
		int p = getPremiumByMode(m);

		yearly_pre = p;
		modePremium.add(String.valueOf(p));
		premiumCalculator.resetPremiumCalc();
		m = "Half Yearly";
		p = getPremiumByMode(m);
		halfyearly_pre = p;
		modePremium.add(String.valueOf(p));
		premiumCalculator.resetPremiumCalc();
		m = "Quarterly";
		p = getPremiumByMode(m);
		quarterly_pre = p;
		modePremium.add(String.valueOf(p));
		premiumCalculator.resetPremiumCalc();
		m = "Monthly";
		p = getPremiumByMode(m);
		monthly_pre = p;
		modePremium.add(String.valueOf(p));
		premiumCalculator.resetPremiumCalc();
		m = "Monthly ECS";
		p = getPremiumByMode(m);
		sss_pre = p;
		modePremium.add(String.valueOf(p));
		premiumCalculator.resetPremiumCalc();
		m = "SSS";
		p = getPremiumByMode(m);
		sss_pre = p;
		modePremium.add(String.valueOf(p));
		premiumCalculator.resetPremiumCalc();

	}

	/**
	 * Stores the mode on the shared planModel, updates the installment length when the mode
	 * differs from the last one, then asks the calculator for its total.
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
	 * Same mapping as the no-argument version but for a given mode; the comparisons ignore case,
	 * so "MONTHLY ECS" matches "Monthly ECS".
	 */
	private void setModeYears(String mode) {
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
		} else if (mode.equalsIgnoreCase("MONTHLY ECS")) {
			years = 0.08333333333333333;
			modeFactor = 12;
		} else if (mode.equalsIgnoreCase("SSS")) {
			years = 0.08333333333333333;
			modeFactor = 12;
		}

		planModel.setModeYears(years);
	}

	private long getSumAssured() {
		return 0;
	}

	@Override
	protected void onDestroy() {
		// cancel(false) lets the background step finish but skips onPostExecute, and onCancelled
		// then detaches the activity.
		if (wsTask != null) {
			wsTask.cancel(false);
		}
		if (myPd_ring != null && myPd_ring.isShowing()) {
			myPd_ring.dismiss();
		}
		// Clearing the static field keeps it from holding a dialog tied to this destroyed
		// activity.
		myPd_ring = null;
		super.onDestroy();
	}

	/**
	 * Static nested task that reaches the activity only through attach, and only until onCancelled
	 * calls detach.
	 */
	public static class WSTask extends AsyncTask<Void, Integer, Void> {

		private Ulip_867 activity = null;
		private String exception = null;
		private Intent intent = null;
		private boolean isFinished;

		public void attach(Ulip_867 activity) {
			this.activity = activity;
		}

		public void detach() {
			this.activity = null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before the background step; cancelable, so the back key can
			// close the dialog.
			myPd_ring = ProgressDialog.show(activity, "Please wait",
					"Calculation in Process....", true);
			myPd_ring.setCancelable(true);
			myPd_ring.setInverseBackgroundForced(true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The intent targets the preview screen; calculatePreviewData adds the model to it or
			// returns an error message.
			intent = new Intent(activity, IdeaMixActivity.class);
			exception = calculatePreviewData(activity, intent);

			Bundle b = new Bundle();
			b.putStringArrayList("planlist", myPlanArray);
			b.putStringArrayList("planNolist", myPlanNoArray);
			b.putStringArrayList("modePrem", modePremium);
			b.putString("medical", "N/A");
			b.putString("agntCpy", "false");

			b.putString("fundType", activity.getFundType());

			// ArrayList of String[] is Serializable, so the rows can travel as one extra.
			intent.putExtra("plansDetails", activity.getTotalPlanDetails());
			intent.putExtra("bundle", b);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			isFinished = true;
			// Dismisses the ring first, then shows the error alert or opens the preview screen.
			myPd_ring.dismiss();
			if (exception != null) {
				CustomAlert.getAlert(exception, activity);
			} else {
				activity.startActivity(intent);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Drops the activity reference once the task has been cancelled.
			detach();
		}

		public boolean isFinished() {
			return isFinished;
		}

		public void setFinished() {
			this.isFinished = true;
		}
	}

}
