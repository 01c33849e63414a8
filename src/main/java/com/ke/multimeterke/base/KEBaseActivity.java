/*
 * Base activity that wires in shared setup. onCreate enables swipe-back finishing, forces portrait
 * on every API level except 26, keeps the soft keyboard hidden and registers the activity with
 * APPActivityManager. onPostCreate and onDestroy forward to SwipeBackHelper, so its page state
 * follows the activity lifecycle. getResources and onConfigurationChanged work together to hold
 * the font scale at the default, so text size ignores the system font setting.
 */
package com.ke.multimeterke.base;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.ke.multimeterke.util.APPActivityManager;
import com.util.swipeback.SwipeBackHelper;

/**
 * Activity基类，处理公用方法
 * 主要处理activity横竖屏
 */
public abstract class KEBaseActivity extends AppCompatActivity {

    /**
     * Read only once, inside onCreate, so a subclass must set it to false before
     * KEBaseActivity.onCreate runs or the flag has no effect.
     */
    public boolean enableSlideFinish = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSwipBack();
        //设置横竖屏
        if(android.os.Build.VERSION.SDK_INT == 26){
            //8.0 不强制屏幕方向
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }else{
            //强制竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        //软键盘不自动弹出
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // This registration pairs with the finishActivity call in onKeyDown.
        APPActivityManager.getAppManager().addActivity(this);
    }

    /**
     * 初始化滑动返回界面
     */
    private void initSwipBack() {
        SwipeBackHelper.onCreate(this);
        //完成默认初始化
        SwipeBackHelper.getCurrentPage(this)
                // 是否支持滑动
                .setSwipeBackEnable(true)
                // 滑动灵敏度
                .setSwipeSensitivity(0.5f)
                // 设置关联的滑动页面，滑动返回将关联页面一起移动
                .setSwipeRelateEnable(true)
                // 关联页面移动偏移量
                .setSwipeRelateOffset(300);
        // Swipe is first enabled with the defaults and then switched off here. Touch interception
        // is also disallowed, so the gesture cannot start.
        if (!enableSlideFinish) {
            //临时禁用侧滑功能
            SwipeBackHelper.getCurrentPage(this).setSwipeBackEnable(false);
            SwipeBackHelper.getCurrentPage(this).setDisallowInterceptTouchEvent(true);
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if ((keyCode == KeyEvent.KEYCODE_BACK))
        {
            // On back, the manager is asked to finish this activity, and the default back handling
            // still runs afterwards through super.
            APPActivityManager.getAppManager().finishActivity(this);
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        SwipeBackHelper.onPostCreate(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SwipeBackHelper.onDestroy(this);
    }

    /**
     * 切换字体大小,不受字体大小影响
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // Any scale other than 1, such as 1.3 from a large system font, is replaced by a default
        // Configuration, which resets every field and not just fontScale.
        if (res != null && res.getConfiguration().fontScale != 1) {
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();//设置默认
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        /**非默认值*/
        if (newConfig != null && newConfig.fontScale != 1) {
            // Called only to reset the configuration; the returned object is ignored.
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }
}
