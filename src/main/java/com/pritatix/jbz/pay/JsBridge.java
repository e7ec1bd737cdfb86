/*
 * Exposes native actions to page scripts in a WebView through @JavascriptInterface methods. Those
 * calls arrive on a WebView background thread, so methods that touch the WebView or the activity
 * title move to the main thread with runOnUiThread or post. User state passes through
 * UserInfoStore and SdkManager: getUserInfo reads it into a JSON string, and setUserInfo and
 * logout write or clear it. The remaining methods close or navigate the activity, report login
 * data, start Alipay certification, or open the session and settings screens.
 */
package com.pritatix.jbz.pay;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.gson.Gson;

import com.pritatix.jbz.AppConfig;
import com.pritatix.jbz.SdkManager;
import com.pritatix.jbz.activity.SettingActivity;
import com.pritatix.jbz.chat.SessionManager;
import com.pritatix.jbz.task.model.BillInfo;
import com.pritatix.jbz.task.model.UserInfo;
import com.pritatix.jbz.session.UserInfoStore;
import com.pritatix.jbz.util.DeviceInfo;
import com.pritatix.jbz.util.LogMonitor;
import com.pritatix.jbz.util.Logger;

import org.json.JSONObject;

public class JsBridge {
  /**
   * Static, so every bridge shares it. reload loads whatever value was last assigned here, so it
   * has to be set before a page calls reload.
   */
  public static String reloadUrl;
  private Activity mActivity;
  private WebView mWebView;

  public JsBridge(Activity activity, WebView wv) {
    mActivity = activity;
    mWebView = wv;
  }

  @JavascriptInterface
  public void close() {
    try {
      mActivity.finish();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @JavascriptInterface
  public String getUserInfo() {
    try {
      Logger.logMessage(AppConfig.TAG, "页面调用获取用户信息");
      JSONObject textDetail = new JSONObject();
      // mac is always filled from DeviceInfo.getDeviceUuid. When there is neither user nor bill
      // info, the result holds only mac and from=app.
      textDetail.put("mac", DeviceInfo.getDeviceUuid(mActivity));
      UserInfo userInfo = UserInfoStore.getInstance().getUserInfo(mActivity);
      BillInfo billInfo = SdkManager.getInstance().getBillInfo();
      if (userInfo == null && billInfo == null) {
        Logger.logMessage(AppConfig.TAG, "页面调用获取未登录用户信息:" + textDetail.toString());
        textDetail.put("from", "app");
        return textDetail.toString();
      }
      if (billInfo != null) {// 优先GAME
        textDetail.put("from", "game");
        textDetail.put("token", billInfo.getToken());
        textDetail.put("gameBillId", billInfo.getGameBillId());
        textDetail.put("currDate", billInfo.getCurrDate());
        textDetail.put("sign", billInfo.getSign());
        Logger.logMessage(AppConfig.TAG, "页面调用获取GAME用户信息");
        return textDetail.toString();
      } else {
        // Reached only when billInfo is null and userInfo is not, so these fields come from the
        // stored user.
        textDetail.put("from", "app");
        textDetail.put("channelNo", userInfo.getChannelNo());
        textDetail.put("zoneId", userInfo.getZoneId());
        textDetail.put("username", userInfo.getUsername());
        textDetail.put("roleId", userInfo.getRoleId());
        textDetail.put("token", userInfo.getToken());
        Logger.logMessage(AppConfig.TAG, "页面调用获取APP用户信息");
        return textDetail.toString();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Any failure while building the JSON returns an empty string to the page instead of throwing.
    return "";
  }

  @JavascriptInterface
  public void goBack() {
    Logger.logMessage(AppConfig.TAG, "页面调用goBack");
    try {
      mActivity.runOnUiThread(
          new Runnable() {
            @Override
            public void run() {
              // Steps back through WebView history first, and closes the activity only when there
              // is no earlier page.
              if (mWebView.canGoBack()) {
                mWebView.goBack();
              } else {
                mActivity.finish();
              }
            }
          });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @JavascriptInterface
  public void loginReport(String userId, String roleId, String roleName, String serverId, String serverName) {
    try {
      Logger.logMessage(AppConfig.TAG, "页面调用登录上报");

      JSONObject textDetail = new JSONObject();
      textDetail.put("userId", userId);
      textDetail.put("roleName", roleName);
      textDetail.put("roleId", roleId);
      textDetail.put("serverName", serverName);
      textDetail.put("serverId", serverId);
      // Sent under report type "4" as a JSON object of the five arguments.
      LogMonitor.report(mActivity, "4", textDetail.toString());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @JavascriptInterface
  public void logout() {
    // Clears both the stored preference and the cached user. getUserInfo afterward falls back to
    // bill info or to the logged-out shape.
    UserInfoStore.getInstance().clearUserInfo(mActivity);
  }

  @JavascriptInterface
  public void reload() {
    try {
      mWebView.post(
          new Runnable() {
            @Override
            public void run() {
              // Posted to the WebView's thread, because loadUrl must not be called from the bridge
              // thread.
              mWebView.loadUrl(reloadUrl);
              Toast.makeText(mActivity, "再次尝试打开页面", Toast.LENGTH_SHORT).show();
            }
          });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @JavascriptInterface
  public void setTitle(final String title) {
    mActivity.runOnUiThread(
        new Runnable() {
          @Override
          public void run() {
            mActivity.setTitle(title);
          }
        });
  }

  @JavascriptInterface
  public void setUserInfo(String userInfoJson) {
    try {
      // Empty input is ignored. Gson returns null for a JSON null literal, which is also ignored,
      // and malformed JSON throws JsonSyntaxException into the catch.
      if (TextUtils.isEmpty(userInfoJson)) return;
      Logger.logMessage(AppConfig.TAG, "页面调用设置用户信息");
      UserInfo user = new Gson().fromJson(userInfoJson, UserInfo.class);
      if (user == null) return;
      UserInfoStore.getInstance().saveUserInfo(mActivity, user);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @JavascriptInterface
  public void startZMCert(String url) {
    Logger.logMessage(AppConfig.TAG, "页面调用拉起芝麻验证:" + url);
    AlipayHelper.openAlipay(mActivity, url);
  }

  @JavascriptInterface
  public void ltCustomer() {
    SessionManager.getInstance(mActivity).launch(mActivity, "h5");
  }

  @JavascriptInterface
  public void ltOpenSetting() {
    mActivity.startActivity(new Intent(mActivity, SettingActivity.class));
  }
}
