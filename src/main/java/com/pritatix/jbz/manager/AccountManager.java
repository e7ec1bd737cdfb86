/*
 * Singleton that owns the current login. saveLoginInfo and getLoginInfo write and read it as JSON
 * under "loginInfo" in the account_pref file, and both refresh the in-memory copy that
 * getSessionId, isLoggedIn and unlockWithPassword read. The login history is a JSON array of
 * usernames under "loginHistory", rewritten whole on each change. startLogin chooses between the
 * login and unlock screens, and unlockWithPassword posts the cached username and token with the
 * password through LoginService, then finishes the activity on success or toasts the error. The
 * cache is filled only after getLoginInfo or saveLoginInfo, which is why the application calls
 * getLoginInfo at start-up.
 */
package com.pritatix.jbz.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pritatix.jbz.activity.LoginActivity;
import com.pritatix.jbz.activity.SettingActivity;
import com.pritatix.jbz.common.Callback;
import com.pritatix.jbz.common.bean.LoginInfo;
import com.pritatix.jbz.service.LoginService;
import com.pritatix.jbz.ui.LoginUnlockFragment;
import com.pritatix.jbz.util.JsonUtil;
import com.pritatix.jbz.util.ResUtils;
import com.pritatix.jbz.util.SharedPrefsHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The saved login (kept as JSON in prefs and cached in memory) and the login history, newest
 * username first.
 */
public class AccountManager {
    private static final String PREF_FILE = "account_pref";
    private static AccountManager instance;
    /**
     * Cached copy of the saved login; it is null until loaded, and also when nothing is saved.
     */
    private LoginInfo loginInfo;

    private AccountManager() {
    }

    public static synchronized AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    public void saveLoginInfo(Context context, LoginInfo info) {
        loginInfo = info;
        SharedPrefsHelper.putPref(context, PREF_FILE, "loginInfo", JsonUtil.toJson(info));
    }

    /**
     * Reads the saved login from prefs and caches it.
     */
    public LoginInfo getLoginInfo(Context context) {
        String json = (String) SharedPrefsHelper.getPref(context, PREF_FILE, "loginInfo", "");
        // A missing or empty pref sets the cache to null rather than keeping an older value.
        loginInfo = TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, LoginInfo.class);
        return loginInfo;
    }

    /**
     * Only saves the login; the history is added separately through addLoginHistory.
     */
    public void onLoginSuccess(Context context, LoginInfo info) {
        saveLoginInfo(context, info);
    }

    public String getSessionId() {
        return loginInfo == null ? null : loginInfo.getSessionId();
    }

    public boolean isLoggedIn() {
        // Needs a cached login with a non-empty token, so an empty token counts as logged out.
        return loginInfo != null && !TextUtils.isEmpty(loginInfo.getToken());
    }

    public void addLoginHistory(Context context, LoginInfo info) {
        List<String> history = getLoginHistory(context);
        // Removing the name first keeps each name once: with history [b, a], adding a gives [a,
        // b].
        history.remove(info.getUsername());
        history.add(0, info.getUsername());
        SharedPrefsHelper.putPref(context, PREF_FILE, "loginHistory", JsonUtil.toJson(history));
    }

    public List<String> getLoginHistory(Context context) {
        String json = (String) SharedPrefsHelper.getPref(context, PREF_FILE, "loginHistory", "");
        List<String> history = new ArrayList<String>();
        if (!TextUtils.isEmpty(json)) {
            // Parses into a String array and copies it into an ArrayList, because the fixed-size
            // list from Arrays.asList would throw on the add and remove calls its callers make.
            history.addAll(Arrays.asList(new Gson().fromJson(json, String[].class)));
        }
        return history;
    }

    public void removeLoginHistory(Context context, String username) {
        List<String> history = getLoginHistory(context);
        // A name that isn't in the list leaves it unchanged, but the list is still written back.
        history.remove(username);
        SharedPrefsHelper.putPref(context, PREF_FILE, "loginHistory", JsonUtil.toJson(history));
    }

    /**
     * Without a login the login screen opens; with one, the unlock screen, in password mode where
     * no fingerprint is enrolled.
     */
    public void startLogin(Activity activity, boolean loggedIn) {
        Intent intent = new Intent(activity, loggedIn ? SettingActivity.class : LoginActivity.class);
        if (loggedIn) {
            intent.putExtra("fragment", LoginUnlockFragment.class.getName());
            // The platform fingerprint service, written out in full because this package has its
            // own FingerprintManager class.
            android.hardware.fingerprint.FingerprintManager fingerprintManager =
                    activity.getSystemService(android.hardware.fingerprint.FingerprintManager.class);
            // A missing service and no enrolled print both fall back to password mode; otherwise
            // no "type" extra is set.
            if (fingerprintManager == null || !fingerprintManager.hasEnrolledFingerprints()) {
                intent.putExtra("type", "password");
            }
        }
        activity.startActivity(intent);
    }

    public void unlockWithPassword(final Activity activity, String password) {
        Map<String, String> payload = new HashMap<String, String>();
        payload.put("username", loginInfo.getUsername());
        payload.put("token", loginInfo.getToken());
        payload.put("password", password);
        // The reply reaches this callback on the UI thread through LoadingTask, so the toast and
        // finish can run directly; no loading dialog is shown for this call.
        LoginService.unlock(payload, new Callback<Map>() {
            @Override
            public void call(Map result) {
                // Any other status, such as the "error" reply built when the server gives none,
                // falls through to the toast.
                if ("success".equals(result.get("status"))) {
                    completeUnlock(activity, true);
                    return;
                }
                // A server message wins. Without one, the code names a string resource, so code
                // "lt_err_1" shows that string's text and an unknown code shows the general error
                // text; a missing code is looked up as the string "null".
                String message = result.get("message") == null ? ResUtils.getErrorMessage(activity, String.valueOf(result.get("code")))
                        : String.valueOf(result.get("message"));
                Toast toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    /**
     * Ends the unlock screen; the page that asked for the login is shown again.
     */
    public void completeUnlock(Activity activity, boolean byPassword) {
        // Only finishes the activity, which returns to whatever screen lies under it in the back
        // stack.
        activity.finish();
    }
}
