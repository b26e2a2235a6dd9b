/*
 * Runs a yield (IRR) form: the user enters a name, an investment period, an annual investment, a
 * maturity year and a maturity amount, and picks a sex option. Each field is checked when it loses
 * focus, and pressing the button runs Yield_calc, then opens Rna_result with the inputs and the
 * result in a Bundle. Every getter parses the field text again on each read, so a blank or
 * non-numeric field throws NumberFormatException, which each handler catches and shows as a
 * generic alert. The Mediator is shared with the Validator. Period and amount are stored in it on
 * blur, and Calculate reads its validity flags before opening the result screen.
 */
package com.velberio.bliss_norvorix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import calculation_fin.Yield_calc;

import util.CustomAlert;

public class Yeild extends Activity implements View.OnFocusChangeListener,
		View.OnClickListener {

	private EditText name_et, invest_period_et, annual_invest_et, maturity_et,
			maturity_amnt_et;
	private TextView formName;
	private View focusview;
	private Validator valid;
	private Mediator mediator;
	private CustomAlert alert;
	private String result;
	private RadioGroup radioSexGroup;
	private RadioButton radioSexButton;
	private Button calculate;
	/**
	 * Holds the calculator from the latest Calculate run; each press of the button replaces it.
	 */
	private Yield_calc yeild;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.yeild);

		// The mediator must exist before the Validator is built, because the validator receives
		// it.
		mediator = new Mediator();
		alert = new CustomAlert();
		valid = new Validator(getApplicationContext(), mediator);
		// The views must be looked up before addListenser attaches listeners to them.
		initfeild();
		addListenser();

	}

	private void initfeild() {
		name_et = (EditText) findViewById(R.id.name_eTxt);
		invest_period_et = (EditText) findViewById(R.id.invst_prd_eTxt);
		annual_invest_et = (EditText) findViewById(R.id.invst_amnt_eTxt);
		maturity_et = (EditText) findViewById(R.id.mat_yr_eTxt);
		maturity_amnt_et = (EditText) findViewById(R.id.maturity_amnt_eTxt);
		formName = (TextView) findViewById(R.id.formName);
		formName.setText("Yeild(IRR) Calculation");
		radioSexGroup = (RadioGroup) findViewById(R.id.radioSex);
		calculate = (Button) findViewById(R.id.button1);

	}

	private void addListenser() {
		name_et.setOnFocusChangeListener(this);
		invest_period_et.setOnFocusChangeListener(this);
		annual_invest_et.setOnFocusChangeListener(this);
		maturity_et.setOnFocusChangeListener(this);
		maturity_amnt_et.setOnFocusChangeListener(this);
		calculate.setOnClickListener(this);

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		try {
		// Each branch checks the field when focus leaves it and records the field in focusview
		// when focus arrives. The validator is called once to test for a non-empty message and
		// again to show that message.
		if (v.getId() == name_et.getId()) {
			if (!hasFocus) {
				if (valid.validateName(getName()) != "") {
					showAlert(valid.validateName(getName()));
				}
			} else if (hasFocus) {
				focusview = name_et;
			}
		} else if (v.getId() == invest_period_et.getId()) {
			if (!hasFocus) {
				// For the period, a fixed message is shown in place of the validator's own text.
				if (valid.validateTermYr(getInvestPeriod()) != "") {
					showAlert("Investment Period should be greater than Zero!");
				}
				// The parsed period is stored even when the alert fires. If parsing throws, this
				// line is skipped and the mediator keeps its previous value.
				mediator.setInvest_period(getInvestPeriod());
			} else if (hasFocus) {
				focusview = invest_period_et;
			}
		} else if (v.getId() == annual_invest_et.getId()) {
			if (!hasFocus) {
				if (valid.validateInvestAmnt(getAnnualInvest()) != "") {
					showAlert(valid.validateInvestAmnt(getAnnualInvest()));
				}
				mediator.setInvest_amnt(getAnnualInvest());
			} else if (hasFocus) {
				focusview = annual_invest_et;
			}
		} else if (v.getId() == maturity_et.getId()) {
			if (!hasFocus) {
				if (valid.validateMaturityYr(getMaturityYr()) != "") {
					showAlert(valid.validateMaturityYr(getMaturityYr()));
				}
			} else if (hasFocus) {
				focusview = maturity_et;
			}
		} else if (v.getId() == maturity_amnt_et.getId()) {
			if (!hasFocus) {
				if (valid.validateMaturityAmnt(getMaturityAmnt()) != "") {
					showAlert(valid.validateMaturityAmnt(getMaturityAmnt()));
				}
			} else if (hasFocus) {
				focusview = maturity_amnt_et;
			}
		}
		} catch (NumberFormatException e) {
			showAlert("Please Enter Correct Values!");
		}
	}

	@Override
	public void onClick(View v) {
		// Only the maturity amount is rechecked here. The other fields are judged in Calculate
		// through the mediator flags and the period check.
		if (v.getId() == calculate.getId()) {
			try {
				if (valid.validateMaturityAmnt(getMaturityAmnt()) != "") {
					showAlert(valid.validateMaturityAmnt(getMaturityAmnt()));
				} else {
					// The button text turns red before calculating and stays red afterwards.
					calculate.setTextColor(Color.RED);
					Calculate();
				}
			} catch (NumberFormatException e) {
				showAlert("Please Enter Correct Values!");
			}
		}

	}

	private void Calculate() {
		// Any exception, such as NumberFormatException from an empty field or a null from getSex,
		// is caught and printed, an alert is shown, and no result screen opens.
		try {
			// All four numbers are parsed again here, so a field that was edited without losing
			// focus is still read in its current state.
			yeild = new Yield_calc(getInvestPeriod(), getAnnualInvest(),
					getMaturityYr(), getMaturityAmnt());
			yeild.calculateIRR();
			Intent i = new Intent(getBaseContext(), Rna_result.class);
			Bundle bd = new Bundle();
			// The yield is computed before this check, but only valid mediator flags let the
			// result screen open. The investment period is checked through the validator.
			if (mediator.isMaturityAmntValid() && mediator.isMaturityYrValid()
					&& mediator.isInvestAmntValid()
					&& "".equals(valid.validateTermYr(getInvestPeriod()))) {
				bd.putString("formname", "Yeild(IRR) Calculation");
				bd.putString("name", getName());
				bd.putString("sex", getSex());
				// Period and amount go in as ints and the maturity values as strings. The amount
				// is rounded first, so 1500.6 is sent as "1501".
				bd.putInt("investyr", getInvestPeriod());
				bd.putInt("investamnt", getAnnualInvest());
				bd.putString("maturityyr", String.valueOf(getMaturityYr()));
				bd.putString("maturityamnt",
						String.valueOf(Math.round((getMaturityAmnt()))));
				bd.putString("result", String.valueOf(yeild.getYieldValue()));
				i.putExtras(bd);
				startActivity(i);
			} else {
				showAlert("Please Enter Correct Values!");
			}

		} catch (Exception e) {
			e.printStackTrace();
			showAlert("Please Enter Correct Values!");
		}

	}

	private String getSex() {
		// getCheckedRadioButtonId gives -1 when no option is selected.
		radioSexButton = (RadioButton) findViewById(radioSexGroup
				.getCheckedRadioButtonId());
		return (String) radioSexButton.getText();
	}

	private void showAlert(String alertMsg) {
		CustomAlert.getAlert(alertMsg, this);
	}

	private String getName() {
		return name_et.getText().toString();
	}

	private int getInvestPeriod() {
		return Integer.parseInt(invest_period_et.getText().toString());

	}

	private int getAnnualInvest() {
		return Integer.parseInt(annual_invest_et.getText().toString());
	}

	private int getMaturityYr() {
		return Integer.parseInt(maturity_et.getText().toString());
	}

	private double getMaturityAmnt() {
		// Whole and decimal numbers parse.
		return Double.parseDouble(maturity_amnt_et.getText().toString());
	}

}
