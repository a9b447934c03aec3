/*
 * Ends phone calls in response to telephony broadcasts. A ringing call from either of two listed
 * numbers is rejected. An outgoing call is ended ten seconds after the outgoing-call broadcast. If
 * the off-hook broadcast follows an outgoing one, a chronometer and a one-second timer also end
 * that call once 6000 ms have passed. The static outgoing flag joins these broadcasts: the
 * outgoing broadcast sets it, ringing clears it, and off-hook reads it. Calls are ended by
 * reflectively fetching the hidden ITelephony object from TelephonyManager, either inline or
 * through killCall, and the inner listener class ends every ringing call the same way.
 */
package kunal.com.calllimiter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Chronometer;
import android.widget.Toast;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

public class copy_of_PhoneStateReciever extends BroadcastReceiver {

    /**
     * Filled by the ringing branch's reflective lookup and used there to end the call.
     */
    ITelephony telephonyService;
    public static String TAG = "PhoneStateReceiver";
    /**
     * Its base is reset when an outgoing call goes off-hook, and the timer task measures elapsed
     * time from that base.
     */
    Chronometer chrono;
    TelephonyManager tm;
    Context ct;
    /**
     * Milliseconds since the chronometer base, rewritten by each timer check.
     */
    long time;
    /**
     * Static, so its value is shared by every instance of this receiver in the process.
     */
    static boolean outgoing=false;


    /**
     * The Context is kept for the toast and to build the Chronometer, which must exist before any
     * off-hook broadcast is handled.
     */
    public copy_of_PhoneStateReciever(Context st) {
        super();
        ct=st;
        Toast.makeText(ct, "Inside your class ", Toast.LENGTH_LONG).show();
        chrono=new Chronometer(st);
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        final AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The mode is saved before silencing so that the last step of this method can put it back.
        final int ringerMode = am.getRingerMode();

        // Silence the ringer while the broadcast is handled.
        am.setRingerMode(AudioManager.RINGER_MODE_SILENT);

        Log.d("HELL", "Inside OnRecieve");
        if(intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED))
        {
            Log.d("HELL","Inside PHONE_STATE ");
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

            if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                Log.d("HELL", "Phone Is IDLE");
            }

