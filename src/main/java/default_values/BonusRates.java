/*
 * Holds twenty-one fixed rate tables, aRates through uRates. Each table is a single row of numeric
 * strings that ends in the literal "True". Rows differ in length, from one number (aRates) to five
 * (fRates), so callers must take the count from each table rather than assume one.
 */
package default_values;

public class BonusRates {
	
	private String[][] aRates={{"60","True"}};
	private String[][] bRates={{"45","39","35","30","True"}};
	private String[][] cRates={{"41","36","32","32","True"}};
	private String[][] dRates={{"46","37","30","True"}};
	private String[][] eRates={{"45","40","36","True"}};
	private String[][] fRates={{"46","42","38","34","34","True"}};
	private String[][] gRates={{"45","40","32","30","True"}};
	private String[][] hRates={{"31","27","23","21","True"}};
	private String[][] iRates={{"28","24","21","20","True"}};
	private String[][] jRates={{"40","38","36","34","True"}};
	private String[][] kRates={{"45","44","43","True"}};
	private String[][] lRates={{"47","42","37","True"}};
	private String[][] mRates={{"49","45","42","True"}};
	private String[][] nRates={{"38","34","True"}};
	private String[][] oRates={{"36","34","30","True"}};
	private String[][] pRates={{"40","38","34","True"}};
	private String[][] qRates={{"49","47","45","43","True"}};
	private String[][] rRates={{"53","49","46","True"}};
	/**
	 * Unlike the other tables, sRates repeats the same figure in every position.
	 */
	private String[][] sRates={{"28","28","28","True"}};
	private String[][] tRates={{"27","25","True"}};
	private String[][] uRates={{"47","44","40","True"}};
	
	/**
	 * Returns the stored array itself, not a copy, so an edited element shows on every later read;
	 * here bRates[0][0] is the first figure and bRates[0][4] the trailing "True".
	 */
	public String[][] getbRates() {
		return bRates;
	}
	public String[][] getcRates() {
		return cRates;
	}
	public String[][] getdRates() {
		return dRates;
	}
	public String[][] geteRates() {
		return eRates;
	}
	public String[][] getfRates() {
		return fRates;
	}
	public String[][] gethRates() {
		return hRates;
	}
	public String[][] getiRates() {
		return iRates;
	}
	public String[][] getjRates() {
		return jRates;
	}
	public String[][] getkRates() {
		return kRates;
	}
	public String[][] getlRates() {
		return lRates;
	}
	public String[][] getmRates() {
		return mRates;
	}
	public String[][] getnRates() {
		return nRates;
	}
	public String[][] getoRates() {
		return oRates;
	}
	public String[][] getpRates() {
		return pRates;
	}
	public String[][] getqRates() {
		return qRates;
	}
	public String[][] getrRates() {
		return rRates;
	}
	public String[][] getsRates() {
		return sRates;
	}
	public String[][] gettRates() {
		return tRates;
	}
	public String[][] getuRates() {
		return uRates;
	}

}
