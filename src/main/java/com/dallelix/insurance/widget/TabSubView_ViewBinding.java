/*
 * Looks up TabSubView's grid layout and loads its margin and height from dimen15 and dimen30 as
 * whole pixel sizes; unbind clears the grid reference.
 */
package com.dallelix.insurance.widget;

import android.content.res.Resources;
import android.support.annotation.UiThread;
import android.support.v7.widget.GridLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallelix.insurance.R;

public class TabSubView_ViewBinding implements Unbinder
{
    private TabSubView target;

    @UiThread
    public TabSubView_ViewBinding(TabSubView target, View source)
    {
        this.target = target;

        target.gridLayout = Utils.findRequiredViewAsType(source, R.id.grid_layout, "field 'gridLayout'", GridLayout.class);

        Resources res = source.getContext().getResources();
        // getDimensionPixelSize rounds to whole pixels and keeps a nonzero size at least 1 px.
        target.margin = res.getDimensionPixelSize(R.dimen.dimen15);
        target.height = res.getDimensionPixelSize(R.dimen.dimen30);
    }

    public void unbind()
    {
        TabSubView target = this.target;
        // The first unbind nulls target, so a second call throws.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.gridLayout = null;
    }
}
