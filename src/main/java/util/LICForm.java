package util;

/**
 * A form the forms server lists: its name and the address of its file.
 */
public class LICForm {

    private final String FormName, DownloadUrl;

    public LICForm(String formName, String downloadUrl) {
        FormName = formName;
        DownloadUrl = downloadUrl;
    }

    public String GetFormName() {
        return FormName;
    }

    public String GetDownloadUrl() {
        return DownloadUrl;
    }
}
