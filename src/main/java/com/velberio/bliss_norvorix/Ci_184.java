/*
 * An Android form for plan 184 that gathers the proposer and child ages, payment mode, term,
 * paying term, sum assured and rider options, then returns them to the caller as a BIMData object.
 * onCreate builds one PlanModel and hands that same instance to the defaults, the validator and
 * the premium calculator, so every selection written into the model is seen by all three. Spinner
 * changes cascade: a new mode or child age rebuilds the term list, and a term selection rebuilds
 * the paying-term list and refreshes bonus and FAB. Sum assured is checked when its field loses
 * focus. Back succeeds only when the model marks the sum as validated and the sum is non-zero.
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

public class Ci_184 extends Activity implements
		View.OnFocusChangeListener,AdapterView.OnItemSelectedListener,View.OnTouchListener,View.OnClickListener,TextView.OnEditorActionListener{
	private String[] arrAge;
	/**
	 * oldSumAssured holds the last sum that passed validation, with -1 meaning none yet.
	 * sumAssured is the parse cache, with Long.MIN_VALUE meaning the text has not been parsed
	 * since it last changed.
	 */
	private long oldSumAssured=-1,sumAssured=Long.MIN_VALUE;
	private int plan,term=0,oldTerm=-1;
	private long oldSumDab=-1,oldSumTR=-1,oldSumCIR=-1;
	private String mode;
	/**
	 * years is the fraction of a year covered by one instalment and modeFactor is the number of
	 * instalments per year; setModeYears always sets them together.
	 */
	private double years=1;
	protected boolean isSumInitlized;
	private int modeFactor=1;
	private Spinner spinnerAge,spinnerPPT,spinnerTerm,spinnerMode,spinnerAPYear;
	private Spinner spinnerProAge,spinnerPWB;
	private EditText txtName,txtSumAssured,txtBonus,txtFab;
	private Button btnBack;
	private View focusedView;
	private String oldMode="";
	private Spinner spinnerPreCount;
	private PremiumCalculator premiumCalculator;
	private PlanValidator validator;
	private PlanModel planModel;
	private DefaultValues defVal_14;
	private CheckBox chkContinuation;
	private Bundle bundle;
	TextView plan_tv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_child_pro);
		// The caller's extras are read later by enableDisabeAge to decide whether the proposer
		// fields are locked.
		bundle=this.getIntent().getBundleExtra("bundle");
		plan_tv=(TextView) findViewById(R.id.plan_no_txtv);
		plan_tv.setText("184 (Child Career Plan)");
		plan=184;
		String dbPath="/data/data/"+getPackageName()+"/databases/";
		// The table names and plan number configure the model. The shared instance is the channel
		// through which this screen and the helper objects exchange state.
		planModel=new PlanModel("RATES_CHILDREN","CRITICAL", "TR", "CRITICAL_PWB", "SLRIDERMAS", "PLANS", "REBATE",dbPath,this.plan);
		defVal_14=new ValuesPlan_14(this.getApplicationContext(), dbPath, planModel);
		validator=new PlanValidator(this.getApplicationContext(), planModel, defVal_14);
		premiumCalculator=new PremiumCalculator(this.getApplicationContext(), defVal_14,planModel, validator);
		// arrAge must exist before initFields builds the age adapter, and the views must exist
		// before addListeners attaches to them.
		initArrays();
		initFields();
		addListeners();
		enableDisabeAge(bundle);
	}
	/**
	 * Builds the child-age labels as an inclusive range. For example, a min of 5 and a max of 7
	 * gives {"5","6","7"}.
	 */
	private void initArrays()
	{
		int min=defVal_14.getAgeMin();
		int max=defVal_14.getAgeMax();
		arrAge=new String[max-min+1];
		int i=0;
		while(min<=max)
		{
			arrAge[i]=String.valueOf(min);
			i++;
			min++;
		}
	}
	private void initFields()
	{
		
		chkContinuation=(CheckBox) findViewById(R.id.conti_cb);
		spinnerAge=(Spinner) findViewById(R.id.age_spinner);
		spinnerProAge=(Spinner) findViewById(R.id.pro_age_spinner);
		spinnerTerm=(Spinner) findViewById(R.id.term_spinner);
		spinnerPPT=(Spinner) findViewById(R.id.ppt_spinner);
		spinnerPreCount=(Spinner) findViewById(R.id.nop_spin);
		spinnerMode=(Spinner) findViewById(R.id.mode_spinner);
		spinnerAPYear=(Spinner) findViewById(R.id.year_spin);
		spinnerPWB=(Spinner) findViewById(R.id.pwb_spinner);
		ArrayAdapter<String> adapterAge=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				arrAge);
		adapterAge.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ArrayAdapter<String> adapterMode=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				defVal_14.getPlanModes());
		adapterMode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerAge.setAdapter(adapterAge);
		spinnerMode.setAdapter(adapterMode);
		addItemsOnProAgeSpinner(spinnerProAge);
		
		txtName=(EditText) findViewById(R.id.name_etxt);
		txtSumAssured=(EditText) findViewById(R.id.sum_etxt);
		txtBonus=(EditText) findViewById(R.id.bonus_etxt);
		txtBonus.setText("0");
		txtFab=(EditText) findViewById(R.id.fab_etxt);
		txtFab.setText("0");
		// Because the checkbox cannot take focus, tapping it does not pull focus away from the
		// sum-assured field.
		chkContinuation.setFocusable(false);
		chkContinuation.setFocusableInTouchMode(false);
		btnBack=(Button) findViewById(R.id.button1);
	}
	
	private void addListeners()
	{
		// The watcher drops the cached sum on every edit. The focus listener below validates the
		// new value once the user leaves the field.
		txtSumAssured.addTextChangedListener(new MyTextWatcher(txtSumAssured));
		spinnerTerm.setOnItemSelectedListener(this);
		spinnerMode.setOnItemSelectedListener(this);
		spinnerAPYear.setOnItemSelectedListener(this);
		spinnerPreCount.setOnItemSelectedListener(this);
		spinnerPWB.setOnItemSelectedListener(this);
		spinnerAge.setOnItemSelectedListener(this);
		spinnerProAge.setOnItemSelectedListener(this);
		txtSumAssured.setOnFocusChangeListener(this);
		btnBack.setOnClickListener(this);
		chkContinuation.setOnClickListener(this);
	}
	private void goBack()
	{
		// Clearing focus fires onFocusChange(false) on the sum field, so the current text is
		// validated before the check below.
		if(this.focusedView!=null)
		{
			this.focusedView.clearFocus();
		}
		planModel.setPpt(getPpt());
		Intent intent = new Intent();
		Bundle mBundle=new Bundle();
		BIMData data=new BIMData();
		// Both tests are needed. A field that cannot be parsed caches 0, so an empty entry fails
		// here even though the validation flag alone might not catch it.
		if(planModel.isSAValidated() && getSumAssured()!=0)
		{
			initBundle(data);
			mBundle.putSerializable("bim", data);
			intent.putExtra("bundle", mBundle);
			this.setResult(RESULT_CANCELED, intent);
			finish();
		}else
		{
			Toast.makeText(this.getApplicationContext(), "Some values are Invalid.Enter right values.",Toast.LENGTH_SHORT).show();
		}
		
	}
	private void initBundle(BIMData data)
	{
		// The ages from the spinners are written into the model before the calculator's premiums
		// are read below.
		planModel.setParentAge(getPAge());
		planModel.setAge(getAge());
		data.setName(getName());
		data.setStrDate(getDate());
		data.setAge(getPAge());
		data.setChildAge(getAge());
		data.setPlan(getPlan());;
		data.setTerm(getTerm());
		data.setPpt(getPpt());
		data.setMode(getMode());
		data.setSumAssured((int)getSumAssured());
		data.setBasicPremium(premiumCalculator.getBasicPremium());
		// The rider premium and the RWB premium are added together first, and the total is rounded
		// to the nearest whole number before the cast to int.
		data.setRiderPremium((int)Math.round((premiumCalculator.getRiderPremium()+premiumCalculator.getPremiumRWB())));;
		data.setTotalPremium(premiumCalculator.getTotalPremium());
		data.setAdvPreContinuation(planModel.isAdvPreContinuation());
		data.setAdvPreYr(planModel.getAdvPreYear());
		data.setAdvPreCount(planModel.getAdvPreCount());
		data.setBonus(getBonus());
		data.setFab(getFAB());
		data.setSumDAB((int)planModel.getSumDAB());
		data.setSumTR((int)planModel.getSumTR());
		// setTax is called on the class itself rather than on data, so the value is not tied to
		// this one object.
		BIMData.setTax(getTax());
		data.setModeFactor(modeFactor);
		data.setDabPremium((int)CustomMath.round(premiumCalculator.getPremiumDAB(),0));
		data.setCirPremium((int)CustomMath.round(premiumCalculator.getPremiumCIR(),0));
		data.setTrPremium((int)CustomMath.round(premiumCalculator.getPremiumTermRider(),0));
	}

	
	private void initPPTSpinner()
	{
		// The defaults object rebuilds its paying-term list before the list is read back for the
		// adapter.
		defVal_14.setPpt();
		String[] ppt=defVal_14.getPpt();
		ArrayAdapter<String> pptAdapter=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,ppt);
		pptAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPPT.setAdapter(pptAdapter);
	}
	private void initTermSpinner()
	{
		// The mode is pushed into the model before setTerms so that the term list reflects the
		// current mode.
		planModel.setMode(getMode());
		defVal_14.setTerms();
		String[] term=defVal_14.getTerms();
		ArrayAdapter<String> termAdapter=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,term);
		termAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTerm.setAdapter(termAdapter);
	}
	/**
	 * Maps the mode label to instalment length and count. "Quarterly", for example, gives years
	 * 0.25 and modeFactor 4, so years is always 1/modeFactor. A label that matches no branch
	 * leaves the previous pair in place, and that pair is still passed to the model.
	 */
	private void setModeYears()
	{
		String mode=spinnerMode.getSelectedItem().toString();
		if(mode.equalsIgnoreCase("Yearly"))
		{
			years=1;modeFactor=1;
		}else if(mode.equalsIgnoreCase("Half Yearly"))
		{
			years=0.5;modeFactor=2;
		}else if(mode.equalsIgnoreCase("Quarterly"))
		{
			years=0.25;modeFactor=4;
		}else if(mode.equalsIgnoreCase("Monthly"))
		{
			years=0.08333333333333333;modeFactor=12;
		}else if(mode.equalsIgnoreCase("Monthly ECS"))
		{
			years=0.08333333333333333;modeFactor=12;
		}else if(mode.equalsIgnoreCase("SSS"))
		{
			years=0.08333333333333333;modeFactor=12;
		}
		planModel.setModeYears(years);
		
	}
	private void enableDisabeAge(Bundle bundle)
	{
		// When a plan is already added, the proposer age spinner is cut down to the single age
		// passed in and the name is prefilled. If reading these fails, the exception is printed
		// and ignored, and the fields are still disabled.
		boolean planAdded=bundle.getBoolean("PLAN_ADDED");
		if(planAdded)
		{
			try
			{
			String[] arrProAge=new String[1];
			int pAge=bundle.getInt("AGE");
			arrProAge[0]=String.valueOf(pAge);
			ArrayAdapter<String> adapter=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrProAge);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerProAge.setAdapter(adapter);
			txtName.setText(bundle.getString("NAME"));
			}catch(Exception ex){ex.printStackTrace();}
		}
		spinnerProAge.setEnabled(!planAdded);
		txtName.setEnabled(!planAdded);
		txtName.setFocusable(!planAdded);
		txtName.setFocusableInTouchMode(!planAdded);
	}
	private void enableDisablePWB(boolean enable)
	{
		// The selection is reset to the first item before the enabled state changes.
		spinnerPWB.setSelection(0);
		spinnerPWB.setEnabled(enable);
	}
	public String getDate()
	{
		Calendar calendar=GregorianCalendar.getInstance();
		// Calendar.MONTH counts from zero, hence the +1. There is no zero padding, so day 5 of the
		// third month begins "5/3/".
		String date=calendar.get(Calendar.DATE)+"/"+(calendar.get(Calendar.MONTH)+1)+"/"+calendar.get(Calendar.YEAR);
		return date;
	}
	private void validateSumAssured()
	{
		long sumAssured=getSumAssured();
		// Validation runs only when the value differs from the last accepted one and a term is
		// selected. If no term is selected, the flag stays false.
		if(oldSumAssured !=sumAssured && spinnerTerm.getSelectedItem()!=null)
		{
			validator.validateSumAssured(sumAssured);
			if(!planModel.isSAValidated())
			{
				// requestFocus is posted so that it runs after the current focus change completes,
				// which returns the cursor to the rejected field.
				txtSumAssured.post(new Runnable() {
					
					@Override
					public void run() {
						txtSumAssured.requestFocus();
					}
				});
			}else
			{
				// On acceptance the FAB column and the rider validation flags are set from the new
				// sum, and the value is remembered so it is not checked again.
				planModel.setFABColumn(sumAssured);
				planModel.setDABValidated(true);
				planModel.setTRValidated(true);
				planModel.setCIRValidated(true);
				setFABValue();
				oldSumAssured=sumAssured;
			}
			
		}else if(oldSumAssured == sumAssured){
			// Retyping the same accepted value, for example 100000 after 100000 was already
			// accepted, clears the flag in the watcher. This branch restores the flag without
			// calling the validator again.
			planModel.setSAValidated(true);
		}
	}
	private void setBonusValue()
	{
		defVal_14.resetBonus();
		int bonus=defVal_14.getBonus();
		txtBonus.setText(String.valueOf(bonus));
	}
	private void setFABValue()
	{
		defVal_14.resetFab();
		// For a zero or unparseable sum, the FAB field keeps its previous text.
		if(getSumAssured()>0){
		int fab=defVal_14.getFab();
		txtFab.setText(String.valueOf(fab));
		}
	}
	private void addItemsOnProAgeSpinner(Spinner spinner) {
		 
		List<String> list = new ArrayList<String>();
		// Proposer ages run from 18 to 50 inclusive, which gives 33 entries.
		int min=18,max=50;
		while(min<=max)
		{
			list.add(String.valueOf(min));
			min++;
		}
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this ,
			android.R.layout.simple_spinner_item, list);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);
	}
	private void validateAge()
	{
		validator.validateAge(getPAge());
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
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}
	public int getPAge()
	{
		return Integer.parseInt(spinnerProAge.getSelectedItem().toString());
	}
	public int getTax()
	{
		return 10;
	}
	private String getName()
	{
		return txtName.getText()!=null?txtName.getText().toString():"";
	}
	// Parses the sum assured once and caches it until the text changes.
	private long getSumAssured()
	{		
		
		// Long.MIN_VALUE means "not parsed yet". Text that will not parse, such as an empty field,
		// is cached as 0, which goBack treats as invalid.
		if(sumAssured==Long.MIN_VALUE){
			try{
			sumAssured=Long.parseLong(txtSumAssured.getText().toString());
			}catch(Exception ex)
			{
				sumAssured=0;
			}
		}
		return sumAssured;
	}
	/**
	 * Text that cannot be parsed, including an empty field, yields 0. getFAB behaves the same way.
	 */
	private int getBonus()
	{
		int bonus=0;
		try{
			bonus=Integer.parseInt(txtBonus.getText().toString());
		}catch(Exception ex){}
		return bonus;
	}
	private int getFAB()
	{
		int fab=0;
		try{
		fab=Integer.parseInt(txtFab.getText().toString());
		}catch(Exception ex){}
		return fab;
	}
	private int getPpt()
	{
		return Integer.parseInt(spinnerPPT.getSelectedItem().toString());
	}
	private int getTerm()
	{
		return Integer.parseInt(spinnerTerm.getSelectedItem().toString());
	}
	@Override
	public void onClick(View v) {
		if(v.getId()==btnBack.getId())
		{
			// The sum is validated explicitly even if its field still holds focus. goBack then
			// clears focus, and that second pass finds the same value and only restores the flag.
			if(focusedView!=null)
			{
				onFocusChange(focusedView, false);
			}
			goBack();
		}else if(v.getId()==chkContinuation.getId())
		{
			// The checkbox state is copied into the model, and initBundle later reads it from
			// there.
			if(chkContinuation.isChecked())
			{
				planModel.setAdvPreContinuation(true);
			}else
			{
				planModel.setAdvPreContinuation(false);
			}
		}
	}
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}
	class MyTextWatcher implements TextWatcher
	{
		private View view;
		public MyTextWatcher(View v)
		{
			view=v;
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Any edit marks the sum as unvalidated and resets the cache, so the next
			// getSumAssured parses the text again.
			if(view.getId()==txtSumAssured.getId())
			{
				planModel.setSAValidated(false);
				sumAssured=Long.MIN_VALUE;
				isSumInitlized=true;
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
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
	@Override
	public void onItemSelected(AdapterView<?> spinner, View v, int arg2, long arg3) {
		
		if(spinner.getId()==spinnerMode.getId())
		{
			mode=this.getMode();
			planModel.setMode(mode);
			// The year fraction and the term list are recomputed only when the mode differs from
			// the one last handled.
			if(oldMode!=mode)
			{
				setModeYears();
				oldMode=mode;
				initTermSpinner();
			}
		}else if(spinner.getId()==spinnerTerm.getId())
		{
			term=getTerm();
			planModel.setTerm(term);
			// A new term rebuilds the paying-term choices and refreshes the bonus and FAB values
			// that depend on it.
			initPPTSpinner();
			setBonusValue();
			setFABValue();	
			if(oldTerm!=term)
			{
				oldTerm=term;
			}
		}else if(spinner.getId()==spinnerPWB.getId())
		{
			// PWB counts as selected only when the chosen label equals "YES", ignoring case.
			boolean chkPWBSelected=spinnerPWB.getSelectedItem().toString().equalsIgnoreCase("YES");
			planModel.setChkPWBSelected(chkPWBSelected);
		}else if(spinner.getId()==spinnerAge.getId())
		{
			// The term list is rebuilt because the available terms are derived from the child age
			// held in the model.
			planModel.setAge(getAge());
			initTermSpinner();
		}
		
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
	
	@Override
	public void onFocusChange(View view, boolean hasfocus) {
		if(view.getId()==txtSumAssured.getId())
		{
			// Losing focus triggers validation. Gaining focus records the field so that goBack and
			// onClick can force validation on it.
			if(!hasfocus)
			{
				validateSumAssured();
			}else if(hasfocus){
				this.focusedView=txtSumAssured;
			}
		}
	}
	
}
