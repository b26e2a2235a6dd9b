/*
 * Shows a grid of numbered plans, each with an icon, and sends a tap on a cell to a plan screen, a
 * withdrawal alert or a registration prompt. onCreate builds two parallel lists in prepareList and
 * hands them to GridviewAdapter. It also reads the app status once into a field. The click
 * listener later compares that stored status with "demo" to choose between a blocking dialog and
 * the plan's own activity. A second status flag decides whether the ad strip is shown or hidden,
 * and a banner image opens a web page.
 */
package com.velberio.bliss_norvorix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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

import norvorix.IMC_Model;

import java.util.ArrayList;

import register.AppStatus;

import util.CustomAlert;

public class SpecificPlan extends Activity {

	/**
	 * Grid labels, each starting with a three-digit plan code. The click listener searches the
	 * tapped label with contains, so the code part of a label decides where a tap goes.
	 */
	private ArrayList<String> listMenu;
	/**
	 * Drawable ids paired with listMenu by index. The adapter is given both lists, so they must
	 * stay the same length and in the same order.
	 */
	private ArrayList<Integer> listIcon;
	private GridviewAdapter mAdapter;
	private GridView gridView;
	/**
	 * Holds this activity rather than the application context. It is what CustomAlert receives
	 * when a withdrawal alert is shown.
	 */
	private Context mContext;
	private ImageView img;
	/**
	 * Status string captured once in onCreate; the value "demo", in any letter case, gates nearly
	 * every plan. It is never refreshed, so a change in status shows only when the activity is
	 * created again. The click listener calls equalsIgnoreCase on it, so it must not be null by
	 * the time a cell is tapped.
	 */
	private String appStatus;

