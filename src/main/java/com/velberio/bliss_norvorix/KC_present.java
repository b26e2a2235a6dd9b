/*
 * Shows a one-screen presentation slide built from intent extras: two captions and a background
 * picked by matching the plan type text. The share button, or the settings menu item, opens a
 * file-name dialog. OK there makes captureWV save the window as JPEG data on external storage and
 * then call doShare, which opens a share chooser for that file. The share button is hidden while
 * the dialog is open and shown again on Cancel, on a failed save, or after capture. The field file
 * carries the saved path from captureWV to doShare and keeps the last saved file between captures.
 */
package com.velberio.bliss_norvorix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class KC_present extends Activity implements View.OnClickListener {
	
	private TextView pr_for,pr_by;
	private Button share_btn;
	
	private Bitmap bitmap;
	private File file;
	
	String present_for ,present_by ,kc_type ;
	
	private RelativeLayout kc_rl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.kc_present);
		pr_for = (TextView) findViewById(R.id.for_textView);
		pr_by = (TextView) findViewById(R.id.by_textView);
		kc_rl = (RelativeLayout) findViewById(R.id.kc_rl);
		
		share_btn = (Button) findViewById(R.id.share_button);
		share_btn.setOnClickListener(this);

		
		System.gc();
		
		makePresentation();
	}

	/**
	 * Reads the extras "for", "by", "byno" and "type" into the captions, for example by "Agent"
	 * and byno "123" give "Presentation By\nAgent [123]"; a missing text extra appears as "null"
	 * through string concatenation, while "type" must be present because contains is called on it.
	 */
	private void makePresentation() {
		Intent present_intent = getIntent();
     	
     	present_for = "Presentation For\n" + present_intent.getStringExtra("for");
     	present_by = "Presentation By\n" + present_intent.getStringExtra("by")+" ["+present_intent.getStringExtra("byno")+"]";
     	kc_type =present_intent.getStringExtra("type");
     	
     	
     	pr_for.setText(present_for);
     	pr_by.setText(present_by);
     	// Tests run in this order and the first substring match wins; a type that matches none
     	// keeps the background set in the layout.
     	if(kc_type.contains("New Jeevan Shiksha")){
     		kc_rl.setBackgroundResource(R.drawable.kc_new_jeevan_siksha);
     	}else if(kc_type.contains("Crorepati Plan")){
     		kc_rl.setBackgroundResource(R.drawable.kc_cororpati_forever);
     	}else if(kc_type.contains("Anand Money Back Plan")){
     		kc_rl.setBackgroundResource(R.drawable.kc_ambp);
     	}else if(kc_type.contains("Club Membership")){
     		kc_rl.setBackgroundResource(R.drawable.kc_cm);
     	}else if(kc_type.contains("Individual Taxpayer")){
     		kc_rl.setBackgroundResource(R.drawable.kc_it);
     	}else if(kc_type.contains("Planning of Child Future")){
     		kc_rl.setBackgroundResource(R.drawable.kc_poc);
     	}else if(kc_type.contains("Early Planning")){
     		kc_rl.setBackgroundResource(R.drawable.kc_yp);
     	}else if(kc_type.contains("Understanding HLV")){
     		kc_rl.setBackgroundResource(R.drawable.kc_uhlv);
     	}else if(kc_type.contains("Child Insuranse Plan")){
     		kc_rl.setBackgroundResource(R.drawable.kc_cip);
     	}else if(kc_type.contains("Jeevan Tarun")){
     		kc_rl.setBackgroundResource(R.drawable.kc_jt);
     	}else if(kc_type.contains("Jeevan Lakshya")){
     		kc_rl.setBackgroundResource(R.drawable.kc_jl);
     	}else if(kc_type.contains("Golden Money Back")){
     		kc_rl.setBackgroundResource(R.drawable.kc_golden_money_back);
     	}else if(kc_type.contains("Jeevan Siksha Package")){
     		kc_rl.setBackgroundResource(R.drawable.kc_jeevan_siksha_package);
     	}else if(kc_type.contains("Kanyadan Policy")){
     		kc_rl.setBackgroundResource(R.drawable.kc_kanyadan_policy);
     	}else if(kc_type.contains("BLISS Plan Old and Joy")){
     		kc_rl.setBackgroundResource(R.drawable.kc_old_joy);
     	}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.kc_present, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			// The save dialog opens only while the field bitmap is null; captureWV stores its
			// capture in a local of the same name, not in this field.
			if(bitmap==null){
			
				getFileName();
			
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	
	/**
	 * The dialog view comes from R.layout.alert, and its UserInput text becomes the file name; OK
	 * hands it to captureWV, which shows the share button again itself.
	 */
	private void getFileName() {
		LayoutInflater li = LayoutInflater.from(this);
		View alrtDlgView = li.inflate(R.layout.alert, null);
		
		AlertDialog.Builder regd_alrt_builder = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
		
		regd_alrt_builder.setView(alrtDlgView);
		TextView alrt_title = (TextView) alrtDlgView.findViewById(R.id.textView1);
		alrt_title.setText("Enter File Name ");
		final EditText userInput = (EditText) alrtDlgView
				.findViewById(R.id.UserInput);

		
		// Being non-cancelable, the dialog can close only through OK or Cancel, so back or an
		// outside touch cannot leave the share button hidden.
		regd_alrt_builder
		.setCancelable(false)
		.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog, int id) {
						
						
						captureWV(userInput.getText().toString());
						
						}

				})
		.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog, int which) {

						share_btn.setVisibility(Button.VISIBLE);
						dialog.cancel();

					}
				});

