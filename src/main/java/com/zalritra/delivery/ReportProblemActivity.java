/*
 * Runs a screen where the user reports a delivery problem for one shipment by choosing a location,
 * ticking reasons, writing a comment and optionally attaching a photo. The location spinner
 * rebuilds the reason list, which the list view shows through ExceptionsAdapter and toggles in
 * place. Photo picking goes through a dialog, the camera permission check and
 * startActivityForResult, and leaves a file path in uploadedImagePath. Submitting validates the
 * form, optionally uploads that photo, then posts the text through ShipmentExceptionService and
 * returns the joined reasons as the activity result. VIEW_STATE and the two containers switch the
 * screen between editing and saving.
 */
package com.zalritra.delivery;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.zalritra.adapter.ExceptionsAdapter;
import com.zalritra.async.OPDeferred;
import com.zalritra.async.OPPromise;
import com.zalritra.bean.ShipmentException;
import com.zalritra.bean.ShipmentInfo;
import com.zalritra.httprequest.MainTask;
import com.zalritra.lang.OPLanguageHandler;
import com.zalritra.service.ShipmentExceptionService;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import me.pushy.sdk.util.PushyStringUtils;

public class ReportProblemActivity extends AppCompatActivity implements View.OnClickListener, MainTask.OPImageUploadListener {

    /**
     * Initialised from a static constant declared below, which Java allows; it is set to
     * SAVING_STATE while a submit is in flight and back to EDIT_STATE only by errorOnSubmit.
     */
    private int VIEW_STATE = EDIT_STATE;
    private final static int EDIT_STATE = 0;
    private final static int SAVING_STATE = 1;

    /**
     * Request codes keep permission results and activity results apart in the two callbacks below.
     */
    private static final int MY_PERMISSIONS_REQUEST_STORAGE = 3;
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 4;
    private static final int SELECT_PICTURE = 11;
    private static final int TAKE_PHOTO = 22;
    /**
     * Target file for the camera capture, set by openUpCamera and read back in onActivityResult
     * for TAKE_PHOTO.
     */
    private File picture = null;

    ExceptionsAdapter adapter;
    /**
     * Shared list backing the adapter: the spinner listener clears and refills this same instance,
     * so the adapter must keep the reference rather than a copy.
     */
    List<ShipmentException> exceptions = new LinkedList<>();

    /**
     * Null while the placeholder row is selected; the submit handler treats null as no location
     * chosen.
     */
    String selectedLocation;

    private static final String LIST_PICKUP_LOCATION = "Pick Up Location";
    private static final String LIST_CONSOLIDATION_HUB = "Consolidation Hub";
    private static final String LIST_CUSTOMER_SITE = "Customer Site";

    TextView dialogTitle, selectLocationTitle;
    Button dialogSubmitBtn;
    RelativeLayout dialogTakePhotoBtn;
    ImageView dialogTakePhotoIcon;
    TextView dialogTakePhotoTxt;
    EditText commentTxt;
    ListView listView;
    View progressBarContainer, editDialogContainer;
    ProgressBar imageUploadProgressBar;
    Spinner locationSpinner;


