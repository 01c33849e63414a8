/*
 * Drives the account screens end to end under Robolectric against the in-process AppServer:
 * registering, resetting a password, changing the mobile number, cancelling the account, login
 * checks, logout and the back key. Each test builds activities, types into fields and taps like a
 * user. It then checks both the UI (toasts, enabled buttons, started and finishing screens) and
 * the server's stored users. SMS codes are read straight from the server, and direct reads of its
 * maps hold its lock. Typing, waiting and logged-in users come from AppTestCase helpers.
 */
package com.ke.multimeterke;

import android.Manifest;
import android.app.Activity;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ke.multimeterke.activity.CancellationActivity;
import com.ke.multimeterke.activity.CancellationCheckActivity;
import com.ke.multimeterke.activity.ChangeMobileActivity;
import com.ke.multimeterke.activity.LoginActivity;
import com.ke.multimeterke.activity.MainActivity;
import com.ke.multimeterke.activity.RegisterActivity;
import com.ke.multimeterke.activity.RetrievePasswordActivity;
import com.ke.multimeterke.entity.AuthorEntity;
import com.ke.multimeterke.util.Application;
import com.ke.multimeterke.util.MD5;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import appserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTestCase {

    /** Clicks a view the way a user can: only when it is enabled. */
    private static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        // performClick fires listeners even on a disabled view, so this assertion keeps a test
        // from pressing what a user could not.
        assertTrue("enabled", view.isEnabled());
        view.performClick();
    }

    /** Does the action and waits for this toast to show. */
    private static void expectToast(String text, Runnable action) {
        // Resetting first keeps an identical earlier toast from satisfying the wait.
        ShadowToast.reset();
        action.run();
        waitForToast(text);
    }

    /** Taps "get code" and waits for the resend countdown; gives the code the server sent. */
    private String requestCode(Activity activity, int button, String mobile) {
        tap(activity, button);
        // Waiting for the countdown text gives the request time to finish before the code is read,
        // and the button has to be disabled during the countdown.
        waitUntil(() -> ((Button) activity.findViewById(button)).getText().toString().endsWith("秒后可重发"));
        assertFalse(activity.findViewById(button).isEnabled());
        return server.latestCode(mobile);
    }

    private AppServer.User account(String mobile) {
        // Locked like the other direct reads of server state. Null means no user has this mobile,
        // which the refusal tests rely on.
        synchronized (server) {
            return server.users.values().stream().filter(u -> u.mobile.equals(mobile)).findFirst().orElse(null);
        }
    }

    private static <T extends Activity> T open(Class<T> screen, Activity from) {
        // Builds the screen from the intent the previous screen started, so its extras carry over.
        return Robolectric.buildActivity(screen, waitForStart(from, screen)).setup().get();
    }

    private static void back(Activity activity) {
        // Only the key-down event is dispatched.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void registersWithTheSmsCodeAndReturnsToLogin() {
        String mobile = newMobile();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.activity_register_mobile, mobile);
        type(register, R.id.activity_register_message_code,
                requestCode(register, R.id.activity_register_get_message, mobile));
        type(register, R.id.activity_register_password, "abc123");
        tap(register, R.id.register_yinsi_select_iv);
        tap(register, R.id.activity_register_register);

        waitForStart(register, LoginActivity.class);
        assertTrue(register.isFinishing());
        // The server keeps the MD5 digest of the password, not the text itself.
        assertEquals(MD5.encryptStrByMD5("abc123"), account(mobile).password);
    }

    @Test
    public void registerRefusesAKnownMobileNoTickAndAWrongOrStaleCode() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // 13800000001 is expected to be registered already, so asking for a code is refused.
        type(register, R.id.activity_register_mobile, "13800000001");
        expectToast("该手机号已注册", () -> tap(register, R.id.activity_register_get_message));

        String mobile = newMobile();
        type(register, R.id.activity_register_mobile, mobile);
        String code = requestCode(register, R.id.activity_register_get_message, mobile);
        type(register, R.id.activity_register_password, "abc123");
        type(register, R.id.activity_register_message_code, code);
        // The agreement check shows even with the right code typed, so the missing tick is what
        // refuses it.
        expectToast("请阅读用户协议与隐私政策并确认", () -> tap(register, R.id.activity_register_register));

        tap(register, R.id.register_yinsi_select_iv);
        // Changing only the first digit gives a code of the same length that is sure to differ:
        // "123456" becomes "223456" and "987654" becomes "187654".
        type(register, R.id.activity_register_message_code, (code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
        expectToast("验证码错误", () -> tap(register, R.id.activity_register_register));
        assertTrue(register.findViewById(R.id.activity_register_register).isEnabled());

        synchronized (server) {
            // Setting expires to 0 makes the stored code stale without waiting.
            server.smsCodes.get("register:" + mobile).expires = 0;
        }
        type(register, R.id.activity_register_message_code, code);
        expectToast("验证码已过期，请重新获取", () -> tap(register, R.id.activity_register_register));
        // Retrying the same stale code must now give the wrong-code message, so the test expects
        // an expired code to be discarded after the first attempt.
        expectToast("验证码错误", () -> tap(register, R.id.activity_register_register));
        assertNull(account(mobile));
        // No account and no next screen show that every refusal happened before registration.
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void resetsThePasswordWithTheSmsCode() {
        AppServer.User user = loginNewUser();
        RetrievePasswordActivity reset = Robolectric.buildActivity(RetrievePasswordActivity.class).setup().get();
        type(reset, R.id.activity_retrieve_password_mobile, newMobile());
        expectToast("该手机号未注册", () -> tap(reset, R.id.activity_retrieve_password_get_message));

        type(reset, R.id.activity_retrieve_password_mobile, user.mobile);
        type(reset, R.id.activity_retrieve_password_message_code,
                requestCode(reset, R.id.activity_retrieve_password_get_message, user.mobile));
        type(reset, R.id.activity_retrieve_password_password, "654321");
        tap(reset, R.id.activity_retrieve_password_button);

        waitForStart(reset, LoginActivity.class);
        assertTrue(reset.isFinishing());
        // The assertion reads the record that loginNewUser returned, so it expects the server to
        // update that same object.
        assertEquals(MD5.encryptStrByMD5("654321"), user.password);
    }

    /** The change-mobile screen with the new number and the code the server sent to it. */
    private ChangeMobileActivity changeMobileWithCode(String mobile) {
        ChangeMobileActivity change = Robolectric.buildActivity(ChangeMobileActivity.class).setup().get();
        type(change, R.id.activity_change_mobile_mobile, mobile);
        type(change, R.id.activity_change_mobile_message_code,
                requestCode(change, R.id.activity_change_mobile_get_message, mobile));
        return change;
    }

    @Test
    public void changesTheMobileWithACodeSentToTheNewNumber() {
        AppServer.User user = loginNewUser();
        String mobile = newMobile();
        ChangeMobileActivity change = changeMobileWithCode(mobile);
        // The test relies on users from loginNewUser having the password 123456; the next test
        // shows that 12345 is refused.
        type(change, R.id.activity_change_mobile_password, "123456");
        tap(change, R.id.activity_change_mobile_button);

        waitForStart(change, LoginActivity.class);
        assertTrue(change.isFinishing());
        // The code was requested for the new number, and the change is checked on the same server
        // record.
        assertEquals(mobile, user.mobile);
    }

    @Test
    public void changeMobileRefusesAWrongPasswordAndAnUnknownToken() {
        AppServer.User user = loginNewUser();
        String mobile = newMobile();
        ChangeMobileActivity change = changeMobileWithCode(mobile);
        type(change, R.id.activity_change_mobile_password, "12345");
        expectToast("密码错误", () -> tap(change, R.id.activity_change_mobile_button));

        // Swapping in a token the server does not know makes the session look expired.
        Application.setToken("unknown-token");
        type(change, R.id.activity_change_mobile_password, "123456");
        expectToast("登录已失效，请重新登录", () -> tap(change, R.id.activity_change_mobile_button));
        // After both failures the button is usable again, the screen stays open and no user has
        // the new number.
        assertTrue(change.findViewById(R.id.activity_change_mobile_button).isEnabled());
        assertFalse(change.isFinishing());
        assertNull(account(mobile));
    }

    @Test
    public void cancelsTheAccountAfterTheSmsCheck() {
        AppServer.User user = loginNewUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main, R.id.activity_main_menu);
        tap(main, R.id.activity_main_cancellation_button);
        CancellationCheckActivity check = open(CancellationCheckActivity.class, main);
        // The masked number keeps the last four digits, and the fixed 139 prefix assumes newMobile
        // numbers start with 139. Example: 13912345678 shows as +86 139****5678.
        assertEquals("+86 139****" + user.mobile.substring(7),
                ((TextView) check.findViewById(R.id.cancellation_check_tv)).getText().toString());
        // Next stays disabled until the code is verified.
        assertFalse(check.findViewById(R.id.cancellation_check_next_btn).isEnabled());

        tap(check, R.id.cancellation_check_get_code_tv);
        waitUntil(() -> server.latestCode(user.mobile) != null);
        type(check, R.id.cancellation_check_et, server.latestCode(user.mobile));
        TextView state = check.findViewById(R.id.cancellation_check_get_code_tv);
        // Typing the code is enough to verify it, so the test waits for the success text instead
        // of tapping.
        waitUntil(() -> state.getText().toString().equals("验证成功"));
        tap(check, R.id.cancellation_check_next_btn);

        CancellationActivity cancel = open(CancellationActivity.class, check);
        assertTrue(check.isFinishing());
        // OK starts disabled until the confirmation box is ticked.
        assertFalse(cancel.findViewById(R.id.cancellation_ok_button).isEnabled());
        tap(cancel, R.id.cancellation_check_iv);
        tap(cancel, R.id.cancellation_ok_button);

        waitForStart(cancel, LoginActivity.class);
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        // Cancelling finishes main as well as the cancel screen before login opens.
        assertTrue(cancel.isFinishing() && main.isFinishing());
        assertFalse(server.users.containsKey(user.userId));
        assertFalse(Application.getIsLogin());
    }

    @Test
    public void cancellationRefusesAWrongCodeAndAnUncheckedRequest() {
        AppServer.User user = loginNewUser();
        CancellationCheckActivity check = Robolectric.buildActivity(CancellationCheckActivity.class).setup().get();
        tap(check, R.id.cancellation_check_get_code_tv);
        waitUntil(() -> server.latestCode(user.mobile) != null);
        String code = server.latestCode(user.mobile);
        String wrong = (code.charAt(0) == '1' ? "2" : "1") + code.substring(1);
        // A wrong code shows the error as soon as it is typed, with no button to tap.
        expectToast("验证码错误", () -> type(check, R.id.cancellation_check_et, wrong));
        assertFalse(check.findViewById(R.id.cancellation_check_next_btn).isEnabled());

        CancellationActivity cancel = Robolectric.buildActivity(CancellationActivity.class).setup().get();
        tap(cancel, R.id.cancellation_check_iv);
        // A second tap unticks the box, and OK is disabled again.
        tap(cancel, R.id.cancellation_check_iv);
        assertFalse(cancel.findViewById(R.id.cancellation_ok_button).isEnabled());
        tap(cancel, R.id.cancellation_check_iv);
        // Built without a passing check screen, the request is refused even though the box is
        // ticked and OK is enabled.
        expectToast("请先完成短信验证", () -> tap(cancel, R.id.cancellation_ok_button));
        assertTrue(server.users.containsKey(user.userId));
        assertFalse(cancel.isFinishing());
    }

    @Test
    public void loginRefusesAWrongPasswordAndOtherBadInput() {
        // Granted up front so the permission is not missing when running at API level M or later.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Before anything is typed, the login button is disabled.
        assertFalse(login.findViewById(R.id.activity_login_login_button).isEnabled());
        type(login, R.id.activity_login_account, "13800000001");
        type(login, R.id.activity_login_password, "654321");
        expectToast("请阅读用户协议与隐私政策并确认", () -> tap(login, R.id.activity_login_login_button));

        tap(login, R.id.login_yinsi_select_iv);
        // The order of checks seen here is agreement, then password, then whether the number
        // exists, while a 10-digit number fails the format check.
        expectToast("密码错误", () -> tap(login, R.id.activity_login_login_button));
        type(login, R.id.activity_login_account, newMobile());
        expectToast("该手机号未注册", () -> tap(login, R.id.activity_login_login_button));
        type(login, R.id.activity_login_account, "1380000000");
        expectToast("请输入正确的手机号码", () -> tap(login, R.id.activity_login_login_button));

        // Each refusal leaves the button usable and the user on the login screen.
        assertTrue(login.findViewById(R.id.activity_login_login_button).isEnabled());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void logsOutFromTheDrawer() {
        loginNewUser("10010004");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main, R.id.activity_main_menu);
        tap(main, R.id.activity_main_logout_button);

        waitForStart(main, LoginActivity.class);
        assertTrue(main.isFinishing());
        assertFalse(Application.getIsLogin());
        AuthorEntity saved = new AuthorEntity();
        Application.readAuthorData(saved);
        // Logging out clears the saved user id to an empty string, not null.
        assertEquals("", saved.userId);
    }

    @Test
    public void backKeyExitsFromLoginAndMainButOnlyClosesOtherScreens() {
        loginNewUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ChangeMobileActivity change = Robolectric.buildActivity(ChangeMobileActivity.class).setup().get();
        // Back on a screen other than main or login only closes that screen and leaves the process
        // alive.
        back(change);
        assertTrue(change.isFinishing());
        assertFalse(main.isFinishing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        back(main);
        assertTrue(main.isFinishing());
        // Back on main kills the process, which ShadowProcess records instead of really doing.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // Cleared so the next wasKilled check cannot pass on the earlier kill.
        ShadowProcess.clearKilledProcesses();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        back(login);
        // Back on login also finishes the register screen opened after it, then kills the process.
        assertTrue(login.isFinishing() && register.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
