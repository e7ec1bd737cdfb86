/*
 * Finds the device's MAC address as text. getMacAddress asks the wifi service first and falls back
 * to getDefaultMac, which reads the wlan0 network interface. Both return the fixed unknown value
 * rather than null when nothing can be read.
 */
package com.pritatix.jbz.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The device's MAC address, sent with a login.
 */
public class FingerprintUtils {
    private static final String UNKNOWN_MAC = "02:00:00:00:00:00";

    /**
     * The MAC address of wlan0, or 02:00:00:00:00:00 where it can't be read.
     */
    public static String getDefaultMac() {
        try {
            // getNetworkInterfaces can return null, which makes Collections.list throw, and the
            // catch turns that into the unknown value.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = networkInterface.getHardwareAddress();
                if ("wlan0".equals(networkInterface.getName()) && mac != null) {
                    StringBuilder sb = new StringBuilder();
                    for (byte b : mac) {
                        // Each byte becomes two lower-case hex digits joined by colons; %02x
                        // formats a Byte as unsigned, so 0xAB gives "ab", not "ffffffab".
                        sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b));
                    }
                    return sb.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return UNKNOWN_MAC;
    }

    /**
     * The MAC address the wifi service gives, else getDefaultMac().
     */
    public static String getMacAddress(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wifiManager.getConnectionInfo().getMacAddress();
            // The fixed unknown value is treated like an empty one, so the interface is tried
            // instead.
            if (!TextUtils.isEmpty(mac) && !UNKNOWN_MAC.equals(mac)) {
                return mac;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getDefaultMac();
    }
}
