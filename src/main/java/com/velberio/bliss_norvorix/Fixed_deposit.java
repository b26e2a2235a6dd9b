/*
 * Works out a fixed deposit's maturity value on the recurring-deposit layout, with its installment
 * row hidden. onClick checks the amount, rate and term in turn and stops on the first refusal. It
 * then packs the inputs, plus the maturity value from getMaturity, into the bundle for Rna_result.
 */
package com.velberio.bliss_norvorix;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Fixed deposit on R_deposit's form without its installment row: the deposit grows at the yearly
 * rate compounded every period of the chosen mode; Rna_result shows the maturity value.
 */
public class Fixed_deposit extends FinanceForm {

	private EditText deposit_et, interest_rt_et, term_yr_et;
	private Spinner mode_sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.r_deposit);
		((TextView) findViewById(R.id.head_textView)).setText("Fixed Deposit");
		((TextView) findViewById(R.id.open_bal_txtV)).setText("Deposit Amount");
		findViewById(R.id.instl_row).setVisibility(View.GONE);
		deposit_et = (EditText) findViewById(R.id.open_bal_eTxt);
		interest_rt_et = (EditText) findViewById(R.id.interest_rt_eTxt);
		term_yr_et = (EditText) findViewById(R.id.term_eTxt);
		mode_sp = (Spinner) findViewById(R.id.comp_every_spinner);
		findViewById(R.id.button1).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each check runs only if the previous one passed, so the alert names the first bad field.
		// The amount is truncated to int for its check.
		String msg = valid.validateInvestAmnt((int) getValue(deposit_et));
		if (msg.isEmpty()) {
			msg = valid.validateIntrestRate(getValue(interest_rt_et));
		}
		if (msg.isEmpty()) {
			msg = valid.validateTermYr(getTermYr());
		}
		if (refused(msg)) {
			return;
		}
		Bundle basket = getInputs("Fixed Deposit");
		basket.putString("sex", getSex());
		basket.putString("mode", getMode());
		basket.putString("amount", String.valueOf(getValue(deposit_et)));
		basket.putString("interest", String.valueOf(getValue(interest_rt_et)));
		basket.putString("termyr", String.valueOf(getTermYr()));
		showResult(basket, "Maturity Value : Rs. " + getMaturity(getMode(), getValue(interest_rt_et), getValue(deposit_et), getTermYr()));
	}

	/** Compounding periods a year by the mode's name, as R_deposit reads it. */
	private long getMaturity(String mode, double i, double deposit, int t) {
		// Any mode name not matched here, Yearly included, falls back to one compounding period a
		// year.
		int m = mode.equalsIgnoreCase("Half Yearly") ? 2 : mode.equalsIgnoreCase("Quarterly") ? 4
				: mode.equalsIgnoreCase("Monthly") ? 12 : 1;
		// Compound interest P(1 + i/m)^(m·t), rounded to whole rupees. For example, 10000 at 8%
		// quarterly for 1 year is 10000 × 1.02^4 ≈ 10824.32, which gives 10824.
		return Math.round(deposit * Math.pow(1 + i / 100 / m, m * t));
	}

	private String getMode() {
		return mode_sp.getSelectedItem().toString();
	}

	private int getTermYr() {
		try {
			// Empty or non-numeric text gives 0, so the term check gets a number instead of an
			// exception.
			return Integer.parseInt(term_yr_et.getText().toString());
		} catch (Exception e) {
			return 0;
		}
	}
}
