/*
 * Covers sensor tags end to end against the host's fake server. The first two tests use a DC
 * driver's login to assign a tag to a shipment on the assigned tab, once online with a scanned
 * code and a custom profile, and once refused and then queued offline. The third test registers a
 * Bluetooth LE tag and feeds its readings. The tag there is faked with Robolectric's Bluetooth
 * shadows: sensorService builds GATT services whose UUIDs come from uuid, and notify pushes a byte
 * reading into the app's GATT callback. Each test logs in on its own, because they need different
 * accounts.
 */
package com.zalritra.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Spinner;

import com.github.mikephil.charting.charts.LineChart;
import com.google.gson.JsonObject;
import com.zalritra.blue.OPSensorActivity;
import com.zalritra.blue.OPSensorService;
import com.zalritra.tag.OPTagAssignmentActivity;
import com.zalritra.tag.OPTagProfileActivity;
import com.zalritra.tag.OPTagRegistrationActivity;
import com.zalritra.tools.OPDatabaseHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.UUID;

/** J22 sensor tags for DC drivers: a shipment's tag and profile, the tag's registration and readings over Bluetooth. */
@RunWith(RobolectricTestRunner.class)
public class TagTest {

    /**
     * The tab whose list holds the shipments a tag can be assigned to.
     */
    private static final String ASSIGNED = "fragment_type_pending";
    private AppHost host;

    @Before
    public void startServer() throws Exception {
        // No login here, because the tests log in with different accounts.
        host = new AppHost();
    }

    @After
    public void stopServer() {
        host.server.stop();
    }

    private static String tagField(OPTagAssignmentActivity assignment) {
        return ((EditText) assignment.findViewById(R.id.sensortag_id)).getText().toString();
    }

    @Test
    public void aDcDriverTagsAShipmentWithAScannedTagAndACustomProfile() {
        MainTabActivity main = host.logInAs("0866000333", "collect5");
        host.tapShipment(main, ASSIGNED, "SHP-5001");
        OPTagAssignmentActivity assignment = host.waitFor(OPTagAssignmentActivity.class);
        Spinner profiles = assignment.findViewById(R.id.profile_spinner);
        // The profiles are Default, the two from the login and a last entry Custom, which is why
        // Custom is position 3.
        assertEquals(4, profiles.getAdapter().getCount()); // Default, the login's Frozen and Chilled, Custom
        // The next barcode scan the host fakes will return this code.
        host.barcode = "ST-1001";
        assignment.findViewById(R.id.qrcode_scanner_btn).performClick();
        // The scanned code is written into the tag field asynchronously, so the test waits for it.
        host.waitFor(() -> tagField(assignment).equals("ST-1001"));

        // Selecting Custom with animation set to true fires the selection listener, which opens
        // the profile editor.
        profiles.setSelection(3, true); // Custom
        OPTagProfileActivity custom = host.waitFor(OPTagProfileActivity.class);
        ((Spinner) custom.findViewById(R.id.sensor_spinner)).setSelection(1); // object temperature
        ((Spinner) custom.findViewById(R.id.option_spinner)).setSelection(2); // less than
        AppHost.type(custom, R.id.value1_input, "8");
        // The unit hint appears once the sensor choice has taken effect, so the value is added
        // only after that.
        host.waitFor(() -> String.valueOf(((EditText) custom.findViewById(R.id.value1_input)).getHint()).endsWith("°C")); // chosen
        custom.findViewById(R.id.add_sensor_button).performClick();
        custom.findViewById(R.id.save_profile_button).performClick();
        // Saving the profile returns to the same assignment screen.
        host.waitFor(() -> host.current() == assignment);
        assignment.findViewById(R.id.assign_button).performClick();

        host.waitFor(() -> host.server.shipment("5001").has("tag") && host.current() instanceof MainTabActivity);
        JsonObject tag = host.server.shipment("5001").getAsJsonObject("tag");
        assertEquals("ST-1001", tag.get("tagCd").getAsString());
        assertEquals("Custom", tag.get("profile").getAsString());
        // The custom rule is sent as one detail entry built from the choices above: sensor
        // objTemp, operator "<", and value 8.
        assertEquals("{\"key\":\"objTemp\",\"ops\":\"<\",\"v1\":8}", tag.getAsJsonArray("detail").get(0).toString());
    }

