/*
 * Builds a new AlertDialog each time onCreateDialog runs, reading the message and listener fields
 * at that moment, so setMessage and a listener setter must be called before the fragment is shown.
 * Both listener setters write the same field, so whichever is called last wins.
 */
package com.dallelix.insurance.widget.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.dallelix.insurance.R;

/**
 * Asks to confirm a deletion with the given message. OK runs the confirm listener; cancel just closes.
 */
public class DeleteDialog extends DialogFragment {

    public interface OnConfirmListener {
        void onConfirm();
    }

    /**
     * Adds no methods, so setCallback behaves exactly like setConfirmListener.
     */
    public interface OnConfirmListener2 extends OnConfirmListener {
    }

    private String message;
    private OnConfirmListener confirmListener;

    public void setMessage(String message) {
        this.message = message;
    }

    public void setConfirmListener(OnConfirmListener listener) {
        this.confirmListener = listener;
    }

    public void setCallback(OnConfirmListener2 listener) {
        this.confirmListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setNegativeButton(R.string.general_cancel, null)
                .setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no listener set, OK only closes the dialog.
                        if (confirmListener != null) {
                            confirmListener.onConfirm();
                        }
                    }
                })
                .create();
    }
}
