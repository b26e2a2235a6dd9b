/*
 * Fills the about screen's text views with fixed strings once its layout is set: a version line, a
 * company description, contact details and a numbered list of changes. Nothing is read back or
 * kept after onCreate returns.
 */
package com.velberio.bliss_norvorix;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class About_us extends Activity
{
	TextView version,about_us,contact_info,update_txt,user_code;
	String About_us,Contact_info,update,usercode;
@Override
protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before any findViewById call, because the lookups search the layout set
		// here.
		setContentView(R.layout.about_us);
		
		// Only the version lookup sits in a try block, so if that view is absent, the exception is
		// printed and the screen still opens.
		try {
			version = (TextView) findViewById(R.id.Version_txtView);
			version.setText( String.format("BLISS TAB PLUS ver %s\n", "2022-05-31"));
		    } catch (Exception e) {
			e.printStackTrace();
		    } 
		// These lookups have no such guard; a null view here would make setText throw out of
		// onCreate.
		about_us = (TextView) findViewById(R.id.about_txtView);
		About_us = "   BLISS is an established & well-known software solution provider in the Insurance & Financial sector. Offering affordable, most user friendly and comprehensive software along with new age interactive services for LIC Agents and Development Officers.\n   It's regional office is in New Delhi, having total employee strength of 40+ professionals.\n";
		about_us.setText(About_us);
		contact_info = (TextView) findViewById(R.id.Contact_txtView);
		Contact_info = "Telephone / Mobile :\n+91-11-55550100 , +91-5555550101 \n\nE-mail : info@company.example ,info@software.example\nWebsite : www.company.example ,www.software.example\n";
		contact_info.setText(Contact_info);
		update_txt = (TextView) findViewById(R.id.Updates_txtView);
		// Newlines separate the items so that each one shows on its own line.
		update = "1. New Pension Rate For Plan 857 & 858.\n2. Premium Error Fixed In Some Plans.\n3. Some More Images In Presentation To Choose From.\n4. Updated Medical Requirement.\n5. ADDB Rate For Plan 936 Updated.\n6. Some Additional Bug Fixes.";
		update_txt.setText(update);
		
}
}
