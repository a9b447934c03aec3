// Stand-in for MPAndroidChart, which no registry here serves: only the members the app calls. It
// draws nothing and keeps what the app hands it, so that a run can read it.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarData {
    private final List<String> xVals;
    private final List<BarDataSet> dataSets;

    public BarData(List<String> xVals, List<BarDataSet> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public List<BarDataSet> getDataSets() {
        return dataSets;
    }

    public void setValueTextSize(float size) {
    }
}
