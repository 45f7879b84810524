/*
 * A ListView that measures its height with an AT_MOST limit so that it takes the full height of
 * all its rows.
 */
package com.dallelix.insurance.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ATMostListView extends ListView {

    public ATMostListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ATMostListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps the size in its low 30 bits, so Integer.MAX_VALUE >> 2, which is
        // 536870911, is a very large limit that still fits beside the mode bits.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST); // measure all items so the list is not clipped
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
