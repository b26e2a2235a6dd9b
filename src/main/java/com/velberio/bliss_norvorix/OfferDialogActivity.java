/*
 * Shows an offer popup built from a saved JSON offer, using its "BTABP" object. The popup shows an
 * optional Picasso image, an optional header and up to two buttons, each controlled by a "Y" flag.
 * A button click reads the saved JSON again. It then either asks for confirmation in an alert or
 * goes straight to opening that button's URL with an ACTION_VIEW intent, and every path that opens
 * a URL also closes this activity. The cancel icon appears 300 ms after setup and simply finishes
 * the activity.
 */
package com.velberio.bliss_norvorix;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

import register.AppStatus;

public class OfferDialogActivity extends AppCompatActivity implements View.OnClickListener {

    private AppStatus pref;
    private Context mContext;
    private ImageView img_popup,cancelImg;
    private TextView tv_header,button1,button2;
    String imageUrl = null;
    /**
     * Holds the "BTABP" object and is replaced on every click, so each click acts on the currently
     * saved offer rather than the one shown at creation.
     */
    private JSONObject jsonObject = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android refuses window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_call_us_dialog);
        initElements();
    }

    private void initElements() {
        mContext = OfferDialogActivity.this;
        pref = new AppStatus(OfferDialogActivity.this);
        img_popup = findViewById(R.id.img_popup);
        cancelImg = findViewById(R.id.img_cancel);
        tv_header=findViewById(R.id.tv_header);
        button1=findViewById(R.id.tv_btn_1);
        button2=findViewById(R.id.tv_btn_2);
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        cancelImg.setOnClickListener(this);
        try {
            // Any missing key makes getJSONObject or getString throw, which skips the remaining
            // steps. For example, a missing "SHOWBUTTON1" leaves both buttons as the layout
            // defines them.
            jsonObject = new JSONObject(pref.getSavedOfferJson()).getJSONObject("BTABP");
            // isNull is true for both an absent key and a JSON null, and in either case img_popup
            // keeps its layout content.
            if (!jsonObject.isNull("IMAGEURL")) {
                imageUrl = jsonObject.getString("IMAGEURL");
                Picasso.get().load(imageUrl).into(img_popup);
            }
            // Only the exact string "Y" shows the view; "y", "N" or an empty string hides it.
            if (jsonObject.getString("HEADER").equals("Y")) {
                tv_header.setText(jsonObject.getString("TITLE"));
                tv_header.setVisibility(View.VISIBLE);
            } else {
                tv_header.setVisibility(View.GONE);
            }
            if (jsonObject.getString("SHOWBUTTON1").equals("Y")) {
                button1.setText(jsonObject.getString("BUTTON1TEXT"));
                button1.setVisibility(View.VISIBLE);
            } else {
                button1.setVisibility(View.GONE);
            }
            if (jsonObject.getString("SHOWBUTTON2").equals("Y")) {
                button2.setText(jsonObject.getString("BUTTON2TEXT"));
                button2.setVisibility(View.VISIBLE);
            } else {
                button2.setVisibility(View.GONE);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        // Runs whether or not parsing succeeded, so the cancel icon always appears and the user
        // can leave even a broken popup.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                cancelImg.setVisibility(View.VISIBLE);
            }
        },300);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==cancelImg.getId()){
            finish();
        }else if(v.getId()==button1.getId()){
            clickAction(1);
        }else if(v.getId()==button2.getId()){
            clickAction(2);
        }
    }
    /**
     * An id of 1 selects the BUTTON1 keys and any other value selects the BUTTON2 keys. Every
     * exception, including a missing key, is only printed, which leaves the popup open with
     * nothing happening.
     */
    public void clickAction(int id) {
        try {
            jsonObject = new JSONObject(pref.getSavedOfferJson()).getJSONObject("BTABP");
            if (id==1){
                // A "Y" here adds a confirmation step before the URL opens; any other value opens
                // the URL at once.
                if (jsonObject.getString("BUTTON1PAYMENT").equals("Y")) {
                    getAlert(jsonObject.getString("DIALOGTEXT"), jsonObject.getString("BUTTON1TEXT"),jsonObject.getString("BUTTON1URL"));
                }else {
                    goToWeb(jsonObject.getString("BUTTON1URL"));
                }
            } else{
                if (jsonObject.getString("BUTTON2PAYMENT").equals("Y")) {
                    getAlert(jsonObject.getString("DIALOGTEXT"), jsonObject.getString("BUTTON2TEXT"),jsonObject.getString("BUTTON2URL"));
                }else {
                    goToWeb(jsonObject.getString("BUTTON2URL"));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The value of check becomes the positive button's label. The alert cannot be dismissed by
     * tapping outside it, and Cancel closes only the alert, which keeps the offer popup open.
     */
    public void getAlert(String msg,String check,String toUrl) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(OfferDialogActivity.this);
        dialog.setTitle("EXAMPLE TAB PLUS");
        dialog.setMessage(msg).setCancelable(false).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        }).setPositiveButton(check, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                goToWeb(toUrl);
            }
        });
        AlertDialog alert1 = dialog.create();
        alert1.show();
    }
    /**
     * finish runs even when no app handles the intent and the exception is only printed, so the
     * popup closes either way.
     */
    public void goToWeb(String url){
        Intent webIntent = new Intent(Intent.ACTION_VIEW);
        webIntent.setData(Uri.parse(url));
        try {
            startActivity(webIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        finish();
    }

}
