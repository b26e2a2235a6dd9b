/*
 * Collects a user's registration details on an Android screen, checks each field as focus leaves
 * it, and builds a user code from the device identifier once a 19-character coupon code has been
 * typed. The registration code is either typed in by hand or fetched in the background by WSTask,
 * and Register Now accepts it only if it matches what Verification generates from the user code
 * and day number. On success a License is saved, AppStatus is set to "Register", and both this
 * activity and Register_list.handleToClose are finished. Shared fields such as date, line and
 * postValue carry state between getUserCode, getRegister, WSTask and onClick.
 */
package com.velberio.bliss_norvorix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.Toast;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;

import register.AppStatus;
import register.Verification;

import util.License;

public class Registration extends Activity implements View.OnFocusChangeListener,View.OnClickListener {
	
	private Verification verifyApp;
	private EditText etName,etCity,etMobile,etRegMobile,etCc,etUserCode,etRegisterCode;
	private TableLayout regmanually, regcode, regnowbtn;
	private Button btnGetRegister,btnBack,btnRegisterManually,btnRegisterOnline,btnRegisterNow;
	/**
	 * Snapshot of the form taken by getRegister; date is rewritten on every getUserCode call and
	 * line holds the raw server reply, later replaced by the extracted code.
	 */
	private String name, city, mobile, rMobile, cCode, uCode, rCode, date,line, imei;
	private String[] userCode;
	private AppStatus getstatus;
	private ProgressDialog myPd_ring;
	private View focusedView;
	/**
	 * Static, so the latest dialog builder and its open flag are shared by every instance;
	 * isDlgView is set by showDialog and cleared only when Ok is pressed.
	 */
	private static AlertDialog.Builder builder;
	private static boolean isDlgView;
	private String dbPath;
	private String postValue,postValueSpace;
	
