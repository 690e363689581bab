package com.zalritra.delivery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import com.zalritra.bean.OPSettingInfo;
import com.zalritra.bean.ShipmentInfo;
import com.zalritra.bean.ShipmentInfoMilkRun;
import com.zalritra.bean.queue.OPePodQueueInfo;
import com.zalritra.helper.OPAutoRefreshSettingReceiver;
import com.zalritra.helper.OPNetworkChangeReceiver;
import com.zalritra.httprequest.Api;
import com.zalritra.httprequest.MainTask;
import com.zalritra.lang.OPLanguageHandler;
import com.zalritra.tools.OPDatabaseHandler;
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

public class UpdatePodSlimMilkrunActivity extends Activity implements ReasonCodePopupWindow.FinishListener,
        OPNetworkChangeReceiver.OPNetworkStateCallBack, OPAutoRefreshSettingReceiver.OPAutoRefreshSettingInterface, MainTask.OPImageUploadListener, MyLocationManager.OPLocationUpdateListener {
    private Context context;
    private String orderStatus = "";
    private Button updateBtn;
    private Button loadUnloadButton;

    AlertDialog dialog;
    private TextView pictureCount;
    private boolean IsUploaded = false;
    private TextView editButtonLabel;
    private ImageView editIcon;
    private List<String> fileIds = new ArrayList<String>();
    private int numOfPictures = 0;

    // pictures and upload
    private boolean isPictureRequested;
    private boolean isLoadingRequested;
    private boolean isUnloadingRequested;
    private boolean isStopLoadAvailable = false;
    private boolean isFinishUnloadingAvailable = false;

    private ShipmentInfoMilkRun shipmentInfoMilkRun;
    private JSONArray pickupPics, deliveryPics;
    private int maxAllowedPodNum;
    private ProgressBar uploadImageProgressbar;
    private TextView timeTV;

    // Milkrun update for selected shipment
    private int selectedShipmentNum = 0;

    // Current camera mode; document mode marks queued uploads as "Document"
    private String cameraMode = "camera_mode_photo";

    private SwitchPhoneNumberReceiver receiverSwitchPhoneNum;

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
        final MainTask mainTask = new MainTask(this);

        mainTask.setMainTaskListener(new MainTask.MainTaskListener() {
            @Override
            public void result(String response) {
                Log.d("UpdatePodSMActivity", "IKT-result-upload-file: " + response);
                
                String[] splitFilepath = filepath.split(Pattern.quote("/"));
                String filename = "";
                if(splitFilepath.length > 0)
                    filename = splitFilepath[splitFilepath.length-1];
                Log.d("UpdatePodSMActivity", "IKT-filename: " + filename);

                if (response != null) {
                    if(response.equals("timeout")){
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

        mainTask.setImageUploadListener(this);

        mainTask.execute("picture_upload_milkrun_shipment", shipmentInfoMilkRun, filepath, this.orderStatus);
    }

    /*
    *   Rotate bitmap by the given angle
    */
    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /*
    *   check photo image is Landscap or Portrait
    */
    public static int readPictureDegree(String path) {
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
        if(receiverSwitchPhoneNum!= null) {
            Log.d("UpdatePodSMActivity", "IKT-UpdatePodSlimMilkrunActivity-Un-registering SwitchPhoneNumberReceiver");
            unregisterReceiver(receiverSwitchPhoneNum);
        }
        super.onDestroy();
    }

    // Start
    public void imageUploadDidStarted(){
        Log.d("UpdatePodSMActivity", "IKT-Upload Image started");
        uploadImageProgressbar.setVisibility(View.VISIBLE);
        uploadImageProgressbar.setIndeterminate(false);
        uploadImageProgressbar.setProgress(0);
        uploadImageProgressbar.setMax(100);
    }

    // Progress
    public void imageUploadIsProgressing(int progress){
        uploadImageProgressbar.setProgress(progress);
    }

    // Finished
    public void imageUploadDiFinished(){
        Log.d("UpdatePodSMActivity", "IKT-Upload Image finished");
        uploadImageProgressbar.setVisibility(View.GONE);
    }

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
            editButtonLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("view").toUpperCase());
            editIcon.setImageDrawable(Utils.changeDrawableColor(getApplicationContext(), R.drawable.ic_visibility_on, R.color.colorPrimary));
            updateBtn.setEnabled(true);
            updateBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
            timeTV.setVisibility(View.GONE);
        }
    }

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
}
