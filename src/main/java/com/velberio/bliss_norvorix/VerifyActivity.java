package com.velberio.bliss_norvorix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import register.AppStatus;
import register.Info_Text;
import register.SimpleCrypto;

/**
 * Ends a registration: checks the registration record that the login, OTP and licence screens
 * write (Android/data/BTABP.dll through Info_Text), sets the licence status to "Register" when it
 * holds, and opens the main menu. The start runs the same check (verify) after the licence file's.
 * A record holds when it says "Register", its registration id decrypts to this device's id (first
 * field), its licence key decrypts to one of this app's keys and its end date has not passed.
 */
public class VerifyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!verify(this)) {
			Toast.makeText(getApplicationContext(), "Registration could not be verified.", Toast.LENGTH_LONG).show();
		}
		startActivity(new Intent(this, MainMenuActivity.class));
		finish();
	}

	public static boolean verify(Context context) {
		String[] record = new Info_Text().getRegInfoFromText();
		if (record == null || record.length < 10 || !record[1].trim().equals("Register")) {
			return false;
		}
		try {
			SimpleCrypto crypto = new SimpleCrypto();
			String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			String device = crypto.Decrypt(record[3]).split("~")[0];
			String endDate = crypto.Decrypt(record[9]).trim();
			String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
			if (deviceId == null || device.isEmpty() || !deviceId.contains(device)
					|| !crypto.Decrypt(record[7]).contains("BTABP")
					|| !endDate.matches("\\d{4}-\\d{2}-\\d{2}.*") || endDate.substring(0, 10).compareTo(today) < 0) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		new AppStatus(context).setAppStatus("Register");
		return true;
	}
}
