/*
 * Walks a QQ login link through the Tencent SDK and MainActivity's result handling, and exercises
 * RequestTools against the local server from ShopTestBase. Network answers arrive off the main
 * thread, so the tests poll with waitFor before asserting.
 */
package com.zalmevia.shop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.HashMap;
import java.util.Map;

public class QqLoginTest extends ShopTestBase {

    @Test
    public void qqLoginLinkSignsInThroughQqAndReportsTheOutcome() throws Exception {
        startMain();
        String qqLogin = "https://xui.ptlogin2.qq.com/cgi-bin/xlogin?appid=1";
        link(qqLogin);
        // No screen handles the SDK's login action yet, so the link ends in the failure toast
        // without starting anything.
        assertEquals("授权失败", toast());

        // Registering a screen for Tencent.ACTION_LOGIN lets the SDK start it for a result with
        // request code 11101. That result is then fed back to main by hand.
        install("com.tencent.mobileqq", new IntentFilter(Tencent.ACTION_LOGIN));
        link(qqLogin);
        IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(11101, asked.requestCode);
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        assertEquals("授权取消", toast());

        link(qqLogin);
        asked = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putExtra("openid", "O1").putExtra("access_token", "A1").putExtra("expires_in", "7776000"));
        // No server has been served at this point, so the follow-up login to the shop fails and
        // its toast comes late.
        waitFor(() -> "登录失败".equals(toast()));
        assertEquals("登录失败", toast());

        serve(200, "{\"status\":200,\"data\":{\"k\":\"K\",\"user_id\":\"U\",\"user_name\":\"N\",\"password\":\"p&w\"}}");
        // loginToOur is private and takes six strings, so it is reached by reflection.
        java.lang.reflect.Method ours = MainActivity.class.getDeclaredMethod("loginToOur",
                String.class, String.class, String.class, String.class, String.class, String.class);
        ours.setAccessible(true);
        ours.invoke(main, "N1", "O1", "A1", "", "", "男");
        waitFor(() -> "登录成功".equals(toast()));
        // The password "p&w" from the answer comes back whole as the user_password query
        // parameter, which shows it was encoded before being put in the URL.
        assertEquals("p&w", Uri.parse(shadowOf(page).getLastLoadedUrl()).getQueryParameter("user_password"));
    }

    @Test
    public void requestToolsReportsBodyErrorStatusAndNoAnswer() throws Exception {
        final String[] got = new String[1];
        Map<String, String> form = new HashMap<>();
        form.put("a", "1");
        // Status 0 stands for no answer: a server is started for its address and then stopped at
        // once, so the request can't connect and reports the third message.
        for (int status : new int[]{200, 500, 0}) {
            String address = serve(status == 0 ? 200 : status, "done");
            if (status == 0) server.stop(0);
            got[0] = null;
            RequestTools tools = new RequestTools(app, address + "/login", form);
            tools.setVolleyCallBck((ok, content) -> got[0] = ok + " " + content);
            tools.requestNetwork();
            waitFor(() -> got[0] != null);
            assertEquals(status == 200 ? "true done" : status == 500 ? "false 请求失败" : "false 请求超时", got[0]);
        }
        // The first recorded request holds the path followed by the form body, so "a=1" shows the
        // form was posted in the body.
        assertTrue(requests.get(0).startsWith("/login a=1"));
    }
}
