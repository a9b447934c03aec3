/*
 * Copies recent outgoing calls from the call log into the app database on a background thread.
 * That thread walks the call log newest first and keeps only outgoing calls with a nonzero
 * duration. It stops at the first such call older than 31 days and writes each kept call through
 * Database_class.createEntry_pattern, then closes the cursor and stops the service.
 */
package kunal.com.calllimiter;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.provider.CallLog;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;

public class ContactsLoading extends Service {


    Cursor managedCursor_n;
    final Context context = this;
    public Database_class entry;

    Date before;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; the service only works when started.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.d("KILLI", "Service 2 started");

        // The query and database writes run on this thread rather than on the main thread that
        // calls onStartCommand.
        new Thread(new Runnable() {

            @Override
            public void run() {



                Calendar cal = Calendar.getInstance();
                // Cut-off point: the current time minus 31 days.
                cal.add(Calendar.DATE, -31);
                before = cal.getTime();

                final String dat_n[] = new String[1];

                managedCursor_n = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                        null, null, null,CallLog.Calls.DATE + " DESC");
                int number_n = managedCursor_n.getColumnIndex( CallLog.Calls.NUMBER );
                int nam_n = managedCursor_n.getColumnIndex( CallLog.Calls.CACHED_NAME);
                int type_n = managedCursor_n.getColumnIndex( CallLog.Calls.TYPE );
                int date_n = managedCursor_n.getColumnIndex( CallLog.Calls.DATE);
                int duration_n = managedCursor_n.getColumnIndex( CallLog.Calls.DURATION);

                // The cursor starts before the first row, so this first moveToNext lands on the
                // newest call.
                managedCursor_n.moveToNext();
                while ( !managedCursor_n.isAfterLast() ) {

                    String callDuration_n = managedCursor_n.getString(duration_n);
                    // DURATION is in seconds; rows with a zero duration are skipped before any
                    // other column is read.
                    int dur_n = Integer.parseInt(callDuration_n);

                    if (dur_n != 0) {
                        String callType_n = managedCursor_n.getString(type_n);
                        int dircode = Integer.parseInt(callType_n);

                        if(dircode==CallLog.Calls.OUTGOING_TYPE) {

                            String phNumber_n = managedCursor_n.getString(number_n);
                            String name_n = managedCursor_n.getString(nam_n);
                            String callDate_n = managedCursor_n.getString(date_n);
                            // Only outgoing calls with a nonzero duration reach the cut-off check,
                            // so older incoming rows never end the loop; e.g. an outgoing call 40
                            // days old is earlier than the 31-day cut-off and ends it, while one
                            // 30 days old is written.
                            Date callDayTime_n = new Date(Long.valueOf(callDate_n));

                            // Stores the call's epoch milliseconds, as MakingChart and FragA do.
                            dat_n[0] = callDate_n;


                            // calls are sorted newest first, so stop at the first one older than 31 days
                            if(before.compareTo(callDayTime_n)>0) {
                                Log.d("HELL", "before is "+before.toString());
                                Log.d("HELL", "callDayTime is "+callDayTime_n.toString());
                                break;
                            }


                            // With no cached contact name the entry stores null as the name; each
                            // row opens and closes its own Database_class.
                            if (name_n == null) {

                                entry = new Database_class(context);
                                entry.open();
                                // Writes the number, the name or null, the epoch-millisecond
                                // string and the duration in seconds.
                                entry.createEntry_pattern(phNumber_n, null, dat_n[0], dur_n);
                                entry.close();

                                Log.d("DATA", "Entered into database");
                            } else {
                                entry = new Database_class(context);
                                entry.open();
                                entry.createEntry_pattern(phNumber_n, name_n, dat_n[0], dur_n);
                                entry.close();
                                Log.d("DATA", "Entered into database");
                            }
                        }
                    }

                    managedCursor_n.moveToNext();

                } //while long loop for fetching details about outgoing call done

                managedCursor_n.close();

                // Stops the service once the whole pass is done, called from the worker thread
                // after the cursor is closed.
                stopSelf();




            }
        }).start();


        // START_STICKY asks the system to recreate the service if its process is killed while it
        // is started.
        return START_STICKY;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("KILLI", "Service 2 destroyed");
    }
}
