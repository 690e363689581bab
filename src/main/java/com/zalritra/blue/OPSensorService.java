/*
 * Connects over Bluetooth GATT to the tag whose address is stored as "ble_mac_address", switches
 * on its three sensors one after another, and turns their notifications into readings. GATT
 * callbacks arrive on a Bluetooth thread, so each reading and state change is posted to a
 * main-looper handler, which updates the shared sensorData map and calls the single listener. Two
 * loops run on that handler: one reads RSSI every second while enabled, and one queues a copy of
 * the latest readings to the database every five minutes while connected and uploads are on.
 * onDestroy stops both loops and closes the connection.
 */
package com.zalritra.blue;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.zalritra.bean.OPSensorInfo;
import com.zalritra.bean.OPSettingInfo;
import com.zalritra.delivery.MainTabActivity;
import com.zalritra.delivery.R;
import com.zalritra.delivery.ShareDataUtils;
import com.zalritra.delivery.Utils;
import com.zalritra.helper.IntentUtil;
import com.zalritra.lang.OPLanguageHandler;
import com.zalritra.tools.OPDatabaseHandler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

/**
 * Connects to the registered CC2650 SensorTag (its MAC address is stored as "ble_mac_address"),
 * reports its temperature, humidity and light readings to the listener and queues them for upload.
 */
public class OPSensorService extends Service {

    private static final String TAG = "IKT-OPSensorService";
    private static final String NOTIFICATION_CHANNEL_ID = "OPSensorServiceID";
    private static final int NOTIFICATION_ID = 114;
    /**
     * Five minutes in milliseconds (5 * 60 * 1000 = 300000), the period of the store loop.
     */
    private static final long STORE_INTERVAL = 5 * 60 * 1000;
    /**
     * One second between RSSI reads while RSSI updates are enabled.
     */
    private static final long RSSI_INTERVAL = 1000;

    // SensorTag IR temperature (TMP007), humidity (HDC1000) and optical (OPT3001) sensors
    private static final UUID[] SENSOR_SERVICES = {sensorUuid("aa00"), sensorUuid("aa20"), sensorUuid("aa70")};
    /**
     * Entry i of SENSOR_SERVICES, SENSOR_DATA and SENSOR_CONFIG belong to the same sensor and
     * sensorIndex walks them together, so the three arrays must keep the same length and order.
     */
    private static final UUID[] SENSOR_DATA = {sensorUuid("aa01"), sensorUuid("aa21"), sensorUuid("aa71")};
    private static final UUID[] SENSOR_CONFIG = {sensorUuid("aa02"), sensorUuid("aa22"), sensorUuid("aa72")};
    /**
     * Writing ENABLE_NOTIFICATION_VALUE to this descriptor makes the tag push each new data value.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null whenever the service
     * isn't running.
     */
    private static OPSensorService instance;

    /**
     * Every listener call and every change of sensorData and isConnected made from a GATT callback
     * goes through this handler, and both periodic runnables run on it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Latest value per key (objTemp, tempAmbient, humidity, light); each notification overwrites
     * its keys, and a key is absent until its sensor first reports.
     */
    private final HashMap<String, String> sensorData = new HashMap<>();

    /**
     * Non-null from the connect call until a disconnection or onDestroy; onStartCommand only
     * connects while it is null, so repeated start commands don't open a second connection.
     */
    private BluetoothGatt mBluetoothGatt;
    private String macAddress;
    private boolean isConnected = false;
    /**
     * Checked on each store tick; when false, readings still reach the listener but aren't queued.
     */
    private boolean isUploadSensorDataEnable = true;
    /**
     * Sensor the enable chain is working on: 0 to 2 while enabling, 3 (SENSOR_SERVICES.length)
     * once all are on.
     */
    private int sensorIndex;

    /**
     * May be null, so every call to it is guarded.
     */
    private OPSensorServiceListener sensorServiceListener;

    public static OPSensorService getInstance() {
        return instance;
    }

    /**
     * Expands a four-hex-digit id into the tag's full UUID, e.g. "aa01" gives
     * f000aa01-0451-4000-b000-000000000000.
     */
    private static UUID sensorUuid(String id) {
        return UUID.fromString("f000" + id + "-0451-4000-b000-000000000000");
    }

    public void setSensorServiceListener(OPSensorServiceListener sensorServiceListener) {
        this.sensorServiceListener = sensorServiceListener;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public void setUploadSensorDataEnable(boolean isUploadSensorDataEnable) {
        this.isUploadSensorDataEnable = isUploadSensorDataEnable;
    }

    /**
     * Removing first keeps a repeated enable from starting a second RSSI loop; disabling only
     * removes the pending run.
     */
    public void enableRssiUpdate(boolean enable) {
        handler.removeCallbacks(rssiRunnable);
        if (enable) {
            handler.post(rssiRunnable);
        }
    }

    public void stopSensorService() {
        Log.d(TAG, "stopSensorService: IKT-OPSensorService stopped");
        // stopSelf leads to onDestroy, which stops the loops and closes the connection.
        stopSelf();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        // Notification channels exist from API 26; on older versions the builder ignores the
        // channel id.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    "OPSensorServiceChannel",
                    NotificationManager.IMPORTANCE_DEFAULT);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }

