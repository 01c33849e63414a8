/*
 * Registration screen that collects a mobile number, an SMS code and a password, and requires the
 * agreement toggle to be on. Text watchers keep two buttons in step with the fields. The get-code
 * button is enabled only for an 11-character mobile number, and the register button only when all
 * three fields are non-empty. Requesting a code sends the number and, on success, starts a
 * TimeCount that relabels that button every second. Registering MD5-hashes the password, sends the
 * form, and on success closes this screen and opens LoginActivity. Keyboard actions chain focus
 * from field to field and submit from the password field.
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
import android.widget.ImageView;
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

/**
 * 注册
 */
public class RegisterActivity extends KEBaseActivity implements View.OnClickListener {

    /**
     * Self-reference so inner listener and callback classes can pass the activity as a context.
     */
    private RegisterActivity mContext = this;

    /**
     * Null until the first successful code request; kept so onDestroy can cancel it.
     */
    private TimeCount mTimeCount = null;
    private Button mGetMessageB, mRegisterB;
    private EditText mMobileET, mPasswordET, mMessageCodeET;
    private ImageView mYSSelectIV;
    private TextView mYSSelectTV, mYSTV;
    /**
     * Agreement toggle; it starts false, so registration is refused until the user taps the image
     * or its label.
     */
    private boolean ysFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        initView();
    }

    @Override
    protected void onDestroy() {
        // Stops the timer so no further onTick or onFinish touches the buttons once the screen is
        // destroyed.
        if (mTimeCount != null) {
            mTimeCount.cancel();
        }
        super.onDestroy();
    }

    /**
     * 初始化页面
     */
    private void initView() {
        RelativeLayout backL = (RelativeLayout) findViewById(R.id.activity_register_back);
        backL.setOnClickListener(this);

        mMobileET = (EditText) findViewById(R.id.activity_register_mobile);
        mMobileET.setOnEditorActionListener(new MobileEditorActionListener());
        mMobileET.setOnFocusChangeListener(new MobileFocusChangeListener());
        mMobileET.addTextChangedListener(new MobileTextChangerListener());

        mPasswordET = (EditText) findViewById(R.id.activity_register_password);
        mPasswordET.setOnEditorActionListener(new PasswordEditorActionListener());
        mPasswordET.setOnFocusChangeListener(new PasswordFocusChangeListener());
        mPasswordET.addTextChangedListener(new TextChangerListener());

        mMessageCodeET = (EditText) findViewById(R.id.activity_register_message_code);
        mMessageCodeET.setOnEditorActionListener(new MessageCodeEditorActionListener());
        mMessageCodeET.setOnFocusChangeListener(new MessageCodeFocusChangeListener());
        mMessageCodeET.addTextChangedListener(new TextChangerListener());

        mGetMessageB = (Button) findViewById(R.id.activity_register_get_message);
        mGetMessageB.setOnClickListener(this);

        mYSSelectIV = (ImageView) findViewById(R.id.register_yinsi_select_iv);
        mYSSelectIV.setOnClickListener(this);
        mYSSelectIV.setSelected(ysFlag);
        mYSSelectTV = (TextView) findViewById(R.id.register_yinsi_select_tv);
        mYSSelectTV.setOnClickListener(this);
        mYSTV = (TextView) findViewById(R.id.register_yinsi_tv);
        mYSTV.setOnClickListener(this);
        mRegisterB = (Button) findViewById(R.id.activity_register_register);
        mRegisterB.setOnClickListener(this);

        // Run once at start so both buttons begin disabled while the fields are empty.
        checkMobileEmpty();
        checkEmpty();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_register_get_message://获取验证码
                getSMSCodeFunc();
                break;
            case R.id.activity_register_back://返回
                APPActivityManager.getAppManager().finishActivity();
                break;
            case R.id.activity_register_register://注册
                registerFunc();
                break;
            // The image and its label share one toggle; the image's selected state mirrors ysFlag.
            case R.id.register_yinsi_select_iv:
            case R.id.register_yinsi_select_tv:
                ysFlag = !ysFlag;
                mYSSelectIV.setSelected(ysFlag);
                break;
            case R.id.register_yinsi_tv:
                CommonFunc.startActivity(mContext, WebViewActivity.class);
                break;
        }
    }

    /**
     * 检测是否为空
     */
    private void checkEmpty() {
        String mobile = CommonFunc.getStringFromET(mMobileET);
        String password = CommonFunc.getStringFromET(mPasswordET);
        String messageCode = CommonFunc.getStringFromET(mMessageCodeET);
        if (CommonFunc.isEmpty(mobile)
                || CommonFunc.isEmpty(password)
                || CommonFunc.isEmpty(messageCode)) {
            mRegisterB.setEnabled(false);
        } else {
            mRegisterB.setEnabled(true);
        }
    }

    /**
     * 检测手机号是否为空
     */
    private void checkMobileEmpty() {
        String mobile = CommonFunc.getStringFromET(mMobileET);
        // Example: a 10- or 12-character entry leaves the button disabled, and exactly 11 enables
        // it.
        if (CommonFunc.isEmpty(mobile) || mobile.length() != 11) {
            mGetMessageB.setEnabled(false);
        } else {
            mGetMessageB.setEnabled(true);
        }
    }

    /**
     * 获取验证码
     */
    private void getSMSCodeFunc() {
        // Disabled at once so repeated taps cannot send several requests; the no-network branch
        // and the callback turn it back on.
        mGetMessageB.setEnabled(false);
        mMessageCodeET.requestFocus();
        String mobileNo = CommonFunc.getStringFromET(mMobileET);
        if (CommonFunc.isEmpty(mobileNo)) {
            CommonFunc.showToast(this, getString(R.string.mobile_empty), Toast.LENGTH_SHORT);
            return;
        }
        if (!CommonFunc.telphoneCheck(mobileNo)) {
            CommonFunc.showToast(this, getString(R.string.register_confirm_mobile_right), Toast.LENGTH_SHORT);
            return;
        }
        // The network check comes last, after the number has been validated.
        if (!CommonFunc.netWorkStatusCheck(this)) {
            mGetMessageB.setEnabled(true);
            return;
        }
        CommonFunc.showLoading(mContext, getString(R.string.register_get_sms_loading));
        HttpClientHelper.obtainMessageCode(mobileNo, new GetMessageCallback());
    }

    /**
     * 开始倒计时
     */
    private void startCountDown(int seconds) {
        // Converts seconds to milliseconds with a 1000 ms tick; 60 gives a 60000 ms countdown.
        mTimeCount = new TimeCount(seconds * 1000, 1000);// 构造CountDownTimer对象
        mTimeCount.start();
    }

    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            mGetMessageB.setText("重新验证");
            mGetMessageB.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            mGetMessageB.setEnabled(false);
            // Integer division shows whole seconds left; for example, 59400 ms displays as 59.
            mGetMessageB.setText(millisUntilFinished / 1000 + "秒后可重发");
        }
    }

    /**
     * 获取验证码
     */
    private class GetMessageCallback extends StringCallback {
        @Override
        public void onError(Call call, Exception e, int i) {
            e.printStackTrace();
            CommonFunc.httpError(mContext, e.getMessage());
            mGetMessageB.setEnabled(true);
        }

        @Override
        public void onResponse(String s, int i) {
            JSONObject jsonObject = CommonFunc.httpResponse(mContext, s, Toast.LENGTH_SHORT);
            if (jsonObject != null) {
                // The countdown starts only when the reply parses to a JSON object; each tick then
                // disables the button again.
                startCountDown(60);
            }
            mGetMessageB.setEnabled(true);
        }
    }

    /**
     * 注册
     */
    private void registerFunc() {
        // The agreement check runs before any field is read, so unticked users get this message
        // even with empty fields.
        if(!ysFlag){
            CommonFunc.showToast(mContext,"请阅读用户协议与隐私政策并确认");
            return;
        }
        String mobile = CommonFunc.getStringFromET(mMobileET);
        String messageCode = CommonFunc.getStringFromET(mMessageCodeET);
        String password = CommonFunc.getStringFromET(mPasswordET);
        if (CommonFunc.isEmpty(mobile)
                || CommonFunc.isEmpty(password)
                || CommonFunc.isEmpty(messageCode)) {
            CommonFunc.showToast(this, getString(R.string.register_input_lack), Toast.LENGTH_SHORT);
        } else {
            // The password is read again and replaced by its MD5 hash, so only the hash is passed
            // to the request.
            password = MD5.encryptStrByMD5(CommonFunc.getStringFromET(mPasswordET));
            CommonFunc.showLoading(this, getString(R.string.register_register_loading));
            // Disabled until either callback returns, which blocks duplicate submissions.
            mRegisterB.setEnabled(false);
            HttpClientHelper.registerFunc(mobile, messageCode, password, new RegisterCallback());
        }
    }

    /**
     * 注册回调
     */
    private class RegisterCallback extends StringCallback {
        @Override
        public void onError(Call call, Exception e, int i) {
            e.printStackTrace();
            CommonFunc.httpError(mContext, e.getMessage());
            mRegisterB.setEnabled(true);
        }

        @Override
        public void onResponse(String s, int i) {
            JSONObject jsonObject = CommonFunc.httpResponse(mContext, s, Toast.LENGTH_SHORT);
            if (jsonObject != null) {
                // The register screen is finished through the activity manager before the login
                // screen is started.
                APPActivityManager.getAppManager().finishActivity();
                CommonFunc.startActivity(mContext, LoginActivity.class);
            }
            mRegisterB.setEnabled(true);
        }
    }

    /**
     * 手机号输入框换行事件
     */
    private class MobileEditorActionListener implements EditText.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // IME actions arrive with a null event, hence the null check before reading the key
            // code.
            if ((actionId == EditorInfo.IME_ACTION_NEXT || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                int mobileLength = CommonFunc.getStringFromET(mMobileET).length();
                // The event is consumed whether or not the number has 11 characters; a wrong
                // length only shows a toast.
                if (mobileLength == 11) {
                    mGetMessageB.requestFocus();
                } else {
                    CommonFunc.showToast(mContext, getString(R.string.mobile_error));
                }
                return true;
            }
            return false;
        }
    }

    /**
     * 手机号文本框焦点改变事件
     */
    private class MobileFocusChangeListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Runs on both gaining and losing focus and selects the whole entry.
            mMobileET.setSelection(0, mMobileET.getText().toString().length());
        }
    }

    /**
     * 验证码输入框换行事件
     */
    private class MessageCodeEditorActionListener implements EditText.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_NEXT || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                // Moves from the code field to the password field with its text fully selected.
                mPasswordET.requestFocus();
                mPasswordET.setSelection(0, mPasswordET.getText().toString().length());
                return true;
            }
            return false;
        }
    }

    /**
     * 密码输入框换行事件
     */
    private class PasswordEditorActionListener implements EditText.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_GO || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                // Submits by calling onClick with the register button, so the agreement and
                // empty-field checks still apply.
                onClick(mRegisterB);
                return true;
            }
            return false;
        }
    }

    /**
     * 密码输入框焦点事件
     */
    private class PasswordFocusChangeListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            mPasswordET.setSelection(0, mPasswordET.getText().toString().length());
        }
    }

    /**
     * 验证码输入框焦点改变事件
     */
    private class MessageCodeFocusChangeListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            mMessageCodeET.setSelection(0, mMessageCodeET.getText().toString().length());
        }
    }

    /**
     * 手机号文本框输入监听
     */
    private class MobileTextChangerListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The mobile field affects both buttons, so its watcher runs both checks; the other
            // fields only affect the register button.
            checkEmpty();
            checkMobileEmpty();
        }
    }

    /**
     * 文本框输入监听
     */
    private class TextChangerListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            checkEmpty();
        }
    }
}
