package com.velberio.bliss_norvorix;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import fenbetec.MedicalReq;

import util.CustomAlert;
import util.DBAdapter;

/**
 * Medical requirement: the tests the database's MEDICAL table asks for at an age and a sum
 * assured, through the calculators' MedicalReq, shown on Rna_result.
 */
public class Medical extends FinanceForm {

	private EditText sum_et;
	private Spinner age_sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.medical);
		// MedicalReq opens no database itself: it takes the adapter opened here.
		DBAdapter.getAdapter(getApplicationContext(), "/data/data/" + getPackageName() + "/databases/");
		((TextView) findViewById(R.id.formName)).setText("Medical Requirment");
		sum_et = (EditText) findViewById(R.id.sum_eTxt);
		age_sp = (Spinner) findViewById(R.id.page_spinner);
		setAges(age_sp, 0, 75);
		age_sp.setSelection(18);
		findViewById(R.id.button1).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		long sum = getLong(sum_et);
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
		Bundle bundle = getInputs("Medical Requirment");
		bundle.putString("sex", getSex());
		bundle.putString("page", age);
		bundle.putString("sumassured", String.valueOf(sum));
		showResult(bundle, "Medical Requirement : " + requirement);
	}
}
