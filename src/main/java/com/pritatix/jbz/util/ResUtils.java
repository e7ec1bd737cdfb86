/*
 * Looks up resources by name at run time through getIdentifier, which returns 0 for an unknown
 * name; each method turns that 0 into its own fallback.
 */
package com.pritatix.jbz.util;

import android.content.Context;

import com.pritatix.jbz.R;

/**
 * Looks resources up by name.
 */
public class ResUtils {

    public static int getResId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getString(Context context, String name) {
        int id = getResId(context, "string", name);
        // An unknown name gives "" rather than throwing.
        return id == 0 ? "" : context.getString(id);
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            // Gives 0 when the package info can't be read.
            return 0;
        }
    }

    /**
     * The text of the string named by the error code (e.g. "lt_err_1"), else a general error text.
     */
    public static String getErrorMessage(Context context, String code) {
        int id = getResId(context, "string", code);
        // A code with no matching resource, such as "1.0" from a numeric reply, shows
        // lt_err_unknown.
        return context.getString(id == 0 ? R.string.lt_err_unknown : id);
    }
}
