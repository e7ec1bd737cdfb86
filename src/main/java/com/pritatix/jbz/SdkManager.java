/*
 * Lazily created singleton that hands out bill info; getBillInfo always returns null, so every
 * caller must handle null.
 */
package com.pritatix.jbz;

import com.pritatix.jbz.task.model.BillInfo;

public class SdkManager {
    private static SdkManager instance;

    private SdkManager() {
    }

    /**
     * Synchronized, so two threads calling it at once can't create two instances.
     */
    public static synchronized SdkManager getInstance() {
        if (instance == null) {
            instance = new SdkManager();
        }
        return instance;
    }

    /**
     * The bill a game hands over when it opens the app; no game hands one over in this version.
     */
    public BillInfo getBillInfo() {
        return null;
    }
}
