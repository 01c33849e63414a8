/*
 * Checks the splash screen's start-up paths. On first use it shows the agreement popup: agree goes
 * on to login, while disagree kills the process and keeps first use set. Once agreed, a token the
 * server accepts leads to the main screen, while an empty, refused or cleared login leads to
 * login. Each path starts a new splash and lets its one-second wait pass on the main looper.
 */
package com.ke.multimeterke;

import android.os.Process;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ke.multimeterke.activity.LoginActivity;
import com.ke.multimeterke.activity.MainActivity;
import com.ke.multimeterke.activity.SplashActivity;
import com.ke.multimeterke.popupwindow.ProtocolAlertPopup;
import com.ke.multimeterke.util.Application;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestCase {

    /** Starts the splash screen and lets its one-second wait pass. */
    private SplashActivity startSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper clock by one second so the splash's delayed step runs.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        return splash;
    }

    private static PopupWindow agreementPopup() {
        // The latest popup must be the agreement popup, still showing.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup instanceof ProtocolAlertPopup);
        assertTrue(popup.isShowing());
        return popup;
    }

    @Test
    public void firstUseShowsTheAgreementAndAgreeGoesOnToLogin() {
        SplashActivity splash = startSplash();
        PopupWindow popup = agreementPopup();
        TextView content = popup.getContentView().findViewById(R.id.protocol_content_tv);
        assertTrue(content.getText().toString().contains("《用户协议与隐私政策》"));

        // Agreeing closes the popup, starts login, finishes the splash and clears first use.
        click(popup.getContentView(), R.id.agree_tv);
        assertFalse(popup.isShowing());
        waitForStart(splash, LoginActivity.class);
        assertTrue(splash.isFinishing());
        assertFalse(Application.getFirstUse());
    }

    @Test
    public void disagreeExitsAndAsksAgainNextTime() {
        SplashActivity splash = startSplash();
        click(agreementPopup().getContentView(), R.id.disagree_tv);
        idle();
        assertTrue(splash.isFinishing());
        // Disagree kills this process instead of starting another screen.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(Application.getFirstUse());
    }

    @Test
    public void savedTokenLogsInToMain() {
        loginNewUser("10010004");
        // First use is cleared so no agreement popup stands before the token check.
        Application.setFirstUse(false);
        SplashActivity splash = startSplash();
        waitForStart(splash, MainActivity.class);
        assertTrue(splash.isFinishing());
        assertTrue(Application.getIsLogin());
    }

    @Test
    public void withoutTokenOrWithARefusedTokenGoesToLogin() {
        Application.setFirstUse(false);
        loginNewUser();
        // An empty token goes to login and leaves the app logged out.
        Application.setToken("");
        waitForStart(startSplash(), LoginActivity.class);
        assertFalse(Application.getIsLogin());

        // A token the server refuses also goes to login, with the expired-login toast.
        Application.setToken("unknown-token");
        waitForStart(startSplash(), LoginActivity.class);
        waitForToast("登录已失效，请重新登录");
        assertFalse(Application.getIsLogin());

        // a logged-out user (user id cleared) goes to login even with a token the server knows
        loginNewUser();
        Application.clearAuthorData();
        waitForStart(startSplash(), LoginActivity.class);
    }
}
