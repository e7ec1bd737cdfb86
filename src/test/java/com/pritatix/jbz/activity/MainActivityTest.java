/*
 * Launches MainActivity as the package's entry point and checks the first start. The privacy
 * dialog must be agreed to before any activation report reaches the server. The report is sent
 * only once and its state is saved in shared preferences. The home page loads in the WebView, with
 * a loading view hidden when the page finishes. A second test recreates the screen and checks that
 * the restored dialog still works.
 */
package com.pritatix.jbz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.pritatix.jbz.R;
import com.pritatix.jbz.TestSupport;
import com.pritatix.jbz.util.DeviceInfo;
import com.pritatix.jbz.util.SharedPrefsHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Asserts the launch intent targets MainActivity before building it, so a changed entry point
     * fails here rather than in later checks.
     */
    private MainActivity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.pritatix.jbz");
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Reads the stored activation state, 0 when nothing was saved. The tests wait for it to reach
     * 2 before inspecting the server's reports.
     */
    private int activated() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("activate_report_file", 0)
                .getInt("activate_reported_type", 0);
    }

    @Test
    public void firstStartAsksForPrivacyOnceReportsActivationOnceAndLoadsTheHomePage() throws Exception {
        StandInServer server = TestSupport.startServer(dir.getRoot());
        // The CPU ABI is fixed so the report's cpu_abi field is predictable. It is reset in
        // finally because the static field outlives the test.
        DeviceInfo.cpuAbi = "arm64-v8a";
        try {
            MainActivity activity = launch();
            DialogFragment privacy = (DialogFragment) activity.getFragmentManager().findFragmentByTag("privacyDialog");
            assertNotNull(privacy);
            // The pause gives any report sent regardless of the privacy choice time to arrive, so
            // an empty list means nothing went out before agreement.
            Thread.sleep(200);
            assertTrue(server.reports().isEmpty());
            privacy.getDialog().findViewById(R.id.positive_btn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            TestSupport.waitUntil(() -> activated() == 2);
            assertEquals(1, server.reports().size());
            String[] report = server.reports().get(0).split("\n", 2);
            assertEquals("/api/mg_log!addMgActivateLog.action", report[0]);
            Gson gson = new Gson();
            // The body is a form post whose params value is JSON, and its extend field is itself a
            // JSON string, so it is parsed twice.
            Map<?, ?> extend = gson.fromJson((String) gson.fromJson(report[1].substring("params=".length()), Map.class).get("extend"), Map.class);
            assertEquals("1.0", extend.get("sdkVer"));
            assertEquals("arm64-v8a", extend.get("cpu_abi"));

            WebView webView = activity.findViewById(R.id.webview);
            assertEquals("http://www.portal.example/", shadowOf(webView).getLastLoadedUrl());
            View loading = activity.findViewById(R.id.loading_view);
            assertEquals(View.VISIBLE, loading.getVisibility());
            // The loading view hides only on the WebViewClient's page-finished callback, so the
            // test invokes it directly.
            shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://www.portal.example/");
            assertEquals(View.GONE, loading.getVisibility());

            // A second launch in the same process adds no privacy dialog, and after the pause
            // there is still just the one report.
            assertNull(launch().getFragmentManager().findFragmentByTag("privacyDialog"));
            Thread.sleep(200);
            assertEquals(1, server.reports().size());
        } finally {
            server.stop();
            DeviceInfo.cpuAbi = null;
        }
    }

    @Test
    public void privacyDialogStillWorksAfterTheScreenIsRecreated() throws Exception {
        StandInServer server = TestSupport.startServer(dir.getRoot());
        try {
            ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
            // recreate destroys and rebuilds the activity, so the dialog fragment comes back
            // through state restore. All DialogFragments are collected so a duplicate added on
            // recreation would show up in the size check.
            screen.recreate();
            MainActivity activity = screen.get();
            List<Fragment> dialogs = activity.getFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof DialogFragment).collect(Collectors.toList());
            // Each dialog's privacy link must still reach the restored activity and open
            // H5Activity.
            for (Fragment d : dialogs) {
                ((DialogFragment) d).getDialog().findViewById(R.id.privacy_page).performClick();
                assertEquals(H5Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            }
            assertEquals(1, dialogs.size());
            ((DialogFragment) dialogs.get(0)).getDialog().findViewById(R.id.positive_btn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The agreement is read under privacy_agreed, with false when absent.
            assertTrue((Boolean) SharedPrefsHelper.getPref(activity, "privacy_agreed", false));
        } finally {
            server.stop();
        }
    }
}
