/*
 * Screens the photos the picker returns from the camera. When every captured file exists and is at
 * most 200 KB, the picker goes on as normal; otherwise a dialog asks whether to continue with only
 * the files that pass. Gallery picks and results whose code is not RESULT_OK are let through
 * without any check. The class holds no fields, so its Parcelable parts read and write nothing.
 */
package com.dallelix.insurance.imagepicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Parcel;
import android.os.Parcelable;

import com.dallelix.insurance.R;
import com.imnjh.imagepicker.FileChooseInterceptor;
import com.imnjh.imagepicker.PickerResultCallback;

import java.io.File;
import java.util.ArrayList;

public class SingleFileLimitInterceptor implements FileChooseInterceptor {

    @Override
    public boolean onFileChosen(final Context context, final ArrayList<String> files, final boolean isFromCapture, final int code, final PickerResultCallback callback) {
        if (code != Activity.RESULT_OK) {
            return true;
        }

        if (!isFromCapture) {
            return true;
        }

        // Keeps the list order. For example, captured files of 50 KB, 300 KB and 120 KB leave two
        // entries here, since the limit 200*1024 is 204800 bytes.
        ArrayList<String> qualifiedFiles = new ArrayList<>();
        for (String file : files) {
            File imageFile = new File(file);
            if (imageFile.exists() && imageFile.length() <= 200 * 1024) {
                qualifiedFiles.add(file);
            }
        }
        // An empty files list gives 0 < 0, so it passes straight through.
        boolean reachMaxLimit = qualifiedFiles.size() < files.size();
        if (reachMaxLimit) {
            showLimitDialog(context, isFromCapture, code, callback, qualifiedFiles);
            // Returning false hands control to the dialog, whose buttons decide what happens next.
            return false;
        }

        return true;
    }

    private void showLimitDialog(final Context context, final boolean isFromCapture, final int code, final PickerResultCallback callback, final ArrayList<String> files) {
        new AlertDialog.Builder(context).setMessage(R.string.general_max_per_image).setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Passes on only the qualified list, so any file that failed the check is dropped;
                // Cancel below just closes the dialog and forwards nothing.
                callback.proceedResultAndFinish(files, isFromCapture, code);
            }
        }).setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<SingleFileLimitInterceptor> CREATOR = new Parcelable.Creator<SingleFileLimitInterceptor>() {
        @Override
        public SingleFileLimitInterceptor createFromParcel(Parcel source) {
            return new SingleFileLimitInterceptor(source);
        }

        @Override
        public SingleFileLimitInterceptor[] newArray(int size) {
            return new SingleFileLimitInterceptor[size];
        }
    };

    protected SingleFileLimitInterceptor(Parcel in) {
    }

    public SingleFileLimitInterceptor() {
    }
}
