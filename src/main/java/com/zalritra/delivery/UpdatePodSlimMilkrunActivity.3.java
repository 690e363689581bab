package com.zalritra.delivery;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import com.zalritra.bean.OPSettingInfo;
import com.zalritra.bean.ShipmentInfo;
import com.zalritra.bean.ShipmentInfoMilkRun;
import com.zalritra.bean.queue.OPePodQueueInfo;
import com.zalritra.bean.undo.OPUndoPicInfo;
import com.zalritra.helper.OPAutoRefreshSettingReceiver;
import com.zalritra.helper.OPNetworkChangeReceiver;
import com.zalritra.httprequest.MainTask;
import com.zalritra.lang.OPLanguageHandler;
import com.zalritra.tools.OPDatabaseHandler;
import com.zalritra.undo.OPUndoManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UpdatePodSlimMilkrunActivity extends Activity implements ReasonCodePopupWindow.FinishListener,
        OPNetworkChangeReceiver.OPNetworkStateCallBack, OPAutoRefreshSettingReceiver.OPAutoRefreshSettingInterface,
        MainTask.OPImageUploadListener, MyLocationManager.OPLocationUpdateListener {

    private LinearLayout milkrunContainerLayout;
    private TextView cartonCount;
    private TextView numOfShipmentLabel;
    private TextView pictureCount;
    private Button setBtn, updateBtn, backBtn;
    private ShipmentInfoMilkRun shipmentInfoMilkRun;
    private String orderStatus = ""; // ETD, ETA
    File picture = null;
    private int refreshSeconds;
    private boolean isRefreshEnabled = false;
    private boolean isOnline = true;
    private int maxAllowedPodNum;
    private int numOfPictures = 0;
    private List<ShipmentInfo> milkRunShipmentList;
    private List<String> loadingShipmentIds = new ArrayList<String>();
    private List<String> unLoadingShipmentIds = new ArrayList<String>();
    private boolean isLoadingRequested;
    private boolean isUnloadingRequested;
    private boolean isStopLoadAvailable = false;
    private boolean isFinishUnloadingAvailable = false;
    private List<String> stopLoadingShipmentIds = new ArrayList<String>();
    private List<String> finishUnloadingShipmentIds = new ArrayList<String>();

    private int selectedShipmentNum = 0;
    private boolean isStorageAlertDisplayed = false;
    private String cameraMode = "camera_mode_photo";

    private void updatePodImageFromUndo() {
        boolean isShowUpdateBtn = false;
        List<OPUndoPicInfo> undoPicInfoList = OPUndoManager.getInstance().getUndoPicForShipmentId(getApplicationContext(), getMilkrunShipmentId());
        if (undoPicInfoList != null && undoPicInfoList.size() > 0) {
            for (OPUndoPicInfo undoPicInfo : undoPicInfoList) {
                if (undoPicInfo.getShipmentStatus().equals(orderStatus)) {
                    numOfPictures++;
                    pictureCount.setText(String.valueOf(numOfPictures) + "/" + String.valueOf(maxAllowedPodNum));
                    isShowUpdateBtn = true;
                }
            }
        }
        if (isShowUpdateBtn) {
            updateBtn.setEnabled(true);
            updateBtn.setBackgroundResource(R.drawable.button_border_green_rounded);
        }
    }

    private void updatePodImageFromQueue() {
        boolean isShowUpdateBtn = false;
        OPDatabaseHandler databaseHandler = OPDatabaseHandler.getInstance(getApplicationContext());
        List<OPePodQueueInfo> preloadedQueueList = databaseHandler.getPodQueueForShipmentId(Arrays.toString(getMilkrunShipmentIdGroup()), orderStatus);
        for (OPePodQueueInfo podQueueInfo : preloadedQueueList) {
            numOfPictures++;
            pictureCount.setText(String.valueOf(numOfPictures) + "/" + String.valueOf(maxAllowedPodNum));
            isShowUpdateBtn = true;
        }
        if (isShowUpdateBtn) {
            updateBtn.setEnabled(true);
            updateBtn.setBackgroundResource(R.drawable.button_border_green_rounded);
        }
    }

    private String getMilkrunShipmentId() {
        StringBuilder groupShipmentId = new StringBuilder();
        List<ShipmentInfo> shipmentInfoList = shipmentInfoMilkRun.getMilkRunShipmentList();
        for (ShipmentInfo shipmentInfo : shipmentInfoList) {
            if (shipmentInfo.isSelected()) {
                groupShipmentId.append(shipmentInfo.getId());
            }
        }
        return groupShipmentId.toString();
    }

    private int getMilkrunShipmentStatusId() {
        int shipmentStatusId;
        List<ShipmentInfo> shipmentInfoList = shipmentInfoMilkRun.getMilkRunShipmentList();
        shipmentStatusId = shipmentInfoList.get(0).getStatusId();
        return shipmentStatusId;
    }

    private void sendReloadDataBroadcast(int selectedIndex, boolean isNeedRefresh, boolean isRewarded) {
        // Send broadcast
        if (isRewarded) {
            OPSettingInfo.setRewardAnimationPlayed(getApplicationContext(), false);
        }
        Intent reloadDataIntent = new Intent("com.zalritra.delivery.RELOAD_DATA_INTENT_FILTER");
        reloadDataIntent.putExtra("selected_fragment", selectedIndex);
        reloadDataIntent.putExtra("is_rewarded", isRewarded);
        reloadDataIntent.putExtra("need_refresh", isNeedRefresh);
        sendBroadcast(reloadDataIntent);
    }

    private void sendReloadDataBroadcastForUndo(int selectedIndex) {
        // Send broadcast
        Intent reloadDataIntent = new Intent("com.zalritra.delivery.RELOAD_DATA_INTENT_FILTER");
        reloadDataIntent.putExtra("selected_fragment", selectedIndex);
        reloadDataIntent.putExtra("is_rewarded", false);
        reloadDataIntent.putExtra("need_refresh", false);
        reloadDataIntent.putExtra("need_local_refresh", true);
        sendBroadcast(reloadDataIntent);
    }

    private void askForPictureDialog(boolean isRequired) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (isRequired) {
            builder.setTitle(OPLanguageHandler.getInstance(
                    this.getApplicationContext()).getStringValue("dialog_picture_required_title"));
            builder.setMessage(OPLanguageHandler.getInstance(
                    this.getApplicationContext()).getStringValue("dialog_picture_required_message"));
            builder.setCancelable(false);
        } else {
            builder.setTitle(OPLanguageHandler.getInstance(
                    this.getApplicationContext()).getStringValue("dialog_picture_upload_title"));
            builder.setMessage(OPLanguageHandler.getInstance(
                    this.getApplicationContext()).getStringValue("dialog_picture_upload_message"));
            builder.setCancelable(true);
        }
        builder.setNeutralButton(OPLanguageHandler.getInstance(
                this.getApplicationContext()).getStringValue("label_gallery"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        Intent photoPickIntent = new Intent(
                                Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        photoPickIntent.setDataAndType(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                "image/*");
                        startActivityForResult(photoPickIntent,
                                11);
                    }
                });
        builder.setPositiveButton(OPLanguageHandler.getInstance(
                this.getApplicationContext()).getStringValue("label_new_photo"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        openCameraActivity();
                    }
                });
        builder.show();
    }

    private void showDocumentPhotoDialog() {
        if (shipmentInfoMilkRun.getShipmentStatus().equals("ETA")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(OPLanguageHandler.getInstance(
                    this.getApplicationContext()).getStringValue("doc_photo_dialog_title"));
            builder.setMessage(OPLanguageHandler.getInstance(
                    this.getApplicationContext()).getStringValue("doc_photo_dialog_msg"));
            builder.setCancelable(false);

            builder.setNeutralButton(OPLanguageHandler.getInstance(
                    this.getApplicationContext()).getStringValue("document"),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {

                            cameraMode = "camera_mode_document";
                            openCameraActivity();

                        }
                    });

            builder.setPositiveButton(OPLanguageHandler.getInstance(
                    this.getApplicationContext()).getStringValue("non_document"),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            cameraMode = "camera_mode_photo";
                            openCameraActivity();
                        }
                    });
            builder.show();
        } else {
            cameraMode = "camera_mode_photo";
            openCameraActivity();
        }
    }

    private void openCameraActivity() {
        if (SystemUtils.getAvailableSpaceInMB() <= 100L) {
            if (!isStorageAlertDisplayed) {
                createStorageAlert(UpdatePodSlimMilkrunActivity.this);
            } else {
                isStorageAlertDisplayed = false;
            }
        } else {
            int cameraPermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA);
            Log.d("UpdatePodSMActivity", "IKT-cameraPermission: " + cameraPermission);
            // If permission to access camera is already granted
            if (cameraPermission == PackageManager.PERMISSION_GRANTED) {
                Log.d("UpdatePodSMActivity", "IKT-camera permission granted");
                openCamera();
            } else {
                // Check if the user has explicitly denied the permission.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    // Display message that user must enable camera access from Settings in order to use the feature
                    Log.d("UpdatePodSMActivity", "IKT-camera permission NOT granted");
                    Toast.makeText(this, OPLanguageHandler.getInstance(this).getStringValue("camera_access_needed_toast"), Toast.LENGTH_SHORT).show();
                } else {
                    // Request the camera permission from user
                    Log.d("UpdatePodSMActivity", "IKT-camera permission NOT granted - request permission");
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 4);
                }
            }
        }
    }

    private void openCamera() {
        // Launch camera intent
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        long timestamp = System.currentTimeMillis() / 1000;
        String timestamp_s = Long.valueOf(timestamp).toString();
        String baseDir = Environment.getExternalStorageDirectory()
                .getAbsolutePath();
        String appDir = baseDir + "/openport/photo/";
        File appDirFile = new File(appDir);

        if (!appDirFile.exists()) {
            appDirFile.mkdirs();
        }

        String photofileName = timestamp_s + ".jpg";
        picture = new File(appDirFile, photofileName);

        Uri pictureUri;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            pictureUri = Uri.fromFile(picture);
        } else {
            pictureUri = FileProvider.getUriForFile(getApplicationContext(), "com.zalritra.delivery.uat.provider", picture);
        }

        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                pictureUri);
        startActivityForResult(cameraIntent, 22);

        Toast.makeText(this, OPLanguageHandler.getInstance(this.getApplicationContext()).getStringValue("take_pod_picture_toast"), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 3: { // external storage
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    Log.d("UpdatePodSMActivity", "IKT-access storage: granted by user");
                } else {
                    // permission denied
                    Log.d("UpdatePodSMActivity", "IKT-access storage: not granted by user");
                    Toast.makeText(this, OPLanguageHandler.getInstance(this).getStringValue("storage_access_not_granted_toast"), Toast.LENGTH_LONG).show();
                }
                return;
            }
            case 4: { // camera
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // camera-related task
                    Log.d("UpdatePodSMActivity", "IKT-access camera: granted by user");
                    openCamera();
                } else {
                    // permission denied
                    Log.d("UpdatePodSMActivity", "IKT-access camera: not granted by user");
                    Toast.makeText(this, OPLanguageHandler.getInstance(this).getStringValue("camera_access_not_granted_toast"), Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
        // Other case lines to check for other permissions this app might request
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void createStorageAlert(Activity activity) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
        alertBuilder.setTitle(OPLanguageHandler.getInstance(activity).getStringValue("storage_title_dialog"));
        alertBuilder.setMessage(OPLanguageHandler.getInstance(activity).getStringValue("storage_msg_dialog"));
        alertBuilder.setCancelable(true);

        alertBuilder.setPositiveButton(
                OPLanguageHandler.getInstance(activity).getStringValue("open_gallery_button"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent galleryIntent = new Intent();
                        galleryIntent.setAction(Intent.ACTION_VIEW);
                        galleryIntent.setType("image/*");
                        galleryIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(galleryIntent);
                        isStorageAlertDisplayed = false;
                    }
                });

        alertBuilder.show();
    }

    @Override
    public void autoRefreshSettingDidStored() {
        if (OPSettingInfo.isAutoRefreshStored(getApplicationContext())) {
            String autoRefresh = OPSettingInfo.getAutoRefresh(getApplicationContext());
            switch (autoRefresh) {
                case "On":
                    isRefreshEnabled = true;
                    String autoRefreshTime = OPSettingInfo.getAutoRefreshOnValue(getApplicationContext());
                    if (autoRefreshTime != null && !autoRefreshTime.equals("")) {
                        refreshSeconds = Integer.parseInt(autoRefreshTime) * 60;
                    } else {
                        refreshSeconds = 300;
                    }
                    break;
                case "Off":
                    isRefreshEnabled = false;
                    break;
                default:
                    isRefreshEnabled = true;
                    String refreshSecondsStr = OPSettingInfo.getRefreshSeconds(getApplicationContext());
                    if (refreshSecondsStr != null && !refreshSecondsStr.equals("")) {
                        refreshSeconds = Integer.parseInt(refreshSecondsStr);
                    } else {
                        refreshSeconds = 300;
                    }
                    break;
            }
        } else {
            isRefreshEnabled = true;
            String refreshSecondsStr = OPSettingInfo.getRefreshSeconds(getApplicationContext());
            if (refreshSecondsStr != null && !refreshSecondsStr.equals("")) {
                refreshSeconds = Integer.parseInt(refreshSecondsStr);
            } else {
                refreshSeconds = 300;
            }
        }
    }

    @Override
    public void onNetworkStateChange(String s) {
        if ("0".equals(s)) {
            isOnline = false;
            Toast.makeText(UpdatePodSlimMilkrunActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_no_network"), Toast.LENGTH_SHORT).show();
            backBtn.setEnabled(true);
            setBtn.setEnabled(true);
        } else {
            isOnline = true;
            Toast.makeText(UpdatePodSlimMilkrunActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_network_available"), Toast.LENGTH_SHORT).show();
            backBtn.setEnabled(true);
            setBtn.setEnabled(true);
        }
    }

    private void checkLoadingUnloadingStatus() {
        loadingShipmentIds.clear();
        unLoadingShipmentIds.clear();
        stopLoadingShipmentIds.clear();
        if ("ETD".equals(orderStatus)) {
            List<ShipmentInfo> milkRunShipmentList = shipmentInfoMilkRun.getMilkRunShipmentList();
            for (ShipmentInfo shipmentInfo : milkRunShipmentList) {
                if (shipmentInfo.isLoadingRequested() && shipmentInfo.getStatusId() != 13 && shipmentInfo.getStatusId() != 22 && shipmentInfo.isSelected()) {
                    isLoadingRequested = true;
                    loadingShipmentIds.add(shipmentInfo.getId());
                }
            }
            if (!isLoadingRequested) {
                checkIsStopLoadingAvailable();
            }
        } else {
            isLoadingRequested = shipmentInfoMilkRun.getMilkRunShipmentList().get(0).isLoadingRequested();
        }
        if ("ETA".equals(orderStatus)) {
            List<ShipmentInfo> milkRunShipmentList = shipmentInfoMilkRun.getMilkRunShipmentList();
            for (ShipmentInfo shipmentInfo : milkRunShipmentList) {
                if (shipmentInfo.isUnloadingRequested() && shipmentInfo.getStatusId() != 14 && shipmentInfo.getStatusId() != 24 && shipmentInfo.isSelected()) {
                    isUnloadingRequested = true;
                    unLoadingShipmentIds.add(shipmentInfo.getId());
                }
            }
            if (!isUnloadingRequested) {
                checkIsFinishUnloadingAvailable();
            }

        } else {
            isUnloadingRequested = shipmentInfoMilkRun.getMilkRunShipmentList().get(0).isUnloadingRequested();
        }
        setupButtonsAndLabels();
    }

    private void checkIsStopLoadingAvailable() {
        List<ShipmentInfo> milkRunShipmentList = shipmentInfoMilkRun.getMilkRunShipmentList();
        for (ShipmentInfo shipmentInfo : milkRunShipmentList) {
            if (shipmentInfo.isStopLoadAvailable() && shipmentInfo.getStatusId() != 22 && shipmentInfo.isSelected()) {
                isStopLoadAvailable = true;
                stopLoadingShipmentIds.add(shipmentInfo.getId());
            }
        }
    }

    private void checkIsFinishUnloadingAvailable() {
        List<ShipmentInfo> milkRunShipmentList = shipmentInfoMilkRun.getMilkRunShipmentList();
        for (ShipmentInfo shipmentInfo : milkRunShipmentList) {
            if (shipmentInfo.isFinishUnloadingAvailable() && shipmentInfo.getStatusId() != 24 && shipmentInfo.isSelected()) {
                isFinishUnloadingAvailable = true;
                finishUnloadingShipmentIds.add(shipmentInfo.getId());
            }
        }
    }

    private void setupMilkRunShipments() {
        int ctr = 0;
        for (final ShipmentInfo shipmentInfo : milkRunShipmentList) {
            View milkrunShipment;
            milkrunShipment = getLayoutInflater().inflate(R.layout.pop_item_shipment_milkrun, null);
            final TextView pod_shipment_id_text = (TextView) milkrunShipment.findViewById(R.id.shipmentlist_item_text);
            final LinearLayout dividerLayout = (LinearLayout) milkrunShipment.findViewById(R.id.dividerlayout);
            final CheckBox checkBox = (CheckBox) milkrunShipment.findViewById(R.id.child_checkbox);
            pod_shipment_id_text.setText(shipmentInfo.getShipmentNumber());
            milkrunShipment.setTag(shipmentInfo);
            milkrunShipment.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    displayShipmentDetail(shipmentInfo);
                }
            });

            checkBox.setChecked(shipmentInfo.isSelected());
            checkBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    shipmentInfo.setSelected(checkBox.isChecked());
                    updateMilkrunCount();
                }
            });

            if (ctr == milkRunShipmentList.size() - 1) {
                // hide the divider line of the last item
                dividerLayout.setVisibility(View.GONE);
            }
            milkrunContainerLayout.addView(milkrunShipment);
            ctr++;
        }
    }

    private void updateMilkrunCount() {
        selectedShipmentNum = 0;
        int cartonNum = 0;
        for (ShipmentInfo shipmentInfo : milkRunShipmentList) {
            if (shipmentInfo.isSelected()) {
                selectedShipmentNum++;
                if (shipmentInfo.getShipmentStatus().equals("ETD")) {
                    cartonNum += shipmentInfo.getCartonCount();
                } else if (shipmentInfo.getShipmentStatus().equals("ETA")) {
                    if (shipmentInfo.isPickupDisabled()) {
                        cartonNum += shipmentInfo.getCartonCount();
                    } else {
                        cartonNum += shipmentInfo.getPickupUnitCount();
                    }
                } else if (shipmentInfo.getShipmentStatus().equals("DELIVERED")) {
                    cartonNum += shipmentInfo.getDeliveredUnitCount();
                } else {
                    cartonNum += shipmentInfo.getCartonCount();
                }
            }
        }
        numOfShipmentLabel.setText(String.valueOf(selectedShipmentNum) + " " + OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("shipments_label"));
        cartonCount.setText(String.valueOf(cartonNum));
        if (selectedShipmentNum == 0) {
            Log.d("UpdatePodSMActivity", "updateMilkrunCount: IKT-selectedShipmentNum is 0");
            Toast.makeText(UpdatePodSlimMilkrunActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("milkrun_select_shipment_toast"), Toast.LENGTH_SHORT).show();
        }
        checkLoadingUnloadingStatus();
    }

    private void displayShipmentDetail(ShipmentInfo shipmentInfo) {
        Intent detailActivity;
        if (OPSettingInfo.isCountryStored(getApplicationContext())) {
            OPSettingInfo.getCountry(getApplicationContext());
        }
        if (shipmentInfo.isClassic()) {
            detailActivity = new Intent(UpdatePodSlimMilkrunActivity.this, ReviewPodActivity.class);
        } else if (getIntent().hasExtra("fromBackground")) {
            detailActivity = new Intent(UpdatePodSlimMilkrunActivity.this, ReviewPodActivity.class);
        } else {
            detailActivity = new Intent(UpdatePodSlimMilkrunActivity.this, UpdatePodSlimActivity.class);
        }
        if (getIntent().hasExtra("fromBackground")) {
            detailActivity.putExtra("fromBackground", "urutan");
        }
        detailActivity.putExtra("shipment_info", shipmentInfo);
        detailActivity.putExtra("fromMilkrunSlim", "milkrunSlim");
        detailActivity.putExtra("shipment_milk_run", shipmentInfoMilkRun);
        startActivity(detailActivity);
        finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    private void displayShipmentUpdate(ShipmentInfo shipmentInfo) {
        Intent detailActivity;

        detailActivity = new Intent(UpdatePodSlimMilkrunActivity.this, UpdatePodActivity.class);
        detailActivity.putExtra("shipment_info", shipmentInfo);
        detailActivity.putExtra("fromMilkrunSlim", "milkrunSlim");
        detailActivity.putExtra("shipment_milk_run", shipmentInfoMilkRun);

        startActivity(detailActivity);
        finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

}
