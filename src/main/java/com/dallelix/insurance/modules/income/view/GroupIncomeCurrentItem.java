/*
 * Group income row for the current organisation. It uses the item_team_income_bred layout and
 * allows an icon beside the title.
 */
package com.dallelix.insurance.modules.income.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.dallelix.insurance.R;

public class GroupIncomeCurrentItem extends AbsGroupIncomeItemView {

    public GroupIncomeCurrentItem(Context context) {
        super(context);
    }

    public GroupIncomeCurrentItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GroupIncomeCurrentItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void setBredTitleIcon(Drawable icon) {
        // Places the icon to the left of the title at its own intrinsic size; passing null leaves
        // that side without a drawable.
        bredTitleTextView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_team_income_bred;
    }
}
