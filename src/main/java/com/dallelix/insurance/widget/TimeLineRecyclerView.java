/*
 * Provides a vertically scrolling timeline list that keeps the user's place while its adapter
 * swaps out data at one end. Each scroll event reaches AutoScrollListener, which checks how close
 * the visible range is to either end of the adapter. When it is within six items of an end, the
 * listener records the first visible item's screen top and asks the adapter to clear the opposite
 * end. It then jumps to that item's new position and scrolls by the difference so the item stays
 * where it was. The view, listener and adapter share references: the view hands itself to both,
 * and the listener reads the adapter back from the view.
 */
package com.dallelix.insurance.widget;

import rx.android.schedulers.AndroidSchedulers;
import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.Subscriber;
import rx.functions.Func1;

public class TimeLineRecyclerView extends RecyclerView {

    private static final String TAG = "TimeLineRecyclerView";

    private AutoScrollListener scrollListener;

    public TimeLineRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TimeLineRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The back-reference is set only for TimeLineAdapter subclasses, so other adapters still
        // work but getRecyclerView() is not filled in for them.
        super.setAdapter(adapter);
        if (adapter instanceof TimeLineAdapter) {
            ((TimeLineAdapter) adapter).recyclerView = this;
        }
    }

    @Override
    public void addOnScrollListener(OnScrollListener listener) {
        // Only one AutoScrollListener is kept at a time: registering a new one removes the
        // previous one, so two listeners never adjust the same scroll. Other listener types are
        // added normally and never replaced.
        if (listener instanceof AutoScrollListener) {
            AutoScrollListener autoScrollListener = (AutoScrollListener) listener;
            // The listener needs this reference before any scroll event, because getViewTop and
            // scrollByOffset use the field rather than the callback argument.
            autoScrollListener.recyclerView = this;
            if (scrollListener != null) {
                removeOnScrollListener(scrollListener);
            }
            this.scrollListener = autoScrollListener;
        }
        super.addOnScrollListener(listener);
    }

    private void initView(Context context) {
        // The auto-scroll logic casts the layout manager to LinearLayoutManager, so replacing it
        // with another kind of manager would make checkVisibleItems fail.
        setLayoutManager(new LinearLayoutManager(context));
        addOnScrollListener(new AutoScrollListener());
    }

    public static class AutoScrollListener extends OnScrollListener {
        private RecyclerView recyclerView;
        private LinearLayoutManager layoutManager;
        /**
         * scrolling is true while the realign poll is running, and adjusting is true from the
         * start of a check until the realign finishes. Either flag makes onScrolled ignore the
         * scroll events caused by the listener's own scrollToPosition and scrollBy calls.
         */
        private boolean scrolling = false;
        private boolean adjusting = false;

        private Subscription subscription;
        /**
         * Screen-space top (global coordinates) of the anchor item before the data change, which
         * the realign step tries to restore.
         */
        private int targetTop = 0;
        private int retryCount = 0;

        private int targetPosition;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (scrolling || adjusting) {
                return;
            }
            checkVisibleItems(recyclerView);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        public void scrollByOffset(int offset) {
            recyclerView.scrollBy(0, offset);
        }

        private void checkVisibleItems(RecyclerView recyclerView) {
            // This is set before any other work so that scrolls caused by the refresh below do not
            // start a second check. Every branch ends by clearing it, either here in the else or
            // when the realign step finishes.
            adjusting = true;

            LinearLayoutManager manager = obtainLayoutManager(recyclerView);
            int firstVisiblePosition = manager.findFirstVisibleItemPosition();
            int lastVisiblePosition = manager.findLastVisibleItemPosition();
            TimeLineAdapter adapter = (TimeLineAdapter) recyclerView.getAdapter();
            Rect globalRect = new Rect();
            recyclerView.getGlobalVisibleRect(globalRect);
            // The near-the-end test takes priority. For example, with 40 items and the last
            // visible at 36, 40 - 36 = 4 < 6, so the top data is cleared. If getAddedCount() then
            // reports 20, a first visible item at 30 is looked up at 30 - 20 = 10.
            if (adapter.getItemCount() - lastVisiblePosition < 6) {
                // The anchor top is read before refreshTop, because notifyDataSetChanged will
                // rebind the views at these positions.
                targetTop = getViewTop(firstVisiblePosition);
                adapter.refreshTop();
                scrollToPositionAndAlign(recyclerView, firstVisiblePosition - adapter.getAddedCount());
            }
            else if (firstVisiblePosition < 6) {
                targetTop = getViewTop(firstVisiblePosition);
                adapter.refreshBottom();
                scrollToPositionAndAlign(recyclerView, firstVisiblePosition + adapter.getAddedCount());
            }
            else {
                adjusting = false;
            }
        }

        /**
         * Returns the item's true top in global screen coordinates, or 0 when it has no laid-out
         * view holder or is clipped at the bottom.
         */
        public int getViewTop(int position) {
            Log.i(TAG, "getViewTop:" + position);
            Rect globalRect = new Rect();
            Rect rect = new Rect();
            recyclerView.getGlobalVisibleRect(globalRect);
            ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
            if (viewHolder == null) {
                return 0;
            }
            View view = viewHolder.itemView;
            view.getGlobalVisibleRect(rect);
            Log.i(TAG, "position:" + position + "\ttop:" + rect.top + "\tbottom:" + rect.bottom + "\trecycle.top:" + globalRect.top + "\trecycle.bottom:" + globalRect.bottom);
            // When the item is clipped at the list's top, the visible rect starts at the list
            // edge, so the real top is rebuilt from the bottom. For example, with the list top at
            // 100, visible rect 100..150 and height 80, the result is 150 - 80 = 70.
            if (rect.top == globalRect.top && rect.bottom < globalRect.bottom) {
                return rect.bottom - view.getHeight();
            }
            else if (rect.top > globalRect.top && rect.bottom <= globalRect.bottom) {
                return rect.top;
            }
            return 0;
        }

        public LinearLayoutManager obtainLayoutManager(RecyclerView recyclerView) {
            // The manager is looked up only once and cached, so a manager set later on the view is
            // not seen by this listener.
            if (layoutManager == null) {
                layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            }
            return layoutManager;
        }

        // Polls every 10 ms until the target item is laid out (or 10 tries pass), then restores its offset.
        private void scrollToPositionAndAlign(RecyclerView recyclerView, int position) {
            targetPosition = position;
            scrolling = true;
            retryCount = 0;
            recyclerView.scrollToPosition(position);
            // Observable.interval emits on a background scheduler. observeOn moves both the map
            // and the subscriber onto the main thread, so retryCount and the view lookup are
            // touched only there.
            subscription = Observable.interval(10, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Long, Boolean>() {
                    @Override
                    public Boolean call(Long aLong) {
                        ++retryCount;
                        ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
                        return viewHolder != null;
                    }
                })
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                        Log.i(TAG, "onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "onError", e);
                        scrolling = false;
                        adjusting = false;
                    }

                    @Override
                    public void onNext(Object o) {
                        Boolean aBoolean = (Boolean) o;
                        Log.i(TAG, "onNext:" + aBoolean);
                        // The poll stops either when the view exists or after the tenth tick. If
                        // it timed out, getViewTop returns 0 and the correction becomes
                        // -targetTop. For example, with a target top of 70 and a found top of 250,
                        // the list scrolls by 180.
                        if (aBoolean || retryCount >= 10) {
                            // The subscription is cancelled before scrolling, so no further tick
                            // can run this block a second time.
                            cancelSubscription();
                            int top = getViewTop(targetPosition);
                            scrollByOffset(top - targetTop);
                            scrolling = false;
                            adjusting = false;
                        }
                    }
                });
        }

        private void cancelSubscription() {
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }

        public boolean isScrolling() {
            return scrolling;
        }
    }

    /**
     * Subclasses own the data. refreshTop and refreshBottom clear one end and then redraw
     * everything, and getAddedCount must give the shift in positions that the listener applies
     * right after the refresh.
     */
    public static abstract class TimeLineAdapter<V extends ViewHolder> extends Adapter<V> {
        private RecyclerView recyclerView;

        public void refreshTop() {
            clearTopData();
            notifyDataSetChanged();
        }

        public void refreshBottom() {
            clearBottomData();
            notifyDataSetChanged();
        }

        public RecyclerView getRecyclerView() {
            return recyclerView;
        }

        public abstract void clearTopData();

        public abstract void clearBottomData();

        public abstract int getAddedCount();
    }
}
