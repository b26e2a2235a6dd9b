/*
 * Shows a static information screen with a toolbar, plays a staggered fade-and-drop animation over
 * four content sections, and turns four contact rows into buttons that hand off to other apps.
 * onCreate must inflate the layout first, because every findViewById call after it, including
 * those in SetupClickListeners, depends on it. Each contact row goes through SetupClickListener,
 * which plays a scale animation and then runs the matching action: dialing one of two numbers,
 * composing an email, or opening a map search. Each action builds an implicit intent and logs,
 * rather than rethrows, any failure to start it.
 */
package com.velberio.bliss_norvorix;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.Objects;

public class AboutUsActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The status bar colour set on the next line is only drawn when the window is flagged to
        // draw system bar backgrounds.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.login_top));
        setContentView(R.layout.activity_about_us);

        Toolbar Tb = findViewById(R.id.toolbar);
        setSupportActionBar(Tb);
        if(getSupportActionBar() != null)
        {
            // The up arrow enabled here is handled by onSupportNavigateUp, which closes this
            // screen.
            Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("About Us");
        }

        // Initialize animations
        View heroSection = findViewById(R.id.heroSection);
        View aboutCard = findViewById(R.id.aboutCard);
        View featuresCard = findViewById(R.id.featuresCard);
        View productsCard = findViewById(R.id.productsCard);

        // The array order sets the animation order: heroSection starts at 0 ms, aboutCard at 100
        // ms, featuresCard at 200 ms and productsCard at 300 ms.
        StartEntranceAnimations(new View[]{heroSection, aboutCard, featuresCard, productsCard});

        // Setup click listeners for contact items
        SetupClickListeners();
    }

    private void SetupClickListeners()
    {
        LinearLayout phoneNumber1Layout = findViewById(R.id.phoneNumber1Layout);
        LinearLayout phoneNumber2Layout = findViewById(R.id.phoneNumber2Layout);
        LinearLayout emailLayout = findViewById(R.id.emailLayout);
        LinearLayout addressLayout = findViewById(R.id.addressLayout);

        // Phone number 1 click listener
        SetupClickListener(phoneNumber1Layout, () -> DialPhoneNumber(getString(R.string.phone_number_1)));

        // Phone number 2 click listener
        SetupClickListener(phoneNumber2Layout, () -> DialPhoneNumber(getString(R.string.phone_number_2)));

        // Email click listener
        SetupClickListener(emailLayout, this::SendEmail);

        // Address click listener
        SetupClickListener(addressLayout, this::OpenMap);
    }

    private void SetupClickListener(View view, Runnable action)
    {
        // The scale animation is started but not awaited, so the action runs at once while the row
        // is still animating.
        view.setOnClickListener(v ->
        {
            // Add click animation
            v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_click));
            action.run();
        });
    }

    private void DialPhoneNumber(String number)
    {
        try
        {
            Intent Dial = new Intent(Intent.ACTION_DIAL);
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call,
            // so no call permission is needed.
            Dial.setData(Uri.parse("tel:" + number));
            startActivity(Dial);
        }
        catch(Exception E)
        {
            Log.d("Exception", "DialPhoneNumber: " + E);
        }
    }

    private void SendEmail()
    {
        try
        {
            Intent SendEmail = new Intent(Intent.ACTION_SENDTO);
            // ACTION_SENDTO with a mailto URI limits the chooser to email apps; if none is
            // installed, startActivity throws and the catch below only logs it.
            SendEmail.setData(Uri.parse("mailto:" + getString(R.string.email_address)));
            startActivity(SendEmail);
        }
        catch(Exception E)
        {
            Log.d("Exception", "SendEmail: " + E);
        }
    }

    private void OpenMap()
    {
        try
        {
            // The 0,0 coordinates plus a q parameter ask the map app to search for the address
            // text; Uri.encode escapes spaces and commas in it.
            Uri MapUri = Uri.parse("geo:0,0?q=" + Uri.encode(getString(R.string.company_address)));
            Intent Map = new Intent(Intent.ACTION_VIEW, MapUri);
            // Binding the intent to one maps package means startActivity throws when that app is
            // missing, and the failure is only logged.
            Map.setPackage("com.google.android.apps.maps");
            startActivity(Map);
        }
        catch(Exception E)
        {
            Log.d("Exception", "OpenMap: " + E);
        }
    }

    private void StartEntranceAnimations(View[] views)
    {
        // Each view runs for 300 ms after a delay of 100 ms times its index, so with four views
        // the last one finishes at 300 + 300 = 600 ms.
        for(int i = 0; i < views.length; i++)
        {
            View View = views[i];
            // The start state is set before animate() so that the first frame already shows the
            // view hidden and 100 px above its resting place.
            View.setAlpha(0f);
            View.setTranslationY(-100f);

            View.animate()
                    .alpha(1f)
                    .translationY(0f)
                    .setDuration(300)
                    .setStartDelay(i * 100L)
                    .setInterpolator(new DecelerateInterpolator())
                    .start();
        }
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        // finish() returns to whatever screen started this one instead of navigating to a declared
        // parent.
        finish();
        return true;
    }
}
