/*
 * Works out back-dating interest with the late-fee calculator: the commencement date is the start
 * date and also the first unpaid premium, and the proposal date is the date of calculation.
 * onCreate relabels and trims the shared late-fee layout and fills both dates with today. onClick
 * either opens a date picker for one of the two date fields or runs calculate. calculate checks
 * the premium and the rate, calls LateFeeCalc, and hands the inputs and the relabelled result to
 * Rna_result through FinanceForm.showResult.
 */
package com.velberio.bliss_norvorix;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import calculation_fin.LateFeeCalc;

import java.util.Calendar;

import util.CustomAlert;

/**
 * Back dating interest on Late_fee's form without its FUP row: a policy dated back to an earlier
 * date of commencement owes every premium due from that date to the proposal date, with interest
 * on each; LateFeeCalc works it out with the DOC as the first unpaid premium.
 */
public class BackDateInt extends FinanceForm {

	private EditText name_et, plan_et, prem_amnt_et, int_rate_et, doc_et, calc_et;
	private Spinner mode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.late_fee);
		((TextView) findViewById(R.id.formName)).setText("Back Dating Interest");
		((TextView) findViewById(R.id.calc_date_txtV)).setText("Proposal Date");
		// The FUP field is hidden because the commencement date itself is passed as the first
		// unpaid premium below.
		findViewById(R.id.fup_row).setVisibility(View.GONE);
		name_et = (EditText) findViewById(R.id.name_eTxt);
		plan_et = (EditText) findViewById(R.id.plan_eTxt);
		prem_amnt_et = (EditText) findViewById(R.id.prem_amnt_eTxt);
		int_rate_et = (EditText) findViewById(R.id.int_rate_eTxt);
		// Only a default: the user may overwrite it, and the value still goes through
		// validateIntrestRate.
		int_rate_et.setText("9.5");
		doc_et = (EditText) findViewById(R.id.doc_eTxt);
		calc_et = (EditText) findViewById(R.id.calc_date_eTxt);
		Calendar c = Calendar.getInstance();
		doc_et.setText(formatDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)));
		// Both dates start as today, in the dd/MM/yyyy form that formatDate writes, so a
		// calculation can run without any pick.
		calc_et.setText(doc_et.getText());
		mode = (Spinner) findViewById(R.id.mode_spinner);
		findViewById(R.id.datePic3).setOnClickListener(this);
		findViewById(R.id.datePic2).setOnClickListener(this);
		findViewById(R.id.button1).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.datePic3) {
			pickDate(doc_et);
		} else if (v.getId() == R.id.datePic2) {
			pickDate(calc_et);
		} else {
			calculate();
		}
	}

	private void calculate() {
		// The premium is truncated to int for the amount check, and an empty field reads as 0. The
		// rate is checked only when the amount passed, so one alert names the first failure.
		String msg = valid.validateInvestAmnt((int) getValue(prem_amnt_et));
		if (msg.isEmpty()) {
			msg = valid.validateIntrestRate(getValue(int_rate_et));
		}
		if (refused(msg)) {
			return;
		}
		String doc = doc_et.getText().toString(), proposal = calc_et.getText().toString();
		try {
			// doc goes in twice, as the commencement date and in the last slot as the first unpaid
			// premium date.
			String result = new LateFeeCalc().latefeecalculate(name_et.getText().toString(), doc, proposal,
					getValue(int_rate_et), plan_et.getText().toString(), mode.getSelectedItem().toString(),
					getValue(prem_amnt_et), doc);
			Bundle bundle = getInputs("Back Dating Interest");
			bundle.putString("sex", getSex());
			bundle.putString("plan", plan_et.getText().toString());
			bundle.putString("mode", mode.getSelectedItem().toString());
			bundle.putString("premiumamnt", String.valueOf(getValue(prem_amnt_et)));
			bundle.putString("intrestrate", String.valueOf(getValue(int_rate_et)));
			bundle.putString("docdate", doc);
			bundle.putString("calcdate", proposal);
			// The calculator's own heading is swapped for this form's name before display.
			showResult(bundle, result.replace("Late Fee (Interest)", "Back Dating Interest"));
		} catch (Exception e) {
			// Any failure in the calculation is reported as a date format problem, since both
			// dates are free text in EditTexts.
			CustomAlert.getAlert("Please Enter Dates as dd/mm/yyyy!", this);
		}
	}

	private void pickDate(final EditText field) {
		Calendar c = Calendar.getInstance();
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(android.widget.DatePicker view, int year, int month, int day) {
				field.setText(formatDate(year, month, day));
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
	}

	/** dd/MM/yyyy from a zero-based month, as Late_fee writes its dates. */
	private static String formatDate(int year, int month, int day) {
		// month + 1 turns the zero-based Calendar and DatePicker month into 1 to 12, so month 0
		// and day 5 come out as 05/01.
		return String.format(java.util.Locale.US, "%02d/%02d/%04d", day, month + 1, year);
	}
}
