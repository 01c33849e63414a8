/*
 * Static helpers that read and write typed values in one SharedPreferences file. The file name is
 * held in CommonFunc.PREFERENCE_NAME and the mode in preferencemode. init sets both and must run
 * before any get or put, because each call reopens the file using whatever values they hold at
 * that moment. Every put commits synchronously and returns whether the write reached storage, and
 * Application uses that result to decide whether to update its caches.
 */
package com.ke.multimeterke.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtils {

    /**
     * Starts at 0, the value of MODE_PRIVATE, until init or setPreferenceMode changes it.
     */
    private static int preferencemode;

    /**
     * Throws so the class cannot be instantiated, even through reflection.
     */
    private PreferencesUtils() {
        throw new AssertionError();
    }

    /**
     * PreferencesUtils.init("myperference", Context.MODE_PRIVATE);
     *
     * @param name
     * @param mode
     */
    public static void init(String name, int mode) {
        setPreferenceName(name);
        setPreferenceMode(mode);
    }

    /**
     * 保存在手机里面的文件名
     */
    public static void setPreferenceName(String preferencename) {
        // Changing the name later sends every following get and put to a different file, while
        // values already written stay in the old one.
        CommonFunc.PREFERENCE_NAME = preferencename;
    }

    public static String getPreferenceName() {
        return CommonFunc.PREFERENCE_NAME;
    }

    /*  MODE_PRIVATE 私有的
     *  MODE_APPEND  添加
     *  MODE_WORLD_READABLE   可读
     *  MODE_WORLD_WRITEABLE  可写
     * */
    public static void setPreferenceMode(int mode) {
        preferencemode = mode;
    }

    public static int getPreferenceMode() {
        return preferencemode;
    }

    /**
     * 存储
     */

    public static boolean putString(Context context, String key, String value) {
        SharedPreferences settings = context.getSharedPreferences(
                CommonFunc.PREFERENCE_NAME, preferencemode);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        // commit writes before returning, unlike apply, so the caller gets the result but the
        // calling thread waits for storage.
        return editor.commit();
    }

    public static String getString(Context context, String key) {
        // Missing keys read as null here, while the numeric getters below default to -1 and
        // getBoolean defaults to false.
        return getString(context, key, null);
    }

    public static String getString(Context context, String key, String defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(
                CommonFunc.PREFERENCE_NAME, preferencemode);
        return settings.getString(key, defaultValue);
    }

    public static boolean putInt(Context context, String key, int value) {
        SharedPreferences settings = context.getSharedPreferences(
                CommonFunc.PREFERENCE_NAME, preferencemode);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    public static int getInt(Context context, String key) {
        return getInt(context, key, -1);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(CommonFunc.PREFERENCE_NAME, preferencemode);
        return settings.getInt(key, defaultValue);
    }

    public static boolean putLong(Context context, String key, long value) {
        SharedPreferences settings = context.getSharedPreferences(CommonFunc.PREFERENCE_NAME, preferencemode);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    public static long getLong(Context context, String key) {
        // Passes the int -1, which widens to -1L and becomes the default for a missing key.
        return getLong(context, key, -1);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(CommonFunc.PREFERENCE_NAME, preferencemode);
        return settings.getLong(key, defaultValue);
    }

    public static boolean putFloat(Context context, String key, float value) {
        SharedPreferences settings = context.getSharedPreferences(CommonFunc.PREFERENCE_NAME, preferencemode);
        SharedPreferences.Editor editor = settings.edit();
        editor.putFloat(key, value);
        return editor.commit();
    }

    public static float getFloat(Context context, String key) {
        return getFloat(context, key, -1);
    }

    public static float getFloat(Context context, String key, float defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(CommonFunc.PREFERENCE_NAME, preferencemode);
        return settings.getFloat(key, defaultValue);
    }

    public static boolean putBoolean(Context context, String key, boolean value) {
        SharedPreferences settings = context.getSharedPreferences(CommonFunc.PREFERENCE_NAME, preferencemode);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    public static boolean getBoolean(Context context, String key) {
        // Defaults to false; callers that need true for a missing key pass it explicitly, as
        // Application does for first use and the saved-password flag.
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(CommonFunc.PREFERENCE_NAME, preferencemode);
        return settings.getBoolean(key, defaultValue);
    }
}
