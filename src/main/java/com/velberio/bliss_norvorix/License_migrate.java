package com.velberio.bliss_norvorix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Registration by SMS (Licensing's "Register (SMS)"): opens License_migrate_sms and closes with it.
 * license_mig lets License_migrate_sms close this screen after a successful registration.
 */
public class License_migrate extends Activity {

	public static Activity license_mig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		license_mig = this;
		startActivityForResult(new Intent(this, License_migrate_sms.class), 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		finish();
	}
}