// create alert dialog
AlertDialog registar_alertDialog = regd_alrt_builder.create();

// show it
registar_alertDialog.show();
	}
	
	/**
	 * The root view covers the whole window, so the capture holds everything on screen, which is
	 * why onClick hides the share button before this runs.
	 */
	public void captureWV(String filename) {
		View view = kc_rl.getRootView();
		
		view.setDrawingCacheEnabled(true);
				
		final Bitmap bitmap = view.getDrawingCache();
		
		
		
		if (bitmap != null) {
            
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // Compressing to memory first, at JPEG quality 90, means the output file is opened
                // only after the image bytes exist.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

                try
                {
                	File directory = Environment.getExternalStorageDirectory();
            		// mkdir creates only this one folder level under the external storage root; a
            		// failure here surfaces later as an exception from FileOutputStream and goes
            		// to the catch.
            		File dir = new File(directory, "/Bliss Tab Plus");

            		if (!dir.exists()) {
            			dir.mkdir();
            		}
            		
            		dir.setWritable(true);
            		
					// The typed name is used as given plus the suffix, so an existing file of that
					// name is overwritten and an empty name gives a file named only by the suffix.
					file = new File(dir, filename+".gif");
					
					FileOutputStream fos = new FileOutputStream(file);
					
					try {
						bytes.writeTo(fos);
					} finally {
						// The finally block closes the stream even when writeTo throws; that
						// exception still reaches the outer catch.
						fos.close(); 
					}
					Toast.makeText(getApplicationContext(),
							"Your File Save to " + dir, Toast.LENGTH_LONG).show();
					
					

                }
                catch(Exception e)
                {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(),
                		"Save failed, please try again later!", Toast.LENGTH_LONG).show();
                share_btn.setVisibility(Button.VISIBLE);
                // Returning here skips doShare, so a failed write never opens the chooser.
                return;
                }
                
        }

       
       
       
        
		// A failed write returns above with a toast. Sharing still runs when capture gave no
		// bitmap: file then holds an earlier saved file, or null if none was saved. Any exception
		// is caught in doShare and shown as a toast.
		share_btn.setVisibility(Button.VISIBLE);
		doShare();
		
	}
	/**
	 * Builds a file Uri from the field file and sends it as EXTRA_STREAM with MIME type image/jpeg
	 * through a "Share via" chooser.
	 */
	public  void doShare() {
		try
		{
			Uri uri = Uri.fromFile(file);
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/jpeg");
			shareIntent.putExtra(Intent.EXTRA_TEXT, "");
		    shareIntent.putExtra(Intent.EXTRA_STREAM, uri); 
			startActivity(Intent.createChooser(shareIntent, "Share via"));
		}

		catch (Exception e) {
			Toast.makeText(getApplicationContext(),
					"Share failed, please try again later!" , Toast.LENGTH_LONG).show();
			String s = e.getMessage();
	
		}
	

	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==share_btn.getId()){
		// The button is hidden before capture so it does not appear in the saved image. It is
		// shown again once the dialog closes.
		share_btn.setVisibility(Button.GONE);
		getFileName();
		}
		
	}

}
