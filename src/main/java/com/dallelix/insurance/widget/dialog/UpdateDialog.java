/*
 * Asks the user to confirm an update with a caller-supplied message. OK notifies OnUpdateListener
 * and then dismisses, while cancel only dismisses.
 */
package com.dallelix.insurance.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dallelix.insurance.R;

public class UpdateDialog extends Dialog {

    private TextView cancelButton;
    private TextView okButton;
	private TextView remindText;

	Context context;

    private OnUpdateListener listener;
    /**
     * Starts as an empty string, so the reminder view shows nothing if setMessage is never called.
     */
    private String message = "";

    public UpdateDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update);

        cancelButton = findViewById(R.id.update_cancel);
        okButton = findViewById(R.id.update_ok);
		remindText = findViewById(R.id.update_remind);
		
		// The message is read only here, so setMessage must be called before the dialog is first
		// shown; later calls do not reach the view.
		remindText.setText(message);

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();

            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                }
                dismiss();

            }
        });

    }
	
	public void setListener(OnUpdateListener listener) {
		this.listener = listener;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}

    /**
     * Fires only from the OK button; a cancel tap or any other dismissal does not call it.
     */
    public interface OnUpdateListener {
        public void onConfirm();
    }


}
