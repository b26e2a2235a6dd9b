/*
 * Decides whether the app counts as registered. It rebuilds a registration code from a user code
 * and the date in a saved License, then compares. fGenerateRegCode makes the code by XORing the
 * cleaned serial with a key built from a fixed prefix, the date and part of the serial, keeping
 * one hex digit per serial character. It formats 25 of these digits into dashed groups. The
 * outcome is written through AppStatus as Register or Demo.
 */
package register;

import android.content.Context;

import util.License;

public class Verification {
    private License SavedLicense;
    private AppStatus getstatus;

    public Verification(Context context) {

        this.getstatus = new AppStatus(context);
    }

    /**
     * The License passed in must not be null. License.equals decides whether it matches the
     * rebuilt one, which has only its registration and user codes set.
     */
    public void verifyAppStatus(String user_code, License licen) {
        this.SavedLicense = licen;

        if (SavedLicense.equals(getGenratedLicense(user_code))) {
            getstatus.setAppStatus("Register");
        } else {
            getstatus.setAppStatus("Demo");
        }

    }

    private License getGenratedLicense(String user_code) {
        License gen = new License();
        String RegisterCode = fGenerateRegCode(user_code, SavedLicense.getDate());
        gen.setRegistrationCode(RegisterCode);
        gen.setUserCode(user_code);
        return gen;
    }

    /**
     * The cleaned serial must have at least 10 characters, because characters 5 to 9 join the key;
     * shorter input throws. Each serial character yields one key digit, so 12 characters give 12
     * digits, doubled to 24 and then cut to 25.
     */
    public String fGenerateRegCode(String HDD_Serial, String Expiry_date) {
        String result = "";
        HDD_Serial = HDD_Serial.replace("-", "").replace(" ", "");

        String EncKey = "YOUR_REG_KEY_SALT" + Expiry_date;
        EncKey = EncKey + HDD_Serial.substring(5, 10);
        String INI = EncryptINI(HDD_Serial, EncKey);
        String SecKey = "";
        // Odd positions of the hex output hold the low digit of each two-digit pair.
        for (int i = 1; i < INI.length(); i = i + 2) {

            SecKey += INI.charAt(i);
        }
        if (SecKey.length() > 25) {
            SecKey = SecKey.substring(0, 25);
        } else {
            // repeat the key until it is 25 characters long
            while (SecKey.length() != 25) {
                SecKey = SecKey + SecKey;
                SecKey = SecKey.substring(0, Math.min(25, SecKey.length()));

            }
        }

        // Adds a dash after every fifth character except the last, giving five groups of five and
        // 29 characters in all.
        for (int i = 0; i < SecKey.length(); i++) {
            result = result + SecKey.charAt(i);
            if ((i + 1) % 5 == 0 && i != 24) {
                result = result + "-";
            }
        }
        return result;

    }


    /**
     * The key becomes the decimal codes of its characters run together, so "AB" becomes "6566".
     * Each plaintext character is XORed with the code of the next digit character in turn,
     * wrapping back to the first. The result is written as at least two uppercase hex digits.
     */
    private String EncryptINI(String sPlainText, String sKey) {
        {
            String sResult = "";
            int j = 1;
            int i = 0;
            String sKeyT = "";
            for (i = 0; i < sKey.length(); i++) {

                sKeyT = sKeyT + (int) (sKey.charAt(i));

            }
            for (i = 0; i < sPlainText.length(); i++) {

                char mychar1 = sKeyT.charAt(j - 1);

                j = j + 1;

                if (j > sKeyT.length()) {
                    j = 1;
                }
                String myString1 = decimal2hex((int) mychar1 ^ (int) sPlainText.charAt(i));

                if (myString1.length() < 2) {
                    myString1 = "0" + myString1;
                }
                sResult = sResult + myString1;
            }


            return sResult;
        }

    }

    /**
     * Uppercase hex with no leading zeros: 255 gives FF, 0 gives "0", and a negative number gives
     * an empty string.
     */
    public static String decimal2hex(int d) {
        String digits = "0123456789ABCDEF";
        if (d == 0) return "0";
        String hex = "";
        while (d > 0) {
            int digit = d % 16;
            hex = digits.charAt(digit) + hex;
            d = d / 16;
        }
        return hex;
    }

}
