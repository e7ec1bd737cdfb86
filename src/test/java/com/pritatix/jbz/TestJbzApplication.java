/*
 * Puts SoLoader in test mode before the base onCreate, so native library loading is skipped under
 * Robolectric.
 */
package com.pritatix.jbz;

import com.facebook.soloader.SoLoader;

/** Robolectric's application for tests: Fresco's native loader can't run here. */
public class TestJbzApplication extends JbzApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
