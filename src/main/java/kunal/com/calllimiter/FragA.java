/*
 * Shows this month's outgoing call time as a list headed by a weekly bar chart and a total in
 * minutes. On first launch, getContact reads the system call log on a worker thread. It saves each
 * counted call through Database_class and fills the shared items list and the static
 * total_duration and weekDurations. Later launches rebuild the list from the database once per
 * process, and after that from the copy serialized by Internal under KEY. Each worker ends by
 * messaging a main-thread Handler that sets the header, attaches the adapter, saves items and
 * dismisses the progress dialog, and the adapter draws chart entries from weekDurations and the
 * rest as call rows.
 */
package kunal.com.calllimiter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class FragA extends Fragment {
    /**
     * Name under which Internal writes and reads back the serialized items list.
     */
    public static final String KEY = "key_a";
    /**
     * Preference key in MYPREFS for the first-launch flag.
     */
    private static final String FIRST_LAUNCH = "hope";
    /**
     * Static list shared by all paths; index 0 is the chart entry, and worker threads append call
     * rows to it before a Handler attaches it to the list view.
     */
    static List<Data_log_a> items;
    static List<String> kunal_2;
    /**
     * Days per bucket; a day of month divided by it gives the weekDurations index.
     */
    static final int no_days = 7;
    /**
     * One bar label per weekDurations slot, in the same order.
     */
    static final String weekLabels[] = {"1-6", "7-13", "14-20", "21-27", "28-31"};
    static int coun = 0;
    static Calendar cs = Calendar.getInstance();
    /**
     * Seconds of counted call time per week-of-month bucket; static and never reset here, so sums
     * last for the life of the process, not of the fragment.
     */
    static float weekDurations[] = new float[5];
    static boolean flag = true;
    /**
     * Sum of counted durations in seconds; the header shows it divided by 60.
     */
    static float total_duration = 0F;
    static int x = 0;
    static int countedFromCallLog = 0;
    static Date six_days_bef;
    static Handler progressHandler;
    /**
     * Cleared by the database Handler, so later onActivityCreated calls in the same process read
     * the serialized list instead.
     */
    static boolean loadFromDatabase = true;
    /**
     * One-slot holder for the current call's duration in seconds, written by the getContact worker
     * thread.
     */
    final int dur[] = new int[1];
    Cursor managedCursor = null;
    SimpleDateFormat best = new SimpleDateFormat("yyyy-mm-dd hh:mm:ss");
    int count = 0;
    SimpleDateFormat forg = new SimpleDateFormat("dd-mm-yyyy");
    /**
     * Gives the day of month as two digits; parsed, it is 1 to 31 for the bucket index and the
     * this-month test.
     */
    SimpleDateFormat fork = new SimpleDateFormat("dd");
    /**
     * Filled by convert and read straight after by getView to build the duration text.
     */
    int seconds = 0;
    int minutes = 0;
    int hours = 0;
    /**
     * One decimal place for the minutes total, so 150 seconds shows as 2.5.
     */
    DecimalFormat df = new DecimalFormat("#.0");
    int images[] = {R.mipmap.incoming_user, R.mipmap.incoming_arrow, R.mipmap.outgoing_user, R.mipmap.outgoing_arrow};
    Cursor patternCursor;
    String before_date;
    BarChart barChart;
    Date before;
    Date current_date;
    Date nought;
    String duration;
    TextView header;
    ListView list;
    Date callTime;
    String curr;
    String next;
    String callLogdate;
    String name1;
    String phNumber1;
    Integer dur1;
    BarChart bchart;
    Context xt;
    Internal write;
    Internal read;
    adapter listAdapter;
    ProgressDialog progDailog;
    String dat1;
    String relativeTime;
    View vi;
    ProgressBar pg;
    String six_days;
    Date six_days_before;
    int dayOfMonth;
    String sub;
    SharedPreferences prefs;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the font the Calligraphy library applies by default to text views.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("eurof.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        Log.d("KILLI", "In Oncreate");
        // Keeps this fragment instance across configuration changes such as rotation, so its
        // instance fields survive them.
        setRetainInstance(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in vi because onActivityCreated looks up the list inside it.
        vi = inflater.inflate(R.layout.fraga, container, false);
        Log.d("KILLI", "In OncreateView");

        return vi;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("KILLI", "In OnActivityCreated");

        Log.d("JIO", "x is " + x);

        x = 20;
        list = (ListView) vi.findViewById(R.id.list1);
        list.setFastScrollEnabled(true);
        list.setFastScrollAlwaysVisible(false);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Added as a list header before any adapter is set; its text view shows the total minutes.
        View headerView = inflater.inflate(R.layout.navigationhead, null);
        header = (TextView) headerView.findViewById(R.id.textView1);
        list.addHeaderView(headerView);
        kunal_2 = new ArrayList<String>();
        xt = getActivity();
        write = new Internal();
        read = new Internal();
        items = new ArrayList<>();

        // This entry is always first in items, before any call rows. The adapter draws entries
        // whose isChart() is true with the chart layout.
        items.add(new Data_log_a(bchart));
        Calendar cal = Calendar.getInstance();
        current_date = cal.getTime();
        nought = cal.getTime();
        String current_date_string = fork.format(current_date);
        // Day of month of now, so on the 14th it is 14 and the add below moves back 13 days to the
        // 1st.
        int current_date_integer = Integer.parseInt(current_date_string);
        Log.d("Kyonki", current_date_string + " integer is " + current_date_integer);
        // move back to midnight at the start of the first day of the current month
        cal.add(Calendar.DATE, (1 - current_date_integer));
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        // Start of the current month; getContact stops at the first call earlier than this.
        before = cal.getTime();

        before_date = forg.format(before);

        prefs = getActivity().getSharedPreferences("MYPREFS", Context.MODE_PRIVATE);

        // FIRST_LAUNCH defaults to true, so only the very first launch reads the system call log.
        // The flag is cleared with a synchronous commit before that read starts.
        if (prefs.getBoolean(FIRST_LAUNCH, true)) {
            prefs.edit().putBoolean(FIRST_LAUNCH, false).commit();

            getContact();

        } else if (loadFromDatabase) {
            // Loads the stored entries from the database once; later calls read the cached list.
            getContactFromDatabase();
        } else {
            Log.d("FEAR", "Inside else method");
            try {
                // Replaces the fresh list with the saved one, which also begins with the chart
                // entry because the list was written after that entry was added. If reading fails,
                // only the fresh chart entry is shown.
                items = (List<Data_log_a>) read.readObject(getActivity(), KEY);
                Log.d("Error", "Read data");
            } catch (IOException e) {
                Log.d("Error", "Error is " + e.toString());
            } catch (ClassNotFoundException e) {
                Log.d("Error", "Error is " + e.toString());
            }

            // total_duration and weekDurations are not restored from storage; they keep whatever
            // this process summed earlier.
            header.setText(df.format(total_duration / 60.0) + " min");
            listAdapter = new adapter(xt, items);
            list.setAdapter(listAdapter);

        }


    }

    /**
     * Reads stored call rows on a worker thread and appends a row entry for each one to items. The
     * worker reads columns 1 to 4 as number, name, call time in epoch milliseconds as text, and
     * duration in seconds. The Handler built here belongs to the main thread because this runs
     * from onActivityCreated. It closes the database and cursor only after the worker has finished
     * with them, then saves items under KEY.
     */
    private void getContactFromDatabase() {

        Log.d("JKL", "Inside getContactFromDatabase() method");

        final Database_class db = new Database_class(getActivity());
        db.open();

        patternCursor = db.getCursor_pattern();

        // Indeterminate and not cancelable, so it stays on screen until the Handler dismisses it.
        progDailog = ProgressDialog.show(xt, null, "Fetching call logs...",
                true, false);
        progressHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                db.close();
                patternCursor.close();
                header.setText(df.format(total_duration / 60.0) + " min");
                listAdapter = new adapter(xt, items);
                list.setAdapter(listAdapter);
                listAdapter.notifyDataSetChanged();
                try {

                    write.writeObject(getActivity(), KEY, items);
                    Log.d("Error", "Written object ");
                } catch (IOException e) {
                    Log.d("Error", "Error is " + e.toString());
                }
                progDailog.dismiss();
                loadFromDatabase = false;
            }
        };


        new Thread(new Runnable() {
            @Override
            public void run() {


                if (patternCursor != null) {
                    patternCursor.moveToFirst();
                    while (!patternCursor.isAfterLast()) {
                        phNumber1 = patternCursor.getString(1);
                        name1 = patternCursor.getString(2);
                        dat1 = patternCursor.getString(3);
                        Log.d("OML", " databse date is " + dat1);

                        dur1 = patternCursor.getInt(4);
                        // The stored time is epoch milliseconds as text; getRelativeTimeSpanString
                        // turns it into a span relative to now, in seconds granularity.
                        callTime = new Date(Long.valueOf(dat1));
                        Date now = new Date();
                        CharSequence seq = DateUtils.getRelativeTimeSpanString(callTime.getTime(), now.getTime(), DateUtils.SECOND_IN_MILLIS);
                        relativeTime = seq.toString();


                        // Totals and buckets grow only while countedFromCallLog is 0. getContact
                        // sets it to 1, so once it has run in this process, rows read here add no
                        // more to total_duration or weekDurations.
                        if (countedFromCallLog == 0) {
                            Log.d("OPIUM", "tTotal duration is " + total_duration);
                            total_duration = total_duration + dur1;
                            callLogdate = fork.format(callTime);
                            Log.d("LKJ", "CallLogDate is " + callLogdate);
                            // Day of month 1..31 divided by seven picks the bucket. For example,
                            // day 6 gives 0 ("1-6"), day 15 gives 2 ("14-20") and day 31 gives 4
                            // ("28-31"), so the index stays within the five slots of weekDurations.
                            dayOfMonth = Integer.parseInt(callLogdate);
                            Log.d("LKJ", "indexium is " + dayOfMonth);

                            // accumulate the duration into the week-of-month bucket
                            weekDurations[dayOfMonth / no_days] = weekDurations[dayOfMonth / no_days] + dur1;

                        }

                        // Column 0 is only logged.
                        Log.d("pAPA", "Row id is " + patternCursor.getString(0));

                        // A null name passes the number first and a single space second, the same
                        // layout getContact uses for unnamed callers.
                        if (name1 == null) {
                            Log.d("fear", "number is " + phNumber1 + " name is " + name1 + " date is " + dat1 + " duration is " + dur1);
                            items.add(new Data_log_a(1, phNumber1, " ", relativeTime, dur1));
                        } else {
                            Log.d("Fear", "number is " + phNumber1 + " name is " + name1 + " date is " + dat1 + " duration is " + dur1);
                            items.add(new Data_log_a(1, name1, phNumber1, relativeTime, dur1));
                        }

                        patternCursor.moveToNext();

                    }
                }


                // Hands control to the main-thread Handler; the view and adapter are touched only
                // there.
                progressHandler.sendEmptyMessage(0);
            }
        }).

                start();
    }

    /**
     * Queries the system call log newest first and, on a worker thread, keeps outgoing calls with
     * nonzero duration from the current month. Each kept call is saved through Database_class,
     * added to total_duration and its weekDurations bucket, and appended to items with its
     * relative time. When the loop ends, the main-thread Handler shows the total, attaches the
     * adapter and saves items under KEY.
     */
    public void getContact() {

        Log.d("JKL", "Inside getContact() method");

        // A one-slot array lets the anonymous Runnable write this value, since a captured local
        // must be effectively final.
        String dat[] = new String[1];
        // A null projection returns every column; the indexes below are then looked up by name
        // once, before the thread starts.
        managedCursor = getActivity().getContentResolver().query( CallLog.Calls.CONTENT_URI,null, null, null, CallLog.Calls.DATE + " DESC");

        final int number = managedCursor.getColumnIndex( CallLog.Calls.NUMBER );
        final int nam = managedCursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
        final int type = managedCursor.getColumnIndex( CallLog.Calls.TYPE );
        final int date = managedCursor.getColumnIndex( CallLog.Calls.DATE);
        final int duration = managedCursor.getColumnIndex( CallLog.Calls.DURATION);

        // getContact sets countedFromCallLog to 1 before counting, which stops the database path
        // from adding these durations again.
        countedFromCallLog = 1;

        progDailog = ProgressDialog.show(xt, null, "Fetching call logs...",
                true, false);
        progressHandler = new

                Handler() {

                    @Override
                    public void handleMessage(Message msg) {
                        header.setText(df.format(total_duration / 60.0) + " min");
                        listAdapter = new adapter(xt, items);
                        list.setAdapter(listAdapter);
                        try {

                            write.writeObject(getActivity(), KEY, items);
                            Log.d("Error", "Written object ");
                        } catch (IOException e) {
                            Log.d("Error", "Error is " + e.toString());
                        }
                        progDailog.dismiss();
                    }
                };

        new

                Thread(new Runnable() {

                    @Override
                    public void run() {
                        managedCursor.moveToFirst();
                        while (!managedCursor.isAfterLast()) {

                            final String phNumber = managedCursor.getString(number);
                            final String callDuration = managedCursor.getString(duration);
                            String name = managedCursor.getString(nam);
                            // The provider gives duration as text in seconds; it is parsed here so
                            // it can be summed.
                            dur[0] = Integer.parseInt(callDuration);
                            final String callType = managedCursor.getString(type);
                            final String callDate = managedCursor.getString(date);
                            final Date callDayTime = new Date(Long.valueOf(callDate));
                            Date now = new Date();
                            Log.d("OPL", "calldaytime is " + callDayTime.toString());
                            CharSequence seq = DateUtils.getRelativeTimeSpanString(callDayTime.getTime(), now.getTime(), DateUtils.SECOND_IN_MILLIS);
                            dat[0] = seq.toString();
                            // Incoming, missed and any other call types are passed over without
                            // counting.
                            if (Integer.parseInt(callType) == CallLog.Calls.OUTGOING_TYPE) {

                                // The day test skips calls whose day number is later than today's.
                                // For a call from an earlier month whose day number is at most
                                // today's, the check below ends the loop. On the 10th, for
                                // example, a call dated the 25th of last month is skipped, and one
                                // dated the 5th of last month stops the loop.
                                if (dur[0] != 0 && Integer.parseInt(fork.format(callDayTime)) <= Integer.parseInt(fork.format(nought))) {
                                    // calls are sorted newest first, so stop at the first one
                                    // before this month, before it is counted
                                    if (before.compareTo(callDayTime) > 0) {
                                        Log.d("KILLI", "we are exiting so coun seconds is " + coun + " and stored value is " + weekDurations[4]);
                                        break;
                                    }
                                    Log.d("OPIUM", "Total duration is " + total_duration);
                                    total_duration = total_duration + dur[0];
                                    String callLogdate = fork.format(callDayTime);
                                    Integer dayOfMonth = Integer.parseInt(callLogdate);

                                    // accumulate the duration into the week-of-month bucket
                                    weekDurations[dayOfMonth / no_days] = weekDurations[dayOfMonth / no_days] + dur[0];

                                    // Each kept call opens, writes and closes its own
                                    // Database_class connection from the worker thread.
                                    if (name == null) {
                                        Database_class db = new Database_class(getActivity());
                                        db.open();
                                        db.createEntry_pattern(phNumber, null, callDate, dur[0]);
                                        Log.d("item", " it is the cxasr of null " + phNumber + " " + name);
                                        db.close();

                                        items.add(new Data_log_a(1, phNumber, " ", dat[0], dur[0]));
                                    } else {
                                        Database_class db = new Database_class(getActivity());
                                        db.open();
                                        Log.d("item", " it is the cxasr of null " + phNumber + " " + name);
                                        db.createEntry_pattern(phNumber, name, callDate, dur[0]);


                                        db.close();

                                        items.add(new Data_log_a(1, name, phNumber, dat[0], dur[0]));
                                    }


                                }
                            }
                            managedCursor.moveToNext();

                        }

                        // Closed on the worker whether the loop ran to the end or stopped early,
                        // before the Handler is messaged.
                        managedCursor.close();

                        progressHandler.sendEmptyMessage(0);


                    }
                }

        ).

                start();

    }

    /**
     * Splits seconds into the hours, minutes and seconds fields; 3725 gives 1, 2 (62 % 60) and 5.
     * getView reads them right after calling this.
     */
    private void convert(int dur) {
        hours = dur / 3600;
        minutes = dur / 60 % 60;
        seconds = dur % 60;

    }

    /**
     * Holds a row's child views, looked up once when the row layout is inflated and stored as the
     * view's tag, so reused rows skip findViewById.
     */
    public static class ViewHolder {

        ImageView user;
        TextView name;
        TextView date;
        TextView num;
        TextView dur;
        ImageView arrow;

        public ViewHolder(View v) {
            user = (ImageView) v.findViewById(R.id.imageView1);
            name = (TextView) v.findViewById(R.id.nam_num);
            date = (TextView) v.findViewById(R.id.date);
            dur = (TextView) v.findViewById(R.id.dur);
            arrow = (ImageView) v.findViewById(R.id.imageView2);
            num = (TextView) v.findViewById(R.id.mobile);

        }

    }


    /**
     * Feeds items to the list with two view types: 0 for chart entries and 1 for call rows.
     */
    class adapter extends BaseAdapter {

        Context cur;
        /**
         * Refers to the list passed in, so entries appended to it later appear after
         * notifyDataSetChanged.
         */
        List<Data_log_a> items;
        LayoutInflater lf;

        public adapter(Context xt, List<Data_log_a> a) {
            super();
            cur = xt;
            items = a;
            lf = (LayoutInflater) xt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getViewTypeCount() {
            // With two types, ListView hands back only a recycled view of the same type, so a
            // chart view never reaches the row branch and a row view always carries its ViewHolder
            // tag.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).isChart() ? 0 : 1;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            Data_log_a item = items.get(position);
            View vi = convertView;
            final int type = getItemViewType(position);
            // Only row layouts get a ViewHolder tag; the chart is found by id on every call.
            if (vi == null) {
                if (type == 0) {
                    vi = lf.inflate(R.layout.list_head_chart_a, parent, false);
                } else {

                    vi = lf.inflate(R.layout.list_item_a, parent, false);

                    ViewHolder holder = new ViewHolder(vi);
                    vi.setTag(holder);
                }
            }

            if (type == 0) {

                // The chart is rebuilt in full each time, from the values in the static
                // weekDurations at that moment.
                barChart = (BarChart) vi.findViewById(R.id.bc);
                barChart.setDescription("");
                XAxis xAxis = barChart.getXAxis();
                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                xAxis.setDrawGridLines(false);

                xAxis.setSpaceBetweenLabels(1);

                YAxis leftAxis = barChart.getAxisLeft();
                leftAxis.setDrawGridLines(false);
                leftAxis.setDrawLabels(false);
                leftAxis.setSpaceTop(15f);

                YAxis rightAxis = barChart.getAxisRight();
                rightAxis.setDrawGridLines(false);
                rightAxis.setDrawLabels(false);
                rightAxis.setSpaceTop(15f);

                barChart.animateXY(500, 500);
                Legend l = barChart.getLegend();
                l.setEnabled(false);
                ArrayList<String> xVals = new ArrayList<String>();
                // subList(0, 5) covers all five labels.
                xVals.addAll(Arrays.asList(weekLabels).subList(0, 5));

                ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();

                for (int i = 0; i < weekLabels.length; i++) {
                    Log.d("KUI", "Inside getView method numr[i] passing is  " + weekDurations[i]);
                    // Bars are in minutes, so 90 seconds gives 1.5; the second BarEntry argument
                    // is the x index that lines up with weekLabels.
                    float val = (float) (weekDurations[i] / 60.0);
                    Log.d("KUI", "Inside getView method value is " + val);
                    yVals1.add(new BarEntry(val, i));
                }

                BarDataSet set1 = new BarDataSet(yVals1, "DataSet");
                set1.setColor(Color.parseColor("#EA7317"));
                Log.d("KUI", "Inside getView method value is " + set1.toString());
                set1.setBarSpacePercent(35f);
                ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
                Log.d("KUI", "Inside getView method datasets value  is " + dataSets.toString());
                dataSets.add(set1);
                Log.d("KUI", "Inside getView method datasets value  is " + dataSets.toString());
                Log.d("KUI", "kjhkj" + xVals.toString());
                Log.d("KUI", "kjhkj" + yVals1.toString());
                // BarData pairs the label list with the data set's entries by x index.
                BarData dat = new BarData(xVals, dataSets);
                Log.d("KUI", " dat is " + dat.toString());
                dat.setValueTextSize(12f);
                barChart.setData(dat);

            } else {

                // New or recycled, a row view carries the ViewHolder set when it was inflated.
                ViewHolder holder = (ViewHolder) vi.getTag();

                // Concatenation with an empty string turns a null field into the text null instead
                // of throwing.
                holder.num.setText(item.num + "");
                holder.name.setText("" + item.name);
                holder.date.setText("" + item.date);
                // Sets the shared hours, minutes and seconds fields used by the branches below.
                convert(item.dur);
                // Starts from the largest nonzero unit, so 65 seconds gives "1 min 5 sec", 3600
                // gives "1 hours 0 min 0 sec" and 0 gives "0 sec".
                if (hours != 0)
                    duration = hours + " hours " + minutes + " min " + seconds + " sec";
                else if (minutes != 0)
                    duration = minutes + " min " + seconds + " sec";
                else if (seconds != 0)
                    duration = seconds + " sec";
                else
                    duration = "0 sec";
                holder.dur.setText(duration);

            }
            return vi;


        }

    }


}
