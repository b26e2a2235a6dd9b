package com.velberio.bliss_norvorix;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Result screen of the finance calculators: the form's name as heading, the inputs it hands over
 * (string extras, or ints such as Yeild's investyr) one a line with their labels, then the result.
 */
public class Rna_result extends Activity {

	/** Extra keys the calculators put, in the order they are shown, and their labels. */
	private static final String[][] FIELDS = { { "name", "Name" }, { "sex", "Sex" },
			{ "page", "Present Age" }, { "retireage", "Retirement Age" }, { "plan", "Plan No." },
			{ "mode", "Mode" }, { "premiumamnt", "Premium Amount" }, { "docdate", "Date of Commencement" },
			{ "fupdate", "FUP Date" }, { "calcdate", "Calculation Date" }, { "agegroup", "Age Group" },
			{ "income", "Annual Income" }, { "tax", "Annual Tax" }, { "deduction", "Deductions" },
			{ "selfexp", "Self Expenses (Yearly)" }, { "familyexp", "Family Expenses (Yearly)" },
			{ "sumassured", "Sum Assured" }, { "amount", "Amount" }, { "openbal", "Opening Balance" },
			{ "instlamnt", "Installment Amount" }, { "goalamnt", "Goal Amount" },
			{ "savingbal", "Saving Balance" }, { "monthlysaving", "Monthly Saving" },
			{ "goalyr", "Goal Years" }, { "pension", "Yearly Pension Needed" },
			{ "pensionyr", "Years of Pension" }, { "investyr", "Investment Period (Years)" },
			{ "investamnt", "Annual Investment" }, { "maturityyr", "Maturity Year" },
			{ "maturityamnt", "Maturity Amount" }, { "termyr", "Term (Years)" },
			{ "intrestrate", "Interest Rate (%)" }, { "interest", "Interest Rate (%)" },
			{ "interestrate", "Interest Rate (%)" }, { "inflation", "Inflation Rate (%)" } };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rna_result);
		Bundle extras = getIntent().getExtras();
		String formName = extras.getString("formname");
		((TextView) findViewById(R.id.formName)).setText(formName);

		StringBuilder details = new StringBuilder();
		for (String[] field : FIELDS) {
			if (extras.get(field[0]) != null) {
				details.append(field[1]).append(" : ").append(extras.get(field[0])).append('\n');
			}
		}
		((TextView) findViewById(R.id.details_txtV)).setText(details.toString().trim());
		// A whole rupee amount handed over as a double ("1562.0") is shown without its ".0".
		String result = extras.getString("result").replaceAll("\\.0$", "");
		((TextView) findViewById(R.id.result_txtV)).setText(getResultLabel(formName) + result);
	}

	/** The three calculators that hand over a bare number get its meaning; the others a text. */
	private String getResultLabel(String formName) {
		if ("Recurring Deposit".equals(formName)) {
			return "Maturity Value : Rs. ";
		} else if ("Saving Needed".equals(formName)) {
			return "Monthly Saving Needed : Rs. ";
		} else if ("Yeild(IRR) Calculation".equals(formName)) {
			return "Yield (IRR) % p.a. : ";
		}
		return "";
	}
}
