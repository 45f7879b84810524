/*
 * Lays out children in a single row or column, like a LinearLayout, but keeps a designated foot
 * view at the end and drops trailing children so that the foot still fits. The measure pass sums
 * child sizes and stores contentLength, which is the length without the foot. The layout pass
 * compares that length with the inner size to decide between placing every non-foot child and
 * placing only the children that fit alongside the foot. Children need MarginLayoutParams, which
 * the generate and check methods enforce.
 */
package com.dallelix.insurance.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout.VERTICAL

class LinearFootLayout : ViewGroup {
  
  private var footView: View? = null  // 脚布局
  private var orientation: Int = 0    // 0横向，1纵向
  private var contentLength: Int = 0  // 除脚外所有子控件的宽高
  /**
   * readAttributes reads these values back by index, so index 0 is gravity and index 1 is
   * orientation.
   */
  private val styleableAttrs = intArrayOf(android.R.attr.gravity, android.R.attr.orientation)
  /**
   * 3 equals Gravity.LEFT, the horizontal alignment used by the vertical pass unless
   * readAttributes overrides it.
   */
  private var gravity: Int = 3
  
  constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
    readAttributes(context, attributeSet)
  }
  
  constructor(context: Context, attributeSet: AttributeSet, deftStype: Int) : super(context, attributeSet, deftStype) {
    readAttributes(context, attributeSet)
  }
  
  fun setFootView(view: View?) {
    footView = view
    addView(view)
  }
  
  @SuppressLint("ResourceType")
  private fun readAttributes(context: Context, set: AttributeSet) {
    // The orientation default of 0 makes the layout horizontal when no orientation attribute is
    // set.
    val typedArray = context.obtainStyledAttributes(set, styleableAttrs)
    gravity = typedArray.getInt(0, Gravity.LEFT)
    orientation = typedArray.getInt(1, 0)
    typedArray.recycle()
  }
  
  // Keeps the foot view as the last child
  override fun addView(child: View?, index: Int, params: LayoutParams?) {
    var int = index
    // Appending (index -1) or inserting at the last slot while the foot is attached puts the new
    // child just before the foot; for example, adding B to [A, foot] gives [A, B, foot].
    if (int == -1 || int == childCount - 1) {
      if (footView?.parent != null) {
        int = childCount - 1
      }
    }
    super.addView(child, int, params)
    // A detached foot re-enters this method with index -1 after the child is added, so it lands
    // last. On that nested call the foot already has a parent, which stops the recursion.
    if (footView != null && footView?.parent == null) {
      addView(footView)
    }
  }
  
  override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
    // 只是自己控制分配的很别致，像栈式布局
    if (orientation == VERTICAL) {
      layoutVertical(l, t, r, b)
    } else {
      layoutHorizontal(l, t, r, b)
    }
  }
  
  @SuppressLint("WrongConstant")
  private fun layoutVertical(l: Int, t: Int, r: Int, b: Int) {
    // This is the space reserved below each child when the content overflows.
    val footHeight = getChildHeightWithMargins(footView)
    var nextChildTop = paddingTop
    val w = r - l
    val h = b - t
    val innerHeight = h - paddingTop - paddingBottom
    // The mask keeps the horizontal gravity bits: 1 centres, 3 aligns left and 5 aligns right. Any
    // other value leaves the offset at 0.
    val gravityNo = gravity and 7
    var childLeft = 0
    val count = childCount - 1
    
    for (i in 0..count) {
      val child = getChildAt(i)
      val childMarginParams = child.layoutParams as ViewGroup.MarginLayoutParams
      val childTop = nextChildTop + childMarginParams.topMargin
      
      val childWidth = getChildWidthWithMargins(child)
      val childHeight = getChildHeightWithMargins(child)
      
      when (gravityNo) {
        // For example, a width of 400 with no padding and a 100 px child gives an offset of 150.
        1 -> childLeft = (w - paddingLeft - paddingRight - childWidth) / 2
        3 -> childLeft = 0
        5 -> childLeft = w - paddingRight - paddingLeft - childWidth
      }
      val childX = paddingLeft + childLeft + childMarginParams.leftMargin
      val childRight = child.measuredWidth + childX
      val childBottom = child.measuredHeight + childTop
      
      if (!isGone(child)) {
        // When all non-foot content fits, every visible child except the foot is placed. Otherwise
        // a child is placed only if it, the foot height and the bottom padding fit within h. For
        // example, with h 500 and a 60 px foot, a 50 px child starting at 400 needs 510 and is
        // skipped, while the foot itself needs only its own height.
        if ((contentLength <= innerHeight && child != footView) ||
          (contentLength > innerHeight && nextChildTop + childHeight + (if (child == footView) 0 else footHeight) + paddingBottom <= h)
        ) {
          child.layout(childX, childTop, childRight, childBottom)
          // The position advances only for placed children, so a later, shorter child can still be
          // placed after a skipped one.
          nextChildTop += childHeight
        }
      }
    }
  }
  
  /**
   * Returns the measured width plus horizontal margins, or 0 for null so that an unset foot
   * reserves no space.
   */
  private fun getChildWidthWithMargins(child: View?): Int {
    if (child != null) {
      val childMarginParams = child.layoutParams as ViewGroup.MarginLayoutParams
      return child.measuredWidth + childMarginParams.leftMargin + childMarginParams.rightMargin
    }
    return 0
  }
  
  /**
   * Returns the measured height plus vertical margins, or 0 for null.
   */
  private fun getChildHeightWithMargins(child: View?): Int {
    if (child != null) {
      val childMarginParams = child.layoutParams as ViewGroup.MarginLayoutParams
      return child.measuredHeight + childMarginParams.topMargin + childMarginParams.bottomMargin
    }
    return 0
  }
  
  @SuppressLint("WrongConstant")
  private fun layoutHorizontal(l: Int, t: Int, r: Int, b: Int) {
    // Holds the foot's width with margins, which is the room kept free at the right edge.
    var footHeight = getChildWidthWithMargins(footView)
    val w = r - l
    val h = b - t
    val innerWidth = w - paddingRight - paddingLeft
    var nextChildLeft: Int = paddingLeft
    // The mask keeps the vertical gravity bits: 16 centres, 48 aligns top and 80 aligns bottom.
    val gravityNo = gravity and 0x70
    val count = childCount - 1
    
    for (i in 0..count) {
      val child = getChildAt(i)
      // From the foot onward the reserve is 0, so the foot only needs room for itself.
      if (child == footView) {
        footHeight = 0
      }
      val lp = child.layoutParams as ViewGroup.MarginLayoutParams
      val childHeight = getChildHeightWithMargins(child)
      val childWidth = getChildWidthWithMargins(child)
      
      var childTop = 0
      when (gravityNo) {
        16 -> childTop = (h - paddingTop - paddingBottom - childHeight) / 2
        48 -> childTop = 0
        80 -> childTop = h - paddingBottom - paddingTop - childHeight
      }
      childTop = paddingTop + childTop + lp.topMargin
      val childLeft = nextChildLeft + lp.leftMargin
      val childRight = child.measuredWidth + childLeft
      val childBottom = child.measuredHeight + childTop
      
      // Uses the same placement rule as the vertical pass. Children that are not placed, including
      // the foot when the content fits, are collapsed to an empty rect at 0,0.
      if (!isGone(child) &&
        ((nextChildLeft + childWidth + footHeight + paddingRight <= w && contentLength > innerWidth) ||
          (child != footView && contentLength <= innerWidth))
      ) {
        child.layout(childLeft, childTop, childRight, childBottom)
        nextChildLeft += childWidth
      } else {
        child.layout(0, 0, 0, 0)
      }
    }
  }
  
  /**
   * Measuring resets contentLength, which the following onLayout reads.
   */
  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    if (orientation == VERTICAL) {
      measureVertical(widthMeasureSpec, heightMeasureSpec)
    } else {
      measureHorizontal(widthMeasureSpec, heightMeasureSpec)
    }
  }
  
  private fun measureVertical(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    var mTotalLength = 0
    var maxWidth = 0
    contentLength = 0
    val childCount = childCount - 1
    for (i in 0..childCount) {
      val child = getChildAt(i)
      if (!isGone(child)) {
        // Passing mTotalLength as heightUsed limits each child to the space left after earlier
        // children. For example, under an AT_MOST 300 spec, a third wrap-content child after two
        // 120 px children gets at most 60 px.
        measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, mTotalLength)
        val childMarginParam = child.layoutParams as ViewGroup.MarginLayoutParams
        maxWidth = Math.max(maxWidth, child.measuredWidth + childMarginParam.leftMargin + childMarginParam.rightMargin)
        // The total counts the foot but contentLength does not; for example, two 100 px children
        // and a 40 px foot give 240 and 200.
        mTotalLength += childMarginParam.topMargin + child.measuredHeight + childMarginParam.bottomMargin
        if (child != footView) {
          contentLength += childMarginParam.topMargin + child.measuredHeight + childMarginParam.bottomMargin
        }
      }
    }
    mTotalLength += paddingTop + paddingBottom
    maxWidth += paddingLeft + paddingRight
    // resolveSize returns the spec size under EXACTLY, caps the summed size at it under AT_MOST,
    // and keeps the summed size under UNSPECIFIED.
    val widthSizeAndState = View.resolveSize(maxWidth, widthMeasureSpec)
    val heightSizeAndState = View.resolveSize(mTotalLength, heightMeasureSpec)
    setMeasuredDimension(widthSizeAndState, heightSizeAndState)
  }
  
  private fun measureHorizontal(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    var mTotalLength = 0
    var maxHeight = 0
    contentLength = 0
    for (i in 0..childCount - 1) {
      val child = getChildAt(i)
      if (isGone(child)) {
        continue
      }
      // Unlike the vertical pass, widthUsed is 0, so each child is measured against the full width
      // regardless of its siblings.
      measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
      val childParams = child.layoutParams as ViewGroup.MarginLayoutParams
      mTotalLength += childParams.leftMargin + child.measuredWidth + childParams.rightMargin
      maxHeight = Math.max(maxHeight, childParams.topMargin + child.measuredHeight + childParams.bottomMargin)
      if (child != footView) {
        contentLength += childParams.leftMargin + child.measuredWidth + childParams.rightMargin
      }
    }
    // Padding goes into the total but not into contentLength, which matches layout comparing
    // contentLength with the inner width.
    mTotalLength += (paddingLeft + paddingRight)
    maxHeight += (paddingTop + paddingBottom)
    val widthSizeAndState = View.resolveSize(mTotalLength, widthMeasureSpec)
    val heightSizeAndState = View.resolveSize(maxHeight, heightMeasureSpec)
    setMeasuredDimension(widthSizeAndState, heightSizeAndState)
  }
  
  /**
   * Only GONE children are skipped; INVISIBLE ones still take space in measure and layout.
   */
  fun isGone(view: View) = view.visibility == View.GONE
  
  /**
   * Margin-aware defaults let the MarginLayoutParams casts succeed for children added without
   * params.
   */
  override fun generateDefaultLayoutParams(): LayoutParams? {
    return ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
  }
  
  override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams? {
    return ViewGroup.MarginLayoutParams(context, attrs)
  }
  
  override fun generateLayoutParams(layoutParams: LayoutParams?): LayoutParams? {
    return ViewGroup.MarginLayoutParams(layoutParams)
  }
  
  /**
   * When this returns false, ViewGroup converts the params through
   * generateLayoutParams(LayoutParams), so every child ends up castable.
   */
  override fun checkLayoutParams(layoutParams: LayoutParams?): Boolean {
    return layoutParams is ViewGroup.MarginLayoutParams
  }
  
}
