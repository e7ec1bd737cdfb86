/*
 * Hosts a WebView that loads the "url" argument with a SESSION cookie and exposes JsBridge to page
 * scripts as "jsObject". The WebViewClient catches URLs ending in /login.html and sends them to
 * AccountManager. It hands alipay URLs that carry order info to AlipayHelper, whose payCallback
 * either navigates or reloads. After the first page finishes, an optional "jumpUrl" is loaded
 * once. loadUrlAndMarkHistory sets clearHistoryPending so the next history update wipes back
 * navigation, and reloadIfChanged returns to the first URL. Lifecycle calls are forwarded to the
 * WebView, and onDestroyView tears it down before ButterKnife clears the field.
 */
package com.pritatix.jbz.ui;

import android.app.Activity;
import android.app.Fragment;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.pritatix.jbz.R;
import com.pritatix.jbz.activity.MainActivity;
import com.pritatix.jbz.common.Callback;
import com.pritatix.jbz.common.bean.LoginInfo;
import com.pritatix.jbz.manager.AccountManager;
import com.pritatix.jbz.pay.AlipayHelper;
import com.pritatix.jbz.pay.JsBridge;
import com.pritatix.jbz.task.ResultCallback;
import com.pritatix.jbz.util.ResUtils;

import java.util.Map;

public class JbzH5Fragment extends Fragment {
    @BindView(R.id.webview)
    WebView mWebView;
    private String title;
    private Unbinder unbinder;
    private boolean userVisible = false;
    private boolean clearHistoryPending = false;
    private String jumpUrl;
    private String initialUrl;

