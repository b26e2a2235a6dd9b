/*
 * Runs one data-entry screen for plan 852. It collects age, term, payment mode, premium, sum
 * assured, the DAB amount, NAV figures and several spinner choices, then opens a computed
 * presentation. onCreate builds one PlanModel and hands it to ValuesPlan_14, PlanValidator and
 * PremiumCalculator, so all four share its state. Spinner, focus and text listeners push
 * selections into that model, set or clear its SA and DAB validation flags, and derive sum assured
 * and DAB from the entered premium. Preview packs the inputs into a BIMData list and runs WSTask,
 * which calls IdeaMixCalculator in the background and then either starts IdeaMixActivity or shows
 * an alert. Static fields carry the progress dialog and the extra lists from the activity to the
 * static task.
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
import util.DateCalc;

/**
 * The activity is itself the listener for focus, spinner, touch, click and editor events, so each
 * callback tells widgets apart by comparing view IDs.
 */
public class Ulip_852 extends Activity implements View.OnFocusChangeListener, AdapterView.OnItemSelectedListener, View.OnTouchListener, android.view.View.OnClickListener, TextView.OnEditorActionListener {

	private DateCalc dateCalc;
	private EditText txtDate, txtName, txtSumAssured;
	private EditText txtSumPremium, txt_initial_nav, txt_growth_nav, txtSumDAB;
	private DefaultValues defVal_14;
	private TextView plan_tv;
	private Spinner spinnerAge, spinnerTerm, spinnerPPT, spinnerMode,
			spinnerFundType, spinnerStlmnt, spinnerChargesDeduction;
	private LinearLayout linLayoutTax, ll_charges_deduction;
	private String[] arrAge;
	private Button btnBack, btnPreview;
	private Bundle bundle;
	private ImageView img_info;

	private ArrayAdapter<String> adapterAge;

	/**
	 * Filled by getpremium in a fixed order (Yearly, Half Yearly, Quarterly, Monthly, Monthly ECS,
	 * SSS), so index 0 is yearly and index 5 is SSS; WSTask sends it on under "modePrem".
	 */
	private static ArrayList<String> modePremium;
	/**
	 * Static so the static WSTask can show it in onPreExecute and dismiss it in onPostExecute, and
	 * so onDestroy can dismiss it too.
	 */
	private static ProgressDialog myPd_ring;
	private WSTask wsTask;
	/**
	 * Written by getMedicalReq and sent to the next screen under "medical".
	 */
	private static String medical_reqired;
	/**
	 * Each of this list and myPlanNoArray gets a single entry in onCreate, and WSTask sends them
	 * as "planlist" and "planNolist".
	 */
	private static ArrayList<String> myPlanArray;
	private static ArrayList<String> myPlanNoArray;

	/**
	 * Premium per mode, written by getpremium as each mode is priced.
	 */
	private int yearly_pre = 0, halfyearly_pre = 0, quarterly_pre = 0,
			monthly_pre = 0, sss_pre = 0;

	private int maxAge, minAge;
	private int day, month, year;

	private ImageButton dateBtn;
	/**
	 * Replaced by calculatePreviewData on every preview.
	 */
	private static IdeaMixCalculator calculator;
	/**
	 * Last of the sum assured, DAB or premium fields to gain focus. getPreview clears its focus so
	 * that a pending focus-loss validation runs before the validation flags are read, and it
	 * assumes this field has been set by then.
	 */
	private View focusedView;

	private final long oldSumAssured = -1;
	private int plan;
	/**
	 * term holds the value last picked in the term spinner and is pushed into planModel from
	 * onItemSelected.
	 */
	private int oldTerm = -1, term = 0;
	private int spinnerPos;

	private final long oldSumDab = -1;
	private final long oldSumTR = -1;
	private final long oldSumCIR = -1;
	

	/**
	 * Mode most recently applied through the mode spinner or getPremiumByMode.
	 */
	private String oldMode = "";

	private PlanModel planModel;

	private PremiumCalculator premiumCalculator;
	private MedicalReq medical_req;
	private PlanValidator validator;

	/**
	 * Reset to Long.MIN_VALUE by the sum assured text watcher on every edit.
	 */
	private long sumAssured = Long.MIN_VALUE;

