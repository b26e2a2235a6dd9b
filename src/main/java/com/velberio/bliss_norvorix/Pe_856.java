/*
 * An Android form screen for one single-premium annuity plan. It collects age, annuity mode,
 * purchase price and tax rate, and checks the purchase price against bounds that depend on the
 * mode. It then either returns a BIMData record to the calling screen or runs a background
 * calculation and opens a preview screen. onCreate builds the shared PlanModel, default values,
 * validator and calculator. Edits, focus changes and spinner selections keep planModel's
 * purchase-price-validated flag and the cached PreBudget current. getPreview fills premiumData,
 * and WSTask reads it on a worker thread through calculatePreviewData.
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

/**
 * The activity registers itself as the focus, item-selection, touch and click listener, so one
 * instance handles events from all of its widgets.
 */
public class Pe_856 extends Activity implements View.OnFocusChangeListener,
		AdapterView.OnItemSelectedListener, View.OnTouchListener, View.OnClickListener,

		TextView.OnEditorActionListener {

	private int plan;
	private View focusedView;
	private ArrayAdapter<String> adapterAge;
	private Spinner spinnerAge, spinnerAnnuityMode, spinnerAnnuityOption;
	TextView plan_tv;
	private TextView anopt_t;
	private EditText txtPreBudget, txtDate,etTax;
	private long oldSumAssured = -1;
	private int oldTerm = -1, term = 0, ppt = 0,
			minAge, maxAge;
	private String oldMode = "";
	private ImageButton dateBtn;
	private Context context;
	private Bundle bundle;
	/**
	 * Long.MIN_VALUE means the purchase price has not been parsed since the last edit; the text
	 * watcher resets the field to it and getPreBudget fills it in.
	 */
	private long PreBudget = Long.MIN_VALUE;
	private Button btnBack, btnPreview;
	private ImageView img_info;
	private String mode;
	/**
	 * Becomes true after the first edit of the purchase price; a change of annuity mode rechecks
	 * the price only once this is set.
	 */
	protected boolean isSumInitlized;
	private int modeFactor;
	private PremiumCalculator premiumCalculator;
	private PlanModel planModel;
	private PlanValidator validator;
	private double years = 1;
	/**
	 * Runs on WSTask's worker thread and returns null on success or a message to show. An empty
	 * premiumData list yields the "fill details" message. When calculateSpecificPlan() returns
	 * more than zero, the model is stored under "model" in a bundle placed as "bun" on the intent.
	 * The calculator is kept in a static field.
	 */
	private static String calculatePreviewData(Pe_856 activity, Intent intent) {
		if (activity.getPremiumData().isEmpty()) {
			return "Please Fill Full Details for Plan Presentation!";
		}
		Bundle bun = new Bundle();
		IdeaMixModel model = new IdeaMixModel(activity.getPremiumData().get(0)
				.getName(), activity.getPremiumData().get(0).getAge());

		String dbPath = "/data/data/" + activity.getPackageName()
				+ "/databases/";
		calculator = new IdeaMixCalculator(activity.getApplicationContext(),
				dbPath, activity.getPremiumData(), model);
		if (calculator.calculateSpecificPlan() > 0) {
			bun.putSerializable("model", model);
			intent.putExtra("bun", bun);
			return null;
		}
		return "Please Correct your Values.";
	}

	private String plan_no = "856";
	private int yrlyPremium = 0;
	private Double halfYrlyPremium = 0.0;
	private Double quaterlyPermium = 0.0;
	private Double monthlyPremium = 0.0;
	private Double yrate = 0.0;
	private Double hrate = 0.0;
	private Double qrate = 0.0;
	private Double mrate = 0.0;
	private double factor = Double.MIN_VALUE;
	
	private DateCalc dateCalc;
	private String[] arrAge;
	static final int DATE_DIALOG_ID = 0;
	private int year, month, day, spinnerPos;
	private LinearLayout linLayoutTax;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_189);
		// The plan number 856 is used for the title, the PlanModel, the info screen and the age
		// calculation from the date of birth.
		plan= 856;
		plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
		plan_tv.setText(String.valueOf(this.getPlan()) + " "
				+ "(PMV Vandana Yojana)");

		// The caller must supply this "bundle" extra, because enableDisableButton reads
		// PLAN_SPECIFIC from it at the end of onCreate.
		bundle = getIntent().getBundleExtra("bundle");
		// These static lists each hold one entry, and doInBackground sends them to the preview
		// screen.
		myPlanArray = new ArrayList<String>();
		myPlanNoArray = new ArrayList<String>();
		myPlanArray.add("856 (PMV Vandana Yojana)");
		myPlanNoArray.add("856");
		dbPath = "/data/data/" + getPackageName() + "/databases/";
		planModel = new PlanModel("RATES_SINGLE", "CRITICAL", "TR",
				"CRITICAL_PWB", "SLRIDERMAS", "PLANS", "REBATE", dbPath, plan);
		
		// defVal supplies the age bounds and the service tax, and validator and premiumCalculator
		// share the same planModel and defVal.
		defVal = new ValuesPlan_14(getApplicationContext(), dbPath, planModel);
		validator = new PlanValidator(this.getApplicationContext(), planModel,
				defVal);
		premiumCalculator = new PremiumCalculator(this.getApplicationContext(),
				defVal, planModel, validator);
		dateCalc = new DateCalc();
		// The order matters: initFields builds the age adapter from arrAge, and addListeners
		// attaches to views that initFields looks up. An exception is only printed, and setup
		// still goes on to enableDisableButton.
		try {
			
			initArrays();
			initFields();
			addListeners();
	
		} catch (Exception e) {
			e.printStackTrace();
		}

		enableDisableButton(bundle);
	
	}
	/**
	 * Fills arrAge with one string per age from minAge to maxAge inclusive; for example, bounds 40
	 * and 42 give "40", "41" and "42".
	 */
	private void initArrays() {
		minAge = defVal.getAgeMin();
		maxAge = defVal.getAgeMax();
		arrAge = new String[maxAge - minAge + 1];
		int index = 0;
		for (int i = minAge; i <= maxAge; i++) {
			arrAge[index] = String.valueOf(i);
			index++;
		}
	}

	public ArrayList<BIMData> getPremiumData() {
		return premiumData;
	}

	private void initFields() {

		img_info = (ImageView) findViewById(R.id.info_imageView);
		spinnerAge = (Spinner) findViewById(R.id.age_spinner);

		spinnerAnnuityMode = (Spinner) findViewById(R.id.ann_mod_spinner);
		spinnerAnnuityOption = (Spinner) findViewById(R.id.ann_opt_spinner);
		anopt_t = (TextView) findViewById(R.id.an_opt_txt);
		// The annuity option row stays hidden, and initBundle always sends an empty annuity
		// option.
		anopt_t.setVisibility(View.GONE);
		spinnerAnnuityOption.setVisibility(View.GONE);
		
		
		adapterAge = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrAge);
		adapterAge
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerAge.setAdapter(adapterAge);
		txtPreBudget = (EditText) findViewById(R.id.pre_bud_etxt);
		linLayoutTax=(LinearLayout)findViewById(R.id.tax_ll);
		etTax=(EditText)findViewById(R.id.tax_edit_text);
		// The tax field starts at 30; empty or non-numeric text counts as 0.
		etTax.setText(String.valueOf(30));
		this.txtDate = (EditText) findViewById(R.id.dob_eTxt);
		dateBtn = (ImageButton)findViewById(R.id.datePic);
		btnBack = (Button) findViewById(R.id.button1);
		btnPreview = (Button) findViewById(R.id.preview_btn);
	}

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

	/**
	 * Sends the form back as a BIMData under "bim" with RESULT_CANCELED and finishes the activity.
	 * It acts only when the purchase price has passed validatePreBudget and is nonzero; if
	 * validation has not passed, the click does nothing visible. focusedView is set only when the
	 * purchase price field gains focus.
	 */
	private void goBack() {
		focusedView.clearFocus();
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		BIMData data = new BIMData();

		if (planModel.isSAValidated()) {

			if (getPreBudget() != 0) {
				initBundle(data);
				bundle.putSerializable("bim", data);
				intent.putExtra("bundle", bundle);
				setResult(RESULT_CANCELED, intent);
				this.finish();
			} else
				Toast.makeText(getApplicationContext(),
						"Sum Assured Value Should Not be Zero.",
						Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Replaces premiumData with a one-entry list built from the form and starts WSTask attached to
	 * this activity. The tax limit is set on the BIMData class, not on the new instance.
	 */
	private void getPreview() {
		focusedView.clearFocus();
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		BIMData data = new BIMData();

		if (planModel.isSAValidated()) {

			if (getPreBudget() != 0) {
				initBundle(data);
				BIMData.setTaxLimit(45000);
				this.premiumData = new ArrayList<BIMData>();
				premiumData.add(data);
				WSTask wstask = new WSTask();
				wstask.attach(this);
				wstask.execute();
			} else
				Toast.makeText(getApplicationContext(),
						"Sum Assured Value Should Not be Zero.",
						Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Term is fixed at 10, premium paying term at 1 and mode at "Single". The sum assured, total
	 * premium and basic premium all equal the purchase price. Callers reach this only after
	 * validation, so the price text lies within the mode bounds and fits Integer.parseInt.
	 */
	private void initBundle(BIMData bim) {
		bim.setStrDate(this.getDate());
		bim.setName(this.getName());
		bim.setTerm(10);
		bim.setPpt(1);
		bim.setAnnuity_mode(this.getAnnuityMode());
		bim.setAnnuity_option("");
		bim.setSumAssured(Integer.parseInt(this.txtPreBudget.getText()
				.toString()));
		bim.setTotalPremium(this.getPremium());
		bim.setAge(this.getAge());
		bim.setPlan(this.getPlan());
		bim.setMode("Single");
		bim.setYieldOption(this.getYieldOption());
		bim.setServiceTax(defVal.getServiceTax());
		BIMData.setTax(this.getTax());
		bim.setBasicPremium(this.getPremium());
		
	}

	

	/**
	 * The yield spinner is looked up again on every call, and its selected item's text is
	 * returned.
	 */
	private String getYieldOption() {
		Spinner spinnerYield = (Spinner) findViewById(R.id.yield_spinner);
		return (spinnerYield.getSelectedItem().toString());
	}

	/**
	 * Builds today's date as day/month/year without zero padding; Calendar months count from 0,
	 * hence the +1.
	 */
	public String getDate() {
		Calendar cal = GregorianCalendar.getInstance();
		return cal.get(Calendar.DATE) + "/" + (cal.get(Calendar.MONTH) + 1)
				+ "/" + cal.get(Calendar.YEAR);

	}

	/**
	 * Narrows the long purchase price to int through a double; validated prices are at most
	 * 1500000, which fits.
	 */
	private int getPremium() {
		return (int) (double) (getPreBudget());
	}

	/**
	 * Only afterTextChanged has a body. For the purchase price field, it clears the validated
	 * flag, resets the cached price to the sentinel and marks the price as edited.
	 */
	class MyTextWatcher implements TextWatcher {
		private View view;

		public MyTextWatcher(View view) {
			this.view = view;
		}

		@Override
		public void beforeTextChanged(CharSequence sequence, int start,
				int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence sequence, int start,
				int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable sequence) {
			switch (view.getId()) {
			case R.id.pre_bud_etxt:

				planModel.setSAValidated(false);
				PreBudget = Long.MIN_VALUE;
				isSumInitlized = true;
				break;
			}
		}
	}

	/**
	 * Accepts the price only inside the selected mode's inclusive range. Yearly allows
	 * 144578–1445784, a mode containing "Half" allows 147601–1476014, Quarterly allows
	 * 149068–1490684, and Monthly or All allows 150000–1500000. For example, 145000 under
	 * Quarterly is below 149068, so a toast is shown and the flag stays false. A mode matching
	 * none of these also leaves the flag false.
	 */
	private void validatePreBudget() {
		
		long sumAssured=this.getPreBudget();
		planModel.setSAValidated(false);
		if (this.getAnnuityMode().equals("Yearly")) {
			if (sumAssured < 144578) {
				
				Toast.makeText(
						getApplicationContext(),
						"Invalid purchase price value. Minimum purchase price for yearly annuity is Rs."
								+ String.valueOf(144578) + " .",
						Toast.LENGTH_SHORT).show();
			} else if (sumAssured > 1445784) {
				
				Toast.makeText(
						getApplicationContext(),
						"Invalid purchase price value. Maximum purchase price for yearly annuity is Rs."
								+ String.valueOf(1445784) + " .",
						Toast.LENGTH_SHORT).show();
			} else {
				
				planModel.setSAValidated(true);
			}
		} else if (this.getAnnuityMode().contains("Half")) {
			if (sumAssured < 147601) {
				
				Toast.makeText(
						getApplicationContext(),
						"Invalid purchase price value. Minimum purchase price for half yearly annuity is Rs."
								+ String.valueOf(147601) + " .",
						Toast.LENGTH_SHORT).show();
			} else if (sumAssured > 1476014) {
				
				Toast.makeText(
						getApplicationContext(),
						"Invalid purchase price value. Maximum purchase price for half yearly annuity is Rs."
								+ String.valueOf(1476014) + " .",
						Toast.LENGTH_SHORT).show();
			} else {
				
				planModel.setSAValidated(true);
			}
		} else if (this.getAnnuityMode().equals("Quarterly")) {
			if (sumAssured < 149068) {
				
				Toast.makeText(
						getApplicationContext(),
						"Invalid purchase price value. Minimum purchase price for quarterly annuity is Rs."
								+ String.valueOf(149068) + " .",
						Toast.LENGTH_SHORT).show();

			} else if (sumAssured > 1490684) {
				
				Toast.makeText(
						getApplicationContext(),
						"Invalid purchase price value. Maximum purchase price for quarterly annuity is Rs."
								+ String.valueOf(1490684) + " .",
						Toast.LENGTH_SHORT).show();

			} else {
				
				planModel.setSAValidated(true);
			}
		} else if (this.getAnnuityMode().equals("Monthly")) {
			if (sumAssured < 150000) {
				
				Toast.makeText(
						getApplicationContext(),
						"Invalid purchase price value. Minimum purchase price for monthly annuity is Rs."
								+ String.valueOf(150000) + " .",
						Toast.LENGTH_SHORT).show();

			} else if (sumAssured > 1500000) {
				
				Toast.makeText(
						getApplicationContext(),
						"Invalid purchase price value. Maximum purchase price for monthly annuity is Rs."
								+ String.valueOf(1500000) + " .",
						Toast.LENGTH_SHORT).show();

			} else {
				
				planModel.setSAValidated(true);
			}
		}
		else if (this.getAnnuityMode().equals("All")) {
			if (sumAssured < 150000) {
				
				Toast.makeText(
						getApplicationContext(),
						"Invalid purchase price value. Minimum purchase price for monthly annuity is Rs."
								+ String.valueOf(150000) + " .",
						Toast.LENGTH_SHORT).show();

			} else if (sumAssured > 1500000) {
				
				Toast.makeText(
						getApplicationContext(),
						"Invalid purchase price value. Maximum purchase price for monthly annuity is Rs."
								+ String.valueOf(1500000) + " .",
						Toast.LENGTH_SHORT).show();

			} else {
				
				planModel.setSAValidated(true);
			}
		}


		// The focus request is posted, so it runs after the current focus or selection event
		// finishes rather than inside it, and returns the cursor to the rejected price.
		if (!planModel.isSAValidated()) {
			txtPreBudget.post(new Runnable() {
				@Override
				public void run() {
					txtPreBudget.requestFocus();
				}
			});
		}

	}

	private void validateAge() {
		validator.validateAge(this.getAge());
	}

	public int getPlan() {
		return plan;
	}

	public String getAnnuityMode() {

		return spinnerAnnuityMode.getSelectedItem().toString();

	}

	public int getAge() {
		// The spinner entries come from arrAge, so each is a plain integer string.
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}

	private String getName() {
		EditText editText = (EditText) findViewById(R.id.name_etxt);
		if (editText.getText() != null)
			return editText.getText().toString();
		else
			return "";

	}

	/**
	 * When PLAN_SPECIFIC is true, the back button is hidden and the preview button and tax row are
	 * shown; otherwise the layout's own visibility is kept.
	 */
	private void enableDisableButton(Bundle bundle) {

		if (bundle.getBoolean("PLAN_SPECIFIC")) {

			btnBack.setVisibility(View.GONE);
			btnPreview.setVisibility(View.VISIBLE);
			linLayoutTax.setVisibility(View.VISIBLE);
			
		}

	}

	/** Parses the purchase price once per edit; unparsable input counts as zero. */
	private long getPreBudget() {
		if (PreBudget == Long.MIN_VALUE) {
			try {
				// The parsed value is cached until the next edit, so repeated checks after a mode
				// change do not parse the text again.
				PreBudget = Long.parseLong(txtPreBudget.getText().toString());
			} catch (Exception e) {
				PreBudget = 0;
			}
		}
		return PreBudget;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == btnBack.getId()) {
			if (this.getPreBudget() > 0)
				goBack();
			else
				Toast.makeText(getApplicationContext(),
						"Please Enter Correct Details !", Toast.LENGTH_SHORT)
						.show();

		} else if (view.getId() == img_info.getId()) {
			Intent intent = new Intent(this.getBaseContext(),
					PlanInfoDetails.class);
			Bundle bundle = new Bundle();
			bundle.putString("plan", String.valueOf(plan));
			intent.putExtras(bundle);
			startActivity(intent);
		}
		else if (view.getId() == btnPreview.getId()) {
			if (this.getPreBudget() > 0)
				getPreview();
			else
				Toast.makeText(getApplicationContext(),
						"Please Enter Correct Details !", Toast.LENGTH_SHORT)
						.show();

		}
		else if (view.getId() == dateBtn.getId()) { 
			showDialog(DATE_DIALOG_ID);

			} 
			
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (view.getId() == btnBack.getId()) {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				btnBack.setTextColor(Color.RED);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				btnBack.setTextColor(Color.BLACK);
			}
		} else if (view.getId() == btnPreview.getId()) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				btnPreview.setTextColor(Color.RED);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				btnPreview.setTextColor(Color.BLACK);
			}

		}

		return false;
	}

	@Override
	public boolean onEditorAction(TextView view, int KeyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onItemSelected(AdapterView<?> view, View arg1, int arg2,
			long arg3) {
	
		switch (view.getId()) {
		case R.id.ann_mod_spinner:
			planModel.setSAValidated(false);
			if (isSumInitlized && planModel.isAgeValidated())
				validatePreBudget();
			
			
			break;

		case R.id.age_spinner:
			planModel.setAge(this.getAge());
			validateAge();
			break;
		
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> view) {

	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		switch (view.getId()) {
		case R.id.pre_bud_etxt:

			if (!hasFocus && planModel.isAgeValidated()) {
				validatePreBudget();
			} else if (hasFocus) {
				focusedView = txtPreBudget;
			}
			break;
		
		}
	}

	/**
	 * Static, so the static WSTask can show the dialog in onPreExecute and dismiss it in
	 * onPostExecute.
	 */
	private static ProgressDialog myPd_ring = null;
	private DBAdapter myAdapter;
	private String dbPath;
	private ArrayList<BIMData> premiumData;
	private DefaultValues defVal;
	private static ArrayList<String> myPlanArray, myPlanNoArray;
	private static IdeaMixCalculator calculator;

	/**
	 * A static nested task that reaches the activity only through attach, which must be called
	 * before execute because onPreExecute uses the activity for the progress dialog. isFinished
	 * turns true in onPostExecute or through setFinished.
	 */
	public static class WSTask extends AsyncTask<Void, Integer, Void> {

		private Pe_856 activity = null;
		private String exception = null;
		private Intent intent = null;
		private boolean isFinished;

		public void attach(Pe_856 activity) {
			this.activity = activity;
		}

		public void detach() {
			this.activity = null;
		}

		@Override
		protected void onPreExecute() { // is called on UI Thread

			super.onPreExecute();
			myPd_ring = ProgressDialog.show(activity, "Please wait",
					"Calculation in Process....", true);
			myPd_ring.setCancelable(true);
			myPd_ring.setInverseBackgroundForced(true);
		}

		@Override
		protected Void doInBackground(Void... params) { // This method is called
														// on a Worker Thread

			intent = new Intent(activity, IdeaMixActivity.class);
			exception = Pe_856.calculatePreviewData(activity, intent);
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("planlist", myPlanArray);
			bundle.putStringArrayList("planNolist", myPlanNoArray);
			bundle.putString("agntCpy", "false");
			intent.putExtra("plansDetails", activity.getTotalPlanDetails());
			intent.putExtra("bundle", bundle);
			return null;

		}

		@Override
		protected void onPostExecute(Void result) { // executed on UI Thread

			super.onPostExecute(result);
			isFinished = true;
			myPd_ring.dismiss();
			// exception holds a message string rather than a Throwable. When it is non-null an
			// alert is shown; otherwise the preview screen starts.
			if (exception != null) { // deliver or report the exception

				CustomAlert.getAlert(exception, activity);
			} else { // interact with the UI

				activity.startActivity(intent);
			}
		}

		public boolean isFinished() {
			return isFinished;
		}

		public void setFinished() {
			isFinished = true;
		}
	}

	/**
	 * Makes one 18-column row for each premium entry whose isPreviewSelected is true. The first
	 * column is the 1-based position, and the fifth joins term and premium paying term, giving
	 * "10/1" for entries built by initBundle. The last column is element 1 of the service tax
	 * array. Any exception stops the loop, and the rows built so far are returned.
	 */
	private ArrayList<String[]> getTotalPlanDetails() {
		ArrayList<String[]> planRecord = new ArrayList<String[]>();
		try {
			for (int i = 0; i < premiumData.size(); i++) {
				if (premiumData.get(i).isPreviewSelected())
					planRecord.add(new String[] {
							String.valueOf(i + 1),
							String.valueOf(premiumData.get(i).getStrDate()),
							String.valueOf(premiumData.get(i).getAge()),
							String.valueOf(premiumData.get(i).getPlan()),
							String.valueOf(premiumData.get(i).getTerm())
									+ "/"
									+ String.valueOf(premiumData.get(i)
											.getPpt()),
							String.valueOf(premiumData.get(i).getMode()),
							String.valueOf(premiumData.get(i).getSumAssured()),
							String.valueOf(premiumData.get(i)
									.getBasicPremium()),
							String.valueOf(premiumData.get(i).getRiderPremium()),
							String.valueOf(premiumData.get(i)
									.getTotalPremium()),
							String.valueOf(premiumData.get(i).getSumDAB()),
							String.valueOf(premiumData.get(i).getSumTR()),
							String.valueOf(premiumData.get(i).getSecondPremium()),
							String.valueOf(premiumData.get(i).getJointLifeAge()),
							String.valueOf(premiumData.get(i).isPwbTaken()),
							String.valueOf(premiumData.get(i).getSumCIR()),
							String.valueOf(premiumData.get(i).getYieldOption()),
							String.valueOf(premiumData.get(i).getServiceTax()[1])

					});
			}

		} catch (Exception e) {
			
		}
		return planRecord;

	}

	public int getTax() {
		try {
			return Integer.parseInt(etTax.getText().toString());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private String getDateOfBirth() {

		return this.txtDate.getText().toString();

	}

	/**
	 * The date picker opens on today's date; any other dialog id gets null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
	    final Calendar c = Calendar.getInstance();
	    switch (id) { 
	    case DATE_DIALOG_ID : 
	      return new DatePickerDialog(this,
	                  datePickerListener, 
	                  c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
	    } 
	    return null; 
	}
	
	/**
	 * Stores the picked date and writes it as dd/mm/yyyy with zero padding. Months arrive 0-based,
	 * so month < 9 means the shown month is below 10; for example, selectedMonth 8 becomes "09"
	 * and selectedDay 7 becomes "07". The age spinner is then synced from the new date.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			year = selectedYear; month = selectedMonth; day = selectedDay;
			String acyear = String.valueOf(selectedYear);
			String acdate = String.valueOf(selectedDay);
			String acmonth = String.valueOf(selectedMonth + 1);
			if (month < 9)
				acmonth = "0" + acmonth;
			if (day < 10)
				acdate = "0" + acdate;

			txtDate.setText(acdate + "/" + acmonth + "/" + acyear);
			getProperAge();
		}
	};
	/**
	 * DateCalc turns the typed date of birth into an age string for this plan. An age outside
	 * minAge..maxAge shows a toast, but the code still moves the age spinner to the entry whose
	 * text matches that age.
	 */
	private void getProperAge() {

		String ageFromDate = dateCalc.getCurrentAge(this.getPlan(), 
				this.getDateOfBirth());

	if (Integer.parseInt(ageFromDate) < minAge || Integer.parseInt(ageFromDate) > maxAge) {
		Toast.makeText(
					getApplicationContext(),
					"Please select age between " + String.valueOf(minAge)
							+ " to " + String.valueOf(maxAge),
					Toast.LENGTH_SHORT).show();
	}

		spinnerPos = adapterAge.getPosition(ageFromDate);

		spinnerAge.setSelection(spinnerPos);
  }

}
