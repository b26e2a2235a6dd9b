/*
 * Shows a prepared family report as HTML in a WebView and lets the user export it as a PDF, using
 * a bottom sheet with page orientation, paper size and online/local options. onCheckedChanged
 * keeps PageSize, PageOrientation, PdfPageSize and PrepareReportOnline in step with the sheet, and
 * the Download button reads them. The online path POSTs the HTML to a remote PDF service, parses
 * its JSON reply, downloads the returned link on a worker thread and hands the file to ShareFile.
 * The local path reads the page back from the WebView and converts the HTML on the device before
 * calling ShareFile. ShareFile either opens an in-app viewer or offers a share chooser.
 */
package com.velberio.bliss_norvorix;

import adapter.NoStringsAttach;
import adapter.PdfResponse;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.print.PdfConverter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.iosprogressbarforandroid.IOSProgressHUD;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Acts as the listener for all three radio groups in the option sheet, so a single
 * onCheckedChanged works out which group fired by comparing references.
 */
public class BLISSFamilyProtectorResult extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener
{
    // Web View Section
    private WebView WebBrowser;

    // Report Option
    private RadioGroup PageOrientationGroup, PaperSizeGroup, PrepareReportGroup;
    /**
     * These defaults match the sheet's starting state until a button is picked: one long page with
     * automatic orientation. The online path sends them as query values.
     */
    private String PageSize = NoStringsAttach.OneLongPage, PageOrientation = NoStringsAttach.AutoPageOrientation;
    /**
     * Set by the "Online"/"Local" option. True sends the HTML to the remote service; false
     * converts it on the device.
     */
    private boolean PrepareReportOnline = true;
    /**
     * Built on the first share tap and reused after that, so the sheet's radio selections persist
     * between openings.
     */
    private BottomSheetDialog IBottomSheetDialog = null;
    /**
     * Page format for the local converter. onCheckedChanged recomputes it from paper size and
     * orientation, and it starts at the automatic one-long-page format to agree with the string
     * defaults.
     */
    private PdfConverter.PdfPageFormat PdfPageSize = PdfConverter.PdfPageFormat.ONE_LONG_PAGE_AUTO;

    // Progress HUD
    private IOSProgressHUD IProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // This flag lets the window paint the status bar background, which setStatusBarColor needs
        // in order to take effect.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.top_pdf));
        setContentView(R.layout.activity_blissfamily_protector_result);

        // Result Web View
        WebBrowser = (WebView) findViewById(R.id.familyWebView);
        if (WebBrowser != null)
        {
            // JavaScript is needed for the margin script in onPageFinished and for the
            // evaluateJavascript read-back in GetCleanHtmlFromWebView.
            WebBrowser.getSettings().setJavaScriptEnabled(true);
            WebBrowser.getSettings().setBuiltInZoomControls(false);
            WebBrowser.getSettings().setDisplayZoomControls(false);

            // Overview mode with a wide viewport, together with an initial scale of 1, zooms the
            // page out so its full width fits on screen.
            WebBrowser.getSettings().setLoadWithOverviewMode(true);
            WebBrowser.getSettings().setUseWideViewPort(true);
            WebBrowser.setPadding(0, 0, 0, 0);
            WebBrowser.setInitialScale(1);

            WebBrowser.setWebViewClient(new IWebClients(WebBrowser));
            // The same App.FamilyResultHtml string is later sent to the PDF service and to the
            // local converter, so the screen and the PDF come from one source.
            WebBrowser.loadDataWithBaseURL(null, App.FamilyResultHtml, "text/html; charset=utf-8", "UTF-8", null);
        }

