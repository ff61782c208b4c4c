/*
 * Robolectric tests of the Alipay flow. A link to the pay URL makes MainActivity ask the server
 * for an order string, hand it to the SDK, then toast and reload the page according to the result.
 * serve() sets the server's answer, and requests records what was sent.
 */
package com.zalmevia.shop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Message;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

public class AlipayTest extends ShopTestBase {
    private static final String ALIPAY = "/index.php?ctl=Pay&met=alipay&trade_id=T1";

    @Test
    public void alipayLinkPaysThroughTheSdk() throws Exception {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        serve(200, "{\"status\":\"200\",\"data\":{\"orderString\":\"app_id=2021&biz_content=%7B%7D&sign=x\"}}");
        startMain();
        Utils.putShared(main, "u", "U1");
        Utils.putShared(main, "k", "K1");
        link(MainActivity.URL + ALIPAY);
        waitFor(() -> "支付失败".equals(toast()));
        assertEquals("支付失败", toast());
        // Expects the saved k and u, and the link's trade_id sent as uorder_id.
        assertEquals(MainActivity.PAY_ALIPAY + " k=K1&u=U1&uorder_id=T1", requests.get(0));
        assertEquals(1, shadowOf(page).getReloadInvocations());
    }

    @Test
    public void payResultStatusDecidesTheOutcome() throws Exception {
        startMain();
        Handler handler = (Handler) field(MainActivity.class, "handler", main);
        String[][] cases = {{"9000", "支付成功"}, {"4000", "支付失败"}, {"6001", "用户支付取消"}, {"6002", "用户支付取消"}};
        for (String[] c : cases) {
            // Feeds raw result strings straight to the handler; the braces nested inside result
            // must not change the status PayResult reads.
            handler.sendMessage(Message.obtain(handler, 291, "resultStatus={" + c[0] + "};memo={};result={\"a\":{\"b\":1}}"));
            assertEquals(c[1], toast());
        }
        // Four results give three reloads, so one of the outcomes leaves the page as it is.
        assertEquals(3, shadowOf(page).getReloadInvocations());
        assertEquals("9000", new PayResult("resultStatus={9000};memo={ok};result={x}").getResultStatus());
    }

    @Test
    public void refusedOrderToastsItsMessageAndFailedRequestAsksToRetry() throws Exception {
        serve(200, "{\"status\":\"250\",\"msg\":\"订单不存在\"}");
        startMain();
        link(MainActivity.URL + ALIPAY);
        waitFor(() -> "订单不存在".equals(toast()));
        assertEquals("订单不存在", toast());
        serve(404, "");
        link(MainActivity.URL + ALIPAY);
        waitFor(() -> "请求失败,请重试".equals(toast()));
        assertEquals("请求失败,请重试", toast());
        // Each of the two failed attempts reloads the page once.
        assertEquals(2, shadowOf(page).getReloadInvocations());
    }
}
