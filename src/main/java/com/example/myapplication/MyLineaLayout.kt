/*
 * Lays out children in one row or column, taken from the gravity and orientation attributes. When
 * the children's summed length exceeds the space, it places only the children that still fit
 * beside a footer view. onMeasure runs first: it measures each non-GONE child with its margins,
 * sums the parent size and stores visibleChildLength, the length of all children except the
 * footer. onLayout compares that value with the padded space to choose between placing every
 * non-footer child and the fit-with-footer rule. addView keeps appended views ahead of an attached
 * footer, and the layout-params overrides give every child MarginLayoutParams, so the casts in
 * both passes hold.
 */
package com.example.myapplication

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

/**
 * 线性布局 .添加一个脚View 脚是经常的变化的 比如说底部有一个加载更多
 *
 * 比如说加载更多这个View这样的 有加载更多的时候我就添加进来,没有加载更多的时候我就移除出去。所以脚View非常经常的变化
 *
 * 设计思路： Item的宽高 事先都是可以测量出来的
 * 子View放不下的时候, 只布局能和脚一起放得下的子View
 */
class MyLineaLayout : ViewGroup {

    /**
     * The getInt indexes 0 and 1 in readAttributes follow the order of this array, so reordering
     * it swaps which attribute each read returns.
     */
    private val layoutAttrs = intArrayOf(android.R.attr.gravity, android.R.attr.orientation)
    private var gravity: Int = Gravity.LEFT
    /**
     * These defaults apply when the XML sets no gravity or orientation; any orientation other than
     * LinearLayout.VERTICAL is laid out as a row.
     */
    private var orientation: Int = LinearLayout.HORIZONTAL

    //除脚以外可见子View在排列方向上的总长度
    private var visibleChildLength: Int = 0

    /**
     * Nullable: getOuterWidth and getOuterHeight return 0 for null, so with no footer nothing is
     * reserved for it.
     */
    private var footerView: View? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        readAttributes(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        readAttributes(context, attrs)
    }

