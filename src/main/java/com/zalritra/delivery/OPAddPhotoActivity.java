/*
 * Lets a driver attach proof-of-delivery photos to one shipment: camera shots, gallery picks and
 * document photos checked by text recognition, all capped at the shipment's picture limit. Every
 * new image goes through OPImageCompressor, whose listener adds the result to ePodPhotoList and
 * stores it either as an undo entry or as an upload queue row, depending on the undo setting. The
 * grid adapter reads ePodPhotoList directly, so each change to the list is followed by a label
 * refresh and notifyDataSetChanged. Photos passed in by the caller, queued uploads and undo
 * entries are merged into the list at start. Tapping done returns the collected paths and the
 * shipment to the caller.
 */
package com.zalritra.delivery;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.zalritra.bean.DeliveryPicInfo;
import com.zalritra.bean.OPEpodPhoto;
import com.zalritra.bean.OPEpodPhotoInfo;
import com.zalritra.bean.OPSettingInfo;
import com.zalritra.bean.OPUserInfo;
import com.zalritra.bean.OPePodPhotoWrapper;
import com.zalritra.bean.PickupPicInfo;
import com.zalritra.bean.ShipmentInfo;
import com.zalritra.bean.queue.OPePodQueueInfo;
import com.zalritra.bean.undo.OPUndoPicInfo;
import com.zalritra.httprequest.Api;
import com.zalritra.httprequest.MainTask;
import com.zalritra.lang.OPLanguageHandler;
import com.zalritra.ocr.OPDocumentRecognizer;
import com.zalritra.tools.OPDatabaseHandler;
import com.zalritra.tools.OPImageCompressor;
import com.zalritra.undo.OPUndoManager;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.helper.StringUtil;

public class OPAddPhotoActivity extends AppCompatActivity implements View.OnClickListener {
    private List<PickupPicInfo> pickupPicInfos = new ArrayList<PickupPicInfo>();
    private List<DeliveryPicInfo> deliveryPicInfos = new ArrayList<DeliveryPicInfo>();
    private OPEpodGridViewAdapter adapter;
    private String picDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/openport/photo/";
    private String filename;
    private File picture = null;
    private ShipmentInfo shipmentInfo;
    private GridView gridView;
    private int maxAllowedPodNum;
    private boolean isUploaded = false;
    private boolean isUploading = false;
    /**
     * Single source for the grid, the count label and the done result; photos enter it only in
     * onCreate, updatePodImageFromQueueAndUndo and the compression listener, and leave it only
     * through the delete button.
     */
    private List<OPEpodPhoto> ePodPhotoList = new ArrayList<>();
    private TextView numPodLabel, noPhotoLabel, numPodValLabel;
    private ProgressBar uploadImageProgressbar;
    private Button newPhotoBtn, choosePicBtn, takeDocPhotoButton;
    /**
     * Optional note from the document comment dialog; createPodQueue attaches it to the next
     * queued row and then resets it to null.
     */
    private String comment;

    private static final String TAG = "OPAddPhotoActivity";
    /**
     * Request codes for startActivityForResult; onActivityResult tells camera and gallery results
     * apart by these values, and the comment dialog uses the literal 33.
     */
    private static final int TAKE_PHOTO = 22;
    private static final int SELECT_PICTURE = 11;
    private static final int WHATS_NEW_REQUEST_CODE = 114;
    private static final int MY_PERMISSIONS_REQUEST_STORAGE = 3;
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 4;