            else if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                // Clearing the flag means answering an incoming call (off-hook) does not start the
                // duration limit.
                outgoing=false;
                final String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                Log.d("HELL", "Incoming call from" + incomingNumber);
                // Reject calls from the blocked numbers. A broadcast without the number matches none.
                if ("+15550100001".equalsIgnoreCase(incomingNumber) || "+15550100002".equalsIgnoreCase(incomingNumber)){
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    try {
                        // Any failure here, such as a missing getITelephony method or a refused
                        // endCall, is caught and only printed, so the call keeps ringing.
                        Class c = Class.forName(tm.getClass().getName());
                        Method m = c.getDeclaredMethod("getITelephony");
                        m.setAccessible(true);
                        telephonyService = (ITelephony) m.invoke(tm);
                        String phoneNumber = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
                        Log.d("INCOMING", phoneNumber);
                        if ((phoneNumber != null)) {
                            telephonyService.endCall();
                            Log.d("HANG UP", phoneNumber);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            else if(state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)){
                // if outgoing is called.
                if(outgoing){
                        // Setting the base to the current time makes elapsed time count from this
                        // off-hook broadcast.
                        chrono.setBase(SystemClock.elapsedRealtime());
                        chrono.start();

                    // The Handler is bound to the thread running onReceive, so each check runs on
                    // that thread rather than on the Timer's thread.
                    final Handler handler = new Handler();
                    final Timer timer = new Timer();
                    // Checks the call duration every second and ends the call after the limit.
                    TimerTask doAsynchronousTask = new TimerTask() {
                        @Override
                        public void run() {
                            handler.post(new Runnable() {
                                public void run() {
                                    try {
                                        // Example: with a base of 100000 and a current time of
                                        // 106000, time is 6000, which reaches 600*10. killCall
                                        // then runs and the timer is cancelled. The timer is
                                        // cancelled even when killCall returns false, and any
                                        // exception only skips that tick.
                                        time=SystemClock.elapsedRealtime()-chrono.getBase();
                                        if (time>=600*10){
                                            killCall(context);
                                            timer.cancel();
                                        }

                                    } catch (Exception e) {
                                    }
                                }
                            });
                        }
                    };
                    // A delay of 0 and a period of 1000 make the first check run at once and then
                    // once every second.
                    timer.schedule(doAsynchronousTask, 0, 1000);

                    }

                Log.d("HELL", "OFF The HOOK");
            }

        }
        else if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)){
            Log.d("HELL", "OutGoing Call Is Made");
            // Setting the flag here lets the next off-hook broadcast start the duration timer.
            outgoing=true;
            //read the outgoing call number
            final String outgoingNumber=intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            Toast.makeText(context, "call is made to "+outgoingNumber, Toast.LENGTH_LONG).show();

            // This 10000 ms delayed end does not depend on the off-hook timer. Whichever fires
            // first ends the call, and exceptions are shown in a toast.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try{
                        killCall(context);
                    }
                    catch (Exception e){
                        Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
                        Log.d("HELL", e.toString());
                    }
                }
            }, 1000*10);

        }
        else {
            Log.d("HELL", "Don't Know what is the intent");

            Log.d(TAG, "PhoneStateReceiver **unexpected intent.action=" + intent.getAction());
        }
        // Restore the ringer mode the user had
        am.setRingerMode(ringerMode);
    }

    /**
     * Returns true only when the reflective endCall invocation completes. Any exception shows a
     * toast and returns false. On success the ringer is set to normal, whatever mode was set
     * before.
     */
    public boolean killCall(Context context)
    {
        boolean result = true;
        Log.d("HELL", "Inside killcall method ");

        try
        {
            //Get the boring old TelephonyManager
            Toast.makeText(context, "The problem is :", Toast.LENGTH_LONG).show();
            TelephonyManager telephonyManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            //Get the getITelephony() method
            Class classTelephony = Class.forName(telephonyManager.getClass().getName());
            Method methodGetITelephony = classTelephony.getDeclaredMethod("getITelephony");

            //Ignore that the method is supposed to be private
            methodGetITelephony.setAccessible(true);

            //Invoke getITelephony() to get the ITelephony interface
            Object telephonyInterface = methodGetITelephony.invoke(telephonyManager);

            //Get the endCall method from ITelephony
            Class telephonyInterfaceClass =
                    Class.forName(telephonyInterface.getClass().getName());
            // getDeclaredMethod searches only the runtime class of the interface object, so
            // endCall must be declared on that class itself.
            Method methodEndCall = telephonyInterfaceClass.getDeclaredMethod("endCall");

            //Invoke endCall()
            Log.d("HELL", "Inside killcall method before invoking endcall() ");
            methodEndCall.invoke(telephonyInterface);
            Log.d("HELL", "Inside killcall method called after ending call");

            final AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

        }
        catch (Exception ex)
        { // Many things can go wrong with reflection calls
            Toast.makeText(context, "The problem is :  "+ex.toString(), Toast.LENGTH_LONG).show();

            result = false;
        }
        return result;
    }

    /**
     * Ends every ringing call whatever the number and silences the ringer first. The ringer goes
     * back to normal when the phone is idle.
     */
    class callStateListener extends PhoneStateListener {

        AudioManager audioManager;
        Context ct;
        public callStateListener( Context ct) {
            this.ct=ct;
            // The AudioManager is fetched once here, so the Context must be usable when the
            // listener is built.
            this.audioManager = (AudioManager) ct.getSystemService(Context.AUDIO_SERVICE);
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            Log.d("HELL"," Inside onCallStateChenged method NOOOOOO");
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    Log.d("HELL"," Phone is Idle NOOOOOOO");
                    // The idle state sets normal mode rather than any earlier mode.
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    // Silencing comes before the reflective end, so the phone stays quiet even if
                    // ending the call fails.
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                    Log.d("HELL"," it is ringing NOOOOOOO");
                    try
                    {
                        Log.d("HELL","Inside try menu_schedule NOOOOOO ");
                        TelephonyManager manager = (TelephonyManager) ct.getSystemService(Context.TELEPHONY_SERVICE);
                        Class c = Class.forName(manager.getClass().getName());
                        Method m = c.getDeclaredMethod("getITelephony");
                        m.setAccessible(true);
                        ITelephony telephony = (ITelephony) m.invoke(manager);
                        Log.d("HELL","Inside try menu_schedule before ending the call NOOOOOO");

                        telephony.endCall();
                        Log.d("HELL","Inside try menu_schedule after ending the call NOOOOO");

                    }
                    catch (Exception e)
                    {
                        // A failure is only logged, and the ringer stays silent until the idle
                        // state resets it.
                        Log.d("", e.getMessage());
                    }
                    break;
            }

        }
    }


    
}
