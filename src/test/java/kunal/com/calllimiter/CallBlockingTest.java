/*
 * Covers the CallBlocking service and the rules it applies to a ringing call, along with its start
 * at boot and the Blocking_Logs screen. The Blacklist switch starts the service; the test then
 * builds and runs it by hand and waits for its toast. ring makes the phone go from idle to ringing
 * and counts ended calls, then waits for the Log row that a blocked call leaves. Settings come
 * from two places: the default preferences ("all", "unknown") and MYPREFS ("Blocking",
 * "beginswith"). NumberList, Whitelist and the contacts decide which calls are ended.
 */
package kunal.com.calllimiter;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import com.rey.material.widget.Switch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import phone.PhoneShadow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Call blocking: its switch, its start at boot, its rules for a ringing call, and its log. */
public class CallBlockingTest extends AppTest {

    /**
     * All three carry +1, which ring removes with substring(2) to match the national numbers in
     * the Log.
     */
    private static final String ANN = "+16502530000", BOB = "+12125550100", CAROL = "+14155550123";

    /** Turns blocking on from the Blacklist tab and runs the service that the switch starts. */
    private static ServiceController<CallBlocking> startBlocking(MainActivity activity) throws Exception {
        switch1(activity).setChecked(true);
        // The switch only asks for the service to start; the test builds it from that intent so
        // that onCreate and onStartCommand really run.
        Intent started = shadowOf(app()).getNextStartedService();
        ServiceController<CallBlocking> service = Robolectric.buildService(CallBlocking.class, started).create().startCommand(0, 1);
        waitFor(() -> "Blocking Enabled".equals(toast()));
        return service;
    }

    private static Switch switch1(MainActivity activity) {
        return (Switch) fragment(activity, MainFragblock.class).getView().findViewById(R.id.switch1);
    }

    /** A call from a +1 number rings; true when the app ended it, once it has logged it. */
    private static boolean ring(String number) throws Exception {
        int ended = PhoneShadow.endedCalls;
        // Returning to idle first makes every ring a fresh change from idle to ringing, even for a
        // number that just rang.
        shadowOf(telephony()).setCallState(TelephonyManager.CALL_STATE_IDLE);
        shadowOf(telephony()).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
        // A call that was not ended returns false at once, without waiting for a Log row.
        if (PhoneShadow.endedCalls == ended)
            return false;
        // The logged number is followed by a space and the time, so contains matches only a whole
        // number; for the unprefixed number rung later, substring(2) drops two digits and still
        // matches.
        waitFor(() -> rows("Log").contains(number.substring(2) + " "));
        return true;
    }

    private static void setting(String key, boolean on) {
        // The keys "all" and "unknown" live in the default preferences, as the settings screen
        // writes them.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean(key, on).commit();
    }

