/*
 * Collects static helpers shared by the screens: tolerant JSON reads and writes, a common handler
 * for server replies, toasts, two tracked progress dialogs, number parsing, money rounding and
 * device checks. The dialogs live in static fields, so one loading dialog and one progress dialog
 * exist at a time. httpResponse and httpError dismiss both before reporting, so request code can
 * show a dialog and rely on the reply handler to close it. The parsers return a default instead of
 * throwing.
 */
package com.ke.multimeterke.util;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.Toast;

import com.ke.multimeterke.entity.ConsDetailEntity;
import com.ke.multimeterke.http.HttpClientHelper;
import com.ke.multimeterke.http.NetWorkHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

/**
 * 公用方法
 */
public class CommonFunc {

    // preference文件名，由PreferencesUtils设置
    public static String PREFERENCE_NAME;
    // APP安装包下载地址
    public static String mApkUrl = HttpClientHelper.Basic_Url + "apk/MultimeterKE.apk";
    // 分享二维码图片地址
    public static String mShareImageURL = HttpClientHelper.Basic_Url + "images/share_qr.png";

    // 网上国网APP包名
    private static final String SGCC_PACKAGE = "com.sgcc.wsgw.cn";
    private static final String HTTP_FAIL = "网络请求失败，请稍后重试";

    /**
     * Each field holds at most one dialog; showing another first dismisses the current one.
     */
    private static ProgressDialog mLoadingDialog;
    private static ProgressDialog mProgressDialog;

    /**
     * 缴费项目，toNumber()即itemType（1~9）
     */
    public enum consItem {
        electricity, tapWater, warmWater, recycledWater, drinkingWater, gas, heating, cooling, propertyManageFee;

        public int toNumber() {
            // Numbers follow declaration order: electricity is 1 and propertyManageFee is 9, so
            // reordering the constants changes every number.
            return ordinal() + 1;
        }
    }

    public static ConsDetailEntity obtainConsDetailEntity(String itemType, List<ConsDetailEntity> list) {
        // Gives the first entry whose itemType equals the argument and skips null entries; a null
        // list or no match gives null.
        if (list == null) return null;
        for (ConsDetailEntity entity : list) {
            if (entity != null && itemType.equals(entity.itemType)) {
                return entity;
            }
        }
        return null;
    }

    /************************ JSON ************************/

