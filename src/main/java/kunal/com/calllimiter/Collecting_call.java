/*
 * Watches phone state broadcasts to spot the end of an outgoing call and then starts the
 * MakingChart service; OFFHOOK sets out, RINGING sets inc, and IDLE checks and resets both.
 */
package kunal.com.calllimiter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

public class Collecting_call extends BroadcastReceiver {

    /**
     * Static so one call's history survives across separate broadcasts until IDLE clears it.
     */
    static boolean inc = false, out = false;


    @Override
    public void onReceive(final Context context, Intent intent) {

        Log.d("ZAP ", "inside the on recieve method of new receiver");


        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

        if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {

            Log.d("ZAP", "Phone is IDLE and outgoing call was " + out);

            // Off-hook without ringing means this device placed the call: OFFHOOK then IDLE starts
            // MakingChart, but RINGING, OFFHOOK, IDLE does not.
            if (out && !inc) {
                Intent i = new Intent(context, MakingChart.class);
                context.startService(i);

                Log.d("ZAP", "Phone is agsin IDLE and outgoing call was " + out);

            }


            out = false;
            inc = false;
        } else if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
            inc = true;
            Log.d("ZAP", "Phone is Ringing");
        } else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
            Log.d("ZAp", "Someone piced up the phone");
            out = true;
        }


    }




}
