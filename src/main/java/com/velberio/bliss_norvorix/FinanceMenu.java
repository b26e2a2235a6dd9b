/*
 * Main menu screen that shows financial calculators as a grid of labelled icons and starts the
 * matching activity when one is tapped. onCreate builds the label and icon lists, reads the
 * registration status once, hides or loads the ad banner, and wires up the click handlers. Taps
 * are routed by comparing the tapped label with fixed strings. Some calculators open for everyone,
 * while the rest open only when the stored status is "Register" and otherwise show an alert.
 * Helpers for a quit confirmation dialog and a terms dialog are also defined here.
 */
package com.velberio.bliss_norvorix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import register.AppStatus;

import util.CustomAlert;

public class FinanceMenu extends Activity {

	
	/**
	 * Built from listMenu and listIcon, and supplies the label for each grid position.
	 */
	private GridviewAdapter mAdapter;
	private ArrayList<String> listMenu;
	// for grid items : images
	private ArrayList<Integer> listIcon;
	/* declaring Widgets */
	private GridView gridView;
	private AlertDialog.Builder builder;
	/**
	 * True while the quit dialog is showing; either dialog button sets it back to false.
	 */
	private boolean isBackPressed;
	/** boolean that indicates whether or not terms and conditions were accepted */
	private boolean isConditionsAccepted;
	/**
	 * Builder for the terms dialog, recreated on each showTermConditionDlg call.
	 */
	private AlertDialog.Builder alertDialogBuilder;
	private AdView adView;
	private AppStatus appstatus;
	/**
	 * Read only in onCreate, so a change in registration takes effect the next time the activity
	 * is created.
	 */
	private String status;
	private ImageView img;

	/**
	 * Holds the most recently created instance while it is alive; it is set in onCreate and cleared
	 * in onDestroy.
	 */
	public static Activity mainMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// Must run before the adapter is built, because it creates the two lists passed to the
		// adapter.
		prepareList();
		// Published for access from elsewhere; onDestroy clears it again.
		mainMenu = this;
		appstatus = new AppStatus(getApplicationContext());

		status = appstatus.getAppStatus();
		 
		// Runs after setContentView so that findViewById can locate the ad container.
		checkAdVisibility();
		
		/* Initializing GridView */
		mAdapter = new GridviewAdapter(FinanceMenu.this, listMenu, listIcon);
		gridView = (GridView) findViewById(R.id.gridView1);
		gridView.setAdapter(mAdapter);
		
