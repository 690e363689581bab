/*
 * Shows a driver's profile screen with name, phone, an initials badge, a level line, an optional
 * fiat reward tile, a top-ten leaderboard and an inline change-password form. On creation it binds
 * and localizes the views, then, if a network is reported, requests the reward summary; once that
 * answer is parsed it requests the leaderboard, so the two loads run one after the other and share
 * the single progress overlay. The password form is validated locally in onClick and only then
 * sends the current and new password through the network handler, whose numeric status picks one
 * of several blocking alert dialogs. The parsed reward summary is kept in a field so that the
 * reward tile can hand it to the wallet screen.
 */
package com.zalritra.delivery;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.zalritra.bean.OPRewardSummaryInfo;
import com.zalritra.bean.OPSettingInfo;
import com.zalritra.bean.OPUserInfo;
import com.zalritra.fiat.OPFiatWalletActivity;
import com.zalritra.httprequest.MainTask;
import com.zalritra.httprequest.OPMainNetworkHandler;
import com.zalritra.lang.OPLanguageHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OPDriverProfileV2Activity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Log tag used by every Log call here; its 22 characters stay within the 23-character limit
     * that older Android releases enforce on log tags.
     */
    private static final String TAG = "OPDrvProfileV2Activity";
    private TextView driverInitialLabel;
    private TextView levelLabel;
    private LinearLayout leaderboardLayout;
    private RelativeLayout progressLayout;
    private TextView statusLabel;
    private RelativeLayout rewardContainerLayout;
    private TextView rewardValueLabel;
    /**
     * Set only by setupRewardSummaryView, and only when the wallet is displayed and the summary
     * JSON has a currency key; while it is null, tapping the reward tile shows a loading toast
     * instead of opening the wallet.
     */
    private OPRewardSummaryInfo rewardSummaryInfo;
    private static final int MY_PERMISSIONS_REQUEST_STORAGE = 3;
    private static final int WHATS_NEW_REQUEST_CODE = 114;
    private LinearLayout changePasswdLayout;
    private EditText currentPasswordField;
    private EditText newPasswordField;
    private EditText confirmPasswordField;
    private Button changePasswdButton;
    private Button cancelButton;
    private Button saveButton;

    private TextInputLayout currentPasswordInputLayout;
    private TextInputLayout newPasswordInputLayout;
    private TextInputLayout confirmPasswordInputLayout;
    /**
     * Visibility toggle state for the three password fields. All start false (the explicit
     * initializer on the third matches the default), so the first tap on any icon takes the else
     * branch in onClick.
     */
    private boolean showCurrentPassword;
    private boolean showNewPassword;
    private boolean showConfirmPassword=false;
    private TextView currentPasswordIcon;
    private TextView newPasswordIcon;
    private TextView confirmPasswordIcon;


    /**
     * Views are looked up before any helper that touches them runs. driverInitialLabel is assigned
     * before setupDriverProfileInitial, and progressLayout, levelLabel, leaderboardLayout and
     * rewardValueLabel are all bound before getUserRewardSummary starts the chain of requests that
     * writes to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_profile_v2);
        // One bold typeface loaded from assets is shared by the title, the initials, the name, the
        // leaderboard label and the three form buttons.
        Typeface bold = Typeface.createFromAsset(getAssets(), "HurmeGeometricSans-Bold.ttf");

        rewardContainerLayout = (RelativeLayout) findViewById(R.id.reward_item_bg_layout);
        rewardValueLabel = (TextView) findViewById(R.id.reward_value_label);
        rewardContainerLayout.setOnClickListener(this);

        leaderboardLayout = (LinearLayout) findViewById(R.id.leaderboard_layout);
        // The leaderboard stays hidden until setupLeaderboardView has rebuilt it from a status 200
        // response.
        leaderboardLayout.setVisibility(View.GONE);
        TextView settingTitle = (TextView) findViewById(R.id.tv_setting_title);
        settingTitle.setTypeface(bold);

        driverInitialLabel = (TextView) findViewById(R.id.driver_profile_label);
        driverInitialLabel.setTypeface(bold);

        TextView nameLabel = (TextView) findViewById(R.id.name_label);
        nameLabel.setTypeface(bold);

        TextView phoneLabel = (TextView) findViewById(R.id.phone_label);
        levelLabel = (TextView) findViewById(R.id.level_label);

        TextView leaderboardLabel = (TextView) findViewById(R.id.leaderboard_label);
        leaderboardLabel.setTypeface(bold);
        // Visible text on this screen comes from OPLanguageHandler keys looked up at runtime, not
        // from string resources.
        leaderboardLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("driver_rank_title_label"));
        setupDriverProfileInitial();

        nameLabel.setText(OPUserInfo.getUserName(getApplicationContext()));
        phoneLabel.setText(OPUserInfo.getPhoneNumber(getApplicationContext()));

        progressLayout = (RelativeLayout) findViewById(R.id.progress_layout);

        statusLabel = (TextView) findViewById(R.id.loading_label);
        statusLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("button_loading"));

        Button backButton = (Button) findViewById(R.id.profile_backBtn);
        backButton.setOnClickListener(this);

        cancelButton = (Button) findViewById(R.id.cancel_button);
        saveButton = (Button) findViewById(R.id.save_button);
        changePasswdButton = (Button) findViewById(R.id.change_password_button);
        changePasswdButton.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("change_passwd_text"));
        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        changePasswdButton.setOnClickListener(this);
        changePasswdButton.setTypeface(bold);
        saveButton.setTypeface(bold);
        cancelButton.setTypeface(bold);
        changePasswdLayout = (LinearLayout) findViewById(R.id.change_password_layout);
        // The password form starts collapsed. The change-password button expands it, and cancel or
        // a confirmed success collapses it again.
        changePasswdLayout.setVisibility(View.GONE);


        currentPasswordField = (EditText) findViewById(R.id.current_password_field);
        newPasswordField = (EditText) findViewById(R.id.new_password_field);
        confirmPasswordField = (EditText) findViewById(R.id.confirm_password_field);

        currentPasswordInputLayout = (TextInputLayout) findViewById(R.id.current_password_input_layout);
        newPasswordInputLayout = (TextInputLayout) findViewById(R.id.new_password_input_layout);
        confirmPasswordInputLayout = (TextInputLayout) findViewById(R.id.confirm_password_input_layout);

        currentPasswordInputLayout.setHint(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("current_passwd_hint"));
        newPasswordInputLayout.setHint(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("new_passwd_hint"));
        confirmPasswordInputLayout.setHint(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("confirm_passwd_hint"));

        currentPasswordIcon = (TextView) findViewById(R.id.current_password_icon);
        newPasswordIcon = (TextView) findViewById(R.id.new_password_icon);
        confirmPasswordIcon = (TextView) findViewById(R.id.confirm_password_icon);

        currentPasswordIcon.setOnClickListener(this);
        newPasswordIcon.setOnClickListener(this);
        confirmPasswordIcon.setOnClickListener(this);


        // The wallet flag decides whether the reward tile is shown. The same flag is checked again
        // when the summary arrives, so a fiat value is only written while the tile is meant to be
        // visible.
        if (OPUserInfo.isWalletDisplayed(getApplicationContext())) {
            rewardContainerLayout.setVisibility(View.VISIBLE);
        } else {
            rewardContainerLayout.setVisibility(View.GONE);
        }
        // When offline, the screen only shows a toast and makes neither the summary request nor
        // the leaderboard request, so the level line and leaderboard keep their layout defaults.
        if(isOnline()) {
            getUserRewardSummary();
        }else{
            Toast.makeText(this,OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_no_network"),Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports this screen to Firebase Analytics on every resume, not only on creation, with a
        // fixed screen name and this class's simple name.
        Utils.recordScreenViewForFirebaseAnalytics(this, "About Driver App", getClass().getSimpleName());
    }

    /**
     * On Lollipop and later, lets the window draw the system bar background and makes the status
     * bar transparent; below that API level it does nothing.
     */
    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * finish() is called first and the slide-right transition is set afterwards, which replaces
     * the default exit animation. The header back button routes here too.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * One listener serves the header back button, the reward tile, the three form buttons and the
     * three visibility icons, dispatched on view id. Ids that are not listed fall through and do
     * nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.profile_backBtn:
                onBackPressed();
                break;
            case R.id.reward_item_bg_layout:
                Intent intent = new Intent(this, OPFiatWalletActivity.class);
                intent.putExtra("fromMain", "1");
                // The wallet opens only after a reward summary has been parsed. Before that, or
                // when the summary had no currency key, the tap only shows a loading toast.
                if (rewardSummaryInfo != null) {
                    intent.putExtra("extra_reward_summary_info", rewardSummaryInfo);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else {
                    Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).
                            getStringValue("fiat_is_loading"), Toast.LENGTH_SHORT).show();
                }
                break;
            // The checks run in order. The first failure shows one toast and calls
            // Utils.goyangTextField on the offending field, so at most one message appears per
            // tap. changePassword is called only when every check passes.
            case R.id.save_button:
                // isEmpty catches a field with no characters, and the next check catches one
                // holding only whitespace. For example, three spaces trim to nothing and are
                // rejected with the same message.
                if (TextUtils.isEmpty(currentPasswordField.getText())) {
                    Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("enter_current_password"), Toast.LENGTH_SHORT).show();
                    Utils.goyangTextField(currentPasswordField);
                } else if (currentPasswordField.getText().toString().trim().equals("")) {
                    Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("enter_current_password"), Toast.LENGTH_SHORT).show();
                    Utils.goyangTextField(currentPasswordField);
                } else if ("".equals(newPasswordField.getText().toString())) {
                    Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("enter_new_password"), Toast.LENGTH_SHORT).show();
                    Utils.goyangTextField(newPasswordField);
                } else if (newPasswordField.getText().toString().trim().equals("")) {
                    Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("enter_new_password"), Toast.LENGTH_SHORT).show();
                    Utils.goyangTextField(newPasswordField);
                } else if (!newPasswordField.getText().toString().trim().matches("^[ A-Za-z0-9_@.,:/#&+?\\-%$!*()]{6,20}$")) {
                    Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("password_6_to_20"), Toast.LENGTH_SHORT).show();
                    Utils.goyangTextField(newPasswordField);
                } else if ("".equals(confirmPasswordField.getText().toString())) {
                    Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("enter_confirm_password"), Toast.LENGTH_SHORT).show();
                    Utils.goyangTextField(confirmPasswordField);
                } else if ("".equals(confirmPasswordField.getText().toString().trim())) {
                    Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("enter_confirm_password"), Toast.LENGTH_SHORT).show();
                    Utils.goyangTextField(confirmPasswordField);
                } else if (!confirmPasswordField.getText().toString().trim().matches("^[ A-Za-z0-9_@.,:/#&+?\\-%$!*()]{6,20}$")) {
                    Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("password_6_to_20"), Toast.LENGTH_SHORT).show();
                    Utils.goyangTextField(confirmPasswordField);
                } else if (!newPasswordField.getText().toString().equals(confirmPasswordField.getText().toString())) {
                    Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("password_not_match"), Toast.LENGTH_SHORT).show();
                    Utils.goyangTextField(newPasswordField);
                    Utils.goyangTextField(confirmPasswordField);
                } else {
                    changePassword();
                }
                break;
            // Cancel wipes all three fields before collapsing the form, so reopening it never
            // shows earlier input. The visibility flags and icons are left as they were.
            case R.id.cancel_button:
                currentPasswordField.setText("");
                newPasswordField.setText("");
                confirmPasswordField.setText("");
                changePasswdButton.setVisibility(View.VISIBLE);
                changePasswdLayout.setVisibility(View.GONE);
                break;
            case R.id.change_password_button:
                changePasswdButton.setVisibility(View.GONE);
                changePasswdLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.current_password_icon:
                // When the flag is true, the transformation is removed so the text shows plainly,
                // the icon becomes ic_visibility_off and the flag turns false. Otherwise a
                // PasswordTransformationMethod masks the text, the icon becomes ic_visibility_on
                // and the flag turns true.
                if(showCurrentPassword){
                    currentPasswordIcon.setBackgroundResource(R.drawable.ic_visibility_off);
                    showCurrentPassword=false;
                    currentPasswordField.setTransformationMethod(null);
                }else{
                    currentPasswordIcon.setBackgroundResource(R.drawable.ic_visibility_on);
                    showCurrentPassword=true;
                    currentPasswordField.setTransformationMethod(new PasswordTransformationMethod());
                }
                break;
            // Same toggle as the current-password icon, applied to the new password field and
            // driven by showNewPassword.
            case R.id.new_password_icon:
                if(showNewPassword){
                    newPasswordIcon.setBackgroundResource(R.drawable.ic_visibility_off);
                    showNewPassword=false;
                    newPasswordField.setTransformationMethod(null);
                }else{
                    newPasswordIcon.setBackgroundResource(R.drawable.ic_visibility_on);
                    showNewPassword=true;
                    newPasswordField.setTransformationMethod(new PasswordTransformationMethod());
                }
                break;
            // Same toggle again, applied to the confirm field and driven by showConfirmPassword.
            case R.id.confirm_password_icon:
                if(showConfirmPassword){
                    confirmPasswordIcon.setBackgroundResource(R.drawable.ic_visibility_off);
                    showConfirmPassword=false;
                    confirmPasswordField.setTransformationMethod(null);
                }else{
                    confirmPasswordIcon.setBackgroundResource(R.drawable.ic_visibility_on);
                    showConfirmPassword=true;
                    confirmPasswordField.setTransformationMethod(new PasswordTransformationMethod());
                }
                break;
        }
    }

    /**
     * Shows the progress overlay, registers a listener and then submits the current and new
     * password text as it reads at call time. onResponse and onFailure both hide the overlay and
     * re-enable save, and each outcome appears in a CustomSweetAlertDialog that only its confirm
     * button can close.
     */
    private void changePassword() {
        progressLayout.setVisibility(View.VISIBLE);

        OPMainNetworkHandler networkHandler = new OPMainNetworkHandler(this);
        networkHandler.setMainNetworkHandlerListener(new OPMainNetworkHandler.OPMainNetworkHandlerListener() {

            @Override
            public void onResponse(String response) {
                // The overlay is hidden before parsing, so it is gone whether the status switch or
                // the JSONException branch runs.
                progressLayout.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The status picks the message: -1 is a generic change failure, 0 invalid
                    // credentials, 1 success, 2 an empty new password, 3 new equal to old, 4 a
                    // wrong old password, and anything else a generic problem. optInt falls back
                    // to 0, so a missing or non-numeric status is reported as invalid credentials.
                    switch (jsonObject.optInt("status", 0)) {
                        case -1://ERROR
                            saveButton.setEnabled(true);
                            new CustomSweetAlertDialog(OPDriverProfileV2Activity.this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("failed_text"))
                                    .setContentText("Oops... " + OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("change_password_failed"))
                                    .setConfirmText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("ok_button"))
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismissWithAnimation();
                                        }
                                    })
                                    .show();
                            break;
                        case 0://ERROR
                            saveButton.setEnabled(true);
                            new CustomSweetAlertDialog(OPDriverProfileV2Activity.this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("failed_text"))
                                    .setContentText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("invalid_credential") + ".")
                                    .setConfirmText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("ok_button"))
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismissWithAnimation();
                                        }
                                    })
                                    .show();
                            break;
                        case 1://OK
                            saveButton.setEnabled(true);
                            // The new password is stored here, before the dialog is shown, because
                            // the confirm handler below clears newPasswordField. Reading the field
                            // after that would no longer give the new password.
                            ShareDataUtils.setSharedStringData(OPDriverProfileV2Activity.this, "InsightSCSSP", "password", newPasswordField.getText().toString());
                            // Clears the change-password-required setting once the server has
                            // accepted the new password.
                            OPSettingInfo.setChangePasswordRequired(getApplicationContext(), false);
                            new CustomSweetAlertDialog(OPDriverProfileV2Activity.this, SweetAlertDialog.SUCCESS_TYPE)
                                    .setTitleText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("password_changed"))
                                    .setContentText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("change_passwd_success"))
                                    .setConfirmText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("ok_button"))
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            // The screen resets only after the user confirms: the
                                            // two user flags are cleared, the three fields wiped
                                            // and the form collapsed back to the button.
                                            sDialog.dismissWithAnimation();
                                            OPUserInfo.setPasswordJustChanged(getApplicationContext(), false);
                                            OPUserInfo.setLoginFingerPrintEnabled(getApplicationContext(), false);
                                            currentPasswordField.setText("");
                                            newPasswordField.setText("");
                                            confirmPasswordField.setText("");
                                            changePasswdLayout.setVisibility(View.GONE);
                                            changePasswdButton.setVisibility(View.VISIBLE);
                                        }
                                    })
                                    .show();
                            break;
                        case 2://Fail
                            saveButton.setEnabled(true);
                            new CustomSweetAlertDialog(OPDriverProfileV2Activity.this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("failed_text"))
                                    .setContentText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("new_passwd_empty"))
                                    .setConfirmText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("ok_button"))
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismissWithAnimation();
                                        }
                                    })
                                    .show();
                            break;
                        case 3://Fail
                            saveButton.setEnabled(true);
                            new CustomSweetAlertDialog(OPDriverProfileV2Activity.this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("failed_text"))
                                    .setContentText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("new_and_old_passwd_same"))
                                    .setConfirmText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("ok_button"))
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismissWithAnimation();
                                        }
                                    })
                                    .show();
                            break;
                        case 4://Fail
                            saveButton.setEnabled(true);
                            new CustomSweetAlertDialog(OPDriverProfileV2Activity.this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("failed_text"))
                                    .setContentText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("old_passwd_incorrect"))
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
                            saveButton.setEnabled(true);
                            new CustomSweetAlertDialog(OPDriverProfileV2Activity.this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("failed_text"))
                                    .setContentText("Oops... " + OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("sorry_problem_toast"))
                                    .setConfirmText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("ok_button"))
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismissWithAnimation();
                                        }
                                    }).show();
                            break;
                    }
                } catch (JSONException e) {
                    // A body that is not a JSON object lands here and gets the same generic
                    // failure dialog as an unknown status, with a different prefix word.
                    e.printStackTrace();
                    saveButton.setEnabled(true);
                    new CustomSweetAlertDialog(OPDriverProfileV2Activity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("failed_text"))
                            .setContentText("Woof... " + OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("sorry_problem_toast"))
                            .setConfirmText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("ok_button"))
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismissWithAnimation();
                                }
                            }).show();
                }
            }

            @Override
            public void onResponseWithErrorCode(String errorResponse) {

            }

            @Override
            public void onFailure(String errorResponse) {
                // A transport failure gets the same cleanup as a parsed answer (overlay hidden,
                // save re-enabled), followed by a generic error dialog.
                progressLayout.setVisibility(View.GONE);
                saveButton.setEnabled(true);
                new CustomSweetAlertDialog(OPDriverProfileV2Activity.this, SweetAlertDialog.ERROR_TYPE)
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
        // The listener is attached before this call, so the handler has somewhere to deliver the
        // answer. Both values are sent untrimmed, exactly as typed.
        networkHandler.changePassword(currentPasswordField.getText().toString(), newPasswordField.getText().toString());
    }


    /**
     * Alert dialog whose back-key handling only logs, so the back button cannot dismiss it. Every
     * dialog in this class is closed by its confirm click listener calling dismissWithAnimation.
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


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Builds up to two initials. When the trimmed name splits on whitespace runs into two or more
     * words, it takes the first letter of each of the first two words; otherwise it takes the
     * first two characters of the untrimmed name, so a leading space counts as one of them. For
     * example, "Ana Maria Lopez" gives "AM", "Bob" gives "Bo", and a one-character name "J" stays
     * "J" because of Math.min.
     */
    private void setupDriverProfileInitial() {
        String uName = OPUserInfo.getUserName(getApplicationContext());
        String userInitial = "";
        String[] temp = uName.trim().split("\\s+");
        if (temp.length > 1) {
            String fC = "" + temp[0].substring(0, 1);
            String sC = temp[1].substring(0, 1);
            userInitial = fC + sC;
        } else {
            userInitial = uName;
            userInitial = userInitial.substring(0, Math.min(2, userInitial.length()));
        }
        driverInitialLabel.setText(userInitial);
        driverInitialLabel.setVisibility(View.VISIBLE);
        // The badge plays the hyperspace_jump animation each time this runs, which is once per
        // onCreate.
        Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.hyperspace_jump);
        driverInitialLabel.startAnimation(myAnim);
    }

    /**
     * Treats only the network type string "0" as offline; any other result, null included, counts
     * as online.
     */
    private boolean isOnline() {
        return !"0".equals(SystemUtils.getNetworkType(this));
    }

    /**
     * First step of the load chain: shows the overlay and runs MainTask with the
     * reward_data_summary key. A null result or the literal "timeout" ends in a connection toast
     * with the overlay hidden. Any other string goes to setupRewardSummaryView, which starts the
     * leaderboard request unless the body fails to parse.
     */
    private void getUserRewardSummary() {
        progressLayout.setVisibility(View.VISIBLE);
        MainTask task = new MainTask(this);
        task.setMainTaskListener(new MainTask.MainTaskListener() {
            @Override
            public void result(String resultString) {
                // Logs the raw summary body at debug level.
                Log.d(TAG, "IKT-result-summary: "+resultString);
                if(resultString!=null){
                    if(resultString.equals("timeout")){
                        progressLayout.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(),
                                OPLanguageHandler.getInstance(getApplication()).getStringValue("dialog_connection_problem_message"),
                                Toast.LENGTH_SHORT).show();
                    }else {
                        setupRewardSummaryView(resultString);
                    }
                }else {
                    Toast.makeText(getApplicationContext(),
                            OPLanguageHandler.getInstance(getApplication()).getStringValue("dialog_connection_problem_message"),
                            Toast.LENGTH_SHORT).show();
                    progressLayout.setVisibility(View.GONE);
                }
            }
        });
        task.execute("reward_data_summary");
    }


    /**
     * An exact "{}" body means there is no summary: the level reads "Level N/A" and the
     * leaderboard is still requested. Otherwise lvl and score fill the level line; for example,
     * {"lvl":"3","score":"120"} gives "Level 3 (120) Driver". A missing key leaves a gap in the
     * text rather than throwing, because optString is used.
     */
    private void setupRewardSummaryView(String response) {
        if (response.equals("{}")) {
            levelLabel.setText("Level N/A");
            getLeaderboardTop10List();
        } else {
            try {
                // Only this constructor can throw here. Malformed JSON therefore skips both the
                // leaderboard request and the reward tile and lands in the catch below.
                JSONObject jsonObject = new JSONObject(response);
                String lvl = jsonObject.optString("lvl");
                String score = jsonObject.optString("score");
                levelLabel.setText("Level " + lvl + " (" + score + ") Driver");

                progressLayout.setVisibility(View.GONE);

                // The leaderboard request is made before the wallet step, so it runs whether or
                // not the reward tile gets filled.
                getLeaderboardTop10List();

                if (OPUserInfo.isWalletDisplayed(getApplicationContext())) {
                    if (jsonObject.has("currency") ) {
                        // Gson maps the whole summary body onto OPRewardSummaryInfo, and the
                        // result is kept in rewardSummaryInfo for the wallet screen.
                        Gson gson = new Gson();
                        rewardSummaryInfo = gson.fromJson(response, OPRewardSummaryInfo.class);
                        String fiatCurrency = rewardSummaryInfo.getCurrency();
                        double fiatValue = rewardSummaryInfo.getValue();

                        setupFiatReward(fiatCurrency, fiatValue);
                    } else {
                        // Without a currency key, the tile gets the XXX sentinel and zero, and
                        // rewardSummaryInfo is left as it was.
                        setupFiatReward("XXX", 0);
                    }
                }
            } catch (JSONException ex) {
                progressLayout.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(),
                        OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("sorry_problem_toast"),
                        Toast.LENGTH_SHORT).show();
                levelLabel.setText("Level N/A");
                ex.printStackTrace();
            }
        }
    }

    /**
     * The XXX sentinel shows the fixed text "00" with no symbol. Any other code shows the symbol
     * from Utils.getFiatCurrencySymbol followed by Utils.getFiatRewardValueFormatted of the value.
     * Both branches end by animating the label.
     */
    private void setupFiatReward(String fiatCurrency, double fiatValue) {
        String rewardLabelStr;
        if (fiatCurrency.equals("XXX")) {
            rewardLabelStr = "00";
            rewardValueLabel.setText(rewardLabelStr);
        } else {
            rewardValueLabel.setText(Utils.getFiatCurrencySymbol(fiatCurrency) + Utils.getFiatRewardValueFormatted(fiatValue));
        }
        animateFiatReward();
    }

    /**
     * Replays the push_left_in animation on the reward value only, not the whole tile, each time a
     * value is set.
     */
    private void animateFiatReward() {
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_left_in);
        rewardValueLabel.startAnimation(animation);
    }


    /**
     * Second step of the chain, built like getUserRewardSummary: it shows the overlay again, runs
     * MainTask with the leaderboard_top10 key and treats null or "timeout" as a connection
     * problem. The overlay is hidden on every path except the 401/403 one in setupLeaderboardView.
     */
    private void getLeaderboardTop10List() {
        progressLayout.setVisibility(View.VISIBLE);
        MainTask task = new MainTask(this);
        task.setMainTaskListener(new MainTask.MainTaskListener() {
            @Override
            public void result(String resultString) {
                Log.d(TAG, "IKT-result-top10: "+resultString);
                if(resultString!=null){
                    if(resultString.equals("timeout")){
                        Toast.makeText(getApplicationContext(),
                                OPLanguageHandler.getInstance(getApplication()).getStringValue("dialog_connection_problem_message"),
                                Toast.LENGTH_SHORT).show();
                        progressLayout.setVisibility(View.GONE);
                    }else {
                        setupLeaderboardView(resultString);
                    }
                }else {
                    Toast.makeText(getApplicationContext(),
                            OPLanguageHandler.getInstance(getApplication()).getStringValue("dialog_connection_problem_message"),
                            Toast.LENGTH_SHORT).show();
                    progressLayout.setVisibility(View.GONE);
                }
            }
        });
        task.execute("leaderboard_top10");
    }


    /**
     * The status field is read as a string, so a numeric 200 and the string "200" both match. 401
     * and 403 hand off to Utils.showSessionExpiredDialog. Any other code shows a toast ending in
     * ": " and that code, for example "...: 500".
     */
    private void setupLeaderboardView(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);

            String httpCode = jsonObject.optString("status");
            switch (httpCode) {
                case "200":
                    // Existing rows are removed first, so a repeated load replaces the table
                    // instead of appending a second header and set of rows.
                    leaderboardLayout.removeAllViews();
                    // The header row is inflated without a parent, so the layout_ attributes on
                    // its XML root are not applied. It is added before any item, so it always sits
                    // at the top.
                    View rootView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.reward_rank_title_layout, null);
                    TextView tvLabel = rootView.findViewById(R.id.rank_title_label);
                    tvLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("rank_title_label"));

                    tvLabel = rootView.findViewById(R.id.name_title_label);
                    tvLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("name_title_label"));

                    tvLabel = rootView.findViewById(R.id.badge_title_label);
                    tvLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("driver_level_label"));

                    tvLabel = rootView.findViewById(R.id.score_title_label);
                    tvLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("score_title_label"));

                    leaderboardLayout.addView(rootView);

                    boolean showSeparator;
                    // getJSONArray throws when top10 is missing or is not an array. Any rows
                    // already added stay in the hidden layout, because leaderboardLayout is made
                    // visible only after the loop.
                    JSONArray jsonArray = jsonObject.getJSONArray("top10");
                    for (int c = 0; c < jsonArray.length(); c++) {
                        JSONObject itemJSON = jsonArray.getJSONObject(c);
                        // Every row except the last keeps its separator. With three entries, c = 0
                        // and 1 show it and c = 2 hides it; an empty array adds only the header.
                        if (c == jsonArray.length() - 1)
                            showSeparator = false;
                        else
                            showSeparator = true;
                        createLeaderboardListItem(itemJSON, showSeparator);
                    }
                    progressLayout.setVisibility(View.GONE);
                    leaderboardLayout.setVisibility(View.VISIBLE);
                    break;
                case "401":
                case "403":
                    Utils.showSessionExpiredDialog(OPDriverProfileV2Activity.this);
                    break;
                default:
                    Toast.makeText(getApplicationContext(),
                            OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("sorry_problem_toast") + ": " + httpCode,
                            Toast.LENGTH_SHORT).show();
                    progressLayout.setVisibility(View.GONE);
                    break;
            }
        } catch (JSONException ex) {
            Toast.makeText(getApplicationContext(),
                    OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("sorry_problem_toast"),
                    Toast.LENGTH_SHORT).show();
            progressLayout.setVisibility(View.GONE);
            ex.printStackTrace();
        }
    }

    /**
     * Inflates one row and fills rank, name, level and score with optString, so a missing key
     * leaves a label blank instead of throwing. The row is appended after those already in
     * leaderboardLayout, so the header must be added first.
     */
    private void createLeaderboardListItem(JSONObject itemJSON, boolean showSeparator) {
        final View rankItem = LayoutInflater.from(getApplicationContext()).inflate(R.layout.reward_rank_item_layout_v2, null);
        TextView rankLabel = (TextView) rankItem.findViewById(R.id.rank_label);
        TextView nameLabel = (TextView) rankItem.findViewById(R.id.name_label);
        TextView badgeLabel = (TextView) rankItem.findViewById(R.id.level_label);
        TextView scoreLabel = (TextView) rankItem.findViewById(R.id.score_label);
        View separator = rankItem.findViewById(R.id.separator);

        badgeLabel.setText(itemJSON.optString("lvl"));
        rankLabel.setText(itemJSON.optString("rnk"));
        nameLabel.setText(itemJSON.optString("name"));
        scoreLabel.setText(itemJSON.optString("score"));
        if (!showSeparator)
            separator.setVisibility(View.GONE);
        // The row's JSONObject is kept as its tag, and the click handler reads it back from the
        // clicked view.
        rankItem.setTag(itemJSON);
        rankItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling the row stops further clicks on it from opening more
                // RewardDialogActivity screens. It stays disabled until the leaderboard is
                // rebuilt, since nothing here re-enables it.
                rankItem.setEnabled(false);
                Log.d(TAG, view.getTag().toString());
                Intent intent = new Intent(OPDriverProfileV2Activity.this, RewardDialogActivity.class);
                // The extra carries the row's JSON text as produced by JSONObject.toString, so the
                // receiving screen gets every key of the entry, not only the four shown.
                intent.putExtra("driverStringData", view.getTag().toString());
                startActivity(intent);
                overridePendingTransition(R.anim.bottomin, R.anim.normal);
            }
        });

        leaderboardLayout.addView(rankItem);
    }
}
