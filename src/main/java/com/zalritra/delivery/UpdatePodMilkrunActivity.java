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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.zalritra.bean.DeliveryPicInfo;
import com.zalritra.bean.PickupPicInfo;
import com.zalritra.bean.ShipmentInfoMilkRun;
import com.zalritra.helper.OPAutoRefreshSettingReceiver;
import com.zalritra.helper.OPNetworkChangeReceiver;
import com.zalritra.httprequest.MainTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UpdatePodMilkrunActivity extends Activity implements ReasonCodePopupWindow.FinishListener,
        OPNetworkChangeReceiver.OPNetworkStateCallBack,
        OPAutoRefreshSettingReceiver.OPAutoRefreshSettingInterface,
        MainTask.OPImageUploadListener,
        MyLocationManager.OPLocationUpdateListener {

    private static final String TAG = "UpdatePodMkActivity";
    private static final int SELECT_PICTURE = 11;
    private static final int TAKE_PHOTO = 22;
    private static final int MY_PERMISSIONS_REQUEST_STORAGE = 3;
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 4;
    private Location mLocation;
    /* Receiver that closes this screen when the phone number is switched. */
    private SwitchPhoneNumberReceiver receiverSwitchPhoneNum;
    private Context context;
    private IntentFilter filterSwitchPhoneNum =
            new IntentFilter("com.zalritra.delivery.EDIT_PHONE_NUMBER_INTENT_FILTER");
    private Typeface hurmeBoldFace;
    private String orderStatus = "";
    private TextView statusTV;
    private List<String> filePathList = new ArrayList<>();
    private LinearLayout reasonCodeLayout;
    private EditText updateCountET, updateRecipientET;
    private TextView reasonCodeTV, cartonCount, numPodLabel;
    private String reasonCode = "";
    private String recipientName = "";
    private String cameraMode;
    private LinearLayout undoContainerView;
    private TextView undoTitleLabel, undoProgressLabel;
    private ProgressBar undoProgressBar;
    private File picture = null;
    private List<File> picturePath = new ArrayList<>();
    private boolean isPictureRequested;
    private boolean isUploaded = false;
    private int maxAllowedPodNum;
    private boolean isUploading = false;
    private String pickupPics = "";
    private String deliveryPics = "";

    /* List of Pickup pictures */
    private List<PickupPicInfo> pickupPicInfos = new ArrayList<>();

    /* List of Delivery pictures */
    private List<DeliveryPicInfo> deliveryPicInfos = new ArrayList<>();

    private Button choosePicBtn;
    private Button newPhotoBtn;
    private Button setBtn;

    /* Directory where the photos are saved. */
    private String PicDir = Environment.getExternalStorageDirectory().getAbsolutePath() +
            "/openport/photo/";
    private String token = "";
    /* File ids of the pictures. */
    private List<String> fileIds = new ArrayList<>();
    private RelativeLayout uploadImageLayout, progressLayout;
    private Button takeDocPhotoButton, updateBtn;
    private Button backBtn;
    private Button undeliverableBtn;
    private LinearLayout updateAndUndeliverLayout;
    private Button loadUnloadButton;
    private LinearLayout imglayout;
    private LinearLayout actualCountValLayout;
    private LinearLayout layout2;
    private boolean isRefreshEnabled = false;
    private boolean isOnline = true;
    private boolean isQtyValidated = true;
    private ProgressBar uploadImageProgressbar;
    private boolean milkrunHasPicture = true;
    private ProgressBar progressBar;
    private int refreshSeconds;
    private AlertDialog dialog;
    private boolean isShipmentUpdated = false;
    private ShipmentInfoMilkRun shipmentInfoMilkRun;
    private String shipNumber;
    private List<String> loadingShipmentIds = new ArrayList<>();
    private List<String> unLoadingShipmentIds = new ArrayList<>();
    private boolean isLdrOpt = false;
    private boolean isPrepop = false;
    private boolean isRcvrOpt = false;
    private boolean isLoadingRequested;
    private boolean isUnloadingRequested;
    private LinearLayout loaderRecipientLayout;
    /* This flag is used to keep track whether stop loading function
     * is available. */
    private boolean isStopLoadAvailable = false;
    private List<String> stopLoadingShipmentIds = new ArrayList<>();
    private boolean isFinishUnloadingAvailable = false;
    private List<String> finishUnloadingShipmentIds = new ArrayList<>();

    private class SwitchPhoneNumberReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "IKT-UpdatePodMilkrunActivity-Got switch phone number " +
                    "receiver..");

            finish();
        }
    }

}
