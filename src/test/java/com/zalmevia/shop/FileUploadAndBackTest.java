/*
 * Tests the web chrome client's file-chooser flow and MainActivity's back key. choose() opens the
 * chooser as a page's file input would and answers the request it starts. picked then holds what
 * the callback got; it starts as a marker string, so a callback that never runs is noticed.
 */
package com.zalmevia.shop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class FileUploadAndBackTest extends ShopTestBase {
    private Object picked = "nothing yet";

    /** The page's file input asks for files; the chooser's answer comes back as given. */
    private Intent choose(int resultCode, Intent answer) {
        // Each call replaces picked with what this chooser delivers.
        ValueCallback<Uri[]> callback = uris -> picked = uris;
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, callback, null);
        IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        // receiveResult routes the answer to onActivityResult under the request code of the
        // started intent.
        shadowOf(main).receiveResult(asked.intent, resultCode, answer);
        return asked.intent;
    }

    @Test
    public void fileInputGetsPickedPhotoTakenOrNothing() {
        startMain();
        Uri one = Uri.parse("content://media/images/1");
        Intent chooser = choose(Activity.RESULT_OK, new Intent().setData(one));
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        assertArrayEquals(new Uri[]{one}, (Uri[]) picked);

        Intent several = new Intent();
        // Clip data with two items gives two URIs.
        several.setClipData(new ClipData("images", new String[]{"image/*"}, new ClipData.Item(one)));
        several.getClipData().addItem(new ClipData.Item(Uri.parse("content://media/images/2")));
        choose(Activity.RESULT_OK, several);
        assertEquals(2, ((Uri[]) picked).length);

        // An OK result with no intent is answered with the camera file, whose path contains
        // /MyApp/IMG_.
        choose(Activity.RESULT_OK, null);
        assertTrue(((Uri[]) picked)[0].getPath().contains("/MyApp/IMG_"));

        choose(Activity.RESULT_CANCELED, null);
        // Cancelling passes null to the callback on the image page.
        assertNull(picked);
    }

    @Test
    public void videoPageRecordsVideo() {
        startMain();
        link(MainActivity.URL + "/tmpl/vedio.html");
        Uri video = Uri.parse("content://media/video/1");
        // On the video page the request is a video capture, and cancelling passes an empty array
        // instead of null.
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, choose(Activity.RESULT_OK, new Intent().setData(video)).getAction());
        assertArrayEquals(new Uri[]{video}, (Uri[]) picked);
        choose(Activity.RESULT_CANCELED, null);
        assertEquals(0, ((Uri[]) picked).length);
    }

    private void back() {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backGoesBackInPagesAndTwiceLeavesTheHomePage() {
        startMain();
        WebChromeClient chrome = shadowOf(page).getWebChromeClient();
        // The history holds ?qr=1 and then the goods page, which is current.
        shadowOf(page).pushEntryToHistory(MainActivity.URL + "?qr=1");
        shadowOf(page).pushEntryToHistory(MainActivity.URL + "/tmpl/goods.html");
        page.loadUrl(MainActivity.URL + "/tmpl/goods.html");
        chrome.onProgressChanged(page, 100);
        // The first back steps back inside the web view.
        back();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertEquals(MainActivity.URL + "?qr=1", page.getUrl());

        chrome.onProgressChanged(page, 100);
        // On ?qr=1, back doesn't go back again: the first press toasts and leaves the activity
        // running, and the second finishes it.
        back();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertEquals("再按一次退出程序", toast());
        assertFalse(main.isFinishing());
        back();
        assertTrue(main.isFinishing());
    }
}
