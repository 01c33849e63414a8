/*
 * Lets a user reset their password using their mobile number, an SMS code and a new password. The
 * three inputs' text watchers call checkMobileEmpty and checkEmpty, which enable the "get code"
 * and "submit" buttons. The code request and the reset request both run through HttpClientHelper
 * with StringCallback handlers, and each handler re-enables its button when the reply arrives. A
 * successful code request starts a 60-second TimeCount, which holds the "get code" button disabled
 * and shows the seconds left. A successful reset closes this screen and opens LoginActivity.
 */
package com.ke.multimeterke.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ke.multimeterke.R;
import com.ke.multimeterke.base.KEBaseActivity;
import com.ke.multimeterke.http.HttpClientHelper;
import com.ke.multimeterke.util.APPActivityManager;
import com.ke.multimeterke.util.CommonFunc;
import com.ke.multimeterke.util.MD5;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONObject;

public class RetrievePasswordActivity extends KEBaseActivity implements View.OnClickListener{
    /**
     * Holds the outer instance so inner listeners and callbacks can pass it where a context is
     * needed.
     */
    private RetrievePasswordActivity mContext = this;
    private Button mRetrievePasswordB;
    private Button mGetMessageB;
    private EditText mMobileET;
    private EditText mPasswordET;
    private EditText mMessageCodeET;

