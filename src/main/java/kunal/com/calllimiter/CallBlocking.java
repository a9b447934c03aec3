package kunal.com.calllimiter;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v7.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.android.internal.telephony.ITelephony;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;

//This whole class is responsible for Blocking
public class CallBlocking extends Service {
    /**
     * This field is static and shared. The listener writes it on each ringing call, and
     * logBlockedCall copies it for its thread at once.
     */
    static String incomingNumber;
    private final Context context = this;
    Context current; // represents service , used by other classes
    //preferences
    SharedPreferences dprefs, prefs;
    //notification
    NotificationManager notificationManager;
    private final String blockingKey = "Blocking", NOT = "notification";
    Boolean notify;
    //Date stuff
    SimpleDateFormat curre = new SimpleDateFormat("hh:mm:ss dd MMM");
    SimpleDateFormat best = new SimpleDateFormat("dd MMM yyyy hh:mm:ss");
    PendingIntent contentIntent;
    public static final String title = "Call Mate", body = "Call Blocking is Active";
    public static final int id = 12895;
    //various types of blockings
    public static final String ALL = "all";
    public static final String UN = "unknown";
    public static final String BEG = "beginswith";

    /**
     * Called by the system when the service is first created.  Do not call this method directly.
     */
    @Override
    public void onCreate() {
        Log.d("FUCK YOU MAN", "service created+ at" + System.currentTimeMillis());
        // The listener is created here, before Blocking registers it from the worker thread in
        // onStartCommand.
        callListener = new CallStateListener(this);
        current = this;
        dprefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs = context.getSharedPreferences("MYPREFS", MODE_PRIVATE);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications default to on when the preference has never been set.
        notify = dprefs.getBoolean(NOT, true);
    }

    /**
     * Called by the system every time a client explicitly starts the service.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // handler that shows a toast once blocking is enabled
        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                // The handler is built on the thread that calls onStartCommand, so the toast is
                // shown there even though the message is sent from the worker thread after
                // Blocking has registered the listener.
                Toast.makeText(context, "Blocking Enabled", Toast.LENGTH_SHORT).show();
            }
        };
        Log.d("FUCK YOU MAN", "In ONstartCommand");
        //set up the thread that will be responsible for showing blocking activated notification
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d("Persistent", "IN OnstartCommand new Thread");
                //intent that opens MainActivity
                Intent i = new Intent(context, MainActivity.class);
                // builds notification
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
                //sets content of the Notification
                mBuilder.setContentTitle(title);
                mBuilder.setContentText(body);
                //sets autocancelling
                mBuilder.setAutoCancel(false);
                //sets icon for the notification
                mBuilder.setSmallIcon(R.drawable.block);

                //sets intent to take the user to MainActivity when the notification is clicked
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // With request code 0 and FLAG_UPDATE_CURRENT, repeated starts reuse one
                // PendingIntent and update its extras rather than creating new ones.
                contentIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.setContentIntent(contentIntent);
                Notification notification = mBuilder.build();
                //notifies start foreground service with corresponding id and notification
                startForeground(id, notification);
                //caches the phone's contacts for the unknown-caller check, then blocks
                loadContacts();
                //executes the appropriate type of blocking through the function below
                Blocking();
                //sends an empty message to handler
                handler.sendEmptyMessage(0);
            }
        }).start();
        // START_STICKY makes the system recreate the service after it is killed. onStartCommand
        // may then get a null intent, which is never read here.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onRebind(Intent intent) {

    }

    /**
     * Called by the system to notify a Service that it is no longer used and is being removed.
     */
    @Override
    public void onDestroy() {
        // stop listening for call state changes; the worker may not have reached Blocking yet
        if (telephonyManager != null)
            telephonyManager.listen(callListener, PhoneStateListener.LISTEN_NONE);
        //removes notification that blocking is active
        notificationManager.cancel(id);
        //marks blocking as turned off
        prefs.edit().putBoolean(this.blockingKey, false).commit();
        Log.d("FUCK YOU MAN", "service destroyed at" + System.currentTimeMillis());
    }

    /**
     * It is assigned only in Blocking, so it is null until a worker has got there. onDestroy uses
     * it to unregister the listener.
     */
    private static TelephonyManager telephonyManager;
    private CallStateListener callListener;

