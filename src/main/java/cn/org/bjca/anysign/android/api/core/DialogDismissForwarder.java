package cn.org.bjca.anysign.android.api.core;

import android.content.DialogInterface;

/**
 * The Class DialogDismissForwarder.
 */
class DialogDismissForwarder implements DialogInterface.OnDismissListener {

    /** The sign view. */
    final SignView owner;

    /**
     * Instantiates a new dialog dismiss forwarder.
     *
     * @param signView the sign view
     */
    DialogDismissForwarder(SignView signView) {
        owner = signView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Every dismiss goes to owner.callback with no null check, so callback must be set before
        // the dialog can be dismissed.
        owner.callback.onDismiss();
    }
}
