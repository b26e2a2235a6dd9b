package com.velberio.bliss_norvorix;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The app's HTTP helper for its web services. GetUrlResponse posts the JSON request body to the URL
 * and returns the reply, or null when the request fails (callers then retry or report no
 * connection); getRawResultViaGetCall gets the URL and returns the reply, or "" when it fails.
 * URLs are trimmed and their spaces sent as %20.
 */
public class WSMain {

	private static final int TIMEOUT = 30000;

	public String GetUrlResponse(String jsonBody, String url) {
		try {
			HttpURLConnection connection = open(url);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(jsonBody.getBytes(StandardCharsets.UTF_8));
			} catch (IOException e) {
				connection.disconnect();
				throw e;
			}
			return read(connection);
		} catch (Exception e) {
			Log.e("WSMain", url + ": " + e);
			return null;
		}
	}

	public String getRawResultViaGetCall(String url) {
		try {
			return read(open(url));
		} catch (Exception e) {
			Log.e("WSMain", url + ": " + e);
			return "";
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url.trim().replace(" ", "%20")).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		return connection;
	}

	private static String read(HttpURLConnection connection) throws IOException {
		try {
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code);
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = connection.getInputStream()) {
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) != -1; ) {
					body.write(buffer, 0, n);
				}
			}
			return body.toString("UTF-8").trim();
		} finally {
			connection.disconnect();
		}
	}
}
