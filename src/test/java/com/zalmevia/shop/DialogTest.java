/*
 * Tests InquiryDialog's chained setters, how it shows or hides its parts, its handling of repeated
 * taps, and BaseActivity's single loading dialog.
 */
package com.zalmevia.shop;

import static org.junit.Assert.*;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

public class DialogTest extends ShopTestBase {

    @Test
    public void inquiryDialogHidesUnlabelledButtonAndDropsRepeatTaps() {
        BaseActivity screen = Robolectric.buildActivity(BaseActivity.class).setup().get();
        final int[] taps = {0};
        // A null label hides the yes button and its divider, although a listener is given.
        InquiryDialog dialog = new InquiryDialog(screen).setTitle("提示").setMessage("确定删除？")
                .setYesOnclickListener(null, () -> taps[0] += 100)
                .setNoOnclickListener("取消", () -> taps[0]++);
        dialog.show();
        assertEquals("提示", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("确定删除？", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.yes).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.line).getVisibility());
        View no = dialog.findViewById(R.id.no);
        no.performClick();
        // The second tap comes at the same clock time and is dropped, so the count stays 1; after
        // the one-second advance the next tap counts again.
        no.performClick();
        assertEquals(1, taps[0]);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        no.performClick();
        assertEquals(2, taps[0]);
    }

    @Test
    public void customViewReplacesMessageAndYesTakesItsDrawable() {
        BaseActivity screen = Robolectric.buildActivity(BaseActivity.class).setup().get();
        TextView custom = new TextView(screen);
        InquiryDialog dialog = new InquiryDialog(screen).setMessage("hidden").setCustomView(custom)
                .setYesDrawable(R.color.holo_blue_light).setYesOnclickListener("好", null);
        dialog.show();
        assertSame(custom, ((RelativeLayout) dialog.findViewById(R.id.rel_layout)).getChildAt(0));
        assertEquals(View.GONE, dialog.findViewById(R.id.message).getVisibility());
        // The colour resource holo_blue_light as ARGB.
        assertEquals(0xFF33B5E5, ((ColorDrawable) dialog.findViewById(R.id.yes).getBackground()).getColor());
        assertEquals(View.GONE, dialog.findViewById(R.id.no).getVisibility());
    }

    @Test
    public void loadingDialogShowsOnceUntilDismissed() {
        BaseActivity screen = Robolectric.buildActivity(BaseActivity.class).setup().get();
        screen.showDialog("Loading...");
        // A second call while the dialog is up shows nothing new, so only one dialog is ever
        // shown.
        screen.showDialog("again");
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        android.app.Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        screen.missDialog();
        assertFalse(loading.isShowing());
        screen.showDialog("Loading...");
        // After dismissal, showing again creates a new dialog object.
        assertNotSame(loading, ShadowDialog.getLatestDialog());
    }
}
