/*
 * Turns an annual premium budget into two policies of plan 914 and hands a result back to the
 * calling activity. The back button checks that the budget is positive and starts WSCalculate,
 * whose background step runs CalculatePlans. That method makes two passes, a 16-year and a 25-year
 * term, each taking a fixed share of the budget and stepping the sum assured in units of 5000
 * until the computed premium drops below that share. Each pass sets the plan, term and ppt fields
 * first, builds fresh model, defaults, validator and calculator objects from them, then copies the
 * outcome into a BIMData through initBundle. Both results collect in bimDataList, and goBack
 * returns the last one once the list holds more than one.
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

/**
 * Screen that gathers the applicant's details and acts as its own click and focus listener, so
 * every registered button routes to onClick.
 */
public class NewBimaShree extends Activity implements View.OnFocusChangeListener, View.OnClickListener {
	
	private TextView plan_tv;
	private EditText txtName, txtDob,txtDoc,prem_budget_et;
	private ImageButton dateBtn_dob,dateBtn_doc;
	private ProgressDialog myPd_ring;
	private Button btnBack;
	/**
	 * Gathers one BIMData per pass and is never cleared, so each further calculation appends two
	 * more entries.
	 */
	private ArrayList<BIMData> bimDataList;

	private ArrayAdapter<String> ageAdapter;
	private Spinner spinnerPresentAge;;
	/**
	 * Shared by both date listeners and getCurrentDate, each of which overwrites them with the
	 * last date set; month is zero-based as Calendar gives it.
	 */
	private int year;
	private int month;
	private int day;

	private PlanModel planModel;
	private DefaultValues defVal_14;
	private PremiumCalculator premiumCalculator;
	private PlanValidator validator;
	private BlissValue blissvalue;
	private int spinnerPos;
	private BIMData bimData;
	private String planName;
	String dbPath;
	private DateCalc dateCalc;
	private static IdeaMixCalculator calculator;
	
	/**
	 * Set at the start of each pass and read back through their getters when the model and BIMData
	 * are filled, so they must be set before those objects are built.
	 */
	private int plan;
	private int term;
	private int ppt;

	private long sumAssured = Long.MIN_VALUE;
	/**
	 * Filled from the defaults after each pass and copied, truncated to int, into BIMData by
	 * initBundle.
	 */
	private double fabrate;
	private double bonusrate;

	private double years = 1.0;
	/**
	 * Always 1 here, matching the yearly mode that getMode returns.
	 */
	private int modeFactor = 1;
	/**
	 * Ids passed to showDialog and matched in onCreateDialog to pick which date field the dialog
	 * fills.
	 */
	private static final int DATE_DIALOG_ID = 0;
	private static final int DATE_DIALOG_ID_DOC = 1;
	// here enter the table name!!
	String BPTableName = "RATES_ENDW";
	String CIRTableName = "CIR_NEW";
	String TRTableName = "NEWTR";
	String PWBTableName = "CRITICAL_PWB";
	String riderDefTableName = "SLRIDERMAS";
	String planDefTableName = "PLANS";
	String sumRebateTableName = "REBATE";

	private View focusedView;

