/*
 * Checks a remote JSON config for a newer build, downloads the APK through the system
 * DownloadManager, verifies its MD5 and opens the package installer. checkUpgrade fetches the
 * config on a LoadingTask. Its callback compares versionCode with the installed one, stores
 * upgradeInfo and forceUpdate, and then downloads at once, asks the user first, or goes straight
 * to verification if the APK is already on disk. downloadApk enqueues the download and registers a
 * DownloadReceiver, which matches the completion broadcast against downloadId and calls
 * onApkDownloaded. All steps share the singleton's fields, so checkUpgrade has to fill upgradeInfo
 * before downloadApk can do anything.
 */
package com.pritatix.jbz.pay;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.pritatix.jbz.AppConfig;
import com.pritatix.jbz.task.ResultCallback;
import com.pritatix.jbz.task.LoadingTask;
import com.pritatix.jbz.util.DeviceInfo;
import com.pritatix.jbz.util.HttpUtils;
import com.pritatix.jbz.util.Md5Utils;
import com.pritatix.jbz.util.NetworkUtils;
import com.pritatix.jbz.util.ProgressDialogHelper;
import com.pritatix.jbz.util.ResUtils;
import com.pritatix.jbz.util.FileUtils;

import java.io.File;
import java.util.Map;

/**
 * 检查更新配置，下载并安装新版本apk
 */
public class UpgradeManager {

    /**
     * Created lazily by the synchronized getInstance, so every caller shares one set of upgrade
     * state.
     */
    private static UpgradeManager instance;
    /**
     * Config of the last check that found a newer version, with "apkName" added later; null before
     * that, in which case downloadApk and buildUpdateMessage end in their catch blocks.
     */
    private Map upgradeInfo;
    /**
     * Given the new versionName on the UI thread whenever a check finds a newer version; nothing
     * happens if it is null.
     */
    private ResultCallback versionListener;
    private ResultCallback checkListener;
    /**
     * Set to true once a newer version is seen and never reset in this class.
     */
    private boolean hasNewVersion;
    /**
     * Id returned by DownloadManager.enqueue; DownloadReceiver ignores completion broadcasts that
     * carry any other id.
     */
    private long downloadId;
    /**
     * True while the install step should still prompt. It becomes false after the download-confirm
     * dialog, so a finished download then installs without a second prompt and failures are
     * toasted. A silent Wi-Fi download keeps it true: the user gets an install prompt and failures
     * stay quiet.
     */
    private boolean showDialog = true;
    /**
     * Once true, cancel buttons exit the process and dialogs cannot be dismissed; nothing in this
     * class sets it back to false.
     */
    private boolean forceUpdate = false;

    private UpgradeManager() {

    }

    public static synchronized UpgradeManager getInstance() {
        if (instance == null) {
            instance = new UpgradeManager();
        }
        return instance;
    }

