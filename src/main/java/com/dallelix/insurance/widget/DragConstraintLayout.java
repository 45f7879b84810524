/*
 * Arranges children in a fixed-column grid and lets a long press lift a child as a floating bitmap
 * copy that follows the finger, moving the child in grid order when the copy covers another cell.
 * Grid order lives in the private children list, which getChildCount and getChildAt report. The
 * floating ImageView is a real child but is kept out of that list and re-added last on each add.
 * dispatchTouchEvent records the pressed child and schedules a LongPressTask; once startDrag sets
 * dragging, onInterceptTouchEvent takes the gesture and onTouchEvent moves the copy and reorders
 * until up or cancel.
 */
package com.dallelix.insurance.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.dallelix.insurance.ResourceIds.AttrStyleables;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DragConstraintLayout extends ViewGroup implements View.OnClickListener {
    private static final String TAG = "DragConstraintLayout";

    /**
     * readAttributes reads these by position: index 0 is the shared padding, 1 to 4 are left, top,
     * right and bottom, and 5 and 6 are start and end, so reordering them means changing those
     * reads too.
     */
    private final int[] paddingAttrs = new int[] {
            android.R.attr.padding,
            android.R.attr.paddingLeft,
            android.R.attr.paddingTop,
            android.R.attr.paddingRight,
            android.R.attr.paddingBottom,
            android.R.attr.paddingStart,
            android.R.attr.paddingEnd
    };

    /**
     * Extra distance in pixels the floating copy must pass beyond a neighbour's edge before
     * reorderDraggedChild moves the dragged child.
     */
    private final int snapThreshold = 10;
    /**
     * Padding is held in these fields instead of the framework's, which readAttributes zeroes; the
     * overridden getters and setPadding read and write these fields.
     */
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;

    private int horizontalSpacing;
    private int verticalSpacing;
    /**
     * Must be at least 1, because onMeasure, computeColumnWidthSpec and onLayout divide by it and
     * take row breaks from idx % columnCount.
     */
    private int columnCount = 4;

    /**
     * Checked only in dispatchTouchEvent; when false, no press is recorded and no long press is
     * scheduled.
     */
    private boolean dragEnabled = true;
    private LongPressTask pendingLongPress;

    /**
     * Last raw screen coordinates of the finger, overwritten on every event that reaches
     * handleDispatchTouchEvent or handleTouchEvent.
     */
    private Point2 touchPoint = new Point2(0, 0);
    /**
     * Finger position minus the pressed child's left and top, taken on ACTION_DOWN; subtracting it
     * from a later raw point gives the child's original position moved by the finger's travel.
     */
    private Point2 touchOffset = new Point2(0, 0);

    /**
     * The child under the finger since ACTION_DOWN, or null when the press missed every child or
     * left it before the long press fired.
     */
    private View draggedView;
    /**
     * True from a successful long press until up, cancel or cancelPendingLongPress; while true,
     * onInterceptTouchEvent steals the gesture.
     */
    private boolean dragging;

    /**
     * Floating copy shown during a drag; it is a framework child but never in children, so hit
     * tests, reordering and the grid loops skip it.
     */
    private ImageView dragImageView;

    /**
     * Grid order used by measure, layout, hit testing and reordering; it can differ from the
     * framework's child order because addView appends here whatever index it is given.
     */
    private final List<View> children = new ArrayList<>();

    public DragConstraintLayout(Context context) {
        super(context);
        initDragImageView();
    }

    public DragConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDragImageView();
        readAttributes(attrs);
    }

    public DragConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDragImageView();
        readAttributes(attrs);
    }

    public final void setVerticalSpacing(int verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
        requestLayout();
        invalidate();
    }

    public final void setColumnCount(int count) {
        this.columnCount = count;
        requestLayout();
        invalidate();
    }

    @SuppressLint("ResourceType")
    private final void readAttributes(AttributeSet attrs) {
        // indices: 0 horizontal spacing, 1 column count, 2 drag enabled, 3 vertical spacing
        TypedArray c = getContext().obtainStyledAttributes(attrs, AttrStyleables.DragConstraintLayout);
        // Missing attributes fall back to zero spacing, four columns and dragging enabled.
        verticalSpacing = c.getDimensionPixelSize(3, 0);
        horizontalSpacing = c.getDimensionPixelSize(0, 0);
        columnCount = c.getInt(1, 4);
        dragEnabled = c.getBoolean(2, true);

        c.recycle();

        // Every side read defaults to -1 while the shared padding defaults to 0, so -1 means
        // unset; an explicit side padding of -1px is treated the same as unset.
        TypedArray paddingArray = getContext().obtainStyledAttributes(attrs, paddingAttrs);
        int padding = paddingArray.getDimensionPixelOffset(0, 0);
        paddingLeft = paddingArray.getDimensionPixelOffset(1, -1);
        paddingTop = paddingArray.getDimensionPixelOffset(2, -1);
        paddingRight = paddingArray.getDimensionPixelOffset(3, -1);
        paddingBottom = paddingArray.getDimensionPixelOffset(4, -1);
        int paddingStart = paddingArray.getDimensionPixelOffset(5, -1);
        int paddingEnd = paddingArray.getDimensionPixelOffset(6, -1);

        paddingArray.recycle();

        // Start and end win over left and right, and an unset side falls back to the shared
        // padding; padding 8 with paddingStart 4 gives left 4 and right, top and bottom 8.
        if (paddingStart != -1) {
            paddingLeft = paddingStart;
        }

        if (paddingLeft == -1) {
            paddingLeft = padding;
        }

        if (paddingEnd != -1) {
            paddingRight = paddingEnd;
        }

        if (paddingRight == -1) {
            paddingRight = padding;
        }

        if (paddingTop == -1) {
            paddingTop = padding;
        }

        if (paddingBottom == -1) {
            paddingBottom = padding;
        }

        // Calls the superclass directly so the framework padding becomes zero without the override
        // storing zeros into the fields.
        super.setPadding(0, 0, 0, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each row adds its tallest child, with verticalSpacing between rows; with 4 columns, six
        // visible children 100px tall and spacing 10, the rows give 100 + 10 + 100 = 210, plus top
        // and bottom padding.
        int allChildHeightWithMargin = 0;
        int idx = 0;
        int childHeightWithMargin = 0;
        int columnWidthMeasureSpec = computeColumnWidthSpec(widthMeasureSpec);

        for (View child : children) {
            if (child.getVisibility() == View.GONE) {
                continue;
            }

            // A new row starts after every columnCount visible children; GONE children are not
            // counted, so they take no cell.
            if (idx % columnCount == 0) {
                allChildHeightWithMargin += childHeightWithMargin;
                if (allChildHeightWithMargin != 0) {
                    allChildHeightWithMargin += verticalSpacing;
                }
                childHeightWithMargin = 0;
            }

            // Passing the height used so far measures each child against the space left below the
            // earlier rows.
            measureChildWithMargins(child, columnWidthMeasureSpec, 0, heightMeasureSpec, allChildHeightWithMargin);
            childHeightWithMargin = Math.max(childHeightWithMargin, child.getMeasuredHeight());
            idx++;
        }

        // The floating copy is measured so it has a size when shown, against the full width spec
        // rather than a column.
        measureChildWithMargins(dragImageView, widthMeasureSpec, 0, heightMeasureSpec, 0);

        allChildHeightWithMargin += childHeightWithMargin + getPaddingTop() + getPaddingBottom();

        setMeasuredDimension(
                widthMeasureSpec,
                resolveSize(allChildHeightWithMargin, heightMeasureSpec)
        );
    }


    /**
     * Column width is the inner width less the gaps, split evenly and rounded down; width 1080,
     * padding 20 on each side, spacing 10 and 4 columns give (1040 - 30) / 4 = 252.
     */
    private final int computeColumnWidthSpec(int widthMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int cellWidth = (widthSize - horizontalSpacing * (columnCount - 1)) / columnCount;
        return MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child == null) {
            return;
        }

        // The copy is taken out before the child goes in and re-added last afterwards, so after
        // each add it follows every grid child in the framework's order and draws above them.
        if (dragImageView.getParent() != null) {
            removeView(dragImageView);
        }

        // Adding a child that is already in the grid removes it first, which moves it to the end
        // of the grid order instead of listing it twice.
        if (children.contains(child)) {
            removeView(child);
        }

        // The grid order always appends here; index only places the child in the framework's own
        // order.
        children.add(child);
        super.addView(child, index, params);

        super.addView(dragImageView, -1, dragImageView.getLayoutParams());
    }

    @Override
    public void removeView(View view) {
        // Also used for the floating copy, which is not in children and so only leaves the
        // framework.
        super.removeView(view);

        if (children.contains(view)) {
            children.remove(view);
        }
    }

    /**
     * The index is a grid position, as getChildAt gives it; the child leaves the grid order too.
     */
    @Override
    public void removeViewAt(int index) {
        removeView(getChildAt(index));
    }

    @Override
    public void removeViews(int start, int count) {
        // Copies the range first because removeView shrinks children while the loop runs; start
        // and count are grid positions.
        for (View child : new ArrayList<>(children.subList(start, start + count))) {
            removeView(child);
        }
    }

    @Override
    public void removeAllViews() {
        // This also detaches the floating copy; the next addView puts it back because its parent
        // is then null.
        super.removeAllViews();
        children.clear();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = getPaddingLeft();
        int y = getPaddingTop();
        // Same column width formula as computeColumnWidthSpec, so each cell matches the width its
        // child was measured with.
        int width = r - l - getPaddingLeft() - getPaddingRight();
        int colWidth = ((width - (columnCount - 1) * horizontalSpacing) / columnCount);
        int line = 0;
        int idx = 0;

        for (View child : children) {
            if (child.getVisibility() == GONE) {
                continue;
            }

            // Same row breaks as onMeasure; spacing goes before every row except while y is still
            // at the top padding.
            if (idx % columnCount == 0) {
                x = getPaddingLeft();
                y += line;
                if (y != getPaddingTop()) {
                    y += verticalSpacing;
                }
                line = 0;
            }

            idx++;
            line = Math.max(line, child.getMeasuredHeight());
            // Centres the child in its column: with colWidth 252 and a child 200 wide, the child
            // sits 26px in from the column's left edge.
            int left = x + (colWidth - child.getMeasuredWidth()) / 2;

            if (child.getVisibility() != GONE) {
                child.layout(left, y, left + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            }

            x += colWidth + horizontalSpacing;
        }

        // The copy ignores the grid and sits at its margins, which the drag code sets in this
        // layout's coordinates.
        if (dragImageView.getVisibility() == View.VISIBLE) {
            MarginLayoutParams layoutParams = (MarginLayoutParams) dragImageView.getLayoutParams();
            int left = layoutParams.leftMargin;
            int top = layoutParams.topMargin;

            int childRight = left + dragImageView.getMeasuredWidth();
            int childBottom = top + dragImageView.getMeasuredHeight();
            dragImageView.layout(left, top, childRight, childBottom);
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Width fills the cell because columns are measured EXACTLY; height wraps the content.
        return new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new ViewGroup.MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new ViewGroup.MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Margin params are required because measureChildWithMargins and the drag code cast to
        // them; other params are converted by generateLayoutParams when a child is added.
        return p != null && p instanceof ViewGroup.MarginLayoutParams;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.i(TAG, "onTouchEvent\taction:" + event.getAction());

        // handleTouchEvent runs first so drag moves are applied even when the default handling
        // also consumes the event; either result counts as handled.
        boolean r = handleTouchEvent(event);
        boolean handled = super.onTouchEvent(event);
        return r || handled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Log.i(TAG, "dispatchTouchEvent\taction:" + ev.getAction());

        // The press is recorded before children see the event, so a child that takes the tap can
        // still be dragged; returning true on a hit ACTION_DOWN keeps the gesture coming here.
        boolean r = dragEnabled ? handleDispatchTouchEvent(ev) : false;
        boolean dispatched = super.dispatchTouchEvent(ev);
        return r || dispatched;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once dragging, later moves that would go to a child are routed to onTouchEvent instead,
        // and that child receives ACTION_CANCEL.
        final boolean isIntercept = dragging || super.onInterceptTouchEvent(ev);
        Log.i(TAG, "onInterceptTouchEvent\taction:" + ev.getAction() + "\tisIntercept:" + isIntercept);
        return isIntercept;
    }

    private boolean handleDispatchTouchEvent(MotionEvent e) {
        Log.i(TAG, "handleDispatchTouchEvent\taction:" + e.getAction());

        touchPoint.x = (int) e.getRawX();
        touchPoint.y = (int) e.getRawY();

        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                draggedView = null;
                // Hit testing uses screen coordinates; on a miss draggedView stays null and no
                // long press is scheduled.
                draggedView = findTouchedChild(e);
                if (draggedView != null) {
                    // Mixes the raw screen point with the child's left and top in this layout's
                    // coordinates; the screen offset cancels out when this value is later
                    // subtracted from another raw point.
                    touchOffset.x = touchPoint.x - draggedView.getLeft();
                    touchOffset.y = touchPoint.y - draggedView.getTop();
                    schedulePendingLongPress();
                    return true;
                }
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                // Moving off the pressed child before the long press fires drops the pending
                // press; once dragging, leaving the child has no effect.
                if (!dragging && !isTouchInside(e, draggedView)) {
                    draggedView = null;
                    cancelPendingLongPress();
                }
            }
            break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                cancelPendingLongPress();
                break;
        }
        return false;
    }

    private boolean handleTouchEvent(MotionEvent e) {
        final int action = e.getAction();
        Log.i(TAG, "handleTouchEvent\taction:" + action);
        touchPoint.x = (int) e.getRawX();
        touchPoint.y = (int) e.getRawY();

        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                if (dragging) {
                    /** 请求父类不要拦截事件 */
                    requestDisallowInterceptTouchEvent(true);

                    MarginLayoutParams params = (MarginLayoutParams) dragImageView.getLayoutParams();
                    // Pressed at raw x 500 on a child whose left is 120, the offset is 380; at raw
                    // x 560 the left margin becomes 180, so the copy moves 60px with the finger.
                    params.leftMargin = touchPoint.x - touchOffset.x;
                    params.topMargin = touchPoint.y - touchOffset.y;
                    // Setting the params again requests a layout, and onLayout then moves the copy
                    // to the new margins.
                    dragImageView.setLayoutParams(params);

                    reorderDraggedChild();
                    return true;
                }
            }
            break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Ending a gesture restores the hidden child, hides the copy and clears the drag
                // state, whether or not a drag started.
                if (draggedView != null) {
                    draggedView.setVisibility(VISIBLE);
                }

                dragImageView.setVisibility(GONE);
                draggedView = null;
                dragging = false;
                cancelPendingLongPress();
            }
            break;
        }
        return false;
    }

    /**
     * cancelPendingLongPress nulls the task, so a fresh task is always created and bound to the current
     * draggedView. It fires after the system long-press timeout.
     */
    private final void schedulePendingLongPress() {
        cancelPendingLongPress();

        if (pendingLongPress == null) {
            pendingLongPress = new LongPressTask(draggedView) {
                public void onLongPress(View child) {
                    startDrag(child);
                }
            };
        }

        // The task holds the child captured here, so only cancelPendingLongPress stops it from
        // starting a drag.
        postDelayed(pendingLongPress, ViewConfiguration.getLongPressTimeout());
    }

    private void startDrag(View view) {
        // dragging becomes true before the snapshot is taken; startDrag runs from the posted task
        // once the long-press timeout has passed.
        dragging = view != null;

        if (!dragging) {
            return;
        }

        Log.i(TAG, "handleLongPressed\t" + view);
        // The drawing cache supplies a bitmap of the child as currently drawn, which the copy then
        // shows.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap drawingCache = view.getDrawingCache();

        if (drawingCache == null || drawingCache.isRecycled()) {
            return;
        }

        // Places the copy where the child is, moved by any finger travel since ACTION_DOWN, and
        // sizes it to the child.
        MarginLayoutParams layoutParams = (MarginLayoutParams) dragImageView.getLayoutParams();
        layoutParams.leftMargin = touchPoint.x - touchOffset.x;
        layoutParams.topMargin = touchPoint.y - touchOffset.y;
        layoutParams.width = view.getWidth();
        layoutParams.height = view.getHeight();

        dragImageView.setImageBitmap(drawingCache);

        // INVISIBLE rather than GONE keeps the child's grid cell, because measure and layout skip
        // only GONE children.
        view.setVisibility(INVISIBLE);
        dragImageView.setVisibility(VISIBLE);
    }

    private final void cancelPendingLongPress() {
        // Also clears dragging, so every up, cancel or move-off routed here ends a drag as well.
        dragging = false;
        if (pendingLongPress != null) {
            // cancel makes a run that still happens do nothing, and removeCallbacks drops the
            // queued run.
            pendingLongPress.cancel();
            removeCallbacks(pendingLongPress);
            pendingLongPress = null;
        }
    }

    private final View findTouchedChild(MotionEvent e) {
        if (e == null) {
            return null;
        }

        // Checks children in grid order and returns the first whose visible screen rectangle holds
        // the point; the copy is not in children, so it is never returned.
        for (View child : children) {
            Rect frame = new Rect();
            child.getGlobalVisibleRect(frame);
            if (frame.contains((int) e.getRawX(), (int) e.getRawY())) {
                return child;
            }
        }

        return null;
    }

    private final boolean isTouchInside(MotionEvent event, View v) {
        // With no pressed child this returns false, so a move then takes the cancel path in
        // handleDispatchTouchEvent.
        if (event == null || v == null) {
            return false;
        }

        Rect frame = new Rect();
        v.getGlobalVisibleRect(frame);

        return frame.contains((int) event.getRawX(), (int) event.getRawY());
    }


    private final View findOverlappingChild() {
        final Rect dragRect = new Rect();

        for (View child : children) {
            if (child == draggedView) {
                continue;
            }

            /** 获取view对于屏幕的坐标和宽高 */
            final Rect childRect = new Rect();
            final Rect draggingRect = new Rect();

            child.getGlobalVisibleRect(childRect);
            dragImageView.getGlobalVisibleRect(draggingRect);


            // dragRect becomes the part of this child that the floating copy covers.
            dragRect.set(childRect);

            if (!dragRect.intersect(draggingRect)) {
                continue;
            }

            double dragRectArea = dragRect.width() * dragRect.height();
            double childRectArea = childRect.height() * childRect.width();

            // Returns the first child that is at least half covered: a 200 by 100 child overlapped
            // over 120 by 100 gives 12000 / 20000 = 0.6.
            if (dragRectArea / childRectArea >= 0.5) {
                return child;
            }
        }

        return null;
    }

    private final void reorderDraggedChild() {
        final View overlappingView = findOverlappingChild();

        if (overlappingView == null || draggedView == null) {
            return;
        }

        // Each clause checks one direction: the target lies wholly left of, right of, above or
        // below the dragged child and the copy has passed the target's far edge by more than
        // snapThreshold, or target and copy both touch the same inner edge of this layout.
        boolean isOverlapping = (overlappingView.getRight() < draggedView.getLeft() && overlappingView.getLeft() > dragImageView.getLeft() + snapThreshold)
                || (overlappingView.getLeft() == getPaddingLeft() && dragImageView.getLeft() == getPaddingLeft())
                || (overlappingView.getLeft() > draggedView.getRight() && overlappingView.getRight() < dragImageView.getRight() - snapThreshold)
                || (overlappingView.getRight() == getWidth() - getPaddingRight() && overlappingView.getRight() == dragImageView.getRight())
                || (overlappingView.getBottom() < draggedView.getTop() && overlappingView.getTop() > dragImageView.getTop() + snapThreshold)
                || (overlappingView.getBottom() == getHeight() - getPaddingBottom() && overlappingView.getBottom() == dragImageView.getBottom())
                || (overlappingView.getTop() > draggedView.getBottom() && overlappingView.getBottom() < dragImageView.getBottom() - snapThreshold)
                || (overlappingView.getTop() == getPaddingTop() && dragImageView.getTop() == overlappingView.getTop());

        if (isOverlapping) {
            // Removes the dragged child and inserts it at the target's old index: with [A, B, C,
            // D], dragging D onto B gives [A, D, B, C], and dragging A onto C gives [B, C, A, D].
            int overlappingIndex = children.indexOf(overlappingView);
            children.remove(draggedView);

            if (children.size() < overlappingIndex) {
                children.add(draggedView);
            } else {
                children.add(overlappingIndex, draggedView);
            }

            invalidate();
        }

    }

    /**
     * Delayed long press that calls onLongPress with its view unless cancel ran first; cancel also
     * drops the view reference.
     */
    public static abstract class LongPressTask implements Runnable {
        private View v;

        private boolean cancelled = false;

        public LongPressTask(View v) {
            this.v = v;
        }

        public abstract void onLongPress(View v);

        public void run() {
            if (!cancelled && v != null) {
                onLongPress(v);
            }
        }

        public void cancel() {
            cancelled = true;
            v = null;
        }
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Stores into the fields without calling the superclass, so the framework padding stays
        // zero and the overridden getters return these values.
        this.paddingLeft = left;
        this.paddingTop = top;
        this.paddingRight = right;
        this.paddingBottom = bottom;
        requestLayout();
        invalidate();
    }

    @Override
    public int getPaddingBottom() {
        return paddingBottom;
    }

    @Override
    public int getPaddingLeft() {
        return paddingLeft;
    }

    @Override
    public int getPaddingTop() {
        return paddingTop;
    }

    /**
     * Start and end map to left and right whatever the layout direction is.
     */
    @Override
    public int getPaddingEnd() {
        return paddingRight;
    }

    @Override
    public int getPaddingRight() {
        return paddingRight;
    }

    @Override
    public int getPaddingStart() {
        return paddingLeft;
    }

    /**
     * Starts GONE with wrap-content margin params; startDrag later sets its size and margins from
     * the child.
     */
    private void initDragImageView() {
        dragImageView = new ImageView(getContext());
        dragImageView.setVisibility(GONE);
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams
                .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dragImageView.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        // Shows the child's grid position, or -1 for a view that is not in the grid.
        Toast.makeText(getContext(), "index:" + children.indexOf(v), Toast.LENGTH_SHORT).show();
    }

    @Override
    public int getChildCount() {
        // Counts grid children only and leaves out the floating copy.
        return children.size();
    }

    @Override
    public View getChildAt(int index) {
        // Indexes the grid order, not the framework's child order.
        if (index > children.size()) {
            throw new ArrayIndexOutOfBoundsException();
        } else {
            return children.get(index);
        }
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // Sets the listener on each current child instead of on this layout, so children added
        // later do not get it.
        for (View child : children) {
            child.setOnClickListener(l);
        }
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    /**
     * Mutable pair whose fields are overwritten in place on each event.
     */
    private final static class Point2 {
        public int x;
        public int y;

        public Point2(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }
}
