/*
 * Feeds links from the shop page to MainActivity's web view client and checks where each one goes.
 * A link can load in the page, go to another app as a view intent, open a download offer, or turn
 * into stored login state. Every test starts from the activity that start() sets up, with a dialer
 * and a browser already registered for tel and http view intents. Results are read from the page's
 * last loaded URL, the queue of started intents, toasts and shared preferences.
 */
package com.zalmevia.shop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class LinkRoutingTest extends ShopTestBase {

    @Before
    public void start() throws Exception {
        startMain();
        // With checking on, Robolectric refuses to start an activity that no registered screen
        // resolves, so the launches asserted below work only for schemes an install call has
        // registered.
        shadowOf(app).checkActivities(true);
        install("com.android.dialer", "tel");
        install("com.android.browser", "http");
    }

    /**
     * The main looper is idled first so that launches posted to the main thread have run. The next
     * started intent is then taken from the application's queue, or null if there is none.
     */
    private Intent started() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * The default category is added because an implicit startActivity only matches filters that
     * carry it.
     */
    private void install(String pkg, String scheme) throws Exception {
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        install(pkg, filter);
    }

    @Test
    public void plainLinkLoadsOnlineAndShowsNoNetworkOffline() {
        link(MainActivity.URL + "/tmpl/goods.html?id=7");
        assertEquals(MainActivity.URL + "/tmpl/goods.html?id=7", shadowOf(page).getLastLoadedUrl());
        // Once offline, a link shows the no-network view and loads nothing, so the last loaded URL
        // is still the goods page.
        offline();
        link(MainActivity.URL + "/tmpl/cart.html");
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_network).getVisibility());
        assertEquals(MainActivity.URL + "/tmpl/goods.html?id=7", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void telDialsAndQqLinksOpenChat() throws Exception {
        link("tel:10086");
        assertEquals("tel:10086", started().getDataString());
        link(MainActivity.URL + "/kefu?a=1&uin=12345");
        // Without a QQ app the customer-service link only toasts. After QQ registers the mqqwpa
        // scheme, the qq parameter's value 12345 comes out as uin=12345 in the chat intent.
        assertEquals("尚未安装QQ", toast());
        install("com.tencent.mobileqq", "mqqwpa");
        link(MainActivity.URL + "/kefu?a=1&qq=12345");
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=12345", started().getDataString());
    }

    @Test
    public void loginCookiesPayLinkAndLogoutKeepTheUser() throws Exception {
        // The login check link saves us as "u" and ks as "k", and sets the same user as the push
        // alias.
        link(MainActivity.URL + "/index.php?ctl=Login&met=check&typ=e&us=U1&ks=K1");
        assertEquals("U1", Utils.getSharedString(main, "u"));
        assertEquals("K1", Utils.getSharedString(main, "k"));
        assertEquals("U1", field(JPushInterface.class, "alias", null));

        // A pay link's k and u parameters replace the stored values.
        link(MainActivity.URL + "/index.php?ctl=Info&met=pay&k=K2&u=U2");
        assertEquals("U2", Utils.getSharedString(main, "u"));
        assertEquals("K2", Utils.getSharedString(main, "k"));

        // For the member page, the key and id cookies on that address become "k" and "u". The
        // session cookie is set so the logout step can show that the cookie store is emptied.
        String account = "http://127.0.0.1/tmpl/member/member.html";
        android.webkit.CookieManager.getInstance().setCookie(account, "key=K3");
        android.webkit.CookieManager.getInstance().setCookie(account, "id=U3");
        android.webkit.CookieManager.getInstance().setCookie(account, "sessionid=S3");
        link(account);
        assertEquals("K3", Utils.getSharedString(main, "k"));
        assertEquals("U3", Utils.getSharedString(main, "u"));

        // Logout sets both preferences to empty strings, deletes the push alias and leaves no
        // cookie for the member address.
        link(MainActivity.URL + "/index.php?ctl=Login&met=logout&typ=e&from=wap");
        assertEquals("", Utils.getSharedString(main, "u"));
        assertEquals("", Utils.getSharedString(main, "k"));
        assertNull(field(JPushInterface.class, "alias", null));
        assertNull(android.webkit.CookieManager.getInstance().getCookie(account));
    }

    @Test
    public void mapLinksOpenTheMapAppOrOfferItsDownload() throws Exception {
        String baidu = "http://api.map.baidu.com/marker?location=39.9,116.4&title=Shop&content=Road";
        link(baidu);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("下载百度地图？", shadowOf(offer).getMessage().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(MainActivity.DOWNLOAD_BAIDU_MAP, started().getDataString());
        install("com.baidu.BaiduMap", "baidumap");
        link(baidu);
        assertTrue(started().getDataString().startsWith("baidumap://map/marker?location=39.9,116.4&title=Shop"));

        // For a gaode link the query is rewritten: lat stays lat, lng becomes lon, and title
        // becomes poiname.
        String gaode = "http://m.shop.example/map?type=gaode&title=Shop&content=Road&lat=39.9&lng=116.4";
        link(gaode);
        offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("下载高德地图？", shadowOf(offer).getMessage().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(MainActivity.DOWNLOAD_GAODE_MAP, started().getDataString());
        install("com.autonavi.minimap", "androidamap");
        link(gaode);
        assertEquals("androidamap://viewMap?sourceApplication=appmap&lat=39.9&lon=116.4&poiname=Shop&dev=0", started().getDataString());
    }
}
