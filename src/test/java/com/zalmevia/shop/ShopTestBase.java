package com.zalmevia.shop;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
    protected final List<String> requests = new CopyOnWriteArrayList<>();

    /** Each test taps as a new user: the last tap of an earlier test is forgotten. */
    @Before
    public void freshTaps() throws Exception {
        java.lang.reflect.Field last = ClickEventUtils.class.getDeclaredField("lastViewId");
        last.setAccessible(true);
        last.setInt(null, 0);
    }

    /** A private field of a library or stand-in, where what it was given is kept. */
    protected static Object field(Class<?> type, String name, Object of) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(of);
    }

    @After
    public void stopServer() {
        if (server != null) server.stop(0);
    }

    protected MainActivity startMain() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        page = (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) main.findViewById(R.id.web_view)).getView();
        return main;
    }

    protected void offline() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** The web view follows a link of the shop page. */
    protected void link(String url) {
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
    }

    protected MainActivity.JsCallAndroid js() {
        return (MainActivity.JsCallAndroid) shadowOf(page).getJavascriptInterface("android");
    }

    protected String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** A server on 127.0.0.1 answering each request with status and body; the shop's addresses point at it. */
    protected String serve(final int status, final String body) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream read = new ByteArrayOutputStream();
                in.transferTo(read);
                requests.add(exchange.getRequestURI() + " " + read.toString(StandardCharsets.UTF_8));
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        String address = "http://127.0.0.1:" + server.getAddress().getPort();
        MainActivity.URL = MainActivity.SHOP_URL = MainActivity.U_CENTER = MainActivity.PAY_CENTER = address;
        return address;
    }

    /** Lets the main thread run until the condition holds or about five seconds have passed. */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
