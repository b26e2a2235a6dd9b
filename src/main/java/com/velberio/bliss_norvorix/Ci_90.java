/*
 * Android form screen for plan 90 that collects a proposer's age, name, payment mode, term,
 * premium-paying term, sum assured and three rider sums (DAB, TR, CIR), then returns them with
 * computed premiums as a BIMData. One PlanModel is shared by the ValuesPlan_14 defaults, the
 * PlanValidator and the PremiumCalculator, so every value the screen pushes into the model is seen
 * by all three. Spinner selections and focus loss on the sum fields push values into the model and
 * run validation. The validator's flags then enable or disable the rider fields and decide whether
 * the back button may finish the screen. Text watchers clear those flags on edits, so a changed
 * value counts as valid only after its field loses focus again.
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

public class Ci_90 extends Activity implements AdapterView.OnItemSelectedListener, View.OnTouchListener, TextView.OnEditorActionListener, View.OnClickListener,View.OnFocusChangeListener {

	/**
	 * Reads premiums from the shared model after the validator has run; goBack resets it when CIR
	 * is under its minimum.
	 */
	private PremiumCalculator premiumCalculator;
	private PlanValidator validator;
	private View focusedView;
	private DefaultValues defVal_14;
	private PlanModel planModel; 
	/**
	 * Age choices as strings, one per whole year from the defaults' minimum to maximum age.
	 */
	private String[] arrAge;
	private EditText txtName,txtSumAssured,txtSumDAB,txtSumTR,txtSumCIR,txtBonus,txtFab;
	private Button btnBack;
	private Spinner spinnerAge,spinnerTerm,spinnerPPT,spinnerPreCount,spinnerMode,spinnerAPYear,spinnerPWB;
	private CheckBox chkContinuation;

	private Bundle bundle;
	/**
	 * Last sum assured that passed validation; -1 means none yet, so the first non-negative value
	 * always differs from it.
	 */
	private long oldSumAssured=-1;
	/**
	 * Term last seen by the term spinner branch.
	 */
	private int oldTerm=-1;
	private int term=0;
	/**
	 * Last accepted rider sums, updated only when the matching validation succeeds.
	 */
	private long oldSumDab=-1,oldSumTR=-1,oldSumCIR=-1;

	/**
	 * Mode last applied by setModeYears and enableDisableAdvPre; empty until the first mode
	 * selection that finds a term selected.
	 */
	private String oldMode="";
	private int plan;
	protected boolean isSumInitlized;
	/**
	 * Cached parse of the sum assured field; Long.MIN_VALUE marks the cache stale, and the text
	 * watcher sets that marker on every edit.
	 */
	private long sumAssured=Long.MIN_VALUE;
	private String mode;
	/**
	 * Fraction of a year covered by one instalment (0.25 for Quarterly), pushed into the model by
	 * setModeYears.
	 */
	private double years=1;
	/**
	 * Instalments per year (4 for Quarterly), copied into the returned BIMData.
	 */
	private int modeFactor=1;
	TextView plan_tv;

	@Override  
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);  
		setContentView(R.layout.form_common);  

		// Getting intent and values through bundle.
		bundle = getIntent().getBundleExtra("bundle");

		// Initializing controls.

		plan_tv = (TextView)findViewById(R.id.plan_no_txtv);
		plan_tv.setText("90 (Education Annuity End)");
		this.plan=90;	

		// Database folder under the app's private data directory, passed to the model and the
		// defaults.
		String dbPath="/data/data/"+getPackageName()+"/databases/";
		// choose correct column name for plans
		planModel = new PlanModel("RATES_CHILDREN","CRITICAL","TR" ,"CRITICAL_PWB","SLRIDERMAS","PLANS","REBATE",dbPath,plan);  
		// The defaults, validator and calculator all receive the same planModel, so they must be
		// built after it and before initArrays reads the age range.
		this.defVal_14=new ValuesPlan_14(getApplicationContext(),dbPath,planModel);
		this.validator=new PlanValidator(getApplicationContext(), planModel, defVal_14);    
		this.premiumCalculator=new PremiumCalculator(getApplicationContext(), defVal_14,planModel,this.validator);

		// Arrays come before fields because initFields binds arrAge to the age spinner;
		// enableDisabeAge comes last because it looks up positions in that spinner's adapter.
		initArrays();
		initFields();
		addListeners();
		enableDisabeAge(bundle);
	}

	private void initArrays()
	{
		int min=defVal_14.getAgeMin();
		int max=defVal_14.getAgeMax();
		int i=0;
		// Length is max-min+1, so min 18 and max 20 give {"18","19","20"}; the range must have max
		// at least min-1 or the array size is negative.
		arrAge=new String[max-min+1];

		while(min<=max)
		{
			arrAge[i]=String.valueOf(min);
			min++;
			i++;
		}

	}

	private void initFields()
	{
		this.chkContinuation=(CheckBox)findViewById(R.id.conti_cb);
		this.spinnerAge=(Spinner) findViewById(R.id.age_spinner);            
		this.spinnerTerm=(Spinner) findViewById(R.id.term_spinner);
		this.spinnerPPT=(Spinner) findViewById(R.id.ppt_spinner);
		this.spinnerPreCount=(Spinner) findViewById(R.id.nop_spin);      
		this.spinnerMode=(Spinner) findViewById(R.id.mode_spinner);      
		this.spinnerAPYear=(Spinner) findViewById(R.id.year_spin);
		this.spinnerPWB=(Spinner)findViewById(R.id.pwb_cir_spinner);
		// The PWB spinner starts disabled and gets no adapter here.
		this.spinnerPWB.setEnabled(false);

		ArrayAdapter<String> adp = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, this.arrAge);            
		adp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		ArrayAdapter<String> adp1 = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, defVal_14.getPlanModes());            
		adp1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerAge.setAdapter(adp);
		spinnerMode.setAdapter(adp1);

		this.txtName=(EditText)findViewById(R.id.name_etxt);
		this.txtSumAssured=(EditText)findViewById(R.id.sum_etxt);
		this.txtSumDAB=(EditText)findViewById(R.id.dab_etxt);
		this.txtSumDAB.setTextColor(Color.BLACK);
		this.txtSumCIR=(EditText)findViewById(R.id.cir_etxt);
		this.txtSumCIR.setTextColor(Color.BLACK);
		this.txtSumTR=(EditText)findViewById(R.id.tr_etxt);
		this.txtSumTR.setTextColor(Color.BLACK);
		this.txtBonus=(EditText)findViewById(R.id.bonus_etxt);
		// Bonus and FAB show 0 until a term selection fills them, so getBonus and getFAB parse 0
		// before then.
		this.txtBonus.setText("0");
		this.txtFab=(EditText)findViewById(R.id.fab_etxt);
		this.txtFab.setText("0");
		// The checkbox cannot take focus, so tapping it leaves focus on a sum field and does not
		// fire that field's validation.
		this.chkContinuation.setFocusable(false);
		this.chkContinuation.setFocusableInTouchMode(false);
		this.btnBack=(Button)findViewById(R.id.button1);        
	}

	private void addListeners()
	{
		// Each watcher is told which field it serves so one class can clear the right validation
		// flag.
		this.txtSumAssured.addTextChangedListener(new MyTextWatcher(this.txtSumAssured));		
		this.txtSumDAB.addTextChangedListener(new MyTextWatcher(this.txtSumDAB));
		this.txtSumTR.addTextChangedListener(new MyTextWatcher(this.txtSumTR));
		this.txtSumCIR.addTextChangedListener(new MyTextWatcher(this.txtSumCIR));
		// Term, mode, advance-premium year, premium count and age spinners all route to
		// onItemSelected, which branches on the parent's id.
		this.spinnerTerm.setOnItemSelectedListener(this);            
		this.spinnerMode.setOnItemSelectedListener(this);            
		this.spinnerAPYear.setOnItemSelectedListener(this);
		this.spinnerPreCount.setOnItemSelectedListener(this);        
		this.spinnerAge.setOnItemSelectedListener(this);
		// Losing focus on any sum field triggers its validation in onFocusChange.
		this.txtSumAssured.setOnFocusChangeListener(this);
		this.txtSumDAB.setOnFocusChangeListener(this);
		this.txtSumTR.setOnFocusChangeListener(this);
		this.txtSumCIR.setOnFocusChangeListener(this);
		this.btnBack.setOnClickListener(this);
		this.chkContinuation.setOnClickListener(this);
	}

	private void goBack()
	{
		// Clearing focus fires onFocusChange(false) on the field being edited, so its validation
		// runs before the flags below are checked.
		if(focusedView!=null)
		{
			focusedView.clearFocus();
		}
		// PPT is stored in the model before the validity check, so it is kept even when the screen
		// stays open.
		planModel.setPpt(getPpt());
		Intent i=new Intent();

		Bundle bundle=new Bundle();
		BIMData bim=new BIMData();

		// The form is returned only when sum assured, age and the three rider sums have passed
		// validation and sum assured and age are non-zero. Otherwise a toast is shown and the
		// activity stays open.
		if(planModel.isSAValidated()&&planModel.isAgeValidated()&&planModel.isDABValidated()&&planModel.isTRValidated()&&planModel.isCIRValidated()&&this.getAge()!=0&&this.getSumAssured()!=0)
		{
			// Rider sums are copied into the model only on success, so initBundle reads the DAB
			// and TR sums from there.
			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());

			// With CIR below its minimum the calculator is reset before initBundle reads its
			// premiums.
			if(getCIRSum()<defVal_14.getCIRMin())
			{
				premiumCalculator.resetPremiumCalculator();
			}

			initBundle(bim);
			bundle.putSerializable("bim",bim );
			i.putExtra("bundle",bundle);
			// The caller receives the filled bundle under key "bundle", holding the BIMData under
			// "bim", with RESULT_CANCELED as the result code.
			this.setResult(RESULT_CANCELED, i);
			this.finish();
		}
		else
		{
			Toast.makeText(getApplicationContext(), "Some values are Invalid.Enter right values.", Toast.LENGTH_SHORT).show();
		}
	}

	private void initBundle(BIMData bim)
	{
		bim.setName(this.getName());
		bim.setStrDate(this.getDate());     
		bim.setAge(this.getAge());             
		bim.setPlan(this.getPlan());     
		bim.setTerm(this.getTerm());
		bim.setPpt(this.getPpt());
		bim.setMode(this.getMode());
		// Sum assured is narrowed from long to int, so values above Integer.MAX_VALUE wrap.
		bim.setSumAssured((int)this.getSumAssured());     
		bim.setBasicPremium(this.premiumCalculator.getBasicPremium());
		// Rider premium plus the RWB premium, rounded to the nearest whole number: 120.4 plus 30.3
		// gives 150.7, stored as 151.
		bim.setRiderPremium((int) Math.round(this.premiumCalculator.getRiderPremium()+this.premiumCalculator.getPremiumRWB()));
		bim.setTotalPremium(this.premiumCalculator.getTotalPremium());

		bim.setAdvPreContinuation(planModel.isAdvPreContinuation());
		bim.setAdvPreYr(planModel.getAdvPreYear());
		bim.setAdvPreCount(planModel.getAdvPreCount());                
		bim.setBonus(this.getBonus());
		bim.setFab(this.getFAB());
		bim.setSumDAB((int) planModel.getSumDAB());
		bim.setSumTR((int) planModel.getSumTR());
		// Tax is set through a static setter, so it is shared by every BIMData rather than this
		// instance alone.
		BIMData.setTax(this.getTax());
		bim.setModeFactor(this.modeFactor);
		// Each rider premium goes through CustomMath.round with 0 as its second argument before
		// the int cast.
		bim.setDabPremium((int)CustomMath.round(this.premiumCalculator.getPremiumDAB(),0));
		bim.setCirPremium((int)CustomMath.round(this.premiumCalculator.getPremiumCIR(),0));
		bim.setTrPremium((int)CustomMath.round(this.premiumCalculator.getPremiumTermRider(),0));


	}
	private void initPPTSpinner()
	{
		//PPT..
		defVal_14.setPpt();
		String[] strPpt=defVal_14.getPpt();
		ArrayAdapter<String> adp = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,strPpt);            
		adp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);            
		spinnerPPT.setAdapter(adp);
	}

	private void initTermSpinner()
	{  
		// Mode is pushed into the model before the terms are recomputed, so the term list reflects
		// both the current mode and the age set by the caller.
		planModel.setMode(getMode());
		defVal_14.setTerms();
		String strTerms[]=defVal_14.getTerms();
		ArrayAdapter<String> adp = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,strTerms);            
		adp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);            
		spinnerTerm.setAdapter(adp);            
	}

	/**
	 * Maps the selected mode, ignoring case, to years per instalment and instalments per year;
	 * Monthly, Monthly ECS and SSS all give 1/12 and 12, and an unknown mode keeps the previous
	 * values.
	 */
	private void setModeYears()
	{
		String mode=this.spinnerMode.getSelectedItem().toString();
		if(mode.equalsIgnoreCase("Yearly"))
		{
			this.years=1;
			this.modeFactor=1;
		}    
		else if(mode.equalsIgnoreCase("Half Yearly"))
		{                
			this.years=0.5;
			this.modeFactor=2;
		}    
		else if(mode.equalsIgnoreCase("Quarterly"))
		{                
			this.years=0.25;
			this.modeFactor=4;
		}        
		else if(mode.equalsIgnoreCase("Monthly"))
		{
			this.years=1.0/12.0;
			this.modeFactor=12;
		}  
		else  if(mode.equalsIgnoreCase("Monthly ECS"))
		{
			this.years=1.0/12.0;
			this.modeFactor=12;
		}  
		else  if(mode.equalsIgnoreCase("SSS"))
		{
			this.years=1.0/12.0;
			this.modeFactor=12;
		}  
		planModel.setModeYears(this.years);                        
	}



	/**
	 * When PLAN_ADDED is true, age and name come from the bundle and both controls are locked;
	 * otherwise both stay editable.
	 */
	private void enableDisabeAge(Bundle b)
	{                                        

		boolean isAdded=b.getBoolean("PLAN_ADDED");
		if(isAdded)
		{
			try
			{
				int age=b.getInt("AGE");           
				// Finds the spinner entry whose text equals the passed age; any exception here is
				// printed and the controls are still locked below.
				int pos=((ArrayAdapter<String>)spinnerAge.getAdapter()).getPosition(String.valueOf(age));
				spinnerAge.setSelection(pos);
				this.txtName.setText(b.getString("NAME"));
			}

			catch(Exception e)
			{
				e.printStackTrace();
			}
		}        
		this.spinnerAge.setEnabled(!isAdded);
		this.txtName.setEnabled(!isAdded);
		this.txtName.setFocusable(!isAdded);
		this.txtName.setFocusableInTouchMode(!isAdded);


	}

	/**
	 * Enabled and focusable are switched together so a disabled field can never gain focus and
	 * fire its validation.
	 */
	private void enableDisableCIR(boolean flag)
	{
		this.txtSumCIR.setEnabled(flag);
		this.txtSumCIR.setFocusable(flag);
		this.txtSumCIR.setFocusableInTouchMode(flag);
	}

	private void enableDisableTR(boolean flag)
	{
		this.txtSumTR.setEnabled(flag);
		this.txtSumTR.setFocusable(flag);
		this.txtSumTR.setFocusableInTouchMode(flag);
	}



	private void enableDisableDAB(boolean flag)
	{
		this.txtSumDAB.setEnabled(flag);
		this.txtSumDAB.setFocusable(flag);
		this.txtSumDAB.setFocusableInTouchMode(flag);
	}

	/**
	 * Advance-premium controls are enabled, and the model's count reset to 0, only when the mode
	 * text is exactly "YEARLY" or "HALF YEARLY", case included; other modes disable them and leave
	 * the count unchanged.
	 */
	private void enableDisableAdvPre()
	{
		String mode=getMode();

		if((mode.equals("YEARLY")))
		{
			this.spinnerAPYear.setEnabled(true);
			this.spinnerPreCount.setEnabled(true);
			this.chkContinuation.setEnabled(true);
			this.planModel.setAdvPreCount(0);
		}
		else if(mode.equals("HALF YEARLY"))
		{
			this.spinnerAPYear.setEnabled(true);
			this.spinnerPreCount.setEnabled(true);
			this.chkContinuation.setEnabled(true);
			this.planModel.setAdvPreCount(0);
		}
		else
		{
			this.spinnerAPYear.setEnabled(false);
			this.spinnerPreCount.setEnabled(false);
			this.chkContinuation.setEnabled(false);
		}        

	}

	/**
	 * Returning false leaves the event unconsumed.
	 */
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
	{
		return false;
	}

	public boolean onTouch(View v, MotionEvent event) 
	{        
		return false;
	}

	public String getDate()
	{
		Calendar cal=GregorianCalendar.getInstance();
		// Day/month/year without zero padding; the month is shifted by one because Calendar months
		// start at 0.
		return (cal.get(Calendar.DAY_OF_MONTH)+"/"+(cal.get(Calendar.MONTH)+1)+"/"+cal.get(Calendar.YEAR));

	}

	/**
	 * Re-validates only when the sum differs from the last accepted value and a term is selected;
	 * an unchanged sum simply gets its flag set back to true.
	 */
	private void validateSumAssured()
	{

		long currSum=this.getSumAssured();
		if((this.oldSumAssured!=currSum) && spinnerTerm.getSelectedItem()!=null)
		{
			this.validator.validateSumAssured(currSum);

			if(!planModel.isSAValidated())
			{
				// Focus is requested through post so it runs after the current focus change
				// finishes, returning the user to the rejected field.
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

				if(this.getSumAssured()<defVal_14.getTRMin())
				{
					enableDisableTR(false);
				}

				// After the TRMin check, the model's DAB, TR and CIR enable flags set each rider
				// field's state.
				enableDisableDAB(planModel.isEnableDAB());
				enableDisableTR(planModel.isEnableTR());
				enableDisableCIR(planModel.isEnableCIR());

				// A new valid sum sets the model's FAB column, marks all three riders valid and
				// refreshes the FAB field.
				this.planModel.setFABColumn(currSum);
				planModel.setDABValidated(true);
				planModel.setTRValidated(true);
				planModel.setCIRValidated(true);               
				setFABValue();

				// Stored only on success, so a rejected value is validated again on the next focus
				// loss.
				this.oldSumAssured=currSum;

			}

		}

		else if(this.oldSumAssured==currSum)
		{
			planModel.setSAValidated(true);
		}
	}       


	/**
	 * Recomputes the bonus from the defaults and shows it, so getBonus later parses this value.
	 */
	private void setBonusValue()
	{
		defVal_14.resetBonus();
		int bonus=defVal_14.getBonus();

		this.txtBonus.setText(String.valueOf(bonus));
	}

	private void setFABValue()
	{
		defVal_14.resetFab();
		int fab=defVal_14.getFab();
		this.txtFab.setText(String.valueOf(fab));

	}
	private void validateAge()
	{        

		// The validator sets the age flag and rider enable flags in the model; each rider's
		// validated flag is read and written back around toggling its field, so it ends with the
		// value the validator left.
		this.validator.validateAge(getAge());

		enableDisableDAB(planModel.isEnableDAB());
		boolean val2=planModel.isDABValidated();            
		this.planModel.setDABValidated(val2);

		boolean val3=planModel.isTRValidated();
		enableDisableTR(planModel.isEnableTR());
		planModel.setTRValidated(val3);

		boolean val4=planModel.isCIRValidated();
		enableDisableCIR(planModel.isEnableCIR());
		planModel.setCIRValidated(val4); 

	}

	/**
	 * On rejection focus returns to the CIR field; a zero CIR also sets the PWB spinner back to
	 * its first entry.
	 */
	private void validateCIR()
	{
		long currSum=this.getCIRSum();

		this.validator.validateCIR(currSum);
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
		else if(this.oldSumCIR!=currSum&&planModel.isCIRValidated())
		{
			this.oldSumCIR=currSum;
		}
		if(currSum==0)
		{
			this.spinnerPWB.setSelection(0);
		}
	}

	/**
	 * Same pattern as validateCIR: validate, return focus on failure, otherwise record the
	 * accepted sum.
	 */
	private void validateDAB()
	{
		long currSum=this.getDABSum();

		this.validator.validateDAB(currSum);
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
		else if(this.oldSumDab!=currSum&&planModel.isDABValidated())
		{   

			this.oldSumDab=currSum;
		}
	}

	/**
	 * Same pattern for the term rider sum.
	 */
	private void validateTR()
	{
		long currSum=this.getTRSum();

		this.validator.validateTR(currSum);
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
		else if(this.oldSumTR!=currSum&&planModel.isTRValidated())
		{
			this.oldSumTR=currSum;
		}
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
		// Parses the selected age entry; a spinner with no selection would make this throw.
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}

	private String getName()
	{
		return txtName.getText()!=null? txtName.getText().toString():"";
	}

	/**
	 * Parses lazily and caches; empty or non-numeric text gives 0, which stays cached until the
	 * watcher marks it stale.
	 */
	private long getSumAssured()
	{
		if(this.sumAssured==Long.MIN_VALUE)
		{
			try
			{
				this.sumAssured=Long.parseLong(this.txtSumAssured.getText().toString());
			}
			catch(Exception e)
			{
				this.sumAssured=0;
			}
		}
		return sumAssured;
	}

	/**
	 * Unparsable text gives 0 silently.
	 */
	private int getBonus()
	{
		int bonus=0;
		try
		{
			bonus=Integer.parseInt(this.txtBonus.getText().toString());
		}
		catch(Exception e)
		{

		}

		return bonus;
	}

	private int getFAB()
	{
		int fab=0;
		try
		{
			fab=Integer.parseInt(this.txtFab.getText().toString());
		}
		catch(Exception e)
		{

		}

		return fab;
	}

	/**
	 * Empty or non-numeric text counts as 0, as it does for TR and CIR.
	 */
	private long getDABSum()
	{
		long dabSum=0;

		try
		{
			dabSum=Long.parseLong(this.txtSumDAB.getText().toString());           
		}
		catch(Exception e)
		{
			dabSum=0;

		}

		return dabSum;
	}

	private long getTRSum()
	{
		long trSum=0;
		try
		{
			trSum=Long.parseLong(this.txtSumTR.getText().toString());            
		}
		catch(Exception e)
		{
			trSum=0;

		}
		return trSum;
	}


	private long getCIRSum()
	{
		long cirSum=0;
		try
		{
			cirSum=Long.parseLong(this.txtSumCIR.getText().toString());            
		}
		catch(Exception e)
		{
			cirSum=0;

		}
		return cirSum;
	}

	/**
	 * Throws if the PPT spinner has no selection or a non-numeric entry.
	 */
	private int getPpt()
	{
		return Integer.parseInt(this.spinnerPPT.getSelectedItem().toString());
	}

	private int getTerm()
	{

		return Integer.parseInt(this.spinnerTerm.getSelectedItem().toString());

	}

	private void setDABValue(String value)
	{
		this.txtSumDAB.setText(value);
	}

	private void setTRValue(String value)
	{
		this.txtSumTR.setText(value);
	}

	private void setCIRValue(String value)
	{
		this.txtSumCIR.setText(value);
	}


	/**
	 * The back button runs goBack; the checkbox mirrors its checked state into the model.
	 */
	public void onClick(View v) 
	{
		if(v.getId()==this.btnBack.getId())
		{
			goBack();
		} 
		else if(v.getId()==this.chkContinuation.getId())
		{
			if(this.chkContinuation.isChecked())
			{
				planModel.setAdvPreContinuation(true);
			}
			else
			{
				planModel.setAdvPreContinuation(false);
			}
		}
	}

	public void onItemSelected(AdapterView<?> parent,View v, int position, long id) {

		// Mode changes always reach the model, but mode years and advance-premium controls update
		// only once a term is selected.
		if(parent.getId()==this.spinnerMode.getId())
		{
			this.mode=getMode();
			this.planModel.setMode(mode);      

			if((this.oldMode!=this.mode)&&spinnerTerm.getSelectedItem()!=null)
			{
				setModeYears();
				enableDisableAdvPre();

				this.oldMode=this.mode;
			}


		}

		else if(parent.getId()==this.spinnerTerm.getId())
		{

			// Order matters: the term reaches the model before PPT, bonus and FAB are recomputed
			// from it.
			this.term=getTerm();
			this.planModel.setTerm(this.term);                
			initPPTSpinner();                
			setBonusValue();
			setFABValue();

			if(this.validator.isTRApplicable())
			{
				enableDisableTR(true);
				// Clearing focus here fires the sum assured field's focus-loss validation if it
				// was focused.
				this.txtSumAssured.clearFocus();
				
			}
			else
			{
				// Setting "0" before disabling keeps the rider flag unchanged, because the watcher
				// does not clear a flag for the text "0".
				this.txtSumTR.setText("0");
				enableDisableTR(false);
			}

			if(this.validator.isCIRApplicable())
			{
				enableDisableCIR(true);                        
			}
			else
			{
				this.txtSumCIR.setText("0");
				enableDisableCIR(false);
			}

			if(this.oldTerm!=this.term)
			{                                                
				this.oldTerm=this.term;

			}

		}

		else if(parent.getId()==this.spinnerPWB.getId())
		{
			boolean isEnable=false;
			// PWB can be chosen only with a non-zero CIR sum; otherwise the spinner is reset to
			// its first entry and the flag stays false.
			if(this.spinnerPWB.getSelectedItem().toString().equalsIgnoreCase("YES"))
			{
				if(this.getCIRSum()==0)
				{
					this.spinnerPWB.setSelection(0);
					isEnable=false;

				}
				else
				{
					isEnable=true;
				}


			}
			planModel.setChkPWBSelected(isEnable);
		}


		else if(parent.getId()==this.spinnerAge.getId())
		{

			// Age goes into the model, is validated, then the term list is rebuilt for it; a new
			// term adapter then drives the term branch above.
			this.planModel.setAge(this.getAge());
			validateAge();
			initTermSpinner();
		}            
	}


	public void onFocusChange(View v, boolean hasFocus)
	{
		if(v.getId()==this.txtSumAssured.getId())
		{
			// Sum assured is validated on focus loss only once the age has passed validation.
			if(!hasFocus&&planModel.isAgeValidated())
			{
				validateSumAssured();

			}
			else if(hasFocus)
			{
				this.focusedView=txtSumAssured;

			}
		}

		else if(v.getId()==this.txtSumDAB.getId())
		{
			if(!hasFocus)
			{
				validateDAB();

			}
			else if(hasFocus)
			{
				// On focus a validated field is refilled with the sum stored in the model.
				if(planModel.isDABValidated())
				{
					this.setDABValue(String.valueOf(planModel.getSumDAB()));
				}
				this.focusedView=txtSumDAB;

			}
		}

		else if(v.getId()==this.txtSumTR.getId())
		{
			if(!hasFocus)
			{
				this.validateTR();

			}
			else if(hasFocus)
			{
				if(planModel.isTRValidated())
				{
					this.setTRValue(String.valueOf(planModel.getSumTR()));
				}
				this.focusedView=txtSumTR;
			}
		}

		else if(v.getId()==this.txtSumCIR.getId())
		{
			if(!hasFocus)
			{
				this.validateCIR();

			}
			else if(hasFocus)
			{
				if(planModel.isCIRValidated())
				{
					this.setCIRValue(String.valueOf(planModel.getSumCIR()));
				}
				this.focusedView=txtSumCIR;
			}
		}

	}

	public void onNothingSelected(AdapterView<?> arg0) 
	{

	}

	/**
	 * Fixed tax value copied into BIMData by initBundle.
	 */
	public int getTax()
	{                
		return 10;
	}


	/**
	 * Clears the matching validation flag on every edit, so only focus-loss validation can set it
	 * again.
	 */
	class MyTextWatcher implements TextWatcher{
		private View view;

		public MyTextWatcher(View view) {
			this.view = view;
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void afterTextChanged(Editable s)
		{
			if(view.getId()==txtSumAssured.getId())
			{                                                
				planModel.setSAValidated(false);
				// Marks the cached sum stale so the next getSumAssured re-parses the field.
				sumAssured=Long.MIN_VALUE;
				isSumInitlized=true;

			}        
			else if(view.getId()==txtSumDAB.getId())
			{
				// Text of exactly "0" leaves the flag alone, so zeroing a rider in code does not
				// block goBack.
				if(!txtSumDAB.getText().toString().equals("0"))
				{
					planModel.setDABValidated(false);
				}
			}

			else if(view.getId()==txtSumTR.getId())
			{
				if(!txtSumTR.getText().toString().equals("0"))
				{
					planModel.setTRValidated(false);
				}
			}
			else if(view.getId()==txtSumCIR.getId())
			{
				if(!txtSumCIR.getText().toString().equals("0"))
				{
					planModel.setCIRValidated(false);
				}
			}
		}
	}

}
