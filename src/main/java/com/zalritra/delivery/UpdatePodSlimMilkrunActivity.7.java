package com.zalritra.delivery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.zalritra.bean.OPSettingInfo;
import com.zalritra.bean.ShipmentInfo;
import com.zalritra.bean.ShipmentInfoMilkRun;
import com.zalritra.helper.OPAutoRefreshSettingReceiver;
import com.zalritra.helper.OPNetworkChangeReceiver;
import com.zalritra.httprequest.MainTask;
import com.zalritra.lang.OPLanguageHandler;
import com.zalritra.ocr.OPDocumentRecognizer;
import com.zalritra.tools.OPDatabaseHandler;
import com.zalritra.tools.OPImageCompressor;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePodSlimMilkrunActivity extends Activity implements ReasonCodePopupWindow.FinishListener,
        OPNetworkChangeReceiver.OPNetworkStateCallBack, OPAutoRefreshSettingReceiver.OPAutoRefreshSettingInterface,
        MainTask.OPImageUploadListener, MyLocationManager.OPLocationUpdateListener {

    private Context context;
    private ShipmentInfoMilkRun shipmentInfoMilkRun;
    private String orderStatus = "";
    private ProgressBar uploadImageProgressbar;
    private Button updateBtn;
    private TextView cartonCount, statusTV, pictureIcon, pictureCount;
    private RelativeLayout editButton;
    AlertDialog dialog;
    private Location mLocation;
    private RelativeLayout progressLayout;
    private String reasonCode = "", recipientName = "";
    File picture = null;
    private List<File> picturePath = new ArrayList<File>();
    private boolean isShipmentUpdated = false;

    private String cameraMode = "camera_mode_photo";

    private void loadData(final String latitude, final String longitude) {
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
                                    Utils.sendSubmitPickupMilkrunBroadcast(getApplicationContext(),
                                            Arrays.toString(getMilkrunShipmentIdGroup()), orderStatus);

                                    OPDatabaseHandler.getInstance(getApplicationContext()).updateMilkrunShipmentStatus(getMilkrunShipmentIdGroup(), "ETA");
                                } else {
                                    Utils.sendSubmitDeliveryMilkrunBroadcast(getApplicationContext(),
                                            Arrays.toString(getMilkrunShipmentIdGroup()), orderStatus);

                                    OPDatabaseHandler.getInstance(getApplicationContext()).updateMilkrunShipmentStatus(getMilkrunShipmentIdGroup(), "DELIVERED");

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
                            }

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                } else {
                    addUpdatePodToQueue(latitude, longitude);
                }
            }
        });
        if ("ETD".equals(orderStatus)) {
            mTask.execute("pickup_milkrun_shipment", shipmentInfoMilkRun, "", "", "", reasonCode, recipientName, latitude, longitude);
        } else {
            mTask.execute("deliver_milkrun_shipment", shipmentInfoMilkRun, "", "", "", reasonCode, recipientName, latitude, longitude);
        }
    }

    @Override
    public void onNewLocationUpdate(Location location) {
        mLocation = location;
    }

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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        pictureIcon.setEnabled(true);
        pictureCount.setEnabled(true);

        if (resultCode == RESULT_OK) {
            if (requestCode == 11) {
                Uri selectedImageUri = data.getData();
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
            } else if (requestCode == 22) {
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

                                    if (!SystemUtils.isProd(UpdatePodSlimMilkrunActivity.this.getApplicationContext())) {
                                        Toast.makeText(UpdatePodSlimMilkrunActivity.this, "Num detected chars: " + numDetectedChars, Toast.LENGTH_LONG).show();
                                    }

                                    uploadImageProgressbar.setIndeterminate(false);
                                    uploadImageProgressbar.setVisibility(View.GONE);

                                    if (isDocument) {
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
}
