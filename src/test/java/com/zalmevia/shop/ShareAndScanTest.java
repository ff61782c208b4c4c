/*
 * Tests the share board, sharing by script, and the QR scan round trip. A share link or script
 * call opens a board or sends an intent to the chosen app, and the app's answer comes back as a
 * toast. A scan link starts ScanQRCodeActivity, which asks the camera for a picture. The decoded
 * result is then passed back to MainActivity by hand, because Robolectric does not deliver results
 * between activities.
 */
package com.zalmevia.shop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.zalmevia.shop.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

public class ShareAndScanTest extends ShopTestBase {

    /**
     * A screen that accepts ACTION_SEND with text/plain is enough for a plain-text share intent to
     * resolve to the package.
     */
    private void installShareTarget(String pkg) throws Exception {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("text/plain");
        install(pkg, filter);
    }

    @Test
    public void shareLinkOpensBoardAndPlatformAnswers() throws Exception {
        startMain();
        // The title is percent-encoded, and the shared text shows it decoded and followed by the
        // url parameter, separated by one space.
        String share = MainActivity.URL + "/share_toall.html?title=%E5%A5%BD%E8%B4%A7&img=http://127.0.0.1/a.jpg&url=http://127.0.0.1/g";
        link(share);
        ShadowAlertDialog board = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("朋友圈", board.getItems()[3].toString());
        // Item 2 is the WeChat share. Before WeChat is installed it only toasts a failure.
        board.clickOnItem(2);
        assertEquals("分享失败", toast());

        installWeChat();
        installShareTarget("com.tencent.mm");
        link(share);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals(main.getString(R.string.app_name), sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("好货 http://127.0.0.1/g", sent.getStringExtra(Intent.EXTRA_TEXT));
        // A fresh Resp has error code 0, so passing it to WXEntryActivity reports success.
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        answer(WXEntryActivity.class, resp);
        assertEquals("分享成功", toast());
    }

    @Test
    public void scriptSharesToQqAndOpensBoard() throws Exception {
        startMain();
        installShareTarget("com.tencent.mobileqq");
        // Type "2" sends the text to QQ by startActivityForResult, and a cancelled result gives
        // the cancel toast. share() with no type opens the board of four items instead.
        js().typeShare("2", "http://127.0.0.1/qr.png");
        IntentForResult sent = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("http://127.0.0.1/qr.png", sent.intent.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(main).receiveResult(sent.intent, Activity.RESULT_CANCELED, null);
        assertEquals("分享取消", toast());
        js().share("http://127.0.0.1/qr.png");
        assertEquals(4, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
    }

    /** The QR link starts the scan screen; the camera app hands back the picture; the scan answers the shop. */
    private void scan(Bitmap picture) {
        link(MainActivity.URL + "/tmpl/scan.html?qrcode_open=1");
        IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        // The scan screen is built from the very intent main asked to start, so it sees the same
        // extras.
        ActivityController<ScanQRCodeActivity> scan = Robolectric.buildActivity(ScanQRCodeActivity.class, asked.intent).setup();
        IntentForResult camera = shadowOf(scan.get()).getNextStartedActivityForResult();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // A null picture is answered as a cancel. The data extra is still set, with a null value.
        shadowOf(scan.get()).receiveResult(camera.intent, picture == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                new Intent().putExtra("data", picture));
        assertTrue(scan.get().isFinishing());
        // The scan screen's result code and intent are handed to main's activity result, just as
        // Android would return them.
        shadowOf(main).receiveResult(asked.intent, shadowOf(scan.get()).getResultCode(), shadowOf(scan.get()).getResultIntent());
    }

    @Test
    public void qrCodeLinkScansAndLoadsTheCode() throws Exception {
        startMain();
        BitMatrix code = new QRCodeWriter().encode("http://127.0.0.1/goods.html?id=9", BarcodeFormat.QR_CODE, 200, 200);
        int[] pixels = new int[200 * 200];
        // Pixels are row-major in a 200-wide image: index i is column i % 200 and row i / 200, so
        // i = 201 is (1, 1). Set modules are painted opaque black and the rest opaque white.
        for (int i = 0; i < pixels.length; i++) pixels[i] = code.get(i % 200, i / 200) ? 0xFF000000 : 0xFFFFFFFF;
        scan(Bitmap.createBitmap(pixels, 200, 200, Bitmap.Config.ARGB_8888));
        assertEquals("http://127.0.0.1/goods.html?id=9", shadowOf(page).getLastLoadedUrl());

        // An all-zero array is a fully transparent image with no code in it, which gives the
        // not-recognised toast. A cancelled scan then leaves the page on the last scanned URL.
        scan(Bitmap.createBitmap(new int[200 * 200], 200, 200, Bitmap.Config.ARGB_8888));
        assertEquals("未识别到二维码", toast());
        scan(null);
        assertEquals("http://127.0.0.1/goods.html?id=9", shadowOf(page).getLastLoadedUrl());
    }
}
