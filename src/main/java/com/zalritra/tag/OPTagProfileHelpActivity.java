/*
 * Shows a help screen for setting up a custom sensor-tag profile: the sensors it can watch, the
 * comparison conditions and how values are entered. onCreate inflates the layout, slides the
 * button bar into view, fills each label with text looked up by key in OPLanguageHandler, and
 * wires the close button to end the screen.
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

public class OPTagProfileHelpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, because the platform throws if
        // they are asked for after content is set; these two calls therefore stay above the layout
        // inflation.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_tag_profile_help_layout);
        setProgressBarIndeterminate(true);

        // Views are looked up in the layout just inflated. Each cast assumes the id names a view
        // of that type, and a ClassCastException is raised here if it does not.
        TextView spChooseLabel = (TextView) findViewById(R.id.sensor_custom_profile_label);
        TextView spPurposeLabel = (TextView) findViewById(R.id.sensortag_custom_label);
        TextView spPurposeHelpLabel = (TextView) findViewById(R.id.select_sensor_label);
        TextView sensortagHelpLabel = (TextView) findViewById(R.id.sensortag_help_label);
        TextView objTempLabel = (TextView) findViewById(R.id.object_temperature);
        TextView ambientTempLabel = (TextView) findViewById(R.id.ambient_temperature);
        TextView humidityLabel = (TextView) findViewById(R.id.humidity_label);
        TextView lightLabel = (TextView) findViewById(R.id.light_label);
        TextView speedLabel = (TextView) findViewById(R.id.speed_label);
        TextView selectOptionCustomProfileLabel = (TextView) findViewById(R.id.select_option_custom_label);
        TextView sensortagProfileHelpLabel = (TextView) findViewById(R.id.sensortag_profile_help_label);
        TextView equalLabel = (TextView) findViewById(R.id.equal_label);
        TextView lessThanLabel = (TextView) findViewById(R.id.less_than_label);
        TextView moreThanLabel = (TextView) findViewById(R.id.more_than_label);
        TextView betweenLabel = (TextView) findViewById(R.id.between_label);
        TextView lessThanOrEqualLabel = (TextView) findViewById(R.id.less_than_or_equal_label);
        TextView moreThanOrEqualLabel = (TextView) findViewById(R.id.more_than_or_equal_label);
        TextView valueSensorHelpLabel = (TextView) findViewById(R.id.value_sensor_help);
        TextView valueTextHelpLabel = (TextView) findViewById(R.id.value_text_help_label);
        TextView enterSensorLabel = (TextView) findViewById(R.id.enter_sensor);
        TextView enterTextHelpLabel = (TextView) findViewById(R.id.enter_text_help_label);
        final LinearLayout buttonLayout = (LinearLayout) findViewById(R.id.btn_custom_layout);
        Button closeButton = (Button) findViewById(R.id.close_button);

        // The slide-up animation plays once on the button bar as the screen opens. It changes only
        // how the bar appears, not where it is laid out.
        Animation slideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        buttonLayout.startAnimation(slideUpAnimation);

        /*
         * Language handler on showing text views and buttons
         */
        //sensor custom profile help dialog
        spChooseLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("sensor_custom_profile_label"));
        // Each label's text comes from OPLanguageHandler by a string key, so the wording follows
        // whatever language the handler has loaded rather than the layout. The handler instance is
        // fetched again for every call.
        spPurposeLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("sensortag_custom_label"));
        spPurposeHelpLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("select_sensor_label"));
        sensortagHelpLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("sensortag_help_label"));
        objTempLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("object_temperature"));
        ambientTempLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("ambient_temperature"));
        humidityLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("humidity_label"));
        lightLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("light_label"));
        speedLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("speed_label"));

        // The condition labels use keys ending in _condition, which differ from their view ids, so
        // equal_label shows the equal_condition string. A view id and its key have to be changed
        // separately.
        selectOptionCustomProfileLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("select_option_custom_label"));
        sensortagProfileHelpLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("sensortag_profile_help_label"));
        equalLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("equal_condition"));
        lessThanLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("less_than_condition"));
        moreThanLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("more_than_condition"));
        betweenLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("between_condition"));
        lessThanOrEqualLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("less_than_or_equal_condition"));
        moreThanOrEqualLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("more_than_or_equal_condition"));

        // The value and entry hints and the close button's caption are filled the same way, so no
        // visible text on this screen comes straight from the layout.
        valueSensorHelpLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("value_sensor_help"));
        valueTextHelpLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("value_text_help_label"));
        enterSensorLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("enter_sensor"));
        enterTextHelpLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("enter_text_help_label"));
        closeButton.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("close_button"));


        /**
         * Set closeButton on click listener
         */
        closeButton.setOnClickListener(new View.OnClickListener() {
            // Closing first finishes the activity and then replaces the default exit animation
            // with the normal and topin animations. overridePendingTransition has to follow finish
            // to apply to this exit.
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.normal, R.anim.topin);
            }
        });


    }

    /**
     * Checking network connection type method
     *
     * @return true/false
     */
    private boolean isOnline() {
        return !"0".equals(SystemUtils.getNetworkType(this));
    }
}
