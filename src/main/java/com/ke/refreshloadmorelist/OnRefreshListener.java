/*
 * Callbacks that RefreshListView fires when a pull-down refresh or a load-more starts.
 */
package com.ke.refreshloadmorelist;

/**
 * 下拉刷新和上拉加载更多的回调
 */
public interface OnRefreshListener {

    void onDownPullRefresh();

    void onLoadingMore();
}
