/*
 * Checks the shared helper class CommonFunc with plain assertions: phone checks, lenient number
 * parsing, two-decimal money rounding, yuan-to-fen conversion, JSON getters that return defaults
 * instead of throwing, and the HTTP response handler. That handler either returns the parsed body
 * or shows a toast and returns null. Its test runs on a real Robolectric activity so the loading
 * indicator and toasts have a screen.
 */
package com.ke.multimeterke;

import android.content.Context;
import android.widget.Toast;

import com.ke.multimeterke.activity.RepairActivity;
import com.ke.multimeterke.entity.ConsDetailEntity;
import com.ke.multimeterke.util.CommonFunc;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class CommonFuncTest extends AppTestCase {

    @Test
    public void inputAndMoneyRules() {
        // Only 11-digit strings pass, but length alone does not decide: an 11-digit string
        // starting with 12 is refused too. Ten and twelve digits fail, and null is refused rather
        // than throwing.
        assertTrue(CommonFunc.telphoneCheck("13800000001"));
        assertTrue(CommonFunc.telphoneCheck("19912345678"));
        assertFalse(CommonFunc.telphoneCheck("12345678901"));
        assertFalse(CommonFunc.telphoneCheck("1380000000"));
        assertFalse(CommonFunc.telphoneCheck("138000000012"));
        assertFalse(CommonFunc.telphoneCheck(null));

        // Surrounding spaces are ignored, and empty or null text gives 0. Text that is not a whole
        // number, such as 1.5, gives the supplied default rather than being truncated.
        assertEquals(12, CommonFunc.toInt(" 12 "));
        assertEquals(0, CommonFunc.toInt(""));
        assertEquals(0, CommonFunc.toInt(null));
        assertEquals(7, CommonFunc.toInt("1.5", 7));

        // Rounding is half-up to two places, compared exactly with delta 0: 1.005 must become 1.01
        // and 2.345 must become 2.35. Text that is not a number, including a currency sign alone,
        // gives 0.
        assertEquals(1.01, CommonFunc.toDF2Double("1.005"), 0);
        assertEquals(0, CommonFunc.toDF2Double(""), 0);
        assertEquals(0, CommonFunc.toDF2Double("元"), 0);
        assertEquals(2.35, CommonFunc.toDF2Double(2.345), 0);
        assertEquals("0.00", CommonFunc.doubletoDF2String(0));
        assertEquals("12.50", CommonFunc.doubletoDF2String(12.5));
        assertEquals("-15.20", CommonFunc.doubletoDF2String(-15.2));

        // Fen are yuan times 100, rounded. The plain double product of 0.29 and 100 is just under
        // 29, so the expected 29 rules out truncation. 18.785 gives 1878.5, which must round up to
        // 1879.
        assertEquals(29, CommonFunc.yuanToFen("0.29"));
        assertEquals(1250, CommonFunc.yuanToFen("12.5"));
        assertEquals(1879, CommonFunc.yuanToFen("18.785"));
        assertEquals(0, CommonFunc.yuanToFen(""));

        // Non-empty parts are joined with one space and empty strings and nulls are skipped, so no
        // double spaces appear. An all-empty array gives an empty string.
        assertEquals("东城物业服务中心 阳光花园 张明",
                CommonFunc.formatConsDesc(new String[]{"东城物业服务中心", "", "阳光花园", null, "张明"}));
        assertEquals("", CommonFunc.formatConsDesc(new String[]{"", null}));

        ConsDetailEntity electricity = new ConsDetailEntity(), heating = new ConsDetailEntity();
        electricity.itemType = "1";
        heating.itemType = "7";
        // Lookup matches each entity's itemType against the code, so heating's number must be 7
        // for the same object to come back. An unknown code or a null list gives null.
        assertSame(heating, CommonFunc.obtainConsDetailEntity(
                Integer.toString(CommonFunc.consItem.heating.toNumber()), Arrays.asList(electricity, heating)));
        assertNull(CommonFunc.obtainConsDetailEntity("9", Arrays.asList(electricity, heating)));
        assertNull(CommonFunc.obtainConsDetailEntity("1", null));
    }

    @Test
    public void jsonGettersGiveDefaults() throws Exception {
        JSONObject jo = new JSONObject("{\"name\":\"张明\",\"n\":5,\"s\":\"8\",\"nil\":null,"
                + "\"data\":{\"meter_1\":{\"remain\":\"1.00\"}},\"list\":[1,2]}");
        // A missing key gives an empty string or the given default, and a JSON null or a null
        // object gives the default. Numbers, objects and arrays come back as compact JSON text.
        assertEquals("张明", CommonFunc.getJsonStringByKey(jo, "name"));
        assertEquals("", CommonFunc.getJsonStringByKey(jo, "none"));
        assertEquals("-", CommonFunc.getJsonStringByKey(jo, "nil", "-"));
        assertEquals("-", CommonFunc.getJsonStringByKey(null, "name", "-"));
        assertEquals("5", CommonFunc.getJsonStringByKey(jo, "n"));
        assertEquals("{\"meter_1\":{\"remain\":\"1.00\"}}", CommonFunc.getJsonStringByKey(jo, "data"));
        assertEquals("[1,2]", CommonFunc.getJsonStringByKey(jo, "list"));
        assertEquals(5, CommonFunc.getJsonIntByKey(jo, "n"));
        // Numeric strings are parsed. A missing key gives 0, while a non-numeric value or a null
        // object gives the default.
        assertEquals(8, CommonFunc.getJsonIntByKey(jo, "s"));
        assertEquals(0, CommonFunc.getJsonIntByKey(jo, "none"));
        assertEquals(3, CommonFunc.getJsonIntByKey(jo, "name", 3));
        assertEquals(3, CommonFunc.getJsonIntByKey(null, "n", 3));
        assertEquals("1.00", CommonFunc.getJsonObjectByKey(jo, "data").getJSONObject("meter_1").getString("remain"));
        // The object and array getters return null when the key is missing or holds the other kind
        // of value.
        assertNull(CommonFunc.getJsonObjectByKey(jo, "list"));
        assertEquals(2, CommonFunc.getJsonArrayByKey(jo, "list").length());
        assertNull(CommonFunc.getJsonArrayByKey(jo, "none"));
        assertEquals(2, CommonFunc.stringToJSONArray("[{\"a\":1},{}]").length());
        assertEquals(0, CommonFunc.stringToJSONArray("{\"a\":1}").length());
        assertEquals(0, CommonFunc.stringToJSONArray("").length());
        assertEquals(0, CommonFunc.stringToJSONArray(null).length());
    }

    @Test
    public void httpResponseBranches() {
        Context screen = Robolectric.buildActivity(RepairActivity.class).setup().get();
        CommonFunc.showLoading(screen, "正在加载...");
        // Status 0 returns the parsed body, hides the loading indicator started just before and
        // shows no toast.
        JSONObject ok = CommonFunc.httpResponse(screen, "{\"status\":0,\"token\":\"t\"}", 1);
        assertEquals("t", ok.optString("token"));
        assertFalse(CommonFunc.isShowing());
        assertEquals(0, ShadowToast.shownToastCount());

        CommonFunc.showLoading(screen, "正在加载...");
        // A non-zero status returns null and shows the server's error text. The third argument
        // picks a long toast for 1 and a short one for 0.
        assertNull(CommonFunc.httpResponse(screen, "{\"status\":1,\"error\":\"密码错误\"}", 1));
        assertFalse(CommonFunc.isShowing());
        assertToast("密码错误", Toast.LENGTH_LONG);
        assertNull(CommonFunc.httpResponse(screen, "{\"status\":2,\"error\":\"登录已失效，请重新登录\"}", 0));
        assertToast("登录已失效，请重新登录", Toast.LENGTH_SHORT);
        // Empty, null, non-JSON and status-only bodies, and an empty object, all end in the same
        // generic failure toast.
        for (String bad : new String[]{"", null, "Not found", "{\"status\":1}", "{}"}) {
            assertNull(bad, CommonFunc.httpResponse(screen, bad, 0));
            assertToast("网络请求失败，请稍后重试", Toast.LENGTH_SHORT);
        }
    }

    private static void assertToast(String text, int duration) {
        assertEquals(text, ShadowToast.getTextOfLatestToast());
        assertEquals(duration, ShadowToast.getLatestToast().getDuration());
        // Clearing the record makes each check see only toasts shown since the last one. Without
        // it, a call that showed nothing would still pass against the earlier toast.
        ShadowToast.reset();
    }
}
