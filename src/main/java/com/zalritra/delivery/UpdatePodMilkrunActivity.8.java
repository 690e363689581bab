package com.zalritra.delivery;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.zalritra.bean.ShipmentInfo;
import com.zalritra.bean.ShipmentInfoMilkRun;
import com.zalritra.helper.OPAutoRefreshSettingReceiver;
import com.zalritra.helper.OPNetworkChangeReceiver;
import com.zalritra.httprequest.MainTask;
import com.zalritra.lang.OPLanguageHandler;
import com.zalritra.tools.OPDatabaseHandler;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class UpdatePodMilkrunActivity extends Activity implements ReasonCodePopupWindow.FinishListener,
		OPNetworkChangeReceiver.OPNetworkStateCallBack, OPAutoRefreshSettingReceiver.OPAutoRefreshSettingInterface,
		MainTask.OPImageUploadListener, MyLocationManager.OPLocationUpdateListener {
	private ShipmentInfoMilkRun shipmentInfoMilkRun;
	private boolean isShipmentUpdated = false;
	private boolean isStopLoadAvailable = false;
	private boolean isFinishUnloadingAvailable = false;
	private Button loadUnloadButton;
	private LinearLayout actualCountValLayout;
	private LinearLayout loaderRecipientLayout;
	private RelativeLayout uploadImageLayout;
	private LinearLayout updateAndUndeliverLayout;
	private LinearLayout layout2;
	private Button updateBtn;
	private Button undeliverableBtn;

	/**
	 * To create milkrun load-unload event queue and update shipment status id
	 */
	private void createLoadUnloadingEventQueue(String eventKeyword, String note, String reasonCodeId) {
		// get current date time
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = df.format(new Date());
		switch (eventKeyword) {
			case "event_loading":

				int[] shipmentLoadIdArray = new int[shipmentInfoMilkRun.getMilkRunShipmentList().size()];
				for (int i = 0; i < shipmentInfoMilkRun.getMilkRunShipmentList().size(); i++)
					shipmentLoadIdArray[i] = Integer.parseInt(((ShipmentInfo) shipmentInfoMilkRun.getMilkRunShipmentList().get(i)).getId());

				OPDatabaseHandler.getInstance(getApplicationContext()).createMilkrunLoadUnloadEventQueue("milkrun_event_loading",
						Arrays.toString(shipmentLoadIdArray), "", date, note, reasonCodeId);

				OPDatabaseHandler.getInstance(getApplicationContext()).updateMilkrunShipmentStatusId(shipmentLoadIdArray,
						String.valueOf(13));

				Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_no_network_add_to_queue"),
						Toast.LENGTH_LONG).show();
				checkIsStopLoadingAvailable();
				if(isStopLoadAvailable){
					updateBtn.setVisibility(View.GONE);
					loadUnloadButton.setVisibility(View.VISIBLE);
					loadUnloadButton.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("button_stop_load_text"));
					loadUnloadButton.setBackgroundResource(R.drawable.ripple_effect_main_button);
					loadUnloadButton.setEnabled(true);
					updateMilkrunShipmentStatusId(13);
					sendReloadDataBroadcast(0 , true,false);
					finish();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

				}else {
					updateBtn.setVisibility(View.VISIBLE);
					updateAndUndeliverLayout.setVisibility(View.VISIBLE);
					undeliverableBtn.setVisibility(View.GONE);
					loadUnloadButton.setVisibility(View.GONE);
					layout2.setVisibility(View.VISIBLE);
					actualCountValLayout.setVisibility(View.VISIBLE);
					loaderRecipientLayout.setVisibility(View.VISIBLE);
					uploadImageLayout.setVisibility(View.VISIBLE);
					isShipmentUpdated = true;
					updateMilkrunShipmentStatusId(13);
				}

				break;

			case "event_unloading":
				int[] shipmentDeliveredIdArray = new int[shipmentInfoMilkRun.getMilkRunShipmentList().size()];
				for (int i = 0; i < shipmentInfoMilkRun.getMilkRunShipmentList().size(); i++)
					shipmentDeliveredIdArray[i] = Integer.parseInt(((ShipmentInfo) shipmentInfoMilkRun.getMilkRunShipmentList().get(i)).getId());

				OPDatabaseHandler.getInstance(getApplicationContext()).createMilkrunLoadUnloadEventQueue("milkrun_event_unloading",
						Arrays.toString(shipmentDeliveredIdArray), "", date, note, reasonCodeId);

				OPDatabaseHandler.getInstance(getApplicationContext()).updateMilkrunShipmentStatusId(shipmentDeliveredIdArray,
						String.valueOf(14));

				Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_no_network_add_to_queue"),
						Toast.LENGTH_LONG).show();
				checkIsFinishUnloadingAvailable();
				if(isFinishUnloadingAvailable){
					updateBtn.setVisibility(View.GONE);
					loadUnloadButton.setVisibility(View.VISIBLE);
					loadUnloadButton.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("button_finish_unloading_text"));

					loadUnloadButton.setBackgroundResource(R.drawable.ripple_effect_main_button);
					loadUnloadButton.setEnabled(true);

					updateMilkrunShipmentStatusId(14);
					sendReloadDataBroadcast(1 , true,false);
					finish();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

				}else {
					updateBtn.setVisibility(View.VISIBLE);
					updateAndUndeliverLayout.setVisibility(View.VISIBLE);
					undeliverableBtn.setVisibility(View.GONE);
					loadUnloadButton.setVisibility(View.GONE);
					layout2.setVisibility(View.VISIBLE);
					actualCountValLayout.setVisibility(View.VISIBLE);
					loaderRecipientLayout.setVisibility(View.VISIBLE);
					uploadImageLayout.setVisibility(View.VISIBLE);
					isShipmentUpdated = true;
					updateMilkrunShipmentStatusId(14);

				}

				break;
			case "event_stop_loading":
				
				int[] shipmentStopLoadingIdArray = getMilkrunListIdsForEvent(eventKeyword);
				OPDatabaseHandler.getInstance(getApplicationContext()).createMilkrunLoadUnloadEventQueue("milkrun_event_stop_loading",
						Arrays.toString(shipmentStopLoadingIdArray), "", date, note, reasonCodeId);

				OPDatabaseHandler.getInstance(getApplicationContext()).updateMilkrunShipmentStatusId(shipmentStopLoadingIdArray,
						String.valueOf(22));

				Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_no_network_add_to_queue"),
						Toast.LENGTH_LONG).show();
				updateBtn.setVisibility(View.VISIBLE);
				updateAndUndeliverLayout.setVisibility(View.VISIBLE);
				undeliverableBtn.setVisibility(View.GONE);
				loadUnloadButton.setVisibility(View.GONE);
				layout2.setVisibility(View.VISIBLE);
				actualCountValLayout.setVisibility(View.VISIBLE);
				loaderRecipientLayout.setVisibility(View.VISIBLE);
				uploadImageLayout.setVisibility(View.VISIBLE);
				isShipmentUpdated = true;
				updateMilkrunShipmentStatusId(22);
				
				break;
			case "event_finish_unloading":
				int[] shipmentFinishUnloadingIdArray = getMilkrunListIdsForEvent(eventKeyword);

				OPDatabaseHandler.getInstance(getApplicationContext()).createMilkrunLoadUnloadEventQueue("milkrun_event_finish_unloading",
						Arrays.toString(shipmentFinishUnloadingIdArray), "", date, note, reasonCodeId);

				OPDatabaseHandler.getInstance(getApplicationContext()).updateMilkrunShipmentStatusId(shipmentFinishUnloadingIdArray,
						String.valueOf(24));

				Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_no_network_add_to_queue"),
						Toast.LENGTH_LONG).show();
				updateBtn.setVisibility(View.VISIBLE);
				updateAndUndeliverLayout.setVisibility(View.VISIBLE);
				undeliverableBtn.setVisibility(View.GONE);
				loadUnloadButton.setVisibility(View.GONE);
				layout2.setVisibility(View.VISIBLE);
				actualCountValLayout.setVisibility(View.VISIBLE);
				loaderRecipientLayout.setVisibility(View.VISIBLE);
				uploadImageLayout.setVisibility(View.VISIBLE);
				isShipmentUpdated = true;
				updateMilkrunShipmentStatusId(24);
				
				break;
		}

	}

}
