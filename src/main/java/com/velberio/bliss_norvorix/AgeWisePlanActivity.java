/*
 * Lets the user pick an age, either straight from a 0–65 spinner or by choosing a date of birth,
 * and then shows only the plans suitable for that age as a grid of tiles. prepareList builds two
 * parallel lists of plan labels and icons, and getPlans asks DBAdapter for the plan codes that
 * suit the chosen age. It keeps each label containing one of those codes, together with the icon
 * at the same index, and shows the result in the grid. Picking a date fills the text field,
 * derives an age through DateCalc and moves the spinner to it. Tapping a tile opens that plan's
 * screen, or a "register" dialog when the stored app status is demo.
 */
package com.velberio.bliss_norvorix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import register.AppStatus;

import util.DBAdapter;
import util.DateCalc;

public class AgeWisePlanActivity extends Activity implements AdapterView.OnItemSelectedListener, View.OnClickListener {
	/**
	 * Starts out bound to the full plan list but hidden; it is rebound to the filtered lists and
	 * made visible only by getPlans.
	 */
	private GridView gridView;

	private GridviewAdapter mAdapter;

	private ArrayList<String> listMenu;

	private ArrayList<Integer> listIcon;
	
	/**
	 * Scratch lists refilled on every getPlans call; index i of filterlistMenu always pairs with
	 * index i of filterlistIcon because both are appended in the same step.
	 */
	private ArrayList<String> filterlistMenu;

	private ArrayList<Integer> filterlistIcon;
	
	private Spinner spinnerAge;
	
	/**
	 * Read once in onCreate, so a status change made while this activity stays alive is not seen
	 * until the activity is created again.
	 */
	private String appStatus;
	
	private ImageView img;
	private EditText txtDate;
	private Button getPlanBtn;
	private ImageButton dateBtn;
	private ArrayAdapter<String> adapterAge;
	
