/*
 * Checks the server for a newer app version and takes the user from a prompt through to the
 * download. appVersionProc saves the activity and toast flag and requests the version info; the
 * callback parses the JSON into mAppVersionInfo and calls checkNewVersion, which compares version
 * codes. For a newer version it shows a dialog with the release notes and file size, offering
 * download, never-remind or later. The download choice goes through updateApp, which asks for
 * confirmation on mobile data before passing the size text to AppUpdateManager. An empty or
 * unparsable response is dropped.
 */
package com.ke.multimeterke.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ke.multimeterke.R;
import com.ke.multimeterke.entity.AppVersionEntity;
import com.ke.multimeterke.http.HttpClientHelper;
import com.ke.multimeterke.http.NetWorkHelper;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.DecimalFormat;

import okhttp3.Call;

public class CheckAppVersion {

    private static CheckAppVersion mInstance;
    private AppUpdateManager mUpdateManager;
    private AppVersionEntity mAppVersionInfo = null;
    private Dialog mVersionNoticeDialog;

    private boolean isShowToast = false;

    private Activity mContext;

    /**
     * Creates the single instance lazily, and the lock makes concurrent first calls share one
     * object.
     */
    public static CheckAppVersion getInstance() {
        synchronized (CheckAppVersion.class) {
            if (mInstance == null) {
                mInstance = new CheckAppVersion();
            }
        }

        return mInstance;
    }

    /**
     * Each call replaces the stored activity and toast flag, so the callback uses whichever values
     * the latest call set.
     */
    public void appVersionProc(Activity context, boolean isShow) {
        isShowToast = isShow;
        mContext = context;

        HttpClientHelper.getNewVersion(new MyStringCallBack());

    }

    public void checkNewVersion(AppVersionEntity entity) {
        if (entity == null) {
            return;
        }
        int curversionCode;
        int newversionCode;
        try {
            // If reading the installed version code throws, the check ends without any message.
            curversionCode = CommonFunc.getAppVersionCode(mContext);
            newversionCode = entity.getCurversioncode();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // A newer server code prompts only while the user has not chosen 不再提醒, and the manager is
        // created here so the dialog buttons can use it. A server code below the installed one
        // does nothing.
        if (curversionCode < newversionCode  && (! Application.isNoLongerRemindVer())) {
            // APP发现新版本，是否取消提醒，如果是取消提醒，则不会再提示升级

            mUpdateManager = new AppUpdateManager(mContext);
            showNoticeDialog();
        }

        // The toast appears only for a check made with isShow true, and only when the two versions
        // match.
        if (curversionCode == newversionCode && isShowToast) {
            CommonFunc.showToast(mContext, mContext.getString(R.string.app_version_is_new));
        }
    }

    /**
     * 显示版本更新对话框
     */
    private void showNoticeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // Reads mAppVersionInfo, which onResponse stores before calling checkNewVersion.
        builder.setTitle("版本更新:" + mAppVersionInfo.getNewversion());
        String mVersionInfo = "";
        if (mAppVersionInfo.getVersioninfolist() != null) {
            for (int i = 0; i < mAppVersionInfo.getVersioninfolist().size(); i++) {
                String mString = mAppVersionInfo.getVersioninfolist().get(i);

                // Each note line has all its spaces removed and is followed by a newline.
                mString = mString.replace(" ", "");
                mVersionInfo += mString;
                mVersionInfo += "\n";
            }
        }

        // The length string is treated as bytes and converted to megabytes: 5242880 gives 5.0,
        // which formats as 5.000. A non-numeric length throws, the exception reaches the catch in
        // onResponse, and no dialog is shown.
        double fileLen = Integer.parseInt(mAppVersionInfo.getFilelength()) / 1024.0 / 1024.0;
        DecimalFormat df = new DecimalFormat("#0.000");
        builder.setMessage(mVersionInfo + "文件大小:" + df.format(fileLen) + "MB"); //更新的内容
        builder.setCancelable(false);

        final String fileSize = "文件大小:" + df.format(fileLen) + "MB";
        // 更新
        builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mVersionNoticeDialog.dismiss();
                // 移动网络下先确认再更新
                updateApp(fileSize);
            }
        });
        // 不再提醒
        builder.setNeutralButton("不再提醒", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Saving the flag makes checkNewVersion skip the prompt on later checks.
                Application.setNoLongerRemindVer(true);
                mVersionNoticeDialog.dismiss();
            }
        });
        // 稍后更新
        builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mVersionNoticeDialog.dismiss();
            }
        });
        mVersionNoticeDialog = builder.create();
        mVersionNoticeDialog.show();
    }

    /**
     * 升级APP
     */
    private void updateApp(String fileSize) {
        // On a mobile connection the user confirms first; on any other network type the download
        // starts at once.
        if (CommonFunc.netWorkEquals(mContext, NetWorkHelper.NETWORK_MOBIL)) {
            confirmUpdateDialog(fileSize);
        } else {
            mUpdateManager.Update(fileSize);
        }
    }

    /**
     * GPRS 网络更新APP提醒
     *
     * @param finalFileSize
     */
    private void confirmUpdateDialog(final String finalFileSize) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.confirm_button, null);
        Button mButton_ok = (Button) view.findViewById(R.id.confirm_button_ok);
        Button mButton_cancel = (Button) view.findViewById(R.id.confirm_button_cancel);
        TextView mTextMsg = (TextView) view.findViewById(R.id.confirm_button_msg);
        mTextMsg.setText(mContext.getString(R.string.confirm_update));
        TextView mTextTitle = (TextView) view.findViewById(R.id.confirm_button_title);
        mTextTitle.setText(mContext.getString(R.string.hometab_tip));
        // 设置dialog默认样式
        final AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
        // The custom layout is set only after show, because the dialog installs its own content
        // when shown and would replace a view set earlier.
        alertDialog.show();
        // 取消dialog默认样式
        alertDialog.getWindow().setContentView(view);
        alertDialog.setCancelable(true);
        Window dialogWindow = alertDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Fixes the width at 300 dp, converted to pixels for this screen.
        lp.width = CommonFunc.dip2px(mContext, 300f); // 宽度
        dialogWindow.setAttributes(lp);
        mButton_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUpdateManager.Update(finalFileSize);
                alertDialog.dismiss();
            }
        });
        mButton_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    private class MyStringCallBack extends StringCallback {
        @Override
        public void onError(Call call, Exception e, int id) {
            CommonFunc.httpError(mContext, e.getMessage());
        }

        @Override
        public void onResponse(String response, int id) {
            if (CommonFunc.isEmpty(response)) {
                return;
            }
            try {
                // Stored in the field before the check runs, since showNoticeDialog reads the
                // field rather than the parameter.
                mAppVersionInfo = JSON.parseObject(response, AppVersionEntity.class);
                checkNewVersion(mAppVersionInfo);
            }
            catch (Exception e) {
                e.printStackTrace();
                System.out.print(e.getStackTrace());
            }
        }
    }
}
