/*
 * Writes one License object to the fixed license file on external storage, replacing any existing
 * file. writeLicense deletes the old file, creates a new one, marks it read-only and serializes
 * the license into it.
 */
package util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

public class LicenseWriter {
    private License license;

    public LicenseWriter(License license) {
        this.license = license;
    }

    /**
     * Returns "TRUE" on success; any other value is the caught exception's message, which may be
     * null.
     */
    public String writeLicense() {

        ObjectOutputStream output = null;
        FileOutputStream fstrm = null;
        try {

            File sdCard = Environment.getExternalStorageDirectory();
            File licFile = new File(sdCard, "Android/data/BTABP.btpl");

            deleteInfoText();

            licFile.createNewFile();
            licFile.setReadOnly();

            fstrm = new FileOutputStream(licFile);
            output = new ObjectOutputStream(fstrm);
            output.writeObject(license);
            return "TRUE";
        } catch (Exception e) {
            String error = e.getMessage();
            Log.e("Exception", error);
            return e.getMessage();
        } finally {
            if (output != null) {
                try {
                    output.close();
                    fstrm.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Deletes the license file if it exists. Errors are printed, not thrown.
     */
    public void deleteInfoText() {
        try {
            File sdCard = Environment.getExternalStorageDirectory();
            File bpplFile = new File(sdCard, "Android/data/BTABP.btpl");
            if (bpplFile.exists())
                bpplFile.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
