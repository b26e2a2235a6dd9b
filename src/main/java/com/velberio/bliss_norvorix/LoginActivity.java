/*
 * Drives a mobile-number login screen that decides whether the device already holds a
 * registration, must verify a one-time password, or must go to a licensing screen. onCreate stores
 * the app signature and reads a device id. Pressing continue starts CheckLicenseTask, which looks
 * up the device under up to three product codes and otherwise requests an OTP for the typed
 * number. onPostExecute branches on the reply text: a tilde-separated pair goes through
 * registerYourApp to VerifyActivity, a reply containing "successfully" opens
 * OneTimePasswordVerification, and anything else is shown in a dialog.
 */
package com.velberio.bliss_norvorix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import register.AppSignatureHelper;
import register.AppStatus;
import register.Info_Text;
import register.SimpleCrypto;

public class LoginActivity extends Activity {

	private EditText et_mobile_no;
	private TextView txt_continue,text_skip;
	private String[] infotextdata = null;
	private String details,register_id,uniqueId;
	private SimpleCrypto encrypt;
	private Info_Text infotxt;
	private AppSignatureHelper signatureHelper;
	AppStatus pref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		// pref must exist before any CheckLicenseTask is built, because its constructor reads the
		// stored signature from it.
		pref = new AppStatus(this);
		try {
			signatureHelper = new AppSignatureHelper(this);
			ArrayList<String> appSignatures = signatureHelper.getAppSignatures();

			// Only the first signature is kept; a null or empty list leaves whatever value was
			// stored earlier.
			if(appSignatures != null && appSignatures.size() > 0)
				pref.setAppSignature(appSignatures.get(0));
		} catch (Exception e){
			e.printStackTrace();
		}
		encrypt = new SimpleCrypto();
		infotxt = new Info_Text();
		infotextdata = infotxt.getAgentInfoFromText();
		// uniqueId must be set before any task runs, since doInBackground puts it in every lookup
		// URL and compares it with the decrypted registration.
		getUniqueId();

		et_mobile_no = findViewById(R.id.et_mobile_no);

		txt_continue = findViewById(R.id.txt_continue);


		txt_continue.setOnClickListener(v -> {

			String mobile = et_mobile_no.getText().toString();
			// Only length is checked, so "98765" is rejected while any ten or more characters
			// pass, digits or not.
			if(mobile.length() < 10){

				Toast.makeText(getApplicationContext(),"Please enter 10 digit mobile number to continue!",Toast.LENGTH_SHORT).show();
			}
			else {
				new CheckLicenseTask(LoginActivity.this,mobile).execute();
			}
		});

		text_skip = findViewById(R.id.text_skip);

