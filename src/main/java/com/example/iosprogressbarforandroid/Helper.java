package com.example.iosprogressbarforandroid;

import android.content.Context;

/**
 * Unit conversion for the progress HUD.
 */
class Helper {

    static float dpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
