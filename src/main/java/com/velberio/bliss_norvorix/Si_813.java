/*
 * Runs a data-entry form for plan 813 that collects age, term, PPT, mode, sum assured and rider
 * sums, then returns a BIMData result to the caller. onCreate builds one PlanModel and shares it
 * with the default values, the validator and the premium calculator, so flags the validator sets
 * are read back here through planModel. Text watchers only clear validated flags, and losing focus
 * runs the matching validate method. Spinner choices cascade: age rebuilds terms, mode sets mode
 * years and rebuilds terms, and term rebuilds PPT, bonus and rider fields. goBack packs the result
 * only when the required flags are set.
 */
package com.velberio.bliss_norvorix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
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

import java.util.Calendar;
import java.util.GregorianCalendar;

import fenbetec.PlanModel;
import fenbetec.PlanValidator;
import fenbetec.PremiumCalculator;

import util.CustomMath;

/**
 * One instance handles every view callback and tells views apart by id.
 */
public class Si_813
	extends Activity
	implements View.OnFocusChangeListener, AdapterView.OnItemSelectedListener, 
	View.OnTouchListener, View.OnClickListener, TextView.OnEditorActionListener
{
	/*-------------------------------------------------------- Fields ---------------------------------------------------------------------------*/
	//private variables
	private Bundle bundle;
	/**
	 * Fixed to 813 in onCreate; passed to PlanModel and into the result through getPlan.
	 */
	private int plan;
	private DefaultValues defVal_14;
	/**
	 * Mode read in the mode branch of onItemSelected and compared with oldMode to decide whether
	 * mode years and terms are rebuilt.
	 */
	private String mode;
	private PremiumCalculator premiumCalculator;
	private PlanValidator validator;
	private PlanModel planModel;
	private String[] arrAge;
	protected boolean isSumInitlized;
	/**
	 * Last sum assured that passed validation; -1 until one passes, which no parsed text of zero
	 * or more can equal, so the first check on focus loss always runs.
	 */
	private long oldSumAssured;
	private int oldTerm;
	private int term;
	private long oldSumDab;
	private long oldSumTR;
	private long oldSumCIR;
	private String oldMode;

	/**
	 * Cached parse of the sum assured text; Long.MIN_VALUE means stale, so getSumAssured reparses,
	 * and the text watcher resets it on every edit.
	 */
	private long sumAssured;
	/**
	 * Fraction of a year per instalment and instalments per year, set together by setModeYears;
	 * e.g. Quarterly gives 0.25 and 4. Only years goes to the model and only modeFactor into the
	 * result.
	 */
	private double years;
	private int modeFactor;
	/**
	 * Last of the sum assured or rider fields to gain focus; goBack clears its focus so its
	 * pending validation runs first.
	 */
	private View focusedView;
	
	TextView plan_tv;
	
	/*----------------------------------------------------------- state machine functions start ---------------------------------------------------------------*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// -1 and an empty mode mean nothing has been validated or selected yet, so the first real
		// value always counts as a change.
		oldSumAssured = -1;
		oldTerm = -1;
		term = 0;
		oldSumDab = -1;
		oldSumTR = -1;
		oldSumCIR = -1;
		oldMode = "";
		
		sumAssured = Long.MIN_VALUE;
		years = 1;
		modeFactor = 1;
		
		setContentView(R.layout.form_loyality);
		
		bundle = getIntent().getBundleExtra("bundle");
			
		plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
		plan_tv.setText("813 (Jeevan Sugam)");
		
		plan = 813;
		
		
		// The app's private databases directory, handed to the model and default values.
		String path = "/data/data/" + getPackageName() + "/databases/";
				
		planModel = new PlanModel("RATES_SINGLE", "CRITICAL", "TR", "CRITICAL_PWB",	"SLRIDERMAS", "PLANS", "REBATE", path, plan);

		defVal_14 = new ValuesPlan_14(getApplicationContext(), path, planModel);
		
		validator = new PlanValidator(getApplicationContext(), planModel, defVal_14);
		
		premiumCalculator = new PremiumCalculator(getApplicationContext(), defVal_14, planModel, validator);

		// Order matters: initFields needs arrAge for the age adapter, addListeners needs the views
		// initFields looks up, and enableDisabeAge needs the filled age adapter.
		initArrays();
		initFields();
		addListeners();
		
		enableDisabeAge(bundle);
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0)
	{
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		return false;
	}

	/*----------------Initializers START-----------------------*/
	private void initArrays()
	{
		int count = 0;
		
		int ageMin = defVal_14.getAgeMin();
		int ageMax = defVal_14.getAgeMax();
		
		// One entry per age from min to max inclusive; e.g. min 18 and max 21 give the four
		// strings 18, 19, 20 and 21.
		arrAge = new String[ageMax-ageMin + 1];
		
		while (ageMin <= ageMax)
		{
			arrAge[count] = String.valueOf(ageMin);
			ageMin++;
			count++;
		}
	}

	private void initFields()
	{	
		//Checkbox
		chkContinuation = (CheckBox) findViewById(R.id.conti_cb);
		
		//Spinners
		spinnerAge = (Spinner) findViewById(R.id.age_spinner);
		spinnerTerm = (Spinner) findViewById(R.id.term_spinner);
		spinnerPPT = (Spinner) findViewById(R.id.ppt_spinner);
		spinnerPreCount = (Spinner) findViewById(R.id.nop_spin);
		spinnerMode = (Spinner) findViewById(R.id.mode_spinner);
		spinnerAPYear = (Spinner) findViewById(R.id.year_spin);
		spinnerPWB = (Spinner) findViewById(R.id.pwb_cir_spinner);
		
		spinnerPWB.setEnabled(false);
		
		ArrayAdapter<String> age_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrAge);
		age_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		ArrayAdapter<String> mode_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, defVal_14.getPlanModes());
		mode_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerAge.setAdapter(age_adapter);
		spinnerMode.setAdapter(mode_adapter);
		
		// EditTexts
		txtName = (EditText)findViewById(R.id.name_etxt);
		txtSumAssured = (EditText)findViewById(R.id.sum_etxt);
		txtLoyality = (EditText)findViewById(R.id.loyality_etxt);
		// Loyalty defaults to 130, and bonus and FAB to 0; getLoyality, getBonus and getFAB parse
		// these back for the result.
		txtLoyality.setText("130");
		txtSumDAB = (EditText)findViewById(R.id.dab_etxt);
		txtSumDAB.setTextColor(Color.BLACK);
		
		txtSumCIR = (EditText)findViewById(R.id.cir_etxt);
		txtSumCIR.setTextColor(Color.BLACK);
		
		txtSumTR = (EditText)findViewById(R.id.tr_etxt);
		txtSumTR.setTextColor(Color.BLACK);
		txtBonus = (EditText)findViewById(R.id.bonus_etxt);
		txtBonus.setText("0");
		
		txtFab = (EditText)findViewById(R.id.fab_etxt);
		txtFab.setText("0");
		// FAB is display only; setFABValue keeps it at 0.
		txtFab.setEnabled(false);
		
		// keep the checkbox out of the focus chain
		chkContinuation.setFocusable(false);
		chkContinuation.setFocusableInTouchMode(false);
		
		// Button
		btnBack = (Button) findViewById(R.id.button1);
		
	}
	
	/*-----------------Listeners START ------------------------*/
	private void addListeners()
	{
		// Each watcher keeps its own field so afterTextChanged can tell which sum changed.
		txtSumAssured.addTextChangedListener(new MyTextWatcher(txtSumAssured));
		txtSumDAB.addTextChangedListener(new MyTextWatcher(txtSumDAB));
		txtSumTR.addTextChangedListener(new MyTextWatcher(txtSumTR));
		txtSumCIR.addTextChangedListener(new MyTextWatcher(txtSumCIR));
		
		spinnerTerm.setOnItemSelectedListener(this);
		spinnerMode.setOnItemSelectedListener(this);
		spinnerAPYear.setOnItemSelectedListener(this);
		spinnerPreCount.setOnItemSelectedListener(this);
		spinnerAge.setOnItemSelectedListener(this);
		
		// Validation runs on focus loss, not on each keystroke; the watchers only clear validated
		// flags.
		txtSumAssured.setOnFocusChangeListener(this);

		txtSumDAB.setOnFocusChangeListener(this);
		txtSumTR.setOnFocusChangeListener(this);
		txtSumCIR.setOnFocusChangeListener(this);
		
		btnBack.setOnClickListener(this);
		chkContinuation.setOnClickListener(this);
	}
	
	private void goBack() 
	{		
		// clearing focus triggers validation of the field being edited
		if(focusedView != null)
			focusedView.clearFocus();
		
		// Stores the spinner's PPT in the model so the model holds the current value when the
		// result is built.
		planModel.setPpt(getPpt());
		
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		BIMData bim = new BIMData();
		
		// Sum assured, age and DAB flags must all be set and age and sum assured nonzero; TR and
		// CIR flags are not checked. Otherwise a toast is shown and the screen stays open.
		if(planModel.isSAValidated() && planModel.isAgeValidated() && planModel.isDABValidated() && getAge() != 0 && getSumAssured() != 0)
		{
			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());
		
			// A CIR sum below the plan minimum resets the calculator before initBundle reads its
			// premiums.
			if(getCIRSum() < defVal_14.getCIRMin())
				premiumCalculator.resetPremiumCalculator();
			initBundle(bim);
			// The result goes back as a serialized BIMData inside a nested bundle under the key
			// "bundle", the same key onCreate reads its input from.
			bundle.putSerializable("bim", bim);
			intent.putExtra("bundle", bundle);
		      
			setResult(RESULT_CANCELED, intent);
			finish();
		}
		else
			Toast.makeText(getApplicationContext(), "Some values are Invalid.Enter right values.", Toast.LENGTH_SHORT).show();
	}

	private void initBundle(BIMData bim)
	{
		bim.setLoyality(getLoyality());
		bim.setName(getName());
		bim.setStrDate(getDate());
		bim.setAge(getAge());
		bim.setPlan(getPlan());
		bim.setTerm(getTerm());
		bim.setPpt(getPpt());
		bim.setMode(getMode());
		bim.setSumAssured((int) getSumAssured());

		bim.setBasicPremium(premiumCalculator.getBasicPremium());
		// Rider and RWB premiums are added, then rounded to the nearest whole number; e.g. 120.4 +
		// 30.3 = 150.7 gives 151.
		bim.setRiderPremium((int) Math.round(premiumCalculator.getRiderPremium() + premiumCalculator.getPremiumRWB()));
		bim.setTotalPremium(premiumCalculator.getTotalPremium());
		bim.setAdvPreContinuation(planModel.isAdvPreContinuation());
		bim.setAdvPreYr(planModel.getAdvPreYear());
		bim.setAdvPreCount(planModel.getAdvPreCount());
		bim.setBonus(getBonus());
		bim.setFab(getFAB());
		bim.setSumDAB((int) planModel.getSumDAB());
		bim.setSumTR((int) planModel.getSumTR());
		// setTax is called on the class, so it is static and not tied to this instance.
		BIMData.setTax(getTax());
		bim.setServiceTax(defVal_14.getServiceTax());
		bim.setModeFactor(modeFactor);
		
		bim.setDabPremium((int) CustomMath.round(premiumCalculator.getPremiumDAB(), 0));
		bim.setCirPremium((int) CustomMath.round(premiumCalculator.getPremiumCIR(), 0));
		bim.setTrPremium((int) CustomMath.round(premiumCalculator.getPremiumTermRider(), 0));
	}

	/*------------------------------Initialize Fields---------------------------*/
	private void initPPTSpinner()
	{
		// The default values rebuild the PPT list first, then the spinner gets a new adapter, so
		// the choices follow the current term.
		defVal_14.setPpt();

		String[] arrPpt = defVal_14.getPpt();
		
		//PPT Spinner
		ArrayAdapter<String> ppt_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrPpt);
		ppt_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		spinnerPPT.setAdapter(ppt_adapter);
	}

	private void initTermSpinner()
	{
		// The model gets the current mode before setTerms rebuilds the term list.
		planModel.setMode(getMode());
		defVal_14.setTerms();

		String[] terms = defVal_14.getTerms();
	
		ArrayAdapter<String> term_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, terms);
		term_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	
		spinnerTerm.setAdapter(term_adapter);
	
	}
	
	private void setModeYears()
	{
		// Names match case-insensitively; Monthly, Monthly ECS and SSS all map to one twelfth of a
		// year and 12, and any other name keeps the previous years and factor.
		String mode = spinnerMode.getSelectedItem().toString();

		if(mode.equalsIgnoreCase("Yearly"))
		{
			years = 1.0;
			modeFactor = 1;
		}
		else if(mode.equalsIgnoreCase("Half Yearly"))
		{
			years = 0.5;
			modeFactor = 2;
		}
		else if(mode.equalsIgnoreCase("Quarterly"))
		{
			years = 0.25;
			modeFactor = 4;
		}
		else if(mode.equalsIgnoreCase("Monthly"))
		{
			years = 0.08333333333333333;
			modeFactor = 12;
		}
		else if(mode.equalsIgnoreCase("Monthly ECS"))
		{
			years = 0.08333333333333333;
			modeFactor = 12;
		}
		else if(mode.equalsIgnoreCase("SSS"))
		{
			years = 0.08333333333333333;
			modeFactor = 12;
		}
		
		planModel.setModeYears(years);
	}
	
	/*------------------Enablers and Disablers Start----------------------*/
	private void enableDisabeAge(Bundle bundle)
	{
		// With PLAN_ADDED, age and name come from the caller and are locked; otherwise both stay
		// editable. The age is looked up by its text, so it must be one of the generated ages. A
		// failure is printed and skipped, but the fields are still locked.
		boolean planAdded = bundle.getBoolean("PLAN_ADDED");
		
		if(planAdded)
		{
			try
			{
				int age = bundle.getInt("AGE");
				ArrayAdapter<String> age_adapter = (ArrayAdapter<String>) spinnerAge.getAdapter();
				int position = age_adapter.getPosition(String.valueOf(age));
				spinnerAge.setSelection(position);
				
				txtName.setText(bundle.getString("NAME"));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		spinnerAge.setEnabled(!planAdded);
		
		txtName.setEnabled(!planAdded);
		txtName.setFocusable(!planAdded);
		txtName.setFocusableInTouchMode(!planAdded);
	}
	
	// CIR sum stays disabled for this plan whatever is passed
	private void enableDisableCIR(boolean enabled)
	{
		txtSumCIR.setEnabled(false);
		txtSumCIR.setFocusable(false);
		txtSumCIR.setFocusableInTouchMode(false);
	}

	// TR sum stays disabled for this plan whatever is passed
	private void enableDisableTR(boolean enabled)
	{
		txtSumTR.setEnabled(false);
		txtSumTR.setFocusable(false);
		txtSumTR.setFocusableInTouchMode(false);
	}

	/**
	 * Unlike the TR and CIR methods, this one follows the flag passed in.
	 */
	private void enableDisableDAB(boolean enabled)
	{
		txtSumDAB.setEnabled(enabled);
		txtSumDAB.setFocusable(enabled);
		txtSumDAB.setFocusableInTouchMode(enabled);
	}

	private void enableDisableAdvPre()
	{
		// Advance premium controls work only for the exact strings YEARLY and HALF YEARLY;
		// enabling them also resets the model's advance premium count to 0. Other modes disable
		// the controls and leave the model unchanged.
		String mode = getMode();

		if (mode.equals("YEARLY") || mode.equals("HALF YEARLY"))
		{
			spinnerAPYear.setEnabled(true);
			spinnerPreCount.setEnabled(true);

			chkContinuation.setEnabled(true);
			planModel.setAdvPreCount(0);
		}
		else
		{
			spinnerAPYear.setEnabled(false);
			spinnerPreCount.setEnabled(false);
			chkContinuation.setEnabled(false);
		}
	}

	/*---------------- Events Start -----------------*/
	class MyTextWatcher implements TextWatcher 
	{
		private View view;
		
		public MyTextWatcher(View view) {
			this.view = view;
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}
		
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}
		
		/**
		 * Any sum assured edit clears its validated flag and cached value, so the next focus loss
		 * reparses and revalidates. A rider edit clears its flag only when the text is not exactly
		 * "0", so a rider zeroed by code, as in the term branch, stays valid.
		 */
		public void afterTextChanged(Editable s) {
			if(view.getId() == txtSumAssured.getId())
			{
				planModel.setSAValidated(false);
				sumAssured = Long.MIN_VALUE;
				isSumInitlized = true;
			}
			else if (view.getId() == txtSumDAB.getId()) 
			{
				if(!txtSumDAB.getText().toString().equals("0"))
					planModel.setDABValidated(false);				
			}
			else if (view.getId() == txtSumTR.getId()) 
			{
				if(!txtSumTR.getText().toString().equals("0"))
					planModel.setTRValidated(false);				
			}
			else if (view.getId() == txtSumCIR.getId()) 
			{
				if(!txtSumCIR.getText().toString().equals("0"))
					planModel.setCIRValidated(false);				
			}

		}
	}

	public String getDate() {
		Calendar gCal = GregorianCalendar.getInstance();

		// MONTH is zero-based, hence the +1, and parts are not zero-padded; e.g. day 5 of the
		// third month gives "5/3/" followed by the year.
		return gCal.get(Calendar.DAY_OF_MONTH) + "/" + (gCal.get(Calendar.MONTH) + 1) + "/" + gCal.get(Calendar.YEAR);
	}
	
	private void validateSumAssured() 
	{
		// Validates only when the value differs from the last accepted one and a term is selected.
		// On failure, focus is requested through post so it happens after the current focus change
		// finishes. On success, rider fields follow the model's flags, riders are rechecked with
		// the DAB sum only if its field is enabled, and the value is recorded.
		long temp = getSumAssured();
		
		if(oldSumAssured != temp && spinnerTerm.getSelectedItem() != null)
		{
			validator.validateSumAssured(temp);

			if(!planModel.isSAValidated())
			{
				txtSumAssured.post(new Runnable() 
				{
					public void run() 
					{
						txtSumAssured.requestFocus();
					}
				});
			}
			else
			{
				if(getSumAssured() < defVal_14.getTRMin())
				{
					enableDisableTR(false);
				}
				
				enableDisableDAB(planModel.isEnableDAB());
				enableDisableTR(planModel.isEnableTR());
				enableDisableCIR(planModel.isEnableCIR());
				
				planModel.setFABColumn(temp);
				
				validator.recheckRiders(txtSumDAB.isEnabled() ? getDABSum() : 0, 0, 0);
				
				setFABValue();
				oldSumAssured = temp;
			}
		}
		else if(oldSumAssured == temp)
		{
			planModel.setSAValidated(true);
		}		
	}

	private void setBonusValue() 
	{
		defVal_14.resetBonus();
		int bonus = defVal_14.getBonus();
		txtBonus.setText(String.valueOf(bonus));
	}

	private void setFABValue() 
	{
		txtFab.setText("0");
	}

	private void validateAge()
	{
		// Age validation sets the model's rider enable flags. The DAB flag is read after its
		// enable call and written back unchanged; the TR and CIR flags are read before their
		// enable calls and restored after.
		validator.validateAge(getAge());
		
		enableDisableDAB(planModel.isEnableDAB());
		boolean isDABValidated = planModel.isDABValidated();
		planModel.setDABValidated(isDABValidated);
		
		boolean isTRValidated = planModel.isTRValidated();
		enableDisableTR(planModel.isEnableTR());
		planModel.setTRValidated(isTRValidated);
		
		boolean isCIRValidated = planModel.isCIRValidated();
		enableDisableCIR(planModel.isEnableCIR());
		planModel.setCIRValidated(isCIRValidated);
	}
	
	private void validateCIR()
	{
		long sumCIR = getCIRSum();
		
		// A failure posts focus back to the field. A zero CIR resets the PWB spinner to its first
		// item whatever the outcome.
		validator.validateCIR(sumCIR);

		if(!planModel.isCIRValidated())
		{
			txtSumCIR.post(new Runnable() 
			{
				public void run() 
				{
					txtSumCIR.requestFocus();
				}
			});
		}
		else
		{
			if(oldSumCIR != sumCIR && planModel.isCIRValidated())
			{
				oldSumCIR = sumCIR;
			}
		}
		
		if(sumCIR == 0)
			spinnerPWB.setSelection(0);
	}
	
	private void validateDAB()
	{
		long dab = getDABSum();
		
		// Same pattern as CIR: a failure posts focus back to the field, and an accepted value is
		// recorded in oldSumDab.
		validator.validateDAB(dab);
		
		if(!planModel.isDABValidated())
		{
			txtSumDAB.post(new Runnable() 
			{
				public void run() 
				{
					txtSumDAB.requestFocus();
				}
			});
		}
		else
		{
			if(oldSumDab != dab && planModel.isDABValidated())
			{
				oldSumDab = dab;
			}
		}
	}
	
	private void validateTR()
	{
		long sumTR = getTRSum();
		
		// Same pattern for TR, recording accepted values in oldSumTR.
		validator.validateTR(sumTR);

		if(!planModel.isTRValidated())
		{
			txtSumTR.post(new Runnable() 
			{
				public void run() 
				{
					txtSumTR.requestFocus();
				}
			});
		}
		else
		{
			if(oldSumTR != sumTR && planModel.isTRValidated())
			{
				oldSumTR = sumTR;
			}
		}
	}
	/*-----------------------------Getters Start------------------------------*/
	private int getLoyality()
	{
		// Empty or non-numeric text gives 0 here, as in the bonus, FAB and rider sum getters, so
		// callers never get a parse exception.
		int loyality = 0;
		
		try
		{
			loyality = Integer.parseInt(txtLoyality.getText().toString());
		}
		catch (Exception e)
		{

		}
		
		return loyality;
	}
	
	public int getPlan()
	{
		return plan;
	}
	
	public String getMode()
	{
		return spinnerMode.getSelectedItem().toString();
	}
	
	public int getAge()
	{
		// No fallback: needs a selected item that holds an integer string, as getPpt and getTerm
		// also do.
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}
	
	private String getName()
	{
		return txtName.getText() != null ? txtName.getText().toString() : "";
	}
	
	private long getSumAssured() 
	{
		// Parses only when the cache is stale; empty or non-numeric text caches 0, which goBack
		// rejects.
		if (sumAssured == Long.MIN_VALUE)
		{
			try 
			{
				sumAssured = Long.parseLong(txtSumAssured.getText().toString());
			} 
			catch (Exception e)
			{
				sumAssured = 0;
			}
		}

		return sumAssured;
	
	}
	
	private int getBonus() 
	{
		int bonus = 0;
		
		try
		{
			bonus = Integer.parseInt(txtBonus.getText().toString());
		}
		catch (Exception e)
		{

		}
		
		return bonus;
	}
	
	private int getFAB() 
	{
		int fab = 0;
		
		try
		{
			fab = Integer.parseInt(txtFab.getText().toString());
		}
		catch (Exception e)
		{

		}
		
		return fab;
	}

	private long getDABSum()
	{
		long sum = 0;
		
		try
		{
			sum = Long.parseLong(txtSumDAB.getText().toString());
		}
		catch (Exception e)
		{
		
		}
		
		return sum;
	}
	
	private long getTRSum()
	{
		long sum = 0;
		
		try
		{
			sum = Long.parseLong(txtSumTR.getText().toString());
		}
		catch (Exception e)
		{
		
		}
		
		return sum;
	}
	
	private long getCIRSum()
	{
		long sum = 0;
		
		try
		{
			sum = Long.parseLong(txtSumCIR.getText().toString());
		}
		catch (Exception e)
		{
		
		}
		
		return sum;
	}
	
	public int getTax()
	{
		// Fixed at 10 for this plan.
		int tax = 10;
		
	    return tax;
	}
	
	private int getPpt()
	{
		return Integer.parseInt(spinnerPPT.getSelectedItem().toString());
	}
	
	private int getTerm()
	{
		return Integer.parseInt(spinnerTerm.getSelectedItem().toString());
	}
	
	/*----------------------------------- Setters Start ----------------------------------*/
	private void setDABValue(String a)
	{
		txtSumDAB.setText(a);
	}
	
	private void setTRValue(String a)
	{
		// Writes 0 to both the field and the model whatever the argument; setCIRValue does the
		// same for CIR, and the watchers ignore the "0" text.
		txtSumTR.setText(String.valueOf(0));
		planModel.setSumTR(0);
	}
	
	private void setCIRValue(String a) 
	{
		txtSumCIR.setText("0");
		planModel.setSumCIR(0);
	}
	
	/*----------------- Overriden methods ---------------*/
	@Override
	public void onClick(View v) 
	{
		if (v.getId() == btnBack.getId()) 
		{
			goBack();
		} 
		else if (v.getId() == chkContinuation.getId()) 
		{
			// Copies the checkbox state into the model's advance premium continuation flag.
			if (chkContinuation.isChecked()) 
			{
				planModel.setAdvPreContinuation(true);

			} 
			else 
			{
				planModel.setAdvPreContinuation(false);
			}
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> spinner, View item, int position, long id) 
	{
		if(spinner.getId() == spinnerMode.getId())
		{
			mode = getMode();			
			planModel.setMode(mode);
			
			// Acts only when the mode changed and a term exists, then updates mode years, advance
			// premium controls and the term list, in that order.
			if(oldMode != mode && spinnerTerm.getSelectedItem() != null)
			{
				setModeYears();
				enableDisableAdvPre();
				oldMode = mode;
				initTermSpinner();
			}
		}
		
		else if (spinner.getId() == spinnerTerm.getId()) 
		{
			term = getTerm();
			planModel.setTerm(term);
			
			// Refreshes PPT choices, bonus and FAB, then enables TR and CIR only where the
			// validator allows; otherwise the field is zeroed before it is disabled, so no old
			// rider sum stays.
			initPPTSpinner();
			setBonusValue();
			setFABValue();
			
			if(validator.isTRApplicable())
			{
				enableDisableTR(true);
				txtSumAssured.clearFocus();
			}
			else
			{
				txtSumTR.setText("0");
				enableDisableTR(false);				
			}
			
			if(validator.isCIRApplicable())
				enableDisableCIR(true);
			else
			{
				txtSumCIR.setText("0");
				enableDisableCIR(false);
			}
			
			if(oldTerm != term)
			{
				oldTerm = term;
			}
		} 
		else if(spinner.getId() == spinnerPWB.getId())
		{
			boolean isSelected = false;
			
			// YES is kept only with a nonzero CIR sum; otherwise the spinner goes back to its
			// first item and the model flag stays false.
			if(spinnerPWB.getSelectedItem().toString().equalsIgnoreCase("YES"))
			{
				long cirSum = getCIRSum();
				
				if(cirSum == 0)
					spinnerPWB.setSelection(0);
				else
					isSelected = true;
			}
			
			planModel.setChkPWBSelected(isSelected);
		}
		else if(spinner.getId() == spinnerAge.getId())
		{
			// Stores the age, revalidates riders for it and rebuilds the term list.
			planModel.setAge(getAge());
			
			validateAge();
			initTermSpinner();
		}
	}

	@Override
	public void onFocusChange(View view, boolean isFocused) 
	{
		if(view.getId() == txtSumAssured.getId())
		{
			// Sum assured is validated on focus loss only after age has passed validation.
			if(!isFocused && planModel.isAgeValidated())
			{
				validateSumAssured();
			}
			else if(isFocused)
			{
				focusedView = txtSumAssured;
			}
		}
		else if (view.getId() == txtSumDAB.getId()) 
		{
			if(!isFocused)
			{
				validateDAB();
			}
			else if(isFocused)
			{
				// On gaining focus, a validated DAB field is refilled from the sum stored in the
				// model.
				if(planModel.isDABValidated())
					setDABValue(String.valueOf(planModel.getSumDAB()));
				focusedView = txtSumDAB;
			}
		}
		else if (view.getId() == txtSumTR.getId()) 
		{
			if(!isFocused)
			{
				validateTR();
			}
			else if(isFocused)
			{
				if(planModel.isTRValidated())
					setTRValue(String.valueOf(planModel.getSumTR()));
				focusedView = txtSumTR;
			}
		}
		else if (view.getId() == txtSumCIR.getId()) 
		{
			if(!isFocused)
			{
				validateCIR();
			}
			else if(isFocused)
			{
				if(planModel.isCIRValidated())
					setCIRValue(String.valueOf(planModel.getSumCIR()));
				focusedView = txtSumCIR;
			}
		}
	}

	/*---------------------------------------------------------------- variables --------------------------------------*/	
	private Spinner spinnerAge, spinnerTerm, spinnerPPT, spinnerPreCount, spinnerMode, spinnerAPYear, spinnerPWB;
	
	/**
	 * View references filled by initFields; every listener and getter assumes onCreate has run.
	 */
	private EditText txtName, txtSumAssured, txtLoyality, txtSumDAB, txtSumTR, txtSumCIR, txtBonus, txtFab;
	
	private Button btnBack;

	private CheckBox chkContinuation;
}
