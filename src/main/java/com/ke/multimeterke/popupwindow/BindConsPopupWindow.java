/*
 * Shows a full-screen popup where the user enters an account number and password and binds that
 * account through an HTTP call. The two text watchers and the call at the end of initView keep the
 * bind button enabled only while both fields hold text. Editor actions move focus from the number
 * field to the password field, and then submit. Submitting checks the network, the fields and, for
 * type 1, the password length, then shows a loading indicator and posts the request.
 * MyStringCallback then either sets mBindResult and dismisses, or enables the button again for
 * another try.
 */
package com.ke.multimeterke.popupwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ke.multimeterke.R;
import com.ke.multimeterke.http.HttpClientHelper;
import com.ke.multimeterke.util.Application;
import com.ke.multimeterke.util.CommonFunc;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class BindConsPopupWindow extends PopupWindow
        implements View.OnClickListener {
    public static String TAG = BindConsPopupWindow.class.getSimpleName();
    @SuppressLint("StaticFieldLeak")
    private Activity mContext;
    private EditText mConsNoET;
    private EditText mPassWordET;
    private View mView;
    /**
     * Starts false and becomes true only in bindSuccess, just before the popup dismisses, so code
     * reading it after dismissal can tell a completed bind from a cancel.
     */
    public boolean mBindResult;
    private Button mBindBtn;
    private LinearLayout mConsTypeSelect;
    private Spinner mConsSpinner;
    /**
     * One-based account type: the spinner position plus one, so the single list entry at position
     * 0 gives type 1, the same value initView also sets directly.
     */
    private int mConsType;
    private SpinnerAdapter spAdapter;

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public BindConsPopupWindow(Activity context) {
        super(context);
        this.mContext = context;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.popup_add_cons, null);
        mBindResult = false;
        // The popup takes the full display size, so the inflated layout's root covers the screen
        // and receives taps around the form.
        int h = mContext.getWindowManager().getDefaultDisplay().getHeight();
        int w = mContext.getWindowManager().getDefaultDisplay().getWidth();
        this.setContentView(mView);
        this.setWidth(w);
        this.setHeight(h);
        initView();
        // Focusable so the EditText fields can take keyboard input while the popup is shown.
        this.setFocusable(true);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void initView() {
        // Taps on the root layout reach onClick and dismiss the popup; taps that a child view
        // handles do not.
        RelativeLayout content = mView.findViewById(R.id.popup_add_cons);
        content.setOnClickListener(this);
        mConsTypeSelect = mView.findViewById(R.id.popup_add_cons_type_select_ll);
        mConsSpinner = mView.findViewById(R.id.popup_add_cons_spinner);
        mConsNoET = mView.findViewById(R.id.popup_add_cons_user_name);
        mPassWordET = mView.findViewById(R.id.popup_add_cons_password);
        mBindBtn = mView.findViewById(R.id.popup_add_cons_bind_button);
        mBindBtn.setOnClickListener(this);
        List<String> list = new ArrayList<>();
        list.add("居民用户");
        spAdapter = new SpinnerAdapter(list);
        mConsSpinner.setAdapter(spAdapter);
        mConsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                mConsType = position + 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        mConsSpinner.setSelection(0);
        // The type selector row is hidden and mConsType is set to 1 here, matching the spinner's
        // first and only entry.
        mConsTypeSelect.setVisibility(View.GONE);
        mConsType = 1;
        mConsNoET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // NONE, NEXT or a hardware Enter key moves focus to the password field with its
                // text fully selected; other actions return false and get the default handling.
                if (actionId == EditorInfo.IME_ACTION_NONE ||
                        actionId == EditorInfo.IME_ACTION_NEXT ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    mPassWordET.requestFocus();
                    mPassWordET.setSelection(0, mPassWordET.getText().toString().length());
                    return true;
                }
                return false;
            }
        });
        mPassWordET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Finishing the password field submits through onClick(mBindBtn), which calls
                // bindFunc even while the button is disabled; bindFunc therefore repeats the
                // empty-field check.
                if (actionId == EditorInfo.IME_ACTION_NONE
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode()
                        == KeyEvent.KEYCODE_ENTER)) {
                    onClick(mBindBtn);
                    return true;
                }
                return false;
            }
        });
        mConsNoET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Selecting all text on focus lets the next keystroke replace the old value.
                    mConsNoET.setSelection(0, mConsNoET.getText().toString().length());
                }
            }
        });
        mPassWordET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mPassWordET.setSelection(0, mPassWordET.getText().toString().length());
                }
            }
        });
        mConsNoET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkEditEmpty();
            }
        });
        mPassWordET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkEditEmpty();
            }
        });
        // Run once at setup so the button state matches the fields' starting text before any edit.
        checkEditEmpty();
    }

    /**
     * Enables the bind button only when CommonFunc.isEmpty rejects neither field's text; called
     * after every edit of either field.
     */
    private void checkEditEmpty() {
        String consNo = CommonFunc.getStringFromET(mConsNoET);
        String password = CommonFunc.getStringFromET(mPassWordET);
        if (!CommonFunc.isEmpty(consNo) && !CommonFunc.isEmpty(password)) {
            mBindBtn.setEnabled(true);
        } else {
            mBindBtn.setEnabled(false);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.popup_add_cons_bind_button:
                bindFunc();
                break;
            case R.id.popup_add_cons:
                dismiss();
                break;
        }
    }

    /**
     * Returns with no request when the network check fails, when either field is empty (showing a
     * toast), or when type 1 has a password longer than 10 characters. For example, an
     * 11-character password stops here with a toast, while 10 characters go on to the loading
     * indicator and the request.
     */
    private void bindFunc() {
        if (!CommonFunc.netWorkStatusCheck(Application.getAppContext())) {
            return;
        }
        String consNo = CommonFunc.getStringFromET(mConsNoET);
        String password = CommonFunc.getStringFromET(mPassWordET);
        if (CommonFunc.isEmpty(consNo) || CommonFunc.isEmpty(password)) {
            CommonFunc.showToast(mContext, mContext.getString(R.string.bind_lack));
            return;
        }
        if (mConsType == 1) {
            if (password.length() > 10) {
                CommonFunc.showToast(mContext, "密码长度超出范围请检查后重试");
                return;
            }
        }
        CommonFunc.showLoading(mContext, mContext.getString(R.string.binding), true);
        // Type 1 goes through bindConsNoFunc. Every other type uses bindSpecMeterFunc, with the same
        // arguments and callback.
        if (mConsType == 1) {
            HttpClientHelper.bindConsNoFunc(Application.mAuthorData.userId,
                    Application.getToken(), consNo, password, new MyStringCallback());
        } else {
            HttpClientHelper.bindSpecMeterFunc(Application.mAuthorData.userId,
                    Application.getToken(), consNo, password, new MyStringCallback());
        }
    }

    /**
     * Called only from a successful response; sets the result flag before dismiss so a dismiss
     * listener already sees true.
     */
    private void bindSuccess() {
        mBindResult = true;
        dismiss();
    }

    /**
     * Supplies the spinner's labels from a fixed string list; item ids are just the positions.
     */
    class SpinnerAdapter extends BaseAdapter {
        List<String> mList;

        SpinnerAdapter(List<String> stringList) {
            mList = stringList;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int i) {
            return mList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Inflates a new view on every call without reusing the passed view; the closed
            // spinner uses the title layout, while the open list uses item_spinner in
            // getDropDownView.
            View convertView = LayoutInflater.from(mContext).
                    inflate(R.layout.item_spinner_title, viewGroup, false);
            TextView textView = convertView.findViewById(R.id.item_spinner_title_name);
            textView.setText(mList.get(i));
            return convertView;
        }

        @Override
        public View getDropDownView(int i, View view, ViewGroup viewGroup) {
            View convertView = LayoutInflater.from(mContext).
                    inflate(R.layout.item_spinner, viewGroup, false);
            TextView textView = convertView.findViewById(R.id.item_spinner_name);
            textView.setText(mList.get(i));
            return convertView;
        }
    }

    /**
     * Handles the outcome of the bind request; neither failure path dismisses, so the user can
     * edit the fields and retry.
     */
    private class MyStringCallback extends StringCallback {
        @Override
        public void onError(Call call, Exception e, int id) {
            // Logs the exception, reports its message through CommonFunc.httpError and enables the
            // button again for a retry.
            e.printStackTrace();
            CommonFunc.httpError(mContext, e.getMessage());
            mBindBtn.setEnabled(true);
        }

        @Override
        public void onResponse(String response, int id) {
            // Any non-null result from CommonFunc.httpResponse counts as a successful bind; null
            // leaves the popup open with the button enabled again.
            Object data = CommonFunc.httpResponse(mContext, response, Toast.LENGTH_SHORT);
            if (data != null) {
                bindSuccess();
            } else {
                mBindBtn.setEnabled(true);
            }

        }
    }
}
