/*
 * Forwards the signing dialog's dismissal to the reader's confirm listener. That listener is
 * called without a null check, so it must be set before the dialog can be dismissed.
 */
package cn.org.bjca.anysign.android.api.core;

import android.content.DialogInterface;

class SignDialogDismissListener implements DialogInterface.OnDismissListener {
    final ClassIdReader classIdReader;

    SignDialogDismissListener(ClassIdReader reader) {
        this.classIdReader = reader;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.classIdReader.confirmListener.onDismiss();
    }
}