    /**
     * 检查配置文件中更新信息
     */
    public void checkUpgrade(final Activity activity, final boolean silent) {

        // Runs with the parsed config, or null when the fetch or parse failed, which is reported
        // like "no update".
        checkListener = new ResultCallback<Map>() {
            @Override
            public void onResult(Map result) {
                try {
                    // Cleared first so the finished callback is not kept referenced by the
                    // manager.
                    checkListener = null;
                    //activity已不可用则直接返回
                    if (ProgressDialogHelper.isContextDestroyed(activity)) {
                        return;
                    }
                    // A result whose status is "cancel" only shows a toast; no upgrade state is
                    // touched.
                    if (result != null && "cancel".equals(result.get("status"))) {
                        showToast(activity, ResUtils.getString(activity, "cancel_check_upgrade_msg"));
                        return;
                    }
                    // Null when external storage is unavailable; that case is handled like a
                    // missing config because there is nowhere to save the APK.
                    File upgradeDir = activity.getExternalFilesDir("apk");
                    if (result == null || result.get("versionCode") == null || result.get("url") == null
                            || upgradeDir == null) {
                        if (!silent) {
                            showToast(activity, ResUtils.getString(activity, "upgrade_none_msg"));
                        }
                        return;
                    }
                    // A versionCode or forceVersion that is not an integer string throws
                    // NumberFormatException, caught at the end, which silently drops the check.
                    int versionCode = Integer.valueOf(result.get("versionCode").toString());
                    String upgradeDirPath = upgradeDir.getAbsolutePath();
                    if (versionCode > ResUtils.getVersionCode(activity)) {
                        hasNewVersion = true;
                        upgradeInfo = result;
                        // With forceUpgrade "1" and no forceVersion, every older install is
                        // forced. With a forceVersion, only installs at or below it are forced:
                        // installed 10 with forceVersion 10 is forced; installed 11 only gets an
                        // optional prompt for version 12.
                        if ("1".equals(result.get("forceUpgrade"))) {
                            String forceVersion = null;
                            if (result.get("forceVersion") != null) {
                                forceVersion = result.get("forceVersion").toString();
                            }
                            if (!TextUtils.isEmpty((forceVersion))) {
                                if (Integer.valueOf(forceVersion) >= ResUtils.getVersionCode(activity)) {
                                    forceUpdate = true;
                                }
                            } else {
                                forceUpdate = true;
                            }
                        }
                        if (null != versionListener) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    versionListener.onResult(upgradeInfo.get("versionName"));
                                }
                            });
                        }
                        //下载的apk的文件名
                        String url = String.valueOf(upgradeInfo.get("url"));
                        // The name keeps its leading slash: ".../app_v2.apk" gives "/app_v2.apk",
                        // which new File(dir, name) still resolves inside dir.
                        String apkName = url.substring(url.lastIndexOf("/"));
                        File apkPath = new File(upgradeDirPath, apkName);
                        // An APK already present skips the download and goes to MD5 checking; a
                        // file that fails the check is deleted there.
                        if (!apkPath.exists()) {
                            upgradeInfo.put("apkName", apkName);
                            // Silent checks download without asking only when getNetworkType
                            // returns 1; every other case shows the download dialog.
                            if (silent && NetworkUtils.getNetworkType(activity) == 1) {
                                downloadApk(activity);
                            } else {
                                showUpgradeDialog(activity);
                                showDialog = false;
                            }
                        } else {
                            onApkDownloaded(activity, apkPath);
                        }
                    } else {
                        if (!silent) {
                            showToast(activity, ResUtils.getString(activity, "upgrade_none_msg"));
                        }
                        // With no newer version, the whole apk directory is deleted, removing
                        // files from earlier downloads.
                        File file = new File(upgradeDirPath);
                        if (file.exists()) {
                            FileUtils.deleteFile(file, true);
                        }
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        };

