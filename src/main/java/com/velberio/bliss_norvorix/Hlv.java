/*
 * Works out human life value as the present value of a growing yearly amount. The contribution
 * (income less tax less own expenses) grows at the inflation rate, and each year's figure is
 * discounted at the interest rate, summed over the years to retirement. checkCommon loads ages and
 * income into the Mediator and runs the shared checks, onClick adds the rate checks and the sum,
 * and getInputs extends the base bundle. Fields and these methods are protected so the other form
 * on this layout can reuse them.
 */
package com.velberio.bliss_norvorix;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Human life value: what the family would lose, the yearly income left after tax and the
 * earner's own expenses, rising with inflation, for each year until retirement, discounted at the
 * interest rate to today. Wpa works on the same form.
 */
public class Hlv extends FinanceForm {

	protected EditText retire_age_et, income_et, tax_et, self_exp_et, family_exp_et, inflation_et, int_rate_et;
	protected Spinner page_sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hlv);
		((TextView) findViewById(R.id.formName)).setText("Human Life Value");
		findViewById(R.id.family_row).setVisibility(View.GONE);
		retire_age_et = (EditText) findViewById(R.id.retire_age_eTxt);
		income_et = (EditText) findViewById(R.id.income_eTxt);
		tax_et = (EditText) findViewById(R.id.tax_eTxt);
		self_exp_et = (EditText) findViewById(R.id.self_exp_eTxt);
		family_exp_et = (EditText) findViewById(R.id.family_exp_eTxt);
		inflation_et = (EditText) findViewById(R.id.inflation_eTxt);
		int_rate_et = (EditText) findViewById(R.id.int_rate_eTxt);
		page_sp = (Spinner) findViewById(R.id.page_spinner);
		setAges(page_sp, 18, 60);
		findViewById(R.id.button1).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// checkCommon must run first: it stores the age and retirement age in the Mediator, and
		// the loop below reads them from there.
		String msg = checkCommon();
		if (msg.isEmpty()) {
			msg = valid.validateInflationRate(getValue(inflation_et));
		}
		if (msg.isEmpty()) {
			msg = valid.validateIntrestRate(getValue(int_rate_et));
		}
		if (refused(msg)) {
			return;
		}
		// The yearly amount the family loses before growth; for example, 600000 − 50000 − 150000 =
		// 400000.
		double contribution = getValue(income_et) - getValue(tax_et) - getValue(self_exp_et);
		double g = getValue(inflation_et) / 100, i = getValue(int_rate_et) / 100, hlv = 0;
		// Year k's amount is grown k−1 times and discounted k times. Age 30, retirement 32,
		// 400000, 5% and 8% give 400000/1.08 + 420000/1.1664 ≈ 370370 + 360082, shown as 730453.
		// If the retirement age is not above the age, the loop never runs and hlv stays 0.
		for (int k = 1; k <= mediator.getRetire_age() - mediator.getAge(); k++) {
			hlv += contribution * Math.pow(1 + g, k - 1) / Math.pow(1 + i, k);
		}
		Bundle bundle = getInputs("Human Life Value");
		bundle.putString("inflation", String.valueOf(getValue(inflation_et)));
		showResult(bundle, "Yearly Income for the Family : Rs. " + Math.round(contribution)
				+ "\nHuman Life Value : Rs. " + Math.round(hlv));
	}

	/** Ages and the income checks both forms make; "" when they pass. */
	protected String checkCommon() {
		// The retirement age is read as a number and truncated to int. Both ages are kept in the
		// Mediator for the later checks and for the loop in onClick.
		mediator.setAge(Integer.parseInt(page_sp.getSelectedItem().toString()));
		mediator.setRetire_age((int) getValue(retire_age_et));
		mediator.setAnnual_income(getValue(income_et));
		mediator.setAnnual_tax(getValue(tax_et));
		// Self expenses are checked only after the age check passes, and the first non-empty
		// message is returned.
		String msg = valid.validateRage();
		return msg.isEmpty() ? valid.validateSelfExp(getValue(self_exp_et)) : msg;
	}

	/** The inputs both forms hand Rna_result. */
	@Override
	protected Bundle getInputs(String formName) {
		// Money amounts are rounded to whole rupees and the rate is passed as typed.
		Bundle bundle = super.getInputs(formName);
		bundle.putString("sex", getSex());
		bundle.putString("page", String.valueOf(mediator.getAge()));
		bundle.putString("retireage", String.valueOf(mediator.getRetire_age()));
		bundle.putString("income", String.valueOf(Math.round(getValue(income_et))));
		bundle.putString("tax", String.valueOf(Math.round(getValue(tax_et))));
		bundle.putString("selfexp", String.valueOf(Math.round(getValue(self_exp_et))));
		bundle.putString("interest", String.valueOf(getValue(int_rate_et)));
		return bundle;
	}
}
