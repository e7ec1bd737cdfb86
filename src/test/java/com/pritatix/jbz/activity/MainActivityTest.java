package com.pritatix.jbz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.pritatix.jbz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.pritatix.jbz");
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void firstStartAsksForPrivacyOnceAndLoadsTheHomePage() {
        MainActivity activity = launch();
        DialogFragment privacy = (DialogFragment) activity.getFragmentManager().findFragmentByTag("privacyDialog");
        assertNotNull(privacy);
        privacy.getDialog().findViewById(R.id.positive_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        WebView webView = activity.findViewById(R.id.webview);
        assertEquals("http://www.portal.example/", shadowOf(webView).getLastLoadedUrl());
        View loading = activity.findViewById(R.id.loading_view);
        assertEquals(View.VISIBLE, loading.getVisibility());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://www.portal.example/");
        assertEquals(View.GONE, loading.getVisibility());

        assertNull(launch().getFragmentManager().findFragmentByTag("privacyDialog"));
    }
}