	/**
	 * Static so WSTask can call it from its background thread with an activity reference. It needs
	 * premiumData from getPreview and builds an IdeaMixModel from the first entry's name and age.
	 * It returns null on success, after storing the model as "model" inside a Bundle put under
	 * "bun" in the intent. It returns a message to show when premiumData is empty or when
	 * calculateSpecificPlan returns zero or less.
	 */
	private static String calculatePreviewData(Ulip_852 context, Intent intent) {
		if (!context.getPremiumData().isEmpty()) {
			Bundle bun = new Bundle();
			IdeaMixModel model = new IdeaMixModel(context.getPremiumData()
					.get(0).getName(), context.getPremiumData().get(0).getAge());
			// The app's own SQLite databases directory, which the calculator reads.
			String dbPath = "/data/data/" + context.getPackageName()
					+ "/databases/";
			calculator = new IdeaMixCalculator(context.getApplicationContext(),
					dbPath, context.getPremiumData(), model);
			if (calculator.calculateSpecificPlan() > 0) {
				bun.putSerializable("model", model);
				intent.putExtra("bun", bun);
				return null;
			} else {
				return "Please Correct your Values.";
			}
		} else {
			return "Please Fill Full Details for Plan Presentation!";
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ulip_835);
		bundle = this.getIntent().getBundleExtra("bundle");
		plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
		plan_tv.setText("852 (LIC's SIIP)");
		plan = 852;
		myPlanArray = new ArrayList<String>();
		myPlanNoArray = new ArrayList<String>();
		myPlanArray.add("852 (LIC's SIIP)");
		myPlanNoArray.add("852");
		String dbPath = "/data/data/" + getPackageName() + "/databases/";
		// The string arguments go to PlanModel as they stand, together with the database path and
		// plan number.
		this.planModel = new PlanModel("RATES_ENDW", "CRITICAL", "NEWTR",
				"CRITICAL_PWB", "SLRIDERMAS", "PLANS", "REBATE", dbPath, plan);
		this.defVal_14 = new ValuesPlan_14(getApplicationContext(), dbPath, planModel);
		this.validator = new PlanValidator(getApplicationContext(), planModel,
				defVal_14);
		this.premiumCalculator = new PremiumCalculator(getApplicationContext(),
				defVal_14, planModel, validator);

		dateCalc = new DateCalc();
		medical_req = new MedicalReq();

		initArrays();

		initFields();

		addListeners();
		enableDisabeAge(bundle);
		enableDisableButton(bundle);

	}

	/**
	 * Builds arrAge as every age from minAge to maxAge in text. For example, min 0 and max 65 give
	 * 66 entries, "0" to "65". minAge and maxAge also bound the range check in getProperAge.
	 */
	private void initArrays() {
		minAge = defVal_14.getAgeMin();
		maxAge = defVal_14.getAgeMax();
		arrAge = new String[maxAge - minAge + 1];
		for (int i = 0, k = minAge; k <= maxAge; i++, k++) {
			arrAge[i] = String.valueOf(k);

		}

	}

	/**
	 * Term and payment-term spinners get their adapters later, from the age and term selections.
	 * Tax starts at 30, and bonus and FAB start at "0" until a term selection refills them.
	 */
	private void initFields() {

		img_info = (ImageView) findViewById(R.id.info_imageView);
		spinnerAge = (Spinner) findViewById(R.id.age_spinner);
		spinnerTerm = (Spinner) findViewById(R.id.term_spinner);
		spinnerPPT = (Spinner) findViewById(R.id.ppt_spinner);
		spinnerMode = (Spinner) findViewById(R.id.mode_spinner);
		spinnerFundType = (Spinner) findViewById(R.id.fund_spinner);

		spinnerStlmnt = (Spinner) findViewById(R.id.stlmnt_spinner);
		spinnerChargesDeduction = (Spinner) findViewById(R.id.spinner_charges_deduction);

		ll_charges_deduction = (LinearLayout) findViewById(R.id.ll_charges_deduction);
		// Forced visible because this plan uses the charges-deduction choice read in initBundle.
		ll_charges_deduction.setVisibility(View.VISIBLE);

		ArrayAdapter<String> adapterMode = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, defVal_14.getPlanModes());

		// Create a simple dropdown items
		adapterMode
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// assign adapter to Spinner
		addItemsOnAgeSpinner(spinnerAge);

		spinnerMode.setAdapter(adapterMode);
		txtName = (EditText) findViewById(R.id.name_etxt);
		txtSumAssured = (EditText) findViewById(R.id.sum_etxt);
		txtDate = (EditText) findViewById(R.id.dob_eTxt);
		dateBtn = (ImageButton) findViewById(R.id.datePic);
		txt_initial_nav = (EditText) findViewById(R.id.initial_nav_etxt);
		txt_initial_nav.setTextColor(Color.BLACK);
		txt_growth_nav = (EditText) findViewById(R.id.growth_nav_etxt);
		txt_growth_nav.setTextColor(Color.BLACK);

		linLayoutTax = (LinearLayout) findViewById(R.id.tax_ll);
		etTax = (EditText) findViewById(R.id.tax_edit_text);
		etTax.setText(String.valueOf(30));

		txtSumDAB = (EditText) findViewById(R.id.dab_etxt);
		txtSumDAB.setTextColor(Color.BLACK);
		txtSumPremium = (EditText) findViewById(R.id.premium_etxt);
		txtSumPremium.setTextColor(Color.BLACK);
		txtBonus = (EditText) findViewById(R.id.bonus_etxt);
		txtBonus.setText("0");
		txtFab = (EditText) findViewById(R.id.fab_etxt);
		txtFab.setText("0");

