// Stand-in for the JPush Android client's JPushInterface (cn.jpush.android.api). There is no push server here: the
// stopped state, alias and tags are kept in the "jpush_stand_in" preferences, and valid alias and tags are confirmed.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class JPushInterface {

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    // 标签、别名：字母、数字、汉字及 _!@#$&*+=.|
    private static final Pattern VALID = Pattern.compile("^[\\u4E00-\\u9FA50-9a-zA-Z_!@#$&*+=.|]+$");

    private static final Map<Integer, CustomPushNotificationBuilder> mBuilders = new HashMap<>();

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        // 没有可连接的推送服务器
    }

    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean("stopped", true).apply();
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean("stopped", false).apply();
    }

    public static boolean isPushStopped(Context context) {
        return prefs(context).getBoolean("stopped", false);
    }

    public static Set<String> filterValidTags(Set<String> tags) {
        Set<String> valid = new LinkedHashSet<>();
        for (String tag : tags) {
            if (VALID.matcher(tag).matches()) {
                valid.add(tag);
            }
        }
        return valid;
    }

    public static void setPushNotificationBuilder(Integer id, CustomPushNotificationBuilder builder) {
        mBuilders.put(id, builder);
    }

    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        if (alias == null || !VALID.matcher(alias).matches()) {
            // 6003：alias 不合法
            callback.gotResult(6003, alias, null);
            return;
        }
        prefs(context).edit().putString("alias", alias).apply();
        // The callback runs at once on the caller's thread, whereas the JPush client calls
        // gotResult later on a background thread, once its server has answered.
        callback.gotResult(0, alias, null);
    }

    public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
        if (tags == null || !filterValidTags(tags).equals(tags)) {
            // 6005：某个 tag 不合法
            callback.gotResult(6005, null, tags);
            return;
        }
        prefs(context).edit().putStringSet("tags", tags).apply();
        callback.gotResult(0, null, tags);
    }
}
