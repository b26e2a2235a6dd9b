/*
 * Projects today's amount forward at the inflation rate. After checks on the amount, years and
 * rate, it compounds yearly and sends the rounded cost, with the inputs, to Rna_result.
 */
package com.velberio.bliss_norvorix;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Inflation: what an amount of today will cost after the given years at the yearly inflation
 * rate, shown on Rna_result.
 */
public class Inflation extends FinanceForm {

	private EditText amount_et, years_et, inflation_et;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inflation);
		((TextView) findViewById(R.id.formName)).setText("Inflation Calc");
		amount_et = (EditText) findViewById(R.id.amount_eTxt);
		years_et = (EditText) findViewById(R.id.years_eTxt);
		inflation_et = (EditText) findViewById(R.id.inflation_eTxt);
		findViewById(R.id.button1).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The amount and the years are truncated to int for their checks.
		String msg = valid.validateInvestAmnt((int) getValue(amount_et));
		if (msg.isEmpty()) {
			msg = valid.validateTermYr((int) getValue(years_et));
		}
		if (msg.isEmpty()) {
			msg = valid.validateInflationRate(getValue(inflation_et));
		}
		if (refused(msg)) {
			return;
		}
		double amount = getValue(amount_et);
		// The years are truncated the same way for the calculation, so 2.7 counts as 2.
		int years = (int) getValue(years_et);
		// Yearly compounding; for example, 100000 at 6% for 2 years is 100000 × 1.1236 = 112360.
		long future = Math.round(amount * Math.pow(1 + getValue(inflation_et) / 100, years));
		Bundle bundle = getInputs("Inflation Calc");
		bundle.putString("amount", String.valueOf(Math.round(amount)));
		bundle.putString("termyr", String.valueOf(years));
		bundle.putString("inflation", String.valueOf(getValue(inflation_et)));
		showResult(bundle, "Cost after " + years + " Years : Rs. " + future);
	}
}
