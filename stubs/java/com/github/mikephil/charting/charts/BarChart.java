// Stand-in for MPAndroidChart (com.github.mikephil.charting, v2 API), which no registry serves here: a chart View drawing one
// filled bar per entry (bars of several data sets side by side), scaled to the view, from zero to the entry's value.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends BarLineChartBase<BarData> {

    private static final float GROUP_WIDTH = 0.8f;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected float xOffset() {
        return 0.5f;
    }

    /**
     * Unlike MPAndroidChart, which writes each entry's value on its bar by default, this stub
     * draws the bars only.
     */
    @Override
    protected void drawData(Canvas canvas, Paint paint) {
        BarData data = getData();
        int sets = data.getDataSetCount();
        float barWidth = GROUP_WIDTH / Math.max(sets, 1);
        paint.setStyle(Paint.Style.FILL);
        for (int s = 0; s < sets; s++) {
            BarDataSet set = data.getDataSetByIndex(s);
            paint.setColor(set.getColor());
            for (BarEntry e : set.getYVals()) {
                float left = e.getXIndex() - GROUP_WIDTH / 2f + s * barWidth;
                canvas.drawRect(toPixelX(left), toPixelY(Math.max(e.getVal(), 0f)),
                        toPixelX(left + barWidth), toPixelY(Math.min(e.getVal(), 0f)), paint);
            }
        }
    }
}
