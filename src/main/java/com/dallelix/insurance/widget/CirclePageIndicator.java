package com.dallelix.insurance.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Page dots for the banner pagers: the ViewPagerIndicator drawing, bound through setViewPager.
 */
public class CirclePageIndicator extends ViewPagerIndicator {

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setViewPager(ViewPager viewPager) {
        bindViewPager(viewPager);
    }
}
