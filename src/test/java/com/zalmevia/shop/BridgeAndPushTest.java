/*
 * Tests MainActivity's JavaScript bridge (saving images, notification style, location), its
 * permission result and the push receiver. notificationDefaults reads JPush's default builder by
 * reflection, so style changes made by the bridge or by incoming pushes can be checked directly.
 */
package com.zalmevia.shop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.baidu.location.LocationClient;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Collections;
import java.util.Locale;

public class BridgeAndPushTest extends ShopTestBase {

    private int notificationDefaults() throws Exception {
        // A null target makes field() read the static field.
        return ((BasicPushNotificationBuilder) field(JPushInterface.class, "defaultBuilder", null)).notificationDefaults;
    }

    @Test
    public void savePicSavesEachImageAndToastsOnce() throws Exception {
        serve(200, "image");
        startMain();
        // Several image URLs arrive as one comma-separated string.
        js().savePic(MainActivity.URL + "/a.jpg," + MainActivity.URL + "/b.jpg");
        assertEquals("图片已保存", toast());
        // Each URL gives one file in the save folder and one media-scanner broadcast, while the
        // toast is shown only once.
        assertEquals(2, new File((String) field(MainActivity.class, "SAVE_PIC_PATH", null)).list().length);
        assertEquals(2, shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).count());
    }

    @Test
    public void setNotificationChoosesTheNotificationStyle() throws Exception {
        startMain();
        // Each row holds the sound flag, the vibrate flag, the expected toast and the expected
        // defaults; e.g. sound off and vibrate on gives DEFAULT_VIBRATE.
        Object[][] cases = {{false, true, "开启震动", Notification.DEFAULT_VIBRATE}, {true, false, "开启声音", Notification.DEFAULT_SOUND},
                {true, true, "开启声音和震动", Notification.DEFAULT_ALL}, {false, false, "关闭声音和震动", Notification.DEFAULT_LIGHTS}};
        for (Object[] c : cases) {
            js().setNotification((Boolean) c[0], (Boolean) c[1]);
            assertEquals(c[2], toast());
            assertEquals(c[3], notificationDefaults());
        }
    }

    @Test
    public void locationFillsAddressInfoOnceThereIsAFix() throws Exception {
        startMain();
        // Before any fix exists, getLocation returns the failure text instead of JSON.
        assertEquals("定位失败", js().getLocation());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2);
        fix.setLongitude(121.5);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, "上海市浦东新区世纪大道100号");
        address.setAdminArea("上海市");
        address.setSubThoroughfare("100号");
        // Stubs the Geocoder inside the static client so the address comes from this one-item
        // list.
        shadowOf((Geocoder) field(LocationClient.class, "mGeocoder", MainActivity.mLocationClient))
                .setFromLocation(Collections.singletonList(address));
        MainActivity.mLocationClient.start();
        JSONObject info = new JSONObject(js().getLocation());
        assertEquals("上海市浦东新区世纪大道100号", info.getString("address"));
        assertEquals("100号", info.getString("streetNumber"));
        // The latitude is read back as a string.
        assertEquals("31.2", info.getString("latitude"));
        // Building and destroying another MainActivity sets the static client to null.
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        assertNull(MainActivity.mLocationClient);
    }

    @Test
    public void refusedPermissionsToast() {
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        int code = shadowOf(screen).getLastRequestedPermission().requestCode;
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        // The last two grant results are refusals, which is enough for the refusal toast.
        screen.onRequestPermissionsResult(code, asked, new int[]{0, 0, 0, -1, -1});
        assertEquals("获取权限被拒绝", toast());
    }

    /**
     * Sends a broadcast with the JPush extras a push carries and returns the next activity the app
     * started, or null.
     */
    private Intent push(String action, String alert) {
        Bundle extras = new Bundle();
        extras.putString(JPushInterface.EXTRA_MESSAGE, alert);
        extras.putString(JPushInterface.EXTRA_NOTIFICATION_TITLE, "商城");
        extras.putString(JPushInterface.EXTRA_ALERT, alert);
        extras.putString(JPushInterface.EXTRA_EXTRA, "{}");
        app.sendBroadcast(new Intent(action).putExtras(extras));
        toast();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void pushReceiverLogsStylesAndLaunches() throws Exception {
        // Gives the beep resource a duration so ShadowMediaPlayer can prepare it when a
        // notification plays the sound.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.zalmevia.shop/" + R.raw.beep),
                new ShadowMediaPlayer.MediaInfo(200, 0));
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, "新品上架");
        assertEquals("新品上架", ShadowLog.getLogsForTag("=-----=").get(0).msg);
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "收到用户付款100元");
        // A payment alert switches the defaults to lights only, while other alerts turn on sound
        // and vibration as well.
        assertEquals(Notification.DEFAULT_LIGHTS, notificationDefaults());
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "您的订单已发货");
        // The mask checks that all three default bits are set, whatever other bits are present.
        assertEquals(Notification.DEFAULT_ALL, notificationDefaults() & Notification.DEFAULT_ALL);
        assertNotEquals(Notification.DEFAULT_LIGHTS, notificationDefaults());

        Intent launch = push(JPushInterface.ACTION_NOTIFICATION_OPENED, "您的订单已发货");
        // Opening a notification launches StartActivity.
        assertEquals(StartActivity.class.getName(), launch.getComponent().getClassName());
    }
}
