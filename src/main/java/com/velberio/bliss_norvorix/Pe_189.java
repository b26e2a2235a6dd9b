/*
 * Runs an Android form that quotes a single-premium annuity. The user picks an age from a spinner
 * or derives it from a birth date, chooses an annuity mode and option, and enters a purchase
 * amount. onCreate builds a PlanModel, default values, a PlanValidator and a PremiumCalculator
 * around one plan number, and focus, text and selection callbacks keep the model's validation
 * flags current. Back returns the entry as a BIMData result. Preview looks up four
 * payout-frequency rate factors, fills the static modePremium list and starts the static WSTask,
 * which runs IdeaMixCalculator off the main thread and opens IdeaMixActivity. Static fields carry
 * the plan lists, payout amounts and progress dialog from the activity into that task.
 */
package com.velberio.bliss_norvorix;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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

import fenbetec.PlanModel;
import fenbetec.PlanValidator;
import fenbetec.PremiumCalculator;

import util.CustomAlert;
import util.DBAdapter;
import util.DateCalc;
import util.Utilities;

public class Pe_189 extends Activity implements View.OnFocusChangeListener,
		AdapterView.OnItemSelectedListener, View.OnTouchListener, View.OnClickListener,
		TextView.OnEditorActionListener  {
	
	protected boolean isSumInitlized;
	/**
	 * Set when the purchase-amount field gains focus; goBack and getPreview clear its focus so the
	 * pending amount is validated before the flags are checked.
	 */
	private View focusedView;
	
	// Plan Data Stored into Array.
	private static ArrayList<String> modePremium;
	private int plan;
	TextView plan_tv;

	private EditText txtPreBudget;
	private LinearLayout linLayoutTax;
	private EditText etTax;
	private ImageButton dateBtn;
	private Button btnBack, btnPreview;
	private Spinner spinnerAnnuityMode, spinnerAnnuityOption, spinnerAge;
	private ImageView img_info;
	private ArrayAdapter<String> adapterAge;
	private Bundle bundle;
	/**
	 * Last purchase amount that passed validation; -1 means none yet, so the first check always
	 * runs.
	 */
	private long oldSumAssured = -1;
	private int oldTerm = -1;
	private int term = 0, ppt = 0, modeFactor;
	private String oldMode = "";
	private double years = 1.0;
	private static IdeaMixCalculator calculator;
	private String dbPath;
	private int spinnerPos;
	private ArrayList<BIMData> premiumData;
	private static ArrayList<String> myPlanArray;
	private static ArrayList<String> myPlanNoArray;
	private String mode;
	private String[] arrAge;
	/**
	 * Shared with the static WSTask: shown in onPreExecute, dismissed in onPostExecute or
	 * onDestroy.
	 */
	private static ProgressDialog myPd_ring;
	private WSTask wsTask;
	/**
	 * Cached parse of the purchase-amount field; Long.MIN_VALUE means the text changed since the
	 * last parse, so getPreBudget must parse it again.
	 */
	private long PreBudget = Long.MIN_VALUE;
	private PlanValidator validator;
	private PlanModel planModel;
	private DefaultValues defVal;
	private PremiumCalculator premiumCalculator;
	private String plan_no="189";
	private EditText txtDate;
	private DateCalc dateCalc;
	private int maxAge, minAge;
	/**
	 * Last payout amounts computed by ypension, hpension, qpension and mpension.
	 */
	private Double yrlyPremium = 0.0;
	private Double halfYrlyPremium = 0.0;
	private Double quaterlyPermium = 0.0;
	private Double monthlyPremium = 0.0;
	/**
	 * Rate factors for yearly, half-yearly, quarterly and monthly payout, filled by getrates810
	 * before the pension methods read them.
	 */
	private Double yrate = 0.0;
	private Double hrate = 0.0;
	private Double qrate = 0.0;
	private Double mrate = 0.0;
	private DBAdapter myAdapter;
	private double factor=Double.MIN_VALUE;
	private int day;
	private int month;
	private int year;
	/**
	 * Dialog id handled by onCreateDialog; showDialog with this id opens the birth-date picker.
	 */
	static final int DATE_DIALOG_ID = 0;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_189);
		plan = 189;
		
		plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
		plan_tv.setText("189 (Jeevan Akshay-VI)");
		bundle = getIntent().getBundleExtra("bundle");
		
		myPlanArray = new ArrayList<String>();
		// for Plan No array
		myPlanNoArray = new ArrayList<String>();
		myPlanArray.add("189 (Jeevan Akshay-VI)");
		myPlanNoArray.add("189");
		dbPath = "/data/data/" + this.getPackageName() + "/databases/";
		
		// Each helper takes the ones built before it: the defaults need the model, the validator
		// needs both, and the premium calculator needs all three, so this order must hold.
		planModel = new PlanModel("RATES_SINGLE", "CRITICAL", "TR",
				"CRITICAL_PWB", "SLRIDERMAS", "PLANS", "REBATE", dbPath, plan);

		defVal = new ValuesPlan_14(getApplicationContext(), dbPath, planModel);
		
		validator = new PlanValidator(getApplicationContext(), planModel, defVal);
		
		premiumCalculator = new PremiumCalculator(getApplicationContext(),defVal, planModel, validator);
		
		dateCalc = new DateCalc();
		
		// initArrays must run before initFields, whose age adapter reads arrAge, and the views
		// must exist before addListeners registers on them; an exception here is only printed, and
		// the later steps are skipped.
		try {
			initArrays();
			initFields();
			addListeners();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// IF plan specific is checked, bundle will contain PLAN_SPECIFIC as a key having a value true.
		enableDisableButton(bundle);
	}

	private void initArrays() {

		// Builds one string per whole age from the default minimum to the maximum, inclusive; a
		// minimum of 30 and a maximum of 85 give 56 entries, "30" to "85".
		minAge = defVal.getAgeMin();
		maxAge = defVal.getAgeMax();
		arrAge = new String[maxAge - minAge + 1];

		for (int i = minAge, index = 0; i <= maxAge; i++) {
			arrAge[index++] = String.valueOf(i);
		}
	}

	private void initArraysRopp(int maxPlusAge) {

		// Same list as initArrays but with a caller-chosen upper age; the adapter is rebuilt so
		// the spinner shows the new range.
		minAge = defVal.getAgeMin();
		this.maxAge = maxPlusAge;
		arrAge = new String[this.maxAge - minAge + 1];

		for (int i = minAge, index = 0; i <= this.maxAge; i++) {
			arrAge[index++] = String.valueOf(i);
		}
		
		adapterAge = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrAge);
		adapterAge.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerAge.setAdapter(adapterAge);
		
		// Keeps the model's current age selected, clamped down to the new maximum, e.g. age 90
		// with a maximum of 85 selects "85".
		if(planModel.getAge() > maxPlusAge){
			spinnerAge.setSelection(adapterAge.getPosition(String.valueOf(maxPlusAge)));
		}else{
			spinnerAge.setSelection(adapterAge.getPosition(String.valueOf(planModel.getAge())));
		}
	}

	private void initFields() {
		img_info=(ImageView) findViewById(R.id.info_imageView);
		spinnerAge = (Spinner) findViewById(R.id.age_spinner);
		spinnerAnnuityMode = (Spinner) findViewById(R.id.ann_mod_spinner);
		spinnerAnnuityOption = (Spinner) findViewById(R.id.ann_opt_spinner);

		adapterAge = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrAge);
		adapterAge.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerAge.setAdapter(adapterAge);
	

		txtPreBudget = (EditText) findViewById(R.id.pre_bud_etxt);

		linLayoutTax = (LinearLayout) findViewById(R.id.tax_ll);

		etTax = (EditText) findViewById(R.id.tax_edit_text);
		// Tax starts at 0 so getTax has a number even while the tax row stays hidden.
		etTax.setText(String.valueOf(0));
		txtDate=(EditText) findViewById(R.id.dob_eTxt);
		dateBtn=(ImageButton) findViewById(R.id.datePic);
		btnBack = (Button) findViewById(R.id.button1);
		btnPreview = (Button) findViewById(R.id.preview_btn);

	}

	private void addListeners() {
		// Editing the amount clears its validated flag and its cached value through MyTextWatcher.
		txtPreBudget.addTextChangedListener(new MyTextWatcher(txtPreBudget));
		
		spinnerAge.setOnItemSelectedListener(this);
		spinnerAnnuityMode.setOnItemSelectedListener(this);
		spinnerAnnuityOption.setOnItemSelectedListener(this);
		img_info.setOnClickListener(this);
		txtPreBudget.setOnFocusChangeListener(this);
		txtDate.setOnFocusChangeListener(this);
		dateBtn.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnPreview.setOnClickListener(this);

		// The touch listeners only recolour the button text; clicks are handled in onClick.
		btnBack.setOnTouchListener(this);
		btnPreview.setOnTouchListener(this);
	}

	private void goBack() {

		// Dropping focus fires onFocusChange for the amount field, which runs validatePreBudget
		// and updates the sum flag before it is tested below.
		focusedView.clearFocus();
		Intent i = new Intent();
		Bundle b = new Bundle();
		BIMData data = new BIMData();

		// If any of the four model flags is false, nothing happens here and the screen stays open.
		if (planModel.isSAValidated() && planModel.isDABValidated()
				&& planModel.isTRValidated() && planModel.isCIRValidated()) {
			if (getPreBudget() != 0) {
				initBundle(data);
				b.putSerializable("bim", data);
				i.putExtra("bundle", b);
				// The entry goes back under "bundle" then "bim", with the result code
				// RESULT_CANCELED.
				setResult(RESULT_CANCELED, i);
				finish();
			} else {
				Toast.makeText(getApplicationContext(),
						"Sum Assured Value Should Not be Zero.",
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	private void getPreview() {

		// Same focus-drop validation as goBack, so the amount flag is fresh before the check
		// below.
		focusedView.clearFocus();

		Intent showContentIntent = new Intent();
		Bundle b = new Bundle();
		BIMData data = new BIMData();

		if (planModel.isSAValidated() && planModel.isDABValidated()
				&& planModel.isTRValidated() && planModel.isCIRValidated()) {
			
			if(getPreBudget() != 0){
				// initBundle and getModeWisePremium must finish before the task starts, because
				// WSTask reads premiumData and the static modePremium list.
				initBundle(data);
				getModeWisePremium();
				// The tax limit is static on BIMData, so this value is shared by every BIMData
				// object.
				BIMData.setTaxLimit(0);
				premiumData = new ArrayList<BIMData>();
				premiumData.add(data);

				WSTask oper = new WSTask();
				oper.attach(Pe_189.this);
				wsTask = oper;
				oper.execute();
			}else{
				Toast.makeText(getApplicationContext(), "Sum Assured Value Should Not be Zero.", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void initBundle(BIMData data) {
		// Copies the form into the BIMData; the mode is fixed to "Single", and both total and
		// basic premium get getPremium, the amount plus tax.
		data.setStrDate(getDate());
		data.setName(getName());
		data.setAnnuity_mode(getAnnuityMode());
		data.setAnnuity_option(getAnnuityOption());
		data.setSumAssured(Integer.parseInt(txtPreBudget.getText().toString()));
		data.setTotalPremium(getPremium());
		data.setAge(getAge());
		data.setPlan(getPlan());
		data.setMode("Single");
		BIMData.setTax(getTax());
		data.setBasicPremium(getPremium());
	}
	
	/**
	 * method to get current date. 
	 */
	
	public String getDate() {
		
		//Current date declaration.
		Calendar c = GregorianCalendar.getInstance();
		
		// Calendar months are zero-based, hence the +1; the parts are not zero-padded, so the
		// fifth day of January gives "5/1/" followed by the year.
		int date = c.get(Calendar.DAY_OF_MONTH);
		int month = c.get(Calendar.MONTH) + 1;
		int year = c.get(Calendar.YEAR);
		
		return date + "/" + month + "/" + year;
	}

	private int getPremium() {

		// Adds the first service-tax factor to the purchase amount and truncates to int; an amount
		// of 100000 with a factor of 0.018 gives 101800.
		double premium = getPreBudget();
		premium += (premium * defVal.getServiceTax()[0]);
		return (int) premium;
	}

	/**
	 * oldSumAssured remembers the last accepted value, so an unchanged amount still marked valid
	 * is not validated again. On failure the focus request is posted, so it runs after the focus
	 * change in progress has finished.
	 */
	private void validatePreBudget() {

		long preBudget = getPreBudget();
		if (oldSumAssured != preBudget || !planModel.isSAValidated()) {

			// The validator records its verdict in planModel, which is why the flag is read back
			// from the model below.
			validator.validateSumAssured(preBudget);
			if (!planModel.isSAValidated()) {

				// requestFocus once the current UI pass is done.
				txtPreBudget.post(new Runnable() {

					@Override
					public void run() {
						txtPreBudget.requestFocus();
					}
				});

			} else {
				oldSumAssured = preBudget;
			}
		}
	}

	private void validateAge() {

		// Runs on every age selection; onFocusChange validates the amount only once planModel
		// reports the age as validated.
		int age = getAge();
		validator.validateAge(age);
	}

	public int getPlan() {
		return plan;
	}

	public String getAnnuityMode() {
		return spinnerAnnuityMode.getSelectedItem().toString();
	}

	public String getAnnuityOption() {
		return spinnerAnnuityOption.getSelectedItem().toString();
	}

	public int getAge() {
		// The spinner entries are whole-number strings from initArrays or initArraysRopp, so the
		// parse succeeds whenever an item is selected.
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}

	private String getName() {
		EditText name = (EditText) findViewById(R.id.name_etxt);
		// A missing name becomes an empty string.
		return name.getText() != null ? name.getText().toString() : "";
	}

	private void enableDisableButton(Bundle bundle) {

		// If the bundle has PLAN_SPECIFIC key and its value is true.
		if (this.bundle.getBoolean("PLAN_SPECIFIC")) {
			btnBack.setVisibility(View.GONE);
			btnPreview.setVisibility(View.VISIBLE);
			linLayoutTax.setVisibility(View.VISIBLE);
		}
	}

	public int getTax() {
		int tax = 0;
		try {
			// Empty or non-numeric tax text yields 0 instead of throwing.
			tax = Integer.parseInt(etTax.getText().toString());
		} catch (NumberFormatException e) {
		}
		return tax;
	}

	private long getPreBudget() {
		// Parses only after MyTextWatcher has reset the cache; empty or non-numeric text is cached
		// as 0, which the click handlers reject with a message.
		if (PreBudget == Long.MIN_VALUE) {
			try {
				PreBudget = Long.parseLong(txtPreBudget.getText().toString());
			} catch (Exception e) {
				PreBudget = 0;
			}
		}

		return PreBudget;
	}

	 @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
		 // Inflate the menu; this adds items to the action bar if it is present.
		 getMenuInflater().inflate(R.menu.menu_plan_details, menu);
		 return true;
		
	}
	 
	 @Override 
	 public boolean onOptionsItemSelected(MenuItem item)
	  { 
	  // Handle action bar item clicks here.
		 int id = item.getItemId();
		 
		 // Both the plan-details and info screens receive the plan number as the string extra
		 // "plan".
		 if(id == R.id.plan_details){
			 Intent i = new Intent(getBaseContext(),PlanDetailActivity.class);
			 Bundle b = new Bundle();
			 b.putString("plan", String.valueOf(plan));
			 i.putExtras(b);
			 startActivity(i);
	  } else if(id == android.R.id.home){ 
		  onBackPressed();
	  } 
		 // Always returns the superclass result, even after handling an item.
		 return
	  super.onOptionsItemSelected(item); }

	@Override
	public void onClick(View v) {
		// The birth date must give an age within the current range, and then the amount must be
		// positive, before goBack runs; otherwise a toast names the failing check.
		if(v.getId()==btnBack.getId()){
			if(Utilities.isDateValidate(plan,getDateOfBirth(),minAge,maxAge)){
				if(getPreBudget()>0){
				goBack();
				}else{
					Toast.makeText(getApplicationContext(), "Please Enter Correct Details !", Toast.LENGTH_SHORT).show();	
				}
			}else{
				
				Toast.makeText(getApplicationContext(), "Please select age between "+String.valueOf(minAge)+" to "+String.valueOf(maxAge),   Toast.LENGTH_SHORT).show();	
				
			}
		}else if(v.getId()==img_info.getId()){
			Intent i=new Intent(getBaseContext(),PlanInfoDetails.class);
			Bundle b=new Bundle();
			b.putString("plan", String.valueOf(plan));
			i.putExtras(b);
			startActivity(i);
		}else if(v.getId()==btnPreview.getId()){
	
			// Same checks as Back, leading to getPreview.
			if(Utilities.isDateValidate(plan,getDateOfBirth(),minAge,maxAge)){
				if(getPreBudget()>0){
				getPreview();
				}else{
					Toast.makeText(getApplicationContext(), "Please Enter Correct Details !", Toast.LENGTH_SHORT).show();	
				}
			}else{
					
					Toast.makeText(getApplicationContext(), "Please select age between "+String.valueOf(minAge)+" to "+String.valueOf(maxAge),   Toast.LENGTH_SHORT).show();	
					
				}
		}else if(v.getId()==dateBtn.getId()){
			// Opens the date picker built in onCreateDialog.
			showDialog(DATE_DIALOG_ID);	
		}	
	}

	@Override
	public boolean onTouch(View v, MotionEvent e) {

		if (v.getId() == btnBack.getId()) {
			if (e.getAction() == MotionEvent.ACTION_DOWN) {
				btnBack.setTextColor(Color.RED);
			} else if (e.getAction() == MotionEvent.ACTION_UP) {
				btnBack.setTextColor(Color.BLACK);
			}
		} else if (v.getId() == btnPreview.getId()) {
			if (e.getAction() == MotionEvent.ACTION_DOWN) {
				btnPreview.setTextColor(Color.RED);
			} else if (e.getAction() == MotionEvent.ACTION_UP) {
				btnPreview.setTextColor(Color.BLACK);
			}
		}

		// Returning false lets the click still reach onClick after the colour change.
		return false;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {

		// Mode selection needs no action here; the chosen mode is read when the data is gathered.
		if (parent.getId() == spinnerAnnuityMode.getId()) {

		}
		
		else if (parent.getId() == spinnerAnnuityOption.getId()) {
			
			// Returns of Purchase Price widens the age list to 100; any other option restores the
			// default maximum.
			if(getAnnuityOption().equalsIgnoreCase("Returns of Purchase Price")){
				initArraysRopp(100);
				Toast.makeText(getApplicationContext(), "Age range for this option 30 to 100 years!", Toast.LENGTH_SHORT).show();
			}else{
				initArraysRopp(defVal.getAgeMax());
			}
		} 
		else if (parent.getId() == spinnerAge.getId()) {
			// The age is stored in the model before it is validated.
			planModel.setAge(getAge());
			validateAge();
		}
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		// Validation runs when focus leaves the amount field and the age has already passed;
		// gaining focus records the field so goBack and getPreview can clear it.
		if (v.getId() == txtPreBudget.getId()) {

			// When Focus shift from txtPreBudget.
			if (!hasFocus && planModel.isAgeValidated()) {

				validatePreBudget();
			}else if (hasFocus) {
				focusedView = txtPreBudget;
			}
		}
	}

	


	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		

		// Returning false leaves editor actions to default handling.
		return false;
	}
	
	@Override
	protected void onDestroy() {
		// cancel(false) lets a running background step finish; onPostExecute is then skipped, and
		// onCancelled detaches the activity.
		if (wsTask != null) {
			wsTask.cancel(false);
		}
		if (myPd_ring != null && myPd_ring.isShowing()) {
			myPd_ring.dismiss();
		}
		// Clearing the static reference so it no longer holds this activity's dialog.
		myPd_ring = null;
		super.onDestroy();
	}

	/**
	 * Static nested task that reaches the activity only through attach; getPreview attaches it
	 * before execute, and onCancelled detaches it.
	 */
	static public class WSTask extends AsyncTask<Void, Integer, Void> {
		private Pe_189 activity = null;
		private String exception = null;
		private Intent showContentIntent = null;
		private boolean isFinished;

		public void attach(Pe_189 activity) {
			this.activity = activity;
		}

		public void detach() {
			activity = null;
		}

		@Override
		protected void onPreExecute() {
			// Create a new progress dialog
			super.onPreExecute();
			// An indeterminate, cancelable dialog kept in the static field so that onDestroy can
			// dismiss it too.
			myPd_ring = ProgressDialog.show(activity, "Please wait",
					"Calculation in Process....", true);
			myPd_ring.setCancelable(true);
			myPd_ring.setInverseBackgroundForced(true);
		}

		@Override
		protected Void doInBackground(Void... unused) {
			// Runs off the main thread: calculatePreviewData fills the intent with the model or
			// returns an error message, then the plan lists, payout amounts and plan rows are
			// attached as extras.
			showContentIntent = new Intent(activity, IdeaMixActivity.class);
			exception = Pe_189.calculatePreviewData(activity, showContentIntent);
			 Bundle b=new Bundle();
			    b.putStringArrayList("planlist", myPlanArray) ;
			    b.putStringArrayList("planNolist", myPlanNoArray) ;
			    b.putStringArrayList("modePrem", modePremium);
			    b.putString("agntCpy", "true");
			    
			showContentIntent.putExtra("plansDetails", activity.getTotalPlanDetails());
			showContentIntent.putExtra("bundle", b);
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			super.onPostExecute(unused);
			isFinished=true;
			myPd_ring.dismiss();
			// A non-null message means the calculation failed and is shown in an alert; otherwise
			// the preview screen opens.
			if (exception != null) {
				CustomAlert.getAlert(exception, activity);
			} else {
				activity.startActivity(showContentIntent);
			}
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			detach();
		}

		public boolean isFinished() {
			return isFinished;
		}
		
		public void setFinished(){
			isFinished=true;
			
		}
	}

	/**
	 * Returns null on success and an error message otherwise, either for an empty premiumData list
	 * or for a calculateSpecificPlan result of zero or less; on success the model, built from the
	 * first entry's name and age, goes into the intent under "bun" then "model".
	 */
	static private String calculatePreviewData(Pe_189 activity,
			Intent intent) {
		if (!activity.getPremiumData().isEmpty()) {

			Bundle b = new Bundle();
			IdeaMixModel model = new IdeaMixModel(activity.getPremiumData()
					.get(0).getName(), activity.getPremiumData().get(0).getAge());

			String dbPath = "/data/data/" + activity.getPackageName()
					+ "/databases/";

			calculator = new IdeaMixCalculator(activity.getApplicationContext(), dbPath,
					activity.getPremiumData(), model);

			if (calculator.calculateSpecificPlan() > 0) {
				b.putSerializable("model", model);
				intent.putExtra("bun", b);

			} else {
				return "Please Correct your Values.";
			}
		} else {
			return "Please Fill Full Details for Plan Presentation!";
		}
		return null;
	}

	// let's implement a TextWatcher.
	class MyTextWatcher implements TextWatcher {

		private View view;

		public MyTextWatcher(View view) {
			this.view = view;
		}

		@Override
		public void afterTextChanged(Editable s) {

			// Any edit to the amount marks it unvalidated and resets the cached value, so the next
			// getPreBudget parses again and validation runs again.
			if (view.getId() == txtPreBudget.getId()) {
				planModel.setSAValidated(false);
				PreBudget = Long.MIN_VALUE;
				isSumInitlized = true;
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
	
	/**
	 * Filled by getPreview with the single entry built from the form.
	 */
	public ArrayList<BIMData> getPremiumData() {
		return premiumData;
	}
	
	// This method is for getting selected plans details to remove plans which are not selected.
		private ArrayList<String[]> getTotalPlanDetails() {
			
			// Adds one 13-field row for each entry marked for preview: 1-based position, date,
			// age, plan, "term/ppt", mode, sum, basic, rider and total premium, DAB and TR sums,
			// and second premium. An exception stops the loop, and the rows built so far are
			// returned.
			ArrayList<String[]> arrList = new ArrayList<String[]>();
			
			try{
				
				for (int plansIndex = 0; plansIndex < premiumData.size(); plansIndex ++) {

					
					//do when plan is selected.
					if (premiumData.get(plansIndex).isPreviewSelected()) {
						
						//populate array list with plan details
						arrList.add(new String[]{
												String.valueOf(plansIndex+1),
												premiumData.get(plansIndex).getStrDate()+"",
												premiumData.get(plansIndex).getAge()+"",
												premiumData.get(plansIndex).getPlan()+"",
												premiumData.get(plansIndex).getTerm()+"/"+premiumData.get(plansIndex).getPpt(),
												premiumData.get(plansIndex).getMode()+"",
												premiumData.get(plansIndex).getSumAssured()+"",
												premiumData.get(plansIndex).getBasicPremium()+"",
												premiumData.get(plansIndex).getRiderPremium()+"",
												premiumData.get(plansIndex).getTotalPremium()+"",
												premiumData.get(plansIndex).getSumDAB()+"",
												premiumData.get(plansIndex).getSumTR()+"",
												premiumData.get(plansIndex).getSecondPremium()+""}
												);
								
					}
				}
			}catch (Exception e) {
				
			}
			return arrList;
		}
	
	private String getDateOfBirth(){
		return  txtDate.getText().toString();
	}
	
	@Override
	  protected Dialog onCreateDialog(int id) {
	   // Only DATE_DIALOG_ID is handled; the picker opens on today's date, and any other id gets
	   // null.
	   switch (id) {
	   case DATE_DIALOG_ID:
	             
		   //current Date
			   final Calendar c = Calendar.getInstance();
			   int cur_year = c.get(Calendar.YEAR);
			   int cur_month = c.get(Calendar.MONTH);
			   int cur_day = c.get(Calendar.DAY_OF_MONTH);
		   
		    return new DatePickerDialog(this, datePickerListener, cur_year, cur_month,
		      cur_day);
	   }
	   return null;
	 }
	
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		 
	  @Override
	  public void onDateSet(DatePicker view, int selectedYear,
	    int selectedMonth, int selectedDay) {
	   year = selectedYear;
	   month = selectedMonth;
	   day = selectedDay;
	 
	   String year1 = String.valueOf(year);
	   String month1 = String.valueOf(month + 1);
	   String day1 = String.valueOf(day);
	 
	   // Picker months are zero-based, so an index below 9 means a displayed month below 10 and
	   // gets a leading zero; month index 2 and day 5 become "05/03/" plus the year.
	   if(month < 9)
	    month1 = "0" + month1;
	   if(day < 10)
	    day1 = "0" + day1;
	   
	   txtDate.setText(day1 + "/" + month1 + "/" + year1);
	   
	   // Moves the age spinner to match the new birth date.
	   getProperAge();
	   
	  }
	 };
	 
	 private void getProperAge(){
		 // The age comes from the birth date through DateCalc for this plan; outside the range
		 // only a toast appears, and the spinner still moves to that age's entry.
		 String currentAge =  dateCalc.getCurrentAge(plan,getDateOfBirth());
		 
		 if(Integer.parseInt(currentAge) < minAge || Integer.parseInt(currentAge) > maxAge ){
			 Toast.makeText(getApplicationContext(), "Please select age between "+String.valueOf(minAge)+" to "+String.valueOf(maxAge),   Toast.LENGTH_SHORT).show();	
		 }
		 spinnerPos=adapterAge.getPosition(currentAge);
		 spinnerAge.setSelection(spinnerPos);
	 }


	/**
	 * Starts a fresh static modePremium list, then computes all four payout frequencies using the
	 * option code from getOptionValue.
	 */
	private void getModeWisePremium(){
		//global variable
		 modePremium = new ArrayList<String>();
		    
		  
		    
		   calculation189(String.valueOf(getAge()),  getOptionValue(getAnnuityOption()),getPreBudget(),"All" );  
		  
		    
	}
	/**
	 * Loads all four rate factors first, because every pension method reads one. "All" runs
	 * yearly, half-yearly, quarterly and monthly in that order, so modePremium receives the yearly
	 * amount first; the other types run one method each, and "Half" matches any type containing
	 * it. Exceptions are swallowed.
	 */
	public void calculation189 (String old_age, String option,double PreBudget, String type) {
		 try {
		   
		     getrates810( old_age, option);
		     
		   if(type.equals("All")) {
		    ypension(PreBudget);
		  
		    hpension(PreBudget);
		  
		    qpension(PreBudget);
		   
		    mpension(PreBudget);
		    
		   } else if(type.equals("Yearly")) {
		    ypension(PreBudget);
		   }else if(type.contains("Half")){
			   hpension(PreBudget);
		     
		   } else if(type.equals("Quarterly")) {
		    qpension(PreBudget);
		   
		   } else if(type.equals("Monthly")) {
		    mpension(PreBudget);
		  
		   }
		
		  } catch (Exception e) {
		   
		  }
	}
	
	/**
	 * Yearly payout: the amount times the rate per thousand, rounded, plus a band addition per
	 * thousand that grows with the amount (3.75, 4.00, 4.30, 4.35 from 250000 up, none below).
	 * With 300000 and a rate of 80, that is 24000 + 1125 = 25125.
	 */
	public void ypension(double PreBudget){
		try{
		   if(PreBudget >= 250000 && PreBudget <= 499999.0){
			yrlyPremium = (double) (Math.round(PreBudget * yrate / 1000)
					+ Math.round(PreBudget / 1000 * 3.75));
		}else if(PreBudget >= 500000 && PreBudget <= 749999.0){
			yrlyPremium = (double) (Math.round(PreBudget * yrate / 1000)
					+ Math.round(PreBudget / 1000 * 4.00));
		}else if(PreBudget >= 750000 && PreBudget <= 999999.0){
			yrlyPremium = (double) (Math.round(PreBudget * yrate / 1000)
					+ Math.round(PreBudget / 1000 * 4.30));
		}else if(PreBudget >= 1000000){
			yrlyPremium = (double) (Math.round(PreBudget * yrate / 1000)
					+ Math.round(PreBudget / 1000 * 4.35));
		}else{
			yrlyPremium = (double) Math.round((PreBudget * yrate/1000));
		}
		 modePremium.add(String.valueOf(yrlyPremium));
		}catch(Exception e){
		}
	}

	/**
	 * Half-yearly: the same scheme on half the per-thousand amount, with additions from 3.45 to
	 * 4.05; with 600000 the addition is round(300 × 3.70) = 1110.
	 */
	public void hpension(double PreBudget) {
		try {
			if(PreBudget >= 250000 && PreBudget <= 499999.0){
				halfYrlyPremium = (double) (Math.round(PreBudget * hrate / 1000 / 2)
						+ Math.round(PreBudget / 1000 / 2 * 3.45));
			}else if(PreBudget >= 500000 && PreBudget <= 749999.0){
				halfYrlyPremium = (double) (Math.round(PreBudget * hrate / 1000 / 2)
						+ Math.round(PreBudget / 1000 / 2 * 3.70));
			}else if(PreBudget >= 750000 && PreBudget <= 999999.0){
				halfYrlyPremium = (double) (Math.round(PreBudget * hrate / 1000 / 2)
						+ Math.round(PreBudget / 1000 / 2 * 4.00));
			}else if(PreBudget >= 1000000){
				halfYrlyPremium = (double) (Math.round(PreBudget * hrate / 1000 / 2)
						+ Math.round(PreBudget / 1000 / 2 * 4.05));
			}else{
				halfYrlyPremium = (double) Math.round((PreBudget * hrate / 1000 / 2));
			}	
			modePremium.add(String.valueOf(halfYrlyPremium));
		} catch (Exception e) {
		}
	}
	
	/**
	 * Quarterly: a quarter of the per-thousand amount, with additions from 3.35 to 3.95; with
	 * 800000 the addition is round(200 × 3.90) = 780.
	 */
	public void qpension(double PreBudget) {
		try {
			if(PreBudget >= 250000 && PreBudget <= 499999.0){
				quaterlyPermium = (double) (Math.round(PreBudget * qrate / 1000 / 4)
						+ Math.round(PreBudget / 1000 / 4 * 3.35));
			}else if(PreBudget >= 500000 && PreBudget <= 749999.0){
				quaterlyPermium = (double) (Math.round(PreBudget * qrate / 1000 / 4)
						+ Math.round(PreBudget / 1000 / 4 * 3.60));
			}else if(PreBudget >= 750000 && PreBudget <= 999999.0){
				quaterlyPermium = (double) (Math.round(PreBudget * qrate / 1000 / 4)
						+ Math.round(PreBudget / 1000 / 4 * 3.90));
			}else if(PreBudget >= 1000000){
				quaterlyPermium = (double) (Math.round(PreBudget * qrate / 1000 / 4)
						+ Math.round(PreBudget / 1000 / 4 * 3.95));
			}else{
			quaterlyPermium = (double) Math.round(PreBudget * qrate / 1000 / 4);
			}
			modePremium.add(String.valueOf(quaterlyPermium));
		} catch (Exception e) {

		}
	}
	
	/**
	 * Monthly: a twelfth of the per-thousand amount, with additions from 2.9 to 3.9; with 1200000
	 * the addition is round(100 × 3.9) = 390.
	 */
	public void mpension(double PreBudget) {
		try {
			if(PreBudget >= 250000 && PreBudget <= 499999.0){
				monthlyPremium = (double) (Math.round(PreBudget * mrate / 1000 / 12)
						+ Math.round(PreBudget / 1000 / 12 * 2.9));
			}else if(PreBudget >= 500000 && PreBudget <= 749999.0){
				monthlyPremium = (double) (Math.round(PreBudget * mrate / 1000 / 12)
						+ Math.round(PreBudget / 1000 / 12 * 3.5));
			}else if(PreBudget >= 750000 && PreBudget <= 999999.0){
				monthlyPremium = (double) (Math.round(PreBudget * mrate / 1000 / 12)
						+ Math.round(PreBudget / 1000 / 12 * 3.8));
			}else if(PreBudget >= 1000000){
				monthlyPremium = (double) (Math.round(PreBudget * mrate / 1000 / 12)
						+ Math.round(PreBudget / 1000 / 12 * 3.9));
			}else{			
			monthlyPremium = (double) Math.round(PreBudget * mrate / 1000 / 12);
			}
			modePremium.add(String.valueOf(monthlyPremium));
			modePremium.add(String.valueOf(monthlyPremium));
			modePremium.add(String.valueOf(monthlyPremium));
		} catch (Exception e) {
		
		}
	}

	/**
	 * Maps each annuity option label, ignoring case, to a code string from "0" to "9", which is
	 * passed as the policy key of the rate lookup; an unknown label gives an empty string.
	 */
	public String getOptionValue(String Option) {
		
		if (Option.equalsIgnoreCase("Life Time")) {
			    return "0";
			   } else if(Option.equalsIgnoreCase("5 Year")) {
			    return "1";
			   } else if(Option.equalsIgnoreCase("10 Year")) {
			    return "2";
			   } else if(Option.equalsIgnoreCase("15 Year")) {
			    return "3";
			   } else if(Option.equalsIgnoreCase("20 Year")) {
			    return "4";
			   } else if(Option.equalsIgnoreCase("Returns of Purchase Price")) {
			    return "5";
			   }else if(Option.equalsIgnoreCase("Increasing at 3%")) {
			    return "6";
			   }else if(Option.equalsIgnoreCase("Joint Life 50%")) {
			    return "7";
			   }else if(Option.equalsIgnoreCase("Joint Life 100%")) {
			    return "8";
			   }else if(Option.equalsIgnoreCase("Joint Life with Purchase Price")) {
			    return "9";
			   } else {
			    return "";
			  }
	}

	/**
	 * One lookup per payout frequency for the same age and option code.
	 */
	public void getrates810(String old_age, String option) {
		try {
			yrate = getPensionRates(old_age, option, "YLY");
			hrate = getPensionRates(old_age, option, "HLY");
			qrate = getPensionRates(old_age, option, "QLY");
			mrate = getPensionRates(old_age, option, "MLY");
		} catch (Exception e) {
		}
	}
	/**
	 * Reads the factor for the age, option code and frequency through DBAdapter, from the
	 * databases folder set in onCreate; errors are printed.
	 */
	public double getPensionRates(String Age, String Policy, String frequency) {
		try {
			 myAdapter = DBAdapter.getAdapter(context, dbPath);
				factor = myAdapter.getPensionFactor(Age, Policy, frequency);
		} catch (Exception e) {
		e.printStackTrace();
		}
		return factor;
	}
	

}
