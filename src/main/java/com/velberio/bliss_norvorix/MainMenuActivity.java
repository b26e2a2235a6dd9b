/*
 * Builds the app's home screen, a grid of menu tiles that each open another screen, an external
 * app or a dialog. onCreate fills two parallel lists of labels and icons, binds them to the grid,
 * and starts two network checks when a connection exists. The first check compares a release date
 * from a remote server against a built-in date and offers an update. The second fetches offer JSON
 * into AppStatus preferences, and goToOffer reads it back to decide whether to show an offer
 * header and an offer screen. A terms dialog for demo installs and an exit confirmation can each
 * close the activity.
 */
package com.velberio.bliss_norvorix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velberio.bliss_norvorix.blissPlans.BlissPlan;

import norvorix.BIMData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import fenbetec.IdeaMixConstants;

import register.AppStatus;
import register.Info_Text;

import util.CustomAlert;
import util.Network;
import util.Utilities;

public class MainMenuActivity extends Activity {
	private Context mContext;
	private AppStatus pref;
	private String app_status;
	/**
	 * Built from listMenu and listIcon, which must already be filled when the adapter is created.
	 */
	private GridviewAdapter mAdapter;
	private GridView gridView;
	/**
	 * Tile labels; the click handler matches these exact strings, embedded newlines included, to
	 * choose an action.
	 */
	private ArrayList<String> listMenu;
	/**
	 * Icon resource ids, matched to listMenu by index, so both lists must keep the same length and
	 * order.
	 */
	private ArrayList<Integer> listIcon;
	private AlertDialog.Builder builder;
	private AlertDialog.Builder alertDialogBuilder;
	/**
	 * Set to true while the exit dialog is open and back to false by either of its buttons.
	 */
	private boolean isBackPressed;
	private boolean isConditionsAccepted;
	private Info_Text infotxt;
	public static String TAG = "MainMenuActivity";
	private String APK_DOWNLOAD_URL="http://apps.example/profile/com.bliss.smartsms.apk";
	private final int STORAGE_PERMISSIONS_REQUEST = 102;
	private String infotextregdata[] = null;
	private TextView tv_offer_header,register_txt;
	/**
	 * Static reference to the most recently created instance of this screen, assigned in onCreate.
	 */
	public static Activity mainMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A VmPolicy built with no detections or penalties is installed, replacing whatever VM
		// policy the process had.
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		setContentView(R.layout.main);
		// Must run before the adapter is built on the next lines, because it creates the lists the
		// adapter receives.
		prepareList();
		mainMenu = this;
		mContext = this;
		pref = new AppStatus(this);
		// The status string picks the startup path: containing "Demo" shows the terms dialog, and
		// "Register" (case ignored) shows the welcome text and unlocks Family Protector.
		app_status = (new AppStatus(getApplicationContext())).getAppStatus();

		mAdapter = new GridviewAdapter(this, listMenu, listIcon);
		gridView = (GridView) findViewById(R.id.gridView1);
		gridView.setAdapter(mAdapter);
		checkAdVisibility();

		// Runs the update check only when isConnected finds a network; the result arrives later in
		// VersionCheckTask.onPostExecute.
		VersionCheck();
		
		/* show terms and conditions for demo version of application */
		infotxt=new Info_Text();
		if (app_status.contains("Demo")) {
			showTermConditionDlg();
		}
		tv_offer_header = (TextView) findViewById(R.id.tv_offer_header);
		register_txt = (TextView) findViewById(R.id.register_txt);
		register_txt.setVisibility(View.VISIBLE);
		//to show general announcement
		showAnnouncement();

