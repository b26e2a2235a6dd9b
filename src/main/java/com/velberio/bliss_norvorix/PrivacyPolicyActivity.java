/*
 * Shows a privacy policy screen whose sections fade and slide in one after another, and whose
 * contact rows open the dialer, an email app or a map. onCreate tints the status bar, sets the
 * layout and toolbar, and binds the section views into fields. It then wires each contact row
 * through SetupClickListener and only then starts AnimateSections, which needs those fields
 * already filled. Each contact action builds an implicit Intent and logs the exception, rather
 * than crashing, when startActivity fails.
 */
package com.velberio.bliss_norvorix;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;

import com.google.android.material.card.MaterialCardView;

public class PrivacyPolicyActivity extends AppCompatActivity {

    // UI Components
    private LinearLayout HeroSection;
    /**
     * Kept as fields so AnimateSections, called at the end of onCreate, can reach them, with
     * HeroSection as the first block in the stagger.
     */
    private MaterialCardView IntroSection, DataCollectionSection, CookiesSection, ContactCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag lets the window draw its own system bar backgrounds, which setStatusBarColor
        // needs in order to take effect.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.login_top));

        setContentView(R.layout.activity_privacy_policy);

        // Setup toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Initialize views
        HeroSection = findViewById(R.id.heroSection);
        IntroSection = findViewById(R.id.introSection);
        DataCollectionSection = findViewById(R.id.dataCollectionSection);
        CookiesSection = findViewById(R.id.cookiesSection);
        ContactCard = findViewById(R.id.contactCard);

        // Setup contact section listeners
        LinearLayout PhoneNumber1Layout = findViewById(R.id.phoneNumber1Layout);
        LinearLayout PhoneNumber2Layout = findViewById(R.id.phoneNumber2Layout);
        LinearLayout EmailLayout = findViewById(R.id.emailLayout);
        LinearLayout AddressLayout = findViewById(R.id.addressLayout);

        // The string is read inside the lambda, so the number is looked up on each tap rather than
        // when the listener is wired.
        SetupClickListener(PhoneNumber1Layout, () -> DialPhoneNumber(getString(R.string.phone_number_1)));
        SetupClickListener(PhoneNumber2Layout, () -> DialPhoneNumber(getString(R.string.phone_number_2)));
        SetupClickListener(EmailLayout, this::SendEmail);
        SetupClickListener(AddressLayout, this::OpenMap);

        // Apply entrance animations
        AnimateSections();
    }

    /**
     * Plays scale_click on the tapped view and runs the action at once, without waiting for the
     * animation to end, so the next app may open while the press effect is still playing.
     */
    private void SetupClickListener(View view, Runnable action) {
        view.setOnClickListener(v -> {
            v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_click));
            action.run();
        });
    }

    private void DialPhoneNumber(String PhoneNumber) {
        try {
            // ACTION_DIAL only fills the number into the dialer and the user still places the
            // call, so no call permission is needed.
            Intent DialIntent = new Intent(Intent.ACTION_DIAL);
            DialIntent.setData(Uri.parse("tel:" + PhoneNumber));
            startActivity(DialIntent);
        } catch (Exception e) {
            // Reached, for example, when no installed app handles the intent; the tap then only
            // logs and nothing visible happens.
            Log.d("Exception", "DialPhoneNumber: " + e);
        }
    }

    private void SendEmail() {
        try {
            Intent EmailIntent = new Intent(Intent.ACTION_SENDTO);
            // ACTION_SENDTO with a mailto: URI limits the choice of handlers to email apps.
            EmailIntent.setData(Uri.parse("mailto:" + getString(R.string.email_address)));
            startActivity(EmailIntent);
        } catch (Exception e) {
            Log.d("Exception", "SendEmail: " + e);
        }
    }

    private void OpenMap() {
        try {
            // The geo:0,0 query asks the map app to search for the address text instead of using
            // coordinates; Uri.encode escapes the spaces and commas in it.
            Uri GmmIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode(getString(R.string.company_address)));
            Intent MapIntent = new Intent(Intent.ACTION_VIEW, GmmIntentUri);
            // Pinning the package means only the Google Maps app can take the intent; where it is
            // missing, startActivity throws and the catch below logs it.
            MapIntent.setPackage("com.google.android.apps.maps");
            startActivity(MapIntent);
        } catch (Exception e) {
            Log.d("Exception", "OpenMap: " + e);
        }
    }

    private void AnimateSections() {
        View[] Sections = {HeroSection, IntroSection, DataCollectionSection, CookiesSection, ContactCard};

        for (int i = 0; i < Sections.length; i++) {
            View Section = Sections[i];

            // Start values are set up front so each block stays hidden and lowered while it waits
            // out its start delay.
            Section.setAlpha(0f);
            Section.setTranslationY(100f);

            AnimatorSet AnimSet = new AnimatorSet();
            ObjectAnimator FadeIn = ObjectAnimator.ofFloat(Section, "alpha", 0f, 1f);
            ObjectAnimator SlideUp = ObjectAnimator.ofFloat(Section, "translationY", 100f, 0f);

            AnimSet.playTogether(FadeIn, SlideUp);
            // Block 0 starts at once and block 4 at 400 ms; with the 500 ms duration, the last
            // block settles at 900 ms.
            AnimSet.setStartDelay(i * 100L);
            AnimSet.setDuration(500);
            AnimSet.setInterpolator(new AccelerateDecelerateInterpolator());
            AnimSet.start();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow just finishes this activity and returns to whichever screen started
        // it; returning true marks the event handled.
        finish();
        return true;
    }
}
