/*
 * Passes the view dialog's dismissal on to the reader's confirm listener, which must already be
 * set, since it is called without a null check.
 */
package cn.org.bjca.anysign.android.api.core;

import android.content.DialogInterface;

class ViewDismissListener implements DialogInterface.OnDismissListener {
    final ClassIdReader classIdReader;

    ViewDismissListener(ClassIdReader reader) {
        this.classIdReader = reader;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.classIdReader.confirmListener.onDismiss();
    }
}
