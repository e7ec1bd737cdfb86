// Stand-in for the vendor library's key accessor: the key is a plain setting
// (system property jbz.sdk.key); nothing is decoded.
package com.pritatix.sdk;

public class SocketHelper {
    public static String G2() {
        return System.getProperty("jbz.sdk.key", "");
    }
}
