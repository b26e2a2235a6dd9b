/*
 * Sets the app status from a stored license and the device ID. The constructor reads the device ID
 * and uses "blank" when it cannot be read. validate reads the license: without one it sets status
 * "Demo"; with one it hands Verification either a user code built from the license date and device
 * ID, or the code saved in the license when there is no ID. The status is then read back into
 * Appstatus. An online path sends the user code and device ID through WSMain in an AsyncTask, and
 * a reply containing "False" deletes the license and sets "Demo".
 */
package com.velberio.bliss_norvorix;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.util.Log;

import register.AppStatus;
import register.Verification;

import util.License;
import util.LicenseReader;

public class LicenseValidator {

	private Context appContext;
	private String imei = "";
	private String[] infotextdata = null;
	private AppStatus getstatus;
	private  Verification verifyApp ;
	License license;
	String date = null, rcode = null, usercode_file = null ,ucode=null ;
	
	private Activity activity;
	private String line;
	private String postValue,postValueSpace;
	private String[] userCode;
	String Appstatus;
	
	public LicenseValidator(Context context , Activity act) {
		
		appContext =context;
		activity = act;
		verifyApp = new Verification(context);
		getstatus = new AppStatus(context);
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			// A missing telephony service, a missing permission or a null ID all throw here and
			// fall back to "blank".
			imei = tm.getDeviceId().toString();

		} catch (Exception e) {
			e.printStackTrace();
			imei = "blank";
		}
		
		
	}

	public void validate() {
		LicenseReader r = new LicenseReader();
		license = r.readLicense();
		if(license!=null){
			date = license.getDate();
			// Without a device ID a code cannot be rebuilt, so the user code stored in the license
			// is verified instead.
			if(imei.equalsIgnoreCase("blank")){
				ucode = license.getUserCode();
				verifyApp.verifyAppStatus(ucode,license);
			}else{
				verifyApp.verifyAppStatus(getUserCode(),license);
			}
		}else{
			
			getstatus.setAppStatus("Demo");
		}
		
		Appstatus = getstatus.getAppStatus();
	}	


	
	
	private void isUserCodeValid(boolean iscon,String ucode){
		if(iscon){
			try {
				// postValue is set only for a 29-character code; otherwise the task posts whatever
				// postValue already holds, which is null before the first set.
				if(ucode.length()==29){
					postValue = "http://www.license-server.example/mis/IsValidUserCode.aspx?UserCode="+ucode+","+imei;
				}
				
				WSTask task = new WSTask();
				task.execute();
			
			} catch (Exception e) {
				e.printStackTrace();
			}
	
		}
	}
	
	/**
	 * For a 15-character ID "123456789012345" this gives "TABP1-<date>-12345-67890-12345"; a
	 * 17-character ID drops its first two characters. Other lengths leave userCode unchanged, and
	 * while it is still null the join throws, a dialog appears and null is returned.
	 */
	private String getUserCode() {

		String ucode = null;
		try {
			if (imei.length() == 17) {
				userCode = new String[5];
				userCode[0] = "TABP1";
				userCode[1] = date;
				userCode[2] = imei.substring(2, 7);
				userCode[3] = imei.substring(7, 12);
				userCode[4] = imei.substring(12, 17);

			} else if (imei.length() == 15) {
				userCode = new String[5];
				userCode[0] = "TABP1";
				userCode[1] = date;
				userCode[2] = imei.substring(0, 5);
				userCode[3] = imei.substring(5, 10);
				userCode[4] = imei.substring(10, 15);
			}

			ucode = userCode[0] + "-" + userCode[1] + "-" + userCode[2]
					+ "-" + userCode[3] + "-" + userCode[4];

		} catch (Exception e) {
			SplashActivity.showDialog("Can Not Get User Code.",activity);
			ucode = null;
		}
		return ucode;
	}
	
	/**
	 * Checks Wi-Fi, then mobile, then the active network; a network that is still connecting
	 * already counts as connected.
	 */
	public  boolean isConnected(Context context) {
		 ConnectivityManager cm =
		        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		    NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		    if (wifiNetwork != null && wifiNetwork.isConnectedOrConnecting()) {
		        return true;
		    }

		    NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		    if (mobileNetwork != null && mobileNetwork.isConnectedOrConnecting()) {
		        return true;
		    }

		    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		    if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
		        return true;
		    }

		    return false;		
	}
	
	/**
	 * line is cleared on the UI thread, filled in the background, and read in onPostExecute on the
	 * UI thread once the request has finished.
	 */
	private class WSTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			line = null;
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				WSMain m = new WSMain();
				
				String request = "{\"URLPOST\":\"" + postValue + "\"}";
				
				line = m.GetUrlResponse(request,postValue);

			} catch (Exception e) {
				Log.e("Exception", e.getMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			//=========Receive Data=========//
			if(line!=null){
				// Only a reply containing "False" changes state; a null reply, as after an
				// exception, leaves the license and status as they were.
				if(line.contains("False")){
					License l = new License();
					l.deleteLicense();
					getstatus.setAppStatus("Demo");
				}
			}
		}

	}
}
