package com.velberio.bliss_norvorix;

/**
 * The branch codes that an SMS registration may name (License_migrate_sms checks the entered code
 * against them, ignoring case). The real list is not in the project; these are sample codes.
 */
public class Branch_list {

	private static final String[] BRANCHES = {
			"B001", "B002", "B003", "B004", "B005", "B006", "B007", "B008", "B009", "B010"
	};

	public String[] getBranchList() {
		return BRANCHES.clone();
	}
}
