/*
 * Records an exception on one SKU line of a shipment: a reason code, a rejected or over-delivered
 * quantity, a free-text comment and a single photo. The SKU and shipment arrive as parcelable
 * extras. The SKU object is edited in place and handed back with its list position when OK passes
 * validation. A photo comes from the camera or the gallery, is downscaled and re-encoded on a
 * background task, and is then uploaded at once, registered with the undo manager, or written to a
 * local upload queue, depending on connectivity and settings. Controls are disabled while an
 * action runs, and each callback must re-enable them or the screen stays locked.
 */
package com.zalritra.epod;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.tortatia.litterahud.LitteraHud;
import com.zalritra.bean.OPSettingInfo;
import com.zalritra.bean.OPSkuInfo;
import com.zalritra.bean.PickupPicInfo;
import com.zalritra.bean.ShipmentInfo;
import com.zalritra.bean.undo.OPUndoPicInfo;
import com.zalritra.delivery.DisplayImageActivity;
import com.zalritra.delivery.ImageOptionUtils;
import com.zalritra.delivery.R;
import com.zalritra.delivery.SystemUtils;
import com.zalritra.delivery.Utils;
import com.zalritra.helper.OPImageUploadingUtils;
import com.zalritra.httprequest.Api;
import com.zalritra.httprequest.MainTask;
import com.zalritra.lang.OPLanguageHandler;
import com.zalritra.tools.OPDatabaseHandler;
import com.zalritra.tools.TextAwesome;
import com.zalritra.undo.OPUndoManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for every tappable view, and as the upload listener that MainTask
 * reports byte progress to while an SKU photo is sent.
 */
public class ExceptionDetailsDialogActivity extends AppCompatActivity implements View.OnClickListener, MainTask.OPImageUploadListener {

    /**
     * Log tag used for the debug line written when the gallery returns no URI.
     */
    public static final String TAG = "ExcDetailsDialogAct";

    /**
     * Request code for the camera intent; onActivityResult matches it and compresses the file held
     * in picture.
     */
    private static final int TAKE_PHOTO = 22;
    /**
     * Indeterminate and tinted while compression runs, then determinate from 0 to 100 once
     * MainTask reports upload progress.
     */
    private ProgressBar  imageUploadProgressBar;

    /**
     * Request code for the gallery pick; 117 is used inline for the reason-code screen and must
     * not collide with these values.
     */
    private static final int SELECT_PICTURE = 11;
    /**
     * Codes that onRequestPermissionsResult switches on; any other code is passed to the
     * superclass.
     */
    private static final int MY_PERMISSIONS_REQUEST_STORAGE = 3;
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 4;

