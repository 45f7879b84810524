package com.minofen.appbasemodule.ui.infiniteviewpager;

import android.util.SparseArray;
import android.view.View;

/**
 * Cache of scrap views, one per view type
 */
public class ViewRecycler {

  private int viewTypeCount;
  private SparseArray<View>[] scrapViews;
  private SparseArray<View> currentScrapViews;

  private View[] activeViews = new View[0];
  private int[] activeViewTypes = new int[0];

  /**
   * Sets view type count
   *
   * @param viewTypeCount - type count to set
   */
  public void setViewTypeCount(int viewTypeCount) {
    // At least one type is required because currentScrapViews points at the first slot.
    if (viewTypeCount < 1) {
      throw new IllegalArgumentException("Can't have a viewTypeCount < 1");
    }

    // Java forbids creating a generic array, hence the raw array and the suppressed warning.
    @SuppressWarnings("unchecked")
    SparseArray<View>[] scrapViews = new SparseArray[viewTypeCount];
    for (int i = 0; i < viewTypeCount; i++) {
      scrapViews[i] = new SparseArray<View>();
    }

    // Calling this again replaces every cache, dropping all views held so far.
    this.viewTypeCount = viewTypeCount;
    currentScrapViews = scrapViews[0];
    this.scrapViews = scrapViews;
  }
}
