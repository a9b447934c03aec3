/*
 * Reacts to phone state broadcasts by starting or stopping the AutoHangup service, but only while
 * the RUN flag in the MYPREFS preferences is true. With the INC flag on, a ringing state starts
 * AutoHangup and the idle state stops it. With it off, only the idle state acts and stops the
 * service, so one left running ends after the call.
 */
package kunal.com.calllimiter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

public class Camie extends BroadcastReceiver {
    public static final String RUN = "running";
    public static final String INC = "incoming";
    private static final String enSp = "enableSpecific";
    private static final String enEx = "enableExclude";
    /**
     * Static, so these keep their last values between broadcasts; onReceive reloads them on each
     * broadcast before using them.
     */
    private static boolean incoming = false;
    private static boolean inc = false;
    private static boolean specific=false, exclude=false;

    String income;

    String incomingNumber;

    @Override
    public void onReceive(final Context context, Intent intent) {

        Log.d("morgan", "Inside OnRecieve method");

        SharedPreferences prefs = context.getSharedPreferences("MYPREFS", Context.MODE_PRIVATE);
        incoming = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(INC, false);
        specific = prefs.getBoolean(enSp,false);
        exclude = prefs.getBoolean(enEx,false);

        // RUN is read from MYPREFS while INC comes from the default preferences file, so the two
        // switches live in different files.
        if (prefs.getBoolean(RUN, false)) {

            Log.d("SIEVE", "1");

            if (incoming) {
                Log.d("SIEVE", "2");
                if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                    Intent i = new Intent(context, AutoHangup.class);
                    context.startService(i);
                    Log.d("SIEVE", "3");

                } else if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_IDLE)) {

                    Intent i = new Intent(context, AutoHangup.class);
                    context.stopService(i);
                    Log.d("SIEVE", "4");

                }
            } else {
                Log.d("SIEVE", "5");
                if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                    Intent i = new Intent(context, AutoHangup.class);
                    context.stopService(i);
                    Log.d("SIEVE", "6");
                }
            }
        }

    }
}
