/*
 * Shows one customer's name, a status label or attention time, and a foldable list of dated status
 * rows. setCustomer stores the ActiveCustomer and rebuilds the view. The fold and unfold buttons
 * flip the customer's isUnfold flag, so the expanded state lives on the model and is applied again
 * whenever the view is refreshed. Only preStat 3, 4 and 5 offer the expand control.
 */
package com.dallelix.insurance.widget;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dallelix.insurance.R;
import com.dallelix.insurance.modules.customercenter.jsonbean.ActiveCustomer;
import com.minofen.appbasemodule.utils.ViewClicks;

import rx.functions.Action1;

public class ActiveCustomerView extends ConstraintLayout {

    @BindView(R.id.active_guest_name)
    TextView activeGuestNameTextView;

    @BindView(R.id.active_guest_date)
    TextView activeGuestDateTextView;

    @BindView(R.id.statue_layout)
    LinearLayout statusLayout;

    @BindView(R.id.unfold)
    View unfoldButton;

    @BindView(R.id.fold)
    View foldButton;

    @BindView(R.id.divider_line)
    View dividerView;

    /**
     * May be null; refreshView then renders an empty ActiveCustomer, and toggling does nothing.
     */
    private ActiveCustomer customer;

    public ActiveCustomerView(Context context) {
        super(context);
        initView(context);
    }

    public ActiveCustomerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActiveCustomerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initView(Context context) {
        inflate(context, R.layout.item_active_guest_detail, this);
        ButterKnife.bind(this);

        // Both buttons share one throttled subscription, and either button toggles, because
        // updateFoldState shows only one of them at a time.
        ViewClicks.throttledClicks(unfoldButton, foldButton).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                onViewClick((View) o);
            }

            public void onViewClick(View view) {
                toggleFold();
            }
        });
    }

    private void toggleFold() {

        if (customer == null) {
            return;
        }

        // The flag is written on the model instead of this view, so a view reused for another row
        // in a list shows that row's own state.
        customer.isUnfold = !customer.isUnfold;
        updateFoldState(customer.isUnfold);
    }

    public void setCustomer(ActiveCustomer customer) {
        this.customer = customer;
        refreshView();
    }

    public void setDividerVisible(boolean visible) {
        dividerView.setVisibility(visible ? VISIBLE : GONE);
    }

    public ActiveCustomer getCustomer() {
        return customer;
    }

    private void refreshView() {
        ActiveCustomer cust = customer != null ? customer : new ActiveCustomer();
        activeGuestNameTextView.setText(cust.customerName);
        // preStat 3, 4 and 5 show a fixed label, and any other value shows attentionTime. Example:
        // preStat 4 shows "已签到".
        activeGuestDateTextView.setText(cust.preStat == 3 ? "已报名" : (cust.preStat == 4 ? "已签到" : (cust.preStat == 5 ? "已签单" : cust.attentionTime)));

        // Rows build up by stage: each stage at or below preStat adds its row if its date is set.
        // Example: preStat 5 with enrollDate and signDate set but registerDate empty gives two
        // rows, enrolment and then signing.
        statusLayout.removeAllViews();
        if (cust.preStat >= 3 && !TextUtils.isEmpty(cust.enrollDate)) {
            ActiveStatusView itemView = createStatusView(cust.enrollDate, "客户线上报名成功");
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            statusLayout.addView(itemView, layoutParams);
        }

        if (cust.preStat >= 4 && !TextUtils.isEmpty(cust.registerDate)) {
            ActiveStatusView itemView = createStatusView(cust.registerDate, "客户现场签到成功");
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            statusLayout.addView(itemView, layoutParams);
        }

        if (cust.preStat >= 5 && !TextUtils.isEmpty(cust.signDate)) {
            ActiveStatusView itemView = createStatusView(cust.signDate, "客户首单签单成功");
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            statusLayout.addView(itemView, layoutParams);
        }

        updateFoldState(cust.isUnfold);
        // A null customer or a preStat outside 3 to 5 collapses the list and hides the unfold
        // button, so the list cannot be expanded.
        if (customer == null || (customer.preStat != 3 && customer.preStat != 5 && customer.preStat != 4)) {
            updateFoldState(false);
            unfoldButton.setVisibility(GONE);
        }

    }

    /**
     * true expands the list: the status rows and the fold button appear and the unfold button
     * hides; false does the reverse.
     */
    private void updateFoldState(boolean fold) {
        unfoldButton.setVisibility(fold ? GONE : VISIBLE);
        foldButton.setVisibility(fold ? VISIBLE : GONE);
        statusLayout.setVisibility(fold ? VISIBLE : GONE);
    }

    private ActiveStatusView createStatusView(String dateTime, String desc) {
        ActiveStatusView activeStatusView = new ActiveStatusView(getContext());

        if (!TextUtils.isEmpty(dateTime)) {
            activeStatusView = new ActiveStatusView(getContext());
            // The value must contain exactly one space between date and time. With no space or
            // with two or more spaces, the view comes back with no date, time or description.
            String[] datetime = dateTime.split(" ");
            if (datetime.length == 2) {
                activeStatusView.setDate(datetime[0]);
                activeStatusView.setTime(datetime[1]);
                activeStatusView.setDesc(desc);
            }
        }

        return activeStatusView;
    }

}
