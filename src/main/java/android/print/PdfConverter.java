package android.print;

import android.content.Context;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;

/**
 * Prints HTML to a PDF file on the device: a WebView loads the HTML and its print adapter writes
 * the pages. It lives in android.print because the layout and write callbacks of
 * PrintDocumentAdapter can only be made from this package. The work is posted to the main thread
 * and ends after convert returns.
 */
public class PdfConverter {

    /** The page size and orientation of the PDF; auto keeps the size's own (portrait) shape. */
    public enum PdfPageFormat {
        ONE_LONG_PAGE_AUTO, ONE_LONG_PAGE_LANDSCAPE, ONE_LONG_PAGE_PORTRAIT,
        A4_AUTO, A4_LANDSCAPE, A4_PORTRAIT,
        LETTER_AUTO, LETTER_LANDSCAPE, LETTER_PORTRAIT
    }

    /** "One long page": A4 wide and four A4 pages high, in mils. */
    private static final PrintAttributes.MediaSize ONE_LONG_PAGE = new PrintAttributes.MediaSize("ONE_LONG_PAGE", "One Long Page", 8270, 46760);

    private static PdfConverter Instance;

    private PdfConverter() {
    }

    public static synchronized PdfConverter getInstance() {
        if (Instance == null)
            Instance = new PdfConverter();
        return Instance;
    }

    public void convert(Context context, String html, File file, PdfPageFormat format) {
        new Handler(Looper.getMainLooper()).post(() -> {
            WebView webView = new WebView(context);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    Print(view.createPrintDocumentAdapter("FamilyReport"), Attributes(format), file);
                }
            });
            webView.loadDataWithBaseURL(null, html, "text/html; charset=utf-8", "UTF-8", null);
        });
    }

    private static PrintAttributes Attributes(PdfPageFormat format) {
        String name = format.name();
        PrintAttributes.MediaSize size = name.startsWith("A4") ? PrintAttributes.MediaSize.ISO_A4
                : name.startsWith("LETTER") ? PrintAttributes.MediaSize.NA_LETTER : ONE_LONG_PAGE;
        if (name.endsWith("LANDSCAPE"))
            size = size.asLandscape();
        else if (name.endsWith("PORTRAIT"))
            size = size.asPortrait();
        return new PrintAttributes.Builder().setMediaSize(size)
                .setResolution(new PrintAttributes.Resolution("pdf", "pdf", 600, 600))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
    }

    private static void Print(PrintDocumentAdapter adapter, PrintAttributes attributes, File file) {
        adapter.onLayout(null, attributes, null, new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                try {
                    ParcelFileDescriptor output = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE | ParcelFileDescriptor.MODE_READ_WRITE);
                    adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, output, new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
                        @Override
                        public void onWriteFinished(PageRange[] pages) {
                            adapter.onFinish();
                        }
                    });
                } catch (Exception e) {
                    Log.e("PdfConverter", "Cannot write " + file + ": " + e.getMessage());
                }
            }
        }, null);
    }
}
