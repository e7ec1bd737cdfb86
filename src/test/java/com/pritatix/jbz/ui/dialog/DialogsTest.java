/*
 * Shows the two privacy dialogs and the two scale dialogs from both dialog packages inside a
 * SettingActivity, then checks window sizes, theme, links and callbacks. Screen orientation is set
 * through Robolectric qualifiers before each activity is built. Every callback value is appended
 * to results, which the checks read and then clear. The main looper is idled before each look at a
 * dialog window so the show transaction has run.
 */
package com.pritatix.jbz.ui.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager.LayoutParams;

import com.pritatix.jbz.R;
import com.pritatix.jbz.activity.H5Activity;
import com.pritatix.jbz.activity.SettingActivity;
import com.pritatix.jbz.dialog.SupportGrayFrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private static final int WRAP = LayoutParams.WRAP_CONTENT, MATCH = LayoutParams.MATCH_PARENT;
    /**
     * Collects the values the dialogs hand to their listeners, in arrival order.
     */
    private final List<Object> results = new ArrayList<>();

    private static SettingActivity activity() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idling first commits the show, so the dialog and its window exist before their attributes
     * are read.
     */
    private static LayoutParams window(DialogFragment d) {
        idle();
        return d.getDialog().getWindow().getAttributes();
    }

    /** Fixed, 80% x 50% in portrait; link opens the policy; agree answers 1, closes. */
    private void checkPrivacy(SettingActivity a, String url) {
        idle();
        DialogFragment d = (DialogFragment) a.getFragmentManager().findFragmentByTag("privacyDialog");
        LayoutParams lp = window(d);
        DisplayMetrics dm = new DisplayMetrics();
        a.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The window is 80% by 50% of the display, truncated to int: a 400 by 800 pixel display
        // gives 320 by 400.
        assertEquals((int) (dm.widthPixels * 0.8f), lp.width);
        assertEquals((int) (dm.heightPixels * 0.5f), lp.height);
        assertEquals(R.style.LtCommonDialog, d.getTheme());
        // The dialog is not cancelable by back or an outside touch; the test closes it with the
        // agree button.
        assertFalse(shadowOf(d.getDialog()).isCancelable());

        d.getDialog().findViewById(R.id.privacy_page).performClick();
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), page.getComponent().getClassName());
        assertEquals(url, page.getStringExtra("url"));

        d.getDialog().findViewById(R.id.positive_btn).performClick();
        idle();
        // Agreeing delivers exactly one value, 1, to the callback and removes the fragment.
        assertEquals(List.of(1), results);
        assertNull(a.getFragmentManager().findFragmentByTag("privacyDialog"));
        // Cleared so the next dialog's check starts from an empty list.
        results.clear();
    }

    @Test
    public void bothPrivacyDialogsShowFixedOpenThePolicyAndAgree() {
        // Portrait, 400 by 800 dp, for both privacy dialogs.
        RuntimeEnvironment.setQualifiers("w400dp-h800dp");
        SettingActivity a = activity();
        new PrivacyDialog().showPrivacy(a, results::add);
        checkPrivacy(a, "http://www.privacy-host.example/privacy/agreement.do");

        SettingActivity b = activity();
        // The other package's dialog uses show instead of showPrivacy and links to a different
        // policy URL.
        new com.pritatix.jbz.dialog.PrivacyDialog().show(b, results::add);
        checkPrivacy(b, "https://app.example/app-login/rule");
    }

    @Test
    public void bothScaleDialogsSizeByOrientationAndHandOverTheirContent() {
        // orientation 1 is portrait (400 by 800 dp) and 0 is landscape. Each listener is expected
        // to receive this same number.
        for (int orientation = 0; orientation < 2; orientation++) {
            RuntimeEnvironment.setQualifiers(orientation == 1 ? "w400dp-h800dp" : "w800dp-h400dp");
            SettingActivity a = activity();
            CustomScaleDialog ui = new CustomScaleDialog();
            // Both dialogs get the same ratios and layout, so only their method names differ.
            ui.setRatios(0, 1, 2, 0);
            ui.setLayoutName("jbz_privacy_dialog", true);
            ui.setOnViewCreatedListener((v, o) -> results.add(List.of(v, o)));
            ui.showInActivity(a);
            var other = new com.pritatix.jbz.dialog.CustomScaleDialog();
            other.setSizeRatios(0, 1, 2, 0);
            other.setLayoutName("jbz_privacy_dialog", true);
            other.setOnLayoutInflatedListener((v, o) -> results.add(List.of(v, o)));
            other.show(a.getFragmentManager(), "other");

            for (DialogFragment d : new DialogFragment[] {ui, other}) {
                LayoutParams lp = window(d);
                // Portrait gives wrap width and match height; landscape gives the reverse.
                assertEquals(orientation == 1 ? WRAP : MATCH, lp.width);
                assertEquals(orientation == 1 ? MATCH : WRAP, lp.height);
            }
            // One result per dialog: each listener fires once per show.
            assertEquals(2, results.size());
            for (Object r : results) {
                View content = (View) ((List<?>) r).get(0);
                assertNotNull(content.findViewById(R.id.privacy_content));
                // The inflated layout sits inside a SupportGrayFrameLayout, and the listener gets
                // that content view plus the orientation.
                assertTrue(content.getParent() instanceof SupportGrayFrameLayout);
                assertEquals(List.of(content, orientation), r);
            }
            results.clear();
        }
    }
}
