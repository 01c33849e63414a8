/*
 * Drives the payment screen in Robolectric. Orders are placed through the batch payment screen, a
 * pay method row is picked and the pay button clicked. Results are read back from toasts and from
 * the orders the test case's server holds. WeChat's reply is played by starting the app's own
 * entry activity with the intent the pay screen launched.
 */
package com.ke.multimeterke;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ke.multimeterke.activity.BatchPaymentActivity;
import com.ke.multimeterke.activity.PayActivity;
import com.ke.multimeterke.pay.KEPay;
import com.ke.multimeterke.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import appserver.AppServer;

import static android.os.Looper.getMainLooper;
import static com.ke.multimeterke.BatchPaymentTest.batchIntent;
import static com.ke.multimeterke.BatchPaymentTest.open;
import static com.ke.multimeterke.BatchPaymentTest.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PayTest extends AppTestCase {

    /**
     * Goes from a batch payment screen, opened for the given id and gloResno, to the pay screen:
     * the amount is typed into the tap-water field, and submit returns the PayActivity it opened.
     */
    static PayActivity orderTapWater(String id, String gloResno, String amount) {
        BatchPaymentActivity batch = open(batchIntent(id, gloResno));
        type(batch, R.id.activity_batch_payment_tap_water_money_amount_et, amount);
        return submit(batch);
    }

    /** The pay methods as the list shows them. */
    private static List<String> methods(PayActivity pay) {
        ListView list = pay.findViewById(R.id.activity_pay_type_lv);
        // The list fills after an asynchronous load, so this waits for at least one row. Each
        // title comes from a freshly built row view rather than from the children on screen.
        waitUntil(() -> list.getAdapter().getCount() > 0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.pay_type_text)).getText().toString());
        }
        return titles;
    }

    static void payWith(PayActivity pay, int row) {
        // Clears the toast record first, so a later waitForToast can only match a toast caused by
        // this payment.
        ShadowToast.reset();
        ListView list = pay.findViewById(R.id.activity_pay_type_lv);
        // Waits until index row exists; for example, row 1 needs two loaded methods.
        waitUntil(() -> list.getAdapter().getCount() > row);
        list.performItemClick(null, row, row);
        // Picking a method must enable the pay button; before any pick it stays disabled, as the
        // paysource test checks.
        assertTrue(pay.findViewById(R.id.activity_pay_b).isEnabled());
        click(pay.getWindow().getDecorView(), R.id.activity_pay_b);
    }

    /** WeChat answering through the app's entry screen, started as WeChat starts it. */
    static void weChatAnswers(PayActivity pay, Integer errCode) {
        // Reuses the intent the pay screen started the entry activity with, so the entry activity
        // gets what the pay screen sent.
        Intent answer = waitForStart(pay, WXPayEntryActivity.class);
        // With a null errCode no response extras are added at all; otherwise a BaseResp carrying
        // only errCode is written into the extras.
        if (errCode != null) {
            BaseResp resp = new BaseResp();
            resp.errCode = errCode;
            Bundle extras = new Bundle();
            resp.toBundle(extras);
            answer.putExtras(extras);
        }
        // Whatever answer it got, the entry activity must finish itself during setup.
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get().isFinishing());
    }

    /** Waits for the toast while the main looper's clock runs on, for the delayed order query. */
    static void waitForToastAsTimePasses(String text) {
        waitUntil(() -> {
            // Each poll moves the main looper clock on by 200 ms, so a query posted with a delay
            // gets its turn to run.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
            return text.equals(ShadowToast.getTextOfLatestToast());
        });
    }

    @Test
    public void alipayAndWeChatAnswerUnpaidAndTheOrderStaysUnpaid() {
        loginNewUser("10010001");
        PayActivity pay = orderTapWater("1", "10010001", "12.3");
        // The pay screen receives the new order number as the wasteno extra and shows it.
        String wasteno = pay.getIntent().getStringExtra("wasteno");
        assertEquals(wasteno, text(pay, R.id.activity_pay_order_number));
        // The typed 12.3 shows as 12.30 in the total but as typed in the tap-water row.
        assertEquals("12.30", text(pay, R.id.activity_pay_total_money_amount_tv));
        assertEquals("12.3", text(pay, R.id.activity_pay_tap_water_tv));

        // Both methods end as cancelled: the first with no further step, the WeChat one after its
        // entry activity gets an answer with no errCode.
        payWith(pay, 1); // 支付宝支付
        waitForToast("支付取消");
        payWith(pay, 0); // 微信支付
        weChatAnswers(pay, null);
        waitForToast("支付取消");

        assertEquals("wx00000000000000aa", KEPay.getWXAppId());
        // The pay step gave the order a pay serial number, yet neither cancellation marked it
        // paid, and the pay screen stays open for another try.
        AppServer.Order order = server.orders.get(wasteno);
        assertNotNull(order.paySerialnumber);
        assertFalse(order.paid);
        assertFalse(pay.isFinishing());
    }

    @Test
    public void rowsFollowItemTypeAndPayMethodsFollowPaysource() throws Exception {
        loginNewUser("10010001", "10010002", "10010003");
        int[] rows = {R.id.activity_pay_electricity_tv, R.id.activity_pay_tap_water_tv, R.id.activity_pay_warm_water_tv,
                R.id.activity_pay_recycled_water_tv, R.id.activity_pay_drinking_water_tv, R.id.activity_pay_gas_tv,
                R.id.activity_pay_heating_tv, R.id.activity_pay_cooling_tv, R.id.activity_pay_property_management_fee_tv};
        // Builds one item per itemType from 0 to 10 except 5, each priced type + ".5"; for
        // example, type 3 gives "3.5".
        JSONArray items = new JSONArray();
        for (int type = 0; type <= 10; type++) {
            if (type != 5) {
                items.put(new JSONObject().put("itemType", String.valueOf(type)).put("yuan", type + ".5"));
            }
        }
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, new Intent()
                .putExtra("gloResnoID", "2").putExtra("PayJsonArray", items.toString())).setup().get();
        // itemTypes 1 to 9 map to rows[type - 1]. Type 5, absent from the items, leaves its row
        // hidden (through the parent view) and its text empty; types 0 and 10 have no row here.
        for (int type = 1; type <= 9; type++) {
            TextView row = pay.findViewById(rows[type - 1]);
            assertEquals(type == 5, ((View) row.getParent()).getVisibility() != View.VISIBLE);
            assertEquals(type == 5 ? "" : type + ".5", row.getText().toString());
        }

        // gloResnoID "2" offers only 支付宝支付, and the pay button starts disabled.
        assertEquals(List.of("支付宝支付"), methods(pay));
        assertFalse(pay.findViewById(R.id.activity_pay_b).isEnabled());
        payWith(pay, 0);
        // This screen got no wasteno extra, so paying fails on the order number.
        waitForToast("订单号有误");

        // This screen has an order number but no PayJsonArray, so paying fails on the amount;
        // gloResnoID "3" offers only 微信支付.
        PayActivity noAmount = Robolectric.buildActivity(PayActivity.class, new Intent()
                .putExtra("gloResnoID", "3").putExtra("wasteno", "1")).setup().get();
        assertEquals(List.of("微信支付"), methods(noAmount));
        payWith(noAmount, 0);
        waitForToast("缴费金额有误");

        // gloResnoID "1" offers both methods, with 微信支付 at row 0.
        PayActivity both = Robolectric.buildActivity(PayActivity.class, new Intent().putExtra("gloResnoID", "1")).setup().get();
        assertEquals(List.of("微信支付", "支付宝支付"), methods(both));
    }
}
