/*
 * Logs in on the login screen with a phone number and checks that the app keeps the user id, a
 * token the test server issued and that phone number.
 */
package com.ke.multimeterke;

import com.ke.multimeterke.util.Application;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTestCase {

    @Test
    public void logsInWithTheSavedPasswordAndOpensMain() {
        loginOnScreen("13800000001");
        assertEquals("100001", Application.mAuthorData.userId);
        assertTrue(server.tokens.containsKey(Application.getToken()));
        assertEquals("13800000001", Application.getPhoneNumber());
    }
}
