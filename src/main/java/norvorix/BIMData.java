/*
 * Holds one plan's inputs and computed figures as a serializable record: age, term, sums assured,
 * rider sums and premiums, mode, and annuity and fund options, each read and written through a
 * plain getter and setter. A few values are static, so every record shares them: the service tax
 * array, the tax figures and a running count of plans. The constructor raises that count, and
 * setPreviewSelected moves it up or down. The date is filled lazily with the current time on its
 * first read. The mode-wise premium list feeds the per-mode premium strings, which fall back to
 * "N/A" when a slot is absent.
 */
package norvorix;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import fenbetec.PlanModel;

public class BIMData implements Serializable {

	/**
	 * Fixed, so that serialized records keep matching this class after compatible edits.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Static, so one array serves every record: setServiceTax on any instance replaces it for all
	 * of them, and it is not written out when a record is serialized.
	 */
	private static double[] servicetax;
	/**
	 * Raised by each constructor call and moved by one on each setPreviewSelected call;
	 * deserialized records skip this class's constructor, so they do not add to it, and the count
	 * itself is not serialized.
	 */
	private static int totalPlans = 0;
	/**
	 * Like taxLimit, a class-wide value that is set and read only through the static accessors,
	 * never per record.
	 */
	private static int tax = 0;
	private static int taxLimit = 0;
	private int sumAssured;
	private int deathSumAssured;
	private int age;
	private int term;
	private int plan;
	private int ppt;
	private int basicPremium;
	private int riderPremium;
	private int secondPremium;
	private int totalPremium;
	private int advPreCount;
	private int advPreYr;
	private int bonus;
	private int fab;
	private double sumRebate;
	private int sumDAB;
	private int sumTR;
	private int dabPremium;
	private int trPremium;
	private String mode;
	private String strDate;
	/**
	 * Null until it is set or first read through getDate, which then fixes it to the moment of
	 * that call.
	 */
	private Date date;
	private int childAge;
	private int dabAgeMax;
	private int dabAgeMin;
	private int trAgeMax;
	private int trAgeMin;
	private int cirAgeMax;
	private int cirAgeMin;
	private int cirPremium;
	private int modeFactor;
	/**
	 * Only getDate assigns this, keeping the calendar that stamped the date.
	 */
	private Calendar cal;
	private String name;
	/**
	 * Starts true, which matches the constructor counting every new record in totalPlans.
	 */
	private boolean isPreviewSelected=true;
	private boolean isAdvPreContinuation;
	private String planName;
	private double Interest_Rate;
	private double Initial_NAV;
	private double Growth_NAV;
	private double Commutation_amnt;
	private String medicalReq;
	private int subYearPremium;
	private int stlmntYr;
	private String sbIndex;
	private String fundType;
	private String Annuity_option;
	private String Annuity_mode;
	private double Loyality;
	private int LoyalityBenefit;
	private int Mpremium;
	private int pAge;
	private int pptUpTO;
	private int AdditionalBonus;
	private int LoyalityPercentage;
	private ArrayList<String> modeWisePremium;
	private String DAB_TYPE;
	/**
	 * Written out along with the record on serialization, so the object set here must be
	 * Serializable or null for that to succeed.
	 */
	private PlanModel planModel;
	private int jointLifeAge = 0;
	private int deferredTerm;
	private String Annuity_option_based_on;
	private String policyOption;
	private String smokeStatus;
	private String gender;
	private String benefitOption;
	private boolean isPwbTaken = false;
	private int sumCIR;
	private String yieldOption;
	private String chargesDeduction;

	/**
	 * Each new record is counted at once, because its preview flag starts out selected.
	 */
	public BIMData() {
		totalPlans++;
	}

	public static int getTax() {
		return tax;
	}

	public static void setTax(int tax) {
		BIMData.tax = tax;
	}

	public static int getTotalPlans() {
		return totalPlans;
	}

	/**
	 * Overwrites the shared count; for example, setTotalPlans(0) restarts counting from the next
	 * record constructed.
	 */
	public static void setTotalPlans(int totalPlans) {
		BIMData.totalPlans = totalPlans;
	}

	public static int getTaxLimit() {
		return taxLimit;
	}

	public static void setTaxLimit(int taxLimit) {
		BIMData.taxLimit = taxLimit;
	}

