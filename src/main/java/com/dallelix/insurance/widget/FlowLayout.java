/*
 * Places children left to right and wraps to a new row when the next child's width plus horizontal
 * margins would pass the width inside the padding. onMeasure measures each visible child and sums
 * row heights, counting at most maxRows rows. onLayout regroups the children into rows with the
 * same rule, storing them in lines and lineHeights, and then positions them row by row.
 */
package com.dallelix.insurance.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FlowLayout extends ViewGroup {
  /**
   * Limits only the measured height; onLayout still places every row, so later rows land below the
   * measured bottom.
   */
  private int maxRows = 4;
  /**
   * Rebuilt on each onLayout; entry i of lineHeights is the tallest child, margins included, in
   * row i of lines.
   */
  private List<List<View>> lines = new ArrayList<>();
  private List<Integer> lineHeights = new ArrayList<>();

  public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public FlowLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * 计算所有ChildView的宽度和高度，然后根据ChildView的计算结果 设置自己的宽和高
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int widthSize = MeasureSpec.getSize(widthMeasureSpec);
    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    int heightSize = MeasureSpec.getSize(heightMeasureSpec);
    int heightMode = MeasureSpec.getMode(heightMeasureSpec);

    // 如果是warp_content情况下，记录宽和高
    int width = 0;
    int height = 0;
    /**
     * 记录每一行的宽度，width不断取最大宽度
     */
    int lineWidth = 0;
    /**
     * 每一行的高度，累加至height
     */
    int lineHeight = 0;

    int cCount = getChildCount();
    int rows = 0;

    // 遍历每个子元素
    for (int i = 0; i < cCount; i++) {
      View child = getChildAt(i);
      if (child.getVisibility() == View.GONE) {
        continue;
      }
      // 测量每一个child的宽和高
      measureChild(child, widthMeasureSpec, heightMeasureSpec);
      // 得到child的lp
      MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
      // 当前子空间实际占据的宽度
      int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
      // 当前子空间实际占据的高度
      int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
      /**
       * 如果加入当前child，则超出最大宽度，则的到目前最大宽度给width，类加height 然后开启新行
       */
      if (lineWidth + childWidth > widthSize - getPaddingLeft() - getPaddingRight()) {
        // With an inner width of 300 and children 120, 120 and 100 wide, the third would reach
        // 340, so it opens a second row; a first child wider than the row also opens one, leaving
        // an empty row of height 0 before it.
        width = Math.max(width, lineWidth);
        // 重置lineWidth
        lineWidth = childWidth;
        // 记录行高
        if (rows++ < maxRows) {
          // rows counts closed rows, and each adds its height only while fewer than maxRows have
          // been counted; the last row is added below only if rows is still under maxRows, so six
          // rows of 50 measure 200.
          height += lineHeight;
        }
        lineHeight = childHeight;
      } else {
        // 否则累加值lineWidth,lineHeight取最大高度
        lineWidth += childWidth;
        lineHeight = Math.max(lineHeight, childHeight);
      }
    }
    // 最后一行，则将当前记录的最大宽度和当前lineWidth做比较; height is capped at maxRows rows
    width = Math.max(lineWidth, width);
    if (rows < maxRows) {
      height += lineHeight;
    }

    // In EXACTLY mode the spec size is used as it is; otherwise the widest row and the capped
    // height plus padding are used, without limiting them to an AT_MOST size.
    setMeasuredDimension((widthMode == MeasureSpec.EXACTLY) ? widthSize : width + getPaddingLeft()
            + getPaddingRight(), (heightMode == MeasureSpec.EXACTLY) ? heightSize : height
            + getPaddingTop() + getPaddingBottom());

  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    lines.clear();
    lineHeights.clear();
    // Rows are split against the laid-out width, so they match onMeasure's rows when that width
    // equals the measured spec width.
    int width = getWidth();

    int lineWidth = 0;
    int lineHeight = 0;
    // 存储每一行所有的childView
    List<View> lineViews = new ArrayList<View>();
    int cCount = getChildCount();
    // 遍历所有的孩子
    for (int i = 0; i < cCount; i++) {
      View child = getChildAt(i);
      if (child.getVisibility() == View.GONE) {
        continue;
      }
      MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

      int childWidth = child.getMeasuredWidth();
      int childHeight = child.getMeasuredHeight();
      // 如果需要换行
      if (childWidth + lineWidth + lp.leftMargin + lp.rightMargin > width - getPaddingLeft()
              - getPaddingRight()) {
        // 记录LineHeight
        lineHeights.add(lineHeight);
        // 记录当前行的Views
        lines.add(lineViews);
        // 重置行的宽高
        lineWidth = 0;
        // The child that breaks the row starts the next one, so its height with margins seeds the
        // new row.
        lineHeight = childHeight + lp.topMargin + lp.bottomMargin;
        // 重置view的集合
        lineViews = new ArrayList<View>();
      }
      lineWidth += childWidth + lp.leftMargin + lp.rightMargin;
      lineHeight = Math.max(lineHeight, childHeight + lp.topMargin + lp.bottomMargin);
      lineViews.add(child);
    }
    // 处理最后一行
    lineHeights.add(lineHeight);
    // The last row is always added, so lines holds one empty row when no child is visible.
    lines.add(lineViews);


    int left = getPaddingLeft();
    int top = getPaddingTop();

    int lineNum = lines.size();

    for (int i = 0; i < lineNum; i++) {
      // 每一行的所有的views
      lineViews = lines.get(i);
      // 当前行的最大高度
      lineHeight = lineHeights.get(i);

      // 遍历当前行所有的View
      for (int j = 0; j < lineViews.size(); j++) {
        View child = lineViews.get(j);
        // GONE children are skipped here as well as when rows are split.
        if (child.getVisibility() == View.GONE) {
          continue;
        }
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

        // Each child sits inside its margins at the running left, and the next starts after its
        // right margin; every child in a row shares the row's top, and rows stack by their tallest
        // height.
        int lc = left + lp.leftMargin;
        int tc = top + lp.topMargin;
        int rc = lc + child.getMeasuredWidth();
        int bc = tc + child.getMeasuredHeight();

        child.layout(lc, tc, rc, bc);

        left += child.getMeasuredWidth() + lp.rightMargin + lp.leftMargin;
      }
      left = getPaddingLeft();
      top += lineHeight;
    }


  }

  @Override
  public LayoutParams generateLayoutParams(AttributeSet attrs) {
    return new MarginLayoutParams(getContext(), attrs);
  }

  @Override
  protected LayoutParams generateDefaultLayoutParams() {
    return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
  }

  @Override
  protected LayoutParams generateLayoutParams(LayoutParams p) {
    return new MarginLayoutParams(p);
  }

  @Override
  protected boolean checkLayoutParams(LayoutParams p) {
    // Children need margin params because measure and layout cast to them; other params are
    // converted by generateLayoutParams when a child is added.
    return p instanceof MarginLayoutParams;
  }
}
