/*
 * Shows a reset-password screen that takes a phone number, checks it on the device, sends it
 * through OPMainNetworkHandler and reports the server's answer in SweetAlert dialogs. onCreate
 * builds the layout, lets the window draw under a transparent status bar, pre-fills the number
 * from the "phoneNumber" intent extra when present, and sets every visible label from
 * OPLanguageHandler strings. onClick either clears the field or validates it and calls
 * resetPassword. resetPassword shows the progress overlay, registers a listener and then starts
 * the request. The listener hides the overlay, maps the JSON "status" to an error or success
 * dialog, and on success flags the password as just changed before closing the screen.
 */
package com.zalritra.passwd;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.zalritra.bean.OPUserInfo;
import com.zalritra.delivery.MainApplication;
import com.zalritra.delivery.R;
import com.zalritra.delivery.Utils;
import com.zalritra.httprequest.OPMainNetworkHandler;
import com.zalritra.lang.OPLanguageHandler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class OPResetPasswordActivity extends AppCompatActivity implements View.OnClickListener{
    private static final String TAG = "ResetPasswdActivity";
    /**
     * Loading overlay shared between resetPassword, which shows it before the request, and the
     * onResponse and onFailure callbacks, which hide it again.
     */
    private RelativeLayout progressLayout;
    private TextView statusLabel;
    /**
     * Kept as a field because onClick reads and clears it and resetPassword sends its text as the
     * request argument.
     */
    private EditText phoneNumberField;


    //region init() + other methods onCreate()
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because the window feature has to be requested before
        // any content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_reset_password_hero);
        MainApplication.getInstance().addActivity(this);


        //init font
        Typeface korandoTypeface = Typeface.createFromAsset(getAssets(), "HurmeGeometricSans-Bold.ttf");

        // On API 21 and later the layout is stretched behind the status bar while insets stay
        // stable; older versions hide the status bar completely with FLAG_FULLSCREEN instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        changeStatusBarColor();
        ImageView bg_header = (ImageView) findViewById(R.id.bg_header);

        progressLayout = (RelativeLayout) findViewById(R.id.progress_layout);
        // Hidden at start so the form is usable until a request is actually in flight.
        progressLayout.setVisibility(View.GONE);
        statusLabel = (TextView) findViewById(R.id.loading_label);
        statusLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("button_loading"));

        TextView command_label = (TextView) findViewById(R.id.command_label);

        TextInputLayout mobile_text_input_layout = (TextInputLayout) findViewById(R.id.mobile_input_layout);
        phoneNumberField = (EditText) findViewById(R.id.mobile_field);

        // Lets the caller pass in a number already typed elsewhere; without the extra the field
        // starts empty.
        if (getIntent().hasExtra("phoneNumber")) {
            String phoneNumber = getIntent().getStringExtra("phoneNumber");
            phoneNumberField.setText(phoneNumber);
        }
        TextView signInClearIcon = (TextView) findViewById(R.id.mobile_clear_icon);

        Button resetButton = (Button) findViewById(R.id.retrieve_button);

        resetButton.setTypeface(korandoTypeface);
        // Both the reset button and the clear icon share this activity as listener, and onClick
        // tells them apart by view id.
        resetButton.setOnClickListener(this);
        signInClearIcon.setOnClickListener(this);
        resetButton.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("reset_button"));
        TextView retrieve_label = (TextView) findViewById(R.id.retrieve_label);
        retrieve_label.setTypeface(korandoTypeface);
        retrieve_label.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("reset_password_title"));
        command_label.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("reset_passwd_subtitle"));
        mobile_text_input_layout.setHint(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("mobile_text_hint"));
    }

    /**
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for setStatusBarColor to take effect; with the
     * transparent colour and the fullscreen layout flags, the header image shows through the
     * status bar. Below API 21 nothing is changed.
     */
    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }
    //endregion


    @Override
    protected void onResume() {
        super.onResume();
        Utils.recordScreenViewForFirebaseAnalytics(OPResetPasswordActivity.this, "Reset Password", this.getClass().getSimpleName());
    }

    //Handle back press
    @Override
    public void onBackPressed() {
        finish();
        // Runs after finish so the closing transition slides right instead of using the default
        // animation.
        this.overridePendingTransition(com.tortatia.paptoslic.R.anim.push_right_in, com.tortatia.paptoslic.R.anim.push_right_out);
    }

    // Checks whether the given string has an e-mail address format
    public boolean isEmail(String email) {
        String strPattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,}|[0-9]{1,3})(\\]?)$";
        Pattern p = Pattern.compile(strPattern);
        Matcher m = p.matcher(email);
        return m.matches();
    }


    //region Button funcionalities
    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case  R.id.mobile_clear_icon:

                // Clears only the text; no request or validation runs.
                phoneNumberField.setText("");
                break;
            case R.id.retrieve_button:

                // The empty case is checked first so the user gets the specific "enter mobile"
                // message instead of the generic invalid-number one.
                if ("".equals(phoneNumberField.getText().toString())) {
                    Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("enter_mobile_toast"), Toast.LENGTH_SHORT).show();
                    Utils.goyangTextField(phoneNumberField);
                    return;
                }

                // Allows an optional leading plus followed by 8 to 15 digits only. For example
                // "+123456789" (9 digits) passes, while "1234567" (7 digits) and "12-345678"
                // (contains a dash) are rejected.
                if (!phoneNumberField.getText().toString().matches("^[+]?[0-9]{8,15}$")) {
                    Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("enter_valid_phone_number_toast"), Toast.LENGTH_SHORT).show();
                    Utils.goyangTextField(phoneNumberField);
                    return;
                }

                // Reached only after both checks pass, so the network call never receives an empty
                // or malformed number.
                resetPassword();
                break;
            default:
                break;
        }
    }

    /**
     * Overrides onBackPressed to only log, so the back key cannot dismiss these dialogs; the user
     * has to tap the confirm button, which is where the success paths finish the activity.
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

    private void resetPassword() {

        // Shown before the listener is registered and the request started, so the overlay covers
        // the screen for the whole round trip.
        progressLayout.setVisibility(View.VISIBLE);
        OPMainNetworkHandler handler = new OPMainNetworkHandler(this);
        // The listener is attached before handler.resetPassword is called, so callbacks are in
        // place when the request starts.
        handler.setMainNetworkHandlerListener(new OPMainNetworkHandler.OPMainNetworkHandlerListener() {
            @Override
            public void onResponse(String response) {

                progressLayout.setVisibility(View.GONE);

                try {
                    JSONObject apiResult = new JSONObject(response);

                    int status;
                    // optInt falls back to 0 when the key is missing, so a response without
                    // "status" takes the case 0 success branch.
                    status = apiResult.optInt("status", 0);

                    // Status -1 and any value not listed below show the same "Oops..." error
                    // dialog; 0 and 1 both show success and close the screen after confirm.
                    switch (status) {
                        case -1: //failed
                            new CustomSweetAlertDialog(OPResetPasswordActivity.this, SweetAlertDialog.ERROR_TYPE)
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
                        // Differs from case 1 only in the trailing period of the message and in
                        // leaving the fingerprint-login setting untouched.
                        case 0:

                            new CustomSweetAlertDialog(OPResetPasswordActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                    .setTitleText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("reset_password_title"))
                                    .setContentText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("reset_passwd_success_desc") + ".")
                                    .setConfirmText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("ok_button"))
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismissWithAnimation();

                                            // Set before finish so the next screen can see the
                                            // password has just changed.
                                            OPUserInfo.setPasswordJustChanged(getApplicationContext(), true);
                                            finish();
                                            overridePendingTransition(com.tortatia.paptoslic.R.anim.push_right_in, com.tortatia.paptoslic.R.anim.push_right_out);
                                        }
                                    })
                                    .show();
                            break;
                        case 1: //success

                            new CustomSweetAlertDialog(OPResetPasswordActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                    .setTitleText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("reset_password_title"))
                                    .setContentText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("reset_passwd_success_desc"))
                                    .setConfirmText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("ok_button"))
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismissWithAnimation();

                                            OPUserInfo.setPasswordJustChanged(getApplicationContext(), true);
                                            // After a status 1 reset, fingerprint login is
                                            // switched off in addition to the just-changed flag.
                                            OPUserInfo.setLoginFingerPrintEnabled(getApplicationContext(), false);
                                            finish();
                                            overridePendingTransition(com.tortatia.paptoslic.R.anim.push_right_in, com.tortatia.paptoslic.R.anim.push_right_out);
                                        }
                                    })
                                    .show();
                            break;
                        // Catches every other status, for example 2 or -5, and treats it as a
                        // failure with no further action.
                        default:

                            new CustomSweetAlertDialog(OPResetPasswordActivity.this, SweetAlertDialog.ERROR_TYPE)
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
                    }


                } catch (JSONException e) {
                    // Reached when the response body is not a JSON object. The "Woof..." prefix
                    // separates this case from status-driven failures ("Oops...") and transport
                    // failures ("Owh...").
                    e.printStackTrace();
                    new CustomSweetAlertDialog(OPResetPasswordActivity.this, SweetAlertDialog.ERROR_TYPE)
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
            public void onResponseWithErrorCode(String errorCode) {

            }

            @Override
            public void onFailure(String errorMessage) {
                // The overlay is hidden here as well, so a failed request does not leave the form
                // blocked.
                progressLayout.setVisibility(View.GONE);

                new CustomSweetAlertDialog(OPResetPasswordActivity.this, SweetAlertDialog.ERROR_TYPE)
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
        // Sends the raw field text; onClick has already checked it against the phone pattern.
        handler.resetPassword(phoneNumberField.getText().toString());
    }
    //endregion
}
