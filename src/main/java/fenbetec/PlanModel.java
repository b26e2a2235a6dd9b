package fenbetec;

import java.io.Serializable;

/**
 * Serializable holder for one plan's table names, inputs and validation flags. Setters store
 * values unchecked, so callers own any range checks.
 */
public class PlanModel implements Serializable {
	private String BPTableName, CIRTableName, TRTableName, PWBTableName,
			planDefTableName;
	private String riderDefTableName, sumRebateTableName;
	private String dbPath, planNo, mode;
	private int advPreYear;
	/**
	 * Ages, term, ppt and pptUpto all start at 0, so a 0 can mean the value was never set.
	 */
	private int advPreCount, age = 0, dependentAge = 0, parentAge = 0,
			 partner_age = 0, childAge = 0, term = 0, ppt = 0, pptUpto = 0;
	/**
	 * Sums are long, so values above 2147483647 fit here, while MedicalReq parses sums as int.
	 */
	private long  sumAssured = 0, sumDAB = 0, sumCIR = 0, sumTR = 0;
	private boolean isAdvPreContinuation, isCIR, isChkPWBSelected,
			isEnableDAB, isEnableTR, isEnableCIR, isAgeValidated, isSAValidated;
	private String FABColumn, TakenDABRider, Gender;

	/**
	 * The defaults 1.0 and 2.0 stay in effect until setModeYears or setModeFactors is called.
	 */
	private double modeYears = 1.0;
	private double modeFactors = 2.0;

	/**
	 * Kept apart from sumAssured. Nothing in this class keeps the two in step.
	 */
	private long entered_sum = 0;

	private String PolicyDuty,PolicyOption;

	private String smokeStatus;

	private String AgeExtra;

	/**
	 * Starts as an empty string. The other String fields here stay null until they are set.
	 */
	private String sbIndex = "";

	/**
	 * These three rider flags start true, while isAgeValidated and isSAValidated start false. So
	 * an unchecked rider reads as valid, but an unchecked age or sum does not.
	 */
	private boolean isDABValidated = true, isTRValidated = true,
			isCIRValidated = true;

	private String benefitOption;

	/**
	 * The int plan number is stored as its decimal string, e.g. 814 becomes "814".
	 */
	public PlanModel(String BPTableName, String CIRTableName, String TRTableName,
			String PWBTableName, String riderDefTableName,
			String planDefTableName, String sumRebateTableName, String dbPath, int planNo) {

		this.BPTableName = BPTableName;
		this.CIRTableName = CIRTableName;
		this.TRTableName = TRTableName;
		this.PWBTableName = PWBTableName;
		this.planDefTableName = planDefTableName;
		this.riderDefTableName = riderDefTableName;
		this.sumRebateTableName = sumRebateTableName;

		// dbPath, PWBTableName, planDefTableName and sumRebateTableName have no setters, so only
		// this constructor sets them.
		this.dbPath = dbPath;
		this.planNo = String.valueOf(planNo);
	}

	/**
	 * @return sumAssured
	 */
	public long getSumAssured() {
		return sumAssured;
	}

	/**
	 * @param sumAssured
	 *            sumAssured to set
	 */
	public void setSumAssured(long sumAssured) {
		this.sumAssured = sumAssured;
	}

	/**
	 * @return sumDAB
	 */
	public long getSumDAB() {
		return sumDAB;
	}

	/**
	 * @param sumDAB
	 *            sumDAB to set
	 */
	public void setSumDAB(long sumDAB) {
		this.sumDAB = sumDAB;
	}

	/**
	 * @return sumCIR
	 */
	public long getSumCIR() {
		return sumCIR;
	}

	/**
	 * @param sumCIR
	 *            sumCIR to set
	 */
	public void setSumCIR(long sumCIR) {
		this.sumCIR = sumCIR;
	}

	/**
	 * @return sumTR
	 */
	public long getSumTR() {
		return sumTR;
	}

	/**
	 * @param sumTR
	 *            sumTR to set
	 */
	public void setSumTR(long sumTR) {
		this.sumTR = sumTR;
	}

	/**
	 * @return age
	 */
	public int getAge() {
		return age;
	}

	/**
	 * @param age
	 *            age to set
	 */
	public void setAge(int age) {
		this.age = age;
	}

	/**
	 * @return term
	 */
	public int getTerm() {
		return term;
	}

	/**
	 * @param term
	 *            term to set
	 */
	public void setTerm(int term) {
		this.term = term;
	}

	/**
	 * @return ppt
	 */
	public int getPpt() {
		return ppt;
	}

	/**
	 * @param ppt
	 *            ppt to set
	 */
	public void setPpt(int ppt) {
		this.ppt = ppt;
	}

	/**
	 * @return mode
	 */
	public String getMode() {
		return mode;
	}

	/**
	 * @param mode
	 *            mode to set
	 */
	public void setMode(String mode) {
		this.mode = mode;
	}

	/**
	 * @return BPTableName
	 */
	public String getBPTableName() {
		return BPTableName;
	}

