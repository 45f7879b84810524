// Stand-in for the AndroidSwipeLayout library (com.daimajia.swipe), which no registry serves:
// the adapter contract used by SwipeItemAdapterMangerImpl.
package com.daimajia.swipe.interfaces;

public interface SwipeAdapterInterface {
    int getSwipeLayoutResourceId(int position);

    void notifyDatasetChanged();
}
