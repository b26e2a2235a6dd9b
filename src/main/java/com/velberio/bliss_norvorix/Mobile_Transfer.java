/*
 * Re-registers the app on this device, starting from an old user code, through a form revealed one
 * stage at a time. onClick shows and hides the table layouts for each stage, and focus changes
 * check the fields in order. getRegister copies the form into fields and builds two request URLs.
 * WSTask sends them off the UI thread, and onPostExecute reads the reply in `line` either as a
 * CPID or as a registration code. A new user code is built from the device id plus a date segment
 * taken from the old code. A 29-character registration code that passes Verification is stored
 * through saveLicense, which then opens the main menu.
 */
package com.velberio.bliss_norvorix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;

import register.AppStatus;
import register.Verification;

import util.License;

public class Mobile_Transfer extends Activity implements View.OnFocusChangeListener, View.OnClickListener {

	private AppStatus getstatus;
	private Verification verifyApp;
	private String imei;
	/**
	 * name, city, mobile, rMobile, cCode and uCode are copied from the form by getRegister and
	 * read back by saveLicense. date is set as a side effect of getdate. line holds the last
	 * web-service reply.
	 */
	private String dbPath, date, name, city, mobile, rMobile, cCode, uCode,
			rCode, postValue, postValueSpace, line;
	private Button btnGetRegister, btnRegisterNow, btnRegisterManually,
			btnRegisterOnline, btnBack, btnGetUserCode, btnUcManually,
			btnUcOnline;
	/**
	 * Five segments that getUserCode joins with dashes.
	 */
	private String[] userCode;
	private EditText etName, etCity, etMobile, etRegMobile, etCc, etUserCode,
			etRegisterCode, etOldUserCode;
	private TableLayout regmanually, regcode, regnowbtn, userbtn, newusertbl;
	private View focusedView;
	private ProgressDialog myPd_ring;
	/**
	 * Null until the first request returns a reply, which onPostExecute stores here. It is then
	 * sent as the cpid parameter of the license request.
	 */
	private String Cpid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobile_transfer);
		dbPath = ("/data/data/" + this.getPackageName() + "/databases/");
		verifyApp = new Verification(getApplicationContext());
		getstatus = new AppStatus(getApplicationContext());

		// addListeners attaches to the views that initFields looks up, so initFields must run
		// first.
		initFields();
		addListeners();
	}

	private void initFields() {

		btnGetRegister = (Button) findViewById(R.id.btn_getregister);
		btnRegisterNow = (Button) findViewById(R.id.btn_registernow);
		btnRegisterManually = (Button) findViewById(R.id.btn_manual);
		btnRegisterOnline = (Button) findViewById(R.id.btn_online);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnGetUserCode = (Button) findViewById(R.id.btn_Getuser);
		btnUcManually = (Button) findViewById(R.id.btn_Manual_user);
		btnUcOnline = (Button) findViewById(R.id.btn_Online_user);

		etName = (EditText) findViewById(R.id.name_etxt);
		etCity = (EditText) findViewById(R.id.city_etxt);
		etMobile = (EditText) findViewById(R.id.mobile_etxt);
		etRegMobile = (EditText) findViewById(R.id.regMobile_etxt);
		etCc = (EditText) findViewById(R.id.cc_etxt);
		etUserCode = (EditText) findViewById(R.id.usercode_etxt);
		etRegisterCode = (EditText) findViewById(R.id.registercode_etxt);
		etOldUserCode = (EditText) findViewById(R.id.oldusercode_etxt);

		regmanually = (TableLayout) findViewById(R.id.manual_tbl);
		regcode = (TableLayout) findViewById(R.id.regCode);
		regnowbtn = (TableLayout) findViewById(R.id.regButton);
		userbtn = (TableLayout) findViewById(R.id.user_btn_tbl);
		newusertbl = (TableLayout) findViewById(R.id.newuser_tbl);

		// Every stage table and the get-register button start hidden. onClick and onPostExecute
		// reveal them as the user moves through the stages.
		regmanually.setVisibility(View.GONE);
		regcode.setVisibility(View.GONE);
		regnowbtn.setVisibility(View.GONE);
		userbtn.setVisibility(View.GONE);
		newusertbl.setVisibility(View.GONE);
		btnGetRegister.setVisibility(View.GONE);

	}

	private void addListeners() {

		// These watchers insert dashes as the user types. Coupon codes get groups of four;
		// registration and old user codes get groups of five.
		etCc.addTextChangedListener(new MyTextWatcher(etCc));
		etUserCode.addTextChangedListener(new MyTextWatcher(etUserCode));
		etOldUserCode.addTextChangedListener(new MyTextWatcher(etOldUserCode));
		etRegisterCode.addTextChangedListener(new MyTextWatcher(
				etRegisterCode));

		etName.setOnFocusChangeListener(this);
		etCity.setOnFocusChangeListener(this);
		etMobile.setOnFocusChangeListener(this);
		etRegMobile.setOnFocusChangeListener(this);
		etCc.setOnFocusChangeListener(this);
		etUserCode.setOnFocusChangeListener(this);
		etOldUserCode.setOnFocusChangeListener(this);
		etRegisterCode.setOnFocusChangeListener(this);
		btnGetRegister.setOnClickListener(this);
		btnRegisterNow.setOnClickListener(this);
		btnRegisterManually.setOnClickListener(this);
		btnRegisterOnline.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnGetUserCode.setOnClickListener(this);
		btnUcManually.setOnClickListener(this);
		btnUcOnline.setOnClickListener(this);

	}

	// Fetch All UserContact Values from Form
	public String getName() {
		return etName.getText().toString();
	}

	public String getCity() {
		return etCity.getText().toString();
	}

	public String getMobile() {
		return etMobile.getText().toString();
	}

	public String getRegMobile() {
		return etRegMobile.getText().toString();
	}

	public String getCc() {
		return etCc.getText().toString();
	}

	public String getUc() {
		return etUserCode.getText().toString();
	}

	public String getOldUc() {
		return etOldUserCode.getText().toString();
	}

	public String getRc() {
		return etRegisterCode.getText().toString();
	}

	private void enableDisableRegisterCode(boolean value) {
		etRegisterCode.setEnabled(value);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		if (v.getId() == etName.getId()) {
			if (!hasFocus) {
				validateName();

			} else if (hasFocus)
				focusedView = etName;
		} else if (v.getId() == etCity.getId()) {
			if (!hasFocus && getName().length() > 1) {
				validateCity();

			} else if (hasFocus)
				focusedView = etCity;
		} else if (v.getId() == etMobile.getId()) {
			if (!hasFocus && getCity().length() > 1) {
				if (getMobile().length() < 10) {

					Mobile_Transfer.showAlert(
							"Please Enter Your Valid Mobile Number.", this);
					focusTo(etMobile);
				}

			} else if (hasFocus)
				focusedView = etMobile;
		} else if (v.getId() == etRegMobile.getId()) {
			if (!hasFocus && getMobile().length() == 10) {
				if (getRegMobile().length() < 10) {

					Mobile_Transfer.showAlert(
							"Please Enter Your Valid Mobile Number.", this);
					focusTo(etRegMobile);
				}

			} else if (hasFocus)
				focusedView = etRegMobile;
		} else if (v.getId() == etCc.getId()) {

			if (!hasFocus && getRegMobile().length() == 10) {
				// A full coupon is 19 characters: four groups of four plus the three dashes added
				// by MyTextWatcher, for example 1234-5678-9012-3456. Once it is complete, the user
				// code is generated and locked.
				if (getCc().length() < 19) {

					Mobile_Transfer.showAlert(
							"Please Enter a Valid Coupon Code.", this);
					focusTo(etCc);
				} else {

					etUserCode.setText(getUserCode());
					etUserCode.setEnabled(false);
					etUserCode.isFocusable();
				}

			} else if (hasFocus)
				focusedView = etCc;
		}
	}

	private void validateName() {
		// The focus request is posted to the view's queue, so it runs after the focus change now
		// in progress has finished.
		if (getName().length() < 1) {
			Mobile_Transfer.showAlert("Please Enter Your Name.", this);
			etName.post(new Runnable() {

				@Override
				public void run() {
					etName.requestFocus();
				}
			});
		}
	}

	private void validateCity() {
		if (getCity().length() < 1) {
			Mobile_Transfer.showAlert("Please Enter Your City.", this);
			etCity.post(new Runnable() {

				@Override
				public void run() {
					etCity.requestFocus();
				}
			});
		}
	}

	@Override
	public void onClick(View view) {

		// A full old user code is 29 characters: five groups of five joined by four dashes (25 +
		// 4).
		if (view.getId() == btnGetUserCode.getId()
				&& getOldUc().length() == 29) {
			btnGetUserCode.setVisibility(View.GONE);
			userbtn.setVisibility(View.VISIBLE);
		} else if (view.getId() == btnUcManually.getId()) {
			newusertbl.setVisibility(View.VISIBLE);
			btnGetRegister.setVisibility(View.VISIBLE);
			etCc.requestFocus();
			userbtn.setVisibility(View.GONE);
		} else if (view.getId() == btnUcOnline.getId()) {
			// The user code field is still empty at this stage, so getRegister takes its CPID
			// branch and asks the server about the old user code.
			getRegister();
		} else if (view.getId() == btnGetRegister.getId()
				&& getCc().length() == 19) {
			btnGetRegister.setVisibility(View.GONE);
			regmanually.setVisibility(View.VISIBLE);
		}

		else if (view.getId() == btnRegisterManually.getId()) {
			regcode.setVisibility(View.VISIBLE);
			regnowbtn.setVisibility(View.VISIBLE);
			etRegisterCode.requestFocus();
			regmanually.setVisibility(View.GONE);
		}

		else if (view.getId() == btnRegisterOnline.getId()) {
			getRegister();
		}

		else if (view.getId() == btnBack.getId()) {

			regcode.setVisibility(View.GONE);
			regnowbtn.setVisibility(View.GONE);
			regmanually.setVisibility(View.VISIBLE);
		}

		else if (view.getId() == btnRegisterNow.getId()) {
			// getUserCode() is evaluated first as an argument and sets date through getdate, so
			// date is current before it is passed. The code must be 29 characters and match the
			// generated code, ignoring case.
			if (getRc().length() == 29
					&& verifyApp.fGenerateRegCode(getUserCode(), date)
							.equalsIgnoreCase(getRc())) {
				rCode = getRc();
				saveLicense();
			} else {
				Mobile_Transfer.showAlert("Please Enter Valid Registration Code.", this);
			}
		}

		else
			Mobile_Transfer.showAlert("Please Fill All Details.", this);
	}

	/**
	 * Builds and saves a License from the values copied by getRegister plus rCode, then sets the
	 * app status to "Register". Any exception is only printed, so no success dialog appears.
	 */
	private void saveLicense() {
		try {
			License lic = new License();
			lic.setName(name);
			lic.setCity(city);
			lic.setMobile(mobile);
			lic.setRegMobile(rMobile);
			lic.setCouponCode(cCode);
			lic.setUserCode(uCode);
			lic.setRegistrationCode(rCode);
			lic.save();

			getstatus.setAppStatus("Register");

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(this.getResources().getString(R.string.app_name));
			builder.setIcon(R.drawable.ic_launcher);
			String str = "You Are Successfully Registered.";
			builder.setMessage(str)
					.setCancelable(false)
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

									// The main menu gets an isFromRegistration flag. finish()
									// removes this screen, so Back does not return to it.
									dialog.cancel();
									Bundle bundleRegistration = new Bundle();
									bundleRegistration.putBoolean(
											"isFromRegistration", true);

									Intent mainActivity = new Intent(
											getBaseContext(),
											MainMenuActivity.class);
									mainActivity.putExtra("bundleRegistration",
											bundleRegistration);
									startActivity(mainActivity);
									finish();

								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.registration, menu);
		return true;
	}

	public void focusTo(final EditText et) {
		// Posting delays the request until the current event has been handled, so focus is not
		// taken back by the focus change that triggered the alert.
		et.post(new Runnable() {

			@Override
			public void run() {
				et.requestFocus();
			}
		});

	}

	/**
	 * Builds "TABP1-<date>-<a>-<b>-<c>", where a, b and c are three 5-character slices of the
	 * device id. A 17-character id drops its first two characters; a 15-character id is used
	 * whole. For example, id 123456789012345 with date AB123 gives TABP1-AB123-12345-67890-12345,
	 * 29 characters. Any exception raised here shows an alert and returns null.
	 */
	private String getUserCode() {

		try {
			imei = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE))
					.getDeviceId().toString();
			if (imei.length() == 17) {
				userCode = new String[5];
				userCode[0] = "TABP1";
				userCode[1] = getdate();
				userCode[2] = imei.substring(2, 7);
				userCode[3] = imei.substring(7, 12);
				userCode[4] = imei.substring(12, 17);
			} else if (imei.length() == 15) {
				userCode = new String[5];
				userCode[0] = "TABP1";
				userCode[1] = getdate();
				userCode[2] = imei.substring(0, 5);
				userCode[3] = imei.substring(5, 10);
				userCode[4] = imei.substring(10, 15);
			}
			return userCode[0] + "-" + userCode[1] + "-" + userCode[2] + "-"
					+ userCode[3] + "-" + userCode[4];
		}

		catch (Exception e) {
			Mobile_Transfer
					.showAlert("Can Not Get User Code.", this);
		}
		return null;
	}

	private String getdate() {
		// Takes the five characters after the first "TABP1-" in the old user code and trims them.
		// From TABP1-AB123-... it returns AB123. The value is also kept in date for the
		// registration check.
		date = getOldUc().substring(getOldUc().indexOf("TABP1-") + 6,
				getOldUc().indexOf("TABP1-") + 11).trim();
		return date;
	}

	public void getRegister() {
		uCode = getUserCode();
		name = getName();
		cCode = getCc();
		mobile = getMobile();
		city = getCity();
		rMobile = getRegMobile();
		// While the user code field is not a full code and the old code contains TABP1, the
		// request asks for the CPID of the old code. Otherwise it requests a license with the user
		// code, coupon, earlier Cpid and registration mobile. Each request is built twice, once
		// with %20 and once with raw spaces, so WSTask can retry.
		if (getUc().length() < 29 && getOldUc().contains("TABP1")) {
			String uc = getOldUc();
			postValue = "http://www.license-server.example/mis/one97.aspx?via=software&message=MARG%20RT.CPID,UserCode="
					+ uc;
			postValueSpace = "http://www.license-server.example/mis/one97.aspx?via=software&message=MARG RT.CPID,UserCode="
					+ uc;

		} else {
			postValue = "http://www.license-server.example/mis/one97.aspx?via=software&message=MARG%20BLISS%20ReqType.TLicense,licmode.trlicbymob,licusercode."
					+ getUc()
					+ ",liccupncode."
					+ getCc()
					+ ",licsale.0,cpid."
					+ Cpid + "&bymobile=" + getRegMobile();
			postValueSpace = "http://www.license-server.example/mis/one97.aspx?via=software&message=MARG BLISS ReqType.TLicense,licmode.trlicbymob,licusercode."
					+ getUc()
					+ ",liccupncode."
					+ getCc()
					+ ",licsale.0,cpid."
					+ Cpid + "&bymobile=" + getRegMobile();

		}

		// The network call runs in the background. Its reply arrives in line, and onPostExecute
		// reads it on the UI thread.
		new WSTask().execute();

	}

	private class WSTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			// The progress dialog stays up until onPostExecute dismisses it. Orientation is fixed
			// so the sensor does not rotate the screen during the request.
			myPd_ring = ProgressDialog.show(Mobile_Transfer.this,
					"Please wait", "Registeration is under process...", true);
			myPd_ring.setCancelable(true);
			myPd_ring.setInverseBackgroundForced(true);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

		}

		@Override
		protected Void doInBackground(Void... params) {

			line = null;
			try {
				WSMain wsRequest = new WSMain();

				// The URL is wrapped in a one-key JSON string that is passed along with the URL
				// itself.
				String strCall = "{\"URLPOST\":\"" + postValue + "\"}";

				line = wsRequest.GetUrlResponse(strCall, postValue);

				// Retry with the unencoded URL if the encoded one gave no answer
				if (line == null) {
					strCall = "{\"URLPOST\":\"" + postValueSpace + "\"}";
					line = wsRequest.GetUrlResponse(strCall, postValueSpace);

				}

			} catch (Exception tex) {
				// On failure line stays null, and onPostExecute reports that as no access or no
				// number.
				Log.e("Exception", tex.getMessage());

			}// try end
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			myPd_ring.dismiss();
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
			// Uses the same test as getRegister to tell which kind of request was sent.
			if (getUc().length() < 29 && getOldUc().contains("TABP1")) {
				if (line == null) {
					Mobile_Transfer
					.showAlert("No Internet Access!", Mobile_Transfer.this);
				} else if (line.length() > 1) {
					Cpid = line;
					newusertbl.setVisibility(View.VISIBLE);
					btnGetRegister.setVisibility(View.VISIBLE);
					etCc.requestFocus();
					userbtn.setVisibility(View.GONE);

				} else {
					Mobile_Transfer.showAlert(
							"Invalid User!",
							Mobile_Transfer.this);
				}
			} else if (line == null) {
				Mobile_Transfer.showAlert(
						"Cannot Get Registration Number!",
						Mobile_Transfer.this);
			} else if (line.contains("Reg Code")) {
				String msz = line;
				line = line.substring(
						line.indexOf("Code is-") + 9,
						line.indexOf("against User")).trim();

				etRegisterCode.setText(line);
				regmanually.setVisibility(View.GONE);
				btnGetRegister.setVisibility(View.GONE);
				btnBack.setVisibility(View.GONE);
				regcode.setVisibility(View.VISIBLE);
				regnowbtn.setVisibility(View.VISIBLE);
				enableDisableRegisterCode(false);
				etRegisterCode.requestFocus();
				Mobile_Transfer.showAlert(
						msz, Mobile_Transfer.this);
			} else {
				// Any other reply text is shown to the user as it is.
				Mobile_Transfer.showAlert(
						line, Mobile_Transfer.this);
			}

		} // onPostExecute end

	}

	/**
	 * Exit closes the activity, and OK only dismisses the prompt. Because the dialog is not
	 * cancelable, the user must pick one of the two.
	 */
	public void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(this.getResources().getString(R.string.app_name));
		builder.setIcon(R.drawable.exit);
		String str = "Complete Full Form and Register Your App!";
		builder.setMessage(str)
				.setCancelable(false)
				.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						finish();

					}
				})
				.setNegativeButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						dialog.cancel();

					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Static so any activity can show a non-cancelable message with a single Ok button, titled
	 * with the app name.
	 */
	public static void showAlert(String mesg, Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(mesg).setCancelable(false)

		.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.setTitle(activity.getResources().getString(R.string.app_name));
		alert.show();

	}

	class MyTextWatcher implements TextWatcher {

		private View view;

		public MyTextWatcher(View view) {
			this.view = view;
		}

		@Override
		public void onTextChanged(CharSequence sequence, int start, int before,
				int count) {
		}

		/**
		 * Each appended dash fires this method again with a length one greater, which matches no
		 * branch, so appends do not repeat. The coupon gets dashes after 4, 9 and 14 characters.
		 * At 19 characters the user code is generated and focus moves to it.
		 */
		public void afterTextChanged(Editable editable) {

			if (view.getId() == etCc.getId()) {
				if (getCc().length() == 4) {
					etCc.append("-");
				} else if (getCc().length() == 9) {
					etCc.append("-");
				} else if (getCc().length() == 14) {
					etCc.append("-");
				} else if (getCc().length() == 19) {
					etUserCode.setText(getUserCode());
					etCc.clearFocus();
					etUserCode.requestFocus();
				}
			} else if (view.getId() == etRegisterCode.getId()) {
				// Dashes after 5, 11, 17 and 23 characters give five groups of five, 29 characters
				// in all, which matches the length checks in onClick.
				if (getRc().length() == 5) {
					etRegisterCode.append("-");
				} else if (getRc().length() == 11) {
					etRegisterCode.append("-");
				} else if (getRc().length() == 17) {
					etRegisterCode.append("-");
				} else if (getRc().length() == 23) {
					etRegisterCode.append("-");
				}
			} else if (view.getId() == etOldUserCode.getId()) {
				if (getOldUc().length() == 5) {
					etOldUserCode.append("-");
				} else if (getOldUc().length() == 11) {
					etOldUserCode.append("-");
				} else if (getOldUc().length() == 17) {
					etOldUserCode.append("-");
				} else if (getOldUc().length() == 23) {
					etOldUserCode.append("-");
				}
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

	}
}
