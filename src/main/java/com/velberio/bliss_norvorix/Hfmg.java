package com.velberio.bliss_norvorix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import util.CustomAlert;

/**
 * Goal achievement on S_need's form: how long the saving balance plus a monthly saving, growing
 * at the yearly rate compounded monthly, take to reach the goal amount (by age 100 at the
 * latest); Rna_result shows the time and the age reached.
 */
public class Hfmg extends Activity implements View.OnClickListener {

	private EditText name_et, goal_amnt_et, saving_bal_et, monthly_sav_et, intr_rate_et;
	private Spinner page_sp;
	private RadioGroup radioSexGroup;
	private Mediator mediator;
	private Validator valid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goal);
		mediator = new Mediator();
		valid = new Validator(getApplicationContext(), mediator);
		((TextView) findViewById(R.id.formName)).setText("Goal Achievement");
		name_et = (EditText) findViewById(R.id.name_eTxt);
		goal_amnt_et = (EditText) findViewById(R.id.goal_amnt_eTxt);
		saving_bal_et = (EditText) findViewById(R.id.saving_bal_eTxt);
		monthly_sav_et = (EditText) findViewById(R.id.mnthly_sav_eTxt);
		intr_rate_et = (EditText) findViewById(R.id.int_rate_eTxt);
		radioSexGroup = (RadioGroup) findViewById(R.id.radioSex);
		page_sp = (Spinner) findViewById(R.id.page_spinner);
		List<String> ages = new ArrayList<String>();
		for (int i = 18; i <= 60; ++i) {
			ages.add(String.valueOf(i));
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ages);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		page_sp.setAdapter(adapter);
		findViewById(R.id.button1).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		mediator.setGoalAmnt(getValue(goal_amnt_et));
		String msg = valid.validateGoalAmnt(getValue(goal_amnt_et));
		if (msg.isEmpty()) {
			msg = valid.validateSavingBal(getValue(saving_bal_et));
		}
		if (msg.isEmpty()) {
			msg = valid.validateMonthlySaving(getValue(monthly_sav_et));
		}
		if (msg.isEmpty()) {
			msg = valid.validateIntrestRate(getRate());
		}
		if (!msg.isEmpty()) {
			CustomAlert.getAlert(msg, this);
			return;
		}
		int age = Integer.parseInt(page_sp.getSelectedItem().toString());
		int months = getMonthsToGoal(getValue(goal_amnt_et), getValue(saving_bal_et), getValue(monthly_sav_et),
				getRate(), (100 - age) * 12);
		Bundle bundle = new Bundle();
		bundle.putString("formname", "Goal Achievement");
		bundle.putString("name", name_et.getText().toString());
		bundle.putString("page", String.valueOf(age));
		bundle.putString("sex", ((RadioButton) findViewById(radioSexGroup.getCheckedRadioButtonId())).getText().toString());
		bundle.putString("goalamnt", String.valueOf(getValue(goal_amnt_et)));
		bundle.putString("savingbal", String.valueOf(getValue(saving_bal_et)));
		bundle.putString("monthlysaving", String.valueOf(getValue(monthly_sav_et)));
		bundle.putString("interestrate", String.valueOf(getRate()));
		bundle.putString("result", months < 0 ? "The goal is not reached by age 100!"
				: "Goal Achieved in : " + months / 12 + " Years " + months % 12 + " Months\nAt Age : " + (age + months / 12));
		startActivity(new Intent(this, Rna_result.class).putExtras(bundle));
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

	private long getValue(EditText field) {
		try {
			return Long.parseLong(field.getText().toString());
		} catch (Exception e) {
			return 0;
		}
	}

	private double getRate() {
		try {
			return Double.parseDouble(intr_rate_et.getText().toString());
		} catch (Exception e) {
			return 0;
		}
	}
}
