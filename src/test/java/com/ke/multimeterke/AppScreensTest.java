/*
 * Drives whole screens under Robolectric and checks what each one shows or starts, with answers
 * coming from the shared test server that AppTestCase starts. Each test builds its activities
 * fresh, acts through clicks, key or touch events and dialog buttons, then waits on the main
 * looper for toasts, dialogs or started intents. The protocol pages reached from each screen are
 * checked by building the started WebViewActivity from its intent in assertPage. The base class
 * closes every screen after each test, so no test relies on screens left by another.
 */
package com.ke.multimeterke;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.StrictMode;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ke.multimeterke.activity.AboutActivity;
import com.ke.multimeterke.activity.CancellationActivity;
import com.ke.multimeterke.activity.LoginActivity;
import com.ke.multimeterke.activity.MainActivity;
import com.ke.multimeterke.activity.RegisterActivity;
import com.ke.multimeterke.activity.RepairActivity;
import com.ke.multimeterke.activity.ShareAppActivity;
import com.ke.multimeterke.activity.SplashActivity;
import com.ke.multimeterke.activity.WebViewActivity;
import com.ke.multimeterke.util.Application;
import com.ke.multimeterke.util.CommonFunc;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppScreensTest extends AppTestCase {

    @Test
    public void shareShowsPlaceholderThenServerQrImage() {
        // The image view must hold the bundled placeholder right after setup, before any server
        // answer has been delivered.
        ShareAppActivity share = Robolectric.buildActivity(ShareAppActivity.class).setup().get();
        ImageView qr = share.findViewById(R.id.activity_share_app_iv);
        assertEquals(R.drawable.icon_share, shadowOf(qr.getDrawable()).getCreatedFromResId());
        // Picasso batches its results for 200 ms of the clock, which the test moves on
        waitUntil(() -> {
            // Each pass moves the paused main-looper clock on by 50 ms, so after a few passes the
            // batched load is delivered; a loaded bitmap 120 pixels wide ends the wait.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            return ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth() == 120;
        });
        // The centre pixel of the 120-pixel image is read to check that the server's image, not a
        // scaled placeholder, is shown.
        assertEquals(0xFF202020, ((BitmapDrawable) qr.getDrawable()).getBitmap().getPixel(60, 60));
    }

    @Test
    public void aboutShowsVersionAndSameVersionIsNewest() {
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        // Both the int and the long version code are set, so code reading either one sees 100;
        // with that the update check is expected to find nothing newer.
        info.versionCode = 100;
        info.setLongVersionCode(100);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("1.0", ((TextView) about.findViewById(R.id.about_version_tv)).getText().toString());
        click(about.getWindow().getDecorView(), R.id.about_check_update);
        waitForToast("已是最新版本");
        // An up-to-date answer must leave no progress indicator and open no dialog; a toast is all
        // that shows.
        assertFalse(CommonFunc.isShowing());
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aboutDownloadsNewerVersionAndStartsInstall() {
        // The remind flag is cleared first, so the update notice is not held back by a setting
        // left from an earlier run.
        Application.setNoLongerRemindVer(false);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        click(about.getWindow().getDecorView(), R.id.about_check_update);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("版本更新:2.0.0", shadowOf(notice).getTitle().toString());
        assertEquals("1.新增批量缴费\n2.修复已知问题\n文件大小:0.500MB", shadowOf(notice).getMessage().toString());
        // The positive button leads to a confirm dialog about mobile data, and only its OK button
        // starts the download.
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("当前为移动网络，下载更新将消耗流量，是否继续？",
                ((TextView) confirm.findViewById(R.id.confirm_button_msg)).getText().toString());
        confirm.findViewById(R.id.confirm_button_ok).performClick();
        Intent[] install = new Intent[1];
        // The install intent is started only after the download ends, so the loop waits across the
        // download thread.
        waitUntil(() -> (install[0] = shadowOf(about).getNextStartedActivity()) != null);
        // a phone checks the intent as it leaves the app, with the file-URI rule on for a target of N or later
        if (about.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.N) {
            StrictMode.enableDeathOnFileUriExposure();
        }
        try {
            install[0].prepareToLeaveProcess(about);
        } finally {
            // The rule is process-wide, so it is switched off even when the check throws, keeping
            // later tests unaffected.
            StrictMode.disableDeathOnFileUriExposure();
        }
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        File apk = new File(install[0].getData().getPath());
        assertEquals(new File(CommonFunc.getFilePath(about)), apk.getParentFile());
        // 524288 bytes is 0.5 × 1048576, the same 0.500MB the notice showed, so the whole file was
        // written.
        assertEquals(524288, apk.length());
        AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("已下载：100 % ", ((TextView) download.findViewById(R.id.downloadpercent)).getText().toString());
        assertEquals(100, ((ProgressBar) download.findViewById(R.id.progress)).getProgress());
        // The progress dialog must read 100 % and be dismissed before the installer starts.
        assertFalse(download.isShowing());
    }

    @Test
    public void protocolPageFromEveryLinkAndCancellationNotice() throws Exception {
        loginNewUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = main.findViewById(R.id.activity_main_drawer_list);
        // Drawer position 5 is the item that opens the protocol page.
        drawer.performItemClick(null, 5, 5);
        assertProtocolPage(waitForStart(main, WebViewActivity.class));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login.getWindow().getDecorView(), R.id.login_yinsi_tv);
        assertProtocolPage(waitForStart(login, WebViewActivity.class));

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        click(register.getWindow().getDecorView(), R.id.register_yinsi_tv);
        assertProtocolPage(waitForStart(register, WebViewActivity.class));

        // Marking the app as first used makes the splash screen show the agreement popup instead
        // of moving on.
        Application.setFirstUse(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // One second of looper time lets the splash screen post its popup.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.protocol_content_tv);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The agreement text must hold exactly one link, spanning just the title in book-title
        // marks; calling onClick on it stands in for a tap.
        assertEquals(1, links.length);
        assertEquals("《用户协议与隐私政策》",
                text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        links[0].onClick(content);
        assertProtocolPage(waitForStart(splash, WebViewActivity.class));

        CancellationActivity cancellation = Robolectric.buildActivity(CancellationActivity.class).setup().get();
        click(cancellation.getWindow().getDecorView(), R.id.cancellation_cancellation_tv);
        // The cancellation screen opens the same page activity with its own title and asset file.
        assertPage(waitForStart(cancellation, WebViewActivity.class), "注销须知", "cancellation.html");
    }

    @Test
    public void edgeSwipeFinishesScreensThatAllowIt() {
        loginNewUser();
        // Only a drag starting at x = 5 and covering 0.6 of the width finishes a screen; from x =
        // 100, or covering 0.25 of the width, the about screen stays open, and the splash, login
        // and main screens never close on a swipe.
        assertTrue(swipe(RepairActivity.class, 5, 0.6f));
        assertFalse(swipe(AboutActivity.class, 5, 0.25f));
        assertFalse(swipe(AboutActivity.class, 100, 0.6f));
        assertFalse(swipe(SplashActivity.class, 5, 0.6f));
        assertFalse(swipe(LoginActivity.class, 5, 0.6f));
        assertFalse(swipe(MainActivity.class, 5, 0.6f));
    }

    @Test
    public void repairFormOpensAndBackCloses() {
        RepairActivity repair = Robolectric.buildActivity(RepairActivity.class).setup().get();
        EditText describe = repair.findViewById(R.id.activity_repair_content_et);
        assertEquals("请描述故障情况", describe.getHint().toString());
        type(repair, R.id.activity_repair_content_et, "电表无显示");
        click(repair.getWindow().getDecorView(), R.id.activity_repair_b);
        // Submitting a filled repair form must not close the screen; only the back arrow does.
        assertFalse(repair.isFinishing());
        click(repair.getWindow().getDecorView(), R.id.activity_repair_back);
        assertTrue(repair.isFinishing());

        RepairActivity again = Robolectric.buildActivity(RepairActivity.class).setup().get();
        // Both the down and the up event are sent because Activity tracks a back press on key-down
        // and acts on key-up.
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(again.isFinishing());
    }

    private static void assertProtocolPage(Intent intent) throws Exception {
        assertPage(intent, "用户协议与隐私政策", "protocol.html");
    }

    private static void assertPage(Intent intent, String title, String file) throws Exception {
        // The page is built from the very intent the source screen started, so the extras it read
        // are the ones that screen sent.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals(title, ((TextView) page.findViewById(R.id.activity_web_view_title)).getText().toString());
        WebView web = page.findViewById(R.id.web_view_wv);
        // The page must load the named asset under web/, and the asset must exist and be
        // non-empty, so a wrong file name fails here rather than on a blank page.
        assertEquals("file:///android_asset/web/" + file, shadowOf(web).getLastLoadedUrl());
        try (InputStream in = page.getAssets().open("web/" + file)) {
            assertTrue(in.readAllBytes().length > 0);
        }
    }

    /** Drags from x = fromX to the right by that part of the width, and tells whether the screen finished. */
    private static boolean swipe(Class<? extends Activity> screen, float fromX, float widthPart) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        View decor = activity.getWindow().getDecorView();
        // The drag runs at 80% of the screen height, away from any views at the top of the screen.
        float y = decor.getHeight() * 0.8f;
        float toX = fromX + decor.getWidth() * widthPart;
        long down = SystemClock.uptimeMillis();
        // All four events share one down time and step 10 ms apart, so they form a single gesture:
        // down, two moves through the midpoint to toX, then up.
        decor.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, toX, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(down, down + 30, MotionEvent.ACTION_UP, toX, y, 0));
        // Idling lets any finish posted by the gesture run before isFinishing is read.
        idle();
        return activity.isFinishing();
    }
}
