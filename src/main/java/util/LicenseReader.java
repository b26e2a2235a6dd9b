/*
 * Loads the stored License from a fixed file under external storage. readLicense deserializes it
 * through a stream that rejects any class other than License and keeps the result in a field.
 * getInfoFromText reads the same file as tab-separated text lines.
 */
package util;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;

public class LicenseReader {

    /**
     * Stays null until a read succeeds; readLicense returns it unchanged when the file is absent.
     */
    private License license;

    public License readLicense() {

        ObjectInputStream input = null;
        FileInputStream fstrm = null;
        try {

            File sdCard = Environment.getExternalStorageDirectory();
            File licFile = new File(sdCard, "Android/data/BTABP.btpl");
            if (!licFile.exists())
                return license;

            fstrm = new FileInputStream(licFile);
            // resolveClass runs for each class descriptor in the stream. If the data names any
            // class besides License, the read stops with InvalidClassException before that class
            // is loaded.
            input = new ObjectInputStream(fstrm) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc)
                        throws IOException, ClassNotFoundException {
                    if (!License.class.getName().equals(desc.getName())) {
                        throw new InvalidClassException(desc.getName(),
                                "Unexpected class in license file");
                    }
                    return super.resolveClass(desc);
                }
            };
            license = (License) input.readObject();


        } catch (Exception e) {
            // Any failure, including I/O, a rejected class or a failed cast, is logged and
            // reported as null rather than as the cached license.
            String error = e.getMessage();
            Log.e("Exception", error);
            return null;
        } finally {
            // Both streams are closed here, but only when the object stream was created.
            if (input != null) {
                try {
                    input.close();
                    fstrm.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return license;
    }

    /**
     * Returns null when the file is absent. Each line is split on tab characters into rowString.
     * If anything in the try block throws, the exception is printed and the last row split is
     * returned, or null if no line was read.
     */
    public String[] getInfoFromText() {
        FileInputStream fis = null;
        ArrayList<String[]> records = new ArrayList<String[]>();
        String[] rowString = null;
        try {
            File sdCard = Environment.getExternalStorageDirectory();
            File infoFile = new File(sdCard, "Android/data/BTABP.btpl");
            if (!infoFile.exists())
                return null;
            fis = new FileInputStream(infoFile);
            BufferedReader br = new BufferedReader(new InputStreamReader(fis));
            String line = null;

            while ((line = br.readLine()) != null) {
                rowString = line.split("\t");
                records.add(rowString); // add to list which you would return
            }
            br.close();
            return records.toArray(new String[records.size()]); // fill array with list
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowString;
    }
}
