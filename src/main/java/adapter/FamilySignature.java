/*
 * Holds six strings about who prepared the report. All of them are final, fixed once by the
 * constructor, and read back only through getters.
 */
package adapter;

/**
 * The preparer's details printed on the family report (DBAdapter.getFamilySignature).
 */
public class FamilySignature {

    private final String PreparedBy;
    private final String PreparedByAddress;
    private final String PreparedClub;
    private final String PreparedPhone;
    private final String PreparedMobile;
    private final String PreparedEmail;

    /**
     * Arguments come in field order: name, address, club, phone, mobile, email. They are all
     * strings, so two swapped arguments still compile, and a null is stored as given.
     */
    public FamilySignature(String preparedBy, String preparedByAddress, String preparedClub, String preparedPhone, String preparedMobile, String preparedEmail) {
        PreparedBy = preparedBy;
        PreparedByAddress = preparedByAddress;
        PreparedClub = preparedClub;
        PreparedPhone = preparedPhone;
        PreparedMobile = preparedMobile;
        PreparedEmail = preparedEmail;
    }

    public String getPreparedBy() {
        return PreparedBy;
    }

    public String getPreparedByAddress() {
        return PreparedByAddress;
    }

    public String getPreparedClub() {
        return PreparedClub;
    }

    public String getPreparedPhone() {
        return PreparedPhone;
    }

    public String getPreparedMobile() {
        return PreparedMobile;
    }

    public String getPreparedEmail() {
        return PreparedEmail;
    }
}
