/*
 * Shows the license's referral code and its benefits, lets the user change that code, and shares
 * it as plain text. onCreate loads the stored registration and combo data, then getAllDetails
 * takes and URL-encodes the license key before getRegistrationDetails starts the fetch task,
 * because both request strings embed license_key. getLicensePriceTask fetches an encrypted code,
 * decrypts it into the edit field, and fills the benefit lines from a "~"-separated reply.
 * updateReferCode sends the edited code, and a one-word reply selects the toast. Both tasks write
 * the shared referralCode field in the background, and their onPostExecute reads it.
 */
package com.velberio.bliss_norvorix;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;

import register.AppStatus;
import register.Info_Text;
import register.SimpleCrypto;

import util.CustomAlert;
import util.Network;

public class ReferralActivity extends Activity implements View.OnClickListener{
	
	private TextView updateCode_tv,referCode_tv,benefit_1_tv,benefit_2_tv;
	private EditText code_tv;
	private String referralCode="";
	private String codeBenifits="";
	private String license_key="";
	private String appstatus;
	private ProgressBar progress;
	private Info_Text infotxt;
	private AppStatus getstatus;
	private SimpleCrypto encrypt;
	private String[]infotextregdata=null;
	private ArrayList<String> comboData=null;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_referral);
		encrypt=new SimpleCrypto();
		infotxt=new Info_Text();
		infotextregdata=infotxt.getRegInfoFromText();
		comboData=infotxt.getSComboInfoFromText();
		// The result of getSComboInfoFromText only serves as a presence check here; when it is
		// non-null, getComboInfoFromText replaces it.
		if(comboData!=null){
			comboData=infotxt.getComboInfoFromText();
		}
		getstatus=new AppStatus(getApplicationContext());
    	appstatus=getstatus.getAppStatus();
    	
    	// The bar stays hidden until one of the tasks starts.
    	progress = (ProgressBar) findViewById(R.id.progressBar);
		progress.setVisibility(View.GONE);
		
		progress = (ProgressBar) findViewById(R.id.progressBar);
		code_tv=(EditText)findViewById(R.id.code_txt);
		referCode_tv=(TextView)findViewById(R.id.refer_code_txt);
		updateCode_tv=(TextView)findViewById(R.id.update_code_txt);
		benefit_1_tv=(TextView)findViewById(R.id.benefit_1);
		benefit_2_tv=(TextView)findViewById(R.id.benefit_2);
		
			code_tv.setOnClickListener(this);
			referCode_tv.setOnClickListener(this);
			updateCode_tv.setOnClickListener(this);
			
			getAllDetails();
			getRegistrationDetails();
		
		
	}
	
	private void getAllDetails(){

		if(infotextregdata!=null){
			try {
				// Index 7 of the registration data holds the key; an array shorter than eight
				// entries throws, the catch swallows it, and license_key stays "".
				license_key=	infotextregdata[7];
				// Encoded because the key is concatenated straight into the request query strings.
				license_key = URLEncoder.encode(license_key,"UTF-8");
			} catch (Exception e) {
				e.getMessage();
			}
		}else{
			if(comboData!=null){
				// A duration of 1 is the value of Toast.LENGTH_LONG.
				Toast.makeText(getApplicationContext(), "License Details available in BLISS Combo.", 1).show();
			}
		}
	}
	@Override
	public void onClick(View v) {

		// A tap on the code field returns without doing anything.
		if(v.getId()==code_tv.getId()){

			return;

		}else if(v.getId()==referCode_tv.getId()){
			ShareText();

		}else if(v.getId() == updateCode_tv.getId()){
			// The check runs on the trimmed text, so "ab12 " (length 4) only shows the toast; with
			// no connection, nothing happens at all.
			if(getReferralCode().length()>=6){
				if(Network.isConnected(getApplicationContext())){
					progress.setVisibility(View.VISIBLE);
					new updateReferCode().execute();
				}
			}else{
				CustomAlert.showToast("Please enter at least 6 digit for referral code.", ReferralActivity.this);
			}
		}
	}

	private void getRegistrationDetails(){
		if(Network.isConnected(getApplicationContext())){
			progress.setVisibility(View.VISIBLE);
			new getLicensePriceTask().execute();	
		}
	}
	
	private class getLicensePriceTask extends AsyncTask<Void, Void, Void>{
		
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        
        // Fixes the orientation so it ignores the sensor while the request runs.
        ReferralActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        progress.setVisibility(View.VISIBLE);
    }
    
    @Override
    protected Void doInBackground(Void... params) {
        try {

        	// The message is a "!"-separated getrefcode command that carries the encoded license
        	// key.
        	String u2=" http://service.example/mregister1?message=getrefcode!1!1!1!1!"+license_key+"!BTABP!1!1";
        	
        	WSMain obj = new WSMain();
        	// The URL is passed twice: wrapped in a JSON object under URLPOST, and as the second
        	// argument.
        	String postBody = "{\"URLPOST\":\""+u2+"\"}";
    		referralCode = obj.GetUrlResponse(postBody,u2);
   
    		String urlcmbookd = "http://service.example/index.php?route=sale/api&r=ref";				
    		postBody = "{\"URLPOST\":\"" + urlcmbookd + "\"}";
    		codeBenifits = obj.GetUrlResponse(postBody,urlcmbookd);
    		
    		
        } catch (Exception e) {
        	e.getMessage();
        }
        return 	null;
    }
    
    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        progress.setVisibility(View.GONE);
        
    			// A null reply counts as no connection.
    			if(referralCode != null){
    				// getDecrypt returns "" when decryption throws, which leaves the field empty.
    				code_tv.setText(getDecrypt(String.valueOf(referralCode)));
    				// benefits come as "<days for you>~<days for friend>"
    				if(codeBenifits != null && codeBenifits.contains("~")){
    				// For the reply "7~15", the lines read "Extra 7 days validity for you." and
    				// "Extra 15 days validity for your friend.".
    				String[] benefitsArr = codeBenifits.split("~");
    				benefit_1_tv.setText("> Extra "+benefitsArr[0]+ " days validity for you.");
    				benefit_2_tv.setText("> Extra "+benefitsArr[1]+ " days validity for your friend.");
    				
    				
    				}
    			}else{
    				CustomAlert.getAlert("Please connect your internet and try again.", ReferralActivity.this);
    			}
    	    		
        
        
    }
}
	
	private class updateReferCode extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ReferralActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
			progress.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The command carries the trimmed typed code, then the license key.
				String url="http://service.example/mregister1?message=updaterefcode!1!1!1!"+getReferralCode()+"!"+license_key+"!BTABP!1!1!1";
				WSMain obj = new WSMain();
	        	String postBody = "{\"URLPOST\":\""+url+"\"}";
	    		// The field now holds a status word, not the code itself.
	    		referralCode = obj.GetUrlResponse(postBody,url);

					
			}catch(Exception e){
				e.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progress.setVisibility(View.GONE);
			if(referralCode != null){
				// Matching ignores case; any other non-null reply shows nothing.
				if(referralCode.equalsIgnoreCase("exists")){
					CustomAlert.showToast("Referral code already exists.Please try another.", ReferralActivity.this);
			}else if(referralCode.equalsIgnoreCase("success")){
					CustomAlert.showToast("Referral code updated successfully.", ReferralActivity.this);
			
				}else if(referralCode.equalsIgnoreCase("failed")){
					CustomAlert.showToast("License key not found.", ReferralActivity.this);
				}
			}else{
				CustomAlert.getAlert("Please connect your internet and try again.", ReferralActivity.this);
			}
		}

}
	/**
	 * Used for the length check, the update request and the share message, so all three see the
	 * same trimmed text.
	 */
	public String getReferralCode(){
		return code_tv.getText().toString().trim();
	}
	private void ShareText()
	{
		try{
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			
			share.putExtra(Intent.EXTRA_SUBJECT, "Refer Friends");
			share.putExtra(Intent.EXTRA_TEXT, getmessage());

			// A chooser lets the user pick the app; any exception while building or starting it
			// shows a toast.
			startActivity(Intent.createChooser(share, "Share via"));
		}catch(Exception e){
			Toast.makeText(getApplicationContext(), "Share failed, please try again later!", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}

	}

	private String getmessage(){

		
		String message="Hey, I find BLISS Tab Plus app very useful for LIC Advisors."+"\n\n";

		// Uses the text in the field at this moment, even when it was never sent to the server.
		message += "Use referral code '"+getReferralCode()+"' while registering and get extra validity."+"\n\n";
		message += "Download from play store https://play.google.com/store/apps/details?id=com.velberio.bliss_norvorix&hl=en"+" \n\n";
		message +="* This referral code can also be used to register other BLISS softwares & App's, check more at http://www.vendor.example"+" \n\n";
	


		return message;
	}
	
	/**
	 * Returns "" whenever Decrypt throws, so callers never get null.
	 */
	private String getDecrypt(String decryp) {
		String decrypted = "";
		try {
			decrypted = encrypt.Decrypt(decryp);
		} catch (Exception e) {
			e.getMessage();
		}
		return decrypted;
	}
}
