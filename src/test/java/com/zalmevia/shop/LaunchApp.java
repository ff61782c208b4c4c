/*
 * Runs one start through StartActivity to MainActivity with native graphics, taking a shot of each
 * screen. If the agreement dialog is showing, its yes button is tapped. The main looper is then
 * advanced two seconds before the activity StartActivity started is read, and MainActivity is
 * built with that intent. The screen field numbers the shots in order.
 */
package com.zalmevia.shop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as Android does (mvn test -Dtest=LaunchApp): StartActivity, on a first start a tap on
 * 同意并继续, then MainActivity. Prints each screen and writes a PNG of it under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {
    private int screen = 0;

    @Test
    public void launch() throws Exception {
        // setup() takes the activity through create, start and resume.
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        shot("start", start.getWindow().getDecorView());
        // May be null, or a dialog no longer showing, when no agreement is asked for.
        Dialog agreement = ShadowDialog.getLatestDialog();
        if (agreement != null && agreement.isShowing()) {
            shot("agreement dialog", agreement.getWindow().getDecorView());
            agreement.findViewById(R.id.yes).performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(start).getNextStartedActivity();
        System.out.println("StartActivity started " + next.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The X5 view wraps a platform WebView, reached through getView, whose shadow records the
        // last loaded URL.
        android.webkit.WebView page = (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) main.findViewById(R.id.web_view)).getView();
        System.out.println("MainActivity web view loads " + shadowOf(page).getLastLoadedUrl()
                + " (the shop's server is out of reach here, so the page stays blank)");
        shot("shop", main.getWindow().getDecorView());
        Dialog loading = ShadowDialog.getLatestDialog();
        // Comparing with the agreement keeps the same dialog from being shot twice.
        if (loading != null && loading != agreement && loading.isShowing()) {
            shot("shop loading dialog", loading.getWindow().getDecorView());
        }
    }

    private void shot(String name, View view) throws Exception {
        File dir = new File("target/screens");
        dir.mkdirs();
        // Before layout a view can measure 0; 720x1280 equals 360x640 dp at xhdpi's factor of 2.
        int width = view.getWidth() > 0 ? view.getWidth() : 720;
        int height = view.getHeight() > 0 ? view.getHeight() : 1280;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // With the agreement shown, the shots are numbered 1 to 4 and the last is
        // 4-shop-loading-dialog.png.
        File file = new File(dir, (++screen) + "-" + name.replace(' ', '-') + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + screen + ": " + name + " -> " + file);
    }
}
