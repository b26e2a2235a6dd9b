/*
 * Shows a plan's text as styled HTML in a WebView and can share the same text as plain text. The
 * text comes from the asset Plan/Plan_<plan>.txt, named by the "plan" intent extra. onCreate sets
 * up the action bar and a zoomable WebView, turns the file into HTML with generateHtmlData, and
 * loads it Base64-encoded. The share menu item calls shareDetails, which reads the file again
 * through generatePlanData. generateHtmlData returns an empty string on a read failure, while
 * generatePlanData returns whatever it had joined before the failure.
 */
package com.velberio.bliss_norvorix;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

@SuppressWarnings("deprecation")
@SuppressLint("NewApi")
public class PlanDetailActivity extends Activity {

	private WebView mWebView;
	private ActionBar actionBar;
	/**
	 * Rebuilt from scratch by each generateHtmlData call, so it holds only the most recently
	 * generated page.
	 */
	StringBuffer html;
	/**
	 * Set from the launching intent; when the extra is absent it stays null, so no page is loaded
	 * and sharing does nothing.
	 */
	String plan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plan_detail);

		mWebView = (WebView) findViewById(R.id.details_webView);
		actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setHomeAsUpIndicator(ContextCompat.getDrawable(getApplicationContext(),R.drawable.ic_arrow_back));
        actionBar.setDisplayHomeAsUpEnabled(true);
	    actionBar.setDisplayShowHomeEnabled(true);
	    mWebView.getSettings().setBuiltInZoomControls(true);
	    // WebView takes this value as a percentage, so the page starts at 120 percent zoom.
	    mWebView.setInitialScale(120);
	    mWebView.getSettings().setUseWideViewPort(true);

		Intent intent = getIntent();
		// Receiving the Data
        plan = intent.getStringExtra("plan");
		if (plan != null) {
			String htmlData = generateHtmlData(plan);
			// Passing Base64 with the "base64" encoding argument of loadData keeps the markup,
			// including the # in the colour values, from being parsed as URL-encoded text.
			String html = Base64.encodeToString(htmlData.getBytes(),Base64.NO_PADDING);
			mWebView.loadData(html, "text/html", "base64");
		}
	}

	/**
	 * Each line becomes a <tr> holding one paragraph. A line starting with "Plan :" gets the large
	 * navy bold style, a line ending with ":" gets blue bold, and any other line is plain. The
	 * prefix test runs first, so "Plan : Term:" takes the large style. The finished page is
	 * written to the verbose log.
	 */
	public String generateHtmlData(String inputFileName) {
		String content = "";
		BufferedReader bufferedReader = null;
		InputStream is;
		try {
			is = getAssets().open("Plan/Plan_" + inputFileName + ".txt");
			bufferedReader = new BufferedReader(new InputStreamReader(is));
			html = new StringBuffer("<html>");
			while ((content = bufferedReader.readLine()) != null) {
				html.append("<tr>");
				if (content.startsWith("Plan :")) {
					html.append("<p><span style=\"font-size: x-large; color: #000080;\"><b>"+ content+ "</b></span></p>");
				} else if (content.endsWith(":")) {
					html.append("<p><span style=\"color:#0000ff\"><b>" + content+ "</b></span></p>");
				} else {
					html.append("<p>" + content + "</p>");
				}
				html.append("</tr>");
			}
			html.append("</html>");
			Log.v("html appended value", html.toString());
			bufferedReader.close();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
		return html.toString();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.share_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();
		if (id == R.id.share_details) {
			shareDetails();
		}else if(id == android.R.id.home){
			// The up arrow in the action bar behaves exactly like the back key.
			onBackPressed();
		}

		// The item is always passed on to super, so the return value is super's answer, not
		// whether the item was handled here.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Shares the plan details as plain text through a chooser.
	 */
	private void shareDetails() {

		try {
			if(plan!=null){
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Plan Details");
			sendIntent.putExtra(Intent.EXTRA_TEXT, generatePlanData(plan));
			startActivity(Intent.createChooser(sendIntent, "Share via"));
			}

		} catch (Exception e) {
			// Any exception raised while building or starting the chooser is printed, and the
			// screen stays as it is.
			e.printStackTrace();
		}
	}

	/*
	 * This method is to read the plan text file and join its lines into a string
	 * 
	 * @return text of file
	 */
	public String generatePlanData(String inputFileName) {
		// Every line is prefixed with a newline, so lines "A" and "B" give "\nA\nB". An asset that
		// cannot be opened gives "".
		String content = "", resultText = "";
		BufferedReader bufferedReader = null;
		InputStream is;
		try {
			is = getAssets().open("Plan/Plan_" + inputFileName + ".txt");
			bufferedReader = new BufferedReader(new InputStreamReader(is));

			while ((content = bufferedReader.readLine()) != null) {

				resultText = resultText + "\n" + content; 
				
			}

			bufferedReader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return resultText;
	}
}
