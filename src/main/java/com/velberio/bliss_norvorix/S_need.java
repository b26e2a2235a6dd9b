/*
 * Collects a savings-goal form (name, goal amount, current savings, years to goal, interest rate,
 * age from a spinner, sex from a radio group) and opens Rna_result with the computed savings
 * needed. onCreate builds the Mediator, Validator and SavNeedCalc first, then initfeild looks up
 * the views and addListenser wires them; that order is needed because the listeners attach to the
 * views found in initfeild. The Validator checks each text field when it loses focus, and the
 * chosen age and the goal amount are also pushed into the Mediator. The Calculate button runs
 * SavNeedCalc on the parsed fields. It forwards every input plus the result as strings to
 * Rna_result only when the Mediator reports the goal amount, interest, saving balance and goal
 * years valid.
 */
package com.velberio.bliss_norvorix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import calculation_fin.SavNeedCalc;

import java.util.ArrayList;
import java.util.List;

import util.CustomAlert;

public class S_need extends Activity implements AdapterView.OnItemSelectedListener, View.OnFocusChangeListener,
		View.OnClickListener {

	/**
	 * Text inputs read through the get helpers below; goal_yrs_et is bound to the view id
	 * mnthly_sav_eTxt, and initfeild relabels it as years.
	 */
	private EditText name_et, goal_amnt_et, saving_bal_et, goal_yrs_et, intr_rate_et;
	/**
	 * Remembers the last text field that gained focus; it is only assigned in onFocusChange.
	 */
	private View focusview;
	private Mediator mediator;
	private CustomAlert alert;
	private Spinner page_sp;
	private RadioGroup radioSexGroup;
	private RadioButton radioSexButton;
	private Validator valid;
	private SavNeedCalc snc;
	private Button calculate;
	private TextView formName, goaltobe;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goal);

		mediator = new Mediator();
		alert = new CustomAlert();
		valid = new Validator(getApplicationContext(), mediator);
		snc = new SavNeedCalc();

		initfeild();
		addListenser();
	}

	private void initfeild() {
		name_et = (EditText) findViewById(R.id.name_eTxt);
		goal_amnt_et = (EditText) findViewById(R.id.goal_amnt_eTxt);
		saving_bal_et = (EditText) findViewById(R.id.saving_bal_eTxt);
		goal_yrs_et = (EditText) findViewById(R.id.mnthly_sav_eTxt);
		intr_rate_et = (EditText) findViewById(R.id.int_rate_eTxt);
		goaltobe = (TextView) findViewById(R.id.goal_txtV);
		// The layout's label and form title are overwritten at runtime for this form.
		goaltobe.setText("Goal to be Achieved in Years");
		formName = (TextView) findViewById(R.id.formName);
		formName.setText("Saving Needed");

		page_sp = (Spinner) findViewById(R.id.page_spinner);
		// Fills the spinner with the strings "18" to "60", 43 entries; the first, "18", is
		// selected by default, so getpAge returns 18 until the user picks another age.
		addItemsOnAgeSpinner(page_sp, 18, 60);
		radioSexGroup = (RadioGroup) findViewById(R.id.radioSex);
		calculate = (Button) findViewById(R.id.button1);

	}

	private void addListenser() {
		name_et.setOnFocusChangeListener(this);
		goal_amnt_et.setOnFocusChangeListener(this);
		saving_bal_et.setOnFocusChangeListener(this);
		goal_yrs_et.setOnFocusChangeListener(this);
		intr_rate_et.setOnFocusChangeListener(this);
		intr_rate_et.setOnFocusChangeListener(this);

		page_sp.setOnItemSelectedListener(this);
		calculate.setOnClickListener(this);
		radioSexGroup.setOnClickListener(this);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		// Only the age spinner is handled, and its parsed age is stored in the Mediator.
		if (parent.getId() == page_sp.getId()) {
			mediator.setAge(getpAge());
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// When a field loses focus, its value goes to the matching Validator method and the
		// returned message, if any, is shown as an alert. When it gains focus, the field is
		// remembered in focusview.
		if (v.getId() == name_et.getId()) {
			if (!hasFocus) {
				if (valid.validateName(getName()) != "") {
					showAlert(valid.validateName(getName()));
				}
			} else if (hasFocus == true) {
				focusview = name_et;
			}
		} else if (v.getId() == goal_amnt_et.getId()) {
			if (!hasFocus) {
				// The goal amount is written to the Mediator before validation, so the Mediator
				// holds the parsed value even when validation then fails (0 for unparsable text).
				mediator.setGoalAmnt(getGoalAmnt());
				if (valid.validateGoalAmnt(getGoalAmnt()) != "") {
					showAlert(valid.validateGoalAmnt(getGoalAmnt()));
				}
			} else if (hasFocus == true) {
				focusview = goal_amnt_et;

			}
		} else if (v.getId() == saving_bal_et.getId()) {
			if (!hasFocus) {
				if (valid.validateSavingBal(getSavingBal()) != "") {
					showAlert(valid.validateSavingBal(getSavingBal()));
				}
			} else if (hasFocus == true) {
				focusview = saving_bal_et;
			}
		} else if (v.getId() == goal_yrs_et.getId()) {
			if (!hasFocus) {
				if (valid.validateGoalYr(getGoalYr()) != "") {
					showAlert(valid.validateGoalYr(getGoalYr()));
				}
			} else if (hasFocus == true) {
				focusview = goal_yrs_et;
			}
		} else if (v.getId() == intr_rate_et.getId()) {
			if (!hasFocus) {
				if (valid.validateIntrestRate(getInterestRate()) != "") {
					showAlert(valid.validateIntrestRate(getInterestRate()));
				}
			} else if (hasFocus == true) {
				focusview = intr_rate_et;
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == calculate.getId()) {
			// Only the interest rate is re-validated on click; the other fields depend on the
			// Mediator flags checked inside Calculate.
			if (valid.validateIntrestRate(getInterestRate()) != "") {
				showAlert(valid.validateIntrestRate(getInterestRate()));
			} else {
				calculate.setTextColor(Color.RED);
				Calculate();
			}
		}
	}

	private void Calculate() {
		try {

			Intent goIntent = new Intent(S_need.this, Rna_result.class);
			Bundle bundle = new Bundle();

			// The amount is computed and toasted before the validity check, so it appears even
			// when the form is then rejected; with empty fields every getter returns 0 and those
			// zeros are what SavNeedCalc receives.
			double amnt = snc.calcSavingsNeeded(getGoalYr(), getInterestRate(), getGoalAmnt(), getSavingBal());
			Toast.makeText(getApplicationContext(), String.valueOf(amnt), Toast.LENGTH_SHORT).show();
			if (mediator.isGoalAmntValid() && mediator.isInterestValid() && mediator.isSavingBalValid() && mediator.isGoalYrValid()) {
				// Every value travels as a string: goal amount 50000 becomes "50000" and a rate of
				// 8 becomes "8.0" through String.valueOf.
				bundle.putString("formname", "Saving Needed");
				bundle.putString("name", getName());
				bundle.putString("page", String.valueOf(getpAge()));
				bundle.putString("sex", getSex());
				bundle.putString("goalamnt", String.valueOf(getGoalAmnt()));
				bundle.putString("savingbal", String.valueOf(getSavingBal()));
				bundle.putString("goalyr", String.valueOf(getGoalYr()));
				bundle.putString("interestrate", String.valueOf(getInterestRate()));
				bundle.putString("result", String.valueOf(amnt));
				goIntent.putExtras(bundle);
				startActivity(goIntent);
			} else {
				showAlert("Please Enter Correct Values!");
			}
		} catch (Exception ex) {
			// Any exception raised while building the result, for example from getSex or the
			// calculator, is printed here and the result screen is not opened.
			ex.printStackTrace();

		}
	}

	private void showAlert(String msg) {
		CustomAlert.getAlert(msg, S_need.this);

	}

	private void addItemsOnAgeSpinner(Spinner spinner, int minval, int maxVal) {

		List<String> list = new ArrayList<String>();
		// Both bounds are inclusive, so minval 18 and maxVal 60 give 43 labels.
		for (int i = minval; i <= maxVal; ++i) {
			list.add(String.valueOf(i));
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);

	}

	private String getName() {
		return name_et.getText().toString();
	}

	private int getpAge() {
		// The spinner holds only numeric strings built in addItemsOnAgeSpinner, so parsing the
		// selected item yields the shown age.
		return Integer.parseInt(page_sp.getSelectedItem().toString());
	}

	private String getSex() {
		// getCheckedRadioButtonId returns -1 when no button is checked, so this lookup finds no
		// view; the resulting failure ends up in the catch in Calculate.
		radioSexButton = (RadioButton) findViewById(radioSexGroup.getCheckedRadioButtonId());
		return radioSexButton.getText().toString();
	}

	private long getGoalAmnt() {
		try {
			// Blank or non-numeric text, or a number beyond long range, gives 0 instead of
			// throwing; the getters below follow the same pattern.
			return Long.parseLong(goal_amnt_et.getText().toString());
		} catch (Exception ex) {
			return 0;
		}
	}

	private long getSavingBal() {
		try {
			return Long.parseLong(saving_bal_et.getText().toString());
		} catch (Exception ex) {
			return 0;
		}
	}

	private int getGoalYr() {
		try {
			return Integer.parseInt(goal_yrs_et.getText().toString());
		} catch (Exception ex) {
			return 0;
		}
	}

	private double getInterestRate() {
		try {
			// Accepts decimals such as "7.5"; blank text gives 0.0.
			return Double.parseDouble(intr_rate_et.getText().toString());
		} catch (Exception ex) {
			return 0;
		}
	}
}
