/*
 * Opens H5Activity on a portal URL and drives the WebViewClient the fragment installs, calling its
 * callbacks by hand and reading the shadow WebView's last loaded URL. It covers the session
 * cookie, the one-time jump after the first page finishes, SSL errors, title forwarding, history
 * clearing and reload, login-page interception and Alipay H5 payment. Login state goes through
 * AccountManager, and PayTask's static paid flag is reset after each test.
 */
package com.pritatix.jbz.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.*;
import android.widget.TextView;
import com.alipay.sdk.app.PayTask;
import com.pritatix.jbz.R;
import com.pritatix.jbz.TestSupport;
import com.pritatix.jbz.activity.*;
import com.pritatix.jbz.common.bean.LoginInfo;
import com.pritatix.jbz.manager.AccountManager;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class JbzH5FragmentTest {
  static final String URL = "http://www.portal.example/a.html";
  H5Activity act;
  WebView web;
  WebViewClient client;
  JbzH5Fragment frag;

  /**
   * jumpUrl may be null, as most tests pass it. The fragment is looked up in fragment_placeholder
   * after setup, so it has already loaded URL.
   */
  void open(String jumpUrl) {
    Intent i = new Intent(RuntimeEnvironment.getApplication(), H5Activity.class)
        .putExtra("url", URL).putExtra("from", "app").putExtra("jumpUrl", jumpUrl);
    act = Robolectric.buildActivity(H5Activity.class, i).setup().get();
    web = act.findViewById(R.id.webview);
    client = shadowOf(web).getWebViewClient();
    frag = (JbzH5Fragment) act.getFragmentManager().findFragmentById(R.id.fragment_placeholder);
  }

  String last() {
    return shadowOf(web).getLastLoadedUrl();
  }

  /**
   * The session id s1 set here is what later shows up as the SESSION cookie for URL.
   */
  void login() {
    LoginInfo info = new LoginInfo();
    info.setSessionId("s1");
    info.setToken("t1");
    AccountManager.getInstance().saveLoginInfo(RuntimeEnvironment.getApplication(), info);
  }

  @After
  public void tearDown() {
    // paid is static in PayTask, so a test that set it would leak into the next one without this
    // reset.
    PayTask.setPaid(false);
  }

  @Test
  public void loggedInPageCarriesOnlySessionCookieAndJumpsOnce() {
    CookieManager.getInstance().setCookie(URL, "old=1");
    login();
    open("http://www.portal.example/jump");
    assertEquals(URL, last());
    // Being logged in replaces the earlier old=1 cookie rather than adding to it, leaving only
    // SESSION=s1.
    assertEquals("SESSION=s1", CookieManager.getInstance().getCookie(URL));
    client.onPageFinished(web, URL);
    assertEquals("http://www.portal.example/jump", last());
    // After the jump has run once, another finish of URL loads nothing new, so last stays URL.
    web.loadUrl(URL);
    client.onPageFinished(web, URL);
    assertEquals(URL, last());
  }

  @Test
  public void loggedOutKeepsCookiesAndSslErrorCancels() {
    CookieManager.getInstance().setCookie(URL, "old=1");
    open(null);
    // Logged out, the fragment leaves existing cookies alone.
    assertEquals("old=1", CookieManager.getInstance().getCookie(URL));
    boolean[] cancelled = {false};
    // Only cancel is overridden, so the test can see the client refuse the page. The error
    // argument passed here is null.
    client.onReceivedSslError(web, new SslErrorHandler() {
      @Override
      public void cancel() {
        cancelled[0] = true;
      }
    }, null);
    assertTrue(cancelled[0]);
    assertEquals(act.getString(R.string.lt_analyze_page_fail_msg), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void setTitleReachesActivityOnlyWhileUserVisible() {
    open(null);
    TextView title = act.findViewById(R.id.actionbar_title);
    frag.setTitle("A");
    // While the fragment is not user-visible, setTitle leaves the action bar title empty.
    assertEquals("", title.getText().toString());
    frag.setUserVisibleHint(true);
    frag.setTitle("B");
    assertEquals("B", title.getText().toString());
  }

  @Test
  public void markedLoadClearsHistoryOnceAndReloadOnlyWhenMoved() {
    open(null);
    ShadowWebView sw = shadowOf(web);
    sw.pushEntryToHistory("http://x/1");
    // History here is x/1 then x/2. The marked load makes the next doUpdateVisitedHistory for x/2
    // clear it, so canGoBack turns false.
    frag.loadUrlAndMarkHistory("http://x/2");
    sw.pushEntryToHistory("http://x/2");
    assertTrue(web.canGoBack());
    client.doUpdateVisitedHistory(web, "http://x/2", false);
    assertFalse(web.canGoBack());
    sw.pushEntryToHistory("http://x/2");
    sw.pushEntryToHistory("http://x/3");
    // The mark is used up: with x/2 and x/3 in history, the update for x/3 clears nothing and
    // canGoBack stays true.
    client.doUpdateVisitedHistory(web, "http://x/3", false);
    assertTrue(web.canGoBack());
    // The current history entry x/3 differs from URL, so reloadIfChanged loads URL again.
    frag.reloadIfChanged();
    assertEquals(URL, last());
    web.loadUrl("http://x/4");
    sw.pushEntryToHistory(URL);
    // Now the current entry is URL itself, so reloadIfChanged loads nothing and last stays x/4.
    frag.reloadIfChanged();
    assertEquals("http://x/4", last());
  }

  @Test
  public void loginPageStartsLoginOrUnlockInsteadOfLoading() {
    open(null);
    String page = "http://www.portal.example/login.html";
    assertTrue(client.shouldOverrideUrlLoading(web, page));
    assertEquals(LoginActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    login();
    assertTrue(client.shouldOverrideUrlLoading(web, page));
    Intent next = shadowOf(act).getNextStartedActivity();
    assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
    assertEquals(LoginUnlockFragment.class.getName(), next.getStringExtra("fragment"));
  }

  @Test
  public void alipayPayUrlPaysAndFollowsTheResult() throws Exception {
    open(null);
    String pay = "https://mclient.alipay.com/h5pay?out_trade_no=9&return_url=http%3A%2F%2Fshop.example%2Fok";
    // An alipay.com URL without out_trade_no is not a pay URL, so the WebView loads it normally.
    assertFalse(client.shouldOverrideUrlLoading(web, "https://www.alipay.com/help"));
    assertTrue(client.shouldOverrideUrlLoading(web, pay));
    // The result arrives asynchronously, hence waitUntil. Unpaid, the client reloads the page once
    // and toasts pay_fail_msg.
    TestSupport.waitUntil(() -> shadowOf(web).getReloadInvocations() == 1);
    assertEquals(act.getString(R.string.pay_fail_msg), ShadowToast.getTextOfLatestToast());
    PayTask.setPaid(true);
    assertTrue(client.shouldOverrideUrlLoading(web, pay));
    TestSupport.waitUntil(() -> "http://shop.example/ok".equals(last()));
  }
}
