/*
 * Pages a grid of menu entries horizontally in a ViewPager, with an optional indicator below it in
 * a vertical layout. The row count, column count and indicator visibility come from XML attributes
 * and fix the page size. setMenuEntries hands entries to MenuPagerAdapter, which sorts them by
 * order, splits them into pages of rows times columns, and builds each page from MenuView items. A
 * click on an item goes through the adapter's itemClickListener, which is this view, to onClick.
 * onClick then gives the item's MenuEntry to the OnMenuSelectedListener.
 */
package com.dallelix.insurance.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dallelix.insurance.R;
import com.dallelix.insurance.modules.appmain.jsonbean.MenuEntry;
import com.dallelix.insurance.util.ResourceHelper;
import com.minofen.appbasemodule.utils.ViewClicks;
import com.minofen.appbasemodule.utils.ZALog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.functions.Action1;

public class TabViewPager extends LinearLayout implements View.OnClickListener {

    public enum IconPosition {
        LEFT, TOP, RIGHT, BOTTOM
    }

    public interface OnMenuSelectedListener {
        void onMenuSelected(MenuEntry menuEntry);
    }

    @BindView(R.id.view_pager)
    ViewPager viewPager;
    @BindView(R.id.tab_indicator)
    ViewPagerIndicator indicator;

    private MenuPagerAdapter pagerAdapter;

    /**
     * The order of this array sets the indices 0, 1 and 2 read in readAttributes.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.rowCount, android.R.attr.columnCount, R.attr.showIndicator};
    private OnMenuSelectedListener menuSelectedListener;
    private int rowCount = 2;
    private int columnCount = 4;
    private boolean showIndicator;

    /**
     * Writes and reads no fields in its parcel.
     */
    public static class State implements Parcelable {

        protected State(Parcel in) {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        public static final Parcelable.Creator<State> CREATOR = new Parcelable.Creator<State>() {
            public State createFromParcel(Parcel source) {
                return new State(source);
            }

            public State[] newArray(int size) {
                return new State[size];
            }
        };
    }

    public TabViewPager(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        // Attributes must be read first, because init sizes the adapter from rowCount and
        // columnCount and sets the indicator's visibility from showIndicator.
        init(context);
    }

    @SuppressLint("ResourceType")
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        rowCount = a.getInt(0, 2);
        columnCount = a.getInt(1, 4);
        showIndicator = a.getBoolean(2, false);
        a.recycle();
    }

