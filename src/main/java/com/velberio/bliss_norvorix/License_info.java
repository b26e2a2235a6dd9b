/*
 * Builds one text block for the licence screen. It starts with the status line from AppStatus.
 * Next comes the registration record if one was read with enough fields, otherwise the licence
 * file's fields, otherwise a notice that none is registered.
 */
package com.velberio.bliss_norvorix;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import register.AppStatus;
import register.Info_Text;
import register.SimpleCrypto;

import util.License;
import util.LicenseReader;

/**
 * Shows the licence status and the stored licence: the registration record (name, e-mail,
 * mobile, licence key, end date) or else the old licence file (name, city, mobile, user code,
 * registration code).
 */
public class License_info extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.license_info);

		StringBuilder text = new StringBuilder("Status: " + new AppStatus(this).getAppStatus() + "\n\n");
		String[] record = new Info_Text().getRegInfoFromText();
		License license = new LicenseReader().readLicense();
		// More than 15 fields are needed because index 15 is the highest one read. Shorter or
		// missing records fall through to the licence file.
		if (record != null && record.length > 15) {
			text.append("Name: ").append(record[11].trim())
					.append("\nEmail: ").append(record[13].trim())
					.append("\nMobile: ").append(record[15].trim())
					.append("\nLicense Key: ").append(decrypt(record[7]))
					.append("\nValid Till: ").append(decrypt(record[9]));
		} else if (license != null) {
			text.append("Name: ").append(license.getName())
					.append("\nCity: ").append(license.getCity())
					.append("\nMobile: ").append(license.getMobile())
					.append("\nUser Code: ").append(license.getUserCode())
					.append("\nRegistration Code: ").append(license.getRegistrationCode());
		} else {
			text.append("No licence is registered on this device.");
		}
		((TextView) findViewById(R.id.license_info_txt)).setText(text);
	}

	/**
	 * A value that fails to decrypt shows as empty instead of stopping the screen.
	 */
	private static String decrypt(String value) {
		try {
			return new SimpleCrypto().Decrypt(value);
		} catch (Exception e) {
			return "";
		}
	}
}
