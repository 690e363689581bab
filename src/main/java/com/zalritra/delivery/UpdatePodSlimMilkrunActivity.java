/*
 * Runs one milk-run stop. The ShipmentInfoMilkRun from the intent is listed with checkboxes, and
 * the driver takes proof-of-delivery pictures, sends load, stop-load, unload and finish-unload
 * events, and submits a pickup or delivery for the selected shipments. Each action goes out in one
 * of three ways: a direct MainTask request, a local OPDatabaseHandler queue row, or an
 * OPUndoManager event. Network state, pending queue rows and the undo setting decide which.
 * orderStatus, read from the first shipment, picks nearly every branch, and the shared isSelected
 * flags pick the ids. Selection changes run updateMilkrunCount, checkLoadingUnloadingStatus, then
 * setupButtonsAndLabels; finished actions broadcast a reload tab and close.
 */
package com.zalritra.delivery;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.google.gson.Gson;
import com.zalritra.bean.OPSettingInfo;
import com.zalritra.bean.OPUserInfo;
import com.zalritra.bean.ShipmentInfo;
import com.zalritra.bean.ShipmentInfoMilkRun;
import com.zalritra.bean.event.OPDeliveryInfo;
import com.zalritra.bean.event.OPLoadUnloadMilkrunInfo;
import com.zalritra.bean.event.OPPickupInfo;
import com.zalritra.bean.queue.OPePodQueueInfo;
import com.zalritra.bean.undo.OPUndoInfo;
import com.zalritra.bean.undo.OPUndoPicInfo;
import com.zalritra.helper.OPAutoRefreshSettingReceiver;
import com.zalritra.helper.OPImageUploadingUtils;
import com.zalritra.helper.OPNetworkChangeReceiver;
import com.zalritra.httprequest.Api;
import com.zalritra.httprequest.MainTask;
import com.zalritra.lang.OPLanguageHandler;
import com.zalritra.ocr.OPDocumentRecognizer;
import com.zalritra.tools.OPDatabaseHandler;
import com.zalritra.tools.OPImageCompressor;
import com.zalritra.tools.OPQueueHandler;
import com.zalritra.undo.OPUndoManager;
import com.zalritra.undo.OPUndoTimer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides being the screen, the class answers five callback contracts: the reason-code popup
 * finishing, network state changes, stored auto-refresh settings, MainTask image upload progress,
 * and location updates from MyLocationManager.
 */
public class UpdatePodSlimMilkrunActivity extends Activity implements ReasonCodePopupWindow.FinishListener, OPNetworkChangeReceiver.OPNetworkStateCallBack, OPAutoRefreshSettingReceiver.OPAutoRefreshSettingInterface, MainTask.OPImageUploadListener, MyLocationManager.OPLocationUpdateListener
{
    /**
     * Log tag for this screen; most log calls below pass the same text as a literal instead of
     * this constant.
     */
    public static final String TAG = "UpdatePodSMActivity";

    /**
     * Request code for the gallery picker started by askForPictureDialog; onActivityResult
     * compresses the chosen image when a result comes back with this code.
     */
    private static final int SELECT_PICTURE = 11;
    /**
     * Request code for the camera intent from openCamera; on this code onActivityResult reads the
     * photo from the picture field. A third code, the literal 34, brings back a signature file
     * path.
     */
    private static final int TAKE_PHOTO = 22;
    private Context context;
    /**
     * The group passed in under "shipment_milk_run". Its ShipmentInfo objects are changed in place
     * (selection, status ids, picture lists). The whole object is forwarded to the edit, map and
     * detail screens and copied into undo events.
     */
    private ShipmentInfoMilkRun shipmentInfoMilkRun;
    private TextView numOfShipmentLabel;
    private TextView address;
    /**
     * Action this screen listens for; any broadcast with it closes the screen through
     * SwitchPhoneNumberReceiver.
     */
    private IntentFilter filterSwitchPhoneNum = new IntentFilter("com.zalritra.delivery.EDIT_PHONE_NUMBER_INTENT_FILTER");
    private SwitchPhoneNumberReceiver receiverSwitchPhoneNum;
    /**
     * Set in onCreate from the address being shown: endCity gets the city and endDistrict gets
     * line1. They come from the pickup side when orderStatus is ETD and from the delivery side
     * otherwise.
     */
    private String endCity = "";
    private String endDistrict = "";
    private String shipmentId;
    private RelativeLayout mapButton;
    private RelativeLayout editButton;
    /**
     * Undo banner. It is visible only while OPUndoManager holds a timer for the current
     * selected-id key, and it is handed to that timer so the countdown and progress draw here.
     */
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
    /**
     * Refresh interval in seconds. onCreate computes it together with isRefreshEnabled, and
     * autoRefreshSettingDidStored recomputes it; an empty setting falls back to 300.
     */
    private int refreshSeconds;
    private boolean isRefreshEnabled = false;
    /**
     * Starts true and turns false when the network type reads "0", either in onCreate or in
     * onNetworkStateChange. The action paths read it to choose between a direct request and the
     * local queue.
     */
    private boolean isOnline = true;
    /**
     * Timestamp in yyyy-MM-dd HH:mm:ss, refreshed just before each queue row is written.
     */
    private String currentDateTime = "";
    private LinearLayout milkrunContainerLayout;
    /**
     * Captured once in onCreate; several other methods call getMilkRunShipmentList() on the group
     * again instead of using this field.
     */
    private List<ShipmentInfo> milkRunShipmentList;
    // Milkrun update for selected shipment
    private int selectedShipmentNum = 0;

