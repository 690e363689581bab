/*
 * Shows five undeliverable-reason options and lets the user choose exactly one. The chosen label's
 * text goes back to the caller as the "undeliverableReasonCode" extra with RESULT_OK. onCreate
 * loads every label in the current language through OPLanguageHandler and points each label, radio
 * and row layout at onClick. A tap on the submit button either returns the result or shows a toast
 * if nothing is chosen; any other tap moves the single checked radio to the tapped option and
 * stores its text.
 */
package com.zalritra.delivery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.zalritra.lang.OPLanguageHandler;
import com.zalritra.lang.OPLanguagePack;

import java.util.Arrays;
import java.util.List;

public class UpdatePodUndeliverableActivity extends Activity
        implements View.OnClickListener {
    /**
     * Pairs the language key for one reason's text with the ids of its label, radio and row
     * layout; any of the three selects the reason.
     */
    public static class ReasonOption {
        public final String name;
        public int label;
        public int radio;
        public int layout;

        public ReasonOption(String name, int label, int radio, int layout) {
            this.name = name;
            this.label = label;
            this.radio = radio;
            this.layout = layout;
        }
    }

    /**
     * Stores the shown text of the selected reason; it stays empty until a reason is tapped, and
     * while it is empty submission is refused.
     */
    private String reasonCode = "";
    /**
     * Defines both the set of reasons and the order onClick checks them in; every id must be
     * present in activity_updatepod_undelivered because the found views are used directly.
     */
    private List<ReasonOption> options =
            Arrays.asList(
            new ReasonOption("label_undeliverable_reason1", R.id.label_undeliverable_reason1_label, R.id.label_undeliverable_reason1_radio, R.id.label_undeliverable_reason1_layout),
            new ReasonOption("label_undeliverable_reason2", R.id.label_undeliverable_reason2_label, R.id.label_undeliverable_reason2_radio, R.id.label_undeliverable_reason2_layout),
            new ReasonOption("label_undeliverable_reason3", R.id.label_undeliverable_reason3_label, R.id.label_undeliverable_reason3_radio, R.id.label_undeliverable_reason3_layout),
            new ReasonOption("label_undeliverable_reason4", R.id.label_undeliverable_reason4_label, R.id.label_undeliverable_reason4_radio, R.id.label_undeliverable_reason4_layout),
            new ReasonOption("label_undeliverable_reason5", R.id.label_undeliverable_reason5_label, R.id.label_undeliverable_reason5_radio, R.id.label_undeliverable_reason5_layout)
    );

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to precede setContentView; requesting a window feature after the content is set
        // fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_updatepod_undelivered);

        Typeface font = Typeface.createFromAsset(getAssets(), "HurmeGeometricSans-Bold.ttf");
        TextView undeliverable_title = findViewById(R.id.undeliverable_title);
        TextView undeliverable_reason_label = findViewById(R.id.undeliverable_reason_label);
        undeliverable_title.setTypeface(font);
        undeliverable_title.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("undeliverable_title_label"));
        undeliverable_reason_label.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("undeliverable_reason_label"));

        Button undeliverable_submit_button = findViewById(R.id.undeliverable_submit_button);
        undeliverable_submit_button.setTypeface(font);
        undeliverable_submit_button.setOnClickListener(this);
        undeliverable_submit_button.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("submit_button"));

        // The status bar colour call needs API 21 or later, and the system bar background flag
        // must be on for the colour to show.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(
                    ContextCompat.getColor(getApplicationContext(), R.color.transparent_80)
            );
        }
        // Plays the slide-up animation on the submit button once, at creation.
        undeliverable_submit_button.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_up));


        for (ReasonOption option : options) {
            TextView option_label = findViewById(option.label);
            RelativeLayout option_layout = findViewById(option.layout);
            RadioButton option_radio = findViewById(option.radio);

            // Fetches the reason text for the current language by key, with the English pack's
            // entry for that key given as the second argument.
            option_label.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue(option.name, OPLanguagePack.getInstance().getLangEN().get(option.name)));
            // Every part of the row reports to onClick, so tapping the text or the empty part of
            // the row works like tapping the radio.
            option_label.setOnClickListener(this);
            option_layout.setOnClickListener(this);
            option_radio.setOnClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged on each resume, not only on first display.
        Utils.recordScreenViewForFirebaseAnalytics(this,"Undeliverable POD Dialog",this.getClass().getSimpleName());
    }

    @Override
    public void onBackPressed() {
        // Closes without a result, which leaves the caller with RESULT_CANCELED.
        finish();
        overridePendingTransition(R.anim.normal, R.anim.topin);
    }

    private boolean isOnline() {
        return !("0".equals(SystemUtils.getNetworkType(this)));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.undeliverable_submit_button) {
            // Nothing chosen yet: the toast asks for a reason and the dialog remains.
            if (reasonCode.equals("")) {
                Toast.makeText(this,
                        OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("select_undeliverable_reason_toast"),
                        Toast.LENGTH_SHORT).show();
            } else {
                Intent dataIntent = new Intent();
                // The value is the label's visible text, so it differs between languages.
                dataIntent.putExtra("undeliverableReasonCode",reasonCode);
                setResult(Activity.RESULT_OK, dataIntent);
                finish();
                overridePendingTransition(R.anim.normal, R.anim.topin);
            }
        } else {
            // Unchecks every radio except the one whose label, radio or layout id matches the
            // tapped view. Tapping reason 2's label, for instance, checks radio 2, clears radios 1
            // and 3 to 5, and copies label 2's text into reasonCode.
            for (ReasonOption option : options) {
                RadioButton option_radio = findViewById(option.radio);
                option_radio.setChecked(option.label == v.getId() || option.radio == v.getId() || option.layout == v.getId());

                if(option_radio.isChecked()) {
                    TextView option_label = findViewById(option.label);
                    reasonCode = option_label.getText().toString();
                 }
            }
        }
    }
}
