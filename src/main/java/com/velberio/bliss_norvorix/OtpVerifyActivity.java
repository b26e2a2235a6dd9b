/*
 * Registers this install by OTP and license key. Setup starts the SMS Retriever, shows a waiting
 * dialog with a 30-second countdown, and registers MySMSBroadcastReceiver, whose callback fills
 * both fields from a matching SMS. Continue checks minimum lengths and then runs verifyOtp.
 * verifyOtp sends a GET request carrying the device ID, license and OTP, then splits the
 * "~"-separated reply. It decrypts that reply with SimpleCrypto and checks it against the device
 * ID. On a match, registerYourApp writes a Base64 registration text through Info_Text and moves on
 * to VerifyActivity.
 */
package com.velberio.bliss_norvorix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import register.AppStatus;
import register.Info_Text;
import register.SimpleCrypto;

import util.CustomAlert;

public class OtpVerifyActivity extends Activity implements MySMSBroadcastReceiver.OTPReceiveListener {

    private ProgressDialog dialog;

    IntentFilter filter;
    MySMSBroadcastReceiver myReceiver;
    /**
     * Passing the activity itself means the receiver's OTP and timeout callbacks land in
     * onOTPReceived and onOTPTimeOut below.
     */
    MySMSBroadcastReceiver.OTPReceiveListener otpReceiver = this;
    private String uniqueId,register_id,details;
    private EditText et_otp_no,et_license_key;
    private SimpleCrypto encrypt;
    private Info_Text infotxt;
    String appstatus;
    private AppStatus getstatus;
    CountDownTimer CDT;
    /**
     * Seconds shown in the waiting dialog. The timer decrements it after each display, and it is
     * never reset.
     */
    int i = 30;
    private String[] infotextdata = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_otp);
        // Created before startSmsRetriever because that method's success listener uses this
        // dialog.
        dialog = new ProgressDialog(OtpVerifyActivity.this, R.style.MyAlertDialogStyle);
        startSmsRetriever();
        encrypt = new SimpleCrypto();
        infotxt = new Info_Text();
        infotextdata = infotxt.getAgentInfoFromText();
        getstatus = new AppStatus(getApplicationContext());
        appstatus = getstatus.getAppStatus();

        filter = new IntentFilter();
        filter.addAction("com.google.android.gms.auth.api.phone.SMS_RETRIEVED");
        myReceiver = new MySMSBroadcastReceiver();
        myReceiver.initOTPListener(otpReceiver);
        registerReceiver(myReceiver, filter);
        getUniqueId();
        TextView txt_continue = findViewById(R.id.txt_continue);
        et_otp_no=findViewById(R.id.et_otp_no);
        et_license_key=findViewById(R.id.et_license_key);
        txt_continue.setOnClickListener(v -> {
            String otp = et_otp_no.getText().toString().trim();
            String license = et_license_key.getText().toString().trim();
            // Both checks are minimums only. A 4-digit OTP such as "1234" is rejected, but a
            // 6-digit one passes.
            if (otp.length()<5){
                Toast.makeText(getApplicationContext(),"Please enter 5 digit OTP",Toast.LENGTH_SHORT).show();
            }else if(license.length()<25){
                Toast.makeText(getApplicationContext(),"Please enter correct License key",Toast.LENGTH_SHORT).show();
            }else
                new verifyOtp(OtpVerifyActivity.this, otp, license).execute();
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(myReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(myReceiver);

    }

    private void startSmsRetriever() {

        // If the retriever fails to start, the failure listener does nothing: no waiting dialog
        // appears and the user types both values by hand.
        Task<Void> task = SmsRetriever.getClient(this).startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {

                dialog.setMessage("Waiting for OTP, please wait...");
                dialog.setCancelable(false);
                dialog.setProgress(i);
                dialog.show();
                // 30000 ms with 1000 ms ticks gives about 30 updates showing 30, 29, and so on.
                // onFinish dismisses the dialog whether or not an OTP arrived.
                CDT = new CountDownTimer(30000, 1000) {

                    public void onTick(long millisUntilFinished) {
                        if (dialog.isShowing()) {
                            dialog.setMessage("Waiting for OTP, Please wait..\n" + i + " sec");
                        }
                        i--;
                    }

                    public void onFinish() {
                        if (dialog != null ) {
                            dialog.dismiss();
                        }
                    }
                }.start();


            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    private void getUniqueId() {
        // The telephony device ID is read only if the Settings lookup throws.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        try {
            uniqueId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception er) {
            uniqueId = telephonyManager.getDeviceId().toString();
        }

    }

    @Override
    public void onOTPReceived(String otp) {
        if (myReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiver);
        }
        Log.e("OTP Received", "OTP message received");
        // Only messages containing "license key" are parsed. Any other message leaves the fields
        // empty and the countdown running.
        if (otp.contains("license key")){
            // The message holds the 25-character license key starting at "BTABP", followed by the 5-digit OTP
            et_license_key.setText(otp.substring(otp.indexOf("BTABP"),otp.indexOf("BTABP")+25).trim());
            // If "BTABP" starts at index 10, the license is substring(10, 35) and the OTP is
            // substring(39, 44), which skips the 4 characters between them.
            et_otp_no.setText(otp.substring(otp.indexOf("BTABP")+29,otp.indexOf("BTABP")+34).trim());
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    @Override
    public void onOTPTimeOut() {
        // A duration of 0 is the value of Toast.LENGTH_SHORT.
        Toast.makeText(this, " SMS retriever API Timeout", 0).show();
    }

    private class verifyOtp extends AsyncTask<String, String, String> {

        private ProgressDialog dialog;
        String url;

        public verifyOtp(Activity activity, String otp, String license) {
            dialog = new ProgressDialog(activity, R.style.MyAlertDialogStyle);
            // uniqueId is captured when the task is constructed, and every field is joined with
            // "!".
            url =" http://register.example/mregister1?message=pinregister!"+uniqueId+"!1!1!1!"+license+"!BTABP!1!"+otp+"!1";
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage("verifying OTP, please wait...");
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs off the main thread, and its string is passed to onPostExecute on the main
            // thread.
            return new WSMain().getRawResultViaGetCall(url);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dialog.dismiss();
            Log.d("LoginActivity", result);
            // The reply is expected to look like "details~register_id". The decrypted register_id
            // is split on "~" again, and its first field only has to appear somewhere inside
            // uniqueId, not equal it.
            if (result.contains("~")){
                String res[]= result.split("~");
                details = res[0];
                register_id = res[1];
                String len[] = getDecrypt(register_id).split("~");
                if (uniqueId.contains(len[0])){
                    registerYourApp(details,register_id);
                }else
                    CustomAlert.getAlert("Please Register Your Application.",OtpVerifyActivity.this);
            }else
                CustomAlert.getAlert("No Record Found!",OtpVerifyActivity.this);

        }
    }

    /**
     * From the decrypted register_id, field 1 fills end_date and field 3 fills both license-key
     * entries, each re-encrypted. Fields 0 to 2 of details give the name, email and mobile. Fewer
     * fields than these throw an exception, which is swallowed, so the toast is skipped.
     */
    private void registerYourApp(String details,String register_id) {
        try {
            String registerid = getDecrypt(register_id);
            String detailsData = getDecrypt(details);
            String[] res1 = registerid.split("~");
            String[] res2 = detailsData.split("~");
            String result = "Success - Register Software \n" +
                    "Register \n" +
                    "registration_id \n" +
                    register_id + "\n" +
                    "registration_mode \n2 \n" +
                    "license_key \n" + getEncrypt(res1[3]) + "\n" +
                    "end_date \n" + getEncrypt(res1[1]) + "\n" +
                    "Name: \n" + res2[0] + "\n" +
                    "Email: \n" + res2[1] + "\n" +
                    "Mobile: \n" + res2[2] + "\n" +
                    "License Key: \n" + getEncrypt(res1[3]) + "\n" +
                    "Validity: \n" +
                    "Last Run Date : \n" +
                    getTodayDate() + "\n";
            // Base64.DEFAULT inserts line breaks into long output, so the stored text spans
            // several lines.
            String data = getBase64(result);
            infotxt.generateRegInfoText(data);
            Toast.makeText(getApplicationContext(), "Details Updated Successful.", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.getMessage();
        }
        // Runs after the try/catch, so VerifyActivity opens even when building or saving the text
        // failed.
        Intent i = new Intent(OtpVerifyActivity.this, VerifyActivity.class);
        startActivity(i);
        finish();
    }

    private String getBase64(String result) {
        String base64 = null;

        try {
            String s = result;
            byte[] data = s.getBytes("UTF-8");
            base64 = Base64.encodeToString(data, Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return base64;

    }

    private String getTodayDate() {
        Calendar calendar = Calendar.getInstance();
        // The quoted T is a literal surrounded by spaces. The time uses the device's default time
        // zone and locale.
        SimpleDateFormat currentDate = new SimpleDateFormat("yyyy-MM-dd 'T' HH:mm:ss.SSS");
        String currentDateandTime = currentDate.format(calendar.getTime());
        return currentDateandTime;
    }
    /**
     * Returns an empty string when decryption throws, and callers split that empty string rather
     * than handling null.
     */
    private String getDecrypt(String value) {
        String decrypt = "";
        try {
            decrypt = encrypt.Decrypt(value);
        } catch (Exception e) {
            e.getMessage();
        }
        return decrypt;
    }

    /**
     * Returns an empty string when encryption throws, and that empty string is then written into
     * the registration text.
     */
    private String getEncrypt(String value) {
        String encrypt = "";
        try {
            encrypt = this.encrypt.Encrypt(value);
        } catch (Exception e) {
            e.getMessage();
        }
        return encrypt;
    }
}
