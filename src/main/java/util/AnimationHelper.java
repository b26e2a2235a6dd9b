package util;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * Entrance and scroll effects of the home screen.
 */
public class AnimationHelper {

    private static final long DURATION = 400, STAGGER = 120;

    /** Fades in and lifts each view from below, one after another in array order. */
    public void AnimateEntranceWithDelay(View[] views) {
        for (int i = 0; i < views.length; i++) {
            views[i].setTranslationY(40f);
            views[i].animate().alpha(1f).translationY(0f).setDuration(DURATION)
                    .setStartDelay(i * STAGGER).setInterpolator(new DecelerateInterpolator()).start();
        }
    }

    /** A view scrolled into sight that is not fully shown yet fades in at once. */
    public void AnimateViewOnScroll(View view) {
        if (view.getAlpha() < 1f) {
            view.animate().alpha(1f).translationY(0f).setDuration(DURATION).setStartDelay(0).start();
        }
    }
}