    @Test
    public void anUnknownTagIsRefusedAndOneAssignedOfflineIsSentWithTheNetwork() {
        MainTabActivity main = host.logInAs("0866000333", "collect5");
        host.tapShipment(main, ASSIGNED, "SHP-5001");
        OPTagAssignmentActivity assignment = host.waitFor(OPTagAssignmentActivity.class);
        AppHost.type(assignment, R.id.sensortag_id, "ST-9999");
        assignment.findViewById(R.id.assign_button).performClick();
        host.waitFor(() -> "This sensor tag is not registered".equals(ShadowToast.getTextOfLatestToast()));
        // The refused tag leaves the assign button enabled, so the driver can try again.
        assertTrue(assignment.findViewById(R.id.assign_button).isEnabled());
        assertFalse(host.server.shipment("5001").has("tag"));
        assignment.findViewById(R.id.podmain_backBtn).performClick();

        MainTabActivity list = (MainTabActivity) host.waitFor(() -> host.current() instanceof MainTabActivity);
        host.tapShipment(list, ASSIGNED, "SHP-5001");
        OPTagAssignmentActivity offline = host.waitFor(OPTagAssignmentActivity.class);
        Spinner profiles = offline.findViewById(R.id.profile_spinner);
        profiles.setSelection(1, true); // Frozen, one of the login's profiles
        // The wait makes sure the selection has been applied before the network is cut.
        host.waitFor(() -> profiles.getSelectedItemPosition() == 1);
        host.network(false);
        AppHost.type(offline, R.id.sensortag_id, "ST-1001");
        offline.findViewById(R.id.assign_button).performClick();
        // Offline, the assignment is stored in the local queue at the moment of the tap, with no
        // wait needed.
        assertEquals(1, OPDatabaseHandler.getInstance(host.app).getQueueList("unprocessed").size());
        host.network(true);
        offline.findViewById(R.id.podmain_backBtn).performClick(); // the main screen sends the queue
        host.waitFor(() -> host.server.shipment("5001").has("tag"));
        assertEquals("Frozen", host.server.shipment("5001").getAsJsonObject("tag").get("profile").getAsString());
    }

    /**
     * The MAC address the fake tag is reached by and that the server record is looked up with.
     */
    private static final String SENSOR_TAG = "B0:B4:48:BD:20:02";

