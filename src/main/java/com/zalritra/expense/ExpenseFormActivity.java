/*
 * Builds or displays one expense record, an OPExpenseInfo taken from the intent or created fresh
 * with id -1, today's date and the device currency. Field edits go through picker activities
 * started with startActivityForResult; onActivityResult writes each result into info and refreshes
 * the matching label. Photos come from the camera through the file path kept in picture, which
 * survives a recreated activity through the saved state. Submitting checks the amount, sends
 * expense_create_new, then uploads each photo in turn against the returned ids. A lost connection
 * or failed upload stores info as pending rows, one per photo, while full success removes them and
 * opens the finish dialog, whose result closes the form.
 */
package com.zalritra.expense;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.squareup.picasso.Picasso;
import com.zalritra.bean.OPExpenseInfo;
import com.zalritra.bean.OPUserInfo;
import com.zalritra.bean.PickupPicInfo;
import com.zalritra.delivery.R;
import com.zalritra.delivery.Utils;
import com.zalritra.epod.ReasonCodeDialogActivity;
import com.zalritra.httprequest.ImageLoaderAsync;
import com.zalritra.httprequest.MainTask;
import com.zalritra.lang.OPLanguageHandler;
import com.zalritra.tools.OPImageCompressor;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates an expense (type, amount, currency, date, shipments, description, receipt photos), or shows a
 * submitted one (expense_form_read_only). A pending expense (id -1, kept in iscs_expense) is completed here;
 * an expense that cannot reach the server is kept as pending.
 */
