/*
 * Gives every test a fresh phone: before each test it registers content providers for the call log
 * and contacts authorities, sets the network country and zeroes the ended-call counter. Static
 * helpers then put rows into those providers and into the app's own database tables, and read
 * tables back as one comparable string. Other helpers act as a user would: they start
 * MainActivity, open the screen the app last started, tap dialog items and buttons, and read
 * toasts and list rows as text. Any work the app posts to the main looper runs only when a helper
 * calls idle or waitFor.
 */
package kunal.com.calllimiter;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import phone.CallLogProvider;
import phone.ContactsProvider;
import phone.PhoneShadow;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The phone that runs and tests give the app (the stand-ins for its call log and contacts,
 * registered, and a US network), and the steps of a user.
 */
@RunWith(PhoneRunner.class)
public abstract class AppTest {

    /**
     * Runs before each test, so no provider rows or ended-call count carry over from one test to
     * the next.
     */
    @Before
    public void phone() {
        installPhone();
    }

    /**
     * Static so it can be called without a test instance.
     */
    static void installPhone() {
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        // The national numbers that the tests expect, with the +1 country code dropped, are
        // written for this network country.
        shadowOf(telephony()).setNetworkCountryIso("us");
        // The counter is static, so without this reset it would keep the counts from earlier
        // tests.
        PhoneShadow.endedCalls = 0;
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static TelephonyManager telephony() {
        return app().getSystemService(TelephonyManager.class);
    }

    /**
     * Goes through the ContentResolver, so the row lands in whichever provider is registered for
     * the call log authority.
     */
    static void addCall(String number, String name, int type, long date, int duration) {
        ContentValues call = new ContentValues();
        call.put(CallLog.Calls.NUMBER, number);
        call.put(CallLog.Calls.CACHED_NAME, name);
        call.put(CallLog.Calls.TYPE, type);
        call.put(CallLog.Calls.DATE, date);
        call.put(CallLog.Calls.DURATION, duration);
        app().getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
    }

    static void addContact(String name, String number) {
        ContentValues contact = new ContentValues();
        contact.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        // The contact row has to be inserted first, because the phone row below links to it
        // through the id parsed from the returned Uri.
        Uri uri = app().getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, contact);
        ContentValues phone = new ContentValues();
        phone.put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContentUris.parseId(uri));
        phone.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        app().getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phone);
    }

    /** The rows of one of the app's tables, as "number name" (or "number time duration"). */
    static String rows(String table) {
        // Opens the app's own database and queries its ourDatabase field directly, bypassing any
        // method the app uses to read the table.
        Database_class db = new Database_class(app()).open();
        Cursor c = db.ourDatabase.rawQuery("SELECT * FROM " + table + " ORDER BY _id", null);
        StringBuilder rows = new StringBuilder();
        while (c.moveToNext()) {
            // Starts at column 1, so the first column is skipped; a null cell appends as the word
            // null, giving for example "number null" for a row with no name.
            for (int i = 1; i < c.getColumnCount(); i++)
                rows.append(i > 1 ? " " : "").append(c.getString(i));
            // Rows are separated by ", " with nothing after the last one, so an empty table yields
            // "".
            rows.append(c.isLast() ? "" : ", ");
        }
        c.close();
        db.close();
        return rows.toString();
    }

    /**
     * Writes only the number and name columns, so the named table must have both of them.
     */
    static void addRow(String table, String number, String name) {
        Database_class db = new Database_class(app()).open();
        ContentValues row = new ContentValues();
        row.put(Database_class.KEY_NUMBER, number);
        row.put(Database_class.KEY_NAME, name);
        db.ourDatabase.insert(table, null, row);
        db.close();
    }

    /** Runs the main looper until the condition holds, for work the app does on its threads. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // 200 tries with a 50 ms sleep between them come to about 10 seconds before the test
        // fails.
        for (int i = 0; i < 200; i++) {
            // The looper is idled before each check, so results that the app's threads post to the
            // main thread are delivered first.
            idle();
            if (condition.call())
                return;
            Thread.sleep(50);
        }
        fail("timed out");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ActivityController<MainActivity> startApp() {
        // setup() carries the activity through create, start and resume, and the idle that follows
        // runs anything those steps posted.
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return app;
    }

    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Returns the first fragment of the type that the manager holds, and fails the test when
        // there is none.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(fragment))
                return type.cast(fragment);
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Opens the next screen that the app started. */
    static <T extends android.app.Activity> T open(Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so successive calls open started
        // screens in the order they were started.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        // A null intent shows up in the failure message as "started null".
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName()))
            throw new AssertionError("started " + intent);
        // The activity is built from the app's own intent, so it receives the same extras the app
        // put in.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message() {
        return ((android.widget.TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    static void chooseItem(int position) {
        // Passes a null view, which makes the click depend only on the position and the list's
        // item click listener.
        dialog().getListView().performItemClick(null, position, 0);
        idle();
    }

    static void pressButton(int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The words that a row of a list shows. */
    static String row(ListView list, int position) {
        // texts adds a space after every TextView; the trim and replaceAll then collapse a row
        // into single-spaced words, such as a name followed by its number.
        return texts(list.getAdapter().getView(position, null, list)).trim().replaceAll("\\s+", " ");
    }

    /** The position of the row of a list that shows the given words. */
    static int rowWith(ListView list, String text) {
        // Builds each row's view in turn and returns the first match, or -1 when no row contains
        // the text.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (row(list, i).contains(text))
                return i;
        return -1;
    }

    /**
     * Walks the view tree depth first, so texts come out in layout order.
     */
    static String texts(android.view.View view) {
        if (view instanceof android.widget.TextView)
            return ((android.widget.TextView) view).getText() + " ";
        StringBuilder all = new StringBuilder();
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                all.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
        return all.toString();
    }
}
