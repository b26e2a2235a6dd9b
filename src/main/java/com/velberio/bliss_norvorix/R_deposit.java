/*
 * Collects recurring-deposit inputs, computes the maturity amount and hands everything to
 * Rna_result for display. onCreate builds a Mediator, shares it with a Validator, and registers
 * this activity as focus, spinner-selection and click listener for its views. Leaving a field runs
 * the matching Validator check and shows any message in a CustomAlert. Pressing calculate checks
 * the term, computes the result with getRdepositResult, and starts Rna_result only if the Mediator
 * reports valid interest, installment and term.
 */
package com.velberio.bliss_norvorix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import calculation_fin.Ret_Need_AnalysisCal;

import util.CustomAlert;

public class R_deposit extends Activity implements View.OnFocusChangeListener,AdapterView.OnItemSelectedListener,View.OnClickListener{
	private EditText name_et,open_bal_et,instl_amnt_et,interest_rt_et,term_yr_et;
	private TextView heading;
	private RadioGroup radioSexGroup;
	private RadioButton radioSexButton;
	private Spinner mode_sp;
	private Button calculate;
	private CustomAlert alert;
	private Validator valid;
	private Mediator mediator;
	private View focusview;
	private double result;
	private Ret_Need_AnalysisCal rna_cal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.r_deposit);
		mediator=new Mediator();
		alert=new CustomAlert();
		// The same Mediator is read later in Calculate for the validity flags.
		valid=new Validator(getApplicationContext(), mediator);
		initfeild();
		// Must follow initfeild, because it registers listeners on the views that method looks up.
		addListenser();
	}
	
	private void initfeild()
	{
		name_et=(EditText)findViewById(R.id.name_eTxt);
		open_bal_et=(EditText)findViewById(R.id.open_bal_eTxt);
		instl_amnt_et=(EditText)findViewById(R.id.instl_amnt_eTxt);
		interest_rt_et=(EditText)findViewById(R.id.interest_rt_eTxt);
		term_yr_et=(EditText)findViewById(R.id.term_eTxt);
		heading=(TextView)findViewById(R.id.head_textView);
		heading.setText("Recurring Deposit");
		mode_sp=(Spinner)findViewById(R.id.comp_every_spinner);
		radioSexGroup=(RadioGroup)findViewById(R.id.radioSex);
		calculate=(Button)findViewById(R.id.button1);
	}

	private void addListenser()
	{
		name_et.setOnFocusChangeListener(this);
		open_bal_et.setOnFocusChangeListener(this);
		instl_amnt_et.setOnFocusChangeListener(this);
		interest_rt_et.setOnFocusChangeListener(this);
		term_yr_et.setOnFocusChangeListener(this);
		mode_sp.setOnItemSelectedListener(this);
		calculate.setOnClickListener(this);
	}
	/**
	 * Selection needs no handling here, because getMode reads the spinner at calculation time.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==calculate.getId())
		{
			// A result that is not the empty-string literal is shown as an alert and stops the
			// calculation; validateTermYr runs twice, once to test and once for the text.
			if(valid.validateTermYr(getTermYr())!="")
			{
				 showAlert(valid.validateTermYr(getTermYr()));
			}
			else
			{
				calculate.setTextColor(Color.RED);
				Calculate();
				
			}
		}
		
	}
	private void Calculate() {
		try{
		Intent i = new Intent(getBaseContext(), Rna_result.class);
		Bundle basket=new Bundle();
		// Computed before the validity check, so bad inputs still reach the formula as 0 from the
		// parse getters.
		result=getRdepositResult(getMode(),getInterestRate(),getOpenBal(),getInstlAmnt(),getTermYr());
		// Only these three flags gate the launch; the name and opening balance are not checked
		// here.
		if(mediator.isInterestValid() && mediator.isInstlAmntValid() && mediator.isTermYrValid())
		{
			basket.putString("formname", "Recurring Deposit");
			basket.putString("name", getName());
			basket.putString("sex", getSex());
			// Every value travels as a String, and doubles keep a decimal part, so a result of
			// 1441 arrives as "1441.0".
			basket.putString("mode", String.valueOf(getMode()));
			basket.putString("openbal", String.valueOf(getOpenBal()));
			basket.putString("interest", String.valueOf(getInterestRate()));
			basket.putString("instlamnt", String.valueOf(getInstlAmnt()));
			basket.putString("termyr", String.valueOf(getTermYr()));
			basket.putString("result", String.valueOf(result));
			i.putExtras(basket);
			startActivity(i);
		}
		else
		{
			showAlert("Please Enter Correct Values!");
		}
	}
	catch(Exception e)
	{
		// Any exception, for example from getSex when no button is checked, skips the launch and
		// leaves only a printed trace.
		e.printStackTrace();
	}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Each branch validates on focus loss and only records the field on focus gain; the
		// opening balance field has the listener but no branch, so leaving it shows nothing.
		if(v.getId()==name_et.getId())
		{
			if (!hasFocus) 
			{
				if(valid.validateName(getName())!="")
				{
					showAlert(valid.validateName(getName()));
				}
			} 
			else if (hasFocus)
			{
				focusview=name_et;
			}
		}
		else if(v.getId()==instl_amnt_et.getId())
		{
			if (!hasFocus) 
			{
				if(valid.validateInstlAmnt(getInstlAmnt())!="")
				{
					showAlert(valid.validateInstlAmnt(getInstlAmnt()));
				}
			} 
			else if (hasFocus)
			{
				focusview=instl_amnt_et;
			}
		}
		else if(v.getId()==interest_rt_et.getId())
		{
			if (!hasFocus) 
			{
				if(valid.validateIntrestRate(getInterestRate())!="")
				{
					showAlert(valid.validateIntrestRate(getInterestRate()));
				}
			} 
			else if (hasFocus)
			{
				focusview=interest_rt_et;
			}
		}
		else if(v.getId()==term_yr_et.getId())
		{
			if (!hasFocus) 
			{
				if(valid.validateTermYr(getTermYr())!="")
				{
					showAlert(valid.validateTermYr(getTermYr()));
				}
			} 
			else if (hasFocus)
			{
				focusview=term_yr_et;
			}
		}
	}
	private String getName()
	{
		return name_et.getText().toString();
	}
	private String getSex() 
	{
		   // This is -1 when no button is checked, then findViewById gives null and reading its
		   // text throws.
		   int selectedId = radioSexGroup.getCheckedRadioButtonId();
		   // find the radiobutton by returned id
		   radioSexButton = (RadioButton) findViewById(selectedId);
		   String s=(String) radioSexButton.getText();
		   return s;
	}
	private void showAlert(String s) {
		CustomAlert.getAlert(s, R_deposit.this);
	}
	private String getMode()
	{
		// The spinner text must equal one of the four mode names, ignoring case, or
		// getRdepositResult does no compounding.
		return mode_sp.getSelectedItem().toString();
	}
	
	private double getOpenBal() {
		try {
			
			// Blank or non-numeric text yields 0 instead of an error.
			return Double.parseDouble(open_bal_et.getText().toString());
		  } catch (Exception e)
		  {
		    e.printStackTrace();
		    return 0;
		  }
	}
	
	private int getInstlAmnt()
	{
		try {
			// Integer.parseInt rejects decimals, so "100.5" gives 0.
			return Integer.parseInt(instl_amnt_et.getText().toString());
		} catch (Exception e) 
		{
			e.printStackTrace();
			return 0;
		}
	}
	private int getTermYr()
	{
		try {
			return Integer.parseInt(term_yr_et.getText().toString());
		} catch (Exception e) 
		{
			e.printStackTrace();
			return 0;
		}
	}
	
	private double getInterestRate() {
		try {
			return Double.parseDouble(interest_rt_et.getText().toString());
		  } catch (Exception e) {
		    e.printStackTrace();
		    return 0;
		  }
	}
	/**
	 * Compounds the balance once per period. The mode sets the period count n and the per-period
	 * rate (e.g. "Quarterly" gives n = 4t and rate i/4). Each of the n periods adds the interest
	 * of the period before (none in the first) and then installment p, so the opening balance and
	 * each installment earn from the period they are paid in. The extra final pass adds interest
	 * only. Example: Yearly, i=10, bal=1000, p=100, t=2 gives 1100, then 1310, then
	 * 1310+131 = 1441. An unmatched mode leaves n=0 and returns bal rounded.
	 */
	private double getRdepositResult(String mode, double i, double bal, int p,
			int t) {
		// n stays 0 for an unknown mode, which makes the loop a single interest-only pass with
		// mode_i at 0.
		int n = 0;
		double total = 0,mode_i=0,x;
		
		if (mode.equalsIgnoreCase("Yearly")) {
			n = t;
			mode_i = i;
		} else if (mode.equalsIgnoreCase("Half Yearly")) {
			n = t * 2;
			mode_i = i / 2;
		} else if (mode.equalsIgnoreCase("Quarterly")) {
			n = t * 4;
			mode_i = i / 4;
		} else if (mode.equalsIgnoreCase("Monthly")) {
			n = t * 12;
			mode_i = i / 12;
		}
		
		// Half Yearly example: i=10, t=1 gives n=2 and mode_i=5; with bal=1000 and p=100 the
		// passes give 1100, then 1155+100 = 1255, then 1255+62.75 = 1317.75.
		for (int k = 0; k <= n; k++) {
			if(k==n)
			{
				// last period: add only the interest, no further installment
				x=(bal*mode_i)/100;
			}
			else
			{
				// Skipping k=0 means the opening balance earns nothing before the first
				// installment is added.
				if(k>0)
					bal=bal+(bal*mode_i)/100;
				x=p;
			}
			total=bal+x;
			bal=total;
		}
		// Math.round returns a long that is widened back to double, so fractions are dropped:
		// 1317.75 becomes 1318.0.
		return Math.round(total);
	}
}