		img = (ImageView) findViewById(R.id.banner_images);
		// Tapping the banner opens a web link in a viewer app. Any exception, such as having no
		// app to handle the link, is printed and the menu stays open.
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Uri uri = Uri.parse("http://www.vendor.example");
					Intent myIntent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(myIntent);
				}

				catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Ad setup failures are swallowed, so the screen still works without an ad.
		try {
			adView = (AdView) findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
			
		}

		catch (Exception e) {
		}

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adpt, View view, int pos, long id) {

				// Each branch below compares against the exact strings added in prepareList, so a
				// label renamed in only one of those places makes its tile do nothing.
				String intentDescription = mAdapter.getItem(pos);
				if (intentDescription.equals("Human Life Value")) {

					Intent iR = new Intent(getBaseContext(), Hlv.class);
					startActivity(iR);
				}

				else if (intentDescription.equals("Wealth Potential")) {

					Intent iR = new Intent(getBaseContext(), Wpa.class);
					startActivity(iR);
				}

				else if (intentDescription.equals("Income Tax Calc")) {
					// Gated pattern, repeated below: with status "Register" the calculator starts,
					// otherwise an alert asks the user to register. Human Life Value, Wealth
					// Potential, Goal Achievement and Inflation Calc skip this check.
					if (status.equals("Register")) {
						Intent iR = new Intent(getBaseContext(), Income_tax.class);
						startActivity(iR);
					}

					else {
						CustomAlert.getAlert("Please Register Your App!", FinanceMenu.this);

					}
				}

				else if (intentDescription.equals("Late Fee Revival")) {

					if (status.equals("Register")) {
						Intent iR = new Intent(getBaseContext(), Late_fee.class);
						startActivity(iR);
					}

					else {
						CustomAlert.getAlert("Please Register Your App!", FinanceMenu.this);

					}

				}

				else if (intentDescription.equals("Medical Requirment")) {

					if (status.equals("Register")) {

						Intent iR = new Intent(getBaseContext(), Medical.class);
						startActivity(iR);
					}


					else {
						CustomAlert.getAlert("Please Register Your App!", FinanceMenu.this);

					}
				}

				else if (intentDescription.equals("Back Dating Interest")) {

					if (status.equals("Register")) {
						Intent iR = new Intent(getBaseContext(), BackDateInt.class);
						startActivity(iR);
					}

					else {
						CustomAlert.getAlert("Please Register Your App!", FinanceMenu.this);

					}
				}

				else if (intentDescription.equals("Goal Achievement")) {

					Intent iR = new Intent(getBaseContext(), Hfmg.class);
					startActivity(iR);

				}

				else if (intentDescription.equals("Saving Required")) {
					if (status.equals("Register")) {
						Intent iR = new Intent(getBaseContext(), S_need.class);
						startActivity(iR);
					}

					else {
						CustomAlert.getAlert("Please Register Your App!", FinanceMenu.this);

					}

				}

				else if (intentDescription.equals("Retirement Need")) {
					if (status.equals("Register")) {
						Intent iR = new Intent(getBaseContext(), Rna.class);
						startActivity(iR);

					}

					else {
						CustomAlert.getAlert("Please Register Your App!", FinanceMenu.this);

					}

				}
				

				

				else if (intentDescription.equals("Yeild Calculation")) {
					if (status.equals("Register")) {

						Intent iR = new Intent(getBaseContext(), Yeild.class);
						startActivity(iR);
					}

					else {
						CustomAlert.getAlert("Please Register Your App!", FinanceMenu.this);

					}
				}

				else if (intentDescription.equals("Inflation Calc")) {

						// Opens without a registration check.
						Intent iR = new Intent(getBaseContext(), Inflation.class);
						startActivity(iR);

				}
				
				else if (intentDescription.equals("Recuring Deposit")) {
					if (status.equals("Register")) {
						Intent iR = new Intent(getBaseContext(),
								R_deposit.class);
						startActivity(iR);

					}

					else {
						CustomAlert.getAlert("Please Register Your App!", FinanceMenu.this);

					}

				}

				else if (intentDescription.equals("Fixed Deposit")) {
					if (status.equals("Register")) {

						Intent iR = new Intent(getBaseContext(),
								Fixed_deposit.class);
						startActivity(iR);

					}

					else {
						CustomAlert.getAlert("Please Register Your App!", FinanceMenu.this);

					}
				}

			}
		});

	}

	// Menu labels and their matching icons for the gridview
	public void prepareList() {
		// The order here sets the grid order, and the labels must match the routing strings in
		// onItemClick.
		listMenu = new ArrayList<String>();
		listMenu.add("Human Life Value");
		listMenu.add("Wealth Potential");
		listMenu.add("Income Tax Calc");
		listMenu.add("Late Fee Revival");
		listMenu.add("Medical Requirment");
		listMenu.add("Back Dating Interest");
		listMenu.add("Goal Achievement");
		listMenu.add("Saving Required");
		listMenu.add("Retirement Need");
		listMenu.add("Yeild Calculation");
		listMenu.add("Inflation Calc");
		listMenu.add("Recuring Deposit");
		listMenu.add("Fixed Deposit");

		// Icons are index-aligned with listMenu, so the n-th icon belongs to the n-th label and
		// both lists must change together.
		listIcon = new ArrayList<Integer>();
		listIcon.add(R.drawable.si809);
		listIcon.add(R.drawable.m179);
		listIcon.add(R.drawable.payment);
		listIcon.add(R.drawable.late);
		listIcon.add(R.drawable.health);
		listIcon.add(R.drawable.c90);
		listIcon.add(R.drawable.e149);
		listIcon.add(R.drawable.endowment);
		listIcon.add(R.drawable.ret);
		listIcon.add(R.drawable.sp162);
		listIcon.add(R.drawable.w5);
		listIcon.add(R.drawable.rmoney);
		listIcon.add(R.drawable.single);
		

	}

	/** this method builds and shows the exit confirmation dialog */
	private void openQuitDialog() {

		// Builds a non-cancelable dialog: "Yes" finishes the activity and "No" only closes the
		// dialog.
		isBackPressed = true;
		builder = new AlertDialog.Builder(FinanceMenu.this);
		builder.setIcon(R.drawable.exit);
		builder.setMessage("Are you sure you want to exit?")
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {

						System.gc();
						isBackPressed = false;
						finish();

					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {

						System.gc();
						isBackPressed = false;
						dialog.cancel();

					}
				});

		AlertDialog alert = builder.create();
		alert.setTitle(getResources().getString(R.string.app_name));
		alert.show();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
		// Stores the acceptance flag under the key "isConditionsAccepted".
		outState.putBoolean("isConditionsAccepted", isConditionsAccepted);

	}

	/** destroy the ad view when the activity is destroyed */
	@Override
	public void onDestroy() {
		// findViewById may have returned no view, so destroy is called only on a real ad view.
		if (adView != null) {
			adView.destroy();
		}
		// Clears the static reference only if it still points here, so destroying an older
		// instance does not wipe the reference to a newer one.
		if (mainMenu == this) {
			mainMenu = null;
		}
		super.onDestroy();

	}

	/** shows the terms and conditions dialog */
	private void showTermConditionDlg() {

		// Non-cancelable terms dialog: "Agree" sets isConditionsAccepted and closes it, while
		// "Reject" closes it and finishes the activity.
		alertDialogBuilder = new AlertDialog.Builder(FinanceMenu.this);
		alertDialogBuilder.setTitle(getResources().getString(R.string.app_name));

		// set dialog message
		String msg = "THE SOFTWARE IS PROVIDED 'AS IS'.\n"
				+ "EXAMPLE SOFTWARE PVT. LTD. AND ITS AFFILIATES DO NOT WARRANT THAT: \n"
				+ "a) YOUR USE OF THE SOFTWARE WILL BE UNINTERRUPTED OR ERROR-FREE, \n"
				+ "b) THE SOFTWARE WILL MEET YOUR REQUIREMENTS,OR"
				+ "\nc) THE SOFTWARE WILL OPERATE WITH THE HARDWARE OR SOFTWARE CONFIGURATION YOU CHOOSE. NO REFUNDS ON THE PURCHASE OF THIS SOFTWARE SHALL BE ENTERTAINED UNDER ANY CIRCUMSTANCES. THE USE OF THIS APPLICATION IS ALSO SUBJECT TO YOUR ACCEPTANCE OF TERMS.";

		alertDialogBuilder
				.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton("Agree", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						isConditionsAccepted = true;
					}
				})
				.setNegativeButton("Reject", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {

						dialog.dismiss();
						finish();
					}
				});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.setIcon(R.drawable.ic_launcher);
		alertDialog.setTitle(getResources().getString(R.string.app_name));
		// show it
		alertDialog.show();

	}

	/** check ad should be show or hide */
	private void checkAdVisibility() {

		AppStatus appStatus = new AppStatus(FinanceMenu.this);
		try {
			// Any value containing "FALSE" hides the container, for example "FALSE" hides it and
			// "TRUE" keeps it. If an exception is thrown, such as a missing value or layout, it is
			// swallowed and the ad area stays visible.
			if (appStatus.getAdds_visibility().contains("FALSE")) {

				LinearLayout linear = (LinearLayout) findViewById(R.id.adlin);
				linear.setVisibility(View.GONE);
			}

		}

		catch (Exception e) {
		}

	}

}
