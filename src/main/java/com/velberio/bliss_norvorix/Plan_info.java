/*
 * Shows a grid of plan entries and opens a details screen for the one tapped. onCreate fills two
 * parallel lists with prepareList, hands them to a GridviewAdapter backing the GridView, then
 * shows or hides the ad strip and wires two click handlers. Tapping a cell reads its label back
 * from the adapter, finds the first numeric code from a fixed chain that the label contains, and
 * passes that code to getDetails. getDetails starts PlanInfoDetails with the code stored under the
 * key "plan". Tapping the banner image opens a web page through an ACTION_VIEW intent.
 */
package com.velberio.bliss_norvorix;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import register.AppStatus;

public class Plan_info extends Activity 
{
	private GridView gridView;
	/**
	 * Cell labels, each a numeric code, a line break and a bracketed name; the click handler
	 * matches on the code part only.
	 */
	private ArrayList<String> listMenu;
	/**
	 * Drawable resource ids, one per label at the same index.
	 */
	private ArrayList<Integer> listIcon;
	/**
	 * Kept as a field so the item click handler can read a label back by its position.
	 */
	private GridviewAdapter mAdapter;
	private ImageView img;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.main);
		// Must run before the adapter is built, because the adapter receives both lists and they
		// are null until this call.
		prepareList() ;
		mAdapter=new GridviewAdapter(Plan_info.this, listMenu, listIcon);
        gridView=(GridView)findViewById(R.id.gridView1);
       
        gridView.setAdapter(mAdapter);
        // Runs after setContentView because it looks up the ad views in the inflated layout.
        checkAdVisibility();
      img=(ImageView)findViewById(R.id.banner_images);
		
		img.setOnClickListener(new View.OnClickListener()
        {
             @Override
             public void onClick(View v) 
             {
            	
           	 // An exception from parsing or from startActivity, such as when no installed app can
           	 // handle the link, is printed and the tap does nothing more.
           	 try{
            	 Uri uri = Uri.parse("http://www.vendor.example");
     		      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
     		      startActivity(intent);
           	 }
           	 catch(Exception e)
           	 {
           		 e.printStackTrace();
           	 }
             }
		});

		
		
        
        
    	  gridView.setOnItemClickListener((parent, v, position, id) ->
          {
              // The label for the tapped cell, as the adapter returns it for that position.
              String name_plan=mAdapter.getItem(position);
             
          	// Checks run top to bottom and the first code found anywhere in the label wins, so the
          	// order decides the match if a label ever holds two codes; a label containing none of
          	// them opens nothing. Example: "936 \n(...)" fails every test above the 936 one and
          	// calls getDetails("936").
          	if(name_plan.contains("914"))
          		getDetails("914");
          	else if(name_plan.contains("915"))
          			getDetails("915");
          	else if(name_plan.contains("916"))
        			getDetails("916");
          	else if(name_plan.contains("917"))
    			getDetails("917");
          	else if(name_plan.contains("920"))
    			getDetails("920");
          	else if(name_plan.contains("921"))
    			getDetails("921");
          	else if(name_plan.contains("932"))
    			getDetails("932");
          	else if(name_plan.contains("933"))
    			getDetails("933");
          	else if(name_plan.contains("934"))
    			getDetails("934");
          	else if(name_plan.contains("935"))
    			getDetails("935");
          	else if(name_plan.contains("936"))
    			getDetails("936");
          	else if(name_plan.contains("943"))
    			getDetails("943");
          	else if(name_plan.contains("944"))
    			getDetails("944");
          	else if(name_plan.contains("945"))
    			getDetails("945");
          	else if(name_plan.contains("947"))
    			getDetails("947");
          	else if(name_plan.contains("948"))
    			getDetails("948");
          	else if(name_plan.contains("951"))
    			getDetails("951");
          	else if(name_plan.contains("814"))
    			getDetails("814");
          	else if(name_plan.contains("815"))
    			getDetails("815");
          	else if(name_plan.contains("816"))
    			getDetails("816");
          	else if(name_plan.contains("817"))
    			getDetails("817");
          	else if(name_plan.contains("818"))
    			getDetails("818");
          	else if(name_plan.contains("189"))
    			getDetails("189");
          	else if(name_plan.contains("820"))
    			getDetails("820");
          	else if(name_plan.contains("821"))
    			getDetails("821");
          	else if(name_plan.contains("822"))
    			getDetails("822");
          	else if(name_plan.contains("823"))
    			getDetails("823");
          	else if(name_plan.contains("826"))
    			getDetails("826");
          	else if(name_plan.contains("827"))
    			getDetails("827");
          	else if(name_plan.contains("830"))
    			getDetails("830");
          	else if(name_plan.contains("828"))
    			getDetails("828");
          	else if(name_plan.contains("831"))
    			getDetails("831");
          	else if(name_plan.contains("832"))
    			getDetails("832");
          	else if(name_plan.contains("833"))
    			getDetails("833");
          	else if(name_plan.contains("834"))
    			getDetails("834");
          	else if(name_plan.contains("835"))
    			getDetails("835");
          	else if(name_plan.contains("836"))
    			getDetails("836");
          	else if(name_plan.contains("837"))
    			getDetails("837");
          	else if(name_plan.contains("838"))
    			getDetails("838");
          	else if(name_plan.contains("841"))
    			getDetails("841");
          	else if(name_plan.contains("842"))
    			getDetails("842");
          	else if(name_plan.contains("843"))
    			getDetails("843");
          	else if(name_plan.contains("844"))
    			getDetails("844");
          	else if(name_plan.contains("845"))
    			getDetails("845");
          	else if(name_plan.contains("846"))
    			getDetails("846");
          	else if(name_plan.contains("847"))
    			getDetails("847");
          	else if(name_plan.contains("848"))
    			getDetails("848");
          	else if(name_plan.contains("850"))
    			getDetails("850");
          	else if(name_plan.contains("858"))
    			getDetails("858");
          	else if(name_plan.contains("857"))
    			getDetails("857");
          	else if(name_plan.contains("853"))
    			getDetails("853");
          	else if(name_plan.contains("861"))
    			getDetails("861");
          	else if(name_plan.contains("855"))
    			getDetails("855");
          	else if(name_plan.contains("859"))
    			getDetails("859");
          	else if(name_plan.contains("905"))
    			getDetails("905");
          	else if(name_plan.contains("860"))
    			getDetails("860");
          	else if(name_plan.contains("863"))
    			getDetails("863");
         });
	}
	
	/**
	 * Wraps the code in a Bundle under "plan", so the receiving screen must read that same key to
	 * know which plan to show.
	 */
	public void getDetails(String plan)
	{
		Intent i = new Intent(getBaseContext(), PlanInfoDetails.class);
		Bundle b=new Bundle();
		b.putString("plan", plan);
		i.putExtras(b);
		startActivity(i);
	}
	
	private void checkAdVisibility() 
	{
		AppStatus status = new AppStatus(this);
		// AppStatus supplies a setting string: any value containing "FALSE" hides the whole ad
		// container, anything else requests an ad. Any exception, for example a null setting or a
		// missing view, ends the method with the ad area left as the layout defines it.
		try 
		{
			if (status.getAdds_visibility().contains("FALSE")) {
				LinearLayout linear = (LinearLayout) findViewById(R.id.adlin);
				linear.setVisibility(View.GONE);
			} else {
				AdView adView = (AdView) this.findViewById(R.id.adView);
				// A default request built with no extra options.
				AdRequest adrequest = new AdRequest.Builder().build();
				adView.loadAd(adrequest);
			}

		} catch (Exception e) {}

	}

