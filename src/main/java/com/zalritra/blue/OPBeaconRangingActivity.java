/*
 * Screen that shows the distance, RSSI and first identifier of a ranged beacon, plus a one-row
 * list of its Bluetooth name and address. onCreate wires the views, seeds the list with a
 * placeholder row and registers a beacon layout parser. The BeaconManager is bound when the scan
 * button is pressed, or at once when the launching intent carries "beacon_wake_up". After the
 * service connects, range results reach the views as mHandler messages, while monitor enter and
 * exit events post text through runOnUiThread. Pause and resume switch background mode only while
 * bound, and destroy unbinds.
 */
package com.zalritra.blue;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zalritra.blue.helper.OPBeaconItem;
import com.zalritra.blue.helper.OPBeaconListAdapter;
import com.zalritra.delivery.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

public class OPBeaconRangingActivity extends Activity implements BeaconConsumer, AdapterView.OnItemClickListener {

    protected static final String TAG = "RangingActivity";

    /*
    BEGIN BEACON SPEC
    This section of code is related to the beacon.
     */
    private BeaconManager beaconManager;

    /**
     * Message codes handled by mHandler: MSG_ADD_ITEM replaces the list contents with one item,
     * and MSG_ADD_DEVICE refreshes the three beacon labels from a Beacon.
     */
    static final private int MSG_ADD_ITEM = 301;
    static final private int MSG_ADD_DEVICE = 401;

    /**
     * The no-argument Handler attaches to the Looper of the thread that builds the activity, which
     * is the main thread, so handleMessage may update views.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ADD_ITEM:
                    // Clearing first keeps the list at one row. Each ranging result replaces the
                    // previous row, including the "No Devices" placeholder.
                    mAdapter.clear();
                    OPBeaconItem item = (OPBeaconItem) msg.obj;
                    mAdapter.add(item);
                    mAdapter.notifyDataSetChanged();
                    break;
                case MSG_ADD_DEVICE:
                    Beacon beacon = (Beacon)msg.obj;
                    // Distance is rounded to two places before display; for example, 1.2371
                    // becomes "1.24 m".
                    distanceLabel.setText( String.valueOf(round(beacon.getDistance(), 2)) + " m");
                    rssiLable.setText( String.valueOf(beacon.getRssi()) + " dBm");
                    uuidLabel.setText(beacon.getId1().toString());
                    break;
            }
        }
    };

    /*
    END BEACON SPEC
     */

    private AbsListView mListView;
    private ArrayList<OPBeaconItem> deviceItemList;
    private ArrayAdapter<OPBeaconItem> mAdapter;

