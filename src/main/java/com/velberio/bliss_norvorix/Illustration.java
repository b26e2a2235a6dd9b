/*
 * Holds the inputs and results of one policy illustration as public fields. Jackson's JsonProperty
 * maps each field to a JSON key spelled exactly like the field name. Callers read and write the
 * fields directly, and the class does no validation or calculation of its own. Its only logic is
 * in the two constructors, which set IsPensionMix, and in GetGivenDoc, which turns the current
 * date into text.
 */
package com.velberio.bliss_norvorix;

import adapter.Illustrtaion;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Illustration {
    /**
     * Plan, NavJeevanOption and PolicyOption are final and fixed by their initializers, so
     * ordinary assignments cannot change them after construction. Of the three, only PolicyOption
     * holds non-empty text.
     */
    @JsonProperty("Plan")
    public final String Plan = "";
    @JsonProperty("NavJeevanOption")
    public final String NavJeevanOption = "";
    @JsonProperty("PolicyOption")
    public final String PolicyOption  = "Level Sum Assured";
    @JsonProperty("PlanTerm")
    public  double PlanTerm = 0;
    @JsonProperty("PayingTerm")
    public double PayingTerm = 0;
    @JsonProperty("SumAssured")
    public double SumAssured = 0;
    @JsonProperty("ProposerAge")
    public int ProposerAge = 0;
    @JsonProperty("BonusRate")
    public double BonusRate = 0;
    @JsonProperty("FinalBonusRate")
    public double FinalBonusRate = 0;
    @JsonProperty("TermRiderSumAssured")
    public double TermRiderSumAssured = 0;
    @JsonProperty("DoubleAccidentBenefitSumAssured")
    public double DoubleAccidentBenefitSumAssured = 0;
    @JsonProperty("CriticalIllnessRiderSumAssured")
    public double CriticalIllnessRiderSumAssured = 0;
    @JsonProperty("BasicPremiumAmount")
    public double BasicPremiumAmount = 0;
    @JsonProperty("TotalPremiumAmountForFirstYear")
    public double TotalPremiumAmountForFirstYear = 0;
    @JsonProperty("TotalPremiumAmountForSecondYear")
    public double TotalPremiumAmountForSecondYear = 0;
    @JsonProperty("MaturityAmount")
    public double MaturityAmount = 0;
    @JsonProperty("FinalAddBonusAmount")
    public double FinalAddBonusAmount = 0;
    @JsonProperty("LoyalityBonusAmount")
    public double LoyalityBonusAmount = 0;
    /**
     * SettlementTenure and SBOption below start at 1 rather than 0, unlike every other numeric
     * field here.
     */
    @JsonProperty("SettlementTenure")
    public double SettlementTenure = 1;
    @JsonProperty("TaxPercentage")
    public double TaxPercentage = 0;
    @JsonProperty("LoanPercent")
    public double LoanPercent = 0;
    @JsonProperty("LoyalAdditionBonusRate")
    public double LoyalAdditionBonusRate = 0;
    @JsonProperty("SBOption")
    public double SBOption = 1;
    @JsonProperty("IsDisabilityRiderSelected")
    public boolean IsDisabilityRiderSelected = false;
    @JsonProperty("PremiumPayUpTo")
    public double PremiumPayUpTo = 0;
    /**
     * Pension type and mode default to the one-letter codes A and Y; nothing in this class checks
     * them against other values.
     */
    @JsonProperty("SelectedPensionType")
    public String SelectedPensionType = "A";
    @JsonProperty("SelectedPensionMode")
    public String SelectedPensionMode = "Y";
    @JsonProperty("PurchasePrice")
    public double PurchasePrice = 0;
    @JsonProperty("SurrenderPercent")
    public double SurrenderPercent = 0;
    @JsonProperty("PensionAmount")
    public double PensionAmount = 0;
    @JsonProperty("IsPensionMix")
    public boolean IsPensionMix = false;
    @JsonProperty("DefermentTerm")
    public double DefermentTerm = 0;
    @JsonProperty("MonthlyRate")
    public double MonthlyRate = 0;
    @JsonProperty("GivenDoc")
    public String GivenDoc = "";
    @JsonProperty("GivenDob")
    public String GivenDob = "";
    @JsonProperty("ReInvestPercentage")
    public double ReInvestPercentage = 0;
    @JsonProperty("CommutePercentage")
    public double CommutePercentage = 0;
    @JsonProperty("IsPwbPlans")
    public boolean IsPwbPlans = false;
    @JsonProperty("PwbAmount")
    public double PwbAmount = 0;
    @JsonProperty("PwbExceedingAge")
    public double PwbExceedingAge = 0;
    @JsonProperty("MaturityDate")
    public String MaturityDate = "";
    @JsonProperty("GuarnteedAddtionRate")
    public double GuarnteedAddtionRate = 0;

    /**
     * Field initializers run before this body, so IsPensionMix is already false here; the
     * assignment only restates that default.
     */
    public Illustration()
    {
        IsPensionMix = false;
    }

    /**
     * Sets IsPensionMix from the argument; every other field keeps its initializer value.
     */
    public Illustration(boolean IsPensionMix)
    {
        this.IsPensionMix = IsPensionMix;
    }

    public List<Illustrtaion> Finish()
    {
        List<Illustrtaion> Illustration = new ArrayList<>();

        return Illustration;
    }

    /**
     * Does not read the GivenDoc field. It formats the device's current date as two-digit day,
     * two-digit month and four-digit year, separated by slashes, using the default time zone and
     * locale. A new SimpleDateFormat is made on every call, so no formatter instance is shared
     * between calls.
     */
    public String GetGivenDoc()
    {
        Date date = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");

        return formatter.format(date);
    }
}
