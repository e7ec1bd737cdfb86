/*
 * Handles the "sobot_notification_click" broadcast and ignores any other action. If AppStateUtil
 * reports the package as still alive, it treats the context as an Activity and hands it to
 * SessionManager.launch with the "notification" source. Otherwise it starts the package's launch
 * activity in a new task, with a "sobot_data" extra.
 */
package com.pritatix.jbz.sobot.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pritatix.jbz.chat.SessionManager;
import com.pritatix.jbz.chat.util.AppStateUtil;

/**
 * 通知点击广播
 */
public class SobotNotificationClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("sobot_notification_click".equals(intent.getAction())) {
            Log.i("com.pritatix.sdk.sobot", "点击了通知发出的广播........................");
            if (AppStateUtil.isAppAlive(context, context.getPackageName())) {//此处是判断app是否被杀死
                final Activity fromAct = (Activity) context;
                //跳转到启动产生消息的那个界面
                SessionManager.getInstance(fromAct).launch(fromAct, "notification");
            } else {
                Log.i("com.pritatix.sdk.sobot", "the app process is dead");
                //启动首页
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a receiver context.
                // RESET_TASK_IF_NEEDED brings an existing task back to its start state.
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
                launchIntent.putExtra("sobot_data", "sobot");
                context.startActivity(launchIntent);
            }
        }
    }
}
