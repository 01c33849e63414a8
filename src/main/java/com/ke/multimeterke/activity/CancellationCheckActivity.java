/*
 * SMS verification step that comes before account cancellation. Tapping the get-code text starts a
 * 60-second TimeCount and requests a code for the stored phone number. Typing four characters
 * triggers checkDeleteMsg, and when the server returns status 0 its CheckStringCallback enables
 * the next button and stops the countdown. The next button then replaces this screen with
 * CancellationActivity. TimeCount and both callbacks share getCodeTV, nextBtn and timeCount.
 */
package com.ke.multimeterke.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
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

public class CancellationCheckActivity extends KEBaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancellation_check);
        initView();
    }

    /**
     * timeCount is created by a field initializer when the activity is constructed, so it is
     * non-null here even if no code was ever requested. Cancelling it stops further updates to
     * getCodeTV after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        timeCount.cancel();
        super.onDestroy();
    }

    EditText codeET;
    TextView getCodeTV;
    Button nextBtn;

    private void initView() {
        // The phone label on the next line keeps the first three and last four digits, so
        // 12345678901 becomes +86 123****8901. The stored number must have at least 11 characters,
        // or substring throws.
        findViewById(R.id.activity_cancellation_check_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.cancellation_check_tv)).setText("+86 " + Application.getPhoneNumber().substring(0, 3) + "****" + Application.getPhoneNumber().substring(7, 11));
        codeET = (EditText) findViewById(R.id.cancellation_check_et);
        codeET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Verification runs automatically as soon as the field holds exactly 4 characters. A
            // fifth character does not trigger it, but deleting back to four sends another check.
            @Override
            public void afterTextChanged(Editable s) {
                if (!CommonFunc.isEmpty(s.toString())) {
                    if (s.length() == 4) {
                        checkDeleteMsg();
                    }
                }
            }
        });
        getCodeTV = (TextView) findViewById(R.id.cancellation_check_get_code_tv);
        getCodeTV.setOnClickListener(this);
        nextBtn = (Button) findViewById(R.id.cancellation_check_next_btn);
        nextBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_cancellation_check_back:
                APPActivityManager.getAppManager().finishActivity();
                break;
            case R.id.cancellation_check_get_code_tv:
                sendDeleteMsg();
                break;
            case R.id.cancellation_check_next_btn:
                APPActivityManager.getAppManager().finishActivity();
                CommonFunc.startActivity(CancellationCheckActivity.this, CancellationActivity.class);
                break;
        }
    }

    /**
     * The whole field text is sent as the code. The loading dialog shown here is dismissed at the
     * end of CheckStringCallback.onResponse.
     */
    private void checkDeleteMsg() {
        if (!CommonFunc.netWorkStatusCheck(Application.getAppContext())) {
            return;
        }
        CommonFunc.showLoading(this, getString(R.string.loading));
        HttpClientHelper.checkSMSParams(Application.getPhoneNumber(), String.valueOf(codeET.getText()), new CheckStringCallback());
    }

    private class CheckStringCallback extends StringCallback {

        @Override
        public void onError(Call call, Exception e, int id) {
            e.printStackTrace();
            CommonFunc.httpError(CancellationCheckActivity.this, e.getMessage());
            // After a failed request the next button stays disabled, so the user cannot proceed
            // without a confirmed code.
            nextBtn.setEnabled(false);
        }

        @Override
        public void onResponse(String response, int id) {
            JSONObject jObject = CommonFunc.httpResponse(CancellationCheckActivity.this, response, Toast.LENGTH_LONG);
            if (jObject != null) {
                int status = CommonFunc.getJsonIntByKey(jObject, "status");
                if (status == 0) {
                    getCodeTV.setText("验证成功");
                    nextBtn.setEnabled(true);
                    // Cancelling the countdown stops onTick from overwriting the success label and
                    // onFinish from re-enabling the get-code text.
                    timeCount.cancel();
                } else {
                    String error = CommonFunc.getJsonStringByKey(jObject, "error");
                    CommonFunc.showToast(CancellationCheckActivity.this, error);
                }
            }
            CommonFunc.dismissLoading();
        }
    }

    /**
     * The countdown starts before the request is sent, so the get-code text is disabled at once.
     */
    private void sendDeleteMsg() {
        if (!CommonFunc.netWorkStatusCheck(Application.getAppContext())) {
            return;
        }
        codeET.setEnabled(true);
        timeCount.start();
        HttpClientHelper.getSMSParams(Application.getPhoneNumber(), new MyStringCallback());
    }

    /**
     * 60000 ms in total with a 1000 ms tick gives a 60-second lock before another code can be
     * requested.
     */
    TimeCount timeCount = new TimeCount(60000, 1000);

    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // When the countdown ends, the text becomes clickable again so another code can be
            // requested.
            getCodeTV.setText("重新发送");
            getCodeTV.setEnabled(true);
            getCodeTV.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            getCodeTV.setClickable(false);
            getCodeTV.setEnabled(false);
            // Integer division drops the partial second, so 59400 ms remaining shows as 59s.
            getCodeTV.setText(millisUntilFinished / 1000 + "s");
        }
    }

    private class MyStringCallback extends StringCallback {

        @Override
        public void onError(Call call, Exception e, int id) {
            e.printStackTrace();
            CommonFunc.httpError(CancellationCheckActivity.this, e.getMessage());
        }

        @Override
        public void onResponse(String response, int id) {
            JSONObject jObject = CommonFunc.httpResponse(CancellationCheckActivity.this, response, Toast.LENGTH_LONG);
            if (jObject != null) {
                int status = CommonFunc.getJsonIntByKey(jObject, "status");
                // Status 0 needs no action because the countdown is already running. Any other
                // status stops the countdown and shows the server's error text.
                if (status != 0) {
                    timeCount.cancel();
                    String error = CommonFunc.getJsonStringByKey(jObject, "error");
                    CommonFunc.showToast(CancellationCheckActivity.this, error);
                }
            }
        }
    }
}
