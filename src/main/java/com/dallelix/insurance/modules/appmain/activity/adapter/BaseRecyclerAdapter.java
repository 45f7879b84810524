/*
 * Generic RecyclerView adapter that shows each list item with one layout and adds a single
 * load-more footer after them. getItemViewType marks the last position as the footer (-2) and
 * every other position as an item (-1). createHolder inflates the matching holder and keeps the
 * footer holder, so setLoadMoreState can later change the footer's text and visibility. Subclasses
 * implement bindItem to fill an item row. BaseViewHolder caches child views by id, so repeated
 * lookups skip findViewById.
 */
package com.dallelix.insurance.modules.appmain.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallelix.insurance.R;

import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter {

    protected int layoutResId;
    protected List<T> items;
    protected Context context;
    protected LayoutInflater inflater;

    /**
     * Optional; clicks are ignored while it is null.
     */
    protected OnItemClickListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindViewHolder((BaseViewHolder) holder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    public BaseRecyclerAdapter(Context context, int layoutResId, List<T> items) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.layoutResId = layoutResId;
        this.items = items;
    }

    public BaseViewHolder createHolder(ViewGroup viewGroup, int viewType) {
        // -1 is an item row: inflate the subclass layout and attach the click handler.
        if (viewType == -1) {
            BaseViewHolder viewHolder = BaseViewHolder.create(context, viewGroup, layoutResId);
            bindItemClick(viewGroup, viewHolder, viewType);
            return viewHolder;
        } else if (viewType == -2) {
            // -2 is the footer. Only the most recently created footer holder is kept, and
            // setLoadMoreState acts on that one.
            footerHolder = BaseViewHolder.create(context, viewGroup, R.layout.item_msg_rv_foot);
            return footerHolder;
        }
        return null;
    }

    public abstract void bindItem(BaseViewHolder holder,
                                  T item);

    public void bindViewHolder(BaseViewHolder viewHolder, int i) {
        // Footer rows are skipped here; setLoadMoreState sets their content.
        if (viewHolder.getItemViewType() == -1) {
            bindItem(viewHolder, items.get(i));
        }
    }

    private BaseViewHolder footerHolder;

    @Override
    public int getItemCount() {
        // An empty list shows no footer either. Otherwise one extra row follows the items, so 5
        // items give a count of 6.
        if (items.size() == 0) {
            return 0;
        } else {
            return items.size() + 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With 5 items, position 5 gives 5+1 == 6, so that position is the footer.
        if (position+1 == getItemCount()) {
            return -2;
        }
        return -1;
    }

    /**
     * If there is no current list, the passed list is taken over as is. Otherwise non-empty input
     * is appended in place. The whole list is redrawn in both cases.
     */
    public void appendItems(List<T> items) {
        if (this.items == null) {
            this.items = items;
        } else {
            if (items != null && items.size() > 0)
                this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void replaceItems(List<T> items) {
        // Clears in place, so a list the caller passed in earlier is emptied as well.
        this.items.clear();
        appendItems(items);
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * State 1 shows the footer with a spinner and a loading text. State 2 hides the footer. State
     * 3 shows it without the spinner and with a no-more-data text. Any other value, or a call made
     * before the footer exists, does nothing.
     */
    public void setLoadMoreState(int state) {
        if (footerHolder == null) return;

        switch (state) {
            case 1:
                // 正在加载
                footerHolder.setVisible(R.id.ll_footView, true);
                footerHolder.setVisible(R.id.progressBar, true);
                footerHolder.setText(R.id.tv_loadMore, "正在加载...");
                break;

            case 2:
                // 隐藏
                footerHolder.setVisible(R.id.ll_footView, false);
                break;

            case 3:
                // 已全部加载
                footerHolder.setVisible(R.id.ll_footView, true);
                footerHolder.setVisible(R.id.progressBar, false);
                footerHolder.setText(R.id.tv_loadMore, "没有更多数据了");
                break;
        }
    }

    protected void bindItemClick(ViewGroup viewGroup, final BaseViewHolder viewHolder, int viewType) {
        viewHolder.getItemView()
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(listener!=null) {
                            // The position is read at click time, so it reflects later inserts and
                            // removals. It can be RecyclerView.NO_POSITION while the row is being
                            // removed.
                            int pos = viewHolder.getAdapterPosition();
                            listener.onItemClick(view, viewHolder, pos);
                        }
                    }
                });
    }

    public void setOnItemClickListener(OnItemClickListener l){
        this.listener=l;
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        private Context context;
        private View itemView;
        private SparseArray<View> views;

        public BaseViewHolder(Context context, View v) {
            super(v);
            this.context = context;
            this.itemView = v;
            this.views = new SparseArray<View>();
        }

        public static BaseViewHolder create(Context context, ViewGroup decorView, int layoutResId) {
            View cacheView = LayoutInflater.from(context)
                    .inflate(layoutResId, decorView, false);
            return new BaseViewHolder(context, cacheView);
        }

        @SuppressWarnings("unchecked")
        public <T extends View> T findView(int viewId) {
            // Each id is looked up once and then reused from the cache.
            View view = views.get(viewId);
            if (view == null) {
                view = itemView.findViewById(viewId);
                views.put(viewId, view);
            }
            return (T) view;
        }

        public View getItemView() {
            return itemView;
        }

        public BaseViewHolder setText(int viewId, String value) {
            TextView view = findView(viewId);
            view.setText(value);
            return this;
        }

        public BaseViewHolder setVisible(int viewId, boolean visible) {
            View view = findView(viewId);
            // Hidden views use GONE, so they take no space in the layout.
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
            return this;
        }
    }

    public static interface OnItemClickListener {
        void onItemClick(View view, RecyclerView.ViewHolder holder, int position);
    }
}
