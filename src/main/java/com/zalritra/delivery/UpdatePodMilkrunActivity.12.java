package com.zalritra.delivery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.zalritra.bean.ShipmentInfo;
import com.zalritra.bean.ShipmentInfoMilkRun;
import com.zalritra.bean.queue.OPePodQueueInfo;
import com.zalritra.helper.OPAutoRefreshSettingReceiver;
import com.zalritra.helper.OPNetworkChangeReceiver;
import com.zalritra.httprequest.Api;
import com.zalritra.httprequest.MainTask;
import com.zalritra.lang.OPLanguageHandler;
import com.zalritra.ocr.OPDocumentRecognizer;
import com.zalritra.tools.OPDatabaseHandler;
import com.zalritra.tools.OPImageCompressor;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class UpdatePodMilkrunActivity extends Activity implements ReasonCodePopupWindow.FinishListener, OPNetworkChangeReceiver.OPNetworkStateCallBack, OPAutoRefreshSettingReceiver.OPAutoRefreshSettingInterface, MainTask.OPImageUploadListener, MyLocationManager.OPLocationUpdateListener {

    private TextView reasonCodeTV;
    private EditText updateCountET, updateRecipientET;
    private Button choosePicBtn, updateBtn, newPhotoBtn, undeliverableBtn;
    private LinearLayout reasonCodeLayout;
    private Button takeDocPhotoButton;
    private String orderStatus = "";
    private int maxAllowedPodNum;
    private Context context;
    private ProgressBar uploadImageProgressbar;

    private ShipmentInfoMilkRun shipmentInfoMilkRun;
    private List<String> filePathList = new ArrayList<>();

    private File picture = null;
    private Location mLocation;
    private String cameraMode;

    @Override
    public void onNewLocationUpdate(Location location) {
        mLocation = location;
        Log.d("UpdatePodMkActivity", "IKT-mlocation-lat: " + mLocation.getLatitude());
        Log.d("UpdatePodMkActivity", "IKT-mlocation-lon: " + mLocation.getLongitude());
    }

    @Override
    protected void onResume() {
        super.onResume();
        switch (orderStatus) {
            case "ETD":
                Utils.recordScreenViewForFirebaseAnalytics(UpdatePodMilkrunActivity.this, "Pickup Submission Milkrun", this.getClass().getSimpleName());
                break;
            case "ETA":
                Utils.recordScreenViewForFirebaseAnalytics(UpdatePodMilkrunActivity.this, "Delivery Submission Milkrun", this.getClass().getSimpleName());
                break;
            default:
                Utils.recordScreenViewForFirebaseAnalytics(UpdatePodMilkrunActivity.this, "Delivered Submission Milkrun", this.getClass().getSimpleName());
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        reasonCodeLayout.setEnabled(true);
        choosePicBtn.setEnabled(true);
        newPhotoBtn.setEnabled(true);
        takeDocPhotoButton.setEnabled(true);
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == 11) {
                if (data.getClipData() != null) {
                    int count = data.getClipData().getItemCount();
                    for (int i = 0; i < count; i++) {
                        Uri imageUri = data.getClipData().getItemAt(i).getUri();
                        if (filePathList.size() >= maxAllowedPodNum) {
                            Toast.makeText(this, String.format(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("max_picture_allowed_toast"), maxAllowedPodNum), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        processSelectedPhoto(imageUri);
                    }

                } else if (data.getData() != null) {
                    Uri imageUri = data.getData();
                    if (filePathList.size() >= maxAllowedPodNum) {
                        Toast.makeText(this, String.format(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("max_picture_allowed_toast"), maxAllowedPodNum), Toast.LENGTH_SHORT).show();
                    } else {
                        processSelectedPhoto(imageUri);
                    }
                }

            } else if (requestCode == 22) {
                if (cameraMode != null && cameraMode.equals("camera_mode_document")) {
                    new OPDocumentRecognizer.Builder()
                            .withContext(this)
                            .setListener(new OPDocumentRecognizer.OPDocumentRecognizerListener() {
                                @Override
                                public void onStart() {
                                    Log.d("UpdatePodMkActivity", "onStart: IKT-start checking image for document");
                                    uploadImageProgressbar.setVisibility(View.VISIBLE);
                                    uploadImageProgressbar.setIndeterminate(true);
                                }

                                @Override
                                public void onFinish(boolean isDocument, int charNumber) {
                                    Log.d("UpdatePodMkActivity", "onFinish: IKT-finish checking image for document: " + isDocument);
                                    if (!SystemUtils.isProd(getApplicationContext())) {
                                        Toast.makeText(UpdatePodMilkrunActivity.this, "Num detected chars: " + charNumber, Toast.LENGTH_LONG).show();
                                    }
                                    uploadImageProgressbar.setIndeterminate(false);
                                    uploadImageProgressbar.setVisibility(View.GONE);
                                    if (isDocument) {
                                        picturePath.add(picture);
                                        try {
                                            new OPImageCompressor.Builder()
                                                    .setContext(UpdatePodMilkrunActivity.this)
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
                                        Log.d("UpdatePodMkActivity", "onActivityResult: IKT-photo is not a document");
                                        Utils.showDocumentValidationAlertDialog(UpdatePodMilkrunActivity.this, charNumber, new Utils.DocumentValidationAlertDialogListener() {
                                            @Override
                                            public void onOkButtonTapped() {
                                                if (picture != null) {
                                                    picture.delete();
                                                }
                                                openPhotoCamera();
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onOcrNotOperational() {
                                    Log.d("UpdatePodMkActivity", "onOcrNotOperational: IKT-ORC dependency is not ready yet..");
                                    Toast.makeText(UpdatePodMilkrunActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("ocr_not_ready"), Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onLowStorage() {
                                    Log.d("UpdatePodMkActivity", "onLowStorage: IKT-IKT-storage is too low to download OCR dependency");
                                    Toast.makeText(UpdatePodMilkrunActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("storage_full_for_ocr"), Toast.LENGTH_SHORT).show();
                                }
                            })
                            .setImagePath(picture.getAbsolutePath())
                            .build()
                            .recognize();
                } else {
                    picturePath.add(picture);
                    try {
                        new OPImageCompressor.Builder()
                                .setContext(UpdatePodMilkrunActivity.this)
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

            } else if (requestCode == 114) {
                Log.d("UpdatePodMkActivity", "IKT-undeliverableReasonCode: " + data.getStringExtra("undeliverableReasonCode"));
            } else if (requestCode == 117) {
                reasonCodeTV.setText(data.getStringExtra("reasonCode"));
            } else if (requestCode == 34) {
                String filePath = data.getStringExtra("extra_signature_file_path");
                Log.d("UpdatePodMkActivity", "onActivityResult: IKT-signatureFilePath: " + filePath);
                if (filePath != null) {
                    new OPImageCompressor.Builder()
                            .setContext(UpdatePodMilkrunActivity.this)
                            .setPath(filePath)
                            .setSignature(true)
                            .setOtp("")
                            .setCameraMode("camera_mode_photo")
                            .setListener(imageCompressionListener)
                            .build()
                            .compress();
                }
            }
        } else if (requestCode == 114) {
            undeliverableBtn.setEnabled(true);
            undeliverableBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
            choosePicBtn.setEnabled(true);
            newPhotoBtn.setEnabled(true);
            updateCountET.setEnabled(true);
            updateRecipientET.setEnabled(true);
        } else if (requestCode == 34) {
            updateBtn.setEnabled(true);
            choosePicBtn.setEnabled(true);
            newPhotoBtn.setEnabled(true);
            updateCountET.setEnabled(true);
            updateRecipientET.setEnabled(true);
        }
    }

    private boolean isUploaded = false;
    private List<File> picturePath = new ArrayList<>();

    private void createAutorizedReceiverNameDialog(){
        final EditText editText = new EditText(this);
        editText.setHint(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("name_text"));
        editText.setTextColor(Color.DKGRAY);
        editText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        LinearLayout layout = new LinearLayout(getApplicationContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(editText);
        SweetAlertDialog customSweetAlertDialog =  new SweetAlertDialog(this,SweetAlertDialog.WARNING_TYPE)
                .setTitleText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("authorised_receiver_name"))
                .setContentText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("authorised_receiver_name_msg"))
                .setConfirmText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("continue_button"))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        if (TextUtils.isEmpty(editText.getText())) {
                            Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("authorised_receiver_name_msg"), Toast.LENGTH_SHORT).show();
                            Utils.goyangTextField(editText);
                        } else {
                            if(editText.getText().toString().trim().equals("")){
                                Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("authorised_receiver_name_msg"), Toast.LENGTH_SHORT).show();
                                Utils.goyangTextField(editText);
                            } else {
                                if(Utils.containsBlackListChar(editText.getText().toString())){
                                    Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("enter_valid_name_toast"), Toast.LENGTH_SHORT).show();
                                    Utils.goyangTextField(editText);
                                } else {
                                    Utils.showSignaturePad(UpdatePodMilkrunActivity.this,editText.getText().toString().trim(),"",Integer.parseInt(updateCountET.getText().toString()),null,shipmentInfoMilkRun );
                                    sweetAlertDialog.dismissWithAnimation();
                                }
                            }
                        }
                    }
                });
        customSweetAlertDialog.setCustomView(layout);
        customSweetAlertDialog.show();
    }

    private void processSelectedPhoto(Uri imageUri) {
        if (imageUri != null) {
            String path = ImageOptionUtils.getRealPathFromURI(imageUri, UpdatePodMilkrunActivity.this);
            if (path != null) {
                Uri newUri = ImageOptionUtils.upfilepath(path, UpdatePodMilkrunActivity.this, false);
                if (newUri != null) {
                    String newpath = newUri.getPath();
                    Log.d("UpdatePodMkActivity", "IKT-newpath: " + newpath);
                    new OPImageCompressor.Builder()
                            .setContext(UpdatePodMilkrunActivity.this)
                            .setPath(newpath)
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
    }

    private List<String> getMilkrunShipmentIdList(){
        List<String> milkrunIdList = new ArrayList<>();
        for(int i = 0;i < shipmentInfoMilkRun.getMilkRunShipmentList().size(); i++){
            ShipmentInfo shipmentInfo = shipmentInfoMilkRun.getMilkRunShipmentList().get(i);
            if(shipmentInfo.isSelected()){
                milkrunIdList.add(String.valueOf(shipmentInfo.getId()));
            }
        }
        return milkrunIdList;
    }

    private List<String> getMilkrunShipmentNumberList(){
        List<String> milkrunNumberList = new ArrayList<>();
        for(int i = 0;i < shipmentInfoMilkRun.getMilkRunShipmentList().size(); i++){
            ShipmentInfo shipmentInfo = shipmentInfoMilkRun.getMilkRunShipmentList().get(i);
            if(shipmentInfo.isSelected()){
                milkrunNumberList.add(shipmentInfo.getShipmentNumber());
            }
        }
        return milkrunNumberList;
    }

    private void addPictureToQueue(String filePath) {
        StringBuilder id = new StringBuilder();
        for(int i =0;i < shipmentInfoMilkRun.getMilkRunShipmentList().size();i++){
            ShipmentInfo shipment = shipmentInfoMilkRun.getMilkRunShipmentList().get(i);
            if(shipment.isSelected()){
                id.append("id=").append(shipment.getId());
                if(!(i == shipmentInfoMilkRun.getMilkRunShipmentList().size()-1)){
                    id.append("&");
                }
            }
        }

        OPDatabaseHandler.getInstance(getApplicationContext()).createMilkrunUploadPictureQueue(id.toString(),filePath,orderStatus);
        Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_no_network_add_to_queue"), Toast.LENGTH_LONG).show();
        isUploaded = true;
        uploadImageProgressbar.setIndeterminate(false);
        uploadImageProgressbar.setVisibility(View.GONE);
    }

    private void createPodQueue(String filePath, boolean isSignature) {

        StringBuilder id = new StringBuilder();
        for(int i =0;i < shipmentInfoMilkRun.getMilkRunShipmentList().size();i++){
            ShipmentInfo shipment = shipmentInfoMilkRun.getMilkRunShipmentList().get(i);
            if(shipment.isSelected()){
                id.append("id=").append(shipment.getId());
                if(!(i == shipmentInfoMilkRun.getMilkRunShipmentList().size()-1)){
                    id.append("&");
                }
            }
        }

        int[] idInt = new int[shipmentInfoMilkRun.getMilkRunShipmentList().size()];
        for(int i =0;i < shipmentInfoMilkRun.getMilkRunShipmentList().size();i++){
            ShipmentInfo shipment = shipmentInfoMilkRun.getMilkRunShipmentList().get(i);
            idInt[i] = Integer.parseInt(shipment.getId());
        }
        Date c = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        String formattedDate = df.format(c);

        String url = Api.getApiUrl(getApplicationContext()) + "/delivery/shipments/multi/upload?" + new String(id);
        OPePodQueueInfo queue = new OPePodQueueInfo();

        queue.setShipmentId(Arrays.toString(idInt));
        queue.setShipmentNumber("MILKRUN");
        String orderStatusVar;
        if (isSignature) {
            orderStatusVar = "Signature";
        } else if (cameraMode != null && cameraMode.equals("camera_mode_document")) {
            if (orderStatus.equals("ETA")) {
                orderStatusVar = "Document";
            } else {
                orderStatusVar = "Pickup_Document";
            }
        } else {
            orderStatusVar = orderStatus;
        }

        queue.setShipmentStatus(orderStatusVar);
        queue.setQueueStatus("unprocessed");
        queue.setPath(filePath);
        queue.setUrl(url);
        queue.setCreatedDate(formattedDate);
        queue.setUpdatedDate(formattedDate);
        queue.getMilkrunShipmentIdList().addAll(getMilkrunShipmentIdList());
        queue.getMilkrunShipmentNumberList().addAll(getMilkrunShipmentNumberList());
        queue.store(getApplicationContext());

        isUploaded = true;
        uploadImageProgressbar.setIndeterminate(false);
        uploadImageProgressbar.setVisibility(View.GONE);
    }
}
