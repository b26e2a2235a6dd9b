package calculation_fin;

/**
 * Retirement need analysis: the yearly pension wanted (at today's prices) grows with inflation
 * until retirement; the corpus needed at retirement pays that pension at the start of each
 * pension year, still growing with inflation, while the rest earns the savings interest rate;
 * the yearly saving needed builds that corpus by retirement, saved at the end of each year.
 */
public class Ret_Need_AnalysisCal {

	private final int age, retireAge, pensionYears;
	private final double pension, inflationRate, interestRate;

	public Ret_Need_AnalysisCal(int age, int retireAge, double pension, int pensionYears,
			double inflationRate, double interestRate) {
		this.age = age;
		this.retireAge = retireAge;
		this.pension = pension;
		this.pensionYears = pensionYears;
		this.inflationRate = inflationRate;
		this.interestRate = interestRate;
	}

	public long getPensionAtRetirement() {
		return Math.round(pension * Math.pow(1 + inflationRate / 100, retireAge - age));
	}

	public long getCorpusNeeded() {
		double first = pension * Math.pow(1 + inflationRate / 100, retireAge - age);
		double corpus = 0;
		for (int k = 0; k < pensionYears; k++) {
			corpus += first * Math.pow((1 + inflationRate / 100) / (1 + interestRate / 100), k);
		}
		return Math.round(corpus);
	}

	/** The corpus itself when retirement is now. */
	public long getYearlySaving() {
		int years = retireAge - age;
		double i = interestRate / 100;
		if (years == 0) {
			return getCorpusNeeded();
		}
		return Math.round(getCorpusNeeded() * i / (Math.pow(1 + i, years) - 1));
	}
}
