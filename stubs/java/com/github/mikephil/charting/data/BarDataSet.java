// Stand-in for MPAndroidChart, which no registry here serves: only the members the app calls. It
// draws nothing and keeps what the app hands it, so that a run can read it.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet {
    private final List<BarEntry> yVals;

    public BarDataSet(List<BarEntry> yVals, String label) {
        this.yVals = yVals;
    }

    public List<BarEntry> getYVals() {
        return yVals;
    }

    public void setColor(int color) {
    }

    public void setBarSpacePercent(float percent) {
    }
}
