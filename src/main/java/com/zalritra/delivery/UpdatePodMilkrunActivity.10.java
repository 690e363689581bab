package com.zalritra.delivery;

import android.app.Activity;
import android.location.Location;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class UpdatePodMilkrunActivity extends Activity implements ReasonCodePopupWindow.FinishListener,
		OPNetworkChangeReceiver.OPNetworkStateCallBack, OPAutoRefreshSettingReceiver.OPAutoRefreshSettingInterface,
		MainTask.OPImageUploadListener, MyLocationManager.OPLocationUpdateListener {

	private EditText updateCountET;
	private Button updateBtn, undeliverableBtn;
	private Button loadUnloadButton;
	private LinearLayout updateAndUndeliverLayout;
	private ProgressBar uploadImageProgressbar;
	private RelativeLayout uploadImageLayout;
	private LinearLayout layout2, actualCountValLayout, loaderRecipientLayout;
	private String orderStatus = "";
	
	private Location mLocation;
	private ShipmentInfoMilkRun shipmentInfoMilkRun;
	
	private String reasonCode = "";
	private String recipientName = "";
	private String cameraMode;
	private boolean isUploaded = false;
	private boolean isShipmentUpdated = false;
	private LinearLayout undoContainerView;
	private TextView undoProgressLabel;
	private ProgressBar undoProgressBar;
	private boolean isStopLoadAvailable = false;
	private boolean isFinishUnloadingAvailable = false;


	private void createUndoEvent(String message) {
		String posLat;
		String posLong;
		if (mLocation != null) {
			posLat = String.valueOf(mLocation.getLatitude());
			posLong = String.valueOf(mLocation.getLongitude());
		} else {
			posLat = OPSettingInfo.getLatitude(getApplicationContext());
			posLong = OPSettingInfo.getLongitude(getApplicationContext());
		}
		
		int[] milkRunShipmentId = new int[shipmentInfoMilkRun.getMilkRunShipmentList().size()];

		for (int i = 0; i < shipmentInfoMilkRun.getMilkRunShipmentList().size(); i++) {
			milkRunShipmentId[i] = Integer.parseInt(shipmentInfoMilkRun.getMilkRunShipmentList().get(i).getId());
		}

		isShipmentUpdated = true;
		updateBtn.setVisibility(View.VISIBLE);
		loadUnloadButton.setVisibility(View.GONE);
		layout2.setVisibility(View.VISIBLE);
		actualCountValLayout.setVisibility(View.VISIBLE);
		loaderRecipientLayout.setVisibility(View.VISIBLE);
		uploadImageLayout.setVisibility(View.VISIBLE);

		Gson gson = new Gson();

		if (message.equals("load")) {
			Date date = new Date();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			SimpleDateFormat formatUtc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
			String loadDate = formatUtc.format(date);
			String loadEventDate = format.format(date);
			OPLoadUnloadMilkrunInfo info = new OPLoadUnloadMilkrunInfo(
					message, posLat, posLong, loadDate,
					getMilkrunShipmentIdGroup());
			String loadEntity = info.toJson();
			Log.d("UpdatePodMkActivity", "createUndoEvent: IKT-undo-entity: " + loadEntity);
			String loadUrl = Api.getApiUrl(getApplicationContext()) + "/delivery/shipments/multi";
			Log.d("UpdatePodMkActivity", "createUndoEvent: IKT-undo-url: " + loadUrl);

			OPUndoInfo undoInfo = new OPUndoInfo();
			undoInfo.setShipmentId(getMilkrunShipmentId());
			undoInfo.setEventType(message);
			undoInfo.setCreatedDate(loadEventDate);
			undoInfo.setUpdatedDate(loadEventDate);
			undoInfo.setStatus("new");
			undoInfo.setEntity(loadEntity);
			undoInfo.setUrl(loadUrl);
			undoInfo.setMethod("PUT");

			ShipmentInfoMilkRun undoShipmentMk = gson.fromJson(gson.toJson(shipmentInfoMilkRun), ShipmentInfoMilkRun.class);
			undoInfo.setShipmentInfoMilkRun(undoShipmentMk);

			OPDatabaseHandler handler = OPDatabaseHandler.getInstance(getApplicationContext());
			handler.updateMilkrunShipmentStatusId(milkRunShipmentId, String.valueOf(13));

			checkIsStopLoadingAvailable();
			if (isStopLoadAvailable) {
				loadUnloadButton.setVisibility(View.VISIBLE);
				loadUnloadButton.setEnabled(true);
				loadUnloadButton.setBackgroundResource(R.drawable.ripple_effect_main_button);
				updateBtn.setVisibility(View.GONE);
				OPLanguageHandler languageHandler = OPLanguageHandler.getInstance(getApplicationContext());
				String stopLoadStr = languageHandler.getStringValue("button_stop_load_text");
				loadUnloadButton.setText(stopLoadStr);
				
				updateMilkrunShipmentStatusId(13);
				OPUndoManager.getInstance().createUndo(getApplicationContext(), undoInfo);
				
				sendReloadDataBroadcast(0, true, false);
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			} else {
				updateBtn.setVisibility(View.VISIBLE);
				loadUnloadButton.setVisibility(View.GONE);
				updateMilkrunShipmentStatusId(13);
				updateAndUndeliverLayout.setVisibility(View.VISIBLE);
				undeliverableBtn.setVisibility(View.GONE);
				OPUndoManager.getInstance().createUndo(getApplicationContext(), undoInfo, undoProgressLabel, undoProgressBar, undoContainerView);
			}
		} else if (message.equals("stopload")) {
			Date date = new Date();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			SimpleDateFormat formatUtc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
			String loadDate = formatUtc.format(date);
			String loadEventDate = format.format(date);
			OPLoadUnloadMilkrunInfo info = new OPLoadUnloadMilkrunInfo(
					message, posLat, posLong, loadDate,
					getMilkrunShipmentIdGroup());
			String stopLoadEntity = info.toJson();
			Log.d("UpdatePodMkActivity", "createUndoEvent: IKT-undo-entity: " + stopLoadEntity);
			String finishLoadUrl = Api.getApiUrl(getApplicationContext()) + "/delivery/shipments/multi";
			Log.d("UpdatePodMkActivity", "createUndoEvent: IKT-undo-url: " + finishLoadUrl);

			OPUndoInfo undoInfo = new OPUndoInfo();
			undoInfo.setShipmentId(getMilkrunShipmentId());
			undoInfo.setEventType(message);
			undoInfo.setCreatedDate(loadEventDate);
			undoInfo.setUpdatedDate(loadEventDate);
			undoInfo.setStatus("new");
			undoInfo.setEntity(stopLoadEntity);
			undoInfo.setUrl(finishLoadUrl);
			undoInfo.setMethod("PUT");

			ShipmentInfoMilkRun undoShipmentMkStopLoad = gson.fromJson(gson.toJson(shipmentInfoMilkRun), ShipmentInfoMilkRun.class);
			undoInfo.setShipmentInfoMilkRun(undoShipmentMkStopLoad);

			OPDatabaseHandler handler = OPDatabaseHandler.getInstance(getApplicationContext());
			handler.updateMilkrunShipmentStatusId(milkRunShipmentId, String.valueOf(22));

			updateBtn.setVisibility(View.VISIBLE);
			updateAndUndeliverLayout.setVisibility(View.VISIBLE);
			undeliverableBtn.setVisibility(View.GONE);
			loadUnloadButton.setVisibility(View.GONE);
			updateMilkrunShipmentStatusId(22);

			OPUndoManager.getInstance().createUndo(getApplicationContext(), undoInfo, undoProgressLabel, undoProgressBar, undoContainerView);
		} else if (message.equals("unload")) {
			Date date = new Date();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			SimpleDateFormat formatUtc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
			String loadDate = formatUtc.format(date);
			String loadEventDate = format.format(date);
			OPLoadUnloadMilkrunInfo info = new OPLoadUnloadMilkrunInfo(
					message, posLat, posLong, loadDate,
					getMilkrunShipmentIdGroup());
			String unloadEntity = info.toJson();
			Log.d("UpdatePodMkActivity", "createUndoEvent: IKT-undo-entity: " + unloadEntity);
			String unloadUrl = Api.getApiUrl(getApplicationContext()) + "/delivery/shipments/multi";
			Log.d("UpdatePodMkActivity", "createUndoEvent: IKT-undo-url: " + unloadUrl);

			OPUndoInfo undoInfo = new OPUndoInfo();
			undoInfo.setShipmentId(getMilkrunShipmentId());
			undoInfo.setEventType(message);
			undoInfo.setCreatedDate(loadEventDate);
			undoInfo.setUpdatedDate(loadEventDate);
			undoInfo.setStatus("new");
			undoInfo.setEntity(unloadEntity);
			undoInfo.setUrl(unloadUrl);
			undoInfo.setMethod("PUT");

			ShipmentInfoMilkRun undoShipmentMkUnload = gson.fromJson(gson.toJson(shipmentInfoMilkRun), ShipmentInfoMilkRun.class);
			undoInfo.setShipmentInfoMilkRun(undoShipmentMkUnload);

			OPDatabaseHandler handler = OPDatabaseHandler.getInstance(getApplicationContext());
			handler.updateMilkrunShipmentStatusId(milkRunShipmentId, String.valueOf(14));

			updateMilkrunShipmentStatusId(14);
			checkIsFinishUnloadingAvailable();
			if (isFinishUnloadingAvailable) {
				loadUnloadButton.setVisibility(View.VISIBLE);
				loadUnloadButton.setEnabled(true);
				loadUnloadButton.setBackgroundResource(R.drawable.ripple_effect_main_button);
				updateBtn.setVisibility(View.GONE);
				OPLanguageHandler languageHandler = OPLanguageHandler.getInstance(getApplicationContext());
				String finishLoadStr = languageHandler.getStringValue("button_finish_unloading_text");
				loadUnloadButton.setText(finishLoadStr);
				
				OPUndoManager.getInstance().createUndo(getApplicationContext(), undoInfo);
				
				sendReloadDataBroadcast(1, true, false);
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			} else {
				updateAndUndeliverLayout.setVisibility(View.VISIBLE);
				undeliverableBtn.setVisibility(View.GONE);
				updateBtn.setVisibility(View.VISIBLE);
				loadUnloadButton.setVisibility(View.GONE);
				OPUndoManager.getInstance().createUndo(getApplicationContext(), undoInfo, undoProgressLabel, undoProgressBar, undoContainerView);
			}
		} else if (message.equals("finishunload")) {
			Date date = new Date();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			SimpleDateFormat formatUtc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
			String loadDate = formatUtc.format(date);
			String loadEventDate = format.format(date);
			OPLoadUnloadMilkrunInfo info = new OPLoadUnloadMilkrunInfo(
					message, posLat, posLong, loadDate,
					getMilkrunShipmentIdGroup());
			String finishUnloadEntity = info.toJson();
			Log.d("UpdatePodMkActivity", "createUndoEvent: IKT-undo-entity: " + finishUnloadEntity);
			String finishUnloadUrl = Api.getApiUrl(getApplicationContext()) + "/delivery/shipments/multi";
			Log.d("UpdatePodMkActivity", "createUndoEvent: IKT-undo-url: " + finishUnloadUrl);

			OPUndoInfo undoInfo = new OPUndoInfo();
			undoInfo.setShipmentId(getMilkrunShipmentId());
			undoInfo.setEventType(message);
			undoInfo.setCreatedDate(loadEventDate);
			undoInfo.setUpdatedDate(loadEventDate);
			undoInfo.setStatus("new");
			undoInfo.setEntity(finishUnloadEntity);
			undoInfo.setUrl(finishUnloadUrl);
			undoInfo.setMethod("PUT");

			ShipmentInfoMilkRun undoFinishUnloadShipment = gson.fromJson(gson.toJson(shipmentInfoMilkRun), ShipmentInfoMilkRun.class);
			undoInfo.setShipmentInfoMilkRun(undoFinishUnloadShipment);

			OPDatabaseHandler handler = OPDatabaseHandler.getInstance(getApplicationContext());
			handler.updateMilkrunShipmentStatusId(milkRunShipmentId, String.valueOf(24));

			updateBtn.setVisibility(View.VISIBLE);
			updateAndUndeliverLayout.setVisibility(View.VISIBLE);
			undeliverableBtn.setVisibility(View.GONE);
			loadUnloadButton.setVisibility(View.GONE);
			updateMilkrunShipmentStatusId(24);

			OPUndoManager.getInstance().createUndo(getApplicationContext(), undoInfo, undoProgressLabel, undoProgressBar, undoContainerView);
		} else if (message.equals("pickup")) {
			Date date = new Date();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			SimpleDateFormat formatServerTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
			String pickupDate = formatServerTime.format(date) + Utils.getCurrentUtcOffsetString();
			String createdDate = format.format(date);
			
			int pName = Integer.parseInt(updateCountET.getText().toString());
			OPPickupInfo info = new OPPickupInfo(OPUserInfo.getToken(getApplicationContext()), "pickup", String.valueOf(pName),
					pickupDate,
					posLat, posLong, recipientName, reasonCode,
					getMilkrunShipmentIdGroup());
			
			// the entity carries the user token, so it is not logged
			String jsonInStr = info.toJson();
			String url = Api.getApiUrl(getApplicationContext()) + "/delivery/shipments/multi";
			Log.d("UpdatePodMkActivity", "createUndoEvent: IKT-undo-url: " + url);
			
			OPUndoInfo undoInfo = new OPUndoInfo();
			undoInfo.setShipmentId(getMilkrunShipmentId());
			undoInfo.setEventType(message);
			undoInfo.setCreatedDate(createdDate);
			undoInfo.setUpdatedDate(createdDate);
			undoInfo.setStatus("new");
			undoInfo.setEntity(jsonInStr);
			undoInfo.setUrl(url);
			undoInfo.setMethod("PUT");
			
			ShipmentInfoMilkRun undoInfoMk = gson.fromJson(gson.toJson(shipmentInfoMilkRun), ShipmentInfoMilkRun.class);
			undoInfo.setShipmentInfoMilkRun(undoInfoMk);
			
			OPUndoManager.getInstance().createUndo(getApplicationContext(), undoInfo);
			
			handleBackOnUpdate(pickupDate);
			
		} else if (message.equals("pod")) {
			Date date = new Date();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			SimpleDateFormat formatServerTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
			String deliveryDate = formatServerTime.format(date) + Utils.getCurrentUtcOffsetString();
			String createdDate = format.format(date);
			
			int pName = Integer.parseInt(updateCountET.getText().toString());
			OPDeliveryInfo info = new OPDeliveryInfo(OPUserInfo.getToken(getApplicationContext()), "pod", String.valueOf(pName),
					deliveryDate,
					posLat, posLong, recipientName, reasonCode,
					getMilkrunShipmentIdGroup());
			
			// the entity carries the user token, so it is not logged
			String jsonInStr = info.toJson();
			String url = Api.getApiUrl(getApplicationContext()) + "/delivery/shipments/multi";
			Log.d("UpdatePodMkActivity", "createUndoEvent: IKT-undo-url: " + url);
			
			OPUndoInfo undoInfo = new OPUndoInfo();
			undoInfo.setShipmentId(getMilkrunShipmentId());
			undoInfo.setEventType(message);
			undoInfo.setCreatedDate(createdDate);
			undoInfo.setUpdatedDate(createdDate);
			undoInfo.setStatus("new");
			undoInfo.setEntity(jsonInStr);
			undoInfo.setUrl(url);
			undoInfo.setMethod("PUT");
			
			ShipmentInfoMilkRun undoInfoMk = gson.fromJson(gson.toJson(shipmentInfoMilkRun), ShipmentInfoMilkRun.class);
			undoInfo.setShipmentInfoMilkRun(undoInfoMk);
			
			OPUndoManager.getInstance().createUndo(getApplicationContext(), undoInfo);
			
			handleBackOnUpdate(deliveryDate);
		}
			
	}
	
	private void createUndoPodUpload(String filePath, boolean isSignature) {
		Log.d("UpdatePodMkActivity", "createUndoPodUpload: IKT-creating undo POD for file path: " + filePath);
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		SimpleDateFormat formatUTC = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
		String utcFormat = formatUTC.format(date);
		String createdDate = format.format(date);
		String milkrunIds = getMilkrunShipmentId();
		String uploadUrl = getUploadPodUrl();

		String docType = "MILKRUN";
		String modId = "";

		if (isSignature) {
			modId = "Signature";
		} else {
			if (cameraMode != null && cameraMode.equals("camera_mode_document")) {
				if (orderStatus.equals("ETA")) {
					modId = "Document";
				} else {
					modId = "Pickup_Document";
				}
			} else {
				modId = orderStatus;
			}
		}
		
		OPUndoPicInfo info = new OPUndoPicInfo(milkrunIds, uploadUrl, filePath, docType, modId, createdDate);
		OPUndoManager.getInstance().createPicUndo(getApplicationContext(), info);
		
		isUploaded = true;
		SimpleDateFormat lastPodUploadFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		String lastPodUploaded = lastPodUploadFormat.format(new Date());
		OPSettingInfo.setLastePodUploadded(getApplicationContext(), lastPodUploaded);
		uploadImageProgressbar.setIndeterminate(false);
		uploadImageProgressbar.setVisibility(View.GONE);
	}
	
	private String getUploadPodUrl() {
		StringBuilder milkrunIds = new StringBuilder();
		List<ShipmentInfo> currentLMilkRun = shipmentInfoMilkRun.getMilkRunShipmentList();
		for (int i = 0; i < currentLMilkRun.size(); i++) {
			ShipmentInfo currentShipment = currentLMilkRun.get(i);
			if (currentShipment.isSelected()) {
				milkrunIds.append("id=");
				milkrunIds.append(currentShipment.getId());
				
				if (i != currentLMilkRun.size() - 1) {
					milkrunIds.append("&");
				}
			}
		}

		String url = Api.getApiUrl(getApplicationContext()) + "/delivery/shipments/multi/upload?" + milkrunIds.toString();
		return url;
	}
	
	private void reloadActivity(ShipmentInfoMilkRun shipment) {
		getIntent().putExtra("shipment_milk_run", shipment);
		OPDatabaseHandler.getInstance(getApplicationContext()).updateShipmentMilkrun(shipment);

		finish();
		startActivity(getIntent());
		
	}
	
	private void handleBackOnUpdate(String createDate) {
		if ("ETD".equals(orderStatus)) {
			updateMilkrunShipmentStatus("ETA");
			updateMilkrunShipmentPickupDate(createDate);
			OPDatabaseHandler.getInstance(getApplicationContext()).updateShipmentMilkrun(shipmentInfoMilkRun);
		} else {
			updateMilkrunShipmentStatus("DELIVERED");
			updateMilkrunShipmentDeliveryDate(createDate);
			OPDatabaseHandler.getInstance(getApplicationContext()).updateShipmentMilkrun(shipmentInfoMilkRun);
			
			int numDeliveredShipment = OPSettingInfo.getNumDeliveredShipment(getApplicationContext());
			OPSettingInfo.setNumDeliveredShipment(getApplicationContext(), numDeliveredShipment + 1);
		}
		
		// pick the tab to reload from the status the shipment had before this update
		int reloadDeliveryTab = 3;
		if ("ETA".equals(orderStatus)) {
			if (!OPDatabaseHandler.getInstance(getApplicationContext()).isUndeliverableShipmentAvailable(getApplicationContext())
					|| !OPSettingInfo.isShowUndelivered(getApplicationContext())) {
				reloadDeliveryTab = 2;
			}
		} else if ("ETD".equals(orderStatus)) {
			reloadDeliveryTab = 1;
		} else if (!"DELIVERED".equals(orderStatus)) {
			reloadDeliveryTab = 0;
		} else if (!OPDatabaseHandler.getInstance(getApplicationContext()).isUndeliverableShipmentAvailable(getApplicationContext())
				|| !OPSettingInfo.isShowUndelivered(getApplicationContext())) {
			reloadDeliveryTab = 2;
		}
		sendReloadDataBroadcastForUndo(reloadDeliveryTab);
		
		isShipmentUpdated = true;

		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		
	}
	
	private void updateMilkrunShipmentStatus(String shipmentStatus) {
		for (ShipmentInfo shipment : shipmentInfoMilkRun.getMilkRunShipmentList()) {
			if (shipment.isSelected()) {
				shipment.setShipmentStatus(shipmentStatus);
			}
		}
	}
	
	private void updateMilkrunShipmentPickupDate(String pickupDate) {
		for (ShipmentInfo shipment : shipmentInfoMilkRun.getMilkRunShipmentList()) {
			if (shipment.isSelected()) {
				shipment.setPickupDate(pickupDate);
			}
		}
	}
	
	private void updateMilkrunShipmentDeliveryDate(String deliveryDate) {
		for (ShipmentInfo shipment : shipmentInfoMilkRun.getMilkRunShipmentList()) {
			if (shipment.isSelected()) {
				shipment.setDeliveryDate(deliveryDate);
			}
		}
	}
	
	private void updateMilkrunShipmentStatusId(int statusId) {
		for (ShipmentInfo shipment : shipmentInfoMilkRun.getMilkRunShipmentList()) {
			if (shipment.isSelected()) {
				shipment.setStatusId(statusId);
			}
		}
	}
	
	private String getMilkrunShipmentIds() {
		int[] milkRunShipmentArr = new int[shipmentInfoMilkRun.getMilkRunShipmentList().size()];
		for (int i = 0; i < shipmentInfoMilkRun.getMilkRunShipmentList().size(); i++) {
			milkRunShipmentArr[i] = Integer.parseInt(shipmentInfoMilkRun.getMilkRunShipmentList().get(i).getId());
		}
		return Arrays.toString(milkRunShipmentArr);
	}
	
}
