/*
 * Runs the login screen. The phone and password fields enable the login button only while both
 * hold text. The button, or Go/Enter on the password field, goes through onClick, which may first
 * ask for READ_PHONE_STATE once before loginFunc. loginFunc checks the network, the phone length
 * and the agreement toggle ysFlag, then sends the request. MyStringCallback hands a parsed reply
 * to loginSuccess, which stores the token and user data and switches to MainActivity. When
 * Application's save-password flag is set, the stored phone and password are put back into the
 * fields at start.
 */
package com.ke.multimeterke.activity;

import android.Manifest;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ke.multimeterke.R;
import com.ke.multimeterke.base.KEBaseActivity;
import com.ke.multimeterke.http.HttpClientHelper;
import com.ke.multimeterke.util.APPActivityManager;
import com.ke.multimeterke.util.Application;
import com.ke.multimeterke.util.CommonFunc;
import com.ke.multimeterke.util.MD5;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 用户登录界面
 */
public class LoginActivity extends KEBaseActivity implements View.OnClickListener {

    private LoginActivity mContext = this;

    private EditText mMobileET;
    private EditText mPasswordET;
    private Button mLoginB;
    private ToggleButton mSavePasswordTB;
    private TextView mRegisterTV;
    private TextView mRetrievePasswordTV;