        LoadingTask loadingTask = new LoadingTask(checkListener) {
            @Override
            protected Map doInBackground(String... params) {
                String channelName = DeviceInfo.getMetaDataString(activity, "jbz_channel_name");
                // The "official" channel reads the unprefixed file; a channel "abc" reads
                // "/apk/jbz/abc_jbz_android.json".
                String channelPrefix = "official".equals(channelName) ? "" : channelName + "_";
                String url = AppConfig.upgradeHost + String.format("/apk/jbz/%sjbz_android.json", channelPrefix);
                // 3000 ms connect and read timeout.
                return HttpUtils.getJson(Map.class, url, 3000);
            }
        };
        // Silent checks show no loading indicator and no "no update" toast.
        if (!silent) {
            loadingTask.showLoading(activity, ResUtils.getString(activity, "wait_check_upgrade_msg"));
        }
        loadingTask.execute();
        // Reset on every check so the install prompt is enabled again; the result callback may
        // still switch it off.
        showDialog = true;
    }

    /**
     * 获取版本名字
     */
    public String getVersionName() {
        // Null until a check has found a newer version, or if the config had no versionName.
        if (upgradeInfo != null && upgradeInfo.get("versionName") != null) {
            return upgradeInfo.get("versionName").toString();
        }
        return null;
    }

    /**
     * Asks before downloading; under forceUpdate the cancel button exits the process and the
     * dialog cannot be dismissed.
     */
    private void showUpgradeDialog(final Context context) {
        try {
            String messageTemplate = ResUtils.getString(context, "download_remind_msg");
            String message = buildUpdateMessage(context, messageTemplate);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(message);
            builder.setNegativeButton(ResUtils.getString(context, "lt_cancel_text"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (forceUpdate) {
                        System.exit(0);
                    }
                }
            });
            // The positive listener is attached after show() through getButton, because the button
            // exists only then and a listener set this way does not close the dialog by itself.
            builder.setPositiveButton(ResUtils.getString(context, "lt_confirm_text"), null);
            final AlertDialog dialog = builder.create();
            if (forceUpdate) {
                dialog.setCancelable(false);
            }
            dialog.show();
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //强制更新时弹窗保留，只下载一次
                    if (forceUpdate) {
                        // Forced updates keep the dialog up and disable the button, so a tap
                        // starts only one download and the app cannot be used in the meantime.
                        v.setEnabled(false);
                    } else {
                        dialog.dismiss();
                    }
                    downloadApk(context);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The template's "XXX" becomes the versionName ("" if absent). A description "Fix login;Faster
     * sync" is appended as a heading line followed by "Fix login" and "Faster sync" on lines of
     * their own. Returns "" on any exception, for example when upgradeInfo is null.
     */
    private String buildUpdateMessage(Context context, String template) {
        try {
            StringBuilder sb = new StringBuilder(template.replace("XXX", getVersionName() == null ? "" : getVersionName()));
            /* 强制更新提醒 */
            if (forceUpdate) {
                String remind = ResUtils.getString(context, "force_update_msg");
                sb.append(remind);
            }
            String description = "";
            if (upgradeInfo.get("description") != null) {
                description = upgradeInfo.get("description").toString();
            }
            if (!TextUtils.isEmpty(description)) {
                sb.append("\n");    //换行
                sb.append(ResUtils.getString(context, "update_content_text"));
                String[] desList = description.split(";");
                for (String str : desList) {
                    sb.append("\n" + str);  //换行;
                }
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Installs only when the file exists and its digest equals the config's md5; otherwise the
     * file is deleted, with a toast only when showDialog is false.
     */
    private void onApkDownloaded(final Activity activity, final File apkPath) {

        try {
            String md5 = String.valueOf(upgradeInfo.get("md5"));
            if (apkPath.exists() && checkMd5(apkPath, md5)) {
                if (showDialog) {
                    String messageTemplate = ResUtils.getString(activity, "install_remind_msg");
                    String message = buildUpdateMessage(activity, messageTemplate);
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(message);
                    builder.setNegativeButton(ResUtils.getString(activity, "lt_cancel_text"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (forceUpdate) {
                                System.exit(0);
                            }
                        }
                    });
                    builder.setPositiveButton(ResUtils.getString(activity, "lt_confirm_text"), null);
                    AlertDialog dialog = builder.create();
                    if (forceUpdate) {
                        dialog.setCancelable(false);
                    }
                    dialog.show();
                    // This button does not close the prompt, so it stays visible after the
                    // installer opens and can be tapped again.
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            installApk(activity, apkPath);
                        }
                    });
                } else {
                    installApk(activity, apkPath);
                }
            } else {
                if (!showDialog)
                    showToast(activity, ResUtils.getString(activity, "apk_verify_fail_msg"));
                apkPath.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires a prior checkUpgrade that set upgradeInfo and "apkName"; any exception, such as
     * upgradeInfo being null, is only printed.
     */
    public void downloadApk(Context context) {
        try {
            String url = String.valueOf(upgradeInfo.get("url"));
            if (TextUtils.isEmpty(url)) {
                return;
            }
            Uri uri = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            //设置下载到APP自己的私有目录
            request.setDestinationInExternalFilesDir(context, "apk", String.valueOf(upgradeInfo.get("apkName")));
            String title = ResUtils.getString(context, "app_name") + ResUtils.getString(context, "download_notify_bar_title");
            request.setTitle(title);
            request.setMimeType("application/vnd.android.package-archive");
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            downloadId = downloadManager.enqueue(request);
            // Each call registers a new receiver; it is unregistered only when the broadcast for
            // its own downloadId arrives.
            DownloadReceiver downloadReceiver = new DownloadReceiver();
            IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            context.registerReceiver(downloadReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    private void installApk(Activity activity, File apkFile) {

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //7.0相比之前的版本有所特殊 修改
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(FileProvider.getUriForFile(activity, "com.pritatix.jbz.fileProvider", apkFile), "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                //activity已不可用则直接返回
                if (ProgressDialogHelper.isContextDestroyed(context)) {
                    return;
                }
                // Defaults to 0 when the broadcast carries no id.
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                // Another app's download finished: the receiver stays registered to wait for ours.
                if (id != downloadId) {
                    if (!showDialog)
                        showToast(context, ResUtils.getString(context, "download_fail_msg"));
                    return;
                }
                //只在本次下载完成时注销，其他下载完成时继续等待
                context.unregisterReceiver(DownloadReceiver.this);
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                Cursor cursor = downloadManager.query(query);
                if (!cursor.moveToFirst()) {
                    if (!showDialog)
                        showToast(context, ResUtils.getString(context, "download_fail_msg"));
                    cursor.close();
                    return;
                }
                // Any status other than successful, such as failed, is reported with the same
                // failure toast.
                int state = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                if (DownloadManager.STATUS_SUCCESSFUL == state) {
                    String apkPath = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)).replace("file://", "");
                    File apkFile = new File(apkPath);
                    // The cast expects an Activity as the receiver's context; otherwise the
                    // ClassCastException is caught below and nothing is installed.
                    onApkDownloaded((Activity) context, apkFile);
                } else {
                    if (!showDialog)
                        showToast(context, ResUtils.getString(context, "download_fail_msg"));
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Exact, case-sensitive comparison of Md5Utils' digest string with the expected text.
     */
    private boolean checkMd5(File file, String md5) {
        String fileMd5 = Md5Utils.getFileMd5(file);
        if (fileMd5.equals(md5)) {
            return true;
        }
        return false;
    }
}
