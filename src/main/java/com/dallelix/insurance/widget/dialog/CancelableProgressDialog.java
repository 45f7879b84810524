/*
 * Sets up a horizontal ProgressDialog whose cancel routes, the back key and the negative button,
 * both end in the one OnCancelListener that calls downloader.cancel(). Progress values are fed by
 * the caller through the inherited ProgressDialog setters.
 */
package com.dallelix.insurance.widget.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.dallelix.insurance.util.FileDownloader;

/**
 * Horizontal progress dialog for a download. Cancelling it (back key or the cancel button) cancels
 * the download.
 */
public class CancelableProgressDialog extends ProgressDialog {

    public CancelableProgressDialog(Activity activity, final FileDownloader downloader) {
        super(activity);
        setProgressStyle(STYLE_HORIZONTAL);
        setCancelable(true);
        // An outside tap does not cancel, so a stray touch cannot stop the download.
        setCanceledOnTouchOutside(false);
        setButton(BUTTON_NEGATIVE, activity.getString(com.dallelix.insurance.R.string.general_cancel),
                new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // cancel() rather than dismiss(), so that the OnCancelListener below fires
                        // and stops the downloader.
                        dialog.cancel();
                    }
                });
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                downloader.cancel();
            }
        });
    }
}
