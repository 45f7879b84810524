/*
 * `ViewPager` that claims `DOWN` and `MOVE` events as handled whatever the superclass returns.
 * After the superclass has processed a `CANCEL`, it rewrites that event's action to `UP` and also
 * returns true.
 */
package com.dallelix.insurance.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class BannerViewPager extends ViewPager {

    private String tag = "viewpagertest";

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean flag = super.onTouchEvent(ev);
        // Returning true on `DOWN` keeps the rest of the gesture coming to this view.
        if (ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_MOVE) {
            flag = true;
        } else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // 将取消事件当作抬起事件处理
            ev.setAction(MotionEvent.ACTION_UP);
            flag = true;
        }
        return flag;
    }
}