	/**
	 * @param BPTableName
	 *            BPTableName to set
	 */
	public void setBPTableName(String BPTableName) {
		this.BPTableName = BPTableName;
	}

	/**
	 * @return CIRTableName
	 */
	public String getCIRTableName() {
		return CIRTableName;
	}

	/**
	 * @param CIRTableName
	 *            CIRTableName to set
	 */
	public void setCIRTableName(String CIRTableName) {
		this.CIRTableName = CIRTableName;
	}

	/**
	 * @return TRTableName
	 */
	public String getTRTableName() {
		return TRTableName;
	}

	/**
	 * @param TRTableName
	 *            TRTableName to set
	 */
	public void setTRTableName(String TRTableName) {
		this.TRTableName = TRTableName;
	}

	/**
	 * @return dbPath
	 */
	public String getDbPath() {
		return dbPath;
	}

	/**
	 * @return isCIR
	 */
	public boolean isCIR() {
		return isCIR;
	}

	/**
	 * @param isCIR
	 *            isCIR to set
	 */
	public void setCIR(boolean isCIR) {
		this.isCIR = isCIR;
	}

	/**
	 * @return isChkPWBSelected
	 */
	public boolean isChkPWBSelected() {
		return isChkPWBSelected;
	}

	/**
	 * @param isChkPWBSelected
	 *            isChkPWBSelected to set
	 */
	public void setChkPWBSelected(boolean isChkPWBSelected) {
		this.isChkPWBSelected = isChkPWBSelected;
	}

	public double getModeYears() {
		return modeYears;
	}

	public void setModeYears(double modeYears) {
		this.modeYears = modeYears;
	}

	/**
	 * @param modeFactors
	 *            modeFactors to set
	 */
	public void setModeFactors(double modeFactors) {
		this.modeFactors = modeFactors;
	}

	/**
	 * @return modeFactors
	 */
	public double getModeFactors() {
		return modeFactors;
	}

	/**
	 * @return isEnableDAB
	 */
	public boolean isEnableDAB() {
		return isEnableDAB;
	}

	/**
	 * @param isEnableDAB
	 *            isEnableDAB to set
	 */
	public void setEnableDAB(boolean isEnableDAB) {
		this.isEnableDAB = isEnableDAB;
	}

	/**
	 * @return isEnableTR
	 */
	public boolean isEnableTR() {
		return isEnableTR;
	}

	/**
	 * @param isEnableTR
	 *            isEnableTR to set
	 */
	public void setEnableTR(boolean isEnableTR) {
		this.isEnableTR = isEnableTR;
	}

	/**
	 * @return isEnableCIR
	 */
	public boolean isEnableCIR() {
		return isEnableCIR;
	}

	/**
	 * @param isEnableCIR
	 *            isEnableCIR to set
	 */
	public void setEnableCIR(boolean isEnableCIR) {
		this.isEnableCIR = isEnableCIR;
	}

	/**
	 * @return isAgeValidated
	 */
	public boolean isAgeValidated() {
		return isAgeValidated;
	}

	/**
	 * @param isAgeValidated
	 *            isAgeValidated to set
	 */
	public void setAgeValidated(boolean isAgeValidated) {
		this.isAgeValidated = isAgeValidated;
	}

	/**
	 * @return isSAValidated
	 */
	public boolean isSAValidated() {
		return isSAValidated;
	}

	/**
	 * @param isSAValidated
	 *            isSAValidated to set
	 */
	public void setSAValidated(boolean isSAValidated) {
		this.isSAValidated = isSAValidated;
	}

	/**
	 * @return isDABValidated
	 */
	public boolean isDABValidated() {
		return isDABValidated;
	}

	/**
	 * @param isDABValidated
	 *            isDABValidated to set
	 */
	public void setDABValidated(boolean isDABValidated) {
		this.isDABValidated = isDABValidated;
	}

	/**
	 * @return isTRValidated
	 */
	public boolean isTRValidated() {
		return isTRValidated;
	}

	/**
	 * @param isTRValidated
	 *            isTRValidated to set
	 */
	public void setTRValidated(boolean isTRValidated) {
		this.isTRValidated = isTRValidated;
	}

	/**
	 * @return isCIRValidated
	 */
	public boolean isCIRValidated() {
		return isCIRValidated;
	}

	/**
	 * @param isCIRValidated
	 *            isCIRValidated to set
	 */
	public void setCIRValidated(boolean isCIRValidated) {
		this.isCIRValidated = isCIRValidated;
	}

	/**
	 * @return planNo
	 */
	public String getPlanNo() {
		return planNo;
	}

	/**
	 * @param planNo
	 *            planNo to set
	 */
	public void setPlanNo(String planNo) {
		// Replaces the value built from the int constructor argument. Any string is accepted,
		// including non-numeric ones.
		this.planNo = planNo;
	}

	/**
	 * @return PWBTableName
	 */
	public String getPWBTableName() {
		return PWBTableName;
	}

