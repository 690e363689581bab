// Stand-in for FancyShowCaseView (me.toptas.fancyshowcase), which no registry serves here: an overlay added to the activity's decor
// view that dims the window except a rounded hole around the focused view, shows a title next to it and closes on tap; a view
// with a showOnce key is shown only the first time (shown keys are kept in SharedPreferences).
package me.toptas.fancyshowcase;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class FancyShowCaseView extends FrameLayout {

    private static final String PREFS_NAME = "FancyShowCaseView";
    private static final int OVERLAY_COLOR = Color.argb(187, 0, 0, 0);

    private final Activity activity;
    private final View focusView;
    private final String showOnceKey;
    private final int roundRectRadius;
    private final double focusCircleRadiusFactor;
    private final TextView titleView;
    private final float dp;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF hole = new RectF();
    private Runnable onDismissed;

    private FancyShowCaseView(Builder builder) {
        super(builder.activity);
        activity = builder.activity;
        focusView = builder.focusView;
        showOnceKey = builder.showOnceKey;
        roundRectRadius = builder.roundRectRadius;
        focusCircleRadiusFactor = builder.focusCircleRadiusFactor;
        dp = activity.getResources().getDisplayMetrics().density;

        titleView = new TextView(activity);
        titleView.setText(builder.title);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(builder.titleSizeUnit, builder.titleSize);
        titleView.setGravity(Gravity.CENTER);
        int padding = (int) (16 * dp);
        titleView.setPadding(padding, 0, padding, 0);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        setWillNotDraw(false);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Adds the overlay to the window, unless the activity is finishing or the showOnce key was shown before; onDismissed runs
     * when the overlay is closed, or at once when it is skipped.
     */
    void show(Runnable onDismissed) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (activity.isFinishing() || (showOnceKey != null && prefs.getBoolean(showOnceKey, false))) {
            onDismissed.run();
            return;
        }
        this.onDismissed = onDismissed;
        if (showOnceKey != null) {
            prefs.edit().putBoolean(showOnceKey, true).apply();
        }
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        decorView.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void dismiss() {
        ((ViewGroup) getParent()).removeView(this);
        onDismissed.run();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateHole();
        // the title goes below the hole when the focus is in the upper half, above it otherwise, centred without a focus
        float titleHeight = titleView.getHeight();
        float titleY;
        if (hole.isEmpty()) {
            titleY = (getHeight() - titleHeight) / 2f;
        } else if (hole.centerY() < getHeight() / 2f) {
            titleY = hole.bottom + 16 * dp;
        } else {
            titleY = hole.top - 16 * dp - titleHeight;
        }
        titleView.setTranslationY(titleY - titleView.getTop());
    }

    /** The hole: the focused view's bounds, grown around their centre by focusCircleRadiusFactor (empty without a visible focus). */
    private void updateHole() {
        hole.setEmpty();
        if (focusView == null || !focusView.isShown() || focusView.getWidth() == 0 || focusView.getHeight() == 0) {
            return;
        }
        int[] focusLocation = new int[2];
        int[] ownLocation = new int[2];
        focusView.getLocationInWindow(focusLocation);
        getLocationInWindow(ownLocation);
        float centerX = focusLocation[0] - ownLocation[0] + focusView.getWidth() / 2f;
        float centerY = focusLocation[1] - ownLocation[1] + focusView.getHeight() / 2f;
        float halfWidth = (float) (focusView.getWidth() / 2.0 * focusCircleRadiusFactor);
        float halfHeight = (float) (focusView.getHeight() / 2.0 * focusCircleRadiusFactor);
        hole.set(centerX - halfWidth, centerY - halfHeight, centerX + halfWidth, centerY + halfHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        path.reset();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (!hole.isEmpty()) {
            float radius = Math.min(roundRectRadius, Math.min(hole.width(), hole.height()) / 2f);
            path.addRoundRect(hole, radius, radius, Path.Direction.CW);
        }
        paint.setColor(OVERLAY_COLOR);
        canvas.drawPath(path, paint);
    }

    public static class Builder {

        private final Activity activity;
        private View focusView;
        private String title;
        private String showOnceKey;
        private int roundRectRadius;
        private double focusCircleRadiusFactor = 1.0;
        private int titleSize = 20;
        private int titleSizeUnit = TypedValue.COMPLEX_UNIT_SP;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder focusOn(View view) {
            focusView = view;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        /** Shows the view only if this key was not shown before. */
        public Builder showOnce(String key) {
            showOnceKey = key;
            return this;
        }

        /** Corner radius of the hole, in pixels (at most half its smaller side). */
        public Builder roundRectRadius(int radius) {
            roundRectRadius = radius;
            return this;
        }

        /** How much larger than the focused view the hole is. */
        public Builder focusCircleRadiusFactor(double factor) {
            focusCircleRadiusFactor = factor;
            return this;
        }

        /** Title text size in the given TypedValue unit. */
        public Builder titleSize(int size, int unit) {
            titleSize = size;
            titleSizeUnit = unit;
            return this;
        }

        public FancyShowCaseView build() {
            return new FancyShowCaseView(this);
        }
    }
}
