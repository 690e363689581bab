/*
 * Shows a form for recording a cash advance against a shipment: editable for a new entry, or
 * read-only for an existing one when the launching intent asks for it. A single CashAdvanceInfo
 * held in info collects values as the user works. The date comes from the picker, and currency and
 * shipment come back from ReasonCodeDialogActivity results under request codes 6 and 121. Amount,
 * released-by, driver and the Base64 signature are added at submit. onSubmitButtonClick validates
 * in a fixed order, sends info as JSON through MainTask and maps the returned status to finishing,
 * a session-expired dialog or a toast with controls re-enabled. In read-only mode the fields are
 * filled from a parcelable extra and the stored signature is downloaded instead of drawn.
 */
package com.zalritra.cashadvance;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.tortatia.litterahud.LitteraHud;
import com.github.gcacace.signaturepad.views.SignaturePad;
import com.zalritra.bean.CashAdvanceInfo;
import com.zalritra.bean.OPUserInfo;
import com.zalritra.delivery.R;
import com.zalritra.delivery.Utils;
import com.zalritra.epod.ReasonCodeDialogActivity;
import com.zalritra.httprequest.Api;
import com.zalritra.httprequest.MainTask;
import com.zalritra.lang.OPLanguageHandler;
import com.zalritra.utils.ImageUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CashAdvanceFormActivity extends AppCompatActivity {
    private Button backButton;
    private Button rightButton;
    private Button submitButton;
    private Button cancelButton;
    private EditText shipmentNumLabel;
    private EditText expenseDateField;
    private TextView currencyLabel;
    private EditText amountField;
    private EditText releasedByField;
    /**
     * Kept as a field because the date picker callback reuses it to append the current time of day
     * to the picked date.
     */
    private SimpleDateFormat timeFormat;
    private RelativeLayout signaturePadContainer;
    private SignaturePad signaturePad;
    private RelativeLayout undoLayout;
    /**
     * Set true by the pad's onSigned and false by onClear, including the undo button's clear;
     * submit refuses to proceed while it is false.
     */
    private boolean isSigned;
    /**
     * True only when the intent carries the flag with value true; it decides whether info is read
     * from the intent or created fresh.
     */
    private boolean readOnly;
    private TextView titleTextView;
    private RelativeLayout progressLayout;
    private LitteraHud litteraHud;
    private ImageView signatureImg;
    /**
     * The record being built or shown, shared by onCreate, the date callback, onActivityResult and
     * submit; at submit it is serialized with toJson.
     */
    private CashAdvanceInfo info;
    /**
     * Request code for the currency picker; the shipment picker uses the literal 121, and
     * onActivityResult switches on both.
     */
    private static final int MY_REQUEST_CODE_EXPENSE_CURRENCY = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_advance_form);

        signatureImg = findViewById(R.id.signature_img);

        titleTextView = findViewById(R.id.title_label);
        titleTextView.setText(OPLanguageHandler.getStringValue(R.string.log_cash_advances_label));

        backButton = findViewById(R.id.back_btn);
        backButton.setOnClickListener(this::onBackButtonClick);

        rightButton = findViewById(R.id.right_btn);
        rightButton.setOnClickListener(this::onRightButtonClick);

        submitButton = findViewById(R.id.submit_button);
        submitButton.setOnClickListener(this::onSubmitButtonClick);
        submitButton.setText(OPLanguageHandler.getStringValue(R.string.button_submit_label));

        cancelButton = findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(this::onCancelButtonClick);
        cancelButton.setText(OPLanguageHandler.getStringValue(R.string.button_cancel_label));

        shipmentNumLabel = findViewById(R.id.shipment_label);
        shipmentNumLabel.setOnClickListener(this::onShipmentNumLabelClick);
        expenseDateField = findViewById(R.id.expense_date_field);
        currencyLabel = findViewById(R.id.currency_label);
        amountField = findViewById(R.id.amount_label);
        releasedByField = findViewById(R.id.released_by_field);

        TextView expenseDatePicker = findViewById(R.id.expense_date_picker);
        expenseDatePicker.setOnClickListener(this::onDateClick);
        expenseDateField.setOnClickListener(this::onDateClick);

        // One Date feeds both formats, so the default date and time refer to the same instant when
        // they are joined for info below.
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String dateStr = dateFormat.format(date);

        timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");
        String timeStr = timeFormat.format(date);

        // The field shows the human-readable form, while info keeps the machine form built from
        // dateStr and timeStr.
        expenseDateField.setText(Utils.getHumanReadableDateFormat(dateStr, getApplicationContext()));

        readOnly = getIntent().hasExtra("cash_advance_read_only") &&
                   getIntent().getBooleanExtra("cash_advance_read_only", false);

        currencyLabel.setOnClickListener(this::onCurrencyClick);
        currencyLabel.setText(Utils.getCurrency(getApplicationContext()));

        // Must run before the read-only block, which hides signaturePadContainer, and that field
        // is only assigned inside this call.
        initializeSignaturePad();

        progressLayout = findViewById(R.id.progress_layout);
        progressLayout.setVisibility(View.GONE);

        // The HUD starts hidden and is shown only while a submit is in flight.
        litteraHud = findViewById(R.id.litterahud);
        litteraHud.setMode(LitteraHud.Mode.PROGRESS_DIALOG);
        litteraHud.setStatus(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("loading_label"));
        litteraHud.setVisibility(View.GONE);

        if (readOnly) {
            // Requires the "cash_advance" parcelable extra; without it info is null and the next
            // line throws.
            info = getIntent().getParcelableExtra("cash_advance");
            shipmentNumLabel.setText(info.getShipmentNbr());
            currencyLabel.setText(info.getCurrency());
            releasedByField.setText(info.getReleasedBy());
            expenseDateField.setText(Utils.getHumanReadableDateFormat(info.getCashAdvanceDate(), getApplicationContext()));
            amountField.setText(info.getAmount() + "");

            submitButton.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
            signaturePadContainer.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            expenseDateField.setEnabled(false);
            expenseDatePicker.setEnabled(false);
            shipmentNumLabel.setEnabled(false);
            releasedByField.setEnabled(false);
            amountField.setEnabled(false);

            // currencyLabel is never disabled in this branch, so clearing its listener is what
            // stops the currency picker from opening.
            shipmentNumLabel.setOnClickListener(null);
            currencyLabel.setOnClickListener(null);
            expenseDateField.setOnClickListener(null);

            signatureImg.setVisibility(View.VISIBLE);

            // Downloads the saved signature by cash advance id with the session token; the
            // callback treats value's string form as a local file path and shows that file.
            ImageUtil.getImageFromURL(
                    Api.getApiUrl(getApplicationContext()) + "/delivery/cash-advance-logs/signature/" + info.getCashAdvanceId(),
                    OPUserInfo.getToken(getApplicationContext()))
                    .then(value -> {
                        signatureImg.setImageURI(Uri.fromFile(new File(value.toString())));
                    });
        } else {
            info = new CashAdvanceInfo();
            // Stored as date, a literal T, then time, e.g. yyyy-MM-dd followed by T and
            // HH:mm:ss.SSS.
            info.setCashAdvanceDate(dateStr + "T" + timeStr);
            info.setCurrency(Utils.getCurrency(getApplicationContext()));
        }
    }

    /**
     * Opens the shared dialog activity in currency mode; the result arrives in onActivityResult
     * under MY_REQUEST_CODE_EXPENSE_CURRENCY.
     */
    public void onCurrencyClick(View view) {
        // Disabled so repeated taps cannot start several pickers; onActivityResult re-enables it
        // for this request code on any result, including cancel.
        currencyLabel.setEnabled(false);

        Intent intent = new Intent(this, ReasonCodeDialogActivity.class);
        intent.putExtra("reason_code_dialog_type", "reason_code_dialog_type_currency");
        startActivityForResult(intent, MY_REQUEST_CODE_EXPENSE_CURRENCY);
        overridePendingTransition(com.tortatia.paptoslic.R.anim.bottomin, R.anim.normal);
    }

    public void onDateClick(View view) {
        // The picker always opens on today's date, not on the date currently stored in info.
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(
                this,
                (datePicker, year1, month1, day1) -> {
                    // Zero-pads day and month to two digits; DatePicker months are zero-based, so
                    // month1 = 2 becomes "03" and day1 = 7 becomes "07".
                    String mDay = String.valueOf(day1);
                    if(mDay.length() == 1) {
                        mDay = "0" + mDay;
                    }

                    String mMonth = String.valueOf(month1 + 1);
                    if(mMonth.length() == 1) {
                        mMonth = "0" + mMonth;
                    }

                    String dateStr = year1 + "-" + mMonth + "-" + mDay;
                    Date date = new Date();
                    // The time part is the moment of picking, so choosing a date also replaces the
                    // time stored in info.
                    String timeStr = timeFormat.format(date);
                    String dbDateStr = dateStr + "T" + timeStr;
                    info.setCashAdvanceDate(dbDateStr);
                    expenseDateField.setText(Utils.getHumanReadableDateFormat(dateStr, getApplicationContext()));
                },
                year, month, day);
        dialog.show();
    }

    /**
     * Opens the dialog activity in single-shipment mode with the current info; the chosen shipment
     * returns under request code 121.
     */
    public void onShipmentNumLabelClick(View view) {
        Intent intent = new Intent(this, ReasonCodeDialogActivity.class);
        intent.putExtra("callerActivity", getClass().getSimpleName());
        intent.putExtra("reason_code_dialog_type", "reason_code_dialog_type_expense_shipment_num");
        intent.putExtra("expense_info", info);
        intent.putExtra("singleShipmentSelect", true);
        startActivityForResult(intent,
                121);

        overridePendingTransition(com.tortatia.paptoslic.R.anim.bottomin, R.anim.normal);
    }

    public void onCancelButtonClick(View view) {
        finish();
        overridePendingTransition(R.anim.normal, R.anim.topin);
    }

    public void onSubmitButtonClick(View view) {
        // Disabled first so a double tap cannot send twice; every validation failure below
        // re-enables it before returning.
        submitButton.setEnabled(false);

        // The length check runs before parsing, so "123456789" (nine characters) is rejected here,
        // while "12345.67" (eight) goes on to be parsed.
        if (Utils.reformatFieldValue(amountField).length() > 8) {
            Toast.makeText(CashAdvanceFormActivity.this,
                           OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("enter_valid_amount_toast"), Toast.LENGTH_SHORT).show();
            Utils.goyangTextField(amountField);
            submitButton.setEnabled(true);
            return;
        }

        double amount;
        try {
            // Non-numeric text such as "abc" throws NumberFormatException and gets the same toast
            // as an overlong value.
            amount = Double.parseDouble(Utils.reformatFieldValue(amountField));
        } catch (NumberFormatException e) {
            Toast.makeText(CashAdvanceFormActivity.this,
                           OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("enter_valid_amount_toast"), Toast.LENGTH_SHORT).show();
            Utils.goyangTextField(amountField);
            submitButton.setEnabled(true);
            return;
        }

        // Zero and negative values parse fine but are rejected here, e.g. "0" or "-5".
        if (amount <= 0) {
            Toast.makeText(CashAdvanceFormActivity.this,
                OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("amount_must_be_toast"), Toast.LENGTH_SHORT).show();
            Utils.goyangTextField(amountField);
            submitButton.setEnabled(true);
            return;
        }

        // Checked after the amount rules, so amount problems are reported before a missing
        // signature.
        if (!isSigned) {
            Toast.makeText(CashAdvanceFormActivity.this, OPLanguageHandler.getStringValue(R.string.signature_required_label), Toast.LENGTH_SHORT).show();
            submitButton.setEnabled(true);
            return;
        }

        String shipmentNum = Utils.reformatFieldValue(shipmentNumLabel);

        // Whitespace-only input counts as empty, e.g. "   " trims to length 0.
        if (shipmentNum == null || shipmentNum.trim().length() == 0) {
            Toast.makeText(CashAdvanceFormActivity.this, OPLanguageHandler.getStringValue(R.string.shipment_required_label), Toast.LENGTH_SHORT).show();
            Utils.goyangTextField(shipmentNumLabel);
            submitButton.setEnabled(true);
            return;
        }

        String releasedBy = Utils.reformatFieldValue(releasedByField);

        if (releasedBy == null || releasedBy.trim().length() == 0) {
            Toast.makeText(CashAdvanceFormActivity.this, OPLanguageHandler.getStringValue(R.string.released_by_required_label), Toast.LENGTH_SHORT).show();
            Utils.goyangTextField(releasedByField);
            submitButton.setEnabled(true);
            return;
        }

        // The HUD and progress overlay stay visible until the MainTask listener hides them.
        litteraHud.setVisibility(View.VISIBLE);
        litteraHud.setStatus(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("submitting_expense_label"));
        progressLayout.setVisibility(View.VISIBLE);

        // Capture the drawn signature as a bitmap
        signaturePadContainer.setDrawingCacheEnabled(true);
        // Compresses the container's drawing cache, so everything drawn inside the container is
        // part of the encoded image.
        String encodedImg = encodeToBase64(signaturePadContainer.getDrawingCache());

        // Only now are the amount, released-by, signature and driver fields copied into info;
        // values set earlier by the pickers are already there.
        info.setAmount(amount);
        info.setReleasedBy(releasedBy);
        info.setSignatureBase64(encodedImg);
        info.setDriver(OPUserInfo.getUserName(getApplicationContext()));

        OPUserInfo.getUserLoginInfo(getApplicationContext());

        info.setDriverId(Long.valueOf(OPUserInfo.getUserId(getApplicationContext())));

        MainTask mainTask = new MainTask(getApplicationContext());
        // The listener receives the raw response string: null or "timeout" means a connection
        // problem, and anything else is parsed as JSON with a "status" field.
        mainTask.setMainTaskListener(result -> {
            System.out.println("IKT-submit-result: " + result);
            litteraHud.hide();
            progressLayout.setVisibility(View.GONE);
            if(result != null){
                // Tested before parsing because "timeout" is not JSON and would otherwise end in
                // the JSONException branch.
                if(result.equals("timeout")) {
                    Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_connection_problem_message"), Toast.LENGTH_SHORT).show();
                    setInterfaceEnable(true);
                }else{
                    try {
                        JSONObject jsonObj = new JSONObject(result);
                        // optString yields "" when "status" is missing, which matches none of the
                        // codes and falls through to the generic problem toast.
                        String statusCode = jsonObj.optString("status");

                        if("202".equals(statusCode)) {
                            // The id is read from a nested "cashAdvanceLog" object; getJSONObject
                            // throws if that object is absent, while optLong returns 0 if the
                            // inner key is missing.
                            long expenseId = jsonObj.getJSONObject("cashAdvanceLog").optLong("cashAdvanceLog");
                            info.setCashAdvanceId(expenseId);
                            // Stores the record locally with its server id before telling
                            // listeners about it.
                            info.store(getApplicationContext());

                            Intent intent = new Intent("com.zalritra.delivery.CASH_ADVANCE_CREATED");
                            // setPackage restricts the broadcast to receivers inside this app.
                            intent.setPackage(getPackageName());
                            sendBroadcast(intent);

                            finish();
                            overridePendingTransition(R.anim.normal, R.anim.topin);
                        } else if("409".equals(statusCode)){
                            Toast.makeText(CashAdvanceFormActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("statuschanged"), Toast.LENGTH_SHORT).show();
                            finish();
                            overridePendingTransition(R.anim.normal, R.anim.topin);
                        } else if("403".equals(statusCode) || "401".equals(statusCode)){
                            setInterfaceEnable(true);
                            litteraHud.setVisibility(View.GONE);
                            progressLayout.setVisibility(View.GONE);
                            Utils.showSessionExpiredDialog(this);
                        } else if ("404".equals(statusCode)) {
                            litteraHud.setVisibility(View.GONE);
                            progressLayout.setVisibility(View.GONE);
                            Toast.makeText(CashAdvanceFormActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("statuschanged"), Toast.LENGTH_SHORT).show();
                            finish();
                            overridePendingTransition(R.anim.normal, R.anim.topin);
                        } else if ("405".equals(statusCode)){
                            setInterfaceEnable(true);
                            litteraHud.setVisibility(View.GONE);
                            progressLayout.setVisibility(View.GONE);
                            Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("invalid_operation_toast"), Toast.LENGTH_SHORT).show();
                        } else {
                            setInterfaceEnable(true);
                            litteraHud.setVisibility(View.GONE);
                            progressLayout.setVisibility(View.GONE);
                            Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("sorry_problem_toast"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        setInterfaceEnable(true);
                        Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("cannot_parse_data_toast"), Toast.LENGTH_SHORT).show();
                        litteraHud.setVisibility(View.GONE);
                        progressLayout.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                }

            }else{
                setInterfaceEnable(true);
                litteraHud.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_connection_problem_message"), Toast.LENGTH_SHORT).show();
            }
        });

        // "cash_advance" selects the request inside MainTask; the JSON is taken after all fields
        // are set above.
        mainTask.execute("cash_advance", info.toJson());
    }

    /**
     * Requires a non-null bitmap. The image is written as JPEG at quality 100, and Base64.DEFAULT
     * output contains line breaks.
     */
    public static String encodeToBase64(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG,100,byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }

    /**
     * Used by the failure paths of submit to restore the controls; the shipment, date, currency
     * and released-by fields are not touched here.
     */
    private void setInterfaceEnable(boolean isEnable){
        submitButton.setEnabled(isEnable);
        cancelButton.setEnabled(isEnable);
        amountField.setEnabled(isEnable);
        findViewById(R.id.signature_pad_container).setEnabled(false);
        backButton.setEnabled(isEnable);
        rightButton.setEnabled(isEnable);
    }

    public void onBackButtonClick(View view) {
        finish();
        overridePendingTransition(com.tortatia.paptoslic.R.anim.push_right_in, com.tortatia.paptoslic.R.anim.push_right_out);
    }

    /**
     * Starts the feed without finishing, so this form stays on the back stack; fromForm tells the
     * feed how it was opened.
     */
    public void onRightButtonClick(View view) {
        Intent intent = new Intent(this, CashAdvanceFeedActivity.class);
        intent.putExtra("fromForm", true);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Wires undo to clear the pad, whose onClear then resets isSigned and greys out the undo
     * button.
     */
    private void initializeSignaturePad() {
        undoLayout = findViewById(R.id.undo_button_layout);
        undoLayout.setOnClickListener(view -> {
            signaturePad.clear();
        });

        signaturePadContainer = findViewById(R.id.signature_pad_container);
        signaturePad = findViewById(R.id.signature_pad);
        signaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {

            }

            @Override
            public void onSigned() {
                isSigned = true;
                undoLayout.setEnabled(true);
                undoLayout.setBackgroundResource(R.drawable.undo_signature_bg_enabled);
            }

            @Override
            public void onClear() {
                isSigned = false;
                undoLayout.setEnabled(false);
                undoLayout.setBackgroundResource(R.drawable.undo_signature_bg_disabled);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Runs before the resultCode check so the currency label is re-enabled even when the
        // picker is cancelled.
        if (requestCode == MY_REQUEST_CODE_EXPENSE_CURRENCY) {
            currencyLabel.setEnabled(true);
        }

        // Cancelled pickers leave info and the labels unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch(requestCode) {
            case MY_REQUEST_CODE_EXPENSE_CURRENCY:
                currencyLabel.setText(data.getStringExtra("expenseCurrency"));
                info.setCurrency(data.getStringExtra("expenseCurrency"));
                break;
            case 121:
                String shipmentNum = data.getStringExtra("shipmentNum");
                String shipmentId = data.getStringExtra("shipmentId");

                info.setShipmentNbr(shipmentNum);
                // Expects a numeric "shipmentId" string in the result; Long.valueOf throws
                // NumberFormatException on null or non-numeric text.
                info.setShipmentId(Long.valueOf(shipmentId));

                shipmentNumLabel.setText(shipmentNum);
                break;
        }
    }
}
