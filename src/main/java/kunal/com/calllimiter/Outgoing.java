/*
 * Broadcast receiver for outgoing calls that decides, from MYPREFS switches and Database_class
 * lists, whether to start the AutoHangup service for the dialled number. Only the last ten
 * characters of the number are compared, and numbers shorter than ten characters are ignored.
 * Nothing happens unless the running switch is on. Then the Specific switch takes precedence over
 * the Exclude switch, and with neither on every qualifying call starts AutoHangup.
 */
package kunal.com.calllimiter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class Outgoing extends BroadcastReceiver {


    /**
     * INC is read from the default shared preferences, while RUN and the two list keys are read
     * from MYPREFS.
     */
    public static final String INC = "incoming";
    public static final String RUN = "running";
    private static final String enSp = "enableSpecific";
    private static final String enEx = "enableExclude";


    /**
     * These are static, so their values persist across receiver instances until the next onReceive
     * overwrites them.
     */
    private static boolean incoming = false;
    private static boolean inc = false;
    private static boolean specific = false;
    private static boolean exclude = false;
    String number;
    String dialledNumber;


    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d("kunal", "Inside OnRecieve method");


        SharedPreferences prefs = context.getSharedPreferences("MYPREFS", Context.MODE_PRIVATE);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        incoming = preferences.getBoolean(INC, false);
        specific = prefs.getBoolean(enSp, false);
        exclude = prefs.getBoolean(enEx, false);
        dialledNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);


        // Keeps only the last 10 characters, dropping any prefix: "+919876543210" becomes
        // "9876543210". Shorter input such as "12345" skips every check.
        if (dialledNumber.length() >= 10) {
            number = dialledNumber.substring(dialledNumber.length() - 10, dialledNumber.length());
            Log.d("DFS", "number is " + number);


            if (prefs.getBoolean(RUN, false)) {
                Log.d("DFS", "So the main switch is enabled");
                // When both switches are on, Specific wins: the Exclude list is not consulted, and
                // only numbers in the Specific list start AutoHangup.
                if (prefs.getBoolean(enSp, false)) {
                    Log.d("DFS", "So the Specfic switch is enabled");

                    Database_class spec = new Database_class(context);
                    spec.open();


                    if (spec.isSpecific(number)) {
                        Intent i = new Intent(context, AutoHangup.class);
                        context.startService(i);

                        Log.d("DFS", "So the number is in specfic list");
                    }

                    spec.close();


                } else {

                    Log.d("DFS", "So the Specific switch is disabled");

                    // In Exclude mode, every number not found in the Exclude list starts
                    // AutoHangup.
                    if (prefs.getBoolean(enEx, false)) {
                        Log.d("DFS", "So the EXcluded switch is enabled");

                        Database_class excl = new Database_class(context);
                        excl.open();
                        if (excl.isExclude(number)) {
                            Log.d("DFS", "So the number is in excluded list");

                        } else {
                            Log.d("DFS", "So the number is not in  excluded list");
                            Intent i = new Intent(context, AutoHangup.class);
                            context.startService(i);
                        }
                        excl.close();


                    } else {

                        Log.d("DFS", "So the EXcluded switch is disabled");

                        // With neither list switch on, every call of ten or more characters starts
                        // AutoHangup.
                        Intent i = new Intent(context, AutoHangup.class);
                        context.startService(i);
                    }


                }

            }

        }

    }
}
