package com.velberio.bliss_norvorix;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import util.CustomAlert;

/**
 * Income tax for the year of this version (2022-23, the slabs with deductions): income less
 * deductions is taxed by the age group's slabs, nothing is due up to Rs. 5,00,000 of taxable
 * income (rebate u/s 87A), and 4% cess is added. Rna_result shows the working.
 */
public class Income_tax extends FinanceForm {

	private EditText income_et, deduction_et;
	private Spinner agegroup_sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.income_tax);
		((TextView) findViewById(R.id.formName)).setText("Income Tax Calc");
		income_et = (EditText) findViewById(R.id.income_eTxt);
		deduction_et = (EditText) findViewById(R.id.deduction_eTxt);
		agegroup_sp = (Spinner) findViewById(R.id.agegroup_spinner);
		findViewById(R.id.button1).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		long income = getLong(income_et);
		if (income == 0) {
			CustomAlert.getAlert("Please Enter Annual Income!", this);
			return;
		}
		long taxable = Math.max(0, income - getLong(deduction_et));
		long tax = getTax(taxable, agegroup_sp.getSelectedItemPosition());
		long cess = Math.round(tax * 0.04);
		Bundle bundle = getInputs("Income Tax Calc");
		bundle.putString("sex", getSex());
		bundle.putString("agegroup", agegroup_sp.getSelectedItem().toString());
		bundle.putString("income", String.valueOf(income));
		bundle.putString("deduction", String.valueOf(getLong(deduction_et)));
		showResult(bundle, "Taxable Income : Rs. " + taxable + "\nIncome Tax : Rs. " + tax
				+ "\nHealth & Education Cess (4%) : Rs. " + cess + "\nTotal Tax Payable : Rs. " + (tax + cess));
	}

	/**
	 * Slabs: 5% from the group's exemption limit (2.5 lakh below 60, 3 lakh from 60, 5 lakh from
	 * 80) to 5 lakh, 20% to 10 lakh, 30% above.
	 */
	private long getTax(long taxable, int ageGroup) {
		if (taxable <= 500000) {
			return 0;
		}
		long exempt = ageGroup == 0 ? 250000 : ageGroup == 1 ? 300000 : 500000;
		double tax = (500000 - exempt) * 0.05 + (Math.min(taxable, 1000000) - 500000) * 0.20
				+ Math.max(0, taxable - 1000000) * 0.30;
		return Math.round(tax);
	}
}
