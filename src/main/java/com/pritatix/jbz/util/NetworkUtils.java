/*
 * Sorts the active connection, as ConnectivityManager reports it, into 0, 1 or 2.
 */
package com.pritatix.jbz.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * 0 no network, 1 wifi, 2 mobile or other.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A network that exists but isn't connected yet, for example one still connecting, counts
        // as none.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Every type other than wifi, such as ethernet, is reported as 2.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }
}
