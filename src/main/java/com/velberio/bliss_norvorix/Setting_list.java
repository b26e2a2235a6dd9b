/*
 * Shows a grid of four settings entries and acts on a tap according to the tapped label's text.
 * Two labels open other activities, one opens a store page through a view intent, and one flips
 * the ad-visibility flag kept by AppStatus. On creation it builds parallel label and icon lists
 * for the grid adapter. It reads the stored flag to either hide the ad container or load a banner,
 * and pins the grid to the top of its parent.
 */
package com.velberio.bliss_norvorix;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import register.AppStatus;

public class Setting_list extends Activity {
	private GridView gridView;
	private GridviewAdapter mAdapter;
	private ArrayList<String> listMenu;
	private ArrayList<Integer> listIcon;

	private LinearLayout grid_ll;
	public static Activity handleToClose;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// The adapter built below receives listMenu and listIcon, so prepareList must run before
		// it or the adapter would get null lists.
		prepareList();
		checkAdVisibility();
		// A static field holds the current instance while it is alive, so it can be reached without
		// an Intent; onDestroy clears it.
		handleToClose=this;

		mAdapter = new GridviewAdapter(this, listMenu, listIcon);
		gridView = (GridView) findViewById(R.id.gridView1);
		gridView.setAdapter(mAdapter);
		

		grid_ll = (LinearLayout) findViewById(R.id.grid);
		// The cast requires the grid's parent to be a RelativeLayout; the params are set back so
		// the added top rule takes effect.
		RelativeLayout.LayoutParams params0 = (RelativeLayout.LayoutParams) grid_ll
				.getLayoutParams();
		params0.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		grid_ll.setLayoutParams(params0);

		// grid item click.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Dispatch matches label text, so these strings must stay in step with
				// prepareList; "Hide/Show Ads " (trailing space) is caught by contains("Hide"),
				// not equals.
				String s1 = mAdapter.getItem(position);
				if (s1.equals("Signature")) {
					Intent i = new Intent(getBaseContext(), AgentProfileActivity.class);
					startActivity(i);
				} else if (s1.equals("License Info")) {
					Intent i = new Intent(getBaseContext(), License_info.class);
					startActivity(i);
				} else if (s1.equals("Update")) {
					try {
						Uri uri = Uri.parse("https://play.google.com/store/apps/details?id="
								+ "com.velberio.bliss_norvorix" + "&hl=en");
						Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(goToMarket);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (s1.contains("Hide")) {

					AppStatus status = new AppStatus(Setting_list.this);
					try {
						// A flag containing "TRUE" means ads are shown, so a tap stores the
						// opposite value; the layout only reflects it when checkAdVisibility next
						// runs in onCreate. Exceptions are swallowed and no toast appears.
						if (status.getAdds_visibility().contains("TRUE")) {
							status.setAdds_visibility("FALSE");
							Toast.makeText(getApplicationContext(),
									"Ads Hide Feature Active.",
									Toast.LENGTH_SHORT).show();
						} else {
							status.setAdds_visibility("TRUE");
							Toast.makeText(getApplicationContext(),
									"Ads Hide Feature Inactive.",
									Toast.LENGTH_SHORT).show();
						}

					} catch (Exception e) {
					}
				}

			}
		});
	}

	private void checkAdVisibility() {
		AppStatus status = new AppStatus(this);
		try {
			// Any value containing "FALSE" hides the ad container; anything else loads a banner,
			// and an exception skips both.
			if (status.getAdds_visibility().contains("FALSE")) {
				LinearLayout ad_container = (LinearLayout) findViewById(R.id.adlin);
				ad_container.setVisibility(View.INVISIBLE);
			} else {
				AdView mAdView = (AdView) findViewById(R.id.adView);
				AdRequest adReq = new AdRequest.Builder().build();
				mAdView.loadAd(adReq);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The lists pair by index (label i shows icon i), so entries must be added to both in the same
	 * order.
	 */
	public void prepareList() {
		listMenu = new ArrayList<String>();
		listMenu.add("Signature");
		listMenu.add("License Info");
		listMenu.add("Hide/Show Ads ");
		listMenu.add("Update");
		
		listIcon = new ArrayList<Integer>();
		listIcon.add(R.drawable.c90);
		listIcon.add(R.drawable.note);
		listIcon.add(R.drawable.late);
		listIcon.add(R.drawable.trial);
	}

	@Override
	protected void onDestroy() {
		// Clears the static handle only if it still points here, so a newer instance that replaced
		// it is not wiped.
		if (handleToClose == this) {
			handleToClose = null;
		}
		super.onDestroy();
	}

}
