/*
 * Declares the limits and settings that a plan's defaults expose: entry ages, terms, sum-assured
 * bounds and multiples, payment modes with their rebates and service tax, and DAB, CIR and TR
 * rider bounds, plus mutators for the rebate, payment terms and the fab and bonus values.
 */
package default_values;

public interface DefaultValues {
	
	int getFab();
	int getBonus();
	int getAgeMin();
	int getAgeMax();
	int getMinTerm();
	int getMaxTerm();
	int getSumAssuredMin();
	int getSumAssuredMax();
	int getSumAssuredMultiple();
	int getSumAssuredMultipleLakh();
	int getSumAssuredMultipleTen();
	int getSumAssuredMultipleTenLakh();
	int getSumAssuredMultipleTwenty();
	int getSumAssuredMultipleTwentyFive();
	String[] getPlanModes();
	double[] getModeRebate();
	double[] getModeRebateCIR();
	double[] getServiceTax();
	void setSumRebate(double rebate);	
	double getSumRebate();
	/**
	 * The rider maxima take the base sum assured, so the cap an implementation returns can vary
	 * with it.
	 */
	long getDABMax(long sumAssured);
	int getDABMin();
	int getDABAgeMin();
	int getDABAgeMax();
	long getCIRMax(long sumAssured);
	int getCIRMin();
	int getCIRAgeTerm();
	int getCIRAgeMin();
	int getCIRAgeMax();
	int getCIRTermMin();
	int getCIRTermMax();
	long getTRMax(long sumAssured);
	int getTRMin();
	int getTRAgeTerm();
	int getTRAgeMin();
	int getTRAgeMax();
	int getTRMultiple();
	int getTRTermMin();
	int getTRTermMax();
	String[] getPpt();
	String[] getTerms();
	
	void setPpt(String[] ppt);
	void setPpt();
	void resetFab();
	void resetBonus();
	public void setTerms();

}
