/*
 * Repair-report screen with a description field and a submit button. The views are looked up in
 * initView, and onClick handles the back area by finishing the activity through
 * APPActivityManager.
 */
package com.ke.multimeterke.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.ke.multimeterke.R;
import com.ke.multimeterke.base.KEBaseActivity;
import com.ke.multimeterke.util.APPActivityManager;

/**
 * 报修
 */
public class RepairActivity extends KEBaseActivity implements View.OnClickListener {

    private Button mRepairB;
    private EditText mDescribeET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair);

        initView();
    }

    /**
     * 初始化页面
     */
    private void initView() {
        RelativeLayout backRL = (RelativeLayout) findViewById(R.id.activity_repair_back);
        backRL.setOnClickListener(this);

        // The button's clicks go to this activity's onClick.
        mRepairB = (Button) findViewById(R.id.activity_repair_b);
        mRepairB.setOnClickListener(this);

        // Field holding the user's description of the fault.
        mDescribeET = (EditText) findViewById(R.id.activity_repair_content_et);
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by their resource id.
        switch (v.getId()) {
            case R.id.activity_repair_back:
                APPActivityManager.getAppManager().finishActivity();
                break;
        }
    }
}
