/*
 * Asks the user to allow the app to start automatically. The shown flag is saved as soon as the
 * screen is created, and the message names the app through a %s placeholder. Both buttons end by
 * closing the screen; the settings button first tries to open the system's auto-start manager by
 * its explicit component name.
 */
package com.zalritra.delivery;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zalritra.bean.OPSettingInfo;
import com.zalritra.lang.OPLanguageHandler;

/**
 * Shown once on Xiaomi phones: asks to allow the app to auto-start, so that tracking and the queue keep running.
 */
public class AutostartDialogActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_autostart_dialog);

        // Marked before anything else, so the prompt counts as shown even if the user leaves with
        // Back or Later.
        OPSettingInfo.setAutoStartDialogDisplayed(getApplicationContext(), true);

        TextView titleLabel = (TextView) findViewById(R.id.autostart_title);
        titleLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("autostart_title", "Allow Autostart"));
        TextView messageLabel = (TextView) findViewById(R.id.autostart_message);
        // The translated text must keep exactly one %s, which receives the app name from
        // R.string.app_name.
        messageLabel.setText(String.format(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("autostart_message",
                "Please allow %s to start automatically, so it can keep tracking and sending your deliveries."), getString(R.string.app_name)));

        Button settingsButton = (Button) findViewById(R.id.autostart_settings_button);
        settingsButton.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("autostart_settings_button", "OPEN SETTINGS"));
        settingsButton.setOnClickListener(this);
        Button laterButton = (Button) findViewById(R.id.later_button);
        laterButton.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("later_button", "LATER"));
        laterButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.normal, R.anim.topin);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.autostart_settings_button) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.miui.securitycenter",
                    "com.miui.permcenter.autostart.AutoStartManagementActivity"));
            // The named component exists only on some devices; elsewhere startActivity throws, and
            // the exception is only printed.
            try {
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs for both buttons, after any settings launch, so this screen always closes.
        onBackPressed();
    }
}
