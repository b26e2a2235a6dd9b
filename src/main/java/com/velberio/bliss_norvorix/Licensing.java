/*
 * Shows a licensing menu grid and sends each tapped entry to a purchase, registration, info or
 * referral screen. The menu depends on the stored registration status and the optional "Type"
 * extra. On creation a background task fetches prices, splits the reply on "|" and "~", and fills
 * the sale and list price views. The re-register entry runs a second task that queries the
 * registration server with this device's id and checks the decrypted id against it. On a match it
 * writes a Base64 registration record through Info_Text and closes this screen and the main menu.
 */
package com.velberio.bliss_norvorix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import register.AppStatus;
import register.Info_Text;
import register.SimpleCrypto;

import util.CustomAlert;

public class Licensing extends Activity {

	private GridView gridView;
	private GridviewAdapter mAdapter;
	private ArrayList<String> listMenu;
	private ArrayList<Integer> listIcon;
	private AppStatus status;
	/**
	 * Read once in onCreate and compared case-insensitively with "Register" to choose the menu
	 * entries, the price pair and whether referral is allowed.
	 */
	private String appStatus;
	private RelativeLayout getoption;
	private ImageView img;
	private SimpleCrypto encrypt;
	private ProgressBar progress;
	/**
	 * Written by getDataFromMis on the background thread and read only in WSTask.onPostExecute,
	 * after the background work has finished.
	 */
	private String response = null;
	private String mode, license_key, end_date, register_id, details,
			unique_value;
	private Info_Text infotxt;
	private String uniqueId;
	private TextView salePrice_txt, mrpPriceTxt, licenseTxt,renewaltxt;
	private LinearLayout PriceShow_ll;
	/**
	 * Stored registration fields; element 9 is decrypted and shown as the renewal date.
	 */
	private String[] infotextregdata = null;
	/**
	 * When non-null, the renewal and license-info entries show an alert instead of opening a
	 * screen. A registered app with this value also fetches the COMBO price.
	 */
	private ArrayList<String> comboData = null;
	private String response_price;
	/**
	 * Holds the "Type" extra; prepareList and the price display both branch on it.
	 */
	private String callType=null;

	/**
	 * Static handle to the latest created instance, assigned in onCreate.
	 */
	public static Activity license;

