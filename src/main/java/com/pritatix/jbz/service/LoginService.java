/*
 * Sends sign-in requests. login adds the captcha result to the payload and shows the loading
 * dialog, while unlock posts without a dialog. Both go through post, which starts a LoadingTask
 * that sends the payload as JSON to loginHost plus the path and parses the reply with Gson into a
 * Map.
 */
package com.pritatix.jbz.service;

import android.app.Activity;

import com.google.gson.Gson;
import com.pritatix.jbz.AppConfig;
import com.pritatix.jbz.R;
import com.pritatix.jbz.common.Callback;
import com.pritatix.jbz.task.LoadingTask;
import com.pritatix.jbz.task.ResultCallback;
import com.pritatix.jbz.util.HttpRequest;
import com.pritatix.jbz.util.JsonUtil;
import com.pritatix.jbz.util.StreamUtils;

import java.util.Map;

/**
 * Posts to the sign-in server off the UI thread; the reply, as a Map, reaches the callback on the
 * UI thread. No reply becomes {"status":"error","code":"lt_err_1"}. The sign-in runs behind the
 * loading dialog; cancelling it hands {"status":"cancel"} to the callback instead of the reply.
 */
public class LoginService {

    public static void login(Activity activity, String captchaJson, Map payload, Callback<Map> callback) {
        // Writes into the caller's map, so the "captcha" key is still there in that map
        // afterwards.
        payload.put("captcha", captchaJson);
        // showLoading runs after execute has started the task, but onPostExecute is posted to the
        // UI thread, so when login is called on the UI thread the dialog is shown and loading is
        // set before the result arrives.
        post("/login/login.do", payload, callback).showLoading(activity, activity.getString(R.string.loading_text));
    }

    public static void unlock(Map payload, Callback<Map> callback) {
        post("/login/unlock.do", payload, callback);
    }

    private static LoadingTask post(final String path, final Map payload, final Callback<Map> callback) {
        LoadingTask task = new LoadingTask(new ResultCallback<Map>() {
            @Override
            public void onResult(Map result) {
                callback.call(result);
            }
        }) {
            @Override
            protected Map doInBackground(String... params) {
                String reply = HttpRequest.post(AppConfig.loginHost + path, JsonUtil.toJson(payload));
                // Gson reads numbers in an untyped Map as Double, so a numeric code 1 arrives as
                // 1.0, and that is the text String.valueOf later gives to the error lookup.
                return new Gson().fromJson(reply == null ? StreamUtils.errorJson("1") : reply, Map.class);
            }
        };
        // execute uses AsyncTask's default serial executor, so these requests run one after
        // another with other tasks started the same way.
        task.execute();
        return task;
    }
}
