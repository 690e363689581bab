// Stand-in for MPAndroidChart (com.github.mikephil.charting, v2 API), which no registry serves here: settings of a chart's left or right value axis (horizontal grid lines).
package com.github.mikephil.charting.components;

public class YAxis {

    private boolean drawGridLines = true;

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }
}
