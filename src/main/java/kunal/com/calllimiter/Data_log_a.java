package kunal.com.calllimiter;

import com.github.mikephil.charting.charts.BarChart;

import java.io.Serializable;

/**
 * Either a call-log row or a holder for a bar chart; isChart() is true only for the chart form.
 */
public class Data_log_a implements Serializable{
    int type;
    String num;
    String name;
    String date;
    int dur;
    BarChart hj;
    boolean kj = false;

    public Data_log_a(int type, String name, String num, String date, int dur){
        this.type = type;
        this.name = name;
        this.num = num;
        this.date = date;
        this.dur = dur;
    }

    public Data_log_a(BarChart chart){
        hj = chart;
        kj = true;
    }

    public boolean isChart(){
        return kj;
    }
}