//******************** prepareList() method is use for, creating the menu(Icon And Name) list**********************	
	public void prepareList() 
    {
 	  // The order here is the grid order, not the order of the checks in the click handler.
 	  listMenu= new ArrayList<String>();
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
         listMenu.add("857 \n(Jeevan Akshay-VII)");
         listMenu.add("853 \n(Nav Jeevan)");
         listMenu.add("858 \n(Jeevan Shanti)");
         listMenu.add("859 \n(Saral Jeevan Bima)");
         listMenu.add("860 \n(Bima Jyoti)");
         listMenu.add("861 \n(Bachat Plus)");
         listMenu.add("863 \n(Dhan Rekha)");
         listMenu.add("905 \n(Cancer Cover)");
	  // listIcon must stay index-aligned with listMenu, because entry k of each feeds grid cell k.
	  // Adding, removing or reordering a plan in one list needs the same change in the other. Both
	  // hold 25 entries now.
	  listIcon=new ArrayList<Integer>();
	  // Some drawables are reused, e.g. m106 at index 4 and index 8, so an icon alone does not
	  // identify a plan.
	  listIcon.add(R.drawable.endowment);
	  listIcon.add(R.drawable.money);
	  listIcon.add(R.drawable.si171);
	  listIcon.add(R.drawable.single);
	  listIcon.add(R.drawable.m106);
	  listIcon.add(R.drawable.m107);
	  listIcon.add(R.drawable.m178);
	  listIcon.add(R.drawable.e133);
	  listIcon.add(R.drawable.m106);
	  listIcon.add(R.drawable.sp162);
	  listIcon.add(R.drawable.e149);
	  listIcon.add(R.drawable.e14);
	  listIcon.add(R.drawable.m179);
	  listIcon.add(R.drawable.e807);
	  listIcon.add(R.drawable.e88);
	  listIcon.add(R.drawable.sp162);
	  listIcon.add(R.drawable.e91);
	  listIcon.add(R.drawable.m108);
	  listIcon.add(R.drawable.m107);
	  listIcon.add(R.drawable.e89);
	  listIcon.add(R.drawable.sp167);
	  listIcon.add(R.drawable.e91);
	  listIcon.add(R.drawable.e88);
	  listIcon.add(R.drawable.c184);
	  // Index 24, pairing with the last label added above.
	  listIcon.add(R.drawable.health);
    }

}
