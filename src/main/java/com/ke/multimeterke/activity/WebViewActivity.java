/*
 * Shows a page from the app's assets in a WebView under a title bar; the int extra "activityType"
 * picks the page. Type 1 shows the cancellation page with a fixed title. Any other value shows the
 * protocol page with the protocol_title string, and so do missing extras, since the field then
 * stays 0. The back view is the only click target and finishes the activity through
 * APPActivityManager.
 */
package com.ke.multimeterke.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ke.multimeterke.R;
import com.ke.multimeterke.base.KEBaseActivity;
import com.ke.multimeterke.util.APPActivityManager;

public class WebViewActivity extends KEBaseActivity implements View.OnClickListener{
    private TextView title;
    /**
     * Stays 0 when the intent carries no extras.
     */
    private int type;
    private WebView webView;
    private String webUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        initView();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.activity_web_view_back){
            APPActivityManager.getAppManager().finishActivity();
        }
    }


    /**
     * description:初始化界面
     * remark:
     */
    private void initView(){
        RelativeLayout back = (RelativeLayout)findViewById(R.id.activity_web_view_back);
        back.setOnClickListener(this);
        title = (TextView)findViewById(R.id.activity_web_view_title);
        webView = (WebView) findViewById(R.id.web_view_wv);
        // NARROW_COLUMNS is set first, on the same settings object the block below goes on to
        // change.
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Together with overview mode, the page is laid out at its viewport width and then zoomed
        // out so the whole width fits the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        // Both overloads return false, so every link, for old and new API levels, loads inside
        // this WebView rather than being handed to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });

        Bundle bundle = this.getIntent().getExtras();
        if(bundle != null) {
            type = bundle.getInt("activityType");
        }
        // For example, activityType 1 gives cancellation.html, while 0, 2 or no extras give
        // protocol.html.
        if(type == 1){
            title.setText("注销须知");
            webUrl = "file:///android_asset/web/cancellation.html";
        }else{
            title.setText(this.getResources().getString(R.string.protocol_title));
            webUrl = "file:///android_asset/web/protocol.html";
        }
        webView.loadUrl(webUrl);
    }

}
