package com.ke.multimeterke;

import android.Manifest;
import android.content.pm.PackageManager;

import com.ke.multimeterke.activity.LoginActivity;
import com.ke.multimeterke.activity.MainActivity;
import com.ke.multimeterke.util.Application;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestCase {

    @Test
    public void logsInWithTheSavedPasswordAndOpensMain() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.activity_login_account, "13800000001");
        type(login, R.id.activity_login_password, "123456");
        click(login.getWindow().getDecorView(), R.id.login_yinsi_select_iv);
        click(login.getWindow().getDecorView(), R.id.activity_login_login_button);

        ShadowActivity.PermissionsRequest request = shadowOf(login).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);
        login.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        waitForStart(login, MainActivity.class);
        assertEquals("100001", Application.mAuthorData.userId);
        assertTrue(server.tokens.containsKey(Application.getToken()));
        assertEquals("13800000001", Application.getPhoneNumber());
    }
}
