// Stand-in for MPAndroidChart, which no registry here serves: only the members the app calls. It
// draws nothing and keeps what the app hands it, so that a run can read it.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.data.PieData;

/** The look settings are taken and dropped, since the stand-in draws nothing. */
public class PieChart extends Chart<PieData> {
    private String centerText;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCenterText(String text) {
        centerText = text;
    }

    public String getCenterText() {
        return centerText;
    }

    public void setUsePercentValues(boolean enabled) {
    }

    public void setDragDecelerationFrictionCoef(float coef) {
    }

    public void setDrawHoleEnabled(boolean enabled) {
    }

    public void setHoleColorTransparent(boolean enabled) {
    }

    public void setHoleRadius(float percent) {
    }

    public void setTransparentCircleRadius(float percent) {
    }

    public void setDrawCenterText(boolean enabled) {
    }

    public void setCenterTextColor(int color) {
    }

    public void setRotationAngle(float angle) {
    }

    public void setRotationEnabled(boolean enabled) {
    }

    public void animateY(int duration, Easing.EasingOption easing) {
    }

    public void highlightValues(Object[] highlights) {
    }
}
