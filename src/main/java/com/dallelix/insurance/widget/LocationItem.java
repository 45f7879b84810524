/*
 * A location row for the work-log post screen. Each constructor inflates the row layout into
 * itself and binds its four child views. Callers then fill it with setLocation, show or hide the
 * bottom divider with setDividerVisible, and mark it chosen with setSelected. setLocation decides
 * whether one or two text lines show, and setSelected updates both the View's own selected flag
 * and the check icon.
 */
package com.dallelix.insurance.widget;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dallelix.insurance.R;

/**
 * 工作日志--发表中的位置
 *
 */

public class LocationItem extends ConstraintLayout {

    @BindView(R.id.work_log_add_location)
    TextView locationTextView;
    @BindView(R.id.work_log_location_address)
    TextView addressTextView;
    @BindView(R.id.work_log_location_select)
    ImageView selectedImageView;
    @BindView(R.id.divider_line)
    View dividerLine;

    public LocationItem(Context context) {
        super(context);
        init(context);
    }

    public LocationItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LocationItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Inflation must come first, because the binding below looks the child views up by id
        // inside this layout and would fail to find them before it.
        inflate(context, R.layout.item_work_log_location, this);

        ButterKnife.bind(this, this);

    }

    public void setLocation(String name, String address) {
        // With no name, the address takes the main line and the second line collapses; e.g. name
        // "" and address "X Road" shows only "X Road" on top.
        if (TextUtils.isEmpty(name)) {
            locationTextView.setText(address);
            addressTextView.setVisibility(View.GONE);
        } else {
            locationTextView.setText(name);
            addressTextView.setText(address);
            addressTextView.setVisibility(View.VISIBLE);
        }
    }

    public void setDividerVisible(boolean visible) {
        if (visible) {
            dividerLine.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the divider's space, so the row height is the same
            // either way.
            dividerLine.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 设置点击后的状态，要么是选中要么按钮点击前
     */
    @Override
    public void setSelected(boolean isSelected) {
        // super keeps the View's selected state, which state-based drawables read; the check icon
        // is then shown or collapsed to match.
        super.setSelected(isSelected);
        if (isSelected) {
            selectedImageView.setVisibility(View.VISIBLE);
        } else {
            selectedImageView.setVisibility(View.GONE);
        }
    }
}
