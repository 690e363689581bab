/*
 * Screen that shows the device's connection details and measures download speed from the app's API
 * URL. onCreate fills labels with the connection type, mobile network type, operator name and
 * configured API timeouts. Each onResume, and each tap on refresh, starts mWorker on a new thread.
 * The worker opens the URL, reads the response byte by byte, and posts SpeedInfo results to
 * mHandler, which updates the speed label and hides the progress overlay on the main thread.
 * Failures go through showTestFailed, which shows "Unavailable".
 */
package com.zalritra.net;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalritra.bean.OPSettingInfo;
import com.zalritra.delivery.MainApplication;
import com.zalritra.delivery.R;
import com.zalritra.httprequest.Api;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;

public class NetworkInfoActivity extends Activity {

    private static final String TAG = NetworkInfoActivity.class.getSimpleName();
    /**
     * Message codes sent from mWorker to mHandler: periodic progress, connection time and the
     * final result.
     */
    private final int MSG_UPDATE_STATUS = 0;
    private final int MSG_UPDATE_CONNECTION_TIME = 1;
    private final int MSG_COMPLETE_STATUS = 2;
    private RelativeLayout progressLayout;
    private TextView speedValLabel;
    private TextView connectionType;
    private DecimalFormat mDecimalFormater = new DecimalFormat();
    /**
     * Minimum number of milliseconds between progress messages during the download.
     */
    private static final int UPDATE_THRESHOLD = 300;
    /**
     * Used only to turn the running byte count into a percentage; it does not limit how much is
     * read.
     */
    private static final int EXPECTED_SIZE_IN_BYTES = 1048576; // 1MB
    private static final double EDGE_THRESHOLD = 176.0;
    /**
     * With these factors, 128 bytes make one kilobit. For example, 1280 bytes per second is 10
     * kbps.
     */
    private static final double BYTE_TO_KILOBIT = 1.0 / 128;
    private static final double KILOBIT_TO_MEGABIT = 1.0 / 1024;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_network_info_layout);
        MainApplication.getInstance().addActivity(NetworkInfoActivity.this);
        TextView titleLabel = (TextView) findViewById(R.id.tv_setting_title);
        Button backButton = (Button) findViewById(R.id.network_backBtn);
        progressLayout = (RelativeLayout) findViewById(R.id.progress_layout);
        Button refreshButton = (Button) findViewById(R.id.refresh_button);
        TextView netTypeValLabel = (TextView) findViewById(R.id.net_type_val_label);
        TextView operatorValLabel = (TextView) findViewById(R.id.operator_val_label);
        speedValLabel = (TextView) findViewById(R.id.speed_val_label);
        TextView getMethodValLabel = (TextView) findViewById(R.id.get_method_val_label);
        TextView postMethodValLabel = (TextView) findViewById(R.id.post_method_val_label);
        TextView putMethodValLabel = (TextView) findViewById(R.id.put_method_val_label);
        TextView socGetMethodValLabel = (TextView) findViewById(R.id.soc_get_method_val_label);
        TextView socPostMethodValLabel = (TextView) findViewById(R.id.soc_post_method_val_label);
        TextView socPutMethodValLabel = (TextView) findViewById(R.id.soc_put_method_val_label);
        connectionType = (TextView) findViewById(R.id.network_val_label);

        // Shows the active connection's kind, not the mobile radio type. Refresh updates this
        // label again.
        connectionType.setText(getNetworkType());

        TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        int netType = tManager.getNetworkType();
        String netTypeName = tManager.getNetworkOperatorName();


        // The radio type comes from TelephonyManager and is named by getNetworkType(int).
        netTypeValLabel.setText(getNetworkType(netType));
        operatorValLabel.setText(netTypeName);
        getMethodValLabel.setText(Api.getApiConTimeout(getApplicationContext(), "GET") + " ms");
        postMethodValLabel.setText(Api.getApiConTimeout(getApplicationContext(), "POST") + " ms");
        putMethodValLabel.setText(Api.getApiConTimeout(getApplicationContext(), "PUT") + " ms");
        socGetMethodValLabel.setText(Api.getApiConTimeout(getApplicationContext(), "GET") + " ms");
        socPostMethodValLabel.setText(Api.getApiConTimeout(getApplicationContext(), "POST") + " ms");
        socPutMethodValLabel.setText(Api.getApiConTimeout(getApplicationContext(), "PUT") + " ms");

        Typeface typeface = Typeface.createFromAsset(getAssets(), "HurmeGeometricSans-Bold.ttf");
        titleLabel.setTypeface(typeface);

        refreshButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);

        progressLayout.setVisibility(View.GONE);


        // A null or empty country shows as "Other" in the note.
        String corporate = OPSettingInfo.getCountry(getApplicationContext());
        if(corporate == null || corporate.equals("")){
            corporate = "Other";
        }
        String txt = String.format("Network Setting for Country %s",corporate);

        TextView noteLabel = (TextView) findViewById(R.id.note_label);
        noteLabel.setText(txt);

    }

    @Override
    public void onBackPressed() {
        // Plays the push-right pair as the exit transition, matching the back button.
        super.onBackPressed();
        finish();
        overridePendingTransition(com.tortatia.paptoslic.R.anim.push_right_in, com.tortatia.paptoslic.R.anim.push_right_out);
    }


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.network_backBtn:
                    finish();
                    overridePendingTransition(com.tortatia.paptoslic.R.anim.push_right_in, com.tortatia.paptoslic.R.anim.push_right_out);
                    break;
                case R.id.refresh_button:
                    // Shows the overlay before the worker starts. The worker hides it on
                    // completion, and showTestFailed hides it on failure.
                    progressLayout.setVisibility(View.VISIBLE);
                    new Thread(mWorker).start();
                    connectionType.setText(getNetworkType());
                    break;
            }
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
        // Runs a fresh test every time the screen comes to the foreground, including the first
        // show right after onCreate hid the overlay.
        progressLayout.setVisibility(View.VISIBLE);
        new Thread(mWorker).start();
    }

    /***
     * function to get network type
     * @return string
     */
    public String getNetworkType() {
        ConnectivityManager conMan = (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = conMan.getActiveNetworkInfo();

        // getActiveNetworkInfo returns null when no network is active, which is shown as "Not
        // connected".
        if (net == null) {
            return "Not connected";
        }else if (net.getType() == ConnectivityManager.TYPE_WIFI) {
            return "Wi-Fi";
        }else if (net.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "Mobile Data";
        } else {
            return "Other";
        }
    }

    /**
     * Runs on a background thread because it does network I/O. It reaches the views only through
     * messages to mHandler or through showTestFailed.
     */
    private final Runnable mWorker = new Runnable() {
        public void run() {
            InputStream inStream = null;
            int bytesIn = 0;
            try {
                long startCon = System.currentTimeMillis();
                URL url = new URL(Api.getApiUrl(NetworkInfoActivity.this)); // the server the app uses, as its end point setting says
                URLConnection urlConnection = url.openConnection();
                urlConnection.setUseCaches(false);
                // This interval spans only the openConnection call, which comes before
                // getInputStream.
                long conTimeMillis =  System.currentTimeMillis() - startCon;

                inStream = urlConnection.getInputStream();
                Message msg = Message.obtain(mHandler, MSG_UPDATE_CONNECTION_TIME);
                msg.arg1 = (int) conTimeMillis;
                mHandler.sendMessage(msg);

                long startDownload = System.currentTimeMillis();
                long ssmilli = System.currentTimeMillis();
                // milliseconds since the last progress update
                long updateDelta = 0;
                int bytesInThresh = 0;

                // Reads one byte per call. updateDelta is recomputed after every byte, so a
                // progress message goes out on the first byte read once at least UPDATE_THRESHOLD
                // ms have passed since the last one. bytesInThresh counts the bytes since that
                // message.
                while (inStream.read() != -1) {
                    bytesIn++;
                    bytesInThresh++;
                    if (updateDelta >= UPDATE_THRESHOLD) {
                        // For example, 524288 bytes read gives 50. The value passes 100 once more
                        // than 1 MB has been read.
                        int  percent = (int) ((double) bytesIn / EXPECTED_SIZE_IN_BYTES * 100.0);

                        // Rate over the last window only: bytesInThresh bytes in updateDelta ms.
                        // For example, 9600 bytes in 300 ms is 32000 B/s, or 250 kbps.
                        Message msg2 = Message.obtain(mHandler, MSG_UPDATE_STATUS, calculate(updateDelta, bytesInThresh));
                        msg2.arg1 = percent;
                        msg2.arg2 = bytesIn;
                        mHandler.sendMessage(msg2);

                        // Starts the next window. The next loop pass then sets updateDelta back
                        // near zero.
                        ssmilli = System.currentTimeMillis();
                        bytesInThresh = 0;
                    }
                    updateDelta = System.currentTimeMillis() - ssmilli;
                }
                System.out.println("IKT-bytesIn: "+bytesIn);

                long elpsTime = (System.currentTimeMillis() - startDownload);
                // Prevents a division by zero in calculate when the whole body arrives within one
                // millisecond.
                if(elpsTime == 0){
                    elpsTime = 1;
                }
                // Average over the whole download: total bytes divided by total read time.
                Message msg2 = Message.obtain(mHandler, MSG_COMPLETE_STATUS, calculate(elpsTime, bytesIn));
                msg2.arg1 = bytesIn;
                mHandler.sendMessage(msg2);

            } catch (MalformedURLException e) {
                showTestFailed();
                Log.e(TAG, e.getMessage());
            } catch (IOException ioe) {
                showTestFailed();
                Log.e(TAG, ioe.getMessage());
            } finally {
                // Runs on both the success and failure paths. Errors from close are ignored.
                try {
                    if (inStream != null) {
                        inStream.close();
                    }
                } catch (IOException ignore) {}

            }
        }

    };


    /**
     * Created as a field while the activity is being built on the main thread, so handleMessage
     * runs there and can update views.
     */
    private final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            SpeedInfo info;
            switch (msg.what) {
                case MSG_UPDATE_STATUS:
                    info = (SpeedInfo) msg.obj;
                    // Progress shows kilobits through the default DecimalFormat with no unit. The
                    // final result instead shows the raw double followed by " kbps".
                    speedValLabel.setText(String.format(mDecimalFormater.format(info.kilobits)));

                    break;
                case MSG_UPDATE_CONNECTION_TIME:
                    break;
                case MSG_COMPLETE_STATUS:
                    info = (SpeedInfo) msg.obj;
                    speedValLabel.setText(String.valueOf(info.kilobits) + " kbps");

                    progressLayout.setVisibility(View.GONE);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };


    /**
     * Holds one rate in three forms: bytes per second, kilobits per second and megabits per
     * second. Only kilobits is displayed.
     */
    private static class SpeedInfo {
        public double kilobits = 0;
        public double megabits = 0;
        public double downspeed = 0;
    }

    /**
     * Posts through mHandler because it is called from the worker thread, and view changes must
     * run on the main thread.
     */
    private void showTestFailed() {
        mHandler.post(new Runnable() {
            public void run() {
                speedValLabel.setText("Unavailable");
                progressLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * dloadTime is in milliseconds and must be above zero. For example, 1048576 bytes in 2000 ms
     * gives 524288 B/s, 4096 kbps and 4 Mbps.
     */
    private SpeedInfo calculate(final long dloadTime, final long bytesIn) {
        SpeedInfo info = new SpeedInfo();
        double bytespersecond = (bytesIn * 1000.0) / dloadTime;
        double kilobits = (bytespersecond * BYTE_TO_KILOBIT);
        double megabits = (kilobits * KILOBIT_TO_MEGABIT);
        info.downspeed = bytespersecond;
        info.kilobits = kilobits;
        info.megabits = megabits;
        return info;
    }


    /**
     * @param networkType Integer{@link TelephonyManager} type
     * @return network string name
     */
    private String getNetworkType(int networkType) {
        // Maps TelephonyManager network-type constants to display labels. Any type not listed,
        // including NETWORK_TYPE_UNKNOWN, yields "UNKNOWN".
        String ntype;
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_CDMA:
                ntype = "CDMA";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                ntype = "EDGE";
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                ntype = "EHRDP";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                ntype = "EVDO 0";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                ntype = "EVDO A";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                ntype = "EVDO B";
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                ntype = "GPRS";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                ntype = "HSDPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                ntype = "HSPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                ntype = "HSPAP";
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                ntype = "HSUPA";
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                ntype = "IDEN";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                ntype = "LTE";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                ntype = "UMTS";
                break;
            default:
                ntype = "UNKNOWN";
        }

        return ntype;
    }
}
