/*
 * Checks push setup. Logging in on screen starts the push service, which records the user id as
 * the alias. With message pulling off, a later init starts no service and a direct service start
 * stops push. It also sends a notification-opened broadcast and judges the app's receiver by the
 * log line it writes.
 */
package com.ke.multimeterke;

import android.content.Context;
import android.content.Intent;

import com.ke.multimeterke.push.PushReceiver;
import com.ke.multimeterke.push.PushService;
import com.ke.multimeterke.push.TagAliasOperatorHelper;
import com.ke.multimeterke.util.Application;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import appserver.AppServer;
import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTestCase {

    @Test
    public void loginStartsPushWithUserIdAsAliasAndMessagesOffStopsIt() {
        AppServer.User user = loginNewUser();
        // Reset here, so the later true can only come from the service run below.
        TagAliasOperatorHelper.setAliasResult = false;
        loginOnScreen(user.mobile);

        Context app = RuntimeEnvironment.getApplication();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PushService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records a started service, so the recorded intent is run through create
        // and onStartCommand by hand.
        Robolectric.buildService(PushService.class, started).create().startCommand(0, 1);
        assertTrue(TagAliasOperatorHelper.setAliasResult);
        // The saved alias must equal the user id the login produced.
        assertEquals(user.userId, app.getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE).getString("alias", null));
        assertFalse(JPushInterface.isPushStopped(app));

        try {
            // With message pulling off, initJPush must start no service, and a bare PushService
            // start stops push.
            Application.setMessagePull(false);
            Application.initJPush();
            assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
            Robolectric.buildService(PushService.class).create().startCommand(0, 2);
            assertTrue(JPushInterface.isPushStopped(app));
        } finally {
            // Restored in finally, so a failed assertion still leaves pulling on for later tests.
            Application.setMessagePull(true);
        }
    }

    @Test
    public void receiverHandlesNotificationOpened() {
        ShadowLog.clear();
        Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .addCategory(RuntimeEnvironment.getApplication().getPackageName())
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra(JPushInterface.EXTRA_ALERT, "缴费成功")
                .putExtra(JPushInterface.EXTRA_EXTRA, "{}");
        // Checks that the manifest routes this action, category and package to PushReceiver before
        // the broadcast is sent.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(opened).get(0) instanceof PushReceiver);
        RuntimeEnvironment.getApplication().sendBroadcast(opened);
        // Lets the broadcast be delivered before the log is read.
        idle();
        assertTrue(ShadowLog.getLogsForTag("PushReceiver").stream()
                .anyMatch(log -> log.msg.equals("[PushReceiver] 用户点击打开了通知")));
    }
}
