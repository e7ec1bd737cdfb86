/*
 * Reads and writes single preference values in private SharedPreferences files. The typed accessor
 * is chosen from the runtime type of the default or new value. The overloads without a file name
 * use the fixed file "share_data". Every write goes through ApplyCompat, which uses apply when the
 * Editor has it and commit otherwise.
 */
package com.pritatix.jbz.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Method;

public class SharedPrefsHelper {

    /**
     * Types are tried in the order String, Integer, Boolean, Float, Long. A null default, or any
     * other type, returns null without reading. Reading a key that was stored with a different
     * type throws ClassCastException from SharedPreferences.
     */
    public static Object getPref(Context context, String key, Object defValue) {
        final String fileName = "share_data";
        SharedPreferences sp = context.getSharedPreferences(fileName, Activity.MODE_PRIVATE);

        if (defValue instanceof String) {
            return sp.getString(key, (String) defValue);
        } else if (defValue instanceof Integer) {
            return sp.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Float) {
            return sp.getFloat(key, (Float) defValue);
        } else if (defValue instanceof Long) {
            return sp.getLong(key, (Long) defValue);
        } else {
            return null;
        }
    }

    /**
     * Values of other types are stored as their toString text, so they read back only as String. A
     * null value throws NullPointerException at toString.
     */
    public static void putPref(Context context, String key, Object value) {
        final String fileName="share_data";
        SharedPreferences sp = context.getSharedPreferences(fileName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, value.toString());
        }

        ApplyCompat.applyOrCommit(editor);
    }

    /**
     * Same type dispatch as the "share_data" overload, applied to the named file.
     */
    public static Object getPref(Context context, String fileName, String key, Object defValue) {
        SharedPreferences sp = context.getSharedPreferences(fileName, Activity.MODE_PRIVATE);

        if (defValue instanceof String) {
            return sp.getString(key, (String) defValue);
        } else if (defValue instanceof Integer) {
            return sp.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Float) {
            return sp.getFloat(key, (Float) defValue);
        } else if (defValue instanceof Long) {
            return sp.getLong(key, (Long) defValue);
        } else {
            return null;
        }
    }
    /**
     * Same as the "share_data" overload, applied to the named file. DeviceInfo and LogMonitor use
     * this form.
     */
    public static void putPref(Context context, String fileName, String key, Object value) {
        SharedPreferences sp = context.getSharedPreferences(fileName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, value.toString());
        }

        ApplyCompat.applyOrCommit(editor);
    }

    public static void removePref(Context context, String fileName, String key) {
        SharedPreferences sp = context.getSharedPreferences(fileName, Activity.MODE_PRIVATE);
        ApplyCompat.applyOrCommit(sp.edit().remove(key));
    }


    private static class ApplyCompat {
        /**
         * Looked up once, when ApplyCompat is first used, and reused for every write. It is null
         * when the Editor class has no apply method.
         */
        private static final Method applyMethod = lookupApplyMethod();

        private static Method lookupApplyMethod() {
            try {
                return SharedPreferences.Editor.class.getMethod("apply");
            } catch (NoSuchMethodException e) {
                return null;
            }
        }

        /**
         * apply writes to disk asynchronously. If apply is missing or invoking it throws, commit
         * writes synchronously instead, so the edit is still saved.
         */
        public static void applyOrCommit(SharedPreferences.Editor editor) {
            try {
                if (null != applyMethod) {
                    applyMethod.invoke(editor);
                    return;
                }
            } catch (Exception e) {}

            editor.commit();
        }
    }
}
