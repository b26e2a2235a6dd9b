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

import fenbetec.MedicalReq;

import util.CustomAlert;
import util.DBAdapter;

/**
 * Medical requirement: the tests the database's MEDICAL table asks for at an age and a sum
 * assured, through the calculators' MedicalReq, shown on Rna_result.
 */
public class Medical extends Activity implements View.OnClickListener {

	private EditText name_et, sum_et;
	private Spinner age_sp;
	private RadioGroup radioSexGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.medical);
		// MedicalReq opens no database itself: it takes the adapter opened here.
		DBAdapter.getAdapter(getApplicationContext(), "/data/data/" + getPackageName() + "/databases/");
		((TextView) findViewById(R.id.formName)).setText("Medical Requirment");
		name_et = (EditText) findViewById(R.id.name_eTxt);
		sum_et = (EditText) findViewById(R.id.sum_eTxt);
		radioSexGroup = (RadioGroup) findViewById(R.id.radioSex);
		age_sp = (Spinner) findViewById(R.id.page_spinner);
		List<String> ages = new ArrayList<String>();
		for (int i = 0; i <= 75; i++) {
			ages.add(String.valueOf(i));
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ages);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		age_sp.setAdapter(adapter);
		age_sp.setSelection(18);
		findViewById(R.id.button1).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		long sum = getSumAssured();
		if (sum == 0) {
			CustomAlert.getAlert("Please Enter Sum Assured!", this);
			return;
		}
		String age = age_sp.getSelectedItem().toString();
		String requirement = new MedicalReq().MedicalRequirements(String.valueOf(sum), String.valueOf(sum), age, age);
		// DBAdapter answers "True" when no row holds this age and sum.
		if (requirement == null || requirement.length() <= 1 || requirement.equals("True")) {
			requirement = "N/A";
		}
		Bundle bundle = new Bundle();
		bundle.putString("formname", "Medical Requirment");
		bundle.putString("name", name_et.getText().toString());
		bundle.putString("sex", ((RadioButton) findViewById(radioSexGroup.getCheckedRadioButtonId())).getText().toString());
		bundle.putString("page", age);
		bundle.putString("sumassured", String.valueOf(sum));
		bundle.putString("result", "Medical Requirement : " + requirement);
		startActivity(new Intent(this, Rna_result.class).putExtras(bundle));
	}

	private long getSumAssured() {
		try {
			return Long.parseLong(sum_et.getText().toString());
		} catch (Exception e) {
			return 0;
		}
	}
}
