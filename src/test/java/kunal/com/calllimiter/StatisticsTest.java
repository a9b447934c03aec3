/*
 * Exercises the statistics screen: calls go into the phone's call log or straight into the app's
 * Call_patern table, the screen is opened from the main menu, and each test waits for a tab's
 * adapter before reading chart values and list rows. The MONTH, TODAY and TOP 5 tabs are FragA,
 * FragB and FragC, whose totals are static. The last tests drive Collecting_call with phone-state
 * broadcasts and run MakingChart and ContactsLoading directly, checking what they store.
 */
package kunal.com.calllimiter;

import android.content.Intent;
import android.provider.CallLog;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The statistics screen's MONTH, TODAY and TOP 5 tabs, and the recording of finished calls. */
public class StatisticsTest extends AppTest {

    /** The tabs keep their totals in static fields, as for one run of the app's process. */
    @Before
    public void newProcess() {
        // Each test begins with the values a fresh process would have; the month test calls this
        // again midway to act as a restart.
        FragA.total_duration = 0;
        Arrays.fill(FragA.weekDurations, 0);
        FragA.countedFromCallLog = 0;
        FragA.loadFromDatabase = true;
        FragC.done = false;
        FragC.topCount = 0;
        FragC.total_duration = 0;
    }

    /**
     * Menu.FIRST picks the statistics item, and the screen it opens is a second MainActivity,
     * which open hands back.
     */
    private static MainActivity openStatistics() {
        MainActivity main = startApp().get();
        shadowOf(main).clickMenuItem(Menu.FIRST);
        return open(MainActivity.class);
    }

    /**
     * Epoch milliseconds for the given day and time, monthsBack months before now; the day is set
     * after the month shift, so at(0, today(), h, m) is today at h:m.
     */
    private static long at(int monthsBack, int day, int hour, int minute) {
        Calendar time = Calendar.getInstance();
        time.add(Calendar.MONTH, -monthsBack);
        time.set(Calendar.DAY_OF_MONTH, day);
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        return time.getTimeInMillis();
    }

    /**
     * Today's day of the month; divided by 7 it gives today's bar in the month chart, so day 15 is
     * bar 2.
     */
    private static int today() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    private static List<Float> values(BarChart chart) {
        List<Float> values = new ArrayList<>();
        for (BarEntry entry : chart.getData().getDataSets().get(0).getYVals())
            values.add(entry.getVal());
        return values;
    }

    /** The chart that the first row of a statistics list shows. */
    private static View chartRow(ListView list) {
        // Built fresh with no view to reuse; call rows follow from position 2 on.
        return list.getAdapter().getView(1, null, list);
    }

    @Test
    public void statisticsMenuOpensTheThreeTabs() {
        MainActivity statistics = openStatistics();
        TabLayout tabs = (TabLayout) statistics.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("MONTH TODAY TOP 5", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText() + " " + tabs.getTabAt(2).getText());
        assertEquals("Statistics", statistics.getSupportActionBar().getTitle());
    }

    @Test
    public void monthCountsThisMonthsOutgoingCallsAndStoresThem() throws Exception {
        // Only outgoing calls with a duration count: the incoming 300 s and the 0 s call are left
        // out, as is last month's 600 s.
        long now = System.currentTimeMillis();
        addCall("+16502530000", "Ann", CallLog.Calls.OUTGOING_TYPE, now, 120);
        addCall("+12125550100", null, CallLog.Calls.INCOMING_TYPE, now - 1000, 300);
        addCall("+14155550123", null, CallLog.Calls.OUTGOING_TYPE, now - 2000, 0);
        addCall("+12125550100", null, CallLog.Calls.OUTGOING_TYPE, at(0, 1, 0, 0), 3720);
        addCall("+12125550100", null, CallLog.Calls.OUTGOING_TYPE, at(1, 1, 12, 0), 600);
        final FragA month = fragment(openStatistics(), FragA.class);
        waitFor(() -> month.listAdapter != null);
        // 64.0 is (120 + 3720) / 60 minutes.
        assertEquals("64.0 min", month.header.getText().toString());
        float[] bars = new float[5];
        // Bars are day / 7: Ann's 2 minutes go to today's bar and the day-1 call's 62 minutes to
        // bar 0; when today is day 1 to 6 both land in bar 0.
        bars[today() / 7] += 2;
        bars[0] += 62;
        assertEquals(Arrays.asList(bars[0], bars[1], bars[2], bars[3], bars[4]),
                values((BarChart) chartRow(month.list).findViewById(R.id.bc)));
        assertEquals("Ann +16502530000", row(month.list, 2).substring(0, 16));
        assertTrue(row(month.list, 3).endsWith(" 1 hours 2 min 0 sec"));
        // Two rows before the calls, with the chart at 1, then the two counted calls.
        assertEquals(4, month.list.getAdapter().getCount());
        // The table yields Ann's row first; the replaceFirst swaps the two rows around the last
        // comma, so the expected text lists only the two counted calls, with number, name, date
        // and seconds.
        assertEquals("+12125550100 null " + at(0, 1, 0, 0) + " 3720, +16502530000 Ann " + now + " 120",
                rows("Call_patern").replaceFirst("^(.*), (.*)$", "$2, $1"));

        // With the statics reset, the same total and row count must come back.
        newProcess();
        final FragA later = fragment(openStatistics(), FragA.class);
        waitFor(() -> later.listAdapter != null);
        assertEquals("64.0 min", later.header.getText().toString());
        assertEquals(4, later.list.getAdapter().getCount());
    }

