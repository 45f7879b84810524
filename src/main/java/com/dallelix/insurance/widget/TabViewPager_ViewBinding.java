/*
 * Looks up TabViewPager's pager and indicator by id and requires each to have the expected type;
 * unbind clears both references once.
 */
package com.dallelix.insurance.widget;

import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallelix.insurance.R;

public class TabViewPager_ViewBinding implements Unbinder
{
    private TabViewPager target;

    @UiThread
    public TabViewPager_ViewBinding(TabViewPager target, View source)
    {
        this.target = target;

        target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
        // findRequiredViewAsType throws if the id is missing or the view has another type.
        target.indicator = Utils.findRequiredViewAsType(source, R.id.tab_indicator, "field 'indicator'", ViewPagerIndicator.class);
    }

    public void unbind()
    {
        TabViewPager target = this.target;
        // The first unbind nulls target, so any later call throws.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.viewPager = null;
        target.indicator = null;
    }
}
