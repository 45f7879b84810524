package com.dallelix.insurance.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;

import com.minofen.appbasemodule.core.app.AppContextHolder;
import com.minofen.appbasemodule.core.storage.StorageManager;
import com.minofen.appbasemodule.utils.StringUtils;
import com.minofen.appbasemodule.utils.ZALog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Photo helpers: where taken photos go, shrinking them before upload, base64 decoding, saving to
 * the gallery and stamping watermark text.
 */
public class ImageUtils {

    private static final String TAG = "ImageUtils";
    /**
     * Longest side, in pixels, a photo keeps after compressFile/decodeFile.
     */
    private static final int MAX_SIDE = 1280;
    /**
     * compressQuality lowers the JPEG quality until the encoded bitmap is below this size.
     */
    private static final int MAX_BYTES = 100 * 1024;

    private static ImageUtils instance;

    public ImageUtils() {
        instance = this;
    }

    public static ImageUtils getInstance() {
        if (instance == null) {
            instance = new ImageUtils();
        }
        return instance;
    }

    /**
     * The full path for a photo named fileName ("/name.jpg") in the app's picture folder, which is
     * created when missing.
     */
    public String getPhotoPath(String fileName) {
        File dir = null;
        Context context = AppContextHolder.getContext();
        if (context != null) {
            dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        }
        if (dir == null) {
            dir = new File(StorageManager.getStorePath(), "photo");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getPath() + fileName;
    }

    /**
     * Decodes the file scaled down so that its longest side is at most MAX_SIDE; null when the
     * file can't be decoded.
     */
    public Bitmap decodeFile(String path) {
        if (StringUtils.isEmpty(path) || !new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Rewrites the photo at path in place as a scaled-down JPEG. Returns false when it could not be
     * read or written.
     */
    public boolean compressFile(String path) {
        Bitmap bitmap = decodeFile(path);
        if (bitmap == null) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.flush();
            return true;
        } catch (IOException e) {
            ZALog.e(TAG, "compress " + path + " failed: " + e);
            return false;
        } finally {
            closeQuietly(out);
            bitmap.recycle();
        }
    }

    /**
     * Re-encodes the bitmap as JPEG with falling quality until it is under MAX_BYTES (or the
     * quality reaches 10) and returns the decoded result. A null bitmap gives null.
     */
    public Bitmap compressQuality(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > MAX_BYTES && quality > 10) {
            out.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        byte[] data = out.toByteArray();
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * Decodes base64 image data, with or without a "data:image/...;base64," prefix. Null when the
     * text is empty or is not an image.
     */
    public static Bitmap decodeBase64(String base64) {
        if (StringUtils.isEmpty(base64)) {
            return null;
        }
        int comma = base64.indexOf(',');
        if (base64.startsWith("data:") && comma != -1) {
            base64 = base64.substring(comma + 1);
        }
        try {
            byte[] data = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (IllegalArgumentException e) {
            ZALog.e(TAG, "bad base64 image: " + e);
            return null;
        }
    }

    /**
     * Saves the bitmap as a JPEG in the public DCIM folder. Returns the file, or null when it could
     * not be written.
     */
    public static File saveBitmapToDcim(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            return file;
        } catch (IOException e) {
            ZALog.e(TAG, "save to dcim failed: " + e);
            return null;
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * Asks the media scanner to add the file, so it shows in the gallery.
     */
    public static void scanMedia(File file) {
        Context context = AppContextHolder.getContext();
        if (context == null || file == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));
        context.sendBroadcast(intent);
    }

    /**
     * Returns a copy of src with the texts drawn one per line in its bottom-right corner.
     */
    public static Bitmap addWatermark(Bitmap src, String[] texts) {
        if (src == null || texts == null || texts.length == 0) {
            return src;
        }
        Bitmap result = src.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setAlpha(200);
        paint.setTextAlign(Paint.Align.RIGHT);
        float textSize = Math.max(12f, result.getWidth() / 30f);
        paint.setTextSize(textSize);
        paint.setShadowLayer(2f, 1f, 1f, Color.BLACK);
        float margin = textSize / 2;
        float y = result.getHeight() - margin - (texts.length - 1) * textSize * 1.3f;
        for (String text : texts) {
            if (text != null) {
                canvas.drawText(text, result.getWidth() - margin, y, paint);
            }
            y += textSize * 1.3f;
        }
        return result;
    }

    private static void closeQuietly(FileOutputStream out) {
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                ZALog.e(TAG, "close failed: " + e);
            }
        }
    }
}
