package com.zalritra.delivery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.zalritra.bean.OPSettingInfo;
import com.zalritra.bean.ShipmentInfo;
import com.zalritra.bean.ShipmentInfoMilkRun;
import com.zalritra.helper.OPAutoRefreshSettingReceiver;
import com.zalritra.helper.OPNetworkChangeReceiver;
import com.zalritra.httprequest.MainTask;
import com.zalritra.lang.OPLanguageHandler;
import com.zalritra.tools.OPQueueHandler;
import com.zalritra.undo.OPUndoManager;
import com.zalritra.undo.OPUndoTimer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class UpdatePodSlimMilkrunActivity extends Activity implements ReasonCodePopupWindow.FinishListener, OPNetworkChangeReceiver.OPNetworkStateCallBack, OPAutoRefreshSettingReceiver.OPAutoRefreshSettingInterface, MainTask.OPImageUploadListener, MyLocationManager.OPLocationUpdateListener
{
    public static final String TAG = "UpdatePodSMActivity";

    private static final int SELECT_PICTURE = 11;
    private static final int TAKE_PHOTO = 22;
    private Context context;
    private ShipmentInfoMilkRun shipmentInfoMilkRun;
    private TextView numOfShipmentLabel;
    private TextView address;
    private IntentFilter filterSwitchPhoneNum = new IntentFilter("com.zalritra.delivery.EDIT_PHONE_NUMBER_INTENT_FILTER");
    private SwitchPhoneNumberReceiver receiverSwitchPhoneNum;
    private String endCity = "";
    private String endDistrict = "";
    private String shipmentId;
    private RelativeLayout mapButton;
    private RelativeLayout editButton;
    private LinearLayout undoContainerView;
    private RelativeLayout progressLayout;
    private ImageView mapIcon;
    private TextView mapsButtonLabel;
    private ImageView editIcon;
    private TextView editButtonLabel;
    private ProgressBar undoProgressBar;
    private TextView undoProgressLabel;
    private TextView undoTitleLabel;
    private Typeface hurmeBoldFace;
    private int refreshSeconds;
    private boolean isRefreshEnabled = false;
    private boolean isOnline = true;
    private String currentDateTime = "";
    private LinearLayout milkrunContainerLayout;
    private List<ShipmentInfo> milkRunShipmentList;
    private int selectedShipmentNum = 0;

    private class SwitchPhoneNumberReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "IKT-UpdatePodSlimMilkrunActivity-Got switch phone number receiver..");
            finish();
        }
    }

    private TextView statusTV;
    private TextView cartonCount;
    private TextView pictureCount;
    private TextView pictureIcon;
    private Button setBtn;
    private Button loadUnloadButton;
    private Button backBtn;
    private TextView timeTV;
    private Button updateBtn;
    private String orderStatus = "";
    private static final int MY_PERMISSIONS_REQUEST_STORAGE = 3;
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 4;
    AlertDialog dialog;
    private boolean isPictureRequested;
    private String reasonCode = "";
    private String recipientName = "";
    private JSONArray deliveryPics;
    File picture = null;
    private List<File> picturePath = new ArrayList<>();
    private boolean IsUploaded = false;
    String PicDir = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/openport/photo/";
    private boolean isLoadingRequested;
    private boolean isUnloadingRequested;

    private Location mLocation;
    private String token = "";
    private List<String> fileIds = new ArrayList<>();
    private int maxAllowedPodNum;
    private JSONArray pickupPics;

    private boolean milkrunHasPicture = true;
    private int numOfPictures = 0;

    private List<String> loadingShipmentIds = new ArrayList<>();

    private List<String> unLoadingShipmentIds = new ArrayList<>();

    private boolean isShipmentUpdated = false;
    private boolean isStopLoadAvailable = false;
    private List<String> stopLoadingShipmentIds = new ArrayList<>();
    private boolean isFinishUnloadingAvailable = false;
    private List<String> finishUnloadingShipmentIds = new ArrayList<>();

    private boolean isStorageAlertDisplayed = false;
    private ProgressBar uploadImageProgressbar;
    private String shipNumber;
    private String cameraMode = "camera_mode_photo";

    private View.OnClickListener clickListener=new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            final String latitude;
            final String longitude;

            if (mLocation != null) {
                latitude = String.valueOf(mLocation.getLatitude());
                longitude = String.valueOf(mLocation.getLongitude());
            } else {
                latitude = OPSettingInfo.getLatitude(getApplicationContext());
                longitude = OPSettingInfo.getLongitude(getApplicationContext());
            }

            if(v.getId() == R.id.map_pod_button)
            {
                if (OPSettingInfo.isCountryStored(getApplicationContext())){
                    OPSettingInfo.getCountry(getApplicationContext());
                }

                Intent i = new Intent(UpdatePodSlimMilkrunActivity.this, MapsActivity.class);
                i.putExtra("fromSlim", "yes");
                i.putExtra("shipment_milk_run", shipmentInfoMilkRun);
                startActivity(i);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
            else if(v.getId() == R.id.edit_pod_button)
            {
                editButton.setEnabled(false);
                progressLayout.setVisibility(View.GONE);
                Intent i = new Intent(UpdatePodSlimMilkrunActivity.this, UpdatePodMilkrunActivity.class);
                i.putExtra("fromSlim", "yes");
                i.putExtra("shipment_milk_run", shipmentInfoMilkRun);
                i.putExtra("address", address.getText().toString());
                startActivity(i);
                UpdatePodSlimMilkrunActivity.this.finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
            else
                switch(v.getId())
                {
                    case R.id.undo_container_layout:
                        Log.d(TAG, "onClick: IKT-undo is clicked");
                        OPUndoTimer undoTimer = null;
                        if((undoTimer = OPUndoManager.getInstance().findUndoTimerForShipmentId(getMilkrunShipmentId())) != null)
                        {
                            undoTimer.stop();
                            ShipmentInfoMilkRun shipment = undoTimer.getUndoInfo().getShipmentInfoMilkRun();
                            reloadActivity(shipment);
                        }
                        break;

                    case R.id.updatepod_setBtn:
                        Intent i11 = new Intent(UpdatePodSlimMilkrunActivity.this, SettingActivity.class);
                        startActivity(i11);

                        overridePendingTransition(R.anim.bottomin, R.anim.normal);
                        break;

                    case R.id.update_picture_icon:
                    case R.id.update_picture_count:

                        pictureIcon.setEnabled(false);
                        pictureCount.setEnabled(false);

                        if(selectedShipmentNum == 0)
                        {
                            Toast.makeText(UpdatePodSlimMilkrunActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("milkrun_select_shipment_toast"), Toast.LENGTH_SHORT).show();
                            pictureIcon.setEnabled(true);
                            pictureCount.setEnabled(true);
                        }
                        else if(numOfPictures < maxAllowedPodNum)
                        {
                            if(!isFinishing())
                            {
                                openCameraActivity();
                            }
                        }
                        else
                        {
                            String maxPicAllowedToast = String.format(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("max_picture_allowed_toast"), maxAllowedPodNum);
                            Toast.makeText(UpdatePodSlimMilkrunActivity.this, maxPicAllowedToast, Toast.LENGTH_SHORT).show();
                            pictureIcon.setEnabled(true);
                            pictureCount.setEnabled(true);
                        }
                        break;

                    case R.id.btn_update:
                        if ("DELIVERED".equals(orderStatus)) {
                            finish();
                            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                        }
                        else if (isPodTwoDotO()) {
                            Toast.makeText(UpdatePodSlimMilkrunActivity.this,
                                    OPLanguageHandler.getInstance(getApplicationContext())
                                            .getStringValue("pod_2_0_milkrun_toast"),
                                    Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            if(!IsUploaded)
                            {
                                if(!isFinishing())
                                {
                                    if (SystemUtils.getAvailableSpaceInMB() > 100) {
                                        Toast.makeText(UpdatePodSlimMilkrunActivity.this,
                                                OPLanguageHandler.getInstance(getApplicationContext())
                                                        .getStringValue("dialog_picture_required_message"),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                    openCameraActivity();
                                }
                            }
                            else
                            {
                                updateBtn.setEnabled(false);
                                if (selectedShipmentNum > 0) {
                                    if (orderStatus.equals("ETA")) {
                                        if (isSignatureEnabled()) {
                                            Utils.showSignaturePad(UpdatePodSlimMilkrunActivity.this, "", "", Integer.parseInt(cartonCount.getText().toString()), null, shipmentInfoMilkRun);
                                        } else {
                                            processUpdatePod();
                                        }
                                    } else {
                                        processUpdatePod();
                                    }
                                } else {
                                    Toast.makeText(UpdatePodSlimMilkrunActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("milkrun_select_shipment_toast"), Toast.LENGTH_SHORT).show();
                                    updateBtn.setEnabled(true);
                                }
                            }
                        }

                        break;

                    case R.id.btn_load_unload:
                        if (selectedShipmentNum > 0) {
                            // The action follows the button's current label

                            if(loadUnloadButton.getText().equals(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("button_load_text")))
                            {
                                if(isOnline)
                                {
                                    if(OPQueueHandler.getInstance().isQueueAvailableForShipment(getApplicationContext(), getMilkrunShipmentIds()))
                                    {
                                        createLoadingUnloadingEventQueue("event_loading", latitude, longitude);
                                    }
                                    else
                                    {
                                        if(OPSettingInfo.isUndoEnabled(getApplicationContext()))
                                        {
                                            createUndoEvent("load");
                                        }
                                        else
                                        {
                                            updateLoadingUnloadingEvent("event_loading", latitude, longitude);
                                        }
                                    }
                                }
                                else
                                {
                                    if(OPSettingInfo.isUndoEnabled(getApplicationContext()))
                                    {
                                        createUndoEvent("load");
                                    }
                                    else
                                    {
                                        createLoadingUnloadingEventQueue("event_loading", latitude, longitude);
                                    }
                                }
                            }
                            else if(loadUnloadButton.getText().equals(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("button_unload_text")))
                            {
                                if(isOnline)
                                {
                                    if(OPQueueHandler.getInstance().isQueueAvailableForShipment(getApplicationContext(), getMilkrunShipmentIds()))
                                    {
                                        createLoadingUnloadingEventQueue("event_unloading", latitude, longitude);
                                    }
                                    else
                                    {
                                        if(OPSettingInfo.isUndoEnabled(getApplicationContext()))
                                        {
                                            createUndoEvent("unload");
                                        }
                                        else
                                        {
                                            updateLoadingUnloadingEvent("event_unloading", latitude, longitude);
                                        }
                                    }
                                }
                                else
                                {
                                    if(OPSettingInfo.isUndoEnabled(getApplicationContext()))
                                    {
                                        createUndoEvent("unload");
                                    }
                                    else
                                    {
                                        createLoadingUnloadingEventQueue("event_unloading", latitude, longitude);
                                    }
                                }
                            }
                            else if(loadUnloadButton.getText().equals(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("button_stop_load_text"))) {

                                if(isOnline)
                                {
                                    if(OPQueueHandler.getInstance().isQueueAvailableForShipment(getApplicationContext(), getMilkrunShipmentIds()))
                                    {
                                        createLoadingUnloadingEventQueue("event_stop_loading", latitude, longitude);
                                    }
                                    else
                                    {
                                        if(OPSettingInfo.isUndoEnabled(getApplicationContext()))
                                        {
                                            createUndoEvent("stopload");
                                        }
                                        else
                                        {
                                            updateLoadingUnloadingEvent("event_stop_loading", latitude, longitude);
                                        }
                                    }
                                }
                                else
                                {
                                    if(OPSettingInfo.isUndoEnabled(getApplicationContext()))
                                    {
                                        createUndoEvent("stopload");
                                    }
                                    else
                                    {
                                        createLoadingUnloadingEventQueue("event_stop_loading", latitude, longitude);
                                    }
                                }
                            }
                            else if(loadUnloadButton.getText().equals(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("button_finish_unloading_text"))) {

                                if(isOnline)
                                {
                                    if(OPQueueHandler.getInstance().isQueueAvailableForShipment(getApplicationContext(), getMilkrunShipmentIds()))
                                    {
                                        createLoadingUnloadingEventQueue("event_finish_unloading", latitude, longitude);
                                    }
                                    else
                                    {
                                        if(OPSettingInfo.isUndoEnabled(getApplicationContext()))
                                        {
                                            createUndoEvent("finishunload");
                                        }
                                        else
                                        {
                                            updateLoadingUnloadingEvent("event_finish_unloading", latitude, longitude);
                                        }
                                    }
                                }
                                else
                                {
                                    if(OPSettingInfo.isUndoEnabled(getApplicationContext()))
                                    {
                                        createUndoEvent("finishunload");
                                    }
                                    else
                                    {
                                        createLoadingUnloadingEventQueue("event_finish_unloading", latitude, longitude);
                                    }
                                }
                            }
                        }
                        else
                        {
                            Toast.makeText(UpdatePodSlimMilkrunActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("milkrun_select_shipment_toast"), Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case R.id.updatepod_backBtn:

                        proceedBackNavigation();


                        break;
                }

        }


    };

}
