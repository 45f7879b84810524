/*
 * DialogFragment whose content view and Dialog setup are delegated to a DialogCallback set through
 * setCallback, falling back to the default DialogFragment behavior when none is set. The callback
 * is a plain field, so a fragment recreated by the system has none and uses the defaults. The
 * Dialog is created before the content view, so setupDialog runs before createView.
 */
package com.minofen.appbasemodule.ui.region;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class CallbackDialogFragment extends DialogFragment {

    public interface DialogCallback {
        View createView(CallbackDialogFragment dialog, LayoutInflater inflater, ViewGroup container,
                        Bundle savedInstanceState);

        void setupDialog(Dialog dialog, Bundle savedInstanceState);
    }

    DialogCallback callback;

    /**
     * Must be called before show, since the callback is read only when the dialog and view are
     * being created.
     */
    public void setCallback(DialogCallback callback) {
        this.callback = callback;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (callback != null) {
            return callback.createView(this, inflater, container,
                    savedInstanceState);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The default Dialog is built first and then handed to the callback to adjust before it is
        // returned.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (callback != null) {
            callback.setupDialog(dialog, savedInstanceState);
        }
        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);

    }
}
