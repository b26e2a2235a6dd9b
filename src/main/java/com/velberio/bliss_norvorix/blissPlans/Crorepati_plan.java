/*
 * Builds an illustration for two plan numbers from a name, a birth date (which sets an age spinner
 * limited to 18–55) and a commencement date. Pressing button1 starts WSCalculate. Its background
 * step runs CalculatePlans, which for plan 823 and then plan 814 picks a sum assured by age band,
 * builds a PlanModel, ValuesPlan_14, PlanValidator and PremiumCalculator in that order, and copies
 * the results into a new BIMData. That BIMData is appended to bimDataList and passed on to
 * BlissValue. The fields plan, term, ppt, sumAssured, bonus and fab are overwritten for each plan
 * and read back by initBundle, so they must be set before initBundle runs. Once the list holds
 * more than one entry, goBack returns the last BIMData and finishes.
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

import fenbetec.PlanModel;
import fenbetec.PlanValidator;
import fenbetec.PremiumCalculator;

import util.CustomMath;
import util.DateCalc;

public class Crorepati_plan extends Activity implements View.OnFocusChangeListener,
		View.OnClickListener {

	private Bundle bundle;
	/**
	 * Set by CalculatePlans for each of the two plans and read back through the getters in
	 * initBundle and when the model is filled.
	 */
	private int plan, term, ppt;
	/**
	 * Stays at Long.MIN_VALUE until CalculatePlans assigns the age-banded value.
	 */
	private long sumAssured = Long.MIN_VALUE;
	private double years = 1;
	/**
	 * Never changed here, so every BIMData gets a mode factor of 1.
	 */
	private int modeFactor = 1;

	private EditText txtName;
	private EditText txtDob, txtDoc;
	private ImageButton dateBtn_dob, dateBtn_doc;
	private Spinner spinnerPresentAge;
	private Button btnBack;
	private View focusedView;
	private ArrayAdapter<String> ageAdapter;
	/**
	 * Written by getCurrentDate and by both date listeners. The listeners read month and day from
	 * these fields to decide on zero padding.
	 */
	private int year, month, day;
	private int spinnerPos;
	private static final int DATE_DIALOG_ID = 0;

	/**
	 * Filled from ValuesPlan_14 for each plan and cast to int when copied into BIMData.
	 */
	private double fabrate, bonusrate;

	private PlanModel planModel;
	private PremiumCalculator premiumCalculator;
	private PlanValidator validator;
	private static IdeaMixCalculator calculator;
	private DateCalc dateCalc;
	private BIMData bimData;
	private DefaultValues defVal_14;
	private ArrayList<BIMData> bimDataList;
	private BlissValue blissvalue;
	private TextView plan_tv;
	private String planName;
	
	/**
	 * These table names are passed to each PlanModel. Only the leading rate table argument differs
	 * between the two plans.
	 */
	String CIRTableName = "CRITICAL";
	String TRTableName = "TR";
	String PWBTableName = "CRITICAL_PWB";
	String riderDefTableName = "SLRIDERMAS";
	String planDefTableName = "PLANS";
	String sumRebateTableName = "REBATE";

	/**
	 * Tells the commencement-date picker apart from the birth-date picker, whose id is 0.
	 */
	private static final int DATE_DIALOG_ID_DOC = 1;
	private ProgressDialog myPd_ring;
	
	/** Current SQL DB Path (internal storage) */
	String dbPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crorepati_plan);
		
		// Points to the app's internal databases folder; passed to PlanModel and ValuesPlan_14.
		dbPath = "/data/data/" + getPackageName() + "/databases/";
		
		// Created once per activity. Nothing clears it, so entries pile up across runs, two per
		// run.
		bimDataList = new ArrayList<BIMData>();
		blissvalue = new BlissValue();
		dateCalc = new DateCalc();

		initFields();
		addListeners();

	}

	/**
	 * this method helps to initialize all the objects
	 * */
	private void initFields() {
		plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
		planName = "Crorpati Forever";
		plan_tv.setText(planName);

		txtName = (EditText) findViewById(R.id.name_etxt);
		txtDob = (EditText) findViewById(R.id.dob_eTxt);
		dateBtn_dob = (ImageButton) findViewById(R.id.datePic);
		txtDoc = (EditText) findViewById(R.id.doc_eTxt);
		dateBtn_doc = (ImageButton) findViewById(R.id.doc_datePic);

		// set current date into textview
		txtDoc.setText(getCurrentDate());

		// age dropdown
		spinnerPresentAge = (Spinner) findViewById(R.id.age_spinner);
		addItemsOnAgeSpinner(spinnerPresentAge);

		btnBack = (Button) findViewById(R.id.button1);
	}

	/**
	 * this method add values on age spinner with restriction 18-55
	 * 
	 * @param spinner
	 *            : age spinner
	 * */
	private void addItemsOnAgeSpinner(Spinner spinner) {
		List<String> list = new ArrayList<String>();
		// Ages 18 to 55 inclusive give 38 entries. The item text is the age itself, which getAge
		// and getPosition rely on.
		for (int i = 18; i <= 55; i++)
			list.add(String.valueOf(i));
		ageAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		ageAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(ageAdapter);
	}

	/**
	 * this method registers the listeners on buttons and textfields
	 * */
	private void addListeners() {
		txtDob.setOnFocusChangeListener(this);
		dateBtn_dob.setOnClickListener(this);
		txtDoc.setOnFocusChangeListener(this);
		dateBtn_doc.setOnClickListener(this);
		btnBack.setOnClickListener(this);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == dateBtn_dob.getId()) {
			showDialog(DATE_DIALOG_ID);
		} else if (v.getId() == dateBtn_doc.getId()) {
			showDialog(DATE_DIALOG_ID_DOC);
		} else if (v.getId() == btnBack.getId()) {
            // A new task is created on each press, because one AsyncTask instance can execute only
            // once.
            WSCalculate wsCalCulate = new WSCalculate();
            wsCalCulate.execute();
		}
	}

	/**
	 * this method fetch present age from age spinner
	 * */
	private int getAge() {
		// Reads the age from the text of the selected spinner item.
		return Integer.parseInt(spinnerPresentAge.getSelectedItem().toString());
	}

	private void CalculatePlans() {

		/* Define Default Values for the Plan */
		int age = getAge();
		// Both ternaries give the smaller of currentTerm and 35. For example, age 30 gives 40, so
		// term and ppt are 35; age 50 gives 20, so both are 20.
		int currentTerm = 70 - age;
		setTerm(currentTerm < 35 ? currentTerm : 35);
		setPpt(currentTerm >= 35 ? 35 : currentTerm);

		// Two passes, plan 823 and then plan 814. Each pass builds fresh model objects and appends
		// one BIMData.
		for (int i = 0; i < 2; i++) {
			if (i == 0) {
				setPlan(823);

				// The two plans' bands always add up to 10,000,000. For example, age 45 falls in
				// the "<= 46" band, giving 6,000,000 here and 4,000,000 for plan 814.
				if (age <= 38)
					setSumAssured(7500000);
				else if (age <= 40)
					setSumAssured(7000000);
				else if (age <= 43)
					setSumAssured(6500000);
				else if (age <= 46)
					setSumAssured(6000000);
				else if (age <= 48)
					setSumAssured(5400000);
				else if (age <= 50)
					setSumAssured(5000000);
				else if (age <= 52)
					setSumAssured(4500000);
				else
					setSumAssured(4000000);

				// initialize plan models
				planModel = new PlanModel("RATES_TERM", CIRTableName,
						TRTableName, PWBTableName,  riderDefTableName,
						planDefTableName, sumRebateTableName,
						dbPath, getPlan());

				// Each object takes the previous one, so they must be built in the order model,
				// values, validator, calculator.
				defVal_14 = new ValuesPlan_14(getApplicationContext(), dbPath,
						planModel);

				validator = new PlanValidator(getApplicationContext(), planModel,
						defVal_14);

				premiumCalculator = new PremiumCalculator(
						getApplicationContext(), defVal_14, planModel, validator);

				// set planmodel with values
				planModel.setPlanNo(String.valueOf(getPlan()));
				planModel.setAge(getAge());
				planModel.setMode(getMode());
				planModel.setTerm(getTerm());
				planModel.setPpt(getPpt());
				planModel.setSumAssured(getSumAssured());
				// The FAB column is chosen by the same sum assured.
				planModel.setFABColumn(getSumAssured());

				// receive bonus fab from defVal class and set in struct
				defVal_14.resetFab();
				defVal_14.resetBonus();
				setBonus(defVal_14.getBonus());
				setFab(defVal_14.getFab());
				// Plan 823 carries no DAB sum, while plan 814 gets a capped one below.
				planModel.setSumDAB(0);

				// fill bimData with values
				bimData = new BIMData();

				// reset premium values before every premium calculation
				premiumCalculator.resetPremiumCalc();
				initBundle(bimData);

				bimDataList.add(bimData);
				// The whole list is handed over each time, so BlissValue sees both entries after
				// the second pass.
				blissvalue.setBimvalue(bimDataList);

			} else if (i == 1) {

				setPlan(814);

				if (age <= 38)
					setSumAssured(2500000);
				else if (age <= 40)
					setSumAssured(3000000);
				else if (age <= 43)
					setSumAssured(3500000);
				else if (age <= 46)
					setSumAssured(4000000);
				else if (age <= 48)
					setSumAssured(4600000);
				else if (age <= 50)
					setSumAssured(5000000);
				else if (age <= 52)
					setSumAssured(5500000);
				else
					setSumAssured(6000000);

				// initialize plan models
				planModel = new PlanModel("RATES_ENDW", CIRTableName,
						TRTableName, PWBTableName, riderDefTableName,
						planDefTableName, sumRebateTableName, dbPath,
						getPlan());

				defVal_14 = new ValuesPlan_14(getApplicationContext(), dbPath,
						planModel);

				validator = new PlanValidator(getApplicationContext(), planModel,
						defVal_14);

				premiumCalculator = new PremiumCalculator(
						getApplicationContext(), defVal_14, planModel, validator);

				// set planmodel with values
				planModel.setPlanNo(String.valueOf(getPlan()));
				planModel.setAge(getAge());
				planModel.setMode(getMode());
				planModel.setTerm(getTerm());
				planModel.setPpt(getPpt());
				planModel.setSumAssured(getSumAssured());
				planModel.setFABColumn(getSumAssured());

				// receive bonus fab from defVal class and set in struct
				defVal_14.resetFab();
				defVal_14.resetBonus();
				setBonus(defVal_14.getBonus());
				setFab(defVal_14.getFab());

				// DAB sum assured is capped at 5000000
				double dabSAL = getSumAssured() > 5000000 ? 5000000
						: getSumAssured();
				planModel.setSumDAB((long) dabSAL);

				// fill bimData with values
				bimData = new BIMData();

				// reset premium values before every premium calculation
				premiumCalculator.resetPremiumCalc();
				initBundle(bimData);

				bimDataList.add(bimData);
				blissvalue.setBimvalue(bimDataList);

			}
		}
	}

	
	/**
	 * this method returns the last calculated {@link BIMData} to the calling
	 * activity and finishes
	 * */
	private void goBack() {
		// bimData was last assigned in the plan 814 pass, so that entry is the one returned. It
		// goes in under "bim", inside a bundle under "bundle", with RESULT_CANCELED.
		Intent i = new Intent();
		Bundle b = new Bundle();
		b.putSerializable("bim", bimData);
		i.putExtra("bundle", b);
		setResult(RESULT_CANCELED, i);
		finish();
	}

	private void initBundle(BIMData bimData) {
		// The model's CIR and TR sums are zeroed before the values below are copied.
		planModel.setSumCIR(0);
		planModel.setSumTR(0);

		bimData.setName(getName());
		bimData.setStrDate(getDateOfCom());
		bimData.setAge(getAge());
		bimData.setPlanName(planName);
		bimData.setPlan(getPlan());
		bimData.setTerm(getTerm());
		bimData.setPpt(getPpt());
		bimData.setMode(getMode());
		// Casting the long to int is safe for these bands, whose largest value is 7,500,000.
		bimData.setSumAssured((int) getSumAssured());
		bimData.setBasicPremium(premiumCalculator.getBasicPremium());
		// The rider premium and the RWB premium are added, then rounded to the nearest whole
		// number.
		bimData.setRiderPremium((int) Math.round(premiumCalculator
				.getRiderPremium() + premiumCalculator.getPremiumRWB()));
		bimData.setTotalPremium(premiumCalculator.getTotalPremium());
		// The second premium and the sub-year premium are both taken from getSubYearPremium.
		bimData.setSecondPremium(premiumCalculator.getSubYearPremium());
		bimData.setSubYearPremium(premiumCalculator.getSubYearPremium());
		bimData.setAdvPreContinuation(planModel.isAdvPreContinuation());
		bimData.setAdvPreYr(planModel.getAdvPreYear());
		bimData.setAdvPreCount(planModel.getAdvPreCount());
		bimData.setStlmntYr(1);

		bimData.setBonus((int) getBonus());
		bimData.setFab((int) getFab());

		bimData.setSumDAB((int) planModel.getSumDAB());
		bimData.setSumTR((int) planModel.getSumTR());
		// setTax is called on the class, not on this instance, with the fixed value 10 from
		// getTax.
		BIMData.setTax(getTax());

		bimData.setModeFactor(modeFactor);

		// Each rider premium is rounded to 0 decimals by CustomMath, then cast to int.
		bimData.setDabPremium((int) CustomMath.round(premiumCalculator
				.getPremiumDAB(), 0));

		bimData.setCirPremium((int) CustomMath.round(premiumCalculator
				.getPremiumCIR(), 0));

		bimData.setTrPremium((int) CustomMath.round(premiumCalculator
				.getPremiumTermRider(), 0));

	}

	/**
	 * this method returns name of the user
	 * */
	private String getName() {
		String name = "";

		if (txtName.getText() != null) {
			name = txtName.getText().toString();
		}

		return name;
	}

	/**
	 * this method creates the date picker for date of birth or date of
	 * commencement
	 * @param id - id for datepicker
	 * */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Both pickers open at today's date. An id other than the two constants returns null.
		switch (id) {
		case DATE_DIALOG_ID:
			final Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);

			return new DatePickerDialog(this, datePickerListener, year, month,
					day);
		case DATE_DIALOG_ID_DOC:
			final Calendar c = Calendar.getInstance();
			int year1 = c.get(Calendar.YEAR);
			int month1 = c.get(Calendar.MONTH);
			int day1 = c.get(Calendar.DAY_OF_MONTH);

			return new DatePickerDialog(this, datePickerListener_doc, year1,
					month1, day1);
		}
		return null;
	}

	/**
	 * this is listener for date picker date of birth
	 * */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;

			String selctedYear = String.valueOf(selectedYear);
			String selctedMonth = String.valueOf(selectedMonth + 1);
			String selctedDay = String.valueOf(selectedDay);

			// Month is zero-based, so a value below 9 means months 1–9 get padded. For example, 8
			// gives "09" and 9 gives "10"; day 5 gives "05", producing text like "05/09/1990".
			selctedMonth = (month < 9) ? ("0" + selctedMonth) : selctedMonth;
			selctedDay = day < 10 ? ("0" + selctedDay) : selctedDay;
			// set selected date into textview
			txtDob.setText(selctedDay + "/" + selctedMonth + "/" + selctedYear);
			// Runs after the text is set, because the age is computed from the field's text.
			getProperAgeDob();
		}
	};

	/**
	 * this method calculate age from date of birth and select spinner item
	 * against that age
	 * */
	private void getProperAgeDob() {
		// calculate age as per date of birth and present age and select value
		// from spinner
		String age = dateCalc.getCurrentAge(814, getDateOfBirth());
		if (Integer.parseInt(age) < 18 || Integer.parseInt(age) > 55) {
			Toast.makeText(
					getApplicationContext(),
					"Please select age between " + String.valueOf(18) + " to "
							+ String.valueOf(55), Toast.LENGTH_SHORT).show();
		}
		// An age outside 18–55 is not in the adapter, so getPosition returns -1 and the toast
		// above is the only notice.
		spinnerPos = ageAdapter.getPosition(age);
		spinnerPresentAge.setSelection(spinnerPos);
	}

	/**
	 * this method gives the date of birth of user
	 * */
	private String getDateOfBirth() {
		return txtDob.getText().toString();
	}

	/**
	 * this method returns the current date as dd/MM/yyyy
	 * */
	public String getCurrentDate() {
		int selectedYear;
		String selctedMonth, selctedDay;
		selectedYear = year = (Calendar.getInstance()).get(Calendar.YEAR);
		month = (Calendar.getInstance()).get(Calendar.MONTH);
		day = (Calendar.getInstance()).get(Calendar.DAY_OF_MONTH);
		selctedMonth = String.valueOf(month + 1);
		selctedMonth = (month < 9) ? ("0" + selctedMonth) : selctedMonth;
		selctedDay = String.valueOf(day);
		selctedDay = day < 10 ? ("0" + selctedDay) : selctedDay;
		return (selctedDay + "/" + selctedMonth + "/" + selectedYear);
	}

	/**
	 * Formats the commencement date with the same padding as the birth date, but does not
	 * recompute the age.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener_doc = new DatePickerDialog.OnDateSetListener() {

		// when dialog box is closed, below method will be called.
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;

			String selctedYear = String.valueOf(selectedYear);
			String selctedMonth = String.valueOf(selectedMonth + 1);
			String selctedDay = String.valueOf(selectedDay);

			selctedMonth = (month < 9) ? ("0" + selctedMonth) : selctedMonth;
			selctedDay = day < 10 ? ("0" + selctedDay) : selctedDay;
			// set selected date into textview
			txtDoc.setText(selctedDay + "/" + selctedMonth + "/" + selctedYear);
		}

	};

	/**
	 * this method gives the date of commencement of user
	 * */
	private String getDateOfCom() {
		return txtDoc.getText().toString();
	}

	/**
	 * @return the plan
	 */
	public int getPlan() {
		return plan;
	}

	/**
	 * @param plan
	 *            the plan to set
	 */
	public void setPlan(int plan) {
		this.plan = plan;
	}

	/**
	 * @return the term
	 */
	public int getTerm() {
		return term;
	}

	/**
	 * @param term
	 *            the term to set
	 */
	public void setTerm(int term) {
		this.term = term;
	}

	/**
	 * @return the ppt
	 */
	public int getPpt() {
		return ppt;
	}

	/**
	 * @param ppt
	 *            the ppt to set
	 */
	public void setPpt(int ppt) {
		this.ppt = ppt;
	}

	/**
	 * @return the sumAssured
	 */
	public long getSumAssured() {
		return sumAssured;
	}

	/**
	 * @param sumAssured
	 *            the sumAssured to set
	 */
	public void setSumAssured(long sumAssured) {
		this.sumAssured = sumAssured;
	}

	/**
	 * @return the fabrate
	 */
	public double getFab() {
		return fabrate;
	}

	/**
	 * @param fabrate
	 *            the fabrate to set
	 */
	public void setFab(double fabrate) {
		this.fabrate = fabrate;
	}

	/**
	 * @return the bonusrate
	 */
	public double getBonus() {
		return bonusrate;
	}

	/**
	 * @param bonusrate
	 *            the bonusrate to set
	 */
	public void setBonus(double bonusrate) {
		this.bonusrate = bonusrate;
	}

	/**
	 * @return the tax
	 */
	public int getTax() {
		return 10;
	}

	/**
	 * @return the payment mode
	 */
	public String getMode() {
		return "Yearly";

	}
	
	/**
	 * onPreExecute runs on the UI thread and shows a non-cancelable progress dialog while locking
	 * orientation to NOSENSOR. doInBackground runs CalculatePlans off the UI thread, and
	 * onPostExecute dismisses the dialog on the UI thread.
	 */
	private class WSCalculate extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myPd_ring = ProgressDialog.show(Crorepati_plan.this, "Please wait",
					"Calculation is in process...", true);
			myPd_ring.setCancelable(false);
			myPd_ring.setInverseBackgroundForced(true);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		}

		@Override
		protected Void doInBackground(Void... params) {
			CalculatePlans();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			myPd_ring.dismiss();
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

			// After a first run the list holds two entries, so the screen returns at once. The
			// toast below is shown either way.
			if (bimDataList.size() > 1) {
				goBack();
			}

			Toast.makeText(getApplicationContext(), "Plan Added Successfully",
					Toast.LENGTH_SHORT).show();
		}
	}

}
