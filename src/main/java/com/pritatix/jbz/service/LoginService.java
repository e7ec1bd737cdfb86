package com.pritatix.jbz.service;

import android.app.Activity;

import com.google.gson.Gson;
import com.pritatix.jbz.AppConfig;
import com.pritatix.jbz.common.Callback;
import com.pritatix.jbz.util.HttpRequest;
import com.pritatix.jbz.util.JsonUtil;
import com.pritatix.jbz.util.StreamUtils;

import java.util.Map;

/**
 * Posts to the sign-in server off the UI thread; the reply, as a Map, reaches the callback on the
 * UI thread. No reply becomes {"status":"error","code":"lt_err_1"}.
 */
public class LoginService {

    public static void login(Activity activity, String captchaJson, Map payload, Callback<Map> callback) {
        payload.put("captcha", captchaJson);
        post(activity, "/login/login.do", payload, callback);
    }

    public static void unlock(Activity activity, Map payload, Callback<Map> callback) {
        post(activity, "/login/unlock.do", payload, callback);
    }

    private static void post(final Activity activity, final String path, final Map payload, final Callback<Map> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String reply = HttpRequest.post(AppConfig.loginHost + path, JsonUtil.toJson(payload));
                final Map result = new Gson().fromJson(reply == null ? StreamUtils.errorJson("1") : reply, Map.class);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.call(result);
                    }
                });
            }
        }).start();
    }
}
