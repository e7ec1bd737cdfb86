/*
 * Boots the package's launcher activity under Robolectric against a StandInServer on stubs/www,
 * then prints the visible text of the first screen and of the privacy dialog if one is showing.
 * The server starts first so the AppConfig hosts already point at it when the activity is created.
 * It is stopped in finally, even when setup throws.
 */
package com.pritatix.jbz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import standin.StandInServer;

/**
 * Starts the app as its launcher does, with the stand-in server, and prints the first screen.
 * Run it with the README's start command; it is not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandInServer server = TestSupport.startServer(new File("stubs/www"));
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // The launcher class comes from the manifest's launch intent, so the printout follows
            // whichever activity the package declares as its entry point.
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            System.out.println("== " + launcher.getSimpleName() + ": " + activity.getTitle());
            print(activity.getWindow().getDecorView());
            // The lookup returns null when no dialog was added under this tag, as on a start after
            // the privacy choice is stored, and then the dialog printout is skipped.
            DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("privacyDialog");
            if (dialog != null) {
                System.out.println("== dialog");
                print(dialog.getDialog().getWindow().getDecorView());
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Depth-first walk where a hidden view prunes its whole subtree. A WebView prints its last
     * loaded URL instead of being descended into, even though it is itself a ViewGroup. An empty
     * TextView prints nothing.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView) {
            System.out.println("[page " + shadowOf((WebView) view).getLastLoadedUrl() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
