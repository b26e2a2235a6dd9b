/*
 * Shows a PDF named by the "document_path" extra and lets the user share it through a chooser. A
 * path starting with "assets" is copied from the app assets into the cache directory, under the
 * name from "document_name". An "https" path reuses a file of that name in the app's external
 * files directory, or otherwise downloads it on a background thread behind a progress HUD. Any
 * other path is opened as a local file. Each successful route sets sharableFile and a FileProvider
 * URI and hands the URI to the PdfRendererView. resolveInside keeps the chosen name inside its
 * target directory.
 */
package com.velberio.bliss_norvorix;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.example.iosprogressbarforandroid.IOSProgressHUD;
import com.rajat.pdfviewer.PdfRendererView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class PdfViewerActivity extends AppCompatActivity {

    /**
     * Shown only while a download runs. It is dismissed once the file has been written.
     */
    public IOSProgressHUD iosProgressHUD;
    /**
     * sharableFile stays null until a document path is resolved, and the share button ignores taps
     * while it is null.
     */
    private Uri sharableUri = null;
    private File sharableFile = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.white));
        setContentView(R.layout.activity_pdf_view);
        PdfRendererView pdfRendererView = findViewById(R.id.pdfView);

        iosProgressHUD = IOSProgressHUD.create(this)
                .setStyle(IOSProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(1.0f);

        // If the intent, its extras or the key are missing, the viewer stays empty, but the share
        // listener is still attached below.
        if(getIntent() != null)
        {
            if(getIntent().getExtras() != null)
            {
                if(getIntent().getExtras().containsKey("document_path"))
                {
                    String DocumentPath = getIntent().getExtras().getString("document_path");
                    // For assets file
                    if(DocumentPath != null && DocumentPath.startsWith("assets"))
                    {
                        // Strips the prefix, so "assets/plans/a.pdf" becomes "plans/a.pdf" for
                        // getAssets().open.
                        String AssetPath = DocumentPath.replaceFirst("assets/", "");

                        try
                        {
                            String validatedFileName = getIntent().getExtras().getString("document_name");
                            File file;

                            // Returning here leaves onCreate early, so the share listener at the
                            // end is never attached. This happens when the name is null or
                            // resolves outside the cache directory.
                            try (InputStream asset = getAssets().open(AssetPath))
                            {
                                if(validatedFileName == null){
                                    return;
                                }
                                file = resolveInside(getCacheDir(), validatedFileName);
                                if(file == null){
                                    return;
                                }

                                // Copies in 1024-byte chunks until read returns -1, overwriting
                                // any earlier copy of the same name. Both streams are closed by
                                // try-with-resources.
                                try (FileOutputStream output = new FileOutputStream(file))
                                {
                                    byte[] buffer = new byte[1024];
                                    int size;

                                    while((size = asset.read(buffer)) != -1)
                                    {
                                        output.write(buffer, 0, size);
                                    }
                                }
                            }

                            sharableFile = file;
                            // FileProvider.getUriForFile needs a provider declared for this
                            // authority whose paths cover the file.
                            sharableUri = FileProvider.getUriForFile(this, "com.velberio.bliss_norvorix.provider", file);

                            pdfRendererView.initWithUri(sharableUri);

                        }
                        catch (IOException e)
                        {
                            // Reached when opening the asset, copying it or canonicalising paths
                            // in resolveInside throws an IOException.
                            Toast.makeText(getApplicationContext(), "Plan Details Not Available Yet.", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                    else if(DocumentPath != null && DocumentPath.startsWith("https"))
                    {
                        try
                        {
                            String validatedFileName = getIntent().getExtras().getString("document_name");
                            if(validatedFileName == null){
                                return;
                            }
                            // getExternalFilesDir can return null. resolveInside then checks
                            // against the canonical path of an empty File.
                            File file = resolveInside(getExternalFilesDir(null), validatedFileName);
                            if(file == null){
                                return;
                            }

                            // An already-downloaded file is shown directly, with no network
                            // request.
                            if(file.exists())
                            {
                                sharableFile = file;
                                sharableUri = FileProvider.getUriForFile(this, "com.velberio.bliss_norvorix.provider", file);
                                pdfRendererView.initWithUri(sharableUri);
                            }
                            else
                            {
                                iosProgressHUD.show();

                                new Thread(() -> {
                                    HttpURLConnection conn = null;
                                    try
                                    {
                                        URL url = new URL(DocumentPath);
                                        conn = (HttpURLConnection) url.openConnection();
                                        conn.connect();

                                        // Only HTTP 200 writes the file. Any other code shows a
                                        // toast and closes the activity, and no file is created.
                                        if(conn.getResponseCode() == HttpURLConnection.HTTP_OK)
                                        {
                                            try (InputStream inputStream = conn.getInputStream();
                                                 FileOutputStream output = new FileOutputStream(file))
                                            {
                                                byte[] buffer = new byte[1024];
                                                int size;
                                                while ((size = inputStream.read(buffer)) != -1) {
                                                    output.write(buffer, 0, size);
                                                }
                                            }

                                            // The views and the HUD are touched only from the main
                                            // thread, so the result is posted back there.
                                            runOnUiThread(() -> {

                                                iosProgressHUD.dismiss();

                                                if (file.exists()) {
                                                    sharableFile = file;
                                                    sharableUri = FileProvider.getUriForFile(this, "com.velberio.bliss_norvorix.provider", file);
                                                    pdfRendererView.initWithUri(sharableUri);
                                                }
                                            });
                                        }
                                        else
                                        {
                                            runOnUiThread(() -> {
                                                Toast.makeText(getApplicationContext(), "Failed To Fetch Plan Details.", Toast.LENGTH_SHORT).show();
                                                finish();
                                            });
                                        }
                                        conn.disconnect();
                                    }
                                    catch (Exception e)
                                    {
                                        // The partial file is deleted, so the exists check above
                                        // does not later treat a truncated download as cached.
                                        file.delete();
                                        if(conn != null){
                                            conn.disconnect();
                                        }
                                        runOnUiThread(() -> {
                                            Toast.makeText(getApplicationContext(), "Plan Details Not Available Yet.", Toast.LENGTH_SHORT).show();
                                            finish();
                                        });
                                    }
                                }).start();
                            }
                        }
                        catch (Exception e)
                        {
                            // Covers failures before the thread starts, such as an IOException
                            // from resolveInside or an exception from getUriForFile for a cached
                            // file.
                            Toast.makeText(getApplicationContext(), "Failed To Load Plann Details.", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                    // For local storage file
                    else
                    {
                        if(DocumentPath == null){return;}
                        // A local path is used as given, without resolveInside. sharableFile is
                        // set before the existence check, so sharing still targets this path after
                        // "File Not Found!" is shown.
                        File file = new File(DocumentPath);
                        sharableFile = file;

                        if(file.exists())
                        {
                            sharableUri = FileProvider.getUriForFile(this, "com.velberio.bliss_norvorix.provider", file);
                            pdfRendererView.initWithUri(sharableUri);
                        }
                        else
                        {
                            Toast.makeText(getApplicationContext(), "File Not Found!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }

        findViewById(R.id.Share).setOnClickListener(v -> {

            // Nothing has been loaded yet, so there is nothing to share
            if(sharableFile == null){
                return;
            }

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("application/pdf");

            // The URI is rebuilt from sharableFile on each tap, so it always matches the file most
            // recently loaded.
            sharableUri = FileProvider.getUriForFile(this, "com.velberio.bliss_norvorix.provider", sharableFile);
            shareIntent.putExtra(Intent.EXTRA_STREAM, sharableUri);

            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Read permission is granted to every activity that can handle a PDF send, so
            // whichever app the user picks in the chooser can open the URI.
            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for(ResolveInfo resolveInfo : resInfoList)
            {
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, sharableUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            startActivity(Intent.createChooser(shareIntent, "Open With..."));

        });
    }

    /**
     * Both paths are canonicalised before comparing. With base /data/cache, the name "../x.pdf"
     * resolves to /data/x.pdf and returns null. The separator suffix stops a sibling such as
     * /data/cache2 from passing, and a name like "." that resolves to the base itself also returns
     * null. Errors from getCanonicalPath are thrown to the caller.
     */
    private static File resolveInside(File base, String name) throws IOException {
        File file = new File(base, name);
        String basePath = (base != null ? base : new File("")).getCanonicalPath();
        String filePath = file.getCanonicalPath();
        if(!filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator)){
            return null;
        }
        return file;
    }

}