	/**
	 * On a first call with no date set, stores the current time and then returns that same Date
	 * object on every later call, so repeated reads agree. Because the stored object itself is
	 * returned, changing it changes the record.
	 */
	public Date getDate() {
		if (date == null) {
			cal = GregorianCalendar.getInstance();
			date = cal.getTime();
		}
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	/**
	 * Uses only the Date passed in, not the record's own date; pass getDate() to get the year of
	 * the record.
	 */
	public int getYear(Date date) {
		Calendar cal = GregorianCalendar.getInstance();
		cal.setTime(date);
		return cal.get(Calendar.YEAR);
	}

	/**
	 * Reads the date through getDate, so a record with no date yet is fixed to the current time
	 * first. The result is zero-based: January is 0 and
	 * December is 11.
	 */
	public int getMonth() {
		Calendar cal = GregorianCalendar.getInstance();
		cal.setTime(getDate());
		return cal.get(Calendar.MONTH);
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getStrDate() {
		return strDate;
	}

	public void setStrDate(String strDate) {
		this.strDate = strDate;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public int getPlan() {
		return plan;
	}

	public void setPlan(int plan) {
		this.plan = plan;
	}

	public int getTerm() {
		return term;
	}

	public void setTerm(int term) {
		this.term = term;
	}

	public int getPpt() {
		return ppt;
	}

	public void setPpt(int ppt) {
		this.ppt = ppt;
	}

	public int getSumAssured() {
		return sumAssured;
	}

	public void setSumAssured(int sumAssured) {
		this.sumAssured = sumAssured;
	}

	public int getBasicPremium() {
		return basicPremium;
	}

	public void setBasicPremium(int basicPremium) {
		this.basicPremium = basicPremium;
	}

	public int getSecondPremium() {
		return secondPremium;
	}

	public void setSecondPremium(int secondPremium) {
		this.secondPremium = secondPremium;
	}

	public int getRiderPremium() {
		return riderPremium;
	}

	public void setRiderPremium(int riderPremium) {
		this.riderPremium = riderPremium;
	}

	public int getTotalPremium() {
		return totalPremium;
	}

	public void setTotalPremium(int totalPremium) {
		this.totalPremium = totalPremium;
	}

	public boolean isAdvPreContinuation() {
		return isAdvPreContinuation;
	}

	public void setAdvPreContinuation(boolean isAdvPreContinuation) {
		this.isAdvPreContinuation = isAdvPreContinuation;
	}

	public int getAdvPreCount() {
		return advPreCount;
	}

	public void setAdvPreCount(int advPreCount) {
		this.advPreCount = advPreCount;
	}

	public int getAdvPreYr() {
		return advPreYr;
	}

	public void setAdvPreYr(int advPreYr) {
		this.advPreYr = advPreYr;
	}

	public int getBonus() {
		return bonus;
	}

	public void setBonus(int bonus) {
		this.bonus = bonus;
	}

	public int getFab() {
		return fab;
	}

	public void setFab(int fab) {
		this.fab = fab;
	}

	public int getSumDAB() {
		return sumDAB;
	}

	public void setSumDAB(int sumDAB) {
		this.sumDAB = sumDAB;
	}

	/**
	 * Returns the shared static array itself, so a change to its elements shows on every record.
	 */
	public double[] getServiceTax() {
		return servicetax;
	}

	/**
	 * An instance method that writes the static field, so the array set through one record is the
	 * one that all records return.
	 */
	public void setServiceTax(double[] servicetax) {
		BIMData.servicetax = servicetax;
	}

	public int getModeFactor() {
		return modeFactor;
	}

	public void setModeFactor(int modeFactor) {
		this.modeFactor = modeFactor;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSumTR() {
		return sumTR;
	}

	public void setSumTR(int sumTR) {
		this.sumTR = sumTR;
	}

	public int getDabAgeMax() {
		return dabAgeMax;
	}

	public void setDabAgeMax(int dabAgeMax) {
		this.dabAgeMax = dabAgeMax;
	}

	public int getDabAgeMin() {
		return dabAgeMin;
	}

	public void setDabAgeMin(int dabAgeMin) {
		this.dabAgeMin = dabAgeMin;
	}

	public int getCirAgeMax() {
		return cirAgeMax;
	}

	public void setCirAgeMax(int cirAgeMax) {
		this.cirAgeMax = cirAgeMax;
	}

	public int getCirAgeMin() {
		return cirAgeMin;
	}

	public void setCirAgeMin(int cirAgeMin) {
		this.cirAgeMin = cirAgeMin;
	}

	public int getTrAgeMax() {
		return trAgeMax;
	}

	public void setTrAgeMax(int trAgeMax) {
		this.trAgeMax = trAgeMax;
	}

	public int getTrAgeMin() {
		return trAgeMin;
	}

	public void setTrAgeMin(int trAgeMin) {
		this.trAgeMin = trAgeMin;
	}

	public int getDabPremium() {
		return dabPremium;
	}

	public void setDabPremium(int dabPremium) {
		this.dabPremium = dabPremium;
	}

	public int getCirPremium() {
		return cirPremium;
	}

	public void setCirPremium(int cirPremium) {
		this.cirPremium = cirPremium;
	}

	public int getTrPremium() {
		return trPremium;
	}

	public void setTrPremium(int trPremium) {
		this.trPremium = trPremium;
	}

	public int getChildAge() {
		return childAge;
	}

	public void setChildAge(int childAge) {
		this.childAge = childAge;
	}

	public boolean isPreviewSelected() {
		return isPreviewSelected;
	}

	/**
	 * Moves totalPlans by one on every call without comparing with the old flag, so the count
	 * matches the number of selected records only while each call changes the flag. For example, a
	 * new record takes the count from 0 to 1, and setPreviewSelected(false) then brings it back to
	 * 0.
	 */
	public void setPreviewSelected(boolean isPreviewSelected) {
		this.isPreviewSelected = isPreviewSelected;
		if (isPreviewSelected)
			totalPlans++;
		else
			totalPlans--;
	}

	public double getLoyality() {
		return Loyality;
	}

	public void setLoyality(double loyality) {
		Loyality = loyality;
	}

	public String getPlanName() {
		return planName;
	}

	public void setPlanName(String planName) {
		this.planName = planName;
	}

	public String getAnnuity_mode() {
		return Annuity_mode;
	}

	public void setAnnuity_mode(String annuityMode) {
		Annuity_mode = annuityMode;
	}

	public String getAnnuity_option() {
		return Annuity_option;
	}

	public void setAnnuity_option(String annuityOption) {
		Annuity_option = annuityOption;
	}

	public double getCommutation_amnt() {
		return Commutation_amnt;
	}

	public void setCommutation_amnt(double commutationAmnt) {
		Commutation_amnt = commutationAmnt;
	}

	public double getLoyalityPercentage() {
		return LoyalityPercentage;
	}

	/**
	 * Stores the value cast to int, which drops the fraction toward zero: 12.75 is kept as 12 and
	 * read back as 12.0.
	 */
	public void setLoyalityPercentage(double loyalityPercentage) {
		LoyalityPercentage = (int) loyalityPercentage;
	}

	public int getLoyalityBenefit() {
		return LoyalityBenefit;
	}

	public void setLoyalityBenefit(int loyalityBenefit) {
		LoyalityBenefit = loyalityBenefit;
	}

	public int getMPremium() {
		return Mpremium;
	}

	/**
	 * Narrows the long to int, so only amounts within the int range read back unchanged;
	 * 2147483648 would read back as -2147483648.
	 */
	public void setMPremium(long premium) {
		Mpremium = (int) premium;
	}

	/**
	 * Backed by the pAge field.
	 */
	public int getParentAge() {
		return pAge;
	}

	public void setParentAge(int pAge) {
		this.pAge = pAge;
	}

	/**
	 * Backed by the pptUpTO field, which is kept apart from ppt.
	 */
	public int getPptUpto() {
		return pptUpTO;
	}

	public void setPptUpto(int pptUpTO) {
		this.pptUpTO = pptUpTO;
	}

	public int getAdditionalBonus() {
		return AdditionalBonus;
	}

	public void setAdditionalBonus(int additionalBonus) {
		AdditionalBonus = additionalBonus;
	}

	public double getInterest_Rate() {
		return Interest_Rate;
	}

	public void setInterest_Rate(double interestRate) {
		Interest_Rate = interestRate;
	}

	public double getInitial_NAV() {
		return Initial_NAV;
	}

	public void setInitial_NAV(double initialNav) {
		Initial_NAV = initialNav;
	}

	public double getGrowth_NAV() {
		return Growth_NAV;
	}

	public void setGrowth_NAV(double growthNav) {
		Growth_NAV = growthNav;
	}

	public int getSubYearPremium() {
		return subYearPremium;
	}

	public void setSubYearPremium(int subYearPremium) {
		this.subYearPremium = subYearPremium;
	}

	public int getStlmntYr() {
		return stlmntYr;
	}

	public void setStlmntYr(int stlmntYr) {
		this.stlmntYr = stlmntYr;
	}

	public String getMedicalReq() {
		return medicalReq;
	}

	public void setMedicalReq(String medicalReq) {
		this.medicalReq = medicalReq;
	}

	public String getSbIndex() {
		return sbIndex;
	}

	public void setSbIndex(String sbIndex) {
		this.sbIndex = sbIndex;
	}

	public String getFundType() {
		return fundType;
	}

	public void setFundType(String fundType) {
		this.fundType = fundType;
	}

	public ArrayList<String> getModeWisePremium() {
		return modeWisePremium;
	}

	/**
	 * The list is stored by reference, so later edits to the passed list change what the per-mode
	 * getters return.
	 */
	public void setModeWisePremium(ArrayList<String> modeWisePremium) {
		this.modeWisePremium = modeWisePremium;
	}

	/**
	 * The premium of one mode from modeWisePremium, whose slots are 0 Yearly, 1 Half Yearly, 2
	 * Quarterly, 3 Monthly; "N/A" when the plan has no such slot (a single-premium plan has none).
	 */
	private String getModePremium(int slot) {
		// A list of two entries gives values for Yearly and Half Yearly and "N/A" for Quarterly
		// and Monthly; a slot within range that holds null comes back as null, not "N/A".
		return modeWisePremium != null && modeWisePremium.size() > slot ? modeWisePremium.get(slot) : "N/A";
	}

	public String getYearlyPremium() {
		return getModePremium(0);
	}

	public String gethalfYearlyPremium() {
		return getModePremium(1);
	}

	public String getQuarterlyPremium() {
		return getModePremium(2);
	}

	public String getMonthlyPremium() {
		return getModePremium(3);
	}

	/** The total premium when the plan is paid in one go (mode "Single"), else "N/A". */
	public String getSinglePremium() {
		// The mode is compared ignoring case, so "single" also matches, and a null mode gives
		// "N/A". The figure returned is totalPremium, not basicPremium.
		return "Single".equalsIgnoreCase(mode) ? String.valueOf(totalPremium) : "N/A";
	}

	/** The basic premium comes from the rate tables before tax is added. */
	public int getBasicPremiumWithoutTax() {
		// Returns the same value as getBasicPremium; nothing is subtracted here.
		return basicPremium;
	}

	public String getDAB_TYPE() {
		return DAB_TYPE;
	}

	public void setDAB_TYPE(String dabType) {
		DAB_TYPE = dabType;
	}

	public int getJointLifeAge() {
		return jointLifeAge;
	}

	public void setJointLifeAge(int jointLifeAge) {
		this.jointLifeAge = jointLifeAge;
	}

	public int getDeferredTerm() {
		return deferredTerm;
	}

	public void setDeferredTerm(int deferredTerm) {
		this.deferredTerm = deferredTerm;
	}

	public String getAnnuity_option_based_on() {
		return Annuity_option_based_on;
	}

	public void setAnnuity_option_based_on(String annuityOptionBasedOn) {
		Annuity_option_based_on = annuityOptionBasedOn;
	}

	public String getPolicyOption() {
		return policyOption;
	}

	public void setPolicyOption(String policyOption) {
		this.policyOption = policyOption;
	}

	public int getDeathSumAssured() {
		return deathSumAssured;
	}

	public void setDeathSumAssured(int deathSumAssured) {
		this.deathSumAssured = deathSumAssured;
	}

	public String getSmokeStatus() {
		return smokeStatus;
	}

	public void setSmokeStatus(String smokeStatus) {
		this.smokeStatus = smokeStatus;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getBenefitOption() {
		return benefitOption;
	}

	public void setBenefitOption(String benefitOption) {
		this.benefitOption = benefitOption;
	}

	public double getSumRebate() {
		return sumRebate;
	}

	public void setSumRebate(double sumRebate) {
		this.sumRebate = sumRebate;
	}

	public PlanModel getPlanModel() {
		return planModel;
	}

	public void setPlanModel(PlanModel planModel) {
		this.planModel = planModel;
	}

	public boolean isPwbTaken() {
		return isPwbTaken;
	}

	public void setPwbTaken(boolean isPwbTaken) {
		this.isPwbTaken = isPwbTaken;
	}

	public int getSumCIR() {
		return sumCIR;
	}

	public void setSumCIR(int sumCIR) {
		this.sumCIR = sumCIR;
	}

	public String getYieldOption() {
		return yieldOption;
	}

	public void setYieldOption(String yieldOption) {
		this.yieldOption = yieldOption;
	}

	public String getChargesDeduction() {
		return chargesDeduction;
	}

	public void setChargesDeduction(String chargesDeduction) {
		this.chargesDeduction = chargesDeduction;
	}
}
