/*
 * Screen that confirms account cancellation. The user must tick an agreement check mark before the
 * confirm button is enabled. Confirming sends the stored phone number to the server through
 * HttpClientHelper. MyStringCallback handles the reply: status 0 clears the stored login data,
 * closes this screen and MainActivity, and opens LoginActivity; any other status shows the
 * server's error text.
 */
package com.ke.multimeterke.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.ke.multimeterke.R;
import com.ke.multimeterke.base.KEBaseActivity;
import com.ke.multimeterke.http.HttpClientHelper;
import com.ke.multimeterke.util.APPActivityManager;
import com.ke.multimeterke.util.Application;
import com.ke.multimeterke.util.CommonFunc;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONObject;

public class CancellationActivity extends KEBaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancellation);
        initView();
    }

    /**
     * Check mark whose selected state always matches whether the confirm button is enabled.
     */
    ImageView checkIV;
    Button cancellationBtn;

    private void initView() {
        findViewById(R.id.activity_cancellation_back).setOnClickListener(this);
        checkIV = (ImageView) findViewById(R.id.cancellation_check_iv);
        checkIV.setOnClickListener(this);
        findViewById(R.id.cancellation_cancellation_tv).setOnClickListener(this);
        cancellationBtn = (Button) findViewById(R.id.cancellation_ok_button);
        cancellationBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_cancellation_back:
                APPActivityManager.getAppManager().finishActivity();
                break;
            // Each tap flips the selection and sets the button to match, so the cancellation
            // request can only be sent while the box is ticked.
            case R.id.cancellation_check_iv:
                if (checkIV.isSelected()) {
                    checkIV.setSelected(false);
                    cancellationBtn.setEnabled(false);
                } else {
                    checkIV.setSelected(true);
                    cancellationBtn.setEnabled(true);
                }
                break;
            case R.id.cancellation_cancellation_tv:
                // The linked text opens WebViewActivity, passing an activityType extra of 1 as its
                // only data.
                Intent intent = new Intent();
                intent.putExtra("activityType", 1);
                CommonFunc.startActivity(CancellationActivity.this, WebViewActivity.class, intent);
                break;
            case R.id.cancellation_ok_button:
                deleteFunc();
                break;
        }
    }

    /**
     * If the network check fails, the method returns without changing anything. Otherwise the
     * button is disabled before the request, so repeated taps cannot send a second cancellation
     * while one is pending. MyStringCallback re-enables it on both error and response.
     */
    private void deleteFunc() {
        if (!CommonFunc.netWorkStatusCheck(Application.getAppContext())) {
            return;
        }
        cancellationBtn.setEnabled(false);
        CommonFunc.showLoading(this, getString(R.string.loading));
        HttpClientHelper.cancellationParams(Application.getPhoneNumber(), new MyStringCallback());
    }

    private class MyStringCallback extends StringCallback {

        @Override
        public void onError(Call call, Exception e, int id) {
            e.printStackTrace();
            CommonFunc.httpError(CancellationActivity.this, e.getMessage());
            cancellationBtn.setEnabled(true);
        }

        @Override
        public void onResponse(String response, int id) {
            cancellationBtn.setEnabled(true);
            // httpResponse returns null for a reply it does not accept, and in that case nothing
            // more happens here.
            JSONObject jObject = CommonFunc.httpResponse(CancellationActivity.this, response, Toast.LENGTH_LONG);
            if (jObject != null) {
                int status = CommonFunc.getJsonIntByKey(jObject, "status");
                // Status 0 means success. The login flag and stored author data are cleared first.
                // Then both this activity and MainActivity are finished, so back navigation cannot
                // return to the logged-in screens, and LoginActivity is started.
                if (status == 0) {
                    CommonFunc.showToast(CancellationActivity.this, "注销成功");
                    Application.setIsLogin(false);
                    Application.clearAuthorData();
                    APPActivityManager.getAppManager().finishActivity();
                    APPActivityManager.getAppManager().finishActivity(MainActivity.class);
                    CommonFunc.startActivity(CancellationActivity.this, LoginActivity.class);
                } else {
                    String error = CommonFunc.getJsonStringByKey(jObject, "error");
                    CommonFunc.showToast(CancellationActivity.this, error);
                }
            }
        }
    }
}