	/**
	 * Shows a modal message that only its Ok button can dismiss, because setCancelable(false)
	 * blocks the back key and outside taps. The icon and the app-name title are set on the built
	 * dialog, not on the builder. The method is static, so the caller passes the activity that
	 * supplies the window and the resources.
	 */
	@SuppressWarnings("deprecation")
	private static void showDialog(String message, final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alertDialog = builder.create();
		alertDialog.setIcon(R.drawable.ic_launcher);
		alertDialog.setTitle(activity.getResources().getString(
				R.string.app_name));
		alertDialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// Must run before the adapter is built a few lines below, because the adapter receives
		// both lists. If it ran later, the adapter would be handed null fields.
		prepareList();
		// Built with the application context, and only the status string is kept in the field.
		AppStatus appStatus2 = new AppStatus(this.getApplicationContext());
		appStatus = appStatus2.getAppStatus();
		// Kept for the click listener, where SpecificPlan.this and mContext both refer to this
		// activity.
		mContext = SpecificPlan.this;
		mAdapter = new GridviewAdapter(this, listMenu, listIcon);
		gridView = (GridView) findViewById(R.id.gridView1);
		gridView.setAdapter(mAdapter);

		// Runs before the banner is wired up. Any exception inside it is swallowed, so a failure
		// there cannot stop the rest of onCreate.
		checkAdVisibility();
		img = (ImageView) findViewById(R.id.banner_images);
		img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// If starting the view intent fails, for example when no app can open the address,
				// the exception is caught and only logged. The tap then does nothing visible.
				try {
					Uri uri = Uri.parse("http://www.vendor.example");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Open the plan matching the clicked item; most plans require a registered app.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Label text at the tapped position, for example "945 \n(Jeevan Umang)".
				String clickedItem = mAdapter.getItem(position);

				// Flags for the plan screen: not an added plan, and opened from this specific-plan
				// list. They travel as a nested bundle under the extra key "bundle", not as
				// top-level extras, so the receiving screen must unwrap that bundle to read them.
				Bundle b = new Bundle();
				b.putBoolean("PLAN_ADDED", false);
				b.putBoolean("PLAN_SPECIFIC", true);
				IMC_Model model = new IMC_Model();
				model.setAnnuityMode(null);

				// The codes are tested top to bottom with contains, and the first match wins. For
				// "945 \n(Jeevan Umang)" no earlier code is a substring of the label, so the 945
				// branch runs. Adding a label whose text contains an earlier code would send its
				// taps to that earlier branch.
				if (clickedItem.contains("914")) {
					// The demo test is repeated inside each branch. In demo mode the dialog is
					// shown and no activity starts.
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",
								SpecificPlan.this);
					} else {
					 Intent i = new Intent(getBaseContext(), En_914.class);
					 i.putExtra("bundle", b);
					 startActivity(i);
					}
				} else if (clickedItem.contains("915")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",
								SpecificPlan.this);
					} else {
					 Intent i = new Intent(getBaseContext(), En_915.class);
					 i.putExtra("bundle", b);
					 startActivity(i);
					}
				} else if (clickedItem.contains("916")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",
								SpecificPlan.this);
					} else {

					 Intent i = new Intent(getBaseContext(), Si_916.class);
					 i.putExtra("bundle", b);
					 startActivity(i);
					}
				} else if (clickedItem.contains("917")) {
					// 917 is the only code in this chain that opens its screen without the demo
					// test, so it responds the same for every status value.
					Intent i = new Intent(getBaseContext(), Si_917.class);
					i.putExtra("bundle", b);
					startActivity(i);
				} else if (clickedItem.contains("818")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",
								SpecificPlan.this);
					} else {

					  // For this code a non-demo install gets the withdrawal alert instead of a
					  // plan screen, built from the activity held in mContext.
					  CustomAlert.getWithdrawAlert(mContext);
					}
				} else if (clickedItem.contains("189")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",
								SpecificPlan.this);
					} else {

					  CustomAlert.getWithdrawAlert(mContext);
					}
				} else if (clickedItem.contains("850")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",
								SpecificPlan.this);
					} else {

					 Intent i = new Intent(getBaseContext(), Pe_850.class);
					 i.putExtra("bundle", b);
					 startActivity(i);
					}
				} else if (clickedItem.contains("858")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",
								SpecificPlan.this);
					} else {
					 Intent i = new Intent(getBaseContext(), Pe_858.class);
					 i.putExtra("bundle", b);
					 startActivity(i);
					}
				} else if (clickedItem.contains("857")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",
								SpecificPlan.this);
					} else {
					 Intent i = new Intent(getBaseContext(), Pe_857.class);
					 i.putExtra("bundle", b);
					 startActivity(i);
					}
				} else if (clickedItem.contains("862")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",
								SpecificPlan.this);
					} else {
					 Intent i = new Intent(getBaseContext(), Pe_862.class);
					 i.putExtra("bundle", b);
					 startActivity(i);
					}
				} else if (clickedItem.contains("863")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",
								SpecificPlan.this);
					} else {
					 Intent i = new Intent(getBaseContext(), Mb_863.class);
					 i.putExtra("bundle", b);
					 startActivity(i);
					}
				} else if (clickedItem.contains("920")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",
								SpecificPlan.this);
					} else {
					 Intent i = new Intent(getBaseContext(), Mb_920.class);
					 i.putExtra("bundle", b);
					 startActivity(i);
					}
				} else if (clickedItem.contains("921")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",
								SpecificPlan.this);
					} else {
					 Intent i = new Intent(getBaseContext(), Mb_921.class);
					 i.putExtra("bundle", b);
					 startActivity(i);
					}
				} else if (clickedItem.contains("822")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",
								SpecificPlan.this);
					} else {
					  CustomAlert.getWithdrawAlert(mContext);
					}
				} else if (clickedItem.contains("823")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",
								SpecificPlan.this);
					} else {
					  CustomAlert.getWithdrawAlert(mContext);
					}
				} else if (clickedItem.contains("826")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",
								SpecificPlan.this);
					} else {
					  CustomAlert.getWithdrawAlert(mContext);
					}
				} else if (clickedItem.contains("827")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",
								SpecificPlan.this);
					} else {
					  CustomAlert.getWithdrawAlert(mContext);
					}
				} else if (clickedItem.contains("828")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",
								SpecificPlan.this);
					} else {
					  CustomAlert.getWithdrawAlert(mContext);
					}
				} else if (clickedItem.contains("830")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",
								SpecificPlan.this);
					} else {
					  CustomAlert.getWithdrawAlert(mContext);
					}
				} else if (clickedItem.contains("831")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",
								SpecificPlan.this);
					} else {
					  CustomAlert.getWithdrawAlert(mContext);
					}
				} else if (clickedItem.contains("932")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",
								SpecificPlan.this);
					} else {
					 Intent i = new Intent(getBaseContext(), Ci_932.class);
					 i.putExtra("bundle", b);
					 startActivity(i);
					}
				} else if (clickedItem.contains("933")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",
								SpecificPlan.this);
					} else {
					 Intent i = new Intent(getBaseContext(), En_933.class);
					 i.putExtra("bundle", b);
					 startActivity(i);
					}
				} else if (clickedItem.contains("934")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",
								SpecificPlan.this);
					} else {
					 Intent i = new Intent(getBaseContext(), Mb_934.class);
					 i.putExtra("bundle", b);
					 startActivity(i);
					}
				} else if (clickedItem.contains("935")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",
								SpecificPlan.this);
					} else {
					 // Same pattern as the branches above: demo status shows the dialog, any other
					 // status opens the matching screen with the shared flags bundle.
					 Intent i = new Intent(getBaseContext(), Ulip_935.class);
					 i.putExtra("bundle", b);
					 startActivity(i);
					}
				} else if (clickedItem.contains("849")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",
								SpecificPlan.this);
					} else {
					 Intent i = new Intent(getBaseContext(), Ulip_849.class);
					 i.putExtra("bundle", b);
					 startActivity(i);
					}
				} else if (clickedItem.contains("852")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",
								SpecificPlan.this);
					} else {
					 Intent i = new Intent(getBaseContext(), Ulip_852.class);
					 i.putExtra("bundle", b);
					 startActivity(i);
					}
				} else if (clickedItem.contains("936")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",
								SpecificPlan.this);
					} else {
					 Intent i = new Intent(getBaseContext(), En_936.class);
					 i.putExtra("bundle", b);
					 startActivity(i);
					}
				} else if (clickedItem.contains("837")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",
								SpecificPlan.this);
					} else {
					  CustomAlert.getWithdrawAlert(mContext);
					}
				} else if (clickedItem.contains("838")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",
								SpecificPlan.this);
					} else {
					  CustomAlert.getWithdrawAlert(mContext);
					}
				} else if (clickedItem.contains("841")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",
								SpecificPlan.this);
					} else {
					  CustomAlert.getWithdrawAlert(mContext);
					}
				} else if (clickedItem.contains("856")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",
								SpecificPlan.this);
					} else {
					 Intent i = new Intent(getBaseContext(), Pe_856.class);
					 i.putExtra("bundle", b);
					 startActivity(i);
					}
				} else if (clickedItem.contains("943")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",
								SpecificPlan.this);
					} else {
					 Intent i = new Intent(getBaseContext(), En_943.class);
					 i.putExtra("bundle", b);
					 startActivity(i);
					}
				} else if (clickedItem.contains("944")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",
								SpecificPlan.this);
					} else {
					 Intent i = new Intent(getBaseContext(), En_944.class);
					 i.putExtra("bundle", b);
					 startActivity(i);
					}
				} else if (clickedItem.contains("945")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",
								SpecificPlan.this);
					} else {
					 Intent i = new Intent(getBaseContext(), Mb_945.class);
					 i.putExtra("bundle", b);
					 startActivity(i);
					}
				} else if (clickedItem.contains("846")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",
								SpecificPlan.this);
					} else {
					  CustomAlert.getWithdrawAlert(mContext);
					}
				} else if (clickedItem.contains("947")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",
								SpecificPlan.this);
					} else {
					 Intent i = new Intent(getBaseContext(), Mb_947.class);
					 i.putExtra("bundle", b);
					 startActivity(i);
					}
				} else if (clickedItem.contains("948")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",
								SpecificPlan.this);
					} else {
					 Intent i = new Intent(getBaseContext(), Mb_948.class);
					 i.putExtra("bundle", b);
					 startActivity(i);
					}
				} else if (clickedItem.contains("860")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",
								SpecificPlan.this);
					} else {
					 Intent i = new Intent(getBaseContext(), En_860.class);
					 i.putExtra("bundle", b);
					 startActivity(i);
					}
				} else if (clickedItem.contains("951")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",
								SpecificPlan.this);
					} else {
					 Intent i = new Intent(getBaseContext(), En_951.class);
					 i.putExtra("bundle", b);
					 startActivity(i);
					}
				} else if (clickedItem.contains("853")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",
								SpecificPlan.this);
					} else {
					 Intent i = new Intent(getBaseContext(), En_853.class);
					 i.putExtra("bundle", b);
					 startActivity(i);
					}
				} else if (clickedItem.contains("861")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",
								SpecificPlan.this);
					} else {
					 Intent i = new Intent(getBaseContext(), En_861.class);
					 i.putExtra("bundle", b);
					 startActivity(i);
					}
				} else if (clickedItem.contains("855")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",
								SpecificPlan.this);
					} else {
					 Intent i = new Intent(getBaseContext(), Sp_855.class);
					 i.putExtra("bundle", b);
					 startActivity(i);
					}
				} else if (clickedItem.contains("859")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",
								SpecificPlan.this);
					} else {
					 Intent i = new Intent(getBaseContext(), Sp_859.class);
					 i.putExtra("bundle", b);
					 startActivity(i);
					}
				} else if (clickedItem.contains("905")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",
								SpecificPlan.this);
					} else {
					 Intent i = new Intent(getBaseContext(), He_905.class);
					 i.putExtra("bundle", b);
					 startActivity(i);
					}
				}
			}
		});

	}

	/**
	 * Opens PlanInfoDetails with the whole label, code, line break and name, under the top-level
	 * extra "plan". The plan screens instead receive their flags nested under "bundle", so the two
	 * receivers read their data differently.
	 */
	public void getDetails(String clickedItem) {

		Intent i = new Intent(getBaseContext(), PlanInfoDetails.class);
		Bundle b = new Bundle();
		b.putString("plan", clickedItem);
		i.putExtras(b);

		startActivity(i);

	}

	/**
	 * The test is case sensitive: only a value containing uppercase "FALSE" hides the ad strip,
	 * and anything else, including "false", loads an ad. If the value is null, contains throws.
	 * The empty catch then leaves the layout as inflated, with no ad requested.
	 */
	private void checkAdVisibility() {
		// Local AppStatus built with the activity context. It shadows the appStatus field, which
		// is a String.
		AppStatus appStatus = new AppStatus(this);
		try {
			if (appStatus.getAdds_visibility().contains("FALSE")) {
				// Hides the whole container, so the ad area takes no space in the layout.
				LinearLayout layout = (LinearLayout) findViewById(R.id.adlin);
				layout.setVisibility(View.GONE);
			} else {
				AdView mAdView = (AdView) findViewById(R.id.adView);
				// Plain request built with no extra options set on the builder.
				AdRequest adRequest = new AdRequest.Builder().build();
				mAdView.loadAd(adRequest);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Assigns new list objects to both fields on every call rather than clearing the old ones.
	 * onCreate calls it once, before the adapter exists.
	 */
	public void prepareList() {
		// The order of this list is the grid order. Click routing reads the label text, not the
		// position, so reordering entries is safe as long as the icons below move with them. Both
		// lists hold 29 entries.
		listMenu = new ArrayList<String>();
		// Each label is the code, a line break, then the name in parentheses. Routing uses only
		// the code part, so a new plan also needs its own contains branch in the click listener,
		// placed where no earlier code matches its label.
		listMenu.add("914 \n(New Endowment Plan)");
		listMenu.add("915 \n(New Jeevan Anand)");
		listMenu.add("916 \n(New Bima Bachat)");
		listMenu.add("917 \n(Single Premium Plan)");
		listMenu.add("920 \n(New Money Back-20Year)");
		listMenu.add("921 \n(New Money Back-25Year)");
		listMenu.add("932 \n(New Children’s Money Back Plan)");
		listMenu.add("933 \n(Jeevan Lakshya)");
		listMenu.add("934 \n(Jeevan Tarun)");
		listMenu.add("935 \n(New Endowment Plus)");
		listMenu.add("936 \n(Jeevan Labh)");
		listMenu.add("943 \n(Aadhaar Stambh)");
		listMenu.add("944 \n(Aadhaar Shila)");
		listMenu.add("945 \n(Jeevan Umang)");
		listMenu.add("947 \n(Jeevan Shiromani)");
		listMenu.add("948 \n(Bima Shree)");
		listMenu.add("951 \n(Micro Bachat)");
		// The codes are not sorted: the 8xx plans follow the 9xx ones, and the grid shows them in
		// exactly this order.
		listMenu.add("849 \n(LIC's Nivesh Plus)");
		listMenu.add("858 \n(Jeevan Shanti)");
		listMenu.add("857 \n(Jeevan Akshay-VII)");
		listMenu.add("852 \n(LIC's SIIP)");
		listMenu.add("855 \n(Jeevan Amar)");
		listMenu.add("856 \n(PMV Vandana Yojana)");
		listMenu.add("859 \n(Saral Jeevan Bima)");
		listMenu.add("860 \n(Bima Jyoti)");
		listMenu.add("861 \n(Bachat Plus)");
		listMenu.add("862 \n(Saral Pension)");
		listMenu.add("863 \n(Dhan Rekha)");
		listMenu.add("905 \n(Cancer Cover)");

		// One icon per menu entry, in the same order.
		listIcon = new ArrayList<Integer>();
		// The same drawable may appear more than once. m106, for example, sits at zero-based
		// positions 4, 8 and 17, beside the labels 920, 934 and 849.
		listIcon.add(R.drawable.endowment);
		listIcon.add(R.drawable.money);
		listIcon.add(R.drawable.si171);
		listIcon.add(R.drawable.single);
		listIcon.add(R.drawable.m106);
		listIcon.add(R.drawable.m107);
		listIcon.add(R.drawable.m178);
		listIcon.add(R.drawable.e133);
		listIcon.add(R.drawable.m106);
		listIcon.add(R.drawable.c184);
		listIcon.add(R.drawable.e149);
		listIcon.add(R.drawable.e91);
		listIcon.add(R.drawable.e89);
		listIcon.add(R.drawable.m179);
		listIcon.add(R.drawable.e807);
		listIcon.add(R.drawable.e88);
		listIcon.add(R.drawable.sp162);
		listIcon.add(R.drawable.m106);
		listIcon.add(R.drawable.m107);
		listIcon.add(R.drawable.e89);
		listIcon.add(R.drawable.m108);
		listIcon.add(R.drawable.e149);
		listIcon.add(R.drawable.sp167);
		listIcon.add(R.drawable.e91);
		listIcon.add(R.drawable.sp165);
		listIcon.add(R.drawable.m107);
		listIcon.add(R.drawable.c184);
		listIcon.add(R.drawable.c103);
		// This last icon pairs with the last label, 905. Adding a label without also adding an
		// icon here leaves the two lists with different lengths.
		listIcon.add(R.drawable.j903);
	}
}