		btnBack = (Button) findViewById(R.id.button1);
		btnPreview = (Button) findViewById(R.id.preview_btn);

	}

	// add items into spinner dynamically
	private void addItemsOnAgeSpinner(Spinner spinnerAge) {

		List<String> list = new ArrayList<String>();
		for (int i = 0; i <= 65; i++) {
			list.add(String.valueOf(i));
		}
		adapterAge = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		adapterAge
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerAge.setAdapter(adapterAge);

	}

	/**
	 * Text watchers only clear validation flags. Validation runs when the DAB or premium field
	 * loses focus. The touch listeners return false, so clicks still reach onClick.
	 */
	private void addListeners() {

		txtSumAssured.addTextChangedListener(new MyTextWatcher(txtSumAssured));
		txtSumDAB.addTextChangedListener(new MyTextWatcher(txtSumDAB));

		spinnerTerm.setOnItemSelectedListener(this);
		spinnerMode.setOnItemSelectedListener(this);
		spinnerFundType.setOnItemSelectedListener(this);
		spinnerAge.setOnItemSelectedListener(this);
		spinnerStlmnt.setOnItemSelectedListener(this);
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
	 * The focus is cleared first so that focus-loss validation can set the flags. setModeYears
	 * then sets modeFactor from the current mode before getPremiumAmount uses it. If either flag
	 * is false, nothing happens and no message is shown.
	 */
	private void getPreview() {
		System.gc();
		focusedView.clearFocus();
		setModeYears();
		planModel.setMode(getMode());
		planModel.setPpt(getPpt());
		BIMData data = new BIMData();
		if (planModel.isSAValidated() && planModel.isDABValidated()) {
			planModel.setSumDAB(getDABSum());
			if (getSumAssured() != 0) {
				initBundle(data);
				// Static setter, so the 45000 limit applies to every BIMData.
				BIMData.setTaxLimit(45000);
				// Each preview replaces the list with a single entry; getTotalPlanDetails and
				// calculatePreviewData read this list.
				premiumData = new ArrayList<BIMData>();
				premiumData.add(data);
				WSTask task = new WSTask();
				task.attach(this);
				// Kept so onDestroy can cancel it.
				wsTask = task;
				task.execute();

			} else {
				Toast.makeText(getApplicationContext(),
						"Sum Assured Value Should Not be Zero.",
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Basic, total and second premium all get the entered premium times modeFactor, cast to int.
	 * For example, 5000 entered with Quarterly gives 20000. Tax goes through a static BIMData
	 * setter rather than the instance. The date stored is today's date, not the date of birth.
	 */
	private void initBundle(BIMData data) {
		data.setName(getName());
		data.setStrDate(getDate());
		data.setAge(getAge());

		data.setPlan(getPlan());
		data.setTerm(getTerm());
		data.setPpt(getPpt());
		data.setMode(getMode());
		data.setSumAssured((int) getSumAssured());

		data.setBasicPremium((int) getPremiumAmount());
		data.setTotalPremium((int) getPremiumAmount());
		data.setSecondPremium((int) getPremiumAmount());
		data.setInitial_NAV(getInitialNav());
		data.setGrowth_NAV(getGrowthNav());
		data.setFundType(getFundType());
		data.setBonus(getBonus());
		data.setYieldOption(getYieldOption());
		data.setChargesDeduction(getChargesDeduction());
		data.setServiceTax(defVal_14.getServiceTax());
		BIMData.setTax(getTax());
		data.setFab(getFAB());
		data.setStlmntYr(getStlmntYr());
		data.setSumDAB((int) planModel.getSumDAB());
		data.setSumTR((int) planModel.getSumTR());
		data.setModeFactor(modeFactor);

	}

	/**
	 * Looks the yield spinner up by ID on every call, because it is not kept in a field.
	 */
	private String getYieldOption() {
		String optionSelectedValue = "";
		Spinner optionSelectedSppinner = ((Spinner) findViewById(R.id.yield_spinner));
		optionSelectedValue = optionSelectedSppinner.getSelectedItem()
				.toString();

		return optionSelectedValue;
	}

	/**
	 * Offers exactly one choice, the current term, so the payment term always equals the term; a
	 * term of 15 gives ["15"].
	 */
	private void initPPTSpinner() {
		String[] strPpt = { String.valueOf(getTerm()) };
		ArrayAdapter<String> adapterPPT = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, strPpt);
		adapterPPT
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPPT.setAdapter(adapterPPT);

	}

	/**
	 * Below age 8 the term runs from 18 minus age up to 25, so age 3 gives 15 to 25 and age 0
	 * gives 18 to 25. Otherwise it runs from 10 to the smaller of 85 minus age and 25, so age 40
	 * gives 10 to 25 and age 65 gives 10 to 20. Picking from this list drives initPPTSpinner
	 * through onItemSelected.
	 */
	private void initTermSpinner() {
		List<String> list = new ArrayList<String>();
		int maxTermAllowed = 0;
		int minTermAllowed = 0;
		if (getAge() < 8) {
			minTermAllowed = 18 - getAge();
			maxTermAllowed = 25;
			for (int i = minTermAllowed; i <= maxTermAllowed; i++) {
				list.add(String.valueOf(i));

			}
		} else {
			minTermAllowed = 10;
			maxTermAllowed = Math.min(85 - getAge(), 25);
			for (int i = minTermAllowed; i <= maxTermAllowed; i++) {
				list.add(String.valueOf(i));

			}

		}
		ArrayAdapter<String> adapterTerm = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		adapterTerm
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTerm.setAdapter(adapterTerm);

	}

	private void getMedicalReq() {

		// The age is passed for both of the last two arguments.
		medical_reqired = medical_req.MedicalRequirements(plan,
				String.valueOf(getSumAssured()),
				String.valueOf(getPremiumAmount()), String.valueOf(getAge()),
				String.valueOf(getAge()));

		// A result of zero or one character is shown as "N/A".
		if (medical_reqired.length() <= 1) {
			medical_reqired = "N/A";
		}

		return;

	}

	/**
	 * years is the fraction of a year per instalment and modeFactor the number of instalments per
	 * year. Both start at the yearly values.
	 */
	private double years = 1;
	private int modeFactor = 1;

	/**
	 * Same mapping as the String overload, but it reads the mode spinner. A mode it does not
	 * recognise leaves years and modeFactor at their previous values.
	 */
	private void setModeYears() {

		String modes = spinnerMode.getSelectedItem().toString();
		if (modes.equalsIgnoreCase("Yearly")) {
			years = 1;
			modeFactor = 1;
		} else if (modes.equalsIgnoreCase("Half Yearly")) {
			modeFactor = 2;
			years = 0.5;
		} else if (modes.equalsIgnoreCase("Quarterly")) {
			years = 0.25;
			modeFactor = 4;
		} else if (modes.equalsIgnoreCase("Monthly")) {
			years = 0.08333333333333333;
			modeFactor = 12;
		} else if (modes.equalsIgnoreCase("Monthly ECS")) {
			years = 0.08333333333333333;
			modeFactor = 12;
		} else if (modes.equalsIgnoreCase("SSS")) {
			modeFactor = 12;
			years = 0.08333333333333333;
		}

		planModel.setModeYears(years);
	}

	private void enableDisabeAge(Bundle bundle) {
		// PLAN_ADDED true means age and name come from the bundle and are locked. False leaves
		// both editable.
		boolean endorsement = bundle.getBoolean("PLAN_ADDED");
		if (endorsement == true) {
			try {
				int age = bundle.getInt("AGE");
				ArrayAdapter<String> adapter = (ArrayAdapter<String>) spinnerAge
						.getAdapter();
				int position = adapter.getPosition(String.valueOf(age));
				spinnerAge.setSelection(position);
				txtName.setText(bundle.getString("NAME"));

			} catch (Exception e) {
				// On failure the stack trace is printed, and the fields below are still locked.
				e.printStackTrace();
			}
		}
		spinnerAge.setEnabled(!endorsement);
		txtName.setEnabled(!endorsement);
		txtName.setFocusable(!endorsement);
		txtName.setFocusableInTouchMode(!endorsement);

	}

	private void enableDisableButton(Bundle bundle) {
		// Reads the bundle field, which onCreate also passes in. PLAN_SPECIFIC true hides Back and
		// shows Preview and the tax row; otherwise the layout's own visibility stays.
		if (this.bundle.getBoolean("PLAN_SPECIFIC")) {
			btnBack.setVisibility(View.GONE);
			btnPreview.setVisibility(View.VISIBLE);
			linLayoutTax.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * Focusability is switched together with enabled state, so a disabled DAB field cannot take
	 * focus by touch or key and so never triggers validateDAB.
	 */
	private void enableDisableDAB(boolean enable) {
		txtSumDAB.setEnabled(enable);
		txtSumDAB.setFocusable(enable);
		txtSumDAB.setFocusableInTouchMode(enable);
	}

	// Fetches the current Date.
	public String getDate() {
		// Builds day/month/year without zero padding. One is added because Calendar months count
		// from 0.
		Calendar datetime = GregorianCalendar.getInstance();
		return datetime.get(Calendar.DAY_OF_MONTH) + "/"
				+ (datetime.get(Calendar.MONTH) + 1) + "/"
				+ datetime.get(Calendar.YEAR);
	}

	/**
	 * Rules are checked in order, and the first failure shows a toast and posts a refocus of the
	 * premium field. Posting defers requestFocus until the current focus change finishes. Minimums
	 * apply to the annualised amount, the entered amount times modeFactor. For example, Half
	 * Yearly with 10000 entered gives 20000, which is below 22000. Monthly ECS is also subject to
	 * the final multiple-of-1000 rule, and Monthly and SSS have no minimum here.
	 */
	private void validatePremiumAmount() {

		if (getPremiumAmount() < 40000 && getMode().equalsIgnoreCase("YEARLY")) {
			Toast.makeText(getApplicationContext(),
					"Minimum premium amount should be 40000 for Annual Premium.",
					Toast.LENGTH_SHORT).show();
			txtSumAssured.post(new Runnable() {

				public void run() {
					txtSumPremium.requestFocus();
				}
			});
		} else if (getPremiumAmount() < 22000
				&& getMode().equalsIgnoreCase("HALF YEARLY")) {
			Toast.makeText(
					getApplicationContext(),
					"Minimum premium amount should be 22000 for half yearly Premium.",
					Toast.LENGTH_SHORT).show();
			txtSumAssured.post(new Runnable() {

				public void run() {
					txtSumPremium.requestFocus();
				}
			});
		} else if (getPremiumAmount() < 12000
				&& getMode().equalsIgnoreCase("QUARTERLY")) {
			Toast.makeText(
					getApplicationContext(),
					"Minimum premium amount should be 12000 for quarterly Premium.",
					Toast.LENGTH_SHORT).show();
			txtSumAssured.post(new Runnable() {

				public void run() {
					txtSumPremium.requestFocus();
				}
			});
		} else if (getPremiumAmount() < 4000
				&& getMode().equalsIgnoreCase("MONTHLY ECS")) {
			Toast.makeText(
					getApplicationContext(),
					"Minimum premium amount should be 4000 for monthly ecs Premium.",
					Toast.LENGTH_SHORT).show();
			txtSumAssured.post(new Runnable() {

				public void run() {
					txtSumPremium.requestFocus();
				}
			});
		} else if (getPremiumAmount() % 250 != 0
				&& getMode().equalsIgnoreCase("MONTHLY ECS")) {
			Toast.makeText(getApplicationContext(),
					"Monthly ecs premium amount should be multiple of 250.",
					Toast.LENGTH_SHORT).show();
			txtSumAssured.post(new Runnable() {

				public void run() {
					txtSumPremium.requestFocus();
				}
			});
		} else if (getPremiumAmount() % 1000 != 0) {
			Toast.makeText(getApplicationContext(),
					"Premium amount should be multiple of 1000.",
					Toast.LENGTH_SHORT).show();
			txtSumAssured.post(new Runnable() {

				public void run() {
					txtSumPremium.requestFocus();
				}
			});
		} else {
			// Sum assured is 10 times the annualised premium up to age 55 and 7 times above it.
			// For example, 40000 yearly at age 30 gives 400000.
			if (getAge() <= 55) {
				setSumAssured(String.valueOf((int) getPremiumAmount() * 10));
			} else {
				setSumAssured(String.valueOf((int) getPremiumAmount() * 7));
			}

			if (getAge() >= 18) {
				enableDisableDAB(true);
				setDABSum(String.valueOf((int) getSumAssured()));
			} else {
				enableDisableDAB(false);
				setDABSum(String.valueOf(0));
			}
			// Both flags are set last because setSumAssured and setDABSum fire the text watchers,
			// which clear them.
			planModel.setSAValidated(true);
			planModel.setDABValidated(true);

		}

	}

	/**
	 * Reset before reading so the field shows the value defVal_14 gives for the new term. This and
	 * setFABValue run on every term selection.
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

	private void validateAge() {
		validator.validateAge(getAge());
		// Age 0 is the only spinner value below 1, so picking it shows the minimum-entry toast.
		if (getAge() < 1) {
			Toast.makeText(getApplicationContext(),
					"Minimum entry should be 3 months.", Toast.LENGTH_SHORT)
					.show();
		}
		// DAB is available only from age 18.
		if (getAge() >= 18)
			enableDisableDAB(true);
		else
			enableDisableDAB(false);

	}

	/**
	 * The multiple-of-5000 rule is checked first, then the 10000000 upper bound. 12500 fails the
	 * first and 10005000 fails the second. Zero or a blank field passes both. Only a pass sets the
	 * DAB flag; a failure leaves it as the watcher left it.
	 */
	private void validateDAB() {

		if (this.getDABSum() % 5000 != 0) {
			Toast.makeText(getApplicationContext(),
					"DAB amount should be multiple of 5000.",
					Toast.LENGTH_SHORT).show();
			txtSumDAB.post(new Runnable() {

				public void run() {
					txtSumDAB.requestFocus();
				}
			});
		} else if (this.getDABSum() > 10000000) {
			Toast.makeText(getApplicationContext(),
					"DAB amount should be less than 10000000 .",
					Toast.LENGTH_SHORT).show();
			txtSumDAB.post(new Runnable() {

				public void run() {
					txtSumDAB.requestFocus();
				}
			});
		} else {
			planModel.setDABValidated(true);
		}

	}

	public int getPlan() {
		return plan;
	}

	/**
	 * Relies on the age spinner holding numeric strings only.
	 */
	public int getAge() {
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}

	public String getMode() {
		return spinnerMode.getSelectedItem().toString();
	}

	/**
	 * Blank or non-numeric text gives 0.
	 */
	public int getTax() {
		int tax = 0;
		try {
			tax = Integer.parseInt(etTax.getText().toString());
		} catch (NumberFormatException e) {
		}
		return tax;
	}

	private String getName() {
		String name = "";
		if (txtName.getText() != null)
			name = txtName.getText().toString();
		return name;
	}

	/**
	 * Blank or non-numeric text gives 0, which onClick and getPreview treat as not entered.
	 */
	private long getSumAssured() {
		long sumAssured = 0;
		try {
			sumAssured = Long.parseLong(txtSumAssured.getText().toString());
		} catch (Exception e) {
		}
		return sumAssured;
	}

	private void setSumAssured(String sumAssured) {
		txtSumAssured.setText(sumAssured);

	}

	private int getBonus() {
		int bonus = 0;
		try {
			bonus = Integer.parseInt(txtBonus.getText().toString());
		} catch (Exception e) {
		}

		return bonus;
	}

	/**
	 * premiumData stays null until the first getPreview.
	 */
	private EditText etTax;
	private ArrayList<BIMData> premiumData;
	private EditText txtBonus;
	private EditText txtFab;

	private int getFAB() {
		int fab = 0;
		try {
			fab = Integer.parseInt(txtFab.getText().toString());
		} catch (Exception e) {
		}
		return fab;
	}

	private long getDABSum() {
		long dabSum = 0;
		try {
			dabSum = Long.parseLong(txtSumDAB.getText().toString());
		} catch (Exception e) {
		}
		return dabSum;
	}

	private void setDABSum(String sumDAB) {
		txtSumDAB.setText(sumDAB);

	}

	/**
	 * Annualised premium: entered amount times modeFactor. The result depends on whichever
	 * setModeYears ran last. For example, 2000 with Monthly gives 24000.
	 */
	private long getPremiumAmount() {
		long premiumAmount = 0;
		try {

			premiumAmount = getTextPremiumAmount() * modeFactor;
		} catch (Exception e) {
		}
		return premiumAmount;
	}

	private long getTextPremiumAmount() {
		long premiumTextAmount = 0;
		try {

			premiumTextAmount = Long.parseLong(txtSumPremium.getText()
					.toString());
		} catch (Exception e) {
		}
		return premiumTextAmount;
	}

	/**
	 * Parsed as a whole number, so text like "10.5" fails and gives 0. Growth NAV below accepts
	 * decimals.
	 */
	private long getInitialNav() {
		long initialNav = 0;
		try {
			initialNav = Long.parseLong(txt_initial_nav.getText().toString());
		} catch (Exception e) {
		}
		return initialNav;
	}

	private double getGrowthNav() {
		double growthNav = 0;
		try {
			growthNav = Double.parseDouble(txt_growth_nav.getText().toString());
		} catch (Exception e) {
		}
		return growthNav;
	}

	/**
	 * Reads the payment-term spinner by ID; it has a selection only after initPPTSpinner has run.
	 */
	private int getPpt() {
		int ppt = 0;
		Spinner premiumPaymentTerm = ((Spinner) findViewById(R.id.ppt_spinner));
		ppt = Integer.parseInt(premiumPaymentTerm.getSelectedItem().toString());
		return ppt;
	}

	private int getTerm() {
		return Integer.parseInt(spinnerTerm.getSelectedItem().toString());
	}

	private String getChargesDeduction() {

		String chargesDeducton = "";

		chargesDeducton = spinnerChargesDeduction.getSelectedItem().toString();

		return chargesDeducton;
	}

	private int getStlmntYr() {
		int stlmntYr = 0;
		Spinner stlmntSpinner = ((Spinner) findViewById(R.id.stlmnt_spinner));
		stlmntYr = Integer.parseInt(stlmntSpinner.getSelectedItem().toString());
		return stlmntYr;
	}

	private void setDABValue(String dabValue) {
		txtSumDAB.setText(dabValue);
	}

	/**
	 * Back only warns when sum assured is missing and otherwise does nothing. Info opens
	 * PlanInfoDetails with the plan number as a string. Preview needs a positive sum assured. The
	 * date button goes through showDialog, which calls onCreateDialog.
	 */
	public void onClick(View v) {
		if (v.getId() == btnBack.getId()) {
			if (getSumAssured() <= 0) {
				Toast.makeText(getApplicationContext(),
						"Please Enter Correct Details !", Toast.LENGTH_SHORT)
						.show();
			}
		} else if (v.getId() == img_info.getId()) {
			Intent obj = new Intent(getBaseContext(), PlanInfoDetails.class);
			Bundle bund = new Bundle();
			bund.putString("plan", String.valueOf(plan));
			obj.putExtras(bund);
			startActivity(obj);
		} else if (v.getId() == btnPreview.getId()) {
			if (this.getSumAssured() > 0) {
				getPreview();
			} else {
				Toast.makeText(getApplicationContext(),
						"Please Enter Correct Details !", Toast.LENGTH_SHORT)
						.show();
			}
		} else if (v.getId() == dateBtn.getId()) {
			showDialog(DATE_DIALOG_ID);
		}

	}

	/**
	 * Text turns red while a button is pressed and black on release. Returning false lets the
	 * click listener still receive the event.
	 */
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

	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		// A mode change sets planModel's mode and its years per instalment. It sets them again
		// from the spinner when the mode differs from oldMode and a term is already selected.
		if (arg0.getId() == spinnerMode.getId()) {
			mode = getMode();
			planModel.setMode(mode);
			setModeYears(mode);

			if (oldMode != mode && spinnerTerm.getSelectedItem() != null) {
				setModeYears();
				oldMode = mode;
			}
		} else if (arg0.getId() == spinnerTerm.getId()) {
			term = getTerm();
			planModel.setTerm(term);
			initPPTSpinner();
			setBonusValue();
			setFABValue();

			if (oldTerm != term)
				oldTerm = term;
		} else if (arg0.getId() != spinnerFundType.getId()
				&& arg0.getId() == spinnerAge.getId()) {
			// An age change updates the model, checks the age and rebuilds the term list, which in
			// turn drives the term branch above. Fund type, settlement and charges spinners take
			// no action here; their values are read at preview.
			planModel.setAge(getAge());
			validateAge();
			initTermSpinner();
		}

	}

	private String mode;

	private String getFundType() {
		return ((Spinner) findViewById(R.id.fund_spinner)).getSelectedItem()
				.toString();
	}

	/**
	 * An edit to sum assured always clears the SA flag. An edit to DAB clears the DAB flag unless
	 * the text is exactly "0", the value set for minors.
	 */
	class MyTextWatcher implements TextWatcher {
		private final View view;

		public MyTextWatcher(View view) {
			this.view = view;
		}

		public void afterTextChanged(Editable s) {
			if (view.getId() == txtSumAssured.getId()) {

				planModel.setSAValidated(false);
				sumAssured = Long.MIN_VALUE;
				isSumInitlized = true;

			} else if (view.getId() == txtSumDAB.getId()
					&& !txtSumDAB.getText().toString().equals("0")) {
				planModel.setDABValidated(false);
			}

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

	}

	protected boolean isSumInitlized;

	/**
	 * Sum assured only records focus. DAB and premium validate when they lose focus, which is what
	 * sets their validation flags.
	 */
	public void onFocusChange(View v, boolean hasFocus) {
		if (v.getId() == txtSumAssured.getId()) {

			if (hasFocus) {
				focusedView = txtSumAssured;
			}

		} else if (v.getId() == txtSumDAB.getId()) {
			if (!hasFocus) {
				validateDAB();

			} else if (hasFocus) {
				focusedView = txtSumDAB;
			}
		} else if (v.getId() == txtSumPremium.getId()) {
			if (!hasFocus) {

				validatePremiumAmount();

			} else if (hasFocus) {
				focusedView = txtSumPremium;
			}
		}

	}

	public void onNothingSelected(AdapterView<?> arg0) {
	}

	/**
	 * Needs an annualised premium above 20000, and then sets sum assured and DAB to the larger of
	 * 10 times and 1.05 times that premium. For example, 25000 gives 250000.
	 */
	private void validatePremium() {
		if (getPremiumAmount() > 20000) {
			if ((getPremiumAmount() * 10) > (getPremiumAmount() * 1.05)) {
				setSumAssured(String.valueOf(getPremiumAmount() * 10));
				setDABSum(String.valueOf(getPremiumAmount() * 10));
			} else {
				setSumAssured(String.valueOf(getPremiumAmount() * 1.05));
				setDABSum(String.valueOf(getPremiumAmount() * 1.05));
			}
		} else {
			Toast.makeText(getApplicationContext(),
					"Minimum premium amount is 20000.", Toast.LENGTH_SHORT)
					.show();
			txtSumPremium.post(new Runnable() {

				public void run() {
					txtSumPremium.requestFocus();
				}
			});
		}

	}

	/**
	 * Null before the first preview.
	 */
	public ArrayList<BIMData> getPremiumData() {
		return premiumData;
	}

	/**
	 * Builds one row for each BIMData marked preview-selected, starting with its 1-based position
	 * and putting term and payment term together as "term/ppt". The service-tax column takes the
	 * second element of the array. An exception stops the loop and returns the rows built so far;
	 * the result goes to the next screen as "plansDetails".
	 */
	private ArrayList<String[]> getTotalPlanDetails() {
		ArrayList<String[]> planDetails = new ArrayList<String[]>();
		try {
			for (int i = 0; i < premiumData.size(); i++) {
				if (premiumData.get(i).isPreviewSelected()) {
					planDetails.add(new String[] { String.valueOf(i + 1),
							String.valueOf(premiumData.get(i).getStrDate()),
							String.valueOf(premiumData.get(i).getAge()),
							String.valueOf(premiumData.get(i).getPlan()),
							premiumData.get(i).getTerm() + "/"
									+ premiumData.get(i).getPpt(),
							String.valueOf(premiumData.get(i).getMode()),
							String.valueOf(premiumData.get(i).getSumAssured()),
							String.valueOf(premiumData.get(i)
									.getBasicPremium()),
							String.valueOf(premiumData.get(i).getRiderPremium()),
							String.valueOf(premiumData.get(i).getTotalPremium()),
							String.valueOf(premiumData.get(i).getSumDAB()),
							String.valueOf(premiumData.get(i).getSumTR()),
							String.valueOf(premiumData.get(i)
									.getSecondPremium()),
							String.valueOf(premiumData.get(i).getJointLifeAge()),
							String.valueOf(premiumData.get(i).isPwbTaken()),
							String.valueOf(premiumData.get(i).getSumCIR()),
							String.valueOf(premiumData.get(i).getYieldOption()),
							String.valueOf(premiumData.get(i).getServiceTax()[1]),
							String.valueOf(premiumData.get(i)
									.getChargesDeduction()) });

				}
			}
		} catch (Exception e) {
		}
		return planDetails;
	}

	private String getDateOfBirth() {
		return txtDate.getText().toString();
	}

	/**
	 * Stores the picked date, then writes it into the field as two-digit day/two-digit month/year.
	 * The month is zero-based here, so month < 9 pads months 1 to 9. For example, month index 2
	 * and day 5 of year 2000 give "05/03/2000". It then derives the age from that text.
	 */
	private final DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;
			String yr = String.valueOf(selectedYear);
			String d = String.valueOf(selectedMonth + 1);
			String m = String.valueOf(selectedDay);
			if (month < 9) {
				d = "0" + d;
			}
			if (day < 10) {
				m = "0" + m;
			}
			txtDate.setText(m + "/" + d + "/" + yr);
			getProperAge();
		}

	};

	// This method create the dialog for picking the date of birth
	static final int DATE_DIALOG_ID = 0;

	/**
	 * The picker opens on today's date. Any other ID gets no dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			// Get the current date and set it as the default
			final Calendar c = Calendar.getInstance();
			int currentYear = c.get(Calendar.YEAR);
			int currentMonth = c.get(Calendar.MONTH);
			int currentDay = c.get(Calendar.DAY_OF_MONTH);
			return new DatePickerDialog(this, datePickerListener, currentYear,
					currentMonth, currentDay);
		}
		return null;
	}

	/**
	 * DateCalc gives the age for this plan and date of birth. A value outside minAge..maxAge shows
	 * a toast but is still selected. A value outside 0..65 is not in the adapter, so its position
	 * is -1.
	 */
	private void getProperAge() {

		// get the proper age in years month and days
		String strAge = dateCalc.getCurrentAge(plan, getDateOfBirth());
		if (Integer.parseInt(strAge) < minAge
				|| Integer.parseInt(strAge) > maxAge) {
			Toast.makeText(getApplicationContext(),
					"Please select age between " + minAge + " to " + maxAge,
					Toast.LENGTH_SHORT).show();

		}

		spinnerPos = adapterAge.getPosition(strAge);
		spinnerAge.setSelection(spinnerPos);

	}

	/**
	 * Starts a new mode list and a reset calculator before pricing every mode.
	 */
	private void getModeWisePremium() {
		modePremium = new ArrayList<String>();

		premiumCalculator.resetPremiumCalc();
		getpremium();

	}

	/**
	 * Each mode is priced by setting it on planModel and reading the total. The calculator is
	 * reset between modes so one result does not carry into the next. Afterwards planModel holds
	 * SSS and modeFactor is 12.
	 */
	public void getpremium() {
		int i = 0;
		// premimun yearly
		i = getPremiumByMode("Yearly");
		this.yearly_pre = i;
		modePremium.add(String.valueOf(i));

		premiumCalculator.resetPremiumCalc();
		// premimun half_yearly
		i = getPremiumByMode("Half Yearly");
		this.halfyearly_pre = i;
		modePremium.add(String.valueOf(i));

		premiumCalculator.resetPremiumCalc();
		// premimun quarterly
		i = getPremiumByMode("Quarterly");
		this.quarterly_pre = i;
		modePremium.add(String.valueOf(i));

		premiumCalculator.resetPremiumCalc();
		// premimun monthly
		i = getPremiumByMode("Monthly");
		this.monthly_pre = i;
		modePremium.add(String.valueOf(i));

		premiumCalculator.resetPremiumCalc();
		// premimun monthly ecs
		i = getPremiumByMode("Monthly ECS");
		this.sss_pre = i;
		modePremium.add(String.valueOf(i));

		premiumCalculator.resetPremiumCalc();
		// premimun sss
		i = getPremiumByMode("SSS");
		this.sss_pre = i;
		modePremium.add(String.valueOf(i));

		premiumCalculator.resetPremiumCalc();

	}

	/**
	 * Sets the mode on planModel and updates years and modeFactor when it differs from oldMode,
	 * then reads the total from PremiumCalculator.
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
	 * 0.08333333333333333 is 1/12 of a year, used for the three monthly modes.
	 */
	private void setModeYears(String modes) {

		if (modes.equalsIgnoreCase("Yearly")) {
			years = 1;
			modeFactor = 1;
		} else if (modes.equalsIgnoreCase("Half Yearly")) {
			modeFactor = 2;
			years = 0.5;
		} else if (modes.equalsIgnoreCase("Quarterly")) {
			years = 0.25;
			modeFactor = 4;
		} else if (modes.equalsIgnoreCase("Monthly")) {
			years = 0.08333333333333333;
			modeFactor = 12;
		} else if (modes.equalsIgnoreCase("MONTHLY ECS")) {
			years = 0.08333333333333333;
			modeFactor = 12;
		} else if (modes.equalsIgnoreCase("SSS")) {
			modeFactor = 12;
			years = 0.08333333333333333;
		}
		planModel.setModeYears(years);
	}

	/**
	 * Returning false leaves the editor action to default handling.
	 */
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}

	@Override
	protected void onDestroy() {
		// cancel(false) lets a running doInBackground finish but replaces onPostExecute with
		// onCancelled, which detaches the activity.
		if (wsTask != null) {
			wsTask.cancel(false);
		}
		// Dismissed here so the dialog's window does not outlive the activity, and cleared because
		// the field is static.
		if (myPd_ring != null && myPd_ring.isShowing()) {
			myPd_ring.dismiss();
		}
		myPd_ring = null;
		super.onDestroy();
	}

	/**
	 * Static, so it keeps no hidden reference to the activity; it holds one only through attach.
	 * attach must be called before execute, because onPreExecute already uses the activity.
	 */
	public static class WSTask extends AsyncTask<Void, Integer, Void> {

		private boolean isFinished;
		private Ulip_852 activity = null;
		private String exception = null;
		private Intent intent = null;

		public void attach(Ulip_852 activity) {
			this.activity = activity;
		}

		public void detach() {
			this.activity = null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the main thread before the background work. The dialog is indeterminate and
			// can be cancelled with Back.
			myPd_ring = ProgressDialog.show(activity, "Please wait",
					"Calculation in Process....", true);
			myPd_ring.setCancelable(true);
			myPd_ring.setInverseBackgroundForced(true);
		}

		@Override
		protected Void doInBackground(Void... params) {

			// The intent is built here, and extras are added whether or not the calculation
			// succeeded; onPostExecute decides whether it is used.
			intent = new Intent(activity, IdeaMixActivity.class);

			exception = calculatePreviewData(activity, intent);
			
			Bundle modeDetails = new Bundle();
			modeDetails.putStringArrayList("planlist", myPlanArray);
			modeDetails.putStringArrayList("planNolist", myPlanNoArray);
			modeDetails.putStringArrayList("modePrem", modePremium);
			modeDetails.putString("medical", medical_reqired);
			modeDetails.putString("agntCpy", "false");
			// Reads the activity's premiumData from the background thread.
			intent.putExtra("plansDetails", activity.getTotalPlanDetails());
			intent.putExtra("bundle", modeDetails);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Marks the task finished, dismisses the progress dialog, then shows the returned
			// message as an alert or starts the presentation screen.
			super.onPostExecute(result);
			this.isFinished = true;
			myPd_ring.dismiss();
			if (exception != null) {

				CustomAlert.getAlert(exception, activity);

			} else {
				activity.startActivity(intent);
			}
		}

		@Override
		protected void onCancelled() {
			// Drops the activity reference so a cancelled task does not keep it alive.
			super.onCancelled();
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
