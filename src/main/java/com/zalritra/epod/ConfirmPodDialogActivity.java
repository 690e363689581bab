/*
 * Shows a proof-of-delivery confirmation dialog for one shipment. The courier can type or scan an
 * OTP, ask for the OTP to be sent again, or carry on without one. onCreate reads a ShipmentInfo
 * and a mode string from the launching Intent, then shows the OTP input and resend link or a
 * single proceed button, depending on whether the shipment holds an OTP. Clicks go through
 * onClick, and a scan comes back through onActivityResult, which fills the field and runs the same
 * check as typed input. Success closes the dialog with RESULT_OK and a "pod_confirmation_result"
 * extra for the caller, while the exception button opens SkuListActivity or just closes, depending
 * on the mode.
 */
package com.zalritra.epod;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.zalritra.bean.ShipmentInfo;
import com.zalritra.delivery.R;
import com.zalritra.delivery.SystemUtils;
import com.zalritra.delivery.Utils;
import com.zalritra.httprequest.OPMainNetworkHandler;
import com.zalritra.lang.OPLanguageHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmPodDialogActivity extends Activity implements View.OnClickListener {
    /**
     * Set once in onCreate from the "shipment_info" extra and read by the OTP check, the resend
     * request and the SKU list hand-off.
     */
    private ShipmentInfo shipmentInfo;
    private RelativeLayout otpLayout;
    private EditText otpField;
    /**
     * Mode from the "confirm_pod_what" extra. Only "confirm_pod_what_update_pod" is singled out,
     * and because equals is called on it, the launcher must always supply it.
     */
    private String confirmPodWhat;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_confirm_pod_dialog);

        // This bold font is applied only to the title and the two exception buttons.
        Typeface hurme = Typeface.createFromAsset(getAssets(), "HurmeGeometricSans-Bold.ttf");

        Button proceedNoOtpButton = findViewById(R.id.proceed_no_otp_button);
        proceedNoOtpButton.setOnClickListener(this);

        RelativeLayout resendOtpLayout = findViewById(R.id.resend_otp_layout);

        RelativeLayout merge_layout = findViewById(R.id.merge_layout);

        // getOtp() holds the stored hash of the OTP, and onCreate calls equals on it, so the extra
        // must be present with a non-null OTP.
        shipmentInfo = getIntent().getParcelableExtra("shipment_info");
        confirmPodWhat = getIntent().getStringExtra("confirm_pod_what");

        // An empty stored OTP means there is nothing to verify, so the resend link and input area
        // are hidden and only the proceed-without-OTP button is shown.
        if(shipmentInfo.getOtp().equals("")){
            resendOtpLayout.setVisibility(View.GONE);
            merge_layout.setVisibility(View.GONE);
            proceedNoOtpButton.setVisibility(View.VISIBLE);
        }else {
            resendOtpLayout.setVisibility(View.VISIBLE);
            merge_layout.setVisibility(View.VISIBLE);
            proceedNoOtpButton.setVisibility(View.GONE);
        }

        Button qrCodeScannerButton = findViewById(R.id.qrcode_scanner_btn);
        qrCodeScannerButton.setOnClickListener(this);

        TextView title = findViewById(R.id.confirm_pod_title);
        Button holdButton = findViewById(R.id.exception_button);
        holdButton.setOnClickListener(this);
        // The exception button is hidden here, but it still gets a listener, a label and the
        // slide-up animation below.
        holdButton.setVisibility(View.GONE);
        Button normalButton = findViewById(R.id.no_exception_button);
        normalButton.setOnClickListener(this);
        otpLayout = findViewById(R.id.otp_field_layout);
        otpField = findViewById(R.id.otp_field);

        title.setTypeface(hurme);
        normalButton.setTypeface(hurme);
        holdButton.setTypeface(hurme);

        title.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("confirm_pod_title"));
        
        // In update mode the exception button leads to the SKU list and the no-OTP button is
        // labelled as "no exception". In any other mode those buttons read as going back and
        // confirming.
        if(confirmPodWhat.equals("confirm_pod_what_update_pod")){
            holdButton.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("exception_button"));
            normalButton.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("confirm_pod_button"));
            proceedNoOtpButton.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("no_exception_button"));
        }else{
            holdButton.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("back_to_exception_button"));
            normalButton.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("confirm_pod_button"));
            proceedNoOtpButton.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("confirm_pod_button"));
        }

        otpField.setHint(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("otp_field_hint"));

        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.transparent_80));
        }

        TextView noOtpLabel = findViewById(R.id.no_otp_label);
        noOtpLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("no_otp_label"));

        TextView resendOtpLabel = findViewById(R.id.resend_otp_label);
        resendOtpLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("resend_otp_label"));

        // Replaces the plain label set just above with an underlined copy, with the span covering
        // the whole string so it reads as a link.
        SpannableString content = new SpannableString(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("resend_otp_label"));
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        resendOtpLabel.setText(content);
        resendOtpLabel.setOnClickListener(this);

        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        holdButton.startAnimation(animation);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a return from the scanner is recorded as another view of this
        // screen.
        Utils.recordScreenViewForFirebaseAnalytics(this, "ePOD 2.0 Confirm POD Dialog", getClass().getSimpleName());
    }
    
    @Override
    public void onBackPressed() {
        // No result is set, so the caller receives RESULT_CANCELED.
        finish();
        overridePendingTransition(R.anim.normal, R.anim.topin);
    }
    
    private boolean isOnline(){
        // A network type of "0" counts as offline, and any other value, including null, counts as
        // online.
        return !"0".equals(SystemUtils.getNetworkType(this));
    }
    
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.qrcode_scanner_btn :
                // The scanner returns its result through onActivityResult.
                IntentIntegrator intentIntegrator = new IntentIntegrator(ConfirmPodDialogActivity.this);
                intentIntegrator.setPrompt(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("put_barcode_to_scan_label"));
                intentIntegrator.initiateScan();
                break;
            case R.id.exception_button :
                // Update mode passes the shipment on to SkuListActivity and closes this dialog.
                // Otherwise the dialog closes without setting a result, just like the back button.
                if(confirmPodWhat.equals("confirm_pod_what_update_pod")){
                    Intent intent = new Intent(ConfirmPodDialogActivity.this, SkuListActivity.class);
                    intent.putExtra("shipment_info", shipmentInfo);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }else{
                    finish();
                    overridePendingTransition(R.anim.normal, R.anim.topin);
                }
                break;
            case R.id.no_exception_button :
                proceedWithNoException();
                break;
            case R.id.resend_otp_label :
                resendOtp();
                break;
            case R.id.proceed_no_otp_button :
                // The no-OTP result string differs from the verified one and carries no
                // "pod_confirmation_otp" extra.
                Intent data = new Intent();
                data.putExtra("pod_confirmation_result", "pod_confirmation_result_no_exception_no_otp");
                setResult(Activity.RESULT_OK, data);

                finish();
                overridePendingTransition(R.anim.normal, R.anim.topin);
                break;
        }
    }

    /**
     * Shows the toast before the request goes out. The outcome arrives later through the listener,
     * and the field and dialog state are left unchanged.
     */
    private void resendOtp() {
        Toast.makeText(ConfirmPodDialogActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("resending_otp_toast"), Toast.LENGTH_SHORT).show();
        OPMainNetworkHandler mainNetworkHandler = new OPMainNetworkHandler(getApplicationContext());
        mainNetworkHandler.setMainNetworkHandlerListener(new OPMainNetworkHandler.OPMainNetworkHandlerListener() {
            @Override
            public void onResponse(String response) {
                // Skips handling once the dialog is closing, so no toast appears for a screen that
                // has already gone.
                if(response == null || isFinishing()){
                    return;
                }
                System.out.println("IKT-resendOtp-response: " + response);

                try {
                    JSONObject resendOtpJsonObject = new JSONObject(response);
                    // A status of 0 means the OTP was resent, 2 gives the no-OTP message, and any
                    // other value, including a missing status (which optInt reads as 0), follows
                    // the same mapping, so {"status":5} shows the failure toast.
                    if(resendOtpJsonObject.optInt("status") == 0){
                        Toast.makeText(ConfirmPodDialogActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("otp_resent_toast"), Toast.LENGTH_SHORT).show();
                    }else if(resendOtpJsonObject.optInt("status") == 2){
                        Toast.makeText(ConfirmPodDialogActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("no_otp_toast"), Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(ConfirmPodDialogActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("failed_to_resend_otp_toast"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorCode) {

                // A 401 or 403 error code opens the session-expired dialog, and every other code
                // shows the resend failure text prefixed with "Oops... ".
                if (errorCode.equals("403") || errorCode.equals("401")) {
                    Utils.showSessionExpiredDialog(ConfirmPodDialogActivity.this);
                } else {
                    Toast.makeText(ConfirmPodDialogActivity.this, "Oops... " + OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("failed_to_resend_otp_toast"), Toast.LENGTH_SHORT).show();
                }
            }

            // Left empty, so these responses give the user no feedback.
            @Override
            public void onResponseWithErrorCode(String errorCode) {
            }
        });
        // The resend request is keyed only by the shipment number.
        mainNetworkHandler.resendOtp(shipmentInfo.getShipmentNumber());
    }

    private void proceedWithNoException() {
        String otp;

        // Every rejection shows a toast and runs Utils.goyangTextField on the input layout, and
        // the dialog stays open.
        if(TextUtils.isEmpty(otpField.getText())){
            Toast.makeText(ConfirmPodDialogActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("enter_otp_toast"), Toast.LENGTH_SHORT).show();
            Utils.goyangTextField(otpLayout);
        }else if(Utils.isValidFieldValue(otpField.getText().toString()) && otpField.getText().toString().length() >= 4 && otpField.getText().toString().length() <= 6){
            otp = otpField.getText().toString();

            // The shipment carries the OTP as an MD5 hash
            String encryptedOtp = Utils.encryptWithMd5(otp);

            // String.equals is case sensitive, so the text from Utils.encryptWithMd5 must match
            // the stored hash exactly, including letter case.
            if(shipmentInfo.getOtp().equals(encryptedOtp)){
                Intent data = new Intent();
                data.putExtra("pod_confirmation_result", "pod_confirmation_result_no_exception");
                // The hashed value is returned to the caller, not the digits that were typed.
                data.putExtra("pod_confirmation_otp", encryptedOtp);
                setResult(Activity.RESULT_OK, data);

                finish();
                overridePendingTransition(R.anim.normal, R.anim.topin);
            }else{
                Toast.makeText(ConfirmPodDialogActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("otp_not_match_toast"), Toast.LENGTH_SHORT).show();
                Utils.goyangTextField(otpLayout);
            }
        }else{
            Toast.makeText(ConfirmPodDialogActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("enter_valid_otp_toast"), Toast.LENGTH_SHORT).show();
            Utils.goyangTextField(otpLayout);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled scan, or one with no data, is ignored without any message.
        if (resultCode == Activity.RESULT_OK && data != null) {
            // parseActivityResult returns null when requestCode is not the scanner's, which leads
            // to the no-data toast below.
            IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

            if (scanResult != null) {
                String resultContent = scanResult.getContents();

                // A scan with null contents becomes an empty field, so proceedWithNoException
                // takes its empty-field branch and asks for the OTP.
                otpField.setText(resultContent == null ? "" : resultContent);
                proceedWithNoException();
            } else {
                Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("no_scan_data_received_toast"), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
