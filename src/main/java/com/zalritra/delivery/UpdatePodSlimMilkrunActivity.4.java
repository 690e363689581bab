package com.zalritra.delivery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import com.zalritra.bean.OPSettingInfo;
import com.zalritra.bean.ShipmentInfo;
import com.zalritra.bean.ShipmentInfoMilkRun;
import com.zalritra.helper.OPAutoRefreshSettingReceiver;
import com.zalritra.helper.OPNetworkChangeReceiver;
import com.zalritra.httprequest.MainTask;
import com.zalritra.lang.OPLanguageHandler;
import com.zalritra.tools.OPDatabaseHandler;
import com.zalritra.tools.OPQueueHandler;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class UpdatePodSlimMilkrunActivity extends Activity implements
		ReasonCodePopupWindow.FinishListener, OPNetworkChangeReceiver.OPNetworkStateCallBack,
		OPAutoRefreshSettingReceiver.OPAutoRefreshSettingInterface,
		MainTask.OPImageUploadListener, MyLocationManager.OPLocationUpdateListener {

	private String shipNumber, shipmentId, orderStatus = "", reasonCode = "",
			recipientName = "";
	private ShipmentInfoMilkRun shipmentInfoMilkRun;
	private Location mLocation;
	private Context context;
	String PicDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/openport/photo/";
	private String token = "";
	private boolean isOnline = true;
	private String currentDateTime = "";
	private Button updateBtn, loadUnloadButton;
	private boolean isShipmentUpdated = false, isStopLoadAvailable = false,
			isFinishUnloadingAvailable = false;
	private List<String> loadingShipmentIds = new ArrayList<>(),
			unLoadingShipmentIds = new ArrayList<>(),
			stopLoadingShipmentIds = new ArrayList<>(),
			finishUnloadingShipmentIds = new ArrayList<>();


	private void setDeliveryItemImageLayout(LinearLayout layout,
											String imageName, final String fileId) {

		LayoutInflater layoutInflater = getLayoutInflater();
		View view = layoutInflater.inflate(R.layout.img_layout, null);

		final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(10, 10, 0, 0);
		view.setLayoutParams(layoutParams);

		ImageView displayImage = (ImageView) view
				.findViewById(R.id.display_img);
		Bitmap bmp = null;
		File imgFile = new File(PicDir, fileId + ".jpg");
		if (imgFile.exists()) {

			int orientationDegree = readPictureDegree(imgFile
					.getAbsolutePath());
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				options.inSampleSize = 6;
				options.inPurgeable = true;
				options.inInputShareable = true;
				bmp = BitmapFactory.decodeFile(imgFile.getAbsolutePath(),
						options);
				bmp = rotaingImageView(orientationDegree, bmp);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
			}
		} else {
			TaskParam taskP = new TaskParam();
			taskP.setFileId(fileId);
			taskP.setToken(token);
			taskP.setShipmentId(shipmentId);
			new ImageLoaderTask(context, displayImage).execute(taskP);
		}

		if (bmp != null) {
			displayImage.setImageBitmap(bmp);
		}

		displayImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				File imgFile = new File(PicDir, fileId + ".jpg");
				if (imgFile.exists()) {
					Intent i = new Intent(UpdatePodSlimMilkrunActivity.this,
							DisplayImageActivity.class);
					i.putExtra("filePath", imgFile.getAbsolutePath());
					startActivity(i);
					overridePendingTransition(R.anim.bottomin, R.anim.normal);
				}
			}
		});

		Button btn = (Button) view.findViewById(R.id.delete_img_btn);
		btn.setVisibility(View.GONE);

		layout.addView(view);
	}

	private void setPickupItemImageLayout(LinearLayout layout,
										  String imageName, final String fileId) {

		LayoutInflater layoutInflater = getLayoutInflater();
		View view = layoutInflater.inflate(R.layout.pickup_img_layout, null);

		final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(10, 10, 0, 0);
		view.setLayoutParams(layoutParams);

		ImageView displayImage = (ImageView) view
				.findViewById(R.id.pickup_display_img);
		Bitmap bmp = null;
		File imgFile = new File(PicDir, fileId + ".jpg");
		if (imgFile.exists()) {

			int orientationDegree = readPictureDegree(imgFile
					.getAbsolutePath());
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				options.inSampleSize = 6;
				options.inPurgeable = true;
				options.inInputShareable = true;
				bmp = BitmapFactory.decodeFile(imgFile.getAbsolutePath(),
						options);
				bmp = rotaingImageView(orientationDegree, bmp);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
			}
		} else {
			TaskParam taskP = new TaskParam();
			taskP.setFileId(fileId);
			taskP.setToken(token);
			taskP.setShipmentId(shipmentId);
			new ImageLoaderTask(context, displayImage).execute(taskP);
		}

		if (bmp != null) {
			displayImage.setImageBitmap(bmp);
		}

		displayImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				File imgFile = new File(PicDir, fileId + ".jpg");
				if (imgFile.exists()) {
					Intent i = new Intent(UpdatePodSlimMilkrunActivity.this,
							DisplayImageActivity.class);
					i.putExtra("filePath", imgFile.getAbsolutePath());
					startActivity(i);
					overridePendingTransition(R.anim.bottomin, R.anim.normal);
				}
			}
		});


		Button btn = (Button) view.findViewById(R.id.delete_img_btn);
		btn.setVisibility(View.GONE);

		layout.addView(view);
	}

	@Override
	public void onBackPressed() {
		proceedBackNavigation();
	}

	private void proceedBackNavigation() {
		int reloadType = 3;
		if (isShipmentUpdated) {
			if ("ETA".equals(orderStatus)) {
				if (getMilkrunShipmentStatusId()
						!= 20) {
					reloadType = 1;
				} else {
					reloadType = 2;
				}
			} else if ("ETD".equals(orderStatus) || !"DELIVERED".equals(orderStatus)) {
				reloadType = 0;
			} else if ("DELIVERED".equals(orderStatus)) {
				if (OPDatabaseHandler.getInstance(getApplicationContext())
						.isUndeliverableShipmentAvailable(getApplicationContext()) &&
						OPSettingInfo.isShowUndelivered(getApplicationContext())) {
					reloadType = 3;
				} else {
					reloadType = 2;
				}
			}
			sendReloadDataBroadcast(reloadType, true, false);
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		} else {
			if ("ETA".equals(orderStatus)) {
				if (getMilkrunShipmentStatusId()
						!= 20) {
					reloadType = 1;
				} else {
					reloadType = 2;
				}
			} else if ("ETD".equals(orderStatus) || !"DELIVERED".equals(orderStatus)) {
				reloadType = 0;
			} else if ("DELIVERED".equals(orderStatus)) {
				if (OPDatabaseHandler.getInstance(getApplicationContext())
						.isUndeliverableShipmentAvailable(getApplicationContext()) &&
						OPSettingInfo.isShowUndelivered(getApplicationContext())) {
					reloadType = 3;
				} else {
					reloadType = 2;
				}
			}
			sendReloadDataBroadcast(reloadType, false, false);
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
	}

	private boolean isPodTwoDotO() {
		boolean isPodTwo = false;
		for (ShipmentInfo shipmentInfo : shipmentInfoMilkRun.getMilkRunShipmentList()) {
			if (shipmentInfo.isReceiptReq() && shipmentInfo.getShipmentStatus().equals("ETA") && shipmentInfo.isSelected()) {
				isPodTwo = true;
				break;
			}
		}
		return isPodTwo;
	}

	private boolean isSignatureEnabled() {
		boolean isSignatureEnabled = false;
		for (ShipmentInfo shipmentInfo : shipmentInfoMilkRun.getMilkRunShipmentList()) {
			if (shipmentInfo.isSignatureEnabled()) {
				isSignatureEnabled = true;
				break;
			}
		}
		return isSignatureEnabled;
	}

	private void processUpdatePod() {
		String latitude, longitude;
		if (mLocation != null) {
			latitude = String.valueOf(mLocation.getLatitude());
			longitude = String.valueOf(mLocation.getLongitude());
		} else {
			latitude = OPSettingInfo.getLatitude(getApplicationContext());
			longitude = OPSettingInfo.getLongitude(getApplicationContext());
		}
		if (isOnline) {

			if (OPQueueHandler.getInstance().isQueueAvailableForShipment(
					getApplicationContext(), getMilkrunShipmentIds())) {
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

	private String getMilkrunShipmentIds() {
		int ids[] = new int[shipmentInfoMilkRun.getMilkRunShipmentList().size()];
		for (int i = 0; i < shipmentInfoMilkRun.getMilkRunShipmentList().size();
			 i++) {
			ids[i] = Integer.parseInt(shipmentInfoMilkRun
					.getMilkRunShipmentList().get(i).getId());
		}
		return Arrays.toString(ids);
	}

	private int[] getMilkrunShipmentIdGroup() {
		int ids[] = new int[shipmentInfoMilkRun.getMilkRunShipmentList().size()];
		for (int i = 0; i < shipmentInfoMilkRun.getMilkRunShipmentList().size();
			 i++) {
			ids[i] = Integer.parseInt(shipmentInfoMilkRun
					.getMilkRunShipmentList().get(i).getId());
		}
		return ids;
	}

	private void addUpdatePodToQueue(String latitude, String longitude) {
		currentDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		int reloadType = 0;
		boolean isEtaDelivered = false;

		int[] shipmentIds = new int[shipmentInfoMilkRun.getMilkRunShipmentList().size()];
		for (int i = 0; i < shipmentInfoMilkRun.getMilkRunShipmentList().size(); i++) {
			shipmentIds[i] = Integer.parseInt(shipmentInfoMilkRun
					.getMilkRunShipmentList().get(i).getId());
		}
		if ("ETD".equals(orderStatus)) {
			OPDatabaseHandler.getInstance(getApplicationContext())
					.createMilkrunPickupQueue(Arrays.toString(shipmentIds), shipNumber,
							currentDateTime, "", reasonCode,
							recipientName, latitude, longitude);

			OPDatabaseHandler.getInstance(getApplicationContext())
					.updateMilkrunShipmentStatus(shipmentIds, "ETA");
		} else {
			OPDatabaseHandler.getInstance(getApplicationContext())
					.createMilkrunDeliveryQueue(Arrays.toString(shipmentIds), shipNumber,
							currentDateTime, "", reasonCode,
							recipientName, latitude, longitude);

			OPDatabaseHandler.getInstance(getApplicationContext())
					.updateMilkrunShipmentStatus(shipmentIds, "DELIVERED");

			int numShipmentsDelivered = OPSettingInfo
					.getNumDeliveredShipment(getApplicationContext());
			OPSettingInfo
					.setNumDeliveredShipment(getApplicationContext(),
							numShipmentsDelivered + 1);
		}

		isShipmentUpdated = true;

		Toast.makeText(
				UpdatePodSlimMilkrunActivity.this,
				OPLanguageHandler
						.getInstance(getApplicationContext())
						.getStringValue("toast_no_network_add_to_queue"),
				Toast.LENGTH_LONG).show();

		if ("ETA".equals(orderStatus)) {
			reloadType = 2;
			isEtaDelivered = true;
			if (OPDatabaseHandler.getInstance(getApplicationContext())
					.isUndeliverableShipmentAvailable(getApplicationContext()) &&
					OPSettingInfo.isShowUndelivered(getApplicationContext())) {
				reloadType = 3;
			}
		} else if ("ETD".equals(orderStatus)) {
			reloadType = 1;
		} else if ("DELIVERED".equals(orderStatus)) {
			reloadType = 2;
			if (OPDatabaseHandler.getInstance(getApplicationContext())
					.isUndeliverableShipmentAvailable(getApplicationContext()) &&
					OPSettingInfo.isShowUndelivered(getApplicationContext())) {
				reloadType = 3;
			}
		}
		sendReloadDataBroadcast(reloadType, true, isEtaDelivered);
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

	}

	private int[] getMilkrunListIdsForEvent(String eventType) {
		int listIds[];
		switch (eventType) {
			case "event_loading":
				listIds = new int[loadingShipmentIds.size()];
				for (int i = 0; i < loadingShipmentIds.size(); i++) {
					listIds[i] = Integer.parseInt(loadingShipmentIds.get(i));
				}
				break;
			case "event_stop_loading":
				listIds = new int[stopLoadingShipmentIds.size()];
				for (int i = 0; i < stopLoadingShipmentIds.size(); i++) {
					listIds[i] = Integer.parseInt(stopLoadingShipmentIds.get(i));
				}
				break;
			case "event_finish_unloading":
				listIds = new int[finishUnloadingShipmentIds.size()];
				for (int i = 0; i < finishUnloadingShipmentIds.size(); i++) {
					listIds[i] = Integer.parseInt(finishUnloadingShipmentIds.get(i));
				}
				break;
			default:
				listIds = new int[unLoadingShipmentIds.size()];
				for (int i = 0; i < unLoadingShipmentIds.size(); i++) {
					listIds[i] = Integer.parseInt(unLoadingShipmentIds.get(i));
				}
		}
		return listIds;
	}

	private void updateMilkrunShipmentStatusId(int statusId) {
		for (ShipmentInfo shipmentInfo : shipmentInfoMilkRun.getMilkRunShipmentList()) {
			if (shipmentInfo.isSelected()) {
				shipmentInfo.setStatusId(statusId);
			}
		}
	}

	private void createLoadingUnloadingEventQueue(String eventType,
												  String latitude, String longitude) {
		currentDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

		int[] listIds = getMilkrunListIdsForEvent(eventType);

		switch (eventType) {
			case "event_loading":
				OPDatabaseHandler.getInstance(getApplicationContext())
						.createMilkrunLoadUnloadEventQueue("milkrun_event_loading", Arrays.toString(listIds),
								"", currentDateTime, latitude, longitude);


				OPDatabaseHandler.getInstance(getApplicationContext())
						.updateMilkrunShipmentStatusId(listIds, String.valueOf(13));

				Toast.makeText(
						UpdatePodSlimMilkrunActivity.this,
						OPLanguageHandler
								.getInstance(getApplicationContext())
								.getStringValue("toast_no_network_add_to_queue"),
						Toast.LENGTH_LONG).show();

				checkIsStopLoadingAvailable();

				if (isStopLoadAvailable) {
					loadUnloadButton.setVisibility(View.VISIBLE);
					loadUnloadButton.setEnabled(true);
					loadUnloadButton
							.setBackgroundResource(R.drawable.ripple_effect_main_button);
					updateBtn.setVisibility(View.GONE);
					loadUnloadButton.setText(OPLanguageHandler
							.getInstance(
									getApplicationContext())
							.getStringValue("button_stop_load_text"));
					updateMilkrunShipmentStatusId(13);
					sendReloadDataBroadcast(0, true, false);
					finish();
					overridePendingTransition(
							R.anim.push_right_in,
							R.anim.push_right_out);
				} else {
					updateBtn.setVisibility(View.VISIBLE);
					loadUnloadButton.setVisibility(View.GONE);
					isShipmentUpdated = true;
					updateMilkrunShipmentStatusId(13);
					validatePictureAvailability(false, false, false, false);
				}
				break;
			case "event_stop_loading":
				OPDatabaseHandler.getInstance(getApplicationContext())
						.createMilkrunLoadUnloadEventQueue("milkrun_event_stop_loading", Arrays.toString(listIds),
								"", currentDateTime, latitude, longitude);

				OPDatabaseHandler.getInstance(getApplicationContext())
						.updateMilkrunShipmentStatusId(listIds, String.valueOf(22));

				Toast.makeText(
						UpdatePodSlimMilkrunActivity.this,
						OPLanguageHandler
								.getInstance(getApplicationContext())
								.getStringValue("toast_no_network_add_to_queue"),
						Toast.LENGTH_LONG).show();

				updateBtn.setVisibility(View.VISIBLE);
				loadUnloadButton.setVisibility(View.GONE);
				isShipmentUpdated = true;
				updateMilkrunShipmentStatusId(22);
				validatePictureAvailability(false, false, false, false);
				break;
			case "event_unloading":
				OPDatabaseHandler.getInstance(getApplicationContext())
						.createMilkrunLoadUnloadEventQueue("milkrun_event_unloading", Arrays.toString(listIds),
								"", currentDateTime, latitude, longitude);


				OPDatabaseHandler.getInstance(getApplicationContext())
						.updateMilkrunShipmentStatusId(listIds, String.valueOf(14));

				Toast.makeText(
						UpdatePodSlimMilkrunActivity.this,
						OPLanguageHandler
								.getInstance(getApplicationContext())
								.getStringValue("toast_no_network_add_to_queue"),
						Toast.LENGTH_LONG).show();

				checkIsFinishUnloadingAvailable();

				if (isFinishUnloadingAvailable) {
					loadUnloadButton.setVisibility(View.VISIBLE);
					loadUnloadButton.setEnabled(true);
					loadUnloadButton
							.setBackgroundResource(R.drawable.ripple_effect_main_button);
					updateBtn.setVisibility(View.GONE);
					loadUnloadButton.setText(OPLanguageHandler
							.getInstance(
									getApplicationContext())
							.getStringValue("button_finish_unloading_text"));
					updateMilkrunShipmentStatusId(14);
					sendReloadDataBroadcast(1, true, false);
					finish();
					overridePendingTransition(
							R.anim.push_right_in,
							R.anim.push_right_out);
				} else {
					updateBtn.setVisibility(View.VISIBLE);
					loadUnloadButton.setVisibility(View.GONE);
					isShipmentUpdated = true;
					updateMilkrunShipmentStatusId(14);
					validatePictureAvailability(false, false, false, false);
				}
				break;
			case "event_finish_unloading":
				OPDatabaseHandler.getInstance(getApplicationContext())
						.createMilkrunLoadUnloadEventQueue("milkrun_event_finish_unloading",
								Arrays.toString(listIds), "", currentDateTime, latitude, longitude);


				OPDatabaseHandler.getInstance(getApplicationContext())
						.updateMilkrunShipmentStatusId(listIds, String.valueOf(24));

				Toast.makeText(
						UpdatePodSlimMilkrunActivity.this,
						OPLanguageHandler
								.getInstance(getApplicationContext())
								.getStringValue("toast_no_network_add_to_queue"),
						Toast.LENGTH_LONG).show();

				updateBtn.setVisibility(View.VISIBLE);
				loadUnloadButton.setVisibility(View.GONE);
				isShipmentUpdated = true;
				updateMilkrunShipmentStatusId(24);
				validatePictureAvailability(false, false, false, false);
				break;
		}
	}
}