    @Test
    public void switchStartsAndStopsBlocking() throws Exception {
        MainActivity activity = startApp().get();
        ServiceController<CallBlocking> service = startBlocking(activity);
        Notification active = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Call Blocking is Active", active.extras.getString(Notification.EXTRA_TEXT));
        // Starting the service records "Blocking" in MYPREFS, which BootUp reads.
        assertTrue(app().getSharedPreferences("MYPREFS", 0).getBoolean("Blocking", false));

        switch1(activity).setChecked(false);
        assertEquals(CallBlocking.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        // Blocking is cleared only once the service is destroyed, not when the stop is requested.
        service.destroy();
        assertFalse(app().getSharedPreferences("MYPREFS", 0).getBoolean("Blocking", true));
        // With the service gone, even a listed caller rings through.
        assertFalse(ring(ANN));
    }

    @Test
    public void bootStartsBlockingOnlyWhenItWasOn() {
        new BootUp().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        // With "Blocking" unset, boot starts nothing.
        assertNull(shadowOf(app()).getNextStartedService());
        app().getSharedPreferences("MYPREFS", 0).edit().putBoolean("Blocking", true).commit();
        new BootUp().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(CallBlocking.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void listedNumbersAreEndedLoggedAndNotified() throws Exception {
        addContact("Ann", ANN);
        addRow("NumberList", "6502530000", "Ann");
        addRow("NumberList", "2125550100", null);
        startBlocking(startApp().get());
        AudioManager audio = app().getSystemService(AudioManager.class);
        // The ringer mode is set so the test can check that blocking a call leaves it unchanged.
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);

        assertTrue(ring(ANN));
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertTrue(rows("Log").startsWith("6502530000 Ann "));
        // The notification with id 5678 names the caller by contact name when there is one.
        waitFor(() -> "Blocked call from Ann".equals(blockedCall()));

        assertTrue(ring(BOB));
        assertTrue(rows("Log").contains("2125550100 null "));
        // With no name stored, the notification shows the number instead.
        waitFor(() -> "Blocked call from 2125550100".equals(blockedCall()));
        Intent tap = shadowOf(blockedNotification().contentIntent).getSavedIntent();
        assertEquals(Blocking_Logs.class.getName(), tap.getComponent().getClassName());
        // The same number rung without +1 is still ended.
        assertTrue(ring("2125550100"));

        // A caller who is in no table rings through.
        assertFalse(ring(CAROL));
    }

    private static Notification blockedNotification() {
        return shadowOf(app().getSystemService(NotificationManager.class)).getNotification(5678);
    }

    private static String blockedCall() {
        Notification blocked = blockedNotification();
        return blocked == null ? null : blocked.extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void allEndsEveryCallButWhitelistedOnes() throws Exception {
        // "all" ends every call except one from a number in the Whitelist table.
        setting("all", true);
        addRow("Whitelist", "2125550100", "Bob");
        startBlocking(startApp().get());
        assertTrue(ring(CAROL));
        assertFalse(ring(BOB));
    }

    @Test
    public void unknownLetsContactsRingUnlessListed() throws Exception {
        // "unknown" ends calls from numbers that are not contacts, and contacts still in
        // NumberList are ended too.
        setting("unknown", true);
        addContact("Ann", "+1 650-253-0000");
        // This contact's number is stored in a different format, yet it is still matched against
        // its NumberList row.
        addContact("Bob", "(212) 555-0100");
        addRow("NumberList", "2125550100", "Bob");
        startBlocking(startApp().get());
        assertFalse(ring(ANN));
        assertTrue(ring(BOB));
        assertTrue(ring(CAROL));
    }

    @Test
    public void beginsWithEndsNumbersWithAStoredPrefix() throws Exception {
        // With "beginswith" on, the prefix row ends any number that starts with it, and
        // whole-number rows still match as before.
        app().getSharedPreferences("MYPREFS", 0).edit().putBoolean("beginswith", true).commit();
        addRow("NumberList", "+1650", "0545");
        addRow("NumberList", "2125550100", "Bob");
        startBlocking(startApp().get());
        assertTrue(ring("+16505550199"));
        assertTrue(ring(BOB));
        assertFalse(ring(CAROL));
    }

    @Test
    public void unknownWithBeginsWithEndsPrefixedContacts() throws Exception {
        // With both settings, a contact whose number starts with the prefix is ended, any other
        // contact rings, and a non-contact is ended.
        setting("unknown", true);
        app().getSharedPreferences("MYPREFS", 0).edit().putBoolean("beginswith", true).commit();
        addRow("NumberList", "+1650", "0545");
        addContact("Ann", ANN);
        addContact("Bob", BOB);
        startBlocking(startApp().get());
        assertTrue(ring(ANN));
        assertFalse(ring(BOB));
        assertTrue(ring(CAROL));
    }

    @Test
    public void blockingLogsMoveDeleteAndClear() {
        Database_class db = new Database_class(app()).open();
        // The third argument is the time in milliseconds since the epoch, which the list shows as
        // a date.
        db.createEntry_Log("6502530000", "Ann", 1700000000000L);
        db.createEntry_Log("2125550100", null, 1700000100000L);
        db.close();
        Blocking_Logs logs = Robolectric.buildActivity(Blocking_Logs.class).setup().get();
        ListView list = (ListView) logs.findViewById(R.id.listView1);
        // Each row shows the name (or only the number when there is no name), then the number and
        // the date.
        assertTrue(row(list, 0).startsWith("Ann 6502530000 14 Nov 2023"));
        assertTrue(row(list, 1).startsWith("2125550100 14 Nov 2023"));

        list.performItemClick(null, 0, 0);
        // The first choice copies the entry into the phone's call log as an incoming call, keeping
        // its number, name and time.
        chooseItem(0);
        Cursor calls = app().getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null);
        assertTrue(calls.moveToFirst());
        assertEquals("6502530000 Ann 1700000000000 " + CallLog.Calls.INCOMING_TYPE,
                calls.getString(calls.getColumnIndex(CallLog.Calls.NUMBER)) + " " + calls.getString(calls.getColumnIndex(CallLog.Calls.CACHED_NAME))
                        + " " + calls.getLong(calls.getColumnIndex(CallLog.Calls.DATE)) + " " + calls.getInt(calls.getColumnIndex(CallLog.Calls.TYPE)));
        calls.close();

        list.performItemClick(null, 1, 0);
        // The second choice deletes the entry, after a confirmation that names the caller.
        chooseItem(1);
        assertEquals("Are you sure you want to delete 2125550100 ?", message());
        pressButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("6502530000 Ann 1700000000000", rows("Log"));

        // button1 empties the whole Log table and the list.
        logs.findViewById(R.id.button1).performClick();
        idle();
        assertEquals("", rows("Log"));
        assertEquals(0, list.getAdapter().getCount());
    }
}
