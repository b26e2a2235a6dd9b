package calculation_fin;

/**
 * Yield (IRR) of a plan: an equal investment at the start of each of the first investPeriod
 * years and the maturity amount received at the end of year maturityYr. The yield is the yearly
 * rate r at which the investments, grown at r to the maturity year, equal the maturity amount.
 */
public class Yield_calc {

	private final int investPeriod, annualInvest, maturityYr;
	private final double maturityAmnt;
	private double yieldValue;

	public Yield_calc(int investPeriod, int annualInvest, int maturityYr, double maturityAmnt) {
		this.investPeriod = investPeriod;
		this.annualInvest = annualInvest;
		this.maturityYr = maturityYr;
		this.maturityAmnt = maturityAmnt;
	}

	/** Finds r by bisection (the grown investments rise with r) and keeps it in percent. */
	public double calculateIRR() {
		double lo = -0.99, hi = 1;
		while (grown(hi) < maturityAmnt && hi < 1000) {
			hi *= 2;
		}
		for (int i = 0; i < 200; i++) {
			double mid = (lo + hi) / 2;
			if (grown(mid) < maturityAmnt) {
				lo = mid;
			} else {
				hi = mid;
			}
		}
		yieldValue = Math.round((lo + hi) / 2 * 10000) / 100.0;
		return yieldValue;
	}

	private double grown(double r) {
		double total = 0;
		for (int k = 0; k < investPeriod; k++) {
			total += annualInvest * Math.pow(1 + r, maturityYr - k);
		}
		return total;
	}

	/** The yield in percent a year, rounded to two decimals. */
	public double getYieldValue() {
		return yieldValue;
	}
}
