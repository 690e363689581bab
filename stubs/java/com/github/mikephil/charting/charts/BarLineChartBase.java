// Stand-in for MPAndroidChart (com.github.mikephil.charting, v2 API), which no registry serves here: the shared part of BarChart and
// LineChart, a View that draws axes, value and x labels, legend and description on a Canvas and shows a limited x range that
// moveViewToX (or a horizontal drag, when touch is enabled) scrolls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

import java.util.List;
import java.util.Locale;

public abstract class BarLineChartBase<T extends ChartData<?>> extends View {

    /**
     * Fixed at five labels spaced evenly from the bottom to the top of the range, while the
     * library's YAxis takes a label count and rounds its label steps to tidy values.
     */
    private static final int Y_LABEL_COUNT = 5;

    protected final float dp;
    private final float textSize;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF content = new RectF();

    private T data;
    private String description = "";
    private boolean touchEnabled = true;
    private float visibleXRangeMaximum = Float.MAX_VALUE;
    private float requestedLeftX = -Float.MAX_VALUE;
    private float lastTouchX;

    // visible x window and value range, recomputed on each draw
    private float windowLeft;
    private float windowWidth = 1f;
    private float yMin;
    private float yMax = 1f;

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        dp = context.getResources().getDisplayMetrics().density;
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10f, context.getResources().getDisplayMetrics());
    }

    /** Half the width of one x slot kept free before the first and after the last x index. */
    protected abstract float xOffset();

    /** Draws the data sets, using toPixelX/toPixelY; the canvas is clipped to the content area. */
    protected abstract void drawData(Canvas canvas, Paint paint);

    public void setData(T data) {
        this.data = data;
        requestedLeftX = -Float.MAX_VALUE;
        invalidate();
    }

    public T getData() {
        return data;
    }

    public void setDescription(String description) {
        this.description = description;
        invalidate();
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    /** Shows at most this many x units at a time (the rest is reached with moveViewToX or by dragging). */
    public void setVisibleXRangeMaximum(float maxXRange) {
        visibleXRangeMaximum = maxXRange;
        invalidate();
    }

    /** Scrolls so that this x index is the first one shown (as far as the data allows). */
    public void moveViewToX(float xIndex) {
        requestedLeftX = xIndex - xOffset();
        invalidate();
    }

    protected float toPixelX(float xIndex) {
        return content.left + (xIndex - windowLeft) / windowWidth * content.width();
    }

    protected float toPixelY(float value) {
        return content.bottom - (value - yMin) / (yMax - yMin) * content.height();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setTextSize(textSize);
        paint.setStrokeWidth(dp);
        if (data == null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        computeRanges();
        float textHeight = paint.descent() - paint.ascent();
        String[] yLabels = yLabels();
        float yLabelWidth = 0f;
        for (String label : yLabels) {
            yLabelWidth = Math.max(yLabelWidth, paint.measureText(label));
        }
        boolean labelsOnTop = xAxis.getPosition() == XAxis.XAxisPosition.TOP;
        boolean footer = legend.isEnabled() || description.length() > 0;
        content.set(getPaddingLeft() + yLabelWidth + 6f * dp,
                getPaddingTop() + 8f * dp + (labelsOnTop ? textHeight + 4f * dp : 0f),
                getWidth() - getPaddingRight() - yLabelWidth - 6f * dp,
                getHeight() - getPaddingBottom() - 4f * dp - (labelsOnTop ? 0f : textHeight + 4f * dp) - (footer ? textHeight + 4f * dp : 0f));
        if (content.width() <= 0f || content.height() <= 0f) {
            return;
        }
        drawYAxes(canvas, yLabels);
        drawXAxis(canvas, labelsOnTop);
        canvas.save();
        canvas.clipRect(content);
        drawData(canvas, paint);
        canvas.restore();
        drawFooter(canvas, textHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only horizontal dragging is handled: there is no pinch or double-tap zoom and no
        // highlighting of a tapped value, which the library's chart does when touch is enabled.
        if (!touchEnabled || data == null || content.width() <= 0f) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - lastTouchX;
                lastTouchX = event.getX();
                requestedLeftX = windowLeft - dx / content.width() * windowWidth;
                computeRanges();
                invalidate();
                return true;
            default:
                return true;
        }
    }

    private int xCount() {
        int count = data.getXValCount();
        for (int i = 0; i < data.getDataSetCount(); i++) {
            DataSet<? extends Entry> set = data.getDataSetByIndex(i);
            for (Entry e : set.getYVals()) {
                count = Math.max(count, e.getXIndex() + 1);
            }
        }
        return count;
    }

    private void computeRanges() {
        float min = -xOffset();
        float max = Math.max(xCount(), 1) - 1 + xOffset();
        if (max - min < 1f) {
            float center = (min + max) / 2f;
            min = center - 0.5f;
            max = center + 0.5f;
        }
        windowWidth = Math.min(max - min, visibleXRangeMaximum);
        windowLeft = Math.max(min, Math.min(requestedLeftX, max - windowWidth));

        yMin = Math.min(0f, data.getYMin());
        yMax = Math.max(0f, data.getYMax());
        if (yMax - yMin <= 0f) {
            yMax = yMin + 1f;
        }
        float range = yMax - yMin;
        if (data.getYMax() > 0f) {
            yMax += range * 0.1f;
        }
        if (data.getYMin() < 0f) {
            yMin -= range * 0.1f;
        }
    }

    private String[] yLabels() {
        String[] labels = new String[Y_LABEL_COUNT];
        float step = (yMax - yMin) / (Y_LABEL_COUNT - 1);
        for (int i = 0; i < Y_LABEL_COUNT; i++) {
            labels[i] = String.format(Locale.US, step >= 5f ? "%.0f" : "%.1f", yMin + i * step);
        }
        return labels;
    }

    private void drawYAxes(Canvas canvas, String[] yLabels) {
        float step = (yMax - yMin) / (Y_LABEL_COUNT - 1);
        float textOffset = (paint.descent() - paint.ascent()) / 3f;
        // The axes are consulted only for their grid-line switches, and one grid is drawn if
        // either asks for it; labels appear on both sides even when an axis is disabled or set to
        // hide labels, unlike the library, where each YAxis can be turned off separately.
        boolean grid = axisLeft.isDrawGridLinesEnabled() || axisRight.isDrawGridLinesEnabled();
        for (int i = 0; i < Y_LABEL_COUNT; i++) {
            float y = toPixelY(yMin + i * step);
            if (grid) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(content.left, y, content.right, y, paint);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.DKGRAY);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(yLabels[i], content.left - 3f * dp, y + textOffset, paint);
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(yLabels[i], content.right + 3f * dp, y + textOffset, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GRAY);
        canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);
        canvas.drawLine(content.right, content.top, content.right, content.bottom, paint);
    }

    private void drawXAxis(Canvas canvas, boolean labelsOnTop) {
        float axisY = labelsOnTop ? content.top : content.bottom;
        if (xAxis.isDrawAxisLineEnabled()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.GRAY);
            canvas.drawLine(content.left, axisY, content.right, axisY, paint);
        }
        List<String> xVals = data.getXVals();
        int first = Math.max(0, (int) Math.ceil(windowLeft));
        int last = (int) Math.floor(windowLeft + windowWidth);
        float widest = 0f;
        for (int i = first; i <= last && i < xVals.size(); i++) {
            if (xVals.get(i) != null) {
                widest = Math.max(widest, paint.measureText(xVals.get(i)));
            }
        }
        float slot = content.width() / windowWidth;
        int step = Math.max(1, (int) Math.ceil((widest + 4f * dp) / slot));
        float labelY = labelsOnTop ? content.top - 4f * dp - paint.descent() : content.bottom + 4f * dp - paint.ascent();
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = first; i <= last; i++) {
            float x = toPixelX(i);
            if (xAxis.isDrawGridLinesEnabled()) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(x, content.top, x, content.bottom, paint);
            }
            if (i % step == 0 && i < xVals.size() && xVals.get(i) != null && xVals.get(i).length() > 0) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.DKGRAY);
                canvas.drawText(xVals.get(i), x, labelY, paint);
            }
        }
    }

    private void drawFooter(Canvas canvas, float textHeight) {
        float baseline = getHeight() - getPaddingBottom() - 4f * dp - paint.descent();
        paint.setStyle(Paint.Style.FILL);
        if (legend.isEnabled()) {
            float box = textHeight * 0.6f;
            float x = content.left;
            paint.setTextAlign(Paint.Align.LEFT);
            for (int i = 0; i < data.getDataSetCount(); i++) {
                DataSet<? extends Entry> set = data.getDataSetByIndex(i);
                String label = set.getLabel() != null ? set.getLabel() : "";
                paint.setColor(set.getColor());
                canvas.drawRect(x, baseline - box, x + box, baseline, paint);
                x += box + 4f * dp;
                paint.setColor(Color.DKGRAY);
                canvas.drawText(label, x, baseline, paint);
                x += paint.measureText(label) + 10f * dp;
            }
        }
        if (description.length() > 0) {
            paint.setColor(Color.DKGRAY);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, content.right, baseline, paint);
        }
    }
}
