/*
 * Shows the details of one plan number, passed as the "plan" extra: its limits, modes and flags
 * from the PLANS table, then up to two riders from SLRIDERMAS. onCreate binds every view first,
 * builds the database folder path, and then runs the plan query followed by the rider query. Each
 * query stores its map in a field that its getter reads by IdeaMixConstants key, so a getter only
 * gives meaningful values once that map is loaded. Each query prints any exception and stops,
 * leaving the views it has not reached as the layout set them. A rider block whose slot comes back
 * empty is hidden.
 */
package com.velberio.bliss_norvorix;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Map;

import fenbetec.IdeaMixConstants;

import util.DBAdapter;

public class PlanInfoDetails extends Activity {

	// Declare the View References
	private TextView plan_tv, p_info, p_no, p_name, p_type, p_minAge, p_maxAge, p_minTerm, p_maxTerm, p_minSum, p_maxSum,
			p_mode, p_modeRebate, p_sumRebate, p_Profit, p_loan, p_st, p_rider, p_ridminage, p_ridmaxAge,
			p_ridceasingAge, p_ridminSum, p_ridmaxSum, p_ridminTerm, p_ridmaxTerm, p_backDate, p_rider_trm,
			p_ridminage_trm, p_ridmaxAge_trm, p_ridceasingAge_trm, p_ridminSum_trm, p_ridmaxSum_trm,
			p_ridminTerm_trm, p_ridmaxTerm_trm;
	/**
	 * dbPath is set in onCreate before either query runs. plan_no is the number shown in the plan
	 * number field.
	 */
	private String dbPath, plan_no;
	/**
	 * Plan column values keyed by IdeaMixConstants, loaded by getPlanDefaultsInfo and read through
	 * getPlanDef.
	 */
	private Map<Integer, String> planDefaults;
	/**
	 * Shared between getRiderDefaultInfo and getRiderDef. It is reassigned for each rider slot
	 * before that slot's getRiderDef calls, so getRiderDef reads whichever slot was set last.
	 */
	private Map<Integer, String> riderVals;
	/**
	 * Rows of the first rider block (p_) and of the second (ptr_). All eight rows of a block are
	 * hidden together when that rider slot is empty.
	 */
	private TableRow p_rider_tr, p_ridminage_tr, p_ridmaxAge_tr, p_ridceasingAge_tr,
	p_ridminSum_tr, p_ridmaxSum_tr, p_ridminTerm_tr, p_ridmaxTerm_tr, ptr_rider_tr, ptr_ridminage_tr, ptr_ridmaxAge_tr,
	ptr_ridceasingAge_tr, ptr_ridminSum_tr, ptr_ridmaxSum_tr,
	ptr_ridminTerm_tr, ptr_ridmaxTerm_tr;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.planinfodetails);
		// getExtras() is null when the activity is started with no extras, so the activity needs
		// the "plan" extra.
		plan_no = getIntent().getExtras().getString("plan");
		// Binding must come before the queries below, because they write straight into these
		// fields.
		initTextView();
		this.dbPath = "/data/data/" + this.getPackageName() + "/databases/";
		
		// Each query has its own try block, so a failure in the plan query does not stop the rider
		// query.
		getPlanDefaultsInfo("PLANS", plan_no);
		getRiderDefaultInfo("SLRIDERMAS", plan_no);
		
	}

	private void initTextView() {
		plan_tv = (TextView) findViewById(R.id.plan_txtV);
		p_info = (TextView) findViewById(R.id.p_info_textView);
		p_no = (TextView) findViewById(R.id.p_no_txtV);
		p_name = (TextView) findViewById(R.id.p_name_txtV);
		p_type = (TextView) findViewById(R.id.p_type_txtV);
		p_minAge = (TextView) findViewById(R.id.p_minAge_txtV);
		p_maxAge = (TextView) findViewById(R.id.p_maxAge_txtV);
		p_minTerm = (TextView) findViewById(R.id.p_minTerm_txtV);
		p_maxTerm = (TextView) findViewById(R.id.p_maxTerm_txtV);
		p_minSum = (TextView) findViewById(R.id.p_minSum_txtV);
		p_maxSum = (TextView) findViewById(R.id.p_maxSum_txtV);
		p_mode = (TextView) findViewById(R.id.p_mode_txtV);
		p_modeRebate = (TextView) findViewById(R.id.p_modeRebate_txtV);
		p_sumRebate = (TextView) findViewById(R.id.p_sumRebate_txtV);
		p_Profit = (TextView) findViewById(R.id.p_Profit_txtV);
		p_loan = (TextView) findViewById(R.id.p_loan_txtV);
		p_st = (TextView) findViewById(R.id.p_st_txtV);
		p_rider = (TextView) findViewById(R.id.p_rider_txtV);
		p_ridminage = (TextView) findViewById(R.id.p_ridminage_txtV);
		p_ridmaxAge = (TextView) findViewById(R.id.p_ridmaxAge_txtV);
		p_ridceasingAge = (TextView) findViewById(R.id.p_ridceasingAge_txtV);
		p_ridminSum = (TextView) findViewById(R.id.p_ridminSum_txtV);
		p_ridmaxSum = (TextView) findViewById(R.id.p_ridmaxSum_txtV);
		p_ridminTerm = (TextView) findViewById(R.id.p_ridminTerm_txtV);
		p_ridmaxTerm = (TextView) findViewById(R.id.p_ridmaxTerm_txtV);
		p_backDate = (TextView) findViewById(R.id.p_backDate_txtV);

		// Views of the second rider block, filled from rider slot 2.
		p_rider_trm = (TextView) findViewById(R.id.ptr_rider_txtV);
		p_ridminage_trm = (TextView) findViewById(R.id.ptr_ridminage_txtV);
		p_ridmaxAge_trm = (TextView) findViewById(R.id.ptr_ridmaxAge_txtV);
		p_ridceasingAge_trm = (TextView) findViewById(R.id.ptr_ridceasingAge_txtV);
		p_ridminSum_trm = (TextView) findViewById(R.id.ptr_ridminSum_txtV);
		p_ridmaxSum_trm = (TextView) findViewById(R.id.ptr_ridmaxSum_txtV);
		p_ridminTerm_trm = (TextView) findViewById(R.id.ptr_ridminTerm_txtV);
		p_ridmaxTerm_trm = (TextView) findViewById(R.id.ptr_ridmaxTerm_txtV);
		
		// Rows of the first rider block, hidden as a group when rider slot 1 is empty.
		p_rider_tr = (TableRow) findViewById(R.id.p_rider_tableRow);
		p_ridminage_tr = (TableRow) findViewById(R.id.p_ridminage_tableRow);
		p_ridmaxAge_tr = (TableRow) findViewById(R.id.p_ridmaxAge_tableRow);
		p_ridceasingAge_tr = (TableRow) findViewById(R.id.p_ridceasingAge_tableRow);
		p_ridminSum_tr = (TableRow) findViewById(R.id.p_ridminSum_tableRow);
		p_ridmaxSum_tr = (TableRow) findViewById(R.id.p_ridmaxSum_tableRow);
		p_ridminTerm_tr = (TableRow) findViewById(R.id.p_ridminTerm_tableRow);
		p_ridmaxTerm_tr = (TableRow) findViewById(R.id.p_ridmaxTerm_tableRow);
		
		// Rows of the second rider block, hidden as a group when rider slot 2 is empty.
		ptr_rider_tr = (TableRow) findViewById(R.id.ptr_rider_tableRow);
		ptr_ridminage_tr = (TableRow) findViewById(R.id.ptr_ridminage_tableRow);
		ptr_ridmaxAge_tr = (TableRow) findViewById(R.id.ptr_ridmaxAge_tableRow);
		ptr_ridceasingAge_tr = (TableRow) findViewById(R.id.ptr_ridceasingAge_tableRow);
		ptr_ridminSum_tr = (TableRow) findViewById(R.id.ptr_ridminSum_tableRow);
		ptr_ridmaxSum_tr = (TableRow) findViewById(R.id.ptr_ridmaxSum_tableRow);
		ptr_ridminTerm_tr = (TableRow) findViewById(R.id.ptr_ridminTerm_tableRow);
		ptr_ridmaxTerm_tr = (TableRow) findViewById(R.id.ptr_ridmaxTerm_tableRow);
	}

	/**
	 * The keys are the plan keys of IdeaMixConstants. A null or non-numeric value throws at equals
	 * or parseInt, and the fields after it stay as the layout left them.
	 */
	private void getPlanDefaultsInfo(String tableName, String plan) {
		try {
			DBAdapter db = DBAdapter.getAdapter(getApplicationContext(), dbPath);
			// Get Plan Details
			planDefaults = db.getPlanDefaultsInfo(tableName, plan);
			// A null map leaves every plan field as the layout set it.
			if (planDefaults != null) {
				// The plan name fills both the title view and the name field.
				plan_tv.setText(getPlanDef(IdeaMixConstants.PLAN_NAME));
				p_no.setText(plan_no);
				p_name.setText(getPlanDef(IdeaMixConstants.PLAN_NAME));
				p_type.setText(getPlanDef(IdeaMixConstants.PLAN_TYPE));
				p_minAge.setText(getPlanDef(IdeaMixConstants.MIN_AGE));
				p_maxAge.setText(getPlanDef(IdeaMixConstants.MAX_AGE));
				p_minTerm.setText(getPlanDef(IdeaMixConstants.MIN_TERM));
				p_maxTerm.setText(getPlanDef(IdeaMixConstants.MAX_TERM));
				p_minSum.setText(getPlanDef(IdeaMixConstants.MIN_SUM));

				// A stored "0" is shown as "No Limit". Any other text, such as "0.0", is shown as
				// stored.
				if (getPlanDef(IdeaMixConstants.MAX_SUM).equals("0")) {
					p_maxSum.setText("No Limit");
				} else {
					p_maxSum.setText(getPlanDef(IdeaMixConstants.MAX_SUM));
				}
				p_mode.setText(getPlanDef(IdeaMixConstants.APPLICABLE_MODES));
				// Both Y_REBATE and H_REBATE above 0 give "Yearly and Half Yearly", Y_REBATE alone
				// gives "Yearly", and H_REBATE alone gives "N/A". For example, Y_REBATE="2" with
				// H_REBATE="0" shows "Yearly".
				if (Integer.parseInt(getPlanDef(IdeaMixConstants.Y_REBATE)) > 0 && Integer.parseInt(getPlanDef(IdeaMixConstants.H_REBATE)) > 0) {
					p_modeRebate.setText("Yearly and Half Yearly ");
				} else if (Integer.parseInt(getPlanDef(IdeaMixConstants.Y_REBATE)) > 0) {
					p_modeRebate.setText("Yearly");
				} else {
					p_modeRebate.setText("N/A");
				}
				// Sum rebate is decided by the plan number text, not by the database. contains
				// matches anywhere, so a number such as 8145 counts because it includes 814.
				if (plan.contains("814") || plan.contains("815") || plan.contains("816") || plan.contains("817")
						|| plan.contains("818") || plan.contains("820") || plan.contains("821")
						|| plan.contains("861")) {
					p_sumRebate.setText("Available");
				}else { 
					p_sumRebate.setText("Not Available");
				}
				// Substring test: a PROFIT value with "Y" anywhere in it shows "With Profit". LOAN
				// is tested the same way below.
				if (getPlanDef(IdeaMixConstants.PROFIT).contains("Y")) {
					p_Profit.setText("With Profit");
				} else {
					p_Profit.setText("Without Profit");
				}
				if (getPlanDef(IdeaMixConstants.LOAN).contains("Y")) {
					p_loan.setText("Available");
				} else {
					p_loan.setText("Not Available");
				}
				p_st.setText(getPlanDef(IdeaMixConstants.SERVICE_TAX));
				// The test is case-sensitive, so a stored "true" shows "Not Applicable".
				if (getPlanDef(IdeaMixConstants.BACKDATE).contains("TRUE")) {
					p_backDate.setText("Applicable");
				} else {
					p_backDate.setText("Not Applicable");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// This method is to get specific Plan Details Value
	private String getPlanDef(int pos) {
		// A key missing from the map gives whatever get returns for it. "N/A" appears only when
		// get itself throws, for example when planDefaults is null.
		String planDef=null;
		try {
			planDef = planDefaults.get(pos);
		} catch (Exception e) {
			e.getMessage();
			planDef="N/A";
		}
		return planDef;
	}

	/**
	 * Visits rider slots 1 to 3 in order. Slot 1 fills the first block and slot 2 the second; slot
	 * 3 is read but is neither shown nor hidden. A null slot throws at isEmpty, and the catch then
	 * ends the loop, so later slots are left untouched.
	 */
	private void getRiderDefaultInfo(String tableName, String plan) {
		try {
			DBAdapter db = DBAdapter.getAdapter(getApplicationContext(),
					dbPath);
			// Get Rider Details
			Map<Integer, Map<Integer, String>> riderDefaultsInfo = db.getRiderDefaultsInfo(tableName, plan);
			
			if (riderDefaultsInfo != null) {
				for (int i = 1; i <=3; i++) {
					riderVals = riderDefaultsInfo.get(i);
					if (!riderVals.isEmpty()) {
						// riderVals has just been set for slot i, so every getRiderDef call in
						// this branch reads this slot's values.
						if (i == 1) {
							// AGE_TERM holds the rider's ceasing age.
							p_rider.setText(getRiderDef(IdeaMixConstants.RIDER_NAME));
							p_ridminage.setText(getRiderDef(IdeaMixConstants.MIN_AGE));
							p_ridmaxAge.setText(getRiderDef(IdeaMixConstants.MAX_AGE));
							p_ridceasingAge.setText(getRiderDef(IdeaMixConstants.AGE_TERM));
							p_ridminSum.setText(getRiderDef(IdeaMixConstants.MIN_SUM));
							p_ridmaxSum.setText(getRiderDef(IdeaMixConstants.MAX_SUM));
							p_ridminTerm.setText(getRiderDef(IdeaMixConstants.MIN_TERM));
							p_ridmaxTerm.setText(getRiderDef(IdeaMixConstants.MAX_TERM));
							}
						  else if(i == 2) {
							p_rider_trm.setText(getRiderDef(IdeaMixConstants.RIDER_NAME));
							p_ridminage_trm.setText(getRiderDef(IdeaMixConstants.MIN_AGE));
							p_ridmaxAge_trm.setText(getRiderDef(IdeaMixConstants.MAX_AGE));
							p_ridceasingAge_trm.setText(getRiderDef(IdeaMixConstants.AGE_TERM));
							p_ridminSum_trm.setText(getRiderDef(IdeaMixConstants.MIN_SUM));
							p_ridmaxSum_trm.setText(getRiderDef(IdeaMixConstants.MAX_SUM));
							p_ridminTerm_trm.setText(getRiderDef(IdeaMixConstants.MIN_TERM));
							p_ridmaxTerm_trm.setText(getRiderDef(IdeaMixConstants.MAX_TERM));
							}
					   } else {
					    	 // This branch runs only for an empty slot. Slot 1 hides the first
					    	 // block and slot 2 hides the second; an empty slot 3 changes nothing.
					    	 if(riderVals.isEmpty() && i == 1){
					    		 p_rider_tr.setVisibility(View.GONE);
					    		 p_ridminage_tr.setVisibility(View.GONE);
					    		 p_ridmaxAge_tr.setVisibility(View.GONE);
					    		 p_ridceasingAge_tr.setVisibility(View.GONE);
					    		 p_ridminSum_tr.setVisibility(View.GONE);
					    		 p_ridmaxSum_tr.setVisibility(View.GONE);
					    		 p_ridminTerm_tr.setVisibility(View.GONE);
					    		 p_ridmaxTerm_tr.setVisibility(View.GONE);
					    	 }else if(riderVals.isEmpty() && i == 2){
					    		ptr_rider_tr.setVisibility(View.GONE);
					    		ptr_ridminage_tr.setVisibility(View.GONE);
					    		ptr_ridmaxAge_tr.setVisibility(View.GONE);
					    		ptr_ridceasingAge_tr.setVisibility(View.GONE);
					    		ptr_ridminSum_tr.setVisibility(View.GONE);
					    		ptr_ridmaxSum_tr.setVisibility(View.GONE);
					    		ptr_ridminTerm_tr.setVisibility(View.GONE);
					    		ptr_ridmaxTerm_tr.setVisibility(View.GONE);
					       }
					    }
					  }
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// This method is to get Specific Rider Details Value
	private String getRiderDef(int pos) {
		// Reads from whichever slot getRiderDefaultInfo last stored in riderVals. As with
		// getPlanDef, "N/A" is returned only when get throws, for example when riderVals is null.
		String riderDef = null;
		try {
			riderDef = riderVals.get(pos);
		} catch (Exception e) {
			e.getMessage();
			riderDef = "N/A";
		}
		return riderDef;
	}
}
