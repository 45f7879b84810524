/*
 * Shows a message with two buttons whose labels the caller sets; each button runs its listener, if
 * one is set, and then dismisses. The setters store the message and button labels, and onCreate
 * applies them. setButtonTexts also updates the buttons directly once they exist, and
 * setContentText writes straight to the view.
 */
package com.dallelix.insurance.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dallelix.insurance.R;
import com.dallelix.insurance.widget.AutoSplitTextView;

public class WalletMsgDialog extends Dialog {

    private AutoSplitTextView contentView;
    private TextView leftButton;
    private TextView rightButton;

    private OnRightClickListener rightListener;
    private OnLeftClickListener leftListener;

    Context context;
    /**
     * Empty defaults leave both buttons blank if setButtonTexts is never called.
     */
    private String leftText = "";
    private String rightText = "";
    private String message;

    public WalletMsgDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public void setRightListener(OnRightClickListener listener) {
        this.rightListener = listener;
    }

    public void setLeftListener(OnLeftClickListener listener) {
        this.leftListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_walletmsg);

        contentView = findViewById(R.id.content);
        leftButton = findViewById(R.id.leftbtn);
        rightButton = findViewById(R.id.righbtn);

        contentView.setText(message);
        leftButton.setText(leftText);
        rightButton.setText(rightText);

        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (leftListener != null) {
                    leftListener.onLeftClick();
                }
                dismiss();
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (rightListener != null) {
                    rightListener.onRightClick();
                }
                dismiss();
            }
        });
    }

    public void setButtonTexts(String left, String right) {
        this.leftText = left;
        this.rightText = right;
        // Before onCreate the views are null, so the texts are only stored and applied later.
        // leftButton and rightButton are assigned together, so checking one covers both.
        if (leftButton != null) {
            leftButton.setText(left);
            rightButton.setText(right);
        }
    }

    /**
     * Read only in onCreate; to change the text of a dialog that is already showing, use
     * setContentText.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Writes to the view directly, so call it only after the dialog has been created; unlike
     * setMessage, the text is not stored.
     */
    public void setContentText(String content) {
        contentView.setText(content);
    }

    public interface OnRightClickListener {
        public void onRightClick();
    }

    public interface OnLeftClickListener {

        public void onLeftClick();
    }

}