    /**
     * Chooses how a finished image is filed: "camera_mode_document" turns it into a Document or
     * Pickup_Document entry, any other value keeps the shipment status as its category.
     */
    private String cameraMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_photo);
        cameraMode = "camera_mode_photo";

        Intent intent = getIntent();
        // The caller must supply shipment_info; its getMaxPictures value caps every add path in
        // this screen.
        shipmentInfo = intent.getParcelableExtra("shipment_info");
        maxAllowedPodNum = shipmentInfo.getMaxPictures();
        // Photos already chosen on an earlier visit come back through this extra and are rebuilt
        // into OPEpodPhoto objects before the queue and undo entries are appended.
        OPEpodPhotoInfo ePodPhotoInfo = intent.getParcelableExtra("extra_add_epod_photo");
        if (ePodPhotoInfo != null) {
            if (ePodPhotoInfo.getPicInfoList().size() > 0) {
                for (DeliveryPicInfo dp : ePodPhotoInfo.getPicInfoList()) {
                    ePodPhotoList.add(OPEpodPhoto.fromDeliveryPicInfo(dp));
                }
            }
        }

        Typeface tf = Typeface.createFromAsset(getAssets(), "HurmeGeometricSans-Bold.ttf");
        TextView textViewTitle = (TextView) findViewById(R.id.tv_setting_title);
        textViewTitle.setTypeface(tf);

        gridView = (GridView) findViewById(R.id.epod_grid_view);
        adapter = new OPEpodGridViewAdapter();
        gridView.setAdapter(adapter);

        Button doneButton = (Button) findViewById(R.id.done_button);
        Button backBtn = (Button) findViewById(R.id.network_backBtn);

        choosePicBtn = (Button) findViewById(R.id.updatepod_btn_choosepic);
        newPhotoBtn = (Button) findViewById(R.id.updatepod_btn_newphoto);
        takeDocPhotoButton = (Button) findViewById(R.id.updatepod_btn_doc);
        doneButton.setOnClickListener(this);
        backBtn.setOnClickListener(this);

        choosePicBtn.setOnClickListener(this);
        newPhotoBtn.setOnClickListener(this);
        takeDocPhotoButton.setOnClickListener(this);

        numPodLabel = (TextView) findViewById(R.id.pod_num_label);
        numPodValLabel = (TextView) findViewById(R.id.pod_num_val_label);

        // Safe to call before the photo grid is shown because it only touches the two count labels
        // bound just above.
        updateNumPodLabel();
        noPhotoLabel = (TextView) findViewById(R.id.no_photo_label);
        noPhotoLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("no_epod_photo"));
        // Shows either the empty-state label or the grid, never both; the same check recurs after
        // every list change.
        if (ePodPhotoList.size() > 0) {
            noPhotoLabel.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
        } else {
            noPhotoLabel.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        }
        uploadImageProgressbar = (ProgressBar) findViewById(R.id.image_upload_progressbar);

        // ======= Get photo info from delivery_queue and undo =====
        updatePodImageFromQueueAndUndo();
    }

    /**
     * Adds photos that were captured earlier but not yet sent: queue rows fetched for this
     * shipment id and status, then undo entries whose shipment status matches the current one.
     * Both kinds are shown by their local path.
     */
    private void updatePodImageFromQueueAndUndo() {
        List<OPePodQueueInfo> podQueueInfos = OPDatabaseHandler.getInstance(getApplicationContext())
                .getPodQueueForShipmentId(shipmentInfo.getId(), shipmentInfo.getShipmentStatus());
        for (OPePodQueueInfo pi : podQueueInfos) {
            isUploaded = true;
            ePodPhotoList.add(new OPEpodPhoto(pi.getPath(), new File(pi.getPath())));
        }

        List<OPUndoPicInfo> picInfos = OPUndoManager.getInstance().getUndoPicForShipmentId(getApplicationContext(), shipmentInfo.getId());
        if (picInfos != null) {
            if (picInfos.size() > 0) {
                for (OPUndoPicInfo pi : picInfos) {
                    // Undo entries are fetched by shipment id only, so this status comparison
                    // keeps photos taken for another stage of the same shipment out of the grid.
                    if (pi.getShipmentStatus().equals(shipmentInfo.getShipmentStatus())) {
                        isUploaded = true;
                        ePodPhotoList.add(new OPEpodPhoto(pi.getPath(), new File(pi.getPath())));
                    }
                }
            }
        }
        updateNumPodLabel();
        if (ePodPhotoList.size() > 0) {
            noPhotoLabel.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
        } else {
            noPhotoLabel.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the count as current/maximum, for example 3 photos with a limit of 5 gives "3/5"; any
     * colon in the localized label text is stripped.
     */
    private void updateNumPodLabel() {
        numPodLabel.setText(
                OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("num_of_pod_label").replace(":", ""));
        numPodValLabel.setText(String.valueOf(ePodPhotoList.size()) + "/" + String.valueOf(maxAllowedPodNum));
    }


    /**
     * Shared by camera, document and gallery paths; each compression reports back here, and only
     * this listener adds new photos to ePodPhotoList.
     */
    private OPImageCompressor.OPImageCompressorListener imageCompressionListener = new OPImageCompressor.OPImageCompressorListener() {
        @Override
        public void onStart() {
            Log.d(TAG, "onStart: IKT-Start compressing...");
            // The indeterminate bar stays visible until createUndoPodUpload or createPodQueue
            // hides it.
            uploadImageProgressbar.setVisibility(View.VISIBLE);
            uploadImageProgressbar.setIndeterminate(true);
        }

        @Override
        public void onFinis(String correctPath, boolean isSignature, String otp) {
            Log.d(TAG, "IKT-onFinis() called with: path = [" + correctPath + "], isSignature = [" + isSignature + "], otp = [" + otp + "]");

            // The limit is checked again here because a compression may finish after other photos
            // have reached the cap; an image over the limit is dropped with a toast and no entry
            // is stored for it.
            if (ePodPhotoList.size() >= maxAllowedPodNum) {
                String msg = String.format(OPLanguageHandler.getInstance(getApplicationContext())
                        .getStringValue("max_picture_allowed_toast"), maxAllowedPodNum);
                Toast.makeText(OPAddPhotoActivity.this, msg, Toast.LENGTH_SHORT).show();
            } else {
                // Online and offline paths both add the photo to the grid first and then store it;
                // the network checks only pick which branch runs.
                if (isOnline()) {
                    String networkGen = SystemUtils.getNetworkClass(getApplicationContext());
                    String networkCode = SystemUtils.getNetworkType(getApplicationContext());

                    // In the UAT environment a toast shows the detected network class and type
                    // name for testing.
                    if (SystemUtils.isUAT(getApplicationContext())) {
                        Toast.makeText(OPAddPhotoActivity.this, networkGen + ", Network Type: " + SystemUtils.getNetworkTypeName(getApplicationContext()), Toast.LENGTH_LONG).show();
                    }
                    ePodPhotoList.add(new OPEpodPhoto(correctPath, new File(correctPath)));
                    updateNumPodLabel();

                    if (ePodPhotoList.size() > 0) {
                        noPhotoLabel.setVisibility(View.GONE);
                        gridView.setVisibility(View.VISIBLE);
                    } else {
                        noPhotoLabel.setVisibility(View.VISIBLE);
                        gridView.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();

                    // Whichever network code or class is reported, the photo is stored as an undo
                    // entry when undo is enabled and as an upload queue row otherwise.
                    if (networkCode.equals("2")) {
                        if (OPSettingInfo.isUndoEnabled(getApplicationContext())) {
                            createUndoPodUpload(correctPath, isSignature);
                        } else {
                            createPodQueue(correctPath, isSignature);
                        }
                    } else {
                        if ("2G".equals(networkGen)) {
                            if (OPSettingInfo.isUndoEnabled(getApplicationContext())) {
                                createUndoPodUpload(correctPath, isSignature);
                            } else {
                                createPodQueue(correctPath, isSignature);
                            }
                        } else {
                            if (OPSettingInfo.isUndoEnabled(getApplicationContext())) {
                                createUndoPodUpload(correctPath, isSignature);
                            } else {
                                createPodQueue(correctPath, isSignature);
                            }
                        }
                    }
                } else {
                    ePodPhotoList.add(new OPEpodPhoto(correctPath, new File(correctPath)));
                    updateNumPodLabel();

                    if (ePodPhotoList.size() > 0) {
                        noPhotoLabel.setVisibility(View.GONE);
                        gridView.setVisibility(View.VISIBLE);
                    } else {
                        noPhotoLabel.setVisibility(View.VISIBLE);
                        gridView.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();

                    if (OPSettingInfo.isUndoEnabled(getApplicationContext())) {
                        createUndoPodUpload(correctPath, isSignature);
                    } else {
                        createPodQueue(correctPath, isSignature);
                    }
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult: IKT-requestCode, resultCode, data: " + requestCode + ", " + resultCode + ", " + data);
        choosePicBtn.setEnabled(true);
        newPhotoBtn.setEnabled(true);
        takeDocPhotoButton.setEnabled(true);
        if (resultCode == RESULT_OK) {
            if (requestCode == TAKE_PHOTO) {
                // Document shots first ask for a comment when the shipment allows one, and text
                // recognition runs only after that dialog returns; plain photos go straight to
                // compression.
                if (cameraMode != null && cameraMode.equals("camera_mode_document")) {
                    if (shipmentInfo.isEnableDocComment()) {
                        Intent commentIntent = new Intent(this, DocumentCommentDialogActivity.class);
                        startActivityForResult(commentIntent, 33);
                        overridePendingTransition(R.anim.bottomin, R.anim.normal);
                    } else {
                        doDocumentRecognition();
                    }
                } else {
                    Log.d(TAG, "onActivityResult: IKT-cameraMode: " + cameraMode);
                    try {
                        OPImageCompressor compressor = new OPImageCompressor.Builder()
                                .setContext(this)
                                .setPath(picture.getAbsolutePath())
                                .setSignature(false)
                                .setOtp("")
                                .setCameraMode("camera_mode_photo")
                                .setListener(imageCompressionListener)
                                .build();
                        compressor.compress();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestCode == 33) {
                // Saves the dialog's note for createPodQueue, then runs the same text check as a
                // document shot without a comment.
                comment = data.getStringExtra("extra_document_comment");
                doDocumentRecognition();
            } else if (requestCode == SELECT_PICTURE) {
                // Multiple selections arrive as ClipData and a single one as getData, so both
                // forms are handled; the loop stops at the first item that would exceed the limit.
                if (data.getClipData() != null) {
                    Log.d(TAG, "onActivityResult: IKT-clipData is NOT null..");
                    ClipData mClipData = data.getClipData();
                    int count = mClipData.getItemCount();

                    for (int i = 0; i < count; i++) {
                        Uri imageUri = mClipData.getItemAt(i).getUri();
                        if (ePodPhotoList.size() >= maxAllowedPodNum) {
                            String msg = String.format(OPLanguageHandler.getInstance(getApplicationContext())
                                    .getStringValue("max_picture_allowed_toast"), maxAllowedPodNum);
                            Toast.makeText(OPAddPhotoActivity.this, msg, Toast.LENGTH_SHORT)
                                    .show();
                            break;
                        } else {
                            processSelectedPhoto(imageUri);
                        }
                    }
                } else if (data.getData() != null) {
                    Log.d(TAG, "onActivityResult: IKT-clipData is null but getData is NOT null...");
                    Uri imageUri = data.getData();
                    if (ePodPhotoList.size() >= maxAllowedPodNum) {
                        String msg = String.format(OPLanguageHandler.getInstance(getApplicationContext())
                                .getStringValue("max_picture_allowed_toast"), maxAllowedPodNum);
                        Toast.makeText(OPAddPhotoActivity.this, msg, Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        processSelectedPhoto(imageUri);
                    }
                } else {
                    Log.d(TAG, "onActivityResult: IKT-Oops, what is it in data here...");
                    Log.d(TAG, "onActivityResult: IKT-data is: " + data.toString());
                }
            }
        }
        // Called last, after all local handling has finished.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.recordScreenViewForFirebaseAnalytics(this, "About Driver App", this.getClass().getSimpleName());
    }

    @Override
    public void onBackPressed() {
        this.finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String permissions[], final int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CAMERA: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openPhotoCamera();
                } else {
                    Log.d(TAG, "IKT-access camera: not granted by user");
                    newPhotoBtn.setEnabled(true);
                    takeDocPhotoButton.setEnabled(true);
                    Toast.makeText(OPAddPhotoActivity.this, OPLanguageHandler.getInstance(this)
                            .getStringValue("camera_access_not_granted_toast"), Toast.LENGTH_LONG)
                            .show();
                }
                return;
            }

            case MY_PERMISSIONS_REQUEST_STORAGE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "IKT-access storage: granted by user");
                } else {
                    Log.d(TAG, "IKT-access storage: not granted by user");
                    Toast.makeText(OPAddPhotoActivity.this, OPLanguageHandler.getInstance(this)
                            .getStringValue("storage_access_not_granted_toast"), Toast.LENGTH_LONG)
                            .show();
                }
                break;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.network_backBtn:
                onBackPressed();
                break;

            case R.id.updatepod_btn_doc:
                takeDocPhotoButton.setEnabled(false);
                // At the limit a dialog is shown instead of the camera, and the button is
                // re-enabled because nothing will be launched.
                if (ePodPhotoList.size() >= maxAllowedPodNum) {
                    takeDocPhotoButton.setEnabled(true);
                    createPodOverLimitAlertDialog();
                } else {
                    // Setting the mode before launching the camera is what makes onActivityResult
                    // route the shot through the text check.
                    cameraMode = "camera_mode_document";
                    onCameraButtonTapped(takeDocPhotoButton);
                }
                break;

            case R.id.done_button:
                // The result carries every photo path plus a DeliveryPicInfo per photo; the
                // shipment is sent back too because createPodQueue may have set its
                // document-included flags.
                Intent intent = new Intent();
                if (ePodPhotoList.size() > 0) {
                    List<String> filePaths = new ArrayList<>();
                    List<DeliveryPicInfo> picList = new ArrayList<>();
                    for (OPEpodPhoto photo : ePodPhotoList) {
                        filePaths.add(photo.getPath());
                        picList.add(photo.toDeliveryPicInfo());
                    }
                    OPEpodPhotoInfo picInfo = new OPEpodPhotoInfo(filePaths, picList);

                    intent.putExtra("extra_add_epod_photo", picInfo);
                    intent.putExtra("shipment_info", shipmentInfo);
                    setResult(RESULT_OK, intent);
                } else {
                    // With no photos the caller gets RESULT_CANCELED and an empty intent.
                    setResult(RESULT_CANCELED, intent);
                }
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;

            case R.id.updatepod_btn_newphoto:
                newPhotoBtn.setEnabled(false);
                if (ePodPhotoList.size() >= maxAllowedPodNum) {
                    newPhotoBtn.setEnabled(true);
                    createPodOverLimitAlertDialog();
                } else {
                    cameraMode = "camera_mode_photo";
                    onCameraButtonTapped(newPhotoBtn);
                }

                break;
            case R.id.updatepod_btn_choosepic:
                choosePicBtn.setEnabled(false);
                if (ePodPhotoList.size() >= maxAllowedPodNum) {
                    choosePicBtn.setEnabled(true);
                    createPodOverLimitAlertDialog();
                } else {
                    // Gallery images are filed under the shipment status, because only
                    // "camera_mode_document" produces a document category.
                    cameraMode = "camera_mode_none";
                    Intent intent1 = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    // EXTRA_ALLOW_MULTIPLE lets the picker return several images, which
                    // onActivityResult reads from ClipData.
                    intent1.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                    startActivityForResult(Intent.createChooser(intent1, "Select Picture"), SELECT_PICTURE);
                }
                break;
        }
    }

    /**
     * Uses the same localized message as the limit toast, filled with maxAllowedPodNum; the OK
     * button only closes the dialog.
     */
    private void createPodOverLimitAlertDialog() {
        String msg = String.format(OPLanguageHandler.getInstance(getApplicationContext())
                .getStringValue("max_picture_allowed_toast"), maxAllowedPodNum);
        new AlertDialog.Builder(this)
                .setTitle("")
                .setMessage(msg)
                .setPositiveButton(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("ok_button"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .show();
    }

    /**
     * Resolves a content Uri to a file path, copies or prepares it through
     * ImageOptionUtils.upfilepath, and hands the new path to the compressor; each missing step is
     * logged and ends the processing.
     */
    private void processSelectedPhoto(Uri uri) {
        Log.d(TAG, "IKT-processSelectedPhoto() called with: uri = [" + uri + "]");
        if (uri != null) {
            final String imagePath = ImageOptionUtils.getRealPathFromURI(uri, OPAddPhotoActivity.this);
            if (imagePath != null) {
                Uri uri1 = ImageOptionUtils.upfilepath(imagePath, OPAddPhotoActivity.this, false);
                if (uri1 != null) {
                    String path = uri1.getPath();
                    Log.d(TAG, "processSelectedPhoto: IKT-newpath: " + path);
                    OPImageCompressor compressor = new OPImageCompressor.Builder()
                            .setContext(OPAddPhotoActivity.this)
                            .setPath(path)
                            .setSignature(false)
                            .setOtp("")
                            .setCameraMode("camera_mode_none")
                            .setListener(imageCompressionListener)
                            .build();
                    compressor.compress();
                } else {
                    Log.d(TAG, "processSelectedPhoto: IKT-uri1 is null...");
                }
            } else {
                Log.d(TAG, "processSelectedPhoto: IKT-srcPath is null...");
                // Only a Uri that cannot be turned into a local path is reported to the user; the
                // other null cases are just logged.
                Toast.makeText(OPAddPhotoActivity.this, OPLanguageHandler.getInstance(this).getStringValue("upload_image_from_local_toast"),
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            Log.d(TAG, "processSelectedPhoto: IKT-uri is null...");
        }
    }

    /**
     * Checks free space, then camera permission, before opening the camera; the passed button is
     * re-enabled on every branch that does not launch the camera or ask for permission.
     */
    private void onCameraButtonTapped(Button button) {
        long freeSpace = SystemUtils.getAvailableSpaceInMB();
        // 100 MB or less of free space blocks capture and shows the storage alert.
        if (freeSpace <= 100) {
            Utils.createStorageAlert(this);
            button.setEnabled(true);
        } else {
            int cameraPermission = ContextCompat.checkSelfPermission(getApplicationContext(),
                    Manifest.permission.CAMERA);
            Log.d(TAG, "IKT-cameraPermission: " + cameraPermission);
            if (cameraPermission == PackageManager.PERMISSION_GRANTED) {
                openPhotoCamera();
            } else {
                // When the system says a rationale is due, a toast is shown and no permission
                // request is made; otherwise the request result arrives in
                // onRequestPermissionsResult.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    Log.d(TAG, "IKT-camera permission NOT granted");
                    Log.d(TAG, "IKT-camera: " +
                            OPLanguageHandler.getInstance(this).getStringValue("camera_access_needed_toast"));
                    Toast.makeText(this,
                            OPLanguageHandler.getInstance(this).getStringValue("camera_access_needed_toast"),
                            Toast.LENGTH_SHORT).show();
                    button.setEnabled(true);
                } else {
                    Log.d(TAG, "IKT-camera permission NOT granted - request permission");
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CAMERA},
                            MY_PERMISSIONS_REQUEST_CAMERA);
                }
            }
        }
    }

    private void openPhotoCamera() {
        Log.d(TAG, "IKT-camera permission granted");
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The file name is the current time in whole seconds, for example 1234567 ms gives
        // "1234.jpg", so two shots in the same second reuse the same name.
        String timeStamp = Long.valueOf(System.currentTimeMillis() / 1000).toString();
        final String PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/openport/photo/";
        File tmp = new File(PATH);
        if (!tmp.exists()) {
            tmp.mkdirs();
        }

        filename = timeStamp + ".jpg";
        picture = new File(tmp, filename);

        Uri picUri;

        // Below Android N a plain file Uri is passed; from N onward the file is shared through the
        // FileProvider authority so the camera app can write to it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            picUri = Uri.fromFile(picture);
        } else {
            picUri = FileProvider.getUriForFile(
                    getApplicationContext(),
                    "com.zalritra.delivery.uat.provider",
                    picture);
        }
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
        startActivityForResult(cameraIntent, TAKE_PHOTO);
    }

    /**
     * Builds each cell from ePodPhotoList by position; views are inflated anew on every call
     * instead of reusing convertView.
     */
    private class OPEpodGridViewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return ePodPhotoList.size();
        }

        @Override
        public Object getItem(int i) {
            return ePodPhotoList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            View v = getLayoutInflater().inflate(R.layout.epod_grid_item, viewGroup, false);
            ImageView iv = (ImageView) v.findViewById(R.id.image_view);
            Button ib = (Button) v.findViewById(R.id.delete_img_btn);

            Log.d(TAG, "getView: IKT-file: " + ePodPhotoList.get(position).getFile().getAbsolutePath());
            // Fallback location for photos known only by their server file id: picDir plus the id
            // and ".jpg".
            final File file = new File(picDir, ePodPhotoList.get(position).getFileId() + ".jpg");
            if (ePodPhotoList.get(position).getFile().exists()) {
                Picasso.with(getApplicationContext())
                        .load(ePodPhotoList.get(position).getFile())
                        .placeholder(R.drawable.placeholder)
                        .centerCrop()
                        .fit()
                        .into(iv);
            } else {
                if (file.exists()) {
                    Picasso.with(getApplicationContext())
                            .load(file)
                            .placeholder(R.drawable.placeholder)
                            .centerCrop()
                            .fit()
                            .into(iv);
                } else {
                    // Neither the local path nor the id-named file exists, so the image is fetched
                    // with the file id, the user token and the shipment id and loaded into the
                    // cell.
                    TaskParam param = new TaskParam();
                    param.setFileId(ePodPhotoList.get(position).getFileId());
                    param.setToken(OPUserInfo.getToken(getApplicationContext()));
                    param.setShipmentId(shipmentInfo.getId());
                    new ImageLoaderTask(getApplicationContext(), iv).execute(param);
                }
            }
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the full-size viewer with whichever file exists, local path first,
                    // then the id-named file; if neither exists the tap is only logged.
                    if (ePodPhotoList.get(position).getFile().exists()) {
                        Log.d(TAG, "onItemClick: IKT-file exists");
                        Intent showpodImageAct = new Intent(OPAddPhotoActivity.this,
                                DisplayImageActivity.class);
                        showpodImageAct.putExtra("filePath", ePodPhotoList.get(position).getPath());
                        startActivity(showpodImageAct);
                        overridePendingTransition(R.anim.bottomin, R.anim.normal);
                    } else {
                        if (file.exists()) {
                            Intent showpodImageAct = new Intent(OPAddPhotoActivity.this, DisplayImageActivity.class);
                            showpodImageAct.putExtra("filePath", picDir + ePodPhotoList.get(position).getFileId() + ".jpg");
                            startActivity(showpodImageAct);
                            overridePendingTransition(R.anim.bottomin, R.anim.normal);
                        } else {
                            Log.d(TAG, "onItemClick: IKT-file doesn't exist");
                        }
                    }
                }
            });
            ib.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // While isUploading is set, delete taps are ignored.
                    if (isUploading) {
                        // Do nothing
                    } else {
                        // Local records are removed before the list entry: the matching undo entry
                        // by path, then every queue row for this shipment and status with the same
                        // path.
                        if (OPUndoManager.getInstance().isUdoPicWithPathAvailable(getApplicationContext(), ePodPhotoList.get(position).getPath())) {
                            OPUndoManager.getInstance().removeUndoPicForPath(getApplicationContext(), ePodPhotoList.get(position).getPath());
                        }

                        List<OPePodQueueInfo> podQueueInfos = OPDatabaseHandler.getInstance(getApplicationContext())
                                .getPodQueueForShipmentId(shipmentInfo.getId(), shipmentInfo.getShipmentStatus());
                        for (OPePodQueueInfo pi : podQueueInfos) {
                            if (pi.getPath().equals(ePodPhotoList.get(position).getPath())) {
                                pi.remove(getApplicationContext());
                            }
                        }
                        // position was captured when the cell was built; notifyDataSetChanged
                        // right after rebuilds the cells so later taps use fresh positions.
                        OPEpodPhoto removedPhoto = ePodPhotoList.remove(position);
                        updateNumPodLabel();

                        if (ePodPhotoList.size() > 0) {
                            noPhotoLabel.setVisibility(View.GONE);
                            gridView.setVisibility(View.VISIBLE);
                        } else {
                            noPhotoLabel.setVisibility(View.VISIBLE);
                            gridView.setVisibility(View.GONE);
                        }
                        adapter.notifyDataSetChanged();

                        // Only photos that already have a server file id need a server delete;
                        // offline, the delete goes to a queue and the user is told by toast.
                        if (removedPhoto.getFileId() != null &&
                                !removedPhoto.getFileId().equals("")) {
                            if (isOnline()) {
                                deleteData(removedPhoto.getFileId());
                            } else {
                                OPDatabaseHandler.getInstance(getApplicationContext())
                                        .createDeletePictureQueue(shipmentInfo.getId(),
                                                shipmentInfo.getShipmentNumber(),
                                                removedPhoto.getFileId(),
                                                shipmentInfo.getShipmentStatus());
                                Toast.makeText(OPAddPhotoActivity.this, OPLanguageHandler.getInstance(getApplicationContext())
                                                .getStringValue("toast_no_network_add_to_queue"),
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
            });
            return v;
        }
    }

    /**
     * Treats network type "0" as offline and every other value as online.
     */
    private boolean isOnline() {
        return !"0".equals(SystemUtils.getNetworkType(this));
    }

    /**
     * Stores the photo as an undo entry with a category that depends on cameraMode and shipment
     * status, records the time as the last upload and hides the progress bar.
     */
    private void createUndoPodUpload(String correctPath, boolean isSignature) {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        SimpleDateFormat sdfq = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        String createdDate = sdfq.format(date);
        String updatedDate = sdf.format(date);

        OPUndoPicInfo pi = new OPUndoPicInfo(shipmentInfo.getId(),
                correctPath,
                shipmentInfo.getShipmentNumber(),
                isSignature ? "Signature" :
                        cameraMode != null && cameraMode.equals("camera_mode_document") ?
                                shipmentInfo.getShipmentStatus().equals("ETA") ? "Document" : "Pickup_Document" :
                                shipmentInfo.getShipmentStatus(),
                updatedDate
        );
        OPUndoManager.getInstance().createPicUndo(getApplicationContext(), pi);

        // Keeps the last path segment as filename, for example "a/b/123.jpg" gives "123.jpg".
        String[] arr = correctPath.split(Pattern.quote("/"));
        if (arr.length > 0) {
            filename = arr[arr.length - 1];
        }

        isUploaded = true;
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String completeTime = sdf2.format(new Date());
        OPSettingInfo.setLastePodUploadded(getApplicationContext(), completeTime);

        uploadImageProgressbar.setIndeterminate(false);
        uploadImageProgressbar.setVisibility(View.GONE);
    }

    /**
     * Writes an "unprocessed" upload queue row for the photo; the row holds the upload URL, the
     * category chosen as in createUndoPodUpload, and the optional comment.
     */
    private void createPodQueue(String correctPath, boolean isSignature) {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        String timeStamp = sdf.format(date);
        // For example, shipment id 42 gives the API base followed by
        // "/delivery/shipments/42/upload/".
        String shipmentUrl = Api.getApiUrl(getApplicationContext()) + "/delivery/shipments/"
                + shipmentInfo.getId() + "/upload/";

        OPePodQueueInfo queueInfo = new OPePodQueueInfo();
        queueInfo.setShipmentId(shipmentInfo.getId());
        queueInfo.setShipmentNumber(shipmentInfo.getShipmentNumber());
        queueInfo.setShipmentStatus(
                isSignature ? "Signature" :
                        cameraMode != null && cameraMode.equals("camera_mode_document") ?
                                shipmentInfo.getShipmentStatus().equals("ETA") ? "Document" : "Pickup_Document" :
                                shipmentInfo.getShipmentStatus()
        );
        queueInfo.setQueueStatus("unprocessed");
        queueInfo.setPath(correctPath);
        queueInfo.setUrl(shipmentUrl);
        queueInfo.setCreatedDate(timeStamp);
        queueInfo.setUpdatedDate(timeStamp);

        if (!StringUtil.isBlank(comment)) {
            queueInfo.setComment(comment);
        }

        queueInfo.store(getApplicationContext());

        isUploaded = true;
        uploadImageProgressbar.setIndeterminate(false);
        uploadImageProgressbar.setVisibility(View.GONE);

        // Marks the shipment as having a pickup document (ETD) or a delivery document (ETA) when a
        // matching document was queued; the done button returns the updated shipment.
        if ("ETD".equals(shipmentInfo.getShipmentStatus())
                && "Pickup_Document".equals(queueInfo.getShipmentStatus())) {
            shipmentInfo.setPickupDocIncluded(true);
        }
        if ("ETA".equals(shipmentInfo.getShipmentStatus())
                && "Document".equals(queueInfo.getShipmentStatus())) {
            shipmentInfo.setDeliveryDocIncluded(true);
        }
        // Cleared after storing so the comment does not carry over to the next queued photo.
        comment = null;
    }

    /**
     * Asks the server to delete the picture with this file id; the reply's status field is read as
     * 202 success, 409 failure or 403 session expired, which opens the session dialog. A null
     * reply is ignored.
     */
    private void deleteData(final String fileId) {
        MainTask task = new MainTask(this);
        task.setMainTaskListener(new MainTask.MainTaskListener() {
            @Override
            public void result(String result) {
                Log.d(TAG, "IKT-delete picture result: " + result);
                uploadImageProgressbar.setVisibility(View.GONE);
                if (result != null) {
                    try {
                        JSONObject completeRes = new JSONObject(result);
                        String status = completeRes.optString("status");
                        if ("202".equals(status)) {
                            Log.d(TAG, "IKT-delete picture success: 202");
                            uploadImageProgressbar.setVisibility(View.GONE);
                        } else if ("409".equals(status)) {
                            Log.d(TAG, "IKT-delete picture failed: 409");
                            uploadImageProgressbar.setVisibility(View.GONE);
                        } else if ("403".equals(status)) {
                            uploadImageProgressbar.setVisibility(View.GONE);
                            Utils.showSessionExpiredDialog(OPAddPhotoActivity.this);
                        }
                    } catch (JSONException e) {
                        uploadImageProgressbar.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                }
            }
        });
        task.execute("deletePicRequest", shipmentInfo.getId(), fileId);
    }

    /**
     * Pairs each photo's file id with its path in a DeliveryPicInfo list and wraps it in an
     * OPePodPhotoWrapper.
     */
    private OPePodPhotoWrapper createDeliveryPicList() {
        List<DeliveryPicInfo> list = new ArrayList<>();
        for (OPEpodPhoto p : ePodPhotoList) {
            list.add(new DeliveryPicInfo(p.getFileId(), p.getPath()));
        }
        return new OPePodPhotoWrapper(list);
    }

    /**
     * Runs text recognition on picture and compresses it as a document only when recognition
     * reports a document; otherwise a dialog shows the character count and its OK deletes the shot
     * and reopens the camera.
     */
    private void doDocumentRecognition() {
        // call OCR to check if this image contains a document,
        // if yes then its OK, if not then display error.
        OPDocumentRecognizer recognizer = new OPDocumentRecognizer.Builder()
                .withContext(this)
                .setListener(new OPDocumentRecognizer.OPDocumentRecognizerListener() {
                    @Override
                    public void onStart() {
                        Log.d(TAG, "onStart: IKT-start checking image for document");
                        uploadImageProgressbar.setVisibility(View.VISIBLE);
                        uploadImageProgressbar.setIndeterminate(true);
                    }

                    @Override
                    public void onFinish(boolean isDocument, int charactersCount) {
                        Log.d(TAG, "onFinish: IKT-finish checking image for document: " + isDocument);
                        // Outside production the detected character count is shown for tuning.
                        if (!SystemUtils.isProd(getApplicationContext())) {
                            Toast.makeText(OPAddPhotoActivity.this, "Num detected chars: " + charactersCount, Toast.LENGTH_LONG)
                                    .show();
                        }

                        uploadImageProgressbar.setIndeterminate(false);
                        uploadImageProgressbar.setVisibility(View.GONE);
                        if (isDocument) {
                            try {
                                OPImageCompressor compressor = new OPImageCompressor.Builder()
                                        .setContext(OPAddPhotoActivity.this)
                                        .setPath(picture.getAbsolutePath())
                                        .setSignature(false)
                                        .setOtp("")
                                        .setCameraMode("camera_mode_document")
                                        .setListener(imageCompressionListener)
                                        .build();
                                compressor.compress();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Log.d(TAG, "onActivityResult: IKT-photo is not a document");
                            Utils.showDocumentValidationAlertDialog(OPAddPhotoActivity.this,
                                    charactersCount,
                                    new Utils.DocumentValidationAlertDialogListener() {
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
                        Log.d(TAG, "onOcrNotOperational: IKT-ORC dependency is not ready yet..");
                        Toast.makeText(OPAddPhotoActivity.this, OPLanguageHandler.getInstance(getApplicationContext())
                                        .getStringValue("ocr_not_ready"),
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onLowStorage() {
                        Log.d(TAG, "onLowStorage: IKT-IKT-storage is too low to download OCR dependency");
                        Toast.makeText(OPAddPhotoActivity.this, OPLanguageHandler.getInstance(getApplicationContext())
                                        .getStringValue("storage_full_for_ocr"),
                                Toast.LENGTH_SHORT).show();
                    }
                })
                .setImagePath(picture.getAbsolutePath())
                .build();
        recognizer.recognize();
    }
}
