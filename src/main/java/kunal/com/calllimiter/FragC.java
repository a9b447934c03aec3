/*
 * Shows a pie chart and a list of up to five call entries read from the app's own database through
 * Database_class.outquery_new. On first creation, getFromDatabase reads rows on a worker thread
 * into data and into the static sliceDurations, topCount and total_duration. A main-thread handler
 * then binds Adapter, stores data under KE and sets done. While done is true, later creations read
 * the stored list back instead. Adapter draws the pie row from the static slice values and shows
 * each other row as a progress bar of that entry's share of total_duration.
 */
package kunal.com.calllimiter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.PercentFormatter;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

//Class for pie chart
public class FragC extends Fragment {
    View vi;
    /**
     * One-decimal formatting with US symbols, so results parse back with Float.parseFloat.
     */
    DecimalFormat df = new DecimalFormat("#.0", new DecimalFormatSymbols(Locale.US));
    List<String> items = new ArrayList<String>();
    static int max;
    static int num = 1;
    static int nam = 2;
    PieChart pChart;
    /**
     * Sum in seconds of the durations read; the pie's center text and every row's percentage
     * divide by it.
     */
    static int total_duration = 0;
    static int dur = 4;
    List<Data_log_c> data; //List that contains the row items to be shown
    List<String> top = new ArrayList<String>(5);
    Adapter pieAdapter;
    ListView lv;
    PieChart chart;
    /**
     * Set by the progress handler once data has been loaded and stored; onActivityCreated then
     * takes the read-back branch.
     */
    static boolean done = false;
    Internal read;
    Internal write;
    static int index = 0;
    /**
     * Limits the loop to 5 rows and gives the number of pie slices and filled sliceDurations
     * entries.
     */
    static int topCount = 0;
    static int list_index = 0;
    static int[] topDurations = new int[100];
    static int[] sliceDurations = new int[100];   //call durations of the top 5 entries
    /**
     * Name under which data is written after loading and read back when done is true.
     */
    public final static String KE = "key_c";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so onActivityCreated can find the list view.
        vi = inflater.inflate(R.layout.fragc, container, false);
        return vi;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("eurof.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        //Retain state on config change
        setRetainInstance(true);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        lv = (ListView) vi.findViewById(R.id.listView_fragC);  //link list view from XML
        data = new ArrayList<>();     //Creating a new list of add
        // The adapter draws the entry whose isChart() is true with the pie layout; it is added
        // first so the chart heads the list.
        data.add(new Data_log_c(chart));             //Header item added, i.e the pie chart
        //Check for configuration changes
        if (!done)
            getFromDatabase();
        else {
            try {
                // Replaces data with the stored list; the pie still draws from the static slice
                // values left by the earlier load.
                data = (List<Data_log_c>) read.readObject(getActivity(), KE);
                Log.d("Error", "Read data");
            } catch (IOException e) {
                Log.d("Error", "Error is " + e.toString());
            } catch (ClassNotFoundException a) {
                Log.d("Error", "Error is " + a.toString());
            }

            pieAdapter = new Adapter(getActivity(), data);   //Creating a new adapter
            lv.setAdapter(pieAdapter);
        }
    }

