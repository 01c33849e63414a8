package com.ke.multimeterke;

import com.alipay.sdk.app.PayTask;
import com.ke.multimeterke.activity.BatchPaymentActivity;
import com.ke.multimeterke.activity.PayActivity;
import com.ke.multimeterke.http.HttpClientHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

import appserver.AppServer;

import static com.ke.multimeterke.BatchPaymentTest.batchIntent;
import static com.ke.multimeterke.BatchPaymentTest.open;
import static com.ke.multimeterke.BatchPaymentTest.submit;
import static com.ke.multimeterke.PayTest.orderTapWater;
import static com.ke.multimeterke.PayTest.payWith;
import static com.ke.multimeterke.PayTest.waitForToastAsTimePasses;
import static com.ke.multimeterke.PayTest.weChatAnswers;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Pay results other than the stand-ins' unpaid answer, with Alipay answering as each test sets. */
@Config(shadows = PayResultTest.ScriptedAlipay.class)
public class PayResultTest extends AppTestCase {

    /**
     * Alipay answering with {@link #status}; on 9000 it has taken the money and sends the server
     * its notice for the order string's out_trade_no, as the provider does.
     */
    @Implements(PayTask.class)
    public static class ScriptedAlipay {
        static volatile String status;

        @Implementation
        protected Map<String, String> payV2(String orderInfo, boolean showLoading) throws Exception {
            if ("9000".equals(status)) {
                String biz = orderInfo.replaceAll(".*biz_content=([^&]*).*", "$1");
                String serial = new JSONObject(URLDecoder.decode(biz, "UTF-8")).getString("out_trade_no");
                try (InputStream in = new URL(HttpClientHelper.Basic_Url + "alxwPay/notify.do?paySerialnumber="
                        + URLEncoder.encode(serial, "UTF-8")).openStream()) {
                    assertTrue(new String(in.readAllBytes(), UTF_8).contains("\"status\":0"));
                }
            }
            return Collections.singletonMap("resultStatus", status);
        }
    }

    private static AppServer sServer;

    /**
     * A shadow makes Robolectric load these tests apart from the others, where the others' server
     * already holds the port; this class keeps a server of its own and points the app at it.
     */
    @Before
    @Override
    public void startServer() throws Exception {
        synchronized (PayResultTest.class) {
            if (sServer == null) {
                sServer = AppServer.start(0);
            }
        }
        HttpClientHelper.Basic_Url = "http://127.0.0.1:" + sServer.port() + "/appserver/";
        server = sServer;
    }

    @Test
    public void aPaidOrderIsConfirmedByTheServerAndBothScreensClose() {
        loginNewUser("10010002");
        BatchPaymentActivity batch = open(batchIntent("2", "10010002"));
        type(batch, R.id.activity_batch_payment_tap_water_money_amount_et, "48");
        PayActivity pay = submit(batch);
        ScriptedAlipay.status = "9000";
        payWith(pay, 0);

        waitForToastAsTimePasses("缴费成功");
        assertTrue(server.orders.get(pay.getIntent().getStringExtra("wasteno")).paid);
        assertTrue(pay.isFinishing());
        assertTrue(batch.isFinishing());
    }

    @Test
    public void payResultsGoThroughKEPayToWhatTheUserSees() {
        loginNewUser("10010001");
        PayActivity pay = orderTapWater("1", "10010001", "10");
        // Alipay: 8000 and 6004 leave it to the order query, which finds no notice; others fail
        String[][] alipay = {{"8000", "订单尚未支付"}, {"6004", "订单尚未支付"}, {"4000", "支付失败原因未知"}};
        for (String[] answer : alipay) {
            ScriptedAlipay.status = answer[0];
            payWith(pay, 1);
            waitForToastAsTimePasses(answer[1]);
        }
        // WeChat: success is checked with the server too; any code but 0 and -2 fails
        payWith(pay, 0);
        weChatAnswers(pay, 0);
        waitForToastAsTimePasses("订单尚未支付");
        payWith(pay, 0);
        weChatAnswers(pay, -1);
        waitForToastAsTimePasses("支付失败原因未知");
        assertFalse(server.orders.get(pay.getIntent().getStringExtra("wasteno")).paid);
        assertFalse(pay.isFinishing());
    }
}
