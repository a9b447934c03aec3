// Stand-in for MPAndroidChart, which no registry here serves: only the members the app calls. It
// draws nothing and keeps what the app hands it, so that a run can read it.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet {
    private final List<Entry> yVals;

    public PieDataSet(List<Entry> yVals, String label) {
        this.yVals = yVals;
    }

    public List<Entry> getYVals() {
        return yVals;
    }

    public void setSliceSpace(float degrees) {
    }

    public void setSelectionShift(float shift) {
    }

    public void setColors(List<Integer> colors) {
    }
}
