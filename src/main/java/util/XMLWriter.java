/*
 * Serialises one illustration to XML. The constructor only stores the rows and totals. writeXML
 * picks a folder by platform version, opens "<name>_<age>.xml" there and writes an IdeaMix root
 * with the client's name and age, one Summary element with the six totals and one Year element per
 * map entry. Any exception is printed and swallowed, so the caller learns of no failure, and a
 * file already opened may be left part-written.
 */
package util;

import android.os.Build;
import android.os.Environment;
import android.util.Xml;

import com.velberio.bliss_norvorix.AppContext;

import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Map;

import norvorix.PreviewModel;

/**
 * Writes the summary of an illustration (the client, the totals and one row per year) as
 * "<name>_<age>.xml" in the folder that the presentation's PDF goes to.
 */
public class XMLWriter {

    /**
     * Keys become the year attribute, and rows are written in this map's iteration order, so the
     * caller's map type decides the order of the Year elements.
     */
    private final Map<Integer, PreviewModel> linkedMap;
    private final String name, age;
    private final long maxRCA, maxRCN, totalMAR;
    private final int totalPremium, totalTaxSaved, totalNetPremium;

    /**
     * Takes maxRCA (accidental) before maxRCN (normal), while writeXML emits normal first; call
     * sites must keep the two in this order so they are not swapped.
     */
    public XMLWriter(Map<Integer, PreviewModel> linkedMap, String name, String age, long maxRCA,
                     long maxRCN, int totalPremium, int totalTaxSaved, int totalNetPremium,
                     long totalMAR) {
        this.linkedMap = linkedMap;
        this.name = name;
        this.age = age;
        this.maxRCA = maxRCA;
        this.maxRCN = maxRCN;
        this.totalPremium = totalPremium;
        this.totalTaxSaved = totalTaxSaved;
        this.totalNetPremium = totalNetPremium;
        this.totalMAR = totalMAR;
    }

    public void writeXML() {
        try {
            File dir;
            // On API 30 and up the app-specific external folder is used; below it, the root of
            // shared external storage.
            if (Build.VERSION.SDK_INT >= 30) {
                dir = AppContext.context.getExternalFilesDir(null);
            } else {
                dir = Environment.getExternalStorageDirectory();
            }
            // The result of mkdirs is not checked. An existing folder returns false harmlessly,
            // and a folder that cannot be made shows up as a failure of the FileOutputStream
            // below.
            dir.mkdirs();
            // Name and age are joined as given, so "A" and "35" give A_35.xml, and an existing
            // file of that name is overwritten.
            try (Writer out = new OutputStreamWriter(new FileOutputStream(
                    new File(dir, name + "_" + age + ".xml")), "UTF-8")) {
                XmlSerializer xml = Xml.newSerializer();
                xml.setOutput(out);
                // Declares UTF-8 with standalone="yes", matching the charset of the writer.
                xml.startDocument("UTF-8", true);
                xml.startTag(null, "IdeaMix");
                // String.valueOf writes "null" for a missing name or age instead of failing.
                xml.attribute(null, "name", String.valueOf(name));
                xml.attribute(null, "age", String.valueOf(age));
                xml.startTag(null, "Summary");
                xml.attribute(null, "maxRiskCoverNormal", String.valueOf(maxRCN));
                xml.attribute(null, "maxRiskCoverAccidental", String.valueOf(maxRCA));
                xml.attribute(null, "totalPremium", String.valueOf(totalPremium));
                xml.attribute(null, "totalTaxSaved", String.valueOf(totalTaxSaved));
                xml.attribute(null, "totalNetPremium", String.valueOf(totalNetPremium));
                xml.attribute(null, "totalAmountReceived", String.valueOf(totalMAR));
                xml.endTag(null, "Summary");
                // An empty map gives a document that holds only the Summary.
                for (Map.Entry<Integer, PreviewModel> row : linkedMap.entrySet()) {
                    PreviewModel p = row.getValue();
                    xml.startTag(null, "Year");
                    xml.attribute(null, "year", String.valueOf(row.getKey()));
                    xml.attribute(null, "age", String.valueOf(p.getAge()));
                    xml.attribute(null, "riskCoverNormal", String.valueOf(p.getRiskCoverNormal()));
                    xml.attribute(null, "riskCoverAccidental", String.valueOf(p.getRiskCoverAccidential()));
                    xml.attribute(null, "premium", String.valueOf(p.getPremium()));
                    xml.attribute(null, "taxSaved", String.valueOf(p.getTaxSaved()));
                    xml.attribute(null, "netPremium", String.valueOf(p.getNetPremium()));
                    xml.attribute(null, "amountReceived", String.valueOf(p.getAmountRecieved()));
                    xml.attribute(null, "loanValue", String.valueOf(p.getLoanValue()));
                    xml.attribute(null, "surrenderValue", String.valueOf(p.getSurrenderValue()));
                    xml.endTag(null, "Year");
                }
                xml.endTag(null, "IdeaMix");
                // endDocument closes any open tags and flushes the serializer's output before
                // try-with-resources closes the writer.
                xml.endDocument();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
