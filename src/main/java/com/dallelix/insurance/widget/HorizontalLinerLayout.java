/*
 * Flows children left to right and wraps them onto new rows when the next one would not fit, with
 * gaps between items and rows and an optional row limit. onMeasure sizes the group by simulating
 * the wrap in measureRows, and onLayout repeats the wrap to place children. Both skip GONE
 * children and include child margins. When the group's own width is WRAP_CONTENT, neither method
 * wraps and all children go on one row. Child params must be this class's LayoutParams, since both
 * passes cast to it.
 */
package com.dallelix.insurance.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dallelix.insurance.ResourceIds.AttrStyleables;

public class HorizontalLinerLayout extends ViewGroup {

    private static final int[] ATTRS = {
            android.R.attr.columnCount,
            android.R.attr.dividerHeight
    };

    /**
     * Pixel gaps between items in a row and between rows, read by both the measure and layout
     * passes.
     */
    public int horizontalSpacing = 0;
    public int verticalSpacing = 0;

    /**
     * -1 means no row limit; otherwise measureRows stops once this many wraps have occurred.
     */
    private int maxLines = -1;
    private int lastMeasuredWidth = 0;
    private int lastMeasuredHeight = 0;

    public HorizontalLinerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public HorizontalLinerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    /**
     * Reads index 1 as verticalSpacing, index 2 as horizontalSpacing and index 0 as maxLines from
     * the AttrStyleables array, with defaults 0, 0 and -1.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, AttrStyleables.HORIZONTAL_LINER_LAYOUT);
        verticalSpacing = a.getDimensionPixelSize(1, 0);
        horizontalSpacing = a.getDimensionPixelSize(2, 0);
        maxLines = a.getInt(0, -1);
        a.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        int x = 0;
        int y = 0;
        int rowHeight = 0;

        int childCount = getChildCount();
        View child;
        LayoutParams lp;
        int aw, ah, tw, th;

        for (int i = 0; i < childCount; i++) {
            child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }

            lp = (LayoutParams) child.getLayoutParams();
            aw = child.getMeasuredWidth();
            ah = child.getMeasuredHeight();
            tw = aw + lp.leftMargin + lp.rightMargin;
            th = ah + lp.topMargin + lp.bottomMargin;

            // A child wraps when it would run past the padded content width. Example: content
            // width 300, items 120 wide and spacing 10. The first goes at x 0, the second at 130,
            // and the third would end at 380, so it starts a new row lower by the row height plus
            // verticalSpacing.
            if ((x + tw > r - l - getPaddingLeft() - getPaddingRight()) && (getLayoutParams().width != LayoutParams.WRAP_CONTENT)) {
                x = 0;
                y = y + rowHeight + verticalSpacing;
                rowHeight = th;
            } else {
                rowHeight = Math.max(rowHeight, th);
            }

            int cl = getPaddingLeft() + x + lp.leftMargin;
            int ct = getPaddingTop() + y + lp.topMargin;
            int cr = cl + child.getMeasuredWidth();
            int cb = ct + child.getMeasuredHeight();

            // The child's right and bottom edges are capped at r and b less the right and bottom
            // padding.
            cr = Math.min(cr, r - getPaddingRight());
            cb = Math.min(cb, b - getPaddingBottom());

            child.layout(cl, ct, cr, cb);
            x = x + tw + horizontalSpacing;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureRows(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * In fixed-width mode, totalWidth runs along the current row and heightUsed grows by each
     * wrapping child's height plus verticalSpacing. totalHeight adds each finished row's height
     * and, after the loop, the last row's height. In WRAP_CONTENT mode nothing wraps, and the
     * height is the tallest child plus verticalSpacing. Child states are combined so that a
     * too-small spec is reported upward.
     */
    private void measureRows(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = 0;
        int maxHeight = 0;
        int totalHeight = 0;
        int totalWidth = 0;
        int rowHeight = 0;

        View child;
        LayoutParams lp;
        int childCount = getChildCount();
        int heightUsed = 0;
        int lineCount = 0;
        int childState = 0;

        int availableWidth = MeasureSpec.getSize(widthMeasureSpec);
        ViewGroup.LayoutParams layoutParams = getLayoutParams();

        // Row width limit: the spec size less the group's padding and, when its params carry
        // margins, its own left and right margins.
        int specWidth = availableWidth - getPaddingLeft() - getPaddingRight();
        if (layoutParams != null && layoutParams instanceof MarginLayoutParams) {
            MarginLayoutParams mlp = (MarginLayoutParams) layoutParams;
            specWidth -= (mlp.leftMargin + mlp.rightMargin);
        }

        for (int i = 0; i < childCount; i++) {
            child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            lp = (LayoutParams) child.getLayoutParams();

            measureChild(child, widthMeasureSpec, totalWidth, heightMeasureSpec, heightUsed);
            childState = combineMeasuredStates(childState, child.getMeasuredState());

            int ah, aw;
            aw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            ah = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            int prevRowHeight = rowHeight;
            rowHeight = Math.max(rowHeight, ah);

            boolean newLine = false;
            if (layoutParams.width != LayoutParams.WRAP_CONTENT) {
                // maxWidth takes the row width before the current child is added to it.
                if (totalWidth > maxWidth) {
                    maxWidth = totalWidth;
                }
                totalWidth = totalWidth + (totalWidth == 0 ? 0 : horizontalSpacing) + aw;
                // Example: specWidth 300, spacing 10, items 120 wide. Totals go 120, 250, then
                // 380, which wraps: the row restarts at 120, and the first row's height plus
                // verticalSpacing is added to totalHeight.
                if (totalWidth > specWidth) { //newline
                    heightUsed = heightUsed + verticalSpacing + ah;
                    lineCount++;
                    totalWidth = aw;
                    rowHeight = ah;
                    newLine = true;
                }
            } else {
                totalWidth = totalWidth + aw + horizontalSpacing;
                maxWidth = totalWidth;
                totalHeight = Math.max(totalHeight, ah + verticalSpacing);
            }

            // With maxLines 1, the first wrap makes lineCount 1 and the loop stops before adding
            // that row. rowHeight is restored, so only the first row's height is added after the
            // loop, and later children are not measured in this pass.
            if (maxLines != -1 && lineCount >= maxLines) {
                if (newLine) {
                    rowHeight = prevRowHeight;
                }
                break;
            }

            if (newLine) {
                totalHeight = totalHeight + verticalSpacing + (prevRowHeight);
            }
        }

        if (layoutParams.width != LayoutParams.WRAP_CONTENT) {
            totalHeight += rowHeight;
        }

        maxHeight = totalHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(
                resolveSizeAndState(maxWidth, widthMeasureSpec, childState),
                resolveSizeAndState(maxHeight, heightMeasureSpec, childState));
    }

    /**
     * When lp.width is WRAP_CONTENT, matchParent is true and 0 is passed for the used width and
     * height, so the child is measured against the whole parent spec. Otherwise the space already
     * used is subtracted.
     */
    private void measureChild(View child, int parentWidthSpec, int widthUsed, int parentHeightSpec, int heightUsed) {
        if (child.getVisibility() == View.GONE) {
            return;
        }

        LayoutParams lp = (LayoutParams) child.getLayoutParams();

        boolean matchParent = lp.width == LayoutParams.WRAP_CONTENT;
        measureChildWithMargins(child, parentWidthSpec, matchParent ? 0 : widthUsed, parentHeightSpec, matchParent ? 0 : heightUsed);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Children inflated from XML get these params, so margin attributes in layout files are read.
     */
    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    /**
     * Only margins are added to the base params; both passes read leftMargin, rightMargin,
     * topMargin and bottomMargin from them.
     */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
