/*
 * Shows today's outgoing calls from the system call log as a list, headed by a bar chart of
 * minutes in each six-hour part of the day. onActivityCreated takes one of two paths. When
 * refreshNeeded is false, getToday queries the call log, walks the cursor on a worker thread to
 * fill items and the static quarterDurations and total_duration, then signals progressHandler,
 * which binds the adapter and stores items under KEY. Otherwise the stored list is read back with
 * read.readObject and bound at once. The adapter draws the chart row from quarterDurations and
 * every other row through a ViewHolder.
 */
package kunal.com.calllimiter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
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
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * The fragment instance is retained across configuration changes, while the totals, the quarter
 * array and the refresh flag are static and so shared by every instance in the process.
 */
public class FragB extends Fragment
{
    /**
     * Name under which the progress handler writes items and onActivityCreated reads them back.
     */
    public static final String KEY = "key_b";
    /**
     * Formats with one decimal and US symbols, so the dot separator still parses with
     * Float.parseFloat in the chart code; 125 seconds / 60.0 = 2.0833 formats as "2.1".
     */
    DecimalFormat df = new DecimalFormat("#.0", new DecimalFormatSymbols(Locale.US));
    Internal write;
    Internal read;
    Handler progressHandler;
    ListView lv;
    View rootView;
    TextView header;
    /**
     * Scratch output of convert, read immediately after each call in getView.
     */
    int hours, minutes, seconds;
    Cursor managedCursorm;
    adapter listAdapter;              //Custom made list view adapter
    List<Data_log_a> items;  //This contains the row items to be shown
    /**
     * Duration in seconds of the cursor row the worker thread is examining.
     */
    static int currentCallDuration;                    //Current call duration
    /**
     * Sum in seconds of today's counted calls, shown in minutes in the header; reset at the start
     * of getToday.
     */
    static float total_duration = 0;                   //Total outgoing call duration
    /**
     * quarterDurations[i] holds seconds for the part named by quarterLabels[i], from 00-06 at
     * index 0 to 18-24 at index 3.
     */
    static int[] quarterDurations = new int[4];    //Contains day sections
    String duration;
    BarChart bchart;
    BarChart barChart;
    /**
     * Chooses in onActivityCreated between rescanning the call log and reading the stored list;
     * the progress handler sets it back to false.
     */
    static boolean refreshNeeded=false;
    /**
     * Labels are in the same order as quarterDurations and become the chart's x values.
     */
    final static String[] quarterLabels = new String[] {"00-06", "06-12", "12-18","18-24"};
    int[] images = new int[]{R.mipmap.incoming_user, R.mipmap.incoming_arrow, R.mipmap.outgoing_user, R.mipmap.outgoing_arrow};
    /**
     * best is used only for log output, timeFormat gives the HH:mm text stored on each row, and
     * dayFormat truncates a date to midnight by formatting and parsing it again.
     */
    SimpleDateFormat best,timeFormat,dayFormat;
    Date currentDate; //Stores the current date

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Kept so onActivityCreated can find the list view; attach is false because the fragment
        // manager adds the view itself.
        rootView  = inflater.inflate(R.layout.fragb, container, false);
        return rootView;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the default font path and font attribute for the Calligraphy library, which applies
        // process-wide.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("eurof.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        //Retain state on config change
        setRetainInstance(true);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //Formatting for showing date
        best = new SimpleDateFormat("dd-MM-yyy hh:mm:ss");
        timeFormat=new SimpleDateFormat("HH:mm");
        dayFormat=new SimpleDateFormat("dd-MMM-yyyy");
        lv=(ListView)rootView.findViewById(R.id.listView1);  //Linking list view from XML
        LayoutInflater inflater=(LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the list view, not a container, will hold it.
        View headerView = inflater.inflate(R.layout.navigationhead, null); //Inflates the header
        header = (TextView) headerView.findViewById(R.id.textView1);  //Header view
        // The header is added here, before setAdapter is called in either branch below.
        lv.addHeaderView(headerView);   //Adds headir to the list view

        items = new ArrayList<>();   //Creating an new list
        // The adapter decides per row with isChart() whether to draw the chart layout; this entry
        // is placed first so the chart sits above the call rows.
        items.add(new Data_log_a(bchart));   //0th position
        //Loads today's call records unless the stored list is to be read
        if(refreshNeeded==false)
            getToday();
        else{
try{
    // Replaces the whole list, chart entry included, with what the progress handler last wrote.
    items=(List<Data_log_a>) read.readObject(getActivity(),KEY);
    Log.d("Error", "Read data");
}catch (IOException e){
    Log.d("Error","Error is "+e.toString());
}catch (ClassNotFoundException a){
    Log.d("Error","Error is "+a.toString());
}
    // Uses the static total left by the last getToday run; this path divides by 60.0 without
    // passing through df.
    header.setText(total_duration/60.0+" min");
            listAdapter = new adapter(getActivity(), items);
            lv.setAdapter(listAdapter);
        }
    }
    /**
     * Resets the totals and opens a call-log cursor sorted newest first. A worker thread then
     * scans back to today's midnight, and the handler finishes the work on the main thread.
     */
    private void getToday(){
        //Reset the totals before counting today's calls again
        total_duration = 0;
        // The array is static and filled with +=, so without zeroing a second run would add onto
        // the first.
        Arrays.fill(quarterDurations, 0);
        // Created without a Looper argument, so it is bound to the calling main thread and
        // handleMessage can touch views.
        progressHandler=new Handler(){
            @Override
            public void handleMessage(Message msg1){
                header.setText(df.format(total_duration/60.0) + " min");
                listAdapter = new adapter(getActivity(), items);
                lv.setAdapter(listAdapter);
                try{
                    // Stores items, chart entry included, so the refreshNeeded branch can rebuild
                    // the list without a new scan.
                    write.writeObject(getActivity(), KEY, items);
                    Log.d("Error", "Written object ");
                }catch (IOException e){
                    Log.d("Error","Error is "+e.toString());
                }
                refreshNeeded=false;
            }
        };
        //Managed cursor to access outgoing call data
        managedCursorm=this.getActivity().getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, CallLog.Calls.DATE + " DESC");
        // Column indexes are looked up once, before the worker uses them on every row.
        final int number = managedCursorm.getColumnIndex( CallLog.Calls.NUMBER );
        final int nam =managedCursorm.getColumnIndex( CallLog.Calls.CACHED_NAME );
        final int type = managedCursorm.getColumnIndex( CallLog.Calls.TYPE );
        final int date = managedCursorm.getColumnIndex( CallLog.Calls.DATE);
        final int duration = managedCursorm.getColumnIndex( CallLog.Calls.DURATION);

