/*
 * Vertical text wheel built as a ScrollView over a LinearLayout of fixed-height TextView rows.
 * setItems pads the list with offset empty rows at each end and rebuilds the rows, and onMeasure
 * forces the height to offset * 2 + 1 rows. When a touch ends, settleCheck polls the scroll
 * position every 50 ms until it stops changing, then snap rounds to the nearest row, scrolls
 * there, stores the padded index and notifies the listener. refreshColors darkens whichever row is
 * in the middle on every scroll change. Call setOffset before setItems, because padding and height
 * both read offset.
 */
package com.dallelix.insurance.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of text items. offset blank rows pad each end, so offset * 2 + 1 rows show and the
 * middle one is selected. The listener gets the index counted with the leading padding
 * (item index + offset) and the item text.
 */
public class WheelView extends ScrollView {

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    private static final int SELECTED_COLOR = Color.parseColor("#333333");
    private static final int NORMAL_COLOR = Color.parseColor("#BBBBBB");

    private final LinearLayout container;
    private final List<String> items = new ArrayList<>();
    private int offset = 1;
    private int itemHeight;
    /**
     * Kept as a padded index; 1 with the default offset of 1 means the first real item.
     */
    private int selectedIndex = 1;
    private OnWheelViewListener listener;

    private final Runnable settleCheck = new Runnable() {
        // Remembers the previous poll's position across runs, so a fling that keeps moving after
        // the finger lifts is waited out.
        private int lastY = -1;

        @Override
        public void run() {
            int y = getScrollY();
            if (y != lastY) {
                lastY = y;
                postDelayed(this, 50);
                return;
            }
            // Reset so the next check, after another touch, starts fresh instead of comparing
            // against a stale position.
            lastY = -1;
            snap();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container);
        // 40 dp converted to pixels, e.g. 120 px at density 3.
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setItems(List<String> list) {
        items.clear();
        for (int i = 0; i < offset; i++) {
            items.add("");
        }
        items.addAll(list);
        for (int i = 0; i < offset; i++) {
            items.add("");
        }
        container.removeAllViews();
        for (String item : items) {
            TextView textView = new TextView(getContext());
            textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            textView.setSingleLine(true);
            textView.setText(item);
            container.addView(textView);
        }
        setMinimumHeight(itemHeight * (offset * 2 + 1));
        refreshColors();
        // The scroll is posted so it runs after the new rows are laid out; before layout the
        // ScrollView's content has no height and the scroll would be clamped to 0.
        final int target = selectedIndex;
        post(new Runnable() {
            @Override
            public void run() {
                // Converts the padded index back to a row position: with offset 1 and target 3, y
                // = 2 * itemHeight, so rows 2 to 4 show and row 3 sits in the middle.
                scrollTo(0, (target - offset) * itemHeight);
                refreshColors();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
    }

    /** position is the index in the item list, without the padding. */
    public void setSelection(int position) {
        // With no items yet, only the index is stored; the next setItems scrolls to it.
        selectedIndex = position + offset;
        if (!items.isEmpty()) {
            scrollTo(0, position * itemHeight);
            refreshColors();
        }
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        refreshColors();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // Removing first leaves a single pending check when several touches end in a row.
            removeCallbacks(settleCheck);
            postDelayed(settleCheck, 50);
        }
        return super.onTouchEvent(ev);
    }

    private void snap() {
        if (items.isEmpty()) {
            return;
        }
        // E.g. itemHeight 120 and scrollY 250 give 2.08, rounded to 2; the upper clamp is the last
        // real item, so 5 real items with offset 1 (7 entries) allow positions 0 to 4.
        int position = Math.round(getScrollY() / (float) itemHeight);
        position = Math.max(0, Math.min(position, items.size() - offset * 2 - 1));
        smoothScrollTo(0, position * itemHeight);
        selectedIndex = position + offset;
        refreshColors();
        if (listener != null) {
            // Because selectedIndex is padded, it indexes the padded list directly and yields the
            // real item at that position.
            listener.onSelected(selectedIndex, items.get(selectedIndex));
        }
    }

    private void refreshColors() {
        // The top visible row is scrollY / itemHeight; adding offset gives the middle row.
        int middle = Math.round(getScrollY() / (float) itemHeight) + offset;
        for (int i = 0; i < container.getChildCount(); i++) {
            ((TextView) container.getChildAt(i)).setTextColor(i == middle ? SELECTED_COLOR : NORMAL_COLOR);
        }
    }
}
