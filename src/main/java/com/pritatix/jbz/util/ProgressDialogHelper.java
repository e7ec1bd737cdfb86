/*
 * Keeps at most one progress dialog in a shared static field. show and showWithGravity create it
 * only when the context is alive and no dialog is showing. dismiss closes it and clears the field.
 */
package com.pritatix.jbz.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

public class ProgressDialogHelper {

    private static ProgressDialog dialog;

    public static void show(Context context, String title, String message, DialogInterface.OnCancelListener cancelListener) {
        if (isContextDestroyed(context)) {
            return;
        }

        // A request made while a dialog is visible is ignored, not queued.
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        int styleId = ResUtils.getResId(context, "style", "progressDialog");
        dialog = new ProgressDialog(context, styleId);
        if (context instanceof Activity) {
            dialog.setOwnerActivity((Activity) context);
        }
        if (title != null && !"".equals(title)) {
            dialog.setTitle(title);
        }
        dialog.setMessage(message);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();


    }
    public static void showWithGravity(Context context, int gravity, String message, DialogInterface.OnCancelListener cancelListener) {
        if (isContextDestroyed(context)) {
            return;
        }

        if (dialog != null && dialog.isShowing()) {
            return;
        }
        int styleId = ResUtils.getResId(context, "style", "progressDialog");
        dialog = new ProgressDialog(context, styleId);
        if (context instanceof Activity) {
            dialog.setOwnerActivity((Activity) context);
        }

        dialog.setMessage(message);
        dialog.setCancelable(true);
        // Unlike show, this variant sets the window gravity and never sets a title.
        dialog.getWindow().setGravity(gravity);
        dialog.setOnCancelListener(cancelListener);

        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                // A dialog built from a non-Activity context has a null owner. isContextDestroyed
                // treats null as alive, so such a dialog is dismissed. The field is cleared even
                // when the dismiss is skipped.
                if (!isContextDestroyed(dialog.getOwnerActivity())) {
                    dialog.dismiss();
                }
            }
            dialog = null;
        }
    }

    /**
     * Only Activities can count as destroyed. Finishing is checked on every API level, but
     * isDestroyed only from API 17. Any other context, including null, is reported as alive.
     */
    public static boolean isContextDestroyed(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity == null) {
                return true;
            } else {
                if (activity.isFinishing()) {
                    return true;
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (activity.isDestroyed()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
