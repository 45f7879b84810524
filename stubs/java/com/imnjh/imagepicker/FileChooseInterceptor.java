// Stand-in for the image picker library's file-choose interceptor (com.imnjh.imagepicker, not served by any registry).
package com.imnjh.imagepicker;

import android.content.Context;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Sees the files the picker is about to return. Returning false keeps the picker open; the
 * interceptor then finishes it itself through the callback.
 */
public interface FileChooseInterceptor extends Parcelable {
    boolean onFileChosen(Context context, ArrayList<String> files, boolean isFromCapture, int resultCode, PickerResultCallback callback);
}
