package com.velberio.bliss_norvorix;

import java.util.ArrayList;

import norvorix.BIMData;

/**
 * Hands the plans a BLISS plan screen computed over to BlissPlan. Each screen makes its own
 * instance, so the list is kept in a static field.
 */
public class BlissValue {

	private static ArrayList<BIMData> bimvalue = new ArrayList<BIMData>();

	public ArrayList<BIMData> getBimvalue() {
		return bimvalue;
	}

	public void setBimvalue(ArrayList<BIMData> bimvalue) {
		BlissValue.bimvalue = bimvalue;
	}
}
