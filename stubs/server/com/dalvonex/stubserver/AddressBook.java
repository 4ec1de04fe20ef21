// Stand-in for the device's address book (Android's contacts provider), which Robolectric does not have.
package com.dalvonex.stubserver;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The address book as ContactsController reads it: the Data rows (a name row and a phone row per entry) of the
 * entries added, answered to any query of the contacts provider's authority.
 */
public class AddressBook extends ContentProvider {

    private static final List<Object[]> ROWS = new ArrayList<>();

    /** Installs the provider (once per test: each test has its own application) with no entries. */
    public static void install() {
        ROWS.clear();
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
    }

    public static void add(int contactId, String firstName, String lastName, String phone) {
        ROWS.add(new Object[] {contactId, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, null, firstName, lastName});
        ROWS.add(new Object[] {contactId, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, phone, null, null});
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Any uri gets every row in these five columns, with projection, selection and sort order
        // ignored, while Android's contacts provider filters and projects as asked.
        MatrixCursor cursor = new MatrixCursor(new String[] {ContactsContract.Data.CONTACT_ID, ContactsContract.Data.MIMETYPE,
                ContactsContract.Data.DATA1, ContactsContract.Data.DATA2, ContactsContract.Data.DATA3});
        for (Object[] row : ROWS) {
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Stores nothing, unlike the contacts provider, which adds the row.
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
