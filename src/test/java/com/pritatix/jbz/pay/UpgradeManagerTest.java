/*
 * Tests the upgrade flow against a manifest file written into the StandInServer root. Manual
 * checks from SettingActivity cover cancel, up-to-date, optional and forced dialogs. Downloads go
 * through DownloadManager with an MD5 check and a FileProvider install intent. The silent check
 * LoginActivity starts downloads at once on wifi and asks otherwise. Download outcomes are driven
 * by setting status on the shadow request and delivering the completion broadcast by hand.
 */
package com.pritatix.jbz.pay;

import static android.app.DownloadManager.STATUS_FAILED;
import static android.app.DownloadManager.STATUS_SUCCESSFUL;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.widget.TextView;

import com.pritatix.jbz.R;
import com.pritatix.jbz.TestSupport;
import com.pritatix.jbz.activity.LoginActivity;
import com.pritatix.jbz.activity.SettingActivity;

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
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UpgradeManagerTest {
    /**
     * Content the downloaded file must have: its MD5 goes into the manifest, so any other content
     * fails the check.
     */
    private static final String APK = "apk bytes";
    private static final String MIME = "application/vnd.android.package-archive";
    @Rule
    public TemporaryFolder root = new TemporaryFolder();
    private StandInServer server;
    private File apkDir;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer(root.getRoot());
        // Downloads land in this directory, and an up-to-date result deletes it.
        apkDir = RuntimeEnvironment.getApplication().getExternalFilesDir("apk");
        // FileProvider caches its roots statically; each test has a new files dir
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Writes a manifest with the given versionCode; the tests treat 1 as current and 2 as a newer
     * 2.0. The semicolon in the description becomes a line break in the dialog, and extra is
     * spliced in before the closing brace.
     */
    private void config(String code, String extra) throws Exception {
        String md5 = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(APK.getBytes()));
        TestSupport.write(new File(root.getRoot(), "apk/jbz/jbz_android.json"), "{versionCode:'" + code
                + "',versionName:'2.0',url:'" + server.url() + "/jbz_2.apk',md5:'" + md5 + "',description:'fix a;fix b'" + extra + "}");
    }

    /**
     * Waits for an AlertDialog other than the given one, so a dialog left from an earlier step is
     * never returned; null accepts any.
     */
    private static AlertDialog nextDialog(Dialog old) throws Exception {
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != old && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    // Android hands a receiver the context that registered it (here the activity);
    // Robolectric's broadcasts hand over the base ContextImpl, so deliver it as Android does.
    private static void complete(Activity a, long id) {
        Intent i = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
        List<BroadcastReceiver> receivers = shadowOf(a.getApplication()).getReceiversForIntent(i);
        // The assert fails if no receiver, or more than one, is registered for completion
        // broadcasts.
        assertEquals(1, receivers.size());
        receivers.get(0).onReceive(a, i);
    }

    private void assertInstall(Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("content://com.pritatix.jbz.fileProvider/apk/jbz_2.apk", intent.getData().toString());
        assertEquals(MIME, intent.getType());
        // The install intent must carry exactly the read-grant flag so the installer can open the
        // content URI.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, intent.getFlags());
    }

    @Test
    public void settingScreenChecksForUpgrade() throws Exception {
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("设置", ((TextView) a.findViewById(R.id.actionbar_title)).getText().toString());
        assertEquals("当前版本：1.0", ((TextView) a.findViewById(R.id.version_text)).getText().toString());
        // Because the dropped task never runs, cancelling the progress dialog is tested without a
        // race. The default executor is restored before the next real check.
        ShadowPausedAsyncTask.overrideExecutor(task -> { }); // the check stays pending until cancelled
        a.findViewById(R.id.check_upgrade).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertEquals("正在检查更新…", shadowOf((ProgressDialog) loading).getMessage());
        loading.cancel();
        TestSupport.waitUntil(() -> "已取消检查更新".equals(ShadowToast.getTextOfLatestToast()));
        ShadowPausedAsyncTask.overrideExecutor(null);

        config("1", "");
        TestSupport.write(new File(apkDir, "old.apk"), "old");
        a.findViewById(R.id.check_upgrade).performClick();
        TestSupport.waitUntil(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        // An up-to-date result also removes the whole apk directory along with any stale package
        // in it.
        assertFalse(apkDir.exists());

        config("2", "");
        a.findViewById(R.id.check_upgrade).performClick();
        AlertDialog d = nextDialog(loading);
        assertEquals("发现新版本2.0，是否下载？\n更新内容：\nfix a\nfix b", message(d));
        // A touch outside dismisses the optional dialog.
        d.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertFalse(d.isShowing());

        // forced last: UpgradeManager keeps forceUpdate for the rest of the process
        config("2", ",forceUpgrade:'1'");
        a.findViewById(R.id.check_upgrade).performClick();
        AlertDialog forced = nextDialog(d);
        assertEquals("发现新版本2.0，是否下载？（本次为强制更新）\n更新内容：\nfix a\nfix b", message(forced));
        // Back and an outside touch must not close the forced dialog, and neither does the
        // positive click, which starts the download.
        forced.onBackPressed();
        forced.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        forced.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(forced.isShowing());
        assertFalse(forced.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled()); // one download only

        a.findViewById(R.id.back_btn).performClick();
        assertTrue(a.isFinishing());
    }

    /** Checks from the setting screen and confirms the download: one tap, one download, dialog closed. */
    private static long download(SettingActivity a, ShadowDownloadManager dm, int status) throws Exception {
        ShadowToast.reset();
        a.findViewById(R.id.check_upgrade).performClick();
        // Passing the dialog showing before the click makes the wait end on the dialog this check
        // creates.
        AlertDialog d = nextDialog(ShadowDialog.getLatestDialog());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(d.isShowing());
        // The newest request has id getRequestCount() - 1, since requests are numbered from 0.
        long id = dm.getRequestCount() - 1;
        shadowOf(dm.getRequest(id)).setStatus(status);
        return id;
    }

    @Test
    public void manualDownloadInstallsOrReportsFailures() throws Exception {
        config("2", "");
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ShadowDownloadManager dm = shadowOf((DownloadManager) a.getSystemService(Activity.DOWNLOAD_SERVICE));
        File apk = new File(apkDir, "jbz_2.apk");
        // A failed download only toasts and is not retried, so the request count stays 1.
        complete(a, download(a, dm, STATUS_FAILED));
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        assertEquals(1, dm.getRequestCount());

        long id = download(a, dm, STATUS_SUCCESSFUL);
        // The file written after success has the wrong content, so the check fails, the file is
        // deleted and no install starts.
        TestSupport.write(apk, "bad");
        complete(a, id);
        assertEquals("安装包校验失败", ShadowToast.getTextOfLatestToast());
        assertFalse(apk.exists());
        assertNull(shadowOf(a).getNextStartedActivity());

        id = download(a, dm, STATUS_SUCCESSFUL);
        ShadowDownloadManager.ShadowRequest r = shadowOf(dm.getRequest(id));
        // The download targets jbz_2.apk in the apk directory, the file the completion handling
        // checks.
        assertEquals(apk, new File(r.getDestination().getPath()));
        assertEquals("聚宝斋新版本下载", r.getTitle().toString());
        assertEquals(MIME, r.getMimeType().toString());
        // The broadcast for id + 1 must not be taken for this download; only the broadcast with
        // its own id leads to the install.
        complete(a, id + 1); // another download of the app finishes first
        TestSupport.write(apk, APK);
        complete(a, id);
        assertInstall(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void loginChecksSilently() throws Exception {
        config("1", "");
        TestSupport.write(new File(apkDir, "old.apk"), "old");
        // With version 1 published, opening the login screen deletes old packages and shows
        // neither a toast nor a dialog.
        Robolectric.buildActivity(LoginActivity.class).setup();
        TestSupport.waitUntil(() -> !apkDir.exists());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        config("2", "");
        Robolectric.buildActivity(LoginActivity.class).setup();
        AlertDialog ask = nextDialog(null); // not on wifi: asks first
        assertTrue(message(ask).startsWith("发现新版本2.0，是否下载？"));
        // Once wifi is reported connected, the next login screen enqueues the download without
        // asking, and the earlier ask dialog stays the latest.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Activity.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowDownloadManager dm = shadowOf((DownloadManager) a.getSystemService(Activity.DOWNLOAD_SERVICE));
        TestSupport.waitUntil(() -> dm.getRequestCount() == 1);
        assertSame(ask, ShadowDialog.getLatestDialog());
        shadowOf(dm.getRequest(0)).setStatus(STATUS_SUCCESSFUL);
        TestSupport.write(new File(apkDir, "jbz_2.apk"), APK);
        complete(a, 0);
        AlertDialog d = nextDialog(ask);
        // After the downloaded file passes its check, the app offers to install it.
        assertTrue(message(d).startsWith("新版本2.0已下载，是否安装？"));
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertInstall(shadowOf(a).getNextStartedActivity());

        // already downloaded: the next start asks to install at once
        a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The request count staying at 1 shows that the verified file already on disk is reused
        // and no new download is enqueued.
        d = nextDialog(d);
        assertTrue(message(d).startsWith("新版本2.0已下载，是否安装？"));
        assertEquals(1, dm.getRequestCount());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertInstall(shadowOf(a).getNextStartedActivity());
    }
}
