/*
 * Shows one proposal as a list row, with fields bound by ButterKnife and filled from a
 * ProposalEntry. It lists the proposal's appointments, up to five until expanded, with a button
 * that toggles expansion. Clicks on the row and its buttons are throttled and routed by view id to
 * an OnItemActionListener. The row also subscribes to the app-wide RxBus. Appointment taps
 * reported there go to the listener only if the tapped entry belongs to this row's proposal. The
 * subscription is dropped on detach and renewed on attach.
 */
package com.dallelix.insurance.widget;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.dallelix.insurance.R;
import com.dallelix.insurance.modules.proposal.entry.AppointmentEntry;
import com.dallelix.insurance.modules.proposal.entry.ProposalEntry;
import com.dallelix.insurance.util.RxBus;
import com.minofen.appbasemodule.utils.ViewClicks;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

import rx.Subscription;
import rx.functions.Action1;

public class ProposalListItemView extends ConstraintLayout implements Action1 {

    @BindView(R.id.proposal_title)
    TextView proposalTitelTextView;

    @BindView(R.id.reservation)
    TextView reservation;

    @BindView(R.id.readed)
    TextView readed;

    @BindView(R.id.policy_name)
    TextView policyNameTextView;

    @BindView(R.id.insured_name)
    TextView insuredNameTextView;

    @BindView(R.id.amount)
    TextView amountTextView;

    @BindView(R.id.edit_tiem)
    TextView editTimeTextView;

    @BindView(R.id.reservation_label)
    TextView reservationLabel;

    @BindView(R.id.copy)
    TextView copyTextView;

    @BindView(R.id.disable)
    TextView disableTextView;

    @BindView(R.id.edit)
    TextView editTextView;

    @BindView(R.id.reservation_layout)
    LinearLayout reservationLayout;

    @BindView(R.id.upload_image)
    ImageButton uploadImageButton;

    private OnItemActionListener listener;

    /**
     * Up to two decimals and no grouping, e.g. 1200.5 shows as "1200.5" and 100.0 as "100".
     */
    private DecimalFormat amountFormat = new DecimalFormat("###.##");

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    private ProposalEntry proposal;

    /**
     * Bus subscription; this view is itself the Action1 that receives events.
     */
    private Subscription subscription;

    @BindDimen(R.dimen.dimen15)
    int marginRight;

    @BindDimen(R.dimen.dimen10)
    int margin;

    public interface OnItemActionListener {

        void onItemClick(ProposalEntry proposal);

        void onEditClick(ProposalEntry proposal);

        void onCopyClick(ProposalEntry proposal);

        void onDisableClick(ProposalEntry proposal);

        void onAppointmentClick(ProposalEntry proposal, AppointmentEntry entry);
    }

    public ProposalListItemView(Context context) {
        super(context);
        init(context);
    }

