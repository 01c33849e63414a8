/*
 * Tracks activities in a stack so the app can finish the top one, all of one class, or every one
 * before killing its process. Activities enter only through addActivity, and finishing one through
 * this class also drops it from the stack.
 */
package com.ke.multimeterke.util;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Activity管理类
 */
public class APPActivityManager {

    private static APPActivityManager mInstance;
    private Stack<Activity> mActivityStack = new Stack<>();

    public static APPActivityManager getAppManager() {
        if (mInstance == null) {
            mInstance = new APPActivityManager();
        }
        return mInstance;
    }

    public void addActivity(Activity activity) {
        mActivityStack.add(activity);
    }

    /**
     * 结束当前Activity（最后加入且未在结束中的）
     */
    public void finishActivity() {
        while (!mActivityStack.isEmpty()) {
            // Entries already finishing are popped and dropped on the way down, so the first live
            // one found is the one closed.
            Activity activity = mActivityStack.pop();
            if (!activity.isFinishing()) {
                activity.finish();
                return;
            }
        }
    }

    public void finishActivity(Activity activity) {
        if (activity != null) {
            mActivityStack.remove(activity);
            activity.finish();
        }
    }

    /**
     * 结束该类的所有Activity
     */
    public void finishActivity(Class<?> cls) {
        // Iterates over a copy because finishActivity(Activity) removes entries during the loop;
        // only exact class matches count, not subclasses.
        for (Activity activity : new ArrayList<>(mActivityStack)) {
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }

    /**
     * 退出应用
     */
    public void AppExit(Context context) {
        while (!mActivityStack.isEmpty()) {
            mActivityStack.pop().finish();
        }
        // Killing the process after finishing the tracked activities ends the app even if some
        // activity was never added.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
