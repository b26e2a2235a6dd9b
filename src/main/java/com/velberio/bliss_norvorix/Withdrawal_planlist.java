/*
 * Shows a grid of numbered plan tiles, each a label paired with an icon, and opens the screen for
 * the tapped plan. onCreate fills two parallel lists in prepareList, reads the registration status
 * once, gives both lists to the grid adapter, then sets up the ad strip and the banner link. A tap
 * maps the tile's label to a screen by a substring match on its plan number. In demo status, every
 * listed plan except 817 shows a registration prompt instead. getDetails is a separate entry point
 * that opens PlanInfoDetails for one plan name.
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

import norvorix.IMC_Model;

import java.util.ArrayList;

import register.AppStatus;

/**
 * Keeps no saved state of its own: every field is rebuilt in onCreate, so a re-created instance
 * reads the status and ad setting again.
 */
public class Withdrawal_planlist extends Activity {
	/**
	 * Tile labels, each a plan number, then a newline and a bracketed name; the click handler
	 * matches on the number inside this text.
	 */
	private ArrayList<String> listMenu;
	/**
	 * The tap handler reads the tapped label through this adapter by position, not from listMenu
	 * directly.
	 */
	private GridviewAdapter mAdapter;
	private GridView gridView;

	/**
	 * Read once in onCreate and compared with "demo", ignoring case, on every tap, so a status
	 * change made elsewhere is seen only after the activity is created again.
	 */
	private String appStatus;
	private ArrayList<Integer> listIcon;
	private ImageView img;

