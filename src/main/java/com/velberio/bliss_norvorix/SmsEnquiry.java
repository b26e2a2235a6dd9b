package com.velberio.bliss_norvorix;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/** The main menu's SMS enquiry: opens the messaging app addressed to the vendor's number. */
public class SmsEnquiry extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent sms = new Intent(Intent.ACTION_SENDTO,
				Uri.parse("smsto:" + getString(R.string.phone_number_1)));
		sms.putExtra("sms_body", "BLISS TAB PLUS enquiry");
		startActivity(sms);
		finish();
	}
}
