/*
 * Draws a row of dots for a ViewPager's pages, with a wider rounded pill in the current page's
 * slot that slides as the pager scrolls. bindViewPager registers this view as a page-change
 * listener and adds an adapter observer that redraws on data changes. onMeasure and onDraw read
 * the adapter count on each pass. The scroll callbacks store a fractional offset, and onDraw
 * scales it by one dot-plus-spacing step to shift the pill. The setters request a relayout or a
 * redraw only once the view has a parent.
 */
package com.dallelix.insurance.widget

import android.annotation.SuppressLint
import android.content.Context
import android.database.DataSetObserver
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.support.annotation.ColorInt
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.util.Log
import android.view.View
import com.dallelix.insurance.ResourceIds

open class ViewPagerIndicator : View, ViewPager.OnPageChangeListener {

    private var viewPager: ViewPager? = null
    private var spacing = DEFAULT_SPACING
    private var selectedWidth = DEFAULT_SELECTED_WIDTH
    @ColorInt
    private var dotColor = DEFAULT_DOT_COLOR
    private var selectedColor = DEFAULT_SELECTED_COLOR
    private val paint: Paint = Paint()
    /**
     * Pill shift measured in page steps, in the range -1 to 1, reset to 0 when a page is selected.
     */
    private var offset = 0.0f

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        readAttributes(context, attributeSet)
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyle: Int) : super(context, attributeSet, defStyle) {
        readAttributes(context, attributeSet)
    }

    fun setSpacing(spacing: Int) {
        this.spacing = spacing
        // Before attachment, for example while readAttributes runs from a constructor, the value
        // is only stored.
        if (parent != null) {
            requestLayout()
        }
    }

    fun setSelectedWidth(selectedWidth: Int) {
        this.selectedWidth = selectedWidth
        if (parent != null) {
            requestLayout()
        }
    }

    fun setDotColor(@ColorInt dotColor: Int) {
        this.dotColor = dotColor
        if (parent != null) {
            invalidate()
        }
    }

    fun setSelectedColor(@ColorInt selectedColor: Int) {
        this.selectedColor = selectedColor
        if (parent != null) {
            invalidate()
        }
    }

    private fun setOffset(offset: Float) {
        this.offset = offset
        if (parent != null) {
            invalidate()
        }
    }

    fun bindViewPager(pager: ViewPager?) {
        // With a null pager, onDraw and onMeasure see a count of zero, so no dots are drawn.
        viewPager = pager
        viewPager?.addOnPageChangeListener(this)
        viewPager?.adapter?.registerDataSetObserver(object : DataSetObserver() {
            override fun onChanged() {
                invalidate()
            }

            override fun onInvalidated() {
                invalidate()
            }
        })
        invalidate()
    }

    fun readAttributes(context: Context, attributeSet: AttributeSet) {
        // Values are read by index 0 to 3 of the ResourceIds styleable array, and each falls back
        // to the companion default.
        val array = context.obtainStyledAttributes(attributeSet, ResourceIds.AttrStyleables.ViewPagerIndicator)
        setSpacing(array.getDimensionPixelSize(0, DEFAULT_SPACING))
        setSelectedWidth(array.getDimensionPixelSize(2, DEFAULT_SELECTED_WIDTH))
        setSelectedColor(array.getColor(1, DEFAULT_SELECTED_COLOR))
        setDotColor(array.getColor(3, DEFAULT_DOT_COLOR))
        array.recycle()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        val count = viewPager?.adapter?.count ?: 0
        if (count == 0) {
            return
        }
        val currentItem = viewPager?.currentItem ?: 0
        val dotSize = height - paddingTop - paddingBottom
        // Centres the content horizontally. For example, with width 300, no padding, dotSize 10,
        // spacing 20, count 4 and selectedWidth 50, the content is 50 + 30*3 = 140, so startX =
        // (300 - 140) / 2 = 80, using integer division.
        var startX = paddingLeft + (width - paddingLeft - paddingRight - (dotSize + spacing) * (count - 1) - selectedWidth) / 2
        var selectedStartX = startX
        val radius = dotSize / 2.0f
        paint.style = Paint.Style.FILL
        paint.color = dotColor
        // The current item gets selectedWidth of space but no circle; its start is remembered so
        // the pill can be drawn after the loop, on top of the dots.
        for (i in 0..count - 1) {
            if (i == currentItem) {
                selectedStartX = startX
                startX += selectedWidth + spacing
            } else {
                canvas?.drawCircle(startX + radius, paddingTop + radius, radius, paint)
                startX += dotSize + spacing
            }
        }
        // An offset of -1 moves the pill one step left, which is -30 px when dotSize is 10 and
        // spacing is 20.
        drawSelectedPill(canvas, selectedStartX + offset * (dotSize + spacing))
    }

    private fun drawSelectedPill(canvas: Canvas?, xOffset: Float) {
        val left: Float
        val right: Float
        paint.color = selectedColor
        val dotSize = height - paddingTop - paddingBottom
        // dicHeight is the cap radius. left and right are the centres of the two end caps, inset
        // by it so the pill spans exactly selectedWidth.
        val dicHeight = dotSize / 2.0f
        left = xOffset + dicHeight
        right = xOffset + selectedWidth - dicHeight
        val top: Float = paddingTop.toFloat()
        val bottom = top + dotSize
        val rectA = RectF(left - dicHeight, top, left + dicHeight, bottom)
        val rectB = RectF(right - dicHeight, top, right + dicHeight, bottom)
        val path = Path()
        // Adds semicircles on the left end (90 to 270 degrees) and the right end (270 to 90); the
        // rectangle added below fills the space between the cap centres.
        path.addArc(rectA, 90.0f, 180.0f)
        path.addArc(rectB, 270.0f, 180.0f)
        path.moveTo(left, top)
        path.lineTo(right, top)
        path.lineTo(right, bottom)
        path.lineTo(left, bottom)
        path.close()
        canvas?.drawPath(path, paint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val count = viewPager?.adapter?.count ?: 0
        if (count == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        // Height follows the spec, using minimumHeight when unspecified, and the dot size comes
        // from it, so the desired width depends on the height.
        val heightSpec = View.getDefaultSize(minimumHeight, heightMeasureSpec)
        val dicSize = View.MeasureSpec.getSize(heightSpec) - paddingTop - paddingBottom
        // The desired width is the same content width that onDraw centres, plus padding. For
        // example, 50 + 30*3 = 140 with the sample values.
        val widthSpec = View.getDefaultSize(selectedWidth + (dicSize + spacing) * (count - 1) + paddingLeft + paddingRight, widthMeasureSpec)
        setMeasuredDimension(widthSpec, heightSpec)
    }

    @SuppressLint("LongLogTag")
    override fun onPageScrollStateChanged(state: Int) {
        Log.i(TAG, "onPageScrollStateChanged\tstate = " + state)
    }

    @SuppressLint("LongLogTag")
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        Log.i(TAG, "onPageScrolled\tposition = " + position + "\tpositionOffset = " + positionOffset + "\tpostionOffsetPixels = " + positionOffsetPixels)
        // When the current item lies right of position, the offset becomes positionOffset - 1, so
        // 0.3 turns into -0.7 and the pill moves left; otherwise it moves right by positionOffset.
        setOffset(if ((viewPager?.currentItem ?: 0) > position) positionOffset - 1.0f else positionOffset)
    }

    @SuppressLint("LongLogTag")
    override fun onPageSelected(position: Int) {
        Log.i(TAG, "onPageSelected\tposition = " + position)
        // After selection, currentItem itself places the pill's slot, so the fractional shift is
        // cleared.
        setOffset(0.0f)
    }

    private companion object {

        private val TAG = "BannerViewPagerIndicator"
        /**
         * These defaults are raw pixel values; getDimensionPixelSize returns them unconverted.
         */
        private val DEFAULT_SPACING = 20
        private val DEFAULT_SELECTED_WIDTH = 50
        private val DEFAULT_DOT_COLOR = Color.rgb(182, 208, 250)
        private val DEFAULT_SELECTED_COLOR = Color.rgb(86, 151, 255)
    }
}
