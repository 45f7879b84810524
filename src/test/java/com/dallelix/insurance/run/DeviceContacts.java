/*
 * A contacts provider for the tests, answering queries with one row per entry of the static
 * CONTACTS list, which a test fills before registering it.
 */
package com.dallelix.insurance.run;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The phone's contacts, as the device's contacts provider answers a query of phone numbers
 * (Robolectric has none): one row a number, with the contact's name and sort key, in the order asked.
 */
public class DeviceContacts extends ContentProvider {

    /** Each contact: name, sort key, number. */
    static final List<String[]> CONTACTS = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Copied, so sorting never reorders CONTACTS; only a sort order of exactly
        // SORT_KEY_PRIMARY sorts, and any other keeps the order added.
        List<String[]> rows = new ArrayList<>(CONTACTS);
        if (Phone.SORT_KEY_PRIMARY.equals(sortOrder)) {
            rows.sort(Comparator.comparing(row -> row[1]));
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        for (int i = 0; i < rows.size(); i++) {
            Object[] values = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                // _ID is the 1-based row position after sorting, "1" for the first; a column it
                // doesn't know is null.
                values[c] = Phone._ID.equals(projection[c]) ? String.valueOf(i + 1)
                        : Phone.DISPLAY_NAME.equals(projection[c]) ? rows.get(i)[0]
                        : Phone.SORT_KEY_PRIMARY.equals(projection[c]) ? rows.get(i)[1]
                        : Phone.NUMBER.equals(projection[c]) ? rows.get(i)[2] : null;
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes change nothing: insert adds no row and returns null, and delete and update report
        // 0 rows.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