    /**
     * Closes this screen when the phone-number switch broadcast arrives. It is registered in
     * onCreate with filterSwitchPhoneNum and unregistered in onDestroy.
     */
    private class SwitchPhoneNumberReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "IKT-UpdatePodSlimMilkrunActivity-Got switch phone number receiver..");
            finish();
        }
    }

    /**
     * Progress caption shown together with progressLayout while loadData waits for the server.
     */
    private TextView statusTV;
    /**
     * Holds the carton total for the selected shipments. The signature pad call and the pickup and
     * pod undo events read it back with Integer.parseInt, so it must contain plain digits only.
     */
    private TextView cartonCount;
    /**
     * Shows pictures taken against the limit, such as "2/5"; tapping it acts like tapping the
     * picture icon.
     */
    private TextView pictureCount;
    private TextView pictureIcon;
    private Button setBtn;
    /**
     * Its current label, not a separate field, tells the click handler which load or unload event
     * to send.
     */
    private Button loadUnloadButton;
    private Button backBtn;
    private TextView timeTV;
    private Button updateBtn;
    /**
     * Status of the first shipment, read in onCreate. "ETD", "ETA" and "DELIVERED" select branches
     * throughout the class; any other value falls to the default cases.
     */
    private String orderStatus = "";
    private static final int MY_PERMISSIONS_REQUEST_STORAGE = 3;
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 4;
    /**
     * Last announcement dialog built from a server reply. Its OK button dismisses whatever dialog
     * this field holds at that moment.
     */
    AlertDialog dialog;
    /**
     * True when at least one shipment asks for a pickup picture under ETD or a delivery picture
     * under ETA.
     */
    private boolean isPictureRequested;
    /**
     * Sent with pickup and delivery requests, queue rows and undo entities; it starts as an empty
     * string.
     */
    private String reasonCode = "";
    private String recipientName = "";
    /**
     * Delivery pictures of the first shipment as parsed in onCreate, later refreshed by
     * updateShipmentInfoPicture; the array's length feeds the picture count.
     */
    private JSONArray deliveryPics;
    /**
     * File that openCamera tells the camera to write. onActivityResult reads it back, so it must
     * still hold that file when the photo result arrives.
     */
    File picture = null;
    private List<File> picturePath = new ArrayList<>();
    /**
     * Gate for the update button: while false, tapping update opens the camera instead of
     * submitting. It becomes true when no picture is required, or after a picture is queued,
     * uploaded or stored for undo.
     */
    private boolean IsUploaded = false;
    /**
     * Folder the image layout methods search for <fileId>.jpg; openCamera writes new photos to the
     * same path.
     */
    String PicDir = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/openport/photo/";
    /**
     * Set by checkLoadingUnloadingStatus. Under ETD it is true when a selected shipment still
     * needs a loading event; under other statuses it copies the first shipment's flag.
     */
    private boolean isLoadingRequested;
    private boolean isUnloadingRequested;

    /**
     * Latest fix from onNewLocationUpdate. While it is null, every event falls back to the
     * latitude and longitude stored in OPSettingInfo.
     */
    private Location mLocation;
    private String token = "";
    /**
     * Server file ids collected by uploadFile after each 202 reply.
     */
    private List<String> fileIds = new ArrayList<>();
    /**
     * Picture limit, read from the first shipment in onCreate. The picture icon refuses new photos
     * once numOfPictures reaches it.
     */
    private int maxAllowedPodNum;
    /**
     * Pickup pictures of the first shipment, parsed in onCreate and refreshed by
     * updateShipmentInfoPicture.
     */
    private JSONArray pickupPics;

    /**
     * Cleared in onCreate when any shipment lacks the picture list its status needs; while it is
     * false, the starting picture count stays 0.
     */
    private boolean milkrunHasPicture = true;
    /**
     * Counter behind the "n/max" label. onCreate seeds it from JSON and then raises it for
     * restored undo and queued pictures; each new picture adds one.
     */
    private int numOfPictures = 0;

    /**
     * Ids of selected shipments eligible for each event, rebuilt by checkLoadingUnloadingStatus.
     * getMilkrunListIdsForEvent turns these lists into int arrays for queue rows and database
     * status updates.
     */
    private List<String> loadingShipmentIds = new ArrayList<>();

    private List<String> unLoadingShipmentIds = new ArrayList<>();

    /**
     * Set once any event or submission has succeeded or been queued. Back navigation then asks the
     * list screens to refresh from the server.
     */
    private boolean isShipmentUpdated = false;
    /**
     * Set when a selected shipment may still send stop-loading; the matching ids are gathered in
     * stopLoadingShipmentIds.
     */
    private boolean isStopLoadAvailable = false;
    private List<String> stopLoadingShipmentIds = new ArrayList<>();
    /**
     * Set when a selected shipment may still send finish-unloading; the matching ids are gathered
     * in finishUnloadingShipmentIds.
     */
    private boolean isFinishUnloadingAvailable = false;
    private List<String> finishUnloadingShipmentIds = new ArrayList<>();

    /**
     * True while the low-storage alert shown by onCreate is the latest one. openCameraActivity
     * clears it once instead of stacking a second alert.
     */
    private boolean isStorageAlertDisplayed = false;
    private ProgressBar uploadImageProgressbar;
    /**
     * Passed as the shipment number to the pickup and delivery queue rows; onCreate sets it to an
     * empty string.
     */
    private String shipNumber;
    // Current camera mode; document mode marks queued uploads as "Document"
    private String cameraMode = "camera_mode_photo";

    /**
     * One listener serves every button on the screen. It settles the coordinates first so the load
     * and unload branches can pass them on.
     */
    private View.OnClickListener clickListener=new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            final String latitude;
            final String longitude;

            // Uses the live fix when one is known; otherwise the coordinates last stored in
            // OPSettingInfo.
            if (mLocation != null) {
                latitude = String.valueOf(mLocation.getLatitude());
                longitude = String.valueOf(mLocation.getLongitude());
            } else {
                latitude = OPSettingInfo.getLatitude(getApplicationContext());
                longitude = OPSettingInfo.getLongitude(getApplicationContext());
            }

            // Map and edit both forward the whole group with the "fromSlim" marker; only edit
            // closes this screen afterwards.
            if(v.getId() == R.id.map_pod_button)
            {
                if (OPSettingInfo.isCountryStored(getApplicationContext())){
                    OPSettingInfo.getCountry(getApplicationContext());
                }

                Intent i = new Intent(UpdatePodSlimMilkrunActivity.this, com.zalritra.vrp.OPVrpMapsActivity.class);
                i.putExtra("fromSlim", "yes");
                i.putExtra("shipment_milk_run", shipmentInfoMilkRun);
                startActivity(i);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
            else if(v.getId() == R.id.edit_pod_button)
            {
                // Disabling edit first keeps a second tap from starting the editor again while
                // this screen finishes. The shown address text is passed along with the group.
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
                    // Undo stops the timer found for the selected ids. It then restarts this
                    // screen with the group snapshot saved in the undo event, which reloadActivity
                    // also writes back to the database.
                    case R.id.undo_container_layout:
                        Log.d(TAG, "onClick: IKT-undo is clicked");
                        OPUndoTimer undoTimer = null;
                        // The lookup uses the selected-id key, so the timer is found only while
                        // the same shipments are checked as when the event was made.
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

                        // Both picture views stay disabled until a branch below re-enables them,
                        // or until onActivityResult or the camera permission result does; this
                        // blocks a second camera launch from a double tap.
                        pictureIcon.setEnabled(false);
                        pictureCount.setEnabled(false);

                        // With nothing selected only a toast appears. Below the limit the camera
                        // opens. At the limit, for example 5 of 5, a toast shows with the limit
                        // filled into its text.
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
                                // isFinishing keeps the camera from starting while the screen is
                                // closing.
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
                        // On a delivered group the update button reads back (setupButtonsAndLabels
                        // gives it that label) and just closes the screen.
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
                            // With no picture yet, the camera opens instead of submitting. The
                            // hint toast appears only with more than 100 MB free, because below
                            // that openCameraActivity shows the storage alert instead.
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
                                // Disabled to block a second submit. The 403 reply, the failure
                                // paths of loadData and a cancelled signature result (code 34)
                                // re-enable it.
                                updateBtn.setEnabled(false);
                                if (selectedShipmentNum > 0) {
                                    // An ETA group with signature enabled on any shipment goes
                                    // through the signature pad. Its result returns under code 34,
                                    // is compressed as a signature, and then triggers
                                    // processUpdatePod. Every other case submits at once.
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
                        // The four label branches share one rule. Online with queue rows still
                        // pending for the group, the event is queued behind them. Online
                        // otherwise, it becomes an undo event when undo is on, else a direct
                        // request. Offline, it becomes an undo event when undo is on, else a queue
                        // row. Undo takes short names such as "load"; the other paths take
                        // "event_*" names.
                        if (selectedShipmentNum > 0) {
                            // The action follows the button's current label

                            if(loadUnloadButton.getText().equals(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("button_load_text")))
                            {
                                if(isOnline)
                                {
                                    // Checked with the key built from all shipment ids, so while
                                    // any row for this group is still queued, new events join the
                                    // queue too.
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

                    // The back button and onBackPressed share proceedBackNavigation, which picks
                    // the list tab to reload.
                    case R.id.updatepod_backBtn:

                        proceedBackNavigation();


                        break;
                }

        }


    };

    /**
     * The group and its list are read first, because the picture rules, address, counts and
     * buttons all come from them. Views are bound before updateMilkrunCount, which writes labels
     * and button state. Restoring undo and queued picture counts comes last, after the
     * phone-number receiver is registered.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_viewpod_slim_milkrun_layout_v2);
        MainApplication.getInstance().addActivity(this);
        context = this;
        // Registers this screen for auto-refresh setting changes; autoRefreshSettingDidStored
        // receives them.
        OPAutoRefreshSettingReceiver.init(getApplicationContext(), this);
        hurmeBoldFace = Typeface.createFromAsset(getAssets(), "HurmeGeometricSans-Bold.ttf");

        // A missing "shipment_milk_run" extra leaves the group null and the next line throws, so
        // every caller must supply it.
        Intent milkrunIntent = getIntent();
        shipmentInfoMilkRun = milkrunIntent.getParcelableExtra("shipment_milk_run");
        milkRunShipmentList = shipmentInfoMilkRun.getMilkRunShipmentList();

        editButtonLabel = findViewById(R.id.edit_button_label);
        mapsButtonLabel = findViewById(R.id.maps_button_label);
        editButtonLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("edit_details").toUpperCase());
        mapsButtonLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("show_maps").toUpperCase());
        editButtonLabel.setTypeface(hurmeBoldFace);
        mapsButtonLabel.setTypeface(hurmeBoldFace);

        editIcon = findViewById(R.id.edit_icon);
        mapIcon = findViewById(R.id.map_icon);

        // Icons start in the primary colour; setEditAndMapsButtonEnabled switches them to the
        // disabled colour when nothing is selected.
        editIcon.setImageDrawable(Utils.changeDrawableColor(getApplicationContext(), R.drawable.ic_edit, R.color.colorPrimary));
        mapIcon.setImageDrawable(Utils.changeDrawableColor(getApplicationContext(), R.drawable.ic_maps, R.color.colorPrimary));

        TextView tvTitle = (TextView) findViewById(R.id.tv_updatepod_title);
        timeTV = (TextView) findViewById(R.id.update_time);
        updateBtn = (Button) findViewById(R.id.btn_update);
        // Starts disabled. setupButtonsAndLabels, or a restored undo or queued picture, enables it
        // later.
        updateBtn.setEnabled(false);
        backBtn = (Button) findViewById(R.id.updatepod_backBtn);
        setBtn = (Button) findViewById(R.id.updatepod_setBtn);
        setBtn.setVisibility(View.GONE);
        loadUnloadButton = (Button) findViewById(R.id.btn_load_unload);
        // Hidden until checkLoadingUnloadingStatus decides a load or unload step is due.
        loadUnloadButton.setVisibility(View.GONE);
        updateBtn.setTypeface(hurmeBoldFace);
        loadUnloadButton.setTypeface(hurmeBoldFace);

        undoContainerView = (LinearLayout) findViewById(R.id.undo_container_layout);
        undoProgressBar = (ProgressBar) findViewById(R.id.undo_progress_bar);
        undoProgressLabel = (TextView) findViewById(R.id.undo_progress_label);
        undoTitleLabel = (TextView) findViewById(R.id.undo_button_label);
        undoTitleLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("undo_button_title").toUpperCase());

        undoContainerView.setOnClickListener(clickListener);

        // A timer may still be running from an earlier instance of this screen; rebinding its
        // views lets the countdown continue here. Pickup and pickupsku timers are also given the
        // load button.
        OPUndoTimer optTimer = OPUndoManager.getInstance().findUndoTimerForShipmentId(getMilkrunShipmentId());

        if (null != optTimer)
        {
            undoContainerView.setVisibility(View.VISIBLE);
            optTimer.setContainerView(undoContainerView);
            optTimer.setProgressLabel(undoProgressLabel);
            optTimer.setProgressBar(undoProgressBar);
            Log.d("UpdatePodSMActivity", "onCreate: IKT-undo type: " + optTimer.getUndoInfo().getEventType());

            if (optTimer.getUndoInfo().getEventType().equals("pickup") || optTimer.getUndoInfo().getEventType().equals("pickupsku"))
            {
                optTimer.setActionButton(loadUnloadButton);
            }
        }
        else
        {
            undoContainerView.setVisibility(View.GONE);
        }
        // The limit and the status both come from the first shipment, so the list must not be
        // empty; get(0) throws otherwise.
        maxAllowedPodNum = milkRunShipmentList.get(0).getMaxPictures();
        Log.d("UpdatePodSMActivity", "IKT-maxAllowedPodNum: " + maxAllowedPodNum);

        // The login token is handed to image loader tasks that fetch pictures missing on the
        // device.
        token = OPUserInfo.getToken(getApplicationContext());
        shipNumber = "";

        orderStatus = milkRunShipmentList.get(0).getShipmentStatus();

        // Stops at the first shipment missing the list its status needs: pickup pictures for ETD,
        // delivery pictures for ETA, both for DELIVERED. Any other status leaves the flag true.
        for (ShipmentInfo shipmentInfo : shipmentInfoMilkRun.getMilkRunShipmentList())
        {
            if ("ETD".equals(orderStatus))
            {
                if ((shipmentInfo.getPickupPics() == null) || (shipmentInfo.getPickupPics().equals("")))
                {
                    milkrunHasPicture = false;
                    break;
                }
            }
            else if ("ETA".equals(orderStatus))
            {
                if ((shipmentInfo.getDeliveryPics() == null) || (shipmentInfo.getDeliveryPics().equals("")))
                {
                    milkrunHasPicture = false;
                    break;
                }
            }
            else
            {
                // if the order status is DELIVERED
                if ("DELIVERED".equals(orderStatus) && (((shipmentInfo.getDeliveryPics() == null) || (shipmentInfo.getDeliveryPics().equals(""))) || (
                        (shipmentInfo.getPickupPics() == null) || (shipmentInfo.getPickupPics().equals("")))))
                {
                    milkrunHasPicture = false;
                    break;
                }
            }
        }

        // prepare the picture count
        int picCount = 0;

        // The starting count uses only the first shipment's JSON: pickup pictures for ETD,
        // delivery pictures for ETA, both lists for anything else. For example, two pickup
        // pictures and one delivery picture give 3. A parse failure leaves the count at 0.
        if ("ETD".equals(orderStatus))
        {
            shipmentInfoMilkRun.getSenderId();
            if (milkrunHasPicture)
            {
                try
                {
                    pickupPics = new JSONArray((milkRunShipmentList.get(0).getPickupPics()));
                    picCount = pickupPics.length();
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }
        else if ("ETA".equals(orderStatus))
        {
            shipmentInfoMilkRun.getCustomerId();
            if (milkrunHasPicture)
            {
                try
                {
                    deliveryPics = new JSONArray((milkRunShipmentList.get(0).getDeliveryPics()));
                    picCount = deliveryPics.length();
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }
        else
        {
            shipmentInfoMilkRun.getCustomerId();
            if (milkrunHasPicture)
            {
                try
                {
                    pickupPics = new JSONArray((milkRunShipmentList.get(0).getPickupPics()));
                    deliveryPics = new JSONArray((milkRunShipmentList.get(0).getDeliveryPics()));
                    picCount = pickupPics.length() + deliveryPics.length();
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }
        numOfPictures = picCount;

        // One shipment needing a picture for the current status is enough to make pictures
        // required for the whole group.
        boolean isPicReq = false;
        for (ShipmentInfo shipmentInfo : shipmentInfoMilkRun.getMilkRunShipmentList())
        {
            if ((orderStatus.equals("ETD") && shipmentInfo.isPickupPicRequired()) || (
                    orderStatus.equals("ETA") && shipmentInfo.isDeliveryPicRequired()))
            {
                isPicReq = true;
                break;
            }
        }

        isPictureRequested = isPicReq;
        Log.d("UpdatePodSMActivity", "IKT-isPicReq = " + isPicReq);

        uploadImageProgressbar = (ProgressBar) findViewById(R.id.image_upload_progressbar);

        milkrunContainerLayout = (LinearLayout) findViewById(R.id.milkrun_container_layout);
        currentDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

        numOfShipmentLabel = (TextView) findViewById(R.id.number_of_shipment);
        editButton = (RelativeLayout) findViewById(R.id.edit_pod_button);
        mapButton = (RelativeLayout) findViewById(R.id.map_pod_button);

        TextView totalCartonLabel = (TextView) findViewById(R.id.unit_count);
        totalCartonLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("total_carton_count_label"));

        TextView podCountLabel = (TextView) findViewById(R.id.actual_unit_count);
        podCountLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("num_of_pod"));

        address = (TextView) findViewById(R.id.update_address);
        address.setTypeface(hurmeBoldFace);

        // The address joins line1, city, province and country and skips empty parts; line1 A, city
        // B, no province and country D read "A, B, D". ETD shows the pickup address; every other
        // status shows the delivery address.
        String addressText = "";
        try
        {
            JSONObject pickupAddress = new JSONObject(shipmentInfoMilkRun.getPickupAddress());
            JSONObject deliveryAddress = new JSONObject(shipmentInfoMilkRun.getDeliveryAddress());

            String pickupline1 = pickupAddress.optString("line1");
            String pickupcityLocality = pickupAddress.optString("cityLocality");
            String pickupprovince = pickupAddress.optString("province");
            String pickupcountry = pickupAddress.optString("country");

            String deliveryline1 = deliveryAddress.optString("line1");
            String deliverycityLocality = deliveryAddress.optString("cityLocality");
            String deliveryprovince = deliveryAddress.optString("province");
            String deliverycountry = deliveryAddress.optString("country");

            //show the end point address for full address
            if ("ETD".equals(orderStatus))
            {
                if ((pickupline1 != null) && (!pickupline1.equals("")))
                {
                    addressText += pickupline1;
                }

                if ((pickupcityLocality != null) && (!pickupcityLocality.equals("")))
                {
                    addressText += ", " + pickupcityLocality;
                }

                if ((pickupprovince != null) && (!pickupprovince.equals("")))
                {
                    addressText += ", " + pickupprovince;
                }

                if ((pickupcountry != null) && (!pickupcountry.equals("")))
                {
                    addressText += ", " + pickupcountry;
                }

                endCity = pickupcityLocality;
                endDistrict = pickupline1;
            }
            else
            {
                if ((deliveryline1 != null) && (!deliveryline1.equals("")))
                {
                    addressText += deliveryline1;
                }

                if ((deliverycityLocality != null) && (!deliverycityLocality.equals("")))
                {
                    addressText += ", " + deliverycityLocality;
                }

                if ((deliveryprovince != null) && (!deliveryprovince.equals("")))
                {
                    addressText += ", " + deliveryprovince;
                }

                if ((deliverycountry != null) && (!deliverycountry.equals("")))
                {
                    addressText += ", " + deliverycountry;
                }

                endCity = deliverycityLocality;
                endDistrict = deliveryline1;
            }
        }
        catch (JSONException e)
        {
            // Bad JSON in either address leaves the text empty and endCity and endDistrict at
            // their defaults.
            e.printStackTrace();
        }
        address.setText(addressText);

        // prepare the carton count
        cartonCount = (TextView) findViewById(R.id.update_cartoncount);
        pictureCount = (TextView) findViewById(R.id.update_picture_count);
        // Shows the JSON-based count against the limit, such as "2/5"; updatePodImageFromUndo and
        // updatePodImageFromQueue raise it later in onCreate.
        pictureCount.setText(String.valueOf(picCount) + "/" + String.valueOf(maxAllowedPodNum));
        pictureIcon = (TextView) findViewById(R.id.update_picture_icon);
        pictureIcon.setOnClickListener(clickListener);
        pictureCount.setOnClickListener(clickListener);

        TextView idText = (TextView) findViewById(R.id.shipment_nbr_label);

        // With grouping enabled and a non-empty vpo on the first shipment, the header shows that
        // value followed by " (CL)"; otherwise it shows the localized multi-drop title.
        if ((OPSettingInfo.isVpoGroupingEnabled(getApplicationContext())) && (milkRunShipmentList
                .get(0).getVpo() != null) && (!milkRunShipmentList.get(0).getVpo().equals("")))
        {
            idText.setText(milkRunShipmentList.get(0).getVpo() + " (CL)");
        }
        else
        {
            idText.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("multi_drop_title_label"));
        }
        tvTitle.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("shipment_details").toUpperCase());
        tvTitle.setTypeface(hurmeBoldFace);

        setBtn.setOnClickListener(clickListener);
        updateBtn.setOnClickListener(clickListener);
        backBtn.setOnClickListener(clickListener);
        loadUnloadButton.setOnClickListener(clickListener);
        editButton.setOnClickListener(clickListener);
        mapButton.setOnClickListener(clickListener);

        progressLayout = (RelativeLayout) findViewById(R.id.progress_layout);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.update_pd);
        statusTV = (TextView) findViewById(R.id.status);
        statusTV.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("progress_submitting"));
        // Registers this screen for network changes; onNetworkStateChange receives them.
        OPNetworkChangeReceiver.init(getApplicationContext(), this);

        // For the refresh interval, "On" reads a value in minutes and converts it, so "10" becomes
        // 600. "Off" disables refresh. Any other stored value, or no setting at all, reads a value
        // in seconds directly. Empty values give 300, and non-numeric text throws
        // NumberFormatException.
        if (OPSettingInfo.isAutoRefreshStored(getApplicationContext()))
        {
            String autoRefreshValue = OPSettingInfo.getAutoRefresh(getApplicationContext());

            switch (autoRefreshValue)
            {
                case "Off":
                    isRefreshEnabled = false;
                    break;
                case "On":

                    isRefreshEnabled = true;

                    String autoRefreshVal = OPSettingInfo.getAutoRefreshOnValue(getApplicationContext());

                    if (autoRefreshVal != null && !autoRefreshVal.equals(""))
                    {
                        // The stored value is in minutes
                        refreshSeconds = Integer.parseInt(autoRefreshVal) * 60;
                    }
                    else
                    {
                        // Default will be 5 minutes
                        refreshSeconds = 300;
                    }
                    break;
                default:
                    isRefreshEnabled = true;

                    String defaultTimeSetting = OPSettingInfo.getRefreshSeconds(getApplicationContext());

                    if (defaultTimeSetting != null && !defaultTimeSetting.equals(""))
                    {
                        refreshSeconds = Integer.parseInt(defaultTimeSetting);
                    }
                    else
                    {
                        // Default will be 5 minutes
                        refreshSeconds = 300;
                    }
                    break;
            }
        }
        else
        {
            isRefreshEnabled = true;

            String timeSetting = OPSettingInfo.getRefreshSeconds(getApplicationContext());

            if (timeSetting != null && !timeSetting.equals(""))
            {
                // Assign the value in seconds
                refreshSeconds = Integer.parseInt(timeSetting);
            }
            else
            {
                // Default will be 5 minutes
                refreshSeconds = 300;
            }
        }

        // Only the disabled case writes a label here; the network check further down may overwrite
        // or hide timeTV.
        if (isRefreshEnabled == false)
        {
            timeTV.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("label_auto_refresh_disabled"));
        }

        // Network type "0" counts as offline, here and in onNetworkStateChange.
        String networkClass = SystemUtils.getNetworkType(this);

        if ("0".equals(networkClass))
        {
            isOnline = false;
        }

        // If no picture is required, submission needs none. Otherwise, at 100 MB free or less, the
        // storage alert shows now, and isStorageAlertDisplayed keeps the next openCameraActivity
        // call from showing it a second time.
        if (!isPictureRequested)
        { // no picture is requested at all, consider POD done
            IsUploaded = true;
        }
        else
        {
            long freeStorageSize = SystemUtils.getAvailableSpaceInMB();

            if (freeStorageSize <= 100)
            {
                isStorageAlertDisplayed = true;
                createStorageAlert(this);
            }
        }

        // When the system asks for a rationale, only a toast appears. Otherwise the storage
        // permission is requested with MY_PERMISSIONS_REQUEST_STORAGE, and
        // onRequestPermissionsResult reports the outcome.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
        {
            Log.d("UpdatePodSMActivity", "IKT-storage permission granted");
        }
        else
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                Toast.makeText(this, OPLanguageHandler.getInstance(this).getStringValue("storage_access_needed_toast"), Toast.LENGTH_SHORT).show();
            }
            else
            {
                String[] acceptedPermissionRequired = new String[1];
                acceptedPermissionRequired[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                ActivityCompat.requestPermissions(this, acceptedPermissionRequired, MY_PERMISSIONS_REQUEST_STORAGE);
            }
        }

        // timeTV doubles as the offline banner: it slides in with the no-network text, and it is
        // hidden when a network exists.
        networkClass = SystemUtils.getNetworkType(getApplicationContext());

        if (networkClass.equals("0"))
        {
            timeTV.setVisibility(View.VISIBLE);
            timeTV.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_no_network"));

            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_right_in);
            timeTV.startAnimation(animation);
        }
        else
        {
            timeTV.setVisibility(View.GONE);
        }
        // set count & shipment detail
        updateMilkrunCount();
        // Rows are built from the same isSelected flags that updateMilkrunCount has just counted.
        setupMilkRunShipments();
        // With something selected, the four load and unload flags go in as the done and failed
        // arguments. So while a load, stop-load, unload or finish-unload step is due,
        // validatePictureAvailability does not open the camera for that status.
        if (selectedShipmentNum != 0)
        {
            validatePictureAvailability(isLoadingRequested, isStopLoadAvailable, isUnloadingRequested,
                                        isFinishUnloadingAvailable);
        }

        // Registered here and unregistered in onDestroy.
        receiverSwitchPhoneNum = new SwitchPhoneNumberReceiver();
        registerReceiver(receiverSwitchPhoneNum, filterSwitchPhoneNum);
        // Pictures waiting in undo events and in the upload queue are added on top of the
        // JSON-based value. For example, one server picture plus one queued picture gives "2/5".
        updatePodImageFromUndo();
        updatePodImageFromQueue();

        // Load button animations
        RelativeLayout edit_map_btn_layout = (RelativeLayout) findViewById(R.id.edit_map_btn_layout);

        // Slide Up Animation
        Animation slide_up_anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        edit_map_btn_layout.startAnimation(slide_up_anim);
    }

    /**
     * Receives OPImageCompressor results for gallery, camera and signature images. onStart shows
     * an indeterminate bar; onFinis stores the compressed file.
     */
    private OPImageCompressor.OPImageCompressorListener imageCompressionListener = new OPImageCompressor.OPImageCompressorListener()
    {
        @Override
        public void onStart()
        {
            uploadImageProgressbar.setVisibility(View.VISIBLE);
            uploadImageProgressbar.setIndeterminate(true);
        }

        @Override
        public void onFinis(String savedFilePath, boolean validate, String imageCategory)
        {
            // Every branch makes the same choice: createUndoPodUpload when undo is on,
            // createPodQueue otherwise. Network class and type only feed the diagnostic toast
            // shown when SystemUtils.isUAT is true.
            if (isOnline)
            {
                String networkClass = SystemUtils.getNetworkClass(context);
                String network_type = SystemUtils.getNetworkType(getApplicationContext());

                if (SystemUtils.isUAT(getApplicationContext()))
                {
                    Toast.makeText(UpdatePodSlimMilkrunActivity.this, networkClass + ", Network Type: " + SystemUtils.getNetworkTypeName(getApplicationContext()), Toast.LENGTH_LONG).show();
                }

                if (network_type.equals("2"))
                {
                    if (OPSettingInfo.isUndoEnabled(getApplicationContext()))
                    {
                        createUndoPodUpload(savedFilePath, validate);
                    }
                    else
                    {
                        createPodQueue(savedFilePath, validate);
                    }
                }
                else if ("2G".equals(networkClass))
                {
                    // 2G network
                    if (OPSettingInfo.isUndoEnabled(getApplicationContext()))
                    {
                        createUndoPodUpload(savedFilePath, validate);
                    }
                    else
                    {
                        createPodQueue(savedFilePath, validate);
                    }
                }
                else
                {
                    if (OPSettingInfo.isUndoEnabled(getApplicationContext()))
                    {
                        createUndoPodUpload(savedFilePath, validate);
                    }
                    else
                    {
                        createPodQueue(savedFilePath, validate);
                    }
                }
            }
            else
            {
                // no network
                if (OPSettingInfo.isUndoEnabled(getApplicationContext()))
                {
                    createUndoPodUpload(savedFilePath, validate);
                }
                else
                {
                    createPodQueue(savedFilePath, validate);
                }
            }

            // validate is passed on as the signature flag. When it is set, the pod is submitted
            // right after the file is stored, which completes the signature-pad path.
            if (validate)
            {
                processUpdatePod();
            }
        }
    };

    /**
     * Adds one to the count for each undo picture saved under the selected-id key whose status
     * equals orderStatus, and enables the update button if any matched.
     */
    private void updatePodImageFromUndo() {
        boolean isShowUpdateBtn = false;
        List<OPUndoPicInfo> undoPicInfoList = OPUndoManager.getInstance().getUndoPicForShipmentId(getApplicationContext(), getMilkrunShipmentId());
        if (undoPicInfoList != null && undoPicInfoList.size() > 0) {
            for (OPUndoPicInfo undoPicInfo : undoPicInfoList) {
                if (undoPicInfo.getShipmentStatus().equals(orderStatus)) {
                    numOfPictures++;
                    // Example: a JSON count of 1 plus two matching undo pictures gives "3/5".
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

    /**
     * Adds one per queued upload row found for orderStatus under the Arrays.toString key of every
     * shipment id, such as "[101, 102]". createPodQueue stores rows under this same key.
     */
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

    /**
     * Concatenates the ids of selected shipments with no separator, so 101 and 102 give "101102".
     * Undo events and undo pictures are stored and found under this key, so it changes whenever
     * the selection does. It is empty when nothing is selected.
     */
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

    /**
     * Status id of the first shipment only; proceedBackNavigation compares it with 20.
     */
    private int getMilkrunShipmentStatusId() {
        int shipmentStatusId;
        List<ShipmentInfo> shipmentInfoList = shipmentInfoMilkRun.getMilkRunShipmentList();
        shipmentStatusId = shipmentInfoList.get(0).getStatusId();
        return shipmentStatusId;
    }

    /**
     * Tells the list screens which tab to show and whether to refresh. For a rewarded submission,
     * the stored reward-animation-played flag is cleared first.
     */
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

    /**
     * Undo variant: no server refresh and no reward. need_local_refresh asks the list to reload
     * from local data instead.
     */
    private void sendReloadDataBroadcastForUndo(int selectedIndex) {
        // Send broadcast
        Intent reloadDataIntent = new Intent("com.zalritra.delivery.RELOAD_DATA_INTENT_FILTER");
        reloadDataIntent.putExtra("selected_fragment", selectedIndex);
        reloadDataIntent.putExtra("is_rewarded", false);
        reloadDataIntent.putExtra("need_refresh", false);
        reloadDataIntent.putExtra("need_local_refresh", true);
        sendBroadcast(reloadDataIntent);
    }

    /**
     * Offers gallery or camera. A required picture makes the dialog non-cancelable. Gallery
     * results return under SELECT_PICTURE; the camera choice goes through the storage and
     * permission checks in openCameraActivity.
     */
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
                                SELECT_PICTURE);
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

    /**
     * Only when the group's own status is ETA does the driver choose between a document and a
     * plain photo; the choice sets cameraMode before the camera opens. Other statuses go straight
     * to a plain photo.
     */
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

                            // Document mode stays set until the next choice. createPodQueue and
                            // createUndoPodUpload read it to mark the picture as "Document".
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

    /**
     * At 100 MB free or less, the storage alert shows. The exception is right after onCreate has
     * shown one: then this call only clears the flag, and the call after it shows the alert again.
     * With enough space, a granted permission opens the camera. A denied one with rationale
     * re-enables the picture views and shows a toast. Otherwise the permission is requested with
     * MY_PERMISSIONS_REQUEST_CAMERA.
     */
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
                    pictureIcon.setEnabled(true);
                    pictureCount.setEnabled(true);
                    Toast.makeText(this, OPLanguageHandler.getInstance(this).getStringValue("camera_access_needed_toast"), Toast.LENGTH_SHORT).show();
                } else {
                    // Request the camera permission from user
                    Log.d("UpdatePodSMActivity", "IKT-camera permission NOT granted - request permission");
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
                }
            }
        }
    }

    private void openCamera() {
        // Launch camera intent
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // The file name is the current time in whole seconds plus ".jpg", in the same folder as
        // PicDir; the folder is created if it is absent.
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
        // Before Android N a plain file URI is passed. From N on, a FileProvider content URI is
        // needed, since the platform rejects file URIs sent to another app.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            pictureUri = Uri.fromFile(picture);
        } else {
            pictureUri = FileProvider.getUriForFile(getApplicationContext(), "com.zalritra.delivery.uat.provider", picture);
        }

        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                pictureUri);
        // The photo lands in picture; onActivityResult handles it under TAKE_PHOTO.
        startActivityForResult(cameraIntent, TAKE_PHOTO);

        Toast.makeText(this, OPLanguageHandler.getInstance(this.getApplicationContext()).getStringValue("take_pod_picture_toast"), Toast.LENGTH_LONG).show();
    }

    /**
     * A storage result only logs, and shows a toast on denial. A granted camera permission opens
     * the camera right away; a denial re-enables the picture views so the driver can try again. An
     * empty result array, as on a cancelled request, counts as denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_STORAGE: { // external storage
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
            case MY_PERMISSIONS_REQUEST_CAMERA: { // camera
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // camera-related task
                    Log.d("UpdatePodSMActivity", "IKT-access camera: granted by user");
                    openCamera();
                } else {
                    // permission denied
                    Log.d("UpdatePodSMActivity", "IKT-access camera: not granted by user");
                    pictureIcon.setEnabled(true);
                    pictureCount.setEnabled(true);
                    Toast.makeText(this, OPLanguageHandler.getInstance(this).getStringValue("camera_access_not_granted_toast"), Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
        // Other case lines to check for other permissions this app might request
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Low-storage warning; its button opens an image viewer in a new task and clears
     * isStorageAlertDisplayed.
     */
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

    /**
     * Repeats the interval rules from onCreate when the setting changes: minutes for "On", seconds
     * otherwise, 300 when empty. Unlike onCreate, it leaves timeTV alone.
     */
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

    /**
     * Only isOnline, a toast and two buttons change here; later actions read isOnline to choose
     * between direct requests and the queue.
     */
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

    /**
     * Rebuilds the four id lists and flags from scratch, then refreshes the buttons. Under ETD, a
     * selected shipment joins the loading list when loading is requested and its status id is
     * neither 13 nor 22; if none joins, stop-loading is checked instead. Under ETA the same rule
     * holds for unloading with 14 and 24, falling back to finish-unloading. The other direction's
     * flag copies the first shipment's and its list stays empty.
     */
    private void checkLoadingUnloadingStatus() {
        loadingShipmentIds.clear();
        unLoadingShipmentIds.clear();
        stopLoadingShipmentIds.clear();
        finishUnloadingShipmentIds.clear();
        isLoadingRequested = false;
        isUnloadingRequested = false;
        isStopLoadAvailable = false;
        isFinishUnloadingAvailable = false;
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
            // Outside ETD this copied value only matters if orderStatus is ETD, since
            // setupButtonsAndLabels and validatePictureAvailability read it only in that branch.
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

    /**
     * Appends each selected shipment that allows stop-loading and whose status id is not 22. It
     * does not clear the list; checkLoadingUnloadingStatus clears it before calling.
     */
    private void checkIsStopLoadingAvailable() {
        List<ShipmentInfo> milkRunShipmentList = shipmentInfoMilkRun.getMilkRunShipmentList();
        for (ShipmentInfo shipmentInfo : milkRunShipmentList) {
            if (shipmentInfo.isStopLoadAvailable() && shipmentInfo.getStatusId() != 22 && shipmentInfo.isSelected()) {
                isStopLoadAvailable = true;
                stopLoadingShipmentIds.add(shipmentInfo.getId());
            }
        }
    }

    /**
     * Appends each selected shipment that allows finish-unloading and whose status id is not 24.
     * It does not clear the list; checkLoadingUnloadingStatus clears it before calling.
     */
    private void checkIsFinishUnloadingAvailable() {
        List<ShipmentInfo> milkRunShipmentList = shipmentInfoMilkRun.getMilkRunShipmentList();
        for (ShipmentInfo shipmentInfo : milkRunShipmentList) {
            if (shipmentInfo.isFinishUnloadingAvailable() && shipmentInfo.getStatusId() != 24 && shipmentInfo.isSelected()) {
                isFinishUnloadingAvailable = true;
                finishUnloadingShipmentIds.add(shipmentInfo.getId());
            }
        }
    }

    /**
     * Inflates one row per shipment in list order. Tapping a row opens that shipment's detail
     * screen and closes this one. The checkbox writes straight into the shared ShipmentInfo and
     * recounts. The last row hides its divider.
     */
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

            // The checkbox starts from the selection flag carried in the incoming group.
            checkBox.setChecked(shipmentInfo.isSelected());
            checkBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Writes the flag into the shared ShipmentInfo, then recounts, which also
                    // rebuilds the event id lists and the buttons.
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

    /**
     * Counts selected shipments and sums their units by status. ETD uses the carton count. ETA
     * uses the carton count when pickup is disabled, else the picked-up units. DELIVERED uses
     * delivered units, and anything else the carton count. For example, ETA shipments with 10
     * cartons (pickup disabled) and 8 picked-up units total 18.
     */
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
        // The toast also fires during onCreate when the group arrives with nothing selected.
        if (selectedShipmentNum == 0) {
            Log.d("UpdatePodSMActivity", "updateMilkrunCount: IKT-selectedShipmentNum is 0");
            Toast.makeText(UpdatePodSlimMilkrunActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("milkrun_select_shipment_toast"), Toast.LENGTH_SHORT).show();
        }
        checkLoadingUnloadingStatus();
    }

    /**
     * Classic shipments, or a screen opened with "fromBackground", go to ReviewPodActivity; all
     * others go to UpdatePodSlimActivity. Both the shipment and the group are passed, and this
     * screen closes.
     */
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

    /**
     * Opens UpdatePodActivity for one shipment with the group attached, then closes this screen.
     */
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

	/**
	 * Adds a thumbnail for a delivery picture. A local <fileId>.jpg under PicDir is decoded at
	 * sample size 6 and rotated by readPictureDegree; without one, ImageLoaderTask fetches the
	 * image using the token and shipmentId. A decode failure or OutOfMemoryError leaves the view
	 * empty. Tapping opens DisplayImageActivity only if the local file exists; the delete button
	 * is hidden.
	 */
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
			// No local copy, so the loader task fills this view asynchronously.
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

	/**
	 * Same as setDeliveryItemImageLayout, but inflates the pickup layout and uses its image view
	 * id.
	 */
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

	/**
	 * System back uses the same reload logic as the back button.
	 */
	@Override
	public void onBackPressed() {
		proceedBackNavigation();
	}

	/**
	 * Picks the list tab to reload. ETA gives 1, or 2 when the first shipment's status id is 20.
	 * ETD and any status other than DELIVERED give 0. DELIVERED gives 3 when undeliverable
	 * shipments exist and are shown, else 2. The two branches differ only in need_refresh, which
	 * follows isShipmentUpdated.
	 */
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

	/**
	 * True when any selected shipment is ETA and needs a receipt; the update button then refuses
	 * to submit.
	 */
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

	/**
	 * Checks every shipment, selected or not; one with signature enabled is enough.
	 */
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

	/**
	 * Online with queue rows already pending for the group, the submit is queued behind them.
	 * Online otherwise, with undo on, ETD makes a pickup undo event and ETA a pod undo event, and
	 * other statuses make none; with undo off, loadData calls the server. Offline, the same undo
	 * choice applies, or a queue row is added when undo is off.
	 */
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

	/**
	 * All shipment ids, selected or not, formatted by Arrays.toString, for example "[101, 102,
	 * 103]". The ids must parse as integers or parseInt throws. Used as the key for pending-queue
	 * checks.
	 */
	private String getMilkrunShipmentIds() {
		int ids[] = new int[shipmentInfoMilkRun.getMilkRunShipmentList().size()];
		for (int i = 0; i < shipmentInfoMilkRun.getMilkRunShipmentList().size();
			 i++) {
			ids[i] = Integer.parseInt(shipmentInfoMilkRun
					.getMilkRunShipmentList().get(i).getId());
		}
		return Arrays.toString(ids);
	}

	/**
	 * Same ids as an int array; callers format it with Arrays.toString when they need a string
	 * key.
	 */
	private int[] getMilkrunShipmentIdGroup() {
		int ids[] = new int[shipmentInfoMilkRun.getMilkRunShipmentList().size()];
		for (int i = 0; i < shipmentInfoMilkRun.getMilkRunShipmentList().size();
			 i++) {
			ids[i] = Integer.parseInt(shipmentInfoMilkRun
					.getMilkRunShipmentList().get(i).getId());
		}
		return ids;
	}

	/**
	 * Queues a pickup (ETD) or a delivery (any other status) for all shipment ids and moves them
	 * locally to ETA or DELIVERED; a delivery also adds one to the delivered counter. For the tab,
	 * ETA gives 2, or 3 with undeliverable shipments shown, and marks the broadcast rewarded. ETD
	 * gives 1, DELIVERED 2 or 3, and anything else keeps 0. The screen closes after the broadcast.
	 */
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

			// One queued delivery adds one to the counter, however many shipments the group holds.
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

	/**
	 * Maps both undo names and event names to the matching id list as ints:
	 * "load"/"event_loading", "stopload"/"event_stop_loading",
	 * "finishunload"/"event_finish_unloading". Every other name, including "unload", falls to the
	 * unloading list.
	 */
	private int[] getMilkrunListIdsForEvent(String eventType) {
		int listIds[];
		switch (eventType) {
			case "load":
			case "event_loading":
				listIds = new int[loadingShipmentIds.size()];
				for (int i = 0; i < loadingShipmentIds.size(); i++) {
					listIds[i] = Integer.parseInt(loadingShipmentIds.get(i));
				}
				break;
			case "stopload":
			case "event_stop_loading":
				listIds = new int[stopLoadingShipmentIds.size()];
				for (int i = 0; i < stopLoadingShipmentIds.size(); i++) {
					listIds[i] = Integer.parseInt(stopLoadingShipmentIds.get(i));
				}
				break;
			case "finishunload":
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

	/**
	 * Changes only the in-memory copies of selected shipments; database rows are updated
	 * separately by the callers.
	 */
	private void updateMilkrunShipmentStatusId(int statusId) {
		for (ShipmentInfo shipmentInfo : shipmentInfoMilkRun.getMilkRunShipmentList()) {
			if (shipmentInfo.isSelected()) {
				shipmentInfo.setStatusId(statusId);
			}
		}
	}

	/**
	 * Queued path for load events. Each case writes a queue row under a "milkrun_" event name,
	 * stores the new status id for the event's ids (13 load, 22 stop-load, 14 unload, 24
	 * finish-unload), shows a toast and fixes the buttons. After a load or unload, if a selected
	 * shipment can still stop-load or finish-unload, that button shows, the list reloads tab 0 or
	 * 1 and the screen closes. Otherwise the update button returns and validatePictureAvailability
	 * may open the camera.
	 */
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

    /**
     * Builds an OPUndoInfo for the event: a JSON entity, a PUT to /delivery/shipments/multi,
     * timestamps, and the selected-id key. It also holds a Gson round-trip copy of the group made
     * before any status change, which the undo button later restores through reloadActivity.
     * Load-type events also update status ids in the database and in memory; pickup and pod events
     * hand over to handleBackOnUpdate.
     */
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


        // Default button state; the load and unload branches below may switch back to the load
        // button.
        updateBtn.setVisibility(View.VISIBLE);
        loadUnloadButton.setVisibility(View.GONE);

        Gson gson = new Gson();

        /*
        Load Event
         */
        if (eventStatus.equals("load")) {
            strNewSttausId = String.valueOf(13);

            // The entity time is yyyy-MM-dd'T'HH:mm:ss.SSS followed by a literal Z; the record's
            // created and updated times use yyyy-MM-dd HH:mm:ss.
            Date now = new Date();
            SimpleDateFormat sdfISODateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            SimpleDateFormat sdfPickupDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
            String PickupDate = sdfPickupDate.format(now);
            String pickupDateTime = sdfISODateTime.format(now);

            // The entity lists every shipment id of the group, while the database update below
            // uses only the event's own id list.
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

            // The copy is taken before the status changes below, so undoing restores the earlier
            // state.
            ShipmentInfoMilkRun milkRunCopy = gson.fromJson(gson.toJson(shipmentInfoMilkRun), ShipmentInfoMilkRun.class);
            undoEvent.setShipmentInfoMilkRun(milkRunCopy);

            // The database status changes right after the snapshot, for the event's id list only.
            OPDatabaseHandler.getInstance(getApplicationContext()).updateMilkrunShipmentStatusId(getMilkrunListIdsForEvent(eventStatus), strNewSttausId);

            /*
            Check for stop loading button
             */
            checkIsStopLoadingAvailable();
            // If stop-loading is still possible, the undo is created without the banner views, tab
            // 0 reloads and the screen closes. Otherwise the countdown shows here and the screen
            // stays open for pictures.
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
            // Stop-load has no follow-up step, so it always stays on this screen with the undo
            // banner.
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
            // Unload mirrors load: when finish-unloading is still possible, the screen closes and
            // tab 1 reloads.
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
            // Finish-unload, like stop-load, always stays on this screen with the undo banner.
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

            // Pickup and pod entities carry local time with Utils.getCurrentUtcOffsetString
            // appended instead of a literal Z, plus the carton total parsed from cartonCount.
            Date now = new Date();
            SimpleDateFormat sdfISODateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            SimpleDateFormat sdfPickupDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            String PickupDate = sdfPickupDate.format(now) + Utils.getCurrentUtcOffsetString();
            String pickupDateTime = sdfISODateTime.format(now);

            String cartonStringValue = cartonCount.getText().toString();

            int cartonIntValue = Integer.parseInt(cartonStringValue);

            // The pickup entity carries every shipment id of the group along with the token,
            // reason code and recipient name.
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

            // No banner views are passed, because handleBackOnUpdate closes the screen right
            // after.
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

    /**
     * Stores a picture as an undo picture event under the selected-id key. Its type argument is
     * "Signature" for signatures, "Document" in document camera mode, and orderStatus otherwise. A
     * signature neither raises the count nor enables the update button.
     */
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

        // Registered with OPUndoManager; updatePodImageFromUndo finds it again if this screen
        // reopens for the same selection.
        OPUndoManager.getInstance().createPicUndo(getApplicationContext(), undoPicEvent);

        // From here on the update button submits instead of opening the camera.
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

    /**
     * Builds the query string from the selected ids; with 5 and 7 both selected, the result ends
     * in "/delivery/shipments/multi/upload?id=5&id=7".
     */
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

    /**
     * Puts the restored group back into the launching intent and persists it, then finishes and
     * starts the same intent, so onCreate rebuilds everything from the restored data.
     */
    private void reloadActivity(ShipmentInfoMilkRun shipmentInfoMilkRun) {
        //clear Activity and restart
        getIntent().putExtra("shipment_milk_run", shipmentInfoMilkRun);
        OPDatabaseHandler.getInstance(getApplicationContext()).updateShipmentMilkrun(shipmentInfoMilkRun);
        finish();
        startActivity(getIntent());
    }

    /**
     * Runs after a pickup or pod undo event. Selected shipments move to ETA with a pickup date, or
     * to DELIVERED with a delivery date and one more on the delivered counter, and the group is
     * saved. The tab is 3 for ETA or DELIVERED with undeliverable shipments shown, 2 for those
     * otherwise, 1 for ETD and 0 for anything else. The list then reloads from local data and the
     * screen closes.
     */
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

    /**
     * Direct request for a load event; the button shows the loading text while waiting. A null
     * reply shows a toast and restores the label, and "timeout" falls back to the queue. Otherwise
     * the JSON status decides. 202 applies the same status ids and buttons as the queued path. 409
     * and 404 reload a tab and close. 403 shows the session-expired dialog. Any other status shows
     * the server message and restores the label.
     */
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

                            // A non-empty announcement shows first, whatever the status.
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

                            // A 202 reply marks the group as updated before the per-event
                            // handling.
                            if ("202".equals(status)) {
                                isShipmentUpdated = true;
                                switch (event) {
                                    case "event_loading":
                                        Toast.makeText(UpdatePodSlimMilkrunActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_loading_event_success"), Toast.LENGTH_SHORT).show();
                                        // Status ids change in the database for the event's id
                                        // list, and then in memory for all selected shipments.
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
                                // 403 re-enables the update button and asks the driver to sign in
                                // again.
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
                    // With no reply at all the event is not queued; only the label is restored, so
                    // the same tap can retry.
                    Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_connection_problem_message"), Toast.LENGTH_SHORT).show();
                    setLoadUnloadButtonText(event);
                }

            }
        });

        // Each event sends its own id list, formatted by Arrays.toString over the string ids, for
        // example "[101, 102]".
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

    /**
     * Restores the label that the click handler matches against, so a failed request can be
     * retried with the same tap.
     */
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

    /**
     * Direct pickup or delivery submit for the whole group. A null or "timeout" reply falls back
     * to addUpdatePodToQueue. A 202 reply broadcasts the submission, moves the ids to ETA or
     * DELIVERED in the database, counts a delivery, reloads the chosen tab (rewarded only for ETA)
     * and closes. 409 and 404 reload a tab and close; 403 and other failures re-enable the update
     * button.
     */
    private void loadData(final String latitude, final String longitude) {
        // The overlay and the disabled button block a second submit until the reply arrives.
        progressLayout.setVisibility(View.VISIBLE);
        statusTV.setVisibility(View.VISIBLE);
        updateBtn.setEnabled(false);

        MainTask mTask = new MainTask(this);
        mTask.setMainTaskListener(new MainTask.MainTaskListener() {
            @Override
            public void result(String result) {
                Log.d("UpdatePodSMActivity", "IKT-result-update-pod-milkrun: " + result);
                progressLayout.setVisibility(View.GONE);
                statusTV.setVisibility(View.GONE);
                if (result != null) {
                    if (result.equals("timeout")) {
                        // A timeout queues the submit rather than dropping it.
                        addUpdatePodToQueue(latitude, longitude);
                    } else {
                        try {
                            JSONObject jObject = new JSONObject(result);
                            String code = jObject.optString("status");
                            String announcement = jObject.optString("announcement");

                            if (announcement != null && !"".equals(announcement)) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(UpdatePodSlimMilkrunActivity.this);
                                builder.setMessage(announcement);
                                builder.setCancelable(false);
                                builder.setPositiveButton(
                                        "OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialogInterface, int id) {
                                                UpdatePodSlimMilkrunActivity.this.dialog.dismiss();
                                            }
                                        });
                                dialog = builder.create();
                                dialog.show();
                            }
                            if ("202".equals(code)) {

                                if ("ETD".equals(orderStatus)) {
                                    // The broadcast carries all ids of the group and the status as
                                    // it was before the change.
                                    Utils.sendSubmitPickupMilkrunBroadcast(getApplicationContext(),
                                            Arrays.toString(getMilkrunShipmentIdGroup()), orderStatus);

                                    OPDatabaseHandler.getInstance(getApplicationContext()).updateMilkrunShipmentStatus(getMilkrunShipmentIdGroup(), "ETA");
                                } else {
                                    Utils.sendSubmitDeliveryMilkrunBroadcast(getApplicationContext(),
                                            Arrays.toString(getMilkrunShipmentIdGroup()), orderStatus);

                                    OPDatabaseHandler.getInstance(getApplicationContext()).updateMilkrunShipmentStatus(getMilkrunShipmentIdGroup(), "DELIVERED");

                                    // The delivered counter rises by one per group submission.
                                    int count = OPSettingInfo.getNumDeliveredShipment(getApplicationContext());
                                    OPSettingInfo.setNumDeliveredShipment(getApplicationContext(), count + 1);
                                }

                                // Pick the list to reload, depending on the submitted status
                                int reloadTab = 0;
                                boolean reloadPodOption = false;
                                if ("ETA".equals(orderStatus)) {
                                    if (OPDatabaseHandler.getInstance(getApplicationContext()).isUndeliverableShipmentAvailable(getApplicationContext())
                                            && OPSettingInfo.isShowUndelivered(getApplicationContext())) {
                                        reloadTab = 3;
                                    } else {
                                        reloadTab = 2;
                                    }
                                    // Only a delivery submission is marked as rewarded.
                                    reloadPodOption = true;
                                } else if ("ETD".equals(orderStatus)) {
                                    reloadTab = 1;
                                } else if ("DELIVERED".equals(orderStatus)) {
                                    if (OPDatabaseHandler.getInstance(getApplicationContext()).isUndeliverableShipmentAvailable(getApplicationContext())
                                            && OPSettingInfo.isShowUndelivered(getApplicationContext())) {
                                        reloadTab = 3;
                                    } else {
                                        reloadTab = 2;
                                    }
                                }
                                sendReloadDataBroadcast(reloadTab, true, reloadPodOption);
                                isShipmentUpdated = true;

                                finish();
                                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                            } else if ("409".equals(code)) {
                                Toast.makeText(UpdatePodSlimMilkrunActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("statuschanged"), Toast.LENGTH_SHORT).show();

                                int reloadTab = 0;
                                if ("ETA".equals(orderStatus)) {
                                    reloadTab = 1;
                                } else if ("ETD".equals(orderStatus)) {
                                    reloadTab = 0;
                                } else if ("DELIVERED".equals(orderStatus)) {
                                    if (OPDatabaseHandler.getInstance(getApplicationContext()).isUndeliverableShipmentAvailable(getApplicationContext())
                                            && OPSettingInfo.isShowUndelivered(getApplicationContext())) {
                                        reloadTab = 3;
                                    } else {
                                        reloadTab = 2;
                                    }
                                }
                                sendReloadDataBroadcast(reloadTab, true, false);

                                finish();
                                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                            } else if ("403".equals(code)) {
                                updateBtn.setEnabled(true);
                                Utils.showSessionExpiredDialog(UpdatePodSlimMilkrunActivity.this);
                            } else if ("404".equals(code)) {
                                int reloadTab = 0;
                                if ("ETA".equals(orderStatus)) {
                                    reloadTab = 1;
                                } else if ("ETD".equals(orderStatus)) {
                                    reloadTab = 0;
                                } else if ("DELIVERED".equals(orderStatus)) {
                                    if (OPDatabaseHandler.getInstance(getApplicationContext()).isUndeliverableShipmentAvailable(getApplicationContext())
                                            && OPSettingInfo.isShowUndelivered(getApplicationContext())) {
                                        reloadTab = 3;
                                    } else {
                                        reloadTab = 2;
                                    }
                                }
                                sendReloadDataBroadcast(reloadTab, true, false);
                                Toast.makeText(UpdatePodSlimMilkrunActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("statuschanged"), Toast.LENGTH_SHORT).show();

                                finish();
                                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                            } else {
                                updateBtn.setEnabled(true);
                                Toast.makeText(UpdatePodSlimMilkrunActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_fail"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e1) {
                            updateBtn.setEnabled(true);
                            Toast.makeText(UpdatePodSlimMilkrunActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_fail"), Toast.LENGTH_SHORT).show();
                            e1.printStackTrace();
                        }
                    }
                } else {
                    addUpdatePodToQueue(latitude, longitude);
                }
            }
        });
        // ETD submits a pickup and every other status a delivery; the whole group object goes to
        // MainTask along with the reason code, recipient name and coordinates.
        if ("ETD".equals(orderStatus)) {
            mTask.execute("pickup_milkrun_shipment", shipmentInfoMilkRun, "", "", "", reasonCode, recipientName, latitude, longitude);
        } else {
            mTask.execute("deliver_milkrun_shipment", shipmentInfoMilkRun, "", "", "", reasonCode, recipientName, latitude, longitude);
        }
    }

    /**
     * Keeps only the newest fix; the next action reads it when building coordinates.
     */
    @Override
    public void onNewLocationUpdate(Location location) {
        mLocation = location;
    }

    /**
     * Records a screen view whose name depends on orderStatus: one name for ETA, one for ETD, and
     * one for any other status.
     */
    @Override
    protected void onResume() {
        super.onResume();

        switch (orderStatus) {
            case "ETA":

                Utils.recordScreenViewForFirebaseAnalytics(this, "Delivery Submission 3-Click Milkrun", getClass().getSimpleName());
                break;
            case "ETD":

                Utils.recordScreenViewForFirebaseAnalytics(this, "Pickup Submission 3-Click Milkrun", getClass().getSimpleName());
                break;
            default:

                Utils.recordScreenViewForFirebaseAnalytics(this, "Delivered Submission 3-Click Milkrun", getClass().getSimpleName());
                break;
        }
    }

    /**
     * The picture views are re-enabled first, because the click that started this request disabled
     * them. SELECT_PICTURE compresses the gallery image. TAKE_PHOTO compresses the camera file,
     * after a document check in document mode. Code 34 compresses the signature file as a
     * signature. A cancelled code 34 re-enables the update and edit buttons.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        pictureIcon.setEnabled(true);
        pictureCount.setEnabled(true);

        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_PICTURE) {
                Uri selectedImageUri = data.getData();
                // Gallery path: if no real path is found, a toast appears; otherwise the result of
                // ImageOptionUtils.upfilepath is compressed with camera mode none.
                if (selectedImageUri != null) {
                    String mPhotoPath = ImageOptionUtils.getRealPathFromURI(selectedImageUri, UpdatePodSlimMilkrunActivity.this);
                    if (mPhotoPath != null) {
                        Uri mUri = ImageOptionUtils.upfilepath(mPhotoPath, UpdatePodSlimMilkrunActivity.this, false);
                        if (mUri != null) {
                            String compressedFilePath = mUri.getPath();
                            new OPImageCompressor.Builder()
                                    .setContext(this)
                                    .setPath(compressedFilePath)
                                    .setSignature(false)
                                    .setOtp("")
                                    .setCameraMode("camera_mode_none")
                                    .setListener(imageCompressionListener)
                                    .build()
                                    .compress();
                        }
                    } else {
                        Toast.makeText(context, OPLanguageHandler.getInstance(context).getStringValue("upload_image_from_local_toast"), Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (requestCode == TAKE_PHOTO) {
                // In document mode, recognized text decides. A document is compressed in document
                // mode. A non-document shows the validation dialog, whose OK deletes the file and
                // reopens the camera. Missing OCR support or low storage only shows a toast.
                if (cameraMode.equals("camera_mode_document")) {
                    new OPDocumentRecognizer.Builder()
                            .withContext(this)
                            .setListener(new OPDocumentRecognizer.OPDocumentRecognizerListener() {
                                @Override
                                public void onStart() {
                                    Log.d("UpdatePodSMActivity", "onStart: IKT-start checking image for document");

                                    uploadImageProgressbar.setVisibility(View.VISIBLE);
                                    uploadImageProgressbar.setIndeterminate(true);
                                }

                                @Override
                                public void onFinish(boolean isDocument, int numDetectedChars) {
                                    Log.d("UpdatePodSMActivity", "onFinish: IKT-finish checking image for document: " + isDocument);

                                    // When SystemUtils.isProd is false, the detected character
                                    // count is shown for checking.
                                    if (!SystemUtils.isProd(UpdatePodSlimMilkrunActivity.this.getApplicationContext())) {
                                        Toast.makeText(UpdatePodSlimMilkrunActivity.this, "Num detected chars: " + numDetectedChars, Toast.LENGTH_LONG).show();
                                    }

                                    uploadImageProgressbar.setIndeterminate(false);
                                    uploadImageProgressbar.setVisibility(View.GONE);

                                    if (isDocument) {
                                        // The accepted photo is kept in picturePath before
                                        // compression starts.
                                        picturePath.add(picture);

                                        try {
                                            new OPImageCompressor.Builder()
                                                    .setContext(UpdatePodSlimMilkrunActivity.this)
                                                    .setPath(picture.getAbsolutePath())
                                                    .setSignature(false)
                                                    .setOtp("")
                                                    .setCameraMode("camera_mode_document")
                                                    .setListener(imageCompressionListener)
                                                    .build()
                                                    .compress();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        Log.d("UpdatePodSMActivity", "onActivityResult: IKT-photo is not a document");
                                        Utils.showDocumentValidationAlertDialog(UpdatePodSlimMilkrunActivity.this, numDetectedChars, new Utils.DocumentValidationAlertDialogListener() {
                                            @Override
                                            public void onOkButtonTapped() {
                                                if (picture != null) {
                                                    // The rejected photo is deleted before openCamera
                                                    // creates a new file for the retake.
                                                    picture.delete();
                                                }

                                                openCamera();
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onOcrNotOperational() {
                                    Log.d("UpdatePodSMActivity", "onOcrNotOperational: IKT-ORC dependency is not ready yet..");
                                    Toast.makeText(UpdatePodSlimMilkrunActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("ocr_not_ready"), Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onLowStorage() {
                                    Log.d("UpdatePodSMActivity", "onLowStorage: IKT-IKT-storage is too low to download OCR dependency");
                                    Toast.makeText(UpdatePodSlimMilkrunActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("storage_full_for_ocr"), Toast.LENGTH_SHORT).show();
                                }
                            })
                            .setImagePath(picture.getAbsolutePath())
                            .build()
                            .recognize();
                } else {
                    // Plain photos skip recognition and go straight to compression in photo mode.
                    picturePath.add(picture);

                    try {
                        new OPImageCompressor.Builder()
                                .setContext(this)
                                .setPath(picture.getAbsolutePath())
                                .setSignature(false)
                                .setOtp("")
                                .setCameraMode("camera_mode_photo")
                                .setListener(imageCompressionListener)
                                .build()
                                .compress();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestCode == 34) {
                // Code 34 carries the signature file path in "extra_signature_file_path"; a null
                // path does nothing.
                String signatureFilePath = data.getStringExtra("extra_signature_file_path");
                Log.d("UpdatePodSMActivity", "onActivityResult: IKT-signatureFilePath: " + signatureFilePath);

                if (signatureFilePath != null) {
                    new OPImageCompressor.Builder()
                            .setContext(this)
                            .setPath(signatureFilePath)
                            .setSignature(true)
                            .setOtp("")
                            .setCameraMode("camera_mode_photo")
                            .setListener(imageCompressionListener)
                            .build()
                            .compress();
                }
            }
        } else {
            if (requestCode == 34) {
                updateBtn.setEnabled(true);
                editButton.setEnabled(true);
            }
        }
    }

    /**
     * Asks for the receiver's name before the signature pad. Empty or whitespace-only input, or a
     * blacklisted character, shows a toast and calls Utils.goyangTextField on the field. A valid
     * name goes, trimmed, to the signature pad together with the carton total, and the dialog
     * closes.
     */
    private void createAutorizedReceiverNameDialog() {

        final EditText editText = new EditText(this);
        editText.setHint(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("name_text"));
        editText.setTextColor(Color.DKGRAY);
        editText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);

        LinearLayout linearLayout = new LinearLayout(getApplicationContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(editText);

        SweetAlertDialog dialog = new SweetAlertDialog(UpdatePodSlimMilkrunActivity.this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("authorised_receiver_name"))
                .setContentText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("authorised_receiver_name_msg"))
                .setConfirmText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("continue_button"))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        if (TextUtils.isEmpty(editText.getText())) {
                            Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplicationContext()).
                                    getStringValue("authorised_receiver_name_msg"), Toast.LENGTH_SHORT).show();
                            Utils.goyangTextField(editText);
                        } else if (editText.getText().toString().trim().equals("")) {
                            Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplicationContext()).
                                    getStringValue("authorised_receiver_name_msg"), Toast.LENGTH_SHORT).show();
                            Utils.goyangTextField(editText);
                        } else {
                            if (Utils.containsBlackListChar(editText.getText().toString())) {
                                Toast.makeText(getApplicationContext(),
                                        OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("enter_valid_name_toast"), Toast.LENGTH_SHORT).show();
                                Utils.goyangTextField(editText);
                            } else {
                                Utils.showSignaturePad(UpdatePodSlimMilkrunActivity.this, editText.getText().toString().trim(),
                                        "", Integer.parseInt(cartonCount.getText().toString()), null, shipmentInfoMilkRun);

                                sDialog.dismissWithAnimation();
                            }
                        }
                    }
                });
        dialog.setCustomView(linearLayout);

        dialog.show();
    }

    /**
     * Ids of selected shipments in list order; createPodQueue stores them on the queue row.
     */
    private List<String> getMilkrunShipmentIdList() {
        List<String> shipmentIdList = new ArrayList<>();
        for (int i = 0; i < shipmentInfoMilkRun.getMilkRunShipmentList().size(); i++) {
            ShipmentInfo item = shipmentInfoMilkRun.getMilkRunShipmentList().get(i);
            if (item.isSelected()) {
                shipmentIdList.add(String.valueOf(item.getId()));
            }
        }

        return shipmentIdList;
    }

    /**
     * Shipment numbers of selected shipments, in the same order as getMilkrunShipmentIdList.
     */
    private List<String> getMilkrunShipmentNumberList() {
        List<String> shipmentNumberList = new ArrayList<>();
        for (int i = 0; i < shipmentInfoMilkRun.getMilkRunShipmentList().size(); i++) {
            ShipmentInfo item = shipmentInfoMilkRun.getMilkRunShipmentList().get(i);
            if (item.isSelected()) {
                shipmentNumberList.add(item.getShipmentNumber());
            }
        }

        return shipmentNumberList;
    }

    /**
     * Queues a picture upload for every shipment, selected or not, under an "id=1&id=2" style key
     * with orderStatus. It then counts the picture and enables the update button.
     */
    private void addPictureToQueue(String filepath) {
        String idText = "";
        for(int i=0;i<shipmentInfoMilkRun.getMilkRunShipmentList().size();i++){
            idText += "id=" + shipmentInfoMilkRun.getMilkRunShipmentList().get(i).getId();
            if (i != shipmentInfoMilkRun.getMilkRunShipmentList().size() - 1) {
                idText += "&";
            }
        }

        OPDatabaseHandler.getInstance(getApplicationContext()).createMilkrunUploadPictureQueue(idText, filepath, this.orderStatus);
        this.IsUploaded = true;
        uploadImageProgressbar.setIndeterminate(false);
        uploadImageProgressbar.setVisibility(View.GONE);

        this.numOfPictures += 1;
        int totalPhoto = numOfPictures;
        pictureCount.setText(String.valueOf(totalPhoto) + "/" + String.valueOf(this.maxAllowedPodNum));
        Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_no_network_add_to_queue"), Toast.LENGTH_LONG).show();
        updateBtn.setEnabled(true);
        updateBtn.setBackgroundResource(R.drawable.button_border_green_rounded);
    }

    // Create Pod Queue
    private void createPodQueue(String filepath, boolean isSignature){
        // Queues a picture upload. The URL carries the selected ids, the row key is
        // Arrays.toString of all ids, and the number is "MILKRUN". The status is "Signature",
        // "Document" or orderStatus, and the row starts "unprocessed". Only non-signature pictures
        // raise the count and enable the update button.
        String idText = "";
        String orderStatusInput;

        for(int i=0;i<shipmentInfoMilkRun.getMilkRunShipmentList().size();i++){
            ShipmentInfo item = shipmentInfoMilkRun.getMilkRunShipmentList().get(i);
            if(item.isSelected()){
                idText += "id=" + item.getId();
                if (i != shipmentInfoMilkRun.getMilkRunShipmentList().size() - 1) {
                    idText += "&";
                }
            }
        }

        // Array of the ids of all shipments
        int[] shipmentIDArray = new int[shipmentInfoMilkRun.getMilkRunShipmentList().size()];

        for(int i = 0; i < shipmentInfoMilkRun.getMilkRunShipmentList().size(); i++){
            shipmentIDArray[i] = Integer.parseInt(shipmentInfoMilkRun.getMilkRunShipmentList().get(i).getId());
        }

        // Created and updated dates are local time in yyyy-MM-dd'T'HH:mm:ss, with no zone.
        Date podUploadDate = new Date();
        String createdDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).format(podUploadDate);

        String mUrl =  Api.getApiUrl(this.getApplicationContext()) + "/delivery/shipments/multi/upload?" + idText;

        OPePodQueueInfo podQueue = new OPePodQueueInfo();

        // Using shipmentID to store array id of all shipments
        podQueue.setShipmentId( Arrays.toString(shipmentIDArray) );
        // In Milkrun mode, Milkrun shipment number is set to MILKRUN
        podQueue.setShipmentNumber("MILKRUN");

        if(isSignature){
            orderStatusInput = "Signature";
        } else if (this.cameraMode.equals("camera_mode_document")) {
            orderStatusInput = "Document";
        }else {
            orderStatusInput = this.orderStatus;
        }

        podQueue.setShipmentStatus( orderStatusInput );
        podQueue.setQueueStatus("unprocessed");
        podQueue.setPath(filepath);
        podQueue.setUrl(mUrl);
        podQueue.setCreatedDate( createdDate );
        podQueue.setUpdatedDate( createdDate );

        // For Milk Run
        podQueue.getMilkrunShipmentIdList().addAll( getMilkrunShipmentIdList() );

        podQueue.getMilkrunShipmentNumberList().addAll( getMilkrunShipmentNumberList() );

        podQueue.store(this.getApplicationContext());

        this.IsUploaded = true;
        uploadImageProgressbar.setIndeterminate(false);
        uploadImageProgressbar.setVisibility(View.GONE);

        if(!isSignature){
            this.numOfPictures += 1;
            int totalPhoto = numOfPictures;
            pictureCount.setText(String.valueOf(totalPhoto) + "/" + String.valueOf(this.maxAllowedPodNum));
            updateBtn.setEnabled(true);
            updateBtn.setBackgroundResource(R.drawable.button_border_green_rounded);
        }
    }

    // Upload picture based on button
    private void uploadFile(String filepath) {
        // Direct picture upload. "timeout" queues the file instead. A 202 reply records the
        // fileId, raises the count, enables the update button, appends the picture to the selected
        // shipments' JSON and stores the upload time. 403 shows the session-expired dialog. Other
        // replies and bad JSON grey out and disable the update button, and a null reply changes
        // nothing.
        final MainTask mainTask = new MainTask(this);

        mainTask.setMainTaskListener(new MainTask.MainTaskListener() {
            @Override
            public void result(String response) {
                Log.d("UpdatePodSMActivity", "IKT-result-upload-file: " + response);
                
                // The file name is the last path segment, so "/a/b/123.jpg" gives "123.jpg".
                String[] splitFilepath = filepath.split(Pattern.quote("/"));
                String filename = "";
                if(splitFilepath.length > 0)
                    filename = splitFilepath[splitFilepath.length-1];
                Log.d("UpdatePodSMActivity", "IKT-filename: " + filename);

                if (response != null) {
                    if(response.equals("timeout")){
                        // On timeout the file goes to the queue as a plain picture, not a
                        // signature.
                        createPodQueue(filepath, false);
                    }
                    else {
                        try {
                            JSONObject json = new JSONObject(response);

                            String announcement = json.optString("announcement");
                            if (announcement != null && !"".equals(announcement)) {
                                /** show view */
                                final AlertDialog.Builder builder = new AlertDialog.Builder(UpdatePodSlimMilkrunActivity.this);
                                builder.setMessage(announcement);
                                builder.setCancelable(false);
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        UpdatePodSlimMilkrunActivity.this.dialog.dismiss();
                                    }
                                });

                                UpdatePodSlimMilkrunActivity.this.dialog = builder.create();
                                UpdatePodSlimMilkrunActivity.this.dialog.show();

                            }

                            if ("202".equals(json.optString("status"))) {
                                fileIds.add(json.optString("fileId"));

                                IsUploaded = true;
                                numOfPictures += 1;
                                Toast.makeText(context, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_success"), Toast.LENGTH_SHORT).show();

                                int totalPhoto = numOfPictures;

                                pictureCount.setText(String.valueOf(totalPhoto) + "/" + String.valueOf(maxAllowedPodNum));
                                updateBtn.setEnabled(true);
                                updateBtn.setBackgroundResource(R.drawable.button_border_green_rounded);

                                updateShipmentInfoPicture(json.optString("fileId"), filename);

                                // Remember the time of the last ePOD upload
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                String currentDateandTime = sdf.format(new Date());
                                OPSettingInfo.setLastePodUploadded(getApplicationContext(), currentDateandTime);
                            } else if("403".equals(json.optString("status"))) {
                                Utils.showSessionExpiredDialog(UpdatePodSlimMilkrunActivity.this);
                            }  else {
                                Toast.makeText(context, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_fail"), Toast.LENGTH_SHORT).show();
                                updateBtn.setBackgroundResource(R.drawable.ripple_effect_grey_button);
                                updateBtn.setEnabled(false);
                            }
                        } catch (JSONException e) {
                            Toast.makeText(context, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_fail"), Toast.LENGTH_SHORT).show();
                            updateBtn.setBackgroundResource(R.drawable.ripple_effect_grey_button);
                            updateBtn.setEnabled(false);
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        // Progress arrives through imageUploadDidStarted, imageUploadIsProgressing and
        // imageUploadDiFinished on this screen.
        mainTask.setImageUploadListener(this);

        // Uploads for the whole group, tagged with the current orderStatus.
        mainTask.execute("picture_upload_milkrun_shipment", shipmentInfoMilkRun, filepath, this.orderStatus);
    }

    /*
    *   Rotate bitmap by the given angle
    */
    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        // Returns a new bitmap turned by angle degrees through a rotation matrix, keeping the full
        // source area.
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /*
    *   check photo image is Landscap or Portrait
    */
    public static int readPictureDegree(String path) {
        // Returns the angle needed to show the photo upright. A picture whose stored length is
        // smaller than its width starts at 90, and an EXIF rotate tag of 90, 180 or 270 then
        // replaces that value. For example, 4000 wide by 3000 long with normal orientation gives
        // 90. If the EXIF data cannot be read, the result is 0.
        int degree = 0;
        try {
            ExifInterface exif = new ExifInterface(path);

            String ImageLength = exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
            String ImageWidth = exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);

            if (ImageLength != null && !ImageLength.equals("") && ImageWidth != null && !ImageWidth.equals("")
                    && Integer.parseInt(ImageLength) < Integer.parseInt(ImageWidth)) {
                degree = 90;
            }
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    // Unregister broadcast receiver
    @Override
    protected void onDestroy()
    {
        // Unregisters the receiver registered in onCreate before the activity is torn down.
        if(receiverSwitchPhoneNum!= null) {
            Log.d("UpdatePodSMActivity", "IKT-UpdatePodSlimMilkrunActivity-Un-registering SwitchPhoneNumberReceiver");
            unregisterReceiver(receiverSwitchPhoneNum);
        }
        super.onDestroy();
    }

    // Start
    public void imageUploadDidStarted(){
        // Switches the bar to determinate mode on a 0 to 100 scale.
        Log.d("UpdatePodSMActivity", "IKT-Upload Image started");
        uploadImageProgressbar.setVisibility(View.VISIBLE);
        uploadImageProgressbar.setIndeterminate(false);
        uploadImageProgressbar.setProgress(0);
        uploadImageProgressbar.setMax(100);
    }

    // Progress
    public void imageUploadIsProgressing(int progress){
        // progress is expected on the 0 to 100 scale set in imageUploadDidStarted.
        uploadImageProgressbar.setProgress(progress);
    }

    // Finished
    public void imageUploadDiFinished(){
        // Hides the bar once MainTask reports the upload finished.
        Log.d("UpdatePodSMActivity", "IKT-Upload Image finished");
        uploadImageProgressbar.setVisibility(View.GONE);
    }

    /**
     * Aligns IsUploaded and the count with the server picture lists. When pictures are required
     * and the status is ETD or ETA with neither flag set, an empty or missing list clears
     * IsUploaded and opens the camera if nothing is counted yet; a non-empty list sets IsUploaded
     * and takes its length as the count. When no picture is required, IsUploaded is set and the
     * count follows the list for the status.
     */
    private void validatePictureAvailability(boolean IsPickUpDone, boolean IsPickupFailed, boolean IsDeliveryDone, boolean IsDeliveryFailed){
        int total = 0;
        if(isPictureRequested){

            if("ETD".equals(orderStatus)){
                if(!IsPickUpDone && !IsPickupFailed){
                    if(pickupPics != null){
                        if(pickupPics.length() == 0){
                            IsUploaded = false;
                            if (!isFinishing() && numOfPictures == 0) {
                                openCameraActivity();
                            }
                        }else{
                            IsUploaded = true;
                            pictureCount.setText(String.valueOf(pickupPics.length()) + "/" + String.valueOf(this.maxAllowedPodNum));
                            numOfPictures = pickupPics.length();
                        }
                    }else{
                        IsUploaded = false;
                        if (!isFinishing() && numOfPictures == 0) {
                            openCameraActivity();
                        }
                    }
                }
            }else if("ETA".equals(orderStatus)){
                if(!IsDeliveryDone && !IsDeliveryFailed){
                    if(deliveryPics != null){
                        if(deliveryPics.length() == 0){
                            IsUploaded = false;
                            if (!isFinishing() && numOfPictures == 0) {
                                openCameraActivity();
                            }
                        }else{
                            IsUploaded = true;
                            pictureCount.setText(String.valueOf(deliveryPics.length()) + "/" + String.valueOf(this.maxAllowedPodNum));
                            numOfPictures = deliveryPics.length();
                        }
                    }else{
                        IsUploaded = false;
                        if (!isFinishing() && numOfPictures == 0) {
                            openCameraActivity();
                        }
                    }
                }
            }else {

                // For DELIVERED and other statuses the count is pickup plus delivery pictures, so
                // 2 and 1 show "3/5"; the camera is never opened here.
                if(deliveryPics != null){
                    total += deliveryPics.length();
                }
                if(pickupPics != null){
                    total += pickupPics.length();
                }
                pictureCount.setText(String.valueOf(total) + "/" + String.valueOf(this.maxAllowedPodNum));
                numOfPictures = total;
            }

        } else {
            IsUploaded = true;
            if("ETD".equals(orderStatus)){
                if(pickupPics != null){
                    pictureCount.setText(String.valueOf(pickupPics.length()) + "/" + String.valueOf(this.maxAllowedPodNum));
                    numOfPictures = pickupPics.length();
                }
            }else if("ETA".equals(orderStatus)){
                if(deliveryPics != null){
                    pictureCount.setText(String.valueOf(deliveryPics.length()) + "/" + String.valueOf(this.maxAllowedPodNum));
                    numOfPictures = deliveryPics.length();
                }
            }else {

                if(deliveryPics != null){
                    total += deliveryPics.length();
                }
                if(pickupPics != null){
                    total += pickupPics.length();
                }
                pictureCount.setText(String.valueOf(total) + "/" + String.valueOf(this.maxAllowedPodNum));
                numOfPictures = total;
            }
        }
    }

    /**
     * Chooses which action button shows. Under ETD: the load button, then stop-load, otherwise the
     * update button labelled submit pickup. Under ETA: the same with unload and finish-unload,
     * labelled submit delivery. updateButtonByNumSelectedShipment runs afterwards and may grey
     * everything out. Under DELIVERED the load button hides, update becomes back and edit becomes
     * view.
     */
    private void setupButtonsAndLabels(){
        if("ETD".equals(orderStatus)){
            if(isLoadingRequested){
                loadUnloadButton.setVisibility(View.VISIBLE);
                loadUnloadButton.setEnabled(true);
                loadUnloadButton.setBackgroundResource(R.drawable.ripple_effect_main_button);
                updateBtn.setVisibility(View.GONE);
                loadUnloadButton.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("button_load_text"));
            }else if(isStopLoadAvailable){
                loadUnloadButton.setVisibility(View.VISIBLE);
                loadUnloadButton.setEnabled(true);
                loadUnloadButton.setBackgroundResource(R.drawable.ripple_effect_main_button);
                updateBtn.setVisibility(View.GONE);
                loadUnloadButton.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("button_stop_load_text"));
            }else if(isPictureRequested){
                if(numOfPictures > 0){
                    loadUnloadButton.setVisibility(View.GONE);
                    loadUnloadButton.setEnabled(false);
                    updateBtn.setVisibility(View.VISIBLE);
                    updateBtn.setEnabled(true);
                    loadUnloadButton.setBackgroundResource(R.drawable.ripple_effect_main_button);
                }else{
                    loadUnloadButton.setVisibility(View.GONE);
                    loadUnloadButton.setEnabled(false);
                    updateBtn.setVisibility(View.VISIBLE);
                }
            }else{
                loadUnloadButton.setVisibility(View.GONE);
                loadUnloadButton.setEnabled(false);
                updateBtn.setVisibility(View.VISIBLE);
                updateBtn.setEnabled(true);
                updateBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
            }

            updateButtonByNumSelectedShipment();

            updateBtn.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("submit_pickup"));
        }else if("ETA".equals(orderStatus)){
            if(isUnloadingRequested){
                loadUnloadButton.setVisibility(View.VISIBLE);
                loadUnloadButton.setEnabled(true);
                loadUnloadButton.setBackgroundResource(R.drawable.ripple_effect_green_button);
                updateBtn.setVisibility(View.GONE);
                loadUnloadButton.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("button_unload_text"));
            }else if(isFinishUnloadingAvailable){
                loadUnloadButton.setVisibility(View.VISIBLE);
                loadUnloadButton.setEnabled(true);
                loadUnloadButton.setBackgroundResource(R.drawable.ripple_effect_main_button);
                updateBtn.setVisibility(View.GONE);
                loadUnloadButton.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("button_finish_unloading_text"));
            }else if(isPictureRequested){
                if(numOfPictures > 0){
                    loadUnloadButton.setVisibility(View.GONE);
                    loadUnloadButton.setEnabled(false);
                    updateBtn.setVisibility(View.VISIBLE);
                    updateBtn.setEnabled(true);
                    updateBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                }else{
                    loadUnloadButton.setVisibility(View.GONE);
                    loadUnloadButton.setEnabled(false);
                    updateBtn.setVisibility(View.VISIBLE);
                }
            }else{
                loadUnloadButton.setVisibility(View.GONE);
                loadUnloadButton.setEnabled(false);
                updateBtn.setVisibility(View.VISIBLE);
                updateBtn.setEnabled(true);
                updateBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
            }

            updateButtonByNumSelectedShipment();

            updateBtn.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("submit_delivery"));
        }else if("DELIVERED".equals(orderStatus)){
            loadUnloadButton.setVisibility(View.GONE);
            loadUnloadButton.setEnabled(false);
            updateBtn.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("back"));
            // A delivered group can only be viewed, so the edit button's label and icon change to
            // view.
            editButtonLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("view").toUpperCase());
            editIcon.setImageDrawable(Utils.changeDrawableColor(getApplicationContext(), R.drawable.ic_visibility_on, R.color.colorPrimary));
            updateBtn.setEnabled(true);
            updateBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
            timeTV.setVisibility(View.GONE);
        }
    }

    /**
     * Runs after the button choice so an empty selection overrides it: both action buttons turn
     * grey and disabled, and edit and maps are disabled. A non-empty selection only re-enables
     * edit and maps.
     */
    private void updateButtonByNumSelectedShipment() {
        if (selectedShipmentNum == 0) {
            // Disable action, edit and maps buttons
            Log.d("UpdatePodSMActivity", "updateMilkrunCount: IKT-selectedShipmentNum is 0");
            loadUnloadButton.setEnabled(false);
            loadUnloadButton.setBackgroundResource(R.drawable.ripple_effect_grey_button);
            updateBtn.setEnabled(false);
            updateBtn.setBackgroundResource(R.drawable.ripple_effect_grey_button);
            setEditAndMapsButtonEnabled(false);
        } else {
            // Enable edit and maps buttons.
            Log.d("UpdatePodSMActivity", "updateMilkrunCount: IKT-selectedShipmentNum is " + selectedShipmentNum);
            setEditAndMapsButtonEnabled(true);
        }
    }

    /**
     * Toggles edit and maps together: icon tint, label colour, border and enabled state.
     */
    private void setEditAndMapsButtonEnabled(boolean isEnable){
        if (isEnable) {
            editIcon.setImageDrawable(Utils.changeDrawableColor(getApplicationContext(), R.drawable.ic_edit, R.color.colorPrimary));
            mapIcon.setImageDrawable(Utils.changeDrawableColor(getApplicationContext(), R.drawable.ic_maps, R.color.colorPrimary));
            editButtonLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
            mapsButtonLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
            editButton.setBackgroundResource(R.drawable.button_border_transparent_rounded);
            mapButton.setBackgroundResource(R.drawable.button_border_transparent_rounded);
            editButton.setEnabled(true);
            mapButton.setEnabled(true);
        }else{
            editIcon.setImageDrawable(Utils.changeDrawableColor(getApplicationContext(), R.drawable.ic_edit, R.color.disabledColor));
            mapIcon.setImageDrawable(Utils.changeDrawableColor(getApplicationContext(), R.drawable.ic_maps, R.color.disabledColor));
            editButtonLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.disabledColor));
            mapsButtonLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.disabledColor));
            editButton.setBackgroundResource(R.drawable.button_gray_border_rounded);
            mapButton.setBackgroundResource(R.drawable.button_gray_border_rounded);
            editButton.setEnabled(false);
            mapButton.setEnabled(false);
        }
    }

    /**
     * Appends a {"fileId","fileName","picture_type"} object to the pickup list of each selected
     * ETD shipment, or the delivery list of each selected ETA shipment. A null, empty or "null"
     * list becomes a one-element array, and "[]" also ends with one element. Unparsable JSON is
     * replaced by an empty string. The cached pickupPics or deliveryPics then come from the first
     * selected shipment.
     */
    private void  updateShipmentInfoPicture(String fileId, String fileName){
        for (ShipmentInfo shipmentInfo: shipmentInfoMilkRun.getMilkRunShipmentList()){
            if (shipmentInfo.isSelected()) {
                boolean isReadyToUpdate = false;
                String original = null;
                String newValue = null;
                if (shipmentInfo.getShipmentStatus().equals("ETD")){
                    isReadyToUpdate = true;
                    original = shipmentInfo.getPickupPics();
                    newValue = "{"
                        + "\"fileId\":"
                        + "\"" + fileId + "\"" + ","
                        + "\"fileName\":"
                        + "\"" + fileName + "\"" + ","
                        + "\"picture_type\":"
                        + "\"" + "pickup" + "\""
                        + "}";
                }
                else if(shipmentInfo.getShipmentStatus().equals("ETA")){
                    isReadyToUpdate = true;
                    original = shipmentInfo.getDeliveryPics();
                    newValue = "{"
                        + "\"fileId\":"
                        + "\"" + fileId + "\"" + ","
                        + "\"fileName\":"
                        + "\"" + fileName + "\"" + ","
                        + "\"picture_type\":"
                        + "\"" + "delivery" + "\""
                        + "}";
                }

                if (isReadyToUpdate) {
                    String picsToSave;
                    if (original != null && !original.equals("") && !original.equalsIgnoreCase("null")) {
                        try {
                            JSONArray currentArray = new JSONArray(original);
                            currentArray.put(new JSONObject(newValue));
                            picsToSave = currentArray.toString();
                            Log.d("UpdatePodSMActivity", "IKT-new pics: " + picsToSave);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            picsToSave = "";
                        }
                    } else {
                        picsToSave = "[" + newValue + "]";
                    }

                    if (shipmentInfo.getShipmentStatus().equals("ETD")) {
                        shipmentInfo.setPickupPics(picsToSave);
                    } else if (shipmentInfo.getShipmentStatus().equals("ETA")) {
                        shipmentInfo.setDeliveryPics(picsToSave);
                    }
                }
            }
        }

        // With no selected shipment, or when parsing fails, the cached arrays keep their previous
        // values.
        if ("ETD".equals(orderStatus)){
            try {
                for (ShipmentInfo shipmentInfo : shipmentInfoMilkRun.getMilkRunShipmentList()) {
                    if (shipmentInfo.isSelected()) {
                        pickupPics = new JSONArray(shipmentInfo.getPickupPics());
                        break;
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if ("ETA".equals(orderStatus)){
            try {
                for (ShipmentInfo shipmentInfo : shipmentInfoMilkRun.getMilkRunShipmentList()) {
                    if (shipmentInfo.isSelected()) {
                        deliveryPics = new JSONArray(shipmentInfo.getDeliveryPics());
                        break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            try {
                for (ShipmentInfo shipmentInfo : shipmentInfoMilkRun.getMilkRunShipmentList()) {
                    if (shipmentInfo.isSelected()) {
                        pickupPics = new JSONArray(shipmentInfo.getPickupPics());
                        deliveryPics = new JSONArray(shipmentInfo.getDeliveryPics());
                        break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The reason-code popup callback changes nothing here; reasonCode keeps its current value.
     */
    @Override
    public void onFinished(int reasonCode) {

    }

    /**
     * Background compressor. doInBackground resolves and resizes the image, and onPostExecute
     * stores the result as an undo picture or a queue row, then submits if it is a signature. It
     * reads and writes the screen's fields and views.
     */
    private class ImageCompressionAsyncTask extends AsyncTask<String, Void, String> {
        private boolean isSignature = false;
        private Context context;
        private OPImageUploadingUtils utils;

        /**
         * Builds the OPImageUploadingUtils that supplies the decode sample size.
         */
        ImageCompressionAsyncTask(Context context){
            this.context = context;
            this.utils = new OPImageUploadingUtils(this.context);
        }

        /**
         * Marks the result as a signature; onPostExecute passes the flag on and then starts
         * submission.
         */
        public void setSignature(boolean isSignature){
            this.isSignature = isSignature;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("UpdatePodSMActivity", "IKT-Compressing image..");
            uploadImageProgressbar.setVisibility(View.VISIBLE);
            uploadImageProgressbar.setIndeterminate(true);
        }

        @Override
        protected String doInBackground(String... params) {
            String filePath = compressImage(params[0]);
            return filePath;
        }

        /**
         * Returns a path to a JPEG no larger than 1280 by 1024, saved at the stored quality.
         * Quality 100 returns the original path, and 0 means 75. An image whose size cannot be
         * read is also returned unchanged.
         */
        String compressImage(String imageUri) {
            String filePath = getRealPathFromURI(imageUri);

            int imageQuality = OPSettingInfo.getImageQuality(getApplicationContext());
            Log.d("UpdatePodSMActivity", "IKT-imageQuality: " + imageQuality);
            if( imageQuality == 100 ){
                return filePath;
            }

            if( imageQuality == 0 ){
                imageQuality = 75;
            }

            Bitmap scaledBitmap = null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode returns no pixels; it just fills outWidth and outHeight.
            options.inJustDecodeBounds = true;
            Bitmap bmp = BitmapFactory.decodeFile(filePath, options);
            int actualHeight = options.outHeight;
            int actualWidth = options.outWidth;

            // Keep the original when its size could not be read
            if( actualHeight == 0 || actualWidth == 0 ){
                return filePath;
            }

            // Fits the target box while keeping the aspect ratio. A ratio above 1.25 scales by
            // width, below it by height, and exactly 1.25 becomes 1280 by 1024. For example, 4000
            // by 3000 (ratio 1.33) scales by 1280/4000 = 0.32 to 1280 by 960; 3000 by 4000 scales
            // by 1024/4000 = 0.256 to 768 by 1024.
            float imgRatio = (float) actualWidth / (float) actualHeight;
            float maxHeight = 1024.0f;
            float maxWidth = 1280.0f;

            if (actualHeight > maxHeight || actualWidth > maxWidth) {
                if (imgRatio < 1.25f) {
                    imgRatio = maxHeight / actualHeight;
                    actualWidth = (int) (imgRatio * actualWidth);
                    actualHeight = (int) maxHeight;
                } else if (imgRatio > 1.25f) {
                    imgRatio = maxWidth / actualWidth;
                    actualHeight = (int) (imgRatio * actualHeight);
                    actualWidth = (int) maxWidth;
                } else {
                    actualHeight = (int) maxHeight;
                    actualWidth = (int) maxWidth;

                }
            }

            // Decoding at a sample size keeps memory down; the canvas below then scales the
            // sampled bitmap exactly to the target size.
            options.inSampleSize = utils.calculateInSampleSize(options, actualWidth, actualHeight);
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inTempStorage = new byte[16 * 1024];

            try {
                bmp = BitmapFactory.decodeFile(filePath, options);
            } catch (OutOfMemoryError exception) {
                exception.printStackTrace();
            }
            try {
                scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError exception) {
                exception.printStackTrace();
            }
            // After the second decode, outWidth and outHeight hold the sampled size, so these
            // ratios stretch it to the target, scaled around the centre.
            float ratioX = actualWidth / (float) options.outWidth;
            float ratioY = actualHeight / (float) options.outHeight;
            float middleX = actualWidth / 2.0f;
            float middleY = actualHeight / 2.0f;

            Matrix scaleMatrix = new Matrix();
            scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

            Canvas canvas = new Canvas(scaledBitmap);
            canvas.setMatrix(scaleMatrix);
            canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

            // Rotate according to the EXIF orientation
            ExifInterface exif;
            try {
                exif = new ExifInterface(filePath);

                // EXIF values 6, 3 and 8 are ExifInterface's ORIENTATION_ROTATE_90, ROTATE_180 and
                // ROTATE_270 and get the matching rotation; other values leave the image as drawn.
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                Log.d("EXIF", "Exif: " + orientation);
                Matrix matrix = new Matrix();
                if (orientation == 6) {
                    matrix.postRotate(90);
                    Log.d("EXIF", "Exif: " + orientation);
                } else if (orientation == 3) {
                    matrix.postRotate(180);
                    Log.d("EXIF", "Exif: " + orientation);
                } else if (orientation == 8) {
                    matrix.postRotate(270);
                    Log.d("EXIF", "Exif: " + orientation);
                }
                scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Written under openport/photo with a millisecond timestamp as the name; a write error
            // is only logged, and the new name is still returned.
            FileOutputStream out = null;
            String filename = getFilename();
            try {
                out = new FileOutputStream(filename);

                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, imageQuality, out);

                out.close();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Outside camera_mode_none the source file is deleted after the compressed copy is
            // written, so only the compressed image remains.
            if( ! cameraMode.equals("camera_mode_none") ){
                Log.d("UpdatePodSMActivity", "compressImage: IKT-Try to delete the original image: " + filePath);
                File imageFile = new File(filePath);
                if( imageFile.delete() ){
                    Log.d("UpdatePodSMActivity", "compressImage: IKT-The original image is deleted!");
                }else{
                    Log.d("UpdatePodSMActivity", "compressImage: IKT-Failed to delete the original image");
                }
            }

            return filename;
        }

        /**
         * Queries the content resolver for the DATA column; when no cursor comes back, the URI's
         * own path is used, so plain file paths pass through.
         */
        private String getRealPathFromURI(String contentURI) {
            Uri contentUri = Uri.parse(contentURI);
            Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
            if (cursor == null) {
                return contentUri.getPath();
            } else {
                cursor.moveToFirst();
                int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                return cursor.getString(index);
            }
        }

        /**
         * Creates the folder if needed and names the file by the current time in milliseconds.
         */
        public String getFilename() {
            File file = new File(Environment.getExternalStorageDirectory().getPath(), "openport/photo");
            if (!file.exists()) {
                file.mkdirs();
            }
            String uriSting = (file.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg");
            return uriSting;

        }

        @Override
        protected void onPostExecute(String filePath) {
            super.onPostExecute(filePath);

            // Makes the same storage choice as the compressor listener: an undo picture when undo
            // is on, a queue row otherwise, whatever the network; a signature then starts
            // submission.
            if(isOnline) {
                String networkClass = SystemUtils.getNetworkClass(context);
                String networkType = SystemUtils.getNetworkType(getApplicationContext());

                if( SystemUtils.isUAT(getApplicationContext()) ) {
                    Toast.makeText( UpdatePodSlimMilkrunActivity.this, networkClass + ", Network Type: " + SystemUtils.getNetworkTypeName(getApplicationContext()), Toast.LENGTH_LONG).show();
                }

                if (networkType.equals("2")) {
                    if( OPSettingInfo.isUndoEnabled( getApplicationContext() ) ) {
                        createUndoPodUpload(filePath, isSignature);
                    }else{
                        createPodQueue(filePath, isSignature);
                    }
                } else {
                    if ("2G".equals(networkClass)) {
                        if( OPSettingInfo.isUndoEnabled( getApplicationContext() ) ) {
                            createUndoPodUpload(filePath, isSignature);
                        }else {
                            createPodQueue(filePath, isSignature);
                        }
                    } else {
                        if( OPSettingInfo.isUndoEnabled( getApplicationContext() ) ) {
                            createUndoPodUpload(filePath, isSignature);
                        }else {
                            createPodQueue(filePath, isSignature);
                        }
                    }
                }
            }else{
                if( OPSettingInfo.isUndoEnabled( getApplicationContext() ) ) {
                    createUndoPodUpload(filePath, isSignature);
                }else {
                    createPodQueue(filePath, isSignature);
                }
            }

            if( isSignature )
                processUpdatePod();
        }
    }
}
