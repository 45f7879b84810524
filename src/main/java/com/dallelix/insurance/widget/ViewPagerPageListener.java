/*
 * Gives ViewPager's page change callback its own type name and adds no methods.
 */
package com.dallelix.insurance.widget;

import android.support.v4.view.ViewPager;

public interface ViewPagerPageListener extends ViewPager.OnPageChangeListener {
}