    private TextView mYSTV;
    /**
     * Whether the user ticked the user-agreement/privacy item; it starts false on every creation,
     * so it must be ticked again before each login, and loginFunc stops with a toast while it is
     * false.
     */
    private boolean ysFlag = false;
    private ImageView mYSSelectIV;
    private TextView mYSSelectTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        enableSlideFinish = false;  //设置该Activity不可侧滑finish
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
    }

    private void initView() {
        mMobileET = findViewById(R.id.activity_login_account);
        mMobileET.setOnEditorActionListener(new MobileEditorActionListener());
        mMobileET.setOnFocusChangeListener(new MobileFocusChangeListener());
        // The phone and password fields each get their own watcher, and both re-run checkEmpty
        // after every edit.
        mMobileET.addTextChangedListener(new TextChangerListener());

        mPasswordET = findViewById(R.id.activity_login_password);
        mPasswordET.setOnEditorActionListener(new PasswordEditorActionListener());
        mPasswordET.setOnFocusChangeListener(new PasswordFocusChangeListener());
        mPasswordET.addTextChangedListener(new TextChangerListener());

        mSavePasswordTB = findViewById(R.id.activity_login_save_password_tb);  //保存密码
        mSavePasswordTB.setOnCheckedChangeListener(new SavePasswordCheckListener());
        // The listener is attached first, so restoring a true flag here fires it and writes the
        // same value straight back to Application.
        mSavePasswordTB.setChecked(Application.getSavePasswordFlag());

        mRegisterTV = findViewById(R.id.activity_login_register);  //点击注册
        mRegisterTV.setOnClickListener(this);
        mRetrievePasswordTV = findViewById(R.id.activity_login_retrieve_password);  //点击找回密码
        mRetrievePasswordTV.setOnClickListener(this);


        mLoginB = findViewById(R.id.activity_login_login_button);
        mLoginB.setOnClickListener(this);

        mYSSelectIV = findViewById(R.id.login_yinsi_select_iv);
        mYSSelectIV.setOnClickListener(this);
        mYSSelectIV.setSelected(ysFlag);
        mYSSelectTV = findViewById(R.id.login_yinsi_select_tv);
        mYSSelectTV.setOnClickListener(this);
        mYSTV = findViewById(R.id.login_yinsi_tv);
        mYSTV.setOnClickListener(this);

        // Runs once on the empty fields; the setText calls below then trigger the watchers, so
        // checkEmpty runs again and the button matches the restored text.
        checkEmpty();

        if (Application.getSavePasswordFlag()) {
            mMobileET.setText(Application.getPhoneNumber());  //载入保存的号码和密码
            mPasswordET.setText(Application.getPassword());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_login_login_button:  //登录
                // The request is made only when obtainReadPhonePermission returns true and the
                // stored "readPhoneState" flag is not set; the return defers login until
                // onRequestPermissionsResult, which matches on the same code 101.
                if (CommonFunc.obtainReadPhonePermission(LoginActivity.this)) {  //需要动态申请权限
                    if (!Application.getPermission("readPhoneState")) {  //获取要求的权限
                        String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE};
                        this.requestPermissions(permissions, 101);
                        return;
                    }
                }
                loginFunc();
                break;
            case R.id.activity_login_register:  //注册
                CommonFunc.startActivity(mContext, RegisterActivity.class);
                break;
            case R.id.activity_login_retrieve_password:  //找回密码
                CommonFunc.startActivity(mContext, RetrievePasswordActivity.class);
                break;
            case R.id.login_yinsi_select_iv:
            case R.id.login_yinsi_select_tv:
                ysFlag = !ysFlag;
                mYSSelectIV.setSelected(ysFlag);
                break;
            case R.id.login_yinsi_tv:
                CommonFunc.startActivity(mContext, WebViewActivity.class);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 101 is the request made in onClick; the flag is recorded so later clicks skip the
        // dialog, and the postponed login goes ahead.
        if (requestCode == 101) {  //对权限的申请
            Application.setPermission(true, "readPhoneState");
            loginFunc();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on the login screen exits the app through CommonFunc instead of returning to an
        // earlier screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            CommonFunc.exitApp(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The phone is checked by length only: "12345678901" (11 chars) passes and moves focus to the
     * password field with its text selected, while a 10-char entry shows the mobile_error toast
     * and returns false.
     */
    private boolean checkMobile() {
        if (11 == CommonFunc.getStringFromET(mMobileET).length()) {
            mPasswordET.requestFocus();
            mPasswordET.setSelection(0, mPasswordET.getText().toString().length());
            return true;
        }
        CommonFunc.showToast(mContext, getString(R.string.mobile_error));
        return false;
    }

    /**
     * Button is enabled only when both fields are non-empty, e.g. phone "123" with an empty
     * password leaves it disabled.
     */
    private void checkEmpty() {
        boolean enable = false;
        if (CommonFunc.isEmpty(CommonFunc.getStringFromET(mMobileET)) ||
                CommonFunc.isEmpty(CommonFunc.getStringFromET(mPasswordET))) {
            enable = false;
        } else {
            enable = true;
        }
        mLoginB.setEnabled(enable);
    }

    /**
     * Checks run in this order: network, phone length, agreement. Only after all pass is the
     * button disabled, blocking a second submit until MyStringCallback re-enables it.
     */
    private void loginFunc() {
        if (!CommonFunc.netWorkStatusCheck(Application.getAppContext())) {
            return;
        }

        if (!checkMobile()) return;

        if (!ysFlag) {
            CommonFunc.showToast(mContext, "请阅读用户协议与隐私政策并确认");
            return;
        }

        mLoginB.setEnabled(false);

        String mobile = CommonFunc.getStringFromET(mMobileET);
        // Only the MD5 hash of the password is sent; the raw field text is kept for the optional
        // save in loginSuccess.
        String password = MD5.encryptStrByMD5(CommonFunc.getStringFromET(mPasswordET));

        JSONObject json = new JSONObject();

        CommonFunc.putJson(json, "mobile", mobile);
        CommonFunc.putJson(json, "password", password);
        CommonFunc.putJson(json, "deviceId", CommonFunc.getAndroidUniqueCode(this));
        // The integer version code is sent as a decimal string, e.g. 12 becomes "12".
        CommonFunc.putJson(json, "appVersion", Integer.toString(CommonFunc.getAppVersionCode(this)));
        CommonFunc.showLoading(mContext, getString(R.string.login_wait));
        HttpClientHelper.loginSubmitInfo(json, new MyStringCallback());
    }

    /**
     * Reads "token", "userName" and "userId" from the reply, defaulting each to "" when absent,
     * before writing the author data and setting the alias from the new userId.
     */
    private void loginSuccess(JSONObject jo) {
        Application.setToken(CommonFunc.getJsonStringByKey(jo, "token", ""));
        Application.mAuthorData.userName = CommonFunc.getJsonStringByKey(jo, "userName", "");
        Application.mAuthorData.userId = CommonFunc.getJsonStringByKey(jo,"userId", "");
        Application.writeAuthorData(Application.mAuthorData);  //保存登录的author信息

        CommonFunc.setAlias(mContext, Application.mAuthorData.userId);

        // Saves the raw field text, not the hash, so the next start can refill the password field
        // as typed.
        if (Application.getSavePasswordFlag()) {
            Application.setPhoneNumber(CommonFunc.getStringFromET(mMobileET));  //保存登录号码和密码
            Application.setPassword(CommonFunc.getStringFromET(mPasswordET));
        }

        APPActivityManager.getAppManager().finishActivity();
        CommonFunc.startActivity(LoginActivity.this, MainActivity.class);
    }

    private class TextChangerListener implements TextWatcher {

        @Override
        public void afterTextChanged(Editable edt) {
            checkEmpty();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }


        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

    }

    /**
     * Both outcomes re-enable the login button; loginSuccess runs only when httpResponse yields a
     * JSONObject.
     */
    private class MyStringCallback extends StringCallback {

        @Override
        public void onError(Call call, Exception e, int id) {
            e.printStackTrace();
            CommonFunc.httpError(LoginActivity.this, e.getMessage());
            mLoginB.setEnabled(true);
        }

        @Override
        public void onResponse(String response, int id) {
            JSONObject jo = CommonFunc.httpResponse(mContext, response, Toast.LENGTH_SHORT);
            if (jo != null) {
                loginSuccess(jo);
            }
            mLoginB.setEnabled(true);
        }

    }

    /**
     * Updates Application's save flag as soon as the toggle changes, not at login; loginSuccess
     * reads that flag to decide whether to store the credentials.
     */
    private class SavePasswordCheckListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            Application.setSavePasswordFlag(isChecked);
        }

    }

    private class PasswordEditorActionListener implements
            TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Go or Enter goes through onClick, so the permission step still applies; the event is
            // consumed even while the button is disabled, and login is then skipped.
            if (actionId == EditorInfo.IME_ACTION_GO
                    || ((event != null) && (KeyEvent.KEYCODE_ENTER == event
                    .getKeyCode()))) {
                if (mLoginB.isEnabled())
                    onClick(mLoginB);
                return true;
            }
            return false;
        }

    }

    private class PasswordFocusChangeListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Selects the whole password on both focus gain and loss, so typing replaces the old
            // value.
            mPasswordET.setSelection(0, mPasswordET.getText().toString()
                    .length());
        }

    }

    private class MobileFocusChangeListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Same whole-text selection for the phone field on any focus change.
            mMobileET.setSelection(0, mMobileET.getText().toString().length());
        }

    }

    private class MobileEditorActionListener implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Next or Enter only runs checkMobile, which moves focus to the password field on
            // success; returning true stops the keyboard's default next-field action.
            if (actionId == EditorInfo.IME_ACTION_NEXT
                    || ((event != null) && (KeyEvent.KEYCODE_ENTER == event
                    .getKeyCode()))) {
                checkMobile();
                return true;
            }
            return false;
        }

    }

}
