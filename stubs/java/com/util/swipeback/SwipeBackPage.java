// Replacement for the SwipeBackHelper library's page (com.util.swipeback): wraps an activity's content so a drag from the left edge closes it.
package com.util.swipeback;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SwipeBackPage extends FrameLayout {

    private Activity mActivity;
    private View mContent;
    private boolean mEnable = true;
    private boolean mDisallowIntercept = false;
    private boolean mRelateEnable = false;
    private int mRelateOffset = 500;
    private int mEdgeSize;
    private int mTouchSlop;

    private boolean mTracking = false;
    private float mDownX;
    private float mDownY;

    SwipeBackPage(Activity activity) {
        super(activity);
        mActivity = activity;
        mTouchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        setSwipeSensitivity(0.5f);
        // 把DecorView的内容包裹进本页面
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        mContent = decor.getChildAt(0);
        decor.removeView(mContent);
        addView(mContent);
        decor.addView(this);
    }

    Activity getActivity() {
        return mActivity;
    }

    public SwipeBackPage setSwipeBackEnable(boolean enable) {
        mEnable = enable;
        return this;
    }

    // 灵敏度决定左侧可拖动边缘的宽度：0.5时为屏幕宽度的10%
    public SwipeBackPage setSwipeSensitivity(float sensitivity) {
        mEdgeSize = (int) (getResources().getDisplayMetrics().widthPixels * sensitivity * 0.2f);
        return this;
    }

    public SwipeBackPage setSwipeRelateEnable(boolean enable) {
        mRelateEnable = enable;
        return this;
    }

    public SwipeBackPage setSwipeRelateOffset(int offset) {
        mRelateOffset = offset;
        return this;
    }

    public SwipeBackPage setDisallowInterceptTouchEvent(boolean disallow) {
        mDisallowIntercept = disallow;
        return this;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mEnable || mDisallowIntercept) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mTracking = mDownX < mEdgeSize;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                return mTracking && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mEnable) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mTracking = mDownX < mEdgeSize;
                return mTracking;
            case MotionEvent.ACTION_MOVE:
                if (mTracking) {
                    moveTo(Math.max(0, ev.getX() - mDownX));
                }
                return mTracking;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mTracking) {
                    mTracking = false;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && ev.getX() - mDownX > getWidth() / 3f) {
                        // 超过三分之一宽度：移出页面并关闭
                        moveTo(getWidth());
                        // The activity finishes as soon as the finger lifts, with the content
                        // moved off screen in one step; the library's page slides it out with an
                        // animation before finishing.
                        mActivity.finish();
                    } else {
                        moveTo(0);
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    // 移动本页面内容，关联时下层页面随之从-offset移回0
    private void moveTo(float x) {
        mContent.setTranslationX(x);
        SwipeBackPage prePage = SwipeBackHelper.getPrePage(this);
        if (mRelateEnable && prePage != null) {
            float percent = getWidth() > 0 ? x / getWidth() : 0;
            prePage.mContent.setTranslationX(x > 0 ? -mRelateOffset * (1 - percent) : 0);
        }
    }
}
