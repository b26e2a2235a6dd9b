/*
 * This stub builds the banner from plain views that appear and vanish at once, and tints the
 * message with the title colour. CookieBar2 instead slides its cookie in and out and colours the
 * message only through its own setMessageColor.
 */
package org.aviran.cookiebar2;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the CookieBar2 library (not served by a registry): a banner with an icon, a title
 * and a message, laid over the top (or the bottom) of the activity's content and removed after
 * its duration. Only the builder members that the app calls. Colours are colour resource ids.
 */
public class CookieBar {

    public static Builder build(Activity activity) {
        return new Builder(activity);
    }

    public static class Builder {
        private final Activity activity;
        private String title = "", message = "";
        private int icon, titleColor, backgroundColor;
        private int position = Gravity.TOP;
        private long duration = 2000;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setIcon(int iconRes) {
            this.icon = iconRes;
            return this;
        }

        public Builder setTitleColor(int colorRes) {
            this.titleColor = colorRes;
            return this;
        }

        public Builder setBackgroundColor(int colorRes) {
            this.backgroundColor = colorRes;
            return this;
        }

        public Builder setCookiePosition(int gravity) {
            this.position = gravity;
            return this;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        /** Adds the banner to the activity's content view; it removes itself after the duration. */
        public View show() {
            LinearLayout cookie = new LinearLayout(activity);
            int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
            cookie.setPadding(pad, pad, pad, pad);
            cookie.setGravity(Gravity.CENTER_VERTICAL);
            if (backgroundColor != 0) cookie.setBackgroundColor(activity.getResources().getColor(backgroundColor));
            if (icon != 0) {
                ImageView image = new ImageView(activity);
                image.setImageResource(icon);
                image.setPadding(0, 0, pad, 0);
                cookie.addView(image);
            }
            LinearLayout texts = new LinearLayout(activity);
            texts.setOrientation(LinearLayout.VERTICAL);
            TextView titleView = new TextView(activity);
            titleView.setText(title);
            if (titleColor != 0) titleView.setTextColor(activity.getResources().getColor(titleColor));
            TextView messageView = new TextView(activity);
            messageView.setText(message);
            if (titleColor != 0) messageView.setTextColor(activity.getResources().getColor(titleColor));
            texts.addView(titleView);
            texts.addView(messageView);
            cookie.addView(texts);
            ViewGroup content = activity.findViewById(android.R.id.content);
            content.addView(cookie, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, position == Gravity.BOTTOM ? Gravity.BOTTOM : Gravity.TOP));
            cookie.postDelayed(() -> content.removeView(cookie), duration);
            return cookie;
        }
    }
}
