// Stand-in for MPAndroidChart (com.github.mikephil.charting, v2 API), which no registry serves here: one bar of a BarChart.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    public BarEntry(float val, int xIndex) {
        super(val, xIndex);
    }
}