    /**
     * Holds the most recent countdown, or null until the first successful code request, so
     * onDestroy can cancel it.
     */
    private TimeCount mTimeCount = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retrieve_password);
        initView();
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops later ticks from writing to the button after the activity is
        // destroyed.
        if (mTimeCount != null) {
            mTimeCount.cancel();
        }
        super.onDestroy();
    }

    private void initView() {
        RelativeLayout llBack = (RelativeLayout) findViewById(R.id.activity_retrieve_password_back);
        llBack.setOnClickListener(this);

        mMobileET = (EditText) findViewById(R.id.activity_retrieve_password_mobile);
        mMobileET.setOnEditorActionListener(new MobileEditorActionListener());
        mMobileET.setOnFocusChangeListener(new MobileFocusChangeListener());
        // Only the mobile field uses the watcher that also runs checkMobileEmpty, because only the
        // mobile number decides whether a code can be requested.
        mMobileET.addTextChangedListener(new MobileTextChangerListener());

        mPasswordET = (EditText) findViewById(R.id.activity_retrieve_password_password);
        mPasswordET.setOnEditorActionListener(new PasswordEditorActionListener());
        mPasswordET.setOnFocusChangeListener(new PasswordFocusChangeListener());
        mPasswordET.addTextChangedListener(new TextChangerListener());

        mMessageCodeET = (EditText) findViewById(R.id.activity_retrieve_password_message_code);
        mMessageCodeET.setOnEditorActionListener(new MessageCodeEditorActionListener());
        mMessageCodeET.setOnFocusChangeListener(new MessageCodeFocusChangeListener());
        mMessageCodeET.addTextChangedListener(new TextChangerListener());

        mGetMessageB = (Button) findViewById(R.id.activity_retrieve_password_get_message);
        mGetMessageB.setOnClickListener(this);

        mRetrievePasswordB = (Button) findViewById(R.id.activity_retrieve_password_button);
        mRetrievePasswordB.setOnClickListener(this);

        // Text watchers fire only on edits, so both checks run once here to set the buttons'
        // starting enabled state from whatever the fields already hold.
        checkMobileEmpty();
        checkEmpty();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_retrieve_password_back:{
                // Closes the current screen through the app's activity manager instead of calling
                // finish() directly.
                APPActivityManager.getAppManager().finishActivity();
                break;
            }
            case R.id.activity_retrieve_password_button:
                retrieveFunc();
                break;
            case R.id.activity_retrieve_password_get_message:{
                getSMSCodeFunc();
                break;
            }
            default:
                break;
        }
    }

    /**
     * The submit button is enabled only when all three fields are non-empty; their content is not
     * validated here.
     */
    private void checkEmpty() {
        String mobile = CommonFunc.getStringFromET(mMobileET);
        String password = CommonFunc.getStringFromET(mPasswordET);
        String messageCode = CommonFunc.getStringFromET(mMessageCodeET);
        if (CommonFunc.isEmpty(mobile) || CommonFunc.isEmpty(password) || CommonFunc.isEmpty(messageCode)) {
            mRetrievePasswordB.setEnabled(false);
        } else {
            mRetrievePasswordB.setEnabled(true);
        }
    }

    private void checkMobileEmpty() {
        String mobile = CommonFunc.getStringFromET(mMobileET);
        // Accepts exactly 11 characters, so a 10-character entry keeps the button disabled, and
        // typing the eleventh enables it.
        if (CommonFunc.isEmpty(mobile) || mobile.length() != 11) {
            mGetMessageB.setEnabled(false);
        } else {
            mGetMessageB.setEnabled(true);
        }
    }

    private void getSMSCodeFunc() {
        // The button is disabled before validation; on the two toast returns below it stays
        // disabled until the next mobile edit runs checkMobileEmpty again.
        mGetMessageB.setEnabled(false);
        mMessageCodeET.requestFocus();
        String mobile = CommonFunc.getStringFromET(mMobileET);
        if (CommonFunc.isEmpty(mobile)) {
            CommonFunc.showToast(this, getString(R.string.mobile_empty), Toast.LENGTH_SHORT);
            return;
        } else if (!CommonFunc.telphoneCheck(mobile)) {
            CommonFunc.showToast(this, getString(R.string.register_confirm_mobile_right), Toast.LENGTH_SHORT);
            return;
        }

        // Without a network the button is re-enabled right away, since no callback will run to do
        // it.
        if (!CommonFunc.netWorkStatusCheck(this)) {
            mGetMessageB.setEnabled(true);
            return;
        }
        CommonFunc.showLoading(mContext, getString(R.string.register_get_sms_loading));
        HttpClientHelper.obtainRetrievePasswordMessageCode(mobile, new GetMessageCallback());
    }

    private void startCountDown(int second) {
        // Converts seconds to milliseconds with a one-second tick, e.g. 60 gives 60000 ms and
        // about 60 onTick calls.
        mTimeCount = new TimeCount(second*1000, 1000);
        mTimeCount.start();
    }

    private void retrieveFunc() {
        String mobile = CommonFunc.getStringFromET(mMobileET);
        String messageCode = CommonFunc.getStringFromET(mMessageCodeET);
        String password = CommonFunc.getStringFromET(mPasswordET);
        // Repeats the emptiness check because the password field's GO/Enter action calls this
        // through onClick even when the button is disabled.
        if (CommonFunc.isEmpty(mobile) || CommonFunc.isEmpty(password) || CommonFunc.isEmpty(messageCode)) {
            CommonFunc.showToast(this, getString(R.string.register_input_lack), Toast.LENGTH_SHORT);
        } else {
            CommonFunc.showLoading(this, getString(R.string.register_register_loading));
            // The password is sent as its MD5 hash, not as typed text.
            String pass = MD5.encryptStrByMD5(CommonFunc.getStringFromET(mPasswordET));
            // Disabled to block repeat submissions; RetrievePasswordCallback re-enables it on both
            // success and error.
            mRetrievePasswordB.setEnabled(false);
            HttpClientHelper.retrievePasswordFunc(mobile, messageCode, pass, new RetrievePasswordCallback());
        }
    }
    /**
     * Counts down the resend wait on the "get code" button, keeping it disabled on each tick and
     * re-enabling it with a retry label when the time runs out.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }
        @Override
        public void onFinish() {
            mGetMessageB.setText("重新验证");
            mGetMessageB.setEnabled(true);
        }
        @Override
        public void onTick(long millisUntilFinished) {
            mGetMessageB.setEnabled(false);
            // Integer division shows whole seconds, e.g. 59400 ms left displays 59.
            mGetMessageB.setText(millisUntilFinished / 1000 + "秒后可重发");
        }
    }

    private class RetrievePasswordCallback extends StringCallback{

        @Override
        public void onError(Call call, Exception e, int id) {
            e.printStackTrace();
            CommonFunc.httpError(mContext, e.getMessage());
            mRetrievePasswordB.setEnabled(true);
        }

        @Override
        public void onResponse(String response, int id) {
            // A null result from httpResponse means the reply was not a success, so the screen
            // stays open for another try.
            JSONObject jsonObject = CommonFunc.httpResponse(mContext, response, Toast.LENGTH_SHORT);
            if (jsonObject != null) {
                APPActivityManager.getAppManager().finishActivity();
                CommonFunc.startActivity(mContext, LoginActivity.class);
            }
            mRetrievePasswordB.setEnabled(true);
        }
    }

    private class GetMessageCallback extends StringCallback {

        @Override
        public void onError(Call call, Exception e, int id) {
            e.printStackTrace();
            CommonFunc.httpError(mContext, e.getMessage());
            mGetMessageB.setEnabled(true);
        }

        @Override
        public void onResponse(String response, int id) {
            JSONObject jsonObject = CommonFunc.httpResponse(mContext, response, Toast.LENGTH_SHORT);
            if (jsonObject != null) {
                // The countdown's onTick disables the button again, which overrides the
                // setEnabled(true) call that follows.
                startCountDown(60);
            }
            mGetMessageB.setEnabled(true);
        }
    }

    private class PasswordFocusChangeListener implements View.OnFocusChangeListener {

        public void onFocusChange(View v, boolean hasFocus) {
            // Selects the whole content on any focus change because hasFocus is ignored, so
            // retyping replaces the old value.
            mPasswordET.setSelection(0, mPasswordET.getText().toString().length());
        }
    }

    private class MessageCodeFocusChangeListener implements View.OnFocusChangeListener {

        public void onFocusChange(View v, boolean hasFocus) {
            mMessageCodeET.setSelection(0, mMessageCodeET.getText().toString().length());
        }
    }

    private class MobileFocusChangeListener implements View.OnFocusChangeListener {

        public void onFocusChange(View v, boolean hasFocus) {
            mMobileET.setSelection(0, mMobileET.getText().toString().length());
        }
    }

    private class MobileTextChangerListener implements TextWatcher {

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            checkEmpty();
            checkMobileEmpty();
        }
    }

    private class TextChangerListener implements TextWatcher {

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            checkEmpty();
        }
    }

    private class MessageCodeEditorActionListener implements TextView.OnEditorActionListener {

        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Handles both the keyboard's NEXT action and a hardware Enter key; the event is
            // null-checked because IME actions can arrive without a KeyEvent.
            if (actionId == EditorInfo.IME_ACTION_NEXT || (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                mPasswordET.requestFocus();
                mPasswordET.setSelection(0, mPasswordET.getText().toString().length());
                return true;
            }
            return false;
        }
    }

    private class PasswordEditorActionListener implements TextView.OnEditorActionListener {

        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_GO || (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                // Goes through onClick, so GO or Enter on the password field runs the same
                // retrieveFunc path as tapping submit.
                onClick(mRetrievePasswordB);
                return true;
            }
            return false;
        }
    }

    private class MobileEditorActionListener implements TextView.OnEditorActionListener {

        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_NEXT || (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                String mobile = CommonFunc.getStringFromET(mMobileET);
                // Focus moves to the "get code" button only for an 11-character number; otherwise
                // a toast appears and focus stays. Either way the action is consumed.
                if (mobile.length() == 11) {
                    mGetMessageB.requestFocus();
                } else {
                    CommonFunc.showToast(mContext, getString(R.string.mobile_error));
                }
                return true;
            }
            return false;
        }
    }
}
