/*
 * Receives JPush broadcasts and branches on the intent action. Registration, custom-message and
 * notification-received actions are only logged. When the user opens a notification, the receiver
 * dismisses the shared dialog if it is showing. The rich-push and connection-change actions are
 * matched but do nothing. Two static helpers check whether a named process is among the running
 * app processes and whether a class is the top activity of the most recent task.
 */
package com.ke.multimeterke.push;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.ke.multimeterke.util.Application;

import java.util.List;

/**
 * 推送消息接收
 */
public class PushReceiver extends BroadcastReceiver {
    /**
     * Tag used for every log line written by this receiver.
     */
    private static final String TAG = PushReceiver.class.getSimpleName();
    private Context context;
    /**
     * One dialog shared by all receiver instances, built once when the class loads, so
     * Application.getAppContext() must already be available at that point.
     */
    private static final Dialog alertDialog = new AlertDialog.Builder(Application.getAppContext()).create();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Overwritten on every broadcast, so it always holds the context of the latest one.
        this.context = context;
        // The notification branches call methods on this bundle, so they expect those intents to
        // carry extras.
        Bundle bundle = intent.getExtras();
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            Log.d(TAG, "JPush用户注册成功");
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Log.d(TAG, "[PushReceiver] 接受到推送下来的自定义消息");
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Log.d(TAG, "[PushReceiver] 接收到推送下来的通知");
            // If the ID extra is absent, getInt returns 0.
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            Log.d(TAG, "[PushReceiver] 接收到推送下来的通知的ID: " + notifactionId);

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.d(TAG, "[PushReceiver] 用户点击打开了通知");
            Intent i = new Intent();

            String alert = bundle.getString(JPushInterface.EXTRA_ALERT);
            // The dialog is dismissed only when it is on screen, so opening a notification closes
            // any alert still showing.
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
        }
    }

    /**
     * Scans the running app processes and returns true at the first exact name match, or false if
     * none matches.
     */
    public static boolean isRunning(Context context, String processName) {
        boolean ret = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : list) {
            if (info.processName.equals(processName)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Fetches only the most recent task and compares its top activity's full class name with
     * clsName; TextUtils.equals also treats two nulls as equal.
     */
    public static boolean isActivityRunning(Context ctx, String clsName) {
        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
        if (tasksInfo != null) {
            if (tasksInfo.size() > 0) {
                //应用程序位于堆栈的顶层
                if (TextUtils.equals(
                        tasksInfo.get(0).topActivity.getClassName(), clsName)) {
                    return true;
                }
            }
        }
        // Reached when the task list is null or empty, or when the top activity has a different
        // class name.
        return false;
    }
}
