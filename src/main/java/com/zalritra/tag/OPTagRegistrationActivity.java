/*
 * Lets the user register a CC2650 SensorTag: a short Bluetooth LE scan fills the MAC address field
 * with a device of that name, and the assign button sends the address through MainTask and shows
 * the tag code from the reply. A Handler field carries scan events back to the UI thread, where
 * they drive a shared ProgressDialog and the edit text. Tapping an image toggles OPSensorService,
 * storing the MAC address and a start flag in shared preferences before starting it and clearing
 * both when stopping it. onPause and onStop halt any scan and drop pending scan callbacks.
 */
package com.zalritra.tag;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalritra.blue.OPSensorActivity;
import com.zalritra.blue.OPSensorService;
import com.zalritra.delivery.MainApplication;
import com.zalritra.delivery.R;
import com.zalritra.delivery.ShareDataUtils;
import com.zalritra.delivery.SystemUtils;
import com.zalritra.httprequest.MainTask;
import com.zalritra.lang.OPLanguageHandler;
import com.zalritra.tools.ButtonAwesome;

import org.altbeacon.bluetooth.BluetoothCrashResolver;
import org.json.JSONObject;

/**
 * The activity is its own LeScanCallback, so startLeScan and stopLeScan receive the same instance
 * and a stop matches the scan that was started.
 */
public class OPTagRegistrationActivity extends Activity implements BluetoothAdapter.LeScanCallback {

    private static final String TAG = OPTagRegistrationActivity.class.getSimpleName();

    // Sensor Tag Constants
    private static final String DEVICE_NAME = "CC2650 SensorTag";

    // Message Constants
    private static final int MSG_START_SCANNING_DEVICE = 201;
    /**
     * MSG_STOP_SCANNING_DEVICE hides the progress dialog, and MSG_ADD_DEVICE copies a found
     * device's address into the MAC field. The values only need to differ from each other and from
     * the start code.
     */
    private static final int MSG_STOP_SCANNING_DEVICE = 301;
    private static final int MSG_ADD_DEVICE = 401;

    // Local reference
    private BluetoothAdapter mBluetoothAdapter;

    /**
     * One progress dialog is shared by scanning and registration. Between uses it is hidden rather
     * than dismissed so it can be shown again, and it is dismissed in onPause and onStop.
     */
    private ProgressDialog mProgress;

    private TextView sensortagLabel;
    private EditText sensortagEditText;
    private Button assignButton;
    private TextView titleLabel;
    private TextView sensortagAssignmentLabel;
    private TextView sensortagHelpLabel;
    private TextView sensortagCodeLabel;
    private LinearLayout buttonLayout;

    /**
     * startScan posts this with a 2500 ms delay so that a scan which finds no tag still ends.
     * onPause and onStop remove it if it is still pending.
     */
    private Runnable mStopRunnable = new Runnable() {
        @Override
        public void run() {
            stopScan();
        }
    };

    private Runnable mStartRunnable = new Runnable() {
        @Override
        public void run() {
            startScan();
        }
    };

