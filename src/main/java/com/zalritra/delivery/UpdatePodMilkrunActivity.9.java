package com.zalritra.delivery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.zalritra.bean.OPSettingInfo;
import com.zalritra.bean.ShipmentInfo;
import com.zalritra.bean.ShipmentInfoMilkRun;
import com.zalritra.helper.OPAutoRefreshSettingReceiver;
import com.zalritra.helper.OPNetworkChangeReceiver;
import com.zalritra.httprequest.MainTask;
import com.zalritra.lang.OPLanguageHandler;
import com.zalritra.tools.OPDatabaseHandler;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePodMilkrunActivity extends Activity implements ReasonCodePopupWindow.FinishListener,
        OPNetworkChangeReceiver.OPNetworkStateCallBack, OPAutoRefreshSettingReceiver.OPAutoRefreshSettingInterface,
        MainTask.OPImageUploadListener, MyLocationManager.OPLocationUpdateListener {

    private LinearLayout actualCountValLayout, layout2, updateAndUndeliverLayout, reasonCodeLayout, loaderRecipientLayout;
    private RelativeLayout uploadImageLayout;
    private Button newPhotoBtn, choosePicBtn, updateBtn, undeliverableBtn, loadUnloadButton;
    private String orderStatus = "";
    private EditText updateCountET, updateRecipientET;
    private boolean isUploading = false;
    private boolean isShipmentUpdated = false;

    private AlertDialog dialog;

    private ShipmentInfoMilkRun shipmentInfoMilkRun;

    // List of Shipment Ids for Load Unloading Events
    private List<String> loadingShipmentIds = new ArrayList<>();
    private List<String> unLoadingShipmentIds = new ArrayList<>();

    // Load/Unload
    private boolean isStopLoadAvailable = false;
    private List<String> stopLoadingShipmentIds = new ArrayList<>();
    private boolean isFinishUnloadingAvailable = false;
    private List<String> finishUnloadingShipmentIds = new ArrayList<>();

    private void updateLoadingUnloadingEvent(final String event, final String latitude, final String longitude) {
        loadUnloadButton.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("button_loading"));
        MainTask mainTask = new MainTask(this);
        mainTask.setMainTaskListener(new MainTask.MainTaskListener() {
            @Override
            public void result(String result) {
                Log.d("UpdatePodMkActivity", "IKT-result-loading-unloading-milkrun: " + result);
                if (result != null) {
                    if (result.equals("timeout")) {
                        createLoadUnloadingEventQueue(event, latitude, longitude);
                    } else {
                        try {
                            JSONObject obj = new JSONObject(result);

                            String status = obj.optString("status");
                            String announcement = obj.optString("announcement");
                            if (announcement != null && !"".equals(announcement)) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(UpdatePodMilkrunActivity.this);
                                builder.setMessage(announcement);
                                builder.setCancelable(false);
                                builder.setPositiveButton(
                                        "OK",
                                        new DialogInterface.OnClickListener(){
                                            public void onClick(DialogInterface dialogInterface, int id) {
                                                UpdatePodMilkrunActivity.this.dialog.dismiss();
                                            }
                                        });
                                dialog = builder.create();
                                dialog.show();
                            }

                            if ("202".equals(status)) {
                                int[] shipmentArray = new int[shipmentInfoMilkRun.getMilkRunShipmentList().size()];
                                for (int i = 0; i < shipmentInfoMilkRun.getMilkRunShipmentList().size(); i++) {
                                    shipmentArray[i] = Integer.parseInt(((ShipmentInfo) shipmentInfoMilkRun.getMilkRunShipmentList().get(i)).getId());
                                }
                                isShipmentUpdated = true;
                                updateBtn.setVisibility(View.VISIBLE);
                                loadUnloadButton.setVisibility(View.GONE);
                                layout2.setVisibility(View.VISIBLE);
                                actualCountValLayout.setVisibility(View.VISIBLE);
                                loaderRecipientLayout.setVisibility(View.VISIBLE);
                                uploadImageLayout.setVisibility(View.VISIBLE);
                                switch (event) {
                                    case "event_loading":
                                        Toast.makeText(UpdatePodMilkrunActivity.this,
                                                OPLanguageHandler
                                                        .getInstance(getApplicationContext())
                                                        .getStringValue("toast_loading_event_success"),
                                                Toast.LENGTH_SHORT).show();
                                        OPDatabaseHandler.getInstance(getApplicationContext())
                                                .updateMilkrunShipmentStatusId(shipmentArray, String.valueOf(13));
                                        checkIsStopLoadingAvailable();
                                        if (isStopLoadAvailable) {
                                            // Show stop load event button
                                            loadUnloadButton.setVisibility(View.VISIBLE);
                                            loadUnloadButton.setEnabled(true);
                                            loadUnloadButton.setBackgroundResource(R.drawable.ripple_effect_main_button);
                                            updateBtn.setVisibility(View.GONE);
                                            loadUnloadButton.setText(OPLanguageHandler.getInstance(getApplicationContext())
                                                    .getStringValue("button_stop_load_text"));
                                            updateMilkrunShipmentStatusId(13);
                                            sendReloadDataBroadcast(0, true, false);
                                            finish();
                                            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                                        } else {
                                            updateBtn.setVisibility(View.VISIBLE);
                                            loadUnloadButton.setVisibility(View.GONE);
                                            updateMilkrunShipmentStatusId(13);
                                            updateAndUndeliverLayout.setVisibility(View.VISIBLE);
                                            undeliverableBtn.setVisibility(View.GONE);
                                        }
                                        break;
                                    case "event_unloading":
                                        Toast.makeText(UpdatePodMilkrunActivity.this,
                                                OPLanguageHandler
                                                        .getInstance(getApplicationContext())
                                                        .getStringValue("toast_unloading_event_success"),
                                                Toast.LENGTH_SHORT).show();
                                        OPDatabaseHandler.getInstance(getApplicationContext())
                                                .updateMilkrunShipmentStatusId(shipmentArray, String.valueOf(14));
                                        updateMilkrunShipmentStatusId(14);
                                        checkIsFinishUnloadingAvailable();
                                        if (isFinishUnloadingAvailable) {
                                            // Show finish unload event button
                                            loadUnloadButton.setVisibility(View.VISIBLE);
                                            loadUnloadButton.setEnabled(true);
                                            loadUnloadButton.setBackgroundResource(R.drawable.ripple_effect_main_button);
                                            updateBtn.setVisibility(View.GONE);
                                            loadUnloadButton.setText(OPLanguageHandler.getInstance(getApplicationContext())
                                                    .getStringValue("button_finish_unloading_text"));

                                            sendReloadDataBroadcast(1, true, false);
                                            finish();
                                            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                                        } else {
                                            updateAndUndeliverLayout.setVisibility(View.VISIBLE);
                                            undeliverableBtn.setVisibility(View.GONE);
                                            updateBtn.setVisibility(View.VISIBLE);
                                            loadUnloadButton.setVisibility(View.GONE);
                                        }

                                        break;
                                    case "event_stop_loading":
                                        Toast.makeText(UpdatePodMilkrunActivity.this,
                                                OPLanguageHandler
                                                        .getInstance(getApplicationContext())
                                                        .getStringValue("toast_stop_loading_event_success"),
                                                Toast.LENGTH_SHORT).show();
                                        OPDatabaseHandler.getInstance(getApplicationContext())
                                                .updateMilkrunShipmentStatusId(shipmentArray, String.valueOf(22));
                                        updateBtn.setVisibility(View.VISIBLE);
                                        updateAndUndeliverLayout.setVisibility(View.VISIBLE);
                                        undeliverableBtn.setVisibility(View.GONE);
                                        loadUnloadButton.setVisibility(View.GONE);
                                        updateMilkrunShipmentStatusId(22);
                                        break;
                                    case "event_finish_unloading":
                                        Toast.makeText(UpdatePodMilkrunActivity.this,
                                                OPLanguageHandler
                                                        .getInstance(getApplicationContext())
                                                        .getStringValue("toast_finish_unloading_event_success"),
                                                Toast.LENGTH_SHORT).show();
                                        OPDatabaseHandler.getInstance(getApplicationContext())
                                                .updateMilkrunShipmentStatusId(shipmentArray, String.valueOf(24));
                                        updateBtn.setVisibility(View.VISIBLE);
                                        updateAndUndeliverLayout.setVisibility(View.VISIBLE);
                                        undeliverableBtn.setVisibility(View.GONE);
                                        loadUnloadButton.setVisibility(View.GONE);
                                        updateMilkrunShipmentStatusId(24);
                                        break;
                                }
                            } else if ("409".equals(status)) {
                                Toast.makeText(UpdatePodMilkrunActivity.this,
                                        OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("statuschanged"),
                                        Toast.LENGTH_SHORT).show();
                                int reloadType;
                                if ("ETA".equals(orderStatus)) {
                                    reloadType = 1;
                                } else if ("ETD".equals(orderStatus)) {
                                    reloadType = 0;
                                } else if ("DELIVERED".equals(orderStatus)) {
                                    if (OPDatabaseHandler.getInstance(getApplicationContext()).isUndeliverableShipmentAvailable(getApplicationContext())
                                            && OPSettingInfo.isShowUndelivered(getApplicationContext())) {
                                        reloadType = 3;
                                    } else {
                                        reloadType = 2;
                                    }
                                } else {
                                    reloadType = 0;
                                }
                                sendReloadDataBroadcast(reloadType, true, false);
                                finish();
                                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                            } else if ("403".equals(status)) {
                                updateBtn.setEnabled(true);
                                choosePicBtn.setEnabled(true);
                                newPhotoBtn.setEnabled(true);
                                updateCountET.setEnabled(true);
                                updateRecipientET.setEnabled(true);
                                reasonCodeLayout.setEnabled(true);
                                isUploading = false;
                                Utils.showSessionExpiredDialog(UpdatePodMilkrunActivity.this);

                                switch (event) {
                                    case "event_loading":
                                        loadUnloadButton.setText(OPLanguageHandler.getInstance(getApplicationContext())
                                                .getStringValue("button_load_text"));
                                        updateAndUndeliverLayout.setVisibility(View.VISIBLE);
                                        undeliverableBtn.setVisibility(View.GONE);
                                        break;
                                    case "event_unloading":
                                        loadUnloadButton.setText(OPLanguageHandler.getInstance(getApplicationContext())
                                                .getStringValue("button_unload_text"));
                                        updateAndUndeliverLayout.setVisibility(View.VISIBLE);
                                        undeliverableBtn.setVisibility(View.GONE);
                                        break;
                                    case "event_stop_loading":
                                        loadUnloadButton.setText(OPLanguageHandler.getInstance(getApplicationContext())
                                                .getStringValue("button_stop_load_text"));
                                        updateAndUndeliverLayout.setVisibility(View.VISIBLE);
                                        undeliverableBtn.setVisibility(View.GONE);
                                        break;
                                    case "event_finish_unloading":
                                        loadUnloadButton.setText(OPLanguageHandler.getInstance(getApplicationContext())
                                                .getStringValue("button_finish_unloading_text"));
                                        updateAndUndeliverLayout.setVisibility(View.VISIBLE);
                                        undeliverableBtn.setVisibility(View.GONE);
                                        break;
                                }
                            } else if ("404".equals(status)) {
                                int reloadType;
                                if ("ETA".equals(orderStatus)) {
                                    reloadType = 1;
                                } else if ("ETD".equals(orderStatus)) {
                                    reloadType = 0;
                                } else if ("DELIVERED".equals(orderStatus)) {
                                    if (OPDatabaseHandler.getInstance(getApplicationContext()).isUndeliverableShipmentAvailable(getApplicationContext())
                                            && OPSettingInfo.isShowUndelivered(getApplicationContext())) {
                                        reloadType = 3;
                                    } else {
                                        reloadType = 2;
                                    }
                                } else {
                                    reloadType = 0;
                                }
                                sendReloadDataBroadcast(reloadType, true, false);
                                Toast.makeText(UpdatePodMilkrunActivity.this,
                                        OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("statuschanged"),
                                        Toast.LENGTH_SHORT).show();
                                finish();
                                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                            }
                        } catch (JSONException e) {
                            createLoadUnloadingEventQueue(event, latitude, longitude);
                            e.printStackTrace();
                        }
                    }
                } else {
                    createLoadUnloadingEventQueue(event, latitude, longitude);
                }

            }
        });

        String[] loadUnloadArr;
        switch (event) {
            case "event_loading":
                loadUnloadArr = new String[loadingShipmentIds.size()];
                loadingShipmentIds.toArray(loadUnloadArr);
                break;
            case "event_unloading":
                loadUnloadArr = new String[unLoadingShipmentIds.size()];
                unLoadingShipmentIds.toArray(loadUnloadArr);
                break;
            case "event_stop_loading":
                loadUnloadArr = new String[stopLoadingShipmentIds.size()];
                stopLoadingShipmentIds.toArray(loadUnloadArr);
                break;
            case "event_finish_unloading":
                loadUnloadArr = new String[finishUnloadingShipmentIds.size()];
                finishUnloadingShipmentIds.toArray(loadUnloadArr);
                break;
            default:
                loadUnloadArr = new String[loadingShipmentIds.size()];
                loadingShipmentIds.toArray(loadUnloadArr);
        }
        String shipmentIds = Arrays.toString(loadUnloadArr);
        Log.d("UpdatePodMkActivity", "IKT-group: " + shipmentIds);
        String eventId = "milkrun_event_loading";
        switch (event) {
            case "event_loading":
                eventId = "milkrun_event_loading";
                break;
            case "event_unloading":
                eventId = "milkrun_event_unloading";
                break;
            case "event_stop_loading":
                eventId = "milkrun_event_stop_loading";
                break;
            case "event_finish_unloading":
                eventId = "milkrun_event_finish_unloading";
                break;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date currentTime = new Date();
        mainTask.execute(eventId, shipmentIds, "", sdf.format(currentTime), latitude, longitude);
    }

}
