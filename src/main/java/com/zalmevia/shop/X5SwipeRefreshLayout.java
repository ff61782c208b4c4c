package com.zalmevia.shop;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.smtt.sdk.WebView;

/**
 * Pull to refresh around the X5 web view: it acts only while the page is at its top.
 */
public class X5SwipeRefreshLayout extends SwipeRefreshLayout {

    public X5SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canChildScrollUp() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof WebView) {
                // The first WebView child decides. When it is scrolled below its top, the pull is
                // left to the page.
                return ((WebView) child).getWebScrollY() > 0;
            }
        }
        // Without a WebView child the default check applies.
        return super.canChildScrollUp();
    }
}
