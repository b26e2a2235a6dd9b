/*
 * Displays a PDF in a renderer view and lets the user share it. onCreate reads the intent extras.
 * A DOCUMENT_PATH extra is treated as a URL and handled by ProcessFile, with DOCUMENT_NAME as the
 * cache file name. A FORMS_DOCUMENT_PATH extra is a local path and is handled by DisplayPdf.
 * ProcessFile loads a cached copy from app-specific external storage if one exists; otherwise it
 * downloads the file on a background thread and loads it on the UI thread afterwards. Both routes
 * store the file and its FileProvider content URI in fields that the share button later sends, and
 * failures show a toast and close the screen.
 */
package com.velberio.bliss_norvorix;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.example.iosprogressbarforandroid.IOSProgressHUD;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.rajat.pdfviewer.PdfRendererView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Objects;

public class ActivityPdfViewer extends AppCompatActivity
{
    /**
     * SharableFile and SharableUri stay null until a file is loaded, and the share button reads
     * SharableUri as it is at the moment of the click.
     */
    private File SharableFile=null;
    private Uri SharableUri=null;
    /**
     * The progress HUD is created once, shown only while a download runs, and dismissed on every
     * outcome of the download thread.
     */
    private IOSProgressHUD PdfProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.login_top));
        setContentView(R.layout.activity_plan_info);

        Toolbar Tb = findViewById(R.id.toolbar);
        setSupportActionBar(Tb);

        if(getSupportActionBar() != null)
        {
            // requireNonNull makes this screen require intent extras; the title comes from the
            // DOCUMENT_TITLE extra.
            String Title=Objects.requireNonNull(getIntent().getExtras()).getString(util.Constants.DOCUMENT_TITLE);
            getSupportActionBar().setTitle(Title);
            Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        }

        PdfRendererView PdfView = findViewById(R.id.pdfView);
        
        // Initialize progress indicator
        PdfProgress = IOSProgressHUD.create(this)
                .setStyle(IOSProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(1);
        
        if(getIntent()!=null && getIntent().getExtras()!=null)
        {
            // If both path keys are present, DOCUMENT_PATH wins and the forms path is ignored.
            if(getIntent().getExtras().containsKey(util.Constants.DOCUMENT_PATH))
            {
                String Path=getIntent().getExtras().getString(util.Constants.DOCUMENT_PATH);
                String Name=getIntent().getExtras().getString(util.Constants.DOCUMENT_NAME);
                ProcessFile(Path, Name, PdfView);
            }
            else if(getIntent().getExtras().containsKey(util.Constants.FORMS_DOCUMENT_PATH))
            {
                String Path=getIntent().getExtras().getString(util.Constants.FORMS_DOCUMENT_PATH);
                DisplayPdf(Path, PdfView);
            }
        }

        FloatingActionButton SharePdf = findViewById(R.id.sharePdf);
        SharePdf.setOnClickListener(v ->
        {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType(util.Constants.APPLICATION_PDF); // Set the MIME type for PDF files
            shareIntent.putExtra(Intent.EXTRA_STREAM, SharableUri);
            // The receiving app gets a content URI from FileProvider, so it needs this read grant
            // to open the file.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // Grant temporary read permission
            startActivity(Intent.createChooser(shareIntent, "Share With..."));
        });
        
        // Initialize animations
        AnimateViews(PdfView, SharePdf);
    }
    
    private void AnimateViews(PdfRendererView pdfView, FloatingActionButton shareButton)
    {
        // PDF view fade in animation
        Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        
        // Share button slide up animation
        Animation slideUp = AnimationUtils.loadAnimation(this, R.anim.slide_up);
        
        // Start animations
        pdfView.startAnimation(fadeIn);
        // Both animations start together as soon as the screen is built, before any PDF has
        // finished loading.
        shareButton.startAnimation(slideUp);
    }

    private void DisplayPdf(String path, PdfRendererView pdfView)
    {
        try
        {
            File PdfFile = new File(path);
            // When the path does not exist, nothing is loaded and no message is shown.
            if(PdfFile.exists())
            {
                // File exists, load it immediately
                SharableFile = PdfFile;
                // getUriForFile needs an authority that matches a provider declared in the
                // manifest, and it throws for files outside that provider's configured paths; the
                // catch then shows a toast and closes the screen.
                Uri PdfLocalFileUri = FileProvider.getUriForFile(this,"com.velberio.bliss_norvorix.provider",PdfFile);
                SharableUri=PdfLocalFileUri;
                pdfView.initWithUri(SharableUri);
            }
        }
        catch (Exception E)
        {
            Toast.makeText(getApplicationContext(), "Failed To Load Form Details.", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void ProcessFile(String Path, String Name, PdfRendererView pdfView)
    {
        try
        {
            // The file name doubles as a cache key, so opening a document with the same name
            // reuses the copy downloaded earlier.
            File LocalFile = new File(getExternalFilesDir(null), Name);
            if(LocalFile.exists())
            {
                // File exists, load it immediately
                SharableFile = LocalFile;
                Uri PdfLocalFileUri = FileProvider.getUriForFile(this,"com.velberio.bliss_norvorix.provider",LocalFile);
                SharableUri=PdfLocalFileUri;
                pdfView.initWithUri(SharableUri);
            }
            else
            {
                // File doesn't exist, show progress and download
                PdfProgress.show();
                // The download runs on its own thread because Android forbids network calls on the
                // main thread.
                new Thread(() ->
                {
                    HttpURLConnection Connection = null;
                    try
                    {
                        URL PdfUrl = new URL(Path);
                        Connection = (HttpURLConnection) PdfUrl.openConnection();
                        Connection.connect();

                        int ResponseCode = Connection.getResponseCode();
                        // Only a 200 response is saved; any other code, redirects included, shows
                        // a failure and closes the screen.
                        if(ResponseCode==200)
                        {
                            // Use the FileOutputStream in a try-with-resources statement
                            try(InputStream inputStream = Connection.getInputStream();
                                FileOutputStream output = new FileOutputStream(LocalFile))
                            {
                                byte[] buffer = new byte[1024];
                                int length;
                                // The stream is copied 1024 bytes at a time until read returns -1
                                // at the end of the stream.
                                while ((length = inputStream.read(buffer)) != -1)
                                {
                                    output.write(buffer, 0, length);
                                }
                                // No need to call output.close() here
                            }
                            // The HUD and the PDF view belong to the UI thread, so the result is
                            // handed back to it through runOnUiThread.
                            runOnUiThread(() ->
                            {
                                PdfProgress.dismiss();
                                if(LocalFile.exists())
                                {
                                    SharableFile = LocalFile;
                                    Uri PdfLocalFileUri = FileProvider.getUriForFile(this,
                                            "com.velberio.bliss_norvorix.provider",LocalFile);
                                    SharableUri=PdfLocalFileUri;
                                    pdfView.initWithUri(SharableUri);
                                }
                            });
                        }
                        else
                        {
                            runOnUiThread(() ->
                            {
                                PdfProgress.dismiss();
                                Toast.makeText(getApplicationContext(), "Failed To Fetch Plan Details.", Toast.LENGTH_SHORT).show();
                                finish();
                            });
                        }
                        // The connection is closed on both the 200 path and the error-code path.
                        Connection.disconnect();
                    }
                    catch(Exception e)
                    {
                        if(Connection!=null) Connection.disconnect();
                        // Deleting the partly written file keeps a truncated copy from passing the
                        // exists() check as a cached file the next time this screen opens.
                        LocalFile.delete();
                        runOnUiThread(() ->
                        {
                            PdfProgress.dismiss();
                            Toast.makeText(getApplicationContext(), "Plan Details Not Available Yet.", Toast.LENGTH_SHORT).show();
                            finish();
                        });
                    }
                }).start();
            }
        }
        catch(Exception e)
        {
            // This catch covers failures before the thread starts, such as getUriForFile rejecting
            // the cached file.
            Toast.makeText(getApplicationContext(), "Failed To Load Plan Details.", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        finish();
        return true;
    }
}
