/*
 * Pairs one member's details with that member's plan list for the report. Only age, name and
 * relation can be read back; UniqueId, date of birth and the plan list have setters only and leave
 * the object through JsonHelper's field-level JSON writing.
 */
package adapter;

import java.util.List;

/**
 * One plan added for a family member: the member and the plan (one PlanListClass entry).
 */
public class FamilyProtectorResultList {

    private String UniqueId;
    private String ProposerAge;
    private String ProposerDob;
    private String ProposerName;
    private String ProposerRelation;
    /**
     * setIPlanListClass keeps the caller's list object itself, so any later change the caller
     * makes to that list shows up here too.
     */
    private List<PlanListClass> IPlanListClass;

    public void setUniqueId(String uniqueId) {
        UniqueId = uniqueId;
    }

    public String getProposerAge() {
        return ProposerAge;
    }

    public void setProposerAge(String proposerAge) {
        ProposerAge = proposerAge;
    }

    public void setProposerDob(String proposerDob) {
        ProposerDob = proposerDob;
    }

    public String getProposerName() {
        return ProposerName;
    }

    public void setProposerName(String proposerName) {
        ProposerName = proposerName;
    }

    public String getProposerRelation() {
        return ProposerRelation;
    }

    public void setProposerRelation(String proposerRelation) {
        ProposerRelation = proposerRelation;
    }

    public void setIPlanListClass(List<PlanListClass> planListClass) {
        IPlanListClass = planListClass;
    }
}
