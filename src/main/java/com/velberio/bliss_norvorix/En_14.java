/*
 * Runs the data-entry form for plan 14: age, term, premium-paying term and payment mode come from
 * spinners, and the sum assured and three rider sums (DAB, TR, CIR) come from text fields.
 * onCreate builds one PlanModel and hands it to the defaults, validator and premium calculator, so
 * all of them read and write the same state. Spinner selections push values into that model in a
 * chain (age, then term list, then PPT list, bonus and FAB). Edits mark the sums unvalidated, and
 * losing focus validates them again. The back button packs everything into a BIMData, returns it
 * as the activity result and closes the form.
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
 * onTouch and onEditorAction both return false, so events reaching them are passed on to the
 * default handling.
 */
public class En_14 extends Activity implements View.OnFocusChangeListener,AdapterView.OnItemSelectedListener,View.OnTouchListener,View.OnClickListener,TextView.OnEditorActionListener
{
	TextView plan_tv;
	//Default values for this plan
	private DefaultValues defVal_14;
	
	/**
	 * Shared with defVal_14, validator and premiumCalculator; the validator reports its results
	 * through the validated and enable flags read from this object.
	 */
	private PlanModel planModel;
	//Apply for pre-continuing advantage
	private CheckBox chkContinuation;
	//Spinners
	private Spinner spinnerAge,spinnerTerm,spinnerPPT,spinnerAPYear;
	private Spinner spinnerPreCount,spinnerMode,spinnerPWB;
	//Text fields
	private EditText txtName,txtSumAssured,txtSumDAB,txtSumCIR,txtSumTR,txtBonus,txtFab;
	private Button btnBack;
	//Keep records of whether data got changed or not
	private long oldSumAssured = -1;
	private int oldTerm = -1,term = 0;
	private long oldSumDab = -1,oldSumTR = -1, oldSumCIR = -1;
	/**
	 * The last mode for which setModeYears ran; the empty start value lets the first real
	 * selection trigger it.
	 */
	private String oldMode = "";
	private PlanValidator validator;
	private PremiumCalculator premiumCalculator;
	private String mode;
	private Bundle bundle;
	protected boolean isSumInitlized;
	private String[] arrAge;
	/**
	 * Long.MIN_VALUE marks the cache as stale; getSumAssured parses the field again only while it
	 * holds this value, and every edit puts it back.
	 */
	private long sumAssured = Long.MIN_VALUE;
	private int plan;
	/**
	 * The sum field that last gained focus; goBack clears its focus so the onFocusChange
	 * validation runs before the flags are checked.
	 */
	private View focusedView;
	/**
	 * years is the fraction of a year covered by one installment and modeFactor is the number of
	 * installments per year; the defaults match Yearly.
	 */
	private double years = 1;
	private int modeFactor = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form);
		// enableDisabeAge reads the PLAN_ADDED, AGE and NAME keys from this bundle.
		bundle = getIntent().getBundleExtra("bundle");
		
		plan_tv = (TextView)findViewById(R.id.plan_no_txtv);
		plan_tv.setText("14 (Endowment With Profits)");
		plan = 14;
		//Initialize planModel
		String DatabasePath = "/data/data/"+getPackageName()+"/databases/";
		//Create a plan model.
		planModel = new PlanModel("RATES_END", "CRITICAL","TR", "CRITICAL_PWB","SLRIDERMAS","PLANS","REBATE",DatabasePath,plan);
		//Create an object for values these plan needs
		defVal_14 = new ValuesPlan_14(getApplicationContext(), DatabasePath , planModel);
		//Validator for validating form
		validator = new PlanValidator(getApplicationContext(),planModel,defVal_14);
		//Premium premiumCalculator
		premiumCalculator = new PremiumCalculator(getApplicationContext(), defVal_14, planModel, validator);
		// initArrays must run before initFields because the age adapter is built from arrAge;
		// listeners are attached after the views exist, and the age restore comes last.
		initArrays();
		initFields();
		addListeners();
		enableDisabeAge(bundle);
	}
	
	//Data arrays
	private void initArrays()
	{
		int ageMin = defVal_14.getAgeMin();
		int ageMax = defVal_14.getAgeMax();
		// The loop uses ageMin itself as the running age, e.g. min 18 and max 20 give a
		// three-entry array "18","19","20".
		arrAge = new String[ageMax - ageMin + 1];
		for(int i=0;ageMin <= ageMax;++i,++ageMin)
			arrAge[i] = String.valueOf(ageMin);
	}
	
	//Initialize the fields
	private void initFields()
	{
		chkContinuation = (CheckBox)findViewById(R.id.conti_cb);
		spinnerAge = (Spinner)findViewById(R.id.age_spinner);
		spinnerTerm = (Spinner)findViewById(R.id.term_spinner);
		spinnerPPT = (Spinner)findViewById(R.id.ppt_spinner);
		spinnerPreCount = (Spinner)findViewById(R.id.nop_spin);
		spinnerMode = (Spinner)findViewById(R.id.mode_spinner);
		spinnerAPYear = (Spinner)findViewById(R.id.year_spin);
		spinnerPWB = (Spinner)findViewById(R.id.pwb_cir_spinner);
		//Bind data to array adapters
		ArrayAdapter<String> aAAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrAge);
		aAAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ArrayAdapter<String> aMAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, defVal_14.getPlanModes());
		aMAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		//Setting adapters to spinners
		spinnerAge.setAdapter(aAAdapter);
		spinnerMode.setAdapter(aMAdapter);
		//Other
		txtName = (EditText)findViewById(R.id.name_etxt);
		txtSumAssured = (EditText)findViewById(R.id.sum_etxt);
		txtSumDAB = (EditText)findViewById(R.id.dab_etxt);
		txtSumDAB.setTextColor(Color.BLACK);
		txtSumCIR = (EditText)findViewById(R.id.cir_etxt);
		txtSumCIR.setTextColor(Color.BLACK);
		txtSumTR = (EditText)findViewById(R.id.tr_etxt);
		txtSumTR.setTextColor(Color.BLACK);
		txtBonus = (EditText)findViewById(R.id.bonus_etxt);
		// Starting at "0" lets getBonus and getFAB parse a number before any term has been
		// selected.
		txtBonus.setText("0");
		txtFab = (EditText)findViewById(R.id.fab_etxt);
		txtFab.setText("0");
		//Set checkbox for pre continuation Not Focus-able
		chkContinuation.setFocusable(false);
		chkContinuation.setFocusableInTouchMode(false);
		btnBack = (Button)findViewById(R.id.button1);
	}
	
	//Add listeners
	private void addListeners()
	{
		// Each watcher keeps its own field so afterTextChanged can tell by id which flag to clear.
		txtSumAssured.addTextChangedListener(new MyTextWatcher(txtSumAssured));
		txtSumDAB.addTextChangedListener(new MyTextWatcher(txtSumDAB));
		txtSumTR.addTextChangedListener(new MyTextWatcher(txtSumTR));
		txtSumCIR.addTextChangedListener(new MyTextWatcher(txtSumCIR));
		//Listeners for spinners
		spinnerTerm.setOnItemSelectedListener(this);
		spinnerMode.setOnItemSelectedListener(this);
		spinnerAPYear.setOnItemSelectedListener(this);
		spinnerPreCount.setOnItemSelectedListener(this);
		spinnerPWB.setOnItemSelectedListener(this);
		spinnerAge.setOnItemSelectedListener(this);
		txtSumAssured.setOnFocusChangeListener(this);
		txtSumDAB.setOnFocusChangeListener(this);
		txtSumTR.setOnFocusChangeListener(this);
		txtSumCIR.setOnFocusChangeListener(this);
		btnBack.setOnClickListener(this);
		chkContinuation.setOnClickListener(this);
	}
	
	//Handle back button
	private void goBack()
	{
		//Clean focus so the focused field gets validated
		if(focusedView != null)
			focusedView.clearFocus();
		//Sets PPT value into plan model.
		planModel.setPpt(getPpt());
		//Check whether data is validated properly or not. If yes take sum values into plan model
		Intent intent = new Intent();
		Bundle newBundle = new Bundle();
		BIMData bimData = new BIMData();
		// If any flag is false, nothing is returned and the form stays open for correction.
		if(planModel.isSAValidated() && planModel.isDABValidated() && planModel.isTRValidated() 
				&& planModel.isCIRValidated())
		{
			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());
			// An empty or non-numeric sum assured parses to 0, so it blocks the return with a
			// toast.
			if(getSumAssured() != 0)
			{
				// The calculator is reset before initBundle reads its premiums whenever the CIR
				// sum is below the plan's minimum.
				if(getCIRSum()<defVal_14.getCIRMin())
					premiumCalculator.resetPremiumCalculator();
				initBundle(bimData);
				newBundle.putSerializable("bim", bimData);
				intent.putExtra("bundle", newBundle);
				// The caller receives the BIMData as serializable "bim" inside a bundle stored
				// under the "bundle" extra, with result code RESULT_CANCELED.
				setResult(RESULT_CANCELED, intent);
				finish();
			}
			else
				Toast.makeText(getApplicationContext(), "Sum Assured Value Should Not be Zero.", Toast.LENGTH_SHORT).show();
		}
	}
	
	//Initialize Bundle
	private void initBundle(BIMData bimData)
	{
		bimData.setName(getName());
		bimData.setStrDate(getDate());
		bimData.setAge(getAge());
		bimData.setPlan(getPlan());
		bimData.setTerm(getTerm());
		bimData.setPpt(getPpt());
		bimData.setMode(getMode());
		// The long sum is narrowed to int, so values above Integer.MAX_VALUE wrap around.
		bimData.setSumAssured((int)getSumAssured());
		bimData.setBasicPremium(premiumCalculator.getBasicPremium());
		// The rider and RWB premiums are added and then rounded, e.g. 120.4 + 30.3 = 150.7 becomes
		// 151.
		bimData.setRiderPremium((int)Math.round(premiumCalculator.getRiderPremium() + premiumCalculator.getPremiumRWB()));
		bimData.setTotalPremium(premiumCalculator.getTotalPremium());
		bimData.setAdvPreContinuation(planModel.isAdvPreContinuation());
		bimData.setAdvPreYr(planModel.getAdvPreYear());
		bimData.setAdvPreCount(planModel.getAdvPreCount());
		bimData.setBonus(getBonus());
		bimData.setFab(getFAB());
		bimData.setSumDAB((int)planModel.getSumDAB());
		bimData.setSumTR((int)planModel.getSumTR());
		// Called through the class name, so the tax is set on BIMData itself, not on this
		// instance.
		BIMData.setTax(getTax());
		bimData.setModeFactor(modeFactor);
		bimData.setDabPremium((int)CustomMath.round(premiumCalculator.getPremiumDAB(), 0));
		bimData.setCirPremium((int)CustomMath.round(premiumCalculator.getPremiumCIR(), 0));
		bimData.setTrPremium((int)CustomMath.round(premiumCalculator.getPremiumTermRider(), 0));
	}
	
	//Initialize PPT spinner
	private void initPPTSpinner()
	{
		// Called right after planModel.setTerm in onItemSelected, so setPpt runs with the newly
		// chosen term already stored.
		defVal_14.setPpt();
		String[] arr_Ppt = defVal_14.getPpt();
		ArrayAdapter<String> arr_aPpt = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arr_Ppt);
		arr_aPpt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPPT.setAdapter(arr_aPpt);
	}
	
	//Initialize Term spinner
	private void initTermSpinner()
	{
		// Stores the mode in the model before the defaults build the term list; this runs on every
		// age selection.
		planModel.setMode(getMode());
		defVal_14.setTerms();
		String[] terms = defVal_14.getTerms();
		ArrayAdapter<String> aT = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, terms);
		aT.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTerm.setAdapter(aT);
	}
	
	//Set years per premium and mode factor for the selected mode
	private void setModeYears()
	{
		// The local mode hides the field of the same name; a mode matching no branch leaves years
		// and modeFactor unchanged.
		String mode = spinnerMode.getSelectedItem().toString();
		if(mode.equalsIgnoreCase("Yearly"))
		{
			years = 1;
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
			// 1/12.0 is floating division; integer 1/12 would give 0. Monthly, Monthly ECS and SSS
			// all use twelve installments.
			years = 1/12.0;
			modeFactor = 12;
		}
		else if(mode.equalsIgnoreCase("Monthly ECS"))
		{
			years = 1/12.0;
			modeFactor = 12;
		}
		else if(mode.equalsIgnoreCase("SSS"))
		{
			years = 1/12.0;
			modeFactor = 12;
		}
		// The model receives the years per installment after every branch, including an unmatched
		// mode.
		planModel.setModeYears(years);		
	}
	
	private void enableDisabeAge(Bundle bundle)
	{
		// getBoolean returns false when the key is missing, which leaves the age and name
		// editable.
		boolean isPlanAdded = bundle.getBoolean("PLAN_ADDED");
		if(isPlanAdded)
		{
			try
			{
				int age = bundle.getInt("AGE");
				ArrayAdapter<String> adapter = (ArrayAdapter<String>) spinnerAge.getAdapter();
				// The stored age is matched against the age strings built by initArrays; any
				// exception here is printed and the fields are locked anyway.
				int pos = adapter.getPosition(String.valueOf(age));
				spinnerAge.setSelection(pos);
				txtName.setText(bundle.getString("NAME"));
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		// Locking applies whether or not the restore above succeeded.
		spinnerAge.setEnabled(!isPlanAdded);
		txtName.setEnabled(!isPlanAdded);
		txtName.setFocusable(!isPlanAdded);
		txtName.setFocusableInTouchMode(!isPlanAdded);
	}
	
	//Enable/disable CIR field
	private void enableDisableCIR(boolean enable)
	{
		// Turning off both focus modes as well as enabled stops the field from taking focus by
		// touch or by keys.
		txtSumCIR.setEnabled(enable);
		txtSumCIR.setFocusable(enable);
		txtSumCIR.setFocusableInTouchMode(enable);
	}
	//Enable/disable TR field
	private void enableDisableTR(boolean enable)
	{
		txtSumTR.setEnabled(enable);
		txtSumTR.setFocusable(enable);
		txtSumTR.setFocusableInTouchMode(enable);
	}
	//Enable/disable DAB field
	private void enableDisableDAB(boolean enable)
	{
		txtSumDAB.setEnabled(enable);
		txtSumDAB.setFocusable(enable);
		txtSumDAB.setFocusableInTouchMode(enable);
	}
	
	//Custom TextWatcher
	class MyTextWatcher implements TextWatcher
	{
		private View view;
		public MyTextWatcher(View view) 
		{
			this.view = view;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) 
		{		
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) 
		{			
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Any edit to the sum assured clears its flag and stale-marks the cache, so
			// getSumAssured parses the new text.
			if(view.getId() == txtSumAssured.getId())
			{
				planModel.setSAValidated(false);
				sumAssured = Long.MIN_VALUE;
				isSumInitlized = true;
			}
			else if(view.getId() == txtSumDAB.getId())
			{
				// Text of exactly "0" leaves the flag alone, so the zeroing in onItemSelected for
				// a rider that does not apply keeps its state; "00" would still clear it.
				if(!txtSumDAB.getText().toString().equals("0"))
					planModel.setDABValidated(false);
			}
			else if(view.getId() == txtSumTR.getId())
			{
				if(!txtSumTR.getText().toString().equals("0"))
					planModel.setTRValidated(false);
			}
			else if(view.getId() == txtSumCIR.getId())
			{
				if(!txtSumCIR.getText().toString().equals("0"))
					planModel.setCIRValidated(false);
			}
		}				
	}
	
	public String getDate()
	{
		Calendar c = GregorianCalendar.getInstance();
		// MONTH is zero-based, hence the +1; day and month are not zero-padded, e.g. day 5 of the
		// third month gives "5/3/" followed by the year.
		return c.get(Calendar.DAY_OF_MONTH)+"/"+(c.get(Calendar.MONTH)+1)+"/"+c.get(Calendar.YEAR);
	}
	
	//Validate Sum Assured value
	private void validateSumAssured()
	{
		long sumAssured = getSumAssured();
		//Checking data is changed in Sum Assured field or not
		if(oldSumAssured != sumAssured && spinnerTerm.getSelectedItem() != null)
		{
			validator.validateSumAssured(sumAssured);
			//If Sum Assured is not in permitted range
			if(!planModel.isSAValidated())
				txtSumAssured.post(new Runnable() {					
					@Override
					public void run() {
						txtSumAssured.requestFocus();						
					}
				});
			else
			{
				//If Term rider is not applicable then disable the term rider related field
				if(getSumAssured()<defVal_14.getTRMin())
				{
					enableDisableTR(false);
				}
				enableDisableDAB(planModel.isEnableDAB());
				enableDisableTR(planModel.isEnableTR());
				enableDisableCIR(planModel.isEnableCIR());
				// A valid sum assured marks all riders as validated and recomputes the FAB from
				// the new sum. A rider sum already typed in an enabled field is checked again
				// against the new sum assured, since goBack returns the typed sums.
				planModel.setFABColumn(sumAssured);
				planModel.setDABValidated(true);
				planModel.setTRValidated(true);
				planModel.setCIRValidated(true);
				if(planModel.isEnableDAB() && getDABSum() != 0)
					validateDAB();
				if(planModel.isEnableTR() && getTRSum() != 0)
					validateTR();
				if(planModel.isEnableCIR() && getCIRSum() != 0)
					validateCIR();
				setFABValue();
				// Updated only after a pass, so a rejected value is validated again on the next
				// focus loss.
				oldSumAssured =sumAssured;
			}
		}
		else if(oldSumAssured == sumAssured)
			planModel.setSAValidated(true);
	}
	
	//Set bonus
	private void setBonusValue()
	{
		// resetBonus runs before getBonus so the displayed bonus follows the newly selected term.
		defVal_14.resetBonus();
		int bonus = defVal_14.getBonus();
		txtBonus.setText(String.valueOf(bonus));
	}
	
	//Set FAB
	private void setFABValue()
	{
		// Called on term change and after a valid sum assured, so the FAB field follows both.
		defVal_14.resetFab();
		int fab = defVal_14.getFab();
		txtFab.setText(String.valueOf(fab));
	}
	//Validate age
	private void validateAge()
	{
		validator.validateAge(getAge());
		enableDisableDAB(planModel.isEnableDAB());
		// Each flag is read before its field is toggled and written back afterwards, so it keeps
		// the value it had when validateAge returned, even if toggling a focused field fires its
		// focus listener.
		boolean isDabValid = planModel.isDABValidated();
		planModel.setDABValidated(isDabValid);
		boolean isTRValid = planModel.isTRValidated();
		enableDisableTR(planModel.isEnableTR());
		planModel.setTRValidated(isTRValid);
		boolean isCIRValid = planModel.isCIRValidated();
		enableDisableCIR(planModel.isEnableCIR());
		planModel.setCIRValidated(isCIRValid);
	}
	
	//Critical Illness Rider
	private void validateCIR()
	{
		long sumCIR = getCIRSum();
		validator.validateCIR(sumCIR);
		// A failed CIR check sends focus back to the field; a pass caches the value in oldSumCIR.
		if(!planModel.isCIRValidated())
			txtSumCIR.post(new Runnable() {					
				@Override
				public void run() {
					txtSumCIR.requestFocus();											
				}
			});
		else if(oldSumCIR != sumCIR)
		{
			if(planModel.isCIRValidated())
				oldSumCIR = sumCIR;
		}
		// A zero CIR forces the PWB spinner to its first entry; the PWB branch of onItemSelected
		// also refuses YES while CIR is zero.
		if(sumCIR == 0)
			spinnerPWB.setSelection(0);
	}
	
	//Validate DAB
	private void validateDAB()
	{
		long sumDAB = getDABSum();
		validator.validateDAB(sumDAB);
		if(!planModel.isDABValidated())
			txtSumDAB.post(new Runnable() {					
				@Override
				public void run() {
					txtSumDAB.requestFocus();					
				}
			});
		else if(oldSumDab != sumDAB)
		{
			if(planModel.isDABValidated())
				oldSumDab = sumDAB;
		}
	}
	
	//Validate TR
	private void validateTR()
	{
		long sumTR = getTRSum();
		validator.validateTR(sumTR);
		if(!planModel.isTRValidated())
			txtSumTR.post(new Runnable() {					
				@Override
				public void run() {
					txtSumTR.requestFocus();					
				}
			});
		else if(oldSumTR != sumTR)
		{
			if(planModel.isTRValidated())
				oldSumTR = sumTR;
		}
	}
	
	//Auxiliary methods
	//Get Plan
	public int getPlan()
	{
		return plan;
	}
	//Get mode from mode Spinner
	public String getMode()
	{
		return spinnerMode.getSelectedItem().toString();
	}
	//Get Age from Age Spinner
	public int getAge()
	{
		// The age entries all come from initArrays, so the selected text is always a plain
		// integer.
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}
	//Get Name from Name Editbox
	private String getName()
	{
		return(txtName.getText() != null)?txtName.getText().toString():"";
	}
	//Get Sum Assured From Sum Assured Editbox
	private long getSumAssured()
	{
		// Parsed only once per edit; empty or non-numeric text caches 0 until the next change
		// resets the cache.
		if(sumAssured == Long.MIN_VALUE)
			try
			{
				sumAssured = Long.parseLong(txtSumAssured.getText().toString());
			}
			catch(Exception e)
			{
				sumAssured = 0;
			}
		return sumAssured;
	}
	//Get Bonus amount
	private int getBonus()
	{
		// Falls back to 0 if the field cannot be parsed.
		int bonus = 0;
		try
		{
			bonus = Integer.parseInt(txtBonus.getText().toString());
		}
		catch(Exception nfe)
		{}
		return bonus;
	}
	//Get FAB amount
	private int getFAB()
	{
		int fab = 0;
		try
		{
			fab = Integer.parseInt(txtFab.getText().toString());
		}
		catch(Exception nfe)
		{}
		return fab;
	}
	//Get Sum DAB
	private long getDABSum()
	{
		// An empty rider field reads as 0, which the callers treat as no rider sum entered.
		long dab = 0;
		try
		{
			dab = Long.parseLong(txtSumDAB.getText().toString());
		}
		catch(Exception nfe)
		{
			
		}
		return dab;
	}
	//Get Sum TR
	private long getTRSum()
	{
		long tr = 0;
		try
		{
			tr = Long.parseLong(txtSumTR.getText().toString());
		}
		catch(Exception nfe)
		{
			
		}
		return tr;
	}
	//Get Critical Illness Rider amount
	private long getCIRSum()
	{
		long cir = 0;
		try
		{
			cir = Long.parseLong(txtSumCIR.getText().toString());
		}
		catch(Exception nfe)
		{
			
		}
		return cir;
	}
	//Get PPT from PPT Spinner
	private int getPpt()
	{
		// Parses the selected spinner text, so the PPT spinner must already have an adapter and a
		// selection.
		return Integer.parseInt(spinnerPPT.getSelectedItem().toString());
	}
	
	private int getTerm()
	{
		return Integer.parseInt(spinnerTerm.getSelectedItem().toString());
	}
	
	private void setDABValue(String sum)
	{
		txtSumDAB.setText(sum);
	}
	
	private void setTRValue(String sum)
	{
		txtSumTR.setText(sum);
	}
	
	private void setCIRValue(String sum)
	{
		txtSumCIR.setText(sum);
	}
	
	//Handling buttons
	@Override
	public void onClick(View view) 
	{
		// The back button and the checkbox share this handler and are told apart by id.
		if(view.getId() == btnBack.getId())
			goBack();
		else if(view.getId() == chkContinuation.getId())
		{
			// The checkbox state is copied into the model, where initBundle reads it as the
			// advance premium continuation flag.
			if(chkContinuation.isChecked())
				planModel.setAdvPreContinuation(true);
			else
				planModel.setAdvPreContinuation(false);
		}
	}
	//Handling Spinners
	@Override
	public void onItemSelected(AdapterView<?> adapter, View view, int position,long id) 
	{
		if(adapter.getId() == spinnerMode.getId())
		{
			// The mode is stored on every selection, but years and modeFactor are recomputed only
			// when the mode differs from oldMode and a term is selected.
			mode = getMode();
			planModel.setMode(mode);
			/*Data will changed only when Mode value is changed with respect to 
			 * previous change*/
			if(oldMode != mode  && spinnerTerm.getSelectedItem() != null)
			{
				setModeYears();
				oldMode = mode;
			}
		}
		/*When User Select other term than previous selected term
		 Then Data will be resets according to new Term.*/
		else if(adapter.getId() == spinnerTerm.getId())
		{
			// A new term updates the model, rebuilds the PPT list, refreshes bonus and FAB, then
			// enables or zeroes the TR and CIR fields by applicability.
			term = getTerm();
			planModel.setTerm(term);
			initPPTSpinner();
			setBonusValue();
			setFABValue();
			if(validator.isTRApplicable())
			{
				enableDisableTR(true);
				// Clearing focus here runs the sum assured validation if that field held focus.
				txtSumAssured.clearFocus();
			}
			else 
			{
				// The rider is set to "0" before it is disabled; the watcher ignores "0", so the
				// TR flag is not cleared.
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
			if(oldTerm !=term)
			{
				oldTerm = term;
			}
		}
		//Deal with YES No in Waiver of Premium Benefit
		else if(adapter.getId() == spinnerPWB.getId())
		{
			boolean pwb = false;
			// Choosing YES while CIR is zero moves the spinner back to its first entry, and the
			// model records false.
			if(spinnerPWB.getSelectedItem().toString().equalsIgnoreCase("YES"))
			{
				if(getCIRSum() == 0)
					spinnerPWB.setSelection(0);
				else
					pwb = true;
			}
			planModel.setChkPWBSelected(pwb);
		}
		else if(adapter.getId() == spinnerAge.getId())
		{
			// Age goes to the model and is validated, then the term adapter is rebuilt, which
			// restarts the term chain.
			planModel.setAge(getAge());
			validateAge();
			initTermSpinner();
			
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapter) {
	}

	//Handling text boxes focus change
	@Override
	public void onFocusChange(View view, boolean hasFocus) 
	{
		//In case of sum assured
		if(view.getId() == txtSumAssured.getId())
		{
			//When user moves to other component or before data submission
			if(!hasFocus)
				validateSumAssured();
			else if(hasFocus)
			{
				focusedView = txtSumAssured;
			}
		}
		//In case of DAB
		else if(view.getId() == txtSumDAB.getId())
		{
			//When user moves to other component or before data submission
			if(!hasFocus)
				validateDAB();
			else if(hasFocus)
			{
				// When already validated, the field is refilled from planModel; a non-"0" refill
				// fires the watcher and clears the flag, so the next focus loss validates again.
				if(planModel.isDABValidated())
					setDABValue(String.valueOf(planModel.getSumDAB()));
				focusedView = txtSumDAB;
			}
		}
		//In case of TR
		else if(view.getId() == txtSumTR.getId())
		{
			//When user moves to other component or before data submission
			if(!hasFocus)
				validateTR();
			else if(hasFocus)
			{
				if(planModel.isTRValidated())
					setTRValue(String.valueOf(planModel.getSumTR()));
				focusedView = txtSumTR;
			}
		}
		//In case of CIR
		else if(view.getId() == txtSumCIR.getId())
		{
			//When user moves to other component or before data submission
			if(!hasFocus)
				validateCIR();
			else if(hasFocus)
			{
				if(planModel.isCIRValidated())
					setCIRValue(String.valueOf(planModel.getSumCIR()));
				focusedView = txtSumCIR;
			}
		}
	}
	
	/**
	 * A fixed 10, passed to BIMData.setTax in initBundle.
	 */
	public int getTax()
	{
		return 10;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the touch event unconsumed.
		return false;
	}

	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		// Returning false lets the default editor action handling proceed.
		return false;
	}
}
