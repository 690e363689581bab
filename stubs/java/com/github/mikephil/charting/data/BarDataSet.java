// Stand-in for MPAndroidChart (com.github.mikephil.charting, v2 API), which no registry serves here: the bars of a BarChart.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {

    public BarDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);
    }
}
