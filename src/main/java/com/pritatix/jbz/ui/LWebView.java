/*
 * A WebView that resets the horizontal scroll position to 0 after every scroll change. When
 * scrolling is disabled and not locked, it also pins the vertical position to 0. All constructors
 * start with scrolling enabled and unlocked.
 */
package com.pritatix.jbz.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class LWebView extends WebView {

    private boolean scrollEnabled;

    private boolean scrollLocked;

    public LWebView(Context context) {
        super(context);
        scrollEnabled = true;
        scrollLocked = false;
    }

    public LWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scrollEnabled = true;
        scrollLocked = false;
    }

    public LWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scrollEnabled = true;
        scrollLocked = false;
    }

    public void setScrollFlags(boolean scrollEnabled, boolean scrollLocked) {
        this.scrollEnabled = scrollEnabled;
        this.scrollLocked = scrollLocked;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only the combination scrollEnabled false with scrollLocked false returns to (0, 0).
        // Every other combination keeps the new vertical offset; for example, a scroll to (30,
        // 200) becomes (0, 200).
        if (!scrollEnabled && !scrollLocked) {
            scrollTo(0, 0);
        } else {
            scrollTo(0, t);
        }
    }

}
