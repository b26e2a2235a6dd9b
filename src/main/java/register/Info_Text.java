/*
 * Stores and reads small text records as files on external storage. They are a tab-separated info
 * record, two colon-separated combo lists, an agent record and a Base64 registration record. Every
 * method except renameInfoText picks the folder by API level: the app's external files directory
 * from API 30 on, the shared Android/data folder below it. Most failures are printed and
 * swallowed, so writers give no result and readers return null or a partial result.
 */
package register;

import android.os.Build;
import android.os.Environment;
import android.util.Base64;

import com.velberio.bliss_norvorix.AppContext;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Scanner;

public class Info_Text {
    /**
     * Writes output as the whole contents of BTABP.btpl in the platform default charset. The file
     * is created if absent and marked read-only before the stream opens; any failure is only
     * printed.
     */
    public void generateInfoText(String output) {
        try {
            File sdCard = Environment
                    .getExternalStorageDirectory();
            File infoFile;
            // Below API 30 the file sits directly in the shared Android/data folder, not in a
            // package subfolder.
            if (Build.VERSION.SDK_INT >= 30) {
                infoFile = new File(AppContext.context.getExternalFilesDir(null), "BTABP.btpl");
            } else {
                infoFile = new File(sdCard, "Android/data/" + "BTABP.btpl");
            }
            infoFile.createNewFile();
            infoFile.setReadOnly();
            FileOutputStream stream = new FileOutputStream(infoFile);
            OutputStreamWriter writer = new OutputStreamWriter(stream);
            writer.write(output);
            writer.flush();
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null if the file is absent and an empty array if it has no lines; otherwise see the
     * note on the copy below.
     */
    public String[] getInfoFromText() {
        String[] infos = null;
        ArrayList<String[]> texts = new ArrayList<String[]>();

        try {
            File sdCard = Environment
                    .getExternalStorageDirectory();
            File infoFile;
            if (Build.VERSION.SDK_INT >= 30) {
                infoFile = new File(AppContext.context.getExternalFilesDir(null), "BTABP.btpl");
            } else {
                infoFile = new File(sdCard, "Android/data/" + "BTABP.btpl");
            }
            if (!infoFile.exists()) {
                return null;
            }
            FileInputStream infoStream = new FileInputStream(infoFile);
            BufferedReader reader = new BufferedReader(new InputStreamReader(infoStream));
            String line;
            while ((line = reader.readLine()) != null) {
                // infos is reassigned for each line, and this is the value returned when the array
                // copy below fails; the line "a\tb" gives a and b.
                infos = line.split("\t");
                texts.add(infos);
            }
            reader.close();
            // The list holds String arrays, so for a non-empty file this copy fails
            // and the fields of the last line are returned instead.
            infos = texts.toArray(new String[texts.size()]);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return infos;
    }

    /**
     * Follows the same steps as generateInfoText, writing to COMBONEW.dll.
     */
    public void generateComboInfoText(String output) {
        try {
            File sdCard = Environment.getExternalStorageDirectory();
            File infoFile;
            if (Build.VERSION.SDK_INT >= 30) {
                infoFile = new File(AppContext.context.getExternalFilesDir(null), "COMBONEW.dll");
            } else {
                infoFile = new File(sdCard, "Android/data/" + "COMBONEW.dll");
            }
            infoFile.createNewFile();
            infoFile.setReadOnly();
            FileOutputStream stream = new FileOutputStream(infoFile);
            OutputStreamWriter writer = new OutputStreamWriter(stream);
            writer.write(output);
            writer.flush();
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the file is absent, and otherwise one entry per line read.
     */
    public ArrayList<String> getComboInfoFromText() {
        ArrayList<String> combo = new ArrayList<String>();

        try {
            File sdCard = Environment.getExternalStorageDirectory();
            File infoFile;
            if (Build.VERSION.SDK_INT >= 30) {
                infoFile = new File(AppContext.context.getExternalFilesDir(null), "COMBONEW.DLL");
            } else {
                infoFile = new File(sdCard, "Android/data/" + "COMBONEW.DLL");
            }
            if (!infoFile.exists()) {
                return null;
            }
            FileInputStream infoStream = new FileInputStream(infoFile);
            BufferedReader reader = new BufferedReader(new InputStreamReader(infoStream));
            String line;
            while ((line = reader.readLine()) != null) {
                // Keeps the text between the first and second colon, so "x:y:z" adds y. A line
                // with no colon throws, and the entries gathered before it are returned.
                combo.add(line.split(":")[1]);
            }
            reader.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return combo;
    }

    /**
     * Follows the same steps as generateComboInfoText, writing to SCOMBNEW.dll.
     */
    public void generateSComboInfoText(String output) {
        try {
            File sdCard = Environment.getExternalStorageDirectory();
            File infoFile;
            if (Build.VERSION.SDK_INT >= 30) {
                infoFile = new File(AppContext.context.getExternalFilesDir(null), "SCOMBNEW.dll");
            } else {
                infoFile = new File(sdCard, "Android/data/" + "SCOMBNEW.dll");
            }
            infoFile.createNewFile();
            infoFile.setReadOnly();
            FileOutputStream stream = new FileOutputStream(infoFile);
            OutputStreamWriter writer = new OutputStreamWriter(stream);
            writer.write(output);
            writer.flush();
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses like getComboInfoFromText: one entry per line from the text after its first colon,
     * and null when the file is absent.
     */
    public ArrayList<String> getSComboInfoFromText() {
        ArrayList<String> combo = new ArrayList<String>();

        try {
            File sdCard = Environment.getExternalStorageDirectory();
            File infoFile;
            if (Build.VERSION.SDK_INT >= 30) {
                infoFile = new File(AppContext.context.getExternalFilesDir(null), "SCOMBNEW.DLL");
            } else {
                infoFile = new File(sdCard, "Android/data/" + "SCOMBNEW.DLL");
            }
            if (!infoFile.exists()) {
                return null;
            }
            FileInputStream infoStream = new FileInputStream(infoFile);
            BufferedReader reader = new BufferedReader(new InputStreamReader(infoStream));
            String line;
            while ((line = reader.readLine()) != null) {
                combo.add(line.split(":")[1]);
            }
            reader.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return combo;
    }

    /**
     * Deletes any earlier Agent.dll and creates it again. The append-mode writer therefore starts
     * on an empty file, and output replaces the old record instead of adding to it.
     */
    public void generateAgentInfoText(String output) {
        try {
            File sdCard = Environment.getExternalStorageDirectory();
            File infoFile;
            if (Build.VERSION.SDK_INT >= 30) {
                infoFile = new File(AppContext.context.getExternalFilesDir(null), "Agent.dll");
            } else {
                infoFile = new File(sdCard, "Android/data/" + "Agent.dll");
            }
            if (infoFile.exists()) {
                infoFile.delete();
            }
            infoFile.createNewFile();
            FileWriter fw = new FileWriter(infoFile, true);
            BufferedWriter writer = new BufferedWriter(fw);
            writer.append(output);
            writer.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns null if the file is absent. Every line's tab-separated fields end up in one array,
     * so lines "a\tb" and "c" give a, b and c; an empty file gives an empty array.
     */
    public String[] getAgentInfoFromText() {
        String[] infos = null;
        ArrayList<String[]> texts = new ArrayList<String[]>();

        try {
            File sdCard = Environment
                    .getExternalStorageDirectory();
            File infoFile;
            if (Build.VERSION.SDK_INT >= 30) {
                infoFile = new File(AppContext.context.getExternalFilesDir(null), "Agent.dll");
            } else {
                infoFile = new File(sdCard, "Android/data/" + "Agent.dll");
            }
            if (!infoFile.exists()) {
                return null;
            }
            // If reading fails part way, the catch below leaves infos holding the fields of the
            // last line read, or null if none was read.
            FileInputStream infoStream = new FileInputStream(infoFile);
            BufferedReader reader = new BufferedReader(new InputStreamReader(infoStream));
            String line;
            while ((line = reader.readLine()) != null) {
                infos = line.split("\t");
                texts.add(infos);
            }
            reader.close();
            // The list holds String arrays, so the fields of every line are gathered into one array.
            ArrayList<String> fields = new ArrayList<String>();
            for (String[] text : texts) {
                for (String field : text) {
                    fields.add(field);
                }
            }
            infos = fields.toArray(new String[fields.size()]);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return infos;
    }

    /** Deletes the agent profile (signature) record that generateAgentInfoText writes. */
    public boolean deleteSignature() {
        try {
            File sdCard = Environment.getExternalStorageDirectory();
            File infoFile;
            if (Build.VERSION.SDK_INT >= 30) {
                infoFile = new File(AppContext.context.getExternalFilesDir(null), "Agent.dll");
            } else {
                infoFile = new File(sdCard, "Android/data/" + "Agent.dll");
            }
            // True when the file is absent or was deleted; false only when deletion fails or an
            // exception is raised.
            return !infoFile.exists() || infoFile.delete();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Replaces BTABP.dll. deleteRegInfoText removes an existing file first, then output is written
     * to a new one. getRegInfoFromText reads the contents back as Base64.
     */
    public void generateRegInfoText(String output) {
        try {
            File sdCard = Environment
                    .getExternalStorageDirectory();
            File infoFile;
            if (Build.VERSION.SDK_INT >= 30) {
                infoFile = new File(AppContext.context.getExternalFilesDir(null), "BTABP.dll");
            } else {
                infoFile = new File(sdCard, "Android/data/" + "BTABP.dll");
            }
            if (infoFile.exists()) {
                deleteRegInfoText();
            }
            infoFile.createNewFile();
            FileWriter fw = new FileWriter(infoFile, true);
            BufferedWriter writer = new BufferedWriter(fw);
            writer.append(output);
            writer.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Joins all lines with no separator before decoding, so Base64 wrapped over several lines
     * decodes as one block. The decoded UTF-8 text is split back into lines. Returns null when the
     * file is absent or on any failure, including input that is not valid Base64.
     */
    public String[] getRegInfoFromText() {
        String[] infos = null;
        ArrayList<String> texts = new ArrayList<String>();

        try {
            File sdCard = Environment
                    .getExternalStorageDirectory();
            File infoFile;
            if (Build.VERSION.SDK_INT >= 30) {
                infoFile = new File(AppContext.context.getExternalFilesDir(null), "BTABP.dll");
            } else {
                infoFile = new File(sdCard, "Android/data/" + "BTABP.dll");
            }
            if (!infoFile.exists()) {
                return null;
            }
            FileInputStream infoStream = new FileInputStream(infoFile);
            BufferedReader reader = new BufferedReader(new InputStreamReader(infoStream));
            String line, content = "";
            while ((line = reader.readLine()) != null) {
                content = content + line;
            }
            reader.close();
            byte[] data = Base64.decode(content, Base64.DEFAULT);
            String text = new String(data, "UTF-8");
            Scanner scan = new Scanner(text);
            while (scan.hasNextLine()) {
                String val = scan.nextLine();
                texts.add(val);
            }
            infos = texts.toArray(new String[texts.size()]);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return infos;
    }

    /**
     * Works only on the shared Android/data path, whatever the API level, renaming BTABP.btpl to
     * BTABPO.btpl. The result of renameTo is not checked, so a failed rename goes unnoticed.
     */
    public void renameInfoText() {
        try {
            File sdCard = Environment
                    .getExternalStorageDirectory();
            File infoFile = new File(sdCard, "Android/data/" + "BTABP.btpl");
            if (infoFile.exists()) {
                File infoFile2 = new File(sdCard, "Android/data/" + "BTABPO.btpl");
                infoFile.renameTo(infoFile2);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Removes BTABP.dll if present; a failed delete is not reported to the caller.
     */
    public void deleteRegInfoText() {
        try {
            File sdCard = Environment
                    .getExternalStorageDirectory();
            File infoFile;
            if (Build.VERSION.SDK_INT >= 30) {
                infoFile = new File(AppContext.context.getExternalFilesDir(null), "BTABP.dll");
            } else {
                infoFile = new File(sdCard, "Android/data/" + "BTABP.dll");
            }
            if (infoFile.exists()) {
                infoFile.delete();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
