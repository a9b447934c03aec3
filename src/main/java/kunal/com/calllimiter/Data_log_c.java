package kunal.com.calllimiter;

import com.github.mikephil.charting.charts.PieChart;

import java.io.Serializable;

/**
 * isChart() is true only for objects built from a PieChart; the chart itself is not kept.
 */
public class Data_log_c implements Serializable {
    String name;
    int dur;
    boolean kj = false;

    public Data_log_c(int dur, String name){
        this.dur = dur;
        this.name = name;
    }

    public Data_log_c(PieChart chart){

        kj = true;
    }

    boolean isChart(){
        return this.kj;
    }
}
