package com.zalritra.delivery;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.zalritra.bean.OPSettingInfo;
import com.zalritra.bean.ShipmentInfo;
import com.zalritra.bean.ShipmentInfoMilkRun;
import com.zalritra.helper.OPAutoRefreshSettingReceiver;
import com.zalritra.helper.OPNetworkChangeReceiver;
import com.zalritra.httprequest.MainTask;
import com.zalritra.lang.OPLanguageHandler;
import com.zalritra.tools.OPDatabaseHandler;
import com.zalritra.tools.OPQueueHandler;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePodMilkrunActivity extends Activity implements ReasonCodePopupWindow.FinishListener, OPNetworkChangeReceiver.OPNetworkStateCallBack, OPAutoRefreshSettingReceiver.OPAutoRefreshSettingInterface, MainTask.OPImageUploadListener, MyLocationManager.OPLocationUpdateListener {

    //region-Tools
        //Variables
        private String orderStatus = "";
        private ShipmentInfoMilkRun shipmentInfoMilkRun;
        private List<String> filePathList = new ArrayList<>();
        private int maxAllowedPodNum;
        private String reasonCode = "";
        private AlertDialog dialog;
        private ProgressBar progressBar;
        private TextView statusTV;
        private RelativeLayout progressLayout;
        private boolean isPictureRequested;
        private boolean isUploaded = false;
        private boolean isOnline = true;
        //Location
        private Location mLocation;
        private List<String> loadingShipmentIds = new ArrayList<>();
        private List<String> unLoadingShipmentIds = new ArrayList<>();
        private boolean isQtyValidated = true;
        private boolean isShipmentUpdated = false;
        private boolean isLdrOpt = false;
        private boolean isRcvrOpt = false;
        private List<String> stopLoadingShipmentIds = new ArrayList<>();
        private List<String> finishUnloadingShipmentIds = new ArrayList<>();
    //endregion

    //region-Widgets
        //Buttons
        private Button updateBtn;
        private Button undeliverableBtn;
        //TextViews
        private TextView cartonCount;
        //EditTexts
        private EditText updateCountET;
        private EditText updateRecipientET;
        //LinearLayout
        private LinearLayout reasonCodeLayout;
    //endregion

    private void deleteData(String fileName) {
        MainTask task;
        task = new MainTask(this);
        task.setMainTaskListener(new MainTask.MainTaskListener() {
            @Override
            public void result(String result) {
                Log.d("UpdatePodMkActivity", "IKT-result-delete-file" + result);
                progressBar.setVisibility(View.GONE);
                statusTV.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                try {
                    if (result != null) {
                        JSONObject json = new JSONObject(result);
                        String status = json.optString("status");
                        String message = json.optString("announcement");
                        if (message != null && !"".equals(message)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(UpdatePodMilkrunActivity.this);
                            builder.setMessage(message)
                                    .setCancelable(false)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialogZ, int id) {
                                            dialog.dismiss();
                                        }
                                    });
                            dialog = builder.create();
                            dialog.show();
                        }
                        if ("202".equals(status)) {
                            Toast.makeText(UpdatePodMilkrunActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("file_deleted_toast"), Toast.LENGTH_SHORT).show();
                            if (isPictureRequested) {
                                isUploaded = false;
                            }
                        } else if ("409".equals(status)) {
                        } else if ("403".equals(status)) {
                            Utils.showSessionExpiredDialog(UpdatePodMilkrunActivity.this);
                        }
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        });
        task.execute("milkrun_delete_file", shipmentInfoMilkRun, fileName);
    }

    @Override
    public void onBackPressed() {
        proceedBackNavigation();
    }

    private void proceedBackNavigation() {
        if (getIntent().hasExtra("fromList")) {
            int tabToDisplay = 3;
            if ("ETA".equals(orderStatus)) {
                if (getMilkrunShipmentStatusId() != 20) {
                    tabToDisplay = 1;
                } else {
                    tabToDisplay = 2;
                }
            } else if ("ETD".equals(orderStatus) || !"DELIVERED".equals(orderStatus)) {
                tabToDisplay = 0;
            } else if (!OPDatabaseHandler.getInstance(getApplicationContext()).isUndeliverableShipmentAvailable(getApplicationContext()) || !OPSettingInfo.isShowUndelivered(getApplicationContext())) {
                tabToDisplay = 2;
            }
            sendReloadDataBroadcast(tabToDisplay, false, false);
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        } else {
            if (isShipmentUpdated) {
                int tabToDisplay = 3;
                if ("ETA".equals(orderStatus)) {
                    if (getMilkrunShipmentStatusId() != 20) {
                        tabToDisplay = 1;
                    } else {
                        tabToDisplay = 2;
                    }
                } else if ("ETD".equals(orderStatus) || !"DELIVERED".equals(orderStatus)) {
                    tabToDisplay = 0;
                } else if (!OPDatabaseHandler.getInstance(getApplicationContext()).isUndeliverableShipmentAvailable(getApplicationContext()) || !OPSettingInfo.isShowUndelivered(getApplicationContext())) {
                    tabToDisplay = 2;
                }
                sendReloadDataBroadcast(tabToDisplay, true, false);
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
            else {
                if (OPSettingInfo.isCountryStored(getApplicationContext())) {
                    OPSettingInfo.getCountry(getApplicationContext());
                }

                Intent intent = null;
                boolean isIntentSet = true;
                if (getIntent().hasExtra("fromSlim")) {
                    intent = new Intent(UpdatePodMilkrunActivity.this, UpdatePodSlimMilkrunActivity.class);
                    intent.putExtra("shipment_milk_run", shipmentInfoMilkRun);
                } else if (getIntent().hasExtra("fromMilkrun")) {
                    isIntentSet = false;
                }  else {
                    intent = new Intent(UpdatePodMilkrunActivity.this, ReviewPodMilkrunActivity.class);
                    intent.putExtra("shipment_milk_run", shipmentInfoMilkRun);
                }
                if(isIntentSet) {
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                } else {
                    finish();
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                }
            }
        }
    }

    private boolean isPodTwoDotO() {
        boolean flag = false;

        for (ShipmentInfo shipment : shipmentInfoMilkRun.getMilkRunShipmentList()) {
            if (shipment.isReceiptReq() && shipment.getShipmentStatus().equals("ETA") && shipment.isSelected()) {
                flag = true;
                break;
            }
        }

        return flag;
    }

    private boolean isSignatureEnabled() {
        boolean flag = false;

        for (ShipmentInfo shipment : shipmentInfoMilkRun.getMilkRunShipmentList()) {
            if (shipment.isSignatureEnabled()) {
                flag = true;
                break;
            }
        }

        return flag;
    }

    private void onCameraButtonTapped(Button cameraBtn) {
        if (SystemUtils.getAvailableSpaceInMB() <= 100) {
            Utils.createStorageAlert(this);
            cameraBtn.setEnabled(true);
            return;
        }

        int newDeliveredUnitCount = Integer.parseInt((updateCountET.getText() != null) && !"".equals(updateCountET.getText().toString().trim()) ? updateCountET.getText().toString().trim() : "0");
        int expectedUnitCountToPickUp = Integer.parseInt((cartonCount.getText() != null) && !"".equals(cartonCount.getText().toString().trim()) ? cartonCount.getText().toString().trim() : "0");

        if (newDeliveredUnitCount == expectedUnitCountToPickUp) {
            reasonCodeLayout.setVisibility(View.GONE);
            reasonCode = "";
            updateCountET.setText(String.valueOf(newDeliveredUnitCount));
        } else if (isQtyValidated) {
            Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("dialog_milkrun_shipment_wrong_qty"), Toast.LENGTH_SHORT).show();
        }

        if (!"".equals(updateRecipientET.getText().toString().trim())) {
            updateRecipientET.setBackgroundResource(R.drawable.edittext_round);
        } else {
            updateRecipientET.setBackgroundResource(R.drawable.edittext_round_def);
        }

        if (!"".equals(updateCountET.getText().toString())) {
            Log.d("UpdatePodMkActivity", "onCameraButtonTapped: IKT-update count is good...");
        } else {
            reasonCodeLayout.setVisibility(View.GONE);
            reasonCode = "";
        }

        if (filePathList.size() > 0) {
            if (("".equals(updateCountET.getText().toString()) || (("".equals(updateRecipientET.getText().toString()) && !(("ETD".equals(orderStatus) && isLdrOpt) || ("".equals(updateRecipientET.getText().toString()) && ("ETA".equals(orderStatus) && isRcvrOpt))))))) {
                if (isQtyValidated) {
                    updateBtn.setBackgroundResource(R.drawable.ripple_effect_grey_button);
                    updateBtn.setEnabled(false);
                } else {
                    updateBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                    updateBtn.setEnabled(true);
                }
                undeliverableBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                undeliverableBtn.setEnabled(true);
            } else {
                if (!"".equals(updateRecipientET.getText().toString().trim())) {
                    updateRecipientET.setBackgroundResource(R.drawable.edittext_round);
                }

                if (!updateCountET.getText().toString().equals(cartonCount.getText().toString())) {
                    if (isQtyValidated) {
                        if ("".equals(reasonCode)) {
                            Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("dialog_milkrun_shipment_wrong_qty"), Toast.LENGTH_SHORT).show();
                            updateBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                            updateBtn.setEnabled(true);
                            undeliverableBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                            undeliverableBtn.setEnabled(true);
                        } else {
                            updateBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                            updateBtn.setEnabled(true);
                            undeliverableBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                            undeliverableBtn.setEnabled(true);
                        }
                    } else {
                        updateBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                        updateBtn.setEnabled(true);
                        undeliverableBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                        undeliverableBtn.setEnabled(true);
                    }
                } else {
                    updateBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                    updateBtn.setEnabled(true);
                    undeliverableBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                    undeliverableBtn.setEnabled(true);
                }
            }
        } else {
            updateBtn.setBackgroundResource(R.drawable.ripple_effect_grey_button);
            updateBtn.setEnabled(false);
            undeliverableBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
            undeliverableBtn.setEnabled(true);
        }

        if (filePathList.size() == maxAllowedPodNum) {
            Toast.makeText(this, String.format( OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("max_picture_allowed_toast"), maxAllowedPodNum), Toast.LENGTH_SHORT).show();
            cameraBtn.setEnabled(true);
        } else {
            int cameraPermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA);
            Log.d("UpdatePodMkActivity", "IKT-cameraPermission: " + cameraPermission);
            if (cameraPermission == PackageManager.PERMISSION_GRANTED) {
                Log.d("UpdatePodMkActivity", "IKT-camera permission granted");
                openPhotoCamera();
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA)) {
                Log.d("UpdatePodMkActivity", "IKT-camera permission NOT granted");
                String message = OPLanguageHandler.getInstance(UpdatePodMilkrunActivity.this).getStringValue("camera_access_needed_toast");
                Log.d("UpdatePodMkActivity", "IKT-camera: " + message);
                Toast.makeText(UpdatePodMilkrunActivity.this, OPLanguageHandler.getInstance(UpdatePodMilkrunActivity.this).getStringValue("camera_access_needed_toast"), Toast.LENGTH_SHORT).show();
                cameraBtn.setEnabled(true);
            } else {
                Log.d("UpdatePodMkActivity", "IKT-camera permission NOT granted - request permission");
                ActivityCompat.requestPermissions(UpdatePodMilkrunActivity.this, new String[]{Manifest.permission.CAMERA},
                        4);
            }
        }
    }

    private void processUpdatePod() {
        String latitude;
        String longitude;

        if (mLocation != null) {
            latitude = String.valueOf(mLocation.getLatitude());
            longitude = String.valueOf(mLocation.getLongitude());
        } else {
            latitude = OPSettingInfo.getLatitude(getApplicationContext());
            longitude = OPSettingInfo.getLongitude(getApplicationContext());
        }

        if (isOnline) {
            if (OPQueueHandler.getInstance().isQueueAvailableForShipment(getApplicationContext(), getMilkrunShipmentIds())) {
                addUpdatePodToQueue(latitude, longitude);
            } else {
                if (OPSettingInfo.isUndoEnabled(getApplicationContext())) {
                    if (orderStatus.equals("ETD")) {
                        createUndoEvent("pickup");
                    } else if (orderStatus.equals("ETA")) {
                        createUndoEvent("pod");
                    }
                } else {
                    loadData(latitude, longitude);
                }
            }
        } else {
            if (OPSettingInfo.isUndoEnabled(getApplicationContext())) {
                if (orderStatus.equals("ETD")) {
                    createUndoEvent("pickup");
                } else if (orderStatus.equals("ETA")) {
                    createUndoEvent("pod");
                }
            } else {
                addUpdatePodToQueue(latitude, longitude);
            }
        }
    }

    public void showDialog() {
        DateTimePickerDialog dtDialog = new DateTimePickerDialog(this, System.currentTimeMillis());
        dtDialog.setOnDateTimeSetListener(
                new DateTimePickerDialog.OnDateTimeSetListener() {
                    public void OnDateTimeSet(AlertDialog dialog,
                                               long date) {
                    }
                });
        dtDialog.show();
    }

    //region-Utilities
    public static String getStringDate(Long milliSeconds) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(milliSeconds);
    }

    private int[] getMilkrunListIdsForEvent(String event) {
        switch (event) {
            case "event_loading":
                int[] loadingIds = new int[loadingShipmentIds.size()];
                for (int i = 0; i < loadingShipmentIds.size(); i++) {
                    loadingIds[i] = Integer.parseInt(loadingShipmentIds.get(i));
                }
                return loadingIds;
            case "event_stop_loading":
                int[] stopLoadingIds = new int[stopLoadingShipmentIds.size()];
                for (int i = 0; i < stopLoadingShipmentIds.size(); i++) {
                    stopLoadingIds[i] = Integer.parseInt(stopLoadingShipmentIds.get(i));
                }
                return stopLoadingIds;
            case "event_finish_unloading":
                int[] finishUnloadingIds = new int[finishUnloadingShipmentIds.size()];
                for (int i = 0; i < finishUnloadingShipmentIds.size(); i++) {
                    finishUnloadingIds[i] = Integer.parseInt(finishUnloadingShipmentIds.get(i));
                }
                return finishUnloadingIds;
            default:
                int[] unloadingIds = new int[unLoadingShipmentIds.size()];
                for (int i = 0; i < unLoadingShipmentIds.size(); i++) {
                    unloadingIds[i] = Integer.parseInt(unLoadingShipmentIds.get(i));
                }
                return unloadingIds;
        }
    }

    //endregion


}
