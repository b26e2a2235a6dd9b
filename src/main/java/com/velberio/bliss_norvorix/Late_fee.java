/*
 * Collects the inputs for a late-fee revival: name, plan, premium, interest rate, mode, sex and
 * three dd/MM/yyyy dates. Losing focus on name, premium or rate runs a Validator check and shows a
 * CustomAlert. Calculate calls LateFeeCalc and then opens Rna_result with the inputs and result in
 * a bundle, but only if premium and rate pass validation. Each of the three image buttons opens a
 * date picker whose listener writes one date field. The fields year, month and day are shared:
 * getCurrentDate and every picker listener overwrite them, and onCreateDialog uses them as a new
 * dialog's starting date.
 */
package com.velberio.bliss_norvorix;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import calculation_fin.LateFeeCalc;

import java.util.Calendar;

import util.CustomAlert;

public class Late_fee extends Activity implements View.OnFocusChangeListener, AdapterView.OnItemSelectedListener, View.OnClickListener {

	private LateFeeCalc lateFee;

	private EditText name_et,plan_et,prem_amnt_et,int_rate_et, doc_et;

	private EditText fup_et;

	private EditText calc_et;

	private ImageButton datePicker1, datePicker2, datePicker3;

	private Spinner mode;

	private RadioButton gender;

	private RadioGroup sex;

	private TextView formName;

	private Button calculate;

	private CustomAlert alert;

	private View focusview;

	private Validator valid;

	private Mediator mediator;

	private String result;

	/**
	 * Last date produced by getCurrentDate or a picker, with month zero-based as in Calendar; it
	 * seeds a date dialog when onCreateDialog builds one.
	 */
	private int year, month, day;

