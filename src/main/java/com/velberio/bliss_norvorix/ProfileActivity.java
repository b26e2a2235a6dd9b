/*
 * Shows a profile screen with a picture, a name and a column of option cards, each opening another
 * screen or a sheet. onCreate binds the views, sends every card tap through HandleCardClick with a
 * fixed label, and starts a chained entrance animation. HandleCardClick plays a short press
 * effect, then switches on that label to start an activity, open the store page or show the
 * disclaimer. ShowDisclaimer builds a bottom sheet that opens at full height, animates its four
 * text blocks in, and shifts and dims them as its scroll view moves.
 */
package com.velberio.bliss_norvorix;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;
import java.util.List;

public class ProfileActivity extends AppCompatActivity{

    /**
     * Plain View fields are enough here because these two only receive alpha, scale and
     * translation animations.
     */
    private View ProfileImage, NameText;
    private MaterialCardView SignatureCard, LicenseInfoCard, AppsSettingCard,
            DisclaimerCard, AboutUsCard, UpdateCard, HowToUseCard,
            LicFormsCard, LicBrochureCard, PrivacyCard, LogoutCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.login_top));

        setContentView(R.layout.activity_profile);

        // Set up toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Initialize views
        ProfileImage = findViewById(R.id.profileImage);
        NameText = findViewById(R.id.nameText);
        SignatureCard = findViewById(R.id.signatureCard);
        LicenseInfoCard = findViewById(R.id.licenseInfoCard);
        AppsSettingCard = findViewById(R.id.appsSettingCard);
        DisclaimerCard = findViewById(R.id.disclaimerCard);
        AboutUsCard = findViewById(R.id.aboutUsCard);
        UpdateCard = findViewById(R.id.updateCard);
        HowToUseCard = findViewById(R.id.howToUseCard);
        LicFormsCard = findViewById(R.id.licFormsCard);
        LicBrochureCard = findViewById(R.id.licBrochureCard);
        PrivacyCard = findViewById(R.id.privacyCard);
        LogoutCard = findViewById(R.id.logoutCard);

        // Set click listeners
        SignatureCard.setOnClickListener(v -> HandleCardClick(v, "Signature"));
        LicenseInfoCard.setOnClickListener(v -> HandleCardClick(v, "License Info"));
        AppsSettingCard.setOnClickListener(v -> HandleCardClick(v, "Apps Setting"));
        DisclaimerCard.setOnClickListener(v -> HandleCardClick(v, "Disclaimer"));
        AboutUsCard.setOnClickListener(v -> HandleCardClick(v, "About Us"));
        UpdateCard.setOnClickListener(v -> HandleCardClick(v, "Update"));
        HowToUseCard.setOnClickListener(v -> HandleCardClick(v, "How To Use"));
        LicFormsCard.setOnClickListener(v -> HandleCardClick(v, "LIC Forms"));
        LicBrochureCard.setOnClickListener(v -> HandleCardClick(v, "LIC Brochure"));
        PrivacyCard.setOnClickListener(v -> HandleCardClick(v, "Privacy Policy"));
        LogoutCard.setOnClickListener(v -> HandleCardClick(v, "Logout"));

        // Start entrance animations
        StartEntranceAnimations();
    }

    private void StartEntranceAnimations() {
        // Scale in profile image
        ProfileImage.setAlpha(0f);
        ProfileImage.setScaleX(0.5f);
        ProfileImage.setScaleY(0.5f);

        // Fade in name
        NameText.setAlpha(0f);
        NameText.setTranslationY(50f);

        // Prepare cards for animation
        MaterialCardView[] Cards = {SignatureCard, LicenseInfoCard, AppsSettingCard,
                DisclaimerCard, AboutUsCard, UpdateCard, HowToUseCard,
                LicFormsCard, PrivacyCard, LogoutCard};

        // Each card starts transparent and 100 px to the left; CreateCardAnimator brings it back
        // to alpha 1 and zero offset.
        for (MaterialCardView Card : Cards) {
            Card.setAlpha(0f);
            Card.setTranslationX(-100f);
        }

        // Animate profile image
        AnimatorSet ImageAnimSet = new AnimatorSet();
        // All three run over the same 500 ms, so the picture grows to full size while it fades in.
        ImageAnimSet.playTogether(
                ObjectAnimator.ofFloat(ProfileImage, "alpha", 1f),
                ObjectAnimator.ofFloat(ProfileImage, "scaleX", 1f),
                ObjectAnimator.ofFloat(ProfileImage, "scaleY", 1f)
        );
        ImageAnimSet.setDuration(500);
        ImageAnimSet.setInterpolator(new android.view.animation.DecelerateInterpolator());

        // Animate name
        ObjectAnimator NameAlphaAnim = ObjectAnimator.ofFloat(NameText, "alpha", 1f);
        NameAlphaAnim.setDuration(300);

        ObjectAnimator NameTransAnim = ObjectAnimator.ofFloat(NameText, "translationY", 0f);
        NameTransAnim.setDuration(300);

        // Animate cards with stagger
        AnimatorSet CardsAnimSet = new AnimatorSet();
        List<Animator> CardAnims = new ArrayList<>();
        // Ten cards 100 ms apart means the last card starts 900 ms into the card phase and,
        // lasting 300 ms, finishes 1200 ms after that phase begins.
        for (int i = 0; i < Cards.length; i++) {
            AnimatorSet CardAnim = CreateCardAnimator(Cards[i]);
            // Card i starts i*100 ms after the first, the stagger the other screens use.
            CardAnim.setStartDelay(i * 100L);
            CardAnims.add(CardAnim);
        }
        // playTogether over the whole list leaves the per-card start delays alone to set the
        // stagger.
        CardsAnimSet.playTogether(CardAnims);

        // Play animations in sequence
        AnimatorSet MasterSet = new AnimatorSet();
        // Runs one after another: the image for 0–500 ms, the name fade and slide for 500–800 ms,
        // then the cards from 800 ms.
        MasterSet.playSequentially(ImageAnimSet, NameAlphaAnim, CardsAnimSet);
        // Ties the slide to the fade, so the name moves and appears in the same 300 ms step of the
        // sequence.
        MasterSet.play(NameAlphaAnim).with(NameTransAnim);
        MasterSet.start();
    }

    /**
     * Uses target-only values, so it relies on the alpha 0 and the -100 px offset set earlier as
     * its starting state.
     */
    private AnimatorSet CreateCardAnimator(View Card) {
        AnimatorSet CardAnimSet = new AnimatorSet();
        CardAnimSet.playTogether(
                ObjectAnimator.ofFloat(Card, "alpha", 1f),
                ObjectAnimator.ofFloat(Card, "translationX", 0f)
        );
        CardAnimSet.setDuration(300);
        return CardAnimSet;
    }

    /**
     * The press animation and the navigation start together; startActivity does not wait for the
     * 200 ms press effect.
     */
    private void HandleCardClick(View view, String Option) {
        // Animate click
        AnimateCardClick(view);

        // Navigate to appropriate screen
        switch (Option) {
            case "Signature": startActivity(new Intent(this, AgentProfileActivity.class)); break;
            // Each of these branches starts the target activity with an explicit Intent, stacking
            // it above this screen.
            case "License Info": startActivity(new Intent(this, License_info.class)); break;
            case "Apps Setting": startActivity(new Intent(this, AppSettingsActivity.class)); break;
            // The disclaimer stays on this screen and opens as a sheet over it.
            case "Disclaimer": ShowDisclaimer(); break;
            case "About Us": startActivity(new Intent(this, AboutUsActivity.class)); break;
            case "Update":
                try {
                    // Opens the store listing through ACTION_VIEW; if no app can handle it, the
                    // exception is printed and the screen stays as it is.
                    startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=com.velberio.bliss_norvorix&hl=en")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "How To Use": break;
            case "LIC Forms": startActivity(new Intent(this, AppWebView.class)); break;
            case "LIC Brochure": startActivity(new Intent(this, ActivitySalesBrochure.class)); break;
            case "Privacy Policy": startActivity(new Intent(this, PrivacyPolicyActivity.class)); break;
            case "Logout": break;
        }
    }

    /**
     * Shrinks the card to 0.95 scale over 100 ms, then the end action restores full size over
     * another 100 ms, so one press lasts 200 ms.
     */
    private void AnimateCardClick(View view) {
        view.animate()
                .scaleX(0.95f)
                .scaleY(0.95f)
                .setDuration(100)
                .withEndAction(() -> view.animate()
                        .scaleX(1f)
                        .scaleY(1f)
                        .setDuration(100)
                        .start())
                .start();
    }

    public void ShowDisclaimer(){
        // The content is inflated without a parent because the dialog supplies its own container
        // once setContentView is called.
        BottomSheetDialog MyDisclaimer = new BottomSheetDialog(this, R.style.BottomSheetDialogStyle);
        View DialogContentView = View.inflate(this, R.layout.disclaimer_layout, null);

        MyDisclaimer.setContentView(DialogContentView);

        // Size and state are changed in onShow because the sheet's container is only reachable
        // once the dialog is shown.
        MyDisclaimer.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // design_bottom_sheet is the Material library's id for the container that wraps
                // the sheet content.
                FrameLayout De = ((BottomSheetDialog) dialog).findViewById(com.google.android.material.R.id.design_bottom_sheet);

                if(De!=null) {
                    BottomSheetBehavior MyBehav = BottomSheetBehavior.from(De);

                    ViewGroup.LayoutParams LayParam = De.getLayoutParams();
                    int WindowHeight = GetWindowHeight();

                    if (LayParam != null) {
                        // Setting the height to the full display height, together with
                        // STATE_EXPANDED, makes the sheet cover the screen instead of stopping at
                        // its peek height.
                        LayParam.height = WindowHeight;
                    }
                    De.setLayoutParams(LayParam);

                    MyBehav.setState(BottomSheetBehavior.STATE_EXPANDED);
                    // Runs only when the container is found, so without it both the sizing and the
                    // entrance animation are skipped.
                    AnimateContentAppearance(DialogContentView);
                }
            }
        });

        ImageButton CloseButton = DialogContentView.findViewById(R.id.CloseView);
        // MULTIPLY tints the button's drawable red while keeping its shape and shading.
        CloseButton.setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);

        CloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyDisclaimer.dismiss();
            }
        });

        ScrollView disclaimerScrollView = DialogContentView.findViewById(R.id.disclaimerScrollView);
        // Every scroll change re-runs the position-based shift and fade for all four sections.
        disclaimerScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                AnimateScrollContent(DialogContentView, scrollY);
            }
        });

        // All listeners are attached before show(), so onShow runs with the content and handlers
        // already in place.
        MyDisclaimer.show();
    }

    /**
     * Returns the display height in pixels; ShowDisclaimer uses it for the sheet height, and
     * AnimateScrollContent uses it as the scale for each section's position.
     */
    private int GetWindowHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    private void AnimateContentAppearance(View DialogView) {
        View title = DialogView.findViewById(R.id.disclaimerTitle);
        View liability = DialogView.findViewById(R.id.liabilityContent);
        View accuracy = DialogView.findViewById(R.id.accuracyContent);
        View indemnity = DialogView.findViewById(R.id.indemnityContent);

        // Stagger the animations for each section
        View[] sections = {title, liability, accuracy, indemnity};

        AnimatorSet AnimatorSet = new AnimatorSet();
        List<Animator> Animators = new ArrayList<>();

        for (int i = 0; i < sections.length; i++) {
            // Explicit start values mean that each time the sheet opens, the blocks restart from
            // transparent and 100 px lower, whatever state they were left in.
            ObjectAnimator alpha = ObjectAnimator.ofFloat(sections[i], "alpha", 0f, 1f);
            ObjectAnimator translationY = ObjectAnimator.ofFloat(sections[i], "translationY", 100f, 0f);

            alpha.setDuration(500);
            translationY.setDuration(500);

            // Add a delay based on the section's position
            alpha.setStartDelay(i * 100);
            // The delays are 0, 100, 200 and 300 ms, so the last block finishes at 800 ms.
            translationY.setStartDelay(i * 100);

            Animators.add(alpha);
            Animators.add(translationY);
        }

        AnimatorSet.playTogether(Animators);
        // Set on the whole AnimatorSet, the decelerate curve applies to every child animator.
        AnimatorSet.setInterpolator(new android.view.animation.DecelerateInterpolator());
        AnimatorSet.start();
    }

    private void AnimateScrollContent(View DialogView, int ScrollY) {
        View title = DialogView.findViewById(R.id.disclaimerTitle);
        View liability = DialogView.findViewById(R.id.liabilityContent);
        View accuracy = DialogView.findViewById(R.id.accuracyContent);
        View indemnity = DialogView.findViewById(R.id.indemnityContent);

        View[] Sections = {title, liability, accuracy, indemnity};

        // The four sections are looked up again on each scroll event rather than cached.
        for (View Section : Sections) {
            int[] Location = new int[2];
            Section.getLocationInWindow(Location);
            int SectionTop = Location[1];
            // Read once per section on each scroll event. The test below counts a section as
            // visible when its top lies above the window bottom and its bottom lies below the
            // window top; sections that fail it keep whatever shift and alpha they last had.
            int WindowHeight = GetWindowHeight();

            // Shift and fade visible sections by their position in the window
            if (SectionTop < WindowHeight && SectionTop + Section.getHeight() > 0) {
                // Capped at 1, so a section moves at most 50 px and dims to half at most. Example:
                // top 800 in a window height 2000 gives 0.4, a 20 px shift and alpha 0.8.
                float Progress = Math.min(1f, (float) SectionTop / WindowHeight);
                // A section whose top has scrolled above the window edge yields a negative
                // progress, so it shifts left instead of right.
                Section.setTranslationX(50 * Progress);
                Section.setAlpha(1 - (0.5f * Progress));
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow finishes this screen; returning true marks the navigation handled.
        finish();
        return true;
    }
}
