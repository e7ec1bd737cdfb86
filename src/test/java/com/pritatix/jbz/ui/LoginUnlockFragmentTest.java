/*
 * Checks the unlock screen that a saved, logged-in user gets when AccountManager.startLogin sends
 * them to the login page. That screen is a SettingActivity showing the saved account, and it
 * unlocks by fingerprint or by password. Each test writes a login JSON into the account
 * preferences, captures the intent startLogin fires from a plain activity and builds
 * SettingActivity from it. Fingerprint outcomes come from Robolectric's ShadowFingerprintManager,
 * and password checks go to a local server. The "more" dialog switches modes or goes to another
 * account, and listening must stop when the screen goes and resume when it is shown again.
 */
package com.pritatix.jbz.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pritatix.jbz.AppConfig;
import com.pritatix.jbz.R;
import com.pritatix.jbz.TestSupport;
import com.pritatix.jbz.activity.LoginActivity;
import com.pritatix.jbz.activity.SettingActivity;
import com.pritatix.jbz.manager.AccountManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginUnlockFragmentTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandInServer server;
    /**
     * AppConfig.loginHost is static and may be repointed at the local server, so its value is kept
     * here and put back in tearDown.
     */
    private final String loginHost = AppConfig.loginHost;

    @After
    public void tearDown() {
        // Only the password test starts a server; the other tests leave it null.
        if (server != null) server.stop();
        AppConfig.loginHost = loginHost;
    }

    /**
     * Enrolment and authentication outcomes are fed through this shadow rather than a real sensor.
     */
    private static ShadowFingerprintManager prints() {
        return Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
    }

    /** Saves a login, then opens the unlock screen as a logged-in user reaching the login page does. */
    private ActivityController<SettingActivity> open(boolean enrolled, String channel, String icon) {
        Application app = RuntimeEnvironment.getApplication();
        prints().setHasEnrolledFingerprints(enrolled);
        // channel and icon vary per test. A null icon leaves the key out of the JSON entirely
        // rather than writing null.
        app.getSharedPreferences("account_pref", 0).edit().putString("loginInfo", "{\"username\":\"player1\","
                + "\"token\":\"t1\",\"channelNo\":\"" + channel + "\",\"zoneName\":\"Z1\",\"roleName\":\"R1\""
                + (icon == null ? "" : ",\"icon\":\"" + icon + "\"") + "}").commit();
        // The login is read back through AccountManager after the commit and before startLogin
        // runs, so startLogin sees a logged-in user.
        AccountManager.getInstance().getLoginInfo(app);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        AccountManager.getInstance().startLogin(from, true);
        // startLogin with true only starts an activity. The intent it fired, taken from the plain
        // activity's shadow, is what opens the screen under test.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(SettingActivity.class, intent).setup();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks in the "more" options dialog. */
    private static void clickMore(Activity a, int id) {
        click(a, R.id.more_text);
        DialogFragment more = (DialogFragment) a.getFragmentManager().findFragmentByTag("more");
        more.getDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void savedUserShowsWithPlatformPrefixAndIconOnlyWhenSaved() {
        // Channel 210009 gives the iOS- zone prefix and 100001 gives 安卓-. A saved icon sets a
        // controller on the role picture; without one the controller stays null.
        SettingActivity ios = open(false, "210009", "http://img.example/r.png").get();
        assertEquals("player1", text(ios, R.id.username_text));
        assertEquals("iOS-Z1", text(ios, R.id.zonename_text));
        assertEquals("角色：R1", text(ios, R.id.rolename_text));
        assertNotNull(((SimpleDraweeView) ios.findViewById(R.id.role_picture)).getController());

        SettingActivity android = open(true, "100001", null).get();
        assertEquals("安卓-Z1", text(android, R.id.zonename_text));
        assertNull(((SimpleDraweeView) android.findViewById(R.id.role_picture)).getController());
    }

    @Test
    public void fingerprintRemindsOnFailureAndErrorAndUnlocksOnSuccess() {
        SettingActivity activity = open(true, "100001", null).get();
        // A failed match shows fingerprints_no_match_msg in the remind text without leaving the
        // screen.
        prints().authenticationFails();
        assertEquals(activity.getString(R.string.fingerprints_no_match_msg), text(activity, R.id.remind_text));
        FingerprintManager.AuthenticationCallback callback =
                ReflectionHelpers.getStaticField(ShadowFingerprintManager.class, "pendingCallback");
        callback.onAuthenticationError(7, "尝试次数过多");
        assertEquals("尝试次数过多", text(activity, R.id.remind_text));
        // An error only updates the remind text. The screen stays open, and a later success still
        // finishes it.
        assertFalse(activity.isFinishing());
        prints().authenticationSucceeds();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingTheFingerprintScreenStopsListening() {
        ActivityController<SettingActivity> screen = open(true, "100001", null);
        screen.pause().stop().destroy();
        // After destroy the shadow has no pending authentication and throws, which shows the
        // screen cancelled its listening.
        assertThrows(IllegalStateException.class, prints()::authenticationSucceeds);
    }

    @Test
    public void fingerprintListensAgainWhenTheHiddenScreenIsShown() {
        SettingActivity activity = open(true, "100001", null).get();
        Fragment unlock = activity.getFragmentManager().findFragmentById(R.id.fragment_placeholder);
        // Hiding keeps the fragment alive. stopListening from elsewhere then leaves nothing
        // pending, so only showing the fragment again can make the next success finish the
        // activity.
        activity.getFragmentManager().beginTransaction().hide(unlock).commitNow();
        com.pritatix.jbz.manager.FingerprintManager.getInstance().stopListening(activity); // another screen took the sensor
        activity.getFragmentManager().beginTransaction().show(unlock).commitNow();
        prints().authenticationSucceeds();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void passwordUnlockChecksEmptyWrongAndRightPasswordAndOffersHelp() throws Exception {
        server = TestSupport.startServer(tmp.getRoot());
        SettingActivity activity = open(false, "100001", null).get();
        EditText password = activity.findViewById(R.id.password_edit);

        // An empty password is refused locally with password_empty_msg.
        click(activity, R.id.login_btn);
        assertEquals(activity.getString(R.string.password_empty_msg), ShadowToast.getTextOfLatestToast());

        password.setText("wrong");
        click(activity, R.id.login_btn);
        // The server's 密码错误 reply comes back asynchronously as the second toast.
        TestSupport.waitUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());

        password.setText("secret123");
        click(activity, R.id.login_btn);
        TestSupport.waitUntil(activity::isFinishing);
        // Still two toasts: the right password finishes the screen without showing one.
        assertEquals(2, ShadowToast.shownToastCount());

        click(activity, R.id.forget_pwd_text);
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("http://help.example", help.getDataString());
    }

    @Test
    public void moreOffersAnotherAccountAndSwitchesModesBothWays() {
        SettingActivity activity = open(true, "100001", null).get();
        // cancel_text and the "more" dialog's other_account_text both send the user to
        // LoginActivity.
        click(activity, R.id.cancel_text);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        clickMore(activity, R.id.other_account_text);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Switching from fingerprint to password mode replaces the screen: password_edit appears
        // and remind_text goes.
        clickMore(activity, R.id.switch_mode_text);
        assertNotNull(activity.findViewById(R.id.password_edit));
        assertNull(activity.findViewById(R.id.remind_text));
        // back in fingerprint mode, the replaced password screen must not stop the new listening
        clickMore(activity, R.id.switch_mode_text);
        assertNull(activity.findViewById(R.id.password_edit));
        // Success finishing the activity shows that fingerprint listening was restarted and
        // survived the password screen being replaced.
        prints().authenticationSucceeds();
        assertTrue(activity.isFinishing());
    }
}
