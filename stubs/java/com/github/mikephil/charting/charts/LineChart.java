// Stand-in for MPAndroidChart (com.github.mikephil.charting, v2 API), which no registry serves here: a chart View drawing each
// data set as a polyline (or a smooth cubic curve through the points when setDrawCubic is on), scaled to the view.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

public class LineChart extends BarLineChartBase<LineData> {

    private static final float CUBIC_INTENSITY = 0.2f;

    private final Path path = new Path();

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected float xOffset() {
        return 0f;
    }

    @Override
    protected void drawData(Canvas canvas, Paint paint) {
        LineData data = getData();
        for (int s = 0; s < data.getDataSetCount(); s++) {
            LineDataSet set = data.getDataSetByIndex(s);
            List<Entry> entries = set.getYVals();
            int n = entries.size();
            float[] xs = new float[n];
            float[] ys = new float[n];
            for (int i = 0; i < n; i++) {
                xs[i] = toPixelX(entries.get(i).getXIndex());
                ys[i] = toPixelY(entries.get(i).getVal());
            }
            if (n == 0) {
                continue;
            }
            paint.setColor(set.getColor());
            if (n == 1) {
                paint.setStyle(Paint.Style.FILL);
                // Apart from this dot for a lone entry, no circles and no value labels are drawn
                // at the entries, which the library's LineDataSet draws by default.
                canvas.drawCircle(xs[0], ys[0], 2f * dp, paint);
                continue;
            }
            path.reset();
            path.moveTo(xs[0], ys[0]);
            for (int i = 1; i < n; i++) {
                if (set.isDrawCubicEnabled()) {
                    int before = Math.max(i - 2, 0);
                    int next = Math.min(i + 1, n - 1);
                    path.cubicTo(xs[i - 1] + (xs[i] - xs[before]) * CUBIC_INTENSITY,
                            ys[i - 1] + (ys[i] - ys[before]) * CUBIC_INTENSITY,
                            xs[i] - (xs[next] - xs[i - 1]) * CUBIC_INTENSITY,
                            ys[i] - (ys[next] - ys[i - 1]) * CUBIC_INTENSITY,
                            xs[i], ys[i]);
                } else {
                    path.lineTo(xs[i], ys[i]);
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2f * dp);
            canvas.drawPath(path, paint);
            paint.setStrokeWidth(dp);
        }
    }
}