    private Button okButton;
    private Button cancelButton;
    private EditText qtyField;
    private CheckBox chkOverDelivery;
    private TextView reasonCodeLabel;
    private Button takePhotoButton;
    private EditText commentText;
    private TextAwesome attachmentIcon;
    private List<String> filePathList = new ArrayList<>();
    /**
     * Target file the camera writes into, set by openUpCamera and read back when TAKE_PHOTO
     * returns; it stays null until the camera has been opened once.
     */
    private File picture = null;
    /**
     * The SKU being edited. getPhotos() holds local paths and getPodImages() holds server file
     * ids, and both are used only at index 0 because one photo is allowed per SKU.
     */
    private OPSkuInfo opSkuInfo;
    private ShipmentInfo shipmentInfo;
    /**
     * Last path segment of the file being uploaded, filled in by the upload callback and only
     * logged.
     */
    private String filename;
    private LitteraHud litteraHud;
    /**
     * Index of this SKU in the caller's list, returned unchanged so the caller can replace the
     * right entry.
     */
    private int position;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the framework throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_exception_details_dialog);
        this.setProgressBarIndeterminate(true);

        Typeface myFont = Typeface.createFromAsset(getAssets(), "HurmeGeometricSans-Bold.ttf");
        // Reads the three extras the caller must supply; a missing position defaults to 0.
        opSkuInfo = getIntent().getParcelableExtra("sku_info");
        shipmentInfo = getIntent().getParcelableExtra("shipment_info");
        position = getIntent().getIntExtra("sku_position", 0);
        // The HUD stays hidden until deleteImage shows it while a server photo is removed.
        litteraHud = (LitteraHud) findViewById(R.id.litterahud);
        litteraHud.setMode(LitteraHud.Mode.PROGRESS_DIALOG);
        litteraHud.setStatus(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("loading_label"));
        litteraHud.setVisibility(View.GONE);
        attachmentIcon = (TextAwesome) findViewById(R.id.attachment_icon);
        // The two drawables show whether the SKU already has a photo;
        // setupAndAnimateAttachmentIcon and deleteImage switch between them later.
        if (opSkuInfo.getPhotos()!=null && opSkuInfo.getPhotos().size() > 0) {
            attachmentIcon.setBackgroundResource(R.drawable.ic_image_grey);
        } else {
            attachmentIcon.setBackgroundResource(R.drawable.ic_image_grey_c);
        }

        attachmentIcon.setOnClickListener(this);

        imageUploadProgressBar = (ProgressBar) findViewById(R.id.image_upload_progressbar);
        imageUploadProgressBar.setVisibility(View.INVISIBLE);

        TextView titleLabel = (TextView)findViewById(R.id.exception_details_title);
        okButton = (Button)findViewById(R.id.ok_button);
        okButton.setOnClickListener(this);
        cancelButton = (Button)findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(this);
        titleLabel.setTypeface(myFont);
        okButton.setTypeface(myFont);
        cancelButton.setTypeface(myFont);
        reasonCodeLabel = (TextView)findViewById(R.id.reason_code_label);
        reasonCodeLabel.setOnClickListener(this);
        reasonCodeLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("label_reason_code"));
        takePhotoButton = (Button)findViewById(R.id.photo_button);
        takePhotoButton.setOnClickListener(this);
        qtyField = (EditText)findViewById(R.id.rejected_qty_label);
        chkOverDelivery = (CheckBox) findViewById(R.id.chkOverDelivery);
        takePhotoButton.setTypeface(myFont);

        // The reason code replaces the localized prompt only when it is non-empty and not the
        // literal text "null". A quantity of 0 leaves the field empty so its hint shows.
        if (opSkuInfo != null) {
            if (opSkuInfo.getReasonCode()!=null && opSkuInfo.getReasonCode().equals("") == false && opSkuInfo.getReasonCode().equalsIgnoreCase("null") == false)
                reasonCodeLabel.setText(opSkuInfo.getReasonCode());
            if (opSkuInfo.getRejectedSkuQuantity() != 0)
                qtyField.setText(String.valueOf(opSkuInfo.getRejectedSkuQuantity()));
        }

        titleLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("exception_details_title"));
        okButton.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("ok_button"));
        cancelButton.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("button_cancel"));
        takePhotoButton.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("take_photo_button"));
        qtyField.setHint(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("num_rejected_field_hint"));
        TextView productTitleViewSku = (TextView)findViewById(R.id.sku_title_label);
        TextView productDescViewSku = (TextView)findViewById(R.id.sku_num_label);
        productTitleViewSku.setText(opSkuInfo.getSkuDescription());
        // The localized sku_text pattern takes the SKU number as its single format argument.
        productDescViewSku.setText(String.format(OPLanguageHandler.getInstance(getApplicationContext())
                .getStringValue("sku_text"), opSkuInfo.getSkuNumber()));

        // Status bar colouring needs API 21 or higher, so older devices keep the default bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.transparent_80));
        }

        // Storage permission is asked for up front. The outcome only produces a log line or a
        // toast, and nothing later waits for it.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            System.out.println("IKT-storage permission granted");
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(this, OPLanguageHandler.getInstance(this).getStringValue("storage_access_needed_toast"), Toast.LENGTH_SHORT).show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_STORAGE);
        }

        commentText = (EditText) findViewById(R.id.comment_text);

        // One animation instance drives both buttons, so they slide up together.
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        okButton.startAnimation(animation);
        cancelButton.startAnimation(animation);
    }


    /**
     * Toggles every control that can start an action, so a second compression, upload or dialog
     * cannot begin while one is in flight.
     */
    private void setInterfaceEnable(boolean enable) {
        okButton.setEnabled(enable);
        cancelButton.setEnabled(enable);
        reasonCodeLabel.setEnabled(enable);
        takePhotoButton.setEnabled(enable);
        qtyField.setEnabled(enable);
        chkOverDelivery.setEnabled(enable);
        attachmentIcon.setEnabled(enable);
    }

    @Override
    protected void onResume() {
        // The attachment icon is disabled when tapped; it is re-enabled here when the user returns
        // from the image viewer.
        attachmentIcon.setEnabled(true);
        Utils.recordScreenViewForFirebaseAnalytics(this, "ePOD 2.0 Exception Details Dialog", this.getClass().getSimpleName());
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Plays the same exit transition as the Cancel button and returns no result.
        finish();
        overridePendingTransition(R.anim.normal, R.anim.topin);
    }

    /**
     * SystemUtils reports "0" when there is no connection; any other value, null included, counts
     * as online.
     */
    private boolean isOnline() {
        return !"0".equals(SystemUtils.getNetworkType(this));
    }

    public void onClick(View view) {
        switch (view.getId()) {
            // Opens the first stored photo full screen, but only if that file still exists on the
            // device.
            case R.id.attachment_icon:
                attachmentIcon.setEnabled(false);
                if (opSkuInfo.getPhotos() != null && opSkuInfo.getPhotos().size() > 0) {
                    File file = new File(opSkuInfo.getPhotos().get(0));
                    if (file.exists()) {
                        Intent intent = new Intent(this, DisplayImageActivity.class);
                        intent.putExtra("filePath", file.getAbsolutePath());
                        startActivity(intent);
                        overridePendingTransition(com.tortatia.paptoslic.R.anim.bottomin, R.anim.normal);
                    }
                } else {
                    Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("no_photo_to_be_displayed_toast"), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ok_button:
                // The trimmed comment is stored before any check, directly on the shared SKU
                // object.
                String comment = commentText.getText().toString().trim();
                opSkuInfo.setComment(comment);

                // OK is disabled against double taps; every branch that rejects the input
                // re-enables it before returning.
                okButton.setEnabled(false);
                // Checks run in a fixed order: reason code, quantity present, quantity valid and
                // at most six characters, photo present, then numeric parsing.
                if (opSkuInfo.getReasonCode()!= null && opSkuInfo.getReasonCode().equals("") == false ) {

                    if (TextUtils.isEmpty(qtyField.getText())) {
                        Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("enter_qty_toast"), Toast.LENGTH_SHORT).show();
                        Utils.goyangTextField(qtyField);
                        okButton.setEnabled(true);
                        return;
                    } else if ( Utils.isValidFieldValue(qtyField.getText().toString()) == false ||
                                qtyField.getText().toString().length() > 6 ) {
                        Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("enter_valid_qty_toast"), Toast.LENGTH_SHORT).show();
                        Utils.goyangTextField(qtyField);
                        okButton.setEnabled(true);
                        return;
                    } else {
                        if (opSkuInfo.getPhotos() == null || opSkuInfo.getPhotos().size() == 0) {

                            Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("take_photo_of_item_toast"), Toast.LENGTH_SHORT).show();
                            Utils.goyangTextField(takePhotoButton);
                            okButton.setEnabled(true);
                            return;
                        } else {
                            try {
                                int qtyOver = 0;
                                int qtyShort = 0;
                                // The checkbox decides whether the entered number counts as
                                // overage or shortage; the other quantity stays 0.
                                if (chkOverDelivery.isChecked()) {
                                    qtyOver = Integer.parseInt(qtyField.getText().toString());
                                } else {
                                    qtyShort = Integer.parseInt(qtyField.getText().toString());
                                }

                                // A zero quantity only clears an earlier rejection. It restores
                                // the updated quantity to the original and unflags the SKU; on a
                                // SKU that is not rejected it is refused with a toast.
                                if (Integer.parseInt(qtyField.getText().toString()) == 0) {
                                    if (opSkuInfo.isRejected()) {
                                        opSkuInfo.setRejectedSkuQuantity(qtyShort);
                                        opSkuInfo.setOverageSkuQuantity(qtyOver);
                                        opSkuInfo.setUpdatedSkuQuantity(opSkuInfo.getSkuQuantity());
                                        opSkuInfo.setRejected(false);
                                        finishAndSetResult();
                                    } else {
                                        Toast.makeText(this, String.format(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("rejected_qty_must_be_toast"), opSkuInfo.getSkuQuantity()), Toast.LENGTH_SHORT).show();
                                        Utils.goyangTextField(qtyField);
                                        okButton.setEnabled(true);
                                    }

                                } else {
                                    // Example with SKU quantity 10 and input 3: unchecked gives
                                    // rejected 3, overage 0, updated 7; checked gives rejected 0,
                                    // overage 3, updated 13.
                                    opSkuInfo.setRejectedSkuQuantity(qtyShort);
                                    opSkuInfo.setOverageSkuQuantity(qtyOver);

                                    if (chkOverDelivery.isChecked()) {
                                        opSkuInfo.setUpdatedSkuQuantity(opSkuInfo.getSkuQuantity() + qtyOver);
                                    } else {
                                        opSkuInfo.setUpdatedSkuQuantity(opSkuInfo.getSkuQuantity() - qtyShort);
                                    }
                                    opSkuInfo.setRejected(true);
                                    finishAndSetResult();
                                }

                            } catch (NumberFormatException e) {
                                Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("enter_valid_qty_toast"), Toast.LENGTH_SHORT).show();
                                okButton.setEnabled(true);
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("select_reason_code_toast"), Toast.LENGTH_SHORT).show();
                    Utils.goyangTextField(reasonCodeLabel);
                    okButton.setEnabled(true);
                }
                break;
            case R.id.cancel_button:
                // Finishes without setResult, so the caller receives a cancelled result and the
                // SKU's edits are not returned through an intent.
                finish();
                overridePendingTransition(R.anim.normal, R.anim.topin);
                break;
            case R.id.reason_code_label:
                // Stays disabled until onActivityResult runs, which blocks opening the reason list
                // twice.
                reasonCodeLabel.setEnabled(false);
                Intent intent = new Intent(this, ReasonCodeDialogActivity.class);
                // Tells the reason-code screen to offer the SKU-level list; its pick comes back
                // under request code 117.
                intent.putExtra("reason_code_dialog_type", "reason_code_dialog_type_sku");
                startActivityForResult(intent, 117);
                overridePendingTransition(com.tortatia.paptoslic.R.anim.bottomin, R.anim.normal);
                break;
            case R.id.photo_button:
                takePhotoButton.setEnabled(false);
                // With 100 MB or less free, no photo flow starts; a storage alert is shown
                // instead.
                if (SystemUtils.getAvailableSpaceInMB() <= 100) {
                    Utils.createStorageAlert(this);
                    takePhotoButton.setEnabled(true);
                } else {
                    // Only one photo is allowed, so an existing one leads to the replace dialog.
                    // getPhotos() must be non-null at this point.
                    if (opSkuInfo.getPhotos().size() >= 1)  {
                        takePhotoButton.setEnabled(true);
                        showChangePodImageDialog();
                    } else {
                        askForPictureDialog();
                    }
                }
                break;
        }
    }

    /**
     * Offers gallery or camera and cannot be dismissed without choosing. The photo button stays
     * disabled until onActivityResult or checkAndOpenCamera re-enables it.
     */
    private void askForPictureDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(ExceptionDetailsDialogActivity.this);
        builder.setTitle(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("add_photo"));
        builder.setMessage(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("select_gallery_or_camera"));
        builder.setCancelable(false);
        builder.setNeutralButton(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("label_gallery"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                // ACTION_GET_CONTENT with an image MIME type lets any picker app answer; the
                // chosen URI returns under SELECT_PICTURE.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                startActivityForResult(intent, SELECT_PICTURE);
            }
        });
        builder.setPositiveButton(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("label_new_photo"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                checkAndOpenCamera();
            }
        });

        builder.show();
    }

    /**
     * Opens the camera at once when permission is held. Otherwise it either explains with a toast
     * or asks the system, and the camera then opens from onRequestPermissionsResult.
     */
    private void checkAndOpenCamera() {
        int cameraPermission = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.CAMERA);

        System.out.println("IKT-cameraPermission: " + cameraPermission);
        if (cameraPermission == PackageManager.PERMISSION_GRANTED) {
            System.out.println("IKT-camera permission granted");
            openUpCamera();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            System.out.println("IKT-camera permission NOT granted");
            System.out.println("IKT-camera: " + OPLanguageHandler.getInstance(ExceptionDetailsDialogActivity.this).getStringValue("camera_access_needed_toast"));
            Toast.makeText(ExceptionDetailsDialogActivity.this, OPLanguageHandler.getInstance(ExceptionDetailsDialogActivity.this).getStringValue("camera_access_needed_toast"), Toast.LENGTH_SHORT).show();
            takePhotoButton.setEnabled(true);
        } else {
            System.out.println("IKT-camera permission NOT granted - request permission");
            ActivityCompat.requestPermissions(ExceptionDetailsDialogActivity.this,
                    new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
            takePhotoButton.setEnabled(true);
        }
    }

    /**
     * Asks whether to replace the single allowed photo. Replacing first deletes the server copy,
     * and the new picture is chosen only after that delete succeeds.
     */
    private void showChangePodImageDialog() {
        String title = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("change_pod_image_title");
        // The max_picture_allowed_toast pattern is filled with 1, the per-SKU photo limit enforced
        // in onClick.
        String message = String.format(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("max_picture_allowed_toast"), 1) + ". " + OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("change_pod_image_message");
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("change_button"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                // A photo that was only queued or handed to the undo manager has a path in
                // getPhotos() but no server entry in getPodImages(), so it cannot be replaced here
                // and a failure toast is shown.
                if (opSkuInfo.getPodImages().size() > 0) {
                    deleteImage(opSkuInfo.getPodImages().get(0).getFileId());
                } else {
                    Toast.makeText(ExceptionDetailsDialogActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_fail"), Toast.LENGTH_SHORT).show();
                    setInterfaceEnable(true);
                }
            }
        });
        alertDialog.setNegativeButton(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("button_cancel"),new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                setInterfaceEnable(true);
            }
        });
        alertDialog.show();
    }

    /**
     * Sends a deletePicRequest for the shipment and server file id. On status "202" it drops index
     * 0 from both photo lists and reopens the picture chooser so the replacement continues.
     */
    private void deleteImage(String fileId) {
        litteraHud.setStatus("Deleting Photo...");
        litteraHud.setVisibility(View.VISIBLE);
        MainTask mainTask = new MainTask(this);
        mainTask.setMainTaskListener(new MainTask.MainTaskListener() {
            @Override
            public void result(String result) {
                System.out.println("IKT-delete picture result: " + result);
                litteraHud.setVisibility(View.GONE);
                JSONObject jsonObject;
                // A null result means the request produced no response, reported as a connection
                // problem. Status "403" opens the session-expired dialog, and any other status or
                // bad JSON shows a failure toast.
                if (result != null) {
                    try {
                        jsonObject = new JSONObject(result);
                        String status = jsonObject.optString("status");
                        if ("202".equals(status)) {
                            litteraHud.setVisibility(View.GONE);
                            if (opSkuInfo.getPhotos().size() > 0) {
                                opSkuInfo.getPhotos().remove(0);
                            }
                            if (opSkuInfo.getPodImages().size() > 0) {
                                opSkuInfo.getPodImages().remove(0);
                            }
                            // The icon returns to its empty look only once no local photo path
                            // remains.
                            if (opSkuInfo.getPhotos().size() == 0) {
                                attachmentIcon.setBackgroundResource(R.drawable.ic_image_grey_c);
                            }
                            askForPictureDialog();
                            System.out.println("IKT-delete picture success: 202");
                        } else if ("409".equals(status)) {
                            System.out.println("IKT-delete picture failed: 409");
                            Toast.makeText(ExceptionDetailsDialogActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_fail"), Toast.LENGTH_SHORT).show();
                        } else if ("403".equals(status)) {
                            Utils.showSessionExpiredDialog(ExceptionDetailsDialogActivity.this);
                        } else {
                            Toast.makeText(ExceptionDetailsDialogActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_fail"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(ExceptionDetailsDialogActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_fail"), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplicationContext()).
                            getStringValue("toast_connection_problem_message"), Toast.LENGTH_SHORT).show();
                }
            }
        });
        mainTask.execute("deletePicRequest", shipmentInfo.getId(), fileId);
    }

    /**
     * Returns the edited SKU and its original position under the same extra keys the caller used
     * to launch this screen.
     */
    private void finishAndSetResult() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("sku_info", opSkuInfo);
        resultIntent.putExtra("sku_position", position);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
        overridePendingTransition(R.anim.normal, R.anim.topin);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Re-enabled before the result code is checked, so a cancelled picker or reason list also
        // restores them.
        reasonCodeLabel.setEnabled(true);
        takePhotoButton.setEnabled(true);

        super.onActivityResult(requestCode, resultCode, data);

        // check for the results
        if (resultCode == RESULT_OK) {
            // The chosen code is shown and stored on the SKU, so the OK validation sees it.
            if (requestCode == 117) {
                reasonCodeLabel.setText(data.getStringExtra("reasonCode"));
                opSkuInfo.setReasonCode(data.getStringExtra("reasonCode"));
            } else if (requestCode == TAKE_PHOTO) {

                // picture was set by openUpCamera before the camera launched. Any exception,
                // including a null file, is only printed and no upload starts.
                try {
                    System.out.println("IKT-pic-absolute-path: " + picture.getAbsolutePath());
                    new ImageCompressionAsyncTask(getApplicationContext()).execute(picture.getAbsolutePath());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == SELECT_PICTURE) {
                Uri selectedImageUri = data.getData();
                if (selectedImageUri != null) {
                    // The content URI is resolved to a file path, then passed through
                    // ImageOptionUtils.upfilepath. Only a non-null result is compressed; an
                    // unresolvable path shows a toast.
                    String selectedImagePath = ImageOptionUtils.getRealPathFromURI(selectedImageUri, this);
                    if (selectedImagePath != null) {
                        Uri uri = ImageOptionUtils.upfilepath(selectedImagePath, this, false);
                        if(uri != null) {
                            String filePath = uri.getPath();
                            new ImageCompressionAsyncTask(getApplicationContext()).execute(filePath);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("upload_image_from_local_toast"), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Log.d(TAG, "onActivityResult: IKT-uri is null");
                }
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    System.out.println("IKT-access storage: granted by user");
                } else {
                    System.out.println("IKT-access storage: not granted by user");
                    Toast toast = Toast.makeText(this, OPLanguageHandler.getInstance(this).getStringValue("storage_access_not_granted_toast"), Toast.LENGTH_LONG);
                    toast.show();
                }
                break;
            case MY_PERMISSIONS_REQUEST_CAMERA:
                // A granted camera permission goes straight on to the capture intent, finishing
                // the flow checkAndOpenCamera began.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    System.out.println("IKT-access camera: granted by user");
                    openUpCamera();
                } else {
                    System.out.println("IKT-access camera: not granted by user");
                    Toast toast = Toast.makeText(this, OPLanguageHandler.getInstance(this).getStringValue("camera_access_not_granted_toast"), Toast.LENGTH_LONG);
                    toast.show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Points the camera at a new JPEG in openport/photo on external storage. The name is the
     * current epoch second, so two captures in the same second share a file name.
     */
    private void openUpCamera() {
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        long epoch = System.currentTimeMillis() / 1000;
        String name = Long.valueOf(epoch).toString();
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/openport/photo/";
        File folder = new File(path);
        if (!folder.exists())
            folder.mkdirs();

        String file = name + ".jpg";
        picture = new File(folder, file);

        Uri photo = null;
        // From Android N on, file URIs cannot be handed to another app, so a FileProvider content
        // URI under the listed authority is used instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            photo = Uri.fromFile(picture);
        } else {
            photo = FileProvider.getUriForFile(getApplicationContext(), "com.zalritra.delivery.uat.provider", picture);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photo);
        startActivityForResult(intent, TAKE_PHOTO);
    }


    /**
     * Uploads the compressed photo with the interface locked. The type is "PickupSku" when the
     * shipment status is "ETD" and "DeliverySku" otherwise.
     */
    private void uploadImage(final String filepath) {
        setInterfaceEnable(false);
        MainTask mainTask = new MainTask(this);
        mainTask.setMainTaskListener(new MainTask.MainTaskListener() {
            @Override
            public void result(String result) {
                System.out.println("IKT-result-upload-file: " + result);
                // Keeps the last path segment, so "/x/photo/123.jpg" gives "123.jpg".
                String[] pieces = filepath.split(Pattern.quote("/"));
                if (pieces.length > 0)
                    filename = pieces[pieces.length - 1];
                System.out.println("IKT-filename: " + filename);
                if (result != null) {
                    // A "timeout" result falls back to the local queue instead of reporting
                    // failure.
                    if (result.equals("timeout")) {
                        addPictureToQueue(filepath);
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String status = jsonObject.optString("status");

                            // On "202" the local path and the server file id are stored at index 0
                            // of their lists, added or replaced, so both lists stay aligned for a
                            // later delete.
                            if ("202".equals(status)) {
                                PickupPicInfo pickupPicInfo = new PickupPicInfo();
                                pickupPicInfo.setFileName(filepath);
                                pickupPicInfo.setFileId(jsonObject.optString("fileId"));
                                if (opSkuInfo.getPhotos().size() == 0) {
                                    opSkuInfo.getPhotos().add(filepath);
                                } else {
                                    opSkuInfo.getPhotos().set(0, filepath);
                                }

                                if (opSkuInfo.getPodImages().size()==0) {
                                    opSkuInfo.getPodImages().add(pickupPicInfo);
                                } else {
                                    opSkuInfo.getPodImages().set(0, pickupPicInfo);
                                }

                                setupAndAnimateAttachmentIcon();

                                Toast.makeText(ExceptionDetailsDialogActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_success"), Toast.LENGTH_SHORT).show();
                                setInterfaceEnable(true);
                                // Records the time of this successful upload in the app settings
                                // as the last ePOD upload.
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                String lastPodUpload = sdf.format(new Date());
                                OPSettingInfo.setLastePodUploadded(getApplicationContext(), lastPodUpload);
                            }  else if ("403".equals(status) || "401".equals(status)) {
                                Utils.showSessionExpiredDialog(ExceptionDetailsDialogActivity.this);
                            } else {
                                Toast.makeText(ExceptionDetailsDialogActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_fail"), Toast.LENGTH_SHORT).show();
                                setInterfaceEnable(true);
                            }
                        } catch (JSONException e) {
                            Toast.makeText(ExceptionDetailsDialogActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_fail"), Toast.LENGTH_SHORT).show();
                            setInterfaceEnable(true);
                            e.printStackTrace();
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplicationContext()).
                            getStringValue("toast_connection_problem_message"), Toast.LENGTH_SHORT).show();
                    setInterfaceEnable(true);
                }
            }
        });
        // Routes MainTask's upload progress to the three listener methods at the end of this
        // class.
        mainTask.setImageUploadListener(this);
        String type = "DeliverySku";
        if (shipmentInfo.getShipmentStatus().equals("ETD"))
            type = "PickupSku";
        mainTask.execute("sku_photo_upload", opSkuInfo.getShipmentId(), opSkuInfo.getSkuId(), filepath, type);
    }


    /**
     * Instead of uploading now, builds the receiving upload URL for this shipment and SKU and
     * registers an undo entry with the local path through OPUndoManager.
     */
    private void createUndoPodUpload(String imagePath) {
        Date now = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        SimpleDateFormat simpleDateFormatTimezone = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        String nowTimezoneString = simpleDateFormatTimezone.format(now);
        String timestampString = simpleDateFormat.format(now);
        // The URL takes the form <api base>/delivery/receiving/<shipmentId>/<skuId>/upload/.
        String undoUrl = Api.getApiUrl(getApplicationContext());
        undoUrl += "/delivery/receiving/";
        undoUrl += opSkuInfo.getShipmentId();
        undoUrl += "/";
        undoUrl += opSkuInfo.getSkuId();
        undoUrl += "/upload/";

        OPUndoPicInfo undoPicInfo = new OPUndoPicInfo(shipmentInfo.getId(), undoUrl, imagePath, shipmentInfo.getShipmentNumber(), shipmentInfo.getShipmentStatus(), timestampString);
        undoPicInfo.setSku(true);
        OPUndoManager.getInstance().createPicUndo(getApplicationContext(), undoPicInfo);
        // Only the local path is recorded; no server file id exists yet, so getPodImages() gains
        // no entry.
        opSkuInfo.getPhotos().add(imagePath);
        setupAndAnimateAttachmentIcon();

        imageUploadProgressBar.setIndeterminate(false);
        imageUploadProgressBar.setVisibility(View.INVISIBLE);
        setInterfaceEnable(true);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String lastPodUpload = sdf.format(new Date());
        OPSettingInfo.setLastePodUploadded(getApplicationContext(), lastPodUpload);
    }

    /**
     * Stores the photo in the local SKU upload queue, using the same "ETD" rule as uploadImage to
     * pick its type, then shows the photo as attached and tells the user it was queued.
     */
    private void addPictureToQueue(String imagePath) {
        String type = "DeliverySku";
        if (shipmentInfo.getShipmentStatus().equals("ETD")) {
            type = "PickupSku";
        }
        OPDatabaseHandler.getInstance(getApplicationContext()).createUploadPictureSkuQueue
                (shipmentInfo.getId(),
                        shipmentInfo.getShipmentNumber(),
                        String.valueOf(opSkuInfo.getSkuId()),
                        imagePath,
                        type);
        // Appended rather than set at index 0, and without a matching server entry, as in
        // createUndoPodUpload.
        opSkuInfo.getPhotos().add(imagePath);
        setupAndAnimateAttachmentIcon();

        imageUploadProgressBar.setIndeterminate(false);
        imageUploadProgressBar.setVisibility(View.INVISIBLE);
        Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).
                getStringValue("toast_no_network_add_to_queue"), Toast.LENGTH_SHORT).show();
        setInterfaceEnable(true);
    }

    /**
     * Plays two animations in sequence and swaps in the "has photo" drawable when the first one
     * ends.
     */
    private void setupAndAnimateAttachmentIcon() {
        Animation fadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rocket_takeoff);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                attachmentIcon.setBackgroundResource(R.drawable.ic_image_grey);
                Animation fadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.landing_jet);
                attachmentIcon.startAnimation(fadeOutAnimation);
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
        attachmentIcon.startAnimation(fadeOutAnimation);
    }


    /**
     * Compresses one image path off the UI thread. onPreExecute and onPostExecute run on the UI
     * thread and lock, then unlock and route, the interface.
     */
    private class ImageCompressionAsyncTask extends AsyncTask<String, Void, String> {

        /**
         * Supplies calculateInSampleSize, which picks the power-of-two style decode factor for the
         * target size.
         */
        private OPImageUploadingUtils utils;
        private Context context;

        ImageCompressionAsyncTask(Context context) {
            this.context = context;
            this.utils = new OPImageUploadingUtils(this.context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            System.out.println("IKT-Compressing SKU image..");
            // Stays indeterminate until imageUploadDidStarted switches it to a 0 to 100 scale.
            imageUploadProgressBar.setVisibility(View.VISIBLE);
            imageUploadProgressBar.setIndeterminate(true);
            imageUploadProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(
                    getApplicationContext(), R.color.progressbar_progress_color), PorterDuff.Mode.SRC_IN);
            setInterfaceEnable(false);
        }

        /**
         * Returns the path of the file to send: a new compressed file, or the resolved original
         * when compression is skipped or fails to read dimensions.
         */
        protected String doInBackground(String... params) {
            String path = compressImage(params[0]);
            return path;
        }

        /**
         * Fits the image into a 612 by 816 box and re-encodes it as JPEG. A quality setting of 100
         * skips all work, and 0 is treated as 75.
         */
        String compressImage(String imageUri) {

            String filePath = getRealPathFromURI(imageUri);

            int imageQuality = OPSettingInfo.getImageQuality(getApplicationContext());
            System.out.println("IKT-imageQuality: " + imageQuality);
            if (imageQuality == 100) {
                return filePath;
            }
            imageQuality = (imageQuality == 0) ? 75 : imageQuality;

            Bitmap scaledBitmap = null;

            BitmapFactory.Options options = new BitmapFactory.Options();

//      by setting this field as true, the actual bitmap pixels are not loaded in the memory. Just the bounds are loaded. If
//      you try the use the bitmap here, you will get null.
            options.inJustDecodeBounds = true;
            // Only bounds are read here, so bmp is null; the real decode happens below with a
            // sample size.
            Bitmap bmp = BitmapFactory.decodeFile(filePath, options);

            int actualHeight = options.outHeight;
            int actualWidth = options.outWidth;

//      max Height and width values of the compressed image is taken as 816x612

            float maxHeight = 816.0f;
            float maxWidth = 612.0f;

//      width and height values are set maintaining the aspect ratio of the image

            if (actualHeight != 0 && actualWidth != 0) {
                // Example: 3000 wide by 4000 high gives a ratio under 0.75 and becomes 612 by 816.
                // 4000 wide by 3000 high takes the second branch and becomes 612 by 459.
                float imgRatio = actualWidth / actualHeight;
                float actualRatio = imgRatio;

                // Images already inside the box keep their size but are still re-encoded at the
                // configured quality.
                if (actualHeight > maxHeight || actualWidth > maxWidth) {
                    if (actualRatio < 0.75) {
                        imgRatio = maxHeight / actualHeight;
                        actualWidth = (int) (imgRatio * actualWidth);
                        actualHeight = (int) maxHeight;
                    } else if (actualRatio > 0.75) {
                        imgRatio = maxWidth / actualWidth;
                        actualHeight = (int) (imgRatio * actualHeight);
                        actualWidth = (int) maxWidth;
                    } else {
                        actualHeight = (int) maxHeight;
                        actualWidth = (int) maxWidth;
                    }
                }

//      setting inSampleSize value allows to load a scaled down version of the original image
                options.inSampleSize = utils.calculateInSampleSize(options, actualWidth, actualHeight);

//      inJustDecodeBounds set to false to load the actual bitmap
                options.inJustDecodeBounds = false;

//      this options allow android to claim the bitmap memory if it runs low on memory

                options.inDither = false;
                options.inPurgeable = true;
                options.inInputShareable = true;
                options.inTempStorage = new byte[16 * 1024];

                try {
//          load the bitmap from its path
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
                // ratios stretch the sampled bitmap to exactly the target size around the centre.
                float ratioX = actualWidth / (float) options.outWidth;
                float ratioY = actualHeight / (float) options.outHeight;
                float middleX = actualWidth / 2.0f;
                float middleY = actualHeight / 2.0f;

                Matrix scaleMatrix = new Matrix();
                scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

                Canvas canvas = new Canvas(scaledBitmap);
                canvas.setMatrix(scaleMatrix);
                // The bitmap is drawn centred on the middle point, which matches the scale pivot,
                // so it fills the canvas.
                canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

//      check the rotation of the image and display it properly
                ExifInterface exif;
                try {
                    exif = new ExifInterface(filePath);

                    // EXIF values 6, 3 and 8 map to 90, 180 and 270 degrees. Any other value,
                    // including a missing tag read as 0, keeps the identity matrix, so the copy is
                    // unrotated.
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
                    scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0,
                            scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix,
                            true);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                FileOutputStream out = null;
                // The output gets a new millisecond-stamped name in openport/photo, so the
                // original file is left untouched.
                String filename = getFilename();
                try {
                    out = new FileOutputStream(filename);

//      write the compressed bitmap at the destination specified by filename.
                    scaledBitmap.compress(Bitmap.CompressFormat.JPEG, imageQuality, out);
                    out.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }
                return filename;

            }
            // Reached when the bounds decode reports a zero size; the resolved path is sent as is.
            return filePath;
        }

        /**
         * Resolves a content URI to a file path through the MediaStore DATA column of its first
         * row. When the resolver returns no cursor, the URI's own path is used.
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
         * Creates the openport/photo folder on first use and names the file after the current time
         * in milliseconds.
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
        protected void onPostExecute(String imageFilePath) {
            super.onPostExecute(imageFilePath);
            setInterfaceEnable(true);
            if (isOnline()) {
                String networkClass = SystemUtils.getNetworkClass(context);
                String strNetworkType = SystemUtils.getNetworkType(getApplicationContext());

                // On UAT builds, a long toast shows the network class and type name used for this
                // routing choice.
                boolean isUAT = SystemUtils.isUAT(getApplicationContext());
                if (isUAT) {
                    Toast.makeText(ExceptionDetailsDialogActivity.this, networkClass + ", " + "Network Type: " + SystemUtils.getNetworkTypeName(getApplicationContext()) , Toast.LENGTH_LONG).show();
                }

                if (strNetworkType.equals("2")) {
                    if (OPSettingInfo.isUndoEnabled(getApplicationContext())) {
                        createUndoPodUpload(imageFilePath);
                    } else {
                        uploadImage(imageFilePath);
                    }
                } else {
                    if ("2G".equals(networkClass))
                        addPictureToQueue(imageFilePath);
                    else {
                        if (OPSettingInfo.isUndoEnabled(getApplicationContext())) {
                            createUndoPodUpload(imageFilePath);
                        } else {
                            uploadImage(imageFilePath);
                        }
                    }
                }
            } else {
                addPictureToQueue(imageFilePath);
            }
        }
    }


    @Override
    public void imageUploadDidStarted() {
        System.out.println("IKT-Upload SKU Image started");
        imageUploadProgressBar.setVisibility(View.VISIBLE);
        imageUploadProgressBar.setIndeterminate(false);
        imageUploadProgressBar.setProgress(0);
        imageUploadProgressBar.setMax(100);
    }

    @Override
    public void imageUploadIsProgressing(int progress) {
        imageUploadProgressBar.setProgress(progress);
    }

    @Override
    public void imageUploadDiFinished() {
        System.out.println("IKT-Upload SKU Image finished");
        imageUploadProgressBar.setVisibility(View.VISIBLE);
    }
}