        // Share Button
        ExtendedFloatingActionButton fabShare = (ExtendedFloatingActionButton) findViewById(R.id.fabShare);
        // The sheet is only built on the first tap; later taps re-show the same dialog.
        fabShare.setOnClickListener((View v) -> DisplayPrintOption());
    }

    /**
     * Static, so it holds no reference to the activity; it keeps only the WebView it needs to run
     * the margin script after each load.
     */
    public static class IWebClients extends WebViewClient
    {
        private final WebView BrowseAct;

        public IWebClients(WebView wb)
        {
            BrowseAct = wb;
        }

        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest url)
        {
            return super.shouldOverrideUrlLoading(view, url);
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);
        }

        /**
         * After each load, this clears the body's margin and padding and forces 100% width, so the
         * wide viewport shows the report edge to edge. The script is posted, so it runs after this
         * callback has returned rather than inside it.
         */
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            if (BrowseAct != null)
            {
                BrowseAct.post(() -> BrowseAct.loadUrl("javascript:(function() { document.body.style.margin='0px'; document.body.style.padding='0px'; document.documentElement.style.width='100%'; document.body.style.width='100%'; })()"));
            }
        }

        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
        {
            super.onReceivedError(view, request, error);
        }
    }

    /**
     * Builds the sheet once and registers its listeners once; later calls return early after
     * re-showing the cached dialog, so listeners are never added twice.
     */
    private void DisplayPrintOption()
    {
        if (IBottomSheetDialog != null)
        {
            IBottomSheetDialog.show();
            return;
        }

        IBottomSheetDialog = new BottomSheetDialog(BLISSFamilyProtectorResult.this, R.style.AppBottomSheetDialogTheme);
        LayoutInflater IInflater = this.getLayoutInflater();
        ViewGroup IViewGroup = (ViewGroup) this.findViewById(android.R.id.content);
        // The inflater uses the content view only for layout parameters (attach is false); the
        // dialog becomes the real parent through setContentView.
        @SuppressLint("InflateParams") View IBottomSheetView = IInflater.inflate(R.layout.family_report_option, IViewGroup, false);
        IBottomSheetDialog.setContentView(IBottomSheetView);

        // Page Orientation
        PageOrientationGroup = IBottomSheetView.findViewById(R.id.PageOrientationGroup);
        PageOrientationGroup.setOnCheckedChangeListener(this);

        // Paper Size
        PaperSizeGroup = IBottomSheetView.findViewById(R.id.PaperSizeGroup);
        PaperSizeGroup.setOnCheckedChangeListener(this);

        // Report Prepare Option
        PrepareReportGroup = IBottomSheetView.findViewById(R.id.PrepareReportGroup);
        PrepareReportGroup.setOnCheckedChangeListener(this);

        // Bottom Sheet Download Button
        Button ADownloadNowBtn = IBottomSheetView.findViewById(R.id.DownloadNow);
        ADownloadNowBtn.setOnClickListener((View v) ->
        {
            // Both branches run with the sheet already closed; the choices made in it remain in
            // the fields.
            if (IBottomSheetDialog != null) IBottomSheetDialog.dismiss();
            if (PrepareReportOnline)
            {
                try
                {
                    // The HUD is dismissed in either Volley callback or in the catch below. The
                    // success callback dismisses it right after UploadStringCompleted starts the
                    // download thread, and that thread dismisses it again when it finishes.
                    IProgressDialog = IOSProgressHUD.create(this)
                            .setStyle(IOSProgressHUD.Style.SPIN_INDETERMINATE)
                            .setCancellable(true)
                            .setAnimationSpeed(1)
                            .setDimAmount(1.0f)
                            .show();

                    // Paper size and orientation travel as query parameters, while the report HTML
                    // goes in the POST body.
                    String IPdf = "https://pdf-service.example/profile/BLISSPresentation/HtmlPdf/CreatePdf.php?PageSize=" + PageSize + "&PageOrientation=" + PageOrientation;
                    Log.d("PdfUrl", IPdf);

                    // Initialize volley request session
                    RequestQueue IRequestQueue = Volley.newRequestQueue(this);

                    // Request the server-side PDF creation
                    StringRequest ICreatePdfFile = new StringRequest(Request.Method.POST, IPdf, IResponse -> {
                        // Each click makes a new queue, so each callback stops it to end that
                        // queue's dispatcher threads.
                        IRequestQueue.stop();
                        UploadStringCompleted(IResponse);
                        if (IProgressDialog != null) IProgressDialog.dismiss();
                    }, IError -> {
                        IRequestQueue.stop();
                        AppContext.LogError("CreatePdfFile", String.valueOf(IError));

                        if (IError.networkResponse != null)
                            Log.e("VolleyError", "StatusCode: " + IError.networkResponse.statusCode);
                        if (IError.getCause() != null)
                            Log.e("VolleyError", "Cause: " + IError.getCause().getMessage());

                        if (IProgressDialog != null) IProgressDialog.dismiss();
                    })
                    {
                        @Override
                        public byte[] getBody()
                        {
                            // The body is the raw UTF-8 bytes of the report HTML rather than form
                            // parameters.
                            return App.FamilyResultHtml.getBytes(StandardCharsets.UTF_8);
                        }

                        @Override
                        public Map<String, String> getHeaders()
                        {
                            Map<String, String> headers = new HashMap<>();
                            headers.put("Content-Type", "text/html; charset=UTF-8");
                            return headers;
                        }

                        @Override
                        public String getBodyContentType()
                        {
                            return "text/plain; charset=UTF-8";
                        }
                    };

                    // First timeout 30 s, one retry, multiplier 1.0. Volley grows the timeout by
                    // timeout × multiplier, so the retry waits up to 60 s, about 90 s in total
                    // before the error callback runs.
                    ICreatePdfFile.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
                    IRequestQueue.add(ICreatePdfFile);
                }
                catch (Exception IError)
                {
                    AppContext.LogError("CreatePdfFile", IError.getMessage());
                    if (IProgressDialog != null) IProgressDialog.dismiss();
                }
            }
            else
            {
                // Initialize Native Converter
                PdfConverter IConverterInstance = PdfConverter.getInstance();
                // Uses the same FamilyReport folder as the online path, under the app-specific
                // Documents directory. If the folder cannot be created, the click returns without
                // doing anything.
                File ISharePdfFileDir = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "FamilyReport");
                if (!ISharePdfFileDir.exists())
                {
                    if (!ISharePdfFileDir.mkdirs())
                        return;
                }

                // The page is read back from the WebView asynchronously, and the result arrives on
                // the UI thread. The extracted text only decides whether to continue: an empty
                // result stops with a toast, and the conversion itself takes App.FamilyResultHtml.
                GetCleanHtmlFromWebView(WebBrowser, IHtmlContent ->
                {
                    if (IHtmlContent == null || IHtmlContent.isEmpty())
                    {
                        Toast.makeText(this, "Failed To Extract Document!", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Generate PDF
                    File IOutputFile = new File(ISharePdfFileDir, "FamilyProtector.pdf");
                    IConverterInstance.convert(BLISSFamilyProtectorResult.this, App.FamilyResultHtml, IOutputFile, PdfPageSize);

                    // Share
                    ShareFile(IOutputFile);
                });
            }
        });

        // Display Option
        IBottomSheetDialog.show();
    }

    /**
     * Runs a script that returns the whole document's outerHTML. WebView delivers this as a
     * JSON-encoded string, which CleanHtmlWithJsoup decodes and normalizes before the callback
     * receives it. A null or empty result is passed on as null.
     */
    private void GetCleanHtmlFromWebView(WebView webView, final ValueCallback<String> callback)
    {
        webView.evaluateJavascript("(function() { return document.documentElement.outerHTML; })();", html ->
        {
            if (html != null && !html.isEmpty())
            {
                String cleanedHtml = CleanHtmlWithJsoup(html);
                callback.onReceiveValue(cleanedHtml);
            }
            else
            {
                callback.onReceiveValue(null);
            }
        });
    }

    private String CleanHtmlWithJsoup(String htmlEncoded)
    {
        // trim quotes if string is wrapped in quotes
        if (htmlEncoded.startsWith("\"") && htmlEncoded.endsWith("\""))
        {
            htmlEncoded = htmlEncoded.substring(1, htmlEncoded.length() - 1);
        }

        // basic unescape
        htmlEncoded = htmlEncoded.replace("\\u003C", "<")
                .replace("\\u003E", ">")
                .replace("\\\"", "\"")
                .replace("\\n", "")
                .replace("\\t", "")
                .replace("\\\\", "")
                .trim();

        // Jsoup re-parses and re-serializes the text, adding any missing html, head or body
        // wrapper.
        Document doc = Jsoup.parse(htmlEncoded);
        return doc.html();
    }

    /**
     * Parses the service's JSON into a PdfResponse. Status 200 passes the download link on; any
     * other status shows the service's error text in a toast. JSON that cannot be parsed shows the
     * parser's message instead.
     */
    private void UploadStringCompleted(String IResponse)
    {
        try
        {
            ObjectMapper IMapper = new ObjectMapper();
            PdfResponse IPdfRes = IMapper.readValue(IResponse, PdfResponse.class);

            if (IPdfRes.getStatusCode() == 200)
            {
                // Response Received
                DownloadAndSharePdfFile(IPdfRes.getDownloadLink());
            }
            else
            {
                // Response Failed
                Toast.makeText(this, IPdfRes.getError(), Toast.LENGTH_SHORT).show();
            }
        }
        catch (IOException IError)
        {
            Toast.makeText(this, "JSON Parsing Error: " + IError.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Network and file I/O run on a new thread because both block. The PDF is streamed in
     * 1024-byte chunks into FamilyProtectorOnline.pdf, overwriting any earlier copy, and then
     * passed to ShareFile. Errors are only logged, and the outer finally dismisses the HUD in
     * every case, including the early return when the folder cannot be made.
     */
    private void DownloadAndSharePdfFile(String PdfUrl)
    {
        new Thread(() ->
        {
            try
            {
                File ISharePdfFileDir = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "FamilyReport");
                if (!ISharePdfFileDir.exists())
                {
                    if (!ISharePdfFileDir.mkdirs())
                        return;
                }

                File ISharePdfFile = new File(ISharePdfFileDir, "FamilyProtectorOnline.pdf");
                URL PdfDownloadUrl = new URL(PdfUrl);
                HttpURLConnection ILinkConnection = (HttpURLConnection) PdfDownloadUrl.openConnection();
                try
                {
                    ILinkConnection.setRequestMethod("GET");
                    ILinkConnection.setDoOutput(false);
                    ILinkConnection.connect();

                    try (InputStream is = ILinkConnection.getInputStream(); FileOutputStream fos = new FileOutputStream(ISharePdfFile))
                    {
                        byte[] buffer = new byte[1024];
                        int bytesRead;
                        while ((bytesRead = is.read(buffer)) != -1)
                        {
                            fos.write(buffer, 0, bytesRead);
                        }
                    }
                }
                finally
                {
                    // Runs whether or not the copy succeeded, so the connection is released on
                    // both paths.
                    ILinkConnection.disconnect();
                }

                // Open PDF
                AppContext.LogError("DownloadAndSharePdfFile", "PDF Saved At: " + ISharePdfFile.getAbsolutePath());
                ShareFile(ISharePdfFile);
            }
            catch (Exception IError)
            {
                AppContext.LogError("DownloadAndSharePdfFile", "Error: " + IError.getMessage());
            }
            finally
            {
                // Release Dialog
                if (IProgressDialog != null) IProgressDialog.dismiss();
            }
        }).start();
    }

    /**
     * The file must exist; otherwise the only result is a toast. With App.OpenFirst set, it opens
     * PdfViewerActivity with the absolute path in the "document_path" extra. Otherwise it shares a
     * FileProvider content URI through a chooser.
     */
    private void ShareFile(File ISharePdf)
    {
        if (ISharePdf.exists())
        {
            if (App.OpenFirst)
            {
                Intent IPdfViewerIntent = new Intent(this, PdfViewerActivity.class);
                IPdfViewerIntent.putExtra("document_path", ISharePdf.getAbsolutePath());
                startActivity(IPdfViewerIntent);
            }
            else
            {
                // Share Intent
                Intent ISharePdfIntent = new Intent(Intent.ACTION_SEND);
                ISharePdfIntent.setType("application/pdf");

                // The authority string must equal the provider declared for the app, and the file
                // must lie under a path that provider exposes; otherwise getUriForFile throws.
                Uri IPdfUri = FileProvider.getUriForFile(this, "com.velberio.bliss_norvorix.provider", ISharePdf);

                ISharePdfIntent.putExtra(Intent.EXTRA_STREAM, IPdfUri);
                ISharePdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                PackageManager pm = getPackageManager();
                List<ResolveInfo> resInfo = pm.queryIntentActivities(ISharePdfIntent, PackageManager.MATCH_DEFAULT_ONLY);

                // On top of the intent flag, read access is granted to every package that can
                // handle the send, so whichever app is picked can open the URI.
                for (ResolveInfo resolveInfo : resInfo)
                {
                    String packageName = resolveInfo.activityInfo.packageName;
                    grantUriPermission(packageName, IPdfUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }

                startActivity(Intent.createChooser(ISharePdfIntent, "Open With..."));
            }
        }
        else
        {
            Toast.makeText(this, "File Does Not Exist!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Dispatches on the group reference, so it relies on the fields set in DisplayPrintOption. A
     * label that no switch case matches leaves the settings unchanged.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        if (group == PageOrientationGroup)
        {
            RadioButton IPageOrientation = group.findViewById(checkedId);
            if (IPageOrientation.isChecked())
            {
                // The lowercased label must equal the NoStringsAttach orientation constants for
                // the checks below to match. PdfPageSize is recomputed from the checked paper size,
                // if any, so an orientation chosen afterwards also updates the local page format.
                PageOrientation = IPageOrientation.getText().toString().toLowerCase(Locale.getDefault());
                int ICheckedPaperId = PaperSizeGroup != null ? PaperSizeGroup.getCheckedRadioButtonId() : View.NO_ID;
                if (ICheckedPaperId != View.NO_ID) onCheckedChanged(PaperSizeGroup, ICheckedPaperId);
            }
        }
        else if (group == PaperSizeGroup)
        {
            RadioButton IPaperSize = group.findViewById(checkedId);
            if (IPaperSize.isChecked())
            {
                String IPageFormatSize = IPaperSize.getText().toString();

                // The orientation strings are compared with the lowercased radio label stored in
                // PageOrientation.
                boolean IsLandscap = PageOrientation.equals(NoStringsAttach.LandscapePageOrientation);
                boolean IsAutoPage = PageOrientation.equals(NoStringsAttach.AutoPageOrientation);

                // Example: "A4" with PageOrientation equal to LandscapePageOrientation gives
                // PageSize = PageSizeA4 and PdfPageSize = A4_LANDSCAPE. With the auto value it
                // gives A4_AUTO, and any other orientation gives A4_PORTRAIT.
                switch (IPageFormatSize)
                {
                    case "Single Page":
                        PageSize = NoStringsAttach.OneLongPage;
                        if (IsAutoPage) PdfPageSize = PdfConverter.PdfPageFormat.ONE_LONG_PAGE_AUTO;
                        else
                            PdfPageSize = IsLandscap ? PdfConverter.PdfPageFormat.ONE_LONG_PAGE_LANDSCAPE : PdfConverter.PdfPageFormat.ONE_LONG_PAGE_PORTRAIT;
                        break;
                    case "A4":
                        PageSize = NoStringsAttach.PageSizeA4;
                        if (IsAutoPage) PdfPageSize = PdfConverter.PdfPageFormat.A4_AUTO;
                        else
                            PdfPageSize = IsLandscap ? PdfConverter.PdfPageFormat.A4_LANDSCAPE : PdfConverter.PdfPageFormat.A4_PORTRAIT;
                        break;
                    case "Letter":
                        PageSize = NoStringsAttach.PageSizeLetter;
                        if (IsAutoPage) PdfPageSize = PdfConverter.PdfPageFormat.LETTER_AUTO;
                        else
                            PdfPageSize = IsLandscap ? PdfConverter.PdfPageFormat.LETTER_LANDSCAPE : PdfConverter.PdfPageFormat.LETTER_PORTRAIT;
                        break;
                }
            }
        }
        else if (group == PrepareReportGroup)
        {
            RadioButton IPrepareReportOption = group.findViewById(checkedId);
            if (IPrepareReportOption.isChecked())
            {
                String IOption = IPrepareReportOption.getText().toString();
                // Only the exact labels "Online" and "Local" change the mode.
                switch (IOption)
                {
                    case "Online":
                        PrepareReportOnline = true;
                        break;
                    case "Local":
                        PrepareReportOnline = false;
                        break;
                }
            }
        }
    }
}
