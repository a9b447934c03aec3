/*
 * Covers the Auto hangup tab and the receivers and service that act on its settings. The tab
 * writes minutes, seconds and running into the "MYPREFS" preferences. The Outgoing and Camie
 * receivers are called directly with broadcast intents and start AutoHangup depending on running,
 * the incoming setting and the Specific and Exclude tables. The service is then driven by hand on
 * the main looper clock, to show that it ends the call once the limit is reached or stops when its
 * notification is tapped. The last tests fill the three number lists through Contacts_SE and read
 * their tables back.
 */
package kunal.com.calllimiter;

import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rey.material.widget.Switch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

import phone.PhoneShadow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Auto hangup tab, the calls that start AutoHangup, and its Specific, Exclude and Whitelist lists. */
public class AutoHangupTest extends AppTest {

    /**
     * Mode 0 is Context.MODE_PRIVATE; every setting that this tab and the receivers use is read
     * from this file.
     */
    private static SharedPreferences prefs() {
        return app().getSharedPreferences("MYPREFS", 0);
    }

    private static View autoHangup(MainActivity activity) {
        return fragment(activity, MainFragcall.class).getView();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Tapping a row opens a dialog holding R.id.editText, and the positive button stores what was
     * typed.
     */
    private static void enter(View tab, int row, String value) {
        tab.findViewById(row).performClick();
        ((EditText) dialog().findViewById(R.id.editText)).setText(value);
        pressButton(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void minutesAndSecondsTakeOnlyWholeNumbers() {
        View tab = autoHangup(startApp().get());
        // A whole number is saved both in the preferences and on the tab's label.
        enter(tab, R.id.linear1, "3");
        assertEquals(3, prefs().getInt("minutes", 0));
        assertEquals("3", text(tab, R.id.textView3));
        // This value is too large for an int, so it is rejected with a toast and minutes keeps 3.
        enter(tab, R.id.linear1, "99999999999");
        assertEquals("Enter a valid Value", toast());
        assertEquals(3, prefs().getInt("minutes", 0));
        // A decimal is also rejected, so no seconds key is ever written and the label keeps its
        // initial "0".
        enter(tab, R.id.linear2, "1.5");
        assertEquals("Enter a valid Value", toast());
        assertFalse(prefs().contains("seconds"));
        assertEquals("0", text(tab, R.id.textView4));
    }

    @Test
    public void switchAndButtonTurnAutoHangupOnAndOff() {
        View tab = autoHangup(startApp().get());
        Switch enable = (Switch) tab.findViewById(R.id.switch1);
        // Switching on with no minutes stored writes a default of 2, and hides the FAB that
        // otherwise turns the feature on.
        enable.setChecked(true);
        assertTrue(prefs().getBoolean("running", false));
        assertEquals(2, prefs().getInt("minutes", 0));
        assertEquals("Enable", text(tab, R.id.textView8));
        assertEquals(View.INVISIBLE, tab.findViewById(R.id.fab1).getVisibility());

        enable.setChecked(false);
        assertFalse(prefs().getBoolean("running", true));
        assertEquals("Switch to Enable", text(tab, R.id.textView9));
        // With the feature off, the FAB is the other way to turn it on, and it checks the switch
        // to match.
        tab.findViewById(R.id.fab1).performClick();
        assertTrue(prefs().getBoolean("running", false));
        assertTrue(enable.isChecked());
    }

    /** An outgoing call is dialled; true when it started AutoHangup. */
    private static boolean dial(String number) {
        // The receiver is constructed and called directly, so the test depends only on what
        // onReceive does with the intent.
        new Outgoing().onReceive(app(), new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
        return startedAutoHangup();
    }

    private static boolean startedAutoHangup() {
        // getNextStartedService removes the intent it returns, so each dial sees only the service
        // started by that call.
        Intent started = shadowOf(app()).getNextStartedService();
        return started != null && started.getComponent().getClassName().equals(AutoHangup.class.getName());
    }

    @Test
    public void outgoingCallsStartAutoHangupByTheLists() {
        // running is unset at the start, so no call starts AutoHangup.
        assertFalse(dial("+16502530000"));
        prefs().edit().putBoolean("running", true).commit();
        assertTrue(dial("+16502530000"));
        // Even with running set, this short number does not start the service.
        assertFalse(dial("555 0100"));

        // Rows are stored without the +1 that the dialled numbers carry, yet the dialled numbers
        // below match them.
        addRow("Specific", "6502530000", "Ann");
        addRow("Exclude", "2125550100", "Bob");
        prefs().edit().putBoolean("enableSpecific", true).putBoolean("enableExclude", true).commit();
        // With Specific enabled, only numbers in that table start the service; the next number is
        // in neither table.
        assertTrue(dial("+16502530000"));
        assertFalse(dial("+14155550123"));

        // With only Exclude left on, an excluded number is skipped even when dialled without +1,
        // and any other number starts the service.
        prefs().edit().putBoolean("enableSpecific", false).commit();
        assertFalse(dial("2125550100"));
        assertTrue(dial("+14155550123"));
    }

    private static void phoneState(String state) {
        new Camie().onReceive(app(), new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
    }

    @Test
    public void ringingStartsAutoHangupOnlyWithTheIncomingSetting() {
        prefs().edit().putBoolean("running", true).commit();
        // Ringing alone does not start the service, because the default preference "incoming" is
        // unset.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        assertFalse(startedAutoHangup());
        // Going idle stops AutoHangup here even though it was never started.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals(AutoHangup.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());

        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("incoming", true).commit();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        assertTrue(startedAutoHangup());
    }

    /** A call is under way and a dialled call has started AutoHangup, with a limit of 2 seconds. */
    private static ServiceController<AutoHangup> callWithLimit() {
        // Minutes 0 and seconds 2 make a limit of 2 seconds in total.
        prefs().edit().putBoolean("running", true).putInt("minutes", 0).putInt("seconds", 2).commit();
        // Puts the phone off hook, so there is a call under way for the service to end.
        shadowOf(telephony()).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        dial("+16502530000");
        // Creates the service from the intent the dial started and delivers its first start
        // command, with flags 0 and start id 1.
        return Robolectric.buildService(AutoHangup.class, shadowOf(app()).getNextStartedService()).create().startCommand(0, 1);
    }

    @Test
    public void autoHangupEndsTheCallAfterTheLimit() {
        ServiceController<AutoHangup> service = callWithLimit();
        Notification ongoing = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Tap to cancel Auto-Hangup", ongoing.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Call will be disconnected after 2 seconds", toast());
        // At 1900 ms nothing has ended; 100 ms more reaches exactly the 2000 ms limit, and the
        // call ends once before the service stops itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(0, PhoneShadow.endedCalls);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, PhoneShadow.endedCalls);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void tappingTheNotificationCancelsTheHangup() throws Exception {
        ServiceController<AutoHangup> service = callWithLimit();
        // A second start command, with start id 2, is delivered before the notification is tapped.
        service.startCommand(0, 2);
        // Sending the notification's content intent has the same effect as a user tapping it.
        shadowOf(service.get()).getLastForegroundNotification().contentIntent.send();
        idle();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        // Running the looper 10 seconds, well past the 2-second limit, shows that no hangup is
        // still pending after the service is destroyed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(0, PhoneShadow.endedCalls);
        assertEquals(TelephonyManager.CALL_STATE_OFFHOOK, telephony().getCallState());
    }

    /** Adds the contact of the given name through the list's FAB and Contacts_SE. */
    private static void addFromContacts(Specific list, int hell, String name) throws Exception {
        list.findViewById(R.id.fab1).performClick();
        // peek leaves the intent in place, so open can still take it after the HELL extra has been
        // checked.
        Intent intent = shadowOf(app()).peekNextStartedActivity();
        // The tests pass HELL 1 from Specific, 2 from Exclude and 3 from Whitelist.
        assertEquals(hell, intent.getIntExtra("HELL", 0));
        final Contacts_SE contacts = open(Contacts_SE.class);
        final ListView rows = (ListView) contacts.findViewById(R.id.listView1);
        // Contacts_SE fills its list on another thread, so the test waits until the adapter exists
        // and has rows.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        BlacklistTest.tick(rows, rowWith(rows, name));
        // button2 saves the ticked contacts into the table of the calling list.
        contacts.findViewById(R.id.button2).performClick();
    }

    @Test
    public void specificListAddsFromContactsAndDeletes() throws Exception {
        addContact("Ann", "+1 650-253-0000");
        autoHangup(startApp().get()).findViewById(R.id.specific).performClick();
        // Built through a controller so the test can later replay the screen's lifecycle.
        ActivityController<Specific> screen = Robolectric.buildActivity(Specific.class, shadowOf(app()).getNextStartedActivity()).setup();
        Specific specific = screen.get();
        ((Switch) specific.findViewById(R.id.switch1)).setChecked(true);
        assertTrue(prefs().getBoolean("enableSpecific", false));

        addFromContacts(specific, 1, "Ann");
        // Going through stop and resume again reloads the list from the table that Contacts_SE
        // wrote.
        screen.pause().stop().restart().start().resume();
        ListView list = (ListView) specific.findViewById(R.id.listView1);
        // The row shows the name before the number, while the table keeps the number first.
        assertEquals("Ann 6502530000", row(list, 0));
        // Tapping a row asks before deleting it, and the positive button removes it from both the
        // table and the adapter.
        list.performItemClick(null, 0, 0);
        pressButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", rows("Specific"));
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void excludeAndWhitelistListsShowTheirOwnTables() throws Exception {
        addContact("Ann", "+1 650-253-0000");
        MainActivity activity = startApp().get();
        autoHangup(activity).findViewById(R.id.exclude).performClick();
        // The same Specific class serves this list, with the Exclude table chosen by what the tab
        // put into the intent.
        Specific exclude = open(Specific.class);
        ((Switch) exclude.findViewById(R.id.switch1)).setChecked(true);
        // The switch on this screen sets only enableExclude, leaving enableSpecific untouched.
        assertTrue(prefs().getBoolean("enableExclude", false));
        assertFalse(prefs().getBoolean("enableSpecific", false));
        addFromContacts(exclude, 2, "Ann");
        assertEquals("6502530000 Ann", rows("Exclude"));

        shadowOf(activity).clickMenuItem(R.id.action_settings);
        // The Whitelist entry is reached through the settings screen, not the tab.
        BlacklistTest.click(open(PreferencActvity.class), "Whitelist");
        Specific whitelist = open(Specific.class);
        // The Whitelist screen hides its switch row, so it offers no on/off setting.
        assertEquals(View.GONE, whitelist.findViewById(R.id.switchRow).getVisibility());
        addFromContacts(whitelist, 3, "Ann");
        assertEquals("6502530000 Ann", rows("Whitelist"));
        // Each screen writes only its own table, so the Specific table stays empty.
        assertEquals("", rows("Specific"));
    }
}
