/*
 * Collects the inputs for plan 165 (age, term, paying term, mode, monthly premium, DAB and TR
 * sums, loyalty choice) and, when the back button is pressed, packs them into a BIMData sent back
 * through the result intent. onCreate builds a PlanModel and hands that same instance to the plan
 * defaults, the validator and the premium calculator, so values pushed into it here feed their
 * later results. Selections cascade: choosing an age refills the term spinner, and choosing a term
 * refills the paying-term spinner and resets bonus and FAB. The monthly premium is parsed lazily
 * into MPrem and re-parsed only after the text watcher clears it, and the sum assured is always
 * 250 times that premium.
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
import android.widget.RadioButton;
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
 * The activity is its own listener for spinner selection, focus changes and clicks; its touch and
 * editor-action callbacks return false, so the views keep their default handling.
 */
public class Sp_165 extends Activity  implements View.OnFocusChangeListener, AdapterView.OnItemSelectedListener, View.OnTouchListener, View.OnClickListener, TextView.OnEditorActionListener
{
	/**
	 * Extras from the launching intent, read once by enableDisabeAge for the PLAN_ADDED, AGE and
	 * NAME keys.
	 */
	private Bundle bundle;
	private DefaultValues defVal_14;
	private PlanModel planModel;
	private PlanValidator validator;
	private PremiumCalculator premiumCalculator;

	private EditText txtName, txtSumTR, txtSumDAB, txtMPrem,txtFab,txtBonus;
	private Button btnBack;
	private CheckBox chkContinuation;

	private String[] arrAge;

	private Spinner spinnerAge, spinnerTerm, spinnerPPT, spinnerMode, spinnerLoyality, spinnerPreCount,spinnerAPYear;
	
	TextView plan_tv;

	private String mode;

	/**
	 * MPrem holds Long.MIN_VALUE as a "not parsed yet" marker; getMPrem replaces it with the
	 * parsed premium, or 0 when parsing fails.
	 */
	private long oldSumAssured = -1, MPrem = Long.MIN_VALUE;

	private int  oldTerm = -1,term = 0;

	/**
	 * years is the fraction of a year one installment covers and modeFactor is the number of
	 * installments per year; setModeYears sets them together, e.g. Quarterly gives 0.25 and 4.
	 */
	private double  years = 1D ;
	private int modeFactor =1;

	private int plan;
	private View focusedView;
	private String oldMode="";
	private long oldSumDab = -1, oldSumTR = -1, oldSumCIR = -1;