    ShipmentInfo shipmentInfo;
    /**
     * Empty means no photo attached; submitComment only adds the upload step when this is
     * non-empty.
     */
    String uploadedImagePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView or the call fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_report_problem_dialog);
        setProgressBarIndeterminate(true);

        Typeface mediumText = Typeface.createFromAsset(getAssets(), "HurmeGeometricSans-Bold.ttf");

        dialogTitle = findViewById(R.id.report_problem_title);

        dialogTakePhotoBtn = findViewById(R.id.take_photo_button);
        dialogTakePhotoTxt = findViewById(R.id.take_photo_button_label);
        dialogTakePhotoIcon = findViewById(R.id.take_photo_button_check_icon);
        dialogSubmitBtn = findViewById(R.id.submit_button);
        listView = findViewById(R.id.reason_list_view);
        imageUploadProgressBar = findViewById(R.id.image_upload_progressbar);
        imageUploadProgressBar.setVisibility(View.INVISIBLE);
        commentTxt = findViewById(R.id.edit_text);

        progressBarContainer = findViewById(R.id.progress_bar_container);
        progressBarContainer.setVisibility(View.INVISIBLE);

        editDialogContainer = findViewById(R.id.edit_dialog_container);

        exceptions.clear();
        adapter = new ExceptionsAdapter(this, exceptions);
        listView.setAdapter(adapter);

        final String[] options = getLocationOptions();
        locationSpinner = findViewById(R.id.location_spinner);
        selectLocationTitle = findViewById(R.id.select_location_title);
        locationSpinner.setAdapter(new MyAdapter(this,
                R.layout.language_option_list,
                options));

        locationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Index 0 is the "- Choose Location -" placeholder from getLocationOptions, so it
                // maps to null and leaves the reason list empty.
                selectedLocation = i > 0 ? options[i] : null;
                // Clearing first drops any ticks from the previous location; each branch below
                // adds fresh unchecked entries, so switching from Customer Site to Consolidation
                // Hub shows four unticked reasons.
                exceptions.clear();
                if (LIST_CUSTOMER_SITE.equals(selectedLocation)) {
                    exceptions.add(createException("Full Rejection"));
                    exceptions.add(createException("Others"));
                }
                if (LIST_PICKUP_LOCATION.equals(selectedLocation)) {
                    exceptions.add(createException("Warehouse Congestion"));
                    exceptions.add(createException("Others"));
                }
                if (LIST_CONSOLIDATION_HUB.equals(selectedLocation)) {
                    exceptions.add(createException("SKUs damaged at CH"));
                    exceptions.add(createException("SKUs short at CH"));
                    exceptions.add(createException("SKUs over at CH"));
                    exceptions.add(createException("Others"));
                }
                // The list is mutated in place, so the adapter has to be told explicitly to
                // redraw.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        selectLocationTitle.setTypeface(mediumText);
        selectLocationTitle.setText("Select Location");
        dialogTitle.setTypeface(mediumText);
        dialogTakePhotoTxt.setTypeface(mediumText);
        dialogSubmitBtn.setTypeface(mediumText);

        dialogTitle.setText("Select any that apply");
        dialogTakePhotoTxt.setText("Add photo");
        dialogSubmitBtn.setText("Submit");
        // May be null if the launching intent lacks this extra; submitComment dereferences it
        // without a check.
        shipmentInfo = getIntent().getParcelableExtra("shipment_info");

        dialogSubmitBtn.setOnClickListener(v -> {
            // Disabled at once to stop repeated taps; every validation exit below re-enables it,
            // and on success the activity finishes instead.
            dialogSubmitBtn.setEnabled(false);

            // Scans the adapter's items for at least one ticked reason; the checks then run in
            // order location, reason, comment, so only the first missing field is reported.
            Boolean hasReason = false;
            for (ShipmentException exception : adapter.getItems()) {
                if (exception.isChecked()) {
                    hasReason = true;
                    break;
                }
            }

            if (selectedLocation == null) {
                Toast.makeText(this, "Please select location", Toast.LENGTH_SHORT).show();
                dialogSubmitBtn.setEnabled(true);
                return;
            } else if (!hasReason) {
                Toast.makeText(this, "Please select any reason code that apply", Toast.LENGTH_SHORT).show();
                dialogSubmitBtn.setEnabled(true);
                return;
            } else if (commentTxt.getText().toString().trim().length() == 0) {
                Toast.makeText(this, "Please describe issue.", Toast.LENGTH_SHORT).show();
                dialogSubmitBtn.setEnabled(true);
                return;
            }
            submitComment(v);
        });

        dialogTakePhotoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled until the photo flow ends; it is re-enabled by the low-space branch,
                // the dialog's cancel, the permission paths or onActivityResult.
                dialogTakePhotoBtn.setEnabled(false);
                long availableSpace = SystemUtils.getAvailableSpaceInMB();
                // A reported free space of 100 or less stops the photo flow before the picker
                // dialog opens.
                if (availableSpace <= 100L) {
                    Utils.createStorageAlert(ReportProblemActivity.this);
                    dialogTakePhotoBtn.setEnabled(true);
                    return;
                }
                askForPictureDialog();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // The row's tag is the adapter's ViewHolder; the position check guards against a
                // holder now bound to a different row.
                final ExceptionsAdapter.ViewHolder holder = (ExceptionsAdapter.ViewHolder) view.getTag();
                if (holder.isPosition(position)) {
                    ShipmentException se = holder.getShipmentException();
                    CheckBox cb = holder.getCheckBox();

                    // The model flag and the visible checkbox are flipped together so the ticks
                    // read at submit match what the user sees.
                    boolean curChecked = se.isChecked();
                    se.setChecked(!curChecked);
                    cb.setChecked(!curChecked);
                }
            }
        });
    }

    /**
     * Builds the report text from the ticked reasons, switches to the saving view, and chains an
     * optional photo upload before the exception post.
     */
    public void submitComment(View view) {
        StringBuilder concat = new StringBuilder();
        for (ShipmentException exception : exceptions) {
            if (!exception.isChecked()) continue;

            // A separator is added only between items, so ticking Full Rejection and Others gives
            // "Full Rejection, Others".
            if (concat.length() != 0) {
                concat.append(", ");
            }
            concat.append(exception.getDescription());
        }

        Integer orderId = Integer.valueOf(shipmentInfo.getId());
        // With Customer Site, those two reasons and the comment "box torn", this yields "Customer
        // Site - Full Rejection, Others. box torn"; trim only strips the ends.
        String descComment = String.format("%s - %s. %s", selectedLocation, concat.toString(), commentTxt.getText().toString()).trim();

        progressBarContainer.setVisibility(View.VISIBLE);
        editDialogContainer.setVisibility(View.GONE);
        // Blocks doFinishActivity from closing the screen while the request runs.
        VIEW_STATE = SAVING_STATE;

        // The chain starts from the order id; when a photo path exists, the upload step is placed
        // ahead of the exception post.
        OPPromise promise = OPDeferred.when(orderId);
        if (!PushyStringUtils.stringIsNullOrEmpty(uploadedImagePath)) {
            promise = promise.thenReturn(result -> {
                return ShipmentExceptionService.uploadPhotoException(shipmentInfo, uploadedImagePath, "ExceptionPhoto");
            });
        }

        promise
                .thenReturn(result -> ShipmentExceptionService.postShipmentException(orderId, descComment))
                .thenReturn(result -> {
                    Log.d("ReportProblemActivity", "Success submit");
                    Toast.makeText(ReportProblemActivity.this, "Report Sent", Toast.LENGTH_SHORT).show();
                    Intent data = new Intent();
                    // The caller receives the comma-joined reason list, without location or
                    // comment, under the "exceptions" extra.
                    data.putExtra("exceptions", concat.toString());
                    setResult(RESULT_OK, data);

                    finish();
                    overridePendingTransition(R.anim.normal, R.anim.topin);
                    return result;
                })
                .error(e -> errorOnSubmit(e));
    }

    /**
     * Undoes everything submitComment and the click handler changed: re-enables submit, swaps the
     * containers back and returns to EDIT_STATE, so the user can retry with the same input.
     */
    private void errorOnSubmit(Exception e) {
        Log.d("ReportProblemActivity", e.getMessage(), e);
        Toast.makeText(this, "Something Went Wrong", Toast.LENGTH_SHORT).show();
        dialogSubmitBtn.setEnabled(true);
        progressBarContainer.setVisibility(View.INVISIBLE);
        editDialogContainer.setVisibility(View.VISIBLE);
        VIEW_STATE = EDIT_STATE;
    }

    @Override
    public void imageUploadDidStarted() {
        // Switches the bar to determinate with a 0 to 100 range for the progress callbacks below.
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
        imageUploadProgressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_STORAGE: {
                // An empty grantResults array, as when the request is interrupted, is treated as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    System.out.println("IKT-access storage: granted by user");
                } else {
                    System.out.println("IKT-access storage: not granted by user");
                    Toast.makeText(this, OPLanguageHandler.getInstance(this).getStringValue("storage_access_not_granted_toast"), Toast.LENGTH_LONG).show();
                }
                break;
            }
            case MY_PERMISSIONS_REQUEST_CAMERA: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    System.out.println("IKT-access camera: granted by user");
                    // Granting camera access resumes the capture the user asked for, so no second
                    // tap is needed.
                    openUpCamera();
                } else {
                    System.out.println("IKT-access camera: not granted by user");
                    Toast.makeText(this, OPLanguageHandler.getInstance(this).getStringValue("camera_access_not_granted_toast"), Toast.LENGTH_LONG).show();
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Cancelled or failed pickers keep any earlier uploadedImagePath and only restore the
        // photo button.
        if (resultCode != Activity.RESULT_OK) {
            dialogTakePhotoBtn.setEnabled(true);
            return;
        }

        if (requestCode == TAKE_PHOTO) {
            // The catch also covers picture being null, which would leave uploadedImagePath
            // unchanged.
            try {
                System.out.println("IKT-pic-absolute-path: " + picture.getAbsolutePath());
                uploadedImagePath = picture.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == SELECT_PICTURE) {
            Uri selectedImageUri = intent.getData();
            if (selectedImageUri != null) {
                String pathOfPictureFromDevice = ImageOptionUtils.getRealPathFromURI(selectedImageUri, this);
                // Assigned before the check, so a path that fails to resolve replaces a previously
                // chosen photo with an empty value and shows a toast.
                uploadedImagePath = pathOfPictureFromDevice;
                if (PushyStringUtils.stringIsNullOrEmpty(uploadedImagePath)) {
                    Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("upload_image_from_local_toast"), Toast.LENGTH_SHORT).show();
                }
            } else {
                Log.d("RepProblemDialogAct", "onActivityResult: IKT-uri is null");
            }
        }

        if (!PushyStringUtils.stringIsNullOrEmpty(uploadedImagePath)) {
            // The check icon is only set here; this method never switches it back.
            dialogTakePhotoIcon.setImageResource(R.drawable.ic_check_circle);
        }
        dialogTakePhotoBtn.setEnabled(true);
    }

    private void askForPictureDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("add_photo"));
        alert.setMessage(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("select_gallery_or_camera"));
        alert.setCancelable(true);
        // Dismissing the dialog without a choice must re-enable the photo button, since no
        // activity result will arrive.
        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialogTakePhotoBtn.setEnabled(true);
            }
        });
        alert.setNeutralButton(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("label_gallery"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Requests a single image from content on external storage; the result comes back
                // through onActivityResult under SELECT_PICTURE.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);

                startActivityForResult(intent, SELECT_PICTURE);
            }
        });

        alert.setPositiveButton(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("label_new_photo"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkAndOpenCamera();
            }
        });

        alert.show();
    }

    /**
     * Opens the camera when permission is held; otherwise it either shows the rationale toast or
     * asks for permission, and onRequestPermissionsResult finishes that path.
     */
    private void checkAndOpenCamera() {

        int cameraPermission = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.CAMERA);
        System.out.println("IKT-cameraPermission: " + cameraPermission);
        if (cameraPermission == PackageManager.PERMISSION_GRANTED) {
            System.out.println("IKT-camera permission granted");
            openUpCamera();
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA)) {
                // Explain why the camera is needed instead of requesting again
                System.out.println("IKT-camera permission NOT granted");
                System.out.println("IKT-camera: " + OPLanguageHandler.getInstance(this).getStringValue("camera_access_needed_toast"));
                Toast.makeText(this, OPLanguageHandler.getInstance(this).getStringValue("camera_access_needed_toast"), Toast.LENGTH_SHORT).show();
                dialogTakePhotoBtn.setEnabled(true);
            } else {
                // No explanation needed, we can request the permission.
                System.out.println("IKT-camera permission NOT granted - request permission");
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        MY_PERMISSIONS_REQUEST_CAMERA);
                // Re-enabled straight away because the outcome arrives asynchronously in
                // onRequestPermissionsResult.
                dialogTakePhotoBtn.setEnabled(true);
            }
        }
    }

    private void openUpCamera() {

        Intent intent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        // Names the file by whole seconds, so a stamp of 1234567890 gives "1234567890.jpg"; two
        // captures in the same second share a name.
        Long stamp = System.currentTimeMillis() / 1000;
        String timestamp = stamp.toString();
        String picturePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/openport/photo/";
        File newdir = new File(picturePath);
        // Creates the photo folder on first use; the result of mkdirs is not checked.
        if (!newdir.exists()) {
            newdir.mkdirs();
        }
        String filename = timestamp + ".jpg";
        picture = new File(newdir, filename);

        // File URI below API 24, FileProvider URI from API 24 on
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Build.VERSION.SDK_INT < 24
                        ? Uri.fromFile(picture)
                        : FileProvider.getUriForFile(getApplicationContext(), "com.zalritra.delivery.uat.provider", picture)
        );
        // The camera writes to picture through the URI given above, and onActivityResult reads
        // picture's path once it reports RESULT_OK.
        startActivityForResult(intent, TAKE_PHOTO);
    }

    public void doFinishActivity(View view) {
        // Closing is ignored while VIEW_STATE is SAVING_STATE, so the screen stays until the
        // request succeeds or fails.
        if (VIEW_STATE == EDIT_STATE) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
    }

    public String[] getLocationOptions() {
        // The placeholder must stay at index 0 because the spinner listener maps position 0 to no
        // location.
        return new String[]{"- Choose Location -", LIST_PICKUP_LOCATION, LIST_CONSOLIDATION_HUB, LIST_CUSTOMER_SITE};
    }

    private void hideEditDialog() {
    }

    /**
     * Renders each location string in the language_option_list layout for both the closed spinner
     * and its drop-down.
     */
    private class MyAdapter extends ArrayAdapter {

        private String[] options;

        MyAdapter(Context context,
                  int resource, String[] optObjects) {
            super(context, resource, optObjects);
            options = optObjects;
        }

        View getCustomView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused.
            View row = ReportProblemActivity.this.getLayoutInflater().inflate(R.layout.language_option_list, parent, false);
            TextView optionTextView = row.findViewById(R.id.languageTextView);
            optionTextView.setText(options[position]);
            return row;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }
    }

    /**
     * Uses the label as both code and description and starts unchecked, so a rebuilt list never
     * carries ticks over.
     */
    private ShipmentException createException(String code) {
        ShipmentException se = new ShipmentException();
        se.setDescription(code);
        se.setCode(code);
        se.setChecked(false);
        return se;
    }

}
