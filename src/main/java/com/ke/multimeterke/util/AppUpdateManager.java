/*
 * Downloads an updated APK while a progress dialog is shown, then hands the file to the system
 * package installer. Update stores the size text and builds the dialog, binding the progress bar
 * and percent label before the download starts, so the handler has views to update when the first
 * progress message arrives. The download callback writes the percent into the static mProgressInt
 * and posts DOWN_UPDATE, and the handler reads that value back into the views. On success or error
 * the callback dismisses the dialog, then either installs the file or reports the error message.
 */
package com.ke.multimeterke.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ke.multimeterke.R;
import com.ke.multimeterke.http.HttpClientHelper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;

public class AppUpdateManager {
    public static String TAG = AppUpdateManager.class.getSimpleName();
    private final static int DOWN_UPDATE = 1;
    /**
     * Static, so it is shared by every instance and keeps its last value between downloads; the
     * dialog shows it as the starting percent.
     */
    public static int mProgressInt = 0;
    private String mFileSize = "";
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds this manager, and the view updates run on that thread.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_UPDATE:
                    mProgress.setProgress(mProgressInt);
                    mPercent.setText("已下载：" + Integer.toString(mProgressInt) + " % ");
                    break;
            }
        }
    };
    private Context mContext;
    private Dialog mDownloadDialog;
    private TextView mDownloadCount;
    private TextView mPercent;
    private ProgressBar mProgress; // 更新进度条

    public AppUpdateManager(Context context) {
        this.mContext = context;
    }

    public void Update(String size) {
        mFileSize = size;
        showDownloadDialog();
    }

    /**
     * 显示软件下载对话框
     */
    private void showDownloadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("更新中……");
        builder.setCancelable(false);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View v = inflater.inflate(R.layout.dialog_apkdownload, null);
        mProgress = (ProgressBar) v.findViewById(R.id.progress);
        mPercent = (TextView) v.findViewById(R.id.downloadpercent);
        mPercent.setText("已下载：" + Integer.toString(mProgressInt) + " % ");
        mDownloadCount = (TextView) v.findViewById(R.id.countdata);
        mDownloadCount.setText(mFileSize);
        builder.setView(v);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Cancels the OkHttp requests tagged with mContext before closing the dialog;
                // because setCancelable(false) blocks back-press dismissal, this button is the
                // user's only way to stop the download.
                OkHttpUtils.getInstance().cancelTag(mContext);
                dialog.dismiss();
            }
        });
        mDownloadDialog = builder.create();
        mDownloadDialog.show();

        downloadApk();
    }

    /**
     * 下载apk文件
     */
    private void downloadApk() {
        String mPath = CommonFunc.getFilePath(mContext);
        HttpClientHelper.downLoadApk(mContext, new MyFileCallBack(mPath, "MultimeterRK_Android.apk"));
    }

    /**
     * 安装APK文件
     */
    private void installApk(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because mContext may not be an Activity, and starting an activity from a
        // non-Activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        mContext.startActivity(intent);
    }

    private class MyFileCallBack extends FileCallBack {

        public MyFileCallBack(String destFileDir, String destFileName) {
            super(destFileDir, destFileName);
        }

        @Override
        public void inProgress(float progress, long total, int id) {
            super.inProgress(progress, total, id);
            // Progress arrives as a fraction of 1, and the cast truncates, so 0.456 becomes 45.
            mProgressInt = (int) (progress * 100);
            System.out.println("mProgressInt:--->" +mProgressInt);
            mHandler.sendEmptyMessage(DOWN_UPDATE);
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            CommonFunc.httpError(mContext, e.getMessage());
            mDownloadDialog.dismiss();
        }

        @Override
        public void onResponse(File file, int id) {
            mDownloadDialog.dismiss();
            installApk(file);
        }
    }

}
