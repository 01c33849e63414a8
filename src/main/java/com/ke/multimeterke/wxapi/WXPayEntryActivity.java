/*
 * Receives WeChat's payment response, forwards its error code to KEPay and closes itself. It
 * builds the API with the app id that reqWXPay stored, so it depends on that call having run
 * earlier in the same process.
 */
package com.ke.multimeterke.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ke.multimeterke.pay.KEPay;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调页面，由微信启动
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI mApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApi = WXAPIFactory.createWXAPI(this, KEPay.getWXAppId());
        if (!mApi.handleIntent(getIntent(), this)) {
            // An intent the SDK cannot handle leaves nothing to wait for, so the screen closes.
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the newest delivery.
        setIntent(intent);
        mApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        KEPay.onWXPayResp(resp.errCode);
        finish();
    }
}