    /**
     * The result Map is read for "status" and "url". On "success" the WebView goes to the returned
     * url; any other status reloads the current page and shows the payment-failure toast. The null
     * check covers a result that arrives after unbind has set mWebView to null.
     */
    private ResultCallback payCallback = new ResultCallback<Map>() {
        @Override
        public void onResult(Map data) {
            if (mWebView != null) {
                if ("success".equals(data.get("status"))) {
                    mWebView.loadUrl(String.valueOf(data.get("url")));
                } else {
                    mWebView.reload();
                    Toast.makeText(getActivity(), getString(R.string.pay_fail_msg), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    public JbzH5Fragment() {
        new Callback<Map>() {
            @Override
            public void call(Map data) {
                if ("success".equals(data.get("status"))) {
                    mWebView.reload();
                    LoginInfo loginInfo = new LoginInfo();
                    loginInfo.setSessionId(String.valueOf(data.get("session")));
                    loginInfo.setToken(String.valueOf(data.get("token")));
                    AccountManager.getInstance().onLoginSuccess(getActivity(), loginInfo);
                } else {
                    AccountManager.getInstance().startLogin(getActivity(), false);
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview, container, false);
        // Binding must come first, because configureWebView and the calls below use mWebView,
        // which ButterKnife assigns here.
        unbinder = ButterKnife.bind(this, view);

        configureWebView(getActivity());
        mWebView.addJavascriptInterface(new JsBridge(getActivity(), mWebView), "jsObject");
        String url = getArguments().getString("url");
        jumpUrl = getArguments().getString("jumpUrl");
        // The cookie is set before loadUrl so the first request for url already carries the
        // session.
        syncCookies(url);
        mWebView.loadUrl(url);

        // Kept as the target for reloadIfChanged.
        initialUrl = url;

        return view;
    }

    @Override
    public void onDestroyView() {
        // The WebView is detached from its parent before destroy(). Loading and JavaScript are
        // stopped first so no page code runs during teardown.
        if (mWebView != null) {
            ViewParent parent = mWebView.getParent();
            if (parent != null)
                ((ViewGroup) parent).removeView(mWebView);

            mWebView.stopLoading();
            mWebView.getSettings().setJavaScriptEnabled(false);
            mWebView.clearHistory();
            mWebView.removeAllViews();
            mWebView.destroy();
        }
        payCallback = null;

        // unbind sets mWebView to null, so it must come after the WebView teardown above.
        unbinder.unbind();

        super.onDestroyView();
    }

    @Override
    public void onPause() {
        mWebView.onPause();

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        mWebView.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Read by setTitle to decide whether the host activity's title should change.
        this.userVisible = isVisibleToUser;
    }

    /**
     * Does nothing when there is no session id, so existing cookies are left alone. Otherwise it
     * removes every cookie, then sets a single one for url; for example, session id "abc" gives
     * "SESSION=abc". Before Lollipop the cookie is persisted with CookieSyncManager.sync, on later
     * versions with CookieManager.flush.
     */
    private void syncCookies(String url) {
        String sessionId = AccountManager.getInstance().getSessionId();
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }

        // Create a Cookie
        CookieSyncManager.createInstance(getActivity());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeAllCookie();
        String cookie = "SESSION=" + sessionId;
        cookieManager.setCookie(url, cookie);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
        } else {
            cookieManager.flush();
        }
    }

    public WebView getWebView() {
        return mWebView;
    }

    /**
     * The title is always stored for getTitle. It is pushed to the activity only while this
     * fragment is user-visible and attached, and it is posted through runOnUiThread so callers
     * need not be on the UI thread.
     */
    public void setTitle(String title) {
        this.title = title;
        final Activity activity = getActivity();
        if (userVisible && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.setTitle(title);
                }
            });
        }
    }

    private void configureWebView(final Activity activity) {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setDisplayZoomControls(false);

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                // Clearing history here, once the new page's entry is recorded, leaves that page
                // as the only entry. The flag is then reset so later navigations keep their
                // history.
                if (clearHistoryPending) {
                    mWebView.clearHistory();
                    clearHistoryPending = false;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).onPageLoaded();
                }

                // jumpUrl is loaded after the first page finishes and set to null, so later page
                // loads do not jump again.
                if (!TextUtils.isEmpty(jumpUrl)) {
                    // 重载第一次跳转地址
                    mWebView.loadUrl(jumpUrl);
                    jumpUrl = null;
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The failing URL is stored in the static JsBridge.reloadUrl field, shared with
                // JsBridge.
                JsBridge.reloadUrl = failingUrl;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // cancel() aborts the load on any SSL error, and a long toast tells the user the
                // page could not be loaded.
                handler.cancel();
                Toast.makeText(activity, ResUtils.getString(activity, "lt_analyze_page_fail_msg"), Toast.LENGTH_LONG).show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 登录回调
                if (url.endsWith("/login.html")) {
                    // Returning true stops the WebView from loading login.html; AccountManager
                    // starts login, told whether the user is already logged in.
                    boolean isLoggedIn = AccountManager.getInstance().isLoggedIn();
                    AccountManager.getInstance().startLogin(activity, isLoggedIn);
                    return true;
                }

                if (url.contains("alipay")) {
                    // 支付回调
                    String h5PayParam = AlipayHelper.fetchOrderInfo(getActivity(), url);
                    // The alipay URL is intercepted only when AlipayHelper extracts non-empty
                    // order info. Otherwise control falls through to return false and the WebView
                    // loads it normally.
                    if (!TextUtils.isEmpty(h5PayParam)) {
                        AlipayHelper.payInH5(getActivity(), h5PayParam, payCallback);
                        return true;
                    }
                }

                return false;
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return super.onConsoleMessage(consoleMessage);
            }
        });
    }

    public String getTitle() {
        return title;
    }

    /**
     * The flag is set after loadUrl, and doUpdateVisitedHistory consumes it, so the history left
     * behind begins at url. Calls made before the view exists or after it is destroyed are
     * ignored.
     */
    public void loadUrlAndMarkHistory(String url) {
        if (mWebView != null) {
            mWebView.loadUrl(url);
            clearHistoryPending = true;
        }
    }

    public void reloadIfChanged() {
        // initialUrl is set in onCreateView, so this must be called after it. For example, if the
        // user has moved from the initial page to another, the initial page is loaded again; if
        // the WebView is still on initialUrl, nothing happens.
        if (mWebView != null && !initialUrl.equals(mWebView.getUrl())) {
            mWebView.loadUrl(initialUrl);
        }
    }

}
