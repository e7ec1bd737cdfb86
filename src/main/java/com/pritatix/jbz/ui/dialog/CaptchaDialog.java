/*
 * Hosts the captcha page in a WebView, exposes itself to the page's script as "captcha", and hands
 * the page's result to the Callback once the dialog is closed.
 */
package com.pritatix.jbz.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.pritatix.jbz.common.Callback;

import java.util.Map;

/**
 * Shows the captcha page. The page hands its result JSON to captcha.onResult; the callback gets
 * it as a Map (null when the page gives none) and the dialog closes.
 */
public class CaptchaDialog extends Dialog {
    private static final String CAPTCHA_URL = "http://captcha.publisher.example/captcha/index.html";

    private WebView webView;
    private Callback<Map> callback;

    public CaptchaDialog(Context context) {
        super(context);
    }

    public void show(Callback<Map> callback) {
        this.callback = callback;
        webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        // On API 17 and later the page can call only the methods marked @JavascriptInterface, here
        // onResult.
        webView.addJavascriptInterface(this, "captcha");
        webView.loadUrl(CAPTCHA_URL);
        setContentView(webView);
        show();
    }

    @JavascriptInterface
    public void onResult(final String resultJson) {
        // The page calls in on a WebView background thread, so the work is posted to the view's UI
        // thread before it touches the dialog.
        webView.post(new Runnable() {
            @Override
            public void run() {
                dismiss();
                // Dismissed first, so the dialog is already closed when the callback runs.
                callback.call(TextUtils.isEmpty(resultJson) ? null : new Gson().fromJson(resultJson, Map.class));
            }
        });
    }
}
