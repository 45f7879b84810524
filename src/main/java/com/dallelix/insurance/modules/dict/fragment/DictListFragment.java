/*
 * Shows a searchable list of dictionary items and passes a tapped item to the presenter. The item
 * list arrives through setDictItemList, either before or after the views exist; setupRecyclerView
 * loads whatever list is held at that moment, and later calls go straight to the adapter. Search
 * text narrows the held full list by substring on each item's value, and the result goes to the
 * adapter. The held list itself stays unchanged, so clearing the search restores every item. Taps
 * travel from the adapter's throttled click stream through the listener to presenter.selectItem,
 * so setPresenter has to be called before the first tap.
 */
package com.dallelix.insurance.modules.dict.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnTextChanged;

import com.dallelix.insurance.R;
import com.dallelix.insurance.modulebase.BaseFragment;
import com.dallelix.insurance.modules.dict.DictContract;
import com.dallelix.insurance.util.ResourceHelper;
import com.dallelix.insurance.widget.DividerDecoration;
import com.minofen.appbasemodule.datadictionary.HQDataDicItem;
import com.minofen.appbasemodule.utils.ViewClicks;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class DictListFragment extends BaseFragment {

    @BindView(R.id.dict_search)
    TextView dictSearchTextView;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    private DictAdapter adapter;
    private DictContract.DictPresenter presenter;

    /**
     * Full, unfiltered list; the search always filters from this field, never from the adapter's
     * current list.
     */
    private List<HQDataDicItem> dictItemList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dict_list, container, false);
        // Binding here also attaches the search-text watcher, so onSearchTextChange can only fire
        // once the view is inflated.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so recyclerView is already bound when the adapter is set up
        // here.
        setupRecyclerView();
    }

    @OnTextChanged(R.id.dict_search)
    public void onSearchTextChange(Editable s) {
        // Each keystroke filters the full list again from scratch, so deleting characters widens
        // the results.
        List<HQDataDicItem> filterList = filterItems(dictItemList, s.toString());
        adapter.setItems(filterList);
    }

    /**
     * An empty keyword returns the input list itself, not a copy and possibly null. Otherwise it
     * keeps, in their original order, the items whose value contains the keyword, with
     * case-sensitive matching. Example: keyword "an" over the values "Plan", "Bank" and "Car"
     * keeps "Plan" and "Bank".
     */
    private List<HQDataDicItem> filterItems(List<HQDataDicItem> list, String keyword) {
        List<HQDataDicItem> result = new ArrayList<>();
        if (TextUtils.isEmpty(keyword)) {
            return list;
        }
        if (list != null && !list.isEmpty()) {
            for (HQDataDicItem item : list) {
                if (item.getValue().contains(keyword)) {
                    result.add(item);
                }
            }
        }

        return result;
    }

    private void setupRecyclerView() {
        adapter = new DictAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        recyclerView.addItemDecoration(new DividerDecoration(getResources(), R.color.divider_color, 1, 1));
        // The listener field is private to the nested adapter but reachable from the enclosing
        // fragment under Java's nested-class access rules.
        adapter.listener = new OnDictItemClickListener() {
            @Override
            public void onItemClick(HQDataDicItem item, int position) {
                presenter.selectItem(item);
            }
        };

        // Loads a list that was supplied before the views existed.
        adapter.setItems(dictItemList);
    }

    /**
     * Before the adapter exists, only the field is stored and setupRecyclerView loads it later.
     * The current search text is not re-applied, so the adapter shows the whole new list until the
     * next keystroke.
     */
    public void setDictItemList(List<HQDataDicItem> itemList) {
        this.dictItemList = itemList;
        if (adapter != null) {
            adapter.setItems(itemList);
        }
    }

    public void setPresenter(DictContract.DictPresenter presenter) {
        this.presenter = presenter;
    }

    public interface OnDictItemClickListener {
        void onItemClick(HQDataDicItem item, int position);
    }

    /**
     * Builds each row in code as a single TextView. The row's item is stored in the view's tag, so
     * a click recovers its item without asking the holder for its position.
     */
    private static class DictAdapter extends RecyclerView.Adapter implements android.view.View.OnClickListener{

        private List<HQDataDicItem> items;

        private OnDictItemClickListener listener;

        @Override
        public DictViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((DictViewHolder) holder, position);
        }

        public DictViewHolder createHolder(ViewGroup parent, int type) {
            TextView textView = createItemView(parent);
            // Each row's clicks pass through ViewClicks.throttledClicks before reaching onClick;
            // the subscription is made once, when the holder is created, not on each bind.
            ViewClicks.throttledClicks(textView).subscribe(new Action1<Object>() {
                @Override
                public void call(Object clickedView) {
                    DictAdapter.this.onClick((View) clickedView);
                }
            });
            return new DictViewHolder(textView);
        }

        private TextView createItemView(ViewGroup parent) {
            TextView textView = new TextView(parent.getContext());
            textView.setTextColor(ResourceHelper.getColorById(R.color.colorBlock));
            textView.setGravity(Gravity.CENTER_VERTICAL);
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResourceHelper.getDimensionPixelSizeById(R.dimen.my_detail_item));
            textView.setPadding(ResourceHelper.getDimensionPixelSizeById(R.dimen.dimen15), 0, 0, 0);
            textView.setLayoutParams(params);
            return textView;
        }

        public void bindItem(DictViewHolder holder, int position) {
            HQDataDicItem item = items.get(position);
            // The tag is refreshed on every bind, so a recycled view always reports the item it
            // currently shows.
            holder.textView.setTag(item);
            holder.textView.setText(item.getValue());
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        /**
         * Keeps the given list reference without copying it and redraws all rows.
         */
        public void setItems(List<HQDataDicItem> itemList) {
            this.items = itemList;
            notifyDataSetChanged();
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                HQDataDicItem item = (HQDataDicItem) v.getTag();
                // The position comes from an equality lookup in the list currently shown, which
                // may be filtered, so it is an index into that list and not into the full list; it
                // is -1 if the item is absent.
                int position = items.indexOf(item);
                listener.onItemClick(item, position);
            }
        }
    }

    private static class DictViewHolder extends RecyclerView.ViewHolder {

        private TextView textView;

        public DictViewHolder(TextView itemView) {
            super(itemView);
            this.textView = itemView;
        }

    }
}
