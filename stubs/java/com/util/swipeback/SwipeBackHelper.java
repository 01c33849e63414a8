// Replacement for the SwipeBackHelper library (com.util.swipeback): keeps a stack of swipe-back pages, one per activity.
package com.util.swipeback;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class SwipeBackHelper {

    private static final List<SwipeBackPage> mPageStack = new ArrayList<>();

    public static void onCreate(Activity activity) {
        mPageStack.add(new SwipeBackPage(activity));
    }

    public static void onPostCreate(Activity activity) {
        // 页面在onCreate中已包裹好，这里无需处理
    }

    public static void onDestroy(Activity activity) {
        mPageStack.remove(getCurrentPage(activity));
    }

    public static SwipeBackPage getCurrentPage(Activity activity) {
        for (SwipeBackPage page : mPageStack) {
            if (page.getActivity() == activity) {
                return page;
            }
        }
        // An activity that never went through onCreate gives null in this stub, unlike the
        // library, which throws a RuntimeException.
        return null;
    }

    // 栈中位于该页面之下的页面
    static SwipeBackPage getPrePage(SwipeBackPage page) {
        int index = mPageStack.indexOf(page);
        return index > 0 ? mPageStack.get(index - 1) : null;
    }
}
