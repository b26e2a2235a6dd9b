package com.velberio.bliss_norvorix;

import android.app.Application;
import android.content.Context;
import android.util.Log;

/** The application: keeps the application context for classes that have none of their own. */
public class AppContext extends Application {

	public static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	/** Logs an error; nothing is shown to the user. */
	public static void LogError(String tag, String message) {
		Log.e(tag, String.valueOf(message));
	}
}
