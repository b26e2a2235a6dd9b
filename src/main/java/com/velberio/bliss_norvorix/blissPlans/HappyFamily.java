/*
 * Collects a family's details (proposer, spouse and two children) and turns one annual premium
 * budget into four insurance quotes. Date pickers fill the birth-date fields, and each date is
 * converted to an age that selects a spinner entry. Any age spinner change looks up a common
 * policy term from the database and puts it in the term field. Pressing the action button checks
 * that the budget is at least 20000, then an AsyncTask runs CalculatePlans. That method gives each
 * member a quarter of the budget, builds a PlanModel and calculators for that member, and appends
 * a BIMData record to a list shared with BlissValue; the last record is then set as the activity
 * result.
 */
package com.velberio.bliss_norvorix.blissPlans;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.velberio.bliss_norvorix.BlissValue;
import com.velberio.bliss_norvorix.R;

import default_values.DefaultValues;
import default_values.ValuesPlan_14;

import norvorix.BIMData;
import norvorix.IdeaMixCalculator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import fenbetec.GetMaturity;
import fenbetec.PlanModel;
import fenbetec.PlanValidator;
import fenbetec.PremiumCalculator;

import util.CustomMath;
import util.DBAdapter;
import util.DateCalc;

/**
 * Activity that is its own click and spinner-selection listener, so onClick and onItemSelected
 * dispatch by comparing view ids.
 */
