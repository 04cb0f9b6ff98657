// Stand-in for the device's contacts provider (ContactsContract.AUTHORITY), which Robolectric
// lacks (README). The app does not register it: tests and the start example do, as a device has it.
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps contacts in memory: raw contacts with their name and phone rows, a query of contacts
 * giving display name and lookup key, and delete by lookup uri. The lookup key is the raw
 * contact's id.
 */
public class ContactsProvider extends ContentProvider {
    /** Raw contact id to its rows, each row a mimetype and its data1 value. */
    private final Map<Long, Map<String, String>> rawContacts = new LinkedHashMap<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        String table = uri.getPathSegments().get(0);
        if ("raw_contacts".equals(table)) {
            long id = nextId++;
            rawContacts.put(id, new LinkedHashMap<>());
            return ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, id);
        }
        if ("data".equals(table)) {
            Map<String, String> rows = rawContacts.get(values.getAsLong(ContactsContract.Data.RAW_CONTACT_ID));
            if (rows == null) {
                return null;
            }
            rows.put(values.getAsString(ContactsContract.Data.MIMETYPE), values.getAsString(ContactsContract.Data.DATA1));
            return ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, rows.size());
        }
        return null;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{
                ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.LOOKUP_KEY, ContactsContract.CommonDataKinds.Phone.NUMBER});
        for (Map.Entry<Long, Map<String, String>> contact : rawContacts.entrySet()) {
            Map<String, String> rows = contact.getValue();
            cursor.addRow(new Object[]{contact.getKey(),
                    rows.get(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE),
                    String.valueOf(contact.getKey()),
                    rows.get(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)});
        }
        return cursor;
    }

    /** Deletes the contact a lookup uri (contacts/lookup/key) names. */
    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 3 || !"lookup".equals(segments.get(1))) {
            return 0;
        }
        return rawContacts.remove(Long.parseLong(segments.get(2))) == null ? 0 : 1;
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
