/*
 * Static helpers around the Alipay SDK PayTask and Android intent resolution. openAlipay opens a
 * payment or certification URL in the Alipay app when some activity handles its URL scheme, and
 * offers a download page otherwise. payInH5 runs PayTask.h5Pay off the main thread through
 * BridgeAsyncTask and turns the outcome into a small status map. fetchOrderInfo returns the order
 * info the SDK extracts from an H5 pay URL.
 */
package com.pritatix.jbz.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.pritatix.jbz.core.BridgeAsyncTask;
import com.pritatix.jbz.task.ResultCallback;
import com.pritatix.jbz.util.ResUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlipayHelper {
    public static String fetchOrderInfo(Activity activity, String url) {
        // Runs on the caller's thread and returns the SDK's result unchanged.
        PayTask alipay = new PayTask(activity);
        return alipay.fetchOrderInfoFromH5PayUrl(url);
    }

    public static void openAlipay(final Activity activity, String url) {
        try {
            //判断支付宝是否安装
            if (isAlipayInstalled(activity)) {
                // The URL is handed to any activity that can view it. A failure from startActivity
                // is caught below and only logged.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                activity.startActivity(intent);
            } else {
                // With no handler for the alipays scheme the user gets a prompt. Confirm opens the
                // Alipay mobile site in a browser, and cancel only closes the prompt.
                new AlertDialog.Builder(activity).setMessage(ResUtils.getString(activity, "zmcert_zhifubao_install_msg"))
                        .setPositiveButton(ResUtils.getString(activity, "lt_confirm_text"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                //如果没有安装提示用户下载支付宝
                                Intent alipayIntent = new Intent(Intent.ACTION_VIEW);
                                alipayIntent.setData(Uri.parse("https://m.alipay.com"));
                                activity.startActivity(alipayIntent);
                            }
                        }).setNegativeButton(ResUtils.getString(activity, "lt_cancel_text"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void payInH5(final Activity activity, final String orderInfo, ResultCallback resultCallback) {
        // The task is built with resultCallback and receives what doInBackground returns, which is
        // null when the SDK call throws.
        BridgeAsyncTask<Map> bridgeAsyncTask = new BridgeAsyncTask<Map>(resultCallback) {
            @Override
            protected Map doInBackground(String... params) {
                try {
                    PayTask alipay = new PayTask(activity);
                    // params[0] is the orderInfo passed to execute. A non-empty return URL gives
                    // {status=success, url=that URL}, and an empty one gives {status=fail}.
                    H5PayResultModel result = alipay.h5Pay(params[0], true);
                    Map<String, String> resultMap = new HashMap<String, String>();
                    if (!TextUtils.isEmpty(result.getReturnUrl())) {
                        resultMap.put("status", "success");
                        resultMap.put("url", result.getReturnUrl());
                    } else {
                        resultMap.put("status", "fail");
                    }
                    return resultMap;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        };

        bridgeAsyncTask.execute(orderInfo);
    }

    /**
     * Asks the package manager for activities that can view the alipays scheme, and any match
     * counts as installed. If the query throws, the method returns true, so openAlipay still tries
     * to launch the URL directly.
     */
    private static boolean isAlipayInstalled(Activity activity) {
        try {
            PackageManager packageManager = activity.getPackageManager();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("alipays://"));
            List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
            if (resolveInfo != null && resolveInfo.size() > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }
}
