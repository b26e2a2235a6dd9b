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

import java.util.ArrayList;
import java.util.List;

import util.CustomAlert;

/**
 * What the finance calculators that show their result on Rna_result share: the checks (a
 * Validator over the form's Mediator), the age spinner, the fields read as numbers, the alert of a
 * refused check, and the hand-over of the form's name, the inputs and the result to Rna_result.
 * Each form's layout has its name field as name_eTxt.
 */
public abstract class FinanceForm extends Activity implements View.OnClickListener {

	protected Mediator mediator;
	protected Validator valid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mediator = new Mediator();
		valid = new Validator(getApplicationContext(), mediator);
	}

	/** Offers the ages from to to (both included) in the spinner. */
	protected void setAges(Spinner spinner, int from, int to) {
		List<String> ages = new ArrayList<String>();
		for (int i = from; i <= to; ++i) {
			ages.add(String.valueOf(i));
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ages);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
	}

	/** Shows a check's message and gives true when the check refused (the message is not empty). */
	protected boolean refused(String msg) {
		if (msg.isEmpty()) {
			return false;
		}
		CustomAlert.getAlert(msg, this);
		return true;
	}

	/** The form's name and the name typed in, as every form hands them to Rna_result. */
	protected Bundle getInputs(String formName) {
		Bundle bundle = new Bundle();
		bundle.putString("formname", formName);
		bundle.putString("name", ((EditText) findViewById(R.id.name_eTxt)).getText().toString());
		return bundle;
	}

	/** The label of the checked button of the form's radioSex group. */
	protected String getSex() {
		RadioGroup group = (RadioGroup) findViewById(R.id.radioSex);
		return ((RadioButton) findViewById(group.getCheckedRadioButtonId())).getText().toString();
	}

	/** Opens Rna_result with the inputs and the result. */
	protected void showResult(Bundle inputs, String result) {
		inputs.putString("result", result);
		startActivity(new Intent(this, Rna_result.class).putExtras(inputs));
	}

	/** Empty or unparsable text gives 0, which the checks refuse. */
	protected double getValue(EditText field) {
		try {
			return Double.parseDouble(field.getText().toString());
		} catch (Exception e) {
			return 0;
		}
	}

	/** A whole number; empty, unparsable or decimal text gives 0. */
	protected long getLong(EditText field) {
		try {
			return Long.parseLong(field.getText().toString());
		} catch (Exception e) {
			return 0;
		}
	}
}
