/*
 * Checks how MainActivity's page behaves: the first load and its settings, the loading dialog
 * driven by progress, where pull-to-refresh is switched off, and the no-network view with its
 * retry button. Progress is fed straight to the page's chrome client, and network loss is
 * simulated by clearing the active network.
 */
package com.zalmevia.shop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebChromeClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ShopPageTest extends ShopTestBase {

    @Test
    public void shopPageLoadsWithSettingsAndBridge() {
        startMain();
        // The shop address with "?qr=1" is the first URL loaded on startup.
        assertEquals(MainActivity.URL + "?qr=1", shadowOf(page).getLastLoadedUrl());
        assertNotNull(js());
        assertTrue(page.getSettings().getJavaScriptEnabled());
        assertEquals(View.GONE, main.findViewById(R.id.ll_network).getVisibility());
    }

    @Test
    public void loadingDialogWhileLoadingAndNoRefreshPages() {
        startMain();
        WebChromeClient chrome = shadowOf(page).getWebChromeClient();
        View swipe = main.findViewById(R.id.swipe_refresh);
        // Progress below 100 shows the loading dialog, and progress 100 dismisses it.
        chrome.onProgressChanged(page, 30);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());

        // A URL ending in "#norefresh" and the first-category page both switch pull-to-refresh off
        // once loaded, while the member page switches it back on.
        page.loadUrl(MainActivity.URL + "/tmpl/cart.html#norefresh");
        chrome.onProgressChanged(page, 100);
        assertFalse(loading.isShowing());
        assertFalse(swipe.isEnabled());
        page.loadUrl(MainActivity.URL + "/tmpl/product_first_categroy.html");
        chrome.onProgressChanged(page, 100);
        assertFalse(swipe.isEnabled());
        page.loadUrl(MainActivity.URL + "/tmpl/member/member.html");
        chrome.onProgressChanged(page, 100);
        assertTrue(swipe.isEnabled());
    }

    @Test
    public void offlineShowsNoNetworkViewAndRefreshRetries() {
        // The network info is saved before offline() clears it, so it can be restored later for
        // the retry.
        android.net.NetworkInfo network = ((android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        offline();
        startMain();
        View noNetwork = main.findViewById(R.id.ll_network);
        assertEquals(View.VISIBLE, noNetwork.getVisibility());
        // When starting offline, nothing is loaded at all.
        assertNull(shadowOf(page).getLastLoadedUrl());
        main.findViewById(R.id.tv_reflash).performClick();
        assertEquals("网络断开,请检查网络后重试", toast());

        shadowOf((android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        main.findViewById(R.id.tv_reflash).performClick();
        assertEquals(View.GONE, noNetwork.getVisibility());
        assertEquals(MainActivity.URL + "?qr=1", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void pullToRefreshReloadsOnlyAtTop() throws Exception {
        startMain();
        X5SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_refresh);
        // SwipeRefreshLayout keeps its listener in the private mListener field, which is the only
        // way to get at it here.
        SwipeRefreshLayout.OnRefreshListener refresh = (SwipeRefreshLayout.OnRefreshListener) field(SwipeRefreshLayout.class, "mListener", swipe);
        assertFalse(swipe.canChildScrollUp());
        refresh.onRefresh();
        assertEquals(1, shadowOf(page).getReloadInvocations());
        // After scrolling down 300 pixels the page can scroll up, which is what keeps
        // pull-to-refresh from firing except at the top.
        page.scrollTo(0, 300);
        assertTrue(swipe.canChildScrollUp());

        offline();
        // An offline refresh toasts, does not reload, so the count stays at 1, and stops the
        // spinner.
        refresh.onRefresh();
        assertEquals("网络断开,请检查网络后重试", toast());
        assertEquals(1, shadowOf(page).getReloadInvocations());
        assertFalse(swipe.isRefreshing());
    }
}
