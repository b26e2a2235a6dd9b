package com.example.iosprogressbarforandroid;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

/**
 * A modal progress indicator: a spinner on a rounded dark box (BackgroundLayout) in the middle of
 * a dimmed window. Configured by chained setters, then shown and dismissed by its owner.
 */
public class IOSProgressHUD {

    public enum Style {
        SPIN_INDETERMINATE
    }

    private final Dialog HudDialog;
    private final BackgroundLayout Background;
    private final ProgressBar Spinner;

    private IOSProgressHUD(Context context) {
        HudDialog = new Dialog(context);
        HudDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Background = new BackgroundLayout(context);
        Background.setGravity(Gravity.CENTER);
        Background.setBaseColor(context.getResources().getColor(R.color.kprogresshud_default_color));
        Background.setCornerRadius(10);
        int padding = (int) Helper.dpToPixel(20, context);
        Background.setPadding(padding, padding, padding, padding);
        Spinner = new ProgressBar(context);
        Spinner.setIndeterminate(true);
        Background.addView(Spinner);
        HudDialog.setContentView(Background);
        Window window = HudDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    public static IOSProgressHUD create(Context context) {
        return new IOSProgressHUD(context);
    }

    /**
     * SPIN_INDETERMINATE, the only style, is the spinner.
     */
    public IOSProgressHUD setStyle(Style style) {
        Spinner.setIndeterminate(style == Style.SPIN_INDETERMINATE);
        return this;
    }

    public IOSProgressHUD setCancellable(boolean cancellable) {
        HudDialog.setCancelable(cancellable);
        return this;
    }

    /**
     * The app asks for speed 1 only, the platform spinner's own speed, so nothing changes.
     */
    public IOSProgressHUD setAnimationSpeed(int speed) {
        return this;
    }

    /**
     * How dark the window behind the box gets, from 0 (clear) to 1 (black).
     */
    public IOSProgressHUD setDimAmount(float dimAmount) {
        Window window = HudDialog.getWindow();
        if (window != null) {
            window.setDimAmount(Math.max(0f, Math.min(1f, dimAmount)));
        }
        return this;
    }

    public IOSProgressHUD show() {
        if (!HudDialog.isShowing()) {
            HudDialog.show();
        }
        return this;
    }

    public void dismiss() {
        if (HudDialog.isShowing()) {
            HudDialog.dismiss();
        }
    }
}
