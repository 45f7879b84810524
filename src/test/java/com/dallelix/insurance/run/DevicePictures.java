package com.dallelix.insurance.run;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The phone's pictures, as its media provider keeps them (Robolectric has none, so
 * MediaStore.Images.Media.insertImage saves nothing there): a picture inserted gets a row and is
 * written to a file of that name in the pictures folder.
 */
public class DevicePictures extends ContentProvider {

    /** The pictures saved, by their row: the file each is in. */
    public static final Map<Uri, File> SAVED = new LinkedHashMap<>();

    @Override
    public boolean onCreate() {
        SAVED.clear();
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        folder.mkdirs();
        Uri row = ContentUris.withAppendedId(uri, SAVED.size() + 1);
        SAVED.put(row, new File(folder, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) + ".jpg"));
        return row;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (!SAVED.containsKey(uri)) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(SAVED.get(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return SAVED.containsKey(uri) ? 1 : 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        File file = SAVED.remove(uri);
        return file != null && file.delete() ? 1 : 0;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return SAVED.containsKey(uri) ? "image/jpeg" : null;
    }
}