		text_skip.setOnClickListener(v -> {
			Intent to_main  = new Intent(LoginActivity.this,MainMenuActivity.class);
			startActivity(to_main);
			finish();
		});
	}


	private void getUniqueId()
	{

		TelephonyManager telephonyManager = (TelephonyManager)
				getSystemService(TELEPHONY_SERVICE);
		try{
			uniqueId = android.provider.Settings.Secure.getString(this.getContentResolver(),
					android.provider.Settings.Secure.ANDROID_ID);
		}
		catch (Exception ex){

			// Reached only when reading ANDROID_ID throws; a null return from it is kept as the
			// id.
			uniqueId = telephonyManager.getDeviceId().toString();
		}

	}


	/**
	 * Both arguments are encrypted. After decryption reg_id must split on "~" into at least four
	 * fields (index 1 end date, index 3 license key) and details into at least three (name, email,
	 * mobile); otherwise the index error is caught, no record is written, and the user still moves
	 * on to VerifyActivity.
	 */
	private void registerYourApp(String details, String reg_id) {

		try {
			String dec_reg = getDecrypt(reg_id);
			String dec_det = getDecrypt(details);

			String[] strInfo_dec_reg = dec_reg.split("~");
			String[] strInfo_dec_det = dec_det.split("~");

			// The license key and end date are encrypted again before being written, while name,
			// email and mobile go in as decrypted plain text.
			String message = "Success - Register Software \n" +
					"Register \n" +
					"registration_id \n" + reg_id +
					"\nregistration_mode \n" + "2" +
					"\nlicense_key \n" + getEncrypt(strInfo_dec_reg[3]) +
					"\nend_date \n" + getEncrypt(strInfo_dec_reg[1]) +
					"\nName: \n" + strInfo_dec_det[0] +
					"\nEmail: \n" + strInfo_dec_det[1] +
					"\nMobile: \n" + strInfo_dec_det[2] +
					"\nLicense Key: \n" + getEncrypt(strInfo_dec_reg[3]) +
					"\nValidity: \n" +
					"Last Run Date : \n" +
					getTodayDate() +
					"\n";

			String base64_encoded = getBase64(message);
			infotxt.generateRegInfoText(base64_encoded);
			Toast.makeText(getApplicationContext(),"Details Updated Successful.", Toast.LENGTH_LONG).show();
		} catch (Exception ex) {

			ex.getMessage();
		}

		// Runs whether or not the record was written, and closes this screen.
		Intent toverify = new Intent(LoginActivity.this,VerifyActivity.class);
		startActivity(toverify);
		finish();
	}
	private String getBase64(String str){

		String base64 = null;
		try {
			// With Base64.DEFAULT the output has a line break every 76 characters and a trailing
			// newline.
			base64 = Base64.encodeToString(str.getBytes("UTF-8"), Base64.DEFAULT);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return base64;
	}
	private String getTodayDate() {

		Calendar cal = Calendar.getInstance();
		// The literal T is surrounded by spaces in the output, with milliseconds after the
		// seconds.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd 'T' HH:mm:ss.SSS");
		String str = sdf.format(cal.getTime());

		return str;
	}

	private String getDecrypt(String encdata){
		// On failure the empty string is returned, so a caller splitting it on "~" gets one empty
		// field.
		String decrypt = "";
		try{
			String et_mobile_no = encdata;
			decrypt = encrypt.Decrypt(et_mobile_no);

		} catch (Exception ex){

			ex.getMessage();
		}
		return decrypt;
	}
	private String getEncrypt(String encdata){
		String encrypted = "";
		try{
			String et_mobile_no = encdata;
			encrypted = encrypt.Encrypt(et_mobile_no);

		} catch (Exception ex){

			ex.getMessage();
		}
		return encrypted;
	}

	private class CheckLicenseTask extends AsyncTask<String, String, String> {

		private ProgressDialog dialog;
		String url,sComboUrl, comboUrl,blTabUrl;
		String response;

		public CheckLicenseTask(Activity activity,String mobile_no){

			dialog = new ProgressDialog(activity,R.style.MyAlertDialogStyle);
			// The mobile number is appended without URL encoding, while the signature is encoded.
			url = "http://vendor.example/index.php?route=sale/mregister/otpsmsnew&upc=BTABP&mobile=" + mobile_no + "&sig="+ URLEncoder.encode(pref.getAppSignature());
		}

		/**
		 * before making http calls
		 * */
		@Override
		protected void onPreExecute() {

			dialog.setMessage("Checking License, please wait...");
			dialog.show();
		}

		@Override
		protected String doInBackground(String... args_parm) {

			WSMain main = new WSMain();
			// Each later product code is tried only when the previous reply lacked "~"; response
			// ends up holding the last reply fetched.
			sComboUrl = "http://www.vendor.example/mregister1?message=format!" + uniqueId + "!1!1!1!1!SCOMB!1!1";
			response = main.getRawResultViaGetCall(sComboUrl);
			if(response.contains("~"))
			{
				//it is shoppe combo app
			}
			else {
				comboUrl = "http://www.vendor.example/mregister1?message=format!" + uniqueId + "!1!1!1!1!COMBO!1!1";
				response = main.getRawResultViaGetCall(comboUrl);
				if(response.contains("~"))
				{
					//it is combo app
				}
				else {
					blTabUrl = "http://www.vendor.example/mregister1?message=format!" + uniqueId + "!1!1!1!1!BTABP!1!1";
					response = main.getRawResultViaGetCall(blTabUrl);
				}
			}

			if (response.contains("~")){

				String [] data = response.split("~");
				details = data[0];
				register_id = data[1];
				String dec_reg = getDecrypt(register_id);
				String[] data1 = dec_reg.split("~");
				// The first decrypted registration field must occur within this device's id; if it
				// does not, the stored registration is ignored and an OTP is requested with the
				// typed number instead.
				if(uniqueId.contains(data1[0])){
					return response;
				}
				else {
					return main.getRawResultViaGetCall(url);
				}
			}
			else {

				return main.getRawResultViaGetCall(url);
			}
		}

		/**
		 * after completing background task
		 * **/
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			Log.d("LoginActivity",result);
			// A "~" reply here is either the matching registration from the lookups or an OTP
			// endpoint reply that happens to contain "~".
			if(result.contains("~")){

				String [] data = result.split("~");
				details = data[0];
				register_id = data[1];
				registerYourApp(details,register_id);
				return;
			}
			else if(result.contains("successfully")){


				Intent tophone = new Intent(LoginActivity.this, OneTimePasswordVerification.class);
				startActivity(tophone);
				finish();
			}
			else {
				// Any other reply is shown verbatim; Ok opens Licensing and closes this screen,
				// while Cancel only closes the dialog and leaves the user here.
				AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this,R.style.MyAlertDialogStyle);
				builder.setTitle("BLISS TAB PLUS");
				builder.setIcon(R.drawable.ic_launcher);
				builder.setMessage(result)
						.setCancelable(false)
						.setNegativeButton("Cancel", (dialog, id) -> dialog.cancel())

						.setPositiveButton("Ok", (dialog, id) -> {
					dialog.cancel();
					Intent register = new Intent(LoginActivity.this,Licensing.class);
					startActivity(register);
					finish();
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		}

	}
}
