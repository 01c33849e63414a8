/*
 * Classifies the device's active connection into three int codes: none, wifi and mobile.
 */
package com.ke.multimeterke.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络类型判断
 */
public class NetWorkHelper {

    public static final int NETWORK_NONE = 0;   // 无网络
    public static final int NETWORK_WIFI = 1;   // wifi
    public static final int NETWORK_MOBIL = 2;  // 移动网络

    /**
     * 获取当前网络类型
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network, or one that is not yet connected, counts as none.
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        // Any connected type other than mobile, such as ethernet, is reported as NETWORK_WIFI.
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? NETWORK_MOBIL : NETWORK_WIFI;
    }
}