    @Test
    public void monthBarsAreTheWeeksOfTheMonth() throws Exception {
        app().getSharedPreferences("MYPREFS", 0).edit().putBoolean("hope", false).commit();
        Database_class db = new Database_class(app()).open();
        // Entries two months back, 60 s more each, on days at the edges of the day / 7 buckets: 6
        // → 0, 7 → 1, 20 → 2, 21 → 3, 28 → 4, so each bar holds one entry, 1 to 5 minutes.
        int[] days = {6, 7, 20, 21, 28};
        for (int i = 0; i < days.length; i++)
            db.createEntry_pattern("+16502530000", "Ann", "" + at(2, days[i], 12, 0), 60 * (i + 1));
        db.close();
        final FragA month = fragment(openStatistics(), FragA.class);
        waitFor(() -> month.listAdapter != null);
        assertEquals(Arrays.asList(1f, 2f, 3f, 4f, 5f), values((BarChart) chartRow(month.list).findViewById(R.id.bc)));
    }

    @Test
    public void todayCountsTodaysOutgoingCallsBySixHours() throws Exception {
        // The incoming 900 s call and the call at exactly 00:00 add nothing to the header, bars or
        // rows below.
        addCall("+16502530000", "Ann", CallLog.Calls.OUTGOING_TYPE, at(0, today(), 18, 0), 300);
        addCall("+12125550100", null, CallLog.Calls.OUTGOING_TYPE, at(0, today(), 13, 0), 120);
        addCall("+12125550100", null, CallLog.Calls.INCOMING_TYPE, at(0, today(), 9, 0), 900);
        addCall("+12125550100", null, CallLog.Calls.OUTGOING_TYPE, at(0, today(), 1, 0), 3725);
        addCall("+12125550100", null, CallLog.Calls.OUTGOING_TYPE, at(0, today(), 0, 0), 600);
        final FragB today = fragment(openStatistics(), FragB.class);
        waitFor(() -> today.listAdapter != null);
        // 69.1 is (300 + 120 + 3725) / 60 = 69.08.
        assertEquals("69.1 min", today.header.getText().toString());
        // First bar 3725 / 60 = 62.08 from the 01:00 call; third bar (120 + 300) / 60 = 7, so the
        // 18:00 call counts with the 13:00 one.
        assertEquals(Arrays.asList(62.1f, 0f, 7f, 0f), values((BarChart) chartRow(today.lv).findViewById(R.id.bc)));
        // Two rows before the list, then the three counted calls, latest first.
        assertEquals(5, today.lv.getAdapter().getCount());
        assertTrue(row(today.lv, 2).startsWith("Ann +16502530000 18:00 5 min 0 sec"));
        assertTrue(row(today.lv, 4).startsWith("+12125550100 01:00 1 hours 2 min 5 sec"));
    }

    @Test
    public void topFiveShowsTheLongestTalkersShares() throws Exception {
        // Ann to Fay get 60 to 360 s, and a second row with Ann's number and name adds 360, giving
        // Ann 420; Bob's 120 is the smallest and falls out of the five.
        Database_class db = new Database_class(app()).open();
        String[] names = {"Ann", "Bob", "Cat", "Dan", "Eve", "Fay"};
        for (int i = 0; i < names.length; i++)
            db.createEntry_pattern("+1650253000" + i, names[i], "" + System.currentTimeMillis(), 60 * (i + 1));
        db.createEntry_pattern("+16502530000", "Ann", "" + System.currentTimeMillis(), 360);
        db.close();
        MainActivity statistics = openStatistics();
        ((ViewPager) statistics.findViewById(R.id.pager)).setCurrentItem(2);
        // ViewPager by default builds only the current page and its neighbours, so FragC at
        // position 2 exists only after paging there and idling.
        idle();
        final FragC top = fragment(statistics, FragC.class);
        waitFor(() -> top.pieAdapter != null);
        PieChart pie = (PieChart) top.lv.getAdapter().getView(0, null, top.lv).findViewById(R.id.piechart);
        // 25 minutes covers the five shown, 420 + 360 + 300 + 240 + 180 = 1500 s, not all 1620 s.
        assertEquals("25 minutes", pie.getCenterText());
        List<Float> slices = new ArrayList<>();
        for (Entry entry : pie.getData().getDataSet().getYVals())
            slices.add(entry.getVal());
        assertEquals(Arrays.asList(420f, 360f, 300f, 240f, 180f), slices);
        assertEquals("Ann 7.0 min", row(top.lv, 1));
        // Ann's share is 420 / 1500 = 28 percent.
        assertEquals(28, ((android.widget.ProgressBar) top.lv.getAdapter().getView(1, null, top.lv).findViewById(R.id.progressBar1)).getProgress());
        assertEquals("Cat 3.0 min", row(top.lv, 5));
        assertEquals(6, top.lv.getAdapter().getCount());
    }

