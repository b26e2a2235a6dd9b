package adapter;

/**
 * Page choices of the family report's PDF. The orientations equal the lower-cased radio labels
 * (family_report_option); the sizes are the PageSize values CreatePdf.php takes.
 */
public class NoStringsAttach {
    public static final String OneLongPage = "OneLongPage";
    public static final String PageSizeA4 = "A4";
    public static final String PageSizeLetter = "Letter";
    public static final String AutoPageOrientation = "auto";
    public static final String LandscapePageOrientation = "landscape";
}
