package com.velberio.bliss_norvorix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import util.CustomAlert;

/**
 * Fixed deposit on R_deposit's form without its installment row: the deposit grows at the yearly
 * rate compounded every period of the chosen mode; Rna_result shows the maturity value.
 */
public class Fixed_deposit extends Activity implements View.OnClickListener {

	private EditText name_et, deposit_et, interest_rt_et, term_yr_et;
	private RadioGroup radioSexGroup;
	private Spinner mode_sp;
	private Button calculate;
	private Validator valid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.r_deposit);
		valid = new Validator(getApplicationContext(), new Mediator());
		((TextView) findViewById(R.id.head_textView)).setText("Fixed Deposit");
		((TextView) findViewById(R.id.open_bal_txtV)).setText("Deposit Amount");
		findViewById(R.id.instl_row).setVisibility(View.GONE);
		name_et = (EditText) findViewById(R.id.name_eTxt);
		deposit_et = (EditText) findViewById(R.id.open_bal_eTxt);
		interest_rt_et = (EditText) findViewById(R.id.interest_rt_eTxt);
		term_yr_et = (EditText) findViewById(R.id.term_eTxt);
		mode_sp = (Spinner) findViewById(R.id.comp_every_spinner);
		radioSexGroup = (RadioGroup) findViewById(R.id.radioSex);
		calculate = (Button) findViewById(R.id.button1);
		calculate.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String msg = valid.validateInvestAmnt((int) getDeposit());
		if (msg.isEmpty()) {
			msg = valid.validateIntrestRate(getInterestRate());
		}
		if (msg.isEmpty()) {
			msg = valid.validateTermYr(getTermYr());
		}
		if (!msg.isEmpty()) {
			CustomAlert.getAlert(msg, this);
			return;
		}
		Bundle basket = new Bundle();
		basket.putString("formname", "Fixed Deposit");
		basket.putString("name", name_et.getText().toString());
		basket.putString("sex", ((RadioButton) findViewById(radioSexGroup.getCheckedRadioButtonId())).getText().toString());
		basket.putString("mode", getMode());
		basket.putString("amount", String.valueOf(getDeposit()));
		basket.putString("interest", String.valueOf(getInterestRate()));
		basket.putString("termyr", String.valueOf(getTermYr()));
		basket.putString("result", "Maturity Value : Rs. " + getMaturity(getMode(), getInterestRate(), getDeposit(), getTermYr()));
		startActivity(new Intent(this, Rna_result.class).putExtras(basket));
	}

	/** Compounding periods a year by the mode's name, as R_deposit reads it. */
	private long getMaturity(String mode, double i, double deposit, int t) {
		int m = mode.equalsIgnoreCase("Half Yearly") ? 2 : mode.equalsIgnoreCase("Quarterly") ? 4
				: mode.equalsIgnoreCase("Monthly") ? 12 : 1;
		return Math.round(deposit * Math.pow(1 + i / 100 / m, m * t));
	}

	private String getMode() {
		return mode_sp.getSelectedItem().toString();
	}

	private double getDeposit() {
		try {
			return Double.parseDouble(deposit_et.getText().toString());
		} catch (Exception e) {
			return 0;
		}
	}

	private double getInterestRate() {
		try {
			return Double.parseDouble(interest_rt_et.getText().toString());
		} catch (Exception e) {
			return 0;
		}
	}

	private int getTermYr() {
		try {
			return Integer.parseInt(term_yr_et.getText().toString());
		} catch (Exception e) {
			return 0;
		}
	}
}