        new Thread(new Runnable(){
            @Override
            public void run() {
                //All date related calculations for today
                Calendar calendar=Calendar.getInstance();
                currentDate = calendar.getTime();
                Log.d("rok","the curret date is "+best.format(currentDate));
                // Tomorrow at midnight is found by adding a day, formatting to day precision and
                // parsing back; at 14:30 on day D this gives 14:30 on D+1, then 00:00 on D+1.
                calendar.add(Calendar.DATE, 1);   //Adding 1 day to the date
                Date next = calendar.getTime();
                Log.d("rok","the next date is "+best.format(next));
                String nextDay=dayFormat.format(next);
                Date nextMidnight=null;
                try {
                    nextMidnight=dayFormat.parse(nextDay);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                calendar.setTime(nextMidnight);     //Setting the start of the next day
                // Stepping back six hours at a time gives q1 = 18:00, q2 = 12:00, q3 = 06:00 and
                // q4 = 00:00 of today.
                calendar.add(Calendar.HOUR, -6);  //Taking backward difference of 6 hours
                Date q1 = calendar.getTime();    //18:00 today
                Log.d("rok","the q1 date is "+best.format(q1));
                calendar.setTime(q1);
                calendar.add(Calendar.HOUR, -6);
                Date q2 = calendar.getTime();
                Log.d("rok","the q2 date is "+best.format(q2));
                calendar.setTime(q2);
                calendar.add(Calendar.HOUR, -6);
                Date q3 = calendar.getTime();
                Log.d("rok","the q3 date is "+best.format(q3));  //06:00 today
                calendar.setTime(q3);
                calendar.add(Calendar.HOUR, -6);
                Date q4 = calendar.getTime();
                Log.d("rok","the q4 date is "+best.format(q4));  //Start of today

                int dircode;
                managedCursorm.moveToFirst();
                while ( managedCursorm.isAfterLast() == false )
                {
                    String callType = managedCursorm.getString( type );
                    String callDate = managedCursorm.getString( date );
                    // The DATE column holds epoch milliseconds, read as a string and converted
                    // here.
                    Date callDayTime = new Date(Long.valueOf(callDate));
                    String callDuration = managedCursorm.getString( duration );
                    // HH:mm text stored on the row for display.
                    String date1 = timeFormat.format(callDayTime);
                    dircode = Integer.parseInt( callType );
                    currentCallDuration  = Integer.parseInt(callDuration);

                    // Rows are newest first, so once one call is at or before today's midnight,
                    // every remaining row is older too.
                    if(q4.compareTo(callDayTime)>=0)
                        break;

                    // Only outgoing calls with a nonzero duration count toward the total and the
                    // list.
                    if(dircode==CallLog.Calls.OUTGOING_TYPE && currentCallDuration!=0)
                    {
                        total_duration +=currentCallDuration;
                        String phNumber = managedCursorm.getString(number);
                        // CACHED_NAME can be null for a number with no cached contact name; the
                        // row then shows the number as the name and " " as the number.
                        String name=managedCursorm.getString(nam);
                        // Boundaries are exclusive at the lower end. A call at exactly 18:00 fails
                        // this test and lands in quarterDurations[2] (12-18).
                        if(q1.compareTo(callDayTime)<0)
                        {
                            if(name==null)
                                //Item added if only number exists
                                items.add(new Data_log_a(1,phNumber," ",date1,currentCallDuration));
                            else
                                //Item added if name also exists
                                items.add(new Data_log_a(1,name,phNumber,date1,currentCallDuration));
                            quarterDurations[3] +=currentCallDuration;
                        }
                        else if(q2.compareTo(callDayTime)<0)
                        {
                            if(name==null)
                                items.add(new Data_log_a(1,phNumber," ",date1,currentCallDuration));
                            else
                                items.add(new Data_log_a(1,name,phNumber,date1,currentCallDuration));
                            quarterDurations[2] +=currentCallDuration;
                        }
                        else if(q3.compareTo(callDayTime)<0)
                        {
                            if(name==null)
                                items.add(new Data_log_a(1,phNumber," ",date1,currentCallDuration));
                            else
                                items.add(new Data_log_a(1,name,phNumber,date1,currentCallDuration));
                            quarterDurations[1] +=currentCallDuration;
                        }
                        else if(q4.compareTo(callDayTime)<0)
                        {
                            if(name==null)
                                items.add(new Data_log_a(1,phNumber," ",date1,currentCallDuration));
                            else
                                items.add(new Data_log_a(1,name,phNumber,date1,currentCallDuration));
                            quarterDurations[0] +=currentCallDuration;
                        }
                    }
                    managedCursorm.moveToNext();
                }
                // The worker closes the cursor once the scan ends.
                managedCursorm.close();
                // The worker has finished filling items and quarterDurations before this message is
                // sent.
                progressHandler.sendEmptyMessage(0);
            }
        }).start();
    }