    // the Handler that gets information back from the other threads and displays
    // them in the screen
    private Handler mHandler = new Handler() {
        // The handler is created on the main thread with the default constructor, so messages sent
        // from the scan callback are handled where the dialog and edit text may be touched. For
        // the start message, msg.obj must be non-null because its string becomes the dialog text.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START_SCANNING_DEVICE:
                    mProgress.setMessage(msg.obj.toString());
                    if (!mProgress.isShowing()) {
                        mProgress.show();
                    }
                    break;

                case MSG_STOP_SCANNING_DEVICE:
                    mProgress.hide();
                    break;

                case MSG_ADD_DEVICE:
                    // msg.obj is the BluetoothDevice passed by onLeScan. Its address string
                    // replaces whatever the user had typed.
                    BluetoothDevice device = (BluetoothDevice) msg.obj;
                    sensortagEditText.setText(device.getAddress());
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        // Layout for this activity
        setContentView(R.layout.activity_tag_registration_layout);
        setProgressBarIndeterminate(true);

        // The dialog is not cancelable, so the back key cannot close it while a scan or request
        // runs. Only the handler, the result listener and the lifecycle methods close it.
        mProgress = new ProgressDialog(this);
        mProgress.setIndeterminate(true);
        mProgress.setCancelable(false);

        // Specify the BluetoothAdapter
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // getAdapter can return null on hardware without Bluetooth. onResume checks for this and
        // closes the screen.
        mBluetoothAdapter = bluetoothManager.getAdapter();

        ButtonAwesome refreshButton = (ButtonAwesome) findViewById(R.id.refresh_button);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start an instance of OPSensorActivity
                Intent sensorActivity = new Intent(OPTagRegistrationActivity.this, OPSensorActivity.class);
                startActivity(sensorActivity);

            }
        });

        // Search for nearby bluetooth devices
        Button scanBTBtn = (Button) findViewById(R.id.bluetooth_scanner_btn);
        scanBTBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting a new scan clears and hides the code left by an earlier successful
                // registration.
                sensortagCodeLabel.setText("");
                sensortagCodeLabel.setVisibility(View.GONE);
                //Start scanning
                startScan();
            }
        });

        // Close this activity using back button
        Button backButton = (Button) findViewById(R.id.podmain_backBtn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.normal, R.anim.topin);
            }
        });

        sensortagLabel = (TextView) findViewById(R.id.sensortag_label);
        sensortagEditText = (EditText) findViewById(R.id.sensortag_mac);
        assignButton = (Button) findViewById(R.id.assign_button);
        titleLabel = (TextView) findViewById(R.id.tv_podmain_title);
        titleLabel.setText("Sensor Tag Registration");
        sensortagAssignmentLabel = (TextView) findViewById(R.id.sensortag_assignment_label);
        sensortagHelpLabel = (TextView) findViewById(R.id.sensortag_help_label);
        sensortagCodeLabel = (TextView) findViewById(R.id.sensortag_code);
        // This label stays hidden until a registration returns status 202.
        sensortagCodeLabel.setVisibility(View.GONE);
        buttonLayout = (LinearLayout) findViewById(R.id.btn_assignment_layout);

        Animation slideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        buttonLayout.startAnimation(slideUpAnimation);

        assignButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sensortagId = sensortagEditText.getText().toString();
                // Only an empty field is rejected; the text is not checked for MAC format. A
                // request is sent only while SystemUtils reports a network type other than "0".
                if (sensortagId.equals("")) {
                    Toast.makeText(OPTagRegistrationActivity.this, "Please enter Sensor Tag's MAC Address", Toast.LENGTH_SHORT).show();
                } else {
                    if (isOnline()) {
                        registerSensorTag(sensortagId);
                    }
                }
            }
        });

        // Start or stop service when the user clicks on this working image view
        ImageView workingIV = (ImageView) findViewById(R.id.working_image_view);
        workingIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The service's static instance decides the toggle. Null means the service is not
                // running, so the current field text, which may be empty, is saved as the MAC
                // address before the service starts; otherwise the service is stopped.
                if (OPSensorService.getInstance() == null) {
                    // Save tag mac address into shared preferences
                    ShareDataUtils.setSharedStringData(getApplicationContext(), "InsightSCSSP", "ble_mac_address", sensortagEditText.getText().toString());
                    //start sensor service
                    startSensorService();
                } else {
                    stopSensorService();
                }

            }
        });

        /***
         * Disable sensor data upload on click
         */
        sensortagAssignmentLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This has no effect when no service instance exists.
                if (OPSensorService.getInstance() != null)
                    OPSensorService.getInstance().setUploadSensorDataEnable(false);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Ensures Bluetooth is enabled on the device; if not, request enabling it.
        // If the device does not support BTLE we display a Toast and close.
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivity(enableBtIntent);
            finish();
        } else if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext())
                    .getStringValue("no_ble_support_toast"), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The dialog is dismissed and both scan runnables are removed so none of them fires after
        // the screen leaves the foreground. stopLeScan uses the same callback instance that
        // startLeScan registered.
        mProgress.dismiss();
        mHandler.removeCallbacks(mStopRunnable);
        mHandler.removeCallbacks(mStartRunnable);
        if (mBluetoothAdapter != null) mBluetoothAdapter.stopLeScan(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mProgress.dismiss();
        // Repeats the onPause cleanup when the screen stops.
        mHandler.removeCallbacks(mStopRunnable);
        mHandler.removeCallbacks(mStartRunnable);
        if (mBluetoothAdapter != null) mBluetoothAdapter.stopLeScan(this);
    }

    // --------------------------------------------------------------------------
    // Crash-Resistance Methods
    // --------------------------------------------------------------------------

    /**
     * Bluetooth crash resolver helps us avoid Android bluetooth crashes
     */
    private BluetoothCrashResolver getBluetoothCrashResolver() {
        // Assumes the application object is a MainApplication, so a single resolver is shared
        // across the app rather than created per screen.
        return ((MainApplication) this.getApplication()).getBluetoothCrashResolver();
    }

    /**
     * Request a new sensor tag assignment from http
     */
    private void registerSensorTag(String macAddress) {
        mProgress.setMessage(OPLanguageHandler.getInstance(getApplicationContext())
                .getStringValue("button_loading"));
        if (!mProgress.isShowing()) {
            mProgress.show();
        }
        // Disabling assign blocks a second request while this one is pending. Every result branch
        // below enables it again except the 401/403 branch.
        assignButton.setEnabled(false);
        final MainTask task = new MainTask(OPTagRegistrationActivity.this);
        task.setMainTaskListener(new MainTask.MainTaskListener() {
            @Override
            public void result(String jsonData) {
                System.out.println("DBG-result sensor registration=====" + jsonData);
                // A null result is handled like an unknown status: an apology toast, the button
                // enabled again and the dialog hidden.
                if (jsonData != null) {
                    JSONObject jSonObjectDetails;
                    try {
                        JSONObject resultJSONObject = new JSONObject(jsonData);
                        // optString turns a numeric status such as 202 into the string "202", so
                        // it matches the cases below. A missing status gives an empty string and
                        // falls to default.
                        String errorCode = resultJSONObject.optString("status");
                        System.out.println("DBG-sensor-registration-status: " + errorCode);
                        switch (errorCode) {
                            case "202":
                                // Set empty to edit text
                                sensortagEditText.setText("");

                                assignButton.setEnabled(true);
                                mProgress.hide();
                                // If the reply has no tag object, optJSONObject returns null and
                                // the next line throws. The catch below then hides the dialog and
                                // shows the generic error.
                                jSonObjectDetails = resultJSONObject.optJSONObject("tag");
                                String sensortagCode = jSonObjectDetails.optString("tagCd");
                                sensortagCodeLabel.setText("Success. " + "Sensor Tag Code: " + sensortagCode);
                                sensortagCodeLabel.setVisibility(View.VISIBLE);
                                break;

                            // Both statuses show the log-in message and leave the assign button
                            // disabled for the rest of this screen instance.
                            case "401":
                            case "403":
                                Toast.makeText(OPTagRegistrationActivity.this, OPLanguageHandler.getInstance(getApplicationContext())
                                        .getStringValue("dialog_logoff_login_message"), Toast.LENGTH_LONG).show();
                                assignButton.setEnabled(false);
                                mProgress.hide();
                                break;

                            default:
                                Toast.makeText(OPTagRegistrationActivity.this, OPLanguageHandler.getInstance(getApplicationContext())
                                        .getStringValue("sorry_problem_toast"), Toast.LENGTH_LONG).show();
                                assignButton.setEnabled(true);
                                mProgress.hide();
                                break;
                        }
                    } catch (Exception e) {
                        assignButton.setEnabled(true);
                        mProgress.hide();
                        Toast.makeText(OPTagRegistrationActivity.this, "Oopss, snap...something went wrong", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(OPTagRegistrationActivity.this, OPLanguageHandler.getInstance(getApplicationContext())
                            .getStringValue("sorry_problem_toast"), Toast.LENGTH_LONG).show();
                    assignButton.setEnabled(true);
                    mProgress.hide();
                }
            }
        });
        task.execute("sensor_tag_registration", macAddress);
    }

    /**
     * Checking network connection type method
     *
     * @return true/false
     */
    private boolean isOnline() {
        return !"0".equals(SystemUtils.getNetworkType(this));
    }

    // ------------------------------------------------------------------------
    // Bluetooth Scanning Methods
    // ------------------------------------------------------------------------

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Every scanned device is passed to the crash resolver before any name filter. A device
        // matches only if its name is exactly CC2650 SensorTag, and a device with no name never
        // matches.
        getBluetoothCrashResolver().notifyScannedDevice(device, this);
        // Discover only the devices with name CC2650 SensorTag
        if (DEVICE_NAME.equals(device.getName())) {
            // This callback may run off the UI thread, so the device goes to mHandler instead of
            // touching the edit text here. Stopping the scan right after a match means that with
            // several tags in range, the first one reported wins.
            mHandler.sendMessage(Message.obtain(null, MSG_ADD_DEVICE, device));
            stopScan();
        }
    }

    /**
     * Start scanning for Bluetooth devices.
     */
    private void startScan() {
        // Start scanning crash resolver
        getBluetoothCrashResolver().start();
        // Initiate BTLE Device scan
        mBluetoothAdapter.startLeScan(this);
        // Update the UI
        setProgressBarIndeterminateVisibility(true);

        // The progress dialog is shown through the handler, and mStopRunnable is then scheduled so
        // the scan ends after 2500 ms.
        mHandler.sendMessage(Message.obtain(null, MSG_START_SCANNING_DEVICE, "Discovering Sensor Tag"));
        // Stop the scanning after a delay
        mHandler.postDelayed(mStopRunnable, 2500);
    }

    /**
     * Stop scanning for Bluetooth devices.
     */
    private void stopScan() {
        // Stop the scanner
        mBluetoothAdapter.stopLeScan(this);
        // Update the UI
        setProgressBarIndeterminateVisibility(false);

        // The "Stop" text is not read; the handler only hides the dialog for this message.
        mHandler.sendMessage(Message.obtain(null, MSG_STOP_SCANNING_DEVICE, "Stop"));
        // Stop scanning crash resolver
        try {
            // An IllegalArgumentException from the resolver's stop is logged and ignored, so
            // stopScan still finishes after the LE scan and progress indicator have been stopped.
            getBluetoothCrashResolver().stop();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /***
     * Start the sensor service
     */
    private void startSensorService() {

        // Without LE support, a toast joins two language strings and no service starts. With
        // support, nothing is started if an instance already exists; otherwise the
        // sensor_service_required flag is stored as true before startService is called.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            if (OPSensorService.getInstance() == null) {
                // Set flag to shared prefs for starting the service
                ShareDataUtils.setSharedBooleanData(getApplicationContext(), "InsightSCSSP", "sensor_service_required", true);

                startService(new Intent(getApplicationContext(), OPSensorService.class));

            }

        } else {
            Toast.makeText(OPTagRegistrationActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("no_ble_support_toast")
                    + " " + OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("cannot_start_sensor_toast"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stop the sensor service and related functions
     */
    private void stopSensorService() {

        // Set flag to shared prefs for not starting the service
        ShareDataUtils.setSharedBooleanData(getApplicationContext(), "InsightSCSSP", "sensor_service_required", false);

        // Remove mac address from shared preferences
        ShareDataUtils.removeSharedPreferences(getApplicationContext(), "InsightSCSSP", "ble_mac_address");

        // The preferences are cleared before this check, so the flag and the MAC address are
        // removed even when no running instance is there to stop.
        if (OPSensorService.getInstance() != null) {
            //stop sensor service if it is already running
            OPSensorService.getInstance().stopSensorService();
        }
    }
}
