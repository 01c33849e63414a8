/*
 * Background service that keeps JPush configured. In onCreate it schedules a repeating alarm that
 * restarts itself roughly every 60 s, initializes JPush and installs a custom notification layout
 * under builder ID 2. It then stops push if the user opted out, sends tag and alias while push is
 * running, and registers a PushReceiver. Each alarm-driven onStartCommand may resume push and
 * retries alias and tag until TagAliasOperatorHelper's static result flags report success.
 * onDestroy stops push and unregisters the receiver, so it must stay paired with the registration
 * in onCreate.
 */
package com.ke.multimeterke.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.ke.multimeterke.R;
import com.ke.multimeterke.util.Application;
import com.ke.multimeterke.util.PreferencesUtils;

import java.util.LinkedHashSet;
import java.util.Set;

public class PushService extends Service {

    private static final String TAG = PushService.class.getSimpleName();

    /**
     * 定时唤醒间隔，60s
     */
    private static final long FreshTime = 60 * 1000;

    /**
     * Alarm manager and pending intent set up in onCreate for the repeating restart.
     */
    private AlarmManager mAlarmManager = null;
    private PendingIntent mPendingIntent = null;

    /**
     * 记录app运行时，是否需要使用消息推送
     */
    private boolean mPushFlag = false;

    /**
     * 消息接收
     */
    private PushReceiver mMessageReceiver;

    @Override
    public void onCreate() {
        Intent intent = new Intent(getApplicationContext(), PushService.class);
        // 定时唤醒本服务，FLAG_UPDATE_CURRENT 更新已有的 Intent
        mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The explicit intent plus request code 0 identify one PendingIntent, so a recreated
        // service reuses it instead of adding a second alarm target.
        mPendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The first trigger is now. RTC is wall-clock time and does not wake a sleeping device,
        // and setInexactRepeating lets the system batch alarms, so the 60 s interval is
        // approximate.
        long triggerAtTime = System.currentTimeMillis();
        /**
         * 每隔60s重新启动一次本服务（触发 onStartCommand）
         */
        mAlarmManager.setInexactRepeating(AlarmManager.RTC,triggerAtTime, FreshTime, mPendingIntent);

        // 极光初始化
        JPushInterface.init(getApplicationContext());

        // 自定义推送通知样式
        CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(getApplicationContext(),
                R.layout.customer_notitfication_layout, R.id.customnotify_icon, R.id.customnotify_title, R.id.customnotify_text);
        cBuilder.layoutIconDrawable = R.mipmap.ic_launcher;
        // Pushes that ask for builder ID 2 are drawn with this custom layout.
        JPushInterface.setPushNotificationBuilder(2, cBuilder);

        if (!Application.isMessagePull()) {
            // 如果用户选择了不接受推送消息，则停止接受推送消息
            JPushInterface.stopPush(getApplicationContext());
        }

        // Reflects any stopPush just above, so tag and alias are sent only when push stays active.
        if (!JPushInterface.isPushStopped(getApplicationContext())) {
            //设置标签
            setTag();
            //设置别名
            setAlias();
        }

        // 注册广播接收器
        registerMessageReceiver();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        mPushFlag = false;
        // Stops push globally; a later instance resumes it in onStartCommand if the user still
        // wants messages.
        JPushInterface.stopPush(getApplicationContext());
        // Calling unregisterReceiver on a receiver that was never registered throws
        // IllegalArgumentException, so this relies on onCreate having registered it.
        unRegisterMessageReceiver();
        super.onDestroy();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Push is resumed once per instance, and only when the user wants messages.
        if (Application.isMessagePull() && mPushFlag == false) {
            // 判断用户是否选择了接收推送消息
            JPushInterface.resumePush(getApplicationContext());
            // Setting the flag here makes later alarm restarts on this instance skip the resume.
            mPushFlag = true;
        }
        if (!JPushInterface.isPushStopped(getApplicationContext())) {
            // 判断推送是否停止
            if (!TagAliasOperatorHelper.setAliasResult) {
                setAlias();
            }
            if (!TagAliasOperatorHelper.setTagResult) {
                setTag();
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }


    /**
     * Reads comma-separated tags from preferences and keeps those that pass
     * PushUtil.isValidTagAndAlias. The LinkedHashSet keeps order and drops duplicates, so "a,b,a"
     * becomes {a, b} when both are valid. An empty preference sends nothing.
     */
    private void setTag() {
        String tagName = PreferencesUtils.getString(Application.getAppContext(), "MMeterRK_PushTag", "");
        if (tagName != null && !tagName.equals("")) {
            String[] tags = tagName.split(",");
            Set<String> tagSet = new LinkedHashSet<String>();
            for (int i = 0; i < tags.length; i++) {
                if (PushUtil.isValidTagAndAlias(tags[i])) {
                    tagSet.add(tags[i]);
                }
            }
            // JPush's own filter may drop further tags before the request is sent.
            tagSet = JPushInterface.filterValidTags(tagSet);

            // 调用JPush API设置Tag
            TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
            tagAliasBean.action = TagAliasOperatorHelper.ACTION_SET;
            tagAliasBean.tags = tagSet;
            tagAliasBean.isAliasAction = false;

            // Tag and alias requests share one static counter; it is incremented before each call
            // so every request gets a new sequence number.
            TagAliasOperatorHelper.sequence++;
            TagAliasOperatorHelper.getInstance().handleAction(getApplicationContext(), TagAliasOperatorHelper.sequence, tagAliasBean);
        }
    }

    /**
     * 设置别名
     */
    private void setAlias() {

        // An empty or invalid alias returns early without sending any request.
        String alias = PreferencesUtils.getString(Application.getAppContext(), "MMeterRK_PushAlias", "");
        if (alias == null || alias.equals("")) {
            return;
        }
        if (!PushUtil.isValidTagAndAlias(alias)) {
            return;
        }

        // 调用JPush API设置Alias
        TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
        tagAliasBean.action = TagAliasOperatorHelper.ACTION_SET;
        tagAliasBean.alias = alias;
        tagAliasBean.isAliasAction = true;
        TagAliasOperatorHelper.sequence++;
        TagAliasOperatorHelper.getInstance().handleAction(getApplicationContext(), TagAliasOperatorHelper.sequence, tagAliasBean);
    }

    /**
     * Creates a new receiver on each call and registers it at high priority; the instance is kept
     * so onDestroy can unregister it.
     */
    public void registerMessageReceiver() {
        mMessageReceiver = new PushReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        registerReceiver(mMessageReceiver, filter);
    }

    public void unRegisterMessageReceiver() {
        unregisterReceiver(mMessageReceiver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service only runs as a started service.
        return null;
    }


}
