/*
 * Keeps process-wide state for the app and wraps its saved settings in static accessors.
 * attachBaseContext and onCreate both store the instance in mContext, which the accessors pass to
 * PreferencesUtils, so they depend on the application having been attached. onCreate then sets the
 * preference file name and mode, configures the shared HTTP client, loads the saved user name and
 * id into mAuthorData, and starts tracking activity starts and stops. The login, token,
 * update-reminder and message-pull flags are cached in nullable statics that are filled on first
 * read; the other settings are read from storage on every call.
 */
package com.ke.multimeterke.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.ke.multimeterke.entity.AuthorEntity;
import com.ke.multimeterke.push.PushService;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class Application extends android.app.Application {

    public static AuthorEntity mAuthorData;
    private static Application mContext;
    // 是否登录
    private static Boolean mIsLogin;

    private static String mToken;

    private static Boolean mNoLongerRemindVerFlag;
    private static Boolean mMessagePullFlag;


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // 清单中的广播接收器可能先于onCreate加载
        mContext = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mContext = this;
        // 初始化preference
        PreferencesUtils.init("MultimeterRK.Golbal", Context.MODE_MULTI_PROCESS);

        // 配置okhttp客户端
        initOkHttpClient();

        // Runs after PreferencesUtils.init so that readAuthorData opens the file under the
        // configured name.
        mAuthorData = new AuthorEntity();
        readAuthorData(mAuthorData);

        // 检测是否在后台运行程序
        registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

    /*
    配置okhttp客户端
     */
    private void initOkHttpClient() {
        // Requests made through OkHttpUtils use this client, which allows 30 s to connect and 60 s
        // per read.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(30000L, TimeUnit.MILLISECONDS)
                .readTimeout(60000L, TimeUnit.MILLISECONDS)
                .build();

        OkHttpUtils.initClient(okHttpClient);

    }


    @Override
    public void onTerminate() {
        super.onTerminate();
        System.out.println("程序退出");
    }

    public static Context getAppContext() {
        return mContext;
    }

    /**
     * Loads the flag lazily on the first call, defaulting to false; later calls return the cached
     * value, which setIsLogin keeps in step with storage.
     */
    public static Boolean getIsLogin() {
        if (mIsLogin == null)
            mIsLogin = PreferencesUtils.getBoolean(mContext, "mIsLogin", false);
        return mIsLogin;
    }

    public static boolean getFirstUse() {
        return PreferencesUtils.getBoolean(mContext, "isFirstUse", true);
    }

    public static void setFirstUse(boolean isFirstUse) {
        PreferencesUtils.putBoolean(mContext, "isFirstUse", isFirstUse);
    }

    public static boolean isNoLongerRemindVer() {
        if (mNoLongerRemindVerFlag == null) {
            mNoLongerRemindVerFlag = PreferencesUtils.getBoolean(mContext, "CheckBox_NoLongerRemindVer", false);
        }
        return mNoLongerRemindVerFlag;
    }

    /**
     * The cache is updated only when commit reports success, so a failed write leaves the cached
     * value matching what is stored.
     */
    public static void setNoLongerRemindVer(boolean flag) {
        if (PreferencesUtils.putBoolean(mContext, "CheckBox_NoLongerRemindVer", flag)) {
            mNoLongerRemindVerFlag = flag;
        }
    }




    public static boolean getSavePasswordFlag() {
        return PreferencesUtils.getBoolean(mContext, "SAVE_PASSWORD", true);
    }

    public static void setSavePasswordFlag(boolean flag) {
        PreferencesUtils.putBoolean(mContext, "SAVE_PASSWORD", flag);
    }

    public static String getPhoneNumber() {
        // Uses the two-argument getString, so a missing number comes back as null, unlike
        // getUserName, which defaults to an empty string.
        return PreferencesUtils.getString(mContext, "PHONE_NUMBER");
    }

    public static void setPhoneNumber(String phoneNumber) {
        PreferencesUtils.putString(mContext, "PHONE_NUMBER", phoneNumber);
    }

    public static String getPassword() {
        return PreferencesUtils.getString(mContext, "PASSWORD");
    }

    public static void setPassword(String password) {
        PreferencesUtils.putString(mContext, "PASSWORD", password);
    }

    public static void setIsLogin(Boolean flag) {
        if (PreferencesUtils.putBoolean(mContext, "mIsLogin", flag)) {
            mIsLogin = flag;
        }
    }

    public static String getUserName() {
        return PreferencesUtils.getString(mContext, "sdUserName", "");
    }

    public static void setUserName(String userName) {
        PreferencesUtils.putString(mContext, "sdUserName", userName);
    }

    /*
    读取已保存的当前用户的字段值
     */
    public static void readAuthorData(AuthorEntity authorData) {
        // Returns without touching authorData if the static context has not been set yet, since
        // every preference read needs it.
        if (mContext == null)
            return;
        if (authorData == null)
            return;
        authorData.userName = PreferencesUtils.getString(mContext, "userName", "");
        authorData.userId = PreferencesUtils.getString(mContext, "userId", "");
    }

    public static void writeAuthorData(AuthorEntity authorData) {
        if (mContext == null)
            return;
        if (authorData == null)
            return;
        PreferencesUtils.putString(mContext, "userName", authorData.userName);
        PreferencesUtils.putString(mContext, "userId", authorData.userId);
    }

    public static void clearAuthorData() {
        // The in-memory entity is replaced even when mContext is null; only the stored copy
        // depends on the context.
        mAuthorData = new AuthorEntity();
        if (mContext == null)
            return;
        PreferencesUtils.putString(mContext, "userName", "");
        PreferencesUtils.putString(mContext, "userId", "");
    }

    public static String getToken() {
        // A missing stored token leaves mToken null, so storage is read again on each call until a
        // token is saved.
        if (mToken == null)
            mToken = PreferencesUtils.getString(mContext, "TOKEN_ID");
        return mToken;
    }

    public static void setToken(String token) {
        if (PreferencesUtils.putString(mContext, "TOKEN_ID", token)) {
            mToken = token;
        }
    }

    public static boolean isMessagePull() {
        // 默认接收Push
        if (mMessagePullFlag == null)
            mMessagePullFlag = PreferencesUtils.getBoolean(mContext, "CheckBox_Message_Pull", true);
        return mMessagePullFlag;
    }

    public static void setMessagePull(boolean flag) {
        if (PreferencesUtils.putBoolean(mContext, "CheckBox_Message_Pull", flag)) {
            mMessagePullFlag = flag;
        }
    }
    public static void initJPush() {
        if (isMessagePull()) {
            // Stopping before starting restarts PushService, so it runs afresh whether or not it
            // was already running. Nothing happens when message pull is off, and it defaults to
            // on.
            mContext.stopService(new Intent(mContext, PushService.class));
            mContext.startService(new Intent(mContext, PushService.class));
            JPushInterface.init(mContext);
        }
    }

    public static void setPermission(boolean flag, String permission) {
        // The permission string itself is used as the preference key, so unknown permissions read
        // as false.
        PreferencesUtils.putBoolean(mContext, permission, flag);
    }

    public static boolean getPermission(String permission) {
        return PreferencesUtils.getBoolean(mContext, permission, false);
    }


    private int mActivityCount = 0;                         // APP运行的Activity的个数
    /**
     * Counts started activities to tell when the app leaves the foreground or returns to it.
     */
    ActivityLifecycleCallbacks activityLifecycleCallbacks = new ActivityLifecycleCallbacks() {
        public void onActivityStopped(Activity activity) {
            // When moving between activities, the new one starts before the old one stops, so the
            // count reaches zero only once no activity is visible.
            mActivityCount--;
            if (mActivityCount == 0) {
                System.out.println("程序退出");
            }
        }

        public void onActivityStarted(Activity activity) {
            mActivityCount++;
            // A count of one right after incrementing means the app went from no visible activity
            // to one.
            if (mActivityCount == 1){
                // 从后台进入界面
                Log.d(Application.class.getSimpleName(), "从后台进入界面");
            }
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle outState){}
        public void onActivityResumed(Activity activity){}
        public void onActivityPaused(Activity activity){}
        public void onActivityDestroyed(Activity activity){}
        public void onActivityCreated(Activity activity, Bundle savedInstanceState){}
    };
}
