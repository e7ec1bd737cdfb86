/*
 * Starts the application: initializes the Fresco image pipeline, then fills AccountManager's
 * cached login from prefs.
 */
package com.pritatix.jbz;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.pritatix.jbz.manager.AccountManager;

public class JbzApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Fresco must be initialized before any of its views are inflated, so it runs here, ahead
        // of every activity.
        Fresco.initialize(this);
        // loads the saved login, so the session is known before the first page loads
        AccountManager.getInstance().getLoginInfo(this);
    }
}
