/*
 * Tests StartActivity's two paths, which depend on the FIRST_OPEN preference. On a first start, an
 * agreement dialog must be accepted before the shop opens, and refusing closes the app so the
 * dialog comes back next time. On later starts, MainActivity opens by itself after a delay.
 */
package com.zalmevia.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class StartActivityTest extends ShopTestBase {

    @Test
    public void firstStartShowsAgreementAndAgreeOpensShop() {
        // Preferences start out empty, so FIRST_OPEN is missing and the agreement dialog shows.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof InquiryDialog);
        assertEquals("用户协议与隐私政策", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        // The dialog's content area holds exactly one child view.
        assertEquals(1, ((RelativeLayout) dialog.findViewById(R.id.rel_layout)).getChildCount());
        assertEquals("同意并继续", ((TextView) dialog.findViewById(R.id.yes)).getText().toString());

        dialog.findViewById(R.id.yes).performClick();

        // Reading with a default of true means false is seen only if agreeing actually stored it.
        assertFalse(Utils.getSharedBoolean(start, "FIRST_OPEN", true));
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    @Test
    public void disagreeClosesAndAsksAgainNextStart() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Refusing finishes the activity without starting anything and leaves FIRST_OPEN unset, so
        // a new start shows the dialog again.
        ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
        assertTrue(start.isFinishing());
        assertNull(shadowOf(start).getNextStartedActivity());

        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void laterStartOpensShopAfterDelay() {
        Utils.putShared(app, "FIRST_OPEN", false);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // With FIRST_OPEN stored as false, no dialog is shown.
        assertNull(ShadowDialog.getLatestDialog());
        // Nothing has started after 1400 ms, but something has by 1600 ms, so the delay falls in
        // between.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(shadowOf(start).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // MainActivity is launched in a new task.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(start.isFinishing());
    }
}
