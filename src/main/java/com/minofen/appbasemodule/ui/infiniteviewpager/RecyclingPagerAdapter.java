/*
 * Adapter base class that builds its own ViewRecycler and, in the constructor, sizes it to
 * getViewTypeCount(), which defaults to one type.
 */
package com.minofen.appbasemodule.ui.infiniteviewpager;

import android.support.v4.view.PagerAdapter;

/**
 * {@link PagerAdapter} that owns a {@link ViewRecycler}.
 */

public abstract class RecyclingPagerAdapter extends PagerAdapter {

  private final ViewRecycler viewRecycler;

  public RecyclingPagerAdapter() {
    this(new ViewRecycler());
  }

  RecyclingPagerAdapter(ViewRecycler viewRecycler) {
    this.viewRecycler = viewRecycler;
    this.viewRecycler.setViewTypeCount(getViewTypeCount());
  }

  public int getViewTypeCount() {
    return 1;
  }
}