	private int plan = 1;					// plan code passed to DateCalc when calculating the age
	/**
	 * year, month and day hold the last date picked in the dialog; month keeps DatePicker's
	 * 0-based numbering (January is 0).
	 */
	private int spinnerPos=0, year, month, day;
	private DateCalc dateCalc;
	private Context mContext;
	private DBAdapter myAdapter;
	private String dbPath;
	private AppStatus status;
	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_age_wise_plan);
		
		
		prepareList();
		
		// Folder of the app's private databases, built from the package name and handed to
		// DBAdapter.getAdapter in getPlans.
		dbPath = "/data/data/" + this.getPackageName() + "/databases/";
		
		status = new AppStatus(this.getApplicationContext());
		appStatus = status.getAppStatus();
		
		mContext = this;
		dateCalc = new DateCalc();
		
		

		gridView = (GridView) findViewById(R.id.gridView1);
		
		mAdapter = new GridviewAdapter(this, listMenu, listIcon);

		gridView.setAdapter(mAdapter);
		// Hidden until the user asks for plans, so no tiles show before an age has been chosen.
		gridView.setVisibility(View.GONE);
		
		spinnerAge = (Spinner) findViewById(R.id.age_spinner);
		spinnerAge.setOnItemSelectedListener(this);
		
		// Fills the spinner with "0" to "65"; getProperAge relies on this adapter to map an age
		// string to a position.
		addItemsOnSpinner(spinnerAge);
		
		txtDate = (EditText) findViewById(R.id.dob_eTxt);
		dateBtn = (ImageButton) findViewById(R.id.datePic);
		dateBtn.setOnClickListener(this);
		
		getPlanBtn = (Button) findViewById(R.id.getPlanButton);
		getPlanBtn.setOnClickListener(this);
		

		// Routes a tapped tile to its plan's screen by finding the plan code inside the tile's
		// label text; branches are tried in order and the first code found wins.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// Read from mAdapter, which getPlans replaces with the filtered adapter, so
					// the position indexes the filtered list.
					String selectedItem = mAdapter.getItem(position);
					
					Bundle bundle = new Bundle();
					// Every plan screen receives the same two flags inside one extra keyed
					// "bundle".
					bundle.putBoolean("PLAN_ADDED", false);
					bundle.putBoolean("PLAN_SPECIFIC", true);
					
					if (selectedItem.contains("814")) {
						// The demo check is case-insensitive, so "Demo" or "DEMO" also blocks the
						// plan and shows the registration dialog instead.
						if(appStatus.equalsIgnoreCase("demo")){
	    	          		   showDialog("Please Register Your Application For Full Features!",AgeWisePlanActivity.this);
	    	          		   
	    	     	  	   }else{
	    	          		   Intent intent = new Intent(AgeWisePlanActivity.this.getBaseContext(), En_814.class);
								intent.putExtra("bundle", bundle);
								startActivity(intent);
	    	     	  	   }
						
					} else if (selectedItem.contains("815")) {
						if(appStatus.equalsIgnoreCase("demo")){
	    	          		   showDialog("Please Register Your Application For Full Features!",AgeWisePlanActivity.this);
	    	          		   
	    	     	  	   }else{
	    	     	  		  Intent intent = new Intent(AgeWisePlanActivity.this.getBaseContext(), En_815.class);
								intent.putExtra("bundle", bundle);
								startActivity(intent);
	    	     	  	   }
						
					} else if (selectedItem.contains("816")) {
						if(appStatus.equalsIgnoreCase("demo")){
	    	          		   showDialog("Please Register Your Application For Full Features!",AgeWisePlanActivity.this);
	    	          		   
	    	     	  	   }else{
	    	     	  		   Intent intent = new Intent(AgeWisePlanActivity.this.getBaseContext(), Si_816.class);
								intent.putExtra("bundle", bundle);
								startActivity(intent);
	    	     	  	   }
					} else if (selectedItem.contains("817")) {
						
							// This branch starts the plan screen with no demo check, so it opens
							// whatever the app status is.
							Intent intent = new Intent(AgeWisePlanActivity.this.getBaseContext(), Si_817.class);
							intent.putExtra("bundle", bundle);
							startActivity(intent);
						
					} else if (selectedItem.contains("818")) {
						if(appStatus.equalsIgnoreCase("demo")){
	    	          		   showDialog("Please Register Your Application For Full Features!",AgeWisePlanActivity.this);
	    	          		   
	    	     	  	   }else{
	    	     	  		   Intent intent = new Intent(AgeWisePlanActivity.this.getBaseContext(), Pe_818.class);
								intent.putExtra("bundle", bundle);
								startActivity(intent);
	    	     	  	   }
					} else if (selectedItem.contains("189")) {	
						if(appStatus.equalsIgnoreCase("demo")){
	    	          		   showDialog("Please Register Your Application For Full Features!",AgeWisePlanActivity.this);
	    	          		   
	    	     	  	   }else{
	    	          		   Intent intent = new Intent(AgeWisePlanActivity.this.getBaseContext(), Pe_189.class);
								intent.putExtra("bundle", bundle);
								startActivity(intent);
	    	     	  	   }						
					} else if (selectedItem.contains("820")) {
						if(appStatus.equalsIgnoreCase("demo")){
	    	          		   showDialog("Please Register Your Application For Full Features!",AgeWisePlanActivity.this);
	    	          		   
	    	     	  	   }else{
	    	     	  		  Intent intent = new Intent(AgeWisePlanActivity.this.getBaseContext(), Mb_820.class);
								intent.putExtra("bundle", bundle);
								startActivity(intent);
	    	     	  	   }
					} else if (selectedItem.contains("821")) {
						if(appStatus.equalsIgnoreCase("demo")){
	    	          		   showDialog("Please Register Your Application For Full Features!",AgeWisePlanActivity.this);
	    	          		   
	    	     	  	   }else{
	    	          		   Intent intent = new Intent(AgeWisePlanActivity.this.getBaseContext(), Mb_821.class);
								intent.putExtra("bundle", bundle);
								startActivity(intent);
	    	     	  	   }						
					} else if (selectedItem.contains("822")) {
						if(appStatus.equalsIgnoreCase("demo")){
	    	          		   showDialog("Please Register Your Application For Full Features!",AgeWisePlanActivity.this);
	    	          		   
	    	     	  	   }else{
	    	          		   Intent intent = new Intent(AgeWisePlanActivity.this.getBaseContext(), Sp_822.class);
								intent.putExtra("bundle", bundle);
								startActivity(intent);
	    	     	  	   }						
					} else if (selectedItem.contains("823")) {	
						if(appStatus.equalsIgnoreCase("demo")){
	    	          		   showDialog("Please Register Your Application For Full Features!",AgeWisePlanActivity.this);
	    	          		   
	    	     	  	   }else{
	    	          		   Intent intent = new Intent(AgeWisePlanActivity.this.getBaseContext(), Sp_823.class);
								intent.putExtra("bundle", bundle);
								startActivity(intent);
	    	     	  	   }
					} else if (selectedItem.contains("826")) {
						if(appStatus.equalsIgnoreCase("demo")){
	    	          		   showDialog("Please Register Your Application For Full Features!",AgeWisePlanActivity.this);
	    	          		   
	    	     	  	   }else{
	    	          		   Intent intent = new Intent(AgeWisePlanActivity.this.getBaseContext(), Mb_826.class);
								intent.putExtra("bundle", bundle);
								startActivity(intent);
	    	     	  	   }							
					} else if (selectedItem.contains("827")) {
						if(appStatus.equalsIgnoreCase("demo")){
	    	          		   showDialog("Please Register Your Application For Full Features!",AgeWisePlanActivity.this);
	    	          		   
	    	     	  	   }else{
	    	          		   Intent intent = new Intent(AgeWisePlanActivity.this.getBaseContext(), En_827.class);
								intent.putExtra("bundle", bundle);
								startActivity(intent);
	    	     	  	   }							
					} else if (selectedItem.contains("828")) {
						if(appStatus.equalsIgnoreCase("demo")){
	    	          		   showDialog("Please Register Your Application For Full Features!",AgeWisePlanActivity.this);
	    	          		   
	    	     	  	   }else{
	    	          		   Intent intent = new Intent(AgeWisePlanActivity.this.getBaseContext(), Pe_828.class);
								intent.putExtra("bundle", bundle);
								startActivity(intent);
	    	     	  	   }							
					} else if (selectedItem.contains("830")) {	
						if(appStatus.equalsIgnoreCase("demo")){
	    	          		   showDialog("Please Register Your Application For Full Features!",AgeWisePlanActivity.this);
	    	          		   
	    	     	  	   }else{
	    	          		   Intent intent = new Intent(AgeWisePlanActivity.this.getBaseContext(), En_830.class);
								intent.putExtra("bundle", bundle);
								startActivity(intent);
								
	    	     	  	   }
					} else if (selectedItem.contains("831")) {
						if(appStatus.equalsIgnoreCase("demo")){
	    	          		   showDialog("Please Register Your Application For Full Features!",AgeWisePlanActivity.this);
	    	          		   
	    	     	  	   }else{
	    	          		   Intent intent = new Intent(AgeWisePlanActivity.this.getBaseContext(), SI_831.class);
								intent.putExtra("bundle", bundle);
								startActivity(intent);
	    	     	  	   }
					} else if (selectedItem.contains("832")) {
						if(appStatus.equalsIgnoreCase("demo")){
	    	          		   showDialog("Please Register Your Application For Full Features!",AgeWisePlanActivity.this);
	    	          		   
	    	     	  	   }else{
	    	          		   Intent intent = new Intent(AgeWisePlanActivity.this.getBaseContext(), Ci_832.class);
								intent.putExtra("bundle", bundle);
								startActivity(intent);
	    	     	  	   }							
					} else if (selectedItem.contains("833")) {
						if(appStatus.equalsIgnoreCase("demo")){
	    	          		   showDialog("Please Register Your Application For Full Features!",AgeWisePlanActivity.this);
	    	          		   
	    	     	  	   }else{
	    	          		   Intent intent = new Intent(AgeWisePlanActivity.this.getBaseContext(), En_833.class);
								intent.putExtra("bundle", bundle);
								startActivity(intent);
								
	    	     	  	   }
					} else if (selectedItem.contains("834")) {
						if(appStatus.equalsIgnoreCase("demo")){
	    	          		   showDialog("Please Register Your Application For Full Features!",AgeWisePlanActivity.this);
	    	          		   
	    	     	  	   }else{
	    	          		   Intent intent = new Intent(AgeWisePlanActivity.this.getBaseContext(), Mb_834.class);
								intent.putExtra("bundle", bundle);
								startActivity(intent);
	    	     	  	   }						
					} else if (selectedItem.contains("835")) {
						if(appStatus.equalsIgnoreCase("demo")){
	    	          		   showDialog("Please Register Your Application For Full Features!",AgeWisePlanActivity.this);
	    	          		   
	    	     	  	   }else{
	    	          		   Intent intent = new Intent(AgeWisePlanActivity.this.getBaseContext(), Ulip_835.class);
								intent.putExtra("bundle", bundle);
								startActivity(intent);	
	    	     	  	   }
					} else if (selectedItem.contains("836")) {
						if(appStatus.equalsIgnoreCase("demo")){
	    	          		   showDialog("Please Register Your Application For Full Features!",AgeWisePlanActivity.this);
	    	          		   
	    	     	  	   }else{
	    	          		   Intent intent = new Intent(AgeWisePlanActivity.this.getBaseContext(), En_836.class);
								intent.putExtra("bundle", bundle);
								startActivity(intent);
								
	    	     	  	   }
					} else if (selectedItem.contains("837")) {	
						if(appStatus.equalsIgnoreCase("demo")){
	    	          		   showDialog("Please Register Your Application For Full Features!",AgeWisePlanActivity.this);
	    	          		   
	    	     	  	   }else{
	    	          		   Intent intent = new Intent(AgeWisePlanActivity.this.getBaseContext(), En_837.class);
								intent.putExtra("bundle", bundle);
								startActivity(intent);
	    	     	  	   }
					} else if (selectedItem.contains("838")) {
						if(appStatus.equalsIgnoreCase("demo")){
	    	          		   showDialog("Please Register Your Application For Full Features!",AgeWisePlanActivity.this);
	    	          		   
	    	     	  	   }else{
	    	          		   Intent intent = new Intent(AgeWisePlanActivity.this.getBaseContext(), En_838.class);
								intent.putExtra("bundle", bundle);
								startActivity(intent);
	    	     	  	   }
					} else if (selectedItem.contains("841")) {	
						if(appStatus.equalsIgnoreCase("demo")){
	    	          		   showDialog("Please Register Your Application For Full Features!",AgeWisePlanActivity.this);
	    	          		   
	    	     	  	   }else{
	    	          		   Intent intent = new Intent(AgeWisePlanActivity.this.getBaseContext(), Mb_841.class);
								intent.putExtra("bundle", bundle);
								startActivity(intent);
	    	     	  	   }
					} else if (selectedItem.contains("843")) {
						if(appStatus.equalsIgnoreCase("demo")){
	    	          		   showDialog("Please Register Your Application For Full Features!",AgeWisePlanActivity.this);
	    	          		   
	    	     	  	   }else{
	    	          		   Intent intent = new Intent(AgeWisePlanActivity.this.getBaseContext(), En_843.class);
								intent.putExtra("bundle", bundle);
								startActivity(intent);
								
	    	     	  	   }
					} else if (selectedItem.contains("844")) {
						if(appStatus.equalsIgnoreCase("demo")){
	    	          		   showDialog("Please Register Your Application For Full Features!",AgeWisePlanActivity.this);
	    	          		   
	    	     	  	   }else{
	    	          		   Intent intent = new Intent(AgeWisePlanActivity.this.getBaseContext(), En_844.class);
								intent.putExtra("bundle", bundle);
								startActivity(intent);
								
	    	     	  	   }						
					}

				}
		});
	}
	
	/**
	 * Static helper taking the activity explicitly; its (String, Activity) parameters keep it
	 * apart from Activity.showDialog(int), which onClick uses for the date picker.
	 */
	private static void showDialog(String msg, Activity activity){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    		// Not cancelable, so Back or a tap outside does not close it; only the Ok button
    		// dismisses it.
    		builder.setMessage(msg)
    		       .setCancelable(false)
    		       .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
    		           public void onClick(DialogInterface dialog, int id) {
    		                dialog.cancel();
    		           }
    		       });
    		AlertDialog alert = builder.create();
    		alert.setIcon(R.drawable.ic_launcher);
    		alert.setTitle(activity.getResources().getString(R.string.app_name));
    		alert.show();
	}

	/**
	 * Builds the full catalogue of tiles; each label starts with the plan code that getPlans and
	 * the tile click handler search for with contains.
	 */
	public void prepareList() {
		listMenu = new ArrayList<String>();
		filterlistMenu = new ArrayList<String>();
		// Adding items to listMenu
		listMenu.add("814 \n(New Endowment Plan)");
		listMenu.add("815 \n(New Jeevan Anand)");
		listMenu.add("816 \n(New Bima Bachat)");
		listMenu.add("817 \n(Single Premium Plan)");
		listMenu.add("189 \n(Jeevan Akshay-VI)");
		listMenu.add("818 \n(New Jeevan Nidhi)");
		listMenu.add("820 \n(New Money Back-20Year)");
		listMenu.add("821 \n(New Money Back-25Year)");
		listMenu.add("822 \n(Anmol Jeevan -II)");
		listMenu.add("823 \n(Amulya Jeevan -II)");
		listMenu.add("827 \n(Jeevan Rakshak)");
		listMenu.add("830 \n(Limited Premium Endowment)");
		listMenu.add("832 \n(New Children’s Money Back Plan)");
		listMenu.add("833 \n(Jeevan Lakshya)");
		listMenu.add("834 \n(Jeevan Tarun)");
		listMenu.add("835 \n(New Endowment Plus)");
		listMenu.add("836 \n(Jeevan Labh)");
		listMenu.add("838 \n(Jeevan Pragati)");
		listMenu.add("841 \n(Bima Diamond)");
		listMenu.add("843 \n(Aadhaar Stambh )");
		listMenu.add("844 \n(Aadhaar Shila)");

		// Preparing listIcon
		listIcon = new ArrayList<Integer>();
		filterlistIcon = new ArrayList<Integer>();
		// This list must stay parallel to listMenu: same length (21) and same order. getPlans
		// takes the icon at the label's index, so a missing or extra entry shifts icons or throws
		// IndexOutOfBoundsException.
		listIcon.add(R.drawable.endowment);
		listIcon.add(R.drawable.money);
		listIcon.add(R.drawable.si171);
		listIcon.add(R.drawable.single);
		listIcon.add(R.drawable.pension);
		listIcon.add(R.drawable.c103);
		listIcon.add(R.drawable.m106);
		listIcon.add(R.drawable.m107);
		listIcon.add(R.drawable.sp164);
		listIcon.add(R.drawable.sp186);
		
		listIcon.add(R.drawable.m108);
		listIcon.add(R.drawable.e149);
		listIcon.add(R.drawable.m178);
		listIcon.add(R.drawable.e133);
		listIcon.add(R.drawable.m106);
		listIcon.add(R.drawable.c184);
		listIcon.add(R.drawable.e149);
		listIcon.add(R.drawable.e89);
		listIcon.add(R.drawable.m179);
		listIcon.add(R.drawable.e807);
		listIcon.add(R.drawable.e88);
	}

	// add items into spinner dynamically
	private void addItemsOnSpinner(Spinner sp) {
		List<String> list = new ArrayList<String>();
		// Inclusive bound, so the spinner holds 66 items and each item's position equals its
		// numeric value, e.g. "30" sits at position 30.
		for(int i = 0; i<=65; i++){
			list.add(String.valueOf(i));
		}
		
		adapterAge = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		adapterAge
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp.setAdapter(adapterAge);

	}
	
	public int getAge(){
		// Parses the selected spinner text back into an int; the spinner only holds digit strings,
		// so the parse cannot meet other text.
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}
	
	private String getDateOfBirth(){
		return this.txtDate.getText().toString();
	}
	
	@Override
	public void onClick(View view) {
		// The date button opens the managed dialog built by onCreateDialog; the plan button
		// filters plans for the age now shown in the spinner.
		if(view.getId() == dateBtn.getId()){
			showDialog(DATE_DIALOG_ID);
		}else if(view.getId() == getPlanBtn.getId()){
			getPlans(String.valueOf(getAge()));
		}
	}
	
	/**
	 * Takes the age as text because that is what DBAdapter.getSuitablePlan is given, along with
	 * the "plans" argument.
	 */
	public void getPlans(String selectedAge){
		try {
			// Cleared first so that repeated presses do not pile up tiles from earlier ages.
			filterlistMenu.clear();
			filterlistIcon.clear();
			myAdapter = DBAdapter.getAdapter(mContext, dbPath);
			// Tiles come out in the order the database returns codes, not in catalogue order; a
			// code returned twice adds its tiles twice.
			for(String planCode : myAdapter.getSuitablePlan(selectedAge, "plans")){
				for(int i=0; i<this.listMenu.size(); i++){
					// Substring match against the whole label, so one code can select more than
					// one label if it appears in several; a code with no matching label adds
					// nothing.
					if(this.listMenu.get(i).contains(planCode)){
						filterlistMenu.add(this.listMenu.get(i));
						filterlistIcon.add(this.listIcon.get(i));
					}
				}
			}
			// A new adapter is built on every call and also stored in mAdapter, so the tile click
			// handler reads from the filtered list.
			mAdapter = new GridviewAdapter(this, filterlistMenu, filterlistIcon);
			gridView.setAdapter(mAdapter);
			gridView.setVisibility(View.VISIBLE);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * The id passed to showDialog(int) and switched on in onCreateDialog.
	 */
	static final int DATE_DIALOG_ID = 0;
	/**
	 * Runs when the user confirms a date in the picker; it writes the date into the text field,
	 * then derives the age from that text.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;
			// set selected date into the date field as dd/MM/yyyy
			String syear = String.valueOf(year);
			String smonth = String.valueOf(month + 1);
			String sday = String.valueOf(day);
			// DatePicker months are 0-based, so month < 9 means the shown month is 1 to 9 and
			// needs a leading zero; e.g. 1990, month 2, day 5 becomes "05/03/1990".
			if (month < 9) {
				smonth = "0" + smonth;
			}
			if (day < 10) {
				sday = "0" + sday;
			}
			txtDate.setText(sday + "/" + smonth + "/" + syear);
			
			// Must follow setText, because getProperAge reads the date of birth back from the text
			// field.
			getProperAge();
			
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			// set date picker as current date
			final Calendar c = Calendar.getInstance();
		    int year2 = c.get(Calendar.YEAR);
		    int month2 = c.get(Calendar.MONTH);
		    int day2 = c.get(Calendar.DAY_OF_MONTH);
		    return new DatePickerDialog(this, datePickerListener, year2, month2, day2);
		}
		// Any other id gets no dialog.
		return null;
	}
	
	/**
	 * Turns the date of birth into an age with DateCalc using the plan code in plan, then moves
	 * the spinner to that age without fetching plans; the user still has to press the plan button.
	 */
	private void getProperAge(){
		spinnerPos=0;
		// getPosition returns the index of the matching string, or -1 when the age is not one of
		// "0" to "65"; e.g. an age of "30" gives position 30.
		spinnerPos = adapterAge.getPosition(dateCalc.getCurrentAge(this.plan, getDateOfBirth()));
		// An age outside the spinner's range clears the date and warns the user, leaving the
		// spinner on its previous age.
		if (spinnerPos < 0) {
			txtDate.setText("");
			showDialog("Age from this date of birth must be between 0 and 65.", this);
			return;
		}
		spinnerAge.setSelection(spinnerPos);
	}

	/**
	 * Choosing an age in the spinner does nothing here; plans are only fetched when the plan
	 * button is pressed.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}

}
