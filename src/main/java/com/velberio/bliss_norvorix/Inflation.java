package com.velberio.bliss_norvorix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import util.CustomAlert;

/**
 * Inflation: what an amount of today will cost after the given years at the yearly inflation
 * rate, shown on Rna_result.
 */
public class Inflation extends Activity implements View.OnClickListener {

	private EditText name_et, amount_et, years_et, inflation_et;
	private Validator valid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inflation);
		valid = new Validator(getApplicationContext(), new Mediator());
		((TextView) findViewById(R.id.formName)).setText("Inflation Calc");
		name_et = (EditText) findViewById(R.id.name_eTxt);
		amount_et = (EditText) findViewById(R.id.amount_eTxt);
		years_et = (EditText) findViewById(R.id.years_eTxt);
		inflation_et = (EditText) findViewById(R.id.inflation_eTxt);
		findViewById(R.id.button1).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String msg = valid.validateInvestAmnt((int) getValue(amount_et));
		if (msg.isEmpty()) {
			msg = valid.validateTermYr((int) getValue(years_et));
		}
		if (msg.isEmpty()) {
			msg = valid.validateInflationRate(getValue(inflation_et));
		}
		if (!msg.isEmpty()) {
			CustomAlert.getAlert(msg, this);
			return;
		}
		double amount = getValue(amount_et);
		int years = (int) getValue(years_et);
		long future = Math.round(amount * Math.pow(1 + getValue(inflation_et) / 100, years));
		Bundle bundle = new Bundle();
		bundle.putString("formname", "Inflation Calc");
		bundle.putString("name", name_et.getText().toString());
		bundle.putString("amount", String.valueOf(Math.round(amount)));
		bundle.putString("termyr", String.valueOf(years));
		bundle.putString("inflation", String.valueOf(getValue(inflation_et)));
		bundle.putString("result", "Cost after " + years + " Years : Rs. " + future);
		startActivity(new Intent(this, Rna_result.class).putExtras(bundle));
	}

	/** Empty or unparsable text gives 0, which the checks refuse. */
	private double getValue(EditText field) {
		try {
			return Double.parseDouble(field.getText().toString());
		} catch (Exception e) {
			return 0;
		}
	}
}
