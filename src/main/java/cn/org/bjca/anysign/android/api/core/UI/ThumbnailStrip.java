/*
 * Shows every thumbnail of a SignThumbAdapter side by side in one horizontal LinearLayout inside
 * the scroll view. setAdapter moves the DataSetObserver from the old adapter to the new one and
 * rebuilds. Any later change notice rebuilds the whole row and scrolls to its right end, so the
 * last thumbnail is in view.
 */
package cn.org.bjca.anysign.android.api.core.UI;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A horizontal, scrolling row of the adapter's thumbnails, rebuilt when its data changes.
 */
public class ThumbnailStrip extends HorizontalScrollView {
    private final LinearLayout row;
    private SignThumbAdapter adapter;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public ThumbnailStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row);
    }

    /**
     * Unregistering first stops a replaced adapter from still rebuilding this strip.
     */
    public void setAdapter(SignThumbAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        rebuild();
    }

    private void rebuild() {
        row.removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter create a fresh view, and passing this strip as
            // parent lets it size each cell to the strip's height.
            row.addView(adapter.getView(i, null, this));
        }
        fullScroll(FOCUS_RIGHT);
    }
}
