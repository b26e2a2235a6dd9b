/*
 * Collects a child-plan quotation (plan 159) and, when the back button succeeds, returns it to the
 * calling activity as a BIMData filled with the inputs and the premiums from PremiumCalculator.
 * onCreate builds one PlanModel and passes it to the defaults, validator and calculator, so
 * whatever the screen writes into the model is seen by all three. The selection listeners push
 * each choice into the model and cascade: a new mode rebuilds the term list, and a new term
 * rebuilds the premium-paying-term list and refreshes bonus and FAB. Sum assured is parsed once
 * into a cached field, invalidated on every edit, and validated when its field loses focus or
 * before returning.
 */
package com.velberio.bliss_norvorix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import default_values.DefaultValues;
import default_values.ValuesPlan_14;

import norvorix.BIMData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import fenbetec.PlanModel;
import fenbetec.PlanValidator;
import fenbetec.PremiumCalculator;

import util.CustomMath;

public class Ci_159 extends Activity implements View.OnFocusChangeListener,
		AdapterView.OnItemSelectedListener, View.OnTouchListener, View.OnClickListener,
		TextView.OnEditorActionListener {

	TextView plan_tv; 
	
	private Spinner spinnerAge;
	private Spinner spinnerPPT;
	private Spinner spinnerTerm;
	private Spinner spinnerMode;
	private Spinner spinnerPWB;
	private Spinner spinnerTRider;
	private Spinner spinnerProAge;
	private Spinner spinnerPreCount;
	private Spinner spinnerAPYear;

	
	/**
	 * Child age choices from getAgeMin to getAgeMax inclusive, as strings; initArrays must fill
	 * this before initFields hands it to the age adapter.
	 */
	private String[] arrAge;
	
	private EditText txtSumAssured;
	private EditText txtLoyality;
	private EditText txtBonus;
	private EditText txtFab;
	private EditText txtName;
	
	private Button btnBack;
	private CheckBox chkContinuation;

	
	private Bundle bundle;	
	
	private int plan;
	private String mode;
	/**
	 * Stays -1 until a sum assured passes validation; validateSumAssured compares each new entry
	 * with it so an unchanged value is not validated again.
	 */
	private long oldSumAssured = -1;
	private int oldTerm = -1;
	private int term = 0;
	private long oldSumDab = -1;
	private long oldSumTR = -1;
	private long oldSumCIR = -1;

	/**
	 * Last mode handled by onItemSelected, used to skip rebuilding years and terms when the mode
	 * callback fires again.
	 */
	private String oldMode = "";

	/**
	 * Cache for getSumAssured: Long.MIN_VALUE means the text must be parsed again, and
	 * MyTextWatcher resets it to that on every edit.
	 */
	private long sumAssured = Long.MIN_VALUE;
	private PlanModel planModel;
    private PremiumCalculator premiumCalculator;
    private PlanValidator validator;
    private DefaultValues defVal_14;
    protected boolean isSumInitlized;
    private View focusedView;
	/**
	 * years is the fraction of a year per installment and modeFactor the installments per year;
	 * setModeYears sets both together, and they start as yearly.
	 */
	private double years = 1;
    private int modeFactor = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_child_pl);
		bundle = getIntent().getBundleExtra("bundle");

		plan_tv = (TextView)findViewById(R.id.plan_no_txtv);
		plan_tv.setText("159 (Komal Jeevan)");
		plan = 159;
		
		 // The app's own databases directory, which PlanModel and the defaults receive as the
		 // place to read their rate tables.
		 String dbPath = "/data/data/" + getPackageName() + "/databases/";

		// This single PlanModel instance is shared by the defaults, validator and calculator built
		// below, so values set on it from this screen feed their lookups.
		planModel = new PlanModel("RATES_CHILDREN", "CRITICAL", "TR" + plan,
				"CRITICAL_PWB", "SLRIDERMAS", "PLANS", "REBATE", dbPath, plan);
		defVal_14 = new ValuesPlan_14(getApplicationContext(), dbPath, planModel);
		validator = new PlanValidator(getApplicationContext(), planModel, defVal_14);
		premiumCalculator = new PremiumCalculator(getApplicationContext(),
				defVal_14, planModel, validator);

		// Order matters: the age array must exist before the adapters are built, the views before
		// listeners attach, and enableDisabeAge runs last so it can replace the proposer-age
		// adapter set in initFields.
		initArrays();
		initFields();
		addListeners();
		enableDisabeAge(bundle);
	}

	private void initArrays() {
		int min = defVal_14.getAgeMin();
		int max = defVal_14.getAgeMax();
		int counter = 0;

		// Size is max - min + 1; for example min 0 and max 12 give 13 entries, "0" through "12".
		arrAge = new String[max - min + 1];

		for (int i = min; i <= max; i++) {
			arrAge[counter++] = String.valueOf(i);
		}
	}


	private void initFields() {
		
		chkContinuation=(CheckBox)findViewById(R.id.conti_cb);
		spinnerAge = (Spinner) findViewById(R.id.age_spinner);
		spinnerProAge = (Spinner) findViewById(R.id.pro_age_spinner);
		spinnerTerm = (Spinner) findViewById(R.id.term_spinner);
		spinnerPPT = (Spinner) findViewById(R.id.ppt_spinner);
		spinnerPreCount = (Spinner) findViewById(R.id.nop_spin);
		spinnerMode = (Spinner) findViewById(R.id.mode_spinner);
		spinnerAPYear = (Spinner) findViewById(R.id.year_spin);
		spinnerTRider = (Spinner) findViewById(R.id.term_rider_spinner);
		spinnerPWB = (Spinner) findViewById(R.id.pwb_spinner);
		
		

		// The term and PPT spinners get no adapter here; they are filled later by the mode and
		// term selection callbacks.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrAge);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, defVal_14.getPlanModes());
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerAge.setAdapter(adapter);
		spinnerMode.setAdapter(adapter2);
		addItemsOnProAgeSpinner(spinnerProAge);

		txtName = (EditText) findViewById(R.id.name_etxt);
		txtSumAssured = (EditText) findViewById(R.id.sum_etxt);
		txtLoyality = (EditText) findViewById(R.id.loyality_etxt);
		// Loyalty starts at 90, bonus and FAB at 0; their getters parse these texts and fall back
		// to 0.
		txtLoyality.setText("90");

		txtBonus = (EditText) findViewById(R.id.bonus_etxt);
		txtBonus.setText("0");

		txtFab = (EditText) findViewById(R.id.fab_etxt);
		txtFab.setText("0");

		// Because the checkbox cannot take focus, tapping it leaves focus where it was.
		chkContinuation.setFocusable(false);
		chkContinuation.setFocusableInTouchMode(false);
		btnBack = (Button) findViewById(R.id.button1);

	}

	private void addListeners() {

		// The watcher only invalidates the cached sum; the focus listener below does the
		// validating.
		txtSumAssured.addTextChangedListener(new MyTextWatcher(txtSumAssured));
		spinnerTerm.setOnItemSelectedListener(this);
		spinnerMode.setOnItemSelectedListener(this);
		spinnerAPYear.setOnItemSelectedListener(this);
		spinnerPreCount.setOnItemSelectedListener(this);
		spinnerTRider.setOnItemSelectedListener(this);
		spinnerPWB.setOnItemSelectedListener(this);
		// The APYear and PreCount spinners also report here, but onItemSelected has no branch for
		// them.
		spinnerAge.setOnItemSelectedListener(this);
		spinnerProAge.setOnItemSelectedListener(this);
		txtSumAssured.setOnFocusChangeListener(this);
		txtLoyality.setOnFocusChangeListener(this);
		btnBack.setOnClickListener(this);
		chkContinuation.setOnClickListener(this);
	}

	
	private void goBack(){
        // Clearing focus on the sum field fires onFocusChange(false), which validates it before
        // isSAValidated is read below.
        if (focusedView != null)
            focusedView.clearFocus();
        planModel.setPpt(getPpt());
        Intent intent = new Intent();
    	Bundle bndl = new Bundle();
    	BIMData data = new BIMData();
   	     // The result is returned only if the model marks the sum validated and the sum is
   	     // nonzero; otherwise a toast is shown and the activity stays open.
   	     if(planModel.isSAValidated() && getSumAssured() != 0)
   	     {
        initBundle(data);
        bndl.putSerializable("bim", data);
        intent.putExtra("bundle", bndl);
        // The caller reads the BIMData under "bim" inside the "bundle" extra, delivered with
        // result code RESULT_CANCELED.
        setResult(RESULT_CANCELED, intent);
        finish();
   	     }
   	     else
   		 Toast.makeText(getApplicationContext(), "Some values are Invalid.Enter right values.", Toast.LENGTH_SHORT).show();
	}
	
	private void initBundle(BIMData data){

		// Both ages go into the shared model before any calculator getter is read below.
		planModel.setParentAge(getPAge());
		planModel.setAge(getAge());
		data.setLoyality(getLoyalityRate());
		data.setName(getName());
		data.setStrDate(getDate());
		data.setAge(getPAge());
		data.setChildAge(getAge());
		data.setPlan(getPlan());
		data.setTerm(getTerm());
		data.setPpt(getPpt());
		data.setMode(getMode());
		// The long sum is narrowed to int, so values above Integer.MAX_VALUE wrap.
		data.setSumAssured((int)getSumAssured());
		data.setBasicPremium(premiumCalculator.getBasicPremium());
		// Rider and RWB premiums are added and then rounded to the nearest unit; for example 120.4
		// + 30.3 = 150.7 gives 151.
		data.setRiderPremium((int)Math.round(premiumCalculator.getRiderPremium() + premiumCalculator.getPremiumRWB()));
		data.setTotalPremium(premiumCalculator.getTotalPremium());
        data.setAdvPreContinuation(planModel.isAdvPreContinuation());
        data.setAdvPreYr(planModel.getAdvPreYear());
		data.setAdvPreCount(planModel.getAdvPreCount());
		data.setBonus(getBonus());
		data.setFab(getFAB());
		data.setSumDAB((int)planModel.getSumDAB());
		data.setSumTR((int)planModel.getSumTR());
		// Tax is set on the class, not this instance, and getTax always supplies 10.
		BIMData.setTax(getTax());
		data.setModeFactor(modeFactor);
		data.setDabPremium((int)CustomMath.round(premiumCalculator.getPremiumDAB(), 0));
        data.setCirPremium((int)CustomMath.round(premiumCalculator.getPremiumCIR(), 0));
        data.setTrPremium((int)CustomMath.round(premiumCalculator.getPremiumTermRider(), 0));
	}
	
	
	private void initPPTSpinner() {

		// The defaults rebuild the PPT list from the model's current term before getPpt reads it.
		defVal_14.setPpt();
		String[] tempArr = defVal_14.getPpt();

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, tempArr);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPPT.setAdapter(adapter);
	}


	private void initTermSpinner() {
		// The mode must be in the model before the defaults recompute the term list.
		planModel.setMode(getMode());
		defVal_14.setTerms();
		String[] tempArr = defVal_14.getTerms();

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, tempArr);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTerm.setAdapter(adapter);
	}


	/**
	 * Maps the mode text to installment size; for example "Quarterly" gives years 0.25 and
	 * modeFactor 4. "Monthly ECS" and "SSS" behave like "Monthly", and unmatched text keeps the
	 * previous values.
	 */
	private void setModeYears() {

		String txt = spinnerMode.getSelectedItem().toString();

		if (txt.equalsIgnoreCase("Yearly")) {
			years = 1;
			modeFactor =1;
		} else if (txt.equalsIgnoreCase("Half Yearly")) {
			years = 1.00 / 2;
			modeFactor = 2;
		} else if (txt.equalsIgnoreCase("Quarterly")) {
			years = 1.0 / 4;
			modeFactor = 4;
		} else if (txt.equalsIgnoreCase("Monthly")) {
			years = 1.0 / 12;
			modeFactor = 12;
		} else if (txt.equalsIgnoreCase("Monthly ECS")) {
			years = 1.0 / 12;
			modeFactor = 12;
		} else if (txt.equalsIgnoreCase("SSS")) {
			years = 1.0 / 12;
			modeFactor = 12;
		}

		planModel.setModeYears(years);

	}

	private void enableDisabeAge(Bundle bundle) {

		boolean eAge;

		// A missing key reads as false. When true, the proposer age is reduced to the single AGE
		// passed in, the name is prefilled, and both are locked.
		eAge = bundle.getBoolean("PLAN_ADDED");

		if (eAge) {

			try {

				// Bundle.getInt returns 0 if "AGE" is absent, so the spinner would then offer only
				// "0".
				String str[] = { String.valueOf(bundle.getInt("AGE")) };
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						this, android.R.layout.simple_spinner_item, str);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinnerProAge.setAdapter(adapter);

				txtName.setText(bundle.getString("NAME"));

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		spinnerProAge.setEnabled(!eAge);
		txtName.setEnabled(!eAge);
		txtName.setFocusable(!eAge);
		txtName.setFocusableInTouchMode(!eAge);

	}

	
	private void enableDisablePWB(boolean flag) {

			// PWB is reset to its first item before being enabled or disabled.
			spinnerPWB.setSelection(0);
			spinnerPWB.setEnabled(flag);
	}



	public String getDate() {

		Calendar calendar = GregorianCalendar.getInstance();
		int dd = calendar.get(Calendar.DATE);
		// Calendar.MONTH is zero-based, hence the +1; day 5 with month index 2 gives "5/3/"
		// followed by the year.
		int mm = calendar.get(Calendar.MONTH);
		int yy = calendar.get(Calendar.YEAR);

		return (dd +"/"+ (mm+1) +"/"+ yy);
	}

	private void validateSumAssured() {
		long tempSumAssured = getSumAssured();

		// Runs only when the value has changed and a term is selected; retyping the same value
		// skips validation but sets the flag again, since the watcher cleared it.
		if (oldSumAssured != tempSumAssured && spinnerTerm.getSelectedItem() != null) {

			validator.validateSumAssured(tempSumAssured);

			if (!planModel.isSAValidated()){

				// Posting defers requestFocus until the current focus change finishes, so focus
				// lands back on the invalid field.
				txtSumAssured.post(new Runnable() {
					@Override
					public void run() {
						txtSumAssured.requestFocus();
					}
				});
			} else {

				// On success the FAB column follows the new sum, the rider checks are marked
				// valid, FAB is refreshed, and the value is remembered.
				planModel.setFABColumn(tempSumAssured);
				planModel.setDABValidated(true);
				planModel.setTRValidated(true);
				planModel.setCIRValidated(true);

				setFABValue();
				oldSumAssured = tempSumAssured;
			}
		} else if (oldSumAssured == tempSumAssured)
			planModel.setSAValidated(true);
	}



	private void setBonusValue() {
		// Bonus is recomputed by the defaults before being read and shown.
		defVal_14.resetBonus();
		int bonus;

		bonus = defVal_14.getBonus();
		txtBonus.setText(String.valueOf(bonus));

	}

	
	private void setFABValue() {

		defVal_14.resetFab();
		// FAB text is refreshed only for a positive sum; otherwise the old text stays.
		if (getSumAssured() > 0) {
			int tempFAB = defVal_14.getFab();
			txtFab.setText(String.valueOf(tempFAB));
		}
	}

	
	private void addItemsOnProAgeSpinner(Spinner spObj) {

		List<String> list = new ArrayList<String>();

		// Proposer ages are 18 to 50 inclusive, 33 entries.
		for (int i = 18; i <= 50; i++)
			list.add(String.valueOf(i));

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spObj.setAdapter(dataAdapter);
	}


	private void validateAge() {
		validator.validateAge(getPAge());
	}

	
	public int getPlan() {
		return plan;
	}


	public String getMode() {
		return spinnerMode.getSelectedItem().toString();
	}

	// Invalidates the cached sum assured whenever its text changes
	class MyTextWatcher implements TextWatcher {

		private View view;

		public MyTextWatcher(View v) {
			this.view = v;
		}

		public void afterTextChanged(Editable s) {

			// Acts only when attached to the sum field, which is the only field it is attached to
			// here.
			if (view.getId() == txtSumAssured.getId()) {
				planModel.setSAValidated(false);
				// Resetting the sentinel makes the next getSumAssured parse the new text.
				sumAssured = Long.MIN_VALUE;
				isSumInitlized = true;
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

	}

	private int getLoyalityRate() {

		int loyality = 0;

		// Empty or non-numeric text leaves loyalty at 0.
		try {
			loyality = Integer.parseInt(txtLoyality.getText().toString());
		} catch (Exception e) {
		}
		return loyality;
	}

	
	public int getAge() {
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}

	
	public int getPAge() {
		return Integer.parseInt(spinnerProAge.getSelectedItem().toString());
	}
	
	
	private String getName() {
		return (txtName.getText() != null) ? txtName.getText().toString() : "";
	}
	
	
	private long getSumAssured() {

		// Parses once per edit; for example "250000" is cached as 250000 until the next edit,
		// while empty, non-numeric or out-of-range text caches 0.
		if (sumAssured == Long.MIN_VALUE) {
			try {
				sumAssured = Long.parseLong(txtSumAssured.getText().toString());
			} catch (Exception e) {

				sumAssured = 0;
			}
		}
		return sumAssured;
	}
	
	
	private int getBonus() {

		int bonus = 0;
		try {
			bonus = Integer.parseInt(txtBonus.getText().toString());
		} catch (Exception e) {
		}

		return bonus;
	}


	private int getFAB() {

		int fab = 0;
		try {
			fab = Integer.parseInt(txtFab.getText().toString());
		} catch (Exception e) {
		}

		return fab;
	}

	
	private int getPpt() {
		return Integer.parseInt(spinnerPPT.getSelectedItem().toString());

	}

	
	private int getTerm() {
		return Integer.parseInt(spinnerTerm.getSelectedItem().toString());
	}

	public void onClick(View v) {
		
		// If the sum field still has focus, its focus-loss validation has not run yet, so it is
		// done here before goBack.
		if(v.getId() == btnBack.getId()){
			if (focusedView != null && focusedView.getId() == txtSumAssured.getId())
            validateSumAssured();
			goBack();
		}
		
		else if (v.getId() == chkContinuation.getId()) {
			// The checkbox state is mirrored into the model, which initBundle later reads.
			if (chkContinuation.isChecked()) {
				planModel.setAdvPreContinuation(true);
			}
			else
				planModel.setAdvPreContinuation(false);
			}
	}
		
		
	


	public void onItemSelected(AdapterView<?> v, View arg1, int arg2, long arg3) {

		if (v.getId() == spinnerMode.getId()) {
			
			mode = getMode();
			planModel.setMode(mode);

			// A new mode updates the installment factors and rebuilds the term list, whose new
			// selection then drives the term branch below.
			if (oldMode != mode) {
				setModeYears();
				oldMode = mode;
				initTermSpinner();
			}
		}

		else if (v.getId() == spinnerTerm.getId()) {
			// A new term rebuilds the PPT choices and refreshes the bonus and FAB defaults that
			// depend on it.
			term = getTerm();
			planModel.setTerm(term);
			initPPTSpinner();
			setBonusValue();
			setFABValue();
			if (oldTerm != term) {
				oldTerm = term;
			}
		}

		else if (v.getId() == spinnerPWB.getId()) {

			// The rider spinners are matched against "YES" ignoring case; any other item counts as
			// no.
			boolean chkPWBSelected = spinnerPWB.getSelectedItem().toString()
					.equalsIgnoreCase("YES");
			planModel.setChkPWBSelected(chkPWBSelected);
		}
		
		else if (v.getId() == spinnerTRider.getId()) {
			boolean isEnableTR;

				isEnableTR = spinnerTRider.getSelectedItem().toString()
						.equalsIgnoreCase("YES");
            planModel.setEnableTR(isEnableTR);
			}

			else if (v.getId() == spinnerAge.getId()) {
            planModel.setAge(getAge());
            initTermSpinner();
			}

	}

	
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	@Override
	public void onFocusChange(View v, boolean flag) {

			// Gaining focus records the sum field for onClick and goBack, and losing focus
			// validates it. focusedView is never cleared back to null.
			if (v.getId() == txtSumAssured.getId()) {
				if (!flag) 
					validateSumAssured();
				else if (flag) 
					focusedView = txtSumAssured;
			}

				
		   }


	public int getTax(){
		return 10;
	}




	/**
	 * Returning false leaves the touch to the view's default handling.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	/**
	 * Returning false leaves the editor action to its default handling.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}
}
