package com.velberio.bliss_norvorix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;
import register.AppStatus;

/** Base of the app's tests: Robolectric with the device paths in place, and the helpers several tests share. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    static {
        LocalServer.start();
    }

    @Before
    public void linkDevicePaths() throws Exception {
        DevicePaths.link(RuntimeEnvironment.getApplication());
        // FileProvider keeps the folders it read for its authority in a static cache, while each
        // test has folders of its own.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** Sets the app's status ("Register", "Demo"...). */
    static void status(String value) {
        new AppStatus(RuntimeEnvironment.getApplication()).setAppStatus(value);
    }

    /** Runs the main looper's due work (posted selections, task results). */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Waits (20 s at most) until done, letting the main looper's work run meanwhile. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // A semaphore waits in real time (the sandbox's Thread.sleep only moves its clock).
        Semaphore never = new Semaphore(0);
        boolean finished = done.getAsBoolean();
        for (int i = 0; i < 400 && !finished; i++) {
            idle();
            never.tryAcquire(50, TimeUnit.MILLISECONDS);
            finished = done.getAsBoolean();
        }
        assertTrue("timed out", finished);
    }

    /** Clicks the item with this label of the screen's grid (gridView1) and gives the intent it started, or null. */
    static Intent clickItem(Activity menu, String label) {
        GridView grid = menu.findViewById(R.id.gridView1);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (label.equals(grid.getAdapter().getItem(i))) {
                grid.performItemClick(null, i, i);
                idle();
                return shadowOf(menu).getNextStartedActivity();
            }
        }
        throw new AssertionError(label + " is not in " + menu.getClass().getSimpleName());
    }

    /** The class of the screen an intent opens. */
    @SuppressWarnings("unchecked")
    static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Selects the spinner item with this text (fails if it is not offered) and lets the screen react. */
    static void choose(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                spinner.setSelection(i);
                idle();
                return;
            }
        }
        throw new AssertionError(item + " is not offered");
    }

    /** The text of a text view or edit text. */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The first view below view (itself included) that shows exactly this text, or null. */
    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The message of the latest alert dialog, or null when none was shown. */
    static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }
}
