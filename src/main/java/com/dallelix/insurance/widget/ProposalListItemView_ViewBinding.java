/*
 * Binds the annotated fields of ProposalListItemView. Each view is found by id in the source view
 * and cast to the field's type, and the two dimensions are resolved to pixel sizes.
 */
package com.dallelix.insurance.widget;

import android.content.res.Resources;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallelix.insurance.R;

public class ProposalListItemView_ViewBinding implements Unbinder {
    private ProposalListItemView target;

    /**
     * Used by ButterKnife.bind(this) in ProposalListItemView, with the row as both target and
     * source. findRequiredViewAsType throws when an id is missing or has the wrong type, and the
     * quoted field name goes into the message.
     */
    @UiThread
    public ProposalListItemView_ViewBinding(ProposalListItemView target, View source) {
        this.target = target;

        target.proposalTitelTextView = Utils.findRequiredViewAsType(source, R.id.proposal_title, "field 'proposalTitelTextView'", TextView.class);
        target.reservation = Utils.findRequiredViewAsType(source, R.id.reservation, "field 'reservation'", TextView.class);
        target.readed = Utils.findRequiredViewAsType(source, R.id.readed, "field 'readed'", TextView.class);
        target.policyNameTextView = Utils.findRequiredViewAsType(source, R.id.policy_name, "field 'policyNameTextView'", TextView.class);
        target.insuredNameTextView = Utils.findRequiredViewAsType(source, R.id.insured_name, "field 'insuredNameTextView'", TextView.class);
        target.amountTextView = Utils.findRequiredViewAsType(source, R.id.amount, "field 'amountTextView'", TextView.class);
        target.editTimeTextView = Utils.findRequiredViewAsType(source, R.id.edit_tiem, "field 'editTimeTextView'", TextView.class);
        target.reservationLabel = Utils.findRequiredViewAsType(source, R.id.reservation_label, "field 'reservationLabel'", TextView.class);
        target.copyTextView = Utils.findRequiredViewAsType(source, R.id.copy, "field 'copyTextView'", TextView.class);
        target.disableTextView = Utils.findRequiredViewAsType(source, R.id.disable, "field 'disableTextView'", TextView.class);
        target.editTextView = Utils.findRequiredViewAsType(source, R.id.edit, "field 'editTextView'", TextView.class);
        target.reservationLayout = Utils.findRequiredViewAsType(source, R.id.reservation_layout, "field 'reservationLayout'", LinearLayout.class);
        target.uploadImageButton = Utils.findRequiredViewAsType(source, R.id.upload_image, "field 'uploadImageButton'", ImageButton.class);

        // getDimensionPixelSize converts the dimension resources to whole pixels for the margins
        // chosen in updateViews.
        Resources res = source.getContext().getResources();
        target.marginRight = res.getDimensionPixelSize(R.dimen.dimen15);
        target.margin = res.getDimensionPixelSize(R.dimen.dimen10);
    }

    /**
     * Leaves the target's fields and the stored target as they are.
     */
    @Override
    public void unbind() {

    }
}
