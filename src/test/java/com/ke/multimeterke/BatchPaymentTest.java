/*
 * Checks the batch-payment screen: which fee items it offers, how its total follows the picked
 * items, and the order and payment intent it sends. Each test logs in a new user bound to test
 * houses, reaches the batch screen through the house detail screen's button so the extras are the
 * real ones, and then types amounts, toggles items and submits. Submission is checked both on the
 * PayActivity intent extras and on the order the shared test server stored under the intent's
 * wasteno.
 */
package com.ke.multimeterke;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.ke.multimeterke.activity.BatchPaymentActivity;
import com.ke.multimeterke.activity.ConsDetailActivity;
import com.ke.multimeterke.activity.PayActivity;
import com.ke.multimeterke.entity.CommonEntity;
import com.ke.multimeterke.util.CommonFunc;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import appserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class BatchPaymentTest extends AppTestCase {

    /** The intent the house detail screen starts when its batch-payment button is pressed. */
    static Intent batchIntent(String id, String gloResno) {
        // The house id and number are the extras the detail screen needs to load the house from
        // the server.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConsDetailActivity.class)
                .putExtra("gloResnoID", id).putExtra("gloResno", gloResno);
        ConsDetailActivity detail = Robolectric.buildActivity(ConsDetailActivity.class, intent).setup().get();
        // The button is clicked only once the loading indicator is gone, since the detail screen's
        // data comes back on another thread.
        waitUntil(() -> !CommonFunc.isShowing());
        click(detail.getWindow().getDecorView(), R.id.activity_cons_detail_batch_payment);
        return waitForStart(detail, BatchPaymentActivity.class);
    }

    static BatchPaymentActivity open(Intent intent) {
        return Robolectric.buildActivity(BatchPaymentActivity.class, intent).setup().get();
    }

    /** Submits the order and opens the payment screen it starts. */
    static PayActivity submit(BatchPaymentActivity batch) {
        click(batch.getWindow().getDecorView(), R.id.activity_batch_payment_submit_b);
        // The payment screen is built from the started intent, so its getIntent gives back the
        // submitted extras.
        return Robolectric.buildActivity(PayActivity.class, waitForStart(batch, PayActivity.class)).setup().get();
    }

    @Test
    public void submitsTheChosenItemsAsOneOrder() {
        AppServer.User user = loginNewUser("10010001");
        BatchPaymentActivity batch = open(batchIntent("1", "10010001"));
        // House 10010001 shows a 35.00 remaining water balance and has no cooling row.
        assertEquals("35.00元", text(batch, R.id.activity_batch_payment_tap_water_remain_tv));
        assertEquals(View.GONE, batch.findViewById(R.id.activity_batch_payment_cooling_ll).getVisibility());

        type(batch, R.id.activity_batch_payment_tap_water_money_amount_et, "20");
        type(batch, R.id.activity_batch_payment_gas_money_amount_et, "30.5");
        // The total follows the typed amounts: 20 + 30.5 = 50.50, sent on as 5050 fen.
        assertEquals("50.50", text(batch, R.id.activity_batch_payment_total_amount));
        click(batch.getWindow().getDecorView(), R.id.activity_batch_payment_submit_b);

        Intent pay = waitForStart(batch, PayActivity.class);
        assertEquals(5050, pay.getIntExtra("AllMoneyFen", 0));
        assertEquals("50.50", pay.getStringExtra("AllMoneyYuan"));
        // The server stores the order under the wasteno sent to the payment screen; it must belong
        // to the user, hold both items as one 5050-fen sum and still be unpaid.
        AppServer.Order order = server.orders.get(pay.getStringExtra("wasteno"));
        assertEquals(user.userId, order.userId);
        assertEquals(5050, order.allMoney);
        assertEquals(2, order.items.size());
        assertFalse(order.paid);
    }

    @Test
    public void electricityGoesToTheGridAppWhenTheHouseDoesNotOwnIt() {
        loginNewUser("10010002");
        BatchPaymentActivity batch = open(batchIntent("2", "10010002"));
        View root = batch.getWindow().getDecorView();
        // For house 10010002 the electricity amount cannot be typed; tapping its row opens another
        // app instead.
        assertFalse(batch.findViewById(R.id.activity_batch_payment_electricity_money_amount_et).isEnabled());

        click(root, R.id.activity_batch_payment_electricity_ll);
        waitForToast("未安装网上国网APP");

        // Registering a launcher activity for that package makes it look installed, so the second
        // tap starts it rather than showing the toast.
        ComponentName grid = new ComponentName("com.sgcc.wsgw.cn", "com.sgcc.wsgw.cn.MainActivity");
        ShadowPackageManager packages = shadowOf(batch.getPackageManager());
        packages.addActivityIfNotPresent(grid);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(grid, launcher);
        click(root, R.id.activity_batch_payment_electricity_ll);

        assertEquals(grid, shadowOf(batch).getNextStartedActivity().getComponent());
        // Handing off leaves the electricity item unchosen and out of the total.
        assertFalse(((ToggleButton) batch.findViewById(R.id.activity_batch_payment_electricity_tb)).isChecked());
        assertEquals("0.00", text(batch, R.id.activity_batch_payment_total_amount));
    }

    @Test
    public void fixedHeatingFeeAndPropertyYearCountOnlyWhenPicked() throws Exception {
        loginNewUser("10010001");
        BatchPaymentActivity batch = open(batchIntent("1", "10010001"));
        View root = batch.getWindow().getDecorView();
        EditText heating = batch.findViewById(R.id.activity_batch_payment_heating_money_amount_et);
        // The heating fee is fixed at 1879.50 and cannot be edited; the property fee comes from
        // the spinner, whose default one-year choice is worth 1074.00.
        assertEquals("1879.50", heating.getText().toString());
        assertFalse(heating.isEnabled());
        assertEquals("应缴金额", text(batch, R.id.activity_batch_payment_heating_mark_tv));
        CommonEntity year = (CommonEntity) ((Spinner) batch.findViewById(
                R.id.activity_batch_payment_property_management_fee_money_amount_sp)).getSelectedItem();
        assertEquals("一年", year.name);
        assertEquals(1074.0, year.value, 0);
        assertEquals("0.00", text(batch, R.id.activity_batch_payment_total_amount));

        click(root, R.id.activity_batch_payment_heating_ll);
        click(root, R.id.activity_batch_payment_property_management_fee_tb);
        // Picking both items gives 1879.50 + 1074.00 = 2953.50; tapping the heating row again
        // drops it back to 1074.00 but keeps its fixed amount for the next pick.
        assertEquals("2953.50", text(batch, R.id.activity_batch_payment_total_amount));
        click(root, R.id.activity_batch_payment_heating_ll);
        assertEquals("1074.00", text(batch, R.id.activity_batch_payment_total_amount));
        assertEquals("1879.50", heating.getText().toString());
        click(root, R.id.activity_batch_payment_heating_ll);
        click(root, R.id.activity_batch_payment_submit_b);

        Intent pay = waitForStart(batch, PayActivity.class);
        // 2953.50 yuan is sent as 295350 fen, made up of 187950 for heating and 107400 for the
        // property fee.
        assertEquals(295350, pay.getIntExtra("AllMoneyFen", 0));
        JSONArray items = new JSONArray(pay.getStringExtra("PayJsonArray"));
        assertEquals(2, items.length());
        // Items are sent in order, heating before property; the one-year property choice is sent
        // as 12 months.
        JSONObject heat = items.getJSONObject(0), property = items.getJSONObject(1);
        assertEquals("7", heat.getString("itemType"));
        assertEquals("64", heat.getString("meterType"));
        assertEquals(187950, heat.getInt("payMoney"));
        assertEquals("9", property.getString("itemType"));
        assertEquals(107400, property.getInt("payMoney"));
        assertEquals("12", property.getString("propertyMonth"));
        assertEquals(295350, server.orders.get(pay.getStringExtra("wasteno")).allMoney);
    }

    @Test
    public void heatingAndCoolingWithoutTheirPayFlagsAreRefusedAndLeftOutOfTheOrder() throws Exception {
        loginNewUser("10010001", "10010002");
        // The pay flag is added to the intent captured from the detail screen, so the batch screen
        // reads it as 0.
        BatchPaymentActivity batch = open(batchIntent("1", "10010001").putExtra("mHeatPayFlag", 0));
        View root = batch.getWindow().getDecorView();
        click(root, R.id.activity_batch_payment_submit_b);
        // Submitting with nothing chosen is refused with a toast and starts no payment screen.
        waitForToast("请选择缴费项目并输入金额");

        type(batch, R.id.activity_batch_payment_tap_water_money_amount_et, "20");
        click(root, R.id.activity_batch_payment_heating_ll);
        waitForToast("当前不能缴纳供热费");
        assertFalse(((ToggleButton) batch.findViewById(R.id.activity_batch_payment_heating_tb)).isChecked());
        // The refused heating item stays unchecked, so only the 20.00 of water is counted and
        // submitted as one item.
        assertEquals("20.00", text(batch, R.id.activity_batch_payment_total_amount));
        PayActivity heatingRefused = submit(batch);
        assertEquals(1, new JSONArray(heatingRefused.getIntent().getStringExtra("PayJsonArray")).length());

        BatchPaymentActivity cooling = open(batchIntent("2", "10010002").putExtra("mCoolPayFlag", 0));
        type(cooling, R.id.activity_batch_payment_tap_water_money_amount_et, "20");
        type(cooling, R.id.activity_batch_payment_cooling_money_amount_et, "5");
        click(cooling.getWindow().getDecorView(), R.id.activity_batch_payment_cooling_tb);
        waitForToast("当前不能缴纳制冷费");
        assertFalse(((ToggleButton) cooling.findViewById(R.id.activity_batch_payment_cooling_tb)).isChecked());
        PayActivity coolingRefused = submit(cooling);
        // The 5 typed for cooling counts for nothing once its toggle is refused: 20 yuan is 2000
        // fen and the order holds one item.
        assertEquals(2000, coolingRefused.getIntent().getIntExtra("AllMoneyFen", 0));
        assertEquals(1, new JSONArray(coolingRefused.getIntent().getStringExtra("PayJsonArray")).length());
    }
}