	private Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_bima_shree);
		// Database folder handed to PlanModel and ValuesPlan_14 for the rate tables named above.
		dbPath = "/data/data/" + getPackageName() + "/databases/";
		bimDataList = new ArrayList<BIMData>();
		blissvalue = new BlissValue();
		dateCalc = new DateCalc();
		// Helpers are created before initFields, and the views must be found before addListeners
		// attaches to them.
		initFields();
		addListeners();

	}

	private void initFields() {

		plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
		planName = "New Bima Shree";
		plan_tv.setText(planName);
		txtName = (EditText) findViewById(R.id.name_etxt);
		txtDob = (EditText) findViewById(R.id.dob_eTxt);
		dateBtn_dob = (ImageButton) findViewById(R.id.datePic);
		txtDoc = (EditText) findViewById(R.id.doc_eTxt);;
		dateBtn_doc = (ImageButton) findViewById(R.id.doc_datePic);
		// Commencement date defaults to today in dd/MM/yyyy form.
		txtDoc.setText(getCurrentDate());
		prem_budget_et=(EditText)findViewById(R.id.annual_budget_etxt);
		spinnerPresentAge = (Spinner) findViewById(R.id.age_spinner);
		addItemsOnAgeSpinner(spinnerPresentAge);
		btnBack = (Button) findViewById(R.id.button1);
		}
	
	private void addItemsOnAgeSpinner(Spinner spinner) {

		List<String> age = new ArrayList<String>();
		// Ages 18 to 55 give 38 entries, so an age sits at position age minus 18; getProperAgeDob
		// looks the age's text up in this adapter.
		for (int i = 18; i <= 55; i++) {
			age.add(String.valueOf(i));
		}

		ageAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, age);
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

	@Override
	public void onClick(View v) {
		// Views are matched by id; the back button starts the calculation rather than leaving the
		// screen.
		if (v.getId() == dateBtn_dob.getId()) {
			showDialog(DATE_DIALOG_ID);
		} else if (v.getId() == dateBtn_doc.getId()) {
			showDialog(DATE_DIALOG_ID_DOC);
		} else if (v.getId() == btnBack.getId()) {
			// An empty budget field reads as 0 and shows the toast; text that is not a number
			// makes Double.parseDouble throw.
			if (getAnnualBudget() > 0) {
				new WSCalculate().execute();
			} else {
				Toast.makeText(getApplicationContext(),
						"Please Enter Valid Annual Premium!", Toast.LENGTH_SHORT)
						.show();

			}

		}

	}

	private int getAge() {
		// Reads the spinner's selected text, always a whole number from 18 to 55.
		return Integer.parseInt(spinnerPresentAge.getSelectedItem().toString());
	}

	private void CalculatePlans() {
		int age = getAge();
		double targetPremium = 0.0;
		// Pass 0 builds the 16-year policy and pass 1 the 25-year one; the two branches differ
		// only in budget share, term and settlement year.
		for (int i = 0; i < 2; i++) {
				if (i == 0) {
				setPlan(914);
				if (age > 42) {
					// The two passes split one annual budget. Ages above 42 get 24% here and 76%
					// in the second pass, younger ages 23% and 77%, so each pair adds up to the
					// whole budget.
					targetPremium = (getAnnualBudget() / 100) * 24;
					setTerm(16);
					setPpt(16);
				} else {
					// With a budget of 50,000 and age 40 this gives (50000/100)*23 = 11,500, and
					// the second pass 38,500.
					targetPremium = (getAnnualBudget() / 100) * 23;
					setTerm(16);
					setPpt(16);
				}
				// A fresh model, defaults, validator and calculator are built per pass so nothing
				// from the first policy carries into the second.
				planModel = new PlanModel(BPTableName, CIRTableName, TRTableName,
						PWBTableName, riderDefTableName, planDefTableName,
						sumRebateTableName, dbPath, getPlan());
				defVal_14 = new ValuesPlan_14(getApplicationContext(), dbPath,
						planModel);
				validator = new PlanValidator(getApplicationContext(),
						planModel, defVal_14);
				premiumCalculator = new PremiumCalculator(
						getApplicationContext(), defVal_14, planModel,
						validator);

				planModel.setPlanNo(String.valueOf(getPlan()));
				planModel.setAge(getAge());
				planModel.setMode(getMode());
				planModel.setTerm(getTerm());
				planModel.setPpt(getPpt());
				/**
				 * by default
				 */
				planModel.setTakenDABRider("ADDB");
				// calculating Sum assured using BP Factor

				double bpFactor = premiumCalculator.getBPFactor(
						String.valueOf(plan), String.valueOf(getAge()),
						String.valueOf(getTerm()), String.valueOf(getPpt()),
						getMode(), "");
				// The factor is priced per 1000 of sum assured, so dividing gives the first
				// estimate; a target of 11,500 with a factor of 50 gives 230,000.
				double sumAssured = (targetPremium * 1000 / bpFactor);

				// Rounded to the nearest 5000, then lowered by 5000 because the loop adds 5000
				// before its first trial, so the first sum tried is the rounded value.
				sumAssured = RoundMe5000(sumAssured) - 5000;

				double totalPremium;
				// Each trial raises the sum by 5000, lifts it to the plan's minimum if below, and
				// repeats while the rounded total with service tax is at least the target; the sum
				// in place when the loop ends is the one kept.
				do {
					sumAssured += 5000;

					// Once lifted to the minimum, later steps add 5000 to that minimum.
					if (sumAssured < defVal_14.getSumAssuredMin()) {
						sumAssured = defVal_14.getSumAssuredMin();
					}

					planModel.setSumAssured((long) sumAssured);

					/**
					 * first account for any sum rebate
					 */
					double sumRebate = 0.0;
					if (defVal_14.getSumRebate() > 0) {
						// The rebate is counted per 1000 of sum assured, the same unit as
						// bpFactor.
						sumRebate = (sumAssured / 1000)
								* defVal_14.getSumRebate();
					}

					double basicInPremium = ((sumAssured / 1000) * bpFactor);

					double basicPremium = basicInPremium
							- ((basicInPremium + (sumAssured / 1000)) - sumRebate);

					basicPremium = Math.round(basicPremium);
					// Tax is the first service-tax rate applied as a fraction of the rounded basic
					// premium.
					totalPremium = Math.round(basicPremium
							+ ((defVal_14.getServiceTax()[0]) * basicPremium));
				} while (totalPremium >= targetPremium);

				// Accident benefit and FAB column take the same sum as the policy.
				planModel.setSumAssured((long) sumAssured);
				planModel.setSumDAB((long) sumAssured);
				planModel.setFABColumn((long) sumAssured);
			    // Defaults are reset before reading so bonus and FAB reflect the sum just set on
			    // the model.
			    defVal_14.resetFab();
			    defVal_14.resetBonus();
			    setBonus(defVal_14.getBonus());
			    setFab(defVal_14.getFab());
				bimData = new BIMData();
				// The calculator is reset before initBundle reads its premiums.
				premiumCalculator.resetPremiumCalc();
				// 9 is stored as the settlement year for the 16-year policy; the 25-year pass
				// stores 1.
				initBundle(bimData, 9);
				bimDataList.add(bimData);
				// Hands the whole list, not just this entry, to the BlissValue holder on each
				// pass.
				blissvalue.setBimvalue(bimDataList);
			} else if (i == 1) {
				setPlan(914);
				if(age > 42){
					// The second pass takes the rest of the budget, 76 or 77 percent, for a
					// 25-year term.
					targetPremium = (getAnnualBudget() / 100) * 76;
					setTerm(25);
					setPpt(25);
				}else{
					targetPremium = (getAnnualBudget() / 100) * 77;
					setTerm(25);
					setPpt(25);
				}
				planModel = new PlanModel(BPTableName, CIRTableName, TRTableName,
						PWBTableName, riderDefTableName, planDefTableName,
						sumRebateTableName, dbPath, getPlan());
				defVal_14 = new ValuesPlan_14(getApplicationContext(), dbPath,
						planModel);
				validator = new PlanValidator(getApplicationContext(),
						planModel, defVal_14);
				premiumCalculator = new PremiumCalculator(
						getApplicationContext(), defVal_14, planModel,
						validator);

				planModel.setPlanNo(String.valueOf(getPlan()));
				planModel.setAge(getAge());
				planModel.setMode(getMode());
				planModel.setTerm(getTerm());
				planModel.setPpt(getPpt());
				/**
				 * by default
				 */
				planModel.setTakenDABRider("ADDB");
				// calculating Sum assured using BP Factor

				double bpFactor = premiumCalculator.getBPFactor(
						String.valueOf(plan), String.valueOf(getAge()),
						String.valueOf(getTerm()), String.valueOf(getPpt()),
						getMode(), "");
				double sumAssured = (targetPremium * 1000 / bpFactor);

				sumAssured = RoundMe5000(sumAssured) - 5000;

				double totalPremium;
				do {
					sumAssured += 5000;

					if (sumAssured < defVal_14.getSumAssuredMin()) {
						sumAssured = defVal_14.getSumAssuredMin();
					}

					planModel.setSumAssured((long) sumAssured);

					/**
					 * first account for any sum rebate
					 */
					double sumRebate = 0.0;
					if (defVal_14.getSumRebate() > 0) {
						sumRebate = (sumAssured / 1000)
								* defVal_14.getSumRebate();
					}

					double basicInPremium = ((sumAssured / 1000) * bpFactor);

					double basicPremium = basicInPremium
							- ((basicInPremium + (sumAssured / 1000)) - sumRebate);

					basicPremium = Math.round(basicPremium);
					totalPremium = Math.round(basicPremium
							+ ((defVal_14.getServiceTax()[0]) * basicPremium));
				} while (totalPremium >= targetPremium);

				planModel.setSumAssured((long) sumAssured);
				planModel.setSumDAB((long) sumAssured);
				planModel.setFABColumn((long) sumAssured);
          
				defVal_14.resetFab();
				defVal_14.resetBonus();
				setBonus(defVal_14.getBonus());
			    setFab(defVal_14.getFab());
				bimData = new BIMData();
				premiumCalculator.resetPremiumCalc();
				initBundle(bimData, 1);
				bimDataList.add(bimData);
				blissvalue.setBimvalue(bimDataList);
			}
		}
	}

	/**
	 * The returned bundle holds under "bim" only the BIMData built last, the 25-year pass, and the
	 * result code is RESULT_CANCELED.
	 */
	private void goBack() {
		Intent returnIntent = new Intent();
		Bundle dataBundle = new Bundle();
		dataBundle.putSerializable("bim", bimData);
		returnIntent.putExtra("bundle", dataBundle);
		setResult(RESULT_CANCELED, returnIntent);
		finish();
	}

	/**
	 * Copies inputs and calculator results into bimData; CIR and TR sums are zeroed on the model
	 * first, so those values are stored as 0.
	 */
	private void initBundle(BIMData bimData, int stlmntYr) {
		planModel.setSumCIR(0);
		planModel.setSumTR(0);
		bimData.setName(getName());
		bimData.setStrDate(getDateOfCom());
		bimData.setPlanName(planName);
		bimData.setAge(getAge());
		bimData.setPlan(getPlan());
		bimData.setTerm(getTerm());
		bimData.setPpt(getPpt());
		bimData.setMode(getMode());
		bimData.setSumAssured((int) planModel.getSumAssured());

		bimData.setBasicPremium(premiumCalculator.getBasicPremium());
		// Rider premium combines the rider and RWB amounts, rounded to a whole number.
		bimData.setRiderPremium((int) Math.round(premiumCalculator
				.getRiderPremium() + premiumCalculator.getPremiumRWB()));
		bimData.setTotalPremium(premiumCalculator.getTotalPremium());

		// Second-year and subsequent-year premiums both take the same calculator value.
		bimData.setSecondPremium(premiumCalculator.getSubYearPremium());

		bimData.setSubYearPremium(premiumCalculator.getSubYearPremium());

		bimData.setAdvPreContinuation(planModel.isAdvPreContinuation());
		bimData.setAdvPreYr(planModel.getAdvPreYear());
		bimData.setAdvPreCount(planModel.getAdvPreCount());
		bimData.setStlmntYr(stlmntYr);
		bimData.setBonus((int) getBonus());
		bimData.setFab((int) getFab());
		bimData.setSumDAB((int) planModel.getSumDAB());

		bimData.setSumTR((int) planModel.getSumTR());

		// Tax is set through the class rather than this instance.
		BIMData.setTax(getTax());
		bimData.setModeFactor(modeFactor);
		bimData.setDabPremium((int) CustomMath
				.round(premiumCalculator.getPremiumDAB(), 0));
		bimData.setCirPremium((int) CustomMath
				.round(premiumCalculator.getPremiumCIR(), 0));
		bimData.setTrPremium((int) CustomMath.round(
				premiumCalculator.getPremiumTermRider(), 0));

	}

	private String getName() {
		// Falls back to an empty name if the field returns null text.
		return (txtName.getText() != null) ? txtName.getText().toString() : "";
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Both dialogs open on today's date; any other id gets null.
		switch (id) {
		case DATE_DIALOG_ID:
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			return new DatePickerDialog(this, datePickerListener, year, month,
					day);
		case DATE_DIALOG_ID_DOC:
			final Calendar calender = Calendar.getInstance();
			int year_doc = calender.get(Calendar.YEAR);
			int month_doc = calender.get(Calendar.MONTH);
			int day_doc = calender.get(Calendar.DAY_OF_MONTH);
			return new DatePickerDialog(this, datePickerListener_doc, year_doc,
					month_doc, day_doc);

		}
		return null;
	}

	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;

			String strYear = String.valueOf(selectedYear);
			String strMonth = String.valueOf(selectedMonth + 1);
			String strDay = String.valueOf(selectedDay);

			// month is zero-based, so values below 9 are January to September; September arrives
			// as 8 and is written "09".
			if (month < 9) {
				strMonth = "0" + strMonth;
			}

			if (day < 10) {
				strDay = "0" + strDay;
			}
			txtDob.setText(strDay + "/" + strMonth + "/" + strYear);
			// The age derived from the birth date then drives the age spinner.
			getProperAgeDob();
		}
	};

	private DatePickerDialog.OnDateSetListener datePickerListener_doc = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;

			String strYear = String.valueOf(selectedYear);
			String strMonth = String.valueOf(selectedMonth + 1);
			String strDay = String.valueOf(selectedDay);

			if (month < 9) {
				strMonth = "0" + strMonth;
			}

			if (day < 10) {
				strDay = "0" + strDay;
			}
			// Unlike the birth date, a changed commencement date does not alter the age.
			txtDoc.setText(strDay + "/" + strMonth + "/" + strYear);

		}
	};
	
	/**
	 * Rounds to the nearest multiple of 5000, with a remainder of exactly 2500 rounding down:
	 * 12,400 gives 10,000 and 13,000 gives 15,000.
	 */
	public   Double RoundMe5000(double dbl){
	    if ((dbl % (double) 5000) <= (5000 / 2)) {
			return dbl -= (dbl % (double) 5000);
		} else {
			return dbl += (5000 - (dbl % (double) 5000));
		}
			
	}
	
	private String getDateOfBirth() {
		return txtDob.getText().toString();
	}

	private String getDateOfCom() {
		return txtDoc.getText().toString();
	}

	private double getAnnualBudget(){
		String et=prem_budget_et.getText().toString().trim();
		if(et.isEmpty()){
			return 0;
		}else{
			// Text that is not a number makes parseDouble throw NumberFormatException.
			return Double.parseDouble(et);
		}
		
	}
	
	private void getProperAgeDob() {
		String ageBasic_currentYear;
		// Age is worked out for plan 914 from the dd/MM/yyyy birth date.
		ageBasic_currentYear = dateCalc.getCurrentAge(914, getDateOfBirth());

		// An out-of-range age only raises a toast; the spinner is still set below.
		if (Integer.parseInt(ageBasic_currentYear) < 18
				|| Integer.parseInt(ageBasic_currentYear) > 55) {
			Toast.makeText(
					getApplicationContext(),
					"Please select age between "
							+ String.valueOf(18) + " to "
							+ String.valueOf(55), Toast.LENGTH_SHORT)
					.show();
		}

		// getPosition gives -1 when the age text is not in the 18 to 55 list.
		spinnerPos = ageAdapter.getPosition(ageBasic_currentYear);

		spinnerPresentAge.setSelection(spinnerPos);
	}

	/**
	 * Also overwrites the shared year, month and day fields with today's date.
	 */
	public String getCurrentDate() {
		final Calendar cal = Calendar.getInstance();
		year = cal.get(Calendar.YEAR);
		month = cal.get(Calendar.MONTH);
		day = cal.get(Calendar.DAY_OF_MONTH);

		String strYear = String.valueOf(year);
		String strMonth = String.valueOf(month + 1);
		String strDay = String.valueOf(day);

		if (month < 9) {
			strMonth = "0" + strMonth;
		}

		if (day < 10) {
			strDay = "0" + strDay;
		}
		return (strDay + "/" + strMonth + "/" + strYear);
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
	 * Only yearly mode is used, which is why modeFactor stays 1.
	 */
	public String getMode() {
		return "Yearly";
	}

	/**
	 * Fixed at 10 and passed to BIMData.setTax.
	 */
	public int getTax() {
		return 10;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

	}

	/**
	 * Runs the calculation off the UI thread behind a non-cancellable progress dialog.
	 */
	private class WSCalculate extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			myPd_ring = ProgressDialog.show(NewBimaShree.this, "Please wait",
					"Calculation is in process...", true);
			myPd_ring.setCancelable(false);
			myPd_ring.setInverseBackgroundForced(true);
			// Holds the screen orientation steady while the calculation runs.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

		}

		@Override
		protected Void doInBackground(Void... params) {

			// Both passes finish here before onPostExecute runs on the main thread.
			CalculatePlans();
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);

			myPd_ring.dismiss();
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
                 // Returns only once the list holds more than one entry; the toast below is shown
                 // either way.
                 if(bimDataList.size()>1){
                	 goBack(); 
                 }
                	Toast.makeText(
 							getApplicationContext(),
 							"Plan Added Sucessfully",
 							Toast.LENGTH_SHORT).show();

		}

	}

}
