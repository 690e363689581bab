// Stand-in for MPAndroidChart (com.github.mikephil.charting, v2 API), which no registry serves here: whether a chart draws its legend (a colour box and label per data set).
package com.github.mikephil.charting.components;

public class Legend {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
