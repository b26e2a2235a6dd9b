/*
 * Lets the user confirm a license key and pin, either typed in or filled from an SMS caught by the
 * SMS Retriever client, and then stores registration details on the device. onCreate binds the
 * views, and SetUpPage starts the retriever, its 30-second countdown and the broadcast receiver,
 * and wires the verify button. GetUniqueId fills AppUniqueId, which both the request URL and the
 * reply check read. A valid entry runs VerifyOneTimePassword, whose reply is split on "~" and
 * checked against AppUniqueId before RegisterYourApp writes a Base64 info text and moves on to
 * VerifyActivity. Encrypt is created in SetUpPage, and every GetDecrypt or GetEncrypt call depends
 * on it.
 */
package com.velberio.bliss_norvorix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.Task;
import com.google.android.material.button.MaterialButton;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.aviran.cookiebar2.CookieBar;

import register.AppStatus;
import register.Info_Text;
import register.SimpleCrypto;

import util.LicenseKeyFormatter;

/**
 * MySMSBroadcastReceiver calls back through onOTPReceived or onOTPTimeOut once initOTPListener has
 * been given this activity.
 */
public class OneTimePasswordVerification extends AppCompatActivity implements MySMSBroadcastReceiver.OTPReceiveListener {

    private SpinKitView ProgressIndicator;
    private TextView TitleTextView;
    private TextView DescriptionTextView;
    private LinearLayout OtpLayout;
    private EditText EditLicenseKey;
    private EditText EditPin;
    private MaterialButton BtnVerify;
    private TextView DefaultTimer;

    private CountDownTimer CountDown;
    /**
     * Seconds shown by the countdown. onTick prints the value and then decrements it, so the first
     * tick shows 00:30 and the next shows 00:29.
     */
    private int OtpTimer = 30;

    private SimpleCrypto Encrypt;
    private Info_Text InfoTxt;
    private String[] InfoTextData = null;
    private AppStatus GetStatus;
    /**
     * AppUniqueId is set by GetUniqueId at the end of onCreate, before any button press can build
     * a request from it.
     */
    private String Appstatus, AppUniqueId;
    private LicenseKeyFormatter ILicenseKeyFormatter;

    private IntentFilter IntFilter;
    private MySMSBroadcastReceiver MyReceiver;

