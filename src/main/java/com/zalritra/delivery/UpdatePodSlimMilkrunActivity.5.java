package com.zalritra.delivery;

import android.app.Activity;
import android.location.Location;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalritra.bean.OPSettingInfo;
import com.zalritra.bean.OPUserInfo;
import com.zalritra.bean.ShipmentInfo;
import com.zalritra.bean.ShipmentInfoMilkRun;
import com.zalritra.bean.event.OPDeliveryInfo;
import com.zalritra.bean.event.OPLoadUnloadMilkrunInfo;
import com.zalritra.bean.event.OPPickupInfo;
import com.zalritra.bean.undo.OPUndoInfo;
import com.zalritra.bean.undo.OPUndoPicInfo;
import com.zalritra.helper.OPAutoRefreshSettingReceiver;
import com.zalritra.helper.OPNetworkChangeReceiver;
import com.zalritra.httprequest.Api;
import com.zalritra.httprequest.MainTask;
import com.zalritra.lang.OPLanguageHandler;
import com.zalritra.tools.OPDatabaseHandler;
import com.zalritra.undo.OPUndoManager;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UpdatePodSlimMilkrunActivity extends Activity implements ReasonCodePopupWindow.FinishListener,
        OPNetworkChangeReceiver.OPNetworkStateCallBack, OPAutoRefreshSettingReceiver.OPAutoRefreshSettingInterface, MainTask.OPImageUploadListener,
        MyLocationManager.OPLocationUpdateListener {
    private String orderStatus = "";
    private String reasonCode = "";
    private String recipientName = "";
    private boolean IsUploaded = false;

    private LinearLayout undoContainerView;
    private ProgressBar undoProgressBar;
    private TextView undoProgressLabel;

    private ShipmentInfoMilkRun shipmentInfoMilkRun;
    private boolean isShipmentUpdated = false;

    private int numOfPictures = 0;
    private TextView pictureCount;
    private TextView cartonCount;
    private int maxAllowedPodNum;
    private Button updateBtn;
    private ProgressBar uploadImageProgressbar;
    private Location mLocation;
    private Button loadUnloadButton;
    private boolean isStopLoadAvailable = false;
    private boolean isFinishUnloadingAvailable = false;
    private String cameraMode = "camera_mode_photo";

    private void createUndoEvent(String eventStatus) {
        String entityString = "";
        String url = "";
        String latitude, longitude;

        if (mLocation != null) {
            latitude = String.valueOf(mLocation.getLatitude());
            longitude = String.valueOf(mLocation.getLongitude());
        } else {
            latitude = OPSettingInfo.getLatitude(getApplicationContext());
            longitude = OPSettingInfo.getLongitude(getApplicationContext());
        }
        getMilkrunListIdsForEvent(eventStatus);
        isShipmentUpdated = true;
        String strNewSttausId;


        updateBtn.setVisibility(View.VISIBLE);
        loadUnloadButton.setVisibility(View.GONE);

        Gson gson = new Gson();

        /*
        Load Event
         */
        if (eventStatus.equals("load")) {
            strNewSttausId = String.valueOf(13);

            Date now = new Date();
            SimpleDateFormat sdfISODateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            SimpleDateFormat sdfPickupDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
            String PickupDate = sdfPickupDate.format(now);
            String pickupDateTime = sdfISODateTime.format(now);

            OPLoadUnloadMilkrunInfo milkrunLoadInfo = new OPLoadUnloadMilkrunInfo(eventStatus, latitude, longitude, PickupDate, getMilkrunShipmentIdGroup());
            entityString = milkrunLoadInfo.toJson();

            Log.d("UpdatePodSMActivity", "createUndoEvent: IKT-undo-entity: " + entityString);

            url = Api.getApiUrl(getApplicationContext()) + "/delivery/shipments/multi";
            Log.d("UpdatePodSMActivity", "createUndoEvent: IKT-undo-url: " + url);

            OPUndoInfo undoEvent = new OPUndoInfo();
            undoEvent.setShipmentId(getMilkrunShipmentId());
            undoEvent.setEventType(eventStatus);
            undoEvent.setCreatedDate(pickupDateTime);
            undoEvent.setUpdatedDate(pickupDateTime);
            undoEvent.setStatus("new");
            undoEvent.setEntity(entityString);
            undoEvent.setUrl(url);
            undoEvent.setMethod("PUT");

            ShipmentInfoMilkRun milkRunCopy = gson.fromJson(gson.toJson(shipmentInfoMilkRun), ShipmentInfoMilkRun.class);
            undoEvent.setShipmentInfoMilkRun(milkRunCopy);

            OPDatabaseHandler.getInstance(getApplicationContext()).updateMilkrunShipmentStatusId(getMilkrunListIdsForEvent(eventStatus), strNewSttausId);

            /*
            Check for stop loading button
             */
            checkIsStopLoadingAvailable();
            if (isStopLoadAvailable) {
                loadUnloadButton.setVisibility(View.VISIBLE);
                loadUnloadButton.setEnabled(true);
                loadUnloadButton.setBackgroundResource(R.drawable.ripple_effect_main_button);
                updateBtn.setVisibility(View.GONE);

                loadUnloadButton.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("button_stop_load_text"));
                updateMilkrunShipmentStatusId(13);

                OPUndoManager.getInstance().createUndo(getApplicationContext(), undoEvent);
                sendReloadDataBroadcast(0, true, false);
                this.finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

            } else {
                updateBtn.setVisibility(View.VISIBLE);
                loadUnloadButton.setVisibility(View.GONE);

                updateMilkrunShipmentStatusId(13);
                validatePictureAvailability(false, false, false, false);

                OPUndoManager.getInstance().createUndo(getApplicationContext(), undoEvent, undoProgressLabel, undoProgressBar, undoContainerView);
            }
            /*
             * Stop Load
             */
        } else if (eventStatus.equals("stopload")) {
            strNewSttausId = String.valueOf(22);

            Date now = new Date();
            SimpleDateFormat sdfISODateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            SimpleDateFormat sdfPickupDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
            String PickupDate = sdfPickupDate.format(now);
            String pickupDateTime = sdfISODateTime.format(now);

            OPLoadUnloadMilkrunInfo milkrunLoadInfo = new OPLoadUnloadMilkrunInfo(eventStatus, latitude, longitude, PickupDate, getMilkrunShipmentIdGroup());
            entityString = milkrunLoadInfo.toJson();

            Log.d("UpdatePodSMActivity", "createUndoEvent: IKT-undo-entity: " + entityString);

            url = Api.getApiUrl(getApplicationContext()) + "/delivery/shipments/multi";
            Log.d("UpdatePodSMActivity", "createUndoEvent: IKT-undo-url: " + url);

            OPUndoInfo undoEvent = new OPUndoInfo();
            undoEvent.setShipmentId(getMilkrunShipmentId());
            undoEvent.setEventType(eventStatus);
            undoEvent.setCreatedDate(pickupDateTime);
            undoEvent.setUpdatedDate(pickupDateTime);
            undoEvent.setStatus("new");
            undoEvent.setEntity(entityString);
            undoEvent.setUrl(url);
            undoEvent.setMethod("PUT");

            ShipmentInfoMilkRun milkRunCopy = gson.fromJson(gson.toJson(shipmentInfoMilkRun), ShipmentInfoMilkRun.class);
            undoEvent.setShipmentInfoMilkRun(milkRunCopy);

            OPDatabaseHandler.getInstance(getApplicationContext()).updateMilkrunShipmentStatusId(getMilkrunListIdsForEvent(eventStatus), strNewSttausId);

            updateBtn.setVisibility(View.VISIBLE);
            loadUnloadButton.setVisibility(View.GONE);

            updateMilkrunShipmentStatusId(22);
            validatePictureAvailability(false, false, false, false);

            OPUndoManager.getInstance().createUndo(getApplicationContext(), undoEvent, undoProgressLabel, undoProgressBar, undoContainerView);

            /*
            Unloading Event
             */
        } else if (eventStatus.equals("unload")) {
            strNewSttausId = String.valueOf(14);

            Date now = new Date();
            SimpleDateFormat sdfISODateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            SimpleDateFormat sdfPickupDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
            String PickupDate = sdfPickupDate.format(now);
            String pickupDateTime = sdfISODateTime.format(now);

            OPLoadUnloadMilkrunInfo milkrunLoadInfo = new OPLoadUnloadMilkrunInfo(eventStatus, latitude, longitude, PickupDate, getMilkrunShipmentIdGroup());
            entityString = milkrunLoadInfo.toJson();

            Log.d("UpdatePodSMActivity", "createUndoEvent: IKT-undo-entity: " + entityString);

            url = Api.getApiUrl(getApplicationContext()) + "/delivery/shipments/multi";
            Log.d("UpdatePodSMActivity", "createUndoEvent: IKT-undo-url: " + url);

            OPUndoInfo undoEvent = new OPUndoInfo();
            undoEvent.setShipmentId(getMilkrunShipmentId());
            undoEvent.setEventType(eventStatus);
            undoEvent.setCreatedDate(pickupDateTime);
            undoEvent.setUpdatedDate(pickupDateTime);
            undoEvent.setStatus("new");
            undoEvent.setEntity(entityString);
            undoEvent.setUrl(url);
            undoEvent.setMethod("PUT");

            ShipmentInfoMilkRun milkRunCopy = gson.fromJson(gson.toJson(shipmentInfoMilkRun), ShipmentInfoMilkRun.class);
            undoEvent.setShipmentInfoMilkRun(milkRunCopy);

            OPDatabaseHandler.getInstance(getApplicationContext()).updateMilkrunShipmentStatusId(getMilkrunListIdsForEvent(eventStatus), strNewSttausId);

            /*
            Check for finish unloading button
             */
            checkIsFinishUnloadingAvailable();
            if (isFinishUnloadingAvailable) {
                loadUnloadButton.setVisibility(View.VISIBLE);
                loadUnloadButton.setEnabled(true);
                loadUnloadButton.setBackgroundResource(R.drawable.ripple_effect_main_button);
                updateBtn.setVisibility(View.GONE);

                loadUnloadButton.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("button_finish_unloading_text"));
                updateMilkrunShipmentStatusId(14);

                OPUndoManager.getInstance().createUndo(getApplicationContext(), undoEvent);
                sendReloadDataBroadcast(1, true, false);
                this.finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

            } else {
                updateBtn.setVisibility(View.VISIBLE);
                loadUnloadButton.setVisibility(View.GONE);

                updateMilkrunShipmentStatusId(14);
                validatePictureAvailability(false, false, false, false);

                OPUndoManager.getInstance().createUndo(getApplicationContext(), undoEvent, undoProgressLabel, undoProgressBar, undoContainerView);
            }
        } else if (eventStatus.equals("finishunload")) {
            strNewSttausId = String.valueOf(24);

            Date now = new Date();
            SimpleDateFormat sdfISODateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            SimpleDateFormat sdfPickupDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
            String PickupDate = sdfPickupDate.format(now);
            String pickupDateTime = sdfISODateTime.format(now);

            OPLoadUnloadMilkrunInfo milkrunLoadInfo = new OPLoadUnloadMilkrunInfo(eventStatus, latitude, longitude, PickupDate, getMilkrunShipmentIdGroup());
            entityString = milkrunLoadInfo.toJson();

            Log.d("UpdatePodSMActivity", "createUndoEvent: IKT-undo-entity: " + entityString);

            url = Api.getApiUrl(getApplicationContext()) + "/delivery/shipments/multi";
            Log.d("UpdatePodSMActivity", "createUndoEvent: IKT-undo-url: " + url);

            OPUndoInfo undoEvent = new OPUndoInfo();
            undoEvent.setShipmentId(getMilkrunShipmentId());
            undoEvent.setEventType(eventStatus);
            undoEvent.setCreatedDate(pickupDateTime);
            undoEvent.setUpdatedDate(pickupDateTime);
            undoEvent.setStatus("new");
            undoEvent.setEntity(entityString);
            undoEvent.setUrl(url);
            undoEvent.setMethod("PUT");

            ShipmentInfoMilkRun milkRunCopy = gson.fromJson(gson.toJson(shipmentInfoMilkRun), ShipmentInfoMilkRun.class);
            undoEvent.setShipmentInfoMilkRun(milkRunCopy);

            OPDatabaseHandler.getInstance(getApplicationContext()).updateMilkrunShipmentStatusId(getMilkrunListIdsForEvent(eventStatus), strNewSttausId);

            updateBtn.setVisibility(View.VISIBLE);
            loadUnloadButton.setVisibility(View.GONE);

            updateMilkrunShipmentStatusId(24);
            validatePictureAvailability(false, false, false, false);

            OPUndoManager.getInstance().createUndo(getApplicationContext(), undoEvent, undoProgressLabel, undoProgressBar, undoContainerView);

            /*
            Pick-Up Event
            */
        } else if (eventStatus.equals("pickup")) {

            Date now = new Date();
            SimpleDateFormat sdfISODateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            SimpleDateFormat sdfPickupDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            String PickupDate = sdfPickupDate.format(now) + Utils.getCurrentUtcOffsetString();
            String pickupDateTime = sdfISODateTime.format(now);

            String cartonStringValue = cartonCount.getText().toString();

            int cartonIntValue = Integer.parseInt(cartonStringValue);

            OPPickupInfo pickupReqBean = new OPPickupInfo(OPUserInfo.getToken(getApplicationContext()), eventStatus, String.valueOf(cartonIntValue), PickupDate, latitude, longitude, recipientName, reasonCode, getMilkrunShipmentIdGroup());

            entityString = pickupReqBean.toJson();

            Log.d("UpdatePodSMActivity", "createUndoEvent: IKT-undo-entity: " + entityString);

            url = Api.getApiUrl(getApplicationContext()) + "/delivery/shipments/multi";

            Log.d("UpdatePodSMActivity", "createUndoEvent: IKT-undo-url: " + url);

            OPUndoInfo undoEvent = new OPUndoInfo();
            undoEvent.setShipmentId(getMilkrunShipmentId());
            undoEvent.setEventType(eventStatus);
            undoEvent.setCreatedDate(pickupDateTime);
            undoEvent.setUpdatedDate(pickupDateTime);
            undoEvent.setStatus("new");
            undoEvent.setEntity(entityString);
            undoEvent.setUrl(url);
            undoEvent.setMethod("PUT");

            ShipmentInfoMilkRun milkRunCopy = gson.fromJson(gson.toJson(shipmentInfoMilkRun), ShipmentInfoMilkRun.class);
            undoEvent.setShipmentInfoMilkRun(milkRunCopy);

            OPUndoManager.getInstance().createUndo(getApplicationContext(), undoEvent);

            handleBackOnUpdate(PickupDate);

            /*
            Pod/Update Event
             */
        } else if (eventStatus.equals("pod")) {
            Date now = new Date();
            SimpleDateFormat sdfISODateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            SimpleDateFormat sdfDeliveryDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            String DeliveryDate = sdfDeliveryDate.format(now) + Utils.getCurrentUtcOffsetString();
            String pickupDateTime = sdfISODateTime.format(now);

            String cartonStringValue = cartonCount.getText().toString();

            int cartonIntValue = Integer.parseInt(cartonStringValue);

            OPDeliveryInfo deliveryReqBean = new OPDeliveryInfo(OPUserInfo.getToken(getApplicationContext()), eventStatus, String.valueOf(cartonIntValue), DeliveryDate, latitude, longitude, recipientName, reasonCode, getMilkrunShipmentIdGroup());

            entityString = deliveryReqBean.toJson();

            Log.d("UpdatePodSMActivity", "createUndoEvent: IKT-undo-entity: " + entityString);

            url = Api.getApiUrl(getApplicationContext()) + "/delivery/shipments/multi";

            Log.d("UpdatePodSMActivity", "createUndoEvent: IKT-undo-url: " + url);

            OPUndoInfo undoEvent = new OPUndoInfo();
            undoEvent.setShipmentId(getMilkrunShipmentId());
            undoEvent.setEventType(eventStatus);
            undoEvent.setCreatedDate(pickupDateTime);
            undoEvent.setUpdatedDate(pickupDateTime);
            undoEvent.setStatus("new");
            undoEvent.setEntity(entityString);
            undoEvent.setUrl(url);
            undoEvent.setMethod("PUT");

            ShipmentInfoMilkRun milkRunCopy = gson.fromJson(gson.toJson(shipmentInfoMilkRun), ShipmentInfoMilkRun.class);
            undoEvent.setShipmentInfoMilkRun(milkRunCopy);

            OPUndoManager.getInstance().createUndo(getApplicationContext(), undoEvent);

            handleBackOnUpdate(DeliveryDate);
        }
    }

    private void createUndoPodUpload(String picPath, boolean isSignature) {
        /*
        POD Picture Upload Event
         */
        Date now1 = new Date();
        SimpleDateFormat sdfISODateTime1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        SimpleDateFormat sdfDeliveryDate1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        sdfDeliveryDate1.format(now1);
        String picUploadDateTime = sdfISODateTime1.format(now1);

        OPUndoPicInfo undoPicEvent;
        undoPicEvent = new OPUndoPicInfo(getMilkrunShipmentId(), getUploadPodUrl(), picPath, "MILKRUN", isSignature ? "Signature" : cameraMode.equals("camera_mode_document") ? "Document" : orderStatus, picUploadDateTime);

        OPUndoManager.getInstance().createPicUndo(getApplicationContext(), undoPicEvent);

        IsUploaded = true;
        uploadImageProgressbar.setIndeterminate(false);
        uploadImageProgressbar.setVisibility(View.GONE);

        if (!isSignature) {
            numOfPictures++;
            pictureCount.setText(String.valueOf(numOfPictures) + "/" + String.valueOf(maxAllowedPodNum));

            updateBtn.setEnabled(true);
            updateBtn.setBackgroundResource(R.drawable.button_border_green_rounded);

            //To Display in History View
            OPSettingInfo.setLastePodUploadded(getApplicationContext(), picUploadDateTime);
        }
    }

    private String getUploadPodUrl() {

        StringBuilder stringBuilder = new StringBuilder();

        for (int idx = 0; idx < shipmentInfoMilkRun.getMilkRunShipmentList().size(); idx++) {
            ShipmentInfo infoObj = shipmentInfoMilkRun.getMilkRunShipmentList().get(idx);

            if (infoObj.isSelected()) {
                stringBuilder.append("id=");
                stringBuilder.append(infoObj.getId());

                if (idx != shipmentInfoMilkRun.getMilkRunShipmentList().size() - 1) {
                    stringBuilder.append("&");
                }
            }
        }
        return Api.getApiUrl(getApplicationContext()) + "/delivery/shipments/multi/upload?" + stringBuilder.toString();
    }


    private void reloadActivity(ShipmentInfoMilkRun shipmentInfoMilkRun) {
        //clear Activity and restart
        getIntent().putExtra("shipment_milk_run", shipmentInfoMilkRun);
        OPDatabaseHandler.getInstance(getApplicationContext()).updateShipmentMilkrun(shipmentInfoMilkRun);
        finish();
        startActivity(getIntent());
    }

    private void handleBackOnUpdate(String dateTime) {
        if ("ETD".equals(orderStatus)) {
            updateMilkrunShipmentStatus("ETA");
            updateMilkrunShipmentPickupDate(dateTime);
            OPDatabaseHandler.getInstance(getApplicationContext()).updateShipmentMilkrun(shipmentInfoMilkRun);

        } else {
            updateMilkrunShipmentStatus("DELIVERED");
            updateMilkrunShipmentDeliveryDate(dateTime);
            OPDatabaseHandler.getInstance(getApplicationContext()).updateShipmentMilkrun(shipmentInfoMilkRun);

            int currentNumDelivered = OPSettingInfo.getNumDeliveredShipment(getApplicationContext());
            OPSettingInfo.setNumDeliveredShipment(getApplicationContext(), currentNumDelivered + 1);
        }

        int listFilterIdx = 0;
        if ("ETA".equals(orderStatus)) {
            if (OPDatabaseHandler.getInstance(getApplicationContext()).isUndeliverableShipmentAvailable(getApplicationContext())) {
                if (OPSettingInfo.isShowUndelivered(getApplicationContext())) {
                    listFilterIdx = 3;
                } else {
                    listFilterIdx = 2;
                }
            } else {
                listFilterIdx = 2;
            }
        } else if ("ETD".equals(orderStatus)) {
            listFilterIdx = 1;
        } else if ("DELIVERED".equals(orderStatus)) {
            if (OPDatabaseHandler.getInstance(getApplicationContext()).isUndeliverableShipmentAvailable(getApplicationContext())) {
                if (OPSettingInfo.isShowUndelivered(getApplicationContext())) {
                    listFilterIdx = 3;
                } else {
                    listFilterIdx = 2;
                }
            } else {
                listFilterIdx = 2;
            }
        } else {
            listFilterIdx = 0;
        }

        sendReloadDataBroadcastForUndo(listFilterIdx);
        isShipmentUpdated = true;
        this.finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    private void updateMilkrunShipmentStatus(String status) {
        for (ShipmentInfo infoObj : shipmentInfoMilkRun.getMilkRunShipmentList()) {
            if (infoObj.isSelected()) {
                infoObj.setShipmentStatus(status);
            }
        }
    }

    private void updateMilkrunShipmentPickupDate(String dateTime) {
        for (ShipmentInfo infoObj : shipmentInfoMilkRun.getMilkRunShipmentList()) {
            if (infoObj.isSelected()) {
                infoObj.setPickupDate(dateTime);
            }
        }
    }

    private void updateMilkrunShipmentDeliveryDate(String dateTime) {
        for (ShipmentInfo infoObj : shipmentInfoMilkRun.getMilkRunShipmentList()) {
            if (infoObj.isSelected()) {
                infoObj.setDeliveryDate(dateTime);
            }
        }
    }

}