    private void getFromDatabase() {
        // Created on the main thread, so the adapter is bound there after the worker finishes.
        final Handler progressHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                pieAdapter = new Adapter(getActivity(), data);   //Creating a new adapter
                lv.setAdapter(pieAdapter);
                try {
                    write.writeObject(getActivity(), KE, data);
                    Log.d("Error", "Written object ");
                } catch (IOException e) {
                    Log.d("Error", "Error is " + e.toString());
                }
                done = true;
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The database is opened and queried on the worker thread, keeping the main thread
                // free while rows are read.
                Database_class db = new Database_class(getActivity());
                db.open();
                Cursor cursor = db.outquery_new();
                cursor.moveToFirst();
                while (cursor.isAfterLast() == false) {
                    // The limit of five matches the five pie colors and the five progress-bar
                    // color cases.
                    if (topCount >= 5)
                        break;
                    // Column 2 is read as the duration; slice index topCount pairs slice u with
                    // list position u + 1.
                    sliceDurations[topCount] = cursor.getInt(2);
                    total_duration += sliceDurations[topCount];   //Taking the total call duration
                    // Column 0 is used as the row label when it is present; otherwise column 1 is
                    // used.
                    if (cursor.getString(0) == null)
                        data.add(new Data_log_c(cursor.getInt(2), cursor.getString(1)));   //adding a new element in adapter;
                    else
                        data.add(new Data_log_c(cursor.getInt(2), cursor.getString(0)));   //adding a new element in adapter;
                    cursor.moveToNext();
                    topCount++;
                }
                cursor.close();
                db.close();
                // Signalled only after all rows and totals are in place, so the handler sees
                // complete data.
                progressHandler.sendEmptyMessage(0);
            }
        }).start();

    }

    //Custom adapter for pie charts
    class Adapter extends BaseAdapter {
        Context xt;
        List<Data_log_c> dat;
        LayoutInflater lf;

        public Adapter(Context context, List<Data_log_c> list) {
            this.xt = context;
            this.dat = list;
            this.lf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return dat.get(position).isChart() ? 0 : 1;
        }

        @Override
        public int getCount() {
            return dat.size();
        }

        @Override
        public Object getItem(int position) {
            return dat.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Data_log_c item = dat.get(position);
            View vit = convertView;
            int type = getItemViewType(position);
            // No view holder is kept, so each bind looks up its child views again.
            if (convertView == null) {
                if (type == 0)
                    vit = lf.inflate(R.layout.list_head_chart_c, parent, false);    //inflate pie chart
                else
                    vit = lf.inflate(R.layout.list_item_c, parent, false);
            }
            if (type == 0) {
                pChart = (PieChart) vit.findViewById(R.id.piechart);
                // With percent values on, each slice is shown as its share of the slice sum, and
                // PercentFormatter adds the percent sign.
                pChart.setUsePercentValues(true);
                pChart.setDescription("");
                pChart.setDragDecelerationFrictionCoef(0.95f);
                pChart.setDrawHoleEnabled(true);
                pChart.setHoleColorTransparent(true);
                pChart.setHoleRadius(45f);
                pChart.setTransparentCircleRadius(48f);
                pChart.setDrawCenterText(true);
                pChart.setCenterTextColor(Color.BLUE);
                // Integer division truncates: 125 seconds shows as "2 minutes".
                pChart.setCenterText(total_duration / 60 + " minutes");
                pChart.setRotationAngle(0);
                pChart.setRotationEnabled(true);
                pChart.animateY(1000, Easing.EasingOption.EaseInExpo);
                Legend l = pChart.getLegend();
                l.setEnabled(false);

                ArrayList<Entry> yVals1 = new ArrayList<Entry>();
                Log.d("LOPEZ","inside for loop"+index);
                // Slice u takes sliceDurations[u], so slices follow the order rows were read from
                // the cursor.
                for(int u=0;u<topCount;u++){
                    Log.d("LOPEZ","inside for loop"+sliceDurations[2]+" se "+u);
                    yVals1.add(new Entry(sliceDurations[u], u));
                }

                ArrayList<String> xVals = new ArrayList<>();
                // One blank label per slice; the label count matches the entry count.
                for(int i=0;i<topCount;i++)
                    xVals.add(" ");

                PieDataSet dataSet = new PieDataSet(yVals1, "Top 5");
                dataSet.setSliceSpace(3f);
                dataSet.setSelectionShift(5f);

                ArrayList<Integer> colors = new ArrayList<>();

                // The same five colors, in the same order, as the progress-bar cases, so the row
                // at position p matches slice p - 1.
                colors.add(Color.parseColor("#FA7921"));
                colors.add(Color.parseColor("#E55934"));
                colors.add(Color.parseColor("#9BC53D"));
                colors.add(Color.parseColor("#FDE74C"));
                colors.add(Color.parseColor("#5BC0EB"));
                dataSet.setColors(colors);

                PieData data = new PieData(xVals, dataSet);
                data.setValueFormatter(new PercentFormatter());
                data.setValueTextSize(11f);
                data.setValueTextColor(Color.WHITE);
                pChart.setData(data);
                pChart.highlightValues(null);
                pChart.invalidate();
            } else {
                ImageView view = (ImageView) vit.findViewById(R.id.imageView1);
                ProgressBar pg = (ProgressBar) vit.findViewById(R.id.progressBar1);
                TextView duration = (TextView) vit.findViewById(R.id.textView1);
                TextView name = (TextView) vit.findViewById(R.id.textView2);
                // Positions 1 to 5 are the call rows after the chart; other positions have no case
                // and keep the drawable's existing color.
                switch (position) {
                    case 1:
                        pg.getProgressDrawable().setColorFilter(Color.parseColor("#FA7921"), PorterDuff.Mode.SRC_IN);
                        break;
                    case 2:
                        pg.getProgressDrawable().setColorFilter(Color.parseColor("#E55934"), PorterDuff.Mode.SRC_IN);
                        break;
                    case 3:
                        pg.getProgressDrawable().setColorFilter(Color.parseColor("#9BC53D"), PorterDuff.Mode.SRC_IN);
                        break;
                    case 4:
                        pg.getProgressDrawable().setColorFilter(Color.parseColor("#FDE74C"), PorterDuff.Mode.SRC_IN);
                        break;
                    case 5:
                        pg.getProgressDrawable().setColorFilter(Color.parseColor("#5BC0EB"), PorterDuff.Mode.SRC_IN);
                        break;
                }
                // Integer arithmetic truncates: 90 seconds out of 400 gives 9000 / 400 = 22.
                int percent=(item.dur*100)/total_duration;
                Log.d("KILLI","per centa ge is "+percent+" Total duration is " + total_duration+" item duration is "+item.dur+" dividing them "+df.format(((double) (item.dur * 100) / total_duration)));
                pg.setProgress(percent);
                // 90 seconds becomes 1.5, formats as "1.5" and is shown as "1.5 min".
                duration.setText(Float.parseFloat(df.format(item.dur / 60.0)) + " min");
                name.setText(item.name + "");
            }
            return vit;
        }

    }
}