    private Button scanButton, backButton;
    private TextView rssiLable, uuidLabel, distanceLabel, statusLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_beacon_ranging);

        /*
        BEGIN BEACON SETUP
        This section of code is related to the beacon.
         */
        distanceLabel = (TextView)findViewById(R.id.beacon_distance);
        rssiLable = (TextView)findViewById(R.id.beacon_rssi);
        uuidLabel = (TextView)findViewById(R.id.beacon_uuid);
        statusLabel = (TextView) findViewById(R.id.monitoring_status);
        statusLabel.setText("");
        /*
        END BEACON SETUP
         */

        scanButton = (Button) findViewById(R.id.scan);
        backButton = (Button) findViewById(R.id.podmain_backBtn);

        deviceItemList = new ArrayList<OPBeaconItem>();

        // Seeds the list with a placeholder row so it is not empty before the first ranging result
        // replaces it.
        if (deviceItemList.size() == 0) {
            OPBeaconItem temp = new OPBeaconItem("No Devices", "", "false");
            deviceItemList.add(temp);
        }

        Log.d("DEVICELIST", "DeviceList populated\n");

        //Create the adapter using the device list.
        mAdapter = new OPBeaconListAdapter(getApplicationContext(), deviceItemList);
        Log.d("DEVICELIST", "Adapter created\n");

        mListView = (AbsListView) findViewById(android.R.id.list);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        beaconManager = BeaconManager.getInstanceForApplication(this);
        // Registers a parser for this advertisement layout on the manager's parser list, so
        // beacons in that format are reported by ranging and monitoring.
        beaconManager.getBeaconParsers().add(new BeaconParser().
                setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25"));

        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        scanButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                //Bind the beacon manager to the service.
                beaconManager.bind(OPBeaconRangingActivity.this);
            }
        });

        // When launched with the beacon_wake_up extra, scanning starts without waiting for the
        // scan button.
        if(getIntent().hasExtra("beacon_wake_up"))
        {
            beaconManager.bind(OPBeaconRangingActivity.this);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        beaconManager.unbind(OPBeaconRangingActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Background mode is changed only while bound; before the first bind there is no service
        // connection to adjust.
        if (beaconManager.isBound(OPBeaconRangingActivity.this)) {
            beaconManager.setBackgroundMode(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (beaconManager.isBound(OPBeaconRangingActivity.this)) {
            beaconManager.setBackgroundMode(false);
        }
    }

    /*
     * BEGIN LISTVIEW SECTION
     */

    //When an item on the ListView is clicked.
    @Override
    public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
        // Clicking a row only logs its device name and position.
        String deviceName = mAdapter.getItem(position).getDeviceName();
        Log.d("DEVICELIST", "onItemClick position: " + position + " id: " + id + " name: " + deviceName + "\n");
    }

    /*
     * END LISTVIEW SECTION
     */

    /*
    BEGIN BEACON ITERFACE
    This section of code is related to the beacon.
     */

    @Override
    public void onBeaconServiceConnect() {
        beaconManager.setRangeNotifier(new RangeNotifier() {
            @Override
            public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
                // Only the first beacon the iterator yields is used, and any others in the same
                // callback are ignored.
                if (beacons.size() > 0) {
                    Beacon firstBeacon = beacons.iterator().next();
                    // Two messages are sent, one for the labels and one for the list row, and the
                    // handler processes them in that order.
                    mHandler.sendMessage(Message.obtain(null, MSG_ADD_DEVICE, firstBeacon));
                    OPBeaconItem temp2 = new OPBeaconItem(firstBeacon.getBluetoothName(), firstBeacon.getBluetoothAddress(), "false");
                    mHandler.sendMessage(Message.obtain(null, MSG_ADD_ITEM, temp2));
                }
            }
        });
        try {
            // Null identifiers make the region match any beacon. A RemoteException is swallowed,
            // so a failed start leaves the screen without updates and shows no message.
            beaconManager.startRangingBeaconsInRegion(new Region("myRangingUniqueId", null, null, null));
        } catch (RemoteException e) {   }
        beaconManager.setMonitorNotifier(new MonitorNotifier() {
            @Override
            public void didEnterRegion(Region region) {
                // Enter and exit events only change the status label, through logToDisplay.
                logToDisplay("Arriving at Location");
            }

            @Override
            public void didExitRegion(Region region) {
                logToDisplay("Departing from Location");
            }

            @Override
            public void didDetermineStateForRegion(int state, Region region) {
                Log.i(TAG, "I have just switched from seeing/not seeing beacons: " + state);
            }
        });
        try {
            beaconManager.startMonitoringBeaconsInRegion(new Region("myMonitoringUniqueId", null, null, null));
        } catch (RemoteException e) {    }
    }

    /**
     * Posts the text to the UI thread because statusLabel is a view and the monitor callbacks go
     * through this method rather than mHandler.
     */
    private void logToDisplay(final String line) {
        runOnUiThread(new Runnable() {
            public void run() {
                statusLabel.setText(line);
            }
        });
    }

    /**
     * Rounds half up at the given number of decimal places, and negative places throw
     * IllegalArgumentException. new BigDecimal(double) keeps the exact binary value, so a number
     * that prints as an exact half may still round down.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    /*
    END BEACON INTERFACE
     */

}