    private void init(Context context) {
        inflate(context, R.layout.view_tabview_pager, this);
        this.setOrientation(LinearLayout.VERTICAL);
        // Binding must follow the inflate and come before any use of viewPager or indicator.
        ButterKnife.bind(this);

        LinearLayout.LayoutParams layoutParams = (LayoutParams) viewPager.getLayoutParams();
        // Weight 1 lets the pager take the vertical space the indicator leaves.
        layoutParams.weight = 1;

        indicator.setVisibility(showIndicator ? View.VISIBLE : View.GONE);

        pagerAdapter = new MenuPagerAdapter(rowCount, columnCount);
        // Every menu item click is routed to this view's onClick.
        pagerAdapter.itemClickListener = this;
        viewPager.setAdapter(pagerAdapter);
        indicator.bindViewPager(viewPager);
        // After 5 s, this logs the measured heights of the pager, its first page and that page's
        // first item; it changes nothing.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                int viewPagerHeight = viewPager.getMeasuredHeight();
                ViewGroup gridLayout = (ViewGroup) viewPager.getChildAt(0);
                if (gridLayout != null) {
                    int gridLayoutHeight = gridLayout.getMeasuredHeight();
                    View itemView = gridLayout.getChildAt(0);
                    int itemHeight = itemView.getMeasuredHeight();
                    ZALog.i("itemHeight:" + itemHeight + "\tgridLayoutHeight:" + gridLayoutHeight + "\tviewPagerHeight:" + viewPagerHeight);
                }
            }
        }, 5000);
        viewPager.setCurrentItem(0);
    }

    public void setMenuEntries(List<MenuEntry> entries) {
        // Entries are sorted in place, so the caller's list is reordered.
        pagerAdapter.setEntries(entries);
    }

    public List<MenuEntry> getMenuEntries() {
        // Returns the adapter's list, the same one passed to setMenuEntries, in its sorted order.
        return pagerAdapter.menuEntries;
    }

    public void setOnMenuSelectedListener(OnMenuSelectedListener listener) {
        this.menuSelectedListener = listener;
    }

    @Override
    public void onClick(View view) {
        if (menuSelectedListener != null) {
            // Clicks coming from the adapter are always from MenuView items, so the cast holds for
            // them.
            MenuView mv = (MenuView) view;
            menuSelectedListener.onMenuSelected(mv.getMenuEntry());
        }
    }

    @Nullable
    @Override
    protected Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public static class MenuPagerAdapter extends PagerAdapter implements Comparator<MenuEntry>{

        private List<MenuEntry> menuEntries;
        private int rows;
        private int columns;
        private int paddingHorizontal;
        private int paddingTop;
        private OnClickListener itemClickListener;

        /**
         * Bottom padding is later set equal to the top padding.
         */
        private int paddingBottom = 0;
        private int itemSpacing = 0;

        /**
         * Holds the pages currently created: instantiateItem adds each one and destroyItem removes
         * it.
         */
        private List instantiatedViews = new ArrayList();

        @Override
        public int compare(MenuEntry lhs, MenuEntry rhs) {
            return compareEntries(lhs, rhs);
        }

        public MenuPagerAdapter(int rowCount, int columnCount) {
            rows = rowCount;
            columns = columnCount;

            paddingHorizontal = ResourceHelper.getDimensionPixelSizeById(R.dimen.dimen15);
            paddingTop = ResourceHelper.getDimensionPixelSizeById(R.dimen.dimen10);
            paddingBottom = paddingTop;
            itemSpacing = ResourceHelper.getDimensionPixelSizeById(R.dimen.dimen15);
        }

        public void setEntries(List<MenuEntry> entries) {
            menuEntries = entries;
            if (menuEntries != null && !menuEntries.isEmpty()) {
                // Collections.sort is stable, so entries with equal order keep their relative
                // order.
                Collections.sort(menuEntries, this);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Ceiling division: 10 entries with 8 per page give (10+7)/8 = 2 pages, and no entries
            // give 0.
            int pages = getEntryCount() + getPageSize() - 1;
            return pages / getPageSize();
        }

        public int getPageSize() {
            return rows * columns;
        }

        private int getEntryCount() {
            return menuEntries == null ? 0 : menuEntries.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes ViewPager discard and rebuild every page after
            // notifyDataSetChanged, so new entries show even at unchanged positions.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page view is its own key object, as instantiateItem returns.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = createPage(container, position);
            instantiatedViews.add(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            instantiatedViews.remove(object);
        }

        private View createPage(ViewGroup container, int position) {
            Context context = container.getContext();
            DragConstraintLayout pageView = new DragConstraintLayout(context);
            pageView.setDragEnabled(false);
            pageView.setColumnCount(columns);
            pageView.setPadding(paddingHorizontal, paddingTop, paddingHorizontal, paddingBottom);
            pageView.setVerticalSpacing(itemSpacing);
            fillPage(pageView, position);
            ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The page adds itself to the container, as PagerAdapter expects of instantiateItem.
            container.addView(pageView, layoutParams);
            return pageView;
        }

        private void fillPage(DragConstraintLayout pageView, int position) {
            int pageSize = getPageSize();

            // Page 1 with 8 per page and 10 entries covers indices 8 and 9, because end is capped
            // at the entry count.
            int start = position * pageSize;
            int end = start + pageSize;
            if(end > getEntryCount()) {
                end = getEntryCount();
            }
            Context context = pageView.getContext();
            for(int i = start; i < end; i++) {
                View itemView = createMenuView(context, menuEntries.get(i));
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                itemView.setLayoutParams(lp);
                pageView.addView(itemView);
            }

        }

        private View createMenuView(Context context, MenuEntry menu) {
            MenuView menuView = new MenuView(context);
            menuView.setMenuEntry(menu);

            ViewClicks.throttledClicks(menuView).subscribe(new Action1() {
                @Override
                public void call(Object o) {
                    onMenuClick((View) o);
                }

                public void onMenuClick(View view) {
                    if (itemClickListener != null) itemClickListener.onClick(view);
                }
            });
            return menuView;
        }

        public int compareEntries(MenuEntry t1, MenuEntry t2) {
            // Sorts ascending by order; for example, order 1 comes before 3.
            return t1.order - t2.order;
        }
    }

}
