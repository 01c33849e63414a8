/*
 * Walks from the house list into the detail screens and checks what the test server's data
 * produces in each. It covers the house detail with one row per meter and batch payment, debt
 * blocking payment, and the meter detail with switch control, repair dialling and pay hand-offs.
 * It also covers the special-meter screen with its daily table, meter selector and month picker.
 * Each helper opens one screen deeper by tapping a view, taking the intent that tap started and
 * building the next activity from it.
 */
package com.ke.multimeterke;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.ke.multimeterke.activity.BatchPaymentActivity;
import com.ke.multimeterke.activity.ConsDetailActivity;
import com.ke.multimeterke.activity.ItemDetailActivity;
import com.ke.multimeterke.activity.MainActivity;
import com.ke.multimeterke.activity.STUserActivity;
import com.ke.multimeterke.popupwindow.DatePopupWindow;
import com.ke.multimeterke.popupwindow.PopupAlert;
import com.ke.multimeterke.util.CommonFunc;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MeterTest extends AppTestCase {

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** Opens main, taps the row at this position and builds the screen it starts. */
    private static <T extends Activity> T openFromMain(int rows, int position, Class<T> screen) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.activity_main_list);
        waitUntil(() -> list.getCount() == rows);
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(position), position, position);
        return Robolectric.buildActivity(screen, waitForStart(main, screen)).setup().get();
    }

    private static ConsDetailActivity openHouse(int rows, int position) {
        ConsDetailActivity detail = openFromMain(rows, position, ConsDetailActivity.class);
        // The electricity row turning visible marks that the house details have loaded.
        waitUntil(() -> visibility(detail, R.id.activity_cons_detail_electricity_rl) == View.VISIBLE);
        return detail;
    }

    @Test
    public void houseDetailShowsRowPerMeterAndOpensBatchPayment() {
        loginNewUser("10010001");
        ConsDetailActivity detail = openHouse(1, 0);
        assertEquals("10010001", text(detail, R.id.activity_cons_detail_cons_no));
        assertEquals("东城物业服务中心 阳光花园 张明", text(detail, R.id.activity_cons_detail_describe));
        assertEquals("3号楼2单元501", text(detail, R.id.activity_cons_detail_building_number));
        assertEquals("正常", text(detail, R.id.activity_cons_detail_electricity_state));
        assertEquals("120.50元", text(detail, R.id.activity_cons_detail_electricity_remain_tv));
        assertEquals("0.55元/度", text(detail, R.id.activity_cons_detail_electricity_price));
        assertEquals("2351.60", text(detail, R.id.activity_cons_detail_electricity_current_meter));
        assertEquals("应缴金额", text(detail, R.id.activity_cons_detail_heating_remain_mark));
        assertEquals("按月", text(detail, R.id.activity_cons_detail_property_management_fee_cycle));
        // Five meters besides electricity are visible, so six in all, while recycled water,
        // drinking water and cooling stay hidden.
        int[] shown = {R.id.activity_cons_detail_tap_water_rl, R.id.activity_cons_detail_warm_water_rl,
                R.id.activity_cons_detail_gas_rl, R.id.activity_cons_detail_heating_rl,
                R.id.activity_cons_detail_property_management_fee_rl, R.id.activity_cons_detail_batch_payment};
        for (int id : shown) assertEquals(View.VISIBLE, visibility(detail, id));
        int[] hidden = {R.id.activity_cons_detail_recycled_water_rl, R.id.activity_cons_detail_drinking_water_rl,
                R.id.activity_cons_detail_cooling_rl};
        for (int id : hidden) assertEquals(View.GONE, visibility(detail, id));
        ImageView logo = detail.findViewById(R.id.activity_cons_detail_logo);
        // the image loader hands results over in timed batches: let the clock run while waiting
        waitUntil(() -> {
            // The loop ends only when the logo holds a bitmap 64 pixels wide, so a placeholder
            // drawable does not satisfy it.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            return logo.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() == 64;
        });

        click(detail.getWindow().getDecorView(), R.id.activity_cons_detail_batch_payment);
        Intent pay = waitForStart(detail, BatchPaymentActivity.class);
        // Batch payment receives the house number and the details of the six meters shown above.
        assertEquals("10010001", pay.getStringExtra("gloResno"));
        assertEquals(6, ((List<?>) pay.getSerializableExtra("consDetailList")).size());
    }

    @Test
    public void houseDetailDebtsBlockPaymentAndPayFlagHidesButton() {
        loginNewUser("10010003", "10010004");
        // House 10010003 owes heating: the state text and debt icon show it, and the remain label
        // switches from the amount-due wording to the remaining-amount wording.
        ConsDetailActivity owing = openHouse(2, 0);
        assertEquals("欠费", text(owing, R.id.activity_cons_detail_heating_state));
        assertEquals(View.VISIBLE, visibility(owing, R.id.activity_cons_detail_heating_arrearage_iv));
        assertEquals("剩余金额", text(owing, R.id.activity_cons_detail_heating_remain_mark));
        // A debt blocks batch payment: a toast names the indebted heating fee and a PopupAlert
        // tells the user to contact the management office.
        click(owing.getWindow().getDecorView(), R.id.activity_cons_detail_batch_payment);
        assertEquals("供热费有欠费，暂不能缴费", ShadowToast.getTextOfLatestToast());
        PopupWindow alert = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(alert instanceof PopupAlert && alert.isShowing());
        assertEquals("您有欠费未结清，暂不能缴费，请联系管理处",
                ((TextView) alert.getContentView().findViewById(R.id.popup_alert_msg)).getText().toString());
        // Idling first lets any queued start happen, so the null check proves no payment screen
        // opened.
        idle();
        assertNull(shadowOf(owing).getNextStartedActivity());

        ConsDetailActivity unpaid = openHouse(2, 1);
        // For the second house the batch payment button is hidden entirely.
        assertEquals(View.GONE, visibility(unpaid, R.id.activity_cons_detail_batch_payment));
    }

    private static ItemDetailActivity openItem(int rows, int position, int row) {
        ConsDetailActivity house = openHouse(rows, position);
        click(house.getWindow().getDecorView(), row);
        // Follows the same pattern as openFromMain one level deeper: tapping a meter row starts
        // ItemDetailActivity.
        return Robolectric.buildActivity(ItemDetailActivity.class,
                waitForStart(house, ItemDetailActivity.class)).setup().get();
    }

    @Test
    public void meterDetailShowsFieldsCallsSwitchDialsRepairAndPays() {
        loginNewUser("10010001");
        ItemDetailActivity item = openItem(1, 0, R.id.activity_cons_detail_electricity_rl);
        // A non-empty remaining amount means the meter detail has loaded. Both dates must equal
        // today's date.
        waitUntil(() -> !text(item, R.id.activity_item_detail_current_remain).isEmpty());
        assertEquals("120.50元", text(item, R.id.activity_item_detail_current_remain));
        assertEquals("2351.60", text(item, R.id.activity_item_detail_calculation_meter_amount));
        assertEquals(LocalDate.now().toString(), text(item, R.id.activity_item_detail_calculation_date));
        assertEquals(LocalDate.now().toString(), text(item, R.id.activity_item_detail_balance_date));
        assertEquals("合闸", text(item, R.id.activity_item_detail_on_off_state));
        assertEquals("10010001", text(item, R.id.activity_item_detail_cons_no));
        assertEquals(View.VISIBLE, visibility(item, R.id.activity_item_detail_pay_b));

        View root = item.getWindow().getDecorView();
        // The call button sends a control request: the state text updates and the server's meter
        // records a non-empty last control.
        click(root, R.id.activity_item_detail_call_b);
        waitUntil(() -> "合闸".equals(text(item, R.id.activity_item_detail_call_switch_state)));
        assertFalse(server.houses.get("10010001").meters.get(0).lastCtrl.isEmpty());

        // The repair row opens the dialer with the meter's repair number as a tel: URI.
        click(root, R.id.activity_item_detail_repair_ll);
        Intent dial = shadowOf(item).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0531-88880001", dial.getDataString());

        click(root, R.id.activity_item_detail_pay_b);
        Intent pay = waitForStart(item, BatchPaymentActivity.class);
        // Paying one meter opens batch payment carrying that meter's item type.
        assertEquals(CommonFunc.consItem.electricity, pay.getSerializableExtra("consItem"));
    }

    @Test
    public void meterDetailFeeHasNoReadingsDebtBlocksPayGridElectricityHandsOff() {
        loginNewUser("10010001", "10010002", "10010003");
        // The property fee has no readings, so both reading blocks are hidden. With no repair
        // number, tapping repair gives a toast and starts nothing.
        ItemDetailActivity fee = openItem(3, 0, R.id.activity_cons_detail_property_management_fee_rl);
        assertEquals(View.GONE, visibility(fee, R.id.activity_item_detail_top_ll));
        assertEquals(View.GONE, visibility(fee, R.id.activity_item_detail_bottom_ll));
        click(fee.getWindow().getDecorView(), R.id.activity_item_detail_repair_ll);
        assertEquals("暂无报修电话", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(fee).getNextStartedActivity());

        // Position 2 is house 10010003. Its tap water payment is blocked by the same house's
        // heating debt, with the same toast and alert as in the batch case.
        ItemDetailActivity water = openItem(3, 2, R.id.activity_cons_detail_tap_water_rl);
        click(water.getWindow().getDecorView(), R.id.activity_item_detail_pay_b);
        assertEquals("供热费有欠费，暂不能缴费", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof PopupAlert);
        assertNull(shadowOf(water).getNextStartedActivity());

        // Electricity of house 10010002 hands payment to another app. When that app is not
        // installed, a toast says so and no screen starts.
        ItemDetailActivity electricity = openItem(3, 1, R.id.activity_cons_detail_electricity_rl);
        click(electricity.getWindow().getDecorView(), R.id.activity_item_detail_pay_b);
        assertEquals("未安装网上国网APP", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(electricity).getNextStartedActivity());
    }

    private static int rows(STUserActivity st) {
        return ((ListView) st.findViewById(R.id.activity_stuser_list)).getCount();
    }

    /** The text of a cell in the table's first row (the month's first day). */
    private static String cell(ListView table, int id) {
        // The table is repopulated on every call because its rows change after a meter or month
        // switch.
        shadowOf(table).populateItems();
        return ((TextView) table.getChildAt(0).findViewById(id)).getText().toString();
    }

    @Test
    public void specialMeterShowsRemainMetersAndMonths() {
        // A user with only a special meter has a single row in main, and tapping it opens
        // STUserActivity.
        loginNewUser().specials.add("20020001");
        STUserActivity st = openFromMain(1, 0, STUserActivity.class);
        int today = LocalDate.now().getDayOfMonth();
        // The table holds one row per day so far this month, so its count equals today's day of
        // month: 17 rows on the 17th.
        waitUntil(() -> "356.80".equals(text(st, R.id.activity_stuser_cons_no_remain)) && rows(st) == today);
        assertEquals(LocalDate.now().toString(), text(st, R.id.activity_stuser_cons_no_time));
        assertEquals("阳光花园商铺专变", text(st, R.id.activity_stuser_describe));
        assertEquals("20020001", text(st, R.id.activity_stuser_cons_no));
        assertEquals(YearMonth.now().toString(), text(st, R.id.activity_stuser_date_tv));
        Spinner meters = st.findViewById(R.id.activity_stuser_spinner);
        assertEquals(2, meters.getCount());
        ListView table = st.findViewById(R.id.activity_stuser_list);
        // The first row is the first day of the month.
        assertEquals(LocalDate.now().withDayOfMonth(1).toString(), cell(table, R.id.item_st_data_date_tv));

        assertTrue(cell(table, R.id.item_st_data_bd_tv).startsWith("1"));
        // Selecting the second meter reloads the table with that meter's readings, whose first
        // cell begins with a different digit.
        meters.setSelection(1);
        waitUntil(() -> cell(table, R.id.item_st_data_bd_tv).startsWith("5"));

        YearMonth last = YearMonth.now().minusMonths(1);
        pickMonth(st, last);
        // A full past month gives one row per day, such as 31 for a 31-day month.
        waitUntil(() -> rows(st) == last.lengthOfMonth());
        assertEquals(last.toString(), text(st, R.id.activity_stuser_date_tv));
        assertEquals(View.VISIBLE, visibility(st, R.id.activity_stuser_list));

        // A month a year back has no data: the tip shows and the meter selector area is hidden.
        pickMonth(st, YearMonth.now().minusYears(1));
        waitUntil(() -> visibility(st, R.id.activity_stuser_tip_tv) == View.VISIBLE);
        assertEquals(View.GONE, visibility(st, R.id.activity_stuser_spinner_rl));
    }

    /**
     * DatePicker months are zero-based, hence the minus one. The day is fixed at 1 because only
     * the month is chosen.
     */
    private static void pickMonth(STUserActivity st, YearMonth month) {
        click(st.getWindow().getDecorView(), R.id.activity_stuser_date_ll);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup instanceof DatePopupWindow && popup.isShowing());
        ((DatePicker) popup.getContentView().findViewById(R.id.view_date_picker))
                .updateDate(month.getYear(), month.getMonthValue() - 1, 1);
        click(popup.getContentView(), R.id.view_date_picker_ok_btn);
    }
}