	@Override
	protected void onCreate(Bundle data) {
		super.onCreate(data);
		setContentView(R.layout.main);
		status = new AppStatus(this);
		appStatus = status.getAppStatus();
		
		try{
			// Read before prepareList because the menu it builds depends on callType.
			callType = getIntent().getStringExtra("Type");
		}catch(Exception e){
			e.printStackTrace();
		}
		prepareList();
		license = this;
		getoption = (RelativeLayout) findViewById(R.id.relative);
		getoption.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				get_options();
				return false;
			}
		});

		checkAdVisibility();
		// The labels and icons are parallel lists filled by prepareList, and the adapter pairs
		// them by index.
		mAdapter = new GridviewAdapter(this, listMenu, listIcon);
		gridView = (GridView) findViewById(R.id.gridView1);
		gridView.setAdapter(mAdapter);

		progress = (ProgressBar) findViewById(R.id.progressBar1);
		encrypt = new SimpleCrypto();
		infotxt = new Info_Text();
		infotextregdata = infotxt.getRegInfoFromText();
		comboData = infotxt.getSComboInfoFromText();
		
		// Falls back to the second combo source when the first gives nothing, either null or an
		// empty list.
		if(comboData == null || comboData.size() < 1){
			comboData = infotxt.getComboInfoFromText();
		}
		
		salePrice_txt = (TextView) findViewById(R.id.sale_price_txt);
		mrpPriceTxt = (TextView) findViewById(R.id.mrp_price_txt);
		
		PriceShow_ll = (LinearLayout) findViewById(R.id.top_bar);
		
		licenseTxt = (TextView) findViewById(R.id.licenseTxt);
		
		renewaltxt = (TextView) findViewById(R.id.renewaltxt);
		PriceShow_ll.setVisibility(View.VISIBLE);
		// Started only after the price views are looked up, because onPostExecute writes to them.
		new getLicensePriceTask().execute();
		
		if(appStatus.equalsIgnoreCase("Register") && infotextregdata!=null){
			renewaltxt.setVisibility(View.VISIBLE);
			// getDecrypt returns "" on failure, so a record that does not decrypt shows the prefix
			// with no date.
			renewaltxt.setText("Your renewal date is "+getDecrypt(infotextregdata[9]));
		}
		
		img = (ImageView) findViewById(R.id.banner_images);
		img.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				try {
					Uri webAddress = Uri.parse("http://www.vendor-site.example");
					Intent gotoNextPage = new Intent(Intent.ACTION_VIEW,
							webAddress);
					startActivity(gotoNextPage);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Labels are matched by substring in this order. For example, "Register (Online)"
				// takes the first branch and "Get License Key" reaches the "Get" branch, and none
				// of the earlier tests match the "Mobile \n Re-register" label.
				String value = mAdapter.getItem(position);
				
				if (value.contains("Online")) {
					Intent intent = new Intent(getBaseContext(),
							OneTimePasswordVerification.class);
					startActivity(intent);
				} else if (value.contains("SMS")) {
					Intent intent = new Intent(getBaseContext(),
							License_migrate.class);
					startActivity(intent);
				} else if (value.contains("Buy")) {
					Intent intent = new Intent(getBaseContext(),ActivityBuyOption.class);
					intent.putExtra("key", "Buy");
					startActivity(intent);
				}
				else if (value.contains("Renewal")) {
					// With combo data present, renewal is refused here. Otherwise the purchase
					// screen opens with key "Renew".
					if(comboData!=null){
						CustomAlert.getAlert("Please renew your app through BLISS Combo.", Licensing.this);
					}
					else{
						Intent intent = new Intent(getBaseContext(),ActivityBuyOption.class);
						intent.putExtra("key", "Renew");
						startActivity(intent);
					}
					
				} else if (value.contains("Get")) {
					Intent intent = new Intent(getBaseContext(),
							ActivityBuyOption.class);
					startActivity(intent);
				} else if (value.contains("Mobile \n Re-register")) {
					getRegistrationDetails();
				}else if (value.equals("License Info")) {
					
					if(comboData!=null){
						CustomAlert.getAlert("License details available in BLISS Combo.", Licensing.this);
					} else { 
					Intent intent = new Intent(getBaseContext(),
							License_info.class);
					startActivity(intent);
					}
				}else if (value.contains("Referral")) {
					
					// Referral needs a registered status; other users get an alert pointing them
					// to Buy Now.
					if(appStatus.equalsIgnoreCase("Register")){
						Intent intent = new Intent(getBaseContext(),
								ReferralActivity.class);
						startActivity(intent);
					}
					else{
					String alertText = "Please register your app to use referral scheme. Click on Buy Now.";
					CustomAlert.getAlert(alertText,
					 Licensing.this);
					}
				}
			}
		});

	}
	
	private class getLicensePriceTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			  // Stops sensor-driven rotation while the task runs, so the activity holding the
			  // progress bar and price views stays the same.
			  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
			progress.setVisibility(View.VISIBLE);
		}
		@Override
		protected Void doInBackground(Void... params) { 
			try{
				String url = "http://payment.vendor-site.example/index.php?route=sale/api&r=np&upc=BTABP";
				
				// The product code in the query is COMBO for a registered app with combo data, and
				// BTABP in every other case.
				if(appStatus.equalsIgnoreCase("Register")&&comboData!=null){
					url = "http://payment.vendor-site.example/index.php?route=sale/api&r=np&upc=COMBO";
				}
				
			  WSMain ws = new WSMain();
			  String request = "{\"URLPOST\":\""+url+"\"}";
			  // Any exception is swallowed, so response_price stays null and onPostExecute shows
			  // the connect-internet alert.
			  response_price = ws.GetUrlResponse(request, url);
			}catch(Exception e){
				e.getMessage();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progress.setVisibility(View.GONE);
			if(response_price!=null){
				// The reply is expected as two "list~sale" pairs split by "|": the product pair
				// first, then the renewal pair. For example, "1000.0~799.5|600~450" shows a sale
				// price of 799 and a list price of (1000), each truncated by the int cast. A reply
				// with no "~" leaves the views unchanged.
				if(response_price.contains("~")){
					String[] prices = response_price.split("\\|");
					String[] prodPrice = prices[0].split("~");
					String[] renewPrice = prices[1].split("~");
					// Registered apps, and unregistered ones opened with Type "Renewal", see the
					// renewal pair under a changed label. All others see the product pair.
					if(appStatus.equalsIgnoreCase("Register")){			
						licenseTxt.setText("Renewal Price (discounted)");
					    salePrice_txt.setText(getResources().getString( R.string.rupee )+" "+ String.valueOf((int)Double.parseDouble(renewPrice[1]))+" ");
					    mrpPriceTxt.setText("("+getResources().getString( R.string.rupee)+" "+String.valueOf((int)Double.parseDouble(renewPrice[0]))+")");
					}
					else if(callType!=null){
						if (callType.equalsIgnoreCase("Renewal")){
							licenseTxt.setText("Renewal Price (discounted)");
							salePrice_txt.setText(getResources().getString( R.string.rupee)+" "+ String.valueOf((int)Double.parseDouble(renewPrice[1]))+" ");
							mrpPriceTxt.setText("("+getResources().getString( R.string.rupee)+" "+String.valueOf((int)Double.parseDouble(renewPrice[0]))+")"); 			
						}
						else{
							salePrice_txt.setText(getResources().getString( R.string.rupee )+" "+ String.valueOf((int)Double.parseDouble(prodPrice[1]))+" ");
						    mrpPriceTxt.setText("("+getResources().getString( R.string.rupee)+" "+String.valueOf((int)Double.parseDouble(prodPrice[0]))+")");					    	 
						}
					}
					else{
						salePrice_txt.setText(getResources().getString( R.string.rupee )+" "+ String.valueOf((int)Double.parseDouble(prodPrice[1]))+" ");
					    mrpPriceTxt.setText("("+getResources().getString( R.string.rupee)+" "+String.valueOf((int)Double.parseDouble(prodPrice[0]))+")");	
					}
					
				}
			}
			
			else{
				CustomAlert.getAlert("Please connect your internet and try again.", Licensing.this);
			}
		}
		
	}

	private void getRegistrationDetails() {
		// When no network is reported, nothing happens and the user gets no message.
		boolean connectivity=isConnected(getApplicationContext());

		if(connectivity==true){
		progress.setVisibility(View.VISIBLE);
		WSTask ws = new WSTask();
		ws.execute();
		}
	}

	private class WSTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		}

		@Override
		protected Void doInBackground(Void... params) {
			getDataFromMis();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progress.setVisibility(View.GONE);

			if (response != null) {

				// Markers are checked in order. 2x222 deletes the stored registration text, 2x111
				// reports no record, and a reply with "~" is treated as details~registration id.
				// Any other non-null reply is reported as a successful update.
				if (response.contains("2x222")) {
					infotxt.deleteRegInfoText();
					CustomAlert.getAlert("Please Re-Register Your Application!",
							Licensing.this);
				} else if (response.contains("2x111")) {
					CustomAlert.getAlert("No Record Found!", Licensing.this);
				} else if (response.contains("~")) {
					String[] partialDetails = response.split("~");

					details = partialDetails[0];
					register_id = partialDetails[1];
					// The first "~" field of the decrypted registration id must appear within this
					// device's id, which getDataFromMis set before the request.
					String[] unique = getDecrypt(register_id).split("~");
					unique_value = unique[0];
					if(uniqueId.contains(unique_value)){
						// Only a matching id writes the record; registerYourApp then finishes this
						// screen and the main menu.
						registerYourApp(details,register_id);
					}
					else{
						CustomAlert.getAlert("Please Register Your Application.",
								Licensing.this);
					}

				}
				else{
					CustomAlert.getAlert("Details Updated Successfully!",
							Licensing.this);
				}
			} else {
				CustomAlert.getAlert("Please try again!", Licensing.this);
			}
		}

	}

	/**
	 * Prefers Settings.Secure ANDROID_ID and uses the telephony device id only if that lookup
	 * throws.
	 */
	private void getUniqueId() {

		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		try {
			uniqueId = Settings.Secure.getString(getContentResolver(),
					Settings.Secure.ANDROID_ID);

		} catch (Exception e) {
			uniqueId = tm.getDeviceId().toString();
		}
	}

	/**
	 * Runs on the WSTask background thread. The device id is the second "!"-separated field of the
	 * message, and a request is repeated with the next code only while the last reply lacks "~".
	 */
	private void getDataFromMis() {
		try {
			getUniqueId();
			WSMain ws = new WSMain();
			// Try the SCOMB, COMBO and BTABP product codes in turn until one returns a record
			String url = "http://www.register-host.example/mregister1?message=format!"
					+ uniqueId + "!1!1!1!1!SCOMB!1!1";
			response = ws.getRawResultViaGetCall(url);

			if (!response.contains("~")) {
				url = "http://www.register-host.example/mregister1?message=format!"
						+ uniqueId + "!1!1!1!1!COMBO!1!1";
				response = ws.getRawResultViaGetCall(url);

				if (!response.contains("~")) {
					url = "http://www.register-host.example/mregister1?message=format!"
							+ uniqueId + "!1!1!1!1!BTABP!1!1";
					response = ws.getRawResultViaGetCall(url);
				}
			}

		} catch (Exception e) {
			e.getMessage();
		}
	}

	/**
	 * In the decrypted registration id, field 3 is the license key and field 1 is the end date,
	 * and both are re-encrypted. The decrypted details give name, email and mobile in fields 0 to
	 * 2. The labelled lines are Base64-encoded and handed to Info_Text.
	 */
	private void registerYourApp(String details, String register_id) {

		try {
			String register_decrypt = getDecrypt(register_id);
			String details_decrypt = getDecrypt(details);
			
			String[] d_id = register_decrypt.split("~");
			String[] det = details_decrypt.split("~");
			// registration_mode is fixed at "2", and the license key is written twice: under
			// license_key and under License Key.
			String final_message = getBase64("Success - Register Software \nRegister \nregistration_id \n"
					+ register_id
					+ "\nregistration_mode \n"
					+ "2"
					+ " \nlicense_key \n"
					+ getEncrypt(d_id[3])
					+ "\nend_date \n"
					+ getEncrypt(d_id[1])
					+ "\nName: \n"
					+ det[0]
					+ "\nEmail: \n"
					+ det[1]
					+ "\nMobile: \n"
					+ det[2]
					+ "\nLicense Key: \n"
					+ getEncrypt(d_id[3])
					+ "\nValidity: \nLast Run Date : \n" 
					+ getTodayDate()+"\n");
			infotxt.generateRegInfoText(final_message);
			Toast.makeText(getApplicationContext(),
					"Details Updated Successful.", Toast.LENGTH_LONG).show();
		} catch (Exception e) {	
			e.getMessage();
		}
		// Outside the try, so this screen and the main menu close even when building or writing
		// the record fails.
		finish();
		MainMenuActivity.mainMenu.finish();
	}
	
	private String getBase64(String parameter) {
		String encText = null;
		try {
			// Base64.DEFAULT inserts line breaks in long output. The method returns null only if
			// UTF-8 encoding throws.
			encText = Base64.encodeToString(parameter.getBytes("UTF-8"),
					Base64.DEFAULT);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return encText;
	}
	
	private String getTodayDate() {
		Calendar c = Calendar.getInstance();
		// Uses the default locale and time zone, with a quoted " T " between date and time,
		// followed by milliseconds.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd 'T' HH:mm:ss.SSS");
		String formattedDate = df.format(c.getTime());
		return formattedDate;
	}
	
	/**
	 * Returns "" when decryption throws, so callers can split the result without a null check.
	 */
	private String getDecrypt(String a) {

		String decrypt = "";
		try {
			decrypt = this.encrypt.Decrypt(a);
		} catch (Exception e) {
			e.getMessage();
			decrypt = "";
		}
		return decrypt;

	}

	/**
	 * Returns "" when encryption throws, so a failed field is written as empty rather than null.
	 */
	private String getEncrypt(String a) {
		String encrypt = "";
		try {
			encrypt = this.encrypt.Encrypt(a);
		} catch (Exception e) {
			e.getMessage();
		}
		return encrypt;
	}

	private void checkAdVisibility() {
		AppStatus status = new AppStatus(this);
		try {
			// Only a flag containing "FALSE" hides the ad container. Any exception, including a
			// null flag, leaves it visible.
			if (status.getAdds_visibility().contains("FALSE")) {

				((LinearLayout) findViewById(R.id.adlin))
						.setVisibility(View.GONE);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Registered apps and Type "Renewal" get the same seven entries and differ only in the last
	 * icon. Every other case gets five entries starting with "Buy Now". Each icon must stay at the
	 * same index as its label.
	 */
	public void prepareList() {
		listMenu = new ArrayList<String>();
		Integer noteIcon = R.drawable.note;
		Integer trialIcon = R.drawable.trial;
		Integer settingIcon = R.drawable.setting;
		Integer smsIcon = R.drawable.sms;
		Integer c90Icon = R.drawable.c90;
		Integer paymentIcon = R.drawable.payment;
		if (appStatus.equalsIgnoreCase("Register")) {
			listMenu.add("Renewal");
			listMenu.add("Register (Online)");
			listMenu.add("Register (SMS)");
			listMenu.add("Get License Key");
			listMenu.add("Mobile \n Re-register");
			listMenu.add("License Info");
			listMenu.add("Referral Scheme");
			listIcon = new ArrayList<Integer>();
			listIcon.add(paymentIcon);
			listIcon.add(c90Icon);
			listIcon.add(smsIcon);
			listIcon.add(settingIcon);
			listIcon.add(trialIcon);
			listIcon.add(noteIcon);
			listIcon.add(R.drawable.c103);
			
		} else {
			if(callType!=null){
				
				if(callType.equalsIgnoreCase("Renewal")){
					listMenu.add("Renewal");
					listMenu.add("Register (Online)");
					listMenu.add("Register (SMS)");
					listMenu.add("Get License Key");
					listMenu.add("Mobile \n Re-register");
					listMenu.add("License Info");
					listMenu.add("Referral Scheme");
					listIcon = new ArrayList<Integer>();
					listIcon.add(paymentIcon);
					listIcon.add(c90Icon);
					listIcon.add(smsIcon);
					listIcon.add(settingIcon);
					listIcon.add(trialIcon);
					listIcon.add(noteIcon);
					listIcon.add(R.drawable.share);
				}
				else{
					listMenu.add("Buy Now");
					listMenu.add("Register (Online)");
					listMenu.add("Register (SMS)");
					listMenu.add("Get License Key");
					listMenu.add("Mobile \n Re-register");
					listIcon = new ArrayList<Integer>();
					listIcon.add(paymentIcon);
					listIcon.add(c90Icon);
					listIcon.add(smsIcon);
					listIcon.add(settingIcon);
					listIcon.add(trialIcon);
				}
			}
			else{
				listMenu.add("Buy Now");
				listMenu.add("Register (Online)");
				listMenu.add("Register (SMS)");
				listMenu.add("Get License Key");
				listMenu.add("Mobile \n Re-register");
				listIcon = new ArrayList<Integer>();
				listIcon.add(paymentIcon);
				listIcon.add(c90Icon);
				listIcon.add(smsIcon);
				listIcon.add(settingIcon);
				listIcon.add(trialIcon);
			}
			
		}
	}

	/**
	 * Opened by a long press on the layout. "Offline" only closes the dialog, while "Retry" opens
	 * the one-time-password screen.
	 */
	public void get_options() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("BLISS TAB PLUS");
		builder.setIcon(R.drawable.ic_launcher);
		builder.setMessage("Click Retry To Register Your Application Online.")
				.setCancelable(false)
				.setPositiveButton("Offline",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						})
				.setNegativeButton("Retry", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						Intent intent = new Intent(getBaseContext(),
								OneTimePasswordVerification.class);
						startActivity(intent);
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void onBackPressed() {
		finish();
	}
	/**
	 * Checks Wi-Fi, then mobile, then the active network. A network that is still connecting
	 * counts as connected.
	 */
	private boolean isConnected(Context context) {
	    ConnectivityManager connectivityManager =  (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    if (networkInfo != null && networkInfo.isConnectedOrConnecting())
	    {
	        return true;
	    }
	    networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	    if (networkInfo != null && networkInfo.isConnectedOrConnecting())
	    {
	        return true;
	    }
	    networkInfo = connectivityManager.getActiveNetworkInfo();
	    if (networkInfo != null && networkInfo.isConnectedOrConnecting())
	    {
	        return true;
	       
	    }
	    return false;
	}

}
