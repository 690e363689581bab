/*
 * Runs a screen where a signed-in user changes their password. onCreate binds localized labels and
 * fonts, and registers this activity as the click listener for the change button and three eye
 * icons. onClick checks the three fields in a fixed order and calls changePassword only when every
 * check passes. changePassword shows the progress overlay, sends the current and new password
 * through OPMainNetworkHandler, and maps the numeric "status" in the reply to a success or error
 * dialog. On success the new password is saved to shared data and the change-required setting is
 * cleared; where the user goes next depends on the "callerActivity" extra, which onBackPressed
 * also reads. A MainTask-based change request and a logout routine that clears stored settings,
 * tables and notifications before calling the server are also defined here.
 */
package com.zalritra.passwd;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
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
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zalritra.bean.OPSettingInfo;
import com.zalritra.bean.OPUserInfo;
import com.zalritra.delivery.LoginActivity;
import com.zalritra.delivery.MainApplication;
import com.zalritra.delivery.MainTabActivity;
import com.zalritra.delivery.R;
import com.zalritra.delivery.ShareDataUtils;
import com.zalritra.delivery.TimerService;
import com.zalritra.delivery.Utils;
import com.zalritra.httprequest.MainTask;
import com.zalritra.httprequest.OPMainNetworkHandler;
import com.zalritra.lang.OPLanguageHandler;
import com.zalritra.tools.OPDatabaseHandler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves the change button and all three visibility icons, choosing a branch by view
 * id.
 */
