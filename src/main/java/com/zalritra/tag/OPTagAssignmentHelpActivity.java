/*
 * Shows a help screen for tag assignment. onCreate finds each label and fills it with localized
 * text from OPLanguageHandler by key. It also slides the layout that holds the help content up and
 * wires the close button to finish the screen.
 */
package com.zalritra.tag;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalritra.delivery.R;
import com.zalritra.delivery.SystemUtils;
import com.zalritra.lang.OPLanguageHandler;

public class OPTagAssignmentHelpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features are requested before setContentView, as the platform requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_tag_assignment_help_layout);
        setProgressBarIndeterminate(true);

        TextView tagLabel = (TextView) findViewById(R.id.tag_and_pack_label);
        TextView sensortagAssignmentLabel = (TextView) findViewById(R.id.sensortag_assignment_label);
        TextView sensortagLabel = (TextView) findViewById(R.id.sensortag_label);
        TextView sensortagHelpLabel = (TextView) findViewById(R.id.sensortag_help_label);
        TextView sensortagProfileLabel = (TextView) findViewById(R.id.sensortag_profile_label);
        TextView sensortagProfileHelpLabel = (TextView) findViewById(R.id.sensortag_profile_help_label);
        TextView assignButtonHelp = (TextView) findViewById(R.id.assign_tag_button_help);
        TextView assignButtonHelpLabel = (TextView) findViewById(R.id.assign_tag_button_help_label);
        LinearLayout helpLayout = (LinearLayout) findViewById(R.id.btn_tag_input_layout);
        Button closeButton = (Button) findViewById(R.id.close_button);
        // The slide-up runs on the same layout each time the screen is created, matching the
        // entrance used on the assignment screen's button area.
        Animation aniSlide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        helpLayout.startAnimation(aniSlide);
        // Each label is overwritten at runtime with the handler's text for its key, so any text
        // set in the layout is replaced.
        tagLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("tag_pack"));
        sensortagAssignmentLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("assigment_label"));
        sensortagLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("sensor_tag_label"));
        sensortagHelpLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("sensor_tag_help_label"));
        sensortagProfileLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("profile_label"));
        sensortagProfileHelpLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("profile_help"));
        assignButtonHelp.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("tag_button_help"));
        assignButtonHelpLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("tag_button_help_label"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing returns to whichever screen started this one, such as the assignment
                // screen, which stays open underneath; the exit animation is then overridden.
                OPTagAssignmentHelpActivity.this.finish();
                OPTagAssignmentHelpActivity.this.overridePendingTransition(R.anim.normal, R.anim.topin);
            }
        });

    }

    /**
     * Treats any network type other than the string "0", null included, as online.
     */
    private boolean isOnline() {
        return (!"0".equals(SystemUtils.getNetworkType(this))) ? true : false;
    }

}