    public ProposalListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ProposalListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The layout must be inflated into this view before binding, because binding looks the fields
     * up among its children. Throttled click events arrive as the clicked view and go to
     * handleClick.
     */
    private void init(Context context) {
        inflate(context, R.layout.item_proposal_list, this);
        ButterKnife.bind(this);
        ViewClicks.throttledClicks(this, copyTextView, disableTextView, editTextView, uploadImageButton)
            .subscribe(new Action1(){
                @Override
                public void call(Object o) {
                    handleClick((View)o);
                }
            });

        subscription = RxBus.getInstance().toObservable().subscribe(this);
    }

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Subscribes again only when onDetachedFromWindow has cancelled the subscription made in init,
     * so one attach never leaves two subscriptions.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (subscription == null || subscription.isUnsubscribed()) {
            subscription = RxBus.getInstance().toObservable().subscribe(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onDetachedFromWindow();
    }

    public void setProposal(ProposalEntry proposal) {
        this.proposal = proposal;
        updateViews();
    }

    private void updateViews() {
        // A null proposal is shown as an empty ProposalEntry, so the views are cleared instead of
        // keeping an old row's values.
        ProposalEntry proposal = this.proposal == null ? new ProposalEntry() : this.proposal;
        MarginLayoutParams params = (MarginLayoutParams)reservation.getLayoutParams();
        proposalTitelTextView.setText(proposal.title);

        // The read badge shows only for proposals without appointments. The reservation text's
        // right margin shrinks to dimen10 beside the badge and is dimen15 otherwise.
        if (!proposal.hasAppointment() && proposal.isReaded()) {
            readed.setVisibility(VISIBLE);
            params.rightMargin = margin;
        } else {
            readed.setVisibility(GONE);
            params.rightMargin = marginRight;
        }

        reservation.setVisibility(proposal.hasAppointment() ? VISIBLE : GONE);
        reservationLabel.setVisibility(proposal.hasAppointment() ? VISIBLE : GONE);
        reservationLayout.setVisibility(proposal.hasAppointment() ? VISIBLE : GONE);

        policyNameTextView.setText(proposal.applicantName);
        insuredNameTextView.setText(proposal.insurantName);
        amountTextView.setText(amountFormat.format(proposal.totalPremium));

        editTimeTextView.setText(proposal.updateTime);

        updateAppointments(proposal.isExpand);
    }

    /**
     * Rebuilds the appointment rows from scratch each time. The toggle button shows when there are
     * more than five appointments, or while expanded so the list can be collapsed. It points at
     * 270 degrees when expanded and 90 when collapsed. E.g. 8 appointments collapsed give 5 rows,
     * expanded 8; 3 appointments collapsed hide the button.
     */
    private void updateAppointments(boolean isExpand) {
        reservationLayout.removeAllViews();

        ProposalEntry proposal = this.proposal == null ? new ProposalEntry() : this.proposal;

        int showSize = 5;

        if (proposal.appointmentList != null && (proposal.appointmentList.size() > showSize || isExpand)) {
            uploadImageButton.setVisibility(VISIBLE);
        } else {
            uploadImageButton.setVisibility(GONE);
        }

        if (isExpand) {
            uploadImageButton.setRotation(270);
        } else {
            uploadImageButton.setRotation(90);
        }

        if (proposal.appointmentList == null) {
            return;
        }

        int len = isExpand ? proposal.appointmentList.size() : Math.min(proposal.appointmentList.size(), showSize);
        for (int i = 0; i < len; i++) {
            AppointmentInfoLayout layout = new AppointmentInfoLayout(getContext());
            layout.setEntry(proposal.appointmentList.get(i));
            reservationLayout.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Without a listener every click is ignored, the expand toggle included.
     */
    private void handleClick(View view) {
        if (listener == null) {
            return;
        }

        switch (view.getId()) {
            case R.id.upload_image:
                int size = 5;
                if (reservationLayout.getChildCount() > size) {
                    // The expansion flag is stored on the proposal itself, so a later setProposal
                    // with the same entry restores it.
                    proposal.isExpand = !proposal.isExpand;
                    updateAppointments(proposal.isExpand);
                } else {
                    proposal.isExpand = !proposal.isExpand;
                    updateAppointments(proposal.isExpand);
                }
                break;
            case R.id.edit:
                listener.onEditClick(proposal);
                break;
            case R.id.disable:
                listener.onDisableClick(proposal);
                break;
            case R.id.copy:
                listener.onCopyClick(proposal);
                break;
            default:
                listener.onItemClick(proposal);
                break;
        }
    }

    @Override
    public void call(Object obj) {
        onEvent((RxBus.BusEvent) obj);
    }

    /**
     * Every row on the bus gets every event. The parent check skips detached rows, and the
     * contains check, which uses equals, keeps only the row that owns the tapped appointment.
     */
    public void onEvent(RxBus.BusEvent event) {
        if (getParent() == null) {
            return;
        }
        if (event instanceof AppointmentInfoLayout.AppointmentEvent) {
            AppointmentInfoLayout.AppointmentEvent appointmentEvent = (AppointmentInfoLayout.AppointmentEvent)event;
            if (listener != null && proposal.appointmentList != null
                && proposal.appointmentList.contains(appointmentEvent.entry)) {
                listener.onAppointmentClick(proposal, appointmentEvent.entry);
            }
        }
    }
}