	/**
	 * One dialog id per date field: 0 for the first unpaid premium date, 1 for the calculation
	 * date, 2 for the doc date.
	 */
	static final int DATE_DIALOG_ID = 0;
	static final int DATE_DIALOG_ID1 = 1;
	static final int DATE_DIALOG_ID3 = 2;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.late_fee);

		lateFee = new LateFeeCalc();

		alert = new CustomAlert();

		mediator = new Mediator();
		valid = new Validator(getApplicationContext(), mediator);
		infoFields();
		addListener();
	}

	private void infoFields() {
		formName = (TextView) findViewById(R.id.formName);
		formName.setText("Late Fee Revival");
		name_et=(EditText) findViewById(R.id.name_eTxt);
		plan_et=(EditText) findViewById(R.id.plan_eTxt);
		prem_amnt_et=(EditText) findViewById(R.id.prem_amnt_eTxt);
		int_rate_et=(EditText) findViewById(R.id.int_rate_eTxt);
		// The interest rate field starts at 9.5 until the user edits it.
		int_rate_et.setText("9.5");
		fup_et=(EditText) findViewById(R.id.fup_eTxt);
		calc_et=(EditText) findViewById(R.id.calc_date_eTxt);
		doc_et=(EditText) findViewById(R.id.doc_eTxt);
		// Each of these three getCurrentDate calls also resets year, month and day, so the date
		// pickers start at today.
		fup_et.setText(String.valueOf(getCurrentDate()));
		calc_et.setText(String.valueOf(getCurrentDate()));
		doc_et.setText(String.valueOf(getCurrentDate()));
		datePicker1=(ImageButton) findViewById(R.id.datePic1);
		datePicker2=(ImageButton) findViewById(R.id.datePic2);
		datePicker3=(ImageButton) findViewById(R.id.datePic3);
		mode=(Spinner) findViewById(R.id.mode_spinner);
		sex= (RadioGroup) findViewById(R.id.radioSex);
		calculate=(Button) findViewById(R.id.button1);

	}

	private void addListener() {
		name_et.setOnFocusChangeListener(this);
		plan_et.setOnFocusChangeListener(this);
		prem_amnt_et.setOnFocusChangeListener(this);
		int_rate_et.setOnFocusChangeListener(this);
		// onFocusChange handles only name, premium and rate, so focus changes on plan, fup and
		// calc reach no branch there.
		fup_et.setOnFocusChangeListener(this);
		calc_et.setOnFocusChangeListener(this);
		datePicker1.setOnClickListener(this);
		datePicker2.setOnClickListener(this);
		datePicker3.setOnClickListener(this);
		mode.setOnItemSelectedListener(this);
		calculate.setOnClickListener(this);

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v.getId() == name_et.getId()) {
			if (!hasFocus) {
				// The name check shows the validator's own message, while premium and rate below
				// show fixed texts instead.
				if (valid.validateName(getName()) != "") {
					showAlert(valid.validateName(getName()));
				}
			} else if (hasFocus) {
				focusview = name_et;
			}
		} else if (v.getId() == prem_amnt_et.getId()) {
			if (!hasFocus) {
				// The premium is cast to int before validation, which truncates it, so 0.5 is
				// checked as 0.
				if (valid.validateInvestAmnt((int)getPremium()) != "") {
					showAlert("Premium Amount can not be 0!");
				}
			} else if (hasFocus) {
				focusview = prem_amnt_et;
			}
		} else if (v.getId() == int_rate_et.getId()) {
			if (!hasFocus) {
				if (valid.validateIntrestRate(getIntRate()) != "") {
					showAlert("Interest Rate should be greater than 0%!");
				}
			} else if (hasFocus) {
				focusview = int_rate_et;
			}
		}
	}

	private void showAlert(String msg) {
		CustomAlert.getAlert(msg, Late_fee.this);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == calculate.getId()) {
			try {
				// The calculation runs before the validation below, so LateFeeCalc receives the
				// inputs even when they are later rejected; any exception here or in the getters
				// is printed and no screen opens.
				result = lateFee.latefeecalculate(getName(), getFupDate(), getCalcDate(), getIntRate(), getPlan_no(), getMode(), getPremium(), getDocDate());
				Intent intent=new Intent(Late_fee.this, Rna_result.class);
				Bundle bundle = new Bundle();
				// Only premium and rate gate navigation; name and dates pass through unchecked,
				// and the dates are sent as the text typed or picked.
				if (valid.validateInvestAmnt((int)getPremium()) == ""
						&& valid.validateIntrestRate(getIntRate()) == "" ) {
					bundle.putString("formname", "Late Fee Revival");
					bundle.putString("name", getName());
					bundle.putString("sex", getSex());
					bundle.putString("plan", getPlan_no());
					bundle.putString("mode", getMode());
					bundle.putString("premiumamnt", String.valueOf(getPremium()));
					bundle.putString("intrestrate", String.valueOf(getIntRate()));
					bundle.putString("fupdate", String.valueOf(getFupDate()));
					bundle.putString("calcdate", String.valueOf(getCalcDate()));
					bundle.putString("result", String.valueOf(result));
					intent.putExtras(bundle);
					startActivity(intent);
				}else{
					showAlert("Please Enter Correct Values!");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if (v.getId() == datePicker1.getId()) {
			showDialog(DATE_DIALOG_ID);
		}else if (v.getId() == datePicker2.getId()) {
			showDialog(DATE_DIALOG_ID1);
		}else if (v.getId() == datePicker3.getId()) {
			showDialog(DATE_DIALOG_ID3);
		}

	}
	private String getName() {
		return name_et.getText().toString();
	}
	/**
	 * Returns the plan text, or null if reading it throws.
	 */
	private String getPlan_no() {
		try {
			return plan_et.getText().toString();
		} catch (Exception e) {
		}
		return null;
	}
	private String getMode() {

		return mode.getSelectedItem().toString();
	}
	/**
	 * getCheckedRadioButtonId gives -1 when no option is checked, so findViewById finds no button
	 * and the getText call throws, which lands in onClick's catch.
	 */
	private String getSex() {
		int sex_id = sex.getCheckedRadioButtonId();
		gender = (RadioButton) findViewById(sex_id);
		return gender.getText().toString();
	}
	private String getFupDate() {
		return fup_et.getText().toString();
	}
	private String getCalcDate() {
		return calc_et.getText().toString();
	}

	private String getDocDate() {
		return doc_et.getText().toString();
	}
	/**
	 * Text that does not parse, such as "" or "1,000", yields 0, which then fails the premium
	 * check.
	 */
	private double getPremium() {
		try {
			return Double.parseDouble(prem_amnt_et.getText().toString());
		} catch (Exception e) {
		}
		return 0;
	}

	private double getIntRate() {
		try {
			return Double.parseDouble(int_rate_et.getText().toString());
		} catch (Exception e) {
		}
		return 0;
	}
	
	 /**
	  * For day 5 and month index 2 this gives "05/03/" followed by the year; the same padding
	  * rules appear in the three picker listeners below.
	  */
	 public String getCurrentDate() {
		// current date
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);

		String selectedYear = String.valueOf(year);
		String selectedMonth = String.valueOf(month + 1);
		String selectedDay = String.valueOf(day);

		// month is zero-based, so only January to September need padding
		if (month < 9)
			selectedMonth = "0" + selectedMonth;
		if (day < 10) {
			selectedDay = "0" + selectedDay;
		}
		return selectedDay + "/" + selectedMonth + "/" + selectedYear;

	}
	
	 /**
	  * Writes the picked date into fup_et and stores it in year, month and day, so a date dialog
	  * built afterwards starts from it.
	  */
	 private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {

				year = selectedYear;
				month = selectedMonth;
				day = selectedDay;

				String sel_year = String.valueOf(selectedYear);
				String sel_month = String.valueOf(selectedMonth + 1);
				String sel_day = String.valueOf(selectedDay);

				// set into textbox

				if (month < 9) {

					sel_month = "0" + sel_month;
				}
				if (day < 10) {

					sel_day = "0" + sel_day;
				}

				fup_et.setText(sel_day + "/" + sel_month + "/" + sel_year);

			}
		};  
		/**
		 * Same as the listener above, but it writes the calculation date field calc_et.
		 */
		private DatePickerDialog.OnDateSetListener datePickerListener1 = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {

				year = selectedYear;
				month = selectedMonth;
				day = selectedDay;

				String sel_year = String.valueOf(selectedYear);
				String sel_month = String.valueOf(selectedMonth + 1);
				String sel_day = String.valueOf(selectedDay);

				// set into textbox

				if (month < 9) {

					sel_month = "0" + sel_month;
				}
				if (day < 10) {

					sel_day = "0" + sel_day;
				}

				calc_et.setText(sel_day + "/" + sel_month + "/" + sel_year);

			}
		};  
		
		/**
		 * Same padding and shared-field update, but it writes the doc date field doc_et.
		 */
		private DatePickerDialog.OnDateSetListener datePickerListener2 = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {

				year = selectedYear;
				month = selectedMonth;
				day =selectedDay;

				String sel_year = String.valueOf(selectedYear);
				String sel_month = String.valueOf(selectedMonth + 1);
				String sel_day = String.valueOf(selectedDay);

				// set into textbox

				if (month < 9) {

					sel_month = "0" + sel_month;
				}
				if (day < 10) {

					sel_day = "0" + sel_day;
				}

				doc_et.setText(sel_day + "/" + sel_month + "/" + sel_year);

			}
		};  
		
	 /**
	  * Activity.showDialog builds each id's dialog only once and reuses it afterwards, so year,
	  * month and day seed only the first showing of each picker.
	  */
	 @Override
		protected Dialog onCreateDialog(int id) {
			switch (id) {
			case DATE_DIALOG_ID:
				return new DatePickerDialog(Late_fee.this, datePickerListener, year, month,day);

			case DATE_DIALOG_ID1:
				return new DatePickerDialog(Late_fee.this, datePickerListener1, year, month,day);
			case DATE_DIALOG_ID3:
				return new DatePickerDialog(Late_fee.this, datePickerListener2, year, month,day);
			}

			// Any id other than the three constants gets no dialog.
			return null;

		}

}
