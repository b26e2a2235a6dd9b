package com.velberio.bliss_norvorix;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Wealth potential on Hlv's form: the yearly income left after tax, self and family expenses,
 * saved at the end of each year until retirement at the interest rate, and what it grows to.
 */
public class Wpa extends Hlv {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.formName)).setText("Wealth Potential");
		findViewById(R.id.family_row).setVisibility(View.VISIBLE);
		findViewById(R.id.inflation_row).setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		String msg = checkCommon();
		if (msg.isEmpty()) {
			msg = valid.validateFamilyExp(getValue(family_exp_et));
		}
		if (msg.isEmpty()) {
			msg = valid.validateIntrestRate(getValue(int_rate_et));
		}
		double saving = getValue(income_et) - getValue(tax_et) - getValue(self_exp_et) - getValue(family_exp_et);
		if (msg.isEmpty() && saving <= 0) {
			msg = "Tax and Expenses leave no Yearly Saving!";
		}
		if (refused(msg)) {
			return;
		}
		double i = getValue(int_rate_et) / 100;
		double wealth = saving * (Math.pow(1 + i, mediator.getRetire_age() - mediator.getAge()) - 1) / i;
		Bundle bundle = getInputs("Wealth Potential");
		bundle.putString("familyexp", String.valueOf(Math.round(getValue(family_exp_et))));
		showResult(bundle, "Yearly Saving : Rs. " + Math.round(saving)
				+ "\nWealth Potential at Retirement : Rs. " + Math.round(wealth));
	}
}