    /** A CC2650 SensorTag's temperature, humidity and light services, each with its data (notifying) and switch. */
    private static BluetoothGattService sensorService(String id) {
        // Service, data and switch share one id and differ in the last hex digit. For example,
        // "aa2" gives service f000aa20, data f000aa21 and switch f000aa22.
        BluetoothGattService service = new BluetoothGattService(uuid(id + "0"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic data = new BluetoothGattCharacteristic(uuid(id + "1"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        // The data characteristic gets the standard client configuration descriptor, through which
        // a client turns its notifications on.
        data.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(data);
        service.addCharacteristic(new BluetoothGattCharacteristic(uuid(id + "2"),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        return service;
    }

    private static UUID uuid(String id) {
        // The id fills the last four hex digits of the first group of the UUID, so it must be four
        // hex characters.
        return UUID.fromString("f000" + id + "-0451-4000-b000-000000000000");
    }

    /** The tag sends a reading: its data characteristic changes. */
    private static void notify(BluetoothGatt gatt, String service, int... bytes) {
        BluetoothGattCharacteristic data = gatt.getService(uuid(service + "0")).getCharacteristic(uuid(service + "1"));
        byte[] value = new byte[bytes.length];
        // Each int is cast to a byte, so values above 127 wrap: 0xE8, which is 232, is stored as
        // -24.
        for (int i = 0; i < bytes.length; i++) value[i] = (byte) bytes[i];
        data.setValue(value);
        // Calls the app's own GATT callback directly, as if the device had sent a notification.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, data);
    }

    @Test
    public void aSensorTagFoundOverBluetoothIsRegisteredAndItsReadingsAreSent() {
        MainTabActivity main = host.logInAs("0812345678", "driver123");
        BluetoothAdapter adapter = ((BluetoothManager) host.app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // An enabled adapter and the LE feature let the registration screen start a scan.
        shadowOf(adapter).setEnabled(true);
        shadowOf(host.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothDevice sensorTag = adapter.getRemoteDevice(SENSOR_TAG);
        shadowOf(sensorTag).setName("CC2650 SensorTag");
        OPTagRegistrationActivity registration = (OPTagRegistrationActivity) host.start(new Intent(host.app, OPTagRegistrationActivity.class));
        TextView macAddress = registration.findViewById(R.id.sensortag_mac);
        registration.findViewById(R.id.bluetooth_scanner_btn).performClick();
        // The scan finds nothing by itself, so the test delivers the device to the scan callback,
        // with RSSI -60 and an empty scan record.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(sensorTag, -60, new byte[0]); // the scan finds it
        host.waitFor(() -> macAddress.getText().toString().equals(SENSOR_TAG));
        registration.findViewById(R.id.assign_button).performClick();
        TextView code = registration.findViewById(R.id.sensortag_code);
        host.waitFor(() -> code.getText().toString().startsWith("Success. Sensor Tag Code: ST-"));
        // The success text has a 26-character prefix, "Success. Sensor Tag Code: ", so
        // substring(26) leaves just the new tag code, which must match the server's record for
        // this MAC.
        assertEquals(code.getText().toString().substring(26), host.server.tag("macAddress", SENSOR_TAG).get("tagCd").getAsString());

        registration.findViewById(R.id.bluetooth_scanner_btn).performClick();
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(sensorTag, -60, new byte[0]);
        host.waitFor(() -> macAddress.getText().toString().equals(SENSOR_TAG));
        registration.findViewById(R.id.working_image_view).performClick(); // the sensor service connects to it
        host.waitFor(() -> !shadowOf(sensorTag).getBluetoothGatts().isEmpty());
        // The connection the sensor service opened is the first GATT recorded on the device.
        BluetoothGatt gatt = shadowOf(sensorTag).getBluetoothGatts().get(0);
        // The services must exist on the fake GATT before the connection is reported, so that
        // discovery finds them.
        for (String service : new String[] {"aa0", "aa2", "aa7"}) shadowOf(gatt).addDiscoverableService(sensorService(service));
        // This signal strength is what the readings screen later shows as "-58 dBm".
        shadowOf(gatt).setRssi(-58);
        shadowOf(gatt).notifyConnection(SENSOR_TAG); // the service switches each sensor on and subscribes to its data
        registration.findViewById(R.id.refresh_button).performClick();
        OPSensorActivity readings = host.waitFor(OPSensorActivity.class);
        notify(gatt, "aa0", 0x40, 0x0F, 0x80, 0x0C); // 30.5 and 25 degrees
        notify(gatt, "aa2", 0, 0, 0, 0x80); // 50 %rH
        notify(gatt, "aa7", 0xE8, 0x03); // 10 lux
        // Light is the last reading sent, so its chart having data together with the RSSI label
        // shows all three readings were handled.
        host.waitFor(() -> ((TextView) readings.findViewById(R.id.sensor_rssi_label)).getText().toString().equals("-58 dBm")
                && ((LineChart) readings.findViewById(R.id.light_chart)).getData() != null);
        // The first point of the temperature chart is 25, the second value of the first
        // notification.
        assertEquals(25f, ((LineChart) readings.findViewById(R.id.temperature_chart)).getData().getDataSetByIndex(0).getYVals().get(0).getVal(), 0);

        // Moves the main looper's clock ahead five minutes so the timed keeping of readings runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5)); // the readings are kept every five minutes
        readings.findViewById(R.id.podmain_backBtn).performClick();
        registration.findViewById(R.id.podmain_backBtn).performClick(); // the main screen sends the queue
        host.waitFor(() -> host.current() == main && host.server.tag("macAddress", SENSOR_TAG).has("readings")
                && host.server.tag("macAddress", SENSOR_TAG).getAsJsonArray("readings").size() > 0);
        // The kept reading includes the light value of 10 lux, written as the string "10.0".
        assertTrue(host.server.tag("macAddress", SENSOR_TAG).getAsJsonArray("readings").get(0).getAsJsonObject()
                .getAsJsonObject("sensor").getAsJsonArray("entry").toString().contains("{\"key\":\"light\",\"value\":\"10.0\"}"));

        // An adapter state broadcast is enough to drive the service's reaction; the adapter itself
        // is not turned off.
        host.app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        host.waitFor(() -> OPSensorService.getInstance() == null); // Bluetooth off stops the service
        host.app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        // Bluetooth back on starts the service again.
        host.waitFor(() -> OPSensorService.getInstance() != null);
    }
}
