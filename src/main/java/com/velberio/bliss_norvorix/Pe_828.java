/*
 * Runs the entry form for plan 828, a single-premium pension plan. onCreate builds PlanModel, then
 * the defaults, PlanValidator and PremiumCalculator that depend on it, and only then fills the age
 * list from the defaults' minimum and maximum and wires the views. Choosing an age validates it,
 * and leaving the amount field validates the amount once the age has passed; the validator keeps
 * both results as flags in PlanModel. Back returns one BIMData in a result intent. Preview runs
 * WSTask, which computes off the UI thread through IdeaMixCalculator and then opens
 * IdeaMixActivity with the rows it built.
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
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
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

public class Pe_828 extends Activity implements View.OnFocusChangeListener,
		AdapterView.OnItemSelectedListener, View.OnTouchListener, View.OnClickListener,
		TextView.OnEditorActionListener {

	static final int DATE_DIALOG_ID = 0;

	/**
	 * Last amount that passed sum-assured validation; -1 means none has passed yet, so the first
	 * check always runs.
	 */
	private long oldSumAssured = -1;

	private int oldTerm = -1;

	private DefaultValues defVal;

	private int term = 0;

	TextView plan_tv; 
	private int ppt = 0;
	private Spinner spinnerAge;
	private Spinner spinnerAnnuityOption;

	private Spinner spinnerAnnuityMode;

	private String oldMode = "";

	private ArrayAdapter<String> adapterAge;

	/**
	 * Cache for the parsed amount; Long.MIN_VALUE means not parsed yet. getPreBudget fills it and
	 * the text watcher resets it after every edit.
	 */
	private long PreBudget = Long.MIN_VALUE;

	private double years = 1d;

	private EditText txtPreBudget;

	private Button btnBack;

	private Button btnPreview;

	private ImageView img_info;

	private String plan_no = "189";

	private String mode;

	private int minAge;

	private int maxAge;
	private String[] arrAge;

	private int yrlyPremium = 0;

	private Double halfYrlyPremium = 0.0;

	private Double quaterlyPermium = 0.0;

	private Double monthlyPremium = 0.0;

	private Double yrate = 0.0;

	private Double hrate = 0.0;

	private Double qrate = 0.0;

	private Double mrate = 0.0;

	private static ArrayList<String> myPlanArray;

	private static ArrayList<String> myPlanNoArray;

	private static ProgressDialog myPd_ring = null;

	private Context context;

	private Bundle bundle;

	private String dbPath;

	private View focusedView;

	private static IdeaMixCalculator calculator;

	private DBAdapter myAdapter;

	private TextView anopt_t;

	private ArrayList<BIMData> premiumData;

	private ImageButton dateBtn;
	private EditText txtDate;
	private int year;
	private int month;
	private int day;

	private DateCalc dateCalc;

	private int spinnerPos;

	/**
	 * Month arrives zero-based, so one is added before display. Month and day are padded to two
	 * digits, so selectedMonth 2 and selectedDay 5 give "05/03/" followed by the year. The spinner
	 * is then moved to the age derived from that date.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;

			String year1 = String.valueOf(year);
			String month1 = String.valueOf((month + 1));
			String day1 = String.valueOf(day);
			if (month < 9)
				month1 = "0" + month1;
			if (day < 10)
				day1 = "0" + day1;

			txtDate.setText(day1 + "/" + month1 + "/" + year1);

			getProperAge();
		}

	};

	private PremiumCalculator premiumCalculator;

	private int plan;

	private double factor = Double.MIN_VALUE;

	private int modeFactor;

	private PlanModel planModel;

	private PlanValidator validator;

	protected boolean isSumInitlized;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_189);
		// This number is passed to PlanModel, DateCalc and the plan info screen.
		plan = 828;
		plan_tv = (TextView)findViewById(R.id.plan_no_txtv);
		plan_tv.setText("828 (Varishtha Pension Bima Yojana)");

		bundle = getIntent().getBundleExtra("bundle");
		myPlanArray = new ArrayList<String>();
		myPlanNoArray = new ArrayList<String>();

		/** Adding Plan no and Plan Name into Array List */
		myPlanArray.add("828 (Varishtha Pension Bima Yojana)");
		myPlanNoArray.add("828");

		// App-private database directory; PlanModel is given its table names together with this
		// path.
		dbPath = "/data/data/" + getPackageName() + "/databases/";
		planModel = new PlanModel("RATES_SINGLE", "CRITICAL", "TR",
				"CRITICAL_PWB", "SLRIDERMAS", "PLANS", "REBATE", dbPath, plan);

		// Construction order matters: the defaults need planModel, the validator needs both, and
		// the premium calculator needs all three.
		defVal = new ValuesPlan_14(getApplicationContext(), dbPath, planModel);

		validator = new PlanValidator(getApplicationContext(), planModel, defVal);

		premiumCalculator = new PremiumCalculator(getApplicationContext(),
				defVal, planModel, validator);

		dateCalc = new DateCalc();
		// An exception during setup is printed and swallowed, so the screen still opens and the
		// button visibility below is still applied.
		try {
			initArrays();

			initFields();

			addListeners();
		} catch (Exception e) {
			e.printStackTrace();
		}

		enableDisableButton(bundle);
	}

	private void initArrays() {
		minAge = defVal.getAgeMin();
		maxAge = defVal.getAgeMax();

		// One entry per whole age, both ends included; for example, a minimum of 60 and a maximum
		// of 65 give six strings from "60" to "65".
		arrAge = new String[maxAge - minAge + 1];

		int ag = minAge;
		int arrayIndexAge = 0;
		while (ag <= maxAge) {
			arrAge[arrayIndexAge] = String.valueOf(ag);
			ag++;
			arrayIndexAge++;

		}

	}

	private void initFields() {

		img_info = (ImageView) findViewById(R.id.info_imageView);
		spinnerAge = (Spinner) findViewById(R.id.age_spinner);
		spinnerAnnuityMode = (Spinner) findViewById(R.id.ann_mod_spinner);
		spinnerAnnuityOption = (Spinner) findViewById(R.id.ann_opt_spinner);
		anopt_t = (TextView) findViewById(R.id.an_opt_txt);

		/** Annuity Option is hidden for this plan */
		anopt_t.setVisibility(View.GONE);
		spinnerAnnuityOption.setVisibility(View.GONE);

		/** Adapter for Age */
		adapterAge = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrAge);

		adapterAge
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerAge.setAdapter(adapterAge);

		txtPreBudget = (EditText) findViewById(R.id.pre_bud_etxt);
		txtDate = (EditText) findViewById(R.id.dob_eTxt);
		dateBtn = (ImageButton) findViewById(R.id.datePic);

		btnBack = (Button) findViewById(R.id.button1);
		btnPreview = (Button) findViewById(R.id.preview_btn);

	}

	/**
	 * txtDate gets the focus listener too, but onFocusChange acts only on the amount field.
	 */
	private void addListeners() {
		txtPreBudget.addTextChangedListener(new MyTextWatcher(txtPreBudget));
		spinnerAge.setOnItemSelectedListener(this);
		spinnerAnnuityMode.setOnItemSelectedListener(this);
		img_info.setOnClickListener(this);
		txtPreBudget.setOnFocusChangeListener(this);
		txtDate.setOnFocusChangeListener(this);

		dateBtn.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnPreview.setOnClickListener(this);
		btnBack.setOnTouchListener(this);
		btnPreview.setOnTouchListener(this);

	}

	/** Method for go Back */
	@SuppressWarnings("deprecation")
	private void goBack() {
		// focusedView is set only when the amount field gains focus; clearing it fires
		// onFocusChange, so the amount is validated before the flag below is read.
		focusedView.clearFocus();
		Intent returnIntent = new Intent();

		Bundle bundle = new Bundle();
		BIMData newBIM = new BIMData();
		// If validation failed, this method does nothing further. Note that the result is sent as
		// RESULT_CANCELED, with the entry under "bim".
		if (planModel.isSAValidated()) {
			if (getPreBudget() != 0) {
				initBundle(newBIM);
				bundle.putSerializable("bim", newBIM);
				returnIntent.putExtra("bundle", bundle);
				setResult(RESULT_CANCELED, returnIntent);
				finish();
			} else {
				Toast.makeText(getApplicationContext(),
						"Sum Assured Value Should Not be Zero.",
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/** Method To get the Preview Data on Preview Button */
	@SuppressWarnings("deprecation")
	private void getPreview() {
		focusedView.clearFocus();
		Intent returnIntent = new Intent();
		Bundle bundle = new Bundle();
		BIMData newBIM = new BIMData();
		// premiumData is replaced with a one-entry list on each preview. The task is attached
		// before execute because onPreExecute needs the activity for its dialog.
		if (planModel.isSAValidated()) {
			if (getPreBudget() != 0) {
				initBundle(newBIM);
				premiumData = new ArrayList<BIMData>();
				premiumData.add(newBIM);
				WSTask w = new WSTask();
				w.attach(Pe_828.this);
				w.execute();
			} else {
				Toast.makeText(getApplicationContext(),
						"Sum Assured Value Should Not be Zero.",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void initBundle(BIMData newBIM) {
		newBIM.setStrDate(getDate());
		newBIM.setName(getName());
		newBIM.setAnnuity_mode(getAnnuityMode());
		newBIM.setAnnuity_option("");
		// The sum assured is parsed again here with Integer.parseInt, which throws for text
		// outside the int range even when getPreBudget accepted it as a long.
		newBIM.setSumAssured(Integer.parseInt(txtPreBudget.getText()
				.toString()));
		// For this single-premium plan the total and basic premium both equal the entered amount,
		// and the mode is always "Single".
		newBIM.setTotalPremium(getPremium());
		newBIM.setAge(getAge());
		newBIM.setPlan(getPlan());
		newBIM.setMode("Single");
		newBIM.setBasicPremium(getPremium());
	}

	/** For getting Date when we preview or Back */
	public String getDate() {
		// Builds today's date with no zero padding, unlike the date picker text: day 5 of month
		// index 2 gives "5/3/" plus the year.
		String todayDate = "";
		Calendar calendar = GregorianCalendar.getInstance();
		todayDate += calendar.get(Calendar.DAY_OF_MONTH) + "/"
				+ (calendar.get(Calendar.MONTH) + 1) + "/"
				+ calendar.get(Calendar.YEAR);
		return todayDate;
	}

	private int getPremium() {
		int premium;
		premium = 0;
		// Casting through double clamps the long amount to the int range, so anything above
		// Integer.MAX_VALUE becomes Integer.MAX_VALUE.
		premium = (int) (double) getPreBudget();
		return premium;
	}

	/** This method validates the pre_budget textView. */
	private void validatePreBudget() {
		long preBudget = getPreBudget();
		// Validation is skipped only when the amount equals the last one that passed and is still
		// validated. oldSumAssured is stored only on success, so a failing amount is checked again
		// on the next focus loss.
		if (oldSumAssured != preBudget || !planModel.isSAValidated()) {
			validator.validateSumAssured(preBudget);

			if (!planModel.isSAValidated()) {

				// Refocus is posted so it runs after the current focus-change dispatch has
				// finished.
				txtPreBudget.post(new Runnable() {

					public void run() {
						txtPreBudget.requestFocus();
					}
				});

			} else
				oldSumAssured = preBudget;
		}
	}

	private void validateAge() {
		int age = getAge();
		validator.validateAge(age);
	}

	public int getPlan() {
		return plan;
	}

	public String getAnnuityMode() {
		return spinnerAnnuityMode.getSelectedItem().toString();
	}

	public int getAge() {
		// Ages are stored as strings in the adapter, so the selected item is parsed back to an
		// int.
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}

	private String getName() {
		EditText sname = (EditText) findViewById(R.id.name_etxt);
		if (sname.getText() != null)
			return sname.getText().toString();
		else
			return "";

	}

	/** Shows only the Preview button when opened for a specific plan */
	private void enableDisableButton(Bundle bundle) {
		// Reads the field set in onCreate, which is the same object passed in as the parameter.
		if (this.bundle.getBoolean("PLAN_SPECIFIC")) {
			btnBack.setVisibility(View.GONE);
			btnPreview.setVisibility(View.VISIBLE);
		}
	}

	private long getPreBudget() {
		// Parses only when the cache is empty; empty or non-numeric text gives 0, and that 0 stays
		// cached until the text changes.
		if (PreBudget == Long.MIN_VALUE) {
			try {
				PreBudget = Long.parseLong(txtPreBudget.getText().toString());
			} catch (Exception e) {
				PreBudget = 0;
			}
		}
		return PreBudget;
	}

	/** Method is onClick for buttons */
	@Override
	public void onClick(View v) {

		// Back and Preview both need a positive amount; zero or a negative value only shows a
		// toast.
		if (v.getId() == btnBack.getId()) {
			if (getPreBudget() > 0) {
				goBack();
			} else {
				Toast.makeText(getApplicationContext(),
						"Please Enter Correct Details !", Toast.LENGTH_SHORT)
						.show();
			}
		} else if (v.getId() == img_info.getId()) {
			Intent info_intent = new Intent(this.getBaseContext(),
					PlanInfoDetails.class);
			Bundle bun = new Bundle();
			bun.putString("plan", String.valueOf(plan));
			info_intent.putExtras(bun);
			startActivity(info_intent);
		} else if (v.getId() == btnPreview.getId()) {
			if (getPreBudget() > 0) {
				getPreview();
			} else {
				Toast.makeText(getApplicationContext(),
						"Please Enter Correct Details !", Toast.LENGTH_SHORT)
						.show();
			}
		} else if (v.getId() == dateBtn.getId()) {
			// The deprecated showDialog call routes to onCreateDialog with this id.
			showDialog(DATE_DIALOG_ID);
		}
	}

	/** Method onTouch for changing text color */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == btnBack.getId()) {
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				btnBack.setTextColor(Color.RED);
			else if (event.getAction() == MotionEvent.ACTION_UP)
				btnBack.setTextColor(Color.BLACK);
		} else if (v.getId() == btnPreview.getId()) {
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				btnPreview.setTextColor(Color.RED);
			else if (event.getAction() == MotionEvent.ACTION_UP)
				btnPreview.setTextColor(Color.BLACK);
		}
		// Returning false lets the click still reach onClick after the colour change.
		return false;
	}

	/** onItemSelected for Spinner */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Choosing an annuity mode has no effect here; the selection is read only when initBundle
		// builds the BIMData.
		if (parent.getId() == spinnerAnnuityMode.getId()) {

		} else if (parent.getId() == spinnerAge.getId()) {
			// The age is stored in the model before validation so the validator sees the new
			// value.
			planModel.setAge(getAge());
			validateAge();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/** onFocus while Focus Change */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		if (v.getId() == txtPreBudget.getId()) {
			// The amount is validated on focus loss only after the age has passed; otherwise
			// leaving the field does nothing.
			if (!hasFocus && planModel.isAgeValidated())
				validatePreBudget();
			else if (hasFocus)
				focusedView = txtPreBudget;
		}

	}

	/** Static Method for Generating the Previewed Data */
	private static String calculatePreviewData(Pe_828 ideaMix,
			Intent backIntent) {
		// Returns null on success, with the model stored in backIntent under "bun"; otherwise
		// returns the message to show. It runs from doInBackground and replaces the shared static
		// calculator.
		if (!ideaMix.getPremiumData().isEmpty()) {
			Bundle backb = new Bundle();
			IdeaMixModel mixModel = new IdeaMixModel(ideaMix.getPremiumData()
					.get(0).getName(), ideaMix.getPremiumData().get(0).getAge());
			String pat = "/data/data/" + ideaMix.getPackageName()
					+ "/databases/";

			calculator = new IdeaMixCalculator(
					ideaMix.getApplicationContext(), pat,
					ideaMix.getPremiumData(), mixModel);
			if (calculator.calculateSpecificPlan() > 0) {

				backb.putSerializable("model", mixModel);
				backIntent.putExtra("bun", backb);
				return null;
			} else {
				return "Please Correct your Values.";
			}

		}
		return "Please Fill Full Details for Plan Presentation!";
	}

	/** getting PreviewData */
	public ArrayList<BIMData> getPremiumData() {

		return premiumData;
	}

	/**
	 * This method is used to get the data from the BIMData and set it into
	 * ArrayList to be recieved on next Activity.
	 * 
	 * @return ArrayList<String []> list
	 */
	@SuppressWarnings("null")
	private ArrayList<String[]> getTotalPlanDetails() {
		// Builds ten-column rows only for entries marked for preview. Column 0 is the 1-based
		// position and column 4 is "term/ppt". An exception ends the loop silently and returns the
		// rows built so far.
		ArrayList<String[]> list = null;
		try {
			list = new ArrayList<String[]>();
			for (int i = 0; i < premiumData.size(); i++) {
				if (premiumData.get(i).isPreviewSelected()) {
					String[] ary = new String[10];
					ary[0] = String.valueOf(i + 1);
					ary[1] = String.valueOf(premiumData.get(i).getStrDate());
					ary[2] = String.valueOf(premiumData.get(i).getAge());
					ary[3] = String.valueOf(premiumData.get(i).getPlan());
					ary[4] = String.valueOf(premiumData.get(i).getTerm()) + "/"
							+ String.valueOf(premiumData.get(i).getPpt());
					ary[5] = String.valueOf(premiumData.get(i).getMode());
					ary[6] = String.valueOf(premiumData.get(i).getSumAssured());
					ary[7] = String
							.valueOf(premiumData.get(i).getBasicPremium());
					ary[8] = String.valueOf(premiumData.get(i).getRiderPremium());
					ary[9] = String.valueOf(premiumData.get(i).getTotalPremium());
					list.add(ary);
				}
			}
		} catch (Exception e) {
			
		}
		return list;

	}

	private String getDateOfBirth() {
		return txtDate.getText().toString();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			// The picker opens on today's date.
			Calendar c = Calendar.getInstance();
			int cyear = c.get(Calendar.YEAR);
			int cmonth = c.get(Calendar.MONTH);
			int cday = c.get(Calendar.DAY_OF_MONTH);
			return new DatePickerDialog(this, datePickerListener, cyear,
					cmonth, cday);
		}
		return null;
	}

	private void getProperAge() {
		String age;
		// An age outside the range shows a toast but still moves the spinner;
		// ArrayAdapter.getPosition gives -1 for a value not in the list.
		age = dateCalc.getCurrentAge(plan, getDateOfBirth());
		if ((Integer.parseInt(age) >= minAge)
				&& (Integer.parseInt(age) <= maxAge)) {

		} else {
			Toast.makeText(
					getApplicationContext(),
					"Please select age between " + String.valueOf(minAge)
							+ " to " + String.valueOf(maxAge),
					Toast.LENGTH_SHORT).show();
		}

		spinnerPos = adapterAge.getPosition(age);
		spinnerAge.setSelection(spinnerPos);
	}

	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		return false;

	}

	class MyTextWatcher implements TextWatcher {

		private View view;

		public MyTextWatcher(View view) {
			this.view = view;
		}

		@Override
		public void afterTextChanged(Editable editable) {
			// Any edit clears the sum-assured flag and the cached amount, so the next read
			// reparses the text and the next focus loss validates it again.
			if (view.getId() == txtPreBudget.getId()) {
				planModel.setSAValidated(false);
				PreBudget = Long.MIN_VALUE;
				Pe_828.this.isSumInitlized = true;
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
	 * Static nested task tied to the activity through attach, which must be called before execute.
	 * The progress dialog is held in the static field myPd_ring.
	 */
	public static class WSTask extends AsyncTask<Void, Integer, Void> {
		private Pe_828 activity = null;
		private String exception = null;
		private Intent backIntent = null;
		private boolean isFinished;

		public void attach(Pe_828 ideaMix) {
			this.activity = ideaMix;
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
		protected Void doInBackground(Void... params) {

			// backIntent must exist before calculatePreviewData can store its result in it. The
			// plan lists, the "agntCpy" flag and the preview rows are then added.
			backIntent = new Intent(activity, IdeaMixActivity.class);
			exception = calculatePreviewData(activity, backIntent);
			Bundle plansIntentBun = new Bundle();
			plansIntentBun.putStringArrayList("planlist",
					Pe_828.myPlanArray);
			plansIntentBun.putStringArrayList("planNolist",
					Pe_828.myPlanNoArray);
			plansIntentBun.putString("agntCpy", "false");
			backIntent.putExtra("plansDetails", activity.getTotalPlanDetails());
			backIntent.putExtra("bundle", plansIntentBun);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			this.isFinished = true;
			// The dialog is closed first, then either the error is shown in an alert or
			// IdeaMixActivity is started.
			myPd_ring.dismiss();

			if (exception != null) {
				CustomAlert.getAlert(exception, activity);
			} else {
				activity.startActivity(backIntent);
			}

		}

		public boolean isFinished() {
			return isFinished;
		}

		/**
		 * Sets the finished flag without running the task, just as onPostExecute does.
		 */
		public void setFinished() {
			this.isFinished = true;

		}

	}



}
