/*
 * Collects the inputs for a single plan-749 quote, checks them, works out sum assured and DAB from
 * the premium, and then either hands the entered data back to the caller or runs a background
 * calculation that opens a preview screen. onCreate builds a PlanModel and then the
 * default-values, validator and premium-calculator objects, all sharing that model. Spinner
 * selections reach onItemSelected, and focus changes reach onFocusChange; these keep the fields
 * and the SA/DAB validated flags on planModel up to date. Back and preview both require both
 * flags. Preview packs a BIMData into premiumData, and the static nested WSTask reads it through
 * static fields and activity getters before starting IdeaMixActivity.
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

public class Ulip_749 extends Activity implements
		View.OnFocusChangeListener, AdapterView.OnItemSelectedListener, View.OnTouchListener,
		View.OnClickListener, TextView.OnEditorActionListener {

	/**
	 * Per-mode totals written by getpremium, one field per payment mode. sss_pre is written twice,
	 * so after the last call it holds the SSS result.
	 */
	private int yearly_pre = 0, halfyearly_pre = 0, quarterly_pre = 0,
			monthly_pre = 0, sss_pre = 0;
	private EditText txtSumAssured, txtSumDAB, txtSumPremium, txtBonus, txtFab,
			txt_initial_nav, txt_growth_nav, etTax, txtName;
	private Button btnBack, btnPreview;

	private ArrayAdapter<String> adapterAge;
	private LinearLayout linLayoutTax;
	private ImageView img_info;
	private ArrayList<BIMData> premiumData;
	private Spinner spinnerAge, spinnerTerm, spinnerPPT, spinnerMode,
			spinnerStlmnt, spinnerFundType, spinnerSumOption,
			spinnerChargesDeduction;
	private ImageButton dateBtn;
	static final int DATE_DIALOG_ID = 0;
	private DateCalc dateCalc;
	private TextView plan_tv;

	private Bundle bundle;
	/**
	 * mode is the last value read from the mode spinner. oldMode is the last mode recorded as
	 * applied, starting empty so the first comparison differs.
	 */
	private String mode, oldMode = "";
	/**
	 * uniSelectedPos is the age position reapplied each time the age spinner is refilled. Age
	 * lists start at "0", so the position equals the age, e.g. position 30 is "30".
	 */
	private int plan, maxAge, minAge, spinnerPos, uniSelectedPos;
	protected boolean isSumInitlized;

	private int term, oldTerm = -1, year, month, day;
	private long oldSumAssured = -1, oldSumDab = -1;
	/**
	 * Reset to this sentinel by the sum-assured text watcher whenever the field is edited.
	 */
	private long sumAssured = Long.MIN_VALUE;
	/**
	 * years is the fraction of a year per installment; it is always set together with modeFactor
	 * by both setModeYears overloads and pushed into planModel.
	 */
	private double years = 1.0;

	/**
	 * Static so the static WSTask and calculatePreviewData can reach these without holding the
	 * activity. Their values persist across activity instances.
	 */
	private static IdeaMixCalculator calculator;
	private PremiumCalculator premiumCalculator;
	private PlanModel planModel;
	private DefaultValues defVal_14;
	private EditText txtDate;
	private PlanValidator validator;
	private View focusedView;
	private static ProgressDialog myPd_ring;
	private WSTask wsTask;
	private static ArrayList<String> myPlanArray;
	private static ArrayList<String> myPlanNoArray;
	private static ArrayList<String> modePremium;
	private static String medical_reqired;
	private MedicalReq medical_req;
	/**
	 * Installments per year, e.g. 4 for Quarterly. getPremiumAmount multiplies the typed premium
	 * by it, so a typed 40000 becomes 160000.
	 */
	private int modeFactor = 1;
	private String[] arrAge;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme must be set before setContentView for it to apply to the inflated layout.
		if (Constants.APP_IS_DIGI_MITRA) {
			setTheme(R.style.DigiAppTheme);
		} else {
			setTheme(R.style.AppTheme);
		}
		// Required so that the status bar color below takes effect.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		getWindow().setStatusBarColor(getResources().getColor(Constants.STATUS_BAR_COLOR));
		setContentView(R.layout.activity_ulip_849);
		// The launching intent must carry a "bundle" extra, because enableDisabeAge and
		// enableDisableButton read flags from it without a null check.
		bundle = getIntent().getBundleExtra("bundle");

		plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
		plan_tv.setText("749 (LIC's Nivesh Plus)");

		plan = 749;
		myPlanArray = new ArrayList<String>();
		myPlanNoArray = new ArrayList<String>();
		myPlanArray.add("749 (LIC's Nivesh Plus)");
		myPlanNoArray.add("749");
		String dbPath = "/data/data/" + this.getPackageName() + "/databases/";
		// planModel is built first because the default values, validator and premium calculator
		// below all take it and share its state.
		planModel = new PlanModel("RATES_ULIP", "CRITICAL", "NEWTR",
				"CRITICAL_PWB", "SLRIDERMAS", "PLANS", "REBATE", dbPath, plan);
		defVal_14 = new ValuesPlan_14(this.getApplicationContext(), dbPath,
				planModel);

		validator = new PlanValidator(this.getApplicationContext(), planModel,
				defVal_14);
		premiumCalculator = new PremiumCalculator(this.getApplicationContext(),
				defVal_14, planModel, validator);

		dateCalc = new DateCalc();
		medical_req = new MedicalReq();

		// The order matters: initArrays needs defVal_14, addListeners needs the views from
		// initFields, and enableDisabeAge needs the age spinner already filled by initFields.
		initArrays();
		initFields();
		addListeners();
		enableDisabeAge(bundle);
		enableDisableButton(bundle);
	}

	/**
	 * Fills arrAge with minAge..maxAge as strings, e.g. min 0 and max 3 give "0","1","2","3".
	 * minAge and maxAge also bound the age warning in getProperAge.
	 */
	private void initArrays() {
		minAge = defVal_14.getAgeMin();
		maxAge = defVal_14.getAgeMax();
		arrAge = new String[maxAge - minAge + 1];
		int tempMin = minAge;
		int k = 0;
		while (tempMin <= maxAge) {
			arrAge[k] = String.valueOf(tempMin);
			tempMin++;
			k++;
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

		TableLayout tblStlmnt = (TableLayout) findViewById(R.id.stlmnt_tr);
		// The settlement row is hidden, but getStlmntYr still reads spinnerStlmnt into BIMData.
		tblStlmnt.setVisibility(View.GONE);

		ArrayAdapter<CharSequence> adapterMode = new ArrayAdapter<CharSequence>(
				this, android.R.layout.simple_spinner_item,
				defVal_14.getPlanModes()); // selected item will look like a
											// spinner set from XML
		adapterMode
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// The list starts at 0..70 because SumOption starts as "1", matching the branch in
		// onItemSelected.
		addItemsOnAgeSpinner(spinnerAge, 70, uniSelectedPos);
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
		// Default tax value that getTax parses into BIMData.setTax.
		etTax.setText(String.valueOf(30));
		txtSumDAB = (EditText) findViewById(R.id.dab_etxt);
		txtSumDAB.setTextColor(Color.BLACK);
		txtSumPremium = (EditText) findViewById(R.id.premium_etxt);
		txtSumPremium.setTextColor(Color.BLACK);
		txtBonus = (EditText) findViewById(R.id.bonus_etxt);
		// Bonus and FAB start at "0" until a term selection fills them from defVal_14 through
		// setBonusValue and setFABValue.
		txtBonus.setText("0");
		txtFab = (EditText) findViewById(R.id.fab_etxt);
		txtFab.setText("0");
		btnBack = (Button) findViewById(R.id.button1);
		btnPreview = (Button) findViewById(R.id.preview_btn);
	}

	/**
	 * Fills the spinner with "0".."ageMaxAllowed" and selects defaultPos. Each call replaces
	 * adapterAge, which getProperAge uses for lookups.
	 */
	private void addItemsOnAgeSpinner(final Spinner spinner, int ageMaxAllowed,
			int defaultPos) {
		List<String> list = new ArrayList<String>();
		int tempMin = 0;
		while (tempMin <= ageMaxAllowed) {
			list.add(String.valueOf(tempMin));
			tempMin++;
		}

		adapterAge = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list); // selected item
																// will look
																// like a
																// spinner set
																// from XML
		adapterAge
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapterAge);
		spinner.setSelection(defaultPos);
	}

	private void addListeners() {

		// Edits to these fields clear planModel's validated flags, so preview and back stay
		// blocked until the next focus loss validates again.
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

		// These touch listeners only recolor the text while the button is pressed. onTouch returns
		// false, so the click still reaches onClick.
		btnBack.setOnTouchListener(this);
		btnPreview.setOnTouchListener(this);

	}

	/**
	 * Only afterTextChanged acts, choosing its branch by comparing the watched view's id with the
	 * two fields.
	 */
	class MyTextWatcher implements TextWatcher {

		private View view;

		public MyTextWatcher(View view) {
			this.view = view;
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		public void afterTextChanged(Editable s) {

			if (view.getId() == txtSumAssured.getId()) {
				// Any change to sum assured clears its flag, including setSumAssured calls from
				// validatePremiumAmount. That is why that method sets the flag back to true at its
				// end.
				planModel.setSAValidated(false);
				sumAssured = Long.MIN_VALUE;
				isSumInitlized = true;
			} else if (view.getId() == txtSumDAB.getId()) {
				// Writing exactly "0" leaves the DAB flag alone. Setting DAB to 0 for under-18
				// ages therefore does not block preview, while writing any other value forces
				// validateDAB to run again.
				if (!s.toString().equals("0"))
					planModel.setDABValidated(false);
			}
		}
	}

	/**
	 * Clearing focus fires onFocusChange on the field, which runs validatePremiumAmount or
	 * validateDAB before the flags below are read. focusedView must already have been set by
	 * onFocusChange.
	 */
	private void getPreview() {
		System.gc();
		focusedView.clearFocus();
		// Refreshes modeFactor from the current mode so the premium copied in initBundle is scaled
		// correctly.
		setModeYears();
		planModel.setMode(getMode());
		planModel.setPpt(getPpt());

		BIMData data = new BIMData();

		// If either flag is false, nothing happens here; the validation methods have already shown
		// their own toast.
		if (planModel.isSAValidated()) {
			if (planModel.isDABValidated()) {
				planModel.setSumDAB(getDABSum());
				if (getSumAssured() != 0) {
					initBundle(data);

					// The tax limit is static on BIMData, so it applies to every instance, not
					// just this one.
					BIMData.setTaxLimit(45000);
					premiumData = new ArrayList<BIMData>();
					premiumData.add(data);

					// The task is kept in wsTask so onDestroy can cancel it, and it is attached so
					// its callbacks can use this activity.
					WSTask task = new WSTask();
					task.attach(this);
					wsTask = task;
					task.execute();

				} else {
					Toast.makeText(this.getApplicationContext(),
							"Sum Assured Value Should Not be Zero.",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Copies the current screen values into data. The premium is already multiplied by modeFactor,
	 * and basic and total premium get the same value because no rider is added here.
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
		// The long values are narrowed to int here.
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
		BIMData.setTax(getTax());
		data.setFab(getFAB());
		data.setStlmntYr(getStlmntYr());
		data.setSumDAB((int) planModel.getSumDAB());
		data.setSumTR((int) planModel.getSumTR());
		data.setModeFactor(modeFactor);
	}

	private String getPlanName() {
		return "LIC's Nivesh Plus";
	}

	/**
	 * Runs when the premium field loses focus. The annualized premium (typed × modeFactor) must be
	 * at least 125000; below that the method returns early and the flags stay as they were. A
	 * premium that is not a multiple of 5000 shows a toast but still goes on to the derivation
	 * below.
	 */
	private void validatePremiumAmount() {

		if (getPremiumAmount() < 125000) {
			// post defers requestFocus until the current focus change finishes; otherwise the
			// focus moving away would override it.
			txtSumAssured.post(new Runnable() {
				public void run() {
					txtSumPremium.requestFocus();
				}
			});
			Toast.makeText(this.getApplicationContext(),
					"Minimum Premium amount Should be 1,25,000.",
					Toast.LENGTH_SHORT).show();
			return;
		} else if ((getPremiumAmount() % 5000) != 0) {
			planModel.setSAValidated(false);
			Toast.makeText(this.getApplicationContext(),
					"Premium amount should be in multiple of 5,000.",
					Toast.LENGTH_SHORT).show();
			txtSumAssured.post(new Runnable() {
				public void run() {
					txtSumPremium.requestFocus();
				}
			});
		}

		// Any option containing "1" gives SA = premium × 1.25, e.g. 150000 → 187500. Other options
		// give premium × 10 with the cast applied before the multiply, e.g. 150000 → 1500000.
		if (getSumOption().contains("1")) {
			setSumAssured(String.valueOf((int) (getPremiumAmount() * 1.25)));
		} else {
			setSumAssured(String.valueOf(((int) getPremiumAmount() * 10)));
		}

		// DAB is only offered from age 18. It defaults to the sum assured passed through
		// CustomMath.RoundMe5000; under 18 it is 0 and the field is disabled.
		if (getAge() >= 18) {
			enableDisableDAB(true);
			setDABSum(String.valueOf(CustomMath.RoundMe5000(getSumAssured())));
		} else {
			enableDisableDAB(false);
			setDABSum(String.valueOf(0));
		}
		// These are set last because the setText calls above trigger the text watchers, which
		// clear the flags.
		planModel.setSAValidated(true);
		planModel.setDABValidated(true);
	}

	private void setBonusValue() {
		// The value is reset in defVal_14 before reading, so it reflects the term that planModel
		// has just received.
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
	 * The validator sees the age first. Age 0 only produces a warning toast, and the DAB field is
	 * enabled only from 18.
	 */
	private void validateAge() {
		validator.validateAge(getAge());

		if (getAge() < 1) {
			Toast.makeText(this.getApplicationContext(),
					"Minimum entry should be 3 months.", Toast.LENGTH_SHORT)
					.show();
		}
		if (getAge() >= 18) {
			enableDisableDAB(true);
		} else {
			enableDisableDAB(false);
		}
	}

	/**
	 * DAB must be a multiple of 5000 and no more than 10000000, e.g. 12000 is rejected and 15000
	 * accepted. Blank or non-numeric text parses to 0, which passes both checks. On failure focus
	 * returns to the field and the flag stays false.
	 */
	private void validateDAB() {
		long sumDAB = getDABSum();
		if ((sumDAB % 5000) != 0) {
			Toast.makeText(this.getApplicationContext(),
					"DAB amount should be multiple of 5000.", Toast.LENGTH_SHORT)
					.show();
			txtSumDAB.post(new Runnable() {
				public void run() {
					txtSumDAB.requestFocus();
				}
			});
			return;
		}
		if (sumDAB > 10000000L) {
			Toast.makeText(
					this.getApplicationContext(),
					"DAB amount should be less than 10000000.",
					Toast.LENGTH_SHORT).show();
			txtSumDAB.post(new Runnable() {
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

	public int getTax() {
		// Blank or non-numeric tax text yields 0.
		int tax = 0;
		try {
			tax = Integer.parseInt(etTax.getText().toString());
		} catch (NumberFormatException e) {
		}
		return tax;
	}

	public int getAge() {
		// Age spinner items are always numeric strings, so this parse matches the lists built by
		// addItemsOnAgeSpinner.
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}

	private String getName() {
		return txtName.getText() != null ? txtName.getText().toString() : "";
	}

	/**
	 * Returns 0 for blank or invalid text; onClick treats 0 as no sum entered and shows a toast
	 * instead.
	 */
	private long getSumAssured() {
		try {
			return Long.parseLong(txtSumAssured.getText().toString());
		} catch (Exception e) {
		}
		return 0;
	}

	private void setSumAssured(String sumAssured) {
		txtSumAssured.setText(sumAssured);
	}

	private int getBonus() {
		try {
			return Integer.parseInt(txtBonus.getText().toString());
		} catch (Exception e) {
		}
		return 0;
	}

	private int getFAB() {
		try {
			return Integer.parseInt(txtFab.getText().toString());
		} catch (Exception e) {
		}
		return 0;
	}

	private long getDABSum() {
		try {
			return Long.parseLong(txtSumDAB.getText().toString());
		} catch (Exception e) {
		}
		return 0;
	}

	private void setDABSum(String sumDAB) {
		txtSumDAB.setText(sumDAB);
	}

	/**
	 * Typed premium × modeFactor, e.g. Half Yearly with 75000 typed gives 150000. modeFactor is
	 * whatever the last setModeYears call set.
	 */
	private long getPremiumAmount() {

		try {
			return getTextPremiumAmount() * modeFactor;
		} catch (Exception e) {
		}
		return 0;
	}

	private long getTextPremiumAmount() {
		try {
			return Long.parseLong(txtSumPremium.getText().toString());
		} catch (Exception e) {
		}
		return 0;
	}

	private double getInitialNav() {
		try {
			return Double.parseDouble(txt_initial_nav.getText().toString());
		} catch (Exception e) {
		}
		return 0;
	}

	private double getGrowthNav() {
		try {
			return Double.parseDouble(txt_growth_nav.getText().toString());
		} catch (Exception e) {
		}
		return 0;
	}

	/**
	 * The PPT spinner only ever holds "1", from initPPTSpinner.
	 */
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

	private void setDABValue(String sumDAB) {
		txtSumDAB.setText(sumDAB);
	}

	/**
	 * Uses the same validation gate as getPreview. On success the BIMData goes back to the caller
	 * under "bundle"/"bim" and the activity finishes; otherwise it stays open.
	 */
	private void goBack() {
		System.gc();
		focusedView.clearFocus();
		setModeYears();
		planModel.setMode(getMode());
		planModel.setPpt(getPpt());

		Bundle bundle = new Bundle();
		final Intent intent = new Intent();
		BIMData data = new BIMData();

		if (planModel.isSAValidated()) {
			if (planModel.isDABValidated()) {
				planModel.setSumDAB(getDABSum());
				if (getSumAssured() != 0) {

					initBundle(data);

					BIMData.setTaxLimit(45000);
					premiumData = new ArrayList<BIMData>();
					premiumData.add(data);

					initBundle(data);

					bundle.putSerializable("bim", data);
					intent.putExtra("bundle", bundle);
					// The result code is RESULT_CANCELED, but the intent still carries the data,
					// so the caller must read the extra regardless of the code.
					setResult(RESULT_CANCELED, intent);
					finish();
				} else {
					Toast.makeText(this.getApplicationContext(),
							"Sum Assured Value Should Not be Zero.",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Dispatches on the clicked view's id. Back and preview both first require a positive parsed
	 * sum assured.
	 */
	@Override
	public void onClick(View v) {

		if (v.getId() == btnBack.getId()) {
			if (getSumAssured() > 0) {
				goBack();
			} else {
				Toast.makeText(this.getApplicationContext(),
						"Please Enter Correct Details !", Toast.LENGTH_SHORT)
						.show();
			}

		} else if (v.getId() == img_info.getId()) {

			Intent i = new Intent(getBaseContext(), PlanInfoDetails.class);
			Bundle b = new Bundle();
			// PlanInfoDetails receives the plan number as a string under "plan".
			b.putString("plan", String.valueOf(plan));
			i.putExtras(b);
			startActivity(i);
		} else if (v.getId() == btnPreview.getId()) {
			if (getSumAssured() > 0) {
				getPreview();
			} else {
				Toast.makeText(this.getApplicationContext(),
						"Please Enter Correct Details !", Toast.LENGTH_SHORT)
						.show();
			}
		} else if (v.getId() == dateBtn.getId()) {
			// showDialog leads to onCreateDialog with this id, which builds the date picker.
			showDialog(DATE_DIALOG_ID);

		}
	}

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

	/**
	 * Selections cascade. An age change rebuilds the term list, whose new selection rebuilds PPT
	 * and refreshes bonus and FAB. Fund type, settlement and charges selections have no branch
	 * here; their values are only read when building BIMData.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position,
			long id) {

		if (parent.getId() == spinnerMode.getId()) {
			mode = getMode();
			planModel.setMode(mode);
			// This updates modeFactor and years from the new mode; the no-argument call below
			// re-reads the same value from the spinner.
			setModeYears(mode);

			if (oldMode != mode && spinnerTerm.getSelectedItem() != null) {
				setModeYears();
				oldMode = mode;
			}

		}

		else if (parent.getId() == spinnerTerm.getId()) {
			term = getTerm();
			planModel.setTerm(term);
			initPPTSpinner();
			// Bonus and FAB depend on the term just stored in planModel, so they are refreshed
			// after setTerm.
			setBonusValue();
			setFABValue();
			if (oldTerm != term) {
				oldTerm = term;
			}

		} else if (parent.getId() == spinnerAge.getId()) {
			int age = getAge();
			planModel.setAge(age);
			validateAge();

			initTermSpinner();

		} else if (parent.getId() == spinnerSumOption.getId()) {

			// Changing the sum option clears the premium, SA and DAB, and refills the age list to
			// 0..70 or 0..35. Refilling reselects uniSelectedPos, which rebuilds the term list.
			setSumOption(spinnerSumOption.getSelectedItem().toString());
			txtSumPremium.setText("0");
			setSumAssured("0");
			setDABSum("0");

			boolean isSA1 = getSumOption().contains("1");
			if (isSA1) {
				addItemsOnAgeSpinner(spinnerAge, 70, uniSelectedPos);
			} else {
				addItemsOnAgeSpinner(spinnerAge, 35, uniSelectedPos);
			}

		}
	}

	private void initPPTSpinner() {
		String[] possiblePPT = new String[] { "1" };
		ArrayAdapter<String> pptAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, possiblePPT); // selected
																	// item will
																	// look like
																	// a spinner
																	// set from
																	// XML
		pptAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPPT.setAdapter(pptAdapter);
	}

	/**
	 * Term bounds come from age and sum option. Age 5 gives 13..25. Age 40 with option "1" gives
	 * 10..min(45,25) = 10..25. Other options give 10..(50−age) for ages 26–30, e.g. 28 → 10..22,
	 * otherwise 10..(45−age), e.g. 35 → only 10. If the minimum exceeds the maximum, the list is
	 * empty.
	 */
	private void initTermSpinner() {
		List<String> list = new ArrayList<String>();
		int termMin, termMax;

		if (getAge() < 8) {
			termMin = 18 - getAge();
			termMax = 25;
		} else {
			termMin = 10;
			if (getSumOption().contains("1")) {
				termMax = Math.min((85 - getAge()), 25);
			} else {
				if (getAge() > 25 && getAge() <= 30) {
					termMax = 50 - getAge();
				} else {
					termMax = 45 - getAge();
				}

			}
		}

		while (termMin <= termMax) {
			list.add(String.valueOf(termMin));
			termMin++;
		}
		ArrayAdapter<String> termAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list); // selected item
																// will look
																// like a
																// spinner set
																// from XML
		termAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTerm.setAdapter(termAdapter);
	}

	private void getMedicalReq() {

		medical_reqired = medical_req.MedicalRequirements(plan,
				String.valueOf(getSumAssured()),
				String.valueOf(getPremiumAmount()),
				String.valueOf(getAge()), String.valueOf(getAge()));
		if (medical_reqired.length() <= 1) {
			medical_reqired = "N/A";
		}
	}

	/**
	 * Maps the spinner's mode to the installment fraction and count, e.g. Quarterly → 0.25 and 4.
	 * An unrecognized mode keeps the previous values, which are still pushed to planModel.
	 */
	private void setModeYears() {

		String mode = spinnerMode.getSelectedItem().toString();

		if (mode.equalsIgnoreCase("Yearly")) {
			years = 1.0;
			modeFactor = 1;
		} else if (mode.equalsIgnoreCase("Half Yearly")) {
			years = 0.5;
			modeFactor = 2;
		} else if (mode.equalsIgnoreCase("Quarterly")) {
			years = 0.25;
			modeFactor = 4;
		} else if (mode.equalsIgnoreCase("Monthly")) {
			years = 1.0 / 12.0;
			modeFactor = 12;
		} else if (mode.equalsIgnoreCase("Monthly ECS")) {
			years = 1.0 / 12.0;
			modeFactor = 12;
		} else if (mode.equalsIgnoreCase("SSS")) {
			years = 1.0 / 12.0;
			modeFactor = 12;
		}
		planModel.setModeYears(years);

	}

	/**
	 * When the caller marks the plan as already added, the age and name are restored from the
	 * bundle and both fields are locked. Any exception during restore is printed and ignored, but
	 * the lock still applies.
	 */
	private void enableDisabeAge(Bundle bundle) {

		boolean isAdded = bundle.getBoolean("PLAN_ADDED");
		if (isAdded) {
			try {
				int age = bundle.getInt("AGE");

				// The chosen position is kept in uniSelectedPos so later refills of the age list
				// reselect the same age.
				uniSelectedPos = SpinnerAdapterUtils.requireStringAdapter(spinnerAge).getPosition(String.valueOf(age));
				spinnerAge.setSelection(uniSelectedPos);

				txtName.setText(bundle.getString("NAME"));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		spinnerAge.setEnabled(!isAdded);
		txtName.setEnabled(!isAdded);
		txtName.setFocusable(!isAdded);
		txtName.setFocusableInTouchMode(!isAdded);

	}

	private void enableDisableButton(Bundle bundle) {
		// This reads the field this.bundle rather than the parameter; onCreate passes the same
		// object. PLAN_SPECIFIC swaps back for preview and shows the tax row.
		if (this.bundle.getBoolean("PLAN_SPECIFIC")) {
			btnBack.setVisibility(View.GONE);
			btnPreview.setVisibility(View.VISIBLE);
			linLayoutTax.setVisibility(View.VISIBLE);
		}
	}

	private void enableDisableDAB(boolean flag) {
		txtSumDAB.setEnabled(flag);
		txtSumDAB.setFocusable(flag);
		txtSumDAB.setFocusableInTouchMode(flag);
	}

	/**
	 * Today's date as day/month/year without zero padding, with the 0-based month shifted by one,
	 * e.g. day 5 of month index 2 gives "5/3/" followed by the year.
	 */
	public String getDate() {
		Calendar d = GregorianCalendar.getInstance();
		return d.get((Calendar.DAY_OF_MONTH)) + "/"
				+ (d.get(Calendar.MONTH) + 1) + "/" + d.get(Calendar.YEAR);
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	private String getFundType() {

		return spinnerFundType.getSelectedItem().toString();
	}

	private String getYieldOption() {
		return ((Spinner) findViewById(R.id.yield_spinner)).getSelectedItem()
				.toString();
	}

	/**
	 * Remembers which of the three amount fields gained focus so getPreview and goBack can clear
	 * it. Losing focus runs validation: DAB is checked, and premium is checked and used to derive
	 * SA and DAB.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v.getId() == txtSumAssured.getId()) {
			if (hasFocus) {
				focusedView = this.txtSumAssured;
			}

		} else if (v.getId() == txtSumDAB.getId()) {
			if (!hasFocus) {
				validateDAB();
			} else if (hasFocus) {
				focusedView = this.txtSumDAB;
				// Each time DAB gains focus its text is replaced, for adults by the rounded sum
				// assured, so a value typed earlier does not survive refocusing.
				if (getAge() >= 18) {
					enableDisableDAB(true);
					setDABSum(String.valueOf(CustomMath
							.RoundMe5000(getSumAssured())));
				} else {
					enableDisableDAB(false);
					setDABSum(String.valueOf(0));
				}
			}

		} else if (v.getId() == txtSumPremium.getId()) {
			if (!hasFocus) {

				validatePremiumAmount();

			} else if (hasFocus) {
				focusedView = this.txtSumPremium;
			}

		}
	}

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
			Toast.makeText(this.getApplicationContext(),
					"Minimum premium amount is 20000.", Toast.LENGTH_SHORT)
					.show();
			txtSumPremium.post(new Runnable() {
				public void run() {
					txtSumPremium.requestFocus();
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		// cancel(false) lets doInBackground finish but routes the task to onCancelled, which
		// detaches it, instead of onPostExecute.
		if (wsTask != null) {
			wsTask.cancel(false);
		}
		if (myPd_ring != null && myPd_ring.isShowing()) {
			myPd_ring.dismiss();
		}
		// The dialog is static, so it is cleared here to avoid holding a window that belongs to
		// this activity.
		myPd_ring = null;
		super.onDestroy();
	}

	/**
	 * Static nested task, so it keeps no implicit reference to the activity; attach supplies one.
	 * It shows the static progress dialog on the UI thread, builds the preview intent on a worker
	 * thread, then either alerts or starts the preview.
	 */
	public static class WSTask extends AsyncTask<Void, Integer, Void> {
		private Ulip_749 activity = null;
		private String exception = null;
		private Intent intent = null;
		private boolean isFinished;

		public void attach(Ulip_749 activity) {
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
		protected Void doInBackground(Void... arg0) {

			// The calculation runs here off the UI thread, reading the activity's premiumData and
			// fund type.
			intent = new Intent(activity, IdeaMixActivity.class);
			exception = Ulip_749.calculatePreviewData(activity, intent);

			Bundle bun = new Bundle();
			// Each list holds the single plan entry added in onCreate.
			bun.putStringArrayList("planlist", Ulip_749.myPlanArray);
			bun.putStringArrayList("planNolist", Ulip_749.myPlanNoArray);
			bun.putStringArrayList("modePrem", modePremium);
			bun.putString("medical", Ulip_749.medical_reqired);
			bun.putString("agntCpy", "false");
			bun.putString("fundType", activity.getFundType());
			intent.putExtra("plansDetails", activity.getTotalPlanDetails());
			intent.putExtra("bundle", bun);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			setFinished();
			myPd_ring.dismiss();
			// A non-null exception is a user message returned by calculatePreviewData, shown
			// instead of opening the preview.
			if (exception != null) {
				CustomAlert.getAlert(exception, activity);
				return;
			}
			activity.startActivity(intent);
		}

		@Override
		protected void onCancelled() {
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

	/**
	 * Returns null on success, with the calculated model stored under "bun" in the intent;
	 * otherwise it returns a message string. Only the first BIMData supplies the name and age for
	 * the model.
	 */
	private static String calculatePreviewData(Ulip_749 activity, Intent intent) {

		int ret = -1;
		if (activity.getPremiumData().isEmpty())
			return "Please Fill Full Details for Plan Presentation!";

		Bundle bun = new Bundle();

		IdeaMixModel model = new IdeaMixModel(activity.getPremiumData().get(0).getName(), activity.getPremiumData().get(0).getAge());
		String dbPath = "/data/data/" + activity.getPackageName() + "/databases/";
		calculator = new IdeaMixCalculator(activity.getApplicationContext(), dbPath, activity.getPremiumData(), model);
		// Only a positive result counts as success; zero or negative returns the correction
		// message.
		ret = calculator.calculateSpecificPlan();
		if (ret > 0) {

			bun.putSerializable("model", model);
			intent.putExtra("bun", bun);
			return null;
		}
		return "Please Correct your Values.";
	}

	public ArrayList<BIMData> getPremiumData() {
		return this.premiumData;
	}

	/**
	 * Builds one row per entry marked for preview, in a fixed column order starting with the
	 * 1-based index. Term and PPT share a column, e.g. 15 and 1 give "15/1". An exception stops
	 * the loop and the rows collected so far are returned.
	 */
	private ArrayList<String[]> getTotalPlanDetails() {
		ArrayList<String[]> planDetails = new ArrayList<String[]>();
		try {
			for (int i = 0; i < premiumData.size(); i++) {

				if (premiumData.get(i).isPreviewSelected())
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
							String.valueOf(premiumData.get(i).getSecondPremium()),
							String.valueOf(premiumData.get(i).getJointLifeAge()),
							String.valueOf(premiumData.get(i).isPwbTaken()),
							String.valueOf(premiumData.get(i).getSumCIR()),
							String.valueOf(premiumData.get(i).getYieldOption()),
							String.valueOf(premiumData.get(i).getServiceTax()[1]),
							String.valueOf(premiumData.get(i).getChargesDeduction())
					});
			}
		} catch (Exception e) {
		}
		return planDetails;
	}

	private String getDateOfBirth() {
		return txtDate.getText().toString();
	}

	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			// The picker opens on today's date. Any other dialog id returns null.
			Calendar c = Calendar.getInstance();
			int curYear = c.get(Calendar.YEAR);
			int curMonth = c.get(Calendar.MONTH);
			int curDay = c.get(Calendar.DAY_OF_MONTH);
			return new DatePickerDialog(this, datePickerListener, curYear, curMonth,
					curDay);

		}
		return null;
	}

	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		// The month arrives 0-based, so month < 9 means displayed months 1–9 get a leading zero,
		// e.g. month index 2 and day 7 give "07/03/" followed by the year.
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;
			String year1 = String.valueOf(year);
			String month1, day1;
			month1 = String.valueOf(month + 1);
			day1 = String.valueOf(day);
			if (month < 9) {
				month1 = "0" + month1;
			}
			if (day < 10) {
				day1 = "0" + day1;
			}

			txtDate.setText(day1 + "/" + month1 + "/" + year1);
			getProperAge();
		}
	};

	/**
	 * Derives the age from the entered birth date through DateCalc. Out-of-range ages only raise a
	 * toast; the spinner is still moved to that age's position in the current adapterAge.
	 */
	private void getProperAge() {
		String strAge = dateCalc.getCurrentAge(this.plan, getDateOfBirth());
		if (Integer.parseInt(strAge) < minAge
				|| Integer.parseInt(strAge) > maxAge) {
			Toast.makeText(
					getApplicationContext(),
					"Please select age between " + String.valueOf(minAge)
							+ " to " + String.valueOf(maxAge),
					Toast.LENGTH_SHORT).show();
		}

		spinnerPos = adapterAge.getPosition(strAge);
		spinnerAge.setSelection(spinnerPos);

	}

	private void getModeWisePremium() {
		modePremium = new ArrayList<String>();

		premiumCalculator.resetPremiumCalc();
		getpremium();

	}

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

	private int getPremiumByMode(final String mode) {
		planModel.setMode(mode);
		if (oldMode != mode) {
			setModeYears(mode);
			oldMode = mode;
		}
		return premiumCalculator.getTotalPremium();
	}

	/**
	 * Same mapping as the no-argument version, but applied to the given mode; "MONTHLY ECS"
	 * matches case-insensitively, so it behaves the same.
	 */
	private void setModeYears(String mode) {

		if (mode.equalsIgnoreCase("Yearly")) {
			years = 1.0;
			modeFactor = 1;
		} else if (mode.equalsIgnoreCase("Half Yearly")) {
			years = 0.5;
			modeFactor = 2;
		} else if (mode.equalsIgnoreCase("Quarterly")) {
			years = 0.25;
			modeFactor = 4;
		} else if (mode.equalsIgnoreCase("Monthly")) {
			years = 1.0 / 12.0;
			modeFactor = 12;
		} else if (mode.equalsIgnoreCase("MONTHLY ECS")) {
			years = 1.0 / 12.0;
			modeFactor = 12;
		} else if (mode.equalsIgnoreCase("SSS")) {
			years = 1.0 / 12.0;
			modeFactor = 12;
		}
		planModel.setModeYears(years);
	}

	public String getSumOption() {
		return SumOption;
	}

	public void setSumOption(String sumOption) {
		SumOption = sumOption;
	}

	/**
	 * Starts as "1". Any option containing "1" selects the ×1.25 sum-assured rule, ages 0..70 and
	 * a term cap of 85−age; other options use ×10, ages 0..35 and caps of 45−age or 50−age.
	 */
	private String SumOption = "1";

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}
}
