/*
 * Reads and writes app-wide settings in the private SharedPreferences file USER_PREFS. They are a
 * status string, boolean display flags, an ad visibility value, the app mode, a machine id, a
 * signature and saved offer data. Each getter and setter pair shares one fixed key, so renaming a
 * key loses values already stored under it. Every setter commits at once through the one editor
 * the instance keeps.
 */
package register;

import android.content.Context;
import android.content.SharedPreferences;

public class AppStatus {

    private SharedPreferences appSharedPrefs;
    /**
     * Created once in the constructor and reused by every setter; each put is followed by commit,
     * which writes synchronously before returning.
     */
    private SharedPreferences.Editor prefsEditor;

    private final String USER_PREFS = "USER_PREFS";
    /**
     * Used as the key by both getAppStatus and setAppStatus, so the two address the same entry.
     */
    private String app_status;

    public AppStatus(Context context) {
        this.appSharedPrefs = context.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        this.prefsEditor = appSharedPrefs.edit();
    }

    /**
     * Returns null until a status has been stored under that key.
     */
    public String getAppStatus() {
        return appSharedPrefs.getString(app_status, null);
    }
    public void setAppStatus(String status) {
        prefsEditor.putString(app_status, status).commit();
    }

    /**
     * Boolean access by any key; the named flag methods below go through this pair, each with
     * false as its default.
     */
    public boolean getValue(String key, boolean defaultValue) {
        return appSharedPrefs.getBoolean(key, defaultValue);
    }
    public void setValue(String key, boolean value) {
        prefsEditor.putBoolean(key, value).commit();
    }

    // The colour flags of AppsSettings; those that AppSettingsActivity also shows share its keys.
    public boolean getPreviewPortableDoc() {
        // An unset flag reads as false, so a new install shows each option switched off.
        return getValue("preview_portable_doc", false);
    }
    public void setPreviewPortableDoc(boolean value) {
        setValue("preview_portable_doc", value);
    }

    public boolean getSurrenderColorAgainstAmountRecieved() {
        return getValue("highlight_surrender_against_amount_received", false);
    }
    public void setSurrenderColorAgainstAmountRecieved(boolean value) {
        setValue("highlight_surrender_against_amount_received", value);
    }

    public boolean getSurrenderColor() {
        return getValue("highlight_surrender", false);
    }
    public void setSurrenderColor(boolean value) {
        setValue("highlight_surrender", value);
    }

    public boolean getAmountRecievedColor() {
        return getValue("highlight_amount_received", false);
    }
    public void setAmountRecievedColor(boolean value) {
        setValue("highlight_amount_received", value);
    }

    public boolean getPremiumPayingColor() {
        return getValue("highlight_premium", false);
    }
    public void setPremiumPayingColor(boolean value) {
        setValue("highlight_premium", value);
    }

    public boolean getTaxSavedColor() {
        return getValue("highlight_tax", false);
    }
    public void setTaxSavedColor(boolean value) {
        setValue("highlight_tax", value);
    }

    public boolean getNetPremiumPaidColor() {
        return getValue("highlight_net_premium_paid", false);
    }
    public void setNetPremiumPaidColor(boolean value) {
        setValue("highlight_net_premium_paid", value);
    }

    /**
     * Returns the literal "unkown" when nothing is stored, so callers must compare against that
     * exact spelling.
     */
    public String getAdds_visibility() {
        return appSharedPrefs.getString("adds_visibility", "unkown");
    }
    public void setAdds_visibility(String visibility) {
        prefsEditor.putString("adds_visibility", visibility).commit();
    }

    /**
     * Returns null when no mode has been set.
     */
    public String getAppMode() {return appSharedPrefs.getString("app_mode", null);}
    public void setAppMode(String mode) {
        prefsEditor.putString("app_mode", mode).commit();
    }

    public String getAppMachineId() {
        return appSharedPrefs.getString("MachineId", null);
    }
    public void setAppMachineId(String machineId) {
        prefsEditor.putString("MachineId", machineId).commit();
    }

    /**
     * Defaults to an empty string, unlike the string getters here that default to null.
     */
    public String getAppSignature() {
        return appSharedPrefs.getString("app_signature", "");
    }
    public void setAppSignature(String signature) {
        prefsEditor.putString("app_signature", signature).commit();
    }

    /**
     * The offer date, offer text and shown-today marker are separate entries with nothing here
     * linking them; each returns null until set.
     */
    public String getSavedOfferDate() {
        return appSharedPrefs.getString("SavedOfferDate", null);
    }
    public void setSavedOfferDate(String date) {
        prefsEditor.putString("SavedOfferDate", date).commit();
    }

    public String getSavedOfferJson() {
        return appSharedPrefs.getString("SavedOfferJson", null);
    }
    public void setSavedOfferJson(String offer) {
        prefsEditor.putString("SavedOfferJson", offer).commit();
    }

    public String getOfferShownToday() {
        return appSharedPrefs.getString("OfferShownToday", null);
    }
    /**
     * The value is stored exactly as passed, whatever string it is.
     */
    public void setOfferShownToday(String yes) {
        prefsEditor.putString("OfferShownToday", yes).commit();
    }

}