    /**
     * Details and RegisterId hold the first and second "~" parts of the last verification reply.
     */
    private String Details;
    private String RegisterId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.login_top));

        setContentView(R.layout.activity_otp_verification);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        ProgressIndicator = findViewById(R.id.progressIndicator);
        TitleTextView = findViewById(R.id.titleTextView);
        DescriptionTextView = findViewById(R.id.descriptionTextView);
        OtpLayout = findViewById(R.id.otpLayout);
        EditLicenseKey = findViewById(R.id.editLicenseKey);
        EditPin = findViewById(R.id.editPin);
        BtnVerify = findViewById(R.id.btnVerify);
        DefaultTimer = findViewById(R.id.tvDefaultTimer);

        // Apply animations
        Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        Animation slideUp = AnimationUtils.loadAnimation(this, R.anim.slide_up);

        TitleTextView.startAnimation(fadeIn);
        DescriptionTextView.startAnimation(fadeIn);
        OtpLayout.startAnimation(slideUp);
        BtnVerify.startAnimation(slideUp);

        // The button starts hidden and fades in 300 ms later, so it appears after the slide-up
        // animation has begun.
        BtnVerify.setVisibility(View.INVISIBLE);
        BtnVerify.postDelayed(() -> {
            BtnVerify.setVisibility(View.VISIBLE);
            BtnVerify.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
        }, 300);

        // The formatter is added as a text watcher, so it is called on every edit to the key
        // field.
        ILicenseKeyFormatter = new LicenseKeyFormatter(EditLicenseKey);
        EditLicenseKey.addTextChangedListener(ILicenseKeyFormatter);

        SetUpPage();
        GetUniqueId();
    }

    private void SetUpPage() {
        StartSmsRetriever();
        Encrypt = new SimpleCrypto();
        InfoTxt = new Info_Text();
        InfoTextData = InfoTxt.getAgentInfoFromText();
        GetStatus = new AppStatus(getApplicationContext());
        Appstatus = GetStatus.getAppStatus();
        IntFilter = new IntentFilter();
        IntFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
        MyReceiver = new MySMSBroadcastReceiver();
        MyReceiver.initOTPListener(OneTimePasswordVerification.this);

        // Registered with the activity context for SMS_RETRIEVED_ACTION. onDestroy unregisters it.
        registerReceiver(MyReceiver, IntFilter);

        BtnVerify.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {

                String EnteredLicenseKey = EditLicenseKey.getText().toString();
                String EnteredPin = EditPin.getText().toString();

                // The key is checked before the pin, so a 24-character key shows only the key
                // error, even when the pin is empty. A key needs at least 25 characters and a pin
                // at least 5.
                if(EnteredLicenseKey.length() < 25)
                {
                    EditLicenseKey.setError("Not A Valid Licnese Key.");
                }
                else if(EnteredPin.length() < 5)
                {
                    EditPin.setError("Not A Valid Licnese Pin.");
                }
                else
                {
                    // Length alone is not enough. The key must also pass IsValidLicenseKey, or
                    // only a CookieBar appears and no request is sent.
                    if(LicenseKeyFormatter.IsValidLicenseKey(EnteredLicenseKey))
                    {

                        // The button is hidden while the spinner shows, so it cannot start a
                        // second request. onPostExecute shows it again.
                        BtnVerify.postDelayed(() -> {

                            BtnVerify.setVisibility(View.GONE);

                            ProgressIndicator.setVisibility(View.VISIBLE);

                            new VerifyOneTimePassword(OneTimePasswordVerification.this, EnteredPin, EnteredLicenseKey).execute();

                        }, 300);

                    }
                    else
                    {
                        CookieBar.build(OneTimePasswordVerification.this)
                                .setTitle("Invalid Key")
                                .setBackgroundColor(R.color.login_top)
                                .setTitleColor(R.color.white)
                                .setIcon(R.drawable.ic_add_alert)
                                .setMessage("Not A Valid License Key.")
                                .setCookiePosition(Gravity.BOTTOM)
                                .setDuration(5000)
                                .show();
                    }
                }
            }
        });
    }

    private void GetUniqueId()
    {
        // The telephony manager is fetched before the try so that the catch block can fall back to
        // its device id.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        try
        {
            AppUniqueId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        }
        catch(Exception ex)
        {

            AppUniqueId = telephonyManager.getDeviceId();
        }
    }

    private void StartSmsRetriever() {

        // The countdown starts only when the retriever task succeeds. The failure listener does
        // nothing, so the timer text keeps its layout value.
        Task<Void> task = SmsRetriever.getClient(this).startSmsRetriever();

        task.addOnSuccessListener(aVoid -> {

            // The timer runs 30000 ms with 1000 ms ticks. Values below ten print unpadded, so five
            // seconds left shows as "00:5". onFinish hides the timer view.
            CountDown = new CountDownTimer(30000, 1000) {

                public void onTick(long millisUntilFinished) {

                    runOnUiThread(() -> {

                        DefaultTimer.setText("00:" + OtpTimer);
                    });

                    OtpTimer--;
                }

                public void onFinish() {

                    DefaultTimer.setVisibility(View.GONE);
                }

            }.start();
        });

        task.addOnFailureListener(e -> {

        });
    }

    @Override
    public void onOTPReceived(String message) {

        if(MyReceiver != null)
        {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(MyReceiver);
        }

        // Only messages containing Constants.APP_LICENSE_KEY are parsed. Any other message leaves
        // both fields unchanged.
        if(message.contains(util.Constants.APP_LICENSE_KEY))
        {
            String SearchValue = "BTABP";

            // If "BTABP" starts at index i, the key is characters i through i+24 (25 characters,
            // matching the length check) and the pin is i+29 through i+33 (5 characters). The
            // message must hold at least 34 characters from the marker, or substring throws.
            String ActualKey = message.substring(message.indexOf(SearchValue), message.indexOf(SearchValue) + 25).trim();
            String ActualPin = message.substring(message.indexOf(SearchValue) + 29, message.indexOf(SearchValue) + 34).trim();

            EditLicenseKey.setText(ActualKey);
            EditPin.setText(ActualPin);
        }
    }

    @Override
    public void onOTPTimeOut() {

        CookieBar.build(this)
                .setTitle("Timed Out")
                .setBackgroundColor(R.color.login_top)
                .setTitleColor(R.color.white)
                .setIcon(R.drawable.ic_add_alert)
                .setCookiePosition(Gravity.BOTTOM)
                .setMessage("SMS Retriever API Timed Out.")
                .setDuration(5000)
                .show();
    }

    /**
     * doInBackground runs the network call off the main thread. onPostExecute then handles the
     * reply on the main thread.
     */
    private class VerifyOneTimePassword extends AsyncTask<String, String, String>
    {
        String VerifyUrl;

        public VerifyOneTimePassword(Activity activity, String Pin, String Licensekey) {
            // The request URL is built once, in the constructor, by joining AppUniqueId, the key,
            // the fixed "BTABP" text and the pin with "!" separators.
            VerifyUrl = "https://licensing.example/mregister1?message=" + "pinregister!" + AppUniqueId + "!1!1!1!" + Licensekey + "!" + "BTABP" + "!1!" + Pin + "!1";
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // The spinner is hidden and the button restored before the reply is examined, whatever
            // the result.
            ProgressIndicator.setVisibility(View.GONE);
            BtnVerify.setVisibility(View.VISIBLE);

            // For a reply such as "A~B~C", Details becomes "A" and RegisterId becomes "B", and any
            // further parts are ignored. A reply without "~" shows "No Record Found!".
            if(s.contains("~"))
            {
                String[] data = s.split("~");
                Details = data[0];
                RegisterId = data[1];

                String[] MobileDetails = GetDecrypt(RegisterId).split("~");

                // This uses contains, not equals, so the check passes whenever the first decrypted
                // field appears anywhere inside AppUniqueId.
                if(AppUniqueId.contains(MobileDetails[0]))
                {
                    // Details and RegisterId arrive in RegisterYourApp under its parameter names
                    // RegisterId and Resp respectively.
                    RegisterYourApp(Details, RegisterId);
                }
                else
                {
                    CookieBar.build(OneTimePasswordVerification.this)
                            .setTitle("Error")
                            .setBackgroundColor(R.color.login_top)
                            .setTitleColor(R.color.white)
                            .setIcon(R.drawable.ic_add_alert)
                            .setCookiePosition(Gravity.BOTTOM)
                            .setMessage("Please Register Your Application.")
                            .setDuration(5000)
                            .show();
                }
            }
            else
            {
                CookieBar.build(OneTimePasswordVerification.this)
                        .setTitle("Error")
                        .setBackgroundColor(R.color.login_top)
                        .setTitleColor(R.color.white)
                        .setIcon(R.drawable.ic_add_alert)
                        .setCookiePosition(Gravity.BOTTOM)
                        .setMessage("No Record Found!")
                        .setDuration(5000)
                        .show();
            }
        }

        @Override
        protected String doInBackground(String... params) {

            // Returns the raw response body of a GET request to VerifyUrl.
            return (new WSMain().getRawResultViaGetCall(VerifyUrl));
        }
    }

    /**
     * Both arguments are decrypted and split on "~". Resp supplies field 1 (end date) and field 3
     * (license key), both re-encrypted. RegisterId supplies fields 0 to 2 (name, email, mobile).
     * Any exception, such as too few fields, is only printed, and the activity still moves on to
     * VerifyActivity.
     */
    private void RegisterYourApp(String RegisterId, String Resp)
    {
        try
        {
            String[] RespArr = GetDecrypt(Resp).split("~");
            String[] RegisterArr = GetDecrypt(RegisterId).split("~");

            String InfoText = "Success - Register Software " + "\nRegister " + "\nregistration_id \n" +
                    Resp + "\nregistration_mode \n2 " + "\nlicense_key " + "\n" +
                    GetEncrypt(RespArr[3]) + "\nend_date " + "\n" + GetEncrypt(RespArr[1]) + "\nName: \n" +
                    RegisterArr[0] + "\nEmail: \n" + RegisterArr[1] + "\nMobile: \n" + RegisterArr[2] +
                    "\nLicense Key: \n" + GetEncrypt(RespArr[3]) + "\nValidity: " + "\nLast Run Date : \n" + GetTodayDate() + "\n";

            String InfoTextBase64 = GetBase64(InfoText);
            InfoTxt.generateRegInfoText(InfoTextBase64);
            Toast.makeText(getApplicationContext(), "Details Updated Successful.", Toast.LENGTH_LONG).show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        startActivity(new Intent(OneTimePasswordVerification.this, VerifyActivity.class));
        finish();
    }

    private String GetTodayDate()
    {
        Calendar calendar = Calendar.getInstance();
        // The pattern puts a literal T, surrounded by spaces, between the date and the time, and
        // includes milliseconds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd 'T' HH:mm:ss.SSS");

        return sdf.format(calendar.getTime());
    }

    private String GetBase64(String Str)
    {
        try
        {
            byte[] data = Str.getBytes("UTF-8");

            // Base64.DEFAULT wraps lines and ends with a newline. The method returns null only if
            // UTF-8 is unsupported.
            String base64 = Base64.encodeToString(data, Base64.DEFAULT);

            return base64;
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        return null;
    }

    private String GetDecrypt(String str)
    {
        try
        {
            String decrypted = Encrypt.Decrypt(str);
            return decrypted;
        }
        catch (Exception e)
        {
            Log.d("GetDecrypt", e.getMessage());
            // Any failure yields an empty string, which callers split into one empty element.
            return "";
        }
    }

    private String GetEncrypt(String str)
    {
        try
        {
            String Encrypted = Encrypt.Encrypt(str);
            return Encrypted;
        }
        catch (Exception e)
        {
            Log.d("GetEncrypt", e.getMessage());
            // Like GetDecrypt, any failure returns an empty string, which then goes into the info
            // text.
            return "";
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call made in SetUpPage.
        unregisterReceiver(MyReceiver);
    }
}
