// Stand-in for the AndroidSwipeLayout library (com.daimajia.swipe), which no registry serves:
// a FrameLayout whose top child (the surface) can be dragged sideways to uncover a bottom view.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {

    public enum ShowMode {LayDown, PullOut}

    /**
     * Only two edges here, while the library's DragEdge also has Top and Bottom.
     */
    public enum DragEdge {Left, Right}

    public interface OnOpenListener {
        void onOpen(SwipeLayout layout);
    }

    private ShowMode showMode = ShowMode.PullOut;
    private DragEdge dragEdge = DragEdge.Right;
    private View bottomView;
    private boolean swipeEnabled = true;
    private OnOpenListener openListener;
    private final int touchSlop;
    private float downX;
    private float downY;
    private float startOffset;
    private boolean dragging;
    private float offset;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
        applyOffset();
    }

    /**
     * Each call replaces the single edge and bottom view, whereas the library keeps one bottom
     * view per edge.
     */
    public void addDrag(DragEdge edge, View child) {
        dragEdge = edge;
        bottomView = child;
        applyOffset();
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    public void setOnOpenListener(OnOpenListener listener) {
        openListener = listener;
    }

    /** The surface is the top-most child that is not the bottom view. */
    public View getSurfaceView() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child != bottomView) {
                return child;
            }
        }
        return null;
    }

    private int dragRange() {
        return bottomView == null ? 0 : bottomView.getWidth();
    }

    /**
     * animate is ignored, so the surface jumps straight to the open position; the library slides
     * it there when asked to animate.
     */
    public void open(boolean animate) {
        offset = dragEdge == DragEdge.Right ? -dragRange() : dragRange();
        applyOffset();
        if (openListener != null) {
            openListener.onOpen(this);
        }
    }

    /**
     * animate is ignored here too, so the surface snaps back to zero, where the library would
     * slide it closed.
     */
    public void close(boolean animate) {
        offset = 0;
        applyOffset();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (bottomView != null) {
            int w = bottomView.getMeasuredWidth();
            int h = bottomView.getMeasuredHeight();
            int l = dragEdge == DragEdge.Right ? getWidth() - w : 0;
            bottomView.layout(l, 0, l + w, h);
        }
        applyOffset();
    }

    private void applyOffset() {
        View surface = getSurfaceView();
        if (surface != null) {
            surface.setTranslationX(offset);
        }
        if (bottomView != null) {
            float hidden = dragEdge == DragEdge.Right ? bottomView.getWidth() : -bottomView.getWidth();
            bottomView.setTranslationX(showMode == ShowMode.PullOut ? hidden + offset : 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnabled || bottomView == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                startOffset = offset;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnabled || bottomView == null) {
            return super.onTouchEvent(ev);
        }
        int range = dragRange();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                startOffset = offset;
                return true;
            case MotionEvent.ACTION_MOVE:
                float next = startOffset + ev.getX() - downX;
                offset = dragEdge == DragEdge.Right ? Math.max(-range, Math.min(0, next)) : Math.min(range, Math.max(0, next));
                applyOffset();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (Math.abs(offset) > range / 2f) {
                    open(true);
                } else {
                    close(true);
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
