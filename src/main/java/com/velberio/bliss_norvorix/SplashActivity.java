package com.velberio.bliss_norvorix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import register.AppStatus;

/**
 * The launcher. Sets the licence status from the stored licence (LicenseValidator: "Demo" without
 * one; a registration record that VerifyActivity.verify accepts makes it "Register"), then opens the login when the app is not registered, else the home menu: the newer
 * HomeActivity when the "ApplyNewInterface" setting is on, MainMenuActivity otherwise.
 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new LicenseValidator(this, this).validate();
		VerifyActivity.verify(this);
		AppStatus appStatus = new AppStatus(this);
		Class<?> next;
		if (!"Register".equals(appStatus.getAppStatus())) {
			next = LoginActivity.class;
		} else if (appStatus.getValue("ApplyNewInterface", false)) {
			next = HomeActivity.class;
		} else {
			next = MainMenuActivity.class;
		}
		startActivity(new Intent(this, next));
		finish();
	}

	public static void showDialog(String message, final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("Ok", (dialog, id) -> dialog.cancel());
		AlertDialog alertDialog = builder.create();
		alertDialog.setIcon(R.drawable.ic_launcher);
		alertDialog.setTitle(activity.getResources().getString(R.string.app_name));
		alertDialog.show();
	}
}
