/*
 * Background service that records the newest call-log entry into the Call_patern table through
 * Database_class, and clears that table once at the start of each month. onCreate loads MYPREFS,
 * which the worker thread started by onStartCommand reads, so it must run first, as the service
 * lifecycle ensures. The thread picks a branch from the day of the month and the firstTime flag,
 * then calls createEntry. createEntry waits five seconds, reads the single newest call and stores
 * it only when it is an outgoing call longer than zero seconds. The stored name comes from the
 * call log's cached name, else from a contacts lookup, else it is null.
 */
package kunal.com.calllimiter;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.provider.CallLog;
import android.provider.ContactsContract.PhoneLookup;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MakingChart extends Service {
    Cursor nameCursor;
    /**
     * Two-digit day of the month, so the 1st formats as "01", which is the value onStartCommand
     * tests for the monthly reset.
     */
    SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
    /**
     * Lets the anonymous Runnable and createEntry hand this service to Database_class as its
     * Context.
     */
    final Context context = this;

    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-mm-dd hh:mm:ss");
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
    String curr;
    SharedPreferences prefs;
    /**
     * MYPREFS flag that limits the monthly wipe to one run on the 1st; an absent key reads as
     * true.
     */
    private static final String FIRST_TIME_KEY = "firstTime";

    /**
     * onBind throws UnsupportedOperationException, so the service can only be started, never
     * bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * The work runs on a new thread because createEntry sleeps and queries content providers,
     * which would block the main thread that delivers this callback. Each start makes its own
     * thread, so starts that overlap can run createEntry at the same time.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("ZAP", "Inside OnstartCommand of the service");

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                Log.d("ZAP", "Inside thread OnstartCommand of the service");

                final Date[] currentDate = new Date[1];
                final String[] todayDate = new String[1];
                Calendar calendar = Calendar.getInstance();
                currentDate[0] = calendar.getTime();
                todayDate[0] = dayFormat.format(currentDate[0]);
                Log.d("Strong", "Today date is " + todayDate[0]);
                // On the 1st, the first run wipes Call_patern and clears the flag, so later runs
                // that day only add entries. For example, with starts at 09:00 and 14:00 on the
                // 1st, the first deletes every row and then inserts, and the second only inserts.
                if (todayDate[0].equalsIgnoreCase("01")) {
                    //delete completely and start entering from the top
                    if (prefs.getBoolean(FIRST_TIME_KEY, true)) {
                        //Do First Run Code Here
                        Log.d("Strong", "databse class is destroyed");


                        Database_class db = new Database_class(context);
                        db.open();
                        db.delete_All_Row("Call_patern");
                        db.close();

                        createEntry();


                        //Record First Run
                        prefs.edit().putBoolean(FIRST_TIME_KEY, false).commit();

                    } else {
                        createEntry();//call creatntry
                    }
                } else {


                    Log.d("ZAP", "Inside else of the thread OnstartCommand of the service");
                    // Any other day sets the flag again, so the wipe happens once more on the next
                    // 1st.
                    prefs.edit().putBoolean(FIRST_TIME_KEY, true).commit();


                    createEntry();

                    Log.d("ZAP", "DAta entered successfully service is running");
                    // Only this branch stops the service after recording; runs on the 1st leave it
                    // running.
                    stopSelf();

                }
            }
        });

        thread.start();


        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand again, possibly with a null intent; the intent is never read here.
        return START_STICKY;
    }


    /**
     * Stores the most recent call only when it is outgoing and lasted at least one second;
     * incoming and missed calls are only logged.
     */
    private void createEntry() {
        Log.d("ZAP", "Inside CreateEntry method of the service");
        try {
            // Blocks the worker thread for five seconds before the query; an interrupt only cuts
            // the wait short, and the query still runs.
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The sort clause ends in "limit 1", so the cursor holds at most the single newest call.
        // With an empty call log there is nothing to record. The cursor is local to each run, so
        // runs of a restarted service don't share one.
        Cursor managedCursor = this.getApplicationContext().getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, CallLog.Calls.DATE + " DESC limit 1");
        // getColumnIndex returns -1 when a column is absent, and each index is looked up once by
        // name before the row is read.
        int number = managedCursor.getColumnIndex(CallLog.Calls.NUMBER);
        int name = managedCursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
        int type = managedCursor.getColumnIndex(CallLog.Calls.TYPE);
        int date = managedCursor.getColumnIndex(CallLog.Calls.DATE);
        int duration = managedCursor.getColumnIndex(CallLog.Calls.DURATION);

        if (!managedCursor.moveToFirst()) {
            managedCursor.close();
            return;
        }

        Log.d("ZAP", "Inside for loop of CreateEntry method of the service");
        String phNumber = managedCursor.getString(number); // mobile number

        String callName = managedCursor.getString(name);//name

        String callType = managedCursor.getString(type); // call type

        String callDate = managedCursor.getString(date);//call date

        String callDuration = managedCursor.getString(duration);//call duration

        // The call log keeps duration in seconds, so "125" parses to 125; a non-numeric value
        // throws NumberFormatException, which nothing here catches.
        int callDurationSec = Integer.parseInt(callDuration);//call duration in sec

        Log.d("ZAP", "phoneNumbetr is " + phNumber + " name is " + callName + " call duration is " + callDuration);


        // TYPE is matched against the CallLog.Calls constants; a type outside the three cases
        // skips the switch, and nothing is stored.
        int dircode = Integer.parseInt(callType);

        switch (dircode) {
            case CallLog.Calls.OUTGOING_TYPE:
                Log.d("ZAP", "outgoing type");

                // Zero-second outgoing calls are skipped, so a duration of "0" stores nothing.
                if (callDurationSec > 0) {
                    if (callName != null) {
                        Database_class db = new Database_class(context);
                        db.open();
                        db.createEntry_pattern(phNumber, callName, callDate, callDurationSec);
                        db.close();

                    } else {
                        // Looks the number up in contacts when the call log has no cached name;
                        // Uri.encode escapes characters such as '+' and spaces in the number.
                        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phNumber));
                        ContentResolver resolver = this.getApplicationContext().getContentResolver();
                        Cursor c = resolver.query(uri, new String[]{PhoneLookup.DISPLAY_NAME}, null, null, null);
                        try {
                            if (c != null && c.getCount() > 0) {
                                // When several contacts share the number, only the first match's
                                // display name is used.
                                c.moveToNext();
                                String contactName = c.getString(c.getColumnIndex(PhoneLookup.DISPLAY_NAME));
                                Log.d("ZAP", "Original is " + phNumber + " name is " + contactName + " call duration is " + callDuration);
                                Database_class db = new Database_class(context);
                                db.open();
                                db.createEntry_pattern(phNumber, contactName, callDate, callDurationSec);
                                db.close();

                            } else {
                                Database_class db = new Database_class(context);
                                db.open();
                                // With no contact match the call is still recorded, with a null
                                // name.
                                db.createEntry_pattern(phNumber, null, callDate, callDurationSec);
                                db.close();
                            }
                        } finally {
                            if (c != null) {
                                c.close();
                            }
                        }
                    }
                }

                break;

            case CallLog.Calls.INCOMING_TYPE:
                Log.d("ZAP", "Incoming type");

                break;

            case CallLog.Calls.MISSED_TYPE:
                Log.d("ZAP", "Missing type");
                break;
        }
        // Reached after every switch branch, so the call-log cursor is closed whether or not a row
        // was stored.
        managedCursor.close();


    }

    @Override
    public void onCreate() {
        super.onCreate();

        // This is the same MYPREFS file that Outgoing and Specific use, and the worker thread in
        // onStartCommand depends on this field being set here first.
        prefs = this.getSharedPreferences("MYPREFS", Context.MODE_PRIVATE);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("ZAP", "service destroyed");


    }

}
