/*
 * Covers the Blacklist tab, whose list shows the NumberList table, and each way of adding to that
 * table through the FAB's choice dialog: ticking calls in Calllog, ticking contacts in
 * Contacts_SE, Manual input, BeginsWith, and loading a file the menu saved. Each test begins at
 * MainActivity and follows the started screens with open, then checks NumberList as "number name"
 * text. The tests assume the number and name columns are the first two after the key, and that
 * numbers are stored as national digits.
 */
package kunal.com.calllimiter;

import android.content.DialogInterface;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.rey.material.widget.Switch;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Blacklist tab and the screens that add numbers to it. */
public class BlacklistTest extends AppTest {

    private static MainFragblock blacklist(MainActivity activity) {
        return fragment(activity, MainFragblock.class);
    }

    private static ListView list(MainActivity activity) {
        return (ListView) blacklist(activity).getView().findViewById(R.id.listView1);
    }

    /** Taps the FAB and picks one of "From Call Logs", "From Contacts", "Manual Input", ... */
    private static void add(MainActivity activity, int choice) {
        // The tests use choice 0 for call logs, 1 for contacts, 2 for manual input, 3 for
        // BeginsWith and 4 for loading from file.
        blacklist(activity).getView().findViewById(R.id.fab1).performClick();
        chooseItem(choice);
    }

