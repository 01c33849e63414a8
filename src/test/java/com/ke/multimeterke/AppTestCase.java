package com.ke.multimeterke;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ke.multimeterke.activity.LoginActivity;
import com.ke.multimeterke.activity.MainActivity;
import com.ke.multimeterke.http.HttpClientHelper;
import com.ke.multimeterke.util.APPActivityManager;
import com.ke.multimeterke.util.Application;
import com.ke.multimeterke.util.MD5;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import appserver.AppServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the app server replacement, started once on the port
 * of the appserver.url setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    private static AppServer sServer;
    private static int sMobile = 0;
    protected AppServer server;

    @Before
    public void startServer() throws Exception {
        synchronized (AppTestCase.class) {
            if (sServer == null) {
                sServer = AppServer.start(URI.create(HttpClientHelper.Basic_Url).getPort());
            }
        }
        server = sServer;
    }

    @After
    public void closeScreens() {
        APPActivityManager.getAppManager().AppExit(RuntimeEnvironment.getApplication());
        idle();
    }

    /** Runs the main looper. */
    protected static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds: answers come back on other threads. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for a toast with this text. */
    protected static void waitForToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the activity to start a screen of that class, and gives its intent. */
    protected static Intent waitForStart(Activity activity, Class<?> screen) {
        Intent[] started = new Intent[1];
        waitUntil(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(screen.getName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        return started[0];
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    /**
     * Logs in on the login screen with password 123456 and the privacy tick, grants the phone
     * state permission it asks for, and waits for the main screen.
     */
    protected static void loginOnScreen(String mobile) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.activity_login_account, mobile);
        type(login, R.id.activity_login_password, "123456");
        click(login.getWindow().getDecorView(), R.id.login_yinsi_select_iv);
        click(login.getWindow().getDecorView(), R.id.activity_login_login_button);

        ShadowActivity.PermissionsRequest request = shadowOf(login).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);
        login.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        waitForStart(login, MainActivity.class);
    }

    /** A new mobile number that no account has. */
    protected static synchronized String newMobile() {
        return String.format("139%08d", ++sMobile);
    }

    /** A new account on the server, bound to these houses, logged in as the app keeps a login. */
    protected AppServer.User loginNewUser(String... houses) {
        AppServer.User user = new AppServer.User();
        user.mobile = newMobile();
        user.userId = "9" + user.mobile;
        user.password = MD5.encryptStrByMD5("123456");
        for (String house : houses) {
            user.houses.add(house);
        }
        String token = UUID.randomUUID().toString();
        synchronized (server) {
            server.users.put(user.userId, user);
            server.tokens.put(token, user.userId);
        }
        Application.setToken(token);
        Application.mAuthorData.userId = user.userId;
        Application.mAuthorData.userName = user.mobile;
        Application.writeAuthorData(Application.mAuthorData);
        Application.setPhoneNumber(user.mobile);
        Application.setIsLogin(true);
        return user;
    }
}