    @Test
    @Config(qualifiers = "de")
    public void todayAndTopFiveBindWhereDecimalsTakeAComma() throws Exception {
        app().getSharedPreferences("MYPREFS", 0).edit().putBoolean("hope", false).commit();
        // Under the de qualifier, 754 s must still come out as 12.6 (754 / 60 = 12.57 rounded), in
        // the third bar for 13:00 and in the TOP 5 row.
        addCall("+16502530000", "Ann", CallLog.Calls.OUTGOING_TYPE, at(0, today(), 13, 0), 754);
        Database_class db = new Database_class(app()).open();
        db.createEntry_pattern("+16502530000", "Ann", "" + System.currentTimeMillis(), 754);
        db.close();
        MainActivity statistics = openStatistics();
        final FragB today = fragment(statistics, FragB.class);
        waitFor(() -> today.listAdapter != null);
        assertEquals(Arrays.asList(0f, 0f, 12.6f, 0f), values((BarChart) chartRow(today.lv).findViewById(R.id.bc)));
        ((ViewPager) statistics.findViewById(R.id.pager)).setCurrentItem(2);
        idle();
        final FragC top = fragment(statistics, FragC.class);
        waitFor(() -> top.pieAdapter != null);
        assertEquals("Ann 12.6 min", row(top.lv, 1));
    }

    private static void phoneState(String state) {
        new Collecting_call().onReceive(app(), new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
    }

    @Test
    public void aFinishedOutgoingCallIsRecordedWithItsContactsName() throws Exception {
        // A call that rang before going off hook ends without starting any service.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        assertNull(shadowOf(app()).getNextStartedService());

        // With the call log empty, the service still finishes: it stops itself, or on the 1st it
        // clears "firstTime" after its entry.
        final ServiceController<MakingChart> emptyLog = Robolectric.buildService(MakingChart.class).create().startCommand(0, 1);
        // Polls until the service has ended one way or the other, so the empty-table check is not
        // made too early.
        waitFor(() -> shadowOf(emptyLog.get()).isStoppedBySelf() || !app().getSharedPreferences("MYPREFS", 0).getBoolean("firstTime", true));
        assertEquals("", rows("Call_patern"));

        addContact("Ann", "+1 650-253-0000");
        long now = System.currentTimeMillis();
        addCall("+16502530000", null, CallLog.Calls.OUTGOING_TYPE, now, 90);
        // Off hook then idle with no ringing first: this time a service start is expected, and its
        // intent is run by hand.
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        Intent started = shadowOf(app()).getNextStartedService();
        Robolectric.buildService(MakingChart.class, started).create().startCommand(0, 1);
        waitFor(() -> !rows("Call_patern").isEmpty());
        assertEquals("+16502530000 Ann " + now + " 90", rows("Call_patern"));
    }

    @Test
    public void contactsLoadingCopiesTheLast31DaysForTheMonthTab() throws Exception {
        // Of four calls only the outgoing 120 s call three days ago is copied: the incoming one,
        // the zero-length one and the one 32 days back are not.
        long day = 24 * 60 * 60 * 1000L, now = System.currentTimeMillis();
        addCall("+16502530000", "Ann", CallLog.Calls.OUTGOING_TYPE, now - 3 * day, 120);
        addCall("+12125550100", null, CallLog.Calls.INCOMING_TYPE, now - 4 * day, 300);
        addCall("+12125550100", null, CallLog.Calls.OUTGOING_TYPE, now - 5 * day, 0);
        addCall("+12125550100", null, CallLog.Calls.OUTGOING_TYPE, now - 32 * day, 60);
        final ServiceController<ContactsLoading> loading = Robolectric.buildService(ContactsLoading.class,
                new Intent(app(), ContactsLoading.class)).create().startCommand(0, 1);
        waitFor(() -> shadowOf(loading.get()).isStoppedBySelf());
        assertEquals("+16502530000 Ann " + (now - 3 * day) + " 120", rows("Call_patern"));

        app().getSharedPreferences("MYPREFS", 0).edit().putBoolean("hope", false).commit();
        final FragA month = fragment(openStatistics(), FragA.class);
        waitFor(() -> month.listAdapter != null);
        // 2.0 is that call's 120 s in minutes.
        assertEquals("2.0 min", month.header.getText().toString());
    }
}
