/*
 * Drives LoginActivity end to end against a StandInServer rooted in a fresh temp folder. Each test
 * opens the screen through AccountManager.startLogin, fills the form and answers the captcha
 * dialog by calling its onResult. It then checks the toasts, stored login info, history and
 * H5Activity intents that follow. The request runs off the main thread, so outcomes are awaited
 * with TestSupport.waitUntil.
 */
package com.pritatix.jbz.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sun.net.httpserver.HttpServer;
import com.pritatix.jbz.AppConfig;
import com.pritatix.jbz.R;
import com.pritatix.jbz.TestSupport;
import com.pritatix.jbz.common.bean.LoginInfo;
import com.pritatix.jbz.manager.AccountManager;
import com.pritatix.jbz.ui.dialog.CaptchaDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Captcha result handed to CaptchaDialog.onResult; passing an empty string instead leads to
     * the captcha error toast.
     */
    private static final String CAPTCHA = "{\"_ltcaptcha_mode\":1,\"_ltcaptcha_captchaId\":\"7\",\"_ltcaptcha_captchaCode\":\"ab\"}";
    /**
     * Every page URL the tests expect is built on this base.
     */
    private static final String PORTAL = "http://www.portal.example/";

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private StandInServer server;
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer(dir.getRoot());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Starts the login from a bare activity so the intent under test is exactly the one startLogin
     * builds. The resulting LoginActivity is kept in the field the other helpers read.
     */
    private LoginActivity open() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        AccountManager.getInstance().startLogin(from, false);
        return activity = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets all three inputs, then taps login. With a blank field or the box unchecked, the screen
     * only toasts and no captcha dialog opens.
     */
    private void fill(String user, String pass, boolean agree) {
        ((EditText) activity.findViewById(R.id.username_edit)).setText(user);
        ((EditText) activity.findViewById(R.id.password_edit)).setText(pass);
        ((CheckBox) activity.findViewById(R.id.agree_checkbox)).setChecked(agree);
        click(R.id.login_btn);
    }

    /** Logs in through the captcha dialog and waits for the toast or started activity. */
    private void login(String user, String pass, String captcha) throws Exception {
        // Clearing toasts first lets the wait below tell a new toast from one left by an earlier
        // login in the same test.
        ShadowToast.reset();
        fill(user, pass, true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CaptchaDialog && dialog.isShowing());
        ((CaptchaDialog) dialog).onResult(captcha);
        // Done when a toast appears, the screen finishes, or a different dialog shows, such as the
        // verification prompt. A progress dialog alone doesn't count, because it shows while the
        // request is still running.
        TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null || activity.isFinishing()
                || ShadowDialog.getLatestDialog() != dialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        assertFalse(dialog.isShowing());
    }

    private void assertOpened(String url, String from) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("url"));
        assertEquals(from, intent.getStringExtra("from"));
    }

    @Test
    public void rightPasswordSavesLoginAndOpensAgreeRules() throws Exception {
        open();
        login("player1", "secret123", CAPTCHA);
        // The first progress dialog shown during the login must be dismissed once it succeeds.
        assertFalse(ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).findFirst().get().isShowing());
        LoginInfo info = AccountManager.getInstance().getLoginInfo(activity);
        assertEquals("player1", info.getUsername());
        // Token and session id are checked only by length, 32 characters each.
        assertEquals(32, info.getToken().length());
        assertEquals(32, info.getSessionId().length());
        assertEquals(Arrays.asList("player1"), AccountManager.getInstance().getLoginHistory(activity));
        // An empty from extra marks the normal post-login page; the verification path sends
        // verifyAuth instead.
        assertOpened(PORTAL + "agreerules.do", "");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancellingTheLoadingDialogCancelsTheLogin() throws Exception {
        // The latch holds the reply until the loading dialog has been cancelled, so the cancel
        // happens while the request is in flight. The handler returns without replying if it is
        // interrupted.
        CountDownLatch reply = new CountDownLatch(1);
        HttpServer held = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        held.createContext("/", ex -> {
            try {
                reply.await();
            } catch (InterruptedException e) {
                return;
            }
            byte[] body = "{\"status\":\"success\",\"token\":\"t\",\"session\":\"s\"}".getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        held.start();
        // Only the login host moves to this server; upgrade checks and log reports still go to the
        // StandInServer from setUp.
        AppConfig.loginHost = "http://127.0.0.1:" + held.getAddress().getPort();
        try {
            open();
            fill("player1", "secret123", true);
            ((CaptchaDialog) ShadowDialog.getLatestDialog()).onResult(CAPTCHA);
            // One idle lets the captcha result show the progress dialog before the test fetches
            // it.
            shadowOf(Looper.getMainLooper()).idle();
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading instanceof ProgressDialog && loading.isShowing());
            loading.cancel();
            shadowOf(Looper.getMainLooper()).idle();
            // Releasing the success reply after the cancel shows that a late response is ignored:
            // no login info is saved, no page opens and the screen stays open.
            reply.countDown();
            TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("已取消登录", ShadowToast.getTextOfLatestToast());
            assertNull(AccountManager.getInstance().getLoginInfo(activity));
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertFalse(activity.isFinishing());
        } finally {
            held.stop(0);
        }
    }

    @Test
    public void missingInputShowsItsMessageAndSendsNothing() {
        open();
        fill("", "secret123", true);
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        fill("player1", "", true);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        fill("player1", "secret123", false);
        assertEquals("请先阅读并同意用户协议", ShadowToast.getTextOfLatestToast());
        // No dialog was ever shown, so none of the invalid inputs reached the captcha step.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void promptTypeAsksForVerificationWithTwoPages() throws Exception {
        // Each pass logs in as the account whose reply asks for verification, then presses one
        // button. button1 opens the verification page with from=verifyAuth; button2 opens the
        // normal page with an empty from. Login info is saved before the choice, and the screen
        // finishes only after it.
        int[] buttons = {android.R.id.button1, android.R.id.button2};
        String[] urls = {PORTAL + "personal/zhimaAuthView.do?from=/agreerules.do", PORTAL + "agreerules.do"};
        String[] froms = {"verifyAuth", ""};
        for (int i = 0; i < 2; i++) {
            open();
            login("player2", "secret456", CAPTCHA);
            Dialog prompt = ShadowDialog.getLatestDialog();
            assertEquals("您的账号需要完成芝麻认证",
                    ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
            assertEquals("player2", AccountManager.getInstance().getLoginInfo(activity).getUsername());
            assertFalse(activity.isFinishing());
            ((Button) prompt.findViewById(buttons[i])).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertOpened(urls[i], froms[i]);
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void failuresShowTheirMessages() throws Exception {
        open();
        // One activity serves three failures in turn: a wrong password, an empty captcha result,
        // and a server already stopped, which becomes the network error toast.
        login("player1", "wrong", CAPTCHA);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        login("player1", "secret123", "");
        assertEquals("阿里云认证出错，请重试~", ShadowToast.getTextOfLatestToast());
        server.stop();
        login("player1", "secret123", CAPTCHA);
        assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
        // None of the failures may leave login info behind or close the screen.
        assertNull(AccountManager.getInstance().getLoginInfo(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void linksOpenTheirPages() {
        open();
        click(R.id.guest_btn);
        assertOpened(PORTAL + "anonymous_login_page.html", "");
        click(R.id.login_privacy);
        assertOpened(PORTAL + "privacy/agreement.do", "");
        click(R.id.provision_text);
        assertOpened(PORTAL + "common/protocol.html", "");
        // Forgot-password leaves the app through a plain ACTION_VIEW on an external URL instead of
        // opening H5Activity.
        click(R.id.forget_pwd_text);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://gm.publisher.example", intent.getDataString());
    }

    @Test
    public void historyPopupPicksAndDeletesUsernames() {
        // History is seeded before the screen opens. Names added as a, b, c are read back newest
        // first as c, b, a, so row 1 is b.
        for (String name : new String[] {"a", "b", "c"}) {
            LoginInfo info = new LoginInfo();
            info.setUsername(name);
            AccountManager.getInstance().addLoginHistory(RuntimeEnvironment.getApplication(), info);
        }
        open();
        click(R.id.pull_down);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = popup.getContentView().findViewById(R.id.list_view);
        assertEquals(3, list.getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("b", ((TextView) row.findViewById(R.id.username_text)).getText().toString());
        // Deleting row 1 removes b from storage and from the shown list, leaving c, a. Row 1 is
        // then a, which the item click copies into the username field while closing the popup.
        row.findViewById(R.id.user_delelte).performClick();
        assertEquals(Arrays.asList("c", "a"), AccountManager.getInstance().getLoginHistory(activity));
        assertEquals(2, list.getCount());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals("a", ((EditText) activity.findViewById(R.id.username_edit)).getText().toString());
        assertFalse(popup.isShowing());
        // The pull-down button toggles the same popup instance open and shut.
        click(R.id.pull_down);
        assertTrue(popup.isShowing());
        click(R.id.pull_down);
        assertFalse(popup.isShowing());
    }

    @Test
    public void captchaImageClickLoadsANewCaptcha() throws Exception {
        open();
        EditText code = activity.findViewById(R.id.code_edit);
        // Refreshing the captcha image must also clear any typed code.
        code.setText("ab12");
        SimpleDraweeView image = activity.findViewById(R.id.code_image);
        click(R.id.code_image);
        assertEquals("", code.getText().toString());
        Object first = image.getController();
        assertTrue(String.valueOf(first).contains("captcha.publisher.example/captcha/get.do?id="));
        // The second tap must build a new controller whose description differs, so every refresh
        // requests a new image URL. The short pause keeps the two taps apart in time.
        Thread.sleep(5);
        click(R.id.code_image);
        assertNotSame(first, image.getController());
        assertNotEquals(String.valueOf(first), String.valueOf(image.getController()));
    }

    @Test
    public void onCreateChecksForUpgradeSilently() throws Exception {
        // Publishing versionCode 9 under the temp root makes the check that starts with the login
        // screen find a newer version. The result is an ask dialog, not a toast.
        TestSupport.write(new java.io.File(dir.getRoot(), "apk/jbz/jbz_android.json"),
                "{\"versionCode\":\"9\",\"versionName\":\"9.0\",\"url\":\"" + server.url() + "/n.apk\"}");
        open();
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("发现新版本9.0，是否下载？", message.getText().toString());
    }
}
