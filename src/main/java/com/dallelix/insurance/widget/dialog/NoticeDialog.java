/*
 * Confirmation dialog with cancel and OK buttons inflated from notice_dialog. Cancel only
 * dismisses; OK first notifies the optional OnOkListener, then dismisses. The listener field is
 * read at click time, so setOkListener works before or after the dialog is shown.
 */
package com.dallelix.insurance.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dallelix.insurance.R;

public class NoticeDialog extends Dialog {

    Context context;
    private TextView okButton;
    private TextView cancelButton;

    OnOkListener okListener;

    public NoticeDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.notice_dialog);

        cancelButton = findViewById(R.id.btn_cancel);
        okButton = findViewById(R.id.btn_ok);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed: OK then behaves like cancel and just closes the
                // dialog.
                if (okListener != null) {
                    okListener.onOkClicked();
                }
                dismiss();
            }
        });
    }

    public void setOkListener(OnOkListener okListener) {

        this.okListener = okListener;
    }

    /**
     * Callback run once per OK tap, before the dialog is dismissed.
     */
    public interface OnOkListener {
        void onOkClicked();
    }
}
