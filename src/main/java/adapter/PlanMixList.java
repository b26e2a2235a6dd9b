/*
 * Carries one illustration row as plain fields filled by setters, which a PlanListClass collects
 * through setPlanMixList. Only the member name, year, premium, returns and own-source amount can
 * be read back; the other fields have setters only.
 */
package adapter;

/**
 * One illustration row of one added plan, stamped with the plan's id (AppId).
 */
public class PlanMixList {

    private String GivenUserName;
    private String AppId;
    private String PlanType;
    /**
     * CurrentYear is a double while CurrentAge is an int, so arithmetic on the year yields
     * doubles.
     */
    private double CurrentYear;
    private int CurrentAge;
    private double CurrentPremium;
    /**
     * Both risk covers are whole-number longs, so a caller holding a double amount has to cast or
     * round it before setting, and a cast drops any fraction.
     */
    private long NormalRiskCover;
    private long AccidentalRiskCover;
    /**
     * This and the money fields below are doubles stored unrounded, so any rounding for display is
     * left to whoever reads them.
     */
    private double Returns;
    private double ReinvestReturns;
    private double OwnSource;
    private double TaxSaved;
    private double SurrenderValue;
    private double LoanValue;
    private double Nav;
    private double UlipCharges;

    public String getGivenUserName() {
        return GivenUserName;
    }

    public void setGivenUserName(String givenUserName) {
        GivenUserName = givenUserName;
    }

    public void setAppId(String appId) {
        AppId = appId;
    }

    public void setPlanType(String planType) {
        PlanType = planType;
    }

    public double getCurrentYear() {
        return CurrentYear;
    }

    public void setCurrentYear(double currentYear) {
        CurrentYear = currentYear;
    }

    public void setCurrentAge(int currentAge) {
        CurrentAge = currentAge;
    }

    public double getCurrentPremium() {
        return CurrentPremium;
    }

    public void setCurrentPremium(double currentPremium) {
        CurrentPremium = currentPremium;
    }

    public void setNormalRiskCover(long normalRiskCover) {
        NormalRiskCover = normalRiskCover;
    }

    public void setAccidentalRiskCover(long accidentalRiskCover) {
        AccidentalRiskCover = accidentalRiskCover;
    }

    public double getReturns() {
        return Returns;
    }

    public void setReturns(double returns) {
        Returns = returns;
    }

    public void setReinvestReturns(double reinvestReturns) {
        ReinvestReturns = reinvestReturns;
    }

    public double getOwnSource() {
        return OwnSource;
    }

    public void setOwnSource(double ownSource) {
        OwnSource = ownSource;
    }

    public void setTaxSaved(double taxSaved) {
        TaxSaved = taxSaved;
    }

    public void setSurrenderValue(double surrenderValue) {
        SurrenderValue = surrenderValue;
    }

    public void setLoanValue(double loanValue) {
        LoanValue = loanValue;
    }

    public void setNav(double nav) {
        Nav = nav;
    }

    public void setUlipCharges(double ulipCharges) {
        UlipCharges = ulipCharges;
    }
}
