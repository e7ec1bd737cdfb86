/*
 * Builds the main screen as a one-page pager holding a JbzH5Fragment on HOME_URL, with a broadcast
 * receiver for the "sobot_notification_click" action that lives as long as the activity. A stored
 * privacy flag gates the activation report: the report runs straight away when the flag is set,
 * and otherwise from the dialog's callback once the flag has been saved. onPageLoaded is public
 * and does nothing but hide the loading view.
 */
package com.pritatix.jbz.activity;

import android.app.Fragment;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.pritatix.jbz.R;
import com.pritatix.jbz.common.Callback;
import com.pritatix.jbz.sobot.receiver.SobotNotificationClickReceiver;
import com.pritatix.jbz.ui.FragmentWrapperLayout;
import com.pritatix.jbz.ui.JbzH5Fragment;
import com.pritatix.jbz.ui.adapter.JbzPagerAdapter;
import com.pritatix.jbz.ui.dialog.PrivacyDialog;
import com.pritatix.jbz.util.LogMonitor;
import com.pritatix.jbz.util.SharedPrefsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The home page in a pager, behind a loading view until the page has loaded. The privacy dialog
 * shows on every start until it is agreed to; once it is, LogMonitor's activation report is sent
 * until it is marked as reported.
 */
public class MainActivity extends AppCompatActivity {
    private static final String HOME_URL = "http://www.portal.example/";

    private View loadingView;
    private SobotNotificationClickReceiver notificationReceiver = new SobotNotificationClickReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        loadingView = findViewById(R.id.loading_view);

        Bundle args = new Bundle();
        // The fragment reads its page address from the "url" argument, the same key that
        // H5Activity's intent carries.
        args.putString("url", HOME_URL);
        Fragment homeFragment = new JbzH5Fragment();
        homeFragment.setArguments(args);
        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(homeFragment);
        FragmentWrapperLayout pager = findViewById(R.id.view_pager);
        pager.setAdapter(new JbzPagerAdapter(getFragmentManager(), fragments));

        // Registered here and unregistered in onDestroy; the two calls must stay paired, because
        // unregistering a receiver that was never registered throws.
        registerReceiver(notificationReceiver, new IntentFilter("sobot_notification_click"));

        // The flag defaults to false when it was never stored, so a fresh install shows the
        // dialog; the callback ignores its Integer result, so any call of it counts as agreement.
        if (!(Boolean) SharedPrefsHelper.getPref(this, "privacy_agreed", false)) {
            new PrivacyDialog().showPrivacy(this, new Callback<Integer>() {
                @Override
                public void call(Integer result) {
                    // Saved before reporting, so the next start skips the dialog and goes straight
                    // to reportActivation.
                    SharedPrefsHelper.putPref(MainActivity.this, "privacy_agreed", true);
                    reportActivation();
                }
            });
        } else {
            reportActivation();
        }
    }

    /** The activation report carries device ids, so it is sent only after the privacy agreement. */
    private void reportActivation() {
        // The value comes from the separate activate_report_file prefs and defaults to 0 when
        // absent, so a fresh install reports; only a stored value of 2 stops the report.
        if ((Integer) SharedPrefsHelper.getPref(this, "activate_report_file", "activate_reported_type", 0) != 2) {
            LogMonitor.report(this, "1", "");
        }
    }

    /**
     * Nothing in this class calls it; it only hides the loading view.
     */
    public void onPageLoaded() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(notificationReceiver);
        super.onDestroy();
    }
}