    public static void putJson(JSONObject jo, String key, Object value) {
        try {
            // A JSONException, for example from a NaN or infinite number, is logged and the key is
            // left unset.
            jo.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static String getJsonStringByKey(JSONObject jo, String key) {
        return getJsonStringByKey(jo, key, "");
    }

    // 嵌套的对象或数组返回其JSON文本
    public static String getJsonStringByKey(JSONObject jo, String key, String defaultValue) {
        // Missing keys and JSON null both give the default; any other value goes through toString,
        // so the number 12 becomes "12".
        if (jo == null || jo.isNull(key)) return defaultValue;
        return jo.opt(key).toString();
    }

    public static int getJsonIntByKey(JSONObject jo, String key) {
        return getJsonIntByKey(jo, key, 0);
    }

    public static int getJsonIntByKey(JSONObject jo, String key, int defaultValue) {
        if (jo == null) return defaultValue;
        // optInt also converts numeric strings and truncates decimals, so "5" gives 5 and 3.7
        // gives 3; anything else gives the default.
        return jo.optInt(key, defaultValue);
    }

    public static JSONObject getJsonObjectByKey(JSONObject jo, String key) {
        // Null when jo is null, the key is missing or the value is not an object.
        return jo == null ? null : jo.optJSONObject(key);
    }

    public static JSONArray getJsonArrayByKey(JSONObject jo, String key) {
        return jo == null ? null : jo.optJSONArray(key);
    }

    public static JSONArray stringToJSONArray(String str) {
        // Never returns null: empty or malformed text yields an empty array.
        if (!isEmpty(str)) {
            try {
                return new JSONArray(str);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new JSONArray();
    }

    /************************ 请求响应 ************************/

    /**
     * status为0时返回响应对象，否则提示error并返回null
     */
    public static JSONObject httpResponse(Context context, String response, int toastLength) {
        // Both dialogs are closed first, whatever the outcome.
        dismissLoading();
        dismissProgress();
        String error = "";
        try {
            JSONObject jo = new JSONObject(response);
            // A missing status reads as -1, so only an explicit 0 counts as success. Example:
            // {"status":1,"error":"x"} shows x and returns null.
            if (jo.optInt("status", -1) == 0) {
                return jo;
            }
            error = jo.optString("error");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unparsable replies, and failures without an error text, fall back to the generic network
        // message.
        showToast(context, isEmpty(error) ? HTTP_FAIL : error, toastLength);
        return null;
    }

    public static void httpError(Context context, String msg) {
        // Closes both dialogs and shows the same generic message as a failed reply.
        dismissLoading();
        dismissProgress();
        showToast(context, HTTP_FAIL);
    }

    /************************ 界面 ************************/

    public static void showToast(Context context, String text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    public static void showLoading(Context context, String msg) {
        showLoading(context, msg, false);
    }

    public static void showLoading(Context context, String msg, boolean cancelable) {
        // Dismissing first keeps the old dialog from being left on screen when the field is
        // replaced.
        dismissLoading();
        mLoadingDialog = new ProgressDialog(context);
        mLoadingDialog.setMessage(msg);
        mLoadingDialog.setCancelable(cancelable);
        mLoadingDialog.show();
    }

    public static void dismissLoading() {
        if (isShowing()) {
            mLoadingDialog.dismiss();
        }
        // Cleared even when the dialog is not showing, so isShowing stays false until the next
        // showLoading.
        mLoadingDialog = null;
    }

    public static boolean isShowing() {
        return mLoadingDialog != null && mLoadingDialog.isShowing();
    }

    public static void showProgress(Context context, String msg) {
        dismissProgress();
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage(msg);
        // The user can never cancel this dialog; it closes only through dismissProgress or the
        // reply handlers.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    public static void dismissProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
    }

    public static void startActivity(Context context, Class<?> cls) {
        startActivity(context, cls, new Intent());
    }

    public static void startActivity(Context context, Class<?> cls, Intent intent) {
        intent.setClass(context, cls);
        context.startActivity(intent);
    }

    public static String getStringFromET(EditText et) {
        return et.getText().toString().trim();
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before truncation rounds the result: 10.3dp at density 2.0 is 20.6 + 0.5 =
        // 21.1, giving 21.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /************************ 规则 ************************/

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    // 大陆手机号：1开头，第二位3~9，共11位
    public static boolean telphoneCheck(String mobile) {
        // matches needs the whole string to fit: "13800000001" passes, while the 10-digit
        // "1380000000" and "12800000001" fail.
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }

    public static int toInt(String str) {
        return toInt(str, 0);
    }

    public static int toInt(String str, int defaultValue) {
        try {
            // Null, blank or decimal text such as "4.2" lands in the catch and gives the default;
            // " 42 " gives 42.
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    // 四舍五入保留两位小数
    public static double toDF2Double(String str) {
        try {
            // The text is parsed exactly, so "1.005" rounds to 1.01; bad or null text gives 0.
            return new BigDecimal(str.trim()).setScale(2, RoundingMode.HALF_UP).doubleValue();
        } catch (Exception e) {
            return 0;
        }
    }

    public static double toDF2Double(double value) {
        // valueOf goes through the double's shortest decimal text, so 1.005 becomes 1.01 instead
        // of the 1.00 its raw binary value would give.
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    public static String doubletoDF2String(double value) {
        // Always two decimals and never exponent form: 3.1 gives "3.10" and 1e7 gives
        // "10000000.00".
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    // 元转分
    public static int yuanToFen(String yuan) {
        try {
            // Moves the point two places and rounds half up: "12.345" gives 1235 and "0.1" gives
            // 10; unparsable text gives 0.
            return new BigDecimal(yuan.trim()).movePointRight(2).setScale(0, RoundingMode.HALF_UP).intValue();
        } catch (Exception e) {
            return 0;
        }
    }

    // 非空的部分以空格连接
    public static String formatConsDesc(String[] descs) {
        StringBuilder sb = new StringBuilder();
        for (String desc : descs) {
            // Null and empty parts are skipped without leaving double spaces: {"a", "", null, "b"}
            // gives "a b".
            if (isEmpty(desc)) continue;
            if (sb.length() > 0) sb.append(" ");
            sb.append(desc);
        }
        return sb.toString();
    }

    /************************ 设备与APP ************************/

    public static boolean netWorkStatusCheck(Context context) {
        if (NetWorkHelper.getNetworkType(context) != NetWorkHelper.NETWORK_NONE) {
            return true;
        }
        // The toast is a side effect, so callers only need to return when this is false.
        showToast(context, "网络未连接，请检查网络设置");
        return false;
    }

    public static boolean netWorkEquals(Context context, int type) {
        return NetWorkHelper.getNetworkType(context) == type;
    }

    public static String getAndroidUniqueCode(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    // 是否还需动态申请READ_PHONE_STATE权限
    public static boolean obtainReadPhonePermission(Activity activity) {
        // True means the permission still has to be requested; below API level M it is granted at
        // install, so the result is false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED;
    }

    // apk下载目录
    public static String getFilePath(Context context) {
        File dir = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage is unavailable, and the internal
        // files directory is used then.
        return (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
    }

    public static void openDial(Context context, String phone) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call.
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    // 打开网上国网APP
    public static void startSGCC(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(SGCC_PACKAGE);
        // A null launch intent means the package is not installed or has no launcher activity.
        if (intent == null) {
            showToast(context, "未安装网上国网APP");
            return;
        }
        context.startActivity(intent);
    }

    public static void exitApp(Activity activity) {
        // Finishes every tracked activity and kills the process, so nothing after this call runs.
        APPActivityManager.getAppManager().AppExit(activity);
    }

    // 保存推送别名并启动推送
    public static void setAlias(Context context, String alias) {
        // Saved first, so the stored alias is already in place when initJPush runs.
        PreferencesUtils.putString(context, "MMeterRK_PushAlias", alias);
        Application.initJPush();
    }
}
