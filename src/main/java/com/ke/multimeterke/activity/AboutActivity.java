/*
 * Shows the installed app's version name and handles two taps: back and check for updates.
 * initView wires both layouts to onClick, which branches on the view id. Back finishes through the
 * shared activity manager rather than finish(), and update checking is handed to CheckAppVersion
 * with this activity.
 */
package com.ke.multimeterke.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ke.multimeterke.R;
import com.ke.multimeterke.base.KEBaseActivity;
import com.ke.multimeterke.util.APPActivityManager;
import com.ke.multimeterke.util.CheckAppVersion;

/**
 * 关于：显示版本号，检查更新
 */
public class AboutActivity extends KEBaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initView();
    }

    private void initView() {
        RelativeLayout backRL = (RelativeLayout) findViewById(R.id.about_back);
        backRL.setOnClickListener(this);
        RelativeLayout checkUpdateRL = (RelativeLayout) findViewById(R.id.about_check_update);
        checkUpdateRL.setOnClickListener(this);

        TextView versionTV = (TextView) findViewById(R.id.about_version_tv);
        // If the package lookup fails, the text view keeps whatever text the layout set.
        try {
            versionTV.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_back:
                // finishActivity() finishes the topmost tracked activity that is not already
                // finishing, so this closes this screen only when it is that entry.
                APPActivityManager.getAppManager().finishActivity();
                break;
            case R.id.about_check_update:
                CheckAppVersion.getInstance().appVersionProc(this, true);
                break;
            default:
                break;
        }
    }
}