		/*code for reg detail */
		if(app_status.equalsIgnoreCase("Register")) {
			try {
				// Any failure here, including a record with fewer than twelve fields, lands in the
				// catch and hides the welcome text instead of crashing.
				infotextregdata = infotxt.getRegInfoFromText();
				register_txt.setText("Welcome " + infotextregdata[11] + " !");
				register_txt.setTextColor(Color.BLACK);
			}catch(Exception e){
				register_txt.setVisibility(View.GONE);
				String x=e.getMessage();
			}
		}


		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View v,
									int position, long id) {
				// The item is a label string; labels with no matching branch do nothing.
				String item = mAdapter.getItem(position);
				if (item.equals("Idea Mix")) {
					Intent intent = new Intent(getBaseContext(),
							MainActivity.class);
					Bundle bun = new Bundle();
					bun.putString("type", "Mixing");
					intent.putExtra("bun", bun);
					startActivity(intent);
				} else if (item.equals("Specific Plan")) {
					startActivity(new Intent(getBaseContext(), SpecificPlan.class));
				} else if (item.equals("BLISS Plan")) {
					startActivity(new Intent(getBaseContext(), BlissPlan.class));
				} else if (item.equals("Personal \n Pension Plan")) {
					Intent intent = new Intent(getBaseContext(),
							MainActivity.class);
					Bundle bun = new Bundle();
					bun.putString("type", "Pension");
					intent.putExtra("bun", bun);
					startActivity(intent);
				} else if (item.equals("BLISS \n Family Protector")) {
					// Only registered installs may open this tile; others get an alert.
					if (app_status
							.equalsIgnoreCase("Register")) {
						try {
							Intent launchIntent = getPackageManager()
									.getLaunchIntentForPackage(
											"com.bliss.blisstabplus");
							// A null launch intent means no such package is installed, so the
							// store page for it is opened instead.
							if (launchIntent != null) {
								launchIntent
										.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								startActivity(launchIntent);//null pointer check in case package name was not found
							} else {
								startActivity(new Intent(Intent.ACTION_VIEW,
										Uri.parse("market://details?id=com.bliss.blisstabplus")));
							}
						} catch (Exception e) {
							Log.d("BLISS Family Protector", e.getMessage());
							// Falls back to the store page when launching the installed app
							// throws.
							startActivity(new Intent(Intent.ACTION_VIEW, Uri
									.parse("market://details?id=com.bliss.blisstabplus")));
						}
					} else {
						CustomAlert.getAlert("You Need To Register Your App!",
								MainMenuActivity.this);
					}
				} else if (item.equals("Register")) {
					CustomAlert.getAlert("You Are Already Registered User !",
							MainMenuActivity.this);
				}

				else if (item.equals("License App")) {
					startActivity(new Intent(getBaseContext(), Licensing.class));
				} else if (item.equals("License Info")) {
					startActivity(new Intent(getBaseContext(), License_info.class));


				} else if (item.equals("Knowledge\nCenter")) {
					startActivity(new Intent(getBaseContext(), Know_center.class));
				} else if (item.equals("Plan Info")) {
					startActivity(new Intent(getBaseContext(), Plan_info.class));
				} else if (item.equals("Withdrawal Plans")) {
					startActivity(new Intent(getBaseContext(),
							Withdrawal_planlist.class));
				} else if (item.equals("Forms")) {
					startActivity(new Intent(getBaseContext(),AppWebView.class));
				} else if (item.equals("Finance Calc")) {
					startActivity(new Intent(getBaseContext(), FinanceMenu.class));
				}  else if(item.equals("How to use")){
					String VIDEO_ID="kOv75q2GNVY";
					watchYouTubeVideo(VIDEO_ID);
				} else if (item.equals("SMS Enquiry")) {
					startActivity(new Intent(getBaseContext(), SmsEnquiry.class));
				} else if (item.equals("Setting")) {
					startActivity(new Intent(getBaseContext(), Setting_list.class));
				} else if (item.equals("About Us")) {
					startActivity(new Intent(getBaseContext(), About_us.class));
				} else if (item.equals("Exit")) {
					openQuitDialog();
				}
			}
		});
	}
	/**
	 * Tries the YouTube app scheme first; if no activity handles it, the same id is opened as a
	 * web page.
	 */
	private void watchYouTubeVideo(String id){
		Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id));
		Intent webIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://www.youtube.com/watch?v=" + id));
		try {
			mContext.startActivity(appIntent);
		} catch (ActivityNotFoundException ex) {
			mContext.startActivity(webIntent);
		}
	}
	/**
	 * Hides the ad layout when the saved visibility value contains "FALSE" or there is no network;
	 * if anything throws, the catch leaves the layout as it was.
	 */
	private void checkAdVisibility(){
		LinearLayout lAd = null;
		AppStatus pref = new AppStatus(this);
		try {
			String addsValue = pref.getAdds_visibility();
			if (addsValue.contains("FALSE")) {
				lAd = (LinearLayout) findViewById(R.id.adlin);
				lAd.setVisibility(View.GONE);
			} else if (!Network.isConnected(getApplicationContext())) {
				lAd = (LinearLayout) findViewById(R.id.adlin);
				lAd.setVisibility(View.GONE);
			}
		}catch (Exception e){}
	}
	/**
	 * Both lists hold fifteen entries; tile i shows listMenu[i] with listIcon[i].
	 */
	public void prepareList() {
		// populate it with values
		listMenu = new ArrayList<String>();
		listMenu.add("How to use");
		listMenu.add("Idea Mix");
		listMenu.add("Specific Plan");
		listMenu.add("BLISS Plan");
		listMenu.add("Personal \n Pension Plan");
		listMenu.add("BLISS \n Family Protector");
		listMenu.add("License App");
		listMenu.add("Plan Info");
		listMenu.add("Withdrawal Plans");
		listMenu.add("Forms");
		listMenu.add("Knowledge\nCenter");
		listMenu.add("Finance Calc");
		listMenu.add("Setting");
		listMenu.add("About Us");
		listMenu.add("Exit");
		
		listIcon = new ArrayList<Integer>();
		listIcon.add(R.drawable.know_how);
		listIcon.add(R.drawable.special);
		listIcon.add(R.drawable.note);
		listIcon.add(R.drawable.wholelife);
		listIcon.add(R.drawable.j903);
		listIcon.add(R.drawable.ic_family_protector);
		listIcon.add(R.drawable.payment);
		listIcon.add(R.drawable.doc);
		listIcon.add(R.drawable.lock);
		listIcon.add(R.drawable.c90);

		// Same icon as "Idea Mix" above, reused for "Knowledge\nCenter".
		listIcon.add(R.drawable.special);
		listIcon.add(R.drawable.m108);

		listIcon.add(R.drawable.setting);

		listIcon.add(R.drawable.ic_launcher);
		listIcon.add(R.drawable.exit);
	}

	@Override
	public void onBackPressed() {
		openQuitDialog();
	}

	private void openQuitDialog() {
		isBackPressed = true;
		builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.exit);
		// Not cancelable, so the dialog closes only through Yes or No.
		builder.setMessage("Are you sure you want to exit?").setCancelable(
				false).setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Clears the plan count kept in BIMData before the activity finishes.
						BIMData.setTotalPlans(0);
						System.gc();
						isBackPressed = false;
						finish();
					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				System.gc();
				isBackPressed = false;
				dialog.cancel();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.setTitle(getResources().getString(R.string.app_name));
		alertDialog.show();
	}

	// version check
	private class VersionCheckTask extends AsyncTask<Void, Void, Void> {
		String VersionResponse = null;
		String online_updateDate = null;
		String current_updateDate = null;

		/**
		 * Any failure leaves VersionResponse null, which onPostExecute treats as no update.
		 */
		protected Void doInBackground(Void... params) {
			try {
				String versionUrl = "http://vendor.example/index.php?route=information/download/api&product_code=TABPL";
				// The request body is a JSON object whose URLPOST field repeats the URL.
				VersionResponse = new WSMain().GetUrlResponse("{\"URLPOST\":\"" + versionUrl + "\"}",versionUrl);
			} catch (Exception e) {
				String x = e.getMessage();
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Needs at least three pipe-separated fields; for "a|b|D T" the third field is "D T"
			// and its first space-separated token "D" becomes the online date.
			if (VersionResponse != null && VersionResponse.split("\\|").length > 2) {
				// response is pipe separated, third field starts with the release date
				online_updateDate = VersionResponse.split("\\|")[2].split(" ")[0];
				current_updateDate="2022-05-31";
				// The dialog appears only when the online date is strictly later than the built-in
				// one.
				if (isUpdateAvailable(current_updateDate,online_updateDate)) {
					AlertDialog.Builder dialog1 = new AlertDialog.Builder(
							MainMenuActivity.this);
					dialog1.setTitle("BLISS TAB PLUS");
					dialog1.setIcon(R.drawable.ic_launcher);
					dialog1.setMessage("App Update Available, Please Update Your App!").setCancelable(false)
							.setPositiveButton("Update",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
															int id) {
											final String appName = getPackageName();
											try {
												// Opens this app's store listing; without a store
												// app the web listing is used instead.
												startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
											} catch (android.content.ActivityNotFoundException anfe) {
												startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appName)));
											}
										}
									}).setNegativeButton("Remind me later",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});
					AlertDialog alertDialog = dialog1.create();
					alertDialog.show();
				}
			}
		}
	}

	/**
	 * Tries Wi-Fi, then mobile, then the active network, and returns true as soon as one is
	 * connected or connecting.
	 */
	private boolean isConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifi != null && (wifi.isConnectedOrConnecting())) {
			return true;
		} else {
			NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (mobile != null && (mobile.isConnectedOrConnecting())) {
				return true;
			} else {
				NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
				if (activeNetwork != null && (activeNetwork.isConnectedOrConnecting())) {
					return true;
				}
			}
		}
		return false;
	}

	private class OfferAsyncTask extends AsyncTask<Void, Void, String> {

		public OfferAsyncTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Runs off the main thread; a null result skips every offer step in onPostExecute.
			return new WSMain().getRawResultViaGetCall(IdeaMixConstants.OFFER_URL);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				// The offer JSON is saved first because goToOffer reads it back from preferences
				// rather than taking it as an argument.
				pref.setSavedOfferJson(result);
				goToOffer();
			}
		}

	}

	private void showAnnouncement(){
		if(isConnected(this))
			new OfferAsyncTask().execute();
	}

	/**
	 * Expects a "BTABP" object with HEADER, TITLE, SHOW, SCOMBCHECK and EVERYTIME; a missing key
	 * throws JSONException and stops the method at that point.
	 */
	private void goToOffer(){
		try {
			JSONObject offerJson = new JSONObject(pref.getSavedOfferJson());
			JSONObject btapsObject = offerJson.getJSONObject("BTABP");
			// HEADER is passed as the Y/N switch and TITLE as the text shown.
			showOfferHeader(btapsObject.getString("HEADER"),btapsObject.getString("TITLE"));//show header
			if (btapsObject.get("SHOW").equals("Y")) {
				// With SCOMBCHECK "Y", the offer is judged only when getSComboInfoFromText returns
				// null, or when it returns a value and the app is not registered.
				if (btapsObject.get("SCOMBCHECK").equals("Y")) {
					if (infotxt.getSComboInfoFromText() == null) {
						// "Y" opens the offer each time this runs; any other value limits it to
						// once per day.
						if (btapsObject.get("EVERYTIME").equals("Y")) {
							openOfferDialog();
						} else {
							// Flag null or "N": today is saved as the offer date, the flag is set
							// to "Y" and the offer opens.
							if (pref.getOfferShownToday() == null
									|| pref.getOfferShownToday().equals("N")) {
								pref.setSavedOfferDate(Utilities.getCurrentDate());
								pref.setOfferShownToday("Y");
								openOfferDialog();
							} else if (Utilities.getDateDifferenceInDay(
									pref.getSavedOfferDate(),
									Utilities.getCurrentDate()) >= 1) {
								pref.setOfferShownToday("N");
							}
						}
					} else {
						if (!app_status
								.equalsIgnoreCase("Register")) {
							if (btapsObject.get("EVERYTIME").equals("Y")) {
								openOfferDialog();
							} else {
								if (pref.getOfferShownToday() == null
										|| pref.getOfferShownToday().equals("N")) {
									pref.setSavedOfferDate(Utilities.getCurrentDate());
									pref.setOfferShownToday("Y");
									openOfferDialog();
								} else if (Utilities.getDateDifferenceInDay(
										pref.getSavedOfferDate(),
										Utilities.getCurrentDate()) >= 1) {
									pref.setOfferShownToday("N");
								}
							}
						}
					}
				} else {
					// Without the combo check, the same every-time or once-a-day rule applies
					// directly.
					if (btapsObject.get("EVERYTIME").equals("Y")) {
						openOfferDialog();
					} else {
						if (pref.getOfferShownToday() == null
								|| pref.getOfferShownToday().equals("N")) {
							pref.setSavedOfferDate(Utilities.getCurrentDate());
							pref.setOfferShownToday("Y");
							openOfferDialog();
						} else if (Utilities.getDateDifferenceInDay(
								pref.getSavedOfferDate(),
								Utilities.getCurrentDate()) >= 1) {
							pref.setOfferShownToday("N");
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Any value other than exactly "Y" hides the header; when shown, tapping it opens the offer
	 * screen.
	 */
	private void showOfferHeader(String show, String headerValue){
		if (show.equals("Y")) {
			tv_offer_header.setVisibility(View.VISIBLE);
			tv_offer_header.setText(headerValue);
			tv_offer_header.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openOfferDialog();
				}
			});
		}else{
			tv_offer_header.setVisibility(View.GONE);
		}
	}
	private void openOfferDialog(){
		startActivity(new Intent(this, OfferDialogActivity.class));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Both flags are written under their own field names.
		outState.putBoolean("isConditionsAccepted", isConditionsAccepted);
		outState.putBoolean("isBackPressed",isBackPressed);
	}

	
	/**
	 * Cannot be cancelled; Agree only sets isConditionsAccepted, while Reject closes this
	 * activity.
	 */
	private void showTermConditionDlg(){
		alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(getResources().getString(R.string.app_name));
		alertDialogBuilder.setMessage(R.string.tnc).setCancelable(false).setPositiveButton("Agree",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						dialog.cancel();
						isConditionsAccepted=true;
					}
				}).setNegativeButton("Reject", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				finish();
			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.setIcon(R.drawable.ic_launcher);
		alertDialog.setTitle(getResources().getString(R.string.app_name));
		alertDialog.show();
	}
	
	private void VersionCheck() {
		if (isConnected(getApplicationContext())) {
			new VersionCheckTask().execute();
		}
	}

	/**
	 * Returns true only if the second yyyy-MM-dd date is later than the first: one day later gives
	 * a positive difference and true, the same day gives zero and false.
	 */
	private Boolean isUpdateAvailable(String sfromDate,String stoDate){
		Boolean isAvailable = false;
		String dateStart = sfromDate;
		String dateStop = stoDate;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date d1 = null;
		Date d2 = null;
		try {
			d1 = format.parse(dateStart);
			d2 = format.parse(dateStop);
			long diff = d2.getTime() - d1.getTime();
			if(diff > 0){
				isAvailable = true;
			}
		} catch (Exception e) {
			String x = e.getMessage();
		}
		return isAvailable;
	}
}
