/*
 * Presents a version name and release notes with a single update button, and can't be dismissed by
 * the back key or an outside touch. The setters store the texts and the button action before
 * showing, and onCreate copies them into the views once. Tapping the button only calls
 * OnUpdateClickListener and leaves the dialog open, so closing it is up to the caller.
 */
package com.dallelix.insurance.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.dallelix.insurance.R;

public class VersionUpdateDialog extends Dialog {

    private TextView explainsView;
    private TextView versionNameView;
    private TextView updateButton;

    private String explains;
    private String versionName;
    private OnUpdateClickListener updateListener;
    private String updateButtonText;

    Context context;

    public VersionUpdateDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        // With both flags off, the back key and outside touches can't close the dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_versionupdate);

        explainsView = findViewById(R.id.explains);
        versionNameView = findViewById(R.id.version_name);
        updateButton = findViewById(R.id.btn_update);

        versionNameView.setText(versionName);
        explainsView.setText(explains);
        // Lets the release notes scroll within the TextView's bounds when they are longer than it.
        explainsView.setMovementMethod(ScrollingMovementMethod.getInstance());
        updateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (updateListener != null) {
                    updateListener.onUpdate();
                }

            }
        });

        // A null or empty label keeps the button text from the layout.
        if (!TextUtils.isEmpty(updateButtonText)) {
            updateButton.setText(updateButtonText);
        }

    }

    public void setExplains(String explains) {
        // Null becomes "" so the view gets an empty text rather than null.
        this.explains = explains == null ? "" : explains;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName == null ? "" : versionName;
    }

    public void setUpdateAction(String okButtonText, OnUpdateClickListener listener) {
        this.updateListener = listener;
        this.updateButtonText = okButtonText;
    }

    public interface OnUpdateClickListener {

        void onUpdate();

    }

}
