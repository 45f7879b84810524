/*
 * Group income row for a subordinate unit. It uses the item_team_income_jurisdiction layout, has a
 * detail indicator that can be hidden, and uses its own month label text.
 */
package com.dallelix.insurance.modules.income.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import butterknife.BindView;

import com.dallelix.insurance.R;

public class GroupIncomeSubGroupItem extends AbsGroupIncomeItemView {

    /**
     * Bound during the superclass constructor. A field initialiser added here would run afterwards
     * and overwrite the bound view.
     */
    @BindView(R.id.item_show_detail)
    View nextView;
    public GroupIncomeSubGroupItem(Context context) {
        super(context);
    }

    public GroupIncomeSubGroupItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GroupIncomeSubGroupItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Hidden uses GONE, so the indicator takes no space.
     */
    public void setNextVisible(boolean visible) {
        nextView.setVisibility(visible ? VISIBLE : GONE);
    }
    @Override
    public void setMonthTotalLabel(int month) {
        monthTotalLabelTextView.setText(getResources().getString(R.string.income_team_income_month_income_label_sub_text, String.valueOf(month)));
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_team_income_jurisdiction;
    }
}
