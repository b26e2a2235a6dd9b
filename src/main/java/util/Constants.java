package util;

/**
 * Keys and values shared by the AppCompat screens: intent extras, the licence status values that
 * register.AppStatus holds, and the marker of the licence SMS.
 */
public class Constants {

    public static final String PRODUCT_SEARCH = "PRODUCT_SEARCH";
    public static final String DOCUMENT_PATH = "document_path";
    public static final String DOCUMENT_NAME = "document_name";
    public static final String DOCUMENT_TITLE = "document_title";
    public static final String FORMS_DOCUMENT_PATH = "forms_document_path";
    public static final String APPLICATION_PDF = "application/pdf";
    public static final String APP_STATUS_DEMO = "Demo";
    public static final String APP_STATUS_REGISTER = "Register";
    /**
     * Every plan screen reads its extras with getBundleExtra("bundle").
     */
    public static final String APP_PLAN_BUNDLE = "bundle";
    public static final String BUY_BOTTOM_SHEET = "BuyRegisterBottomSheet";
    public static final String APP_LICENSE_KEY = "license key";
}
