/*
 * Calls the JavaScript interface H5Activity registers on its WebView as jsObject directly, as page
 * script would. It covers user info storage, login reports, navigation, title, external app
 * launch, opening other screens, and the resend rule of LogMonitor reports. Each test gets a fresh
 * StandInServer on stubs/www, cleared user info and a null JsBridge.reloadUrl, because both
 * outlive a single activity.
 */
package com.pritatix.jbz.pay;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.content.pm.*;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;
import com.google.gson.Gson;
import com.pritatix.jbz.*;
import com.pritatix.jbz.activity.H5Activity;
import com.pritatix.jbz.activity.SettingActivity;
import com.pritatix.jbz.session.UserInfoStore;
import com.pritatix.jbz.util.*;
import com.pritatix.sdk.SocketHelper;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.atomic.AtomicInteger;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlertDialog;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {
  StandInServer server;
  H5Activity act;
  WebView web;
  JsBridge bridge;
  Gson gson = new Gson();

  @Before
  public void setUp() throws Exception {
    server = TestSupport.startServer(new File("stubs/www"));
    UserInfoStore.getInstance().clearUserInfo(RuntimeEnvironment.getApplication());
    // reloadUrl is static, so a value set by one test would otherwise carry into the next.
    JsBridge.reloadUrl = null;
    Intent i = new Intent(RuntimeEnvironment.getApplication(), H5Activity.class).putExtra("url", "http://www.portal.example/");
    act = Robolectric.buildActivity(H5Activity.class, i).setup().get();
    web = act.findViewById(R.id.webview);
    // Taking the bridge from the WebView's registered interfaces means the test uses the same
    // instance the page would.
    bridge = (JsBridge) shadowOf(web).getJavascriptInterface("jsObject");
  }

  @After
  public void tearDown() {
    server.stop();
  }

  /**
   * Splits the i-th recorded report into its path line and form body, asserts the path, and parses
   * the JSON after params= into a map.
   */
  Map<?, ?> post(int i, String path) {
    String[] r = server.reports().get(i).split("\n", 2);
    assertEquals(path, r[0]);
    return gson.fromJson(r[1].substring("params=".length()), Map.class);
  }

  int activated() {
    return act.getSharedPreferences("activate_report_file", 0).getInt("activate_reported_type", 0);
  }

  @Test
  public void userInfoIsStoredEncryptedReadBackAndClearedOnLogout() throws Exception {
    // Before any setUserInfo, the reply already carries the device UUID as mac and app as from,
    // but no token.
    JSONObject none = new JSONObject(bridge.getUserInfo());
    assertEquals(DeviceInfo.getDeviceUuid(act), none.getString("mac"));
    assertEquals("app", none.getString("from"));
    assertFalse(none.has("token"));
    String user = "{\"channelNo\":\"c\",\"zoneId\":\"z\",\"username\":\"u\",\"roleId\":\"r\",\"token\":\"t\"}";
    bridge.setUserInfo(user);
    JSONObject got = new JSONObject(bridge.getUserInfo());
    for (String k : new String[] {"channelNo", "zoneId", "username", "roleId", "token"}) {
      assertEquals(new JSONObject(user).get(k), got.get(k));
    }
    SharedPreferences prefs = act.getSharedPreferences("user_pref", 0);
    // The stored value is hex ciphertext. Decrypting it must give back the same fields, which are
    // compared as maps so key order doesn't matter.
    String stored = DesUtils.decryptFromHex(prefs.getString("userInfo", ""), "YOUR_DES_KEY");
    assertEquals(gson.fromJson(user, Map.class), gson.fromJson(stored, Map.class));
    bridge.logout();
    assertFalse(prefs.contains("userInfo"));
    assertFalse(new JSONObject(bridge.getUserInfo()).has("token"));
  }

  @Test
  public void loginReportPostsEvent4WithRoleAndSignedAccount() throws Exception {
    // Account 123 is posted as 100123 in Base64. The sign is the hex MD5 of 100123,
    // SocketHelper.G2() and the report's own createDate, so the expected value is rebuilt from the
    // posted createDate.
    bridge.loginReport("123", "r1", "Hero", "s1", "Srv");
    TestSupport.waitUntil(() -> server.reports().size() == 1);
    Map<?, ?> m = post(0, "/api/mg_log!addMgLoginLog.action");
    assertEquals(Arrays.asList("r1", "Hero", "s1", "Srv"),
        Arrays.asList(m.get("roleId"), m.get("roleName"), m.get("serverId"), m.get("serverName")));
    assertEquals(Base64.getEncoder().encodeToString("100123".getBytes(UTF_8)), m.get("accountName"));
    byte[] md5 = MessageDigest.getInstance("MD5").digest(("100123" + SocketHelper.G2() + m.get("createDate")).getBytes(UTF_8));
    assertEquals(HexFormat.of().formatHex(md5), m.get("sign"));
  }

  @Test
  public void goBackWalksPageHistoryThenFinishes() {
    // With two history entries goBack steps to the first; at the first entry the same call
    // finishes the activity instead.
    shadowOf(web).pushEntryToHistory("http://x/1");
    shadowOf(web).pushEntryToHistory("http://x/2");
    bridge.goBack();
    assertEquals("http://x/1", web.getUrl());
    assertFalse(act.isFinishing());
    bridge.goBack();
    assertTrue(act.isFinishing());
  }

  @Test
  public void closeFinishes() {
    bridge.close();
    assertTrue(act.isFinishing());
  }

  @Test
  public void reloadLoadsTheUrlThatFailed() {
    // The error callback records the failing URL and reload loads it again; the idle runs the load
    // if it was posted to the main thread.
    shadowOf(web).getWebViewClient().onReceivedError(web, -2, "down", "http://www.portal.example/bad");
    bridge.reload();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("http://www.portal.example/bad", shadowOf(web).getLastLoadedUrl());
  }

  @Test
  public void setTitleSetsActivityTitle() {
    bridge.setTitle("T");
    assertEquals("T", ((TextView) act.findViewById(R.id.actionbar_title)).getText().toString());
  }

  @Test
  public void startZMCertOpensAlipayOrAsksToInstallIt() {
    String url = "alipays://platformapi/startapp?appId=1";
    // With nothing registered for the alipays scheme, the bridge shows an install prompt. After a
    // resolver is added, the same call starts an activity with the given URI.
    bridge.startZMCert(url);
    assertEquals(act.getString(R.string.zmcert_zhifubao_install_msg),
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    ResolveInfo alipay = new ResolveInfo();
    alipay.activityInfo = new ActivityInfo();
    alipay.activityInfo.packageName = "com.eg.android.AlipayGphone";
    alipay.activityInfo.name = "Main";
    shadowOf(act.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://")), alipay);
    bridge.startZMCert(url);
    assertEquals(Uri.parse(url), shadowOf(act).getNextStartedActivity().getData());
  }

  @Test
  public void settingAndCustomerCallsOpenTheirScreens() {
    bridge.ltOpenSetting();
    Intent setting = shadowOf(act).getNextStartedActivity();
    assertEquals(SettingActivity.class.getName(), setting.getComponent().getClassName());
    // The setting screen is opened with no extras, and building it from that intent still shows
    // its title and upgrade entry.
    assertNull(setting.getExtras());
    SettingActivity screen = Robolectric.buildActivity(SettingActivity.class, setting).setup().get();
    assertEquals("设置", ((TextView) screen.findViewById(R.id.actionbar_title)).getText().toString());
    assertTrue(screen.findViewById(R.id.check_upgrade).isShown());
    bridge.ltCustomer();
    Intent customer = shadowOf(act).getNextStartedActivity();
    assertEquals(H5Activity.class.getName(), customer.getComponent().getClassName());
    // The customer page opens in H5Activity with from=h5, unlike the empty from used after login.
    assertEquals(AppConfig.customerServiceUrl, customer.getStringExtra("url"));
    assertEquals("h5", customer.getStringExtra("from"));
  }

  @Test
  public void emptyReplyIsResentAtMostThreeTimes() throws Exception {
    // Counts every request to a server that always answers 200 with an empty body.
    AtomicInteger hits = new AtomicInteger();
    HttpServer empty = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    empty.createContext("/", ex -> {
      hits.incrementAndGet();
      ex.sendResponseHeaders(200, -1);
      ex.close();
    });
    empty.start();
    AppConfig.logMonitorHost = "http://127.0.0.1:" + empty.getAddress().getPort();
    try {
      LogMonitor.report(act, "1", "");
      TestSupport.waitUntil(() -> activated() == 2);
      // One send plus three resends makes four hits, and the activation state still reaches 2 once
      // the resends are used up.
      assertEquals(4, hits.get());
    } finally {
      empty.stop(0);
    }
  }
}
