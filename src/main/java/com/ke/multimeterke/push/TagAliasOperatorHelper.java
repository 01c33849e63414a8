/*
 * Sends a JPush alias or tag set for registration and records whether the push service accepted
 * it. handleAction acts only on beans whose action is ACTION_SET and picks alias or tags by
 * isAliasAction. The asynchronous callbacks then write the static result flags.
 */
package com.ke.multimeterke.push;

import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.util.Set;

/**
 * 设置极光推送的别名和标签
 */
public class TagAliasOperatorHelper {
    private static final String TAG = TagAliasOperatorHelper.class.getSimpleName();

    public static final int ACTION_SET = 2;

    /**
     * The sequence parameter of handleAction hides this field; only the parameter is logged.
     */
    public static int sequence = 1;
    // 推送服务确认设置成功后为true
    public static boolean setAliasResult = false;
    /**
     * Both flags keep their last outcome, so a later failure sets them back to false.
     */
    public static boolean setTagResult = false;

    private static TagAliasOperatorHelper mInstance;

    public static TagAliasOperatorHelper getInstance() {
        // Created lazily on the first call, with no locking.
        if (mInstance == null) {
            mInstance = new TagAliasOperatorHelper();
        }
        return mInstance;
    }

    public void handleAction(Context context, final int sequence, TagAliasBean tagAliasBean) {
        if (tagAliasBean == null || tagAliasBean.action != ACTION_SET) {
            return;
        }
        if (tagAliasBean.isAliasAction) {
            JPushInterface.setAlias(context, tagAliasBean.alias, new TagAliasCallback() {
                @Override
                public void gotResult(int responseCode, String alias, Set<String> tags) {
                    Log.i(TAG, "sequence:" + sequence + " 设置别名 " + alias + " 结果:" + responseCode);
                    // Response code 0 means success; any other code leaves the flag false.
                    setAliasResult = responseCode == 0;
                }
            });
        } else {
            JPushInterface.setTags(context, tagAliasBean.tags, new TagAliasCallback() {
                @Override
                public void gotResult(int responseCode, String alias, Set<String> tags) {
                    Log.i(TAG, "sequence:" + sequence + " 设置标签 " + tags + " 结果:" + responseCode);
                    setTagResult = responseCode == 0;
                }
            });
        }
    }

    public static class TagAliasBean {
        public int action;
        public Set<String> tags;
        public String alias;
        public boolean isAliasAction;
    }
}
