/*
 * Calls each request helper once against the test case's server, in an order where each step sets
 * up the next. It registers and resets the password with server-issued codes, logs in for userId
 * and token, binds an account and a meter, then places and pays an order. It then unbinds and
 * finally cancels the account. Each call gets a StringCallback whose answer is waited for and
 * parsed as JSON; ok demands status 0, and refused demands a given error.
 */
package com.ke.multimeterke;

import android.os.Looper;

import com.ke.multimeterke.http.CustomHttpClient;
import com.ke.multimeterke.http.HttpClientHelper;
import com.ke.multimeterke.util.MD5;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.function.Consumer;

import okhttp3.Call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class ServerCallsTest extends AppTestCase {

    @Test
    public void everyCallAnswersFromTheServer() throws Exception {
        // The password is sent in its MD5 form throughout.
        String mobile = newMobile(), password = MD5.encryptStrByMD5("123456");
        ok(c -> HttpClientHelper.obtainMessageCode(mobile, c));
        // Each code is read back from the server right after the call that issued it.
        ok(c -> HttpClientHelper.registerFunc(mobile, server.latestCode(mobile), password, c));
        ok(c -> HttpClientHelper.obtainRetrievePasswordMessageCode(mobile, c));
        ok(c -> HttpClientHelper.retrievePasswordFunc(mobile, server.latestCode(mobile), password, c));

        JSONObject login = new JSONObject().put("mobile", mobile).put("password", password);
        JSONObject loggedIn = ok(c -> HttpClientHelper.loginSubmitInfo(login, c));
        String userId = loggedIn.getString("userId"), token = loggedIn.getString("token");
        JSONObject byToken = new JSONObject().put("userId", userId).put("token", token);
        // autoLogin with userId and token answers with userName set to the mobile.
        assertEquals(mobile, ok(c -> HttpClientHelper.autoLogin(byToken, c)).getString("userName"));

        String moved = newMobile();
        // Moves the account to a second number, which the later SMS and cancellation calls use.
        ok(c -> HttpClientHelper.obtainChangeMobileMessageCode(moved, c));
        ok(c -> HttpClientHelper.changeMobileFunc(userId, token, moved, server.latestCode(moved), password, c));

        ok(c -> HttpClientHelper.bindConsNoFunc(userId, token, "10010004", "000000", c));
        ok(c -> HttpClientHelper.bindSpecMeterFunc(userId, token, "20020001", "112233", c));
        // The list holds exactly the two bindings made just above.
        assertEquals(2, ok(c -> HttpClientHelper.obtainConsNoList(userId, token, c)).getJSONArray("list").length());
        JSONObject meters = ok(c -> HttpClientHelper.obtainConsDetail(userId, token, "4", c)).getJSONObject("data");
        assertEquals("140001", meters.getJSONObject("meter_1").getString("rtuId"));
        assertEquals("880.20", ok(c -> HttpClientHelper.obtainItemDetail(userId, token, "140001", "1", "1", c))
                .getJSONObject("data").getString("calcZyz"));
        // Meter 110001 is not among this user's meters, so the switch call is refused.
        refused("未找到该表计", c -> HttpClientHelper.callSwitchState(userId, token, "110001", "1", c));
        assertEquals("356.80", ok(c -> HttpClientHelper.obtainConsNoDetail(userId, token, "20020001", c))
                .getJSONObject("data").getJSONObject("meter_1").getString("nowRemain"));
        // Data is asked for the current month, formatted as six digits yyyyMM.
        String ym = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMM"));
        assertEquals(2, ok(c -> HttpClientHelper.obtainConsNoDataList(userId, token, "20020001", ym, c))
                .getJSONArray("data").length());
        assertEquals(3, ok(c -> HttpClientHelper.fetchPayParams(userId, token, "4", c)).getInt("paysource"));

        // One item of payMoney 29 for meter 140001, with allMoney equal to it.
        JSONObject item = new JSONObject().put("itemType", "1").put("rtuId", "140001").put("mpId", "1").put("payMoney", 29);
        JSONObject order = new JSONObject().put("userId", userId).put("token", token).put("gloResno", "10010004")
                .put("allMoney", 29).put("itemArray", new JSONArray().put(item));
        String wasteno = ok(c -> HttpClientHelper.submitOrder(order, c)).getString("wasteno");
        String paySerial = ok(c -> HttpClientHelper.pay(wasteno, "29", "1", "4", "0", "0", userId, c))
                .getJSONObject("data").getString("paySerialnumber");
        // pay answers with a serial number that ends with the order's wasteno.
        assertTrue(paySerial.endsWith(wasteno));
        // The order is not paid yet, so its state query is refused, and pay records (page 1, size
        // 6) stay empty.
        refused("订单尚未支付", c -> HttpClientHelper.queryPayState(userId, token, wasteno, c));
        assertEquals(0, ok(c -> HttpClientHelper.queryPayRecord(userId, token, "1", "6", c)).getJSONArray("data").length());
        ok(c -> HttpClientHelper.queryMessageList(userId, token, c));
        ok(c -> HttpClientHelper.unBindConsNoFunc(userId, token, "10010004", c));
        ok(c -> HttpClientHelper.unBindSpecMeterFunc(userId, token, "20020001", c));

        // A direct post to a path that has no helper, answered with an empty list.
        Map<String, String> params = Map.of("userId", userId, "token", token);
        assertEquals(0, ok(c -> CustomHttpClient.post(HttpClientHelper.Basic_Url + "user/queryHouseInfoByUserId.do",
                params, null, c)).getJSONArray("list").length());
        assertEquals(100, answer(HttpClientHelper::getNewVersion).getInt("curversioncode"));

        // The one-element array carries the file out of the callback for waitUntil to poll.
        File[] apk = new File[1];
        HttpClientHelper.downLoadApk(this, new FileCallBack(RuntimeEnvironment.getApplication().getCacheDir().getPath(), "a.apk") {
            public void onError(Call call, Exception e, int id) {
                throw new AssertionError(e);
            }

            public void onResponse(File file, int id) {
                apk[0] = file;
            }
        });
        waitUntil(() -> apk[0] != null);
        // 524288 bytes is 512 KiB.
        assertEquals(524288, apk[0].length());

        // A code must be issued before it can be checked. Cancellation comes last because it
        // removes the user that every earlier call needs.
        ok(c -> HttpClientHelper.getSMSParams(moved, c));
        ok(c -> HttpClientHelper.checkSMSParams(moved, server.latestCode(moved), c));
        ok(c -> HttpClientHelper.cancellationParams(moved, c));
        assertFalse(server.users.containsKey(userId));
    }

    /**
     * Fails unless status is 0, using the full answer text as the message.
     */
    private JSONObject ok(Consumer<StringCallback> call) throws Exception {
        JSONObject answer = answer(call);
        assertEquals(answer.toString(), 0, answer.getInt("status"));
        return answer;
    }

    /**
     * Needs a non-zero status and exactly this error text.
     */
    private void refused(String error, Consumer<StringCallback> call) throws Exception {
        JSONObject answer = answer(call);
        assertTrue(answer.toString(), answer.getInt("status") != 0);
        assertEquals(error, answer.getString("error"));
    }

    /** Runs the call and gives its answer, which must come on the main thread. */
    private static JSONObject answer(Consumer<StringCallback> call) throws Exception {
        // onError turns any transport failure into an AssertionError, and a response off the main
        // looper fails too.
        String[] text = new String[1];
        call.accept(new StringCallback() {
            public void onError(Call c, Exception e, int id) {
                throw new AssertionError(e);
            }

            public void onResponse(String response, int id) {
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                text[0] = response;
            }
        });
        // Polls until onResponse has stored the text.
        waitUntil(() -> text[0] != null);
        return new JSONObject(text[0]);
    }
}
