/*
 * A labelled amount row with a coloured circle icon, inflated from item_income_detail. Layout XML
 * can set the label, text and icon colour through the android label, text and color attributes,
 * and icon visibility through the INCOME_DETAIL_ITEM styleable. Code can set the same values
 * through the public setters after construction.
 */
package com.dallelix.insurance.modules.income.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallelix.insurance.R;
import com.dallelix.insurance.ResourceIds;
import com.dallelix.insurance.widget.CircleView;

public class IncomDetailItemView extends LinearLayout {

    private CircleView iconView;
    private TextView labelView;
    private TextView textView;
    private View nextLabelView;
    /**
     * TypedArray indexes 0, 1 and 2 follow this array's order: label, text, colour.
     */
    private static final int[] attrs = new int[]{android.R.attr.label, android.R.attr.text, android.R.attr.color};

    public IncomDetailItemView(Context context) {
        super(context);
        applyAttributes(context, null);
    }

    public IncomDetailItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    public IncomDetailItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(context, attrs);
    }

    @SuppressLint("ResourceType")
    private void applyAttributes(Context context, AttributeSet attrs){
        // Views are inflated first so the attribute values below have targets; with no
        // AttributeSet, nothing else is applied.
        initViews(context);
        if(attrs != null) {

            TypedArray typedArray = context.obtainStyledAttributes(attrs, IncomDetailItemView.attrs);
            CharSequence label = typedArray.getString(0);
            labelView.setText(label);
            textView.setText(typedArray.getString(1));
            // An absent colour attribute gives a transparent icon.
            iconView.setColor(typedArray.getColor(2, Color.TRANSPARENT));
            // Each TypedArray is recycled once read, which returns it for reuse.
            typedArray.recycle();
            TypedArray groupIncomeItemStyle = context.obtainStyledAttributes(attrs, ResourceIds.AttrStyleables.INCOME_DETAIL_ITEM);
            // Index 0 of the styleable controls icon visibility and defaults to visible when the
            // attribute is not set.
            setIconVisible(groupIncomeItemStyle.getBoolean(0, true));
            groupIncomeItemStyle.recycle();
        }
    }

    private void initViews(Context context) {
        inflate(context, R.layout.item_income_detail, this);
        iconView = findViewById(R.id.item_icon);
        labelView = findViewById(R.id.item_label);
        textView = findViewById(R.id.item_text);
        nextLabelView = findViewById(R.id.next_label);
    }

    /**
     * 设置icon是否显示
     */
    public void setIconVisible(boolean visible){
        // Hidden uses GONE, so the icon takes no space in the row.
        if(visible){
            iconView.setVisibility(VISIBLE);
        }else{
            iconView.setVisibility(GONE);
        }
    }
    public void setLabel(String label){
        labelView.setText(label);
    }
    public void setText(String text){
        textView.setText(text);
    }
    public void setIconColor(@ColorInt int iconColor){
        iconView.setColor(iconColor);
    }
}