        // tapping the notification opens the sensor screen
        Intent intent = new Intent(this, MainTabActivity.class);
        intent.putExtra("sensorNotification", "sensorNotification");

        Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_insight_logo_reverse)
                .setContentTitle(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("sensor_service_running_label"))
                .setContentIntent(IntentUtil.createPendingIntent(this, intent))
                .build();
        startForeground(NOTIFICATION_ID, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Read on every start command, so a newly stored address is used by the next start that
        // finds no open connection.
        macAddress = ShareDataUtils.getSharedStringData(getApplicationContext(), "InsightSCSSP", "ble_mac_address");
        BluetoothAdapter bluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();

        // Connects only when no connection is open, Bluetooth is on and an address is stored;
        // otherwise the start command only keeps the service sticky.
        if (mBluetoothGatt == null && bluetoothAdapter != null && bluetoothAdapter.isEnabled()
                && macAddress != null && !macAddress.equals("")) {
            Log.d(TAG, "onStartCommand: IKT-connecting to " + macAddress);
            showProgress(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("sensor_connecting_to_progress") + macAddress);
            // A disconnection is handled in onConnectionStateChange, which closes and clears this
            // gatt so that a later start command can connect again.
            mBluetoothGatt = bluetoothAdapter.getRemoteDevice(macAddress).connectGatt(this, false, gattCallback);
            // First store runs five minutes after the connect request; a disconnection removes
            // this loop.
            handler.postDelayed(storeRunnable, STORE_INTERVAL);
        }

        // START_STICKY has the system restart the service after killing it; the intent isn't read,
        // so a null one does no harm.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Removes the RSSI and store loops and any pending posts, so none runs after the gatt is
        // closed.
        handler.removeCallbacksAndMessages(null);

        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        isConnected = false;
        instance = null;

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, final int newState) {
            Log.d(TAG, "onConnectionStateChange: IKT-status/state: " + status + "/" + newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Service discovery is what starts the enable chain, in onServicesDiscovered.
                gatt.discoverServices();
            }

            handler.post(() -> {
                // Any state other than connected, connecting included, counts as not connected.
                isConnected = newState == BluetoothProfile.STATE_CONNECTED;
                // Comparing with mBluetoothGatt keeps a late callback from an older connection
                // from closing the current one.
                if (newState == BluetoothProfile.STATE_DISCONNECTED && gatt == mBluetoothGatt) {
                    handler.removeCallbacks(storeRunnable);
                    gatt.close();
                    mBluetoothGatt = null;
                }
                if (sensorServiceListener != null) {
                    sensorServiceListener.onSensorConnectionStateChange(isConnected);
                    // The enable chain can't finish after a disconnection, so its progress is
                    // hidden here.
                    if (!isConnected) {
                        sensorServiceListener.hideProgress();
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            showProgress(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("sensor_enabling_sensor_progress"));
            // Each discovery restarts the enable chain from the first sensor.
            sensorIndex = 0;
            enableNextSensor(gatt);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // sensor switched on: subscribe to its data
            BluetoothGattCharacteristic data = gatt.getService(SENSOR_SERVICES[sensorIndex]).getCharacteristic(SENSOR_DATA[sensorIndex]);
            // Turns notifications on locally; the descriptor write below asks the tag to send
            // them.
            gatt.setCharacteristicNotification(data, true);
            BluetoothGattDescriptor descriptor = data.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Per sensor the chain is config write, onCharacteristicWrite, descriptor write,
            // onDescriptorWrite; each step waits for the previous completion since only one GATT
            // write may be pending.
            sensorIndex++;
            enableNextSensor(gatt);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            UUID uuid = characteristic.getUuid();
            if (SENSOR_DATA[0].equals(uuid)) {
                // object then ambient temperature, 0.03125 degree C per unit in the upper 14 bits
                final float irTemp = (characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT16, 0) >> 2) * 0.03125f;
                // Shifting a signed value right keeps the sign: raw 3200 gives 3200 >> 2 = 800,
                // and 800 * 0.03125 = 25.0 degrees C.
                final float ambientTemp = (characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT16, 2) >> 2) * 0.03125f;
                // Values are computed on the Bluetooth thread and captured as finals; the map
                // itself is only touched on the main thread.
                handler.post(() -> {
                    sensorData.put("objTemp", String.valueOf(irTemp));
                    sensorData.put("tempAmbient", String.valueOf(ambientTemp));
                    if (sensorServiceListener != null) {
                        sensorServiceListener.onTemperatureUpdated(ambientTemp, irTemp);
                        sensorServiceListener.onAmbientTemperatureUpdated(String.valueOf(ambientTemp));
                        sensorServiceListener.onIrTemperatureUpdated(String.valueOf(irTemp));
                    }
                });
            } else if (SENSOR_DATA[1].equals(uuid)) {
                // temperature then relative humidity (raw / 65536 * 100 %rH)
                final float humidity = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 2) / 65536f * 100f;
                // Raw 32768 at offset 2 gives 32768 / 65536 * 100 = 50 %rH; the temperature in
                // bytes 0 and 1 isn't used.
                handler.post(() -> {
                    sensorData.put("humidity", String.valueOf(humidity));
                    if (sensorServiceListener != null) {
                        sensorServiceListener.onHumidityUpdated(humidity);
                    }
                });
            } else if (SENSOR_DATA[2].equals(uuid)) {
                // 12 bit mantissa and 4 bit exponent: lux = mantissa * 0.01 * 2^exponent
                int raw = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 0);
                // Raw 0x2064 has exponent 0x2064 >> 12 = 2 and mantissa 0x064 = 100, so lux = 100
                // * 0.01 * 4 = 4.0.
                final float lux = (raw & 0x0FFF) * 0.01f * (1 << (raw >> 12));
                handler.post(() -> {
                    sensorData.put("light", String.valueOf(lux));
                    if (sensorServiceListener != null) {
                        sensorServiceListener.onIlluminanceUpdated(lux);
                    }
                });
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, final int rssi, int status) {
            // Only arrives for the reads rssiRunnable requests.
            handler.post(() -> {
                if (sensorServiceListener != null) {
                    sensorServiceListener.onRssiUpdate(rssi);
                }
            });
        }
    };

    /**
     * Switches on the next sensor of the tag (one GATT write at a time), hides the progress when all are on
     */
    private void enableNextSensor(BluetoothGatt gatt) {
        // After the third sensor's descriptor write sensorIndex reaches 3 and the chain ends here.
        if (sensorIndex == SENSOR_SERVICES.length) {
            handler.post(() -> {
                if (sensorServiceListener != null) {
                    sensorServiceListener.hideProgress();
                }
            });
            return;
        }

        BluetoothGattCharacteristic config = gatt.getService(SENSOR_SERVICES[sensorIndex]).getCharacteristic(SENSOR_CONFIG[sensorIndex]);
        // Writing 0x01 switches the sensor on; the write's completion continues the chain in
        // onCharacteristicWrite.
        config.setValue(new byte[]{0x01});
        gatt.writeCharacteristic(config);
    }

    private void showProgress(final String message) {
        handler.post(() -> {
            if (sensorServiceListener != null) {
                sensorServiceListener.showProgressWithMessage(message);
            }
        });
    }

    private final Runnable rssiRunnable = new Runnable() {
        @Override
        public void run() {
            // Reads only while connected, but reschedules either way until disabled or destroyed.
            if (isConnected) {
                mBluetoothGatt.readRemoteRssi();
            }
            handler.postDelayed(this, RSSI_INTERVAL);
        }
    };

    private final Runnable storeRunnable = new Runnable() {
        @Override
        public void run() {
            if (isConnected && isUploadSensorDataEnable) {
                storeSensorData();
            }
            // Reschedules whether or not it stored, so the loop runs until a disconnection or
            // onDestroy removes it.
            handler.postDelayed(this, STORE_INTERVAL);
        }
    };

    /**
     * Queues the latest readings of the tag for upload
     */
    private void storeSensorData() {
        Date date = new Date();
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        OPSensorInfo sensorInfo = new OPSensorInfo();
        sensorInfo.setShipmentId("");
        sensorInfo.setTagAddress(macAddress);
        sensorInfo.setLatitude(OPSettingInfo.getLatitude(getApplicationContext()));
        sensorInfo.setLongitude(OPSettingInfo.getLongitude(getApplicationContext()));
        // The space of the formatted time becomes T and the UTC offset is appended;
        // last_updated_sensor_data below keeps the form with the space.
        sensorInfo.setEventDate(timeFormat.format(date).replaceAll(" ", "T") + Utils.getCurrentUtcOffsetString());
        // the queue empties the map it is given
        sensorInfo.setSensorData(new HashMap<>(sensorData));
        OPDatabaseHandler.getInstance(getApplicationContext()).createSensorDataUploadQueue(sensorInfo);

        ShareDataUtils.setSharedStringData(getApplicationContext(), "InsightSCSSP", "last_updated_sensor_data", timeFormat.format(date));
        if (sensorServiceListener != null) {
            // Runs on the main thread, since storeSensorData is only called from the store loop on
            // handler.
            sensorServiceListener.onSensorDataUploaded();
        }
    }

    /**
     * Calls from this service reach the listener on the main thread, through handler or the store
     * loop.
     */
    public interface OPSensorServiceListener {
        void onBleStartScan();

        void onBleStopScan();

        void onAmbientTemperatureUpdated(String ambientTemperature);

        void onIrTemperatureUpdated(String irTemperature);

        void onPressureUpdated(String pressure);

        void onSensorDataUploaded(String dataUploaded);

        void showProgressWithMessage(String message);

        void hideProgress();

        void onTemperatureUpdated(float ambientTemp, float irTemp);

        void onHumidityUpdated(float humidity);

        void onIlluminanceUpdated(float lux);

        void onRssiUpdate(int rssi);

        void onSensorDataUploaded();

        void onSensorConnectionStateChange(boolean isConnected);
    }
}
