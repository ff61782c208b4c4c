/*
 * Covers the WeChat paths. The login link sends an auth request, and the entry screens turn
 * answers into toasts. A load_url broadcast is taken only from the app itself. The pay link posts
 * the order to the local server and sends WeChat a signed PayReq, and pay answers come back
 * through WXPayEntryActivity. WeChat is simulated by installWeChat and answer from ShopTestBase.
 */
package com.zalmevia.shop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zalmevia.shop.wxapi.WXEntryActivity;
import com.zalmevia.shop.wxapi.WXPayEntryActivity;

import org.junit.Test;

public class WeChatTest extends ShopTestBase {

    @Test
    public void weChatLoginLinkAsksWeChatForAuth() throws Exception {
        startMain();
        link("https://open.weixin.qq.com/connect/qrconnect?appid=x");
        // Without the WeChat package the link only toasts. Once installed, the SDK starts WeChat
        // with a SendAuth.Req whose scope is snsapi_userinfo.
        assertEquals("您还未安装微信，请先下载安装微信", toast());
        installWeChat();
        link("https://open.weixin.qq.com/connect/qrconnect?appid=x");
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        assertEquals("snsapi_userinfo", new SendAuth.Req(sent.getExtras()).scope);
    }

    @Test
    public void weChatLoginAnswersCancelDenyAndLoadUrl() throws Exception {
        startMain();
        SendAuth.Resp resp = new SendAuth.Resp();
        // A cancel and a denial each finish the entry screen, and each has its own toast.
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        assertTrue(answer(WXEntryActivity.class, resp).isFinishing());
        assertEquals("发送取消", toast());
        resp.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        assertTrue(answer(WXEntryActivity.class, resp).isFinishing());
        assertEquals("发送被拒绝", toast());

        // toast() idles the main looper, which delivers each broadcast. Only the one sent for the
        // app's own package changes the page, so the last loaded URL stays logged.html.
        main.sendBroadcast(new Intent("load_url").setPackage(app.getPackageName()).putExtra("url", "http://127.0.0.1/logged.html"));
        toast();
        // Registering com.other gives it a package, so a context can be created for it to send
        // from.
        install("com.other", new android.content.IntentFilter());
        main.createPackageContext("com.other", 0).sendBroadcast(new Intent("load_url").putExtra("url", "http://127.0.0.1/other.html"));
        toast();
        assertEquals("http://127.0.0.1/logged.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void payLinkPostsOrderAndSendsSignedPayReq() throws Exception {
        serve(200, "{\"status\":\"200\",\"data\":{\"orderString\":{\"appid\":\"wxa\",\"mch_id\":\"M1\",\"prepay_id\":\"P1\",\"nonce_str\":\"N1\"}}}");
        installWeChat();
        startMain();
        // The stored "k" and "u" are posted with trade_id renamed to uorder_id, in the order k, u,
        // uorder_id.
        Utils.putShared(main, "u", "U1");
        Utils.putShared(main, "k", "K1");
        link(MainActivity.URL + "/index.php?ctl=Pay&met=wx_native&trade_id=T9");
        Intent[] sent = new Intent[1];
        // The assignment inside the condition keeps the first started intent while polling for it.
        waitFor(() -> (sent[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(MainActivity.PAY_WECHAT + " k=K1&u=U1&uorder_id=T9", requests.get(0));
        PayReq req = new PayReq();
        req.fromBundle(sent[0].getExtras());
        assertEquals("P1", req.prepayId);
        // The sign is an MD5 over keys in alphabetical order: appid, noncestr from nonce_str,
        // package, partnerid from mch_id, prepayid and the request's timestamp, with the key
        // appended at the end.
        assertEquals(Utils.MD5encrypt("appid=YOUR_WECHAT_APP_ID&noncestr=N1&package=Sign=WXPay&partnerid=M1&prepayid=P1&timestamp="
                + req.timeStamp + "&key=YOUR_WECHAT_PAY_KEY"), req.sign);
    }

    @Test
    public void payRefusedOrFailedReloadsWithMessage() throws Exception {
        // A status of "250" toasts the server's msg and reloads the page once. A 500 answer toasts
        // a retry message and reloads a second time.
        serve(200, "{\"status\":\"250\",\"msg\":\"订单已支付\"}");
        installWeChat();
        startMain();
        link(MainActivity.URL + "/index.php?ctl=Pay&met=wx_native&trade_id=T9");
        waitFor(() -> "订单已支付".equals(toast()));
        assertEquals("订单已支付", toast());
        assertEquals(1, shadowOf(page).getReloadInvocations());
        serve(500, "");
        link(MainActivity.URL + "/index.php?ctl=Pay&met=wx_native&trade_id=T9");
        waitFor(() -> "请求失败,请重试".equals(toast()));
        assertEquals(2, shadowOf(page).getReloadInvocations());
    }

    @Test
    public void payAnswerComesBackThroughWXPayEntryActivity() {
        startMain();
        PayResp resp = new PayResp();
        // Code 0 toasts success and loads the order list instead of reloading. Codes -1 and -2
        // each toast and reload, which is why the count ends at 2.
        resp.errCode = 0;
        assertTrue(answer(WXPayEntryActivity.class, resp).isFinishing());
        assertEquals("支付成功", toast());
        assertEquals(MainActivity.URL + "/tmpl/member/order_list.html", shadowOf(page).getLastLoadedUrl());
        resp.errCode = -1;
        answer(WXPayEntryActivity.class, resp);
        assertEquals("支付失败", toast());
        resp.errCode = -2;
        answer(WXPayEntryActivity.class, resp);
        assertEquals("用户支付取消", toast());
        assertEquals(2, shadowOf(page).getReloadInvocations());
    }
}
