// Stand-in for the QuickSideBar library (com.bigkoo.quicksidebar), which no registry serves:
// the touch listener interface the app implements.
package com.bigkoo.quicksidebar.listener;

public interface OnQuickSideBarTouchListener {
    void onLetterChanged(String letter, int position, float y);

    void onLetterTouching(boolean touching);
}
