/*
 * Shows every field of one log entry passed in the op_log intent extra and lets the user mail its
 * text out. onCreate reads the extra before touching any labels, then fills the request and
 * response fields. The request-entity section is shown only for a non-empty entity. The send
 * button checks connectivity through isOnline and, when online, hands a plain-text send intent to
 * a chooser. The back button and the system back key both go through proceedBackNavigation.
 */
package com.zalritra.delivery;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalritra.bean.OPLog;

public class LogListDetailActivity extends Activity {

    /**
     * Assigned once in onCreate and read again by the send handler, which mails its toString.
     */
    private OPLog log;

    private View.OnClickListener clickListener =  new  View.OnClickListener() {
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.detail_back_button:
                    proceedBackNavigation();
                    break;

                case R.id.send_data_button:
                    // isOnline treats a network type of "0" as offline and any other value as
                    // online, so the offline path only shows a toast.
                    if (isOnline()) {
                        String email = "app.logs@example.com";
                        String cc = "";
                        String subject = "ZalriTra App Log Object";
                        String data = log.toString();
                        String[] addresses = new String[]{ email };
                        // The CC array holds a single empty string rather than no entries.
                        String[] ccSplit = new String[]{ cc };

                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setData(Uri.parse("mailto:"));
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_EMAIL, addresses);
                        intent.putExtra(Intent.EXTRA_CC, ccSplit);
                        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                        intent.putExtra(Intent.EXTRA_TEXT, data);

                        // The chooser lets the user pick the sending app; if none can handle it,
                        // the ActivityNotFoundException is turned into a short toast instead of a
                        // crash.
                        try {
                            startActivity(Intent.createChooser(intent, "Send mail..."));
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(LogListDetailActivity.this, "There is no email client installed.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(LogListDetailActivity.this, "Not online!", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_log_detail_layout);

        MainApplication.getInstance().addActivity(this);

        // The key must match the one LogListActivity uses when it starts this screen; the rest of
        // onCreate dereferences log immediately.
        log = (OPLog) getIntent().getSerializableExtra("op_log");

        final Button backButton = (Button) findViewById(R.id.detail_back_button);

        final TextView detailTitle = (TextView) findViewById(R.id.detail_log_title);
        final TextView requestTimeLabel = (TextView) findViewById(R.id.request_time_label);
        final TextView requestMethodLabel = (TextView) findViewById(R.id.request_method_label);
        final TextView requestUrlLabel = (TextView) findViewById(R.id.request_url_label);
        final TextView requestHeaderLabel = (TextView) findViewById(R.id.request_header_label);
        final TextView stringEntityLabel = (TextView) findViewById(R.id.string_entity_label);
        final TextView responseTimeLabel = (TextView) findViewById(R.id.response_time_label);
        final TextView responseDataLabel = (TextView) findViewById(R.id.response_data_value);

        final LinearLayout stringEntityLayout = (LinearLayout) findViewById(R.id.string_entity_layout);
        final LinearLayout entitySeparator = (LinearLayout) findViewById(R.id.entity_separator);

        final Button sendButton = (Button) findViewById(R.id.send_data_button);

        // Define listener
        backButton.setOnClickListener(clickListener);
        sendButton.setOnClickListener(clickListener);

        detailTitle.setText(log.getTag());

        // Time display
        String[] dateTimeTokens = log.getRequestTime().split("T");

        // Same split convention as the list rows: the date part is made human-readable and the raw
        // time part follows after a space.
        String dateString = dateTimeTokens[0];
        String timeString = Utils.getHumanReadableDateFormat(dateString, getApplicationContext()) + " " + dateTimeTokens[1] ;
        requestTimeLabel.setText(timeString);

        requestMethodLabel.setText(log.getRequestMethod());
        requestUrlLabel.setText(log.getRequestUrl());
        requestHeaderLabel.setText(log.getRequestHeader());



        // Null and empty entities are treated alike, hiding both the entity block and its
        // separator.
        if (log.getRequestEntity() != null && !log.getRequestEntity().equals("")) {
            stringEntityLabel.setText(log.getRequestEntity());
            stringEntityLayout.setVisibility(View.VISIBLE);
            entitySeparator.setVisibility(View.VISIBLE);
        } else {
            stringEntityLayout.setVisibility(View.GONE);
            entitySeparator.setVisibility(View.GONE);
        }

        // The response time must also contain a T, or indexing token 1 throws.
        String[] respDateTimeTokens = log.getResponseTime().split("T");
        String respTimeString = Utils.getHumanReadableDateFormat(respDateTimeTokens[0], getApplicationContext()) + " " + respDateTimeTokens[1];
        responseTimeLabel.setText(respTimeString);

        responseDataLabel.setText(log.getResponse());
    }

    @Override
    protected void onResume() {
        super.onResume();

        Utils.recordScreenViewForFirebaseAnalytics(LogListDetailActivity.this, "Log Details Viewer", this.getClass().getSimpleName());
    }

    @Override
    public void onBackPressed() {
        proceedBackNavigation();
    }

    private boolean isOnline() {
        String networkType = SystemUtils.getNetworkType(this);

        if ("0".equals(networkType)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Finishes and plays the right-slide animation used for returning to the list.
     */
    private void proceedBackNavigation() {
        finish();
        this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
