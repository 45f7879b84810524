// Stand-in for the image picker library's picker builder (com.imnjh.imagepicker, not served by any registry).
package com.imnjh.imagepicker;

import android.app.Activity;
import android.content.Intent;

import com.imnjh.imagepicker.activity.PickerActivity;

/**
 * Settings of one picker. forResult opens it; the chosen paths come back to onActivityResult as
 * the string list PickerActivity.EXTRA_RESULT_SELECTION.
 */
public class PickerBuilder {

    private final Activity activity;

    private int maxCount = 1;

    private int rowCount = 4;

    private boolean showCamera = false;

    private String capturePath;

    PickerBuilder(Activity activity) {
        this.activity = activity;
    }

    /** How many images may be chosen (1: a tap returns at once). */
    public PickerBuilder maxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    /** Images per row of the grid. */
    public PickerBuilder rowCount(int rowCount) {
        this.rowCount = rowCount;
        return this;
    }

    /** Whether the grid starts with a cell that takes a photo. */
    public PickerBuilder showCamera(boolean showCamera) {
        this.showCamera = showCamera;
        return this;
    }

    /**
     * Where a photo taken with the camera cell is written: into an existing directory under a new
     * name, or else to this file path. Without it, into the app's cache directory.
     */
    public PickerBuilder capturePath(String capturePath) {
        this.capturePath = capturePath;
        return this;
    }

    public void forResult(int requestCode) {
        Intent intent = new Intent(activity, PickerActivity.class);
        intent.putExtra(PickerActivity.EXTRA_MAX_COUNT, maxCount);
        intent.putExtra(PickerActivity.EXTRA_ROW_COUNT, rowCount);
        intent.putExtra(PickerActivity.EXTRA_SHOW_CAMERA, showCamera);
        intent.putExtra(PickerActivity.EXTRA_CAPTURE_PATH, capturePath);
        activity.startActivityForResult(intent, requestCode);
    }
}
