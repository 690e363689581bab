package com.zalritra.delivery;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.zalritra.bean.OPSettingInfo;
import com.zalritra.bean.OPUserInfo;
import com.zalritra.bean.ShipmentInfo;
import com.zalritra.bean.ShipmentInfoMilkRun;
import com.zalritra.helper.OPAutoRefreshSettingReceiver;
import com.zalritra.helper.OPNetworkChangeReceiver;
import com.zalritra.httprequest.MainTask;
import com.zalritra.lang.OPLanguageHandler;
import com.zalritra.tools.OPImageCompressor;
import com.zalritra.undo.OPUndoManager;
import com.zalritra.undo.OPUndoTimer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePodSlimMilkrunActivity extends Activity implements ReasonCodePopupWindow.FinishListener,
        OPNetworkChangeReceiver.OPNetworkStateCallBack, OPAutoRefreshSettingReceiver.OPAutoRefreshSettingInterface,
        MainTask.OPImageUploadListener, MyLocationManager.OPLocationUpdateListener
{
    private List<ShipmentInfo> milkRunShipmentList;
    private RelativeLayout editButton;
    private RelativeLayout mapButton;
    private RelativeLayout progressLayout;
    private LinearLayout milkrunContainerLayout;
    private Button updateBtn;
    private Button setBtn;
    private Button backBtn;
    private TextView statusTV;
    private TextView numOfShipmentLabel;
    private TextView pictureIcon;
    private TextView editButtonLabel;
    private TextView mapsButtonLabel;
    private ImageView editIcon;
    private ImageView mapIcon;
    private Button loadUnloadButton;
    private LinearLayout undoContainerView;
    private ProgressBar undoProgressBar;
    private TextView undoProgressLabel;
    private TextView undoTitleLabel;
    private String endCity = "";
    private String endDistrict = "";
    private JSONArray pickupPics;
    private JSONArray deliveryPics;
    private String orderStatus = "";
    private boolean IsUploaded = false;
    private String token = "";
    private int refreshSeconds;
    private int maxAllowedPodNum;
    private boolean isRefreshEnabled = false;
    private boolean isOnline = true;

    private String currentDateTime = "";
    private boolean milkrunHasPicture = true;
    private TextView timeTV;
    private ProgressBar uploadImageProgressbar;
    private Context context;
    private TextView cartonCount;
    private TextView pictureCount;
    private TextView address;
    private boolean isPictureRequested;
    private ShipmentInfoMilkRun shipmentInfoMilkRun;
    private boolean isLoadingRequested;
    private boolean isUnloadingRequested;
    private String shipNumber;
    private Typeface hurmeBoldFace;
    private IntentFilter filterSwitchPhoneNum = new IntentFilter(
            "com.zalritra.delivery.EDIT_PHONE_NUMBER_INTENT_FILTER");
    private SwitchPhoneNumberReceiver receiverSwitchPhoneNum;
    private int numOfPictures = 0;
    private boolean isStopLoadAvailable = false;
    private boolean isFinishUnloadingAvailable = false;
    private int selectedShipmentNum = 0;
    private boolean isStorageAlertDisplayed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_viewpod_slim_milkrun_layout_v2);
        MainApplication.getInstance().addActivity(this);
        context = this;
        OPAutoRefreshSettingReceiver.init(getApplicationContext(), this);
        hurmeBoldFace = Typeface.createFromAsset(getAssets(), "HurmeGeometricSans-Bold.ttf");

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

        editIcon.setImageDrawable(Utils.changeDrawableColor(getApplicationContext(), R.drawable.ic_edit, R.color.colorPrimary));
        mapIcon.setImageDrawable(Utils.changeDrawableColor(getApplicationContext(), R.drawable.ic_maps, R.color.colorPrimary));

        TextView tvTitle = (TextView) findViewById(R.id.tv_updatepod_title);
        timeTV = (TextView) findViewById(R.id.update_time);
        updateBtn = (Button) findViewById(R.id.btn_update);
        updateBtn.setEnabled(false);
        backBtn = (Button) findViewById(R.id.updatepod_backBtn);
        setBtn = (Button) findViewById(R.id.updatepod_setBtn);
        setBtn.setVisibility(View.GONE);
        loadUnloadButton = (Button) findViewById(R.id.btn_load_unload);
        loadUnloadButton.setVisibility(View.GONE);
        updateBtn.setTypeface(hurmeBoldFace);
        loadUnloadButton.setTypeface(hurmeBoldFace);

        undoContainerView = (LinearLayout) findViewById(R.id.undo_container_layout);
        undoProgressBar = (ProgressBar) findViewById(R.id.undo_progress_bar);
        undoProgressLabel = (TextView) findViewById(R.id.undo_progress_label);
        undoTitleLabel = (TextView) findViewById(R.id.undo_button_label);
        undoTitleLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("undo_button_title").toUpperCase());

        undoContainerView.setOnClickListener(clickListener);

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
        maxAllowedPodNum = milkRunShipmentList.get(0).getMaxPictures();
        Log.d("UpdatePodSMActivity", "IKT-maxAllowedPodNum: " + maxAllowedPodNum);

        token = OPUserInfo.getToken(getApplicationContext());
        shipNumber = "";

        orderStatus = milkRunShipmentList.get(0).getShipmentStatus();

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
            e.printStackTrace();
        }
        address.setText(addressText);

        // prepare the carton count
        cartonCount = (TextView) findViewById(R.id.update_cartoncount);
        pictureCount = (TextView) findViewById(R.id.update_picture_count);
        pictureCount.setText(String.valueOf(picCount) + "/" + String.valueOf(maxAllowedPodNum));
        pictureIcon = (TextView) findViewById(R.id.update_picture_icon);
        pictureIcon.setOnClickListener(clickListener);
        pictureCount.setOnClickListener(clickListener);

        TextView idText = (TextView) findViewById(R.id.shipment_nbr_label);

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
        OPNetworkChangeReceiver.init(getApplicationContext(), this);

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

        if (isRefreshEnabled == false)
        {
            timeTV.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("label_auto_refresh_disabled"));
        }

        String networkClass = SystemUtils.getNetworkType(this);

        if ("0".equals(networkClass))
        {
            isOnline = false;
        }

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
                ActivityCompat.requestPermissions(this, acceptedPermissionRequired, 3);
            }
        }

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
        setupMilkRunShipments();
        if (selectedShipmentNum != 0)
        {
            validatePictureAvailability(isLoadingRequested, isStopLoadAvailable, isUnloadingRequested,
                                        isFinishUnloadingAvailable);
        }

        receiverSwitchPhoneNum = new SwitchPhoneNumberReceiver();
        registerReceiver(receiverSwitchPhoneNum, filterSwitchPhoneNum);
        updatePodImageFromUndo();
        updatePodImageFromQueue();

        // Load button animations
        RelativeLayout edit_map_btn_layout = (RelativeLayout) findViewById(R.id.edit_map_btn_layout);

        // Slide Up Animation
        Animation slide_up_anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        edit_map_btn_layout.startAnimation(slide_up_anim);
    }

    private class SwitchPhoneNumberReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Log.d("UpdatePodSMActivity", "IKT-UpdatePodSlimMilkrunActivity-Got switch phone number receiver..");
            finish();
        }
    }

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

            if (validate)
            {
                processUpdatePod();
            }
        }
    };

}
