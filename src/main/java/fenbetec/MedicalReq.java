/*
 * Fetches a medical-requirements string through DBAdapter for a premium, sum, age and code. The
 * second overload first adjusts the premium by plan-number group. Both overloads pass "0" in place
 * of the sum once it reaches 5000001, and both return the MedicalReq field, which a parse or
 * lookup exception leaves unchanged.
 */
package fenbetec;

import android.content.Context;

import util.DBAdapter;

public class MedicalReq {
	private DBAdapter myAdapter;
	private Context context;
	private String dbPath;
	String MedicalReq;

	public MedicalReq() {
		dbPath = "/data/data/com.bliss.bliss_pre_ad/databases/";
	}

	public String MedicalRequirements(String premium, String sum, String age,
			String code) {
		try {
			myAdapter = DBAdapter.getAdapter(context, dbPath);
			// The threshold is inclusive: a sum of 5000001 sends "0", while 5000000 sends the sum
			// itself. A non-numeric sum throws here and skips the lookup.
			if (Integer.parseInt(sum) >= 5000001)
				MedicalReq = myAdapter.getMedicalReq(premium, "0", age, code);
			else
				MedicalReq = myAdapter.getMedicalReq(premium, sum, age, code);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return MedicalReq;
	}

	/**
	 * Example: plan 815 with premium 1000 and sum 200000 gives (long)1250.0 + 200000 = 201250.
	 * Plan 816 with premium 1000 and sum 200 gives 800. Other plans keep the premium as given.
	 */
	public String MedicalRequirements(int planNo, String premium, String sum,
			String age, String code) {
		try {
			myAdapter = DBAdapter.getAdapter(context, dbPath);

			// the amount used for the lookup depends on the plan group
			if (planNo == 814 || planNo == 818 || planNo == 822 || planNo == 823
					|| planNo == 827 || planNo == 832 || planNo == 833
					|| planNo == 838 || planNo == 843 || planNo == 844
					|| planNo == 914 || planNo == 932 || planNo == 933
					|| planNo == 943 || planNo == 944)
				premium = String.valueOf(Integer.parseInt(premium)
						+ Integer.parseInt(sum));

			else if (planNo == 816 || planNo == 817 || planNo == 916
					|| planNo == 917)
				premium = String.valueOf(Integer.parseInt(premium)
						- Integer.parseInt(sum));

			else if (planNo == 815 || planNo == 820 || planNo == 821
					|| planNo == 830 || planNo == 834 || planNo == 915
					|| planNo == 920 || planNo == 921 || planNo == 934)
				premium = String.valueOf((long) (Integer.parseInt(premium) * 1.25)
						+ Integer.parseInt(sum));

			if (Integer.parseInt(sum) >= 5000001)
				MedicalReq = myAdapter.getMedicalReq(premium, "0", age, code);
			else
				MedicalReq = myAdapter.getMedicalReq(premium, premium, age, code);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return MedicalReq;
	}
}