    //CONVERTS SECONDS to hours min and sec
    private void convert(int dur) {
        // For 3725 seconds: hours = 1, minutes = 62 % 60 = 2, seconds = 5.
        hours = dur / 3600;
        minutes = dur / 60 % 60;
        seconds = dur % 60;
    }

    /**
     * Caches the view lookups of one call row; it is attached with setTag only when a call row is
     * inflated.
     */
    public static class ViewHolder{
        ImageView user;
        TextView num,name,date,dur;
        ImageView arrow;

        public ViewHolder(View v){
            user=(ImageView)v.findViewById(R.id.imageView1);
            name=(TextView)v.findViewById(R.id.nam_num);
            date=(TextView)v.findViewById(R.id.date);
            dur=(TextView)v.findViewById(R.id.dur);
            arrow=(ImageView)v.findViewById(R.id.imageView2);
            num=(TextView)v.findViewById(R.id.mobile);
        }

    }
    //Custom list view adapter
    class adapter extends BaseAdapter {
        Context cur;
        List<Data_log_a> items;
        LayoutInflater lf;
        public adapter(Context xt,List<Data_log_a> data){
            this.cur=xt;
            this.items=data;
            lf=(LayoutInflater)xt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public int getViewTypeCount() {
            return 2;
        }
        @Override
        public int getItemViewType(int position) {
            // Must return a value below getViewTypeCount: 0 for the chart entry, 1 for call rows.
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
        public View getView(int position, View convertView, ViewGroup parent) {
            Data_log_a item=items.get(position);
            View vi=convertView;
            int type=getItemViewType(position);
            // Inflation happens only when there is no recycled view; recycled call rows already
            // carry their ViewHolder tag.
            if(vi==null){
                if(type==0)
                vi=lf.inflate(R.layout.list_head_chart_a, parent, false);
                else{
                    vi=lf.inflate(R.layout.list_item_a, parent, false);

                    ViewHolder holder = new ViewHolder(vi);

                    vi.setTag(holder);
                }
            }

            // The chart is rebuilt from the static quarterDurations every time the header row is
            // bound.
            if(type==0){
                // The chart is reconfigured on every bind, and the fragment field is pointed at
                // the view just bound.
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

                ArrayList<String> xVals = new ArrayList<>();
                xVals.addAll(Arrays.asList(quarterLabels).subList(0, 4));
                ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
                for (int i = 0; i < 4; i++) {
                    // Minutes are rounded to one decimal by format-then-parse: 125 s gives 2.0833,
                    // then "2.1", then 2.1f; 0 s gives ".0", which parses to 0.0.
                    float val=Float.parseFloat(df.format(quarterDurations[i] / 60.0));
                    // The entry's x index i lines up with the label at position i of xVals.
                    yVals1.add(new BarEntry(val, i));
                }
                BarDataSet set1 = new BarDataSet(yVals1, "DataSet");
                set1.setBarSpacePercent(35f);
                set1.setColor(Color.parseColor("#EA7317"));
                ArrayList<BarDataSet> dataSets = new ArrayList<>();
                dataSets.add(set1);
                BarData data = new BarData(xVals, dataSets);
                data.setValueTextSize(10f);
                barChart.setData(data);
            }
            else {
                ViewHolder holder = (ViewHolder) vi.getTag();
                holder.num.setText(item.num+"");
                holder.name.setText(item.name+"");
                holder.date.setText(item.date+"");
                convert(item.dur);
                // Shows only the largest nonzero unit and those below it: 3725 gives "1 hours 2
                // min 5 sec", 65 gives "1 min 5 sec" and 0 gives "0 sec".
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