	/* On Application Create */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration);
		
		dbPath = "/data/data/" + getPackageName() + "/databases/";
		
		verifyApp = new Verification(getApplicationContext());
		getstatus = new AppStatus(getApplicationContext());
		
		// Views must be looked up before addListeners attaches handlers to them.
		initFields();
		addListeners();
	}

	/* Initialising of the components on screen */
	private void initFields(){
		btnGetRegister = (Button) findViewById(R.id.btn_getregister);
		btnRegisterNow = (Button) findViewById(R.id.btn_registernow);
		btnRegisterManually = (Button) findViewById(R.id.btn_manual);
		btnRegisterOnline = (Button) findViewById(R.id.btn_online);
		btnBack = (Button) findViewById(R.id.btn_back);
		
		etName = (EditText) findViewById(R.id.name_etxt);
		etCity = (EditText) findViewById(R.id.city_etxt);
		etMobile = (EditText) findViewById(R.id.mobile_etxt);
		etRegMobile = (EditText) findViewById(R.id.regMobile_etxt);
		etCc = (EditText) findViewById(R.id.cc_etxt);
		etUserCode = (EditText) findViewById(R.id.usercode_etxt);
		etRegisterCode = (EditText) findViewById(R.id.registercode_etxt);
		
		regmanually = (TableLayout) findViewById(R.id.manual_tbl);
		regcode = (TableLayout) findViewById(R.id.regCode);
		regnowbtn = (TableLayout) findViewById(R.id.regButton);

		// All three sections start hidden: Get Register shows the manual/online choice, manual
		// entry shows the code field and Register Now, and Back returns to the choice.
		regmanually.setVisibility(View.GONE);
		regcode.setVisibility(View.GONE);
		regnowbtn.setVisibility(View.GONE);
	}

	/* Adding listeners to components on this screen */
	private void addListeners(){
		
		etCc.addTextChangedListener(new MyTextWatcher(etCc));
		etUserCode.addTextChangedListener(new MyTextWatcher(etUserCode));
		etRegisterCode.addTextChangedListener(new MyTextWatcher(etRegisterCode));
		
		etName.setOnFocusChangeListener(this);
		etCity.setOnFocusChangeListener(this);
		etMobile.setOnFocusChangeListener(this);
		etRegMobile.setOnFocusChangeListener(this);
		etCc.setOnFocusChangeListener(this);
		etUserCode.setOnFocusChangeListener(this);
		etRegisterCode.setOnFocusChangeListener(this);
		
		btnGetRegister.setOnClickListener(this);
		btnRegisterNow.setOnClickListener(this);
		btnRegisterManually.setOnClickListener(this);
		btnRegisterOnline.setOnClickListener(this);
		btnBack.setOnClickListener(this);
	}
	
	/**
	 * Spaces become underscores so the name can sit inside the comma-separated request text
	 * without breaking it.
	 */
	public String getName() {
		return etName.getText().toString().replaceAll(" ", "_");
	}

	public String getCity() {
		return etCity.getText().toString().replaceAll(" ", "_");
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

	public String getRc() {
		return etRegisterCode.getText().toString();
	}
	
	// Enabling or disabling user input in the register code field
	private void enableDisableRegisterCode(boolean status) {
		etRegisterCode.setEnabled(status);
	}

	/* Perform action on focus out and focus in */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Each field is checked on blur only when the field before it is filled. For example,
		// leaving the city field with a one-letter name skips the city check.
		if(v.getId() == etName.getId()){
			if(!hasFocus){
				validateName();
			}else if(hasFocus){
				focusedView = etName;
			}
		}else if(v.getId() == etCity.getId()){
				if(!hasFocus && getName().length() > 1){
					validateCity();
				}else if(hasFocus){
					focusedView = etCity;
				}
			}else if(v.getId() == etMobile.getId()){
					if(!hasFocus && getCity().length() > 1){
						if(getMobile().length() < 10){
							showDialog("Please Enter Your Valid Mobile Number.", Registration.this);
							focusTo(etMobile);
						}
					}else if(hasFocus){
						focusedView = etMobile;
					}
				}else if(v.getId() == etRegMobile.getId()){
					if(!hasFocus && getMobile().length() == 10){
						if(getRegMobile().length() < 10){
							showDialog("Please Enter Your Valid Mobile Number.", Registration.this);
							focusTo(etRegMobile);
						}
					}else if(hasFocus){
						focusedView = etRegMobile;
					}
				}else if(v.getId() == etCc.getId()){
					if(!hasFocus && getRegMobile().length() == 10){
						// A full coupon code is four groups of four joined by dashes, 19
						// characters, as built up by MyTextWatcher.
						if(getCc().length() < 19){
							showDialog("Please Enter a Valid Coupon Code.", Registration.this);
							focusTo(etCc);
						}else{
							// The user code is derived and locked once the coupon is complete, so
							// it cannot be edited by hand.
							etUserCode.setText(getUserCode());
							etUserCode.setEnabled(false);
							etUserCode.isFocusable();
						}
					}else if(hasFocus){
						focusedView = etCc;
					}
				}
	}
	
	/* Checking for Name validation */
	private void validateName(){
		if(getName().length() < 1){
			showDialog("Please Enter Your Name.", Registration.this);
			// requestFocus is posted so it runs after the current focus change has finished.
			etName.post(new Runnable() {
				public void run() {
						etName.requestFocus();
				}
			});
		}
	}
	
	/* Checking for City validation */
	private void validateCity(){
		if(getCity().length() < 1){
			showDialog("Please Enter Your City.", Registration.this);
			etCity.post(new Runnable() {
				public void run() {
						etCity.requestFocus();
				}
			});
		}
	}
	
	//Save license and mark the app as registered
	private void saveLicense() {
		try {
			License license = new License();
			// The date stored is the same day number used to build the user code, via
			// getDateAsInteger.
			license.setDate(String.valueOf(getDateAsInteger()));
			license.setName(getName());
			license.setCity(getCity());
			license.setMobile(getMobile());
			license.setRegMobile(getRegMobile());
			
			license.setCouponCode(getCc());
			license.setUserCode(getUc());
			license.setRegistrationCode(getRc());
			
			
			license.save();
			// Marking the app as registered happens only after license.save() returns without
			// throwing; any exception skips both this and the success dialog.
			getstatus.setAppStatus("Register");
			
			AlertDialog.Builder alert = new AlertDialog.Builder(Registration.this);
			alert.setTitle(getResources().getString(R.string.app_name));
			alert.setIcon(R.drawable.ic_launcher);
			alert.setMessage("You Are Successfully Registered.").setCancelable(false)
					.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,final int id) {
							dialog.cancel();
							finish();
							// Closes both this screen and the activity held in
							// Register_list.handleToClose, so the user does not land back on the
							// registration flow.
							Register_list.handleToClose.finish();	
					}
			});
		AlertDialog alertDialog = alert.create();
		alertDialog.show();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/* Requesting register code from server */
	public void getRegister() {
		// Items are tagged (cd., cn., cm., ct.) and joined with commas, with the registration
		// mobile sent as a separate bymobile parameter.
		String postdata = getUserCode()+",cd."+getCc()+",s1.,cn."+getName()+",cm."+getMobile()+",ct."+getCity()+",sp.&bymobile="+getRegMobile();
		uCode = getUserCode();
		name = getName();
		cCode = getCc();
		mobile = getMobile();
		city = getCity();
		rMobile = getRegMobile();
		// Two versions of the same request are kept, one with the space percent-encoded and one
		// with a literal space; WSTask tries the encoded one first.
		postValue = "http://registration.example/mis/one97.aspx?via=software&message=MARG%20BLISS%20ReqType.L,lm.lic,uc."+postdata;
		postValueSpace = "http://registration.example/mis/one97.aspx?via=software&message=MARG BLISS ReqType.L,lm.lic,uc."+postdata;
		
		new WSTask().execute();
	}
	
	private String getUserCode() {
		try{
			TelephonyManager tel = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			// If the device identifier cannot be read, the fallback is mobile, name and city
			// joined together, so its length depends on what the user typed.
			imei = tel.getDeviceId().toString();
		} catch (Exception e) {
			try{
			e.printStackTrace();
			imei = getMobile()+getName()+getCity();
			}catch (Exception e1) {
				e1.printStackTrace();
				showDialog("Can Not Get User Code.", Registration.this);
				return null;
			}
		}
		
		try{
			date = String.valueOf(getDateAsInteger());
			// A 17-character identifier drops its first two characters. Any other length uses the
			// first 15 as three groups of five. Shorter than 15 makes substring throw, which is
			// caught below, shows a dialog and returns null.
			if(imei.length() == 17){
				userCode = new String[]{"TABP1", date, imei.substring(2, 7), imei.substring(7, 12),imei.substring(12, 17)};
				
			}else if(imei.length() == 15){
				userCode = new String[]{"TABP1", date, imei.substring(0, 5), imei.substring(5, 10),imei.substring(10, 15)};
				
			}else{
				userCode = new String[]{"TABP1", date, imei.substring(0, 5), imei.substring(5, 10),imei.substring(10, 15)};
				
			}
			// Result is "TABP1-day-xxxxx-xxxxx-xxxxx"; with a five-digit day number this is 29
			// characters.
			return userCode[0] + "-" + userCode[1] + "-" +
				userCode[2] + "-" + userCode[3] + "-" +			
				userCode[4];
					
		}catch (Exception e) {
			e.printStackTrace();
			showDialog("Can Not Get User Code.", Registration.this);
			return null;
		}		 
	}
	
	private int getDateAsInteger() {
		Calendar startTime = GregorianCalendar.getInstance();
	    // set(y, m, d) keeps the current time of day, so the difference is close to a whole number
	    // of days and division truncates to the day count.
	    startTime.set(1900, 0, 1);
	    Calendar endTime = GregorianCalendar.getInstance();
	    long diffInMSec = endTime.getTimeInMillis() - startTime.getTimeInMillis();
	    // Adds 2 to the elapsed days; for example 45,000 elapsed days gives 45002.
	    return ((int) (diffInMSec / (1000 * 60 * 60 * 24))) + 2;
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.registration, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_sms:
			// A complete user code is longer than 19 characters, so this only lets SMS through
			// once the coupon step has produced one.
			if (getUc().length()>19) {
				Sendsms();
			} else {
				showDialog("Please Fill All Details.", Registration.this);
			}
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	public void Sendsms() {
		try {
			// ACTION_VIEW with the SMS MIME type opens a messaging app with the details prefilled
			// in sms_body; if no app can handle it, the toast is shown.
			Intent sendSms = new Intent(Intent.ACTION_VIEW);
			sendSms.putExtra("sms_body", "<< User Details >>\n" + "Name :" + getName() + 
														"\nCity :" + getCity() + 
														"\nMobile :" + getMobile() + 
														"\nReg. Mobile :" + getRegMobile() + 
														"\nCoupon Code :" + getCc() +
														"\nUser Code :" + getUc() + "\n\n");
			sendSms.setType("vnd.android-dir/mms-sms");
			startActivity(sendSms);
		} catch (Exception e) {
			Toast.makeText(
					getApplicationContext(),
					"SMS faild, please try again later!",
					Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}
	
	class MyTextWatcher implements TextWatcher{
		private View view;
		
		public MyTextWatcher(View view) {
			this.view = view;
	    }
		
		@Override
		public void afterTextChanged(Editable s) {
			// Appending a dash fires this again at lengths 5, 10 and 15, which match nothing, so
			// it does not loop. Deleting back to length 4, 9 or 14 adds the dash again.
			if(view.getId() == etCc.getId()){
				if(getCc().length() == 4){
					etCc.append("-");
				}else if(getCc().length() == 9){
					etCc.append("-");
				}else if(getCc().length() == 14){
					etCc.append("-");
				}else if(getCc().length() == 19){
					etUserCode.setText(getUserCode());
					etCc.clearFocus();
					etUserCode.requestFocus();
				}
			}else if(view.getId() == etRegisterCode.getId()){
				// Dashes after each five characters give five groups of five, 29 characters, the
				// length onClick requires.
				if(getRc().length() == 5){
					etRegisterCode.append("-");
				}else if(getRc().length() == 11){
					etRegisterCode.append("-");
				}else if(getRc().length() == 17){
					etRegisterCode.append("-");
				}else if(getRc().length() == 23){
					etRegisterCode.append("-");
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
		}
	}
		
	/* Focussing to a Field after validation fails */
	public void focusTo(EditText editText) {
		final EditText fET = editText;
		fET.post(new Runnable() {
			public void run() {
					fET.requestFocus();
			}
		});
	}
	
	/* onBackPressed to show a dialog of Alert */
	@Override
	public void onBackPressed() {
		AlertDialog.Builder alert = new AlertDialog.Builder(Registration.this);
		alert.setTitle(getResources().getString(R.string.app_name));
		alert.setIcon(R.drawable.exit);
		alert.setMessage("Complete Full Form and Register Your App!").setCancelable(false)
				.setPositiveButton("Exit",new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog,final int id) {
						finish();
				}
		}).setNegativeButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog,final int id) {
					dialog.cancel();
			}
		});
		AlertDialog alertDialog = alert.create();
		alertDialog.show();
	}
	
	/**
	 * Static so it can be called with any Activity; each call builds a new non-cancelable dialog
	 * that closes only through Ok.
	 */
	public static void showDialog(String string, Activity activity) {
		
		isDlgView = true;
		builder = new AlertDialog.Builder(activity);
		builder.setMessage(string)
				.setCancelable(false)
				.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								isDlgView = false;
								dialog.cancel();
							}
				});

		AlertDialog alert = builder.create();
		alert.setIcon(R.drawable.ic_launcher);
		alert.setTitle(activity.getResources().getString(R.string.app_name));
		alert.show();
	}
	
	/* On Click Listeners */
	public void onClick(View view) {
		// If the coupon is incomplete, this branch fails and the click falls through to the final
		// else, which asks the user to fill all details.
		if(view.getId() == btnGetRegister.getId() && getCc().length() == 19){
			btnGetRegister.setVisibility(View.GONE);
			regmanually.setVisibility(View.VISIBLE);
		}else if(view.getId() == btnRegisterManually.getId()){
			regcode.setVisibility(View.VISIBLE);
			regnowbtn.setVisibility(View.VISIBLE);
			etRegisterCode.requestFocus();
			regmanually.setVisibility(View.GONE);
		}else if(view.getId() == btnRegisterOnline.getId()){
			// Online registration goes ahead only if the external storage directory is present.
			File file = Environment.getExternalStorageDirectory();
			if (file != null && file.exists()) {
				getRegister();
			} else {
				showDialog("Please Please Insert Memory Card.", Registration.this);
			}
		}else if (view.getId() == btnBack.getId()) {
			regcode.setVisibility(View.GONE);
			regnowbtn.setVisibility(View.GONE);
			regmanually.setVisibility(View.VISIBLE);
		}else if(view.getId() == btnRegisterNow.getId()){
			// getUserCode runs before date is read as the second argument, so the freshly computed
			// day number is passed. The comparison ignores case.
			if(getRc().length() == 29 && verifyApp.fGenerateRegCode(getUserCode(),date).equalsIgnoreCase(getRc())){
				rCode = getRc();
				saveLicense();
			}else{
				showDialog("Please Enter Valid Registration Code.", Registration.this);
			}
		}else{
			showDialog("Please Fill All Details.", Registration.this);
		}
	}
	
	private class WSTask extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog can be cancelled by the user, but cancelling it does not stop
			// the task.
			myPd_ring = ProgressDialog.show(Registration.this, "Please wait","Registeration is under process...", true);
			myPd_ring.setCancelable(true);
			myPd_ring.setInverseBackgroundForced(true);
			
			//disabling sensor-based screen rotation
		    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			line = null;
			
			try {
				WSMain main = new WSMain();
				
				// WSMain receives both a JSON-style wrapper holding the URL and the URL itself.
				String postData = "{\"URLPOST\":\""+postValue+"\"}";
				line = main.GetUrlResponse(postData, postValue);
				
				// retry with the unencoded url
				if(line == null){
					postData = "{\"URLPOST\":\""+postValueSpace+"\"}";
					line = main.GetUrlResponse(postData, postValueSpace);
				}
				
			} catch (Exception e) {
				// Any exception leaves line null, or holding the first reply, so onPostExecute
				// reports a failure.
				Log.e("Exception", e.getMessage());
			}

			return null;
		}
		
		@Override
		protected void onPostExecute(final Void unused) {
			super.onPostExecute(unused);
			myPd_ring.dismiss();
			
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);		
			
			if (line == null) {
					showDialog("Cannot Get Registration Number!", Registration.this);
			} else {
				// Only replies containing this marker are treated as success; any other text is
				// shown to the user as it is.
				if(line.contains("License Reg Code")){
					final String msg = line;
					// The code starts 9 characters after the start of "Code is-", one past the
					// dash, and ends before "against User"; trim removes the surrounding spaces.
					line = line.substring(line.indexOf("Code is-") + 9, line.indexOf("against User")).trim();
					etRegisterCode.setText(line);
					
					btnGetRegister.setVisibility(View.GONE);
					btnBack.setVisibility(View.GONE);
					
					regcode.setVisibility(View.VISIBLE);
					regnowbtn.setVisibility(View.VISIBLE);
					
					// The fetched code is locked so it must be submitted as received.
					enableDisableRegisterCode(false);
					
					etRegisterCode.requestFocus();
					
					showDialog(msg, Registration.this);	
				}else{
					showDialog(line, Registration.this);	
				}
					
			}
		}
	}
	
}
