/*
 * Keeps a folder of plan images under the app's external pictures directory in step with a copy on
 * a server. CheckAndDownloadImages compares a local version text file with the server's version
 * string. When the local file is missing or older, DownloadImages hands a zip to the system
 * DownloadManager, and a polling thread shows its progress in a notification. On success the zip
 * is extracted into the same folder, the server version held in PendingVersion becomes the new
 * local version file, and the zip is deleted. Status messages go through ShowToast, which logs
 * them on the main thread.
 */
package com.velberio.bliss_norvorix;

import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Objects;
import java.util.Scanner;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@SuppressWarnings("ALL")
public class ImageDownloader {

    /**
     * Name of the local version file. It sits inside the image folder and holds a dot-separated
     * version string that CompareVersions reads.
     */
    private static final String IMAGE_VERSION_FILE = "PlanImages.txt";
    private static final String IMAGE_FOLDER = "PlanImages";
    private static final String SERVER_VERSION_URL = "https://downloads.example/update/beta/PlanImages.txt";
    private static final String SERVER_ZIP_URL = "https://downloads.example/update/beta/PlanImages.zip";
    private static final String CHANNEL_ID = "DownloadChannel";

    private final Context CurrentContext;
    private NotificationManager MyNotificationManager;
    /**
     * Built from the current time cut down to an int, so each instance has its own id. The same id
     * is used both to post progress updates and to cancel them.
     */
    private final int NotificationId = (int) System.currentTimeMillis();

    public ImageDownloader(Context context) {
        this.CurrentContext = context;
        CreateNotificationChannel();
    }

    /**
     * Reset on every CheckAndDownloadImages call. When false, UpdateNotification still builds the
     * progress notification but does not post it.
     */
    private boolean IsNotificationPermission = true;

    /**
     * Server version written to the local version file once the zip has been extracted.
     */
    private String PendingVersion;


      /* --------------------*
        | Check And Download |
        *--------------------*/

    public void CheckAndDownloadImages(boolean IsPermission) {

        //*-- SET NOTIFICATION --*\\
        IsNotificationPermission = IsPermission;

        //*--------- GET OR CREATE DIRECTORY ---------*\\
        File ImagesDirectory = new File(CurrentContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES), IMAGE_FOLDER);
        File LocalVersionFile = new File(ImagesDirectory, IMAGE_VERSION_FILE);

        // Stops quietly if the folder is absent and cannot be created, since both the zip and the
        // version file are written inside it.
        if (!ImagesDirectory.exists() && !ImagesDirectory.mkdirs()) return;

