/*
 * Carries the report header as strings set one by one through setters. There are no getters, so
 * the values leave the object only through its fields: JsonHelper reads them that way when it
 * writes FinalServerModal, whose IFamilyHeadReportDetails holds this object. The field names
 * therefore become the JSON keys.
 */
package adapter;

/**
 * The report header: who the proposal is for and who prepared it.
 */
public class FamilyHeadReportDetails {

    private String AgeOfProposedPerson;
    private String PreparedBy;
    private String PreparedByAddress;
    private String ProposalFor;
    /**
     * Up to five extra lines about the preparer, each in its own field; a line whose setter is
     * never called stays null.
     */
    private String PreparedByExtraLine1;
    private String PreparedByExtraLine2;
    private String PreparedByExtraLine3;
    private String PreparedByExtraLine4;
    private String PreparedByExtraLine5;

    public void setAgeOfProposedPerson(String ageOfProposedPerson) {
        AgeOfProposedPerson = ageOfProposedPerson;
    }

    public void setPreparedBy(String preparedBy) {
        PreparedBy = preparedBy;
    }

    public void setPreparedByAddress(String preparedByAddress) {
        PreparedByAddress = preparedByAddress;
    }

    public void setProposalFor(String proposalFor) {
        ProposalFor = proposalFor;
    }

    public void setPreparedByExtraLine1(String line) {
        PreparedByExtraLine1 = line;
    }

    public void setPreparedByExtraLine2(String line) {
        PreparedByExtraLine2 = line;
    }

    public void setPreparedByExtraLine3(String line) {
        PreparedByExtraLine3 = line;
    }

    public void setPreparedByExtraLine4(String line) {
        PreparedByExtraLine4 = line;
    }

    public void setPreparedByExtraLine5(String line) {
        PreparedByExtraLine5 = line;
    }
}
