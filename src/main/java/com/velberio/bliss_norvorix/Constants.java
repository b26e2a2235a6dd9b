/*
 * Holds string constants grouped as keys, identifiers, messages and plan labels, plus two static
 * fields that are not final. Every value is a literal fixed here, except that STATUS_BAR_COLOR
 * refers to a colour resource id.
 */
package com.velberio.bliss_norvorix;

public class Constants {

    public static final String EXTRA_MESSAGE    = "EXTRA_MESSAGE";
    public static final String EXTRA_SKIP_LICENSE    = "EXTRA_SKIP_LICENSE";
    public static final String SECURE_ID        = "id";
    public static final String SECURE_MODE      = "mode";
    /**
     * COLUMN_WIDTH is a boxed Integer rather than an int, so it is unboxed wherever it meets int
     * arithmetic.
     */
    public static final Integer COLUMN_WIDTH  = 120;
    public static final String MENU_ID          = "MenuId";
    public static final String PLAN_NO          = "PLAN_NO";
    public static final String BMI_MIX          = "cvBMI";
    /**
     * Holds the standard JCA algorithm name for HMAC with SHA-256, in the form accepted by
     * javax.crypto.Mac.getInstance.
     */
    public static final String HMAC_SHA_256 = "HmacSHA256";
    public static final String TIME_STAMP = "TimeStamp";
    public static final String SECURE_CHECK = "SecureCheck";
    public static final String LICENSE_CHECK = "LicenseCheck";
    public static final String USER_LICENSE = "UserLicense";
    public static final String SIGNATURE = "EXTRA_SIGNATURE";
    public static final String SIGNED_PAYLOAD = "SIGNED_PAYLOAD";
    public static final String SETTINGS_MIX = "cvSettings";
    public static final String FAMILY_PROTECTOR = "cvFamilyMix";
    public static final String SECRET_KEY = "YOUR_SECRET_KEY";
    public static final String TIME_OUT_EXCEPTION = "Request Has Been Expired.";
    public static final String SECURE_EXCEPTION = "Failed To Validate Data. Kindly Contact Support Team.";
    public static final String INVALID_REQUEST_EXCEPTION = "Not A Valid Request. Kindly Contact Support Team.";
    public static final String CUSTOM_PLAN = "cvCustomPlan";
    public static final String SET_PROFILE = "cvSetProfile";
    public static final String FIRST_NAME = "first_name";
    public static final String MOBILE_NUMBER = "mobile_number";
    public static final String CUS_TYPE = "type";
    public static final String CUS_BUN = "bun";
    public static final String NORVORIX = "cvPlanMix";
    public static final String PENSION_MIX = "cvPensionMix";
    public static final String ULIP_MIX = "cvUlipMix";
    /**
     * These two fields are not final and can be changed at run time. BMICalculator reads both in
     * onCreate, so a change only affects screens created afterwards. STATUS_BAR_COLOR holds a
     * resource id, not a colour value, which is why it is resolved through
     * getResources().getColor.
     */
    public static boolean APP_IS_DIGI_MITRA = false;
    public static int STATUS_BAR_COLOR = R.color.white;
    /**
     * Plan display labels are stored as exact literal text, including hyphens and Roman numerals.
     */
    public static final String GOLDEN_MONEY_BACK = "Golden Money Back";
    public static final String NEW_BIMA_SHREE = "New Bima Shree";
    public static final String JEEVAN_KUBER = "Jeevan Kuber";
    public static final String RETIRE_RICH_ONE = "Retire Rich-I";
    public static final String RETIRE_RICH_TWO = "Retire Rich-II";
    public static final String ESTATE_CREATION_PLAN = "Estate Creation Plan";
    public static final String EDUCATION_PLANNER = "Education Planner";
    public static final String KANYADAN = "Kanyadaan";
    public static final String HAPPY_FAMILY = "Happy Family";
    public static final String JEEVAN_SHIKSHA = "New Jeevan Shiksha Plan";
}
