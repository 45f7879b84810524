package com.minofen.appbasemodule.ui.infiniteviewpager;

/**
 * Subclasses report their item count separately from getCount.
 */
public abstract class RealCountPagerAdapter extends RecyclingPagerAdapter {
    /**
     * Returns real count of items
     *
     * @return real count of items
     */
    public abstract int getRealCount();
}