public class OPChangePasswordActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Used only by the dialog subclass when it swallows a back press.
     */
    private static final String TAG = "OPChangePwdActivity";

    /**
     * Read by onClick for validation and by changePassword and loadData for request values; the
     * new-password text is read again on success so it can be stored.
     */
    private EditText currentPasswordField;
    private EditText newPasswordField;
    private EditText confirmPasswordField;

    private TextInputLayout currentPasswordInputLayout;
    private TextInputLayout newPasswordInputLayout;
    private TextInputLayout confirmPasswordInputLayout;

    /**
     * These are TextViews whose background drawable is swapped to show the current visibility
     * state of the matching field.
     */
    private TextView currentPasswordIcon, newPasswordIcon, confirmPasswordIcon;

    /**
     * Per-field visibility toggle state; all three start false, so the first tap on any icon takes
     * the else branch in onClick.
     */
    private boolean showCurrentPassword, showNewPassword;
    private boolean showConfirmPassword = false;

    /**
     * Every response branch re-enables this button; loadData disables it before its request
     * starts.
     */
    private Button changeButton;
    /**
     * Overlay with a loading label, hidden at start and shown while a server request is running.
     */
    private RelativeLayout progressLayout;
    private TextView statusLabel;

    /**
     * Builds the screen: the window feature and layout are set before any view lookup, the
     * activity registers itself with MainApplication, then labels, hints and click listeners are
     * wired.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds content, so
        // this must stay above the next line.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_change_password_hero);

        MainApplication.getInstance().addActivity(this);

        // Loaded once from assets and shared by the title and the change button.
        Typeface tf = Typeface.createFromAsset(getAssets(), "HurmeGeometricSans-Bold.ttf");

        // On API 21 and above, content is laid out behind the system bars with stable insets;
        // older devices get the full-screen flag instead, which hides the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);

        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Works with the layout flags above so the header draws under a transparent status bar on
        // API 21 and above.
        changeStatusBarColor();

        ImageView backgroundHeader = (ImageView)findViewById(R.id.bg_header);

        progressLayout = (RelativeLayout)findViewById(R.id.progress_layout);
        // Stays hidden until changePassword or exitLogin starts a request.
        progressLayout.setVisibility(View.GONE);

        statusLabel = (TextView)findViewById(R.id.loading_label);
        // Visible text on this screen is looked up by key through OPLanguageHandler rather than
        // from Android string resources.
        statusLabel.setText(OPLanguageHandler.getInstance(this.getApplicationContext()).getStringValue("button_loading"));

        TextView titleLabel = (TextView)findViewById(R.id.title_label);
        titleLabel.setTypeface(tf);

        TextView subtitleLabel = (TextView)findViewById(R.id.subtitle_label);

        changeButton = findViewById(R.id.change_password_button);

        titleLabel.setText(OPLanguageHandler.getInstance(this.getApplicationContext()).getStringValue("change_passwd_text"));
        subtitleLabel.setText(OPLanguageHandler.getInstance(this.getApplicationContext()).getStringValue("change_passwd_subtitle"));
        changeButton.setText(OPLanguageHandler.getInstance(this.getApplicationContext()).getStringValue("change_button"));
        changeButton.setTypeface(tf);

        currentPasswordField = findViewById(R.id.current_password_field);
        newPasswordField = findViewById(R.id.new_password_field);
        confirmPasswordField = findViewById(R.id.confirm_password_field);

        currentPasswordInputLayout = findViewById(R.id.current_password_input_layout);
        newPasswordInputLayout = findViewById(R.id.new_password_input_layout);
        confirmPasswordInputLayout = findViewById(R.id.confirm_password_input_layout);

        currentPasswordInputLayout.setHint(OPLanguageHandler.getInstance(this.getApplicationContext()).getStringValue("current_passwd_hint"));
        newPasswordInputLayout.setHint(OPLanguageHandler.getInstance(this.getApplicationContext()).getStringValue("new_passwd_hint"));
        confirmPasswordInputLayout.setHint(OPLanguageHandler.getInstance(this.getApplicationContext()).getStringValue("confirm_passwd_hint"));

        currentPasswordIcon = findViewById(R.id.current_password_icon);
        newPasswordIcon = findViewById(R.id.new_password_icon);
        confirmPasswordIcon = findViewById(R.id.confirm_password_icon);

        // All four views share this listener; onClick tells them apart by id.
        changeButton.setOnClickListener(this);
        currentPasswordIcon.setOnClickListener(this);
        newPasswordIcon.setOnClickListener(this);
        confirmPasswordIcon.setOnClickListener(this);

    }

    /**
     * Does nothing below API 21, where the full-screen flag from onCreate applies instead.
     */
    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            // Android applies setStatusBarColor only when the window draws system bar backgrounds,
            // so this flag must be added first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Records a screen view each time the screen returns to the foreground, not just on first
     * creation.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Analytics
        Utils.recordScreenViewForFirebaseAnalytics(OPChangePasswordActivity.this, "Change Password", getClass().getSimpleName());

    }

    /**
     * When the caller is "LoginActivity", the screen just finishes with the default transition;
     * for any other caller value, or with no extra at all, it finishes with the push-right
     * animation pair. loadData's success dialog also ends through this method.
     */
    @Override
    public void onBackPressed() {
        if(getIntent().hasExtra("callerActivity")){
            if(getIntent().getStringExtra("callerActivity").equals("LoginActivity")){
                finish();
            }else{
                finish();
                overridePendingTransition(com.tortatia.paptoslic.R.anim.push_right_in,com.tortatia.paptoslic.R.anim.push_right_out);
            }
        }else {
            finish();
            overridePendingTransition(com.tortatia.paptoslic.R.anim.push_right_in,com.tortatia.paptoslic.R.anim.push_right_out);
        }
    }

    /**
     * Clears local session state in a set order and then calls exitLogin, so the server call only
     * starts after the device-side reset is done.
     */
    private void proceedLogout() {
        OPSettingInfo.setIsLogin(getApplicationContext(), "true");

        // The location service is stopped and the service itself is stopped only when a
        // TimerService instance exists.
        if (TimerService.getInstance() != null) {
            TimerService.getInstance().stopLocationService();

            Intent serviceIntent = new Intent(OPChangePasswordActivity.this, TimerService.class);
            stopService(serviceIntent);
        }

        // Which tables are reset depends on the database version: version 2 resets only the queue
        // table, version 3 or higher resets the queue and shipment tables, and a lower version
        // resets neither.
        if(OPDatabaseHandler.getInstance(getApplicationContext()).getDatabaseVersion() == 2){
            OPDatabaseHandler.getInstance(getApplicationContext()).resetQueueTable();
        }

        if(OPDatabaseHandler.getInstance(getApplicationContext()).getDatabaseVersion() >= 3){
            OPDatabaseHandler.getInstance(getApplicationContext()).resetQueueAndShipmentTable();
        }

        // Stored ping time and location values are cleared to empty strings rather than removed.
        OPSettingInfo.setLastPingTime(getApplicationContext(), "");
        OPSettingInfo.setLatitude(getApplicationContext(), "");
        OPSettingInfo.setLongitude(getApplicationContext(), "");
        OPSettingInfo.setSpeed(getApplicationContext(), "");
        OPSettingInfo.setBearing(getApplicationContext(), "");

        // The flag is written only when it is currently set.
        if(OPUserInfo.isDcUser(getApplicationContext())) {
            OPUserInfo.setDcUser(getApplicationContext(), false);
        }

        OPSettingInfo.setLoggingEnabled(getApplicationContext(), false);

        // Reset log table
        OPDatabaseHandler.getInstance(getApplicationContext()).resetLogTable();
        OPDatabaseHandler.getInstance(getApplicationContext()).resetExpenseTable();
        OPDatabaseHandler.getInstance(getApplicationContext()).resetChatsTable();

        // Also Clear the Notification Bar as well if there is any Notification left in the Notification Bar
        NotificationManager nMgr = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        // getSystemService may return null, so notifications are cancelled only when a manager is
        // available.
        if(nMgr != null){
            nMgr.cancelAll();
        }

        // Called last, after every local reset above.
        exitLogin();
    }

    /**
     * Shows the overlay and runs MainTask with "back", then acts on the "status" field of the JSON
     * reply.
     */
    private void exitLogin(){
        progressLayout.setVisibility(View.VISIBLE);

        MainTask mainTask = new MainTask(this);
        mainTask.setMainTaskListener(new MainTask.MainTaskListener() {
            @Override
            public void result(String result) {
                System.out.println("IKT-logout-result: " + result);
                // Skips all handling if the application context is gone by the time the reply
                // arrives.
                if(getApplicationContext() != null) {
                    if (result != null) {
                        try {
                            JSONObject resultObj = new JSONObject(result);
                            String status = resultObj.optString("status");
                            // Statuses "1", "401" and "403" run identical steps: log an analytics
                            // LOGIN event tagged "LOGOUT", send the broadcast, open LoginActivity
                            // and finish. Any other status, such as "500", only hides the overlay
                            // and leaves the user on this screen.
                            if("1".equals(status)){
                                // Analytics
                                Bundle bundle=new Bundle();
                                bundle.putString("item_id", OPUserInfo.getPhoneNumber(getApplicationContext()));
                                bundle.putString("item_name", OPUserInfo.getUserName(getApplicationContext()));
                                bundle.putString("item_variant", "LOGOUT");
                                MainApplication.getFirebaseAnalyticsInstance().logEvent(FirebaseAnalytics.Event.LOGIN, bundle);

                                // Implicit broadcast with this action string, sent so receivers
                                // registered for it can react to the logout.
                                Intent intentinfo = new Intent("com.zalritra.delivery.EDIT_PHONE_NUMBER_INTENT_FILTER");
                                sendBroadcast(intentinfo);

                                Intent intent = new Intent(OPChangePasswordActivity.this, LoginActivity.class);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(com.tortatia.paptoslic.R.anim.bottomin,R.anim.normal);

                            }else if ("401".equals(status)) {

                                // Analytics
                                Bundle bundle=new Bundle();
                                bundle.putString("item_id", OPUserInfo.getPhoneNumber(getApplicationContext()));
                                bundle.putString("item_name", OPUserInfo.getUserName(getApplicationContext()));
                                bundle.putString("item_variant", "LOGOUT");
                                MainApplication.getFirebaseAnalyticsInstance().logEvent(FirebaseAnalytics.Event.LOGIN, bundle);

                                Intent intentinfo = new Intent("com.zalritra.delivery.EDIT_PHONE_NUMBER_INTENT_FILTER");
                                sendBroadcast(intentinfo);

                                Intent intent = new Intent(OPChangePasswordActivity.this, LoginActivity.class);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(com.tortatia.paptoslic.R.anim.bottomin,R.anim.normal);

                            }else if ("403".equals(status)) {

                                // Analytics
                                Bundle bundle=new Bundle();
                                bundle.putString("item_id", OPUserInfo.getPhoneNumber(getApplicationContext()));
                                bundle.putString("item_name", OPUserInfo.getUserName(getApplicationContext()));
                                bundle.putString("item_variant", "LOGOUT");
                                MainApplication.getFirebaseAnalyticsInstance().logEvent(FirebaseAnalytics.Event.LOGIN, bundle);

                                Intent intentinfo = new Intent("com.zalritra.delivery.EDIT_PHONE_NUMBER_INTENT_FILTER");
                                sendBroadcast(intentinfo);

                                Intent intent = new Intent(OPChangePasswordActivity.this, LoginActivity.class);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(com.tortatia.paptoslic.R.anim.bottomin,R.anim.normal);

                            }
                            // Runs after any successfully parsed reply, whichever branch was
                            // taken.
                            progressLayout.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            progressLayout.setVisibility(View.GONE);
                            e.printStackTrace();
                        }
                    } else {
                        // A null result also just hides the overlay.
                        progressLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
        mainTask.execute("back");
    }

    public boolean isEmail(String emailInput) {

        boolean valid = false;

        String expression = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,}|[0-9]{1,3})(\\]?)$";

        Pattern emailPattern = Pattern.compile(expression);
        Matcher emailMatcher = emailPattern.matcher(emailInput);
        // matches() tests the entire input, so trailing text after a valid address makes the
        // result false.
        if (emailMatcher.matches()) {
            valid = true;
        }

        return valid;
    }

    /**
     * Dispatches by view id: the change button runs validation, and each icon toggles masking on
     * its own field.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_password_button:
                // Checks run in order — current, new, new format, confirm, confirm format, match —
                // and only the first failure is reported, with a toast plus Utils.goyangTextField
                // on the failing field.
                if(TextUtils.isEmpty(currentPasswordField.getText())) {
                    Toast.makeText(this,OPLanguageHandler.getInstance(this.getApplicationContext()).getStringValue("enter_current_password"),Toast.LENGTH_SHORT).show();
                    Utils.goyangTextField(currentPasswordField);
                }else if(currentPasswordField.getText().toString().trim().equals("")){
                    Toast.makeText(this,OPLanguageHandler.getInstance(this.getApplicationContext()).getStringValue("enter_current_password"),Toast.LENGTH_SHORT).show();
                    Utils.goyangTextField(currentPasswordField);
                }else if("".equals(newPasswordField.getText().toString())) {
                    Toast.makeText(this,OPLanguageHandler.getInstance(this.getApplicationContext()).getStringValue("enter_new_password"),Toast.LENGTH_SHORT).show();
                    Utils.goyangTextField(newPasswordField);
                }else if(newPasswordField.getText().toString().trim().equals("")){
                    Toast.makeText(this,OPLanguageHandler.getInstance(this.getApplicationContext()).getStringValue("enter_new_password"),Toast.LENGTH_SHORT).show();
                    Utils.goyangTextField(newPasswordField);
                }else if(!newPasswordField.getText().toString().trim().matches("^[ A-Za-z0-9_@.,:/#&+?\\-%$!*()]{6,20}$")){
                    Toast.makeText(this,OPLanguageHandler.getInstance(this.getApplicationContext()).getStringValue("password_6_to_20"),Toast.LENGTH_SHORT).show();
                    Utils.goyangTextField(newPasswordField);
                }else if("".equals(confirmPasswordField.getText().toString())){
                    Toast.makeText(this,OPLanguageHandler.getInstance(this.getApplicationContext()).getStringValue("enter_confirm_password"),Toast.LENGTH_SHORT).show();
                    Utils.goyangTextField(confirmPasswordField);
                }else if("".equals(confirmPasswordField.getText().toString().trim())){
                    Toast.makeText(this,OPLanguageHandler.getInstance(this.getApplicationContext()).getStringValue("enter_confirm_password"),Toast.LENGTH_SHORT).show();
                    Utils.goyangTextField(confirmPasswordField);
                }else if(!confirmPasswordField.getText().toString().trim().matches("^[ A-Za-z0-9_@.,:/#&+?\\-%$!*()]{6,20}$")){
                    Toast.makeText(this,OPLanguageHandler.getInstance(this.getApplicationContext()).getStringValue("password_6_to_20"),Toast.LENGTH_SHORT).show();
                    Utils.goyangTextField(confirmPasswordField);
                }else if(!newPasswordField.getText().toString().equals(confirmPasswordField.getText().toString())) {
                    Toast.makeText(this, OPLanguageHandler.getInstance(this.getApplicationContext()).getStringValue("password_not_match"), Toast.LENGTH_SHORT).show();
                    Utils.goyangTextField(newPasswordField);
                    // Both fields are passed to Utils.goyangTextField, since either one may be the
                    // mistyped entry.
                    Utils.goyangTextField(confirmPasswordField);
                }else{
                    // Reached only when every check above has passed.
                    changePassword();
                }

                break;

            // When the flag is false, the field gets a PasswordTransformationMethod, the icon
            // switches to visibility_on and the flag becomes true; when it is true, the
            // transformation is removed, the icon switches to visibility_off and the flag becomes
            // false. Each icon toggles only its own field.
            case R.id.current_password_icon:
                if(showCurrentPassword) {
                    currentPasswordIcon.setBackgroundResource(R.drawable.ic_visibility_off);
                    showCurrentPassword = false;
                    currentPasswordField.setTransformationMethod(null);
                }else{
                    currentPasswordIcon.setBackgroundResource(R.drawable.ic_visibility_on);
                    showCurrentPassword = true;
                    currentPasswordField.setTransformationMethod(new PasswordTransformationMethod());
                }
                break;

            case R.id.new_password_icon:
                if(showNewPassword) {
                    newPasswordIcon.setBackgroundResource(R.drawable.ic_visibility_off);
                    showNewPassword = false;
                    newPasswordField.setTransformationMethod(null);
                }else{
                    newPasswordIcon.setBackgroundResource(R.drawable.ic_visibility_on);
                    showNewPassword = true;
                    newPasswordField.setTransformationMethod(new PasswordTransformationMethod());
                }
                break;

            case R.id.confirm_password_icon:
                if(showConfirmPassword) {
                    confirmPasswordIcon.setBackgroundResource(R.drawable.ic_visibility_off);
                    showConfirmPassword = false;
                    confirmPasswordField.setTransformationMethod(null);
                }else{
                    confirmPasswordIcon.setBackgroundResource(R.drawable.ic_visibility_on);
                    showConfirmPassword = true;
                    confirmPasswordField.setTransformationMethod(new PasswordTransformationMethod());
                }
                break;
        }
    }

    /**
     * Shows the overlay and sends the current and new password, untrimmed, through
     * OPMainNetworkHandler; the listener hides the overlay again on a response or a failure.
     */
    @SuppressWarnings("ConstantConditions")
    private void changePassword() {
        progressLayout.setVisibility(View.VISIBLE);

        OPMainNetworkHandler mainNetworkHandler = new OPMainNetworkHandler(this);
        mainNetworkHandler.setMainNetworkHandlerListener(new OPMainNetworkHandler.OPMainNetworkHandlerListener() {
            @Override
            public void onResponse(String response) {

                progressLayout.setVisibility(View.GONE);

                try {
                    JSONObject resultObj = new JSONObject(response);
                    // optInt falls back to 0, so a reply without "status" is handled like status
                    // 0, the invalid-credential case.
                    int statusCode = resultObj.optInt("status", 0);

                    switch (statusCode) {
                        case 1:
                            changeButton.setEnabled(true);

                            // Saves the new password text into the "InsightSCSSP" shared data
                            // under "password".
                            ShareDataUtils.setSharedStringData(OPChangePasswordActivity.this, "InsightSCSSP", "password", newPasswordField.getText().toString());

                            OPSettingInfo.setChangePasswordRequired(getApplicationContext(), false);

                            // On confirm, the dialog clears the just-changed and fingerprint-login
                            // flags, empties all three fields, and then chooses where to go.
                            new CustomSweetAlertDialog(OPChangePasswordActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                    .setTitleText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("password_changed"))
                                    .setContentText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("change_passwd_success"))
                                    .setConfirmText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("ok_button"))
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismissWithAnimation();

                                            OPUserInfo.setPasswordJustChanged(getApplicationContext(), false);
                                            OPUserInfo.setLoginFingerPrintEnabled(getApplicationContext(), false);

                                            currentPasswordField.setText("");
                                            newPasswordField.setText("");
                                            confirmPasswordField.setText("");

                                            // Caller "LoginActivity" leads to MainTabActivity with
                                            // the rotate animation; no extra finishes with the
                                            // push-right pair; an extra with any other value
                                            // dismisses the dialog and leaves the user on this
                                            // screen with empty fields.
                                            if(getIntent().hasExtra("callerActivity")){
                                                if(getIntent().getStringExtra("callerActivity").equals("LoginActivity")){
                                                    Intent intent = new Intent(OPChangePasswordActivity.this,MainTabActivity.class);
                                                    startActivity(intent);
                                                    finish();
                                                    overridePendingTransition(R.anim.rotate_in,R.anim.rotate_out);
                                                }
                                            }else {
                                                finish();
                                                overridePendingTransition(com.tortatia.paptoslic.R.anim.push_right_in,com.tortatia.paptoslic.R.anim.push_right_out);
                                            }

                                        }
                                    })
                                    .show();

                            break;

                        // Status map: 0 invalid credential, -1 change failed, 2 new password
                        // empty, 3 new same as old, 4 old password incorrect, and any other value
                        // a generic message. Each branch re-enables the button and shows a dialog
                        // that closes only through its confirm button.
                        case 0:
                            changeButton.setEnabled(true);

                            new CustomSweetAlertDialog(OPChangePasswordActivity.this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("failed_text"))
                                    .setContentText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("invalid_credential") + ".")
                                    .setConfirmText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("ok_button"))
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismissWithAnimation();
                                        }
                                    })
                                    .show();

                            break;

                        case -1:
                            changeButton.setEnabled(true);

                            // The "Oops..." prefix is used for status -1 and unknown statuses;
                            // "Woof..." marks a parse failure and "Owh..." a network failure, so
                            // the prefix shows which path produced the message.
                            new CustomSweetAlertDialog(OPChangePasswordActivity.this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("failed_text"))
                                    .setContentText("Oops... " + OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("change_password_failed"))
                                    .setConfirmText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("ok_button"))
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismissWithAnimation();
                                        }
                                    })
                                    .show();

                            break;

                        case 2:
                            changeButton.setEnabled(true);

                            new CustomSweetAlertDialog(OPChangePasswordActivity.this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("failed_text"))
                                    .setContentText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("new_passwd_empty"))
                                    .setConfirmText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("ok_button"))
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismissWithAnimation();
                                        }
                                    })
                                    .show();

                            break;

                        case 3:
                            changeButton.setEnabled(true);

                            new CustomSweetAlertDialog(OPChangePasswordActivity.this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("failed_text"))
                                    .setContentText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("new_and_old_passwd_same"))
                                    .setConfirmText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("ok_button"))
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismissWithAnimation();
                                        }
                                    })
                                    .show();

                            break;

                        case 4:
                            changeButton.setEnabled(true);

                            new CustomSweetAlertDialog(OPChangePasswordActivity.this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("failed_text"))
                                    .setContentText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("old_passwd_incorrect"))
                                    .setConfirmText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("ok_button"))
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismissWithAnimation();
                                        }
                                    })
                                    .show();

                            break;

                        default:
                            changeButton.setEnabled(true);

                            new CustomSweetAlertDialog(OPChangePasswordActivity.this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("failed_text"))
                                    .setContentText("Oops... " + OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("sorry_problem_toast"))
                                    .setConfirmText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("ok_button"))
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismissWithAnimation();
                                        }
                                    })
                                    .show();

                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    changeButton.setEnabled(true);

                    new CustomSweetAlertDialog(OPChangePasswordActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("failed_text"))
                            .setContentText("Woof... " + OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("sorry_problem_toast"))
                            .setConfirmText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("ok_button"))
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismissWithAnimation();
                                }
                            })
                            .show();
                }

            }

            @Override
            public void onResponseWithErrorCode(String errorCode) {

            }

            // Transport failures hide the overlay, re-enable the button and show the generic
            // message with its own prefix.
            @Override
            public void onFailure(String errorMessage) {
                progressLayout.setVisibility(View.GONE);

                changeButton.setEnabled(true);

                new CustomSweetAlertDialog(OPChangePasswordActivity.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("failed_text"))
                        .setContentText("Owh... " + OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("sorry_problem_toast"))
                        .setConfirmText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("ok_button"))
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();
                            }
                        })
                        .show();
            }
        });
        // Sends the texts as typed, so spaces around the password reach the server even though the
        // format checks trimmed them.
        mainNetworkHandler.changePassword(currentPasswordField.getText().toString(), newPasswordField.getText().toString());

    }

    /**
     * Another change request through MainTask. The button is disabled first and no overlay is
     * shown. Arguments go in the order new password, current password, "true", which is the
     * reverse of the order used for changePassword.
     */
    private void loadData(){
        changeButton.setEnabled(false);
        MainTask mainTask = new MainTask(this);
        mainTask.setMainTaskListener(new MainTask.MainTaskListener() {
            @Override
            public void result(String result) {
                System.out.println("IKT-change password-result: " + result);
                if(result != null) {
                    try {
                        JSONObject resultObj = new JSONObject(result);
                        String status = resultObj.optString("status");
                        // Success here is the string "200", unlike the numeric 1 used by
                        // changePassword; it stores the password and clears the change-required
                        // flag the same way.
                        if ("200".equals(status)) {
                            changeButton.setEnabled(true);

                            ShareDataUtils.setSharedStringData(OPChangePasswordActivity.this, "InsightSCSSP", "password", newPasswordField.getText().toString());

                            OPSettingInfo.setChangePasswordRequired(getApplicationContext(), false);

                            new CustomSweetAlertDialog(OPChangePasswordActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                    .setTitleText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("password_changed"))
                                    .setContentText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("change_passwd_success"))
                                    .setConfirmText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("ok_button"))
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismissWithAnimation();
                                            // Leaves through onBackPressed, so the caller extra
                                            // decides the exit animation.
                                            onBackPressed();
                                        }
                                    })
                                    .show();



                        }else if("401".equals(status)) {
                            // For "401" and "403", the server's "message" text is shown as it is
                            // sent.
                            changeButton.setEnabled(true);
                            Toast.makeText(OPChangePasswordActivity.this, resultObj.optString("message"), Toast.LENGTH_SHORT).show();
                        }else if("403".equals(status)){
                            changeButton.setEnabled(true);
                            Toast.makeText(OPChangePasswordActivity.this, resultObj.optString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // Parse failures and null results both show the localized
                        // change_password_failed toast.
                        Toast.makeText(OPChangePasswordActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("change_password_failed"), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
                else{
                    Toast.makeText(OPChangePasswordActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("change_password_failed"), Toast.LENGTH_SHORT).show();
                }
            }
        });
        mainTask.execute("changePassword",newPasswordField.getText().toString(), currentPasswordField.getText().toString(),"true");
    }

    /**
     * Inner dialog type used for every result dialog in this activity; because back presses are
     * swallowed, the confirm button is the only way to close it and run its handler.
     */
    private class CustomSweetAlertDialog extends SweetAlertDialog {
        CustomSweetAlertDialog(Context context, int alertType) {
            super(context, alertType);
        }

        // Back is blocked while the dialog is shown
        @Override
        public void onBackPressed() {
            Log.d(TAG, "onBackPressed: IKT-no, back cannot be pressed here");
        }
    }
}
