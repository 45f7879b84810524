/*
 * GridView that measures itself tall enough to show every row instead of scrolling its content.
 */
package com.dallelix.insurance.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * @description: 标签GridView
 */

public class LabelGridView extends GridView {
    public LabelGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The width spec is passed through unchanged, and only the height is replaced.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 以足够大的高度测量，使所有行完整显示
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);

        // The size is shifted right by two because a MeasureSpec keeps its mode in the top two
        // bits, so the size has to fit in the remaining bits.
        super.onMeasure(widthMeasureSpec, expandSpec);

    }
}