        // A missing version file means no extraction has finished yet. So the server version is
        // fetched with no comparison, and the zip is downloaded whenever that fetch succeeds.
        if (!LocalVersionFile.exists()) {

           //*--------- DOWNLOAD IMAGE VERSION FILE ---------*\\
            ShowToast("Downloading Image Version File...");

            // The callback runs on the main thread. The version is written only after the zip is
            // extracted, so a failed download is tried again on the next check.
            DownloadTextFileAsync(SERVER_VERSION_URL, Result -> {
                // Result is null when the request failed or the server answered with anything
                // other than HTTP 200.
                if (Result != null) {

                    //*--------- KEEP VERSION UNTIL EXTRACTED ---------*\\
                    PendingVersion = Result;

                    //*--------- DOWNLOAD IMAGE FILES ---------*\\
                    ShowToast("Downloading Images...");
                    DownloadImages();

                } else {
                    ShowToast("Failed to retrieve image version file.");
                }
            });

        } else {

            //*--------- CHECK VERSION UPDATES ---------*\\
            new Thread(() -> {
                // The local read and the blocking network fetch run on a background thread,
                // because Android forbids network calls on the main thread.
                try {

                    String GetLocalVersion = ReadFile(LocalVersionFile);
                    // DownloadTextFile returns null on an IO error or an empty body. A null here
                    // ends the check without any message.
                    String GetServerVersion = DownloadTextFile(SERVER_VERSION_URL);

                    if (GetServerVersion != null) {

                        // Parts are compared as numbers, not as text. For example, local "1.2"
                        // against server "1.10" compares 2 with 10 and returns -1, so an update
                        // starts.
                        if (CompareVersions(GetLocalVersion, GetServerVersion) < 0) {
                            ShowToast("New Image Update Found. Downloading...");
                            // Set before DownloadImages so that ExtractZipFile can write this
                            // value once extraction completes.
                            PendingVersion = GetServerVersion;
                            DownloadImages();
                        } else {
                            ShowToast("Images Are Up-To-Date.");
                        }
                    }

                } catch (Exception ERROR) {
                    // Also reached when the local version file cannot be read.
                    ShowToast("Failed To Check Image Version.");
                }
            }).start();
        }
    }


      /* --------------------*
        |Working With Files&Zip|
        *--------------------*/

    private String DownloadTextFile(String URL) {
        try {

            URL link = new URL(URL);
            // The "\\A" delimiter makes the Scanner return the whole stream as one token. Trimming
            // drops a trailing newline, which Integer.parseInt in CompareVersions would reject.
            try (Scanner Scanner = new Scanner(link.openStream(), "UTF-8").useDelimiter("\\A")) {

                return Scanner.hasNext() ? Scanner.next().trim() : null;
            }

        } catch (IOException ERROR) {
            AppContext.LogError("DownloadTextFile",ERROR.getMessage());
            return null;
        }
    }

    /**
     * Sizes the buffer from the file length and decodes it with the platform default charset.
     * Files written by WriteFile hold an already trimmed version, so no trim is needed here.
     */
    private String ReadFile(File file) throws IOException {
        try (FileInputStream fis = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            if (fis.read(data) > 0) {
                fis.close();
            }
            return new String(data);
        }
    }

    /**
     * Overwrites the file. Errors are logged rather than thrown, so ExtractZipFile still goes on
     * to delete the zip when this write fails.
     */
    private void WriteFile(File file, String data) {
        try (FileOutputStream fos = new FileOutputStream(file);
             OutputStreamWriter osw = new OutputStreamWriter(fos)) {
            osw.write(data);
        } catch (IOException ERROR) {
            AppContext.LogError("WriteFile",ERROR.getMessage());
            ShowToast("Error Writing Version File.");
        }
    }


      /* --------------------*
        | Download & Extract |
        *--------------------*/

    private void DownloadImages() {

        //*-- FILL CONDITIONS --*\\
        Uri DownloadUri = Uri.parse(SERVER_ZIP_URL);
        // This path must match the one rebuilt in TrackDownloadProgress, which is where the
        // downloaded zip is opened for extraction.
        File ZipFile = new File(CurrentContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                IMAGE_FOLDER + "/" + "PlanImages.zip");

        //*--------- CREATE DOWNLOAD REQUEST ---------*\\
        DownloadManager.Request Request = new DownloadManager.Request(DownloadUri)
                .setTitle("Downloading Images")
                .setDescription("Downloading Latest Plan Images...")
                .setDestinationUri(Uri.fromFile(ZipFile))
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        //*--------- DOWNLOAD MANAGER -----------*\\
        DownloadManager Manager = (DownloadManager) CurrentContext.getSystemService(Context.DOWNLOAD_SERVICE);

        //*--------- SET DOWNLOADS ---------*\\
        long DownloadId = Manager.enqueue(Request);

        //*--------- TRACK DOWNLOAD PROGRESS ---------*\\
        TrackDownloadProgress(Manager,DownloadId);
    }

    /**
     * Polls DownloadManager by id on a new thread until the download reports success or failure,
     * using a fresh query and cursor on each pass. Statuses such as pending or paused change
     * nothing, and the loop simply queries again.
     */
    private void TrackDownloadProgress(DownloadManager Manager, long DownloadId) {

            //*--------- GET DOWNLOAD PROGRESS ---------*\\
        new Thread(() -> {
            boolean isDownloading = true;
            while (isDownloading) {
                DownloadManager.Query Query = new DownloadManager.Query();
                Query.setFilterById(DownloadId);

                Cursor Cursor = Manager.query(Query);
                if (Cursor != null && Cursor.moveToFirst()) {

                 //*--------- GET DOWNLOADED AND TOTAL BYTES ---------*\\
                    int ColumnStatus = Cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS);
                    int ColumnTotalSize = Cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                    int ColumnDownloadedSize = Cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);

                    int Status = Cursor.getInt(ColumnStatus);
                    int TotalSize = Cursor.getInt(ColumnTotalSize);
                    int DownloadedSize = Cursor.getInt(ColumnDownloadedSize);

                    if (Status == DownloadManager.STATUS_RUNNING && TotalSize > 0) {

                      //*--------- UPDATE NOTIFICATION ---------*\\
                        int Progress = (int) ((DownloadedSize * 100L) / TotalSize);
                        UpdateNotification(Progress);

                    } else if (Status == DownloadManager.STATUS_SUCCESSFUL) {

                        //*--------- HANDLE SUCCESSFUL DOWNLOAD ---------*\\
                        ShowToast("Download Completed. Extracting Files...");
                        // Removes this class's own progress bar. The system's completion
                        // notification comes from the request's visibility setting.
                        MyNotificationManager.cancel(NotificationId);

                        //*--------- EXTRACT FILES ---------*\\
                        ExtractZipFile(new File(CurrentContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES), IMAGE_FOLDER+"/"+"PlanImages.zip"),
                                new File(CurrentContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES), IMAGE_FOLDER));

                        isDownloading = false;

                    } else if (Status == DownloadManager.STATUS_FAILED) {

                        //*--------- HANDLE DOWNLOAD FAILURE ---------*\\
                        int reasonColumnIndex = Cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_REASON);
                        int reason = Cursor.getInt(reasonColumnIndex);

                        Log.e("DownloadError", "Download Failed With Reason: " + reason);
                        ShowToast("Download Failed. Reason: " + reason);

                       //*--------- CANCEL NOTIFICATION ---------*\\
                        MyNotificationManager.cancel(NotificationId);
                        isDownloading = false;
                    }
                    Cursor.close();
                }
            }
        }).start();
    }

    private void ExtractZipFile(File ZipFile, File DestinationDir) {

        //*--------- CREATE DIRECTORY ---------*\\
        if (!DestinationDir.exists() && !DestinationDir.mkdirs()) {
            ShowToast("Failed To Create Destination Directory.");
            return;
        }

        try (FileInputStream fis = new FileInputStream(ZipFile);
             ZipInputStream zipIn = new ZipInputStream(new BufferedInputStream(fis))) {
            ZipEntry entry;
            // One 1 KB buffer is reused for every entry.
            byte[] buffer = new byte[1024];

            while ((entry = zipIn.getNextEntry()) != null) {
                File newFile = new File(DestinationDir, entry.getName());

                //*--------- SKIP ENTRIES OUTSIDE DESTINATION ---------*\\
                if (!newFile.getCanonicalPath().startsWith(DestinationDir.getCanonicalPath() + File.separator)) {
                    AppContext.LogError("ExtractZipFile","Skipped Entry Outside Destination: " + entry.getName());
                    continue;
                }

                //*--------- CHECK ENTRIES AND DIRECTORIES ---------*\\
                if (entry.isDirectory()) {
                    if (!newFile.exists() && !newFile.mkdirs()) {
                        AppContext.LogError("ExtractZipFile","Failed To Create Directory: " + newFile.getAbsolutePath());
                    }
                } else {
                    // The parent cannot be null, because newFile was built as a child of
                    // DestinationDir.
                    File parentDir = new File(Objects.requireNonNull(newFile.getParent()));
                    if (!parentDir.exists() && !parentDir.mkdirs()) {
                        AppContext.LogError("ExtractZipFile","Failed To Create Parent Directory: " + parentDir.getAbsolutePath());
                        continue;
                    }

                    try (FileOutputStream fos = new FileOutputStream(newFile);
                         BufferedOutputStream bos = new BufferedOutputStream(fos)) {

                        int read;
                        // read returns -1 at the end of the current entry, so each output file
                        // receives only that entry's bytes.
                        while ((read = zipIn.read(buffer)) != -1) {
                            bos.write(buffer, 0, read);
                        }
                    }
                }
                zipIn.closeEntry();
            }

            //*--------- WRITE VERSION FILE ---------*\\
            if (PendingVersion != null) WriteFile(new File(DestinationDir, IMAGE_VERSION_FILE), PendingVersion);

            //*--------- DELETE ZIP FILE ---------*\\
            if (ZipFile.delete()) {
                ShowToast("Images Extracted Successfully.");
            } else {
                ShowToast("Failed to delete ZIP file.");
            }

        } catch (IOException ERROR) {
            ShowToast("Error Extracting Zip: " + ERROR.getMessage());
            AppContext.LogError("ExtractZipFile",ERROR.getMessage());
        }
    }


      /* --------------------*
        | Difference Version |
        *--------------------*/

    private int CompareVersions(String LocalVersion, String ServerVersion) {
        try {

            String[] LocalParts = LocalVersion.split("\\.");
            String[] ServerParts = ServerVersion.split("\\.");

            for (int i = 0; i < Math.max(LocalParts.length, ServerParts.length); i++) {

                //*-- MAIN OBJECTS --*\\
                int GetLocal = i < LocalParts.length ? Integer.parseInt(LocalParts[i]) : 0;
                int GetServer = i < ServerParts.length ? Integer.parseInt(ServerParts[i]) : 0;

                if (GetLocal != GetServer) {
                    return Integer.compare(GetLocal, GetServer);
                }

            }

        } catch (Exception ERROR) {
            AppContext.LogError("CompareVersions",ERROR.getMessage());
        }
        return 0;
    }

    
      /* --------------------*
        | Notification Handle |
        *--------------------*/

    private void CreateNotificationChannel() {
        // Notification channels exist only from API 26. IMPORTANCE_LOW shows the progress without
        // sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    "Download Notifications",
                    NotificationManager.IMPORTANCE_LOW
            );
            MyNotificationManager = (NotificationManager) CurrentContext.getSystemService(Context.NOTIFICATION_SERVICE);
            MyNotificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Builds a determinate bar from 0 to 100 that the user cannot swipe away. Reusing
     * NotificationId replaces the previous update instead of stacking new ones.
     */
    private void UpdateNotification(int Progress) {
        NotificationCompat.Builder Builder = new NotificationCompat.Builder(CurrentContext, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle("Downloading Images")
                .setProgress(100, Progress, false)
                .setOngoing(true);

        if(IsNotificationPermission) MyNotificationManager.notify(NotificationId, Builder.build());
    }


      /* ---------------------------*
        | Text File Downloader |
        *--------------------------*/

    public interface OnDownloadCompleteListener {
        void OnDownloadComplete(String Result);
    }

    /**
     * Each call creates its own single-thread executor and uses 5-second connect and read
     * timeouts. Lines are joined with "\n" and the result is trimmed. Any non-200 response or IO
     * error delivers null.
     */
    public void DownloadTextFileAsync(String URL, OnDownloadCompleteListener Callback) {

        //*--------- EXECUTE ASYNCHRONOUS TASK ---------*\\
        Executors.newSingleThreadExecutor().execute(() -> {
            String Result = null;
            try {

                HttpURLConnection Connection = (HttpURLConnection) new URL(URL).openConnection();
                Connection.setRequestMethod("GET");
                Connection.setConnectTimeout(5000);
                Connection.setReadTimeout(5000);
                Connection.connect();

                    //*--------- READ FILE CONTENTS ---------*\\
                if (Connection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    BufferedReader Reader = new BufferedReader(new InputStreamReader(Connection.getInputStream()));
                    StringBuilder Build = new StringBuilder();
                    String Line;

                    while ((Line = Reader.readLine()) != null) {
                        Build.append(Line).append("\n");
                    }
                    Reader.close();
                    Result = Build.toString().trim();
                }

            } catch (IOException ERROR) {
                AppContext.LogError("DownloadTextFileAsync",ERROR.getMessage());
            }
            // An effectively final copy is needed because the posted lambda captures it.
            String finalResult = Result;

            //*--------- RETURN RESULT TO UI THREAD ---------*\\
            new Handler(Looper.getMainLooper()).post(() -> Callback.OnDownloadComplete(finalResult));
        });
    }


      /* --------------------*
        |Log Message On Main Thread|
        *--------------------*/

    private void ShowToast(String message) {
        // Posts the message to the main looper, where it is passed to AppContext.LogError under a
        // fixed tag. No toast is displayed by this code.
        new Handler(Looper.getMainLooper()).post(() ->
                AppContext.LogError("Downloading Images", message));
    }

}
