/*
 * Holds the values of one family member and keeps no rules of its own. Each value is read and
 * written through its own getter and setter, age is kept as the string it was given, and nothing
 * here checks it against the date of birth.
 */
package adapter;

/**
 * One FAMILYMEMBERS row: a member of a family (FUNIQUE), with its name (prefix included), age,
 * date of birth (dd/MM/yyyy), relation to the head, and whether it is the head.
 */
public class FamilyProtectorModal {

    /**
     * Id starts at 0 until setId is called, and FamilyHead starts as false. A member built without
     * these setters therefore reads as a non-head with id 0.
     */
    private int Id;
    private String ProposerName;
    private String ProposerAge;
    private String ProposerDob;
    private String ProposerRelation;
    private boolean FamilyHead;
    private String FamilyUniqueId;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getProposerName() {
        return ProposerName;
    }

    public void setProposerName(String proposerName) {
        ProposerName = proposerName;
    }

    public String getProposerAge() {
        return ProposerAge;
    }

    public void setProposerAge(String proposerAge) {
        ProposerAge = proposerAge;
    }

    public String getProposerDob() {
        return ProposerDob;
    }

    public void setProposerDob(String proposerDob) {
        ProposerDob = proposerDob;
    }

    public String getProposerRelation() {
        return ProposerRelation;
    }

    public void setProposerRelation(String proposerRelation) {
        ProposerRelation = proposerRelation;
    }

    public boolean isFamilyHead() {
        return FamilyHead;
    }

    public void setFamilyHead(boolean familyHead) {
        FamilyHead = familyHead;
    }

    public String getFamilyUniqueId() {
        return FamilyUniqueId;
    }

    public void setFamilyUniqueId(String familyUniqueId) {
        FamilyUniqueId = familyUniqueId;
    }
}
