// Stand-in for MPAndroidChart (com.github.mikephil.charting, v2 API), which no registry serves here: the x labels and lines of a LineChart, filled entry by entry.
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public class LineData extends ChartData<LineDataSet> {

    public LineData() {
        super(new ArrayList<String>(), new ArrayList<LineDataSet>());
    }

    /** Adds the entry to the data set at that index. */
    public void addEntry(Entry entry, int dataSetIndex) {
        getDataSetByIndex(dataSetIndex).addEntry(entry);
    }
}
