/*
 * Shows active guests in a vertical RecyclerView whose rows show an avatar, a name, a date and a
 * divider. onCreateView inflates the layout, binds the RecyclerView field and installs an empty
 * adapter. A presenter passed to setPresenter is stored and asked straight away to load guests.
 * Its callbacks then swap the adapter's list, toggle the base-class progress indicator or show a
 * toast. setActiveGuests uses the adapter, which exists only after onCreateView has run.
 */
package com.dallelix.insurance.modules.customercenter.activity.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dallelix.insurance.BasePresenter;
import com.dallelix.insurance.R;
import com.dallelix.insurance.modulebase.BaseFragment;
import com.dallelix.insurance.modules.customercenter.CustomerContrack;
import com.dallelix.insurance.modules.customercenter.jsonbean.ActiveGuestInfo;

import java.util.List;

public class ActiveGuestListFragment extends BaseFragment implements CustomerContrack.ActiveGuestListView {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    private CustomerContrack.ActiveGuestListPresenter presenter;
    private ActiveGuestAdapter adapter;

    public ActiveGuestListFragment() {
    }

    @Override
    public void setPresenter(CustomerContrack.ActiveGuestListPresenter presenter) {
        // Attaching also starts the load, so setting a presenter always triggers loadActiveGuests.
        attachPresenter((CustomerContrack.ActiveGuestListPresenter) presenter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_active_guest, null);
        // Binding must come before initRecyclerView, which dereferences the bound recyclerView
        // field.
        ButterKnife.bind(this, view);
        initRecyclerView();
        return view;
    }

    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ActiveGuestAdapter();
        recyclerView.setAdapter(adapter);

    }

    public void attachPresenter(CustomerContrack.ActiveGuestListPresenter activeGuestListPresenter) {
        presenter = activeGuestListPresenter;
        // Loading starts as soon as the presenter is stored; no separate start call is needed.
        presenter.loadActiveGuests();
    }

    @Override
    public void setActiveGuests(List<ActiveGuestInfo> guests) {
        // The adapter keeps this list reference, not a copy, and reads it on every bind and count.
        // notifyDataSetChanged then redraws all rows.
        adapter.guests = guests;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showActiveGuestLoading(boolean progress) {
        showProgress(progress);
    }

    @Override
    public void showActiveGuestError(String s) {
        showToast(s);
    }

    class ActiveGuestAdapter extends RecyclerView.Adapter<ViewHolder> {

        private List<ActiveGuestInfo> guests;

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewHolder holder = createItemViewHolder(parent, viewType);
            return holder;
        }

        public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View itemView = View.inflate(parent.getContext(), R.layout.item_active_guest, null);
            // The constants -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height. They are
            // needed because View.inflate with a null parent leaves the row without RecyclerView
            // layout params.
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(-1, -2);
            itemView.setLayoutParams(lp);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            bindItem(holder, position);
        }

        public void bindItem(ViewHolder holder, int position) {
            ActiveGuestInfo customerInfo = guests.get(position);
            holder.simpleDraweeView.setImageURI(customerInfo.getImgUrl());
            holder.activeNameTextView.setText(customerInfo.name);
            holder.activeDateTextView.setText(customerInfo.attentionTime);
            // The tag carries the row's guest object on the item view for code that later reads it
            // from the view.
            holder.itemView.setTag(customerInfo);
            // Only the last row hides its divider. With 3 guests, position 2 is GONE and positions
            // 0 and 1 are VISIBLE. The else branch is needed because recycled holders keep the
            // visibility from their previous position.
            if(position==getItemCount()-1){
                holder.dividerLine.setVisibility(View.GONE);
            }else {
                holder.dividerLine.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows, so the adapter can be installed before any data
            // arrives.
            return guests == null ? 0 : guests.size();
        }
    }


    /**
     * Static holder whose four view fields are filled by the Butter Knife binding in its
     * constructor.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.imageHead)
        SimpleDraweeView simpleDraweeView;
        @BindView(R.id.active_name)
        TextView activeNameTextView;
        @BindView(R.id.active_date)
        TextView activeDateTextView;
        @BindView(R.id.divider_line)
        View dividerLine;

        public ViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }

}
