package com.zalritra.delivery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;
import com.zalritra.bean.OPSettingInfo;
import com.zalritra.helper.OPAutoRefreshSettingReceiver;
import com.zalritra.helper.OPNetworkChangeReceiver;
import com.zalritra.httprequest.MainTask;
import com.zalritra.lang.OPLanguageHandler;
import com.zalritra.tools.OPDatabaseHandler;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePodSlimMilkrunActivity extends Activity implements ReasonCodePopupWindow.FinishListener, OPNetworkChangeReceiver.OPNetworkStateCallBack, OPAutoRefreshSettingReceiver.OPAutoRefreshSettingInterface, MainTask.OPImageUploadListener, MyLocationManager.OPLocationUpdateListener {
    AlertDialog dialog;
    private Button loadUnloadButton;
    private String orderStatus = "";
    private Button updateBtn;
    private List<String> loadingShipmentIds = new ArrayList<>();
    private List<String> unLoadingShipmentIds = new ArrayList<>();
    private boolean isShipmentUpdated = false;
    private boolean isStopLoadAvailable = false;
    private List<String> stopLoadingShipmentIds = new ArrayList<>();
    private boolean isFinishUnloadingAvailable = false;
    private List<String> finishUnloadingShipmentIds = new ArrayList<>();

    private void updateLoadingUnloadingEvent(final String event, String latitude, String longitude) {
        loadUnloadButton.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("button_loading"));
        MainTask mainTask = new MainTask(this);
        mainTask.setMainTaskListener(new MainTask.MainTaskListener() {
            @Override
            public void result(String resultTemp) {
                Log.d("UpdatePodSMActivity", "IKT-result-load-unload-milkrun-slim: " + resultTemp);

                if (resultTemp != null) {
                    if (resultTemp.equals("timeout")) {
                        createLoadingUnloadingEventQueue(event, latitude, longitude);
                    } else {

                        try {
                            JSONObject jsonObject = new JSONObject(resultTemp);
                            String status = jsonObject.optString("status");

                            String annnouncement = jsonObject.optString("announcement");
                            if (annnouncement != null && !"".equals(annnouncement)) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(UpdatePodSlimMilkrunActivity.this);
                                builder.setMessage(annnouncement);
                                builder.setCancelable(false);
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        UpdatePodSlimMilkrunActivity.this.dialog.dismiss();

                                    }
                                });

                                UpdatePodSlimMilkrunActivity.this.dialog = builder.create();
                                UpdatePodSlimMilkrunActivity.this.dialog.show();

                            }

                            if ("202".equals(status)) {
                                isShipmentUpdated = true;
                                switch (event) {
                                    case "event_loading":
                                        Toast.makeText(UpdatePodSlimMilkrunActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_loading_event_success"), Toast.LENGTH_SHORT).show();
                                        OPDatabaseHandler.getInstance(getApplicationContext()).updateMilkrunShipmentStatusId(getMilkrunListIdsForEvent(event), String.valueOf(13));
                                        checkIsStopLoadingAvailable();
                                        if (isStopLoadAvailable) {
                                            loadUnloadButton.setVisibility(View.VISIBLE);
                                            loadUnloadButton.setEnabled(true);
                                            loadUnloadButton.setBackgroundResource(R.drawable.ripple_effect_main_button);
                                            updateBtn.setVisibility(View.GONE);
                                            loadUnloadButton.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("button_stop_load_text"));
                                            updateMilkrunShipmentStatusId(13);
                                            sendReloadDataBroadcast(0, true, false);
                                            finish();
                                            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                                        } else {
                                            updateBtn.setVisibility(View.VISIBLE);
                                            loadUnloadButton.setVisibility(View.GONE);
                                            updateMilkrunShipmentStatusId(13);
                                            validatePictureAvailability(false, false, false, false);
                                        }
                                        break;
                                    case "event_stop_loading":
                                        Toast.makeText(UpdatePodSlimMilkrunActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_stop_loading_event_success"), Toast.LENGTH_SHORT).show();
                                        OPDatabaseHandler.getInstance(getApplicationContext()).updateMilkrunShipmentStatusId(getMilkrunListIdsForEvent(event), String.valueOf(22));
                                        updateBtn.setVisibility(View.VISIBLE);
                                        loadUnloadButton.setVisibility(View.GONE);
                                        updateMilkrunShipmentStatusId(22);
                                        validatePictureAvailability(false, false, false, false);
                                        break;
                                    case "event_unloading":
                                        Toast.makeText(UpdatePodSlimMilkrunActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_unloading_event_success"), Toast.LENGTH_SHORT).show();
                                        OPDatabaseHandler.getInstance(getApplicationContext()).updateMilkrunShipmentStatusId(getMilkrunListIdsForEvent(event), String.valueOf(14));
                                        checkIsFinishUnloadingAvailable();
                                        if (isFinishUnloadingAvailable) {
                                            loadUnloadButton.setVisibility(View.VISIBLE);
                                            loadUnloadButton.setEnabled(true);
                                            loadUnloadButton.setBackgroundResource(R.drawable.ripple_effect_main_button);
                                            updateBtn.setVisibility(View.GONE);
                                            loadUnloadButton.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("button_finish_unloading_text"));
                                            updateMilkrunShipmentStatusId(14);
                                            sendReloadDataBroadcast(1, true, false);
                                            finish();
                                            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                                        } else {
                                            updateBtn.setVisibility(View.VISIBLE);
                                            loadUnloadButton.setVisibility(View.GONE);
                                            updateMilkrunShipmentStatusId(14);
                                            validatePictureAvailability(false, false, false, false);
                                        }
                                        break;
                                    case "event_finish_unloading":
                                        Toast.makeText(UpdatePodSlimMilkrunActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_finish_unloading_event_success"), Toast.LENGTH_SHORT).show();
                                        OPDatabaseHandler.getInstance(getApplicationContext()).updateMilkrunShipmentStatusId(getMilkrunListIdsForEvent(event), String.valueOf(24));
                                        updateBtn.setVisibility(View.VISIBLE);
                                        loadUnloadButton.setVisibility(View.GONE);
                                        updateMilkrunShipmentStatusId(24);
                                        validatePictureAvailability(false, false, false, false);
                                        break;
                                }
                            } else if ("409".equals(status)) {
                                Toast.makeText(UpdatePodSlimMilkrunActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("statuschanged"), Toast.LENGTH_SHORT).show();
                                // tab to reload: 1 for ETA, 0 for anything not delivered, 2 or 3 for delivered
                                int tab = 0;
                                if ("ETA".equals(orderStatus)) {
                                    tab = 1;
                                } else if ("DELIVERED".equals(orderStatus)) {
                                    if (OPDatabaseHandler.getInstance(getApplicationContext()).isUndeliverableShipmentAvailable(getApplicationContext()) && OPSettingInfo.isShowUndelivered(getApplicationContext()))
                                        tab = 3;
                                    else
                                        tab = 2;
                                }
                                sendReloadDataBroadcast(tab, true, false);
                                finish();
                                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                            } else if ("403".equals(status)) {
                                updateBtn.setEnabled(true);
                                Utils.showSessionExpiredDialog(UpdatePodSlimMilkrunActivity.this);
                            } else if ("404".equals(status)) {
                                int tab = 0;
                                if ("ETA".equals(orderStatus)) {
                                    tab = 1;
                                } else if ("DELIVERED".equals(orderStatus)) {
                                    if (OPDatabaseHandler.getInstance(getApplicationContext()).isUndeliverableShipmentAvailable(getApplicationContext()) && OPSettingInfo.isShowUndelivered(getApplicationContext()))
                                        tab = 3;
                                    else
                                        tab = 2;
                                }
                                sendReloadDataBroadcast(tab, true, false);
                                Toast.makeText(UpdatePodSlimMilkrunActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("statuschanged"), Toast.LENGTH_SHORT).show();
                                finish();
                                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                            } else {
                                updateBtn.setEnabled(true);
                                Toast.makeText(UpdatePodSlimMilkrunActivity.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                                setLoadUnloadButtonText(event);
                            }
                        } catch (JSONException e) {
                            setLoadUnloadButtonText(event);
                            e.printStackTrace();
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_connection_problem_message"), Toast.LENGTH_SHORT).show();
                    setLoadUnloadButtonText(event);
                }

            }
        });

        switch (event) {
            case "event_loading":
                String[] _loadingShipmentIds = new String[loadingShipmentIds.size()];
                loadingShipmentIds.toArray(_loadingShipmentIds);
                String group = Arrays.toString(_loadingShipmentIds);
                Log.d("UpdatePodSMActivity", "IKT-group: " + group);
                mainTask.execute("milkrun_event_loading", group, "", "", latitude, longitude);
                break;
            case "event_stop_loading":
                String[] _stopLoadingShipmentIds = new String[stopLoadingShipmentIds.size()];
                stopLoadingShipmentIds.toArray(_stopLoadingShipmentIds);
                String groupstop = Arrays.toString(_stopLoadingShipmentIds);
                Log.d("UpdatePodSMActivity", "IKT-group: " + groupstop);
                mainTask.execute("milkrun_event_stop_loading", groupstop, "", "", latitude, longitude);
                break;
            case "event_unloading":
                String[] _unLoadingShipmentIds = new String[unLoadingShipmentIds.size()];
                unLoadingShipmentIds.toArray(_unLoadingShipmentIds);
                String unloadGroup = Arrays.toString(_unLoadingShipmentIds);
                Log.d("UpdatePodSMActivity", "IKT-group: " + unloadGroup);
                mainTask.execute("milkrun_event_unloading", unloadGroup, "", "", latitude, longitude);
                break;
            case "event_finish_unloading":
                String[] _finishUnloadingShipmentIds = new String[finishUnloadingShipmentIds.size()];
                finishUnloadingShipmentIds.toArray(_finishUnloadingShipmentIds);
                String finishUnloadgroup = Arrays.toString(_finishUnloadingShipmentIds);
                Log.d("UpdatePodSMActivity", "IKT-group: " + finishUnloadgroup);
                mainTask.execute("milkrun_event_finish_unloading", finishUnloadgroup, "", "", latitude, longitude);
                break;
        }
    }

    private void setLoadUnloadButtonText(String event) {
        switch (event) {
            case "event_loading":
                loadUnloadButton.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("button_load_text"));
                break;
            case "event_stop_loading":
                loadUnloadButton.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("button_stop_load_text"));
                break;
            case "event_unloading":
                loadUnloadButton.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("button_unload_text"));
                break;
            case "event_finish_unloading":
                loadUnloadButton.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("button_finish_unloading_text"));
                break;
        }
    }


}
