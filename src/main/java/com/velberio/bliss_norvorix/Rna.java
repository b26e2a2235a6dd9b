/*
 * Reads the present age from the spinner and the other inputs from the fields. It gives the
 * mediator the age, retirement age and inflation before any check runs; validateRage takes no
 * arguments. The checks run in a fixed order, and Ret_Need_AnalysisCal is built only after all of
 * them pass. Its three results and the inputs then go in one bundle to showResult.
 */
package com.velberio.bliss_norvorix;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import calculation_fin.Ret_Need_AnalysisCal;

/**
 * Retirement need analysis: the pension wanted at today's prices, the years it is needed, and the
 * rates give through Ret_Need_AnalysisCal the pension at retirement, the corpus it needs and the
 * yearly saving that builds it, shown on Rna_result.
 */
public class Rna extends FinanceForm {

	private EditText retire_age_et, pension_et, pension_yr_et, inflation_et, int_rate_et;
	private Spinner page_sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rna);
		((TextView) findViewById(R.id.formName)).setText("Retirement Need");
		retire_age_et = (EditText) findViewById(R.id.retire_age_eTxt);
		pension_et = (EditText) findViewById(R.id.pension_eTxt);
		pension_yr_et = (EditText) findViewById(R.id.pension_yr_eTxt);
		inflation_et = (EditText) findViewById(R.id.inflation_eTxt);
		int_rate_et = (EditText) findViewById(R.id.int_rate_eTxt);
		page_sp = (Spinner) findViewById(R.id.page_spinner);
		setAges(page_sp, 18, 60);
		findViewById(R.id.button1).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int age = Integer.parseInt(page_sp.getSelectedItem().toString());
		// getValue yields a double, and the int cast drops any fraction: 60.7 becomes 60.
		int retireAge = (int) getValue(retire_age_et), pensionYears = (int) getValue(pension_yr_et);
		double pension = getValue(pension_et), inflation = getValue(inflation_et), interest = getValue(int_rate_et);
		mediator.setAge(age);
		mediator.setRetire_age(retireAge);
		mediator.setInflationRate(inflation);
		// Each later check runs only while msg is still empty, so only the first failing check's
		// message reaches refused.
		String msg = valid.validateRage();
		if (msg.isEmpty()) {
			msg = valid.validatePensionValue(pension);
		}
		if (msg.isEmpty()) {
			msg = valid.validatePensionYr(pensionYears);
		}
		if (msg.isEmpty()) {
			msg = valid.validateInflationRate(inflation);
		}
		if (msg.isEmpty()) {
			msg = valid.validateSavingIntrestRate(interest);
		}
		// When refused answers true, nothing is computed and no result screen opens.
		if (refused(msg)) {
			return;
		}
		Ret_Need_AnalysisCal rna_cal = new Ret_Need_AnalysisCal(age, retireAge, pension, pensionYears, inflation, interest);
		Bundle bundle = getInputs("Retirement Need");
		bundle.putString("sex", getSex());
		bundle.putString("page", String.valueOf(age));
		bundle.putString("retireage", String.valueOf(retireAge));
		// Only the pension is rounded to whole rupees, so 24999.6 is shown as "25000". Inflation
		// and interest keep their double text, such as "6.0".
		bundle.putString("pension", String.valueOf(Math.round(pension)));
		bundle.putString("pensionyr", String.valueOf(pensionYears));
		bundle.putString("inflation", String.valueOf(inflation));
		bundle.putString("interestrate", String.valueOf(interest));
		showResult(bundle, "Yearly Pension at Retirement : Rs. " + rna_cal.getPensionAtRetirement()
				+ "\nCorpus Needed at Retirement : Rs. " + rna_cal.getCorpusNeeded()
				+ "\nYearly Saving Needed : Rs. " + rna_cal.getYearlySaving());
	}
}
