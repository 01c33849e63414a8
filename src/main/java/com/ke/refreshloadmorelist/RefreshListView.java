/*
 * Adds pull-to-refresh and load-more to a ListView, using a header and a footer it builds itself.
 * The header is hidden by a negative top padding equal to its prompt's height. onTouchEvent tracks
 * the drag, moves that padding and steps mState from pull-down to release to refreshing, which
 * calls onDownPullRefresh. Reaching the footer after a scroll calls onLoadingMore. Each stays
 * locked until the owner calls hideHeaderView or hideFooterView.
 */
package com.ke.refreshloadmorelist;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ke.base.KEBaseAdapter;
import com.ke.multimeterke.R;

/**
 * 下拉刷新、上拉加载更多的ListView
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

    private static final int DOWN_PULL_REFRESH = 0;  // 下拉刷新
    private static final int RELEASE_REFRESH = 1;    // 松开刷新
    private static final int REFRESHING = 2;         // 正在刷新

    private LinearLayout mHeaderView;
    private TextView mHeaderTV;      // 头部提示
    private TextView mNoDataTV;      // 无数据提示
    private TextView mLoadingTV;     // 正在加载
    private TextView mNoMoreTV;      // 没有更多
    private int mHeaderHeight;
    private int mDownY;
    private int mState = DOWN_PULL_REFRESH;
    /**
     * True from the load-more call until hideFooterView, which blocks a second load.
     */
    private boolean mLoadingMore = false;
    private boolean mRefreshEnable = true;
    private boolean mLoadMoreEnable = true;
    private OnRefreshListener mListener;

    public RefreshListView(Context context) {
        super(context);
        init(context);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mHeaderView = new LinearLayout(context);
        mHeaderView.setOrientation(LinearLayout.VERTICAL);
        mHeaderTV = addTextView(mHeaderView, R.string.refresh_pull_down);
        // The no-data text sits below the prompt in the same header, so the negative padding hides
        // only the prompt and the no-data text stays visible when shown.
        mNoDataTV = addTextView(mHeaderView, 0);
        mNoDataTV.setVisibility(GONE);
        // measure(0, 0) measures with unspecified width and height, giving the text's natural
        // height before layout.
        mHeaderTV.measure(0, 0);
        mHeaderHeight = mHeaderTV.getMeasuredHeight();
        mHeaderView.setPadding(0, -mHeaderHeight, 0, 0);
        addHeaderView(mHeaderView, null, false);

        LinearLayout footerView = new LinearLayout(context);
        footerView.setOrientation(LinearLayout.VERTICAL);
        mLoadingTV = addTextView(footerView, R.string.load_more_loading);
        mLoadingTV.setVisibility(GONE);
        mNoMoreTV = addTextView(footerView, R.string.load_no_more);
        mNoMoreTV.setVisibility(GONE);
        addFooterView(footerView, null, false);

        setOnScrollListener(this);
    }

    private TextView addTextView(LinearLayout parent, int resId) {
        TextView tv = new TextView(getContext());
        int padding = (int) (15 * getResources().getDisplayMetrics().density);
        tv.setPadding(0, padding, 0, padding);
        tv.setGravity(Gravity.CENTER);
        if (resId != 0) {
            tv.setText(resId);
        }
        parent.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return tv;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    @Override
    public void setAdapter(final ListAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter == null) return;
        // 有数据时隐藏无数据提示
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // adapter.getCount() counts only data rows. The observer only hides the no-data
                // text; showing it is left to showNoDataView.
                if (adapter.getCount() > 0) {
                    mNoDataTV.setVisibility(GONE);
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While refreshing, or with pulling disabled, touches go straight to the ListView.
        if (mRefreshEnable && mState != REFRESHING) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mDownY = (int) ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Half the drag distance moves the header, offset so that a zero drag keeps it
                    // hidden. Example with a 60 px prompt: 100 px down gives -10, the pull-down
                    // state; 200 px gives 40, the release state.
                    int paddingTop = ((int) ev.getY() - mDownY) / 2 - mHeaderHeight;
                    // Applies only at the top of the list and only to a downward drag: paddingTop
                    // > -mHeaderHeight means the finger moved down at least 2 px.
                    if (getFirstVisiblePosition() == 0 && paddingTop > -mHeaderHeight) {
                        mHeaderView.setPadding(0, paddingTop, 0, 0);
                        setHeaderState(paddingTop > 0 ? RELEASE_REFRESH : DOWN_PULL_REFRESH);
                        // Consuming the move stops the list from scrolling while the header is
                        // being pulled.
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (mState == RELEASE_REFRESH) {
                        // Zero padding shows the whole prompt while refreshing; it stays until
                        // hideHeaderView.
                        mHeaderView.setPadding(0, 0, 0, 0);
                        setHeaderState(REFRESHING);
                        if (mListener != null) {
                            mListener.onDownPullRefresh();
                        }
                    } else {
                        // A short pull, or a plain tap, collapses the header again.
                        mHeaderView.setPadding(0, -mHeaderHeight, 0, 0);
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    private void setHeaderState(int state) {
        mState = state;
        if (state == RELEASE_REFRESH) {
            mHeaderTV.setText(R.string.refresh_release);
        } else if (state == REFRESHING) {
            mHeaderTV.setText(R.string.refresh_loading);
        } else {
            mHeaderTV.setText(R.string.refresh_pull_down);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 停止或快速滑动时到达最后一行，加载更多
        if (mLoadMoreEnable && !mLoadingMore && scrollState != SCROLL_STATE_TOUCH_SCROLL
                && getLastVisiblePosition() == getCount() - 1) {
            mLoadingMore = true;
            mLoadingTV.setVisibility(VISIBLE);
            // Jumps to the footer so the loading text is on screen.
            setSelection(getCount() - 1);
            if (mListener != null) {
                mListener.onLoadingMore();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public void disableDownRefresh() {
        mRefreshEnable = false;
    }

    public void disableLoadMore() {
        mLoadMoreEnable = false;
    }

    /**
     * 刷新结束，隐藏头部
     */
    public void hideHeaderView() {
        mHeaderView.setPadding(0, -mHeaderHeight, 0, 0);
        // Resetting the state lets onTouchEvent handle pulls again.
        setHeaderState(DOWN_PULL_REFRESH);
    }

    /**
     * 加载结束，隐藏底部
     */
    public void hideFooterView() {
        mLoadingTV.setVisibility(GONE);
        mLoadingMore = false;
    }

    public void showNoMoreView() {
        mNoMoreTV.setVisibility(VISIBLE);
    }

    public void hideNoMoreView() {
        mNoMoreTV.setVisibility(GONE);
    }

    /**
     * 清空列表并显示无数据提示
     */
    public void showNoDataView(String text, KEBaseAdapter adapter) {
        // The onChanged that notifyDataSetChanged triggers sees zero rows and leaves the no-data
        // text alone, so setting it visible afterwards sticks. The adapter should be the one set
        // on this list for the observer to hide the text later.
        adapter.removeAll();
        adapter.notifyDataSetChanged();
        mNoDataTV.setText(text);
        mNoDataTV.setVisibility(VISIBLE);
    }
}
