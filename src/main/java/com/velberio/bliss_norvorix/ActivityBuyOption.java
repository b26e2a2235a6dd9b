/*
 * Builds the purchase screen: a list of buy options plus a price panel filled from a network
 * response. onCreate reads the stored app status and registration data. When the app is
 * registered, it shows the decrypted renewal date and derives a five-character product code from
 * the stored key. It then fills the option list and starts LicensePriceTask, which hides the price
 * panel behind a spinner, fetches a price string off the main thread, splits it into two price
 * pairs and picks one pair by registration status and the Type extra. GetDecrypt and GetEncrypt
 * wrap SimpleCrypto and return an empty string on failure.
 */
package com.velberio.bliss_norvorix;

import adapter.BuyOptionsAdapter;
import adapter.OnMainMenuItemClickListener;

import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.github.ybq.android.spinkit.SpinKitView;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import org.aviran.cookiebar2.CookieBar;

import register.AppStatus;
import register.Info_Text;
import register.SimpleCrypto;

import util.BuyApp;
import util.MenuData;

public class ActivityBuyOption extends AppCompatActivity implements OnMainMenuItemClickListener
{
    private LinearLayout ItemPrice;
    private SpinKitView ProgressIndicator;
    /**
     * UniqueAppKey is the product code sent with the price request; it keeps its initial value
     * unless the app is registered with a stored key longer than five characters.
     */
    private String ResponsePrice, CallType=null, Mode, Details, EndDate, RegisterId,
        LicenseKey, UniqueAppKey="BTABP", AppStatus, Response=null,UniqueId,UniqueValue;
    /**
     * Registration fields read from stored text; onCreate decrypts index 9 for the renewal date
     * and index 7 for the product key.
     */
    private String[] InfoTextRegData=null;
    private RecyclerView BuyOptionsRecyclerView;
    private TextView OriginalPriceTextView, FinalPriceTextView, DiscountTextView;
    /**
     * True only when the status is Register and registration data exists; it decides which options
     * BuyApp returns.
     */
    private boolean IsActive=false;
    private SimpleCrypto Encrypt;
    private Info_Text InfoTxt;
    private ArrayList<String> ComboData=null;
    private AppStatus Status;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.login_top));

        setContentView(R.layout.activity_buy_options);

        Toolbar Tb = findViewById(R.id.toolbar);
        setSupportActionBar(Tb);
        if(getSupportActionBar() != null)
        {
            Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        }

        // Initialize views
        ItemPrice = findViewById(R.id.itemPrice);
        ProgressIndicator = findViewById(R.id.progressIndicator);
        Status=new AppStatus(ActivityBuyOption.this);
        AppStatus =Status.getAppStatus();

        // Get intent data
        try
        {
            // getStringExtra gives null when no Type extra was passed, and onPostExecute then
            // falls back to the first price pair.
            CallType=getIntent().getStringExtra("Type");
        }
        catch(Exception e)
        {
            Log.d("CallType",e.getMessage());
        }

        // Initialize encryption and info
        Encrypt=new SimpleCrypto();
        InfoTxt=new Info_Text();
        InfoTextRegData=InfoTxt.getRegInfoFromText();
        ComboData=InfoTxt.getSComboInfoFromText();
        // The list from getSComboInfoFromText is preferred, and the other combo list is used only
        // when it is null or empty.
        if(ComboData==null || ComboData.size()<1)
            ComboData=InfoTxt.getComboInfoFromText();

        // Setup RecyclerView
        BuyOptionsRecyclerView = findViewById(R.id.buyOptionsRecyclerView);
        
        // Initialize price views
        OriginalPriceTextView = findViewById(R.id.originalPriceTextView);
        DiscountTextView = findViewById(R.id.discountTextView);
        FinalPriceTextView = findViewById(R.id.finalPriceTextView);

        // Check app status
        if(AppStatus.equalsIgnoreCase("Register") && InfoTextRegData!=null)
        {
            IsActive=true;
            // The stored date is decrypted before formatting; if decryption fails, GetDecrypt
            // hands an empty string to App.FormatDate.
            String Message = "Your Renewal Date Is "+App.FormatDate(GetDecrypt(InfoTextRegData[9]));
            CookieBar.build(ActivityBuyOption.this)
                    .setTitle("Info")
                    .setBackgroundColor(R.color.login_top)
                    .setTitleColor(R.color.white)
                    .setIcon(R.drawable.ic_add_alert)
                    .setMessage(Message)
                    .setCookiePosition(Gravity.BOTTOM)
                    .setDuration(15000)
                    .show();

            String uniqueKey = InfoTextRegData[7].trim();
            // The decrypted key must be at least five characters long for substring(0, 5); those
            // five characters replace the default product code in the price URL.
            if(uniqueKey.length()>5)
            {
                String uniqueString = GetDecrypt(uniqueKey).substring(0, 5);
                UniqueAppKey = uniqueString;
            }
        }

        // The option list is filled synchronously before the price task starts, so the list is
        // visible while the price is still loading.
        SetUpPrice();
        new LicensePriceTask().execute();
    }

    /**
     * Reads ANDROID_ID into UniqueId and falls back to the telephony device ID only if that lookup
     * throws.
     */
    private void GetUniqueId()
    {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        try
        {
            UniqueId= Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        catch (Exception e)
        {
            UniqueId=telephonyManager.getDeviceId().toString();
        }
    }

    /**
     * Base64.DEFAULT wraps long output and ends it with a newline; null is returned only if UTF-8
     * is reported unsupported.
     */
    private String GetBase64(String s)
    {
        try
        {
            byte[] data = s.getBytes("UTF-8");
            String base64 = Base64.encodeToString(data, Base64.DEFAULT);
            return base64;
        }
        catch (UnsupportedEncodingException ex)
        {
            Log.d("GetBase64",ex.getMessage());
            return null;
        }
    }

    private String GetTodayDate()
    {
        Calendar cal = Calendar.getInstance();
        // The pattern puts a literal T with a space on each side between the date and a time that
        // has milliseconds, using the device's local time zone.
        SimpleDateFormat dateFormat= new SimpleDateFormat("yyyy-MM-dd 'T' HH:mm:ss.SSS");
        String strDate=dateFormat.format(cal.getTime());
        return strDate;
    }

    /**
     * Any failure yields an empty string rather than an exception, so callers must cope with "" as
     * a result.
     */
    private String GetDecrypt(String data)
    {
        try
        {
            String decrypt=Encrypt.Decrypt(data);
            return decrypt;
        }
        catch(Exception e)
        {
            Log.d("GetDecrypt",e.getMessage());
            return "";
        }
    }
    private String GetEncrypt(String data)
    {
        try
        {
            String encrypt=Encrypt.Encrypt(data);
            return encrypt;
        }
        catch(Exception e)
        {
            Log.d("GetEncrypt",e.getMessage());
            return "";
        }
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and toggle the spinner, while
     * doInBackground runs on a worker thread and leaves its only result in the ResponsePrice
     * field.
     */
    private class LicensePriceTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            ItemPrice.setVisibility(View.INVISIBLE);
            ProgressIndicator.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids)
        {
            try
            {
                String Url="";
                // Either branch requests the price for the current UniqueAppKey.
                if(AppStatus.equalsIgnoreCase("Register") && ComboData!=null)
                {
                    Url="https://payment.vendor.example/index.php?route=sale/api&r=np&upc="+UniqueAppKey;
                }
                else
                {
                    Url="https://payment.vendor.example/index.php?route=sale/api&r=np&upc="+UniqueAppKey;
                }
                WSMain main = new WSMain();
                // The URL is wrapped in a one-field JSON body under the key URLPOST and passed
                // along with the URL itself to WSMain.GetUrlResponse.
                String JData = "{\"URLPOST\":\""+Url+"\"}";
                // If the call throws, ResponsePrice stays null and onPostExecute shows the
                // no-internet message.
                ResponsePrice=main.GetUrlResponse(JData,Url);
            }
            catch (Exception E)
            {
                Log.d("LicensePriceTask",E.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
            // The price panel is shown again and the spinner hidden whether or not the request
            // succeeded.
            ItemPrice.setVisibility(View.VISIBLE);
            ProgressIndicator.setVisibility(View.INVISIBLE);
            if(ResponsePrice!=null)
            {
                // The response must contain two sections separated by a pipe, each with at least
                // two tilde-separated numbers. Index 1 of the chosen section becomes the main
                // price and index 0 becomes the struck-through bracketed price. Each number is
                // parsed as a double and truncated to an int. For example, "500~450|300~249.99"
                // gives a registered user a main price of 249 and a struck-through (300).
                if(ResponsePrice.contains("~"))
                {
                    String ThickData[] = ResponsePrice.split("\\|");
                    String InData[] = ThickData[0].split("~");
                    String DbData[] = ThickData[1].split("~");

                    // Registered users always see the second section.
                    if(AppStatus.equalsIgnoreCase("Register"))
                    {
                        OriginalPriceTextView.setText(getResources().getString(R.string.rupee) +" "+
                                String.valueOf((int)Double.parseDouble(DbData[1]))+" ");
                        DiscountTextView.setText("("+getResources().getString(R.string.rupee)+" "+
                                String.valueOf((int)Double.parseDouble(DbData[0]))+")");
                        DiscountTextView.setPaintFlags(DiscountTextView.getPaintFlags()| 
                                Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                    else
                    {
                        // For unregistered users, a Type of Renewal selects the second section,
                        // and any other Type or no Type selects the first.
                        if(CallType!=null)
                        {
                            DiscountTextView.setPaintFlags(DiscountTextView.getPaintFlags()| 
                                    Paint.STRIKE_THRU_TEXT_FLAG);

                            if(CallType.equalsIgnoreCase("Renewal"))
                            {
                                OriginalPriceTextView.setText(getResources().getString(R.string.rupee)+
                                        " "+String.valueOf((int)Double.parseDouble(DbData[1]))+" ");
                                DiscountTextView.setText("("+getResources().getString(R.string.rupee)+
                                        " "+String.valueOf((int)Double.parseDouble(DbData[0]))+")");
                            }
                            else
                            {
                                OriginalPriceTextView.setText(getResources().getString(R.string.rupee)+
                                        " "+String.valueOf((int)Double.parseDouble(InData[1]))+" ");
                                DiscountTextView.setText("("+getResources().getString(R.string.rupee)+
                                        " "+String.valueOf((int)Double.parseDouble(InData[0]))+")");
                            }
                        }
                        else
                        {
                            OriginalPriceTextView.setText(getResources().getString(R.string.rupee)+
                                    " "+String.valueOf((int)Double.parseDouble(InData[1]))+" ");
                            DiscountTextView.setText("("+getResources().getString(R.string.rupee)+
                                    " "+String.valueOf((int)Double.parseDouble(InData[0]))+")");
                            DiscountTextView.setPaintFlags(DiscountTextView.getPaintFlags()| 
                                    Paint.STRIKE_THRU_TEXT_FLAG);
                        }
                    }
                }
            }
            else
            {
                CookieBar.build(ActivityBuyOption.this)
                        .setTitle("No Internet")
                        .setBackgroundColor(R.color.login_top)
                        .setTitleColor(R.color.white)
                        .setIcon(R.drawable.ic_add_alert)
                        .setMessage("Please Connect Your Internet And Try Again.")
                        .setCookiePosition(Gravity.BOTTOM)
                        .setDuration(5000)
                        .show();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        finish();
        return true;
    }

    private void SetUpPrice()
    {
        SetUpBuyOptions();
    }

    /**
     * BuyApp builds the options from IsActive, and the adapter reports clicks back to this
     * activity through OnItemClicked.
     */
    private void SetUpBuyOptions()
    {
        BuyApp buyApp = new BuyApp();
        List<BuyApp.BuyAppData> dataList = buyApp.GetAllBuyOptions(IsActive);

        BuyOptionsAdapter adapter = new BuyOptionsAdapter(dataList,this);
        BuyOptionsRecyclerView.setAdapter(adapter);
    }

    /**
     * The body is empty, so taps on buy options have no effect in this activity.
     */
    @Override
    public void OnItemClicked(MenuData.Data Clicked)
    {
    }
}
