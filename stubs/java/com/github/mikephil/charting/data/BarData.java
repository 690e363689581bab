// Stand-in for MPAndroidChart (com.github.mikephil.charting, v2 API), which no registry serves here: the x labels and bars of a BarChart.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class BarData extends ChartData<BarDataSet> {

    public BarData(List<String> xVals, BarDataSet dataSet) {
        super(new ArrayList<String>(xVals), new ArrayList<BarDataSet>());
        addDataSet(dataSet);
    }
}
