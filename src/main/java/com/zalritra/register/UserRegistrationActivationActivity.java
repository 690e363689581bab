/*
 * Runs the step that checks a six-character activation code sent by SMS for the mobile number
 * collected during registration, then reports the server's verdict in dialogs. onCreate builds six
 * one-character fields, starts a resend countdown and registers an SMS receiver; an incoming SMS
 * is parsed and written into the fields, and filling the sixth field submits the code through
 * processActivation and activateUser. A java.util.Timer ticks once a second on a background thread
 * and posts messages to a main-thread Handler that decrements the shared counter and renders it as
 * mm:ss. When the countdown ends, tapping the resend label calls resendActivationCode, whose
 * success dialog restarts the countdown. Both network calls read the mobile number from the
 * registrationInfo extra.
 */
package com.zalritra.register;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.tortatia.whatsnew.R;
import com.zalritra.bean.OPDriverRegistrationInfo;
import com.zalritra.bean.OPSettingInfo;
import com.zalritra.delivery.MainApplication;
import com.zalritra.delivery.Utils;
import com.zalritra.httprequest.OPMainNetworkHandler;
import com.zalritra.lang.OPLanguageHandler;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for two views, the activation button and the resend label, and
 * onClick tells them apart by view id.
 */
public class UserRegistrationActivationActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "RegActivationActivity";

    /**
     * Filled from the "registration_info" extra in onCreate and left null when the extra is
     * absent; activateUser and resendActivationCode both call getMobileNumber on it, so the
     * launching Intent is expected to supply it.
     */
    private OPDriverRegistrationInfo registrationInfo = null;

    private RelativeLayout progressLayout;
    private Button activationButton;
    private TextView resendActivationLabel, resendActivationAction;

    /**
     * Each field holds one character of the code; getActivationCode joins them in order 1 to 6,
     * and parseAndSetupActivationCode writes into them in the same order.
     */
    private EditText codeField1, codeField2, codeField3, codeField4, codeField5, codeField6;
    private boolean isActivated = false;

    /**
     * Matches the platform broadcast for incoming SMS; the filter is registered with smsReceiver
     * in onCreate and the receiver is removed in onDestroy.
     */
    private IntentFilter smsFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
    private OPSmsReceiver smsReceiver;

    /**
     * Length of one countdown in seconds. It seeds the per-second counter and, multiplied by 1000,
     * the delay of runnableSync, so 300 gives 300000 ms and a first displayed value of 04:59.
     */
    private int refreshSeconds = 300;

    private Timer mTimer;
    /**
     * Despite its name this counts seconds: it is reset to refreshSeconds and lowered by one on
     * each timer tick.
     */
    private int minutes = 0;

    /**
     * Created while the activity is constructed on the main thread, so runnableSync runs on the UI
     * thread; startCountdown posts to it and setCountdownTimerTask removes from it.
     */
    private Handler handler = new Handler();

    /**
     * Runs once the full countdown delay has passed and makes the resend label tappable again. The
     * label text it sets is exactly what onClick compares against before resending, so both must
     * use the same language key.
     */
    private Runnable runnableSync = new Runnable() {
        @Override
        public void run() {
            resendActivationAction.setEnabled(true);
            resendActivationAction.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
            resendActivationAction.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("resend_code_action_label"));
            resendActivationAction.setTextSize(18F);
        }
    };

    /**
     * Request code passed to requestPermissions for SEND_SMS and matched in
     * onRequestPermissionsResult; any other code falls to the superclass.
     */
    private static final int MY_PERMISSIONS_REQUEST_SEND_SMS = 69;
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 1;
    private static final int MY_PERMISSIONS_REQUEST_PHONE_STATE = 2;
    private static final int MY_PERMISSIONS_REQUEST_STORAGE = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A window feature has to be requested before setContentView adds content, so this order
        // must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(com.zalritra.delivery.R.layout.activity_registration_activation_layout);

        MainApplication.getInstance().addActivity(UserRegistrationActivationActivity.this);

        // Loaded once from assets and applied to the activation code title and the activation
        // button only.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "HurmeGeometricSans-Bold.ttf");

        if(getIntent().hasExtra("registration_info")) {
            registrationInfo = getIntent().getParcelableExtra("registration_info");
        }

        // From Lollipop on, the layout is drawn behind the status bar, which changeStatusBarColor
        // then tints; older versions hide the status bar with the fullscreen flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        changeStatusBarColor();

        progressLayout = findViewById(com.zalritra.delivery.R.id.progress_layout);
        // Hidden until a network call starts; each listener callback that handles a result hides
        // it again.
        progressLayout.setVisibility(View.GONE);

        codeField1 = findViewById(com.zalritra.delivery.R.id.code_field_1);
        codeField2 = findViewById(com.zalritra.delivery.R.id.code_field_2);
        codeField3 = findViewById(com.zalritra.delivery.R.id.code_field_3);
        codeField4 = findViewById(com.zalritra.delivery.R.id.code_field_4);
        codeField5 = findViewById(com.zalritra.delivery.R.id.code_field_5);
        codeField6 = findViewById(com.zalritra.delivery.R.id.code_field_6);

        // Each watcher is given its own field's id so that afterTextChanged knows which field
        // changed and which field should receive focus next.
        codeField1.addTextChangedListener(new CustomTextWatcher(com.zalritra.delivery.R.id.code_field_1));
        codeField2.addTextChangedListener(new CustomTextWatcher(com.zalritra.delivery.R.id.code_field_2));
        codeField3.addTextChangedListener(new CustomTextWatcher(com.zalritra.delivery.R.id.code_field_3));
        codeField4.addTextChangedListener(new CustomTextWatcher(com.zalritra.delivery.R.id.code_field_4));
        codeField5.addTextChangedListener(new CustomTextWatcher(com.zalritra.delivery.R.id.code_field_5));
        codeField6.addTextChangedListener(new CustomTextWatcher(com.zalritra.delivery.R.id.code_field_6));

        resendActivationLabel = findViewById(com.zalritra.delivery.R.id.timer_title_label);

        TextView activationCodeLabel = findViewById(com.zalritra.delivery.R.id.activation_code_label);
        TextView activationCodeInfoLabel = findViewById(com.zalritra.delivery.R.id.activation_code_info_label);

        resendActivationAction = findViewById(com.zalritra.delivery.R.id.resend_code_action_label);
        resendActivationAction.setOnClickListener(this);

        // The action label stays GONE until the first countdown tick makes it visible, so nothing
        // is shown in its place during the first second.
        resendActivationLabel.setVisibility(View.INVISIBLE);
        resendActivationAction.setVisibility(View.GONE);

        resendActivationLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("timer_title_label"));

        String activationCodeInfo = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("activation_code_info_label");
        // The stored registration number is preferred; registeredMobileText is the fallback when
        // that number is null or empty.
        String registeredMobileText = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("registered_mobile_text"), userMobileNumber = OPSettingInfo.getRegistrationMobileNumber(UserRegistrationActivationActivity.this);

        activationCodeLabel.setTypeface(typeface);
        activationCodeLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("activation_code_label"));
        // The template is formatted only when the language lookup returned text; a template such
        // as "Sent to %s" gets the number or the fallback text in place of %s.
        if(activationCodeInfo != null && !activationCodeInfo.equals("")) {
            activationCodeInfo = String.format(activationCodeInfo, (userMobileNumber != null && !userMobileNumber.equals("")) ? userMobileNumber : registeredMobileText);
            activationCodeInfoLabel.setText(activationCodeInfo);
        }
        // A placeholder shown until the first tick writes an mm:ss value; because it differs from
        // the resend label, taps on it are ignored by onClick.
        resendActivationAction.setText("...");

        activationButton = findViewById(com.zalritra.delivery.R.id.activation_button);
        activationButton.setOnClickListener(this);
        activationButton.setTypeface(typeface);
        activationButton.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("activation_button"));

        // The countdown starts as soon as the screen opens, so resending becomes possible only
        // after refreshSeconds have passed.
        startCountdown();

        // Registered at runtime, so the receiver gets SMS broadcasts only while this activity
        // exists; the platform delivers them only to apps that hold RECEIVE_SMS.
        smsReceiver = new OPSmsReceiver();
        registerReceiver(smsReceiver, smsFilter);

        Animation slideDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(), com.zalritra.delivery.R.anim.slide_up);
        activationButton.startAnimation(slideDownAnimation);
    }

    /**
     * The status bar colour is set only from Lollipop on; FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must
     * be present for setStatusBarColor to have an effect.
     */
    private void changeStatusBarColor(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, com.zalritra.delivery.R.color.registrationTaskBar));
        }
    }

    /**
     * Restarts the countdown when both SEND_SMS and RECEIVE_SMS are held. Otherwise it shows a
     * toast pointing to settings if the system says a rationale is due, or else asks for SEND_SMS
     * alone with code 69, and the answer arrives in onRequestPermissionsResult.
     */
    private void requestPermission() {

        int phoneSendPermission = ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.SEND_SMS);
        int phoneReceivePermission = ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECEIVE_SMS);

        if (phoneSendPermission == PackageManager.PERMISSION_GRANTED && phoneReceivePermission == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "requestPermission: Send and Receive SMS permission granted");
            startCountdown();
        } else {
            Log.d(TAG, "requestPermission: Send and Receive SMS permission NOT granted");

            if (ActivityCompat.shouldShowRequestPermissionRationale(UserRegistrationActivationActivity.this, Manifest.permission.SEND_SMS)) {
                Log.d(TAG, "requestPermission: Send and Receive SMS permission NOT granted rationale");
                Toast.makeText(this, "Send SMS permission is not granted. Please grant from Setting", Toast.LENGTH_SHORT).show();
            } else {
                Log.d(TAG, "requestPermission: Send and Receive SMS permission NOT granted, requesting..");
                ActivityCompat.requestPermissions(
                        UserRegistrationActivationActivity.this,
                        new String[]{Manifest.permission.SEND_SMS},
                        MY_PERMISSIONS_REQUEST_SEND_SMS
                );
            }
        }
    }

    /**
     * An inner class so that onReceive can write straight into the activity's code fields.
     */
    private class OPSmsReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String sms_from = "";
            String messageBody = "";

            // The raw messages arrive as an array of PDUs under the "pdus" extra; when the extras
            // or that array are missing, the array size is zero and nothing is parsed.
            Bundle bundle = intent.getExtras();
            SmsMessage[] smsm = null;

            if (bundle != null) {
                Object[] sms = (Object[]) bundle.get("pdus");
                smsm = new SmsMessage[sms != null ? sms.length : 0];
                for (int i = 0; i < smsm.length; i++) {
                    // From Marshmallow on, the two-argument createFromPdu is used with the
                    // "format" extra that comes with the broadcast; older versions use the
                    // one-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        String format = bundle.getString("format");
                        smsm[i] = SmsMessage.createFromPdu((byte[]) sms[i], format);
                    } else {
                        smsm[i] = SmsMessage.createFromPdu((byte[]) sms[i]);
                    }

                    messageBody = smsm[i].getMessageBody();
                    sms_from = smsm[i].getOriginatingAddress();
                    Log.d(TAG, "onReceive: IKT-sms-received-a: " + messageBody);
                    // Each PDU's body is parsed on its own, so the code has to appear whole, after
                    // the last colon, inside one part's body.
                    parseAndSetupActivationCode(messageBody);
                }
            }
        }

    }

    /**
     * Only the first result is checked for the SEND_SMS request. Granting restarts the countdown
     * and refusing shows a long toast; the return keeps that case from falling into the default
     * branch.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_SEND_SMS: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "onRequestPermissionsResult: Send and Receive SMS permission GRANTED. GREAT!");
                    startCountdown();
                } else {
                    Log.d(TAG, "onRequestPermissionsResult: Nah! Send and Receive SMS permission NOT GRANTED. BAD!");
                    Toast.makeText(this, "Not granted. App won't be able to send SMS", Toast.LENGTH_LONG).show();
                }
                return;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, not only on first display, so returning to the screen records
        // another view.
        Utils.recordScreenViewForFirebaseAnalytics(UserRegistrationActivationActivity.this, "App User Activation", getClass().getSimpleName());
    }

    @Override
    public void onBackPressed() {
        // The slide-right animation is applied to this activity's exit; the same pair is used
        // wherever the screen closes itself.
        finish();
        overridePendingTransition(com.tortatia.paptoslic.R.anim.push_right_in, com.tortatia.paptoslic.R.anim.push_right_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The null check covers the case where onCreate did not reach the registration step;
        // normally the receiver registered there is removed here.
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.zalritra.delivery.R.id.activation_button:
                processActivation();
                break;
            // During the countdown the label shows "..." or an mm:ss value, so the text comparison
            // lets a resend go out only after the countdown has put the localized resend text
            // back.
            case com.zalritra.delivery.R.id.resend_code_action_label:
                String buttonLabel = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("resend_code_action_label");
                if(resendActivationAction.getText().toString().equals(buttonLabel)) {
                    resendActivationCode();
                }
                break;
        }
    }

    /**
     * Checks the fields from first to last and stops at the first empty one, showing a toast and
     * passing that field to Utils.goyangTextField. Only when all six hold text does it set
     * isActivated and send the code. The sixth field's watcher calls this too, so an empty earlier
     * field is reported as soon as the last one is filled.
     */
    private void processActivation() {

        if (TextUtils.isEmpty(codeField1.getText())) {
            Toast.makeText(UserRegistrationActivationActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("enter_correct_code_toast"), Toast.LENGTH_SHORT).show();
            Utils.goyangTextField(codeField1);
        } else if (TextUtils.isEmpty(codeField2.getText())) {
            Toast.makeText(UserRegistrationActivationActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("enter_correct_code_toast"), Toast.LENGTH_SHORT).show();
            Utils.goyangTextField(codeField2);
        } else if (TextUtils.isEmpty(codeField3.getText())) {
            Toast.makeText(UserRegistrationActivationActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("enter_correct_code_toast"), Toast.LENGTH_SHORT).show();
            Utils.goyangTextField(codeField3);
        } else if (TextUtils.isEmpty(codeField4.getText())) {
            Toast.makeText(UserRegistrationActivationActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("enter_correct_code_toast"), Toast.LENGTH_SHORT).show();
            Utils.goyangTextField(codeField4);
        } else if (TextUtils.isEmpty(codeField5.getText())) {
            Toast.makeText(UserRegistrationActivationActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("enter_correct_code_toast"), Toast.LENGTH_SHORT).show();
            Utils.goyangTextField(codeField5);
        } else if (TextUtils.isEmpty(codeField6.getText())) {
            Toast.makeText(UserRegistrationActivationActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("enter_correct_code_toast"), Toast.LENGTH_SHORT).show();
            Utils.goyangTextField(codeField6);
        } else {
            isActivated = true;
            activateUser();
        }


    }

    /**
     * No length or digit check happens here; for example, fields holding 4, 8, 2, 9, 1, 3 give
     * "482913".
     */
    private String getActivationCode() {
        String code1 = codeField1.getText().toString(), code2 = codeField2.getText().toString(), code3 = codeField3.getText().toString(),
                code4 = codeField4.getText().toString(), code5 = codeField5.getText().toString(), code6 = codeField6.getText().toString();
        return code1 + code2 + code3 + code4 + code5 + code6;
    }

    private void parseAndSetupActivationCode(String message) {
        // Quoting makes the colon a literal split pattern instead of regex syntax.
        String patternString = Pattern.quote(":");
        // String.split drops trailing empty strings, so "Code:" yields one piece and is rejected,
        // while "Your code: 482913" yields two pieces.
        String[] smsSplit = message.split(patternString);
        if (smsSplit.length >= 2) {
            // The text after the last colon is taken and trimmed, so " 482913" becomes "482913";
            // any six characters are accepted at this point.
            String code = smsSplit[smsSplit.length - 1].trim();
            if (code.length() == 6) {
                // Each setText fires that field's watcher. Fields 1 to 5 move focus forward, and
                // the write to field 6 submits the code through processActivation, so a matching
                // SMS starts activation without any tap.
                codeField1.setText(String.valueOf(code.charAt(0)));
                codeField2.setText(String.valueOf(code.charAt(1)));
                codeField3.setText(String.valueOf(code.charAt(2)));
                codeField4.setText(String.valueOf(code.charAt(3)));
                codeField5.setText(String.valueOf(code.charAt(4)));
                codeField6.setText(String.valueOf(code.charAt(5)));
            } else {
                Log.d(TAG, "parseAndSetupActivationCode: NOT the correct code: " + code);
            }
        } else {
            Log.d(TAG, "parseAndSetupActivationCode: IKT-Not the expected SMS, you know!");
        }
    }

    /**
     * Asks the server to send a new code for the registered number. The status defaults to 0 when
     * absent, so a reply without "status" shows the send-failed dialog. Status 1 and unknown
     * statuses restart the countdown when their dialog is confirmed; -1, 0, a body that is not a
     * JSON object and a network failure leave the countdown as it is.
     */
    private void resendActivationCode() {
        progressLayout.setVisibility(View.VISIBLE);

        OPMainNetworkHandler opMainNetworkHandler = new OPMainNetworkHandler(UserRegistrationActivationActivity.this);
        opMainNetworkHandler.setMainNetworkHandlerListener(new OPMainNetworkHandler.OPMainNetworkHandlerListener() {
            @Override
            public void onResponse(String response) {
                progressLayout.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.optInt("status", 0);
                    switch (status) {
                        case -1:
                            new CustomSweetAlertDialog(UserRegistrationActivationActivity.this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("failed_text"))
                                    .setContentText("Oops... " + OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("sorry_problem_toast"))
                                    .setConfirmText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("ok_button"))
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismissWithAnimation();
                                        }
                                    })
                                    .show();
                            break;
                        case 0:
                            new CustomSweetAlertDialog(UserRegistrationActivationActivity.this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("activation_code"))
                                    .setContentText(OPLanguageHandler.getInstance(getActivationCode()).getStringValue("activation_code_send_failed"))
                                    .setConfirmText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("ok_button"))
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismissWithAnimation();
                                        }
                                    })
                                    .show();
                            break;
                        case 1:

                            new CustomSweetAlertDialog(UserRegistrationActivationActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                    .setTitleText(OPLanguageHandler.getInstance(getActivationCode()).getStringValue("activation_code"))
                                    .setContentText(OPLanguageHandler.getInstance(getActivationCode()).getStringValue("activation_code_sent"))
                                    .setConfirmText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("ok_button"))
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismissWithAnimation();
                                            // Dismissing first and then restarting brings back the
                                            // mm:ss display and disables the resend label for
                                            // another refreshSeconds.
                                            startCountdown();
                                        }
                                    })
                                    .show();
                            break;
                        default:
                            new CustomSweetAlertDialog(UserRegistrationActivationActivity.this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("failed_text"))
                                    .setContentText("Oops... " + OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("sorry_problem_toast"))
                                    .setConfirmText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("ok_button"))
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismissWithAnimation();
                                            // Statuses other than -1, 0 and 1 also restart the
                                            // countdown once the user confirms.
                                            startCountdown();
                                        }
                                    })
                                    .show();
                            break;
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    // Reached when the response body cannot be parsed as a JSON object; the dialog
                    // closes without restarting the countdown.
                    new CustomSweetAlertDialog(UserRegistrationActivationActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("failed_text"))
                            .setContentText("Woof... " + OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("sorry_problem_toast"))
                            .setConfirmText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("ok_button"))
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismissWithAnimation();
                                }
                            })
                            .show();
                }
            }

            @Override
            public void onResponseWithErrorCode(String error) {
            }

            @Override
            public void onFailure(String error) {
                progressLayout.setVisibility(View.GONE);
                new CustomSweetAlertDialog(UserRegistrationActivationActivity.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("failed_text"))
                        .setContentText("Owh... " + OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("sorry_problem_toast"))
                        .setConfirmText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("ok_button"))
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                            }
                        })
                        .show();
            }
        });

        opMainNetworkHandler.resendActivationCode(registrationInfo.getMobileNumber());
    }

    /**
     * Any running timer is cancelled, and a new non-null one is created before
     * setCountdownTimerTask, whose work depends on mTimer being non-null. That method removes any
     * pending runnableSync before this method posts a new one, so at most one is pending. It also
     * hides the label, so the VISIBLE call here must come after it.
     */
    private void startCountdown() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        minutes = refreshSeconds;

        mTimer = new Timer();
        setCountdownTimerTask();
        // The int product does not overflow for realistic values; 300 seconds becomes 300000 ms.
        handler.postDelayed(runnableSync, refreshSeconds * 1000);

        resendActivationLabel.setVisibility(View.VISIBLE);
        resendActivationAction.setText("...");
    }

    /**
     * Acts only when mTimer is non-null. A cancelled java.util.Timer cannot accept new tasks, so
     * the timer is replaced before scheduling. The task first runs one second after scheduling and
     * then every second, always on the timer's thread, and it only posts message 1 so that views
     * are changed on the main thread.
     */
    private void setCountdownTimerTask() {
        if (mTimer != null) {
            handler.removeCallbacks(runnableSync);

            mTimer.cancel();
            mTimer = null;

            mTimer = new Timer();
            minutes = refreshSeconds;
            mTimer.schedule(new TimerTask() {
                public void run() {
                    Message msg = new Message();
                    msg.what = 1;
                    countdownTimerMessage.sendMessage(msg);
                }
            }, 1000, 1000);


            // While counting, the label is white, large, disabled and so not clickable;
            // runnableSync reverses all three when the full delay has passed.
            resendActivationAction.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            resendActivationAction.setEnabled(false);
            resendActivationAction.setTextSize(30F);
            resendActivationLabel.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Built with the no-argument constructor during construction, so it is bound to the main
     * thread's looper; the lint suppression is for an inner Handler that holds a reference to the
     * activity.
     */
    @SuppressLint("HandlerLeak")
    private Handler countdownTimerMessage = new Handler() {

        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    // With 300 seconds, tick k shows 300 minus k, so tick 299 shows 00:01, and on
                    // tick 300 the counter is 1: the timer stops, the counter resets and the
                    // resend text returns, at about the same time runnableSync re-enables the
                    // label.
                    if (minutes == 1) {
                        minutes = refreshSeconds;
                        mTimer.cancel();
                        resendActivationAction.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("resend_code_action_label"));
                        resendActivationLabel.setVisibility(View.INVISIBLE);
                    } else {
                        minutes--;
                        // The counter is split into minutes and seconds: 125 gives 125 / 60 = 2
                        // and 125 % 60 = 5, shown as 02:05; the % 3600 keeps only the part below
                        // one hour.
                        String m = minutes % 3600 / 60 + "";
                        String s = minutes % 3600 % 60 + "";

                        // Single digits are left-padded so that the display always has two digits
                        // on each side of the colon.
                        if (m.length() == 1) {
                            m = "0" + m;
                        }
                        if (s.length() == 1) {
                            s = "0" + s;
                        }

                        resendActivationAction.setText(m + ":" + s);
                        // The first tick reveals the label, which onCreate left GONE.
                        resendActivationAction.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Sends the mobile number and the joined code to the server and maps the reply status to a
     * dialog. Status -1, an unparsable body and a network failure close the screen once confirmed;
     * 0 and 2 keep the screen open so the code can be corrected; 1 shows success and closes the
     * screen; other statuses only hide the progress overlay.
     */
    private void activateUser() {
        progressLayout.setVisibility(View.VISIBLE);

        OPMainNetworkHandler opMainNetworkHandler = new OPMainNetworkHandler(UserRegistrationActivationActivity.this);
        opMainNetworkHandler.setMainNetworkHandlerListener(new OPMainNetworkHandler.OPMainNetworkHandlerListener() {
            @Override
            public void onResponse(String response) {
                progressLayout.setVisibility(View.GONE);
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    // A reply without "status" is read as 0 and gets the invalid phone number
                    // dialog.
                    int status = jsonObject.optInt("status", 0);

                    switch (status) {
                        case -1:
                            new CustomSweetAlertDialog(UserRegistrationActivationActivity.this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("activation_failed"))
                                    .setContentText("Oops... " + OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("sorry_problem_toast"))
                                    .setConfirmText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("continue_button"))
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismissWithAnimation();
                                            finish();
                                            overridePendingTransition(com.tortatia.paptoslic.R.anim.push_right_in, com.tortatia.paptoslic.R.anim.push_right_out);
                                        }
                                    })
                                    .show();
                            break;
                        case 0:
                            new CustomSweetAlertDialog(UserRegistrationActivationActivity.this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("activation_failed"))
                                    .setContentText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("invalid_phone_number"))
                                    .setConfirmText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("ok_button"))
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismissWithAnimation();
                                        }
                                    })
                                    .show();
                            break;
                        case 1:
                            // The success template is formatted with the continue button label, so
                            // a template such as "Tap %s" names the same button the dialog shows.
                            String successMessage = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("activation_success_continue"), continueButtonLabel = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("continue_button");

                            new CustomSweetAlertDialog(UserRegistrationActivationActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                    .setTitleText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("activation_success"))
                                    .setContentText(String.format(successMessage, continueButtonLabel))
                                    .setConfirmText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("continue_button"))
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismissWithAnimation();
                                            finish();
                                            overridePendingTransition(com.tortatia.paptoslic.R.anim.push_right_in, com.tortatia.paptoslic.R.anim.push_right_out);
                                        }
                                    })
                                    .show();
                            break;
                        case 2:
                            new CustomSweetAlertDialog(UserRegistrationActivationActivity.this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("activation_failed"))
                                    .setContentText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("invalid_activation_code"))
                                    .setConfirmText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("ok_button"))
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismissWithAnimation();
                                        }
                                    })
                                    .show();
                            break;
                        default:
                            break;
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    new CustomSweetAlertDialog(UserRegistrationActivationActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("activation_failed"))
                            .setContentText("Woof... " + OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("sorry_problem_toast"))
                            .setConfirmText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("continue_button"))
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismissWithAnimation();
                                    finish();
                                    overridePendingTransition(com.tortatia.paptoslic.R.anim.push_right_in, com.tortatia.paptoslic.R.anim.push_right_out);
                                }
                            })
                            .show();
                }
            }

            @Override
            public void onResponseWithErrorCode(String error) {
            }

            @Override
            public void onFailure(String error) {
                progressLayout.setVisibility(View.GONE);
                new CustomSweetAlertDialog(UserRegistrationActivationActivity.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("activation_failed"))
                        .setContentText("Owh... " + OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("sorry_problem_toast"))
                        .setConfirmText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("ok_button"))
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                                finish();
                                overridePendingTransition(com.tortatia.paptoslic.R.anim.push_right_in, com.tortatia.paptoslic.R.anim.push_right_out);
                            }
                        })
                        .show();
            }
        });

        // The code is read from the fields at the moment of the call, not from the SMS, so edits
        // made after an SMS fill-in are what gets sent.
        opMainNetworkHandler.activate(registrationInfo.getMobileNumber(), getActivationCode());
    }

    /**
     * Keeps the id of the field it watches and is created once for each of the six fields in
     * onCreate.
     */
    private class CustomTextWatcher implements TextWatcher {

        private int resourceId;

        CustomTextWatcher(int resourceId) {
            this.resourceId = resourceId;
        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        }

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        }

        // Moves focus to the next field once a digit is entered; the last field submits the code
        @Override
        public void afterTextChanged(final Editable s) {
            // Focus moves only when text is left in the field, so deleting a character does not
            // jump ahead; every change that leaves the sixth field non-empty submits again.
            switch (resourceId) {
                case com.zalritra.delivery.R.id.code_field_1:
                    if (s.length() > 0) codeField2.requestFocus();
                    break;
                case com.zalritra.delivery.R.id.code_field_2:
                    if (s.length() > 0) codeField3.requestFocus();
                    break;
                case com.zalritra.delivery.R.id.code_field_3:
                    if (s.length() > 0) codeField4.requestFocus();
                    break;
                case com.zalritra.delivery.R.id.code_field_4:
                    if (s.length() > 0) codeField5.requestFocus();
                    break;
                case com.zalritra.delivery.R.id.code_field_5:
                    if (s.length() > 0) codeField6.requestFocus();
                    break;
                case com.zalritra.delivery.R.id.code_field_6:
                    if (s.length() > 0) processActivation();
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Every result dialog in this activity is built from this class, so the back key cannot close
     * one; it only logs, and the dialog goes away through its confirm button.
     */
    private class CustomSweetAlertDialog extends SweetAlertDialog {

        CustomSweetAlertDialog(Context context, int alertType) {
            super(context, alertType);
        }

        @Override
        public void onBackPressed() {
            Log.d(TAG, "onBackPressed: IKT-no, back cannot be pressed here");
        }
    }

}
