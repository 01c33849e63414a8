/*
 * Tests the pay record and message lists against the test case's server. Orders are put straight
 * into the server and reported paid through its notify endpoint. The screens' pull-to-refresh
 * lists are then driven by synthetic touches and a direct scroll callback. Row counts come from
 * the wrapped adapter, while header and footer hints are read from their visible text views, so
 * each check sees both the data and the state hint. Records come one per order item, in pages of
 * six.
 */
package com.ke.multimeterke;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ke.multimeterke.activity.MessageListActivity;
import com.ke.multimeterke.activity.PayRecordActivity;
import com.ke.multimeterke.entity.PayRecordEntity;
import com.ke.multimeterke.http.HttpClientHelper;
import com.ke.multimeterke.util.Application;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import appserver.AppServer;
import okhttp3.OkHttpClient;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RecordsMessagesTest extends AppTestCase {

    @Test
    public void payRecordsPageRefreshAndLoadMore() throws Exception {
        AppServer.User user = loginNewUser("10010001");
        // One order of seven items gives seven records, and the first page holds six of them.
        String first = paidOrder(user, 7);
        ListView list = Robolectric.buildActivity(PayRecordActivity.class).setup().get()
                .findViewById(R.id.activity_pay_record_list);
        waitUntil(() -> rows(list) == 6);
        // Position 0 is the header, so the first record sits at position 1.
        assertEquals(first, ((PayRecordEntity) list.getItemAtPosition(1)).wasteno);
        // Once loading is done, neither header nor footer shows a hint.
        assertEquals(List.of(), shown(list));

        String newest = paidOrder(user, 1);
        pullDown(list);
        // While the pull is in progress the header shows its refreshing text. The refresh then
        // puts the newest record first and still holds one page of six.
        assertEquals(List.of("正在刷新..."), shown(list));
        waitUntil(() -> newest.equals(((PayRecordEntity) list.getItemAtPosition(1)).wasteno));
        assertEquals(6, rows(list));
        assertEquals(List.of(), shown(list));
        TextView money = list.getAdapter().getView(1, null, list).findViewById(R.id.listitem_charge_money_record_amount_money);
        // The newest item's payMoney of 100 shows as 1.00.
        assertEquals("1.00", money.getText().toString());

        // The second page brings the last two of eight records, and the footer then says there are
        // no more.
        loadMore(list);
        assertEquals(List.of("正在加载..."), shown(list));
        waitUntil(() -> rows(list) == 8);
        assertEquals(List.of("没有更多了"), shown(list));
    }

    @Test
    public void payRecordsFailedLoadMoreLeavesNoSpinnerAndTheNextRefreshStartsOver() throws Exception {
        AppServer.User user = loginNewUser("10010001");
        paidOrder(user, 7);
        ListView list = Robolectric.buildActivity(PayRecordActivity.class).setup().get()
                .findViewById(R.id.activity_pay_record_list);
        waitUntil(() -> rows(list) == 6);

        // From here on, every request fails with an IOException inside the client.
        OkHttpUtils.initClient(new OkHttpClient.Builder().addInterceptor(chain -> {
            throw new IOException("offline");
        }).build());
        loadMore(list);
        waitForToast("网络请求失败，请稍后重试");
        // After the failure the footer shows no text, so no loading hint is left behind.
        assertEquals(List.of(), shown(list));

        // With a working client again, a refresh starts over at page one: six rows, not the
        // earlier six plus more.
        OkHttpUtils.initClient(new OkHttpClient());
        pullDown(list);
        waitUntil(() -> shown(list).isEmpty());
        assertEquals(6, rows(list));
    }

    @Test
    public void payRecordsEmptyOrRefused() {
        loginNewUser();
        ListView list = Robolectric.buildActivity(PayRecordActivity.class).setup().get()
                .findViewById(R.id.activity_pay_record_list);
        waitUntil(() -> shown(list).contains("暂无缴费记录"));
        assertEquals(0, rows(list));

        // The server does not know this token, so the screen toasts that login expired and shows
        // the empty text.
        Application.setToken("unknown");
        ListView refused = Robolectric.buildActivity(PayRecordActivity.class).setup().get()
                .findViewById(R.id.activity_pay_record_list);
        waitForToast("登录已失效，请重新登录");
        assertTrue(shown(refused).contains("暂无缴费记录"));
    }

    @Test
    public void messagesListOrEmpty() throws Exception {
        AppServer.User user = loginNewUser("10010001");
        ListView empty = Robolectric.buildActivity(MessageListActivity.class).setup().get()
                .findViewById(R.id.activity_message_list_list);
        waitUntil(() -> shown(empty).contains("暂无消息"));

        // A paid order of two items yields one message that covers the whole order.
        String wasteno = paidOrder(user, 2);
        ListView list = Robolectric.buildActivity(MessageListActivity.class).setup().get()
                .findViewById(R.id.activity_message_list_list);
        waitUntil(() -> rows(list) == 1);
        View row = list.getAdapter().getView(1, null, list);
        String content = ((TextView) row.findViewById(R.id.message_list_adapter_content)).getText().toString();
        // Items of 100 and 200 are listed as 1.00 and 2.00 and summed to 3.00.
        assertEquals("户号10010001缴费成功（订单号" + wasteno + "）：物业费1.00元、物业费2.00元，合计3.00元。", content);
        String date = ((TextView) row.findViewById(R.id.message_list_adapter_date)).getText().toString();
        // The date and the time are separated by two spaces.
        assertTrue(date, date.matches("\\d{4}-\\d{2}-\\d{2}  \\d{2}:\\d{2}:\\d{2}"));
        assertFalse(shown(list).contains("暂无消息"));
    }

    /** A paid order of property-fee items (1.00, 2.00, ... yuan), which leave the meters' remain as it is. */
    private String paidOrder(AppServer.User user, int items) throws Exception {
        AppServer.Order order = new AppServer.Order();
        // nanoTime keeps each wasteno distinct within a run, and the pay serial number is derived
        // from it.
        order.wasteno = "T" + System.nanoTime();
        order.userId = user.userId;
        order.gloResno = "10010001";
        order.paySerialnumber = "P" + order.wasteno;
        order.items = new JsonArray();
        for (int i = 1; i <= items; i++) {
            JsonObject item = new JsonObject();
            item.addProperty("itemType", "9");
            item.addProperty("rtuId", "110001");
            item.addProperty("mpId", "6");
            item.addProperty("payMoney", 100 * i);
            order.items.add(item);
            // Item i costs 100 * i, so n items total 100 * n(n+1)/2; for example, two items give
            // 300.
            order.allMoney += 100 * i;
        }
        // Adds the order while holding the server's monitor, so it is in place before the notify
        // call below looks it up by serial number.
        synchronized (server) {
            server.orders.put(order.wasteno, order);
        }
        // Reports the payment through the notify endpoint, keyed by paySerialnumber; any answer
        // other than {"status":0} fails the test.
        URL notice = new URL(HttpClientHelper.Basic_Url + "alxwPay/notify.do?paySerialnumber=" + order.paySerialnumber);
        try (InputStream in = notice.openStream()) {
            assertEquals("{\"status\":0}", new String(in.readAllBytes(), UTF_8));
        }
        return order.wasteno;
    }

    private static int rows(ListView list) {
        // Counts data rows only, since the list's adapter also wraps the header and footer.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** The texts the list's header and footer show (the pull hint only while pulled down). */
    private static List<String> shown(ListView list) {
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        List<String> texts = new ArrayList<>();
        // Reads position 0, the header, and the last position, the footer.
        for (int position : new int[]{0, adapter.getCount() - 1}) {
            ViewGroup group = (ViewGroup) adapter.getView(position, null, list);
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView text = (TextView) group.getChildAt(i);
                // The header's first child is the pull hint. A negative top padding means it is
                // pushed out of view, so it is skipped even though it is visible.
                boolean pulledAway = position == 0 && i == 0 && group.getPaddingTop() < 0;
                if (text.getVisibility() == View.VISIBLE && !pulledAway) {
                    texts.add(text.getText().toString());
                }
            }
        }
        return texts;
    }

    private static void pullDown(ListView list) {
        // A press at y 10, dragged to y 400 and released, makes a 390-pixel pull down.
        touch(list, MotionEvent.ACTION_DOWN, 10);
        touch(list, MotionEvent.ACTION_MOVE, 400);
        touch(list, MotionEvent.ACTION_UP, 400);
    }

    /** Scrolls to the end of the list, which asks for the next page. */
    private static void loadMore(ListView list) {
        // count - 2 is the last data row, just before the footer.
        list.setSelection(list.getCount() - 2);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        // Measures and lays out at the current size so the new selection takes effect. The list is
        // its own scroll listener, so its idle callback is then called directly to start loading.
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        ((ListView.OnScrollListener) list).onScrollStateChanged(list, ListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // Sends a single-pointer event at x 50, with both the down time and the event time set to
        // now.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 50, y, 0));
    }
}
