/*
 * Base class for activities that show web pages. initWebView hides the scrollbars, enables
 * JavaScript, DOM storage and file access, fits wide pages to the screen and installs a
 * WebViewClient. That client keeps link navigation inside the same WebView. It turns page start,
 * finish and error into calls to the three abstract hooks, which each subclass implements to drive
 * its loading UI. A subclass must call initWebView on its view before loading a URL, or the hooks
 * never fire.
 */
package com.ke.multimeterke.base;

import android.graphics.Bitmap;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 处理加載网页的  基类，统一处理功能
 */

public abstract class KEBaseLoadUrl extends KEBaseActivity {
    /**
     * 初始化webView，统一处理公用方法
     */
    @SuppressWarnings("deprecation")
    protected void initWebView(WebView mWebView) {

        // A null view fails at once with IllegalArgumentException instead of a later
        // NullPointerException.
        if (mWebView == null) {
            throw new IllegalArgumentException("mWebView can not be null");
        }
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setVerticalScrollbarOverlay(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setHorizontalScrollbarOverlay(false);

        WebSettings webSettings;
        webSettings = mWebView.getSettings();

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);// 支持localStorage
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Together with overview mode on the next line, the page is laid out at its viewport width
        // and then zoomed out to fit the screen.
        webSettings.setUseWideViewPort(true);// 关键点
        webSettings.setLoadWithOverviewMode(true); // 适应屏幕

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView mWebView, String url) {
                // Loading the link here and returning true keeps navigation inside this view. Each
                // new load fires onPageStarted, and so loadingStart, again.
                mWebView.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                //url是网络请求的地址 点击某个超链接时会触发这里
                loadingStart();
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                loadingFinished();
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {

                loadingError();

                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
    }

    /**
     * 加载网页开始 onPageStarted
     */
    public abstract void loadingStart();

    /**
     * 加载网页完成 onPageFinished
     */
    public abstract void loadingFinished();

    /**
     * 加载网页失败 onReceivedError
     */
    public abstract void loadingError();

}
