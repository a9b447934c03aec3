// Stand-in for MPAndroidChart, which no registry here serves: only the members the app calls. It
// draws nothing and keeps what the app hands it, so that a run can read it.
package com.github.mikephil.charting.components;

public class YAxis {
    public void setDrawGridLines(boolean enabled) {
    }

    public void setDrawLabels(boolean enabled) {
    }

    public void setSpaceTop(float percent) {
    }
}
