/*
 * Shows the splash layout, then after a one-second delay decides where the app goes next. On first
 * use it shows ProtocolAlertPopup: accepting leads to autoLogin, declining exits the app through
 * APPActivityManager. autoLogin needs a network connection, the save-password flag and a stored
 * userId and token; if any is missing it opens the login screen. Otherwise it posts those values
 * with a device id and the app version code through HttpClientHelper.autoLogin. MyStringCallBack
 * then opens the main screen on status 0 and the login screen on error or an unreadable reply. The
 * login flag in Application starts false and is set true only on the way to MainActivity.
 */
package com.ke.multimeterke.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.ke.multimeterke.R;
import com.ke.multimeterke.base.KEBaseActivity;
import com.ke.multimeterke.http.HttpClientHelper;
import com.ke.multimeterke.popupwindow.ProtocolAlertPopup;
import com.ke.multimeterke.util.APPActivityManager;
import com.ke.multimeterke.util.Application;
import com.ke.multimeterke.util.CommonFunc;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONObject;

public class SplashActivity extends KEBaseActivity {

    /**
     * Held so the inner callback class can pass this activity to the CommonFunc helpers.
     */
    private SplashActivity mContext = this;//上下文对象

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place while the base class's
        // onCreate runs.
        super.enableSlideFinish = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // FLAG_TRANSLUCENT_STATUS exists only from API 19 (KitKat), so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        //初始化Activity
        initActivity();
    }

    /**
     * description:初始化Activity
     * remark:
     */
    private void initActivity() {
        // Cleared here so the app counts as logged out until goToMain sets the flag back to true.
        Application.setIsLogin(false);
        // The Handler is created on the main thread, so the delayed Runnable also runs there and
        // can show a popup and start activities.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(Application.getFirstUse()) {
                    // The popup's choice is read only when it is dismissed: mResult true continues
                    // to autoLogin, false exits the whole app.
                    final ProtocolAlertPopup popupWindow = new ProtocolAlertPopup(SplashActivity.this);
                    popupWindow.showAtLocation(SplashActivity.this.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            if (popupWindow.mResult) {
                                autoLogin();
                            } else {
                                APPActivityManager.getAppManager().AppExit(Application.getAppContext());
                            }
                        }
                    });
                }else{
                    autoLogin();
                }
            }
        }, 1000);
    }

    /**
     * description:自动登录
     * remark:
     */
    private void autoLogin() {
        // Every failed check (no network, password not saved, missing author data, empty token or
        // userId) ends at the login screen instead of a request.
        if (CommonFunc.netWorkStatusCheck(this)) {
            if (Application.getSavePasswordFlag()) {
                // userId stays null when mAuthorData is null, so the check below catches both
                // cases before any request is built.
                String userId = Application.mAuthorData != null ? Application.mAuthorData.userId : null;
                String token = Application.getToken();
                if (Application.mAuthorData == null || CommonFunc.isEmpty(token) || CommonFunc.isEmpty(userId)) {
                    goToLogin();
                    return;
                }
                JSONObject jsonRequestParams = new JSONObject();
                CommonFunc.putJson(jsonRequestParams, "userId", userId);
                CommonFunc.putJson(jsonRequestParams, "token", token);
                CommonFunc.putJson(jsonRequestParams, "deviceId", CommonFunc.getAndroidUniqueCode(this));
                // The version code goes out as decimal text; for example, code 12 is sent as "12".
                CommonFunc.putJson(jsonRequestParams, "appVersion", Integer.toString(CommonFunc.getAppVersionCode(this)));
                HttpClientHelper.autoLogin(jsonRequestParams, new MyStringCallBack());
            } else {
                goToLogin();
            }
        } else {
            goToLogin();
        }
    }

    /**
     * description:登录请求响应成功
     * remark:
     */
    private void loginSuccess(JSONObject response) {
        // A missing "status" key reads as -1, so it is not taken as success. Only 0 leads to the
        // main screen, and this method starts nothing for any other value.
        int status = CommonFunc.getJsonIntByKey(response, "status", -1);
        if (status == 0) {
            goToMain();
        }
    }

    /**
     * description:转到主页
     * remark:
     */
    private void goToMain() {
        // Set before MainActivity starts, so the login flag is already true when that screen
        // opens.
        Application.setIsLogin(true);
        CommonFunc.startActivity(this, MainActivity.class);
        // Same closing step as goToLogin: the next activity is started first, then
        // finishActivity() is called on the shared manager.
        APPActivityManager.getAppManager().finishActivity();
    }

    /**
     * description:转到登录页
     * remark:
     */
    private void goToLogin() {
        CommonFunc.startActivity(this, LoginActivity.class);
        APPActivityManager.getAppManager().finishActivity();
    }

    /**
     * 请求响应
     */
    private class MyStringCallBack extends StringCallback {
        @Override
        public void onError(Call call, Exception e, int id) {
            // The exception message is passed to CommonFunc.httpError before falling back to the
            // login screen.
            CommonFunc.httpError(mContext, e.getMessage());
            goToLogin();
        }

        @Override
        public void onResponse(String response, int id) {
            // httpResponse returns null when it can't produce a JSONObject, and that case also
            // goes to the login screen.
            JSONObject jsonResponse = CommonFunc.httpResponse(mContext, response, Toast.LENGTH_SHORT);
            if (jsonResponse != null) {
                loginSuccess(jsonResponse);
            } else {
                goToLogin();
            }
        }
    }

}
