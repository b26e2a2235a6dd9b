package norvorix;

import java.util.List;

public interface IMC {
	
	void calculatePlan();
	void calculateCrorpatiPlan();
	void calculateSpecificPlan();
	void calculateBlissPlan();
	/**
	 * Overload of calculateBlissPlan that also takes the bliss plan type, such as "HappyFamily".
	 */
	void calculateBlissPlan(String blissType);
	void stopCalculating();
	List<String> getColumnNames();
	
}
