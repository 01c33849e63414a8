/*
 * Shows a full-screen agreement popup whose text joins three string resources, with the middle one
 * as a link that opens WebViewActivity. Agreeing sets mResult to true, calls
 * Application.setFirstUse(false) and dismisses; disagreeing sets mResult to false and dismisses.
 */
package com.ke.multimeterke.popupwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ke.multimeterke.R;
import com.ke.multimeterke.activity.WebViewActivity;
import com.ke.multimeterke.util.Application;
import com.ke.multimeterke.util.CommonFunc;

public class ProtocolAlertPopup extends PopupWindow implements View.OnClickListener {
    public static String TAG = ProtocolAlertPopup.class.getSimpleName();

    private TextView mContent;

    @SuppressLint("StaticFieldLeak")
    private Activity mContext;
    private View mView;
    /**
     * False until the agree button is tapped; it can be read after dismissal to tell agreement
     * from disagreement or any other close.
     */
    public boolean mResult;

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public ProtocolAlertPopup(Activity context) {
        super(context);
        this.mContext = context;
        // Reset before any view work so a new popup never reports agreement.
        mResult = false;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.popup_protocol_alert, null);
        int h = mContext.getWindowManager().getDefaultDisplay().getHeight();
        int w = mContext.getWindowManager().getDefaultDisplay().getWidth();
        this.setContentView(mView);
        this.setWidth(w);
        this.setHeight(h);
        initView();
        this.setFocusable(true);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void initView() {
        // The backdrop gets this listener, but onClick has no case for its id, so a tap there is
        // consumed and the popup stays open.
        mView.findViewById(R.id.popup_protocol).setOnClickListener(this);
        mView.findViewById(R.id.disagree_tv).setOnClickListener(this);
        mView.findViewById(R.id.agree_tv).setOnClickListener(this);
        mContent = mView.findViewById(R.id.protocol_content_tv);
        SpannableString s1 = new SpannableString(mContext.getString(R.string.protocol_start));
        SpannableString s2 = new SpannableString(mContext.getString(R.string.protocol_middle));
        SpannableString s3 = new SpannableString(mContext.getString(R.string.protocol_tip));
        // Only the middle string is clickable and opens WebViewActivity, drawn in the button
        // color without an underline.
        s2.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                CommonFunc.startActivity(mContext, WebViewActivity.class);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(mContext.getColor(R.color.protocol_btn_bkg));
                ds.setUnderlineText(false);
            }
        }, 0, s2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The three parts are appended in order after any text the layout already set on the view.
        mContent.append(s1);
        mContent.append(s2);
        mContent.append(s3);
        // LinkMovementMethod lets the ClickableSpan receive taps; without it the middle text would
        // not open the page.
        mContent.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.agree_tv:
                mResult = true;
                // Cleared only on agree; disagreeing leaves the first-use setting unchanged.
                Application.setFirstUse(false);
                dismiss();
                break;
            case R.id.disagree_tv:
                mResult = false;
                dismiss();
                break;
        }
    }
}
