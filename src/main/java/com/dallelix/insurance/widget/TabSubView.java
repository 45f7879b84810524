/*
 * Shows a list of dictionary items as a three-column grid of toggle tabs over a translucent dark
 * background. setItems stores the list and rebuilds the grid. Each tab carries its item as the
 * view tag, and clicks toggle the tab through onTabClick, which tells the listener only about
 * newly selected items. setSelectedItems reads the tags back to mark tabs whose item key matches
 * one passed in, and unmarks all the others.
 */
package com.dallelix.insurance.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.dallelix.insurance.R;
import com.minofen.appbasemodule.datadictionary.HQDataDicItem;
import com.minofen.appbasemodule.utils.ViewClicks;

import java.util.List;

import rx.functions.Action1;

public class TabSubView extends FrameLayout {

    /**
     * These three fields are filled by TabSubView_ViewBinding when ButterKnife.bind runs in init.
     */
    @BindView(R.id.grid_layout)
    GridLayout gridLayout;
    @BindDimen(R.dimen.dimen15)
    int margin;
    @BindDimen(R.dimen.dimen30)
    int height;

    public interface OnItemSelectedListener {
        void onItemSelected(final HQDataDicItem item);
    }

    private OnItemSelectedListener listener;
    /**
     * May be null, which counts as no items.
     */
    private List<HQDataDicItem> items;

    public TabSubView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public TabSubView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TabSubView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.view_tab_view_content, this);
        // Binding must precede refreshGrid, which uses gridLayout, margin and height; at this
        // point items is still null, so the grid is only emptied.
        ButterKnife.bind(this);
        refreshGrid();
        // Alpha 100 of 255 gives a translucent black backdrop.
        setBackgroundColor(Color.argb(100, 0, 0, 0));
    }

    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setItems(List<HQDataDicItem> items) {
        this.items = items;
        refreshGrid();
    }

    @SuppressLint("NewApi")
    public void refreshGrid() {
        gridLayout.removeAllViews();

        int itemCount = getItemCount();
        // Ceiling division by three columns: 7 items need (7+2)/3 = 3 rows, and 0 items need none.
        int needRows = (itemCount + 3 - 1) / 3;
        gridLayout.setRowCount(needRows);

        for (int i = 0; i < itemCount; i++) {
            HQDataDicItem item = items.get(i);
            TextView tab = createTabView(item);


            // Items fill the grid row by row: index 7 goes to row 2, column 1.
            int row = i / 3;
            int column = i % 3;
            // Weight 1 on both specs, together with width 0, shares the width equally among the
            // three columns.
            GridLayout.Spec rowSpec = GridLayout.spec(row, 1, 1.0f);
            GridLayout.Spec columnSpec = GridLayout.spec(column, 1, 1.0f);
            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(rowSpec, columnSpec);
            layoutParams.width = 0;
            // Margins go only between cells, never on the grid's outer edges.
            if (column != 0) layoutParams.leftMargin = margin;
            if (row != 0) layoutParams.topMargin = margin;
            layoutParams.height = height;
            gridLayout.addView(tab, layoutParams);
        }
    }

    @SuppressLint("NewApi")
    public TextView createTabView(HQDataDicItem item) {
        TextView tvTab = new AppCompatTextView(getContext());
        tvTab.setTextAppearance(getContext(), R.style.productTabUnSelectStyle);
        tvTab.setText(item.getValue());
        // The tag links the tab to its item for onTabClick and setSelectedItems.
        tvTab.setTag(item);
        tvTab.setGravity(Gravity.CENTER);
        unselectTab(tvTab);
        // The emitted object is the clicked view, which is cast back to View for onTabClick.
        ViewClicks.throttledClicks(tvTab).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                onTabClick((View) o);
            }
        });
        return tvTab;
    }

    public void selectTab(TextView tvTab) {
        tvTab.setSelected(true);
        tvTab.setBackgroundResource(R.drawable.blue2_solid_3);
        tvTab.setTextColor(getResources().getColor(R.color.white));
    }

    public void unselectTab(TextView tvTab) {
        tvTab.setSelected(false);
        tvTab.setBackgroundResource(R.drawable.gray_stroke_1);
        tvTab.setTextColor(getResources().getColor(R.color.product_tab_unselect_text_color));
    }

    public void onTabClick(View view) {
        // This toggles only the clicked tab, so several tabs can be selected at once; deselecting
        // does not notify the listener.
        if (view.isSelected()) {
            unselectTab((TextView) view);
        } else {
            selectTab((TextView) view);
            if (listener != null) {
                HQDataDicItem item = (HQDataDicItem) view.getTag();
                listener.onItemSelected(item);
            }
        }
    }

    private boolean containsItem(HQDataDicItem[] items, HQDataDicItem item) {
        if (item == null || items == null || items.length == 0) return false;
        for (HQDataDicItem i : items) {
            // Items match by key equality, not identity.
            if (i != null && i.getKey().equals(item.getKey()))
                return true;
        }
        return false;
    }

    public void setSelectedItems(HQDataDicItem... items) {
        // Every tab is set explicitly, so passing no items deselects them all; the listener is not
        // called here.
        int count = gridLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = gridLayout.getChildAt(i);
            HQDataDicItem tag = (HQDataDicItem) view.getTag();
            if (items != null && containsItem(items, tag)) {
                selectTab((TextView) view);
            } else {
                unselectTab((TextView) view);
            }
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

}