    void Schedule_Blocking() {
        //UNSUPPORTED
        Log.d("LOPEZ", "Inside Schedule blocking");
    }

    /**
     * Copies the phone's contacts into the Contacts table that isContact reads. Numbers are
     * normalised as Contacts_SE does: hyphens and spaces removed, at most the last 10 characters.
     */
    void loadContacts() {
        Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME},
                null, null, null);
        Database_class con = new Database_class(context);
        con.open();
        while (phones.moveToNext()) {
            String number = phones.getString(0).replaceAll("[\\-\\s]", "");
            con.createEntry_con(number.substring(Math.max(0, number.length() - 10)), phones.getString(1));
        }
        con.close();
        phones.close();
    }

    void Blocking() {
        Log.d("LOPEZ", "Inside Simple Blocking");
        //initial telephony manager
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        //tells telephony manager to listen for changes in call state on callListener
        telephonyManager.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    // This inner class is responsible or listening for changes in call state
    // CallStateListener listens for two types of call State
    //1. The call is incoming and can be blocked if the call belongs to blocked number
    //2. The call is ending and state is idle
    // checks for enabled blocking methods and executes blocking accordingly
    class CallStateListener extends PhoneStateListener {

        Context context;
        AudioManager audioManager;
        int curr;
        // true from a ringing call until the next idle, while curr is still to be restored
        boolean rang;

        public CallStateListener(Context context) {
            //constructor for the class which has current context and current audio manager
            this.context = context;
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            //gets current value of ringer mode; each ringing call takes it again
            curr = audioManager.getRingerMode();
            // This sets the outer service's field. onCreate builds the listener before it assigns
            // notificationManager itself, so the field is set twice to the same system service.
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Log.d("strong", "Inside constructor");
        }

        @Override
        public void onCallStateChanged(int state, String num) {
            // num is the number that is currently calling
            Phonenumber.PhoneNumber phoneNumber = null;
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    // Incoming call is registered as ringing NOTE WTH CAPS
                    // the ringer mode the user has now, which the blocking paths and idle restore
                    curr = audioManager.getRingerMode();
                    rang = true;
                    //creates an instance of phonenumberutil to get proper number and respect current locale
                    PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                    //gets instance of telephony manager to get current network locale
                    TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    // A number with a prefix like +91 or +1 carries its country code. Any other
                    // number is read as one of the network's country, as Manual and Calllog do
                    if (num.startsWith("+")) {
                        try {
                            //try adding number with +1 or + 91  to Phonenumber class object
                            phoneNumber = phoneUtil.parse(num, telephony.getNetworkCountryIso());
                        } catch (NumberParseException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // libphonenumber takes the region upper-case. On a US network "2125550100"
                        // and "12125550100" both parse as country code 1 with national number
                        // 2125550100.
                        try {
                            //try adding number with +1 or + 91  to Phonenumber class object
                            phoneNumber = phoneUtil.parse(num, telephony.getNetworkCountryIso().toUpperCase());
                        } catch (NumberParseException e) {
                            e.printStackTrace();
                        }
                    }
                    // number could not be parsed, nothing to check
                    if (phoneNumber == null)
                        break;
                    // prints debug log as it is very important feature
                    Log.d("HOLA", phoneNumber.getNationalNumber() + " it is national number " + phoneNumber.getCountryCode() + " it is country code" + " country is " + telephony.getNetworkCountryIso());
                    //gets incoming number
                    incomingNumber = "" + phoneNumber.getNationalNumber();
                    //debug statements
                    Log.d("Strong", "Incoming number is " + incomingNumber);
                    Log.d("Strong", "Ringing man");
                    // This local shadows the service field but opens the same "MYPREFS" file.
                    SharedPreferences prefs = CallBlocking.this.context.getSharedPreferences("MYPREFS", Context.MODE_PRIVATE);
                    //get boolean values for various types of blocking options
                    //by default all,unknown and startswith are false meaning they are off
                    boolean blockAll = dprefs.getBoolean(ALL, false);
                    boolean blockUnknown = dprefs.getBoolean(UN, false);
                    // This option is read from "MYPREFS", while all and unknown come from the
                    // default preferences. A toggle for begins must therefore be written to
                    // "MYPREFS" to take effect.
                    boolean blockBeginsWith = prefs.getBoolean(BEG, false);
                    //set notification for to be true or false
                    notify = dprefs.getBoolean(NOT, true);
                    Log.d("strong", "all call are " + blockAll + " unknown calls are " + blockUnknown + " begins is " + blockBeginsWith);
                    // if number is whitelisted dont even check anything
                    Database_class whitelist = new Database_class(current);
                    whitelist.open();
                    boolean whitelisted = whitelist.isWhitelist(incomingNumber);
                    whitelist.close();
                    // The whitelist check comes before every mode, so a whitelisted number is
                    // never silenced or rejected, even when all calls are set to be blocked.
                    if (!whitelisted)
                        // If number isnt whitelisted proceed to check for other stuff
                    {
                        // user chosed to block every call
                        if (blockAll == true) {
                            try {
                                Log.d("STRONG", "We will menu_schedule all calls");
                                //set ringer mode to slient
                                audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                                //originally by default you can only end call by pressing on the button on the screen
                                //thankfully for us , android has way of reflection that can be used to get the call
                                //like the call button
                                TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                                // getITelephony is a hidden method, so it is reached by
                                // reflection. Any failure here, whether a missing method, a denied
                                // access or a null result, lands in the catch below before endCall
                                // or the ringer restore runs.
                                Class c = Class.forName(manager.getClass().getName());
                                Method m = c.getDeclaredMethod("getITelephony");
                                m.setAccessible(true);
                                ITelephony telephonyService = (ITelephony) m.invoke(manager); // Get the internal ITelephony object
                                telephonyService.endCall();

                                // logBlockedCall only starts a thread and returns at once. Its
                                // thread logs the incomingNumber of this moment.
                                logBlockedCall();
                                //resume previously set ringer mode
                                audioManager.setRingerMode(curr);

                            } catch (Exception e) {
                                Log.d("Persistence", "error is " + e.getMessage());
                            }
                            return;
                        }
                        // unknown calls selected for blocking
                        if (blockUnknown) {
                            Log.d("STRONG", "We will menu_schedule unknown callls");
                            // unknown calls + beginswith option checked as well
                            if (blockBeginsWith) {
                                Log.d("STRONG", "We will menu_schedule unknown callls + begins with");
                                boolean hasPrefix = false;
                                // we check if number is in contacts
                                Database_class contacts = new Database_class(current);
                                contacts.open();
                                boolean inContacts = contacts.isContact(incomingNumber);
                                contacts.close();
                                //we check if number is in our list
                                Database_class blacklist = new Database_class(current);
                                blacklist.open();
                                boolean listed = blacklist.isBlacklisted(incomingNumber);
                                blacklist.close();
                                //we check currently incoming number begins with any of the number in our begins with db
                                // we check that by comparing current number to all numbers in db and using startWith method
                                Database_class prefixes = new Database_class(current);
                                prefixes.open();
                                Log.d("Strong", "ui is opened ");
                                Cursor prefixRows;
                                prefixRows = prefixes.isBegin(incomingNumber);
                                if (prefixRows != null) {
                                    // On an empty cursor moveToFirst leaves it after the last row,
                                    // so the loop body never runs and hasPrefix stays false.
                                    // Column 1 is read as the prefix.
                                    prefixRows.moveToFirst();
                                    while (!prefixRows.isAfterLast()) {
                                        Log.d("Strong", "number comparing is " + prefixRows.getString(1) + " to " + num);
                                        // The comparison is made against num as it rang, not
                                        // incomingNumber. So "+15551234567" starts with "+1" but
                                        // not with "1", and a stored prefix only matches if it is
                                        // written in the same form as the ringing number.
                                        if (num.startsWith(prefixRows.getString(1))) {
                                            hasPrefix = true;
                                            break;
                                        }
                                        prefixRows.moveToNext();
                                    }
                                    prefixRows.close();
                                }

                                prefixes.close();
                                Log.d("Strong", "h is " + listed + " u is " + inContacts + " beg is " + hasPrefix);
                                //if number is not in our list, is in contacts and doesnt begin with a listed prefix then we let it go
                                if (!listed && inContacts && !hasPrefix)
                                    return;
                                //otherwise we dont let it go
                                try {
                                    //call is rejected and we execute blocking accordingly
                                    audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                                    TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                                    Class c = Class.forName(manager.getClass().getName());
                                    Method m = c.getDeclaredMethod("getITelephony");
                                    m.setAccessible(true);
                                    ITelephony telephonyService = (ITelephony) m.invoke(manager); // Get the internal ITelephony object
                                    telephonyService.endCall();

                                    logBlockedCall();
                                    audioManager.setRingerMode(curr);

                                } catch (Exception e) {
                                    Log.d("Persistence", "error is " + e.getMessage());
                                }
                                return;
                            }
                            //if we have reached here it means beginswith option isnt selected
                            Log.d("STRONG", "We will menu_schedule");
                            //we check if number is in contacts
                            Database_class contacts = new Database_class(current);
                            contacts.open();
                            boolean inContacts = contacts.isContact(incomingNumber);
                            contacts.close();
                            // we check if number is in our list
                            Database_class blacklist = new Database_class(current);
                            blacklist.open();
                            boolean listed = blacklist.isBlacklisted(incomingNumber);
                            blacklist.close();
                            // if number is not in our list and it is in contacts dont block it
                            if (!listed && inContacts)
                                return;
                            // if number is in our list or not in contacts then block it
                            try {
                                audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                                TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                                Class c = Class.forName(manager.getClass().getName());
                                Method m = c.getDeclaredMethod("getITelephony");
                                m.setAccessible(true);
                                ITelephony telephonyService = (ITelephony) m.invoke(manager); // Get the internal ITelephony object
                                telephonyService.endCall();

                                logBlockedCall();
                                audioManager.setRingerMode(curr);

                            } catch (Exception e) {
                                Log.d("Persistence", "error is " + e.getMessage());
                            }
                            return;
                        }
                        // this above block covers unknown calls + begins option

                        // following section covers begins option only
                        if (blockBeginsWith) {

                            boolean hasPrefix = false;
                            Log.d("STRONG", "We will menu_schedule list calls");
                            //check if number is in our number list
                            Database_class blacklist = new Database_class(current);
                            blacklist.open();
                            boolean listed = blacklist.isBlacklisted(incomingNumber);
                            blacklist.close();

                            // we check if number is in one of our begin numbers
                            Database_class prefixes = new Database_class(current);
                            prefixes.open();
                            Log.d("Strong", "ui is opened ");
                            Cursor prefixRows;
                            prefixRows = prefixes.isBegin(incomingNumber);
                            if (prefixRows != null) {
                                prefixRows.moveToFirst();
                                while (!prefixRows.isAfterLast()) {
                                    Log.d("Strong", "number comparing is " + prefixRows.getString(1) + " to " + num);
                                    // This is the same prefix rule as the unknown plus begins
                                    // branch. It matches against num as it rang, not the
                                    // national incomingNumber.
                                    if (num.startsWith(prefixRows.getString(1))) {
                                        hasPrefix = true;
                                        break;
                                    }
                                    prefixRows.moveToNext();
                                }
                                prefixRows.close();
                            }

                            prefixes.close();
                            //number is in list or begins with a listed prefix
                            if (listed || hasPrefix) {
                                try {
                                    // reject the call
                                    audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                                    TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                                    Class c = Class.forName(manager.getClass().getName());
                                    Method m = c.getDeclaredMethod("getITelephony");
                                    m.setAccessible(true);
                                    ITelephony telephonyService = (ITelephony) m.invoke(manager); // Get the internal ITelephony object
                                    telephonyService.endCall();

                                    logBlockedCall();
                                    audioManager.setRingerMode(curr);

                                } catch (Exception e) {
                                    Log.d("Persistence", "error is " + e.getMessage());
                                }
                            }
                            return;
                        }

                        //This below block covers only the List of Numbers option
                        Log.d("STRONG", "We will menu_schedule list calls");
                        // check if number is in rejectlist
                        Database_class blacklist = new Database_class(current);
                        blacklist.open();
                        boolean listed = blacklist.isBlacklisted(incomingNumber);
                        blacklist.close();

                        // This is the fallback when none of the three options is set. Only a
                        // blacklisted number is blocked.
                        if (listed) {
                            //reject call if its in here
                            try {
                                audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                                TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                                Class c = Class.forName(manager.getClass().getName());
                                Method m = c.getDeclaredMethod("getITelephony");
                                m.setAccessible(true);
                                ITelephony telephonyService = (ITelephony) m.invoke(manager); // Get the internal ITelephony object
                                telephonyService.endCall();

                                logBlockedCall();
                                audioManager.setRingerMode(curr);
                            } catch (Exception e) {
                                Log.d("Persistence", "error is " + e.getMessage());
                            }

                        }

                    }
                    break;

                // Other states such as off-hook match no case and are ignored.
                case TelephonyManager.CALL_STATE_IDLE:
                    // the call is ended which means we need to bring back ringer to normal
                    Log.d("Strong", " Phone is Idle NOOOOOOO" + System.currentTimeMillis());
                    Log.d("Persistent", "Inside CallStatechanged phone is IDLE");
                    // This restores the ringer taken when the last call rang, once, so a mode the
                    // user picks later stays. It also covers the blocking paths where an exception
                    // skipped the restore inside the try block, leaving the phone silent until the
                    // call ends.
                    if (rang)
                        audioManager.setRingerMode(curr);
                    rang = false;
                    break;


            }
        }
    }

    //This method basically gets name from contacts list and prints it in notification and appends number to saved database
    // This method is only called when a call is rejected
    //Parsing internal databases at com.android.contacts

    private void logBlockedCall() {
        // the number that rang now, before a later call changes the shared field
        final String incomingNumber = CallBlocking.incomingNumber;
        // A one-element array lets the anonymous thread below assign the name, since captured
        // locals must be effectively final.
        final String[] name = new String[1];
        //thread so as to not block callers
        new Thread(new Runnable() {
            @Override
            public void run() {
                Calendar.getInstance();

                // stores the blocked number in our database
                Database_class entry = new Database_class(context);
                entry.open();
                //looks for name for the incoming number in contacts
                Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI
                        , Uri.encode(incomingNumber));

                Cursor cursor = getContentResolver().query(uri, new String[]{
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME}
                        , incomingNumber, null, null);
                // found name? then add it to database along with time of creation
                if (cursor.moveToFirst()) {
                    name[0] = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    // The log entry is written with the contact's display name and the current
                    // time in milliseconds.
                    entry.createEntry_Log(incomingNumber, name[0], System.currentTimeMillis());
                    entry.close();
                    //only print name in Notification if notofications are enabled
                    if (notify == true) {
                        // builds notification which will be shown in notification drawer
                        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
                        mBuilder.setContentTitle("Blocked Call");
                        mBuilder.setContentText("Blocked call from " + name[0]);
                        mBuilder.setAutoCancel(true);
                        mBuilder.setSmallIcon(R.mipmap.missed_call);
                        //sets intent which will be called when user taps on the notification
                        Intent n = new Intent(context, Blocking_Logs.class);
                        n.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, n, PendingIntent.FLAG_UPDATE_CURRENT);
                        mBuilder.setContentIntent(pendingIntent);
                        Notification notification = mBuilder.build();
                        // The fixed id means each new blocked-call notification replaces the
                        // previous one instead of stacking.
                        notificationManager.notify(5678, notification);
                    }
                } else {
                    // name is not found so no need to add name to fields
                    entry.createEntry_Log(incomingNumber, null, System.currentTimeMillis());
                    entry.close();
                    if (notify == true) {

                        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
                        mBuilder.setContentTitle("Blocked Call");
                        mBuilder.setContentText("Blocked call from " + incomingNumber);
                        mBuilder.setAutoCancel(true);
                        mBuilder.setSmallIcon(R.mipmap.missed_call);
                        Intent n = new Intent(context, Blocking_Logs.class);
                        n.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, n, PendingIntent.FLAG_UPDATE_CURRENT);
                        mBuilder.setContentIntent(pendingIntent);
                        Notification notification = mBuilder.build();
                        notificationManager.notify(5678, notification);
                    }

                }
                cursor.close();
            }
        }).start();
        return;
    }
}
