/*
 * Holds one added plan as plain fields filled one at a time through setters, with no constructor
 * arguments and no checks on what is stored. Most amounts, rates and terms are kept as text
 * exactly as given. The maturity and bonus totals are doubles, and the illustration rows,
 * mode-wise premiums and calendar entries are lists. Only some fields have getters, and
 * PlanListGridItem reads the number, name, member, age, terms and premiums from them to fill each
 * grid cell. Any field never set stays null, or 0.0 for the doubles.
 */
package adapter;

import java.util.List;

/**
 * One plan added for a family member: who it is for, its terms, its mode-wise premiums and its
 * illustration rows (the report's plan entry, also shown in the plan grid).
 */
public class PlanListClass {

    private String UId;
    private String PlanNumber;
    private String PlanName;
    private String GivenName;
    /**
     * Kept as text, not a number: PlanListGridItem prints it after "Age " exactly as stored, so
     * any formatting has to happen before it is set.
     */
    private String GivenAge;
    private String GivenDob;
    private String GivenGender;
    private String ProposerAge;
    private String SumAssured;
    private String PlanTerm;
    private String PayingTerm;
    /**
     * PlanListGridItem compares this with "N/A" exactly and case-sensitively, and shows any other
     * text, "n/a" included, as the yearly premium.
     */
    private String PremiumYear;
    private String PremiumHalfYear;
    private String PremiumQuarter;
    private String PremiumMonth;
    /**
     * Shown in the grid only when PremiumYear is exactly "N/A".
     */
    private String PremiumSingle;
    private String MaturityDate;
    private String DABSum;
    private String CIRSum;
    private String TRSum;
    private String TaxRate;
    private String RevBonusRate;
    private String LoyalityBonusRate;
    private String FinalBonusRate;
    private String GivenDoc;
    private String PurchasePrice;
    private String SelectedPensionType;
    private String TaxPercentage;
    private String SelectedMode;
    private String LoanPercentage;
    private String ReinvestmentPercentage;
    /**
     * This and the two bonus totals below have setters but no getters, so they stay 0.0 until set
     * and nothing in this class reads them back.
     */
    private double MaturtiyAmount;
    private double FinalBonus;
    private double LoyalityBonus;
    /**
     * The field has the same name as its element type. In an expression inside this class the bare
     * name means the field, and the type is meant only where a type is expected, as in
     * List<PlanMixList>.
     */
    private List<PlanMixList> PlanMixList;
    /**
     * Mode-wise premiums as a list of text, held apart from the single premium fields above; this
     * class does not keep the two in step.
     */
    private List<String> NewModeWisePremium;
    private List<FamilyCalendarReport> FamilyCalendarReports;

    public String getUId() {
        return UId;
    }

    public void setUId(String uId) {
        UId = uId;
    }

    public String getPlanNumber() {
        return PlanNumber;
    }

    public void setPlanNumber(String planNumber) {
        PlanNumber = planNumber;
    }

    public String getPlanName() {
        return PlanName;
    }

    public void setPlanName(String planName) {
        PlanName = planName;
    }

    public String getGivenName() {
        return GivenName;
    }

    public void setGivenName(String givenName) {
        GivenName = givenName;
    }

    public String getGivenAge() {
        return GivenAge;
    }

    public void setGivenAge(String givenAge) {
        GivenAge = givenAge;
    }

    public void setGivenDob(String givenDob) {
        GivenDob = givenDob;
    }

    public void setGivenGender(String givenGender) {
        GivenGender = givenGender;
    }

    public void setProposerAge(String proposerAge) {
        ProposerAge = proposerAge;
    }

    public void setSumAssured(String sumAssured) {
        SumAssured = sumAssured;
    }

    public String getPlanTerm() {
        return PlanTerm;
    }

    public void setPlanTerm(String planTerm) {
        PlanTerm = planTerm;
    }

    public String getPayingTerm() {
        return PayingTerm;
    }

    public void setPayingTerm(String payingTerm) {
        PayingTerm = payingTerm;
    }

    public String getPremiumYear() {
        return PremiumYear;
    }

    public void setPremiumYear(String premiumYear) {
        PremiumYear = premiumYear;
    }

    public void setPremiumHalfYear(String premiumHalfYear) {
        PremiumHalfYear = premiumHalfYear;
    }

    public void setPremiumQuarter(String premiumQuarter) {
        PremiumQuarter = premiumQuarter;
    }

    public void setPremiumMonth(String premiumMonth) {
        PremiumMonth = premiumMonth;
    }

    public String getPremiumSingle() {
        return PremiumSingle;
    }

    public void setPremiumSingle(String premiumSingle) {
        PremiumSingle = premiumSingle;
    }

    public void setMaturityDate(String maturityDate) {
        MaturityDate = maturityDate;
    }

    public void setDABSum(String dABSum) {
        DABSum = dABSum;
    }

    public void setCIRSum(String cIRSum) {
        CIRSum = cIRSum;
    }

    public void setTRSum(String tRSum) {
        TRSum = tRSum;
    }

    public void setTaxRate(String taxRate) {
        TaxRate = taxRate;
    }

    public void setRevBonusRate(String revBonusRate) {
        RevBonusRate = revBonusRate;
    }

    public void setLoyalityBonusRate(String loyalityBonusRate) {
        LoyalityBonusRate = loyalityBonusRate;
    }

    public void setFinalBonusRate(String finalBonusRate) {
        FinalBonusRate = finalBonusRate;
    }

    public String getGivenDoc() {
        return GivenDoc;
    }

    public void setGivenDoc(String givenDoc) {
        GivenDoc = givenDoc;
    }

    public void setPurchasePrice(String purchasePrice) {
        PurchasePrice = purchasePrice;
    }

    public void setSelectedPensionType(String selectedPensionType) {
        SelectedPensionType = selectedPensionType;
    }

    public void setTaxPercentage(String taxPercentage) {
        TaxPercentage = taxPercentage;
    }

    public void setSelectedMode(String selectedMode) {
        SelectedMode = selectedMode;
    }

    public void setLoanPercentage(String loanPercentage) {
        LoanPercentage = loanPercentage;
    }

    public void setReinvestmentPercentage(String reinvestmentPercentage) {
        ReinvestmentPercentage = reinvestmentPercentage;
    }

    public void setMaturtiyAmount(double maturtiyAmount) {
        MaturtiyAmount = maturtiyAmount;
    }

    public void setFinalBonus(double finalBonus) {
        FinalBonus = finalBonus;
    }

    public void setLoyalityBonus(double loyalityBonus) {
        LoyalityBonus = loyalityBonus;
    }

    /**
     * Stores the caller's list itself rather than a copy, so rows added to that list later also
     * belong to this plan.
     */
    public void setPlanMixList(List<PlanMixList> planMixList) {
        PlanMixList = planMixList;
    }

    public void setNewModeWisePremium(List<String> newModeWisePremium) {
        NewModeWisePremium = newModeWisePremium;
    }

    public void setFamilyCalendarReports(List<FamilyCalendarReport> familyCalendarReports) {
        FamilyCalendarReports = familyCalendarReports;
    }
}
