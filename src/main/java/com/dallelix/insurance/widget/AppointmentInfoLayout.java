/*
 * Shows one appointment as a name, a phone number and a "called" marker inside a layout it
 * inflates itself, and keeps the name column a fixed width. `setEntry` stores the entry and
 * refreshes the three views. A throttled click on the phone or marker view posts an
 * `AppointmentEvent` on `RxBus`, carrying whatever entry is stored at that moment.
 */
package com.dallelix.insurance.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dallelix.insurance.R;
import com.dallelix.insurance.modules.proposal.entry.AppointmentEntry;
import com.dallelix.insurance.util.RxBus;
import com.minofen.appbasemodule.utils.ViewClicks;

import rx.functions.Action1;

public class AppointmentInfoLayout extends ConstraintLayout {

    @BindView(R.id.reservation_name)
    TextView reservationNameTextView;
    @BindView(R.id.reservation_phone)
    TextView reservationPhoneTextView;
    @BindView(R.id.called)
    TextView calledTextView;

    /**
     * Entry shown by the views and carried by click events; null blanks both texts and hides the
     * marker.
     */
    private AppointmentEntry entry;

    public AppointmentInfoLayout(Context context) {
        super(context);
        init(context);
    }

    public AppointmentInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AppointmentInfoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * All three constructors call this; inflation must come before `ButterKnife.bind`, because
     * binding looks up the ids among the inflated children.
     */
    private void init(Context context) {
        inflate(context, R.layout.item_appointment_info_layout, this);
        ButterKnife.bind(this);

        // The event reads the field when clicked, not when subscribed, so a click before
        // `setEntry` posts an event with a null entry.
        ViewClicks.throttledClicks(reservationPhoneTextView, calledTextView).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                onViewClick((View) o);
            }

            public void onViewClick(View view) {
                RxBus.getInstance().post(new AppointmentEvent(entry));
            }
        });

        // 姓名栏宽度固定为四个字的宽度
        Rect rect = new Rect();
        // The four-character sample is measured with the view's own paint, so the fixed width
        // follows its text size and font.
        reservationNameTextView.getPaint().getTextBounds("测试测试", 0, "测试测试".length(), rect);
        ViewGroup.LayoutParams params = reservationNameTextView.getLayoutParams();
        // For example, a sample 56 px wide with 8 px padding on each side gives 72 px.
        params.width = rect.width() + reservationNameTextView.getPaddingLeft() + reservationNameTextView.getPaddingRight();
        reservationNameTextView.setLayoutParams(params);
    }

    public void setEntry(AppointmentEntry entry) {
        this.entry = entry;
        updateViews();
    }

    private void updateViews() {
        reservationNameTextView.setText(entry == null ? "" : entry.appointmentName);
        reservationPhoneTextView.setText(entry == null ? "" : entry.appointmentPhone);
        // The marker stays visible for any non-null entry, but its text is empty unless
        // `isCalled()` is true.
        calledTextView.setVisibility(entry == null ? GONE : VISIBLE);
        calledTextView.setText(entry == null || !entry.isCalled() ? "" : "已拨");
    }

    /**
     * Bus event posted on clicks; its entry may be null.
     */
    public static class AppointmentEvent implements RxBus.BusEvent {

        public AppointmentEntry entry;

        public AppointmentEvent(AppointmentEntry entry) {
            this.entry = entry;
        }
    }
}