public class HappyFamily extends Activity implements View.OnClickListener,
		AdapterView.OnItemSelectedListener {

	private Bundle bundle;
	private BIMData bimData;
	private PremiumCalculator premiumCalculator;
	private GetMaturity getmaturity;
	/**
	 * Obtained from DBAdapter.getAdapter on each calculateTerm call and used there for the term
	 * lookup.
	 */
	private DBAdapter myAdapter;
	private int spinnerPos;
	String dbPath;
	/**
	 * age holds the member being calculated and is overwritten on each pass of CalculatePlans;
	 * modeFactor stays 1 and is copied into every BIMData.
	 */
	private int age, modeFactor = 1;
	private String planName;
	/**
	 * plan, term and ppt describe the current member; each pass of CalculatePlans overwrites them
	 * before PlanModel and BIMData read them through the getters.
	 */
	private int plan;
	private int term;
	private int ppt;
	/**
	 * Starts at Long.MIN_VALUE until setSumAssured is called; the per-member sum assured in
	 * CalculatePlans is written to PlanModel instead.
	 */
	private long sumAssured = Long.MIN_VALUE;
	private DefaultValues defVal_14;
	/**
	 * fabrate and bonusrate are copied from defVal_14 after its resetFab and resetBonus calls,
	 * then written into each BIMData by initBundle.
	 */
	private int fabrate;
	private int bonusrate;
	private double years = 1;
	String BPTableName = "RATES_ENDW";
	String CIRTableName = "CRITICAL";
	String TRTableName = "TR833";
	String PWBTableName = "CRITICAL_PWB";
	String riderDefTableName = "SLRIDERMAS";
	String planDefTableName = "PLANS";
	String sumRebateTableName = "REBATE";
	private BlissValue blissvalue;
	/**
	 * Created once in onCreate; each calculation appends one record per member and passes the
	 * whole list to BlissValue.
	 */
	private ArrayList<BIMData> bimDataList;
	private View focusedView;
	private PlanModel planModel;
	/**
	 * Commencement date parts; month is zero-based, as Calendar and DatePicker give it, which is
	 * why the padding tests month < 9.
	 */
	private int month, day, year;
	/* Widgets Used Start */
	private TextView plan_tv;
	private EditText txtName, txtDoc, FirstChildDob_et, SpouseDob_et,
			ProposerDob_et, SecondChildDob_et, planTerm;
	private ImageButton FirstChildBtn_dob, SpouseBtn_dob, dateBtn_doc,
			PropDateBtn_dob, SecondChildBtn_dob;
	private EditText prem_budget_et;
	private Spinner spinnerProposerAge, SpouseAgeSpinner, FirstChildAgeSpinner,
			SecondChildAgeSpinner;
	/* Widgets Used Ends */

	/* Dialogs Used Start */
	private static final int DATE_DIALOG_ID_DOC = 0;
	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog, one per date field.
	 */
	private static final int DATE_DIALOG_ID_PROP = 1;
	private static final int DATE_DIALOG_ID_SPOUSE = 2;
	private static final int DATE_DIALOG_ID_FIRST_C = 3;
	private static final int DATE_DIALOG_ID_SECOND_C = 4;
	/* Dialogs Used Ends */

	private ProgressDialog myPd_ring;

	/**
	 * Proposer and spouse adapters list ages 18 to 50 and child adapters 0 to 12, as strings, so a
	 * position equals age minus the list's minimum.
	 */
	private ArrayAdapter<String> ageAdapterProp, ageAdapterSC, ageAdapterFC,
			ageAdapterSpouse;

	/**
	 * Receives the birth-date text written by the listeners and returns an age as text, which
	 * callers parse as an integer.
	 */
	private DateCalc dateCalc;
	private Button btnBack;
	private PlanValidator validator;

	private static IdeaMixCalculator calculator;

	/**
	 * dbPath is set before initFields and before any calculation, since PlanModel, ValuesPlan_14
	 * and DBAdapter all receive it; helpers exist before listeners are attached.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_happy_family);
		// Passed to every PlanModel and to DBAdapter as the folder holding the rate tables.
		dbPath = "/data/data/" + this.getPackageName() + "/databases/";
		bimDataList = new ArrayList<BIMData>();
		blissvalue = new BlissValue();
		dateCalc = new DateCalc();
		initFields();
		addListeners();
	}

	/**
	 * Initialize fields used in this screen
	 */
	private void initFields() {

		plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
		planName = "Happy Family";
		plan_tv.setText(planName);

		txtName = (EditText) findViewById(R.id.name_etxt);

		ProposerDob_et = (EditText) findViewById(R.id.proposer_dob_eTxt);
		SpouseDob_et = (EditText) findViewById(R.id.spouse_dob_eTxt);
		FirstChildDob_et = (EditText) findViewById(R.id.firstChild_dob_eTxt);
		SecondChildDob_et = (EditText) findViewById(R.id.secondChild_dob_eTxt);
		PropDateBtn_dob = (ImageButton) findViewById(R.id.proposer_datePic);
		SpouseBtn_dob = (ImageButton) findViewById(R.id.spouse_datePic);
		FirstChildBtn_dob = (ImageButton) findViewById(R.id.firstChild_datePic);
		SecondChildBtn_dob = (ImageButton) findViewById(R.id.secondChild_datePic);
		txtDoc = (EditText) findViewById(R.id.doc_eTxt);
		dateBtn_doc = (ImageButton) findViewById(R.id.doc_datePic);
		// The commencement date defaults to today as dd/MM/yy; getCurrentDate also seeds the year,
		// month and day fields.
		txtDoc.setText(getCurrentDate());

		prem_budget_et = (EditText) findViewById(R.id.annual_budget_etxt);

		spinnerProposerAge = (Spinner) findViewById(R.id.proposer_age_spinner);
		SpouseAgeSpinner = (Spinner) findViewById(R.id.spouse_age_spinner);
		FirstChildAgeSpinner = (Spinner) findViewById(R.id.firstChild_age_spinner);
		SecondChildAgeSpinner = (Spinner) findViewById(R.id.secondChild_age_spinner);

		// Filled by calculateTerm from the database; CalculatePlans parses it as the adult term,
		// so it must hold a number before the calculation runs.
		planTerm = (EditText) findViewById(R.id.term_et);

		// Spinner ranges match the age checks in getProperAgeDob (18 to 50) and
		// getProperAgeDobChild (0 to 12).
		addItemsOnSpinnerPropSpouse(18, 50);
		addItemsOnSpinnerChild(0, 12);
		btnBack = (Button) findViewById(R.id.button1);
	}

	/**
	 * Adds items into Propser Spiner dynamically
	 */
	private void addItemsOnSpinnerPropSpouse(int min, int max) {
		// Builds the strings min..max inclusive; for 18 and 50 that is 33 entries, with position 0
		// being 18.
		List<String> list = new ArrayList<String>();
		int i = min;
		while (i <= max) {
			list.add(String.valueOf(i));
			i++;
		}
		// Both spinners share one backing list but get separate adapters, so each keeps its own
		// selection.
		ageAdapterProp = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		ageAdapterProp
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerProposerAge.setAdapter(ageAdapterProp);

		ageAdapterSpouse = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		ageAdapterSpouse
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		SpouseAgeSpinner.setAdapter(ageAdapterSpouse);
	}

	/**
	 * Same as the adult version, giving 13 entries for ages 0 to 12.
	 */
	private void addItemsOnSpinnerChild(int min, int max) {
		List<String> list = new ArrayList<String>();
		int i = min;
		while (i <= max) {
			list.add(String.valueOf(i));
			i++;
		}
		ageAdapterFC = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		ageAdapterFC
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		FirstChildAgeSpinner.setAdapter(ageAdapterFC);

		ageAdapterSC = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		ageAdapterSC
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		SecondChildAgeSpinner.setAdapter(ageAdapterSC);
	}

	/**
	 * Date buttons open pickers, btnBack starts the calculation, and the four age spinners
	 * recompute the term.
	 */
	private void addListeners() {

		PropDateBtn_dob.setOnClickListener(this);
		dateBtn_doc.setOnClickListener(this);
		PropDateBtn_dob.setOnClickListener(this);
		SpouseBtn_dob.setOnClickListener(this);
		FirstChildBtn_dob.setOnClickListener(this);
		SecondChildBtn_dob.setOnClickListener(this);

		spinnerProposerAge.setOnItemSelectedListener(this);
		SpouseAgeSpinner.setOnItemSelectedListener(this);
		FirstChildAgeSpinner.setOnItemSelectedListener(this);
		SecondChildAgeSpinner.setOnItemSelectedListener(this);
		btnBack.setOnClickListener(this);

	}

	/**
	 * Dispatches by view id; btnBack starts the calculation rather than leaving the screen.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == PropDateBtn_dob.getId()) {
			showDialog(DATE_DIALOG_ID_PROP);
		} else if (v.getId() == SpouseBtn_dob.getId()) {
			showDialog(DATE_DIALOG_ID_SPOUSE);
		} else if (v.getId() == FirstChildBtn_dob.getId()) {
			showDialog(DATE_DIALOG_ID_FIRST_C);
		} else if (v.getId() == SecondChildBtn_dob.getId()) {
			showDialog(DATE_DIALOG_ID_SECOND_C);
		} else if (v.getId() == dateBtn_doc.getId()) {
			showDialog(DATE_DIALOG_ID_DOC);
		} else if (v.getId() == btnBack.getId()) {

			// A blank budget field reads as 0 and so falls below the minimum; 20000 shared four
			// ways gives each member 5000.
			long annualBudget = getAnnualBudget();
			if (annualBudget >= 20000) {
				// Each press builds a new AsyncTask, since an AsyncTask instance can run only
				// once.
				new WSCalculate().execute();
			} else {
				Toast.makeText(getApplicationContext(),
						"Minimum annual budget is 20000 for this plan!",
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	// Methods for getting the ages selected in the spinners
	private int getProposerAge() {

		// Spinner items are the age strings added in addItemsOnSpinnerPropSpouse, so parsing the
		// selected item yields the age itself.
		return (Integer.parseInt(spinnerProposerAge.getSelectedItem()
				.toString()));
	}

	private int getSpouseAge() {

		return (Integer.parseInt(SpouseAgeSpinner.getSelectedItem().toString()));
	}

	private int getFisrtChildAge() {

		return (Integer.parseInt(FirstChildAgeSpinner.getSelectedItem()
				.toString()));
	}

	private int getSecondChildAge() {

		return (Integer.parseInt(SecondChildAgeSpinner.getSelectedItem()
				.toString()));
	}

	/***********************************************************************/

	/**
	 * Calculates the plan values for each of the four family members
	 */
	private void CalculatePlans() {

		// Integer division gives each of the four members an equal share and drops any remainder;
		// for example, 100003 gives 25000 each.
		long annual_budget = getAnnualBudget();
		long temp_budget = annual_budget / 4;

		// Pass 0 is the proposer, 1 the spouse, and 2 and 3 the children; each pass overwrites the
		// shared age, plan, term and ppt fields before building that member's model.
		for (int i = 0; i < 4; i++) {

			String tempBPTableName = "";
			if (i == 0) {
				setAge(getProposerAge());
				setPlan(933);
				setTerm(getPlanterm());
				// Adults pay premiums for three years fewer than the term: a term of 20 gives a
				// premium term of 17.
				setPpt(getPlanterm() - 3);
				tempBPTableName = "RATES_ENDW";
			} else if (i == 1) {
				setAge(getSpouseAge());
				setPlan(933);
				setTerm(getPlanterm());
				setPpt(getPlanterm() - 3);
				tempBPTableName = "RATES_ENDW";
			} else if (i == 2) {
				setAge(getFisrtChildAge());
				setPlan(932);
				// A child's cover runs to age 25, with premiums for the whole term: a child aged 7
				// gets a term and premium term of 18.
				setTerm(25 - getFisrtChildAge());
				setPpt(25 - getFisrtChildAge());
				tempBPTableName = "RATES_MB";
			} else {
				setAge(getSecondChildAge());
				setPlan(932);
				setTerm(25 - getSecondChildAge());
				setPpt(25 - getSecondChildAge());
				tempBPTableName = "RATES_MB";
			}
			// A new PlanModel and its dependent defaults, validator and premium calculator are
			// built per member, because the base-premium table and plan number differ between
			// adults and children.
			planModel = new PlanModel(tempBPTableName, CIRTableName,
					TRTableName, PWBTableName, riderDefTableName,
					planDefTableName, sumRebateTableName, dbPath, getPlan());
			defVal_14 = new ValuesPlan_14(getApplicationContext(), dbPath,
					planModel);

			validator = new PlanValidator(getApplicationContext(), planModel,
					defVal_14);
			premiumCalculator = new PremiumCalculator(getApplicationContext(),
					defVal_14, planModel, validator);
			planModel.setPlanNo(String.valueOf(getPlan()));
			planModel.setAge(getAge());
			planModel.setMode(getMode());
			planModel.setTerm(getTerm());
			planModel.setPpt(getPpt());
			// Child plans select the PWB option and record the proposer's age as the parent age.
			if (getPlan() == 932) {
				planModel.setChkPWBSelected(true);
				planModel.setParentAge(getProposerAge());
			}
			// Rate per 1000 of sum assured for this plan, age, term, premium term and mode; for
			// example, a share of 25000 at rate 50 gives 25000 × 1000 / 50 = 500000, already a
			// multiple of 10000.
			double basic_prem = premiumCalculator.getBPFactor(
					String.valueOf(plan), String.valueOf(getAge()),
					String.valueOf(getTerm()), String.valueOf(getPpt()),
					getMode(), "");

			// sum assured for this member's share of the budget, rounded to 10000
			double sumAssured4Base = this.RoundMe10000(((double) temp_budget * 1000)
					/ (basic_prem));
			double temp_prem = 0.0;
			long sumAssuredValue;

			do {

				// Clamps up to the plan's minimum sum assured, so a share too small to buy the
				// minimum still uses the minimum.
				if (sumAssured4Base < defVal_14.getSumAssuredMin())
					sumAssured4Base = defVal_14.getSumAssuredMin();

				// set sum assured here
				sumAssuredValue = (long) sumAssured4Base;
				// The model receives the sum assured before the premium figures are computed from
				// it.
				planModel.setSumAssured(sumAssuredValue);
				double sumRebateValue = 0.0;
				if (defVal_14.getSumRebate() > 0) {

					// The rebate scales with each 1000 of sum assured; for example, a rebate of 2
					// on 500000 gives 1000.
					sumRebateValue = defVal_14.getSumRebate() * (sumAssured4Base / 1000);
				}
				temp_prem = (sumAssured4Base / 1000) * (basic_prem);
				temp_prem = Math
						.round(temp_prem
								- (temp_prem
										+ (sumAssured4Base / 1000) - sumRebateValue));

				// Adds service tax using the first entry of the tax array, then rounds to whole
				// units.
				temp_prem = (temp_prem + (temp_prem * defVal_14
						.getServiceTax()[0]));
				temp_prem = Math.round(temp_prem);

			} while (temp_prem >= temp_budget);

			planModel.setSumAssured(sumAssuredValue);
			// Adult plans take the ADDB rider with accident cover equal to the sum assured; child
			// plans carry no DAB cover.
			if (getPlan() == 932) {
				planModel.setSumDAB(0L);
			} else {
				planModel.setTakenDABRider("ADDB");
				// set here sum of dab
				planModel.setSumDAB(sumAssuredValue);
			}

			// FAB and bonus rates are refreshed for the final sum assured before initBundle copies
			// them into the record.
			planModel.setFABColumn(sumAssuredValue);
			defVal_14.resetFab();
			defVal_14.resetBonus();
			setBonus(defVal_14.getBonus());
			setFab(defVal_14.getFab());

			bimData = new BIMData();
			premiumCalculator.resetPremiumCalc();
			// Settlement year 1 is recorded for every member.
			initBundle(bimData, 1);

			bimDataList.add(bimData);
			// BlissValue receives the list after each member, so it holds the records built so
			// far.
			blissvalue.setBimvalue(bimDataList);
		}
	}

	/**
	 * Compounds a premium by a yearly percentage and rounds it: 1000 for 2 years at 10 gives 1000
	 * × 1.1² = 1210.
	 */
	public Long getinflatedamount(long totprem, int year, double Inflation) {
		Double calcprem = 0.0;
		try {
			calcprem = totprem * (Math.pow(1 + (Inflation / 100), year));
		} catch (Exception ex) {
			ex.getMessage();
		}
		return Math.round(calcprem);
	}

	/**
	 * Returns the calculated data to the calling screen
	 */
	private void goBack() {
		// Only the most recently built BIMData goes into the result bundle under key "bim"; the
		// full list is held by BlissValue.
		Intent intnt = new Intent();

		Bundle b = new Bundle();
		b.putSerializable("bim", bimData);
		intnt.putExtra("bundle", b);
		setResult(RESULT_CANCELED, intnt);
		this.finish();
	}

	private void initBundle(BIMData bimData, int stlmntYear) {

		// Critical-illness and term-rider sums are zeroed first, so the figures copied below carry
		// no CIR or TR cover.
		planModel.setSumCIR(0L);
		planModel.setSumTR(0L);
		bimData.setName(getName());
		bimData.setStrDate(getDateOfCom());
		bimData.setPlanName(planName);
		bimData.setAge(planModel.getAge());
		// Age and child age both take the member's own age; CalculatePlans sets the parent age
		// only for child plans.
		bimData.setChildAge(planModel.getAge());
		bimData.setParentAge(planModel.getParentAge());

		bimData.setPlan(getPlan());
		bimData.setTerm(getTerm());
		bimData.setPpt(getPpt());
		bimData.setMode(getMode());
		bimData.setSumAssured((int) planModel.getSumAssured());
		bimData.setBasicPremium(premiumCalculator.getBasicPremium());
		// Adds getRiderPremium and getPremiumRWB and rounds the sum to an int.
		bimData.setRiderPremium((int) Math.round(premiumCalculator
				.getRiderPremium()
				+ premiumCalculator.getPremiumRWB()));
		// resetPremiumCalculator is called before the total is read and again before the
		// later-year figures; keep that order when adding reads.
		premiumCalculator.resetPremiumCalculator();
		bimData.setTotalPremium(premiumCalculator.getTotalPremium());
		premiumCalculator.resetPremiumCalculator();
		bimData.setSecondPremium(premiumCalculator.getSubYearPremium());
		bimData.setSubYearPremium(premiumCalculator.getSubYearPremium());
		bimData.setStlmntYr(stlmntYear);
		bimData.setBonus(getBonus());
		bimData.setFab(getFab());
		bimData.setSumDAB((int) planModel.getSumDAB());
		bimData.setSumTR((int) planModel.getSumTR());
		// Tax is set through a static method, so it is stored on BIMData as a class rather than on
		// this record.
		BIMData.setTax(getTax());
		bimData.setModeFactor(modeFactor);

		// Rider premiums are rounded to zero decimal places before being narrowed to int.
		bimData.setDabPremium((int) (CustomMath.round(
				premiumCalculator.getPremiumDAB(), 0)));
		bimData.setCirPremium((int) (CustomMath.round(
				premiumCalculator.getPremiumCIR(), 0)));
		bimData.setTrPremium((int) CustomMath.round(
				premiumCalculator.getPremiumTermRider(), 0));
	}

	private String getName() {

		// Falls back to an empty string when the field has no text object.
		return (txtName.getText() != null) ? txtName.getText().toString() : "";
	}

	/**
	 * Reached through showDialog, and each picker starts at today's date; Android keeps a created
	 * dialog for its id and reuses it on later showDialog calls.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID_PROP:

			final Calendar c = Calendar.getInstance();
			return new DatePickerDialog(this, datePickerListener_proposer,
					c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH));

		case DATE_DIALOG_ID_SPOUSE:

			Calendar c1 = Calendar.getInstance();
			return new DatePickerDialog(this, datePickerListener_spouse,
					c1.get(Calendar.YEAR), c1.get(Calendar.MONTH),
					c1.get(Calendar.DAY_OF_MONTH));

		case DATE_DIALOG_ID_FIRST_C:

			Calendar c2 = Calendar.getInstance();
			return new DatePickerDialog(this, datePickerListener_first_c,
					c2.get(Calendar.YEAR), c2.get(Calendar.MONTH),
					c2.get(Calendar.DAY_OF_MONTH));

		case DATE_DIALOG_ID_SECOND_C:

			Calendar c3 = Calendar.getInstance();
			return new DatePickerDialog(this, datePickerListener_second_c,
					c3.get(Calendar.YEAR), c3.get(Calendar.MONTH),
					c3.get(Calendar.DAY_OF_MONTH));

		case DATE_DIALOG_ID_DOC:

			final Calendar cal = Calendar.getInstance();
			return new DatePickerDialog(this, datePickerListener_doc,
					cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
					cal.get(Calendar.DAY_OF_MONTH));

		}
		// Unknown ids get no dialog.
		return null;
	}

	// DateDialog Listeners

	private DatePickerDialog.OnDateSetListener datePickerListener_proposer = new DatePickerDialog.OnDateSetListener() {

		// when dialog box is closed, below method will be called.
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {

			// selectedMonth is zero-based, so 2 becomes "03" and day 5 becomes "05"; birth dates
			// are shown as dd/MM/yyyy with a four-digit year.
			String _year = String.valueOf(selectedYear);
			String _month = String.valueOf(selectedMonth + 1);
			String _day = String.valueOf(selectedDay);
			_month = (selectedMonth < 9) ? "0" + _month : _month;
			_day = (selectedDay < 10) ? "0" + _day : _day;
			ProposerDob_et.setText(_day + "/" + _month + "/" + _year);
			// Converts the new date into an age and moves the proposer spinner to it.
			getProperAgeDob("proposer");
		}
	};

	// Spouse

	private DatePickerDialog.OnDateSetListener datePickerListener_spouse = new DatePickerDialog.OnDateSetListener() {

		// when dialog box is closed, below method will be called.
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {

			String _year = String.valueOf(selectedYear);
			String _month = String.valueOf(selectedMonth + 1);
			String _day = String.valueOf(selectedDay);
			_month = (selectedMonth < 9) ? "0" + _month : _month;
			_day = (selectedDay < 10) ? "0" + _day : _day;
			SpouseDob_et.setText(_day + "/" + _month + "/" + _year);
			// Same conversion, applied to the spouse spinner.
			getProperAgeDob("spouse");

		}
	};

	// First Child

	private DatePickerDialog.OnDateSetListener datePickerListener_first_c = new DatePickerDialog.OnDateSetListener() {

		// when dialog box is closed, below method will be called.
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {

			String _year = String.valueOf(selectedYear);
			String _month = String.valueOf(selectedMonth + 1);
			String _day = String.valueOf(selectedDay);
			_month = (selectedMonth < 9) ? "0" + _month : _month;
			_day = (selectedDay < 10) ? "0" + _day : _day;
			FirstChildDob_et.setText(_day + "/" + _month + "/" + _year);

			// Child dates pass the child plan's number when the age is computed.
			getProperAgeDobChild("fc");

		}
	};

	// Second Child

	private DatePickerDialog.OnDateSetListener datePickerListener_second_c = new DatePickerDialog.OnDateSetListener() {

		// when dialog box is closed, below method will be called.
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {

			String _year = String.valueOf(selectedYear);
			String _month = String.valueOf(selectedMonth + 1);
			String _day = String.valueOf(selectedDay);
			_month = (selectedMonth < 9) ? "0" + _month : _month;
			_day = (selectedDay < 10) ? "0" + _day : _day;
			SecondChildDob_et.setText(_day + "/" + _month + "/" + _year);

			getProperAgeDobChild("sc");
		}
	};

	private DatePickerDialog.OnDateSetListener datePickerListener_doc = new DatePickerDialog.OnDateSetListener() {

		// when dialog box is closed, below method will be called.
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			// Stores the picked commencement date in the shared fields before formatting it.
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;

			// Unlike the birth dates, the commencement date is shown with a two-digit year, taken
			// as the last two characters of the four-digit year.
			String _year = String.valueOf(year);
			String _month = String.valueOf(month + 1);
			String _day = String.valueOf(day);
			_month = (month < 9) ? "0" + _month : _month;
			_day = (day < 10) ? "0" + _day : _day;
			// after reteriving value from date picker we are displaying it in
			// editText
			txtDoc.setText(_day + "/" + _month + "/" + _year.substring(2, 4));
		}
	};

	/***********************************************************************/

	/*** methods for getting user details *****/

	public Double RoundMe5000(double value) {
		// Rounds to the nearest 5000, with exact halves rounding down: 7500 gives 5000, 7600 gives
		// 10000.
		double modulus = value % 5000;
		if (modulus <= 2500) // round down
			return (value - modulus);
		else
			// round up
			return (value + (5000 - modulus));
	}

	public Double RoundMe10000(double value) {
		// 123456 leaves 3456 and rounds down to 120000; 127000 leaves 7000 and rounds up to
		// 130000; a remainder of exactly 5000 rounds down.
		double modulus = value % 10000;
		if (modulus <= 5000) // round down
			return (value - modulus);
		else
			// round up
			return (value + (10000 - modulus));
	}

	// DOB Proposer
	private String getDateOfBirthProposer() {
		return (ProposerDob_et.getText().toString());
	}

	// Dob Spouse
	private String getDateOfBirthSpouse() {
		return (SpouseDob_et.getText().toString());
	}

	// DOB First Child
	private String getDateOfBirthFc() {
		return (FirstChildDob_et.getText().toString());
	}

	// DOB Second Child
	private String getDateOfBirthSc() {
		return (SecondChildDob_et.getText().toString());
	}

	// Get Com Date

	private String getDateOfCom() {
		return txtDoc.getText().toString();
	}

	private Long getAnnualBudget() {
		// Only a blank field is caught; any other non-numeric text makes Long.parseLong throw
		// NumberFormatException.
		if (prem_budget_et.getText().toString().trim().isEmpty()) {
			return 0l;
		}
		return Long.parseLong(prem_budget_et.getText().toString());
	}

	// Get Education Duration

	private int getEducationDuration() {
		return Integer.parseInt(SpouseDob_et.getText().toString());
	}

	/**
	 * The age from DateCalc is text; outside 18 to 50 a toast warns, but the spinner is still sent
	 * getPosition of that text, which returns -1 for an age not in the list.
	 */
	private void getProperAgeDob(String from) {

		// proposer age
		if (from.equalsIgnoreCase("proposer")) {

			// Plan 933 is passed for adults, matching the adult plan used in CalculatePlans.
			String agePDOB = dateCalc.getCurrentAge(933,
					getDateOfBirthProposer());

			// validate if age is <18 or >50 than show error message
			if (Integer.parseInt(agePDOB) < 18
					|| Integer.parseInt(agePDOB) > 50) {
				Toast.makeText(
						getApplicationContext(),
						"Please select age between " + String.valueOf(18)
								+ " to " + String.valueOf(50),
						Toast.LENGTH_SHORT).show();
			}

			spinnerProposerAge.setSelection(ageAdapterProp
					.getPosition(agePDOB));
		} else if (from.equalsIgnoreCase("spouse")) {
			// spouse age
			String ageDob = dateCalc.getCurrentAge(933, getDateOfBirthSpouse());

			// validate if age is <18 or >50 than show error message
			if (Integer.parseInt(ageDob) < 18
					|| Integer.parseInt(ageDob) > 50) {
				Toast.makeText(
						getApplicationContext(),
						"Please select age between " + String.valueOf(18)
								+ " to " + String.valueOf(50),
						Toast.LENGTH_SHORT).show();
			}

			SpouseAgeSpinner.setSelection(ageAdapterSpouse.getPosition(ageDob));
		}
	}

	/**
	 * Children are checked against 0 to 12 and use plan 932 for the age calculation; as with
	 * adults, the toast only warns.
	 */
	private void getProperAgeDobChild(String from) {

		// first child age
		if (from.equalsIgnoreCase("fc")) {

			String agePDOB = dateCalc.getCurrentAge(932, getDateOfBirthFc());

			// validate if age is <0 or >12 than show error message
			if (Integer.parseInt(agePDOB) < 0
					|| Integer.parseInt(agePDOB) > 12) {
				Toast.makeText(
						getApplicationContext(),
						"Please select age between " + String.valueOf(0)
								+ " to " + String.valueOf(12),
						Toast.LENGTH_SHORT).show();
			}

			FirstChildAgeSpinner.setSelection(ageAdapterFC
					.getPosition(agePDOB));
		} else if (from.equalsIgnoreCase("sc")) {
			// second child age
			String ageDob = dateCalc.getCurrentAge(932, getDateOfBirthSc());

			// validate if age is <0 or >12 than show error message
			if (Integer.parseInt(ageDob) < 0
					|| Integer.parseInt(ageDob) > 12) {
				Toast.makeText(
						getApplicationContext(),
						"Please select age between " + String.valueOf(0)
								+ " to " + String.valueOf(12),
						Toast.LENGTH_SHORT).show();
			}

			SecondChildAgeSpinner.setSelection(ageAdapterSC.getPosition(ageDob));
		}
	}

	// Get Current date
	public String getCurrentDate() {

		// Also overwrites the shared year, month and day fields with today's values.
		final Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);

		String _year = String.valueOf(year);
		String _month = String.valueOf(month + 1);
		String _day = String.valueOf(day);
		_month = (month < 9) ? "0" + _month : _month;
		_day = (day < 10) ? "0" + _day : _day;
		return (_day + "/" + _month + "/" + _year.substring(2, 4));
	}

	/**
	 * Recomputes the bonus rate from defVal_14, which is null until CalculatePlans has built it.
	 */
	private void setBonusValue() {
		defVal_14.resetBonus();
		setBonus(defVal_14.getBonus());
	}

	// Calculate FAB

	private void setFABValue() {
		defVal_14.resetFab();
		setFab(defVal_14.getFab());
	}

	public int getPlan() {
		return plan;
	}

	public void setPlan(int plan) {
		this.plan = plan;
	}

	public int getTerm() {
		return term;
	}

	public void setTerm(int term) {
		this.term = term;
	}

	public int getPpt() {
		return ppt;
	}

	public void setPpt(int ppt) {
		this.ppt = ppt;
	}

	public long getSumAssured() {
		return sumAssured;
	}

	public void setSumAssured(long sumAssured) {
		this.sumAssured = sumAssured;
	}

	public int getFab() {
		return fabrate;
	}

	public void setFab(int fabRate) {
		this.fabrate = fabRate;
	}

	public int getBonus() {
		return bonusrate;
	}

	public void setBonus(int bonusrate) {
		this.bonusrate = bonusrate;
	}

	// Implement Spinner Listener

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		// Any of the four age spinners refreshes the term field, both on a direct pick and when a
		// date picker moves a spinner through setSelection.
		if ((parent.getId() == FirstChildAgeSpinner.getId())
				|| (parent.getId() == SpouseAgeSpinner.getId())
				|| (parent.getId() == SecondChildAgeSpinner.getId())
				|| (parent.getId() == spinnerProposerAge.getId())) {

			calculateTerm();
		}

	}

	private void calculateTerm() {

		// Uses the younger adult and the younger child: adults aged 35 and 32 with children aged 9
		// and 4 query plan 933 at 32 and plan 932 at 4.
		int ageProposer = getProposerAge();
		int ageSpouse = getSpouseAge();

		int ageFirstChild = getFisrtChildAge();
		int ageSecondChild = getSecondChildAge();
		// fetch the term from the database using the youngest adult and child ages
		String planTermRider = null;
		String planPara = "933";
		String riderPara = "932";
		try {
			// A failing lookup is printed and leaves planTerm as it was; a null result also leaves
			// it unchanged.
			myAdapter = DBAdapter.getAdapter(getApplicationContext(), dbPath);
			planTermRider = myAdapter.getTermValueHappyFamily(planPara, String
					.valueOf(Math.min(ageSpouse, ageProposer)), riderPara,
					String.valueOf(Math.min(ageSecondChild, ageFirstChild)));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// set the value of term
		if (planTermRider != null) {
			planTerm.setText(planTermRider);
		}
	}

	private int getPlanterm() {
		// Throws NumberFormatException when the term field is empty or non-numeric, for example
		// before any term has been looked up.
		return Integer.parseInt(planTerm.getText().toString());
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	// MODE is hard coded to Yearly
	public String getMode() {
		return "Yearly";
	}

	/**
	 * Fixed tax value handed to BIMData.setTax in initBundle.
	 */
	public int getTax() {
		return 10;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	// Runs the plan calculation in the background
	private class WSCalculate extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			// Shows a non-cancelable progress ring and stops sensor-driven rotation while the
			// calculation runs.
			super.onPreExecute();
			myPd_ring = ProgressDialog.show(HappyFamily.this, "Please wait",
					"Calculation is in process...", true);
			myPd_ring.setCancelable(false);
			myPd_ring.setInverseBackgroundForced(true);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs all four member calculations in doInBackground; results land in bimDataList and
			// blissvalue.
			CalculatePlans();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			myPd_ring.dismiss();
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
			// Returns to the caller only when the list holds more than one record; the success
			// toast shows either way.
			if (bimDataList.size() > 1) {
				goBack();
			}
			Toast.makeText(getApplicationContext(), "Plan Added Successfully",
					Toast.LENGTH_SHORT).show();
		}
	}

}
