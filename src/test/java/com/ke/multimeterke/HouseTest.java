/*
 * Drives MainActivity through Robolectric against the test server: the house list with its debt
 * marker, the drawer menu's six screens, and the empty-account and refused-token cases. It also
 * binds a house through BindConsPopupWindow and unbinds through the long-press context menu.
 * Helpers open the screen, wait for the list to reach an expected row count, then populate its
 * child views so rows can be read. Assertions check both the screen and the server's record of the
 * user's houses and special meters.
 */
package com.ke.multimeterke;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ke.multimeterke.activity.AboutActivity;
import com.ke.multimeterke.activity.ChangeMobileActivity;
import com.ke.multimeterke.activity.MainActivity;
import com.ke.multimeterke.activity.MessageListActivity;
import com.ke.multimeterke.activity.PayRecordActivity;
import com.ke.multimeterke.activity.ShareAppActivity;
import com.ke.multimeterke.activity.WebViewActivity;
import com.ke.multimeterke.popupwindow.BindConsPopupWindow;
import com.ke.multimeterke.util.Application;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import appserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HouseTest extends AppTestCase {

    private static ListView houses(MainActivity main) {
        return main.findViewById(R.id.activity_main_list);
    }

    /**
     * Waiting on both visibility and count keeps the list from being read before the server's
     * answer arrives. populateItems creates the row views, without which getChildAt finds no rows.
     */
    private static MainActivity openMain(int rows) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> houses(main).getVisibility() == View.VISIBLE && houses(main).getCount() == rows);
        shadowOf(houses(main)).populateItems();
        return main;
    }

    private static View row(MainActivity main, int position) {
        return houses(main).getChildAt(position);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void listsHousesWithDebtMarkerAndMenuRowsOpenScreens() {
        // Of the two houses, the first has no debt marker and the second shows one. With rows
        // present, the empty-account tip stays hidden.
        loginNewUser("10010001", "10010002");
        MainActivity main = openMain(2);
        assertEquals("东城物业服务中心 阳光花园 张明", text(row(main, 0), R.id.list_item_main_title));
        assertEquals("10010001", text(row(main, 0), R.id.list_item_main_content));
        assertEquals(View.GONE, row(main, 0).findViewById(R.id.list_item_main_arrearage).getVisibility());
        assertEquals("10010002", text(row(main, 1), R.id.list_item_main_content));
        assertEquals(View.VISIBLE, row(main, 1).findViewById(R.id.list_item_main_arrearage).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.activity_main_tip_ll).getVisibility());

        ListView menu = main.findViewById(R.id.activity_main_drawer_list);
        shadowOf(menu).populateItems();
        Class<?>[] screens = {PayRecordActivity.class, MessageListActivity.class, ChangeMobileActivity.class,
                ShareAppActivity.class, AboutActivity.class, WebViewActivity.class};
        String[] titles = {"缴费记录", "消息列表", "修改手机号码", "分享应用", "关于", "用户协议与隐私政策"};
        // The drawer must hold exactly six entries, in the order of these two arrays, and each
        // click must start the screen at the same index.
        assertEquals(screens.length, menu.getCount());
        for (int i = 0; i < screens.length; i++) {
            assertEquals(titles[i], text(menu.getChildAt(i), R.id.main_list_tv));
            menu.performItemClick(menu.getChildAt(i), i, i);
            waitForStart(main, screens[i]);
        }
    }

    @Test
    public void emptyAccountShowsTipAndUnknownTokenIsRefused() {
        // A user with no houses gets a toast, and the tip shows in place of the list.
        loginNewUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForToast("暂无绑定的户号");
        assertEquals(View.VISIBLE, main.findViewById(R.id.activity_main_tip_ll).getVisibility());
        assertEquals(View.GONE, houses(main).getVisibility());

        loginNewUser("10010001");
        // A token the server does not know makes the house request fail with the re-login message,
        // and the screen falls back to the tip.
        Application.setToken("unknown");
        MainActivity refused = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForToast("登录已失效，请重新登录");
        assertEquals(View.VISIBLE, refused.findViewById(R.id.activity_main_tip_ll).getVisibility());
    }

    /**
     * Tapping the add button must show a BindConsPopupWindow, which is taken as the latest popup
     * recorded by the application's shadow.
     */
    private BindConsPopupWindow openBind(MainActivity main) {
        click(main.getWindow().getDecorView(), R.id.activity_main_add_account);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup instanceof BindConsPopupWindow && popup.isShowing());
        return (BindConsPopupWindow) popup;
    }

    private static void bind(PopupWindow popup, String number, String key) {
        View root = popup.getContentView();
        ((TextView) root.findViewById(R.id.popup_add_cons_user_name)).setText(number);
        ((TextView) root.findViewById(R.id.popup_add_cons_password)).setText(key);
        click(root, R.id.popup_add_cons_bind_button);
    }

    @Test
    public void bindsHouseAndReloadsList() {
        AppServer.User user = loginNewUser("10010001");
        MainActivity main = openMain(1);
        BindConsPopupWindow popup = openBind(main);
        // The bind button starts disabled while both fields are empty.
        assertFalse(popup.getContentView().findViewById(R.id.popup_add_cons_bind_button).isEnabled());
        bind(popup, "10010004", "000000");
        // Success closes the popup and reloads the list to two rows. On the server, the new house
        // is appended after the existing one.
        waitUntil(() -> !popup.isShowing() && houses(main).getCount() == 2);
        assertTrue(popup.mBindResult);
        assertEquals(List.of("10010001", "10010004"), user.houses);
        // Rows are populated again because the reloaded list replaced the old child views.
        shadowOf(houses(main)).populateItems();
        assertEquals("10010004", text(row(main, 1), R.id.list_item_main_content));
    }

    @Test
    public void bindRefusesWrongKeyLongPasswordAndBoundHouse() {
        AppServer.User user = loginNewUser("10010001");
        MainActivity main = openMain(1);
        BindConsPopupWindow popup = openBind(main);
        // An 11-character password is refused locally, so its toast is checked at once without
        // waiting. Ten characters pass this check and reach the server, which rejects the key.
        bind(popup, "10010004", "12345678901");
        assertEquals("密码长度超出范围请检查后重试", ShadowToast.getTextOfLatestToast());
        bind(popup, "10010004", "1234567890");
        waitForToast("户号或密码错误");
        // After a refusal the popup stays open, and the button is enabled again for another try.
        assertTrue(popup.isShowing());
        assertTrue(popup.getContentView().findViewById(R.id.popup_add_cons_bind_button).isEnabled());
        // Binding a house the user already has is refused and leaves the server's list unchanged.
        bind(popup, "10010001", "123456");
        waitForToast("该户号已绑定");
        assertTrue(popup.isShowing() && !popup.mBindResult);
        assertEquals(List.of("10010001"), user.houses);
        // Tapping this view of the popup dismisses it.
        click(popup.getContentView(), R.id.popup_add_cons);
        assertFalse(popup.isShowing());
    }

    /** Long press on a row, then "解除绑定" in the context menu. */
    private static void unbind(MainActivity main, int position) {
        // Opens the row's context menu as a long press would. The menu appears as an AlertDialog
        // whose first item must be the unbind entry.
        houses(main).showContextMenuForChild(row(main, position));
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("解除绑定", menu.getListView().getAdapter().getItem(0).toString());
        shadowOf(menu).clickOnItem(0);
    }

    @Test
    public void unbindsSpecialMeterAndHouse() {
        AppServer.User user = loginNewUser("10010001");
        // A special meter added on the server shows as a second row after the user's one house,
        // titled by its description.
        user.specials.add("20020001");
        MainActivity main = openMain(2);
        assertEquals("阳光花园商铺专变", text(row(main, 1), R.id.list_item_main_title));
        unbind(main, 1);
        // Unbinding the special meter removes only it. Unbinding the last house then empties the
        // list and brings back the tip.
        waitUntil(() -> houses(main).getCount() == 1);
        assertTrue(user.specials.isEmpty());
        assertEquals(List.of("10010001"), user.houses);
        shadowOf(houses(main)).populateItems();
        unbind(main, 0);
        waitUntil(() -> houses(main).getCount() == 0);
        assertTrue(user.houses.isEmpty());
        assertEquals(View.VISIBLE, main.findViewById(R.id.activity_main_tip_ll).getVisibility());
    }
}
