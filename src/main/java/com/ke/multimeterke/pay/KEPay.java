/*
 * Starts payments with the Alipay and WeChat SDKs and turns each SDK's outcome into a KEResult for
 * a KECallBack. Alipay runs blocking on a new thread and calls back there. WeChat stores the
 * callback and app id in static fields; WXPayEntryActivity reads the app id and then completes the
 * payment through onWXPayResp.
 */
package com.ke.multimeterke.pay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;

/**
 * 支付宝、微信支付
 */
public class KEPay {

    // 等待微信回调的callback及其appId，由WXPayEntryActivity取用
    private static KECallBack mWXCallBack;
    private static String mWXAppId;

    private Activity mActivity;

    private KEPay(Activity activity) {
        mActivity = activity;
    }

    public static KEPay getInstance(Activity activity) {
        // Each call builds a new instance bound to the given activity; only the WeChat fields are
        // shared.
        return new KEPay(activity);
    }

    /**
     * 支付宝支付，在子线程中调起
     */
    public void reqAliPay(final String orderInfo, final boolean showLoading, final KECallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new PayTask(mActivity).payV2(orderInfo, showLoading);
                String status = result.get("resultStatus");
                String ret;
                if ("9000".equals(status)) {
                    ret = KEResult.SUCCESS;
                } else if ("6001".equals(status)) {
                    ret = KEResult.CANCEL;
                } else if ("8000".equals(status) || "6004".equals(status)) {
                    // 处理中或结果未知，需向服务器查询
                    ret = KEResult.UNKNOWN;
                } else {
                    ret = KEResult.FAIL;
                }
                // done runs on the worker thread, so UI work in the callback has to be posted to
                // the main thread.
                callBack.done(new KEResult(ret));
            }
        }).start();
    }

    /**
     * 微信支付，结果由WXPayEntryActivity回调
     */
    public void reqWXPay(PayReq req, KECallBack callBack) {
        IWXAPI api = WXAPIFactory.createWXAPI(mActivity, req.appId);
        // Set before sendReq so the callback is in place whenever the response comes back; a
        // second reqWXPay before that response replaces the first callback, which then never
        // fires.
        mWXCallBack = callBack;
        mWXAppId = req.appId;
        // sendReq is skipped when registerApp fails; either failure clears the pending callback
        // and reports FAIL at once on the caller's thread.
        if (!api.registerApp(req.appId) || !api.sendReq(req)) {
            mWXCallBack = null;
            callBack.done(new KEResult(KEResult.FAIL));
        }
    }

    public static String getWXAppId() {
        return mWXAppId;
    }

    /**
     * 微信返回结果：0成功，-2取消，其他失败
     */
    public static void onWXPayResp(int errCode) {
        if (mWXCallBack == null) {
            return;
        }
        KECallBack callBack = mWXCallBack;
        // Cleared before dispatch so a repeated response is ignored and the callback may start a
        // new payment.
        mWXCallBack = null;
        switch (errCode) {
            case 0:
                callBack.done(new KEResult(KEResult.SUCCESS));
                break;
            case -2:
                callBack.done(new KEResult(KEResult.CANCEL));
                break;
            default:
                callBack.done(new KEResult(KEResult.FAIL));
                break;
        }
    }
}
