/*
 * Lists downloadable forms fetched as a JSON array from a web endpoint, filters them by name as
 * the user types, and downloads a chosen form to app media storage before opening it in
 * ActivityPdfViewer. onCreate wires the views, list, search box and swipe-to-refresh, then calls
 * FetchForms. Its response is parsed into AllForms, which FilterForms narrows into the adapter's
 * list after every parse and every keystroke. Download work runs on a background executor, and
 * each UI change from it is posted back with runOnUiThread. ShowError offers a Retry action that
 * runs the fetch again.
 */
package com.velberio.bliss_norvorix;

import adapter.LICFormsAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.Constants;
import util.LICForm;

public class AppWebView extends AppCompatActivity implements LICFormsAdapter.OnFormClickListener {
    
    private RecyclerView FormRecyclerView;
    private SwipeRefreshLayout ISwipeRefreshLayout;
    private SpinKitView ProgressIndicator;
    private EditText SearchEditText;
    private ImageButton ClearSearchButton;
    private View EmptyView;
    private View LoadingView;
    
    private LICFormsAdapter FormAdapter;
    /**
     * Complete parsed list from the last fetch. The adapter only receives filtered copies, so
     * clearing the search restores every form without fetching again.
     */
    private final List<LICForm> AllForms = new ArrayList<>();
    private ExecutorService IExecutorService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.login_top));
        setContentView(R.layout.activity_lic_forms);
        
        setSupportActionBar(findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        
        IExecutorService = Executors.newSingleThreadExecutor();
        
        InitializeViews();
        SetupRecyclerView();
        SetupSearchView();
        SetupSwipeRefresh();
        FetchForms();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        IExecutorService.shutdown();
    }

    private void InitializeViews() {
        FormRecyclerView = findViewById(R.id.recyclerView);
        ISwipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        ProgressIndicator = findViewById(R.id.progressIndicator);
        SearchEditText = findViewById(R.id.searchEditText);
        ClearSearchButton = findViewById(R.id.clearSearchButton);
        EmptyView = findViewById(R.id.emptyView);
        LoadingView = findViewById(R.id.loadingView);
        
        // Setup Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    private void SetupRecyclerView() {
        FormAdapter = new LICFormsAdapter(this, this);
        FormRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        FormRecyclerView.setAdapter(FormAdapter);
        
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_fall_down);
        FormRecyclerView.setLayoutAnimation(controller);
    }

    private void SetupSearchView() {
        SearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                FilterForms(s.toString());
                ClearSearchButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        ClearSearchButton.setOnClickListener(v -> {
            SearchEditText.setText("");
            ClearSearchButton.setVisibility(View.GONE);
        });
    }

    private void SetupSwipeRefresh() {
        ISwipeRefreshLayout.setOnRefreshListener(this::FetchForms);
        ISwipeRefreshLayout.setColorSchemeResources(R.color.primary_blue);
    }

    /**
     * Hides the list behind the loading view, then sends one GET through a fresh Volley queue.
     * Both the success and the error callback stop that queue, restore the list's visibility and
     * end the swipe-refresh spinner before handling the result. This runs for the first load, for
     * swipe refresh and for the Snackbar Retry action.
     */
    private void FetchForms() {
        LoadingView.setVisibility(View.VISIBLE);
        FormRecyclerView.setVisibility(View.GONE);
        
        RequestQueue queue = Volley.newRequestQueue(this);
        
        JsonArrayRequest request = new JsonArrayRequest(
            Request.Method.GET,
            "https://forms.example/tracker/FetchForms.php",
            null,
            response -> {
                queue.stop();
                LoadingView.setVisibility(View.GONE);
                FormRecyclerView.setVisibility(View.VISIBLE);
                ISwipeRefreshLayout.setRefreshing(false);
                
                // Parsing comes last so that FilterForms can set the list and empty view
                // visibility from the filtered result, overriding the VISIBLE set just above.
                ParseFormsResponse(response);
            },
            error -> {
                queue.stop();
                LoadingView.setVisibility(View.GONE);
                FormRecyclerView.setVisibility(View.VISIBLE);
                ISwipeRefreshLayout.setRefreshing(false);
                
                ShowError("Failed To Load Forms. Please Try Again.");
            }
        );
        
        queue.add(request);
    }

    private void ParseFormsResponse(JSONArray response) {
        // Cleared first so a refresh replaces the list rather than appending to it. If an element
        // lacks formName or downloadUrl, the JSONException stops the loop, so AllForms holds only
        // the entries read so far and the adapter keeps its previous list.
        AllForms.clear();
        
        try {
            for (int i = 0; i < response.length(); i++) {
                JSONObject form = response.getJSONObject(i);
                AllForms.add(new LICForm(
                    form.getString("formName"),
                    form.getString("downloadUrl")
                ));
            }
            // Reapplies the current search text so a refresh keeps the user's filter.
            FilterForms(SearchEditText.getText().toString());
        } catch (JSONException e) {
            ShowError("Error Parsing Forms Data");
        }
    }

    /**
     * Case-insensitive substring match on the form name. The query "pre" keeps "Premium Chart" and
     * "Surrender Pre", and an empty query keeps every form because every string contains the empty
     * string. It then shows either the empty view or the list, depending on whether anything
     * matched.
     */
    private void FilterForms(String query) {
        List<LICForm> filteredList = new ArrayList<>();
        
        for (LICForm form : AllForms) {
            if (form.GetFormName().toLowerCase().contains(query.toLowerCase())) {
                filteredList.add(form);
            }
        }
        
        FormAdapter.setForms(filteredList);
        FormRecyclerView.scheduleLayoutAnimation();
        
        EmptyView.setVisibility(filteredList.isEmpty() ? View.VISIBLE : View.GONE);
        FormRecyclerView.setVisibility(filteredList.isEmpty() ? View.GONE : View.VISIBLE);
    }
    
    /**
     * Chooses the saved file's extension from the URL's ending, ignoring case. ".../Form.PDF"
     * gives ".pdf", while any other ending, such as ".../table.xlsx" or a URL with a query string
     * after ".pdf", gives ".xls".
     */
    private String GetFileExtension(String downloadUrl) {
        String lowercaseUrl = downloadUrl.toLowerCase();
        if (lowercaseUrl.endsWith(".pdf")) {
            return ".pdf";
        } else {
            return ".xls";
        }
    }
    
    /**
     * Posts to the UI thread, so callers on the download worker can use it directly. The Retry
     * action starts a new FetchForms.
     */
    private void ShowError(String message) {
        runOnUiThread(() -> Snackbar.make(FormRecyclerView, 
            message, 
            Snackbar.LENGTH_LONG)
            .setAction("Retry", v -> FetchForms())
            .show());
    }

    /**
     * Called by the adapter when a form is chosen. It shows the progress indicator, then, on a new
     * single-thread executor, opens the form URL and checks for HTTP 200. It saves the body under
     * Forms in the first external media directory and opens the saved file in ActivityPdfViewer.
     */
    @Override
    public void OnFormDownload(LICForm form) {
        ProgressIndicator.setVisibility(View.VISIBLE);
        
        ExecutorService Downloader= Executors.newSingleThreadExecutor();
        Downloader.execute(() -> {
            try {
                URL url = new URL(form.GetDownloadUrl());
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    // getResponseCode declares IOException, so calling it inside this UI-thread
                    // lambda needs its own try, and a failure there is rethrown unchecked.
                    runOnUiThread(() -> {
                        try {
                            ShowError("Server Returned HTTP " + connection.getResponseCode() + " " + 
                                    connection.getResponseMessage());
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }});
                    return;
                }
                
                File downloadDir = getExternalMediaDirs()[0];
                File formsFolder = new File(downloadDir, "Forms");
                
                // If the folder is missing and cannot be created, the download stops without a
                // message, and only the finally block runs.
                if (!formsFolder.exists()) {
                    if (!formsFolder.mkdirs()) {
                        return;
                    }
                }
                
                String fileName = form.GetFormName() + GetFileExtension(form.GetDownloadUrl());
                File outputFile = new File(formsFolder, fileName);
                // Canonical paths resolve ".." and separators inside the form name. A name like
                // "../x" therefore resolves outside Forms and is refused. Requiring the trailing
                // separator also refuses a path that lands in a sibling such as "FormsOld".
                if (!outputFile.getCanonicalPath().startsWith(formsFolder.getCanonicalPath() + File.separator)) {
                    runOnUiThread(() -> ShowError("Invalid Form Name"));
                    return;
                }
                
                try (OutputStream output = new FileOutputStream(outputFile);
                     InputStream input = connection.getInputStream()) {
                    
                    // Copies the response body in 8 KB chunks until read returns -1. The
                    // try-with-resources closes both streams even when writing fails.
                    byte[] data = new byte[8192];
                    int count;
                    while ((count = input.read(data)) != -1) {
                        output.write(data, 0, count);
                    }
                    output.flush();
                    
                    // Passes the viewer the saved absolute path, with the form name plus ".pdf" as
                    // the document name and the bare form name as the title.
                    runOnUiThread(() -> {
                        Intent intent = new Intent(this, ActivityPdfViewer.class);
                        intent.putExtra(Constants.FORMS_DOCUMENT_PATH, outputFile.getAbsolutePath());
                        intent.putExtra(Constants.DOCUMENT_NAME, form.GetFormName() + ".pdf");
                        intent.putExtra(Constants.DOCUMENT_TITLE, form.GetFormName());
                        startActivity(intent);
                        FormAdapter.UpdateDownloadingStatus(form, false);
                    });
                    
                } catch (IOException e) {
                    runOnUiThread(() -> 
                       ShowError("Error Writing File: " + e.getMessage()));
                }
                
            } catch (IOException e) {
                runOnUiThread(() -> 
                ShowError("Error Downloading Form: " + e.getMessage()));
            } finally {
                // Runs on every exit path, including the early returns, so the progress indicator
                // is always hidden again.
                runOnUiThread(() -> ProgressIndicator.setVisibility(View.GONE));
            }
        });
    }
}
