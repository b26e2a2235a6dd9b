/*
 * Holds one rider's row for the family report. Every field has only a setter, so the values are
 * read through JsonHelper's field-level JSON writing, and the field names are the JSON keys.
 */
package adapter;

/**
 * A rider of one member's plan, as listed in the family report; UniquePlanId ties it to its plan.
 */
public class FamilyRiders {

    /**
     * UniquePlanId links this rider to its plan, and the family and plan fields that follow repeat
     * that plan's details on each rider row as text.
     */
    private String UniquePlanId;
    private String FamilyName;
    private String FamilyProposedPlan;
    private String FamilyProposedTerm;
    private String FamilyProposedPremiumPayingTerm;
    private String FamilyProposedDateOfComm;
    private String RidersName;
    /**
     * RidersSum is an int and RidersPremium a double. Both read as 0 in the JSON if their setters
     * are never called.
     */
    private int RidersSum;
    private double RidersPremium;

    public void setUniquePlanId(String uniquePlanId) {
        UniquePlanId = uniquePlanId;
    }

    public void setFamilyName(String familyName) {
        FamilyName = familyName;
    }

    public void setFamilyProposedPlan(String familyProposedPlan) {
        FamilyProposedPlan = familyProposedPlan;
    }

    public void setFamilyProposedTerm(String familyProposedTerm) {
        FamilyProposedTerm = familyProposedTerm;
    }

    public void setFamilyProposedPremiumPayingTerm(String familyProposedPremiumPayingTerm) {
        FamilyProposedPremiumPayingTerm = familyProposedPremiumPayingTerm;
    }

    public void setFamilyProposedDateOfComm(String familyProposedDateOfComm) {
        FamilyProposedDateOfComm = familyProposedDateOfComm;
    }

    public void setRidersName(String ridersName) {
        RidersName = ridersName;
    }

    public void setRidersSum(int ridersSum) {
        RidersSum = ridersSum;
    }

    public void setRidersPremium(double ridersPremium) {
        RidersPremium = ridersPremium;
    }
}
