package com.tortatia.litterahud;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Loading HUD laid over a screen while it waits: a dimmed cover with a spinner and a status text.
 * Declared in the screens' layouts and shown or hidden with setVisibility.
 */
public class LitteraHud extends FrameLayout {

    public enum Mode {
        PROGRESS_DIALOG
    }

    private ProgressBar progressBar;
    private TextView statusLabel;

    public LitteraHud(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0x66000000);
        // the cover takes the touches, so the screen under it waits too
        setClickable(true);

        int padding = (int) (20 * getResources().getDisplayMetrics().density);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setBackgroundColor(0xCC000000);
        box.setPadding(padding, padding, padding, padding);

        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(GONE);
        box.addView(progressBar);

        statusLabel = new TextView(context);
        statusLabel.setTextColor(Color.WHITE);
        statusLabel.setGravity(Gravity.CENTER);
        statusLabel.setPadding(0, padding / 2, 0, 0);
        box.addView(statusLabel);

        addView(box, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setMode(Mode mode) {
        progressBar.setVisibility(mode == Mode.PROGRESS_DIALOG ? VISIBLE : GONE);
    }

    public void setStatus(String status) {
        statusLabel.setText(status);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
