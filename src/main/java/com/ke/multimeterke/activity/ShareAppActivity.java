/*
 * Displays the app's share QR code by loading the image at CommonFunc.mShareImageURL into an
 * ImageView through Picasso, with a back button that closes the screen.
 */
package com.ke.multimeterke.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ke.multimeterke.R;
import com.ke.multimeterke.base.KEBaseActivity;
import com.ke.multimeterke.util.APPActivityManager;
import com.ke.multimeterke.util.CommonFunc;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

/**
 * 功能：分享的二维码
 */
public class ShareAppActivity extends KEBaseActivity implements View.OnClickListener {

    private ImageView mQRCodeIV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_app);
        initView();
    }

    private void initView() {
        RelativeLayout llBack = (RelativeLayout) findViewById(R.id.activity_register_back);
        llBack.setOnClickListener(this);

        mQRCodeIV = (ImageView) findViewById(R.id.activity_share_app_iv);
        String url = CommonFunc.mShareImageURL;
        // The memory and network policies skip reading from and writing to both caches, so each
        // visit downloads the image again; icon_share is shown until it arrives.
        Picasso.with(this)
                .load(url)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                .placeholder(R.drawable.icon_share)
                .into(mQRCodeIV);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back control uses the activity_register_back id inside this screen's layout.
            case R.id.activity_register_back: {
                APPActivityManager.getAppManager().finishActivity();
                break;
            }
            default:
                break;
        }
    }
}
