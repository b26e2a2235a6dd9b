/*
 * Serializable record of a user's registration details, which LicenseWriter stores and
 * LicenseReader restores using a fixed file under external storage. Identity is the pair of user
 * code and registration code. equals and hashCode use only those two fields, so licenses that
 * differ only in name, city, mobile, date or coupon are equal. save writes this object to the file
 * through LicenseWriter, and deleteLicense removes the file.
 */
package util;

import android.os.Environment;

import java.io.File;
import java.io.Serializable;

public class License implements Serializable {
    /**
     * A fixed serialVersionUID keeps stored files readable after compatible changes to the class.
     * Changing it makes deserialization fail with InvalidClassException, which LicenseReader
     * reports as null.
     */
    private static final long serialVersionUID = 8355092406350261052L;

    private String userCode;
    private String name;
    private String registrationCode;
    private String city;
    private String date;
    private String mobile;
    private String regMobile;
    private String couponCode;

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public void save() {
        LicenseWriter licWriter = new LicenseWriter(this);
        licWriter.writeLicense();
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setRegistrationCode(String registrationCode) {
        this.registrationCode = registrationCode;
    }

    public String getRegistrationCode() {
        return registrationCode;
    }

    public void setCity(String city) {
        this.city = city;
    }

    @Override
    public boolean equals(Object object) {
        boolean isEqual = false;
        if (object == this) {
            isEqual = true;
        } else if (object == null || object.getClass() != this.getClass()) {
            isEqual = false;
        } else {
            License objUser = (License) object;
            // Requires this object's registrationCode and userCode to be non-null, or a
            // NullPointerException is thrown; the other object's codes may be null.
            if (this.registrationCode.equals(objUser.getRegistrationCode())
                    && this.userCode.equals(objUser.getUserCode())) {
                isEqual = true;
            } else {
                isEqual = false;
            }
        }
        return isEqual;
    }

    public String getCity() {
        return city;
    }

    @Override
    public int hashCode() {
        // Combines the same two fields as equals, treating null as 0, so equal licenses give equal
        // hashes.
        int hashNo = 31 + (userCode == null ? 0 : userCode.hashCode());
        hashNo *= 31 * 31;
        hashNo = hashNo
                + (registrationCode == null ? 0 : registrationCode.hashCode());
        return hashNo;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void deleteLicense() {
        File sdCard = Environment.getExternalStorageDirectory();
        // This is the same path LicenseReader and LicenseWriter use.
        File licFile = new File(sdCard, "Android/data/BTABP.btpl");
        if(licFile.exists()) {
            licFile.delete();
        }
    }

    public String getMobile() {
        return mobile;
    }

    public void setRegMobile(String regMobile) {
        this.regMobile = regMobile;
    }

    public String getRegMobile() {
        return regMobile;
    }

    public void setCouponCode(String code) {
        this.couponCode = code;
    }

    public String getCouponCode() {
        return this.couponCode;
    }
}
