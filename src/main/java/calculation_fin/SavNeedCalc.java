package calculation_fin;

/**
 * Saving needed for a goal: the equal monthly saving that, with the balance already saved, grows
 * to the goal amount in the given years at the given yearly rate compounded monthly.
 */
public class SavNeedCalc {

	/** Monthly saving in whole rupees; 0 when the balance alone reaches the goal. */
	public double calcSavingsNeeded(int goalYears, double ratePct, long goalAmount, long savingBalance) {
		int months = goalYears * 12;
		double r = ratePct / 100 / 12;
		double growth = Math.pow(1 + r, months);
		double remaining = goalAmount - savingBalance * growth;
		if (remaining <= 0 || months == 0) {
			return Math.max(0, Math.round(remaining));
		}
		double saving = r == 0 ? remaining / months : remaining * r / (growth - 1);
		return Math.round(saving);
	}
}
