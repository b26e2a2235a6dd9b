/*
 * Holds premium figures as public string fields annotated for Jackson, so each serialized key
 * matches its field name exactly.
 */
package com.velberio.bliss_norvorix;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class FinalPremiumOutput {

    @JsonProperty("Premium")
    public String Premium = "";
    @JsonProperty("BasicPremiumSingle")
    public String BasicPremiumSingle = "";
    @JsonProperty("BasicPremiumYear")
    public String BasicPremiumYear = "";
    @JsonProperty("BasicPremiumHalfYear")
    public String BasicPremiumHalfYear = "";
    @JsonProperty("BasicPremiumQuarter")
    public String BasicPremiumQuarter = "";
    @JsonProperty("BasicPremiumMonthly")
    public String BasicPremiumMonthly = "";
    @JsonProperty("NavJeevanPlanOption")
    public String NavJeevanPlanOption = "";
    @JsonProperty("Plan")
    public final String Plan = Logic.SelectedPlan;
    @JsonProperty("PremimPayingTerm")
    public final double PremimPayingTerm = 1;

    public FinalPremiumOutput() {
        // Building an instance replaces the shared Logic.NewModeWisePremium with a new empty list,
        // discarding anything an earlier calculation left there.
        Logic.NewModeWisePremium = new ArrayList<>();
        NavJeevanPlanOption = "";
    }

    public void Finish() {

    }
}
