/*
 * Draws solid-colour dividers between RecyclerView items and reserves room for them.
 * getItemOffsets adds size pixels after every item, to the right when orientation is
 * RecyclerView.HORIZONTAL and below it otherwise. onDraw paints the colour drawable into that gap
 * after each visible child except the last, spanning the list's padded height or width.
 */
package com.dallelix.insurance.widget

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.support.annotation.ColorRes
import android.support.v7.widget.RecyclerView
import android.view.View

class DividerDecoration(resources: Resources, @ColorRes color: Int, private val size: Int, private val orientation: Int) : RecyclerView.ItemDecoration() {

    /**
     * The colour is resolved once at construction, and this single drawable is re-bounded and
     * drawn for every divider.
     */
    private val divider: Drawable = ColorDrawable(resources.getColor(color))

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (orientation == RecyclerView.HORIZONTAL) {
            val top = parent.paddingTop
            val bottom = parent.height - parent.paddingBottom
            // With 4 children max is 3 and the loop covers 0..2, so dividers follow the first
            // three; with 0 or 1 child the range is empty and nothing is drawn.
            val max = parent.childCount - 1
            for (i in 0..max - 1) {
                val child = parent.getChildAt(i)
                val params = child.layoutParams as RecyclerView.LayoutParams
                // The divider starts past the child's right margin, inside the gap that
                // getItemOffsets reserved.
                val left = child.right + params.rightMargin
                val right = left + size
                divider.setBounds(left, top, right, bottom)
                divider.draw(canvas)
            }
        } else {
            val left = parent.paddingLeft
            val right = parent.width - parent.paddingRight
            val max = parent.childCount - 1
            for (i in 0..max - 1) {
                val child = parent.getChildAt(i)
                val params = child.layoutParams as RecyclerView.LayoutParams
                val top = child.bottom + params.bottomMargin
                val bottom = top + size
                divider.setBounds(left, top, right, bottom)
                divider.draw(canvas)
            }
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (orientation == RecyclerView.HORIZONTAL) {
            // Any orientation other than HORIZONTAL is treated as vertical, both here and in
            // onDraw.
            outRect.set(0, 0, size, 0)
        } else {
            outRect.set(0, 0, 0, size)
        }
    }

}
