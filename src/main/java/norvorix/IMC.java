package norvorix;

import java.util.List;

public interface IMC {
	
	void calculatePlan();
	void calculateCrorpatiPlan();
	void calculateSpecificPlan();
	void calculateBlissPlan();
	/**
	 * Overload of calculateBlissPlan that also takes a mode adjustment string.
	 */
	void calculateBlissPlan(String modeAdjust);
	void stopCalculating();
	List<String> getColumnNames();
	
}
