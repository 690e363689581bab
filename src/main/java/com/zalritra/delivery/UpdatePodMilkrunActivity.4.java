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
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.zalritra.bean.DeliveryPicInfo;
import com.zalritra.bean.OPSettingInfo;
import com.zalritra.bean.OPUserInfo;
import com.zalritra.bean.PickupPicInfo;
import com.zalritra.bean.ShipmentInfo;
import com.zalritra.bean.ShipmentInfoMilkRun;
import com.zalritra.helper.OPAutoRefreshSettingReceiver;
import com.zalritra.helper.OPNetworkChangeReceiver;
import com.zalritra.httprequest.MainTask;
import com.zalritra.lang.OPLanguageHandler;
import com.zalritra.undo.OPUndoManager;
import com.zalritra.undo.OPUndoTimer;
import com.zalritra.utils.ShipmentUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePodMilkrunActivity extends Activity implements
        ReasonCodePopupWindow.FinishListener, OPNetworkChangeReceiver.OPNetworkStateCallBack,
        OPAutoRefreshSettingReceiver.OPAutoRefreshSettingInterface, MainTask.OPImageUploadListener,
        MyLocationManager.OPLocationUpdateListener {

    private Button choosePicBtn;
    private Button newPhotoBtn;
    private Button takeDocPhotoButton;

    private EditText updateCountET;
    private EditText updateRecipientET;

    private ProgressBar progressBar;
    private TextView statusTV;

    private Button updateBtn;
    private Button backBtn;
    private TextView cartonCount;
    private TextView numPodLabel;
    private LinearLayout updateAndUndeliverLayout;
    private RelativeLayout progressLayout;

    private Typeface hurmeBoldFace;
    private String shipNumber;
    private LinearLayout loaderRecipientLayout, actualCountValLayout;
    private IntentFilter filterSwitchPhoneNum = new IntentFilter("com.zalritra.delivery.EDIT_PHONE_NUMBER_INTENT_FILTER");
    private SwitchPhoneNumberReceiver receiverSwitchPhoneNum;
    private String orderStatus = "";
    private Button setBtn;
    private Button loadUnloadButton;
    private List<String> filePathList = new ArrayList<String>();
    private Button undeliverableBtn;
    private String reasonCode = "";
    private LinearLayout reasonCodeLayout;
    private TextView reasonCodeTV;
    private String recipientName = "";
    private boolean isUploaded = false;
    private String pickupPics ="";
    private String deliveryPics ="";
    private List<PickupPicInfo> pickupPicInfos = new ArrayList<PickupPicInfo>();
    private List<DeliveryPicInfo> deliveryPicInfos = new ArrayList<DeliveryPicInfo>();

    private String PicDir = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/openport/photo/";
    private boolean isPictureRequested;

    // Activity context
    private Context context;
    private LinearLayout imglayout;
    private String token = "";
    private LinearLayout layout2;
    private String cameraMode;
    private LinearLayout undoContainerView;
    private TextView undoProgressLabel;
    private ProgressBar undoProgressBar;
    private TextView undoTitleLabel;
    private ShipmentInfoMilkRun shipmentInfoMilkRun;
    private List<String> fileIds = new ArrayList<String>();
    private RelativeLayout uploadImageLayout;
    private boolean isRefreshEnabled = false;
    private int refreshSeconds;
    private boolean isOnline = true;
    private int maxAllowedPodNum;
    private boolean isQtyValidated = true;
    private boolean milkrunHasPicture = true;
    private boolean isLoadingRequested;
    private boolean isUnloadingRequested;
    private ProgressBar uploadImageProgressbar;
    private List<String> loadingShipmentIds = new ArrayList<String>();
    private List<String> unLoadingShipmentIds = new ArrayList<String>();
    private boolean isLdrOpt = false;
    private boolean isPrepop = false;
    private boolean isRcvrOpt = false;
    private boolean isStopLoadAvailable = false;
    private boolean isFinishUnloadingAvailable = false;

    private class SwitchPhoneNumberReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("UpdatePodMkActivity", "IKT-UpdatePodMilkrunActivity-Got switch phone number receiver..");
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_updatepod_milkrun_v2);
        MainApplication.getInstance().addActivity(this);

        // Set context
        context = this;

        cameraMode = "camera_mode_photo";

        hurmeBoldFace = Typeface.createFromAsset(this.getAssets(),
                "HurmeGeometricSans-Bold.ttf");

        // Auto Refresh
        OPAutoRefreshSettingReceiver.init(getApplicationContext(), this);
        //get data from previous page
        shipmentInfoMilkRun = (ShipmentInfoMilkRun) getIntent().getParcelableExtra("shipment_milk_run");
        maxAllowedPodNum = shipmentInfoMilkRun.getMilkRunShipmentList().get(0).getMaxPictures();
        Log.d("UpdatePodMkActivity", "IKT-maxAllowedPodNum: "+maxAllowedPodNum);
        token = OPUserInfo.getToken(getApplicationContext());
        shipNumber = "";
        String pickupDateString = shipmentInfoMilkRun.getEtdDate();
        String deliveryDateString = shipmentInfoMilkRun.getEventDate();
        orderStatus = shipmentInfoMilkRun.getMilkRunShipmentList().get(0).getShipmentStatus();
        progressLayout = (RelativeLayout) findViewById(R.id.progress_layout);
        progressLayout.setVisibility(View.GONE);

        TextView titleTV = (TextView) findViewById(R.id.tv_updatepod_title);
        updateBtn = (Button) findViewById(R.id.btn_update);
        updateBtn.setEnabled(false);
        backBtn = (Button) findViewById(R.id.updatepod_backBtn);
        setBtn = (Button) findViewById(R.id.updatepod_setBtn);
        setBtn.setVisibility(View.GONE);
        loadUnloadButton = (Button) findViewById(R.id.btn_load_unload);
        loadUnloadButton.setVisibility(View.GONE);
        undeliverableBtn = (Button) findViewById(R.id.btn_undeliverable);
        undeliverableBtn.setEnabled(false);
        undeliverableBtn.setVisibility(View.GONE);
        updateAndUndeliverLayout = (LinearLayout) findViewById(R.id.update_n_undeliverable_layout);
        loadUnloadButton.setTypeface(hurmeBoldFace);
        undeliverableBtn.setTypeface(hurmeBoldFace);
        updateBtn.setTypeface(hurmeBoldFace);

        undoContainerView = (LinearLayout) findViewById(R.id.undo_container_layout);
        undoProgressBar = (ProgressBar) findViewById(R.id.undo_progress_bar);
        undoProgressLabel = (TextView) findViewById(R.id.undo_progress_label);
        undoTitleLabel = (TextView) findViewById(R.id.undo_button_label);
        undoTitleLabel.setText(OPLanguageHandler.getInstance(getApplicationContext())
                .getStringValue("undo_button_title").toUpperCase());
        undoContainerView.setOnClickListener(clickListener);

        OPUndoTimer undoTimerInfo = OPUndoManager.getInstance().findUndoTimerForShipmentId(this.getMilkrunShipmentId());
        if (undoTimerInfo != null) {
            undoContainerView.setVisibility(View.VISIBLE);
            undoTimerInfo.setContainerView(undoContainerView);
            undoTimerInfo.setProgressLabel(undoProgressLabel);
            undoTimerInfo.setProgressBar(undoProgressBar);
            Log.d("UpdatePodMkActivity", "onCreate: IKT-undo type: " + undoTimerInfo.getUndoInfo().getEventType());
            if (undoTimerInfo.getUndoInfo().getEventType().equals("pickup")||undoTimerInfo.getUndoInfo().getEventType().equals("pickupsku")) {
                undoTimerInfo.setActionButton(loadUnloadButton);
            }
        } else {
            undoContainerView.setVisibility(View.GONE);
        }

        checkIsStopLoadingAvailable();
        checkIsFinishUnloadingAvailable();

        for (ShipmentInfo shipInfoItem : shipmentInfoMilkRun.getMilkRunShipmentList()) {
            if (shipInfoItem.isPrepop()) {
                isPrepop = true;
                break;
            }
        }

        for (ShipmentInfo shipInfoItem : shipmentInfoMilkRun.getMilkRunShipmentList()) {
            if (shipInfoItem.isLdrOpt()) {
                isLdrOpt = true;
                break;
            }
        }

        Log.d("UpdatePodMkActivity","IKT-isLdrOpt = "+isLdrOpt);

        for (ShipmentInfo shipInfoItem : shipmentInfoMilkRun.getMilkRunShipmentList()) {
            if (shipInfoItem.isRcvrOpt()) {
                isRcvrOpt = true;
                break;
            }
        }

        Log.d("UpdatePodMkActivity","IKT-isRcvrOpt = "+isRcvrOpt);

        layout2 = (LinearLayout) findViewById(R.id.updatepod_layout2);
        LinearLayout imgPickLayout = (LinearLayout) findViewById(R.id.updatepod_imgpick_layout);
        actualCountValLayout = (LinearLayout) findViewById(R.id.actual_count_val_layout);
        loaderRecipientLayout = (LinearLayout) findViewById(R.id.loader_val_layout);

        if (isRcvrOpt && "ETA".equals(orderStatus)) {
            loaderRecipientLayout.setVisibility(View.GONE);
        }

        if (isLdrOpt && "ETD".equals(orderStatus)) {
            loaderRecipientLayout.setVisibility(View.GONE);
        }

        for (ShipmentInfo shipInfo : shipmentInfoMilkRun.getMilkRunShipmentList()) {
            if ("ETD".equals(orderStatus)) {
                if (shipInfo.getPickupPics() == null || shipInfo.getPickupPics().equals("")) {
                    milkrunHasPicture = false;
                    break;
                }
            } else if ("ETA".equals(orderStatus)) {
                if (shipInfo.getDeliveryPics() == null || shipInfo.getDeliveryPics().equals("")) {
                    milkrunHasPicture = false;
                    break;
                }
            } else if ("DELIVERED".equals(orderStatus)) {
                if (shipInfo.getDeliveryPics() == null || shipInfo.getDeliveryPics().equals("") || shipInfo.getPickupPics() == null || shipInfo.getPickupPics().equals("")) {
                    milkrunHasPicture = false;
                    break;
                }
            }
        }

        if ("ETD".equals(orderStatus)) {
            shipmentInfoMilkRun.getSenderId();
            if (milkrunHasPicture) {
                pickupPics = shipmentInfoMilkRun.getMilkRunShipmentList().get(0).getPickupPics();
                Log.d("UpdatePodMkActivity", "IKT-pickupPics: " + pickupPics);
            }
        } else if ("ETA".equals(orderStatus)) {
            shipmentInfoMilkRun.getCustomerId();
            if (milkrunHasPicture) {
                deliveryPics = shipmentInfoMilkRun.getMilkRunShipmentList().get(0).getDeliveryPics();
                Log.d("UpdatePodMkActivity", "IKT-deliveryPics: " + deliveryPics);
            }
        } else {
            shipmentInfoMilkRun.getCustomerId();
            if (milkrunHasPicture) {
                pickupPics = shipmentInfoMilkRun.getMilkRunShipmentList().get(0).getPickupPics();
                deliveryPics = shipmentInfoMilkRun.getMilkRunShipmentList().get(0).getDeliveryPics();
                Log.d("UpdatePodMkActivity", "IKT-pickupPics: " + pickupPics);
                Log.d("UpdatePodMkActivity", "IKT-deliveryPics: " + deliveryPics);
            }
        }

        String actualPickupDateString = shipmentInfoMilkRun.getPickupDate();
        String actualDeliveredDateString = shipmentInfoMilkRun.getDeliveryDate();

        uploadImageLayout = (RelativeLayout) findViewById(R.id.upload_image_layout);

        numPodLabel = (TextView) findViewById(R.id.pod_num_label);
        numPodLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).
                getStringValue("num_of_pod_label") + " " + "0" + "/" + String.valueOf(maxAllowedPodNum));

        if ("ETD".equals(orderStatus)) {
            //check if at least one shipment requested for loading
            for (ShipmentInfo shipInfo : shipmentInfoMilkRun.getMilkRunShipmentList()) {
                if (shipInfo.isLoadingRequested() && (shipInfo.getStatusId() != 13 && shipInfo.getStatusId() != 22) ) {
                    isLoadingRequested = true;
                    loadingShipmentIds.add(shipInfo.getId());
                }
            }
        } else {
            isLoadingRequested = shipmentInfoMilkRun.getMilkRunShipmentList().get(0).isLoadingRequested();
        }

        if ("ETA".equals(orderStatus)) {
            for (ShipmentInfo shipInfo : shipmentInfoMilkRun.getMilkRunShipmentList()) {
                if (shipInfo.isUnloadingRequested() && shipInfo.getStatusId() != 14) {
                    isUnloadingRequested = true;
                    unLoadingShipmentIds.add(shipInfo.getId());
                }
            }
        } else {
            isUnloadingRequested = shipmentInfoMilkRun.getMilkRunShipmentList().get(0).isUnloadingRequested();
        }
        boolean isPicReq = false;
        for (ShipmentInfo shipInfo : shipmentInfoMilkRun.getMilkRunShipmentList()) {
            if ((orderStatus.equals("ETD") && shipInfo.isPickupPicRequired()) ||
                    (orderStatus.equals("ETA") && shipInfo.isDeliveryPicRequired())) {
                isPicReq = true;
                break;
            }
        }
        isPictureRequested = isPicReq;

        isQtyValidated = shipmentInfoMilkRun.getMilkRunShipmentList().get(0).isQtyValidated();

        Log.d("UpdatePodMkActivity", "IKT-isLoadingRequested: " + isLoadingRequested);
        Log.d("UpdatePodMkActivity", "IKT-isUnloadingRequested: " + isUnloadingRequested);
        if (!isPictureRequested) {
            isUploaded = true;
        } else {
            if (SystemUtils.getAvailableSpaceInMB() <= 100) {
                Utils.createStorageAlert(this);
            }
        }

        String networkStatus = SystemUtils.getNetworkType(this);
        if ("0".equals(networkStatus)) {
            isOnline = false;
        }

        TextView recipientLable = (TextView) findViewById(R.id.updatepod_textview_recipient);
        uploadImageProgressbar = (ProgressBar) findViewById(R.id.image_upload_progressbar);


        updateCountET = (EditText) findViewById(R.id.updatepod_edittext_count);
        updateCountET.setHint(OPLanguageHandler.getInstance(getApplicationContext()).
                getStringValue("toast_enter_number"));
        updateCountET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    if (loaderRecipientLayout.getVisibility() == View.GONE) {
                        if (isUploaded) {
                            updateBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                            updateBtn.setEnabled(true);
                        }
                        int inputVal = Integer.parseInt(editable.toString().trim());
                        int cartVal = Integer.parseInt(cartonCount.getText() != null && !"".equals(cartonCount.getText().toString().trim()) ? cartonCount.getText().toString().trim() : "0");
                        if (inputVal != cartVal) {
                            if (isQtyValidated && !editable.toString().equals("0")) {
                                Toast.makeText(UpdatePodMilkrunActivity.this, OPLanguageHandler.getInstance(getApplicationContext())
                                        .getStringValue("dialog_milkrun_shipment_wrong_qty"), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            reasonCodeLayout.setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (loaderRecipientLayout.getVisibility() == View.GONE) {
                        updateBtn.setBackgroundResource(R.drawable.ripple_effect_grey_button);
                        updateBtn.setEnabled(false);
                        reasonCodeLayout.setVisibility(View.GONE);
                    }
                }
            }
        });

        reasonCodeLayout = (LinearLayout) findViewById(R.id.updatepod_reasoncode_layout);
        reasonCodeLayout.setOnClickListener(clickListener);
        reasonCodeTV = (TextView) findViewById(R.id.updatepod_reasoncode_text);
        reasonCodeTV.setText(OPLanguageHandler.getInstance(getApplicationContext()).
                getStringValue("label_reason_code"));
        reasonCodeTV.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    reasonCode = editable.toString();
                    if ((filePathList.size() > 0 || isUploaded) && (!"".equals(updateRecipientET.getText().toString())
                            || "ETD".equals(orderStatus)&&isLdrOpt
                            || !"".equals(updateRecipientET.getText().toString())
                            || "ETA".equals(orderStatus)&&isRcvrOpt)) {
                        if (!updateCountET.getText().toString().equals(cartonCount.getText().toString())) {
                            if (isQtyValidated) {
                                if ("".equals(reasonCode)) {
                                    Toast.makeText(UpdatePodMilkrunActivity.this, OPLanguageHandler.getInstance(getApplicationContext())
                                            .getStringValue("dialog_milkrun_shipment_wrong_qty"), Toast.LENGTH_SHORT).show();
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
                    reasonCode = "";
                }
            }
        });

        updateCountET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View vw, boolean hasFocus) {
                if (hasFocus) {
                    if ((isUploaded || filePathList.size() > 0) && !"".equals(updateCountET.getText().toString())
                            && (!"".equals(updateRecipientET.getText().toString())
                            || "ETD".equals(orderStatus)&&isLdrOpt
                            || !"".equals(updateRecipientET.getText().toString())
                            ||"ETA".equals(orderStatus)&&isRcvrOpt)) {
                        updateBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                        updateBtn.setEnabled(true);
                        undeliverableBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                        undeliverableBtn.setEnabled(true);
                    }
                } else {
                    if ("".equals(updateCountET.getText().toString())) {
                        reasonCodeLayout.setVisibility(View.GONE);
                        if (isQtyValidated) {
                            updateBtn.setBackgroundResource(R.drawable.ripple_effect_grey_button);
                            updateBtn.setEnabled(false);
                        } else {
                            updateBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                            updateBtn.setEnabled(true);
                        }
                        undeliverableBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                        undeliverableBtn.setEnabled(true);
                    } else if ((filePathList.size() > 0 || isUploaded)
                            && (!"".equals(updateRecipientET.getText().toString())
                            || "ETD".equals(orderStatus)&&isLdrOpt
                            || !"".equals(updateRecipientET.getText().toString())
                            ||"ETA".equals(orderStatus)&&isRcvrOpt)) {
                        if (!updateCountET.getText().toString().equals(cartonCount.getText().toString())) {
                            if ("".equals(reasonCode)) {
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
                                updateBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                                updateBtn.setEnabled(true);
                                undeliverableBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                                undeliverableBtn.setEnabled(true);
                            }
                        } else {
                            reasonCodeLayout.setVisibility(View.GONE);
                            reasonCode = "";
                            updateBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                            updateBtn.setEnabled(true);
                            undeliverableBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                            undeliverableBtn.setEnabled(true);
                        }

                    }

                    if (!"".equals(updateCountET.getText().toString())) {
                        int inputVal = Integer.parseInt(!"".equals(updateCountET.getText().toString().trim())?updateCountET.getText().toString():"0");
                        int cartVal = Integer.parseInt(cartonCount.getText() != null && !"".equals(cartonCount.getText().toString().trim()) ? cartonCount.getText().toString().trim() : "0");
                        if (inputVal != cartVal) {
                            if (isQtyValidated) {
                                Toast.makeText(UpdatePodMilkrunActivity.this, OPLanguageHandler.getInstance(getApplicationContext())
                                        .getStringValue("dialog_milkrun_shipment_wrong_qty"), Toast.LENGTH_SHORT).show();
                                updateCountET.setText(String.valueOf(inputVal));
                            }
                        } else {
                            reasonCodeLayout.setVisibility(View.GONE);
                            updateCountET.setText(String.valueOf(inputVal));
                        }
                    }
                }
            }
        });

        updateRecipientET = (EditText) findViewById(R.id.updatepod_edittext_recipient);
        updateRecipientET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    recipientName = editable.toString().trim();
                    if ((filePathList.size() > 0 || isUploaded) && !"".equals(updateCountET.getText().toString())) {
                        if (!updateCountET.getText().toString().equals(cartonCount.getText().toString())) {
                            if (isQtyValidated) {
                                if ("".equals(reasonCode)) {
                                    Toast.makeText(UpdatePodMilkrunActivity.this, OPLanguageHandler.getInstance(getApplicationContext())
                                            .getStringValue("dialog_milkrun_shipment_wrong_qty"), Toast.LENGTH_SHORT).show();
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
                    recipientName = "";
                }
            }
        });

        updateRecipientET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View vw, boolean hasFocus) {
                if (hasFocus) {
                    if ((isUploaded || filePathList.size() > 0) && !"".equals(updateCountET.getText().toString())
                            && (!"".equals(updateRecipientET.getText().toString())
                            || "ETD".equals(orderStatus)&&isLdrOpt
                            || !"".equals(updateRecipientET.getText().toString())
                            ||"ETA".equals(orderStatus)&&isRcvrOpt)) {
                        updateBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                        updateBtn.setEnabled(true);
                        undeliverableBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                        undeliverableBtn.setEnabled(true);
                    }
                } else {
                    if ("".equals(updateRecipientET.getText().toString().trim())) {
                        updateRecipientET.setBackgroundResource(R.drawable.edittext_round_def);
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
                        updateRecipientET.setBackgroundResource(R.drawable.edittext_round);
                        if ((filePathList.size() > 0 || isUploaded) && !"".equals(updateCountET.getText().toString())) {
                            if (!updateCountET.getText().toString().equals(cartonCount.getText().toString())) {
                                if (isQtyValidated) {
                                    if ("".equals(reasonCode)) {
                                        Toast.makeText(UpdatePodMilkrunActivity.this, OPLanguageHandler.getInstance(getApplicationContext())
                                                .getStringValue("dialog_milkrun_shipment_wrong_qty"), Toast.LENGTH_SHORT).show();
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
                    }
                }
            }
        });

        TextView addressTV = (TextView) findViewById(R.id.update_address);
        addressTV.setTypeface(hurmeBoldFace);
        TextView pickupDate = (TextView) findViewById(R.id.update_eventDate);
        cartonCount = (TextView) findViewById(R.id.update_cartoncount);
        TextView shipmentLabel = (TextView) findViewById(R.id.shipment_nbr_label);

        if(OPSettingInfo.isVpoGroupingEnabled(getApplicationContext())
                && (shipmentInfoMilkRun.getMilkRunShipmentList().get(0).getVpo() != null && !shipmentInfoMilkRun.getMilkRunShipmentList().get(0).getVpo().equals(""))){
            String valueToShow = shipmentInfoMilkRun.getMilkRunShipmentList().get(0).getVpo() + " (CL)";

            shipmentLabel.setText(valueToShow);
        }else{
            shipmentLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("multi_drop_title_label"));
        }

        titleTV.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("shipment_details").toUpperCase());
        titleTV.setTypeface(hurmeBoldFace);

        choosePicBtn = (Button) findViewById(R.id.updatepod_btn_choosepic);
        newPhotoBtn = (Button) findViewById(R.id.updatepod_btn_newphoto);
        imglayout = (LinearLayout) findViewById(R.id.updatepod_img_layout);
        takeDocPhotoButton = (Button) findViewById(R.id.updatepod_btn_doc);
        LinearLayout documentButtonLayout = (LinearLayout) findViewById(R.id.document_button_layout);

        TextView pickupTime = (TextView) findViewById(R.id.update_pickup_time);
        TextView updatePickupStatus = (TextView) findViewById(R.id.update_pickup_status);
        TextView updateDelStatus = (TextView) findViewById(R.id.update_delivery_status);

        LinearLayout layoutActualPickup = (LinearLayout) findViewById(R.id.actual_pickup_layout);
        TextView tvActualPickupTime = (TextView) findViewById(R.id.update_pickup_time_actual);

        LinearLayout pickupImgLayout = (LinearLayout) findViewById(R.id.updatepod_pickupimgs_layout);
        LinearLayout deliveryImgLayout = (LinearLayout) findViewById(R.id.updatepod_deliveryimgs_layout);
        TextView pickupLabel = (TextView) findViewById(R.id.pickup_pod_img_label);
        TextView deliveryLabel = (TextView) findViewById(R.id.deliver_pod_img_label);
        pickupLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).
                getStringValue("pickup_pod_label"));
        deliveryLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).
                getStringValue("delivery_pod_label"));
        pickupLabel.setVisibility(View.GONE);
        deliveryLabel.setVisibility(View.GONE);

        if (pickupDateString != null && !"".equals(pickupDateString)) {
            pickupTime.setText(Utils.getHumanReadableDateTimeFormatV2(pickupDateString, getApplicationContext(), "T"));
        } else {
            pickupTime.setText("N/A");
        }

        if (actualPickupDateString != null && !"".equals(actualPickupDateString)) {
            tvActualPickupTime.setText(Utils.getHumanReadableDateTimeFormatV2(actualPickupDateString, getApplicationContext(), "T"));
        } else {
            tvActualPickupTime.setText("N/A");
        }

        if (actualDeliveredDateString != null && !"".equals(actualDeliveredDateString)) {
            if (actualDeliveredDateString != null && !"".equals(actualDeliveredDateString)) {
                pickupDate.setText(Utils.getHumanReadableDateTimeFormatV2(actualDeliveredDateString, getApplicationContext(), "T"));
            } else {
                pickupDate.setText("--");
            }
        } else if (deliveryDateString != null && !"".equals(deliveryDateString)) {
            pickupDate.setText(Utils.getHumanReadableDateTimeFormatV2(deliveryDateString, getApplicationContext(), "T"));
        } else {
            pickupDate.setText("--");
        }
        if ("ETD".equals(orderStatus)) {
            if (isLoadingRequested) {
                loadUnloadButton.setVisibility(View.VISIBLE);
                loadUnloadButton.setEnabled(true);
                loadUnloadButton.setBackgroundResource(R.drawable.ripple_effect_main_button);
                updateBtn.setVisibility(View.GONE);
                updateAndUndeliverLayout.setVisibility(View.GONE);
                layout2.setVisibility(View.GONE);
                actualCountValLayout.setVisibility(View.GONE);
                loaderRecipientLayout.setVisibility(View.GONE);
                uploadImageLayout.setVisibility(View.GONE);
                loadUnloadButton.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("button_load_text"));
            }else if(isStopLoadAvailable){
                loadUnloadButton.setVisibility(View.VISIBLE);
                loadUnloadButton.setEnabled(true);
                loadUnloadButton.setBackgroundResource(R.drawable.ripple_effect_main_button);
                updateBtn.setVisibility(View.GONE);
                updateAndUndeliverLayout.setVisibility(View.GONE);
                layout2.setVisibility(View.GONE);
                actualCountValLayout.setVisibility(View.GONE);
                loaderRecipientLayout.setVisibility(View.GONE);
                uploadImageLayout.setVisibility(View.GONE);
                loadUnloadButton.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("button_stop_load_text"));
            }else {
                loadUnloadButton.setVisibility(View.GONE);
                loadUnloadButton.setEnabled(false);
                updateBtn.setVisibility(View.VISIBLE);
                layout2.setVisibility(View.VISIBLE);
                actualCountValLayout.setVisibility(View.VISIBLE);
                loaderRecipientLayout.setVisibility(View.VISIBLE);
                uploadImageLayout.setVisibility(View.VISIBLE);
                updateAndUndeliverLayout.setVisibility(View.VISIBLE);
                undeliverableBtn.setVisibility(View.GONE);
            }
            layoutActualPickup.setVisibility(View.GONE);
            updatePickupStatus.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("estimated_pickup"));
            updateDelStatus.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("estimated_delivery"));
            updateBtn.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("submit_pickup"));
            recipientLable.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("loader"));
            updateRecipientET.setHint(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_enter_loader"));
            try {
                if(pickupPics != null && !"".equals(pickupPics)){
                    JSONArray pickArr = new JSONArray(pickupPics);
                    for(int i=0; i<pickArr.length();i++){
                        JSONObject updateObj = pickArr.optJSONObject(i);
                        PickupPicInfo pickupPicInfo = new PickupPicInfo();
                        pickupPicInfo.setFileId(updateObj.optString("fileId"));
                        pickupPicInfo.setFileName(updateObj.optString("fileName"));
                        pickupPicInfos.add(pickupPicInfo);
                        if(i < maxAllowedPodNum){
                            fileIds.add(pickupPicInfo.getFileId());
                            isUploaded = true;
                            File file = new File(PicDir, pickupPicInfo.getFileName());
                            setItemImageLayout(imglayout, file.getAbsolutePath(), pickupPicInfo.getFileId());
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            addressTV.setText(ShipmentUtil.getAddress(shipmentInfoMilkRun.getPickupAddress(), "--"));
        } else if ("ETA".equals(orderStatus)) {
            if (isUnloadingRequested) {
                loadUnloadButton.setVisibility(View.VISIBLE);
                loadUnloadButton.setEnabled(true);
                loadUnloadButton.setBackgroundResource(R.drawable.ripple_effect_main_button);
                updateBtn.setVisibility(View.GONE);
                layout2.setVisibility(View.GONE);
                actualCountValLayout.setVisibility(View.GONE);
                loaderRecipientLayout.setVisibility(View.GONE);
                updateAndUndeliverLayout.setVisibility(View.GONE);
                uploadImageLayout.setVisibility(View.GONE);
                loadUnloadButton.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("button_unload_text"));
            }else if(isFinishUnloadingAvailable){
                loadUnloadButton.setVisibility(View.VISIBLE);
                loadUnloadButton.setEnabled(true);
                loadUnloadButton.setBackgroundResource(R.drawable.ripple_effect_main_button);
                updateBtn.setVisibility(View.GONE);
                updateAndUndeliverLayout.setVisibility(View.GONE);
                layout2.setVisibility(View.GONE);
                actualCountValLayout.setVisibility(View.GONE);
                loaderRecipientLayout.setVisibility(View.GONE);
                uploadImageLayout.setVisibility(View.GONE);
                loadUnloadButton.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("button_finish_unloading_text"));
            }else {
                loadUnloadButton.setVisibility(View.GONE);
                loadUnloadButton.setEnabled(false);
                updateBtn.setVisibility(View.VISIBLE);
                layout2.setVisibility(View.VISIBLE);
                actualCountValLayout.setVisibility(View.VISIBLE);
                loaderRecipientLayout.setVisibility(View.VISIBLE);
                uploadImageLayout.setVisibility(View.VISIBLE);
                updateAndUndeliverLayout.setVisibility(View.VISIBLE);
                undeliverableBtn.setVisibility(View.GONE);
            }
            layoutActualPickup.setVisibility(View.VISIBLE);
            updatePickupStatus.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("actual_pickup"));
            updateDelStatus.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("estimated_delivery"));
            updateBtn.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("submit_delivery"));
            recipientLable.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("recipienttv"));
            updateRecipientET.setHint(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_enter_recipient"));
            try {
                if(deliveryPics != null && !"".equals(deliveryPics)){
                    JSONArray delArr = new JSONArray(deliveryPics);
                    for(int i=0; i<delArr.length();i++){
                        JSONObject updateObj = delArr.optJSONObject(i);
                        DeliveryPicInfo deliveryPicInfo = new DeliveryPicInfo();
                        deliveryPicInfo.setFileId(updateObj.optString("fileId"));
                        deliveryPicInfo.setFileName(updateObj.optString("fileName"));
                        deliveryPicInfos.add(deliveryPicInfo);
                        if(i < maxAllowedPodNum){
                            fileIds.add(deliveryPicInfo.getFileId());
                            isUploaded = true;
                            File file = new File(PicDir, deliveryPicInfo.getFileName());
                            setItemImageLayout(imglayout, file.getAbsolutePath(), deliveryPicInfo.getFileId());
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                JSONObject deliveryAtObj = new JSONObject(shipmentInfoMilkRun.getDeliveryAddress());
                String humanReadableAddress = "";
                String line1 = deliveryAtObj.optString("line1");
                if(line1 != null && !line1.equals("")){
                    humanReadableAddress = humanReadableAddress +line1;
                }
                String line2 = deliveryAtObj.optString("cityLocality");
                if(line2 != null && !line2.equals("")){
                    humanReadableAddress = humanReadableAddress +", "+ line2;
                }
                String line3 = deliveryAtObj.optString("province");
                if(line3 != null && !line3.equals("")){
                    humanReadableAddress = humanReadableAddress +", "+ line3;
                }
                String line4 = deliveryAtObj.optString("country");
                if(line4 != null && !line4.equals("")){
                    humanReadableAddress = humanReadableAddress +", "+ line4;
                }

                addressTV.setText(humanReadableAddress);

            } catch (JSONException e) {
                addressTV.setText("--");
                e.printStackTrace();
            }
        } else if ("DELIVERED".equals(orderStatus)) {
            layoutActualPickup.setVisibility(View.VISIBLE);
            loadUnloadButton.setVisibility(View.GONE);
            loadUnloadButton.setEnabled(false);
            updatePickupStatus.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("actual_pickup"));
            updateDelStatus.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("actual_delivery"));
            updateBtn.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("back"));
            layout2.setVisibility(View.VISIBLE);
            actualCountValLayout.setVisibility(View.GONE);
            loaderRecipientLayout.setVisibility(View.GONE);
            imgPickLayout.setVisibility(View.GONE);
            updateBtn.setEnabled(true);
            updateBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
            pickupImgLayout.setVisibility(View.VISIBLE);
            deliveryImgLayout.setVisibility(View.VISIBLE);
            updateAndUndeliverLayout.setVisibility(View.VISIBLE);
            undeliverableBtn.setVisibility(View.GONE);
            try {
                if(pickupPics != null && !"".equals(pickupPics)){
                    JSONArray pickArr = new JSONArray(pickupPics);
                    if(pickArr.length() > 0){
                        pickupLabel.setVisibility(View.VISIBLE);
                    }
                    for(int i=0; i<pickArr.length();i++){
                        JSONObject updateObj = pickArr.optJSONObject(i);
                        PickupPicInfo pickupPicInfo = new PickupPicInfo();
                        pickupPicInfo.setFileId(updateObj.optString("fileId"));
                        pickupPicInfo.setFileName(updateObj.optString("fileName"));
                        pickupPicInfos.add(pickupPicInfo);
                        if(i < maxAllowedPodNum) {
                            setPickupItemImageLayout(pickupImgLayout, pickupPicInfo.getFileName(), pickupPicInfo.getFileId());
                        }
                    }
                }
                if(deliveryPics != null && !"".equals(deliveryPics)){
                    JSONArray delArr = new JSONArray(deliveryPics);
                    if(delArr.length() > 0){
                        deliveryLabel.setVisibility(View.VISIBLE);
                    }
                    for(int i=0; i<delArr.length();i++){
                        JSONObject updateObj = delArr.optJSONObject(i);
                        DeliveryPicInfo deliveryPicInfo = new DeliveryPicInfo();
                        deliveryPicInfo.setFileId(updateObj.optString("fileId"));
                        deliveryPicInfo.setFileName(updateObj.optString("fileName"));
                        deliveryPicInfos.add(deliveryPicInfo);
                        if(i < maxAllowedPodNum) {
                            setDeliveryItemImageLayout(deliveryImgLayout, deliveryPicInfo.getFileName(), deliveryPicInfo.getFileId());
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                JSONObject deliveryAtObj = new JSONObject(shipmentInfoMilkRun.getDeliveryAddress());
                String humanReadableAddress = "";
                String line1 = deliveryAtObj.optString("line1");
                if(line1 != null && !line1.equals("")){
                    humanReadableAddress = humanReadableAddress +line1;
                }
                String line2 = deliveryAtObj.optString("cityLocality");
                if(line2 != null && !line2.equals("")){
                    humanReadableAddress = humanReadableAddress +", "+ line2;
                }
                String line3 = deliveryAtObj.optString("province");
                if(line3 != null && !line3.equals("")){
                    humanReadableAddress = humanReadableAddress +", "+ line3;
                }
                String line4 = deliveryAtObj.optString("country");
                if(line4 != null && !line4.equals("")){
                    humanReadableAddress = humanReadableAddress +", "+ line4;
                }

                addressTV.setText(humanReadableAddress);

            } catch (JSONException e) {
                addressTV.setText("--");
                e.printStackTrace();
            }
        }
        setBtn.setOnClickListener(clickListener);
        updateBtn.setOnClickListener(clickListener);
        undeliverableBtn.setOnClickListener(clickListener);
        backBtn.setOnClickListener(clickListener);
        loadUnloadButton.setOnClickListener(clickListener);

        progressBar = (ProgressBar) findViewById(R.id.update_pd);
        statusTV = (TextView) findViewById(R.id.status);
        statusTV.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("progress_submitting"));
        choosePicBtn.setOnClickListener(clickListener);
        newPhotoBtn.setOnClickListener(clickListener);
        takeDocPhotoButton.setOnClickListener(clickListener);

        TextView unitCountLabel = (TextView) findViewById(R.id.unit_count);
        TextView actualUnitCountLabel = (TextView) findViewById(R.id.actual_unit_count);
        actualUnitCountLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("actual_unitcount"));
        TextView galaryLabel = (TextView) findViewById(R.id.gallery_label);
        galaryLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("label_gallery"));
        TextView takePhotoLabel = (TextView) findViewById(R.id.new_photo);
        takePhotoLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("label_new_photo"));
        TextView takeDocLabel = (TextView) findViewById(R.id.new_doc);
        takeDocLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("doc_photo"));

        int totalCarton = 0;
        for (ShipmentInfo shipInfo : shipmentInfoMilkRun.getMilkRunShipmentList()) {
            if (shipInfo.getShipmentStatus().equals("ETD")) {
                totalCarton += shipInfo.getCartonCount();
            } else if (shipInfo.getShipmentStatus().equals("ETA")) {
                totalCarton += shipInfo.isPickupDisabled() ? shipInfo.getCartonCount() : shipInfo.getPickupUnitCount();
            } else if (shipInfo.getShipmentStatus().equals("DELIVERED")) {
                totalCarton += shipInfo.getDeliveredUnitCount();
            } else {
                totalCarton += shipInfo.getCartonCount();
            }
        }
        unitCountLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).
                getStringValue("total_carton_count_label"));
        cartonCount.setText(String.valueOf(totalCarton));
        TextView totalMilkrunShipment = (TextView) findViewById(R.id.total_milkrun_shipment);
        totalMilkrunShipment.setText(
                String.valueOf(shipmentInfoMilkRun.getMilkRunShipmentList().size()) + " " + OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("shipments_label").toUpperCase());

        OPNetworkChangeReceiver.init(getApplicationContext(), this);

        //Set Refresh time
        if (OPSettingInfo.isAutoRefreshStored(getApplicationContext())) {
            String autoRefreshOptionValue = OPSettingInfo.getAutoRefresh(getApplicationContext());
            switch (autoRefreshOptionValue) {
                case "On":
                    isRefreshEnabled = true;
                    String automaticRefresh = OPSettingInfo.getAutoRefreshOnValue(getApplicationContext());
                    if (automaticRefresh == null || automaticRefresh.equals("")) {
                        refreshSeconds = 5 * 60;
                    } else {
                        refreshSeconds = Integer.parseInt(automaticRefresh);
                        refreshSeconds *= 60;
                    }
                    break;
                case "Off":
                    isRefreshEnabled = false;
                    break;
                default:
                    isRefreshEnabled = true;
                    String value = OPSettingInfo.getRefreshSeconds(getApplicationContext());
                    if (value == null || value.equals("")) {
                        refreshSeconds = 5 * 60;
                    } else {
                        refreshSeconds = Integer.parseInt(value);
                    }

            }
        } else {
            isRefreshEnabled = true;
            String value = OPSettingInfo.getRefreshSeconds(getApplicationContext());
            if (value == null || value.equals("")) {
                refreshSeconds = 5 * 60;
            } else {
                refreshSeconds = Integer.parseInt(value);
            }
        }

        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // accepted
            Log.d("UpdatePodMkActivity","IKT-storage permission granted");
        } else {

            if (ActivityCompat.shouldShowRequestPermissionRationale(UpdatePodMilkrunActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast toast = Toast.makeText(UpdatePodMilkrunActivity.this, OPLanguageHandler
                        .getInstance(UpdatePodMilkrunActivity.this)
                        .getStringValue("storage_access_needed_toast"), Toast.LENGTH_SHORT);
                toast.show();
            } else {
                ActivityCompat.requestPermissions(UpdatePodMilkrunActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
            }
        }

        if(isPrepop){
            updateCountET.setText(String.valueOf(totalCarton));
            if (loaderRecipientLayout.getVisibility() == View.GONE) {
                if (isUploaded) {
                    updateBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                    updateBtn.setEnabled(true);
                }
            }
        }
        //Switch number broadcast
        receiverSwitchPhoneNum = new SwitchPhoneNumberReceiver();
        registerReceiver(receiverSwitchPhoneNum, filterSwitchPhoneNum);


        updatePodImageFromUndo();
        updatePodImageFromQueue();

        RelativeLayout buttonLayout = (RelativeLayout) findViewById(R.id.update_button_layout);
        Animation slideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        buttonLayout.startAnimation(slideUp);
    }
}
