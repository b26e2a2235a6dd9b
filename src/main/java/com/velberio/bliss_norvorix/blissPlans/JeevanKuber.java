/*
 * Android screen that takes a name, a date of birth, a commencement date and an age, then prices
 * one fixed endowment-style plan and returns the result to the caller. onCreate finds the views,
 * fills the age spinner and registers listeners. The two date pickers write dd/MM/yyyy text, and
 * the birth-date picker also moves the age spinner to match. The button starts WSCalculate, whose
 * background step runs CalculatePlans. That builds the plan model and calculator objects, copies
 * their figures into a BIMData and appends it to the shared list. When the task finishes, goBack
 * returns that BIMData and closes the screen.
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

public class JeevanKuber extends Activity implements
		android.view.View.OnFocusChangeListener, android.view.View.OnClickListener {

	private View focusedView;
	private TextView plan_tv;
	private EditText txtName, txtDob, txtDoc;
	private ImageButton dateBtn_dob, dateBtn_doc;
	private Button btnBack;
	private Spinner spinnerPresentAge;
	/**
	 * Both IDs go to showDialog from onClick and are matched again in onCreateDialog to choose
	 * which picker listener to attach.
	 */
	private static final int DATE_DIALOG_ID = 0;
	private static final int DATE_DIALOG_ID_DOC = 1;
	/**
	 * The two picker listeners and getCurrentDate all overwrite year, month and day, so these hold
	 * whichever date was set last and are used only for formatting.
	 */
	private int year;
	private int month;
	private int day;
	/**
	 * Created in onPreExecute and dismissed in onPostExecute of WSCalculate.
	 */
	private ProgressDialog myPd_ring = null;
	private Bundle bundle;
	/**
	 * Spinner index found by ageAdapter.getPosition, which is -1 when the computed age is not
	 * among the listed strings.
	 */
	private int spinnerPos;
	private ArrayAdapter<String> ageAdapter;

	private BIMData bimData;
	/**
	 * Gains one entry per calculation and is never cleared, so each tap appends another result
	 * before the list is handed to BlissValue.
	 */
	private ArrayList<BIMData> bimDataList;
	private BlissValue blissvalue;

	private DateCalc dateCalc;

	private static IdeaMixCalculator calculator;

	/* Data Members */
	private int plan;
	private int term;
	private int ppt;
	/**
	 * Stays at Long.MIN_VALUE until CalculatePlans sets the fixed sum assured.
	 */
	private long sumAssured = Long.MIN_VALUE;
	private double fabrate;
	private double bonusrate;

	private double years = 1;
	/**
	 * Copied unchanged into every BIMData by initBundle.
	 */
	private int modeFactor = 1;

	/* Calculator objects */
	private PremiumCalculator premiumCalculator;
	private PlanModel planModel;
	private DefaultValues defVal_14;
	private PlanValidator validator;

	/* Database related objects */
	String dbPath;
	/**
	 * These table names, with dbPath, are passed to the PlanModel constructor in CalculatePlans.
	 */
	String CIRTableName = "CIR_NEW";
	String TRTableName = "TR836";
	String PWBTableName = "CRITICAL_PWB";
	String riderDefTableName = "SLRIDERMAS";
	String planDefTableName = "PLANS";
	String sumRebateTableName = "REBATE";

	private String planName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crorepati_plan);

		// The app's private database folder, which PlanModel and ValuesPlan_14 both receive.
		dbPath = "/data/data/" + this.getPackageName() + "/databases/";
		bimDataList = new ArrayList<BIMData>();

		blissvalue = new BlissValue();

		dateCalc = new DateCalc();
		// initFields must run first because addListeners attaches to the views it looks up.
		initFields();
		addListeners();
	}

	private void initFields() {
		plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
		planName = "Jeevan Kuber";
		plan_tv.setText(planName);

		txtName = (EditText) findViewById(R.id.name_etxt);
		txtDob = (EditText) findViewById(R.id.dob_eTxt);
		dateBtn_dob = (ImageButton) findViewById(R.id.datePic);
		txtDoc = (EditText) findViewById(R.id.doc_eTxt);
		dateBtn_doc = (ImageButton) findViewById(R.id.doc_datePic);

		// The commencement date defaults to today in the same dd/MM/yyyy form the picker writes.
		txtDoc.setText(getCurrentDate());

		spinnerPresentAge = (Spinner) findViewById(R.id.age_spinner);
		addItemsOnAgeSpinner(spinnerPresentAge);
		btnBack = (Button) findViewById(R.id.button1);
	}

	private void addItemsOnAgeSpinner(Spinner spinner) {

		List<String> list = new ArrayList<String>();
		// Ages 8 to 59 inclusive give 52 entries, so the index is age minus 8; for example, age 30
		// sits at position 22.
		for (int i = 8; i <= 59; i++) {
			list.add(String.valueOf(i));
		}
		ageAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		ageAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(ageAdapter);
	}

	private void addListeners() {
		txtDob.setOnFocusChangeListener(this);
		dateBtn_dob.setOnClickListener(this);
		txtDoc.setOnFocusChangeListener(this);
		dateBtn_doc.setOnClickListener(this);
		btnBack.setOnClickListener(this);

	}

	/** for date */

	public void onClick(View view) {
		// Routes by view ID, so the button held in btnBack starts the calculation instead of
		// simply leaving.
		if (view.getId() == dateBtn_dob.getId()) {
			showDialog(DATE_DIALOG_ID);
		} else if (view.getId() == dateBtn_doc.getId()) {
			showDialog(DATE_DIALOG_ID_DOC);
		} else if (view.getId() == btnBack.getId()) {
			new WSCalculate().execute();
		}
	}

	private int getAge() {
		// Items are the numeric strings added in addItemsOnAgeSpinner, so parsing succeeds for any
		// selection.
		return Integer.parseInt(spinnerPresentAge.getSelectedItem().toString());
	}

	/**
	 * Uses fixed values: plan 936, term 25, premium-paying term 16 and sum assured 8,350,000.
	 * PlanModel must be built first because ValuesPlan_14, PlanValidator and PremiumCalculator all
	 * take it.
	 */
	private void CalculatePlans() {
		setPlan(936);
		setTerm(25);
		setPpt(16);
		double sumAssured = 8350000;
		setSumAssured((long) sumAssured);

		/* Creating a database object to be passed further */
		planModel = new PlanModel("RATES_ENDW", CIRTableName, TRTableName,
				PWBTableName, riderDefTableName, planDefTableName,
				sumRebateTableName, dbPath, getPlan());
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
		planModel.setSumAssured(getSumAssured());
		planModel.setFABColumn(getSumAssured());
		planModel.setTakenDABRider("ADDB");
		// Bonus and FAB are reset only after the model has been filled, so the values read next
		// reflect this plan, age and sum.
		defVal_14.resetFab();
		defVal_14.resetBonus();
		setBonus(defVal_14.getBonus());
		setFab(defVal_14.getFab());
		// The accident-benefit sum is capped at 10,000,000; 8,350,000 passes through unchanged,
		// while 12,000,000 would become 10,000,000.
		double sumDAB = 0;
		if (getSumAssured() > 10000000)
			sumDAB = 10000000;
		else
			sumDAB = getSumAssured();
		planModel.setSumDAB((long) sumDAB);

		bimData = new BIMData();
		// Premiums are recalculated here, before initBundle reads them.
		premiumCalculator.resetPremiumCalc();

		initBundle(bimData);
		bimDataList.add(bimData);
		blissvalue.setBimvalue(bimDataList);

	}

	/**
	 * Returns the BIMData serialized under "bim" inside a Bundle stored as extra "bundle", with
	 * result code RESULT_CANCELED, and then closes the activity.
	 */
	private void goBack() {
		Intent i = new Intent();
		Bundle b = new Bundle();
		b.putSerializable("bim", bimData);
		i.putExtra("bundle", b);
		setResult(RESULT_CANCELED, i);
		finish();
	}

	private void initBundle(BIMData bimData) {

		// CIR and term-rider sums are zeroed before copying, so the sumTR stored below is always
		// 0.
		planModel.setSumCIR(0);
		planModel.setSumTR(0);

		// Updating Basic Plan values in DataList
		bimData.setName(getName());
		bimData.setStrDate(getDateOfCom());
		bimData.setAge(getAge());
		bimData.setPlanName(planName);
		bimData.setPlan(getPlan());
		bimData.setTerm(getTerm());
		bimData.setPpt(getPpt());
		bimData.setMode(getMode());
		// Narrowed to int; the fixed 8,350,000 fits within int range.
		bimData.setSumAssured((int) getSumAssured());
		bimData.setDAB_TYPE(planModel.getTakenDABRider());
		bimData.setBasicPremium(premiumCalculator
				.getBasicPremium());
		// Rider and RWB premiums are added together, then rounded to the nearest whole number.
		bimData.setRiderPremium((int) Math.round(premiumCalculator
				.getRiderPremium() + premiumCalculator.getPremiumRWB()));
		bimData.setTotalPremium(premiumCalculator.getTotalPremium());

		// Second-year and subsequent-year premiums both take getSubYearPremium.
		bimData.setSecondPremium(premiumCalculator
				.getSubYearPremium());
		bimData.setSubYearPremium(premiumCalculator
				.getSubYearPremium());
		bimData.setStlmntYr(1);
		bimData.setBonus((int) getBonus());
		bimData.setFab((int) getFab());
		bimData.setSumDAB((int) planModel.getSumDAB());
		bimData.setSumTR((int) planModel.getSumTR());
		// A static setter, so the tax of 10 applies to the class as a whole, not to this one
		// object.
		BIMData.setTax(getTax());
		bimData.setModeFactor(modeFactor);
		// Rounded to 0 decimal places before the int cast.
		bimData.setDabPremium((int) CustomMath.round(
				premiumCalculator.getPremiumDAB(), 0));
		bimData.setCirPremium((int) CustomMath.round(
				premiumCalculator.getPremiumCIR(), 0));
		bimData.setTrPremium((int) CustomMath.round(
				premiumCalculator.getPremiumTermRider(), 0));
	}

	/**
	 * Falls back to an empty string when the field's text is null.
	 */
	private String getName() {
		String name = "";
		if (txtName.getText() != null) {
			name = txtName.getText().toString();
		}
		return name;
	}

	// the listener for the DatePickerDialog
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		// DatePicker months are 0-based; for example, year 1990, month 2, day 5 becomes
		// "05/03/1990". The month < 9 test pads exactly the months whose +1 value is a single
		// digit.
		public void onDateSet(DatePicker view, int selectYear, int selectMonth,
				int selectDay) {

			year = selectYear;
			month = selectMonth;
			day = selectDay;

			String y = String.valueOf(year);
			String m = String.valueOf((month + 1));
			String d = String.valueOf(day);
			if (month < 9) {
				m = "0" + m;
			}
			if (day < 10) {
				d = "0" + d;

			}
			txtDob.setText(new StringBuilder()
					// Month is 0 based, just add 1
					.append(d).append("/").append(m).append("/").append(y));

			// The age is recomputed from the new text, so the spinner follows the chosen birth
			// date.
			getProperAgeDob();

		}
	};
	// the listener for the DatePickerDialog

	private DatePickerDialog.OnDateSetListener datePickerListener_doc = new DatePickerDialog.OnDateSetListener() {

		// Same formatting as the birth-date listener but for the commencement field, with no age
		// update.
		public void onDateSet(DatePicker view, int selectYear, int selectMonth,
				int selectDay) {

			year = selectYear;
			month = selectMonth;
			day = selectDay;

			String y = String.valueOf(year);
			String m = String.valueOf((month + 1));
			String d = String.valueOf(day);
			if (month < 9) {
				m = "0" + m;
			}
			if (day < 10) {
				d = "0" + d;

			}
			txtDoc.setText(new StringBuilder()
					// Month is 0 based, just add 1
					.append(d).append("/").append(m).append("/").append(y));

		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		// Both pickers open on today's date. A managed dialog is created once per ID and then
		// reused by showDialog.
		switch (id) {
		case DATE_DIALOG_ID:
			// set date picker as current date
			final Calendar c = Calendar.getInstance();
			int year1 = c.get(Calendar.YEAR);
			int month1 = c.get(Calendar.MONTH);
			int day1 = c.get(Calendar.DAY_OF_MONTH);
			return new DatePickerDialog(this, datePickerListener, year1,
					month1, day1);
		case DATE_DIALOG_ID_DOC:
			// set date picker as current date
			final Calendar cal = Calendar.getInstance();
			int yearDob = cal.get(Calendar.YEAR);
			int monthDob = cal.get(Calendar.MONTH);
			int dayDob = cal.get(Calendar.DAY_OF_MONTH);
			return new DatePickerDialog(this, datePickerListener_doc, yearDob,
					monthDob, dayDob);

		}
		// Any other ID has no dialog.
		return null;
	}

	private String getDateOfBirth() {
		return txtDob.getText().toString();
	}

	private String getDateOfCom() {
		return txtDoc.getText().toString();
	}

	/**
	 * Plan 936 is passed to DateCalc along with the birth-date text. An age outside 8 to 59 shows
	 * a toast but does not stop the spinner update that follows. Integer.parseInt throws if the
	 * returned age is not numeric.
	 */
	private void getProperAgeDob() {
		int Opt_var = 936;
		String age = dateCalc.getCurrentAge(Opt_var, getDateOfBirth());

		if (Integer.parseInt(age) < 8 || Integer.parseInt(age) > 59) {
			Toast.makeText(
					getApplicationContext(),
					"Please select age between "
							+ String.valueOf(8) + " to "
							+ String.valueOf(59), Toast.LENGTH_SHORT).show();
		}
		spinnerPos = ageAdapter.getPosition(age);
		spinnerPresentAge.setSelection(spinnerPos);
	}

	/**
	 * Besides returning today's date as dd/MM/yyyy, this overwrites the shared year, month and day
	 * fields.
	 */
	public String getCurrentDate() {
		final Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);

		String y = String.valueOf(year);
		String m = String.valueOf((month + 1));
		String d = String.valueOf(day);
		if (month < 9) {
			m = "0" + m;
		}
		if (day < 10) {
			d = "0" + d;

		}
		return (new StringBuilder()
		// Month is 0 based, just add 1
				.append(d).append("/").append(m).append("/").append(y))
				.toString();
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

	public double getFab() {
		return fabrate;
	}

	public void setFab(double fabrate) {
		this.fabrate = fabrate;
	}

	public double getBonus() {
		return bonusrate;
	}

	public void setBonus(double bonusrate) {
		this.bonusrate = bonusrate;
	}

	/**
	 * The mode is always "Yearly", and the tax is always 10.
	 */
	public String getMode() {
		return "Yearly";
	}

	public int getTax() {
		return 10;
	}

	/**
	 * Shows a non-cancelable progress ring and fixes the orientation while CalculatePlans runs off
	 * the main thread.
	 */
	private class WSCalculate extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			myPd_ring = ProgressDialog.show(JeevanKuber.this, "Please wait",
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
			// The list is non-empty once CalculatePlans has appended a result, so goBack runs and
			// finishes the activity; the toast is shown afterward using the application context.
			if (bimDataList.size() > 0) {
				goBack();
			}
			Toast.makeText(getApplicationContext(), "Plan Added Successfully",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

	}

}
