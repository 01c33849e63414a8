/*
 * Shows a message in a full-screen, focusable popup with a transparent background; its OK button
 * only dismisses it.
 */
package com.ke.multimeterke.popupwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ke.multimeterke.R;

public class PopupAlert extends PopupWindow implements View.OnClickListener {
    @SuppressLint("StaticFieldLeak")
    private Activity mContext;
    private View mView;

    public PopupAlert(Activity context, String msg) {
        super(context);
        this.mContext = context;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.popup_alert, null);
        int h = mContext.getWindowManager().getDefaultDisplay().getHeight();
        int w = mContext.getWindowManager().getDefaultDisplay().getWidth();
        this.setContentView(mView);
        this.setWidth(w);
        this.setHeight(h);
        this.setFocusable(true);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // initView runs after the window setup and sets msg as the alert text, so each instance
        // shows one fixed message.
        initView(msg);
    }

    private void initView(String msg) {
        mView.findViewById(R.id.pop_alert_ok).setOnClickListener(this);
        TextView textView = mView.findViewById(R.id.popup_alert_msg);
        textView.setText(msg);
    }

    @Override
    public void onClick(View view) {
        // Only the OK button registers this listener, so the switch has one case.
        switch (view.getId()) {
            case R.id.pop_alert_ok:
                dismiss();
                break;
        }
    }
}
