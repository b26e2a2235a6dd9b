package com.velberio.bliss_norvorix;

import android.content.Context;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.UUID;

/**
 * Static state and helpers of the AppCompat screens.
 */
public class App {

    /**
     * Folder and purpose of the plan images shown by ImageCategory:
     * PlanImages/<ImageFolderName>/<CustomerPurpose> under the app's pictures folder.
     */
    public static String ImageFolderName = "";
    public static String CustomerPurpose = "";

    /** The member FamilyProtector prepares plans for (PreparePlanFor); the age is a whole number. */
    public static String FamilyProposerName = "", FamilyProposerAge = "", FamilyProposerDob = "",
            FamilyRelationWithProposer = "";
    /** The id of a new family (FUNIQUE) or of a plan just added; GetAppRandomId draws a new one. */
    public static String AppRandomId = "";
    public static String GivenName = "";
    /** The family report's HTML and title, for BLISSFamilyProtectorResult. */
    public static String FamilyResultHtml = "", FamilyResultTitle = "";
    /** GST in percent, as the family report prints it. */
    public static String GSTRate = "18";
    /** The report's PDF opens in the app's viewer when true, else it is offered to other apps. */
    public static boolean OpenFirst = true;

    public static String GetAppRandomId() {
        return AppRandomId = UUID.randomUUID().toString();
    }

    /**
     * The folder DBAdapter opens premium_db in, with the trailing separator it joins the name to.
     */
    public static String GetDataBasePath(Context context) {
        return "/data/data/" + context.getPackageName() + "/databases/";
    }

    public static void ShowToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * A date that starts with yyyy-MM-dd (the licence end date) as dd/MM/yyyy; other text as it is.
     */
    public static String FormatDate(String date) {
        try {
            SimpleDateFormat stored = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(stored.parse(date.trim()));
        } catch (ParseException | RuntimeException e) {
            return date;
        }
    }
}
