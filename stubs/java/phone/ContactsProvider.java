// Stand-in for the phone's contacts (ContactsContract, authority "com.android.contacts"), which
// Robolectric does not have: a content provider over tables of its own. It serves
// Contacts.CONTENT_URI (display_name, has_phone_number), CommonDataKinds.Phone.CONTENT_URI
// (contact_id, data1 the number, display_name) and PhoneLookup.CONTENT_FILTER_URI plus a number,
// which finds the phones whose number PhoneNumberUtils.compare takes for the same. A run adds a
// contact by inserting its display_name into Contacts.CONTENT_URI, then each number, with the
// contact_id it got, into Phone.CONTENT_URI. Runs and tests register it; the app's manifest does not
// declare it.
package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

public class ContactsProvider extends ContentProvider {
    private static final int CONTACTS = 1, PHONES = 2, LOOKUP = 3;
    private static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URIS.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        URIS.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
        URIS.addURI(ContactsContract.AUTHORITY, "phone_lookup/*", LOOKUP);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = Tables.open(getContext(), "contacts.db",
                "CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT)",
                "CREATE TABLE phones (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, data1 TEXT)",
                "CREATE VIEW contacts_view AS SELECT _id, display_name, EXISTS (SELECT 1 FROM phones"
                        + " WHERE contact_id = contacts._id) AS has_phone_number FROM contacts",
                "CREATE VIEW phones_view AS SELECT phones._id AS _id, contact_id, data1, data1 AS number,"
                        + " display_name FROM phones JOIN contacts ON contacts._id = contact_id");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (URIS.match(uri)) {
            case CONTACTS:
                return db.query("contacts_view", projection, selection, selectionArgs, null, null, sortOrder);
            case PHONES:
                return db.query("phones_view", projection, selection, selectionArgs, null, null, sortOrder);
            case LOOKUP:
                return lookup(uri.getLastPathSegment(), projection);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private Cursor lookup(String number, String[] projection) {
        Cursor phones = db.query("phones_view", null, null, null, null, null, null);
        String[] columns = projection != null ? projection : phones.getColumnNames();
        MatrixCursor found = new MatrixCursor(columns);
        while (phones.moveToNext()) {
            if (!PhoneNumberUtils.compare(phones.getString(phones.getColumnIndexOrThrow("number")), number))
                continue;
            MatrixCursor.RowBuilder row = found.newRow();
            for (String column : columns)
                row.add(phones.getString(phones.getColumnIndexOrThrow(column)));
        }
        phones.close();
        return found;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = URIS.match(uri) == CONTACTS ? "contacts" : "phones";
        return ContentUris.withAppendedId(uri, db.insert(table, null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
