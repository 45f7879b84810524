/*
 * A ScrollView that forwards every scroll-position change to one optional listener, passing itself
 * with the new and old offsets. Each setScrollListener call replaces the listener, and passing
 * null stops forwarding.
 */
package com.dallelix.insurance.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class HomeScrollView extends ScrollView {
    private ScrollListener scrollListener;

    public HomeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scrollListener = null;
    }

    public HomeScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scrollListener = null;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The base method runs before the listener is notified.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    public void setScrollListener(ScrollListener listener) {
        scrollListener = listener;
    }

    public interface ScrollListener {
        void onScrollChanged(HomeScrollView scrollView, int x, int y, int oldx, int oldy);
    }

}
