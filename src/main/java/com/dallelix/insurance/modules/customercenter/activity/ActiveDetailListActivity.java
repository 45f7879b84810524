/*
 * Screen built around two presenters. In onCreate it creates the list adapter over details, then
 * builds ActiveInfoPresenterImpl with the guest count from extra "active_guest_num" (0 when
 * absent). That presenter drives the view through setActiveDetailList, setActiveGuestCount,
 * showDialog and showMessage. Each campaign tap builds a fresh ActivePresenterImpl with a private
 * view that shows the statistics in a dialog. A refresh result from the customer details screen is
 * passed on to this screen's caller and reloads the list.
 */
package com.dallelix.insurance.modules.customercenter.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.ActivityBase;
import com.dallelix.insurance.modules.customercenter.CustomerContrack;
import com.dallelix.insurance.modules.customercenter.jsonbean.Active;
import com.dallelix.insurance.modules.customercenter.jsonbean.ActiveCustomer;
import com.dallelix.insurance.modules.customercenter.jsonbean.ActiveDetail;
import com.dallelix.insurance.modules.customercenter.presenter.ActiveInfoPresenterImpl;
import com.dallelix.insurance.modules.customercenter.presenter.ActivePresenterImpl;
import com.dallelix.insurance.widget.ActiveDetailItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Active-campaign guests: one ActiveDetailItem per campaign with its attendee customers. Tapping a
 * campaign loads and shows its statistics; tapping a customer opens the customer's details.
 */
public class ActiveDetailListActivity extends ActivityBase implements CustomerContrack.ActiveDetailView,
        ActiveDetailItem.ActiveDetailListener {

    private CustomerContrack.ActiveDetailPresenter presenter;
    /**
     * The adapter reads this list directly, so it changes only by being cleared and refilled,
     * followed by notifyDataSetChanged.
     */
    private final List<ActiveDetail> details = new ArrayList<>();
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_detail_list);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Every row is an ActiveDetailItem built in code at full width. The activity is its
        // listener, so taps arrive at showActivieDetail and showCustomerDitail.
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                ActiveDetailItem item = new ActiveDetailItem(parent.getContext());
                item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                item.setListener(ActiveDetailListActivity.this);
                // ViewHolder is abstract, so an empty anonymous subclass just wraps the item view.
                return new RecyclerView.ViewHolder(item) {
                };
            }

            // Rows are rebound when scrolled back into view, so each item must show only what
            // setDetail gives it.
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((ActiveDetailItem) holder.itemView).setDetail(details.get(position));
            }

            @Override
            public int getItemCount() {
                return details.size();
            }
        };
        recyclerView.setAdapter(adapter);
        // The new presenter is not kept from this expression; the presenter field is filled by
        // setPresenter, and start() below relies on that.
        new ActiveInfoPresenterImpl(this, getIntent().getIntExtra("active_guest_num", 0));
        // the presenter hands itself over before it has its data control, so it starts once made
        presenter.start();
    }

    @Override
    public void setPresenter(CustomerContrack.ActiveDetailPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setActiveDetailList(List<ActiveDetail> activeDetailList) {
        // Clearing first means a null list empties the screen instead of leaving the old rows.
        details.clear();
        if (activeDetailList != null) {
            details.addAll(activeDetailList);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setActiveGuestCount(int size) {
        // The count fills the title string's placeholder; for example, 12 guests put 12 into the
        // title.
        setActionBarTitle(getString(R.string.customer_active_detail_title, size));
    }

    @Override
    public void showDialog(boolean active) {
        showProgressDialog(active);
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showActivieDetail(ActiveDetail detail) {
        // A new presenter and view are made for each tap, and ActiveStatsView.setPresenter starts
        // loading at once.
        new ActivePresenterImpl(detail.id, new ActiveStatsView());
    }

    @Override
    public void showCustomerDitail(ActiveCustomer customer) {
        Intent intent = new Intent(this, CustomerDetailsActivity.class);
        intent.putExtra("customer_id", customer.customerId);
        // Reuses the customer centre's request code; onActivityResult looks only at the result
        // code.
        startActivityForResult(intent, CustomerCenterActivity.REQUEST_CODE_DETAIL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result equal to RESULT_CODE_REFRESH is passed on to this screen's caller as well,
        // and the list reloads. The null check covers a result that arrives while no presenter is
        // set.
        if (resultCode == CustomerCenterActivity.RESULT_CODE_REFRESH) {
            setResult(CustomerCenterActivity.RESULT_CODE_REFRESH);
            if (presenter != null) {
                presenter.loadActiveDetails();
            }
        }
    }

    /**
     * Shows one campaign's statistics in a dialog once ActivePresenterImpl has loaded them.
     */
    private class ActiveStatsView implements CustomerContrack.ActiveView {

        @Override
        public void setPresenter(CustomerContrack.ActivePresenter presenter) {
            // Starting the presenter here instead of storing it means the dialog view keeps no
            // reference to it.
            presenter.start();
        }

        @Override
        public void setActive(Active active) {
            // The load can finish after the screen is gone, and a dialog cannot be shown on a
            // destroyed activity, so the result is dropped.
            if (active == null || isActivityDestroyed()) {
                return;
            }
            // The argument order must match the placeholders in the string resource: times,
            // visitors, attendance, sign counts, sign ratio, then the amounts.
            String message = getString(R.string.customer_active_statistics, active.startTime, active.endTime,
                    active.visitorSum, active.attendanceSum, active.signNum, active.signSum, active.getSignPre(),
                    active.signAmount, active.preAmount);
            new AlertDialog.Builder(ActiveDetailListActivity.this).setTitle(active.actName).setMessage(message)
                    .setPositiveButton(android.R.string.ok, null).show();
        }

        @Override
        public void showDialog(boolean active) {
            // Delegates to the activity, so both presenters share its progress dialog and toasts.
            ActiveDetailListActivity.this.showDialog(active);
        }

        @Override
        public void showMessage(String message) {
            ActiveDetailListActivity.this.showMessage(message);
        }
    }
}
