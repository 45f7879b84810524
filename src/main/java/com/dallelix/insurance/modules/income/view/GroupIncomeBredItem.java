/*
 * Variant of the current-group row whose month and year totals are drawn in the colorBlock accent
 * colour.
 */
package com.dallelix.insurance.modules.income.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dallelix.insurance.R;

public class GroupIncomeBredItem extends GroupIncomeCurrentItem {
    public GroupIncomeBredItem(Context context) {
        super(context);
        setupColors();
    }

    public GroupIncomeBredItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupColors();
    }

    public GroupIncomeBredItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupColors();
    }

    /**
     * Runs after the superclass constructor has inflated and bound the views, so both TextViews
     * are already available.
     */
    private void setupColors() {
        int accentColor = getResources().getColor(R.color.colorBlock);
        monthTotalTextView.setTextColor(accentColor);
        yearTotalTextView.setTextColor(accentColor);
    }
}