    @Test
    public void listShowsNamesOrNumbersAndTapDeletes() {
        addRow("NumberList", "6502530000", "Ann");
        addRow("NumberList", "2125550100", null);
        // A prefix row as BeginsWith stores it, with that screen's value in the name column.
        addRow("NumberList", "+1650", "0545");
        MainActivity activity = startApp().get();
        ListView list = list(activity);
        assertEquals("Ann 6502530000", row(list, 0));
        // A row with no name shows only its number, and the prefix row shows only the prefix, not
        // its name column.
        assertEquals("2125550100", row(list, 1));
        assertEquals("+1650", row(list, 2));

        list.performItemClick(null, 0, 0);
        assertEquals("Are you sure you want to delete Ann ?", message());
        pressButton(DialogInterface.BUTTON_POSITIVE);
        // The name of the remaining row prints as null because the column holds no value.
        assertEquals("2125550100 null, +1650 0545", rows("NumberList"));
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void saveClearAndLoadFromFile() {
        MainActivity activity = startApp().get();
        // Loading before anything has been saved only shows a toast.
        add(activity, 4);
        assertEquals("File is Empty", toast());

        addRow("NumberList", "6502530000", "Ann");
        shadowOf(activity).clickMenuItem(R.id.add_to_file);
        assertEquals("BlackList Saved", toast());
        // Clearing asks first, then empties both the table and the adapter.
        shadowOf(activity).clickMenuItem(R.id.clear_file);
        pressButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", rows("NumberList"));
        assertEquals(0, list(activity).getAdapter().getCount());

        // Loading restores the saved rows into NumberList and refreshes the list.
        add(activity, 4);
        assertEquals("Blacklist Loaded", toast());
        assertEquals("6502530000 Ann", rows("NumberList"));
        assertEquals(1, list(activity).getAdapter().getCount());
    }

    @Test
    public void fromCallLogsStoresTickedCallsAsNationalNumbers() {
        addCall("+16502530000", "Ann", CallLog.Calls.INCOMING_TYPE, System.currentTimeMillis(), 30);
        addCall("2125550100", null, CallLog.Calls.MISSED_TYPE, System.currentTimeMillis() - 1000, 0);
        // Three calls, each at a different time, so all three appear as separate rows.
        addCall("4155550123", null, CallLog.Calls.OUTGOING_TYPE, System.currentTimeMillis() - 2000, 60);
        add(startApp().get(), 0);
        Calllog calllog = open(Calllog.class);
        ListView list = (ListView) calllog.findViewById(R.id.listView1);
        assertEquals(3, list.getAdapter().getCount());
        // Rows are found by text, so the test does not depend on the order Calllog sorts them in.
        tick(list, rowWith(list, "Ann"));
        tick(list, rowWith(list, "2125550100"));
        calllog.findViewById(R.id.button2).performClick();
        // A ticked call with a +1 number is stored without it, a call with no name stores null,
        // and the unticked call is left out.
        assertEquals("6502530000 Ann, 2125550100 null", rows("NumberList"));
        assertTrue(calllog.isFinishing());
    }

    static void tick(ListView list, int row) {
        ((CheckBox) list.getAdapter().getView(row, null, list).findViewById(R.id.checkBox1)).setChecked(true);
    }

    @Test
    public void fromContactsStoresTickedContacts() throws Exception {
        addContact("Ann", "+1 650-253-0000");
        addContact("Bob", "+1 212-555-0100");
        add(startApp().get(), 1);
        final Contacts_SE contacts = open(Contacts_SE.class);
        final ListView list = (ListView) contacts.findViewById(R.id.listView1);
        // Waits for both contacts to load, so the tick below is not made on a half-filled list.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        tick(list, rowWith(list, "Bob"));
        contacts.findViewById(R.id.button2).performClick();
        // Only the ticked contact is stored, its formatted number reduced to digits without the
        // +1.
        assertEquals("2125550100 Bob", rows("NumberList"));
    }

    /**
     * Returns the screen so the caller can check whether it finished after the save.
     */
    private static Manual manual(String number, String name) {
        add(startApp().get(), 2);
        Manual manual = open(Manual.class);
        ((EditText) manual.findViewById(R.id.editText1)).setText(number);
        ((EditText) manual.findViewById(R.id.editText2)).setText(name);
        manual.findViewById(R.id.button2).performClick();
        return manual;
    }

    @Test
    public void manualInputStoresAValidNumberAsItsNationalNumber() {
        // The formatting characters are dropped and the screen finishes once the row is saved.
        assertTrue(manual("(650) 253-0000", "Ann").isFinishing());
        assertEquals("6502530000 Ann", rows("NumberList"));
    }

    @Test
    public void manualInputRejectsAnInvalidOrEmptyNumber() {
        // A number too short to be valid is refused with a toast.
        manual("12345", "Ann");
        assertEquals("Please Enter a Valid Number", toast());
        // An empty number is not saved either, so the table stays empty after both attempts.
        manual("", "Bob");
        assertEquals("", rows("NumberList"));
    }

    @Test
    public void beginsWithStoresThePrefixAndItsSwitch() {
        add(startApp().get(), 3);
        BeginsWith begins = open(BeginsWith.class);
        ((Switch) begins.findViewById(R.id.switch1)).setChecked(true);
        ((EditText) begins.findViewById(R.id.editText1)).setText("+1650");
        begins.findViewById(R.id.button2).performClick();
        // The prefix is stored in the number column as entered, +1 included, next to that screen's
        // value in the name column.
        assertEquals("+1650 0545", rows("NumberList"));
        assertTrue(app().getSharedPreferences("MYPREFS", 0).getBoolean("beginswith", false));
    }

    @Test
    public void settingsOpenTheBlockingOptionsThatCallBlockingReads() {
        shadowOf(startApp().get()).clickMenuItem(R.id.action_settings);
        PreferencActvity settings = open(PreferencActvity.class);
        click(settings, "Blocking options");
        Blocking_Settings options = open(Blocking_Settings.class);
        ((CheckBox) options.findViewById(R.id.checkBox1)).setChecked(true);
        // The checkbox writes "unknown" to the default preferences, not to MYPREFS.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("unknown", false));
    }

    /**
     * Clicks each top-level preference whose title matches exactly, using its position on the
     * screen as the item index.
     */
    static void click(PreferencActvity settings, String title) {
        android.preference.PreferenceScreen screen = settings.getPreferenceScreen();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference preference = screen.getPreference(i);
            if (title.contentEquals(preference.getTitle()))
                screen.onItemClick(null, null, i, 0);
        }
    }
}
