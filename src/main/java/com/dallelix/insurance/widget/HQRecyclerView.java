/*
 * Lets horizontal swipes reach the list's rows instead of being taken by the list.
 * dispatchTouchEvent records the child under the finger on each down event. onInterceptTouchEvent
 * feeds a velocity tracker and, on moves, fixes the gesture as vertical or horizontal. Vertical
 * gestures get normal list interception. Otherwise the list declines the event and every other
 * RelationItemView is told to cancel its touch.
 */
package com.dallelix.insurance.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

public class HQRecyclerView extends RecyclerView {
    private static final String TAG = "HQRecyclerView";

    private VelocityTracker velocityTracker;
    private int swipeDirection = 0; // 0 unresolved, 1 vertical, -1 horizontal
    private View touchedChild;

    public HQRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HQRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The resolved direction resets on ACTION_UP here and again on the next ACTION_DOWN in
     * dispatchTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }

        velocityTracker.addMovement(e);

        boolean recyclerViewHandled = true;
        switch (MotionEventCompat.getActionMasked(e)) {
            case MotionEvent.ACTION_UP: {
                velocityTracker.clear();
                swipeDirection = 0;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                recyclerViewHandled = resolveSwipeDirection();
                break;
            }
        }

        if (recyclerViewHandled) {
            recyclerViewHandled = super.onInterceptTouchEvent(e);
        }

        // Runs whenever the list declines the event, including horizontal moves and any event the
        // base class chose not to intercept.
        if (!recyclerViewHandled) {
            closeOtherItems(e);
        }

        return recyclerViewHandled;
    }

    private void closeOtherItems(MotionEvent e) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child != touchedChild
                && child instanceof RelationItemView)
            {
                ((RelationItemView) child).handleTouchCancel(null);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(e);

        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            swipeDirection = 0;
            touchedChild = findChildAt(e);
        }

        return super.dispatchTouchEvent(e);
    }

    /**
     * Velocities are in pixels per second. For example, vX 800 and vY 200 return false and lock
     * swipeDirection to -1 until the gesture ends, even if later moves turn vertical.
     */
    private boolean resolveSwipeDirection() {
        velocityTracker.computeCurrentVelocity(1000);

        float vX = velocityTracker.getXVelocity();
        float vY = velocityTracker.getYVelocity();

        // With no motion yet, the direction stays unresolved and the list keeps normal handling.
        if (vX == 0 && vY == 0) {
            if (swipeDirection == 0) { // not resolved yet
                return true;
            }
        }

        boolean xDominant = Math.abs(vX) < Math.abs(vY);
        if (swipeDirection == 1) {
            xDominant = true;
        } else
        if (swipeDirection == -1) {
            xDominant = false;
        }

        if (swipeDirection == 0) {
            swipeDirection = xDominant ? 1 : -1;
        }

        return xDominant;
    }

    /**
     * Scans from the last child backwards so the child drawn on top wins; returns null when no
     * child's global visible rect contains the raw touch point.
     */
    private View findChildAt(MotionEvent e) {
        int count = getChildCount();
        int x = (int) e.getRawX();
        int y = (int) e.getRawY();
        Rect viewRect = new Rect();
        View result = null;
        if (count > 0) {
            for (int i = count - 1; i >= 0; i--) {
                View child = getChildAt(i);
                child.getGlobalVisibleRect(viewRect);
                if (viewRect.contains(x, y)) {
                    result = child;
                    break;
                }
            }
        }
        return result;
    }
}
