/*
 * A horizontal progress bar that draws a text, set through setText, centred over the bar.
 */
package com.zalritra.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A horizontal progress bar that draws a text centered over its progress.
 */
public class OPTextProgressBar extends ProgressBar {

    private String text = "";
    private Paint textPaint;

    public OPTextProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.BLACK);
        // The 12 is scaled by scaledDensity, so the text behaves like 12sp and follows the user's
        // font size.
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * Synchronized like onDraw, so the text is not swapped halfway through a draw. invalidate()
     * asks for the redraw.
     */
    public synchronized void setText(String text) {
        this.text = text;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        // Text bounds are measured from the baseline, so subtracting the bounds' centre centres
        // the glyphs. With height 40 and bounds top -10, bottom 0, centerY is -5, so the baseline
        // lands at y = 25.
        int x = getWidth() / 2 - bounds.centerX();
        int y = getHeight() / 2 - bounds.centerY();
        canvas.drawText(text, x, y, textPaint);
    }
}
