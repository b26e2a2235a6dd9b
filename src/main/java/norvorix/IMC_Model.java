/*
 * Holds a BIMData list plus annuity option and mode in static fields, so every instance reads and
 * writes the same values and the last setter call wins.
 */
package norvorix;

import java.util.ArrayList;

public class IMC_Model {
	private static ArrayList<BIMData> bimDataList;
	private static String annuityOption, annuityMode;
	
	public String getAnnuityMode() {
		return annuityMode;
	}
	public void setAnnuityMode(String annuityMode) {
		IMC_Model.annuityMode = annuityMode;
	}
	public void setAnnuityOption(String annuityOption) {
		IMC_Model.annuityOption = annuityOption;
	}
	public String getAnnuityOption() {
		return annuityOption;
	}
	
	public void setBimDataList(ArrayList<BIMData> bimDataList) {
		IMC_Model.bimDataList = bimDataList;
	}
	public ArrayList<BIMData> getBimDataList() {
		return bimDataList;
	}
}
