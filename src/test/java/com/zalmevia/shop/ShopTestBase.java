/*
 * Sets up what every shop test needs. The device has its storage mounted and permissions granted,
 * and MainActivity is started the way Android would start it, with its X5 web view unwrapped to
 * the platform WebView that Robolectric shadows. Helpers register other apps' screens, cut the
 * network, follow links, read toasts, and answer as WeChat. serve starts a local HTTP server,
 * points the app's static base addresses at it, and records every request so tests can poll for
 * results with waitFor.
 */
package com.zalmevia.shop;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.tencent.mm.opensdk.modelbase.BaseResp;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** What the app's tests share: MainActivity as Android starts it, its web view, and a shop server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected MainActivity main;
    protected android.webkit.WebView page;
    protected HttpServer server;
    /**
     * This list is copy-on-write because the server's handler thread appends to it while the test
     * thread reads it.
     */
    protected final List<String> requests = new CopyOnWriteArrayList<>();

    /** A device with its storage mounted; each test taps as a new user, the last tap of an earlier test forgotten. */
    @Before
    public void freshDevice() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // lastViewId is static, so it outlives a test; setting it to 0 through reflection clears
        // it.
        java.lang.reflect.Field last = ClickEventUtils.class.getDeclaredField("lastViewId");
        last.setAccessible(true);
        last.setInt(null, 0);
    }

    /** A private field, where a library or stand-in keeps what it was given. */
    protected static Object field(Class<?> type, String name, Object of) throws Exception {
        // getDeclaredField only finds fields declared on the type itself, not inherited ones.
        // Passing null for "of" reads a static field.
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(of);
    }

    @After
    public void stopServer() {
        // stop(0) closes the server without waiting for exchanges that are still open.
        if (server != null) server.stop(0);
    }

    protected MainActivity startMain() {
        // Permissions are granted before setup so the activity's permission checks pass during
        // creation.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // setup() runs the activity through create, start and resume, so the page is built and its
        // first load has been requested.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The X5 view wraps a platform WebView, and shadowOf needs that inner view.
        page = (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) main.findViewById(R.id.web_view)).getView();
        return main;
    }

    /** An app of another maker, with a screen that takes the filter's intents. */
    protected void install(String pkg, android.content.IntentFilter filter) throws Exception {
        // Every install for a package uses the one screen pkg + ".Main". Installing again adds
        // another filter instead of a second screen.
        android.content.ComponentName screen = new android.content.ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(screen);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(screen, filter);
    }

    protected void offline() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** The web view follows a link of the shop page. */
    protected void link(String url) {
        // The client's shouldOverrideUrlLoading is called directly, so nothing reaches the page
        // unless the client itself loads it.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
    }

    protected MainActivity.JsCallAndroid js() {
        // The bridge object is the one the page registered under the name "android".
        return (MainActivity.JsCallAndroid) shadowOf(page).getJavascriptInterface("android");
    }

    protected String toast() {
        // Idling first lets toasts posted to the main thread show. The result is the latest
        // toast's text, or null if none was shown.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** A server on 127.0.0.1 answering each request with status and body; the shop's addresses point at it. */
    protected String serve(final int status, final String body) throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream read = new ByteArrayOutputStream();
                in.transferTo(read);
                // Each entry is the request URI, a space and the body, for example "/login a=1".
                requests.add(exchange.getRequestURI() + " " + read.toString(StandardCharsets.UTF_8));
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // With an empty body the length is 0, and HttpServer treats that as a chunked response
            // with nothing written.
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        String address = "http://127.0.0.1:" + server.getAddress().getPort();
        // All four static base addresses point at this server, so every app request built from
        // them reaches it.
        MainActivity.URL = MainActivity.SHOP_URL = MainActivity.U_CENTER = MainActivity.PAY_CENTER = address;
        return address;
    }

    /** Lets the main thread run until the condition holds or about ten seconds have passed. */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The loop runs at most 200 rounds of 50 ms, about ten seconds. On timeout it returns
        // quietly, so callers assert afterwards.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected void installWeChat() throws Exception {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new android.content.pm.ApplicationInfo();
        weChat.applicationInfo.packageName = "com.tencent.mm";
        weChat.applicationInfo.metaData = new Bundle();
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry");
        // The package is given the signature value the SDK holds as WX_APP_SIGNATURE, read by
        // reflection.
        weChat.signatures = new Signature[]{new Signature((String) field(
                Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE", null))};
        shadowOf(app.getPackageManager()).installPackage(weChat);
    }

    /** WeChat answers: it starts the app's screen with the SDK's own bundle. */
    protected Activity answer(Class<? extends Activity> screen, BaseResp resp) {
        Bundle bundle = new Bundle();
        // The response writes its own fields into the bundle that becomes the intent's extras.
        resp.toBundle(bundle);
        Intent intent = new Intent(app, screen).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_sdkVersion", 638067200)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(null, 638067200, "com.tencent.mm"));
        // setup() runs the screen's creation, where it handles the intent. The activity is
        // returned so callers can check isFinishing.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
