/*
 * Shows the text of the logcat file whose path is kept in settings, and lets the user email that
 * text through a chooser when a network is available. onCreate reads the file once into text,
 * which the send button later uses as the mail body. The on-screen back button and system back
 * both finish with a slide-right animation. The activity registers itself with MainApplication
 * when it is created.
 */
package com.zalritra.delivery;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zalritra.bean.OPSettingInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class LogCatDetailActivity extends Activity {

    /**
     * Filled once in onCreate and read again when sending, so the mail body matches what is on
     * screen.
     */
    private StringBuilder text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_log_cat_layout);
        MainApplication.getInstance().addActivity(this);

        Typeface boldFont = Typeface.createFromAsset(getAssets(),
                "HurmeGeometricSans-Bold.ttf");

        TextView titleLabel = (TextView) findViewById(R.id.queued_event_title);
        titleLabel.setTypeface(boldFont);
        Button backButton = (Button) findViewById(R.id.logcat_back_button);
        backButton.setOnClickListener(clickListener);
        Button sendButton = (Button) findViewById(R.id.send_logcat_button);
        sendButton.setOnClickListener(clickListener);

        // The path comes from OPSettingInfo; if the file can't be opened or read, the IOException
        // is caught and the label shows whatever was read before the failure.
        File logCatFile = new File(OPSettingInfo.getLastLogCatFile(getApplicationContext()));
        BufferedReader br = null;

        text = new StringBuilder();

        try {
            br = new BufferedReader(new FileReader(logCatFile));
            String line;
            while ((line = br.readLine()) != null) {
                text.append(line);
                // readLine strips line endings, so '\n' is added back; any non-empty result ends
                // with a newline.
                text.append('\n');
            }
            br.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

        TextView logCatLabel = (TextView) findViewById(R.id.logcat_label);
        logCatLabel.setText(text);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.recordScreenViewForFirebaseAnalytics(LogCatDetailActivity.this, "Logcat Details Viewer", this.getClass().getSimpleName());
    }

    @Override
    public void onBackPressed() {
        proceedBackNavigation();
    }

    /**
     * A network type of "0" counts as offline, and any other value counts as online.
     */
    private boolean isOnline() {
        String connectedNetworkType = SystemUtils.getNetworkType(LogCatDetailActivity.this);
        return !"0".equals(connectedNetworkType);
    }

    private void proceedBackNavigation() {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * A single listener handles both buttons and dispatches on the view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.logcat_back_button:
                    proceedBackNavigation();
                    break;
                case R.id.send_logcat_button:
                    if (isOnline()) {
                        String[] TO = {"developer@mail.example"};
                        // The CC list holds one empty string.
                        String[] CC = {""};
                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.setData(Uri.parse("mailto:"));
                        emailIntent.setType("text/plain");
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
                        emailIntent.putExtra(Intent.EXTRA_CC, CC);
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Logcat ZalriTra App");
                        // The body is the full log text as it was loaded in onCreate.
                        emailIntent.putExtra(Intent.EXTRA_TEXT, text.toString());

                        try {
                            // The chooser lets the user pick a mail app; if no activity can handle
                            // it, ActivityNotFoundException is caught and a toast is shown
                            // instead.
                            startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(LogCatDetailActivity.this,
                                    "There is no email client installed.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Offline, nothing is sent and only a toast appears.
                        Toast.makeText(LogCatDetailActivity.this, "Not online!", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };
}