	/**
	 * @return riderDefTableName
	 */
	public String getRiderDefTableName() {
		return riderDefTableName;
	}

	/**
	 * @param riderDefTableName
	 *            riderDefTableName to set
	 */
	public void setRiderDefTableName(String riderDefTableName) {
		this.riderDefTableName = riderDefTableName;
	}

	/**
	 * @return planDefTableName
	 */
	public String getPlanDefTableName() {
		return planDefTableName;
	}

	/**
	 * @return sumRebateTableName
	 */
	public String getSumRebateTableName() {
		return sumRebateTableName;
	}

	/**
	 * @return advPreYear
	 */
	public int getAdvPreYear() {
		return advPreYear;
	}

	/**
	 * @param advPreYear
	 *            advPreYear to set
	 */
	public void setAdvPreYear(int advPreYear) {
		this.advPreYear = advPreYear;
	}

	/**
	 * @return advPreCount
	 */
	public int getAdvPreCount() {
		return advPreCount;
	}

	/**
	 * @param advPreCount
	 *            advPreCount to set
	 */
	public void setAdvPreCount(int advPreCount) {
		this.advPreCount = advPreCount;
	}

	/**
	 * @return isAdvPreContinuation
	 */
	public boolean isAdvPreContinuation() {
		return isAdvPreContinuation;
	}

	/**
	 * @param isAdvPreContinuation
	 *            isAdvPreContinuation to set
	 */
	public void setAdvPreContinuation(boolean isAdvPreContinuation) {
		this.isAdvPreContinuation = isAdvPreContinuation;
	}

	/**
	 * @return FABColumn
	 */
	public String getFABColumn() {
		// Null until setFABColumn has been called.
		return FABColumn;
	}

	/**
	 * @param sum
	 *            sum from which the FAB column name is chosen
	 */
	public void setFABColumn(long sum) {
		// Bands by sum: up to 25000 gives FAB1, 25001 to 50000 gives FAB2, 50001 to 199999 gives
		// FAB3, and 200000 and up gives FAB4. Every long therefore lands in exactly one band, and
		// zero and negatives get FAB1. For example, 199999 gives FAB3 and 200000 gives FAB4. Each
		// lower-bound test repeats what the earlier branches already rule out.
		if (sum <= 25000)
			FABColumn = "FAB1";
		else if (sum >= 25001 && sum <= 50000)
			FABColumn = "FAB2";
		else if (sum >= 50001 && sum <= 199999)
			FABColumn = "FAB3";
		else if (sum >= 200000)
			FABColumn = "FAB4";

	}

	/**
	 * @return dependent age
	 */
	public int getdAge() {

		// Returns dependentAge, which stays 0 until setdAge is called.
		return dependentAge;
	}

	/**
	 * @param dAge
	 *            dependent age to set
	 */
	public void setdAge(int dAge) {
		this.dependentAge = dAge;
	}

	public int getParentAge() {

		return parentAge;
	}

	public void setParentAge(int pAge) {
		this.parentAge = pAge;
	}

	public int getChildAge() {

		return childAge;
	}

	public void setChildAge(int cAge) {
		this.childAge = cAge;
	}

	/**
	 * @return sbIndex
	 */
	public String getSbIndex() {
		return sbIndex;
	}

	/**
	 * @param sbIndex
	 *            sbIndex to set
	 */
	public void setSbIndex(String sbIndex) {
		this.sbIndex = sbIndex;
	}

	public long getEntered_sum() {
		return entered_sum;
	}

	public void setEntered_sum(long entered_sum) {
		this.entered_sum = entered_sum;
	}

	public String getPolicyDuty() {
		return PolicyDuty;
	}

	public void setPolicyDuty(String policyDuty) {
		PolicyDuty = policyDuty;
	}

	public String getGender() {
		return Gender;
	}

	public void setGender(String gender) {
		Gender = gender;
	}

	public String getTakenDABRider() {
		return TakenDABRider;
	}

	public void setTakenDABRider(String takenDABRider) {
		TakenDABRider = takenDABRider;
	}

	public String getBenefitOption() {
		return benefitOption;
	}

	public void setBenefitOption(String benefitOption) {
		this.benefitOption = benefitOption;
	}

	public int getPptUpto() {
		return pptUpto;
	}

	public void setPptUpto(int pptUpto) {
		this.pptUpto = pptUpto;
	}

	public String getAgeExtra() {
		return AgeExtra;
	}

	public void setAgeExtra(String ageExtra) {
		AgeExtra = ageExtra;
	}

	public int getPartner_age() {
		return partner_age;
	}

	public void setPartner_age(int partner_age) {
		this.partner_age = partner_age;
	}

	public String getPolicyOption() {
		return PolicyOption;
	}

	public void setPolicyOption(String policyOption) {
		PolicyOption = policyOption;
	}

	public String getSmokeStatus() {
		return smokeStatus;
	}

	public void setSmokeStatus(String smokeStatus) {
		this.smokeStatus = smokeStatus;
	}
}
