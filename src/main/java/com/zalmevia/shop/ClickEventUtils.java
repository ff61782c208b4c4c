package com.zalmevia.shop;

import android.os.SystemClock;

/**
 * Drops a repeated tap on the same view within a short interval.
 */
public class ClickEventUtils {
    private static final long INTERVAL = 800;
    private static long lastClickTime;
    private static int lastViewId;

    public static synchronized boolean isFastDoubleClick(int viewId) {
        long time = SystemClock.elapsedRealtime();
        // A tap on another view is never dropped.
        boolean fast = viewId == lastViewId && time - lastClickTime < INTERVAL;
        // Updated even for a dropped tap, so taps on one view that come less than 800 ms apart
        // keep being dropped.
        lastClickTime = time;
        lastViewId = viewId;
        return fast;
    }
}
