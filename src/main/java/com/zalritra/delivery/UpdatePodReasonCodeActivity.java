/*
 * Shows seven problem options, each made of a label, a radio button and a row layout, and lets the
 * user choose exactly one. The chosen label's text goes back to the caller as the "reasonCode"
 * extra with RESULT_OK. onCreate fills every label with text from OPLanguageHandler and routes all
 * clicks to the single onClick handler. That handler either submits, refusing with a toast while
 * nothing is chosen, or re-checks the radios so that only the tapped option stays checked and
 * records its text.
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

public class UpdatePodReasonCodeActivity extends Activity
        implements View.OnClickListener {

    /**
     * Groups the language key for one option's text with the three view ids of its row; a tap on
     * any of those three views selects the option.
     */
    public static class ProblemOption {
        public final String name;
        public int label;
        public int radio;
        public int layout;

        public ProblemOption(String name, int label, int radio, int layout) {
            this.name = name;
            this.label = label;
            this.radio = radio;
            this.layout = layout;
        }
    }

    /**
     * Holds the displayed text of the chosen option, not its key; the empty string means nothing
     * is chosen yet and blocks submission.
     */
    private String reasonCode = "";
    /**
     * onCreate and onClick walk the options in this order, and each id must exist in
     * activity_updatepod_reason_code because the views found for them are dereferenced directly.
     */
    private List<ProblemOption> options =
            Arrays.asList(
                    new ProblemOption("label_order_problem_1", R.id.label_order_problem1_label, R.id.label_order_problem1_radio, R.id.label_order_problem1_layout),
                    new ProblemOption("label_order_problem_2", R.id.label_order_problem2_label, R.id.label_order_problem2_radio, R.id.label_order_problem2_layout),
                    new ProblemOption("label_order_problem_3", R.id.label_order_problem3_label, R.id.label_order_problem3_radio, R.id.label_order_problem3_layout),
                    new ProblemOption("label_order_problem_4", R.id.label_order_problem4_label, R.id.label_order_problem4_radio, R.id.label_order_problem4_layout),
                    new ProblemOption("label_order_problem_5", R.id.label_order_problem5_label, R.id.label_order_problem5_radio, R.id.label_order_problem5_layout),
                    new ProblemOption("label_order_problem_6", R.id.label_order_problem6_label, R.id.label_order_problem6_radio, R.id.label_order_problem6_layout),
                    new ProblemOption("label_order_problem_7", R.id.label_order_problem7_label, R.id.label_order_problem7_radio, R.id.label_order_problem7_layout)
            );

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window feature requests once the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_updatepod_reason_code);

        Typeface font = Typeface.createFromAsset(getAssets(), "HurmeGeometricSans-Bold.ttf");
        TextView reason_code_title = findViewById(R.id.reason_code_title);
        TextView reason_code_label = findViewById(R.id.reason_code_label);
        reason_code_title.setTypeface(font);

        Button reason_select_button = findViewById(R.id.reason_select_button);
        reason_select_button.setTypeface(font);
        reason_select_button.setOnClickListener(this);

        //here loads the texts in the current language
        reason_code_title.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("reason_code_title_label"));
        reason_code_label.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("reason_code_label"));
        reason_select_button.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("select_button"));

        // setStatusBarColor exists only from API 21 and takes effect only while
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set, which is why the flag is added first.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(
                    ContextCompat.getColor(getApplicationContext(), R.color.transparent_80)
            );
        }
        // Slides the select button in once, when the screen is created.
        reason_select_button.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_up));

        for (ProblemOption option : options) {
            TextView option_label = findViewById(option.label);
            RelativeLayout option_layout = findViewById(option.layout);
            RadioButton option_radio = findViewById(option.radio);

            // Looks up the option's text by its key in the current language, passing the English
            // pack's text for the same key as the second argument.
            option_label.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue(option.name, OPLanguagePack.getInstance().getLangEN().get(option.name)));
            // The label, layout and radio all share this activity as listener, so the whole row
            // responds to a tap.
            option_label.setOnClickListener(this);
            option_layout.setOnClickListener(this);
            option_radio.setOnClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a screen view is logged again each time the user comes back
        // from another screen.
        Utils.recordScreenViewForFirebaseAnalytics(this, "POD Reason Code Dialog",this.getClass().getSimpleName());
    }

    @Override
    public void onBackPressed() {
        // No setResult is called here, so the caller receives RESULT_CANCELED and no reasonCode.
        finish();
        overridePendingTransition(R.anim.normal, R.anim.topin);
    }

    private boolean isOnline() {
        return !("0".equals(SystemUtils.getNetworkType(this)));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.reason_select_button) {

            // With no option chosen, only a toast appears and the screen stays open.
            if (reasonCode.equals("")) {
                Toast.makeText(this,
                        OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("select_reason_code_toast"),
                        Toast.LENGTH_SHORT).show();
            } else {
                Intent dataIntent = new Intent();
                // The extra carries the label text as it is shown, so its value depends on the
                // current language.
                dataIntent.putExtra("reasonCode",reasonCode);
                setResult(Activity.RESULT_OK, dataIntent);
                finish();
                overridePendingTransition(R.anim.normal, R.anim.topin);
            }
         } else {
            // Keeps the selection exclusive by hand: each radio is reset, and only the option
            // whose label, radio or layout id equals the tapped id ends up checked. For example,
            // tapping the third row's layout checks radio 3, clears the other six and sets
            // reasonCode to label 3's text.
            for (ProblemOption option : options) {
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
