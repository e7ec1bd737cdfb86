/*
 * Singleton that opens the customer-service page in H5Activity, passing the configured address and
 * a "from" tag that H5Activity hands on to its page fragment.
 */
package com.pritatix.jbz.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pritatix.jbz.AppConfig;
import com.pritatix.jbz.activity.H5Activity;

/**
 * Opens the customer-service page.
 */
public class SessionManager {
    private static SessionManager instance;

    private SessionManager() {
    }

    public static synchronized SessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    public void launch(Activity activity, String from) {
        Intent intent = new Intent(activity, H5Activity.class);
        // Reads AppConfig.customerServiceUrl at launch time, so a changed address applies from the
        // next launch.
        intent.putExtra("url", AppConfig.customerServiceUrl);
        intent.putExtra("from", from);
        activity.startActivity(intent);
    }
}
