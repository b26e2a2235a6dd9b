/*
 * Lists plans in a one-column table with two rows per plan: the plan's name from "planlist", then
 * its feature text fetched from the database by the matching "planNolist" entry. Both lists arrive
 * in the "bundle" extra and are paired by index, so planNolist needs at least as many entries as
 * planlist. addRow appends the rows in order and styles each one by the 1 or 2 it is given.
 */
package com.velberio.bliss_norvorix;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

import util.DBAdapter;

public  class PlanFeature extends Activity {

	private TableLayout table;
	String details,dbPath;
	int totalPlan = 0;


	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.planfeature);


		// Database folder handed to DBAdapter on every feature lookup; it is built from the
		// package name.
		this.dbPath="/data/data/" + this.getPackageName() + "/databases/";

		table = (TableLayout) findViewById(R.id.table);
		table.setHorizontalScrollBarEnabled(true);
		table.setPadding(5,0,5,15);

		Bundle bundle = getIntent().getBundleExtra("bundle");

		ArrayList<String> planlist = bundle.getStringArrayList("planlist");
		ArrayList<String> planNolist = bundle.getStringArrayList("planNolist");
		totalPlan = planlist.size();

		String[] planlistArray = planlist.toArray(new String[totalPlan]);
		String[] planNoArray = planNolist.toArray(new String[totalPlan]);
		int iCount = 0;

		// iCountCol 1 (odd) adds the name row and iCountCol 2 adds the feature row, so two plans
		// give name 1, features 1, name 2, features 2.
		for (iCount = 0; iCount <= totalPlan - 1; iCount++) {
			for (int iCountCol = 1; iCountCol <= 2; iCountCol++) {

				if (iCountCol % 2 == 0) {
					addRow(getPlanDetails(planNoArray[iCount]), iCountCol);

				} else {
					addRow(planlistArray[iCount], iCountCol);
				}

			}
		}
	}


	/**
	 * Adds a row with the given text; even rows use the alternate background.
	 */
	private void addRow(String p_Details, int countRow) {
		
		// The 1-pixel margins on the text view leave the row's black background showing around it
		// as a thin border.
		TableRow.LayoutParams params = new TableRow.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		
		params.setMargins(1, 1, 1, 1);
		
		TableRow row = new TableRow(this);
		
		TableRow.LayoutParams lp = new TableRow.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		
		row.setLayoutParams(lp);
		
		TextView textView = new TextView(this);
		
		textView.setTextSize(18);
		textView.setGravity(Gravity.LEFT);
		textView.setHorizontalScrollBarEnabled(true);
		// onCreate only ever passes 1 or 2, so name rows get gradient and feature rows get
		// gradient2.
		if (countRow % 2 == 0) {
			
			textView.setBackgroundResource(R.drawable.gradient2);
			
		} else {
			
			textView.setBackgroundResource(R.drawable.gradient);
		}

		textView.setText(p_Details);
		
		row.addView(textView, params);
		
		// add a TableRow item to your TableLayout
		row.setBackgroundColor(Color.BLACK);
		row.setHorizontalScrollBarEnabled(true);
		
		table.addView(row, new TableLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
	}

	/**
	 * Opens an adapter on dbPath for each call. The latest result is kept in details as well as
	 * returned.
	 */
	private String getPlanDetails(String planNo) {

		DBAdapter db = DBAdapter.getAdapter(getBaseContext(),this.dbPath);

		details = db.getPlanFeature(planNo);

		return details;
	}

}
