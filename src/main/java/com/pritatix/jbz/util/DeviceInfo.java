/*
 * Collects device and app facts for the reporting code: system identifiers, OS version, manifest
 * meta-data, CPU ABI, manufacturer and model. Most getters catch their own exceptions and return
 * "", -1 or null instead of throwing. Three results are memoized in volatile static fields. The
 * generated device id is kept in the "deviceId" preferences file, so it stays the same across
 * launches until app data is cleared.
 */
package com.pritatix.jbz.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.UUID;

public class DeviceInfo {
    /**
     * Caches for getManufacturer, getModel and getCpuAbi. An empty value counts as not cached, so
     * those getters repeat the lookup on the next call.
     */
    public volatile static String manufacturer;
    public volatile static String model;
    public volatile static String cpuAbi;

    public static String getAndroidId(Context context) {
        try {
            return Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Any failure, such as a missing service or a denied permission, yields "". A null from
     * getDeviceId is passed through unchanged.
     */
    public static String getImei(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return telephonyManager.getDeviceId();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns the stored id if there is one; otherwise builds a 12-character id, saves it and
     * returns it. If reading the preference throws, null is returned. If only the save throws, the
     * new id is still returned but not kept.
     */
    public static String getDeviceUuid(Context context) {
        String uuid = null;
        try {
            uuid = (String) SharedPrefsHelper.getPref(context, "deviceId", "uuid", "");
            if (!TextUtils.isEmpty(uuid)) {
                return uuid;
            }

            // 33 symbols: the digits 2 to 9 and A to Z without O. Every index below is taken mod
            // 33 or scaled to 33, so it stays in range.
            String[] symbols = new String[]{"2", "3", "4", "5", "6", "7",
                    "8", "9", "A", "B", "C", "D", "E", "F", "G", "H", "I",
                    "J", "K", "L", "M", "N", "P", "Q", "R", "S", "T", "U", "V",
                    "W", "X", "Y", "Z"};
            StringBuffer sb = new StringBuffer();
            String uuidHex = UUID.randomUUID().toString().replace("-", "");

            // The dash-free UUID has 32 hex digits, consumed as eight 4-digit slices. For example,
            // slice "ffff" is 65535, and 65535 % 33 = 30, which picks "X".
            for (int i = 0; i < 8; ++i) {
                String hexSlice = uuidHex.substring(i * 4, i * 4 + 4);
                int idx = (Integer.parseInt(hexSlice, 16)) % symbols.length;
                sb.append(symbols[idx]);
            }

            for (int i = 0; i < 4; ++i) {
                int idx = (int) (Math.random() * symbols.length);
                sb.append(symbols[idx]);
            }
            // The id is lowercased before it is stored and returned, so "X" becomes "x".
            uuid = sb.toString().toLowerCase();



            SharedPrefsHelper.putPref(context, "deviceId", "uuid", uuid);

            return uuid;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return uuid;
    }

    public static String getOsVersion() {
        try {
            return Build.VERSION.RELEASE;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A missing key gives Bundle's default of 0. If the app has no meta-data, bundle is null, and
     * that failure, like any other, ends in -1.
     */
    public static int getMetaDataInt(Context context, String metaDataKey) {
        int metaValue = -1;
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            metaValue = bundle.getInt(metaDataKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return metaValue;
    }
    /**
     * A missing key gives null. Any failure, including absent meta-data, gives "".
     */
    public static String getMetaDataString(Context context, String metaDataKey) {
        String metaValue = "";
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            metaValue = bundle.getString(metaDataKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return metaValue;
    }
    /**
     * 获取设备 sdk 支持的 cpu_abi:armeabi、armeabi-v7a、x86 等
     * @return cpu_abi
     */
    public static String getCpuAbi() {
        try {
            if(!TextUtils.isEmpty(cpuAbi)){
                return cpuAbi;
            }
            // Only the first line of the getprop output is kept. This is null if the command
            // prints nothing.
            Process process = Runtime.getRuntime().exec("getprop ro.product.cpu.abi");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String abi = bufferedReader.readLine();
            bufferedReader.close();
            process.destroy();
            // A failure returns "" and caches nothing.
            cpuAbi=abi;
            return abi;
        } catch (Exception e) {
            return "";
        }
    }
    public static String getManufacturer() {
        if(!TextUtils.isEmpty(manufacturer)){
            return manufacturer;
        }
        try {
            manufacturer=Build.MANUFACTURER;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The literal text "null" is treated like a missing value and becomes "".
        if(manufacturer == null || "null".equals(manufacturer)){
            manufacturer = "";
        }
        return manufacturer;
    }
    public static String getModel() {
        if(!TextUtils.isEmpty(model)){
            return model;
        }
        try {
            model=Build.MODEL;
        }catch (Exception e) {
            e.printStackTrace();
        }
        if(model == null || "null".equals(model)){
            model = "";
        }
        return model;
    }


}
