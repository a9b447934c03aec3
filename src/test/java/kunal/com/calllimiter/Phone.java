package kunal.com.calllimiter;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import phone.CallLogProvider;
import phone.ContactsProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone that runs and tests give the app: the stand-ins for its call log and contacts,
 * registered, and a US network.
 */
class Phone {

    static void install() {
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        shadowOf(telephony()).setNetworkCountryIso("us");
    }

    static TelephonyManager telephony() {
        return RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
    }

    static void addCall(String number, String name, int type, long date, int duration) {
        ContentValues call = new ContentValues();
        call.put(CallLog.Calls.NUMBER, number);
        call.put(CallLog.Calls.CACHED_NAME, name);
        call.put(CallLog.Calls.TYPE, type);
        call.put(CallLog.Calls.DATE, date);
        call.put(CallLog.Calls.DURATION, duration);
        resolver().insert(CallLog.Calls.CONTENT_URI, call);
    }

    static void addContact(String name, String number) {
        ContentValues contact = new ContentValues();
        contact.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        Uri uri = resolver().insert(ContactsContract.Contacts.CONTENT_URI, contact);
        ContentValues phone = new ContentValues();
        phone.put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContentUris.parseId(uri));
        phone.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        resolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phone);
    }

    static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }
}
