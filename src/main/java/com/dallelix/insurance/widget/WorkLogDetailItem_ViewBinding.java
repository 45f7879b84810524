/*
 * Fills the bound view fields and the keyword color of a WorkLogDetailItem from its inflated
 * layout, and clears the view fields again on unbind.
 */
package com.dallelix.insurance.widget;

import android.support.annotation.UiThread;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallelix.insurance.R;

public class WorkLogDetailItem_ViewBinding implements Unbinder {

    private WorkLogDetailItem target;

    @UiThread
    public WorkLogDetailItem_ViewBinding(WorkLogDetailItem target, View source) {
        this.target = target;

        // Each required lookup throws if the id is missing from the layout, and the quoted field
        // name appears in that error.
        target.dividerView = Utils.findRequiredView(source, R.id.item_work_log_detail_divider, "field 'dividerView'");
        target.detailTextView = Utils.findRequiredViewAsType(source, R.id.item_work_log_detail_text, "field 'detailTextView'", TextView.class);
        target.timeTextView = Utils.findRequiredViewAsType(source, R.id.item_work_log_detail_time, "field 'timeTextView'", TextView.class);
        target.keywordTextColor = ContextCompat.getColor(source.getContext(), R.color.item_team_income_month_income_text_text_color);
    }

    @Override
    public void unbind() {
        WorkLogDetailItem target = this.target;
        // The target is cleared first, so a second unbind call finds null and does nothing. The
        // int color field is left as it is.
        this.target = null;
        if (target != null) {
            target.dividerView = null;
            target.detailTextView = null;
            target.timeTextView = null;
        }
    }
}
