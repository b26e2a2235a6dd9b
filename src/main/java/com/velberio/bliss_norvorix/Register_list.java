/*
 * Shows a three-item menu grid: one entry opens Registration, one opens Mobile_Transfer, and
 * "Transfer(Mobile Format)" moves an existing registration to this device. For a transfer, a user
 * code is built from the device id, or from stored product data when that fails, and a server is
 * queried with it. A reply containing "TABP1" is split on tabs into seven fields, saved through
 * License, and the app status is set to "Register". Fields such as line and the parsed strings are
 * shared between the background task and the helper methods that run after it.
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
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;

import register.AppStatus;

import util.License;

public class Register_list extends Activity{
	private GridviewAdapter mAdapter;
	private GridView gridView;
	private ArrayList<String> listMenu;
	private ArrayList<Integer>listIcon;
	private static AlertDialog.Builder builder;
	private static boolean isDlgView;
	private String line;
	private String date;
	private String postValue;
	private String postValueSpace;
	private String name;
	private String city;
	private String mobile;;
	private String rMobile;
	private String cCode;
	private String uCode;
	private String rCode;
	private String register_str;
	private String imei;
	private String[]returnInfo;
	private String[] userCode = null;
	private ProgressDialog myPd_ring;
	private String[] infotextdata = null;
	public static Activity handleToClose;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// Must run before the adapter is built from the lists; index i in listMenu pairs with icon
		// i in listIcon.
		prepareList();
		// A static reference to this instance, reachable without a Context.
		handleToClose = this;
		mAdapter = new GridviewAdapter(this, listMenu, listIcon);
		gridView = (GridView)findViewById(R.id.gridView1);
		gridView.setAdapter(mAdapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id){
				String selecteditem = mAdapter.getItem(position);
				// Items are matched by label, so a label changed in prepareList must also change
				// here.
				if(selecteditem.equals("New User")) {
					Intent newpage1 = new Intent(getBaseContext(),Registration.class);
					startActivity(newpage1);

				} else if(selecteditem.equals("Transfer(Mobile Format)"))
				{
					getRegister();
					
				}else if(selecteditem.equals("Mobile Transfer"))
				{
					Intent newpage1 = new Intent(getBaseContext(),Mobile_Transfer.class);
					startActivity(newpage1);
					
				}
		
			}

		});
	}
	
	public void prepareList()
	{
		listMenu = new ArrayList<String>();
		listMenu.add("New User");
		listMenu.add("Transfer(Mobile Format)");
		listMenu.add("Mobile Transfer");

		listIcon = new ArrayList<Integer>();			
		listIcon.add(R.drawable.c90);
		listIcon.add(R.drawable.trial);
		listIcon.add(R.drawable.phoneicon);

	}
	
	public void getRegister(){

		String code = getUserCode();

		// A null code means none could be built, so the profile screen opens and this screen
		// closes.
		if(code == null){
			Intent newpage1 = new Intent(this,AgentProfileActivity.class);
			startActivity(newpage1);
			finish();
		}else {
			// Two forms of the same request: one with %20 and one with a literal space; the second
			// is tried only when the first returns null.
			postValue = "http://www.partner.example/mis/one97.aspx?via=software&message=MARG%20RT.Detail,uc="
					+ code;
			postValueSpace = "http://www.partner.example/mis/one97.aspx?via=software&message=MARG RT.Detail,uc="
					+ code;
			new WSTask().execute(); 
		}

	}
	// Builds the "TABP1-00000-xxxxx-xxxxx-xxxxx" user code from the device id
	private String getUserCode() {
		String codeArry=null;

		try{
			TelephonyManager telephonyManager; 
			telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
			// Any exception here, including one from a null id, switches to the fallback built
			// from stored data.
			imei = telephonyManager.getDeviceId().toString();
		}catch(Exception ex){
			imei = getuserimei();
		}

		try {
			// A 17-character id drops its first two characters; a 15-character id
			// "123456789012345" gives TABP1-00000-12345-67890-12345.
			if(imei.length() == 17){
				userCode =new String[5];
				userCode[0]="TABP1";
				userCode[1]="00000";
				userCode[2]=imei.substring(2,7);
				userCode[3]=imei.substring(7,12);
				userCode[4]=imei.substring(12,17);
			}else if(imei.length() == 15){
				userCode =new String[5];
				userCode[0]="TABP1";
				userCode[1]="00000";
				userCode[2]=imei.substring(0,5);
				userCode[3]=imei.substring(5,10);
				userCode[4]=imei.substring(10,15);

			}else {
				userCode =new String[5];
				userCode[0]="TABP1";
				userCode[1]="00000";
				userCode[2]=imei.substring(0,5);
				userCode[3]=imei.substring(5,10);
				userCode[4]=imei.substring(10,15);
			}

			codeArry = userCode[0] + "-" + userCode[1] + "-" + userCode[2] + "-" + userCode[3] + "-" + userCode[4];
		} catch (Exception e) {
		}
		return codeArry;
	}

	/**
	 * Builds company plus the upper-cased product with spaces turned into underscores plus
	 * "BLISS"; for company "X" and product "Ab Cd" that is "XAB_CDBLISS". Null or short
	 * infotextdata returns null.
	 */
	private String getuserimei() {
		String imei=null;


		try{
			String company,product;
			company = infotextdata[1];
			product = infotextdata[0];
			if (product.contains(" ")) {
				product = product.replace(" ", "_");
				product = product.toUpperCase();
				product += "BLISS";
			} else {
				product = product.toUpperCase();
				product += "BLISS";
			}

			imei=company+product;

		}catch(Exception e){
		}
		return imei;
	}

	private class WSTask extends AsyncTask<Void, Void, Void>{


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The user can cancel the dialog; onPostExecute still dismisses it.
			myPd_ring=ProgressDialog.show(Register_list.this, "Please wait","Registeration is under process...",true);
			myPd_ring.setCancelable(true);
			myPd_ring.setInverseBackgroundForced(true);
			Register_list.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Reset so that a reply from an earlier run is never reused.
			line = null;
			try {
				WSMain obj = new WSMain();
				String postBody = "{\"URLPOST\":\"" + postValue + "\"}";
				line = obj.GetUrlResponse(postBody,postValue);
				if(line == null){
					String postBodySpace = "{\"URLPOST\":\"" + postValueSpace + "\"}";
					line = obj.GetUrlResponse(postBodySpace,postValueSpace);
				}
			} catch (Exception e) {
				Log.e("Exception", e.getMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			myPd_ring.dismiss();
			Register_list.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
			// Null means not registered, text with "TABP1" means success, and any other reply is
			// shown to the user as is.
			if(line==null){
				showDialog("You are not a Registered User.Please Register Your Application.",Register_list.this);
			}
			else if(line.contains("TABP1")){
				returnInfo = line.split("\t");
				register_str = line;
				splitServerInfo();
				SaveAllInfo();
			}else {
				showDialog(line,Register_list.this);
			}
		}

	}

	private void splitServerInfo(){

		// Expects at least seven tab-separated fields, in the order name, city, mobile, registered
		// mobile, coupon, user code and registration code.
		returnInfo = line.split("\t");
		name = returnInfo[0];
		city = returnInfo[1];
		mobile = returnInfo [2];
		rMobile = returnInfo[3];
		cCode = returnInfo[4];
		uCode = returnInfo[5];
		rCode = returnInfo[6];

	}

	/**
	 * If the save or the status update throws, the stack trace is printed and no dialog appears.
	 */
	private void SaveAllInfo() {
		try{
			License l = new License();
			l.setDate(getDate());
			l.setName(name);
			l.setCity(city);
			l.setMobile(mobile);
			l.setRegMobile(rMobile);
			l.setCouponCode(cCode);
			l.setUserCode(uCode);
			l.setRegistrationCode(rCode);
			l.save();
			AppStatus  mstatus=new AppStatus(getApplicationContext());
			String astatus="Register";
			mstatus.setAppStatus(astatus);

		
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.app_name));
			builder.setIcon(R.drawable.ic_launcher);
			builder.setMessage("You Are Successfully Transfer Your App.Please Restart Your Application!")
			.setCancelable(false)
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					// Closes this screen once the user acknowledges the transfer.
					finish();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}catch(Exception e) {
			e.printStackTrace();
		}

	}

	private String getDate() {

		// Takes the five characters after the first "TABP1-"; "TABP1-12345-ABCDE" gives "12345".
		date = line.substring(line.indexOf("TABP1-")+6, line.indexOf("TABP1-")+11).trim();

		return date;
	}
	
/**
 * Uses the static builder and flag, so they are shared by every caller; isDlgView stays true until
 * OK is pressed, and the dialog cannot be dismissed any other way.
 */
public static void showDialog(String msg, Activity mActivity) {
		
		isDlgView = true;
		builder = new AlertDialog.Builder(mActivity);
		builder.setMessage(msg)
		.setCancelable(false)			
		.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				isDlgView = false;
				dialog.cancel();

			}
		});
		AlertDialog alert = builder.create();
		alert.setIcon(R.drawable.ic_launcher);
		alert.setTitle(mActivity.getResources().getString(R.string.app_name));
		alert.show();
					
	}

}
