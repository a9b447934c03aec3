// Stand-in for MPAndroidChart, which no registry here serves: only the members the app calls. It
// draws nothing and keeps what the app hands it, so that a run can read it.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;

public abstract class Chart<T> extends View {
    private final Legend legend = new Legend();
    private String description;
    private T data;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public T getData() {
        return data;
    }
}
