/*
 * Holds one year's figures of an illustration row as plain fields, with getters and setters and no
 * logic of its own. The money types are mixed. Premium, LIC returns and own source are ints.
 * Covers, tax saved, surrender, loan, NAV and charges are doubles. A caller must therefore convert
 * a computed value to int before setting one of the int fields.
 */
package adapter;

/**
 * One policy year of an illustration (a cash-flow row): of one plan, as FamilyMixCalculator
 * makes them, or of the whole family, as FamilyProtector sums them up by year.
 */
public class Illustrtaion {

    /**
     * GivenUser and PlanType are free text, and nothing here ties them to a member or plan record.
     */
    private String GivenUser;
    private String PlanType;
    /**
     * Must be spelled exactly like one of FamilyCalendarReport's twelve public month fields,
     * capital letter included, because the value is used as that field's name.
     */
    private String MonthName;
    private double CurrentYear;
    private int CurrentAge;
    private int CurrentPremium;
    private double NormalCover;
    private double AccidentalCover;
    private int LicReturns;
    private double ReinvestReturns;
    private int OwnSource;
    private double TaxSaved;
    private double SurrenderAmount;
    private double LoanAmount;
    /**
     * Nav and ChargesDeducted read back as 0.0 on any row where they are never set.
     */
    private double Nav;
    private double ChargesDeducted;

    public String getGivenUser() {
        return GivenUser;
    }

    public void setGivenUser(String givenUser) {
        GivenUser = givenUser;
    }

    public String getPlanType() {
        return PlanType;
    }

    public void setPlanType(String planType) {
        PlanType = planType;
    }

    /** The month the premium falls due, as a FamilyCalendarReport field name ("January" ...). */
    public String getMonthName() {
        return MonthName;
    }

    public void setMonthName(String monthName) {
        MonthName = monthName;
    }

    public double getCurrentYear() {
        return CurrentYear;
    }

    /**
     * Takes a boxed Double that is unboxed into the double field, so passing null throws
     * NullPointerException.
     */
    public void setCurrentYear(Double currentYear) {
        CurrentYear = currentYear;
    }

    public int getCurrentAge() {
        return CurrentAge;
    }

    public void setCurrentAge(int currentAge) {
        CurrentAge = currentAge;
    }

    public int getCurrentPremium() {
        return CurrentPremium;
    }

    /**
     * CurrentPremium is an int, so a computed premium such as 12345.6 has to be converted by the
     * caller; a plain cast gives 12345.
     */
    public void setCurrentPremium(int currentPremium) {
        CurrentPremium = currentPremium;
    }

    public double getNormalCover() {
        return NormalCover;
    }

    public void setNormalCover(double normalCover) {
        NormalCover = normalCover;
    }

    public double getAccidentalCover() {
        return AccidentalCover;
    }

    public void setAccidentalCover(double accidentalCover) {
        AccidentalCover = accidentalCover;
    }

    public int getLicReturns() {
        return LicReturns;
    }

    public void setLicReturns(int licReturns) {
        LicReturns = licReturns;
    }

    public double getReinvestReturns() {
        return ReinvestReturns;
    }

    public int getOwnSource() {
        return OwnSource;
    }

    public void setOwnSource(int ownSource) {
        OwnSource = ownSource;
    }

    public double getTaxSaved() {
        return TaxSaved;
    }

    public void setTaxSaved(double taxSaved) {
        TaxSaved = taxSaved;
    }

    public double getSurrenderAmount() {
        return SurrenderAmount;
    }

    public void setSurrenderAmount(double surrenderAmount) {
        SurrenderAmount = surrenderAmount;
    }

    public double getLoanAmount() {
        return LoanAmount;
    }

    public void setLoanAmount(double loanAmount) {
        LoanAmount = loanAmount;
    }

    public double getNav() {
        return Nav;
    }

    public void setNav(double nav) {
        Nav = nav;
    }

    public double getChargesDeducted() {
        return ChargesDeducted;
    }

    public void setChargesDeducted(double chargesDeducted) {
        ChargesDeducted = chargesDeducted;
    }
}
