/*
 * Lets a signed-in user move the account to a new mobile number. The number field gates the
 * SMS-code request, and the confirm button stays disabled until the number, password and code
 * fields all hold text. Text watchers re-run the two check methods after each edit, so button
 * states follow the field contents. Requesting a code calls the server and, on success, starts a
 * 60-second TimeCount that relabels and locks the request button until it ends. Confirming hashes
 * the password with MD5, sends it with the user id, token, number and code, and on success closes
 * this screen and opens LoginActivity.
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
import com.ke.multimeterke.util.Application;
import com.ke.multimeterke.util.CommonFunc;
import com.ke.multimeterke.util.MD5;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 用途：change mobile
 */
public class ChangeMobileActivity extends KEBaseActivity implements View.OnClickListener {

	/**
	 * Kept as a field so the inner listener and callback classes can pass the activity to the
	 * CommonFunc helpers.
	 */
	private ChangeMobileActivity mContext = this;
	private EditText mMobileET;
	private EditText mPasswordET;
	private EditText mMessageCodeET;
	private Button mConfirmB;
	private Button mGetMessageB;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_mobile);
		initView();
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops pending ticks from touching the button after the activity is gone; the
		// null check covers the case where no code was ever requested.
		if (mTimeCount != null) {
			mTimeCount.cancel();
		}
		super.onDestroy();
	}

	private void initView(){
		RelativeLayout backRL = (RelativeLayout) findViewById(R.id.activity_change_mobile_back);
		backRL.setOnClickListener(this);

		// Each field gets three listeners: an editor-action listener for keyboard moves, a focus
		// listener that selects its whole text, and a text watcher that refreshes button states.
		mPasswordET = (EditText) findViewById(R.id.activity_change_mobile_password);
		mPasswordET.setOnEditorActionListener(new PasswordEditorActionListener());
		mPasswordET.setOnFocusChangeListener(new PasswordFocusChangeListener());
		mPasswordET.addTextChangedListener(new TextChangerListener());

		mMobileET = (EditText) findViewById(R.id.activity_change_mobile_mobile);
		mMobileET.setOnEditorActionListener(new MobileEditorActionListener());
		mMobileET.setOnFocusChangeListener(new MobileFocusChangeListener());
		mMobileET.addTextChangedListener(new MobileTextChangerListener());

		mMessageCodeET = (EditText) findViewById(R.id.activity_change_mobile_message_code);
		mMessageCodeET.setOnEditorActionListener(new MessageCodeEditorActionListener());
		mMessageCodeET.setOnFocusChangeListener(new MessageCodeFocusChangeListener());
		mMessageCodeET.addTextChangedListener(new TextChangerListener());

		mConfirmB = (Button) findViewById(R.id.activity_change_mobile_button);
		mConfirmB.setOnClickListener(this);

		mGetMessageB = (Button) findViewById(R.id.activity_change_mobile_get_message);
		mGetMessageB.setOnClickListener(this);
		
		// Run once here so both buttons start in the state that matches the initial field
		// contents, before any text watcher has fired.
		checkMobileEmpty();
		checkEmpty();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.activity_change_mobile_back:
				APPActivityManager.getAppManager().finishActivity();
				break;
			case R.id.activity_change_mobile_get_message:
				getSMSCodeFunc();
				break;
			case R.id.activity_change_mobile_button:
				changeMobileFunc();
				break;
			default:
				break;
		}
	}
	
	/**
	 * Confirm is enabled only when all three fields are non-empty; the number's length is checked
	 * later, in changeMobileFunc.
	 */
	private void checkEmpty(){
		String mobile = CommonFunc.getStringFromET(mMobileET);
		String password = CommonFunc.getStringFromET(mPasswordET);
		String code = CommonFunc.getStringFromET(mMessageCodeET);
		
		if(CommonFunc.isEmpty(mobile) || CommonFunc.isEmpty(password) || CommonFunc.isEmpty(code))
			mConfirmB.setEnabled(false);
		else
			mConfirmB.setEnabled(true);
	}

	/**
	 * enable the get message button only for an 11 digit mobile
	 */
	private void checkMobileEmpty() {
		// Only the length is tested here, so 10 or 12 characters leave the button disabled and
		// exactly 11 enable it; the number's format is checked by telphoneCheck when the button is
		// pressed.
		String mobile = CommonFunc.getStringFromET(mMobileET);
		if(CommonFunc.isEmpty(mobile))
			mGetMessageB.setEnabled(false);
		else if(11 == mobile.length())
			mGetMessageB.setEnabled(true);
		else
			mGetMessageB.setEnabled(false);
	}


	/**
	 * get message code
	 */
	private void getSMSCodeFunc(){
		//judge the state of net work
		if(!CommonFunc.netWorkStatusCheck(Application.getAppContext()))
			return;
		
		// Disabled before the checks so repeated taps cannot start a second request while one is
		// in flight; the error callback and the network branch below turn it back on.
		mGetMessageB.setEnabled(false);
		// Puts the cursor in the code field, where the SMS code will be typed.
		mMessageCodeET.requestFocus();
		String mobile = CommonFunc.getStringFromET(mMobileET);
		if(CommonFunc.isEmpty(mobile)){
			CommonFunc.showToast(mContext, getString(R.string.mobile_empty), Toast.LENGTH_SHORT);
			return;
		}
		
		// A number that passes the 11-character gate can still be rejected here, which shows the
		// mobile-format message and sends nothing.
		if(!CommonFunc.telphoneCheck(mobile)){
			CommonFunc.showToast(mContext, getString(R.string.register_confirm_mobile_right), Toast.LENGTH_SHORT);
			return;
		}
		
		if(!CommonFunc.netWorkStatusCheck(mContext)){
			mGetMessageB.setEnabled(true);
			return;
		}
		
		CommonFunc.showLoading(mContext, getString(R.string.register_get_sms_loading));
		//send request to get message code
		HttpClientHelper.obtainChangeMobileMessageCode(mobile, new GetMessageCallback());
	}
	
	private void startCountDown(final int downSecond){
		// Both arguments are milliseconds: a downSecond of 60 gives 60000 ms in total with a tick
		// every 1000 ms.
		mTimeCount = new TimeCount(downSecond*1000, 1000);//构造CountDownTimer对象
        mTimeCount.start();
	}
	
	private TimeCount mTimeCount = null;
	/**
	 * Drives the resend countdown on the get-code button; as an inner class it can reach
	 * mGetMessageB directly.
	 */
	class TimeCount extends CountDownTimer{  
        public TimeCount(long millisInFuture, long countDownInterval) {  
            super(millisInFuture, countDownInterval);
        }  
          
        @Override  
        public void onFinish() {
            // When the countdown ends, the button gets its resend label and is enabled for a new
            // request.
            mGetMessageB.setText("重新验证");  
            mGetMessageB.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished){
            // Disabled again on every tick, so the button stays locked for the whole countdown
            // even though the success callback enables it. Label example: 59400 ms left shows 59,
            // because integer division drops the fraction.
            mGetMessageB.setEnabled(false);
            mGetMessageB.setText(millisUntilFinished / 1000 +"秒后可重发");
        }
    }

	/**
	 * Handles the reply to the SMS-code request; only a non-null result from
	 * CommonFunc.httpResponse starts the countdown.
	 */
	private class GetMessageCallback extends StringCallback {

		@Override
		public void onError(Call call, Exception e, int id) {
			e.printStackTrace();
			CommonFunc.httpError(mContext, e.getMessage());
			mGetMessageB.setEnabled(true);
		}

		@Override
		public void onResponse(String response, int id) {
			JSONObject dataJson = CommonFunc.httpResponse(mContext, response, Toast.LENGTH_SHORT);
			if(null != dataJson){
				startCountDown(60);
			}
			// Enabled in both outcomes; after a success the timer's ticks lock it again until the
			// countdown finishes.
			mGetMessageB.setEnabled(true);
		}
	}

	/**
	 * change mobile function
	 */
	private void changeMobileFunc(){
		
		//judge the state of net work
		if(!CommonFunc.netWorkStatusCheck(Application.getAppContext()))
			return;
					
		String phone = CommonFunc.getStringFromET(mMobileET);
		String code = CommonFunc.getStringFromET(mMessageCodeET);
		// The password is sent only as the MD5 hash of the field text.
		String password = MD5.encryptStrByMD5(CommonFunc.getStringFromET(mPasswordET));
		
		// Only the length is checked before sending: 11 characters go ahead, while anything else,
		// such as 12, shows the mobile error and sends nothing.
		if(phone.length() == 11){
			//开始忙
			CommonFunc.showLoading(mContext, getString(R.string.change_mobile_loading));
			// Disabled while the request is in flight; ChangeMobileCallBack re-enables it on both
			// error and response.
			mConfirmB.setEnabled(false);
			// Uses the signed-in user's id and token from Application, so the change applies to
			// the current account.
			HttpClientHelper.changeMobileFunc(Application.mAuthorData.userId, Application.getToken(), phone, code, password, new ChangeMobileCallBack());
		}
		else{
			CommonFunc.showToast(mContext, getString(R.string.mobile_error));
		}
	}
	
	private class ChangeMobileCallBack extends StringCallback{

		@Override
		public void onError(Call call, Exception e, int id) {
			CommonFunc.httpError(mContext, e.getMessage());
			mConfirmB.setEnabled(true);
		}

		@Override
		public void onResponse(String response, int id) {
			JSONObject dataJson = CommonFunc.httpResponse(mContext, response, Toast.LENGTH_SHORT);
			if(null != dataJson){
				// On success this screen is closed and the user is sent to LoginActivity.
				APPActivityManager.getAppManager().finishActivity();
				CommonFunc.startActivity(mContext, LoginActivity.class);
			}
			mConfirmB.setEnabled(true);
		}
	}

	/**
	 * Watches the mobile field; unlike TextChangerListener it also refreshes the get-code button,
	 * which depends only on this field.
	 */
	private class MobileTextChangerListener implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			checkEmpty();
			checkMobileEmpty();
		}
	}

	/**
	 * Keyboard Next or Enter in the code field jumps to the password field with its text selected,
	 * so new typing replaces it; returning true consumes the action.
	 */
	private class MessageCodeEditorActionListener implements TextView.OnEditorActionListener{

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_NEXT
					|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				mPasswordET.requestFocus();
				mPasswordET.setSelection(0, mPasswordET.getText().toString().length());
				return true;
			}
			return false;
		}
	}

	/**
	 * Shared by the password and code fields, whose edits affect only the confirm button.
	 */
	private class TextChangerListener implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			checkEmpty();
		}
	}

	/**
	 * Runs on both gaining and losing focus because hasFocus is ignored; selecting the whole text
	 * lets the user overwrite it in one go.
	 */
	private class PasswordFocusChangeListener implements View.OnFocusChangeListener{

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			mPasswordET.setSelection(0, mPasswordET.getText().toString().length());
		}
	}

	private class PasswordEditorActionListener implements TextView.OnEditorActionListener{

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_GO
					|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				// Routed through onClick so the keyboard GO action takes the same path as tapping
				// confirm, and does nothing while confirm is disabled.
				if (mConfirmB.isEnabled())
					onClick(mConfirmB);
				// Returns true for GO or Enter even when confirm is disabled, so the keystroke is
				// consumed either way.
				return true;
			}
			return false;
		}
	}

	private class MessageCodeFocusChangeListener implements View.OnFocusChangeListener{

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			mMessageCodeET.setSelection(0, mMessageCodeET.getText().toString().length());
		}
	}

	private class MobileFocusChangeListener implements View.OnFocusChangeListener{

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			mMobileET.setSelection(0, mMobileET.getText().toString().length());
		}
	}

	private class MobileEditorActionListener implements TextView.OnEditorActionListener{

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_NEXT
					|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				// With exactly 11 characters, focus moves to the get-code button; otherwise the
				// mobile error is shown and focus stays. The action is consumed in both cases.
				String mobile = CommonFunc.getStringFromET(mMobileET);

				if(11 == mobile.length())
					mGetMessageB.requestFocus();
				else {
					CommonFunc.showToast(mContext, getString(R.string.mobile_error));
				}

				return true;
			}
			return false;
		}
	}
}