    @SuppressLint("ResourceType")
    private fun readAttributes(context: Context, attrs: AttributeSet) {
        val typeArray = context.obtainStyledAttributes(attrs, layoutAttrs)
        gravity = typeArray.getInt(0, Gravity.LEFT)
        orientation = typeArray.getInt(1, LinearLayout.HORIZONTAL)
        // Recycling releases the TypedArray, so both values must be read before this call.
        typeArray.recycle()
    }


    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        //比较特殊的情况：
        val count = childCount
        var index = index
        // Only appends (index -1) and inserts at the last slot are redirected; any other explicit
        // index passes through unchanged.
        if (index == -1 || index == count - 1) {
            //添加到末尾并且脚已经添加进来的时候, 添加到脚的前面
            if (footerView?.parent != null) {
                // Once the footer is attached, an append is sent to childCount - 1, just before the
                // footer. For example, with 4 children the new view is inserted at index 3.
                index = childCount - 1
            }
        }
        super.addView(child, index, params)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        if (orientation == LinearLayout.VERTICAL) {
            layoutVertical(left, top, right, bottom)
        } else {
            layoutHorizontal(left, top, right, bottom)
        }
    }

    private fun layoutVertical(left: Int, top: Int, right: Int, bottom: Int) {

        // This is the space reserved for the footer when the children overflow; it is 0 when there
        // is no footer.
        val footHeight = getOuterHeight(footerView)

        var t = paddingTop
        val w = right - left
        val h = bottom - top
        //可用的高度 = 总高度 - paddingTop - paddingBottom
        val validHeight = h - paddingTop - paddingBottom

        // Only the horizontal bits matter in a column; LEFT, RIGHT and CENTER_HORIZONTAL shift the
        // child inside the padded width, and any other value keeps it at the left edge.
        val majorGravity = gravity and Gravity.HORIZONTAL_GRAVITY_MASK
        var viewLeft: Int
        val lastViewPos = childCount - 1
        if (lastViewPos >= 0) {
            for (i in 0..lastViewPos) {
                //第一步：布局起来

                val child = getChildAt(i)

                val params = child.layoutParams as MarginLayoutParams

                val viewTop = t + params.topMargin

                val outerWidth = getOuterWidth(child)

                val outHeight = getOuterHeight(child)
                //View 的左 = paddingLeft + 对齐的偏移 + marginLeft
                when (majorGravity) {
                    Gravity.LEFT -> viewLeft = 0
                    Gravity.RIGHT -> viewLeft = w - paddingRight - paddingLeft - outerWidth
                    // Example: with w=300, no padding and outerWidth=100, the offset is 100, and
                    // the left margin is added after this.
                    Gravity.CENTER_HORIZONTAL -> viewLeft = (w - paddingLeft - paddingRight - outerWidth) / 2

                    else -> viewLeft = 0
                }
                viewLeft = viewLeft + paddingLeft + params.leftMargin

                val viewRight = viewLeft + child.measuredWidth
                val viewBottom = viewTop + child.measuredHeight

                //子布局必须是显示出来的
                if (!isGone(child)) {
                    // When everything fits, each non-footer child is placed in turn and the footer
                    // is left out.
                    if (visibleChildLength <= validHeight && child != footerView) {
                        child.layout(viewLeft, viewTop, viewRight, viewBottom)
                        t += outHeight
                    } else if (visibleChildLength > validHeight) {
                        // On overflow, a child is placed only if it and the footer still end above
                        // the bottom padding; the footer itself does not count its own height
                        // twice. Example: with h=500, no padding, a 50-high footer and three
                        // 200-high children, the first two fit (ending at 250 and 450). The third
                        // would need 650 and is skipped, so t stays at 400 and the footer lands at
                        // 400. Because t is not advanced for a skipped child, a later, shorter
                        // child can still fit.
                        if (t + outHeight + (if (child == footerView) 0 else footHeight) + paddingBottom <= h) {
                            //每一个Item拼起来的高度+脚的高度+底部padding的高度<= 总高度
                            child.layout(viewLeft, viewTop, viewRight, viewBottom)
                            t += outHeight
                        }
                    }
                }

            }
        }
    }

    private fun getOuterWidth(child: View?): Int {
        if (child == null) return 0
        val params = child.layoutParams as MarginLayoutParams
        return child.measuredWidth + params.leftMargin + params.rightMargin
    }

    private fun getOuterHeight(child: View?): Int {
        if (child == null) return 0
        val params = child.layoutParams as MarginLayoutParams
        return child.measuredHeight + params.topMargin + params.bottomMargin
    }

    //需要布局起来
    private fun layoutHorizontal(left: Int, top: Int, right: Int, bottom: Int) {
        // This is a var because it is cleared once the footer is reached, so the footer reserves
        // nothing for itself.
        var footHeight = getOuterHeight(footerView)

        val w = right - left
        val h = bottom - top

        //可用的宽度 = 总宽度 - paddingRight - paddingLeft
        val validWidth = w - paddingRight - paddingLeft
        var l = paddingLeft

        val vInGravity = gravity and Gravity.VERTICAL_GRAVITY_MASK
        var viewTop: Int
        val lastViewPos = childCount - 1
        if (lastViewPos >= 0) {
            for (i in 0..lastViewPos) {
                //先布局起来
                val child = getChildAt(i)
                //如果要布局的View是 footerView, 不再给脚预留位置
                if (child == footerView) footHeight = 0

                val params = child.layoutParams as MarginLayoutParams

                //布局保留尺寸
                val outHeight = getOuterHeight(child)
                val outerWidth = getOuterWidth(child)

                // Only the vertical bits position a child within a row; any value other than TOP,
                // BOTTOM or CENTER_VERTICAL keeps it at the top.
                when (vInGravity) {
                    Gravity.TOP -> viewTop = 0
                    Gravity.BOTTOM -> viewTop = h - paddingBottom - paddingTop - outHeight
                    Gravity.CENTER_VERTICAL -> viewTop = (h - paddingTop - paddingBottom - outHeight) / 2
                    else -> viewTop = 0
                }
                // 上 = 对齐的偏移 + paddingTop + marginTop
                viewTop = viewTop + paddingTop + params.topMargin
                val viewLeft = l + params.leftMargin
                val viewRight = viewLeft + child.measuredWidth
                val viewBottom = viewTop + child.measuredHeight

                if (!isGone(child)) {
                    // On overflow, a child is placed if its outer width plus the footer reserve
                    // still ends before the right padding; when everything fits, every child
                    // except the footer is placed. Example: with w=400, no padding, a reserve of
                    // 50 and three 150-wide children, the first two fit (ending at 200 and 350).
                    // The third would need 500 and is skipped.
                    if (outerWidth + l + footHeight + paddingRight <= w && visibleChildLength > validWidth ||
                        child != footerView && visibleChildLength <= validWidth
                    )
                    //子View放不下的时候, 只布局和脚一起放得下的子View
                    //子View放得下的时候, 布局除了脚以外的子View
                    {
                        child.layout(viewLeft, viewTop, viewRight, viewBottom)
                        l += getOuterWidth(child)
                    }
                }
            }

        }
    }

    /**
     * This must run before onLayout in each pass, because it refreshes the visibleChildLength that
     * both layout methods compare against the available space.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (orientation == LinearLayout.VERTICAL) {
            measureVertical(widthMeasureSpec, heightMeasureSpec)
        } else {
            measureHorizontal(widthMeasureSpec, heightMeasureSpec)
        }
    }

    private fun measureVertical(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var width = 0
        var height = 0

        // The value is reset each pass so that lengths from an earlier measure are not added to
        // it.
        visibleChildLength = 0
        val lastViewPos = childCount - 1
        if (lastViewPos >= 0) {
            for (i in 0..lastViewPos) {
                val child = getChildAt(i)
                if (!isGone(child)) {
                    // heightUsed is the height summed so far, so each later child is offered only
                    // what remains of a bounded spec.
                    measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, height)
                    val params = child.layoutParams as MarginLayoutParams

                    // The column is as wide as its widest outer child and as tall as the sum of
                    // all outer heights, footer included.
                    width = Math.max(width, child.measuredWidth + params.leftMargin + params.rightMargin)
                    height += params.topMargin + child.measuredHeight + params.bottomMargin

                    // The footer is excluded so that layoutVertical can tell whether the other
                    // children fit without it.
                    if (child != footerView) {
                        visibleChildLength += params.topMargin + child.measuredHeight + params.bottomMargin
                    }

                }
            }
        }

        width += paddingLeft + paddingRight
        height += paddingTop + paddingBottom

        // EXACTLY returns the spec size, AT_MOST caps the summed size at the spec size, and
        // UNSPECIFIED keeps the summed size.
        width = android.view.View.resolveSize(width, widthMeasureSpec)
        height = android.view.View.resolveSize(height, heightMeasureSpec)

        setMeasuredDimension(width, height)
    }

    private fun measureHorizontal(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var width = 0
        var height = 0

        visibleChildLength = 0
        val lastViewPos = childCount - 1
        if (lastViewPos >= 0) {
            for (i in 0..lastViewPos) {
                val child = getChildAt(i)
                if (isGone(child)) continue
                //父布局的角度去测量
                //第一步：测量好子View
                measureChildWithMargins(child, widthMeasureSpec, width, heightMeasureSpec, 0)
                //取出数据
                val params = child.layoutParams as MarginLayoutParams

                //获取当前父布局的 建议宽高
                width += params.leftMargin + child.measuredWidth + params.rightMargin
                // The row's height is that of its tallest outer child, and its width is the
                // running sum, footer included.
                height = Math.max(height, params.topMargin + child.measuredHeight + params.bottomMargin)

                // The footer is left out for the same reason as in measureVertical.
                if (child != footerView) {
                    visibleChildLength += params.leftMargin + child.measuredWidth + params.rightMargin
                }

            }
        }

        width += paddingLeft + paddingRight
        height += paddingTop + paddingBottom

        //合法化宽高
        width = android.view.View.resolveSize(width, widthMeasureSpec)
        height = android.view.View.resolveSize(height, heightMeasureSpec)
        setMeasuredDimension(width, height)
    }

    /**
     * Only GONE children are skipped in measure and layout; INVISIBLE ones still take up space.
     */
    fun isGone(view: View): Boolean {
        return view.visibility == View.GONE
    }


    override fun generateDefaultLayoutParams(): ViewGroup.LayoutParams {
        // Views added without params get WRAP_CONTENT MarginLayoutParams with zero margins.
        return MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    //让布局支持margin功能
    override fun generateLayoutParams(attr: AttributeSet): ViewGroup.LayoutParams {
        return MarginLayoutParams(context, attr)
    }


    override fun generateLayoutParams(p: ViewGroup.LayoutParams): ViewGroup.LayoutParams {
        // ViewGroup calls this when checkLayoutParams rejects a child's params; it copies the
        // width and height into MarginLayoutParams so the casts in measure and layout succeed.
        return MarginLayoutParams(p)
    }

    override fun checkLayoutParams(p: ViewGroup.LayoutParams): Boolean {
        return p is MarginLayoutParams
    }
}
