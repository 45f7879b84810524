// Stand-in for QuickSideBar's touch listener (com.bigkoo.quicksidebar, not served by any registry).
package com.bigkoo.quicksidebar.listener;

public interface OnQuickSideBarTouchListener {
    /** letter under the finger, its index in the bar, and the finger's y inside the bar. */
    void onLetterChanged(String letter, int position, float y);

    void onLetterTouching(boolean touching);
}
