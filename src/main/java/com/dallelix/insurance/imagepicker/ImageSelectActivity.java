package com.dallelix.insurance.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.imnjh.imagepicker.SImagePicker;
import com.imnjh.imagepicker.activity.PickerActivity;
import com.imnjh.imagepicker.util.PickerFiles;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Handles the action com.dallelix.insurance.imageselect.all: the user picks images from the device
 * or takes a photo, and the paths come back as the string list "file".
 * Extras: "path" where a photo taken is written, "image_max_count" how many images may be picked
 * (1 when absent), "crop" to cut the picked image to "crop_image_width" x "crop_image_height"
 * (a centred square of the picture when no size is given).
 */
public class ImageSelectActivity extends Activity {

    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the picker is already open and answers onActivityResult.
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = getIntent();
        SImagePicker.from(this)
                .maxCount(Math.max(1, intent.getIntExtra("image_max_count", 1)))
                .showCamera(true)
                .capturePath(intent.getStringExtra("path"))
                .forResult(REQUEST_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }
        ArrayList<String> files = data == null ? null : data.getStringArrayListExtra(PickerActivity.EXTRA_RESULT_SELECTION);
        if (resultCode != RESULT_OK || files == null || files.isEmpty()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Intent intent = getIntent();
        if (intent.getBooleanExtra("crop", false)) {
            ArrayList<String> cropped = new ArrayList<>();
            for (String file : files) {
                String path = crop(file, intent.getIntExtra("crop_image_width", 0), intent.getIntExtra("crop_image_height", 0));
                cropped.add(path != null ? path : file);
            }
            files = cropped;
        }
        Intent result = new Intent();
        result.putStringArrayListExtra("file", files);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Cuts the centre of the image to the width:height ratio (1:1 without a size) and scales it to
     * that size. Writes a JPEG into the cache directory and returns its path, or null when the
     * image cannot be read or written.
     */
    private String crop(String path, int width, int height) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        float ratio = width > 0 && height > 0 ? (float) width / height : 1f;
        int cropWidth = Math.min(bounds.outWidth, Math.round(bounds.outHeight * ratio));
        int cropHeight = Math.min(bounds.outHeight, Math.round(cropWidth / ratio));
        int outWidth = width > 0 && height > 0 ? width : Math.min(cropWidth, 1080);
        int outHeight = width > 0 && height > 0 ? height : Math.round(outWidth / ratio);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (cropWidth / (options.inSampleSize * 2) >= outWidth && cropHeight / (options.inSampleSize * 2) >= outHeight) {
            options.inSampleSize *= 2;
        }
        Bitmap source = BitmapFactory.decodeFile(path, options);
        if (source == null) {
            return null;
        }
        int sampledWidth = Math.min(source.getWidth(), cropWidth / options.inSampleSize);
        int sampledHeight = Math.min(source.getHeight(), cropHeight / options.inSampleSize);
        Bitmap centre = Bitmap.createBitmap(source, (source.getWidth() - sampledWidth) / 2,
                (source.getHeight() - sampledHeight) / 2, sampledWidth, sampledHeight);
        Bitmap scaled = Bitmap.createScaledBitmap(centre, outWidth, outHeight, true);

        File out = new File(PickerFiles.getCacheDir(this), "crop_" + System.currentTimeMillis() + ".jpg");
        try {
            OutputStream stream = new FileOutputStream(out);
            try {
                scaled.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            } finally {
                stream.close();
            }
            return out.getPath();
        } catch (IOException e) {
            return null;
        } finally {
            if (scaled != centre) {
                scaled.recycle();
            }
            if (centre != source) {
                centre.recycle();
            }
            source.recycle();
        }
    }
}
