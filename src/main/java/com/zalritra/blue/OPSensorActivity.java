/*
 * Screen for a sensor tag connection run by OPSensorService. It shows the stored tag code and MAC
 * address, the service status, live RSSI, the last upload time, and three scrolling line charts
 * for temperature (ambient and IR), humidity and light. The service is reached through its static
 * getInstance, which every use here null-checks before calling. onResume registers this activity
 * as the service listener and turns RSSI updates on, and pause, stop and destroy turn them off.
 * Listener callbacks append one point per reading to the matching chart, and the refresh button
 * starts, restarts or only reports on the service.
 */
package com.zalritra.blue;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.zalritra.delivery.R;
import com.zalritra.delivery.ShareDataUtils;
import com.zalritra.lang.OPLanguageHandler;
import com.zalritra.tools.ButtonAwesome;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class OPSensorActivity extends Activity implements OPSensorService.OPSensorServiceListener {

    /**
     * Driven by the service through showProgressWithMessage and hideProgress. It is
     * non-cancelable, so only those calls or onPause remove it.
     */
    private ProgressDialog mProgress;
    private LineChart temperatureLineChart;
    private LineChart humidityLineChart;
    private LineChart lightLineChart;

    private TextView rssiLabel;
    private TextView lastUpdatedTime;

    /**
     * Main-thread handler used only to delay the service restart requested by the refresh button.
     */
    private Handler handler = new Handler();

    private ButtonAwesome refreshButton;

    private final static String TAG = "BluetoothGattActivity";
    private final static String DEVICE_NAME = "CC2650 SensorTag";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Window features must be requested before setContentView. The indeterminate progress
        // feature is the title spinner that onBleStartScan and onBleStopScan toggle.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_sensor_layout);
        setProgressBarIndeterminate(true);

        mProgress = new ProgressDialog(this);
        mProgress.setIndeterminate(true);
        mProgress.setCancelable(false);

        temperatureLineChart = (LineChart) findViewById(R.id.temperature_chart);
        temperatureLineChart.setDescription("Temperature");

        humidityLineChart = (LineChart) findViewById(R.id.humidity_chart);
        humidityLineChart.setDescription("Humidity");

        lightLineChart = (LineChart) findViewById(R.id.light_chart);
        lightLineChart.setDescription("Light");

        refreshButton = (ButtonAwesome) findViewById(R.id.refresh_button);
        refreshButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Both flags come from the InsightSCSSP preferences. A DC user, or a sensor
                // service that is not required, blocks every start and restart below.
                boolean isDcUser = ShareDataUtils.getSharedBooleanData(getApplicationContext(), "InsightSCSSP", "isDcUser");
                boolean isSensorServiceRequired = ShareDataUtils.getSharedBooleanData(getApplicationContext(), "InsightSCSSP", "sensor_service_required");

                if(!isSensorServiceRequired || isDcUser)
                {

                    Toast.makeText(OPSensorActivity.this, "Sensor service is not required", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Three cases are handled: there is no service instance, so it is started; the
                // service exists but is disconnected, so it is restarted; or the service is
                // connected, so only a toast is shown.
                if(OPSensorService.getInstance() == null)
                {
                    Intent intent = new Intent(OPSensorActivity.this, OPSensorService.class);
                    startService(intent);
                }else
                {
                    if(!OPSensorService.getInstance().isConnected())
                    {
                        // The disconnected service is stopped, and runnableStartSensorService
                        // starts a new one 2000 ms later. The button stays disabled until that
                        // runnable re-enables it, so further taps cannot queue more restarts in
                        // between.
                        OPSensorService.getInstance().stopSensorService();
                        handler.postDelayed(runnableStartSensorService, 2000);
                        refreshButton.setEnabled(false);
                        Toast.makeText(OPSensorActivity.this, "Restarting Sensor Service..", Toast.LENGTH_SHORT).show();
                    }else
                    {
                        Toast.makeText(OPSensorActivity.this, "Sensor service is running and connected to the SensorTag", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        Button backButton = (Button) findViewById(R.id.podmain_backBtn);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
                // Applies the same custom exit animation as onBackPressed.
                overridePendingTransition(R.anim.normal, R.anim.topin);
            }
        });

        rssiLabel = (TextView) findViewById(R.id.sensor_rssi_label);
        lastUpdatedTime = (TextView) findViewById(R.id.updated_time_label);

        String macAddress = ShareDataUtils.getSharedStringData(getApplicationContext(), "InsightSCSSP", "ble_mac_address");
        String tagCode = ShareDataUtils.getSharedStringData(getApplicationContext(), "InsightSCSSP", "tag_code");
        ((TextView) findViewById(R.id.sensor_code_label)).setText(tagCode);
        ((TextView) findViewById(R.id.sensor_mac_address_label)).setText(macAddress);

        TextView bltStatusLabel = (TextView) findViewById(R.id.ble_status_label);

        // The running or not-running text is set once here. Only the link icon changes later,
        // through onSensorConnectionStateChange.
        if(OPSensorService.getInstance() == null)
        {
            bltStatusLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("not_running_label"));
            refreshButton.setText(R.string.fa_unlink);
        }else
        {
            bltStatusLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("running_label"));
            if(OPSensorService.getInstance().isConnected())
            {
                refreshButton.setText(R.string.fa_link);
            }else
            {
                refreshButton.setText(R.string.fa_unlink);
            }
        }

        ((TextView) findViewById(R.id.last_upload_label)).setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("last_upload_label"));

        String lastUpdatedSensorData = ShareDataUtils.getSharedStringData(getApplicationContext(), "InsightSCSSP", "last_updated_sensor_data");
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdf2 = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss");
        // The stored value is parsed as "yyyy-MM-dd HH:mm:ss" and shown as "MMM dd, yyyy
        // HH:mm:ss". A null or empty value is skipped, and one that fails to parse leaves the
        // label unchanged and only prints the stack trace.
        if(lastUpdatedSensorData != null && !lastUpdatedSensorData.equals(""))
        {

            try {
                Date date = sdf1.parse(lastUpdatedSensorData);
                String strDate = sdf2.format(date);
                lastUpdatedTime.setText(strDate);
            }catch (ParseException pe)
            {
                pe.printStackTrace();
            }

        }
    }

    /**
     * Second half of the refresh restart: it starts the service again and re-enables the button
     * that onClick disabled.
     */
    private Runnable runnableStartSensorService = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(OPSensorActivity.this, OPSensorService.class);
            startService(intent);
            refreshButton.setEnabled(true);
        }
    };

    /**
     * On the first call this builds LineData with the ambient set at index 0 and the IR set at
     * index 1, and later calls depend on that order. Each call adds one blank x label and one
     * entry per set at x index equal to that set's current count, which keeps both sets aligned
     * with the labels. For example, after 3 readings the next entries go to x = 3.
     */
    private void addTemperatureEntry(float ambientTemp, float irTemp) {

        LineData data = temperatureLineChart.getData();

        LineDataSet ambientTempDataSet;
        LineDataSet irTempDataSet;
        if (data == null) {
            data = new LineData();
            ambientTempDataSet = createTemperatureSet("Ambient (\u00B0C)");
            irTempDataSet = createTemperatureSet("IR (\u00B0C)");
            data.addDataSet(ambientTempDataSet);
            data.addDataSet(irTempDataSet);
            temperatureLineChart.setData(data);
        } else {
            ambientTempDataSet = data.getDataSetByIndex(0);
            irTempDataSet = data.getDataSetByIndex(1);
        }

        data.addXValue("");
        data.addEntry(new Entry(ambientTemp, ambientTempDataSet.getEntryCount()), 0);
        data.addEntry(new Entry(irTemp, irTempDataSet.getEntryCount()), 1);
        // let the chart know it's data has changed
        temperatureLineChart.notifyDataSetChanged();

        // limit the number of visible entries
        temperatureLineChart.setVisibleXRangeMaximum(9);

        temperatureLineChart.moveViewToX(data.getXValCount() - 10);
    }

    private LineDataSet createTemperatureSet(String label) {

        ArrayList<Entry> values = new ArrayList<>();
        LineDataSet set = new LineDataSet(values, label);
        // The color is chosen by matching the label text, so the IR label passed in
        // addTemperatureEntry must match this string exactly for the IR line to be red.
        if (label.equals("IR (\u00B0C)")) {
            set.setColor(Color.RED);
        } else {
            set.setColor(Color.CYAN);
        }
        set.setDrawCubic(true);
        return set;
    }

    /**
     * Follows the same pattern as addTemperatureEntry with a single data set at index 0: one blank
     * x label, an entry at the set's current count, and a 9-value window scrolled to the count
     * minus 10.
     */
    private void addHumidityEntry(float humidity) {

        LineData data = humidityLineChart.getData();

        LineDataSet humidityDataSet;
        if (data == null) {
            data = new LineData();
            humidityDataSet = createHumiditySet("Humidity (%rH)");
            data.addDataSet(humidityDataSet);
            humidityLineChart.setData(data);
        } else {
            humidityDataSet = data.getDataSetByIndex(0);
        }

        data.addXValue("");
        data.addEntry(new Entry(humidity, humidityDataSet.getEntryCount()), 0);
        // let the chart know it's data has changed
        humidityLineChart.notifyDataSetChanged();

        // limit the number of visible entries
        humidityLineChart.setVisibleXRangeMaximum(9);

        humidityLineChart.moveViewToX(data.getXValCount() - 10);
    }

    private LineDataSet createHumiditySet(String label) {

        ArrayList<Entry> values = new ArrayList<>();
        LineDataSet set = new LineDataSet(values, label);
        set.setDrawCubic(true);
        set.setColor(Color.BLUE);
        return set;
    }

    /**
     * Same single-set pattern as addHumidityEntry, applied to the light chart.
     */
    private void addLightEntry(float light) {

        LineData data = lightLineChart.getData();

        LineDataSet lightDataSet;
        if (data == null) {
            data = new LineData();
            lightDataSet = createLightSet("Light (Lux)");
            data.addDataSet(lightDataSet);
            lightLineChart.setData(data);
        } else {
            lightDataSet = data.getDataSetByIndex(0);
        }

        data.addXValue("");
        data.addEntry(new Entry(light, lightDataSet.getEntryCount()), 0);
        // let the chart know it's data has changed
        lightLineChart.notifyDataSetChanged();

        // limit the number of visible entries
        lightLineChart.setVisibleXRangeMaximum(9);

        lightLineChart.moveViewToX(data.getXValCount() - 10);
    }

    private LineDataSet createLightSet(String label) {

        ArrayList<Entry> values = new ArrayList<>();
        LineDataSet set = new LineDataSet(values, label);
        set.setDrawCubic(true);
        set.setColor(Color.GREEN);
        return set;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // In this class the listener is registered only here. A service started later from the
        // refresh button therefore reports to this screen only after the next resume.
        if(OPSensorService.getInstance() != null)
        {
            OPSensorService.getInstance().setSensorServiceListener(this);
            OPSensorService.getInstance().enableRssiUpdate(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if(OPSensorService.getInstance() != null)
        {
            OPSensorService.getInstance().enableRssiUpdate(false);
        }

        // The dialog is dismissed whenever the activity leaves the foreground, whatever state the
        // service left it in.
        mProgress.dismiss();
    }

    @Override
    protected void onStop() {
        // RSSI updates are switched off again at each teardown stage, with the same null check as
        // onPause.
        if(OPSensorService.getInstance() != null)
        {
            OPSensorService.getInstance().enableRssiUpdate(false);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {

        if(OPSensorService.getInstance() != null)
        {
            OPSensorService.getInstance().enableRssiUpdate(false);
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.normal, R.anim.topin);
    }

    @Override
    public void onBleStartScan()
    {
        // Toggles the title-bar spinner that was requested in onCreate.
        setProgressBarIndeterminateVisibility(true);
    }

    @Override
    public void onBleStopScan()
    {
        setProgressBarIndeterminateVisibility(false);
    }

    /**
     * The string-based reading callbacks are left empty; the charts are fed by the float callbacks
     * further down.
     */
    @Override
    public void onAmbientTemperatureUpdated(String ambientTemperature)
    {
    }

    @Override
    public void onIrTemperatureUpdated(String irTestmerature)
    {
    }

    @Override
    public void onPressureUpdated(String pressure)
    {
    }

    @Override
    public void onSensorDataUploaded(String dataUploaded)
    {
    }

    @Override
    public void showProgressWithMessage(String message)
    {
        mProgress.setMessage(message);
        // The dialog is shown only when it is not already visible and the activity is not
        // finishing, so it is never shown for a window that is going away. A repeat call only
        // replaces the message.
        if(!mProgress.isShowing() && !isFinishing()) mProgress.show();
    }

    @Override
    public void hideProgress()
    {
        // hide keeps the dialog object for reuse by the next showProgressWithMessage, while
        // onPause dismisses it.
        mProgress.hide();
    }

    @Override
    public void onTemperatureUpdated(float ambientTemp, float irTemp)
    {
        addTemperatureEntry(ambientTemp, irTemp);
    }

    @Override
    public void onHumidityUpdated(float humidity)
    {
        addHumidityEntry(humidity);
    }

    @Override
    public void onIlluminanceUpdated(float lux)
    {
        addLightEntry(lux);
    }

    @Override
    public void onRssiUpdate(int rssi) {

        // Shows the raw value with a " dBm" suffix, matching the beacon screen's format.
        rssiLabel.setText(String.valueOf(rssi) + " dBm") ;
    }

    @Override
    public void onSensorDataUploaded() {

        // Re-reads the stored upload time and reformats it the same way onCreate does, with the
        // same two patterns.
        String lastUpdatedSensorData = ShareDataUtils.getSharedStringData(getApplicationContext(), "InsightSCSSP", "last_updated_sensor_data");
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdf2 = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss");

        try {
            Date date = sdf1.parse(lastUpdatedSensorData);
            String strDate = sdf2.format(date);
            lastUpdatedTime.setText(strDate);
        }catch (ParseException pe)
        {
            pe.printStackTrace();
        }

    }

    @Override
    public void onSensorConnectionStateChange(boolean isConnected) {

        // Swaps the refresh button icon between the link and unlink glyphs, matching the choice
        // onCreate makes at startup.
        if(isConnected)
        {
            refreshButton.setText(R.string.fa_link);
        }else
        {
            refreshButton.setText(R.string.fa_unlink);
        }

    }
}