	protected boolean isSumInitlized;
	private EditText Loyalityper;
	private RadioButton loyal1,loyal2;
	/**
	 * Filled by Calcprem; getTotalPremium reads them without recomputing, so it depends on
	 * getPremiumByMode having run first.
	 */
	double NetPremY=0;
	double NetPremH=0;
	double NetPrem=0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.form_165);
		bundle = getIntent().getBundleExtra("bundle");

		plan_tv=(TextView) findViewById(R.id.plan_no_txtv);
		plan_tv.setText("165 (Jeevan Saral)");
		plan=165;
		// Database folder inside the app's private data directory, passed to the model and the
		// defaults.
		String appPath = "/data/data/" + getPackageName() + "/databases/";

		planModel = new PlanModel("RATES_165", "CRITICAL", "TR", "CRITICAL_PWB","SLRIDERMAS", "PLANS", "REBATE", appPath, plan);

		defVal_14 = new ValuesPlan_14(getApplicationContext(), appPath,planModel);

		validator = new PlanValidator(getApplicationContext(), planModel,defVal_14);

		premiumCalculator = new PremiumCalculator(getApplicationContext(), defVal_14, planModel, validator);

		// Order matters: the age adapter needs arrAge, listeners need the views found in
		// initFields, and enableDisabeAge looks up the age adapter.
		initArrays();
		initFields();
		addListeners();
		
		enableDisabeAge(bundle);
	}

	private void initArrays()
	{
		//Ages
		int ageMin = defVal_14.getAgeMin();
		int ageMax = defVal_14.getAgeMax();
		// One label per whole age, bounds included; for example ageMin 18 and ageMax 20 give
		// {"18","19","20"}.
		arrAge = new String[ageMax - ageMin + 1];
		for (int i = 0, j = ageMin; j <= ageMax; i++, j++)
		{
			arrAge[i] =  String.valueOf(j);
		}

	}

	private void initFields()
	{
		chkContinuation = (CheckBox) findViewById(R.id.conti_cb);

		spinnerPreCount = (Spinner) findViewById(R.id.nop_spin);
		spinnerAPYear = (Spinner) findViewById(R.id.year_spin);

		//Spinner for ages
		spinnerAge = (Spinner) findViewById(R.id.age_spinner);
		spinnerTerm = (Spinner) findViewById(R.id.term_spinner);
		spinnerPPT = (Spinner) findViewById(R.id.ppt_spinner);
		spinnerMode = (Spinner) findViewById(R.id.mode_spinner);
		spinnerLoyality=(Spinner) findViewById(R.id.loyality_spinner);
		Loyalityper=(EditText)findViewById(R.id.loyalitypercent);
		loyal1=(RadioButton)findViewById(R.id.radioButton1);
		loyal2=(RadioButton)findViewById(R.id.radioButton2);
		// The form opens with the second loyalty option chosen at 100 percent.
		loyal2.setChecked(true);
		Loyalityper.setText("100");
		// Each click handler unchecks the other button itself; the first option disables the
		// percentage field and sets it to 0, and the second re-enables it at 100.
		loyal1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				loyal2.setChecked(false);
				Loyalityper.setEnabled(false);
				Loyalityper.setText("0");
			}
		});
		loyal2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				loyal1.setChecked(false);
				Loyalityper.setEnabled(true);
				Loyalityper.setText("100");
			}
		});
		// get adapters array
		ArrayAdapter<String> arrayAdapterAge = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrAge);
		arrayAdapterAge.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Mode choices come from the plan defaults; the term and PPT spinners get their adapters
		// later, from the selection handlers.
		ArrayAdapter<String> arrayAdapterMode = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, defVal_14.getPlanModes());
		arrayAdapterMode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		// set adapter to spinners
		spinnerAge.setAdapter(arrayAdapterAge);
		spinnerMode.setAdapter(arrayAdapterMode);

		txtName = (EditText) findViewById(R.id.name_etxt);
		txtMPrem = (EditText) findViewById(R.id.monthly_pre_etxt);		
		txtSumDAB = (EditText) findViewById(R.id.dab_etxt);
		txtSumDAB.setTextColor(Color.BLACK);
		
		txtSumTR = (EditText) findViewById(R.id.tr_etxt);
		txtSumTR.setTextColor(Color.BLACK);
		txtBonus=(EditText)findViewById(R.id.bonus_etxt);
		
		// Bonus and FAB show 0 until a term selection fills them from the defaults.
		txtBonus.setText("0");
		
		txtFab=(EditText) findViewById(R.id.fab_etxt);
		txtFab.setText("0");

		// Because the checkbox cannot take focus, tapping it leaves focus, and the focus-loss
		// validation of the edit texts, where it is.
		chkContinuation.setFocusable(false);
		chkContinuation.setFocusableInTouchMode(false);
		btnBack = (Button) findViewById(R.id.button1);
	}

	/**
	 *Add Listener's of Various items on form
	 */
	private void addListeners()
	{
		// Each watcher keeps the field it was attached to, so afterTextChanged can tell which
		// field changed.
		txtMPrem.addTextChangedListener(new MyTextWatcher(txtMPrem));
		txtSumDAB.addTextChangedListener(new MyTextWatcher(txtSumDAB));
		txtSumTR.addTextChangedListener(new MyTextWatcher(txtSumTR));

		// The PPT spinner gets no listener; getPpt reads its value only when needed.
		spinnerAge.setOnItemSelectedListener(this);
		spinnerTerm.setOnItemSelectedListener(this);
		spinnerMode.setOnItemSelectedListener(this);

		spinnerLoyality.setOnItemSelectedListener(this);	
		spinnerAPYear.setOnItemSelectedListener(this);
		spinnerPreCount.setOnItemSelectedListener(this);

		txtMPrem.setOnFocusChangeListener(this);
		txtSumDAB.setOnFocusChangeListener(this);
		txtSumTR.setOnFocusChangeListener(this);

		btnBack.setOnClickListener(this);
		chkContinuation.setOnClickListener(this);
	}

	private void goBack()
	{
		// The current paying term is written into the model before the result is built.
		planModel.setPpt(getPpt());

		Intent data = new Intent();

		Bundle b = new Bundle();

		BIMData b1 = new BIMData();


		// The result is refused with a toast when the model has not validated the age, the age is
		// 0, or the premium field is empty or not a number, since getMPrem then yields 0.
		if (!planModel.isAgeValidated() || getAge() == 0 || getMPrem() == 0L)
		{		
			Toast.makeText(getApplicationContext(), "Some values are Invalid.Enter right values.", Toast.LENGTH_SHORT).show();
		}

		else
		{

			initBundle(b1);

			b.putSerializable("bim", b1);
			// The caller finds the serialized BIMData under "bim" inside the "bundle" extra.
			data.putExtra("bundle", b);
			setResult(RESULT_CANCELED, data);
			finish();
		}
	}
	private void initBundle(BIMData b1) {
		// getRadioButtonValue gives 0 when the first loyalty option is checked and 1 otherwise.
		b1.setLoyalityBenefit(getRadioButtonValue());
		b1.setLoyalityPercentage(getLoyalityPercent());
		b1.setLoyality(10);		

		b1.setName(getName());
		b1.setStrDate(getDate());
		b1.setAge(getAge());


		b1.setPlan(getPlan());
		b1.setTerm(getTerm());
		b1.setPpt(getPpt());
		b1.setMode(getMode());

		// Sum assured is 250 monthly premiums cast to int; a premium of 1000 gives 250000.
		b1.setSumAssured((int) (250L * getMPrem()));
		b1.setMPremium(getMPrem());

		// getPremiumByMode refreshes the NetPrem fields, so it must run before getTotalPremium on
		// the line below reads them.
		b1.setBasicPremium(getPremiumByMode(getMode()));

		// Term-rider and RWB premiums from the calculator are added and rounded to a whole number.
		b1.setRiderPremium((int) (Math.round(premiumCalculator.getRiderPremium()+premiumCalculator.getPremiumRWB())));
		b1.setTotalPremium(getTotalPremium(getMode()));

		b1.setAdvPreContinuation(planModel.isAdvPreContinuation());
		b1.setAdvPreYr(planModel.getAdvPreYear());
		b1.setAdvPreCount(planModel.getAdvPreCount());
		b1.setBonus(getBonus());
		b1.setFab(getFAB());
		b1.setSumDAB((int) planModel.getSumDAB());
		b1.setSumTR((int) planModel.getSumTR());
		// setTax is static, so the tax is set on BIMData as a whole rather than on this object.
		BIMData.setTax(getTax());
		b1.setModeFactor(modeFactor);

		b1.setDabPremium((int) CustomMath.round(premiumCalculator.getPremiumDAB(),0));
		b1.setCirPremium((int) CustomMath.round(premiumCalculator.getPremiumCIR(),0));
		b1.setTrPremium((int) CustomMath.round(premiumCalculator.getPremiumTermRider(),0));
	}
	private void initPPTSpinner()
	{
		// setPpt is called before getPpt so the list is rebuilt after the term handler has stored
		// the new term in the model.
		defVal_14.setPpt();

		String[] tmp = defVal_14.getPpt();

		ArrayAdapter<String> arrayAdapterPPT = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, tmp);
		arrayAdapterPPT.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerPPT.setAdapter(arrayAdapterPPT);
	}
	private void initTermSpinner()
	{
		// The current mode goes into the model before the term list is rebuilt. A new adapter
		// selects its first entry, which fires the term handler and so rebuilds PPT, bonus and
		// FAB.
		planModel.setMode(getMode());
		defVal_14.setTerms();
		String[] tmp = defVal_14.getTerms();

		ArrayAdapter<String> arrayAdapterPPT = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, tmp);
		arrayAdapterPPT.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerTerm.setAdapter(arrayAdapterPPT);
	}

	//Set Modal Factor according to mode

	private void setModeYears()
	{
		// A mode matching none of the cases leaves years and modeFactor at their previous values.
		String mod = spinnerMode.getSelectedItem().toString();
		if (mod.equalsIgnoreCase("Yearly"))
		{
			years = 1D;
			modeFactor =1;
		}
		else if (mod.equalsIgnoreCase("Half Yearly"))
		{
			years = 1D/2D;
			modeFactor =2;
		}
		else if (mod.equalsIgnoreCase("Quarterly"))
		{
			years = 1D/4D;
			modeFactor =4;
		}
		else if (mod.equalsIgnoreCase("Monthly"))
		{
			years = 1D/12D;
			modeFactor =12;
		}
		else if (mod.equalsIgnoreCase("Monthly ECS"))
		{
			years = 1D/12D;
			modeFactor =12;
		}
		else if (mod.equalsIgnoreCase("SSS"))
		{
			years = 1D/12D;
			modeFactor =12;
		}

		// The fraction of a year is passed on to the model.
		planModel.setModeYears(years);
	}

	public void Calcprem(long MPrem)
	{
		// Yearly and half-yearly premiums add the rebate fractions at index 0 and 1 of
		// getModeRebate; the other modes use the plain premium. With premium 1000 and a yearly
		// rebate of 0.03, NetPremY is 1030.
		NetPremY=0.0D; NetPremH=0.0D; NetPrem=0.0D;
		double Prem=MPrem;
		NetPremY= (Prem+(Prem*defVal_14.getModeRebate()[0]));
		NetPremH=(Prem+(Prem*defVal_14.getModeRebate()[1]));
		NetPrem=Prem;
	}
	/*
	 * Return premium according to mode
	 */
	private int getPremiumByMode(String mod)
	{
		Calcprem(getMPrem());
		// The base is multiplied by the months each installment covers (12, 6, 3 or 1), and the
		// int cast drops the fraction; with NetPremY 1030, Yearly gives 12360. Unknown modes
		// return 0.
		if (mod.equalsIgnoreCase("Yearly"))
		{
			return (int)(NetPremY*12);
		}
		else if (mod.equalsIgnoreCase("Half Yearly"))
		{
			return (int)(NetPremH*6);
		}
		else if (mod.equalsIgnoreCase("Quarterly"))
		{
			return (int)(NetPrem*3);
		}
		else if (mod.equalsIgnoreCase("Monthly"))
		{
			return (int)(NetPrem);
		}
		else if (mod.equalsIgnoreCase("Monthly ECS"))
		{
			return (int)(NetPrem);
		}
		else if (mod.equalsIgnoreCase("SSS"))
		{
			return (int)(NetPrem);
		}
		return 0;
	}
	private int getTotalPremium(String mod)
	{
		// Uses the same base as getPremiumByMode plus the rider and RWB premiums, taken from the
		// NetPrem values left by the last Calcprem call.
		if (mod.equalsIgnoreCase("Yearly"))
		{
			return (int)((NetPremY*12)+premiumCalculator.getRiderPremium()+premiumCalculator.getPremiumRWB());
		}
		else if (mod.equalsIgnoreCase("Half Yearly"))
		{
			return (int)((NetPremH*6)+premiumCalculator.getRiderPremium()+premiumCalculator.getPremiumRWB());
		}
		else if (mod.equalsIgnoreCase("Quarterly"))
		{
			return (int)((NetPrem*3)+premiumCalculator.getRiderPremium()+premiumCalculator.getPremiumRWB());
		}
		else if (mod.equalsIgnoreCase("Monthly"))
		{
			return (int)((NetPrem)+premiumCalculator.getRiderPremium()+premiumCalculator.getPremiumRWB());
		}
		else if (mod.equalsIgnoreCase("Monthly ECS"))
		{
			return (int)((NetPrem)+premiumCalculator.getRiderPremium()+premiumCalculator.getPremiumRWB());
		}
		else if (mod.equalsIgnoreCase("SSS"))
		{
			return (int)((NetPrem)+premiumCalculator.getRiderPremium()+premiumCalculator.getPremiumRWB());
		}
		return 0;
	}

	/**Disables the Age and Name if a plan has already been added.
	 *
	 */
	private void enableDisabeAge(Bundle bundle)
	{
		int age;
		// getBoolean returns false when the key is absent, so the form then stays editable.
		boolean isPlanPurchased = bundle.getBoolean("PLAN_ADDED");
		
		if(isPlanPurchased)
		{
			try
			{			
				age = bundle.getInt("AGE");				
				// The stored age is found by its text label among the spinner entries.
				int position = ((ArrayAdapter<String>)spinnerAge.getAdapter()).getPosition(String.valueOf(age));		
				spinnerAge.setSelection(position);
				txtName.setText(bundle.getString("NAME"));
			}
			catch(Exception e)
			{
				// If restoring fails, the error is only printed, and the enable flags below are
				// still applied.
				e.printStackTrace();
			}		
		}	
		
		// Age and name are locked once a plan has been added, so further plans keep the same
		// person.
		spinnerAge.setEnabled(!isPlanPurchased);
		txtName.setEnabled(!isPlanPurchased);
				
		txtName.setFocusable(!isPlanPurchased);
		txtName.setFocusableInTouchMode(!isPlanPurchased);			
	}
	/**Enable and Disable TR
	 *
	 */
	private void enableDisableTR(boolean isEnbled)
	{
		// Enabled state and both focus flags change together, so a disabled field cannot take
		// focus and fire the focus validation.
		txtSumTR.setEnabled(isEnbled);

		txtSumTR.setFocusable(isEnbled);
		txtSumTR.setFocusableInTouchMode(isEnbled);

	}
	/**Enable and Disable DAB
	 *
	 */
	private void enableDisableDAB(boolean isEnbled)
	{

		txtSumDAB.setEnabled(isEnbled);

		txtSumDAB.setFocusable(isEnbled);
		txtSumDAB.setFocusableInTouchMode(isEnbled);

	}

	/**Enable and Disable Adv Premiun according to mode
	 *
	 */
	private void enableDisableAdvPre()
	{
		String mode1 = getMode();

		// This is an exact, case-sensitive match on the mode text.
		if (mode1.equals("YEARLY") || mode1.equals("HALF YEARLY"))
		{
			spinnerAPYear.setEnabled(true);
			spinnerPreCount.setEnabled(true);
			chkContinuation.setEnabled(true);
			
			// Enabling advance premium also resets the count in the model to 0.
			planModel.setAdvPreCount(0);
		}
		else
		{
			spinnerAPYear.setEnabled(false);
			spinnerPreCount.setEnabled(false);
			chkContinuation.setEnabled(false);
		}
	}

	/**Returns the current date as Premium Start Date
	 *
	 */

	public String getDate()
	{
		Calendar c = GregorianCalendar.getInstance();
		// Calendar.MONTH counts from 0, hence the +1; parts are not zero-padded, so day 5 of the
		// third month gives "5/3/" followed by the year.
		String tmp = c.get(Calendar.DAY_OF_MONTH) + "/" + ((c.get(Calendar.MONTH)) + 1) + "/" + c.get(Calendar.YEAR);
		return tmp;
	}


	/**Set bonus from the plan's default values
	 *
	 */
	private void setBonusValue()
	{
		// The defaults recompute the bonus before it is read, so it reflects the model's current
		// term.
		defVal_14.resetBonus();
		int tmp = defVal_14.getBonus();
			txtBonus.setText(String.valueOf(tmp));
	}

	/**Set FAB from the plan's default values
	 *
	 */
	private void setFABValue()
	{
		defVal_14.resetFab();
		int tmp = defVal_14.getFab();		
			txtFab.setText(String.valueOf(tmp));
	}

	private void validateAge()
	{
		validator.validateAge(getAge());
	}

	private void validateDAB()
	{
		long tmpDAB = getDABSum();

		// Zero or a sum not divisible by 250 is reset to 0 with a toast; otherwise it is clamped
		// to 62500..5000000. For example 100100 gives 0, 1000 gives 62500 and 6000000 gives
		// 5000000.
		if(tmpDAB%250 != 0 || tmpDAB==0)
		{
			setDABValue(0L);
			Toast.makeText(getApplicationContext(), "DAB Value must be multiple of 250.", Toast.LENGTH_SHORT).show();
		}
		else if(tmpDAB > 5000000)
		{
			setDABValue(5000000L);
		}
		else if(tmpDAB < 62500)
		{
			setDABValue(62500L);
		}

	}

	private void validateTR()
	{
		long tmpTR = getTRSum();

		// Zero or a sum not divisible by 25000 becomes 0 with a toast. Valid sums up to 100000 are
		// raised to 100000, sums up to 2500000 stay as entered, and higher ones are capped: 50000
		// gives 100000 and 3000000 gives 2500000.
		if(tmpTR%25000!=0 || tmpTR==0)
		{	
			setTRValue(0L);
			Toast.makeText(getApplicationContext(), "Term Rider Value must be multiple of 25000.", Toast.LENGTH_SHORT).show();			
		}
		else if((1000<tmpTR) && (tmpTR<=100000))
		{
			setTRValue(100000L);
		}
		else if((100000<tmpTR) && (tmpTR<=2500000))
		{
			setTRValue(tmpTR);
		}		
		else
		{
			setTRValue(2500000L);
		}		

	}

	private void validateMonthlyPrem()
	{
		// The entered value is never changed here. Focus is sent back to the field, posted so it
		// runs after the current focus change ends: 200 fails the minimum, and 275 fails the
		// multiple-of-50 rule.
		long tmpMPrem = getMPrem();
		if(tmpMPrem < 250L)
		{
			txtMPrem.post(new Runnable()
			{
				@Override
				public void run()
				{
					txtMPrem.requestFocus();
					Toast.makeText(getApplicationContext(), "Monthly Premium Should be Greater than 250.", Toast.LENGTH_SHORT).show();
				}
			});
			
		}
		else if((tmpMPrem%50)!=0)
		{
			txtMPrem.post(new Runnable()
			{
				@Override
				public void run()
				{
					txtMPrem.requestFocus();					
					Toast.makeText(getApplicationContext(), "Monthly Premium Should be Multiple of 50.", Toast.LENGTH_SHORT).show();
				}
			});
			
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Returning false leaves the touch to the view's own handling.
		return false;
	}

	/*
	 * Return Plan Number
	 */
	public int getPlan()
	{
		return plan;
	}

	/*
	 * Returns Premium Mode
	 */
	public String getMode()
	{
		return spinnerMode.getSelectedItem().toString();
	}

	/*
	 * Returns Age of persom
	 */
	public int getAge()
	{
		// The labels come from arrAge, so they parse as whole numbers.
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}
	public double getLoyalityAddition()
	{
		return Double.parseDouble(spinnerLoyality.getSelectedItem().toString());
	}

	/*
	 * Returns name of person
	 */
	private String getName()
	{
		String name = "";
		if(txtName.getText() != null)
		{
			name = txtName.getText().toString();
		}
		return name;

	}

	/*
	 * Returns the Monthly Premium, parsed once and cached until the text changes
	 */
	private long getMPrem()
	{
		// A failed parse caches 0, which stays until the text watcher resets MPrem to the marker.
		if (MPrem == Long.MIN_VALUE)
		{
			try
			{
				MPrem = Long.parseLong(txtMPrem.getText().toString());
			}
			catch (Exception e)
			{
				MPrem = 0L;
			}
		}
		return MPrem;
	}
	private int getRadioButtonValue() {
		int ReturnValue;
		if(loyal1.isChecked())
		{
			ReturnValue=0;
		}
		else
		{
			ReturnValue=1;
		}
		return ReturnValue;
	}
	private int getLoyalityPercent() {
		// An empty or non-numeric percentage gives 0.
		int ReturnValue=0;
		try{
		
		ReturnValue=Integer.parseInt(Loyalityper.getText().toString());
		
		}
		catch(Exception e){
			
		}
		return ReturnValue;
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

	/*
	 * Return DAB sum
	 */
	private long getDABSum()
	{
		// An empty or non-numeric field gives 0, which validateDAB treats as invalid; getTRSum
		// handles TR the same way.
		long dabSum = 0;
		try
		{
			dabSum = Long.parseLong(txtSumDAB.getText().toString());
		}
		catch (Exception e)
		{

		}
		return dabSum;
	}

	/*
	 * Return TR sum
	 */
	private long getTRSum()
	{
		long trSum = 0;
		try
		{
			trSum = Long.parseLong(txtSumTR.getText().toString());
		}
		catch (Exception e)
		{

		}
		return trSum;
	}
	
	   private int getPpt()
	    {
		   // getSelectedItem returns null while the PPT spinner has no adapter, so this needs a
		   // term to have been selected first.
		   return Integer.parseInt(spinnerPPT.getSelectedItem().toString());
	    }
	    
	   // get Term
	    private int getTerm() 
	    {
	      return Integer.parseInt(spinnerTerm.getSelectedItem().toString());
	    }
	
	/*
	 * Sets the value of DAB on screen and in the plan model
	 */
	private void setDABValue(long sumDAB)
	{
		txtSumDAB.setText(String.valueOf(sumDAB));
		// Text and model are updated together; setText also runs the watcher, which marks DAB
		// unvalidated unless the value is "0".
		planModel.setSumDAB(sumDAB);
	}

	/*
	 * Sets the value of TR on screen and in the plan model
	 */
	private void setTRValue(long sumTR)
	{
		txtSumTR.setText(String.valueOf(sumTR));
		planModel.setSumTR(sumTR);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View viewClicked, int position, long id)
	{
		// Loyalty, advance-year and premium-count selections match no case and do nothing here.
		switch (parent.getId())
		{
		case R.id.mode_spinner :
			mode =  getMode();

			planModel.setMode(mode);


			// The year fraction and advance-premium controls update only once the term spinner has
			// a selection.
			if (oldMode != mode && spinnerTerm.getSelectedItem() != null)
			{
				setModeYears();

				enableDisableAdvPre();

				oldMode = mode;
			}
			break;

		case R.id.term_spinner :
		
			this.term = getTerm();
			
			planModel.setTerm(this.term);
			initPPTSpinner();
			setBonusValue();
			setFABValue();
			// When the validator rules TR out, the field shows 0 and is disabled.
			if (validator.isTRApplicable())
			{
				enableDisableTR(true);
			}
			else
			{
				txtSumTR.setText("0");
				enableDisableTR(false);
			}
			if (this.oldTerm != this.term)
			{
				this.oldTerm = this.term;
			}

			break;

		case R.id.age_spinner:
		
			// The age goes into the model and is validated before the term list is rebuilt for it.
			// Under 18, both DAB and TR are zeroed and disabled.
			planModel.setAge( getAge());
			
			validateAge();
			
			if(getAge() < 18)
			{
				enableDisableDAB(false);
				setDABValue(0);
				
				enableDisableTR(false);
				setTRValue(0);
			}
			else
			{
				enableDisableDAB(true);
				enableDisableTR(true);
			}
			
			initTermSpinner();			
			
			break;
			
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0)
	{

	}

	/**
	 * afterTextChanged compares view ids to tell which of the three fields changed.
	 */
	class MyTextWatcher implements TextWatcher
	{

		private View view;

		public MyTextWatcher(View view)
		{

			this.view = view;
		}

		@Override
		public void afterTextChanged(Editable edt)
		{
			if(view.getId() == txtMPrem.getId())
			{
				// Clearing the cache makes the next getMPrem call parse the new text.
				MPrem = Long.MIN_VALUE;

				isSumInitlized = true;
			}

			else if(view.getId() == txtSumDAB.getId())
			{
				// Any value other than "0" marks DAB as needing validation again; the "0" written
				// by resets leaves the flag unchanged.
				if(!(txtSumDAB.getText().toString().equals("0")))
				{
					planModel.setDABValidated(false);
				}
			}

			else if(view.getId() == txtSumTR.getId())
			{
				if(!(txtSumTR.getText().toString().equals("0")))
				{
					planModel.setTRValidated(false);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
		{

		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
		{

		}

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		if (v.getId() == txtMPrem.getId())
		{
			// When the premium field loses focus, the premium is checked only if the age is
			// validated; DAB is then allowed from age 18, and TR only from 18 to 50.
			if (!hasFocus && planModel.isAgeValidated())
			{
				validateMonthlyPrem();

				if(getAge() < 18)
				{
					enableDisableDAB(false);
					setDABValue(0);
				}
				else
				{
					enableDisableDAB(true);
				}

				if((getAge() >= 18) && (getAge() <= 50))
				{				
					enableDisableTR(true);
				}
				else
				{
					enableDisableTR(false);
					setTRValue(0);
				}

			}
			else if (hasFocus)
			{
				focusedView = txtMPrem;
			}
		}

		else if (v.getId() == txtSumDAB.getId())
		{
			if (!hasFocus)
			{
				validateDAB();
			}
			else if(hasFocus)
			{
				// On focus, DAB is prefilled with 250 times the premium, capped at 5000000; a
				// premium of 1000 gives 250000, and 30000 gives the cap.
				if(getMPrem()*250 < 5000000)
				{
					setDABValue(getMPrem()*250);
					enableDisableDAB(true);
				}
				else
				{
					setDABValue(5000000);
					enableDisableDAB(true);
				}
				focusedView = txtSumDAB;
			}
		}

		else if (v.getId() == txtSumTR.getId())
		{
			if (!hasFocus)
			{
				validateTR();
			}
			else if(hasFocus)
			{
				// On focus, TR is prefilled with 250 times the premium only when that is strictly
				// between 100000 and 2500000, otherwise with 100000; a premium of 2000 gives
				// 500000, and 300 gives 100000.
				if(((getMPrem()*250) > 100000) && ((getMPrem()*250) < 2500000))
				{
					setTRValue(getMPrem()*250);
					enableDisableTR(true);
				}
				else
				{
					setTRValue(100000);
					enableDisableTR(true);
				}
				focusedView = txtSumTR;
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == btnBack.getId())
		{
			goBack();
		}
		else if(v.getId() == chkContinuation.getId())
		{
			// The model mirrors the checkbox state after every click.
			if(chkContinuation.isChecked())
			{
				planModel.setAdvPreContinuation(true);
			}
			else
			{
				planModel.setAdvPreContinuation(false);
			}
		}
	}

	public int getTax()
	{
		// A fixed tax value that initBundle passes to BIMData.setTax.
		return 10;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		// Returning false leaves editor actions to the default handling.
		return false;
	}


}