public class ExpenseFormActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request codes tell onActivityResult which launched activity is returning; the camera
     * permission code is matched separately in onRequestPermissionsResult.
     */
    private static final int MY_REQUEST_CODE_EXPENSE_TYPE = 5;
    private static final int MY_REQUEST_CODE_EXPENSE_CURRENCY = 6;
    private static final int MY_REQUEST_CODE_FINISH = 7;
    private static final int MY_REQUEST_CODE_TAKE_PHOTO = 22;
    private static final int MY_REQUEST_CODE_SHIPMENT = 121;
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 3;

    /**
     * The expense being edited or shown; every picker result and the submit step write into it,
     * and it is what gets sent to the server or stored as pending.
     */
    private OPExpenseInfo info;
    /**
     * Set once from the intent; when true the editing listeners are never attached, so only the
     * shipment label and back button react to taps.
     */
    private boolean readOnly;
    /**
     * Target file handed to the camera; it is read when the photo result arrives, which may be in
     * a recreated activity, so onSaveInstanceState keeps its path.
     */
    private File picture;
    /**
     * Time-of-day part appended after a T to build the timestamp, so a date string plus
     * 14:05:09.123 gives the date, then T14:05:09.123.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");

    private Button backButton;
    private Button rightButton;
    private Button submitButton;
    private Button cancelButton;
    private Button addPhotoButton;
    private TextView typeLabel;
    private TextView currencyLabel;
    private EditText amountField;
    private EditText expenseDateField;
    private EditText shipmentNumLabel;
    private EditText descriptionField;
    private LinearLayout photoLayout;
    private RelativeLayout progressLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.getString("picture") != null) { // the camera's file, across a new process
            picture = new File(savedInstanceState.getString("picture"));
        }
        // requestWindowFeature must run before setContentView, otherwise Android throws when the
        // window already has content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_expense_form);

        TextView titleLabel = (TextView) findViewById(R.id.title_label);
        titleLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("title_expense_form", "Expense"));

        backButton = (Button) findViewById(R.id.back_btn);
        rightButton = (Button) findViewById(R.id.right_btn);
        rightButton.setBackgroundResource(R.drawable.ic_shipment_list);
        submitButton = (Button) findViewById(R.id.submit_button);
        cancelButton = (Button) findViewById(R.id.cancel_button);
        addPhotoButton = (Button) findViewById(R.id.add_photo_button);
        typeLabel = (TextView) findViewById(R.id.expense_type_label);
        currencyLabel = (TextView) findViewById(R.id.currency_label);
        amountField = (EditText) findViewById(R.id.amount_label);
        expenseDateField = (EditText) findViewById(R.id.expense_date_field);
        shipmentNumLabel = (EditText) findViewById(R.id.shipment_label);
        descriptionField = (EditText) findViewById(R.id.description_field);
        photoLayout = (LinearLayout) findViewById(R.id.photo_layout);
        progressLayout = (RelativeLayout) findViewById(R.id.progress_layout);
        // Hidden until a submit or a photo compression is in progress.
        progressLayout.setVisibility(View.GONE);

        submitButton.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("button_submit_label", "SUBMIT"));
        cancelButton.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("button_cancel_label", "CANCEL"));
        addPhotoButton.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("add_photo_button", "ADD PHOTO"));
        typeLabel.setHint(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("expense_type_dialog_title", "Expense Type"));
        shipmentNumLabel.setHint(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("shipment_dialog_title", "Shipment"));

        readOnly = getIntent().getBooleanExtra("expense_form_read_only", false);

        // A caller that passes expense_info reopens an existing or pending expense; otherwise a
        // new one gets id -1, marking it as not yet on the server, and a timestamp that joins the
        // date with the current time.
        if (getIntent().hasExtra("expense_info")) {
            info = getIntent().getParcelableExtra("expense_info");
        } else {
            Date date = new Date();
            String dateStr = new SimpleDateFormat("yyyy-MM-dd").format(date);
            info = new OPExpenseInfo();
            info.setId(-1);
            info.setDate(dateStr);
            info.setTimestamp(dateStr + "T" + timeFormat.format(date));
            info.setExpenseCurrency(Utils.getCurrency(getApplicationContext()));
        }

        // getExpenseTypeDesc returns null when the type matches no configured name, which leaves
        // the label empty so its hint shows.
        typeLabel.setText(getExpenseTypeDesc(info.getType()));
        currencyLabel.setText(info.getExpenseCurrency());
        expenseDateField.setText(Utils.getHumanReadableDateFormat(info.getDate(), getApplicationContext()));
        shipmentNumLabel.setText(TextUtils.join(",", info.getShipmentNumList()));
        descriptionField.setText(info.getDescription());
        // Zero means no amount yet, so the field stays empty and shows its hint rather than 0.
        if (info.getAmount() > 0) {
            amountField.setText(Utils.formatFieldValue(info.getAmount()));
        }

        // The shipment label and back button respond even in read-only mode, so a submitted
        // expense can still open its shipment list.
        shipmentNumLabel.setOnClickListener(this);
        backButton.setOnClickListener(this);

        if (readOnly) {
            submitButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
            addPhotoButton.setVisibility(View.GONE);
            amountField.setEnabled(false);
            descriptionField.setEnabled(false);
            expenseDateField.setEnabled(false);

            // Read-only photos are named by file name and fetched per expense id through
            // ImageLoaderAsync; entries with a null or empty name are skipped, and a null file
            // from the loader adds no view.
            for (PickupPicInfo photo : info.getPhotos()) {
                if (photo.getFileName() != null && !photo.getFileName().equals("")) {
                    ImageLoaderAsync imageLoader = new ImageLoaderAsync(getApplicationContext(), photo.getFileName(), String.valueOf(info.getId()));
                    imageLoader.setListener(new ImageLoaderAsync.ImageLoaderAsynListener() {
                        @Override
                        public void onImageLoaded(File imageFile) {
                            if (imageFile != null) {
                                addPhotoView(imageFile.getAbsolutePath());
                            }
                        }
                    });
                    imageLoader.execute();
                }
            }
        } else {
            rightButton.setOnClickListener(this);
            submitButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
            addPhotoButton.setOnClickListener(this);
            typeLabel.setOnClickListener(this);
            currencyLabel.setOnClickListener(this);
            expenseDateField.setOnClickListener(this);

            // In edit mode each stored file name is used directly as a local path, the same form
            // the camera step stores.
            for (PickupPicInfo photo : info.getPhotos()) {
                addPhotoView(photo.getFileName());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged on every resume, not only on first creation.
        Utils.recordScreenViewForFirebaseAnalytics(this, "Expense Log Form", getClass().getSimpleName());
    }

    /**
     * Only the camera's target path is saved here; info is not put into the bundle by this method.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (picture != null) {
            outState.putString("picture", picture.getAbsolutePath());
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes with a slide animation; the cancel and back buttons reuse this path, and a 409
        // or 404 reply also leaves the form through it.
        finish();
        overridePendingTransition(R.anim.normal, R.anim.topin);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
            case R.id.cancel_button:
                onBackPressed();
                break;
            // Opens the expense feed on top of the form with fromForm set, without finishing the
            // form.
            case R.id.right_btn: {
                Intent intent = new Intent(this, ExpenseFeedActivity.class);
                intent.putExtra("fromForm", true);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            }
            // The type, currency and shipment pickers all reuse ReasonCodeDialogActivity, told
            // apart by reason_code_dialog_type, and each answers under its own request code.
            case R.id.expense_type_label: {
                Intent intent = new Intent(this, ReasonCodeDialogActivity.class);
                intent.putExtra("reason_code_dialog_type", "reason_code_dialog_type_expense");
                startActivityForResult(intent, MY_REQUEST_CODE_EXPENSE_TYPE);
                overridePendingTransition(R.anim.bottomin, R.anim.normal);
                break;
            }
            case R.id.currency_label: {
                Intent intent = new Intent(this, ReasonCodeDialogActivity.class);
                intent.putExtra("reason_code_dialog_type", "reason_code_dialog_type_currency");
                startActivityForResult(intent, MY_REQUEST_CODE_EXPENSE_CURRENCY);
                overridePendingTransition(R.anim.bottomin, R.anim.normal);
                break;
            }
            // The current info is passed along with the picker request; readOnly is forwarded only
            // when true.
            case R.id.shipment_label: {
                Intent intent = new Intent(this, ReasonCodeDialogActivity.class);
                intent.putExtra("callerActivity", getClass().getSimpleName());
                intent.putExtra("reason_code_dialog_type", "reason_code_dialog_type_expense_shipment_num");
                intent.putExtra("expense_info", info);
                if (readOnly) {
                    intent.putExtra("readOnly", true);
                }
                startActivityForResult(intent, MY_REQUEST_CODE_SHIPMENT);
                overridePendingTransition(R.anim.bottomin, R.anim.normal);
                break;
            }
            case R.id.expense_date_field:
                onDateClick();
                break;
            // With permission already granted the camera opens at once; otherwise the answer
            // arrives in onRequestPermissionsResult, which opens the camera on a grant.
            case R.id.add_photo_button:
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
                }
                break;
            case R.id.submit_button:
                onSubmitButtonClick();
                break;
        }
    }

    /**
     * The dialog starts at today rather than at info's date. Calendar months count from 0, so
     * month gets +1: month 2 and day 5 are stored as -03-05 after the four-digit year. The
     * timestamp pairs the chosen day with the current clock time.
     */
    private void onDateClick() {
        Calendar cal = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                String dateStr = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day);
                info.setDate(dateStr);
                info.setTimestamp(dateStr + "T" + timeFormat.format(new Date()));
                expenseDateField.setText(Utils.getHumanReadableDateFormat(dateStr, getApplicationContext()));
            }
        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    /**
     * A fresh file named by the current milliseconds is placed under openport/photo on external
     * storage, creating the folder if needed; the path stays in picture for onActivityResult.
     */
    private void openCamera() {
        Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/openport/photo/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        picture = new File(dir, System.currentTimeMillis() + ".jpg");

        // Before Android 7 a plain file Uri is passed; from Android 7 on, file Uris in intents
        // raise FileUriExposedException, so a FileProvider content Uri is used instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picture));
        } else {
            imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(getApplicationContext(), "com.zalritra.delivery.uat.provider", picture));
        }
        startActivityForResult(imageCaptureIntent, MY_REQUEST_CODE_TAKE_PHOTO);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_PERMISSIONS_REQUEST_CAMERA) {
            // An empty grantResults means the request was interrupted, and it is treated the same
            // as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("camera_access_needed_toast"), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void addPhotoView(String path) {
        // Thumbnails are 80 dp square: at density 2.0 that is 160 px, with a right margin of size
        // / 8, which is 20 px.
        int size = (int) (80 * getResources().getDisplayMetrics().density);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.setMargins(0, 0, size / 8, 0);

        ImageView imageView = new ImageView(this);
        imageView.setLayoutParams(params);
        photoLayout.addView(imageView);
        // Picasso loads and scales the file asynchronously, centre-cropping it to fill the square.
        Picasso.with(getApplicationContext()).load(new File(path)).fit().centerCrop().into(imageView);
    }

    /**
     * Case-insensitive lookup of the type name among the configured expense types; returns that
     * entry's desc, or null when none matches.
     */
    private String getExpenseTypeDesc(String type) {
        for (Map<String, String> map : Utils.getExpenseType(getApplicationContext())) {
            if (map.get("name").equalsIgnoreCase(type)) {
                return map.get("desc");
            }
        }
        return null;
    }

    private void onSubmitButtonClick() {
        // The amount text is reformatted by Utils.reformatFieldValue before any check. Empty or
        // longer than 8 characters is rejected, then it must parse and be above zero; each failure
        // shows a toast, calls Utils.goyangTextField on the field and returns with nothing sent.
        // For example 150000 passes, while 123456789 fails on length.
        String amountStr = Utils.reformatFieldValue(amountField);
        if (amountStr.length() == 0 || amountStr.length() > 8) {
            Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("enter_valid_amount_toast"), Toast.LENGTH_SHORT).show();
            Utils.goyangTextField(amountField);
            return;
        }

        double amount;
        try {
            amount = Double.parseDouble(amountStr);
        } catch (NumberFormatException e) {
            Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("enter_valid_amount_toast"), Toast.LENGTH_SHORT).show();
            Utils.goyangTextField(amountField);
            return;
        }
        if (amount <= 0) {
            Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("amount_must_be_toast"), Toast.LENGTH_SHORT).show();
            Utils.goyangTextField(amountField);
            return;
        }

        // Amount, description and driver name are copied into info only here, so a rejected submit
        // leaves info unchanged.
        info.setAmount(amount);
        info.setDescription(descriptionField.getText().toString());
        info.setDriverName(OPUserInfo.getUserName(getApplicationContext()));

        // Inputs are disabled while requests run, so a second tap cannot start another create.
        setInterfaceEnable(false);
        progressLayout.setVisibility(View.VISIBLE);

        MainTask mainTask = new MainTask(getApplicationContext());
        mainTask.setMainTaskListener(new MainTask.MainTaskListener() {
            @Override
            public void result(String result) {
                System.out.println("IKT-expense-create-result: " + result);
                // A null result or timeout counts as no connection: the expense is stored as
                // pending rows and the form is re-enabled so the driver can try again.
                if (result == null || result.equals("timeout")) {
                    keepAsPending();
                    progressLayout.setVisibility(View.GONE);
                    setInterfaceEnable(true);
                    Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_connection_problem_message"), Toast.LENGTH_SHORT).show();
                    return;
                }

                try {
                    JSONObject jsonObj = new JSONObject(result);
                    String statusCode = jsonObj.optString("status");

                    // 202 carries the created ids, which are joined with commas, so [11, 12]
                    // becomes 11,12; that string goes with every photo upload, starting at index
                    // 0.
                    if ("202".equals(statusCode)) {
                        JSONArray expenseIds = jsonObj.getJSONArray("expenseIds");
                        String ids = "";
                        for (int i = 0; i < expenseIds.length(); i++) {
                            ids += expenseIds.optString(i);
                            if (i != expenseIds.length() - 1) {
                                ids += ",";
                            }
                        }
                        uploadPhoto(0, ids);
                    } else if ("409".equals(statusCode) || "404".equals(statusCode)) {
                        Toast.makeText(ExpenseFormActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("statuschanged"), Toast.LENGTH_SHORT).show();
                        onBackPressed();
                    } else if ("403".equals(statusCode) || "401".equals(statusCode)) {
                        progressLayout.setVisibility(View.GONE);
                        setInterfaceEnable(true);
                        Utils.showSessionExpiredDialog(ExpenseFormActivity.this);
                    } else {
                        progressLayout.setVisibility(View.GONE);
                        setInterfaceEnable(true);
                        Toast.makeText(ExpenseFormActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("sorry_problem_toast"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    progressLayout.setVisibility(View.GONE);
                    setInterfaceEnable(true);
                    Toast.makeText(ExpenseFormActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("cannot_parse_data_toast"), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });
        // The request runs asynchronously; the listener above handles its reply.
        mainTask.execute("expense_create_new", info.toJSON());
    }

    /**
     * Uploads the receipt photos one after the other for the created expense ids, then clears the
     * pending rows and shows the "good job" dialog.
     */
    private void uploadPhoto(final int index, final String expenseIds) {
        // Recursion ends once index passes the last photo, so an expense without photos goes
        // straight to the finish dialog after the create. The inputs stay disabled here because
        // the finish result closes the form.
        if (index >= info.getPhotos().size()) {
            removePending();
            progressLayout.setVisibility(View.GONE);

            Intent intent = new Intent(this, ExpenseFinishDialogActivity.class);
            startActivityForResult(intent, MY_REQUEST_CODE_FINISH);
            overridePendingTransition(R.anim.down_from_top_expense, R.anim.normal);
            return;
        }

        // Each upload starts only after the previous reply, so photos go in list order and a
        // failure stops the rest.
        String path = info.getPhotos().get(index).getFileName();
        MainTask mainTask = new MainTask(getApplicationContext());
        mainTask.setMainTaskListener(new MainTask.MainTaskListener() {
            @Override
            public void result(String result) {
                System.out.println("IKT-expense-photo-upload-result: " + result);
                // status stays empty when the reply is null or not JSON, which then counts as a
                // failure below.
                String status = "";
                try {
                    status = new JSONObject(result).optString("status");
                } catch (Exception e) { // no reply, or not JSON
                    e.printStackTrace();
                }
                if (!"202".equals(status)) { // the photo is kept as pending, as an expense that cannot reach the server
                    // All photos, including ones already uploaded, are stored as pending, since
                    // keepAsPending walks the whole list.
                    keepAsPending();
                    progressLayout.setVisibility(View.GONE);
                    setInterfaceEnable(true);
                    Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_connection_problem_message"), Toast.LENGTH_SHORT).show();
                    return;
                }
                uploadPhoto(index + 1, expenseIds);
            }
        });
        // Arguments are the file's base name, its full path, the fixed ExpensePhoto label and the
        // comma-joined expense ids.
        mainTask.execute("expense_photo_upload", new File(path).getName(), path, "ExpensePhoto", expenseIds);
    }

    // One pending row (id -1) per photo, as the quick expense photo stores it
    private OPExpenseInfo getPendingRow(PickupPicInfo photo) {
        // Each row copies the form's fields but carries just one photo, so three photos yield
        // three pending rows; shipment ids are copied, shipment numbers are not.
        OPExpenseInfo pending = new OPExpenseInfo();
        pending.setId(-1);
        pending.setType(info.getType());
        pending.setAmount(info.getAmount());
        pending.setExpenseCurrency(info.getExpenseCurrency());
        pending.setDescription(info.getDescription());
        pending.setDate(info.getDate());
        pending.setTimestamp(info.getTimestamp());
        pending.setShipmentIdList(info.getShipmentIdList());
        pending.getPhotos().add(photo);
        return pending;
    }

    /**
     * Each row is removed before it is stored, and EXPENSE_CREATED is broadcast afterwards. With
     * no photos nothing is stored and only the broadcast goes out.
     */
    private void keepAsPending() {
        for (PickupPicInfo photo : info.getPhotos()) {
            OPExpenseInfo pending = getPendingRow(photo);
            pending.removeSelf(getApplicationContext());
            pending.storeSelf(getApplicationContext());
        }
        sendBroadcast(new Intent("com.zalritra.delivery.EXPENSE_CREATED"));
    }

    /**
     * Builds the same per-photo rows that keepAsPending stores and removes each one.
     */
    private void removePending() {
        for (PickupPicInfo photo : info.getPhotos()) {
            getPendingRow(photo).removeSelf(getApplicationContext());
        }
    }

    /**
     * Only these six views are toggled; the type, currency, date, shipment and description fields
     * keep whatever state they had.
     */
    private void setInterfaceEnable(boolean isEnable) {
        submitButton.setEnabled(isEnable);
        cancelButton.setEnabled(isEnable);
        addPhotoButton.setEnabled(isEnable);
        amountField.setEnabled(isEnable);
        backButton.setEnabled(isEnable);
        rightButton.setEnabled(isEnable);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker or camera returns here early, leaving info and its labels untouched.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case MY_REQUEST_CODE_EXPENSE_TYPE:
                info.setType(data.getStringExtra("expenseType"));
                typeLabel.setText(getExpenseTypeDesc(info.getType()));
                break;
            case MY_REQUEST_CODE_EXPENSE_CURRENCY:
                info.setExpenseCurrency(data.getStringExtra("expenseCurrency"));
                currencyLabel.setText(info.getExpenseCurrency());
                break;
            // Numbers and ids come as parallel comma-separated strings, so A,B becomes a two-item
            // list; Arrays.asList gives fixed-size lists.
            case MY_REQUEST_CODE_SHIPMENT:
                String shipmentNum = data.getStringExtra("shipmentNum");
                info.setShipmentNumList(Arrays.asList(shipmentNum.split(",")));
                info.setShipmentIdList(Arrays.asList(data.getStringExtra("shipmentId").split(",")));
                shipmentNumLabel.setText(shipmentNum);
                break;
            // The camera wrote to picture; the compressor works on that path and reports the final
            // path in onFinis, which is what gets added to info and shown, so a photo joins the
            // expense only once compression finishes.
            case MY_REQUEST_CODE_TAKE_PHOTO:
                OPImageCompressor compressor = new OPImageCompressor.Builder()
                        .setContext(this)
                        .setPath(picture.getAbsolutePath())
                        .setSignature(false)
                        .setOtp("")
                        .setCameraMode("camera_mode_photo")
                        .setListener(new OPImageCompressor.OPImageCompressorListener() {
                            @Override
                            public void onStart() {
                                progressLayout.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onFinis(String path, boolean isSignature, String otp) {
                                progressLayout.setVisibility(View.GONE);
                                PickupPicInfo photo = new PickupPicInfo();
                                photo.setFileName(path);
                                info.getPhotos().add(photo);
                                addPhotoView(path);
                            }
                        })
                        .build();
                compressor.compress();
                break;
            // The finish dialog returning OK broadcasts EXPENSE_CREATED and closes the form.
            case MY_REQUEST_CODE_FINISH:
                sendBroadcast(new Intent("com.zalritra.delivery.EXPENSE_CREATED"));
                finish();
                overridePendingTransition(R.anim.normal, R.anim.topin);
                break;
        }
    }
}