	/**
	 * Builds a dialog titled with the app name and the launcher icon. setCancelable(false) stops
	 * back presses and outside touches from closing it, so the Ok button, which cancels it, is the
	 * only way out. It is static and takes the activity because the anonymous click listener calls
	 * it with Withdrawal_planlist.this.
	 */
	private static void showDialog(String msg, Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(msg).setCancelable(false)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							final int id) {
						dialog.cancel();
					}
				});

		final AlertDialog alert = builder.create();
		alert.setIcon(R.drawable.ic_launcher);
		alert.setTitle(activity.getResources().getString(R.string.app_name));
		alert.show();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById below, including the lookups inside
		// checkAdVisibility.
		setContentView(R.layout.main);

		// Must run before the adapter is built, because the adapter receives listMenu and
		// listIcon, which are still null before this call.
		prepareList();
		appStatus = new AppStatus(getApplicationContext()).getAppStatus();
		mAdapter = new GridviewAdapter(this, listMenu, listIcon);
		gridView = (GridView) findViewById(R.id.gridView1);
		gridView.setAdapter(mAdapter);
		checkAdVisibility();

		img = (ImageView) findViewById(R.id.banner_images);
		// Opens the banner page in whatever app handles ACTION_VIEW; if no app can, startActivity
		// throws and the catch only prints the trace, so the tap shows nothing.
		img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					Uri webpage = Uri
							.parse("http://www.vendor.example");
					Intent webIntent = new Intent(Intent.ACTION_VIEW, webpage);
					startActivity(webIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int position,
					long id) {
				// The label text drives the choice below: for "817 \n(Single Premium Plan)", the
				// checks for 814, 815 and 816 fail and the 817 branch opens Si_817.
				String str = mAdapter.getItem(position);
				// A fresh Bundle per tap, marked not added and plan-specific; each branch attaches
				// it under the extra key "bundle" as a nested Bundle, so target screens find these
				// flags inside it rather than among the top-level extras.
				Bundle bundle = new Bundle();
				bundle.putBoolean("PLAN_ADDED", false);
				bundle.putBoolean("PLAN_SPECIFIC", true);
				// Runs on every tap before a branch is chosen, including taps that end in the demo
				// dialog or match no branch at all.
				new IMC_Model().setAnnuityMode(null);

				// The chain is tested top to bottom with contains, so the first code found
				// anywhere in the label wins. A new label must not contain the number of any
				// branch above its own, or it opens that branch's screen. Every branch except 817
				// shows the registration prompt when the status equals "demo", ignoring case.
				if (str.contains("814")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",
								Withdrawal_planlist.this);
					} else {
						Intent intent = new Intent(getBaseContext(),
								En_814.class);
						intent.putExtra("bundle", bundle);
						startActivity(intent);
					}

				} else if (str.contains("815")) {

					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",
								Withdrawal_planlist.this);
					} else {
						Intent intent = new Intent(getBaseContext(),
								En_815.class);
						intent.putExtra("bundle", bundle);
						startActivity(intent);
					}

				} else if (str.contains("816")) {

					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",
								Withdrawal_planlist.this);
					} else {
						Intent intent = new Intent(getBaseContext(),
								Si_816.class);
						intent.putExtra("bundle", bundle);
						startActivity(intent);
					}

				} else if (str.contains("817")) {
					// The one plan in this chain that opens even in demo status.
					Intent intent = new Intent(getBaseContext(), Si_817.class);
					intent.putExtra("bundle", bundle);
					startActivity(intent);
				} else if (str.contains("818")) {

					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",
								Withdrawal_planlist.this);
					} else {
						Intent intent = new Intent(getBaseContext(),
								Pe_818.class);
						intent.putExtra("bundle", bundle);
						startActivity(intent);
					}
				} else if (str.contains("189")) {
					// 189 is tested after 818 although its tile comes before 818 in the grid; the
					// test order matters only when one label holds two codes.
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",
								Withdrawal_planlist.this);
					} else {

						Intent intent = new Intent(getBaseContext(),
								Pe_189.class);
						intent.putExtra("bundle", bundle);
						startActivity(intent);
					}

				} else if (str.contains("850")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",
								Withdrawal_planlist.this);
					} else {
						Intent intent = new Intent(getBaseContext(),
								Pe_850.class);
						intent.putExtra("bundle", bundle);
						startActivity(intent);

					}
				}

				else if (str.contains("820")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",
								Withdrawal_planlist.this);
					} else {
						Intent intent = new Intent(getBaseContext(),
								Mb_820.class);
						intent.putExtra("bundle", bundle);
						startActivity(intent);
					}
				} else if (str.contains("821")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",
								Withdrawal_planlist.this);
					} else {
						Intent intent = new Intent(getBaseContext(),
								Mb_821.class);
						intent.putExtra("bundle", bundle);
						startActivity(intent);
					}
				} else if (str.contains("822")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",
								Withdrawal_planlist.this);
					} else {
						Intent intent = new Intent(getBaseContext(),
								Sp_822.class);
						intent.putExtra("bundle", bundle);
						startActivity(intent);
					}
				}

				else if (str.contains("823")) {

					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",
								Withdrawal_planlist.this);
					} else {
						Intent intent = new Intent(getBaseContext(),
								Sp_823.class);
						intent.putExtra("bundle", bundle);
						startActivity(intent);
					}
				} else if (str.contains("826")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",
								Withdrawal_planlist.this);
					} else {
						Intent intent = new Intent(getBaseContext(),
								Mb_826.class);
						intent.putExtra("bundle", bundle);
						startActivity(intent);
					}
				} else if (str.contains("827")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",
								Withdrawal_planlist.this);
					} else {
						Intent intent = new Intent(getBaseContext(),
								En_827.class);
						intent.putExtra("bundle", bundle);
						startActivity(intent);
					}
				} else if (str.contains("828")) {

					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",
								Withdrawal_planlist.this);
					} else {
						Intent intent = new Intent(getBaseContext(),
								Pe_828.class);
						intent.putExtra("bundle", bundle);
						startActivity(intent);
					}
				} else if (str.contains("830")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",
								Withdrawal_planlist.this);
					} else {
						Intent intent = new Intent(getBaseContext(),
								En_830.class);
						intent.putExtra("bundle", bundle);
						startActivity(intent);
					}
				} else if (str.contains("831")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",
								Withdrawal_planlist.this);
					} else {
						Intent intent = new Intent(getBaseContext(),
								SI_831.class);
						intent.putExtra("bundle", bundle);
						startActivity(intent);
					}
				} else if (str.contains("832")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",
								Withdrawal_planlist.this);
					} else {
						Intent intent = new Intent(getBaseContext(),
								Ci_832.class);
						intent.putExtra("bundle", bundle);
						startActivity(intent);
					}
				} else if (str.contains("833")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",
								Withdrawal_planlist.this);
					} else {
						Intent intent = new Intent(getBaseContext(),
								En_833.class);
						intent.putExtra("bundle", bundle);
						startActivity(intent);
					}
				} else if (str.contains("834")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",
								Withdrawal_planlist.this);
					} else {
						Intent intent = new Intent(getBaseContext(),
								Mb_834.class);
						intent.putExtra("bundle", bundle);
						startActivity(intent);
					}
				} else if (str.contains("835")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",
								Withdrawal_planlist.this);
					} else {
						Intent intent = new Intent(getBaseContext(),
								Ulip_835.class);
						intent.putExtra("bundle", bundle);
						startActivity(intent);
					}
				} else if (str.contains("836")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",
								Withdrawal_planlist.this);
					} else {
						Intent intent = new Intent(getBaseContext(),
								En_836.class);
						intent.putExtra("bundle", bundle);
						startActivity(intent);
					}
				} else if (str.contains("837")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",
								Withdrawal_planlist.this);
					} else {
						Intent intent = new Intent(getBaseContext(),
								En_837.class);
						intent.putExtra("bundle", bundle);
						startActivity(intent);
					}
				} else if (str.contains("838")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",
								Withdrawal_planlist.this);
					} else {
						Intent intent = new Intent(getBaseContext(),
								En_838.class);
						intent.putExtra("bundle", bundle);
						startActivity(intent);
					}
				} else if (str.contains("841")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",
								Withdrawal_planlist.this);
					} else {
						Intent intent = new Intent(getBaseContext(),
								Mb_841.class);
						intent.putExtra("bundle", bundle);
						startActivity(intent);
					}
				} else if (str.contains("842")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",
								Withdrawal_planlist.this);
					} else {
						Intent intent = new Intent(getBaseContext(),
								Pe_856.class);
						intent.putExtra("bundle", bundle);
						startActivity(intent);
					}
				} else if (str.contains("843")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",
								Withdrawal_planlist.this);
					} else {
						Intent intent = new Intent(getBaseContext(),
								En_843.class);
						intent.putExtra("bundle", bundle);
						startActivity(intent);
					}
				} else if (str.contains("844")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",
								Withdrawal_planlist.this);
					} else {
						Intent intent = new Intent(getBaseContext(),
								En_844.class);
						intent.putExtra("bundle", bundle);
						startActivity(intent);
					}
				} else if (str.contains("845")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",
								Withdrawal_planlist.this);
					} else {
						Intent intent = new Intent(getBaseContext(),
								Mb_845.class);
						intent.putExtra("bundle", bundle);
						startActivity(intent);
					}
				} else if (str.contains("846")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",
								Withdrawal_planlist.this);
					} else {
						Intent intent = new Intent(getBaseContext(),
								Si_846.class);
						intent.putExtra("bundle", bundle);
						startActivity(intent);
					}
				} else if (str.contains("847")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",
								Withdrawal_planlist.this);
					} else {
						Intent intent = new Intent(getBaseContext(),
								Mb_847.class);
						intent.putExtra("bundle", bundle);
						startActivity(intent);
					}
				} else if (str.contains("848")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",
								Withdrawal_planlist.this);
					} else {
						Intent intent = new Intent(getBaseContext(),
								Mb_848.class);
						intent.putExtra("bundle", bundle);
						startActivity(intent);
					}
				} else if (str.contains("853")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",
								Withdrawal_planlist.this);
					} else {
						Intent intent = new Intent(getBaseContext(),
								En_853.class);
						intent.putExtra("bundle", bundle);
						startActivity(intent);
					}
				} else if (str.contains("850")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",
								Withdrawal_planlist.this);
					} else {
						Intent intent = new Intent(getBaseContext(),
								Pe_850.class);
						intent.putExtra("bundle", bundle);
						startActivity(intent);
					}
				} else if (str.contains("855")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",
								Withdrawal_planlist.this);
					} else {
						Intent intent = new Intent(getBaseContext(),
								Sp_855.class);
						intent.putExtra("bundle", bundle);
						startActivity(intent);
					}
				} else if (str.contains("905")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",
								Withdrawal_planlist.this);
					} else {
						// He_905 is started with no extras, so it receives neither of the two
						// flags.
						Intent intent = new Intent(getBaseContext(),
								He_905.class);
						startActivity(intent);
					}
				}
			}

		});

	}

	/**
	 * Opens PlanInfoDetails with the given name under the key "plan". putExtras copies the
	 * Bundle's entries into the Intent's own extras, so this key is read at the top level, unlike
	 * the nested "bundle" extra that the grid taps send.
	 */
	public void getDetails(String plan) {
		Intent intent = new Intent(getBaseContext(), PlanInfoDetails.class);
		Bundle bundle = new Bundle();
		bundle.putString("plan", plan);
		intent.putExtras(bundle);
		startActivity(intent);

	}
	
	/**
	 * Reads the ad setting from a new AppStatus; this local shadows the String field of the same
	 * name, which this method leaves untouched.
	 */
	private void checkAdVisibility(){
		AppStatus appStatus = new AppStatus(this);
		
		// Any exception in this block is swallowed without logging, for example one from a null
		// setting or a view lookup that returns null, and the ad area then stays as the layout
		// defines it.
		try{
			/*--------------- Ad visibility Check ----------------*/
			
			String adVisibility = appStatus.getAdds_visibility();
			boolean isAdShown =false;
			
			// The match is case-sensitive and by substring: a value containing "FALSE" hides the
			// strip, while "false" or any other text loads an ad.
			if(adVisibility.contains("FALSE")){
				isAdShown = false;
				LinearLayout headerComp = (LinearLayout)findViewById(R.id.adlin);
				// GONE rather than INVISIBLE, so the hidden strip no longer takes up room in the
				// layout.
				headerComp.setVisibility(View.GONE);
			}else{
				isAdShown = true;
			}
			
			if(isAdShown){		
				
				AdView mAdView;
				mAdView = (AdView)findViewById(R.id.adView);
				// A plain request with no targeting or test-device settings.
				AdRequest TEST = new AdRequest.Builder().build();

				mAdView.loadAd(TEST);
			}
		}catch(Exception e){
			
		}
		
		
		
	}

	/**
	 * Fills both tile lists in display order; the grid shows them in this order, and a tap's
	 * position indexes into it. A new plan needs a label here, an icon at the same index below and
	 * a branch in the click handler; without the branch its tile does nothing when tapped.
	 */
	public void prepareList() {
		listMenu = new ArrayList<String>();
		// Each label starts with the plan number that the click handler searches for; the newline
		// separates the number from the bracketed name.
		listMenu.add("814 \n(New Endowment Plan)");
		listMenu.add("815 \n(New Jeevan Anand)");
		listMenu.add("816 \n(New Bima Bachat)");
		listMenu.add("817 \n(Single Premium Plan)");
		// 189 is the fifth entry, between 817 and 818, so its icon must also be fifth in listIcon,
		// as the pension icon is.
		listMenu.add("189 \n(Jeevan Akshay-VI)");
		listMenu.add("818 \n(New Jeevan Nidhi)");
		listMenu.add("820 \n(New Money Back-20Year)");
		listMenu.add("821 \n(New Money Back-25Year)");
		listMenu.add("822 \n(Anmol Jeevan -II)");
		listMenu.add("823 \n(Amulya Jeevan -II)");

		listMenu.add("826 \n(Jeevan Shagun)");
		listMenu.add("827 \n(Jeevan Rakshak)");
		listMenu.add("828 \n(Varishtha Pension Bima Yojana)");
		listMenu.add("830 \n(Limited Premium Endowment)");
		listMenu.add("831 \n(JEEVAN SANGAM)");

		listMenu.add("832 \n(New Children’s Money Back Plan)");
		listMenu.add("833 \n(Jeevan Lakshya)");
		listMenu.add("834 \n(Jeevan Tarun)");
		listMenu.add("835 \n(New Endowment Plus)");
		listMenu.add("836 \n(Jeevan Labh)");

		listMenu.add("837 \n(Jeevan Shikher)");
		listMenu.add("838 \n(Jeevan Pragati)");
		listMenu.add("841 \n(Bima Diamond)");
		listMenu.add("843 \n(Aadhaar Stambh)");
		listMenu.add("844 \n(Aadhaar Shila)");

		listMenu.add("845 \n(Jeevan Umang)");
		listMenu.add("846 \n(Jeevan Utkarsh)");
		listMenu.add("847 \n(Jeevan Shiromani)");
		listMenu.add("848 \n(Bima Shree)");
		// 850 is the thirtieth entry, matched by the first 850 branch in the click handler.
		listMenu.add("850 \n(Jeevan Shanti)");

		// The last label; 853 is the thirty-first entry, and 842, 855 and 905 have branches but no
		// label here.
		listMenu.add("853 \n(Nav Jeevan)");

		// Parallel to listMenu by index: both hold 31 entries, and the icon at position i is drawn
		// for label i. Add or remove a plan in both lists at the same position. Icons may repeat;
		// m107, for example, serves 821, 828 and 846.
		listIcon = new ArrayList<Integer>();
		listIcon.add(R.drawable.endowment);// 814
		listIcon.add(R.drawable.money);// 815
		listIcon.add(R.drawable.si171);
		listIcon.add(R.drawable.single);
		listIcon.add(R.drawable.pension);// 189
		listIcon.add(R.drawable.c103);// 818
		listIcon.add(R.drawable.m106);
		listIcon.add(R.drawable.m107);
		listIcon.add(R.drawable.sp164);
		listIcon.add(R.drawable.sp186);

		listIcon.add(R.drawable.sp190);// 826
		listIcon.add(R.drawable.m108);// 827
		listIcon.add(R.drawable.m107);// 828
		listIcon.add(R.drawable.e149);// 830
		listIcon.add(R.drawable.c184);

		listIcon.add(R.drawable.m178);// 832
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
		listIcon.add(R.drawable.m107);
		listIcon.add(R.drawable.e89);
		listIcon.add(R.drawable.m108);
		listIcon.add(R.drawable.sp167);

		// The thirty-first icon, paired with 853, which closes the index match with listMenu.
		listIcon.add(R.drawable.e91);
	}

}
