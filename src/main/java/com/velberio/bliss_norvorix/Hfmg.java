package com.velberio.bliss_norvorix;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Goal achievement on S_need's form: how long the saving balance plus a monthly saving, growing
 * at the yearly rate compounded monthly, take to reach the goal amount (by age 100 at the
 * latest); Rna_result shows the time and the age reached.
 */
public class Hfmg extends FinanceForm {

	private EditText goal_amnt_et, saving_bal_et, monthly_sav_et, intr_rate_et;
	private Spinner page_sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goal);
		((TextView) findViewById(R.id.formName)).setText("Goal Achievement");
		goal_amnt_et = (EditText) findViewById(R.id.goal_amnt_eTxt);
		saving_bal_et = (EditText) findViewById(R.id.saving_bal_eTxt);
		monthly_sav_et = (EditText) findViewById(R.id.mnthly_sav_eTxt);
		intr_rate_et = (EditText) findViewById(R.id.int_rate_eTxt);
		page_sp = (Spinner) findViewById(R.id.page_spinner);
		setAges(page_sp, 18, 60);
		findViewById(R.id.button1).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		mediator.setGoalAmnt(getLong(goal_amnt_et));
		String msg = valid.validateGoalAmnt(getLong(goal_amnt_et));
		if (msg.isEmpty()) {
			msg = valid.validateSavingBal(getLong(saving_bal_et));
		}
		if (msg.isEmpty()) {
			msg = valid.validateMonthlySaving(getLong(monthly_sav_et));
		}
		if (msg.isEmpty()) {
			msg = valid.validateIntrestRate(getValue(intr_rate_et));
		}
		if (refused(msg)) {
			return;
		}
		int age = Integer.parseInt(page_sp.getSelectedItem().toString());
		int months = getMonthsToGoal(getLong(goal_amnt_et), getLong(saving_bal_et), getLong(monthly_sav_et),
				getValue(intr_rate_et), (100 - age) * 12);
		Bundle bundle = getInputs("Goal Achievement");
		bundle.putString("page", String.valueOf(age));
		bundle.putString("sex", getSex());
		bundle.putString("goalamnt", String.valueOf(getLong(goal_amnt_et)));
		bundle.putString("savingbal", String.valueOf(getLong(saving_bal_et)));
		bundle.putString("monthlysaving", String.valueOf(getLong(monthly_sav_et)));
		bundle.putString("interestrate", String.valueOf(getValue(intr_rate_et)));
		showResult(bundle, months < 0 ? "The goal is not reached by age 100!"
				: "Goal Achieved in : " + months / 12 + " Years " + months % 12 + " Months\nAt Age : " + (age + months / 12));
	}

	/** Months until the savings reach the goal, the saving added at each month's end; -1 past the limit. */
	private int getMonthsToGoal(long goal, long balance, long saving, double ratePct, int limit) {
		double r = ratePct / 100 / 12, total = balance;
		for (int month = 1; month <= limit; month++) {
			total = total * (1 + r) + saving;
			if (total >= goal) {
				return month;
			}
		}
		return -1;
	}
}
