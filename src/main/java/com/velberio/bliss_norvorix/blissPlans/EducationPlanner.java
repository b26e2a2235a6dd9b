/*
 * Collects a parent's age, a child's age, a target age from childMarriageAgeSpinner, a yearly
 * education budget, an inflation rate and a number of study years, then builds one yearly-premium
 * plan 933 illustration for each study year. The Back button (btnBack) first checks the duration
 * against the age gap and requires a budget of at least 20000. It then starts WSCalculate, whose
 * background step runs CalculatePlans. Each loop pass sets the shared plan, term, ppt, bonus and
 * fab fields, rebuilds the model objects, and lets initBundle copy the results into a new BIMData.
 * Once at least one record exists, the list is stored in blissvalue and the screen finishes.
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
import util.DateCalc;

/**
 * The activity is its own listener for focus, clicks and spinner selection, so each callback tells
 * its views apart by id.
 */
public class EducationPlanner extends Activity implements View.OnFocusChangeListener, View.OnClickListener
,AdapterView.OnItemSelectedListener {

	/**
	 * These table names are passed to every PlanModel that CalculatePlans builds.
	 */
	String BPTableName = "RATES_ENDW";
	String CIRTableName = "CIR_NEW";
	String TRTableName = "TR833";
	String PWBTableName = "CRITICAL_PWB";
	String riderDefTableName = "SLRIDERMAS";
	String planDefTableName = "PLANS";
	String sumRebateTableName = "REBATE";



	private 	View 	focusedView;

	private EditText txtName, educationDuration_et, inflationRate_et;
	private EditText txtDob, txtDoc, prem_budget_et;
	private ImageButton dateBtn_dob, dateBtn_doc;
	private TextView plan_tv, budget_tv;
	private Button btnBack;
	private Bundle bundle;
	private Spinner spinnerPresentAge, childAgeSpinner, childMarriageAgeSpinner;
	private ArrayAdapter<String> ageAdapter;
	private int spinnerPos;


	private int year,month,day;
	private int 	plan;
	private String 	planName;
	private int 	term;
	private int 	ppt;
	/**
	 * CalculatePlans declares a local named sumAssured that hides this field, so the loop never
	 * changes it.
	 */
	private long 	sumAssured = Long.MIN_VALUE;;
	private double 	years = 1;
	private int 	fabrate;
	private int 	bonusrate;
	/**
	 * validateTerm writes this flag, and onClick reads it right after calling validateTerm.
	 */
	private Boolean 		isTermValidated = false;
	/**Database Path**/
	String 			dbPath;

	/**
	 * Copied into every BIMData. It keeps the value 1, which matches the fixed "Yearly" mode.
	 */
	private int 	modeFactor = 1;

	private static IdeaMixCalculator calculator;

	private BIMData 			bimData;
	private ArrayList<BIMData> 	bimDataList;


	private BlissValue blissvalue;

	private DefaultValues defVal_14;
	private DateCalc dateCalc;
	// Progress Dialog 
	private ProgressDialog myPd_ring;
	
	private PlanModel planModel;
	private PlanValidator validator;
	private PremiumCalculator premiumCalculator;
	private GetMaturity getmaturity;

	private static final int DATE_DIALOG_ID = 0; 
	private static final int DATE_DIALOG_ID_DOC = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		setContentView(R.layout.activity_education_planner);

		// The same directory string is handed to PlanModel, ValuesPlan_14 and GetMaturity on every
		// pass.
		dbPath = "/data/data/" + getPackageName() + "/databases/";;

		bimDataList = new ArrayList<BIMData>();
		blissvalue = new BlissValue();
		dateCalc =  new DateCalc();

		// initFields must run first, because addListeners attaches to the views that initFields
		// looks up.
		initFields();
		addListeners();
		
	}

	private void initFields(){

		plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
		planName = "Education Planner";
		plan_tv.setText(planName);

		/**Input Boxes**/
		txtName = (EditText) findViewById(R.id.name_etxt);
		educationDuration_et = (EditText) findViewById(R.id.duration_etxt);
		inflationRate_et = (EditText) findViewById(R.id.inflationRate_etxt);
		txtDob = (EditText) findViewById(R.id.dob_eTxt);
		dateBtn_dob = (ImageButton) findViewById(R.id.datePic);
		txtDoc = (EditText) findViewById(R.id.doc_eTxt);
		dateBtn_doc = (ImageButton) findViewById(R.id.doc_datePic);
		// The commencement date starts as today, in the two-digit-year form built by
		// getCurrentDate.
		txtDoc.setText(getCurrentDate());
		prem_budget_et = (EditText) findViewById(R.id.annual_budget_etxt);
		spinnerPresentAge = (Spinner) findViewById(R.id.age_spinner);
		childAgeSpinner = (Spinner) findViewById(R.id.child_age_spinner);
		childMarriageAgeSpinner = (Spinner) findViewById(R.id.child_marriage_age_spinner);
		// The items are the strings "18" to "50", and getProperAgeDob finds its position by
		// matching these strings.
		addItemsOnSpinner(spinnerPresentAge, 18, 50); 
		// childMarriageAgeSpinner gets its items only from onItemSelected, once a child age is
		// selected.
		addItemsOnSpinner(childAgeSpinner, 0, 18); 
		
		btnBack = (Button) findViewById(R.id.button1);

	}

	/**
	 * Fills the spinner with the integers from start to end inclusive, as strings; 0 to 18 gives
	 * 19 items. ageAdapter ends up pointing at whichever adapter was built last.
	 */
	private void addItemsOnSpinner (Spinner spinner, int start, int end) {

		List<String> list = new ArrayList<String>();
		for (int i=start; i<=end; i++)
			list.add(String.valueOf(i));
		ageAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, list);
		ageAdapter.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(ageAdapter);

	}
	
	private void addListeners(){

		txtDob.setOnFocusChangeListener(this);
		dateBtn_dob.setOnClickListener(this);
		txtDoc.setOnFocusChangeListener(this);
		educationDuration_et.setOnFocusChangeListener(this);

		dateBtn_doc.setOnClickListener(this);

		btnBack.setOnClickListener(this);

		childAgeSpinner.setOnItemSelectedListener(this);	

	}
	@Override
	public void onClick(View v) {

		if (v.getId() == dateBtn_dob.getId())
			showDialog(DATE_DIALOG_ID);

		else if (v.getId() == dateBtn_doc.getId())
			showDialog(DATE_DIALOG_ID_DOC);

		else if (v.getId() == btnBack.getId()){

			// Validated again here because the duration field may still have focus, in which case
			// its focus-loss check has not run.
			validateTerm();

			if(isTermValidated == false) {

				educationDuration_et.setText("");
				educationDuration_et.requestFocus();

			}
			else{
				// An empty budget field reads as 0, so it falls into the toast branch.
				if(getAnnualBudget() >= 20000){
					
					// A new task object is made on each click, since an AsyncTask instance can be
					// executed only once.
					WSCalculate wscal = new WSCalculate();
					wscal.execute();
					
				}
				else
					Toast.makeText(getApplicationContext(), "Minimum shiksha budget is 20000 for this plan!", Toast.LENGTH_SHORT).show();
				
			}	

		}

	}
	
	private int getAge(){

		return Integer.parseInt(spinnerPresentAge.getSelectedItem().toString());

	}
	
	private void CalculatePlans(){

		// This is the number of years until the first study year. For example, a child aged 5 with
		// 20 selected gives 15.
		int educationStartYear = getChildMarriageAge() - getChildAge();
		int term;
		long sumAssured = getAnnualBudget();
		int age = getAge();
		bimDataList.clear();

		// One policy is built per study year. With a start of 15 and a duration of 4, the terms
		// are 15, 16, 17 and 18, and the ppts are 12 to 15.
		for(int i = 0; i < getEducationDuration(); i++){

			setPlan(933);
			term = educationStartYear + i;
			// Under validateTerm's cap (start + duration ≤ 26), the largest term is start +
			// duration − 1 ≤ 25, so this break only matters for inputs outside that cap.
			if(term > 25)
				break;
			setTerm(term);
			setPpt(getTerm() - 3);
			
			// Year i's target is the budget grown by i years of inflation. For example, 100000 at
			// 6% with i = 2 gives 112360.
			sumAssured = getinflatedamount(getAnnualBudget(), i, getInflationRate());
						
			// The model, defaults, validator and premium calculator are rebuilt each pass and
			// wired to each other. initBundle reads premiums from this pass's objects.
			planModel = new PlanModel(BPTableName, CIRTableName, TRTableName, PWBTableName, riderDefTableName, planDefTableName, sumRebateTableName, dbPath, getPlan());
			defVal_14 = new ValuesPlan_14(getApplicationContext(), dbPath, planModel);
			validator = new PlanValidator(getApplicationContext(), planModel, defVal_14);
			premiumCalculator = new PremiumCalculator(getApplicationContext(), defVal_14, planModel, validator);
			getmaturity = new GetMaturity(getApplicationContext(), dbPath);
			
			planModel.setPlanNo(String.valueOf(getPlan()));
			planModel.setAge(age);
			planModel.setMode(getMode());
			planModel.setTerm(getTerm());
			planModel.setPpt(getPpt());
			planModel.setTakenDABRider("ADDB");
			
			setBonusValue();
			// When the start is below 15, fabrate keeps the value set on an earlier pass, or 0 if
			// none has run.
			if(educationStartYear >= 15)
				setFABValue();
			// The returned amount becomes the sum assured, DAB sum and FAB column. It is raised to
			// the plan minimum if it is at or below that minimum.
			long maturity = getmaturity.getSumFromMaturity(getPlan(), sumAssured, getTerm(), 
					getBonus(), getFab());
			if(maturity <= defVal_14.getSumAssuredMin())
				maturity = defVal_14.getSumAssuredMin();
			
			planModel.setSumAssured(maturity);
			planModel.setSumDAB(maturity);
			planModel.setFABColumn(maturity);
			
			
			
						
			// Bonus and FAB are reset and copied again after the model is set, because initBundle
			// writes getBonus and getFab into the record.
			defVal_14.resetFab();
			defVal_14.resetBonus();
			setBonus(defVal_14.getBonus());
			setFab(defVal_14.getFab());
			
			// A new record each pass keeps the list entries separate. The bimData field is left
			// holding the last one, which goBack sends back.
			bimData = new BIMData();
			// Premium state is reset before initBundle reads the premium getters.
			premiumCalculator.resetPremiumCalc();
			initBundle(bimData, 1);
			bimDataList.add(bimData);
			blissvalue.setBimvalue(bimDataList);
			
		}
	
	}
	
	//Function definition of listeners
	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		// Only the duration field's focus is handled. The date fields are registered with this
		// listener but are ignored here.
		if (v.getId() == educationDuration_et.getId()) {

			if (!hasFocus) {

				validateTerm();

			}
			else if(hasFocus)
			{
				focusedView = educationDuration_et;
			}

		}

	}

	private void validateTerm(){


		int educationStartYear = getChildMarriageAge() - getChildAge();


		// For example, a start year of 15 allows at most 11 study years.
		if(getEducationDuration() + educationStartYear > 26){

			isTermValidated = false;
			Toast.makeText(getApplicationContext(), "Max duration of child's college education for selected age is " + String.valueOf(26 - educationStartYear), Toast.LENGTH_SHORT).show();	
			
			// Posting queues the focus request behind the focus change that is in progress.
			educationDuration_et.post(new Runnable() {
				
				@Override
				public void run() {			
					educationDuration_et.requestFocus();
					
				}
			});
			
		}
		else
			isTermValidated = true;

	}
	
	public Long getinflatedamount(long sumAssured, int year,double inflationRate){

		// These lines turn a percentage into a growth factor, so 6 becomes 1.06.
		inflationRate = inflationRate / 100;
		++inflationRate;
		try {
			inflationRate = Math.pow(inflationRate,year);
		} catch (Exception e) {
			e.getMessage();
			return 0L;
		}

		double a = (double) sumAssured;
		
		a = a * inflationRate;
		long value;
		try {
			// Math.round rounds half up to a long.
			value = Math.round(a);
		}
		catch (Exception e) {
			value = 0;
			e.getMessage();
		}
		return value;

	}
	
	/**
	 * Returns RESULT_CANCELED with only the last record. The full list is stored in blissvalue.
	 */
	private void goBack(){
		
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("bim", bimData);
		intent.putExtra("bundle", bundle);
		setResult(RESULT_CANCELED, intent);
		finish();		

	}

	/**
	 * settleYear is 1 from the only caller. The order of reads matters: premium getters are read
	 * around two resetPremiumCalculator calls, and the CIR and TR sums are zeroed before being
	 * copied.
	 */
	private void initBundle(BIMData bimData, int settleYear){

		planModel.setSumCIR(0);
		planModel.setSumTR(0);
		bimData.setName(getName());
		bimData.setStrDate(getDateOfCom());
		bimData.setPlanName(planName);
		bimData.setAge(planModel.getAge());
		bimData.setPlan(getPlan());
		bimData.setTerm(getTerm());
		bimData.setPpt(getPpt());
		bimData.setMode(getMode());
		// The long sums are narrowed to int here and on the DAB and TR lines below.
		bimData.setSumAssured((int)planModel.getSumAssured());
		bimData.setBasicPremium(premiumCalculator.getBasicPremium());
		bimData.setRiderPremium((int)Math.round(premiumCalculator.getRiderPremium()
				+ premiumCalculator.getPremiumRWB()));
		premiumCalculator.resetPremiumCalculator();

		bimData.setTotalPremium(premiumCalculator.getTotalPremium());
		premiumCalculator.resetPremiumCalculator();

		bimData.setSecondPremium(premiumCalculator.getSubYearPremium());
		bimData.setSubYearPremium(premiumCalculator.getSubYearPremium());
		bimData.setAdvPreContinuation(planModel.isAdvPreContinuation());
		bimData.setAdvPreYr(planModel.getAdvPreYear());
		bimData.setAdvPreCount(planModel.getAdvPreCount());
		bimData.setStlmntYr(settleYear);		
		bimData.setBonus(getBonus());
		bimData.setFab(getFab());
		bimData.setSumDAB((int)planModel.getSumDAB());
		bimData.setSumTR((int)planModel.getSumTR());
		// setTax is static, so the tax value is shared by all BIMData records, not set per record.
		BIMData.setTax(getTax());
		bimData.setModeFactor(modeFactor);
		bimData.setDabPremium((int) CustomMath.round(premiumCalculator.getPremiumDAB(), 0));
		bimData.setCirPremium((int) CustomMath.round(premiumCalculator.getPremiumCIR(), 0));
		bimData.setTrPremium((int) CustomMath.round(premiumCalculator.getPremiumTermRider(), 0));

	}
	private String getName(){

		return (txtName.getText() != null) ? txtName.getText().toString() : "";
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Both dialogs open on today's date. In the second case, year, month and day are the
		// switch-block locals declared in the first case, not the fields.
		switch (id) {

		case DATE_DIALOG_ID:

			// Get current date

			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);

			// set date picker as current date
			return new DatePickerDialog(this, datePickerListener, year, month,
					day);
		case DATE_DIALOG_ID_DOC:

			// Get current date

			final Calendar c1 = Calendar.getInstance();
			year = c1.get(Calendar.YEAR);
			month = c1.get(Calendar.MONTH);
			day = c1.get(Calendar.DAY_OF_MONTH);

			// set date picker as current date
			return new DatePickerDialog(this, datePickerListener_doc, year, month,
					day);

		}
		return null;
	}

	private DatePickerDialog.OnDateSetListener datePickerListener
	= new DatePickerDialog.OnDateSetListener() {

		// when dialog box is closed, below method will be called.
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {

			// A month index below 9 (January to September) gets a leading zero. The date of birth
			// is written as dd/MM/yyyy with a four-digit year.
			year  = selectedYear;
			month = selectedMonth;
			day   = selectedDay;
			String month_str = String.valueOf((selectedMonth+1));
			String day_str = String.valueOf((selectedDay));

			month_str = (month < 9 ) ? "0" + month_str:month_str;
			
			day_str = (day < 10 ) ? "0" + day_str:day_str;
			// set selected date into textview
			
			String temp = String.format("%s/%s/%s", day_str,month_str,selectedYear );
			txtDob.setText(temp);
			
			// Recomputes the holder's age from the new date and moves the age spinner to match.
			getProperAgeDob();

		}
	};

	private DatePickerDialog.OnDateSetListener datePickerListener_doc
	= new DatePickerDialog.OnDateSetListener() {

		// when dialog box is closed, below method will be called.
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {

			year  = selectedYear;
			month = selectedMonth;
			day   = selectedDay;
			String month_str = String.valueOf((selectedMonth+1));
			String day_str = String.valueOf((selectedDay));

			month_str = (month < 9 ) ? "0" + month_str:month_str;
						
			day_str = (day < 10 ) ? "0" + day_str:day_str;
			String year_str = String.valueOf(selectedYear);			

			// substring(2, 4) keeps only the last two digits of the year, matching getCurrentDate.
			String temp = day_str + "/"+ month_str + "/" + year_str.substring(2, 4);			
			txtDoc.setText(temp);

		}
	};
	
	/**
	 * Rounds to the nearest 5000, with an exact remainder of 2500 rounding down. For example,
	 * 12500 gives 10000 and 12600 gives 15000.
	 */
	public Double RoundMe5000(double value)
	{
		double value_remainder = value % 5000;
	 
		if(value_remainder <= 2500){
			value = value - value_remainder;
		}
		else {
			value = value +( 5000 - value_remainder);
		}
		return value;
		
	}

	private String getDateOfBirth(){

		return txtDob.getText().toString();
	}

	private String getDateOfCom(){

		return txtDoc.getText().toString();

	}

	
	private long getAnnualBudget(){

		if(prem_budget_et.getText().toString().trim().isEmpty() == true)
			return 0;
		else 
			return Long.parseLong(prem_budget_et.getText().toString());
	}

	private int getEducationDuration() {

		if(educationDuration_et.getText().toString().trim().isEmpty() == true)
			return 0;
		else
			return Integer.parseInt(educationDuration_et.getText().toString());

	}
	private double getInflationRate() {

		double inflationRate = 0.0;

		try{

			// Any parse failure, including an empty field, gives 0, so every year's target then
			// equals the budget.
			inflationRate = Double.parseDouble(inflationRate_et.getText().toString());

		}catch(Exception e){

			inflationRate = 0.0;

		}
		
		return inflationRate;

	}
	
	/**
	 * The spinner is moved even when the age is outside 18 to 50; only a toast warns. The age is
	 * looked up in the holder age spinner's own list.
	 */
	private void getProperAgeDob(){

		String ageStr = dateCalc.getCurrentAge(933, getDateOfBirth());

		if(Integer.parseInt(ageStr) < 18 || Integer.parseInt(ageStr) > 50){

			Toast.makeText(getApplicationContext(), "Please select age between " + String.valueOf(18) + 
					" to " + String.valueOf(50), Toast.LENGTH_SHORT).show();
		
		}	

		// ArrayAdapter.getPosition returns -1 when ageStr is not among the "18" to "50" items.
		spinnerPos = ((ArrayAdapter<String>) spinnerPresentAge.getAdapter()).getPosition(ageStr);

		spinnerPresentAge.setSelection(spinnerPos);

	}

	/**
	 * Besides returning dd/MM/yy, this call overwrites the year, month and day fields.
	 */
	public  String getCurrentDate(){

		final Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);

		String month_str = String.valueOf((month+1));	
		String day_str = String.valueOf((day));

		month_str = (month < 9 ) ? "0" + month_str:month_str;
		day_str = (day < 10) ? "0" + day_str:day_str;
		String year_str = String.valueOf(year);	
		
		return day_str + "/"+ month_str + "/" + year_str.substring(2, 4);

	}

	/**
	 * Each of these helpers resets the value in defVal_14 and copies the result into the matching
	 * field.
	 */
	private void setBonusValue(){
		

		defVal_14.resetBonus();
		setBonus(defVal_14.getBonus());
		
	}
	private void setFABValue(){

		defVal_14.resetFab();		
		setFab(defVal_14.getFab());
		
	}

	
	/**
	 * These accessors hold per-pass state that CalculatePlans sets and initBundle reads.
	 */
	public int getPlan()		{	return plan;	}

	public void setPlan(int selPlan){	this.plan = selPlan;	}

	public int getTerm()		{	return term;	}

	public void setTerm(int term)		{	this.term = term;	}

	public int getPpt()			{	return ppt;	}

	public void setPpt(int ppt)	{	this.ppt = ppt;	}

	public long getSumAssured(){	return sumAssured;	}

	public void setSumAssured(long sumAssured)	{	this.sumAssured = sumAssured;	}

	public int getFab() {	return fabrate;	}

	public void setFab(int fab) {	this.fabrate = fab;	}

	public int getBonus() {		return bonusrate;	}

	public void setBonus(int bonus) {		this.bonusrate = bonus;	}

	private int getChildAge() {

		return Integer.parseInt(childAgeSpinner.getSelectedItem().toString());
	}

	private int getChildMarriageAge() {
		
		return Integer.parseInt(childMarriageAgeSpinner.getSelectedItem().toString());
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View arg1, int pos,
			long arg3) {

		if (parent.getId() == childAgeSpinner.getId()) {

			// The range is the child's age + 13 to + 25, which is 13 entries. A child aged 5 gets
			// 18 to 30, so the start year falls between 13 and 25.
			int min = getChildAge() + 13;
			int max = min + 12 ;

			addItemsOnSpinner(childMarriageAgeSpinner, min, max);	

		}


	}
	
	/**
	 * The mode is always yearly, and getTax always returns 10.
	 */
	public String getMode() {

		return "Yearly";
	}
	

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	public int getTax(){

		return 10;
	}

	private class WSCalculate extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute(){

			super.onPreExecute();

			myPd_ring=ProgressDialog.show(EducationPlanner.this, "Please wait", "Calculation is in process...", true);
			myPd_ring.setCancelable(false);
			myPd_ring.setInverseBackgroundForced(true);
			// Locking orientation keeps a rotation from recreating the activity while the task
			// runs.
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_NOSENSOR); 

		}
		@Override
		protected Void doInBackground(Void... arg0) {

			// Runs off the UI thread, yet it reads view text and spinner selections through the
			// getters.
			CalculatePlans();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
			myPd_ring.dismiss();
			// The orientation stays locked after the task ends.
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_NOSENSOR); 

			// The screen closes once at least one plan was built; the success toast shows in
			// every case.
			if(bimDataList.size() > 0)
				goBack();

			Toast.makeText(getApplicationContext(), "Plan Added Sucessfully", Toast.LENGTH_SHORT).show();
		}

	}
	
}
