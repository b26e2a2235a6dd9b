/*
 * Shows eleven switches and checkboxes, each bound to a boolean key in AppStatus. onCreate reads
 * every stored value into its control, then attaches listeners, then plays a staggered pulse
 * across all controls. Each toggle pulses its control and writes the new state under the same key
 * straight away, so there is no separate save step and leaving the screen loses nothing.
 */
package com.velberio.bliss_norvorix;

import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.ArrayList;
import java.util.List;

import register.AppStatus;

public class AppSettingsActivity extends AppCompatActivity {
    private SwitchMaterial UiModeSwitch;
    private SwitchMaterial DarkModeSwitch;
    private SwitchMaterial AutoUpdateSwitch;
    private MaterialCheckBox ColorHighLightSurrenderCheck;
    private MaterialCheckBox ShowPremiumBreakdownCheck;
    private SwitchMaterial PushNotificationsSwitch;
    private SwitchMaterial EmailNotificationsSwitch;
    private MaterialCheckBox ColorHighlightAmountReceivedCheck;
    private MaterialCheckBox ColorHighlightPremiumCheck;
    private MaterialCheckBox ColorHighlightTaxCheck;
    private MaterialCheckBox ColorHighlightNetPremiumPaidCheck;

    /**
     * Every read in LoadSettings and every write in the listeners goes through this one instance,
     * which is created with the activity.
     */
    private AppStatus IAppStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.login_top));
        setContentView(R.layout.activity_app_settings);

        // Setup Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        IAppStatus = new AppStatus(this);

        // Initializing UI components
        DarkModeSwitch = findViewById(R.id.darkModeSwitch);
        AutoUpdateSwitch = findViewById(R.id.autoUpdateSwitch);
        UiModeSwitch = findViewById(R.id.uiModeSwitch);
        ColorHighLightSurrenderCheck = findViewById(R.id.colorHighLightSurrenderCheck);
        ShowPremiumBreakdownCheck = findViewById(R.id.showPremiumBreakdownCheck);
        PushNotificationsSwitch = findViewById(R.id.pushNotificationsSwitch);
        EmailNotificationsSwitch = findViewById(R.id.emailNotificationsSwitch);
        ColorHighlightAmountReceivedCheck = findViewById(R.id.colorHighlightAmountReceivedCheck);
        ColorHighlightPremiumCheck = findViewById(R.id.colorHighlightPremiumCheck);
        ColorHighlightTaxCheck = findViewById(R.id.colorHighlightTaxCheck);
        ColorHighlightNetPremiumPaidCheck = findViewById(R.id.colorHighlightNetPremiumPaidCheck);

        // LoadSettings must run before the listeners are attached. Otherwise each setChecked that
        // changes a state would fire its listener, pulse the control and write the value back.
        LoadSettings();
        SetupSettingsListeners();
        AnimateSettingsViews();
    }

    /**
     * Each key here must match, letter for letter, the key its listener writes. The second
     * argument is true for auto_update, show_premium_breakdown, push_notifications and
     * email_notifications, and false for the other seven.
     */
    private void LoadSettings() {
        // Load saved settings
        DarkModeSwitch.setChecked(IAppStatus.getValue("dark_mode", false));
        UiModeSwitch.setChecked(IAppStatus.getValue("ApplyNewInterface", false));
        AutoUpdateSwitch.setChecked(IAppStatus.getValue("auto_update", true));
        ColorHighLightSurrenderCheck.setChecked(IAppStatus.getValue("highlight_surrender", false));
        ShowPremiumBreakdownCheck.setChecked(IAppStatus.getValue("show_premium_breakdown", true));
        PushNotificationsSwitch.setChecked(IAppStatus.getValue("push_notifications", true));
        EmailNotificationsSwitch.setChecked(IAppStatus.getValue("email_notifications", true));
        ColorHighlightAmountReceivedCheck.setChecked(IAppStatus.getValue("highlight_amount_received", false));
        ColorHighlightPremiumCheck.setChecked(IAppStatus.getValue("highlight_premium", false));
        ColorHighlightTaxCheck.setChecked(IAppStatus.getValue("highlight_tax", false));
        ColorHighlightNetPremiumPaidCheck.setChecked(IAppStatus.getValue("highlight_net_premium_paid", false));
    }

    private void SetupSettingsListeners() {
        // Setup listeners for all compound buttons with animations
        SetupAnimatedListener(DarkModeSwitch, (buttonView, isChecked) -> {
            // Handle dark mode toggle
            IAppStatus.setValue("dark_mode", isChecked);
        });

        SetupAnimatedListener(AutoUpdateSwitch, (buttonView, isChecked) -> {
            // Handle auto-update toggle
            IAppStatus.setValue("auto_update", isChecked);
        });

        SetupAnimatedListener(UiModeSwitch, (buttonView, isChecked) -> {
            // Handle new interface toggle
            IAppStatus.setValue("ApplyNewInterface", isChecked);
        });
        SetupAnimatedListener(ColorHighLightSurrenderCheck, (buttonView, isChecked) -> {
            // Handle surrender highlight toggle
            IAppStatus.setValue("highlight_surrender", isChecked);
        });

        SetupAnimatedListener(ShowPremiumBreakdownCheck, (buttonView, isChecked) -> {
            // Handle premium breakdown toggle
            IAppStatus.setValue("show_premium_breakdown", isChecked);
        });

        SetupAnimatedListener(PushNotificationsSwitch, (buttonView, isChecked) -> {
            // Handle push notifications toggle
            IAppStatus.setValue("push_notifications", isChecked);
        });

        SetupAnimatedListener(EmailNotificationsSwitch, (buttonView, isChecked) -> {
            // Handle email notifications toggle
            IAppStatus.setValue("email_notifications", isChecked);
        });

        SetupAnimatedListener(ColorHighlightAmountReceivedCheck, (buttonView, isChecked) -> {
            // Handle amount received highlight toggle
            IAppStatus.setValue("highlight_amount_received", isChecked);
        });

        SetupAnimatedListener(ColorHighlightPremiumCheck, (buttonView, isChecked) -> {
            // Handle premium highlight toggle
            IAppStatus.setValue("highlight_premium", isChecked);
        });

        SetupAnimatedListener(ColorHighlightTaxCheck, (buttonView, isChecked) -> {
            // Handle tax highlight toggle
            IAppStatus.setValue("highlight_tax", isChecked);
        });

        SetupAnimatedListener(ColorHighlightNetPremiumPaidCheck, (buttonView, isChecked) -> {
            // Handle net premium paid highlight toggle
            IAppStatus.setValue("highlight_net_premium_paid", isChecked);
        });
    }

    /**
     * The wrapper plays the pulse first and then forwards the event, so every control in
     * SetupSettingsListeners animates before its value is written. The checkbox overload below
     * does the same.
     */
    private void SetupAnimatedListener(SwitchMaterial switchMaterial,
                                       CompoundButton.OnCheckedChangeListener listener) {
        switchMaterial.setOnCheckedChangeListener((buttonView, isChecked) -> {
            AnimateView(switchMaterial);
            listener.onCheckedChanged(buttonView, isChecked);
        });
    }

    private void SetupAnimatedListener(MaterialCheckBox checkBox,
                                       CompoundButton.OnCheckedChangeListener listener) {
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            AnimateView(checkBox);
            listener.onCheckedChanged(buttonView, isChecked);
        });
    }

    /**
     * The control shrinks to 90%, grows to 110% and settles at 100% within 300 ms. Toggles and the
     * entry stagger share this one pulse.
     */
    private void AnimateView(View view) {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, View.SCALE_X, 0.9f, 1.1f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 0.9f, 1.1f, 1f);
        set.playTogether(scaleX, scaleY);
        set.setDuration(300);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.start();
    }

    /**
     * The list order sets the stagger: control i pulses after i*100 ms, so the eleventh starts at
     * 1000 ms.
     */
    private void AnimateSettingsViews() {
        // Stagger animations for all settings items
        List<View> views = new ArrayList<>();
        views.add(DarkModeSwitch);
        views.add(AutoUpdateSwitch);
        views.add(UiModeSwitch);
        views.add(ColorHighLightSurrenderCheck);
        views.add(ShowPremiumBreakdownCheck);
        views.add(PushNotificationsSwitch);
        views.add(EmailNotificationsSwitch);
        views.add(ColorHighlightAmountReceivedCheck);
        views.add(ColorHighlightPremiumCheck);
        views.add(ColorHighlightTaxCheck);
        views.add(ColorHighlightNetPremiumPaidCheck);

        // A Handler built with no arguments posts to the looper of the thread that creates it,
        // here the main thread running onCreate.
        Handler handler = new Handler();
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            int delay = i * 100;
            // Each pass declares a new view variable, so every posted lambda captures its own
            // control instead of the last one.
            handler.postDelayed(() -> AnimateView(view), delay);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home and closes the screen. Any other
        // menu item is passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
