/*
 * Displays one status row as a date, a time and a description, each set through its own setter on
 * text views bound from the inflated layout.
 */
package com.dallelix.insurance.widget;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dallelix.insurance.R;

public class ActiveStatusView extends ConstraintLayout {

    @BindView(R.id.date)
    TextView dateTextView;

    @BindView(R.id.time)
    TextView timeTextView;

    @BindView(R.id.desc)
    TextView descTextView;

    public ActiveStatusView(Context context) {
        super(context);
        initView(context);
    }

    public ActiveStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ActiveStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Every constructor inflates and binds here, so the setters work as soon as construction
        // finishes.
        inflate(context, R.layout.view_active_status_item, this);
        ButterKnife.bind(this);
    }


    public void setDate(String date) {
        this.dateTextView.setText(date);
    }

    public void setTime(String time) {
        this.timeTextView.setText(time);
    }

    public void setDesc(String desc) {
        this.descTextView.setText(desc);
    }

}
